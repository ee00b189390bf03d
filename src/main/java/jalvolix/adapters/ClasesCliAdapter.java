/*
 * Fills spcombo_list_item rows with each Clases entry's class code in txtsp1 and its name in
 * txtsp2, inflating only when no recycled row is given; the item id is the position.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.Clases;

/**
 * Client classes: code and name.
 */
public class ClasesCliAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Clases> lista_clases;

    public ClasesCliAdapter(Activity activity, ArrayList<Clases> lista_clases) {
        this.activity = activity;
        this.lista_clases = lista_clases;
    }

    @Override
    public int getCount() {
        return lista_clases.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_clases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        // Both text cells are set on every bind, so a reused row shows nothing of its previous
        // class.
        if (vi == null) {
            vi = LayoutInflater.from(activity).inflate(R.layout.spcombo_list_item, parent, false);
        }
        Clases oClase = lista_clases.get(position);
        ((TextView) vi.findViewById(R.id.txtsp1)).setText(oClase.getcClaClase());
        ((TextView) vi.findViewById(R.id.txtsp2)).setText(oClase.getcClaNombre());
        return vi;
    }
}
