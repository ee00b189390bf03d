/*
 * Supplies one view per ImageItemCarousel, showing its title and bitmap. Only when no recycled
 * view comes in does it inflate the layout given to the constructor, and it then caches the two
 * child views in a ViewHolder tag so later binds skip the lookups.
 */
package jalvolix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.ImageItemCarousel;

/**
 * Grid of an article's images, each cell with its image and title, in the given item layout.
 */
public class ArtImgGaleriaAdapter extends ArrayAdapter<ImageItemCarousel> {
    /**
     * Layout inflated for each new cell; it must contain views with ids title and image, or the
     * holder fields stay null and binding fails.
     */
    private final int layoutResourceId;

    public ArtImgGaleriaAdapter(Context context, int layoutResourceId, ArrayList<ImageItemCarousel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imageTitle = row.findViewById(R.id.title);
            holder.image = row.findViewById(R.id.image);
            row.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was inflated, so this cast holds for
            // rows this adapter made.
            holder = (ViewHolder) row.getTag();
        }
        ImageItemCarousel item = getItem(position);
        holder.imageTitle.setText(item.getTitle());
        holder.image.setImageBitmap(item.getImage());
        return row;
    }

    static class ViewHolder {
        TextView imageTitle;
        ImageView image;
    }
}
