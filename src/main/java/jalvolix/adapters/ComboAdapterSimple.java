/*
 * Shows Combo entries by name only, hiding the code view, and greys out the "Seleccionar..." entry
 * so it reads as a placeholder. getCodigo and getNombre still give both values of the entry at a
 * position.
 */
package jalvolix.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.Combo;

public class ComboAdapterSimple extends BaseAdapter {
    private final Activity activity;
    private Combo oCombo;
    private ArrayList<Combo> lista_combo = new ArrayList<>();

    public ComboAdapterSimple(Activity activity, ArrayList<Combo> lista_combo) {
        super();
        this.activity = activity;
        this.lista_combo = lista_combo;
    }

    @Override
    public int getCount() {
        return lista_combo.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_combo.get(position);
    }

    public String getCodigo(int position) {
        return lista_combo.get(position).getCod();
    }

    public String getNombre(int position) {
        return lista_combo.get(position).getNom();
    }

    @Override
    public long getItemId(int position) {
        // Every entry reports id 0, so entries are told apart by position.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        try {
            if (contentView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.spcombo_simple_list_item, null);
            }

            oCombo = lista_combo.get(position);

            TextView Codigo = vi.findViewById(R.id.txtsp1);
            TextView Nombre = vi.findViewById(R.id.txtsp2);

            // The code view is hidden on each bind, so only the name shows.
            Codigo.setVisibility(View.GONE);
            Nombre.setText(oCombo.getNom());

            // The trimmed name is compared exactly and with case, e.g. "Seleccionar...  " turns
            // grey but "seleccionar..." stays black.
            String cTexto = oCombo.getNom().trim();
            if (cTexto.equals("Seleccionar...")){
                Nombre.setTextColor(Color.parseColor("#ACACAC"));
            }else{
                // Black is set again for other entries because a recycled row may still carry the
                // grey.
                Nombre.setTextColor(Color.parseColor("#000000"));
            }

        } catch (Exception ex) {
            // Binding failures appear as a short Toast and the view is returned anyway.
            Toast.makeText(activity, "" + ex, Toast.LENGTH_SHORT).show();
        }
        return vi;
    }
}
