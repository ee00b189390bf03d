package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

/**
 * Prints the regularization listing from table TmpImp to mmOutputStream, laying each row out in
 * fixed-width columns of 60 characters behind a 5-space indent.
 */
public class FrmImpriRegula extends Activity {

	OutputStream mmOutputStream;

	private ProgressDialog progress;

	private String pcFechaRegularizacion;

	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";

	private String pcWTITU="";
	private int[] piWLIN= new int[50];

	private String pcIImp; 
	private String pcIUnd; 
	private String pcIExi; 
	private String pcIDes; 
	private String pcIRes; 
	private String pcITar; 
	private String pcIAgr; 

	// Parametros
	private int piUSUImp; 
	
	private int piRetardoBT; 
	private int piRetardoBTli; 
	
	private boolean plEmpieza=false;
	private boolean plImprimiendo=false;
	
	
	/**
	 * Runs the printing off the UI thread. The Integer result is always null; errors are reported
	 * only through piERROR_CODE and pcERROR_MENS.
	 */
	private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {

	    private SQLiteDatabase dbT;
	    private GestorBD myBBTAdapter;



 		@Override
	    protected void onPreExecute() {
	    	 progress.setTitle("Imprimiendo documento....");
	    	 progress.setMessage("Por favor espere.......");
	    	 progress.setCancelable(false);
	    	 progress.setIndeterminate(true);
	    	 progress.show();
	    }

	    @Override
	    protected Integer doInBackground(String... param) {

	    	myBBTAdapter = new GestorBD(getApplicationContext());
	    	dbT = myBBTAdapter.getWritableDatabase();

    		String cPaso = "Imprimiendo ";
    		try {
				// If an earlier step already left an error message, nothing is printed and
				// onPostExecute shows that message.
				if(!pcERROR_MENS.trim().equals("")) {
					return null;
				}

				cPaso = "Imprimiendo ";

				// Espera antes de imprimir
	    		Retardo(piRetardoBT);
    			String cMensa;
    			Cursor rdr1;
    			boolean lInicio=true;
    			
    			float dCaptu=0;
    			int iPago=0, iLin=0;
    			
    			// Carga cabecera de impresion
    			CargaCABEBT();

    			
    			// Sorting by type then line number prints 'L' rows before 'M' rows before 'TZ'
    			// rows.
    			String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
    							"FROM TmpImp "+
    							"WHERE TmpImp.fcImpTip = 'L' OR "+
    							"      TmpImp.fcImpTip = 'M' OR "+
    							"	   TmpImp.fcImpTip = 'TZ'"+
    							"ORDER BY fcImpTip, fiImpLin";

    			cPaso = "Imprimiendo ";
    			rdr1 = dbT.rawQuery(cQuery, null);
    			if(rdr1.moveToFirst()) {
        		
        			do {
        				
        				// lInicio is only true for the first row, so the heading block is printed
        				// once for the whole listing.
        				if(lInicio==true) {

        					lInicio=false;
        					
        					iPago++;
        					
        					cPaso = "Imprimiendo ";
        					// Gives a 42-character title: 10 spaces, the 22-character text, then
        					// 10 more spaces.
        					String cRepite = MdShared.Repite(" ", 10);
        					cMensa = cRepite+"LISTADO REGULARIZACION"+cRepite;
        					cMensa = cMensa+"\n";
        					cMensa = "     "+cMensa;
        					mmOutputStream.write(cMensa.getBytes());
        					iLin++;

        			    	cMensa = "Fecha :"+pcFechaRegularizacion.trim();
        					// Right-aligns the date in 59 characters and adds a space, so this
        					// line is 60 wide like the body lines.
        					cMensa = MdShared.LPAD(cMensa,59)+" ";
        					cMensa = cMensa+"\n";
        					cMensa = "     "+cMensa;
        					mmOutputStream.write(cMensa.getBytes());

        					cMensa = MdShared.Repite("-",60);
        					cMensa = cMensa+"\n";
        					cMensa = "     "+cMensa;
        					mmOutputStream.write(cMensa.getBytes());
        					iLin++;

        					cMensa = pcWTITU;
        					cMensa = cMensa+"\n";
        					cMensa = "     "+cMensa;
        					mmOutputStream.write(cMensa.getBytes());

        					cMensa = MdShared.Repite("-",60);
        					cMensa = cMensa+"\n";
        					cMensa = "     "+cMensa;
        					mmOutputStream.write(cMensa.getBytes());
        					iLin++;
        					
        					// Espera entre lineas
        					if(piRetardoBTli!=0) Retardo(piRetardoBTli);
        				}

        				cPaso = "Imprimiendo ";
    					cMensa = "";
        				
        				// The branch is chosen by column 2 (fcImpCond). A "TZ" value prints a lot
        				// line in place of article and description.
        				if(rdr1.getString(2).trim().equals("TZ")==false ) {
        					
        					// Articulo
        					if(piWLIN[0]!=0) {
        						String cDato = rdr1.getString(4).trim();
         						// A value longer than the width is cut, and a shorter one is
         						// padded. Text columns are left-aligned with RPAD; numeric columns
         						// are right-aligned with LPAD.
         						if(cDato.length()>piWLIN[0])
        							cDato = cDato.substring(0,piWLIN[0]);
        						else
        							cDato = MdShared.RPAD(cDato, piWLIN[0]);
        						cMensa = cMensa + cDato;
        					}
        					
        					// Espacio en blanco Articulo
        					if(piWLIN[1]!=0) {
        						cMensa = cMensa+" ";
        					}
        					
        					
        					if(pcIDes.trim().equals("1")) {
        						
		    					// Descripcion
	        					String cDato = rdr1.getString(5).trim();
	         					if(cDato.length()>piWLIN[2])
	        						cDato = cDato.substring(0,piWLIN[2]);
	        					else
	        						cDato = MdShared.RPAD(cDato, piWLIN[2]);
		   				        cMensa = cMensa + cDato;
	
	        					// Espacio en blanco Descripcion
	        					if(piWLIN[3]!=0) {
	        						cMensa = cMensa+" ";
	        					}
        					}
        					
        				} else {
        					
    						cMensa="";

        					// Articulo
        					if(piWLIN[0]!=0) {
        						cMensa = cMensa + MdShared.Repite(" ",piWLIN[0]); 
        					}

        					// Espacio en blanco Articulo
        					if(piWLIN[1]!=0) {
        						cMensa = cMensa+" ";
        					}
        					
	    					// Descripcion
        					String cDato="";
        					// Only the non-empty extra fields get a label, and the whole text must
        					// fit the description width. With piWLIN[2] = 20, a 27-character lot
        					// text keeps its first 20.
        					cDato = "LOTE:"+rdr1.getString(3).trim(); 
        					if(rdr1.getString(4).trim().equals("")==false)
        						cDato = cDato+" Cad:"+rdr1.getString(4).trim();
        					if(rdr1.getString(5).trim().equals("")==false)
        						cDato = cDato+" Con:"+rdr1.getString(5).trim();
        					// Columns 10 and 11 are shown here as Env/Fab, and further on as
        					// Tara/Importe.
        					if(rdr1.getString(10).trim().equals("")==false)
        						cDato = cDato+" Env:"+rdr1.getString(10).trim();
        					if(rdr1.getString(11).trim().equals("")==false)
        						cDato = cDato+" Fab:"+rdr1.getString(11).trim();

        					if(cDato.length()>piWLIN[2])
        						cDato = cDato.substring(0,piWLIN[2]);
        					else
        						cDato = MdShared.RPAD(cDato, piWLIN[2]);
	   				        cMensa = cMensa + cDato;

        					// Espacio en blanco Descripcion
        					if(piWLIN[3]!=0) {
        						cMensa = cMensa+" ";
        					}
        					
        				}
    					

    					// Existencia
    					if(pcIExi.trim().equals("1")) {
        					String cDato = rdr1.getString(6).trim();
         					if(cDato.length()>piWLIN[4])
        						cDato = cDato.substring(0,piWLIN[4]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[4]);
	   				        cMensa = cMensa + cDato;
    						
	   				        // Espacio en blanco Existencia
        					if(piWLIN[5]!=0) {
        						cMensa = cMensa+" ";
        					}
    					}
    					

    					
    					// Agrupado
    					if(pcIAgr.trim().equals("1")) {
        					String cDato = rdr1.getString(8).trim();
         					if(cDato.length()>piWLIN[6])
        						cDato = cDato.substring(0,piWLIN[6]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[6]);
	   				        cMensa = cMensa + cDato;
    						
	   				        // Espacio en blanco Agrupado
        					if(piWLIN[7]!=0) {
        						cMensa = cMensa+" ";
        					}
    					}
    					
    					
    					if(pcIRes.trim().equals("1")) {
    					
        					// Restante
        					String cDato = rdr1.getString(9).trim();
         					if(cDato.length()>piWLIN[8])
        						cDato = cDato.substring(0,piWLIN[8]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[8]);
        					cMensa = cMensa + cDato;

        					// Espacio en blanco Restante
        					if(piWLIN[9]!=0) {
        						cMensa = cMensa+" ";
        					}
        					
    					}


    					
    					if(pcITar.trim().equals("1")) {
    					
        					// Tara
        					String cDato = rdr1.getString(10).trim();
         					if(cDato.length()>piWLIN[10])
        						cDato = cDato.substring(0,piWLIN[10]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[10]);
	   				        cMensa = cMensa + cDato;
    						
	   				        // Espacio en blanco Tara
        					if(piWLIN[11]!=0) {
        						cMensa = cMensa+" ";
        					}
    					}

    					if(pcIImp.trim().equals("1")) {
    					
        					// Importe
        					String cDato = rdr1.getString(11).trim();
         					if(cDato.length()>piWLIN[12])
        						cDato = cDato.substring(0,piWLIN[12]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[12]);
	   				        cMensa = cMensa + cDato;
    						
	   				        // Espacio en blanco Importe
        					if(piWLIN[13]!=0) {
        						cMensa = cMensa+" ";
        					}
    					}

    					if(pcIUnd.trim().equals("1")) {

    						// Unidades
    						
        					String cDato = rdr1.getString(7).trim();
         					if(cDato.length()>piWLIN[14])
        						cDato = cDato.substring(0,piWLIN[14]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[14]);
	   				        cMensa = cMensa + cDato;

	   				        // Espacio en blanco Unidades
        					if(piWLIN[15]!=0) {
        						cMensa = cMensa+" ";
        					}
    					}
   					


   					// Pasa a 60 la cadena
   					if(cMensa.length()>60)	
   						cMensa = cMensa.substring(0,60);
   					else {
	   					cMensa = MdShared.RPAD(cMensa, 60) ;
    				}

   					cMensa = cMensa+"\n";
   			
   					cMensa = "     "+cMensa;
   					mmOutputStream.write(cMensa.getBytes());

   					iLin++;
   					
   					// Adds fdImpo from every row, lot lines included.
   					dCaptu = dCaptu + rdr1.getFloat(12);
        			// Espera entre lineas
        			if (piRetardoBTli!=0) {
        				Retardo(piRetardoBTli);
        			}        					
        		} while (rdr1.moveToNext());
    			}
    			rdr1.close();
    			
    			
    			// The total line is printed only when the sum is not zero. It has no 5-space
    			// indent.
    			if(dCaptu!=0) {
    				
    				cMensa = " TOTAL REGULARIZACION "+fFormataImp(dCaptu, piUSUImp, 2);
			    	cMensa = MdShared.LPAD(cMensa,59)+" ";
			    	cMensa = cMensa+"\n";
    				mmOutputStream.write(cMensa.getBytes());
    				iLin++;
    			}

    			// Espera antes de las lineas finales
    			Retardo(piRetardoBT);

    			// Two blank 60-character lines follow the body.
    			cMensa = MdShared.Repite(" ", 60)+"\n";
    			mmOutputStream.write(cMensa.getBytes());

    			cMensa = MdShared.Repite(" ", 60)+"\n";
    			mmOutputStream.write(cMensa.getBytes());

    			// These flags are only set when the whole listing was written without an
    			// exception.
    			plEmpieza = true;
    			plImprimiendo=true;
    			
 			} catch (NullPointerException e) {
 				// Code 7 is a null pointer and 8 is any other failure. Both are reported as
 				// "Imprimiendo en dispositivo" by onPostExecute.
 				piERROR_CODE = 7;
				pcERROR_MENS = cPaso+e.getMessage();
 			} catch (Exception e) {
 				piERROR_CODE = 8;
				pcERROR_MENS = cPaso+e.getMessage();
 			}
 			
            return null;
        }

	    @Override
	    protected void onPostExecute(Integer bytes) {

	  	  String cMensa1 = "";

	  	  // Espera antes de mostrar el resultado
	  	  Retardo(piRetardoBT);

	  	  String cMensa = pcERROR_MENS;
	    	
	  	  // Maps the error code to the stage it happened in. Codes outside 3–9 leave no stage
	  	  // text.
	  	  switch (piERROR_CODE) {
	  		case 3:
	  		case 4:
	  			cMensa1 = "(Buscando dispositivo)";
	  			break;
	  		case 5:
	  		case 6:
	  			cMensa1 = "(Abriendo dispositivo)";
	  			break;
	  		case 7:
	  		case 8:
	  			cMensa1 = "(Imprimiendo en dispositivo)";
	  			break;
	  		case 9:
	  			cMensa1 = "(Cerrando dispositivo)";
	  			break;
	  	}
	    	
	  	  // The dialog appears only when an error message exists. A successful print ends
	  	  // silently.
	  	  if(cMensa.trim().equals("")==false)
	    		AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
	    	
	  	  return ;
	   		   
	    }

	}
	
}
