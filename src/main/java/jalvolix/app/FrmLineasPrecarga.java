/*
 * Shows the lines of a preload (the Precarga table joined with article data) in a list. The user
 * can filter them by text, hide empty lines, open a line for editing, or delete one. onCreateView
 * opens one writable SQLite database that every gestor and query here shares. It then loads the
 * general settings, the agent, the group names and a date-based key, in that order, because each
 * later step reads what an earlier one set. The list is rebuilt by CargarLineasPreca or
 * CargarLineasPrecaBusqueda, which are called from the toggle button, the search view and after a
 * deletion; both keep the scroll position in piPosition and piOffset. Edits and navigation go
 * through the host's llamadasActivity callbacks, and actions the agent's flag does not allow need
 * a key typed into a blocking dialog.
 */
package jalvolix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.LinPrecaLisAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPrecarga;
import jalvolix.bbdd.GestorTmpW;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.Precarga;

/**
 * Fragment whose database handle lives from onCreateView until onDestroyView, which closes it.
 */
public class FrmLineasPrecarga extends Fragment {

    /**
     * Opened in AbrirBD and passed to every gestor built in onCreateView; closed in onDestroyView,
     * so no query may run after that.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private LinearLayout lyIni;
    private TextView lblTitu;
    private ListView lvLinRec;
    private Button  btnPlus, btnSalir;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    /**
     * Cursor of the latest list load, kept as a field so the catch in CargarLineasPreca can close
     * it if reading rows fails.
     */
    private Cursor crLINREC;
    private GestorAgente gestorAGE;
    private Agente oAgente;
    private String pcResp;
    /**
     * Default group codes from the general settings, used by NombreAgru when an article's own
     * group code is 0; they stay 0 if the settings cannot be read.
     */
    private int piAgAlm, piAgBas, piAgLog, piAgCom,piAgCsm;
    /**
     * Group names indexed by group code, filled by CargaAgrupaciones for codes 0 to 99.
     */
    private String[] pcNomAgru;
    private SearchView mSearchView;
    private GestorPrecarga gestorPRE;
    private GestorTmpW gestorTMPW;
    private String pcArticulo,pcTxtBuscar;
    /**
     * Presentation of the tapped row, plus the first visible row and its pixel offset, saved on
     * each tap and reapplied after each reload.
     */
    private int piPress,piPosition,piOffset;
    private Precarga oPre;
    private Dialog customDialog = null;
    private Handler handler = null;
    /**
     * plResul holds the Yes/No answer of DialogoMODF, which callers read right after it returns;
     * plTieneLineas is set in onCreateView and read in onViewCreated.
     */
    private boolean plResul,plTieneLineas;
    /**
     * Static, so the values set by newInstance are shared by every instance; piShDeciCan is passed
     * to each Precarga built here.
     */
    private static int piShDeciCan, piShDeciPre, piShDeciDto,piShDeciPv; // DECIMALES DE USUARIO
    /**
     * One list reused on every load: it is cleared, refilled and handed to a new adapter.
     */
    private ArrayList<Precarga> Lista_pre = new ArrayList<>();
    /**
     * When true, lines with both quantity and units equal to zero are left out of the list; Plus
     * toggles it.
     */
    private boolean plResum=false;
    /**
     * Date-derived key built by ClaveFecha, used when the general settings give no key.
     */
    private String pcPASS;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the fragment, attaches the bundle and copies the four decimal counts into the static
     * fields. A missing key reads as 0. With a null bundle the statics keep whatever an earlier
     * call set.
     */
    public static FrmLineasPrecarga newInstance(Bundle datosEnviar,
                                        int arg) {
        FrmLineasPrecarga fragment = new FrmLineasPrecarga();
        if (datosEnviar != null) {
            fragment.setArguments(datosEnviar);
            piShDeciCan = datosEnviar.getInt("DeciCan");
            piShDeciPre = datosEnviar.getInt("DeciPre");
            piShDeciDto = datosEnviar.getInt("DeciDto");
            piShDeciPv = datosEnviar.getInt("DeciPv");

        }

        return fragment;
    }

    /**
     * Requires the host to implement llamadasActivity and stores it in mllamar; any other host
     * gets a RuntimeException.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof llamadasActivity){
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

    llamadasActivity mllamar;

    /**
     * Callbacks into the host: btnSalir calls Volver, a tap calls ModificaLin with the row's
     * article and presentation, and onViewCreated calls MoveraLineas when the preload already has
     * lines.
     */
    public interface llamadasActivity {
        void Volver();
        void ModificaLin(String pcArticulo, int PreEst);
        void MoveraLineas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pantalla_lineasrecarga,
                container, false);
        getActivity().setTitle("Lineas Precarga");
        // Needed so onCreateOptionsMenu is called and the search view gets wired.
        this.setHasOptionsMenu(true);

        lyIni = rootView.findViewById(R.id.lyIni);
        lvLinRec = rootView.findViewById(R.id.lvlineasPed);  lblTitu = rootView.findViewById(R.id.lblTitu);
        lblTitu.setText("Lineas precarga");
        btnPlus = rootView.findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               Plus();
            }
        });
        btnSalir = rootView.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mllamar.Volver();
            }
        });
        pcTxtBuscar="";

        // The database must be open before the gestors below are built, since each one receives
        // db.
        AbrirBD();

        gestorGEN = new GestorGeneral(db);
        gestorPRE = new GestorPrecarga(db);
        gestorTMPW = new GestorTmpW(db);
        gestorAGE = new GestorAgente(db);

        // CargaGenerales must run before CargaAgente, which reads the agent code from oGeneral. If
        // the settings are missing, the group defaults stay 0 and oAgente stays null.
        if (CargaGenerales()) {
            piAgAlm = oGeneral.getAgAlm();
            piAgBas = oGeneral.getAgBas();
            piAgLog = oGeneral.getAgLog();
            piAgCom = oGeneral.getAgCom();
            piAgCsm = oGeneral.getAgCsm();
        }
        CargaAgrupaciones();
        CargaAgente();
        // Builds the fallback key before any key dialog can be opened.
        ClaveFecha();

        // SI HAY LINEAS DE PRECARGA PASA DIRECTAMENTE A ELLAS.
        plTieneLineas = gestorPRE.HayLineas();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host is asked to move only once the view exists; the check itself ran in
        // onCreateView.
        if (plTieneLineas) {
            mllamar.MoveraLineas();
        }

    }

    @Override
    public void onDestroyView() {
        // Closes the shared handle; the gestors keep a reference to the same closed database.
        if (db != null) {
            db.close();
        }
        super.onDestroyView();
    }

    /**
     * Reopens this fragment's database through AbrirBD only when the given handle is null, and
     * shows any error in a toast.
     */
    public void DibujaLinea(SQLiteDatabase db2) {

        if (db2 == null) {
            try {
                AbrirBD();
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills pcNomAgru from the Agrupaciones table, placing each name at its code, so code 7 lands
     * in pcNomAgru[7]. Codes of 100 or more are skipped. Any exception is swallowed, leaving the
     * slots read so far filled and the rest null.
     */
    private void CargaAgrupaciones() {

        try {

            pcNomAgru = new String[100];

            String cQ= "SELECT " + // 0
                    "fiAgrCodigo, fcAgrNombre " + // 1
                    " FROM Agrupaciones";

            Cursor rdr1;  rdr1 = db.rawQuery(cQ, null);
            int    iCod;

            if (rdr1.moveToFirst()) {
                do {
                    iCod = rdr1.getInt(0);
                    if  (iCod < 100) {
                        pcNomAgru[iCod] = rdr1.getString(1);
                    }

                } while(rdr1.moveToNext());
            }
            rdr1.close();

        } catch (Exception ignored) {

        }
    }

    /**
     * Rebuilds the whole list from Precarga joined to Articulos on article code and presentation.
     * The main image comes from ARTIMG when one exists; otherwise column 19 is null. Each kept row
     * becomes a Precarga with group names resolved by NombreAgru. A new adapter is then set, the
     * saved scroll position is reapplied and both click listeners are attached again. A failure
     * closes the cursor and shows the message.
     */
    private void CargarLineasPreca() {

        try {

            String cQuery="SELECT A.fcArtDes, " + // 0
                    "A.fcArtRes, " + // 1
                    "A.fcArtTrz, " + // 2
                    "B.fcPreArti, " + // 3
                    "B.fiPrePress, " + // 4
                    "B.fcPreTipArt, " + // 5
                    "B.fdPreCanLog, " + // 6
                    "B.fdPreCan, " + // 7
                    "B.fdPreUnd, " + // 8
                    "A.fdArtMult, " + // 9
                    "A.fdArtUndCsm, " +// 10
                    "A.fdArtUndCom, " + // 11
                    "A.fdArtUndLog, " + // 12
                    "A.fdArtUndAlm, " + // 13
                    "A.fiArtAgAlm, " + // 14
                    "A.fiArtAgBas, " + // 15
                    "A.fiArtAgLog, " + // 16
                    "A.fiArtAgCom, " + // 17
                    "A.fiArtAgCsM, " + // 18
                    "C.fcArtImgFich as Img " + // 19
                    "FROM (Articulos as A  " +
                    "INNER JOIN Precarga as B  " +
                    "On A.fcArtCodigo = B.fcPreArti " +
                    "AND A.fiArtPrese = B.fiPrePress) " +
                    "LEFT OUTER JOIN ARTIMG AS C " +
                    "ON B.fcPreArti = C.fcArtImgCod " +  // ART
                    "AND B.fiPrePress = C.fiArtImgPrese " +  // PRESE
                    "AND C.fcArtImgPredet=1";  // PRINCIPAL


            crLINREC = db.rawQuery(cQuery, null);
            String cDesArt="", cResArt="",cNomAlm="",cNomBas="",cNomLog="",cNomCom="",cNomCsm="",cTrz="";
            float dUnd,dCan;
            Boolean lOK;

            Lista_pre.clear();
            if (crLINREC.moveToFirst()) {
                do{
                    // cTrz is reset to "0" for every row and passed to Precarga as is.
                    cTrz="0";
                    cDesArt=crLINREC.getString(0);
                    cResArt=crLINREC.getString(1);
                    dUnd=crLINREC.getFloat(8);
                    dCan=crLINREC.getFloat(7);
                    lOK=true;

                    // In summary mode a row is dropped only if both values are zero: units 0 with
                    // quantity 0 is skipped, while units 0 with quantity 2 is kept.
                    if (plResum) {
                        lOK=!(dUnd==0 && dCan==0);

                    }

                    if (lOK) {

                        cNomAlm=NombreAgru(crLINREC.getInt(14),piAgAlm,"Und.Alm");
                        cNomBas=NombreAgru(crLINREC.getInt(15),piAgBas,"Und.Bas");
                        cNomLog=NombreAgru(crLINREC.getInt(16),piAgLog,"Und.Log");
                        cNomCom=NombreAgru(crLINREC.getInt(17),piAgCom,"Und.Com");
                        cNomCsm=NombreAgru(crLINREC.getInt(18),piAgCsm,"Und.Csm");

                        oPre = new Precarga(crLINREC.getString(3),
                                crLINREC.getInt(4),
                                cDesArt,
                                cResArt,
                                crLINREC.getString(5),
                                crLINREC.getFloat(6),
                                crLINREC.getFloat(7),
                                dUnd ,
                                piShDeciCan,
                                crLINREC.getString(19),
                                cTrz,
                                crLINREC.getFloat(9),
                                crLINREC.getFloat(10),
                                crLINREC.getFloat(11),
                                crLINREC.getFloat(12),
                                crLINREC.getFloat(13),
                                cNomAlm,cNomBas,cNomLog,cNomCom,cNomCsm);
                        Lista_pre.add(oPre);
                    }
                } while(crLINREC.moveToNext());
            }
            crLINREC.close();

            LinPrecaLisAdapter adapter = new LinPrecaLisAdapter(getActivity(),Lista_pre);
            lvLinRec.setAdapter(adapter);
            // Restores the row and offset saved by the last tap, so the list reopens where the
            // user left it.
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            // A long press asks to delete a line. The scroll position and the row's article and
            // presentation are saved first, because DialogAnu and BorraLinea read them from
            // fields.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    View v;
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    LinPrecaLisAdapter LinPre= (LinPrecaLisAdapter) parent.getAdapter();
                    pcArticulo=LinPre.getArticulo(position);
                    piPress=LinPre.getPress(position);
                    // If the character at index 40 of the agent's VAR string is "1", deleting
                    // needs no key. Any other value opens the key dialog, which blocks until
                    // answered, and the delete prompt follows only on Yes.
                    if (oAgente.getVAR().substring(40, 41).equals("1")) {

                        // Only this licence code checks whether the preload was sent; other
                        // licences go straight to the prompt.
                        if (FrmStart.cshLicencia.equals("DRT")) {
                            // SOLO BORRA SI NO SE HA ENVIADO
                            if (gestorPRE.PreEnviada()) {
                                Aviso("Debe actualizar la precarga y realizar una nueva");
                            } else {
                                DialogAnu();
                            }
                        } else {
                            DialogAnu();
                        }

                    } else {
                        // Type 4 hides Yes until the right key is typed, so plResul is true only
                        // after a correct key and a Yes press.
                        DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                        if (plResul) {
                            DialogAnu();
                        }
                    }
                    return true;
                }

            });
            // A tap opens the line through the host. Without the VAR flag, the key dialog must be
            // answered Yes first; with it, the position and row are saved and the host is called
            // directly.
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (!oAgente.getVAR().substring(40, 41).trim().equals("1")) {

                        DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                        if (plResul) {
                            View v;
                            piPosition = lvLinRec.getFirstVisiblePosition();
                            v = lvLinRec.getChildAt(0);
                            piOffset = (v == null) ? 0 : v.getTop();
                            LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                            pcArticulo = LinPre.getArticulo(position);
                            piPress = LinPre.getPress(position);
                            mllamar.ModificaLin(pcArticulo, piPress);
                        }
                    } else {

                        View v;

                        piPosition = lvLinRec.getFirstVisiblePosition();
                        v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();
                        LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                        pcArticulo = LinPre.getArticulo(position);
                        piPress = LinPre.getPress(position);
                        mllamar.ModificaLin(pcArticulo, piPress);
                    }
                }
            });


        }catch (Exception e) {
            // The cursor can still be open if the failure happened while rows were being read.
            if (crLINREC != null && !crLINREC.isClosed()) {
                crLINREC.close();
            }
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Runs after both success and failure.
        OcultaTeclado();
    }

    /**
     * Flips summary mode, swaps the button background to match the new mode, and reloads the
     * unfiltered list.
     */
    private void Plus() {

        if (!plResum) {
            plResum=true;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_desglosar));

        } else {
            plResum=false;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_agrupar));
        }
        CargarLineasPreca();

    }

    /**
     * Same load as CargarLineasPreca, but limited to articles whose description or code contains
     * the text. The four bound arguments wrap the lower-case and upper-case forms in %, so a match
     * can be anywhere in the value.
     */
    public void CargarLineasPrecaBusqueda(String cTxtBuscar) {

        try {

            String cQuery = "";

            // Blank text becomes "%", giving the pattern "%%%", which matches any non-null
            // description or code.
            if (cTxtBuscar.trim().equals("")) {
                cTxtBuscar="%";
            }

            cQuery = "SELECT A.fcArtDes, " + // 0
                    "A.fcArtRes, " + // 1
                    "A.fcArtTrz, " + // 2
                    "B.fcPreArti, " + // 3
                    "B.fiPrePress, " + // 4
                    "B.fcPreTipArt, " + // 5
                    "B.fdPreCanLog, " + // 6
                    "B.fdPreCan, " + // 7
                    "B.fdPreUnd, " + // 8
                    "A.fdArtMult, " + // 9
                    "A.fdArtUndCsm, " +// 10
                    "A.fdArtUndCom, " + // 11
                    "A.fdArtUndLog, " + // 12
                    "A.fdArtUndAlm, " + // 13
                    "A.fiArtAgAlm, " + // 14
                    "A.fiArtAgBas, " + // 15
                    "A.fiArtAgLog, " + // 16
                    "A.fiArtAgCom, " + // 17
                    "A.fiArtAgCsM, " + // 18
                    "C.fcArtImgFich as Img " + // 19
                    "FROM (Articulos as A  " +
                    "INNER JOIN Precarga as B  " +
                    "On A.fcArtCodigo = B.fcPreArti " +
                    "AND A.fiArtPrese = B.fiPrePress) " +
                    "LEFT OUTER JOIN ARTIMG AS C " +
                    "ON B.fcPreArti = C.fcArtImgCod " +  // ART
                    "AND B.fiPrePress = C.fiArtImgPrese " +  // PRESE
                    "AND C.fcArtImgPredet=1" +  // PRINCIPAL
                    " WHERE  ( (LOWER(A.fcArtDes) like ?)"
                    + " or (UPPER(A.fcArtDes) like ?)"
                    + " or (LOWER(A.fcArtCodigo) like ?)"
                    + " or (UPPER(A.fcArtCodigo) like ?) )";

            // Binding the text as arguments keeps quotes in the search from breaking the SQL.
            crLINREC = db.rawQuery(cQuery, new String[]{
                    "%" + cTxtBuscar.toLowerCase() + "%",
                    "%" + cTxtBuscar.toUpperCase() + "%",
                    "%" + cTxtBuscar.toLowerCase() + "%",
                    "%" + cTxtBuscar.toUpperCase() + "%"});
            String cDesArt = "", cResArt = "",cNomAlm="",cNomBas="",cNomLog="",cNomCom="",cNomCsm="",cTrz="";
            float dUnd,dCan;
            boolean lOK;


            Lista_pre.clear();
            if (crLINREC.moveToFirst()) {
                do {

                    cTrz="0";
                    cDesArt = crLINREC.getString(0);
                    cResArt = crLINREC.getString(1);
                    dUnd=crLINREC.getFloat(8);
                    dCan=crLINREC.getFloat(7);
                    lOK=true;
                    // Summary mode filter, the same as in CargarLineasPreca.
                    if (plResum) {
                        lOK=!(dUnd==0 && dCan==0);
                    }
                    if (lOK) {
                        cNomAlm=NombreAgru(crLINREC.getInt(14),piAgAlm,"Und.Alm");
                        cNomBas=NombreAgru(crLINREC.getInt(15),piAgBas,"Und.Bas");
                        cNomLog=NombreAgru(crLINREC.getInt(16),piAgLog,"Und.Log");
                        cNomCom=NombreAgru(crLINREC.getInt(17),piAgCom,"Und.Com");
                        cNomCsm=NombreAgru(crLINREC.getInt(18),piAgCsm,"Und.Csm");

                        oPre = new Precarga(crLINREC.getString(3),
                                crLINREC.getInt(4),
                                cDesArt,
                                cResArt,
                                crLINREC.getString(5),
                                crLINREC.getFloat(6),
                                crLINREC.getFloat(7),
                                dUnd,
                                piShDeciCan,
                                crLINREC.getString(19),
                                cTrz,
                                crLINREC.getFloat(9),
                                crLINREC.getFloat(10),
                                crLINREC.getFloat(11),
                                crLINREC.getFloat(12),
                                crLINREC.getFloat(13),
                                cNomAlm,
                                cNomBas,
                                cNomLog,
                                cNomCom,
                                cNomCsm);
                        Lista_pre.add(oPre);
                    }

                } while (crLINREC.moveToNext());
            }
            crLINREC.close();

            LinPrecaLisAdapter adapter = new LinPrecaLisAdapter(getActivity(), Lista_pre);
            lvLinRec.setAdapter(adapter);
            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            // Same long-press and tap handling as in CargarLineasPreca, attached again after each
            // search.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    View v;
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                    pcArticulo = LinPre.getArticulo(position);
                    piPress = LinPre.getPress(position);
                    if (oAgente.getVAR().substring(40, 41).equals("1")) {


                        if (FrmStart.cshLicencia.equals("DRT")) {
                            // SOLO BORRA SI NO SE HA ENVIADO
                            if (gestorPRE.PreEnviada()) {
                                Aviso("Debe actualizar la precarga y realizar una nueva");
                            } else {
                                DialogAnu();
                            }
                        } else {
                            DialogAnu();
                        }
                    } else {

                        DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                        if (plResul) {
                            DialogAnu();
                        }
                    }
                    return true;
                }

            });
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (!oAgente.getVAR().substring(40, 41).trim().equals("1")) {

                        DialogoMODF("Modificacion", "MODIFICACION NO PERMITIDA", "Para modificar introduzca la clave", true, 4);
                        if (plResul) {
                            View v;
                            piPosition = lvLinRec.getFirstVisiblePosition();
                            v = lvLinRec.getChildAt(0);
                            piOffset = (v == null) ? 0 : v.getTop();
                            LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                            pcArticulo = LinPre.getArticulo(position);
                            piPress = LinPre.getPress(position);
                            mllamar.ModificaLin(pcArticulo, piPress);
                        }
                    } else {
                        View v;
                        piPosition = lvLinRec.getFirstVisiblePosition();
                        v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();
                        LinPrecaLisAdapter LinPre = (LinPrecaLisAdapter) parent.getAdapter();
                        pcArticulo = LinPre.getArticulo(position);
                        piPress = LinPre.getPress(position);
                        mllamar.ModificaLin(pcArticulo, piPress);
                    }

                }
            });

        }catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        OcultaTeclado();
    }

    /**
     * Returns the name for a group code. Code 0 falls back to iAgruGen, and the name in pcNomAgru
     * is used unless it is blank. A null slot or a code outside 0..99 throws, which is caught and
     * gives cNomDef. Example: iAgru 0, iAgruGen 3 and an empty pcNomAgru[3] give cNomDef, such as
     * "Und.Alm".
     */
    private String NombreAgru (int iAgru,int iAgruGen,String cNomDef) {

        String cRes;

        if (iAgru==0) {
            iAgru=iAgruGen;
        }

        try {
            if (pcNomAgru[iAgru].trim().equals("")) {
                cRes=cNomDef;
            }else {
                cRes = pcNomAgru[iAgru];
            }
        } catch (Exception e) {
            cRes=cNomDef;
        }

        return cRes;
    }

    /**
     * Shows a non-cancelable Yes/No prompt to delete the line saved in pcArticulo and piPress. Yes
     * deletes it, then reloads with the search view's current text if it holds any, otherwise the
     * full list, and only then closes the prompt.
     */
    public void DialogAnu(){

        customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView tvTitulo=customDialog.findViewById(R.id.textView6);
        tvTitulo.setText("¿Anulamos linea?");
        Button btNo = customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        Button btSi = customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BorraLinea();

                if (mSearchView != null && !mSearchView.getQuery().toString().trim().equals("")) {
                    CargarLineasPrecaBusqueda(mSearchView.getQuery().toString());
                } else {
                    CargarLineasPreca();
                }

                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Deletes the Precarga rows for the saved article and presentation. It first counts the
     * matching rows and issues the DELETE only when at least one exists. The presentation is
     * written into the SQL zero-padded to three digits, so 7 becomes 007, while the article code
     * is bound as an argument. Errors show as a toast.
     */
    private void BorraLinea() {

        try {
            String cComm1="";
            int iNum=0;

            cComm1= "SELECT fcPreArti, "+
                    "fiPrePress, "+
                    "fdPreCan, "+
                    "fdPreUnd "+
                    "FROM Precarga "+
                    "WHERE Precarga.fcPreArti = ? "+
                    "AND Precarga.fiPrePress  = "+ String.format(Locale.getDefault(),"%03d",piPress);

            Cursor cursor = db.rawQuery(cComm1, new String[]{String.valueOf(pcArticulo)});

            // The cursor is closed on both paths; a read failure leaves iNum at the count reached
            // so far.
            try{
                if (cursor.moveToFirst()) {
                    do {
                        cursor.getFloat(2);
                        cursor.getFloat(3);
                        iNum++;

                    } while(cursor.moveToNext());
                }
                cursor.close();

            }catch (Exception e3){
                cursor.close();
            }

            if (iNum>0){
                cComm1="DELETE FROM Precarga WHERE Precarga.fcPreArti = ? "+
                        "AND Precarga.fiPrePress  = "+ String.format(Locale.getDefault(),"%03d",piPress);
                db.execSQL(cComm1, new Object[]{String.valueOf(pcArticulo)});

            }
        } catch (Exception e1) {
            Toast.makeText(getActivity(), e1.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasrecarga, menu);
        // mSearchView is kept in a field so DialogAnu can reapply the current query after a
        // deletion.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView=(SearchView) searchItem.getActionView();

        mSearchView.setQueryHint("Buscar\u2026");
        // A submit and every text change both refilter: blank text loads the full list, and other
        // text is stored in pcTxtBuscar and searched. Returning false leaves the default handling
        // in place.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                try {

                    if (query.trim().equals("")) {
                        CargarLineasPreca();
                    } else {
                        pcTxtBuscar = query;
                        CargarLineasPrecaBusqueda(pcTxtBuscar);
                    }

                } catch (Exception e1) {
                    Aviso(e1.getMessage());
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                try {
                    if (newText.trim().equals("")){
                        CargarLineasPreca();
                    }else {
                        pcTxtBuscar = newText;
                        CargarLineasPrecaBusqueda(pcTxtBuscar);
                    }
                } catch (Exception e1) {
                    Aviso(e1.getMessage());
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
     * Opens a writable database through a new GestorBD and stores it in db; on failure it shows
     * the error in a toast and returns false.
     */
    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * True only when the settings were read without error and are not null.
     */
    private boolean CargaGenerales () {

        try{
            oGeneral = gestorGEN.leeGeneral();	// lee
        }catch(Exception e){
            return false;
        }

        if(oGeneral == null)	// NO EXISTEN GENERALES
            return false;

        return true;
    }

    /**
     * Reads the agent whose code is in the general settings. With oGeneral null the call throws
     * and false is returned, leaving oAgente unset.
     */
    private boolean CargaAgente () {

        try{
            oAgente = gestorAGE.leeAgente( oGeneral.getAge());
        }catch(Exception e){
            return false;
        }

        if(oAgente == null)	// NO EXISTE AGENTE
            return false;

        return true;
    }

    /**
     * Shows a modal message with a single button; it does not block, so code after the call runs
     * at once.
     */
    public void Aviso(String cMensaje){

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

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sets the window to keep the keyboard hidden and also hides it from the focused view, if
     * there is one.
     */
    public void OcultaTeclado(){
        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if(v != null){
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Only one key dialog exists at a time; DialogoMODF dismisses the previous one first.
     */
    private Dialog customDialog2=null;

    /**
     * Shows a dialog with a title and two messages. With lYesNo set, it does not return to its
     * caller until Yes or No is pressed, so callers can read plResul right after the call. Type 4
     * hides Yes and shows a key field instead.
     */
    public void DialogoMODF(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo,int iTipo ) {

        if (customDialog2 != null) {
            customDialog2.dismiss();
        }
        
        try {
            Button btAcep=null,btSi,btNo=null;
            TextView tvTitulo,tvNombre,tvNombre2;
            LinearLayout lybtYN, lybtAcep, lyClave;
            EditText etClave;

            if (lYesNo) {
                // This handler is bound to the calling thread's looper, and its only job is to
                // throw when a button posts to it, ending the nested Looper.loop below.
                handler = new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);
            tvTitulo = customDialog2.findViewById(R.id.tvTitulo);
            tvTitulo.setText(cTitu);
            tvNombre = customDialog2.findViewById(R.id.tvMsj1);
            tvNombre.setText(cMensaje);
            tvNombre2 = customDialog2.findViewById(R.id.tvMsj2);
            tvNombre2.setText(cMensaje2);

            lybtYN = customDialog2.findViewById(R.id.lyBtYN);
            lybtAcep = customDialog2.findViewById(R.id.lyBtAcep);
            lyClave = customDialog2.findViewById(R.id.lyClave);
            etClave = customDialog2.findViewById(R.id.etClave);
            tvNombre.setText(cMensaje);

            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            // With type 4, Yes starts hidden and only the text watcher can show it again.
            if (iTipo==4) {
                btSi = customDialog2.findViewById(R.id.btSi);
                btSi.setVisibility(View.GONE);
                lyClave.setVisibility(View.VISIBLE);
            }else{
                btSi = customDialog2.findViewById(R.id.btSi);
                btSi.setVisibility(View.VISIBLE);
            }

            etClave.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                // Runs on every keystroke. The key is the first five characters of the settings'
                // cVar2, or pcPASS when there are no settings or cVar2 is blank. Example: cVar2
                // "ABCDEFG" gives "ABCDE", and typing " ABCDE " shows Yes because the input is
                // trimmed.
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    final Button btSi = customDialog2.findViewById(R.id.btSi);

                    String cValor = etClave.getText().toString();
                    String cPass;
                    if (oGeneral == null) {	// NO EXISTE PASSWORD EN GENERALES
                        cPass = pcPASS;		// LEE PASSWORD DE LA FECHA
                    }else {
                        cPass = oGeneral.getcVar2();
                        if (cPass.length() > 5) {
                            cPass = cPass.substring(0, 5);
                        }
                        if (cPass.trim().equals("")) {
                            cPass = pcPASS;
                        }
                    }
                    if (cValor.trim().equals(cPass)) {
                        btSi.setVisibility(View.VISIBLE);
                    } else {
                        btSi.setVisibility(View.GONE);
                    }
                }
            });

            btNo = customDialog2.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View vista) {
                    // The answer is stored before the message is posted, so it is set by the time
                    // the loop ends and the caller reads it.
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });
            btSi = customDialog2.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View vista) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });
            btAcep = customDialog2.findViewById(R.id.btAceptar);
            btAcep.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View vista) {
                    customDialog2.dismiss();
                }
            });

            customDialog2.show();

            // BLOQUEA HASTA QUE SE PULSE SI/NO (EL HANDLER LANZA LA EXCEPCION QUE SALE DEL BUCLE)
            if (lYesNo) {
                try {
                    // Any other RuntimeException raised by events dispatched inside this loop also
                    // ends the wait here.
                    Looper.loop();
                } catch (RuntimeException e2) {
                    customDialog2.dismiss();
                }
            }

        } catch (Exception e26) {
            // A setup failure closes the dialog and returns with plResul unchanged.
            customDialog2.dismiss();
        }
    }

    /**
     * Builds a five-character key from today's date formatted as dd/MM/yyyy. It takes, in order,
     * the characters at indexes 1, 0, 3, 8 and 4: the second and first day digits, the first month
     * digit, the third year digit and the second month digit.
     */
    private void ClaveFecha() {

        String cFecha="",cClave;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        cFecha = sdf.format(new Date());

        // PASSWORD
        cClave=cFecha.substring(1,2);
        cClave=cClave+cFecha.substring(0,1);
        cClave=cClave+cFecha.substring(3,4);
        cClave=cClave+cFecha.substring(8,9);
        cClave=cClave+cFecha.substring(4,5);

        pcPASS=cClave;
    }

}
