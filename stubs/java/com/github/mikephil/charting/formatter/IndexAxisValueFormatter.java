package com.github.mikephil.charting.formatter;

import java.util.Collection;

/** Stand-in for MPAndroidChart: labels an axis by index, value i showing the i-th label. */
public class IndexAxisValueFormatter extends ValueFormatter {

    private final String[] etiquetas;

    public IndexAxisValueFormatter(String[] values) {
        etiquetas = values;
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        etiquetas = values.toArray(new String[0]);
    }

    @Override
    public String getFormattedValue(float value) {
        int i = Math.round(value);
        return i >= 0 && i < etiquetas.length ? etiquetas[i] : "";
    }
}
