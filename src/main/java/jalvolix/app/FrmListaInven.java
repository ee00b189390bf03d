/*
 * Shows a stock inventory list built from the local database. onCreate reads the filter options
 * from the intent extras, opens the database, builds the gestores and loads the general settings
 * and the agent. Only after these steps does Listado run. Listado joins Almacen with Articulos and
 * keeps each row that passes the existence filter. For each kept row it splits the quantity into
 * packaging groups, values it at the chosen tariff and adds a TmpINV row for LinInvAdapter. The
 * database helper opened in AbrirBD is closed in onDestroy.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.LinInvAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Almacen;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpINV;

public class FrmListaInven extends Activity {

	private ListView lv;
	private SQLiteDatabase db;

	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorAlmacen gestorALM;
	private GestorAlmacenTRZ gestorALMTRZ;
	private GestorArt gestorArt;

	private General oGeneral;
	private Agente oAgente;
	private Almacen oAlmacen;
	private TmpINV oTmpINV;

	private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();

	private int piDeciCan;
	private int piDeciPre;
	private int piAge;

	private Button btnSalir;

	private String pcOrd;
	private String pcVal;
	private String pcExi;
	private String pcAgru;
	private String pcVerTRZ;
	private String pcTipoTRZ;
	private String pcCampos;
	private String pcIImp;

	private float pdTOTAL;
	private float pdTOTLI;

	private TextView tvTitu;
	private TextView tvTotal;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pantalla_listainven);

		Bundle extras = getIntent().getExtras();
		pcOrd = extras.getString("Ord");
		pcVal = extras.getString("Val");
		pcExi = extras.getString("Exi");
		pcAgru = extras.getString("Agru");
		pcVerTRZ = extras.getString("TRZ");
		pcCampos = extras.getString("Camp");
		// The seventh character of Camp (index 6) decides whether the total line is shown, so Camp
		// must have at least 7 characters or substring throws.
		pcIImp = pcCampos.substring(6, 7);

		tvTitu = (TextView) findViewById(R.id.tvTitulo);
		if (pcVerTRZ.trim().equals("1")) {
			tvTitu.setText("Inventario (Desglose lotes)");
		}

		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvTotal.setVisibility(View.GONE);

		lv = (ListView) findViewById(R.id.listView1);

		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		if (AbrirBD()) {
			CargaGestores();
			if (CargaGenerales()) {

				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// The character at index 12 of getFun is the traceability type, and "0" turns off
				// the lot check in Listado.
				pcTipoTRZ = (oGeneral.getFun()).substring(12, 13);

				piAge = oGeneral.getAge();
				// Listado reads oAgente for its sort order and descriptions, so it runs only when
				// the general record names an agent and CargaAgente finds it.
				if (piAge == 0) {
				} else {
					if (CargaAgente()) {
						Listado();
					}
				}
			} else {
				Aviso("Inicio inventario", "Error generales");
			}
		} else {
			Toast.makeText(this, "No existe Base de Datos", Toast.LENGTH_LONG).show();
			// Without a database there is nothing to list, so the screen closes right after the
			// toast.
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myBDAdapter stays null when AbrirBD failed before creating it.
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
	}

	private void Listado() {

		String cCodi;
		int iPres;
		String cDesc;
		String cResu;
		String cCan;
		String cUni;
		String cAgru;
		String cResto;
		String cTari;
		String cImpo;
		String cHTRZ;
		String cTipoArt;
		String cNeg;
		String cOrden;

		float dCan;
		float dUnd;
		float dTari;
		float dTar1;
		float dTar2;
		float dTar3;
		float dTar4;
		float dTar5;
		float dTar6;
		float dImp;
		float dMulti;
		float dUndCom;
		float dUndLog;
		float dUndAlm;
		float dDivi;
		float dResto;
		float dAgru;

		int iNum;

		boolean lOk;
		boolean lNeg;

		iNum = 0;

		String cQuery;

		// Code then presentation is the default. Ord "2" sorts by the short or the long
		// description, matching the text the row shows for this agent's NomArt. Ord "3" sorts by
		// family and subfamily.
		cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
		if (pcOrd.trim().equals("2")) {
			if (oAgente.getNomArt().trim().equals("1")) {
				cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
			} else {
				cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
			}
		} else {
			if (pcOrd.trim().equals("3")) {
				cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
			}
		}

		try {
			// Only the Almacen rows with DOS '0' drive the list, and the matching DOS '1' row is
			// added per article through leeAlmacen.
			cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, "
					+ "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, "
					+ "Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fdArtTar1, "
					+ "Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, "
					+ "Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS "
					+ "FROM Almacen, Articulos WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND "
					+ "Almacen.fcAlmDOS = '0' ORDER BY " + cOrden;
			Cursor rdr = db.rawQuery(cQuery, null);
			try {

			// Clearing keeps a second call from appending duplicate rows.
			Lista_inv.clear();

			if (rdr.moveToFirst()) {
				do {

					cCodi = rdr.getString(0);
					iPres = rdr.getInt(1);
					cDesc = rdr.getString(2);
					cResu = rdr.getString(3);
					dMulti = rdr.getFloat(4);
					dUndCom = rdr.getFloat(6);
					dUndLog = rdr.getFloat(7);
					dUndAlm = rdr.getFloat(8);
					cTipoArt = rdr.getString(9);
					dTar1 = rdr.getFloat(10);
					dTar2 = rdr.getFloat(11);
					dTar3 = rdr.getFloat(12);
					dTar4 = rdr.getFloat(13);
					dTar5 = rdr.getFloat(14);
					dTar6 = rdr.getFloat(15);
					dCan = rdr.getFloat(16);
					dUnd = rdr.getFloat(17);

					lNeg = false;
					cNeg = "0";
					dTari = 0;

					// Multiplicador 1 si no tiene o si el tipo de articulo es "2"
					if (dMulti == 0 || cTipoArt.trim().equals("2")) {
						dMulti = 1;
					}

					// Sumamos las existencias del registro de almacen con DOS "1"
					if (leeAlmacen(cCodi, iPres, "1")) {
						dCan = dCan + oAlmacen.getdCan();
						dUnd = dUnd + oAlmacen.getdUnd();
					}

					// Any Exi value other than the four checked keeps every row.
					lOk = true;
					if (pcExi.trim().equals("Positivas") && (dCan <= 0)) {
						lOk = false;
					}
					if (pcExi.trim().equals("Negativas") && (dCan >= 0)) {
						lOk = false;
					}
					if (pcExi.trim().equals("No a cero") && (dCan == 0)) {
						lOk = false;
					}
					if (pcExi.trim().equals("Sin existencias") && (dCan != 0)) {
						lOk = false;
					}

					if (lOk) {

						dAgru = 0;
						dResto = 0;
						dDivi = 0;

						// The divisor is the product of the unit chain up to the level chosen in
						// Agru. For example, with multiplier 1 and UndCom 12, "Comercial" gives
						// 12, so 30 units become dAgru 2 and dResto 6. Article type "2" or an
						// unknown Agru leaves the divisor at 0, so no grouping is done.
						if (!cTipoArt.trim().equals("2")) {
							if (pcAgru.trim().equals("Consumo")) {
								dDivi = dMulti;
							}
							if (pcAgru.trim().equals("Comercial")) {
								dDivi = dMulti * dUndCom;
							}
							if (pcAgru.trim().equals("Logistica")) {
								dDivi = dMulti * dUndCom * dUndLog;
							}
							if (pcAgru.trim().equals("Almacenaje")) {
								dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
							}
							if (dDivi != 0) {

								// The sign is removed so that the truncation and % work on a
								// positive value. It is restored afterwards, so -30 gives dAgru -2
								// and dResto -6, with lNeg marking the row.
								if (dCan < 0) {
									lNeg = true;
									dCan = 0 - dCan;
								}

								dAgru = Trunca(0, (dCan / dDivi));
								dResto = dCan % dDivi;

								if (lNeg) {
									dCan = 0 - dCan;
									dAgru = 0 - dAgru;
									dResto = 0 - dResto;
								}
							}
						}

						// A Val other than Tarifa-1 to Tarifa-6 leaves the price at 0, so the
						// import and its share of the total are 0.
						dTari = 0;
						if (pcVal.trim().equals("Tarifa-1")) {
							dTari = dTar1;
						}
						if (pcVal.trim().equals("Tarifa-2")) {
							dTari = dTar2;
						}
						if (pcVal.trim().equals("Tarifa-3")) {
							dTari = dTar3;
						}
						if (pcVal.trim().equals("Tarifa-4")) {
							dTari = dTar4;
						}
						if (pcVal.trim().equals("Tarifa-5")) {
							dTari = dTar5;
						}
						if (pcVal.trim().equals("Tarifa-6")) {
							dTari = dTar6;
						}
						// The import uses the signed quantity, so negative stock lowers pdTOTAL.
						dImp = MdShared.Redondea((dCan * dTari), 2);
						pdTOTAL = pdTOTAL + dImp;
						pdTOTLI = pdTOTLI + 1;

						cHTRZ = "0";
						// cHTRZ becomes "1" only when a lot breakdown was asked for, the
						// traceability type is not "0", the article is marked traceable and
						// traceability stock exists.
						if (pcVerTRZ.trim().equals("1")) {
							if (!pcTipoTRZ.trim().equals("0")) {
								if (gestorArt.HayArtTRZ(cCodi, iPres)) {
									if (gestorALMTRZ.HayTRZ(cCodi, iPres)) {
										cHTRZ = "1";
									}
								}
							}
						}

						cCan = MdShared.fFormataVer(dCan, piDeciCan);
						cUni = MdShared.fFormataVer(dUnd, 0);
						cAgru = MdShared.fFormataVer(dAgru, 0);
						// With no full group the remainder is cleared, so 5 units with divisor 12
						// show 0 in both columns. The cleared value is also what TmpINV receives.
						if (dAgru == 0) {
							dResto = 0;
						}
						cResto = MdShared.fFormataVer(dResto, piDeciCan);
						cTari = MdShared.fFormataVer(dTari, piDeciPre);
						cImpo = MdShared.fFormataVer(dImp, 2);

						// The short description replaces the long one only for agents with NomArt
						// "1" and only when it is not blank.
						if (oAgente.getNomArt().trim().equals("1")
								&& !cResu.trim().equals("")) {
							cDesc = cResu;
						}

						cNeg = "0";
						if (lNeg) {
							cNeg = "1";
						}

						oTmpINV = new TmpINV(cCodi, iPres, cDesc, cResu, cCan,
								cUni, cAgru, cResto, cTari, cImpo, cHTRZ,
								pcCampos, cTipoArt, cNeg, dResto, (int) dAgru,
								piDeciCan, pcAgru, 0, 0);
						// iNum counts the rows actually added after filtering, not the rows read.
						iNum = iNum + 1;
						Lista_inv.add(oTmpINV);
					}

				} while (rdr.moveToNext());
			}
			} finally {
				rdr.close();
			}
			lv.setTextFilterEnabled(true);
			LinInvAdapter adapter = new LinInvAdapter(this, Lista_inv);
			lv.setAdapter(adapter);
			// The adapter is set even when empty, and the notice only explains the blank list.
			if (iNum == 0) {
				Aviso("Listado inventario", "No existen datos en las acotaciones");
			}

			if (pcIImp.trim().equals("1")) {
				tvTotal.setVisibility(View.VISIBLE);
				tvTotal.setText("Total inventario " + MdShared.fFormataVer(pdTOTAL, 2));
			}
		
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns false and shows the exception text when the helper or the writable database cannot
	 * be obtained.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(FrmListaInven.this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private boolean CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorALM = new GestorAlmacen(db);
			gestorALMTRZ = new GestorAlmacenTRZ(db);
			gestorArt = new GestorArt(db);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * False both when reading throws and when no general record is returned.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
		} catch (Exception e) {
			return false;
		}
		return (oGeneral != null);
	}

	/**
	 * Uses the agent number from the general record already loaded, so CargaGenerales must succeed
	 * first.
	 */
	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			return false;
		}
		return (oAgente != null);
	}

	/**
	 * A blank title is replaced by a fixed default. The dialog cannot be cancelled with back, so
	 * only Aceptar closes it.
	 */
	public void Aviso(String cTitu, String cMensaje) {

		AlertDialog.Builder builder = new AlertDialog.Builder(FrmListaInven.this);

		if (cTitu.trim().equals("")) {
			builder.setTitle("Teradroid (Madinsa)");
		} else {
			builder.setTitle(cTitu);
		}
		builder.setMessage(cMensaje);
		builder.setCancelable(false);

		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Stores the result in the shared oAlmacen field, which Listado reads right after a true
	 * return.
	 */
	private boolean leeAlmacen(String cCodigo, int iPres, String cDos) {
		try {
			oAlmacen = gestorALM.leeAlmacen(cCodigo, iPres, cDos);
		} catch (Exception e) {
			return false;
		}
		return (oAlmacen != null);
	}

	/**
	 * Cuts digits toward zero instead of rounding. Trunca(2, 3.789f) multiplies by 100 to 378 and
	 * divides back to 3.78, while Trunca(0, -2.7f) gives -2.
	 */
	public float Trunca(int numeroDecimales, float numero) {
		int iDec = numeroDecimales;
		float dRes;

		if (iDec == 0) {
			dRes = (int) numero;
		} else {

			int iMulti = 1;
			for (int x = 0; x < iDec; x++) {
				iMulti *= 10;
			}

			int entero = (int) (numero * iMulti);
			dRes = (float) entero / iMulti;
		}
		return dRes;

	}
}
