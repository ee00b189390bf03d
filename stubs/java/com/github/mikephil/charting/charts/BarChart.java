package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;

/** Stand-in for MPAndroidChart's BarChart (see BarLineChartBase). */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        valorSobreBarra = enabled;
        invalidate();
    }

    @Override
    protected BarData barras() {
        return datos;
    }

    @Override
    protected LineData lineas() {
        return null;
    }
}
