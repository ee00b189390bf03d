package com.github.mikephil.charting.interfaces.datasets;

/** Stand-in for MPAndroidChart: a data set of bars. */
public interface IBarDataSet extends IDataSet {
}
