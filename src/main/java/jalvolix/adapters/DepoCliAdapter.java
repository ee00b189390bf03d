/*
 * Fills list rows from DepoCli records. getView inflates item_depocli only when no recycled view
 * is passed. It then sets the name, trimmed code, padded presentation, an exclusivity label and a
 * quantity and deposit summary, and colours the row by the regularised flag. It also wires an info
 * button that opens FrmInfoArt and loads a thumbnail from the folder given by
 * MdShared.FormaPathIMG. The position getters read single fields of the same list.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmInfoArt;
import jalvolix.app.R;
import jalvolix.beans.DepoCli;
import jalvolix.beans.MdShared;

public class DepoCliAdapter extends BaseAdapter {

    protected Activity activity;
    /**
     * The list is stored as passed, not copied. Every position method indexes it directly, so a
     * position outside 0..size()-1 throws IndexOutOfBoundsException.
     */
    protected ArrayList<DepoCli> items;

    public DepoCliAdapter(Activity activity, ArrayList<DepoCli> items) {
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

    /**
     * These getters return raw field values, so the article code here is untrimmed, unlike the
     * code shown in getView.
     */
    public String getCli(int position) {

        return items.get(position).getcCli();

    }
    public int getDE(int position){
    return items.get(position).getiDE();
    }
    public String getArt(int position){

        return items.get(position).getcArt();

    }
    public int getPress(int position){

        return items.get(position).getiPress();
    }
    public String getDescripcion(int position){


        return items.get(position).getcNom();
    }
    public int getRegularizado(int position){
        return items.get(position).getiRegularizado();
    }
    public float getCantidad(int position){
        return items.get(position).getdCan();
    }
    public float getCantidadAnt(int position){
        return items.get(position).getdCanAnt();
    }
    public String getExclusividad(int position){


        return items.get(position).getcExc();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        String cInfo = "";
        // A reused row still shows the previous record, so every widget below is set on each call,
        // including the branches that clear text or colour.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_depocli, null);
        }
        DepoCli item = items.get(position);

        ImageButton iv1 = (ImageButton) vi.findViewById(R.id.imagen);
        TextView tvNom = (TextView) vi.findViewById(R.id.tvtexto);
        TextView tvCod = (TextView) vi.findViewById(R.id.tvCodigo);
        TextView tvPress = (TextView) vi.findViewById(R.id.tvprese);
        TextView tvExc = (TextView) vi.findViewById(R.id.tvexc);
        TextView tvInfo = (TextView) vi.findViewById(R.id.tvInfo);
        Button btInfo = (Button) vi.findViewById(R.id.btninfo);

        LinearLayout lyElemento = (LinearLayout) vi.findViewById(R.id.lyElemento);
        tvNom.setText(item.getcNom());
        tvCod.setText(item.getcArt().trim());
        // Pads to three digits, so 7 becomes 007.
        tvPress.setText(String.format(Locale.getDefault(), "%03d", item.getiPress()));
        // A row is exclusive only when the trimmed flag equals 1. The else branch clears the red
        // label that a recycled row may carry.
        if (item.getcExc().trim().equals("1")) {
            tvExc.setText(" (Exclusivo)");
            tvExc.setTextColor(Color.parseColor("#F50D0D"));
        } else {
            tvExc.setText("");
            tvExc.setTextColor(Color.parseColor("#000000"));
        }

        if (item.getdCan() != 0)
            cInfo = "Cantidad : " + MdShared.fFormataVer(item.getdCan(), item.getiDeciCan());
        if (item.getdFia() != 0)
            cInfo = cInfo + " Fianza : " + MdShared.fFormataVer(item.getdFia(), item.getiDeciPre());
        // Regularised rows get a light blue background and list the current quantity, then any
        // deposit, then dCanAnt. With dCan 5 and dFia 0 the text is Regularizada with the
        // formatted 5, followed by Cantidad with the formatted dCanAnt.
        if(item.getiRegularizado()==1){
            lyElemento.setBackgroundResource(R.drawable.degradado_azulclaro);
            cInfo = "Regularizada : " + MdShared.fFormataVer(item.getdCan(), item.getiDeciCan());
            if (item.getdFia() != 0)
                cInfo = cInfo + " Fianza : " + MdShared.fFormataVer(item.getdFia(), item.getiDeciPre());
            cInfo = cInfo + " Cantidad : " + MdShared.fFormataVer(item.getdCanAnt(), item.getiDeciCan());
        }
        else{
            // Other rows get light green and rebuild the text, skipping any zero value. When both
            // values are zero the info line is empty.
            lyElemento.setBackgroundResource(R.drawable.degradado_verdeclaro);
            cInfo = "";

            if (item.getdCan() != 0)
                cInfo = "Cantidad : " + MdShared.fFormataVer(item.getdCan(), item.getiDeciCan());
            if (item.getdFia() != 0)
                cInfo = cInfo + " Fianza : " + MdShared.fFormataVer(item.getdFia(), item.getiDeciPre());
        }

        tvInfo.setText(cInfo);

        // A new listener is set on each bind so a recycled button opens the current row. It sends
        // the untrimmed code under ARTICULOS and the presentation under Presentacion.
        btInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), FrmInfoArt.class);

                Bundle bundle = new Bundle();
                String Codigo = item.getcArt();
                Integer iPress = item.getiPress();

                bundle.putString("ARTICULOS", Codigo);
                bundle.putInt("Presentacion", iPress);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        String cPath = MdShared.FormaPathIMG(vi.getContext());

        String ruta_imagen;
        String nom=item.getImagen();
        // A null image name falls back to no.jpg. The path is joined by plain concatenation, so
        // cPath needs its trailing separator.
        if(nom==null)
            ruta_imagen= "no.jpg";
        else
            ruta_imagen = item.getImagen().trim();

        File imagenArchivo = new File(cPath + ruta_imagen);

        if (imagenArchivo.exists()) {
            // Images larger than 0.9 MB are not loaded
            float l=(imagenArchivo.length());
            l=l/1024/1024;
            // The size is in megabytes. A 1,000,000-byte file gives about 0.95 and shows the
            // placeholder without being decoded.
            if(l>0.9){
                iv1.setImageResource(R.drawable.no);
            }
            else {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and half height, a quarter of the pixels. This runs
                // synchronously inside getView.
                options.inSampleSize = 2;
                Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), options);
                iv1.setImageBitmap(myBitmap);
            }
        } else {
            iv1.setImageResource(R.drawable.no);
        }

        return vi;
    }

}
