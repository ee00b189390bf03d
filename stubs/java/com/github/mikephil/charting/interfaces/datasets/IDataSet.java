package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** Stand-in for MPAndroidChart: what a chart reads from a data set. */
public interface IDataSet {
    List<? extends Entry> getValues();

    String getLabel();

    int getColor(int index);

    void setValueTextColor(int color);

    void setValueTextSize(float size);

    int getValueTextColor();

    float getValueTextSize();

    boolean isDrawValuesEnabled();
}
