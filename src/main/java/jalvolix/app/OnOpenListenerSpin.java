package jalvolix.app;

import android.widget.Spinner;

/**
 * The same open/close notice as OnOpenListener, under the name FrmFichaGRE uses.
 */
public abstract class OnOpenListenerSpin extends OnOpenListener {
    public OnOpenListenerSpin(Spinner spinner) {
        super(spinner);
    }
}
