package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart: the x axis; its labels are drawn under the chart. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTH_SIDED }

    public void setPosition(XAxisPosition position) {
    }
}
