/*
 * Lists the preload (Precarga) stock, joined with article data, with a quantity, group split,
 * price and amount per line and an optional grand total. onCreate reads the sort order, price
 * list, grouping and a flag string from the Intent extras, opens the database, then loads general
 * settings and, only when they name a non-zero agent, that agent. The order matters: the managers
 * need db, CargaGenerales needs gestorGEN, and CargaAgente and Listado need oGeneral and oAgente.
 * Listado builds one TmpINV per query row, adds up pdTOTAL and binds LinInvAdapter.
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
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpINV;

public class FrmListaPrecarga extends Activity {

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	private GestorGeneral gestorGEN = null;
	private GestorAgente gestorAGE = null;

	private Button btnSalir; 
	private TextView tvTitu, tvTotal;
	private ListView lv;
	
	private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();
	private TmpINV oTmpINV;

	private Agente oAgente;
	private General oGeneral;

	/**
	 * Running amount total and line count; they start at 0 and are only added to, once per listed
	 * row.
	 */
	private float pdTOTAL, pdTOTLI;

	private int piDeciCan, piDeciPre, piAge;
	private String pcAgru, pcIAgr,pcIImp, pcVal, pcOrd, pcCampos;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_listareca);
		
		Bundle oBun = getIntent().getExtras(); 
		pcOrd = oBun.getString("Ord");
		pcVal = oBun.getString("Val");		
		pcAgru = oBun.getString("Agru");
		pcCampos = oBun.getString("Camp");
		// Character 3 of the Camp extra turns grouping on when it is "1", and character 6 does the
		// same for the amount total; the string needs at least seven characters or substring
		// throws.
		pcIAgr = pcCampos.substring(3, 4);
		pcIImp = pcCampos.substring(6, 7);

		tvTitu = (TextView) this.findViewById(R.id.tvTitulo);
		tvTitu.setText("Precarga");

		tvTotal = (TextView) this.findViewById(R.id.tvTotal);
		tvTotal.setVisibility(View.GONE);

		lv = (ListView) this.findViewById(R.id.listView1);

		btnSalir = (Button) this.findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		if (AbrirBD()) {
			CargaGestores();
			if (CargaGenerales()) {
				piDeciCan =  oGeneral.getDeciCan();
				piDeciPre =  oGeneral.getDeciPre();
				piAge = oGeneral.getAge();
				// An agent code of 0 leaves the screen empty without any message.
				if (piAge != 0) {
					if (CargaAgente()) {
						Listado();
					}					
				}
			} else {
	    		Aviso("Inicio listado precarga", "Error generales");
			}
		} else {
			// No existe base de datos
			Toast.makeText(this, "No existe Base de Datos", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	// Este es nuestro listado de artículos
	private void Listado() {
		String cQuery ="";
		// Default order is code then presentation; "2" sorts by short or full description
		// depending on the agent's NomArt setting, "3" by family, "4" by B.fiPre_Ind and "5" by
		// group, and any other value keeps the default.
		String cOrden = "A.fcArtCodigo, A.fiArtPrese";
		if (pcOrd.trim().equals("2")) { // Descripción
			if (oAgente.getNomArt().trim().equals("1")) {
				cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
			} else {
				cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
			}
		}
		if (pcOrd.trim().equals("3")) { // Familia
			cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
		}
		if (pcOrd.trim().equals("4")) {
			cOrden = "B.fiPre_Ind";
		}
		if (pcOrd.trim().equals("5")) { // Grupo
			cOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
		}

		try {
			// The inner join keeps only preload rows whose article and presentation exist; the
			// left join adds the default image when one is marked.
			cQuery = "SELECT "  +
					"A.fcArtDes, " + 
					"A.fcArtRes, " + 
					"A.fcArtTrz, " + 
					"B.fcPreArti, " + 
					"B.fiPrePress, " +  
					"B.fcPreTipArt, " +
					"B.fdPreCanLog, " +  
					"B.fdPreCan, " +  
					"B.fdPreUnd, " +  
					"A.fdArtMult, " +  
					"A.fdArtUndCsm, " + 
					"A.fdArtUndCom, " + 
					"A.fdArtUndLog, " + 
					"A.fdArtUndAlm, " +
					"A.fiArtAgAlm, " +
					"A.fiArtAgBas, " +
					"A.fiArtAgLog, " +
					"A.fiArtAgCom, " +
					"A.fiArtAgCsM, " +
					"A.fcArtTipArt, " +
					"A.fdArtTar1, " + // Precio 1
					"A.fdArtTar2, " +
					"A.fdArtTar3, " +
					"A.fdArtTar4, " +
					"A.fdArtTar5, " +
					"A.fdArtTar6, " + // Precio 6
					"C.fcArtImgFich as Img " +
					"FROM (Articulos as A " +
					"INNER JOIN Precarga as B On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) " +
					"LEFT OUTER JOIN ARTIMG AS C ON B.fcPreArti = C.fcArtImgCod AND B.fiPrePress = C.fiArtImgPrese " +
					"AND C.fcArtImgPredet=1 " +
					" ORDER BY " + cOrden;
			int iNum = 0;
			final Cursor rdr = db.rawQuery(cQuery, null);
			try {
			Lista_inv.clear();
			if (rdr.moveToFirst()) {
				do {
					float dTari = 0;
					float dCan = rdr.getFloat(7);
					float dUnd = rdr.getFloat(8);
					String cNeg = "0";
					String cCod = rdr.getString(3);
					int iPress = rdr.getInt(4);
					String cDes = rdr.getString(0);
					String cRes = rdr.getString(1);
					float dMulti = rdr.getFloat(9);
					float dUndCom = rdr.getFloat(11);
					float dUndLog = rdr.getFloat(12);
					float dUndAlm = rdr.getFloat(13);
					String cTipoArt = rdr.getString(19);
					float dTar1 = rdr.getFloat(20);
					float dTar2 = rdr.getFloat(21);
					float dTar3 = rdr.getFloat(22);
					float dTar4 = rdr.getFloat(23);
					float dTar5 = rdr.getFloat(24);
					float dTar6 = rdr.getFloat(25);
					boolean lNeg = false;
					// A zero multiplier or a type "2" article counts as 1, so the multiplier never
					// zeroes the divisor.
					if (dMulti == 0 || cTipoArt.trim().equals("2")) {
						dMulti = 1;
					}

					float dDivi = 0;
					float dAgru = 0;
					float dResto = 0;

					// Groups are computed only when the grouping flag is set and the article is
					// not of type "2"; otherwise both stay 0.
					if (!cTipoArt.trim().equals("2") && pcIAgr.trim().equals("1")) {
						// Calculamos el agrupado.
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
						
						// A zero divisor, from a zero factor or an unknown grouping name, leaves 0
						// groups; negatives are split on their absolute value and re-signed, e.g.
						// -30 with divisor 12 gives -2 groups and -6 remainder.
						if (dDivi != 0) {
							if (dCan < 0) {
								lNeg = true;
								dCan = 0 - dCan;								
							}
							dAgru = Trunca(0,dCan / dDivi);
							dResto = dCan % dDivi;
							if (lNeg) {
								dCan = 0 - dCan;
								dAgru = 0 - dAgru;
								dResto = 0 - dResto;
							}
						}
					}

					//******
					// Miramos lo que vamos a poner en Tarifa.
					//******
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

					// Sobre los totales que vamos cargando....
					float dImp = MdShared.Redondea(dCan * dTari, 2);
					pdTOTAL = pdTOTAL + dImp;
					pdTOTLI += 1;

					// Formateamos los valores con los decimales necesarios
					String cCan = MdShared.fFormataVer(dCan, piDeciCan);
					String cUnd = MdShared.fFormataVer(dUnd, 0);
					String cAgru = MdShared.fFormataVer(dAgru, 0);
					// When no whole group fits, the remainder is zeroed both in the text and in
					// the value passed to TmpINV, e.g. 5 units with divisor 12 shows 0 groups and
					// 0 remainder.
					if (dAgru == 0) dResto = 0;
					String cResto = MdShared.fFormataVer(dResto, piDeciCan);
					String cTar = MdShared.fFormataVer(dTari, piDeciPre);
					String cImp = MdShared.fFormataVer(dImp, 2);

					// With NomArt "1", a non-empty short description replaces the full one on
					// screen.
					if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals("")) {
						cDes = cRes;
					}
					// cNeg carries the negative sign to the bean as "1", since the formatted
					// strings are built from the restored signed values.
					if (lNeg) cNeg = "1";
					oTmpINV = new TmpINV(
							cCod, // Código artículo
							iPress, // presentación
							cDes, // Descr artículo
							cRes, // Descr resumida
							cCan, // Cantidad
							cUnd, // Unidades
							cAgru, // Agrupado
							cResto, // Resto
							cTar, // Precio venta
							cImp,  // Importe
							"0", // No lineas
							pcCampos , // Posiciones listado
							cTipoArt, // Tipo de artículo  
							cNeg,   // Arrastramos si es negativo
							dResto,   // Arrastramos el resto de complementarios 
							(int) dAgru,   // Arrastramos el agrupado para los complementarios
							piDeciCan,
							pcAgru,
							2,
							0
						);
					iNum += 1;
					Lista_inv.add(oTmpINV);
				} while (rdr.moveToNext());
			}
			} finally {
				// The cursor is closed even when building a row throws.
				rdr.close();
			}
			lv.setTextFilterEnabled(true);
			// Llamamos a nuestro Adaptador pasandole Lista_inv
			LinInvAdapter adapter = new LinInvAdapter(this, Lista_inv); 
			lv.setAdapter(adapter);
	        // An empty result still binds an empty adapter and then warns.
	        if (iNum == 0) {
	        	Aviso("Listado precarga", "No existen datos en las acotaciones");
			}					   	

	        // Si incorpora importe
	        if (pcIImp.trim().equals("1")) {
				tvTotal.setVisibility(View.VISIBLE);
				tvTotal.setText("Total recarga " + MdShared.fFormataVer(pdTOTAL, 2));
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Both managers wrap the same open db, so this must run after AbrirBD.
	 */
	private boolean CargaGestores() {
		try {
			//
			// Cargamos los gestores que vamos a utilizar
			//
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	private boolean CargaGenerales() {
		//
		// Cargamos los datos
		//

		try {
			oGeneral = gestorGEN.leeGeneral();
		} catch (Exception e) {
			return false;
		}
		
		// A null result counts as failure, just like an exception.
		return oGeneral != null;
	}
	
	private boolean CargaAgente() {
		//
		// Cargamos los datos
		//

		try {
			// Looks up the agent named in the general settings, so CargaGenerales must have
			// succeeded first.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			return false;
		}
		// Si no existe el agente devolvemos false
		return oAgente != null;
	}

	/**
	 * Unlike the traceability screen, accepting only closes the dialog and never finishes the
	 * activity.
	 */
	public void Aviso(String cTitu, String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (cTitu.trim().equals(""))
			builder.setTitle("Teradroid (Empresa Ejemplo)");
		else
			builder.setTitle(cTitu);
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
	 * Truncates toward zero by scaling with 10^n and casting to int; with 0 decimals the cast
	 * alone drops the fraction, e.g. 2.9 becomes 2 and -2.9 becomes -2.
	 */
	public float Trunca(int numeroDecimales, float numero)
	{
		float dRes = 0;

		if (numeroDecimales==0)
		{
			dRes=(int)numero;
		}
		else
		{
			int multiplicador=1;
			for (int i =0;i<numeroDecimales;i++)
			{
				multiplicador *= 10;
			}
			int parteEntera = (int)(multiplicador*numero);
			float parteDecimal = (float)parteEntera/multiplicador;
			dRes = parteDecimal; 
		}
		// Devolvemos el dato
		return dRes;
	}

}
