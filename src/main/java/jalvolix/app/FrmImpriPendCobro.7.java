package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

/**
 * Screen that prints the pending-collection document from table TmpImp to mmOutputStream. Both
 * tasks below send the rows in three passes: header, detail, then totals. mmOutputStream and
 * progress must be set before either task runs.
 */
public class FrmImpriPendCobro extends Activity implements ReceiveListener {
	OutputStream mmOutputStream;
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;
	private int piLinYaImp; // lineas del detalle ya impresas
	private int piRetardoBT;
	private int piRetardoBTli;
	private ProgressDialog progress;

    /**
     * Print task for a 48-column printer. Rows are written without a newline and rely on the
     * pDOBLE/pSUBRA calls for double width and underline.
     */
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute() {
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
			progress.setIndeterminate(true);
			progress.show();
		}
		
		@Override
        protected Integer doInBackground(String... args) {

			int iCla;
			int iPag = 0;
			float dSumSig = 0;
			
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT          = myBBTAdapter.getWritableDatabase();	
			
			try {
				// Restarts the count of detail lines already printed. The detail pass below uses
				// this count to decide which rows to skip.
				piLinYaImp = 0;
				iPag = iPag + 1;
				int iOKi = 0;
								
				// Header pass. Because of ORDER BY fcImpTip, all 'C' rows print before 'D', and
				// 'D' before 'F'. Columns are 0 type, 1 line number, 2 condition, 3 text, 4
				// amount.
				String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
				Cursor rdr = dbT.rawQuery(cQuery,null);
				String c1;
	            if (rdr.moveToFirst()) {
	            	do {
	            		iCla = rdr.getInt(1);
             			c1 = rdr.getString(3);
             			if (iCla == 8 && rdr.getString(0).trim().equals("C")) { // metemos el nº página
             				c1 = c1 + "Pag:" + String.format(Locale.getDefault(),"%02d",iPag);
             			}
	            		String cCond = rdr.getString(2);
	            		// Condition "d" wraps the text in double-width on/off, and "s" adds an
	            		// underline. A null condition or text throws NullPointerException, which
	            		// is reported as error 7.
	            		if (cCond.trim().equals("d")) {
	            			pDOBLESI();
	            			mmOutputStream.write(c1.getBytes());
	            			pDOBLENO();
	            		} else if (cCond.trim().equals("s")) {
	            			pSUBRASI();
	            			mmOutputStream.write(c1.getBytes());
	            			// The underline is 1 + 46 + 1 = 48 characters, the same width as the
	            			// blank feed lines at the end.
	            			c1 = " "+ MdShared.Repite("-",46)+" ";
	            			mmOutputStream.write(c1.getBytes());
	            			pSUBRANO();	            				
	            		} else {
	            			mmOutputStream.write(c1.getBytes());
	            		}
	            		iOKi = iOKi + 1;
	            		if (piRetardoBTli != 0) { //retrasamos la impresion entre lineas
	            			Retardo(piRetardoBTli);
	            		}
	            	} while (rdr.moveToNext());
	            }
	            rdr.close();
	            
				// Detail pass. 'L' rows print before 'M' rows.
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
				int iLin = 0;
				Cursor rdr1 = dbT.rawQuery(cQuery,null);
	            if (rdr1.moveToFirst()) {           	
	            	do {
	            		if (rdr1.getInt(1) > piLinYaImp) {
		    				c1 = rdr1.getString(3);
		            		String cCond = rdr1.getString(2);
		            		if (cCond.trim().equals("d")) {
		            			pDOBLESI();
		            			mmOutputStream.write(c1.getBytes());
		            			pDOBLENO();
		            		} else if (cCond.trim().equals("s")) {
		            			pSUBRASI();
		            			mmOutputStream.write(c1.getBytes());
		            			c1 = " "+ MdShared.Repite("-",46)+" ";
		            			mmOutputStream.write(c1.getBytes());
		            			pSUBRANO();
		            		} else {
		            			mmOutputStream.write(c1.getBytes());
		            		}
		            		piLinYaImp = piLinYaImp + 1;
		            		iLin = iLin + 1;
		            		iOKi = iOKi + 1;
		            		if (piRetardoBTli != 0) { //retrasamos la impresion entre lineas
		            			Retardo(piRetardoBTli);
		            		}
		           			dSumSig = dSumSig + rdr1.getFloat(4);		
	            		}
	            	} while (rdr1.moveToNext());
	            }
				rdr1.close();
										
				// Totals pass covers types P to V and X, in that order.
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
				// This delay runs once before the totals and is not guarded by a zero check,
				// unlike the delay between lines.
				Retardo(piRetardoBT);
	            Cursor rdr2 = dbT.rawQuery(cQuery,null);
	            if (rdr2.moveToFirst()) {           	
	            	do {
	    				c1 = rdr2.getString(3);
	            		String cCond = rdr2.getString(2);
	            		if (cCond.trim().equals("d")) {
	            			pDOBLESI();
	            			mmOutputStream.write(c1.getBytes());
	            			pDOBLENO();
	            		} else if (cCond.trim().equals("s")) {
	            			pSUBRASI();
	            			mmOutputStream.write(c1.getBytes());
	            			c1 = " "+ MdShared.Repite("-",46)+" ";
	            			mmOutputStream.write(c1.getBytes());
	            			pSUBRANO();
	            		} else {
	            			mmOutputStream.write(c1.getBytes());
	            		}
	            		iOKi = iOKi + 1;
	            	} while (rdr2.moveToNext());
	            }
				rdr2.close();
									
				// Six blank 48-character lines feed the paper past the last printed line.
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				// These flags are set only when every pass finished without an exception.
				plEmpieza = true;
			    plImprimiendo = true;
			    
			} catch (NullPointerException e) {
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
        	String cMensa=pcERROR_MENS;
        	String cMensa1 = "";
        	
			// The code only picks the suffix of the message. Whether an error is shown depends on
			// pcERROR_MENS being non-blank.
			switch (piERROR_CODE) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				cMensa1 = "(Buscando dispositivo)";
				break;
			case 4:
				cMensa1 = "(Buscando dispositivo)";
				break;
			case 5:
				cMensa1 = "(Abriendo dispositivo)";
				break;
			case 6:
				cMensa1 = "(Abriendo dispositivo)";
				break;
			case 7:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;
			case 8:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				cMensa1 = "(Cerrando dispositivo)";
				break;
			}	
			
        	if (!cMensa.trim().equals("")) {
        		Aviso("ERROR IMPRESION "+cMensa1);
        	} else {
				DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
        	}
        }
    }
    /**
     * Plain-text variant of the print task. Each row is prefixed with a five-space margin and ends
     * with "\n", and no double-width or underline commands are sent.
     */
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;
		
		@Override
		protected void onPreExecute() {
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
			progress.setIndeterminate(true);
			progress.show();	
		}
		
		@Override
        protected Integer doInBackground(String... args) {

			int iOKi;
			int iCla;
			String cMens="Imprimiendo ";
			int iPag = 0;
			float dSumSig = 0;
			
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT          = myBBTAdapter.getWritableDatabase();	
			
			try {
				piLinYaImp = 0;
				iPag = iPag + 1;
				iOKi = 0;
								
				String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
				Cursor rdr = dbT.rawQuery(cQuery,null);
				String c1;
	            if (rdr.moveToFirst()) {
	            	do {
	            		iCla = rdr.getInt(1);
             			c1 = rdr.getString(3);
             			if (iCla == 8 && rdr.getString(0).trim().equals("C")) { // metemos el nº página
             				c1 = c1 + "Pag:" + String.format(Locale.getDefault(),"%02d",iPag);
             			}
	            		String cCond = rdr.getString(2);
	            		if (cCond.trim().equals("d")) {
            	            c1 = "     " + c1; // espacios para margen
            	            mmOutputStream.write((c1+"\n").getBytes());
	            		} else if (cCond.trim().equals("s")) {
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1 + "\n").getBytes());
	            			// With the margin, the underline is 5 + 60 = 65 characters wide.
	            			c1 = MdShared.Repite("-",60);
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1+"\n").getBytes());  
	            		} else {
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1+"\n").getBytes());     
	            		}
	            		iOKi = iOKi + 1;
	            		if (piRetardoBTli != 0) { //retrasamos la impresion entre lineas
	            			Retardo(piRetardoBTli);
	            		}
	            	} while (rdr.moveToNext());
	            }
	            rdr.close();
	            
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
				int iLin = 0;
				Cursor rdr1 = dbT.rawQuery(cQuery,null);
	            if (rdr1.moveToFirst()) {           	
	            	do {
	            		if (rdr1.getInt(1) > piLinYaImp) {
		    				c1 = rdr1.getString(3);
		            		String cCond = rdr1.getString(2);
		            		if (cCond.trim().equals("d")) {
		            			c1 = "     " + c1; // espacios para margen
		            			mmOutputStream.write((c1+"\n").getBytes());
		            		} else if (cCond.trim().equals("s")) {
		            			c1 = "     " + c1; // espacios para margen
		            			mmOutputStream.write((c1+"\n").getBytes());
		            			c1 = MdShared.Repite("-",60);
			            		c1 = "     " + c1; // espacios para margen
		            			mmOutputStream.write((c1+"\n").getBytes());
		            		} else {
		            			c1 = "     " + c1; // espacios para margen
		            			mmOutputStream.write((c1+"\n").getBytes());
		            		}
		            		piLinYaImp = piLinYaImp + 1;
		            		iLin = iLin + 1;
		            		iOKi = iOKi + 1;
		            		if (piRetardoBTli != 0) { //retrasamos la impresion entre lineas
		            			Retardo(piRetardoBTli);
		            		}
		           			dSumSig = dSumSig + rdr1.getFloat(4);		
	            		}
	            	} while (rdr1.moveToNext());
	            }
				rdr1.close();
										
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
				Retardo(piRetardoBT);
	            Cursor rdr2 = dbT.rawQuery(cQuery,null);
	            if (rdr2.moveToFirst()) {           	
	            	do {
	    				c1 = rdr2.getString(3);
	            		String cCond = rdr2.getString(2);
	            		if (cCond.trim().equals("d")) {
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1+"\n").getBytes());
	            		} else if (cCond.trim().equals("s")) {
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1+"\n").getBytes());
	            			c1 = MdShared.Repite("-",60);
		            		String cLine = "     " + c1; // espacios para margen
	            			mmOutputStream.write((cLine+"\n").getBytes());
	            		} else {
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1+"\n").getBytes());
	            		}
	            		iOKi = iOKi + 1;
	            	} while (rdr2.moveToNext());
	            }
				rdr2.close();
									
				// Each write ends with two newlines, one from this line and one added in write(),
				// so the three writes feed six lines.
				c1 = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((c1+"\n").getBytes()); 
				c1 = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((c1+"\n").getBytes());  
				c1 = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((c1+"\n").getBytes());  
				
				plEmpieza = true;
			    plImprimiendo = true;
			    return null;		    
			} catch (NullPointerException e) {
				piERROR_CODE = 7;
				cMens = cMens + e.getMessage();
				pcERROR_MENS = cMens;
				return null;
			} catch (Exception e) {
				piERROR_CODE = 8;
				cMens = cMens + e.getMessage();
				pcERROR_MENS = cMens;
				return null;
			}			
        }
		
		@Override
        protected void onPostExecute(Integer bytes) {
        	String cMensa=pcERROR_MENS;
        	String cMensa1 = "";
        	
        	// The dialog is dismissed before any message is shown, in both the error case and the
        	// success case.
        	progress.dismiss();
			switch (piERROR_CODE) {
			case 0: // sin error
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				cMensa1 = "(Buscando dispositivo)";
				break;
			case 4:
				cMensa1 = "(Buscando dispositivo)";
				break;
			case 5:
				cMensa1 = "(Abriendo dispositivo)";
				break;
			case 6:
				cMensa1 = "(Abriendo dispositivo)";
				break;
			case 7:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;
			case 8:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				cMensa1 = "(Cerrando dispositivo)";
				break;
			}		
        	if (!cMensa.trim().equals("")) {
        		Aviso("ERROR IMPRESION "+cMensa1);
        	} else {
				DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
        	}
        }
    }
}
