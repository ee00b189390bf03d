/*
 * Binds a list of Combo beans to list rows that show a code and a name. A flag chosen at
 * construction decides which text view carries the code. getView inflates the promotion item
 * layout only when no view is recycled, then reads the bean at the position for both fields.
 * getCodigo gives callers a row's code without casting getItem.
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
import jalvolix.beans.Combo;

public class ListViewPromAdapter extends BaseAdapter{
  
    protected Activity activity;
    protected ArrayList<Combo> arrAgProm;
	/**
	 * When true, rows show the code in the tariff-name view; the two-argument constructor leaves
	 * it false.
	 */
	private boolean plTarifas=false;
	
    public ListViewPromAdapter(Activity activity, ArrayList<Combo> agProm) {
        this.activity = activity;
        arrAgProm = agProm;
    }
	
    public ListViewPromAdapter(Activity activity, ArrayList<Combo> agProm, boolean plTarifas) {
        this.activity = activity;
        arrAgProm = agProm;
        this.plTarifas = plTarifas;
    }
    @Override
    public int getCount() {
        return arrAgProm.size();
    }

    public String getCodigo(int position){
        return arrAgProm.get(position).getCod();
    }

    @Override
    public Object getItem(int position) {
        return arrAgProm.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
    	try{

    		if(convertView==null){
    			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			vi =  inflater.inflate(R.layout.item_lvprom, null);
    		}

    	        TextView tvCodigoProm = (TextView) vi.findViewById(R.id.tvCodigoProm);
    	        // The code view is always hidden. In the default mode it still receives the code
    	        // text, so it can be read through findViewById even though it is not displayed.
    	        tvCodigoProm.setVisibility(View.GONE);
    	        // The flag is fixed for the adapter's life, so a recycled row never needs the
    	        // tariff view hidden again.
    	        if (plTarifas){
        	        TextView tvNomTarifa = (TextView) vi.findViewById(R.id.tvNomTarifa);
        	        tvNomTarifa.setVisibility(View.VISIBLE);
        	        tvNomTarifa.setText(arrAgProm.get(position).getCod());
    	        }else{
        	        tvCodigoProm.setText(arrAgProm.get(position).getCod());
    	        }    	        
    	        TextView tvDescProm = (TextView) vi.findViewById(R.id.tvDescProm);
    	        tvDescProm.setText(arrAgProm.get(position).getNom());    	        
    		
    	}
    	catch (Exception e){
    		// Any failure binding the row shows a short toast, and the view is returned as it
    		// stands.
    		Toast.makeText(activity, "Error (AdaptadorAgruProm)" 
     		   , Toast.LENGTH_SHORT).show();
    	}
        return vi;

    }
}
