/*
 * Spinner adapter over Divisiones that shows only the division name in a simple combo row.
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
import jalvolix.beans.Divisiones;

/**
 * Spinner of divisions showing the name; the item id is the division code.
 */
public class DivListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Divisiones> lista_divisiones;

    public DivListAdapter(Activity activity, ArrayList<Divisiones> lista_divisiones) {
        this.activity = activity;
        this.lista_divisiones = lista_divisiones;
    }

    @Override
    public int getCount() {
        return lista_divisiones.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_divisiones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the division code rather than the position, so a listener's id argument gives
        // the code directly; two divisions with the same code share an id.
        return lista_divisiones.get(position).getFiDivCod();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        if (vi == null) {
            vi = LayoutInflater.from(activity).inflate(R.layout.spcombo_simple_list_item, parent, false);
        }
        // The code cell is hidden on every bind, reused rows included, leaving only the name
        // visible.
        vi.findViewById(R.id.txtsp1).setVisibility(View.GONE);
        ((TextView) vi.findViewById(R.id.txtsp2)).setText(lista_divisiones.get(position).getFcInlNom());
        return vi;
    }
}
