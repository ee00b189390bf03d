/*
 * Shows each EncuestasLista as a two-column combo row, with the survey code in txtsp1 and its name
 * in txtsp2, reusing recycled rows. getItem gives the survey, and the id is its position, not its
 * code.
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
import jalvolix.beans.EncuestasLista;

/**
 * The client's surveys: code and name.
 */
public class EncuestasListaAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<EncuestasLista> lista_encuestas;

    public EncuestasListaAdapter(Activity activity, ArrayList<EncuestasLista> lista_encuestas) {
        this.activity = activity;
        this.lista_encuestas = lista_encuestas;
    }

    @Override
    public int getCount() {
        return lista_encuestas.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_encuestas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        if (vi == null) {
            vi = LayoutInflater.from(activity).inflate(R.layout.spcombo_list_item, parent, false);
        }
        // The code is passed through String.valueOf before display, so a numeric code such as 7
        // shows as "7"; the name is set as it comes.
        EncuestasLista oEncuesta = lista_encuestas.get(position);
        ((TextView) vi.findViewById(R.id.txtsp1)).setText(String.valueOf(oEncuesta.getFiEncRCodigo()));
        ((TextView) vi.findViewById(R.id.txtsp2)).setText(oEncuesta.getFcEncRNombre());
        return vi;
    }
}
