/*
 * Pages a ViewPager through ArtImg records, one zoomable image per page with a position-of-total
 * counter. instantiateItem inflates a page, picks the image folder from the record's family value,
 * decodes the file downsampled, attaches the page to the container and returns the page view
 * itself as the key. isViewFromObject matches by identity, and destroyItem removes that same view.
 * Errors are shown as toasts instead of reaching the pager.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.ArtImg;
import jalvolix.beans.MdShared;
import jalvolix.zoom.TouchImageView;

public class ArtImgAdapter extends PagerAdapter {

    protected Activity activity;
    protected ArrayList<ArtImg> imagen;

    public ArtImgAdapter(Activity activity, ArrayList<ArtImg> items) {
        this.activity = activity;
        this.imagen = items;
    }
    @Override
    public int getCount() {
        // A null list makes size() throw, and the catch turns that into zero pages.
        try {
            return imagen.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // vi starts as the container so the catch below can tell whether a page had been inflated
        // before the failure.
        View vi = container;
        try
        {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(container.getContext().LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the page is attached by addView at the end, where -1
            // for width and height is MATCH_PARENT.
            vi = inflater.inflate(R.layout.item_galeria, null);
            ArtImg oArtImg = imagen.get(position);
            TextView txt = vi.findViewById(R.id.textView1);
            // The counter is one-based: position 0 in a list of 5 shows 1 and 5.
            int Actual=position+1;
            txt.setText(""+Actual);
            txt = vi.findViewById(R.id.textView3);
            txt.setText(""+getCount());
            String imagen = oArtImg.getFcArtImgFich().toString().trim();
            String ruta_imagen;
            if (imagen == null || imagen.trim().isEmpty()) {
                ruta_imagen = "no.jpg";
            } else {
                ruta_imagen = imagen;
            }
            String cPath;
            // Families 10000 and 20000 each read from their own MdShared folder; every other
            // family uses the general image folder.
            if (oArtImg.getFiArtImgFam()==10000) {
                cPath=MdShared.FormaPathIMGLOT(container.getContext());
            }else if (oArtImg.getFiArtImgFam()==20000) {
                cPath=MdShared.FormaPathIMGAGR(container.getContext());
            }else {
                cPath=MdShared.FormaPathIMG (container.getContext());
            }


            Bitmap myBitmap;
            TouchImageView imagenimag = vi.findViewById(R.id.img);
            // Unlike the list adapter, the path is built with File(parent, child), which adds the
            // separator between folder and name.
            File imagenArchivo = new File(cPath,ruta_imagen);
            if(imagenArchivo.exists())
            {
                long fileSizeInBytes = imagenArchivo.length();
                float fileSizeInKB = fileSizeInBytes / 1024.0F;//em KiloBytes
                float fileSizeInMB = fileSizeInKB / 1024.0F;//em MegaBytes
                // Files over 0.9 MB are decoded at half width and height and written back as JPEG
                // at quality 98, so later loads read a smaller file; smaller files are decoded the
                // same way but not rewritten.
                if (fileSizeInMB > .9){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
                    // Large images are rewritten downsampled
                    FileOutputStream file = new FileOutputStream(cPath+imagen);
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 98, file);
                    file.close();
                    imagenimag.setImageBitmap(myBitmap);
                }else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(),options);
                    imagenimag.setImageBitmap(myBitmap);
                }
            }
            else {
                imagenimag.setImageResource(R.drawable.no);
            }
            container.addView(vi, -1, -1);
        } catch (Exception e) {
            // On failure the message is shown as a toast and a page view is still added to the
            // container and returned as the page key.
            Toast.makeText(container.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            // If no page was inflated, a new empty view is created; if one was inflated but not
            // yet attached, it is attached now, so the returned key is a child of the container
            // that isViewFromObject can match and destroyItem can remove.
            if (vi == container) {
                vi = new View(container.getContext());
            }
            if (vi.getParent() == null) {
                container.addView(vi, -1, -1);
            }
        }
        return vi;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try{
            // The object is the page view returned by instantiateItem, so removing it detaches
            // exactly that page.
            container.removeView((View) object);
        } catch (Exception e) {
            Toast.makeText(container.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
