/*
 * Asks a SOAP service ("pWSComprobarExiPed") for per-article order and stock lines. It builds a
 * text listing each article whose ordered quantity exceeds its stock. doInBackground fills
 * pcMensaje from the response, or sets plErrWS and pcErrWS. onPostExecute then appends a
 * timestamped line to a log file through GrabarAuditoriaWS and notifies resExisPed. The shorter
 * constructor leaves pcSer null and piCen, piTer and pdDoc at zero, and those values are still
 * added to the request.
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

import jalvolix.beans.Cliente;
import jalvolix.beans.MdShared;

public class WSComprobarExiPed extends AsyncTask<String, Integer, Integer> {

    String pcMensaje;

    // Soap
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    org.ksoap2.transport.HttpTransportSE androidHttpTransport = null;

    // Errores
    boolean plErrWS=false;
    String pcErrWS="";

    // Respuesta
    public WSComprobarExiPed.AsyncResponse resExisPed = null;

    String pcShURL;
    Activity activity;

    String pcWS;
    int	piEmp, piAlma;
    int	piDel, piEje, piTer, piCen;
    String	pcSer;
    float pdDoc;

    // CONSTRUCTOR
    public WSComprobarExiPed ( String psURL, Activity activity, String pcWS, int iEmp , int iDel, int iEjer , int piAlma) {
        this.pcShURL = psURL;
        this.activity = activity;
        this.pcWS = pcWS;
        this.piEmp = iEmp;
        this.piDel = iDel;
        this.piEje = iEjer;
        this.piAlma = piAlma;

    }
    /**
     * Full form, which sets every value sent in the request.
     */
    public WSComprobarExiPed ( String psURL, Activity activity, String pcWS, int iEmp , int iDel, int iEjer , int piAlma, String pcSer,
                               int piCen, int piTer, float pdNumDoc) {
        this.pcShURL = psURL;
        this.activity = activity;
        this.pcWS = pcWS;
        this.piEmp = iEmp;
        this.piDel = iDel;
        this.piEje = iEjer;
        this.piAlma = piAlma;
        this.pcSer = pcSer;
        this.piTer = piTer;
        this.piCen = piCen;
        this.pdDoc = pdNumDoc;
    }


    @Override
    protected Integer doInBackground(String... strings) {

        request = new SoapObject(MdShared.NAMESPACE, "pWSComprobarExiPed");
        esperarXsegundos(1);

        // Starts empty, and a line is appended for each article found short. An empty result
        // therefore means no article exceeded its stock.
        this.pcMensaje = "";

        request.addProperty("pcWS", this.pcWS);

        request.addProperty("piEmp", this.piEmp);
        request.addProperty("piDel", this.piDel);
        request.addProperty("piEje", this.piEje);
        request.addProperty("piAlma", this.piAlma);
        request.addProperty("pcSer", this.pcSer);
        request.addProperty("piCen", this.piCen);
        request.addProperty("piTer", this.piTer);
        // The float document number is sent as its string form, for example 12.0f as "12.0".
        request.addProperty("pdDoc", String.valueOf(this.pdDoc));

        this.envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        this.envelope.dotNet = false;
        this.envelope.bodyIn = true;
        this.envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(this.pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSComprobarExiPed", envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
                pcErrWS = str;
            } else {

                SoapObject ic2;
                SoapObject result = (SoapObject) envelope.bodyIn;
                if (result.getClass() == SoapObject.class) {

                    // Each child of property 1 is read as one line. Its indices 0 to 3 are the
                    // article, a second text value, the ordered quantity and the stock.
                    SoapObject result2 = (SoapObject) result.getProperty(1);
                    Cliente[] listaClientes = new Cliente[result2.getPropertyCount()];

                    for (int i = 0; i < listaClientes.length; i++) {
                        ic2 = (SoapObject) result2.getProperty(i);

                        String cArt = ic2.getProperty(0).toString();
                        // Values whose text contains "anyType", which is how ksoap2 prints an
                        // empty element, are treated as empty strings.
                        if (cArt.contains("anyType")) {
                            cArt = "";
                        }
                        String cPress = ic2.getProperty(1).toString();
                        if (cPress.contains("anyType")) {
                            cPress = "";
                        }
                        String cCanPed = ic2.getProperty(2).toString();
                        if (cCanPed.contains("anyType")) {
                            cCanPed = "";
                        }
                        // Lines with a blank article are skipped. For the rest, a blank cCanPed
                        // or a non-numeric stock value makes parseFloat throw and ends in the error path.
                        if (!cArt.trim().equals("")) {
                            float dCanExi = Float.parseFloat(ic2.getProperty(3).toString());
                            float dCanPed = Float.parseFloat(cCanPed);
                            if (dCanPed > dCanExi) {
                                this.pcMensaje = pcMensaje + "\nArt: " + cArt.trim() + "/" + cPress + " Existencias en Almacen " + dCanExi;
                            }
                        }
                    }
                } else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
            // The reset is skipped when an exception is thrown, because it sits inside the try.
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
        // Both branches write an audit line before calling the listener. An IOException thrown
        // from GrabarAuditoriaWS skips the listener call. On error the listener only gets "Error
        // de conexion", while pcErrWS goes only to the log.
        super.onPostExecute(integer);

        if (!plErrWS) {
            try {
                GrabarAuditoriaWS("Comprobar Existencias " + "CONECTADO " + " - ");
                if (this.resExisPed != null) {
                    this.resExisPed.FinalCorrecto(this.pcMensaje);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                GrabarAuditoriaWS("Comprobar existencias " + "ERROR " + " - " + pcErrWS);
                if (this.resExisPed != null) {
                    this.resExisPed.FinalError("Error de conexion");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void esperarXsegundos(int iSegundos) {
        try {
            Thread.sleep(iSegundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Interface para devolver la respuesta
    public interface AsyncResponse {
        void FinalCorrecto(String resCorrecto);
        void FinalError(String error);
    }

    /**
     * Appends one line shaped "dd/MM/yyyy - HH:mm:ss - message" to the file returned by
     * MdShared.ExisteFicheroPDA, opened in append mode. An IOException inside the try is printed,
     * not rethrown.
     */
    private void GrabarAuditoriaWS(String cMensaje) throws IOException {

        if (MdShared.ExisteFicheroPDA(this.activity) == null) {
            MdShared.ExisteFicheroPDA(this.activity).createNewFile();
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String ffWNFecha = sdf.format(new Date());

            SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String ffWNHora = sdfh.format(new Date());

            File fFichero = MdShared.ExisteFicheroPDA(this.activity);
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero, true)));
            out.println(ffWNFecha + " - " + ffWNHora + " - " + cMensaje);
            out.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
