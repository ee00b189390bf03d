/*
 * Shows a day's visit order, with each OrdenDia as a row giving the customer's names, code,
 * zero-padded delivery-address number, address, status and frequency. The order number shown is
 * the row's current position plus one, not the stored order. Because onDrop and onRemove edit the
 * shared list in place, rows are renumbered on the next redraw once the caller notifies the list.
 * Aviso shows a modal message dialog through the context captured in the constructor.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.beans.OrdenDia;

public class OrdVisitaAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<OrdenDia> items;
	/**
	 * Holds the bean bound by the latest getView call and is overwritten on every row bind.
	 */
	OrdenDia item;
	int orden=0;
	int posimg;
	Context context;
	
	public OrdVisitaAdapter(Activity activity, ArrayList<OrdenDia> items) {		
		this.activity = activity;
		this.items = items;
		
		this.context = activity;
		
	}

	
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the boxed position itself, not the OrdenDia, so callers wanting the bean must use
	 * the getters or the list.
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int arg0) {
		
		return 0;
	}

	public String getcNomFis(int position) {
		return items.get(position).getcNomFis();
	}
	
	public String getcNomCom(int position) {
		return items.get(position).getcNomCom();
	}

	public String getcCodigo(int position) {
		return items.get(position).getcOrdDiaCliente();
	}

	public int getiDE(int position) {
		return items.get(position).getiOrdDiaDirEnvio();
			 
	}

    public int getiOrden(int position) {
		return items.get(position).getiOrdDiaOrden();
	}

	public String getcDireccion(int position) {
		
			return items.get(position).getcDireccion();
	
	}

	public String getcSigla(int position) {
		
		return items.get(position).getcSigla();
}
	
	public int getiRuta(int position) {
		
		return items.get(position).getiOrdDiaRuta();
}

    public String getcDias(int position) {

        return items.get(position).getcOrdDiaDia();
    }
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View vi = contentView;
		
		if (contentView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_ordvisita, null);
		}
		// The position is stored as the tag of both the row and the fiscal-name view, so listeners
		// holding either view can read it back.
		vi.setTag(new Integer(position));
		LinearLayout layout = (LinearLayout) vi.findViewById(R.id.ly1);
		
		TextView tvnomfis = (TextView) vi.findViewById(R.id.tvnombreFis);
		
		tvnomfis.setTag(new Integer(position));
		TextView tvnomcom = (TextView) vi.findViewById(R.id.tvnombreCom);
		
		TextView tvcodigo = (TextView) vi.findViewById(R.id.tvcod);
		TextView tvde = (TextView) vi.findViewById(R.id.tvde);
		TextView tvdireccion = (TextView) vi.findViewById(R.id.tvdireccion);
		TextView tvorden = (TextView) vi.findViewById(R.id.tvorden);

		TextView tvSitu = (TextView) vi.findViewById(R.id.tvsituacion);
		TextView tvFreq = (TextView) vi.findViewById(R.id.tvfreq);

		item = items.get(position);
		String cNomFis = item.getcNomFis(); 
		String cNomCom = item.getcNomCom();
		String cCod = item.getcOrdDiaCliente();
		String cDirecccion = item.getcDireccion();
		String cSigla = item.getcSigla();
		// Padded to three digits, e.g. address 7 shows as 007.
		String iDe = String.format(Locale.getDefault(), "%03d", item.getiOrdDiaDirEnvio());
		
		item.getcOrdDiaDia();
        // Status 2 and status 0 each paint the name with a colour and show a label, and status 1
        // clears the label and whitens the name. Any other value leaves the recycled row's
        // previous label and colour in place.
        if (item.getiBaja() == 2){
            tvSitu.setText("(BAJA)");
            tvSitu.setTextColor(Color.RED);
            tvnomfis.setBackgroundColor(Color.RED);
        }else if (item.getiBaja() == 0){
            tvSitu.setText("(INACTIVO)");
            tvSitu.setTextColor(Color.parseColor("#D7DF01"));
            tvnomfis.setBackgroundColor(Color.YELLOW);
        }else if (item.getiBaja() == 1){
            tvSitu.setText("");
            tvnomfis.setBackgroundColor(Color.WHITE);
        }
        tvFreq.setText("(" + item.getcFreq() + ")");

		tvnomfis.setText(cNomFis);
		tvnomcom.setText(cNomCom);

		
		tvcodigo.setText(cCod.trim());
		tvde.setText(iDe);
		
		// With a sigla the address reads "sigla/ address", e.g. "AV/ Main".
		if (cSigla.trim().equals("")) {
			tvdireccion.setText(cDirecccion);
		}else{
			
			tvdireccion.setText(cSigla+"/ "+cDirecccion);
		}
		// For example, the first row shows 001 whatever its stored order.
		tvorden.setText(String.format(Locale.getDefault(), "%03d", position+1));
		
		return vi;
	}

	
	public void onRemove(int which) {
		// Out-of-range indexes are ignored rather than throwing.
		if(which < 0 || which >= items.size()) return;
		items.remove(which);
		}

	/**
	 * Because the item is removed first, later indexes shift down and to is taken in the shortened
	 * list, e.g. moving 0 to 2 in [A,B,C] gives [B,C,A]. An out-of-range from or to throws
	 * IndexOutOfBoundsException.
	 */
	public void onDrop(int from, int to) {
		OrdenDia temp = items.get(from);
		items.remove(from);
		items.add(to, temp);
	}


	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Teradroid (Madinsa)");
		builder.setMessage(cMensaje);
		// The dialog is not cancelable, so only the button closes it.
		builder.setCancelable(false);

		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
}
