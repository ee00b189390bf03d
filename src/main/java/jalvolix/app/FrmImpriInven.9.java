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

public class FrmImpriInven extends Activity implements ReceiveListener{
    private ProgressDialog progress;
    private ESCPOSPrinter escposPrinter;
    BluetoothSocket mmSocket;
    private String pcWTITU;
    private final int[] piWLIN;

    private String pcIDes;
    private String pcIExi;
    private String pcIImp;
    private String pcITar;
    private String pcIAgr;
    private String pcIRes;
    private String pcIUnd;
    private String pcAdemas = "";
    
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plImprimiendo = false;
    private int piRetardoBT;
    private int piRetardoBTli;
    private int piUSUImp;

    /**
     * Background job that prints the inventory listing from the TmpImp rows to the ESC/POS
     * printer, with a progress dialog shown while it runs.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... Mensajes) {
            String cIntro = "Imprimiendo ";
            String cMens1 = "";
            String cMens2 = "";
            String cMens3 = "";
            boolean lInicio = true;
            float dSumSig = 0;
            Cursor rdr1;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            int iRegLeido = 0;
            int iLin = 0;
            boolean lYa = false;

            escposPrinter = new ESCPOSPrinter();

            try {
                // If a message is already set from an earlier stage, nothing is printed and
                // onPostExecute reports that message.
                if (!pcERROR_MENS.trim().equals("")) { return null; }
                Retardo(piRetardoBT);

                CargaCABEBT();

                // Columns by index: 0 fcImpTip, 1 fiImpLin, 2 fcImpCond, 3 fcImpTx, 4 fcImpT1, 5
                // fcImpT2, 6 fcImpT4, 7 fcImpT5, 8 fcImpT6, 9 fcImpT7, 10 fcImpT8, 11 fcImpT9, 12
                // fdImpo. The column reads below depend on this order.
                String sus1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" + "ORDER BY fcImpTip, fiImpLin";
                rdr1 = dbT.rawQuery(sus1, null);
                if (rdr1.moveToFirst()) {
                    do {
                        // The header is printed once, before the first row. If the query returns
                        // no rows, there is no header and no total, but paper is still fed and
                        // cut.
                        if (lInicio == true) {
                            lInicio = false;
                            // 21 spaces, 18 characters of title and 21 spaces make the
                            // 60-character body width used by every line.
                            cMens1 = MdShared.Repite(" ",21) + "LISTADO INVENTARIO" + MdShared.Repite(" ",21);
                            escposPrinter.printNormal("      " + cMens1 + "\n");
                            iLin += 1;
                            cMens1 = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                            // Padded to 59 plus one space, which gives 60 characters, the same as
                            // the other lines.
                            cMens1 = MdShared.LPAD(cMens1, 59) + " ";
                            escposPrinter.printNormal("      " + cMens1 + "\n");
                            iLin += 1;
                            cMens1 = pcWTITU;
                            cMens2 = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + cMens2 + "\n");
                            escposPrinter.printNormal("      " + cMens1 + "\n");
                            cMens2 = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + cMens2 + "\n");
                            iLin += 1;
                            if (piRetardoBTli != 0) { Retardo(piRetardoBTli); }
                        }
                        cMens1 = "";
                        cMens2 = "";
                        cMens3 = "";
                        String cMens4 = "";
                        String cMens5 = "";
                        String cMens6 = "";
                        String cMens7 = "";
                        String cMens8 = "";
                        // Column 2 (fcImpCond) chooses between an article line and a lot line.
                        // Both fill the same first two column slots.
                        if (!rdr1.getString(2).trim().equals("TZ")) {
                            // piWLIN holds width and separator pairs. An even index is a column
                            // width, and a nonzero value at the next odd index adds one space
                            // after that column. A width of 0 at index 0 drops the code column.
                            if (piWLIN[0] != 0) {
                                cMens1 = rdr1.getString(4).trim();
                                // Longer values are cut to the width, and shorter ones are padded.
                                // With a width of 8, "ABCDEFGHIJ" becomes "ABCDEFGH".
                                if (cMens1.length() > piWLIN[0]) {
                                    cMens1 = cMens1.substring(0, piWLIN[0]);
                                } else {
                                    cMens1 = MdShared.RPAD(cMens1, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) { cMens1 = cMens1 + " "; }

                            // Each optional column is printed only when its flag is exactly "1"
                            // after trimming.
                            if (pcIDes.trim().equals("1")) {
                                cMens2 = rdr1.getString(5).trim();
                                if (cMens2.length() > piWLIN[2]) {
                                    cMens2 = cMens2.substring(0, piWLIN[2]);
                                } else {
                                    cMens2 = MdShared.RPAD(cMens2, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) { cMens2 = cMens2 + " "; }
                            }
                        } else {
                            // Lot line: blank code column and lot details in the description column
                            if (piWLIN[0] != 0) { cMens1 = MdShared.Repite(" ",piWLIN[0]); }
                            if (piWLIN[1] != 0) { cMens1 = cMens1 + " "; }
                            cMens2 = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals("")) { cMens2 = cMens2 + " Cad:" + rdr1.getString(4).trim(); }
                            if (!rdr1.getString(5).trim().equals("")) { cMens2 = cMens2 + " Con:" + rdr1.getString(5).trim(); }
                            if (!rdr1.getString(10).trim().equals("")) { cMens2 = cMens2 + " Env:" + rdr1.getString(10).trim(); }
                            if (!rdr1.getString(11).trim().equals("")) { cMens2 = cMens2 + " Fab:" + rdr1.getString(11).trim(); }
                            if (cMens2.length() > piWLIN[2]) {
                                cMens2 = cMens2.substring(0, piWLIN[2]);
                            } else {
                                cMens2 = MdShared.RPAD(cMens2, piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) { cMens2 = cMens2 + " "; }
                        }
                        
                        // These columns are padded with LPAD, while the text columns above use
                        // RPAD.
                        if (pcIExi.trim().equals("1")) {
                            cMens3 = rdr1.getString(6).trim();
                            if (cMens3.length() > piWLIN[4]) {
                                cMens3 = cMens3.substring(0, piWLIN[4]);
                            } else {
                                cMens3 = MdShared.LPAD(cMens3, piWLIN[4]);
                            }   
                            if (piWLIN[5] != 0) { cMens3 = cMens3 + " "; }
                        }
                        if (pcIAgr.trim().equals("1")) {
                            cMens4 = rdr1.getString(8).trim();
                            if (cMens4.length() > piWLIN[6]) {
                                cMens4 = cMens4.substring(0, piWLIN[6]);
                            } else {
                                cMens4 = MdShared.LPAD(cMens4, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) { cMens4 = cMens4 + " "; }
                        }
                        if (pcIRes.trim().equals("1")) {
                            cMens5 = rdr1.getString(9).trim();
                            if (cMens5.length() > piWLIN[8]) {
                                cMens5 = cMens5.substring(0, piWLIN[8]);
                            } else {
                                cMens5 = MdShared.LPAD(cMens5, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) { cMens5 = cMens5 + " "; }
                        }
                        if (pcITar.trim().equals("1")) {
                            cMens6 = rdr1.getString(10).trim();
                            if (cMens6.length() > piWLIN[10]) {
                                cMens6 = cMens6.substring(0, piWLIN[10]);
                            } else {
                                cMens6 = MdShared.LPAD(cMens6, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) { cMens6 = cMens6 + " "; }
                        }
                        if (pcIImp.trim().equals("1")) {
                            cMens7 = rdr1.getString(11).trim();
                            if (cMens7.length() > piWLIN[12]) {
                                cMens7 = cMens7.substring(0, piWLIN[12]);
                            } else {
                                cMens7 = MdShared.LPAD(cMens7, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) { cMens7 = cMens7 + " "; }
                        }
                        if (pcIUnd.trim().equals("1")) {
                            cMens8 = rdr1.getString(7).trim();
                            if (cMens8.length() > piWLIN[14]) {
                                cMens8 = cMens8.substring(0, piWLIN[14]);
                            } else {
                                cMens8 = MdShared.LPAD(cMens8, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) { cMens8 = cMens8 + " "; }
                        }

                        // A pending pcAdemas prefix comes first. The whole line is then forced to
                        // exactly 60 characters, so the columns are cut at the right edge if their
                        // widths add up to more than that.
                        cMens1 = pcAdemas + cMens1 + cMens2 + cMens3 + cMens4 + cMens5 + cMens6 + cMens7 + cMens8;
                        if (cMens1.length() > 60) {
                            cMens1 = cMens1.substring(0, 60);
                        } else {
                            cMens1 = MdShared.RPAD(cMens1, 60);
                        }

                        try {
                            escposPrinter.printNormal("      " + cMens1 + "\n");
                            // Records the fiImpLin of the last row that printed, for use by the
                            // reconnect path.
                            iRegLeido = rdr1.getInt(1);

                            pcAdemas = "";
                        } catch (Exception err) {
                            // Print failed: reconnect the socket and re-read the lines
                            pcAdemas = "Reconnect";
                            mmSocket.connect();

                            rdr1.close();
                            rdr1 = dbT.rawQuery(sus1, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    // lYa is set when a row with line number iRegLeido - 3 exists
                                    // in the re-read result.
                                    if (rdr1.getInt(1) == iRegLeido - 3) {
                                        lYa = true;
                                    }
                                } while (rdr1.moveToNext());
                            }
                        }
                        
                        // Only when lYa is false is the row counted and its fdImpo added to the
                        // total.
                        if (!lYa) {
                            iLin += 1;
                            dSumSig += rdr1.getFloat(12);
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        } 
                        lYa = false;
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
                
                // The total line is left out when the fdImpo values add up to zero.
                if (dSumSig != 0) {
                    String cFor = fFormataImp(dSumSig, piUSUImp, 2);
                    cMens1 = " TOTAL INVENTARIO " + cFor;
                    cMens1 = MdShared.LPAD(cMens1, 59) + " ";
                    escposPrinter.printNormal("      " + cMens1 + "\n");
                    iLin += 1;
                }

                if (piRetardoBTli != 0) { Retardo(piRetardoBTli); }

                // Four blank lines are fed before the paper is cut.
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // This is set only when the run gets through the cut without an exception.
                plImprimiendo = true;
            } catch(NullPointerException eNP) {
                // Codes 7 and 8 are shown in onPostExecute as "(Imprimiendo en dispositivo)".
                piERROR_CODE = 7;
                pcERROR_MENS = cIntro + eNP.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = cIntro + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa;
            String cMensa1 = "";

            progress.dismiss();
            Retardo(piRetardoBT);
                
            cMensa = pcERROR_MENS;
            if (!cMensa.trim().equals("")) {
                // The code only picks the stage label. A code not listed here leaves the label
                // empty, and the message is still shown.
                switch (piERROR_CODE) {
                    case 3:
                    case 4: {
                        cMensa1 = "(Buscando dispositivo)";
                        break;
                    }
                    case 5:
                    case 6: {
                        cMensa1 = "(Abriendo dispositivo)";
                        break;
                    }
                    case 7:
                    case 8: {
                        cMensa1 = "(Imprimiendo en dispositivo)";
                        break;
                    }
                    case 9: {
                        cMensa1 = "(Cerrando dispositivo)";
                        break;
                    }
                }
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);
            }
        }
    }
}
