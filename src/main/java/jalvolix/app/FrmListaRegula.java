/*
 * Shows the lines of one stock regularization as a list, built from the local SQLite database.
 * onCreate reads the launch extras, opens the database, creates the table helpers and loads the
 * general settings and then the agent. Listado runs only when both of those load. It turns each
 * joined row into a TmpINV holding the quantity split into packs and a remainder, a tariff price,
 * an amount and a lot-detail flag, then hands the list to LinInvAdapter. The database stays open
 * until onDestroy closes it.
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
import jalvolix.bbdd.GestorReguLinTRZ;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpINV;

public class FrmListaRegula extends Activity {	
	/**
	 * pcIAgr and pcIImp are single characters cut from pcCampos. "1" in pcIAgr enables the pack
	 * split and "1" in pcIImp shows the total.
	 */
	private String pcVal, pcAgru, pcTipoTRZ, pcCampos, pcIAgr, pcIImp, pcOrd, pcVerTRZ;
	private Button btnSalir;
	private ListView lv;
	private int piDeciCan, piDeciPre, piAge, piRegularizacion;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorReguLinTRZ gestorREGULINTRZ;
	private General oGeneral;
	private Agente oAgente;
	private TextView tvTitu, tvTotal;
	/**
	 * Both are summed over every row in Listado and never reset, so they rely on Listado running
	 * once per activity instance. pdTOTLI counts lines but is not shown on this screen.
	 */
	private float pdTOTAL, pdTOTLI;
	private ArrayList<TmpINV>  Lista_inv = new ArrayList<TmpINV>();
	private TmpINV oTmpINV;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_listaregula);
		
		Bundle bundle	= getIntent().getExtras();
		piRegularizacion 	= bundle.getInt("Regularizacion");
		pcOrd 	= bundle.getString("Ord");	// 1-Alfabetico, 2-Descripcion, 3-Familia/subfamilia o 4-Orden tratamiento
		pcVal 	= bundle.getString("Val");
		pcAgru 	= bundle.getString("Agru");
		pcVerTRZ 	= bundle.getString("TRZ");
		pcCampos	= bundle.getString("Camp");
		// pcCampos must be at least seven characters long. Otherwise substring throws here, and
		// onCreate has no try around it.
		pcIAgr = pcCampos.substring(3,4);	// Si esta 0, el atributo no sera visible
		pcIImp = pcCampos.substring(6,7);	// Si esta 0, el atributo no sera visible
		
		tvTitu = (TextView)findViewById(R.id.tvTitulo);
		if (pcVerTRZ.trim().equals("1")) {
			tvTitu.setText("Regularización (Desglose lotes)");
		} else {
			tvTitu.setText("Regularización");
		}
		tvTotal = (TextView)findViewById(R.id.tvTotal);
		tvTotal.setVisibility(View.GONE);
		lv = (ListView)findViewById(R.id.listView1);
		btnSalir = (Button)findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();				
			}
		});
		// If piAge is 0 or the agent fails to load, the screen stays with no list and no message.
		if(AbrirBD()==true){
			CargaGestores();
			boolean lHayGene = CargaGenerales();
			if (lHayGene==true) {
				piDeciCan 	= oGeneral.getDeciCan();
				piDeciPre 	= oGeneral.getDeciPre();
				// getFun must return at least thirteen characters, because the character at index
				// 12 is taken.
				pcTipoTRZ 	= oGeneral.getFun().substring(12,13);	// 0-Sin trz
				piAge 	= oGeneral.getAge();
				if (piAge!=0) {
					boolean lHayAge = CargaAgente();
					if (lHayAge==true) {
						Listado();
					}
				}			
			} else {
				Aviso("Inicio listado regularización", "Error generales");				
			}
		} else {
			Toast msg = Toast.makeText( this, "No existe Base de Datos",Toast.LENGTH_LONG);msg.show();
			// Closes the screen right after the toast, because nothing can be listed without a
			// database.
			finish();
		}		
	}
	/**
	 * Builds the list in one pass over the query. The sort order comes from pcOrd, the grouping
	 * unit from pcAgru, the price column from pcVal and lot detail from pcVerTRZ.
	 */
	private void Listado() {
		int iColDes 	= 0;
		int iColRes 	= 1;
		float dCan, dUnd, dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
		float dAgru, dResto, dMulti, dDivi, dImp, dUndAlm, dTari, dUndCom, dUndLog;
		String cQuery, cOrden, cDes, cImp, cTar, cRes, cAgru, cResto, cCan, cUnd, cCod, cHayTRZ;
		String cNeg, cTipoArt;
		Cursor rdr = null;
		int iPress, iNum=0, iIdTRZ, iNulo=0;
		String sTipo2="2";
		boolean lNeg;
		
		try {
			// Used when pcOrd is "1" or any value not matched below.
			cOrden = "A.fcArtCodigo, A.fiArtPrese";
			if (pcOrd.trim().equals("2")) // Descripcion
			{
				if (oAgente.getNomArt().trim().equals("1")) {
					cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
				} else {
					cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
				}
			} else if (pcOrd.trim().equals("3")) // Familia/Subfamilia
			{
				cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
			} else if (pcOrd.trim().equals("4")) // Orden Tratamiento
			{
				cOrden = "B.fiTralLin";
			}
			cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, B.fiReguLin, B.fcReguArti, B.fiReguPress," +
					"B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd," +
					"A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
					"A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM," +
					"A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6," +
					"C.fcArtImgFich as Img " +
					"FROM (Articulos as A INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
					"WHERE fiReguNum = " + piRegularizacion + " " +
					"ORDER BY " + cOrden;
			// Column positions in this SELECT are fixed, and every getX index below depends on
			// them.
			rdr = db.rawQuery(cQuery, null);
			Lista_inv.clear();
			if (rdr.moveToFirst()) {
				do {
					lNeg = false;
					cCod = rdr.getString(5);
					iPress= rdr.getInt(6);
					cDes = rdr.getString(iColDes);
					cRes = rdr.getString(iColRes); // Resumen
					
					dMulti = rdr.getFloat(11);
					dUndCom = rdr.getFloat(13);
					dUndLog = rdr.getFloat(14);
					dUndAlm = rdr.getFloat(15);
					cTipoArt = rdr.getString(21);
					dTar1 = rdr.getFloat(22);
					dTar2 = rdr.getFloat(23);
					dTar3 = rdr.getFloat(24);
					dTar4 = rdr.getFloat(25);
					dTar5 = rdr.getFloat(26);
					dTar6 = rdr.getFloat(27);

					
					// Cantidad
					if (dMulti==0 || cTipoArt.trim().equals(sTipo2)) {
						// A zero multiplier or article type "2" counts as 1, so the divisors below
						// never start from zero.
						dMulti=1;
					}
					dCan = rdr.getFloat(9);
					dUnd = rdr.getFloat(10);
					dAgru=0; dResto=0; dDivi=0; cHayTRZ ="0";
					// Type "2" articles never get a pack split. If pcAgru matches none of the four
					// units, dDivi stays 0 and the split is skipped.
					if (cTipoArt.trim().equals(sTipo2)==false && pcIAgr.trim().equals("1")) {
						if (pcAgru.trim().equals("Consumo")) {
							dDivi =  dMulti;
						}
						if (pcAgru.trim().equals("Comercial")) {
							dDivi =  dMulti * dUndCom;
						}
						if (pcAgru.trim().equals("Logistica")) {
							dDivi = dMulti * dUndCom * dUndLog;
						}
						if (pcAgru.trim().equals("Almacenaje")) {
							dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
						}
						// Works on the absolute value and then restores the sign. For example,
						// with dCan -25, Comercial, dMulti 1 and dUndCom 12, dDivi is 12 and 25
						// gives 2 packs and a remainder of 1. The result is -2 and -1.
						if (dDivi!=0) {
							if (dCan<0) {
								lNeg = true;
								dCan = 0 - dCan;
							}
							dAgru = Trunca(0,dCan / dDivi);
							dResto = dCan % dDivi;
							// Se restaura el signo negativo
						    if (lNeg==true) {
						    	dCan = 0 - dCan;
						    	dAgru = 0 - dAgru;
						    	dResto= 0 - dResto;
						    }
						}
					}
					
					// Condicion
					dTari=0;
					// If pcVal matches none of these, dTari stays 0 and so does the amount.
					if (pcVal.trim().equals("Tarifa-1")) {dTari = dTar1;}
					if (pcVal.trim().equals("Tarifa-2")) {dTari = dTar2;}
					if (pcVal.trim().equals("Tarifa-3")) {dTari = dTar3;}
					if (pcVal.trim().equals("Tarifa-4")) {dTari = dTar4;}
					if (pcVal.trim().equals("Tarifa-5")) {dTari = dTar5;	}
					if (pcVal.trim().equals("Tarifa-6")) {dTari = dTar6;}
					// The amount is rounded to two decimals before it is added to the total.
					dImp = MdShared.Redondea(dCan * dTari, 2);
					pdTOTAL += dImp;
					pdTOTLI += 1;
					
					// Trazabilidad
					iIdTRZ = rdr.getInt(4);
					// The lot flag is set only when lot detail was asked for, the settings allow
					// traceability and the line has lot records under its B.fiReguLin id.
					if (pcVerTRZ.trim().equals("1")) {
						if (pcTipoTRZ.trim().equals("0")==false) {
							// Solo si hay tipo de trz y existen datos de trz para la linea
							if (gestorREGULINTRZ.HayTRZ(iIdTRZ)==true) {
								cHayTRZ ="1";
							}
						}
					}
					
					// Preparaciones
					cCan = MdShared.fFormataVer(dCan, piDeciCan);
					// Units and packs are formatted with zero decimals. Quantity and remainder use
					// the quantity decimals, and price uses the price decimals.
					cUnd = MdShared.fFormataVer(dUnd,iNulo);
					cAgru = MdShared.fFormataVer(dAgru,iNulo);
					
					// Below one full pack the remainder is cleared. For example, 5 with a divisor
					// of 12 shows 0 packs and 0 remainder, and the cleared dResto is also what
					// goes into TmpINV.
					if (dAgru==0) {
						dResto=0;
					}
					cResto = MdShared.fFormataVer(dResto, piDeciCan);
					cTar = MdShared.fFormataVer(dTari,piDeciPre);
					cImp = MdShared.fFormataVer(dImp,2);
					
					// The summary replaces the description only when the agent asks for it and the
					// summary is not blank.
					if (oAgente.getNomArt().trim().equals("1")==true && cRes.trim().equals("")==false) {
						cDes = cRes; // Resumen
					}
                    if (lNeg==true) {
                    	cNeg="1";
                    } else {
                    	cNeg="0";
                    }
                    
                    // Asigno el objeto
					oTmpINV = new TmpINV(cCod, iPress, cDes, cRes, cCan, cUnd, cAgru,
							cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dResto, 
							(int)dAgru, piDeciCan,pcAgru,99, rdr.getInt(4));	
					// iNum counts the lines added, so an empty result can trigger the notice
					// below.
					iNum+=1;					
					Lista_inv.add(oTmpINV);
				} while (rdr.moveToNext());
			}
			// The adapter is attached even when the list is empty, which clears any earlier rows.
			rdr.close();
			// Agregons al listview
			lv.setTextFilterEnabled(true);
			LinInvAdapter adapter = new LinInvAdapter(this,Lista_inv);
			// Pasamos los datos a la lista.
			lv.setAdapter(adapter);
			
			
			if (iNum==0) {
				Aviso("Listado regularización", "No existen datos en las acotaciones");
			}
			// Datos
			if (pcIImp.trim().equals("1")) // Importe o no, segun pcIImp
			{
				// The total covers every listed line, shown with two decimals.
				tvTotal.setVisibility(View.VISIBLE);
				tvTotal.setText("Total regularización " + MdShared.fFormataVer(pdTOTAL, 2)) ;				
			}
		} catch(Exception e ){
			// Any failure in the query or the loop shows a toast and closes the cursor. The adapter
			// is set after the loop, so the list stays unset.
			Toast msg = Toast.makeText( this, e.getMessage(),Toast.LENGTH_LONG);msg.show();
			if (rdr != null && !rdr.isClosed()) rdr.close();
		}
	}
	
	/**
	 * Returns false after a toast if the helper or the writable database cannot be opened.
	 * onCreate then shows its own toast and finishes.
	 */
	public boolean AbrirBD(){
		try {
		  myBDAdapter = new GestorBD(this);
		  db = myBDAdapter.getWritableDatabase(); // Abre la base de datos
		} catch(Exception e ){
			Toast msg = Toast.makeText( this, e.getMessage(),Toast.LENGTH_LONG);msg.show();
			return false;
		}	
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// The database is closed before its helper, and each is guarded because either may be null
		// when opening failed.
		if (db != null) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
		super.onDestroy();
	}
	
	private boolean CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorREGULINTRZ = new GestorReguLinTRZ(db);
			return true;
		} catch(Exception e ){
			return false;	
		}	
	}
	/**
	 * Returns true only when leeGeneral neither throws nor returns null.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral	= gestorGEN.leeGeneral();
		} catch(Exception e ){	
			return false;
		}	
		if (oGeneral!=null){
			return true;
		}else{		
			return false;
		}
	}
	
	/**
	 * Reads the agent code again from oGeneral, so CargaGenerales must have succeeded first.
	 */
	private boolean CargaAgente() {
		int iAge;
		try {
			iAge = oGeneral.getAge();
			oAgente	= gestorAGE.leeAgente(iAge);
		} catch(Exception e ){	
			return false;
		}	
		if (oAgente!=null){
			return true;
		}else{return false;
		}	
	}
	
	/**
	 * A blank title falls back to a default title. The dialog cannot be cancelled, so only the
	 * Aceptar button closes it.
	 */
	public void Aviso(String cTitu, String cMensaje) {
		// Aviso con titulo y cuerpo del mensaje
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (cTitu.trim().equals("")) {
			builder.setTitle("Teradroid (Ejemplo)");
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
	 * Cuts decimals toward zero instead of rounding. Trunca(0, 2.08f) gives 2 and Trunca(0, -2.9f)
	 * gives -2. With 2 decimals, 3.14159 becomes 314 / 100, which is 3.14. If iPor times numero
	 * leaves the int range, the Java cast clamps it to the int bounds.
	 */
	public float Trunca(int numeroDecimales, float numero){
        int iMulti=0;
        float dRes;
        int iDec= numeroDecimales, iPor=1, entero;
        if (iDec==0) {
              dRes = (int)numero;
        } else {
              for (iMulti=0;iMulti<iDec;iMulti++){
                    iPor*=10;
              }
              entero = (int)(iPor * numero);
              dRes = (float)entero / iPor;
        }
        return dRes;
    }
}
