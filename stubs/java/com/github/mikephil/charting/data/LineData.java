/*
 * Holds line data sets in the order given.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;

/** Stand-in for MPAndroidChart: line data sets. */
public class LineData extends ChartData {

    public LineData(LineDataSet... dataSets) {
        conjuntos.addAll(Arrays.asList(dataSets));
    }

    public void addDataSet(LineDataSet dataSet) {
        conjuntos.add(dataSet);
    }
}
