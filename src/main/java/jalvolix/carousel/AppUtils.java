package jalvolix.carousel;

import android.view.View;
import android.widget.RelativeLayout;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Adds the view to the panel with the given size and RelativeLayout rules; each rule is
     * {verb} or {verb, anchor id}. An id of -1 leaves the view's id as it is, and an anchor of -1
     * places it without a view above it.
     */
    public static void AddView(RelativeLayout panel, View vista, int ancho, int alto, int[][] reglas,
                               int id, int debajoDe) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ancho, alto);
        if (reglas != null) {
            for (int[] regla : reglas) {
                if (regla.length > 1) {
                    lp.addRule(regla[0], regla[1]);
                } else {
                    lp.addRule(regla[0]);
                }
            }
        }
        if (debajoDe != -1) {
            lp.addRule(RelativeLayout.BELOW, debajoDe);
        }
        if (id != -1) {
            vista.setId(id);
        }
        panel.addView(vista, lp);
    }
}
