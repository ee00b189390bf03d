package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart: a point (the plain drawing places no icons, so it is not kept). */
public class MPPointF {

    public MPPointF(float x, float y) {
    }
}
