package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.Arrays;
import java.util.List;

/** Stand-in for MPAndroidChart: bar data sets, with a bar width in x units; can be grouped side by side. */
public class BarData extends ChartData {

    private float anchoBarra = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        this(Arrays.asList(dataSets));
    }

    public BarData(List<IBarDataSet> dataSets) {
        conjuntos.addAll(dataSets);
    }

    public void setBarWidth(float width) {
        anchoBarra = width;
    }

    public float getBarWidth() {
        return anchoBarra;
    }

    /**
     * Puts the i-th bar of every set side by side in group i: each group is
     * sets * (bar width + barSpace) + groupSpace wide and the groups follow one another from fromX.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        float grupo = conjuntos.size() * (anchoBarra + barSpace) + groupSpace;
        for (int j = 0; j < conjuntos.size(); j++) {
            List<? extends Entry> valores = conjuntos.get(j).getValues();
            for (int i = 0; i < valores.size(); i++) {
                valores.get(i).x = fromX + i * grupo + groupSpace / 2 + j * (anchoBarra + barSpace)
                        + barSpace / 2 + anchoBarra / 2;
            }
        }
    }
}
