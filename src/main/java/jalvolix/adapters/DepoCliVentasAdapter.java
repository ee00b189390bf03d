/*
 * Fills sales rows from the same DepoCli records using item_depocliventas. Each row shows the
 * name, the trimmed article code, the zero-padded presentation and an info line. The info line
 * holds the formatted quantity, followed by the deposit when that is non-zero. There are no
 * button, image or colour changes.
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
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.beans.DepoCli;
import jalvolix.beans.MdShared;

public class DepoCliVentasAdapter  extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<DepoCli> items;

    public DepoCliVentasAdapter(Activity activity, ArrayList<DepoCli> items) {
        this.activity = activity;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return items.get(position).get_id();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Inflates only when no recycled view is given. Every text is set on each call, so a
        // reused row carries no stale values.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_depocliventas, null);
        }

        DepoCli item = items.get(position);

        TextView tvNom = (TextView) vi.findViewById(R.id.tvtexto);
        TextView tvCod = (TextView) vi.findViewById(R.id.tvCodigo);
        TextView tvPress = (TextView) vi.findViewById(R.id.tvprese);
        TextView tvInfo = (TextView) vi.findViewById(R.id.tvInfo);

        tvNom.setText(item.getcNom());
        tvCod.setText(item.getcArt().trim());
        // Pads to three digits, so 12 becomes 012.
        tvPress.setText(String.format(Locale.getDefault(), "%03d", item.getiPress()));
        String cInfo="";

            // Unlike DepoCliAdapter, the quantity is shown without a label and even when it is
            // zero. With dFia 0 the line holds only the formatted quantity.
            cInfo= MdShared.fFormataVer(item.getdCan(), item.getiDeciCan());
            if (item.getdFia() != 0)
                cInfo = cInfo + " Fianza : " + MdShared.fFormataVer(item.getdFia(), item.getiDeciPre());

        tvInfo.setText(cInfo);

        return vi;
    }

}
