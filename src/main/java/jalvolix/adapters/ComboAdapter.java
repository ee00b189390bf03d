/*
 * Shows Combo entries as code and name pairs from spcombo_list_item, for a spinner or list.
 * getCodigo and getNombre read the chosen entry by position.
 */
package jalvolix.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.Combo;

public class ComboAdapter extends BaseAdapter {
    private Activity activity;
    private Combo oCombo;
    /**
     * The empty initial list is always replaced by the list given to the constructor.
     */
    private ArrayList<Combo> lista_combo = new ArrayList<>();

    public ComboAdapter(Activity activity, ArrayList<Combo> lista_combo) {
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
        // Every entry reports id 0, so entries can only be told apart by position.
        return 0;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        try {

            if (contentView == null) {

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.spcombo_list_item, null);
            }

            // The field holds only the entry most recently bound.
            oCombo = lista_combo.get(position);

            TextView Codigo = vi.findViewById(R.id.txtsp1);
            TextView Nombre = vi.findViewById(R.id.txtsp2);

            Codigo.setText(oCombo.getCod());
            Nombre.setText(oCombo.getNom());
        } catch (Exception ex) {
            Toast.makeText(activity, "" + ex, Toast.LENGTH_SHORT).show();
        }
        return vi;
    }
}
