/*
 * Feeds a list view with a fixed array of option strings. Each element becomes one row, inflated
 * from the option item layout, with the string shown in its description text.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import jalvolix.app.R;

public class ListViewOpcionesAdapter extends BaseAdapter{
  
    protected Activity activity;
    protected String[] arrOpciones;

    public ListViewOpcionesAdapter(Activity activity, String[] datos) {
        this.activity = activity;
        arrOpciones = datos;
    }
    @Override
    public int getCount() {
        // The array must be non-null, and its length is the row count.
        return arrOpciones.length;
    }

    @Override
    public String getItem(int position) {
        return arrOpciones[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers tell rows apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
    	try{

    		// A recycled row already has the option layout, so inflation happens only when the
    		// list supplies no view to reuse.
    		if(convertView==null){
    			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			vi =  inflater.inflate(R.layout.item_opcion, null);
    		}

    	        TextView tvDescripcion = (TextView) vi.findViewById(R.id.tvDescripcion);
    	        tvDescripcion.setText(arrOpciones[position]);
    		
    	}
    	catch (Exception e){
    		// Any failure while inflating or filling the row shows a short toast, and the view is
    		// still returned.
    		Toast.makeText(activity, "Error (AdaptadorAgruProm)" 
     		   , Toast.LENGTH_SHORT).show();
    	}
        return vi;
    }
}
