/*
 * Shows the lines of one document (TrasLin rows whose fiTralNum equals piShRecarga) from the local
 * SQLite database, lets the user filter, search and delete them, and hands line edits to the host
 * activity. newInstance copies the bundle into static fields that every loader reads. onCreateView
 * opens the database, reads preferences and the General row, loads group names and performs the
 * first synchronous load. Later reloads run as AsyncTasks, triggered by the filter buttons, the
 * weight checkbox, the grouping toggle, the search view and deletions. The grouped view is built
 * by passing each matching line to gestorTMPW.ActuW and then reading the TmpW table back. Deletion
 * goes DialogAnu → BorraLinea, which removes TrasLin and TrasLinTRZ rows, calls the store managers
 * with negated quantities, and then reloads the list.
 */
package jalvolix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.LinRecaListAdapter;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpW;
import jalvolix.bbdd.GestorTrasLIN;
import jalvolix.beans.General;
import jalvolix.beans.TrasLin;

/**
 * Per-instance view state sits beside static fields filled by newInstance, so creating a second
 * instance replaces the document settings seen by the first.
 */
public class FrmLineasRecarga extends Fragment {

    /**
     * One cursor field shared by every loader; each loader reassigns it with a new rawQuery and
     * closes it when it has finished reading rows.
     */
    private Cursor crLINREC;

    /**
     * Default group codes copied from General in onCreateView; NombreAgru uses them whenever an
     * article's own group column is 0.
     */
    private int piAgAlm;
    private int piAgBas;
    private int piAgLog;
    private int piAgCom;
    private int piAgCsm;


    /**
     * Progress dialog built in onCreateView; only CargarLineasRecarga shows it (onPreExecute) and
     * dismisses it (onPostExecute).
     */
    ProgressDialog dialog;
    /**
     * customDialog belongs to DialogAnu and customDialog2 to DialogoMODF; DialogoMODF dismisses
     * any previous customDialog2 before building a new one.
     */
    private Dialog customDialog = null;
    private Dialog customDialog2 = null;

    /**
     * Assigned only by DialogoMODF when lYesNo is true; its callback throws so that the nested
     * Looper.loop there returns control to the caller.
     */
    private Handler handler = null;

    /**
     * Created once by AbrirBD; db is the writable database shared by every Gestor manager and by
     * every raw query in this class.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    private General oGeneral;

    private GestorGeneral gestorGEN;

    private GestorTrasLIN gestorTRASLIN;
    private GestorAuditoria gestorAUDI;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorTmpW gestorTMPW;
    private GestorTmpImp gestorIMP;

    private Button btnPlus;
    private Button btnSalir;
    private Button btnSinpreparar;

    private TextView lblTitu;

    /**
     * Rows currently listed. The synchronous loaders clear this list in place, while the
     * AsyncTasks replace it with a new ArrayList before filling it.
     */
    private ArrayList<TrasLin> Lista_traslin = new ArrayList<>();
    private TrasLin oTrasLin;
    LinRecaListAdapter adapter;
    private ListView lvLinRec;

    private LinearLayout lyIni;

    private SearchView mSearchView;

    /**
     * Read from the "simple" preference and passed unchanged to every LinRecaListAdapter the class
     * builds.
     */
    private boolean plSimple = false;

    /**
     * Scroll position (first visible row and its top offset) saved on each tap; every reload
     * restores it through setSelectionFromTop, so the list stays in place after a delete.
     */
    private int piPosition;
    private int piOffset;
    /**
     * The tapped row's line number, article and presentation. BorraLinea reads them, and in
     * grouped mode overwrites piLinea with each line it deletes.
     */
    private int piLinea;
    private String pcArticulo;
    private int piPress;


    private LinearLayout lyIni2;
    private Button btnTodas;
    private Button btnPreparadas;
    private Button btnSinPreparar;
    /**
     * Filter flags. Each filter button sets exactly one of them to true; the loaders test
     * plSinPreparar first, then plPreparadas, and otherwise apply no preparation filter.
     */
    private boolean plTodas = true;
    private boolean plPreparadas = false;
    private boolean plSinPreparar = false;
    /**
     * Result of gestorTRASLIN.HayLineas saved in onCreateView; onViewCreated reads it to decide
     * whether to call the host's MoveraLineas.
     */
    private boolean plTieneLineas;

    /**
     * Weight-article checkbox; it is shown only when plHayPeso is true.
     */
    private CheckBox chkPeso;
    /**
     * When true, the loaders add TRIM(A.fcArtTipArt) = '2' to their queries, so only articles of
     * type 2 are listed.
     */
    private boolean plPeso = false;
    /**
     * Set to true by the non-search loaders when they read an article of type 2 while the "all"
     * filter is active. No shown code resets it, so once set the checkbox stays visible for the
     * fragment's lifetime.
     */
    private boolean plHayPeso = false;

    /**
     * Group names indexed by group code; CargaAgrupaciones fills slots 0 to 99 and leaves codes
     * with no row as null.
     */
    private String[] pcNomAgru;
    /**
     * Licence string from preferences; the value "DRT" puts a key dialog in front of the delete
     * confirmation on long press.
     */
    private String pcShLicencia;

    /**
     * Static document settings written by newInstance, and for piShRecarga and pcShDos also by
     * DibujaLinea; all loaders and BorraLinea read them.
     */
    static private int piShRecarga, piShAlmacen, piShEmiCarga;
    static private String pcShDos;
    static private String pcShTipoTRZ;
    /**
     * Decimal counts for quantities, prices, discounts and sale prices. Only piShDeciCan is used
     * in the shown code: it is passed to TrasLin and to the store managers.
     */
    static private int piShDeciCan;

    static private int piShDeciPre;
    static private int piShDeciDto;
    static private int piShDeciPv;

    /**
     * Sort key 1 to 6 chosen by leeParametros; any other value, including the initial 0, sorts by
     * line number.
     */
    private int piOrden;

    /**
     * True for the grouped view and false for one row per line. Plus toggles it, and tapping a row
     * is refused while it is true.
     */
    private boolean plResum;
    /**
     * Outcome of the last DialogoMODF yes/no (Sí sets true, No sets false). It starts true, so the
     * key check passes if no dialog has run yet.
     */
    private boolean plResul = true;

    /**
     * Read from the "LinNoTRZRec" preference; when true, the layout with the
     * all/prepared/unprepared buttons (lyIni2) replaces lyIni.
     */
    private boolean plPreparaLin;

    /**
     * Fallback key built by ClaveFecha; DialogoMODF compares against it when General has no usable
     * key.
     */
    private String pcPASS;

    private String pcResp;
    /**
     * Host activity callbacks, assigned in onAttach.
     */
    llamadasActivity mllamar;

    /**
     * pcTxtBuscar keeps the last non-empty query typed; pcTextBus keeps the text of the last
     * search started.
     */
    private String pcTxtBuscar;
    private String pcTextBus = "";

    /**
     * The host must implement this: ModificaLin receives the document and line number of a tapped
     * row, MoveraLineas is called after creation when the document has lines, and Volver is called
     * by the exit button.
     */
    public interface llamadasActivity {
        public void ModificaLin(int iRecarga, int iLinea);
        public void MoveraLineas();
        public void Volver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Static factory that copies the bundle into the static fields. Missing keys read as 0 for
     * ints and null for strings; a null DOS or TipoTRZ makes later trim() calls throw, which the
     * callers' catch blocks show as a Toast. With a null bundle the statics keep the previous
     * instance's values.
     */
    public static FrmLineasRecarga newInstance(Bundle params, int index) {
        FrmLineasRecarga fragment = new FrmLineasRecarga();

        // Arguments are also attached to the fragment, although the code reads the values only
        // from the statics set here.
        if (params!=null) {
            fragment.setArguments(params);
            piShRecarga = params.getInt("Recarga");
            piShAlmacen = params.getInt("Almacen");
            piShEmiCarga = params.getInt("Emisor");
            pcShDos = params.getString("DOS");
            piShDeciCan = params.getInt("DeciCan");

            piShDeciPre = params.getInt("DeciPre");
            piShDeciDto = params.getInt("DeciDto");
            piShDeciPv = params.getInt("DeciPv");


            pcShTipoTRZ = params.getString("TipoTRZ");
        }
        return fragment;
    }

    /**
     * Requires the host context to implement llamadasActivity and fails attachment with a
     * RuntimeException otherwise, so mllamar is never null once the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verificación de que la actividad anfitriona implementa
        // la interface del fragmento
        try {
            // The instanceof test runs before the cast, so a host that does not implement the
            // interface is reported here with the English message.
            if (!(context instanceof llamadasActivity)) {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
            mllamar = (llamadasActivity) context;
        } catch (ClassCastException e) {
            // el activity no implementa la interface,
            // lanza excepción
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
        }
    }


    /**
     * Builds the view, then runs the start-up steps in an order that matters: listeners, database,
     * preferences, layout choice, managers, General, group names, colour, key, and finally the
     * first load. The managers take db, so AbrirBD must come first, and NombreAgru needs
     * pcNomAgru, so CargaAgrupaciones must precede loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pantalla_lineasrecarga, container, false);
        getActivity().setTitle("Lineas Precarga");
        // Required so that onCreateOptionsMenu runs and mSearchView is created; DialogAnu checks
        // it for null because it may not exist yet.
        setHasOptionsMenu(true);



        lyIni = (LinearLayout) rootView.findViewById(R.id.lyIni);

        lvLinRec = (ListView) rootView.findViewById(R.id.lvlineasPed);
        lblTitu  = (TextView) rootView.findViewById(R.id.lblTitu);
        lyIni2  = (LinearLayout) rootView.findViewById(R.id.lyIni2);

        btnTodas = (Button) rootView.findViewById(R.id.btnTodas);
        btnPreparadas = (Button) rootView.findViewById(R.id.btnPreparadas);
        btnSinpreparar = (Button) rootView.findViewById(R.id.btnSinPreparar2);

        btnPlus = (Button) rootView.findViewById(R.id.btnPlus);
        btnSalir = (Button) rootView.findViewById(R.id.btnSalir);

        chkPeso = (CheckBox) rootView.findViewById(R.id.chkPeso);

        // The progress dialog is created here because CargarLineasRecarga's onPreExecute assumes
        // it already exists.
        dialog = new ProgressDialog(getActivity());

        // Only wires listeners; nothing loads until a control is used, so the fields set below are
        // ready by the time any reload can start.
        Eventos();

        plResum = false;

        plSinPreparar = false;

        pcTxtBuscar = "";

        // Opens the database before the managers below are given db; if it fails, db stays null
        // and the error shows as a Toast.
        AbrirBD();

        // Must run before the layout choice (it sets plPreparaLin) and before loading (it sets
        // piOrden, plSimple and the licence).
        leeParametros();

        // Shows one of the two header layouts; only lyIni2 holds the filter buttons.
        if (!plPreparaLin) {
            lyIni.setVisibility(View.VISIBLE);
            lyIni2.setVisibility(View.GONE);
        } else {
            lyIni.setVisibility(View.GONE);
            lyIni2.setVisibility(View.VISIBLE);
        }

        // Asignación gestores
        gestorGEN    = new GestorGeneral(db);
        // Every manager wraps the same db handle, so their writes and this class's raw queries act
        // on the same database.
        gestorTRASLIN = new GestorTrasLIN(db);
        gestorAUDI    = new GestorAuditoria(db);
        gestorALMA    = new GestorAlmacen(db);
        gestorALMATRZ = new GestorAlmacenTRZ(db);
        gestorTMPW    = new GestorTmpW(db);
        gestorIMP     = new GestorTmpImp(db);

        // Carga Generales
        CargaGenerales();

        // Pinta Título
        if (piShEmiCarga !=0) lblTitu.setText("Lineas Recarga Emisor " + String.format(Locale.getDefault(),"%d",piShEmiCarga));

        // These getters need the General row that CargaGenerales loads just above; when that read
        // fails, oGeneral stays null. The title line above changes only when the emitter is
        // non-zero; otherwise the layout's own text stays.
        piAgAlm = oGeneral.getAgAlm();
        piAgBas = oGeneral.getAgBas();
        piAgLog = oGeneral.getAgLog();
        piAgCom = oGeneral.getAgCom();
        piAgCsm = oGeneral.getAgCsm();

        // Group names are loaded before any list is built, because each row's unit labels come
        // from NombreAgru.
        CargaAgrupaciones();

        PintaDOS();

        // Builds the date-based fallback key once per view creation; DialogoMODF uses it later.
        ClaveFecha();


        // Carga lineas
        if (plTieneLineas = gestorTRASLIN.HayLineas(piShRecarga)) {
            // The assignment inside the if stores the result for onViewCreated. The first load
            // runs synchronously on the UI thread, with lNueva false so the filter flags keep
            // their defaults.
            DibujaLinea(piShRecarga, pcShDos, db,false);
        }

        return rootView;
    }

    /**
     * Toggles between grouped and per-line views, swaps the button background to match, and
     * reloads with the current filters and weight flag.
     */
    private void Plus() {
        if (!plResum) {
            plResum = true;
            btnPlus.setBackground( getResources().getDrawable(R.drawable.efecto_desglosar) );
        }
        else {
            plResum = false;
            btnPlus.setBackground( getResources().getDrawable(R.drawable.efecto_agrupar) );
        }
        new CargarLineasRecarga().execute();
    }

    /**
     * Colours the header only when the DOS value, trimmed, equals "1"; a null value throws and is
     * shown as a Toast instead.
     */
    private void PintaDOS() {
        try {
            if (pcShDos.trim().equals("1")) {
                lyIni.setBackground( getResources().getDrawable(R.drawable.degradado) );
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Runs after onCreateView has set plTieneLineas; the host is told to move to the lines only
     * when the document has at least one.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (plTieneLineas) {
            mllamar.MoveraLineas();
        }
    }




    /**
     * Fills pcNomAgru from Agrupaciones. Codes of 100 or more are skipped so they cannot overflow
     * the 100-slot array. Any exception, such as a negative code, silently ends the load and keeps
     * the names read so far.
     */
    private void CargaAgrupaciones() {
        try {
            // A new array on every call, so names from an earlier call do not survive; codes with
            // no row stay null, which NombreAgru handles through its catch.
            pcNomAgru = new String[100];

            String cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor rdr1 = db.rawQuery(cQ, null);
            if (rdr1.moveToFirst()){
                do {
                    int iCod = rdr1.getInt(0);
                    if (iCod <100) {
                        pcNomAgru[  iCod ] = rdr1.getString(1);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {

        }
    }


    /**
     * Public entry point that switches to a document and reloads synchronously. lNueva true also
     * resets the filter to "all" and highlights that button. Only the db parameter's nullity is
     * checked: when it is null, AbrirBD reopens the field db, which the loader then uses.
     */
    public void DibujaLinea(int iRecarga, String cDos, SQLiteDatabase db, boolean lNueva) {
        try {


            // Resetting the flags and the button backgrounds together keeps the highlighted button
            // in step with the filter applied.
            if (lNueva) {
                plTodas = true;
                plPreparadas = false;
                plSinPreparar = false;
                btnTodas.setBackgroundResource(R.drawable.degradado_verderaya);
                btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);
            }


            // Overwrites the statics, so any later async reload, search or delete acts on this
            // document.
            piShRecarga = iRecarga;
            pcShDos     = cDos;

            if (db == null) {
                AbrirBD();
            }
            CargaLineasRecarga();



        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Synchronous loader that appends ORDER BY inside each query string and applies no weight
     * filter; it neither sets plHayPeso nor changes the checkbox.
     */
    private void CargarLineasReca() {

        try {

            String cOrden;

            // Maps piOrden to a sort: 1 code, 2 description, 3 family and subfamily, 4 division, 5
            // line number, 6 section. Code and presentation break ties in the article sorts.
            // Example: piOrden 3 sorts by fiArtFam, then fiArtSubf, then code.
            if (piOrden==1) {
                cOrden = " ORDER BY A.fcArtCodigo, A.fiArtPrese ";
            }
            else if (piOrden==2) {
                cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese ";
            }
            else if (piOrden==3) {
                cOrden = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   ";
            }
            else if (piOrden==4) {
                cOrden=  " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese ";
            }
            else if (piOrden==5) {
                cOrden=  " ORDER BY B.fiTralLin ";
            }
            else if (piOrden==6) {
                cOrden=  " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  ";
            }
            else
                cOrden = " ORDER BY B.fiTralLin ";


            // Per-line view: one list row for each TrasLin line of the document.
            if (!plResum) {

                // carga lineas desglosadas
                String cQuery;
                // Preparation filter on the trimmed fcTralPreparada: '0' for unprepared, '1' for
                // prepared, and no condition when showing all.
                if (plSinPreparar) {
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '0' " + cOrden;
                } else if (plPreparadas) {
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '1' " + cOrden;
                } else {
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE fiTralNum = " + piShRecarga + cOrden;
                }
                // Column positions used below: 0 description, 2 traceability flag, 4 line, 5
                // article, 6 presentation, 7 type, 8 to 10 quantities, 11 to 15 unit factors, 16
                // to 20 group codes, 21 image. Adding a column before these shifts every index.
                crLINREC = db.rawQuery(cQuery, null);
                Lista_traslin.clear();
                if (crLINREC.moveToFirst()) {

                    do {
                        // cTrz becomes "0" when traceability is off or the article is not tracked,
                        // "1" when tracked with no lot rows, "LOTE(lot)" with exactly one lot row,
                        // and "MAS" otherwise. Example: two TrasLinTRZ rows give iNumLotes 2, so
                        // the label is "MAS".
                        String cTrz = "0";
                        String cDesArt = crLINREC.getString(0);
                        String cResArt = "";
                        String cNomAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                        String cNomBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                        String cNomLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                        String cNomCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                        String cNomCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");

                        // A document type of "0" skips every lot lookup; only articles whose
                        // fcArtTrz trims to "1" are queried.
                        if (!pcShTipoTRZ.trim().equals("0")) {
                            if (crLINREC.getString(2).trim().equals("1")) {
                                cTrz = "1";

                                String cLote   = "";
                                int iNumLotes  = 0;

                                // Lot rows for this document and this line, where column 4 is the
                                // line number.
                                cQuery = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);

                                Cursor rdr2 = db.rawQuery(cQuery, null);
                                if (rdr2.moveToFirst()) {

                                    do {
                                        cLote = rdr2.getString(0);
                                        iNumLotes++;
                                    } while (rdr2.moveToNext());
                                }
                                rdr2.close();

                                // cLote keeps the last lot read, which is the only one when the
                                // count is 1.
                                if (iNumLotes ==1) {
                                    cTrz = "LOTE(" + cLote.trim() + ")";
                                } else if (iNumLotes !=0 ) {
                                    cTrz = "MAS";
                                }
                            }
                        }

                        // The description is passed as read and the short name as an empty string;
                        // column 4 supplies the real line number that taps later send to the host.
                        oTrasLin = new TrasLin(piShRecarga, crLINREC.getInt(4), crLINREC.getString(5),crLINREC.getInt(6),
                                cDesArt, cResArt, crLINREC.getString(7),
                                crLINREC.getFloat(8), crLINREC.getFloat(9), crLINREC.getFloat(10),
                                piShDeciCan,crLINREC.getString(21),cTrz,
                                crLINREC.getFloat(11), crLINREC.getFloat(12),
                                crLINREC.getFloat(13), crLINREC.getFloat(14),
                                crLINREC.getFloat(15), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm);

                        Lista_traslin.add(oTrasLin);
                    } while (crLINREC.moveToNext());

                    crLINREC.close();
                }

                // iColor tells the adapter which filter is active: 0 all, 1 prepared, 2
                // unprepared.
                int iColor = 0;
                if (plPreparadas) iColor = 1;
                if (plSinPreparar) iColor = 2;

                adapter = new LinRecaListAdapter(getActivity(), Lista_traslin,iColor,plSimple);
                lvLinRec.setAdapter(adapter);

                // Restores the scroll position saved by the last tap, so a reload after deleting
                // does not jump to the top.
                lvLinRec.setSelectionFromTop(piPosition,piOffset);

                OcultaTeclado();
            } else  {

                // Called before TmpW is refilled. The read-back query below selects every TmpW row
                // with no condition, so the table's contents after this call and the ActuW calls
                // decide what is listed.
                gestorTMPW.Acerado();
                String cQuery;
                String cPreparada;
                if (plSinPreparar) {
                    cPreparada = "0";
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '0' " + cOrden;
                } else if (plPreparadas) {
                    cPreparada = "1";
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '1' " + cOrden;
                } else {
                    cPreparada = "1";
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE B.fiTralNum = " + piShRecarga + cOrden;
                }
                // Each matching line goes to ActuW tagged "AcumRecarga" with its type (col 7),
                // quantity (col 9), units truncated to int (col 10) and logistic quantity (col 8);
                // ActuW decides how rows for the same article combine.
                Cursor rdr = db.rawQuery(cQuery, null);
                try {
                    if (rdr.moveToFirst()) {
                        do {
                            String cArticulo = rdr.getString(5);
                            int iPress       = rdr.getInt(6);
                            // A fresh id is requested for every source line before it is passed to
                            // ActuW.
                            int id           = gestorTMPW.siguienteID();
                            float dCan       = rdr.getFloat(9);
                            int iUnd         = (int) rdr.getFloat(10);
                            gestorTMPW.ActuW(id,cArticulo,iPress,"AcumRecarga",dCan,0,0,0,0,rdr.getString(7),1,iUnd,0,rdr.getFloat(8),0);

                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                } catch (Exception e) {
                    rdr.close();
                }

                // Reads TmpW back in fiTmpW_Ind order. Columns: 3 article, 4 presentation, 5 type,
                // 6 logistic units, 7 quantity, 8 units, 9 to 13 factors, 14 to 18 groups, 19
                // image.
                String cQuery1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese,B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd," +
                        "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                        "FROM (Articulos as A INNER JOIN TmpW as B On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                        "ORDER BY B.fiTmpW_Ind ";

                crLINREC = db.rawQuery(cQuery1, null);
                Lista_traslin.clear();

                if (crLINREC.moveToFirst()) {
                    do {
                        String cTrz = "0";
                        String cDesArt = crLINREC.getString(0);
                        String cResArt = "";
                        String cArticulo = crLINREC.getString(3);
                        int iPress = crLINREC.getInt(4);
                        // Units are read as an int and widened to float.
                        float dUnd = crLINREC.getInt(8);

                        String cNomAlm = NombreAgru(crLINREC.getInt(14),piAgAlm,"Und.Alm");
                        String cNomBas = NombreAgru(crLINREC.getInt(15),piAgBas,"Und.Bas");
                        String cNomLog = NombreAgru(crLINREC.getInt(16),piAgLog,"Und.Log");
                        String cNomCom = NombreAgru(crLINREC.getInt(17),piAgCom,"Und.Com");
                        String cNomCsm = NombreAgru(crLINREC.getInt(18),piAgCsm,"Und.Csm");

                        if (!pcShTipoTRZ.trim().equals("0")) {
                            if (crLINREC.getString(2).trim().equals("1")) {
                                cTrz = "1";

                                String cLote = "";

                                // Lots of every source line of this article are collected through
                                // gestorIMP, which is reset with Acera first so that lots from the
                                // previous article do not count.
                                gestorIMP.Acera();

                                // The line lookup repeats the outer preparation filter, so only
                                // lots of the lines shown in the group are counted.
                                String cComm1 = "";
                                if (plSinPreparar) {
                                    cComm1 = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + iPress + " AND TRIM(TrasLin.fcTralPreparada) = '0' ";
                                } else if (plPreparadas) {
                                    cComm1 = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + iPress + " AND TRIM(TrasLin.fcTralPreparada) = '1' ";
                                } else {
                                    cComm1 = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + iPress;
                                }

                                Cursor cursor = db.rawQuery(cComm1, null);
                                try {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            int iLin = cursor.getInt(0);

                                            String cQuery2 = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLin;

                                            Cursor rdr1 = db.rawQuery(cQuery2, null);
                                            if (rdr1.moveToFirst()) {
                                                do {
                                                    cLote = rdr1.getString(0);
                                                    gestorIMP.GrabaLote(cLote);
                                                } while (rdr1.moveToNext());
                                            }
                                            rdr1.close();
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                } catch (Exception e) {
                                    cursor.close();
                                }

                                // The label depends on what CuentaLotes returns: 1 gives LOTE with
                                // the last lot read, and any other non-zero value gives "MAS".
                                int iNumLotes = gestorIMP.CuentaLotes();
                                if (iNumLotes ==1) {
                                    cTrz = "LOTE(" + cLote.trim() + ")";
                                } else if (iNumLotes !=0 ) {
                                    cTrz = "MAS";
                                }

                            }
                        }

                        oTrasLin = new TrasLin(piShRecarga, 0, crLINREC.getString(3),crLINREC.getInt(4),
                                cDesArt,cResArt,crLINREC.getString(5),
                                crLINREC.getFloat(6),crLINREC.getFloat(7),dUnd,piShDeciCan,
                                crLINREC.getString(19),cTrz,
                                crLINREC.getFloat(9), crLINREC.getFloat(10),
                                crLINREC.getFloat(11), crLINREC.getFloat(12),
                                crLINREC.getFloat(13), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm, cPreparada);

                        Lista_traslin.add(oTrasLin);
                    } while (crLINREC.moveToNext());

                    crLINREC.close();
                }


                int iColor = 0;
                if (plPreparadas) iColor = 1;
                if (plSinPreparar) iColor = 2;

                adapter = new LinRecaListAdapter(getActivity(), Lista_traslin,iColor,plSimple);
                lvLinRec.setAdapter(adapter);

                lvLinRec.setSelectionFromTop(piPosition,piOffset);

                OcultaTeclado();
            }

            // Listeners are set again after every load, so they always read the adapter attached
            // last.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // Saves the scroll position before the delete flow, so the reload that follows
                    // restores it.
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                    piLinea   = LinRec.getLinea(position);
                    pcArticulo = LinRec.getArticulo(position);
                    piPress   = LinRec.getPress(position);


                    // With licence "DRT", DialogoMODF blocks in its nested loop until Sí or No is
                    // pressed; Sí stays hidden until the correct key is typed. plResul then
                    // decides whether the delete confirmation opens.
                    if (pcShLicencia.trim().equals("DRT")) {
                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA","Para modificar introduzca la clave",true,4);
                        if (plResul) {
                            DialogAnu();
                        }
                    }
                    else {
                        DialogAnu();
                    }

                    return true;
                }
            });

            // A tap opens the line editor through the host only in the per-line view; grouped rows
            // have no single line, so a notice is shown instead.
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (!plResum) {

                        piPosition = lvLinRec.getFirstVisiblePosition();
                        View v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();

                        LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                        piLinea = LinRec.getLinea(position);
                        pcArticulo = LinRec.getArticulo(position);
                        piPress = LinRec.getPress(position);

                        mllamar.ModificaLin(piShRecarga, piLinea);
                    }
                    else  {
                        Aviso("Desglosar lineas para modificar");
                    }

                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Main synchronous loader, used by onCreateView and DibujaLinea. It applies the preparation
     * filter, the weight filter and the sort, records plHayPeso, rebuilds the adapter, shows or
     * hides chkPeso, and re-binds the row listeners. Any exception is shown as a Toast.
     */
    private void CargaLineasRecarga() {

        try {

            String cOrden;

            if (piOrden==1) {
                cOrden = " ORDER BY A.fcArtCodigo, A.fiArtPrese ";
            }
            else if (piOrden==2) {
                cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese ";
            }
            else if (piOrden==3) {
                cOrden = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   ";
            }
            else if (piOrden==4) {
                cOrden=  " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese ";
            }
            else if (piOrden==5) {
                cOrden=  " ORDER BY B.fiTralLin ";
            }
            else if (piOrden==6) {
                cOrden=  " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  ";
            }
            else
                cOrden = " ORDER BY B.fiTralLin ";


            // Grouped view: lines are passed to TmpW, then read back one row per TmpW entry.
            if (plResum) {

                // carga lineas agrupadas por articulo
                gestorTMPW.Acerado();
                String cQuery;
                String cPreparada;
                if (plSinPreparar) {
                    // cPreparada is "0" only for the unprepared filter; both prepared and "all"
                    // pass "1".
                    cPreparada = "0";
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '0' ";
                    // The weight condition must precede ORDER BY, which is why cOrden is appended
                    // only after the filter, a few lines below.
                    if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                } else if (plPreparadas) {
                    cPreparada = "1";
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '1' ";
                    if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                } else {
                    cPreparada = "1";
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE B.fiTralNum = " + piShRecarga;
                    if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                }
                // Here the sort applies to the source lines, so it sets the order in which TmpW
                // entries are created and read back by fiTmpW_Ind.
                cQuery = cQuery + cOrden;
                Cursor rdr = db.rawQuery(cQuery, null);
                try {
                    if (rdr.moveToFirst()) {
                        do {
                            String cArticulo = rdr.getString(5);
                            int iPress       = rdr.getInt(6);
                            int id           = gestorTMPW.siguienteID();
                            float dCan       = rdr.getFloat(9);
                            int iUnd         = (int) rdr.getFloat(10);
                            gestorTMPW.ActuW(id,cArticulo,iPress,"AcumRecarga",dCan,0,0,0,0,rdr.getString(7),1,iUnd,0,rdr.getFloat(8),0);

                            // Column 15 is fcArtTipArt in this query. The flag latches only under
                            // the "all" filter, so the checkbox appears once weight articles exist
                            // in the unfiltered document.
                            if (rdr.getString(15).trim().equals("2") && plTodas) plHayPeso = true;

                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                } catch (Exception e) {
                    rdr.close();
                    // The cursor is closed and the error rethrown, so the outer catch shows it as
                    // a Toast and the list is not rebuilt from a half-filled table.
                    throw e;
                }

                // The same read-back query as the other grouped loaders; it has no WHERE clause,
                // so every row in TmpW is listed.
                String cQuery1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese,B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd," +
                        "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                        "FROM (Articulos as A INNER JOIN TmpW as B On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                        "ORDER BY B.fiTmpW_Ind ";

                crLINREC = db.rawQuery(cQuery1, null);
                Lista_traslin.clear();

                if (crLINREC.moveToFirst()) {
                    do {
                        String cTrz = "0";
                        String cDesArt = crLINREC.getString(0);
                        String cResArt = "";
                        String cArticulo = crLINREC.getString(3);
                        int iPress = crLINREC.getInt(4);
                        // fiWUnd is read as an int here, so fractional unit counts are not kept.
                        float dUnd = crLINREC.getInt(8);

                        String cNomAlm = NombreAgru(crLINREC.getInt(14),piAgAlm,"Und.Alm");
                        String cNomBas = NombreAgru(crLINREC.getInt(15),piAgBas,"Und.Bas");
                        String cNomLog = NombreAgru(crLINREC.getInt(16),piAgLog,"Und.Log");
                        String cNomCom = NombreAgru(crLINREC.getInt(17),piAgCom,"Und.Com");
                        String cNomCsm = NombreAgru(crLINREC.getInt(18),piAgCsm,"Und.Csm");

                        // Lot labels follow the same four cases as the per-line view, but count
                        // lots across all source lines of the article.
                        if (!pcShTipoTRZ.trim().equals("0")) {
                            if (crLINREC.getString(2).trim().equals("1")) {
                                cTrz = "1";

                                String cLote = "";

                                gestorIMP.Acera();

                                String cComm1 = "";
                                // The lot lookup repeats the active preparation filter so the
                                // count matches the lines in the group.
                                if (plSinPreparar) {
                                    cComm1 = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + iPress + " AND TRIM(TrasLin.fcTralPreparada) = '0' ";
                                } else if (plPreparadas) {
                                    cComm1 = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + iPress + " AND TRIM(TrasLin.fcTralPreparada) = '1' ";
                                } else {
                                    cComm1 = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + iPress;
                                }

                                Cursor cursor = db.rawQuery(cComm1, null);
                                try {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            int iLin = cursor.getInt(0);

                                            String cQuery2 = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLin;

                                            Cursor rdr1 = db.rawQuery(cQuery2, null);
                                            if (rdr1.moveToFirst()) {
                                                do {
                                                    cLote = rdr1.getString(0);
                                                    gestorIMP.GrabaLote(cLote);
                                                } while (rdr1.moveToNext());
                                            }
                                            rdr1.close();
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                } catch (Exception e) {
                                    cursor.close();
                                }

                                // CuentaLotes decides between a single-lot label and "MAS"; zero
                                // leaves cTrz at "1".
                                int iNumLotes = gestorIMP.CuentaLotes();
                                if (iNumLotes ==1) {
                                    cTrz = "LOTE(" + cLote.trim() + ")";
                                } else if (iNumLotes !=0 ) {
                                    cTrz = "MAS";
                                }

                            }
                        }

                        oTrasLin = new TrasLin(piShRecarga, 0, crLINREC.getString(3),crLINREC.getInt(4),
                                cDesArt,cResArt,crLINREC.getString(5),
                                crLINREC.getFloat(6),crLINREC.getFloat(7),dUnd,piShDeciCan,
                                crLINREC.getString(19),cTrz,
                                crLINREC.getFloat(9), crLINREC.getFloat(10),
                                crLINREC.getFloat(11), crLINREC.getFloat(12),
                                crLINREC.getFloat(13), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm, cPreparada);

                        Lista_traslin.add(oTrasLin);
                    } while (crLINREC.moveToNext());
                }
                // Closed outside the if, so the cursor is also closed when the query returned no
                // rows.
                crLINREC.close();
            } else {

                // carga lineas desglosadas
                String cQuery;
                // Per-line view with the same filters; the weight condition is added before the
                // ORDER BY clause.
                if (plSinPreparar) {
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '0' ";
                    if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                } else if (plPreparadas) {
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '1' ";
                    if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                } else {
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt " +
                            "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "WHERE fiTralNum = " + piShRecarga;
                    if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                }
                // The sort goes last, after the optional weight condition, so the SQL stays valid.
                cQuery = cQuery + cOrden;
                crLINREC = db.rawQuery(cQuery, null);
                Lista_traslin.clear();
                if (crLINREC.moveToFirst()) {

                    do {
                        String cTrz = "0";
                        String cDesArt = crLINREC.getString(0);
                        String cResArt = "";
                        String cNomAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                        String cNomBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                        String cNomLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                        String cNomCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                        String cNomCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");

                        if (!pcShTipoTRZ.trim().equals("0")) {
                            if (crLINREC.getString(2).trim().equals("1")) {
                                cTrz = "1";

                                String cLote   = "";
                                int iNumLotes  = 0;

                                cQuery = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);

                                Cursor rdr = db.rawQuery(cQuery, null);
                                if (rdr.moveToFirst()) {
                                    do {
                                        cLote = rdr.getString(0);
                                        iNumLotes++;
                                    } while (rdr.moveToNext());
                                }
                                rdr.close();

                                if (iNumLotes ==1) {
                                    cTrz = "LOTE(" + cLote.trim() + ")";
                                } else if (iNumLotes !=0 ) {
                                    cTrz = "MAS";
                                }
                            }
                        }

                        oTrasLin = new TrasLin(piShRecarga, crLINREC.getInt(4), crLINREC.getString(5),crLINREC.getInt(6),
                                cDesArt, cResArt, crLINREC.getString(7),
                                crLINREC.getFloat(8), crLINREC.getFloat(9), crLINREC.getFloat(10),
                                piShDeciCan,crLINREC.getString(21),cTrz,
                                crLINREC.getFloat(11), crLINREC.getFloat(12),
                                crLINREC.getFloat(13), crLINREC.getFloat(14),
                                crLINREC.getFloat(15), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm);

                        Lista_traslin.add(oTrasLin);

                        // Column 24 is fcArtTipArt in these queries; as in grouped mode, the flag
                        // latches only under the "all" filter.
                        if (crLINREC.getString(24).trim().equals("2") && plTodas) plHayPeso = true;
                    } while (crLINREC.moveToNext());
                }
                crLINREC.close();
            }

            // Filter colour code for the adapter: 0 all, 1 prepared, 2 unprepared.
            int iColor = 0;
            if (plPreparadas) iColor = 1;
            if (plSinPreparar) iColor = 2;

            adapter = new LinRecaListAdapter(getActivity(), Lista_traslin,iColor,plSimple);
            lvLinRec.setAdapter(adapter);

            // Since plHayPeso is never reset, the checkbox stays visible once shown, so the user
            // can always untick a weight filter already applied.
            if (plHayPeso) {
                chkPeso.setVisibility(View.VISIBLE);
            } else {
                chkPeso.setVisibility(View.GONE);
            }

            // Restores the saved scroll position after replacing the adapter.
            lvLinRec.setSelectionFromTop(piPosition,piOffset);

            // Long press selects the row for deletion; with licence "DRT" the key dialog must end
            // with Sí first.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                    piLinea   = LinRec.getLinea(position);
                    pcArticulo = LinRec.getArticulo(position);
                    piPress   = LinRec.getPress(position);


                    if (pcShLicencia.trim().equals("DRT")) {
                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA","Para modificar introduzca la clave",true,4);
                        if (plResul) {
                            DialogAnu();
                        }
                    }
                    else {
                        DialogAnu();
                    }

                    return true;
                }
            });

            // Tapping is allowed only in the per-line view, where the adapter row carries a real
            // line number.
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (!plResum) {

                        piPosition = lvLinRec.getFirstVisiblePosition();
                        View v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();

                        LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                        piLinea = LinRec.getLinea(position);
                        pcArticulo = LinRec.getArticulo(position);
                        piPress = LinRec.getPress(position);

                        mllamar.ModificaLin(piShRecarga, piLinea);
                    }
                    else  {
                        Aviso("Desglosar lineas para modificar");
                    }

                }
            });

            // Hides the keyboard after the list is rebuilt.
            OcultaTeclado();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Stores the text and starts a background search; both search view callbacks call it, and so
     * does DialogAnu after a delete while a query is active.
     */
    public void TextoBusqueda(String cTxtBuscar) {
        pcTextBus = cTxtBuscar;
        new CargarLineasRecaBusqueda2().execute(pcTextBus);
    }

    /**
     * Background search: doInBackground runs the queries and builds the adapter, and onPostExecute
     * attaches it and re-binds the listeners. No progress dialog is shown.
     */
    private class CargarLineasRecaBusqueda2 extends AsyncTask<String, Float, Integer> {
        private String cError;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... strings) {

            try {

                // The local pcTextBus hides the field. Blank text becomes "%", so the LIKE pattern
                // '%%%' matches every row. Single quotes are doubled for the SQL literal; for
                // example O'Brien becomes O''Brien.
                String pcTextBus = strings[0];
                if (pcTextBus.trim().equals("")) pcTextBus = "%";
                // Escapa las comillas del texto buscado para el literal SQL
                pcTextBus = pcTextBus.replace("'", "''");

                String cOrden;

                if (piOrden==1) {
                    cOrden = " ORDER BY A.fcArtCodigo, A.fiArtPrese ";
                }
                else if (piOrden==2) {
                    cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese ";
                }
                else if (piOrden==3) {
                    cOrden = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   ";
                }
                else if (piOrden==4) {
                    cOrden=  " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese ";
                }
                else if (piOrden==5) {
                    cOrden=  " ORDER BY B.fiTralLin ";
                }
                else if (piOrden==6) {
                    cOrden=  " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  ";
                }
                else
                    cOrden = " ORDER BY B.fiTralLin ";


                // Per-line search when not grouped; the grouped branch below filters by the same
                // text twice, once when filling TmpW and once when reading it back.
                if (!plResum) {

                    // carga lineas desglosadas
                    String cQuery;
                    if (plSinPreparar) {
                        // A row matches when the description or the code contains the text,
                        // compared both lowercased and uppercased. For example "abc" matches a
                        // description containing "ABC" through the UPPER comparison.
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE fiTralNum = " + piShRecarga  + " and ( (LOWER(A.fcArtDes) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcTextBus.toUpperCase() + "%') or " +
                                "(LOWER(A.fcArtCodigo) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcTextBus.toUpperCase() + "%') ) " +
                                "AND TRIM(B.fcTralPreparada) = '0' ";
                        // The weight filter applies to searches as well, but these queries do not
                        // read fcArtTipArt, so searches never change plHayPeso.
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                        cQuery = cQuery + cOrden;
                    } else if (plPreparadas) {
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE fiTralNum = " + piShRecarga + " and ( (LOWER(A.fcArtDes) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcTextBus.toUpperCase() + "%') or " +
                                "(LOWER(A.fcArtCodigo) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcTextBus.toUpperCase() + "%')) " +
                                " AND TRIM(B.fcTralPreparada) = '1' ";
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                        cQuery = cQuery + cOrden;
                    } else {
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE fiTralNum = " + piShRecarga + " and ( (LOWER(A.fcArtDes) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcTextBus.toUpperCase() + "%') or "+
                                "(LOWER(A.fcArtCodigo) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcTextBus.toUpperCase() + "%') ) ";
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                        cQuery = cQuery + cOrden;
                    }
                    crLINREC = db.rawQuery(cQuery, null);
                    // A new list rather than clear(), so the adapter still attached keeps its old
                    // rows until onPostExecute replaces it.
                    Lista_traslin = new ArrayList<>();
                    if (crLINREC.moveToFirst()) {

                        do {
                            String cTrz = "0";
                            String cDesArt = crLINREC.getString(0);
                            String cResArt = "";
                            String cNomAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                            String cNomBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                            String cNomLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                            String cNomCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                            String cNomCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");

                            if (!pcShTipoTRZ.trim().equals("0")) {
                                if (crLINREC.getString(2).trim().equals("1")) {
                                    cTrz = "1";

                                    String cLote = "";
                                    int iNumLotes = 0;

                                    cQuery = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);

                                    Cursor rdr2 = db.rawQuery(cQuery, null);
                                    if (rdr2.moveToFirst()) {
                                        do {
                                            cLote = rdr2.getString(0);
                                            iNumLotes++;
                                        } while (rdr2.moveToNext());
                                    }
                                    rdr2.close();

                                    if (iNumLotes == 1) {
                                        cTrz = "LOTE(" + cLote.trim() + ")";
                                    } else if (iNumLotes != 0) {
                                        cTrz = "MAS";
                                    }
                                }
                            }

                            oTrasLin = new TrasLin(piShRecarga, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6),
                                    cDesArt, cResArt, crLINREC.getString(7),
                                    crLINREC.getFloat(8), crLINREC.getFloat(9), crLINREC.getFloat(10),
                                    piShDeciCan,crLINREC.getString(21),cTrz,
                                    crLINREC.getFloat(11), crLINREC.getFloat(12),
                                    crLINREC.getFloat(13), crLINREC.getFloat(14),
                                    crLINREC.getFloat(15), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm);

                            Lista_traslin.add(oTrasLin);
                        } while (crLINREC.moveToNext());
                    }
                    crLINREC.close();

                    int iColor = 0;
                    if (plPreparadas) iColor = 1;
                    if (plSinPreparar) iColor = 2;

                    // The adapter is built on the background thread and stored in the field for
                    // onPostExecute to attach.
                    adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, iColor,plSimple);
                } else  {

                    // The grouped search refills TmpW with only the matching lines, then reads
                    // TmpW back with the same text condition.
                    gestorTMPW.Acerado();
                    String cQuery;
                    if (plSinPreparar) {
                        // These queries end at the image column (11), which is all the TmpW fill
                        // below needs.
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "C.fcArtImgFich as Img " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1  " +
                                "WHERE fiTralNum = " + piShRecarga + " and ( (LOWER(A.fcArtDes) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcTextBus.toUpperCase() + "%') or " +
                                "(LOWER(A.fcArtCodigo) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcTextBus.toUpperCase() + "%') ) " +
                                "AND TRIM(B.fcTralPreparada) = '0' ";
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                        cQuery = cQuery + cOrden;
                    } else if (plPreparadas) {
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "C.fcArtImgFich as Img " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE fiTralNum = " + piShRecarga + " and ( (LOWER(A.fcArtDes) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcTextBus.toUpperCase() + "%') or " +
                                "(LOWER(A.fcArtCodigo) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcTextBus.toUpperCase() + "%') ) " +
                                " AND TRIM(B.fcTralPreparada) = '1' ";
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                        cQuery = cQuery + cOrden;
                    } else {
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "C.fcArtImgFich as Img " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE fiTralNum = " + piShRecarga + " and ( (LOWER(A.fcArtDes) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcTextBus.toUpperCase() + "%') or " +
                                "(LOWER(A.fcArtCodigo) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcTextBus.toUpperCase() + "%') ) ";
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                        cQuery = cQuery + cOrden;
                    }
                    // Errors in the TmpW fill close the cursor and are rethrown into cError, so
                    // onPostExecute shows them.
                    Cursor rdr = db.rawQuery(cQuery, null);
                    try {
                        if (rdr.moveToFirst()) {
                            do {
                                String cArticulo = rdr.getString(5);
                                int iPress       = rdr.getInt(6);
                                int id           = gestorTMPW.siguienteID();
                                float dCan       = rdr.getFloat(9);
                                int iUnd         = (int) rdr.getFloat(10);
                                gestorTMPW.ActuW(id,cArticulo,iPress,"AcumRecarga",dCan,0,0,0,0,rdr.getString(7),1,iUnd,0,rdr.getFloat(8),0);

                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                    } catch (Exception e) {
                        rdr.close();
                        throw e;
                    }

                    // The read-back applies the text condition again on the joined article, which
                    // has the same code and description as the source lines.
                    String cQuery1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese,B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                            "FROM (Articulos as A INNER JOIN TmpW as B On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1  " +
                            "WHERE ( (LOWER(A.fcArtDes) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + pcTextBus.toUpperCase() + "%') or " +
                            "(LOWER(A.fcArtCodigo) like '%" + pcTextBus.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + pcTextBus.toUpperCase() + "%') ) " +
                            "ORDER BY B.fiTmpW_Ind ";

                    crLINREC = db.rawQuery(cQuery1, null);
                    Lista_traslin = new ArrayList<>();

                    if (crLINREC.moveToFirst()) {
                        do {
                            String cTrz = "0";
                            String cDesArt = crLINREC.getString(0);
                            String cResArt = "";
                            String cArticulo = crLINREC.getString(3);
                            int iPress = crLINREC.getInt(4);
                            float dUnd = crLINREC.getInt(8);

                            String cNomAlm = NombreAgru(crLINREC.getInt(14), piAgAlm, "Und.Alm");
                            String cNomBas = NombreAgru(crLINREC.getInt(15), piAgBas, "Und.Bas");
                            String cNomLog = NombreAgru(crLINREC.getInt(16), piAgLog, "Und.Log");
                            String cNomCom = NombreAgru(crLINREC.getInt(17), piAgCom, "Und.Com");
                            String cNomCsm = NombreAgru(crLINREC.getInt(18), piAgCsm, "Und.Csm");

                            if (!pcShTipoTRZ.trim().equals("0")) {
                                if (crLINREC.getString(2).trim().equals("1")) {
                                    cTrz = "1";

                                    String cLote = "";

                                    gestorIMP.Acera();

                                    // Unlike the other grouped loaders, this lot lookup has no
                                    // preparation filter, so it counts lots from every line of the
                                    // article in the document.
                                    String cComm1 = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + iPress;

                                    Cursor cursor = db.rawQuery(cComm1, null);
                                    try {
                                        if (cursor.moveToFirst()) {
                                            do {
                                                int iLin = cursor.getInt(0);

                                                String cQuery2 = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLin;

                                                Cursor rdr1 = db.rawQuery(cQuery2, null);
                                                if (rdr1.moveToFirst()) {
                                                    do {
                                                        cLote = rdr1.getString(0);
                                                        gestorIMP.GrabaLote(cLote);
                                                    } while (rdr1.moveToNext());
                                                }
                                                rdr1.close();
                                            } while (cursor.moveToNext());
                                        }
                                        cursor.close();
                                    } catch (Exception e) {
                                        cursor.close();
                                    }

                                    int iNumLotes = gestorIMP.CuentaLotes();
                                    if (iNumLotes == 1) {
                                        cTrz = "LOTE(" + cLote.trim() + ")";
                                    } else if (iNumLotes != 0) {
                                        cTrz = "MAS";
                                    }

                                }
                            }

                            oTrasLin = new TrasLin(piShRecarga, 0, crLINREC.getString(3), crLINREC.getInt(4),
                                    cDesArt, cResArt, crLINREC.getString(5),
                                    crLINREC.getFloat(6), crLINREC.getFloat(7), dUnd, piShDeciCan,
                                    crLINREC.getString(19), cTrz,
                                    crLINREC.getFloat(9), crLINREC.getFloat(10),
                                    crLINREC.getFloat(11), crLINREC.getFloat(12),
                                    crLINREC.getFloat(13), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm);

                            Lista_traslin.add(oTrasLin);
                        } while (crLINREC.moveToNext());
                    }
                    crLINREC.close();
                    int iColor = 0;
                    if (plPreparadas) iColor = 1;
                    if (plSinPreparar) iColor = 2;

                    adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, iColor,plSimple);
                }
            } catch (Exception e) {
                // Errors are kept and shown from onPostExecute on the UI thread; whatever adapter
                // the field holds is attached anyway.
                cError = e.getMessage();
            }

            return null;
        }

        private void publishProgress(int progress) {
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (cError != null) Toast.makeText(getActivity(), cError, Toast.LENGTH_LONG).show();
            // If the search failed before building a new adapter, the previous adapter is attached
            // again.
            lvLinRec.setAdapter(adapter);

            lvLinRec.setSelectionFromTop(piPosition,piOffset);

            // Checkbox visibility follows plHayPeso, which searches do not change.
            if (plHayPeso) {
                chkPeso.setVisibility(View.VISIBLE);
            } else {
                chkPeso.setVisibility(View.GONE);
            }

            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                    piLinea   = LinRec.getLinea(position);
                    pcArticulo = LinRec.getArticulo(position);
                    piPress   = LinRec.getPress(position);

                    // In search results a long press opens the delete confirmation directly,
                    // without the licence key dialog.
                    DialogAnu();

                    return true;
                }
            });

            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (!plResum) {

                        piPosition = lvLinRec.getFirstVisiblePosition();
                        View v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();

                        LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                        piLinea = LinRec.getLinea(position);
                        pcArticulo = LinRec.getArticulo(position);
                        piPress = LinRec.getPress(position);

                        mllamar.ModificaLin(piShRecarga, piLinea);
                    }
                    else  {
                        Aviso("Desglosar lineas para modificar");
                    }

                }
            });


        }
    }

    /**
     * Background reload used by the filter buttons, the weight checkbox, Plus, an empty search and
     * post-delete reloads. doInBackground fills Lista_traslin; onPostExecute builds and attaches
     * the adapter, restores the scroll position and re-binds the listeners.
     */
    private class CargarLineasRecarga extends AsyncTask<String, Float, Integer> {
        private String cError;

        /**
         * The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Cargando Lineas....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();
        }

        /**
         * Mirrors CargaLineasRecarga's queries and column positions, but errors end in cError
         * instead of a Toast.
         */
        @Override
        protected Integer doInBackground(String... strings) {

            try {

                String cOrden;

                if (piOrden==1) {
                    cOrden = " ORDER BY A.fcArtCodigo, A.fiArtPrese ";
                }
                else if (piOrden==2) {
                    cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese ";
                }
                else if (piOrden==3) {
                    cOrden = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   ";
                }
                else if (piOrden==4) {
                    cOrden=  " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese ";
                }
                else if (piOrden==5) {
                    cOrden=  " ORDER BY B.fiTralLin ";
                }
                else if (piOrden==6) {
                    cOrden=  " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  ";
                }
                else
                    cOrden = " ORDER BY B.fiTralLin ";


                // Grouped branch: TmpW is filled from the filtered lines, then read back with
                // their lot labels.
                if (plResum) {

                    // carga lineas agrupadas por articulo
                    gestorTMPW.Acerado();
                    String cQuery;
                    String cPreparada;
                    if (plSinPreparar) {
                        cPreparada = "0";
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '0' ";
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                    } else if (plPreparadas) {
                        cPreparada = "1";
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '1' ";
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                    } else {
                        cPreparada = "1";
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE B.fiTralNum = " + piShRecarga;
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                    }
                    cQuery = cQuery + cOrden;
                    Cursor rdr = db.rawQuery(cQuery, null);
                    try {
                        if (rdr.moveToFirst()) {
                            do {
                                String cArticulo = rdr.getString(5);
                                int iPress       = rdr.getInt(6);
                                int id           = gestorTMPW.siguienteID();
                                float dCan       = rdr.getFloat(9);
                                int iUnd         = (int) rdr.getFloat(10);
                                gestorTMPW.ActuW(id,cArticulo,iPress,"AcumRecarga",dCan,0,0,0,0,rdr.getString(7),1,iUnd,0,rdr.getFloat(8),0);

                                // Column 15 is fcArtTipArt; plHayPeso latches only under the "all"
                                // filter.
                                if (rdr.getString(15).trim().equals("2") && plTodas) plHayPeso = true;

                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                    } catch (Exception e) {
                        rdr.close();
                        throw e;
                    }

                    String cQuery1 = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese,B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                            "FROM (Articulos as A INNER JOIN TmpW as B On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            "ORDER BY B.fiTmpW_Ind ";

                    crLINREC = db.rawQuery(cQuery1, null);
                    // The list is replaced rather than cleared, because the adapter currently
                    // attached still holds the old list.
                    Lista_traslin = new ArrayList<>();

                    if (crLINREC.moveToFirst()) {
                        do {
                            String cTrz = "0";
                            String cDesArt = crLINREC.getString(0);
                            String cResArt = "";
                            String cArticulo = crLINREC.getString(3);
                            int iPress = crLINREC.getInt(4);
                            float dUnd = crLINREC.getInt(8);

                            String cNomAlm = NombreAgru(crLINREC.getInt(14), piAgAlm, "Und.Alm");
                            String cNomBas = NombreAgru(crLINREC.getInt(15), piAgBas, "Und.Bas");
                            String cNomLog = NombreAgru(crLINREC.getInt(16), piAgLog, "Und.Log");
                            String cNomCom = NombreAgru(crLINREC.getInt(17), piAgCom, "Und.Com");
                            String cNomCsm = NombreAgru(crLINREC.getInt(18), piAgCsm, "Und.Csm");

                            if (!pcShTipoTRZ.trim().equals("0")) {
                                if (crLINREC.getString(2).trim().equals("1")) {
                                    cTrz = "1";

                                    String cLote = "";

                                    // Lots of this article's filtered lines are collected through
                                    // gestorIMP, which Acera resets first.
                                    gestorIMP.Acera();

                                    String cComm1 = "";
                                    if (plSinPreparar) {
                                        cComm1 = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + iPress + " AND TRIM(TrasLin.fcTralPreparada) = '0' ";
                                    } else if (plPreparadas) {
                                        cComm1 = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + iPress + " AND TRIM(TrasLin.fcTralPreparada) = '1' ";
                                    } else {
                                        cComm1 = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + iPress;
                                    }

                                    Cursor cursor = db.rawQuery(cComm1, null);
                                    try {
                                        if (cursor.moveToFirst()) {
                                            do {
                                                int iLin = cursor.getInt(0);

                                                String cQuery2 = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLin;

                                                Cursor rdr1 = db.rawQuery(cQuery2, null);
                                                if (rdr1.moveToFirst()) {
                                                    do {
                                                        cLote = rdr1.getString(0);
                                                        gestorIMP.GrabaLote(cLote);
                                                    } while (rdr1.moveToNext());
                                                }
                                                rdr1.close();
                                            } while (cursor.moveToNext());
                                        }
                                        cursor.close();
                                    } catch (Exception e) {
                                        cursor.close();
                                    }

                                    int iNumLotes = gestorIMP.CuentaLotes();
                                    if (iNumLotes == 1) {
                                        cTrz = "LOTE(" + cLote.trim() + ")";
                                    } else if (iNumLotes != 0) {
                                        cTrz = "MAS";
                                    }

                                }
                            }

                            oTrasLin = new TrasLin(piShRecarga, 0, crLINREC.getString(3), crLINREC.getInt(4),
                                    cDesArt, cResArt, crLINREC.getString(5),
                                    crLINREC.getFloat(6), crLINREC.getFloat(7), dUnd, piShDeciCan,
                                    crLINREC.getString(19), cTrz,
                                    crLINREC.getFloat(9), crLINREC.getFloat(10),
                                    crLINREC.getFloat(11), crLINREC.getFloat(12),
                                    crLINREC.getFloat(13), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm, cPreparada);

                            Lista_traslin.add(oTrasLin);
                        } while (crLINREC.moveToNext());
                    }
                    crLINREC.close();
                } else {

                    // carga lineas desglosadas
                    String cQuery;
                    if (plSinPreparar) {
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '0' ";
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                    } else if (plPreparadas) {
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '1' ";
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
                    } else {
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt " +
                                "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                "WHERE fiTralNum = " + piShRecarga;
                        if (plPeso) cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2' ";
                    }
                    // The sort is appended after the optional weight condition.
                    String cQuery1 = cQuery + cOrden;
                    crLINREC = db.rawQuery(cQuery1, null);
                    Lista_traslin = new ArrayList<>();
                    if (crLINREC.moveToFirst()) {

                        do {
                            String cTrz = "0";
                            String cDesArt = crLINREC.getString(0);
                            String cResArt = "";
                            String cNomAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                            String cNomBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                            String cNomLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                            String cNomCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                            String cNomCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");

                            if (!pcShTipoTRZ.trim().equals("0")) {
                                if (crLINREC.getString(2).trim().equals("1")) {
                                    cTrz = "1";

                                    String cLote = "";
                                    int iNumLotes = 0;

                                    String cQuery2 = "SELECT fcTrzlLote FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);

                                    Cursor rdr = db.rawQuery(cQuery2, null);
                                    if (rdr.moveToFirst()) {
                                        do {
                                            cLote = rdr.getString(0);
                                            iNumLotes++;
                                        } while (rdr.moveToNext());
                                    }
                                    rdr.close();

                                    if (iNumLotes == 1) {
                                        cTrz = "LOTE(" + cLote.trim() + ")";
                                    } else if (iNumLotes != 0) {
                                        cTrz = "MAS";
                                    }
                                }
                            }

                            oTrasLin = new TrasLin(piShRecarga, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6),
                                    cDesArt, cResArt, crLINREC.getString(7),
                                    crLINREC.getFloat(8), crLINREC.getFloat(9), crLINREC.getFloat(10),
                                    piShDeciCan,crLINREC.getString(21),cTrz,
                                    crLINREC.getFloat(11), crLINREC.getFloat(12),
                                    crLINREC.getFloat(13), crLINREC.getFloat(14),
                                    crLINREC.getFloat(15), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm);

                            Lista_traslin.add(oTrasLin);

                            // Column 24 is fcArtTipArt in the per-line queries.
                            if (crLINREC.getString(24).trim().equals("2") && plTodas) plHayPeso = true;
                        } while (crLINREC.moveToNext());
                    }
                    crLINREC.close();
                }
            } catch (Exception e) {
                // The message is stored and shown after the dialog is dismissed, because Toasts
                // must come from the UI thread.
                cError = e.getMessage();
            }

            return null;
        }

        private void publishProgress(int progress) {
            dialog.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Dismissing first keeps the non-cancellable dialog from blocking the screen when an
            // error Toast follows.
            dialog.dismiss();
            if (cError != null) Toast.makeText(getActivity(), cError, Toast.LENGTH_LONG).show();

            int iColor = 0;
            if (plPreparadas) iColor = 1;
            if (plSinPreparar) iColor = 2;

            // The adapter is built here, on the UI thread, from the list filled in the background.
            adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, iColor,plSimple);
            lvLinRec.setAdapter(adapter);

            if (plHayPeso) {
                chkPeso.setVisibility(View.VISIBLE);
            } else {
                chkPeso.setVisibility(View.GONE);
            }

            // Restores the scroll position saved by the tap that started this reload.
            lvLinRec.setSelectionFromTop(piPosition,piOffset);

            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                    piLinea   = LinRec.getLinea(position);
                    pcArticulo = LinRec.getArticulo(position);
                    piPress   = LinRec.getPress(position);


                    // Same licence gate as the synchronous loader: with "DRT" the key dialog must
                    // end with Sí before the delete confirmation opens.
                    if (pcShLicencia.trim().equals("DRT")) {
                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA","Para modificar introduzca la clave",true,4);
                        if (plResul) {
                            DialogAnu();
                        }
                    }
                    else {
                        DialogAnu();
                    }

                    return true;
                }
            });

            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (!plResum) {

                        piPosition = lvLinRec.getFirstVisiblePosition();
                        View v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();

                        LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                        piLinea = LinRec.getLinea(position);
                        pcArticulo = LinRec.getArticulo(position);
                        piPress = LinRec.getPress(position);

                        mllamar.ModificaLin(piShRecarga, piLinea);
                    }
                    else  {
                        Aviso("Desglosar lineas para modificar");
                    }

                }
            });

            OcultaTeclado();
        }
    }

    /**
     * Returns the display name for a unit's group: code 0 falls back to the General default, then
     * the name table is read. A blank, null or out-of-range entry gives cNomDef. Example: iAgru 0
     * with iAgruGen 3 reads pcNomAgru[3]; iAgru 150 throws inside the try and returns cNomDef.
     */
    private String NombreAgru(int iAgru, int iAgruGen,String cNomDef) {
        String cRes;
        // An article group of 0 means "use the default", so the General code replaces it before
        // the lookup.
        if (iAgru == 0 ) iAgru = iAgruGen;
        try {
            // A null slot (a code with no Agrupaciones row) throws on trim() and is caught below,
            // giving the default label.
            if (pcNomAgru[ iAgru ].trim().equals("")) cRes = cNomDef;
            else cRes = pcNomAgru[ iAgru ];
        } catch (Exception e ) {
            cRes = cNomDef;
        }
        return cRes;
    }

    /**
     * Wires the buttons and the checkbox; each handler only changes flags and starts
     * CargarLineasRecarga, so nothing runs until a control is used.
     */
    private void Eventos() {


        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Plus();
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mllamar.Volver();
            }
        });

        // Each filter button sets one flag true and the other two false, highlights its own
        // background, and reloads with the current grouping and weight settings.
        btnTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plTodas = true;
                plPreparadas = false;
                plSinPreparar = false;
                btnTodas.setBackgroundResource(R.drawable.degradado_verderaya);
                btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);

                new CargarLineasRecarga().execute();
            }
        });

        btnPreparadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plTodas = false;
                plPreparadas = true;
                plSinPreparar = false;
                btnTodas.setBackgroundResource(R.drawable.degradado_verde);
                btnPreparadas.setBackgroundResource(R.drawable.degradado_verderaya);
                btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);

                new CargarLineasRecarga().execute();
            }
        });

        btnSinpreparar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plTodas = false;
                plPreparadas = false;
                plSinPreparar = true;
                btnTodas.setBackgroundResource(R.drawable.degradado_verde);
                btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                btnSinpreparar.setBackgroundResource(R.drawable.degradado_verderaya);

                new CargarLineasRecarga().execute();
            }
        });

        // Ticking or unticking sets plPeso from the checkbox state and reloads asynchronously.
        chkPeso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (chkPeso.isChecked()) {
                    plPeso = true;
                } else {
                    plPeso = false;
                }

                new CargarLineasRecarga().execute();

            }
        });
    }

    /**
     * Confirmation dialog for deleting the selected row. Sí deletes first and reloads afterwards,
     * so the reload no longer shows the removed lines. The reload is a search when the search view
     * holds text, and a full reload otherwise.
     */
    public void DialogAnu() {

        customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancellable, so only Sí or No closes it.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

        //Controles del Dialogo.
        TextView tvDescrip = (TextView) customDialog.findViewById(R.id.textView6);
        tvDescrip.setText("¿Anulamos linea?");

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BorraLinea uses the line, article and presentation saved by the long press that
                // opened this dialog.
                BorraLinea();
                // mSearchView is null until the options menu has been created, hence the null
                // check.
                if (mSearchView != null && !mSearchView.getQuery().toString().trim().equals("")) {
                    TextoBusqueda(mSearchView.getQuery().toString());
                } else {
                    new CargarLineasRecarga().execute();
                }
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Deletes the selected row and reverses its stock. In the per-line view it handles one line;
     * in the grouped view it handles every line of the article and presentation in the document,
     * whatever filter is shown. Quantities are passed negated. Example: a line with quantity 5 and
     * 2 units calls ActuAlmacen with -5 and -2.
     */
    private void BorraLinea() {
        try {
            int iNum  = 0;
            float dCanAntes = 0;
            float dUndAntes = 0;

            // Per-line case: first confirm the line exists and read its quantity and units.
            if (!plResum) {
                String cComm1 = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd FROM TrasLin " +
                        "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d", piShRecarga) + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(),"%d", piLinea);


                // The loop counts the rows read and keeps the quantities of the last one; a
                // document and line number select one line here.
                Cursor cursor = db.rawQuery(cComm1, null);
                try {
                    if (cursor.moveToFirst()) {
                        do {

                            dCanAntes = cursor.getFloat(2);
                            dUndAntes = cursor.getFloat(3);

                            ++iNum;
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (Exception e) {
                    cursor.close();
                }

                // Si Borra la linea
                if (iNum > 0) {

                    // This runs only when iNum > 0, so a line that is already gone causes no stock
                    // update.
                    cComm1 = "DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(), "%d", piLinea);
                    db.execSQL(cComm1);

                    // Stock is moved by the negated quantity and units of the deleted line, using
                    // the document's DOS value and the quantity decimal count.
                    gestorALMA.ActuAlmacen(pcArticulo, piPress, pcShDos, 0, 0, "R", 0 - dCanAntes, 0 - dUndAntes, "V", "R", piShDeciCan);

                    // Lot reversal happens only when the document type has traceability.
                    if (!pcShTipoTRZ.trim().equals("0")) {
                        cComm1 = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                        Cursor cursor2 = db.rawQuery(cComm1, null);
                        if (cursor2.moveToFirst()) {
                            do {
                                // TrasLinTRZ columns are read by position from SELECT * (3, 5 and
                                // 6 to 10), so changing that table's column order changes what is
                                // passed to ActuAlmaTRZ.
                                gestorALMATRZ.ActuAlmaTRZ(pcArticulo, piPress, cursor2.getString(6), cursor2.getString(7), cursor2.getString(8), cursor2.getString(9), cursor2.getString(10),0, 0, 0, "R", 0 - cursor2.getFloat(5), 0 - cursor2.getFloat(3),  0, "V", "R", piShDeciCan,"1");
                            } while (cursor2.moveToNext());
                        }
                        cursor2.close();

                        // Lot rows are deleted only after the loop above has read them for the
                        // reversal.
                        cComm1 = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                        db.execSQL(cComm1);
                    }
                }
            }
            else {
                // Grouped case: every line of the article and presentation in this document is
                // selected, with no preparation filter.
                String cComm1 = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin FROM TrasLin " +
                        "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d", piShRecarga) + " AND TrasLin.fcTralArti = '" + pcArticulo + "'  AND TrasLin.fiTralPress  = "  + String.format(Locale.getDefault(),"%d", piPress);
                Cursor cursor = db.rawQuery(cComm1, null);
                try {
                    if (cursor.moveToFirst()) {
                        do {

                            dCanAntes = cursor.getFloat(2);
                            dUndAntes = cursor.getFloat(3);
                            // piLinea is overwritten with each line processed, so after the loop
                            // it holds the last line deleted.
                            piLinea   = cursor.getInt(4);


                            cComm1 = "DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(), "%d", piLinea);
                            db.execSQL(cComm1);

                            // Stock is reversed line by line, so the total reversed equals the sum
                            // of the deleted quantities.
                            gestorALMA.ActuAlmacen(pcArticulo, piPress, pcShDos, 0, 0, "R", 0 - dCanAntes, 0 - dUndAntes, "V", "R", piShDeciCan);


                            if (!pcShTipoTRZ.trim().equals("0")) {
                                cComm1 = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                                Cursor rdr = db.rawQuery(cComm1, null);
                                if (rdr.moveToFirst()) {
                                    do {
                                        gestorALMATRZ.ActuAlmaTRZ(pcArticulo, piPress, rdr.getString(6), rdr.getString(7), rdr.getString(8), rdr.getString(9), rdr.getString(10),0, 0, 0, "R", 0 - rdr.getFloat(5), 0 - rdr.getFloat(3),  0, "V", "R", piShDeciCan,"1");
                                    } while (rdr.moveToNext());
                                }
                                rdr.close();

                                cComm1 = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                                db.execSQL(cComm1);
                            }
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                } catch (Exception e) {
                    cursor.close();
                    // The cursor is closed before rethrowing, so the outer catch can show the
                    // error as a Toast.
                    throw e;
                }
            }


        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates the menu with the activity's inflater and wires the search view. Both submitting
     * and each text change start a load: blank text reloads everything, anything else searches.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasrecarga, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search view is stored so that DialogAnu can rerun the current query after a delete.
        mSearchView = (SearchView) searchItem.getActionView();


        mSearchView.setQueryHint("Buscar\u2026");


        // Returning false from both callbacks leaves the SearchView's default handling in place.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {


                try {
                    if (s.trim().equals("")) {
                        new CargarLineasRecarga().execute();
                    } else {
                        pcTxtBuscar = s;

                        TextoBusqueda(pcTxtBuscar);
                    }
                } catch (Exception e) {
                    Aviso(e.getMessage());
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {


                try {
                    // Every keystroke starts a new AsyncTask, so several searches can be in flight
                    // and the last to finish sets the list.
                    if (s.trim().equals("")) {
                        new CargarLineasRecarga().execute();
                    } else {
                        pcTxtBuscar = s;

                        TextoBusqueda(pcTxtBuscar);
                    }
                } catch (Exception e) {
                    Aviso(e.getMessage());
                }
                return false;
            }
        });



        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * No items are handled here; everything goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    //************************************************************************************************
    // Procedimientos Auxiliares
    //************************************************************************************************
    //region procedimientos auxiliares

    public boolean AbrirBD() {
        try {
            // The helper is created once and reused; each call asks it for the writable database
            // again.
            if (myBDAdapter == null) myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Returns false when the read throws or returns null; oGeneral then stays null or is set to
     * null.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral!=null;

        } catch (Exception e) {
            return false;
        }

    }


    /**
     * Plain modal notice with a single Aceptar button; it cannot be cancelled any other way, and
     * pcResp is cleared both when it opens and when it closes.
     */
    public void Aviso(String cMensaje) {
        pcResp = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        pcResp = "";
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sets the window to keep the soft keyboard hidden and also hides it from the view that has
     * focus, if there is one.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null) imm.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    }

    /**
     * Builds a five-character key from selected characters of today's date formatted as dd/MM/yyyy
     * in the default locale; it is computed when the view is created and is not refreshed
     * afterwards.
     */
    private void ClaveFecha() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());
        pcPASS = cFecha.substring(1,2) + cFecha.substring(0,1) + cFecha.substring(3,4) + cFecha.substring(8,9) + cFecha.substring(4,5);
    }

    /**
     * General dialog with title, two messages, and either Sí/No or Aceptar. With lYesNo true it
     * blocks the caller in a nested Looper.loop until Sí or No is pressed, then returns with
     * plResul set. With iTipo 4 it shows a key field and keeps Sí hidden until the key matches.
     */
    public void DialogoMODF(String cTitu, String cMensaje, String cMensaje2,boolean lYesNo, int iTipo) {


        // Only one customDialog2 is kept; a previous one is dismissed before it is replaced.
        if (customDialog2!=null) customDialog2.dismiss();
        try {

            // The handler is bound to the calling thread's looper, so in the shown callers its
            // message is dispatched inside the nested loop below.
            if (lYesNo) {
                // Throwing from the callback is how the wait ends: the exception leaves
                // Looper.loop and is caught at the end of the method.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            // Not cancellable, so the nested loop can end only through the Sí or No handlers.
            customDialog2 = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);

            //Controles del Dialogo.

            TextView tvTitu = (TextView) customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);

            TextView tvMensa  = (TextView) customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);

            TextView tvMensa2 = (TextView) customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN   = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);
            LinearLayout lyClave  = (LinearLayout) customDialog2.findViewById(R.id.lyClave);
            final EditText etClave   = (EditText)  customDialog2.findViewById(R.id.etClave);

            tvMensa.setText(cMensaje);

            // Yes/no mode shows the Sí/No row; otherwise only Aceptar is shown.
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            // Key mode: Sí starts hidden and the key field is shown; the text watcher below shows
            // Sí only while the typed key matches.
            if (iTipo==4) {
                Button btSi  = (Button)  customDialog2.findViewById(R.id.btSi);
                btSi.setVisibility(View.GONE);
                lyClave.setVisibility(View.VISIBLE);
            } else {
                Button btSi  = (Button)  customDialog2.findViewById(R.id.btSi);
                btSi.setVisibility(View.VISIBLE);

            }

            // The key is checked on every change, so Sí appears as soon as the input matches and
            // hides again if it stops matching.
            etClave.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                    String cValor = etClave.getText().toString();
                    String cPass = "";

                    // With no General row, the date-based key is used.
                    if (oGeneral == null) {
                        cPass = pcPASS;
                    } else {
                        cPass = oGeneral.getcVar2();
                        // The stored key is cut to its first five characters, and a blank one
                        // falls back to the date key. Example: a seven-character stored key is
                        // compared by its first five.
                        if (cPass.length() > 5) cPass = cPass.substring(0,5);
                        if (cPass.trim().equals("")) cPass = pcPASS;
                    }

                    // The typed value is trimmed before comparing, while the expected key is not.
                    if (cValor.trim().equals(cPass)) {
                        Button btSi  = (Button)  customDialog2.findViewById(R.id.btSi);
                        btSi.setVisibility(View.VISIBLE);
                    } else {
                        Button btSi  = (Button)  customDialog2.findViewById(R.id.btSi);
                        btSi.setVisibility(View.GONE);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // No records a refusal: plResul becomes false before the loop is ended.
            Button btNo  = (Button)  customDialog2.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // plResul is set before the message is sent, so the caller reads the new value
                    // once the loop unwinds.
                    plResul = false;

                    // The message reaches the throwing handler callback, which ends the nested
                    // loop.
                    handler.sendMessage(handler.obtainMessage());

                    customDialog2.dismiss();
                }
            });

            Button btSi  = (Button)  customDialog2.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Sí, which key mode shows only after a correct key, records acceptance for
                    // the waiting caller.
                    plResul = true;

                    handler.sendMessage(handler.obtainMessage());

                    customDialog2.dismiss();
                }
            });

            // Aceptar only closes the dialog and sends no message; it is the button shown when
            // lYesNo is false, when no nested loop is running.
            Button btAceptar = (Button)  customDialog2.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    customDialog2.dismiss();
                }
            });

            // The dialog is shown before the nested loop starts, so its buttons can be pressed
            // while the caller waits.
            customDialog2.show();


            // Espera modal: el handler lanza una excepción al pulsar Si/No para salir del bucle
            if (lYesNo) {
                // Looper.loop keeps handling UI events, including this dialog's clicks, until the
                // handler throws; the catch then dismisses the dialog and the method returns.
                try {
                    Looper.loop();
                } catch (RuntimeException e) {
                    customDialog2.dismiss();
                }
            }


        } catch (Exception e) {
            // Any failure while building the dialog closes whatever dialog is held in
            // customDialog2.
            customDialog2.dismiss();
        }
    }

    /**
     * Reads layout, display, licence and sort options from the "parametros" preferences.
     */
    private void leeParametros() {
        SharedPreferences prefe = this.getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);

        // Selects which header layout onCreateView shows.
        plPreparaLin = prefe.getBoolean("LinNoTRZRec", false);
        plSimple     = prefe.getBoolean("simple", false);

        // An empty default means no licence gate on long press.
        pcShLicencia = prefe.getString("licencia","");

        boolean lCod, lFam, lDiv, lCar, lDes, lSec;

        // Defaults favour line order: with no preferences saved, RecCar defaults to true, so
        // piOrden becomes 5.
        lCod = prefe.getBoolean("RecCod",false);
        lFam = prefe.getBoolean("RecFam",false);
        lDiv = prefe.getBoolean("RecDiv",false);
        lCar = prefe.getBoolean("RecCar",true);
        lDes = prefe.getBoolean("RecDes",true);
        lSec = prefe.getBoolean("RecSec",true);

        // The first true flag wins, in the order Cod, Fam, Div, Car, Des, Sec. Example: RecFam
        // true and RecCod false gives 3. If all six are false, piOrden keeps its value, initially
        // 0, which sorts by line number.
        if (lCod) piOrden   = 1; else
        if (lFam) piOrden   = 3; else
        if (lDiv) piOrden   = 4; else
        if (lCar) piOrden   = 5; else
        if (lDes) piOrden   = 2; else
        if (lSec) piOrden   = 6;
    }

    //endregion
}
