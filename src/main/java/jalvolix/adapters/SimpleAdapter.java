/*
 * Shows each ListadoSimple as one line of text in item_opcion, reusing recycled rows; getItem
 * returns the entry itself.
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
import jalvolix.beans.ListadoSimple;

/**
 * A plain list: one text line per ListadoSimple.
 */
public class SimpleAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<ListadoSimple> lista_simple;

    public SimpleAdapter(Activity activity, ArrayList<ListadoSimple> lista_simple) {
        this.activity = activity;
        this.lista_simple = lista_simple;
    }

    @Override
    public int getCount() {
        return lista_simple.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_simple.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entry's own index getter rather than the position, so click
        // listeners receive that value as their id; entries with equal values share an id.
        return lista_simple.get(position).getiInd();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        if (vi == null) {
            // Only tvDescripcion is filled on each bind; the rest of item_opcion keeps its layout
            // defaults.
            vi = LayoutInflater.from(activity).inflate(R.layout.item_opcion, parent, false);
        }
        ((TextView) vi.findViewById(R.id.tvDescripcion)).setText(lista_simple.get(position).getcTexto());
        return vi;
    }
}
