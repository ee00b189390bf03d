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
 * Prints the "ENTRADA INVENTARIO" ticket from the TmpImp rows on an ESC/POS printer, with a
 * 48-character line width.
 */
public class FrmImpriEntInv extends Activity {

    /**
     * Column switches: a column is printed only when its value trims to "1". A null switch throws
     * inside doInBackground and is reported with error code 7.
     */
    private static String pcIAgr;
    private static String pcIDes;
    private static String pcIExi;
    private static String pcIImp;
    private static String pcIRes;
    private static String pcITar;
    private static String pcIUnd;
    private ESCPOSPrinter escposPrinter;
    private int piRetardoBT;
    private int piRetardoBTli;
    private int piUSUImp;
    private ProgressDialog progress;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private String pcWTITU = "";
    /**
     * Widths come in pairs: even index n is the width of a column, and a nonzero n+1 adds one
     * separating space after it. Pair 0/1 is the first column and 2/3 the description or lot.
     * Pairs 4/5 through 14/15 are the columns switched by pcIExi, pcIAgr, pcIRes, pcITar, pcIImp
     * and pcIUnd, in print order.
     */
    private int[] piWLIN = new int[50];

    // ----------------------------------------------------------
    // Imprimiendo Bluethoot.
    // ----------------------------------------------------------
	private class ImprimiendoBT3 extends AsyncTask<String, Integer,Integer> {

        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;
           
    	@Override
    	protected void onPreExecute() {
    		// The dialog cannot be dismissed by the user and is closed only in onPostExecute. The
    		// progress field must be created before execute().
    		progress.setTitle("Imprimiendo documento....");
    	    progress.setMessage("Por favor espere.......");
    	    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
    	    progress.setIndeterminate(true);
    	    progress.show();
    	}	   
           
		@Override
		protected Integer doInBackground(String... params) {
			String cQuery = "";
			Cursor rdr1;
			boolean hayDatos1 = false;
	        int OK=0, iLin=0;
	        String cBlanco="";
	        String cLinea = "";
	        String cLinea1 = "";
	        String cTipo = "";
	        String cLin1 = "";
	        String cLin2 = "";
	        String cLin3 = "";
	        String cLin4 = "";
	        String cLin5 = "";
	        String cLin6 = "";
	        String cLin7 = "";
	        String cLin8 = "";
	        String cLin9 = "";
			float dSumSig=0;
           
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
	            
            escposPrinter = new ESCPOSPrinter();
	               
          	try {
	      	    // Nothing is printed if an earlier step already left an error message.
	      	    // onPostExecute then reports that message.
	      	    if(pcERROR_MENS.trim().equals("")) {
	      		
	      	        // Retardo -----------------------------------------
	      	        Retardo(piRetardoBT);
                    // Retardo -----------------------------------------
	      	        CargaCABEBT2();
	      	         	     
               	    // Column indexes used below: 2 fcImpCond, 3 fcImpTx, 4 fcImpT1, 5 fcImpT2, 6
               	    // fcImpT4, 7 fcImpT5, 8 fcImpT6, 9 fcImpT7, 10 fcImpT8, 11 fcImpT9, 12 fdImpo.
               	    // Rows come grouped L, then M, then TZ. Any null text column throws on trim().
               	    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin";
               	    rdr1 = dbT.rawQuery(cQuery, null);    
               	    hayDatos1 = rdr1.moveToFirst();
               	    // Both widths give 48-character lines: 47 + 1 trailing space, or 1 + 46 + 1.
               	    int iAncho=47,iAnchoBlanco=46;
               	    if (hayDatos1==true) {
                   	    do{ 
                   		    // The header is printed once, on the first row. With no rows there is
                   		    // no header, but the blank lines and the cut are still printed.
                   		    if (OK==0) {
                   		    	OK=1;
                   		    	cLinea=MdShared.Repite(" ",iAnchoBlanco); cLinea=" "+cLinea+" ";
                   		    	
                   		    	escposPrinter.printNormal(cLinea+"\n");
                   		    	escposPrinter.printNormal(cLinea+"\n");
                   		    	
                   		    	// 14 + 20 + 14 = 48 characters, which centres the title.
                   		    	cLinea = MdShared.Repite(" ",14)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",14);
                   		    	escposPrinter.printNormal(cLinea+"\n");
                   	     	    iLin++;
           	                     
                   	     	    cLinea = "Fecha :"+getFechaActual()+"  "+getHoraActual();cLinea=MdShared.LPAD(cLinea,iAncho);cLinea=cLinea+" ";
                   	     	    escposPrinter.printNormal(cLinea+"\n");
                   	     	    
                   	     	    cLinea=" "+MdShared.Repite("-",46)+" ";
                   	            escposPrinter.printNormal(cLinea);
                   	     	    iLin++;
                   	     	    
                   	     	    cLinea=pcWTITU;
                   	     	    escposPrinter.printNormal(cLinea+"\n");
                   	     	       
                   	     	    cLinea=" "+MdShared.Repite("-",46)+" ";
                   	     	    escposPrinter.printNormal(cLinea+"\n");
                   	     	    iLin++;
                   	     	      
                   	     	    // Retardo -----------------------------------------
  	      	                    if (piRetardoBTli!=0) Retardo(piRetardoBTli);
                                // Retardo -----------------------------------------
           	                }
                   	     	// ------------------------------------------------------------
           	                
                   	     	cLin1="";
                   			cLin2="";
                   			cLin3="";
                   			cLin4="";
           				    cLin5="";
                   			cLin6="";
                   			cLin7="";
                   			cLin8="";
                   			cLin9="";
	      	                     
                   	     	// The line layout is chosen by column 2 (fcImpCond), not by fcImpTip.
                   	     	cTipo=rdr1.getString(2).trim();
	      	                     
                   		    if (cTipo.equals("TZ")) {
                   		    	// Lot lines leave the first column blank so the lot text lines up
                   		    	// under the description.
                   		    	if (piWLIN[0]!=0) cLin1=MdShared.Repite(" ",piWLIN[0]);
                   		    	// En blanco
                   		    	if (piWLIN[1]!=0) cLin1=cLin1+" ";
                   		    	
                   		    	cLin2="LOTE:"+rdr1.getString(3).trim();
                   		    	if (!rdr1.getString(4).trim().equals("")) cLin2=cLin2+" Cad:"+rdr1.getString(4).trim();
                   		    	if (!rdr1.getString(5).trim().equals("")) cLin2=cLin2+" Con:"+rdr1.getString(5).trim();
                   		    	if (!rdr1.getString(10).trim().equals("")) cLin2=cLin2+" Env:"+rdr1.getString(10).trim();
                   		    	if (!rdr1.getString(11).trim().equals("")) cLin2=cLin2+" Fab:"+rdr1.getString(11).trim();
                   		    	// The lot text is cut or padded to the description width, so an
                   		    	// overlong lot line loses its last fields.
                   		    	if (cLin2.length()>piWLIN[2]) 
               	         	    	cLin3=cLin2.substring(0, piWLIN[2]);
               	         		else
               	         	   	    cLin3=MdShared.RPAD(cLin2,piWLIN[2]);
                   		    	
                   		    	// En blanco
                   		    	if (piWLIN[3]!=0) cLin3=cLin3+" ";
                   		    } else {
                   		    
						        if (piWLIN[0]!=0) {
                   		    	    // cLin2 is only a temporary here. The first column is taken
                   		    	    // from fcImpT1.
                   		    	    cLin2=rdr1.getString(4).trim();
                   		    	    if (cLin2.length()>piWLIN[0]) 
               	         	    	    cLin1=cLin2.substring(0, piWLIN[0]);
               	         		    else
               	         	   	        cLin1=MdShared.RPAD(cLin2,piWLIN[0]);
                   		    	}
                   		    	// En blanco
                   		    	if (piWLIN[1]!=0) cLin1=cLin1+" ";
                   		    
                   		    	// On non-lot lines the description depends on pcIDes. Lot lines
                   		    	// always print their lot text.
                   		    	if (pcIDes.trim().equals("1")) {
                              		cLin3=rdr1.getString(5).trim();
                              		
                          	    	if (cLin3.length()>piWLIN[2]) 
                   	    	    		cLin3=cLin3.substring(0, piWLIN[2]);
                          		    else
                          	   	        cLin3=MdShared.RPAD(cLin3,piWLIN[2]);
                          		
                          	    	// En blanco
                              		if (piWLIN[3]!=0) cLin3=cLin3+" ";
                              	}
                   		    }
                         	// -------------------------
                		    
                   	     	if (pcIExi.trim().equals("1")) {
                   		    	cLin4=rdr1.getString(6).trim();
                   		    	// Longer values are cut to the width and shorter ones are padded
                   		    	// with LPAD. This keeps every column a fixed width so the columns
                   		    	// line up.
                   		    	if (cLin4.length()>piWLIN[4]) 
               	         	    	cLin4=cLin4.substring(0, piWLIN[4]);
               	         		else
               	         	   	    cLin4=MdShared.LPAD(cLin4,piWLIN[4]);
                   		    
                   		    	// En blanco
                   		    	if (piWLIN[5]!=0) cLin4=cLin4+" ";
                   		    }
                   		    // -------------------------
	      	                    
                   	     	if (pcIAgr.trim().equals("1")) {
                   		    	cLin5=rdr1.getString(8).trim();
                   		    	if (cLin5.length()>piWLIN[6]) 
               	         	    	cLin5=cLin5.substring(0, piWLIN[6]);
               	         		else
               	         	   	    cLin5=MdShared.LPAD(cLin5,piWLIN[6]);
                   		    
                   		    	// En blanco
                   		    	if (piWLIN[7]!=0) cLin5=cLin5+" ";
                         	}
                   		    // -------------------------
	      	                    
                   	     	if (pcIRes.trim().equals("1")) {
                   		    	cLin6=rdr1.getString(9).trim();
                   		    	if (cLin6.length()>piWLIN[8]) 
               	         	    	cLin6=cLin6.substring(0, piWLIN[8]);
               	         		else
               	         	   	    cLin6=MdShared.LPAD(cLin6,piWLIN[8]);
                   		    
                   		    	// En blanco
                   		    	if (piWLIN[9]!=0) cLin6=cLin6+" ";
                            }
                   		    // -------------------------
	      	                     
	      	                if (pcITar.trim().equals("1")) {
                   		    	cLin7=rdr1.getString(10).trim();
                   		    	if (cLin7.length()>piWLIN[10]) 
               	         	    	cLin7=cLin7.substring(0, piWLIN[10]);
               	         		else
               	         	   	    cLin7=MdShared.LPAD(cLin7,piWLIN[10]);

                   		    	// En blanco
                   		    	if (piWLIN[11]!=0) cLin7=cLin7+" ";  
                           	}
                   		    // -------------------------
                   		    
	      	                if (pcIImp.trim().equals("1")) {
                   		    	cLin8=rdr1.getString(11).trim();
                   		    	if (cLin8.length()>piWLIN[12]) 
               	         	    	cLin8=cLin8.substring(0, piWLIN[12]);
               	         		else
               	         	   	    cLin8=MdShared.LPAD(cLin8,piWLIN[12]);
                   		    
                   		    	// En blanco
                   		    	if (piWLIN[13]!=0) cLin8=cLin8+" ";
                   		    }
                   		    // -------------------------
	      	                     
	      	                if (pcIUnd.trim().equals("1")) {
                   		    	cLin9=rdr1.getString(7).trim();
                   		    	if (cLin9.length()>piWLIN[14]) 
               	         	    	cLin9=cLin9.substring(0, piWLIN[14]);
               	         		else
               	         	   	    cLin9=MdShared.LPAD(cLin9,piWLIN[14]);
                   		    
                   		    	// En blanco
                   		    	if (piWLIN[15]!=0) cLin9=cLin9+" ";
                   		    }
                   		    // -------------------------
                   		    cLinea=cLin1+cLin3+cLin4+cLin5+cLin6+cLin7+cLin8+cLin9;
                   		    
                   		    // The whole line is forced to exactly 48 characters. If the column
                   		    // widths add up to more than that, the rightmost columns are lost.
                   		    if (cLinea.length()>48) 
               	         	    cLinea1=cLinea.substring(0, 48);
               	         	else
               	         	   	cLinea1=MdShared.RPAD(cLinea,48);
                   		    
                   	    	escposPrinter.printNormal(cLinea1+"\n");
                   	    	iLin++;
                   	    	// Every row adds its fdImpo, TZ rows included.
                   	    	dSumSig=dSumSig+rdr1.getFloat(12);
                   	    	
                   	    	// Retardo -----------------------------------------
  	      	                if (piRetardoBTli!=0) Retardo(piRetardoBTli);
                            // Retardo -----------------------------------------
                   	    } while(rdr1.moveToNext());
                   	}
               	    
                    rdr1.close();
               	     
                    // The total line is left out when the sum is zero, including when positive and
                    // negative amounts cancel.
                    if (dSumSig!=0) {
                   		// Formatted with 2 decimals and the piUSUImp setting, then padded to 47 +
                   		// 1 characters.
                   		cLinea=	" TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig,piUSUImp, 2);
                   	    cLinea=MdShared.LPAD(cLinea,47);cLinea=cLinea+" ";
                   	    escposPrinter.printNormal(cLinea+"\n");
                   	    iLin++;
                   	}   
               	    
                   	// Retardo -----------------------------------------
                    Retardo(piRetardoBT);
                    // Retardo -----------------------------------------
               	    
               	    cBlanco=MdShared.Repite(" ",iAnchoBlanco);cLinea=" "+cBlanco+" ";escposPrinter.printNormal(cLinea+"\n");
               	    cBlanco=MdShared.Repite(" ",iAnchoBlanco);cLinea=" "+cBlanco+" ";escposPrinter.printNormal(cLinea+"\n");
               	    cBlanco=MdShared.Repite(" ",iAnchoBlanco);cLinea=" "+cBlanco+" ";escposPrinter.printNormal(cLinea+"\n");
               	    cBlanco=MdShared.Repite(" ",iAnchoBlanco);cLinea=" "+cBlanco+" ";escposPrinter.printNormal(cLinea+"\n");
               	
               	    escposPrinter.lineFeed(4);
               	    escposPrinter.cutPaper();
           	         
               	    // Set only after a full print. On an early error or an exception both flags
               	    // stay as they were.
               	    plEmpieza=true;
               	    plImprimiendo=true;
	      	    }
	      	}
            catch (NullPointerException e) {
                // A null getMessage() still produces a non-empty text ("Imprimiendo null"), so the
                // failure is always reported.
                piERROR_CODE=7;pcERROR_MENS="Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE=8;pcERROR_MENS="Imprimiendo " + e.getMessage();
            } 
			// onPostExecute does not use the result. Success or failure is carried only by
			// pcERROR_MENS and piERROR_CODE.
			return null;
		}
		// ----------------------------------------------------------
	
		@Override
		protected void onPostExecute(Integer result) {
			String cMensa="";
			
        	// Retardo -----------------------------------------
            Retardo(piRetardoBT);
            // Retardo -----------------------------------------

			String tipoMensaje="";
       	    // The progress dialog is closed before either message dialog is shown.
       	    progress.dismiss();
       	    
       	    cMensa = pcERROR_MENS;
       	    
       	    // The error code only picks a stage label. Codes not listed leave the label empty.
       	    switch(piERROR_CODE) {
       	    case 3:
       	    case 4:
       	  	    tipoMensaje="(Buscando dispositivo)";
       	        break;
       	    case 5:
       	    case 6:
       	  	    tipoMensaje="(Abriendo dispositivo)";
       	        break;
       	    case 7:
       	    case 8:
       	  	    tipoMensaje="(Imprimiendo en dispositivo)";
       	        break;    
       	    case 9:
       	  	    tipoMensaje="(Cerrando dispositivo)";
       	        break;
       	    }

       	    // Whether this is an error is decided by the message text, not by piERROR_CODE.
       	    if (!cMensa.trim().equals("")) {
       	    	AvisoSale ("ERROR IMPRESION",tipoMensaje,cMensa);
			} else {
               	
    	        boolean lYesNo=true, lParada=true, lSalida=true;
            	// With no error the user still has to confirm that the paper actually came out.
            	DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",lYesNo,lParada,lSalida);
               	 
			} 
		}    			
	}
	// ----------------------------------------------------------

}
