package jalvolix.zoom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of zoomable images: ViewPager already asks each child whether it can scroll, so a zoomed
 * TouchImageView keeps a horizontal drag until its image reaches an edge.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
