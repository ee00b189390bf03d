/*
 * Only bar and line data are kept here, and the set list is rebuilt on each setData.
 */
package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart: bar and line data drawn in one chart. */
public class CombinedData extends ChartData {

    private BarData barras;
    private LineData lineas;

    public void setData(BarData data) {
        barras = data;
        unir();
    }

    public void setData(LineData data) {
        lineas = data;
        unir();
    }

    public BarData getBarData() {
        return barras;
    }

    public LineData getLineData() {
        return lineas;
    }

    private void unir() {
        conjuntos.clear();
        if (barras != null) conjuntos.addAll(barras.getDataSets());
        if (lineas != null) conjuntos.addAll(lineas.getDataSets());
    }
}
