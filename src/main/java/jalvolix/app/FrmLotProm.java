/*
 * Shows a list of promotional lots for the document being edited and returns the chosen lot to the
 * calling activity, with its description, extension, quantity and process code. onCreate reads the
 * caller's extras, opens the database and its managers, and loads the general settings and the
 * agent. It then fills the list from the temporary lot table, or from the lots flagged for notice.
 * A tap sells one unit and a long tap asks for a quantity; both must pass a stock check over the
 * lot's articles and a check of total and per-customer limits before the activity finishes with
 * RESULT_OK. Yes/no prompts block inside DialogoAviso and return their answer through the shared
 * plResul field.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.LotPromAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.AlmaWW;
import jalvolix.beans.Almacen;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpLotProm;

public class FrmLotProm extends Activity {
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorAlmacen gestorALMA;
	private GestorAlmaWW gestorALMAWW;
	private GestorArt gestorArt;
	private Articulo oArticulo;
	private Agente oAgente;
	private General oGeneral;
	private Almacen oAlmacen;
	private AlmaWW oAlmaWW;
	private TmpLotProm oTmpLotProm;
	private ListView lv;
	private Button btnSalir;
	private EditText etCan;
	/**
	 * Row index of the lot whose number equals piLotePROM, filled while listing; -1 means no row
	 * matched, so onCreate does not simulate a tap.
	 */
	private int piPosiSelec = -1;	
	private Cursor crLotProm;
	private String pcTipoDoc;
	private String pcMensaErr;
	private String pcCliente;
	private int piDE;
	private int piNum;
	private String pcDes;
	private String pcExt;
	private String pcDocDoc;
	private int piProceso;
	/**
	 * Lot number passed in by the caller; a value above 0 makes a tap accept the row without
	 * asking for confirmation.
	 */
	private int piLotePROM;
	private ArrayList<TmpLotProm> Lista_lot = new ArrayList<>();	
	/**
	 * Holds whichever dialog is showing, the quantity dialog or a notice, so that DialogoAviso can
	 * dismiss the previous one before it builds a new one.
	 */
	private Dialog customDialog = null;
	/**
	 * Answer of the last yes/no prompt, written by the Si/No buttons and read by the click
	 * handlers and by ControlExistencias once DialogoAviso returns.
	 */
	private boolean plResul;
	private boolean plAviso = false;
	private String cQuery;
	/**
	 * Created in yes/no mode only; its callback throws to leave the nested Looper.loop in
	 * DialogoAviso.
	 */
	private Handler handler = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds the object with a plain constructor, outside the activity lifecycle, so it has no
	 * intent, window or database until the system starts it.
	 */
	public static FrmLotProm newInstance() {
		FrmLotProm fragment = new FrmLotProm();
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every key is read from the extras without a null check, so the caller must start this
		// activity with these extras present.
		Bundle extras = getIntent().getExtras();
		pcTipoDoc = extras.getString("TipoDoc");
		pcCliente = extras.getString("Cliente");
		plAviso = extras.getBoolean("aviso");
		piDE = extras.getInt("DE");
		pcDocDoc = extras.getString("Docdoc");
		piProceso = extras.getInt("iProceso");
		piLotePROM = extras.getInt("iLotProm");
		setContentView(R.layout.pantalla_lotprom);
		setTitle("Lotes Promocionales");
		lv = (ListView) findViewById(R.id.listView1);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Salida();
			}
		});
		// The managers and oAgente must exist before listing, because the click handlers call
		// ControlExistencias, which reads the agent's stock-control setting.
		if (this.AbrirBD()) {
			CargaGenerales();
			if (!plAviso) {
				Listado();
			} else {
				ListadoAviso();
			}
			// Listing set piPosiSelec when a row matched piLotePROM, and because piLotePROM > 0
			// makes a tap skip the confirmation, this simulated tap can return that lot straight
			// away.
			if (piPosiSelec > -1) {
				lv.performItemClick(lv.getAdapter().getView(piPosiSelec, null, null), piPosiSelec,
						lv.getAdapter().getItemId(piPosiSelec));
			}
		}
	}

	/**
	 * Fills the list from every row of TMPLOTPROM and wires up the tap and long-tap handlers;
	 * ListadoAviso differs only in the table it reads.
	 */
	public void Listado() {
		int iPosi = -1;
		cQuery = "SELECT * FROM TMPLOTPROM";
		crLotProm = db.rawQuery(cQuery, null);
		Lista_lot.clear();
		if (crLotProm.moveToFirst()) {
			do {
				iPosi = iPosi + 1;
				if (crLotProm.getInt(0) == piLotePROM) {
					piPosiSelec = iPosi;
				}
				// Maps columns 0 to 10 of the row by position into the bean, so the adapter
				// depends on this column order in the table.
				oTmpLotProm = new TmpLotProm(crLotProm.getInt(0), crLotProm.getString(1), crLotProm.getString(2),
						crLotProm.getString(3), crLotProm.getString(4), crLotProm.getFloat(5), crLotProm.getFloat(6),
						crLotProm.getFloat(7), crLotProm.getFloat(8), crLotProm.getString(9), crLotProm.getString(10));
				Lista_lot.add(oTmpLotProm);
			} while (crLotProm.moveToNext());
		}
		crLotProm.close();
		// Filtrado de la lista de datos por el cuadro de texto
		lv.setTextFilterEnabled(true);
		LotPromAdapter adapter = new LotPromAdapter(this, Lista_lot);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When no lot was preset, DialogoAviso blocks until Si or No is pressed and leaves
				// the answer in plResul; in notice mode no prompt is shown and plResul keeps its
				// previous value.
				if (piLotePROM > 0) {
					plResul = true;
				} else {
					if (!plAviso) {
						DialogoAviso("", "¿Venta lote promocional?", "", true);
					}
				}
				if (plResul) {
					LotPromAdapter adaplot = (LotPromAdapter) parent.getAdapter();
					// Referencia al objeto seleccionado
					Integer iNumLote = adaplot.getNumero(position);
					String cDes = adaplot.getDes(position);					
					String cExt = adaplot.getExt(position);									
					if (ControlExistencias(iNumLote)) {
						// Checks that one more unit stays within the lot's total and per-customer
						// limits; on failure pcMensaErr holds the reason to show.
						if (TestExceCli(iNumLote, 1)) {
							Intent data = new Intent();
							data.putExtra("codigo", iNumLote);
							data.putExtra("descripcion", cDes);
							data.putExtra("ext", cExt);
							// The quantity is sent as the String "1", which matches Valida, where
							// it is the text typed in the quantity field.
							data.putExtra("cantidad", "1");
							data.putExtra("iProceso", piProceso);
							setResult(Activity.RESULT_OK, data);
							finish();
						} else {
							DialogoAviso("", pcMensaErr, "", false);
						}
							
					}
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
				LotPromAdapter adaplot = (LotPromAdapter) parent.getAdapter();
				// Referencia al objeto seleccionado
				Integer iNumLote = adaplot.getNumero(position);
				String cDes = adaplot.getDes(position);
				String cExt = adaplot.getExt(position);
				if (ControlExistencias(iNumLote)) {
					DialogoCan(iNumLote, cDes, cExt);
				}
				// Returning true consumes the long press, so the normal tap handler does not also
				// fire.
				return true;
			}
		});

	}

	public void ListadoAviso() {
		int iPosi = -1;
		// Only lots whose fcLPAviso column is '1' are listed.
		cQuery = "SELECT * FROM LOTESPROM WHERE fcLPAviso = '1'";
		crLotProm = db.rawQuery(cQuery, null);
		Lista_lot.clear();
		if (crLotProm.moveToFirst()) {
			do {
				iPosi = iPosi + 1;
				if (crLotProm.getInt(0) == piLotePROM) {
					piPosiSelec = iPosi;
				}				
				oTmpLotProm = new TmpLotProm(crLotProm.getInt(0), crLotProm.getString(1), crLotProm.getString(2),
						crLotProm.getString(3), crLotProm.getString(4), crLotProm.getFloat(5), crLotProm.getFloat(6),
						crLotProm.getFloat(7), crLotProm.getFloat(8), crLotProm.getString(9), crLotProm.getString(10));
				Lista_lot.add(oTmpLotProm);
			} while (crLotProm.moveToNext());
		}
		crLotProm.close();
		// Filtrado de la lista de datos por el cuadro de texto
		lv.setTextFilterEnabled(true);
		LotPromAdapter adapter = new LotPromAdapter(this, Lista_lot);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (piLotePROM > 0) {
					plResul = true;
				} else {
					if (!plAviso) {
						DialogoAviso("", "¿Venta lote promocional?", "", true);
					}
				}
				if (plResul) {
					LotPromAdapter adaplot = (LotPromAdapter) parent.getAdapter();
					// Referencia al objeto seleccionado
					Integer iNumLote = adaplot.getNumero(position);
					String cDes = adaplot.getDes(position);
					String cExt = adaplot.getExt(position);				
					if (ControlExistencias(iNumLote)) {
						if (TestExceCli(iNumLote, 1)) {
							Intent data = new Intent();
							data.putExtra("codigo", iNumLote);
							data.putExtra("descripcion", cDes);
							data.putExtra("ext", cExt);
							data.putExtra("cantidad", "1");
							data.putExtra("iProceso", piProceso);
							setResult(Activity.RESULT_OK, data);
							finish();
						} else {
							DialogoAviso("", pcMensaErr, "", false);
						}
							
					}
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
				LotPromAdapter adaplot = (LotPromAdapter) parent.getAdapter();
				// Referencia al objeto seleccionado
				Integer iNumLote = adaplot.getNumero(position);
				String cDes = adaplot.getDes(position);
				String cExt = adaplot.getExt(position);				
				if (ControlExistencias(iNumLote)) {
					DialogoCan(iNumLote, cDes, cExt);
				}
				return true;
			}
		});

	}
	
	/**
	 * Returns false, with pcMensaErr set, if applying iVeces units breaks the lot's overall
	 * maximum or, for sales ("V"), the customer's maximum; if the lot has no row in LotesProm it
	 * returns true. Example: column 5 max 10, column 9 applied 4, order lines add 3, so 7 is used;
	 * selling 1 gives 8 and passes, selling 4 gives 11 and fails.
	 */
	private boolean TestExceCli(int iNumLote, int iVeces) {
		boolean lRes;
		float dCanYa;
		float dCanApli;
		float dCanApli1;
		float dCanMax;
		float dMaxCli;
		int iLoteAcu, iLoteAcuTot;
		float dCanYaCli;		
		lRes = true;
		pcMensaErr = "";
		String cQuery = "SELECT * FROM LotesProm WHERE LotesProm.fiLPNum = " + iNumLote;
		Cursor rdr1 = db.rawQuery(cQuery, null);   	
		if (rdr1.moveToFirst()) {
			dCanMax = rdr1.getFloat(5);
		    dCanApli = rdr1.getFloat(9);
			iLoteAcuTot = LoteAplicado(iNumLote);
			dCanApli = dCanApli + iLoteAcuTot;
		    dMaxCli = rdr1.getFloat(6);
		    dCanYaCli = 0;		    
			dCanYa = dCanApli;
			// On a sale the units add to what is already used; on any other document type they are
			// subtracted, so only sales can push past the maximum.
			if (pcTipoDoc.trim().equals("V")) {
				dCanApli1= dCanYa + iVeces;
			} else {
				dCanApli1= dCanYa - iVeces;
			}
			// A stored maximum of 0 means no overall limit.
			if (dCanMax != 0) {
				if (dCanApli1 > dCanMax) {
					lRes = false;
					pcMensaErr = "Cantidad Maxima excedida";
				}				
			} 
			// The per-customer limit from column 6 is checked only when it is non-zero and the
			// overall check passed.
			if (dMaxCli != 0 && lRes) {
				// The branch is formatted to three digits, so 5 becomes "005", and the customer is
				// bound as a parameter.
				cQuery = "SELECT fdLPPAplicado FROM LotesCliAp WHERE LotesCliAp.fiLPPNum = " +
				String.format(Locale.getDefault(), "%d",iNumLote) + 
						" AND LotesCliAp.fcLPPCli = ?" + 
						" AND LotesCliAp.fiLPPDE = " + String.format(Locale.getDefault(), "%03d",piDE);
				Cursor rdr3 = db.rawQuery(cQuery, new String[] { String.valueOf(pcCliente) });		
		    	if (rdr3.moveToFirst()){
					dCanYaCli = rdr3.getFloat(0);						
		    	}
				// Adds the units this customer already has in order lines on top of the amount
				// recorded in LotesCliAp.
				iLoteAcu = LoteAplicadoCli(pcCliente, piDE, iNumLote);
				if (iLoteAcu > 0) {
					dCanYaCli = dCanYaCli + iLoteAcu;
				}
				rdr3.close();
				// For non-sale documents the customer limit is never enforced.
				if (pcTipoDoc.trim().equals("V")) {
					if ((dCanYaCli + iVeces) > dMaxCli) {
						lRes = false;
						pcMensaErr = "Cantidad Maxima cliente excedida.";
					}
				}
			}			 
		}		
		rdr1.close(); 
		return lRes;
	}
	
	
	/**
	 * Walks the customer's order headers for branch iDE and sums the quantities of lot iLoteProm
	 * found in those orders' promotion lines (article '***', fcTeleventa '0', non-empty key).
	 */
	public int LoteAplicadoCli(String cCliente, int iDE, int iLoteProm) {
		// Totaliza las cantidades del lote iLoteProm aplicadas en los pedidos del cliente
		int iCanAcu = 0;	
		String cQ1, cQ2;
		cQ1 = "SELECT fcPedido FROM PEDIDOSCAB  WHERE fcCliente = ?" +
									" AND fiDE = " + iDE;
		// Binds the customer padded to 10 characters with MdShared.LPAD, so the key must match how
		// PEDIDOSCAB stores it.
		Cursor c1 = db.rawQuery(cQ1, new String[] { String.valueOf(MdShared.LPAD(cCliente,10)) });
		if (c1.moveToNext()) {
			do {
				cQ2 = "SELECT fcClaveLP FROM PEDIDOSLIN "
						+ " WHERE TRIM(fcPed) = ?" 
						+ " AND TRIM(fcClaveLP) <> ''" 
						+ " AND TRIM(fcTeleventa) = '0' " 	
						+ " AND fcArticulo = '***'";
				Cursor c2 = db.rawQuery(cQ2, new String[] { c1.getString(0).trim() });
				if (c2.moveToFirst()) {
					do {					
						// La clave lleva el numero de lote en las posiciones 2-8 y la cantidad en 11-14
						int iLote = Integer.parseInt(c2.getString(0).trim().substring(2, 8));
						int iCan = Integer.parseInt(c2.getString(0).trim().substring(11, 14));
						// Example: if characters 2 to 7 of the trimmed key read "000042" and
						// characters 11 to 13 read "003", the line adds 3 to the total for lot 42.
						// A key shorter than 14 characters or a non-numeric slice throws out of
						// the method.
						if (iLote == iLoteProm) {
							iCanAcu = iCanAcu + iCan;
						}
					} while (c2.moveToNext());
				}
				c2.close();
			} while (c1.moveToNext());
		}
		c1.close();
		return iCanAcu;
	}	
	
	
	/**
	 * Same key parsing as LoteAplicadoCli, but over every promotion order line of every customer,
	 * which gives the total applied for the lot.
	 */
	public int LoteAplicado(int iLoteProm) {
		// Se recorren las lineas de pedido con lote aplicado y se totalizan
		// las cantidades del lote iLoteProm
		int iCanAcu = 0;	
		String cQ2;
		cQ2 = "SELECT fcClaveLP FROM PEDIDOSLIN "
						+ " WHERE TRIM(fcClaveLP) <> ''" 
						+ " AND TRIM(fcTeleventa) = '0' " 	
						+ " AND fcArticulo = '***'";
				Cursor c2 = db.rawQuery(cQ2, null);
				if (c2.moveToFirst()) {
					do {					
						// La clave lleva el numero de lote en las posiciones 2-8 y la cantidad en 11-14
						int iLote = Integer.parseInt(c2.getString(0).trim().substring(2, 8));
						int iCan = Integer.parseInt(c2.getString(0).trim().substring(11, 14));
						// Lines for other lots are parsed too and then skipped, so every line's
						// key must still parse.
						if (iLote == iLoteProm) {
							iCanAcu = iCanAcu + iCan;
						}
					} while (c2.moveToNext());
				}		
				c2.close();
		return iCanAcu;
	}
	
	
	
	
	/**
	 * Asks for a quantity for the long-pressed lot, with "1" pre-filled; the lot data goes into
	 * fields because Valida runs later from the Si button callback.
	 */
	public void DialogoCan(int iNumLote, String cDes, String cExt) {
		/** Creating the Dialog */
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_cantidad);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
		TextView tvTitu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);
		etCan = (EditText) customDialog.findViewById(R.id.editText1);
		tvTitu.setText(cDes);
		tvTitu2.setText("Cantidad");
		etCan.setText(fFormataVer(1, 0));
		piNum = iNumLote;
		pcDes = cDes;
		pcExt = cExt;
		// Boton no
		Button bt = (Button) customDialog.findViewById(R.id.btNo);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		// Boton si
		bt = (Button) customDialog.findViewById(R.id.btSi);
		// The dialog closes before the check, so a failed check shows its message in a fresh
		// notice dialog.
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();				
				// Empty or non-numeric text is rejected with a message.
				int iVeces;
				try {
					iVeces = Integer.parseInt(etCan.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(FrmLotProm.this, "Cantidad no valida", Toast.LENGTH_LONG).show();
					return;
				}
				Valida(iVeces);
			}
		});
		// Now we are all set to show the dialog
		customDialog.show();
	}

	/**
	 * Validates iVeces against the limits of lot piNum and, if they allow it, returns the lot with
	 * the typed text as the quantity; otherwise it shows pcMensaErr.
	 */
	private void Valida(int iVeces) {
				if (TestExceCli(piNum, iVeces)) {
					Intent data = new Intent();
					data.putExtra("codigo", piNum);
					data.putExtra("descripcion", pcDes);
					data.putExtra("ext", pcExt);
					data.putExtra("cantidad", etCan.getText().toString());
					data.putExtra("iProceso", piProceso);
					setResult(Activity.RESULT_OK, data);
					finish();
				} else {
					DialogoAviso("", pcMensaErr, "", false);
				}	
	}
	
	
	/**
	 * Checks that every article of the lot has enough stock, then applies the agent's control
	 * mode: "3" blocks, "2" asks whether to continue and returns the answer, and any other mode
	 * allows the sale.
	 */
	private boolean ControlExistencias(int iNumLP) {
		boolean lRes = true;
		float ldExi, ldExiTotal;
		// No stock is checked for documents named "Pedido"; the method then returns true unless
		// the mode handling below changes it.
		if (!pcDocDoc.trim().equals("Pedido")) {
				String cQuery = "SELECT * FROM LOTESPROMA WHERE fiLPANum = " + iNumLP;
				Cursor cur = db.rawQuery(cQuery, null);
				if (cur.moveToFirst()) {
					do {
						// Column 1 is the article code, column 2 its presentation and column 6 the
						// quantity the lot uses; an unknown article fails the check, and the loop
						// stops at the first failure.
						if (gestorArt.Existe(cur.getString(1), String.valueOf(cur.getInt(2)))) {
							if (gestorArt.TieneGestInventario(cur.getString(1), cur.getInt(2))) {
								ldExi = ExiArticulo(cur.getString(1), cur.getInt(2));
								ldExiTotal = ldExi;
								// Example: 5 units in stock and a lot needing 6 gives -1, so the
								// check fails.
								if ((ldExiTotal - cur.getFloat(6)) < 0) {
									lRes = false;
								}
							} else {
								lRes = true;
							}
						} else {
							lRes = false;
						}
					} while (cur.moveToNext() && lRes);
				}
		}
		if (!lRes) {
			// Only the first character of the agent's stock-control setting is compared.
			if (oAgente.getExiControl().substring(0, 1).trim().equals("3")) {
				DialogoAviso("Control Existencias", "Existencias insuficientes", "", false);
				lRes = false;
			} else if (oAgente.getExiControl().substring(0, 1).trim().equals("2")) {
				// DialogoAviso blocks here until Si or No is pressed, so plResul already holds the
				// user's choice on the next line.
				DialogoAviso("Control Existencias", "Existencias insuficientes", "¿Desea continuar?", true);
				if (plResul == false) {
					lRes = false;
				} else {
					lRes = true;
				}
			} else {
				lRes = true;
			}
		}
		return lRes;
	}

	/**
	 * Sums the dCan stock of the article in both store kinds "0" and "1", from both almacen
	 * tables; a missing row adds nothing.
	 */
	private float ExiArticulo(String cCodigo, int iPress) {
		float dCanAlma = 0, dUndAlma = 0;
		float dRes;
		try {
			oAlmacen = null;
			oAlmacen = gestorALMA.leeAlmacen(cCodigo, iPress, "0");
			if (oAlmacen != null) {
				dCanAlma = oAlmacen.getdCan();
				dUndAlma = oAlmacen.getdUnd();
			}
			oAlmacen = null;
			oAlmacen = gestorALMA.leeAlmacen(cCodigo, iPress, "1");
			if (oAlmacen != null) {
				dCanAlma = dCanAlma + oAlmacen.getdCan();
				dUndAlma = dUndAlma + oAlmacen.getdUnd();
			}
			oAlmaWW = null;
			oAlmaWW = gestorALMAWW.leeAlmaWW(cCodigo, iPress, "0");
			if (oAlmaWW != null) {
				dCanAlma = dCanAlma + oAlmaWW.getdCan();
				dUndAlma = dUndAlma + oAlmaWW.getdUnd();
			}
			oAlmaWW = null;
			oAlmaWW = gestorALMAWW.leeAlmaWW(cCodigo, iPress, "1");
			if (oAlmaWW != null) {
				dCanAlma = dCanAlma + oAlmaWW.getdCan();
				dUndAlma = dUndAlma + oAlmaWW.getdUnd();
			}
			dRes = dCanAlma;
		} catch (Exception e) {
			// Any exception is reported in a toast and gives 0 stock, which fails the check for
			// any article that needs a positive quantity.
			Toast.makeText(this, "ExiArticulo() " + e.getMessage(), Toast.LENGTH_LONG).show();
			dRes = 0;
		}
		return dRes;
	}

	/**
	 * Closes the database and the helper, then returns RESULT_CANCELED with no extras.
	 */
	private void Salida() {
		if (db != null) {
			db.close();
		}
		myBDAdapter.close();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Loads the general settings first, because the agent is looked up by the agent code they
	 * contain.
	 */
	private boolean CargaGenerales() {
		// Leemos los General
		try {
			oGeneral = gestorGEN.leeGeneral();
			// Leemos los datos de AGENTES
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return true;
		} catch (Exception e) {
			Toast.makeText(this, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	/**
	 * Every manager shares the one writable database held in db, which the raw queries in this
	 * activity also use.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorALMA = new GestorAlmacen(db);
			gestorALMAWW = new GestorAlmaWW(db);
			gestorArt = new GestorArt(db);
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Formats dNume with iDeci decimals from 0 to 6, with no grouping and at least one integer
	 * digit; any other iDeci is treated as 0. Example: 2.5 with 2 decimals gives "2.50", with the
	 * default locale's decimal separator.
	 */
	private static String fFormataVer(float dNume, int iDeci) {
		String cResul;
		switch (iDeci) {
			case 0:
				DecimalFormat df_0d = new DecimalFormat("#####0");
				cResul = df_0d.format(dNume);
				break;
			case 1:
				DecimalFormat df_1d = new DecimalFormat("#####0.0");
				cResul = df_1d.format(dNume);
				break;
			case 2:
				DecimalFormat df_2d = new DecimalFormat("#####0.00");
				cResul = df_2d.format(dNume);
				break;
			case 3:
				DecimalFormat df_3d = new DecimalFormat("#####0.000");
				cResul = df_3d.format(dNume);
				break;
			case 4:
				DecimalFormat df_4d = new DecimalFormat("#####0.0000");
				cResul = df_4d.format(dNume);
				break;
			case 5:
				DecimalFormat df_5d = new DecimalFormat("#####0.00000");
				cResul = df_5d.format(dNume);
				break;
			case 6:
				DecimalFormat df_6d = new DecimalFormat("#####0.000000");
				cResul = df_6d.format(dNume);
				break;
			default:
				DecimalFormat df_d = new DecimalFormat("#####0");
				cResul = df_d.format(dNume);
		}
		return cResul;
	}
	
	/**
	 * Shows a notice with only Aceptar when lYesNo is false and returns at once; in yes/no mode it
	 * does not return until Si or No is pressed, and the answer is left in plResul.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
		// Dialogo Aviso; en modo si/no se espera la respuesta en un bucle del Looper
		if (lYesNo) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Throwing from the callback is what ends the nested Looper.loop below; the
					// exception is caught there.
					throw new RuntimeException();
				}
			});
		}		
		if (customDialog != null) {
			customDialog.dismiss();
		}
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		LinearLayout lybtYN;
		LinearLayout lybtAcep;
		lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		if (!lYesNo) {
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		} else {
			lybtYN.setVisibility(View.VISIBLE);
			lybtAcep.setVisibility(View.GONE);
		}
		// Boton No
		Button bt = (Button) customDialog.findViewById(R.id.btNo);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plResul = false;
				// Posting the message lets the nested loop dispatch it, run the throwing callback
				// and unblock DialogoAviso.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		// Boton si
		bt = (Button) customDialog.findViewById(R.id.btSi);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		// Boton Aceptar
		bt = (Button) customDialog.findViewById(R.id.btAceptar);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		// Now we are all set to show the dialog
		customDialog.show();
		if (lYesNo) {
			try {
				// Runs the main thread's message loop inside this call, so the UI keeps handling
				// events until the Si/No message arrives and its exception is swallowed.
				Looper.loop();
			} catch (RuntimeException e2) {
			}
		}
	}
}
