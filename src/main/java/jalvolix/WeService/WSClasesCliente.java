/*
 * Sends a "pWSClase" request to a SOAP endpoint in the background, carrying the company,
 * delegation, type, code, piDE and class values. It then reports to a listener on the UI thread.
 * doInBackground stores either an error in plErrWS and pcErrWS, or the trimmed response property 1
 * in pcResult. onPostExecute reads those fields: "1" maps to the success message and any other
 * value to the already-linked message. Nothing is reported unless respuestaWS is set before the
 * task finishes.
 */
package jalvolix.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.beans.ClienteNuevo;
import jalvolix.beans.MdShared;

public class WSClasesCliente extends AsyncTask<String, Integer, Integer> {
    // Soap
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    org.ksoap2.transport.HttpTransportSE androidHttpTransport = null;

    // Errores
    boolean plErrWS=false;
    String pcErrWS="";

    private String pcRes;
    String pcResult;

    // Respuesta
    public WSClasesCliente.AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;

    // Parames para el WS
    int piEmpresa, piDel, piDE;
    String pcTipo, pcCodigo, pcClase, pcSerie;

    ClienteNuevo oCLiNew;

    public interface AsyncResponse {
        void FinalCorrectoAgregarClase(String cMensaje);
        void FinalErrorAgregarClase(String cMensaje);
    }

    // CONSTRUCTOR
    public WSClasesCliente ( String psURL, Activity activity, int piEmpresa, int piDel, String pcTipo, String pcCodigo, int piDE, String pcClase) {
        this.pcShURL = psURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.pcTipo = pcTipo;
        this.pcCodigo = pcCodigo;
        this.pcClase=pcClase;
        this.piDE = piDE;
    }

    @Override
    protected Integer doInBackground(String... strings) {

        request = new SoapObject(MdShared.NAMESPACE, "pWSClase");
        // Pauses the background thread one second before the request is filled.
        esperarXsegundos(1);

        request.addProperty("piEmp", this.piEmpresa);
        request.addProperty("piDel", this.piDel);
        request.addProperty("pcTipo", this.pcTipo);
        request.addProperty("pcCodigo", this.pcCodigo);
        request.addProperty("piDE", this.piDE);
        request.addProperty("pcClase", this.pcClase);

        // Builds a SOAP 1.1 envelope without .NET-style encoding. bodyIn is replaced by the parsed
        // response when call() returns.
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(this.pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSClase", envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                this.plErrWS = true;
                this.pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
            } else {
                this.plErrWS = false;
                SoapObject result = (SoapObject) envelope.bodyIn;
                // This is an exact class match, so a subclass is treated as "SoapEnvelope Error".
                // A response with fewer than two properties throws and ends in the generic catch.
                if (result.getClass() == SoapObject.class) {
                    this.pcResult = result.getProperty(1).toString().trim();
                } else {
                this.plErrWS = true;
                this.pcErrWS = "SoapEnvelope Error";
            }
        }
        }catch (SoapFault e) {
            this.plErrWS = true;
            this.pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            this.plErrWS = true;
            this.pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        // Every exception is caught above, so the reset runs on every path.
        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // On error, plErrWS is cleared and the connection message is sent. Otherwise pcResult must
        // equal "1" exactly, so a reply such as "01" or "0" is reported as the class already being
        // linked.
        super.onPostExecute(integer);

        if (this.plErrWS) {
            this.plErrWS=false;
            try {
                if (this.respuestaWS != null) {
                    this.respuestaWS.FinalErrorAgregarClase("ERROR EN LA CONEXION " + this.pcErrWS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (this.respuestaWS != null) {
                    if (this.pcResult.equals("1")){
                        this.respuestaWS.FinalCorrectoAgregarClase("La clase se ha agregado correctamente");
                    }else {
                        this.respuestaWS.FinalErrorAgregarClase("El cliente ya tiene dicha clase vinculada");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sleeps for the given seconds, for example 1 second as 1000 ms. If it is interrupted, it
     * restores the interrupt flag and returns early.
     */
    private void esperarXsegundos(int iSegundos) {
        try {
            Thread.sleep(iSegundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
