/*
 * Fetches a customer's consumption history from a SOAP service on a background thread and reports
 * the outcome to a listener on the UI thread. doInBackground builds the pWSHistConsumos request
 * from the constructor values and calls the service. It leaves either the returned tmpEstCli table
 * or an error flag in fields. onPostExecute reads those fields and calls one of the two
 * respuestaWS methods. The listener must be assigned before execute, because it is only read once
 * the call has finished.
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
import jalvolix.beans.PedidosCab;

public class WSHistConsumos extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    /**
     * Result table handed to the listener. It stays null when the service returns the property as
     * blank text, so the success callback can receive null.
     */
    SoapObject tmpEstCli;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Written by doInBackground and read by onPostExecute to choose between the success and error
     * callbacks.
     */
    boolean plErrWS = false;
    String pcErrWS = "";
    public AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    PedidosCab oPedSel;
    int piEmpresa;
    int piDel;
    int piEje;
    int piDE;
    String pcCli;
    String pcDeFea;
    String pcHaFea;

    public WSHistConsumos(String pcShURL, Activity activity, int piEmpresa, int piDel, int piEje,
                          int piDE, String pcCli, String pcDeFea, String pcHaFea) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.piEje = piEje;
        this.piDE = piDE;
        this.pcCli = pcCli;
        this.pcDeFea = pcDeFea;
        this.pcHaFea = pcHaFea;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSHistConsumos");

        // Blocks the worker thread for 1 * 1000 = 1000 ms before the request is built further and
        // sent. It never delays the UI thread.
        esperarXsegundos(1);

        // Each value goes under the property name given here. The two date bounds are sent exactly
        // as the caller's strings, with no parsing or checking.
        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("piEje", piEje);
        request.addProperty("pcCli", pcCli );
        request.addProperty("piDE", piDE);
        request.addProperty("pcDeFea", pcDeFea );
        request.addProperty("pcHaFea", pcHaFea );

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION +  "pWSHistConsumos", envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
            } else {
                SoapObject response = (SoapObject) envelope.bodyIn;

                // Only an exact SoapObject counts as success, and any subclass is reported as an
                // envelope error. A body that is not a SoapObject at all fails the cast above and
                // ends in the generic catch.
                if (response.getClass() == SoapObject.class) {
                    plErrWS = false;

                    tmpEstCli = null;

                    // A blank text form of the property is taken as no data, so the field keeps
                    // the null set just above instead of being cast.
                    if (!response.getProperty("tmpEstCli").toString().trim().equals("")) {
                        tmpEstCli =(SoapObject) response.getProperty("tmpEstCli");
                    }

                } else {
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

        // The error branch passes a fixed text, so the detail in pcErrWS never reaches the
        // listener. Exceptions thrown by the listener are caught here so they do not escape
        // onPostExecute.
        if (!plErrWS) {
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalCorrectoConsumos ( tmpEstCli );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorConsumos ( "Error de conexion" );
                }
            } catch (Exception e) {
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
     * FinalCorrectoConsumos receives the table or null. FinalErrorConsumos receives the fixed
     * connection message.
     */
    public interface AsyncResponse {
        void FinalCorrectoConsumos(SoapObject tmpEstCli);
        void FinalErrorConsumos(String  cError);
    }


}
