/*
 * Binds each preload line bean from a caller-owned list into a row of the item_lineasrecarga
 * layout for an Android list. getView reuses an offered row or inflates a new one. It then fills
 * the description, code, presentation, quantity and its split into logistics groups and remainder,
 * the kits button and a thumbnail, while "***" rows get a reduced header. Unlike the inventory
 * adapter, the traceability button stays hidden and the lot text is always cleared. The image and
 * kits buttons start the gallery and kit screens with the row's article code and presentation.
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

import jalvolix.app.FrmGaleria;
import jalvolix.app.FrmKittDes;
import jalvolix.app.R;
import jalvolix.beans.MdShared;
import jalvolix.beans.Precarga;

/**
 * Every positional accessor indexes straight into the list, so an out-of-range position throws
 * IndexOutOfBoundsException from ArrayList.get.
 */
public class LinPrecaLisAdapter extends BaseAdapter {

    /**
     * Used both to obtain the layout inflater and to start the gallery and kit screens.
     */
    protected Activity activity;
    /**
     * Stored by reference, not copied, so later changes to the caller's list show up in getCount
     * and getView.
     */
    protected ArrayList<Precarga> Precarga;

    public LinPrecaLisAdapter(Activity activity, ArrayList<Precarga> Precarga) {
        this.activity = activity;
        this.Precarga = Precarga;
    }

    @Override
    public int getCount() {
        return Precarga.size();
    }

    @Override
    public Object getItem(int position) {
        return Precarga.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the bean's iInd value, not the list position.
        return Precarga.get(position).getiInd();
    }
    public String getArticulo(int position) {
        return Precarga.get(position).getcArti() ;
    }
    public int getPress(int position) {
        return Precarga.get(position).getiPress() ;
    }
    public String getDesc(int position) {
        return Precarga.get(position).getcDes() ;
    }
    public String getRes(int position) {
        return Precarga.get(position).getcRes() ;
    }

    public String getTipoArt(int position) {
        return Precarga.get(position).getcTipoArt() ;
    }
    /**
     * Returns the bean's dCANLog value; this is separate from getCan, which returns dCantidad, the
     * quantity getView displays and splits.
     */
    public float getCanLog(int position) {
        return Precarga.get(position).getdCANLog();
    }

    public float getCan(int position) {
        return Precarga.get(position).getdCantidad();
    }
    public float getUnd(int position) {return Precarga.get(position).getdUnidades();    }
    public int getDeciCan(int position) {
        return Precarga.get(position).getiDeciCan() ;
    }
    public String getImagen(int position) {
        return Precarga.get(position).getcImagen() ;
    }
    public String getTrz(int position) {
        return Precarga.get(position).getcTrz() ;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final Precarga precarga;
        String cNumLote = "";
        try {
            // Inflates only when no recycled row is offered; a reused row keeps the previous
            // item's values, so each widget below is set again.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_lineasrecarga, null);
            }

            final LinearLayout li1=(LinearLayout) vi.findViewById(R.id.fondo);
            precarga = Precarga.get(position);
            TextView tvDes = (TextView) vi.findViewById(R.id.tvDescripcion);
            TextView tvcantidad = (TextView) vi.findViewById(R.id.tvCantidad);
            TextView tvlote = (TextView) vi.findViewById(R.id.tvInf);

            TextView lbLog = (TextView) vi.findViewById(R.id.lblLog);
            TextView tvLog = (TextView) vi.findViewById(R.id.tvLog);
            TextView lbRes = (TextView) vi.findViewById(R.id.lblRes);
            TextView tvRes = (TextView) vi.findViewById(R.id.tvRes);

            TextView tvlin = (TextView) vi.findViewById(R.id.tvLin);
            TextView tvcodigo = (TextView) vi.findViewById(R.id.tvCodigo);
            TextView tvprese = (TextView) vi.findViewById(R.id.tvpres);
            final ImageButton iv1 = (ImageButton) vi.findViewById(R.id.imagen);
            final Button btInfo = (Button) vi.findViewById(R.id.btninfo);
            final Button btKits = (Button) vi.findViewById(R.id.btnKitt);

            TextView  lbCod = (TextView) vi.findViewById(R.id.textView3);
            TextView  lbPres = (TextView) vi.findViewById(R.id.textView4);
            TextView  lbCan = (TextView) vi.findViewById(R.id.textView1);

            // The line-number field is hidden for every row.
            tvlin.setVisibility(View.GONE);

            //actualizar datos a mostrar
            tvDes.setText(precarga.getcDes());
            String cTipoArt=precarga.getcTipoArt();

            btInfo.setVisibility(View.GONE);

            // The code is trimmed before comparing with "***"; matching rows hide the labels,
            // quantity and image and print the description in #50C0D9.
            if(precarga.getcArti().trim().equals("***")==true) {
                lbCod.setVisibility(View.GONE);
                lbPres.setVisibility(View.GONE);
                lbCan.setVisibility(View.GONE);
                lbLog.setVisibility(View.GONE);
                tvDes.setTextColor(Color.parseColor("#50C0D9"));
                tvcodigo.setText("(Lote Promocional "+cNumLote+")");
                tvprese.setText("");
                tvcantidad.setText("");
                tvlote.setText("");
                tvLog.setText("");
                iv1.setVisibility(View.GONE);
            } else {
                lbCod.setVisibility(View.VISIBLE);
                lbPres.setVisibility(View.VISIBLE);
                lbCan.setVisibility(View.VISIBLE);
                btInfo.setVisibility(View.VISIBLE);
                iv1.setVisibility(View.VISIBLE);
                tvDes.setTextColor(Color.parseColor("#000000"));
                tvcodigo.setText(precarga.getcArti().trim());
                // Presentation is zero-padded to three digits, e.g. 12 becomes "012".
                tvprese.setText(String.format(Locale.getDefault(),"%03d", precarga.getiPress()));
                tvcantidad.setText(MdShared.fFormataVer(precarga.getdCantidad(), precarga.getiDeciCan()));

                float dDivi=(float)0.00;
                float dAgru=(float)0.00;
                float dResto=(float)0.00;
                boolean lNeg=false;
                float dCan=precarga.getdCantidad();
                // Divisor = multiplier × commercial units × logistics units, only when both unit
                // counts are non-zero; e.g. 2 × 5 × 3 gives 30.
                if (precarga.getdArtUndLog()!=0 && precarga.getdArtUndCom()!=0) {
                    dDivi=(precarga.getdArtMult()*precarga.getdArtUndCom()*precarga.getdArtUndLog());
                }
                //convertir en log. si los hubiere
                if (dDivi!=0) {
                    // Takes the absolute value so truncation and % behave the same for negative
                    // quantities.
                    if (dCan<0) { lNeg=true; dCan=(float)0.0-dCan; }
                    // The int cast truncates toward zero: 75 / 30 = 2.5 gives 2 groups, and 75 %
                    // 30 leaves 15.
                    dAgru= (int) (dCan/dDivi);
                    dResto=dCan%dDivi;
                    // Signs are restored: -75 with divisor 30 shows -2 groups and a remainder of
                    // -15.
                    if (lNeg==true) { dCan=(float)0.0-dCan; dAgru=(float)0.0-dAgru; dResto=(float)0.0-dResto;}
                }

                // en caso de que den cantidades en Logisticas las traslada
                if (dAgru!=0) {
                    lbRes.setVisibility(View.GONE);
                    tvRes.setVisibility(View.GONE);
                    lbLog.setVisibility(View.VISIBLE);
                    tvLog.setVisibility(View.VISIBLE);
                    lbLog.setText(precarga.getcArtAgLog());
                    tvLog.setText(String.format(Locale.getDefault(),"%.0f",dAgru));
                    if (dResto!=0) {
                        lbRes.setVisibility(View.VISIBLE);
                        tvRes.setVisibility(View.VISIBLE);
                        tvRes.setText(String.format(Locale.getDefault(),"%.0f",dResto));
                    }
                } else {
                    lbLog.setVisibility(View.GONE);
                    tvLog.setVisibility(View.GONE);
                    lbRes.setVisibility(View.GONE);
                    tvRes.setVisibility(View.GONE);
                }
                // Valida si muestra boton de kits
                if( cTipoArt.trim().equals("6")) {
                    btKits.setVisibility(View.VISIBLE);
                } else {
                    btKits.setVisibility(View.GONE);
                }
                // Sin boton de trazabilidad
                btInfo.setVisibility(View.GONE);
                tvlote.setText("");

                //OBTENER IMAGEN DEL PRODUCTOS
                String cPath = MdShared.FormaPathIMG(vi.getContext());
                String nom = precarga.getcImagen();

                // A null image name falls back to "no.jpg"; other names are trimmed and appended
                // to the MdShared.FormaPathIMG folder.
                String ruta_imagen=(nom==null ? "no.jpg" : precarga.getcImagen().trim());
                File imagenArchivo = new File(cPath + ruta_imagen);

                if(imagenArchivo.exists()){
                    // Files above 0.9 MiB, e.g. 1,000,000 bytes at about 0.95, get the placeholder
                    // drawable instead of being decoded.
                    float fileSizeInMB = imagenArchivo.length() / 1024.0F / 1024.0F;
                    if(fileSizeInMB>0.9){
                        iv1.setImageResource(R.drawable.no);
                    }else{
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        // inSampleSize 4 decodes at a quarter of the width and height to keep the
                        // thumbnail small in memory.
                        options.inSampleSize = 4;
                        Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
                        iv1.setImageBitmap(myBitmap);
                    }
                }else{
                    iv1.setImageResource(R.drawable.no);
                }
            }
            //ASOCIAR LOS ONCLICK LISTENERS EN CADA ITEM
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton imgButton = (ImageButton) v;
                    String Codigo = precarga.getcArti();
                    Integer iPress = precarga.getiPress();

                    Intent i = new Intent(v.getContext(), FrmGaleria.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICULOS",Codigo);
                    bundle.putInt("Presentacion",iPress);
                    i.putExtras(bundle);
                    activity.startActivity(i );

                }
            });

            // The kit screen receives the article code, presentation and description under
            // "Articulo", "Press" and "Des".
            btKits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(v.getContext(), FrmKittDes.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Articulo",precarga.getcArti());
                    bundle.putInt("Press",precarga.getiPress());
                    bundle.putString("Des",precarga.getcDes());

                    i.putExtras(bundle);
                    activity.startActivity(i );
                }
            });


        } catch (Exception e) {
            // Binding errors are printed to standard error, and vi is returned in whatever state
            // it reached.
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
        return vi;
    }
}
