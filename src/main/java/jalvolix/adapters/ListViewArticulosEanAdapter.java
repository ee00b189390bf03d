/*
 * Fills an item_lvean row for each ComboArt in the caller's list, showing its name and a
 * code/presentation pair.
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

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.ComboArt;

public class ListViewArticulosEanAdapter extends BaseAdapter
{
	protected Activity activity;
	protected ArrayList<ComboArt> arrEAN;
	   
	public ListViewArticulosEanAdapter (Activity activity, ArrayList<ComboArt> arrEAN) {
	    this.activity = activity;
	    this.arrEAN = arrEAN;
	}

	public int getCount() {
	    return arrEAN.size();
	}	

	public ComboArt getItem(int position) {
	    return arrEAN.get(position);
	}

	/**
	 * Returns 0 for every position, so callers identify rows by position, not by id.
	 */
	public long getItemId(int position) {
	    return 0;
	} 
	
	// genera cada fila
	public View getView(int position, View convertView, ViewGroup parent){
		View vi = convertView; //Declarar e inicializar la vista a reutilizar
	    
		try{
			//Verificar si View es nulo 
			if (convertView == null) {
		        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        vi = inflater.inflate(R.layout.item_lvean, null);	        
		    }
			//Desplegar información
			TextView tvDescEAN = (TextView) vi.findViewById(R.id.tvDescEAN);
	        TextView tvCodEan = (TextView) vi.findViewById(R.id.tvCodEan);
            tvDescEAN.setText(arrEAN.get(position).getNom());
            // The code is trimmed and joined to the presentation with a slash, e.g. code " A12 "
            // with presentation 3 shows A12/3.
            tvCodEan.setText(arrEAN.get(position).getCod().trim()+"/"+arrEAN.get(position).getPress());
	      
		} catch(Exception e){
			// A binding error shows a short toast instead of stopping the list, and the view is
			// returned as far as it was filled.
			Toast.makeText(activity, "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
		}
		  
		return vi;
	}
}
