/*
 * The palette and holo blue values here do not match MPAndroidChart's, so colours will differ from
 * the library's.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Stand-in for MPAndroidChart: ready-made colour palettes. */
public final class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 230, 160), Color.rgb(250, 240, 150), Color.rgb(250, 200, 150),
            Color.rgb(160, 220, 240), Color.rgb(250, 150, 150)};
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(220, 60, 120), Color.rgb(250, 150, 20), Color.rgb(250, 210, 30),
            Color.rgb(100, 180, 80), Color.rgb(40, 130, 200)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 50), Color.rgb(250, 120, 0), Color.rgb(240, 200, 0),
            Color.rgb(50, 160, 60), Color.rgb(30, 90, 200)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 230, 230), Color.rgb(150, 200, 210), Color.rgb(110, 170, 190),
            Color.rgb(70, 130, 150), Color.rgb(40, 90, 110)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(70, 80, 140), Color.rgb(150, 110, 170), Color.rgb(200, 160, 200),
            Color.rgb(240, 200, 180), Color.rgb(190, 220, 200)};
    public static final int[] MATERIAL_COLORS = {
            Color.rgb(30, 140, 220), Color.rgb(230, 80, 60), Color.rgb(40, 170, 90),
            Color.rgb(240, 180, 20)};

    private ColorTemplate() {
    }

    public static int getHoloBlue() {
        return Color.rgb(50, 180, 230);
    }
}
