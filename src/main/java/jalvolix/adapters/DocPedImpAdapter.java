/*
 * Shows a list of PedImpCAB headers using the same item_dorecogido row layout as the line adapter,
 * filling in the order number, a sale or return label, the customer code and names, and the
 * delivery address. Each getView call refills a possibly recycled row, and text colours saved in
 * the views' tags are restored when the highlight does not apply. Each row's info button gets a
 * listener that opens FrmTotales with the header's key fields in a Bundle.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmTotales;
import jalvolix.app.R;
import jalvolix.beans.PedImpCAB;

public class DocPedImpAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<PedImpCAB> items;
	protected boolean plPediImp=true;
	  public DocPedImpAdapter(Activity activity, ArrayList<PedImpCAB> items) {
	        this.activity = activity;
	        this.items = items;
	  }

	    @Override
	    public int getCount() 
	    {
	        return items.size();
	    }

	    @Override
	    public Object getItem(int position) 
	    {
	        return items.get(position);
	    }

	    @Override
	    public long getItemId(int position) 
	    {
	        // The row id is the header's own id rather than its list position.
	        return items.get(position).get_id();
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View vi = convertView;
	        if (convertView == null) vi = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_dorecogido, null);
  
        TextView tvNom = (TextView) vi.findViewById(R.id.tvpedido);
        TextView tvTip = (TextView) vi.findViewById(R.id.tvdocdoc);
        TextView tvVD = (TextView) vi.findViewById(R.id.tvtipo);
        // The original colours are saved only on the first bind, before any red highlight, so that
        // a recycled row can get them back later.
        if (tvTip.getTag() == null) tvTip.setTag(tvTip.getTextColors());
        if (tvVD.getTag() == null) tvVD.setTag(tvVD.getTextColors());
        TextView tvNomFis = (TextView) vi.findViewById(R.id.tvfiscal);
        TextView tvNomCom = (TextView) vi.findViewById(R.id.tvcomercial);
        TextView tvCod = (TextView) vi.findViewById(R.id.tvcodigo);
        TextView tvDE = (TextView) vi.findViewById(R.id.tvde);
        TextView tvDEnt = (TextView) vi.findViewById(R.id.tvDEnt);
        Button btInfo = (Button) vi.findViewById(R.id.btninfo);
        btInfo.setVisibility(View.GONE);
        // This layout uses tvCan only in the line adapter, so it is hidden here.
        TextView tvCan = (TextView) vi.findViewById(R.id.tvCan);		// texto al final de linea
        LinearLayout layout = (LinearLayout) vi.findViewById(R.id.lycolor);
        tvCan.setVisibility(View.GONE);
	        
			PedImpCAB oPedImp = items.get(position);

			tvNom.setText(oPedImp.getcPedido());
		
		    String cDoc = "Pedido";
		    
			// Any type other than "V" is labelled as a return. A non-blank supplier adds the
			// "(NE)" prefix, and customer type 9 appends " Detall", giving for example "(NE)Venta
			// Detall".
			String cTipo="Venta";
			if (!oPedImp.getcTipoDoc().equals("V")) cTipo="Devoluci\u00f3n";
			if (!oPedImp.getcProveedor().trim().equals("") && cDoc.trim().equals("Pedido")) cTipo="(NE)"+cTipo;			

		    if (cDoc.trim().equals("Anulado")){
				tvTip.setText("(ANULADO)");
				tvTip.setTextColor(Color.BLUE);
				tvVD.setText("");
		    }
		    else
		    {
		        	tvTip.setText("(  Pedido  )");
				if (oPedImp.getiTipoCli() == 9)	cTipo=cTipo +" Detall";
				tvVD.setText(cTipo);
                // When the cDos flag is "1", both labels are shown in red. Otherwise the colours
                // saved in the tags are restored.
                if (oPedImp.getcDos().trim().equals("1"))
                {
                    tvTip.setTextColor(Color.RED);
                    tvVD.setTextColor(Color.RED);
                }
                else
                {
                    tvTip.setTextColor((ColorStateList) tvTip.getTag());
                    tvVD.setTextColor((ColorStateList) tvVD.getTag());
                }


		    }
			
			tvCod.setText(oPedImp.getcCliente().trim());
	    	
		    tvDE.setText(String.format(Locale.getDefault(),"%03d",oPedImp.getiDE()));
		
		    String cNomF=oPedImp.getcNomFis().trim();
		    String cNomC=oPedImp.getcNomCom().trim();
		    tvNomFis.setText(cNomF);
		    if (cNomC.trim().equals(""))
		     tvNomCom.setText("");
		    else
		    	tvNomCom.setText("(" + cNomC + ")");

	    	tvDEnt.setText(oPedImp.getcDirEnt());

			// The listener keeps this row's oPedImp, but btInfo was set to GONE above, so it only
			// fires if the button is made visible.
			btInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent tot = new Intent(view.getContext(), FrmTotales.class);
						
					Bundle bundleT = new Bundle();
					bundleT.putString("pedido", oPedImp.getcPedido() );
					bundleT.putInt("ejercicio", oPedImp.getiEje() );
					bundleT.putString("serie", oPedImp.getcSerie());	
	    			bundleT.putInt("centro", oPedImp.getiCentro() );
	    			// The terminal number is zero-padded to two digits, so 3 becomes "03".
	    			bundleT.putString("emisor", String.format(Locale.getDefault(),"%02d",oPedImp.getiTermi() ) );	   
					bundleT.putFloat("numero", oPedImp.getdNumero() );
					// Passes SWDocReco "1" along with the order key to FrmTotales.
					bundleT.putString("SWDocReco", "1" );

					tot.putExtras(bundleT);   // agregamos la variable al intent
					activity.startActivity(tot);
		  		}
			});
		
		return vi;
	}
}
