package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Stand-in for MPAndroidChart: turns a value into the text drawn for it (one decimal by default). */
public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
