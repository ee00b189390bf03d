/*
 * Sends a document key to the pWSMarcaMod SOAP operation and turns the integer status in the reply
 * into a success or error callback, logging each outcome to an audit file. doInBackground stores
 * either the parsed status code or an error flag in fields. onPostExecute runs on the UI thread,
 * writes the audit line first and then calls respuestaWS. Only status 0 leads to FinalCorrecto,
 * which hands back the caller's PedidosCab. Every other status and every failure goes through
 * FinalError.
 */
package jalvolix.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;

public class WSMarcaMod extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    /**
     * Status from the reply. 0 means success, and 1 to 5 are turned into fixed messages in
     * onPostExecute.
     */
    private int piRespuesta;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    public AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    /**
     * Not sent to the service. It is only returned to the listener when the status is 0.
     */
    PedidosCab oPedSel;
    int piEmpresa;
    int piDel;
    int piEje;
    int piCen;
    int piTer;
    String pcSer;
    float pdDoc;

    public  WSMarcaMod(String pcShURL, Activity activity, int piEmpresa, int piDel, int piEje,
                       int piCen, int piTer, String pcSer, float pdDoc, PedidosCab oPedSel) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.piEje = piEje;
        this.piCen =piCen;
        this.piTer = piTer;
        this.pcSer = pcSer;
        this.pdDoc = pdDoc;
        this.oPedSel = oPedSel;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSMarcaMod");

        esperarXsegundos(1);

        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("piEje", piEje);
        request.addProperty("pcSer", pcSer );
        request.addProperty("piCen", piCen);
        request.addProperty("piTer", piTer);
        // The float is sent as text, for example 1234f as "1234.0".
        request.addProperty("pdDoc", String.valueOf(pdDoc));

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION +  "pWSMarcaMod", envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                // The fault text is kept so the error audit line can include it.
                pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
            } else {
                SoapObject response = (SoapObject) envelope.bodyIn;

                if (response.getClass() == SoapObject.class) {
                    // The status is read from the second property (index 1) of the reply. If that
                    // value is not an integer, parseInt throws and the generic catch turns it into
                    // a connection error.
                    piRespuesta =Integer.parseInt(response.getProperty(1).toString());
                    plErrWS = false;
                }
                else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
            androidHttpTransport.reset();

        } catch (SoapFault e) {
            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }

        androidHttpTransport.reset();

        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        String cMensaje="";
        if (!plErrWS) {
            try {
                // The audit line is written before any callback, so an IOException escaping
                // GrabarAuditoriaWS skips the listener call entirely.
                GrabarAuditoriaWS("MarcaMod CONECTADO  - ");
                // Codes 1 to 5 each pick a message. Any other nonzero code, say 7, matches no
                // branch, so FinalError receives the empty cMensaje.
                if (piRespuesta != 0) {
                    if (respuestaWS != null) {
                        if (piRespuesta==1) {
                            cMensaje="Pedido no encontrado en el servidor";
                        }
                        if (piRespuesta==2) {
                            cMensaje="Pedido asignado a camión de reparto.";
                        }
                        if (piRespuesta==3) {
                            cMensaje="Pedido esta siendo modificado.";
                        }
                        if (piRespuesta==4) {
                            cMensaje="Pedido ya actualizado.";
                        }
                        if (piRespuesta==5) {
                            cMensaje="Ya iniciada preparacion de pedido";
                        }
                        respuestaWS.FinalError( cMensaje );
                    }
                } else {
                    if (respuestaWS != null) {
                        respuestaWS.FinalCorrecto(oPedSel);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
            {
            try {
                // The log keeps the detailed pcErrWS, while the listener only gets the fixed
                // connection text.
                GrabarAuditoriaWS("MarcaMod ERROR  - " + pcErrWS);
                if (respuestaWS != null) {
                    respuestaWS.FinalError("Error de conexion");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    private void esperarXsegundos(int segundos){
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Appends one line in the form dd/MM/yyyy - HH:mm:ss - message to the file returned by
     * MdShared.ExisteFicheroPDA. IOExceptions raised inside the try are printed to standard output
     * and swallowed. Only the file creation step outside it can throw to the caller.
     */
    private void GrabarAuditoriaWS( String cMensaje) throws IOException {

        if (MdShared.ExisteFicheroPDA(activity) == null) {
            MdShared.ExisteFicheroPDA(activity).createNewFile();
        }

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String ffWNFecha = sdf.format(new Date());

            SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String ffWNHora = sdfh.format(new Date());


            File fFichero = MdShared.ExisteFicheroPDA(activity);

            // FileWriter opens in append mode so earlier audit entries are kept. close flushes the
            // buffered line to the file.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero, true)));
            out.println( ffWNFecha  + " - " + ffWNHora  + " - " +  cMensaje);
            out.close();

        } catch (IOException z) {
            System.out.println(z);
        }
    }
    /**
     * FinalCorrecto returns the PedidosCab given to the constructor. FinalError receives either a
     * status message, an empty string or the fixed connection text.
     */
    public interface AsyncResponse {
        void FinalCorrecto(PedidosCab oPedSel);
        void FinalError(String  cError);
    }
}
