/*
 * Binds each row of a list view to one item from one of two lists, either PedidosLin lines or
 * AlbCirLin lines, depending on which constructor built the adapter. The constructor sets mode
 * flags once, and getCount, getItem, getItemId and getView read those flags on every call to pick
 * the list, the row layout and which fields are shown or hidden. getView formats quantities,
 * prices, discounts and grouping counts, builds an information message from promotion and status
 * fields, and loads a thumbnail from disk. Button listeners start FrmGaleria, FrmInfoLinea,
 * FrmKittDes or FrmListaPedTRZ with the clicked line's fields packed into a Bundle.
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
import jalvolix.app.FrmInfoLinea;
import jalvolix.app.FrmKittDes;
import jalvolix.app.FrmListaPedTRZ;
import jalvolix.app.R;
import jalvolix.beans.AlbCirLin;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

/**
 * Holds the caller's lists by the references passed in, so later changes to those lists show up on
 * the next getCount and getView without any copy being made here.
 */
public class LinPedListAdapter extends BaseAdapter {
	protected Activity activity;
	/**
	 * Set by every constructor except the AlbCirLin one; in that mode it stays null.
	 */
	protected  ArrayList<PedidosLin> PedidosLin;
	/**
	 * Set only by the AlbCirLin constructor; in every other mode it stays null.
	 */
	protected ArrayList<AlbCirLin> AlbLin;
	/**
	 * When 1, the info button is hidden at the end of binding, overriding any earlier visibility
	 * set in getView.
	 */
	protected int	 		iLinInfo = 0;
	/**
	 * When true, the row's image button is hidden instead of loading a picture file.
	 */
	protected boolean       plSimple = false;
	protected float       pdRenta = 0;
	/**
	 * When true, the price text gets the cost appended, the row background follows the line's
	 * image field, the picture is hidden and the CANLog value is appended to the message.
	 */
	protected boolean       plRenta = false;
	/**
	 * Chosen at inflation time; since it never changes after construction, recycled views always
	 * match the layout the bind code expects.
	 */
	protected boolean       plCompleta = false;
	/**
	 * Decides, in every list method, whether AlbLin or PedidosLin is read; only the AlbCirLin
	 * constructor sets it true.
	 */
	protected boolean       plAlbCir = false;
	/**
	 * When this is "1", the info button is hidden on every non-promo row.
	 */
	protected String        pcDtoMercancia="0";

	/**
	 * In this mode the PedidosLin-based getters below throw NullPointerException, because
	 * PedidosLin is never assigned.
	 */
	public LinPedListAdapter(Activity activity, ArrayList<AlbCirLin> AlbLin) {
		this.activity = activity;
		this.AlbLin = AlbLin;
		plAlbCir = true;
	}
	/**
	 * Rentability mode; the float is stored but getView's layout choice still depends only on
	 * plCompleta and plAlbCir.
	 */
	public LinPedListAdapter(Activity activity, ArrayList<PedidosLin> PedidosLin, float rdRenta, boolean rlRenta) {
		this.activity = activity;
		this.PedidosLin = PedidosLin;
		pdRenta = rdRenta;
		plRenta = rlRenta;
	}
	/**
	 * Pass 1 to hide the info button on every row.
	 */
	public LinPedListAdapter(Activity activity,  ArrayList<PedidosLin> PedidosLin, int iLinInfo) {
		this.activity = activity;
		this.PedidosLin = PedidosLin;
		this.iLinInfo = iLinInfo;
	}

	public LinPedListAdapter(Activity activity,  ArrayList<PedidosLin> PedidosLin, boolean Simple) {
		this.activity = activity;
		this.PedidosLin = PedidosLin;
		plSimple = Simple;
	}
	/**
	 * The extra string controls info-button visibility; any value other than "1" keeps the button.
	 */
	public LinPedListAdapter(Activity activity,  ArrayList<PedidosLin> PedidosLin, boolean Simple, String cDtoMercan) {
		this.activity = activity;
		this.PedidosLin = PedidosLin;
		plSimple= Simple;
		pcDtoMercancia = cDtoMercan;
	}
	/**
	 * Completa true selects item_compleprom, which only shows description and two quantities.
	 */
	public LinPedListAdapter(Activity activity,  ArrayList<PedidosLin> PedidosLin, boolean Simple, boolean Completa) {
		this.activity = activity;
		this.PedidosLin = PedidosLin;
		plSimple= Simple;
		plCompleta=Completa;
	}
	@Override
	public int getCount() {
		if (!plAlbCir)
			return PedidosLin.size();
		else
			return AlbLin.size();
	}

	public Object getItem(int position) {
		if (!plAlbCir)
			return PedidosLin.get(position);
		else
			return AlbLin.get(position);

	}
	/**
	 * Uses each bean's own index as the stable row id, widened from whatever numeric type the
	 * getter returns to long.
	 */
	public long getItemId(int position) {
		if (!plAlbCir)
			return  PedidosLin.get(position).getPedLin_Ind();
		else
			return  AlbLin.get(position).get_id();
	}


	/**
	 * These position getters read PedidosLin directly, so they are only usable outside AlbCirLin
	 * mode, and an out-of-range position throws IndexOutOfBoundsException.
	 */
	public String getPed (int position) {
		return  PedidosLin.get(position).getPed();
	}
	public int getEje (int position) {
		return  PedidosLin.get(position).getEje();
	}
	public String getSer (int position) {
		return  PedidosLin.get(position).getSer();
	}
	public int getCen (int position) {
		return  PedidosLin.get(position).getCen();
	}

	public int getTer (int position) {
		return  PedidosLin.get(position).getTer();
	}
	public float getNum (int position) { return  PedidosLin.get(position).getNum();}
	public int getLinea (int position) {
		return  PedidosLin.get(position).getLinea();
	}
	public int getSubLinea (int position) {
		return  PedidosLin.get(position).getSubLinea();
	}
	public String getArticulo (int position) {
		return  PedidosLin.get(position).getArticulo();
	}
	public int getPress (int position) {
		return  PedidosLin.get(position).getPress();
	}
	public String getDesc (int position) {
		return  PedidosLin.get(position).getDesc();
	}
	public String getRecu (int position) {
		return  PedidosLin.get(position).getRecu();
	}
	public float getCanLog (int position) {
		return  PedidosLin.get(position).getCANLog();
	}
	public float  getCan (int position) {
		return  PedidosLin.get(position).getCan();
	}
	public int  getUnd (int position) {
		return  PedidosLin.get(position).getUnd();
	}
	public float getPrecio(int position) {
		return  PedidosLin.get(position).getPrecio();
	}
	public String getImgagen (int position) {
		return  PedidosLin.get(position).getImagen();
	}
	public String getTeleventa (int position) {
		return  PedidosLin.get(position).getTeleventa();
	}

	public String getClaveLP (int position) {
		return  PedidosLin.get(position).getClaveLP();
	}

	public String getClaveAG (int position) {
		return  PedidosLin.get(position).getFcClaveAP();
	}

	public int getOfeTip  (int position) {
		return  PedidosLin.get(position).getOfeTip();
	}
	public int getPrETip  (int position) {
		return  PedidosLin.get(position).getPrETipo();
	}
	public String getOfeCla  (int position) {
		return  PedidosLin.get(position).getOfeCla();
	}
	public String getPrECla  (int position) {
		return  PedidosLin.get(position).getPrECla();
	}
	/**
	 * The AlbLin getters are the counterpart for AlbCirLin mode and throw NullPointerException in
	 * any other mode.
	 */
	public String getAblCodigo  (int position) {
		return  AlbLin.get(position).getcCodigo();
	}
	public int getAblEje  (int position) {
		return  AlbLin.get(position).getiEje();
	}
	public int getAblTermi  (int position) {
		return  AlbLin.get(position).getiTer();
	}
	public float getAblNumero (int position) { return  AlbLin.get(position).getdNum();}
	public String getAblArt  (int position) {
		return  AlbLin.get(position).getcArticulo();
	}
	public int getAblPrese  (int position) {
		return  AlbLin.get(position).getiPress();
	}


	/**
	 * Reuses convertView when the list passes one, so every branch must reset visibility, text and
	 * colours that an earlier row may have changed. The whole body runs inside a try, so any
	 * exception leaves the row partly bound but still returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final PedidosLin pedLin;
		try {

			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (plCompleta) {
					// Inflating with a null parent means the root layout parameters from the XML
					// are not applied to the row.
					vi = inflater.inflate(R.layout.item_compleprom, null);
				} else {
					vi = inflater.inflate(R.layout.item_lineaspedido, null);
				}

			}
			// AlbCirLin rows show only description, load amount, trimmed article code and
			// presentation, and hide price, discount, grouping, image and all buttons.
			if (plAlbCir) {
				LinearLayout linFondo = (LinearLayout) vi.findViewById(R.id.fondo); //Color fondo de la fila

				final AlbCirLin alblin = AlbLin.get(position);
				TextView tvDescAlb = (TextView) vi.findViewById(R.id.tvDescripcion);
				tvDescAlb.setText(alblin.getcDesc());

				TextView tvCantidadAlb = (TextView) vi.findViewById(R.id.tvCantidad);
				tvCantidadAlb.setText(String.valueOf(alblin.getdCarga()));

				TextView tvPrecioAlb = (TextView) vi.findViewById(R.id.tvPrecio);
				tvPrecioAlb.setVisibility(View.GONE);

				TextView lbCanAlb = (TextView) vi.findViewById(R.id.textView1);

				TextView tvInfAlb = (TextView) vi.findViewById(R.id.tvInf);
				tvInfAlb.setVisibility(View.GONE);
				TextView lbLogAlb = (TextView) vi.findViewById(R.id.lblLog);
				lbLogAlb.setVisibility(View.GONE);
				TextView tvLogAlb = (TextView) vi.findViewById(R.id.tvLog);
				tvLogAlb.setVisibility(View.GONE);
				TextView lbRes = (TextView) vi.findViewById(R.id.lblRes);
				lbRes.setVisibility(View.GONE);
				TextView tvRes = (TextView) vi.findViewById(R.id.tvRes);
				tvRes.setVisibility(View.GONE);

				TextView tvlin = (TextView) vi.findViewById(R.id.tvLin);
				tvlin.setVisibility(View.GONE);
				TextView tvDto = (TextView) vi.findViewById(R.id.tvDto);
				tvDto.setVisibility(View.GONE);
				TextView tvcodigo = (TextView) vi.findViewById(R.id.tvCodigo);
				tvcodigo.setText(alblin.getcArticulo().trim());

				TextView tvprese = (TextView) vi.findViewById(R.id.tvpres);
				tvprese.setText(String.valueOf(alblin.getiPress()));
				ImageButton iv1 = (ImageButton) vi.findViewById(R.id.imagen);
				iv1.setVisibility(View.GONE);
				Button btInfo = (Button) vi.findViewById(R.id.btninfo);
				btInfo.setVisibility(View.GONE);
				Button btKits = (Button) vi.findViewById(R.id.btnKitt);
				btKits.setVisibility(View.GONE);
				Button btTrz = (Button) vi.findViewById(R.id.btnTrz);
				btTrz.setVisibility(View.GONE);
				TextView lbCod = (TextView) vi.findViewById(R.id.textView3);
				TextView lbPres = (TextView) vi.findViewById(R.id.textView4);
				TextView lbPre = (TextView) vi.findViewById(R.id.textView2);
				lbPre.setVisibility(View.GONE);
				TextView lbDto = (TextView) vi.findViewById(R.id.textView5);
				lbDto.setVisibility(View.GONE);

				TextView tvRecu = (TextView) vi.findViewById(R.id.tvRecu);
				tvRecu.setVisibility(View.GONE);

			} else {
				// Summary layout: the description, the line's UndCan value in the tvcantidadFalt
				// field and the quantity, without any buttons or listeners.
				if (plCompleta) {
					final PedidosLin pedLin1 = PedidosLin.get(position);
					TextView tvDescripcion = (TextView) vi.findViewById(R.id.tvDescripcion);
					TextView tvCantidad = (TextView) vi.findViewById(R.id.tvcantidad);
					TextView tvcantidadFalt = (TextView) vi.findViewById(R.id.tvcantidadFalt);
					tvDescripcion.setText(pedLin1.getDesc());
					tvcantidadFalt.setText(String.valueOf(pedLin1.getUndCan()));
					tvCantidad.setText(String.valueOf(pedLin1.getCan()));
				} else {
					// Full order-line layout; pedLin is final so the click listeners created below
					// can capture it.
					LinearLayout linFondo = (LinearLayout) vi.findViewById(R.id.fondo); //Color fondo de la fila
					//Cogemos el registro del detalle del pedido
					pedLin = PedidosLin.get(position);
					TextView tvDes = (TextView) vi.findViewById(R.id.tvDescripcion);
					TextView tvcantidad = (TextView) vi.findViewById(R.id.tvCantidad);
					TextView tvprecio = (TextView) vi.findViewById(R.id.tvPrecio);
					TextView lblcantidad = (TextView) vi.findViewById(R.id.textView1);
					TextView tvinf = (TextView) vi.findViewById(R.id.tvInf);
					TextView lbLog = (TextView) vi.findViewById(R.id.lblLog);
					TextView tvLog = (TextView) vi.findViewById(R.id.tvLog);
					TextView lbRes = (TextView) vi.findViewById(R.id.lblRes);
					TextView tvRes = (TextView) vi.findViewById(R.id.tvRes);

					TextView tvlin = (TextView) vi.findViewById(R.id.tvLin);
					TextView tvDto = (TextView) vi.findViewById(R.id.tvDto);
					TextView tvcodigo = (TextView) vi.findViewById(R.id.tvCodigo);
					TextView tvprese = (TextView) vi.findViewById(R.id.tvpres);
					ImageButton iv1 = (ImageButton) vi.findViewById(R.id.imagen);
					Button btInfo = (Button) vi.findViewById(R.id.btninfo);
					Button btKits = (Button) vi.findViewById(R.id.btnKitt);
					Button btTrz = (Button) vi.findViewById(R.id.btnTrz);
					TextView lbCod = (TextView) vi.findViewById(R.id.textView3);
					TextView lbPres = (TextView) vi.findViewById(R.id.textView4);
					TextView lbPre = (TextView) vi.findViewById(R.id.textView2);
					TextView lbCan = (TextView) vi.findViewById(R.id.textView1);
					TextView lbDto = (TextView) vi.findViewById(R.id.textView5);
					TextView tvRecu = (TextView) vi.findViewById(R.id.tvRecu);

					int iLinea = pedLin.getLinea();
					int iSubLinea = pedLin.getSubLinea();
					int iProm = pedLin.getProm();
					int iOfeTip = pedLin.getOfeTip();
					int iCoeTip = pedLin.getCoETip(); //Condiciones Especiales
					int iPrETip = pedLin.getPrETipo();
					String cCa = "";
					float dPrEVal = pedLin.getPrEVal();
					String cClaveLP = pedLin.getClaveLP();
					// Needs a ClaveLP of at least 8 characters; for example "AB123456XY" gives cCa
					// "123456". A shorter non-blank key throws, and the catch below leaves the row
					// half bound.
					if (!cClaveLP.trim().equals("")) {
						cCa = cClaveLP.substring(2, 8);
					}
					String cClaveAP = pedLin.getFcClaveAP();

					// A null ClaveAP is normalised so the later trim calls cannot fail.
					if (cClaveAP == null)
						cClaveAP = "";
					String cCaAg = "";
					if (!cClaveAP.trim().equals("")) {
						// Takes the text before the first tab; a non-blank key with no tab gives
						// index -1 and substring throws.
						int icSS = cClaveAP.indexOf("\t");
						cCaAg = cClaveAP.substring(0, icSS);
					}


					tvlin.setText(" " + String.format(Locale.getDefault(), "%03d", iLinea) + " ");  //Mostramos con 3 digitos
					tvlin.setTextColor(Color.parseColor("#C1098A"));
					String cDescAux = "";

					if (!cClaveAP.trim().equals("")) {

						cDescAux = pedLin.getDesc();

						cDescAux = pedLin.getDesc();

						tvDes.setText(cDescAux);
					} else {
						tvDes.setText(pedLin.getDesc());
					}
					// The reservation flag overrides the description just set, prefixing "(RES)".
					if (pedLin.getiReserva() == 1)
						tvDes.setText("(RES)" + pedLin.getDesc());


					String cTipoArt = pedLin.getTipArt();

					String cInci = pedLin.getInci();
					String cMensa = "";

					// A promo header row is one whose article is "***", that has a ClaveLP and
					// whose sub-line is 0. It shows only the batch text and clears the rest, since
					// a recycled view may still carry an ordinary line's values.
					if (pedLin.getArticulo().trim().equals("***") && !cClaveLP.trim().equals("") && iSubLinea == 0) { //promo
						lbCod.setVisibility(View.GONE);
						lbPres.setVisibility(View.GONE);
						lbCan.setVisibility(View.GONE);
						lbPre.setVisibility(View.GONE);
						lbDto.setVisibility(View.GONE);
						lbLog.setVisibility(View.GONE);

						tvDes.setTextColor(Color.parseColor("#50C0D9")); // color de la fuente de la descripciòn del articulo
						tvcodigo.setText("(Lote Promocional " + cCa + ")");
						tvprese.setText("");
						tvcantidad.setText("");
						tvprecio.setText("");
						tvDto.setText("");
						tvinf.setText("");
						tvLog.setText("");

						btInfo.setVisibility(View.GONE);
						btKits.setVisibility(View.GONE);
						btTrz.setVisibility(View.GONE);

						iv1.setVisibility(View.GONE);
						lbRes.setVisibility(View.GONE);
						tvRes.setVisibility(View.GONE);
						tvRecu.setText("");
					} else {  //Articulo no promo miramos si seguimos en promo
						lbCod.setVisibility(View.VISIBLE);
						lbPres.setVisibility(View.VISIBLE);
						lbCan.setVisibility(View.VISIBLE);
						lbPre.setVisibility(View.VISIBLE);
						lbDto.setVisibility(View.VISIBLE);

						btInfo.setVisibility(View.VISIBLE);
						iv1.setVisibility(View.VISIBLE);
						tvDes.setTextColor(Color.parseColor("#000000"));// color de la fuente de la descripciòn del articulo

						tvRecu.setText("");
						// Status tags: "R" shows "(REC)" only when the series is "FD" or the
						// quantity is negative; "C", "D" and "O" each give their own tag. The
						// values differ, so at most one tag is set.
						if (pedLin.getRecu() != null && !pedLin.getRecu().trim().equals("")) {
							if (pedLin.getRecu().trim().equals("R") && (pedLin.getSer().trim().equals("FD") || pedLin.getCan() < 0)) {
								tvRecu.setText("(REC)");
								tvRecu.setTextColor(Color.parseColor("#0904B2"));
							}
							if (pedLin.getRecu().trim().equals("C")) {
								tvRecu.setText("(CAD)");
								tvRecu.setTextColor(Color.parseColor("#8A0829"));
							}
							if (pedLin.getRecu().trim().equals("D")) {
								tvRecu.setText("(DET)");
								tvRecu.setTextColor(Color.parseColor("#8A0829"));
							}
							if (pedLin.getRecu().trim().equals("O")) {
								tvRecu.setText("(OTR)");
								tvRecu.setTextColor(Color.parseColor("#8A0829"));
							}
						}

						tvcodigo.setText(pedLin.getArticulo().trim());
						tvprese.setText(String.format(Locale.getDefault(), "%d", pedLin.getPress()));
						tvcantidad.setText(MdShared.fFormataVer(pedLin.getCan(), pedLin.getDeciCan()));  //Dec cantidad
						// A cost of -1 means no cost is appended; otherwise the price reads like
						// "12,50   (Coste: 8.3)", with the cost in plain float formatting.
						if (plRenta) {
							if (pedLin.getdPreCoste() == -1) {
								tvprecio.setText(MdShared.fFormataVer(pedLin.getPrecio(), pedLin.getDeciPre()));
							} else {
								tvprecio.setText(MdShared.fFormataVer(pedLin.getPrecio(), pedLin.getDeciPre()) + "   (Coste: " + pedLin.getdPreCoste() + ")");
							}
						} else {
							tvprecio.setText(MdShared.fFormataVer(pedLin.getPrecio(), pedLin.getDeciPre()));
						}

						lbPre.setText("Precio:");
						lbPre.setTextColor(Color.parseColor("#000000"));
						// A provision value other than blank or "0" wins over the exclusive flag;
						// either one replaces the "Precio:" label and clears the price.
						if (pedLin.getcProvision() != null && !pedLin.getcProvision().trim().equals("") && !pedLin.getcProvision().trim().equals("0")) {
							lbPre.setText("(Provision)");
							lbPre.setTextColor(Color.parseColor("#FD042E"));
							tvprecio.setText("");
						} else if (pedLin.getcExclusivo() != null && pedLin.getcExclusivo().trim().equals("1")) {
							lbPre.setText("(Exclusivo)");
							lbPre.setTextColor(Color.parseColor("#FD042E"));
							tvprecio.setText("");
						}
						float dDivi = 0;
						float dAgru = 0;
						float dResto = 0;

						boolean lNeg = false;
						float dCan = pedLin.getCan();

						// The group size is Multi × UCom × ULog, computed only when UCom and ULog
						// are non-zero; if Multi is 0 the size is 0 and no grouping is shown.
						if (pedLin.getULog() != 0 && pedLin.getUCom() != 0) {
							dDivi = pedLin.getMulti() * pedLin.getUCom() * pedLin.getULog();
						}
						// Example: quantity 25 with group size 12 gives 2 full groups and a
						// remainder of 1; quantity -25 gives -2 and -1, because the magnitude is
						// split and then the sign is put back on each value.
						if (dDivi != 0) {
							if (dCan < 0) {
								lNeg = true;
								dCan = 0 - dCan;
							}
							dAgru = (int) (dCan / dDivi);
							dResto = (dCan % dDivi);

							if (lNeg) {
								dCan = 0 - dCan;
								dAgru = 0 - dAgru;
								dResto = 0 - dResto;
							}
						}


						// Article type "2" with non-zero units shows the unit count padded to
						// three digits instead of the grouping.
						if (pedLin.getUnd() != 0 && cTipoArt.trim().equals("2")) {
							lbLog.setText("Unid: ");
							lbLog.setVisibility(View.VISIBLE);
							tvLog.setVisibility(View.VISIBLE);
							tvLog.setText(String.format(Locale.getDefault(), "%03d", pedLin.getUnd()));
							lbRes.setVisibility(View.GONE);
							tvRes.setVisibility(View.GONE);
						} else {
							lbLog.setText("U.Log:");
						// When there is at least one full group, the label comes from the line's
						// grouping description and the remainder is shown only if non-zero.
						// Otherwise all four grouping fields are hidden.
						if (dAgru!=0) {
							lbRes.setVisibility(View.GONE);
							tvRes.setVisibility(View.GONE);
							lbLog.setVisibility(View.VISIBLE);
							tvLog.setVisibility(View.VISIBLE);
							lbLog.setText(pedLin.getcArtAgLog());

							String cLog = String.format(Locale.getDefault(), "%.0f", dAgru);
							tvLog.setText(cLog);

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
						}
						// Both branches set every quantity and grouping colour, so a recycled red
						// row does not leak its colour into the next line.
						if (pedLin.isRojo()) {
							lblcantidad.setTextColor(Color.parseColor("#FD042E"));
							tvcantidad.setTextColor(Color.parseColor("#FD042E"));
							lbLog.setTextColor(Color.parseColor("#FD042E"));
							tvLog.setTextColor(Color.parseColor("#FD042E"));
							lbRes.setTextColor(Color.parseColor("#FD042E"));
							tvRes.setTextColor(Color.parseColor("#FD042E"));

						} else {
							lbLog.setTextColor(Color.parseColor("#000000"));
							tvLog.setTextColor(Color.parseColor("#000000"));
							lbRes.setTextColor(Color.parseColor("#000000"));
							tvRes.setTextColor(Color.parseColor("#000000"));

							lblcantidad.setTextColor(Color.parseColor("#000000"));
							tvcantidad.setTextColor(Color.parseColor("#000000"));
						}

						// A zero discount hides both fields. Otherwise the value is formatted with
						// the line's discount decimals and marked "(I)" when the discount type is
						// "I", or "(%)" for any other type.
						if (pedLin.getDto() == 0) {
							lbDto.setVisibility(View.GONE);
							tvDto.setVisibility(View.GONE);
						} else {
							lbDto.setVisibility(View.VISIBLE);
							tvDto.setVisibility(View.VISIBLE);
							String cDto = MdShared.fFormataVer(pedLin.getDto(), pedLin.getDeciDto());
							if (pedLin.getTDto().trim().equals("I")) {
								cDto += " (I)";
							} else {
								cDto += " (%)";
							}

							tvDto.setText(cDto);
						}
						//kits
						if (cTipoArt.trim().equals("6")) {
							btKits.setVisibility(View.VISIBLE);
						} else {
							btKits.setVisibility(View.GONE);
						}
						if (pedLin.getTeleventa().trim().equals("1")) {
							btInfo.setBackgroundResource(R.drawable.efecto_infartsrcd);
						} else {
							btInfo.setBackgroundResource(R.drawable.efecto_infart);
						}
						// btTrz is hidden first so a recycled view only shows it for "MAS". Any
						// other value except "1", "0" and blank is shown in parentheses at the
						// start of the message.
						btTrz.setVisibility(View.GONE);
						if (pedLin.getTrz().trim().equals("MAS")) {
							btTrz.setVisibility(View.VISIBLE);
						} else if (!pedLin.getTrz().trim().equals("1") && !pedLin.getTrz().trim().equals("0") && !pedLin.getTrz().trim().equals("")) {
							cMensa = "(" + pedLin.getTrz() + ")";
						}
						// With neither key present, iProm values 1 to 4 add a manual promotion
						// label and any other value adds nothing; an agrupation key takes priority
						// over a batch key.
						if (cClaveLP.trim().equals("") && cClaveAP.trim().equals("")) {
							if (iProm == 1) {
								cMensa += "Prom.Int(Manual)";
							} else if (iProm == 2) {
								cMensa += "Prom.Ext(Manual)";
							} else if (iProm == 3) {
								cMensa += "Prom.Ext(Imp)(Manual))";
							} else if (iProm == 4) {
								cMensa += "Prom.Ext(%)(Manual)";
							}
						} else if (!cClaveAP.trim().equals("")) {
							cMensa += "(Agrupacion promocional)";
						} else
							cMensa += "(Lote promocional)";
						// In rentability mode the background depends on the image field being
						// "Verde", "Rojo" or "Amarillo". Outside it, the background is light
						// green, or light blue when iPrETip is 12.
						if (plRenta) {
							if (pedLin.getImagen().trim().equals("Verde")) {
								linFondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
							}
							if (pedLin.getImagen().trim().equals("Rojo")) {
								linFondo.setBackgroundResource(R.drawable.degradado_rojo);
							}
							if (pedLin.getImagen().trim().equals("Amarillo")) {
								linFondo.setBackgroundResource(R.drawable.degradado_amarillo);
							}
						} else {
							linFondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
							if (iPrETip == 12)
								linFondo.setBackgroundResource(R.drawable.degradado_azulclaro);
						}
						// Type 4 shows the percentage value with the line's discount decimals; any
						// other non-zero type shows a generic external promotion label.
						if (iPrETip != 0) {
							if (iPrETip == 4) {
								cMensa += "(Prom.Ext Dto % " + " " + MdShared.fFormataVer(dPrEVal, pedLin.getDeciDto()) + " )";
							} else {
								cMensa += "(Promoción Externa)";
							}
						}
						if (iOfeTip != 0) {
							cMensa += "(ATIPICO)";
						}
						//Condiciones especiales
						if (iCoeTip != 0) {
							cMensa += "(Condicion especial)";
						}
						if (plRenta) {
							cMensa += "(" + String.format(Locale.getDefault(), "%.2f", pedLin.getCANLog()) + ")";
						}
						// With no message, the incident text is shown in the same colour as the
						// line number, or cleared. A message uses one colour for manual lines and
						// another for lines with a key.
						if (cMensa.trim().equals(""))   //No hay información de promo, se muestra la incidencia
						{
							if (!cInci.trim().equals("")) {
								tvinf.setTextColor(Color.parseColor("#C1098A"));
								tvinf.setText(cInci);
							} else {
								tvinf.setTextColor(Color.parseColor("#000000"));

								tvinf.setText("");
							}
						} else {
							if (cClaveLP.trim().equals("") && cClaveAP.trim().equals("")) {
								tvinf.setTextColor(Color.parseColor("#43E11F"));
							} else {
								tvinf.setTextColor(Color.parseColor("#50C0D9"));
							}

							tvinf.setText(cMensa);
						}
						if (plSimple || plRenta) {
							iv1.setVisibility(View.GONE);
						} else {
							// The picture file is the image path plus the line's image name, or
							// "no.jpg" when the name is blank or null.
							String cPath = MdShared.FormaPathIMG(vi.getContext());
							String ruta_imagen = pedLin.getImagen();
							String nom = pedLin.getImagen();
							if (nom == null || nom.trim().equals(""))
								ruta_imagen = "no.jpg";
							else
								ruta_imagen = pedLin.getImagen().trim();
							File imagenArchivo = new File(cPath + ruta_imagen);
							if (imagenArchivo.exists()) {
								// Files above 0.9 MB show the placeholder; for example a
								// 1,048,576-byte file is 1.0 MB. Smaller files are decoded on this
								// thread at half width and height, a quarter of the pixels.
								float fileSizeInMB = imagenArchivo.length() / 1024f / 1024f;
								if (fileSizeInMB > 0.9)
									iv1.setImageResource(R.drawable.no);
								else {
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inSampleSize = 2;
									Bitmap myBitmap = BitmapFactory.decodeFile(imagenArchivo.getAbsolutePath(), options);
									iv1.setImageBitmap(myBitmap);
								}
							} else {
								iv1.setImageResource(R.drawable.no);
							}

						}
					}
					// Listeners are replaced on every bind, so a recycled row always opens the
					// line it currently shows.
					iv1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ImageButton btnImg = (ImageButton) v;
							String Codigo = pedLin.getArticulo();
							Integer iPress = pedLin.getPress();
							Intent intent = new Intent(v.getContext(), FrmGaleria.class);
							Bundle bundle = new Bundle();
							bundle.putString("ARTICULOS", Codigo);
							bundle.putInt("Presentacion", iPress);
							intent.putExtras(bundle);
							activity.startActivity(intent);
						}
					});
					// Runs after the non-promo branch made the button visible, so "1" always wins
					// over that.
					if (pcDtoMercancia.trim().equals("1"))
						btInfo.setVisibility(View.GONE);

					btInfo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(v.getContext(), FrmInfoLinea.class);
							Bundle bundle = new Bundle();

							String cPedido = pedLin.getPed();
							int iLinea = pedLin.getLinea();
							int iSublinea = pedLin.getSubLinea();
							String cCodArt = pedLin.getArticulo();
							int iPress = pedLin.getPress();
							String cDesc = pedLin.getDesc();
							int iDiv = pedLin.getDiv();
							int iFam = pedLin.getFam();
							int iSf = pedLin.getSf();
							float dCan = pedLin.getCan();
							float dPrecio = pedLin.getPrecio();
							float dDto = pedLin.getDto();
							// A type 4 external promotion sends its percentage as the discount,
							// matching the value shown in the row's message.
							if (pedLin.getPrETipo() == 4)
								dDto = pedLin.getPrEVal();
							int iEje = pedLin.getEje();
							String cSer = pedLin.getSer();
							int iCen = pedLin.getCen();
							int iTer = pedLin.getTer();
							float dNum = pedLin.getNum();
							int iDeciCan = pedLin.getDeciCan();
							int iDeciPre = pedLin.getDeciPre();
							int iDeciDto = pedLin.getDeciDto();
							//Recoger los datos
							bundle.putString("pedido", cPedido);
							bundle.putInt("linea", iLinea);
							bundle.putInt("sublinea", iSublinea);
							bundle.putString("codigo", cCodArt);
							bundle.putInt("presentacion", iPress);
							bundle.putString("descripcion", cDesc);
							bundle.putString("descripcion1", pedLin.getDesc1());
							bundle.putInt("division", iDiv);
							bundle.putInt("familia", iFam);
							bundle.putInt("subfamilia", iSf);
							bundle.putFloat("cantidad", dCan);
							bundle.putFloat("precio", dPrecio);
							bundle.putFloat("Dto", dDto);
							bundle.putInt("ejercicio", iEje);
							bundle.putString("serie", cSer);
							bundle.putInt("centro", iCen);
							bundle.putInt("terminal", iTer);
							bundle.putFloat("numero", dNum);
							bundle.putInt("DeciCan", iDeciCan);
							bundle.putInt("DeciPre", iDeciPre);
							bundle.putInt("DeciDto", iDeciDto);
							bundle.putString("Televenta", pedLin.getTeleventa());
							intent.putExtras(bundle);
							activity.startActivity(intent);
						}
					});
					// Opens the kit detail screen with article, presentation and description.
					btKits.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(v.getContext(), FrmKittDes.class);
							Bundle bundle = new Bundle();
							bundle.putString("Articulo", pedLin.getArticulo());
							bundle.putInt("Press", pedLin.getPress());
							bundle.putString("Des", pedLin.getDesc());
							i.putExtras(bundle);
							activity.startActivity(i);
						}
					});
					// Sends the full line key (series, year, centre, terminal, number, line and
					// sub-line) plus article data and quantity decimals.
					btTrz.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(v.getContext(), FrmListaPedTRZ.class);
							Bundle bundle = new Bundle();
							bundle.putString("pedido", pedLin.getPed());
							bundle.putInt("ejercicio", pedLin.getEje());
							bundle.putString("serie", pedLin.getSer());
							bundle.putInt("centro", pedLin.getCen());
							bundle.putInt("terminal", pedLin.getTer());
							bundle.putFloat("numero", pedLin.getNum());
							bundle.putInt("linea", pedLin.getLinea());
							bundle.putInt("sublinea", pedLin.getSubLinea());
							bundle.putString("codigo", pedLin.getArticulo());
							bundle.putInt("presentacion", pedLin.getPress());
							bundle.putInt("decican", pedLin.getDeciCan());
							bundle.putString("descripcion", pedLin.getDesc());
							intent.putExtras(bundle);
							activity.startActivity(intent);
						}
					});
					// Applied last, so this mode hides the info button on every row regardless of
					// earlier settings.
					if (iLinInfo == 1)
						btInfo.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// The exception is only printed; the row is still returned with whatever was bound
			// before the failure, or null if inflation itself failed.
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
		return vi;
	}


}
