/*
 * Lists Medios entries in the three-column spcomboart_list_item row (code, model and name),
 * reusing a recycled row when one is passed; the item id is the position.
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
import jalvolix.beans.Medios;

/**
 * Equipment lent to the client: code, model and name.
 */
public class MediosAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Medios> lista_medios;

    public MediosAdapter(Activity activity, ArrayList<Medios> lista_medios) {
        this.activity = activity;
        this.lista_medios = lista_medios;
    }

    @Override
    public int getCount() {
        return lista_medios.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_medios.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        if (vi == null) {
            // Same row layout as the article suggestions, so txtsp2 holds the model here where
            // there it holds the presentation.
            vi = LayoutInflater.from(activity).inflate(R.layout.spcomboart_list_item, parent, false);
        }
        // Each bind sets all three cells, so a reused row shows nothing of its previous item.
        Medios oMedio = lista_medios.get(position);
        ((TextView) vi.findViewById(R.id.txtsp1)).setText(oMedio.getFcMcCod());
        ((TextView) vi.findViewById(R.id.txtsp2)).setText(oMedio.getFcMcMode());
        ((TextView) vi.findViewById(R.id.txtsp3)).setText(oMedio.getFcMcNom());
        return vi;
    }
}
