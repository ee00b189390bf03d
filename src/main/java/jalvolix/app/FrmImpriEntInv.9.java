package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

/**
 * Prints an inventory entry as fixed 48-character rows to mmOutputStream, in one background task.
 */
public class FrmImpriEntInv extends Activity{

    private ProgressDialog progress;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS="";
    private int piRetardoBT;
    private int piRetardoBTli;
    private boolean plEmpieza=false;
    private boolean plImprimiendo=false;
    private String pcWTITU="";
    /**
     * Column layout in pairs: even indices are column widths and the odd index after each is a
     * flag that adds one separating space when nonzero.
     */
    private int[] piWLIN = new int[50];
    private static String pcIDes;
    private static String pcIUnd;
    private static String pcITar;
    private static String pcIRes;
    private static String pcIImp;
    private static String pcIExi;
    private static String pcIAgr;
    OutputStream mmOutputStream;
    private int piUSUImp;

    // Background task that prints the inventory entry lines to the Bluetooth output stream
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {

        //SQL BLUETOOTH
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user cannot leave while bytes are still being
            // sent.
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String cBlanco;

            String cTipoAct="Imprimiendo ";
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT= myBBTAdapter.getWritableDatabase();

            try {

                // An error message left by an earlier step skips printing, and onPostExecute shows
                // that error instead.
                if(!pcERROR_MENS.trim().equals("")){
                    return null;
                }

                Retardo(piRetardoBT);

                //CABECERA
                CargaCABEBT2();

                //BLOQUE (LINEAS)
                String cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, " +
                        "fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' "+
                        "OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1;
                String cLinea;

                boolean lInicio=true;
                int iLin=0;
                float dSumSig=0;
                String c1="";
                String c2="";
                String c3="";
                String c4="";
                String c5="";
                String c6="";
                String c7="";
                String c8="";

                rdr1=dbT.rawQuery(cQuery, null);
                // An empty result still prints the trailing blank rows but no heading, since the
                // heading is only written with the first row.
                if (rdr1.moveToFirst()) {
                    do{
                        if(lInicio) {
                            lInicio=false;
                            //1ª LINEA
                            cBlanco=" "+MdShared.Repite(" ",46)+" ";
                            mmOutputStream.write(cBlanco.getBytes());
                            mmOutputStream.write(cBlanco.getBytes());
                            mmOutputStream.write(cBlanco.getBytes());
                            cBlanco=MdShared.Repite(" ",14)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",14);
                            mmOutputStream.write(cBlanco.getBytes());
                            iLin=iLin+1;

                            c1="Fecha :"+getFechaActual()+"  "+getHoraActual();
                            cBlanco=MdShared.LPAD(c1,47)+" ";
                            mmOutputStream.write(cBlanco.getBytes());
                            cBlanco=" "+MdShared.Repite("-",46)+" ";
                            mmOutputStream.write(cBlanco.getBytes());
                            iLin=iLin+1;

                            // The title is written as is, with no padding or truncation to 48.
                            c1=pcWTITU;
                            mmOutputStream.write(c1.getBytes());
                            cBlanco=" "+MdShared.Repite("-",46)+" ";
                            mmOutputStream.write(cBlanco.getBytes());
                            iLin=iLin+1;
                            if(piRetardoBTli!=0)Retardo(piRetardoBTli);
                        }

                        // The column strings are cleared for each row; a disabled column stays
                        // empty and takes no width, so the columns after it move left.
                        c1="";
                        c2="";
                        c3="";
                        c4="";
                        c5="";
                        c6="";
                        c7="";
                        c8="";

                        // Column 2 is fcImpCond. A "TZ" value prints a lot row: the code column is
                        // left blank and lot details fill the description column whatever pcIDes
                        // holds.
                        if(rdr1.getString(2).trim().equals("TZ")){

                            if (piWLIN[0]!=0) c1=MdShared.Repite(" ",piWLIN[0]);
                            if (piWLIN[1]!=0) c1=c1+" ";
                            // Only non-empty parts are appended, e.g. "LOTE:A1 Con:X" when only
                            // fcImpT2 has a value.
                            String cAux1="LOTE:"+rdr1.getString(3).trim();
                            if(!rdr1.getString(4).trim().equals(""))cAux1=cAux1+" Cad:"+rdr1.getString(4).trim();
                            if(!rdr1.getString(5).trim().equals(""))cAux1=cAux1+" Con:"+rdr1.getString(5).trim();
                            if(!rdr1.getString(10).trim().equals(""))cAux1=cAux1+" Env:"+rdr1.getString(10).trim();
                            if(!rdr1.getString(11).trim().equals(""))cAux1=cAux1+" Fab:"+rdr1.getString(11).trim();
                            // Each value is cut or padded to exactly its width, e.g. width 5 turns
                            // "123456" into "12345".
                            if(cAux1.length()>piWLIN[2]){
                                c2=cAux1.substring(0,piWLIN[2]);
                            }else{
                                c2=MdShared.RPAD(cAux1,piWLIN[2]);
                            }

                            if (piWLIN[3]!=0) c2=c2+" ";

                        }else {

                            if (piWLIN[0]!=0){
                                String cAux1=rdr1.getString(4).trim();
                                if (cAux1.length()>piWLIN[0]) {
                                    c1 = cAux1.substring(0, piWLIN[0]);
                                }else{
                                    c1 = MdShared.RPAD(cAux1, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1]!=0) c1=c1+" ";

                            // The flags are compared after trim, so only "1" enables a column; a
                            // null flag throws NullPointerException and ends as error 7.
                            if (pcIDes.trim().equals("1")) {
                                c2=rdr1.getString(5).trim();
                                if (c2.length()>piWLIN[2]) {
                                    c2=c2.substring(0,piWLIN[2]);
                                }else{
                                    c2=MdShared.RPAD(c2, piWLIN[2]);
                                }
                                if (piWLIN[3]!=0) c2=c2+" ";
                            }

                        }

                        if (pcIExi.trim().equals("1")) {
                            c3=rdr1.getString(6).trim();
                            if (c3.length()>piWLIN[4]) {
                                c3=c3.substring(0,piWLIN[4]);
                            }else{
                                c3=MdShared.LPAD(c3,piWLIN[4]);
                            }
                            if (piWLIN[5]!=0) c3=c3+" ";
                        }

                        if (pcIAgr.trim().equals("1")) {
                            c4=rdr1.getString(8).trim();
                            if (c4.length()>piWLIN[6]) {
                                c4=c4.substring(0,piWLIN[6]);
                            }else{
                                c4=MdShared.LPAD(c4,piWLIN[6]);
                            }
                            if (piWLIN[7]!=0) c4=c4+" ";
                        }

                        if (pcIRes.trim().equals("1")) {
                            String cAux1=rdr1.getString(9).trim();
                            if (cAux1.length()>piWLIN[8]) {
                                c5=cAux1.substring(0,piWLIN[8]);
                            }else{
                                c5=MdShared.LPAD(cAux1,piWLIN[8]);
                            }
                            if (piWLIN[9]!=0) c5=c5+" ";
                        }

                        if (pcITar.trim().equals("1")) {
                            c6=rdr1.getString(10).trim();
                            if (c6.length()>piWLIN[10]) {
                                c6=c6.substring(0,piWLIN[10]);
                            }else{
                                c6=MdShared.LPAD(c6,piWLIN[10]);
                            }
                            if (piWLIN[11]!=0) c6=c6+" ";
                        }

                        if (pcIImp.trim().equals("1")) {
                            String cAux1=rdr1.getString(11).trim();
                            if (cAux1.length()>piWLIN[12]) {
                                c7=cAux1.substring(0,piWLIN[12]);
                            }else{
                                c7=MdShared.LPAD(cAux1,piWLIN[12]);
                            }
                            if (piWLIN[13]!=0) c7=c7+" ";
                        }

                        if (pcIUnd.trim().equals("1")) {
                            c8=rdr1.getString(7).trim();
                            if (c8.length()>piWLIN[14]) {
                                c8=c8.substring(0,piWLIN[14]);
                            }else{
                                c8=MdShared.LPAD(c8,piWLIN[14]);
                            }
                            if (piWLIN[15]!=0) c8=c8+" ";
                        }

                        //TOTAL LINEA
                        cLinea=c1+c2+c3+c4+c5+c6+c7+c8;
                        if(cLinea.length()>48){
                            cLinea=cLinea.substring(0,48);
                        }else{
                            cLinea=MdShared.RPAD(cLinea,48);
                        }

                        mmOutputStream.write(cLinea.getBytes());
                        iLin=iLin+1;

                        //TOTAL LINEAS
                        dSumSig=dSumSig+rdr1.getFloat(12);

                        // The per-row delay runs only when piRetardoBTli is nonzero.
                        if(piRetardoBTli!=0)Retardo(piRetardoBTli);

                    }while(rdr1.moveToNext());
                }
                rdr1.close();

                //TOTAL
                if(dSumSig!=0){
                    c1=" TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig,piUSUImp,2);
                    cBlanco=MdShared.LPAD(c1,47)+" ";
                    mmOutputStream.write(cBlanco.getBytes());
                    iLin=iLin+1;
                }

                //5 Lineas finales
                Retardo(piRetardoBT);
                cBlanco=" "+MdShared.Repite(" ",46)+" ";
                mmOutputStream.write(cBlanco.getBytes());
                mmOutputStream.write(cBlanco.getBytes());
                mmOutputStream.write(cBlanco.getBytes());
                mmOutputStream.write(cBlanco.getBytes());
                mmOutputStream.write(cBlanco.getBytes());

                // Both flags are set only after the whole document, trailing rows included, has
                // been written without an exception.
                plEmpieza=true;
                plImprimiendo=true;

            } catch (NullPointerException e){
                piERROR_CODE=7;
                pcERROR_MENS=cTipoAct+e.getMessage();
            } catch (Exception e){
                piERROR_CODE=8;
                pcERROR_MENS=cTipoAct+e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            Retardo(piRetardoBT);

            String cMensa = pcERROR_MENS;
            String cMensa1 = "";
            // Maps the error code to the stage where it happened; codes without a case leave the
            // label empty.
            switch (piERROR_CODE){
                case 3:
                case 4:
                    cMensa1="(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1="(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1="(Cerrando dispositivo)";
                    break;
            }
            // Any non-empty message is treated as a failure, even when piERROR_CODE is 0.
            if(!cMensa.trim().equals(""))   {
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }else{
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    };

}
