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
 * Prints a stock regularisation listing to a Bluetooth ESC/POS printer. Errors are kept in
 * piERROR_CODE and pcERROR_MENS rather than thrown.
 */
public class FrmImpriRegula extends Activity {

	/* codigos y textos de error */
	private Integer piERROR_CODE = 0; /* Código de error */
	private String pcERROR_MENS = ""; /* Mensaje de error */

	/* Bluetooth */
	private int piRetardoBT; /* Retardo antes y despues de imprimir */
	private int piRetardoBTli; /* Retardo entre linea y linea impresa */

	/* Impresión normal */
	private int piUSUImp; /* Número de dígitos enteros para importes */
	private ESCPOSPrinter escposPrinter;/* nueva clase para impresora */

	private String pcITar; /* Imprimir columna de tarifas */
	private String pcIImp; /* Imprimir columna de importes */
	private String pcIUnd; /* Imprimir columna de unidades */
	private String pcIDes; /* Imprimir columna de descripcion */
	private String pcIExi; /* Imprimir columna de existencias */
	private String pcIAgr; /* Imprimir columna de agrupacion */
	private String pcIRes; /* Imprimir columna de restos */

	private String pcFechaRegularizacion;

	private String pcWTITU = ""; /* Linea de titulos de columnas */
	/**
	 * Even slots hold column widths. The odd slot after each one adds one separating space when it
	 * is nonzero. The pairs are 0/1 code, 2/3 description, 4/5 stock, 6/7 grouping, 8/9 remainder,
	 * 10/11 tariff, 12/13 amount and 14/15 units.
	 */
	private int[] piWLIN = new int[50]; /* Anchos de columnas y separadores */

	/* Indica que la impresion ha terminado */
	private boolean plImprimiendo = false;

	/* Gestion de progressDialog */
	private android.app.ProgressDialog progress;

	/**
	 * Tarea asincrona que imprime hacia una impresora Bluetooth
	 */
	private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		protected void onPreExecute() {
			/* mensaje inicial */
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		protected Integer doInBackground(String... parar) {
			dbT = null;
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			escposPrinter = new ESCPOSPrinter();/* nueva clase para impresora */

			String c1 = "";
			float dSumSig = 0;

			try {
				// Printing starts only when no error message is pending; otherwise onPostExecute
				// reports the existing one.
				if (pcERROR_MENS.trim().equals("")) { /* si todo va bien sigo */

					Retardo(piRetardoBT);

					/* Lleno las cabeceras para impresión */
					CargaCABEBT();

					String cQuery = "";
					boolean lInicio = true;
					int iLin = 0;
					int iPag = 0;
					String cLinea = "";
					String cLinea1 = "";

					/* Imprime todas las lineas de la regularizacion */
					cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4,"
							+ " fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo"
							+ " FROM TmpImp WHERE TmpImp.fcImpTip = 'L'"
							+ " OR TmpImp.fcImpTip = 'M'" + " OR TmpImp.fcImpTip = 'TZ'"
							+ "ORDER BY fcImpTip, fiImpLin";

					// Ordering by fcImpTip sorts L, then M, then TZ, so TZ rows print as one block
					// after all L and M rows.
					Cursor rdr1 = dbT.rawQuery(cQuery, null);
					if (rdr1.moveToFirst()) {
						do {

							/* CABEZERA */
							if (lInicio) {
								// The header prints only once, before the first row; an empty
								// result prints nothing but the cut.
								lInicio = false;
								iLin = 0;
								iPag = iPag + 1;

								// 19 spaces, 22 title characters and 19 spaces give the 60-column
								// width used by the dashed rules.
								c1 = MdShared.Repite(" ", 19);
								c1 = c1 + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19);

								escposPrinter.printNormal("      " + c1 + "\n");

								iLin = iLin + 1;

								// Fecha regularizacion
								c1 = "Fecha :" + pcFechaRegularizacion.trim();
								// LPAD to 59 plus one space right-aligns the date within 60
								// columns.
								c1 = MdShared.LPAD(c1, 59) + " ";
								escposPrinter.printNormal("      " + c1 + "\n");

								c1 = MdShared.Repite("-", 60);
								escposPrinter.printNormal("      " + c1 + "\n");

								iLin = iLin + 1;

								/* Titulos */
								c1 = pcWTITU;
								escposPrinter.printNormal("      " + c1 + "\n");

								c1 = MdShared.Repite("-", 60);
								escposPrinter.printNormal("      " + c1 + "\n");

								iLin = iLin + 1;
								if (piRetardoBTli != 0) {
									Retardo(piRetardoBTli);
								}
							}

							/* Lineas de articulos */

							c1 = "";
							String c2 = "";
							String c3 = "";
							String c4 = "";
							String c5 = "";
							String c6 = "";
							String c7 = "";
							String c8 = "";
							String cPre = "";

							/* Las lineas de lote (TZ) se tratan aparte */
							if (rdr1.getString(2).trim().equals("TZ")) {
								if (piWLIN[0] != 0) {
									c1 = MdShared.Repite(" ", piWLIN[0]);
								}
								if (piWLIN[1] != 0) {
									c1 = c1 + " ";
								}
								c2 = "LOTE:" + rdr1.getString(3).trim();

								if (!rdr1.getString(4).trim().equals("")) {
									c2 = c2 + " Cad:" + rdr1.getString(4).trim();
								}
								if (!rdr1.getString(5).trim().equals("")) {
									c2 = c2 + " Con:" + rdr1.getString(5).trim();
								}

								if (!rdr1.getString(10).trim().equals("")) {
									c2 = c2 + " Env:" + rdr1.getString(10).trim();
								}
								if (!rdr1.getString(11).trim().equals("")) {
									c2 = c2 + " Fab:" + rdr1.getString(11).trim();
								}

								/*
								 * Si es mas largo que el espacio disponible lo
								 * recorto, si no lo completo por la derecha
								 */
								if (c2.length() > piWLIN[2]) {
									// Clipping or padding makes the text exactly piWLIN[2] wide,
									// so the columns after it stay aligned.
									c2 = c2.substring(0, piWLIN[2]);
								} else {
									c2 = MdShared.RPAD(c2, piWLIN[2]);
								}
								// SE agrega un espacio entre campos
								if (piWLIN[3] != 0) {
									c2 = c2 + " ";
								}

							} else {
								/* Codigo de producto */
								if (piWLIN[0] != 0) {
									c1 = rdr1.getString(4).trim();

									if (c1.length() > piWLIN[0]) {
										c1 = c1.substring(0, piWLIN[0]);
									} else {
										c1 = MdShared.RPAD(c1, piWLIN[0]);
									}
								}
								// SE agrega un espacio entre campos
								if (piWLIN[1] != 0) {
									c1 = c1 + " ";
								}

								/* Descripcion, solo si esta activada */
								if (pcIDes.trim().equals("1")) {
									c2 = rdr1.getString(5).trim();

									if (c2.length() > piWLIN[2]) {
										c2 = c2.substring(0, piWLIN[2]);
									} else {
										c2 = MdShared.RPAD(c2, piWLIN[2]);
									}
									if (piWLIN[3] != 0) {
										c2 = c2 + " ";
									}
								}
							}
							if (pcIExi.trim().equals("1")) {
								c3 = rdr1.getString(6).trim();

								if (c3.length() > piWLIN[4]) {
									c3 = c3.substring(0, piWLIN[4]);
								} else {
									// Numeric columns are left-padded so values right-align, while
									// the text columns use RPAD.
									c3 = MdShared.LPAD(c3, piWLIN[4]);
								}
								if (piWLIN[5] != 0) {
									c3 = c3 + " ";
								}
							}
							if (pcIAgr.trim().equals("1")) {
								c4 = rdr1.getString(8).trim();

								if (c4.length() > piWLIN[6]) {
									c4 = c4.substring(0, piWLIN[6]);
								} else {
									c4 = MdShared.LPAD(c4, piWLIN[6]);
								}
								if (piWLIN[7] != 0) {
									c4 = c4 + " ";
								}
							}
							if (pcIRes.trim().equals("1")) {
								cPre = rdr1.getString(9).trim();
								if (cPre.length() > piWLIN[8]) {
									c5 = cPre.substring(0, piWLIN[8]);
								} else {
									c5 = MdShared.LPAD(cPre, piWLIN[8]);
								}
								if (piWLIN[9] != 0) {
									c5 = c5 + " ";
								}
							}
							if (pcITar.trim().equals("1")) {
								cPre = rdr1.getString(10).trim();
								if (cPre.length() > piWLIN[10]) {
									c6 = cPre.substring(0, piWLIN[10]);
								} else {
									c6 = MdShared.LPAD(cPre, piWLIN[10]);
								}
								if (piWLIN[11] != 0) {
									c6 = c6 + " ";
								}
							}
							if (pcIImp.trim().equals("1")) {
								cPre = rdr1.getString(11).trim();

								if (cPre.length() > piWLIN[12]) {
									c7 = cPre.substring(0, piWLIN[12]);
								} else {
									c7 = MdShared.LPAD(cPre, piWLIN[12]);
								}
								if (piWLIN[13] != 0) {
									c7 = c7 + " ";
								}
							}
							if (pcIUnd.trim().equals("1")) {
								c8 = rdr1.getString(7).trim();

								if (c8.length() > piWLIN[14]) {
									c8 = c8.substring(0, piWLIN[14]);
								} else {
									c8 = MdShared.LPAD(c8, piWLIN[14]);
								}
								if (piWLIN[15] != 0) {
									c8 = c8 + " ";
								}
							}

							cLinea = c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8;

							// Every line is forced to exactly 60 characters, plus the 6-space
							// margin, to match the header rules.
							if (cLinea.length() > 60) {
								cLinea1 = cLinea.substring(0, 60);
							} else {
								cLinea1 = MdShared.RPAD(cLinea, 60);
							}

							escposPrinter.printNormal("      " + cLinea1 + "\n");

							iLin = iLin + 1;

							// fdImpo is added for every row, TZ and M rows included.
							dSumSig = dSumSig + rdr1.getFloat(12);

							if (piRetardoBTli != 0) {
								Retardo(piRetardoBTli);
							}
						} while (rdr1.moveToNext());
					}
					rdr1.close();

					// The total line is left out when the sum is exactly zero.
					if (dSumSig != 0) {
						c1 = " TOTAL REGULARIZACION " + fFormataImp(dSumSig, piUSUImp, 2);
						c1 = MdShared.LPAD(c1, 59) + " ";
						escposPrinter.printNormal("      " + c1 + "\n");
						iLin = iLin + 1;
					}

					Retardo(piRetardoBT);

					/* Expulsa una página */
					escposPrinter.lineFeed(4);
					escposPrinter.cutPaper();
					// This flag is set only after the paper cut succeeds.
					plImprimiendo = true;

				}
			} catch (NullPointerException e) {
				// Code 7 marks a NullPointerException during printing and code 8 any other
				// exception; both map to the same stage text below.
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			} catch (Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}

			// The result is always null and onPostExecute ignores it.
			return null;
		} // fin doInBack

		protected void onPostExecute(Integer bytes) {
			String cMensa1 = "";
			Retardo(piRetardoBT);
			progress.dismiss();

			String cMensa = pcERROR_MENS;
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

			// A dialog appears only when there is a message; an error code alone shows nothing.
			if (!cMensa.trim().equals("")) {
				AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
			}

		}

	}

}
