package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.Agente;
import jalvolix.beans.MdShared;

/**
 * Prints pending collections to a Bluetooth printer from the TmpImp table, or builds a PDF. Errors
 * travel in piERROR_CODE and pcERROR_MENS, and a non-blank message means the step failed.
 */
public class FrmImpriPendCobro extends Activity implements ReceiveListener{

    OutputStream mmOutputStream;

    private ProgressDialog progress;
    private ProgressDialog progress2;
    private Agente oAgente;

    private Integer piERROR_CODE=0;
    private String  pcERROR_MENS="";
    private int     piRetardoBT;
    private int     piRetardoBTli;
    /**
     * Detail-line count for each page, in page order. The first zero entry ends the document, so
     * at most 50 pages are printed.
     */
    private final int[] piLinporPag=new int[50];
    private int     piHuecoP =0;
    private int     piHuecoG =0;
    private int     piXXPapel;
    private int     piLinYaImp;
    private boolean plEmpieza=false;
    private boolean plImprimiendo=false;
    private boolean plFind=false;
    private boolean plOpen=false;
    private boolean plBT=false;
    private boolean plPDF=false;

    /**
     * Finds and opens the printer and loads data off the UI thread. Back on the UI thread it
     * either reports the error or starts printing.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer>{

        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            if((plBT)) {
                plFind=findBT();
                if (plFind) {
                    // Printer type 3 is never opened here and counts as open once it is found.
                    if(oAgente.getImpresora()!=3) {
                        plOpen = openBT();
                    }
                    else {
                        plOpen = true;
                    }
                    if(plOpen) {
                        CargaDatos();
                    }
                    else {
                        piERROR_CODE=3;
                        pcERROR_MENS="No se ha podido establecer conexion";
                    }
                }
                else {
                    piERROR_CODE=4;
                    pcERROR_MENS="No encuentra dispositivo";
                }
            }
            else {
                if((plPDF)) {
                    CargaDatos();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result){

            progress2.dismiss();
            String cMensa ="";
            String cMensa1="";
            Retardo(piRetardoBT);
            cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                    cMensa1="(Error en la conexion bluetooth)";
                    break;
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
            // Failure is decided by the message text, not the code, so every failing step must set
            // pcERROR_MENS.
            if (!(cMensa.trim().equals(""))) {
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }
            else {
                if ((plBT)) {
                    ImpresionBT();
                }
                else {
                    if ((plPDF=true)) {
                        new CreandoPDF().execute();   //  HILO SECUNDARIO
                    }
                }
                // Mode flags are cleared only on success, so after an error they still hold the
                // mode that was chosen.
                plPDF=false;
                plBT=false;
            }
        }
    }

    /**
     * Writes each page in order: header rows, that page's detail rows, a carry-forward or padding,
     * footer rows on the last page, then a feed to the end of the paper.
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer>{

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;


        @Override
        protected void onPreExecute(){
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground (String...params) {

            int iOKi     =0;
            int iPag     =0;
            int x        =0;
            int iCla     =0;
            int iLin     =0;

            String cQuery="";
            String c1    ="";
            String cCond ="";

            float dSumSig=0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try{

                // Reset before the first page so each run starts from the first detail line.
                piLinYaImp=0;

                for (x=0;x < 50 ;x++) {

                    if(piLinporPag[x]!=0) { //  ES NUMERO DE PAGINA Y ESTA LISTO PARA IMPRIMIR

                        iPag++;
                        iOKi=0;

                        cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
                                "FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' " +
                                "ORDER BY fcImpTip, fiImpLin";

                        Cursor rdr = dbT.rawQuery(cQuery, null);
                        // Header rows (C, D, F) are reprinted in full on every page.
                        if (rdr.moveToFirst()) {
                            do {
                                iCla=rdr.getInt(1);
                                c1=rdr.getString(3);
                                if(iCla==8) {
                                    if (rdr.getString(0).trim().equals("C")) {
                                        c1=c1 + "Pag:" + String.format(Locale.getDefault(), "%02d", iPag);
                                    }
                                }
                                c1=c1 + "\n";
                                cCond=rdr.getString(2);
                                // The mode is switched on just for this line and off right after,
                                // so it never spills into the next line.
                                if (cCond.trim().equals("d")) {
                                    pDOBLESI();
                                    mmOutputStream.write(c1.getBytes());
                                    pDOBLENO();
                                }
                                else {
                                    if (cCond.trim().equals("s")) {
                                        pSUBRASI();
                                        mmOutputStream.write(c1.getBytes());
                                        pSUBRANO();
                                    }
                                    else {
                                        mmOutputStream.write(c1.getBytes());
                                    }
                                }
                                iOKi++;
                                // A zero delay skips the per-line pause entirely.
                                if(piRetardoBTli!=0) {
                                    Retardo(piRetardoBTli);
                                }
                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                        cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
                                "FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' " +
                                "ORDER BY fcImpTip, fiImpLin";

                        iLin = 0;
                        rdr = dbT.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                // Every page re-reads all detail rows and skips those whose line
                                // number is at most the count already printed. This relies on
                                // fiImpLin running 1, 2, 3… with no gaps.
                                if(rdr.getInt(1)>piLinYaImp) {
                                    c1 = rdr.getString(3);
                                    c1 = c1 + "\n";
                                    cCond=rdr.getString(2);
                                    if (cCond.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(c1.getBytes());
                                        pDOBLENO();
                                    }
                                    else {
                                        if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(c1.getBytes());
                                            pSUBRANO();
                                        }
                                        else {
                                            mmOutputStream.write(c1.getBytes());
                                        }
                                    }
                                    piLinYaImp++;
                                    iLin++;
                                    iOKi++;
                                    if(piRetardoBTli!=0) {
                                        Retardo(piRetardoBTli);
                                    }
                                    // The running total is never reset between pages, so each
                                    // "Suma y Sigue" shows the sum of all detail lines printed so
                                    // far.
                                    dSumSig=dSumSig+rdr.getFloat(4);
                                }
                            } while (rdr.moveToNext() && iLin < piLinporPag[x]);
                        }
                        rdr.close();


                        // A page filled to the large-gap size gets a carry-forward total line.
                        if(piLinporPag[x]==piHuecoG) {   //  COMPROBAR SI HAY HUECO GRANDE
                            //  PONER SUMA Y SIGUE
                            c1=" Suma y Sigue " + String.format(Locale.getDefault(), "%10.2f", dSumSig);
                            // Right-aligns the total: the text is 24 chars, 35 spaces are added
                            // and the leading space is trimmed, giving 58 chars for values up to
                            // 10 wide.
                            c1= MdShared.Repite(" ",59 - c1.length()) + c1.trim();
                            mmOutputStream.write(c1.getBytes());
                            pSALTA(1);
                            iOKi++;
                        }
                        else {
                            if((piLinporPag[x]==piHuecoP) &&  piLinporPag[x+1]!=0) { //   COMPROBAR SI HAY HUECO PEQUEÑO  y  QUEDAN PAGINAS
                                // PONER SUMA Y SIGUE
                                c1=" Suma y Sigue " + String.format(Locale.getDefault(), "%10.2f", dSumSig);
                                c1= MdShared.Repite(" ",59 - c1.length()) + c1.trim();
                                mmOutputStream.write(c1.getBytes());
                                pSALTA(1);
                                iOKi++;
                            }
                            else {
                                // Otherwise blank lines pad the page up to the small-gap size,
                                // e.g. 20 − 14 = 6 lines. They count toward iOKi.
                                if((piHuecoP - piLinporPag[x])!=0) {
                                    pSALTA(piHuecoP - piLinporPag[x]);
                                    iOKi=iOKi+piHuecoP-piLinporPag[x];
                                }
                            }
                        }

                        //  SI NO HAY MAS PAGINAS AHORA TENGO QUE SACAR LAS TMPIMPS 'P' 'Q' 'R' 'S' 'T' 'U' 'V' 'X'
                        if(piLinporPag[x+1]==0) {

                            cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
                                    "FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' " +
                                    "OR TmpImp.fcImpTip = 'X' " +
                                    "ORDER BY fcImpTip, fiImpLin";

                            Retardo(piRetardoBT);
                            rdr = dbT.rawQuery(cQuery, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    c1=rdr.getString(3);
                                    c1 = c1 + "\n";
                                    cCond=rdr.getString(2);
                                    if (cCond.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(c1.getBytes());
                                        pDOBLENO();
                                    }
                                    else {
                                        if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(c1.getBytes());
                                            pSUBRANO();
                                        }
                                        else {
                                            mmOutputStream.write(c1.getBytes());
                                        }
                                    }
                                    iOKi++;
                                }while (rdr.moveToNext());
                            }
                            rdr.close();
                            // iOKi counts every line sent for this page, and the remainder feeds
                            // to the end of the sheet, e.g. 66 − 60 = 6.
                            if((piXXPapel - iOKi)!=0) {
                                Retardo(piRetardoBT);
                                pSALTAFINAL(piXXPapel - iOKi);
                            }
                        }
                        else { //  SI QUEDAN PAGINAS SALTO AL FINAL DEL PAPEL
                            if((piXXPapel - iOKi)!=0) {
                                Retardo(piRetardoBT);
                                pSALTAFINAL(piXXPapel - iOKi);
                            }
                        }

                    }
                }
                // Set only when every page was written. An exception leaves both flags unchanged.
                plEmpieza=true;
                plImprimiendo=true;
            } catch (NullPointerException e){
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            } catch (Exception e){
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo " + e.getMessage() ;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result){

            String cMensa ="";
            String cMensa1="";

            cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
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
            if (!(cMensa.trim().equals(""))) {
                Aviso("ERROR IMPRESION " + cMensa1);
            }
            else {
                // On success the user must confirm that the paper actually came out.
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
            }
        }
    }
}
