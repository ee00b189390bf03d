/*
 * Backs a list of NuevoCli records in the item_cliente layout, showing fiscal and trade names, tax
 * id, trimmed code and a padded index, with the info button hidden. The many position getters each
 * return one field of the record at that index for callers that read a selected row.
 */
package jalvolix.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.beans.NuevoCli;

public class ClientesListNuevoAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<NuevoCli> items;

    public ClientesListNuevoAdapter(Activity activity, ArrayList<NuevoCli> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id reported to list callbacks is the record's iNCli_Ind.
        return  items.get(position).getiNCli_Ind();
    }

    /**
     * Each getter below reads one field of the record at position and throws
     * IndexOutOfBoundsException for an index outside 0 to getCount()-1.
     */
    public String getCodigo(int position) {
        return items.get(position).getcNCliCod();
    }

    public String getPedido(int position) {
        return items.get(position).getcNCliPed();
    }

    /**
     * This DE value is not the one getView displays in the tvde view.
     */
    public int getDE(int position) {
        return items.get(position).getiNCliDE();
    }

    public String getNombreFis(int position) {
        return items.get(position).getcNCliNomFis();
    }

    public String getNombreCom(int position) {
        return items.get(position).getcNCliNomCom();
    }

    public String getDomicilio(int position) {
        return items.get(position).getcNCliDom();
    }

    public String getPersona(int position) {
        return items.get(position).getcNCliPers();
    }

    public String getTelefono1(int position) {
        return items.get(position).getcNCliTf1();
    }

    public int getEstab(int position) {
        return items.get(position).getiNCliEstable();
    }

    public String getEmail(int position) {
        return items.get(position).getcNCliEmail();
    }

    public String getPoblacion(int position) {
        return items.get(position).getcNCliPob();
    }

    public String getCodPos(int position) {
        return items.get(position).getcNCliCodPos();
    }

    public String getSigla(int position) {
        return items.get(position).getcNCliSig();
    }

    public String getNumero(int position) {
        return items.get(position).getcNCliNum();
    }

    public String getProvincia(int position) {
        return items.get(position).getcNCliProv();
    }

    public String getCif(int position) {
        return items.get(position).getcNCliCif();
    }

    public String getDias(int position) {
        return items.get(position).getcNCliDias();
    }

    public int getTarifa(int position) {
        return items.get(position).getiNCliTarifa();
    }

    public int getRegimen(int position) {
        return items.get(position).getiNCliRegFis();
    }

    public int getTipoFac(int position) {
        return items.get(position).getiNCliTipoFac();
    }

    public int getRutaMov(int position) {
        return items.get(position).getiNCliRutMov();
    }

    public String getFrecuencia(int position) {
        return items.get(position).getcNCliFreq();
    }

    /**
     * Coordinates come back as float values as the record holds them.
     */
    public float getLatitud(int position) {
        return items.get(position).getdNCliGPSLatEnt();
    }

    public float getLongitud(int position) {
        return items.get(position).getdNCliGPSLonEnt();
    }

    public String getMAper(int position) {
        return items.get(position).getcNCliMAper();
    }

    public String getTAper(int position) {
        return items.get(position).getcNCliTAper();
    }

    public String getMCier(int position) {
        return items.get(position).getcNCliMCier();
    }

    public String getTCier(int position) {
        return items.get(position).getcNCliTCier();
    }

    public String getMotivo(int position) {
        return items.get(position).getcNCliMotivo();
    }

    public String getCodBaja(int position) {
        return items.get(position) .getcNCliCodBaja();
    }

    public int getDeBaja(int position) {
        return items.get(position).getiNCliDEBaja();
    }

    public String getCheck(int position) {
        return items.get(position).getcNCliCheck();
    }

    /**
     * Returns an int read through getcNCliAge.
     */
    public int getAgen(int position) {
        return items.get(position).getcNCliAge();
    }

    public int getFormaPago(int position) {
        return items.get(position).getiNCliForPago();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;
        if (contentView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_cliente, null);
        }
        final NuevoCli item = items.get(position);

        TextView nombre = vi.findViewById(R.id.tvnombre);
        nombre.setText(item.getcNCliNomFis());

        TextView nomres = vi.findViewById(R.id.tvres);
        nomres.setText(item.getcNCliNomCom());

        TextView Cif = vi.findViewById(R.id.tvcif);
        // The tax id is shown directly, unlike the address built in ClientesListAdapter.
        Cif.setText(item.getcNCliCif());

        TextView codigo = vi.findViewById(R.id.tvcod);
        codigo.setText(item.getcNCliCod().trim());

        TextView de = vi.findViewById(R.id.tvde);
        // The tvde view shows getiNCli_Ind, the same value getItemId returns, padded to three
        // digits, e.g. 12 becomes "012".
        de.setText(String.format(Locale.getDefault(), "%03d",item.getiNCli_Ind()));

        Button btInfo = vi.findViewById(R.id.btninfo);
        // The button is hidden on every bind and gets no listener, so these rows open nothing.
        btInfo.setVisibility(View.GONE);

        return vi;
    }
}
