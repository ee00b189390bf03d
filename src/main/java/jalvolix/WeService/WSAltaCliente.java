/*
 * Sends one new-customer record to a SOAP service on a background thread and reports the outcome
 * to a listener on the UI thread. doInBackground builds a "pWSAltaCliente" request from the
 * constructor's numeric keys and the ClienteNuevo fields, then calls the endpoint at the given
 * URL. It records either an error in plErrWS and pcErrWS, or the returned flag and code in plPuede
 * and pcCodAlta. onPostExecute reads those fields afterwards, since the task's return value is
 * always null. The caller must set respuestaWS before the task finishes, or no callback is made.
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

public class WSAltaCliente extends AsyncTask<String, Integer, Integer> {

    // Soap
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    // Errores
    boolean plErrWS=false;
    String pcErrWS="";

    private boolean plPuede;
    private String pcCodAlta;

    // Respuesta
    public interface AsyncResponse {
        void FinalCorrectoAltaCli(String codAlta);
        void FinalErrorAltaCli(String codAlta);
    }

    /**
     * Set by the caller after construction; when it is null, onPostExecute ends without notifying
     * anyone.
     */
    public AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;

    // Parames para el WS
    int piEmpresa, piDel, piEje, piCen, piTer;
    String pcSerie;
    String pcDoc;
    ClienteNuevo oCLiNew;

    // CONSTRUCTOR
    public WSAltaCliente ( String psURL, Activity activity, int piEmpresa, int piDel, int piEje, int piCen, int piTer, String pcSerie, String pcDoc, ClienteNuevo oCliNew) {
        this.pcShURL = psURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.piEje = piEje;
        this.piCen = piCen;
        this.piTer = piTer;
        this.pcSerie = pcSerie;
        this.pcDoc = pcDoc;
        this.oCLiNew = oCliNew;
    }


    @Override
    protected Integer doInBackground(String... strings) {

        request = new SoapObject(MdShared.NAMESPACE, "pWSAltaCliente");
        // Pauses one second before the request is filled; see esperarXsegundos.
        esperarXsegundos(1);

        // intValue of 0.0 gives the int 0, which is sent below as the document number, the
        // latitude and the longitude.
        Double dDecimal = 0.0;
        int piNum = dDecimal.intValue();

        request.addProperty("piEmpre", this.piEmpresa);
        request.addProperty("piDeleg", this.piDel);
        request.addProperty("piTerminal", this.piTer);

        request.addProperty("tmpiNWEje", this.piEje);
        request.addProperty("tmpcNWSer", this.pcSerie);
        request.addProperty("tmpiNWCen", this.piCen);
        // The terminal value goes out twice, under piTerminal and under tmpiNWTer.
        request.addProperty("tmpiNWTer", this.piTer);
        request.addProperty("tmpdNWDoc", piNum);
        // A fixed customer-code text and a zero for tmpiNWDE are sent for every new record.
        request.addProperty("tmpcNWCli", "NUEVO CLIE");
        request.addProperty("tmpiNWDE", 0);

        // oCLiNew
        request.addProperty("tmpcNWNomFis", this.oCLiNew.getNomFis());
        request.addProperty("tmpcNWNomCom", this.oCLiNew.getNomCom());
        request.addProperty("tmpcNWTacto", this.oCLiNew.getPersona());
        request.addProperty("tmpcNWCif", this.oCLiNew.getCif());
        request.addProperty("tmpcNWSig", this.oCLiNew.getSigla());
        request.addProperty("tmpcNWNum", this.oCLiNew.getNumero());
        request.addProperty("tmpcNWDom", this.oCLiNew.getDomicilio());
        request.addProperty("tmpcNWCodPos", this.oCLiNew.getCodPos());
        request.addProperty("tmpcNWPob", this.oCLiNew.getPoblacion());
        request.addProperty("tmpcNWProv", this.oCLiNew.getProvincia());
        request.addProperty("tmpcNWTlf1", this.oCLiNew.getTelefono1());
        request.addProperty("tmpcNWMail", this.oCLiNew.getcEmail());
        request.addProperty("tmpiNWRegFis", this.oCLiNew.getRegimen());
        request.addProperty("tmpiNWTar", this.oCLiNew.getTarifa());
        request.addProperty("tmpiNWTipFac", this.oCLiNew.getTipoFac());
        request.addProperty("tmpiNWEstab", this.oCLiNew.getEstab());
        request.addProperty("tmpiNWRutRep", this.oCLiNew.getiRutaRep());
        request.addProperty("tmpiNWRutMov", this.oCLiNew.getRutaMov());
        request.addProperty("tmpcNWDias", this.oCLiNew.getcDiasVisita());
        request.addProperty("tmpcNWFreq", this.oCLiNew.getFrecuencia());
        request.addProperty("tmpdNWLat", piNum);
        request.addProperty("tmpdNWLon", piNum);
        request.addProperty("tmpcNWMAper", this.oCLiNew.getcHoraMAper());
        request.addProperty("tmpcNWMCier", this.oCLiNew.getcHoraMCierr());
        request.addProperty("tmpcNWTAper", this.oCLiNew.getcHoraTAper());
        request.addProperty("tmpcNWTCier", this.oCLiNew.getcHoraTCierr());
        request.addProperty("tmpcNWMotivo", this.oCLiNew.getcMotivo());

        // Baja
        request.addProperty("tmpcNWCodBaja", this.oCLiNew.getcCodBaja());
        request.addProperty("tmpiNWDEBaja", this.oCLiNew.getiDEBaja());

        request.addProperty("tmpcNWFecAlta", this.oCLiNew.getcFehcaAlta());
        request.addProperty("tmpcNWCheck", this.oCLiNew.getcCheck());

        request.addProperty("tmpiNWAgente", this.oCLiNew.getiAgente());
        request.addProperty("tmpiNWForPago", this.oCLiNew.getForPag());

        request.addProperty("tmpcNWPDC", this.oCLiNew.getcPDC());
        request.addProperty("tmpcNWPDT", this.oCLiNew.getcPDT());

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
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSAltaCliente", envelope);
            // A fault in the response body is checked first. Otherwise the body is cast to
            // SoapObject.
            if (envelope.bodyIn instanceof SoapFault) {
                this.plErrWS = true;
                this.pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
            } else {
                this.plErrWS = false;
                SoapObject result = (SoapObject) envelope.bodyIn;
                // This is an exact class match, so a SoapObject subclass is reported as
                // "SoapEnvelope Error".
                if (result.getClass() == SoapObject.class) {
                    // Trimmed property 1 decides plPuede: only "0" sets it true, and "1" or any
                    // other text sets it false. Trimmed property 3 becomes pcCodAlta. A response
                    // with fewer than four properties throws here and ends in the generic catch.
                    String cPuede = result.getProperty(1).toString().trim();
                    if (cPuede.trim().equals("0")) {
                        this.plPuede = true;
                    } else {
                        this.plPuede = false;
                    }
                    if (result.getProperty(3).toString()!=null) {
                        this.pcCodAlta = result.getProperty(3).toString().trim();
                    }
                } else {
                    this.plErrWS = true;
                    this.pcErrWS = "SoapEnvelope Error";
                }
            }
        }catch (SoapFault e) {
            this.plErrWS = true;
            // String.valueOf turns a null exception message into the text "null".
            this.pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            this.plErrWS = true;
            this.pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        // Every exception is caught above, so the transport is reset on every path.
        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Runs on the UI thread after doInBackground. On error, plErrWS is cleared and "ERROR EN
        // LA CONEXION " plus pcErrWS is passed on. Without an error, plPuede true delivers
        // pcCodAlta and false delivers the fixed refusal text.
        super.onPostExecute(integer);

        if (this.plErrWS) {
            this.plErrWS=false;
            // Exceptions from the callbacks are caught so none leaves onPostExecute. On both
            // branches their stack trace is printed.
            try {
                if (this.respuestaWS != null) {
                    this.respuestaWS.FinalErrorAltaCli("ERROR EN LA CONEXION " + this.pcErrWS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (this.respuestaWS != null) {
                    if (this.plPuede) {
                        this.respuestaWS.FinalCorrectoAltaCli(this.pcCodAlta);
                    } else {
                        this.respuestaWS.FinalErrorAltaCli("ALTA NO PERMITIDA EN TERAGEST");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks the calling background thread, for example 1 second as 1000 ms. If it is interrupted,
     * it restores the interrupt flag and returns early instead of throwing.
     */
    private void esperarXsegundos(int iSegundos) {
        try {
            Thread.sleep(iSegundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
