/*
 * Fills the same item_lintrastrz rows as the inventory adapter, but from TrasLinTRZ records: group
 * and remainder amounts, quantity with optional units, lot and four optional dates. The list is
 * held by reference and getItemId returns the record's getNum value. Here the quantity text is
 * written once, with the form chosen by getUnidades.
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
import jalvolix.beans.MdShared;
import jalvolix.beans.TrasLinTRZ;

public class LinTrzTrasAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<TrasLinTRZ> items;
	   
	public LinTrzTrasAdapter(Activity activity, ArrayList<TrasLinTRZ> items) {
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
	    return items.get(position).getNum();
	}	
	
	public View getView(int position, View convertView, ViewGroup parent) {
	    View vi = convertView;
	    
	    // A new view is inflated only for a null convertView, so the hide-then-show steps below
	    // are what clear values left by an earlier row.
	    if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi = inflater.inflate(R.layout.item_lintrastrz, null);
	    }
	    
	    float dAgru=0,dResto=0;
	    TrasLinTRZ item = items.get(position);
	    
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
	    
	    // Grouping appears only for a nonzero getAgru; getNomAgru gives the label text and the
	    // amount prints with no decimals, e.g. 4.0 as 4.
	    lblAgru.setVisibility(View.GONE);
	    tvAgru.setVisibility(View.GONE);
	    dAgru=item.getAgru();
	    dResto=item.getResto();
	    if(dAgru !=0) {
	    	lblAgru.setVisibility(View.VISIBLE);
		    tvAgru.setVisibility(View.VISIBLE);
		    
		    lblAgru.setText(item.getNomAgru());
		    tvAgru.setText(String.format(Locale.getDefault(),"%.0f",dAgru));
		    // The remainder pair needs both amounts nonzero; group 0 with remainder 5 keeps both
		    // pairs hidden.
		    if (dResto!=0) {
		    	lblRes.setVisibility(View.VISIBLE);
			    tvRes.setVisibility(View.VISIBLE);
			    tvRes.setText(String.format(Locale.getDefault(),"%.0f",dResto));
		    }
	    }
	    
	    // Cargamos en las cajas de texto
	    tvLin.setText(String.format(Locale.getDefault(),"%03d",item.getNum()));
	    // The padded number (12 becomes 012) is set, but the view is hidden.
	    tvLin.setVisibility(View.GONE);	    
	    // Nonzero getUnidades appends five spaces and the units in parentheses after "Und:",
	    // formatted with 0 as the decimals argument and trimmed; zero units leaves the bare
	    // quantity.
	    if (item.getUnidades()!=0) {
	    	tvCan.setText(MdShared.fFormataVer(item.getCan(),item.getDeciCan())+"     (Und: "+ MdShared.fFormataVer(item.getUnidades(),0).trim()+")");		 	   
		} else {		 	   			
	   	    tvCan.setText(MdShared.fFormataVer(item.getCan(),item.getDeciCan() ));
	    }
	    // getLote and the date getters must not return null, because trim is called directly and
	    // no exception is caught here.
	    tvLot.setText(item.getLote().trim());
	    // Blank or whitespace-only dates hide both label and value; otherwise visibility is
	    // restored, since a recycled row may have hidden it, and the trimmed value is shown.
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
