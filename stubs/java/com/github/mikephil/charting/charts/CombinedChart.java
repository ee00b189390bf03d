/*
 * Only bar and line data are drawn here, while MPAndroidChart's CombinedChart also draws other
 * kinds of data.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

/** Stand-in for MPAndroidChart's CombinedChart: bars, then lines over them (see BarLineChartBase). */
public class CombinedChart extends BarLineChartBase<CombinedData> {

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BarData barras() {
        return datos == null ? null : datos.getBarData();
    }

    @Override
    protected LineData lineas() {
        return datos == null ? null : datos.getLineData();
    }
}
