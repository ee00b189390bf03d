/*
 * Keeps the range, formatter and label centring; unlike MPAndroidChart, granularity and grid lines
 * have no effect here.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Stand-in for MPAndroidChart: an axis, with its range and label formatter; no grid is drawn. */
public abstract class AxisBase extends ComponentBase {

    protected Float minimo;
    protected Float maximo;
    protected ValueFormatter formateador;
    protected boolean centrarEtiquetas;

    public void setAxisMinimum(float min) {
        minimo = min;
    }

    public void setAxisMaximum(float max) {
        maximo = max;
    }

    public Float getMinimo() {
        return minimo;
    }

    public Float getMaximo() {
        return maximo;
    }

    public void setGranularity(float granularity) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
        formateador = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return formateador;
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setCenterAxisLabels(boolean enabled) {
        centrarEtiquetas = enabled;
    }

    public boolean isCenterAxisLabels() {
        return centrarEtiquetas;
    }
}
