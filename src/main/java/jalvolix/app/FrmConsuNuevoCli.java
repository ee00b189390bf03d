/*
 * Lets the user search the local NUEVOCLI table of new-client records by fiscal name, commercial
 * name or address, using either "starts with" or "contains" matching, and returns every field of
 * the tapped row to the launching activity as result extras. onCreate reads the initial search
 * text from the "Cliente" extra and the saved search options from the "parametros" preferences. It
 * then wires the listeners, opens the database through GestorBD and runs a first query. The search
 * button, the Enter key, a spinner change and a radio change all call consultaClienteNuevo, which
 * rebuilds the list from a fresh cursor each time. The database handle `db` is opened once, in
 * AbrirBD, and is closed only by Salida, which both a row tap and Cancelar end in.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jalvolix.adapters.ClientesListNuevoAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.NuevoCli;

/**
 * Activity that holds its own SQLite handle for its whole life and hands the chosen row back
 * through setResult.
 */
public class FrmConsuNuevoCli extends Activity {
    /**
     * The pcFR/piFR/pdFR fields below are filled only in the list's item-click handler, from the
     * tapped row. They are copied straight into the result intent, so they carry no meaning before
     * a row is tapped.
     */
    private String pcFRnomfis;//razon social
    private String pcFRnomcom; //nombre comercial
    private String pcFRtacto; //persona de contacto
    private String pcFRdirecc; //direccion registrada
    private String pcFRnum; //numero direccion
    private String pcFRpobla; //poblacion
    private String pcFRcodpo; //codPos
    private String pcFRprovi; //provincia
    private String pcFRcif; //CIF
    private String pcFRTlf; //Tlf
    private int piFRregi;    private String pcFRemail;
    private String pcFRsigla;
    private String pcFRdias;
    private String pcFRfrecu;
    private int piFRtari;
    private int piFRruta; //código de ruta del cliente
    private int piFRtipofac; //tipo de factura
    /**
     * Search options loaded by leerShared. They start as null Boolean objects, so they must be
     * loaded before onCreate tests them, or unboxing throws.
     */
    private Boolean plShComienza;
    private Boolean plShNomC;
    private Boolean plShNomF;
    private Boolean plShDirecc;
    /**
     * Initial search text taken from the launching intent's "Cliente" extra. It is trimmed before
     * use, so it must not be null.
     */
    private String pcCodCliDE;
    public float pdFRLatitudNEW;
    public float pdFRLongitudNEW;
    private String pcFRMotivo;
    private String pcFRMAper;
    private String pcFRMCier;
    private String pcFRTAper;
    private String pcFRTCier;
    private String pcFRCodBaja;
    private String pcFRCheck;
    private String pcFRPedido;
    private int piFRIndice;
    private int piFRDeBaja;
    private int piFRestab;
    private int piFRAgen;
    private int piFRFormaPago;

    private EditText etbusqueda;
    private LinearLayout lyBus;
    private RadioButton rbEmpieza;
    private RadioButton rbContiene;
    private Button btnbuscar;
    private Button btncancelar;
    private Button btnVer;
    private ListView lvCliente;
    private ArrayAdapter<String> OrdenAdapter;
    /**
     * Backing list for the ListView adapter. It is cleared and refilled from the cursor on every
     * query, so it only ever holds the latest result set.
     */
    private final ArrayList<NuevoCli> Lista_clienteN = new ArrayList<>();
    private Spinner spBuscaCli;
    /**
     * Spinner labels. The first has a leading space, so getPosition must be given exactly " Nombre
     * Fiscal"; consultaClienteNuevo trims the selected label before comparing it.
     */
    private final String[] Orden = new String[]{" Nombre Fiscal", "Nombre Comercial", "Direccion"};
    /**
     * Holds the SQL for the most recent search; it is rebuilt on every call to
     * consultaClienteNuevo.
     */
    private String cQuery;

    private Cursor cursorCli;
    private final ArrayList<String> ArrOrden = new ArrayList<>();
    /**
     * Set to false in onCreate so that the spinner's first selection callback does not run a
     * second query after the one onCreate already runs.
     */
    private Boolean lspinner;
    private NuevoCli oClientesN;
    /**
     * Opened by AbrirBD and closed by Salida; every query in consultaClienteNuevo depends on it
     * being open.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private RadioGroup RG;

    /**
     * Only defers to the base behaviour; no layout or field is rebuilt here when the configuration
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_consucli);
        setTitle("Buscar Cliente");

        /*
         recuperar los extras del intente usado para invocar la actividad
        */
        pcCodCliDE = getIntent().getExtras().getString("Cliente");
        // The "Cliente" extra read just above requires the launching intent to carry extras. Views
        // are looked up only after setContentView, so findViewById can resolve them against
        // pantalla_consucli.
        lyBus = (LinearLayout) findViewById(R.id.lyBus);
        etbusqueda = (EditText) findViewById(R.id.etbusqueda);
        spBuscaCli = (Spinner) findViewById(R.id.spBuscarCliente);
        lvCliente = (ListView) findViewById(R.id.lvBusquedaCli);
        rbEmpieza = (RadioButton) findViewById(R.id.rbEmpieza);
        rbContiene = (RadioButton) findViewById(R.id.rbContiene);
        btnbuscar = (Button) findViewById(R.id.btnbuscar);
        btncancelar = (Button) findViewById(R.id.btnCancelar);
        btnVer = (Button) findViewById(R.id.btnVer);
        // The "Ver" button starts hidden. Oculta(true) shows it once a query has hidden the search
        // panel, and tapping it brings the panel back.
        btnVer.setVisibility(View.GONE);
        RG = (RadioGroup) findViewById(R.id.radioGroup1);
        // Must run before the checks below, because plShComienza and the other flags are null
        // until the preferences are read.
        leerShared();
        if (plShComienza) {
            rbEmpieza.setChecked(true);
        } else {
            rbContiene.setChecked(true);
        }

        // The radio button is checked before eventosEDIT attaches the RadioGroup listener, so this
        // does not trigger a query, which matters because the database is not open yet.
        ArrOrden.addAll(Arrays.asList(Orden));
        OrdenAdapter = new ArrayAdapter<>(this, R.layout.item_spventa, ArrOrden);
        OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBuscaCli.setAdapter(OrdenAdapter);
        int iPos;
        // The default is the first label. If none of "nomf", "clidir" or "nomc" is set, the
        // spinner keeps position 0, so searches go by fiscal name. When several are set, fiscal
        // name wins over address, and address wins over commercial name.
        iPos = OrdenAdapter.getPosition(" Nombre Fiscal");
        if (plShNomF) {
            iPos = OrdenAdapter.getPosition(" Nombre Fiscal");
            spBuscaCli.setSelection(iPos);
        } else if (plShDirecc) {
            iPos = OrdenAdapter.getPosition("Direccion");
            spBuscaCli.setSelection(iPos);
        } else if (plShNomC) {
            iPos = OrdenAdapter.getPosition("Nombre Comercial");
            spBuscaCli.setSelection(iPos);
        }

        btnbuscar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Runs the search with the current text and match mode, then hides the keyboard.
                // consultaClienteNuevo has already collapsed the search panel at this point.
                consultaClienteNuevo(etbusqueda.getText().toString(), rbContiene.isChecked());
                InputMethodManager iMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                iMM.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
            }
        });
        btncancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Cancelar decides whether this clears the current search or closes the screen.
                Cancelar();
            }
        });
        btnVer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reopens the search panel that consultaClienteNuevo hid, and focuses the text
                // field. That triggers the focus listener, which raises the keyboard.
                Oculta(false);
                etbusqueda.requestFocus();
            }
        });
        // Must be reset before eventosEDIT attaches the spinner listener, so the spinner's initial
        // callback is ignored.
        lspinner = false;
        eventosEDIT();
        // The database is opened after the listeners are attached but before the first query.
        // Swapping this with the query below would make rawQuery run on a null handle.
        AbrirBD();
        // An empty or blank extra falls through to an empty search, which lists every row where
        // fiNCliDE is 0, ordered by the selected column.
        if (!pcCodCliDE.trim().equals("")) {
            consultaClienteNuevo(pcCodCliDE.trim(), rbContiene.isChecked());
        } else {
            consultaClienteNuevo("", rbContiene.isChecked());
        }
    }

    /**
     * The only place the database is closed. It is called on a row tap, after setResult, and on a
     * plain cancel; in the cancel case the caller receives the default cancelled result.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        finish();
    }

    public void eventosEDIT() {
        // Showing the keyboard is posted to the field's message queue, so it runs after the focus
        // change has been processed rather than inside the callback.
        etbusqueda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                etbusqueda.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etbusqueda, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

            }
        });
        etbusqueda.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only on key release, so holding Enter does not run the search repeatedly.
                // Returning false lets the field still handle the key itself.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                        consultaClienteNuevo(etbusqueda.getText().toString(), rbContiene.isChecked());
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        spBuscaCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The first selection callback only flips the flag. Every later change of search
                // column reruns the query with the current text.
                if (lspinner) {
                    consultaClienteNuevo(etbusqueda.getText().toString(), rbContiene.isChecked());
                }
                lspinner = true;
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // Switching between "starts with" and "contains" immediately reruns the search with the
        // current text.
        RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                consultaClienteNuevo(etbusqueda.getText().toString(), rbContiene.isChecked());
            }
        });
    }

    /**
     * Creates the GestorBD helper and a writable handle. On failure it shows the exception message
     * in a toast and returns false, leaving db null.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmConsuNuevoCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Builds one of six queries, for three columns times empty or non-empty text, and reads the
     * result into Lista_clienteN. It then installs a new list adapter and a click handler that
     * returns the tapped row. Every query excludes rows whose fiNCliDE is not 0.
     */
    public void consultaClienteNuevo(final String text, final boolean lbContiene) {
        String cComodin = "";
        String Orden;
        // Trimming removes the leading space of " Nombre Fiscal", so the label compares equal to
        // "Nombre Fiscal" below.
        Orden = spBuscaCli.getSelectedItem().toString().trim();
        Oculta(true);
        // In "contains" mode a leading % is added, so the text can match anywhere; otherwise the
        // pattern is anchored at the start.
        if (lbContiene) {
            cComodin = "%";
        }
        if (Orden.equals("Nombre Fiscal")) {
            // With no text there is no LIKE filter, and the whole table (fiNCliDE = 0) comes back
            // ordered by fiscal name.
            if (text.equals("")) {
                cQuery = "Select fiNCli_Ind, "
                        + "fcNCliNomFis ,fcNCliNomCom , "
                        + "fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , "
                        + "fcNCliDom ,fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , "
                        + "fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,fiNCliTipoFac , "
                        + "fiNCliEstable , " +
                        "fiNCliRutRepa , fiNCliRutMov , fcNCliDias "
                        + ", fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt , "
                        + "fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo"
                        + " , fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, "
                        + "fcNCliCheck , " +
                        "fiNCliAge, fiNCliForPago, fcNCliPed "
                        + "From NUEVOCLI  WHERE fiNCliDE = 0 "
                        + " ORDER BY fcNCliNomFis ASC";
                cursorCli = db.rawQuery(cQuery, null);
            } else {
                cQuery = "Select "
                        + "fiNCli_Ind, "
                        + "fcNCliNomFis ,fcNCliNomCom , "
                        + "fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , "
                        + "fcNCliDom ,fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , "
                        + "fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,fiNCliTipoFac , "
                        + "fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , "
                        + "fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt , "
                        + "fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo "
                        +

                        ", fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, "
                        + "fcNCliCheck , " +
                        "fiNCliAge, "
                        + "fiNCliForPago, fcNCliPed "
                        + "From NUEVOCLI "
                        + " WHERE ( (LOWER(fcNCliNomFis) like ?)"
                        + " or (UPPER(fcNCliNomFis) like ?) ) "
                        + " AND fiNCliDE = 0 "
                        + " ORDER BY fcNCliNomFis ASC";
                // Example: text "Bar" in contains mode binds "%bar%" and "%BAR%"; in starts-with
                // mode it binds "bar%" and "BAR%". A row matches if either its lowercased or its
                // uppercased fiscal name fits the pattern. Binding as parameters keeps quotes in
                // the text from breaking the SQL.
                cursorCli = db.rawQuery(cQuery, new String[]{
                        cComodin + text.toLowerCase(Locale.getDefault()) + "%",
                        cComodin + text.toUpperCase(Locale.getDefault()) + "%"});
            }
        } else if (Orden.equals("Nombre Comercial")) {
            // The commercial-name branch mirrors the fiscal one: it selects the same columns in
            // the same order, and only the filtered and ordered column changes.
            if (text.equals("")) {
                cQuery = "Select "
                        + "fiNCli_Ind, "
                        + " fcNCliNomFis ,fcNCliNomCom , "
                        + "fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , "
                        + "fcNCliDom ,fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , "
                        + "fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,fiNCliTipoFac , "
                        + "fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , "
                        + "fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt , "
                        + "fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo "
                        +
                        ", fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, "
                        + "fcNCliCheck, fiNCliAge, fiNCliForPago , fcNCliPed "
                        + " From NUEVOCLI "
                        + " WHERE fiNCliDE = 0"
                        + " ORDER BY fcNCliNomCom ASC";
                cursorCli = db.rawQuery(cQuery, null);
            } else {
                cQuery = "Select "
                        + "fiNCli_Ind, "
                        + "fcNCliNomFis ,fcNCliNomCom , "
                        + "fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , "
                        + "fcNCliDom ,fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , "
                        + "fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,fiNCliTipoFac , "
                        + "fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , "
                        + "fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt , "
                        + "fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo "
                        +

                        ", fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, "
                        + " fcNCliCheck, fiNCliAge, fiNCliForPago, fcNCliPed "
                        + " From NUEVOCLI "
                        + " WHERE ( (LOWER(fcNCliNomCom) like ?)"
                        + " or (UPPER(fcNCliNomCom) like ?) ) "
                        + " AND fiNCliDE = 0"
                        + " ORDER BY fcNCliNomCom ASC";
                cursorCli = db.rawQuery(cQuery, new String[]{
                        cComodin + text.toLowerCase(Locale.getDefault()) + "%",
                        cComodin + text.toUpperCase(Locale.getDefault()) + "%"});
            }
        } else if (Orden.equals("Direccion")) {
            // The address branch filters and orders by fcNCliDom and keeps the same column list,
            // so the positional reads below stay valid.
            if (text.equals("")) {
                cQuery = "Select fiNCli_Ind ,"
                        + "fcNCliNomFis ,fcNCliNomCom , "
                        + "fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , "
                        + "fcNCliDom ,fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , "
                        + "fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,fiNCliTipoFac , "
                        + "fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , "
                        + "fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt , "
                        + "fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo "
                        +

                        ", fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, "
                        + "fcNCliCheck, fiNCliAge, fiNCliForPago, fcNCliPed "
                        + " From NUEVOCLI "
                        + " WHERE fiNCliDE = 0"
                        + " ORDER BY fcNCliDom ASC";
                cursorCli = db.rawQuery(cQuery, null);

            } else {
                cQuery = "Select fiNCli_Ind,"
                        + "fcNCliNomFis ,fcNCliNomCom , "
                        + "fcNCliPers , fcNCliCif , fcNCliSig , fcNCliNum , "
                        + "fcNCliDom ,fcNCliCodPos, fcNCliPob , fcNCliProv ,fcNCliTf1 , "
                        + "fcNCliEmail , fiNCliRegFis , fiNCliTarifa ,fiNCliTipoFac , "
                        + "fiNCliEstable , fiNCliRutRepa , fiNCliRutMov , fcNCliDias , "
                        + "fcNCliFreq , fdNCliGPSLatEnt , fdNCliGPSLonEnt , "
                        + "fcNCliMAper , fcNCliMCier , fcNCliTAper , fcNCliTCier , fcNCliMotivo "
                        +

                        ", fcNCliCodBaja , fiNCliDEBaja , fcNCliCod, fiNCliDE, fcNCliFechaAlta, "
                        + "fcNCliCheck, fiNCliAge, fiNCliForPago, fcNCliPed "
                        + " From NUEVOCLI "
                        + " where ( (LOWER(fcNCliDom) like ?)"
                        + " or (UPPER(fcNCliDom) like ?) ) "
                        + " AND fiNCliDE = 0"
                        + " ORDER BY fcNCliDom ASC";
                cursorCli = db.rawQuery(cQuery, new String[]{
                        cComodin + text.toLowerCase(Locale.getDefault()) + "%",
                        cComodin + text.toUpperCase(Locale.getDefault()) + "%"});
            }
        }

        // The list is cleared before refilling, so an empty result leaves an empty list rather
        // than the previous rows.
        Lista_clienteN.clear();
        if (cursorCli.moveToFirst()) {
            do {
                // Columns are read by position, so every query above must keep the same select
                // order. Index 32 (fcNCliFechaAlta) is never read: index 31 is followed by 33
                // (fcNCliCheck), then 34 to 36 for agent, payment method and order.
                oClientesN =
                        new NuevoCli(cursorCli.getInt(0),
                                cursorCli.getString(1),
                                cursorCli.getString(2),
                                cursorCli.getString(3),
                                cursorCli.getString(4),
                                cursorCli.getString(5),
                                cursorCli.getString(6),
                                cursorCli.getString(7),
                                cursorCli.getString(8),
                                cursorCli.getString(9),
                                cursorCli.getString(10),
                                cursorCli.getString(11),
                                cursorCli.getString(12),
                                cursorCli.getInt(13),
                                cursorCli.getInt(14),
                                cursorCli.getInt(15),
                                cursorCli.getInt(16),
                                cursorCli.getInt(17),
                                cursorCli.getInt(18),
                                cursorCli.getString(19),
                                cursorCli.getString(20),
                                cursorCli.getFloat(21),
                                cursorCli.getFloat(22),
                                cursorCli.getString(23),
                                cursorCli.getString(24),
                                cursorCli.getString(25),
                                cursorCli.getString(26),
                                cursorCli.getString(27),
                                cursorCli.getString(28),
                                cursorCli.getInt(29),
                                cursorCli.getString(30),
                                cursorCli.getInt(31),
                                cursorCli.getString(33),
                                cursorCli.getInt(34),
                                cursorCli.getInt(35),
                                cursorCli.getString(36)
                        );
                Lista_clienteN.add(oClientesN);
            } while (cursorCli.moveToNext());
        }
        // The cursor is closed once its rows are copied into NuevoCli objects; the list only uses
        // those copies.
        cursorCli.close();
        // A new adapter is built on every search instead of refreshing the old one, and it wraps
        // Lista_clienteN.
        ClientesListNuevoAdapter adapter = new ClientesListNuevoAdapter(this, Lista_clienteN);
        lvCliente.setAdapter(adapter);
        // Reattached on every search. It reads the tapped row back through the adapter's getters
        // rather than from Lista_clienteN.
        lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ClientesListNuevoAdapter adapCLI = (ClientesListNuevoAdapter) parent.getAdapter();
                pcFRnomfis = adapCLI.getNombreFis(position);
                pcFRnomcom = adapCLI.getNombreCom(position);
                pcFRtacto = adapCLI.getPersona(position);
                pcFRdirecc = adapCLI.getDomicilio(position);
                pcFRnum = adapCLI.getNumero(position);
                pcFRpobla = adapCLI.getPoblacion(position);
                pcFRcodpo = adapCLI.getCodPos(position);
                pcFRprovi = adapCLI.getProvincia(position);
                pcFRcif = adapCLI.getCif(position);
                pcFRTlf = adapCLI.getTelefono1(position);
                piFRregi = adapCLI.getRegimen(position);
                piFRtari = adapCLI.getTarifa(position);
                piFRtipofac = adapCLI.getTipoFac(position);
                piFRruta = adapCLI.getRutaMov(position);
                pcFRdias = adapCLI.getDias(position);
                pcFRfrecu = adapCLI.getFrecuencia(position);
                pcFRsigla = adapCLI.getSigla(position);
                pcFRemail = adapCLI.getEmail(position);
                piFRestab = adapCLI.getEstab(position);
                pdFRLatitudNEW = adapCLI.getLatitud(position);
                pdFRLongitudNEW = adapCLI.getLongitud(position);
                pcFRMAper = adapCLI.getMAper(position);
                pcFRMCier = adapCLI.getMCier(position);
                pcFRTAper = adapCLI.getTAper(position);
                pcFRTCier = adapCLI.getTCier(position);
                pcFRMotivo = adapCLI.getMotivo(position);
                pcFRCodBaja = adapCLI.getCodBaja(position);
                piFRDeBaja = adapCLI.getDeBaja(position);
                // The index is taken from the adapter's getItemId and narrowed to int for the
                // "indice" extra.
                piFRIndice = (int) adapCLI.getItemId(position);
                pcFRCheck = adapCLI.getCheck(position);
                piFRAgen = adapCLI.getAgen(position);
                piFRFormaPago = adapCLI.getFormaPago(position);
                pcFRPedido = adapCLI.getPedido(position);
                // These extra keys are what the calling activity reads back, so renaming one
                // breaks the caller. Latitude and longitude travel as floats, and the numeric
                // codes as ints.
                Intent data = new Intent();
                data.putExtra("nomf", pcFRnomfis);
                data.putExtra("nomc", pcFRnomcom);
                data.putExtra("tact", pcFRtacto);
                data.putExtra("dirr", pcFRdirecc);
                data.putExtra("num", pcFRnum);
                data.putExtra("pobl", pcFRpobla);
                data.putExtra("codpo", pcFRcodpo);
                data.putExtra("prov", pcFRprovi);
                data.putExtra("ciff", pcFRcif);
                data.putExtra("telf", pcFRTlf);
                data.putExtra("regi", piFRregi);
                data.putExtra("tari", piFRtari);
                data.putExtra("tifa", piFRtipofac);
                data.putExtra("ruta", piFRruta);
                data.putExtra("dias", pcFRdias);
                data.putExtra("frecu", pcFRfrecu);
                data.putExtra("sigla", pcFRsigla);
                data.putExtra("email", pcFRemail);
                data.putExtra("estab", piFRestab);
                data.putExtra("latitud", pdFRLatitudNEW);
                data.putExtra("longitud", pdFRLongitudNEW);
                data.putExtra("longitud", pdFRLongitudNEW);
                data.putExtra("motivo", pcFRMotivo);
                data.putExtra("maper", pcFRMAper);
                data.putExtra("mcier", pcFRMCier);
                data.putExtra("taper", pcFRTAper);
                data.putExtra("tcier", pcFRTCier);
                data.putExtra("indice", piFRIndice);
                // A null baja code is sent as an empty string, so the caller can read "codigoBaja"
                // without a null check.
                if (pcFRCodBaja == null) {
                    pcFRCodBaja = "";
                }
                data.putExtra("codigoBaja", pcFRCodBaja);
                data.putExtra("deBaja", piFRDeBaja);
                data.putExtra("check", pcFRCheck);
                data.putExtra("agente", piFRAgen);
                data.putExtra("formapago", piFRFormaPago);
                data.putExtra("pedido", pcFRPedido);

                // The result is set before Salida calls finish, so the caller receives RESULT_OK
                // with these extras.
                setResult(RESULT_OK, data);
                Salida();
            }
        });
    }

    /**
     * First press with text typed and the search panel open clears the text and the backing list,
     * and stays on screen. Otherwise, with the text blank or the results showing, it closes the
     * screen without setting a result.
     */
    private void Cancelar() {
        if (!etbusqueda.getText().toString().trim().equals("")
                && btnVer.getVisibility()!= View.VISIBLE) {
            etbusqueda.setText("");
            Lista_clienteN.clear();
            return;
        }
        Salida();
    }

    /**
     * true collapses the search panel, shows "Ver" and hides the keyboard, which is how
     * consultaClienteNuevo leaves the screen after each search. false restores the panel and hides
     * "Ver" again.
     */
    private void Oculta(boolean lEsconde) {
        if (lEsconde) {
            btnVer.setVisibility(View.VISIBLE);
            lyBus.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);

        } else {
            lyBus.setVisibility(View.VISIBLE);
            btnVer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the four search options from the private "parametros" preferences. Each defaults to
     * false, so with no saved settings the search starts as "contains" on fiscal name.
     */
    public void leerShared() {
        SharedPreferences prefe = getSharedPreferences("parametros",
                Context.MODE_PRIVATE);
        plShComienza = prefe.getBoolean("clicomienza", Boolean.FALSE);
        plShNomF = prefe.getBoolean("nomf", Boolean.FALSE);
        plShNomC = prefe.getBoolean("nomc", Boolean.FALSE);
        plShDirecc = prefe.getBoolean("clidir", Boolean.FALSE);
    }
}
