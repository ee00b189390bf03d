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
 * Screen that prints the regularization listing on an ESC/POS printer. The text is laid out for a
 * 48-character line.
 */
public class FrmImpriRegula extends Activity {


    private String  pcITar, pcIUnd, pcIImp, pcIExi, pcIDes, pcIAgr, pcIRes, pcWTITU = "", pcERROR_MENS = "", pcFechaRegularizacion;
    private Integer piERROR_CODE = 0;
    private int piRetardoBT, piRetardoBTli, piUSUImp;
    /**
     * Column layout read in pairs. Even slots hold a column width and odd slots flag one trailing
     * space. Slots 0 to 15 cover reference, description, stock, grouping, date, tariff, imported
     * and units.
     */
    private int[] piWLIN = new int[50];

    /**
     * Becomes true only after the paper has been cut, so any early return or exception leaves it
     * false.
     */
    private boolean plImprimiendo = false;

    private ProgressDialog progress;
    private ESCPOSPrinter escposPrinter;


    // *** llamada tareas asincronas ***
    private class ImprimiendoBT3 extends AsyncTask<String,Integer,Integer> {

        /**
         * Runs the printing off the UI thread. The outcome is reported through pcERROR_MENS and
         * piERROR_CODE, not through the result value.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute(){
            // progress is only used here, never created, so it must exist before the task is
            // executed.
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // No se cancela
            progress.setIndeterminate(true);
            progress.show();
        }


        @Override
        protected Integer doInBackground(String... cota) {
            String cQuery, c1, cLinea, cBlancos;
            String c11, c2, c3, c4, c5, c6, c7, c8;
            Cursor rdr1;
            int iPag, iLin;
            float dSumSig;

            c1 = "";
            iLin = 0;
            iPag = 0;
            dSumSig = 0.0F;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            boolean lCierto = true, lInicio = true;

            escposPrinter = new ESCPOSPrinter();

            try {
                // Evita codigos de error heredados
                if (pcERROR_MENS.trim().equals("") == false) {
                    return null;
                }

                // Se espera hasta fin de proceso de cola
                Retardo(piRetardoBT);

                // ***  Carga cabecera ***
                CargaCABEBT2();


                // Columns are read by position below: 2 is the row condition, 3 to 11 the text
                // fields, and 12 the amount. Reordering the SELECT list shifts every field.
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "
                         + "FROM TmpImp "
                         + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
                         + "ORDER BY fcImpTip, fiImpLin";

                rdr1 = dbT.rawQuery(cQuery, null);

                // Recorre cada linea
                if (rdr1.moveToFirst()) {
                    while (true) {

                        // lInicio is cleared on the first row, so the header prints once. With no
                        // rows, neither header nor lines are printed.
                        if (lInicio == lCierto) {
                            lInicio = false;
                            ++iPag;
                            // *** cabeza ***
                            c11 = MdShared.Repite(" ", 13) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 13);
                            escposPrinter.printNormal(c11 + "\n");
                            ++iLin;

                            c11 = "Fecha :" + pcFechaRegularizacion.trim();
                            // para imprimir a la derecha, pues mete schar finales
                            c11 = MdShared.LPAD(c11,47) + " ";
                            escposPrinter.printNormal(c11 + "\n");

                            c11 = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(c11 + "\n");
                            ++iLin;

                            c11 = pcWTITU;          // Titulo
                            escposPrinter.printNormal(c11 + "\n");
                            c11 = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(c11 + "\n");
                            ++iLin;

                            // A zero per-line delay skips the pause entirely.
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }

                        // Inicia cada linea
                        c11 = c1;
                        c2 = c1;
                        c3 = c1;
                        c4 = c1;
                        c5 = c1;
                        c6 = c1;
                        c7 = c1;
                        c8 = c1;


                        // Rows whose condition is TZ are lot lines. The reference column becomes
                        // blanks and the description carries the lot code plus whichever lot
                        // fields are not empty.
                        if (rdr1.getString(2).trim().equals("TZ") == true) {

                            // c11 = blancos + Espacio
                            if (piWLIN[0] != 0) {
                                // With width 0 the reference slot stays empty and only the
                                // separator flag can add a space.
                                c11 = MdShared.Repite(" ", piWLIN[0]);
                            }
                            if (piWLIN[1] != 0) {
                                c11 = c11 + " ";
                            }

                            // en el campo de descripcion ponemos el Lote y sus datos
                            c2 = "LOTE:" + rdr1.getString(3).trim();
                            if (rdr1.getString(4).trim().equals(c1) == false) {
                                c2 = c2 + " Cad:" + rdr1.getString(4).trim();
                            }
                            if (rdr1.getString(5).trim().equals(c1) == false) {
                                c2 = c2 + " Con:" + rdr1.getString(5).trim();
                            }
                            if (rdr1.getString(10).trim().equals(c1) == false) {
                                c2 = c2 + " Env:" + rdr1.getString(10).trim();
                            }
                            if (rdr1.getString(11).trim().equals(c1) == false) {
                                c2 = c2 + " Fab:" + rdr1.getString(11).trim();
                            }
                            // Ajusta la descripcion al tamaño marcado
                            if (c2.length() > piWLIN[2]) {
                                c2 = c2.substring(0, piWLIN[2]);
                            } else {
                                c2 = MdShared.RPAD(c2, piWLIN[2]);
                            }
                            // Espacio final
                            if (piWLIN[3] != 0) {
                                c2 = c2 + " ";
                            }


                        } else {
                            if (piWLIN[0] != 0) {
                                String cReferencia = rdr1.getString(4).trim();
                                if (cReferencia.length() > piWLIN[0]) {
                                    c11 = cReferencia.substring(0, piWLIN[0]);
                                } else {
                                    c11 = MdShared.RPAD(cReferencia, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) {
                                c11 = c11 + " ";
                            }

                            // Si es 1 muestra la descripcion del articulo
                            if (pcIDes.trim().equals("1") == true) {
                                String cDescripcion = rdr1.getString(5).trim();
                                if (cDescripcion.length() > piWLIN[2]) {
                                    c2 = cDescripcion.substring(0, piWLIN[2]);
                                } else {
                                    c2 = MdShared.RPAD(cDescripcion, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    c2 = c2 + " ";
                                }
                            }
                        }

                        // Si es 1 muestra la existencia del articulo
                        if (pcIExi.trim().equals("1") == true) {
                            // Numeric-looking columns are padded on the left, so values line up on
                            // the right.
                            c3 = rdr1.getString(6).trim();
                            if (c3.length() > piWLIN[4]) {
                                c3 = c3.substring(0, piWLIN[4]);
                            } else {
                                c3 = MdShared.LPAD(c3, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) {
                                c3 = c3 + " ";
                            }
                        }


                        // Si es 1 muestra el Codigo de Agrupacion del articulo
                        if (pcIAgr.trim().equals("1") == true) {
                            String cCodigoAgrupacion = rdr1.getString(8).trim();
                            if (cCodigoAgrupacion.length() > piWLIN[6]) {
                                c4 = cCodigoAgrupacion.substring(0, piWLIN[6]);
                            } else {
                                c4 = MdShared.LPAD(cCodigoAgrupacion, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) {
                                c4 = c4 + " ";
                            }
                        }

                        // Si es 1 muestra la Fecha Regularizacion del articulo
                        if (pcIRes.trim().equals("1") == true) {
                            String cFechaRegularizacionExtraida = rdr1.getString(9).trim();
                            if (cFechaRegularizacionExtraida.length() > piWLIN[8]) {
                                c5 = cFechaRegularizacionExtraida.substring(0, piWLIN[8]);
                            } else {
                                c5 = MdShared.LPAD(cFechaRegularizacionExtraida, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) {
                                c5 = c5 + " ";
                            }
                        }

                        // Si es 1 muestra la Cantidad Tarifa del articulo
                        if (pcITar.trim().equals("1") == true) {
                            String cCantidadTarifa = rdr1.getString(10).trim();
                            if (cCantidadTarifa.length() > piWLIN[10]) {
                                c6 = cCantidadTarifa.substring(0, piWLIN[10]);
                            } else {
                                c6 = MdShared.LPAD(cCantidadTarifa, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) {
                                c6 = c6 + " ";
                            }
                        }


                        // Si es 1 muestra la Cantidad Importada del articulo
                        if (pcIImp.trim().equals("1") == true) {
                            String cCantidadImportada = rdr1.getString(11).trim();
                            if (cCantidadImportada.length() > piWLIN[12]) {
                                c7 = cCantidadImportada.substring(0, piWLIN[12]);
                            } else {
                                c7 = MdShared.LPAD(cCantidadImportada, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) {
                                c7 = c7 + " ";
                            }
                        }


                        // Si es 1 muestra las unidades del articulo
                        if (pcIUnd.trim().equals("1") == true) {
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


                        // Each column is already fixed width, so column positions do not depend on
                        // the data.
                        cLinea = c11 + c2 + c3 + c4 + c5 + c6 + c7 + c8;


                        // Ajusta la linea a 48 caracteres
                        String cLinea48 = "";
                        // Forces exactly 48 characters. With widths 10+1, 20+1, 8+1, 8+1 the line
                        // is 50 characters and is cut to 48, dropping the last two.
                        if (cLinea.length() > 48) {
                            cLinea48 = cLinea.substring(0, 48);
                        } else {
                            cLinea48 = MdShared.RPAD(cLinea, 48);
                        }


                        escposPrinter.printNormal(cLinea48 + "\n");


                        ++iLin;
                        // Every printed row adds to the total, lot rows included.
                        dSumSig += rdr1.getFloat(12);

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }


                        if (rdr1.moveToNext() == false) {
                            break;
                        }
                    }
                }

                rdr1.close();        // CIERRA LECTOR TABLA TEMPORAL


                // ***  totales ***
                if (dSumSig != 0.0F) {
                    c11 = " TOTAL REGULARIZACION " + fFormataImp(dSumSig, piUSUImp, 2);
                    // para imprimir a la derecha, pues mete schar finales
                    c11 = MdShared.LPAD(c11,47) + " ";
                    escposPrinter.printNormal(c11 + "\n");
                    ++iLin;
                }

                // *** Finaliza impresion ***
                Retardo(piRetardoBT);

                // 1 + 46 + 1 blanks make a full 48-character line. These lines plus the line feeds
                // move the printed text past the cutter.
                cBlancos = " " + MdShared.Repite(" ", 46) + " ";

                escposPrinter.printNormal(cBlancos + "\n");
                escposPrinter.printNormal(cBlancos + "\n");
                escposPrinter.printNormal(cBlancos + "\n");
                escposPrinter.printNormal(cBlancos + "\n");
                escposPrinter.printNormal(cBlancos + "\n");

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // *** Marca impresion efectiva ***
                plImprimiendo = true;


            } catch (NullPointerException myError) {
                // Codes 7 and 8 are shown as a printing-stage error in onPostExecute.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + myError.getMessage();
            } catch (Exception myError1) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + myError1.getMessage();
            }

            // Always null; callers rely on the fields set above.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            String cMensa = "";
            String cMensa1 = "";

            // The progress dialog is dismissed before either dialog is shown, on both paths.
            progress.dismiss();

            cMensa = pcERROR_MENS;

            // Codes 3 to 6 and 9 are not set in this task. Any code without a case leaves the
            // stage text empty.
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
                default:
                    break;
            }

            // le quitan blancos para asegurar lo ocurrido
            if (!cMensa.trim().equals("")) {
                // Muestra mensaje de error y sale
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);

            } else {
                // Pide confirmacion del fin de la impresion
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }
    // *** fin tareas asincronas ***

}
