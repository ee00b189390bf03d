/*
 * Feeds an autocomplete field from a fixed source list. The Filter builds a new list of matches
 * off the UI thread and publishes it as the shown list, so getCount, getItem and getView all read
 * lista_filtrada, never lista_art. Each row shows code, presentation and description.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.beans.Articulo;

/**
 * Suggestions for the article field: the articles whose code starts with, or whose description
 * contains, the typed text. Choosing one puts its code in the field.
 */
public class AutoCompletaAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    private final ArrayList<Articulo> lista_art;
    /**
     * Starts empty, so nothing is offered until the first filtering publishes its results.
     */
    private ArrayList<Articulo> lista_filtrada = new ArrayList<>();

    public AutoCompletaAdapter(Activity activity, ArrayList<Articulo> lista_art) {
        this.activity = activity;
        this.lista_art = lista_art;
    }

    @Override
    public int getCount() {
        return lista_filtrada.size();
    }

    @Override
    public Articulo getItem(int position) {
        return lista_filtrada.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        if (vi == null) {
            vi = LayoutInflater.from(activity).inflate(R.layout.spcomboart_list_item, parent, false);
        }
        Articulo oArticulo = lista_filtrada.get(position);
        ((TextView) vi.findViewById(R.id.txtsp1)).setText(oArticulo.getCodigo().trim());
        ((TextView) vi.findViewById(R.id.txtsp2)).setText(String.valueOf(oArticulo.getPrese()));
        ((TextView) vi.findViewById(R.id.txtsp3)).setText(oArticulo.getDes().trim());
        return vi;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence texto) {
                ArrayList<Articulo> encontrados = new ArrayList<>();
                // A null text yields no matches rather than the whole list.
                if (texto != null) {
                    String buscado = texto.toString().trim().toUpperCase(Locale.getDefault());
                    for (Articulo a : lista_art) {
                        // Both sides are upper-cased with the default locale, and only the code is
                        // trimmed before the prefix test. For text "ab", code " ab12" matches as
                        // "AB12" and description "Sabor" matches as "SABOR". Text of only spaces
                        // trims to empty, which every code starts with, so all articles match.
                        if (a.getCodigo().trim().toUpperCase(Locale.getDefault()).startsWith(buscado)
                                || a.getDes().toUpperCase(Locale.getDefault()).contains(buscado)) {
                            encontrados.add(a);
                        }
                    }
                }
                FilterResults resultado = new FilterResults();
                resultado.values = encontrados;
                resultado.count = encontrados.size();
                return resultado;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence texto, FilterResults resultado) {
                // Replaces the shown list with the new match list rather than changing it in
                // place, then redraws.
                lista_filtrada = (ArrayList<Articulo>) resultado.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultado) {
                // What the field receives when a suggestion is chosen: the trimmed code, not the
                // row's description.
                return ((Articulo) resultado).getCodigo().trim();
            }
        };
    }
}
