package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart: the legend, drawn plainly as one row of colour squares and data
 * set labels under the chart; placement settings are taken and not used.
 */
public class Legend extends ComponentBase {

    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendHorizontalAlignment { RIGHT, CENTER }

    public enum LegendOrientation { VERTICAL, HORIZONTAL }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean inside) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }
}
