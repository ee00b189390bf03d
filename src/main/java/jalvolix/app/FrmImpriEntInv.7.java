package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

/**
 * Activity that prints the inventory entry report to an ESC/POS printer over Bluetooth, sixty
 * columns per line behind a six-space margin.
 */
public class FrmImpriEntInv extends Activity {
	
	// Impresion BT
	private ProgressDialog progress; // Progress: Impresion BT
	/**
	 * Set by the print task: 7 for a NullPointerException while printing, 8 for any other
	 * exception. Codes 3 to 6 and 9 only pick the wording in onPostExecute.
	 */
	private Integer piERROR_CODE  	= 0; // Codigo de error BT
	/**
	 * A non-empty value both stops the print task before it prints anything and makes
	 * onPostExecute show the error dialog instead of the confirmation.
	 */
	private String pcERROR_MENS   	= ""; // Mensaje de error BT
	private ESCPOSPrinter escposPrinter;
	/**
	 * Both this flag and plImprimiendo become true only after the whole document, including the
	 * paper cut, is sent without an exception.
	 */
	private boolean plEmpieza		= false; // Si ha empezado la impresion BT
	private boolean plImprimiendo	= false; // Comprueba si hay impresion o no
	private int piRetardoBT;
	private int piRetardoBTli;
	
	// Impresion Entrada Inventario
	private String pcWTITU			= ""; // Titulo Imprimir entrada inventario
	/**
	 * Column layout read in pairs: an even index is a column width and the following odd index,
	 * when non-zero, adds one separating space. Only entries 0 to 15 are read here.
	 */
	private int[] piWLIN			= new int[50]; // Lineas configuracion impresion
	/**
	 * The pcI* flags enable a column only when their trimmed value is "1". A null flag throws
	 * inside the print task and is reported as error 7.
	 */
	private static String pcITar; // Muestra valor tarifas
	private static String pcIAgr; // Muestra valor agrupacion
	private static String pcIRes; // Muestra valor restricciones
	private static String pcIImp; // Muestra valor importes
	private static String pcIUnd; // Muestra valor unidades
	private static String pcIDes; // Muestra valor descripcion
	private static String pcIExi; // Muestra valor existencias
	/**
	 * Number of integer digits passed to fFormataImp for the total line, which always uses 2
	 * decimals.
	 */
	private int piUSUImp; // Digitos enteros importes
	
	// IMPRESION
	// ---------------------------------------------------------------------------------------
	// DIALOGO ENVIO IMPRESION
	// ---------------------------------------------------------------------------------------
	private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
		  // Variables
		  private GestorBD myBBTAdapter;
		  private SQLiteDatabase dbT;
		                
		  @Override
		  protected void onPreExecute() {
		    
			  	// Texto aviso
			  	progress.setTitle("Imprimiendo documento....");
			    progress.setMessage("Por favor espere.......");
			    // The dialog can't be closed by the user, so it stays until onPostExecute
			    // dismisses it.
			    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog	                
			    progress.setIndeterminate(true);
			    progress.show();
		  }
		                
		  /**
		   * Always returns null. The outcome reaches onPostExecute only through piERROR_CODE and
		   * pcERROR_MENS.
		   */
		  @Override
		  protected Integer doInBackground(String... params) {
		    // Variables
		    int vN5;
		    // Sum of fdImpo over every row printed, lot rows included. Kept as a float, so large
		    // sums can lose cents.
		    float dImpoFinal 	= 0;
		    // ------------------------------------------------------------		  
		    // Inicializamos impresion
		    // ------------------------------------------------------------
		    // Abrir base datos
		    myBBTAdapter 	 = new GestorBD(getApplicationContext());                
		    dbT 			 = myBBTAdapter.getWritableDatabase();
		    
		    // Creamos objeto impresora
		    escposPrinter = new ESCPOSPrinter();
		    try {
              // Existencia error
		      if (!pcERROR_MENS.trim().equals("")) {
		        // An error left by an earlier step skips all printing, so no header, feed or cut
		        // is sent.
		        return null;
		      }
		      // ------------------------------------------------------------
		      // Impresion documento
		      Retardo(piRetardoBT);
  		      Boolean lInicio	= true;
		      // -------------------------------------
		      // Cargamos encabezado
		      // -------------------------------------
		      CargaCABEBT();
		      // -------------------------------------
		      // Cargamos detalle Ticket
		      // -------------------------------------
  		      
  		      // Detalle
  		      String vcQuery =	"SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
  		      			"FROM TmpImp " + 
    					"WHERE TmpImp.fcImpTip = 'L' " +
    					"OR TmpImp.fcImpTip = 'M' " + 
    					"OR TmpImp.fcImpTip = 'TZ' " + 
    					"ORDER BY fcImpTip, fiImpLin";
		      vN5 		 		= 0;
              // ORDER BY fcImpTip groups the rows as all L, then all M, then all TZ, each group in
              // fiImpLin order.
              Cursor rdr1 	 = dbT.rawQuery(vcQuery,null);
              // With no rows, no header and no total are printed, but the final feed and cut still
              // run.
              if (rdr1.moveToFirst()) {
                  do {        
              	  		// ----------------------------------------------------------------------
              	  		// Titulo listado
              	  		// ----------------------------------------------------------------------
              	  		if (lInicio){
              	  		  lInicio	= false;
              	  		  
              	  		  String cWBLANCO = MdShared.Repite(" ", 60);
              	  		  // Linea en blanco
              	  		  escposPrinter.printNormal("      " + cWBLANCO + "\n");              
              	  		  escposPrinter.printNormal("      " + cWBLANCO + "\n");              
              	  		  
              	  		  // Titulo Listador
              	  		  String cAux = MdShared.Repite(" ", 20) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 20);
              	  		  escposPrinter.printNormal("      " + cAux+ "\n");              
            					vN5 = vN5 + 1;              
					  
              	  		  // Fecha
              	  		  cAux = "Fecha :" + getFechaActual() + "  " + getHoraActual();
              	  		  // Padding to 59 plus the trailing space gives the same 60 columns as the
              	  		  // detail lines.
              	  		  cAux = MdShared.LPAD(cAux, 59);
              	  		  cAux = cAux + " ";
              	  		  // ------------------------------------------------------------
              	  		  escposPrinter.printNormal("      " + cAux+ "\n");              
              	  		  
              	  		  // Linea
              	  		  cWBLANCO = MdShared.Repite("-", 60);
              	  		  // ------------------------------------------------------------
              	  		  escposPrinter.printNormal("      " + cWBLANCO+ "\n");              
              	  		  vN5 = vN5 + 1;
					  
              	  		  // Titulo listado
              	  		  cAux = pcWTITU;
              	  		  // ------------------------------------------------------------
              	  		  escposPrinter.printNormal("      " + cAux+ "\n");              
					  
              	  		  // Linea
              	  		  cWBLANCO = MdShared.Repite("-", 60);
              	  		  // ------------------------------------------------------------
              	  		  escposPrinter.printNormal("      " + cWBLANCO + "\n");              
					  
              	  		  // Numero de lineas
              	  		  vN5 = vN5 + 1;
              	  		  // A zero per-line delay skips the pause.
              	  		  if (piRetardoBTli != 0) {
              	  			  Retardo(piRetardoBTli);
              	  		  }
              	  		}
              	  		// --------------------------------------------------------------------
              	  		// Imprimo lineas titulares de matricula
              	  		// --------------------------------------------------------------------
              	  		String sCodi 	= "";
              	  		String sDesc 	= "";
              	  		String sCantExi = "";
              	  		String sAgru 	= "";
              	  		String sCantRes = "";
              	  		String sCantPend= "";
              	  		String sCantUnid= "";
              	  		String sImpo 	= "";
              	  		// --------------------------------------------------------------------
              	  		if (rdr1.getString(2).trim().equals("TZ")) {
              	  			// Rows whose column 2 (fcImpCond) is TZ are lot lines: the code column
              	  			// is blanked to its width so the lot text lines up under the
              	  			// descriptions.
              	  			if (piWLIN[0] != 0) {
              	  				sCodi = MdShared.Repite(" ", piWLIN[0]);
              	  			}
              	  			if (piWLIN[1] != 0) {
              	  				sCodi = sCodi + " ";
              	  			}
              	  			// The lot text always prints, whatever pcIDes says. Parts from columns
              	  			// 4, 5, 10 and 11 are added only when not blank.
              	  			sDesc = "LOTE:" + rdr1.getString(3).trim();          // 3 fcImpTx
              	  			if (! rdr1.getString(4).trim().equals("")) {
              	  				sDesc = sDesc + " Cad:" + rdr1.getString(4).trim();
              	  			}
              	  			if (! rdr1.getString(5).trim().equals("")) {
              	  				sDesc = sDesc + " Con:" + rdr1.getString(5).trim();
              	  			}
              	  			if (! rdr1.getString(10).trim().equals("")) {
              	  				sDesc = sDesc + " Env:" + rdr1.getString(10).trim();
              	  			}
              	  			if (! rdr1.getString(11).trim().equals("")) {
              	  				sDesc = sDesc + " Fab:" + rdr1.getString(11).trim();
              	  			}
              	  			// Tamaño Descripcion
              	  			if (sDesc.length() > piWLIN[2]){
              	  				sDesc = sDesc.substring(0,piWLIN[2]);
              	  			}else{
              	  				sDesc = MdShared.RPAD(sDesc,piWLIN[2]);
              	  			}
              	  			if (piWLIN[3] != 0) {
              	  				sDesc = sDesc + " ";
              	  			}
              	  		} else {
              	  			// Codigo
              	  			if (piWLIN[0] != 0) {
              	  				// Every column is forced to its exact width. With width 5,
              	  				// "ABC1234" becomes "ABC12" and "AB" is padded to five characters.
              	  				sCodi = rdr1.getString(4).trim();                 // 4 fcImpT1
              	  				if (sCodi.length() > piWLIN[0]){
              	  					sCodi = sCodi.substring(0,piWLIN[0]);
              	  				}else{
              	  					sCodi = MdShared.RPAD(sCodi,piWLIN[0]);
              	  				}
              	  			}
              	  			// Espacio1 
              	  			if (piWLIN[1] != 0) {
              	  				sCodi = sCodi + " ";
              	  			}
              	  					
              	  			// Descripcion
              	  			if (pcIDes.trim().equals("1")) {
              	  				// When pcIDes is not "1" the description column and its separator
              	  				// are left out altogether, shifting later columns left.
              	  				sDesc = rdr1.getString(5).trim();            // 5 fcImpT2
              	  				if (sDesc.length() > piWLIN[2]){
              	  					sDesc = sDesc.substring(0,piWLIN[2]);
              	  				}else{
              	  					sDesc = MdShared.RPAD(sDesc,piWLIN[2]);
              	  				}
              	  				if (piWLIN[3] != 0) {
              	  					sDesc = sDesc + " ";
              	  				}
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Impresion existencias
              	  		// -----------------------------------------------------------
              	  		if (pcIExi.trim().equals("1")) {
              	  			// Quantity and amount columns use LPAD, while code and description use
              	  			// RPAD.
              	  			sCantExi = rdr1.getString(6).trim();             // 6 fcImpT4
              	  			if (sCantExi.length() > piWLIN[4]){
              	  				sCantExi = sCantExi.substring(0,piWLIN[4]);
              	  			}else{
              	  				sCantExi = MdShared.LPAD(sCantExi,piWLIN[4]);
              	  			}
              	  			if (piWLIN[5] != 0) {
              	  				sCantExi = sCantExi + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Imprime agrupaciones
              	  		// -----------------------------------------------------------
              	  		if (pcIAgr.trim().equals("1")) {
              	  			sAgru = rdr1.getString(8).trim();               // 8 fcImpT6
              	  			if (sAgru.length() > piWLIN[6]){
              	  				sAgru = sAgru.substring(0,piWLIN[6]);
              	  			}else{
              	  				sAgru = MdShared.LPAD(sAgru,piWLIN[6]);
              	  			}
              	  			if (piWLIN[7] != 0) {
              	  				sAgru = sAgru + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Impresion unidades restringidas
              	  		// -----------------------------------------------------------
              	  		if (pcIRes.trim().equals("1")) {
              	  			sCantRes = rdr1.getString(9).trim();            // 9 fcImpT7
              	  			if (sCantRes.length() > piWLIN[8]){
              	  				sCantRes = sCantRes.substring(0,piWLIN[8]);
              	  			}else{
              	  				sCantRes = MdShared.LPAD(sCantRes,piWLIN[8]);
              	  			}
              	  			if (piWLIN[9] != 0) {
              	  				sCantRes = sCantRes + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Tarifas
              	  		// -----------------------------------------------------------
              	  		if (pcITar.trim().equals("1")) {
              	  			// The tariff column prints fcImpT8 (column 10). Column 10 is also the
              	  			// Env: part of lot lines.
              	  			sCantPend = rdr1.getString(10).trim();          // 10 fcImpT8
              	  			if (sCantPend.length() > piWLIN[10]){
              	  				sCantPend = sCantPend.substring(0,piWLIN[10]);
              	  			}else{
              	  				sCantPend = MdShared.LPAD(sCantPend,piWLIN[10]);
              	  			}
              	  			if (piWLIN[11] != 0) {
              	  				sCantPend = sCantPend + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Impresion importes
              	  		// -----------------------------------------------------------
              	  		if (pcIImp.trim().equals("1")) {
              	  			sImpo = rdr1.getString(11).trim();               // 11 fcImpT9
              	  			if (sImpo.length() > piWLIN[12]){
              	  				sImpo = sImpo.substring(0,piWLIN[12]);
              	  			}else{
              	  				sImpo = MdShared.LPAD(sImpo,piWLIN[12]);
              	  			}
              	  			if (piWLIN[13] != 0) {
              	  				sImpo = sImpo + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Unidades Articulo
              	  		// -----------------------------------------------------------
              	  		if (pcIUnd.trim().equals("1")) {
              	  			// Units are read from column 7 but placed last on the printed line.
              	  			sCantUnid = rdr1.getString(7).trim();           // 7 fcImpT5
              	  			if (sCantUnid.length() > piWLIN[14]){
              	  				sCantUnid = sCantUnid.substring(0,piWLIN[14]);
              	  			}else{
              	  				sCantUnid = MdShared.LPAD(sCantUnid,piWLIN[14]);
              	  			}
              	  			if (piWLIN[15] != 0) {
              	  				sCantUnid = sCantUnid + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Imprime Linea Normal
              	  		// -----------------------------------------------------------
              	  		String sLinea = sCodi + sDesc + sCantExi + sAgru + sCantRes + sCantPend  + sImpo + sCantUnid;
              	  		// Imprime Linea Normal
              	  		if (sLinea.length() > 60){
              	  			// The joined columns are cut or padded to 60, so enabled column widths
              	  			// adding up to more than 60 lose the rightmost columns.
              	  			sLinea = sLinea.substring(0,60);
              	  		}else{	                    
              	  			sLinea = MdShared.RPAD(sLinea,60);
              	  		}
              	  		// ------------------------------------------------------------
              	  		escposPrinter.printNormal("      " + sLinea + "\n");
              	  		// Numero Lineas
              	  		vN5 	= vN5 + 1;
              	  		// Suma campo 12
              	  		dImpoFinal = dImpoFinal + rdr1.getFloat(12);
              	  		// Retardo Lineas
              	  		if (piRetardoBTli != 0) {
              	  			Retardo(piRetardoBTli);
              	  		}
                     } while(rdr1.moveToNext());
                }
                rdr1.close();
      
                // Ultima linea
                if (dImpoFinal != 0) {
                  // Printed only when the sum is non-zero, so rows whose amounts cancel out print
                  // no total line.
                  String cAux = " TOTAL ENTRADA INVENTARIO " + fFormataImp(dImpoFinal,piUSUImp,2);
                  cAux = MdShared.LPAD(cAux,59);
                  cAux = cAux + " ";
                  escposPrinter.printNormal("      " + cAux + "\n");
                  vN5 		 = vN5 + 1;
                }
                // ---------------------
                // SALTO LINEA FINAL
                // ---------------------
                Retardo(piRetardoBT);
                escposPrinter.lineFeed(4);
                // ------------------------------------------------------------------------
                escposPrinter.cutPaper();
                // Not reached when an exception is thrown, so both flags keep their earlier
                // values.
                plEmpieza 	= true;
                plImprimiendo = true;
		        
		    } catch (NullPointerException e) {
		      // Both exception codes fall under "(Imprimiendo en dispositivo)" in onPostExecute.
		      piERROR_CODE = 7;
		      pcERROR_MENS = "Imprimiendo " + e.getMessage();
		    } catch (Exception e) {
		      piERROR_CODE = 8;
		      pcERROR_MENS = "Imprimiendo " + e.getMessage();
		    }
		    return null;
		  }
		                
		  @Override
		  protected void onPostExecute(Integer bytes) {
		    // Variables
		    String cMensaError;
		    String cMensaError_FIN;
		    // ------------------------------------------------------------		  		    
		    // Finaliza impresion BT
		    // ------------------------------------------------------------
			Retardo(piRetardoBT);
		    progress.dismiss();
		    // Mensajes 
		    cMensaError_FIN = pcERROR_MENS;
		    cMensaError	  = "";
		    // Codes not listed leave the bracketed context empty.
		    switch (piERROR_CODE){
		      	case 3:
		      	case 4:
		      		cMensaError = "(Buscando dispositivo)";
		      		break;
		      	case 5:
		        case 6:
		        	cMensaError = "(Abriendo dispositivo)";
		        	break;
		        case 7: // Printing
		        case 8:
		        	cMensaError = "(Imprimiendo en dispositivo)";
		        	break;
		        case 9:
		        	cMensaError = "(Cerrando dispositivo)";
		        	break;
		        default:
		        	break;
		    }
		    // Si hay mensaje final
		    if (!cMensaError_FIN.trim().equals("")) {
		    	// The error dialog is chosen by a non-empty message, not by the code. Otherwise
		    	// the user is asked to confirm that the paper came out.
		    	AvisoSale("ERROR IMPRESION",cMensaError,cMensaError_FIN);
		    } else {
		    	DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);
		    }
		  }
	}
}
