/*
 * Renders inventory entry lines (TmpINV) into item_lineasentinv rows, with visible fields chosen
 * per item by the flag string from getINVCampos. Each of the first eight characters holds 1 to
 * show a field, in this order: code with presentation, description, counted quantity, grouping,
 * remainder, tariff, amount and units. Grouping and remainder also hide when their quantity is
 * zero, and units appear only for entry type 2. Lines whose INVNeg is 1 show their quantities in
 * red. Two buttons open FrmDesgloInvEntTRZ for the traceability breakdown and FrmInfoArt for
 * article info, passing the line's fields in a Bundle.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmDesgloInvEntTRZ;
import jalvolix.app.FrmInfoArt;
import jalvolix.app.R;
import jalvolix.beans.TmpINV;

public class LinEntInvAdapter extends BaseAdapter {

    //elemento que permite vare los datos
    protected Activity activity;

    /**
     * Backing list shared with the caller and read directly by getCount and getView.
     */
    protected ArrayList<TmpINV> items;

    public LinEntInvAdapter(Activity activity, ArrayList<TmpINV> items) {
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
        // Every row reports id 0, so position is the only row identity.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button btnTrz, btnInfo;
        View vi = convertView;
        // There is no try here, so inflation or binding exceptions propagate to the list that
        // calls getView.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inf.inflate(R.layout.item_lineasentinv, null);
        }

        final TmpINV item = items.get(position);
        TextView tvDes = vi.findViewById(R.id.tvDescripcion);
        TextView lblCod = vi.findViewById(R.id.lblCod);
        TextView tvCod = vi.findViewById(R.id.tvCod);
        TextView lblPress = vi.findViewById(R.id.lblPress);
        TextView tvPress = vi.findViewById(R.id.tvPress);
        LinearLayout lyExi = vi.findViewById(R.id.lyExi);
        TextView lblExi = vi.findViewById(R.id.lblExi);
        TextView tvExi = vi.findViewById(R.id.tvExi);
        TextView lblAgru = vi.findViewById(R.id.lblAgru);
        TextView tvAgru = vi.findViewById(R.id.tvAgru);
        TextView lblRes = vi.findViewById(R.id.lblRes);
        TextView tvRes = vi.findViewById(R.id.tvRes);
        LinearLayout lyVal = vi.findViewById(R.id.lyVal);
        TextView lblUnd = vi.findViewById(R.id.lblUnd);
        TextView tvUnd = vi.findViewById(R.id.tvUnd);
        TextView lblPre = vi.findViewById(R.id.lblPre);
        TextView tvPre = vi.findViewById(R.id.tvPre);
        TextView lblImp = vi.findViewById(R.id.lblImp);
        TextView tvImp = vi.findViewById(R.id.tvImp);
        btnTrz = vi.findViewById(R.id.btntrz);
        btnInfo = vi.findViewById(R.id.btninfo);
        String pcIDes, pcICod, pcIExi,pcIAgr, pcIRes, pcITar, pcIImp, pcIUnd, pcCampos;

        // The string must hold at least eight characters or substring throws, and a field is
        // enabled only by the exact character 1 after trim. For example, "11010011" shows code,
        // description, grouping (if non-zero), amount and units (if type 2), and hides counted
        // quantity, remainder and tariff.
        pcCampos = item.getINVCampos();
        pcICod = pcCampos.substring(0,1);
        pcIDes = pcCampos.substring(1,2);
        pcIExi = pcCampos.substring(2,3);
        pcIAgr = pcCampos.substring(3,4);
        pcIRes = pcCampos.substring(4,5);
        pcITar = pcCampos.substring(5,6);
        pcIImp = pcCampos.substring(6,7);
        pcIUnd = pcCampos.substring(7,8);

        // MOSTRAR CODIGO ARTICULO
        lblExi.setText("Contado:");
        // Each block below sets visibility both ways, because recycled rows may arrive with fields
        // hidden or shown by a previous item.
        if (!pcICod.trim().equals("1")){
            lblCod.setVisibility(View.GONE);
            tvCod.setVisibility(View.GONE);
            lblPress.setVisibility(View.GONE);
            tvPress.setVisibility(View.GONE);
        } else {
            lblCod.setVisibility(View.VISIBLE);
            tvCod.setVisibility(View.VISIBLE);
            lblPress.setVisibility(View.VISIBLE);
            tvPress.setVisibility(View.VISIBLE);
            tvCod.setText(item.getINVArt().trim());
            // The presentation is zero-padded to three digits, so 5 becomes "005".
            tvPress.setText(String.format(java.util.Locale.getDefault(), "%03d", item.getINVPress()));
        }

        // MOSTRAR DESCRIPCION ARTICULO
        if (!pcIDes.trim().equals("1")){
            tvDes.setVisibility(View.GONE);
        } else {
            tvDes.setVisibility(View.VISIBLE);
            tvDes.setText(item.getINVDes());
        }

        // MOSTRAR EXISTENCIAS
        if (!pcIExi.trim().equals("1")) {
            lblExi.setVisibility(View.GONE);
            tvExi.setVisibility(View.GONE);
        } else {
            lblExi.setVisibility(View.VISIBLE);
            tvExi.setVisibility(View.VISIBLE);
            tvExi.setText(item.getINVCan());
            // The else branch resets the colour to black, so a row recycled from a negative line
            // does not stay red.
            if (item.getINVNeg().trim().equals("1")) {
                lblExi.setTextColor(Color.parseColor("#F50D0D"));
                tvExi.setTextColor(Color.parseColor("#F50D0D"));
            } else {
                lblExi.setTextColor(Color.parseColor("#000000"));
                tvExi.setTextColor(Color.parseColor("#000000"));
            }
        }

        // MOSTRAR AGRUPACION
        if (!pcIAgr.trim().equals("1") || item.getINVCanAgru() == 0 ) {
            // Hidden when its flag is off or the grouping quantity is zero, even with the flag
            // set; otherwise the label takes the grouping name from getINVNomAgru.
            lblAgru.setVisibility(View.GONE);
            tvAgru.setVisibility(View.GONE);
        } else {
            lblAgru.setVisibility(View.VISIBLE);
            lblAgru.setText(item.getINVNomAgru().trim());
            tvAgru.setVisibility(View.VISIBLE);
            tvAgru.setText(item.getINVAgru());
            if (item.getINVNeg().trim().equals("1")) {
                lblAgru.setTextColor(Color.parseColor("#F50D0D"));
                tvAgru.setTextColor(Color.parseColor("#F50D0D"));
            } else {
                lblAgru.setTextColor(Color.parseColor("#000000"));
                tvAgru.setTextColor(Color.parseColor("#000000"));
            }
        }

        // MOSTRAR RESTO
        if (!pcIRes.trim().equals("1") || item.getINVdResto() == 0) {
            // A zero getINVdResto hides the remainder even when its flag is 1, while the text
            // shown comes from getINVResto.
            lblRes.setVisibility(View.GONE);
            tvRes.setVisibility(View.GONE);
        } else {
            lblRes.setVisibility(View.VISIBLE);
            tvRes.setVisibility(View.VISIBLE);
            tvRes.setText(item.getINVResto());
            if (item.getINVNeg().trim().equals("1")) {
                lblRes.setTextColor(Color.parseColor("#F50D0D"));
                tvRes.setTextColor(Color.parseColor("#F50D0D"));
            } else {
                lblRes.setTextColor(Color.parseColor("#000000"));
                tvRes.setTextColor(Color.parseColor("#000000"));
            }
        }

        // MOSTRAR UNIDADES (solo para entradas de tipo 2)
        lblUnd.setVisibility(View.GONE);
        // Both start hidden and are shown only for entry type 2 with the eighth flag set, so other
        // types never display units whatever the flag says.
        tvUnd.setVisibility(View.GONE);
        if (item.getINVTip().trim().equals("2")) {
            if (pcIUnd.trim().equals("1")) {
                lblUnd.setVisibility(View.VISIBLE);
                tvUnd.setVisibility(View.VISIBLE);
                tvUnd.setText(item.getINVUnd());
            }
        }

        // MOSTRAR TARIFA/PVP
        if (!pcITar.trim().equals("1")) {
            // When shown, the tariff text comes from getINVTari and the amount text from
            // getINVImp.
            lblPre.setVisibility(View.GONE);
            tvPre.setVisibility(View.GONE);
        } else {
            lblPre.setVisibility(View.VISIBLE);
            tvPre.setVisibility(View.VISIBLE);
            tvPre.setText(item.getINVTari());
        }

        // MOSTRAR IMPORTE/COSTE
        if (!pcIImp.trim().equals("1")) {
            lblImp.setVisibility(View.GONE);
            tvImp.setVisibility(View.GONE);
        } else {
            lblImp.setVisibility(View.VISIBLE);
            tvImp.setVisibility(View.VISIBLE);
            tvImp.setText(item.getINVImp());
        }

        // MOSTRAR TRAZABILIDAD
        btnTrz.setBackgroundResource(R.drawable.efecto_desglosetrz);
        // The background is reapplied on each bind, and the button shows only when INVTrz is 1
        // after trimming.
        if (item.getINVTrz().trim().equals("1"))
            btnTrz.setVisibility(View.VISIBLE);
        else
            btnTrz.setVisibility(View.GONE);

        // Rebound on every call so a recycled button uses this row's final item; it passes
        // article, presentation, description, quantity decimals, grouping name and the flag
        // string.
        btnTrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), FrmDesgloInvEntTRZ.class);
                Bundle bundle = new Bundle();
                bundle.putString("Articulo", item.getINVArt());
                bundle.putInt("Pres", item.getINVPress());
                bundle.putString("Descripcion", item.getINVDes());
                bundle.putInt("Decican", item.getINVDeciCan());
                bundle.putString("NomAgru", item.getINVNomAgru());
                bundle.putString("Campos", item.getINVCampos());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // Opens article info with the same extra keys as KittDesAdapter, ARTICULOS and
        // Presentacion.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), FrmInfoArt.class);
                Bundle bundle = new Bundle();
                String Codigo = item.getINVArt();
                Integer iPress = item.getINVPress();
                bundle.putString("ARTICULOS", Codigo);
                bundle.putInt("Presentacion", iPress);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        return vi;
    }

}
