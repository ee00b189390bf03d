package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart: the slices of a pie. */
public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) {
    }

    public void setSelectionShift(float shift) {
    }
}
