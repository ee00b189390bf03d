/*
 * Sends a stored order or invoice to a remote web service, together with any older unsent
 * documents of the same kind, and records the outcome in the local SQLite store. onCreate opens
 * the database, loads the General settings row and the preferences, then takes one of two starting
 * paths: EnviosPendientesTOT for the FrmDocRecogidos screen, or EnviosPendientes for the document
 * named in the Intent. Either path hands one document key to CargaDatos. CargaDatos packs that
 * document's header, lines, PedLinTRZ rows, tax rows and EnvaseLin rows into TmpRegistros and
 * starts WSRecibeDocu. Results come back through processFinishWS or processFinishErrorWS, and for
 * signed invoices a second step, WSTBAIGenCodigoTBAI, reports through RespuestaOk or
 * RespuestaError. Each success marks the document and queries again, so pending documents go out
 * one at a time in number order until a notice closes the screen.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.WeService.WSRecibeDocu;
import jalvolix.WeService.WSTBAIGenCodigoTBAI;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpRegistros;

/**
 * Implements both callback interfaces so the two async steps can report back here; each step
 * receives this activity as a constructor argument and again through its delegate field
 * (delegateWS or RespuestaTBAI).
 */
public class FrmCommOnline extends Activity implements WSRecibeDocu.AsyncResponse, WSTBAIGenCodigoTBAI.interRespuesta {
    /**
     * Both managers wrap the single db handle opened in AbrirBD. MarcarEnviada is called before
     * each new query for unsent documents, and the chain only advances if that call takes the
     * document out of the fiPedEnviado = 0 or null set that the queries select.
     */
    private GestorGeneral gestorGEN;
    private GestorPedCAB gestorPedCAB;
    /**
     * Created once; its non-null state is what keeps AbrirBD from opening a second handle on later
     * calls.
     */
    private GestorBD myBDAdapter;
    /**
     * Preferences file "parametros", read in leeParametros for the connection and company values
     * used by both web service steps.
     */
    SharedPreferences prefe;

    /**
     * pcShEmpresa, pcShDelegacion and pcShEmisor go through Integer.parseInt before each web
     * service call, so each must hold a plain integer. pcShURL also arrives in the Intent, but
     * leeParametros replaces it before any send starts.
     */
    private String pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion, pcShURL;
    /**
     * Settings row read once in CargaGenerales. The character at index 40 of its cVar2 ("1" to
     * "4") switches invoice signing on, so cVar2 must be at least 41 characters long. Its decimal
     * counts set the decimals of many packed numbers.
     */
    private General oGeneral;
    /**
     * Name of the calling screen. Only "FrmDocRecogidos" selects the send-everything path, both at
     * start and when a callback continues the chain.
     */
    private String pcPantalla;
    /**
     * Key of the document named in the Intent. EnviosPendientes sends it only once no older unsent
     * document of its kind remains, and pdNum is also the upper bound for that search.
     */
    private String pcPedido,pcSer;
    private int piEje,piCen,piTer;
    private float pdNum;
    /**
     * Passed unchanged to WSRecibeDocu; it is false unless the Intent sets it.
     */
    private boolean plModifi;
    /**
     * Rebuilt at the start of each CargaDatos call and handed to WSRecibeDocu, so it holds one
     * document's records at a time.
     */
    ArrayList<TmpRegistros> Lista_TmpRegistros;
    /**
     * When this equals "NUEVO CLIE", the Intent's document is not sent online and the notice
     * points the user to synchronisation instead.
     */
    private String pcClienteNuevo = "";
    /**
     * progress covers the document send and progressTBAI covers the signing step. Each is created
     * once and reused: its title and message are set again before every show.
     */
    private ProgressDialog progress;
    private ProgressDialog progressTBAI;

    /**
     * Holds the notice currently on screen so DialogoAviso can close it before building the next
     * one.
     */
    private Dialog customDialogAviso = null;
    private SQLiteDatabase db;
    /**
     * Document type that decides in processFinishWS whether a successful send goes on to signing.
     * It comes from the Intent, but EnviosPendientesTOT overwrites it with the type of the row it
     * picks.
     */
    private String pcDocDoc="";

    /**
     * Reads the Intent extras, then runs the setup steps in a fixed order, since each step needs
     * the one before: the managers need db, the settings need gestorGEN, and the send paths need
     * oGeneral and the preferences. If the database or the settings row cannot be read, nothing is
     * sent and the screen stays open with no progress shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_frmcommonline);
        progress = new ProgressDialog(this);

        progressTBAI = new ProgressDialog(this);

        plModifi = false;

        // The Intent must carry extras. getString gives null for a missing key, and pcPantalla,
        // pcDocDoc and pcNuevo are trimmed later, so those three keys must be present.
        Bundle bundleExtras = getIntent().getExtras();
        pcShURL = bundleExtras.getString("pcShURL");
        pcPantalla = bundleExtras.getString("pcPantalla");
        pcPedido = bundleExtras.getString("pcPedido");
        pcSer = bundleExtras.getString("pcSer");
        piEje = bundleExtras.getInt("piEje");
        piCen = bundleExtras.getInt("piCen");
        piTer = bundleExtras.getInt("piTer");
        pdNum = bundleExtras.getFloat("pdNum");
        plModifi = bundleExtras.getBoolean("plModifi");
        pcClienteNuevo = bundleExtras.getString("pcNuevo");
        pcDocDoc = bundleExtras.getString("pcDocDoc");

        if(AbrirBD()) {
            CargaGestores();
            if(CargaGenerales()) {
                // Runs before either send path because CargaDatos needs the empresa, delegacion
                // and emisor values and the rebuilt URL.
                leeParametros();

                // FrmDocRecogidos sends every unsent document of the active kind. Any other caller
                // first sends older unsent ones and then its own document.
                if (pcPantalla.trim().equals("FrmDocRecogidos")) {
                    EnviosPendientesTOT();
                } else {
                    EnviosPendientes(pdNum);
                }
            }
        }
    }
    /**
     * Called by WSRecibeDocu after a successful send, with the key of the document it carried and
     * the lPendiente value given to CargaDatos. Any exception inside is caught and ends the
     * callback without a notice.
     */
    @Override
    public void processFinishWS(String cPedido, String cSer ,int iEje,int iCen,int iTer,float dNum, boolean lPendiente) {
        try {
            // Signing applies when the flag is "1" to "4" and the current pcDocDoc is "Factura".
            // The same four-value test appears in EnviosPendientes and EnviosPendientesTOT;
            // changing one without the others lets the pending search and this callback disagree
            // on whether signing applies.
            if(oGeneral.getcVar2().substring(40,41).equals("1") || oGeneral.getcVar2().substring(40,41).equals("2") ||
                    oGeneral.getcVar2().substring(40,41).equals("3") || oGeneral.getcVar2().substring(40,41).equals("4") ) {
                if(pcDocDoc.trim().equals("Factura")) {
                    progress.dismiss();
                    // The document is marked before signing starts, so the mark stands whatever
                    // the signing outcome. RespuestaError does not undo it.
                    gestorPedCAB.MarcarEnviada(cPedido, iEje, cSer, iCen, iTer, dNum);

                    // In a chain, the signing dialog from the previous document may still be up;
                    // it is closed so it can be set up and shown again.
                    if (progressTBAI.isShowing())
                        progressTBAI.dismiss();

                    /** progresbar dialog */
                    progressTBAI.setTitle("Firmando Fichero....");
                    progressTBAI.setMessage("Por favor espere.......");
                    progressTBAI.setCancelable(false);
                    progressTBAI.setIndeterminate(true);
                    progressTBAI.show();

                    // Empresa and delegacion are parsed from preference text here. The document
                    // key, lPendiente and the order code are passed through so RespuestaOk can
                    // store the result on the right row and decide whether to continue.
                    WSTBAIGenCodigoTBAI wsRD = new WSTBAIGenCodigoTBAI(Integer.parseInt(pcShEmpresa),
                            Integer.parseInt(pcShDelegacion), iEje, cSer, iCen, iTer, dNum,
                            pcShURL, this, lPendiente,cPedido);
                    wsRD.RespuestaTBAI = this;
                    // Starts the signing step; progressTBAI stays up until RespuestaOk or
                    // RespuestaError closes it.
                    wsRD.execute();

                } else {
                    // lPendiente true means this was an older document sent on the way to the
                    // current one, so the next one is looked up. The new query must come after
                    // MarcarEnviada, or it could pick this same row again.
                    if(lPendiente) {
                        progress.dismiss();
                        gestorPedCAB.MarcarEnviada(cPedido, iEje, cSer, iCen, iTer, dNum);

                        if(pcPantalla.trim().equals("FrmDocRecogidos")) {
                            EnviosPendientesTOT();
                        } else
                            EnviosPendientes(pdNum);

                    } else {
                        // Last document of the chain. The notice's Aceptar ends the screen with
                        // RESULT_CANCELED. Showing the dialog does not wait for the user, so
                        // MarcarEnviada still runs straight after.
                        progress.dismiss();
                        DialogoAviso("AVISO","DOCUMENTO ENVIADO","",true);
                        gestorPedCAB.MarcarEnviada(cPedido, iEje, cSer, iCen, iTer, dNum);
                    }
                }
            } else {
                // Without the signing flag, invoices and orders take this path, with the same two
                // branches as the unsigned case above.
                if(lPendiente) {
                    progress.dismiss();
                    gestorPedCAB.MarcarEnviada(cPedido, iEje, cSer, iCen, iTer, dNum);

                    if(pcPantalla.trim().equals("FrmDocRecogidos")) {
                        EnviosPendientesTOT();
                    } else
                        EnviosPendientes(pdNum);

                } else {
                    progress.dismiss();
                    DialogoAviso("AVISO","DOCUMENTO ENVIADO","",true);
                    gestorPedCAB.MarcarEnviada(cPedido, iEje, cSer, iCen, iTer, dNum);
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Called by WSRecibeDocu when the send fails. The parameters shadow the fields of the same
     * names, so MarcarNOEnviada acts on the document that failed, which can be an older pending
     * one rather than the Intent's document. The notice closes the screen, so the chain stops at
     * the first failure and later documents stay pending.
     */
    @Override
    public void processFinishErrorWS(String cTexto,String pcPedido,String pcSer ,int piEje,int piCen,int piTer,float pdNum) {
        progress.dismiss();
        DialogoAviso("ERROR",cTexto,"",true);

        gestorPedCAB.MarcarNOEnviada(pcPedido, piEje, pcSer, piCen, piTer, pdNum);
    }
    /**
     * Packs one document into Lista_TmpRegistros and starts the send. Blocks run in a fixed order:
     * header, lines, PedLinTRZ, PedidosIVA and, when enabled, EnvaseLin. Each adds records whose
     * first constructor argument is 1 to 5 in that order, with the document key repeated.
     * lPendiente is only carried through to WSRecibeDocu and back to the callbacks.
     */
    private void CargaDatos(String cPedido,int iEje, String cSer,int iCen,int iTer,float dNum,boolean lPendiente) {
        String cAlmacen = "";

        if (oGeneral.getPlus().substring(9, 10).trim().equals("1")) {
            cAlmacen = String.valueOf(oGeneral.getAlm());
        } else if (oGeneral.getPlus().substring(9, 10).trim().equals("2")) {
            cAlmacen = "";
        }

        // Batch-level text: the getSelCli value, then getAge and getEje each zero-padded to at
        // least three digits. For example, getAge 7 and getEje 24 give "007024" after the
        // getSelCli part.
        String cRegGene = MdShared.LPAD(oGeneral.getSelCli(), 1) + String.format(Locale.getDefault(), "%03d", oGeneral.getAge())
                + String.format(Locale.getDefault(), "%03d", oGeneral.getEje());
        // Order code and series are bound as query parameters in every block below, while the
        // numeric key parts are written into the SQL text. The array order matches the ? order in
        // each query: code first, series second.
        String[] aClave = new String[] {String.valueOf(cPedido), String.valueOf(cSer)};
        // Shared loop counter for the three padding loops in the line block.
        int iNum;
         // Each block has its own catch. A failure in the header or line block shows a notice and
         // nothing is sent; in the other blocks it ends that block silently, rows already added stay
         // in the list, and the send still goes ahead with what was collected, save the tax notice.
         try {
            // CABECERAS
            Lista_TmpRegistros = new ArrayList<TmpRegistros>();
            // The number goes through %f and then commas become dots, because the default locale
            // may use a comma. For example, 15 in a Spanish locale formats as "15,000000" and is
            // sent to SQLite as "15.000000".
            String cQuery = "SELECT * FROM PedidosCab WHERE PedidosCab.fcPedido = ?"
                    + " AND PedidosCab.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje)
                    + " AND PedidosCab.fcSerie = ?"
                    + " AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(), "%d", iCen)
                    + " AND PedidosCab.fiTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
                    + " AND PedidosCab.fdNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".");

            Cursor rdr = db.rawQuery(cQuery, aClave);
            // Rows with a blank order code in column 1 are skipped. Each record text is built by
            // appending columns in a fixed order, so adding, removing or resizing one field shifts
            // every field after it.
            if (rdr.moveToFirst()) {
                do {
                    String cDocum = rdr.getString(8);
                    // Shortened to "N.Entrega" so the type fits the 10-wide field it is written
                    // with below.
                    if (cDocum.trim().equals("Nota Entrega"))
                        cDocum = "N.Entrega";
                if(!rdr.getString(1).trim().equals("")) {
                    // Every record kind starts with the same key prefix: order code (40), exercise
                    // (%04d), series (2), centre (%03d), terminal (%02d) and the number.
                    String cDato1 = MdShared.RPAD(rdr.getString(1),40);  // Pedido
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));// Eje
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 2);  // Serie
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));// Centro
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));// Terminal
                    // The number is written with 0 decimals in all five record kinds, so the key
                    // prefix text is identical across a document's records.
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(6),0);               // Numero
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(7), 1);
                    cDato1 = cDato1 + MdShared.RPAD(cDocum, 10);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(9), 1);
                    cDato1 = cDato1 + MdShared.LPAD(rdr.getString(10), 10);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d",rdr.getInt(11));

                    cDato1 = cDato1 + MdShared.LPAD(rdr.getString(12), 10);
                    cDato1 = cDato1 + MdShared.LPAD(rdr.getString(13), 10);
                    // Filtro is applied only to the free-text header columns 14 to 16, 59, 62 to
                    // 64 and 91; every other text column, here and in the other blocks, goes in as
                    // stored.
                    cDato1 = cDato1 + MdShared.RPAD(MdShared.Filtro(rdr.getString(14)), 50);
                    cDato1 = cDato1 + MdShared.RPAD(MdShared.Filtro(rdr.getString(15)), 40);
                    cDato1 = cDato1 + MdShared.RPAD(MdShared.Filtro(rdr.getString(16)), 40);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(17), 20);
                    // Most header amounts from here use two decimals; the exceptions take
                    // getDeciDto (columns 51 and 103), eight (92 and 93) or none (99).
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(18),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(19),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(20),2);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(21), 1);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(22),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(23),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(24),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(25),2);

                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(26));
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(27),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(28),2);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(29));
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(30),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(31),2);

                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(32),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(33),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(34),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(35),2);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(36));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(37));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d",rdr.getInt(38));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d",rdr.getInt(39));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d",rdr.getInt(40));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d",rdr.getInt(41));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d",rdr.getInt(42));

                    cDato1 = cDato1 + MdShared.LPAD(rdr.getString(43), 3);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(44));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d",rdr.getInt(45));
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(46), 1);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(47),2);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d",rdr.getInt(48));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%01d",rdr.getInt(49));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d",rdr.getInt(50));

                    // The decimals here follow the settings value getDeciDto rather than a fixed
                    // count, so the same column can come out a different width on another setup.
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(51), oGeneral.getDeciDto());
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(52), 1);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(53), 1);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d",rdr.getInt(54));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%01d",rdr.getInt(55));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d",rdr.getInt(56));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d",rdr.getInt(57));
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(58), 2);
                    cDato1 = cDato1 + MdShared.RPAD(MdShared.Filtro(rdr.getString(59)), 50);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(60), 8);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(61), 6);
                    cDato1 = cDato1 + MdShared.RPAD(MdShared.Filtro(rdr.getString(62)), 30);
                    cDato1 = cDato1 + MdShared.RPAD(MdShared.Filtro(rdr.getString(63)), 30);
                    cDato1 = cDato1 + MdShared.RPAD(MdShared.Filtro(rdr.getString(64)), 25);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(65));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%01d", rdr.getInt(66));

                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(67), 2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(68),2);
                    cDato1 = cDato1 + MdShared.LPAD(rdr.getString(69), 1);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(70), 2);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d",rdr.getInt(71));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d",rdr.getInt(72));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(73));
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(74));

                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(75), 2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(76),2);
                    cDato1 = cDato1 + MdShared.LPAD(rdr.getString(77), 10);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(78), 15);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(79), 15);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(80), 15);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(81), 8);
                    cDato1 = cDato1 + MdShared.LPAD(rdr.getString(82), 10);

                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(83),2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(84),2);
                    cDato1 = cDato1 + MdShared.LPAD(rdr.getString(85), 1);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(86), 1);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(87), 20);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(88), 20);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(89), 1);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(90), 1);

                    cDato1 = cDato1 + MdShared.RPAD(MdShared.Filtro(rdr.getString(91)), 160);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(92), 8);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(93), 8);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(94), 1);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(96));
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(97), 2);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(98));
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(99), 0);

                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(100), 40);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(101));
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(102), 10);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(103), oGeneral.getDeciDto());
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(104), 120);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(105), 2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(106), 2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(107), 2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(108), 2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(109), 2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(110), 2);
                    cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(111), 2);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(112), 15);
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(113), 10);
                    cDato1 = cDato1 + String.format(Locale.getDefault(), "%01d", rdr.getInt(114));
                    cDato1 = cDato1 + MdShared.RPAD(rdr.getString(116), 55);

                    // Record 1 repeats the key parts as separate constructor values, with 0 in the
                    // two places that line records use for line and subline.
                    TmpRegistros tmpRes = new TmpRegistros(1, rdr.getInt(2), MdShared.RPAD(rdr.getString(3), 2), rdr.getInt(4),
                            rdr.getInt(5), rdr.getFloat(6), MdShared.RPAD(rdr.getString(1), 40), 0, 0, cDato1);

                    Lista_TmpRegistros.add(tmpRes);

                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
         } catch (Exception e) {
            // A header failure dismisses the progress dialog and returns before any other block or
            // the send runs. Aceptar on the alert ends the screen, which also ends any pending
            // chain.
            progress.dismiss();
            Aviso("Error", "ERROR AL LEER CABECERAS");
            return;
         }
        try {
            // LINEAS
            String cQuery = "SELECT * FROM PedidosLin WHERE PedidosLin.fcPed = ?"
                    + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje)
                    + " AND PedidosLin.fcSer = ?"
                    + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", iCen)
                    + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer)
                    + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
                    + " ORDER BY fcPed, fiLinea, fiSubLinea";

            // Lines are sorted by line and subline, so their records enter the list in that order,
            // after all header records.
            Cursor rdr = db.rawQuery(cQuery, aClave);
            // The finally closes this cursor even when building a record throws.
            try {
            if (rdr.moveToFirst()) {
                do {
                    // Ajusta a 120 caracteres (se envian en dos tramos: 0-100 y 100-120)
                    String cCoeCla = rdr.getString(92);
                    if (cCoeCla.length() > 120)
                        cCoeCla = cCoeCla.substring(0, 120);
                    else {
                        int iHasta = 120 - cCoeCla.length();
                        for (iNum = 0; iNum < iHasta; iNum++) {
                            cCoeCla = cCoeCla + " ";
                        }
                    }
                    // Same 120-character rule for the column 102 value, whose two parts go into
                    // the OferCla place and near the end of the record.
                    String cOfeCla = rdr.getString(102);
                    if (cOfeCla.length() > 120)
                        cOfeCla = cOfeCla.substring(0, 120);
                    else {
                        int iHasta = 120 - cOfeCla.length();
                        for (iNum = 0; iNum < iHasta; iNum++) {
                            cOfeCla = cOfeCla + " ";
                        }
                    }
                    // Same rule again for column 112, written as the PrECla part and its tail.
                    String cPrECla = rdr.getString(112);
                    if (cPrECla.length() > 120)
                        cPrECla = cPrECla.substring(0, 120);
                    else {
                        int iHasta = 120 - cPrECla.length();
                        for (iNum = 0; iNum < iHasta; iNum++) {
                            cPrECla = cPrECla + " ";
                        }
                    }

                // Rows with a blank order code are skipped, as in the header block.
                if(!rdr.getString(1).trim().equals("")) {
                    String cDato2 = MdShared.RPAD(rdr.getString(1),40);  // Pedido
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));// Eje
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(3), 2);  // Serie
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));// Centro
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));// Terminal
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(6),0);               // Numero
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(9), 15);

                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(10));
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(11), 1);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(12), 1);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(13), 50);
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(14));
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(15), 1);
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(16));
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(17));

                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%04d", rdr.getInt(18));
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(19));
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(20));
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(21));

                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(22));
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(23), 1);
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(24));

                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(25), 3);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(26), 3);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(27), 3);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(28), 3);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(29), 3);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(30), 3);
                    // %09d pads the integer to nine digits; 42 becomes "000000042".
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%09d", rdr.getInt(31),"000000000");
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(32), 0);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(33), 0);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(34), 0);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(35), 0);
                    // The two quantities here use getDeciCan decimals, like the quantities in the
                    // PedLinTRZ and EnvaseLin records.
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(36), oGeneral.getDeciCan());
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(37), oGeneral.getDeciCan());
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(38), 15); // Cod Lote
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(39));
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(40), 3);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(41), 1);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(42), 3);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(43), 15); // Cod Lote2
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(44));
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(45), 3);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(46), 1);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(47), 3);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(48), 15); // Cod Lote3
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(49));
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(50), 3);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(51), 1);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(52), 3);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(53), 15); // Cod Lote4
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(54),"000");
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(55), 3);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(56), 1);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(57), 3);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(58), 15); // Cod Lote5
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(59));
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(60), 3);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(61), 1);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(62), 3);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(63), 15); // Cod Lote6
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(64));
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(65), 3);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(66), 1);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(67), 3);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(68), 3);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(69), oGeneral.getDeciPre());
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(70), 1);
                    // Column 70 picks the decimals for column 71: "I" uses getDeciPre, and any
                    // other value, blank included, uses getDeciDto.
                    if(MdShared.RPAD(rdr.getString(70),1).trim().equals("I"))
                        cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(71), oGeneral.getDeciPre());
                    else
                        cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(71), oGeneral.getDeciDto());

                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(72), 1);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(73), oGeneral.getDeciPV());
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(74));
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(75));
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(76), 2);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(77), 1);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(78), 1);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(79), 1);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(80), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(81), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(82), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(83), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(84), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(85), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(86), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(87), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(88), 5);
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%01d", rdr.getInt(89));
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(90), 1);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(91), 1);
                    // Only the first 100 characters go here. The last 20 are written after column
                    // 138, so the one value is split across two places in the record.
                    cDato2 = cDato2 + cCoeCla.substring(0,100);
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(93));
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(94), 5);

                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%01d", rdr.getInt(95));
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(96), 5);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(97), 1);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(98), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(99), 5);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(100), 35);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(101), 1);
                    cDato2 = cDato2 + cOfeCla.substring(0,100); // OferCla
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(103));

                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(104), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(105), 5);
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%01d", rdr.getInt(106));
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(107), 5);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(108), 1);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(109), 5);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(110), 35);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(111), 1);
                    cDato2 = cDato2 + cPrECla.substring(0,100);  // PrECla
                    cDato2 = cDato2 +  String.format(Locale.getDefault(), "%02d", rdr.getInt(113),"00");

                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(114), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(115), 5);
                    cDato2 = cDato2 + MdShared.LPAD(rdr.getString(116), 1);
                    cDato2 = cDato2 +  MdShared.LPAD(rdr.getString(117), 1);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(118), 15);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(119), 5);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(120), 3);
                    cDato2 = cDato2 +  MdShared.LPAD(rdr.getString(121), 10);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(122), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(123), 5);

                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(124), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(125), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(126), 5);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(128), 25);

                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(131), 1);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(132), 1);

                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(133), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(134), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(135), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(136), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(137), 5);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(138), 5);
                    // Tails (characters 100 to 119) of the three 120-character values, in the same
                    // order as their heads were written.
                    cDato2 = cDato2 + cCoeCla.substring(100,120);
                    cDato2 = cDato2 + cOfeCla.substring(100,120);
                    cDato2 = cDato2 + cPrECla.substring(100,120);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(139), 100);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(142), 40);

                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(143), 120);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(144), 25);
                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(145), 5);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(146), 8);
                    cDato2 = cDato2 + String.format(Locale.getDefault(), "%01d", rdr.getInt(147));
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(148), 30);
                    cDato2 = cDato2 + MdShared.RPAD(rdr.getString(149), 1);

                    // Line records also carry the line and subline numbers from columns 7 and 8 as
                    // separate constructor values.
                    TmpRegistros tmpRes = new TmpRegistros(2, rdr.getInt(2), MdShared.RPAD(rdr.getString(3), 2), rdr.getInt(4),
                            rdr.getInt(5), rdr.getFloat(6), MdShared.RPAD(rdr.getString(1), 40),
                            rdr.getInt(7), rdr.getInt(8), cDato2);

                    Lista_TmpRegistros.add(tmpRes);
                    }
                }while (rdr.moveToNext());
            }
            } finally {
                rdr.close();
            }
         } catch (Exception e) {
            // Same handling as a header failure: the send does not start.
            progress.dismiss();
            Aviso("Error", "ERROR AL LEER LINEAS");
            return;
         }
         try {
            // SUBLINEAS
            String cQuery = "SELECT * FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = ?"
                    + " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", iEje)
                    + "  AND PedLinTRZ.fcTRZSerie = ?"
                    + " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", iCen)
                    + "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
                    + "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
                    + " ORDER BY fcTRZPedido, fiTRZLin, fiTRZSub ";

            // Sorted by line and subline, matching the order of the line records.
            Cursor rdr = db.rawQuery(cQuery, aClave);
            if (rdr.moveToFirst()) {
                do {
                // Record 3 keeps line and subline from columns 7 and 8. Column 9 is a third number
                // that appears only in the packed text.
                if(!rdr.getString(1).trim().equals("")) {
                    String cDato3 = MdShared.RPAD(rdr.getString(1),40);
                    cDato3 = cDato3 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                    cDato3 = cDato3 + MdShared.RPAD(rdr.getString(3), 2);  // Serie
                    cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                    cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                    cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(6),0);               // Numero
                    cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                    cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                    cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                    cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(10),0);
                    cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(11), oGeneral.getDeciCan());
                    cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(12), oGeneral.getDeciCan());
                    cDato3 = cDato3 + MdShared.LPAD(rdr.getString(13), 20);
                    cDato3 = cDato3 + MdShared.LPAD(rdr.getString(14), 10);
                    cDato3 = cDato3 + MdShared.LPAD(rdr.getString(15), 10);
                    cDato3 = cDato3 + MdShared.LPAD(rdr.getString(16), 10);
                    cDato3 = cDato3 + MdShared.LPAD(rdr.getString(17), 10);

                    TmpRegistros tmpRes = new TmpRegistros(3, rdr.getInt(2), MdShared.RPAD(rdr.getString(3), 2), rdr.getInt(4),
                            rdr.getInt(5), rdr.getFloat(6), MdShared.RPAD(rdr.getString(1), 40), rdr.getInt(7), rdr.getInt(8), cDato3);
                    Lista_TmpRegistros.add(tmpRes);
                    }
                } while (rdr.moveToNext());

            }
            rdr.close();
         } catch (Exception e) {

         }
         try {
            // IVAS
            String cQuery = "SELECT * FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ?"
                    + " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", iEje)
                    + " AND PedidosIVA.fcIvSer = ?"
                    + " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", iCen)
                    + " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", iTer)
                    + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
                    + " ORDER BY fcIvPed";
            // Results are sorted only by order code, which is the same for every row of one
            // document.
            Cursor rdr = db.rawQuery(cQuery, aClave);
            if (rdr.moveToFirst()) {
                do {
                if(!rdr.getString(1).trim().equals("")) {
                    String cDato4 = MdShared.RPAD(rdr.getString(1),40);
                    cDato4 = cDato4 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                    cDato4 = cDato4 + MdShared.RPAD(rdr.getString(3), 2);  // Serie
                    cDato4 = cDato4 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                    cDato4 = cDato4 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(6),0);               // Numero

                    // A two-digit number from column 7, then the 17 amounts from columns 8 to 24,
                    // all with two decimals.
                    cDato4 = cDato4 + String.format(Locale.getDefault(), "%02d", rdr.getInt(7));
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(8),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(9),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(10),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(11),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(12),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(13),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(14),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(15),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(16),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(17),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(18),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(19),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(20),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(21),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(22),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(23),2);
                    cDato4 = cDato4 + MdShared.DASENV(rdr.getFloat(24),2);

                    // Tagged 4, with 0 for line and subline.
                    TmpRegistros tmpRes = new TmpRegistros(4, rdr.getInt(2), MdShared.RPAD(rdr.getString(3), 2), rdr.getInt(4),
                            rdr.getInt(5), rdr.getFloat(6), MdShared.RPAD(rdr.getString(1), 40), 0, 0,  cDato4);
                    Lista_TmpRegistros.add(tmpRes);
                    }
                } while (rdr.moveToNext());

            }

            rdr.close();
         } catch (Exception e) {
            // Like the header and line blocks, a failure here shows a notice whose Aceptar closes
            // the screen, but the send below still starts.
            Aviso("Error", "ERROS AL LEER IVAS");
         }

        try {
            // Read only when getEnvases is not "0". Unlike the other blocks there is no blank-code
            // check, so every matching row becomes a record 5.
            if(!oGeneral.getEnvases().trim().equals("0")) {
                // ENVASES
                String cQuery = "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ?"
                        + " AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(), "%04d", iEje)
                        + " AND EnvaseLin.fcLevSerie = ? "
                        + " AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d", iCen)
                        + " AND EnvaseLin.fiLevTermi = " + String.format(Locale.getDefault(), "%02d", iTer)
                        + " AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".")
                        + " ORDER BY fcLevPedido";
                Cursor rdr = db.rawQuery(cQuery, aClave);
                if (rdr.moveToFirst()) {
                    do {
                        // Same "Nota Entrega" shortening as the header, here for column 7.
                        String cDocum = rdr.getString(7);
                        if (cDocum.trim().equals("Nota Entrega"))
                            cDocum = "N.Entrega";

                        String cDato5 = MdShared.RPAD(rdr.getString(1), 40);
                        cDato5 = cDato5 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                        cDato5 = cDato5 + MdShared.RPAD(rdr.getString(3), 2);  // Serie
                        cDato5 = cDato5 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                        cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                        cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(6), 0);               // Numero
                        cDato5 = cDato5 + MdShared.RPAD(cDocum, 10);
                        cDato5 = cDato5 + MdShared.RPAD(rdr.getString(8), 1);
                        cDato5 = cDato5 + MdShared.LPAD(rdr.getString(9), 15);
                        cDato5 = cDato5 + String.format(Locale.getDefault(), "%03d", rdr.getInt(10));
                        cDato5 = cDato5 + MdShared.RPAD(rdr.getString(11), 1);
                        cDato5 = cDato5 + MdShared.RPAD(rdr.getString(12), 50);
                        cDato5 = cDato5 + MdShared.RPAD(rdr.getString(13), 1);
                        cDato5 = cDato5 + MdShared.RPAD(rdr.getString(14), 1);
                        cDato5 = cDato5 + MdShared.RPAD(rdr.getString(15), 1);
                        // The four quantities use getDeciCan decimals and the five values from
                        // column 20 on use getDeciPre.
                        cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(16), oGeneral.getDeciCan());

                        cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(17), oGeneral.getDeciCan());
                        cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(18), oGeneral.getDeciCan());
                        cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(19), oGeneral.getDeciCan());
                        cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(20), oGeneral.getDeciPre());
                        cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(21), oGeneral.getDeciPre());
                        cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(22), oGeneral.getDeciPre());
                        cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(23), oGeneral.getDeciPre());
                        cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(24), oGeneral.getDeciPre());

                        TmpRegistros tmpRes = new TmpRegistros(5, rdr.getInt(2), MdShared.RPAD(rdr.getString(3), 2), rdr.getInt(4),
                                rdr.getInt(5), rdr.getFloat(6), MdShared.RPAD(rdr.getString(1), 40), 0, 0, cDato5);

                        Lista_TmpRegistros.add(tmpRes);
                    } while (rdr.moveToNext());

                }
                rdr.close();
            }
         } catch (Exception e) {

         }

        // Reached after every block except a header or line failure. Empresa, delegacion and
        // emisor are parsed here, so a non-numeric preference throws NumberFormatException at this
        // point. The settings exercise, cRegGene, the records and the document key all go to
        // WSRecibeDocu.
        WSRecibeDocu wsRD = new WSRecibeDocu(pcShURL, this, Integer.parseInt(pcShEmpresa),
                Integer.parseInt(pcShDelegacion), oGeneral.getEje(), Integer.parseInt(pcShEmisor), cRegGene,
                Lista_TmpRegistros, cPedido, cSer, iEje, iCen, iTer, dNum, plModifi, lPendiente);
        wsRD.delegateWS = this;
        // Starts the send; progress stays up until one of the WSRecibeDocu callbacks closes it.
        wsRD.execute();
    }

    /**
     * Opens the writable database only once; calls made after myBDAdapter is set return true
     * straight away.
     */
    private boolean AbrirBD() {
        try {
            if (myBDAdapter == null) {
                myBDAdapter = new GestorBD(this);
                db = myBDAdapter.getWritableDatabase();
            }
            return true;
        }
        catch (Exception e) {
            // Shows the exception message, and the false result makes onCreate skip all further
            // steps.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Both managers take the same db handle, so AbrirBD must have succeeded first.
     */
    private void CargaGestores() {

        gestorGEN = new GestorGeneral(db);
        gestorPedCAB = new GestorPedCAB(db);
    }
    /**
     * Returns false for a null row as well as for any exception, and in either case onCreate sends
     * nothing.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral != null;
        } catch (Exception e) {

            return false;
        }
    }
    public void leeParametros() {
        prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        pcShLicencia = prefe.getString("licencia", "");
        pcShEmisor = prefe.getString("emisor", "");
        pcShEmpresa = prefe.getString("empresa", "");
        pcShDelegacion = prefe.getString("delegacion", "");
        pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
    }

    /**
     * Alert that back presses and outside taps cannot dismiss; Aceptar finishes the activity with
     * RESULT_CANCELED. A blank title is replaced by a fixed default title.
     */
    public void Aviso(String cTitu,String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrmCommOnline.this);
        if (cTitu.trim().equals(""))
            builder.setTitle("Teradroid (Acme)");
        else
            builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);

        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                dialog.cancel();
                dialog.dismiss();

                FrmCommOnline.this.setResult(RESULT_CANCELED);
                FrmCommOnline.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Shows a notice on the dialogo_comun layout with the yes/no row hidden and only Aceptar
     * visible; cMensaje2 fills the second text line. When plCierra is true, Aceptar finishes with
     * RESULT_CANCELED, and every call in this class passes true. If building the dialog throws,
     * the dialog is dismissed.
     */
    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2, boolean plCierra) {
        // A notice still on screen is closed first, so only the newest one stays visible.
        if(customDialogAviso != null) customDialogAviso.dismiss();
        try {
            customDialogAviso = new Dialog(FrmCommOnline.this,R.style.Theme_Dialog_Translucent);

            // remove title
            customDialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialogAviso.setCancelable(false);
            customDialogAviso.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView)customDialogAviso.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = (TextView)customDialogAviso.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = (TextView)customDialogAviso.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);


            LinearLayout lybtYN = (LinearLayout) customDialogAviso.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialogAviso.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);

            Button bt = (Button) customDialogAviso.findViewById(R.id.btAceptar);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialogAviso.dismiss();
                    if(plCierra) {
                        FrmCommOnline.this.setResult(RESULT_CANCELED);
                        FrmCommOnline.this.finish();
                    }
                }
            });

            customDialogAviso.show();

        } catch (Exception e) {
            customDialogAviso.dismiss();
        }
    }

    /**
     * Sends the oldest unsent document of the active kind numbered below dNum, or the Intent's own
     * document once none is left. Each call sends one document. For example, dNum 15 with unsent
     * 12 and 14 sends 12, then 14, then 15, and only 15 goes out with lPendiente false and ends
     * with the final notice.
     */
    private void EnviosPendientes(float dNum) {
        String cQuery;

        // The dialog may still be up from the previous document in the chain, so it is closed and
        // shown again with fresh text.
        if(progress.isShowing())
            progress.dismiss();

        /** progresbar dialog */
        progress.setTitle("Enviando documento....");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        // Invoices are looked for only when signing is on and this document is an invoice. In
        // every other case older pending orders are sent. An unfinished one (blank key) stays pending.
        if((oGeneral.getcVar2().substring(40,41).equals("1") || oGeneral.getcVar2().substring(40,41).equals("2") ||
                oGeneral.getcVar2().substring(40,41).equals("3") || oGeneral.getcVar2().substring(40,41).equals("4"))
                && pcDocDoc.trim().equals("Factura"))
            cQuery = "SELECT * FROM PEDIDOSCAB WHERE (fiPedEnviado = 0 or  fiPedEnviado is null) and fcPedido <> '' and fcDocDoc = 'Factura' and  fdNumero < " + dNum + " ORDER BY  fdNumero ";
        else
            cQuery = "SELECT * FROM PEDIDOSCAB WHERE (fiPedEnviado = 0 or  fiPedEnviado is null) and fcPedido <> '' and fcDocDoc = 'Pedido' and  fdNumero < " + dNum + " ORDER BY fdNumero ";

        // dNum is joined with Java's float-to-text conversion, which always uses a dot, so no
        // comma replacement is needed here. Only the first row is used; the rest are found again
        // on later calls once it is marked.
        Cursor c = db.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            // A "NUEVO CLIE" value in column 10 of the oldest pending document stops the chain
            // with a notice that closes the screen; neither it nor any later document is sent
            // online.
            if(c.getString(10).trim().equals("NUEVO CLIE")) {
                progress.dismiss();
                DialogoAviso("AVISO", "CLIENTE NUEVO MANUAL", "Envia datos mediante sincronizacion",true);
            } else {
                CargaDatos(c.getString(1),c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5), c.getFloat(6), true);
            }
        } else {
            // Nothing older is pending, so the Intent's document is sent with lPendiente false,
            // which ends the chain after its callback.
            if (pcClienteNuevo.trim().equals("NUEVO CLIE")) {
                DialogoAviso("AVISO", "CLIENTE NUEVO MANUAL", "Envia datos mediante sincronizacion",true);
            } else {
                CargaDatos(pcPedido, piEje, pcSer, piCen, piTer, pdNum, false);
            }
        }
        c.close();
    }

    /**
     * Sends every unsent document of the active kind, one per call, lowest number first. The kind
     * is Factura whenever the signing flag is set, whatever the Intent's pcDocDoc, and Pedido
     * otherwise. Rows with a blank order code are left out.
     */
    private void EnviosPendientesTOT() {
        String cQuery;
        Boolean lpendiente;

        if(progress.isShowing())
            progress.dismiss();

        /** progresbar dialog */
        progress.setTitle("Enviando documento....");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        if(oGeneral.getcVar2().substring(40,41).equals("1") || oGeneral.getcVar2().substring(40,41).equals("2") ||
                oGeneral.getcVar2().substring(40,41).equals("3") || oGeneral.getcVar2().substring(40,41).equals("4"))
            cQuery = "SELECT * FROM PEDIDOSCAB WHERE (fiPedEnviado = 0 or  fiPedEnviado is null) and fcPedido <> '' and fcDocDoc = 'Factura' ORDER BY fcDocDoc, fdNumero ";
        else
            cQuery = "SELECT * FROM PEDIDOSCAB WHERE (fiPedEnviado = 0 or  fiPedEnviado is null) and fcPedido <> '' and fcDocDoc = 'Pedido' ORDER BY fdNumero ";

        Cursor c = db.rawQuery(cQuery, null);
        if (c.moveToFirst()) {

            // Copied to pcDocDoc so processFinishWS branches on the type of the document actually
            // being sent.
            pcDocDoc = c.getString(8);

            // The row count sets lPendiente. With 3 unsent, the first two sends pass true and
            // query again (count 3, then 2), and the third passes false (count 1), ending with the
            // DOCUMENTO ENVIADO notice.
            int iPendiente = c.getCount();
            String cCliente = c.getString(10);

            if(iPendiente == 1)
                lpendiente = false;
            else
                lpendiente = true;

            // A "NUEVO CLIE" document at the head of the list stops the whole run, so the
            // documents after it are not reached.
            if(cCliente.trim().equals("NUEVO CLIE")) {
                progress.dismiss();
                DialogoAviso("AVISO", "CLIENTE NUEVO MANUAL", "Envia datos mediante sincronizacion",true);
            } else
                CargaDatos(c.getString(1),c.getInt(2),c.getString(3),c.getInt(4),c.getInt(5),c.getFloat(6),lpendiente);

        } else {
            // Nothing to send; the notice closes the screen.
            progress.dismiss();
            DialogoAviso("AVISO", "NO EXISTEN DOCUMENTOS PENDIENTES DE ENVIAR", "", true);
        }
        c.close();

    }

    /**
     * Called by WSTBAIGenCodigoTBAI after signing. The returned code and URL are stored on the
     * document's row before the chain continues or the final notice is shown. lPendiente is the
     * same value the send step carried.
     */
    @Override
    public void RespuestaOk(String cTexto, boolean lPendiente ,String cCodTBAI,String cURL,String cSer, int iEje,int iCen,int iTer, float dNum) {
        progressTBAI.dismiss();
        // Both values are stored by exercise, series, centre, terminal and number; the order code
        // is not part of this call.
        gestorPedCAB.GrabaTBAI(iEje, cSer, iCen, iTer, dNum, cCodTBAI);
        gestorPedCAB.GrabarURLQR(iEje, cSer, iCen, iTer, dNum,cURL);

        if(lPendiente) {
            if(pcPantalla.trim().equals("FrmDocRecogidos")) {
                EnviosPendientesTOT();
            } else
                EnviosPendientes(pdNum);

        } else {
            DialogoAviso("AVISO","DOCUMENTO ENVIADO","",true);
        }
    }
    /**
     * Signing failed. As for a failed send, the notice closes the screen, which ends any chain of
     * pending sends.
     */
    @Override
    public void RespuestaError(String cTexto) {
        // Only a message comes back, so no row is updated here, and the MarcarEnviada call made
        // before signing stays in place.
        progressTBAI.dismiss();
        DialogoAviso("ERROR",cTexto,"",true);
    }
}
