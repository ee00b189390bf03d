/*
 * Gives Gallery a carousel look by transforming each child as it is drawn: the child's offset from
 * the gallery centre, as a fraction clamped to -1..1, sets how far the camera pushes it back and
 * how far it turns about its vertical axis, around its own centre.
 */
package jalvolix.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose items shrink and turn away the further they stand from the centre.
 */
@SuppressWarnings("deprecation")
public class CarouselView extends Gallery {
    private static final int MAX_GIRO = 40;
    private final Camera mCamera = new Camera();

    public CarouselView(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
        setUnselectedAlpha(1f);
    }

    @Override
    protected boolean getChildStaticTransformation(View hijo, Transformation t) {
        int centro = getWidth() / 2;
        int centroHijo = hijo.getLeft() + hijo.getWidth() / 2;
        // A child centred 200 px right of a 400 px half-width gives 0.5, so it is pushed back half
        // its width and turned -20 degrees; a zero gallery width gives 0 instead of dividing by
        // zero.
        float desvio = centro == 0 ? 0 : Math.max(-1f, Math.min(1f, (float) (centroHijo - centro) / centro));
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        mCamera.save();
        mCamera.translate(0f, 0f, Math.abs(desvio) * hijo.getWidth());
        mCamera.rotateY(-desvio * MAX_GIRO);
        Matrix m = t.getMatrix();
        mCamera.getMatrix(m);
        mCamera.restore();
        m.preTranslate(-hijo.getWidth() / 2f, -hijo.getHeight() / 2f);
        m.postTranslate(hijo.getWidth() / 2f, hijo.getHeight() / 2f);
        return true;
    }
}
