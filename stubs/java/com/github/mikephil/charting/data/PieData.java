package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart: the data set of a pie. */
public class PieData extends ChartData {

    public PieData(PieDataSet dataSet) {
        conjuntos.add(dataSet);
    }
}
