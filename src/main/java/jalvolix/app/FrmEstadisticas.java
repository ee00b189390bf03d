/*
 * Shows a customer's purchase history per article, read from one of two SQLite history tables, in
 * a sortable and searchable list. It can also hand a chosen article back to the calling screen.
 * onCreate reads the caller's extras, opens the database, loads the sort preference and the
 * general settings, wires the listeners and runs the first query. Every query method (Consulta,
 * ConsultaBusqueda, ConsultaNE, ConsultaNEBusqueda) reads the shared state pcVerDos, the spinner
 * position and the decimal settings, refills lista_estcli and sets a new EstadisAdapter on lv1.
 * pcProvNota picks the table: when it is blank the Estcli table is queried, otherwise the NEstCli
 * table. A tap opens FrmEstadisticas2 with request code 4. An article returned from there, or
 * long-pressed here when pasting is enabled, goes to DialogPegar, which returns code, presentation
 * and description with RESULT_OK.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jalvolix.adapters.EstadisAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.EstCli;
import jalvolix.beans.General;

/**
 * Activity that owns the open database handle for the whole screen and rebuilds the list adapter
 * after every filter, sort or search change.
 */
public class FrmEstadisticas extends Activity {
    private String pcCodCli="";
    private int piDE=0;
    private Dialog customDialog = null;
    private LinearLayout lyCab;
    private Spinner spOrden;
    private TextView tvNom;
    private Button btCancelar,btPlus;
    private ListView lv1;
    private String pcNomF = "";
    /**
     * History filter mode: "0" shows only rows whose DOS flag is '0'. "1" shows only rows flagged
     * '1'. "2" adds no flag condition, so both kinds appear. Plus toggles between "1" and "2".
     */
    private String pcVerDos="0";
    private boolean plDos;
    private String pcProvNota="";
    private boolean plCreando=true;
    /**
     * True only when the caller sent the string "1" under the "Pegar" extra; enables the
     * long-press and return-to-caller flow.
     */
    private boolean plPegar = false;
    /**
     * Decimal digit counts from the general settings, formatted as text once in onCreate and then
     * concatenated into the marker string passed to every EstCli built by the queries.
     */
    private String pcDeciCan="";
    private String pcDeciPre="";
    private General oGeneral;
    private GestorGeneral gestorGEN;
    private EstCli oEstCli;
    private int piPress;
    private String pcArt;
    private String pcDes;
    private SQLiteDatabase db;
    private int piOrden=0;
    /**
     * Backing list that every query clears and refills before wrapping it in a new adapter, so it
     * always holds only the latest result.
     */
    private final ArrayList<EstCli> lista_estcli = new ArrayList();
    private final String[] pcOrden = {"Codigo","Descripcion","Familia/Subfamilia","Ultima compra"};
    /**
     * Spinner items copied from pcOrden once, on the first CargaSpinner call; positions 0 to 3
     * match the sort branches in the query methods.
     */
    private final ArrayList<String> ArrOrden = new ArrayList();
    private ArrayAdapter<String> OrdenAdapter;
    private GestorBD myBDAdapter;
    private SearchView mSearchView;
    private String pcTxtBuscar="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout. pantalla_estadisticas );
        this.setTitle("Estadisticas");
        pcTxtBuscar="";

        lyCab = (LinearLayout)findViewById(R.id.lyCabecera);
        spOrden = (Spinner)findViewById(R.id.spinner1);
        tvNom = (TextView)findViewById(R.id.textView26);
        btCancelar = (Button)findViewById(R.id.btnSalir);
        btPlus= (Button)findViewById(R.id.btnPlus);
        lv1 = (ListView)findViewById(R.id.listView1);

        // Recojemos parametros enviados en el intent
        Bundle bundle = this.getIntent().getExtras();
        // Client code and the DE value are kept as the fixed filter for every later query; NomF is
        // only shown in the header and passed on to the detail screen.
        pcCodCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomF");
        tvNom.setText(pcNomF);

        plDos = bundle.getBoolean("DOS");
        pcProvNota = bundle.getString("Prov");

        // The paste flag arrives as a string here but is forwarded to the detail screen as a
        // boolean in the item click handler.
        if (bundle.getString("Pegar").trim().equals("1")) {
            plPegar = true;
        }

        // With DOS enabled, the list starts on flagged rows ("1") and the plus button is shown so
        // the user can widen to all rows; without it, pcVerDos stays "0".
        if (plDos){
            pcVerDos = "1";
            btPlus.setVisibility(View.VISIBLE);
        } else {
            btPlus.setVisibility(View.GONE);
        }
        // Header colour follows the same flag: the degradado gradient for DOS, the green one
        // otherwise.
        PintaDOS(plDos);

        // The order matters: the gestor needs db, the spinner selection needs piOrden from the
        // preferences, and the queries need the decimal settings, so nothing is listed if the
        // database or the general record cannot be loaded.
        if (AbrirBD()){
            CargaGestores();
            CargaParametros2();
            CargaSpinner();

            if(CargaGenerales()){
                // "%01d" pads to at least one digit, so 2 gives "2" and 12 gives "12"; these
                // strings feed the marker built in each query.
                pcDeciCan = String.format(Locale.getDefault(), "%01d",oGeneral.getDeciCan());
                pcDeciPre = String.format(Locale.getDefault(), "%01d",oGeneral.getDeciPre());

                eventos();
                // A blank pcProvNota selects the Estcli table and any other value selects NEstCli;
                // the same test repeats wherever the list is reloaded.
                if (pcProvNota.trim().equals("")){
                    Consulta(pcCodCli,piDE);
                }else{
                    ConsultaNE(pcCodCli,piDE);
                }

                lv1.requestFocus();
            };

        };

    }

    //region Creacion menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the order-lines menu only to obtain its search action; the search box drives the
        // filtered queries below.
        getMenuInflater().inflate(R.menu.frm_lineaspedido, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar\u2026");
        // Both callbacks share one rule: empty or blank text restores the unfiltered list, and any
        // other text runs the matching search query against description and code.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    if (query.trim().equals("")){
                        if (pcProvNota.trim().equals("")){
                            Consulta(pcCodCli,piDE);
                        }else{
                            ConsultaNE(pcCodCli,piDE);
                        }
                    }else{
                        pcTxtBuscar=query;
                        if (pcProvNota.trim().equals("")){
                            ConsultaBusqueda(pcCodCli,piDE,pcTxtBuscar);
                        }else{
                            ConsultaNEBusqueda(pcCodCli,piDE, pcTxtBuscar);
                        }
                    }
                }catch (Exception e){
                    Aviso("",e.getMessage() );
                }
                // Returning false leaves the default SearchView handling in place after the list
                // has been reloaded.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (newText.trim().equals("")){
                        if (pcProvNota.trim().equals("")){
                            Consulta(pcCodCli,piDE);
                        }else{
                            ConsultaNE(pcCodCli,piDE);
                        }
                    }else{
                        pcTxtBuscar=newText;
                        if (pcProvNota.trim().equals("")){
                            ConsultaBusqueda(pcCodCli,piDE,pcTxtBuscar);
                        }else{
                            ConsultaNEBusqueda(pcCodCli,piDE, pcTxtBuscar);
                        }
                    }

                }catch (Exception e){
                    Aviso("",e.getMessage() );
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Eventos
    public void eventos(){
        // Changing the sort option re-runs the unfiltered query for the current table; each query
        // reads the spinner position itself, so no value is passed in.
        spOrden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (pcProvNota.trim().equals("")){
                    Consulta(pcCodCli,piDE);
                }else{
                    ConsultaNE(pcCodCli,piDE);
                }
                lv1.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });


        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0){
                Salida();
            }

        });

        btPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0){
                Plus();
            }

        });

        // Reads the tapped row's key data from the adapter and opens the detail screen, forwarding
        // the filter and paste settings so that screen sees the same context.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                EstadisAdapter adap = (EstadisAdapter) parent.getAdapter();
                String cCli = adap.getCli(position);
                int iDE = adap.getDE(position);
                String cArti = adap.getArt(position);
                int iPress = adap.getPress(position);
                String cDes = adap.getDescripcion(position);
                String cRes = adap.getResum(position);

                Intent i = new Intent(view.getContext(), FrmEstadisticas2.class);
                i.putExtra("Cliente", cCli);
                i.putExtra("DE", iDE);
                i.putExtra("NomF", pcNomF);
                i.putExtra("Articulo", cArti);
                i.putExtra("Press", iPress);
                i.putExtra("Descripcion", cDes);
                i.putExtra("Resumida", cRes);
                i.putExtra("DOS", plDos);
                i.putExtra("VerDOS", pcVerDos);
                i.putExtra("Pegar",plPegar);
                i.putExtra("Prov",pcProvNota);
                // Request code 4 is the one onActivityResult checks to accept an article picked in
                // the detail screen.
                FrmEstadisticas.this.startActivityForResult(i, 4);
            }
        });

        // Returning true consumes the long press even when pasting is off, so a long press never
        // also counts as a tap.
        lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1, final int position, long id) {
                if (plPegar) {
                    EstadisAdapter adap = (EstadisAdapter) parent.getAdapter();
                    pcArt = adap.getArt(position);
                    piPress = adap.getPress(position);
                    pcDes = adap.getDescripcion(position);

                    DialogPegar();
                }

                return true;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a confirmed result from the detail screen is handled; the article data it returns
        // is staged in the same fields a long press fills, then confirmed through the same dialog.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            pcArt = intent.getExtras().get("codigo").toString();
            // The presentation comes back as an extra and is parsed from its text form; a value
            // that does not parse becomes 0 through StringToInteger.
            piPress = StringToInteger(intent.getExtras().get("prese").toString());
            pcDes = intent.getExtras().get("descripcion").toString();

            DialogPegar();
        }
    }
    //endregion

    //region Programa
    private void Plus(){
        // Swaps between flagged-only ("1") and unfiltered ("2") history. The icon shows the action
        // the next press will take: menos while everything is visible, mas while only flagged rows
        // are.
        if (pcVerDos.trim().equals("1")){
            pcVerDos="2";
            btPlus.setBackground(getResources().getDrawable(R.drawable.menos));
        }else{
            pcVerDos="1";
            btPlus.setBackground(getResources().getDrawable(R.drawable.mas));
        }

        // After switching the mode, the unfiltered list for the current table is reloaded; any
        // text typed in the search box is not reapplied here.
        if (pcProvNota.trim().equals("")){
            Consulta(pcCodCli,piDE);
        }else{
            ConsultaNE(pcCodCli,piDE);
        }

        lv1.requestFocus();
    }
    //endregion

    //region Querys estadisticas
    void PintaDOS(boolean lDos){
        // Header tint only; an exception from loading the drawable is shown as a toast instead of
        // stopping the screen.
        try {
            if (lDos){
                lyCab.setBackground(this.getResources().getDrawable(R.drawable.degradado));
            }else {
                lyCab.setBackground(this.getResources().getDrawable(R.drawable.degradado_verde));
            }

        }catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lists the Estcli history of one client and DE value, one row per article code, joined to
     * Articulos on code and presentation for description and family data.
     */
    public void Consulta(String cCodigoCli, int iDeCli){
        String cOrden="";
        String cQuery="";
        String cQueryDOS="";
        String cComodin="";

        // When pcVerDos is "2", neither test matches and cQueryDOS stays empty, so rows of both
        // flag values are returned.
        if (pcVerDos.trim().equals("0")){
            cQueryDOS = " AND EstCli.fcEstDOS = '0'";
        }
        if (pcVerDos.trim().equals("1")){
            cQueryDOS = " AND EstCli.fcEstDOS = '1'";
        }

        // Sort choice: 0 is code then presentation (the default), 1 is article description, 2 is
        // family then subfamily, and 3 is most recent date first.
        piOrden = spOrden.getSelectedItemPosition();
        cOrden = " ORDER BY Estcli.fcEstArt, Estcli.fiEstPre ";
        if (piOrden==1){
            cOrden = " ORDER BY Articulos.fcArtDes";
        }
        if (piOrden==2){
            cOrden = " ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf";
        }
        if (piOrden==3){
            cOrden = " ORDER BY Estcli.fcEstFecha DESC, Estcli.fcEstArt, Estcli.fiEstPre";
        }

        // Because of GROUP BY on the article code with MAX on the date, SQLite takes the other
        // selected columns from the row holding the latest date, so each list row reflects the
        // most recent purchase of that article. The client code is bound as a parameter, while DE
        // and the flag condition are written into the text.
        cQuery = "SELECT Estcli.fiEstCli_Ind, Estcli.fcEstCli, Estcli.fiEstDE, Estcli.fcEstFecha," +
                "Estcli.fiEstFam, Estcli.fiEstSubf, Estcli.fcEstArt, Estcli.fiEstPre,Estcli.fcEstDocum, Estcli.fiEstLin, Estcli.fiEstSubl, Estcli.fdEstCan," +
                "Estcli.fdEstPrec, Estcli.fcEstTipDto, Estcli.fdEstDto, Estcli.fiEstUni," +
                "Estcli.fdEstAlm, Estcli.fdEstBas, Estcli.fdEstLog, Estcli.fdEstCom, Estcli.fdEstCsm," +
                "Estcli.fcEstCom, Estcli.fdEstNeto, Estcli.fiEstAge, Estcli.fcEstDOS, " +
                "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fiArtFam, Articulos.fiArtSubf, " +
                "MAX(Estcli.fcEstFecha) " +
                "FROM Estcli, ARTICULOS WHERE EstCli.fcEstCli=? AND EstCli.fiEstDE=" + iDeCli + cQueryDOS +
                " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND EstCli.fiEstPre = Articulos.fiArtPrese " +
                "group by EstCli.fcEstArt " + cOrden;

        try{
            EstCli cli;
            lista_estcli.clear();
            // Results are read by position, so the select list and the indexes used below must
            // stay in the same order.
            Cursor c = db.rawQuery(cQuery, new String[]{cCodigoCli});
            // Example: with 2 quantity decimals and 3 price decimals the marker is "XXX23".
            cComodin="XXX" + pcDeciCan + pcDeciPre;

            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    // Index 29 is the MAX date column, used as the row date instead of column 3.
                    // Columns 24, 27 and 28 are selected but not read.
                    String cFecha = c.getString(29);
                    String CDocum =c.getString(8);

                    float dCan=c.getFloat(11);
                    float dPrec=c.getFloat(12);
                    String cTipDto=c.getString(13);
                    float dDto=c.getFloat(14);

                    // Each row is also left in oEstCli, so after the loop that field holds the
                    // last row read.
                    cli=oEstCli=new EstCli(c.getInt(0),c.getString(1),c.getInt(2),cFecha,c.getInt(4),
                                c.getInt(5),c.getString(6),c.getInt(7),CDocum,c.getInt(9),
                                c.getInt(10),dCan,dPrec,cTipDto,dDto,c.getInt(15),c.getFloat(16),
                                c.getFloat(17),c.getFloat(18),c.getFloat(19),c.getFloat(20),
                                c.getString(21),c.getFloat(22),c.getInt(23),c.getString(25),c.getString(26),cComodin);
                    lista_estcli.add(cli);
                } while(c.moveToNext());
            }
            c.close();

            // A fresh adapter over the refilled list replaces the previous one; an empty result
            // gives an empty list.
            EstadisAdapter adap = new EstadisAdapter(this, lista_estcli);
            lv1.setAdapter(adap);
        } catch (Exception e) {
            Aviso("Leyendo estaditicas", e.getMessage());
        }
    }

    /**
     * Same as Consulta but keeps only articles whose description or code contains cBusq.
     */
    public void ConsultaBusqueda(String cCodigoCli, int iDeCli,String cBusq){
        String cOrden="";
        String cQuery="";
        String cQueryDOS="";
        String cComodin="";

        if (pcVerDos.trim().equals("0")){
            cQueryDOS = " AND EstCli.fcEstDOS = '0'";
        }
        if (pcVerDos.trim().equals("1")){
            cQueryDOS = " AND EstCli.fcEstDOS = '1'";
        }

        piOrden = spOrden.getSelectedItemPosition();
        cOrden = " ORDER BY Estcli.fcEstArt, Estcli.fiEstPre ";
        if (piOrden==1){
            cOrden = " ORDER BY Articulos.fcArtDes";
        }
        if (piOrden==2){
            cOrden = " ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf";
        }
        if (piOrden==3){
            cOrden = " ORDER BY Estcli.fcEstFecha DESC, Estcli.fcEstArt, Estcli.fiEstPre";
        }

        // Each text column is compared in lower and upper case against the lower and upper forms
        // of the search text, so matching ignores case for letters LOWER and UPPER can convert.
        cQuery = "SELECT Estcli.fiEstCli_Ind, Estcli.fcEstCli, Estcli.fiEstDE, Estcli.fcEstFecha," +
                "Estcli.fiEstFam, Estcli.fiEstSubf, Estcli.fcEstArt, Estcli.fiEstPre,Estcli.fcEstDocum, Estcli.fiEstLin, Estcli.fiEstSubl, Estcli.fdEstCan," +
                "Estcli.fdEstPrec, Estcli.fcEstTipDto, Estcli.fdEstDto, Estcli.fiEstUni," +
                "Estcli.fdEstAlm, Estcli.fdEstBas, Estcli.fdEstLog, Estcli.fdEstCom, Estcli.fdEstCsm," +
                "Estcli.fcEstCom, Estcli.fdEstNeto, Estcli.fiEstAge, Estcli.fcEstDOS, " +
                "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fiArtFam, Articulos.fiArtSubf, " +
                "MAX(Estcli.fcEstFecha) " +
                "FROM Estcli, ARTICULOS WHERE EstCli.fcEstCli=? AND EstCli.fiEstDE=" + iDeCli + cQueryDOS +
                " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND EstCli.fiEstPre = Articulos.fiArtPrese " +
                "AND ((LOWER(Articulos.fcArtDes) like ?)   or (UPPER(Articulos.fcArtDes) like ?)" +
                " or (LOWER(Articulos.fcArtCodigo) like ?) or (UPPER(Articulos.fcArtCodigo) like ?))" +
                " group by EstCli.fcEstArt " + cOrden;
        // Texto de busqueda pasado como parametro
        String[] aBusq = {cCodigoCli, "%" + cBusq.toLowerCase() + "%", "%" + cBusq.toUpperCase() + "%",
                "%" + cBusq.toLowerCase() + "%", "%" + cBusq.toUpperCase() + "%"};

        try{
            EstCli cli;
            lista_estcli.clear();
            // Parameters bind in placeholder order: client code first, then the four patterns. For
            // example "ab" binds "%ab%", "%AB%", "%ab%", "%AB%".
            Cursor c = db.rawQuery(cQuery, aBusq);
            cComodin="XXX" + pcDeciCan + pcDeciPre;

            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    String cFecha = c.getString(29);
                    String CDocum =c.getString(8);

                    float dCan=c.getFloat(11);
                    float dPrec=c.getFloat(12);
                    String cTipDto=c.getString(13);
                    float dDto=c.getFloat(14);

                    cli=oEstCli=new EstCli(c.getInt(0),c.getString(1),c.getInt(2),cFecha,c.getInt(4),
                            c.getInt(5),c.getString(6),c.getInt(7),CDocum,c.getInt(9),
                            c.getInt(10),dCan,dPrec,cTipDto,dDto,c.getInt(15),c.getFloat(16),
                            c.getFloat(17),c.getFloat(18),c.getFloat(19),c.getFloat(20),
                            c.getString(21),c.getFloat(22),c.getInt(23),c.getString(25),c.getString(26),cComodin);
                    lista_estcli.add(cli);
                } while(c.moveToNext());
            }
            c.close();

            EstadisAdapter adap = new EstadisAdapter(this, lista_estcli);
            lv1.setAdapter(adap);
        } catch (Exception e) {
            Aviso("Leyendo estaditicas", e.getMessage());
        }
    }

    /**
     * Counterpart of Consulta for the NEstCli table, used when a provider value was passed in;
     * column order matches Consulta, so the same indexes and EstCli constructor apply.
     */
    public void ConsultaNE(String cCodigoCli, int iDeCli){
        String cOrden="";
        String cQuery="";
        String cQueryDOS="";
        String cComodin="";

        if (pcVerDos.trim().equals("0")){
            cQueryDOS = " AND NEstCli.fcNEstDOS = '0'";
        }
        if (pcVerDos.trim().equals("1")){
            cQueryDOS = " AND NEstCli.fcNEstDOS = '1'";
        }

        piOrden = spOrden.getSelectedItemPosition();
        cOrden = " ORDER BY NEstCli.fcNEstArt, NEstCli.fiNEstPre ";
        if (piOrden==1){
            cOrden = " ORDER BY Articulos.fcArtDes";
        }
        if (piOrden==2){
            cOrden = " ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf";
        }
        if (piOrden==3){
            cOrden = " ORDER BY NEstCli.fcNEstFecha DESC, NEstCli.fcNEstArt, NEstCli.fiNEstPre";
        }

        // Same shape as the Estcli query, with the NEstCli columns in the same positions so index
        // 29 is again the latest date.
        cQuery = "SELECT NEstCli.fiNEstCli_Ind, NEstCli.fcNEstCli, NEstCli.fiNEstDE, NEstCli.fcNEstFecha," +
                "NEstCli.fiNEstFam, NEstCli.fiNEstSubf, NEstCli.fcNEstArt, NEstCli.fiNEstPre,NEstCli.fcNEstDocum, NEstCli.fiNEstLin, NEstCli.fiNEstSubl, NEstCli.fdNEstCan," +
                "NEstCli.fdNEstPrec, NEstCli.fcNEstTipDto, NEstCli.fdNEstDto, NEstCli.fiNEstUni," +
                "NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm," +
                "NEstCli.fcNEstCom, NEstCli.fdNEstNeto, NEstCli.fiNEstAge, NEstCli.fcNEstDOS, " +
                "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fiArtFam, Articulos.fiArtSubf, " +
                "MAX(NEstCli.fcNEstFecha) " +
                "FROM NEstCli, ARTICULOS WHERE NEstCli.fcNEstCli=? AND NEstCli.fiNEstDE=" + iDeCli + cQueryDOS +
                " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese " +
                "group by NEstCli.fcNEstArt " + cOrden;

        try{
            EstCli cli;
            lista_estcli.clear();
            Cursor c = db.rawQuery(cQuery, new String[]{cCodigoCli});
            cComodin="XXX" + pcDeciCan + pcDeciPre;

            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    String cFecha = c.getString(29);
                    String CDocum =c.getString(8);

                    float dCan=c.getFloat(11);
                    float dPrec=c.getFloat(12);
                    String cTipDto=c.getString(13);
                    float dDto=c.getFloat(14);

                    cli=oEstCli=new EstCli(c.getInt(0),c.getString(1),c.getInt(2),cFecha,c.getInt(4),
                            c.getInt(5),c.getString(6),c.getInt(7),CDocum,c.getInt(9),
                            c.getInt(10),dCan,dPrec,cTipDto,dDto,c.getInt(15),c.getFloat(16),
                            c.getFloat(17),c.getFloat(18),c.getFloat(19),c.getFloat(20),
                            c.getString(21),c.getFloat(22),c.getInt(23),c.getString(25),c.getString(26),cComodin);
                    lista_estcli.add(cli);
                } while(c.moveToNext());
            }
            c.close();

            EstadisAdapter adap = new EstadisAdapter(this, lista_estcli);
            lv1.setAdapter(adap);
        } catch (Exception e) {
            Aviso("Leyendo estaditicas", e.getMessage());
        }
    }

    /**
     * Search variant of ConsultaNE with the same four case-varied patterns over article
     * description and code.
     */
    public void ConsultaNEBusqueda(String cCodigoCli, int iDeCli,String cBusq){
        String cOrden="";
        String cQuery="";
        String cQueryDOS="";
        String cComodin="";

        if (pcVerDos.trim().equals("0")){
            cQueryDOS = " AND NEstCli.fcNEstDOS = '0'";
        }
        if (pcVerDos.trim().equals("1")){
            cQueryDOS = " AND NEstCli.fcNEstDOS = '1'";
        }

        piOrden = spOrden.getSelectedItemPosition();
        cOrden = " ORDER BY NEstCli.fcNEstArt, NEstCli.fiNEstPre ";
        if (piOrden==1){
            cOrden = " ORDER BY Articulos.fcArtDes";
        }
        if (piOrden==2){
            cOrden = " ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf";
        }
        if (piOrden==3){
            cOrden = " ORDER BY NEstCli.fcNEstFecha DESC, NEstCli.fcNEstArt, NEstCli.fiNEstPre";
        }

        // Any change to this select list must keep the column positions shared with the other
        // three queries, since the row-reading code is identical.
        cQuery = "SELECT NEstCli.fiNEstCli_Ind, NEstCli.fcNEstCli, NEstCli.fiNEstDE, NEstCli.fcNEstFecha," +
                "NEstCli.fiNEstFam, NEstCli.fiNEstSubf, NEstCli.fcNEstArt, NEstCli.fiNEstPre,NEstCli.fcNEstDocum, NEstCli.fiNEstLin, NEstCli.fiNEstSubl, NEstCli.fdNEstCan," +
                "NEstCli.fdNEstPrec, NEstCli.fcNEstTipDto, NEstCli.fdNEstDto, NEstCli.fiNEstUni," +
                "NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm," +
                "NEstCli.fcNEstCom, NEstCli.fdNEstNeto, NEstCli.fiNEstAge, NEstCli.fcNEstDOS, " +
                "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fiArtFam, Articulos.fiArtSubf, " +
                "MAX(NEstCli.fcNEstFecha) " +
                "FROM NEstCli, ARTICULOS WHERE NEstCli.fcNEstCli=? AND NEstCli.fiNEstDE=" + iDeCli + cQueryDOS +
                " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese " +
                "AND ((LOWER(Articulos.fcArtDes) like ?)   or (UPPER(Articulos.fcArtDes) like ?)" +
                " or (LOWER(Articulos.fcArtCodigo) like ?) or (UPPER(Articulos.fcArtCodigo) like ?))" +
                " group by NEstCli.fcNEstArt " + cOrden;
        // Texto de busqueda pasado como parametro
        String[] aBusq = {cCodigoCli, "%" + cBusq.toLowerCase() + "%", "%" + cBusq.toUpperCase() + "%",
                "%" + cBusq.toLowerCase() + "%", "%" + cBusq.toUpperCase() + "%"};

        try{
            EstCli cli;
            lista_estcli.clear();
            Cursor c = db.rawQuery(cQuery, aBusq);
            cComodin="XXX" + pcDeciCan + pcDeciPre;

            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {
                    String cFecha = c.getString(29);
                    String CDocum =c.getString(8);

                    float dCan=c.getFloat(11);
                    float dPrec=c.getFloat(12);
                    String cTipDto=c.getString(13);
                    float dDto=c.getFloat(14);

                    cli=oEstCli=new EstCli(c.getInt(0),c.getString(1),c.getInt(2),cFecha,c.getInt(4),
                            c.getInt(5),c.getString(6),c.getInt(7),CDocum,c.getInt(9),
                            c.getInt(10),dCan,dPrec,cTipDto,dDto,c.getInt(15),c.getFloat(16),
                            c.getFloat(17),c.getFloat(18),c.getFloat(19),c.getFloat(20),
                            c.getString(21),c.getFloat(22),c.getInt(23),c.getString(25),c.getString(26),cComodin);
                    lista_estcli.add(cli);
                } while(c.moveToNext());
            }
            c.close();

            EstadisAdapter adap = new EstadisAdapter(this, lista_estcli);
            lv1.setAdapter(adap);
        } catch (Exception e) {
            Aviso("Leyendo estaditicas", e.getMessage());
        }
    }
    //endregion

    //region Dialogos y utilidades
    public void DialogPegar(){
        // Confirmation for returning the staged article (pcArt, piPress, pcDes) to the caller; it
        // uses the translucent dialog theme with no title bar.
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user must choose one of the two buttons.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);

        TextView tvMensa = (TextView) customDialog.findViewById(R.id.textView6);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tv1);

        tvTitu.setText(pcDes);
        tvMensa.setText("¿Incorporamos a documento?");

        Button bt1 = (Button) customDialog.findViewById(R.id.btNo);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        Button bt2 = (Button) customDialog.findViewById(R.id.btSi);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same extra keys are read back in onActivityResult, so results from the
                // detail screen and from this screen share one format.
                Intent data = new Intent();
                data.putExtra("codigo", pcArt);
                data.putExtra("prese", piPress);
                data.putExtra("descripcion", pcDes);

                // The result must be set before finish so the caller receives the article.
                setResult(RESULT_OK, data);
                finish();

                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Opens the database through GestorBD; false makes onCreate skip all loading, leaving db
     * unset.
     */
    public boolean AbrirBD(){
        try {
            myBDAdapter = new GestorBD(this);
            // The handle stays open for the life of the activity and is closed in Salida or
            // onDestroy.
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }
    //endregion

    //region Gestores
    private void CargaGestores(){
        // The general gestor works on the already opened handle, so AbrirBD must succeed first.
        try {
            gestorGEN = new GestorGeneral(db);
        } catch(Exception e){;
            Toast toast = Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT);
            toast.show();
        };
    }

    /**
     * True only when a general record is read; its decimal settings are needed before any query
     * builds its marker.
     */
    private boolean CargaGenerales(){
        try {
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral != null;
        }catch(Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }
    //endregion

    //region Montaje Spinner y otras utilidades
    private  void Salida(){
        // Closes the database before leaving through the exit button.
        if(db != null){
            db.close();
        }
        myBDAdapter.close();

        finish();
    }

    @Override
    protected void onDestroy() {
        // The isOpen check lets this run after Salida without closing the handle a second time.
        if (db != null && db.isOpen()){
            db.close();
        }
        if (myBDAdapter != null){
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    public void CargaParametros2(){
        // The preferences are tested in order and the last true one wins. For example, with both
        // desest and ultest set, piOrden ends as 3. With none set it stays 0.
        SharedPreferences prefe=getSharedPreferences("parametros", MODE_PRIVATE);
        piOrden=0;
        if (prefe.getBoolean("codest",false)){piOrden=0;}
        if (prefe.getBoolean("desest",false)){piOrden=1;}
        if (prefe.getBoolean("famest",false)){piOrden=2;}
        if (prefe.getBoolean("ultest",false)){piOrden=3;}

    }

    private void CargaSpinner(){
        try {
            // The first call fills the item list and creates the adapter; any later call reuses
            // it, so the items are never added twice.
            if (plCreando){
                ArrOrden.addAll(Arrays.asList(pcOrden));

                OrdenAdapter = new ArrayAdapter<String>(this,R.layout.item_spventa,ArrOrden);
                OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spOrden.setAdapter(OrdenAdapter);
                spOrden.setSelection(piOrden);
            }else{
                spOrden.setAdapter(OrdenAdapter);
                spOrden.setSelection(piOrden);
            }
        } catch (Exception e){
            Aviso("ERROR Cargando Spinner", e.getMessage());
        }

        // Set after the try, so a failed first attempt still counts as done.
        plCreando = false;
    }

    /**
     * Modal message with a single Aceptar button; a blank title falls back to a fixed default
     * title.
     */
    public void Aviso(String cTitu,String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (cTitu.trim().equals("")){
            builder.setTitle("Teradroid (Distribuidora)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);

        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Parses a whole number from text, returning 0 for anything Integer.parseInt rejects.
     */
    private int StringToInteger(String cValor){
        try {
            // The comma is turned into a dot before parsing, so "3,5" becomes "3.5", fails as an
            // integer and gives 0, while "7" gives 7.
            int iRes = Integer.parseInt(cValor.trim().replace(",","."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    //endregion
}
