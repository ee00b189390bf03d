/*
 * Shows a list of WSHisFac invoice records as rows of item_wsfacturas, with the trimmed document
 * number, the trimmed date and the amount in euros. Each row also gets an info button that opens
 * FrmListaConsuCli for that invoice. The adapter reads the list reference it was given, and the
 * button's listener is rebuilt on every bind, so it follows the row's current position.
 */
package jalvolix.WeService.WSAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jalvolix.WeService.WSBeans.WSHisFac;
import jalvolix.app.FrmListaConsuCli;
import jalvolix.app.R;

public class WSHisFacAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<WSHisFac> tmpHisFac;

	public WSHisFacAdapter(Activity activity, ArrayList<WSHisFac> tmpHisFac) {
		this.activity = activity;
		this.tmpHisFac = tmpHisFac;
	}

	@Override
	public int getCount() {
		return tmpHisFac.size();
	}

	@Override
	public Object getItem(int position) {
		return tmpHisFac.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A reused row keeps its old views, so the texts and the click listener below are replaced
		// on every call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_wsfacturas, null);
		}
		TextView tvDoc = (TextView) vi.findViewById(R.id.tvDoc);
		TextView tvFea = (TextView) vi.findViewById(R.id.tvFecha);
		TextView tvImp = (TextView) vi.findViewById(R.id.tvImp);
		Button btnInfo = (Button) vi.findViewById(R.id.btnInfo);

		tvDoc.setText(tmpHisFac.get(position).getPcNum().trim());
		tvFea.setText(tmpHisFac.get(position).getPcFea().trim());
		tvImp.setText(tmpHisFac.get(position).getPdImp() + "\u20ac");

		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record is looked up by the captured position when the click happens, so it
				// reflects the list's contents at that moment rather than at bind time.
				WSHisFac wsHF = tmpHisFac.get(position);
				Intent intent = new Intent(activity, FrmListaConsuCli.class);
				Bundle bundle = new Bundle();
				bundle.putString("cCli", "");
				// The extras pass an empty client code and iDE 0 together with the invoice itself,
				// which travels as a Parcelable under the key "factura".
				bundle.putInt("iDE",0);
				bundle.putInt("iLis",3);//Contemplo desde Factura
				bundle.putParcelable("factura",wsHF);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		return vi;
	}

}
