/*
 * Sends a batch of temporary records to the pWSRecibeDocu SOAP operation on a background thread
 * and reports the outcome to a listener on the UI thread. The constructor stores the document keys
 * and the record list. doInBackground sorts the records by type into four nested row lists, builds
 * the request, calls the service and leaves its outcome in fields. onPostExecute reads those
 * fields, appends a line to the audit file and calls one of the two AsyncResponse methods.
 * delegateWS must be assigned before the task finishes, or no callback is made.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.beans.MdShared;
import jalvolix.beans.TmpRegistros;

public class WSRecibeDocu extends AsyncTask<String, Integer, Integer> {
    Activity activity;
    int piEmpresa, piDelegacion, piEjercicioTER, piTerminal;
    /**
     * pcPedido, pcSer, piEje, piCen, piTer and pdNum identify the document. They are passed back
     * unchanged to whichever listener method is called. Only pcSer, piCen and pdNum are also sent
     * to the service, and only when plModifi is true.
     */
    String pcRegGene, pcPedido, pcSer;
    int piEje, piCen, piTer;
    float pdNum;
    /**
     * The request objects are rebuilt on every run of doInBackground. They are fields only so the
     * build steps can share them.
     */
    SoapObject request = null;
    SoapObject requestDOC = null;
    SoapObject requestTRZ = null;
    SoapObject requestIVA = null;
    SoapObject requestLEV = null;
    SoapObject requestDOCROW = null;
    SoapObject requestTRZROW = null;
    SoapObject requestIVAROW = null;
    SoapObject requestLEVROW = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * The background thread sets these, and onPostExecute reads them to choose the callback.
     */
    boolean plErrWS = false;
    String pcErrWS = "", pcShURL, pcMenssErr;
    ArrayList<TmpRegistros> Lista_Registros = new ArrayList<TmpRegistros>();
    public AsyncResponse delegateWS = null;
    /**
     * plModifi decides whether the document's own key or blank placeholders go in the request
     * header. plPendiente is only handed back to processFinishWS.
     */
    boolean plModifi = false, plPendiente = false;
    /**
     * piCodErr is overwritten for each error row in the response, so only the last row's code
     * remains.
     */
    int piCodErr;
    /**
     * plPuede is true unless the service's second response property is exactly "false". It selects
     * the success callback in onPostExecute.
     */
    boolean plPuede;

    /**
     * processFinishWS is called when the service accepts the batch, or when its messages contain
     * "TBAICORTADO". processFinishErrorWS gets either the joined service messages or a fixed
     * connection-error text.
     */
    public interface AsyncResponse {
        void processFinishWS(String cPedido, String cSer, int iEje, int iCen, int iTer, float dNum, boolean lPendiente);

        void processFinishErrorWS(String cTexto, String cPedido, String cSer, int iEje, int iCen, int iTer, float dNum);
    }

    /**
     * The record list is kept by reference, not copied, and it is read later on the background
     * thread. It replaces the empty list from the field initialiser.
     */
    public WSRecibeDocu(String shURL, Activity irActivity, int iEmpresa, int iDelegacion, int iEjercicioTER, int iTerminal,
                        String cRegGene, ArrayList<TmpRegistros> _Lista_Registros, String cPedido, String cSer, int iEje, int iCen, int iTer, float dNum,
                        boolean lModifi, boolean lPendiente) {
        pcShURL = shURL;
        activity = irActivity;
        piEmpresa = iEmpresa;
        piDelegacion = iDelegacion;
        piEjercicioTER = iEjercicioTER;
        piTerminal = iTerminal;
        pcRegGene = cRegGene;
        Lista_Registros = _Lista_Registros;
        pcPedido = cPedido;
        pcSer = cSer;
        piEje = iEje;
        piCen = iCen;
        piTer = iTer;
        pdNum = dNum;
        plModifi = lModifi;
        plPendiente = lPendiente;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        // Construccion de estructura
        request = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu");

        // Blocks the background thread for one second before anything is built or sent, so every
        // call is delayed by at least that long.
        esperarXsegundos(1);

        // All four containers are always created and always attached to the request. When no
        // record has a given type, the service receives an empty list for it.
        requestDOC = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpDOCParam");
        requestTRZ = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpTRZParam");
        requestIVA = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpIVAParam");
        requestLEV = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpLEVParam");

        for (int i = 0; i < Lista_Registros.size(); i++) {
            TmpRegistros oTmpReg = Lista_Registros.get(i);
            if (oTmpReg.getiTipo() == 1) {
                this.requestDOCROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpDOCRow");
                this.requestDOCROW.addProperty("tmpiDOCEje", oTmpReg.getiEjer());
                this.requestDOCROW.addProperty("tmpcDOCSer", oTmpReg.getcSer());
                this.requestDOCROW.addProperty("tmpiDOCCen", oTmpReg.getiCentro());
                this.requestDOCROW.addProperty("tmpiDOCTer", oTmpReg.getiTerminal());
                // The document number is sent as its text form, not as a numeric property.
                this.requestDOCROW.addProperty("tmpdDOCDoc", String.valueOf(oTmpReg.getdDoc()));
                this.requestDOCROW.addProperty("tmpcDOCCodigo", oTmpReg.getcCodigo());
                this.requestDOCROW.addProperty("tmpiDOCLinea", 0);
                this.requestDOCROW.addProperty("tmpiDOCSubLinea", 0);
                this.requestDOCROW.addProperty("tmpcDOCRegistro", oTmpReg.getcResgistro());
                this.requestDOC.addProperty("tmpDOCRow", this.requestDOCROW);
            }

            if (oTmpReg.getiTipo() == 2) {
                this.requestDOCROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpDOCRow");
                this.requestDOCROW.addProperty("tmpiDOCEje", oTmpReg.getiEjer());
                this.requestDOCROW.addProperty("tmpcDOCSer", oTmpReg.getcSer());
                this.requestDOCROW.addProperty("tmpiDOCCen", oTmpReg.getiCentro());
                this.requestDOCROW.addProperty("tmpiDOCTer", oTmpReg.getiTerminal());
                this.requestDOCROW.addProperty("tmpdDOCDoc", String.valueOf(oTmpReg.getdDoc()));
                this.requestDOCROW.addProperty("tmpcDOCCodigo", oTmpReg.getcCodigo());
                this.requestDOCROW.addProperty("tmpiDOCLinea", oTmpReg.getiLin());
                this.requestDOCROW.addProperty("tmpiDOCSubLinea", oTmpReg.getiSubLin());
                this.requestDOCROW.addProperty("tmpcDOCRegistro", oTmpReg.getcResgistro());
                this.requestDOC.addProperty("tmpDOCRow", this.requestDOCROW);
            }
        }

        // Each type gets its own pass over the list, so rows inside every container keep the
        // list's order. Records whose type is not 1 to 5 are never sent.
        for (int i = 0; i < Lista_Registros.size(); i++) {
            TmpRegistros oTmpReg = Lista_Registros.get(i);
            if (oTmpReg.getiTipo() == 3) {
                this.requestTRZROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpTRZRow");
                this.requestTRZROW.addProperty("tmpiTRZEje", oTmpReg.getiEjer());
                this.requestTRZROW.addProperty("tmpcTRZSer", oTmpReg.getcSer());
                this.requestTRZROW.addProperty("tmpiTRZCen", oTmpReg.getiCentro());
                this.requestTRZROW.addProperty("tmpiTRZTer", oTmpReg.getiTerminal());
                this.requestTRZROW.addProperty("tmpdTRZDoc", String.valueOf(oTmpReg.getdDoc()));
                this.requestTRZROW.addProperty("tmpcTRZCodigo", oTmpReg.getcCodigo());
                this.requestTRZROW.addProperty("tmpiTRZLinea", oTmpReg.getiLin());
                this.requestTRZROW.addProperty("tmpiTRZSubLinea", oTmpReg.getiSubLin());
                this.requestTRZROW.addProperty("tmpcTRZRegistro", oTmpReg.getcResgistro());
                this.requestTRZ.addProperty("tmpTRZRow", this.requestTRZROW);
            }

        }

        // IVA rows, like LEV rows below, carry no line or subline fields, unlike DOC and TRZ rows.
        for (int i = 0; i < Lista_Registros.size(); i++) {
            TmpRegistros oTmpReg = Lista_Registros.get(i);
            if (oTmpReg.getiTipo() == 4) {
                this.requestIVAROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpIVARow");
                this.requestIVAROW.addProperty("tmpiIVAEje", oTmpReg.getiEjer());
                this.requestIVAROW.addProperty("tmpcIVASer", oTmpReg.getcSer());
                this.requestIVAROW.addProperty("tmpiIVACen", oTmpReg.getiCentro());
                this.requestIVAROW.addProperty("tmpiIVATer", oTmpReg.getiTerminal());
                this.requestIVAROW.addProperty("tmpdIVADoc", String.valueOf(oTmpReg.getdDoc()));
                this.requestIVAROW.addProperty("tmpcIVACodigo", oTmpReg.getcCodigo());
                this.requestIVAROW.addProperty("tmpcIVARegistro", oTmpReg.getcResgistro());
                this.requestIVA.addProperty("tmpIVARow", this.requestIVAROW);
            }
        }

        for (int i = 0; i < Lista_Registros.size(); i++) {
            TmpRegistros oTmpReg = Lista_Registros.get(i);
            if (oTmpReg.getiTipo() == 5) {
                this.requestLEVROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpLEVRow");
                this.requestLEVROW.addProperty("tmpiLEVEje", oTmpReg.getiEjer());
                this.requestLEVROW.addProperty("tmpcLEVSer", oTmpReg.getcSer());
                this.requestLEVROW.addProperty("tmpiLEVCen", oTmpReg.getiCentro());
                this.requestLEVROW.addProperty("tmpiLEVTer", oTmpReg.getiTerminal());
                this.requestLEVROW.addProperty("tmpdLEVDoc", String.valueOf(oTmpReg.getdDoc()));
                this.requestLEVROW.addProperty("tmpcLEVCodigo", oTmpReg.getcCodigo());
                this.requestLEVROW.addProperty("tmpcLEVRegistro", oTmpReg.getcResgistro());
                this.requestLEV.addProperty("tmpLEVRow", this.requestLEVROW);
            }

        }

        // Both branches send the same company, delegation, terminal, pcRegGen and row containers.
        // Only the document key differs: the real series, centre and number when modifying,
        // otherwise "", 0 and 0.
        if (plModifi) {
            // SE DEFINE LA ESTRUCTURA PARA LA ENTRADA DE LA INFORMACION HACIA EL WS
            request.addProperty("piEmp", piEmpresa);
            request.addProperty("piDel", piDelegacion);
            request.addProperty("piEjerTermi", piEjercicioTER);
            request.addProperty("piTerminal", piTerminal);
            request.addProperty("pcSer", pcSer);
            request.addProperty("piCen", piCen);
            // pdNum is converted with String.valueOf. For example, 125f is sent as "125.0".
            request.addProperty("pdDoc", String.valueOf(pdNum));
            request.addProperty("pcRegGen", pcRegGene);
            request.addProperty("tmpDOC", requestDOC);
            request.addProperty("tmpTRZ", requestTRZ);
            request.addProperty("tmpIVA", requestIVA);
            request.addProperty("tmpLEV", requestLEV);
        } else {
            // SE DEFINE LA ESTRUCTURA PARA LA ENTRADA DE LA INFORMACION HACIA EL WS
            request.addProperty("piEmp", piEmpresa);
            request.addProperty("piDel", piDelegacion);
            request.addProperty("piEjerTermi", piEjercicioTER);
            request.addProperty("piTerminal", piTerminal);
            request.addProperty("pcSer", "");
            request.addProperty("piCen", 0);
            request.addProperty("pdDoc", 0);
            request.addProperty("pcRegGen", pcRegGene);
            request.addProperty("tmpDOC", requestDOC);
            request.addProperty("tmpTRZ", requestTRZ);
            request.addProperty("tmpIVA", requestIVA);
            request.addProperty("tmpLEV", requestLEV);
        }

        // SE DEFINE SI SE LLAMA DESDE UNA VERSION NET O NO
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;

        envelope.setOutputSoapObject(request);

        // SE DETERMINA LA URL A CONECTAR
        androidHttpTransport = new HttpTransportSE(pcShURL);
        // Sets the XML declaration that is written ahead of the envelope in the HTTP request.
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            // SE CONECTA CON EL WS
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSRecibeDocu", envelope);

            // SE PREPARA LOS DATOS PARA LA TRANSFERENCIA OBTENIENDO LA RESPUESTA DEL WS
            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;

                plErrWS = false;
                // Only an object of exactly class SoapObject is accepted. Any other class,
                // including a subclass, is reported as "SoapEnvelope Error".
                if (result.getClass() == SoapObject.class) {
                    // Only the exact trimmed text "false" means refused. For example, " false "
                    // gives plPuede false, while "FALSE", "true" or "" give true.
                    String cPuede = result.getProperty(1).toString();

                    if (cPuede.trim().equals("false")) {
                        this.plPuede = false;
                    } else {
                        this.plPuede = true;
                    }

                    if (plPuede == false) {
                        // Property 2 holds one child per error, with a numeric code at index 0 and
                        // a text at index 1. Each text is prefixed with a newline, so rows "A" and
                        // "B" give "\nA\nB". A code that is not an integer makes parseInt throw,
                        // and the generic catch below turns that into a connection error.
                        SoapObject ic = (SoapObject) result.getProperty(2);
                        TmpRegistros[] listaTmpRegistros = new TmpRegistros[ic.getPropertyCount()];
                        pcMenssErr = "";
                        for (int i = 0; i < listaTmpRegistros.length; i++) {
                            SoapObject ic2 = (SoapObject) ic.getProperty(i);
                            piCodErr = Integer.parseInt(ic2.getProperty(0).toString());
                            pcMenssErr = pcMenssErr + "\n" + ic2.getProperty(1).toString();
                        }
                    } else {
                        pcMenssErr = "";
                    }

                } else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }


            androidHttpTransport.reset();
        } catch (SoapFault e) {
            // getMessage may return null. String.valueOf then stores the text "null".
            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();

        } catch (Exception e) {
            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        // The return value is unused. The outcome travels to onPostExecute only through the fields
        // set above.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        // onPostExecute runs on the UI thread. On error, the audit line records the detailed
        // pcErrWS, but the listener only receives the fixed text "ERROR EN LA CONEXION".
        if (plErrWS) {
            try {
                GrabarAuditoriaWS("RecibeDocu ERROR  - " + pcErrWS);
                if (delegateWS != null) {
                    delegateWS.processFinishErrorWS("ERROR EN LA CONEXION", pcPedido, pcSer, piEje, piCen, piTer, pdNum);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (delegateWS != null) {

                    // An accepted batch, or a refused batch whose messages contain "TBAICORTADO",
                    // both go to processFinishWS. Any other refusal passes the joined messages to
                    // processFinishErrorWS.
                    if (plPuede) {
                        delegateWS.processFinishWS(pcPedido, pcSer, piEje, piCen, piTer, pdNum, plPendiente);
                    } else {
                        if (pcMenssErr.contains("TBAICORTADO")) {
                            delegateWS.processFinishWS(pcPedido, pcSer, piEje, piCen, piTer, pdNum, plPendiente);
                        } else {
                            delegateWS.processFinishErrorWS(pcMenssErr, pcPedido, pcSer, piEje, piCen, piTer, pdNum);
                        }
                    }
                }

                // Written after the callback, so an IOException here does not prevent the listener
                // from being notified.
                GrabarAuditoriaWS("RecibeDocu CONECTADO  - ");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sleeps segundos × 1000 ms. If interrupted, it restores the thread's interrupt flag and
     * returns early.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Appends one line of the form "dd/MM/yyyy - HH:mm:ss - message" to the file from
     * MdShared.ExisteFicheroPDA. Append mode keeps the earlier lines.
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

            // close() flushes the buffered line to the file. Write errors are printed to standard
            // output and not rethrown to the caller.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero, true)));

            out.println(ffWNFecha + " - " + ffWNHora + " - " + cMensaje);
            out.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
