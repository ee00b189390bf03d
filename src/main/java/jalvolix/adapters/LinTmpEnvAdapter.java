/*
 * Backs an Android list of TmpEnvase beans using a single row layout, item_lineasenv. getView
 * binds code, presentation, description, the dCanEnt quantity and the dFianza amount. The getters
 * let callers read other fields of the line at a position, such as dCanCamb, dCanDepo, dCanVenta,
 * dPrecio, dImpo, dTarCli and dFianCli.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.R;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpEnvase;

public class LinTmpEnvAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<TmpEnvase> TmpEnvase;

	public LinTmpEnvAdapter(Activity activity, ArrayList<TmpEnvase> TmpEnvase) {
		this.activity = activity;
		this.TmpEnvase = TmpEnvase;
	}

	@Override
	public int getCount() {
		return TmpEnvase.size();
	}

	@Override
	public Object getItem(int position) {
		return TmpEnvase.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the line's iInd field, not its position.
		return TmpEnvase.get(position).getiInd();
	}

	public String getArticulo(int position) {
		return TmpEnvase.get(position).getcCod();
	}

	public int getPress(int position) {
		return TmpEnvase.get(position).getiPres();
	}

	public String getDesc(int position) {
		return TmpEnvase.get(position).getcDes();
	}

	public String getTiV(int position) {
		return TmpEnvase.get(position).getcTiv();
	}

	public String getDtopp(int position) {
		return TmpEnvase.get(position).getcDtoPP();
	}

	public String getSwDep(int position) {
		return TmpEnvase.get(position).getcSwDep();
	}

	public float getCanEnt(int position) {
		return TmpEnvase.get(position).getdCanEnt();
	}

	public float getCanCamb(int position) {
		return TmpEnvase.get(position).getdCanCamb();
	}

	public float getCanDepo(int position) {
		return TmpEnvase.get(position).getdCanDepo();
	}

	public float getCanVta(int position) {
		return TmpEnvase.get(position).getdCanVenta();
	}

	public float getPreci(int position) {
		return TmpEnvase.get(position).getdPrecio();
	}

	public float getFia(int position) {
		return TmpEnvase.get(position).getdFianza();
	}

	public float getImpo(int position) {
		return TmpEnvase.get(position).getdImpo();
	}

	public float getTarCli(int position) {
		return TmpEnvase.get(position).getdTarCli();
	}

	public float getFiaCli(int position) {
		return TmpEnvase.get(position).getdFianCli();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final TmpEnvase bean;
		View vi;
		TextView tvDes, tvcantidad, tvprecio;
		TextView tvcodigo, tvprese;
		TextView lbCod, lbPres, lbCan, lbPre;
		Button btInfo;
		vi = convertView;
		try {
			// Every row uses the same layout, so any recycled convertView is reused as it is.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.item_lineasenv, null);
			}
			bean = TmpEnvase.get(position);

			tvDes = (TextView) vi.findViewById(R.id.tvDescripcion);
			tvcantidad = (TextView) vi.findViewById(R.id.tvCantidad);
			tvprecio = (TextView) vi.findViewById(R.id.tvPrecio);
			tvcodigo = (TextView) vi.findViewById(R.id.tvCodigo);
			tvprese = (TextView) vi.findViewById(R.id.tvpres);
			btInfo = (Button) vi.findViewById(R.id.btninfo);
			lbCod = (TextView) vi.findViewById(R.id.textView3);
			lbPres = (TextView) vi.findViewById(R.id.textView4);
			lbCan = (TextView) vi.findViewById(R.id.textView1);
			lbPre = (TextView) vi.findViewById(R.id.textView2);

			tvDes.setText(bean.getcDes()); // descripción

			// Labels are set visible on every call because a recycled row keeps whatever state the
			// previous line left on it.
			lbCod.setVisibility(View.VISIBLE);
			lbPres.setVisibility(View.VISIBLE);
			lbCan.setVisibility(View.VISIBLE);
			lbPre.setVisibility(View.VISIBLE);
			btInfo.setVisibility(View.VISIBLE);

			tvDes.setTextColor(Color.parseColor("#000000"));
			tvcodigo.setText(bean.getcCod().trim());
			// Presentation is printed with %d and no padding, e.g. 7 stays "7".
			tvprese.setText("" + String.format(java.util.Locale.getDefault(), "%d", bean.getiPres()));
			// The quantity uses the line's DeciCan decimals and the dFianza amount uses DeciPre,
			// both formatted through MdShared.fFormataVer.
			tvcantidad.setText(MdShared.fFormataVer(bean.getdCanEnt(),
					bean.getDeciCan()));
			tvprecio.setText(MdShared.fFormataVer(bean.getdFianza(),
					bean.getDeciPre()));
			// btInfo gets its background but ends hidden, because this GONE follows the VISIBLE
			// set above.
			btInfo.setBackgroundResource(R.drawable.efecto_infart);
			btInfo.setVisibility(View.GONE);
		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
		return vi;
	}
}
