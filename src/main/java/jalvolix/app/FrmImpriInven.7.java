package jalvolix.app;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.io.File;
import jalvolix.beans.MdShared;

/**
 * Printer handling for the inventory listing: building and sending the receipt text,
 * connecting and disconnecting the Epson printer, and reacting to printer status callbacks.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {
    /**
     * Static, so every instance shares the same printer object.
     */
    public static Printer mPrinter = null;
    private SQLiteDatabase db;
    BluetoothSocket mmSocket;
    private String pcIAgr;
    private String pcIDes;
    private String pcIExi;
    private String pcIImp;
    private String pcIRes;
    private String pcITar;
    private String pcIUnd;
    private int piRetardoBTli;
    private int piUSUImp;
    private String pcAdemas = "";
    private String pcWTITU;
    /**
     * Widths in pairs. Even indices are column widths, and a non-zero odd index adds one
     * separating space after the column before it. 0/1 is the code, 2/3 the description or lot
     * text, and 4 to 15 cover the cursor columns 6, 8, 9, 10, 11 and 7.
     */
    private final int[] piWLIN;
    private String pcDirEpson;

    /**
     * Queues the logo, the header, one line per TmpImp row and the total into the printer buffer,
     * ending with a cut. It returns false, with the buffer cleared, on any failure.
     */
    private boolean createReceiptData() {
        StringBuilder textData = new StringBuilder();

        // =============== Imagen ===============
        String cPath = MdShared.FormaPathLOGO(getApplicationContext());
        File imageFile = new File(cPath, "logo.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile gives null when the logo cannot be read. The getWidth call then throws, and
        // the method returns false with the buffer cleared.
        Bitmap logoData = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        Printer printer = mPrinter;
        if (printer == null) {
            return false;
        }
        try {
            // =============== Imagen ===============
            printer.addTextAlign(1);
            printer.addImage(logoData, 0, 0,
                    logoData.getWidth(), logoData.getHeight(),
                    1, 0,
                    0, -2.0, 2);
            printer.addTextAlign(0);
            printer.addFeedLine(1);
            // =============== Imagen ===============
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        try {
            String s1 = "";
            int iLin = 0;
            int iRegLeido = 0;
            boolean lInicio = true;
            float dSumSig = (float) 0;
            String c = "TZ";
            boolean lYa = false;

            CargaCABEBTEpson();
            String q = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, " +
                    "fcImpT2, fcImpT4, fcImpT5, " +
                    "fcImpT6, fcImpT7, fcImpT8, fcImpT9, " +
                    "fdImpo " +
                    "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = "+
                    "'"+c+"'"+
                    "ORDER BY fcImpTip, fiImpLin";
            Cursor rdr = db.rawQuery(q, null);
            if (rdr.moveToFirst()) {
                do {
                    // The header is built only once, on the first row. With no matching rows, the
                    // job holds just the logo and the cut.
                    if (lInicio == true) {
                        lInicio = false;
                        s1 = MdShared.Repite(" ", 15) + "LISTADO INVENTARIO" + MdShared.Repite(" ", 15);
                        textData.append(s1 + "\n");
                        iLin = iLin + 1;
                        s1 = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                        s1 = MdShared.LPAD(s1, 39) + " ";
                        textData.append(s1 + "\n");
                        iLin = iLin + 1;
                        s1 = " " + MdShared.Repite("-", 38) + " ";
                        textData.append(s1 + "\n");
                        textData.append(pcWTITU + "\n");
                        s1 = " " + MdShared.Repite("-", 38) + " ";
                        textData.append(s1 + "\n");
                        iLin = iLin + 1;
                        // -------------------------- Retardo Bluetooth por Listed
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                        // The header is queued on its own before any item line.
                        printer.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }
                    s1 = "";
                    String s2 = "";
                    String s3 = "";
                    String s4 = "";
                    String s5 = "";
                    String s6 = "";
                    String s7 = "";
                    String s8 = "";
                    // A row is a lot line when its fcImpCond equals c; every other row is an
                    // article line.
                    if (rdr.getString(2).trim().equals(c)) {
                        // Lot line
                        if (piWLIN[0] != 0) {
                            // The blank code column lines the lot text up under the description
                            // column.
                            s1 = MdShared.Repite(" ", piWLIN[0]);
                        }
                        if (piWLIN[1] != 0) {
                            s1 = s1 + " "; //  Relleno
                        }
                        s2 = "LOTE:" + rdr.getString(3).trim();
                        if (rdr.getString(4).trim().equals("") == false) {
                            s2 = s2 + " Cad:" + rdr.getString(4).trim();
                        }
                        if (rdr.getString(5).trim().equals("") == false) {
                            s2 = s2 + " Con:" + rdr.getString(5).trim();
                        }
                        if (rdr.getString(10).trim().equals("") == false) {
                            s2 = s2 + " Env:" + rdr.getString(10).trim();
                        }
                        if (rdr.getString(11).trim().equals("") == false) {
                            s2 = s2 + " Fab:" + rdr.getString(11).trim();
                        }
                        // The lot text is cut or right-padded to the description width, so it
                        // never widens the line.
                        if (s2.length() > piWLIN[2]) {
                            s2 = s2.substring(0, piWLIN[2]);
                        } else {
                            s2 = (MdShared.RPAD(s2, piWLIN[2]));
                        }

                        if (piWLIN[3] != 0) {
                            s2 = s2 + " "; //  Relleno
                        }
                    } else {
                        if (piWLIN[0] != 0) {
                            s1 = rdr.getString(4).trim();
                            if (s1.length() > piWLIN[0]) {
                                s1 = s1.substring(0, piWLIN[0]);
                            } else {
                                s1 = (MdShared.RPAD(s1, piWLIN[0]));
                            }
                        }
                        if (piWLIN[1] != 0) {
                            s1 = s1 + " "; //  Relleno
                        }
                        if (pcIDes.trim().equals("1") == true) {
                            s2 = rdr.getString(5).trim();
                            if (s2.length() > piWLIN[2]) {
                                s2 = s2.substring(0, piWLIN[2]);
                            } else {
                                s2 = (MdShared.RPAD(s2, piWLIN[2]));
                            }
                            if (piWLIN[3] != 0) {
                                s2 = s2 + " "; //  Relleno
                            }
                        }
                    }
                    if (pcIExi.trim().equals("1") == true) {
                        s3 = rdr.getString(6).trim();
                        if (s3.length() > piWLIN[4]) {
                            s3 = s3.substring(0, piWLIN[4]);
                        } else {
                            s3 = (MdShared.LPAD(s3, piWLIN[4]));
                        }
                        if (piWLIN[5] != 0) {
                            s3 = s3 + " "; //  Relleno
                        }
                    }
                    if (pcIAgr.trim().equals("1") == true) {
                        s4 = rdr.getString(8).trim();
                        if (s4.length() > piWLIN[6]) {
                            s4 = s4.substring(0, piWLIN[6]);
                        } else {
                            s4 = (MdShared.LPAD(s4, piWLIN[6]));
                        }
                        if (piWLIN[7] != 0) {
                            s4 = s4 + " "; //  Relleno
                        }
                    }
                    if (pcIRes.trim().equals("1") == true) {
                        s5 = rdr.getString(9).trim();
                        if (s5.length() > piWLIN[8]) {
                            s5 = s5.substring(0, piWLIN[8]);
                        } else {
                            s5 = (MdShared.LPAD(s5, piWLIN[8]));
                        }
                        if (piWLIN[9] != 0) {
                            s5 = s5 + " "; //  Relleno
                        }
                    }
                    if (pcITar.trim().equals("1") == true) {
                        s6 = rdr.getString(10).trim();
                        if (s6.length() > piWLIN[10]) {
                            s6 = s6.substring(0, piWLIN[10]);
                        } else {
                            s6 = (MdShared.LPAD(s6, piWLIN[10]));
                        }
                        if (piWLIN[11] != 0) {
                            s6 = s6 + " "; //  Relleno
                        }
                    }
                    if (pcIImp.trim().equals("1") == true) {
                        s7 = rdr.getString(11).trim();
                        if (s7.length() > piWLIN[12]) {
                            s7 = s7.substring(0, piWLIN[12]);
                        } else {
                            s7 = (MdShared.LPAD(s7, piWLIN[12]));
                        }
                        if (piWLIN[13] != 0) {
                            s7 = s7 + " "; //  Relleno
                        }
                    }
                    if (pcIUnd.trim().equals("1") == true) {
                        s8 = rdr.getString(7).trim();
                        if (s8.length() > piWLIN[14]) {
                            s8 = s8.substring(0, piWLIN[14]);
                        } else {
                            s8 = (MdShared.LPAD(s8, piWLIN[14]));
                        }
                        if (piWLIN[15] != 0) {
                            s8 = s8 + " "; //  Relleno
                        }
                    }
                    // Every printed line is exactly 40 characters. For example, "Reconnect" (9
                    // chars) plus columns totalling 35 is cut to 40, and a 30-char line is
                    // right-padded to 40.
                    s8 = pcAdemas + s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8;
                    if (s8.length() > 40) {
                        s8 = s8.substring(0, 40);
                    } else {
                        s8 = (MdShared.RPAD(s8, 40));
                    }

                    try {
                        // Lot lines use a different font than article lines
                        if (rdr.getString(2).trim().equals(c)) {
                            // This font is set before each line is added, because lot and article
                            // lines alternate within one listing.
                            printer.addTextFont(4);
                        } else {
                            printer.addTextFont(1);
                        }
                        textData.append(s8 + "\n");
                        // This remembers fiImpLin of the last row queued, for the reconnect
                        // search.
                        iRegLeido = rdr.getInt(1);
                        pcAdemas = "";
                        printer.addText(textData.toString());
                        textData.delete(0, textData.length());
                    } catch (Exception e) {
                        // This text goes in front of the next line sent. The line at 256 clears it
                        // again after a successful add.
                        pcAdemas = "Reconnect";
                        mmSocket.connect();
                        rdr.close();
                        rdr = db.rawQuery(q, null);
                        if (rdr.moveToFirst()) {
                            do
                            {
                                // After a failed add, the socket is reconnected and the query
                                // rerun. lYa is set when some row has fiImpLin three below the
                                // last row that was sent, and then the current row adds nothing to
                                // the line count or the total.
                                if (rdr.getInt(1) == (iRegLeido-3))
                                {
                                    lYa = true;
                                }
                            } while (rdr.moveToNext());
                        }
                    }
                    if (lYa == false) {
                        iLin = iLin + 1;
                        // This accumulates fdImpo (column 12) for the closing total.
                        dSumSig = dSumSig + rdr.getFloat(12);       // Sumas
                        if (piRetardoBTli != 0) {
                            // -------------------------- Retardo Bluetooth por Listed
                            Retardo(piRetardoBTli);
                        }
                    }
                    lYa = false;
                } while (rdr.moveToNext());
            }
            rdr.close();
            // The total line is left out when the sum is zero. It is padded to 47 columns plus a
            // space, wider than the 40 used for item lines.
            if (dSumSig != (float) 0) {
                s1 = " TOTAL INVENTARIO " + fFormataImp(dSumSig, piUSUImp, 2);
                s1 = MdShared.LPAD(s1, 47) + " ";
                textData.append(s1 + "\n");
                iLin = iLin + 1;
                printer.addText(textData.toString());
                textData.delete(0, textData.length());
            }
            printer.addCut(1);
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();
            return false;
        }
        return true;
    }

    /**
     * Sends the queued commands, connecting first. On failure the buffer is cleared so stale
     * commands are not sent with the next job.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }
        if (!connectPrinter()) {
            mPrinter.clearCommandBuffer();
            return false;
        }
        try {
            mPrinter.sendData(-2);
            return true;
        } catch (Exception e)  {
            mPrinter.clearCommandBuffer();
            // A failed disconnect is ignored so the method still returns false.
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }
    }

    /**
     * Opens the connection to the address in pcDirEpson. It returns false instead of throwing.
     */
    private boolean connectPrinter() {
        Printer printer = mPrinter;

        if (printer == null) {
            return false;
        }
        try {
            printer.connect(pcDirEpson, -2);
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Disconnects, clears the buffer and closes the screen through Salida. This can block, so
     * onPtrReceive runs it off the UI thread.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }
        // This keeps retrying every 500 ms for as long as disconnect fails with status 6. Any
        // other error ends the loop.
        while (true) {
            try {
                mPrinter.disconnect();
            }
            catch (Exception e) {
                // Error status 6: retry the disconnection after a short wait
                if (e instanceof Epos2Exception && ((Epos2Exception) e).getErrorStatus() == 6) {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception ex) {
                        // Do nothing
                    }
                    continue;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public synchronized void run() {
                    }
                });
            }
            break;
        }
        // The buffer is cleared whether or not disconnect succeeded.
        mPrinter.clearCommandBuffer();
        Salida();               // -----------------------------------------------------------------EPSON
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }

    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        // The callback may arrive off the UI thread, so warnings are handled there. The blocking
        // disconnect then goes to a new thread so it does not freeze the UI.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }

}
