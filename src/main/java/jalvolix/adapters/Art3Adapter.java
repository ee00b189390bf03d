/*
 * Binds articles to grid cells that each show a thumbnail and a trimmed description. Each cell
 * keeps its TextView and ImageView in a Holder stored as the view tag, so recycled cells skip
 * findViewById. The image file is looked up in the directory returned by MdShared.FormaPathIMG.
 * Missing files and files over 0.9 MB show the R.drawable.no placeholder, and smaller files are
 * decoded at a quarter of their width and height.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.Articulo;
import jalvolix.beans.MdShared;

public class Art3Adapter   extends BaseAdapter {
	protected Activity activity;
	/**
	 * Kept by reference, so getCount and getItem always reflect the caller's list.
	 */
	protected ArrayList<Articulo> items;

	static SparseArray<Bitmap> imagenesEscaladas = new SparseArray<Bitmap>(7);


    public Art3Adapter(Activity activity, ArrayList<Articulo> items) {
		this.activity = activity;
		this.items = items;
	}

	public Art3Adapter(View.OnTouchListener onTouchListener, ArrayList<Articulo> items) {
		this.items = items;
	}

	public Art3Adapter(AdapterView.OnItemClickListener onItemClickListener, ArrayList<Articulo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Empties the caller's own list, because the adapter holds the same ArrayList instance.
	 */
	public void clear() {
		items.clear();
	}


	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
        Holder holder = null;

		try {
			// A new cell gets a Holder filled once and stored as its tag; a recycled cell reads
			// that Holder back from the tag.
			if(convertView == null) {
                holder = new Holder();
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.item_3artgv, null);

                holder.setTextView((TextView) vi.findViewById(R.id.textView1));

                holder.setImage((ImageView) vi.findViewById(R.id.imageView1));

                vi.setTag(holder);
			} else{
                holder = (Holder) vi.getTag();
            }

			final Articulo item = items.get(position);


            final String imagen = item.getImagen();
            final String ruta_imagen;
			// A null or blank image name becomes the file name "no", so the path below can still
			// be built.
			if (imagen == null || imagen.trim().equals(""))
				ruta_imagen = "no";
			else
				ruta_imagen = imagen.toString().trim();



            final String cPath = MdShared.FormaPathIMG(vi.getContext());
            Uri uri = Uri.parse(cPath + ruta_imagen);
            final File file = new File(cPath,ruta_imagen);
            // The size is converted to MB before the check; for example, a 1,048,576-byte file
            // gives 1.0 and shows the placeholder, while a 500,000-byte file gives about 0.48 and
            // is decoded.
            if (file.exists()) {
                    long fileSizeInBytes = file.length();
                    // Convert the bytes to Megabytes (1 MB = 1024 * 1024 Bytes)
                    float fileSizeInMB = fileSizeInBytes / 1024.0F / 1024.0F;
                    // Large images are not decoded; the placeholder is shown instead
                    if(fileSizeInMB>0.9){
                        holder.getImage().setImageResource(R.drawable.no);
                    } else {
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        // An inSampleSize of 4 keeps every fourth pixel in each direction, so an
                        // 800x600 image decodes to 200x150 and uses one sixteenth of the memory.
                        options.inSampleSize = 4;
                        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
                        holder.getImage().setImageBitmap(myBitmap);
                    }
            }
            else
                holder.getImage().setImageResource(R.drawable.no);



            holder.getTextView().setText(item.getDes().trim());
		} catch(Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
		return vi;

    }

    class Holder{
        TextView textView;
        ImageView image;

        public ImageView getImage() {
            return image;
        }

        public void setImage(ImageView image) {
            this.image = image;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }
    }
	
}
