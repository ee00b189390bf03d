/*
 * Backs an Android list of recharge lines (TrasLin beans) kept by reference in the caller's list,
 * so changes to that list appear after the adapter is refreshed. getItemViewType splits lines into
 * two view types by whether cRes has text. getView inflates the matching layout and fills code,
 * presentation, quantity, logistic grouping, traceability text, background and thumbnail. It also
 * wires buttons that start FrmGaleria, FrmListaTraTRZ and FrmKittDes, passing the line's data in a
 * Bundle. The position getters let callers read single fields of the line at a given position.
 */
package jalvolix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.app.FrmGaleria;
import jalvolix.app.FrmKittDes;
import jalvolix.app.FrmListaTraTRZ;
import jalvolix.app.R;
import jalvolix.beans.MdShared;
import jalvolix.beans.TrasLin;

public class LinRecaListAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<TrasLin> TrasLin;
	/**
	 * Chooses the row background in getView: 0 gives the green gradient, 1 blue and 2 red; only
	 * the four-argument constructor sets it.
	 */
	protected int piSinPreparar = 0;
	/**
	 * When true, rows hide the thumbnail and no image file is read.
	 */
	protected boolean plSimple = false;

	public LinRecaListAdapter(Activity activity, ArrayList<TrasLin> TrasLin,
			int piSP, boolean plSim) {
		this.activity = activity;
		this.TrasLin = TrasLin;
		this.piSinPreparar = piSP;
		this.plSimple = plSim;
	}

	/**
	 * piSinPreparar stays 0 here, so every row gets the green background.
	 */
	public LinRecaListAdapter(Activity activity, ArrayList<TrasLin> TrasLin,
			boolean plSim) {
		this.activity = activity;
		this.TrasLin = TrasLin;
		this.plSimple = plSim;
	}

	@Override
	public int getCount() {
		return TrasLin.size();
	}

	@Override
	public Object getItem(int position) {
		return TrasLin.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the line's iInd field, not its position.
		return TrasLin.get(position).getiInd();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		String cRes = TrasLin.get(position).getcRes();
		// A null or blank cRes gives type 0 and any other text gives type 1, the same test getView
		// uses to choose between item_lineasrecarga and item_lineasregu.
		return (cRes == null || cRes.trim().equals("")) ? 0 : 1;
	}

	public int getNum(int position) {
		return TrasLin.get(position).getiNum();
	}

	public int getLinea(int position) {
		return TrasLin.get(position).getiLin();
	}

	public String getArticulo(int position) {
		return TrasLin.get(position).getcArti();
	}

	public int getPress(int position) {
		return TrasLin.get(position).getiPress();
	}

	public String getDesc(int position) {
		return TrasLin.get(position).getcDes();
	}

	public String getRes(int position) {
		return TrasLin.get(position).getcRes();
	}

	public String getTipoArt(int position) {
		return TrasLin.get(position).getcTipoArt();
	}

	public float getCanLog(int position) {
		return TrasLin.get(position).getdCANLog();
	}

	public float getCan(int position) {
		return TrasLin.get(position).getdCantidad();
	}

	public float getUnd(int position) {
		return TrasLin.get(position).getdUnidades();
	}

	public int getDeciCan(int position) {
		return TrasLin.get(position).getiDeciCan();
	}

	public String getImagen(int position) {
		return TrasLin.get(position).getcImagen();
	}

	public String getTrz(int position) {
		return TrasLin.get(position).getcTrz();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final TrasLin bean;
		View vi;
		LinearLayout linFondo;
		TextView tvDes, tvcantidad, tvlote, tvlin, tvcodigo, tvprese, tvRes, tvLog, tvRegu, lbCod, lbPres, lbCan, lbRes, lbLog;

		String cNumLote = "";
		float dCan, dDivi, dAgru, dResto, dTotal;
		ImageButton iv1;
		Button btInfo, btKits;
		boolean lNeg;
		vi = convertView;

		try {
			bean = TrasLin.get(position);
			// The layout is picked only when inflating. A recycled convertView always has the
			// layout of the current line's view type (with or without cRes text).
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (!bean.getcRes().trim().equals("")) {
					vi = inflater.inflate(R.layout.item_lineasregu, null);
				} else {
					vi = inflater.inflate(R.layout.item_lineasrecarga, null);
				}
			}

			linFondo = (LinearLayout) vi.findViewById(R.id.fondo);

			tvDes = (TextView) vi.findViewById(R.id.tvDescripcion); // descripción
			tvcantidad = (TextView) vi.findViewById(R.id.tvCantidad);
			tvlote = (TextView) vi.findViewById(R.id.tvInf);
			lbLog = (TextView) vi.findViewById(R.id.lblLog);
			tvLog = (TextView) vi.findViewById(R.id.tvLog);
			lbRes = (TextView) vi.findViewById(R.id.lblRes);
			tvRes = (TextView) vi.findViewById(R.id.tvRes);

			// tvRegu is looked up and shown only for lines with cRes text, the same test that
			// chose the item_lineasregu layout.
			if (!bean.getcRes().trim().equals("")) {
				tvRegu = (TextView) vi.findViewById(R.id.tvRegu);
				tvRegu.setVisibility(View.VISIBLE);
				tvRegu.setText(bean.getcRes());
			}
			tvlin = (TextView) vi.findViewById(R.id.tvLin);
			tvcodigo = (TextView) vi.findViewById(R.id.tvCodigo);
			tvprese = (TextView) vi.findViewById(R.id.tvpres);

			iv1 = (ImageButton) vi.findViewById(R.id.imagen);
			btInfo = (Button) vi.findViewById(R.id.btninfo);
			btKits = (Button) vi.findViewById(R.id.btnKitt);
			lbCod = (TextView) vi.findViewById(R.id.textView3);
			lbPres = (TextView) vi.findViewById(R.id.textView4);
			lbCan = (TextView) vi.findViewById(R.id.textView1);

			bean.getiLin();
			tvlin.setVisibility(View.GONE);

			tvDes.setText(bean.getcDes());
			String cTipoArt = bean.getcTipoArt();

			btInfo.setVisibility(View.GONE);

			// Article code "***" marks a row without an article: labels, quantities and thumbnail
			// are hidden and the description turns blue.
			if (bean.getcArti().trim().equals("***")) {
				lbCod.setVisibility(View.GONE);
				lbPres.setVisibility(View.GONE);
				lbCan.setVisibility(View.GONE);

				lbLog.setVisibility(View.GONE);
				tvDes.setTextColor(Color.parseColor("#50C0D9"));
				tvcodigo.setText("(Lote Promocional " + cNumLote + ")");
				tvprese.setText("");
				tvcantidad.setText("");
				tvlote.setText("");
				tvLog.setText("");
				iv1.setVisibility(View.GONE);
			} else {
				lbCod.setVisibility(View.VISIBLE);
				lbPres.setVisibility(View.VISIBLE);
				lbCan.setVisibility(View.VISIBLE);
				btInfo.setVisibility(View.VISIBLE);
				iv1.setVisibility(View.VISIBLE);

				tvDes.setTextColor(Color.parseColor("#000000"));
				tvcodigo.setText(bean.getcArti().trim());
				// %03d zero-pads the presentation to three digits, e.g. 7 becomes "007".
				tvprese.setText("" + String.format(Locale.getDefault(), "%03d",bean.getiPress()));
				tvcantidad.setText(MdShared.fFormataVer(bean.getdCantidad(),
						bean.getiDeciCan()));
				dDivi = 0;
				dAgru = 0;
				dResto = 0;
				lNeg = false;
				dCan = bean.getdCantidad();
				// dDivi is the number of units in one logistic group, the product of multiple,
				// commercial units and logistic units. A zero in either unit field gives 0, which
				// turns the grouping display off. E.g. 1 × 6 × 4 = 24.
				if ((bean.getdArtUndLog() == 0) || (bean.getdArtUndCom() == 0))
					dDivi = 0;
				else
					dDivi = bean.getdArtMult() * bean.getdArtUndCom()
							* bean.getdArtUndLog();
				if (dDivi != 0) {
					// The sign is removed before dividing and restored afterwards, so -50 with
					// dDivi 24 gives dAgru -2 and dResto -2.
					if (dCan < 0) {
						lNeg = true;
						dCan = 0 - dCan;
					}
					// The int cast truncates: 50 / 24 gives 2 whole groups, and 50 % 24 leaves 2
					// units.
					dAgru = (int) (dCan / dDivi);
					dResto = dCan % dDivi;
					if (lNeg) {
						dTotal = 0 - dCan;
						dAgru = 0 - dAgru;
						dResto = 0 - dResto;
					}
				}
				// With at least one whole group, tvLog shows the group count under the cArtAgLog
				// label. The remainder views are hidden first and shown again only when dResto is
				// not zero. With no whole group, e.g. 20 units with dDivi 24, all four grouping
				// views are hidden.
				if (dAgru != 0) {
					lbRes.setVisibility(View.GONE);
					tvRes.setVisibility(View.GONE);
					lbLog.setVisibility(View.VISIBLE);
					tvLog.setVisibility(View.VISIBLE);

					lbLog.setText(bean.getcArtAgLog());
					tvLog.setText(String.format(Locale.getDefault(), "%.0f", dAgru));
					if (dResto != 0) {
						lbRes.setVisibility(View.VISIBLE);
						tvRes.setVisibility(View.VISIBLE);

						tvRes.setText(String.format(Locale.getDefault(), "%.0f", dResto));
					}
				} else {
					lbLog.setVisibility(View.GONE);
					tvLog.setVisibility(View.GONE);
					lbRes.setVisibility(View.GONE);
					tvRes.setVisibility(View.GONE);
				}
				// Only cTipoArt "6" shows the kit button.
				if (cTipoArt.trim().equals("6")) // Es Kitt
					btKits.setVisibility(View.VISIBLE);
				else
					btKits.setVisibility(View.GONE);

				// btInfo, made visible above, is hidden again here and shown only for cTrz "MAS".
				btInfo.setVisibility(View.GONE);
				tvlote.setText("");

				// cTrz "MAS" shows the traceability button; "1", "0" or blank show nothing. Any
				// other value appears in parentheses in tvlote, e.g. "L12" becomes "(L12)".
				if (bean.getcTrz().trim().equals("MAS"))
					btInfo.setVisibility(View.VISIBLE);
				else if (bean.getcTrz().trim().equals("1")
						|| bean.getcTrz().trim().equals("0")
						|| bean.getcTrz().trim().equals("")) {
				} else {
					tvlote.setText("(" + bean.getcTrz() + ")");
				}

				// Values other than 0, 1 and 2 leave the background as the inflated or recycled
				// view already had it.
				if (piSinPreparar == 0)
					linFondo
							.setBackgroundResource(R.drawable.degradado_verdeclaro);
				else if (piSinPreparar == 1)
					linFondo
							.setBackgroundResource(R.drawable.degradado_azulclaro);
				else if (piSinPreparar == 2)
					linFondo
							.setBackgroundResource(R.drawable.degradado_rojoclaro);

				if (this.plSimple == false) {
					String cPath, nom;
					String ruta_imagen;
					cPath = MdShared.FormaPathIMG(vi.getContext());
					nom = bean.getcImagen();
					// A null image name falls back to "no.jpg" under the image folder returned by
					// MdShared.FormaPathIMG.
					if (nom == null) 
						ruta_imagen = "no.jpg";
					else 
						ruta_imagen = bean.getcImagen().trim(); 
					File imagenArchivo = new File(cPath + ruta_imagen);
					if (imagenArchivo.exists()) {
						float fileSizeInMB = imagenArchivo.length() / 1024f / 1024f;
						// Files over 0.9 MB get the placeholder instead of being decoded. Smaller
						// files are decoded with inSampleSize 4, which gives a quarter of the
						// width and height, or 1/16 of the pixels.
						if (fileSizeInMB > 0.9) {
							iv1.setImageResource(R.drawable.no);
						} else {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 4;
							Bitmap myBitmap = BitmapFactory.decodeFile(
									imagenArchivo.getAbsolutePath(), options);
							iv1.setImageBitmap(myBitmap);
						}
					} else {
						iv1.setImageResource(R.drawable.no); 
					}
				} else {
					iv1.setVisibility(View.GONE);
				}
				// Tapping the thumbnail opens FrmGaleria with the article code and presentation.
				iv1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String Codigo;
						Integer iPress;
						Intent i;
						ImageButton img = (ImageButton) v;
						Codigo = bean.getcArti();
						iPress = bean.getiPress();
						i = new Intent(v.getContext(), FrmGaleria.class);
						Bundle b = new Bundle();
						b.putString("ARTICULOS", Codigo);
						b.putInt("Presentacion", iPress);
						i.putExtras(b);
						activity.startActivity(i);
					}
				});
			}
			// Opci is "2" for lines with cRes text and "1" otherwise, and Recarga carries the
			// line's iNum. The listener is set on every row, but the button is visible only for
			// cTrz "MAS".
			btInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i;
					String cOpci;
					cOpci = "1";
					if (!bean.getcRes().trim().equals(""))
						cOpci = "2";
					i = new Intent(v.getContext(), FrmListaTraTRZ.class);
					Bundle b = new Bundle();
					b.putInt("Recarga", bean.getiNum());
					b.putInt("Linea", bean.getiLin());
					b.putString("Descripcion", bean.getcDes());
					b.putInt("Decican", bean.getiDeciCan());
					b.putString("Articulo", bean.getcArti());
					b.putInt("Press", bean.getiPress());
					b.putString("Opci", cOpci);
					i.putExtras(b);
					activity.startActivity(i);
				}
			});

			// Opens FrmKittDes with the line's article, presentation and description.
			btKits.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i;
					i = new Intent(v.getContext(), FrmKittDes.class);
					Bundle b = new Bundle();
					b.putString("Articulo", bean.getcArti());
					b.putInt("Press", bean.getiPress());
					b.putString("Des", bean.getcDes());
					i.putExtras(b);
					activity.startActivity(i);
				}
			});
		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
		return vi;
	}
}
