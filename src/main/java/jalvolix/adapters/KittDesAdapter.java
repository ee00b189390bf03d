/*
 * Binds KittArt lines into rows of item_lineaskitt, showing description, code, three-digit
 * presentation, formatted quantity, an info line, a thumbnail from local storage and an info
 * button. The row's summary picks one of two layouts. The marker XXX gives a promotion-style row
 * with a gift count, threshold text, a background chosen by tramo and an optional star. Any other
 * summary shows only the logistic unit, and only when it is non-zero. The info button opens
 * FrmInfoArt for that line's code and presentation, and per-position getters expose bean fields to
 * the owning activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmInfoArt;
import jalvolix.app.R;
import jalvolix.beans.KittArt;
import jalvolix.beans.MdShared;

public class KittDesAdapter extends BaseAdapter{

    //elemento que permite vare los datos
    protected Activity activity;

    /**
     * Backing list shared with the caller; getCount and getView read it directly, so later changes
     * appear only after notifyDataSetChanged.
     */
    protected ArrayList<KittArt> KittArt;

    public KittDesAdapter(Activity activity, ArrayList<KittArt> KittArt) {
        this.activity = activity;
        this.KittArt = KittArt;
    }

    @Override
    public int getCount() {
        return KittArt.size();
    }

    @Override
    public Object getItem(int position) {
        return KittArt.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; position is the only row identity.
        return 0;
    }

    public int getNumero(int position) {
        return KittArt.get(position).getNum();
    }
    public String getCodK(int position) {
        return KittArt.get(position).getCodK();
    }

    public int getPresK(int position){return KittArt.get(position).getPresK();}
    /**
     * getConseguido returns getDeciPre, which getView reads as the tramo, and getElejido returns
     * getDeciDto, which getView reads as the star flag.
     */
    public int getConseguido(int position){return KittArt.get(position).getDeciPre();}
    public int getElejido(int position){return KittArt.get(position).getDeciDto();}
    public float getCan(int position) { return KittArt.get(position).getCan(); }
    public String getDes(int position) { return KittArt.get(position).getDes(); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button btInfo;
        View vi = convertView;
        // Only a missing convertView is inflated; if inflation fails, the method returns at once
        // with nothing bound.
        if (convertView == null) {
            try {
                LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inf.inflate(R.layout.item_lineaskitt, null);
            }catch (Exception ex){
                Toast.makeText(activity, "Error al cargar las lineas", Toast.LENGTH_SHORT).show();
                return vi;
            }
        }
        try {
            //Recibimos
            KittArt articulo = KittArt.get(position);
            //Cargamos los datos
            LinearLayout lycolor = vi.findViewById(R.id.fondo);
            TextView tvDes = vi.findViewById(R.id.tvDescripcion);
            TextView tvCod = vi.findViewById(R.id.tvCodigo);
            TextView tvPress = vi.findViewById(R.id.tvpres);
            TextView tvCan = vi.findViewById(R.id.tvCantidad);
            TextView tvInf = vi.findViewById(R.id.tvInf);
            ImageButton iv1 = vi.findViewById(R.id.imagen);
            btInfo = vi.findViewById(R.id.btninfo);
            final KittArt okitlin = KittArt.get(position);
            tvDes.setText(okitlin.getDes());
            tvCod.setText(okitlin.getCodK().trim());
            // Pads the presentation to three digits, so 7 becomes "007".
            tvPress.setText(String.format(java.util.Locale.getDefault(), "%03d", okitlin.getPresK()));
            tvCan.setText(MdShared.fFormataVer(okitlin.getCan(), okitlin.getDeciCan()));

            String cResumida = okitlin.getRes();
            String cInf = "";
            // A null summary skips both branches, leaving cInf empty and the button's enabled
            // state as the recycled view had it.
            if (cResumida != null) {
                // Trimming before comparing lets padded values such as "XXX  " still select the
                // promotion layout.
                if (cResumida.trim().equals("XXX"))  {
                    // Replaces the quantity text set just above and appends the gift count, for
                    // example the quantity followed by "   Articulos a regalar (3)".
                    tvCan.setText(MdShared.fFormataVer(okitlin.getCan(), okitlin.getDeciCan()) + "   Articulos a regalar (" + String.format(java.util.Locale.getDefault(), "%01d", okitlin.getiRegalos()) + ")");
                    float dDife = okitlin.getCanCom();
                    cInf = "Venta superior a (" + String.format(java.util.Locale.getDefault(), "%s", okitlin.getCanLog()).trim() + ")";
                    // The RESTO part is added only when getCanCom is non-zero.
                    if (dDife != 0) {
                        cInf = cInf + "  RESTO" + "(" + MdShared.Redondea(dDife, 2) + ")";
                    }
                    int iTramo = okitlin.getDeciPre();
                    int iEstrella = okitlin.getDeciDto();
                    // Tramo 1 gives the light blue background; 0 and every other value give light
                    // green.
                    if (iTramo == 0){
                        lycolor.setBackgroundResource(R.drawable.degradado_verdeclaro);
                    } else if (iTramo == 1) {
                        lycolor.setBackgroundResource(R.drawable.degradado_azulclaro);
                    } else {
                        lycolor.setBackgroundResource(R.drawable.degradado_verdeclaro);
                    }
                    // A zero star flag hides the button; any other value turns it into a disabled
                    // star badge.
                    if (iEstrella == 0) {
                        btInfo.setVisibility(View.GONE);
                        btInfo.setEnabled(true);
                    } else {
                        btInfo.setBackgroundResource(R.drawable.estrella);
                        btInfo.setVisibility(View.VISIBLE);
                        btInfo.setEnabled(false);
                    }

                } else {
                    // Non-promotion rows re-enable the button, because a recycled view may come
                    // from a promotion row where it was disabled.
                    btInfo.setEnabled(true);
                    if (okitlin.getCanLog() != 0)  {
                        cInf = "U.Log" + "(" + String.format(java.util.Locale.getDefault(), "%s", okitlin.getCanLog()) + ")";
                    }
                }
            }
            tvInf.setText(cInf);

            String cPath = MdShared.FormaPathIMG(vi.getContext());
            // A null image name falls back to no.jpg in the same folder; other names are trimmed
            // before they are joined to the path.
            String cRutaImagen = (okitlin.getImagen() == null ? "no.jpg" : okitlin.getImagen().trim());
            File imagenArchivo = new File(cPath + cRutaImagen);

            if (imagenArchivo.exists()) {
                // Converts bytes to megabytes: a 1,000,000-byte file is about 0.95 and gets the
                // placeholder, while a 900,000-byte file is about 0.86 and is decoded.
                float fileSizeInMB = (imagenArchivo.length() / 1024f) / 1024f;
                if (fileSizeInMB > 0.9)
                    iv1.setImageResource(R.drawable.no);
                else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 decodes the image at half its width and height, a quarter
                    // of the pixels, which limits memory per row.
                    options.inSampleSize = 2;
                    Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), options);
                    iv1.setImageBitmap(myBitmap);
                }
            } else
                iv1.setImageResource(R.drawable.no);

            // The listener is set on every bind, so a recycled button opens the current row's
            // article through the final okitlin.
            btInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), FrmInfoArt.class);
                    Bundle bundle = new Bundle();
                    String Codigo = okitlin.getCodK();
                    Integer iPress = okitlin.getPresK();
                    bundle.putString("ARTICULOS", Codigo);
                    bundle.putInt("Presentacion", iPress);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });

        } catch (Exception e) {
            // Any failure while binding shows one Toast, and the partly filled row is still
            // returned.
            Toast.makeText(activity, "Error al cargar las lineas", Toast.LENGTH_SHORT).show();
        }

        return vi;
    }

    private boolean IsPar(int iNum) {
        boolean lRes = false;
        if (iNum % 2 == 0) lRes = true;
        return lRes;
    }

}
