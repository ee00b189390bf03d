/*
 * Collects a new customer's data, validates and normalises it, and saves it either to the local
 * NUEVOCLI table or online through the WSAltaCliente and WSEnvioCliente tasks. onCreate opens the
 * database, builds the gestor objects, reads preferences, loads the General and Agente rows and
 * fills every spinner; then it starts blank or loads the record in the launching bundle through
 * CargaDatos, the same path used when FrmConsuNuevoCli returns a pending record. The accept button
 * calls GrabarCliente, which runs its checks in a fixed order, may block on a yes/no DialogoAviso,
 * and then writes the row and an audit entry or starts the online chain. Salida is the one place
 * that finishes the screen: it closes the database, stops GPS and returns the pcFR snapshot, the
 * online client code or a cancellation. Side paths fill the address from GPS by reverse geocoding
 * and check the CIF against two SOAP services run one after the other.
 */
package jalvolix.app;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.WeService.WSAltaCliente;
import jalvolix.WeService.WSEnvioCliente;
import jalvolix.adapters.IncilinAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorNuevoCli;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.ClienteNuevo;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.OrdRutas;
import jalvolix.uti.DialogoAcotaCata;
import jalvolix.uti.ServicioGPS;

/**
 * Implements both web-service callback interfaces, so the online creation tasks report back to
 * this screen. Most state lives in fields shared by the UI handlers, the AsyncTasks and the save
 * path, and each field is written by one step and read by a later one.
 */
public class FrmNuevoCli extends Activity implements WSAltaCliente.AsyncResponse, WSEnvioCliente.AsyncResponse
{
    /**
     * Request code passed to requestPermissions in PermisoUbicacion; onRequestPermissionsResult
     * only reacts to this value.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
    public Activity Actividad;                        // Referencia de esta actividad
    public ServicioGPS ServGPS;                       // Actividad Servicio GPS
    public DialogoAcotaCata.Acotaciones myListener;
    // ............... Gestores
    private GestorBD myBDAdapter;                                            // Acceso BD
    /**
     * Reads and writes NUEVOCLI rows (Graba, UpdateDatos, UpdateDatos2) and answers ComprobarCli
     * and LeeEmail. Like every gestor here, CargaGestores builds it on the shared db connection.
     */
    private GestorNuevoCli gestorNueCli;
    private GestorGeneral gestorGEN;                                        // General
    private GestorAgente gestorAGE;                                        // Agente
    /**
     * Used only by BuscarCliente, to read the visit days and frequency of an existing client on a
     * route.
     */
    private GestorOrdRutas gestorOrdRut;
    /**
     * Reads an existing client for the 997 motive path and stores the client returned by the
     * online creation in FinalCorrectoRecibeCli.
     */
    private GestorCliente gestorCLI;
    /**
     * Audit writers used by MarcarAuditoria: the GPS variant when a location is available, the
     * plain one otherwise.
     */
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    /**
     * Writable connection opened by AbrirBD and closed in Salida. Every gestor and raw query in
     * this class uses this single connection; TienePCOB reopens it if it finds it closed.
     */
    private SQLiteDatabase db;
    private General oGeneral;                                                //Clase para General
    private Agente oAgente;
    /**
     * Filled by BuscarCliente from CLIENTES when motive 997 copies an existing client into the
     * form.
     */
    private Cliente oCliente;
    private OrdRutas oOrdRutas;
    /**
     * Scratch holder reused for every spinner read and list build, so its value is only meaningful
     * right after the assignment before each use.
     */
    private Combo oCombo = null;
    private LinearLayout lyDiaVisita;

    /**
     * Set by fxCif when it ends without its error flag, and cleared when the CIF field gains focus
     * or is empty. While it is true the focus and Enter handlers skip fxCif, so an already
     * normalised CIF is not processed again.
     */
    private boolean lYaCalculado = false;

    /**
     * etlat and etlong start hidden and are filled by ObtenerDireccion or BuscarCliente;
     * GrabarCliente parses both as floats, so they must hold a number when saving.
     */
    private EditText etNomF, etCom, etTac, etDir, etPob, etProv, etCodpo, etTlf, etCif, etNum, etEmail, etlat, etlong;

    /**
     * Hour and minute pairs for morning and afternoon opening and closing; each pair is joined
     * into a four-character string such as "0930" when saving and split back when loading.
     */
    private EditText etHoraMAper, etMinMAper, etHoraMCier, etMinMCier, etHoraTAper, etMinTAper, etHoraTCier, etMinTCier;

    /**
     * When checked, the CIF field is cleared and disabled and GrabarCliente skips the required and
     * valid CIF checks; it is hidden when an existing record is edited.
     */
    private CheckBox chkDetall;

    private Spinner spTipDoc;
    /**
     * The position in this array is the stored document type: 0 for Factura up to 3 for
     * Alb.Mensual. CargaDatos selects by the stored number and Grabar and GrabarCliente map the
     * label back to it.
     */
    private final String[] pcTipDoc = {"Factura", "Alb.Semanal", "Alb.Quincenal", "Alb.Mensual"};
    private final ArrayList<String> ArrTipDoc = new ArrayList<String>();
    private ArrayAdapter<String> TipDocAdapter;

    private Spinner spTar;
    /**
     * Tariff labels; tariff n sits at position n - 1, so a stored tariff of 4 selects index 3 and
     * saving reads the label text back as the number.
     */
    private final String[] pcTar = {"1", "2", "3", "4", "5", "6"};
    private final ArrayList<String> ArrTar = new ArrayList<String>();
    private ArrayAdapter<String> TarAdapter;

    /**
     * Combo lists behind the spinners. Their order matches the adapter positions, so the index of
     * a matching code is the spinner selection used by CargaDatos and BuscarCliente.
     */
    private final ArrayList<Combo> arrReg = new ArrayList<Combo>();
    Spinner spReg;

    private final ArrayList<Combo> arrRut = new ArrayList<Combo>();
    Spinner spRut;
    /**
     * lblRut and spRut are hidden when the SelCli mode has no routes; lbllat and lbllon stay
     * hidden until reverse geocoding succeeds.
     */
    private TextView lblRut, lblEstab, lbllat, lbllon;

    private final ArrayList<Combo> arrEstab = new ArrayList<Combo>();
    Spinner spEstab;

    private final ArrayList<Combo> arrSiglas = new ArrayList<Combo>();
    Spinner spSiglas;


    /**
     * Opens FrmConsuNuevoCli to pick a pending new client for editing.
     */
    private ImageButton btLupa;
    /**
     * btnWS starts the CIF web-service check and btnDatos opens the data protection screen; both
     * start hidden and are shown by configuration flags.
     */
    private Button btCancelar, btnWS, btnDatos;

    /**
     * Monday to Sunday checkboxes; their states form the seven-character visit days string in that
     * order, "1" for checked.
     */
    private CheckBox chKL, chKM, chKX, chKJ, chKV, chKS, chKD;          //Dias
    Spinner spFrecu;
    /**
     * Frequency labels shown in spFrecu. Saving maps each label to a six-character stored code,
     * for example Quin.Im to Qui(I), and loading maps the stored code back to positions 0 to 9.
     */
    private final String[] pcFrecu = {"Semanal", "Quin.Im", "Quin.Par", "Mens(1)", "Mens(2)", "Mens(3)", "Mens(4)", "TriS(1)", "TriS(2)", "TriS(3)"};
    private final ArrayList<String> ArrFrecu = new ArrayList<String>();
    private ArrayAdapter<String> FrecuAdapter;

    private final ArrayList<Combo> arrMotivo = new ArrayList<Combo>();
    Spinner spMotivo;

    // ............... Variables privadas para facilitar la navegación
    private boolean plshServicioGPS = true;                           // Clave GPS
    /**
     * pcFRCodBaja is the existing client linked by motive 997; pcShLicencia, pcShURL and
     * pcShEmisor come from leeParametros; pcFRPedido arrives from FrmConsuNuevoCli and chooses the
     * save branch for an edited record.
     */
    private String pcFRCodBaja = "", pcShLicencia, pcShURL, pcShEmisor, pcFRPedido = "";
    /**
     * Companion DE value of pcFRCodBaja; both are cleared when a motive other than 997 is
     * selected.
     */
    private int piFRDeBaja = 0;

    // ............... Variables para datos de salida del formulario
    private boolean plSwFR;
    /**
     * Output snapshot: Grabar copies the form into these pcFR and piFR fields, and Salida returns
     * them as extras when plSwFR is true. On entry they hold the record passed by the launcher or
     * returned by FrmConsuNuevoCli.
     */
    private String pcFRnomfis, pcFRnomcom, pcFRtacto, pcFRdirecc;
    private String pcFRpobla, pcFRcodpo, pcFRprovi, pcFRcif, pcFRTlf;
    private String pcFRdias, pcFRfrecu, pcFRsigla, pcFRemail, pcFRnum;
    private int piFRregi, piFRtari, piFRtipofac, piFRruta, piFRestab;
    /**
     * Coordinates returned by Salida; Grabar copies them from pdLatitudNEW and pdLongitudNEW.
     */
    public double pdFRLatitudNEW = 0, pdFRLongitudNEW = 0;
    private String pcFRMotivo;
    private String pcFRMAper;
    private String pcFRMCier;
    private String pcFRTAper;
    private String pcFRTCier;
    /**
     * NUEVOCLI index of the record being edited; ExisteCif excludes this row so an edited record
     * does not match its own CIF.
     */
    private int piFRIndice;
    /**
     * pcFRCod and piFRDe identify an existing client passed by the launcher; the motive listener
     * copies that client into the form when motive 997 is chosen.
     */
    private String pcFRCod;
    private int piFRDe;
    /**
     * pcFRCheck is "1" when the detall checkbox was checked at save time; piFRAgen and
     * piFRFormaPago are the agent code and payment method code.
     */
    private String pcFRCheck;
    private int piFRAgen, piFRFormaPago;

    // .............................
    private Dialog customDialog = null;
    /**
     * Created by DialogoAviso for yes/no dialogs; its callback throws to leave the nested
     * Looper.loop that makes the dialog blocking.
     */
    private Handler handler = null;
    /**
     * plResul holds the answer of the last yes/no DialogoAviso, read by the caller right after
     * DialogoAviso returns.
     */
    boolean plResul, plYaDialog = false, plINI = true;
    /**
     * Latest coordinates, from ObtenerDireccion or from a record returned by FrmConsuNuevoCli;
     * MostrarMapa and Hilo use them, and Grabar copies them into the output fields.
     */
    public double pdLatitudNEW = 0, pdLongitudNEW = 0;


    /**
     * piSiModifi is 1 while an existing pending record is edited; piFoco becomes 1 once the form
     * is ready, and the time TextWatchers only act when it is.
     */
    private int piSiModifi = 0, piFoco = 0, piPosSiglas;
    /**
     * plDiasVisita becomes false when SelCli mode 3 has no day checked, which blocks saving;
     * plVisDiaria picks the RUTASWW route table.
     */
    private boolean plDiasVisita = true, plVisDiaria;

    /**
     * progress is shown by CIFWebService and dismissed by whichever CIF task ends the chain;
     * progressCliOnline covers the online creation and retrieval steps.
     */
    private ProgressDialog progress, progress2, progressCliOnline;

    /**
     * Copy of oGeneral.getSelCli(); "3" enables the visit days and frequency section.
     */
    private String pcCliEnvio;


    /**
     * Payment methods; the first entry is always "000" Sin forma de pago, added before the table
     * rows.
     */
    private final ArrayList<Combo> arrForpa = new ArrayList<Combo>();
    private IncilinAdapter adapEstab, adapReg, adapRut, adapSiglas, adapMotivo, adapForpa;
    /**
     * Motive code selected before the current one; leaving 997 for another motive clears the
     * copied client data.
     */
    private String piMotiAnte = "";

    /**
     * Both location permissions are checked together and requested together.
     */
    private String[] permissions = new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
    private boolean plPermiso = true;

    // ................. Funciones para confirmación CIF Web Service
    SoapObject request = null;
    /**
     * request, envelope and androidHttpTransport are shared by the two CIF tasks; they never
     * overlap, because pWSCifExiTera is started from CIFWebService.onPostExecute.
     */
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * plErrWS is set by a task's background step and read and reset in its onPostExecute.
     */
    boolean plErrWS, plErrorDgExiWS = false;
    /**
     * Results of the two CIF services (pcAeat fields from the first, pcTera fields from the
     * second), the duplicate client found by ExisteCif, the code of an online-created client, and
     * the agent's WS flag string.
     */
    private String pcTeraCod, pcTeraCif, pcTeraNom,
            pcAeatCif, pcAeatNombre, pcAeatMensaje,
            pcErrWS, pcNomExis, pcCodExist, pcCodAltaOnli = "",
            pcWSAgente;

    /**
     * From the tieneWS preference; with pcWSAgente it decides online saving and whether btnWS is
     * shown.
     */
    private boolean plTieneWS;
    /**
     * plTiempo is set when a service answers with a SoapFault body; plAltaOnline makes Salida
     * return the online client code instead of the local snapshot.
     */
    private boolean plTiempo, plAltaOnline = false;


    /**
     * Wires every view and listener, then loads data in a fixed order: database, gestores,
     * preferences, GPS, General, Agente, spinners. The record passed in is loaded last, because
     * CargaDatos selects spinner entries by searching the lists just filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_nuevocli);
        setTitle("Nuevo cliente");
        Actividad = this;

        // Extras from the launcher. A non-empty nomf means a pending record to edit; a null or
        // empty one starts a blank form.
        Bundle bundle = this.getIntent().getExtras();

        pcFRnomfis = bundle.getString("nomf");
        pcFRnomcom = bundle.getString("nomc");
        pcFRtacto = bundle.getString("tact");
        pcFRdirecc = bundle.getString("dirr");
        pcFRpobla = bundle.getString("pobl");
        pcFRcodpo = bundle.getString("codpo");
        pcFRprovi = bundle.getString("prov");
        pcFRcif = bundle.getString("ciff");
        pcFRTlf = bundle.getString("telf");
        piFRregi = bundle.getInt("regi", 0);
        // A missing tariff defaults to 1, the first spinner entry; the other missing ints default
        // to 0.
        piFRtari = bundle.getInt("tari", 1);
        piFRtipofac = bundle.getInt("tifa", 0);
        piFRruta = bundle.getInt("ruta", 0);
        pcFRdias = bundle.getString("dias");
        pcFRfrecu = bundle.getString("frecu");
        piFRestab = bundle.getInt("estab", 0);
        pcFRsigla = bundle.getString("sigla");
        pcFRemail = bundle.getString("email");
        pcFRnum = bundle.getString("num");
        // Coordinates are read as float extras and widened to the double fields.
        pdFRLatitudNEW = bundle.getFloat("latitud");
        pdFRLongitudNEW = bundle.getFloat("longitud");
        pcFRMotivo = bundle.getString("motivo");
        pcFRMAper = bundle.getString("maper");
        pcFRMCier = bundle.getString("mcier");
        pcFRTAper = bundle.getString("taper");
        pcFRTCier = bundle.getString("tcier");
        piFRIndice = bundle.getInt("indice", 0);
        // Defaults to an empty string, so later trim calls on the baja code have a value when the
        // launcher sends none.
        pcFRCodBaja = bundle.getString("codigoBaja", "");
        piFRDeBaja = bundle.getInt("deBaja");
        // Existing client the 997 motive would copy; the launcher decides which one.
        pcFRCod = bundle.getString("codigo");
        piFRDe = bundle.getInt("de");
        pcFRCheck = bundle.getString("check");
        piFRAgen = bundle.getInt("agente");
        piFRFormaPago = bundle.getInt("formapago");


        // Opens the map for the current address; disabled until ObtenerDireccion reads a nonzero
        // latitude.
        btGPSNEW = findViewById(R.id.btGPSOLD);
        btGPSNEW.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MostrarMapa(false);
            }
        });
        btGPSNEW.setEnabled(false);

        // Reads the GPS position and starts reverse geocoding to fill the address fields.
        btGPS = findViewById(R.id.btGPS);
        btGPS.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ObtenerDireccion();
            }
        });


        // Created once and reused by every web-service step, which dismisses one before showing it
        // again.
        progress = new ProgressDialog(this);
        progressCliOnline = new ProgressDialog(this);
        lyDiaVisita = findViewById(R.id.lyDiaVisita);

        lblRut = findViewById(R.id.lblRut);
        lblEstab = findViewById(R.id.lblEstab);
        lbllat = findViewById(R.id.lbllat);
        // Coordinate labels and fields stay hidden until getCityAddress makes them visible.
        lbllat.setVisibility(View.GONE);
        lbllon = findViewById(R.id.lbllon);
        lbllon.setVisibility(View.GONE);

        etNomF = findViewById(R.id.etNomF);
        etCom = findViewById(R.id.etCom);
        etTac = findViewById(R.id.etTac);
        etNum = findViewById(R.id.etNum);
        etEmail = findViewById(R.id.etEmail);

        etDir = findViewById(R.id.etDir);
        etPob = findViewById(R.id.etPob);
        etCodpo = findViewById(R.id.etCodpo);
        etlat = findViewById(R.id.etlat);
        etlat.setVisibility(View.GONE);
        etlong = findViewById(R.id.etlong);
        etlong.setVisibility(View.GONE);
        etProv = findViewById(R.id.etProv);
        etTlf = findViewById(R.id.etTlf);
        etCif = findViewById(R.id.etCif);


        chkDetall = findViewById(R.id.chkDetall);
        // Only chkDetall uses this listener; it toggles the CIF field.
        chkDetall.setOnCheckedChangeListener(new myCheckBoxChnageClicker());


        chKL = findViewById(R.id.chLunes);
        chKM = findViewById(R.id.chMartes);
        chKX = findViewById(R.id.chMiercoles);
        chKJ = findViewById(R.id.chJueves);
        chKV = findViewById(R.id.chViernes);
        chKS = findViewById(R.id.chSabado);
        chKD = findViewById(R.id.chDomingo);


        // Horario de apertura y cierre
        etHoraMAper = findViewById(R.id.ethmaper);
        etMinMAper = findViewById(R.id.etmmaper);
        etHoraMCier = findViewById(R.id.ethmcie);
        etMinMCier = findViewById(R.id.etmmcie);
        etHoraTAper = findViewById(R.id.ethtaper);
        etMinTAper = findViewById(R.id.etmtaper);
        etHoraTCier = findViewById(R.id.ethtcie);
        etMinTCier = findViewById(R.id.etmtcie);

        btnWS = findViewById(R.id.btnwebservice);
        btnWS.setVisibility(View.GONE);


        // Normalises the CIF through fxCif when the field loses focus with text in it, unless it
        // was already normalised.
        etCif.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Gaining focus or an empty field resets lYaCalculado, so the next focus loss
                // computes again.
                if (hasFocus || etCif.getText().toString().trim().equals("")) {
                    lYaCalculado = false;
                } else {
                    String cCif;
                    if (lYaCalculado == false) {
                        cCif = fxCif(etCif.getText().toString().trim());
                        // fxCif returns an empty string for ids it cannot normalise; that result,
                        // or one containing a space, clears the field and warns.
                        if (cCif.trim().equals("") || cCif.trim().contains(" ")) {
                            Aviso("Cif erróneo");
                            etCif.setText("");
                        } else {
                            etCif.setText(cCif);
                        }
                    }
                }
            }
        });

        // Enter in the CIF field runs the same normalisation as losing focus.
        etCif.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Reacts on key down only, so one press runs fxCif once.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (etCif.getText().toString().trim().equals("")) {
                        return false;
                    } else {
                        String cCif;
                        if (lYaCalculado == false) {
                            cCif = fxCif(etCif.getText().toString().trim());
                            if (cCif.trim().equals("") || cCif.trim().contains(" ")) {
                                Aviso("Cif erróneo");
                                etCif.setText("");
                            } else {
                                etCif.setText(cCif);
                            }
                        }
                        // Consuming Enter keeps the key from reaching the default handling; an
                        // empty field returns false and lets it through.
                        return true;
                    }
                }
                return false;
            }
        });


        // The spinners get their adapters later in CargaSpinner and the CargaSp methods.
        spTipDoc = findViewById(R.id.spinner1);
        spTar = findViewById(R.id.spinner2);
        spReg = findViewById(R.id.spinner3);
        spRut = findViewById(R.id.spinner4);
        spFrecu = findViewById(R.id.spinner6);
        spSiglas = findViewById(R.id.spinnerSg);
        spEstab = findViewById(R.id.spinnerEstab);
        spMotivo = findViewById(R.id.spMotivo);
        spFormaPago = findViewById(R.id.spFp);


        btLupa = findViewById(R.id.btnbuscar);
        btLupa.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Passes "%" as the Cliente extra; the chosen record comes back through
                // onActivityResult with request code 1.
                consultaClientes("%");
            }
        });

        btCancelar = findViewById(R.id.btncancelar);
        btCancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asks for confirmation when there is a name to lose. If the launcher passed a
                // name field, even an empty one, that value decides; only when none was passed is
                // the typed name checked.
                if (pcFRnomfis != null) {
                    if (!pcFRnomfis.trim().equals("")) {
                        Avisar();
                    } else {
                        plSwFR = false;
                        Salida();
                    }
                } else {
                    if (!etNomF.getText().toString().trim().equals("")) {
                        Avisar();
                    } else {
                        plSwFR = false;
                        Salida();
                    }
                }
            }
        });


        btnDatos = findViewById(R.id.btnDatos);
        btnDatos.setVisibility(View.GONE);
        btnDatos.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Opens the data protection screen with a fixed client code and the current output
                // fields; shown only when CargaDatos finds character 34 of oGeneral.getVarios() is
                // not "0".
                Intent i = new Intent(Actividad, FrmProteccionDatos.class);
                Bundle bundle = new Bundle();
                String Codigo = "NUEVO CLIE";
                Integer iPress = piFRIndice;
                bundle.putString("CODIGO", Codigo);
                bundle.putInt("DE", iPress);
                bundle.putString("NomFis", pcFRnomfis);
                bundle.putString("Cif", pcFRcif);
                bundle.putString("PTC", "0");
                bundle.putString("PTT", "0");
                bundle.putInt("Ruta", piFRruta);
                bundle.putBoolean("CLINUEVO", true);
                bundle.putString("email", pcFRemail);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        btOk = findViewById(R.id.btnaceptar);
        btOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Character 13 of the agent's WS string set to "1", together with a configured web
                // service, sends the save online. Otherwise, a shorter string too, the client is
                // stored locally in NUEVOCLI.
                if (plTieneWS && pcWSAgente.length() > 13 && pcWSAgente.substring(13, 14).equals("1")) {
                    GrabarCliente(true);
                } else {
                    GrabarCliente(false);
                }
            }

        });

        btnWS.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Checks connectivity through MdShared before starting the two-step CIF check.
                if (MdShared.isOnlineNet()) {
                    plErrorDgExiWS = false;
                    // CIFWebService runs first and, if it succeeds, starts pWSCifExiTera from its
                    // onPostExecute.
                    CIFWebService ws = new CIFWebService();
                    ws.execute();
                } else {
                    plErrorDgExiWS = true;
                    Aviso("Sin Conexion a internet");
                }
            }
        });

        //........................
        if (AbrirBD()) {
            CargaGestores();      // Carga Gestores datos
            leeParametros();      // Componentes de la licencia
            //
            if (plshServicioGPS) {
                if (PermisoUbicacion()) {
                    ServGPS = new ServicioGPS(Actividad);   // Para aprovechar el dato GPS en cliente nuevo.
                }
            }

            if (CargaGenerales()) {
                if (CargaAgente()) {
                    // Agent flag string; character 13 decides online saving and character 9 shows
                    // btnWS.
                    pcWSAgente = oAgente.getcVarWS();
                    pcCliEnvio = oGeneral.getSelCli();
                    // Visit-daily mode needs character 2 of getFun() to be "1" and SelCli mode 3;
                    // it makes CargaSpRut read RUTASWW.
                    if (oGeneral.getFun().substring(2, 3).trim().equals("1") && pcCliEnvio.trim().equals("3")) {
                        plVisDiaria = true;
                    }

                    // Every list must be filled before CargaDatos runs, because it selects entries
                    // by searching these lists.
                    CargaSpinner();          // Carga de los spinner estática
                    CargaSpReg();            // Carga regímenes fiscales
                    CargaSpSiglas();         // Carga Siglas de Direccion
                    CargaSpEstab();          // Carga de establecimientos
                    cargarspMotivo();
                    CargaSpForpa();

                    // SelCli modes 2 and 3 show routes and only 3 shows visit days and frequency;
                    // other modes hide the whole route section, and saving then stores route 0.
                    if (oGeneral.getSelCli().trim().equals("2") || oGeneral.getSelCli().trim().equals("3")) {
                        CargaSpRut();        // Carga rutas
                        if (pcCliEnvio.trim().equals("3")) {
                            CargaSpVisita();
                        } else {
                            lyDiaVisita.setVisibility(View.GONE);
                        }

                    } else {
                        lblRut.setVisibility(View.GONE);
                        spRut.setVisibility(View.GONE);
                        lyDiaVisita.setVisibility(View.GONE);
                    }

                    // With licence GRE the tariff spinner stays on its first entry.
                    if (pcShLicencia.trim().equals("GRE")) {
                        spTar.setEnabled(false);
                    }

                    if (plTieneWS) {
                        if (pcWSAgente == null) {
                            pcWSAgente = "";
                        }

                        // btnWS appears only when the trimmed agent string is longer than 10
                        // characters and its character at index 9 is "1".
                        if (pcWSAgente.trim().length() > 10 && pcWSAgente.trim().substring(9, 10).equals("1")) {
                            btnWS.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Aviso("Error Cargando Agente");
                }
            } else {
                Aviso("Error Cargando Generales");
            }
        }


        // A non-empty name from the launcher switches to edit mode and fills the form; otherwise
        // piFoco is set directly for the blank form.
        if (pcFRnomfis != null) {
            if (!pcFRnomfis.trim().equals("")) {
                piSiModifi = 1;
                CargaDatos();
            } else {
                piFoco = 1;
            }
        } else {
            piFoco = 1;
        }

        // Listeners are attached after the form is filled, so the setText calls made while loading
        // in this method do not reach the TextWatchers.
        EventosSpinner();
        EventosEditText();
    }


    // ____________________________________________ ....................
    public void consultaClientes(String cCliDE)
    {
        // Any failure to start the list screen is shown as a toast.
        try {

            Intent i = new Intent(Actividad, FrmConsuNuevoCli.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", cCliDE);
            i.putExtras(bundle);
            startActivityForResult(i, 1);

        } catch (Exception e) {
            Toast.makeText(Actividad, "consultaClientes() " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 1 from consultaClientes is handled; the request code 0 used by
        // PantallaMensaje is ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // Every extra must be present: get on a missing key returns null, toString
                    // throws, and the whole load stops with a toast before CargaDatos runs.
                    pcFRnomfis = data.getExtras().get("nomf").toString();
                    pcFRnomcom = data.getExtras().get("nomc").toString();
                    pcFRtacto = data.getExtras().get("tact").toString();
                    pcFRdirecc = data.getExtras().get("dirr").toString();
                    pcFRpobla = data.getExtras().get("pobl").toString();
                    pcFRcodpo = data.getExtras().get("codpo").toString();
                    pcFRprovi = data.getExtras().get("prov").toString();
                    pcFRcif = data.getExtras().get("ciff").toString();
                    pcFRTlf = data.getExtras().get("telf").toString();
                    String cFRregi = data.getExtras().get("regi").toString();
                    piFRregi = Integer.parseInt(cFRregi);
                    String cFRtari = data.getExtras().get("tari").toString();
                    piFRtari = Integer.parseInt(cFRtari);
                    String cFRtipofac = data.getExtras().get("tifa").toString();
                    piFRtipofac = Integer.parseInt(cFRtipofac);
                    String cFRruta = data.getExtras().get("ruta").toString();
                    piFRruta = Integer.parseInt(cFRruta);
                    pcFRdias = data.getExtras().get("dias").toString();
                    pcFRfrecu = data.getExtras().get("frecu").toString();
                    pcFRsigla = data.getExtras().get("sigla").toString();
                    pcFRemail = data.getExtras().get("email").toString();
                    String cFRestab = data.getExtras().get("estab").toString();
                    piFRestab = Integer.parseInt(cFRestab);
                    pcFRnum = data.getExtras().get("num").toString();
                    pdFRLatitudNEW = data.getExtras().getFloat("latitud");
                    pdFRLongitudNEW = data.getExtras().getFloat("longitud");
                    // The returned coordinates become the current ones, so saving without a new
                    // GPS read keeps them.
                    pdLatitudNEW = pdFRLatitudNEW;
                    pdLongitudNEW = pdFRLongitudNEW;
                    pcFRMotivo = data.getExtras().get("motivo").toString();
                    pcFRMAper = data.getExtras().get("maper").toString();
                    pcFRMCier = data.getExtras().get("mcier").toString();
                    pcFRTAper = data.getExtras().get("taper").toString();
                    pcFRTCier = data.getExtras().get("tcier").toString();
                    String cFRIndice = data.getExtras().get("indice").toString();
                    piFRIndice = Integer.parseInt(cFRIndice);
                    pcFRCodBaja = data.getExtras().get("codigoBaja").toString();
                    String cFRdeBaja = data.getExtras().get("deBaja").toString();
                    piFRDeBaja = Integer.parseInt(cFRdeBaja);
                    pcFRCheck = data.getExtras().get("check").toString();
                    String cFRAge = data.getExtras().get("agente").toString();
                    piFRAgen = Integer.parseInt(cFRAge);
                    String cFRFormaPago = data.getExtras().get("formapago").toString();
                    piFRFormaPago = Integer.parseInt(cFRFormaPago);
                    // A non-empty pedido value makes GrabarCliente write a new NUEVOCLI row
                    // instead of updating the edited one.
                    pcFRPedido = data.getExtras().get("pedido").toString();


                    // A record returned with motive 997 keeps that motive locked.
                    if (pcFRMotivo.trim().equals("997")) {
                        spMotivo.setEnabled(false);
                    } else {
                        spMotivo.setEnabled(true);
                    }

                    // Edit mode makes GrabarCliente update or add by the pedido rule and makes
                    // ExisteCif skip this record's own index.
                    piSiModifi = 1;
                    CargaDatos();
                } catch (Exception e) {
                    Toast.makeText(this, "onActivityResult() " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Copies the pcFR and piFR fields into the views and selects spinner entries by searching
     * their lists for matching codes. Called after the spinners are filled, both from onCreate and
     * from onActivityResult.
     */
    private void CargaDatos()
    {
        try {
            // The data protection button appears only for an edited record and when character 34
            // of getVarios() is not "0".
            if (!oGeneral.getVarios().substring(34, 35).trim().equals("0")) {
                btnDatos.setVisibility(View.VISIBLE);
            }

            etNomF.setText(pcFRnomfis);
            etCom.setText(pcFRnomcom);
            etTac.setText(pcFRtacto);
            etNum.setText(pcFRnum);
            etEmail.setText(pcFRemail);
            etDir.setText(pcFRdirecc.toUpperCase());
            etPob.setText(pcFRpobla.toUpperCase());
            etCodpo.setText(pcFRcodpo);
            etProv.setText(pcFRprovi.toUpperCase());
            etTlf.setText(pcFRTlf);
            etCif.setText(pcFRcif);

            // An edited record never has the detall flag set from here; the checkbox is unchecked
            // and hidden.
            chkDetall.setChecked(false);
            chkDetall.setVisibility(View.GONE);

            // lYa stops the search at the first match and iPos then equals the matching index:
            // with codes "001","002","003" and regime 2 the selection is 1. No match leaves the
            // default selection.
            boolean lYa = false;
            int iPos = 0, NumElem = 0;
            NumElem = arrReg.size();
            for (int i = 0; i < NumElem; i++) {
                if (!lYa) {
                    Combo o = arrReg.get(i);
                    if (piFRregi == StringToInteger(o.getCod())) {
                        spReg.setSelection(iPos);
                        lYa = true;
                    } else {
                        iPos++;
                    }
                }
            }

            //
            if (piFRtari == 1) {
                spTar.setSelection(0);
            }
            if (piFRtari == 2) {
                spTar.setSelection(1);
            }
            if (piFRtari == 3) {
                spTar.setSelection(2);
            }
            if (piFRtari == 4) {
                spTar.setSelection(3);
            }
            if (piFRtari == 5) {
                spTar.setSelection(4);
            }
            if (piFRtari == 6) {
                spTar.setSelection(5);
            }

            // The stored document type is used directly as the position, so it must be 0 to 3.
            spTipDoc.setSelection(piFRtipofac);

            // Route 0 means none stored and leaves the spinner on its first entry.
            if (piFRruta != 0) {
                lYa = false;
                iPos = 0;
                NumElem = arrRut.size();
                for (int i = 0; i < NumElem; i++) {
                    if (!lYa) {
                        Combo o = arrRut.get(i);
                        if (piFRruta == StringToInteger(o.getCod())) {
                            spRut.setSelection(iPos);
                            lYa = true;
                        } else {
                            iPos++;
                        }
                    }
                }
            }

            // Seleccionamos el estab
            if (piFRestab != 0) {
                lYa = false;
                iPos = 0;
                NumElem = arrEstab.size();
                for (int i = 0; i < NumElem; i++) {
                    if (!lYa) {
                        Combo o = arrEstab.get(i);
                        if (piFRestab == StringToInteger(o.getCod())) {
                            spEstab.setSelection(iPos);
                            lYa = true;
                        } else {
                            iPos++;
                        }
                    }
                }
            }

            // A stored payment method 0 keeps the default chosen by CargaSpForpa.
            if (piFRFormaPago != 0) {
                lYa = false;
                iPos = 0;
                NumElem = arrForpa.size();
                for (int i = 0; i < NumElem; i++) {
                    if (!lYa) {
                        Combo o = arrForpa.get(i);
                        if (piFRFormaPago == StringToInteger(o.getCod())) {
                            spFormaPago.setSelection(iPos);
                            lYa = true;
                        } else {
                            iPos++;
                        }
                    }
                }
            }

            // Seleccionamos la Sigla
            lYa = false;
            // Siglas are compared as trimmed text, unlike the numeric codes above.
            iPos = 0;
            NumElem = arrSiglas.size();
            for (int i = 0; i < NumElem; i++) {
                if (!lYa) {
                    Combo o = arrSiglas.get(i);
                    if (pcFRsigla.trim().equals(o.getCod().toString().trim())) {
                        spSiglas.setSelection(iPos);
                        lYa = true;
                    } else {
                        iPos++;
                    }
                }
            }

            // Expects at least seven characters, one per day from Monday; "1001000" checks Monday
            // and Thursday. A shorter string makes substring throw, and the catch shows a toast.
            if (!pcFRdias.trim().equals("")) {
                if (pcFRdias.substring(0, 1).equals("1")) {
                    chKL.setChecked(true);
                }
                if (pcFRdias.substring(1, 2).equals("1")) {
                    chKM.setChecked(true);
                }
                if (pcFRdias.substring(2, 3).equals("1")) {
                    chKX.setChecked(true);
                }
                if (pcFRdias.substring(3, 4).equals("1")) {
                    chKJ.setChecked(true);
                }
                if (pcFRdias.substring(4, 5).equals("1")) {
                    chKV.setChecked(true);
                }
                if (pcFRdias.substring(5, 6).equals("1")) {
                    chKS.setChecked(true);
                }
                if (pcFRdias.substring(6, 7).equals("1")) {
                    chKD.setChecked(true);
                }
            }

            // Each stored six-character code selects its label position; an unknown code leaves
            // the selection unchanged.
            if (pcFRfrecu.trim().equals("Semana")) {
                spFrecu.setSelection(0);
            }
            if (pcFRfrecu.trim().equals("Qui(I)")) {
                spFrecu.setSelection(1);
            }
            if (pcFRfrecu.trim().equals("Qui(P)")) {
                spFrecu.setSelection(2);
            }
            if (pcFRfrecu.trim().equals("Men(1)")) {
                spFrecu.setSelection(3);
            }
            if (pcFRfrecu.trim().equals("Men(2)")) {
                spFrecu.setSelection(4);
            }
            if (pcFRfrecu.trim().equals("Men(3)")) {
                spFrecu.setSelection(5);
            }
            if (pcFRfrecu.trim().equals("Men(4)")) {
                spFrecu.setSelection(6);
            }
            if (pcFRfrecu.trim().equals("Tri(1)")) {
                spFrecu.setSelection(7);
            }
            if (pcFRfrecu.trim().equals("Tri(2)")) {
                spFrecu.setSelection(8);
            }
            if (pcFRfrecu.trim().equals("Tri(3)")) {
                spFrecu.setSelection(9);
            }

            // Motive "0" means none stored; any other code is searched for in arrMotivo.
            if (!pcFRMotivo.trim().equals("0")) {
                lYa = false;
                iPos = 0;
                NumElem = arrMotivo.size();
                for (int i = 0; i < NumElem; i++) {
                    if (!lYa) {
                        Combo o = arrMotivo.get(i);
                        if (pcFRMotivo.trim().equals(o.getCod().trim())) {
                            spMotivo.setSelection(iPos);
                            lYa = true;
                        } else {
                            iPos++;
                        }
                    }
                }

            }

            // Only exactly four characters are split: "0930" gives "09" and "30"; other lengths
            // leave both fields empty.
            if (pcFRMAper.length() == 4) {
                etHoraMAper.setText(pcFRMAper.substring(0, 2));
                etMinMAper.setText(pcFRMAper.subSequence(2, 4));
            }
            if (pcFRMCier.length() == 4) {
                etHoraMCier.setText(pcFRMCier.substring(0, 2));
                etMinMCier.setText(pcFRMCier.substring(2, 4));
            }
            if (pcFRTAper.length() == 4) {
                etHoraTAper.setText(pcFRTAper.substring(0, 2));
                etMinTAper.setText(pcFRTAper.subSequence(2, 4));
            }
            if (pcFRTCier.length() == 4) {
                etHoraTCier.setText(pcFRTCier.substring(0, 2));
                etMinTCier.setText(pcFRTCier.substring(2, 4));
            }

            // From here the time TextWatchers may show the accept button.
            piFoco = 1;
        } catch (Exception e) {
            Toast.makeText(this, "CargaDatos() " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Normalises a Spanish tax id and returns it with its control character, or an empty string.
     * All-digit input is zero padded and given the letter of rrCIF at number mod 23; a digit start
     * with a trailing character has it recomputed; company letters go to fxEmpresaCIF; L, K, X, Y,
     * M and Z starts follow the foreign form.
     */
    private String fxCif(String cDato)
    {
        String cRes = "", cif = "", cLetra = "";
        int iLenCIF;
        boolean lErr = false;

        String rrCIF = "TRWAGMYFPDXBNJZSQVHLCKE";

        try {
            cif = cDato.trim();
            // An empty input makes this substring throw; the catch only sets lErr and the result
            // is an empty string.
            cLetra = cif.substring(0, 1);
            if (!cif.trim().equals("")) {
                if (MdShared.isNumerico(cLetra, 0) == true) {
                    // .. El primer caracter es un número, debería ser un cif de fisica

                    if (MdShared.isNumerico(cif, 0) == true) {
                        iLenCIF = cif.length();
                        // More than eight digits is rejected: "123456789" returns an empty string
                        // with lErr set.
                        if (iLenCIF > 8 || Double.parseDouble(cif) < 0) {
                            cRes = "";
                            lErr = true;
                        } else {
                            if (!cif.trim().equals("")) {
                                double iNumero = Double.parseDouble(cif);
                                // Zero is outside the range, so "0" returns an empty string
                                // without lErr. Example: "1234" gives 1234 mod 23 = 15, index 15
                                // is S, result "00001234S".
                                if (iNumero > 0 && iNumero < 100000000) {
                                    String cNumero = String.format(Locale.getDefault(), "%08.0f", iNumero);
                                    cRes = cNumero + rrCIF.substring((int) (iNumero % 23), (int) (iNumero % 23) + 1);
                                }
                            }
                        }
                    } else {
                        iLenCIF = cif.length();
                        // The last character is dropped and the letter recomputed, so a typed
                        // letter is replaced rather than compared: "12345678A" returns
                        // "12345678Z".
                        cif = cDato.substring(0, iLenCIF - 1);
                        if (MdShared.isNumerico(cif, 0)) {
                            if (Double.parseDouble(cif) < 0) {
                                cRes = "";
                                lErr = true;
                            } else {
                                iLenCIF = cif.length();
                                if (iLenCIF > 8) {
                                    cRes = "";
                                    lErr = true;
                                } else {
                                    double iNumero = Double.parseDouble(cif);
                                    if (iNumero > 0 && iNumero < 100000000) {
                                        String cNumero = String.format(Locale.getDefault(), "%08.0f", iNumero);
                                        cRes = cNumero + rrCIF.substring((int) (iNumero % 23), (int) (iNumero % 23) + 1);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // For these first letters the middle must be numeric, first without the last
                    // character and then without the last two; otherwise the result stays empty.
                    if (cLetra.equals("A") || cLetra.equals("B") || cLetra.equals("C") || cLetra.equals("D") || cLetra.equals("E") || cLetra.equals("F") || cLetra.equals("G") || cLetra.equals("H") || cLetra.equals("J") || cLetra.equals("P") || cLetra.equals("Q") || cLetra.equals("R") || cLetra.equals("S") || cLetra.equals("U") || cLetra.equals("V") || cLetra.equals("N") || cLetra.equals("W")) {
                        String cNumCif = cif.substring(1, cif.length() - 1);
                        if (MdShared.isNumerico(cNumCif, 0) == true) {
                            cRes = fxEmpresaCIF(cif);
                        } else {
                            cNumCif = cif.substring(1, cif.length() - 2);
                            if (MdShared.isNumerico(cNumCif, 0) == true) {
                                cRes = fxEmpresaCIF(cif);
                            }

                        }
                    } else {
                        iLenCIF = cif.length();
                        // Both branches accept the same letters, together covering any length up
                        // to nine.
                        if ((iLenCIF < 9 && (cLetra.equals("L") || cLetra.equals("K") || cLetra.equals("X") || cLetra.equals("Y") || cLetra.equals("M") || cLetra.equals("Z"))) ||
                                (iLenCIF == 9 && (cLetra.equals("L") || cLetra.equals("K") || cLetra.equals("X") || cLetra.equals("Y") || cLetra.equals("M") || cLetra.equals("Z"))))

                        {
                            if (iLenCIF == 9) {
                                // A nine-character id loses its last character here, so its
                                // control letter is always recomputed.
                                cif = cif.substring(0, 8);
                            }
                            // Needs the input to be eight characters at this point; a shorter one
                            // makes substring throw and the catch records it as an error.
                            String cNumCif = cif.substring(1, 8);
                            if (cNumCif.length() > 7 || cNumCif.length() == 0) {
                                lErr = true;
                                cRes = "";
                            } else {
                                if (MdShared.isNumerico(cNumCif, 0)) {
                                    // X, Y and Z are replaced by 0, 1 and 2 only for the mod 23
                                    // calculation; the result keeps the original letter. Example:
                                    // "X1234567" uses 01234567, mod 23 = 19, index 19 is L, result
                                    // "X1234567L".
                                    if (cLetra.equals("X")) {
                                        cNumCif = "0" + cNumCif;
                                    }
                                    if (cLetra.equals("Y")) {
                                        cNumCif = "1" + cNumCif;
                                    }
                                    if (cLetra.equals("Z")) {
                                        cNumCif = "2" + cNumCif;
                                    }
                                    double iNumero = Double.parseDouble(cNumCif);
                                    if (iNumero > 0 && iNumero < 100000000) {
                                        String cNumcif = cif.substring(1, 8);
                                        cRes = cLetra + cNumcif + rrCIF.substring((int) (iNumero % 23), (int) (iNumero % 23) + 1);
                                    }
                                } else {
                                    lErr = true;
                                    cRes = "";
                                }
                            }
                        } else {
                            lErr = true;
                            cRes = "";
                        }
                    }
                }
            }
        } catch (Exception e) {
            lErr = true;
        }
        // lYaCalculado is set whenever lErr stayed false, even when the result is empty.
        if (lErr == false) {
            lYaCalculado = true;
        }
        return cRes;
    }


    /**
     * Computes the control character of a company id from digits at positions 1 to 7: odd
     * positions are doubled and their digits summed, even positions added as they are. Example
     * "B1234567": A = 2+4+6 = 12, B = 2+6+(1+0)+(1+4) = 14, D = 10 - 26 mod 10 = 4, result
     * "B12345674".
     */
    private String fxEmpresaCIF(String cif)
    {
        String cRes = "";
        String[] cTipoLe = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
        int A = 0, B = 0, C, i, D;
        String cLetra = "", cDigito = "0", cDigito2 = "", cCheck = "";
        try {
            // A ninth character, if present, is the control character to check.
            if (cif.length() > 8) {
                cCheck = cif.substring(8, 9);
            }
            i = 1;
            // i takes 1, 3 and 5; each pass adds the digit at i+1 to A and the digit sum of twice
            // the digit at i to B.
            while (i < 6) {
                A += StringToInteger(cif.substring(i + 1, i + 2));
                C = StringToInteger(cif.substring(i, i + 1)) * 2;
                B += (C % 10) + Trunca(0, (float) (C / 10));
                i += 2;
            }
            // Position 7 is doubled like the other odd positions; it is handled outside the loop
            // because the loop stops at 5.
            B += (StringToInteger(cif.substring(7, 8)) * 2 % 10) + Trunca(0, (float) (StringToInteger(cif.substring(7, 8)) * 2 / 10));
            // The final mod 10 turns 10 into 0, so D is always 0 to 9.
            D = 10 - ((A + B) % 10);
            D = D % 10;
            cLetra = cif.substring(0, 1);
            if (cLetra.equals("K") || cLetra.equals("P") || cLetra.equals("Q") || cLetra.equals("R") || cLetra.equals("S") || cLetra.equals("W")) {
                // D = 0 is turned into 10 before indexing, so it takes the last letter, J.
                if (D == 0) {
                    D = 10;
                }
                cDigito = cTipoLe[D - 1];
                cDigito2 = cTipoLe[D - 1];
            } else {
                // A, B, E and H accept only the digit. The remaining letters accept the digit and
                // also "9" when D is 0, so both "0" and "9" pass.
                if (cLetra.equals("A") || cLetra.equals("B") || cLetra.equals("E") || cLetra.equals("H")) {
                    cDigito = String.valueOf(D);
                    cDigito2 = String.valueOf(D);
                } else {
                    cDigito = String.valueOf(D);
                    if (D == 0) {
                        D = 9;
                    }
                    cDigito2 = String.valueOf(D);
                }
            }

            // ........................ Retorno
            if (cCheck.trim().equals(cDigito) || cCheck.trim().equals(cDigito2)) {
                cRes = cif;
            } else {
                if (cCheck.trim().equals("")) {
                    int Caracteres = cif.length() + cDigito.length();
                    if (Caracteres == 9) {
                        cRes = cif + cDigito;
                    }
                }
            }
        } catch (Exception e)
        {
            // Any parsing failure returns the empty result, which fxCif passes on as an invalid
            // id.
            ;
        }
        return cRes;
    }


    /**
     * Looks the CIF up in CLIENTES first and then in NUEVOCLI, storing the code and name of the
     * first match in pcCodExist and pcNomExis for the warning dialog.
     */
    private boolean ExisteCif(String cCif)
    {
        String cQ;
        boolean lRes;
        cQ = "Select fcCliCif, fcCliCod, fcCliNomFis FROM CLIENTES WHERE TRIM(fcCliCif) = ?";
        Cursor c = db.rawQuery(cQ, new String[]{cCif.trim()});
        if (c.moveToFirst()) {
            lRes = true;
            pcCodExist = c.getString(1);
            pcNomExis = c.getString(2);
        } else {
            lRes = false;
        }

        if (lRes == false) {
            if (piSiModifi == 1) {
                // In edit mode the record's own index is excluded, so saving an unchanged CIF does
                // not report itself as a duplicate.
                cQ = "SELECT fcNCliCif, fcNCliCod, fcNCliNomFis FROM NUEVOCLI WHERE TRIM(fcNCliCif) = ? AND fiNCli_Ind <> " + piFRIndice;
                Cursor c2 = db.rawQuery(cQ, new String[]{cCif.trim()});
                if (c2.moveToFirst()) {
                    lRes = true;
                    pcCodExist = c2.getString(1);
                    pcNomExis = c2.getString(2);
                } else {
                    lRes = false;
                }
            } else {
                cQ = "SELECT fcNCliCif, fcNCliCod, fcNCliNomFis FROM NUEVOCLI WHERE TRIM(fcNCliCif) = ?";
                Cursor c2 = db.rawQuery(cQ, new String[]{cCif.trim()});
                if (c2.moveToFirst()) {
                    lRes = true;
                    pcCodExist = c2.getString(1);
                    pcNomExis = c2.getString(2);
                } else {
                    lRes = false;
                }
            }
        }
        return lRes;
    }


    /**
     * Copies the current form into the pcFR and piFR output fields so Salida can return them; the
     * index and baja data come from the caller. Called only after a local save.
     */
    private void Grabar(int iIndice, String cCodBaja, int iDeBaja)
    {
        try {

            // Reset first so that modes without visit data return empty days and frequency.
            pcFRdias = "";
            pcFRfrecu = "";

            pcFRnomfis = Filtro(etNomF.getText().toString());
            pcFRnomcom = Filtro(etCom.getText().toString());
            pcFRtacto = Filtro(etTac.getText().toString());
            pcFRdirecc = Filtro(etDir.getText().toString());
            pcFRpobla = Filtro(etPob.getText().toString());
            pcFRcodpo = Filtro(etCodpo.getText().toString());
            pcFRprovi = Filtro(etProv.getText().toString());
            pcFRcif = etCif.getText().toString();
            pcFRTlf = etTlf.getText().toString();
            pcFRnum = etNum.getText().toString();
            pcFRemail = etEmail.getText().toString();

            oCombo = (Combo) spSiglas.getSelectedItem();
            pcFRsigla = oCombo.getCod();
            oCombo = (Combo) spEstab.getSelectedItem();

            // A hidden establishment spinner, which means an empty ESTAB table, stores 0.
            if (spEstab.getVisibility() == View.GONE) {
                piFRestab = 0;
            } else {
                piFRestab = StringToInteger(oCombo.getCod());
            }

            oCombo = (Combo) spFormaPago.getSelectedItem();

            piFRAgen = oAgente.getCodigo();
            piFRFormaPago = StringToInteger(oCombo.getCod());

            plSwFR = true;

            //Nuevas Coordenadas

            pdFRLatitudNEW = pdLatitudNEW;
            // The output coordinates take the latest GPS or returned values.
            pdFRLongitudNEW = pdLongitudNEW;

            oCombo = (Combo) spReg.getSelectedItem();
            piFRregi = StringToInteger(String.valueOf(oCombo.getCod()));
            piFRtari = StringToInteger(spTar.getSelectedItem().toString());

            piFRtipofac = 0;
            if (spTipDoc.getSelectedItem().toString().equals("Alb.Semanal")) {
                piFRtipofac = 1;
            }
            if (spTipDoc.getSelectedItem().toString().equals("Alb.Quincenal")) {
                piFRtipofac = 2;
            }
            if (spTipDoc.getSelectedItem().toString().equals("Alb.Mensual")) {
                piFRtipofac = 3;
            }

            piFRruta = 0;
            // Routes exist only in SelCli modes 2 and 3; days and frequency only in mode 3.
            if (oGeneral.getSelCli().trim().equals("2") || oGeneral.getSelCli().trim().equals("3")) {
                oCombo = (Combo) spRut.getSelectedItem();
                piFRruta = StringToInteger(String.valueOf(oCombo.getCod()));

                pcFRdias = "";
                pcFRfrecu = "";
                if (oGeneral.getSelCli().trim().equals("3")) {
                    pcFRdias = "";
                    if (chKL.isChecked() == true) {
                        pcFRdias = "1";
                    } else {
                        pcFRdias = "0";
                    }
                    if (chKM.isChecked() == true) {
                        pcFRdias = pcFRdias + "1";
                    } else {
                        pcFRdias = pcFRdias + "0";
                    }
                    if (chKX.isChecked() == true) {
                        pcFRdias = pcFRdias + "1";
                    } else {
                        pcFRdias = pcFRdias + "0";
                    }
                    if (chKJ.isChecked() == true) {
                        pcFRdias = pcFRdias + "1";
                    } else {
                        pcFRdias = pcFRdias + "0";
                    }
                    if (chKV.isChecked() == true) {
                        pcFRdias = pcFRdias + "1";
                    } else {
                        pcFRdias = pcFRdias + "0";
                    }
                    if (chKS.isChecked() == true) {
                        pcFRdias = pcFRdias + "1";
                    } else {
                        pcFRdias = pcFRdias + "0";
                    }
                    if (chKD.isChecked() == true) {
                        pcFRdias = pcFRdias + "1";
                    } else {
                        pcFRdias = pcFRdias + "0";
                    }

                    if (spFrecu.getSelectedItem().toString().equals("Semanal")) {
                        pcFRfrecu = "Semana";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Quin.Im")) {
                        pcFRfrecu = "Qui(I)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Quin.Par")) {
                        pcFRfrecu = "Qui(P)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Mens(1)")) {
                        pcFRfrecu = "Men(1)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Mens(2)")) {
                        pcFRfrecu = "Men(2)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Mens(3)")) {
                        pcFRfrecu = "Men(3)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Mens(4)")) {
                        pcFRfrecu = "Men(4)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("TriS(1)")) {
                        pcFRfrecu = "Tri(1)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("TriS(2)")) {
                        pcFRfrecu = "Tri(2)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("TriS(3)")) {
                        pcFRfrecu = "Tri(3)";
                    }

                }
            }

            // The motive code and the four joined time strings, such as "09"+"30" giving "0930",
            // go into the snapshot.
            oCombo = (Combo) spMotivo.getSelectedItem();
            pcFRMotivo = oCombo.getCod();
            pcFRMAper = Filtro(etHoraMAper.getText().toString() + etMinMAper.getText().toString());
            pcFRMCier = Filtro(etHoraMCier.getText().toString() + etMinMCier.getText().toString());
            pcFRTAper = Filtro(etHoraTAper.getText().toString() + etMinTAper.getText().toString());
            pcFRTCier = Filtro(etHoraTCier.getText().toString() + etMinTCier.getText().toString());
            piFRIndice = iIndice;


            // Baja link values passed in by GrabarCliente, which already turned a null code into
            // "" and 0.
            pcFRCodBaja = cCodBaja;
            piFRDeBaja = iDeBaja;

            if (chkDetall.isChecked()) {
                pcFRCheck = "1";
            } else {
                pcFRCheck = "0";
            }

        } catch (Exception e) {
            Toast.makeText(this, "Grabar() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Saves the form: reads and filters every field, runs the checks in order (pending charges,
     * name, CIF, regime, detall regime, visit days, address, duplicate CIF), then writes NUEVOCLI
     * locally or builds a ClienteNuevo for online creation. Each failed check warns and returns
     * with nothing written.
     */
    private void GrabarCliente(boolean lOnline)
    {

        SimpleDateFormat sdf;

        try {
            int Numero = 0, iEje, iCentro, iTermi, iRuta;
            int iFRegi, iTarifa, iTipoFac, iEstable, iRutaRep = 0, iRutaMov = 0;
            int iAgen, iDEBaja, iFormaPago;
            String cSigla, cPed, cFreq = "", cDias, cPob, cProv, cMAper, cTAper, cMcier, cTCier, cMotivo;
            String cSerie, cFechaAlta;
            float dNumero = 0, dLat, dLon;

            String cNomFis, cNomCom, cPersona, cCif, cNum, cDom, cCodPos, cTlf, cEmail, cCheck, cCodBaja, cCliCod;
            int iCliDE;

            Cursor c;


            cDias = "";

            cPed = "";
            // Header values for the local row: exercise from General, centre from the agent and
            // emitter from preferences; an empty or non-numeric emitter throws and the catch shows
            // a toast.
            iEje = oGeneral.getEje();
            cSerie = "";
            iCentro = oAgente.getCentro();
            iTermi = Integer.parseInt(pcShEmisor);
            dNumero = 0;

            // Every new row gets the fixed client code "NUEVO CLIE" and DE 0; the real code is
            // assigned elsewhere.
            cCliCod = "NUEVO CLIE";
            iCliDE = 0;

            // Filtro replaces accented letters, ñ and quotes before storing; the CIF is filtered
            // too.
            cNomFis = Filtro(etNomF.getText().toString());
            cNomCom = Filtro(etCom.getText().toString());
            cPersona = Filtro(etTac.getText().toString());
            cCif = Filtro(etCif.getText().toString());
            oCombo = (Combo) spSiglas.getSelectedItem();
            cSigla = oCombo.getCod();
            cNum = Filtro(etNum.getText().toString());
            cDom = Filtro(etDir.getText().toString());
            cPob = Filtro(etPob.getText().toString());
            cProv = Filtro(etProv.getText().toString());
            cCodPos = Filtro(etCodpo.getText().toString());
            cTlf = Filtro(etTlf.getText().toString());

            cEmail = Filtro(etEmail.getText().toString());

            // ...  Sección de datos de reparto asignados al alta
            oCombo = (Combo) spReg.getSelectedItem();
            iFRegi = StringToInteger(String.valueOf(oCombo.getCod()));
            iTarifa = StringToInteger(spTar.getSelectedItem().toString());
            iTipoFac = 0;
            if (spTipDoc.getSelectedItem().toString().equals("Alb.Semanal")) {
                iTipoFac = 1;
            }
            if (spTipDoc.getSelectedItem().toString().equals("Alb.Quincenal")) {
                iTipoFac = 2;
            }
            if (spTipDoc.getSelectedItem().toString().equals("Alb.Mensual")) {
                iTipoFac = 3;
            }

            oCombo = (Combo) spEstab.getSelectedItem();
            if (spEstab.getVisibility() == View.GONE) {
                iEstable = 0;
            } else {
                iEstable = StringToInteger(String.valueOf(oCombo.getCod()));
            }

            oCombo = (Combo) spFormaPago.getSelectedItem();
            iFormaPago = StringToInteger(String.valueOf(oCombo.getCod()));

            iAgen = oAgente.getCodigo();

            if (!chkDetall.isChecked()) {
                cCheck = "0";
            } else {
                cCheck = "1";
            }

            // SelCli mode 3 stores the route as the movement route (iRutaMov), mode 2 as the
            // delivery route (iRutaRep); other modes keep both at 0.
            if (oGeneral.getSelCli().trim().equals("2") || oGeneral.getSelCli().trim().equals("3")) {
                oCombo = (Combo) spRut.getSelectedItem();
                if (oGeneral.getSelCli().trim().equals("3")) {
                    cDias = "";
                    if (chKL.isChecked() == true) {
                        cDias = "1";
                    } else {
                        cDias = "0";
                    }
                    if (chKM.isChecked() == true) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }
                    if (chKX.isChecked() == true) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }
                    if (chKJ.isChecked() == true) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }
                    if (chKV.isChecked() == true) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }
                    if (chKS.isChecked() == true) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }
                    if (chKD.isChecked() == true) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }

                    // Seven zeros means no day checked, which blocks saving later; in other modes
                    // plDiasVisita keeps its value.
                    if (cDias.trim().equals("0000000")) {
                        plDiasVisita = false;
                    } else {
                        plDiasVisita = true;
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Semanal")) {
                        cFreq = "Semana";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Quin.Im")) {
                        cFreq = "Qui(I)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Quin.Par")) {
                        cFreq = "Qui(P)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Mens(1)")) {
                        cFreq = "Men(1)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Mens(2)")) {
                        cFreq = "Men(2)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Mens(3)")) {
                        cFreq = "Men(3)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("Mens(4)")) {
                        cFreq = "Men(4)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("TriS(1)")) {
                        cFreq = "Tri(1)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("TriS(2)")) {
                        cFreq = "Tri(2)";
                    }
                    if (spFrecu.getSelectedItem().toString().equals("TriS(3)")) {
                        cFreq = "Tri(3)";
                    }

                    iRutaRep = 0;
                    iRutaMov = StringToInteger(String.valueOf(oCombo.getCod()));
                } else {
                    iRutaRep = StringToInteger(String.valueOf(oCombo.getCod()));
                    iRutaMov = 0;
                }
            }

            // The coordinate fields must hold a number; an empty field throws here and the catch
            // shows a toast without saving.
            dLat = Float.parseFloat(etlat.getText().toString());
            dLon = Float.parseFloat(etlong.getText().toString());
            cMAper = Filtro(etHoraMAper.getText().toString() + etMinMAper.getText().toString());
            cMcier = Filtro(etHoraMCier.getText().toString() + etMinMCier.getText().toString());
            cTAper = Filtro(etHoraTAper.getText().toString() + etMinTAper.getText().toString());
            cTCier = Filtro(etHoraTCier.getText().toString() + etMinTCier.getText().toString());


            oCombo = (Combo) spMotivo.getSelectedItem();
            cMotivo = oCombo.getCod();
            cCodBaja = pcFRCodBaja;
            iDEBaja = piFRDeBaja;

            // No baja code means no linked client, so both parts become empty or zero.
            if (cCodBaja == null) {
                cCodBaja = "";
                iDEBaja = 0;
            }

            // Stored registration date in the pattern day/month/year, for example 05/03/2024.
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            cFechaAlta = sdf.format(new Date());

            // A linked baja client with pending charges blocks the new registration.
            if (!cCodBaja.equals("")) {
                if (TienePCOB(cCodBaja, piFRDeBaja)) {
                    Aviso("Tiene Pendiente De Cobro");
                    return;
                }
            }

            // Aviso does not block, so each check returns right after showing its warning.
            if (cNomFis.trim().equals("")) {
                Aviso("Nombre fiscal obligatorio");
                etNomF.requestFocus();
                return;
            }

            // The CIF is required unless the detall checkbox is checked.
            if (cCif.trim().equals("") && !chkDetall.isChecked()) {
                Aviso("Cif obligatorio");
                etNomF.requestFocus();
                return;
            }

            // =========================================Comprobacion de Cif Valido
            String cCif2 = fxCif(etCif.getText().toString().trim());
            // The typed CIF is replaced by its normalised form from fxCif, for example "12345678"
            // becomes "12345678Z". The normalised value goes back into the field, pcFRcif and cCif,
            // and ExisteCif below searches with it.
            if ((cCif2.trim().equals("") || cCif2.trim().contains(" ")) && !chkDetall.isChecked()) {
                Aviso("Cif erróneo");
                etCif.setText("");
                return;
            }
            etCif.setText(cCif2);
            pcFRcif = etCif.getText().toString();
            cCif = pcFRcif;


            // Regime 0 means no regime chosen.
            if (iFRegi == 0) {
                Aviso("Regimen fiscal obligatorio");
                etNomF.requestFocus();
                return;
            }

            // A detall client may not use a regime flagged by RecEquiv, except under licence GRE.
            if (chkDetall.isChecked() && (RecEquiv(iFRegi) && !pcShLicencia.trim().equals("GRE"))) {

                Aviso("Regimen fiscal con Rec.Equiv. no permitido en clientes Detall");
                etNomF.requestFocus();
                return;
            }
            // Only reachable as false in SelCli mode 3, when no visit day is checked.
            if (plDiasVisita == false) {
                Aviso("Dias de visita obligatorios");
                return;
            }

            // Address, postal code and town are each required and share one warning.
            if (cDom.trim().equals("")) {
                Aviso("Campos Direccion, Codigo postal y Poblacion Obligatorios");
                return;
            }
            if (cCodPos.trim().equals("")) {
                Aviso("Campos Direccion, Codigo postal y Poblacion Obligatorios");
                return;
            }
            if (cPob.trim().equals("")) {
                Aviso("Campos Direccion, Codigo postal y Poblacion Obligatorios");
                return;
            }


            // DialogoAviso blocks here until Sí or No is pressed, then plResul holds the answer;
            // No abandons the save.
            boolean lOk = true;
            if (ExisteCif(cCif2)) {
                DialogoAviso("Existe Cif",
                        "Exite el cif asignado al clienten" + pcCodExist + " / " + pcNomExis,
                        "¿Desea continuar?", true, true, false, false);
                if (plResul) {
                    lOk = true;
                } else {
                    lOk = false;
                }
                // Cleared so a later duplicate check does not show stale values.
                pcCodExist = "";
                pcNomExis = "";
            }

            if (lOk == false) {
                return;
            }


            // Local save. Edit mode updates the row in place unless a pedido value is attached, in
            // which case a new row is added; a new client always gets a new row.
            if (!lOnline) {

                if (piSiModifi == 1) {
                    if (pcFRPedido.trim().equals("")) {
                        gestorNueCli.UpdateDatos(cCliCod, iCliDE, cNomFis, cNomCom, cPersona, cCif, cSigla, cNum, cDom, cCodPos, cPob, cProv,
                                cTlf, cEmail, iFRegi, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias, cFreq, dLat, dLon, cMAper,
                                cMcier, cTAper, cTCier, cMotivo, cCodBaja, iDEBaja, cFechaAlta, piFRIndice, cCheck, iAgen, iFormaPago);
                        Numero = piFRIndice;
                    } else {
                        Numero = 0;
                        // The next index is MAX plus one; an empty table gives a null MAX read as
                        // 0, so the first index is 1. With MAX 41 the new row gets 42.
                        c = db.rawQuery("SELECT MAX(fiNCli_Ind) FROM NUEVOCLI", null);
                        if (c.moveToFirst()) {
                            Numero = c.getInt(0);
                            c.close();
                        }
                        Numero = Numero + 1;

                        // The audit row takes whichever route is set, delivery first and movement
                        // otherwise.
                        if (iRutaRep == 0) {
                            iRuta = iRutaMov;
                        } else {
                            iRuta = iRutaRep;
                        }

                        // This branch passes piFRIndice where the new-client branch passes iCliDE,
                        // then calls UpdateDatos2 with the same values for piFRIndice.
                        gestorNueCli.Graba(Numero, cPed, iEje, cSerie, iCentro, iTermi, dNumero, cCliCod, piFRIndice, cNomFis, cNomCom, cPersona, cCif, cSigla,
                                cNum, cDom, cCodPos, cPob, cProv, cTlf, cEmail, iFRegi, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias, cFreq, dLat, dLon,
                                cMAper, cMcier, cTAper, cTCier, cMotivo, cCodBaja, iDEBaja, cFechaAlta, cCheck, iAgen, iFormaPago);
                        MarcarAuditoria(iRuta, 0, "", "", Numero, iTermi, 0);

                        gestorNueCli.UpdateDatos2(cCliCod, cNomFis, cNomCom, cPersona, cCif, cSigla,
                                cNum, cDom, cCodPos, cPob, cProv, cTlf, cEmail, iFRegi, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias, cFreq, dLat, dLon, cMAper,
                                cMcier, cTAper, cTCier, cMotivo, cCodBaja, iDEBaja, cFechaAlta, piFRIndice, cCheck, iAgen, iFormaPago);
                    }
                } else {
                    // New client: same MAX plus one numbering, then one audit row.
                    Numero = 0;
                    c = db.rawQuery("SELECT MAX(fiNCli_Ind) FROM NUEVOCLI", null);
                    if (c.moveToFirst()) {
                        Numero = c.getInt(0);
                        c.close();
                    }
                    Numero = Numero + 1;

                    if (iRutaRep == 0) {
                        iRuta = iRutaMov;
                    } else {
                        iRuta = iRutaRep;
                    }

                    gestorNueCli.Graba(Numero, cPed, iEje, cSerie, iCentro, iTermi, dNumero, cCliCod, iCliDE, cNomFis, cNomCom, cPersona, cCif, cSigla,
                            cNum, cDom, cCodPos, cPob, cProv, cTlf, cEmail, iFRegi, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias, cFreq, dLat, dLon,
                            cMAper, cMcier, cTAper, cTCier, cMotivo, cCodBaja, iDEBaja, cFechaAlta, cCheck, iAgen, iFormaPago);
                    MarcarAuditoria(iRuta, 0, "", "", Numero, iTermi, 0);
                }

                // The snapshot takes the saved index and Salida returns it with RESULT_OK.
                Grabar(Numero, cCodBaja, iDEBaja);
                Salida();
                return;
            }

            // Online path: the client object gets the same values as a local row, with two
            // trailing "0" strings.
            ClienteNuevo oCliNew = new ClienteNuevo(cNomFis, cNomCom, cPersona, cCif, cSigla, cNum, cDom, cCodPos, cPob, cProv,
                    cTlf, cEmail, iFRegi, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias, cFreq, dLat, dLon, cMAper, cMcier,
                    cTAper, cTCier, cMotivo, cCodBaja, iDEBaja, cFechaAlta, cCheck, iAgen, iFormaPago, "0", "0");


            // Only values 1 to 4 at character 40 of getcVar2() start the online creation.
            if (oGeneral.getcVar2().substring(40, 41).equals("1") || oGeneral.getcVar2().substring(40, 41).equals("2") || oGeneral.getcVar2().substring(40, 41).equals("3") || oGeneral.getcVar2().substring(40, 41).equals("4")) {
                LlamadaCreaCliOnline(oCliNew);
                return;
            }
        } catch (Exception e) {
            // Any exception stops the save with a short toast; steps already written stay written.
            Toast.makeText(this, "GrabarCliente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns the text with each listed accented letter, ç, ñ and quote replaced one character at
     * a time, other characters kept. Example: "Peña D'Ávila" becomes "PeNa D-Avila"; both ñ and Ñ
     * become upper-case N.
     */
    private String Filtro(String cDato)
    {
        String cRes = "", cLetra = "", cNuevaLetra = "";

        for (int i = 0; i < cDato.length(); i++) {
            cNuevaLetra = "";
            cLetra = cDato.substring(i, i + 1);
            if (cLetra.trim().equals("ç") || cLetra.trim().equals("Ç")) {
                cNuevaLetra = "c";
            }
            if (cLetra.trim().equals("'") || cLetra.trim().equals("´")) {
                cNuevaLetra = "-";
            }
            if (cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ")) {
                cNuevaLetra = "N";
            }
            if (cLetra.trim().equals("á") || cLetra.trim().equals("à")) {
                cNuevaLetra = "a";
            }
            if (cLetra.trim().equals("é") || cLetra.trim().equals("è")) {
                cNuevaLetra = "e";
            }
            if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")) {
                cNuevaLetra = "i";
            }
            if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")) {
                cNuevaLetra = "o";
            }
            if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")) {
                cNuevaLetra = "u";
            }
            if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")) {
                cNuevaLetra = "A";
            }
            if (cLetra.trim().equals("É") || cLetra.trim().equals("È")) {
                cNuevaLetra = "E";
            }
            if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")) {
                cNuevaLetra = "I";
            }
            if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")) {
                cNuevaLetra = "O";
            }
            if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")) {
                cNuevaLetra = "U";
            }

            if (!cNuevaLetra.trim().equals("")) {
                cRes = cRes + cNuevaLetra;
            } else {
                cRes = cRes + cDato.substring(i, i + 1);
            }
        }
        return cRes;
    }


    /**
     * Ends the screen: closes the database, sets the result and stops GPS. The online flag wins
     * over the local snapshot; with neither, the result is RESULT_CANCELED.
     */
    private void Salida()
    {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        Intent returnIntent = new Intent();
        // After an online creation only the flag and the new client code are returned.
        if (plAltaOnline) {
            returnIntent.putExtra("ONLINECLI", plAltaOnline);
            returnIntent.putExtra("ONLINECLICOD", pcCodAltaOnli);
            setResult(RESULT_OK, returnIntent);
        } else if (plSwFR) {
            returnIntent.putExtra("nomf", pcFRnomfis);
            returnIntent.putExtra("nomc", pcFRnomcom);
            returnIntent.putExtra("tact", pcFRtacto);
            returnIntent.putExtra("dirr", pcFRdirecc);
            returnIntent.putExtra("pobl", pcFRpobla);
            returnIntent.putExtra("codpo", pcFRcodpo);
            returnIntent.putExtra("prov", pcFRprovi);
            returnIntent.putExtra("ciff", pcFRcif);
            returnIntent.putExtra("telf", pcFRTlf);
            returnIntent.putExtra("regi", piFRregi);
            returnIntent.putExtra("tari", piFRtari);
            returnIntent.putExtra("tifa", piFRtipofac);
            returnIntent.putExtra("ruta", piFRruta);
            returnIntent.putExtra("dias", pcFRdias);
            returnIntent.putExtra("frecu", pcFRfrecu);
            returnIntent.putExtra("sigla", pcFRsigla);
            returnIntent.putExtra("email", pcFRemail);
            returnIntent.putExtra("estab", piFRestab);
            returnIntent.putExtra("num", pcFRnum);
            returnIntent.putExtra("latitud", pdFRLatitudNEW);
            returnIntent.putExtra("longitud", pdFRLongitudNEW);
            returnIntent.putExtra("motivo", pcFRMotivo);
            returnIntent.putExtra("maper", pcFRMAper);
            returnIntent.putExtra("mcier", pcFRMCier);
            returnIntent.putExtra("taper", pcFRTAper);
            returnIntent.putExtra("tcier", pcFRTCier);
            returnIntent.putExtra("indice", piFRIndice);
            returnIntent.putExtra("codigoBaja", pcFRCodBaja);
            returnIntent.putExtra("deBaja", piFRDeBaja);
            returnIntent.putExtra("check", pcFRCheck);
            returnIntent.putExtra("agente", piFRAgen);
            returnIntent.putExtra("formapago", piFRFormaPago);
            returnIntent.putExtra("ONLINECLI", plAltaOnline);
            returnIntent.putExtra("ONLINECLICOD", pcCodAltaOnli);
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, returnIntent);
        }

        // Stops location updates before finishing so the service does not outlive the screen.
        if (ServGPS != null) {
            ServGPS.stopUsingGPS();
            ServGPS = null;
        }
        finish();
    }


    // ______________ CONEXIÓN BBDD
    public boolean AbrirBD()
    {
        // Opens the writable database through GestorBD; a failure shows a toast and returns false,
        // which makes onCreate skip every data load.
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();    //obtiene referencia a la BD
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "AbrirBD() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    private void CargaGestores()
    {
        try {
            // All gestores share the one db connection opened just before.
            gestorGEN = new GestorGeneral(db);
            gestorNueCli = new GestorNuevoCli(db, this);
            gestorAGE = new GestorAgente(db);
            gestorCLI = new GestorCliente(db);
            gestorOrdRut = new GestorOrdRutas(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "CargaGestores() " + e, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean CargaGenerales()
    {
        boolean lOK = true;

        try {
            // Reads the single General row; an exception returns false and onCreate warns and
            // skips the remaining setup.
            oGeneral = gestorGEN.leeGeneral(); //Carga general

        } catch (Exception e) {
            Toast.makeText(this, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
            lOK = false;
        }
        return lOK;
    }


    private boolean CargaAgente()
    {

        boolean lNotNull = false;
        try {
            //Carga Agente
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                lNotNull = true;
            }


        } catch (Exception e) {
            Toast.makeText(this, " CargaAgente()" + e.getMessage(), Toast.LENGTH_LONG).show();
            lNotNull = false;
        }
        return lNotNull;
    }


    public void leeParametros()
    {
        // Reads the GPS flag, licence, emitter and web-service settings from the parametros
        // preferences.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plshServicioGPS = prefe.getBoolean("sdGPS", true);
        pcShLicencia = prefe.getString("licencia", "");
        pcShEmisor = prefe.getString("emisor", "");
        String cIP = prefe.getString("externa", "");
        String nomWS = prefe.getString("nombreWS", "/wsa/wsa1");
        String pueWS = prefe.getString("puertoWS", "");
        pcShURL = "http://" + cIP + ":" + pueWS + nomWS;
        plTieneWS = prefe.getBoolean("tieneWS", false);
    }


    private void CargaSpinner()
    {
        // Carga los spinner estáticos
        try {
            // Static lists; both start on their first entry, Factura and tariff 1.
            ArrTipDoc.addAll(Arrays.asList(pcTipDoc));                                                          // Desarma en array
            TipDocAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrTipDoc);    // Carga
            TipDocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTipDoc.setAdapter(TipDocAdapter);
            spTipDoc.setSelection(0);

            ArrTar.addAll(Arrays.asList(pcTar));
            TarAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrTar);
            TarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTar.setAdapter(TarAdapter);
            spTar.setSelection(0);
        } catch (Exception e) {
            Toast.makeText(this, "CargarSpinner() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaSpReg()
    {
        String cQuery, cCod, cNom, cNomDefec = "";
        boolean lDefecto = false;
        int iPos = 0, iPosDefecto = 0;
        try {
            // When General has a default regime, its name is read first so the full list can
            // select it by name.
            if (oGeneral.getRegi() != 0) {
                cQuery = "SELECT * FROM REGIMEN WHERE fiRegCod = " + oGeneral.getRegi() + " ORDER By fiRegCod ";
                Cursor rdr2 = db.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        if (cNomDefec.trim().equals("")) {
                            cNomDefec = rdr2.getString(1);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();
            }

            cQuery = "SELECT * FROM REGIMEN ORDER BY fiRegCod";
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    // Codes are zero padded to three digits, 7 becomes "007"; StringToInteger
                    // turns them back to numbers for comparison.
                    cCod = String.format(Locale.getDefault(), "%03d", rdr.getInt(0));
                    cNom = rdr.getString(1);

                    // Under licence GRE the default is always the second entry, whatever regime
                    // General names.
                    if (pcShLicencia.trim().equals("GRE")) {
                        lDefecto = true;
                        iPosDefecto = 1;
                    } else {
                        if (cNom.trim().equals(cNomDefec.trim())) {
                            lDefecto = true;
                            iPosDefecto = iPos;
                        }
                    }
                    oCombo = new Combo(cCod, cNom.trim());
                    arrReg.add(oCombo);
                    iPos = iPos + 1;
                } while (rdr.moveToNext());
            }
            rdr.close();

            adapReg = new IncilinAdapter(this, arrReg);
            spReg.setAdapter(adapReg);

            if (lDefecto) {
                spReg.setSelection(iPosDefecto);
            } else {
                spReg.setSelection(0);
            }
        } catch (Exception e) {
            Aviso("Error cargando regimenes fiscales");
        }
    }


    private void CargaSpSiglas()
    {
        String cQuery, cCod, cNom;
        int iPos = 0, iPosDefecto = 0;
        boolean lDefecto = false;
        int iNum = 0;
        try {
            // CL is selected by default when present; otherwise the first row is.
            cQuery = "SELECT * FROM SIGLAS ORDER BY fcSigCod";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cCod = rdr1.getString(1);
                    cNom = rdr1.getString(2);

                    if (cCod.trim().equals("CL")) {
                        lDefecto = true;
                        iPosDefecto = iPos;
                    }

                    oCombo = new Combo(cCod, cNom.trim());
                    arrSiglas.add(oCombo);
                    iPos = iPos + 1;
                    iNum = iNum + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // An empty SIGLAS table still gives one CL/CALLE entry, so saving always has a sigla.
            if (iNum == 0) {
                oCombo = new Combo("CL", "CALLE");
                arrSiglas.add(oCombo);
            }

            adapSiglas = new IncilinAdapter(this, arrSiglas);
            spSiglas.setAdapter(adapSiglas);

            if (lDefecto) {
                spSiglas.setSelection(iPosDefecto);
            } else {
                spSiglas.setSelection(0);
            }

        } catch (Exception e) {
            Aviso("Error cargando siglas");
        }
    }


    private void CargaSpEstab()
    {
        String cQuery, cCod, cNom;
        int iPos = 0;
        int iNum = 0;
        try {
            // An empty table hides the spinner and its label, and saving then stores establishment
            // 0.
            cQuery = "SELECT * FROM ESTAB ORDER BY fiEstCod";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    cNom = rdr1.getString(1);

                    oCombo = new Combo(cCod, cNom.trim());
                    arrEstab.add(oCombo);
                    iPos = iPos + 1;
                    iNum = iNum + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adapEstab = new IncilinAdapter(this, arrEstab);
            spEstab.setAdapter(adapEstab);
            spEstab.setSelection(0);

            if (iNum == 0) {
                spEstab.setVisibility(View.GONE);
                lblEstab.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Aviso("Error cargando esatblecimientos");
        }
    }


    private void CargaSpRut()
    {
        try {
            String cQuery, cCod, cNom;
            int iPos;

            iPos = 0;
            // Visit-daily mode lists RUTASWW with the name in column 1; otherwise RUTAS ordered by
            // code and order, with the name in column 2.
            if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
                // VISITA DIARIA
                cQuery = "SELECT * FROM RUTASWW ORDER BY fiRutWCod";
                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                        cNom = rdr1.getString(1);

                        oCombo = new Combo(cCod, cNom.trim());
                        arrRut.add(oCombo);
                        iPos = iPos + 1;
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                adapRut = new IncilinAdapter(this, arrRut);
                spRut.setAdapter(adapRut);
                spRut.setSelection(0);
            } else {
                // RUTAS GENERALES
                cQuery = "SELECT * FROM RUTAS ORDER BY fiRutCod, fiRutOrd";
                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                        cNom = rdr1.getString(2);

                        oCombo = new Combo(cCod, cNom.trim());
                        arrRut.add(oCombo);
                        iPos = iPos + 1;
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                adapRut = new IncilinAdapter(this, arrRut);
                spRut.setAdapter(adapRut);
                spRut.setSelection(0);
            }
        } catch (Exception e) {
            Aviso("Error cargando rutas");
        }
    }


    private void CargaSpVisita()
    {
        // Frequency labels for SelCli mode 3; Semanal is selected first.
        ArrFrecu.addAll(Arrays.asList(pcFrecu));                                                          // Desarma en array
        FrecuAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrFrecu);    // Carga
        FrecuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFrecu.setAdapter(FrecuAdapter);
        spFrecu.setSelection(0);
    }

    private void cargarspMotivo()
    {
        String cQuery, cCod, cNom;
        int iPos = 0;
        int iNum = 0;
        try {
            Cursor rdr;
            // Only motives of type 1, highest code first, so the highest code is the default
            // selection.
            cQuery = "SELECT * FROM MOTISITU WHERE fcMtvTipo = '1' ORDER BY fiMtvCod DESC";
            rdr = db.rawQuery(cQuery, null);
            // Cleared before refilling so a second load does not duplicate entries.
            arrMotivo.clear();
            if (rdr.moveToFirst()) {
                do {
                    cCod = rdr.getString(0);
                    cNom = rdr.getString(1);

                    oCombo = new Combo(cCod, cNom.trim());
                    arrMotivo.add(oCombo);
                    iPos = iPos + 1;
                    iNum = iNum + 1;
                } while (rdr.moveToNext());
            }

            rdr.close();
            adapMotivo = new IncilinAdapter(this, arrMotivo);
            spMotivo.setAdapter(adapMotivo);
            spMotivo.setSelection(0);
        } catch (Exception e) {
            Aviso("Error cargando motivos");
        }
    }


    private void CargaSpForpa()
    {
        String cCod;
        String cNom;
        int iPos = 0;
        int iForPago;

        int iPosSpinner;
        try {
            String cQuery = "SELECT ForPago.fiFopCodigo, ForPago.fcFopNombre FROM ForPago ORDER BY ForPago.fiFopCodigo";

            // The placeholder "000" entry sits at position 0 before any table row.
            iPosSpinner = iPos;
            oCombo = new Combo("000", "Sin forma de pago");
            arrForpa.add(oCombo);
            iPos = iPos + 1;

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    arrForpa.add(oCombo);
                    iPos = iPos + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adapForpa = new IncilinAdapter(this, arrForpa);
            spFormaPago.setAdapter(adapForpa);
            spFormaPago.setSelection(iPosSpinner);

            // Buscamos forma de pago por defecto de la empresa
            iForPago = StringToInteger(oGeneral.getVarios().substring(5, 8));
            if (iForPago != 0) {
                spFormaPago.setSelection(0);
                for (int i = 0; i < arrForpa.size(); i++) {
                    if (StringToInteger(arrForpa.get(i).getCod()) == iForPago) {
                        spFormaPago.setSelection(i);
                        break;
                    }
                }

            } else {
                // Without a company default, an entry named exactly CONTADO is chosen; otherwise
                // the placeholder stays.
                spFormaPago.setSelection(0);
                for (int i = 0; i < arrForpa.size(); i++) {
                    if (arrForpa.get(i).getNom().trim().equals("CONTADO")) {
                        spFormaPago.setSelection(i);
                        break;
                    }
                }
            }
            // The agent may change the payment method only when character 5 of getCAM() is not
            // "0".
            if (!oAgente.getCAM().substring(5, 6).equals("0")) {
                spFormaPago.setEnabled(true);
            } else {
                spFormaPago.setEnabled(false);
            }

        } catch (Exception e) {
            Aviso("Error cargando Forma Pago");
            spFormaPago.setVisibility(View.GONE);
        }
    }


    private boolean RecEquiv(int iCod)
    {
        boolean lRes = false;
        // Returns true when any regime row with that code has "1" in column 6; GrabarCliente uses
        // it to refuse such regimes for detall clients.
        String cQuery = "SELECT * FROM REGIMEN WHERE Regimen.fiRegCod = " + iCod;
        Cursor rdr1 = db.rawQuery(cQuery, null);
        if (rdr1.moveToFirst()) {
            do {
                if (rdr1.getString(6).trim().equals("1")) {
                    lRes = true;
                }
            } while (rdr1.moveToNext());
        }
        rdr1.close();
        return lRes;
    }


    /**
     * Parses a trimmed code as an int and returns 0 for anything that does not parse; a comma is
     * turned into a dot first, so "1,5" also gives 0.
     */
    private int StringToInteger(String cValor)
    {
        try {
            int iValor = 0;
            iValor = Integer.parseInt(cValor.trim().replace(",", "."));
            return iValor;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }


    /**
     * Truncates toward zero to the given decimals: Trunca(2, 3.14159f) gives 314 / 100 = 3.14, and
     * Trunca(0, 1.4f) gives 1.
     */
    public float Trunca(int numeroDecimales, float numero)
    {
        int iPor = 1;
        float dRes = 0;
        if (numeroDecimales == 0 || numeroDecimales == 0) {
            dRes = (int) numero;
        } else {
            for (int i = 0; i < numeroDecimales; i++) {
                iPor = iPor * 10;
            }
            int entero = (int) (iPor * numero);
            dRes = entero / (float) iPor;
        }

        return dRes;
    }


    /**
     * Runs a single ping and treats exit status 0 as online; any exception gives false.
     */
    public Boolean isOnlineNet()
    {
        try {
            Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.es");
            int val = p.waitFor();
            boolean reachable = (val == 0);
            return reachable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Shows a non-cancellable message with one button and returns at once; callers that must stop
     * return right after calling it.
     */
    public void Aviso(String cMensaje)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Blocks on a yes/no dialog; Sí abandons the data and exits with RESULT_CANCELED, No keeps the
     * form open.
     */
    private void Avisar()
    {
        DialogoAviso("Nuevo cliente", "¿Confirma abandonar datos?", "", true,
                true, false, false);
        if (plResul) {
            plSwFR = false;
            Salida();
        }
    }


    /**
     * Shows a custom dialog with either Sí/No or a single Aceptar button. With lParada it runs a
     * nested Looper.loop, so the call only returns after a button is pressed and plResul is set.
     * For the single-button form, lGrabaCli saves locally and lSalida closes the screen.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2,
                             boolean lYesNo, boolean lParada, boolean lSalida, boolean lGrabaCli)
    {
        if (lYesNo) {
            // The handler's callback throws on purpose; the exception unwinds the nested
            // Looper.loop below, and its catch lets DialogoAviso return to the caller.
            handler = new android.os.Handler(new android.os.Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);

        final TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        final TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        final TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        final LinearLayout lybtYN, lybtAcep;
        lybtYN = customDialog.findViewById(R.id.lyBtYN);
        lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);

        final Button btNo = customDialog.findViewById(R.id.btNo);
        final Button btSi = customDialog.findViewById(R.id.btSi);
        final Button btAceptar = customDialog.findViewById(R.id.btAceptar);

        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);

        LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        // lYesNo chooses which button row is visible.
        if (!lYesNo) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }

        btNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sí and No set plResul before posting the message that ends the wait, so the
                // caller reads the new answer.
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        // Aceptar runs the optional local save first, then the optional exit; FinalErrorAltaCli
        // uses the save and FinalCorrectoRecibeCli the exit.
        btAceptar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                customDialog.dismiss();
                if (lGrabaCli) {
                    GrabarCliente(false);
                }
                if (lSalida) {
                    Salida();
                }
            }
        });

        customDialog.show();
        // Without lParada the dialog is shown and the method returns at once.
        if (lParada) {
            // Espera bloqueante hasta que el handler lanza la excepción al pulsar Sí o No
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }


    /**
     * Opens FrmMapaRuta with one point built from the form address and the current coordinates;
     * the map screen receives the four lists.
     */
    public void MostrarMapa(boolean lcoordOLD)
    {
        Intent i = new Intent(this, FrmMapaRuta.class);
        ArrayList<String> PuntosRuta;
        ArrayList<String> ClientesRuta;
        ArrayList<String> GPSLatitud;
        ArrayList<String> GPSLongitud;

        String lcDirMapa = "", lcPais, cDirCli, cPob, cCodPos, cNomComercial, cNum, cSig;
        String lcLatitud, lcLongitud, cProv;

        try {
            PuntosRuta = new ArrayList<String>();
            ClientesRuta = new ArrayList<String>();
            GPSLatitud = new ArrayList<String>();
            GPSLongitud = new ArrayList<String>();
            // The country name is fixed and joined into the address text.
            lcPais = "ESPAÑA";


            cDirCli = etDir.getText().toString().trim();
            oCombo = (Combo) spSiglas.getSelectedItem();
            cSig = oCombo.getCod();
            cNum = etNum.getText().toString().trim();
            cPob = etPob.getText().toString().trim();
            cProv = etProv.getText().toString().trim();
            cCodPos = etCodpo.getText().toString().trim();
            cNomComercial = etCom.getText().toString().trim();


            lcLatitud = String.valueOf(pdLatitudNEW);
            lcLongitud = String.valueOf(pdLongitudNEW);


            if (!cDirCli.trim().equals("")) {
                // Example: sigla CL, street MAYOR, number 5, town and province MADRID, postal code
                // 28001 give "CL MAYOR 5,MADRID,MADRID,ESPAÑA 28001".
                lcDirMapa = cSig + " " + cDirCli + " " + cNum + "," + cPob + "," + cProv + "," + lcPais + " " + cCodPos;
            }

            // Without a street the lists stay empty, so the map receives no point.
            if (!lcDirMapa.trim().equals("")) {
                PuntosRuta.add(lcDirMapa);
                ClientesRuta.add(cNomComercial);
                GPSLatitud.add(lcLatitud);
                GPSLongitud.add(lcLongitud);
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("LocGPS", PuntosRuta);
            bundle.putStringArrayList("NomClien", ClientesRuta);
            bundle.putStringArrayList("GPSLatitud", GPSLatitud);
            bundle.putStringArrayList("GPSLongitud", GPSLongitud);
            i.putExtras(bundle);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the current GPS position and starts reverse geocoding; does nothing when ServGPS is
     * null or has no location.
     */
    protected void ObtenerDireccion()
    {
        if (ServGPS != null) {

            if (ServGPS.canGetLocation()) {
                pdLatitudNEW = ServGPS.getLatitude();
                pdLongitudNEW = ServGPS.getLongitude();
                // A latitude of 0 is taken as no fix: the map button and coordinate fields are
                // left as they were, though geocoding still runs.
                if (pdLatitudNEW != 0) {
                    btGPSNEW.setEnabled(true);
                    etlong.setEnabled(false);
                    etlong.setText(String.valueOf(pdLongitudNEW));
                    etlat.setEnabled(false);
                    etlat.setText(String.valueOf(pdLatitudNEW));

                }
                Toast.makeText(this, "Lat: " + String.valueOf(pdLatitudNEW).toString() + ", Long: " + String.valueOf(pdLongitudNEW).toString(), Toast.LENGTH_LONG).show();
                new Hilo().execute();
            }
        }
    }


    /**
     * Written by Hilo on its background thread and read in its onPostExecute, which runs after the
     * background step has finished.
     */
    JSONObject jsonObject;
    private ImageButton btGPSNEW;
    private Button btGPS;
    private Button btOk;
    private Spinner spFormaPago;


    /**
     * Reverse geocodes pdLatitudNEW and pdLongitudNEW with the maps geocoding service and hands
     * the JSON answer to getCityAddress.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // Geocodificación inversa a partir de latitud y longitud
            String urlBase = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + pdLatitudNEW + "," + pdLongitudNEW + MdShared.API_GEOLOCALIZA;
            HttpGet httpGet = new HttpGet(urlBase);
            httpGet.setHeader("content-type", "application/json; charset=ISO-8859-1");

            HttpClient client = new DefaultHttpClient();
            HttpResponse resp;
            StringBuilder stringBuilder = new StringBuilder();

            try {
                resp = client.execute(httpGet);
                HttpEntity entity = resp.getEntity();
                InputStream stream = entity.getContent();
                int b;
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        stream, "UTF-8"));
                // The body is read one character at a time into stringBuilder.
                while ((b = br.read()) != -1) {
                    stringBuilder.append((char) b);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            // Network errors leave the builder empty, the parse fails and jsonObject stays an
            // empty object, so getCityAddress finds no results and leaves the form as it is.
            jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread, so filling the views here is allowed.
         */
        @Override
        protected void onPostExecute(Integer bytes)
        {
            // Rellena la dirección con la respuesta recibida
            getCityAddress(jsonObject);
        }
    }


    /**
     * Fills street, number, postal code, town and province from the first geocoding result and
     * picks a sigla from the street name. Returns the joined address, or null when there are no
     * results or parsing fails.
     */
    protected String getCityAddress(JSONObject result)
    {
        JSONArray address_components, types, results;
        JSONObject address_component;
        String numero = "", calle = "", poblacion = "", provincia = "", codpos = "", totdir = "";
        results = new JSONArray();
        int iPos;

        if (result.has("results")) {
            try {
                results = result.getJSONArray("results");
                if (results.length() > 0) {
                    // Only the first result is used.
                    address_components = results.getJSONObject(0).getJSONArray("address_components");
                    for (int i = 0; i < address_components.length(); i++) {
                        address_component = address_components.getJSONObject(i);
                        types = address_component.getJSONArray("types");

                        // A component can have several types; each loop keeps the long_name when
                        // one of them matches, and a later component of the same type overwrites
                        // an earlier one.
                        for (int j = 0; j < types.length(); j++) if (types.getString(j).equals("street_number")) {
                            numero = address_component.getString("long_name");
                        }

                        for (int j = 0; j < types.length(); j++) if (types.getString(j).equals("route")) {
                            calle = address_component.getString("long_name");

                        }
                        for (int j = 0; j < types.length(); j++) if (types.getString(j).equals("locality")) {
                            poblacion = address_component.getString("long_name");
                        }
                        for (int j = 0; j < types.length(); j++)
                            if (types.getString(j).equals("administrative_area_level_2")) {
                                provincia = address_component.getString("long_name");
                            }
                        for (int j = 0; j < types.length(); j++) if (types.getString(j).equals("postal_code")) {
                            codpos = address_component.getString("long_name");
                        }
                    }
                    // totdir is only the return value; the views are filled separately below.
                    totdir = calle + " " + numero + " " + poblacion + " " + provincia + " " + codpos;

                    String cSigBus = "";

                    // Checks run in a fixed order and the last matching word wins: "Calle de la
                    // Plaza" first sets CL and then PZ.
                    if (calle != null) {
                        if (calle.indexOf("Calle") != -1 || calle.indexOf("Carrer") != -1) {
                            cSigBus = "CL";
                        }
                        if (calle.indexOf("Plaza") != -1 || calle.indexOf("Plaça") != -1) {
                            cSigBus = "PZ";
                        }
                        if (calle.indexOf("Avenida") != -1 || calle.indexOf("Avinguda") != -1) {
                            cSigBus = "AV";
                        }
                        if (calle.indexOf("Poligono") != -1 || calle.indexOf("Polígon") != -1) {
                            cSigBus = "PG";
                        }
                        if (calle.indexOf("Travesia") != -1 || calle.indexOf("Travessia") != -1) {
                            cSigBus = "TR";
                        }
                        if (calle.indexOf("Carretera") != -1) {
                            cSigBus = "CR";
                        }
                        if (calle.indexOf("Paseo") != -1 || calle.indexOf("Passeig") != -1) {
                            cSigBus = "PS";
                        }
                        if (calle.indexOf("Camino") != -1 || calle.indexOf("Camí") != -1) {
                            cSigBus = "CM";
                        }
                        if (calle.indexOf("Autopista") != -1) {
                            cSigBus = "AT";
                        }
                        if (calle.indexOf("Glorieta") != -1) {
                            cSigBus = "GL";
                        }
                        // The sigla is selected only if its code exists in the loaded SIGLAS list.
                        if (!cSigBus.equals("")) {
                            for (int i = 0; i < adapSiglas.getCount(); i++) {
                                if (adapSiglas.getCodigo(i).toString().trim().equals(cSigBus)) {
                                    piPosSiglas = i;
                                    spSiglas.setSelection(i);
                                }
                            }
                        }
                    }
                    if (calle != null) {
                        // Drops the first word of the street, keeping the space: "Calle Mayor"
                        // becomes " Mayor" and is shown as " MAYOR".
                        iPos = calle.indexOf(" ");
                        if (iPos > 0) {
                            calle = calle.substring(iPos);
                        }
                    } else {
                        calle = "";
                    }

                    etDir.setText(calle.toUpperCase());
                    etNum.setText(numero);
                    etCodpo.setText(codpos);
                    etPob.setText(poblacion.toUpperCase());
                    etProv.setText(provincia.toUpperCase());

                    // The coordinate fields become visible only after a successful geocoding.
                    etlat.setVisibility(View.VISIBLE);
                    lbllat.setVisibility(View.VISIBLE);
                    etlong.setVisibility(View.VISIBLE);
                    lbllon.setVisibility(View.VISIBLE);
                    return totdir;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached when the response has no results entry or parsing throws.
        return null;
    }


    /**
     * Checking detall clears and disables the CIF field; unchecking enables it again without
     * restoring the old text.
     */
    class myCheckBoxChnageClicker implements CheckBox.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (buttonView == chkDetall) {
                if (isChecked) {
                    etCif.setText("");
                    etCif.setEnabled(false);
                } else {
                    etCif.setEnabled(true);
                }
            }
        }
    }


    /**
     * Attaches the motive listener that links an existing client when 997 is chosen and clears
     * copied data when leaving it.
     */
    private void EventosSpinner()
    {
        // EVENTO PARA MOTIVOS
        spMotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int iPos, long l)
            {
                String cCodMoti;
                oCombo = (Combo) spMotivo.getSelectedItem();
                cCodMoti = oCombo.getCod();
                // Motive 997 on a new client means an existing client (pcFRCod/piFRDe from the
                // launcher) is being replaced. Its data is copied in and it becomes the baja
                // client, unless ComprobarCli reports it already in baja. An edited row keeps its
                // 997 link; any other motive clears the baja link.
                if (cCodMoti.trim().equals("997") && piSiModifi != 1) {
                    spReg.setEnabled(true);
                    // Comprobamos que no haya sido dado de baja
                    if (!gestorNueCli.ComprobarCli(pcFRCod, piFRDe)) {
                        BuscarCliente(pcFRCod, piFRDe, piFRruta);
                        if (pcFRCodBaja.trim().equals("")) {
                            pcFRCodBaja = pcFRCod;
                            piFRDeBaja = piFRDe;
                        }
                    } else {
                        Aviso("Cliente " + pcFRCod.trim() + " ya esta en baja");
                    }
                } else if (!cCodMoti.trim().equals("997")) {
                    pcFRCodBaja = "";
                    piFRDeBaja = 0;

                }
                // Only a change away from 997 clears the form, so switching between other motives
                // keeps the typed data; piMotiAnte starts empty, so the first call never clears.
                if (piMotiAnte.trim().equals("997") && !cCodMoti.trim().equals("997")) {
                    etNomF.setText("");
                    etCom.setText("");
                    etCif.setText("");
                    etTac.setText("");
                    etNum.setText("");
                    etDir.setText("");
                    etCodpo.setText("");
                    etlat.setText("");
                    etlong.setText("");
                    etPob.setText("");
                    etProv.setText("");
                    etTlf.setText("");
                    etEmail.setText("");
                    etMinMAper.setText("");
                    etMinMCier.setText("");
                    etMinTAper.setText("");
                    etMinTCier.setText("");
                    etHoraMAper.setText("");
                    etHoraMCier.setText("");
                    etHoraTAper.setText("");
                    etHoraTCier.setText("");
                }
                // Remembered for the next selection to detect a change away from 997.
                piMotiAnte = cCodMoti;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }


    /**
     * Sets up the time fields: two-digit padding on focus change, the Enter order through the
     * fields, and watchers that show the accept button.
     */
    private void EventosEditText()
    {

        etHoraMAper.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                // A non-empty value is padded to two digits, "7" becomes "07"; text that is not an
                // integer would make parseInt throw.
                if (!etHoraMAper.getText().toString().equals("")) {
                    String pcHoraMAper = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etHoraMAper.getText().toString()));
                    etHoraMAper.setText(pcHoraMAper);
                }
                if (hasFocus) {
                    etHoraMAper.selectAll();
                }
            }
        });


        etMinMAper.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!etMinMAper.getText().toString().equals("")) {
                    String pcMinMAper = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etMinMAper.getText().toString()));
                    etMinMAper.setText(pcMinMAper);
                }
                if (hasFocus) {
                    etMinMAper.selectAll();
                }
            }
        });


        etHoraMCier.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!etHoraMCier.getText().toString().equals("")) {
                    String pcHoraMCier = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etHoraMCier.getText().toString()));
                    etHoraMCier.setText(pcHoraMCier);
                }
                if (hasFocus) {
                    etHoraMCier.selectAll();
                }
            }
        });


        etMinMCier.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!etMinMCier.getText().toString().equals("")) {
                    String pcMinMCier = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etMinMCier.getText().toString()));
                    etMinMCier.setText(pcMinMCier);
                }
                if (hasFocus) {
                    etMinMCier.selectAll();
                }
            }
        });


        etHoraTAper.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!etHoraTAper.getText().toString().equals("")) {
                    String pcHoraTAper = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etHoraTAper.getText().toString()));
                    etHoraTAper.setText(pcHoraTAper);
                }
                if (hasFocus) {
                    etHoraTAper.selectAll();
                }
            }
        });


        etMinTAper.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!etMinTAper.getText().toString().equals("")) {
                    String pcMinTAper = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etMinTAper.getText().toString()));
                    etMinTAper.setText(pcMinTAper);
                }
                if (hasFocus) {
                    etMinTAper.selectAll();
                }
            }
        });


        etHoraTCier.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!etHoraTCier.getText().toString().equals("")) {
                    String pcHoraTCier = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etHoraTCier.getText().toString()));
                    etHoraTCier.setText(pcHoraTCier);
                }
                if (hasFocus) {
                    etHoraTCier.selectAll();
                }
            }
        });


        etMinTCier.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!etMinTCier.getText().toString().equals("")) {
                    String pcMinTCier = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etMinTCier.getText().toString()));
                    etMinTCier.setText(pcMinTCier);
                }
                if (hasFocus) {
                    etMinTCier.selectAll();
                }
            }
        });


        // Enter moves through the fields in order: email, then each hour and minute pair from
        // morning opening to afternoon closing.
        etEmail.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int KeyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)) {
                    etHoraMAper.requestFocus();
                    return true;
                }
                return false;
            }
        });


        etHoraMAper.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int KeyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)) {
                    etMinMAper.requestFocus();
                    return true;
                }
                return false;
            }
        });

        etMinMAper.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int KeyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)) {
                    etHoraMCier.requestFocus();
                    return true;
                }
                return false;
            }
        });

        etHoraMCier.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int KeyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)) {
                    etMinMCier.requestFocus();
                    return true;
                }
                return false;
            }
        });

        etMinMCier.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int KeyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)) {
                    etHoraTAper.requestFocus();
                    return true;
                }
                return false;
            }
        });

        etHoraTAper.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int KeyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)) {
                    etMinTAper.requestFocus();
                    return true;
                }
                return false;
            }
        });

        etMinTAper.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int KeyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)) {
                    etHoraTCier.requestFocus();
                    return true;
                }
                return false;
            }
        });

        etHoraTCier.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int KeyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)) {
                    etMinTCier.requestFocus();
                    return true;
                }
                return false;
            }
        });

        etMinTCier.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int KeyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)) {
                    // After the last minute field focus goes back to the fiscal name, or to the
                    // trade name when the fiscal name is disabled.
                    if (etNomF.isEnabled()) {
                        etNomF.requestFocus();
                    } else {
                        etCom.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // Each time field shows the accept button on any change once piFoco is 1.
        etHoraMAper.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence string, int start, int before, int count)
            {

            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count)
            {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                }
            }
        });
        etMinMAper.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence string, int start, int before, int count)
            {

            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count)
            {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                }
            }
        });

        etHoraMCier.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence string, int start, int before, int count)
            {

            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count)
            {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                }
            }
        });
        etMinMCier.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence string, int start, int before, int count)
            {

            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count)
            {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                }
            }
        });

        etHoraTAper.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence string, int start, int before, int count)
            {

            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count)
            {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                }
            }
        });
        etMinTAper.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence string, int start, int before, int count)
            {

            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count)
            {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                }
            }
        });

        etHoraTCier.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence string, int start, int before, int count)
            {

            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count)
            {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                }
            }
        });
        etMinTCier.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence string, int start, int before, int count)
            {

            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count)
            {
                if (piFoco == 1) {
                    btOk.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Copies an existing CLIENTES row into the form for the 997 motive: texts, spinner selections,
     * visit days and frequency from its route, email and coordinates, then the opening hours.
     */
    private void BuscarCliente(String cCodigo, int iDe, int iruta)
    {
        try {
            // The client is looked up by code and DE, with DE passed as text.
            oCliente = gestorCLI.leeCliente(cCodigo, String.valueOf(iDe));
            if (oCliente != null) {

                etNomF.setText(oCliente.getNomFis().toUpperCase());
                etCom.setText(oCliente.getNomCom().toUpperCase());
                etTac.setText(oCliente.getPersona().toUpperCase());
                etDir.setText(oCliente.getDomicilio().toUpperCase());
                etPob.setText(oCliente.getPoblacion().toUpperCase());
                etCodpo.setText(oCliente.getCodPos());
                etProv.setText(oCliente.getProvincia().toUpperCase());
                etCif.setText(oCliente.getCif());
                etTlf.setText(oCliente.getTelefono1());

                // Same first-match search as CargaDatos: the index of the matching code becomes
                // the selection.
                boolean lYa = false;
                int iPos = 0, NumElem = 0;
                NumElem = arrReg.size();
                for (int i = 0; i < NumElem; i++) {
                    if (!lYa) {
                        Combo o = arrReg.get(i);
                        if (oCliente.getRegimen() == StringToInteger(o.getCod())) {
                            spReg.setSelection(iPos);
                            lYa = true;
                        } else {
                            iPos++;
                        }
                    }
                }

                if (oCliente.getTarifa() == 1) {
                    spTar.setSelection(0);
                }
                if (oCliente.getTarifa() == 2) {
                    spTar.setSelection(1);
                }
                if (oCliente.getTarifa() == 3) {
                    spTar.setSelection(2);
                }
                if (oCliente.getTarifa() == 4) {
                    spTar.setSelection(3);
                }
                if (oCliente.getTarifa() == 5) {
                    spTar.setSelection(4);
                }
                if (oCliente.getTarifa() == 6) {
                    spTar.setSelection(5);
                }
                spTipDoc.setSelection(oCliente.getTipoFac());

                // Seleccionamos la ruta
                if (piFRruta != 0) {
                    lYa = false;
                    iPos = 0;
                    NumElem = arrRut.size();
                    for (int i = 0; i < NumElem; i++) {
                        if (!lYa) {
                            Combo o = arrRut.get(i);
                            if (piFRruta == StringToInteger(o.getCod())) {
                                spRut.setSelection(iPos);
                                lYa = true;
                            } else {
                                iPos++;
                            }
                        }
                    }
                }

                // Seleccionamos el estab
                if (oCliente.getEstab() != 0) {
                    lYa = false;
                    iPos = 0;
                    NumElem = arrEstab.size();
                    for (int i = 0; i < NumElem; i++) {
                        if (!lYa) {
                            Combo o = arrEstab.get(i);
                            if (oCliente.getEstab() == StringToInteger(o.getCod())) {
                                spEstab.setSelection(iPos);
                                lYa = true;
                            } else {
                                iPos++;
                            }
                        }
                    }
                }

                if (oCliente.getForPag() != 0) {
                    lYa = false;
                    iPos = 0;
                    NumElem = arrForpa.size();
                    for (int i = 0; i < NumElem; i++) {
                        if (!lYa) {
                            Combo o = arrForpa.get(i);
                            if (oCliente.getForPag() == StringToInteger(o.getCod())) {
                                spFormaPago.setSelection(iPos);
                                lYa = true;
                            } else {
                                iPos++;
                            }
                        }
                    }
                }

                // Seleccionamos la Sigla
                lYa = false;
                iPos = 0;
                NumElem = arrSiglas.size();
                for (int i = 0; i < NumElem; i++) {
                    if (!lYa) {
                        Combo o = arrSiglas.get(i);
                        if (oCliente.getSigla().trim().equals(o.getCod().toString().trim())) {
                            spSiglas.setSelection(iPos);
                            lYa = true;
                        } else {
                            iPos++;
                        }
                    }
                }

                // Days and frequency come from the client's entry on that route; no entry leaves
                // the checkboxes and frequency unchanged.
                oOrdRutas = gestorOrdRut.Frecuencia(cCodigo, iDe, iruta);
                if (oOrdRutas != null) {
                    if (!oOrdRutas.getcDias().trim().equals("")) {
                        if (oOrdRutas.getcDias().substring(0, 1).equals("1")) {
                            chKL.setChecked(true);
                        }
                        if (oOrdRutas.getcDias().substring(1, 2).equals("1")) {
                            chKM.setChecked(true);
                        }
                        if (oOrdRutas.getcDias().substring(2, 3).equals("1")) {
                            chKX.setChecked(true);
                        }
                        if (oOrdRutas.getcDias().substring(3, 4).equals("1")) {
                            chKJ.setChecked(true);
                        }
                        if (oOrdRutas.getcDias().substring(4, 5).equals("1")) {
                            chKV.setChecked(true);
                        }
                        if (oOrdRutas.getcDias().substring(5, 6).equals("1")) {
                            chKS.setChecked(true);
                        }
                        if (oOrdRutas.getcDias().substring(6, 7).equals("1")) {
                            chKD.setChecked(true);
                        }
                    }
                    if (oOrdRutas.getcFreq().trim().equals("Semana")) {
                        spFrecu.setSelection(0);
                    }
                    if (oOrdRutas.getcFreq().trim().equals("Qui(I)")) {
                        spFrecu.setSelection(1);
                    }
                    if (oOrdRutas.getcFreq().trim().equals("Qui(P)")) {
                        spFrecu.setSelection(2);
                    }
                    if (oOrdRutas.getcFreq().trim().equals("Men(1)")) {
                        spFrecu.setSelection(3);
                    }
                    if (oOrdRutas.getcFreq().trim().equals("Men(2)")) {
                        spFrecu.setSelection(4);
                    }
                    if (oOrdRutas.getcFreq().trim().equals("Men(3)")) {
                        spFrecu.setSelection(5);
                    }
                    if (oOrdRutas.getcFreq().trim().equals("Men(4)")) {
                        spFrecu.setSelection(6);
                    }
                    if (oOrdRutas.getcFreq().trim().equals("Tri(1)")) {
                        spFrecu.setSelection(7);
                    }
                    if (oOrdRutas.getcFreq().trim().equals("Tri(2)")) {
                        spFrecu.setSelection(8);
                    }
                    if (oOrdRutas.getcFreq().trim().equals("Tri(3)")) {
                        spFrecu.setSelection(9);
                    }
                }
                etNum.setText(oCliente.getNumero());
                // The email is read through GestorNuevoCli, not from the client row.
                String cEmail = gestorNueCli.LeeEmail(cCodigo, iDe);
                etEmail.setText(cEmail);

                // Filling the coordinate fields lets GrabarCliente parse them without a GPS read.
                etlat.setText(String.valueOf(oCliente.getGPSLatEnt()));
                etlong.setText(String.valueOf(oCliente.getGPSLonEnt()));
            }

            // The first two characters are the hour; minutes are set only for four-character
            // values, so "0930" gives "09" and "30".
            if (!(oCliente.getcMAper() == null || oCliente.getcMAper().trim().equals(""))) {
                etHoraMAper.setText(oCliente.getcMAper().toString().substring(0, 2));
                if (oCliente.getcMAper().trim().length() == 4) {
                    etMinMAper.setText(oCliente.getcMAper().toString().substring(2, 4));
                }
            }
            if (!(oCliente.getcMCier() == null || oCliente.getcMCier().trim().equals(""))) {
                etHoraMCier.setText(oCliente.getcMCier().toString().substring(0, 2));
                if (oCliente.getcMCier().trim().length() == 4) {
                    etMinMCier.setText(oCliente.getcMCier().toString().substring(2, 4));
                }
            }
            if (!(oCliente.getcTAper() == null || oCliente.getcTAper().trim().equals(""))) {
                etHoraTAper.setText(oCliente.getcTAper().toString().substring(0, 2));
                if (oCliente.getcTAper().trim().length() == 4) {
                    etMinTAper.setText(oCliente.getcTAper().toString().substring(2, 4));
                }
            }
            if (!(oCliente.getcTCier() == null || oCliente.getcTCier().trim().equals(""))) {
                etHoraTCier.setText(oCliente.getcTCier().toString().substring(0, 2));
                if (oCliente.getcTCier().trim().length() == 4) {
                    etMinTCier.setText(oCliente.getcTCier().toString().substring(2, 4));
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "BuscarCliente() " + e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Writes one audit row for a saved new client; the incident code depends on whether the
     * selected motive is 997. GrabarCliente passes the new NUEVOCLI index in the iCentro argument
     * and the emitter in iEmisor.
     */
    private void MarcarAuditoria(int iRuta, int iOrden,
                                 String cPedido, String cSerie, int iCentro, int iEmisor,
                                 float dNumero)
    {

        int iInc, iMen1;
        String cMen1, cMen3 = "";
        float dMen2;
        String cCodMoti;

        oCombo = (Combo) spMotivo.getSelectedItem();
        cCodMoti = oCombo.getCod();
        // Motive 997 uses code 965 and adds a fixed text; every other motive uses 973 without it.
        if (!cCodMoti.trim().equals("997")) {
            iInc = 973;

            cMen1 = "NUEVO CLIE";
            iMen1 = 0;


            dMen2 = 0;
        } else {
            iInc = 965;
            dMen2 = 0;
            cMen1 = "NUEVO CLIE";
            iMen1 = 0;

            cMen3 = "ALTA POR CAMBIO FISCAL";

        }

        try {
            // With a usable location the row also stores the current latitude and longitude;
            // otherwise the plain audit row is written.
            if (ServGPS != null && ServGPS.canGetLocation()) {
                gestorAUDIGPS.Graba(iInc, cMen1, iMen1, iRuta,
                        iOrden, cPedido, cSerie, iCentro, iEmisor, dNumero,
                        oGeneral.getAge(), dMen2, cMen3,
                        ServGPS.getLatitude(),
                        ServGPS.getLongitude());

            } else
                gestorAUDI.Graba(iInc, cMen1, iMen1, iRuta,
                        iOrden, cPedido, cSerie, iCentro, iEmisor, dNumero,
                        oGeneral.getAge(), dMen2, cMen3
                );

        } catch (Exception e) {
            // A failed audit write is only printed; the client row already written stays.
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }


    @Override
    protected void onResume()
    {

        super.onResume();
    }


    /**
     * Returns true only when both location permissions are already granted; otherwise it starts
     * the request and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean PermisoUbicacion()
    {
        boolean lOk;
        if ((ActivityCompat.checkSelfPermission(this, permissions[0]) ==
                PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, permissions[1]) ==
                        PackageManager.PERMISSION_GRANTED)) {
            lOk = true;
        } else {
            lOk = false;
            ActivityCompat.requestPermissions(this, permissions, MULTIPLE_PERMISSIONS_REQUEST_CODE);
        }
        return lOk;
    }


    /**
     * Enables the GPS button only when both permissions were granted; a refusal disables it and
     * shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_REQUEST_CODE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    btGPS.setEnabled(true);
                } else {
                    btGPS.setEnabled(false);
                    Toast.makeText(this, " No tienes Permisor ubicacion", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }


    /**
     * Opens FrmMensaje with three text lines; request code 0 is not handled on return.
     */
    private void PantallaMensaje(String cTitulo, String cTv1, String cTv2, String cTv3)
    {
        Intent i = new Intent(this, FrmMensaje.class);
        i.putExtra("titulo", cTitulo);
        i.putExtra("tv1", cTv1);
        i.putExtra("tv2", cTv2);
        i.putExtra("tv3", cTv3);
        i.putExtra("Ventana", "FrmNuevoCli");
        startActivityForResult(i, 0);
    }


    /**
     * Sleeps the calling thread, which is a background thread in both CIF tasks; 2 seconds become
     * 2000 ms. An interrupt restores the interrupted flag and ends the wait early.
     */
    private void esperarXsegundos(int segundos)
    {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }


    // _______.ASYNCTASK VERIFICAR CIF EN AEAT
    private class CIFWebService extends AsyncTask<String, Integer, Integer>
    {
        /**
         * First step of the CIF check: calls pWSExisteCIF with the CIF and fiscal name, stores the
         * message, CIF and name it returns, and starts pWSCifExiTera on success.
         */
        String pcWSCif, pcWSNomf;


        @Override
        protected void onPreExecute()
        {
            // The progress dialog stays up across both tasks; the second one dismisses it.
            progress.setTitle("Conectando Web Service");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

            // View values are read here on the main thread, because doInBackground must not touch
            // the views.
            pcWSCif = etCif.getText().toString();
            pcWSNomf = etNomF.getText().toString();
        }


        @Override
        protected Integer doInBackground(String... cTexto)
        {
            // ____________________   Llamada al WS
            request = new SoapObject(MdShared.NAMESPACE, "pWSExisteCIF");
            esperarXsegundos(1);

            request.addProperty("pcCIF", pcWSCif);
            request.addProperty("pcNom", pcWSNomf);

            // SOAP 1.1 envelope without .NET encoding; bodyIn is set to true only as a starting
            // value, replaced by the answer.
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;

            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;

            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSExisteCIF", envelope);

                // ____________________________________________ Comprobamos si ha tenido error
                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                    pcAeatMensaje = "";
                    pcAeatCif = "";
                    pcAeatNombre = "";
                    plTiempo = true;
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // Properties 1 to 3 hold message, CIF and name; property 0 is not read.
                    if (result.getClass() == SoapObject.class) {
                        // Leemos lo recibido del WS
                        pcAeatMensaje = result.getProperty(1).toString().trim();
                        pcAeatCif = result.getProperty(2).toString().trim();
                        pcAeatNombre = result.getProperty(3).toString().trim();

                        // ksoap2 shows empty elements as text containing anyType, so such values
                        // are turned into empty strings.
                        if (pcAeatMensaje.trim().contains("anyType")) {
                            pcAeatMensaje = "";
                        }
                        if (pcAeatCif.trim().contains("anyType")) {
                            pcAeatCif = "";
                        }
                        if (pcAeatNombre.trim().contains("anyType")) {
                            pcAeatNombre = "";
                        }

                    } else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault soapFault) {
                plErrWS = true;
                pcErrWS = String.valueOf(soapFault.getMessage());
                soapFault.printStackTrace();
            } catch (Exception e) {
                // Exceptions count as errors only while plTiempo is false.
                if (!plTiempo) {
                    plErrWS = true;
                }
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            // Reset after every call, whatever the outcome.
            androidHttpTransport.reset();
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values)
        {
            int progreso = values[0].intValue();
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(Integer bytes)
        {

            // An error shows the message and closes the progress; otherwise the second service
            // runs with progress still showing.
            if (plErrWS) {
                plErrWS = false;
                Aviso("(Error Web-Service)" + pcErrWS);
                progress.dismiss();
            } else {
                pWSCifExiTera ws2 = new pWSCifExiTera();
                ws2.execute();
            }
        }
    }


    /**
     * Second step of the CIF check: asks pWSCifExiTera whether the CIF exists for the company and
     * delegation, then shows the results of both services.
     */
    private class pWSCifExiTera extends AsyncTask<String, Integer, Integer>
    {
        String pcMensaje, pcWSCif, pcMensaAeat, pcMensaTera;


        @Override
        protected void onPreExecute()
        {
            pcWSCif = etCif.getText().toString();

        }


        @Override
        protected Integer doInBackground(String... cTexto)
        {
            // ____________________   Llamada al WS
            request = new SoapObject(MdShared.NAMESPACE, "pWSCifExiTera");
            esperarXsegundos(1);

            request.addProperty("pcCIF", pcWSCif);
            // Company and delegation come from static fields of FrmStart.
            request.addProperty("piEmp", FrmStart.cshEmpresa);
            request.addProperty("piDel", FrmStart.cshDelegacion);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;

            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;

            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSCifExiTera", envelope);

                // ____________________________________________ Comprobamos si ha tenido error
                if (envelope.bodyIn instanceof SoapFault) {
                    // Here a SoapFault body counts as an error, unlike the first task.
                    plErrWS = true;
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                    pcTeraCod = "";
                    pcTeraCif = "";
                    pcTeraNom = "";
                    plTiempo = true;
                } else {

                    SoapObject result = (SoapObject) envelope.bodyIn;
                    if (result.getClass() == SoapObject.class) {
                        plErrWS = false;
                        pcTeraCod = result.getProperty(1).toString().trim();
                        pcTeraCif = result.getProperty(2).toString().trim();
                        pcTeraNom = result.getProperty(3).toString().trim();

                    } else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault soapFault) {
                plErrWS = true;
                pcErrWS = String.valueOf(soapFault.getMessage());
                soapFault.printStackTrace();
            } catch (Exception e) {
                if (!plTiempo) {
                    plErrWS = true;
                }
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            androidHttpTransport.reset();
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values)
        {
            int progreso = values[0].intValue();
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(Integer bytes)
        {
            // Dismissed first, whatever the outcome, because this task ends the chain.
            progress.dismiss();
            if (plErrWS) {
                plErrWS = false;
                Aviso("(Error Web-Service)" + pcErrWS);
            } else {

                pcMensaje = "";
                pcMensaAeat = pcMensaTera = "";
                // The first service's text is shown unless it is empty or says no answer was
                // received.
                if (!pcAeatMensaje.trim().equals("") && !pcAeatMensaje.trim().equals("No se recibió respuesta de la AEAT")) {
                    if (pcAeatCif.trim().contains("anyType")) {
                        pcAeatCif = "";
                    }
                    if (pcAeatNombre.trim().contains("anyType")) {
                        pcAeatNombre = "";
                    }
                    pcMensaAeat = pcAeatMensaje + "\n " + pcAeatCif + "\n " + pcAeatNombre;
                }

                // The second service's text is shown unless its code is empty or "no existe".
                if (!pcTeraCod.trim().equals("") && !pcTeraCod.trim().equals("no existe")) {
                    if (pcTeraNom.trim().contains("anyType")) {
                        pcTeraNom = "";
                    }
                    pcMensaTera = "   Teragest    \n" + pcTeraCod + "\n " + pcTeraNom + "\n " + pcTeraCif;
                }


                // With no text from either service a non-blocking notice says the CIF does not
                // exist; otherwise FrmMensaje shows both texts.
                if (pcMensaAeat.trim().equals("") && pcMensaTera.trim().equals("")) {
                    DialogoAviso("AVISO", "CIF NO EXISTE EN TERAGEST", "", false,
                            false, false, false);
                } else {
                    PantallaMensaje("Comprobar CIF", pcMensaAeat, pcMensaTera, "");
                }


            }
        }
    }


    // _______.ASYNCTASK Nueva Callada CREACION CLIENTE ONLINE
    private void LlamadaCreaCliOnline(ClienteNuevo oCliNew)
    {
        // Starts the online creation with the session values and the new client; WSAltaCliente
        // reports to FinalCorrectoAltaCli or FinalErrorAltaCli.
        if (progressCliOnline.isShowing()) {
            progressCliOnline.dismiss();
        }
        progressCliOnline.setTitle("Creando Cliente en Teragest....");
        progressCliOnline.setMessage("Por favor espere.......");
        progressCliOnline.setCancelable(false);
        progressCliOnline.setIndeterminate(true);
        progressCliOnline.show();

        WSAltaCliente wsRD;
        // Company and delegation from FrmStart, exercise from General, centre from the agent and
        // emitter from preferences; the two empty strings go in as they are.
        wsRD = new WSAltaCliente(pcShURL, this, Integer.parseInt(FrmStart.cshEmpresa),
                Integer.parseInt(FrmStart.cshDelegacion), oGeneral.getEje(), oAgente.getCentro(),
                Integer.parseInt(pcShEmisor), "", "", oCliNew);
        wsRD.respuestaWS = this;
        wsRD.execute();
    }


    /**
     * After a successful creation, fetches the new client with DE 0 and today's date so it can be
     * stored locally.
     */
    @Override
    public void FinalCorrectoAltaCli(String cCodigoCli)
    {
        progressCliOnline.dismiss();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            String cFecha = sdf.format(new Date());

            LlamadaRecibeCliOnline(cCodigoCli, 0, cFecha);

        } catch (Exception e) {

        }
    }


    /**
     * The dialog's Aceptar runs GrabarCliente(false), so a failed online creation can be saved
     * locally; all checks run again, including the duplicate CIF question.
     */
    @Override
    public void FinalErrorAltaCli(String cMEnsaje)
    {
        progressCliOnline.dismiss();
        DialogoAviso("AVISO", cMEnsaje, "", false, false, false, true);
    }


    // . DEVUELVE TODOS LOS DATOS DEL CLIENTE RECIEN DADO DE ALTA.
    private void LlamadaRecibeCliOnline(String cCodCli, int iDE, String cFecha)
    {
        // Starts WSEnvioCliente for the newly created code; the answer arrives in
        // FinalCorrectoRecibeCli or FinalErrorRecibeCli.
        if (progressCliOnline.isShowing()) {
            progressCliOnline.dismiss();
        }
        progressCliOnline.setTitle("Recibiendo cliente ....");
        progressCliOnline.setMessage("Por favor espere.......");
        progressCliOnline.setCancelable(false);
        progressCliOnline.setIndeterminate(true);
        progressCliOnline.show();

        WSEnvioCliente wsRD;
        wsRD = new WSEnvioCliente(pcShURL, this, Integer.parseInt(FrmStart.cshEmpresa), Integer.parseInt(FrmStart.cshDelegacion),
                cCodCli, (iDE), cFecha, oGeneral.getEje());

        wsRD.respuestaWS = this;
        wsRD.execute();
    }


    /**
     * Stores the returned client in CLIENTES, then marks the online creation so Salida returns its
     * code. The dialog's Aceptar closes the screen.
     */
    @Override
    public void FinalCorrectoRecibeCli(String fcCliCod, int fiCliDE, String fcCliNomFis, String fcCliNomCom, String fcCliPers, String fcCliCif,
                                       String fcCliSig, String fcCliNum, String fcCliDom, String fcCliCodPos, String fcCliPob, String fcCliProv,
                                       String fcCliPed, int fiCliTar, int fiCliZon, int fiCliEstab, int fiCliCan, int fiCliFide, String fcCliTplg,
                                       int fiCliTipo, int fiCliFPag, float fdCliDto, float fdCliDtoDOS, String fcCliTf1, String fcCliTlf2, int fiCliTipFac,
                                       int fiCliDPag1, int fiCliDPag2, int fiCliDPag3, String fcCliVarSW, float fdCliFin, float fdCliFinDOS, int fiCliRegimen,
                                       int fiCliTabNego, int fiCliAgencia, String fcCliRieCero, float fdCliRiesgo, float fdCliRiesAcum, int fiCliMaxDias,
                                       int fiCliMaxDoc, int fiCliMaxDocDOS, float fdCliMaxImp, int fiRieDocAcum, String fcRieAutCla, String fcRieDeFec,
                                       String fcRieHaFec, String fcCliSitu, int fiCliTabSuge, String fcCliPromInt, float fdRieSal, float fdRieAlb, float fdRieRec,
                                       float fdRiePed, float fdRieD, float fdRieDAlb, float fdRieDPed, float fdRiePCD, float fdGPSLatFis, float fdGPSLonFis,
                                       float fdGPSLatPos, float fdGPSLonPos, float fdGPSLatEnt, float fdGPSLonEnt, String fcCliMAper, String fcCliMCier, String fcCliTAper,
                                       String fcCliTCier, float fdCliDtoMer)
    {

        gestorCLI.CrearCliente(fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig,
                fcCliNum, fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fcCliPed, fiCliTar, fiCliZon, fiCliEstab, fiCliCan,
                fiCliFide, fcCliTplg, fiCliTipo, fiCliFPag, fdCliDto, fdCliDtoDOS, fcCliTf1, fcCliTlf2, fiCliTipFac, fiCliDPag1,
                fiCliDPag2, fiCliDPag3, fcCliVarSW, fdCliFin, fdCliFinDOS, fiCliRegimen, fiCliTabNego, fiCliAgencia, fcCliRieCero, fdCliRiesgo,
                fdCliRiesAcum, fiCliMaxDias, fiCliMaxDoc, fiCliMaxDocDOS, fdCliMaxImp, fiRieDocAcum, fcRieAutCla, fcRieDeFec, fcRieHaFec, fcCliSitu, fiCliTabSuge,
                fcCliPromInt, fdRieSal, fdRieAlb, fdRieRec, fdRiePed, fdRieD, fdRieDAlb, fdRieDPed, fdRiePCD, fdGPSLatFis, fdGPSLonFis, fdGPSLatPos, fdGPSLonPos,
                fdGPSLatEnt, fdGPSLonEnt, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier, fdCliDtoMer);
        progressCliOnline.dismiss();
        pcCodAltaOnli = fcCliCod;
        plAltaOnline = true;
        DialogoAviso("AVISO", "Cliente creado correctamente", "Codigo Cliente : " + fcCliCod + "/" + fiCliDE, false, false, true, false);

    }


    /**
     * The retrieval failed: plAltaOnline stays false and the form remains open after the message.
     */
    @Override
    public void FinalErrorRecibeCli(String cMensaje)
    {
        progressCliOnline.dismiss();
        plAltaOnline = false;
        DialogoAviso("AVISO", cMensaje, "", false, false, false, false);
    }


    /**
     * Returns true when the client has pending charge rows. The check runs only when character 0
     * of the agent's getCOB() is "1"; character 3 being "1" limits it to this agent's rows.
     */
    private boolean TienePCOB(String cCli, int iDE)
    {
        boolean lRes = false;
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }
        String cQuery;
        int iNum;
        if (oAgente.getCOB().substring(0, 1).equals("1")) {
            if (oAgente.getCOB().substring(3, 4).equals("1")) {
                cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = '" + cCli + "' AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                iNum = ExecuteScalar(cQuery);
            } else {
                cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = '" + cCli + "'";
                iNum = ExecuteScalar(cQuery);
            }
            // ExecuteScalar returns a row count, or -1 on failure, so only a positive count
            // blocks.
            if (iNum > 0) {
                lRes = true;
            }
        }

        return lRes;

    }


    /**
     * Returns the number of rows the query yields by stepping through the cursor, 0 for none and
     * -1 when iteration throws; the cursor is closed on both paths.
     */
    public int ExecuteScalar(String cQuery)
    {
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    iNum = iNum + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            cursor.close();
            return -1;
        }
        return iNum;
    }


}
