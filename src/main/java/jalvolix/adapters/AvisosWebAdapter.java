/*
 * Lists AvisosWeb notices, each row showing user, date, a client line and the text. Besides the
 * standard adapter calls it has per-position getters, so a click handler can read a notice's
 * fields without casting getItem.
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
import jalvolix.beans.AvisosWeb;

/**
 * Notices: user and date, client and name, and the text.
 */
public class AvisosWebAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<AvisosWeb> lista_avisos;

    public AvisosWebAdapter(Activity activity, ArrayList<AvisosWeb> lista_avisos) {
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

    /**
     * These getters read the entry at position directly, so a position outside the list throws
     * IndexOutOfBoundsException as getItem does.
     */
    public int getInd(int position) {
        return lista_avisos.get(position).getFiAvi_Ind();
    }

    public String getUsu(int position) {
        return lista_avisos.get(position).getFcAviUsu();
    }

    public String getCli(int position) {
        return lista_avisos.get(position).getFcAviCli();
    }

    public int getDE(int position) {
        return lista_avisos.get(position).getFiAviDE();
    }

    public String getNomFis(int position) {
        return lista_avisos.get(position).getFcAviNomFisCli();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        if (vi == null) {
            vi = LayoutInflater.from(activity).inflate(R.layout.item_avisosweb, parent, false);
        }
        AvisosWeb oAviso = lista_avisos.get(position);
        // The client line tolerates missing values: a null code becomes empty and a null name is
        // left off. Code "C01 " with name " Bar " shows "C01 Bar", and a null code with that name
        // shows " Bar".
        String cCliente = oAviso.getFcAviCli() == null ? "" : oAviso.getFcAviCli().trim();
        if (oAviso.getFcAviNomFisCli() != null) cCliente += " " + oAviso.getFcAviNomFisCli().trim();
        ((TextView) vi.findViewById(R.id.tvUsuario)).setText(oAviso.getFcAviUsu());
        ((TextView) vi.findViewById(R.id.tvFecha)).setText(oAviso.getFcAviFecha());
        ((TextView) vi.findViewById(R.id.tvCliente)).setText(cCliente);
        ((TextView) vi.findViewById(R.id.tvTexto)).setText(oAviso.getFcAviTexto());
        return vi;
    }
}
