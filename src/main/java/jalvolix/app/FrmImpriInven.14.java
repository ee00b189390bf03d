package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import jalvolix.beans.Agente;

public class FrmImpriInven extends Activity implements ReceiveListener {

    private ProgressDialog progress2;

	private Agente oAgente;
    private boolean plBT=false;
    private boolean plPDF=false;

    private int piRetardoBT;

    /**
     * Code 0 with an empty message is the no-error state. Hilo and ImprimiendoBT never reset these
     * before reading them.
     */
    private Integer piERROR_CODE=0;
    private String pcERROR_MENS="";
    private boolean plFind=false;
    private boolean plOpen=false;

    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
        protected Integer doInBackground(String... parametros) {
            return null;
        }

        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            String cMensa = "";

            Retardo(piRetardoBT);
            cMensa = pcERROR_MENS;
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

            // Same rule as in Hilo: a non-blank message means an error; otherwise the user
            // confirms the print finished.
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress2.setIndeterminate(true);
            progress2.show();
        }
        protected Integer doInBackground(String... parametros) {
            // plBT is checked first, so if both flags are set only the Bluetooth path runs.
            if (plBT) {
                plFind = findBT();
                if (plFind) {
                    // printer type 3 needs no open connection
                    if (oAgente.getImpresora()!=3){
                         plOpen = openBT();
                    }
                    else{
                        // Printer type 3 skips openBT and is treated as already open.
                        plOpen=true;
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
            } else if (plPDF) {
                // PDF output loads the data without looking for a device.
                CargaDatos();
            }
            return null;
        }

        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            String cMensa = "";

            progress2.dismiss();
            Retardo(piRetardoBT);
            cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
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

            // Failure is decided by the message, not the code: any non-blank pcERROR_MENS shows
            // the error, and the code only picks the stage label. Codes outside 3 to 9 leave the
            // label empty.
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                if (plBT) {
                    ImpresionBT();
                }else if (plPDF){
                    new CreandoPDF().execute();
                }
                // Both flags are cleared only after a successful start, so after an error the
                // chosen output mode stays set.
                plPDF=false;
                plBT=false;
            }
        }
    }
}
