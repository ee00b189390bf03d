/*
 * Draws the data at once, plainly, with a one-row legend below. Unlike MPAndroidChart, it draws no
 * description and does not animate or draw highlights, and offsets and drag friction have no
 * effect.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart's charts (a renderer, not served): a View that keeps the data it is
 * given and draws it plainly, with the legend as one row under it. Animations draw the end state
 * at once; highlights and touch gestures other than a tap are not drawn or handled.
 */
public abstract class Chart<T extends ChartData> extends View {

    protected T datos;
    protected OnChartValueSelectedListener oyente;
    protected final Paint pintura = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float densidad;
    private final Description descripcion = new Description();
    private final Legend leyenda = new Legend();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        densidad = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        datos = data;
        invalidate();
    }

    public void clear() {
        datos = null;
        invalidate();
    }

    public Description getDescription() {
        return descripcion;
    }

    public Legend getLegend() {
        return leyenda;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        oyente = listener;
    }

    /**
     * MPAndroidChart animates the y values over the given duration; this stub ignores the duration
     * and easing and only redraws.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        invalidate();
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** Height kept free under the chart for the legend. */
    protected float altoLeyenda() {
        return leyenda.isEnabled() ? 16 * densidad : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (datos == null) return;
        dibujar(canvas);
        if (!leyenda.isEnabled()) return;
        float x = 4 * densidad;
        float y = getHeight() - 4 * densidad;
        float lado = 8 * densidad;
        pintura.setStyle(Paint.Style.FILL);
        pintura.setTextSize(10 * densidad);
        pintura.setTextAlign(Paint.Align.LEFT);
        for (IDataSet s : datos.getDataSets()) {
            if (s.getLabel() == null || s.getLabel().isEmpty()) continue;
            pintura.setColor(s.getColor(0));
            canvas.drawRect(x, y - lado, x + lado, y, pintura);
            x += lado + 3 * densidad;
            pintura.setColor(0xFF000000);
            canvas.drawText(s.getLabel(), x, y, pintura);
            x += pintura.measureText(s.getLabel()) + 8 * densidad;
        }
    }

    protected abstract void dibujar(Canvas canvas);
}
