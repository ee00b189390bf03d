/*
 * Calls the SOAP operation pWSEnvioPCobro on a background thread with a company, a delegation, a
 * customer and a document, then reports to a listener on the UI thread. doInBackground keeps the
 * tmpCob object and the status text from property 2, and flags any fault or exception.
 * onPostExecute picks the callback from that flag and the status text. respuestaWS must be set
 * before the task finishes, or the result is dropped.
 */
package jalvolix.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.beans.MdShared;

// Override AsyncTasks
public class WSEnvioPCobro extends AsyncTask< String, Integer, Integer> {
    // SoapObject + Envelop + HttpTransportSE
    SoapObject request=null;
    SoapSerializationEnvelope envelope=null;
    HttpTransportSE androidHttpTransport=null;
    // Error indicators & msg
    boolean plErrWS=false;
    String pcErrWS="";
    // Interface
    public AsyncResponse respuestaWS = null;
    /**
     * Success receives the tmpCob object, which may be null, together with the status text. Error
     * receives either the prefixed failure text or, when the service returns an empty status, that
     * empty string itself.
     */
    public interface AsyncResponse {
        void FinalCorrectoRecibirPendCob(SoapObject tmpPendCob, String pcResult);
        void FinalErrorRecibirPendCob(String pcResult);
    }

    String pcShURL;
    Activity activity;
    int piEmpresa,piDel;
    String pcDoc, pcCli;

    // Resultados del servicio
    SoapObject tmpPendCob;
    /**
     * Status text from property 2 of the response; when no error was flagged, its emptiness alone
     * decides between the two callbacks.
     */
    String pcResult;
    int piDE;

    // Constructor
    public WSEnvioPCobro(String pcURL, Activity activ, int piEmp, int piDl, String pcCl, String pcDc) {
        super();
        pcShURL=pcURL;
        activity=activ;

        piEmpresa=piEmp;
        piDel=piDl;
        pcDoc=pcDc;
        pcCli=pcCl;
    }// end constructor

    // Here Android will obtain the data from the internet
    @Override
    protected Integer doInBackground(String... params) {

        // new SoapObject with Namespace and MethodName
        request = new SoapObject(MdShared.NAMESPACE, "pWSEnvioPCobro");

        // Esperamos un periodo de tiempo
        esperarXsegundos(1);

        // Rellenar segun parametros de entrada que necesite
        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        // pcCli is sent exactly as given, with no padding.
        request.addProperty("pcCli", pcCli);
        request.addProperty("pcDoc", pcDoc);

        //Declare the version of the SOAP request
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER110);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            // 01. Se llama al SOAP de forma externa
            androidHttpTransport.call(MdShared.SOAP_ACTION+"pWSEnvioPCobro", envelope);

            String faultstring;

            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS=true;
                // This branch passes the fault text to the error callback after the "ERROR
                // EN LA CONEXION " prefix.
                pcResult="";
                tmpPendCob = null;
                faultstring = ((SoapFault) envelope.bodyIn).faultstring;
                pcErrWS=faultstring;
                envelope.setAddAdornments(false);
            } else {
                plErrWS=false;
                SoapObject result = (SoapObject) envelope.bodyIn;
                if (result.getClass() == SoapObject.class) {

                    // An empty tmpCob renders as blank text and leaves tmpPendCob null. A response
                    // without tmpCob throws and is reported through the catch blocks.
                    if (!result.getProperty("tmpCob").toString().trim().equals("")) {
                        tmpPendCob = (SoapObject) result.getProperty("tmpCob");
                    }

                    pcResult = result.getProperty(2).toString().trim();

                } else {
                    plErrWS=true;
                    pcErrWS="SoapEnvelope Error";
                }
            }

            } catch (SoapFault e) {
                plErrWS=true;
                // String.valueOf turns a null message into the text null, which then follows the
                // connection-error prefix.
                pcErrWS=String.valueOf(e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                plErrWS=true;
                pcErrWS=String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            androidHttpTransport.reset();

            return null;
        }

        // Devuelve el resultado del servicio a quien lo solicito
        @Override
        protected void onPostExecute(Integer aVoid) {
            super.onPostExecute(aVoid);

            // Checked first, and cleared before reporting. pcResult is not read on this path,
            // where it may never have been set.
            if (plErrWS) {
                plErrWS=false;
                try {
                    if (respuestaWS!=null) {
                        respuestaWS.FinalErrorRecibirPendCob("ERROR EN LA CONEXION " + pcErrWS );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            try {
                if (respuestaWS!=null) {
                    // pcResult is always assigned when no error was flagged, so this test never
                    // sees null.
                    if (!pcResult.equals("")) {
                        respuestaWS.FinalCorrectoRecibirPendCob(tmpPendCob, pcResult);
                    } else {
                        respuestaWS.FinalErrorRecibirPendCob(pcResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    private void esperarXsegundos(int iSeg){
        try {
            // Waits iSeg seconds on the worker thread before the call. An interrupt cuts the wait
            // short and restores the interrupt flag.
            Thread.sleep(iSeg*1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
