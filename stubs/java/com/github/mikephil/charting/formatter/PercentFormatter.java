package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Stand-in for MPAndroidChart: shows a value as a percentage. */
public class PercentFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.ROOT, "%.1f %%", value);
    }
}
