/*
 * Uploads one file from the app's external files folder to a SOAP web service on a background
 * thread. doInBackground reads the whole named file from the MiBaseDeDatos subfolder and
 * Base64-encodes it. It sends the encoded file in a pWSRecibirFichero request along with fixed
 * user credentials, a server-side folder built from the licence, and a remote name. Success or
 * failure is kept in plErrWS and pcErrWS. onPostExecute only notifies delegate, and processFinish
 * carries no result, so a caller that needs the outcome must read those package-visible fields.
 */
package jalvolix.WeService;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.app.FrmComm;
import jalvolix.beans.MdShared;

//AsyncTask<Parameters,Progress,Result>
public class WSEnviaFichero extends AsyncTask<String, Integer, Integer> {

    //******LLAMADA AL SERVICIO WEB******

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    /**
     * Used both as the local file name and as the suffix of the name sent to the server.
     */
    String pcNomFichero = "";

    String pcShURL;
    Activity activity;
    int piNumCop;
    String pcLicencia;

    public interface AsyncResponse {
        void processFinish();
    }
    /**
     * Notified once the task ends, with no outcome attached.
     */
    public AsyncResponse delegate = null;

    public WSEnviaFichero(String cShURL, FrmComm activity, String pcNomFichero, int iNumCop, String pcLicencia) {
        this.pcShURL = cShURL;
        this.activity = activity;
        this.pcNomFichero = pcNomFichero;
        this.piNumCop = iNumCop;
        this.pcLicencia = pcLicencia;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(String... urls) {

        // Destination folder on the server side, in Windows form; for licence "L1" this is
        // C:\ANDROIDCOPIAS\L1\.
        String cRutades = "C:\\ANDROIDCOPIAS\\" + pcLicencia + "\\";

        //Enviar el fichero al servidor por El Servicio Web
        try {
            String miImagen = "";
            // getExternalFilesDir(null) gives the app-specific external storage root, so the file
            // must already sit in its MiBaseDeDatos subfolder.
            File file = new File(activity.getExternalFilesDir(null) + "/MiBaseDeDatos/" + pcNomFichero);

            try {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream inputStream = new BufferedInputStream(fis);
                // The whole file is held in memory and then encoded, so the request text is about
                // four thirds of the file size plus the line breaks Base64.DEFAULT inserts.
                byte[] imageBytes = new byte[(int) file.length()];
                inputStream.read(imageBytes);
                inputStream.close();
                miImagen = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            } catch (IOException ioe) {
                // On a read failure the error is recorded and nothing is sent to the server.
                System.err.println(ioe);
                plErrWS = true;
                pcErrWS = String.valueOf(ioe.getMessage());
                // Returning null still lets onPostExecute run, so delegate is notified on this
                // path too.
                return null;
            }

            //*******LLAMADA AL SERVICIO WEB******
            {
                request = new SoapObject(MdShared.NAMESPACE, "pWSRecibirFichero");
                // A one-second pause before each upload request is built.
                esperarXsegundos(1);
                request.addProperty("pcUsuario", "USUARIO_WS");
                request.addProperty("pcClaveUsuario", "CLAVE_USUARIO_PLACEHOLDER");
                request.addProperty("pcRutaFichero", cRutades);
                // The copy number is prefixed with no separator, for example 3 and "datos.db" give
                // "3datos.db".
                request.addProperty("pcNombreFichero", piNumCop + pcNomFichero);
                // The entire file travels as one Base64 string property inside the SOAP body.
                request.addProperty("pcFichero", miImagen);
            }
        } catch (Exception e) {
        }

        // Built outside the try above, so it uses whatever request that block managed to create.
        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);  //SOAPPObject->request cambia a SOAPSerializationEnvelope->envelope

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {

            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSRecibirFichero", envelope);

            if (envelope.bodyIn instanceof SoapFault)
            {
                String pcErr = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
            }
            else
            {
                SoapObject result= (SoapObject) envelope.bodyIn;
                Class<?> c;
                c=result.getClass();

                // An exact class match counts as success; nothing is read from the reply.
                if(c==SoapObject.class)
                {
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
        // Runs whether the call succeeded or threw.
        androidHttpTransport.reset();

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Integer bytes) {

        // Called whether the upload succeeded or failed.
        if (this.delegate != null)
            this.delegate.processFinish();
    }

    private void esperarXsegundos(int segundoAEspera) {
        try {
            // Seconds become milliseconds; an interrupt ends the wait early and restores the
            // thread's interrupt flag.
            Thread.sleep(segundoAEspera * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
