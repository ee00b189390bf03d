/*
 * Fetches two tables of monthly figures from a SOAP web service on a background thread and hands
 * them to a listener on the UI thread. doInBackground sends pWSVentasRegalos with the piEmp,
 * piDel, pcLicencia, pcCli and piDE values given to the constructor. It then reads the response's
 * two tables by position, turning each row into an InfoCli that goes into list_Ventas or
 * list_Regalos. Faults and exceptions only set plErrWS and pcErrWS. onPostExecute reads those
 * fields to call FinalCorrectoVR or FinalErrorVR on respuestaWS and appends a timestamped line to
 * the audit file through GrabarAuditoriaWS. The listener must be assigned before execute() for the
 * results to reach anyone.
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

import jalvolix.beans.InfoCli;
import jalvolix.beans.MdShared;

/**
 * The String parameters passed to execute are ignored, no progress is published, and the Integer
 * result is always null.
 */
public class WSVentasRegalos extends AsyncTask<String, Integer, Integer> {

    Activity activity;
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Outcome of the worker thread, read later by onPostExecute to choose the callback; pcErrWS
     * holds the fault string or the exception message.
     */
    boolean plErrWS = false;
    String pcErrWS = "";

    /**
     * Gate on the success path: when false, onPostExecute reports pcErrWS through FinalErrorVR
     * even though the call succeeded. Nothing in this class sets it to false.
     */
    boolean plPuede = true;


    /**
     * Set by the caller before execute; its methods are called on the UI thread from
     * onPostExecute. If it is left null, results are dropped and only the audit line is written.
     */
    public AsyncResponseVR respuestaWS = null;

    /**
     * Request inputs fixed by the constructor; pcShURL is the endpoint URL, and the rest are sent
     * as request properties in doInBackground.
     */
    String pcShURL;
    int piEmpresa;
    int piDel;
    String pcLicencia;
    String pcCodCLi;
    int piCliDE;

    /**
     * Never assigned in this class, so every InfoCli built here gets 0 as its first argument.
     */
    private int iID;

    /**
     * The results: one InfoCli per table row, handed unchanged to FinalCorrectoVR; oInfoCli only
     * holds the row currently being built.
     */
    private ArrayList<InfoCli> list_Ventas = new ArrayList<InfoCli>();
    private InfoCli oInfoCli;
    private ArrayList<InfoCli> list_Regalos = new ArrayList<InfoCli>();

    /**
     * Key and name text of the current Regalos row, blanked when the service sends an empty
     * element.
     */
    private String cKEy ;
    private String cNom ;

    /**
     * These float fields are scratch space for one row at a time: each loop pass overwrites them,
     * and the float values are copied into the new InfoCli, so earlier rows are unaffected.
     */
    private float dAntVEnero ;
    private float dAntVFebrero ;
    private float dAntVMarzo ;
    private float dAntVAbril ;
    private float dAntVMayo ;
    private float dAntVJunio ;
    private float dAntVJulio ;
    private float dAntVAgosto ;
    private float dAntVSeptiembre ;
    private float dAntVOctubre ;
    private float dAntVNoviembre ;
    private float dAntVDiciembre ;
    private float dAntVMM ;

    // parte actual
    private float dVEnero ;
    private float dVFebrero ;
    private float dVMarzo ;
    private float dVAbril ;
    private float dVMayo ;
    private float dVJunio ;
    private float dVJulio ;
    private float dVAgosto ;
    private float dVSeptiembre ;
    private float dVOctubre ;
    private float dVNoviembre ;
    private float dVDiciembre ;


    // familia productos
    private float dAntPIEnero ;
    private float dAntPIFebrero ;
    private float dAntPIMarzo ;
    private float dAntPIAbril ;
    private float dAntPIMayo ;
    private float dAntPIJunio ;
    private float dAntPIJulio ;
    private float dAntPIAgosto ;
    private float dAntPISeptiembre ;
    private float dAntPIOctubre ;
    private float dAntPINoviembre ;
    private float dAntPIDiciembre ;
    private float dAntPIMM ;

    private float dAntPEEnero ;
    private float dAntPEFebrero ;
    private float dAntPEMarzo ;
    private float dAntPEAbril ;
    private float dAntPEMayo ;
    private float dAntPEJunio ;
    private float dAntPEJulio ;
    private float dAntPEAgosto ;
    private float dAntPESeptiembre ;
    private float dAntPEOctubre ;
    private float dAntPENoviembre ;
    private float dAntPEDiciembre ;
    private float dAntPEMM ;

    // parte actual
    private float dPIEnero ;
    private float dPIFebrero ;
    private float dPIMarzo ;
    private float dPIAbril ;
    private float dPIMayo ;
    private float dPIJunio ;
    private float dPIJulio ;
    private float dPIAgosto ;
    private float dPISeptiembre ;
    private float dPIOctubre ;
    private float dPINoviembre ;
    private float dPIDiciembre ;

    private float dPEEnero ;
    private float dPEFebrero ;
    private float dPEMarzo ;
    private float dPEAbril ;
    private float dPEMayo ;
    private float dPEJunio ;
    private float dPEJulio ;
    private float dPEAgosto ;
    private float dPESeptiembre ;
    private float dPEOctubre ;
    private float dPENoviembre ;
    private float dPEDiciembre ;


    /**
     * Only stores the arguments; no network work happens until execute() runs doInBackground on a
     * worker thread.
     */
    public WSVentasRegalos(Activity activity, String pcShURL, int piEmpresa, int piDel,
                           String pcLicencia, String pcCodCLi, int piCliDE) {

        this.activity = activity;
        this.pcShURL = pcShURL;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.pcLicencia = pcLicencia;

        this.pcCodCLi = pcCodCLi;
        this.piCliDE = piCliDE;
    }

    @Override
    protected Integer doInBackground(String... strings) {

        // The operation name is repeated after MdShared.SOAP_ACTION in the call below, so both
        // spellings must change together.
        request = new SoapObject(MdShared.NAMESPACE, "pWSVentasRegalos");

        // Blocks the worker thread for one second (1 × 1000 ms) before the request is built; the
        // UI thread is not affected.
        esperarXsegundos(1);

        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("pcLicencia", pcLicencia);


        request.addProperty("pcCli", pcCodCLi);
        request.addProperty("piDE", piCliDE);

        // SOAP 1.1 envelope whose body is the request built above.
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);


        androidHttpTransport = new HttpTransportSE(pcShURL);


        // Prepends a UTF-8 XML declaration to the outgoing request.
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            // Blocking HTTP call. On return, envelope.bodyIn holds either a SoapFault or the
            // response object. Network and parsing failures throw and end in the catch blocks
            // below.
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSVentasRegalos", envelope);

            // A fault returned as the body is handled as an error, and its faultstring becomes the
            // message passed to FinalErrorVR.
            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);

            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                // Exact class comparison: a response body of any SoapObject subclass takes the
                // "SoapEnvelope Error" branch.
                if (result.getClass() == SoapObject.class) {

                    InfoCli[] listaVentas = new InfoCli[0];
                    InfoCli[] listaRegalos = new InfoCli[0];

                    // The response is read by position: property 1 is a message that is read but
                    // not used further, 2 is the Ventas table and 3 the Regalos table. If a table
                    // is missing, getProperty throws; that is caught and turned into null, so its
                    // list stays empty instead of failing the whole call.
                    String pcMensaje = result.getProperty(1).toString();

                    SoapObject TableVentas ;
                    try {
                        TableVentas = (SoapObject) result.getProperty(2);
                    } catch (Exception e) {
                        TableVentas =  null;
                    }

                    if (TableVentas != null) {
                        // The arrays are used only for their length, which bounds the loops below.
                        // When a table is absent the length stays 0, so the loop never reads the
                        // null table.
                        listaVentas = new InfoCli[TableVentas.getPropertyCount()];
                    }

                    SoapObject TableRegalos ;
                    try {
                        TableRegalos = (SoapObject) result.getProperty(3);
                    } catch (Exception e) {
                        TableRegalos =  null;
                    }

                    if (TableRegalos != null) {
                        listaRegalos = new InfoCli[TableRegalos.getPropertyCount()];
                    }

                    for (int iVenta = 0; iVenta < listaVentas.length; iVenta++) {

                        // Each child of the table is one row, and its cells are also read by
                        // position.
                        SoapObject LineasVenta = (SoapObject) TableVentas.getProperty(iVenta);

                        String cDemo = LineasVenta.getProperty(0).toString();

                        // A Ventas row has 25 numeric cells. Cells 0–11 are Enero to Diciembre of
                        // the "Ant" set and cell 12 is its MM value. Cells 13–24 are Enero to
                        // Diciembre of the current set; for example, cell 13 fills dVEnero and
                        // cell 24 fills dVDiciembre. A cell that does not parse as a float throws
                        // NumberFormatException, and the outer catch turns that into an error for
                        // the whole call.
                        dAntVEnero = Float.parseFloat(LineasVenta.getProperty(0).toString());
                        dAntVFebrero = Float.parseFloat(LineasVenta.getProperty(1).toString());
                        dAntVMarzo = Float.parseFloat(LineasVenta.getProperty(2).toString());
                        dAntVAbril = Float.parseFloat(LineasVenta.getProperty(3).toString());
                        dAntVMayo = Float.parseFloat(LineasVenta.getProperty(4).toString());
                        dAntVJunio = Float.parseFloat(LineasVenta.getProperty(5).toString());
                        dAntVJulio = Float.parseFloat(LineasVenta.getProperty(6).toString());
                        dAntVAgosto = Float.parseFloat(LineasVenta.getProperty(7).toString());
                        dAntVSeptiembre = Float.parseFloat(LineasVenta.getProperty(8).toString());
                        dAntVOctubre = Float.parseFloat(LineasVenta.getProperty(9).toString());
                        dAntVNoviembre = Float.parseFloat(LineasVenta.getProperty(10).toString());
                        dAntVDiciembre = Float.parseFloat(LineasVenta.getProperty(11).toString());
                        dAntVMM = Float.parseFloat(LineasVenta.getProperty(12).toString());


                        dVEnero = Float.parseFloat(LineasVenta.getProperty(13).toString());
                        dVFebrero = Float.parseFloat(LineasVenta.getProperty(14).toString());
                        dVMarzo = Float.parseFloat(LineasVenta.getProperty(15).toString());
                        dVAbril = Float.parseFloat(LineasVenta.getProperty(16).toString());
                        dVMayo = Float.parseFloat(LineasVenta.getProperty(17).toString());
                        dVJunio = Float.parseFloat(LineasVenta.getProperty(18).toString());
                        dVJulio = Float.parseFloat(LineasVenta.getProperty(19).toString());
                        dVAgosto = Float.parseFloat(LineasVenta.getProperty(20).toString());
                        dVSeptiembre = Float.parseFloat(LineasVenta.getProperty(21).toString());
                        dVOctubre = Float.parseFloat(LineasVenta.getProperty(22).toString());
                        dVNoviembre = Float.parseFloat(LineasVenta.getProperty(23).toString());
                        dVDiciembre = Float.parseFloat(LineasVenta.getProperty(24).toString());


                        // cargado los valores en numeros y ahora asignarlo al objeto
                        oInfoCli = new InfoCli(iID ,
                                dAntVEnero, dAntVFebrero, dAntVMarzo, dAntVAbril, dAntVMayo, dAntVJunio, dAntVJulio,
                                dAntVAgosto, dAntVSeptiembre, dAntVOctubre, dAntVNoviembre, dAntVDiciembre, dAntVMM,
                                dVEnero, dVFebrero, dVMarzo, dVAbril, dVMayo, dVJunio, dVJulio,
                                dVAgosto, dVSeptiembre, dVOctubre, dVNoviembre, dVDiciembre) ;

                        // Lo añadimos a nuestro ArrayList
                        list_Ventas.add(oInfoCli);
                    }


                    for (int iRegalo = 0; iRegalo < listaRegalos.length; iRegalo++) {

                        // Same positional reading for each Regalos row.
                        SoapObject LineasRegalo = (SoapObject) TableRegalos.getProperty(iRegalo);
                        String cDemo = LineasRegalo.getProperty(0).toString();

                        cKEy = LineasRegalo.getProperty(0).toString();
                        cNom = LineasRegalo.getProperty(1).toString();

                        // ksoap2 prints an empty element as text containing "anyType", so such
                        // keys and names become empty strings. The numeric cells below get no such
                        // check.
                        if ( cKEy.contains("anyType") ) {
                            cKEy = "" ;
                        }
                        if ( cNom.contains("anyType") ) {
                            cNom = "" ;
                        }


                        // parte A
                        dPIEnero = Float.parseFloat(LineasRegalo.getProperty(2).toString());
                        // A Regalos row has 52 cells: 0–1 are key and name, 2–13 the current PI
                        // months, 14–25 the "Ant" PI months and 26 their MM. Cells 27–38 are the
                        // current PE months, 39–50 the "Ant" PE months and 51 their MM. Here the
                        // current months come before the "Ant" ones, the reverse of the Ventas
                        // rows, and the constructor call below takes them in that same order.
                        dPIFebrero = Float.parseFloat(LineasRegalo.getProperty(3).toString());
                        dPIMarzo = Float.parseFloat(LineasRegalo.getProperty(4).toString());
                        dPIAbril = Float.parseFloat(LineasRegalo.getProperty(5).toString());
                        dPIMayo = Float.parseFloat(LineasRegalo.getProperty(6).toString());
                        dPIJunio = Float.parseFloat(LineasRegalo.getProperty(7).toString());
                        dPIJulio = Float.parseFloat(LineasRegalo.getProperty(8).toString());
                        dPIAgosto = Float.parseFloat(LineasRegalo.getProperty(9).toString());
                        dPISeptiembre = Float.parseFloat(LineasRegalo.getProperty(10).toString());
                        dPIOctubre = Float.parseFloat(LineasRegalo.getProperty(11).toString());
                        dPINoviembre = Float.parseFloat(LineasRegalo.getProperty(12).toString());
                        dPIDiciembre = Float.parseFloat(LineasRegalo.getProperty(13).toString());

                        dAntPIEnero = Float.parseFloat(LineasRegalo.getProperty(14).toString());
                        dAntPIFebrero = Float.parseFloat(LineasRegalo.getProperty(15).toString());
                        dAntPIMarzo = Float.parseFloat(LineasRegalo.getProperty(16).toString());
                        dAntPIAbril = Float.parseFloat(LineasRegalo.getProperty(17).toString());
                        dAntPIMayo = Float.parseFloat(LineasRegalo.getProperty(18).toString());
                        dAntPIJunio = Float.parseFloat(LineasRegalo.getProperty(19).toString());
                        dAntPIJulio = Float.parseFloat(LineasRegalo.getProperty(20).toString());
                        dAntPIAgosto = Float.parseFloat(LineasRegalo.getProperty(21).toString());
                        dAntPISeptiembre = Float.parseFloat(LineasRegalo.getProperty(22).toString());
                        dAntPIOctubre = Float.parseFloat(LineasRegalo.getProperty(23).toString());
                        dAntPINoviembre = Float.parseFloat(LineasRegalo.getProperty(24).toString());
                        dAntPIDiciembre = Float.parseFloat(LineasRegalo.getProperty(25).toString());
                        dAntPIMM = Float.parseFloat(LineasRegalo.getProperty(26).toString());

                        // parte B
                        dPEEnero = Float.parseFloat(LineasRegalo.getProperty(27).toString());
                        dPEFebrero = Float.parseFloat(LineasRegalo.getProperty(28).toString());
                        dPEMarzo = Float.parseFloat(LineasRegalo.getProperty(29).toString());
                        dPEAbril = Float.parseFloat(LineasRegalo.getProperty(30).toString());
                        dPEMayo = Float.parseFloat(LineasRegalo.getProperty(31).toString());
                        dPEJunio = Float.parseFloat(LineasRegalo.getProperty(32).toString());
                        dPEJulio = Float.parseFloat(LineasRegalo.getProperty(33).toString());
                        dPEAgosto = Float.parseFloat(LineasRegalo.getProperty(34).toString());
                        dPESeptiembre = Float.parseFloat(LineasRegalo.getProperty(35).toString());
                        dPEOctubre = Float.parseFloat(LineasRegalo.getProperty(36).toString());
                        dPENoviembre = Float.parseFloat(LineasRegalo.getProperty(37).toString());
                        dPEDiciembre = Float.parseFloat(LineasRegalo.getProperty(38).toString());

                        dAntPEEnero = Float.parseFloat(LineasRegalo.getProperty(39).toString());
                        dAntPEFebrero = Float.parseFloat(LineasRegalo.getProperty(40).toString());
                        dAntPEMarzo = Float.parseFloat(LineasRegalo.getProperty(41).toString());
                        dAntPEAbril = Float.parseFloat(LineasRegalo.getProperty(42).toString());
                        dAntPEMayo = Float.parseFloat(LineasRegalo.getProperty(43).toString());
                        dAntPEJunio = Float.parseFloat(LineasRegalo.getProperty(44).toString());
                        dAntPEJulio = Float.parseFloat(LineasRegalo.getProperty(45).toString());
                        dAntPEAgosto = Float.parseFloat(LineasRegalo.getProperty(46).toString());
                        dAntPESeptiembre = Float.parseFloat(LineasRegalo.getProperty(47).toString());
                        dAntPEOctubre = Float.parseFloat(LineasRegalo.getProperty(48).toString());
                        dAntPENoviembre = Float.parseFloat(LineasRegalo.getProperty(49).toString());
                        dAntPEDiciembre = Float.parseFloat(LineasRegalo.getProperty(50).toString());
                        dAntPEMM = Float.parseFloat(LineasRegalo.getProperty(51).toString());


                        // cargado los valores en numeros y ahora asignarlo al objeto
                        oInfoCli = new InfoCli(iID, cKEy, cNom,
                                dPIEnero, dPIFebrero, dPIMarzo, dPIAbril, dPIMayo, dPIJunio,
                                dPIJulio, dPIAgosto, dPISeptiembre, dPIOctubre, dPINoviembre, dPIDiciembre,
                                dAntPIEnero, dAntPIFebrero, dAntPIMarzo, dAntPIAbril, dAntPIMayo, dAntPIJunio,
                                dAntPIJulio, dAntPIAgosto, dAntPISeptiembre, dAntPIOctubre, dAntPINoviembre, dAntPIDiciembre,
                                dAntPIMM,
                                dPEEnero, dPEFebrero, dPEMarzo, dPEAbril, dPEMayo, dPEJunio,
                                dPEJulio, dPEAgosto, dPESeptiembre, dPEOctubre, dPENoviembre, dPEDiciembre,
                                dAntPEEnero, dAntPEFebrero, dAntPEMarzo, dAntPEAbril, dAntPEMayo, dAntPEJunio,
                                dAntPEJulio, dAntPEAgosto, dAntPESeptiembre, dAntPEOctubre, dAntPENoviembre, dAntPEDiciembre,
                                dAntPEMM) ;

                        // Lo añadimos a nuestro ArrayList
                        list_Regalos.add(oInfoCli);
                    }

                    // Reached only when both tables parsed without throwing. If a later row fails,
                    // the rows added before it stay in the lists, but the error path never passes
                    // the lists on.
                    plErrWS = false;

                } else {
                    // The body was a SoapObject subclass rather than SoapObject itself.
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }

            // Releases the transport's connection after a call that completed; the reset after the
            // try blocks also covers the exception paths.
            androidHttpTransport.reset();
        } catch (SoapFault e) {
            // Only the message is kept for the listener and the audit line; String.valueOf turns a
            // null message into "null".
            plErrWS=true ;
            pcErrWS = String.valueOf(e.getMessage()) ;

            e.printStackTrace();
        } catch (Exception e) {
            plErrWS=true ;
            pcErrWS = String.valueOf(e.getMessage()) ;

            e.printStackTrace();
        }
        androidHttpTransport.reset();
        // onPostExecute ignores this value and decides from plErrWS.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (plErrWS) {
            try {
                // On the error path the audit line is written before the callback. An IOException
                // from GrabarAuditoriaWS therefore skips FinalErrorVR.
                GrabarAuditoriaWS("Ventas/Regalos  - " + pcErrWS) ;

                if (respuestaWS != null) {
                    respuestaWS.FinalErrorVR(pcErrWS);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {

                if (respuestaWS != null) {
                    // Success needs both a clean call and plPuede. If plPuede is false,
                    // FinalErrorVR gets pcErrWS, which is still empty unless a caller changed it.
                    if (plPuede) {
                        respuestaWS.FinalCorrectoVR(list_Ventas, list_Regalos);
                    } else {
                        respuestaWS.FinalErrorVR(pcErrWS);
                    }
                }
                // On this path the audit line is written after the callback, with nothing after
                // the trailing dash.
                GrabarAuditoriaWS("Ventas/Regalos CONECTADO  - ") ;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ESPERAR QUE SEA EL SEGUNDO PARAMETRO QUE LE PASAMOS LOS SEGUNDOS DE ESPERA
    private void esperarXsegundos(int segundos) {
        try {
            // segundos * 1000 is int arithmetic, so it stays in range only up to about 2,147,483
            // seconds; the only call passes 1.
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            // Restaurar el estado interrumpido del hilo para chequearlo luego
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Implemented by the caller. FinalCorrectoVR receives the two lists built in doInBackground,
     * and FinalErrorVR receives the fault or exception text.
     */
    public interface AsyncResponseVR {
        void FinalCorrectoVR(ArrayList<InfoCli> pList_Ventas, ArrayList<InfoCli> pList_Regalos) ;
        void FinalErrorVR(String cMensaje) ;

    }

    /**
     * Appends one line to the file returned by MdShared.ExisteFicheroPDA; the file is looked up
     * again for the write itself.
     */
    private void GrabarAuditoriaWS(String cMensaje) throws IOException {
        if (MdShared.ExisteFicheroPDA(activity) == null) {
            //si no existe fichero lo creamos vacio
            MdShared.ExisteFicheroPDA(activity).createNewFile();
        }
        try {

            // usar el SDF para extraer la fecha
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String ffWNFecha =  sdf.format(new Date());
            SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String ffWNHora =  sdfh.format(new Date());

            File fFichero =  MdShared.ExisteFicheroPDA(activity);
            // The true argument opens the file for appending, so earlier audit lines are kept.
            // close() flushes the buffered line.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero, true)));
            out.println(ffWNFecha + " - " + ffWNHora + " - " + cMensaje) ;
            out.close();
        } catch (IOException e) {
            // Write failures are printed to standard output and not rethrown. Only the
            // file-creation step above can throw IOException back to onPostExecute.
            System.out.println(e);
        }
    }

}
