/*
 * Binds a list of EmisorTRZ records to rows of the item_linsoap layout for a list widget. The
 * adapter holds the activity, used only for its inflater service, and the caller's list, which
 * every method reads by position, so getCount, getItem and getItemId always agree with it. getView
 * reuses a recycled row when one is passed and resets every field it touches, so nothing from an
 * earlier item stays visible.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.EmisorTRZ;
import jalvolix.beans.MdShared;

public class SoapAdapter extends BaseAdapter {

    protected Activity activity;  
    protected ArrayList<EmisorTRZ> items;

    public SoapAdapter(Activity activity, ArrayList<EmisorTRZ> items) {
        this.activity = activity;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The row id comes from the record's getId(), not from the position.
     */
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        // A new row is inflated only when none is passed in. A reused row keeps the visibility and
        // text set for its last item, which is why every branch below sets both.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_linsoap, null);
        }


        EmisorTRZ item = items.get(position);


        // Comienzo linea SOAP ******************************************************************************************
        TextView lblAgru=(TextView) vi.findViewById(R.id.lblAgru);

        TextView tvCan = (TextView)vi.findViewById(R.id.tvCantidad);  // Cantidad
        TextView tvLot = (TextView)vi.findViewById(R.id.tvLote);      // Lote

        TextView lblFcad = (TextView)vi.findViewById(R.id.lblFcad);
        TextView lblFcon = (TextView)vi.findViewById(R.id.lblFcon);
        TextView lblFenv = (TextView)vi.findViewById(R.id.lblFenv);
        TextView lblFfab = (TextView)vi.findViewById(R.id.lblFfab);
        TextView tvFcad = (TextView)vi.findViewById(R.id.tvFcad);
        TextView tvFcon = (TextView)vi.findViewById(R.id.tvFcon);
        TextView tvFenv = (TextView)vi.findViewById(R.id.tvFenv);
        TextView tvFfab = (TextView)vi.findViewById(R.id.tvFfab);

        tvCan.setText(MdShared.fFormataVer(item.getdCan(), item.getDeciCan())); // Cantidad
        // getLote() and each of the four date getters below must return non-null, because trim()
        // is called on the result.
        tvLot.setText(item.getLote().trim()); // Lote

        // A date that is blank after trimming hides both its caption and its value. Otherwise both
        // are made visible again, because a recycled row may have hidden them for an earlier item.
        // The next three dates follow the same pattern.
        if (item.getFecCad().trim().equals("")){
            lblFcad.setVisibility(View.GONE);
            tvFcad.setVisibility(View.GONE);
        }else{
            lblFcad.setVisibility(View.VISIBLE);
            tvFcad.setVisibility(View.VISIBLE);
            tvFcad.setText(item.getFecCad().trim());
        }

        if (item.getFecCon().trim().equals("")){
            lblFcon.setVisibility(View.GONE);
            tvFcon.setVisibility(View.GONE);
        }else{
            lblFcon.setVisibility(View.VISIBLE);
            tvFcon.setVisibility(View.VISIBLE);
            tvFcon.setText(item.getFecCon().trim());
        }

        if (item.getFecEnv().trim().equals("")){
            lblFenv.setVisibility(View.GONE);
            tvFenv.setVisibility(View.GONE);
        }else{
            lblFenv.setVisibility(View.VISIBLE);
            tvFenv.setVisibility(View.VISIBLE);
            tvFenv.setText(item.getFecEnv().trim());
        }

        if (item.getFecFab().trim().equals("")){
            lblFfab.setVisibility(View.GONE);
            tvFfab.setVisibility(View.GONE);
        }else{
            lblFfab.setVisibility(View.VISIBLE);
            tvFfab.setVisibility(View.VISIBLE);
            tvFfab.setText(item.getFecFab().trim());
        }

        // Starting from an empty string clears the label on a recycled row when this item has no
        // grouping. Example: with getAgru() 3 and getResto() 0, the text is the trimmed
        // getNomAgruLog(), then ": ", then fFormataVer(3, 0) trimmed. getResto() is checked only
        // when getAgru() is non-zero; if it is also non-zero, " Resto: " and
        // fFormataVer(getResto(), getDeciCan()) are appended.
        String cLinAgru="";
        if (item.getAgru()!=0){
            cLinAgru = item.getNomAgruLog().trim()+": ";
            cLinAgru +=MdShared.fFormataVer(item.getAgru(),0).trim();
            if (item.getResto()!=0){
                cLinAgru +=" Resto: "+MdShared.fFormataVer(item.getResto(), item.getDeciCan()).trim();
            }
        }
        lblAgru.setText(cLinAgru);

        // Fin Linea SOAP ******************************************************************************************

        return vi;
    }

}
