/*
 * Shows a customer's pending notifications in three collapsible lists: opportunities (OP),
 * notes/warnings (NT) and DN. Entries come from the calling screen's intent extras, from the
 * WSNotificaciones web service, or from the local EEOportunidades table, depending on the caller
 * and on the agent's cVarWS flags. Each category keeps a full list of one header row plus detail
 * rows, and a working list rebuilt from it that holds only what the ListView currently shows.
 * Tapping a header expands that section and collapses the others. Tapping a detail returns it to
 * the caller with all three lists, and a long press can annul it locally or through the service.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.WeService.WSNotificaciones;
import jalvolix.adapters.NotificacionesAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorLotProm;
import jalvolix.beans.Agente;
import jalvolix.beans.DepoCli;
import jalvolix.beans.EEOportunidades;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Implements WSNotificaciones.AsyncResponse so the service task can deliver its lists through
 * processFinish or its error text through processFinishError.
 */
public class FrmNotificaciones extends Activity implements WSNotificaciones.AsyncResponse{

    /**
     * Opened in AbrirBD and closed in onDestroy; the local queries, the annul update and the list
     * adapters all use it.
     */
    private SQLiteDatabase db = null;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private General oGeneral = null;
    private Agente oAgente = null;
    private LinearLayout btnSalir;
    private ListView lvOP;
    private ListView lvNT;
    private ListView lvDN;
    private EEOportunidades oEEOport;
    private DepoCli oDepoCli;
    private String pcShURL;
    private int piEmpresa, piDelegacion, piEjercicio, piDE, piAge;
    private String pcCliente;
    private String pcVarWS;
    /**
     * The three full lists hold every entry per category, headers (iTipoLin 1) first and detail
     * rows (iTipoLin 2) after them; removals and the result intent work on these.
     */
    private ArrayList<EEOportunidades> Lista_OP = new ArrayList<EEOportunidades>();
    private ArrayList<EEOportunidades> Lista_NT = new ArrayList<EEOportunidades>();
    private ArrayList<EEOportunidades> Lista_DN = new ArrayList<EEOportunidades>();
    /**
     * Working lists rebuilt by the ListasTrabajo methods and bound to the ListViews, so a click
     * position always refers to these and not to the full lists.
     */
    private ArrayList<EEOportunidades> Lista_OPTRA = new ArrayList<EEOportunidades>();
    private ArrayList<EEOportunidades> Lista_NTTRA = new ArrayList<EEOportunidades>();
    private ArrayList<EEOportunidades> Lista_DNTRA = new ArrayList<EEOportunidades>();
    /**
     * Category switches taken from cVarWS characters 1 to 3; a disabled category has its list
     * emptied after loading.
     */
    private boolean plSiOpor, plSiNT, plSiDN;
    private GestorLotProm gesLP;
    /**
     * True means entries are loaded and annulled through the web service, false means through the
     * local EEOportunidades table.
     */
    private boolean plOpoWS=true;
    private boolean plYaAvisoArt=false;
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy.
     */
    private static Context mContext;
    private Dialog customDialog = null;
    /**
     * Kept in a field so DialogoAviso can dismiss the previous notice before it shows a new one.
     */
    private Dialog customDialogAviso = null;
    private String pcPantalla;
    private LinearLayout lyglobal;
    private LinearLayout lyTrans;
    /**
     * When set, an empty result closes the screen silently with RESULT_CANCELED instead of showing
     * a notice.
     */
    private boolean plAutomatic;

    /**
     * Left empty so the back key does nothing; the screen closes only through the exit button, a
     * detail selection or a closing dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Clears the static context only when it still points to this instance, so a newer
        // instance's reference survives.
        if (mContext == this) mContext = null;
        if (db != null) db.close();
        super.onDestroy();
    }

    /**
     * Reads the caller's extras, opens the database, loads the general and agent records, reads
     * the cVarWS flags and then picks one of three sources for the lists. A failure in any loading
     * step shows Aviso, which closes the screen with RESULT_CANCELED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pantalla_listanotificaciones);
        setTitle("NOTIFICACIONES");
        mContext = this;

        lvOP = (ListView)findViewById(R.id.lvOP);
        lvNT = (ListView)findViewById(R.id.lvNT);
        lvDN = (ListView)findViewById(R.id.lvDN);
        btnSalir = (LinearLayout)findViewById(R.id.button9);
        lyglobal = (LinearLayout)findViewById(R.id.lyglobal);
        // Kept hidden until there is something to show, so an empty result never flashes the empty
        // lists.
        lyglobal.setVisibility(View.GONE);

        lyTrans = (LinearLayout) findViewById(R.id.lyTrans);

        // The keys must match what the caller puts in; "plAutomati" is read under that exact
        // spelling.
        Bundle bundle = this.getIntent().getExtras();
        pcShURL = bundle.getString("pcShURL");
        pcPantalla = bundle.getString("pcPantalla");
        pcCliente = bundle.getString("pcCliente");
        piEmpresa = bundle.getInt("piEmpresa");
        piDelegacion = bundle.getInt("piDelegacion");
        piEjercicio = bundle.getInt("piEjercicio");
        piDE = bundle.getInt("piDE");
        piAge = bundle.getInt("piAge");
        plAutomatic = bundle.getBoolean("plAutomati");

        // CargaGenerales must succeed before CargaAgente, because the agent is looked up through
        // oGeneral and gesLP is created there.
        if (AbrirBD()) {
            if (CargaGenerales()) {
                if (!CargaAgente()) {
                    Aviso("","ERROR en tabla AGENTES");
                    return;
                }
                pcVarWS = oAgente.getcVarWS();
                // A null flag string makes the screen read the local table and leaves every
                // category switch false.
                if (pcVarWS == null){
                    pcVarWS = "";
                    plOpoWS=false;
                }
                // The category switches are set only for strings longer than five characters after
                // trimming. For example "X1101" plus more characters enables OP and NT, disables
                // DN and selects local reading; shorter strings leave all three switches false.
                if (pcVarWS.trim().length()>5){
                    if (pcVarWS.substring(4,5).equals("1")){    // Controla si se lee o no por WS
                        plOpoWS=false;
                    }
                    plSiOpor = false;
                    if (pcVarWS.substring(1,2).equals("1")) plSiOpor=true; // Oportunidades
                    plSiNT = false;
                    if (pcVarWS.substring(2,3).equals("1")) plSiNT = true; // Notas/Avisos
                    plSiDN = false;
                    if (pcVarWS.substring(3,4).equals("1")) plSiDN = true; // DN
                }

                eventos();
                // These three callers pass the lists they received back from an earlier selection,
                // so the screen reopens them instead of querying again.
                if (pcPantalla.trim().equals("FrmFichaGRE2") || pcPantalla.trim().equals("FrmFicha2") || pcPantalla.trim().equals("FrmLineas2")){
                    lyglobal.setVisibility(View.VISIBLE);
                    // The extra keys match the ones the item click handlers put into the result
                    // intent.
                    Lista_OP = (ArrayList<EEOportunidades>) getIntent().getSerializableExtra("Lista_noti");
                    Lista_NT = (ArrayList<EEOportunidades>) getIntent().getSerializableExtra("Lista_NT");
                    Lista_DN = (ArrayList<EEOportunidades>) getIntent().getSerializableExtra("Lista_DN");
                    // Pruning comes before building the working lists, so entries whose promotion
                    // grouping no longer exists never appear. NT starts collapsed, while OP and DN
                    // start expanded.
                    BorraAGLP();
                    ListasTrabajoNT("NT",false);
                    ListasTrabajoOP("OP",true);
                    ListasTrabajoDN("DN",true);
                }else {
                    // Option 1 asks the service for the lists; the reply arrives later in
                    // processFinish, and the screen stays hidden until then.
                    if (plOpoWS) {
                        WSNotificaciones wsNotifi = new WSNotificaciones(pcShURL, this, pcCliente, piEmpresa, piDelegacion, piDE, piAge, piEjercicio,1);
                        wsNotifi.delegate = this;
                        wsNotifi.execute();
                    } else {
                        leeOportunidades();
                    }
                }
            }else{
                Aviso("","ERROR en tabla GENERALES");
            }
        }else{
            Aviso("","No existe BD");
        }
    }

    /**
     * Converts density-independent pixels to pixels and rounds to the nearest integer; with
     * density 2.0, 10.2 dp gives 20.4 + 0.5 = 20.9, truncated to 20.
     */
    public static int dp2px(Context ctx, float dp) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding; with density 1.5, 31 px gives 20.67 + 0.5 = 21.17,
     * truncated to 21.
     */
    public static int px2dp(Context ctx, float px) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Wires every click handler. List handlers index the working lists with the position they
     * receive, because those are the lists bound to the views.
     */
    private void eventos() {

        lyTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "Cargando datos", Toast.LENGTH_LONG).show();
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // A header tap toggles its section: islAbrir is true while collapsed, so passing it as
        // lVisible expands it, and false collapses it. CerrarOtros then collapses the other two
        // sections.
        lvOP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                EEOportunidades p = Lista_OPTRA.get(position);
                if (p.getiTipoLin()==1) {
                    ListasTrabajoOP(p.getcTipo(),p.islAbrir());
                    CerrarOtros(p.getcTipo());
                }else{
                    // Detail taps do nothing when the caller is FrmVentas. Otherwise the entry is
                    // removed from both lists, and its article, presentation, lot and grouping are
                    // sent back with all three lists so the caller can reopen this screen with
                    // what remains.
                    if (!pcPantalla.trim().equals("FrmVentas")){
                        Lista_OPTRA.remove(position);
                        Lista_OP.remove(position);
                        // When the last detail of the category is gone, this also clears its
                        // orphaned header before the result is built.
                        BorraCabecera(p.getcTipo());
                        Intent intent = new Intent();
                        intent.putExtra("cCodigo", p.getcArticulo());
                        intent.putExtra("iPres", p.getiPress());
                        intent.putExtra("iLoteProm", p.getiLotProm());
                        intent.putExtra("cAgruProm", p.getcAgru());
                        intent.putExtra("Lista_noti",Lista_OP);
                        intent.putExtra("Lista_NT",Lista_NT);
                        intent.putExtra("Lista_DN",Lista_DN);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        // NT details carry no action on a tap; only the header toggles its section.
        lvNT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                EEOportunidades p = Lista_NTTRA.get(position);
                if (p.getiTipoLin()==1) {
                    ListasTrabajoNT(p.getcTipo(),p.islAbrir());
                    CerrarOtros(p.getcTipo());
                }
            }
        });

        lvDN.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                EEOportunidades p = Lista_DNTRA.get(position);
                if (p.getiTipoLin()==1) {
                    ListasTrabajoDN(p.getcTipo(),p.islAbrir());
                    CerrarOtros(p.getcTipo());
                }else{
                    if (!pcPantalla.trim().equals("FrmVentas")){
                        Lista_DNTRA.remove(position);
                        Lista_DN.remove(position);
                        BorraCabecera(p.getcTipo());
                        Intent intent = new Intent();
                        intent.putExtra("cCodigo", p.getcArticulo());
                        intent.putExtra("iPres", p.getiPress());
                        intent.putExtra("iLoteProm", p.getiLotProm());
                        intent.putExtra("cAgruProm", p.getcAgru());
                        intent.putExtra("Lista_noti",Lista_OP);
                        intent.putExtra("Lista_NT",Lista_NT);
                        intent.putExtra("Lista_DN",Lista_DN);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        // Annulment is offered only when cPermiteAnu is "1"; otherwise a notice that does not
        // close the screen is shown. Returning true marks the long press as consumed.
        lvOP.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                EEOportunidades oNoti = Lista_OPTRA.get(position);
                if (oNoti.getcPermiteAnu().trim().equals("1")) {
                    DialogAnu("OP",position);
                }else{
                    DialogoAviso("AVISO","No se puede Anular","",false);
                }
                return true;
            }
        });

        lvNT.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                EEOportunidades oNoti = Lista_NTTRA.get(position);
                if (oNoti.getcPermiteAnu().trim().equals("1")) {
                    DialogAnu("NT",position);
                }else{
                    DialogoAviso("AVISO","No se puede Anular","",false);
                }
                // Unlike the OP and DN handlers, this one reports the long press as not consumed.
                return false;
            }
        });

        lvDN.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                EEOportunidades oNoti = Lista_DNTRA.get(position);
                if (oNoti.getcPermiteAnu().trim().equals("1")) {
                    DialogAnu("DN",position);
                }else{
                    DialogoAviso("AVISO","No se puede Anular","",false);
                }
                return true;
            }
        });
    }

    /**
     * Counts the detail rows of the given category still left in its full list. When none remain,
     * BorrarClave clears both lists so the header does not stay alone; the views are then rebound
     * either way. Keys other than OP, NT and DN only trigger the rebind.
     */
    private void BorraCabecera(String cClave) {
        int iCount;

        iCount=0;
        if (cClave.trim().equals("OP")) {
            for (int x = Lista_OP.size() - 1; x >= 0; x--) {
                EEOportunidades p = Lista_OP.get(x);
                if (cClave.trim().equals(p.getcTipo())) {
                    if (p.getiTipoLin() == 2) { iCount++; }
                }
            }
            if (iCount==0) BorrarClave(cClave);
        }
        iCount=0;
        if (cClave.trim().equals("NT")) {
            for (int x = Lista_NT.size() - 1; x >= 0; x--) {
                EEOportunidades p = Lista_NT.get(x);
                if (cClave.trim().equals(p.getcTipo())) {
                    if (p.getiTipoLin() == 2) { iCount++; }
                }
            }
            if (iCount==0) BorrarClave(cClave);
        }
        iCount=0;
        if (cClave.trim().equals("DN")) {
            for (int x = Lista_DN.size() - 1; x >= 0; x--) {
                EEOportunidades p = Lista_DN.get(x);
                if (cClave.trim().equals(p.getcTipo())) {
                    if (p.getiTipoLin() == 2) { iCount++; }
                }
            }
            if (iCount==0) BorrarClave(cClave);
        }
        RellenaListView();
    }

    /**
     * Empties the full and working list of one category and rebinds the adapters, so its section
     * disappears.
     */
    private void BorrarClave(String cClave) {
        if (cClave.trim().equals("OP")) {Lista_OP.clear(); Lista_OPTRA.clear();}
        if (cClave.trim().equals("NT")) {Lista_NTTRA.clear(); Lista_NT.clear();}
        if (cClave.trim().equals("DN")) {Lista_DN.clear(); Lista_DNTRA.clear();}
        RellenaListView();
    }

    /**
     * Walks backwards so that removing an item does not shift the indexes still to be visited.
     * Only OP and DN rows with a non-blank grouping that gesLP no longer finds are dropped;
     * headers built in leeOportunidades have a blank grouping and are kept. NT is never pruned
     * here.
     */
    private void BorraAGLP() {
        // Oportunidades y DN cuya agrupación de promoción ya no existe
        for (int x = Lista_OP.size() - 1; x >= 0; x--) {
            EEOportunidades p = Lista_OP.get(x);
            if (!p.getcAgru().trim().equals("") && !gesLP.ExisteAgruProm(p.getcAgru()) ) {
                Lista_OP.remove(p);
            }
        }
        for (int x = Lista_DN.size() - 1; x >= 0; x--) {
            EEOportunidades p = Lista_DN.get(x);
            if (!p.getcAgru().trim().equals("") && !gesLP.ExisteAgruProm(p.getcAgru())) {
                Lista_DN.remove(p);
            }
        }
    }

    /**
     * Rebuilds the working list of one category from the full list. When lVisible is true the
     * header is marked open and added together with every detail, which is marked visible. When it
     * is false the header is marked closed and added alone, and the details are marked hidden and
     * left out. A header is added only once in either case, since exactly one of its two add calls
     * runs.
     */
    private void ListasTrabajoNT(String cClave, boolean lVisible) {
        Lista_NTTRA.clear();

        for (int x = 0; x < Lista_NT.size(); x++) {
            EEOportunidades p = Lista_NT.get(x);
            if (cClave.trim().equals(p.getcTipo())) {
                if (p.getiTipoLin() == 1) {
                    p.setlAbrir(!lVisible); if (!lVisible) Lista_NTTRA.add(p);
                }else {
                    p.setlVisible(lVisible);
                }
                if (lVisible) Lista_NTTRA.add(p);
            }
        }

        RellenaListView();
    }

    /**
     * Same rebuild as ListasTrabajoNT, applied to the opportunity lists.
     */
    private void ListasTrabajoOP(String cClave, boolean lVisible) {
        Lista_OPTRA.clear();
        for (int x = 0; x < Lista_OP.size(); x++) {
            EEOportunidades p = Lista_OP.get(x);
            if (cClave.trim().equals(p.getcTipo())) {
                if (p.getiTipoLin() == 1) {
                    p.setlAbrir(!lVisible); if (!lVisible) Lista_OPTRA.add(p);
                }else {
                    p.setlVisible(lVisible);
                }
                if (lVisible) Lista_OPTRA.add(p);
            }
        }
        RellenaListView();
    }

    /**
     * Same rebuild as ListasTrabajoNT, applied to the DN lists.
     */
    private void ListasTrabajoDN(String cClave, boolean lVisible) {
        Lista_DNTRA.clear();
        for (int x = 0; x < Lista_DN.size(); x++) {
            EEOportunidades p = Lista_DN.get(x);
            if (cClave.trim().equals(p.getcTipo())) {
                if (p.getiTipoLin() == 1) {
                    p.setlAbrir(!lVisible);if (!lVisible) Lista_DNTRA.add(p);
                }else {
                    p.setlVisible(lVisible);
                }
                if (lVisible) Lista_DNTRA.add(p);
            }
        }
        RellenaListView();
    }

    /**
     * New adapters are built over the working lists on every call, so every list change is
     * followed by a call here to show up on screen.
     */
    private void RellenaListView(){
        NotificacionesAdapter adapter = new NotificacionesAdapter(this, Lista_OPTRA,db);
        lvOP.setAdapter(adapter);
        NotificacionesAdapter adapter2 = new NotificacionesAdapter(this, Lista_NTTRA,db);
        lvNT.setAdapter(adapter2);
        NotificacionesAdapter adapter3 = new NotificacionesAdapter(this, Lista_DNTRA,db);
        lvDN.setAdapter(adapter3);
    }

    /**
     * After one section is toggled, prunes dead groupings again and collapses the other two
     * sections, so at most one section stays expanded after a header tap.
     */
    private void CerrarOtros(String cClave) {
        if (cClave.trim().equals("OP")) {
            BorraAGLP(); // Borra los artículos matados por agruprom
            ListasTrabajoNT("NT",false);
            ListasTrabajoDN("DN",false);
        }
        if (cClave.trim().equals("NT")) {
            BorraAGLP(); // Borra los artículos matados por agruprom
            ListasTrabajoOP("OP",false);
            ListasTrabajoDN("DN",false);
        }
        if (cClave.trim().equals("DN")) {
            BorraAGLP(); // Borra los artículos matados por agruprom
            ListasTrabajoOP("OP",false);
            ListasTrabajoNT("NT",false);
        }
    }

    /**
     * Loads uncancelled entries for the customer and delegation from the local table and groups
     * them into the three full lists, with one header per category inserted before its first
     * accepted row. Entries the customer has already ordered, or whose lot or grouping no longer
     * exists, are skipped. iInd numbers every created row across all three lists in creation
     * order.
     */
    private void leeOportunidades(){
        boolean lTipo9=false;
        boolean lTipo10=false;
        boolean lTipo11=false;
        int iID;
        String cTipo,cCliente,cArticulo,cAgru,cDesdeFecha,cHastaFecha,cPermiteAnu,cMatado, cMess;
        int iDE,iPress,iLotProm;
        boolean lVisible,lContinua;
        int iInd=0;

        // fcEEOpMatado '0' excludes entries already annulled, which marcaAnulado marks as '1'.
        String cQ = "Select * FROM EEOportunidades  WHERE fcEEOpCliente = ?  AND fiEEOpDE = "+piDE +" AND fcEEOpMatado = '0'";
        Cursor cur = db.rawQuery(cQ, new String[]{String.valueOf(pcCliente)});
        if (cur.moveToFirst()) {
            do {
                lContinua=true;
                // Columns are read by position from Select *, so this mapping depends on the
                // table's column order, starting at index 1.
                cTipo = cur.getString(1);
                iID = cur.getInt(2);
                cCliente = cur.getString(3);
                iDE = cur.getInt(4);
                cArticulo = cur.getString(5);
                iPress = cur.getInt(6);
                iLotProm = cur.getInt(7);
                cAgru = cur.getString(8);
                cDesdeFecha = cur.getString(9);
                cHastaFecha = cur.getString(10);
                cPermiteAnu = cur.getString(11);
                cMatado = cur.getString(12);
                cMess = cur.getString(13);

                // Existence checks: a non-blank grouping must still exist. A non-zero lot then
                // decides on its own, replacing the grouping result, so a row with both is kept
                // when only the lot exists.
                if (!cAgru.trim().equals("")) {
                    lContinua=gesLP.ExisteAgruProm(cAgru);
                }
                if (iLotProm != 0){
                    lContinua=gesLP.ExisteLote(iLotProm);
                }
                // ComprobarArt returns false when matching order lines already exist for the
                // customer, which hides the entry.
                if (lContinua){
                    lContinua=ComprobarArt(cArticulo,iPress,pcCliente,piDE,iLotProm,cAgru);
                }
                if (lContinua) {
                    lVisible=false;
                    if (cTipo.trim().equals("OP")) { lVisible=false;}
                    // The header row has type 1 and is created open and visible, with the section
                    // title as its message. Detail rows are type 2 and start hidden and closed
                    // until ListasTrabajoOP marks them.
                    if (cTipo.trim().equals("OP")) {
                        if (!lTipo9){
                            lTipo9 = true;
                            iInd++;
                            EEOportunidades oNoti = new EEOportunidades(iInd, cTipo, 0,"",0,"",0,0,"","","","0","0","OPORTUNIDADES",1,true,true);
                            Lista_OP.add(oNoti);
                        }
                        iInd++;
                        oEEOport = new EEOportunidades(iInd, cTipo, iID,cCliente,iDE,cArticulo,iPress,iLotProm,cAgru,cDesdeFecha,cHastaFecha,cPermiteAnu,cMatado,cMess, 2,lVisible,false);
                        Lista_OP.add(oEEOport);
                    }
                    if (cTipo.trim().equals("NT")) {
                        if (!lTipo10) {
                            lTipo10 = true;
                            iInd++;
                            EEOportunidades oNoti = new EEOportunidades(iInd, cTipo, 0,"",0,"",0,0,"","","","0","0","NOTAS/AVISOS",1,true,true);
                            Lista_NT.add(oNoti);
                        }
                        iInd++;
                        oEEOport = new EEOportunidades(iInd, cTipo, iID,cCliente,iDE,cArticulo,iPress,iLotProm,cAgru,cDesdeFecha,cHastaFecha,cPermiteAnu,cMatado,cMess, 2,lVisible,false);
                        Lista_NT.add(oEEOport);
                    }
                    if (cTipo.trim().equals("DN")) {
                        if (!lTipo11){
                            lTipo11 = true;
                            iInd++;
                            EEOportunidades oNoti = new EEOportunidades(iInd, cTipo, 0,"",0,"",0,0,"","","","0","0","DN",1,true,true);
                            Lista_DN.add(oNoti);
                        }

                        // DN
                        iInd++;
                        oEEOport = new EEOportunidades(iInd, cTipo, iID,cCliente,iDE,cArticulo,iPress,iLotProm,cAgru,cDesdeFecha,cHastaFecha,cPermiteAnu,cMatado,cMess, 2,lVisible,false);
                        Lista_DN.add(oEEOport);
                    }
                }
            } while (cur.moveToNext());
        }
        cur.close();
        // Comprobamos si están activas o no las notificaciones/avisos en opciones configuración
        if (!plSiDN) Lista_DN.clear();
        if (!plSiNT) Lista_NT.clear();
        if (!plSiOpor) Lista_OP.clear();

        // NT is expanded only when NT or OP is empty. For example, 3 OP rows and 2 NT rows keep NT
        // collapsed, while 0 OP rows and 2 NT rows expand it. OP and DN always start expanded.
        Boolean lAbrir2 = false;
        if (Lista_NT.size() > 0 || Lista_OP.size() > 0 || Lista_DN.size() > 0) {
            // Abrimos los que haya dentro
            if (Lista_NT.size() == 0 || Lista_OP.size() == 0) {
                lAbrir2 = true;
            }
            lyglobal.setVisibility(View.VISIBLE);
            BorraAGLP(); // Borra los artículos matados por agruprom
            ListasTrabajoNT("NT", lAbrir2);
            ListasTrabajoOP("OP", true);
            ListasTrabajoDN("DN", true);
        }else{
            // The notice closes the screen with RESULT_CANCELED when accepted. In automatic mode
            // the screen closes at once without any notice.
            if (!plAutomatic)
               DialogoAviso("","No existen avisos para este cliente","",true);
            else {
               setResult(Activity.RESULT_CANCELED);
               finish();
            }
        }
    }

    /**
     * Marks the row so the fcEEOpMatado filter in leeOportunidades skips it from then on. Any
     * exception is caught and dropped, so the entry stays off the screen whether or not the update
     * succeeded.
     */
    private void marcaAnulado(int iID, String cTipo) {
        try {
            String cQuery = "UPDATE EEOportunidades SET fcEEOpMatado = '1' WHERE fiEEOpID = " + iID + " AND fcEEOpTipo = ?";
            db.execSQL(cQuery, new Object[]{cTipo});
        }catch (Exception e){

        }
    }

    /**
     * Receives the service's lists. Only option 1, the initial load, is handled; replies to option
     * 2 from MataNotificacionesWS change nothing. The category switches and the NT opening rule
     * match leeOportunidades.
     */
    @Override
    public void processFinish(ArrayList<EEOportunidades> Lista_OPWS, ArrayList<EEOportunidades> Lista_NTWS, ArrayList<EEOportunidades> Lista_DNWS, int piOpcion) {

        if (piOpcion==1) {
            Boolean lAbrir = false;
            // Comprobamos si están activas o no las notificaciones/avisos en opciones configuración
            if (!plSiDN) Lista_DNWS.clear();
            if (!plSiNT) Lista_NTWS.clear();
            if (!plSiOpor) Lista_OPWS.clear();

            if (Lista_NTWS.size() > 0 || Lista_OPWS.size() > 0 || Lista_DNWS.size() > 0) {
                // Abrimos los que haya dentro
                if (Lista_NTWS.size() == 0 || Lista_OPWS.size() == 0) {
                    lAbrir = true;
                }
                lyglobal.setVisibility(View.VISIBLE);
                // The received lists replace the fields by reference, and all later removals work
                // on them.
                Lista_OP = Lista_OPWS;
                Lista_NT = Lista_NTWS;
                Lista_DN = Lista_DNWS;
                BorraAGLP(); // Borra los artículos matados por agruprom
                ListasTrabajoNT("NT", lAbrir);
                ListasTrabajoOP("OP", true);
                ListasTrabajoDN("DN", true);
            }else{
                if (!plAutomatic)
                   DialogoAviso("","No existen avisos para este cliente","",true);
                else {
                   setResult(Activity.RESULT_CANCELED);
                   finish();
                }
            }
        }
    }

    /**
     * Aviso closes the screen with RESULT_CANCELED once the error text is acknowledged.
     */
    @Override
    public void processFinishError(final String cTexto) {
        Aviso("",cTexto);
    }

    /**
     * Returns false after a toast when the helper or the database cannot be opened; the caller
     * then shows "No existe BD".
     */
    public boolean AbrirBD() {
        try	{
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Also creates gesLP, which BorraAGLP and leeOportunidades need for their grouping and lot
     * checks.
     */
    private boolean CargaGenerales(){
        try {
            gestorGEN = new GestorGeneral(db);
            oGeneral = gestorGEN.leeGeneral();
            gesLP = new GestorLotProm(db);
            return true;
        }catch (Exception e){
            Toast.makeText(this,e.getMessage() ,Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Looks up the agent whose code is stored in the general record. Returns false on an exception
     * or when no agent is found.
     */
    private boolean CargaAgente () {
        try {
            gestorAGE = new GestorAgente(db);
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oAgente == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Non-cancelable alert whose only button closes the activity with RESULT_CANCELED; a blank
     * title is replaced by a fixed default.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder aviso = new AlertDialog.Builder(this);
        if (cTitu.trim().equals("")) {
            aviso.setTitle("Teradroid (Empresa Ejemplo)");
        }else{
            aviso.setTitle(cTitu);
        }
        aviso.setMessage(cMensaje);
        aviso.setCancelable(false);

        aviso.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        AlertDialog alert = aviso.create();
        alert.show();
    }

    /**
     * Returns true when the notification should still be shown and false when the customer already
     * has matching order lines. The first applicable key is used: the article code, then the lot
     * number, then the grouping. With none of them, no query runs and true is returned.
     */
    private boolean ComprobarArt(String cCodigoArt, int iPrese, String iCliente, int iDE, int iLotePr, String cAgrPr) {
        boolean lRes=true;
        String cQuery = "";
        String[] aArgs = null;
        String[] partes;
        String cNumAP;

        // The article check runs only when the LPAD result for the code is not blank after
        // trimming; otherwise the lot and grouping checks are tried.
        String s=MdShared.LPAD(cCodigoArt,15);
        if (!s.trim().equals("")) {
            // Presentation is padded to three digits, so 7 becomes 007. Any matching line with
            // fcRecu 'R' counts as already ordered.
            cQuery = "SELECT PEDIDOSLIN.fdCan FROM PEDIDOSCAB ,PEDIDOSLIN  WHERE PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed  AND PEDIDOSCAB.fcCliente = ?  AND PEDIDOSCAB.fiDE = " + iDE + " AND PEDIDOSLIN.fcArticulo = ? AND PEDIDOSLIN.fiPress =" + String.format(Locale.getDefault(),"%03d",iPrese) +" AND PedidosLin.fcRecu = 'R'";
            aArgs = new String[]{String.valueOf(iCliente), MdShared.LPAD(s,15)};
        } else if (iLotePr != 0) {
            // The lot is padded to six digits, so 42 becomes 000042, and compared with characters
            // 3 to 8 of fcClaveLP. Only televenta-free sale ('V') lines with article '***' and
            // characters 12 to 14 above '000' match.
            cQuery = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE substr(L.fcClaveLP,3,6) = '" +  String.format(Locale.getDefault(),"%06d",iLotePr) +"'" + " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = "+piDE + " AND TRIM(L.fcTeleventa) = '0'  AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000'  AND C.fcTipoDoc = 'V' ";
            aArgs = new String[]{String.valueOf(iCliente)};
        } else if (!cAgrPr.trim().equals(""))  {
            // Fetches every non-blank grouping key of the customer's sale lines; the match against
            // the requested grouping is made in Java below.
            cQuery = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE  L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = "+piDE + " AND TRIM(L.fcTeleventa) = '0'  AND  L.fcClaveAP <> ''  AND C.fcTipoDoc = 'V' ";
            aArgs = new String[]{String.valueOf(iCliente)};
        }
        if (!cQuery.trim().equals("")) {
            Cursor c = db.rawQuery(cQuery, aArgs);
            // When a grouping is given, a row counts only if the first tab-separated field of its
            // first column equals that grouping once both are trimmed. Otherwise any returned row
            // is enough.
            if (c.moveToFirst()) {
                if (!cAgrPr.trim().equals("")) {
                    do {
                        partes = c.getString(0).split("\\\t");
                        cNumAP = partes[0];
                        if (cNumAP.trim().equals(cAgrPr.trim())) {
                            lRes = false;
                        }
                    } while (c.moveToNext());
                } else {
                    lRes = false;
                }
            }
            c.close();
        }
        return lRes;
    }

    /**
     * Asks for confirmation before annulling the entry at the given working-list position.
     * Confirming removes it from the working and full lists and marks it annulled, locally or
     * through the service. BorraCabecera then drops the header if that was the last detail.
     */
    public void DialogAnu(String cTipo, final int position) {
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.textView6);
        if (cTipo.trim().equals("OP")) {
            tvMensa.setText("¿Anulamos Oportunidad?");
        } else if (cTipo.trim().equals("DN")) {
            tvMensa.setText("¿Anulamos DN?");
        } else if (cTipo.trim().equals("NT")) {
            tvMensa.setText("¿Anulamos NT?");
        }

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // cPermiteAnu is checked again here, so confirming never annuls an entry that
                // disallows it.
                if (cTipo.trim().equals("OP")) {
                    EEOportunidades oNoti = Lista_OPTRA.get(position);
                    if (oNoti.getcPermiteAnu().trim().equals("1")) {
                        Lista_OPTRA.remove(position);
                        Lista_OP.remove(position);
                        // The choice between the local update and the service call follows
                        // plOpoWS, the same flag that chose the loading source.
                        if (!plOpoWS) { // En local
                            marcaAnulado(oNoti.getiID(), oNoti.getcTipo());
                        }else{ // En WS
                            MataNotificacionesWS(oNoti.getcTipo(),oNoti.getiID(),oNoti.getcArticulo(),oNoti.getiPress(),oNoti.getiLotProm(),oNoti.getcAgru());
                        }
                        BorraCabecera(oNoti.getcTipo());
                    }
                }else if (cTipo.trim().equals("DN")) {
                    EEOportunidades oNoti = Lista_DNTRA.get(position);
                    if (oNoti.getcPermiteAnu().trim().equals("1")) {
                        Lista_DNTRA.remove(position);
                        Lista_DN.remove(position);
                        if (!plOpoWS) { // En local
                            marcaAnulado(oNoti.getiID(), oNoti.getcTipo());
                        }else{ // En WS
                            MataNotificacionesWS(oNoti.getcTipo(),oNoti.getiID(),oNoti.getcArticulo(),oNoti.getiPress(),oNoti.getiLotProm(),oNoti.getcAgru());
                        }
                        BorraCabecera(oNoti.getcTipo());
                    }
                }else if (cTipo.trim().equals("NT")) {
                    EEOportunidades oNoti = Lista_NTTRA.get(position);
                    if (oNoti.getcPermiteAnu().trim().equals("1")) {
                        Lista_NTTRA.remove(position);
                        Lista_NT.remove(position);
                        if (!plOpoWS) { // En local
                            marcaAnulado(oNoti.getiID(), oNoti.getcTipo());
                        }else{ // En WS
                            MataNotificacionesWS(oNoti.getcTipo(),oNoti.getiID(),oNoti.getcArticulo(),oNoti.getiPress(),oNoti.getiLotProm(),oNoti.getcAgru());
                        }
                        BorraCabecera(oNoti.getcTipo());
                    }
                }
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Shows a notice with only an Accept button. plCierra decides whether accepting also closes
     * the screen with RESULT_CANCELED; any earlier notice is dismissed first so only one is open.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, final boolean plCierra) {
        if (customDialogAviso != null) customDialogAviso.dismiss();
        try {
            customDialogAviso = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialogAviso.setCancelable(false);
            customDialogAviso.setContentView(R.layout.dialogo_comun);
            TextView tvTitu = (TextView) customDialogAviso.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = (TextView) customDialogAviso.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = (TextView) customDialogAviso.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN = (LinearLayout) customDialogAviso.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialogAviso.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);

            Button btAceptar = (Button) customDialogAviso.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    customDialogAviso.dismiss();
                    if (plCierra) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }
            });
            customDialogAviso.show();
        }catch (Exception e) {
            customDialogAviso.dismiss();
        }
    }

    /**
     * Option 2 asks the service to annul one entry, identified by type, id, article, presentation,
     * lot and grouping. Its reply reaches processFinish, which ignores options other than 1.
     */
    private void MataNotificacionesWS(String cTipo, int iID, String cArticulo, int iPres, int iLoteProm, String cAgruProm) {
        WSNotificaciones wsNotifi = new WSNotificaciones(pcShURL, this, pcCliente, piEmpresa, piDelegacion, piDE, piAge, piEjercicio,2,cTipo,iID,cArticulo,iPres,iLoteProm,cAgruProm);
        wsNotifi.delegate = this;
        wsNotifi.execute();
    }
}
