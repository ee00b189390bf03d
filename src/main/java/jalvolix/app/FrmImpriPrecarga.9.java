package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

// =====================================================================================  
public class FrmImpriPrecarga extends Activity {
// =====================================================================================  
   OutputStream        mmOutputStream;

   /**
    * Must exist before either task runs, since onPreExecute shows it.
    */
   private ProgressDialog progress;
   
   private int    	   piAge;
   private int         piUSUImp;
   private String      pcIDes, pcIRes, pcIExi, pcIAgr, pcITar, pcIImp, pcIUnd;
   
   private int    	   piRetardoBT, piRetardoBTli;
   private boolean     plImprimiendo = false;
   private Integer  	piERROR_CODE = 0;
   private String   	pcERROR_MENS = "";
       
   private String   	pcWTITU         =""; 
   /**
    * Column layout read in pairs: even index is a column width, the odd index after it adds one
    * separating space when non-zero. Only indices 0 to 15 are read here.
    */
   private int[]    	piWLIN          =new int[50];

   
// ----------------------------------------------------------------------------------------------   
 	  private class ImprimiendoBT extends AsyncTask<String, Integer, Integer>  {
	    private SQLiteDatabase    dbT;

		private GestorBD myBBTAdapter;

		@Override
		protected void onPreExecute() {
		        progress.setTitle("Imprimiendo documento....");
		        progress.setMessage("Por favor espere.......");
		        progress.setCancelable(false);
		        progress.setIndeterminate(true);
		        progress.show();
		 }
	        
 	   }
 
	 // ----------------------------------------------------------------------------------------------
	/** Clase  privada interna  para imprimir  */
	// ----------------------------------------------------------------------------------------------
	
		 private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer>  {
			 // ----------------------------------------------------------------------------------------------
	 
			    private GestorBD myBBTAdapter;
			    private SQLiteDatabase    dbT;
			        
		        @Override
		        protected void onPreExecute() {
		        	progress.setTitle("Imprimiendo documento....");
			        progress.setMessage("Por favor espere.......");
			        progress.setCancelable(false);
			        progress.setIndeterminate(true);   
			        progress.show();
		        }
		        
		        @Override
		        protected Integer doInBackground(String... objetos) {
		            String  cQuery, c1, c2, c3,c4,c5,c6,c7,c8,cLinea,cBlanco, cEspacios;
		            int iLin=0,iTotalLin = 0;
		            Cursor rdr1;
		            float  dSumSig=0; 
		            boolean lInicio = true;
		            
		            myBBTAdapter = new GestorBD(getApplicationContext()); 
		        	dbT = myBBTAdapter.getWritableDatabase();
		            try {
		            	// An error left by an earlier step skips printing. onPostExecute then
		            	// shows that message.
		            	if (!pcERROR_MENS.trim().equals("") ){
		            		return null; 
		            	}
		            	Retardo(piRetardoBT);
		  				CargaCABEBT();
		            	cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo ";
		            	cQuery = cQuery + "FROM TmpImp ";
		            	cQuery = cQuery + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
		            	cQuery = cQuery + "ORDER BY fcImpTip, fiImpLin";
			            rdr1 = dbT.rawQuery(cQuery, null);  
			            if (rdr1.moveToFirst()) {
				    		do {  
					    		// The header is written once, before the first row. With no rows,
					    		// no header or total is printed, but the blank feed still goes
					    		// out.
					    		if (lInicio==true) {
					    			lInicio = false;

					    			cEspacios = MdShared.Repite(" ",12);
					    			// The agent number is zero-padded to three digits, for example
					    			// 7 becomes "007".
					    			c1 = cEspacios + "  LISTADO PRECARGA  Agente("+ String.format(Locale.getDefault(),"%03d",piAge) + ")" +   MdShared.Repite(" ",9);
					    			c1 = "     " + c1;
					    			// getBytes() uses the device's default charset, so any
					    			// non-ASCII text depends on it.
					    			mmOutputStream.write((c1 + "\n").getBytes()); iLin++;
				
					    			c1 = "Fecha :" + getFechaActual() + "  " + getHoraActual(); 
					    			c1 = MdShared.LPAD(c1, 60);
					    			c1 = "     " + c1;
					    			mmOutputStream.write((c1 + "\n").getBytes()); 
					    			
					    			c1 = MdShared.Repite("-",60) ; 
					    			c1 = "     " + c1;
					    			mmOutputStream.write((c1 + "\n").getBytes()); iLin++;
				
					    			c1 =  pcWTITU  ; 
					    			c1 = "     " + c1;
					    			mmOutputStream.write((c1 + "\n").getBytes());
					    			
					    			c1 = MdShared.Repite("-",60) ; 
					    			c1 = "     " + c1;
					    			mmOutputStream.write((c1 + "\n").getBytes()); iLin++;
						
					    			if ((piRetardoBTli != 0)) {
					    					Retardo(piRetardoBTli);
					    			}

					    		}   	
					    		//Muevo los datos a las variables   para documento de LINEA
					    		c1 = "";  c2 = "";  c3 = "";  c4 = "";  c5 = "";  c6 = "";  c7 = "";  c8 = "";
					    		// The row kind is taken from fcImpCond (column 2), not from
					    		// fcImpTip. A "TZ" row prints lot data where the code and
					    		// description would go.
					    		if ( rdr1.getString(2).trim().equals("TZ") ) {    //TZ PARA EL LOTE Y DATOS AGREGADOS
					    			// Blanks the width of column 1 so the lot text starts under
					    			// the description column.
					    			if (piWLIN[0] != 0)  c1 = MdShared.Repite(" ", piWLIN[0]);
									if (piWLIN[1] != 0) {
											c1 = c1 + " ";
									}
					    			c2 = "LOTE:" + rdr1.getString(3).trim();
					    			if (!rdr1.getString(4).trim().equals(""))  c2 = c2 + " Cad:" + rdr1.getString(4).trim();
					    			if (!rdr1.getString(5).trim().equals(""))  c2 = c2 + " Con:" + rdr1.getString(5).trim();
					    			// Columns 10 and 11 serve twice: as Env/Fab on TZ rows, and as
					    			// c6 and c7 when those columns are enabled.
					    			if (!rdr1.getString(10).trim().equals("")) c2 = c2 + " Env:" + rdr1.getString(10).trim();   //Env
					    			if (!rdr1.getString(11).trim().equals("")) c2 = c2 + " Fab:" + rdr1.getString(11).trim();   //Fab
					    			// Text longer than the width is cut, shorter text is padded.
					    			// For example, width 10 turns "LOTE:ABC123 Cad:X" into
					    			// "LOTE:ABC12", plus a space if piWLIN[3] is set.
					    			if (c2.length() > piWLIN[2])  {
					    				c2 = c2.substring(0,piWLIN[2]);
					    			} else {
					    				c2 = MdShared.RPAD(c2, piWLIN[2]);
					    			}
					    			if (piWLIN[3] != 0) {
					    				c2 = c2 + " ";
					    			}
					    		
					    		}  else { 
					    			if (piWLIN[0] != 0) {
					    				c1 = rdr1.getString(4).trim();
					    				if (c1.length() > piWLIN[0])  {
					    					c1 = c1.substring(0,piWLIN[0]);
					    				} else {
					    					c1 = MdShared.RPAD(c1, piWLIN[0]);
					    				}
					    			}
									if (piWLIN[1] != 0) {
											c1 = c1 + " ";
									}
					    			// A column switched off leaves an empty string and takes no
					    			// space, so the columns after it move left.
					    			if (pcIDes.trim().equals("1")) {    //Descripcion articulo
					    				c2 = rdr1.getString(5).trim();      
					    				if (c2.length() > piWLIN[2])  {
					    					c2 = c2.substring(0,piWLIN[2]);
					    				} else {
					    					c2 = MdShared.RPAD(c2, piWLIN[2]);
					    				}
					    				if (piWLIN[3] != 0) {
					    					c2 = c2 + " ";
					    				}
					    			}
					    		}
					    		if (pcIExi.trim().equals("1")) {    								//Cantidad/Existencia 
					    				c3 = rdr1.getString(6).trim(); 
					    				if (c3.length() > piWLIN[4])  {
					    					c3 = c3.substring(0,piWLIN[4]);
					    				} else {
					    					c3 = MdShared.LPAD(c3, piWLIN[4]);
					    				}
					    				if (piWLIN[5] != 0) {
					    					c3 = c3 + " ";
					    				}
					    		}
					    		if (pcIAgr.trim().equals("1")) { 
					    				c4 = rdr1.getString(8).trim();
					    				if (c4.length() > piWLIN[6])  {
					    					c4 = c4.substring(0,piWLIN[6]);
					    				} else {
					    					c4 = MdShared.LPAD(c4, piWLIN[6]);
					    				}  
					    				if (piWLIN[7] != 0) {
					    					c4 = c4 + " ";
					    				}
					    		}
					    		if (pcIRes.trim().equals("1")) {
					    				String c51 = rdr1.getString(9).trim(); 
					    				if (c51.length() > piWLIN[8])  {
					    					c5 = c51.substring(0,piWLIN[8]);
					    				} else {
					    					c5 = MdShared.LPAD(c51, piWLIN[8]);
					    				}
					    				if (piWLIN[9] != 0) {
					    					c5 = c5 + " ";
					    				}

					    		}
					    		if (pcITar.trim().equals("1")) {
					    				c6 = rdr1.getString(10).trim(); 
					    				if (c6.length() > piWLIN[10])  {
					    					c6 = c6.substring(0,piWLIN[10]);
					    				} else {
					    					c6 = MdShared.LPAD(c6, piWLIN[10]);
					    				}   
					    				if (piWLIN[11] != 0) {
					    					c6 = c6 + " ";
					    				}
					    		}
					    		if (pcIImp.trim().equals("1")) { 									//Importe
					    				c7 = rdr1.getString(11).trim(); 
					    				if (c7.length() > piWLIN[12])  {
					    					c7 = c7.substring(0,piWLIN[12]);
					    				} else {
					    					c7 = MdShared.LPAD(c7, piWLIN[12]);
					    				}   
					    				if (piWLIN[13] != 0) {
					    					c7 = c7 + " ";
					    				}
					    		}
					    		if (pcIUnd.trim().equals("1")) { 
					    				c8 = rdr1.getString(7).trim(); 
					    				if (c8.length() > piWLIN[14])  {
					    					c8 = c8.substring(0,piWLIN[14]);
					    				} else {
					    					c8 = MdShared.LPAD(c8,piWLIN[14]);
					    				}   
					    				if (piWLIN[15] != 0) {
					    					c8 = c8 + " ";
					    				}
					    		}
					    		
					    		cLinea = c1 + c2 + c3 +  c4 + c5 + c6 + c7 + c8  ;  
					    		// The body is held to 60 characters, then given a 5-space margin:
					    		// 65 characters per printed line.
					    		if (cLinea.length() > 60) {
					    			cLinea = cLinea.substring(0,60);
					    		} else  {
					    				cLinea = MdShared.RPAD(cLinea,60);
					    		}
					    		cLinea = "     " + cLinea;
					    		mmOutputStream.write((cLinea + "\n").getBytes()); iLin++;
					    		// fdImpo is summed over every row printed, TZ rows included.
					    		dSumSig = dSumSig + rdr1.getFloat(12);       

					    		if ((piRetardoBTli != 0)) {
					    			// The per-line pause runs on the worker thread and does not
					    			// block the UI.
					    			Thread.sleep(piRetardoBTli);
					    		}
				  
				    		}   while(rdr1.moveToNext());
				    	
			            }
			            rdr1.close();
			            
			    		// The total line appears only when the sum is non-zero.
			    		if (dSumSig!=0) {
				    		c1 = " TOTAL PRECARGA"  + fFormataImp(dSumSig,piUSUImp,2);
				    		// Sized to 59 plus one space so the total fills the same 60 columns.
				    		c1 = MdShared.LPAD(c1,59) + " ";
				    		c1 = "     " + c1;
				    		mmOutputStream.write((c1 + "\n").getBytes()); iTotalLin++;
			    		}
				    	
				    	Retardo(piRetardoBT);
				    		
				    	// Each write sends 60 spaces and two line feeds, because cBlanco already
				    	// ends in "\n". The three writes give six feeds after the last line.
				    	cBlanco = MdShared.Repite(" ",60) + "\n" ; 
				    	mmOutputStream.write((cBlanco + "\n").getBytes()); 	
				    	cBlanco = MdShared.Repite(" ",60) + "\n" ;  
				    	mmOutputStream.write((cBlanco + "\n").getBytes());
				    	cBlanco = MdShared.Repite(" ",60) + "\n" ;  
				    	mmOutputStream.write((cBlanco + "\n").getBytes());
				    	// Set only when the whole document was written without an exception.
				    	plImprimiendo = true;
		            } catch (NullPointerException e) {
		            		piERROR_CODE = 7;
		            		pcERROR_MENS = "Imprimiendo " + e.getMessage();
		            	} catch (Exception e) {
		            		piERROR_CODE = 8;
		            		pcERROR_MENS = "Imprimiendo " + e.getMessage();
		            	} 

		            // Always null. onPostExecute reads the outcome from piERROR_CODE and
		            // pcERROR_MENS.
		            return null;
		        }
		        @Override
		        protected void onPostExecute(Integer bytes) {
		        	String cMensa1 = "", cMensa = "";
		  
		        	Retardo(piRetardoBT);
		        	
		        	cMensa = pcERROR_MENS;
		        	// Pairs fall through on purpose: 3/4, 5/6 and 7/8 share one label each.
		        	switch(piERROR_CODE){
		        		case 3:
		        			;
		        		case 4:    cMensa1 = "(Buscando dispositivo)";
		        				   break;
		        		case 5:    ;
		        		case 6:    cMensa1 = "(Abriendo dispositivo)";
		        				   break;
		        		case 7:	   ;
		        		case 8:    cMensa1 =  "(Imprimiendo en dispositivo)";
 		        				   break;
		        		case 9:    cMensa1 =  "(Cerrando dispositivo)";
 		        				   break;
		        	}
		        	if (!cMensa.trim().equals("")) {
						AvisoSale("ERROR IMPRESION",cMensa1, cMensa);
		        	} else {
		        		// With no error, the user must confirm the paper came out.
		        		DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
		        	}
		        }
		    }

}
