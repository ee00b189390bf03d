/*
 * Builds a summary screen of one agent's totals from the local SQLite database. onCreate opens the
 * database, creates the table helpers, and reads the general record and then the agent record,
 * each step running only if the previous one succeeded. Liquida then sums document totals,
 * payments, collections and IncDay amounts into float fields, and Pantalla writes those fields
 * into text views. Pantalla also hides rows and columns according to the general and agent flags.
 * All helpers share one database handle, which is closed when the screen exits or is destroyed.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPedIVA;
import jalvolix.bbdd.GestorPenCobro;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmLiquiTotales extends Activity {

	/**
	 * Containers for the second-column groups; Pantalla hides all four together.
	 */
	private  LinearLayout lyImp2,lyCob2,lyTot2,lypenCob2;

	/**
	 * Read once in CargaGenerales; its getAge() filters every query in Liquida and selects the
	 * agent record.
	 */
	private General oGeneral;
	/**
	 * Its PED, NE and FAC strings decide which rows Pantalla hides.
	 */
	private Agente oAgente;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorPedIVA gesPedIVA;
	private GestorPenCobro gesPenCobr;

	/**
	 * Row label views; they are only hidden, never written.
	 */
	private TextView tvPV,tvPD,tvPNV,tvPND,tvFV,tvFD,tvAV,tvAD,tvNV,tvND;
	private TextView tvIPV,tvIPD,tvIPNV,tvIPND,tvIFV,tvIFD,tvIAV,tvIAD,tvINV,tvIND;
	private TextView tvIPV2,tvIPD2,tvIPNV2,tvIPND2,tvIFV2,tvIFD2,tvIAV2,tvIAD2,tvINV2,tvIND2;
	private TextView tvICV,tvICA,tvIGA,tvICV2,tvICA2,tvIGA2,tvITE,tvITNE,tvITOT,tvITE2,tvITNE2,tvITOT2;
	private TextView tvPendCob;

	private Button btnSalir;
	/**
	 * Running sums that Liquida fills; fields ending in A or without a suffix take rows whose DOS
	 * value is "0", and fields ending in B take every other row. They start at zero and are never
	 * reset, so Liquida must run only once per instance.
	 */
	private float pdTPVA,pdTPDA,pdTPNV,pdTPND,pdTFVA,pdTFDA,pdTAVA,pdTADA,pdTNV,pdTND;
	private float pdTPVB,pdTPDB,pdTFVB,pdTFDB,pdTAVB,pdTADB,pdCOBB,pdPAGAB;
	private float pdPAGA,pdGAS,pdCOBA;
	private float pdEFEC,pdCOBEFEC,pdGASE;
	private float pdTotalPC,pdEFECB;


	/**
	 * Opened by AbrirBD and passed to every helper in CargaGestores, so it must stay open while
	 * they are used.
	 */
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;

	//................Momento Inicial
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The load chain is ordered because each step needs the one before: helpers need db, the
		// agent lookup needs oGeneral. On the first failure only a message is shown, and the views
		// keep their layout defaults.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_liquitotales);

		//................LinearLayout
		lyImp2 = (LinearLayout) findViewById(R.id.lyImp2);
		lyCob2 = (LinearLayout) findViewById(R.id.lyCob2);
		lyTot2 = (LinearLayout) findViewById(R.id.lyTot2);
		lypenCob2 = (LinearLayout) findViewById(R.id.lypenCob2);

		//................TextView
		tvPV = (TextView) findViewById(R.id.tvPV);
		tvPD = (TextView) findViewById(R.id.tvPD);
		tvPNV = (TextView) findViewById(R.id.tvPNV);
		tvPND = (TextView) findViewById(R.id.tvPND);
		tvFV = (TextView) findViewById(R.id.tvFV);
		tvFD = (TextView) findViewById(R.id.tvFD);
		tvAV = (TextView) findViewById(R.id.tvAV);
		tvAD = (TextView) findViewById(R.id.tvAD);
		tvNV = (TextView) findViewById(R.id.tvNV);
		tvND = (TextView) findViewById(R.id.tvND);
		tvIPV = (TextView) findViewById(R.id.tvIPV);
		tvIPD = (TextView) findViewById(R.id.tvIPD);
		tvIPNV = (TextView) findViewById(R.id.tvIPNV);
		tvIPND = (TextView) findViewById(R.id.tvIPND);
		tvIFV = (TextView) findViewById(R.id.tvIFV);
		tvIFD = (TextView) findViewById(R.id.tvIFD);
		tvIAV = (TextView) findViewById(R.id.tvIAV);
		tvIAD = (TextView) findViewById(R.id.tvIAD);
		tvINV = (TextView) findViewById(R.id.tvINV);
		tvIND = (TextView) findViewById(R.id.tvIND);
		tvIPV2 = (TextView) findViewById(R.id.tvIPV2);
		tvIPD2 = (TextView) findViewById(R.id.tvIPD2);
		tvIPNV2 = (TextView) findViewById(R.id.tvIPNV2);
		tvIPND2 = (TextView) findViewById(R.id.tvIPND2);
		tvIFV2 = (TextView) findViewById(R.id.tvIFV2);
		tvIFD2 = (TextView) findViewById(R.id.tvIFD2);
		tvIAV2 = (TextView) findViewById(R.id.tvIAV2);
		tvIAD2 = (TextView) findViewById(R.id.tvIAD2);
		tvINV2 = (TextView) findViewById(R.id.tvINV2);
		tvIND2= (TextView) findViewById(R.id.tvIND2);
		tvICV = (TextView) findViewById(R.id.tvICV);
		tvICA= (TextView) findViewById(R.id.tvICA);
		tvIGA = (TextView) findViewById(R.id.tvIGA);
		tvICV2 = (TextView) findViewById(R.id.tvICV2);
		tvICA2 = (TextView) findViewById(R.id.tvICA2);
		tvIGA2 = (TextView) findViewById(R.id.tvIGA2);
		tvITE = (TextView) findViewById(R.id.tvITE);
		tvITNE = (TextView) findViewById(R.id.tvITNE);
		tvITOT = (TextView) findViewById(R.id.tvITOT);
		tvITE2 = (TextView) findViewById(R.id.tvITE2);
		tvITNE2 = (TextView) findViewById(R.id.tvITNE2);
		tvITOT2 = (TextView) findViewById(R.id.tvITOT2);
		tvPendCob = (TextView) findViewById(R.id.tvPendCob);

		//....................Boton
		btnSalir = (Button) findViewById(R.id.btnSalir);
		// Leaving through this button closes the database before finishing.
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salida();
			}
		});

		if (AbrirBD()) {
			if (CargaGestores()) {
				if (CargaGenerales()) {
					if (CargaAgente()) {
						// Liquida catches its own errors, so Pantalla still runs and shows
						// whatever sums were reached before a failure.
						Liquida();
						Pantalla();
					}else{
						Aviso("Error Cargando Agente");
					}
				}else{	
					Aviso("Error Cargando Generales");
				}
			}else{
				Aviso("Error Cargando gestores");
			}
		}else{
			Aviso("Error apertura. No existe BD");
		}
	}

	//Cambio de pantalla
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	//Liquida imp
	private void Liquida(){
		// Tracks the open cursor so the catch block can close it whichever of the three queries
		// failed.
		Cursor rdr = null;
		try {

			String cQuery;							
			// The padded literal 'Anulado   ' is compared as is, so annulled rows are excluded
			// only when the stored value matches it exactly. The agent number is zero-padded to
			// three digits, for example 7 becomes 007, which SQL reads as the number 7.
			cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fdFinImp, fdFinCiva, fdFinCreq,fdFianza, fcDocDoc, fcTipoDoc, fcProveedor, fdPagado, fdEfec FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   ' AND PedidosCab.fiAge = " + 
					String.format(Locale.getDefault(), "%03d",oGeneral.getAge()); 
			rdr = db.rawQuery(cQuery,null);
			if (rdr.moveToFirst()) {
				do {										
					String cPedido = rdr.getString(0);
					int iEjer = rdr.getInt(1);
					String cSer = rdr.getString(2);
					int iCen = rdr.getInt(3);
					int iTer = rdr.getInt(4);
					float dNum = rdr.getFloat(5);		
					float dFinImp = rdr.getFloat(7);
					float dFinCiva= rdr.getFloat(8);
					float dFinCreq = rdr.getFloat(9);
					float dFinFia= rdr.getFloat(10);
					String cDOS = rdr.getString(6);
					String cDocDoc = rdr.getString(11).trim();
					String cTipDoc = rdr.getString(12);
					String cProvNE = rdr.getString(13);
					float dPAGA = rdr.getFloat(14);
					float dEFEC = rdr.getFloat(15);
					// The document total comes from the IVA helper using the row's keys and its
					// financial fields, then is rounded to 2 decimals before summing. For example,
					// 100.004 becomes 100.00.
					float dTOTAL = gesPedIVA.TOTALIZA(cPedido, iEjer,cSer, iCen, iTer, dNum,dFinImp, dFinCiva, dFinCreq,dFinFia);						    
					dTOTAL= MdShared.Redondea(dTOTAL, 2); 
					// Only one of these four document-type checks can match a given row; rows of
					// any other type add nothing.
					if (cDocDoc.equals("Pedido")){
						// Pedido rows with a blank fcProveedor are split by DOS into the A and B
						// sums; rows with a provider go to pdTPNV or pdTPND regardless of DOS.
						if (cProvNE.trim().equals("")){
							if (cTipDoc.trim().equals("V")){
								if (cDOS.trim().equals("0")){
									pdTPVA=pdTPVA + dTOTAL;
								}else{
									pdTPVB=pdTPVB + dTOTAL;
								}	
							}else{
								if (cDOS.trim().equals("0")){
									pdTPDA=pdTPDA + dTOTAL;					
								}else{	
									pdTPDB=pdTPDB  + dTOTAL;			
								}	
							}									   										
						}else{
							if (cTipDoc.trim().equals("V")){
								pdTPNV = pdTPNV +dTOTAL;									    
							}else{
								pdTPND= pdTPND + dTOTAL;				    
							}
						}	
					}if (cDocDoc .equals("Factura")){
						// For Factura and Albaran, the document total always adds to its sum, but
						// paid and cash amounts add when the type is "V" and subtract otherwise.
						// For example, with a DOS of "0", a "V" invoice paying 40 and a non-"V"
						// one paying 15 leave pdPAGA at 25.
						if (cTipDoc.trim().equals("V")){
							if (cDOS.trim().equals("0")){
								pdTFVA=pdTFVA + dTOTAL;
								pdPAGA=pdPAGA + dPAGA;
								pdEFEC=pdEFEC + dEFEC;
							}else{
								pdTFVB=pdTFVB + dTOTAL;
								pdPAGAB=pdPAGAB + dPAGA;
								pdEFECB=pdEFECB + dEFEC;
							}
						}else{
							if (cDOS.trim().equals("0")){
								pdTFDA=pdTFDA + dTOTAL;
								pdPAGA=pdPAGA - dPAGA;
								pdEFEC=pdEFEC - dEFEC;
							}else{	
								pdTFDB=pdTFDB + dTOTAL;
								pdPAGAB=pdPAGAB - dPAGA;
								pdEFECB=pdEFECB - dEFEC;
							}	    	
						}
					}if (cDocDoc .equals("Albaran")){
						if (cTipDoc.trim().equals("V")){
							if (cDOS.trim().equals("0")){
								pdTAVA=pdTAVA + dTOTAL;
								pdPAGA=pdPAGA + dPAGA;
								pdEFEC=pdEFEC + dEFEC;
							}else{
								pdTAVB=pdTAVB + dTOTAL;
								pdPAGAB=pdPAGAB + dPAGA;
								pdEFECB=pdEFECB + dEFEC;									    
							}
						}else{
							if (cDOS.trim().equals("0")){
								pdTADA=pdTADA + dTOTAL;
								pdPAGA=pdPAGA - dPAGA;
								pdEFEC=pdEFEC - dEFEC;	
							}else{	
								pdTADB=pdTADB + dTOTAL;
								pdPAGAB=pdPAGAB - dPAGA;
								pdEFECB=pdEFECB - dEFEC;										
							}
						}
					}if (cDocDoc .equals("Nota Entrega")){
						// Nota Entrega totals are not split by DOS, and no paid or cash amounts
						// are taken from them.
						if (cTipDoc.trim().equals("V")){
							pdTNV=pdTNV + dTOTAL;	
						}else{
							pdTND=	pdTND + dTOTAL;
						}						
					}
				} while (rdr.moveToNext());
			}										
			rdr.close();


			//............................................Cobros
			cQuery = "SELECT fcCobDos, fdCobCobrado, fdCobEfectivo FROM Cobros WHERE fiCobAgente = " +
					String.format(Locale.getDefault(), "%03d", oGeneral.getAge());   	
			rdr = db.rawQuery(cQuery,null);
			if (rdr.moveToFirst()) {
				do {										
					String cDOS=rdr.getString(0);	    
					// Collected amounts are split by DOS, but cash collected goes into a single
					// sum for every row.
					if (cDOS.trim().equals("0")){
						pdCOBA=pdCOBA + rdr.getFloat(1);
					}else{
						pdCOBB=pdCOBB + rdr.getFloat(1);
					}
					pdCOBEFEC = pdCOBEFEC + rdr.getFloat(2);
				} while (rdr.moveToNext());
			}										
			rdr.close();

			// ....................IncDay   
			cQuery = "SELECT fdDayImp, fdDayEfe, fcDaySig FROM IncDay WHERE fiDayAge = " + String.format(Locale.getDefault(), "%03d", oGeneral.getAge());
			rdr = db.rawQuery(cQuery,null);	
			if ( rdr.moveToFirst()) {
				do {					
					String cSig = rdr.getString(2).trim();
					// A sign of "2" subtracts both the amount and the cash part; any other sign
					// adds them.
					if (cSig.equals("2")) {
						pdGAS = pdGAS - rdr.getFloat(0);          		
						pdGASE = pdGASE - rdr.getFloat(1);
					}else{		
						pdGAS = pdGAS + rdr.getFloat(0);          		
						pdGASE = pdGASE + rdr.getFloat(1);
					}
				} while (rdr.moveToNext());
			}										
			rdr.close();

			// The pending-collection total comes from its helper and is not filtered by agent
			// here.
			pdTotalPC = gesPenCobr.TotalPendCob();

		} catch (Exception e1) {
			if (rdr != null && !rdr.isClosed()) {
				rdr.close();
			}
			Aviso("Error generando liquidacion");
		}		
	}

	//Carga datos a pantalla
	private void Pantalla(){
		// Each value is shown with 2 decimals. The second column is left blank for rows that have
		// no B sum.
		tvIPV.setText(MdShared.fFormataVer(pdTPVA,2));						  
		tvIPD.setText(MdShared.fFormataVer(pdTPDA,2));					
		tvIPNV.setText(MdShared.fFormataVer(pdTPNV,2));					
		tvIPND.setText(MdShared.fFormataVer(pdTPND,2));
		tvIFV.setText(MdShared.fFormataVer(pdTFVA,2));					
		tvIFD.setText(MdShared.fFormataVer(pdTFDA,2));					
		tvIAV.setText(MdShared.fFormataVer(pdTAVA,2));					
		tvIAD.setText(MdShared.fFormataVer(pdTADA,2));					
		tvINV.setText(MdShared.fFormataVer(pdTNV,2));										
		tvIND.setText(MdShared.fFormataVer(pdTND,2));	

		tvIPV2.setText(MdShared.fFormataVer(pdTPVB,2));						  
		tvIPD2.setText(MdShared.fFormataVer(pdTPDB,2));					
		tvIPNV2.setText("");					
		tvIPND2.setText("");
		tvIFV2.setText(MdShared.fFormataVer(pdTFVB,2));					
		tvIFD2.setText(MdShared.fFormataVer(pdTFDB,2));					
		tvIAV2.setText(MdShared.fFormataVer(pdTAVB,2));					
		tvIAD2.setText(MdShared.fFormataVer(pdTADB,2));					
		tvINV2.setText("");										
		tvIND2.setText("");	


		tvICV.setText(MdShared.fFormataVer(pdPAGA,2));					
		tvICA.setText(MdShared.fFormataVer(pdCOBA,2));	
		tvIGA.setText(MdShared.fFormataVer(pdGAS,2));	
		tvICV2.setText(MdShared.fFormataVer(pdPAGAB,2));					
		tvICA2.setText(MdShared.fFormataVer(pdCOBB,2));	


		// The cash total is cash from documents plus cash collected plus cash from IncDay. The
		// non-cash total is all paid, collected and IncDay amounts minus that cash. For example,
		// paid 50, collected 30, IncDay -10 and cash 20+10-5 give (50+30-10)-25 = 45. The grand
		// total adds the B paid and collected sums as well.
		tvITE.setText(MdShared.fFormataVer(pdEFEC+ pdCOBEFEC+pdGASE,2));
		tvITNE.setText(MdShared.fFormataVer((pdPAGA+pdCOBA+pdGAS)-(pdEFEC+pdCOBEFEC+pdGASE),2));
		tvITOT.setText(MdShared.fFormataVer(pdPAGA+pdCOBA+pdPAGAB+pdCOBB +pdGAS,2));	
		tvITE2.setText("");			
		tvITNE2.setText("");
		tvITOT2.setText("");	

		tvPendCob.setText(MdShared.fFormataVer(pdTotalPC,2));
boolean lmostrar = true;
// Requires getGesDOS() to be non-empty; its first character must be "1" for the second column to
// appear.
if (!oGeneral.getGesDOS().substring(0, 1).trim().equals("1")){
	lmostrar=false;
}
// Even when enabled, the second column is hidden if every B total checked here is exactly zero.
if (pdTPVB==0 && pdTPDB==0 && pdTFVB==0 && pdTFDB==0 && pdTAVB==0 && pdTADB==0 && pdPAGAB==0 && pdCOBB==0){
	lmostrar=false;
}

if (!lmostrar){
	lyImp2.setVisibility(View.GONE);         
	lyCob2.setVisibility(View.GONE);  
	lyTot2 .setVisibility(View.GONE);         
	lypenCob2.setVisibility(View.GONE);       
}                                                            

// Requires getPED() to be at least 6 characters; character 0 controls all Pedido rows, and
// character 5 controls only the rows with a provider.
if (oAgente.getPED().substring(0, 1).equals("0")){
	tvPV.setVisibility(View.GONE);	
	tvPD.setVisibility(View.GONE);	
	tvPNV.setVisibility(View.GONE);
	tvPND.setVisibility(View.GONE);
	tvIPV.setVisibility(View.GONE);
	tvIPD.setVisibility(View.GONE);	
	tvIPV2.setVisibility(View.GONE);
	tvIPD2.setVisibility(View.GONE);
	tvIPNV.setVisibility(View.GONE);
	tvIPND.setVisibility(View.GONE);			
	tvIPNV2.setVisibility(View.GONE);
	tvIPND2.setVisibility(View.GONE);
}
if (oAgente.getPED().substring(5, 6).equals("0")){
	tvPNV.setVisibility(View.GONE);
	tvPND.setVisibility(View.GONE);	
	tvIPNV.setVisibility(View.GONE);
	tvIPND.setVisibility(View.GONE);	
	tvIPNV2.setVisibility(View.GONE);
	tvIPND2.setVisibility(View.GONE);
}
if (oAgente.getNE().substring(0, 1).equals("0")){
	tvNV.setVisibility(View.GONE);
	tvND.setVisibility(View.GONE);
	tvINV.setVisibility(View.GONE);
	tvIND.setVisibility(View.GONE);
}
// One FAC flag hides both the Factura and the Albaran rows.
if (oAgente.getFAC().substring(0, 1).equals("0")){
	tvFV.setVisibility(View.GONE);
	tvFD.setVisibility(View.GONE);
	tvAV.setVisibility(View.GONE);
	tvAD.setVisibility(View.GONE);
	tvIFV.setVisibility(View.GONE);
	tvIFD.setVisibility(View.GONE);
	tvIAV.setVisibility(View.GONE);
	tvIAD.setVisibility(View.GONE);
	tvIFV2.setVisibility(View.GONE);
	tvIFD2.setVisibility(View.GONE);
	tvIAV2.setVisibility(View.GONE);
	tvIAD2.setVisibility(View.GONE);
}			
}

//Abre BD
public boolean AbrirBD() {
	// Returns false if the helper or the writable database cannot be created. onCreate then stops
	// the load chain.
	boolean lRet = true;
	try {
		myBDAdapter = new GestorBD(this);
		db = myBDAdapter.getWritableDatabase();
	} catch (Exception e) {
		lRet = false;
	}
	return lRet;
}

//Salida de frame
private void Salida() {
	// Closes the database here so it is released before finish; onDestroy then sees it closed and
	// skips a second close.
	if (db != null) {
		db.close();
		myBDAdapter.close();
	}
	finish();
}

/**
 * Closes only a database that is still open, which covers leaving without the exit button.
 */
@Override
protected void onDestroy() {
	if (db != null && db.isOpen()) {
		db.close();
		myBDAdapter.close();
	}
	super.onDestroy();
}

//Insta gestores
private boolean CargaGestores(){
	// Creating the helpers only stores db; a failure here returns false and onCreate stops.
	boolean lRet=true;
	try {
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gesPedIVA = new GestorPedIVA(db);
		gesPenCobr = new GestorPenCobro(db);
	}catch (Exception e) {
		lRet = false; 
	}
	return lRet;
}

//LEE datos generales
private boolean CargaGenerales(){
	// A null result counts as failure, just like an exception.
	boolean lRet=true;
	try {
		oGeneral = gestorGEN.leeGeneral();
	}catch (Exception e) {
		lRet = false;
	}
	if (oGeneral==null) lRet=false;
	return lRet;
}

//Lee datos agente
private boolean CargaAgente(){
	// Fails when no agent is found for the general record's agent number or the read throws.
	boolean lRet=true;
	try {
		oAgente = gestorAGE.leeAgente(oGeneral.getAge());
	} catch (Exception e) {
		lRet = false;
	}
	if (oAgente==null) lRet=false;
	return lRet;
}

//Avisos
public void Aviso(String cMensaje) {
	// The dialog cannot be cancelled from outside; only its button closes it, and the activity
	// stays open afterwards.
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	// Setup del alert dialog
	alertDialogBuilder.setTitle("Teradroid (Ejemplo)");
	alertDialogBuilder.setMessage(cMensaje);
	alertDialogBuilder.setCancelable(false);
	alertDialogBuilder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog,final int id) {
			dialog.cancel();
			dialog.dismiss();
		}
	});
	AlertDialog alertDialog = alertDialogBuilder.create();
	alertDialog.show();
};

}
