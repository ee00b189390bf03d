/*
 * Backs an Android list of TmpPagares beans, one item_lineastmppagares row per entry, showing
 * cPagare, the cFec string as stored, and the amount. getView only sets text, so recycled rows
 * need no visibility reset. The getters give callers the same three fields by position.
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
import jalvolix.beans.TmpPagares;

public class LinTmpPagaresAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<TmpPagares> TmpPagares;

	public LinTmpPagaresAdapter(Activity activity,
			ArrayList<TmpPagares> TmpPagares) {
		this.activity = activity;
		this.TmpPagares = TmpPagares;
	}

	@Override
	public int getCount() {
		return TmpPagares.size();
	}

	@Override
	public Object getItem(int position) {
		return TmpPagares.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's iInd field, not its position.
		return TmpPagares.get(position).getiInd();
	}

	public String getPagare(int position) {
		return TmpPagares.get(position).getcPagare();
	}

	public String getFecha(int position) {
		return TmpPagares.get(position).getcFec();
	}

	public float getImp(int position) {
		return TmpPagares.get(position).getdImp();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final TmpPagares bean;
		View vi;
		LinearLayout linFondo;

		TextView tvDes, tvFec, tvImp;

		vi = convertView;
		try {
			bean = TmpPagares.get(position);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.item_lineastmppagares, null);
			}

			linFondo = (LinearLayout) vi.findViewById(R.id.fondo);

			tvDes = (TextView) vi.findViewById(R.id.tvPagare); // descripción
			tvFec = (TextView) vi.findViewById(R.id.tvFecha);
			tvImp = (TextView) vi.findViewById(R.id.tvImp);

			bean.getiInd();
			tvDes.setText(bean.getcPagare());
			tvFec.setText(bean.getcFec());
			// The amount is always shown with 2 decimals through MdShared.fFormataVer, with no
			// per-entry decimal setting.
			tvImp.setText(MdShared.fFormataVer(bean.getdImp(),2));
		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
		return vi;
	}
}
