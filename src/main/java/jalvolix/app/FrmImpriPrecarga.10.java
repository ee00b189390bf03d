package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmImpriPrecarga extends Activity {

    private int piAge;
    private String pcShLicencia;
    private int piRetardoBT;
    private int piRetardoBTli;
    private int piXXPapel;
    private int piXXCorte;

    private String pcITar;
    private String pcIRes;
    private String pcIImp;
    private String pcIUnd;
    private String pcIExi;
    private String pcIDes;
    private String pcIAgr;

    private Integer piERROR_CODE=0;
    private String pcERROR_MENS="";

    OutputStream mmOutputStream;

    private boolean plEmpieza=false;
    private boolean plImprimiendo=false;

    private String pcWTITU="";
    /**
     * Column layout used by the detail line. Each even index is a column width, and the odd index
     * after it, when non-zero, appends one separator space after that column.
     */
    private int[] piWLIN = new int[50];

    /**
     * Background task that prints the preload listing from TmpImp to mmOutputStream. The result is
     * always null; the outcome is left in piERROR_CODE, pcERROR_MENS, plEmpieza and plImprimiendo.
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected Integer doInBackground(String... params) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            boolean lInicio;
            String cQuery;
            String cLinea="";
            String cLinea1;
            String cLinea2;
            String cLinea3;
            String cLinea4;
            String cLinea5;
            String cLinea6;
            String cLinea7;
            String cLinea8;
            Cursor rdr1;
            float dSumSig=0;
            int iLin=0;
            int iPag=0;
            // Every header, detail and total line is written as exactly this many characters, with
            // no line terminator added.
            int illcab=60;

            try {
                // An error already recorded stops the task before anything is sent to the printer.
                if (!pcERROR_MENS.trim().equals("")) return null;
                Retardo(piRetardoBT);
                lInicio=true;
                CargaCABEBT();
                // Rows come back ordered by type and then line number. Columns are read by
                // position below, so the column order must not change: index 2 is fcImpCond, index
                // 12 is fdImpo.
                cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, " +
                        "fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";
                rdr1 = dbT.rawQuery(cQuery, null);
                // An empty result prints no header. The paper is still fed to the end of the page
                // below.
                if (rdr1.moveToFirst()) {
                    while (true) {
                        //------------------------------------
                        if (lInicio) {
                            lInicio=false;
                            iPag=iPag+1;
                            // Only these licences get two blank lines before the header, and those
                            // lines count toward iLin.
                            if     (pcShLicencia.trim().equals("CDM")
                                    || pcShLicencia.trim().equals("ETT")
                                    || pcShLicencia.trim().equals("CGM")
                                    || pcShLicencia.trim().equals("BRR")) {
                                cLinea = MdShared.Repite(" ", illcab);
                                mmOutputStream.write(cLinea.getBytes());
                                cLinea = MdShared.Repite(" ", illcab);
                                mmOutputStream.write(cLinea.getBytes());
                                iLin = iLin + 2;
                            }
                            // This line is 15 + 20 + 7 + 3 + 1 + 14 = 60 characters while piAge
                            // stays at or below 999. A larger agent number makes it longer.
                            cLinea = MdShared.Repite(" ", 15)+"  LISTADO PRECARGA  "+"Agente("+ String.format(Locale.getDefault(),"%03d",piAge)+")"+MdShared.Repite(" ", 14);
                            mmOutputStream.write(cLinea.getBytes());
                            iLin = iLin + 1;
                            cLinea = "Fecha :"+getFechaActual()+"  "+getHoraActual();
                            cLinea = MdShared.LPAD(cLinea,illcab);
                            // Only the date line and the title are written between pSUBRASI and
                            // pSUBRANO.
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin = iLin + 1;
                            cLinea = pcWTITU;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin = iLin + 1;
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        }
                        //------------------------------------
                        cLinea1="";
                        cLinea2="";
                        cLinea3="";
                        cLinea4="";
                        cLinea5="";
                        cLinea6="";
                        cLinea7="";
                        cLinea8="";

                        // The TZ test uses fcImpCond, not the fcImpTip filtered in the query. A TZ
                        // row puts a blank first column and the lot details into the description
                        // slot, whatever pcIDes says.
                        if (rdr1.getString(2).trim().equals("TZ")) {
                            if (piWLIN[0] != 0) cLinea1= MdShared.Repite(" ", piWLIN[0]);
                            if (piWLIN[1] != 0) cLinea1=cLinea1+" ";

                            cLinea2 = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals("")) {
                                cLinea2 = cLinea2 + " Cad:" + rdr1.getString(4).trim();
                            }
                            if (!rdr1.getString(5).trim().equals("")) {
                                cLinea2 = cLinea2 + " Con:" + rdr1.getString(5).trim();
                            }
                            // Columns 10 and 11 are also used by cLinea6 and cLinea7 below when
                            // those columns are enabled.
                            if (!rdr1.getString(10).trim().equals("")) {
                                cLinea2 = cLinea2 + " Env:" + rdr1.getString(10).trim();
                            }
                            if (!rdr1.getString(11).trim().equals("")) {
                                cLinea2 = cLinea2 + " Fab:" + rdr1.getString(11).trim();
                            }

                            // Text columns are cut or right-padded to their width. For example,
                            // width 10 with "ABC" gives "ABC" plus 7 spaces, and one more space if
                            // piWLIN[3] is non-zero.
                            if (cLinea2.length() > piWLIN[2]) {
                                cLinea2 = cLinea2.substring(0, piWLIN[2]);
                            } else {
                                cLinea2 = MdShared.RPAD(cLinea2, piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) cLinea2=cLinea2+" ";
                        } else {
                            if (piWLIN[0] != 0) {
                                cLinea1 = rdr1.getString(4).trim();
                                if (cLinea1.length() > piWLIN[0]) {
                                    cLinea1 = cLinea1.substring(0, piWLIN[0]);
                                } else {
                                    cLinea1 = MdShared.RPAD(cLinea1, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) cLinea1=cLinea1+" ";

                            if (pcIDes.trim().equals("1")) {
                                cLinea2 = rdr1.getString(5).trim();
                                if (cLinea2.length() > piWLIN[2]) {
                                    cLinea2 = cLinea2.substring(0, piWLIN[2]);
                                } else {
                                    cLinea2 = MdShared.RPAD(cLinea2, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) cLinea2=cLinea2+" ";
                            }
                        }
                        if (pcIExi.trim().equals("1")) {
                            cLinea3 = rdr1.getString(6).trim();
                            // Numeric columns are left-padded so they align to the right.
                            if (cLinea3.length() > piWLIN[4]) {
                                cLinea3 = cLinea3.substring(0, piWLIN[4]);
                            } else {
                                cLinea3 = MdShared.LPAD(cLinea3, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) cLinea3=cLinea3+" ";
                        }
                        if (pcIAgr.trim().equals("1")) {
                            cLinea4 = rdr1.getString(8).trim();
                            if (cLinea4.length() > piWLIN[6]) {
                                cLinea4 = cLinea4.substring(0, piWLIN[6]);
                            } else {
                                cLinea4 = MdShared.LPAD(cLinea4, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) cLinea4=cLinea4+" ";
                        }
                        if (pcIRes.trim().equals("1")) {
                            cLinea5 = rdr1.getString(9).trim();
                            if (cLinea5.length() > piWLIN[8]) {
                                cLinea5 = cLinea5.substring(0, piWLIN[8]);
                            } else {
                                cLinea5 = MdShared.LPAD(cLinea5, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) cLinea5=cLinea5+" ";
                        }
                        if (pcITar.trim().equals("1")) {
                            cLinea6 = rdr1.getString(10).trim();
                            if (cLinea6.length() > piWLIN[10]) {
                                cLinea6 = cLinea6.substring(0, piWLIN[10]);
                            } else {
                                cLinea6 = MdShared.LPAD(cLinea6, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) cLinea6=cLinea6+" ";
                        }
                        if (pcIImp.trim().equals("1")) {
                            cLinea7 = rdr1.getString(11).trim();
                            if (cLinea7.length() > piWLIN[12]) {
                                cLinea7 = cLinea7.substring(0, piWLIN[12]);
                            } else {
                                cLinea7 = MdShared.LPAD(cLinea7, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) cLinea7=cLinea7+" ";
                        }
                        if (pcIUnd.trim().equals("1")) {
                            cLinea8 = rdr1.getString(7).trim();
                            if (cLinea8.length() > piWLIN[14]) {
                                cLinea8 = cLinea8.substring(0, piWLIN[14]);
                            } else {
                                cLinea8 = MdShared.LPAD(cLinea8, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) cLinea8=cLinea8+" ";
                        }

                        // The joined columns are cut or padded to exactly illcab characters, so a
                        // layout wider than 60 loses its rightmost columns.
                        cLinea = cLinea1+cLinea2+cLinea3+cLinea4+cLinea5+cLinea6+cLinea7+cLinea8;
                        if (cLinea.length() > illcab) {
                            cLinea = cLinea.substring(0, illcab);
                        } else {
                            cLinea = MdShared.RPAD(cLinea,illcab);
                        }

                        mmOutputStream.write(cLinea.getBytes());
                        iLin = iLin + 1;
                        // Every row, TZ rows included, adds its amount to the running total.
                        dSumSig = dSumSig + rdr1.getFloat(12);

                        if (piRetardoBTli != 0) Thread.sleep(piRetardoBTli);   //Retraso
                        //------------------------------------
                        int iTotal=(piXXPapel - piXXCorte - 3);
                        if (pcShLicencia.trim().equals("DSG")) iTotal=iTotal-2;
                        if (iLin > iTotal) {
                            iPag=iPag + 1;
                            // iLin is reset before the footer, so the footer and feed lines are
                            // not counted on the new page.
                            iLin=0;
                            if (dSumSig != 0) {

                                // When there is a running total, its line takes the place of one
                                // skipped line, which is why the feed below is one shorter than in
                                // the branch without a total.
                                cLinea = " Suma y Sigue "+fFormataImp(dSumSig, 5,2);
                                cLinea = MdShared.LPAD(cLinea, illcab);
                                mmOutputStream.write(cLinea.getBytes());
                                if  (pcShLicencia.trim().equals("DSG")) {
                                    pSALTA(piXXCorte + 4);
                                } else {
                                    pSALTA(piXXCorte + 2);
                                }
                            } else {
                                if  (pcShLicencia.trim().equals("DSG")) {
                                    pSALTA(piXXCorte + 5);
                                } else {
                                    pSALTA(piXXCorte + 3);
                                }
                            }
                            iPag=iPag + 1;

                            if     (pcShLicencia.trim().equals("CDM")
                                    || pcShLicencia.trim().equals("ETT")
                                    || pcShLicencia.trim().equals("CGM")
                                    || pcShLicencia.trim().equals("BRR")) {
                                cLinea = MdShared.Repite(" ", illcab);
                                mmOutputStream.write(cLinea.getBytes());
                                cLinea = MdShared.Repite(" ", illcab);
                                mmOutputStream.write(cLinea.getBytes());
                                iLin = iLin + 2;
                            }

                            cLinea = MdShared.Repite(" ", 15)+"  LISTADO PRECARGA  "+"Agente("+ String.format(Locale.getDefault(),"%03d",piAge)+")"+MdShared.Repite(" ", 14);
                            mmOutputStream.write(cLinea.getBytes());
                            iLin = iLin + 1;
                            cLinea = "Fecha :"+getFechaActual()+"  "+getHoraActual();
                            cLinea = MdShared.LPAD(cLinea, illcab);
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin = iLin + 1;
                            cLinea = pcWTITU;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin = iLin + 1;
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        }

                        // The loop ends after the last row has been printed and checked for a page
                        // break.
                        if (!rdr1.moveToNext()) break;

                    }
                }
                rdr1.close();
                // A total of zero prints no total line.
                if (dSumSig != 0) {
                    cLinea = " TOTAL PRECARGA" + fFormataImp(dSumSig, 5, 2);
                    cLinea = MdShared.LPAD(cLinea, illcab);
                    mmOutputStream.write(cLinea.getBytes());
                    iLin = iLin + 1;
                }

                Retardo(piRetardoBT);
                // The remaining lines of the page are fed. For example, piXXPapel 70 and iLin 25
                // feed 45.
                pSALTAFINAL(piXXPapel - iLin);

                // These flags are set only when printing finished without an exception.
                plEmpieza=true;
                plImprimiendo=true;
            }  catch (NullPointerException ge) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo " + ge.getMessage();
            } catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            return null;
        }  /* Fin de AsyncTask doInBackground(*/

    } //FIN private class

}
