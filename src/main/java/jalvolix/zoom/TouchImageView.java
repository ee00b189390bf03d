/*
 * Image view driven by its own Matrix. ajustar fits and centres the image whenever the drawable or
 * size changes, pinches multiply the zoom about their focus, and one-finger moves translate it.
 * After each zoom or pan, limitar reads the matrix back and shifts it so the image stays centred
 * or covers the view. escala counts from the fitted size kept in anchoAjustado and altoAjustado.
 */
package jalvolix.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image, zooms it with two fingers (1x to 4x) and pans it with one while
 * zoomed; the image never leaves the view.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_ESCALA = 1f;
    private static final float MAX_ESCALA = 4f;

    private Matrix matriz;
    private final float[] valores = new float[9];
    private float escala = 1f;
    private float anchoAjustado, altoAjustado;
    private final PointF ultimo = new PointF();
    /**
     * This is true when the next move must only reset the last point, so lifting one finger of a
     * pinch does not make the image jump.
     */
    private boolean reiniciar = true;
    private ScaleGestureDetector detectorEscala;

    public TouchImageView(Context context) {
        super(context);
        iniciar(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniciar(context);
    }

    private void iniciar(Context context) {
        matriz = new Matrix();
        setScaleType(ScaleType.MATRIX);
        detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float nueva = Math.max(MIN_ESCALA, Math.min(MAX_ESCALA, escala * detector.getScaleFactor()));
                // The factor comes from the clamped value: at escala 3.5 a pinch of 1.5 would give
                // 5.25, which is clamped to 4, so the matrix scales by 4/3.5, about 1.14.
                float factor = nueva / escala;
                escala = nueva;
                matriz.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                limitar();
                return true;
            }
        });
        // At construction the view has no size yet, so this usually returns early and
        // onSizeChanged performs the first fit.
        ajustar();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can set a drawable before this class has its matrix.
        if (matriz != null) ajustar();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (matriz != null) ajustar();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ajustar();
    }

    /** Fits the whole image centred in the view and drops any zoom. */
    private void ajustar() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // For a 1000x800 view and a 2000x1000 image, s is min(0.5, 0.8) = 0.5, so the image
        // becomes 1000x500 and moves down 150.
        float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        anchoAjustado = d.getIntrinsicWidth() * s;
        altoAjustado = d.getIntrinsicHeight() * s;
        escala = 1f;
        matriz.setScale(s, s);
        matriz.postTranslate((getWidth() - anchoAjustado) / 2, (getHeight() - altoAjustado) / 2);
        setImageMatrix(matriz);
    }

    /** Centres the image on an axis where it is smaller than the view, else keeps its edges out. */
    private void limitar() {
        matriz.getValues(valores);
        float dx = corregir(valores[Matrix.MTRANS_X], anchoAjustado * escala, getWidth());
        float dy = corregir(valores[Matrix.MTRANS_Y], altoAjustado * escala, getHeight());
        matriz.postTranslate(dx, dy);
        setImageMatrix(matriz);
    }

    private static float corregir(float trans, float tamano, float vista) {
        // This returns the shift to apply: it centres the image when it fits. Otherwise, with a
        // 1000-wide view and a 2000-wide image, a left edge at 100 returns -100, and one at -1200
        // returns 200 to close the gap on the right.
        if (tamano <= vista) return (vista - tamano) / 2 - trans;
        if (trans > 0) return -trans;
        if (trans + tamano < vista) return vista - trans - tamano;
        return 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        matriz.getValues(valores);
        float x = valores[Matrix.MTRANS_X];
        float ancho = anchoAjustado * escala;
        // When the width fits the view there is nothing to drag, so the parent may take the
        // gesture; the one-pixel margins below absorb rounding at the edges.
        if (ancho <= getWidth()) return false;
        return direction < 0 ? x < -1 : x + ancho > getWidth() + 1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detectorEscala.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ultimo.set(event.getX(), event.getY());
                reiniciar = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                reiniciar = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (reiniciar) {
                    ultimo.set(event.getX(), event.getY());
                    reiniciar = false;
                } else if (!detectorEscala.isInProgress()) {
                    // This is reached only when no pinch is in progress, so two-finger moves only
                    // zoom.
                    matriz.postTranslate(event.getX() - ultimo.x, event.getY() - ultimo.y);
                    limitar();
                    ultimo.set(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
