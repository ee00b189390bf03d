package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmImpriPrecarga extends Activity {
    //Parametros de impresora
    private int piRetardoBT;
    private int piRetardoBTli;
    private int piAge;
    private int piUSUImp;
    /**
     * Column switches: a column is printed only when its value, trimmed, is "1".
     */
    private String pcIAgr;
    private String pcIExi;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private String pcIDes;

    //Impresion
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plImprimiendo = false;
    private ESCPOSPrinter escposPrinter;

    //Impresion Cabecera
    private String pcWTITU = "";
    /**
     * Column layout for the listing: each even index holds a column width and the following odd
     * index, when non-zero, adds one separator space after that column. The pairs are 0/1 code,
     * 2/3 description, 4/5 fcImpT4, 6/7 fcImpT6, 8/9 fcImpT7, 10/11 fcImpT8, 12/13 fcImpT9 and
     * 14/15 fcImpT5.
     */
    private int[] piWLIN = new int[50];

    private ProgressDialog progress;

    /**
     * Prints the precarga listing. The result is always null, so the outcome is reported only
     * through piERROR_CODE, pcERROR_MENS and plImprimiendo.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;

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
            float dSumSig = 0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();

            try {
                // An earlier error message cancels the printout, and onPostExecute then shows that
                // message instead of the confirmation.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                Retardo(piRetardoBT);
                String cLinea, cLinea1, cQuery;
                int iLin = 0;
                boolean lInicio = true;

                // The piWLIN widths and pcWTITU are read only after this call, so it must stay
                // before the loop.
                CargaCABEBT2();

                // Cursor columns: 0 fcImpTip, 1 fiImpLin, 2 fcImpCond, 3 fcImpTx, 4-11
                // fcImpT1..fcImpT9 (T3 absent), 12 fdImpo. Every getString index below depends on
                // this order.
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, " +
                        "fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";

                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    while (true) {
                        // Cabecera del listado, solo antes de la primera linea
                        if (lInicio == true) {
                            lInicio = false;

                            // The agent number is zero-padded to three digits, so 7 prints as
                            // "007".
                            cLinea1 = MdShared.Repite(" ", 9) + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")" + MdShared.Repite(" ", 6);
                            escposPrinter.printNormal(cLinea1 + "\n");
                            iLin = iLin + 1;

                            cLinea1 = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                            cLinea1 = MdShared.LPAD(cLinea1, 47) + " ";
                            escposPrinter.printNormal(cLinea1 + "\n");

                            // 1 + 46 + 1 = 48 characters, the same width as the detail lines.
                            cLinea1 = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(cLinea1 + "\n");
                            iLin = iLin + 1;

                            cLinea1 = pcWTITU;
                            escposPrinter.printNormal(cLinea1 + "\n");

                            cLinea1 = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(cLinea1 + "\n");
                            iLin = iLin + 1;

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }

                        cLinea = "";
                        String cLi1 = "", cLi2 = "", cLi4 = "", cLi5 = "", cLi6 = "", cLi7 = "", cLi8 = "";

                        // Rows whose condition is "TZ" are lot details. The code column is left
                        // blank, and the description column is built from the lot, expiry, Con,
                        // Env and Fab fields instead.
                        if (rdr1.getString(2).trim().equals("TZ")) {
                            if (piWLIN[0] != 0)
                                cLi1 = MdShared.Repite(" ", piWLIN[0]);
                            if (piWLIN[1] != 0)
                                cLi1 = cLi1 + " ";

                            cLi2 = "LOTE:" + rdr1.getString(3).trim();
                            // Each labelled lot field is appended only when it is non-empty. The
                            // result is then cut or padded to the description width.
                            if (!rdr1.getString(4).trim().equals(""))
                                cLi2 = cLi2 + " Cad:" + rdr1.getString(4).trim();
                            if (!rdr1.getString(5).trim().equals(""))
                                cLi2 = cLi2 + " Con:" + rdr1.getString(5).trim();
                            if (!rdr1.getString(10).trim().equals(""))
                                cLi2 = cLi2 + " Env:" + rdr1.getString(10).trim();
                            if (!rdr1.getString(11).trim().equals(""))
                                cLi2 = cLi2 + " Fab:" + rdr1.getString(11).trim();

                            if (cLi2.length() > piWLIN[2]) {
                                cLi2 = cLi2.substring(0, piWLIN[2]);
                            } else {
                                cLi2 = MdShared.RPAD(cLi2, piWLIN[2]);
                            }

                            if (piWLIN[3] != 0)
                                cLi2 = cLi2 + " ";
                        } else {
                            if (piWLIN[0] != 0) {
                                cLi1 = rdr1.getString(4).trim();
                                if (cLi1.length() > piWLIN[0]) {
                                    // A value longer than its width is cut rather than wrapped.
                                    // For example, at width 5, "ABCDEFG" prints as "ABCDE".
                                    cLi1 = cLi1.substring(0, piWLIN[0]);
                                } else {
                                    cLi1 = MdShared.RPAD(cLi1, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0)
                                cLi1 = cLi1 + " ";

                            // The description uses RPAD and the numeric columns further down use
                            // LPAD, so text and figures take opposite alignments.
                            if (pcIDes.trim().equals("1")) {
                                cLi2 = rdr1.getString(5).trim();
                                if (cLi2.length() > piWLIN[2]) {
                                    cLi2 = cLi2.substring(0, piWLIN[2]);
                                } else {
                                    cLi2 = MdShared.RPAD(cLi2, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0)
                                    cLi2 = cLi2 + " ";
                            }
                        }

                        if (pcIExi.trim().equals("1")) {
                            cLi4 = rdr1.getString(6).trim();
                            if (cLi4.length() > piWLIN[4]) {
                                cLi4 = cLi4.substring(0, piWLIN[4]);
                            } else {
                                cLi4 = MdShared.LPAD(cLi4, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0)
                                cLi4 = cLi4 + " ";
                        }

                        if (pcIAgr.trim().equals("1")) {
                            cLi5 = rdr1.getString(8).trim();
                            if (cLi5.length() > piWLIN[6]) {
                                cLi5 = cLi5.substring(0, piWLIN[6]);
                            } else {
                                cLi5 = MdShared.LPAD(cLi5, piWLIN[6]);
                            }

                            if (piWLIN[7] != 0) {
                                cLi5 = cLi5 + " ";
                            }
                        }

                        if (pcIRes.trim().equals("1")) {
                            cLi6 = rdr1.getString(9).trim();
                            if (cLi6.length() > piWLIN[8]) {
                                cLi6 = cLi6.substring(0, piWLIN[8]);
                            } else {
                                cLi6 = MdShared.LPAD(cLi6, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0)
                                cLi6 = cLi6 + " ";
                        }

                        if (pcITar.trim().equals("1")) {
                            cLi7 = rdr1.getString(10).trim();
                            if (cLi7.length() > piWLIN[10]) {
                                cLi7 = cLi7.substring(0, piWLIN[10]);
                            } else {
                                cLi7 = MdShared.LPAD(cLi7, piWLIN[10]);
                            }

                            if (piWLIN[11] != 0) {
                                cLi7 = cLi7 + " ";
                            }
                        }

                        if (pcIImp.trim().equals("1")) {
                            cLi8 = rdr1.getString(11).trim();
                            if (cLi8.length() > piWLIN[12]) {
                                cLi8 = cLi8.substring(0, piWLIN[12]);
                            } else {
                                cLi8 = MdShared.LPAD(cLi8, piWLIN[12]);
                            }

                            if (piWLIN[13] != 0) {
                                cLi8 = cLi8 + " ";
                            }
                        }

                        if (pcIUnd.trim().equals("1")) {
                            String cis9 = rdr1.getString(7).trim();

                            if (cis9.length() > piWLIN[14]) {
                                cis9 = cis9.substring(0, piWLIN[14]);
                            } else {
                                cis9 = MdShared.LPAD(cis9, piWLIN[14]);
                            }

                            if (piWLIN[15] != 0)
                                cis9 = cis9 + " ";
                            // Units are appended to cLi8, so they print after the importe column.
                            // When pcIImp is off, cLi8 holds only the units.
                            cLi8 = cLi8 + cis9;
                        }

                        cLinea = cLi1 + cLi2 + cLi4 + cLi5 + cLi6 + cLi7 + cLi8;

                        // Every detail line is forced to exactly 48 characters, so extra columns
                        // are lost instead of spilling onto a new line.
                        if (cLinea.length() > 48) {
                            cLinea1 = cLinea.substring(0, 48);
                        } else {
                            cLinea1 = MdShared.RPAD(cLinea, 48);
                        }
                        escposPrinter.printNormal(cLinea1 + "\n");
                        iLin = iLin + 1;

                        // fdImpo is summed for every row, including the TZ lot rows.
                        dSumSig += rdr1.getFloat(12);

                        // Zero disables the per-line pause. An interrupt here is caught below as
                        // error code 8.
                        if (piRetardoBTli != 0)
                            Thread.sleep(piRetardoBTli);
                        if (rdr1.moveToNext() == false) {
                            break;
                        }
                    }
                }
                rdr1.close();

                // A total that sums to zero, including the case of no rows, prints no total line.
                if (dSumSig != 0) {
                    cLinea1 = " TOTAL PRECARGA" + fFormataImp(dSumSig, piUSUImp, 2);
                    // Padding to 47 and adding one space gives the 48-character line width.
                    cLinea1 = MdShared.LPAD(cLinea1, 47) + " ";
                    escposPrinter.printNormal(cLinea1 + "\n");
                    iLin = iLin + 1;
                }

                Retardo(piRetardoBT);

                //LINEAS finales en blanco
                cLinea1 = " " + MdShared.Repite(" ", 46) + " ";
                escposPrinter.printNormal(cLinea1 + "\n");
                escposPrinter.printNormal(cLinea1 + "\n");
                escposPrinter.printNormal(cLinea1 + "\n");
                escposPrinter.printNormal(cLinea1 + "\n");
                escposPrinter.printNormal(cLinea1 + "\n");
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // This is set only when everything up to the paper cut completed without an
                // exception.
                plImprimiendo = true;

            } catch (NullPointerException e) {
                // Both 7 and 8 map to the same "(Imprimiendo en dispositivo)" suffix in
                // onPostExecute.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            Retardo(piRetardoBT);
            progress.dismiss();

            String cMensa = pcERROR_MENS;
            // Codes with no case here leave the suffix empty, but the error message is still
            // shown.
            switch (piERROR_CODE) {
                case 9: {
                    cMensa1 = "(Cerrando dispositivo)";
                }
                break;
                case 8:
                case 7: {
                    cMensa1 = "(Imprimiendo en dispositivo)";
                }
                break;
                case 6:
                case 5: {
                    cMensa1 = "(Abriendo dispositivo)";
                }
                break;
                case 4:
                case 3: {
                    cMensa1 = "(Buscando dispositivo)";
                }
                break;
            }

            // The error message, not the code, decides between the error notice and the completion
            // confirmation.
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }
}
