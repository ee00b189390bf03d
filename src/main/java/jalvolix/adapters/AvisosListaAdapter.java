/*
 * Shows each AvisosLista as one line of text in the item_opcion layout, reusing any row the list
 * hands back. The item id is just the position, so it does not follow an entry when the list
 * changes.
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
import jalvolix.beans.AvisosLista;

/**
 * The client's pending notices, one text line each.
 */
public class AvisosListaAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<AvisosLista> lista_avisos;

    public AvisosListaAdapter(Activity activity, ArrayList<AvisosLista> lista_avisos) {
        this.activity = activity;
        this.lista_avisos = lista_avisos;
    }

    @Override
    public int getCount() {
        return lista_avisos.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_avisos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        if (vi == null) {
            // Only the tvDescripcion view of the layout is filled; anything else in item_opcion
            // keeps what the layout defines.
            vi = LayoutInflater.from(activity).inflate(R.layout.item_opcion, parent, false);
        }
        ((TextView) vi.findViewById(R.id.tvDescripcion)).setText(lista_avisos.get(position).getTexto());
        return vi;
    }
}
