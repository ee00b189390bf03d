/*
 * Rebuilds warehouse stock by replaying recorded movements over a saved baseline. On creation the
 * screen opens the database, reads the general settings and copies the baseline tables ALMACENII
 * (and ALMACENIITRZ when lot traceability is on) into the working tables AlmaWW and AlmaWWTRZ.
 * Pressing regenerate starts a background task that applies, in order, transfer lines,
 * regularization lines, and the document lines with their container and lot lines, all to the
 * working copy. When no error was recorded, onPostExecute makes the working copy replace ALMACEN
 * and AlmacenTRZ and shows a summary. The shared flag plContinua and the error title pcError
 * decide whether each later phase and the final copy run; a caught failure in a copy or replay
 * step empties the working tables and shows a notice whose button closes the screen.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Locale;

import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmRegenera extends Activity {

/**
 * Writable database shared by every query in the activity, both on the UI thread and inside the
 * background task.
 */
private SQLiteDatabase 		db;
private GestorBD 			myBDAdapter;
private GestorGeneral 		gestorGEN;
/**
 * General settings row: getFun() supplies the traceability flag and getDeciCan() the number of
 * decimals for quantities.
 */
private General				oGeneral;

/**
 * One character taken from position 12 of the settings string; "0" skips every lot (TRZ) step, and
 * any other value runs them.
 */
private String 				pcTipoTRZ;
/**
 * Decimals used when writing quantities (fdWWCan, fdWWTRZCanti); units are written with 0 decimals
 * everywhere in this class.
 */
private int 				piDeciCan;

/**
 * Title of the latest caught failure; onPostExecute copies the working tables to the real ones
 * only while this is still empty.
 */
private String 				pcError			= "";
private String 				pcErrorMsj		= "";

/**
 * Go-ahead flag shared by loading, the task and its helpers: each helper sets it to true on entry
 * and to false in its catch. It gates the button, each replay phase and the final copy.
 */
private boolean				plContinua;

//	Variables para saber el numero de registros tratados
private	int				piTraspasos		= 0;
/**
 * Counters for the final summary: transfers and regularizations count every line read, "***" lines
 * included, and documents count the headers that were replayed.
 */
private int				piRegula			= 0;
private int				piDocumentos		= 0;

/**
 * Blocking progress dialog, shown in onPreExecute and dismissed in onPostExecute.
 */
private ProgressDialog 		progress2;

//	Declaración de Controles de la pantalla
private Button 				btnRegenerar;
private Button 				btnSalir;



/**
 * Loading order matters: database, then managers, then settings, then the baseline copy; each step
 * needs the previous one.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.pantalla_regenera);
	
	// Stays false unless the database, the settings and the baseline copy all load, so the
	// regenerate button ignores clicks otherwise.
	plContinua		= false;
	
	progress2 = new ProgressDialog(this);
	
    btnRegenerar	= (Button)findViewById(R.id.btnregenerar);
    btnSalir		= (Button)findViewById(R.id.btnSalir);

//  Abrir Base de Datos y crear objetos Gestores	
	if (this.AbrirBD()) {
		this.CargarGestores();
//	  Cargamos los datos en el Objeto General	
		if (this.CargarGenerales()) {
			// getFun() must have at least 13 characters, or substring throws here.
			pcTipoTRZ 	= oGeneral.getFun().substring(12, 12+1);   
    		piDeciCan   = oGeneral.getDeciCan();	
//	  Leemos Tablas de Copia
    		if (leemosCopias()) { 
    			// Set only after the working tables hold the baseline, because the task adds to
    			// and subtracts from those rows.
    			plContinua = true;	// Informamos para continuar.
    		}
//	  Aviso de error en carga de Generales    			
    	} else {				
    		// The notice's button finishes the activity, so a load failure ends the screen.
    		this.Aviso("", "Error cargando generales");
    	}
//	  Aviso de que No existe base de datos	    	
	} else {					
    	this.Aviso("", "No existe BD");
	}	
	
	// The buttons are wired even after a load failure; regenerate then does nothing because
	// plContinua is false.
	this.Eventos();

}


//	Definición de Eventos
private void Eventos() {

	this.btnRegenerar.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (plContinua) {
				// Hidden before the task starts, so it cannot be launched a second time.
				btnRegenerar.setVisibility(View.GONE);
				new RegeneraALM().execute();
			}
		}	
	});

	this.btnSalir.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}	
	});
    
}

				

//	REGENERAR ALMACEN
private class RegeneraALM extends AsyncTask <String, Integer, Integer> {

	@Override
	protected void onPreExecute () {
		// Not cancelable and indeterminate: the dialog blocks the screen until onPostExecute
		// dismisses it.
		progress2.setTitle("Regenerando Almacen......");
		progress2.setMessage("Por favor espere.......");
		progress2.setCancelable ( false );
		progress2.setIndeterminate (true);
		progress2.show();
	}


	/**
	 * Runs three phases, each in its own try; a phase runs only if the previous ones left
	 * plContinua true. The result is always null and onPostExecute ignores it.
	 */
	@Override
	protected Integer doInBackground(String... arg0) {
		
//	  Leemos Documento y procedemos a modificar el stock 
		plContinua = true;
		
		// Reads every transfer line with no filter, so each TrasLin row is applied once.
		String cQuery	= "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralNum, fiTralLin FROM TrasLin";
		
		try {
			
//	  Leemos los traspasos
			Cursor crTral = db.rawQuery(cQuery, null);
			if (crTral.moveToFirst()) {
				do {
					String 		cArticulo = crTral.getString(0);
					
					// "***" placeholder lines change no stock but are still counted as transfers
					// below.
					if (cArticulo.trim().equals("***")){	
					} else {
						int		iPres	=  crTral.getInt(1);
						float 	dCan	=  crTral.getFloat(2);
						float	dUnd	=  crTral.getFloat(3);
						int 	iNumTraspa = crTral.getInt(4);
						int 	iLin	=  crTral.getInt(5);
						
//	  Actualiza Unidades con Cantidades (Tabla AlmaWW)
						String 	cQw		= "SELECT fdWWCan, fdWWUni FROM AlmaWW "
								+ " WHERE AlmaWW.fcWWCod = ? "
								+ " AND AlmaWW.fiWWPres = "   +  String.format(Locale.getDefault(),"%03d", iPres)
								+ " AND AlmaWW.fcWWDOS = '0'";
						// Transfers only touch stock rows whose fcWWDOS is '0'; an article with no
						// such row is left unchanged.
						Cursor xCr = db.rawQuery(cQw, new String[] { cArticulo });
						if (xCr.moveToFirst()) {
							do {
								float dCanActu		= xCr.getFloat(0);
								float dUndActu		= xCr.getFloat(1);
								
								dUndActu			= dUndActu + dUnd;
								dCanActu			= dCanActu + dCan;
							
								// Example: a row holding 10 units and 25.5 in quantity, with a
								// line of 2 units and 4.5, becomes 12 and 30.0. The new values go
								// in as quoted text and the article code as a bound parameter.
								String xCad	= "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(dUndActu, 0) 
										+ "' ,fdWWCan = '" + MdShared.floatToString(dCanActu, piDeciCan)
										+ "'" + "WHERE AlmaWW.fcWWCod = ?" 
										+ " AND AlmaWW.fiWWPres = "     + String.format(Locale.getDefault(),"%03d", iPres)
										+ " AND AlmaWW.fcWWDOS = '0'";
								
								db.execSQL(xCad, new Object[] { cArticulo });		
							} while (xCr.moveToNext());
						}
						xCr.close();
						
						// Lot step runs only when traceability is on.
						if (pcTipoTRZ.equals("0")) {
						} else {
							
//	  			  Tratamiento de TRAZABILIDAD en Traspasos.

							String cQ3 = "SELECT fdTrzlCan, fdTrzlUnd, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab "
							+ " FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iNumTraspa)
							+ " AND TrasLinTRZ.fiTrzlLin = "   +  String.format(Locale.getDefault(),"%d", iLin);
							
							// Lot lines of this transfer, matched by transfer number and line
							// number.
							Cursor crWWTRZ = db.rawQuery(cQ3, null);
							if (crWWTRZ.moveToFirst()) {
								do {
									
									float  dUndActu		= 0;
									float  dCanActu		= 0;
									
									float 	dUnd1	=  crWWTRZ.getFloat(1);
									float	dCan1	=  crWWTRZ.getFloat(0);
									String  cLote	=  crWWTRZ.getString(2);
									
									int numRows = 0;

									String 	cQwwTrz = "SELECT fcWWTRZCodigo "	
											+ " FROM AlmaWWTRZ "	
											+ " WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
											+ " AND AlmaWWTRZ.fiWWTrzPres = "   +  String.format(Locale.getDefault(),"%03d", iPres) 
											+ " AND AlmaWWTRZ.fcWWTRZLote = ?";

									// The lot is looked up as read from TrasLinTRZ, without
									// padding; a hit makes numRows 1.
									Cursor crc = db.rawQuery(cQwwTrz, new String[] { cArticulo, cLote });
									if (crc.moveToFirst()) {
										numRows++;
									}
									// New lot: inserted with the line's own units and quantity, a
									// zero second unit field and the four dates; String.valueOf
									// turns a null date into the text "null".
									if (numRows==0) {
										
										String 	cQ2 = "INSERT INTO AlmaWWTRZ ("
											+ " fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, "
											+ " fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, "
											+ " fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta) VALUES (?," 
											+ String.format(Locale.getDefault(),"%03d", iPres) + ",?,?,?,?,?" 
											+ ",' ','" + MdShared.floatToString(dUnd1, 0)   +"','" + MdShared.floatToString(0, 0)
											+ "','" + MdShared.floatToString(dCan1, piDeciCan)	 + "','0',' ')";
										db.execSQL(cQ2, new Object[] { cArticulo, cLote,
												String.valueOf(crWWTRZ.getString(3)), String.valueOf(crWWTRZ.getString(4)),
												String.valueOf(crWWTRZ.getString(5)), String.valueOf(crWWTRZ.getString(6)) });
									} else {
										String cQ21 = "SELECT fdWWTRZUnd, fdWWTRZCanti FROM AlmaWWTRZ "
											+ " WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
											+ " AND AlmaWWTRZ.fiWWTrzPres = "   +  String.format(Locale.getDefault(),"%03d", iPres)
											+ " AND AlmaWWTRZ.fcWWTRZLote = ?";
									
										Cursor cr = db.rawQuery(cQ21, new String[] { cArticulo, cLote });
										// The row was found just above, so this cursor is expected
										// to have a first row.
										cr.moveToFirst();
											float auxValor = cr.getFloat(0);
											// Existing lot stock plus the line, for both units and
											// quantity.
											dUndActu = auxValor + dUnd1;
											auxValor = cr.getFloat(1);
											dCanActu = auxValor + dCan1;
										cr.close();
										
										String cQ211 = "UPDATE AlmaWWTRZ SET fdWWTRZUnd = '" + MdShared.floatToString(dUndActu, 0) 
										+ "' ,fdWWTRZCanti = '" + MdShared.floatToString(dCanActu, piDeciCan)
										+ "' WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
										+ " AND AlmaWWTRZ.fiWWTrzPres = "    +  String.format(Locale.getDefault(),"%03d", iPres)
										+ " AND AlmaWWTRZ.fcWWTRZLote = ?";
										db.execSQL(cQ211, new Object[] { cArticulo, cLote });
										
									}	
								} while (crWWTRZ.moveToNext());
							}
							crWWTRZ.close();
							
//	  			  FIN Tratamiento de TRAZABILIDAD en Traspasos.
		 
						}
					}	
					// Counted for every line, "***" included.
					piTraspasos++;
				} while (crTral.moveToNext());
			}
			crTral.close();

		} catch (Exception e) {
			// Empties both working tables and stops the later phases; the real tables are left as
			// they were because onPostExecute sees plContinua false.
			BorraCopia();
			plContinua	= false;
			pcError 	= "Error Regenerar Traspasos";
			pcErrorMsj	= e.getMessage();
			Aviso (pcError, pcErrorMsj);
		}
//	  Fin de Tratamiento de Traspasos	
		
		
//	*****************************  TRATAMIENTO DE REGULARIZACIONES  *********************************	
//	  			Procedemos al tratamiento de las Regularizaciones si las hubiere
		if (plContinua) {		
			// Regularization lines also carry a sign in column 6.
			cQuery	= "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguNum, fiReguLin, fcReguSigno FROM ReguLin";
			try { 			
				Cursor crRegu = db.rawQuery(cQuery, null);
				
				if (crRegu.moveToFirst()){
					do{
						String cArticulo = crRegu.getString(0);
						
						if (cArticulo.trim().equals("***")){
							
						} else {
							
							int iPres = crRegu.getInt(1);
							float dCan = crRegu.getFloat(2);
							float dUnd = crRegu.getFloat(3);
							int iNumRegu = crRegu.getInt(4);
							int iLin = crRegu.getInt(5);
							String cSignoRegu = crRegu.getString(6);
						
							String cQRegula = "SELECT fdWWCan, fdWWUni FROM AlmaWW "
								+ " WHERE AlmaWW.fcWWCod = ?"	+ " AND AlmaWW.fiWWPres = " 
								+  String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWW.fcWWDOS = '0'";

							Cursor crWW	= db.rawQuery(cQRegula, new String[] { cArticulo });
							if (crWW.moveToFirst()){
								do {
									float dCanActu = crWW.getFloat(0);
									float dUndActu = crWW.getFloat(1);
									
									// "E" adds the line and any other sign subtracts it; for
									// example, 12 units with a non-"E" line of 3 becomes 9.
									if (cSignoRegu.trim().equals("E")) {
										dUndActu = dUndActu + dUnd;
										dCanActu = dCanActu + dCan;												
									} else {
										dUndActu = dUndActu - dUnd;
										dCanActu = dCanActu - dCan;
									}	

									String cQ3 = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(dUndActu, 0) + "' ,fdWWCan = '" 
										+ MdShared.floatToString(dCanActu, piDeciCan) +"'" + "WHERE AlmaWW.fcWWCod = ?" 
										+ " AND AlmaWW.fiWWPres = "     +  String.format(Locale.getDefault(),"%03d", iPres)
										+ " AND AlmaWW.fcWWDOS = '0'";

									db.execSQL(cQ3, new Object[] { cArticulo });											
								} while (crWW.moveToNext());
							}
							crWW.close();

//	  			  	Inicio Tratamiento de TRAZABILIDAD en Regularizaciones.
							if (pcTipoTRZ.equals("0")) {
							} else {
								String cQ3 = "SELECT fdTrzuCan, fdTrzuUnd, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab"
								+ " FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuCod = " + String.format(Locale.getDefault(), "%d", iNumRegu)
								+ " AND ReguLinTRZ.fiTrzuLin = "   +  String.format(Locale.getDefault(),"%d", iLin);
								// Lot lines of this regularization, matched by its number and
								// line.
								Cursor crWWTRZ = db.rawQuery(cQ3, null);
							
								if (crWWTRZ.moveToFirst()) {
									do {
										float  dUndActu;
										float  dCanActu;												
		
										dUndActu 	= crWWTRZ.getFloat(1);
										dCanActu 	= crWWTRZ.getFloat(0);

										if (cSignoRegu.trim().equals("E")) {
										} else {
											// Negated for a non-"E" sign, so a new lot is inserted
											// with negative stock and an existing one has the
											// amount subtracted.
											dUndActu = 0 - dUndActu;
											dCanActu = 0 - dCanActu;
										}
										
										String cLote		= crWWTRZ.getString(2);
										int numRows =0;
										String cQwwTrz = "SELECT fcWWTRZCodigo FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = ?" 
										+ " AND AlmaWWTRZ.fiWWTrzPres = "   
										+  String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = ?";
										Cursor crc = db.rawQuery(cQwwTrz, new String[] { cArticulo, cLote });
										if (crc.moveToFirst()) {
											numRows++;
										}
										if (numRows==0) {
											
											String cQ2 = "INSERT INTO AlmaWWTRZ (fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, "
												+ "fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta) VALUES (?,"
												+ String.format(Locale.getDefault(),"%03d", iPres) + ",?,?,?,?,?,' ','" 
												+ MdShared.floatToString(dUndActu, 0) +"','" + MdShared.floatToString(0, 0) + "','"+ MdShared.floatToString(dCanActu, piDeciCan)	+ "','0',' ')";
											
											db.execSQL(cQ2, new Object[] { cArticulo, cLote,
													String.valueOf(crWWTRZ.getString(3)), String.valueOf(crWWTRZ.getString(4)),
													String.valueOf(crWWTRZ.getString(5)), String.valueOf(crWWTRZ.getString(6)) });
										} else {
											String cQ21 = "SELECT fdWWTRZUnd, fdWWTRZCanti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
											+ " AND AlmaWWTRZ.fiWWTrzPres = "   +  String.format(Locale.getDefault(),"%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = ?";
											
											Cursor cr2	= db.rawQuery(cQ21, new String[] { cArticulo, cLote });
											cr2.moveToFirst();
											float auxValor = cr2.getFloat(0);
											// The signed line amount plus the stored lot values.
											dUndActu = dUndActu + auxValor;
											auxValor = cr2.getFloat(1);
											dCanActu = dCanActu +  auxValor;
											cr2.close();
											
											String cQ211 = "UPDATE AlmaWWTRZ SET fdWWTRZUnd = '" + MdShared.floatToString(dUndActu, 0) 
											+ "' ,fdWWTRZCanti = '" + MdShared.floatToString(dCanActu, piDeciCan)	+ "' WHERE AlmaWWTRZ.fcWWTRZCodigo = ?"
											+ " AND AlmaWWTRZ.fiWWTrzPres = "  +  String.format(Locale.getDefault(),"%03d", iPres)
											+ " AND AlmaWWTRZ.fcWWTRZLote = ?";
											db.execSQL(cQ211, new Object[] { cArticulo, cLote });

										}											
									}  while (crWWTRZ.moveToNext());		
								}
								crWWTRZ.close();
							}
//	  					FIN Tratamiento de TRAZABILIDAD en Regularizaciones.	
						
						}
						// Counted for every line, "***" included.
						piRegula++;
						
					} while (crRegu.moveToNext());

				}
				crRegu.close();

			} catch (Exception e) {
				// Same cleanup as for transfers; the document phase is skipped.
				BorraCopia();
				plContinua	= false;
				pcError 	= "Error Regenera Regularizaciones";
				pcErrorMsj	= e.getMessage();
				Aviso (pcError, pcErrorMsj);
			}
		}		
		// FIN del tratamiento de REGULARIZACIONES.
//	  ************************************************************************************************		
		
//		Vamos a dejar limpia de basura la tabla PedidosCabecera y
//	  procedemos a Rescatar los Documentos que usaran para modificar el Stock	
		if (plContinua) {		
			// Headers with an empty order code are deleted from PedidosCab itself, not from a
			// copy, before counting.
			cQuery = "DELETE FROM PedidosCab WHERE PedidosCab.fcPedido = ''";
			try{
				db.execSQL(cQuery);

				int iNumDoc = 0;
				cQuery	= " SELECT COUNT(*) FROM PedidosCab";
				// The count includes the "Pedido" and "Anulado" headers that are skipped later, so
				// 99 headers in total stop the phase even if fewer would be replayed.
				iNumDoc = (int)DatabaseUtils.longForQuery(db, cQuery, null);
				
				if (iNumDoc >= 99){
					pcError 	= "Error";
					pcErrorMsj	= "Exceso de documentos para regenerar";
					Aviso (pcError, pcErrorMsj);
					// No document is applied; with plContinua false, onPostExecute skips both the
					// final copy and the summary.
					plContinua = false;
				} else {
				
					cQuery	= 	" SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc" + " FROM PedidosCab";
					Cursor crPedCab = db.rawQuery(cQuery, null);
					iNumDoc = 0;
					if (crPedCab.moveToFirst()) {
						do {
							
							// iNumDoc counts the processed documents from 0, so with fewer than
							// 99 headers every document is applied.
							if (iNumDoc >= 99 ){
								break;
							}
		
							// Headers typed "Pedido" or "Anulado" move no stock.
							if (crPedCab.getString(7).equals("Pedido") || crPedCab.getString(7).equals("Anulado")) {
							} else {
								String 	cPed = crPedCab.getString (0);
								int 	iEje = crPedCab.getInt(1);
								String 	cSer = crPedCab.getString(2);
								int 	iCen = crPedCab.getInt(3);
								int 	iTer = crPedCab.getInt(4);
								float 	dNum = crPedCab.getFloat(5);
								String 	cDos = crPedCab.getString(6);
								String 	cDoc = crPedCab.getString(7);
								String 	cTip = crPedCab.getString(8);
								// Documentos and RegeneraTRZ each reset plContinua to true on
								// entry, so a failure in one document does not stop the later
								// ones; the non-empty pcError still blocks the final copy.
								Documentos(cPed, iEje, cSer, iCen, iTer, dNum, cDos,cDoc, cTip);
								if (pcTipoTRZ.trim().equals("0")) {
								} else {
									// Lot replay only with traceability on; RegeneraTRZ itself
									// acts only when cDos is "0".
									RegeneraTRZ(cPed, iEje, cSer, iCen, iTer, dNum, cDos,cDoc, cTip);
								}
								piDocumentos++;								
							}
							if (!crPedCab.getString(7).equals("Pedido") && !crPedCab.getString(7).equals("Anulado")) {
								iNumDoc++;
							}	
						} while (crPedCab.moveToNext());
					}			
					crPedCab.close();
				}	
			} catch (Exception e) {
				BorraCopia();
				plContinua	= false;
				pcError 	= "Error Regenera Documentos";
				pcErrorMsj	= e.getMessage();
				Aviso (pcError, pcErrorMsj);
			}
		} 
		return null;
	}


	@Override
	protected void onPostExecute(Integer arg0) {
		progress2.dismiss();
	

		// Nothing is written to the real tables unless the whole task ended with plContinua true
		// and no error title set.
		if (plContinua) {
			if (pcError.trim().equals("")) {
				// Replaces the real stock with the working copy; it clears plContinua if that
				// fails, which suppresses the summary.
				AltualizaReal();
				if (plContinua) {
					// Example: 4 documents, 0 transfers and 2 regularizations give "Documentos: 4"
					// and "Regularizaciones : 2"; a zero count is shown only for documents.
					String cMensaje = "Documentos: " + piDocumentos + "\n";
					if (piTraspasos != 0){
						cMensaje = cMensaje + "Traspasos de Almacen: " + piTraspasos + "\n";
					}
					if (piRegula != 0){
						cMensaje = cMensaje + "Regularizaciones : " + piRegula + "\n";
					}
										
					// Like every notice, its button closes the screen.
					Aviso("Regeneración finalizada", cMensaje);
				}
			} else {
				Aviso("Error", "No se puede regenerar almacen");
			}	

		}
	}

}		


/**
 * Resets the working tables and fills them from the baseline, returning whether it succeeded; it
 * must run before the task.
 */
private boolean leemosCopias(){
	
	plContinua = true;
	try {
		// Both tables are cleared even with traceability off, so AlmaWWTRZ stays empty in that
		// case.
		db.execSQL("DELETE FROM AlmaWW");
		db.execSQL("DELETE FROM AlmaWWTRZ");

		// The row indexes are copied as well, so the final copy back to ALMACEN keeps them.
		db.execSQL("INSERT into  ALMAWW"
				+ " (fiWW_Ind, fcWWCod, fiWWPres, fcWWDOS, fdWWCan, fdWWUni)"
				+ " SELECT fiAlmII_Ind, fcAlmIICod, fiAlmIIPres, fcAlmIIDOS, fdAlmIICan, fdAlmIIUni" 
				+ " FROM ALMACENII ");

		if (pcTipoTRZ.equals("0")) {
		} else {
			db.execSQL("INSERT into ALMAWWTRZ (" 
				+ " fiWWTRZ_Ind, fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad,"	
				+ " fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd,"
				+ " fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta ) "
				+ " SELECT fiTRZII_Ind, fcTRZIICodigo, fiTrzIIPres, fcTRZIILote, "
				+ " fcTRZIIFecCad, fcTRZIIFecCon, fcTRZIIFecEnv, fcTRZIIFecFab, fcTRZIIOtros, "		
				+ " fdTRZIIUnd, fdTRZIISinMulti, fdTRZIICanti, fcTRZIILoteInt, fcTRZIIFecAlta"	
				+ " FROM ALMACENIITRZ ");
		}

		plContinua = true;
	} catch (Exception e) {
		BorraCopia();
		plContinua		= false;
		pcError 	= "Error leemosCopias()";
		pcErrorMsj		= e.getMessage();
		Aviso (pcError, pcErrorMsj);
	}
	return plContinua;
}


/**
 * Replays one document on the AlmaWW rows whose fcWWDOS equals the document's cDos. It first
 * handles its article lines, then its container lines; the header key fields select both sets.
 */
private void Documentos(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, String cDos, String cDoc, String cTip) {

	String cQuery 	= "";
	float dCan 		= 0;
	float dCanActu 	= 0;
	plContinua 		= true;
	try{
		// The document number is written here with piDeciCan decimals; the container query below
		// writes it with 0 decimals.
		cQuery = 	" SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fiOfeTip, fiPrETipo, fiSubLinea"
				+	" FROM PedidosLin"
				+	" WHERE PedidosLin.fcPed = ?"
				+	" AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", iEje)
				+	" AND PedidosLin.fcSer = ?"
				+	" AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", iCen)
				+	" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", iTer)
				+	" AND PedidosLin.fdNum = " + MdShared.floatToString(dNum, piDeciCan);

		Cursor crPedLin = db.rawQuery(cQuery, new String[] { cPed, cSer });

		float dUndActu;
		String cQJ; 
		String cQW;

		if (crPedLin.moveToFirst()) {
			do {
				String 	cArticulo = crPedLin.getString(0);
							
				if (cArticulo.trim().equals("***")){	
				} else {
					int iPres =  crPedLin.getInt(1);
				    dCan =  crPedLin.getFloat(2);
				    // Units come from the integer column fiUnd.
				    int iCantiIVA =  crPedLin.getInt(3);
				   
				    String 	cRecupe = crPedLin.getString(4);
	
					int iOferePromo = crPedLin.getInt(5);
					int	iPromoTip		= crPedLin.getInt(6);
					int iSublinea		= crPedLin.getInt(7);
				
//					Las sublineas solo cuentan si son de oferta o promocion de los tipos indicados
					boolean cTipoP = true;
					if ((iSublinea == 0)) {
					} else {
						if (iOferePromo == 3 || iOferePromo == 7 || iPromoTip == 3  || iPromoTip == 7 || iPromoTip == 12)
						{
							cTipoP = true;
						} else {
							cTipoP = false;
						}
					}
					if (cTipoP){	
						// Only lines marked "R" change stock.
						if (cRecupe.equals( "R")) {		
	//					Actualiza Cantidades con Unidades (Tabla AlmaWW)
							cQJ = "SELECT fdWWCan, fdWWUni FROM AlmaWW "
								+ " WHERE AlmaWW.fcWWCod = ?"
								+ " AND AlmaWW.fiWWPres = "  +  String.format(Locale.getDefault(),"%03d", iPres)
								+ " AND AlmaWW.fcWWDOS = ?";
						
							Cursor crWW = db.rawQuery(cQJ, new String[] { cArticulo, cDos });
																			
							if (crWW.moveToFirst()) {
								do {
									dUndActu = crWW.getFloat(1);
									dCanActu = crWW.getFloat(0);
								
									// Type "V" subtracts and any other type adds; for example, 20
									// units with a line of 5 become 15 for "V" and 25 otherwise.
									if (cTip.equals("V")) {
										dUndActu = dUndActu - iCantiIVA;
										dCanActu = dCanActu - dCan;
									} else {
										dUndActu = dUndActu + iCantiIVA;
										dCanActu = dCanActu + dCan;
									}	
								
									cQW = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(dUndActu, 0) + "' ,fdWWCan = '" 
									+ MdShared.floatToString(dCanActu, piDeciCan) + "' WHERE fcWWCod = ?"
									+ " AND fiWWPres = " + String.format(Locale.getDefault(),"%03d", iPres)
									+ " AND fcWWDOS = ?";								
									db.execSQL(cQW, new Object[] { cArticulo, cDos });
								} while (crWW.moveToNext());
							}		
							crWW.close();
						}
					}
				}
			} while (crPedLin.moveToNext());
		}			
		crPedLin.close();

//	  	**********************VAMOS CON LA LINEA DE ENVASES************************************************			
//	  		Pasamos a recuperar los Envases del documento
		String cQ2 = 	" SELECT fcLevArt, fiLevPres, fdLevDepo, fdLevVenta"
			+ " FROM EnvaseLin"
			+ " WHERE EnvaseLin.fcLevPedido = ?"
			+ " AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d", iEje)
			+ " AND EnvaseLin.fcLevSerie = ?"
			+ " AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(),"%d", iCen)
			+ " AND EnvaseLin.fiLevTermi = " + String.format(Locale.getDefault(),"%02d", iTer)
			+ " AND EnvaseLin.fdLevNumero = " + MdShared.floatToString(dNum, 0);
		// Container lines of the same document: a deposit amount and a sale amount per article and
		// presentation.
		Cursor crEnv = db.rawQuery(cQ2, new String[] { cPed, cSer });
		if (crEnv.moveToFirst()) {
			do {
//					***Actualiza Unidades con Cantidades	
				String cArt	= crEnv.getString(0);
				int iPre	= crEnv.getInt(1);
				float dEDepo = crEnv.getFloat(2);
				float dEVenta = crEnv.getFloat(3);
			
				String cQ	= "SELECT fdWWCan, fdWWUni FROM AlmaWW "
							+ "WHERE AlmaWW.fcWWCod = ?"
							+ " AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(),"%03d", iPre) 
							+ " AND AlmaWW.fcWWDOS = ?";
				Cursor crww = db.rawQuery(cQ, new String[] { cArt, cDos });
				
				if (crww.moveToFirst()){
					do {
						// Deposit and sale move the stock's quantity; its units are kept.
						float dUnA = crww.getFloat(1);
						dCanActu = crww.getFloat(0);
						
						// A non-zero deposit is written at once; the sale is then applied to that
						// updated quantity.
						if (dEDepo == 0) {
						} else {
							if (cTip.trim().equals("V")) {
								dCanActu = dCanActu - dEDepo;
							} else {
								dCanActu = dCanActu + dEDepo;
							}
							
							String cQw = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(dUnA, 0) 
									+ "' ,fdWWCan = '" + MdShared.floatToString(dCanActu, piDeciCan) 
									+ "' WHERE AlmaWW.fcWWCod = ?" + " AND AlmaWW.fiWWPres = " 
									+ String.format(Locale.getDefault(),"%03d", iPre)
									+ " AND AlmaWW.fcWWDOS = ?";																						
							db.execSQL(cQw, new Object[] { cArt, cDos });
						}
						if (dEVenta == 0) {
						} else {
							if (cTip.trim().equals("V")) {
								dCanActu = dCanActu - dEVenta;
							} else {
								dCanActu = dCanActu + dEVenta;
							}	
						}

						// Written after the sale step even when both amounts are zero, which
						// leaves the quantity as read. Example: quantity 10, deposit 2, sale 3,
						// type "V": 8 is written, then 5.
						String cQw = "UPDATE AlmaWW SET fdWWUni = '" + MdShared.floatToString(dUnA, 0) 
							+ "' ,fdWWCan = '" + MdShared.floatToString(dCanActu, piDeciCan) 
							+ "' WHERE AlmaWW.fcWWCod = ?"    
							+ " AND AlmaWW.fiWWPres = " + String.format(Locale.getDefault(),"%03d", iPre) 
							+ " AND AlmaWW.fcWWDOS = ?";																						
						db.execSQL(cQw, new Object[] { cArt, cDos });
					} while (crww.moveToNext());
				} 
				crww.close();
			} while (crEnv.moveToNext());
		} 
		crEnv.close();
//	***************************************************************************************************				
						
	} catch (Exception e) {
		// With the working tables emptied, later documents find no AlmaWW rows to update.
		BorraCopia();
		plContinua	= false;
		pcError 	= "Error Documentos()";
		pcErrorMsj	= e.getMessage();
		Aviso (pcError, pcErrorMsj);
	}	
}

// METODO PARA MODIFICAR EL STOCK EN FUNCION DE LA TRAZABILIDAD
private boolean RegeneraTRZ(String cPedT, int iEjeT, String cSerT, int iCenT, int iTerT, float dNumT,
		String cDos, String cDoc, String cTip) {
	
	// Replays the lot lines of one document on AlmaWWTRZ, only for documents whose cDos is "0". It
	// returns plContinua, which the caller does not read.
	String cQuery 	= "";
	
	// Article code, presentation and "R" mark carry over between loop iterations.
	String cCodigo		= "";
	int iArticulo		= 0;
	float dUnidades		= 0;
	float dCantidades	= 0;
	String cRecu		= "";
	
	plContinua = true;
	try {
		if (cDos.trim().equals("0")) {
	
			cQuery = 	" SELECT fiTRZLin, fiTRZSub, fdTRZCan, fdTRZUnd, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab " 
				+ " FROM PedLinTRZ"
				+ " WHERE PedLinTRZ.fcTRZPedido = ?" 
				+ " AND PedLinTRZ.fiTRZEje = "   +  String.format(Locale.getDefault(),"%04d", iEjeT) 
				+ " AND PedLinTRZ.fcTRZSerie = ?" 
				+ " AND PedLinTRZ.fiTRZCentro = "   +  String.format(Locale.getDefault(),"%d", iCenT)
				+ " AND PedLinTRZ.fiTRZTermi = "   +  String.format(Locale.getDefault(),"%02d", iTerT)
				+ " AND PedLinTRZ.fdTRZNumero = " + MdShared.floatToString(dNumT, 0);
	      
			Cursor cr = db.rawQuery(cQuery, new String[] { cPedT, cSerT });
			if (cr.moveToFirst()) {
				do {
//	  				Leemos la linea de trazabilidades					
					int iNumLinea			= cr.getInt(0);
					int iNumSublinea		= cr.getInt(1);
					
					float dCan				= cr.getFloat(2); 
					float dUnd				= cr.getFloat(3);
					String cLoteW			= cr.getString(4);
					
					String cBuscar 		= "SELECT fcArticulo, fiPress, fcRecu " 
					
						+ " FROM PedidosLin WHERE PedidosLin.fcPed = ?" 
						+ " AND PedidosLin.fiEje = "   +  String.format(Locale.getDefault(),"%04d", iEjeT) 
						+ " AND PedidosLin.fcSer = ?" 
						+ " AND PedidosLin.fiCen = "   +  String.format(Locale.getDefault(),"%d", iCenT) 
						+ " AND PedidosLin.fiTer = "   +  String.format(Locale.getDefault(),"%02d", iTerT) 
						+ " AND PedidosLin.fdNum = " + MdShared.floatToString(dNumT, 0)
						+ " AND PedidosLin.fiLinea = "   +  String.format(Locale.getDefault(),"%d", iNumLinea) 
						+ " AND PedidosLin.fiSubLinea = "   +  String.format(Locale.getDefault(),"%d", iNumSublinea);
						
					// Finds the article line whose line and sub-line numbers match this lot row.
					Cursor crart = db.rawQuery(cBuscar, new String[] { cPedT, cSerT });
					
//					Si no aparece la linea se mantienen los datos de la anterior
					if (crart.moveToFirst()){
						cCodigo		= crart.getString(0);
						iArticulo	= crart.getInt(1);
						cRecu		= crart.getString(2);
					}

					// Only lots of "R" lines change lot stock.
					if (cRecu.trim().equals("R")) {
						int nCont  = 0;
						// The lot is left-padded to 20 characters with LPAD before both the lookup
						// and the insert.
						cLoteW  = MdShared.LPAD(cLoteW, 20);
						
		  				String cWW = "SELECT fcWWTRZCodigo " 
			  				+ " FROM AlmaWWTRZ WHERE fcWWTRZCodigo = ?"
			  				+ " AND fiWWTrzPres = "   +  String.format(Locale.getDefault(),"%03d", iArticulo) 
			  				+ " AND fcWWTRZLote = ?";

		  				Cursor crc = db.rawQuery(cWW, new String[] { cCodigo, cLoteW });
			  			if (crc.moveToFirst()){
			  				nCont++;
			    		}	    				
						
			  			if (nCont==0){
			    			// Not found: start from zero and sign by type, so a "V" document
			    			// inserts negative stock.
			    			dUnidades = 0;
			    			dCantidades = 0;
			    			if (cTip.trim().equals("V")) {
			    				dUnidades = dUnidades - dUnd;
			    				dCantidades = dCantidades - dCan;
			    			} else {
			    				dUnidades = dUnidades + dUnd;
			    				dCantidades = dCantidades + dCan;
			    			}	
			    						
			    			String cQIA = "INSERT INTO AlmaWWTRZ"  
								+ " (fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon," 
								+ " fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti," 
								+ " fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta) VALUES (" 
								+ "?,"
								+ String.format(Locale.getDefault(),"%03d", iArticulo) + "," 
								+ "?,?,?,?,?,' ','"
								+  MdShared.floatToString(dUnidades, 0) +"','" + MdShared.floatToString(0, 0) 
								+"','" + MdShared.floatToString(dCantidades, piDeciCan)
								+ "',' ',' ')";

							// The dates come from columns 5 to 8 of the lot row; a null date
							// becomes the text "null".
							db.execSQL(cQIA, new Object[] { cCodigo, cLoteW,
									String.valueOf(cr.getString(5)), String.valueOf(cr.getString(6)),
									String.valueOf(cr.getString(7)), String.valueOf(cr.getString(8)) });
			  			} else {
			    			String cQSU = "SELECT fdWWTRZUnd, fdWWTRZCanti FROM AlmaWWTRZ "
								+ " WHERE AlmaWWTRZ.fcWWTRZCodigo = ?" 
								+ " AND AlmaWWTRZ.fiWWTrzPres = "    +  String.format(Locale.getDefault(),"%03d", iArticulo) 
								+ " AND AlmaWWTRZ.fcWWTRZLote = ?";
			  					
							Cursor cSU = db.rawQuery(cQSU, new String[] { cCodigo, cLoteW });
							if (cSU.moveToFirst()){
								dUnidades 	= cSU.getFloat(0);
								dCantidades = cSU.getFloat(1);
							}
							cSU.close();
							
							// Same sign rule as the article lines: "V" subtracts and any other
							// type adds.
							if (cTip.trim().equals("V")) {
								dUnidades 	= dUnidades - dUnd;
								dCantidades = dCantidades - dCan;
							} else {
								dUnidades 	= dUnidades + dUnd;
								dCantidades = dCantidades + dCan;
							}	
							String cQ = "UPDATE AlmaWWTRZ SET fdWWTRZUnd = '" 
								+ MdShared.floatToString(dUnidades, 0) + "'"
								+ " , fdWWTRZCanti = '" 
								+ MdShared.floatToString(dCantidades, piDeciCan) + "'"
								+ " WHERE fcWWTRZCodigo = ?" 
								+ " AND fiWWTrzPres = " +  String.format(Locale.getDefault(),"%03d", iArticulo) 
								+ " AND  fcWWTRZLote = ?";

							db.execSQL(cQ, new Object[] { cCodigo, cLoteW });
			    		}
					}
				} while (cr.moveToNext());
				
			}
			cr.close();
		}

	} catch (Exception e) {
		BorraCopia();
		plContinua		= false;
		pcError 	= "Error RegeneraTRZ";
		pcErrorMsj		= e.getMessage();
		Aviso (pcError, pcErrorMsj);
	}
	
	return plContinua;
}


//	*************************************************************************
private void AltualizaReal() {
//		Pasamos la copia de trabajo a las tablas reales	
	plContinua = true;

	// Replaces ALMACEN with the working copy, then empties AlmaWW; the statements run one after
	// another, not as one unit.
	try{
		db.execSQL("DELETE FROM ALMACEN");
		db.execSQL("INSERT into Almacen (fiAlm_Ind , fcAlmCod ,fiAlmPres ,"
				+ "fcAlmDOS ,fdAlmCan , fdAlmUni)"
				+ " SELECT  fiWW_Ind, fcWWCod , fiWWPres, fcWWDOS, fdWWCan, fdWWUni" 
				+ " FROM AlmaWW");
//	  BORRAMOS LOS DATOS DE LA TABLA LEIDA
		db.execSQL("DELETE FROM AlmaWW"); 
	} catch (Exception e){
		BorraCopia();
		plContinua		= false;
		pcError 	= "Error ActualizaReal()";
		pcErrorMsj		= e.getMessage();
		Aviso (pcError, pcErrorMsj);
	}
	
	if (plContinua) {	
		// Lot tables are copied only with traceability on and only if the stock copy succeeded.
		if (pcTipoTRZ.trim().equals("0")) {
		} else {
			try{
				db.execSQL("DELETE FROM AlmacenTRZ");
			db.execSQL("INSERT into AlmacenTRZ (fiTRZ_Ind, fcTRZCodigo, fiTrzPres, fcTRZLote," 
				+ " fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fcTRZOtros,"
				+ " fdTRZUnd, fdTRZSinMulti, fdTRZCanti,  fcTRZLoteInt, fcTRZFecAlta)" 
				+ " SELECT  fiWWTRZ_Ind, fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote,"
				+ " fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros,"
				+ "fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta" 
				+ " FROM AlmaWWTRZ");
			
//	    BORRAMOS LOS DATOS DE LA TABLA LEIDA
			db.execSQL("DELETE FROM AlmaWWTRZ"); 
		} catch (Exception e){
			// On failure the working lot table is emptied and plContinua cleared, so no summary is
			// shown.
			BorraCopia();
			plContinua		= false;
			pcError 	= "Error Error ActualizaRealTrz()";
			pcErrorMsj		= e.getMessage();
			Aviso (pcError, pcErrorMsj);
		}
	
		}
	}// FIN TRATAMIENTO DE TRAZABILIDAD		

}	
	

// Método para Abrir la Base de Datos
	public boolean AbrirBD() {
		try {	
			myBDAdapter 	= new GestorBD(FrmRegenera.this);
			// Failure is caught below: a toast shows and false stops loading.
			db 				= myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}	
	}

//	Método para crear Objetos Gestores
	private void CargarGestores() {
		try {
			// If creation fails, gestorGEN stays null and CargarGenerales then throws on it, which
			// it catches and turns into false.
			gestorGEN		= new GestorGeneral(db);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

//	Método que carga los datos de la tabla generales
	private boolean CargarGenerales() {
		try {
			// Any exception, a null manager included, makes this return false.
			oGeneral 	= gestorGEN.leeGeneral ();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	
	
	/**
	 * Every notice is non-cancelable, and its only button closes the activity.
	 */
	public void Aviso(String cTitu, String cMensaje) {
		// A background task calls it too: the dialog is then built on the UI thread.
		if (MdShared.PasaAlHiloUI(this, () -> Aviso(cTitu, cMensaje))) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// An empty or blank title gets a fixed default title.
		if (cTitu.trim().equals("")){
			builder.setTitle("Teradroid (Nortesoft)");
		} else {
			builder.setTitle(cTitu);
		}
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Empties both working tables; it has no try, so a failure here propagates out of the catch
	 * block that called it.
	 */
	private void BorraCopia() {
		db.execSQL("DELETE FROM AlmaWW");
		db.execSQL("DELETE FROM AlmaWWTRZ");
	}

	
}
