/*
 * Shows the inventory entry lines stored in the local SQLite database as a list, where the user
 * can filter, open or cancel them. onCreateView opens the database, builds the table helpers,
 * loads the general settings and fills the list if any lines exist. CargaLineasInve and
 * CargaLineasInveBusqueda run the same join over articles, inventory lines and default images, and
 * build one Inventa per row with unit-group names and a lot label. A tap hands the article and
 * presentation to the host activity, and a long press asks to delete the line and then reloads the
 * list. The search box reloads the list on each change, and the database is closed when the view
 * is destroyed.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import jalvolix.adapters.LinInvEntListAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorInventa;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.General;
import jalvolix.beans.Inventa;

/**
 * Fragment hosted by an activity that must implement llamadasActivity. Scroll position, the
 * selected article and the open database handle are kept in fields between calls.
 */
public class FrmLineasInvEnt extends Fragment {
    private String pcArticulo;
    private String pcTxtBuscar;
    /**
     * These three are static, so they are shared by every instance of the fragment; each call to
     * newInstance with arguments overwrites them.
     */
    private static String pcShDos;
    /**
     * Traceability mode: "0" turns off the lot lookup when loading and the lot deletion in
     * BorraLinea; any other value turns them on.
     */
    private static String pcShTipoTRZ;
    private static int piShDeciCan;
    /**
     * Presentation of the line chosen by the last tap or long press; used as the key with
     * pcArticulo in BorraLinea.
     */
    private int piPress;
    /**
     * First visible row and its pixel offset, saved before leaving the list and restored with
     * setSelectionFromTop after each reload, so the user returns to the same scroll point.
     */
    private int piPosition;
    private int piOffset;
    /**
     * Cursor for the main list query, kept in a field so the finally blocks of both loaders can
     * close it.
     */
    private Cursor crLININV;
    private Inventa oInventa;
    private General oGeneral;
    private LinearLayout lyIni;
    /**
     * Set in onCreateView and read in onViewCreated to decide whether the host moves to the lines
     * view.
     */
    private boolean plTieneLineas;

    private Dialog customDialog = null;
    private Button btnPlus;
    private Button btnSalir;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private ListView lvLinRec;
    private GestorGeneral gestorGEN;
    private GestorInventa gestorINVENTA;
    private GestorTmpImp gestorIMP;
    llamadasActivity mllamar;
    private SearchView mSearchView;
    private ArrayList<Inventa> Lista_inventa = new ArrayList<>();
    /**
     * Callbacks to the host: open a line for editing, switch to the lines view, and go back.
     */
    public interface llamadasActivity {
        void ModificaLin(String Art, int iPres);
        void MoveraLineas();
        void Volver();
    }

    public FrmLineasInvEnt () {
        // Required empty public constructor
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Copies the display flag, quantity decimals and traceability mode from the bundle into the
     * static fields before any view is built; with null arguments they keep their earlier values.
     */
    public static FrmLineasInvEnt newInstance(Bundle arguments, int sectionNumber) {
        FrmLineasInvEnt fragment = new FrmLineasInvEnt();
        if (arguments != null) {
            fragment.setArguments(arguments);
            pcShDos = arguments.getString("DOS");
            piShDeciCan = arguments.getInt("DeciCan");
            pcShTipoTRZ = arguments.getString("TipoTRZ");
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Lineas Entrada Inventario");
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Fails at once with a RuntimeException when the host does not implement the callback
            // interface, since the buttons and list clicks call it without checking.
            if (!(activity instanceof llamadasActivity)) {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
            mllamar = (llamadasActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_lineasinvent, container, false);
        lyIni = view.findViewById(R.id.lyIni);

        lvLinRec = view.findViewById(R.id.lvlineasPed);
        btnPlus = view.findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
        // The plus button has an empty click handler and is hidden, so only the exit button acts.
        btnPlus.setVisibility(View.GONE);
        btnSalir = view.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mllamar.Volver();
            }
        });
        // An empty search text means the list shows every line.
        pcTxtBuscar = "";

        // The order matters: the helpers need db, and CargaGenerales must run before any load
        // because NombreAgru reads oGeneral for the default unit groups.
        AbrirBD();
        gestorGEN = new GestorGeneral(db);
        gestorINVENTA = new GestorInventa(db);
        gestorIMP = new GestorTmpImp(db);
        CargaGenerales();
        PintaDOS();

        // The result is saved in plTieneLineas and also decides whether the list is loaded now.
        if ((plTieneLineas = gestorINVENTA.HayLineas())) {
            DibujaLinea(pcShDos, db);
        }
        return view;
    }

    private void PintaDOS () {
        try {
            // When the DOS flag is "1" the top layout gets the gradient background; any exception,
            // such as a null flag, is shown as a toast.
            if (pcShDos.trim().equals("1")) {
                lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (plTieneLineas) mllamar.MoveraLineas();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database opened in onCreateView; a new view opens it again.
        if (db != null) db.close();
    }

    /**
     * Stores the DOS flag and reloads the full list. The null check tests the parameter, and
     * AbrirBD then opens a new handle into the db field.
     */
    public void DibujaLinea (String cDos, SQLiteDatabase db) {
        try {
            pcShDos = cDos;
            if (db == null) AbrirBD();
            CargaLineasInve();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaLineasInve () {
        try {
            // Column positions used below: 0 description, 1 short name, 2 traceability flag, 3
            // article type, 4 article code, 5 presentation, 6 units, 7 quantity, 8 to 12
            // multiplier and unit factors, 13 to 17 unit-group codes, 18 image file. Lines are
            // ordered by fiInv_Ind, and articles without a default image still appear because of
            // the left join.
            String cQuery ="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img " +
                "FROM (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                "ORDER BY fiInv_Ind";
            crLININV = db.rawQuery(cQuery, null);
            // The list is rebuilt from scratch on every load, so deleted lines disappear and a
            // fresh adapter is set.
            Lista_inventa.clear();
            if (crLININV.moveToFirst()) {
                do {
                    String cTrz = "0", cLote;
                    String cArticulo = crLININV.getString(4);
                    int iPress = crLININV.getInt(5);
                    String cDesArt = crLININV.getString(0);
                    String cResArt = crLININV.getString(1);

                    // Each unit gets a label: the article's own group, else the general group,
                    // else the fixed default text.
                    String cNomAlm = NombreAgru(crLININV.getInt(13), oGeneral.getAgAlm(), "Und.Alm");
                    String cNomBas = NombreAgru(crLININV.getInt(14), oGeneral.getAgBas(), "Und.Bas");
                    String cNomLog = NombreAgru(crLININV.getInt(15), oGeneral.getAgLog(), "Und.Log");
                    String cNomCom = NombreAgru(crLININV.getInt(16), oGeneral.getAgCom(), "Und.Com");
                    String cNomCsm = NombreAgru(crLININV.getInt(17), oGeneral.getAgCsm(), "Und.Csm");

                    // The lot lookup runs only when traceability is on and the article's flag is
                    // "1". cTrz stays "0" for untraced articles, becomes "1" for traced ones, and
                    // shows "LOTE(x)" when the helper counts exactly one lot.
                    if (!pcShTipoTRZ.trim().equals("0") && crLININV.getString(2).trim().equals("1")) {
                        cTrz = "1";
                        cLote = "";
                        // Acera is called for each traced article before its lots are written with
                        // GrabaLote, so CuentaLotes counts for this article and presentation.
                        gestorIMP.Acera();
                        cQuery = "SELECT fcTrzLote FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + iPress;
                        Cursor rdr1 = db.rawQuery(cQuery, new String[]{cArticulo});
                        if (rdr1.moveToFirst()) {
                            do {
                                cLote = rdr1.getString(0);
                                gestorIMP.GrabaLote(cLote);
                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                        int iNumLotes = gestorIMP.CuentaLotes();
                        // cLote holds the last lot read. Example: one InvTRZ row with lot "A12 "
                        // gives "LOTE(A12)", while two rows leave "1".
                        if (iNumLotes == 1) cTrz = "LOTE(" + cLote.trim() + ")";
                    }
                    // Quantity is passed before units (columns 7 then 6), and the image name comes
                    // from column 18.
                    oInventa = new Inventa(crLININV.getString(4), crLININV.getInt(5), cDesArt, cResArt, crLININV.getString(3), crLININV.getFloat(7), crLININV.getFloat(6), piShDeciCan, crLININV.getString(18),
                    cTrz, crLININV.getFloat(8), crLININV.getFloat(9), crLININV.getFloat(10), crLININV.getFloat(11), crLININV.getFloat(12), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm);
                    Lista_inventa.add(oInventa);
                } while (crLININV.moveToNext());
                crLININV.close();
            }
            LinInvEntListAdapter adapter = new LinInvEntListAdapter(getActivity(), Lista_inventa);
            lvLinRec.setAdapter(adapter);
            // Restores the scroll point saved by the last click; both are zero on the first load.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);
            OcultaTeclado();
            // Long press saves the scroll point and the row's article and presentation, then asks
            // to confirm the delete; returning true stops the tap handler from also firing.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    LinInvEntListAdapter LinRec = (LinInvEntListAdapter)parent.getAdapter();
                    pcArticulo= LinRec.getArticulo(position);
                    piPress= LinRec.getPress(position);
                    DialogAnu();
                    return true;
                }
            });
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first visible row is saved as the position to return to, together with
                    // its offset.
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    LinInvEntListAdapter LinRec = (LinInvEntListAdapter)parent.getAdapter();
                    pcArticulo= LinRec.getArticulo(position);
                    piPress= LinRec.getPress(position);
                    mllamar.ModificaLin(pcArticulo, piPress);
                }
            });
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (crLININV != null) crLININV.close();
        }
    }

    public void CargaLineasInveBusqueda (String cTxtBuscar) {
        try {
            // A blank search becomes "%", so each pattern is "%%%" and every line matches.
            if (cTxtBuscar.trim().equals("")) cTxtBuscar = "%";
            // Same join as the full load but with a different column order: here 4 to 8 are the
            // multiplier and factors, 9 to 13 the group codes, 14 to 17 code, presentation, units
            // and quantity, and 18 the image. The filter matches the description or the code in
            // either case.
            String cQuery ="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, C.fcArtImgFich as Img " +
                "FROM (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                "WHERE " +
                "  ( (LOWER(A.fcArtDes) like ?) or (UPPER(A.fcArtDes) like ?) or (LOWER(A.fcArtCodigo) like ?) or (UPPER(A.fcArtCodigo) like ?) ) " +
                "ORDER BY fiInv_Ind";
            // Search text is bound as parameters to keep it out of the SQL
            String cLower = "%" + cTxtBuscar.toLowerCase() + "%";
            // Example: "tor" is bound as "%tor%" and "%TOR%", each tested against LOWER and UPPER
            // of the description and code. The case change uses the default locale.
            String cUpper = "%" + cTxtBuscar.toUpperCase() + "%";

            crLININV = db.rawQuery(cQuery, new String[]{cLower, cUpper, cLower, cUpper});
            Lista_inventa.clear();
            if (crLININV.moveToFirst()) {
                do {
                    String cTrz = "0", cLote;
                    String cArticulo = crLININV.getString(14);
                    int iPress = crLININV.getInt(15);
                    String cDesArt = crLININV.getString(0);
                    String cResArt = crLININV.getString(1);

                    String cNomAlm = NombreAgru(crLININV.getInt(9), oGeneral.getAgAlm(), "Und.Alm");
                    String cNomBas = NombreAgru(crLININV.getInt(10), oGeneral.getAgBas(), "Und.Bas");
                    String cNomLog = NombreAgru(crLININV.getInt(11), oGeneral.getAgLog(), "Und.Log");
                    String cNomCom = NombreAgru(crLININV.getInt(12), oGeneral.getAgCom(), "Und.Com");
                    String cNomCsm = NombreAgru(crLININV.getInt(13), oGeneral.getAgCsm(), "Und.Csm");

                    // Same lot rule as the full load: "0", "1" or "LOTE(x)" when exactly one lot
                    // is counted.
                    if (!pcShTipoTRZ.trim().equals("0") && crLININV.getString(2).trim().equals("1")) {
                        cTrz = "1";
                        cLote = "";
                        gestorIMP.Acera();
                        cQuery = "SELECT fcTrzLote FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + iPress;
                        Cursor rdr1 = db.rawQuery(cQuery, new String[]{cArticulo});
                        if (rdr1.moveToFirst()) {
                            do {
                                cLote = rdr1.getString(0);
                                gestorIMP.GrabaLote(cLote);
                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                        int iNumLotes = gestorIMP.CuentaLotes();
                        if (iNumLotes == 1) cTrz = "LOTE(" + cLote.trim() + ")";
                    }

                    // Indexes differ from CargaLineasInve: quantity is 17, units 16, and the
                    // factors 4 to 8.
                    oInventa = new Inventa(cArticulo, iPress, cDesArt, cResArt, crLININV.getString(3), crLININV.getFloat(17), crLININV.getFloat(16), piShDeciCan, crLININV.getString(18),
                                           cTrz, crLININV.getFloat(4), crLININV.getFloat(5), crLININV.getFloat(6), crLININV.getFloat(7), crLININV.getFloat(8), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm);
                    Lista_inventa.add(oInventa);
                } while (crLININV.moveToNext());
                crLININV.close();
            }
            // The search result replaces the list and the saved scroll point is applied. Unlike
            // the full load, the keyboard is not hidden here, so typing can go on.
            LinInvEntListAdapter adapter = new LinInvEntListAdapter(getActivity(), Lista_inventa);
            lvLinRec.setAdapter(adapter);
            lvLinRec.setSelectionFromTop(piPosition, piOffset);
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    LinInvEntListAdapter LinRec = (LinInvEntListAdapter)parent.getAdapter();
                    pcArticulo= LinRec.getArticulo(position);
                    piPress= LinRec.getPress(position);
                    DialogAnu();
                    return true;
                }
            });
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    LinInvEntListAdapter LinRec = (LinInvEntListAdapter)parent.getAdapter();
                    pcArticulo= LinRec.getArticulo(position);
                    piPress= LinRec.getPress(position);
                    mllamar.ModificaLin(pcArticulo, piPress);
                }
            });
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (crLININV != null) crLININV.close();
        }
    }

    /**
     * Returns the name of a unit group. The article's code wins when it is not zero, else the
     * general code is used, and with both zero the default text comes back without a query.
     * Example: (0, 5, "Und.Alm") looks up group 5, (3, 5, …) looks up 3, and (0, 0, "Und.Bas")
     * gives "Und.Bas". If no row matches, the default stays; if several match, the last one wins.
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {
        String cRes = cNomDef;
        if (iAgru != 0 || iAgruGen != 0)  {
            String cQA = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + ((iAgru == 0) ? iAgruGen : iAgru);
            Cursor rdr1 = db.rawQuery(cQA, null);
            if (rdr1.moveToFirst()) {
                do {
                    cRes = rdr1.getString(0);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }
        return cRes;
    }

    /**
     * Modal confirmation that cannot be cancelled by touch or back. It acts on pcArticulo and
     * piPress, which the long-press handler sets before calling it.
     */
    public void DialogAnu() {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView txt = customDialog.findViewById(R.id.textView6);
        txt.setText("¿Anulamos linea?");
        Button btNo = customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        Button btSi = customDialog.findViewById(R.id.btSi);
        // if button is clicked, close the custom dialog
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BorraLinea();
                // After the delete, the list is reloaded with the current search text when there
                // is one, so the user keeps the filtered view.
                if (mSearchView != null && !mSearchView.getQuery().toString().trim().equals("")) {
                    CargaLineasInveBusqueda(mSearchView.getQuery().toString());
                } else {
                    CargaLineasInve();
                }
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Counts the matching Inventa rows first and deletes only when at least one exists. Lot rows
     * in InvTRZ are deleted only when traceability is on. Errors are shown as a toast and the
     * caller still reloads the list.
     */
    private void BorraLinea () {
        int iNum = 0;
        try {
            // The article code is bound as a parameter, while the presentation number is formatted
            // straight into the SQL.
            String cComm1 = "SELECT * FROM Inventa WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", piPress);
            Cursor cursor = db.rawQuery(cComm1, new String[]{pcArticulo});
            try {
                if (cursor.moveToFirst()) { do {iNum++;} while ( cursor.moveToNext() ); }
                cursor.close();
            } catch (Exception e) {
                cursor.close();
            }
            if (iNum > 0) {
                cComm1 = "DELETE FROM Inventa WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", piPress);
                db.execSQL(cComm1, new Object[]{pcArticulo});
                // The lot rows for this article are removed together with its line, so the lot
                // lookup finds none later.
                if (!pcShTipoTRZ.trim().equals("0")) {
                    cComm1 = "DELETE FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + String.format(Locale.getDefault(), "%03d", piPress);
                    db.execSQL(cComm1, new Object[]{pcArticulo});
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the menu from the activity's inflater and takes the SearchView from the search
        // item; DialogAnu reads its query later to choose which loader to use.
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasinvent, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar\u2026");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextSubmit(String query)
            {
                try {
                    // Both listeners use the same rule: blank text loads every line, other text is
                    // stored in pcTxtBuscar and filters. Errors are shown in a dialog, and
                    // returning false leaves the default handling in place.
                    if (query.trim().equals("")) {
                        CargaLineasInve();
                    } else {
                        pcTxtBuscar = query;
                        CargaLineasInveBusqueda(pcTxtBuscar);
                    }
                } catch (Exception ex) {
                    Aviso(ex.getMessage());
                }
                return false;
            }

            // Fires on every change in the box, so each keystroke runs a new query and rebuilds
            // the list.
            public boolean onQueryTextChange(String newText) {
                try {
                    if (newText.trim().equals("")) {
                        CargaLineasInve();
                    } else {
                        pcTxtBuscar = newText;
                        CargaLineasInveBusqueda(pcTxtBuscar);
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
     * Opens a writable handle through the helper and stores it in db. On failure it shows a toast
     * and returns false, and db keeps its earlier value.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch(Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Reads the general settings row into oGeneral. It returns false on an exception or a null
     * result, and oGeneral is left as it was before the call when an exception occurs.
     */
    private boolean CargaGenerales () {
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch (Exception ex) {
            return false;
        }
        return oGeneral != null;
    }
    /**
     * Shows the message in a modal dialog with a single button that closes it.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void OcultaTeclado() {
        // Asks the window to keep the keyboard hidden and also hides it from the focused view, if
        // any. When nothing has focus there is no window token to use, so that step is skipped.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null)
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    }
}
