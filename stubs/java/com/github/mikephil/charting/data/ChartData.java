/*
 * Ranges are found by scanning every entry on each call, not cached as in MPAndroidChart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart: the data sets of a chart, with their x and y range. */
public abstract class ChartData {

    protected final List<IDataSet> conjuntos = new ArrayList<IDataSet>();
    private ValueFormatter formateador = new ValueFormatter();

    public List<IDataSet> getDataSets() {
        return conjuntos;
    }

    public void setValueTextSize(float size) {
        for (IDataSet s : conjuntos) s.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (IDataSet s : conjuntos) s.setValueTextColor(color);
    }

    /**
     * MPAndroidChart hands the formatter to each data set; this stub keeps a single formatter on
     * the data.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        formateador = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return formateador;
    }

    public float getXMin() {
        return extremo(true, false);
    }

    public float getXMax() {
        return extremo(true, true);
    }

    public float getYMin() {
        return extremo(false, false);
    }

    public float getYMax() {
        return extremo(false, true);
    }

    private float extremo(boolean enX, boolean mayor) {
        float r = mayor ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (IDataSet s : conjuntos) {
            for (Entry e : s.getValues()) {
                float v = enX ? e.getX() : e.getY();
                r = mayor ? Math.max(r, v) : Math.min(r, v);
            }
        }
        return r;
    }
}
