package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmImpriEntInv extends Activity{

	private static String pcIDes;
	private static String pcIExi;
	private static String pcIAgr;
	private static String pcIRes;
	private static String pcITar;
	private static String pcIImp;
	private static String pcIUnd;
	
	private int piRetardoBT;
	private int piRetardoBTli;
	private int piXXCorte;
	private int piXXPapel;
	private String pcShEmisor;
	private String pcShLicencia;
	
	private int piAge;

    OutputStream mmOutputStream;
	
	private Integer piERROR_CODE = 0;
	private String  pcERROR_MENS = "";
	
	@SuppressWarnings("unused")
	private boolean plEmpieza = false;
	@SuppressWarnings("unused")
	private boolean plImprimiendo = false;

	private String pcWTITU = "";
	
	private int [] piWLIN = new int[50];
	
	/**
	 * Background task that prints the inventory entry report from the TmpImp table to
	 * mmOutputStream. It always returns null; failures are reported only through piERROR_CODE and
	 * pcERROR_MENS.
	 */
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBTAdapter ;
		private SQLiteDatabase dbT;
		
		protected Integer doInBackground(String... valores) {
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try{
				// A message already set before printing means a previous step failed, so nothing
				// is sent.
				if(!pcERROR_MENS.trim().equals("")) return null;
				//BLUETOOTH
				
				Retardo(piRetardoBT);
				
				int iPag;
				int iLin;
				Float dSumSig;
				dSumSig = Float.valueOf(0);
				String cLinea;
   				//CABECERA
		    		CargaCABEBT();
		    		
   				//PAGINAS
		 			iPag = 0;
		    		iLin = 0;
		    		String cQuery = "";
		    		cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
		    				     "FROM TmpImp "+
		    				     "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
		    				     "ORDER BY fcImpTip, fiImpLin";
		    		Cursor rdr1 = dbT.rawQuery(cQuery, null);
		    		boolean lInicio = true;
		    		int iAncho;
		    		iAncho = 60;
		    		if (rdr1.moveToFirst()) {
		    			do{
		    				// The first-page header is written only once, before the first row. An
		    				// empty result prints no header, only the final page feed.
		    				if (lInicio == true) {
		    					lInicio = false;
		    					iPag = iPag + 1;
		    	    			
		    					// These licences get two blank lines of iAncho spaces above the
		    					// header. They count toward iLin, so the page holds two fewer item
		    					// rows.
		    					if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {

		    						cLinea = MdShared.Repite(" ",iAncho);		    					
		    						mmOutputStream.write(cLinea.getBytes());
		    						cLinea = MdShared.Repite(" ",iAncho);
		    						mmOutputStream.write(cLinea.getBytes());
		    						iLin = iLin + 2;
		    					}

		    					//Primera LINEA 
		    					cLinea  = "  =ENTRADA INVENTARIO=  ";
		    					cLinea += MdShared.Repite(" ",9);
		    						cLinea += "Agente("+String.format(Locale.getDefault(), "%03d", piAge)+")";
		    					cLinea += MdShared.Repite(" ",9);
		    						cLinea += "Emisor("+pcShEmisor+")";
		    					cLinea = MdShared.LPAD(cLinea,iAncho);		    					
		    					mmOutputStream.write(cLinea.getBytes());
		    					iLin++;

		    					//Segunda LINEA 
		    					cLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();  
		    					cLinea = MdShared.LPAD(cLinea,iAncho);
		    					pSUBRASI();
		    					mmOutputStream.write(cLinea.getBytes());
		    					pSUBRANO();
		    					iLin++;		    					
		    					
		    					//Tercera LINEA
		    					//TITULO
		    					cLinea = pcWTITU;
		    					pSUBRASI();
		    					mmOutputStream.write(cLinea.getBytes());
		    					pSUBRANO();
		    					iLin++;
		    					
		    					if (piRetardoBTli != 0) Retardo(piRetardoBTli);
		    				}
		    					//Imprime linea de Item y Condicion
		    					String cT1 = "";
		    					String cT2 = "";
		    					String cT3 = "";
		    					String cT4 = "";
		    					String cT5 = "";
		    					String cT6 = "";
		    					String cT7 = "";
		    					String cT8 = "";
		    					// Rows with 'TZ' in the third column print as a lot line (LOTE
		    					// plus any non-empty Cad, Con, Env, Fab values) in the code and
		    					// description columns.
		    					if (rdr1.getString(2).trim().equals("TZ")) {
		    						// In piWLIN, even indexes are column widths and the odd index
		    						// after each one is a separator flag. A non-zero flag appends
		    						// one space.
		    						if (piWLIN[0] != 0) cT1 = MdShared.Repite(" ",piWLIN[0]);									//Cab
		    						if (piWLIN[1] != 0) cT1 += " ";						
		    						String cAuxT2 = "LOTE:" + rdr1.getString(3).trim();
		    						if (!rdr1.getString(4).trim().equals("")) cAuxT2 = cAuxT2 + " Cad:" + rdr1.getString(4).trim();
		    						if (!rdr1.getString(5).trim().equals("")) cAuxT2 = cAuxT2 + " Con:" + rdr1.getString(5).trim();
		    						if (!rdr1.getString(10).trim().equals("")) cAuxT2 = cAuxT2 + " Env:" + rdr1.getString(10).trim();
		    						if (!rdr1.getString(11).trim().equals("")) cAuxT2 = cAuxT2 + " Fab:" + rdr1.getString(11).trim();
		    						// Each field is cut or padded to exactly its width so the
		    						// columns stay aligned. For example, width 10 turns "ABC" into
		    						// "ABC" plus 7 spaces.
		    						if (cAuxT2.length() > piWLIN[2])							
			    						cT2 = cAuxT2.substring(0,piWLIN[2]);
		    						else
			    						cT2 = MdShared.RPAD(cAuxT2,piWLIN[2]);
		    						if (piWLIN[3] != 0) cT2 += " ";
		    						
		    					} else {
			    					if (piWLIN[0] != 0) {
			    						String cAuxT1 = rdr1.getString(4).trim();
			    						if (cAuxT1.length() > piWLIN[0])							
			    							cT1 = cAuxT1.substring(0,piWLIN[0]);
			    						else
			    							cT1 = MdShared.RPAD(cAuxT1,piWLIN[0]);
		    						}
		    						if (piWLIN[1] != 0) cT1 += " ";						
		    						// Each optional column prints only when its flag string is
		    						// "1". Otherwise it stays empty and takes no width.
		    						if (pcIDes.trim().equals("1")) {
			    						cT2 = rdr1.getString(5).trim();												//Des
			    						if (cT2.length() > piWLIN[2])							
			    							cT2 = cT2.substring(0,piWLIN[2]);
			    						else
			    							cT2 = MdShared.RPAD(cT2,piWLIN[2]);
			    						if (piWLIN[3] != 0) cT2 += " ";						
		    						}
		    					}
		    					if (pcIExi.trim().equals("1")) {
		    						cT3 = rdr1.getString(6).trim();												//Existencias
		    						if (cT3.length() > piWLIN[4])							
		    							cT3 = cT3.substring(0,piWLIN[4]);
									else
		    							cT3 = MdShared.LPAD(cT3,piWLIN[4]);
		    						if (piWLIN[5] !=0) cT3 += " ";
		    					}
		    					
								if (pcIAgr.trim().equals("1")) {
									cT4 = rdr1.getString(8).trim();
		    						if (cT4.length() > piWLIN[6])							
		    							cT4 = cT4.substring(0,piWLIN[6]);
									else
		    							cT4 = MdShared.LPAD(cT4,piWLIN[6]);
		    						if (piWLIN[7] !=0) cT4 += " ";
								}
								
								if (pcIRes.trim().equals("1")) {
									String cAuxT5 = rdr1.getString(9).trim();
		    						if (cAuxT5.length() > piWLIN[8])							
		    							cT5 = cAuxT5.substring(0,piWLIN[8]);
									else
		    							cT5 = MdShared.LPAD(cAuxT5,piWLIN[8]);
		    						if (piWLIN[9] !=0) cT5 += " ";
								}

								if (pcITar.trim().equals("1")) {
									String cAuxT6 = rdr1.getString(10).trim();
									if (cAuxT6.length() > piWLIN[10])							
		    							cT6 = cAuxT6.substring(0,piWLIN[10]);
									else
		    							cT6 = MdShared.LPAD(cAuxT6,piWLIN[10]);
		    						if (piWLIN[11] !=0) cT6 += " ";
								}
								
								if (pcIImp.trim().equals("1")) {
									String cAuxT7 = rdr1.getString(11).trim();
		    						if (cAuxT7.length() > piWLIN[12])							
		    							cT7 = cAuxT7.substring(0,piWLIN[12]);
									else
		    							cT7 = MdShared.LPAD(cAuxT7, piWLIN[12]);
		    						if (piWLIN[13] !=0) cT7 += " ";
								}

								if (pcIUnd.trim().equals("1")) {
									cT8 = rdr1.getString(7).trim(); //Und
									if (cT8.length() > piWLIN[14])							
										cT8 = cT8.substring(0,piWLIN[14]);
									else
										cT8 = MdShared.LPAD(cT8,piWLIN[14]);
		    						if (piWLIN[15] !=0) cT8 += " ";
								}
								
	    						// Every row is forced to exactly iAncho (60) characters, and no
	    						// line terminator is written. Row breaks depend only on this fixed
	    						// width.
	    						cLinea = cT1+cT2+cT3+cT4+cT5+cT6+cT7+cT8;
		    					if (cLinea.length() > iAncho)							
		    						cLinea = cLinea.substring(0,iAncho);
		    					else
		    						cLinea = MdShared.RPAD(cLinea,iAncho);
		    					
	    						mmOutputStream.write(cLinea.getBytes());
		    					iLin++;
		    					// The running total adds fdImpo from every row, including lot
		    					// lines.
		    					dSumSig += rdr1.getFloat(12);
		    					
		    					if (piRetardoBTli != 0) Retardo(piRetardoBTli);	
    						
	    					int iTotal;
	    					// This is the usable rows per page. With piXXPapel 66 and piXXCorte 6,
	    					// iTotal is 57, or 55 for DSG.
	    					iTotal = piXXPapel - piXXCorte - 3;
	    					if (pcShLicencia.trim().equals("DSG")) iTotal = iTotal - 2;
		    				if (iLin > iTotal) {
	   							iPag = iPag + 1;
	   							// iLin restarts before the new page's header, so the header lines
	   							// count toward the new page.
	   							iLin = 0;
		    	 				
//		    	 				SUMA Y SIGUE
	    						if (dSumSig != 0) {
	    							cLinea = " Suma y Sigue "+fFormataImp(dSumSig,5,2);
	    							cLinea = MdShared.LPAD(cLinea,iAncho);
	    							mmOutputStream.write(cLinea.getBytes());
	    							
	    							if (pcShLicencia.trim().equals("DSG")) {
		    							pSALTA(piXXCorte+4);
		    	 						iPag = iPag + 1;
	    							}else{
		    							pSALTA(piXXCorte+2);
		    	 						iPag = iPag + 1;
	    							}
	    						}else {
	    							if (pcShLicencia.trim().equals("DSG")) {
		    							pSALTA(piXXCorte+5);
	    								iPag = iPag + 1;
	    							} else {
		    							pSALTA(piXXCorte+3);
	    								iPag = iPag + 1;
	    							}
	    						}
		    						
	    						/* CABECERA NUEVA PAGINA */
	    	 					if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
		    						cLinea = MdShared.Repite(" ",iAncho);		    					
		    						mmOutputStream.write(cLinea.getBytes());
		    						cLinea = MdShared.Repite(" ",iAncho);		    							
		    						mmOutputStream.write(cLinea.getBytes());
			    					iLin = iLin + 2;
			    				}
	    					
	    						//Primera LINEA 
	    						cLinea  = MdShared.Repite(" ",20) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ",20);
	    						mmOutputStream.write(cLinea.getBytes());
	    						iLin++;

	    						//Segunda LINEA 
	    						cLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();  
	    						cLinea = MdShared.LPAD(cLinea,iAncho);
		    					pSUBRASI();
	    						mmOutputStream.write(cLinea.getBytes());
		    					pSUBRANO();
	    						iLin++;
	    					
	    						//Tercera LINEA
	    						//TITULO
	    						cLinea = pcWTITU;
		    					pSUBRASI();
	    						mmOutputStream.write(cLinea.getBytes());
		    					pSUBRANO();
	    						iLin++;
    		    					
	    						if (piRetardoBTli != 0) Retardo(piRetardoBTli);
	    					}
	    			}while(rdr1.moveToNext());
	    		}
	    		rdr1.close();
			
		    	//TOTAL 
	    		if (dSumSig != 0) {
	    			cLinea = " TOTAL ENTRADA INVENTARIO " + fFormataImp(dSumSig, 5, 2);
	    			cLinea = MdShared.LPAD(cLinea,iAncho);
	    			mmOutputStream.write(cLinea.getBytes());
	    			iLin++;
	    			
	    		}
		    	// SALTO A FINAL DE PAGINA
	    		Retardo(piRetardoBT);
	    		// This feeds the rest of the page. For example, 66 paper lines minus 40 printed
	    		// lines gives 26.
	    		pSALTAFINAL(piXXPapel-iLin);

	    		plEmpieza = true;
	    		plImprimiendo = true; 
				
			}catch(NullPointerException e){
    			// Code 7 is used for a null reference, for example an unset flag string or output
    			// stream. Any other failure gets code 8.
    			piERROR_CODE  = 7;
    			pcERROR_MENS = "Imprimiendo " + e.getMessage();
    			return null;
			}catch(Exception e){
    			piERROR_CODE  = 8;
    			pcERROR_MENS = "Imprimiendo " + e.getMessage();
    			return null;
			}			
			return null;
		}
	}
}
