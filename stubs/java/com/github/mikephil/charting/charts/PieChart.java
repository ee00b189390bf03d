/*
 * Draws only the slices, the hole and the values. Unlike MPAndroidChart's PieChart, it does not
 * draw the transparent circle, centre text or entry labels, and it does not use touch rotation or
 * tap highlighting.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieChart: slices as arcs from the rotation angle, each its share
 * of the total, an optional hole, and each slice's value (or percentage) at its middle.
 */
public class PieChart extends Chart<PieData> {

    private boolean porcentajes;
    private boolean hueco = true;
    private int colorHueco = Color.WHITE;
    private float radioHueco = 50f;
    private float angulo = 270f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        porcentajes = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        hueco = enabled;
    }

    public void setHoleColor(int color) {
        colorHueco = color;
    }

    public void setHoleRadius(float percent) {
        radioHueco = percent;
    }

    public void setRotationAngle(float angle) {
        angulo = angle;
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    @Override
    protected void dibujar(Canvas canvas) {
        if (datos.getDataSets().isEmpty()) return;
        IDataSet s = datos.getDataSets().get(0);
        List<? extends Entry> valores = s.getValues();
        float total = 0;
        for (Entry e : valores) total += e.getY();
        if (total <= 0) return;
        float radio = Math.min(getWidth(), getHeight() - altoLeyenda()) / 2f - 8 * densidad;
        float cx = getWidth() / 2f;
        float cy = (getHeight() - altoLeyenda()) / 2f;
        RectF caja = new RectF(cx - radio, cy - radio, cx + radio, cy + radio);
        pintura.setTextAlign(Paint.Align.CENTER);
        float inicio = angulo;
        for (int i = 0; i < valores.size(); i++) {
            float barrido = valores.get(i).getY() / total * 360f;
            pintura.setStyle(Paint.Style.FILL);
            pintura.setColor(s.getColor(i));
            canvas.drawArc(caja, inicio, barrido, true, pintura);
            inicio += barrido;
        }
        if (hueco) {
            pintura.setColor(colorHueco);
            canvas.drawCircle(cx, cy, radio * radioHueco / 100f, pintura);
        }
        if (!s.isDrawValuesEnabled()) return;
        pintura.setColor(s.getValueTextColor());
        pintura.setTextSize(s.getValueTextSize() * densidad);
        float r = hueco ? radio * (1 + radioHueco / 100f) / 2 : radio * 0.6f;
        inicio = angulo;
        for (Entry e : valores) {
            float barrido = e.getY() / total * 360f;
            double medio = Math.toRadians(inicio + barrido / 2);
            float v = porcentajes ? e.getY() / total * 100f : e.getY();
            canvas.drawText(datos.getValueFormatter().getFormattedValue(v),
                    cx + (float) (r * Math.cos(medio)), cy + (float) (r * Math.sin(medio)), pintura);
            inicio += barrido;
        }
    }
}
