/*
 * Fills a grid of Subfamilia records; each cell of the itemgrid_subfamilia layout shows a picture
 * and the getFcSFNom() text. A Holder stored as the cell's tag keeps the two child views, so
 * recycled cells skip the lookups. The picture file is looked up in the directory returned by
 * MdShared.FormaPathIMG under the item's image name. A file of at most 0.9 MB is decoded at
 * reduced resolution; a larger or missing file is replaced by a bundled drawable.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.MdShared;
import jalvolix.beans.Subfamilia;

public class SubfamiliaAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<Subfamilia> items;
    static SparseArray<Bitmap> imagenesEscaladas;

    static {
        imagenesEscaladas = new SparseArray<Bitmap>(7);
    }

    public SubfamiliaAdapter(Activity activity, ArrayList<Subfamilia> items) {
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
        return items.get(position).getFiSSubfCod();
    }

    /**
     * Caches a cell's text and image views. One Holder is created for each inflated cell and is
     * reached later through the view's tag.
     */
    class Holder{

        TextView textView;

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public ImageView getImage() {
            return image;
        }

        public void setImage(ImageView image) {
            this.image = image;
        }

        ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi=convertView;

        // Binding runs inside a try, so any exception is printed to standard error and the row is
        // still returned as far as it was filled.
        try{
            Holder holder;
            // A new cell gets a fresh Holder attached with setTag. A recycled cell must already
            // carry one, since its tag is cast straight back to Holder.
            if(convertView == null) {

                holder = new Holder();


                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.itemgrid_subfamilia, null);

                holder.setTextView((TextView)vi.findViewById(R.id.textView1));
                holder.setImage((ImageView)vi.findViewById(R.id.imageView1));
                vi.setTag(holder);
            }else{
                holder = (Holder)vi.getTag();
            }

            Subfamilia item = items.get(position);

            String imagen = item.getImagen();

            String ruta_imagen;

            // A null or blank image name becomes "no", so the file lookup below always has a
            // non-empty name.
            if (imagen==null || imagen.trim().equals("")){
                ruta_imagen="no";
            }else{
                ruta_imagen=imagen.toString().trim();
            }

            File file;
            String cPath;
            float fileSizeInMB;
            cPath = MdShared.FormaPathIMG(vi.getContext());

            Uri ruta = Uri.parse(cPath+ruta_imagen);

            file = new File(cPath,ruta_imagen);
            if(file.exists()){
                // Size in MB is bytes divided by 1024 twice. Example: a 1,048,576-byte file gives
                // 1.0 and shows the no drawable; a 600,000-byte file gives about 0.57 and is
                // decoded.
                fileSizeInMB=file.length() / 1024f / 1024f;  // bytes to KB, bytes to MB
                if (fileSizeInMB>0.9){
                    holder.getImage().setImageResource(R.drawable.no);
                }else{
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // An inSampleSize of 2 halves the width and the height, so the bitmap holds a
                    // quarter of the file's pixels.
                    opts.inSampleSize = 2;

                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                    holder.getImage().setImageBitmap(myBitmap);
                }
            }else{
                // When no file exists, the name vertodo selects its own drawable; any other name
                // falls back to no. Every path therefore replaces a recycled cell's picture.
                if (ruta_imagen.equals("vertodo")){
                    holder.getImage().setImageResource(R.drawable.vertodo);
                }else{
                    holder.getImage().setImageResource(R.drawable.no);
                }
            }

            holder.getTextView().setText(item.getFcSFNom());


        }
        catch (Exception ee)
        {
            System.err.println("Error occured: " + ee.getMessage());
            ee.printStackTrace();
        }
        return vi;
    }

}
