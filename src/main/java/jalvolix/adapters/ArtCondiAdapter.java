/*
 * Binds a list of ArtiCondi records to list rows: each row shows the description, a zero-padded
 * presentation number, the code, two texts, a type letter coloured by its value, and a thumbnail
 * read from the image folder that MdShared builds. The activity is used only to get the layout
 * inflater. The list is kept by reference, so changes to it appear when the rows are next bound.
 * The position accessors read code, presentation and description straight from the same list.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.beans.ArtiCondi;
import jalvolix.beans.MdShared;

public class ArtCondiAdapter extends BaseAdapter {



    protected Activity activity;
    protected ArrayList<ArtiCondi> articulo;
    String pcResp;


    public ArtCondiAdapter(Activity activity, ArrayList<ArtiCondi> items) {
        this.activity = activity;
        this.articulo = items;
    }
    @Override
    public int getCount() {
        return articulo.size();
    }

    @Override
    public Object getItem(int position) {
        return articulo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's own id rather than its position, so the id stays with the
        // record if the list is reordered.
        return articulo.get(position).get_id();
    }
    public String getCodigo(int position) {
        return articulo.get(position).getCodigo();
    }
    public int getPress(int position) {
        return articulo.get(position).getPrese();
    }
    public String getDescripcion(int position){
        return articulo.get(position).getDes();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a non-null convertView is reused and every field below is
        // overwritten, so any field left unset would show data from an earlier row.
        View vi = convertView;
        try {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_articulocondicli, parent, false);
            }

            ArtiCondi art = articulo.get(position);
            String cBusqueda="";

            cBusqueda = art.getDes();
            TextView nombre = (TextView)vi.findViewById(R.id.texto);
            nombre.setText(cBusqueda);
            int Tamanio=art.getTamanio();
            TextView prese = (TextView)vi.findViewById(R.id.tvprese);
            // The padding width comes from the record: with Tamanio 3 the pattern is %03d, so a
            // presentation of 7 shows as 007, and a number with more digits than the width prints
            // in full.
            prese.setText(String.format(Locale.getDefault(),"%0"+String.valueOf(Tamanio)+"d",art.getPrese()));
            ImageButton iv1 = (ImageButton)vi.findViewById(R.id.imagen);
            TextView codigo = vi.findViewById(R.id.tvCodigo);
            codigo.setText(art.getCodigo().trim());
            cBusqueda = art.getTexto();
            TextView TextoCondi = vi.findViewById(R.id.tvTexto);
            TextoCondi.setText(cBusqueda);
            cBusqueda = art.getTexto2();
            TextView TextoCondi2 = vi.findViewById(R.id.tvTexto2);
            TextoCondi2.setText(cBusqueda);
            cBusqueda = art.getcTipo();
            TextView TextoTipo = vi.findViewById(R.id.tvTextoTipo);
            TextoTipo.setText(cBusqueda);
            // The layout's own colours are saved once per view, in a tag keyed by this view id,
            // before any type colour is applied; without this a recycled row would keep the colour
            // of its previous type.
            if (TextoTipo.getTag(R.id.tvTextoTipo) == null) {
                TextoTipo.setTag(R.id.tvTextoTipo, TextoTipo.getTextColors());
            }
            // Only types A, O and P set a colour. Any other type gets back the colour from the layout.
            TextoTipo.setTextColor((ColorStateList) TextoTipo.getTag(R.id.tvTextoTipo));
            if (cBusqueda.trim().equals("A")){
                TextoTipo.setTextColor(Color.parseColor("#7FBF24"));
            }
            if (cBusqueda.trim().equals("O")){
                TextoTipo.setTextColor(Color.parseColor("#368200"));
            }
            if (cBusqueda.trim().equals("P")){
                TextoTipo.setTextColor(Color.parseColor("#014902"));
            }
            // The file path is built by joining folder and name as plain strings, so the folder
            // from MdShared has to end with a separator; a null or blank image name falls back to
            // no.jpg.
            String cPath = MdShared.FormaPathIMG(vi.getContext());
            String ruta_imagen;
            String nom = art.getImagen();
            if (nom==null || nom.trim().isEmpty()){
                ruta_imagen = "no.jpg";
            } else {
                ruta_imagen = art.getImagen().trim();
            }
            Bitmap myBitmap;
            File imagenArchivo = new File(cPath + ruta_imagen);
            if(imagenArchivo.exists())
            {
                long fileSizeInBytes = imagenArchivo.length();
                float fileSizeInKB = fileSizeInBytes / 1024.0F;//em KiloBytes
                float fileSizeInMB = fileSizeInKB / 1024.0F;//em MegaBytes
                // Files over 0.9 MB (about 943,718 bytes) show the placeholder without being
                // decoded; smaller files are decoded with inSampleSize 2, which halves width and
                // height, so an 800x600 image is held as 400x300.
                if (fileSizeInMB > .9){
                    iv1.setImageResource(R.drawable.no);
                }else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
                    iv1.setImageBitmap(myBitmap);
                }
            }
            else {
                iv1.setImageResource(R.drawable.no);
            }


        } catch(Exception e) {
            // A failure while binding is only logged and the view is still returned, so a recycled
            // row can keep fields from the row it showed before.
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
        return vi;
    }

    public void llama(){

    }
}
