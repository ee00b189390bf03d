package jalvolix.app;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Spinner;

/**
 * Tells when the spinner's drop-down opens (the spinner is tapped) and when it closes (the
 * spinner's window gets the focus back from the drop-down).
 */
public abstract class OnOpenListener implements View.OnTouchListener, ViewTreeObserver.OnWindowFocusChangeListener {
    private boolean abierto = false;

    @SuppressLint("ClickableViewAccessibility")
    public OnOpenListener(Spinner spinner) {
        spinner.setOnTouchListener(this);
        spinner.getViewTreeObserver().addOnWindowFocusChangeListener(this);
    }

    public abstract void onOpen();

    public abstract void onClose();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !abierto) {
            abierto = true;
            onOpen();
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && abierto) {
            abierto = false;
            onClose();
        }
    }
}
