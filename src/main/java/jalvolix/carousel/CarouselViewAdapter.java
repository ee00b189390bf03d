/*
 * Feeds the carousel one ImageView per article, sized to the width and height given at
 * construction, and reuses a recycled view when Gallery passes one. Each call loads the article's
 * image from the folder that MdShared.FormaPathIMG resolves once, decoded at a reduced sample
 * size. It falls back to R.drawable.no when the path is blank, the file is absent or decoding
 * returns null.
 */
package jalvolix.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.MdShared;

/**
 * Carousel items: each shows its article's image from the image folder, or the "no" drawable
 * when the file is missing. The id of each item is its position.
 */
@SuppressWarnings("deprecation")
public class CarouselViewAdapter extends android.widget.BaseAdapter {
    private final Context m_Context;
    private final ArrayList<CarouselDataItem> m_Docus;
    private final int m_Ancho, m_Alto;
    private final String m_Path;

    public CarouselViewAdapter(Context context, ArrayList<CarouselDataItem> docus, int ancho, int alto) {
        m_Context = context;
        m_Docus = docus;
        m_Ancho = ancho;
        m_Alto = alto;
        m_Path = MdShared.FormaPathIMG(context);
    }

    @Override
    public int getCount() {
        return m_Docus.size();
    }

    @Override
    public CarouselDataItem getItem(int position) {
        if (position < 0 || position >= m_Docus.size()) return null;
        return m_Docus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = new ImageView(m_Context);
            iv.setLayoutParams(new Gallery.LayoutParams(m_Ancho, m_Alto));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Bitmap bmp = null;
        String cImagen = m_Docus.get(position).getImgPath();
        if (cImagen != null && !cImagen.trim().equals("")) {
            File file = new File(m_Path, cImagen.trim());
            if (file.isFile()) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                // This first pass reads only the image's dimensions into op and allocates no
                // pixels.
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), op);
                op.inSampleSize = 1;
                // Doubles the sample size while one more halving would still leave both sides at
                // least the item size; for example, 2000x1500 against 300x200 stops at 4, about
                // 500x375, because 2000/8 is below 300.
                while (op.outWidth / (op.inSampleSize * 2) >= m_Ancho && op.outHeight / (op.inSampleSize * 2) >= m_Alto) {
                    op.inSampleSize *= 2;
                }
                op.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), op);
            }
        }
        // An image is always set, so a recycled view never keeps the previous article's picture.
        if (bmp != null) {
            iv.setImageBitmap(bmp);
        } else {
            iv.setImageResource(R.drawable.no);
        }
        return iv;
    }
}
