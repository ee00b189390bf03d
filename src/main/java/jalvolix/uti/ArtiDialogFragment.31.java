package jalvolix.uti;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import jalvolix.adapters.CustomSeekBar;
import jalvolix.app.R;
import jalvolix.bbdd.GestorRenta;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.ProgressItem;
import jalvolix.beans.TabRenta;

/**
 * Dialog fragment that shows an order's profitability on a disabled seek bar, reports an earlier
 * lot with stock for traced articles and opens the future stock query dialog.
 */
public class ArtiDialogFragment extends DialogFragment implements
		DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener,
		DialogoEAN.onSubmitListener,DialogoPrevi.onSubmitListener {

	public interface onSubmitListener {
		public void setOnSubmitListener(String arg, PedidosLin pedLin1, boolean psPedido, boolean pfcEstado);
	}

	public PedidosCab oPedidosCab;
	public TabRenta oTabRenta;
	public String pcShPedido, pcShEmisor, pcShSerie, pcShLicencia;
	public int piShCentro;
	public int piShEjercicio;
	public General oGeneral;
	public float pdShNumero;
	public GestorRenta gestorRENTA;
	public SQLiteDatabase db;
	Button btAceptar;
	ProgressItem mProgressItem;
	ArrayList<ProgressItem> progressItemList;
    private LinearLayout lyPulsa;
	private CustomSeekBar seekbar;
	private Dialog DialogExistWS = null;
	private String pcFechaRecibir, pcFechaServir, pcExi = "";
	EditText etExDis;
	EditText etExFut;
	EditText etPedRes;
	TextView tvPedRes;
	EditText etPedSer;
	EditText etPedRec;
	EditText etFServir;
	EditText etFRecibir;
	private boolean plWS, plErrWS;
    boolean plErrorDgExiWS = false;


	/**
	 * Returns a message naming an older lot that still has stock, or "" when there is none or any
	 * step throws. Only lines with a positive quantity are checked.
	 */
	private String ComprobarLoteAnterior(String cArticulo, int iPress, String cLoteActual, float ldCan) {
		String cLoteAnt = "";
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String cFechaArt = "";
			String cQ = "SELECT fcTRZFecAlta FROM ALMACENTRZ " +
					" WHERE fcTRZCodigo = ?" +
					" AND  fiTrzPres = " + iPress +
					"  AND fcTRZLote = ?";
			// The lot is left-padded to 20 characters so it matches the stored lot value in
			// fcTRZLote.
			Cursor c = db.rawQuery(cQ, new String[]{String.valueOf(cArticulo), String.valueOf(MdShared.LPAD(cLoteActual, 20))});

			if (c.moveToFirst()) {
				cFechaArt = c.getString(0);
				// If the current lot has no registration date, or no row matches, the work date
				// stands in for it.
				if (cFechaArt == null || cFechaArt.trim().equals("")) {
					if (oGeneral != null) {
						cFechaArt = oGeneral.getFecWork();
					}
				}
			} else {
				if (oGeneral != null) {
					cFechaArt = oGeneral.getFecWork();
				}
			}
			c.close();

			// Parsing with a ParsePosition returns null instead of throwing when the text does not
			// match dd/MM/yyyy.
			Date fecha1 = sdf.parse(cFechaArt, new ParsePosition(0));
			String q1 = "SELECT * FROM ALMACENTRZ " +
					" WHERE fcTRZCodigo = ?" +
					" AND  fiTrzPres = " + iPress;
			Cursor c2 = db.rawQuery(q1, new String[]{String.valueOf(cArticulo)});

			// Each lot whose column 13 date is before the current lot's date and whose stock is
			// above zero overwrites cLoteAnt. The message therefore names the last such lot in
			// cursor order.
			if (c2.moveToFirst()) {
				do {

					if (c2.getString(13) != null && !c2.getString(13).equals("")) {
						Date Fecha2 = sdf.parse(c2.getString(13), new ParsePosition(0));
						if (ldCan > 0) {
							float ldExiTotal = ExiArticuloTRZ(cArticulo, iPress, c2.getString(3));
							if (ldExiTotal > 0 && Fecha2.before(fecha1)) {
								cLoteAnt = "Lote anterior " + c2.getString(3).trim() + " Cantidad " + ldExiTotal;
							}
						}
					}
				} while (c2.moveToNext());
			}
			c2.close();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "ComprobarLoteAnterior() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return "";
		}

		return cLoteAnt;
	}

	/**
	 * Sums the sale and cost amounts of the counted order lines, works out the profit percentage
	 * and draws it against the red, yellow and green bands.
	 */
	private void CalculaRenta() {

		float dPorRen = 0;
		float dTOTVen = 0;
		float dTOTCos = 0;
		try {

			String query = "SELECT B.fcArticulo, B.fiPress, B.fdPrecio, B.fdCan," +
					"B.fdDto, B.fcPrE, B.fiProm, B.fcCoE," +
					"B.fcOfe, B.fiSubLinea, B.fcCoECla, B.fcOfeCla," +
					"B.fiOfeTip, B.fcPrECla, B.fcClaveLP, B.fcClaveAP," +
					"A.fcArtVarios, A.fiArtFab FROM" +
					" (Articulos as A INNER JOIN PedidosLin as B " +
					"On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress)" +
					" WHERE B.fcPed = ? AND B.fiEje = " +
					String.format(Locale.getDefault(), "%04d", piShEjercicio) +
					"  AND B.fcSer = ? AND B.fiCen = " +
					String.format(Locale.getDefault(), "%d", piShCentro) +
					"  AND B.fiTer = " + StringToInteger(pcShEmisor) +
					"  AND B.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
					" ORDER BY B.fiLinea ";

			Cursor cr = db.rawQuery(query, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
			if (cr.moveToFirst()) {
				do {

					boolean lEntra = true;
					String cArt = cr.getString(0);
					int iPre = cr.getInt(1);
					float dPreVen = cr.getFloat(2);
					float dPreCos = 0;
					float dCan = cr.getFloat(3);
					float dDtolin = cr.getFloat(4);
					String cPrE = cr.getString(5);
					int iProm = cr.getInt(6);
					String cCoE = cr.getString(7);
					String cOfe = cr.getString(8);
					int iSublin = cr.getInt(9);
					String cCoECla = cr.getString(10);
					String cOfeCla = cr.getString(11);
					int iOfeTipo = cr.getInt(12);
					String cPrCla = cr.getString(13);
					String cClaLP = cr.getString(14);
					String cClaAP = cr.getString(15);
					String cArtVar = cr.getString(16);
					int iArtFab = cr.getInt(17);

					// CHC licence: skip lines whose sign does not match the document type
					// (positive on "D", negative on "V"). Also skip promotion, offer, gift and
					// key-linked lines and articles with fiArtFab 999.
					if (pcShLicencia.trim().equals("CHC")) {


						if (oPedidosCab.getTipoDoc().trim().equals("D") && dCan > 0) {
							lEntra = false;
						}
						if (oPedidosCab.getTipoDoc().trim().equals("V") && dCan < 0) {
							lEntra = false;
						}


						if (iSublin == 0 && iProm > 1) {
							lEntra = false;
						}
						if (iSublin == 0 && (cCoE.trim().equals("1") && !cCoECla.trim().equals(""))) {
							lEntra = false;
						}
						if (iSublin == 0 && (cOfe.trim().equals("1") && !cOfeCla.trim().equals("")) && (iOfeTipo != 3 && iOfeTipo != 7)) {
							lEntra = false;
						}
						if ((iSublin > 0) && (!cOfeCla.trim().equals("") || !cPrCla.trim().equals("") || !cClaLP.trim().equals(""))) {
							lEntra = false;
						}
						if (!cClaAP.trim().equals("")) {
							lEntra = false;
						}
						if (iArtFab == 999) {
							lEntra = false;
						}
					} else {

						// Other licences count a line only if none of the CoE, Ofe or PrE flags is
						// "1" and iProm is not 2, 3 or 4.
						lEntra = false;

						if (!(cCoE.trim().equals("1") || cOfe.trim().equals("1") || cPrE.trim().equals("1") ||
								(iProm == 2 || iProm == 3 || iProm == 4))) {
							lEntra = true;
						}
					}

					// Articulos con marca 'N' en la posicion 10 de fcArtVarios no se comprueban
					if (cArtVar.substring(9, 10).trim().equals("N")) {
						lEntra = false;
					}


					if (lEntra) {

						String cQuery = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT " +
								"WHERE ARTIDAT.fcDATCod = ? " +
								"AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(), "%03d", iPre);

						Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(cArt)});
						if (rdr.moveToFirst()) {
							do {

								dPreCos = rdr.getFloat(1);
								// Character 33 of getVarios picks the cost column: "1" uses
								// fdDATPreP, "2" uses fdDATPreU, anything else uses fdDATPreC. If
								// several rows match, the last row wins.
								if (oGeneral.getVarios().substring(32, 33).trim().equals("1")) {
									dPreCos = rdr.getFloat(2);
								}
								if (oGeneral.getVarios().substring(32, 33).trim().equals("2")) {
									dPreCos = rdr.getFloat(0);
								}
							} while (rdr.moveToNext());
						}
						rdr.close();

						if (cArtVar.substring(9, 10).trim().equals("N")) {
						}


						// Character 31 of getVarios gives the number of decimals used to round the
						// sale amounts.
						float dImpVen = MdShared.Redondea(dCan * dPreVen, StringToInteger(oGeneral.getVarios().substring(30, 31)));

						// Descuento lineas pedido
						if (dDtolin != 0) {
							dImpVen = dImpVen - MdShared.Redondea(dImpVen * dDtolin / 100, StringToInteger(oGeneral.getVarios().substring(30, 31)));
						}

						if (oGeneral.getDtoMenVta().trim().equals("1")) {
							// With getDtoMenVta "1", the header percentage getDtoQto is added to
							// the line amount, not subtracted.
							dImpVen = dImpVen + MdShared.Redondea(oPedidosCab.getDtoQto() * dImpVen / 100, StringToInteger(oGeneral.getVarios().substring(30, 31)));
						}

						// The cost amount is not rounded, unlike the sale amount.
						float dImpCos = dCan * dPreCos;

						dTOTVen = dTOTVen + dImpVen;
						dTOTCos = dTOTCos + dImpCos;
                    }
				} while (cr.moveToNext());
				cr.close();
            }


			// Both totals zero gives 0%, and zero cost gives 100%. Otherwise character 30 of
			// getcVar2 chooses markup on cost ("0") or margin on sale. For example, sale 120 and
			// cost 100 give 20% on cost or 16.67% on sale.
			if (dTOTCos == 0 && dTOTVen == 0) {
				dPorRen = 0;
			} else {
				if (dTOTCos == 0) {
					dPorRen = 100;
				} else {
					if (oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {
						if (dTOTCos != 0)
							dPorRen = MdShared.Redondea((dTOTVen - dTOTCos) * (100) / dTOTCos, 2);
					} else {
						if (dTOTVen != 0)
							dPorRen = MdShared.Redondea((dTOTVen - dTOTCos) * (100) / dTOTVen, 2);
					}
				}
			}

			float dMaxRenta = oGeneral.getRenta();
			// When a profitability table exists, its tier for the sale total replaces the general
			// limit.
			if (gestorRENTA.HayTabla()) {
				dMaxRenta = CalMaxRenta(dTOTVen);
			}
			// The bands add up to 100: red is the limit, yellow is a fixed 5 and green is the
			// rest. For example, a limit of 15 gives 15, 5 and 80. Each percentage expression (x /
			// 100) * 100 evaluates to x.
			float pdREDSpan = dMaxRenta;
            float pdYELLOWSpan = 5;
			float pdGREENSpan = 100 - dMaxRenta - 5;


			progressItemList = new ArrayList<>();
			// porcentaje limite
			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = (pdREDSpan / 100) * 100;
			Log.i("Mainactivity",  "" + mProgressItem.progressItemPercentage);
			mProgressItem.color = R.color.rojo;
			progressItemList.add(mProgressItem);

			if (pdYELLOWSpan != 0) {
				mProgressItem = new ProgressItem();
				mProgressItem.progressItemPercentage = (pdYELLOWSpan / 100) * 100;
				mProgressItem.color = R.color.yellow;
				progressItemList.add(mProgressItem);
			}

			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = (pdGREENSpan / 100) * 100;
			mProgressItem.color = R.color.green;
			progressItemList.add(mProgressItem);
			seekbar.initData(progressItemList);
			seekbar.invalidate();

			// A negative percentage leaves the seek bar position unchanged. The bar is disabled
			// because it only displays the value.
			int i = Math.round(dPorRen);
			if (i >= 0) seekbar.setProgress(Integer.valueOf(i));

			seekbar.setEnabled(false);

		} catch (Exception e) {
			Toast.makeText(getActivity(), "CalculaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Blocks the calling thread for the given number of seconds. If interrupted, it sets the
	 * interrupt flag again so the caller can see it.
	 */
	private void esperarXsegundos(int segundos){
		try {
			Thread.sleep(segundos * 1000);
		} catch (InterruptedException e) {
			// Restaurar el estado de interrupcion
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns the value of the first of the ten tiers whose limit is at least |dBase|, or whose
	 * limit is 0, which is treated as open-ended. A negative base returns the negated value, and
	 * no matching tier returns 0. For example, with limits 1000 and 5000, a base of 3000 gives
	 * Valor2 and -3000 gives -Valor2.
	 */
	private float CalMaxRenta(float dBase) {
		float dImp = 0;
		boolean lInv = false;
		if (dBase < 0) {
			lInv = true;
			dBase = 0 - dBase;
		}

		if (oTabRenta.getdHasta1() >= dBase || oTabRenta.getdHasta1() == 0) {
			dImp = oTabRenta.getdValor1();
		} else {
			if (oTabRenta.getdHasta2() >= dBase || oTabRenta.getdHasta2() == 0) {
                dImp = oTabRenta.getdValor2();
			} else {
				if (oTabRenta.getdHasta3() >= dBase || oTabRenta.getdHasta3() == 0) {
                    dImp = oTabRenta.getdValor3();
				} else {
					if (oTabRenta.getdHasta4() >= dBase || oTabRenta.getdHasta4() == 0) {
                        dImp = oTabRenta.getdValor4();
					} else {
						if (oTabRenta.getdHasta5() >= dBase || oTabRenta.getdHasta5() == 0) {
                            dImp = oTabRenta.getdValor5();
						} else {
							if (oTabRenta.getdHasta6() >= dBase || oTabRenta.getdHasta6() == 0) {
                                dImp = oTabRenta.getdValor6();
							} else {
								if (oTabRenta.getdHasta7() >= dBase || oTabRenta.getdHasta7() == 0) {
                                    dImp = oTabRenta.getdValor7();
								} else {
									if (oTabRenta.getdHasta8() >= dBase || oTabRenta.getdHasta8() == 0) {
                                        dImp = oTabRenta.getdValor8();
									} else {
										if (oTabRenta.getdHasta9() >= dBase || oTabRenta.getdHasta9() == 0) {
                                            dImp = oTabRenta.getdValor9();
										} else {
											if (oTabRenta.getdHasta10() >= dBase || oTabRenta.getdHasta10() == 0) {
                                                dImp = oTabRenta.getdValor10();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (lInv) dImp = 0 - dImp;
		return dImp;
	}

	public void DialogoExistenciasWS() {


        // After a connection error from the previous query, waits 5 seconds before building the
        // dialog again.
        if(pcExi.trim().equals("!!ERR CONNECT!!")){
            esperarXsegundos(5);
        }

			DialogExistWS = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			DialogExistWS.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DialogExistWS.setCancelable(false);
			DialogExistWS.setContentView(R.layout.dialogo_exiswb);
			etFRecibir = (EditText) DialogExistWS.findViewById(R.id.etFecha);
			etFServir = (EditText) DialogExistWS.findViewById(R.id.etFecha2);
			etExDis = (EditText) DialogExistWS.findViewById(R.id.etExDis);
			etPedRec = (EditText) DialogExistWS.findViewById(R.id.etPedRec);
			etPedSer = (EditText) DialogExistWS.findViewById(R.id.etPedSer);
			etPedRes = (EditText) DialogExistWS.findViewById(R.id.etPedRes);
			tvPedRes = (TextView) DialogExistWS.findViewById(R.id.tvMsj7);
			etExFut = (EditText) DialogExistWS.findViewById(R.id.etExFut);
			Button btnFecha = (Button) DialogExistWS.findViewById(R.id.btnfecha);
			Button btnFecha2 = (Button) DialogExistWS.findViewById(R.id.btnfecha2);

			btAceptar = (Button) DialogExistWS.findViewById(R.id.btAceptar);

			// plWS is reset for each new dialog. It lets only the first date change start a query,
			// even though both watchers fire when the dates are first filled in.
			plWS = false;
            plErrorDgExiWS = false;

			// The watchers are attached before the dates are set, so setting the dates below
			// starts the query.
			etFRecibir.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					pcFechaRecibir = etFRecibir.getText().toString();
					pcFechaServir = etFServir.getText().toString();
					plErrWS = false;
					if (!plWS) {
						plWS = true;
						if (MdShared.isOnlineNet()) {
                            plErrorDgExiWS = false;
							AsyncExisFuturo li = new AsyncExisFuturo();
							li.execute();
						} else {
							// No hay conexion a internet
                            plErrorDgExiWS = true;
							// With no network, the dialog is dismissed from inside setText, before
							// show() runs. plErrorDgExiWS records this.
							Aviso("Sin Conexion a internet");
                            lyPulsa.setEnabled(true);
                            DialogExistWS.dismiss();
						}

					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			etFServir.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					pcFechaRecibir = etFRecibir.getText().toString();
					pcFechaServir = etFServir.getText().toString();
					plErrWS = false;
					if (!plWS) {
						plWS = true;
						if (MdShared.isOnlineNet()) {
                            plErrorDgExiWS = false;
							AsyncExisFuturo li = new AsyncExisFuturo();
							li.execute();
						} else {
							// No hay conexion a internet
                            plErrorDgExiWS = true;
							Aviso("Sin Conexion a internet");
                            lyPulsa.setEnabled(true);
                            DialogExistWS.dismiss();
						}

					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			btnFecha.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDatePicker();
				}
			});
			btnFecha2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDatePicker2();
				}
			});

			// Hoy
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date fecha = new Date();
			// Setting this field fires its watcher, which starts the query and sets plWS. The next
			// setText then starts no second query.
			etFRecibir.setText(sdf.format(fecha));
			// Dia siguiente
			etFServir.setText(String.valueOf(sdf.format(sumarRestarDiasFecha(new Date(), 1))));


			((Button) DialogExistWS.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogExistWS.dismiss();
					PonerFoco();
				}
			});
			DialogExistWS.show();

			// show() reopens a dialog that the offline path has already dismissed, so it is closed
			// again here.
			if(plErrorDgExiWS){
				DialogExistWS.dismiss();
				PonerFoco();
			}
	}

	private void showDatePicker() {
		DatePickerFragment date = new DatePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", calender.get(Calendar.YEAR));
		// Calendar months are 0-based (January is 0), as the date picker expects.
		args.putInt("month", calender.get(Calendar.MONTH));
		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		date.setArguments(args);
		date.setCallBack(ondate);
		date.show(getActivity().getFragmentManager(), "datePicker");
	}

	private void showDatePicker2() {
		DatePickerFragment date = new DatePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", calender.get(Calendar.YEAR));
		args.putInt("month", calender.get(Calendar.MONTH));
		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		date.setArguments(args);
		date.setCallBack(ondate2);
		date.show(getActivity().getFragmentManager(), "datePicker");
	}

	/**
	 * A negative dias subtracts days. Calendar.add rolls over months and years, so 31 December
	 * plus 1 gives 1 January of the next year.
	 */
	public Date sumarRestarDiasFecha(Date fecha, int dias) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fecha); // Configuramos la fecha que se recibe
		calendar.add(Calendar.DAY_OF_YEAR, dias); // numero de días a añadir, o restar en caso de días<0
		return calendar.getTime(); // Devuelve el objeto Date con los nuevos días añadidos
	}

}
