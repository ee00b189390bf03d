package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

public class FrmImpriPrecarga extends Activity {

    OutputStream mmOutputStream;
    private ProgressDialog progress;
    private int     piAge;

    private Integer piERROR_CODE = 0;
    private String  pcERROR_MENS = "";
    private boolean plEmpieza    = false;
    private boolean plImprimiendo= false;

    private String pcWTITU = "";
    private int[] piWLIN = new int[50];


    private int    piRetardoBT;
    private int    piRetardoBTli;
    private int    piUSUImp;

    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private String pcIExi;
    private String pcIAgr;
    private String pcIRes;
    private String pcIDes;


    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer>{
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;


        /**
         * progress must already be created before execute(), since it is shown here on the UI
         * thread.
         */
        protected void onPreExecute(){
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        protected Integer doInBackground(String... params){
            Integer bytes = null;
            String  cSql;
            String  zsTe;
            String  c1;
            String  c2;
            String  c3;
            String  c4;
            String  c5;
            String  c6;
            String  c7;
            String  c8;
            String  cLinea;
            String  cLinea1;
            boolean lInicio;
            int     iLin;
            float   dSumSig  = 0;

            // Crear adaptador de base de datos
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                // A non-blank pcERROR_MENS means an earlier step already failed. Printing is
                // skipped and onPostExecute shows that message.
                if (pcERROR_MENS.trim().equals("")) {
                    iLin = 0;
                    lInicio = true;
                    Retardo(piRetardoBT);


                    CargaCABEBT2();

                    // The sort on fcImpTip puts all 'L' rows first, then 'M', then 'TZ'. Lot rows
                    // therefore print as a block after every other line rather than under their
                    // item. The select-list order fixes every getString/getFloat index below, so
                    // adding or moving a column shifts them all.
                    cSql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin" ;
                    Cursor rdr1 = dbT.rawQuery(cSql,null);
                    if (rdr1.moveToFirst()) {
                        do {
                            if (lInicio) {
                                lInicio = false;
                                // %03d pads the agent to three digits, so 7 prints as "007" and
                                // the line is 9+27+3+1+8 = 48. An agent above 999 makes the line
                                // longer than 48.
                                c1 = MdShared.Repite(" ", 9) + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")" + MdShared.Repite(" ", 8);
                                // getBytes() uses the platform default charset, so accented
                                // characters are encoded with it.
                                mmOutputStream.write(c1.getBytes());
                                iLin = iLin + 1;
                                c1 = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                                c1 = MdShared.LPAD(c1, 47) + " ";
                                mmOutputStream.write(c1.getBytes());
                                c1 = " " + MdShared.Repite("-", 46) + " ";
                                mmOutputStream.write(c1.getBytes());
                                iLin = iLin + 1;

                                // The title is written as is, with no padding or cutting. Its own
                                // length must already be 48, or every following line shifts.
                                c1 = pcWTITU;
                                mmOutputStream.write(c1.getBytes());


                                c1 = " " + MdShared.Repite("-", 46) + " ";
                                mmOutputStream.write(c1.getBytes());
                                iLin = iLin + 1;
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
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

                            // The lot layout is chosen by fcImpCond (column 2), not by fcImpTip.
                            // The flag-controlled columns c3 to c8 are still appended to these
                            // rows. Columns 10 and 11 therefore appear twice, as Env/Fab and again
                            // as tariff/amount when those flags are "1".
                            if (rdr1.getString(2).trim().equals("TZ")) {
                                // On lot rows c1 is only blank indentation of piWLIN[0] spaces, so
                                // the lot text lines up under the description column.
                                if (piWLIN[0] != 0) {
                                    c1 = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0) {
                                    c1 = c1 + " ";
                                }
                                zsTe = "LOTE:"           + rdr1.getString(3).trim();
                                //CADUCIDAD
                                if(!rdr1.getString(4).trim().equals("")) {
                                    zsTe = zsTe + " Cad:"        + rdr1.getString(4).trim();
                                }
                                //CONSUMO PREFERENTE
                                if(!rdr1.getString(5).trim().equals("")) {
                                    zsTe = zsTe + " Con:"        + rdr1.getString(5).trim();
                                }
                                //ENVASE
                                if(!rdr1.getString(10).trim().equals("")) {
                                    zsTe = zsTe + " Env:"        + rdr1.getString(10).trim();
                                }
                                //FABRICANTE
                                if(!rdr1.getString(11).trim().equals("")) {
                                    zsTe = zsTe + " Fab:"        + rdr1.getString(11).trim();
                                }

                                // piWLIN holds pairs: an even index is a column width, and a
                                // non-zero odd index adds one separating space. With width 6,
                                // "123456789" becomes "123456", while shorter text is padded to 6.
                                if (zsTe.length() > piWLIN[2]) {
                                    c2 = zsTe.substring(0, piWLIN[2]);
                                } else {
                                    c2 = MdShared.RPAD(zsTe, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    c2 = c2 + " ";
                                }
                            } else {

                                if (piWLIN[0] != 0) {
                                    zsTe = rdr1.getString(4).trim();
                                    if (zsTe.length() > piWLIN[0]) {
                                        c1 = zsTe.substring(0, piWLIN[0]);
                                    } else {
                                        c1 = MdShared.RPAD(zsTe, piWLIN[0]);
                                    }
                                }

                                if (piWLIN[1] != 0) {
                                    c1 = c1 + " ";
                                }

                                // Every column flag must be exactly "1" to print. Any other value
                                // leaves that piece empty. A null flag raises
                                // NullPointerException, which is reported as code 7.
                                if (pcIDes.trim().equals("1")) {
                                    zsTe = rdr1.getString(5).trim();
                                    if (zsTe.length() > piWLIN[2]) {
                                        c2 = zsTe.substring(0, piWLIN[2]);
                                    } else {
                                        c2 = MdShared.RPAD(zsTe, piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0) {
                                        c2 = c2 + " ";
                                    }
                                }
                            }

                            if (pcIExi.trim().equals("1")) {
                                zsTe = rdr1.getString(6).trim();
                                if (zsTe.length() > piWLIN[4]) {
                                    c3 = zsTe.substring(0, piWLIN[4]);
                                } else {
                                    c3 = MdShared.LPAD(zsTe, piWLIN[4]);
                                }
                                if (piWLIN[5] != 0) {
                                    c3 = c3 + " ";
                                }
                            }

                            if (pcIAgr.trim().equals("1")) {
                                zsTe = rdr1.getString(8).trim();
                                if (zsTe.length() > piWLIN[6]) {
                                    c4 = zsTe.substring(0, piWLIN[6]);
                                } else {
                                    c4 = MdShared.LPAD(zsTe, piWLIN[6]);
                                }
                                if (piWLIN[7] != 0) {
                                    c4 = c4 + " ";
                                }
                            }

                            if (pcIRes.trim().equals("1")) {
                                zsTe = rdr1.getString(9).trim();
                                if (zsTe.length() > piWLIN[8]) {
                                    c5 = zsTe.substring(0, piWLIN[8]);
                                } else {
                                    c5 = MdShared.LPAD(zsTe, piWLIN[8]);
                                }
                                if (piWLIN[9] != 0) {
                                    c5 = c5 + " ";
                                }
                            }


                            if (pcITar.trim().equals("1")) {
                                zsTe = rdr1.getString(10).trim();
                                if (zsTe.length() > piWLIN[10]) {
                                    c6 = zsTe.substring(0, piWLIN[10]);
                                } else {
                                    c6 = MdShared.LPAD(zsTe, piWLIN[10]);
                                }
                                if (piWLIN[11] != 0) {
                                    c6 = c6 + " ";
                                }
                            }

                            if (pcIImp.trim().equals("1")) {
                                zsTe = rdr1.getString(11).trim();
                                if (zsTe.length() > piWLIN[12]) {
                                    c7 = zsTe.substring(0, piWLIN[12]);
                                } else {
                                    c7 = MdShared.LPAD(zsTe, piWLIN[12]);
                                }
                                if (piWLIN[13] != 0) {
                                    c7 = c7 + " ";
                                }
                            }

                            if (pcIUnd.trim().equals("1")) {
                                zsTe = rdr1.getString(7).trim();
                                if (zsTe.length() > piWLIN[14]) {
                                    c8 = zsTe.substring(0, piWLIN[14]);
                                } else {
                                    c8 = MdShared.LPAD(zsTe, piWLIN[14]);
                                }
                                if (piWLIN[15] != 0) {
                                    c8 = c8 + " ";
                                }
                            }
                            cLinea1 = c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8;

                            // Each record must be exactly 48 characters because no line break is
                            // ever written. The header, date, separator, total and blank lines are
                            // all built to 48 as well. Longer text is cut here, for example 55
                            // characters become the first 48.
                            if (cLinea1.length() > 48) {
                                cLinea = cLinea1.substring(0, 48);
                            } else {
                                cLinea = MdShared.RPAD(cLinea1, 48);
                            }

                            mmOutputStream.write(cLinea.getBytes());
                            iLin = iLin + 1;

                            // fdImpo is summed for every row fetched, lot rows included. Float
                            // addition can leave small rounding error in the total.
                            dSumSig  = dSumSig  + rdr1.getFloat(12);

                            if (piRetardoBTli != 0) {
                                Thread.sleep(piRetardoBTli);
                            }
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();

                    // The total line appears only when the sum is non-zero, so an all-zero or
                    // empty listing prints no total.
                    if (dSumSig != 0) {
                        cLinea = " TOTAL PRECARGA" + fFormataImp(dSumSig, piUSUImp, 2);
                        cLinea = MdShared.LPAD(cLinea, 47) + " ";
                        mmOutputStream.write(cLinea.getBytes());
                        iLin = iLin + 1;
                    }

                    Retardo(piRetardoBT);
                    //LINEA EN BLANCO
                    cLinea = " " + MdShared.Repite(" ", 46) + " ";
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());

                    // Both flags are set only after every write succeeded. Any exception skips
                    // them.
                    plEmpieza     = true;
                    plImprimiendo = true;
                }
            } catch (NullPointerException e){
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e){
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return bytes;
        }

        protected void onPostExecute(Integer bytes){
            String  cMensa;
            String  cMensa1;

            cMensa1 = "";
            Retardo(piRetardoBT);
            cMensa = pcERROR_MENS;
            // Codes 3 to 9 only choose the stage label. Whether the error dialog appears depends
            // solely on the message being non-blank. Any other code with a message gets an empty
            // stage label.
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
            }
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                // With no error message, the user is asked to confirm the printout finished
                // instead of the task assuming it.
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }

    }



}
