package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmImpriInven extends Activity implements  ReceiveListener {
		
	BluetoothSocket mmSocket; 
	
	// anchos de las columnas de la linea; los impares indican si se añade un blanco de separacion
	private final int[] piWLIN;
	
	private String pcAdemas = "";
	
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plImprimiendo = false;
    private ESCPOSPrinter escposPrinter;
    private ProgressDialog progress;
    private int piRetardoBT =0;
  
    private int piRetardoBTli =0;
    private int piUSUImp = 0;
    
    private String pcIImp;
    private String pcIUnd;
    private String pcIExi;
    private String pcIAgr;
    private String pcIRes;
    
    private String pcITar;
    private String pcIDes;
       
    private String pcWTITU;	
    
    /**
     * Prints the inventory listing from TmpImp in the background. The progress dialog must already
     * exist before execute().
     */
    private class ImprimiendoBT3 extends AsyncTask <String,Integer,Integer> {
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

		protected Integer doInBackground(String...parrafos) {
            String cTexto = "";
            String cQuery = "";
            int iRegLeido = 0;
            int iLin;
            Float dSumSig = 0.0f;
            
            boolean lRepetido = false;
            boolean lPrimero = true;
            
            	// The database and printer object are created in the background thread, for each
            	// run.
            	myBBTAdapter = new GestorBD(getApplicationContext()); 
            	dbT = myBBTAdapter.getWritableDatabase();
	            	escposPrinter = new ESCPOSPrinter();
	            	

	            // 	ejecucion de la impresion

		        	try 
		        	{
	        			//verificar si hay error
	            		if (!pcERROR_MENS.trim().equals("")){
	            			return null;
	            		}
	            		
		            	Retardo(piRetardoBT);
	        
	        			CargaCABEBT2();
	        			// Columns are read by position (0 fcImpTip … 12 fdImpo), so every
	        			// getString/getFloat index below depends on this select order. Rows come
	        			// grouped by type, then by line number.
	        			cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin";
	        			iLin = 0;
	        			
	            		Cursor rdr1 = dbT.rawQuery(cQuery,null);
	            		if (rdr1.moveToFirst()) {
	            			do {
		            				if (lPrimero){
		            					lPrimero=false;
		            					cTexto = "LISTADO INVENTARIO";
		            					// 15 blanks on each side of the 18-character title make a
		            					// 48-character line.
		            					cTexto = MdShared.Repite(" ",15) + cTexto + MdShared.Repite(" ",15);
		            					escposPrinter.printNormal( cTexto  + "\n");
		            					iLin++;
	            						   
		            					cTexto = "Fecha :" + getFechaActual() + "  " + getHoraActual();
		            					// 47 right-aligned characters plus a trailing blank give
		            					// the 48-character line.
		            					cTexto = MdShared.LPAD(cTexto,47) + " ";
		            					escposPrinter.printNormal(cTexto + "\n");
		            					iLin++;
		            					   
		            					String cTitulo1 = "",cTitulo = pcWTITU;
		            					// One blank, 46 dashes and one blank make 48 characters.
		            					cTitulo1 = (" " + MdShared.Repite("-",(48 - 1 -1))+ " ");
		            					escposPrinter.printNormal(cTitulo1  + "\n");
										escposPrinter.printNormal(cTitulo + "\n");
										cTitulo1 = (" " + MdShared.Repite("-",(48 - 1 -1))+ " ");

										escposPrinter.printNormal(cTitulo1 + "\n");
		
			            				iLin++;

		            					if (piRetardoBTli != 0){
		            						Retardo(piRetardoBTli);
		            					}
		            					
		            				}
		            				String cCodigo = "";
		            				String cDescri = "";
		            				String cExisten = "";
		            				String cAgrupa = "";
		            				String cUndVen = "";
		            				String cTarifa = "";
		            				String cImporte = "";
		            				String cUnidades = "";


		            				// NO Lotes
		            				if (!rdr1.getString(2).trim().equals("TZ"))
		            				{
			            				// piWLIN holds widths at even indices and separator flags
			            				// at odd ones. Longer text is cut, shorter is padded.
			            				// Width 8 with "ABCDEFGHIJ" gives "ABCDEFGH", plus one
			            				// blank if piWLIN[1] != 0.
			            				if (piWLIN[0] !=0 ){
			            					cTexto = rdr1.getString(4).trim();
			            					if (cTexto.length() > piWLIN[0]){
												cCodigo = cTexto.substring(0,piWLIN[0]);
												}else{
			            						cCodigo = MdShared.RPAD(cTexto,piWLIN[0]);
			            					}
			            				}
				            			if (piWLIN[1] != 0 ){
			            					cCodigo = cCodigo + " ";	
			            				}
				            			// The description of a normal row prints only when pcIDes
				            			// is "1". The lot description below is always built.
				            			if (pcIDes.trim().equals("1")){
			            					cTexto = rdr1.getString(5).trim(); //descripcion
			            					if (cTexto.length() > piWLIN[2]){
												cDescri = cTexto.substring(0,piWLIN[2]);
			            					}else{
			            						cDescri = MdShared.RPAD(cTexto,piWLIN[2]);
			            					}
			
			            					if (piWLIN[3] != 0 ){
			            						cDescri = cDescri + " ";	
			            					}
				            			}
		            				}else{
		            					// lotes: la primera columna va en blanco
		            					if (piWLIN[0] != 0 ){
											cCodigo = MdShared.Repite(" ",piWLIN[0]);
		            					}
		            					if (piWLIN[1] != 0 ){
			            					cCodigo = cCodigo + " ";	
		            					}
			            				// Caducidad, consignacion, envase and fabricante are
			            				// appended only when non-empty. The whole text is then cut
			            				// to piWLIN[2].
			            				cTexto = "LOTE:" + rdr1.getString(3).trim(); //lote
			            				// tambien la fecha de caducidad si existe
		            					if (!rdr1.getString(4).trim().equals("")){
		            						cTexto = cTexto + " Cad:" + rdr1.getString(4).trim(); //descripcion caducided del lote
		            					}
		            					// tambien la consignacion
		            					if (!rdr1.getString(5).trim().equals("")){
		            						cTexto = cTexto + " Con:" + rdr1.getString(5).trim(); //descripcion consignacion
		            					}
		            					// tambien el envase
		            					if (!rdr1.getString(10).trim().equals("")){
		            						cTexto = cTexto + " Env:" + rdr1.getString(10).trim(); //descripcion envase
		            					}
		            					// tambien el fabricante
		            					if (!rdr1.getString(11).trim().equals("")){
		            						cTexto = cTexto + " Fab:" + rdr1.getString(11).trim(); //descripcion fabricante
		            					}
		            					if (cTexto.length() > piWLIN[2]){
											cDescri = cTexto.substring(0,piWLIN[2]);
		            					}else{
		            						cDescri = MdShared.RPAD(cTexto,piWLIN[2]);
		            					}
		
		            					if (piWLIN[3] != 0 ){
		            						cDescri = cDescri + " ";	
		            					}
		            				}

			            			// existencias
			            			if (pcIExi.trim().equals("1")){
			            				cTexto = rdr1.getString(6).trim();
		            					if (cTexto.length() > piWLIN[4]){
											cExisten = cTexto.substring(0,piWLIN[4]);
		            					}else{
		            						cExisten = MdShared.LPAD(cTexto,piWLIN[4]);
		            					}
		            					if (piWLIN[5] != 0 ){
			            					cExisten = cExisten + " ";	
		            					}
			            			}

			            			// Precio x Agrupacion
			            			if (pcIAgr.trim().equals("1")){
			            				
			            				cTexto = rdr1.getString(8).trim();
		            					if (cTexto.length() > piWLIN[6]){
											cAgrupa = cTexto.substring(0,piWLIN[6]);
		            					}else{
		            						cAgrupa = MdShared.LPAD(cTexto,piWLIN[6]);
		            					}
		            					if (piWLIN[7] != 0 ){
			            					cAgrupa = cAgrupa + " ";	
		            					}
			            			}

			            			// Precio x Unidad de Venta
			            			if (pcIRes.trim().equals("1")){
			            				
			            				cTexto = rdr1.getString(9).trim();
		            					if (cTexto.length() > piWLIN[8]){
											cUndVen = cTexto.substring(0,piWLIN[8]);
		            					}else{
		            						cUndVen = MdShared.LPAD(cTexto,piWLIN[8]);
		            					}
		            					if (piWLIN[9] != 0 ){
			            					cUndVen = cUndVen + " ";	
		            					}
			            			}
			            			

			            			// Precio x Tarifa
			            			if (pcITar.trim().equals("1")){
			            				
		            					cTexto = rdr1.getString(10).trim();
		            					if (cTexto.length() > piWLIN[10]){
											cTarifa = cTexto.substring(0,piWLIN[10]);
		            					}else{
		            						cTarifa = MdShared.LPAD(cTexto,piWLIN[10]);
		            					}
		            					if (piWLIN[11] != 0 ){
			            					cTarifa = cTarifa + " ";	
		            					}
			            			}

			            			// precio x Importe
			            			if (pcIImp.trim().equals("1")){
			            				
		            					cTexto = rdr1.getString(11).trim();
		            					if (cTexto.length() > piWLIN[12]){
											cImporte = cTexto.substring(0,piWLIN[12]);
		            					}else{
		            						cImporte = MdShared.LPAD(cTexto,piWLIN[12]);
		            					}
		            					if (piWLIN[13] != 0 ){
			            					cImporte = cImporte + " ";	
		            					}
			            			}
			            			
			            			// Unidades
			            			if (pcIUnd.trim().equals("1")){
			            				
		            					cTexto = rdr1.getString(7).trim();
		            					if (cTexto.length() > piWLIN[14]){
											cUnidades = cTexto.substring(0,piWLIN[14]);
		            					}else{
		            						cUnidades = MdShared.LPAD(cTexto,piWLIN[14]);
		            					}
		            					if (piWLIN[15] != 0 ){
			            					cUnidades = cUnidades + " ";	
		            					}
			            			}
			            			
			            			// Columns are joined in a fixed order, then forced to exactly
			            			// 48 characters, the paper width used by every line here.
			            			cTexto = pcAdemas + cCodigo + cDescri + cExisten + cAgrupa + cUndVen + cTarifa + cImporte + cUnidades;	
										
										// limitar a 48 caracteres
										if (cTexto.length() > 48){
											cTexto = cTexto.substring(0,48);
											
										}else{
				        					cTexto = MdShared.RPAD(cTexto,48);								
										}

										// puede lanzar error
										
										try 
			        		        	{	

											escposPrinter.printNormal(cTexto + "\n");

											// Here we are reading a record
											iRegLeido = rdr1.getInt(1);
											
											// ignorar mensajes de Reconnect 
											pcAdemas="";
			        		        	}
										
				        	
			        		        	//  cuando llega aqui entonces hemos tenido un error en la transmision
			        					//
				        				catch (Exception e7){
					        				// The next printed line starts with "Reconnect". A
					        				// successful print clears it again.
					        				pcAdemas="Reconnect";
					        				// volver a conectar
					        				mmSocket.connect();							 

					            			rdr1.close();
						            		// se vuelve a abrir la consulta y se busca la linea iRegLeido - 3
							        		rdr1 = dbT.rawQuery(cQuery,null);
						            		if (rdr1.moveToFirst()) {
						            			do {
						            				if (rdr1.getInt(1) == (iRegLeido - 3)){
						            					// Se ha cambiado el flag si se ha repetido
						            					// para que no se retarde
						            					lRepetido = true;
						            				}
						            					
						            			}while(rdr1.moveToNext()); // ENDIF
						            		}
					        			}
  										
  										// calcular importe para imprimir
  										if (!lRepetido){
  											iLin++;
  											// Accumulates fdImpo of each printed line for the
  											// final total.
  											dSumSig = dSumSig + rdr1.getFloat(12);
  		            				        if (piRetardoBTli!=0){
	  											Retardo(piRetardoBTli);
	  										}
  										}
  										lRepetido = false;
  										
	            			} while(rdr1.moveToNext()); //enddo
	            		}  //endif
	            		rdr1.close();

	            		
	            		// si hay Sumatorio, entonces imprimelo
	            		if (dSumSig != 0){
	            			cTexto = " TOTAL INVENTARIO " + fFormataImp(dSumSig,piUSUImp,2);
	            			
	            			cTexto = MdShared.LPAD(cTexto,47) + " ";
	            			
	            			escposPrinter.printNormal(cTexto + "\n");
	            			iLin++;
	            		}
	            		
	    			

	            		// Pausa despues del bloque Lotes
	            		if (piRetardoBTli !=0){
							Retardo(piRetardoBTli);
						}
	            	    

	            		// meter lineas en blanco al final 
	            		cTexto = MdShared.LPAD(" ",47) + " ";
	            		escposPrinter.printNormal(cTexto + "\n");
	            		escposPrinter.printNormal(cTexto + "\n");
	            		escposPrinter.printNormal(cTexto + "\n");
	            		
	        			escposPrinter.lineFeed(4);
	        			escposPrinter.cutPaper();
	        			// Set only when the whole document, including the cut, went through
	        			// without an exception.
	        			plImprimiendo = true;
	            	}

	            	catch (NullPointerException veo){
	            		piERROR_CODE = 7;
	            		pcERROR_MENS = "Imprimiendo " + veo.getMessage();
	            		return null;
					}
	            	catch (Exception veo){
	            		piERROR_CODE = 8;
	            		pcERROR_MENS = "Imprimiendo " + veo.getMessage();
	            		return null;
					}
	        		// The result is always null. Success or failure is reported through
	        		// piERROR_CODE and pcERROR_MENS.
	        		return null;

		}
		
        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            String cMensa1 = "";
            

        	// The dialog is closed before the delay, so the delay runs with no dialog on screen.
        	progress.dismiss();
        	Retardo(piRetardoBT);
        	cMensa1 = pcERROR_MENS;
        	
            switch (piERROR_CODE){
				case 3 : 
				case 4 : 		cMensa = "(Buscando dispositivo)"; 	
								break;				
				case 5 : 
				case 6 : 		cMensa = "(Abriendo dispositivo)"; 	
								break;		
				case 7 : 
				case 8 : 		cMensa = "(Imprimiendo en dispositivo)"; 	
								break;			
				case 9 : 		cMensa = "(Cerrando dispositivo)"; 	
								break;			
		       default:        	
	       			break;
            }

            // A failure is detected by a non-empty message, not by the code. Codes outside 3–9
            // show the message with an empty context.
            if (!cMensa1.trim().equals("")){
            	//sale con aviso de error
		        AvisoSale("ERROR IMPRESION", cMensa, cMensa1);
            }else{
            	String cMensaje = "¿Confirma que ha finalizado la impresion?";
            	
    	        DialogoAviso("Impresion",cMensaje,"",true,true,true);

            }
       }
   }

}
