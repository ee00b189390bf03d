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
 * Prints the inventory entry ticket by writing text lines to mmOutputStream. Each detail line is
 * cut or padded to 60 characters and then indented by 5 spaces.
 */
public class FrmImpriEntInv extends Activity {
	
	
	
	
	private int piRetardoBT;
	private int piRetardoBTli;
	private ProgressDialog progress;
	private Integer piERROR_CODE=0;
	private String pcERROR_MENS="";
	private boolean plEmpieza=false;
	private int piUSUImp;
	private boolean plImprimiendo=false;
	private String pcWTITU="";
	/**
	 * Column switches: a column is printed only when its value, trimmed, is "1".
	 */
	private static String pcIDes;
	private static String pcIExi;
	private static String pcIAgr;
	private static String pcIRes;
	private static String pcITar;
	private static String pcIImp;
	private static String pcIUnd;


	/**
	 * Even indexes hold column widths and odd indexes add one separator space when nonzero: 0
	 * reference, 2 description, 4 stock, 6 grouping, 8 reserve, 10 rate, 12 amount, 14 units.
	 */
	private int[ ] piWLIN = new int[50];
	
	
	
	OutputStream mmOutputStream;
	
	
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {


		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		
		@Override
		protected void onPreExecute() { // Carga la barra de progreso
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

	}
	
	private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {


		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		
		@Override
		protected void onPreExecute() { // Carga la barra de progreso
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			int iLin=0;
			float dSumSig=0;
			
			myBBTAdapter= new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();

			try {
				
				// Printing only starts when no earlier step stored an error message. Otherwise
				// onPostExecute reports the stored message.
				if (pcERROR_MENS.trim().equals(""))
				{
					
					Retardo(piRetardoBT);
								
					// Crea la cabecera
							
					CargaCABEBT();
							
					// Impresión de los distintos rubros (movimientos)
					boolean lInicio=true;
					String   c1;
					String   c2;
					String   c3;
					String   c4;
					String   c5;
					String   c6;
					String   c7;
					String   c8;
					String   cLinea;
					String   cLinea1;
					String   cBlanco;
					
					c1="";c2="";c3="";c4="";c5="";c6="";c7="";c8="";
					// Only L, M and TZ rows are read, grouped by type and in line order within
					// each type.
					String cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, "
							    + "       fcImpT8, fcImpT9, fdImpo "
							    + "  FROM TmpImp "
							    + " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
							    + " ORDER BY fcImpTip, fiImpLin";
					
					Cursor rdr1 = dbT.rawQuery(cQuery, null);
					if (rdr1.moveToFirst()==true) {	
						do
						{
							
							// The header is written once, before the first row. With no rows there
							// is no header and no total, but the closing blank lines are still
							// written.
							if (lInicio==true)
							{
								lInicio=false;
								cBlanco=MdShared.Repite(" ",60);
								mmOutputStream.write((cBlanco + '\n').getBytes());
								mmOutputStream.write((cBlanco + '\n').getBytes());
									
								// Establece como título el tipo y el titulo del formato de impresion.
								c1=MdShared.Repite(" ",20)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",20);
								c1="     "+c1; 
								mmOutputStream.write((c1 + '\n').getBytes());
								iLin=iLin+1;
								c1="Fecha :"+getFechaActual()+"  "+getHoraActual();
								// 59 characters plus a trailing space give the same 60-character
								// width as the detail lines.
								c1=MdShared.LPAD(c1,59)+" ";
								c1="     "+c1; 
								mmOutputStream.write((c1 + '\n').getBytes());
								cBlanco=MdShared.Repite("-",60);
								cBlanco="     "+cBlanco; 
								mmOutputStream.write((cBlanco + '\n').getBytes());
								iLin=iLin+1;
								c1="     "+pcWTITU; 
								mmOutputStream.write((c1 + '\n').getBytes());
								cBlanco=MdShared.Repite("-",60);
								mmOutputStream.write((cBlanco + '\n').getBytes());
								iLin=iLin+1;
								if (piRetardoBTli!=0) Retardo(piRetardoBTli);
							}
									
									
								// Vacia las columnas para el detalle de lineas
									
									
								c1="";
								c2="";
								c3="";
								c4="";
								c5="";
								c6="";
								c7="";
								c8="";
						
								// The lot layout depends on column 2 (fcImpCond), not on the row
								// type. Its text sits in the description column, so its length is
								// limited by piWLIN[2].
								if (rdr1.getString(2).trim().equals("TZ")) 
								{
									if (piWLIN[0]!=0) c1=MdShared.Repite(" ",piWLIN[0]);
									if (piWLIN[1]!=0) c1=c1+" ";
									String c21="LOTE:"+rdr1.getString(3).trim();
									// Each optional part is added only when non-blank. For
									// example, "LOTE:A1 Cad:0125" has no Con, Env or Fab part.
									if (!rdr1.getString(4).trim().equals("")) c21=c21+" Cad:"+rdr1.getString(4).trim();
									if (!rdr1.getString(5).trim().equals("")) c21=c21+" Con:"+rdr1.getString(5).trim();
									if (!rdr1.getString(10).trim().equals("")) c21=c21+" Env:"+rdr1.getString(10).trim();
									if (!rdr1.getString(11).trim().equals("")) c21=c21+" Fab:"+rdr1.getString(11).trim();
									if (c21.length()>piWLIN[2])
									{
										c2=c21.substring(0, piWLIN[2]);
									} else {
										c2=MdShared.RPAD(c21,piWLIN[2]);	
									}
									if (piWLIN[3]!=0) c2=c2+" ";
								}else{
									// Imprime el campo de referencia
									if (piWLIN[0]!=0) 
									{
										String c21=rdr1.getString(4).trim();
										// Text longer than the width is cut, shorter text is
										// padded to it, so every column keeps a fixed position.
										if (c21.length()>piWLIN[0]) 
										{
											c1=c21.substring(0, piWLIN[0]);
										} else {
											c1=MdShared.RPAD(c21,piWLIN[0]);			
										}
									}
									if (piWLIN[1]!=0) c1=c1+" ";
									// Imprime el campo de descripcion
									if (pcIDes.trim().equals("1")) 
									{
										String c21 = rdr1.getString(5).trim();
										if (c21.length()>piWLIN[2]) 
										{
											c2=c21.substring(0, piWLIN[2]);
										} else {
											c2=MdShared.RPAD(c21,piWLIN[2]);			
										}
										if (piWLIN[3]!=0) c2=c2+" ";
									}
									
								}
									
								// Imprime el campo de cantidades en existencias
								if (pcIExi.trim().equals("1")) 
								{
									c3= rdr1.getString(6).trim();
									if (c3.length()>piWLIN[4]) 
									{
										c3=c3.substring(0, piWLIN[4]);
									} else {
										c3=MdShared.LPAD(c3, piWLIN[4]);			
									}
									if (piWLIN[5]!=0) c3=c3+" ";
								}		
								
								// Imprime el campo de cantidades en agrupacion
								if (pcIAgr.trim().equals("1")) 
								{
									c4= rdr1.getString(8).trim();
									if (c4.length()>piWLIN[6]) 
									{
										c4=c4.substring(0, piWLIN[6]);
									} else {
										c4=MdShared.LPAD(c4, piWLIN[6]);			
									}
									if (piWLIN[7]!=0) c4=c4+" ";
								}		
									
								// Imprime el campo de cantidades en reserva
								if (pcIRes.trim().equals("1")) 
								{
									c5= rdr1.getString(9).trim();
									if (c5.length()>piWLIN[8]) 
									{
										c5=c5.substring(0, piWLIN[8]);
									} else {
										c5=MdShared.LPAD(c5, piWLIN[8]);			
									}
									if (piWLIN[9]!=0) c5=c5+" ";
								}		
									
								// Imprime el campo de cantidades en tarifa
								if (pcITar.trim().equals("1")) 
								{
									c6= rdr1.getString(10).trim();
									if (c6.length()>piWLIN[10]) 
									{
										c6=c6.substring(0, piWLIN[10]);
									} else {
										c6=MdShared.LPAD(c6, piWLIN[10]);			
									}
									if (piWLIN[11]!=0) c6=c6+" ";
								}		
									
								// Imprime el campo de cantidades en importe
								if (pcIImp.trim().equals("1")) 
								{
									c7= rdr1.getString(11).trim();
									if (c7.length()>piWLIN[12]) 
									{
										c7=c7.substring(0, piWLIN[12]);
									} else {
										c7=MdShared.LPAD(c7, piWLIN[12]);			
									}
									if (piWLIN[13]!=0) c7=c7+" ";
								}		
									
								// Imprime el campo de unidades
								if (pcIUnd.trim().equals("1")) 
								{
									c8= rdr1.getString(7).trim();
									if (c8.length()>piWLIN[14]) 
									{
										c8=c8.substring(0, piWLIN[14]);
									} else {
										c8=MdShared.LPAD(c8, piWLIN[14]);			
									}
									if (piWLIN[15]!=0) c8=c8+" ";
								}		
									
								// Imprime linea DETALLE
									
								cLinea=c1+c2+c3+c4+c5+c6+c7+c8;
								// For example, 72 joined characters become the first 60, and 40
								// characters are padded to 60.
								if (cLinea.length()>60)
								{ 
									cLinea=cLinea.substring(0, 60);
								}else{ 
									cLinea=MdShared.RPAD(cLinea, 60);
								}	
								cLinea1="     "+cLinea;
								// getBytes() uses the platform default charset, so accented text
								// depends on the device.
								mmOutputStream.write((cLinea1 + '\n').getBytes());
								iLin=iLin+1;
								// Every row read, lot rows included, adds its fdImpo to the total.
								dSumSig=dSumSig+rdr1.getFloat(12);
								if (piRetardoBTli!=0) Retardo(piRetardoBTli);
							} 	while (rdr1.moveToNext());
						}
									
						rdr1.close();
								
						// A zero total prints no total line.
						if (dSumSig!=0)
						{
							cLinea=" TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig, piUSUImp, 2);
							cLinea=MdShared.LPAD(cLinea, 59)+" ";
							cLinea1="     "+cLinea;
							mmOutputStream.write((cLinea1 + '\n').getBytes());
							iLin=iLin+1;
						}
	
						Retardo(piRetardoBT);
								
						// cBlanco already ends in a newline and another one is added, so each
						// write feeds two lines.
						cBlanco=MdShared.Repite(" ",60)+"\n";
						mmOutputStream.write((cBlanco + '\n').getBytes());
						cBlanco=MdShared.Repite(" ",60)+"\n";
						mmOutputStream.write((cBlanco + '\n').getBytes());
						cBlanco=MdShared.Repite(" ",60)+"\n";
						mmOutputStream.write((cBlanco + '\n').getBytes());
						
						// These flags are set only after every line was written without an
						// exception.
						plEmpieza=true;
						plImprimiendo=true;
				}
			} catch (NullPointerException e) {
				// A NullPointerException gives code 7 and any other exception gives code 8.
				// onPostExecute shows both as a printing error.
				piERROR_CODE=7;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
			} catch (Exception e) {
				piERROR_CODE=8;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
			}
			
			// The result is always null, and onPostExecute does not use it.
			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {

			String cMensa="";
			String cMensa1="";
			Retardo(piRetardoBT);
			progress.dismiss();
			cMensa=pcERROR_MENS;
				switch (piERROR_CODE)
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
				default:
					break;
			}
			// The error dialog depends on a non-blank message, not on the code. A code without a
			// message still asks for confirmation.
			if (!cMensa.trim().equals("")) 
			{
				AvisoSale("ERROR IMPRESION",cMensa1, cMensa);
			} else {
				DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);
			}
					
		}

	}

}
