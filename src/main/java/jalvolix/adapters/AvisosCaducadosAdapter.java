/*
 * Binds each AvisosCaducados entry to a row of item_avisoscaducados, inflated only when the list
 * offers no view to reuse; positions double as item ids.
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
import jalvolix.beans.AvisosCaducados;

/**
 * One line per article near its expiry: code/presentation, description, day and quantity.
 */
public class AvisosCaducadosAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<AvisosCaducados> lista_avisos;

    public AvisosCaducadosAdapter(Activity activity, ArrayList<AvisosCaducados> lista_avisos) {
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
        // A reused row keeps its old texts until the cells below are set again, so every bind
        // overwrites all four fields.
        if (vi == null) {
            vi = LayoutInflater.from(activity).inflate(R.layout.item_avisoscaducados, parent, false);
        }
        // The article cell joins the trimmed code and the presentation with a slash, e.g. code
        // "A12 " and presentation 3 show "A12/3"; the other cells take the getters' values
        // unchanged.
        AvisosCaducados oAviso = lista_avisos.get(position);
        ((TextView) vi.findViewById(R.id.tvArticulo)).setText(oAviso.getFcChagArt().trim() + "/" + oAviso.getFiChagPress());
        ((TextView) vi.findViewById(R.id.tvDescripcion)).setText(oAviso.getFcChagDes());
        ((TextView) vi.findViewById(R.id.tvFecha)).setText(oAviso.getFcChagDia());
        ((TextView) vi.findViewById(R.id.tvCan)).setText(oAviso.getFcChagACSumaACD());
        return vi;
    }
}
