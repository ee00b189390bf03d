/*
 * Lines are drawn straight and unfilled; mode and fill colour have no effect here, unlike
 * MPAndroidChart.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** Stand-in for MPAndroidChart: a line through its entries, drawn straight, with a circle at each. */
public class LineDataSet extends DataSet<Entry> {

    public enum Mode { CUBIC_BEZIER }

    private int colorCirculo = Color.rgb(140, 200, 250);
    private float radioCirculo = 4f;
    private float anchoLinea = 1f;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) {
    }

    public void setCircleColor(int color) {
        colorCirculo = color;
    }

    public int getCircleColor() {
        return colorCirculo;
    }

    public void setCircleRadius(float radius) {
        radioCirculo = radius;
    }

    public float getCircleRadius() {
        return radioCirculo;
    }

    public void setLineWidth(float width) {
        anchoLinea = width;
    }

    public float getLineWidth() {
        return anchoLinea;
    }

    public void setFillColor(int color) {
    }
}
