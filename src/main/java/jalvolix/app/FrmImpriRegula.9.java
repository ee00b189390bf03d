package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmImpriRegula extends Activity {

	private String pcFechaRegularizacion;
	private String pcIDes;
	private String pcIExi;
	private String pcIAgr;
	private String pcIRes;
	private String pcITar;
	private String pcIImp;
	private String pcIUnd;
	private int piRetardoBT;
	private int piRetardoBTli;
	private int piUSUImp;
	 
 
	// ERROR COD/MENS
	private Integer piERROR_CODE = 0;	// 0-No hay ERROR
	private String pcERROR_MENS= "";	// Mensaje ERROR
	private String pcWTITU= "";			// Linea de Cabecera Datos columnas
	/**
	 * Entries 0 to 15 are used in pairs. An even index is a column width, and a non-zero value at
	 * the next odd index adds one separator space after that column.
	 */
	private int piWLIN[]=new int[50];	// Vector Campos Impresion

	private boolean plEmpieza = false;	// Empieza Proximo Impreso
	private boolean plImprimiendo = false;	// Esta imprimiendo
 
	OutputStream mmOutputStream;
	private ProgressDialog progress;
    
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
	     protected Integer doInBackground(String... params) {
	    	String cCadena = "";	  
	    	Cursor rdr1 = null;
			int		iLinea = 0;
		     
	        myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			
			int		iPagina = 0; 
			Boolean lInicio;
			
			float	dSumTotalSigno = 0;
			
			try {
					 
					// An error already set before printing starts skips all output. onPostExecute
					// still shows that error.
					if (!pcERROR_MENS.trim().equals("") )
						return null;
				     
					Retardo(piRetardoBT);
					
					CargaCABEBT2();

					
					// Imprimiendo
					//ERROR COD/MENS = 7/8					
					
					// Temporal de Impresion
					String pcCampos=
							" SELECT "+
									" fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, "+
									" fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
							"";
					
					String pcTabla=" FROM TmpImp ";
					String pcCondicion=" WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' ";
					String pcOrden=" ORDER BY fcImpTip, fiImpLin";
					
					String pcQuery = pcCampos+pcTabla+pcCondicion+pcOrden;

					// Column indexes follow the SELECT list: 0 fcImpTip, 1 fiImpLin, 2 fcImpCond,
					// 3 fcImpTx, 4 to 11 fcImpT1 to fcImpT9 (no T3), and 12 fdImpo.
					rdr1 = dbT.rawQuery(pcQuery, null);

					// The header is written once, before the first row, and never repeats. iPagina
					// only ever reaches 1.
					lInicio = true;
					
					// With no matching rows, no header and no total are printed. Only the four
					// blank rows are written.
					if (rdr1.moveToFirst()) 
					{ 
					
					    while (true)
					    {
							// Cabecera en la primera pasada
							
							if (lInicio == true)
							{
								lInicio = false;
								
					            iPagina=iPagina+1;
														
								cCadena=MdShared.Repite(" ",13)+"LISTADO REGULARIZACION"+MdShared.Repite(" ",13);
								mmOutputStream.write(cCadena.getBytes());
								iLinea=iLinea+1;
								
								cCadena="Fecha :"+pcFechaRegularizacion.trim();
								// The text is padded on the left to 47 characters, and the
								// trailing space makes 48.
								cCadena=MdShared.LPAD(cCadena,47)+" ";  
								mmOutputStream.write(cCadena.getBytes());

								cCadena=" "+MdShared.Repite("-",46)+" ";
								mmOutputStream.write(cCadena.getBytes());								
								iLinea=iLinea+1;

								// Línea Tutulo que se calculo al Inicio
								cCadena=pcWTITU;
								// pcWTITU is written as it is, so it must already be 48 characters
								// to keep the rows aligned.
								mmOutputStream.write(cCadena.getBytes());							
								iLinea=iLinea+1;
								
								if (piRetardoBTli != 0)
									Retardo(piRetardoBTli);
							}

							
                            // Tratamiento Campos para imprimir
                            
                            cCadena="";
                            
                            String	xRazon="";
                            String	xCodigo="";
                            String	xExpe="";
                            String	xAgencia="";       
                            String	xFecha="";
                            String	xFechaEnvio="";
                            String	xFechaFabricacion="";                           

                            String cDatoIni="";
                            String	xCantidad="";
                            
                        	pSUBRANO();

							
                        	if (rdr1.getString(2).trim().equals("TZ")) 
							{
								// Linea de lote
								if (piWLIN[0] != 0)  // Para No imprimir REFERENCIA
									cDatoIni=MdShared.Repite(" ",piWLIN[0]);
								
								if (piWLIN[1] != 0)
                               	 	cDatoIni=cDatoIni+" ";
								
								// A lot line reuses the description column for its text, whatever
								// pcIDes says. Cad, Con, Env and Fab are appended only when their
								// column is non-blank.
								xRazon="LOTE:"+rdr1.getString(3).trim();

								if (!rdr1.getString(4).trim().equals("") )
								   xRazon=xRazon+" Cad:"+rdr1.getString(4).trim();
								
								if (!rdr1.getString(5).trim().equals("") )
								   xRazon=xRazon+" Con:"+rdr1.getString(5).trim();

								if (!rdr1.getString(10).trim().equals("") )
									xRazon=xRazon+" Env:"+rdr1.getString(10).trim();
									
								if (!rdr1.getString(11).trim().equals("") )
									xRazon=xRazon+" Fab:"+rdr1.getString(11).trim();
	
								// The lot text is cut to the column width or padded to it, so the
								// following columns stay aligned. With a width of 20, "LOTE:A1
								// Cad:0125" (16) gets 4 trailing spaces.
								if (xRazon.length() > piWLIN[2])
									xRazon=xRazon.substring(0,piWLIN[2]);
								else
									xRazon=MdShared.RPAD(xRazon,piWLIN[2]);
									
								if (piWLIN[3] != 0 )
									xRazon=xRazon+" ";
								
							}							
							else 
							{
								// Composicion de linea imprimir con Datos
										
								if (piWLIN[0] != 0 )  // Para Referencia
								{
									xCodigo=rdr1.getString(4).trim();
															
									if (xCodigo.length()  > piWLIN[0])  
										cDatoIni=xCodigo.substring(0,piWLIN[0]);
									else 
										cDatoIni=MdShared.RPAD(xCodigo,piWLIN[0]);
									
								}
								if (piWLIN[1] != 0 )
                               	 	cDatoIni=cDatoIni+" ";

								if (pcIDes.trim().equals("1"))		
								{
									 // Descripcion 
								
									xRazon=rdr1.getString(5).trim();
									
									if (xRazon.length()  > piWLIN[2])
										xRazon=xRazon.substring(0,piWLIN[2]);
									else
										xRazon=MdShared.RPAD(xRazon,piWLIN[2]);
									
									if (piWLIN[3] != 0)
										xRazon=xRazon+" ";
								}
							}
									
							if (pcIExi.trim().equals("1"))		
							{
								xExpe=rdr1.getString(6).trim();

								if (xExpe.length() > piWLIN[4])
									xExpe=xExpe.substring(0,piWLIN[4]);
								else
									xExpe=MdShared.LPAD(xExpe,piWLIN[4]);
								
								if (piWLIN[5] != 0)
									xExpe=xExpe+" ";

							}
							
							if (pcIAgr.trim().equals("1"))		
							{
								xAgencia=rdr1.getString(8).trim();
								
								if (xAgencia.length() > piWLIN[6])
									xAgencia=xAgencia.substring(0,piWLIN[6]);
								else
									xAgencia=MdShared.LPAD(xAgencia,piWLIN[6]);
								
								if (piWLIN[7] != 0)
									xAgencia=xAgencia+" ";
								
							}

							if (pcIRes.trim().equals("1"))		
							{
								xFecha=rdr1.getString(9).trim();
								
								if (xFecha.length() > piWLIN[8])
									xFecha=xFecha.substring(0,piWLIN[8]);
								else
									xFecha=MdShared.LPAD(xFecha,piWLIN[8]);
								
								if (piWLIN[9] != 0)
									xFecha=xFecha+" ";
								
							}

							if (pcITar.trim().equals("1"))		
							{
								xFechaEnvio=rdr1.getString(10).trim();
								
								if (xFechaEnvio.length() > piWLIN[10])
									xFechaEnvio=xFechaEnvio.substring(0,piWLIN[10]);
								else
									xFechaEnvio=MdShared.LPAD(xFechaEnvio,piWLIN[10]);
								
								if (piWLIN[11] != 0)
									xFechaEnvio=xFechaEnvio+" ";
								
							}

							if (pcIImp.trim().equals("1"))		
							{
								//  IMPORTE
							
								xFechaFabricacion=rdr1.getString(11).trim();
														
								if (xFechaFabricacion.length() > piWLIN[12])
									xFechaFabricacion=xFechaFabricacion.substring(0,piWLIN[12]);
								else
									xFechaFabricacion=MdShared.LPAD(xFechaFabricacion,piWLIN[12]);
														
								if (piWLIN[13] != 0)
									xFechaFabricacion=xFechaFabricacion+" ";
							}  

							
							if (pcIUnd.trim().equals("1"))		
							{
								// Uni Servidas

								xCantidad=rdr1.getString(7).trim();
								
								if (xCantidad.length() > piWLIN[14] )
									xCantidad=xCantidad.substring(0,piWLIN[14]);
								else
									xCantidad=MdShared.LPAD(xCantidad, piWLIN[14]);
								
								if (piWLIN[15] != 0)
									xCantidad=xCantidad+" ";
							}
								
							// Nothing writes a line break. Every chunk is cut or padded to exactly
							// 48 characters, so each one fills one printed row. The title is 13 +
							// 22 + 13 and the date is 47 + 1.
							cCadena=cDatoIni+xRazon+xExpe+xAgencia+xFecha+xFechaEnvio+xFechaFabricacion+xCantidad;
							
																			
							// Enviar a imprimir la composicion ajustada a 48 caracteres
							
							if (cCadena.length() > 48 )
								cCadena=cCadena.substring(0,48);
							else
								cCadena=MdShared.RPAD(cCadena,48);
							
							mmOutputStream.write(cCadena.getBytes());
							
							iLinea=iLinea+1;
							
							// fdImpo is summed for every row, lot lines included.
							dSumTotalSigno=dSumTotalSigno+rdr1.getFloat(12);
							
							
							if (piRetardoBTli != 0)
								Retardo(piRetardoBTli);

							if (!rdr1.moveToNext())
								 break;
										
						}
					}
					
					// Pie
					rdr1.close();
					
					// A total that is exactly zero prints no total line, even when there were
					// rows.
					if (dSumTotalSigno != 0)
					{
						cCadena=" TOTAL REGULARIZACION "+fFormataImp(dSumTotalSigno, piUSUImp, 2);
						cCadena=MdShared.LPAD(cCadena,47)+" ";
						mmOutputStream.write(cCadena.getBytes());
						iLinea=iLinea+1;
					}

					Retardo(piRetardoBT);

					// Four blank 48-character rows close the listing.
					cCadena=" "+MdShared.Repite(" ",46)+" ";
					mmOutputStream.write(cCadena.getBytes());
					mmOutputStream.write(cCadena.getBytes());
					mmOutputStream.write(cCadena.getBytes());
					mmOutputStream.write(cCadena.getBytes());

					// These flags are set only when every write succeeded.
					plEmpieza = true;
					plImprimiendo = true;

				} catch (NullPointerException e) {
					piERROR_CODE = 7;
					pcERROR_MENS = "Imprimiendo "+e.getMessage();
				} catch (Exception e) {
					piERROR_CODE = 8;
					pcERROR_MENS = "Imprimiendo "+e.getMessage();
				}

				// The result is always null. onPostExecute relies on piERROR_CODE and pcERROR_MENS
				// instead.
				return null;
	     }

	     @Override
	     protected void onPostExecute(Integer bytes) {

			String cMensa="";
			String cMensa1="";
			
			cMensa=pcERROR_MENS;
				
			// Each pair of codes shares one stage label. Any code not listed leaves the label
			// empty.
			switch(piERROR_CODE)
			{
				case 3:
					cMensa1="(Buscando dispositivo)";
					break;

				case 4:
					cMensa1="(Buscando dispositivo)";					
					break;

				case 5:
					cMensa1="(Abriendo dispositivo)";					
					break;

				case 6:
					cMensa1="(Abriendo dispositivo)";					
					break;

				case 7:
					cMensa1="(Imprimiendo en dispositivo)";					
					break;

				case 8:
					cMensa1="(Imprimiendo en dispositivo)";					
					break;

				case 9:
					cMensa1="(Cerrando dispositivo)";					
					break;
			}
			
			// An empty message means the print succeeded, so the user is asked to confirm that
			// printing has finished.
			if (!cMensa.trim().equals("") )
			   AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
		   else
			   DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);

	    }     
	     
		
	}

}
