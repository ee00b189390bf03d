/*
 * Shows the lines of one order in a list, read from the local SQLite database by joining order
 * lines with their articles and default image, and hands tap and long-press actions back to the
 * host activity. newInstance puts the order key and settings into static fields. onCreateView
 * opens the database, loads general settings, agent, client and group names, then draws the lines.
 * A search view refilters the list by article code or description, and a toggle hides tele-sale
 * lines. The selected line and the list scroll position are kept in instance fields shared by the
 * list listeners, the cancel dialog and both reload methods.
 */
package jalvolix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.LinPedListAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.PedidosLin;

/**
 * The host activity must implement llamadasActivity, because onAttach throws a RuntimeException
 * otherwise; every edit or cancel of a line is delegated to that host.
 */
public class FrmLineasPedido extends Fragment {

    ////   Argumentos fragment
    private static String pcShPedido;
    /**
     * These order-key and setting fields are static, so they belong to the class and not to one
     * fragment: each newInstance call overwrites them for every instance, and DibujaLinea
     * overwrites the key part again when the host redraws another order.
     */
    private static int piShEjercicio;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private static String pcShTipoDoc;
    private static String pcShDocDoc;
    private static String pcShSRCD;
    /**
     * The decimal counts are only passed into each PedidosLin built from the query, so the adapter
     * can format quantity, price, discount and the field named Pv.
     */
    private static int piDeciCan;
    private static int piDeciPre;
    private static int piDeciDto;
    private static int piDeciPv;
    private static String pcModi;
    private static int piLin;
    private static int piSubLin;
    /**
     * A client code of "NUEVO CLIE" marks a client not stored in the database; CargarCliente then
     * shows pcNewClien as the label instead of reading a record.
     */
    private static String pcCliente;
    private static int piDE;
    private static String pcNewClien;
    /**
     * When trimmed to "1", PintaDOS gives the layout the gradient background; the value is also
     * passed back to the host in every ModificaLin and AnulaLin call.
     */
    private static String pcDos;

    /**
     * Set in onAttach; the button, list and dialog listeners call the host through this reference.
     */
    llamadasActivity mllamar;
    private LinearLayout lyIni;
    private Button btnPlus;
    private Button btnSalir;
    private Button btDocActu;
    private Button btninfo;
    private ListView lvLinPed;
    //    Búsqueda on-line
    private SearchView mSearchView;

    /**
     * Together with pcClaveLP, this decides whether the selected line may be edited and which
     * question the cancel dialog asks.
     */
    private String pcClaveAP;
    /**
     * Shared by DialogAnu and AvisoChulo. AvisoChulo dismisses any earlier dialog before it builds
     * a new one; DialogAnu replaces the reference without dismissing.
     */
    private Dialog customDialog = null;

    //BBDD
    private GestorBD myBDAdapter;
    /**
     * Writable database opened by AbrirBD and closed in onDestroy; every manager and raw query in
     * this class works on this connection.
     */
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private GestorAgente gestorAGE;
    private Agente oAgente;
    private GestorCliente gestorCli;
    private Cliente oCliente;
    private GestorPedLIN gestorPEDLIN;
    private PedidosLin oPedidosLin;
    /**
     * Main cursor of the line query. It is a field so that the catch blocks in both load methods
     * can close it after a failure.
     */
    private Cursor cr;
    private String pcTxtBuscar;   // Texto de búsqueda on-line

    /**
     * The fields from here down hold the line last tapped or long-pressed. The list listeners fill
     * them before DialogAnu or the host callback reads them, so the copy must finish before either
     * call.
     */
    private String pcPed;   // Datos de la línea seleccionada
    private int piEje;
    private String pcSer;
    private int piCen;
    private int piTer;
    private float pdNum;
    private int piLinea;
    private int piSubLinea;
    private String pcArticulo;
    private int piPress;
    private String pcDesc;
    private String pcRecu;
    private float pdCan;
    private int piUnd;
    private float pdPre;
    private String pcClaveLP;
    private int piOfeTipo;
    private int piPrETipo;

    // Posición de la lista para restaurar el scroll
    private int piOffset;
    /**
     * piPosition and piOffset hold the first visible row and that row's top pixel offset, saved on
     * each tap or long press. Each reload restores them with setSelectionFromTop, so the list does
     * not jump back to the top; both start at 0.
     */
    private int piPosition;

    /**
     * Group names indexed by group code, filled by CargaAgrupaciones for codes 0 to 99 and read by
     * NombreAgru.
     */
    private String[] pcNomAgru;
    /**
     * Default group codes per unit kind from the general settings, used by NombreAgru when an
     * article has no code of its own.
     */
    private int piAgAlm;
    private int piAgBas;
    private int piAgLog;
    private int piAgCom;
    private int piAgCsm;
    /**
     * Single character taken from the general settings; "0" turns off the lot lookup for each
     * line, and any other value turns it on.
     */
    private String pcTipoTRZ;
    /**
     * Reset at the start of each load and set when any row, shown or hidden, is a tele-sale line;
     * it decides whether btnPlus is visible.
     */
    private boolean plHayTeleventa;
    private String pcResp;
    /**
     * When true, tele-sale lines are left out of the list; Plus flips it and reloads.
     */
    private boolean plResum = false;
    /**
     * Read from the shared preferences and passed to the adapter on every load.
     */
    private boolean plSimple;
    /**
     * Computed only when the order code is blank; onViewCreated reads it to decide whether to ask
     * the host to move to the lines view.
     */
    private boolean plTieneLineas;   //en caso de un pedido vacio inicial si tiene lineas cargo.

    /**
     * The same list object is cleared and refilled by each load, given to each new adapter, and
     * returned by ListaLinPed, so any holder of it sees later reloads.
     */
    private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Contract the host activity must fulfil. ModificaLin and AnulaLin receive the full line key
     * plus the document type "1" and pcDos; Volver and MoveraLineas switch screens.
     */
    public interface llamadasActivity {
        void Volver();

        void MoveraLineas();

        void ModificaLin(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, String cTipo,
                         int iLinea, int iSubLinea, String cDos);

        void AnulaLin(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, String cTipo,
                      int iLinea, int iSubLinea, String cDos);

        void ConSultaExisWV(ArrayList<PedidosLin> LisPedLin);
    }

    /**
     * Stores the bundle as the fragment arguments and copies each value into the static fields.
     * With null arguments the statics keep the values of the previous call. A missing key yields
     * null for strings and 0 for numbers, as Bundle does.
     */
    public static FrmLineasPedido newInstance(Bundle arguments, int iNumFrame) {
        FrmLineasPedido f = new FrmLineasPedido();
        if (arguments != null) {
            f.setArguments(arguments);
            pcShPedido = arguments.getString("Pedido");
            piShEjercicio = arguments.getInt("Ejercicio");
            pcShSerie = arguments.getString("Serie");
            piShCentro = arguments.getInt("Centro");
            pcShEmisor = arguments.getString("Terminal");
            pdShNumero = arguments.getFloat("Numero");
            pcShTipoDoc = arguments.getString("Tipo");
            pcShDocDoc = arguments.getString("DocDoc");
            pcDos = arguments.getString("Dos");
            pcShSRCD = arguments.getString("SRCD");
            piDeciCan = arguments.getInt("DeciCan");
            piDeciPre = arguments.getInt("DeciPre");
            piDeciDto = arguments.getInt("DeciDto");
            piDeciPv = arguments.getInt("DeciPv");
            pcModi = arguments.getString("Modifica");
            piLin = arguments.getInt("Linea");
            piSubLin = arguments.getInt("SubLinea");
            pcCliente = arguments.getString("CodCli");
            piDE = arguments.getInt("DE");
            pcNewClien = arguments.getString("NomFis");
        }
        return f;
    }

    /**
     * Reads the "simple" flag from the private "parametros" preferences, false when absent; it
     * must run before the first load because the adapter receives plSimple.
     */
    public void leerShared() {
        SharedPreferences prefs;
        prefs = getActivity().getSharedPreferences("parametros", getActivity().MODE_PRIVATE);
        plSimple = prefs.getBoolean("simple", false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Any host that is not a llamadasActivity makes the fragment fail at attach time
            // rather than at the first callback.
            if (activity instanceof llamadasActivity) {
                mllamar = (llamadasActivity) activity;
            } else {
                throw new RuntimeException(activity.toString()
                        + " must implement OnFragmentInteractionListener");

            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " se debe implementar PintarListener");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ///
    ///                                          ONCREATEVIEW
    ///
    //////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, wires the buttons, opens the database and loads reference data before
        // drawing the lines, because the line load reads all of them.
        View rootView = inflater.inflate(R.layout.pantalla_lineaspedido, container, false);

        getActivity().setTitle("Lineas Pedido");
        setHasOptionsMenu(true);

        //////////////////////////////////////////////////////////
        ///
        ///         INICIAR CONTROLES
        ///
        lyIni = (LinearLayout) rootView.findViewById(R.id.lyIni);

        lvLinPed = (ListView) rootView.findViewById(R.id.lvlineasPed);
        btnPlus = (Button) rootView.findViewById(R.id.btnPlus);
        // Hidden until a load finds at least one tele-sale line.
        btnPlus.setVisibility(View.GONE);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Plus();
            }
        });
        btnSalir = (Button) rootView.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mllamar.Volver();
            }
        });

        btDocActu = (Button) rootView.findViewById(R.id.btDocActual);
        btDocActu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the client information screen with the loaded client's code and DE. For a
                // "NUEVO CLIE" client oCliente is not loaded, but CargarCliente disables this
                // button in that case.
                Intent i = new Intent(getActivity(), FrmInfoCli.class);
                Bundle x = new Bundle();
                String cCod = oCliente.getCodigo();
                Integer iPress = oCliente.getDE();
                x.putString("CODIGO", cCod);
                x.putInt("DE", iPress);
                i.putExtras(x);
                startActivity(i);
            }
        });
        // Icono <i>
        btninfo = (Button) rootView.findViewById(R.id.btninfo);
        // Same client information screen as the document button; CargarCliente hides this button
        // for a new client.
        btninfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), FrmInfoCli.class);
                Bundle x = new Bundle();
                String cCod = oCliente.getCodigo();
                Integer iPress = oCliente.getDE();
                x.putString("CODIGO", cCod);
                x.putInt("DE", iPress);
                i.putExtras(x);
                startActivity(i);
            }
        });

        // Clears the search text so the first draw shows every line.
        pcTxtBuscar = "";
        leerShared();
        // The database must be open before the managers below are built, since each takes db in
        // its constructor.
        AbrirBD();
        try {
            gestorPEDLIN = new GestorPedLIN(db);
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorCli = new GestorCliente(db);
            // CargaGenerales must come before CargaAgente, which reads the agent code from
            // oGeneral; CargarCliente needs the buttons bound above.
            CargaGenerales();
            CargaAgente();
            CargarCliente();
        } catch (Exception ex) {
            // A failure here is only shown as a toast, and execution continues to the lines below,
            // which read oGeneral.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Defaults used by NombreAgru for articles whose own group code is 0.
        piAgAlm = oGeneral.getAgAlm();
        piAgBas = oGeneral.getAgBas();
        piAgLog = oGeneral.getAgLog();
        piAgCom = oGeneral.getAgCom();
        piAgCsm = oGeneral.getAgCsm();
        // Group names must be loaded before any line is drawn, because NombreAgru reads pcNomAgru
        // for every row. The trace type below is the character at index 12 of the Fun string.
        CargaAgrupaciones();
        //Fondo distinto si pcDos es 1
        PintaDOS();
        //Articulos con Trazabilidad
        pcTipoTRZ = oGeneral.getFun().substring(12, 13);   //Tipo Trazabilidad

        // With a blank order code the lines are drawn only if the store already holds lines under
        // that key; a non-blank code is drawn at once. The terminal string is converted to a
        // number, for example "03" to 3.
        if (pcShPedido.trim().equals("")) {
            plTieneLineas = gestorPEDLIN.HayLineas(pcShPedido, piShEjercicio, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            if (plTieneLineas) {
                DibujaLinea(pcShPedido, piShEjercicio, pcShSerie, piShCentro, pcShEmisor, pdShNumero, pcShTipoDoc, pcShDocDoc, pcDos, db);
            }
        } else {
            DibujaLinea(pcShPedido, piShEjercicio, pcShSerie, piShCentro, pcShEmisor, pdShNumero, pcShTipoDoc, pcShDocDoc, pcDos, db);
        }

        return rootView;
    }

    /**
     * Gives the root layout the gradient background only when pcDos trims to "1"; otherwise the
     * layout keeps its own background. An error, such as a null pcDos, is shown as a toast.
     */
    private void PintaDOS() {
        try {
            if (pcDos.trim().equals("1")) {
                lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the host to move to the lines view when the order has a code or, for a blank code, when
     * lines were found in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!pcShPedido.trim().equals("") || plTieneLineas) {
            mllamar.MoveraLineas();
        }
    }

    /**
     * Public entry point for the host to redraw the list for another order. The key is first
     * stored in the static fields, which the query reads. The db parameter shadows the field: when
     * the passed connection is null or closed, the field is reopened and only the line and general
     * managers, background and trace type are refreshed; agent, client and groups are not
     * reloaded.
     */
    public void DibujaLinea(String cShPedido, int iShEjercicio, String cShSerie, int iShCentro, String cShEmisor,
                            float dShNumero, String cShTipoDoc, String cShDocDoc, String cDos, SQLiteDatabase db) {
        try {
            pcShPedido = cShPedido;
            piShEjercicio = iShEjercicio;
            pcShSerie = cShSerie;
            piShCentro = iShCentro;
            pcShEmisor = cShEmisor;
            pdShNumero = dShNumero;
            pcShTipoDoc = cShTipoDoc;
            pcShDocDoc = cShDocDoc;
            pcDos = cDos;
            if (db == null || !db.isOpen()) {
                if (AbrirBD()) {
                    gestorPEDLIN = new GestorPedLIN(this.db);
                    gestorGEN = new GestorGeneral(this.db);
                    // After the general settings are read again, the background and the trace type
                    // are refreshed from them; the trace character comes from index 12 of Fun, and
                    // a shorter string throws into the catch below.
                    CargaGenerales();
                    //Fondo distinto si pcDos es 1
                    PintaDOS();
                    //Articulos con Trazabilidad
                    pcTipoTRZ = oGeneral.getFun().substring(12, 13);   //Tipo Trazabilidad
                }
            }

            CargarLineasPed();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "DibujaLinea " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles summary mode: while tele-sale lines are hidden the button shows the expand icon,
     * otherwise the group icon. It reloads through CargarLineasPed, so an active search filter is
     * dropped.
     */
    private void Plus() {
        if (!plResum) {
            plResum = true;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_desglosar));
        } else {
            plResum = false;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_agrupar));
        }
        CargarLineasPed();
    }

    /**
     * Runs the line query for the current order key, enriches each row with incident text, group
     * names and lot data, builds the adapter, restores the scroll position and installs the tap
     * and long-press listeners again.
     */
    public void CargarLineasPed() {

        String cQ;
        Cursor rdr2;
        String cDesInc = "";
        plHayTeleventa = false;


        try {
            // Column positions matter: the code below reads by index, for example 19 fcTeleventa,
            // 25 fcInci, 31 to 35 the group codes, 36 fcArtTrz and 37 the image. Adding a column
            // in the middle shifts every later index. The inner join drops lines with no matching
            // article and presentation; the left join leaves the image null when there is no
            // default image. The year is padded to four digits, so 5 becomes "0005", and %f gives
            // six decimals, with a comma replaced by a dot, so 12 in a Spanish locale becomes
            // "12.000000".
            cQ = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea," +
                    "B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu," +
                    "B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto," +
                    "B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, " +
                    "A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, " +
                    "B.fcOfeCla, B.fcPrECla,  B.fcClasesART,B.fcClaveAP, B.fdPrEExterna ,B.fcPrERefeEsta, " +
                    "B.fiReserva, B.fcProvision, B.fcDepoExc, B.fdPrEVal " +
                    "FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress)" +
                    " LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                    " WHERE B.fcPed = '" + pcShPedido + "'" +
                    " AND B.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjercicio) +
                    "  AND B.fcSer = '" + pcShSerie + "'" +
                    " AND B.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    "  AND B.fiTer = " + StringToInteger(pcShEmisor) +
                    "  AND B.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " ORDER BY B.fiLinea ";

            // No parameters are bound; every value is already embedded in cQ.
            cr = db.rawQuery(cQ, null);
            // The shared list is cleared before refilling, so the adapter never shows rows from an
            // earlier load.
            Lista_pedlin.clear();
            String cInci = "";
            String cTRZ, cLinTV;
            boolean lVer;
            String cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm;
            String cLote = "";
            int iNumLotes;
            if (cr.moveToFirst()) {
                do {
                    cTRZ = "0";
                    // A trimmed incident code of "000" or blank means no incident. Any other code
                    // is looked up in INCILIN, and if no row matches the description stays empty.
                    cInci = cr.getString(25);
                    if (cInci.trim().equals("000") || cInci.trim().equals("")) {
                        cDesInc = "";
                    } else {
                        cDesInc = "";
                        // The code is embedded as a bare number, so it must be numeric text for
                        // the lookup to match.
                        cQ = "SELECT INCILIN.fcInlNom FROM INCILIN WHERE INCILIN.fiInlCod = " + cInci;
                        rdr2 = db.rawQuery(cQ, null);
                        if (rdr2.moveToFirst()) {
                            cDesInc = rdr2.getString(0);
                        }
                        rdr2.close();
                    }

                    // Lineas de televenta: se ocultan en modo resumen
                    cLinTV = cr.getString(19);
                    // The flag is set before the hiding check, so btnPlus stays visible in summary
                    // mode even though every tele-sale row is hidden.
                    if (cLinTV.trim().equals("1")) plHayTeleventa = true;
                    lVer = true;
                    if (plResum && cLinTV.trim().equals("1")) lVer = false;
                    if (lVer) {
                        //Nombre de agrupación por unidad
                        cNomAlm = NombreAgru(cr.getInt(31), piAgAlm, "Und.Alm");
                        cNomBas = NombreAgru(cr.getInt(32), piAgBas, "Und.Bas");
                        cNomLog = NombreAgru(cr.getInt(33), piAgLog, "Und.Log");
                        cNomCom = NombreAgru(cr.getInt(34), piAgCom, "Und.Com");
                        cNomCsm = NombreAgru(cr.getInt(35), piAgCsm, "Und.Csm");

                        //TRAZABILIDAD
                        if (!pcTipoTRZ.trim().equals("0")) {
                            if (cr.getString(36).trim().equals("1")) {
                                cTRZ = "1";
                                iNumLotes = 0;
                                cLote = "";
                                // Lots are matched on the full line key read from this row; the
                                // terminal is padded to two digits, for example 3 becomes "03",
                                // and is compared as a number.
                                cQ = "SELECT fcTRZLote " +
                                        "  FROM PedLinTRZ " +
                                        "  WHERE PedLinTRZ.fcTRZPedido = '" + cr.getString(0) + "' AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", cr.getInt(1)) +
                                        "  AND PedLinTRZ.fcTRZSerie = '" + cr.getString(2) + "' AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", cr.getInt(3)) +
                                        "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", cr.getInt(4)) +
                                        "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", cr.getFloat(5)).replace(",", ".") +
                                        "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", cr.getInt(6)) +
                                        "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", cr.getInt(7));

                                rdr2 = db.rawQuery(cQ, null);
                                if (rdr2.moveToFirst()) {
                                    do {
                                        cLote = rdr2.getString(0);
                                        iNumLotes += 1;
                                    }
                                    while (rdr2.moveToNext());
                                }
                                rdr2.close();
                                // Result for a traced article: no lots keeps "1", exactly one lot
                                // gives "LOTE(" plus the trimmed lot, and two or more give "MAS".
                                // With lots A and B, cLote ends as B but cTRZ is "MAS".
                                if (iNumLotes == 1) {
                                    cTRZ = "LOTE(" + cLote.trim() + ")";
                                } else if (iNumLotes != 0) {
                                    cTRZ = "MAS";
                                }

                            }
                        }


                        // Cantidad con signo contrario al tipo de documento
                        boolean lRojo = false;
                        // Marks quantities whose sign disagrees with the document type: a positive
                        // quantity on a "D" document or a negative one on a "V" document. For
                        // example, -2 on "V" is marked, 2 is not.
                        if ((pcShTipoDoc.trim().equals("D") && cr.getFloat(14) > 0) ||
                                (pcShTipoDoc.trim().equals("V") && cr.getFloat(14) < 0)) {
                            lRojo = true;
                        }


                        // Argument order follows the PedidosLin constructor, not the column order:
                        // the image (37) comes after fcTDto (18), and fiCoETip (24) is passed
                        // before fiPrETipo (23).
                        oPedidosLin = new PedidosLin(cr.getString(0), cr.getInt(1), cr.getString(2), cr.getInt(3),
                                cr.getInt(4), cr.getFloat(5), cr.getInt(6), cr.getInt(7),
                                cr.getString(8), cr.getInt(9), cr.getString(10), cr.getString(11),
                                cr.getString(12), cr.getFloat(13), cr.getFloat(14), cr.getInt(15),
                                cr.getFloat(16), cr.getFloat(17), cr.getString(18),
                                cr.getString(37), piDeciCan, piDeciPre, piDeciDto, piDeciPv,
                                cr.getString(19), cr.getString(20),
                                cr.getInt(21), cr.getInt(22), cr.getInt(24), cr.getInt(23), cDesInc, cTRZ,
                                cr.getFloat(26), cr.getFloat(27), cr.getFloat(28), cr.getFloat(29), cr.getFloat(30),
                                cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm, lRojo,
                                cr.getString(38), cr.getString(39), cr.getString(40), cr.getString(41), cr.getString(42), cr.getFloat(43),
                                cr.getString(44), cr.getInt(45), cr.getString(46), cr.getString(47), cr.getFloat(48)
                        );
                        Lista_pedlin.add(oPedidosLin);
                    }
                } while (cr.moveToNext());
            }
            cr.close();
            // A new adapter is built on each load over the shared list, with the simple-view flag.
            LinPedListAdapter adapter = new LinPedListAdapter(getActivity(), Lista_pedlin, plSimple);
            lvLinPed.setAdapter(adapter);
            if (plHayTeleventa) btnPlus.setVisibility(View.VISIBLE);
            else btnPlus.setVisibility(View.GONE);

            // Restores the position saved by the last tap or long press; after the first load both
            // values are 0.
            lvLinPed.setSelectionFromTop(piPosition, piOffset);

            // A long press saves the scroll position, copies the line into the selection fields
            // and opens the cancel dialog. Returning true consumes the event, so the tap listener
            // does not also run.
            lvLinPed.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, View arg1, int position, long id) {
                    piPosition = lvLinPed.getFirstVisiblePosition();
                    View v = lvLinPed.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinPedListAdapter LinPed = (LinPedListAdapter) parent.getAdapter();
                    pcPed = LinPed.getPed(position);
                    piEje = LinPed.getEje(position);
                    pcSer = LinPed.getSer(position);
                    piCen = LinPed.getCen(position);
                    piTer = LinPed.getTer(position);
                    pdNum = LinPed.getNum(position);
                    piLinea = LinPed.getLinea(position);
                    piSubLinea = LinPed.getSubLinea(position);
                    pcArticulo = LinPed.getArticulo(position);
                    piPress = LinPed.getPress(position);
                    pcDesc = LinPed.getDesc(position);
                    pcRecu = LinPed.getRecu(position);
                    pdCan = LinPed.getCan(position);
                    piUnd = LinPed.getUnd(position);
                    pdPre = LinPed.getPrecio(position);
                    pcClaveLP = LinPed.getClaveLP(position);
                    pcClaveAP = LinPed.getClaveAG(position);
                    piOfeTipo = LinPed.getOfeTip(position);
                    piPrETipo = LinPed.getPrETip(position);
                    DialogAnu();

                    return true;
                }
            });

            lvLinPed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    piPosition = lvLinPed.getFirstVisiblePosition();
                    View v = lvLinPed.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinPedListAdapter LinPed = (LinPedListAdapter) parent.getAdapter();

                    pcPed = LinPed.getPed(position);
                    piEje = LinPed.getEje(position);
                    pcSer = LinPed.getSer(position);
                    piCen = LinPed.getCen(position);
                    piTer = LinPed.getTer(position);
                    pdNum = LinPed.getNum(position);
                    piLinea = LinPed.getLinea(position);
                    piSubLinea = LinPed.getSubLinea(position);
                    pcArticulo = LinPed.getArticulo(position);
                    piPress = LinPed.getPress(position);
                    pcDesc = LinPed.getDesc(position);
                    pcRecu = LinPed.getRecu(position);
                    pdCan = LinPed.getCan(position);
                    piUnd = LinPed.getUnd(position);
                    pdPre = LinPed.getPrecio(position);
                    pcClaveLP = LinPed.getClaveLP(position);
                    pcClaveAP = LinPed.getClaveAG(position);
                    // Edit rules: a sub-line with no lot key is generated and cannot be changed; a
                    // line with neither key goes to the host for editing; a line with only the
                    // grouping key belongs to a promotional grouping; any line with a lot key
                    // belongs to a promotional lot.
                    if (piSubLinea != 0 && pcClaveLP.trim().equals("")) {
                        AvisoChulo("Imposible modificación", "SubLinea generada ", "");
                    } else if (pcClaveLP.trim().equals("") && pcClaveAP.trim().equals("")) {
                        mllamar.ModificaLin(pcPed, piEje, pcSer, piCen, piTer, pdNum, "1", piLinea, piSubLinea, pcDos);
                    } else if (pcClaveLP.trim().equals("")) {
                        AvisoChulo("Imposible modificación", "Linea pertenece a Agrupacion Promocional", "");
                    } else {
                        AvisoChulo("Imposible modificación", "Linea pertenece a lote promocional", "");
                    }
                }
            });

            // Hides the soft keyboard after each full reload.
            OcultaTeclado();

        } catch (Exception e) {
            // Closes the main cursor on failure before reporting the message.
            if (cr != null) cr.close();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation to cancel the selected line, with wording chosen by the same keys as
     * the tap rules. The dialog cannot be dismissed by touching outside it. "Yes" calls the host's
     * AnulaLin and then reloads the full list, which also drops any active search filter.
     */
    public void DialogAnu() {

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

        /////////   TITULO......
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.textView6);
        // No keys cancels a single line, only the grouping key cancels a promotional grouping, and
        // any lot key cancels a promotional lot.
        if (pcClaveLP.trim().equals("") && pcClaveAP.trim().equals("")) {
            tvMensa.setText("¿Anulamos linea?");
        } else if (pcClaveLP.trim().equals("")) {
            tvMensa.setText("¿Anulamos AGRUPACION PROMOCIONAL?");
        } else {
            tvMensa.setText("¿Anulamos LOTE PROMOCIONAL?");
        }


        Button bt;

        bt = (Button) customDialog.findViewById(R.id.btNo);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        bt = (Button) customDialog.findViewById(R.id.btSi);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host performs the cancel with the stored selection; the reload that follows
                // shows the result.
                mllamar.AnulaLin(pcPed, piEje, pcSer, piCen, piTer, pdNum, "1", piLinea, piSubLinea, pcDos);
                CargarLineasPed();
                customDialog.dismiss();
            }
        });


        customDialog.show();


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Sets up the search action so that each submitted or typed query reloads the list: blank
        // text restores the full list, and any other text is stored in pcTxtBuscar and filters by
        // article.
        getActivity().getMenuInflater().inflate(R.menu.frm_lineaspedido, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) myActionMenuItem.getActionView();
        mSearchView.setQueryHint("Buscar\u2026");

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    // Returning false from both handlers leaves the SearchView to do its default
                    // handling after the reload.
                    if (query.trim().equals("")) {
                        CargarLineasPed();
                    } else {
                        pcTxtBuscar = query;
                        CargarLineasPedBusqueda(pcTxtBuscar);
                    }
                } catch (Exception ex) {
                    Aviso(ex.getMessage());
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Each keystroke runs a new database query and rebuilds the adapter.
                    if (newText.trim().equals("")) {
                        CargarLineasPed();
                    } else {
                        pcTxtBuscar = newText;
                        CargarLineasPedBusqueda(pcTxtBuscar);
                    }

                } catch (Exception ex) {
                    Aviso(ex.getMessage());
                }
                return false;
            }
        });


        super.onCreateOptionsMenu(menu, inflater);
        // Hides the keyboard once the menu and search view are ready.
        OcultaTeclado();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a new GestorBD and takes its writable database. The previous connection is closed
     * only when it is a different object, so reopening does not close the connection just
     * obtained. On failure it shows a toast, returns false and leaves db unchanged.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            SQLiteDatabase dbAnt = db;
            db = myBDAdapter.getWritableDatabase();
            if (dbAnt != null && dbAnt != db) dbAnt.close();
            return true;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Closes the connection opened by AbrirBD when the fragment is destroyed.
        if (db != null) db.close();
        super.onDestroy();
    }

    /**
     * Reads the general settings record; returns false when it is null or the read throws, without
     * any message.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral != null;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads the agent whose code is in the general settings; on error it shows a toast and returns
     * false.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return oAgente != null;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaAgente() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * For "NUEVO CLIE" the document button shows the new client's name, the info button is hidden
     * and the document button disabled. Otherwise the client is read by code and DE, and the label
     * is the trimmed code, "/", DE padded to three digits and the fiscal name; for example code
     * "C01" and DE 2 give "C01/002 " followed by the name.
     */
    private boolean CargarCliente() {
        try {
            if (pcCliente.trim().equals("NUEVO CLIE")) {
                btDocActu.setText(pcNewClien);
                btninfo.setVisibility(View.GONE);
                btDocActu.setEnabled(false);
                return true;
            } else {

                oCliente = gestorCli.leeCliente(pcCliente, String.valueOf(piDE));
                if (oCliente != null) {
                    btDocActu.setText(pcCliente.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE) + " " + oCliente.getNomFis().trim());
                }
                return oCliente != null;
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargarCliente() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void CargaAgrupaciones() {
        String cQ;
        Cursor rdr1;
        try {
            // One slot per group code 0 to 99; rows with a code of 100 or more are skipped, and
            // any error stops the load with the names read so far.
            pcNomAgru = new String[100];
            cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            rdr1 = db.rawQuery(cQ, null);
            if (rdr1.moveToFirst()) {
                do {
                    int iCod = rdr1.getInt(0);
                    if (iCod < 100) {
                        pcNomAgru[iCod] = rdr1.getString(1);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Chooses the label for one unit kind. An article code of 0 falls back to the general code,
     * and a code still 0 gives the default label. For example, code 0, general 5 and pcNomAgru[5]
     * "Caja" give "Caja". A blank name, an empty slot or a code outside 0 to 99 ends in the
     * default label through the catch.
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {
        if (iAgru == 0) iAgru = iAgruGen;
        String cRes;
        if (iAgru == 0) {
            cRes = cNomDef;
        } else {
            try {
                if (pcNomAgru[iAgru].trim().equals("")) cRes = cNomDef;
                else cRes = pcNomAgru[iAgru];
            } catch (Exception ex) {
                cRes = cNomDef;
            }
        }
        return cRes;
    }

    /**
     * Converts a trimmed string to int, giving 0 for text that is not a whole number. The
     * comma-to-dot replacement turns "3,0" into "3.0", which also fails and gives 0.
     */
    private int StringToInteger(String cValor) {
        int iRes;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return iRes;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    public void Aviso(String cMensaje) {
        // Modal alert with one accept button; the search handlers use it to report errors. pcResp
        // is cleared on opening and on closing.
        pcResp = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Empresa Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pcResp = "";
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2) {
        // Dismisses any earlier dialog, then shows the common message dialog with its yes/no row
        // hidden and only the accept row visible, so a single press closes it.
        if (customDialog != null) customDialog.dismiss();
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        /////////   TITULO......
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        ////////////////////////////////////////////////
        /// Texto
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        // The second message line is set even when empty, so the text from the layout is replaced.
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN;
        LinearLayout lybtAcep;
        Button bt;

        ////////////// botones
        lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        bt = (Button) customDialog.findViewById(R.id.btAceptar);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pcResp = "";
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }


    public void OcultaTeclado() {
        // Hides the keyboard both by the window's input mode and, when some view has focus, by
        // hiding it from that view's window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }

    // Búsqueda on-line por descripción o código de artículo
    public void CargarLineasPedBusqueda(String cTxtBuscar) {

        // Same load as CargarLineasPed with an added filter on article description or code. The
        // long-press listener here does not copy the offer and PrE types, so they keep their
        // earlier values. The tap listener has no sub-line check: no keys opens editing, a lot key
        // gives the lot message, and otherwise the grouping message is shown.
        String cQ;
        Cursor rdr2;
        String cDesInc = "";
        plHayTeleventa = false;
        try {
            // Blank text becomes "%", which after wrapping gives "%%%" and matches every line.
            if (cTxtBuscar.trim().equals("")) cTxtBuscar = "%";
            // The four placeholders are the only bound values; the order key is still embedded in
            // the text. Each of description and code is compared in lower and upper case; for
            // example, "caf" binds "%caf%" and "%CAF%".
            cQ = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea," +
                    "B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu," +
                    "B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto," +
                    "B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, " +
                    "A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, " +
                    "B.fcOfeCla, B.fcPrECla,  B.fcClasesART,B.fcClaveAP, B.fdPrEExterna , B.fcPrERefeEsta, " +
                    "B.fiReserva, B.fcProvision, B.fcDepoExc, B.fdPrEVal " +
                    "FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress)" +
                    " LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                    " WHERE B.fcPed = '" + pcShPedido + "'" +
                    " AND B.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjercicio) +
                    "  AND B.fcSer = '" + pcShSerie + "'" +
                    " AND B.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    "  AND B.fiTer = " + StringToInteger(pcShEmisor) +
                    "  AND B.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " and ( " +
                    "(LOWER(A.fcArtDes) like ?) or " +
                    "(UPPER(A.fcArtDes) like ?) or " +
                    "(LOWER(A.fcArtCodigo) like ?) or " +
                    "(UPPER(A.fcArtCodigo) like ?) " +
                    ") " +
                    " ORDER BY B.fiLinea ";

            // El texto buscado va como parámetro
            String cBuscarMin = "%" + cTxtBuscar.toLowerCase() + "%";
            String cBuscarMay = "%" + cTxtBuscar.toUpperCase() + "%";
            // The arguments bind in placeholder order: lower-case then upper-case for the
            // description, then the same for the code.
            cr = db.rawQuery(cQ, new String[]{cBuscarMin, cBuscarMay, cBuscarMin, cBuscarMay});
            Lista_pedlin.clear();
            String cInci = "";
            String cTRZ, cLinTV;
            boolean lVer;
            String cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm;
            String cLote;
            int iNumLotes;
            if (cr.moveToFirst()) {
                do {
                    cTRZ = "0";
                    cInci = cr.getString(25);
                    if (cInci.trim().equals("000") || cInci.trim().equals("")) {
                        cDesInc = "";
                    } else {
                        cDesInc = "";
                        cQ = "SELECT INCILIN.fcInlNom FROM INCILIN WHERE INCILIN.fiInlCod = " + cInci;
                        rdr2 = db.rawQuery(cQ, null);
                        if (rdr2.moveToFirst()) {
                            cDesInc = rdr2.getString(0);
                        }
                        rdr2.close();
                    }

                    // Lineas de televenta: se ocultan en modo resumen
                    cLinTV = cr.getString(19);
                    // As in the full load, the flag counts hidden tele-sale rows too, so btnPlus
                    // stays visible in summary mode.
                    if (cLinTV.trim().equals("1")) plHayTeleventa = true;
                    lVer = true;
                    if (plResum && cLinTV.trim().equals("1")) lVer = false;
                    if (lVer) {

                        //Nombre de agrupación por unidad
                        cNomAlm = NombreAgru(cr.getInt(31), piAgAlm, "Und.Alm");
                        cNomBas = NombreAgru(cr.getInt(32), piAgBas, "Und.Bas");
                        cNomLog = NombreAgru(cr.getInt(33), piAgLog, "Und.Log");
                        cNomCom = NombreAgru(cr.getInt(34), piAgCom, "Und.Com");
                        cNomCsm = NombreAgru(cr.getInt(35), piAgCsm, "Und.Csm");

                        //TRAZABILIDAD
                        if (!pcTipoTRZ.trim().equals("0")) {
                            if (cr.getString(36).trim().equals("1")) {
                                cTRZ = "1";
                                iNumLotes = 0;
                                cLote = "";
                                cQ = "SELECT fcTRZLote " +
                                        "  FROM PedLinTRZ " +
                                        "  WHERE PedLinTRZ.fcTRZPedido = '" + cr.getString(0) + "' AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", cr.getInt(1)) +
                                        "  AND PedLinTRZ.fcTRZSerie = '" + cr.getString(2) + "' AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", cr.getInt(3)) +
                                        "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", cr.getInt(4)) +
                                        "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", cr.getFloat(5)).replace(",", ".") +
                                        "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", cr.getInt(6)) +
                                        "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", cr.getInt(7));

                                rdr2 = db.rawQuery(cQ, null);
                                if (rdr2.moveToFirst()) {
                                    do {
                                        cLote = rdr2.getString(0);
                                        iNumLotes += 1;
                                    }
                                    while (rdr2.moveToNext());
                                }
                                rdr2.close();
                                // The lot outcome is the same as in the full load: "1" with no
                                // lots, "LOTE(lot)" with one, "MAS" with more.
                                if (iNumLotes == 1) {
                                    cTRZ = "LOTE(" + cLote.trim() + ")";
                                } else if (iNumLotes != 0) {
                                    cTRZ = "MAS";
                                }

                            }
                        }

                        // Cantidad con signo contrario al tipo de documento
                        boolean lRojo = false;
                        // The sign check and the constructor below match the full load, so both
                        // lists look the same.
                        if ((pcShTipoDoc.trim().equals("D") && cr.getFloat(14) > 0) ||
                                (pcShTipoDoc.trim().equals("V") && cr.getFloat(14) < 0)) {
                            lRojo = true;
                        }

                        oPedidosLin = new PedidosLin(cr.getString(0), cr.getInt(1), cr.getString(2), cr.getInt(3),
                                cr.getInt(4), cr.getFloat(5), cr.getInt(6), cr.getInt(7),
                                cr.getString(8), cr.getInt(9), cr.getString(10), cr.getString(11),
                                cr.getString(12), cr.getFloat(13), cr.getFloat(14), cr.getInt(15),
                                cr.getFloat(16), cr.getFloat(17), cr.getString(18),
                                cr.getString(37), piDeciCan, piDeciPre, piDeciDto, piDeciPv,
                                cr.getString(19), cr.getString(20),
                                cr.getInt(21), cr.getInt(22), cr.getInt(24), cr.getInt(23), cDesInc, cTRZ,
                                cr.getFloat(26), cr.getFloat(27), cr.getFloat(28), cr.getFloat(29), cr.getFloat(30),
                                cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm, lRojo,
                                cr.getString(38), cr.getString(39), cr.getString(40), cr.getString(41), cr.getString(42), cr.getFloat(43),
                                cr.getString(44), cr.getInt(45), cr.getString(46), cr.getString(47), cr.getFloat(48)

                        );
                        Lista_pedlin.add(oPedidosLin);
                    }
                }
                while (cr.moveToNext());
            }
            cr.close();
            LinPedListAdapter adapter = new LinPedListAdapter(getActivity(), Lista_pedlin, plSimple);
            lvLinPed.setAdapter(adapter);
            if (plHayTeleventa) btnPlus.setVisibility(View.VISIBLE);
            else btnPlus.setVisibility(View.GONE);
            // Restores the scroll position saved by the last tap or long press, so the filtered
            // list keeps the user's place where it can.
            lvLinPed.setSelectionFromTop(piPosition, piOffset);

            // A long press saves the scroll position and the selection, then opens the same cancel
            // dialog; confirming it reloads the full, unfiltered list.
            lvLinPed.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, View arg1, int position, long id) {
                    piPosition = lvLinPed.getFirstVisiblePosition();
                    View v = lvLinPed.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinPedListAdapter LinPed = (LinPedListAdapter) parent.getAdapter();
                    pcPed = LinPed.getPed(position);
                    piEje = LinPed.getEje(position);
                    pcSer = LinPed.getSer(position);
                    piCen = LinPed.getCen(position);
                    piTer = LinPed.getTer(position);
                    pdNum = LinPed.getNum(position);
                    piLinea = LinPed.getLinea(position);
                    piSubLinea = LinPed.getSubLinea(position);
                    pcArticulo = LinPed.getArticulo(position);
                    piPress = LinPed.getPress(position);
                    pcDesc = LinPed.getDesc(position);
                    pcRecu = LinPed.getRecu(position);
                    pdCan = LinPed.getCan(position);
                    piUnd = LinPed.getUnd(position);
                    pdPre = LinPed.getPrecio(position);
                    pcClaveLP = LinPed.getClaveLP(position);
                    pcClaveAP = LinPed.getClaveAG(position);
                    DialogAnu();

                    return true;
                }
            });

            // A tap saves the scroll position and the selection, then either sends the line to the
            // host for editing or explains which promotion blocks the change.
            lvLinPed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    piPosition = lvLinPed.getFirstVisiblePosition();
                    View v = lvLinPed.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinPedListAdapter LinPed = (LinPedListAdapter) parent.getAdapter();
                    pcPed = LinPed.getPed(position);
                    piEje = LinPed.getEje(position);
                    pcSer = LinPed.getSer(position);
                    piCen = LinPed.getCen(position);
                    piTer = LinPed.getTer(position);
                    pdNum = LinPed.getNum(position);
                    piLinea = LinPed.getLinea(position);
                    piSubLinea = LinPed.getSubLinea(position);
                    pcArticulo = LinPed.getArticulo(position);
                    piPress = LinPed.getPress(position);
                    pcDesc = LinPed.getDesc(position);
                    pcRecu = LinPed.getRecu(position);
                    pdCan = LinPed.getCan(position);
                    piUnd = LinPed.getUnd(position);
                    pdPre = LinPed.getPrecio(position);
                    pcClaveLP = LinPed.getClaveLP(position);
                    pcClaveAP = LinPed.getClaveAG(position);

                    // The lot key is checked first, so a line holding both keys gets the lot
                    // message.
                    if (pcClaveLP.trim().equals("") && pcClaveAP.trim().equals("")) {
                        mllamar.ModificaLin(pcPed, piEje, pcSer, piCen, piTer, pdNum, "1", piLinea, piSubLinea, pcDos);
                    } else {
                        if (!pcClaveLP.trim().equals("")) {
                            AvisoChulo("Imposible modificación", "Linea pertenece a lote promocional", "");
                        } else {
                            AvisoChulo("Imposible modificación", "Linea pertenece a una agrupacion promocional", "");
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Closes the main cursor on failure before reporting the message.
            if (cr != null) cr.close();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the host relabel the document button; the code and name are joined as given, without
     * the trimming or DE padding done by CargarCliente.
     */
    public void pintamosCliente(String cCod, String cNombre) {
        btDocActu.setText(cCod + " " + cNombre);
    }

    /**
     * Returns the live list the adapter shows; later loads clear and refill this same object.
     */
    public ArrayList<PedidosLin> ListaLinPed() {
        return Lista_pedlin;
    }
}
