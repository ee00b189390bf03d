/*
 * Fills a grid of product families, each cell showing the family's image and name. getView keeps a
 * Holder in the cell's tag so recycled cells skip the view lookups, then resolves the image from
 * the folder that MdShared.FormaPathIMG returns: an existing file is decoded at half resolution,
 * and a large one is also scaled to a fixed size, while a missing file falls back to a bundled
 * drawable.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.Familias;
import jalvolix.beans.MdShared;

public class FamiliasGVAdapter extends BaseAdapter
{
    protected Activity activity;
    protected ArrayList<Familias> items;

    public FamiliasGVAdapter(Activity activity, ArrayList<Familias> items)
    {
        this.activity = activity;
        this.items = items;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        // The id of each cell is the family code, FiFamCod.
        return items.get(position).getFiFamCod();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        Holder holder;

        try
        {
          // New cells get a Holder with their two views stored in the tag; recycled cells read it
          // back instead of searching the layout again.
          if(convertView == null)
          {

              holder = new Holder();
              LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              vi = inflater.inflate(R.layout.itemgrid_familia, null);
              holder.setTextView(((TextView) vi.findViewById(R.id.textView1)));

              holder.setImage(((ImageView) vi.findViewById(R.id.imageView1)));

              vi.setTag(holder);
          }
          else
          {
            holder = (Holder) vi.getTag();

          }

          final Familias item = items.get(position);
          File file;
          String imagen = item.getImagen();
          String ruta_imagen;
          // A null or blank image name becomes "no", and the file lookup uses that name; if no
          // file by it exists, the "no" drawable is shown below.
          if(imagen==null || imagen.trim().equals(""))
          {
            ruta_imagen = "no";
          }
          else
          {
            ruta_imagen = imagen.toString().trim();
          }
          String cPath= MdShared.FormaPathIMG(vi.getContext());
          Uri uriImg= Uri.parse(cPath+ruta_imagen);
          file = new File(cPath,ruta_imagen);
          String s=cPath+ruta_imagen;
          // File size picks the decode path: a 1,048,576-byte file is 1.0 MB, above 0.90, so it is
          // scaled; 500,000 bytes is about 0.48 MB and is only subsampled.
          if (file.exists())
          {
            float fileSizeInMB = file.length()/1024.0f/1024.0f;
            if(fileSizeInMB>0.90)
            {
              final Bitmap imageScaled;
              int widthOfscaledBitmap = 300;
              int heightOfScaledBitmap = 240;

              BitmapFactory.Options options = new BitmapFactory.Options();
              // An inSampleSize of 2 decodes at half width and half height, a quarter of the
              // pixels, before the result is scaled to 300 by 240 without filtering.
              options.inSampleSize = 2;
              // decodeFile returns null for a file it cannot decode. The "no" drawable is shown then.
              Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
              if (decoded == null)
              {
                holder.getImage().setImageResource(R.drawable.no);
              }
              else
              {
                imageScaled = Bitmap.createScaledBitmap(decoded, widthOfscaledBitmap, heightOfScaledBitmap, false);
                holder.getImage().setImageBitmap(imageScaled);
              }
            }
            else
            {
              BitmapFactory.Options options = new BitmapFactory.Options();
              options.inSampleSize = 2;
              // If decodeFile returns null here, setImageBitmap(null) leaves the image view empty.
              Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
              holder.getImage().setImageBitmap(myBitmap);
            }
          } //if archivo existe
          else
          {
            // "vertodo" is the only name without a file that maps to its own drawable; every other
            // missing file shows "no".
            if(ruta_imagen.equals("vertodo"))
            {
              holder.getImage().setImageResource(R.drawable.vertodo);
            }
            else
            {
              holder.getImage().setImageResource(R.drawable.no);
            }
          }
          holder.getTextView().setText(item.getFcFamNom());
        }
        catch (Exception exc)
        {
          System.err.println("Error occured: " + exc.getMessage());
          exc.printStackTrace();
        }
        return vi;
    }

    /**
     * Caches the cell's image and text views so they are looked up once per inflated cell.
     */
    class Holder
    {
      ImageView image;
      TextView textView;

      public ImageView getImage()
      {
        return image;
      }
      public void setImage(ImageView image)
      {
        this.image = image;
      }
      public TextView getTextView()
      {
        return textView;
      }
      public void setTextView(TextView textView)
      {
        this.textView = textView;
      }
    }
}
