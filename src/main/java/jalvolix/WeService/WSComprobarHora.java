/*
 * Asks a SOAP web service for a time value on a background thread and hands it back through the
 * AsyncResponse callback. doInBackground waits one second and builds a pWSComprobarHora request.
 * The request carries the licence from FrmStart, the three integer ids given to the constructor
 * and the device's current time. It sends the request and leaves the outcome in plErrWS and pcRes.
 * onPostExecute then reads those fields on the UI thread and calls FinalCorrectoHora or
 * FinalErrorHora. It calls neither if respuestaWS is still null.
 */
package jalvolix.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.app.FrmStart;
import jalvolix.beans.MdShared;

//AsyncTask<Parameters,Progress,Result>
public class WSComprobarHora extends AsyncTask<String, Integer, Integer> {

    //******LLAMADA AL SERVICIO WEB******

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    boolean plErrWS=false;
    String pcErrWS="";
    /**
     * Stays null unless a well-formed reply was read.
     */
    String pcRes;

    String pcShURL;
    Activity activity;
    int piEmp,piDel,piEje;

    public interface AsyncResponse {
        void FinalCorrectoHora(String pcResultado);
        void FinalErrorHora(String pcMensaje);
    }
    /**
     * Must be assigned before the task finishes or the result is silently dropped.
     */
    public AsyncResponse respuestaWS = null;

    public WSComprobarHora(String cShURL, Activity activity, int piEmp, int piDel, int piEje) {
        this.pcShURL = cShURL;
        this.activity = activity;
        this.piEmp = piEmp;
        this.piDel = piDel;
        this.piEje = piEje;
    }

    @Override
    protected Integer doInBackground(String... urls) {

        //*******LLAMADA AL SERVICIO WEB******

        request = new SoapObject(MdShared.NAMESPACE, "pWSComprobarHora");
        // Always true here; it is sent as a request property.
        Boolean plVeces=true;

        // Every check is delayed by at least one second before anything is sent.
        esperarXsegundos(1);

        request.addProperty("pcMDI", FrmStart.cshLicencia);
        request.addProperty("piEmp", this.piEmp);
        request.addProperty("piDel", this.piDel);
        request.addProperty("piEje", this.piEje);
        request.addProperty("plVeces", plVeces);
        // Formatted as dd-MM-yyyy HH:mm:ss in the device's default time zone.
        request.addProperty("pcHoraT", obtenerFecha(""));

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        // The transport call replaces bodyIn with the parsed reply or a SoapFault, which is what
        // the instanceof check below relies on.
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);  //SOAPPObject->request cambia a SOAPSerializationEnvelope->envelope

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {

            androidHttpTransport.call(MdShared.SOAP_ACTION+"pWSComprobarHora", envelope);

            if (envelope.bodyIn instanceof SoapFault)
            {
                plErrWS=true;
                // The fault text only goes into a local, so the caller learns that an error
                // happened but not why.
                String pcErr = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
            }
            else
            {
                SoapObject result= (SoapObject) envelope.bodyIn;
                Class<?> c;
                c=result.getClass();

                // An exact class comparison, so any subclass of SoapObject takes the error branch.
                if(c==SoapObject.class)
                {
                    plErrWS=false;

                    // Takes the second child of the reply (index 1) as the time text; a reply with
                    // fewer children throws and is caught below as an error.
                    String Hora = result.getProperty(1).toString();
                    pcRes = Hora;
                }
                else
                {
                    plErrWS=true;
                    pcErrWS="SoapEnvelope Error";
                }
            }

            androidHttpTransport.reset();
        }
        catch (SoapFault e) {
            plErrWS=true;
            pcErrWS=String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        catch(Exception ex)
        {
            plErrWS=true;
            pcErrWS=String.valueOf(ex.getMessage());
            ex.printStackTrace();
        }
        // Runs on both success and failure paths.
        androidHttpTransport.reset();

        // The Integer result is always null; the outcome travels in the fields instead.
        return null;
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Every failure, whatever its cause, reaches the callback as the same fixed message, and
        // pcErrWS is not passed on.
        if (!plErrWS) {
            try {

                if (this.respuestaWS != null)
                    this.respuestaWS.FinalCorrectoHora(pcRes);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        } else {
            try {

                if (this.respuestaWS != null)
                    this.respuestaWS.FinalErrorHora("Error de conexion");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * cFea is never read; a new formatter is built on each call.
     */
    private static String obtenerFecha(String cFea) {
        SimpleDateFormat objSDF = null;
        String strDateFormat = null;
        Date objDate = new Date();

        try{
            // Formato de fecha en java
            strDateFormat = "dd-MM-yyyy HH:mm:ss";
            objSDF = new SimpleDateFormat(strDateFormat);
        }
        catch(Exception ex){}
        return objSDF.format(objDate);
    }

    private void esperarXsegundos(int segundoAEspera){
        // Seconds become milliseconds; an interrupt ends the wait early and restores the thread's
        // interrupt flag.
        try { Thread.sleep(segundoAEspera * 1000); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

}
