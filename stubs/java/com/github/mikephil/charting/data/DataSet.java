/*
 * Unlike MPAndroidChart, axis dependency and icon settings have no effect here.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart: entries with a label, colours (taken in turn) and value text style. */
public abstract class DataSet<T extends Entry> implements IDataSet {

    private final List<T> valores;
    private final String etiqueta;
    private final List<Integer> colores = new ArrayList<Integer>();
    private int colorTexto = Color.BLACK;
    private float tamanoTexto = 9f;
    private boolean dibujarValores = true;

    public DataSet(List<T> values, String label) {
        valores = values;
        etiqueta = label;
        colores.add(Color.rgb(140, 200, 250));
    }

    @Override
    public List<T> getValues() {
        return valores;
    }

    @Override
    public String getLabel() {
        return etiqueta;
    }

    @Override
    public int getColor(int index) {
        return colores.get(index % colores.size());
    }

    public void setColor(int color) {
        colores.clear();
        colores.add(color);
    }

    public void setColors(int... colors) {
        colores.clear();
        for (int c : colors) colores.add(c);
    }

    @Override
    public void setValueTextColor(int color) {
        colorTexto = color;
    }

    @Override
    public void setValueTextSize(float size) {
        tamanoTexto = size;
    }

    @Override
    public int getValueTextColor() {
        return colorTexto;
    }

    @Override
    public float getValueTextSize() {
        return tamanoTexto;
    }

    public void setDrawValues(boolean enabled) {
        dibujarValores = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return dibujarValores;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setIconsOffset(MPPointF offset) {
    }
}
