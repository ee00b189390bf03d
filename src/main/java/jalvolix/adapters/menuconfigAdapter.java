/*
 * Builds the rows of a configuration menu from parallel arrays. Index n of every array describes
 * row n: a title, two description lines, an image for the enabled state, an image for the disabled
 * state and a flag. A flag of 1 marks the row as enabled. Any other value greys the three texts,
 * swaps in the disabled image and makes isEnabled report the row as not selectable.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import jalvolix.app.R;

public class menuconfigAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] opcion;
    private final String[] des1;
    private final String[] des2;
    private final Integer[] imageIdA;
    private final Integer[] imageIdD;
    private final Integer[] activado;

    public menuconfigAdapter(Activity cont, String[] opc, String[] des_1, String[] des_2, Integer[] img_act, Integer[] img_des, Integer[] activos){
        // The superclass receives opc, so the item count follows its length. Every other array
        // must be at least as long, since getView and isEnabled index it by the same position.
        super(cont, R.layout.item_menuconfig, opc);

        this.context = cont;
        this.opcion = opc;
        this.des1 = des_1;
        this.des2 = des_2;
        this.imageIdA = img_act;
        this.imageIdD  = img_des;
        this.activado  = activos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Each call inflates a fresh row and ignores the view passed in, so the grey colour set on
        // a disabled row never carries over to another row.
        View rowView = inflater.inflate(R.layout.item_menuconfig, null,true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.texto);
        TextView txtDes1 = (TextView) rowView.findViewById(R.id.tvDes1);
        TextView txtDes2 = (TextView) rowView.findViewById(R.id.tvDes2);
        ImageButton imageView = (ImageButton) rowView.findViewById(R.id.imagen);

        txtTitle.setText(opcion[position]);
        txtDes1.setText(des1[position]);
        txtDes2.setText(des2[position]);
        // The branch below sets the image again, keeping this one when the flag is 1 and replacing
        // it otherwise.
        imageView.setImageResource(imageIdA[position]);

        // Para desactivar las opciones no disponibles.
        if (activado[position]==1){
            imageView.setImageResource(imageIdA[position]);
        }else{
            imageView.setImageResource(imageIdD[position]);
            txtTitle.setTextColor(Color.parseColor("#bdbdbd"));
            txtDes1.setTextColor(Color.parseColor("#bdbdbd"));
            txtDes2.setTextColor(Color.parseColor("#bdbdbd"));
        }

        return rowView;
    }

    // Para desactivar las opciones no disponibles.
    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the list that some rows may be disabled, so it asks isEnabled for
        // each position.
        return false;
    }

    // Para desactivar las opciones no disponibles.
    @Override
    public boolean isEnabled(int position) {
        // A null entry in activos would throw when unboxed here and in getView, so every flag must
        // be set.
        return activado[position] == 1;
    }

}
