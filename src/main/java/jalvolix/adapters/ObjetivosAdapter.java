/*
 * Binds a list of Objetivos beans to list rows, drawing each as a description, a code, target and
 * achieved figures and a two-part horizontal bar whose split follows the stored percentage. The
 * list given to a constructor is kept by reference, so clear() and any outside change to it alter
 * what getCount and getView report, and clear() does not notify observers itself. The per-position
 * getters each read one field of the bean at that index, for callers that hold only a position.
 * getView inflates new rows through the activity field, which only the Activity constructor sets.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.beans.MdShared;
import jalvolix.beans.Objetivos;

public class ObjetivosAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<Objetivos> items;
	static SparseArray<Bitmap> imagenesEscaladas = new SparseArray<Bitmap>(7);
	int pi=0;
	int posi=-1;

	public ObjetivosAdapter(Activity activity, ArrayList<Objetivos> items) {		
		this.activity = activity;
				
		this.items = items;
		
	}
	public ObjetivosAdapter(View.OnTouchListener activity, ArrayList<Objetivos> items) {		
		this.items = items;
	}
	public ObjetivosAdapter(AdapterView.OnItemClickListener onItemClickListener,
			ArrayList<Objetivos> items_proximas2) {
		this.items = items_proximas2;
	}

	public int getCount() {
		return items.size();
	}
	
	public void clear(){
	    items.clear();
    }

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The row id is the bean's getiObjInd value, so ids are only as distinct as those values.
	 */
	public long getItemId(int position) {
		return items.get(position).getiObjInd();
	}
	public String getcCodigo(int position) {
		return items.get(position).getcObjArt();
	}
	public int getiPre(int position) {
		return items.get(position).getiObjPre();
	}
	public String getcDesArt(int position) {
		return items.get(position).getcObjDes();
	}
	public float getdPorcentaje(int position) {
		
		return items.get(position).getdObjPor();
	}
	public String getcTipo(int position) {
		return items.get(position).getcObjTipo();
	}
	public float getdObjetivo(int position) {
		
		return items.get(position).getdObjObjetivo();
	}
	public float getdConseguido(int position) {
		
		return items.get(position).getdObjActual();
	}
	public float getdNeto(int position) {
		
		return items.get(position).getdObjNeto();
	}
	public String getcFeIni(int position){
		return items.get(position).getcObjFeIni();
	}
	public String getcFeFin(int position) {
		
		return items.get(position).getcObjFeFin();
	}

	public String getcFeWork(int position) {
		return items.get(position).getcFechaWork();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled row is reused when the list offers one, and only a null convertView leads
		// to inflation. Every view below must therefore be set again on each call, because a
		// reused row keeps the state of its previous item.
		View vi=convertView;
        try{		
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    vi=inflater.inflate(R.layout.item_objetivos, null);
		    
		}
		 
		 TextView descripcion = (TextView)vi.findViewById(R.id.tvDescripcion);
		 TextView objetivo = (TextView)vi.findViewById(R.id.tvObjetivo);
		 TextView conseguido = (TextView)vi.findViewById(R.id.tvConseguido);
		 TextView barraOK = (TextView)vi.findViewById(R.id.textView31);
		 TextView barraRES = (TextView)vi.findViewById(R.id.textView41);
		 TextView tvCod= (TextView)vi.findViewById(R.id.tvcod);
		 TextView tvFinalizado=(TextView)vi.findViewById(R.id.tvfinalizado);
		 RatingBar ratingBar1 = (RatingBar)vi.findViewById(R.id.ratingBar1);
		 LinearLayout lyBarraCon = (LinearLayout)vi.findViewById(R.id.lyBarraCon);
		 LinearLayout lyBarraRes = (LinearLayout)vi.findViewById(R.id.lyBarraRes);
		 
		 // These are the views' own params objects. Weights are written into them and then
		 // reapplied with setLayoutParams so the new split is laid out.
		 LinearLayout.LayoutParams paramsBarraCon = (LinearLayout.LayoutParams)lyBarraCon.getLayoutParams();
		 LinearLayout.LayoutParams paramsBarraRes = (LinearLayout.LayoutParams)lyBarraRes.getLayoutParams();
		 
		 Objetivos obj =items.get(position);
		 
		 String cAux=obj.getcObjTipo();
		 float fdObjDN = obj.getdObjObjetivo();
		 float fdConsegDN = obj.getdObjActual();
		 float fdPorDN = obj.getdObjPor();
		 
		 
		 obj.getcObjFeIni();
		 String cFeFin = obj.getcObjFeFin();
		 String cFechaWork=obj.getcFechaWork();
		 
		 // Types 2, 3, 4, 6 and 7 share the blue-bar layout and type 5 gets the red one. Any other
		 // type skips both branches, so a recycled row keeps the texts, weights and visibilities
		 // it had before.
		 if (cAux.trim().equals("3") || cAux.trim().equals("2") || 
				 cAux.trim().equals("4")|| cAux.trim().equals("6")   || cAux.trim().equals("7") ) {
			 
			 lyBarraCon.setBackgroundResource(R.drawable.degradado_azul);
			 descripcion.setText(obj.getcObjDes().trim());
			 if (obj.getcObjArt().trim().equals("")){
					tvCod.setVisibility(View.GONE);
			 }else{
				 tvCod.setVisibility(View.VISIBLE);
				 String cPres="";
				 String cCod=obj.getcObjArt().trim();
				 // A presentation of -1 means none is appended. Otherwise it is zero-padded to
				 // three digits, e.g. article "A12" with 5 shows as "A12/005".
				 if(obj.getiObjPre()!=-1){
					 cPres="/"+String.format(Locale.getDefault(), "%03d", obj.getiObjPre());
				 }
				 tvCod.setText(cCod+cPres);
			 }
			 
			 objetivo.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN,2));
			 conseguido.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN,2) + "  Porc: " + MdShared.fFormataVer(fdPorDN,2) + "%");
			 
			 barraOK.setText(MdShared.fFormataVer(fdConsegDN,2));
		     // The remainder label is target minus achieved, e.g. 200 and 150 give the formatted
		     // value of 50.
		     barraRES.setText(MdShared.fFormataVer(fdObjDN-fdConsegDN,2));
		     
		     // At 100% or more the weights are fixed at 80/20, the remainder is tinted blue and
		     // emptied so the whole bar reads as complete, and the rating stars appear.
		     if (fdPorDN >= 100) {
		    	 paramsBarraCon.weight=80;
		    	 paramsBarraRes.weight=20;	
		    	 lyBarraRes.setBackgroundResource(R.drawable.degradado_azul);
				 barraRES.setText("");
				 ratingBar1.setVisibility(View.VISIBLE);
		     }else{
		    	 // Below 100% the weights are the percentage and its complement, e.g. 35 gives 35
		    	 // and 65.
		    	 paramsBarraCon.weight=fdPorDN;
		    	 paramsBarraRes.weight=100-fdPorDN;
		    	 ratingBar1.setVisibility(View.GONE);
		    	 lyBarraRes.setBackgroundResource(R.drawable.degradado_rojo);
		     }
		      
		     lyBarraCon.setLayoutParams(paramsBarraCon);
			 lyBarraRes.setLayoutParams(paramsBarraRes);
             
			 // The finished label shows only when both dates are present. Otherwise it is hidden.
			 if (cFeFin!=null && !cFeFin.trim().equals("") && cFechaWork!=null && !cFechaWork.trim().equals("")) {
				 // A plain string comparison decides whether the end date falls before the work
				 // date. This orders dates correctly only when both use the same fixed-width,
				 // most-significant-first format.
				 if (cFeFin.compareTo(cFechaWork) < 0) {
					 //Objetivo finalizado
					 tvFinalizado.setVisibility(View.VISIBLE);
				 }else{
					 tvFinalizado.setVisibility(View.GONE);
				 }
			 }else{
				 tvFinalizado.setVisibility(View.GONE);
			 }
						
		 } else if (cAux.trim().equals("5")) {
				 // Type 5 never shows the finished label. With no article code, the code field
				 // shows the net amount with a euro sign instead.
				 tvFinalizado.setVisibility(View.GONE);
				 lyBarraCon.setBackgroundResource(R.drawable.degradado_rojo);
				 descripcion.setText(obj.getcObjDes().trim());
			     
				 if (obj.getcObjArt().trim().equals("")){
					 
					 tvCod.setVisibility(View.VISIBLE);
					 tvCod.setText("Neto: " + MdShared.fFormataVer(obj.getdObjNeto(),2)+"\u20AC");
					 
				 }else {
					
					 tvCod.setVisibility(View.VISIBLE);
					 // Unlike the other branch, the presentation is not zero-padded here, e.g. 5
					 // shows as "/5".
					 tvCod.setText(obj.getcObjArt().trim() + (obj.getiObjPre()!=-1 ? "/" + String.valueOf(obj.getiObjPre()) : ""));
				 }

				 objetivo.setText("Permitido:" + MdShared.fFormataVer(fdObjDN,2)+"\u20AC");
				 conseguido.setText("Revisado:" + MdShared.fFormataVer(fdConsegDN,2) + "\u20AC Porc: " + MdShared.fFormataVer(fdPorDN,2) + "%");
				 
				 barraOK.setText(MdShared.fFormataVer(fdConsegDN,2));
				 barraRES.setText(MdShared.fFormataVer(fdObjDN-fdConsegDN,2));
				 // The 80/20 split at 100% or more matches the other branch, but here the
				 // remainder stays red and the stars stay hidden. Below 100% the remainder is
				 // blue, the reverse of the other branch's colours.
				 if (fdPorDN >= 100) {
					 paramsBarraCon.weight=80;
			    	 paramsBarraRes.weight=20;	
			    	 lyBarraRes.setBackgroundResource(R.drawable.degradado_rojo);
					 barraRES.setText("");
					 ratingBar1.setVisibility(View.GONE);
			     }else{
			    	 paramsBarraCon.weight=fdPorDN;
			    	 paramsBarraRes.weight=100-fdPorDN;
			    	 ratingBar1.setVisibility(View.GONE);
			    	 lyBarraRes.setBackgroundResource(R.drawable.degradado_azul);
			     }
			     lyBarraCon.setLayoutParams(paramsBarraCon);
				 lyBarraRes.setLayoutParams(paramsBarraRes);
		 }
	
		}catch (Exception e) {
            // Any failure while binding is only logged, and the row is still returned, possibly
            // with some fields left from an earlier item.
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
        return vi;
	}
	
	
	public void toColor(int posicion) {
		posi = posicion;
	}
	
}
