/*
 * Lists Sugeridos records in rows of the item_sugerido layout. Each row shows a name, a trimmed
 * article code, a zero-padded getiPress() value, a picture and an info button. getArt, getPress
 * and getDescripcion give callers these record fields by position, without casting getItem's
 * result. The info button opens FrmInfoArt with the row's code and getiPress() value as extras.
 * The picture is read from the directory returned by MdShared.FormaPathIMG and decoded at half
 * resolution when it is at most 0.9 MB.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmInfoArt;
import jalvolix.app.R;
import jalvolix.beans.MdShared;
import jalvolix.beans.Sugeridos;

public class SugeAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<Sugeridos> items;

    public SugeAdapter(Activity activity, ArrayList<Sugeridos> items) {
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
        // Row ids come from the record's get_id(), not from the position.
        return items.get(position).get_id();
    }

    public String  getArt(int position) {
        return items.get(position).getcArt();
    }
    public int  getPress(int position) {
        return items.get(position).getiPress();
    }
    public String  getDescripcion(int position) {
        return items.get(position).getcNom();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi=convertView;

        // Reused rows carry no holder, so every child view is looked up again with findViewById on
        // each call below.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_sugerido, null);
        }

        Sugeridos item = items.get(position);

        // Definición de los componentes.
        ImageButton iv1 = (ImageButton)vi.findViewById(R.id.imagen);
        TextView tvNom = (TextView)vi.findViewById(R.id.tvtexto);
        TextView tvCod = (TextView)vi.findViewById(R.id.tvCodigo);
        TextView tvPress = (TextView)vi.findViewById(R.id.tvprese);
        TextView tvInfo = (TextView)vi.findViewById(R.id.tvInfo);
        Button btInfo = (Button)vi.findViewById(R.id.btninfo);

        tvNom.setText(item.getcNom());
        tvCod.setText(item.getcArt().trim());
        // %03d pads to three digits: a getiPress() of 7 shows as 007, while 1234 keeps all four
        // digits.
        tvPress.setText(String.format(Locale.getDefault(),"%03d", item.getiPress()));

        // cInfo stays empty, which clears any text left in tvInfo on a recycled row.
        String cInfo="";

        tvInfo.setText(cInfo);

        // A new listener is set on every bind, so a recycled button drops its old one and opens
        // the record now at this position. The listener captures item, which must stay effectively
        // final for that.
        btInfo.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),FrmInfoArt.class);
                Bundle bundle = new Bundle();
                String Codigo = item.getcArt();
                Integer iPress = item.getiPress();
                // FrmInfoArt receives the code under the key ARTICULOS and the getiPress() value
                // under Presentacion; these keys must match what it reads.
                bundle.putString("ARTICULOS", Codigo);
                bundle.putInt("Presentacion",iPress);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        File imagenArchivo;
        String cPath;
        float fileSizeInMB;
        cPath = MdShared.FormaPathIMG(vi.getContext());

        String nom=item.getcImagen();
        String ruta_imagen;

        // Only null is replaced by no.jpg; any other name is trimmed and appended straight onto
        // cPath with no separator added, so cPath must already end with one.
        if (nom==null){
            ruta_imagen="no.jpg";
        }else{
            ruta_imagen=item.getcImagen().trim();
        }

        imagenArchivo = new File(cPath+ruta_imagen);
        if(imagenArchivo.exists()){

            // Files over 0.9 MB (bytes divided by 1024 twice) show the no drawable instead of
            // being decoded. Smaller files are decoded with inSampleSize 2, which halves the width
            // and the height.
            fileSizeInMB = imagenArchivo.length() / 1024f / 1024f;  // bytes to MB
            if (fileSizeInMB>0.9){
                iv1.setImageResource(R.drawable.no);
            }else{
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), opts);
                iv1.setImageBitmap(myBitmap);
            }
        }else{
            // A missing file also falls back to the no drawable, so the button never keeps a
            // recycled row's picture.
            iv1.setImageResource(R.drawable.no);
        }
        return vi;
    }

}
