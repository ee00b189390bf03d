package jalvolix.app;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener {

    private String pcIImp, pcIAgr, pcITar, pcIRes, pcIExi, pcIUnd, pcIDes;
    private int piRetardoBT, piRetardoBTli, piAge, piXXCorte, piXXPapel;
    private String pcShLicencia, pcShEmisor;
    /**
     * Text put in front of the next body line. It is cleared after every successful write.
     */
    private String pcAdemas = "";
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private String pcTXTCAB1, pcTXTCAB2, pcTXTCAB3, pcTXTCAB4, pcTXTCAB5;

    // OuputStream utiliza para el envio de datos o flujo de salida
    OutputStream mmOutputStream;
    // BluetoothSocket se utiliza para la comunicacion con dispositivo Bluetooth
    BluetoothSocket mmSocket;

    // Las siguientes variables son para manejar la impresion
    private String pcWTITU;
    /**
     * Column layout, read in pairs: the even index is the width of code, description, stock, agr,
     * resp, tariff, amount and units, in that order. The odd index adds a separating space when it
     * is not zero.
     */
    private final int[] piWLIN;

    /**
     * Background task that streams the inventory listing from TmpImp to the Bluetooth output
     * stream. Failures are never thrown to the caller: they go into piERROR_CODE and pcERROR_MENS,
     * and the result is always null.
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected Integer doInBackground(String... params) {
            String sqlT;
            int iPT, iBeforeID, iLin;
            float dSumSig;
            boolean lBEntro, lInicio;
            Cursor regT;
            String cTx1, cTx2;
            String cCodi, cLote, cExis, cAgen, cResp, cTari, cImpo, cUnid;

            String sProceso;
            sProceso = "Imprimiendo ";
            myBBTAdapter = new GestorBD(FrmImpriInven.this.getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                // A message left by an earlier step cancels the whole print before anything is
                // sent.
                if (!pcERROR_MENS.trim().equals(""))
                    return null;
                // Initial pause before the first byte is written.
                Retardo(piRetardoBT);
                iPT = 0;
                iBeforeID = 0;
                dSumSig = 0;
                iLin = 0;
                lBEntro = false;
                lInicio = true;
                cCodi = "";
                cLote = "";
                cExis = "";
                cAgen = "";
                cResp = "";
                cTari = "";
                cImpo = "";
                cUnid = "";
                CargaCABEBT();
                sqlT = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo" +
                        " FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";
                regT = dbT.rawQuery(sqlT, null);
                if (regT.moveToFirst()) {
                    do {
                        // Primero se comprueba si es necesario generar Cabecera
                        if (lInicio) {
                            // The first header is printed once, on the first row. Later pages get
                            // their header from the page-break block.
                            lInicio = false;
                            iPT++;

                            // These licences start each page with two blank 60 character lines,
                            // counted in iLin.
                            if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")
                                    || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
                                cTx1 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(cTx1.getBytes());
                                cTx2 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(cTx2.getBytes());
                                iLin = iLin + 2;
                            }

                            // DSG prints only the custom heading lines that are not blank, and
                            // only on the first page.
                            if (pcShLicencia.trim().equals("DSG")) {
                                if (!pcTXTCAB1.trim().equals("")) {
                                    cTx1 = MdShared.RPAD(pcTXTCAB1, 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    iLin++;
                                }
                                if (!pcTXTCAB2.trim().equals("")) {
                                    cTx1 = MdShared.RPAD(pcTXTCAB2, 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    iLin++;
                                }
                                if (!pcTXTCAB3.trim().equals("")) {
                                    cTx1 = MdShared.RPAD(pcTXTCAB3, 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    iLin++;
                                }
                                if (!pcTXTCAB4.trim().equals("")) {
                                    cTx1 = MdShared.RPAD(pcTXTCAB4, 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    iLin++;
                                }
                                if (!pcTXTCAB5.trim().equals("")) {
                                    cTx1 = MdShared.RPAD(pcTXTCAB5, 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    iLin++;
                                }
                            }

                            cTx1 = " LISTADO INVENTARIO ";
                            cTx1 = cTx1 + MdShared.Repite(" ", 9);
                            // The agent number is zero-padded to three digits: 7 prints as 007.
                            cTx1 = cTx1 + "Agente(" + String.format(Locale.getDefault(),"%03d", piAge) + ")";
                            cTx1 = cTx1 + MdShared.Repite(" ", 9);
                            cTx1 = cTx1 + "Emisor(" + pcShEmisor + ")";
                            cTx1 = MdShared.LPAD(cTx1,60);
                            mmOutputStream.write(cTx1.getBytes());
                            iLin++;

                            cTx1 = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual() + "  PAG :" + String.format(Locale.getDefault(), "%03d", iPT), 60);
                            // The date line and the column titles are each written between
                            // pSUBRASI and pSUBRANO.
                            pSUBRASI();
                            mmOutputStream.write(cTx1.getBytes());
                            pSUBRANO();
                            iLin++;

                            cTx1 = pcWTITU;
                            pSUBRASI();
                            mmOutputStream.write(cTx1.getBytes());
                            pSUBRANO();
                            iLin++;

                            // Optional pause between the header and the body when piRetardoBTli is
                            // not zero.
                            if (piRetardoBTli != 0)
                                 Retardo(piRetardoBTli);
                        }

                            // Cleared on every row so a column whose flag is off prints nothing
                            // instead of the previous row's value.
                            cCodi = "";
                            cLote = "";
                            cExis = "";
                            cAgen = "";
                            cResp = "";
                            cTari = "";
                            cImpo = "";
                            cUnid = "";
                        // The lot test reads the third column, fcImpCond, not the fcImpTip used in
                        // the WHERE clause.
                        if (regT.getString(2).trim().equals("TZ")) {
                            // Linea de lote: codigo en blanco y datos del lote
                            if (piWLIN[0] != 0)
                                cCodi = MdShared.Repite(" ", piWLIN[0]);
                            if (piWLIN[1] != 0)
                                cCodi = cCodi + " ";
                            cLote = "LOTE:" + regT.getString(3).trim();
                            if (!regT.getString(4).trim().equals(""))
                                cLote = cLote + " Cad:" + regT.getString(4).trim();
                            if (!regT.getString(5).trim().equals(""))
                                cLote = cLote + " Con:" + regT.getString(5).trim();
                            if (!regT.getString(10).trim().equals(""))
                                cLote = cLote + " Env:" + regT.getString(10).trim();
                            if (!regT.getString(11).trim().equals(""))
                                cLote = cLote + " Fab:" + regT.getString(11).trim();
                            // Lot text is cut or right-padded to the description width, piWLIN[2].
                            if (cLote.length() > piWLIN[2])
                                cLote = cLote.substring(0, piWLIN[2]);
                            else
                                cLote = MdShared.RPAD(cLote, piWLIN[2]);
                            if (piWLIN[3] != 0)
                                cLote = cLote + " ";
                        }
                        else {

                        if (piWLIN[0] != 0) {
                                cCodi = regT.getString(4).trim();
                                if (cCodi.length() > piWLIN[0])
                                    cCodi = cCodi.substring(0, piWLIN[0]);
                                else
                                    cCodi = MdShared.RPAD(cCodi, piWLIN[0]);
                        }

                        if (piWLIN[1] != 0)
                            cCodi = cCodi + " ";

                        if (pcIDes.trim().equals("1")) {
                                cLote = regT.getString(5).trim();
                                if (cLote.length() > piWLIN[2])
                                    cLote = cLote.substring(0, piWLIN[2]);
                                else
                                    cLote = MdShared.RPAD(cLote, piWLIN[2]);
                                if (piWLIN[3] != 0)
                                    cLote = cLote + " ";
                        }
                        }

                        if (pcIExi.trim().equals("1")) {
                                cExis = regT.getString(6).trim();
                                // Numeric-style columns are left-padded, so they are right
                                // aligned. Code and description use RPAD.
                                if (cExis.length() > piWLIN[4])
                                    cExis = cExis.substring(0, piWLIN[4]);
                                else
                                    cExis = MdShared.LPAD(cExis, piWLIN[4]);
                                if (piWLIN[5] != 0)
                                    cExis = cExis + " ";
                        }

                        if (pcIAgr.trim().equals("1")) {
                                cAgen = regT.getString(8).trim();
                                if (cAgen.length() > piWLIN[6])
                                    cAgen = cAgen.substring(0, piWLIN[6]);
                                else
                                    cAgen = MdShared.LPAD(cAgen, piWLIN[6]);
                                if (piWLIN[7] != 0)
                                    cAgen = cAgen + " ";
                        }

                        if (pcIRes.trim().equals("1")) {
                                cResp = regT.getString(9).trim();
                                if (cResp.length() > piWLIN[8])
                                    cResp = cResp.substring(0, piWLIN[8]);
                                else
                                    cResp = MdShared.LPAD(cResp, piWLIN[8]);
                                if (piWLIN[9] != 0)
                                    cResp = cResp + " ";
                        }

                        if (pcITar.trim().equals("1")) {
                                cTari = regT.getString(10).trim();
                                if (cTari.length() > piWLIN[10])
                                    cTari = cTari.substring(0, piWLIN[10]);
                                else
                                    cTari = MdShared.LPAD(cTari, piWLIN[10]);
                                if (piWLIN[11] != 0)
                                    cTari = cTari + " ";
                        }

                        if (pcIImp.trim().equals("1")) {
                                cImpo = regT.getString(11).trim();
                                if (cImpo.length() > piWLIN[12])
                                    cImpo = cImpo.substring(0, piWLIN[12]);
                                else
                                    cImpo = MdShared.LPAD(cImpo, piWLIN[12]);
                                if (piWLIN[13] != 0)
                                    cImpo = cImpo + " ";
                        }

                        if (pcIUnd.trim().equals("1")) {
                                cUnid = regT.getString(7).trim();
                                if (cUnid.length() > piWLIN[14])
                                    cUnid = cUnid.substring(0, piWLIN[14]);
                                else
                                    cUnid = MdShared.LPAD(cUnid, piWLIN[14]);
                                if (piWLIN[15] != 0)
                                    cUnid = cUnid + " ";
                        }

                        // No line terminator is sent. Every body line is cut or padded to exactly
                        // 60 characters.
                        cTx1 = pcAdemas + cCodi + cLote + cExis + cAgen + cResp + cTari + cImpo + cUnid;
                        if (cTx1.length() > 60)
                            cTx1 = cTx1.substring(0, 60);
                        else
                            cTx1 = MdShared.RPAD(cTx1,60);
                        try {
                            mmOutputStream.write(cTx1.getBytes());
                            // iBeforeID changes only after a successful write, so it always holds
                            // the last line that reached the printer.
                            iBeforeID = regT.getInt(1);
                            pcAdemas = "";
                        } catch (Exception eEx) {
                            // Se reconecta y se vuelve a situar unas lineas antes de la ultima enviada
                            pcAdemas = "Reconnect";
                            mmSocket.connect();
                            regT.close();
                            regT = dbT.rawQuery(sqlT, null);
                            if (regT.moveToFirst()) {
                                do {
                                    // A failure leaves the cursor past the row whose fiImpLin is
                                    // three below the last one sent. moveToNext runs before
                                    // lBEntro is tested, and the outer loop advances once more.
                                    // With consecutive numbers and 20 as the last sent, printing
                                    // resumes at 19.
                                    if (regT.getInt(1) == iBeforeID - 3) {
                                        lBEntro = true;
                                    }
                                } while ((regT.moveToNext()) && !lBEntro);
                            }
                        }

                        // On the reconnect pass lBEntro is true, so this row adds no line count,
                        // sum or page check.
                        if (!lBEntro) {
                            iLin++;
                            // Running total of fdImpo over the rows counted so far. It feeds Suma
                            // y Sigue and the final total.
                            dSumSig = dSumSig + regT.getFloat(12);
                            if (piRetardoBTli != 0)
                                Retardo(piRetardoBTli);

                            // Page break. Non-DSG licences reserve cut plus 3 lines and DSG
                            // reserves cut plus 5. With piXXPapel 70 and piXXCorte 5, a non-DSG
                            // page breaks once iLin reaches 63.
                            if ((iLin > (piXXPapel - piXXCorte - 3) && !(pcShLicencia.trim().equals("DSG"))) ||
                                    (iLin > (piXXPapel -  piXXCorte - 5) && pcShLicencia.trim().equals("DSG"))) {
                                iPT++;
                                // The line count restarts for the new page, then counts the header
                                // lines written below.
                                iLin = 0;

                                if (dSumSig != 0) {
                                    cTx1 = MdShared.LPAD(" Suma y Sigue " + fFormataImp(dSumSig,5,2), 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    // The feed plus the optional Suma y Sigue line always adds up
                                    // to the reserve tested above: cut plus 3, or cut plus 5 for
                                    // DSG.
                                    if (pcShLicencia.trim().equals("DSG"))
                                        pSALTA(piXXCorte + 4);
                                    else
                                        pSALTA(piXXCorte + 2);
                                }
                                else
                                    if (pcShLicencia.trim().equals("DSG"))
                                        pSALTA(piXXCorte + 5);
                                    else
                                        pSALTA(piXXCorte + 3);

                                if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") ||
                                        pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
                                    cTx2 = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(cTx2.getBytes());
                                    cTx2 = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(cTx2.getBytes());
                                    iLin = iLin + 2;
                                }

                                // Continuation pages get a plain centred title with no agent or
                                // emisor.
                                cTx1 = MdShared.Repite(" ", 21) + "LISTADO INVENTARIO" + MdShared.Repite(" ", 21);
                                mmOutputStream.write(cTx1.getBytes());
                                iLin++;

                                cTx1 = "Fecha :" + getFechaActual() + "  " + getHoraActual() + "  PAG :" + String.format(Locale.getDefault(), "%03d", iPT);
                                cTx1 = MdShared.LPAD(cTx1, 60);
                                pSUBRASI();
                                mmOutputStream.write(cTx1.getBytes());
                                pSUBRANO();
                                iLin++;

                                cTx1 = pcWTITU;
                                pSUBRASI();
                                mmOutputStream.write(cTx1.getBytes());
                                pSUBRANO();
                                iLin++;
                                if (piRetardoBTli != 0)
                                     Retardo(piRetardoBTli);
                            }
                        }
                        lBEntro = false;
                    } while (regT.moveToNext());
                }
                regT.close();

                // The total is printed only when it is non-zero. Its line is counted so the final
                // feed stays correct.
                if (dSumSig != 0) {
                    cTx1 = MdShared.LPAD(" TOTAL INVENTARIO " + fFormataImp(dSumSig,5,2), 60);
                    mmOutputStream.write(cTx1.getBytes());
                    iLin++;
                }
                if (piRetardoBTli != 0)
                     Retardo(piRetardoBTli);
                // Feeds the rest of the page. With piXXPapel 70 and iLin 40, pSALTAFINAL gets 30.
                pSALTAFINAL(piXXPapel - iLin);
                // Both flags are set only when the whole listing was sent without an exception.
                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException npEx) {
                // Code 7 is for a null reference and code 8 for any other failure. The message
                // starts with "Imprimiendo ".
                piERROR_CODE = 7;
                pcERROR_MENS = sProceso + npEx.getMessage();
            } catch (Exception Ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = sProceso + Ex.getMessage();
            }
            return null;
        }

    }

}
