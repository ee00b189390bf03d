/*
 * Binds each inventory line bean from a caller-owned list into a row of the item_lineasinvent
 * layout, serving as the data source for an Android list. getView reuses an offered row or
 * inflates a new one. It then fills the code, a three-digit presentation, the quantity and its
 * split into logistics groups and remainder, the traceability text, the location and a thumbnail,
 * and gives lines flagged as counted a different background. Rows whose code is "***" get a
 * reduced header layout with no image or quantity. The image, info and kits buttons start the
 * gallery, traceability or kit screen with the row's data in the extras.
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
import jalvolix.app.FrmListaInvEntTRZ;
import jalvolix.app.R;
import jalvolix.beans.Inventa;
import jalvolix.beans.MdShared;

/**
 * Every positional accessor indexes straight into the list, so an out-of-range position throws
 * IndexOutOfBoundsException from ArrayList.get.
 */
public class LinInvEntListAdapter extends BaseAdapter {

    /**
     * Used both to obtain the layout inflater and to start the screens opened from row buttons.
     */
    protected Activity activity;
    /**
     * The caller's list is stored by reference, not copied, so changes made to it are what
     * getCount and getView see on the next pass.
     */
    protected ArrayList<Inventa> Inventa;
    /**
     * Defaults to false and is set only through the three-argument constructor.
     */
    boolean plInvenFAb=false;

    public LinInvEntListAdapter(Activity activity, ArrayList<Inventa> Inventa) {
        this.activity = activity;
        this.Inventa = Inventa;
    }

    /**
     * Same as the two-argument constructor, but also stores lInvFab in plInvenFAb.
     */
    public LinInvEntListAdapter(Activity activity, ArrayList<Inventa> Inventa,boolean lInvFab) {
        this.activity = activity;
        this.Inventa = Inventa;
        this.plInvenFAb=lInvFab;
    }


    @Override
    public int getCount() {
        return Inventa.size();
    }

    @Override
    public Object getItem(int position) {
        return Inventa.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the bean's own _id, not the list position.
        return Inventa.get(position).get_id();
    }
    public String getArticulo(int position) {
        return Inventa.get(position).getcCodigo() ;
    }
    public int getPress(int position) {
        return Inventa.get(position).getiPrese() ;
    }
    public String getDesc(int position) {
        return Inventa.get(position).getcDes() ;
    }
    public String getRes(int position) {
        return Inventa.get(position).getcRes() ;
    }

    public String getTipoArt(int position) {
        return Inventa.get(position).getcTipoArt() ;
    }
    public float getCan(int position) {
        return Inventa.get(position).getdCan();
    }
    public float getUnd(int position) {return Inventa.get(position).getdUnd();    }
    public int getDeciCan(int position) {
        return Inventa.get(position).getiDeciCan() ;
    }
    public String getImagen(int position) {
        return Inventa.get(position).getcImagen() ;
    }
    public String getTrz(int position) {
        return Inventa.get(position).getcTrz() ;
    }




    /**
     * Sets the bean's counted flag; getView paints the degradado_azulclaro background only when
     * this value is 1.
     */
    public void setSiInventariado(int position,int iValor){
        Inventa.get(position).setiSiInventa(iValor);
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final Inventa inventa1;
        String cNumLote = "";
        try {
            // Inflates only when the list offers no recycled row; a recycled row still holds the
            // previous item's values, so the widgets below are set again from the current bean.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_lineasinvent, null);
            }
            Inventa inventa = Inventa.get(position);
            TextView tvDes = (TextView) vi.findViewById(R.id.tvDescripcion);
            TextView tvcantidad = (TextView) vi.findViewById(R.id.tvCantidad);
            TextView tvlote = (TextView) vi.findViewById(R.id.tvInf);

            TextView lbLog = (TextView) vi.findViewById(R.id.lblLog);
            TextView tvLog = (TextView) vi.findViewById(R.id.tvLog);
            TextView lbRes = (TextView) vi.findViewById(R.id.lblRes);
            TextView tvRes = (TextView) vi.findViewById(R.id.tvRes);

            TextView tvUbica = (TextView) vi.findViewById(R.id.tvUbica);
            LinearLayout fondo=(LinearLayout)vi.findViewById(R.id.fondo);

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
            tvDes.setText(inventa.getcDes());
            String cTipoArt=inventa.getcTipoArt();

            // The info button starts hidden and is shown again below only for traceable articles.
            btInfo.setVisibility(View.GONE);

            // The code is trimmed before comparing, so " *** " also matches; such rows hide the
            // labels, quantity and image and print the description in #50C0D9.
            if(inventa.getcCodigo().trim().equals("***")==true) {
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
                tvcodigo.setText(inventa.getcCodigo().trim());
                // Presentation is zero-padded to three digits, e.g. 7 becomes "007".
                tvprese.setText(String.format(Locale.getDefault(),"%03d", inventa.getiPrese()));
                // MdShared.fFormataVer renders the quantity with the bean's own number of
                // decimals.
                tvcantidad.setText(MdShared.fFormataVer(inventa.getdCan(), inventa.getiDeciCan()));

                float dDivi=(float)0.00;
                float dAgru=(float)0.00;
                float dResto=(float)0.00;
                boolean lNeg=false;
                float dCan=inventa.getdCan();
                // Divisor = multiplier × commercial units × logistics units, built only when both
                // unit counts are non-zero; e.g. 1 × 6 × 4 gives 24, while a zero unit count
                // leaves it 0 and skips the split.
                if (inventa.getdArtUndLog()!=0 && inventa.getdArtUndCom()!=0) {
                    dDivi=(inventa.getdArtMult()*inventa.getdArtUndCom()*inventa.getdArtUndLog());
                }
                //convertir en log. si los hubiere
                if (dDivi!=0) {
                    // Works on the absolute value so the truncation and % below treat negative
                    // quantities the same way, then restores the signs afterwards.
                    if (dCan<0) { lNeg=true; dCan=(float)0.0-dCan; }
                    // The int cast truncates toward zero: 50 / 24 = 2.08 gives 2 whole groups.
                    dAgru= (int) (dCan/dDivi);
                    dResto=dCan%dDivi;
                    // Signs are restored on all three values: -50 with divisor 24 shows -2 groups
                    // and a remainder of -2.
                    if (lNeg==true) { dCan=(float)0.0-dCan; dAgru=(float)0.0-dAgru; dResto=(float)0.0-dResto;}
                }
                // en caso de que den cantidades en Logisticas las traslada
                if (dAgru!=0) {
                    lbRes.setVisibility(View.GONE);
                    tvRes.setVisibility(View.GONE);
                    lbLog.setVisibility(View.VISIBLE);
                    tvLog.setVisibility(View.VISIBLE);
                    lbLog.setText(inventa.getcArtAgLog());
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
                //Mostrar Boton de trazabilidad o no
                if( inventa.getcTrz().trim().equals("1")) {
                    btInfo.setVisibility(View.VISIBLE);
                    tvlote.setText("");
                } else {
                    btInfo.setVisibility(View.GONE);
                    if(inventa.getcTrz().trim().equals("0")) {
                        tvlote.setText("");
                    } else {
                        tvlote.setText(inventa.getcTrz());
                    }
                }

                //OBTENER IMAGEN DEL PRODUCTOS
                String cPath = MdShared.FormaPathIMG(vi.getContext());
                String nom = inventa.getcImagen();

                // A null image name falls back to "no.jpg"; other names are trimmed and appended
                // to the folder from MdShared.FormaPathIMG with no separator added.
                String ruta_imagen=(nom==null ? "no.jpg" : inventa.getcImagen().trim());
                File imagenArchivo = new File(cPath + ruta_imagen);

                if(imagenArchivo.exists()){
                    // Size in MiB: a 1,000,000-byte file is about 0.95, above 0.9, so the
                    // placeholder drawable is shown instead of decoding.
                    float fileSizeInMB = imagenArchivo.length() / 1024.0F / 1024.0F;
                    if(fileSizeInMB>0.9){
                        iv1.setImageResource(R.drawable.no);
                    }else{
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        // inSampleSize 4 decodes at a quarter of the width and height, one
                        // sixteenth of the pixels.
                        options.inSampleSize = 4;
                        Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
                        iv1.setImageBitmap(myBitmap);
                    }
                }else{
                    iv1.setImageResource(R.drawable.no);
                }
            }
            // Only the value 1 changes the background; there is no else branch.
            if(inventa.getiSiInventa()==1) {
                fondo.setBackgroundResource(R.drawable.degradado_azulclaro);
            }
            // A null or blank location empties the text; otherwise it is trimmed and wrapped, e.g.
            // "A-12" shows "(A-12)".
            if (inventa.getcUbica()==null || inventa.getcUbica().trim().equals("")) {
                tvUbica.setText("");
            } else {
                tvUbica.setText("("+inventa.getcUbica().trim()+")");
            }

            //ASOCIAR LOS ONCLICK LISTENERS EN CADA ITEM
            inventa1 = inventa;

            // Listeners are replaced on every bind and capture inventa1, the final copy of this
            // row's bean, so a recycled row opens the screen for the item it now shows. The
            // gallery gets the code as "ARTICULOS" and the presentation as "Presentacion".
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Codigo = inventa1.getcCodigo();
                    Integer iPress = inventa1.getiPrese();

                    Intent i = new Intent(v.getContext(), FrmGaleria.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICULOS",Codigo);
                    bundle.putInt("Presentacion",iPress);
                    i.putExtras(bundle);
                    activity.startActivity(i );
                }
            });

            // The traceability screen receives the description, decimal count, article code and
            // presentation under "Descripcion", "Decican", "Articulo" and "Press".
            btInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(v.getContext(), FrmListaInvEntTRZ.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Descripcion",inventa1.getcDes());
                    bundle.putInt("Decican",inventa1.getiDeciCan());
                    bundle.putString("Articulo",inventa1.getcCodigo());
                    bundle.putInt("Press",inventa1.getiPrese());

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
                    bundle.putString("Articulo",inventa1.getcCodigo());
                    bundle.putInt("Press",inventa1.getiPrese());
                    bundle.putString("Des",inventa1.getcDes());

                    i.putExtras(bundle);
                    activity.startActivity(i );
                }
            });


        } catch (Exception e) {
            // Any exception while binding is printed to standard error, and the method still
            // returns vi in whatever state binding reached.
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
        return vi;
    }
}
