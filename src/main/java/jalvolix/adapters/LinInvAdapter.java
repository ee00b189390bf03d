/*
 * Binds inventory rows (TmpINV) to item_lineasinv, reading each row's INVCampos string as eight
 * one-character flags that decide which fields appear. INVRecarga picks the label of the quantity
 * field, INVNeg colours the quantities red, INVTip gates the units field and INVTrz gates the
 * traceability button. Each bind attaches fresh click listeners that capture that row's item and
 * open FrmListaInvTRZ or FrmInfoArt with extras built from it. Each flagged field is set visible
 * or gone on every bind because row views are recycled.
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

import jalvolix.app.FrmInfoArt;
import jalvolix.app.FrmListaInvTRZ;
import jalvolix.app.R;
import jalvolix.beans.TmpINV;

public class LinInvAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to start the activities opened by the row buttons.
     */
    protected Activity activity;
    protected ArrayList<TmpINV> items;

    public LinInvAdapter(Activity activity, ArrayList<TmpINV> items) {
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
        // Every row reports ID 0, so rows cannot be told apart by ID.
        return 0;
    }

    /**
     * Reuses contentView when one is given and otherwise inflates item_lineasinv. The findViewById
     * lookups below expect the views of that layout.
     */
    public View getView(int position, View contentView, ViewGroup parent) {
        View vi = contentView;

        // Inflate the layout resource file
        if (contentView == null) {
            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_lineasinv, null);
        }

        final TmpINV item = items.get(position);
        TextView tvDes= (TextView)vi.findViewById(R.id.tvDescripcion);
        TextView lblCod = (TextView)vi.findViewById(R.id.lblCod);
        TextView tvCod = (TextView)vi.findViewById(R.id.tvCod);
        TextView lblPress = (TextView)vi.findViewById(R.id.lblPress);
        TextView tvPress= (TextView)vi.findViewById(R.id.tvPress);

        LinearLayout  layout= (LinearLayout)vi.findViewById(R.id.lyExi);
        TextView lblExi = (TextView)vi.findViewById(R.id.lblExi);
        TextView tvExi= (TextView)vi.findViewById(R.id.tvExi);
        TextView lblAgru = (TextView)vi.findViewById(R.id.lblAgru);
        TextView tvAgru= (TextView)vi.findViewById(R.id.tvAgru);
        TextView lblRes = (TextView)vi.findViewById(R.id.lblRes);
        TextView tvRes= (TextView)vi.findViewById(R.id.tvRes);

        LinearLayout  layout1= (LinearLayout)vi.findViewById(R.id.lyVal);
        TextView lblUnd = (TextView)vi.findViewById(R.id.lblUnd);
        TextView tvUnd= (TextView)vi.findViewById(R.id.tvUnd);
        TextView lblPre = (TextView)vi.findViewById(R.id.lblPre);
        TextView tvPre = (TextView)vi.findViewById(R.id.tvPre);
        TextView lblImp = (TextView)vi.findViewById(R.id.lblImp);
        TextView tvImp = (TextView)vi.findViewById(R.id.tvImp);

        Button btnTrz = (Button)vi.findViewById(R.id.btntrz);
        Button btnInfo  =(Button)vi.findViewById(R.id.btninfo);


        // INVCampos needs at least eight characters, or substring throws
        // StringIndexOutOfBoundsException, which nothing here catches. Positions 0 to 7 control,
        // in order: code with presentation, description, tvExi, tvAgru, tvRes, tvPre, tvImp and
        // tvUnd, and only "1" means shown. For example, "11100001" shows code, presentation,
        // description and quantity, plus units when INVTip is "2".
        String pcCampos= item.getINVCampos();
        String pcICod= pcCampos.substring(0,1);
        String pcIDes= pcCampos.substring(1,2);
        String pcIExi= pcCampos.substring(2,3);
        String pcIAgr= pcCampos.substring(3,4);
        String pcIRes= pcCampos.substring(4,5);
        String pcITar= pcCampos.substring(5,6);
        String pcIImp= pcCampos.substring(6,7);
        String pcIUnd= pcCampos.substring(7,8);

        //recarga
        if(item.getINVRecarga()==99){//Regulariza
            lblExi.setText("Regulariza:");
        }else if(item.getINVRecarga()==0){//inventario
            lblExi.setText("Existencia:");
        }else if(item.getINVRecarga()==2){//pedidas
            lblExi.setText("Pedidas:");
        }else{//cargado
            lblExi.setText("Cargado:");
        }

        if(!pcICod.trim().equals("1")){
            lblCod.setVisibility(View.GONE);tvCod.setVisibility(View.GONE);
            lblPress.setVisibility(View.GONE);tvPress.setVisibility(View.GONE);
        }else{
            lblCod.setVisibility(View.VISIBLE);tvCod.setVisibility(View.VISIBLE);
            lblPress.setVisibility(View.VISIBLE);tvPress.setVisibility(View.VISIBLE);
            tvCod.setText(item.getINVArt().trim());
            // The presentation is zero-padded to three digits, so 7 shows as 007.
            tvPress.setText(String.format(Locale.getDefault(), "%03d", item.getINVPress()));
        }

        if(!pcIDes.trim().equals("1")){
            tvDes.setVisibility(View.GONE);
        }else{
            tvDes.setVisibility(View.VISIBLE);tvDes.setText(item.getINVDes());
        }

        if(!pcIExi.trim().equals("1")){
            lblExi.setVisibility(View.GONE);tvExi.setVisibility(View.GONE);
        }else{
            lblExi.setVisibility(View.VISIBLE);tvExi.setVisibility(View.VISIBLE);tvExi.setText(item.getINVCan());
            //negativo
            if(item.getINVNeg().trim().equals("1")){
                lblExi.setTextColor(Color.parseColor("#F50D0D"));tvExi.setTextColor(Color.parseColor("#F50D0D"));
            }else{
                lblExi.setTextColor(Color.parseColor("#000000"));tvExi.setTextColor(Color.parseColor("#000000"));
            }
        }

        // The grouping line also needs a non-zero INVCanAgru, and its label text comes from
        // INVNomAgru rather than a fixed string.
        if(!(pcIAgr.trim().equals("1") && item.getINVCanAgru()!=0)){
            lblAgru.setVisibility(View.GONE);tvAgru.setVisibility(View.GONE);
        }else{
            lblAgru.setVisibility(View.VISIBLE);lblAgru.setText(item.getINVNomAgru().trim());tvAgru.setVisibility(View.VISIBLE);tvAgru.setText(item.getINVAgru());
            //negativo
            if(item.getINVNeg().trim().equals("1")){
                lblAgru.setTextColor(Color.parseColor("#F50D0D"));tvAgru.setTextColor(Color.parseColor("#F50D0D"));
            }else{
                lblAgru.setTextColor(Color.parseColor("#000000"));tvAgru.setTextColor(Color.parseColor("#000000"));
            }
        }

        // The remainder line also needs a non-zero INVdResto, while its text comes from INVResto.
        if(!(pcIRes.trim().equals("1") && item.getINVdResto()!=0)){
            lblRes.setVisibility(View.GONE);tvRes.setVisibility(View.GONE);
        }else{
            lblRes.setVisibility(View.VISIBLE);tvRes.setVisibility(View.VISIBLE);tvRes.setText(item.getINVResto());
            //negativo
            if(item.getINVNeg().trim().equals("1")){
                lblRes.setTextColor(Color.parseColor("#F50D0D"));tvRes.setTextColor(Color.parseColor("#F50D0D"));
            }else{
                lblRes.setTextColor(Color.parseColor("#000000"));tvRes.setTextColor(Color.parseColor("#000000"));
            }
        }

        // Units start hidden on every bind and are shown only for INVTip "2" with position 7 set
        // to "1", so this hide also clears a recycled row.
        lblUnd.setVisibility(View.GONE);tvUnd.setVisibility(View.GONE);
        if(item.getINVTip().trim().equals("2") && pcIUnd.trim().equals("1")){
            lblUnd.setVisibility(View.VISIBLE);tvUnd.setVisibility(View.VISIBLE);tvUnd.setText(item.getINVUnd());
        }

        if(!pcITar.trim().equals("1")){
            lblPre.setVisibility(View.GONE);tvPre.setVisibility(View.GONE);
        }else{
            lblPre.setVisibility(View.VISIBLE);tvPre.setVisibility(View.VISIBLE);tvPre.setText(item.getINVTari());
        }

        if(!pcIImp.trim().equals("1")){
            lblImp.setVisibility(View.GONE);tvImp.setVisibility(View.GONE);
        }else{
            lblImp.setVisibility(View.VISIBLE);tvImp.setVisibility(View.VISIBLE);tvImp.setText(item.getINVImp());
        }

        // The button is visible only when INVTrz is "1". Its listener is still replaced on every
        // bind, so a recycled button opens the current row's item.
        btnTrz.setBackgroundResource(R.drawable.efecto_desglosetrz);
        if(!item.getINVTrz().trim().equals("1")){
            btnTrz.setVisibility(View.GONE);

        }else{
            btnTrz.setVisibility(View.VISIBLE);
        }

        //boton trazabilidad
        btnTrz.setOnClickListener(new View.OnClickListener() {
            // The three branches differ only in Recarga and Linea. 99 sends 99 with INVLineaReca,
            // 0 sends 0 with Linea 0, and any other value, including 2, sends INVRecarga with
            // INVLineaReca.
            @Override
            public void onClick(View view) {
                //muestro ventana de trazabilidad
                if(item.getINVRecarga()==99){//Regulariza
                    Intent intent=new Intent(view.getContext(), FrmListaInvTRZ.class);
                    final Bundle bundle=new Bundle();
                    bundle.putString("Articulo", item.getINVArt());
                    bundle.putInt("Pres", item.getINVPress());
                    bundle.putString("Descripcion", item.getINVDes());
                    bundle.putInt("Decican", item.getINVDeciCan());
                    bundle.putString("NomAgru", item.getINVNomAgru());
                    bundle.putInt("Recarga",99);
                    bundle.putInt("Linea", item.getINVLineaReca());
                    bundle.putString("Campos",item.getINVCampos());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else if(item.getINVRecarga()==0){//inventario
                    Intent intent=new Intent(view.getContext(), FrmListaInvTRZ.class);
                    final Bundle bundle=new Bundle();
                    bundle.putString("Articulo", item.getINVArt());
                    bundle.putInt("Pres", item.getINVPress());
                    bundle.putString("Descripcion", item.getINVDes());
                    bundle.putInt("Decican", item.getINVDeciCan());
                    bundle.putString("NomAgru", item.getINVNomAgru());
                    bundle.putInt("Recarga",0);
                    bundle.putInt("Linea", 0);
                    bundle.putString("Campos",item.getINVCampos());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else{//cargado

                    Intent intent=new Intent(view.getContext(), FrmListaInvTRZ.class);
                    final Bundle bundle=new Bundle();
                    bundle.putString("Articulo", item.getINVArt());
                    bundle.putInt("Pres", item.getINVPress());
                    bundle.putString("Descripcion", item.getINVDes());
                    bundle.putInt("Decican", item.getINVDeciCan());
                    bundle.putString("NomAgru", item.getINVNomAgru());
                    bundle.putInt("Recarga",item.getINVRecarga());
                    bundle.putInt("Linea", item.getINVLineaReca());
                    bundle.putString("Campos",item.getINVCampos());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });



        // The info button's visibility is never changed in this adapter. It opens FrmInfoArt with
        // the item code under ARTICULOS and its presentation under Presentacion.
        btnInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent=new Intent(view.getContext(), FrmInfoArt.class);
                final Bundle bundle=new Bundle();
                final String Codigo= item.getINVArt();
                final Integer iPress=item.getINVPress();
                bundle.putString("ARTICULOS",Codigo);
                bundle.putInt("Presentacion",iPress);
                intent.putExtras(bundle);
                activity.startActivity(intent);

            }
        });

        return vi;

    }



}
