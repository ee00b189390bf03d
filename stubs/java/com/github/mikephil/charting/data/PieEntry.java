package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart: one pie slice of the given value. */
public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(0, value);
    }
}
