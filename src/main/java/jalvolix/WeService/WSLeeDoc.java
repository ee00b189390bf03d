/*
 * Reads one document from the pWSLeeDocu SOAP operation in the background and passes up to three
 * returned tables to a listener on the UI thread. The document is identified by the key values
 * given to the constructor. The namespace and action are copied from MdShared into public fields
 * at construction and read only when doInBackground runs. On failure, the listener gets a message
 * built from the stored error text, not a fixed one.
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

public class WSLeeDoc extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    /**
     * Each table stays null if the service returns it blank. An AsyncTask instance can execute
     * only once, so a new task always starts with all three null and nothing carries over between
     * calls.
     */
    SoapObject tmpLinVta;
    SoapObject tmpLVTRZ;
    SoapObject tmpLinEnv;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    public AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    int piEmpresa;
    int piDel;
    int piEje;
    String pcSer;
    int piCen;
    int piTer;
    float pdDoc;

    String pcTip;

    /**
     * Read in doInBackground, so a caller that replaces it must do so before execute.
     */
    public String NAMESPACE;

    public String SOAP_ACTION;

    public  WSLeeDoc(String pcShURL, Activity activity, int piEmpresa, int piDel, int piEje,
                     String pcSer, int piCen, int piTer, float pdDoc, String pcTip    ) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.piEje = piEje;
        this.pcSer = pcSer;
        this.piCen =piCen;
        this.piTer = piTer;
        this.pdDoc = pdDoc;

        this.pcTip = pcTip;


        NAMESPACE = MdShared.NAMESPACE;
        SOAP_ACTION = MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(NAMESPACE, "pWSLeeDocu");

        esperarXsegundos(1);

        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("piEje", piEje);
        request.addProperty("pcSer", pcSer );
        request.addProperty("piCen", piCen);
        request.addProperty("piTer", piTer);
        // The float is sent as text, so 1234f becomes "1234.0". Values of 10^7 or more use
        // exponent form, for example 1.0E7.
        request.addProperty("pdDoc", String.valueOf(pdDoc));
        request.addProperty("pcTip", pcTip );

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(SOAP_ACTION +  "pWSLeeDocu", envelope);
            // A fault returned in the body keeps its faultstring in pcErrWS for the error message.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
                pcErrWS = str;
            } else {
                SoapObject response = (SoapObject) envelope.bodyIn;

                // The three tables are tested independently, so a reply may fill any subset of
                // them. Blank ones stay null.
                if (response.getClass() == SoapObject.class) {

                    if (!response.getProperty("tmpLinVta").toString().trim().equals("")) {
                        tmpLinVta =(SoapObject) response.getProperty("tmpLinVta");
                    }
                    if (!response.getProperty("tmpLVTRZ").toString().trim().equals("")) {
                        tmpLVTRZ =(SoapObject) response.getProperty("tmpLVTRZ");
                    }
                    if (!response.getProperty("tmpLinEnv").toString().trim().equals("")) {
                        tmpLinEnv =(SoapObject) response.getProperty("tmpLinEnv");
                    }
                }
                else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }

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

        // The flag is cleared here. For a fault returned in the body, pcErrWS holds the fault
        // text, so the listener sees the prefix followed by it.
        if (plErrWS) {
            plErrWS = false;
            try {
                if (respuestaWS != null) {
                    // For exceptions, pcErrWS comes from String.valueOf(getMessage()). A
                    // message-less exception therefore produces "ERROR EN LA CONEXION null".
                    respuestaWS.FinalErrorLeeDoc ( "ERROR EN LA CONEXION "  + pcErrWS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            try {
                if (respuestaWS != null) {
                    // Any of the three arguments may be null when the service returned that table
                    // blank.
                    respuestaWS.FinalCorrectoLeeDoc (tmpLinVta, tmpLVTRZ, tmpLinEnv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Pauses the worker thread for segundos * 1000 ms, 1000 ms for the single call above. An
     * interrupt cuts the pause short and the request is still sent.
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
     * The success method receives the three tables in the order sales lines, tmpLVTRZ and
     * tmpLinEnv. The error method receives the prefixed message.
     */
    public interface AsyncResponse {
        void FinalCorrectoLeeDoc(SoapObject pLinVta, SoapObject pLVTRZ, SoapObject pLinEnv);
        void FinalErrorLeeDoc(String  cError);
    }


}
