/*
 * Lists PlantillaProm lines as rows that show only the description, with the code view hidden and
 * blanked on every bind. Row ids come from each line's order value. A binding error is reported to
 * the user as a short toast rather than thrown, and the row is returned as it stands.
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
import jalvolix.beans.PlantillaProm;

public class PlantillaPromAdapter extends BaseAdapter{

	protected Activity activity;
	protected ArrayList<PlantillaProm> lineasPtr;
	private boolean plTarifas = false;
	
    public PlantillaPromAdapter(Activity activity,ArrayList<PlantillaProm> lineasPtr) {
		this.activity=activity;
		this.lineasPtr=lineasPtr;
	}

	public int getCount() {
		return lineasPtr.size();
	}

	public Object getItem(int position) {
		return lineasPtr.get(position);
	}

	/**
	 * The line's order number serves as the row id.
	 */
	public long getItemId(int position) {
		return lineasPtr.get(position).getiOrden();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View vi=convertView;
	     try{
		 if(convertView==null){
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_lvprom, null);
         }
             TextView tvCodigoProm = (TextView)vi.findViewById(R.id.tvCodigoProm);
             tvCodigoProm.setVisibility(View.GONE);
             tvCodigoProm.setText("");
             TextView tvDescProm = (TextView)vi.findViewById(R.id.tvDescProm);
             tvDescProm.setText(lineasPtr.get(position).getcDes());
	     }catch (Exception e) {
            Toast.makeText(activity, "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
         }
 	     return vi;
	  }
}
