/*
 * Turns a list of WSEstCli records into rows of the item_wsconsumos layout, one row per entry.
 * Each row shows the name, the trimmed article code, the presentation padded to three digits, the
 * quantity, and the amount in euros. The adapter keeps a reference to the list it was given and
 * reads it on every call.
 */
package jalvolix.WeService.WSAdapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.WeService.WSBeans.WSEstCli;
import jalvolix.app.R;

public class WSConsumosAdapter extends BaseAdapter{

	protected Activity activity;
	protected ArrayList<WSEstCli> tmpEstCli;
	
	public WSConsumosAdapter(Activity activity, ArrayList<WSEstCli> tmpEstCli) {
		this.activity=activity;
		this.tmpEstCli=tmpEstCli;
	}

	@Override
	public int getCount() {
		return tmpEstCli.size();
	}

	@Override
	public Object getItem(int position) {
		return tmpEstCli.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;

		// A recycled row is reused as it is; all five text fields are overwritten below, so no
		// value from an earlier position survives.
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_wsconsumos, null);
		}
		TextView tvDes = (TextView) vi.findViewById(R.id.tvDes);
		TextView tvCod = (TextView) vi.findViewById(R.id.tvCodigo);
		TextView tvPrs = (TextView) vi.findViewById(R.id.tvprese);
		TextView tvCan = (TextView) vi.findViewById(R.id.tvCan);
		TextView tvImp = (TextView) vi.findViewById(R.id.tvImp);

		tvDes.setText(tmpEstCli.get(position).getcNom());
		tvCod.setText(tmpEstCli.get(position).getcArt().trim());
		// The presentation string must parse as an int: "7" becomes "007", while non-numeric text
		// throws NumberFormatException out of getView.
		tvPrs.setText(String.format(Locale.getDefault(),"%03d",Integer.parseInt(tmpEstCli.get(position).getcPrs())));
		tvCan.setText("Cantidad: "+tmpEstCli.get(position).getcCanti());
		tvImp.setText("Importe: "+tmpEstCli.get(position).getcImpor()+"\u20ac");

		return vi;
	}
}
