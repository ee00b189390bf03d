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

	
	private ProgressDialog progress;

	/**
	 * Each of these flags includes its column only when its value is "1" after trimming.
	 */
	private String pcITar ;
	private String pcIImp;
	private String pcIExi ;
	private String pcIRes ;
	private String pcIAgr ;
	private String pcIUnd ;
	private String pcIDes ;
	
	/**
	 * piRetardoBT is waited once before and once after the whole job. piRetardoBTli is waited
	 * after each line only when it is non-zero.
	 */
	private int piRetardoBT; 
	private int piRetardoBTli;

	private int piXXPapel;
	private int piXXCorte  ;

	private String pcFechaRegularizacion;
	private String pcShLicencia;
	
	private Integer piERROR_CODE =0;
	private String pcERROR_MENS ="";
	private String pcWTITU ="";

	/**
	 * Column layout: even slots hold a field width and odd slots are separator flags, where
	 * non-zero appends one space. Slot 0 is article, 2 is lot/location, 4 stock, 6 albaran, 8
	 * rest, 10 tariff, 12 amount and 14 units.
	 */
	private int[] piWLIN = new int[50];
	private boolean plEmpieza=false;

	OutputStream mmOutputStream;

    private boolean plImprimiendo=false;

	/**
	 * BT
	 */
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute() {
			// Dialogo de progreso indeterminado mientras se imprime
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			// The dialog cannot be dismissed while bytes are still being streamed.
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();

		}

		// Se indica el trabajo a ralizar en segundo plano
		@Override
		protected Integer doInBackground(String... params) {

            String cLinea ; // linea impreso
            String c1 ;
            String c2 ;
            String c3 ;
            String c4 ;
            String c5 ;
            String c6 ;
            String c7 ;
            String c8 ;

            int iContForm  		; // Contador de formularios
            int iContLinImp = 0;   // Contador de lineas-1 impresas
            boolean lInicio ;
            float dSumSig = 0;

            Cursor rdrT;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

        	try {

                // An earlier step may already have set an error message; in that case nothing is
                // printed and onPostExecute shows that error instead.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                // Retardo antes de empezar a imprimir

                Retardo(piRetardoBT) ;

                lInicio = true;
                iContForm = 0;
                CargaCABEBT();

                // Column indexes used below: 2 fcImpCond, 3 fcImpTx, 4 fcImpT1, 5 fcImpT2, 6
                // fcImpT4, 7 fcImpT5, 8 fcImpT6, 9 fcImpT7, 10 fcImpT8, 11 fcImpT9, 12 fdImpo.
                // Rows come grouped by type, then by line number.
                String cQuery2 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx,  " +
                        "fcImpT1, fcImpT2,  fcImpT4, fcImpT5, fcImpT6, " +
                        "fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";

                rdrT = dbT.rawQuery(cQuery2, null);

                if (rdrT.moveToFirst()) {

                    do {
                        if (lInicio == true) {

                            lInicio = false;
                            iContForm = iContForm + 1;
                            iContLinImp = 0;


                            // For these licences each page starts with two blank lines. They count
                            // toward the page line total.
                            if (pcShLicencia.trim().equals("CDM") ||
                                    pcShLicencia.trim().equals("ETT") ||
                                    pcShLicencia.trim().equals("CGM") ||
                                    pcShLicencia.trim().equals("BRR")) {


                                c1 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(c1.getBytes());

                                c1 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(c1.getBytes());

                                iContLinImp = iContLinImp + 2;

                            }

                            // 19 + 22 + 19 = 60 characters, the same width every detail line is
                            // forced to.
                            c1 = MdShared.Repite(" ", 19) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19) ;
                            mmOutputStream.write(c1.getBytes());
                            iContLinImp = iContLinImp + 1;

                            c1 = "Fecha :" + pcFechaRegularizacion.trim();      // Titulo
                            // The date is right-aligned in 60 characters.
                            c1 = MdShared.LPAD(c1, 60);
                            pSUBRASI();
                            mmOutputStream.write(c1.getBytes());
                            pSUBRANO();
                            iContLinImp = iContLinImp + 1;

                            c1 = pcWTITU;      // Titulo
                            pSUBRASI();
                            mmOutputStream.write(c1.getBytes());
                            pSUBRANO();
                            iContLinImp = iContLinImp + 1;



                            // Optional per-line delay, also applied after the header block.
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli) ;
                            }

                        }

                        c1 = "";
                        c2 = "";
                        c3 = "";
                        c4 = "";
                        c5 = "";
                        c6 = "";
                        c7 = "";
                        c8 = "";

                        // This runs before every detail line, so detail lines are never written
                        // between pSUBRASI and pSUBRANO.
                        pSUBRANO();
                        // The trace test reads fcImpCond, not the row type. Trace rows leave the
                        // article column blank and print lot data in the second column.
                        if (rdrT.getString(2).trim().equals("TZ")) {         // lin. trazabi . .


                            if (piWLIN[0] != 0) { // articulo
                                c1 = MdShared.Repite(" ", piWLIN[0]);  // vacio articulo
                            }
                            if (piWLIN[1] != 0) {      // separador
                                c1 = c1 + " ";       // + separador)
                            }

                            c2 = "LOTE:" + rdrT.getString(3).trim();
                            if (!rdrT.getString(4).trim().equals("")){
                                c2 = c2 + " Cad:" + rdrT.getString(4).trim() ;  // Caducidad
                            }
                            if (!rdrT.getString(5).trim().equals("")){
                                c2 = c2 + " Con:" + rdrT.getString(5).trim() ;  // Concesion
                            }
                            if (!rdrT.getString(10).trim().equals("")){
                                c2 = c2 + " Env:" + rdrT.getString(10).trim() ;  // Envase
                            }
                            if (!rdrT.getString(11).trim().equals("")){
                                c2 = c2 + " Fab:" + rdrT.getString(11).trim() ;  // Fabrica
                            }

                            // Each column is cut or padded to its exact width so columns line up
                            // across rows.
                            if (c2.length() > piWLIN[2]) {
                                c2 = c2.substring(0, piWLIN[2]);
                            } else {
                                c2 = MdShared.RPAD(c2, piWLIN[2]);
                            }

                            if (piWLIN[3] != 0) {      // separador
                                c2 = c2 + " ";           // + separador)
                            }

                        } else {                                    // lin de . .

                            // A width of 0 drops the article text entirely.
                            if (piWLIN[0] != 0) { // articulo
                                c1 = rdrT.getString(4).trim(); // articulo
                                if (c1.length() > piWLIN[0]) {
                                    c1 = c1.substring(0, piWLIN[0]);
                                } else {
                                    c1 = MdShared.RPAD(c1, piWLIN[0]);  // relleno articulo
                                }
                            }
                            if (piWLIN[1] != 0) {      // separador
                                c1 = c1 + " ";       // + separador)
                            }

                            // On ordinary rows the second column is printed only when pcIDes is
                            // "1". Otherwise c2 stays empty and later columns shift left.
                            if (pcIDes.trim().equals("1")) {      // ubicacion
                                c2 = rdrT.getString(5).trim();
                                if (c2.length() > piWLIN[2]) {
                                    c2 = c2.substring(0, piWLIN[2]);
                                } else {
                                    c2 = MdShared.RPAD(c2, piWLIN[2]);  // relleno ubicacion
                                }
                                if (piWLIN[3] != 0) {    // separador
                                    c2 = c2 + " ";       // + separador
                                }
                            }
                        }

                        if (pcIExi.trim().equals("1")) {      // Existencia
                            c3 = rdrT.getString(6).trim();
                            if (c3.length() > piWLIN[4]) {
                                c3 = c3.substring(0, piWLIN[4]);
                            } else {
                                c3 = MdShared.LPAD(c3, piWLIN[4]);  // relleno Existencia
                            }
                            if (piWLIN[5] != 0) {       // separador
                                c3 = c3 + " ";            // + separador
                            }
                        }
                        if (pcIAgr.trim().equals("1")) {      // Albaran
                            c4 = rdrT.getString(8).trim();
                            if (c4.length() > piWLIN[6]) {
                                c4 = c4.substring(0, piWLIN[6]);
                            } else {
                                c4 = MdShared.LPAD(c4, piWLIN[6]);  // relleno Albaran
                            }
                            if (piWLIN[7] != 0) {      // separador
                                c4 = c4 + " ";            // + separador
                            }
                        }
                        if (pcIRes.trim().equals("1")) {      // Resto
                            c5 = rdrT.getString(9).trim();
                            if (c5.length() > piWLIN[8]) {
                                c5 = c5.substring(0, piWLIN[8]);
                            } else {
                                c5 = MdShared.LPAD(c5, piWLIN[8]);  // relleno Resto
                            }
                            if (piWLIN[9] != 0) {      // separador
                                c5 = c5 + " ";            // + separador
                            }
                        }
                        if (pcITar.trim().equals("1")) {      // Tarifa
                            c6 = rdrT.getString(10).trim();
                            if (c6.length() > piWLIN[10]) {
                                c6 = c6.substring(0, piWLIN[10]);
                            } else {
                                c6 = MdShared.LPAD(c6, piWLIN[10]);  // relleno Tarifa
                            }
                            if (piWLIN[11] != 0) {       // separador
                                c6 = c6 + " ";             // + separador
                            }
                        }
                        if (pcIImp.trim().equals("1")) {      // Importe
                            c7 = rdrT.getString(11).trim();
                            if (c7.length() > piWLIN[12]) {
                                c7 = c7.substring(0, piWLIN[12]);
                            } else {
                                c7 = MdShared.LPAD(c7, piWLIN[12]);  // relleno Importe
                            }
                            if (piWLIN[13] != 0) {       // separador
                                c7 = c7 + " ";             // + separador
                            }
                        }
                        if (pcIUnd.trim().equals("1")) {      // Unidades
                            c8 = rdrT.getString(7).trim();
                            if (c8.length() > piWLIN[14]) {
                                c8 = c8.substring(0, piWLIN[14]);
                            } else {
                                c8 = MdShared.LPAD(c8, piWLIN[14]);  // relleno  Unidades
                            }
                            if (piWLIN[15] != 0) {       // separador
                                c8 = c8 + " ";             // + separador
                            }
                        }

                        cLinea = c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8;
                        // No newline is sent, and each 60-character write is counted as one
                        // printed line. Every line must therefore be exactly 60 wide.
                        if (cLinea.length() > 60) {
                            cLinea = cLinea.substring(0, 60);
                        } else {
                            cLinea = MdShared.RPAD(cLinea, 60);
                        }
                        mmOutputStream.write(cLinea.getBytes());
                        iContLinImp = iContLinImp + 1;
                        // The running total takes fdImpo from every row, trace rows included. It
                        // is never reset at a page break, so "Suma y Sigue" shows the amount
                        // accumulated so far.
                        dSumSig = dSumSig + rdrT.getFloat(12);

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }

                        //  verifica si hay que saltar el listado
                        if (iContLinImp > (piXXPapel - piXXCorte -3)) {          // .. .. Corte
                            iContLinImp = 0;
                            iContForm = iContForm + 1;

                            // The carry-forward line takes one line, so one fewer skip follows it.
                            // Example: with piXXCorte 6 the paper advances 1 + 8 or 0 + 9 lines, 9
                            // either way.
                            if (dSumSig != 0) {
                                c1 = MdShared.LPAD(" Suma y Sigue " + fFormataImp(dSumSig, 5, 2), 60);
                                mmOutputStream.write(c1.getBytes());

                                pSALTA(piXXCorte+2);
                            } else {
                                pSALTA(piXXCorte+3);
                            }

                            iContForm = iContForm + 1;


                            if (pcShLicencia.trim().equals("CDM") ||
                                    pcShLicencia.trim().equals("ETT") ||
                                    pcShLicencia.trim().equals("CGM") ||
                                    pcShLicencia.trim().equals("BRR")) {


                                c1 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(c1.getBytes());

                                c1 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(c1.getBytes());

                                iContLinImp = iContLinImp + 2;

                            }
                            c1 = MdShared.Repite(" ", 19) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19);
                            mmOutputStream.write(c1.getBytes());
                            iContLinImp = iContLinImp + 1;

                            c1 = "Fecha :" + pcFechaRegularizacion.trim();      // Titulo
                            c1 = MdShared.LPAD(c1, 60);
                            pSUBRASI();
                            mmOutputStream.write(c1.getBytes());
                            pSUBRANO();
                            iContLinImp = iContLinImp + 1;

                            c1 = pcWTITU;      // Titulo
                            pSUBRASI();
                            mmOutputStream.write(c1.getBytes());
                            pSUBRANO();
                            iContLinImp = iContLinImp + 1;



                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }  //  verifica si hay que saltar el listado

                    } while (rdrT.moveToNext());




                }// if firstrow
                rdrT.close();


                // The grand total prints only when it is non-zero, matching the carry-forward
                // rule.
                if (dSumSig != 0) {
                    c1 = MdShared.LPAD(" TOTAL REGULARIZACION " + fFormataImp(dSumSig, 5, 2), 60);
                    mmOutputStream.write(c1.getBytes());
                    iContLinImp = iContLinImp + 1;
                }

                Retardo(piRetardoBT) ;
				// Saltos y final
				pSALTAFINAL(piXXPapel - iContLinImp);
				
				// Both flags are set only when printing ends without an exception.
				plEmpieza = true;
				plImprimiendo = true;
				
				return null;


				
			} catch (NullPointerException e) {
				piERROR_CODE =7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
				return null;
			} catch (Exception e) {
				piERROR_CODE =8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
				return null;
			}

		}

		@Override
		protected void onPostExecute(Integer bytes) {
			String cMensa="";
			String cMensa1="";
			
			cMensa = pcERROR_MENS ;
			
			// Codes 3 to 9 name the device stage that failed. Any other code leaves the suffix
			// empty.
			switch (piERROR_CODE ) {
			case 3:
			case 4:
				cMensa1= "(Buscando dispositivo)";
				break;

			case 5:
			case 6:
				cMensa1= "(Abriendo dispositivo)";
				break;

			case 7:
			case 8:
				cMensa1= "(Imprimiendo en dispositivo)";
				break;

			case 9:
				cMensa1= "(Cerrando dispositivo)";
				break;

			default:

			}
			
			// Whether it is an error depends on the message text, not the code. A non-zero code
			// with an empty message still asks for confirmation.
			if  ( !cMensa.trim().equals("")) {

					AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
			} else {
				DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
			}
		} // fin onpostexeceute
	}

}
