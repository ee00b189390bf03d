/*
 * Calls the pWSNotificaciones SOAP operation off the UI thread and reports back through the
 * AsyncResponse delegate. With piOpcion 1, doInBackground sends blank notification fields, reads
 * each row of the reply's third property and sorts it by type into three lists (OP, NT, DN), each
 * led by one title row. Any other option sends the stored notification fields with option 2 and
 * only checks the shape of the reply. The background step records failure in plErrWS and pcErrWS.
 * onPostExecute reads those on the UI thread to pick the error or success callback and to append a
 * dated line to the audit file. AsyncTask runs an instance only once, so iInd and the three title
 * flags start fresh for each call.
 */
package jalvolix.WeService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.beans.EEOportunidades;
import jalvolix.beans.MdShared;

/**
 * ws pWSNotificaciones
 */
public class WSNotificaciones extends AsyncTask<String, Integer, Integer> {
    // token de respuesta al CallBack
    public AsyncResponse delegate = null;

    // campos de clase
    SoapObject request = null;
    /**
     * These three are assigned afresh in whichever doInBackground branch runs, and the transport
     * is reset at the end of that branch.
     */
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Running index for every list entry, title rows included, shared by all three lists, so
     * indexes are unique across the whole result and not per list. Example: reply rows NT, OP, NT
     * give NT title 1, NT row 2, OP title 3, OP row 4, NT row 5; List_NT holds 1, 2, 5 and List_OP
     * holds 3, 4.
     */
    int iInd;

    // variables de control interno
    boolean plErrWS = false;
    /**
     * Written only in doInBackground and read only in onPostExecute; AsyncTask runs the second
     * after the first finishes, so the flag is settled before it is checked.
     */
    String pcErrWS = "";

    /**
     * Holds the last data row built; each matching row replaces it before being added to a list.
     */
    private EEOportunidades oEEOpor;
    /**
     * The three lists are filled only on the option-1 path and are cleared before each successful
     * reply is parsed; on the option-2 path they reach processFinish empty.
     */
    private final ArrayList<EEOportunidades> Lista_OP = new ArrayList<>();
    private final ArrayList<EEOportunidades> Lista_NT = new ArrayList<>();
    private final ArrayList<EEOportunidades> Lista_DN = new ArrayList<>();

    // objeto pWSNotificaciones
    private String pcCliente;
    private int piEmpresa;
    private int piDelegacion;
    private int piDE;
    private int piAge;
    private int piEjercicio;
    private int piOpcion;
    /**
     * pcTipo through pcAgruProm are set only by the second constructor and sent only in the
     * option-2 request; with the first constructor they keep Java defaults (null strings, zero
     * ints).
     */
    private String pcTipo;
    private int piId;
    private String pcArticulo;
    private int piPres;
    private int piLoteProm;
    private String pcAgruProm;

    // objeto pWSNotificaciones (Devuelve)
    String cOpTipo;         // pcTipo
    /**
     * Scratch values for the row being parsed; every row overwrites them, so after the loop they
     * hold the last row's values.
     */
    int iOpID;              // piId
    String cOpCliente;      // pcCliente
    int iOpDE;              // piDE
    String cOpArticulo;     // pcArticulo
    int iOpPress;           // piPres;
    int iOpLotProm;         // piLotProm
    String cOpAgru;         // pcAgruProm
    String cOpDesdeFecha;   // pcDesde_fecha
    String cOpHastaFecha;   // pcHasta_fecha
    String cOpPermiteAnu;   // pcPermiteAnu
    String cOpMatado;       // pcMatado
    String cOpMess;         // pcMess
    String cOpManual;       // pcManual;

    String pcShURL;
    Activity activity;
    /**
     * Each flag is set when the first row of its type appears, so each list gets exactly one title
     * row, placed before that type's first data row: lTipo9 for OP, lTipo10 for NT, lTipo11 for
     * DN.
     */
    boolean lTipo9;
    boolean lTipo10;
    boolean lTipo11;

    // métodos y funciones
    public WSNotificaciones(String URL, Activity activity, String pcCliente, int piEmpresa, int piDelegacion,
                            int piDE, int piAge, int piEjercicio, int piOpcion) {
        // Constructor for the option-1 fetch; the fields naming a single notification stay at
        // their defaults.
        this.iInd = 0;
        this.lTipo9 = false;
        this.lTipo10 = false;
        this.lTipo11 = false;
        this.pcShURL = URL;
        this.activity = activity;
        this.pcCliente = pcCliente;
        this.piEmpresa = piEmpresa;
        this.piDelegacion = piDelegacion;
        this.piDE = piDE;
        this.piAge = piAge;
        this.piEjercicio = piEjercicio;
        this.piOpcion = piOpcion;
    }

    public WSNotificaciones(String URL, Activity activity, String pcCliente, int piEmpresa, int piDelegacion,
                            int piDE, int piAge, int piEjercicio, int piOpcion, String pcTipo, int piId,
                            String pcArticulo, int piPres, int piLoteProm, String pcAgruProm) {
        // This constructor also stores the tipo, id, artículo, presentation and promotion values
        // of the notification that option 2 annuls.
        this.iInd = 0;
        // The title flags are not assigned here and keep Java's default of false, the same start
        // state the first constructor sets explicitly.
        this.pcShURL = URL;
        this.activity = activity;
        this.pcCliente = pcCliente;
        this.piEmpresa = piEmpresa;
        this.piDelegacion = piDelegacion;
        this.piDE = piDE;
        this.piAge = piAge;
        this.piEjercicio = piEjercicio;
        this.piOpcion = piOpcion;
        this.pcTipo = pcTipo;
        this.piId = piId;
        this.pcArticulo = pcArticulo;
        this.piPres = piPres;
        this.piLoteProm = piLoteProm;
        this.pcAgruProm = pcAgruProm;
    }

    @Override
    protected void onPreExecute() {
        //  Before da funcionalidade en background.
    }

    /**
     * The varargs are ignored and every path returns null; the outcome travels through plErrWS,
     * pcErrWS and the three lists instead.
     */
    @Override
    protected Integer doInBackground(String... cTexto) {
        //===================================================
        // CONFIGURACION PARA EL WS
        //===================================================
        if (piOpcion == 1) {
            //----------------------------------------------------------------------------------
            // CONFIGURAMOS EL WS
            //----------------------------------------------------------------------------------
            request = new SoapObject(MdShared.NAMESPACE, "pWSNotificaciones");

            // esperamos un segundo
            esperarXsegundos(1);

            // The client code goes through MdShared.LPAD with width 10, and the DE number is
            // zero-padded to three digits with %03d, so piDE 7 is sent as 007.
            request.addProperty("piEmp", this.piEmpresa);
            request.addProperty("piDel", this.piDelegacion);
            request.addProperty("piEjercicio", this.piEjercicio);
            request.addProperty("pcCliente", MdShared.LPAD(this.pcCliente, 10));
            request.addProperty("pcDE", String.format(Locale.getDefault(), "%03d", this.piDE));
            request.addProperty("piAgente", this.piAge);
            // A fetch names no single notification, so the notification fields go as empty strings
            // and zeros.
            request.addProperty("piOpcion", 1);
            request.addProperty("pcTipo", "");
            request.addProperty("piID", 0);
            request.addProperty("pcArticulo", "");
            request.addProperty("piPres", 0);
            request.addProperty("piLotProm", 0);
            request.addProperty("pcAgruProm", "");

            // preparamos el Envelope
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = false;
            // bodyIn starts as Boolean true and only changes when call() stores the parsed reply
            // body or fault there; the checks below read it after the call.
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            // levantamos el WS
            androidHttpTransport = new HttpTransportSE(pcShURL);
            // Sets the XML declaration written before the envelope, declaring version 1.0 and
            // utf-8 encoding.
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            androidHttpTransport.debug = false;
            try {
                //______ LLAMAMOS AL WS ________
                // en SOAP_ACTION le indicamos el WS llamado
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSNotificaciones", envelope);

                //_______ PROCESO DE RESPUESTA _______
                if (envelope.bodyIn instanceof SoapFault) {
                    // A SoapFault body sets the error flag, and its text goes to the audit line.
                    plErrWS = true;
                    pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
                } else {
                    plErrWS = false;
                    // If the body is neither a SoapFault nor a SoapObject, this cast throws
                    // ClassCastException, which the generic catch below records as an error.
                    SoapObject result = (SoapObject) envelope.bodyIn;

                    // NOTIFICACIONES
                    Lista_OP.clear();
                    Lista_NT.clear();
                    Lista_DN.clear();

                    // Only a body whose class is exactly SoapObject is parsed; a subclass takes
                    // the else branch and is reported as SoapEnvelope Error.
                    if (result.getClass() == SoapObject.class) {
                        // When the third property's text is just a newline, no rows are read and
                        // plErrWS stays false, so processFinish receives three empty lists.
                        if (!result.getProperty(2).toString().equals("\n")) {
                            // querys tabla TMPCLI
                            SoapObject tmpCli = (SoapObject) result.getProperty(2);
                            int iNumRow = tmpCli.getPropertyCount();

                            for (int i = 0; i < iNumRow; i++) {
                                SoapObject regTmpCli = (SoapObject) tmpCli.getProperty(i);

                                //>>>>>>>>>>>> FORMATO DE COMBERSION DEFINIDO <<<<<<<<<<<<<<<
                                cOpTipo = regTmpCli.getProperty(2).toString();
                                // Any string field whose text contains anyType is replaced by an
                                // empty string; the same rule is applied to each string field
                                // below.
                                if (cOpTipo.contains("anyType")) {
                                    cOpTipo = "";
                                }

                                // Integer fields are parsed with no fallback: a non-numeric value
                                // throws NumberFormatException, the generic catch sets the error
                                // flag, and the lists built so far are not delivered because
                                // processFinishError is called instead.
                                iOpID = Integer.parseInt(regTmpCli.getProperty(3).toString());

                                cOpCliente = regTmpCli.getProperty(4).toString();
                                if (cOpCliente.contains("anyType")) {
                                    cOpCliente = "";
                                }

                                iOpDE = Integer.parseInt(regTmpCli.getProperty(5).toString());

                                cOpArticulo = regTmpCli.getProperty(6).toString();
                                if (cOpArticulo.contains("anyType")) {
                                    cOpArticulo = "";
                                }

                                iOpPress = Integer.parseInt(regTmpCli.getProperty(7).toString());

                                iOpLotProm = Integer.parseInt(regTmpCli.getProperty(8).toString());

                                cOpAgru = regTmpCli.getProperty(9).toString();
                                if (cOpAgru.contains("anyType")) {
                                    cOpAgru = "";
                                }

                                cOpDesdeFecha = regTmpCli.getProperty(10).toString();
                                if (cOpDesdeFecha.contains("anyType")) {
                                    cOpDesdeFecha = "";
                                }

                                cOpHastaFecha = regTmpCli.getProperty(11).toString();
                                if (cOpHastaFecha.contains("anyType")) {
                                    cOpHastaFecha = "";
                                }

                                cOpPermiteAnu = regTmpCli.getProperty(12).toString();
                                if (cOpPermiteAnu.contains("anyType")) {
                                    cOpPermiteAnu = "";
                                }

                                cOpMatado = regTmpCli.getProperty(13).toString();
                                if (cOpMatado.contains("anyType")) {
                                    cOpMatado = "";
                                }

                                cOpMess = regTmpCli.getProperty(14).toString();
                                if (cOpMess.contains("anyType")) {
                                    cOpMess = "";
                                }

                                cOpManual = regTmpCli.getProperty(15).toString();
                                if (cOpManual.contains("anyType")) {
                                    cOpManual = "";
                                }

                                //==================================================================================
                                // GRABAMOS LAS OPORTUNIDADES, LAS NOTIFICACIONES Y LOS DN
                                //==================================================================================
                                //-----------------------------
                                // VEMOS SI NO HAY OPORTUNIDADES
                                //-----------------------------
                                if (cOpTipo.trim().equals("OP")) {
                                    // OPORTUNIDADES
                                    if (!lTipo9) {
                                        lTipo9 = true;
                                        // añadimos uno blanco con titulo
                                        iInd++;
                                        // A title row has id 0, blank text fields, "0" in the two
                                        // flag-like string slots and the section name in the
                                        // message slot. It differs from data rows in the last
                                        // three arguments: 1, true, true against 2, true, false.
                                        EEOportunidades oNoti = new EEOportunidades(iInd,cOpTipo,0,"",0,"",0,0,
                                                "","","","0","0",
                                                "OPORTUNIDADES",1,true,true);
                                        Lista_OP.add(oNoti);
                                    }

                                    // Incremented after any title row, so a type's first data row
                                    // always gets the index right after its title.
                                    iInd++;
                                    oEEOpor = new EEOportunidades(iInd,cOpTipo,iOpID,cOpCliente,iOpDE,cOpArticulo,iOpPress,iOpLotProm,
                                            cOpAgru,cOpDesdeFecha,cOpHastaFecha,cOpPermiteAnu,cOpMatado, cOpMess,2,true,false);
                                    Lista_OP.add(oEEOpor);
                                }

                                //-----------------------------
                                // VEMOS SI NO HAY NOTIFICACION
                                //-----------------------------
                                if (cOpTipo.trim().equals("NT")) {
                                    // NOTAS/AVISOS
                                    if (!lTipo10) {
                                        // Same title-then-row pattern as OP, with the NT flag and
                                        // the NOTAS/AVISOS title.
                                        lTipo10 = true;
                                        // añadimos uno blanco con titulo
                                        iInd++;
                                        EEOportunidades oNoti = new EEOportunidades(iInd,cOpTipo,0,"",0,"",0,0,
                                                "","","","0","0",
                                                "NOTAS/AVISOS",1,true,true);
                                        Lista_NT.add(oNoti);
                                    }

                                    iInd++;
                                    oEEOpor = new EEOportunidades(iInd,cOpTipo,iOpID,cOpCliente,iOpDE,cOpArticulo,iOpPress,iOpLotProm,
                                            cOpAgru,cOpDesdeFecha,cOpHastaFecha,cOpPermiteAnu,cOpMatado, cOpMess,2,true,false);
                                    Lista_NT.add(oEEOpor);
                                }

                                //-----------------------------
                                // VEMOS SI NO HAY DN
                                //-----------------------------
                                if (cOpTipo.trim().equals("DN")) {
                                    // DN
                                    if (!lTipo11) {
                                        // Same pattern again for DN, whose title text is DN
                                        // itself.
                                        lTipo11 = true;
                                        // añadimos uno blanco con titulo
                                        iInd++;
                                        EEOportunidades oNoti = new EEOportunidades(iInd,cOpTipo,0,"",0,"",0,0,
                                                "","","","0","0",
                                                "DN",1,true,true);
                                        Lista_DN.add(oNoti);
                                    }

                                    iInd++;
                                    oEEOpor = new EEOportunidades(iInd,cOpTipo,iOpID,cOpCliente,iOpDE,cOpArticulo,iOpPress,iOpLotProm,
                                            cOpAgru,cOpDesdeFecha,cOpHastaFecha,cOpPermiteAnu,cOpMatado, cOpMess,2,true,false);
                                    Lista_DN.add(oEEOpor);
                                }

                            }
                        }
                    } else {
                        // Any other body class counts as an envelope error, and the lists stay
                        // empty after the clear above.
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault e) {
                // Both catches store the message through String.valueOf, so a null message becomes
                // the text null, not an exception, when the audit line is built.
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            // Placed after the try, so it runs whether the call succeeded, faulted or threw.
            androidHttpTransport.reset();
        } else {
            //===================================
            //>>>>> CONFIGURAMOS EL WS <<<<<<<<
            //===================================
            request = new SoapObject(MdShared.NAMESPACE, "pWSNotificaciones");

            // esperamos un segundo
            esperarXsegundos(1);

            request.addProperty("piEmp", this.piEmpresa);
            request.addProperty("piDel", this.piDelegacion);
            request.addProperty("piEjercicio", this.piEjercicio);
            request.addProperty("pcCliente", MdShared.LPAD(this.pcCliente, 10));
            request.addProperty("pcDE", String.format(Locale.getDefault(), "%03d", this.piDE));
            request.addProperty("piAgente", this.piAge);
            // Every piOpcion other than 1 reaches this branch, and the server always receives 2
            // here, with the notification to annul.
            request.addProperty("piOpcion", 2);
            // These values are sent exactly as stored, without the padding applied to the client
            // and DE fields above.
            request.addProperty("pcTipo", this.pcTipo);
            request.addProperty("piID", this.piId);
            request.addProperty("pcArticulo", this.pcArticulo);
            request.addProperty("piPres", this.piPres);
            request.addProperty("piLotProm", this.piLoteProm);
            request.addProperty("pcAgruProm", this.pcAgruProm);

            // preparamos el Envelope
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            // levantamos el WS
            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            androidHttpTransport.debug = false;
            try {
                //______ LLAMAMOS AL WS ________
                // en SOAP_ACTION le indicamos el WS llamado
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSNotificaciones", envelope);

                //_______ PROCESO DE RESPUESTA _______
                if (envelope.bodyIn instanceof SoapFault) {
                    plErrWS = true;
                    pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
                } else {
                    plErrWS = false;
                    SoapObject result = (SoapObject) envelope.bodyIn;

                    // On option 2 the reply content is never read; success means only that the
                    // body is a plain SoapObject, and processFinish then gets three empty lists
                    // with piOpcion as passed in.
                    if (result.getClass() != SoapObject.class) {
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
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Integer bytes) {
        // On error, the audit line with pcErrWS is written first and the delegate gets a fixed
        // message, not pcErrWS; an IOException from the audit write skips processFinishError. On
        // success, the callback runs before the audit line.
        if (plErrWS) {
            try {
                GrabarAuditoriaWS("Notificaciones ERROR  - " + pcErrWS);
                if (this.delegate != null) {
                    this.delegate.processFinishError("ERROR EN LA CONEXION");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (this.delegate != null) {
                    // piOpcion is echoed as the caller set it, not the 2 actually sent, so a value
                    // such as 3 reaches the callback as 3.
                    this.delegate.processFinish(Lista_OP, Lista_NT, Lista_DN, piOpcion);
                }
                GrabarAuditoriaWS("Notificaciones CONECTADO  - ");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //===============================================================
    //
    // esperamos los segundos indicados antes de seguir
    //
    private void esperarXsegundos(int segundos) {
        try {
            // The argument is converted to int milliseconds; doInBackground passes 1, giving a
            // one-second pause on the background thread before the request is sent.
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            // restore the interrupted status
            Thread.currentThread().interrupt();
        }
    }

    //===============================================================
    //
    // Interface auxiliar para que me devuelva valores del WS al class que lo llama.
    //
    public interface AsyncResponse {
        /**
         * ListaOP, ListaNT and ListaDN correspond to OP, NT and DN rows. piOpcion echoes the
         * option the task ran with, so one callback can tell the two calls apart.
         */
        void processFinish(ArrayList<EEOportunidades> ListaOP, ArrayList<EEOportunidades> ListaNT, ArrayList<EEOportunidades> ListaDN, int piOpcion);

        /**
         * Receives only the fixed text from onPostExecute; the underlying fault or exception text
         * goes to the audit file alone.
         */
        void processFinishError(String msjError);
    }

    //===============================================================
    //
    // Mensaje de aviso
    //
    public void Aviso(String cTitu, String cMensaje) {
        // Builds a dialog that cannot be cancelled by back or outside touch and has one Aceptar
        // button that closes it. A blank or all-space title falls back to a fixed default.
        // Building and showing a dialog needs the UI thread, so this cannot be called from
        // doInBackground.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        if (cTitu.trim().equals("")) {
            builder1.setTitle("Teradroid (Ejemplo)");
        } else {
            builder1.setTitle(cTitu);
        }
        builder1.setMessage(cMensaje);
        builder1.setCancelable(false);

        builder1.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder1.create();
        dialog.show();
    }

    //===============================================================
    //
    // si no existe, lo creamos y grabamos lineas
    //
    private void GrabarAuditoriaWS(String cMensaje) throws IOException {
        // Comprobamos si existe el fichero
        if (MdShared.ExisteFicheroPDA(activity) == null) {
            MdShared.ExisteFicheroPDA(activity).createNewFile();
        }

        // Escribimos lineas en el fichero
        try {
            // hora y fecha del sistema
            SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // Date and time come from two separate Date instances and two formatters, so each
            // audit line reads dd/MM/yyyy - HH:mm:ss - message.
            String ffWNFecha = mdformat.format(new Date());
            SimpleDateFormat mdformath = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String ffWNHora = mdformath.format(new Date());

            File fFichero = MdShared.ExisteFicheroPDA(activity);
            // FileWriter opens in append mode, so every call adds a line after the existing ones.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero, true)));

            out.println(ffWNFecha + " - " + ffWNHora + " - " + cMensaje);
            // close flushes the BufferedWriter; without it the line could stay in the buffer and
            // never reach the file.
            out.close();
        } catch (java.io.IOException e) {
            // IOExceptions from opening or writing are caught here and printed, so only the
            // file-creation step above can propagate an IOException to onPostExecute.
            System.out.println(e);
        }
    }
}
