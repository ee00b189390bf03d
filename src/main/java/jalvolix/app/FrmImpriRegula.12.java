package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import jalvolix.beans.Agente;

public class FrmImpriRegula extends Activity {

    private Agente oAgente ;
    private ProgressDialog progress2;
    /**
     * Code and message carry the outcome from doInBackground to onPostExecute; 0 and an empty
     * message mean no error.
     */
    private Integer piERROR_CODE = 0 ;
    private String pcERROR_MENS = "" ;

    private boolean plFind= false ;
    private boolean plOpen= false ;
    private boolean plBT  = false ;
    private boolean plPDF = false ;
    private int piRetardoBT ;

    // Loads the print data in the background (over Bluetooth or for a PDF), then prints or reports the error
    private class Hilo extends AsyncTask<String, Integer, Integer> {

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

            if (plBT) {

                plFind = findBT();
                if (plFind) {
                    // For printer type 3 openBT is skipped and the connection is treated as open.
                    if (oAgente.getImpresora() != 3) {
                        plOpen = openBT();
                    } else {
                        plOpen = true ;
                    }
                    if (plOpen) {
                        CargaDatos();
                    } else {
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                    }
                } else {
                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";
                }
            } else if ( plPDF ) {
                CargaDatos();
            }
            // The result is always null; onPostExecute reads the error fields instead.
            return null;
        }
        @Override
        protected void onPostExecute(Integer bytes) {

            progress2.dismiss();

            String cMensa  = "" ;
            String cMensa1 = "" ;

            Retardo(piRetardoBT);
            cMensa = pcERROR_MENS ;

            switch (piERROR_CODE) {
                case 3:cMensa1 = "(Error en la conexion bluetooth)" ;break ;
                case 4:cMensa1 = "(Buscando dispositivo)" ;break ;
                case 5:
                case 6:cMensa1 = "(Abriendo dispositivo)" ;break ;
                case 7:
                case 8:cMensa1 = "(Imprimiendo en dispositivo)" ;break ;
                case 9:cMensa1 = "(Cerrando dispositivo)" ;break ;
            }

            // Only a non-empty message counts as an error; a code without a case leaves the
            // subtitle empty.
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                if ( plBT ) {
                    ImpresionBT() ;
                } else if (plPDF) {
                    new CreandoPDF().execute() ;
                }
                // The flags are cleared only on success; after an error they stay set for the next
                // run.
                plPDF = false ;
                plBT  = false ;
            }
        }
    }
}
