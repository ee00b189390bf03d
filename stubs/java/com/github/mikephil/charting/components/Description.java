package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart: the chart's description; the stand-in has no text to draw. */
public class Description extends ComponentBase {
}
