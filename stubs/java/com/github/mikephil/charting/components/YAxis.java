package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart: a y axis; the left one's range bounds the drawing. */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT }
}
