package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's bar and line charts: bars as rectangles from 0, lines as straight
 * segments with a circle at each point, values above them, x labels below. The range is the data's
 * (from 0 up), narrowed by the x axis and left y axis bounds when set. A tap selects the value
 * whose x is nearest and tells the listener.
 */
public abstract class BarLineChartBase<T extends ChartData> extends Chart<T> {

    private final XAxis ejeX = new XAxis();
    private final YAxis ejeIzq = new YAxis();
    private final YAxis ejeDer = new YAxis();
    protected boolean valorSobreBarra = true;
    private float xMin, xMax, yMin, yMax, izq, der, arriba, abajo;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract BarData barras();

    protected abstract LineData lineas();

    public XAxis getXAxis() {
        return ejeX;
    }

    public YAxis getAxisLeft() {
        return ejeIzq;
    }

    /**
     * Settings on this axis have no effect here, whereas MPAndroidChart draws a right axis by
     * default.
     */
    public YAxis getAxisRight() {
        return ejeDer;
    }

    /**
     * These three setters do nothing, unlike MPAndroidChart, where they change how the chart is
     * drawn or highlighted.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /** False when there is nothing to draw. */
    private boolean calcular() {
        if (datos == null || datos.getXMin() > datos.getXMax()) return false;
        float media = barras() == null ? 0 : barras().getBarWidth() / 2;
        xMin = ejeX.getMinimo() != null ? ejeX.getMinimo() : datos.getXMin() - media;
        xMax = ejeX.getMaximo() != null ? ejeX.getMaximo() : datos.getXMax() + media;
        yMin = ejeIzq.getMinimo() != null ? ejeIzq.getMinimo() : Math.min(0, datos.getYMin());
        yMax = ejeIzq.getMaximo() != null ? ejeIzq.getMaximo() : Math.max(0, datos.getYMax()) * 1.1f;
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;
        // The margins are fixed, and no y labels or grid lines are drawn, whereas MPAndroidChart
        // sizes its margins from the axis labels and the legend.
        izq = 8 * densidad;
        der = getWidth() - 8 * densidad;
        arriba = 16 * densidad;
        abajo = getHeight() - 16 * densidad - altoLeyenda();
        return true;
    }

    private float px(float x) {
        return izq + (x - xMin) / (xMax - xMin) * (der - izq);
    }

    private float py(float y) {
        return abajo - (y - yMin) / (yMax - yMin) * (abajo - arriba);
    }

    @Override
    protected void dibujar(Canvas canvas) {
        if (!calcular()) return;
        ValueFormatter fv = datos.getValueFormatter();
        pintura.setTextAlign(Paint.Align.CENTER);
        BarData b = barras();
        if (b != null) {
            float media = b.getBarWidth() / 2;
            for (IDataSet s : b.getDataSets()) {
                List<? extends Entry> valores = s.getValues();
                for (int i = 0; i < valores.size(); i++) {
                    Entry e = valores.get(i);
                    pintura.setStyle(Paint.Style.FILL);
                    pintura.setColor(s.getColor(i));
                    canvas.drawRect(px(e.getX() - media), Math.min(py(e.getY()), py(0)),
                            px(e.getX() + media), Math.max(py(e.getY()), py(0)), pintura);
                    valor(canvas, s, fv, e, valorSobreBarra ? -4 * densidad : 12 * densidad);
                }
            }
        }
        LineData l = lineas();
        if (l != null) {
            for (IDataSet s : l.getDataSets()) {
                LineDataSet ls = (LineDataSet) s;
                List<? extends Entry> valores = s.getValues();
                pintura.setStrokeWidth(ls.getLineWidth() * densidad);
                for (int i = 0; i < valores.size(); i++) {
                    Entry e = valores.get(i);
                    if (i > 0) {
                        Entry a = valores.get(i - 1);
                        pintura.setColor(s.getColor(0));
                        canvas.drawLine(px(a.getX()), py(a.getY()), px(e.getX()), py(e.getY()), pintura);
                    }
                    pintura.setColor(ls.getCircleColor());
                    canvas.drawCircle(px(e.getX()), py(e.getY()), ls.getCircleRadius() * densidad, pintura);
                    valor(canvas, s, fv, e, -(ls.getCircleRadius() + 3) * densidad);
                }
            }
        }
        // With no formatter set, no x labels are drawn, unlike MPAndroidChart, which falls back to
        // a default formatter; here one label goes at each whole x.
        ValueFormatter fx = ejeX.getValueFormatter();
        if (fx != null) {
            pintura.setColor(Color.BLACK);
            pintura.setTextSize(10 * densidad);
            float centro = ejeX.isCenterAxisLabels() ? 0.5f : 0f;
            for (int x = (int) Math.ceil(xMin); x + centro <= xMax; x++) {
                canvas.drawText(fx.getFormattedValue(x), px(x + centro), abajo + 12 * densidad, pintura);
            }
        }
    }

    private void valor(Canvas canvas, IDataSet s, ValueFormatter fv, Entry e, float desplazamiento) {
        if (!s.isDrawValuesEnabled()) return;
        pintura.setColor(s.getValueTextColor());
        pintura.setTextSize(s.getValueTextSize() * densidad);
        canvas.drawText(fv.getFormattedValue(e.getY()), px(e.getX()), py(e.getY()) + desplazamiento, pintura);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        performClick();
        if (oyente == null) return true;
        Entry elegida = null;
        if (calcular()) {
            float x = xMin + (event.getX() - izq) / (der - izq) * (xMax - xMin);
            for (IDataSet s : datos.getDataSets()) {
                for (Entry e : s.getValues()) {
                    if (elegida == null || Math.abs(e.getX() - x) < Math.abs(elegida.getX() - x)) elegida = e;
                }
            }
        }
        if (elegida == null) {
            oyente.onNothingSelected();
        } else {
            oyente.onValueSelected(elegida, new Highlight());
        }
        return true;
    }
}
