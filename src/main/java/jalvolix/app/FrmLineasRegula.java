/*
 * Shows the lines of a stock regularization in a list fragment and lets the user filter them by
 * article text or delete one by long-pressing it. onCreateView opens the SQLite database, loads
 * general settings and group names, and fills the list from Regulin joined with Articulos; each
 * row becomes a TrasLin handed to LinRecaListAdapter. A long press stores the line number, article
 * and presentation in fields that DialogAnu and then BorraLinea read. BorraLinea removes the line
 * and its lot rows and calls the warehouse managers with the stored quantities to reverse their
 * effect. The database handle is shared by every method, lives from onCreateView to onDestroyView,
 * and the host activity must implement llamadasActivity.
 */
package jalvolix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.LinRecaListAdapter;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorReguLIN;
import jalvolix.beans.General;
import jalvolix.beans.TrasLin;

/**
 * The host activity receives navigation requests through llamadasActivity; settings that come from
 * the launch Bundle are kept in static fields, so they are shared by every instance.
 */
public class FrmLineasRegula extends Fragment {

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private ListView lvLinRec;
    private Dialog customDialog = null;
    private boolean plTieneLineas;
    private GestorGeneral gestorGEN;
    private GestorReguLIN gestorREGULIN;
    private General oGeneral;
    /**
     * Default group codes from the General record, used by NombreAgru when an article's own group
     * code is 0; they stay 0 if CargaGenerales fails.
     */
    private int piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm;
    /**
     * Group names indexed directly by group code, filled by CargaAgrupaciones; slots with no
     * matching row stay null.
     */
    private String[] pcNomAgru;
    /**
     * Static, so the values from the most recent newInstance call with a Bundle apply to all
     * instances; with a null Bundle, the values from an earlier call remain.
     */
    private static int piShDeciCan;
    private static String pcShDos, pcShTipoTRZ;
    private SearchView mSearchView;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private String pcTxtBuscar;
    private Cursor crLINREC;
    private TrasLin oTrasLin;
    /**
     * Reused by both loaders: it is cleared and refilled on each load, then wrapped in a new
     * adapter.
     */
    private ArrayList<TrasLin> Lista_traslin = new ArrayList<>();
    private boolean plSimple = false;
    private Button btnPlus, btnSalir;
    private TextView lblTitu;
    /**
     * piLinea, pcArticulo and piPress hold the long-pressed row for BorraLinea; piPosition and
     * piOffset keep the scroll position so a reload returns to the same place; piRegularizacion is
     * the fiReguNum used by CargarLineasRegu.
     */
    private int piLinea, piRegularizacion = 0, piPosition, piOffset, piPress;
    private String pcArticulo;

    llamadasActivity mllamar;

    /**
     * Callbacks the host activity must provide: Volver from the exit button, MoveraLineas once the
     * view exists and lines are present.
     */
    public interface llamadasActivity {
        void ModificaLin(int iLinea);
        void Volver();
        void MoveraLineas();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only the Bundle is used here. It sets the static decimal count and traceability type, and
     * resets pcShDos to "0", which BorraLinea passes to ActuAlmacen.
     */
    public static FrmLineasRegula newInstance(Bundle args, int iRegularizacion) {

        FrmLineasRegula fragment = new FrmLineasRegula();

        if (args != null) {

            fragment.setArguments(args);
            pcShDos = "0";
            piShDeciCan = args.getInt("DeciCan");
            pcShTipoTRZ = args.getString("TipoTRZ");
        }

        return fragment;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        try {

            if (!(context instanceof llamadasActivity)) {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
            mllamar = (llamadasActivity) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.pantalla_lineasregula, container,false);

        getActivity().setTitle("Lineas Regularizaciones");
        setHasOptionsMenu(true);

        lvLinRec = (ListView) v.findViewById(R.id.lvlineasPed);
        lblTitu = (TextView) v.findViewById(R.id.lblTitu);
        lblTitu.setText("Lineas Regularización");

        btnPlus = (Button) v.findViewById(R.id.btnPlus);
        // The add button is hidden on this screen; only exit, search and the long-press delete are
        // available.
        btnPlus.setVisibility(View.GONE);
        btnSalir = (Button) v.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mllamar.Volver();
            }
        });

        pcTxtBuscar = "";
        AbrirBD();
        leeParametros();
        gestorGEN = new GestorGeneral(db);
        gestorREGULIN = new GestorReguLIN(db);
        gestorALMA = new GestorAlmacen(db);
        gestorALMATRZ = new GestorAlmacenTRZ(db);
        if (CargaGenerales()) {
            piAgAlm = oGeneral.getAgAlm();
            piAgBas = oGeneral.getAgBas();
            piAgLog = oGeneral.getAgLog();
            piAgCom = oGeneral.getAgCom();
            piAgCsm = oGeneral.getAgCsm();
        }
        CargaAgrupaciones();

        // Always 0 here, so the unfiltered list shows only Regulin rows whose fiReguNum is 0.
        piRegularizacion = 0;
        plTieneLineas = gestorREGULIN.HayLineas();
        if(plTieneLineas)
            DibujaLinea(db);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the host is told to move to the lines only once the list has
        // been built and lines exist.
        if (plTieneLineas)
            mllamar.MoveraLineas();
    }

    @Override
    public void onDestroyView() {
        // Closes the handle opened in onCreateView; a recreated view opens a new one, so no method
        // may use db after this point.
        if (db != null)
            db.close();
        super.onDestroyView();
    }

    /**
     * Reads every group into pcNomAgru by code. Codes of 100 or more are skipped. Any exception
     * stops the load silently, and NombreAgru then falls back to the default unit labels.
     */
    private void CargaAgrupaciones() {

        try {

            pcNomAgru = new String[100];
            String cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor rdr1 = db.rawQuery(cQ, null);
            if (rdr1.moveToFirst()) {
                do {
                    int iCod = rdr1.getInt(0);
                    if (iCod < 100)
                        pcNomAgru[iCod] = rdr1.getString(1);
                } while (rdr1.moveToNext());
            }
            rdr1.close();

        }   catch (Exception ex) {

        }

    }

    /**
     * Opens the database only when the passed handle is null; the load itself always uses the db
     * field. Errors are shown as a toast.
     */
    public void DibujaLinea(SQLiteDatabase db) {

        try	{

            if (db == null)
                AbrirBD();

            CargarLineasRegu();

        } catch (Exception ex) {
            Toast.makeText( getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the unfiltered list for piRegularizacion. For each Regulin row it looks up the
     * movement concept, resolves the five unit-group names, works out the lot label, and flips the
     * sign of the quantities when needed. It then installs a new adapter and restores the saved
     * scroll position.
     */
    private void CargarLineasRegu() {

        String cQuery, cResArt = "", cSigno = "";
        String cDesArt, cTrz;

        try {

            // The cursor indexes used below follow this column order: 0-2 article description,
            // short name and traceability flag; 4 line; 5 article; 6 presentation; 7 type; 8-10
            // quantities; 11 concept; 12-16 multiplier and unit factors; 17-21 group codes; 22
            // default image, which is null when ARTIMG has no matching row.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, B.fiReguLin, B.fcReguArti, B.fiReguPress," +
                    "B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd, B.fiReguConcepto," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, " +
                    "C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Regulin as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "  +
                    "WHERE fiReguNum = " + piRegularizacion + " ORDER BY B.fiReguLin ";
            crLINREC = db.rawQuery(cQuery, null);
            Lista_traslin.clear();
            if (crLINREC.moveToFirst()) {
                do {
                    cTrz = "0";
                    cDesArt = crLINREC.getString(0);
                    cResArt = "";
                    cSigno = "";
                    // When several concept rows match, the last one wins. When none match, cResArt
                    // and cSigno stay empty, so the line is treated as a non-"E" movement below.
                    String cQ = "SELECT * FROM ConceptosMov WHERE fiCovConcepto = " + crLINREC.getInt(11);
                    Cursor rdr2 = db.rawQuery(cQ, null);
                    if (rdr2.moveToFirst()) {
                        do {
                            cResArt = "(*" + rdr2.getString(1).trim() + "*)";
                            cSigno = rdr2.getString(2);
                        } while (rdr2.moveToNext());
                    }
                    rdr2.close();
                    // Buscamos los nombres de las agrupaciones correspondientes
                    String cNomAlm = NombreAgru(crLINREC.getInt(17), piAgAlm, "Und.Alm");
                    String cNomBas = NombreAgru(crLINREC.getInt(18), piAgBas, "Und.Bas");
                    String cNomLog = NombreAgru(crLINREC.getInt(19), piAgLog, "Und.Log");
                    String cNomCom = NombreAgru(crLINREC.getInt(20), piAgCom, "Und.Com");
                    String cNomCsm = NombreAgru(crLINREC.getInt(21), piAgCsm, "Und.Csm");
                    // Lot labels are computed only when the launch Bundle's traceability type is
                    // not "0"; otherwise every line shows "0".
                    if (!pcShTipoTRZ.trim().equals("0")) {

                        // La TRAZA sera LOTE(xxx) si tiene un solo lote
                        // Sera MAS   si tiene más de un lote
                        // Sera 1 si el articulo es de trazabilidad pero no tiene lotes
                        // Sera 0 cuando el articulo no sea de trazabilidad

                        if (crLINREC.getString(2).trim().equals("1")) {
                            cTrz = "1";
                            // El articulo es con trazabilidad buscamos el lote
                            int iNumLotes = 0;
                            String cLote = "";
                            // Lot rows are matched by line number alone, not by regularization
                            // number.
                            cQuery = "SELECT fcTrzuLote FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + crLINREC.getInt(4);
                            Cursor rdr = db.rawQuery(cQuery, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    cLote = rdr.getString(0);
                                    iNumLotes = iNumLotes + 1;
                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            if (iNumLotes == 1)
                                cTrz = "LOTE(" + cLote.trim() + ")";
                            else if (iNumLotes != 0)
                                cTrz = "MAS";

                        }

                    }

                    // Concept sign "E" keeps the stored quantities. Any other sign, including an
                    // empty one, negates columns 9 and 10; for example, a stored 5 becomes -5.0.
                    // Column 8 is passed unchanged in both branches.
                    if (cSigno.trim().equals("E"))
                        oTrasLin = new TrasLin(0, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6),
                                cDesArt, cResArt, crLINREC.getString(7),
                                crLINREC.getFloat(8), crLINREC.getFloat(9),crLINREC.getFloat(10), piShDeciCan,
                                crLINREC.getString(22), cTrz,
                                crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14),
                                crLINREC.getFloat(15), crLINREC.getFloat(16),
                                cNomAlm, cNomBas, cNomLog,cNomCom, cNomCsm);
                    else
                        oTrasLin = new TrasLin(0, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6),
                                cDesArt, cResArt, crLINREC.getString(7),
                                crLINREC.getFloat(8), 0.0f - crLINREC.getFloat(9), 0.0f - crLINREC.getFloat(10), piShDeciCan,
                                crLINREC.getString(22), cTrz,
                                crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14),
                                crLINREC.getFloat(15), crLINREC.getFloat(16),
                                cNomAlm, cNomBas, cNomLog,cNomCom, cNomCsm);
                    Lista_traslin.add(oTrasLin);
                } while (crLINREC.moveToNext());
            }
            crLINREC.close();

            // PREPARAMOS EL DATASET ANTES DE VISUALIZAR
            LinRecaListAdapter adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, plSimple);
            lvLinRec.setAdapter(adapter);
            // Restores the scroll position saved by the last long press, so after a delete the
            // list reopens near the removed row instead of at the top.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);
            // Only the unfiltered load hides the keyboard; the search loader does not, so typing
            // in the SearchView is not interrupted.
            OcultaTeclado();

            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {

                    // Guardamos la posicion del scroll para restaurarla al recargar
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    // The top offset of the first visible child is stored along with its index;
                    // without it, setSelectionFromTop would snap the row to the top edge.
                    piOffset = (v == null) ? 0 : v.getTop();

                    // The line, article and presentation must be set before DialogAnu, because
                    // BorraLinea reads these fields rather than taking parameters.
                    LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                    piLinea = LinRec.getLinea(position);
                    pcArticulo = LinRec.getArticulo(position);
                    piPress = LinRec.getPress(position);
                    DialogAnu();

                    return true;
                }
            });

            lvLinRec.setOnItemClickListener( new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }

            });

        }  catch (Exception ex) {
            if (crLINREC != null)
                crLINREC.close();
            Toast.makeText( getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same row building as CargarLineasRegu, but filtered by a LIKE match on the article
     * description or code, and not restricted to piRegularizacion, so rows from every fiReguNum
     * can appear.
     */
    public void CargarLineasReguBusqueda(String cTxtBuscar) {

        String cQuery, cDesArt, cResArt = "", cSigno = "";
        String cTrz = "";

        try {

            // Blank text becomes "%", so the patterns become "%%%" and match every row that has a
            // non-null description or code.
            if (cTxtBuscar.trim().equals(""))
                cTxtBuscar = "%";

            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, " +
                    "B.fiReguLin, B.fcReguArti, B.fiReguPress, B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd, B.fiReguConcepto,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Regulin as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE " +
                    " ( (LOWER(A.fcArtDes) like ?) "  +
                    "or (UPPER(A.fcArtDes) like ?) " +
                    "or (LOWER(A.fcArtCodigo) like ?) " +
                    "or (UPPER(A.fcArtCodigo) like ?) )" +
                            " ORDER BY B.fiReguLin ";
            // Both a lowercase and an uppercase pattern are bound, so, for example, "tor" matches
            // "Tornillo" through LOWER and "TOR" through UPPER. They are passed as bind arguments
            // rather than concatenated into the SQL.
            String cMin = "%" + cTxtBuscar.toLowerCase() + "%";
            String cMay = "%" + cTxtBuscar.toUpperCase() + "%";
            crLINREC = db.rawQuery(cQuery, new String[]{cMin, cMay, cMin, cMay});
            Lista_traslin.clear();
            if (crLINREC.moveToFirst()) {
                do {
                    cTrz = "0";
                    cDesArt = crLINREC.getString(0);
                    cResArt = "";
                    cSigno = "";
                    String cQ = "SELECT * FROM ConceptosMov WHERE fiCovConcepto = " + crLINREC.getInt(11);
                    Cursor rdr2 = db.rawQuery(cQ, null);
                    if (rdr2.moveToFirst()) {
                        do {
                            cResArt = "(*" + rdr2.getString(1).trim() + "*)";
                            cSigno = rdr2.getString(2);
                        } while (rdr2.moveToNext());
                    }
                    rdr2.close();
                    // Buscamos los nombres de las agrupaciones correspondientes
                    String cNomAlm = NombreAgru(crLINREC.getInt(17), piAgAlm, "Und.Alm");
                    String cNomBas = NombreAgru(crLINREC.getInt(18), piAgBas, "Und.Bas");
                    String cNomLog = NombreAgru(crLINREC.getInt(19), piAgLog, "Und.Log");
                    String cNomCom = NombreAgru(crLINREC.getInt(20), piAgCom, "Und.Com");
                    String cNomCsm = NombreAgru(crLINREC.getInt(21), piAgCsm, "Und.Csm");
                    if (!pcShTipoTRZ.trim().equals("0")) {

                        // La TRAZA sera LOTE(xxx) si tiene un solo lote
                        // Sera MAS   si tiene más de un lote
                        // Sera 1 si el articulo es de trazabilidad pero no tiene lotes
                        // Sera 0 cuando el articulo no sea de trazabilidad

                        if (crLINREC.getString(2).trim().equals("1")) {
                            cTrz = "1";
                            // El articulo es con trazabilidad buscamos el lote
                            int iNumLotes = 0;
                            String cLote = "";
                            cQuery = "SELECT fcTrzuLote FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + crLINREC.getInt(4);
                            Cursor rdr = db.rawQuery(cQuery, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    cLote = rdr.getString(0);
                                    iNumLotes = iNumLotes + 1;
                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            if (iNumLotes == 1)
                                cTrz = "LOTE(" + cLote.trim() + ")";
                            else if (iNumLotes != 0)
                                cTrz = "MAS";

                        }

                    }

                    // Same sign rule as the unfiltered load: only concept sign "E" keeps the
                    // quantities positive.
                    if (cSigno.trim().equals("E"))
                    oTrasLin = new TrasLin(0, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6),
                            cDesArt, cResArt, crLINREC.getString(7),
                            crLINREC.getFloat(8), crLINREC.getFloat(9),crLINREC.getFloat(10), piShDeciCan,
                            crLINREC.getString(22), cTrz,
                            crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14),
                            crLINREC.getFloat(15), crLINREC.getFloat(16),
                            cNomAlm, cNomBas, cNomLog,cNomCom, cNomCsm);

                        else
                    oTrasLin = new TrasLin(0, crLINREC.getInt(4), crLINREC.getString(5), crLINREC.getInt(6),
                            cDesArt, cResArt, crLINREC.getString(7),
                            crLINREC.getFloat(8), 0.0f - crLINREC.getFloat(9), 0.0f - crLINREC.getFloat(10), piShDeciCan,
                            crLINREC.getString(22), cTrz,
                            crLINREC.getFloat(12), crLINREC.getFloat(13), crLINREC.getFloat(14),
                            crLINREC.getFloat(15), crLINREC.getFloat(16),
                            cNomAlm, cNomBas, cNomLog,cNomCom, cNomCsm);
                    Lista_traslin.add(oTrasLin);
                } while (crLINREC.moveToNext());
            }
            crLINREC.close();

            // PREPARAMOS EL DATASET ANTES DE VISUALIZAR
            LinRecaListAdapter adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, plSimple);
            lvLinRec.setAdapter(adapter);
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {

                    // Guardamos la posicion del scroll para restaurarla al recargar
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                    piLinea = LinRec.getLinea(position);
                    pcArticulo = LinRec.getArticulo(position);
                    piPress = LinRec.getPress(position);
                    DialogAnu();

                    return true;
                }
            });

        }  catch (Exception ex) {
            if (crLINREC != null)
                crLINREC.close();
            Toast.makeText( getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Resolves a unit label. Group code 0 falls back to the general default code, and a blank
     * name, a null slot or an out-of-range code gives cNomDef. For example, article code 0 with
     * default 3 and pcNomAgru[3] = "Cajas" returns "Cajas"; with pcNomAgru[3] null, trim throws,
     * the catch runs, and "Und.Alm" is returned.
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {

        String cRes;

       if (iAgru == 0)
           iAgru = iAgruGen;

        try {
            // A null slot makes trim throw a NullPointerException, and an index outside 0-99
            // throws an ArrayIndexOutOfBoundsException; both are caught below and turned into the
            // default name.
            if (pcNomAgru[iAgru].trim().equals(""))
                cRes = cNomDef;
            else
                cRes = pcNomAgru[iAgru];
        } catch (Exception e) {
            cRes =  cNomDef;
        }

        return cRes;

    }

    /**
     * A confirmation dialog for the long-pressed line. It cannot be cancelled with back or an
     * outside tap, so one of its two buttons must be used.
     */
    public void DialogAnu() {

        // Creamos un nuevo Dialog
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

        // Cambiamos el textView
        TextView tvMens = (TextView) customDialog.findViewById(R.id.textView6);
        tvMens.setText("¿Anulamos linea?");

        // Configuramos los botones

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        Button botonSi = (Button) customDialog.findViewById(R.id.btSi);
        botonSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete must finish before the reload, which keeps any active search text.
                BorraLinea();
                // The reload uses the SearchView's current text rather than pcTxtBuscar, so an
                // emptied search box brings back the unfiltered list.
                if (mSearchView != null && !mSearchView.getQuery().toString().trim().equals("")) {
                    CargarLineasReguBusqueda(mSearchView.getQuery().toString());
                } else {
                    CargarLineasRegu();
                }
                customDialog.dismiss();
            }
        });

        // Mostramos el diálogo
        customDialog.show();

    }

    /**
     * Deletes the line in piLinea and reverses its stock effect. The sign is read from the stored
     * fcReguSigno rather than from ConceptosMov. If no ReguLin row has that number, nothing is
     * changed.
     */
    private void BorraLinea() {

        int iNum = 0;
        float dCanAntes = 0.0f, dUndAntes = 0.0f;
        String cSigno = "";

        try {

            String cComm1 = "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fcReguSigno FROM ReguLin WHERE ReguLin.fiReguLin" +
                    " = " + String.format(Locale.getDefault(), "%d", piLinea);
            final Cursor cursor1 = db.rawQuery(cComm1, null);
            try {
                // With several rows for the same line number, the last row's quantities and sign
                // are used, but the DELETE below removes all of them.
                if (cursor1.moveToFirst()) {
                    do {
                        dCanAntes = cursor1.getFloat(2);
                        dUndAntes = cursor1.getFloat(3);
                        cSigno = cursor1.getString(4);
                        iNum = iNum + 1;
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            } catch (Exception ex) {
                cursor1.close();
            }

            if (iNum > 0) {
                // The row is deleted before the warehouse calls, so an exception in a later step
                // leaves the line removed with its stock only partly reversed, and only a toast is
                // shown.
                cComm1 = "DELETE FROM ReguLin WHERE ReguLin.fiReguLin" +
                        " = " + String.format(Locale.getDefault(), "%d", piLinea);
                db.execSQL(cComm1);
                // For sign "E", the quantities read before the delete are passed negated, for
                // example 5 becomes -5.0; for any other sign they are passed as stored, which
                // mirrors the sign rule used when listing.
                if (cSigno.trim().equals("E")) {
                    // EXISTENCIAS.  Deshacer el almacen y el almacen por trazabilidad
                    gestorALMA.ActuAlmacen(pcArticulo, piPress, pcShDos, 0.0f,0.0f,"R",
                            0.0f - dCanAntes, 0.0f - dUndAntes, "V", "R", piShDeciCan);
                    // Lot-level stock is reversed row by row only when traceability is enabled;
                    // columns 3 and 5 give the quantities, and columns 6 to 10 are passed through
                    // unchanged. The lot rows are then deleted by line number.
                    if (!pcShTipoTRZ.trim().equals("0")) {
                        cComm1 = "SELECT * FROM RegulinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                        final Cursor cursor2 = db.rawQuery(cComm1, null);
                        if (cursor2.moveToFirst()) {
                            do {
                                gestorALMATRZ.ActuAlmaTRZ(pcArticulo, piPress, cursor2.getString(6), cursor2.getString( 7), cursor2.getString( 8), cursor2.getString(9),
                                        cursor2.getString(10), 0.0f, 0.0f, 0.0f, "R", 0.0f - cursor2.getFloat(5), 0.0f - cursor2.getFloat(3),
                                        0.0f,              "V", "R", piShDeciCan, "1");
                            } while (cursor2.moveToNext());
                        }
                        cursor2.close();
                        cComm1 = "DELETE FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                        db.execSQL(cComm1);
                    }
                } else {
                    // EXISTENCIAS.  Deshacer el almacen y el almacen por trazabilidad
                    gestorALMA.ActuAlmacen(pcArticulo, piPress, pcShDos, 0.0f,0.0f,"R",
                            dCanAntes, dUndAntes, "V", "R", piShDeciCan);
                    if (!pcShTipoTRZ.trim().equals("0")) {
                        cComm1 = "SELECT * FROM RegulinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                        final Cursor cursor2 = db.rawQuery(cComm1, null);
                        if (cursor2.moveToFirst()) {
                            do {
                                gestorALMATRZ.ActuAlmaTRZ(pcArticulo, piPress, cursor2.getString(6), cursor2.getString( 7), cursor2.getString( 8), cursor2.getString(9),
                                        cursor2.getString(10), 0.0f, 0.0f, 0.0f, "R", cursor2.getFloat(5), cursor2.getFloat(3),
                                        0.0f,              "V", "R", piShDeciCan, "1");
                            } while (cursor2.moveToNext());
                        }
                        cursor2.close();
                        cComm1 = "DELETE FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                        db.execSQL(cComm1);
                    }
                }
            }

        } catch (Exception ex) {
            Toast.makeText( getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflar el menu(Buscar); esto añadira elementos a la action bar si esta esta presente
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasrecarga, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar\u2026");

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                try {
                    if (query.trim().equals("")) {
                        CargarLineasRegu();
                    } else {
                        // pcTxtBuscar keeps the last non-blank query; the delete reload does not
                        // use it and reads the SearchView directly instead.
                        pcTxtBuscar = query;
                        CargarLineasReguBusqueda(pcTxtBuscar);
                    }
                } catch (Exception ex) {
                    Aviso(ex.getMessage());
                }
                // Returning false means the listener has not consumed the event, so SearchView
                // still performs its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                try {
                    if (newText.trim().equals("")) {
                        CargarLineasRegu();
                    } else {
                        pcTxtBuscar = newText;
                        CargarLineasReguBusqueda(pcTxtBuscar);
                    }
                } catch (Exception ex) {
                    Aviso(ex.getMessage());
                }
                return false;

            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the helper and opens a writable database into db. On failure it shows a toast and
     * returns false, leaving db as it was.
     */
    public boolean AbrirBD() {

        try	{ 
    
            // ABRIMOS LA BASE DE DATOS
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
        
            return true;

        } catch(Exception ex) {
            Toast.makeText( getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        
    }    

    /**
     * True only when leeGeneral returns a record. On null or on an exception the group defaults in
     * onCreateView are not set and stay 0.
     */
    private boolean CargaGenerales() {

        boolean plCargado;

        try {

            oGeneral = gestorGEN.leeGeneral();
            plCargado = oGeneral != null;

        }  catch (Exception ex) {
            plCargado = false;
        }

        return plCargado;

    }

    /**
     * Shows a modal message with a single accept button; it is used for errors raised inside the
     * search listener.
     */
    public void Aviso(String cMensaje) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void OcultaTeclado() {

        // Changes the soft input mode of the whole activity window, not just this fragment, so the
        // setting stays in place after this screen is left.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        //Buscamos el elemento que tiene el foco
        View v = getActivity().getCurrentFocus();

        //Si hay algún elemento con el foco
        if (v != null)
            //Cerrar el teclado
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    /**
     * Reads the "simple" flag from the "parametros" preferences, defaulting to false when it is
     * absent; the value is passed to every adapter the loaders create.
     */
    private void leeParametros() {

        SharedPreferences prefs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plSimple = prefs.getBoolean("simple", false);

    }


}
