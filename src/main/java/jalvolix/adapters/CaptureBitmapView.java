/*
 * Keeps the signature in an off-screen bitmap. While the finger moves, the stroke is a smoothed
 * path drawn over the bitmap in onDraw; on lift it is copied into the bitmap and emptied. The
 * bitmap is made once the view has a size and is remade on resize with the old drawing kept.
 */
package jalvolix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: the finger's strokes are drawn in black onto a white bitmap, which getBitmap
 * hands to the caller.
 */
public class CaptureBitmapView extends View {
    /**
     * Holds the finished strokes; mCanvas draws into it, and both stay null until crearBitmap
     * runs.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    private float mX, mY;

    public CaptureBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) crearBitmap(w, h);
    }

    private void crearBitmap(int w, int h) {
        Bitmap anterior = mBitmap;
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.WHITE);
        // Copies the earlier drawing at the top-left, so on resize the strokes survive, parts
        // beyond the new size are cut off and new area stays white.
        if (anterior != null) mCanvas.drawBitmap(anterior, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A scrolling screen must not take the stroke away from the pad.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move adds a quadratic curve to the midpoint of the last and current points,
                // with the last point as control, rounding off the raw samples. From (0,0) to
                // (10,4) the curve ends at (5,2).
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // Only here is the stroke committed to the bitmap; before lift it exists only in
                // mPath.
                if (mCanvas != null) mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public void ClearCanvas() {
        if (mCanvas != null) mCanvas.drawColor(Color.WHITE);
        mPath.reset();
        invalidate();
    }

    public Bitmap getBitmap() {
        // Before layout the view may report width or height 0; the minimum of 1 keeps createBitmap
        // from failing on a zero size.
        if (mBitmap == null) crearBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        return mBitmap;
    }
}
