/*
 * Binds one InventaTRZ record per row into the item_lintrastrz layout, reusing a recycled row view
 * when the list supplies one. getView reads group and remainder amounts already stored on the
 * bean, plus quantity, units, lot and four date strings, and shows each optional label and value
 * pair only when it holds data. The adapter keeps the caller's list by reference, so later changes
 * to it appear the next time rows are bound, and getItemId reports the bean's getiNum value.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.beans.InventaTRZ;
import jalvolix.beans.MdShared;

public class LinTrzInvEntAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<InventaTRZ> items;
	   
	public LinTrzInvEntAdapter(Activity activity, ArrayList<InventaTRZ> items) {
	    this.activity = activity;
	    this.items = items;
	}

	public int getCount() {
	    return items.size();
	}

	public Object getItem(int position) {
	    return items.get(position);
	}

	public long getItemId(int position) {
	    return items.get(position).getiNum();
	}	
	
	public View getView(int position, View convertView, ViewGroup parent) {
	    View vi = convertView;
	    
	    // A view is inflated only when there is nothing to recycle; otherwise an old row is
	    // rebound, so every field below must be set or hidden on each call.
	    if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi = inflater.inflate(R.layout.item_lintrastrz, null);	        
	    }

	    float dAgru=0,dResto=0;
	    InventaTRZ item = items.get(position);
	    
	    // Obtengo las cajas de texto	       
	    TextView tvLin  	= (TextView) vi.findViewById(R.id.tvLin);
	    TextView tvCan  	= (TextView) vi.findViewById(R.id.tvCantidad);	        	        
	    
	    TextView lblAgru 	= (TextView) vi.findViewById(R.id.lblAgru);
	    TextView tvAgru 	= (TextView) vi.findViewById(R.id.tvAgru);
	    TextView lblRes 	= (TextView) vi.findViewById(R.id.lblRes);
	    TextView tvRes 		= (TextView) vi.findViewById(R.id.tvRes);
	    
	    TextView tvLot  	= (TextView) vi.findViewById(R.id.tvLote);
	    
	    TextView lblFcad 	= (TextView) vi.findViewById(R.id.lblFcad);
	    TextView lblFcon 	= (TextView) vi.findViewById(R.id.lblFcon);
	    TextView lblFenv 	= (TextView) vi.findViewById(R.id.lblFenv);
	    TextView lblFfab 	= (TextView) vi.findViewById(R.id.lblFfab);
	    
	    TextView tvFcad 	= (TextView) vi.findViewById(R.id.tvFcad);
	    TextView tvFcon 	= (TextView) vi.findViewById(R.id.tvFcon);
	    TextView tvFenv 	= (TextView) vi.findViewById(R.id.tvFenv);
	    TextView tvFfab 	= (TextView) vi.findViewById(R.id.tvFfab);
	    
	    // Muestra agrupaciones
	    lblRes.setVisibility(View.GONE);
	    tvRes.setVisibility(View.GONE);
	    
	    // Group and remainder views start hidden so a recycled row never keeps another record's
	    // amounts; the remainder is revealed only inside the group branch, so a record with a
	    // remainder but a zero group shows neither.
	    lblAgru.setVisibility(View.GONE);
	    tvAgru.setVisibility(View.GONE);
	    dAgru=item.getAgru();
	    dResto=item.getResto();
	    if(dAgru !=0) {
	    	lblAgru.setVisibility(View.VISIBLE);
		    tvAgru.setVisibility(View.VISIBLE);
		    
		    lblAgru.setText(item.getNomAgru());
		    // Printed with no decimals in the default locale: a group of 3.0 shows as 3, and a
		    // remainder of 2.5 rounds half up to 3.
		    tvAgru.setText(String.format(Locale.getDefault(),"%.0f",dAgru));
		    if (dResto!=0) {
		    	lblRes.setVisibility(View.VISIBLE);
			    tvRes.setVisibility(View.VISIBLE);
			    tvRes.setText(String.format(Locale.getDefault(),"%.0f",dResto));
		    }
	    }
	    
	    // Cargamos en las cajas de texto
	    tvLin.setText(String.format(Locale.getDefault(),"%03d",item.getiNum()));
	    // The line number is zero-padded to three digits (7 becomes 007), but its view is hidden,
	    // so rows show no number.
	    tvLin.setVisibility(View.GONE);
	    tvCan.setText(MdShared.fFormataVer(item.getdCan(),item.getDeciCan()));
	    
	    // Nonzero units add a suffix after the formatted quantity: five spaces, then the units in
	    // parentheses after "Und:", formatted with 0 as the decimals argument and trimmed.
	    if (item.getdUnd()!=0) {
	    	tvCan.setText(MdShared.fFormataVer(item.getdCan(),item.getDeciCan())+"     (Und: "+ MdShared.fFormataVer(item.getdUnd(),0).trim()+")");		 	   
		} else {		 	   			
	   	    tvCan.setText(MdShared.fFormataVer(item.getdCan(),item.getDeciCan() ));
	    }
	   
	    // getLote and the four date getters must return non-null strings, since trim is called on
	    // each directly and this method catches nothing.
	    tvLot.setText(item.getLote().trim());
	    // Each date pair is hidden when its value is empty or only spaces; otherwise both views
	    // are made visible again and the trimmed text is shown.
	    if (item.getFecCad().trim().equals("")) {
	    	lblFcad.setVisibility(View.GONE);
	    	tvFcad.setVisibility(View.GONE);
	    } else {
	    	lblFcad.setVisibility(View.VISIBLE);
	    	tvFcad.setVisibility(View.VISIBLE);
	    	tvFcad.setText(item.getFecCad().trim());
	    }
	    if (item.getFecCon().trim().equals("")) {
	    	lblFcon.setVisibility(View.GONE);
	    	tvFcon.setVisibility(View.GONE);
	    } else {
	    	lblFcon.setVisibility(View.VISIBLE);
	    	tvFcon.setVisibility(View.VISIBLE);
	    	tvFcon.setText(item.getFecCon().trim());
	    }
	    if (item.getFecEnv().trim().equals("")) {
	    	lblFenv.setVisibility(View.GONE);
	    	tvFenv.setVisibility(View.GONE);
	    } else {
	    	lblFenv.setVisibility(View.VISIBLE);
	    	tvFenv.setVisibility(View.VISIBLE);
	    	tvFenv.setText(item.getFecEnv().trim());
	    }
	    if (item.getFecFab().trim().equals("")) {
	    	lblFfab.setVisibility(View.GONE);
	    	tvFfab.setVisibility(View.GONE);
	    } else {
	    	lblFfab.setVisibility(View.VISIBLE);
	    	tvFfab.setVisibility(View.VISIBLE);
	    	tvFfab.setText(item.getFecFab().trim());
	    }

	    return vi;
	}
}
