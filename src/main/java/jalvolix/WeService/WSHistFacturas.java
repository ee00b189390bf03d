/*
 * Retrieves a customer's invoice history through the pWSHistFacturas SOAP operation on a
 * background thread, then reports to a listener on the UI thread. doInBackground sends company,
 * branch, customer, piDE and a date range. It leaves either the tmpFac table or the plErrWS flag
 * in fields. onPostExecute reads them and calls the matching respuestaWS method, so the listener
 * has to be set before execute. No piEje value is part of this request.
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

public class WSHistFacturas extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    /**
     * Invoice table passed to the success callback. It is null whenever the reply renders the
     * property as blank text.
     */
    SoapObject tmpFac;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    public AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    PedidosCab oPedSel;
    int piEmpresa;
    int piDel;
    int piDE;
    String pcCli;
    String pcDeFea;
    String pcHaFea;

    public WSHistFacturas(String pcShURL, Activity activity, int piEmpresa, int piDel,
                          int piDE, String pcCli, String pcDeFea, String pcHaFea) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.piDE = piDE;
        this.pcCli = pcCli;
        this.pcDeFea = pcDeFea;
        this.pcHaFea = pcHaFea;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSHistFacturas");

        // Waits 1000 ms on the worker thread. If interrupted, the wait ends early but the call
        // still proceeds.
        esperarXsegundos(1);

        // The date bounds travel as the caller's strings, unchanged. Any format rule is left to
        // the service.
        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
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
            androidHttpTransport.call(MdShared.SOAP_ACTION +  "pWSHistFacturas", envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
            } else {
                SoapObject response = (SoapObject) envelope.bodyIn;

                // The exact-class test rejects SoapObject subclasses as "SoapEnvelope Error". A
                // non-SoapObject body has already failed the cast and is handled by the generic
                // catch.
                if (response.getClass() == SoapObject.class) {
                    plErrWS = false;

                    tmpFac = null;

                    // An empty or whitespace-only text form means no invoices. tmpFac then remains
                    // null instead of being cast.
                    if (!response.getProperty("tmpFac").toString().trim().equals("")) {
                        tmpFac =(SoapObject) response.getProperty("tmpFac");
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

        // On success the listener gets tmpFac, possibly null. Otherwise it gets the fixed "Error
        // de conexion" rather than pcErrWS. Listener exceptions are caught and printed.
        if (!plErrWS) {
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalCorrectoFacturas ( tmpFac );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorFacturas ( "Error de conexion" );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Sleeps segundos * 1000 ms on the calling thread. An interrupt restores the flag and returns
     * early rather than aborting the task.
     */
    private void esperarXsegundos(int segundos){
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
    }

    /**
     * One of these two methods is called per run, provided respuestaWS is not null.
     */
    public interface AsyncResponse {
        void FinalCorrectoFacturas(SoapObject tmpFac);
        void FinalErrorFacturas(String  cError);
    }


}
