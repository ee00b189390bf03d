package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import jalvolix.bbdd.GestorBD;

public class FrmImpriEntInv extends Activity
{

	/**
	 * The fonts are only assigned inside doInBackground, so they exist once the task has started.
	 */
	private Font arial;
	private Font arialSmall;
	private Font arial15;
	private Font arial20;
	private ProgressDialog progress;
	private String pcNomFac;
	private String pcNomLogo;
	private String pcFValorada = "1";

	/**
	 * Only indexes 4 to 8 are read, and each is matched against a column title such as " Resto",
	 * including its leading space.
	 */
	private String[] listaCampos = new String[9];	
	public int piNumCamposMinimo = 0;		
	
	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
		 private SQLiteDatabase dbb;
		 private GestorBD myBBDAdapter;

          /**
           * Pre ejecucion (siempre)
           */
          @Override
          protected void onPreExecute() {
        	  // This runs on the UI thread before the background work. The progress dialog must
        	  // already exist, and it cannot be cancelled, so the user waits for the whole build.
        	  progress.setTitle("Generando pdf....");
              progress.setMessage("Por favor espere.......");
              progress.setCancelable(false);
              progress.setIndeterminate(true);
              progress.show();
          }
		
          @Override
          protected Integer doInBackground(String... params) {
  			Boolean lInicio;
  			lInicio = true;    
    		String cPiePDF;
    		String[] lista;

    		int iLin;
    		int iPag;
    		int j;
    		int iMaxLin;
    		String c1rej;

    		String c2rej;

    		String c3rej;
    	
    		lista = new String[9];
    		
    		iMaxLin = 40; 
    		 
    		myBBDAdapter = new GestorBD(getApplicationContext());
    		dbb = myBBDAdapter.getWritableDatabase();

    		  	try {
	    			arial = FontFactory.getFont("Arial", 8);
	    			arial.setStyle(Font.BOLD);
	    			
	    			arialSmall = FontFactory.getFont("Arial", 6);
	    			arialSmall.setStyle(Font.BOLD);
	    			
	    			arial15 = FontFactory.getFont("Arial", 15);
	    			arial15.setStyle(Font.BOLD);
	    			
	    			arial20 = FontFactory.getFont("Arial", 20);
	    			arial20.setStyle(Font.BOLD);
	 
	    			//Creamos el documento.
	    			Document document = new Document(PageSize.LETTER);
	    			// LETTER is 612 pt wide, so 36 pt margins leave 612 - 36 - 36 = 540 pt, which
	    			// is the width the logo is scaled to below.
	    			document.setMargins(36, 36, 36, 36);
	    			FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);

	    			//Para abrir el documento.
	    			PdfWriter.getInstance(document, ficheroPdf);
	    			document.open();
	    			
	    			// empezar una nueva página
	    	        document.newPage();
	    	        
	    	        // If the logo file is missing, the page is built without it instead of
	    	        // aborting the PDF.
	    	        try {
	    		        Image image1 = Image.getInstance(pcNomLogo);
	    		        image1.scaleAbsolute(540f, 75f);   
	    		        document.add(image1);

	    	        } catch (FileNotFoundException e) {                    
	        		} 
	    			document.add(new Paragraph("     "));	    		
		    		iLin = 0;
		    		iPag = 0;	    		
	    			
	    			lInicio=true;    
	    	        
	    			// Ordering by fcImpTip puts every 'L' row before any 'M' row. The getString
	    			// indexes below follow this SELECT order: 2 is fcImpCond, 3 is fcImpTx, 10 is
	    			// fcImpT8 and 11 is fcImpT9. Adding or moving a column shifts them all.
	    			String cQuery = "SELECT fcImpTip, "+
			    					"fiImpLin, "+
		                			"fcImpCond, "+
			    					"fcImpTx, "+
		            				"fcImpT1, "+
			    					"fcImpT2, "+
		            				"fcImpT4, "+
		            				"fcImpT5, "+
		            				"fcImpT6, "+
		            				"fcImpT7, "+
		            				"fcImpT8, "+
		            				"fcImpT9, "+
			    					"fdImpo "+
					  				"FROM TmpImp "+ 
					  				"WHERE TmpImp.fcImpTip = 'L' "+
					  				"OR TmpImp.fcImpTip = 'M' "+
					  				"ORDER BY fcImpTip, fiImpLin";
		    		Cursor rdr1 = dbb.rawQuery(cQuery,null);
		    		
		    		if (rdr1.moveToFirst()) {
		    		    //loop till the end
		    			do {
		    				// The first header is added only when a row exists. Later headers are
		    				// added at each page break, so an empty result gets a logo but no
		    				// header.
		    				if (lInicio) {
		    					lInicio=false;
		    	       		 iPag += 1;
		    			
		    			Element CabeceraPDF = CABPDF(iPag);				
		                	document.add(CabeceraPDF);
		    				}

		                	// A "TZ" row is printed as a lot line. The first column is left empty
		                	// and the second joins the lot with each non-empty extra, for example
		                	// "LOTE:A1 Con:5 Fab:X".
		                	if(rdr1.getString(2).trim().equals("TZ")){
		                		c1rej = "";
		                		c2rej = "LOTE:"+rdr1.getString(3).trim();
		                		if (!rdr1.getString(4).trim().equals("")) {
		                			c2rej += " Cad:"+rdr1.getString(4).trim();
		                		}
		                		if (!rdr1.getString(5).trim().equals("")) {
		                			c2rej += " Con:"+rdr1.getString(5).trim();
		                		}
		                		if (!rdr1.getString(10).trim().equals("")) {
		                			c2rej += " Env:"+rdr1.getString(10).trim();
		                		}
		                		if (!rdr1.getString(11).trim().equals("")) {
		                			c2rej += " Fab:"+rdr1.getString(11).trim();
		                		}

			    				c3rej = rdr1.getString(6).trim();
    							
							    lista[1] = c1rej;
							    lista[2] = c2rej;  

							      lista[3] = c3rej;  
							      
							    lista[4] = "";
							    lista[5] = "";
							    lista[6] = "";
							    lista[7] = "";  
							    lista[8] = "";  			 
							    
							      // Only indexes 4 to piNumCamposMinimo are filled, so
							      // piNumCamposMinimo must be at most 8. Those listaCampos entries
							      // must be non-null. Valor and Importe stay blank here because
							      // fcImpT8 and fcImpT9 already went into the lot text.
							      for(j=4;j<=piNumCamposMinimo;j++) {
								    if (!listaCampos[j].equals("")) {
								    	if (listaCampos[j].equals(" Agrupación")) {
									    	   lista[j] = rdr1.getString(8).trim();
								    	}
								    	if (listaCampos[j].equals(" Resto")) {
									    	   lista[j] = rdr1.getString(9).trim();
								    	}		
								    	if (listaCampos[j].equals(" Unid.")) {
									    	   lista[j] = rdr1.getString(7).trim();
								    	}	    						    							    						    							    						    							    					    							    						    
								    }
							      }
							      
							      String c4mp=lista[4].trim();
							      String c5mp=lista[5].trim();
							      String c6mp=lista[6].trim();
							      String c7mp=lista[7].trim();
							      String c8mp=lista[8].trim();
							      Element LineaPDF = LINEAPDF(c1rej,c2rej,c3rej,c4mp,c5mp,c6mp,c7mp,c8mp);
							      document.add(LineaPDF);
							      iLin += 1;
							      
		                		
		                	} else {
		               		 	String c1mp=rdr1.getString(4).trim();
		                		String c2mp=rdr1.getString(5).trim();  
		                		String c3mp=rdr1.getString(6).trim();  
		    					   
								    lista[1] = c1mp;
								    lista[2] = c2mp;  
								    lista[3] = c3mp;  
								    lista[4] = "";
								    lista[5] = "";
								    lista[6] = "";
								    lista[7] = "";  
								    lista[8] = "";  			 
								    
								      for(j=4;j<=piNumCamposMinimo;j++) {
									    if (!listaCampos[j].equals("")) {
									    	if (listaCampos[j].equals(" Agrupación")) {
										    	   lista[j] = rdr1.getString(8).trim();
									    	}
									    	if (listaCampos[j].equals(" Resto")) {
										    	   lista[j] = rdr1.getString(9).trim();
									    	}		
									    	if (listaCampos[j].equals(" Valor")) {
										    	   lista[j] = rdr1.getString(10).trim();
									    	}
									    	if (listaCampos[j].equals(" Importe")) {
										    	   lista[j] = rdr1.getString(11).trim();
									    	}
									    	if (listaCampos[j].equals(" Unid.")) {
										    	   lista[j] = rdr1.getString(7).trim();
									    	}	    						    						    							    						    							    					    							    						    
									    }
								      }
								      
								      String c4mp=lista[4].trim();
								      String c5mp=lista[5].trim();
								      String c6mp=lista[6].trim();
								      String c7mp=lista[7].trim();
								      String c8mp=lista[8].trim();
								      	Element LineaPDF = LINEAPDF(c1mp,c2mp,c3mp,c4mp,c5mp,c6mp,c7mp,c8mp);
								      	document.add(LineaPDF);
								      	iLin += 1;
		                	}
  
			    			// The page break is checked after the row is written, so the first
			    			// page holds 41 rows before iLin reaches 41 and exceeds 40. Later
			    			// pages restart at 0 and follow the same count.
			    			if (iLin > iMaxLin) {
					    		iPag++;
				                // empezar una nueva página
					    		document.newPage();
					    		try {
					    			Image image1 = Image.getInstance(pcNomLogo);
						    		image1.scaleAbsolute(540f, 75f);   
						    		document.add(image1);
					    		} catch (FileNotFoundException e) {                    			    	      
					    		}
			        
					    		Element CabeceraPDF = CABPDF(iPag);
					    		document.add(CabeceraPDF);
					    		iLin = 0;
			    			}
			    			
		    			}while(rdr1.moveToNext());
		    		}
		    		rdr1.close();
		    		
		    		// A value of "0" leaves out the total footer. Any other value, including the
		    		// default "1", prints one footer per 'T' row with fiImpLin 1.
		    		if (pcFValorada.trim().equals("0")) {
		    		} else {
		    			
		    		//Recogemos los datos
	    			cQuery = "SELECT fcImpTx "+ 
				    		 "FROM TmpImp "+ 
				    		 "WHERE TmpImp.fcImpTip = 'T' "+
				    		 "AND TmpImp.fiImpLin = 1 ";
		    		 rdr1 = dbb.rawQuery(cQuery,null);
		    		
		    			if (rdr1.moveToFirst()) {
		    				do {
								document.add(new Paragraph(" "));                                                                                              				                	                              	
								cPiePDF = rdr1.getString(0).trim();	
						        Element PiePDF = PIEPDF(cPiePDF,"","","","","","","");				        
						        document.add(PiePDF);
		    				} while(rdr1.moveToNext());
		    			}	
		    			rdr1.close();
		    		}
			        //Cerramos el documento.
			        document.close();

		        } catch (FileNotFoundException e) {		            	      
		            	// Every error is reported through Aviso and the task still finishes
		            	// normally.
		            	Aviso(e.getMessage());
    			} catch (DocumentException e) {		            		 
		        	 Aviso(e.getMessage());		        	 
		         } catch (Exception e) {
		        	 Aviso(e.getMessage());		        	
		        }
		        
    	// The result is not used. onPostExecute runs whether or not the PDF was built.
    	return null;
          }
  
    	@Override
        protected void onPostExecute(Integer bytes) {
          progress.dismiss();
          // The database opened in doInBackground is closed here, after all cursors have been
          // closed.
          dbb.close();
          AbrirPDF();
          
        }
  }
  
}
