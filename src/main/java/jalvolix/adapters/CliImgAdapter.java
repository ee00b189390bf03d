/*
 * Pages through a list of image file paths, each page built from item_galeria with its 1-based
 * number, the total count and the image in a TouchImageView. A blank path falls back to no.jpg in
 * the folder given by MdShared.FormaPathIMG. A file that is missing, or larger than 0.9 MB, shows
 * the no drawable instead of being decoded. Any exception while building or removing a page is
 * shown as a long Toast.
 */
package jalvolix.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.MdShared;
import jalvolix.zoom.TouchImageView;

public class CliImgAdapter extends PagerAdapter {
    protected Activity activity;
    protected ArrayList<String> imagen;

    public CliImgAdapter(Activity activity,ArrayList<String> imagen) {
        this.activity = activity;
        this.imagen = imagen;
    }

    @Override
    public int getCount() {
        // A null list throws inside the try and is reported as zero pages.
        int iret=0;
        try{
            iret= imagen.size();
        }catch (Exception e){
            iret=0;
        }
        return iret;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the whole test.
        return view == object;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        View vi=container;
        try{
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_galeria, null);

            TextView txt=vi.findViewById(R.id.textView1);
            // Pages are shown counting from one, e.g. position 0 is labelled "1" out of
            // getCount().
            int Actual=position+1;
            txt.setText(""+ Actual);

            TextView txt1=vi.findViewById(R.id.textView3);
            txt1.setText(""+getCount());

            String imagencli= imagen.get(position).toString().trim();

            String ruta_imagen,cPath;
            cPath = MdShared.FormaPathIMG(container.getContext());

            if (imagencli.trim().equals("")){
                ruta_imagen = cPath + "no.jpg";
            }else{
                ruta_imagen = imagencli;
            }

            TouchImageView img=vi.findViewById(R.id.img);
            File file = new File(ruta_imagen);
            if(file.exists())    {
                // Bytes are divided by 1024 twice, so 1,048,576 bytes gives 1.0, which is above
                // 0.9 and gets the placeholder drawable.
                float fileSizeInMB = (float) file.length()/1024/1024;
                if (fileSizeInMB>0.9){
                    img.setImageResource(R.drawable.no);
                }else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 decodes half the width and height, a quarter of the
                    // pixels.
                    options.inSampleSize = 2;
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
                    img.setImageBitmap(myBitmap);
                }
            }else{
                img.setImageResource(R.drawable.no);
            }
            // The page is only added once the image is set; an exception before this leaves the
            // container unchanged.
            container.addView(vi, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }catch (Exception e){
            Toast.makeText(container.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return vi ;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        try{
            // The object is the view added in instantiateItem, so removing it detaches that page.
            container.removeView((View) object);
        }catch(Exception e){
            Toast.makeText(container.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }


}
