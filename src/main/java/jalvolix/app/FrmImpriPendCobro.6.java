package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.sewoo.jpos.printer.CPCLPrinter;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

/**
 * Screen that prints the pending-collection document from TmpImp on an ESC/POS printer. Two tasks
 * differ only in layout: ImprimiendoBT3_1 prints a six-space left margin and 60-dash rules, and
 * ImprimiendoBT3 prints no margin, 48-column rules and blank lines before the cut.
 */
public class FrmImpriPendCobro extends Activity implements ReceiveListener {

    private ProgressDialog progress;
    private CPCLPrinter cpclPrinter;
    private ESCPOSPrinter escposPrinter;

    /**
     * piLinYaImp counts the L/M rows printed so far in the current run. The two delays are passed
     * to Retardo: piRetardoBT once before the P–X block, and piRetardoBTli after each header or
     * line row when it is non-zero.
     */
    private int piLinYaImp, piRetardoBT, piRetardoBTli;
    /**
     * Whether an error is shown depends on pcERROR_MENS being non-empty. piERROR_CODE only picks
     * the label added to the warning.
     */
    private Integer piERROR_CODE  = 0;
    private String pcERROR_MENS   = "";
    /**
     * Set true only after the whole document has been sent and the paper cut. Any exception leaves
     * it unchanged.
     */
    private boolean plImprimiendo = false;

    // ================================================================
    // AsyncTask: ImprimiendoBT3_1 - Impresión ESC/POS con margen izquierdo de seis espacios
    // ================================================================
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        /**
         * progress must already exist before execute(). It is not cancelable, so the user cannot
         * dismiss it while the task writes to the printer.
         */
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

            String cQuery, cMensa, cCond;
            int iPag = 0, iOKi, iLin, iCola = 0, iCla;
            float dSumSig = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();
            cpclPrinter   = new CPCLPrinter();

            try {
                piLinYaImp = 0;
                // A C row whose line number equals iCola (8) gets the page appended. iPag is
                // always 1 here, so the suffix is "Pag:01".
                iCola = 8;
                iPag++;
                iOKi = 0;

                // ---------------------------
                // Tipos C, D, F
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F'" +
                        " ORDER BY fcImpTip, fiImpLin";
                Cursor rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        iCla = rdr.getInt(1);
                        cMensa = rdr.getString(3);
                        // A null fcImpTip or fcImpCond makes trim() throw a NullPointerException,
                        // which becomes error code 7. A null fcImpTx is printed as the text "null"
                        // by string concatenation.
                        if (iCla == iCola &&
                                rdr.getString(0).trim().equals("C")) {
                            String cPag = String.format(Locale.getDefault(), "%02d", iPag);
                            cMensa += "Pag:" + cPag;
                        }
                        cCond = rdr.getString(2);
                        // "d" and any unknown condition print the same way. Only "s" adds a rule
                        // under the row, which is 6 + 60 = 66 columns wide.
                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        else if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                            cMensa = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        else {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        iOKi++;
                        // A delay of 0 skips the pause. Rows in the P–X block never get the
                        // per-row pause.
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // ---------------------------
                // Líneas (L, M)
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M'" +
                        " ORDER BY fcImpTip, fiImpLin";
                iLin = 0;
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        // A row prints only if its fiImpLin exceeds the number of L/M rows printed
                        // so far. For example, L rows 1–3 leave the count at 3, so an M row
                        // numbered 1–3 is skipped and M row 4 prints.
                        if (rdr.getInt(1) > piLinYaImp) {
                            cMensa = rdr.getString(3);
                            cCond = rdr.getString(2);
                            if (cCond.trim().equals("d")) {
                                escposPrinter.printNormal("      " + cMensa + "\n");
                            }
                            else if (cCond.trim().equals("s")) {
                                escposPrinter.printNormal("      " + cMensa + "\n");
                                cMensa = MdShared.Repite("-", 60);
                                escposPrinter.printNormal("      " + cMensa + "\n");
                            }
                            else {
                                escposPrinter.printNormal("      " + cMensa + "\n");
                            }
                            // This counts printed rows and does not copy fiImpLin, so gaps in the
                            // numbering shift which later rows pass the filter.
                            piLinYaImp++;
                            iLin++;
                            iOKi++;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig += rdr.getFloat(4);  // Importe de la línea
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // ---------------------------
                // Tipos P-V, X
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'P'" +
                        " OR TmpImp.fcImpTip = 'Q'" +
                        " OR TmpImp.fcImpTip = 'R'" +
                        " OR TmpImp.fcImpTip = 'S'" +
                        " OR TmpImp.fcImpTip = 'T'" +
                        " OR TmpImp.fcImpTip = 'U'" +
                        " OR TmpImp.fcImpTip = 'V'" +
                        " OR TmpImp.fcImpTip = 'X'" +
                        " ORDER BY fcImpTip, fiImpLin";
                // The block gets a single pause before it starts, and none between its rows.
                // Retardo is called here even when piRetardoBT is 0.
                Retardo(piRetardoBT);  // Espera antes de imprimir este bloque
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cMensa = rdr.getString(3);
                        cCond = rdr.getString(2);
                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        else if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                            cMensa = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        else {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        iOKi++;
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // Reached only when all three blocks printed without an exception. Otherwise the
                // paper is not fed or cut.
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();
                plImprimiendo = true;

            } catch (NullPointerException e) {
                // Also covers null columns read from TmpImp, as well as a null printer call.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                // Any other failure of the query or the printer ends up here. The rows already
                // sent stay printed.
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            // The result is always null. onPostExecute reads piERROR_CODE and pcERROR_MENS
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            String cMensa1 = "", cMensa = pcERROR_MENS;
            progress.dismiss();

            // This task only sets codes 7 and 8. Any other value leaves the label empty.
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

            // A non-empty message always starts with "Imprimiendo ", so any caught exception shows
            // the warning even when getMessage() is null.
            if (!(cMensa.trim().equals(""))) {
                Aviso("ERROR IMPRESION " + cMensa1);
            } else {
                // No error only means the data was sent without an exception. The user is asked to
                // confirm that the paper actually came out.
                DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",
                        true,true,true);
            }
        }
    }

    // ================================================================
    // AsyncTask: ImprimiendoBT3 - Impresión ESC/POS sin margen, con líneas en blanco al final
    // ================================================================
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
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
        protected Integer doInBackground(String... params) {

            String cQuery, cMensa, cCond;
            int iPag = 0, iOKi, iLin, iCola = 0, iCla;
            float dSumSig = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();
            cpclPrinter   = new CPCLPrinter();

            try {
                piLinYaImp = 0;
                iCola = 8;
                iPag++;
                iOKi = 0;

                // ---------------------------
                // Tipos C, D, F
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F'" +
                        " ORDER BY fcImpTip, fiImpLin";
                Cursor rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        iCla = rdr.getInt(1);
                        cMensa = rdr.getString(3);
                        if (iCla == iCola &&
                                rdr.getString(0).trim().equals("C")) {
                            String cPag = String.format(Locale.getDefault(), "%02d", iPag);
                            cMensa += "Pag:" + cPag;
                        }
                        cCond = rdr.getString(2);
                        // Same branches as ImprimiendoBT3_1 but without the left margin. Only "s"
                        // adds a rule.
                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        else if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal(cMensa + "\n");
                            // The rule is 1 + 46 + 1 = 48 columns wide, matching the 48-space
                            // blank lines printed before the cut.
                            cMensa = " " +  MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        else {
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        iOKi++;
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // ---------------------------
                // Líneas (L, M)
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M'" +
                        " ORDER BY fcImpTip, fiImpLin";
                iLin = 0;
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        // Same rule as ImprimiendoBT3_1: a row prints only when its fiImpLin
                        // exceeds the count of L/M rows already printed.
                        if (rdr.getInt(1) > piLinYaImp) {
                            cMensa = rdr.getString(3);
                            cCond = rdr.getString(2);
                            if (cCond.trim().equals("d")) {
                                escposPrinter.printNormal(cMensa + "\n");
                            }
                            else if (cCond.trim().equals("s")) {
                                escposPrinter.printNormal(cMensa + "\n");
                                cMensa = " " + MdShared.Repite("-", 46) + " ";
                                escposPrinter.printNormal(cMensa + "\n");
                            }
                            else {
                                escposPrinter.printNormal(cMensa + "\n");
                            }
                            piLinYaImp++;
                            iLin++;
                            iOKi++;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig = dSumSig + rdr.getFloat(4);  // Importe de la línea
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // ---------------------------
                // Tipos P-V, X
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'P'" +
                        " OR TmpImp.fcImpTip = 'Q'" +
                        " OR TmpImp.fcImpTip = 'R'" +
                        " OR TmpImp.fcImpTip = 'S'" +
                        " OR TmpImp.fcImpTip = 'T'" +
                        " OR TmpImp.fcImpTip = 'U'" +
                        " OR TmpImp.fcImpTip = 'V'" +
                        " OR TmpImp.fcImpTip = 'X'" +
                        " ORDER BY fcImpTip, fiImpLin";
                // A single pause before the P–X block, with no per-row pause inside it.
                Retardo(piRetardoBT);  // Espera antes de imprimir este bloque
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cMensa = rdr.getString(3);
                        cCond = rdr.getString(2);
                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        else if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal(cMensa + "\n");
                            cMensa = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        else {
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        iOKi++;
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // Five 48-column blank lines plus four line feeds add extra paper after the last
                // block before the cut.
                cMensa = MdShared.Repite(" ", 48);
                escposPrinter.printNormal(cMensa + "\n");
                escposPrinter.printNormal(cMensa + "\n");
                escposPrinter.printNormal(cMensa + "\n");
                escposPrinter.printNormal(cMensa + "\n");
                escposPrinter.printNormal(cMensa + "\n");
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();
                plImprimiendo = true;

            } catch (NullPointerException e) {
                // Also covers null columns read from TmpImp.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            String cMensa1 = "", cMensa = pcERROR_MENS;
            progress.dismiss();

            // Only codes 7 and 8 are set in this task. The warning itself depends on the message,
            // not on the code.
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

            if (!(cMensa.trim().equals(""))) {
                Aviso("ERROR IMPRESION " + cMensa1);
            } else {
                DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",
                        true,true,true);
            }
        }
    }

}
