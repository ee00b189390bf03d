package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener {
    private ProgressDialog progress;

    private String pcIExi, pcIAgr, pcIRes, pcITar, pcIImp, pcIUnd, pcIDes;
    private int piUSUImp;
    private int piRetardoBT, piRetardoBTli;
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;

    private String pcAdemas = "";
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;

    private String pcWTITU;
    /**
     * Read in pairs: an even index holds a column width and the next odd index, when not 0, adds
     * one separator space after that column. Indexes 0 to 15 cover article, description,
     * existence, the T6, T7, T8 and T9 columns, and units.
     */
    private final int [] piWLIN;

    /**
     * Shows the same dialog, which cannot be cancelled, as ImprimiendoBT_1 before it runs.
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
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
    }

    /**
     * Writes the inventory listing from TmpImp to the Bluetooth output stream off the UI thread,
     * while a dialog the user cannot cancel blocks the screen.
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
        protected Integer doInBackground(String... params) {
            String cQuery = "";
            String cLeount = "Imprimiendo ";
            String cStr = "";
            String cTipol = "" ;
            String cDescri = "" ;
            String cConEqui = "" ;
            String cEnvase = "" ;
            String cAlmac = "" ;
            String cExist = "" ;
            String cFabrica = "";
            String cUdsMed = "";
            float dSumSig = 0 ;
            boolean lPrimera = true ;
            boolean lRepe = false ;
            int iAyuda = 0;
            int iLeg = 0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT=myBBTAdapter.getWritableDatabase();

            try {
                // A message left by an earlier step stops the task before anything is written. The
                // message is kept so onPostExecute reports it.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }
                // Waits piRetardoBT before the first write to the device.
                Retardo(piRetardoBT);
                CargaCABEBT() ;
                // The ORDER BY sorts by fcImpTip first, so all L rows print before M rows, and M
                // rows before TZ rows, each group in fiImpLin order.
                cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, " +
                        "fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR " +
                        "TmpImp.fcImpTip = 'M' OR " +
                        "TmpImp.fcImpTip = 'TZ'"+"ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                cLeount = "Imprimiendo " ;
                // With no rows, neither the header nor the total is printed, and only the blank
                // feed lines go out.
                if (rdr1.moveToFirst()) {
                    // rdr1 is never null inside the loop. It ends only through the break when
                    // moveToNext fails.
                    while (rdr1 != null) {
                        if (lPrimera == true) {
                            lPrimera = false ;
                            // 21 spaces, the 18-character title and 21 more spaces make exactly 60
                            // columns, which centres the title.
                            cStr = MdShared.Repite(" ",21)+"LISTADO INVENTARIO"+MdShared.Repite(" ",21);
                            cStr = "     "+cStr ; //Margen izquierdo
                            mmOutputStream.write((cStr + "\n").getBytes()); iAyuda++;
                            cStr = "Fecha :" + FrmImpriInven.getFechaActual() + "  " + FrmImpriInven.getHoraActual();
                            cStr = "     "+cStr ; //Margen izquierdo
                            // Left-padded to 59 and followed by one space, so the date and time
                            // end at column 59 of the 60.
                            cStr = MdShared.LPAD(cStr, 59) + " ";
                            mmOutputStream.write((cStr + "\n").getBytes()); iAyuda++;
                            cTipol = pcWTITU;
                            cTipol = "     "+cTipol ; //Margen izquierdo
                            cStr = MdShared.Repite("-",60) ;
                            cStr = "     "+cStr ; //Margen izquierdo
                            mmOutputStream.write((cStr + "\n").getBytes());
                            mmOutputStream.write((cTipol + "\n").getBytes());
                            cStr = MdShared.Repite("-",60) ;
                            cStr = "     "+cStr ; //Margen izquierdo
                            mmOutputStream.write((cStr + "\n").getBytes());
                            iAyuda++;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }

                        cConEqui = "";
                        cTipol = "";
                        cDescri = "" ;
                        cEnvase = "";
                        cUdsMed = "";
                        cAlmac = "";
                        cExist = "";
                        cFabrica = "";
                        // Column 2 (fcImpCond) decides the layout, not fcImpTip. A TZ row leaves
                        // the article column blank and always prints the lot text, whatever pcIDes
                        // is set to.
                        if (rdr1.getString(2).trim().equals("TZ")) {
                            // Linea de desglose del lote: dejamos en blanco el hueco del articulo
                            if (piWLIN[0] != 0) {
                                cTipol = MdShared.Repite(" ", piWLIN[0]);
                            }
                            if (piWLIN[1] != 0) {
                                cTipol += " ";
                            }
                            cDescri = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals("")) {
                                cDescri += " Cad:" + rdr1.getString(4).trim();
                            }
                            if (!rdr1.getString(5).trim().equals("")) {
                                cDescri += " Con:" + rdr1.getString(5).trim();
                            }
                            if (!rdr1.getString(10).trim().equals("")) {
                                cDescri += " Env:" + rdr1.getString(10).trim();
                            }
                            if (!rdr1.getString(11).trim().equals("")) {
                                cDescri += " Fab:" + rdr1.getString(11).trim();
                            }
                            // The lot text can run long once the Cad, Con, Env and Fab parts are
                            // added, so it is cut to the description width.
                            if (cDescri.length() > piWLIN[2]) {
                                cDescri = cDescri.substring(0, piWLIN[2]);
                            } else {
                                cDescri = MdShared.RPAD(cDescri, piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) {
                                cDescri += " ";
                            }
                        } else {
                            // Articulo y, si procede, su descripcion...
                            if (piWLIN[0] != 0) {
                                cStr = rdr1.getString(4).trim();
                                if (cStr.length() > piWLIN[0]) {
                                    cTipol = cStr.substring(0, piWLIN[0]);
                                } else {
                                    cTipol = MdShared.RPAD(cStr, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) {
                                cTipol += " ";
                            }
                            if (pcIDes.trim().equals("1")) {
                                cDescri = rdr1.getString(5).trim();
                                if (cDescri.length() > piWLIN[2]) {
                                    cDescri = cDescri.substring(0, piWLIN[2]);
                                } else {
                                    cDescri = MdShared.RPAD(cDescri, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    cDescri += " ";
                                }
                            }
                        }
                        // Each optional column prints only when its flag is exactly "1" after
                        // trimming. Otherwise it adds nothing to the line, not even blanks.
                        if (pcIExi.trim().equals("1")) {
                            cStr = rdr1.getString(6).trim() ;
                            if (cStr.length() > piWLIN[4]) {
                                cExist = cStr.substring(0, piWLIN[4]);
                            } else {
                                cExist = MdShared.LPAD(cStr, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) {
                                cExist += " ";
                            }
                        }
                        if (pcIAgr.trim().equals("1")) {
                            cStr = rdr1.getString(8).trim() ;
                            if (cStr.length() > piWLIN[6]) {
                                cAlmac = cStr.substring(0, piWLIN[6]);
                            } else {
                                cAlmac = MdShared.LPAD(cStr, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) {
                                cAlmac += " ";
                            }
                        }
                        if (pcIRes.trim().equals("1")) {
                            cStr = rdr1.getString(9).trim() ;
                            if (cStr.length() > piWLIN[8]) {
                                cConEqui = cStr.substring(0, piWLIN[8]);
                            } else {
                                cConEqui = MdShared.LPAD(cStr, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) {
                                cConEqui += " ";
                            }
                        }
                        if (pcITar.trim().equals("1")) {
                            cStr = rdr1.getString(10).trim() ;
                            if (cStr.length() > piWLIN[10]) {
                                cEnvase = cStr.substring(0, piWLIN[10]);
                            } else {
                                cEnvase = MdShared.LPAD(cStr, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) {
                                cEnvase += " ";
                            }
                        }
                        if (pcIImp.trim().equals("1")) {
                            cStr = rdr1.getString(11).trim();
                            if (cStr.length() > piWLIN[12]) {
                                cFabrica = cStr.substring(0, piWLIN[12]);
                            } else {
                                cFabrica = MdShared.LPAD(cStr, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) {
                                cFabrica += " ";
                            }
                        }
                        if (pcIUnd.trim().equals("1")) {
                            cStr = rdr1.getString(7).trim();
                            if (cStr.length() > piWLIN[14]) {
                                cUdsMed = cStr.substring(0, piWLIN[14]);
                            } else {
                                cUdsMed = MdShared.LPAD(cStr, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) {
                                cUdsMed += " ";
                            }
                        }

                        cStr = pcAdemas + cTipol + cDescri + cExist + cAlmac + cConEqui + cEnvase + cFabrica+cUdsMed;
                        // Every detail line is cut or padded to exactly 60 columns, then given a
                        // 5-space margin, so 65 characters go out before the newline. For example,
                        // 9 chars of "Reconnect" plus 55 chars of columns give 64, which is cut to
                        // 60.
                        if (cStr.length() > 60) {
                            cStr = cStr.substring(0, 60);
                        } else {
                            cStr = MdShared.RPAD(cStr, 60);
                        }
                        try {
                            cStr = "     "+cStr ; //Margen izquierdo
                            mmOutputStream.write((cStr + "\n").getBytes());
                            // iLeg advances only after a write succeeds, so the rescan after a
                            // reconnect measures from the last line that reached the printer.
                            iLeg=rdr1.getInt(1);
                            pcAdemas=""; // Si todo va bien quitamos la pcAdemas si la hubiera
                        } catch (Exception ex1) {
                            // The marker is put at the start of the next printed line, ahead of
                            // the article column, and counts toward its 60 columns.
                            pcAdemas = "Reconnect"; // Marca que sale en la siguiente linea impresa
                            // mmSocket is reconnected but mmOutputStream is not fetched again, so
                            // later writes still go through the same stream object.
                            mmSocket.connect();
                            rdr1.close();
                            rdr1 = dbT.rawQuery(cQuery, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    // The cursor is scanned again after the reconnect, and lRepe
                                    // is set only if some row has fiImpLin exactly three below
                                    // iLeg, the line number of the last row written. The scan
                                    // leaves the cursor past its last row, so the moveToNext check
                                    // below ends the loop.
                                    if (rdr1.getInt(1) == iLeg-3) {
                                        lRepe=true;
                                    }
                                } while (rdr1.moveToNext());
                            }
                        }
                        if (lRepe) {
                            // Cleared so that later rows are counted and summed again.
                            lRepe=false; // Para que no se quede en bucle infinito
                        } else {
                            iAyuda++;
                            // Only rows that were not flagged as repeated add fdImpo (column 12)
                            // to the inventory total.
                            dSumSig += rdr1.getFloat(12);
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }

                        if (!rdr1.moveToNext()) {
                            break;
                        }
                    }
                }
                rdr1.close();
                // A zero sum prints no total line. This also happens when every fdImpo is 0.
                if (dSumSig != 0) {
                    cTipol = " TOTAL INVENTARIO " + fFormataImp(dSumSig, piUSUImp, 2);
                    cTipol = MdShared.LPAD(cTipol, 59)+" ";
                    cTipol = "     "+cTipol ; //Margen izquierdo
                    mmOutputStream.write((cTipol + "\n").getBytes()); iAyuda++;
                }

                if (piRetardoBTli != 0) {
                    Retardo(piRetardoBTli);
                }
                // Each string already ends in "\n" and another is added, so the three writes feed
                // six blank lines.
                cStr=MdShared.Repite(" ",60)+"\n" ;
                mmOutputStream.write((cStr + "\n").getBytes());
                cStr=MdShared.Repite(" ",60)+"\n" ;
                mmOutputStream.write((cStr + "\n").getBytes());
                cStr=MdShared.Repite(" ",60)+"\n" ;
                mmOutputStream.write((cStr + "\n").getBytes());
                // Both flags are set only after the whole listing has been written without an
                // exception.
                plEmpieza=true;
                plImprimiendo=true;
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = cLeount + e.getMessage();
                return null;
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = cLeount + e.getMessage();
                return null;
            }
            // The result is always null. onPostExecute decides success from pcERROR_MENS, not from
            // this value.
            return null;
        }
        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa = "", cMensa1 = "";
            progress.dismiss();
            Retardo(piRetardoBT);
            cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 5:
                case 6:
                    cMensa1 = "(Abriendo dispositivo)";
                    break;
                case 9:
                    cMensa1 = "(Cerrando dispositivo)";
                    break;
                case 3:
                case 4:
                    cMensa1 = "(Buscando dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1 = "(Imprimiendo en dispositivo)";
                    break;
            }
            // An empty message means success, and the user is asked to confirm the printout. Codes
            // not in the switch show the error with an empty subtitle.
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }

        }
    }

}
