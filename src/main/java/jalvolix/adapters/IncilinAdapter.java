/*
 * Adapts a list of Combo beans into rows inflated from spcombo_list_grande, each showing the
 * bean's code and name. getView reuses a recycled row when one is passed in and rebinds its two
 * text fields. It then sets the code field's width to 1 and clears the name field's left margin.
 * Any exception while binding is shown as a short Toast with the exception text, and the row is
 * still returned.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import jalvolix.app.R;
import jalvolix.beans.Combo;

public class IncilinAdapter extends BaseAdapter {
    private Activity activity;
    private java.util.ArrayList<Combo> lista_combo = new java.util.ArrayList();
    /**
     * Overwritten with the bean of the row being drawn on every getView call, so it only holds the
     * last bound item.
     */
    private Combo oCombo;

    public IncilinAdapter(Activity activity, java.util.ArrayList<Combo> lista_combo) {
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

    /**
     * Lets callers read a row's code or name by position without casting the result of getItem.
     */
    public String getCodigo(int position) {
        return lista_combo.get(position).getCod();
    }
    public String getNombre(int position) {
        return lista_combo.get(position).getNom();
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify a selection by its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inf.inflate(R.layout.spcombo_list_grande, null);
            }
            oCombo = lista_combo.get(position);
            TextView Codigo = vi.findViewById(R.id.txtsp1);
            TextView Nombre = vi.findViewById(R.id.txtsp2);
            Codigo.setText(oCombo.getCod());
            Nombre.setText(oCombo.getNom());
            // The params object is changed in place and is not set back on the view, unlike the
            // name field below.
            ViewGroup.LayoutParams parama = Codigo.getLayoutParams();
            if(parama!= null) {
                parama.width = 1;
            }
            // A parent whose params are not MarginLayoutParams makes this cast throw, and the
            // catch below turns that into a Toast.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)Nombre.getLayoutParams();
            params.leftMargin = 0;
            Nombre.setLayoutParams(params);

    } catch(Exception ex){
        Toast.makeText(activity, "" + ex, Toast.LENGTH_SHORT).show();
    }
        return vi;
}
}
