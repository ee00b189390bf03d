/*
 * Asks the pWSGestionTBAI SOAP operation, on a background thread, for a result text and a QR
 * payload for one document, then passes the outcome to an interRespuesta listener. The constructor
 * stores the document key. doInBackground sends that key with the licence value from FrmStart,
 * reads pcRes and pcQR, and hands the QR text with pcNum to MdShared.QRCodeButton. onPostExecute
 * appends an audit line and calls RespuestaOk or RespuestaError. RespuestaTBAI must be set before
 * the task finishes, or no callback is made.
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

import jalvolix.app.FrmStart;
import jalvolix.beans.MdShared;

public class WSTBAIGenCodigoTBAI extends AsyncTask<String, Integer, Integer> {

    int piEmp;
    int piDel;
    int piEje;
    String pcSer;
    int piCen;
    int piTer;
    float pdNum;
    String pcShURL;
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    Activity activity;
    /**
     * lPendiente is not sent to the service. It is only handed back through RespuestaOk.
     */
    boolean lPendiente ;
    String pcRes, pcQRTbai;
    /**
     * pcNum is used only as an argument to MdShared.QRCodeButton.
     */
    String pcNum;

    /**
     * RespuestaOk always receives "OK" as its first argument. RespuestaError always receives the
     * fixed text "Error de conexion", and the detailed error goes only to the audit file.
     */
    public interface interRespuesta {
        void RespuestaOk(String cRespuesta,boolean lPendiente,String cRes,String cQr,String pcSer,int piEje,int piCen,int piTer,float pdNum);
        void RespuestaError(String cError);
    }

    public interRespuesta RespuestaTBAI = null;
    private File loFileQR;

    public WSTBAIGenCodigoTBAI(int iEmp, int iDel, int iEje, String cSer, int iCen, int iTer,
                               float dNum, String cShURL,Activity irActivity, boolean lPendiente, String pcNum) {
        this.piEmp = iEmp;
        this.piDel = iDel;
        this.piEje = iEje;
        this.pcSer = cSer;
        this.piCen = iCen;
        this.piTer = iTer;
        this.pdNum = dNum;
        this.pcShURL = cShURL;
        this.activity = irActivity;
        this.lPendiente = lPendiente;
        this.pcNum = pcNum;
    }

    @Override
    protected Integer doInBackground(String... strings) {

        request = new SoapObject(MdShared.NAMESPACE, "pWSGestionTBAI");
        // Waits one second on the background thread before sending.
        esperarXsegundos(1);

        // The licence value is read from the static FrmStart.cshLicencia at call time, on the
        // background thread.
        request.addProperty("pcMDI", FrmStart.cshLicencia);
        request.addProperty("piEmp", this.piEmp);
        request.addProperty("piDel", this.piDel);
        request.addProperty("piEje", this.piEje);
        request.addProperty("pcSer", this.pcSer);
        request.addProperty("piCen", this.piCen);
        request.addProperty("piTer", this.piTer);
        // The number is sent as text. For example, 125f becomes "125.0".
        request.addProperty("pdNum", String.valueOf(pdNum));

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        // SE DETERMINA LA URL A CONECTAR
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSGestionTBAI", envelope);

            // SE PREPARA LOS DATOS PARA LA TRANSFERENCIA OBTENIENDO LA RESPUESTA DEL WS
            if (envelope.bodyIn instanceof SoapFault) {
                // As in WSRecibeDocu, a fault in the response body keeps its faultstring, which
                // is then written to the audit line.
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
                pcErrWS = str;
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                if (result.getClass() == SoapObject.class) {
                    // Both response values are read by property name. If either name is absent,
                    // ksoap2 throws, and the generic catch turns that into an error.
                    pcRes = result.getProperty("pcRes").toString();
                    pcQRTbai = result.getProperty("pcQR").toString();
                    // Runs on the background thread before onPostExecute. If QRCodeButton throws,
                    // the task reports an error even though pcRes and pcQRTbai were already read.
                    MdShared.QRCodeButton(pcQRTbai,pcNum,activity);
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
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // On success the audit line is written before the callback. An IOException from the audit
        // step therefore skips RespuestaOk in this branch.
        if (!(plErrWS)) {
            try {
                GrabarAuditoriaWS("TABIGenCodigo CONECTADO  - ");
                if (RespuestaTBAI != null) {
                    RespuestaTBAI.RespuestaOk("OK",lPendiente,pcRes,pcQRTbai,pcSer,piEje,piCen,piTer,pdNum);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                GrabarAuditoriaWS("TABIGenCodigo ERROR  - " + pcErrWS);
                if (RespuestaTBAI != null) {
                    RespuestaTBAI.RespuestaError("Error de conexion");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends "dd/MM/yyyy - HH:mm:ss - message" to the file from MdShared.ExisteFicheroPDA. Write
     * errors are printed, not rethrown.
     */
    private void GrabarAuditoriaWS(String cMensaje) throws IOException {
        if (MdShared.ExisteFicheroPDA(activity) != null) {

        } else {
            MdShared.ExisteFicheroPDA(activity).createNewFile();
        }
        String ffWNHora = "";
        String ffWNFecha = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            ffWNFecha = sdf.format(new Date());

            sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            ffWNHora = sdf.format(new Date());

            File fFichero = MdShared.ExisteFicheroPDA(activity);

            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero, true)));

            out.println(ffWNFecha + " - " + ffWNHora + " - " + cMensaje);
            out.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * Sleeps segundos × 1000 ms. An interruption restores the interrupt flag and ends the wait
     * early.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
