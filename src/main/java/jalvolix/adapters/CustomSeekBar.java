/*
 * Paints coloured bands under a standard seek bar, laid out left to right inside the padding
 * before the superclass draws its own track and thumb on top. Nothing is painted until initData
 * supplies the list.
 */
package jalvolix.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jalvolix.beans.ProgressItem;

/**
 * SeekBar whose track is painted as consecutive coloured bands, one per ProgressItem, each as wide
 * as its percentage of the bar.
 */
public class CustomSeekBar extends SeekBar {
    private ArrayList<ProgressItem> mProgressItemsList;
    private final Paint mPaint = new Paint();

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initData(ArrayList<ProgressItem> progressItemsList) {
        this.mProgressItemsList = progressItemsList;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (mProgressItemsList != null) {
            int ancho = getWidth() - getPaddingLeft() - getPaddingRight();
            float izquierda = getPaddingLeft();
            for (ProgressItem item : mProgressItemsList) {
                // Each band spans its percentage of the inner width, e.g. 30 percent of 200 px
                // starting at 10 ends at 70; percentages summing past 100 run beyond the right
                // padding.
                float derecha = izquierda + ancho * item.progressItemPercentage / 100f;
                // item.color is read as a colour resource id and resolved on each draw.
                mPaint.setColor(ContextCompat.getColor(getContext(), item.color));
                canvas.drawRect(izquierda, getPaddingTop(), derecha, getHeight() - getPaddingBottom(), mPaint);
                izquierda = derecha;
            }
        }
        super.onDraw(canvas);
    }
}
