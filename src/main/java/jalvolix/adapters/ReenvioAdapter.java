/*
 * Shows TmpReenvio records, each holding either an order or a collection, in one list. A null
 * collection document marks an order row, which gets a light-blue background and order totals. Any
 * other value marks a collection row, which gets a light-green background and the collection's own
 * document, name and amounts. The getters return single fields of the record at a position. Rows
 * are inflated through the activity while drawables are read through the separate context, so both
 * must be non-null.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpReenvio;

public class ReenvioAdapter extends BaseAdapter {
	
	protected Activity activity;
	protected ArrayList<TmpReenvio> items;
	Context context;
	

	public ReenvioAdapter(Activity activity, ArrayList<TmpReenvio> items,Context context) {
		this.activity = activity;
		this.items = items;
		this.context=context;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}
 
	public long getItemId(int position) {
		return items.get(position).getId();
	}
	

	public String getcPedido(int position) {
		return items.get(position).getcPedido();
	}
	
	public String getcNomFis(int position) {
		return items.get(position).getcNomFis();
	}
	
	public float getdTotal(int position) {
		 return items.get(position).getdTotal();
	}
	
	public String getcCobDocum(int Position) {
		return items.get(Position).getcCobDocum();
	}
	
	
	public int getiEjer(int position) {
		return items.get(position).getiEje();
	}

	public String getcSer(int position) {
		return items.get(position).getcSerie();
	}
	
	public int getiCentro(int position) {
		return items.get(position).getiCentro();
	}
    
	public int getiTer(int position) {
		return items.get(position).getiTermi();
	}
	
	public float getdNum(int position) {
		return items.get(position).getdNumero();
	}
	
	public String getcCliente(int position) {
		return items.get(position).getcCliente();
	}
	
	public int getiDE(int position) {
		return items.get(position).getiDE();
	}


	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View vi = contentView;

		if (contentView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_verreenvio, null);
		}

		// These two labels are looked up outside the branches because both branches toggle them.
		// lblpedido holds the view with id lblcobrado.
		TextView lblpedido = (TextView) vi.findViewById(R.id.lblcobrado);
		TextView lblEfectivo = (TextView) vi.findViewById(R.id.lblEfectivo);

		TmpReenvio item = items.get(position);
		String cobro=item.getcCobDocum();
		String cPedido=item.getcPedido();
		//Pedidos de Venta
		if (cobro==null){
			
			LinearLayout lblColor = (LinearLayout) vi.findViewById(R.id.fondo);
			lblColor.setBackground(this.context.getResources()
					.getDrawable(R.drawable.degradado_azulclaro));
			TextView tvpedido = (TextView) vi.findViewById(R.id.tvpedido);
			TextView tvnomfis = (TextView) vi.findViewById(R.id.tvcliente);
			TextView tvtotal = (TextView) vi.findViewById(R.id.tvtotal);
			TextView tvcobrado = (TextView) vi.findViewById(R.id.tvcobrado);
			TextView tvefectivo = (TextView) vi.findViewById(R.id.tvefectivo);
			TextView tvNomCom = (TextView) vi.findViewById(R.id.tvcomercial);
			
		
			 tvpedido.setText(item.getcPedido());
			 tvnomfis.setText(item.getcNomFis());
			 tvNomCom.setText(item.getcNomCom());
			 tvtotal.setText(MdShared.fFormataVer(item.getdTotal(),2));
			 tvcobrado.setText(MdShared.fFormataVer(item.getdFacCobrado(), 2));
			 tvefectivo.setText(MdShared.fFormataVer(item.getdFacEfectivo(), 2));
			 
			 
			 // Orders whose number starts with "PV" hide the collected and cash fields and their
			 // labels, and other orders show them. A number shorter than two characters throws
			 // StringIndexOutOfBoundsException, which nothing here catches.
			 if(cPedido.substring(0,2).equals("PV")){
				    
			    	 tvcobrado.setVisibility(View.GONE);
					 tvefectivo.setVisibility(View.GONE);
					 lblpedido.setVisibility(View.GONE);
					 lblEfectivo.setVisibility(View.GONE);
			     }else{
			    	 tvcobrado.setVisibility(View.VISIBLE);
					 tvefectivo.setVisibility(View.VISIBLE);
					 lblpedido.setVisibility(View.VISIBLE);
					 lblEfectivo.setVisibility(View.VISIBLE);
			    	 
			     }
			

			
		}else{
			//Cobros
			
			LinearLayout lblColor = (LinearLayout) vi.findViewById(R.id.fondo);
			lblColor.setBackground(this.context.getResources()
					.getDrawable(R.drawable.degradado_verdeclaro));
			TextView tvpedido = (TextView) vi.findViewById(R.id.tvpedido);
			TextView tvnomfis = (TextView) vi.findViewById(R.id.tvcliente);
			
			TextView tvNomCom = (TextView) vi.findViewById(R.id.tvcomercial);
			
			TextView tvtotal = (TextView) vi.findViewById(R.id.tvtotal);
			TextView tvcobrado = (TextView) vi.findViewById(R.id.tvcobrado);
			TextView tvefectivo = (TextView) vi.findViewById(R.id.tvefectivo);
			
			 // Set visible explicitly because a recycled row may come from an order row that hid
			 // them.
			 tvcobrado.setVisibility(View.VISIBLE);
			 tvefectivo.setVisibility(View.VISIBLE);
			 lblpedido.setVisibility(View.VISIBLE);
			 lblEfectivo.setVisibility(View.VISIBLE);
			 
			 // The document, name and amounts come from the collection fields, but the commercial
			 // name uses the same getcNomCom as order rows.
			 tvpedido.setText(item.getcCobDocum());
			 tvnomfis.setText(item.getcCobNomFis());
			 tvNomCom.setText(item.getcNomCom());
			  tvtotal.setText(MdShared.fFormataVer(item.getdCobTotal(), 2));
			 tvcobrado.setText(MdShared.fFormataVer(item.getdCobCobrado(), 2));
			 tvefectivo.setText(MdShared.fFormataVer(item.getdCobEfectivo(), 2));
			
			
		}
		
		return vi;
	}
	
	

}
