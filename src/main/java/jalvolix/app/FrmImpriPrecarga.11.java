package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import jalvolix.beans.Agente;

public class FrmImpriPrecarga extends Activity {

    private Agente oAgente;
    private int piRetardoBT;
    private ProgressDialog progress2;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plBT = false;
    private boolean plPDF = false;

    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            String cMensa = ""; String cMensa1 = "";

            Retardo(piRetardoBT);

            cMensa = pcERROR_MENS;
            // Unlike in Hilo, code 3 is labelled as searching, the same as 4.
            switch (piERROR_CODE){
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

            if(!cMensa.trim().equals("")){
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                // With no error message, the user is asked to confirm that printing finished.
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

    // Connects to the printer (Bluetooth) or prepares the PDF, then loads the data to print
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
            // If neither plBT nor plPDF is set, nothing loads, and onPostExecute takes the success
            // branch without starting any output.
            if(plBT) {
                plFind = findBT();

                if (plFind) {
                    // Printer type 3 is treated as already open and skips openBT().
                    if (oAgente.getImpresora() != 3) {
                        plOpen = openBT();
                    } else {
                        plOpen = true;
                    }

                    if (plOpen) {
                        CargaDatos();
                    } else {
                        // Code 3 means the printer was found but could not be opened; code 4 below
                        // means it was not found.
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                    }
                } else {
                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";
                }

            } else if (plPDF) {
                CargaDatos();
            }
            // The result is unused; the outcome reaches onPostExecute through piERROR_CODE and
            // pcERROR_MENS.
            return null;

        }

        @Override
        protected void onPostExecute(Integer result) {
            String cMensa = ""; String cMensa1 = "";
            progress2.dismiss();

            Retardo(piRetardoBT);

            cMensa = pcERROR_MENS;
            switch (piERROR_CODE){
                case 3:
                    cMensa1 = "(Error en la conexion bluetooth)";
                    break;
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

            // A blank or whitespace-only message counts as success, so any error must set
            // pcERROR_MENS and not only the code.
            if(!cMensa.trim().equals("")){
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            }
            else
            {
                if(plBT){
                    ImpresionBT();
                } else {
                    if (plPDF) {
                        new CreandoPDF().execute();
                    }
                }
                // Flags are reset only when no error was reported.
                plPDF = false;
                plBT = false;

            }

        }

    }


}
