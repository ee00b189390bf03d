/*
 * Shows notification lines (opportunities, news and numeric alarms) from EEOportunidades beans,
 * styled by line type and code. Type 1 lines show only a centred bold message on a strong
 * background. Other lines show a heading for the related article, grouping or promotion lot,
 * looked up in the database given to the constructor, above the message on a lighter background.
 * Rows whose bean is not visible are hidden rather than removed, so positions keep matching the
 * list. Getters by position expose the article, presentation, grouping and lot so callers can act
 * on a row.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jalvolix.app.R;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorLotProm;
import jalvolix.beans.EEOportunidades;

public class NotificacionesAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<EEOportunidades> items;
	private SQLiteDatabase db;

	/**
	 * Public and never set here; getlastTouchedX and getlastTouchedY return these values whatever
	 * position they receive.
	 */
	public float lastTouchedX;
	public float lastTouchedY;

	public NotificacionesAdapter(Activity activity,
			ArrayList<EEOportunidades> items, SQLiteDatabase bd) {
		this.activity = activity;
		this.items = items;
		this.db = bd;
	}

	@Override
	public int getItemViewType(int position) {
		// HAY DOS TIPOS DE LINEAS EN FUNCION DE SI PERMITE O NO BORRAR
		int iPermite;
		// The flag is trimmed first, so only a value reading "0" gives type 0, and any other value
		// gives 2.
		if (items.get(position).getcPermiteAnu().trim().equals("0")) {
			iPermite = 0;
		} else {
			iPermite = 2;
		}
		return iPermite;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the bean's own id rather than the position.
		return items.get(position).getiID();
	}

	public float getlastTouchedX(int position) {
		return lastTouchedX;
	}

	public float getlastTouchedY(int position) {
		return lastTouchedY;
	}

	public String getCodigoArt(int position) {
		return items.get(position).getcArticulo();
	}

	public int getPresArt(int position) {
		return items.get(position).getiPress();
	}

	public String getcAgru(int position) {
		return items.get(position).getcAgru();
	}

	public int getiLotProm(int position) {
		return items.get(position).getiLotProm();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		EEOportunidades item = items.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_notificaciones, null);
		}

		TextView tvNom;
		tvNom = (TextView) vi.findViewById(R.id.tvDescripcion);
		TextView tvTexto;
		tvTexto = (TextView) vi.findViewById(R.id.tvTexto);

		LinearLayout fondo1 = (LinearLayout) vi.findViewById(R.id.fondo1);
		LinearLayout linearLayout1 = (LinearLayout) vi.findViewById(R.id.princ);

		if (item.getiTipoLin() == 1) { /* Tipo 1 cuando es Oportunidad, Novedad o Alarma a nivel general */

			// Only the codes OP, NT and DN set a background. Any other code keeps whatever
			// background the row had, which on a recycled row is the previous line's.
			if (item.getcTipo().trim().equals("OP")) {
				fondo1.setBackgroundResource(R.drawable.efecto_redondeo_naranja);

			} else if (item.getcTipo().trim().equals("NT")) {
				fondo1.setBackgroundResource(R.drawable.efecto_redondeo_azul);

			} else if (item.getcTipo().trim().equals("DN")) {
				fondo1.setBackgroundResource(R.drawable.efecto_redondeo_rojo);
			}
			// Visibility, gravity and height are set in both branches because a recycled view may
			// come from a row of the other type.
			tvTexto.setVisibility(View.GONE);
			tvNom.setVisibility(View.VISIBLE);
			tvNom.setGravity(Gravity.CENTER);
			tvNom.setTypeface(tvNom.getTypeface(), Typeface.BOLD);
			tvNom.setText(item.getcMess().trim());
			fondo1.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			fondo1.setGravity(Gravity.CENTER);

		} else { /* La linea es de Tipo 2 */
			tvTexto.setVisibility(View.VISIBLE);
			fondo1.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			tvNom.setGravity(Gravity.LEFT);
			fondo1.setGravity(Gravity.LEFT);

			// Leemos OPORTUNIDADES
			if (item.getcTipo().trim().equals("OP")) {
				tvNom.setVisibility(View.VISIBLE);
				fondo1.setBackgroundResource(R.drawable.efecto_redondeo_narajaclaro);

				// The heading source is chosen in order: article code first, then grouping, then
				// lot number. If all are blank or zero, the heading keeps its previous text.
				if (!item.getcArticulo().trim().equals("")) {
					// A new GestorArt is built on every bind over the shared database handle.
					GestorArt gesArt = new GestorArt(db);
					String cDes = gesArt.leeDescripcion(item.getcArticulo(),
							item.getiPress());
					tvNom.setText(item.getcArticulo().trim() + "\n" + cDes);
				} else if (!item.getcAgru().trim().equals("")) {
					String cDes = AgruProm(item.getcAgru());
					tvNom.setText(item.getcAgru().trim() + "\n" + cDes);
				} else if (item.getiLotProm() != 0) {
					GestorLotProm gesLP = new GestorLotProm(db);
					String cDes = gesLP.DescripcionLote(item.getiLotProm());
					tvNom.setText(item.getiLotProm() + "\n" + cDes);
				}

				tvNom.setTypeface(tvNom.getTypeface(), Typeface.ITALIC);
				tvTexto.setTypeface(tvTexto.getTypeface(), Typeface.BOLD);
				tvTexto.setText(item.getcMess().trim());
			}

			// Leemos NOVEDADES
			if (item.getcTipo().trim().equals("NT")) {
				tvNom.setVisibility(View.GONE);
				fondo1.setBackgroundResource(R.drawable.efecto_redondeo_azulclaro);
				tvNom.setText("");
				// News messages are shown untrimmed, unlike the other types.
				tvTexto.setText(item.getcMess());
			}

			// Leemos los DATOS NUMERICOS (ALARMAS)
			if (item.getcTipo().trim().equals("DN")) {
				tvNom.setVisibility(View.VISIBLE);
				fondo1.setBackgroundResource(R.drawable.efecto_redondeo_rojoclaro);

				if (!item.getcArticulo().trim().equals("")) {
					GestorArt gesArt = new GestorArt(db);
					String cDes = gesArt.leeDescripcion(item.getcArticulo(),
							item.getiPress());
					tvNom.setText(item.getcArticulo().trim() + "\n" + cDes);
				} else if (!item.getcAgru().trim().equals("")) {
					String cDes = AgruProm(item.getcAgru());
					tvNom.setText(item.getcAgru().trim() + "\n" + cDes);
				} else if (item.getiLotProm() != 0) {
					GestorLotProm gesLP = new GestorLotProm(db);
					String cDes = gesLP.DescripcionLote(item.getiLotProm());
					tvNom.setText(item.getiLotProm() + "\n" + cDes);
				}

				tvNom.setTypeface(tvNom.getTypeface(), Typeface.BOLD);

				// An alarm with a blank message hides the message view, so only the heading shows.
				if (!item.getcMess().trim().equals("")) {
					tvTexto.setVisibility(View.VISIBLE);
					tvTexto.setTypeface(tvTexto.getTypeface(), Typeface.ITALIC);
					tvTexto.setText(item.getcMess().trim());
				} else {
					tvTexto.setVisibility(View.GONE);
				}
			}
		}
		// Hidden rows are still counted by getCount and keep their position; only their view is
		// set to gone.
		if (item.islVisible()) {
			vi.setVisibility(View.VISIBLE);
		} else {
			vi.setVisibility(View.GONE);
		}
		return vi;
	}

	/**
	 * Looks up the grouping's name in AGPROMOS, trimming the code on both sides, so " A1 " matches
	 * a stored "A1 ". Only the first match is used. It returns an empty string when nothing
	 * matches or the query throws.
	 */
	public String AgruProm(String cAgru) {
		String cDes = "";

		try {
			String cQ = "SELECT fcAgPNombre FROM AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";
			Cursor cur = db.rawQuery(cQ, new String[] { cAgru.trim() });
			if (cur.moveToFirst()) {
				cDes = cur.getString(0);
			}
			cur.close();
		} catch (Exception e) {
			cDes = "";
		}

		return cDes;
	}
}
