/*
 * Builds a per-article summary of quantities from stored order documents and shows it in a list
 * whose rows open a per-article detail screen. onCreate opens the database, creates the table
 * managers and reads the general and agent records. It then runs CargaARTTeleventa at once over
 * PEDIMPCAB/PEDIMPLIN when the PedImp extra is true, or starts the Hilo task over
 * PedidosCab/PedidosLin otherwise. Every loader empties TmpImp and TmpW, accumulates order lines
 * into TmpW through gestorTMPW.ActuW and writes formatted rows into TmpImp, which LlenaListView
 * turns into the adapter's Articulo list. The two check boxes rerun a loader, and the "parametros"
 * preferences carry the OpcArt flag that reopens the detail screen.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ArtVendidosAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpW;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Its loaders share two database tables, TmpW for accumulated quantities and TmpImp for display
 * rows, and each rebuilds both from empty. Whatever TmpImp holds when LlenaListView runs is what
 * the list shows.
 */
public class FrmArtVendidos extends Activity{

    /**
     * Set by LlenaListView and set again on each item click from the list's own adapter; item
     * clicks read the tapped row's values through it.
     */
    private ArtVendidosAdapter adapArtVend;

    //Variables para Base de Datos Local
    private GestorBD myBDAdapter;
    /**
     * The one writable connection opened by AbrirBD. Every manager built in CargaGestores shares
     * it, and the loaders and Hilo's background work run their raw queries and deletes on it.
     */
    private SQLiteDatabase db;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    /**
     * Writes display rows into TmpImp through GrabaTmp; LlenaListView reads those rows back with
     * its own SQL rather than through this manager.
     */
    private GestorTmpImp gestorIMP;
    /**
     * Manages the accumulation table TmpW: Acerado empties it, siguienteID gives the id passed to
     * each ActuW call, and the loaders read TmpW back ordered by family, subfamily and code.
     */
    private GestorTmpW gestorTMPW;
    /**
     * Reads article records: leeArticulos builds each list item from a TmpImp row, and leeArt
     * gives the unit and group data used by AgruExi and AgruResum.
     */
    private GestorArt gestorArt;


    // Variables de las pantalla
    private TextView tvTitulo;
    private Button btnSalir;
    private ListView listArt;

    /**
     * Backing list for the adapter; LlenaListView clears and refills this same instance on every
     * call instead of creating a new list.
     */
    private ArrayList<Articulo> Lista_Art = new ArrayList<Articulo>();

    //Objetos leídos de la base de datos
    private General oGeneral;
    /**
     * Loaded in onCreate from the agent code held in the general record; a null result stops the
     * setup with an error message.
     */
    private Agente oAgente;
    /**
     * Scratch article overwritten by LlenaListView, AgruResum and AgruExi, so after any of those
     * calls it holds the last article each one read.
     */
    private Articulo oArticulo;

    /**
     * Created once in onCreate and reused by every Hilo run: onPreExecute shows it and
     * onPostExecute dismisses it.
     */
    private ProgressDialog progress;
    /**
     * Replaced on each DialogoResumen call; the button listeners dismiss whichever dialog the
     * field holds when they run.
     */
    private Dialog customDialog=null;

    // Variables auxiliares
    private int piDeciCan;
    /**
     * Value of OpcArt as it was before leeParametros overwrote it with "Ven"; empty text when the
     * key is absent.
     */
    private String pcOpcionART;
    /**
     * Licence code from preferences; onCreate compares its trimmed value with fixed codes to force
     * the reservation summary on or to start with the sales-only box unchecked.
     */
    private String pcShLicencia = "";
    /**
     * From pcCodigo down to pcMed these fields hold the detail arguments stored in preferences;
     * onCreate passes them unchanged to LanzaDesgloseArticulos when it reopens the detail screen.
     */
    private String pcCodigo;
    private int    piPrese;
    private String pcDescripcion;
    private String pcTipArt;
    private int   piAgAlm;
    private int   piAgBas;
    private int   piagLog;
    private int   piAgCom;
    private int   piAgCsm;
    private float pdSumTam;
    private float pdMult;
    private float pdUndCsm;
    private float pdUndAlm;
    private float pdUndCom;
    private float pdUndLog;
    private String pcMed;
    /**
     * Set true by AgruResum and AgruExi for articles without a nonzero logistic and commercial
     * unit pair. AgruExi resets it first on each call, and while it is true AgruExi never sets
     * plContinua.
     */
    private boolean plUnidades = false;
    /**
     * True when TestResumen finds an active reservation mode or the licence forces it; it controls
     * btnResum's visibility and whether Hilo calls AgruResum for each row.
     */
    private boolean plResumen;
    /**
     * Raw fcGen2Reserva text from GENERAL2; TestResumen slices it by fixed character positions.
     */
    private String  pcGen2;
    /**
     * Summary totals, with pdCanAg2 and pdCanAg3 below, filled by AgruResum and reset just before
     * Hilo's formatting pass; btnResum shows them as barrels, boxes and bottles and leaves zero
     * totals as empty lines.
     */
    private float pdCanAg1 = 0;
    private float pdCanAg2 = 0;
    private float pdCanAg3 = 0;
    /**
     * Written by AgruExi for the current row; CargaARTSoloPicos writes a TmpImp row only while it
     * is true.
     */
    private boolean plContinua = true;
    /**
     * From the PedImp extra. True selects the PEDIMPCAB/PEDIMPLIN loader, makes every sales-box
     * change reload synchronously, and is passed on to the detail screen.
     */
    private boolean plPedImp = false;
    /**
     * Cleared by the first change event of either check box. Until then the non-PedImp branches of
     * both listeners skip reloading, so setup calls in onCreate do not start a second load.
     */
    private boolean plprimera = true;
    private LinearLayout lySoloVen;
    /**
     * Parsed by TestResumen from characters 1 to 3 of the reservation text; AgruResum compares
     * each article's group with it.
     */
    private int piPamAg1 = 0;
    private int piPamAg2 = 0;
    private int piPamAg3 = 0;
    /**
     * First character of the reservation text. Any value other than "0" turns the summary on, and
     * AgruResum changes the totals only when it is "2".
     */
    private String pcPamCam = "";
    /**
     * Checked means type V headers and positive-quantity lines only; unchecked reads every
     * document for the stock-variation view.
     */
    private CheckBox chkVentas;
    /**
     * Checked shows the full list through Hilo; unchecked shows the partials list from
     * CargaARTSoloPicos and locks chkVentas on.
     */
    private CheckBox chkPicos;
    private Button btnResum;
    private int piSel = 0;

    /**
     * The "parametros" preferences, opened in leeParametros; btnSalir uses this reference again to
     * clear the stored detail keys.
     */
    SharedPreferences prefe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup runs synchronously here, except for the Hilo load, which returns before
        // its work is done.
        super.onCreate(savedInstanceState);
        // The layout provides the list, the title, the exit and summary buttons, the sales-only
        // row and the two check boxes looked up below.
        setContentView(R.layout.pantalla_docrecogidos);

        setTitle("Articulos Vendidos");

        // With no extras, or no PedImp key, plPedImp stays false and the PedidosCab path is used.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
           plPedImp = bundle.getBoolean("PedImp");
        }

        listArt = (ListView) findViewById(R.id.listView1);
        tvTitulo = (TextView) findViewById(R.id.textView26);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnResum =(Button)findViewById(R.id.btnResum);
        lySoloVen = (LinearLayout)findViewById(R.id.lysoloventas);
        chkVentas =(CheckBox)findViewById(R.id.chkventas);
        // Checked before any listener is attached, so this call starts no load.
        chkVentas.setChecked(true);
        chkPicos=(CheckBox)findViewById(R.id.chkPicos);

        lySoloVen.setVisibility(View.VISIBLE);
        chkPicos.setVisibility(View.VISIBLE);
        chkPicos.setText("Todos");

        // One progress dialog shared by every Hilo run of this screen.
        progress = new ProgressDialog(this);

        //Apertura de la base de datos
        if(AbrirBD()){
            // Each setup step runs only if the previous one succeeded; the first failure shows its
            // message through Aviso and the list stays empty, while the listeners below are still
            // attached. leeParametros must run before the OpcArt test further down because it
            // fills pcOpcionART and the stored detail arguments.
            leeParametros();
            if (CargaGestores()) {
                if (CargaGenerales()){
                    // Read before any loader starts so every rounding step uses the configured
                    // number of quantity decimals.
                    piDeciCan = oGeneral.getDeciCan();
                    if (CargaAgente()){
                        // The PedImp path loads on the UI thread and fills the list at once; the
                        // other path loads in the background and fills the list in Hilo's
                        // onPostExecute.
                        if (plPedImp) {
                            CargaARTTeleventa();
                            LlenaListView();
                        }else
                            new Hilo().execute();

                        // pcOpcionART holds the OpcArt value read before leeParametros stored
                        // "Ven". After btnSalir or the back key has removed it, the next entry does
                        // not reopen the detail.
                        if (pcOpcionART.trim().equals("Ven"))
                            LanzaDesgloseArticulos(pcCodigo, piPrese, pcDescripcion, pcTipArt, pcMed, piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm, pdSumTam, pdMult, pdUndCsm, pdUndAlm, pdUndCom, pdUndLog);

                        //Leemos General2 para saber si visualizar en resumen de reservas
                        plResumen = TestResumen();
                        // These licence codes force the summary on whatever GENERAL2 says.
                        if (pcShLicencia.trim().equals("SHE") || pcShLicencia.trim().equals("TUR") || pcShLicencia.trim().equals("HGR")) plResumen = true;

                        // btnResum is shown only when the summary is active; the check-box
                        // listeners hide it again in the stock-variation and partials views.
                        if (plResumen){
                            btnResum.setVisibility(View.VISIBLE);
                        }else
                            btnResum.setVisibility(View.GONE);


                    }else
                        Aviso("Error Cargando Agente");
                } else
                    Aviso("Error Cargando Generales");
            }else
                Aviso("Error Cargando gestores");
        }else
            Aviso("No existe BD");

        // A tap reads every value the detail screen needs from the adapter row and opens it; the
        // list itself is not changed.
        listArt.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                String ccodigo, cdescripcion, cTipArt, cMed;
                int iPrese, iAgAlm, iAgBas, iagLog, iAgCom, iAgCsm;
                float dSumTam, dMult, dUndCsm, UndAlm, UndCom, UndLog;

                // Taken from the parent so the values come from the adapter that is actually
                // attached to the list.
                adapArtVend = (ArtVendidosAdapter) parent.getAdapter();

                ccodigo = adapArtVend.getcCodigo(position);
                iPrese = adapArtVend.getiPrese(position);
                cdescripcion = adapArtVend.getcDescripcin(position);
                cTipArt = adapArtVend.getcTipArt(position);
                cMed = adapArtVend.getcMed(position);
                iAgAlm = adapArtVend.getiAgAlm(position);
                iAgBas = adapArtVend.getiAgBas(position);
                iagLog = adapArtVend.getiAgLog(position);
                iAgCom = adapArtVend.getiAgCom(position);
                iAgCsm = adapArtVend.getiAgCsm(position);
                dSumTam = adapArtVend.getdSumTam(position);
                dMult = adapArtVend.getdMult(position);
                dUndCsm = adapArtVend.getdUndCsm(position);
                UndAlm = adapArtVend.getdUndAlm(position);
                UndCom = adapArtVend.getdUndCom(position);
                UndLog = adapArtVend.getdUndLog(position);

                // Remembers the tapped position before the detail screen opens.
                piSel = position;

                LanzaDesgloseArticulos(ccodigo, iPrese, cdescripcion, cTipArt, cMed, iAgAlm, iAgBas, iagLog, iAgCom, iAgCsm, dSumTam, dMult, dUndCsm, UndAlm, UndCom, UndLog);
            }
        });

        // Leaving through this button forgets the stored article, unlike the back key, which only
        // clears OpcArt.
        btnSalir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
            	// Removes OpcArt, posUlt and every stored detail argument in one edit, committed
            	// synchronously before finish, so the next entry opens on the list with no
            	// leftover article.
            	prefe.edit().remove("OpcArt").remove("posUlt").remove("pcCodigo").remove("piPrese").remove("pcDescripcion").remove("pcTipArt").remove("pcMed").remove("piAgAlm").remove("piAgBas").remove("piagLog").remove("piAgCom").remove("piAgCsm").remove("pdSumTam").remove("pdMult").remove("pdUndCsm").remove("pdUndAlm").remove("pdUndCom").remove("pdUndLog").commit();
                finish();
            }
        });

        // Shows the totals that Hilo's last run gathered through AgruResum; it does not recompute
        // them.
        btnResum.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                String cMensaje = "";
                String cMensaje2 = "";
                String cMensaje3 = "";
                // Zero totals stay as empty lines. Barrels use piDeciCan decimals while boxes and
                // bottles use none; for example pdCanAg2 = 3 gives "CAJAS        " followed by 3
                // formatted by fFormataVer with 0 decimals.
                if (pdCanAg1 != 0) cMensaje = "BARRILES     " + MdShared.fFormataVer(pdCanAg1, piDeciCan);
                if (pdCanAg2 != 0) cMensaje2 = "CAJAS        " + MdShared.fFormataVer(pdCanAg2, 0);
                if (pdCanAg3 != 0) cMensaje3 = "BOTELLAS     " + MdShared.fFormataVer(pdCanAg3, 0);
                // Called with lYesNo false, so only an Aceptar button appears and closing the
                // dialog changes nothing.
                DialogoResumen("RESUMEN", cMensaje, cMensaje2, cMensaje3, false, true, false);
            }
        });

        // Switches between sales-only and stock-variation views and reloads the matching data.
        chkVentas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

                // In PedImp mode every change reloads synchronously, including the one caused by
                // the licence setup in onCreate, and hides btnResum.
                if (plPedImp) {
                    btnResum.setVisibility(View.GONE);
                    CargaARTTeleventa();
                    LlenaListView();
                } else {
                    // Ignores the first change event; later ones show or hide chkPicos and
                    // btnResum to suit the mode and rerun Hilo, which reads the box state again
                    // when it builds its queries.
                    if (!plprimera) {
                        if (arg0.isChecked()) {
                            chkPicos.setVisibility(View.VISIBLE);
                            if (plResumen) btnResum.setVisibility(View.VISIBLE);
                            new Hilo().execute();
                        } else {

                            chkPicos.setVisibility(View.GONE);
                            btnResum.setVisibility(View.GONE);
                            new Hilo().execute();
                        }
                    }
                }
                plprimera = false;
            }
        });

        // Switches between the full list and the partials list.
        chkPicos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // After the first event, checking restores the full list through Hilo and
                // unchecking builds the partials list synchronously on the UI thread.
                if (!plprimera) {
                    if (arg0.isChecked()) {
                        chkVentas.setEnabled(true);
                        chkPicos.setText("Todos");
                        new Hilo().execute();
                        if (plResumen) btnResum.setVisibility(View.VISIBLE);

                    } else {
                        chkVentas.setChecked(true);
                        // Disabled so the partials view stays in sales-only mode; checking
                        // chkPicos enables it again.
                        chkVentas.setEnabled(false);
                        chkPicos.setText("Todos");
                        tvTitulo.setText("Parciales");
                        CargaARTSoloPicos();
                        LlenaListView();
                        btnResum.setVisibility(View.GONE);
                    }
                } else {

                    // When this is the first check-box event no load starts, because onCreate has
                    // already started one; only btnResum's visibility is set.
                    if (plResumen) btnResum.setVisibility(View.VISIBLE);
                }
                plprimera = false;
            }
        });

        // For this licence the sales-only box starts unchecked; outside PedImp mode, if this is
        // the first event, the listener only clears plprimera and starts no extra load.
        if (pcShLicencia.trim().equals("CO5")) {
            chkVentas.setChecked(false);
        }
        // If this call changes the box's state its listener runs: as the first event it only sets
        // btnResum's visibility, otherwise it starts another Hilo run.
        chkPicos.setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one LanzaDesgloseArticulos uses for the detail screen.
        if(requestCode == 1)
        {
            String cDocumento;
            int Ejercicio, Centro, Terminal;
            String cSerie;
            float Numero;

            // Returned data means the detail screen produced a document. Its identifying fields
            // are passed on unchanged to this screen's caller with result code 1, and this screen
            // closes as well; without data the list stays open.
            if(data!=null) {

                //Extraemos datos
                Bundle extras;
                extras = data.getExtras();
                cDocumento = extras.getString("documento");
                Ejercicio = extras.getInt("Ejercicio");
                cSerie = extras.getString("Serie");
                Centro = extras.getInt("Centro");
                Terminal = extras.getInt("Terminal");
                Numero = extras.getFloat("Numero");

                //Devolvemos estos datos como resultado de su ejecución
                Intent i = new Intent();
                i.putExtra("documento", cDocumento);
                i.putExtra("Ejercicio", Ejercicio);
                i.putExtra("Serie", cSerie);
                i.putExtra("Centro", Centro);
                i.putExtra("Terminal", Terminal);
                i.putExtra("Numero", Numero);

                setResult(1, i);
                finish();
            }
            piSel = 5;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key removes OpcArt too, so the next entry starts at the list and does not jump
        // to the detail of the article left in preferences.
        getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().remove("OpcArt").commit();
        finish();
    }

    /**
     * Packs the sixteen article values plus plPedImp into extras for FrmDesgArtVend. The key names
     * mix capitalisation, for example agAlm against AgCom, and the detail screen must read exactly
     * these names. It is started for result with request code 1 so that onActivityResult can relay
     * the document it returns.
     */
    private void LanzaDesgloseArticulos(String cCodigo, int iPrese, String descripcion, String cTipArt, String cMed, int iAgAlm, int iAgBas, int iagLog, int iAgCom, int iAgCsm, float dSumTam, float dMult, float dUndCsm, float UndAlm, float UndCom, float UndLog){
        Intent i = new Intent(this, FrmDesgArtVend.class);
        i.putExtra("codigo", cCodigo);
        i.putExtra("prese", iPrese);
        i.putExtra("descripcion", descripcion);
        i.putExtra("agAlm", iAgAlm);
        i.putExtra("agBas", iAgBas);
        i.putExtra("agLog", iagLog);
        i.putExtra("AgCom", iAgCom);
        i.putExtra("AgCsm", iAgCsm);
        i.putExtra("TipArt", cTipArt);
        i.putExtra("SumTam", dSumTam);
        i.putExtra("Mult", dMult);
        i.putExtra("UndCsm", dUndCsm);
        i.putExtra("UndAlm", UndAlm);
        i.putExtra("UndCom", UndCom);
        i.putExtra("UndLog", UndLog);
        i.putExtra("Med", cMed);
        i.putExtra("PedImp", plPedImp);

        startActivityForResult(i, 1);
    }

    /**
     * Synchronous form of Hilo's PedidosCab/PedidosLin load, without the summary totals: it
     * empties TmpImp and TmpW, accumulates each accepted line into TmpW, then writes one formatted
     * TmpImp row per TmpW row. It sets tvTitulo inside the loop, so it must run on the UI thread.
     * On an exception it shows the message through Aviso, and the rows written so far stay in the
     * tables.
     */
    private void  CargaART(){
        try
        {
            int  iNum = 0;
            String   cCod, cNom;
            int    iInd;
            int    iUnd;
            float   dCanV;
            float  dCanD;
            float dCan, dAgru, dResto;
            String cAgru, cResto, cQuery, cCantidad;
            boolean lOK;
            float dDivi;
            Cursor rdr1 = null;
            Cursor rdr2 = null;

            iInd=0;
            // Both tables start empty on every run, so repeated loads never add to earlier totals.
            db.delete("TmpImp", null, null);

            // Vaciamos los acumulados
            gestorTMPW.Acerado();

            // Sales-only mode keeps only type V headers; otherwise every header is read. Both
            // queries order by movement date and time, which is the order in which lines reach
            // TmpW.
            if (chkVentas.isChecked())  // Solo las ventas
                cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab where TRIM(fcTipoDoc) = 'V' ORDER BY fcFechaMov, fcHoraMov";
            else   // Se sacan todos
                cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab  ORDER BY fcFechaMov, fcHoraMov";

            // One line query runs per header, and each line cursor is closed before the next
            // header is read.
            rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst())
            {

                do  //Ciclo pedidos
                {
                    String cTipoDocu;

                    cTipoDocu = rdr1.getString(8);
                    lOK = true;
                    if (!lOK) continue;

                    // Ahora para cada linea del pedido

                    if (chkVentas.isChecked())
                    {
                        // The title follows the mode of each header pass, so it ends up matching
                        // the last mode used.
                        tvTitulo.setText("Articulos Vendidos");
                        // The join matches each line with its article by code and presentation, so
                        // lines with no matching article are left out. Order and series are bound
                        // as parameters; the numeric keys go into the text: %04d pads fiEje, so 25
                        // becomes 0025, and %f with commas turned into dots gives 12.000000 for 12
                        // even under a comma-decimal locale. The fdCan > 0 filter means rows in
                        // this mode reach the sale branch with positive quantities.
                        cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, " +
                                 "PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, " +
                                 "PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, " +
                                 "Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, " +
                                 "PedidosLin.fiPrETipo, PedidosLin.fcClaveLP " +
                                 "FROM PedidosLin, Articulos " +
                                 " WHERE PedidosLin.fcPed = ?" +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) +
                                " AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(4)) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",",".") +
                                " AND PedidosLin.fdCan > 0 " +
                                "	AND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                "	AND PedidosLin.fiPress = Articulos.fiArtPrese" +
                                " ORDER BY fiLinea, fiSubLinea ";
                    }else { // Variación de stock (sale menos lo devuelto)
                        tvTitulo.setText("Variacion de Stock");
                        cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, " +
                                 "PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, " +
                                 "PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, " +
                                 "Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, " +
                                 "PedidosLin.fiPrETipo, PedidosLin.fcClaveLP " +
                                 "FROM PedidosLin, Articulos " +
                                 " WHERE PedidosLin.fcPed = ?" +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) +
                                " AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(4)) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",",".") +
                                "	AND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                "	AND PedidosLin.fiPress = Articulos.fiArtPrese" +
                                " ORDER BY fiLinea, fiSubLinea ";
                    }

                    // String.valueOf turns a null order or series into the text "null" rather than
                    // throwing.
                    rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2))});
                    if(rdr2.moveToFirst())
                    {
                        do
                        {
                            // Las lineas con sublinea solo se tratan si cumplen la condicion
                            if (rdr2.getInt(16) != 0) {
                                // A line with a nonzero fiSubLinea is kept only if fiOfeTip is 3
                                // or 7, fiPrETipo is 3, 7 or 12, or fcClaveLP is not blank; main
                                // lines, with fiSubLinea 0, skip this test. A null fcClaveLP
                                // reaching the last condition throws, which ends the run through
                                // the catch below.
                                if ((rdr2.getInt(17) == 3) || (rdr2.getInt(17) == 7) || (rdr2.getInt(18) == 3) || (rdr2.getInt(18) == 7) || (rdr2.getInt(18) == 12) || ((!rdr2.getString(19).trim().equals("")))) {
                                    /// OK... No se hace nada
                                } else
                                    continue;

                            }

                            // Se saltan las lineas con codigo ***
                            if (rdr2.getString(0).trim().equals("***"))
                                continue;

                            // Column 2 is the quantity and column 4 the fcRecu flag. Sale
                            // documents add positive lines as sold, and a non-positive R line is
                            // also added on the sold side with its own sign, which lowers the net.
                            // Other documents add only R lines, as returned quantity.
                            if (cTipoDocu.trim().equals("V"))   // Documento de venta
                            {
                                if (rdr2.getFloat(2) > 0)
                                {  // positivas
                                    dCanV = rdr2.getFloat(2);  // Cantidad Vendida
                                    dCanD = 0;          // Cantidad Devuelta
                                    iUnd  = rdr2.getInt(3);

                                    iNum = gestorTMPW.siguienteID();
                                    // Arguments follow TmpW's layout: code, presentation, the
                                    // article description from Articulos (column 14, not the
                                    // line's fcDesc), sold, returned, family, subfamily, fiDiv,
                                    // article type, multiplier, units, then commercial, logistic
                                    // and storage units.
                                    gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                            iUnd,	rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                } else {
                                    // Only R lines are kept among the non-positive lines of a
                                    // sale; others are skipped.
                                    if (rdr2.getString(4).trim().equals("R")){
                                        {
                                            dCanV = rdr2.getFloat(2); // Cantidad Vendida
                                            dCanD = 0;         // Cantidad Devuelta
                                            iUnd = rdr2.getInt(3);
                                            dCanV = rdr2.getFloat(2);	        // Cantidad Vendida
                                            dCanD = 0;
                                            iNum = gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                                    iUnd,	rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                        }
                                    }
                                }
                            } else {    // Resto de documentos
                                // Si la linea es una devolución
                                if (rdr2.getString(4).trim().equals("R"))
                                {
                                    dCanV = 0;         // Cantidad Vendida
                                    dCanD = rdr2.getFloat(2);	        // Cantidad Devuelta
                                    // For returns the unit count is negated while the quantity
                                    // goes to the returned column as it is; the net computed later
                                    // is sold minus returned.
                                    iUnd = 0 - rdr2.getInt(3);
                                    iNum = gestorTMPW.siguienteID();
                                    gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                            iUnd,	rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                }
                            }
                        }while(rdr2.moveToNext());
                    }
                    rdr2.close();
                }while(rdr1.moveToNext());
            }
            rdr1.close();

            //Pasamos a formatear por pantalla
            iNum = 0;
            // Second pass: each accumulated TmpW row becomes one display row, numbered by iInd in
            // family, subfamily and code order.
            cQuery   = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
            rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst())
            {
                do
                {
                    boolean lNeg = false;
                    dAgru = 0;
                    dResto = 0;
                    cCod= rdr1.getString(0).trim();
                    cNom= rdr1.getString(2).trim();
                    // Net is sold minus returned; for example sold 30 and returned 5 give 25.
                    dCan= rdr1.getFloat(3) - rdr1.getFloat(4);
                    // For type "2" the stored unit count is shown as the remainder with no
                    // grouping; otherwise fdWMult divides the net. A zero multiplier leaves both
                    // grouping and remainder at 0, so only the net column is filled.
                    if (!rdr1.getString(8).trim().equals("2")) {
                        dDivi = rdr1.getFloat(9);
                        if (dDivi != 0){
                            // Obtenemos cantidad positiva
                            lNeg = false;
                            // The split works on the absolute value and restores the sign
                            // afterwards: a net of 25 with multiplier 12 gives grouping 2 and
                            // remainder 1, and a net of -25 gives -2 and -1.
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }

                            // Calculamos agrupación y resto
                            dAgru  = TruncaENT(dCan/dDivi);
                            dResto = dCan % dDivi;
                            // Dejamos el neto de forma ENT y resto en positivo
                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto  = 0 - dResto;
                            }
                        }
                    } else {
                        dResto = rdr1.getInt(10);
                        dAgru = 0;
                    }
                    // Formamos agrupacion.... solo si no es CERO
                    if (dAgru == 0)
                            cAgru = "    ";
                    else {
                        dAgru = MdShared.Redondea(dAgru,0);
                        // A zero grouping is written as four spaces and a zero remainder as eight,
                        // so empty columns keep their width. Nonzero values go through %4s, which
                        // pads the float's text, so 2.0 becomes " 2.0".
                        cAgru = String.format(Locale.getDefault(), "%4s",dAgru);
                    }

                    // Formamos resto....  siempre y cuando sea distinto de 0
                    if (dResto == 0)
                        cResto = "        ";
                    else{
                        // Only the remainder and the net use piDeciCan decimals; the grouping is
                        // rounded to a whole number.
                        dResto = MdShared.Redondea(dResto,piDeciCan);
                        cResto	  = String.format(Locale.getDefault(), "%4s",dResto);
                    }

                    dCan = MdShared.Redondea(dCan,piDeciCan);
                    cCantidad = String.format(Locale.getDefault(), "%4s",dCan);

                    iInd++;

                    iNum++;
                    // Row kind "N", position iInd, the code, the presentation padded to three
                    // digits (5 gives "005"), the name and the three formatted quantity columns;
                    // the remaining text fields are empty and the number is 0.
                    gestorIMP.GrabaTmp("N", iInd, "", "", cCod, String.format(Locale.getDefault(), "%03d", rdr1.getInt(1)), cNom, cAgru, cResto, cCantidad, "", "", "",0);
                } while(rdr1.moveToNext());
            }
            rdr1.close();


        }catch(Exception e){
            // Aviso shows the exception's message; the rows written before the failure remain in
            // TmpW and TmpImp.
            Aviso(e.getMessage());
        }

    }

    /**
     * Same two passes as CargaART but over PEDIMPCAB/PEDIMPLIN, called on the UI thread from
     * onCreate and from chkVentas in PedImp mode. It hides chkPicos, titles the sales view
     * "Articulos a Vender", and has no sub-line filter because its line query returns no sub-line,
     * offer or clave columns.
     */
    private void  CargaARTTeleventa(){
        try
        {
            int  iNum = 0;
            String   cCod, cNom;
            int    iInd;
            int    iUnd;
            float   dCanV;
            float  dCanD;
            float dCan, dAgru, dResto;
            String cAgru, cResto, cQuery, cCantidad;
            boolean lOK;
            float dDivi;
            Cursor rdr1 = null;
            Cursor rdr2 = null;

            iInd=0;
            // Ocultamos el check de picos
            chkPicos.setVisibility(View.GONE);
            
            db.delete("TmpImp", null, null);

            // Vaciamos los acumulados
            gestorTMPW.Acerado();

            // Headers are ordered by fcPicFecha only, and the type is read from column 7 since
            // this query has no fcDocDoc column.
            if (chkVentas.isChecked())  // Solo las ventas
            	cQuery = "SELECT fcPicPed, fiPicEje, fcPicSerie, fiPicCentro, fiPicTermi, fdPicNumero, fcPicDos,  fcPicTipoDoc FROM PEDIMPCAB where TRIM(fcPicTipoDoc) = 'V'  ORDER BY fcPicFecha ";
            else   // Se sacan todos
            	cQuery = "SELECT fcPicPed, fiPicEje, fcPicSerie, fiPicCentro, fiPicTermi, fdPicNumero, fcPicDos,  fcPicTipoDoc FROM PEDIMPCAB ORDER BY fcPicFecha ";

            rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst())
            {

                do  //Ciclo pedidos
                {
                    String cTipoDocu;

                    // Column 7 here is fcPicTipoDoc, the eighth selected column, one place earlier
                    // than in the PedidosCab queries.
                    cTipoDocu = rdr1.getString(7);
                    lOK = true;
                    if (!lOK) continue;

                    // Ahora para cada linea del pedido

                    if (chkVentas.isChecked())
                    {
                        tvTitulo.setText("Articulos a Vender");
                        // The first fifteen columns line up with those of the PedidosLin queries,
                        // so the same ActuW argument mapping applies.
                        cQuery = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilUnd, " +
                                 "PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf, " +
                                 "PEDIMPLIN.fcPilTipArt, PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm, " +
                                 "Articulos.fcArtDes " +
                                 "FROM PEDIMPLIN, Articulos " +
                                 " WHERE PEDIMPLIN.fcPilPed = ?" +
                                " AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) +
                                " AND PEDIMPLIN.fcPilSer = ?" +
                                " AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) +
                                " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(4)) +
                                " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",",".") +
                                " AND PEDIMPLIN.fdPilCan > 0 " +
                                "	AND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo " +
                                "	AND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese" +
                                " ORDER BY fiPilLinea, fiPilSubLinea ";
                    }else { // Variación de stock (sale menos lo devuelto)
                        tvTitulo.setText("Variacion de Stock");
                        cQuery = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilUnd, " +
                                 "PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf, " +
                                 "PEDIMPLIN.fcPilTipArt, PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm, " +
                                 "Articulos.fcArtDes " +
                                 "FROM PEDIMPLIN, Articulos " +
                                 " WHERE PEDIMPLIN.fcPilPed = ?" +
                                " AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) +
                                " AND PEDIMPLIN.fcPilSer = ?" +
                                " AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) +
                                " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(4)) +
                                " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",",".") +
                                "	AND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo " +
                                "	AND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese" +
                                " ORDER BY fiPilLinea, fiPilSubLinea ";
                    }

                    // Series and order number are bound as parameters; the numeric keys are
                    // formatted into the query text as in CargaART.
                    rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2))});
                    if(rdr2.moveToFirst())
                    {
                        do
                        {
                            // Se saltan las lineas con codigo ***
                            if (rdr2.getString(0).trim().equals("***"))
                                continue;

                            // Sale and return rules are the same as in CargaART.
                            if (cTipoDocu.trim().equals("V"))   // Documento de venta
                            {
                                if (rdr2.getFloat(2) > 0)
                                {  // positivas
                                    dCanV = rdr2.getFloat(2);  // Cantidad Vendida
                                    dCanD = 0;          // Cantidad Devuelta
                                    iUnd  = rdr2.getInt(3);

                                    iNum = gestorTMPW.siguienteID();
                                    gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                            iUnd,	rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                } else {
                                    if (rdr2.getString(4).trim().equals("R")){
                                        {
                                            dCanV = rdr2.getFloat(2); // Cantidad Vendida
                                            dCanD = 0;         // Cantidad Devuelta
                                            iUnd = rdr2.getInt(3);
                                            dCanV = rdr2.getFloat(2);	        // Cantidad Vendida
                                            dCanD = 0;
                                            iNum = gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                                    iUnd,	rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                        }
                                    }
                                }
                            } else {    // Resto de documentos
                                // Si la linea es una devolución
                                if (rdr2.getString(4).trim().equals("R"))
                                {
                                    dCanV = 0;         // Cantidad Vendida
                                    dCanD = rdr2.getFloat(2);	        // Cantidad Devuelta
                                    iUnd = 0 - rdr2.getInt(3);
                                    iNum = gestorTMPW.siguienteID();
                                    gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                            iUnd,	rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                }
                            }
                        }while(rdr2.moveToNext());
                    }
                    rdr2.close();
                }while(rdr1.moveToNext());
            }
            rdr1.close();

            //Pasamos a formatear por pantalla
            iNum = 0;
            // Formatting pass identical to CargaART's; no summary totals and no AgruExi check are
            // applied.
            cQuery   = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
            rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst())
            {
                do
                {
                    boolean lNeg = false;
                    dAgru = 0;
                    dResto = 0;
                    cCod= rdr1.getString(0).trim();
                    cNom= rdr1.getString(2).trim();
                    dCan= rdr1.getFloat(3) - rdr1.getFloat(4);
                    if (!rdr1.getString(8).trim().equals("2")) {
                        dDivi = rdr1.getFloat(9);
                        if (dDivi != 0){
                            // Obtenemos cantidad positiva
                            lNeg = false;
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }

                            // Calculamos agrupación y resto
                            dAgru  = TruncaENT(dCan/dDivi);
                            dResto = dCan % dDivi;
                            // Dejamos el neto de forma ENT y resto en positivo
                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto  = 0 - dResto;
                            }
                        }
                    } else {
                        dResto = rdr1.getInt(10);
                        dAgru = 0;
                    }
                    // Formamos agrupacion.... solo si no es CERO
                    if (dAgru == 0)
                            cAgru = "    ";
                    else {
                        dAgru = MdShared.Redondea(dAgru,0);
                        cAgru = String.format(Locale.getDefault(), "%4s",dAgru);
                    }

                    // Formamos resto....  siempre y cuando sea distinto de 0
                    if (dResto == 0)
                        cResto = "        ";
                    else{
                        dResto = MdShared.Redondea(dResto,piDeciCan);
                        cResto	  = String.format(Locale.getDefault(), "%4s",dResto);
                    }

                    dCan = MdShared.Redondea(dCan,piDeciCan);
                    cCantidad = String.format(Locale.getDefault(), "%4s",dCan);

                    iInd++;

                    iNum++;
                    gestorIMP.GrabaTmp("N", iInd, "", "", cCod, String.format(Locale.getDefault(), "%03d", rdr1.getInt(1)), cNom, cAgru, cResto, cCantidad, "", "", "",0);
                } while(rdr1.moveToNext());
            }
            rdr1.close();


        }catch(Exception e){
            // Aviso shows the failure; rows already written stay in the tables and the caller
            // still calls LlenaListView.
            Aviso(e.getMessage());
        }

    }

    /**
     * Rebuilds the list from TmpImp: the first three text columns give code, presentation and
     * description, and the sixth is parsed as the quantity. It replaces the adapter on the list,
     * so it must run on the UI thread, which is why Hilo calls it from onPostExecute.
     */
    private void LlenaListView(){
        String cQuery;
        String cCod, cPress, cDes;
        float dCan;

        // Cleared first so rows from an earlier load never mix with the new ones.
        Lista_Art.clear();

        cQuery = "SELECT fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6 FROM TMPIMP";
        Cursor c = db.rawQuery(cQuery,null);

        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                cCod = c.getString(0);
                // Only the presentation is trimmed; code and description are passed as stored.
                cPress = c.getString(1).trim();
                cDes = c.getString(2);
                // A blank or unparsable quantity becomes 0 through StringTofloat; a value written
                // as " 25.0" gives 25.0.
                dCan = StringTofloat(c.getString(5));
                // gestorArt builds the list item from these four values; the adapter receives the
                // resulting Articulo objects.
                oArticulo = gestorArt.leeArticulos(cCod, cPress, cDes, dCan);
                Lista_Art.add(oArticulo);
            } while(c.moveToNext());
        }

        c.close();

        // Creamos el adaptador
        ArtVendidosAdapter adapter = new ArtVendidosAdapter(this, Lista_Art, oGeneral.getDeciCan(), oGeneral.getAgAlm(), oGeneral.getAgBas(), oGeneral.getAgLog(), oGeneral.getAgCom(), oGeneral.getAgCsm());
        // Kept in the field so the item click handler and any later use see the same adapter that
        // is attached to the list.
        adapArtVend = adapter;
        // Se lo asociamos al listview
        listArt.setAdapter(adapter);
        // The keyboard is hidden each time the list is rebuilt.
        OcultaTeclado();
    }

    /**
     * Reads GENERAL2 row 1 and decides whether the reservation summary is active. The text is
     * sliced by position: character 0 is the mode and characters 1-3, 4-6 and 7-9 are three
     * numbers, so "2001002003" gives mode "2" and numbers 1, 2 and 3. Text shorter than ten
     * characters, or a null value, throws and the method returns false; non-numeric slices become
     * 0.
     */
    private boolean TestResumen(){
        boolean lRes = false;
        String  cQuery;
        Cursor crGEN;

        try
        {
            // Only row 1 is read; a missing row leaves the summary off.
            cQuery = "SELECT fcGen2Reserva FROM GENERAL2 WHERE fiGen2Cod = 1";
            crGEN = db.rawQuery(cQuery, null);
            if (crGEN.moveToFirst()){
                pcGen2 = crGEN.getString(0);
                if (!pcGen2.trim().equals("")){
                    // Fields are filled only when the text is not blank, so after an empty value
                    // they keep their earlier contents.
                    pcPamCam = pcGen2.substring(0,1);
                    piPamAg1 = StringToInteger(pcGen2.substring(1,4));
                    piPamAg2 = StringToInteger(pcGen2.substring(4,7));
                    piPamAg3 = StringToInteger(pcGen2.substring(7,10));

                    // Any mode except "0" turns the summary on, including a space, because
                    // trimming it gives "" which differs from "0".
                    if (!pcPamCam.trim().equals("0")) lRes = true;
                } else
                    lRes = false;
            } else
                lRes = false;
            crGEN.close();
            return lRes;
        }catch(Exception e){
            // Any failure while reading or slicing counts as no summary.
            return false;
        }
    }

    /**
     * Adds one net quantity to the summary totals; only mode "2" changes them. In that mode an
     * article whose group equals piPamAg1 adds its whole net to pdCanAg1; any other article is
     * split into whole boxes for pdCanAg2 and whole multiples of Mult×UndCom for pdCanAg3, working
     * on the absolute value and restoring the sign.
     */
    private void AgruResum(float dCan, String cArt, int iPre){
        float dDivi, dAgru, dResto;
        boolean lNeg = false;

        try
        {
            // Loads the article by code and presentation for its group and unit data; any
            // exception inside is shown through Aviso.
            oArticulo = gestorArt.leeArt(cArt,String.valueOf(iPre), true);
            // Modes "1", "3", "4" and "5" reach empty branches, so they leave the totals
            // unchanged.
            if (pcPamCam.trim().equals("1"))
            {

            }else if (pcPamCam.trim().equals("2"))
            {
                // Si pertenece a la primera agrupación se usa la cantidad general
                if (oArticulo.getGru() == piPamAg1){
                    // The whole net counts as barrels, without any unit split.
                    pdCanAg1 = pdCanAg1 + dCan;
                }else {
                    // Lógica para el resto de tipo de artículo
                    if ((oArticulo.getUndLog() != 0) && (oArticulo.getUndCom() != 0)){   // Tratamos la parte entera para los casos que multiplique

                        // paso1... Actualizamos la cantidad de las cajas
                        dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();

                        //...Si el divisor es 0... entonces no puede hacerse
                        if (dDivi != 0) {
                            // Obtenemos cantidad positiva
                            lNeg = false;
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }

                            // Calculamos agrupación y resto
                            dAgru  = (int)(dCan / dDivi);
                            dResto = dCan % dDivi;
                            // Dejamos el neto de forma ENT y resto en positivo
                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }

                            // Si agrupación es distinto a 0
                            if (dAgru != 0) {
                                // Example: Mult 1, UndCom 6 and UndLog 4 give a box divisor of 24;
                                // a net of 27 adds 1 box and leaves 3, and splitting 3 by 6 adds
                                // nothing to pdCanAg3.
                                pdCanAg2 = pdCanAg2 + dAgru;
                            }

                            // Si cada caja es distinto de 0 y de 1
                            if ((oArticulo.getUndCom() != 0) && (oArticulo.getUndCom() != 1) ) {
                                // paso2... Actualizamos la cantidad de las botellas

                                dDivi = oArticulo.getMult() * oArticulo.getUndCom();

                                //...Si el divisor es 0... entonces no puede hacerse
                                if (dDivi != 0) {
                                    // Obtenemos cantidad positiva
                                    lNeg = false;
                                    // The box remainder is split again using the same sign
                                    // handling as the first step.
                                    if (dResto < 0) {
                                        lNeg = true;
                                        dResto = 0 - dResto;
                                    }

                                    // Calculamos agrupación y resto
                                    dAgru  = (int)(dResto / dDivi);
                                    dResto = dResto % dDivi;
                                    // Dejamos el neto de forma ENT y resto en positivo
                                    if (lNeg) {
                                        dResto = 0 - dResto;
                                        dAgru = 0 - dAgru;
                                    }
                                    // Si agrupación es distinto a 0
                                    if (dAgru != 0) {
                                        // Only whole multiples of Mult×UndCom are added; the part
                                        // below one multiple is not counted.
                                        pdCanAg3 = pdCanAg3 + dAgru;
                                    }
                                } else
                                    pdCanAg3 = pdCanAg3 + dResto;

                            }
                        } else
                            pdCanAg3 = pdCanAg3 + dCan;

                    }else	// No trata la parte entera (cajas) porque no multiplica
                    {
                        // Articles without both logistic and commercial units are counted only in
                        // pdCanAg3: as whole multiples of Mult×UndCom, or as the full net when
                        // that product is 0 or UndCom is 0 or 1.
                        plUnidades = true;

                        // Si cada caja es distinto de 0 y de 1
                        if ((oArticulo.getUndCom() != 0) && (oArticulo.getUndCom() != 1) )
                        {
                            // paso1... Actualizamos la cantidad de las botellas
                            dDivi = oArticulo.getMult() * oArticulo.getUndCom();

                            //...Si el divisor es 0... entonces no puede hacerse
                            if (dDivi != 0){
                                // Obtenemos cantidad positiva
                                lNeg = false;
                                if (dCan < 0){
                                    lNeg = true;
                                    dCan = 0 - dCan;
                                }

                                // Calculamos agrupación y resto
                                dAgru = (int)(dCan / dDivi);
                                dResto = dCan % dDivi;
                                // Dejamos el neto de forma ENT y resto en positivo
                                if (lNeg){
                                    dCan = 0 - dCan;
                                    dAgru = 0 - dAgru;
                                    dResto = 0 - dResto;
                                }
                                // Si agrupación es distinto a 0
                                if (dAgru != 0) pdCanAg3 = pdCanAg3 + dAgru;


                            }else
                                pdCanAg3 = pdCanAg3 + dCan;


                        }else
                            pdCanAg3 = pdCanAg3 + dCan;
                    }

                }

            }else if (pcPamCam.trim().equals("3"))
            {
            }else if (pcPamCam.trim().equals("4"))
            {
            }
            else if (pcPamCam.trim().equals("5"))
            {

            }
        }catch(Exception e){
            Aviso(e.getMessage());
        }

    }

    /**
     * Shows a non-cancellable custom dialog with a title and three message lines. lYesNo true
     * shows Cancelar and Aceptar (btNo and btSi), false a single Aceptar; each button only
     * dismisses the dialog, so no choice reaches the caller.
     */
    private void DialogoResumen(String cTitu, String cMensaje, String cMensaje2, String cMensaje3, boolean lYesNo, boolean lParada, boolean lSalida){
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        TextView tvMensa3 = (TextView) customDialog.findViewById(R.id.tvMsj3);
        tvMensa3.setText(cMensaje3);

        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        tvMensa3.setVisibility(View.VISIBLE);


        // Which buttons show depends only on lYesNo; all three keep the same green background.
        if(lYesNo){
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btNo.setText("Cancelar");
            btSi.setVisibility(View.VISIBLE);
            btSi.setText("Aceptar");
        }else {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }

        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        // All three handlers just dismiss, so the dialog is only a message.
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        //con esto mostramos el diálogo en pantalla
        customDialog.show();
    }

    /**
     * Accepts either decimal separator by turning commas into dots before parsing, so "3,5" gives
     * 3.5. Unparsable text gives 0, while a null argument throws NullPointerException, which is
     * not caught here.
     */
    private float StringTofloat(String cValor){
        float dRes = 0;

        try {
            // Trimming lets padded values such as " 2.0", as written by the loaders, parse.
            dRes = Float.parseFloat(cValor.trim().replace(",", "."));
            return dRes;
        }
        catch(NumberFormatException e) {
            return dRes;
        }
    }

    /**
     * Drops the fraction toward zero through an int cast: 2.9 gives 2 and -2.9 gives -2. Values
     * beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public float TruncaENT(float decimal)
    {
        int x  = (int)decimal;
        return x;
    }

    /**
     * Parses whole numbers only; blank or non-numeric text gives 0 and a null argument throws.
     */
    private int StringToInteger(String cValor){
        int iRes = 0;
        try {
            // Because commas become dots, "1,0" turns into "1.0", which Integer.parseInt rejects,
            // giving 0.
            iRes =  Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        }
        catch(NumberFormatException e) {
            return iRes;
        }
    }

    /**
     * Shows a message that cannot be cancelled, then runs Looper.loop() on the UI thread until
     * Aceptar throws the RuntimeException that ends it, which is discarded.
     */
    public void Aviso (String cMensaje){
        // Hilo's background part calls it too: the dialog is then built on the UI thread.
        if (MdShared.PasaAlHiloUI(this, () -> Aviso(cMensaje))) {
            return;
        }
        // Non-cancellable, so the Aceptar button is the only way to close the message and leave
        // the loop started below.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                // Sale del bucle de Aviso
                throw new RuntimeException();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        try {
            // Blocks this caller until the Aceptar handler's exception leaves the loop, so code
            // after an Aviso call in onCreate or in a loader continues only once the message is
            // closed.
            Looper.loop();
        } catch (RuntimeException e1) {}
    }

    /**
     * Creates the GestorBD helper and opens a writable connection; any exception returns false,
     * and onCreate then shows "No existe BD".
     */
    public boolean AbrirBD(){
        try{
            //Apertura de la base de datos
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * False on an exception or a null record; onCreate then stops before reading the agent or
     * loading any articles. The record later gives piDeciCan and the grouping settings passed to
     * the adapter.
     */
    private boolean CargaGenerales(){
        try{
            oGeneral = gestorGEN.leeGeneral();
        }catch(Exception e){
            return false;
        }
        return (oGeneral != null);
    }

    /**
     * Builds all five table managers on the shared connection, so AbrirBD must succeed first.
     */
    private boolean CargaGestores(){
        try{
            gestorGEN  = new GestorGeneral(db);
            gestorAGE  = new GestorAgente(db);
            gestorIMP  = new GestorTmpImp(db);
            gestorTMPW = new GestorTmpW(db);
            gestorArt  = new GestorArt(db);
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Needs oGeneral because the agent code comes from it, so CargaGenerales must run first.
     */
    private boolean CargaAgente(){
        try{
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        }catch(Exception e){
            return false;
        }
        return (oAgente != null);
    }

    /**
     * Loads OpcArt and the stored detail arguments, then marks OpcArt as "Ven" and reads the
     * licence. It also assigns prefe, which btnSalir uses later. Missing keys take defaults: empty
     * text and zero numbers.
     */
    public void leeParametros(){

        prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcOpcionART = prefe.getString("OpcArt", "");
        pcCodigo = prefe.getString("pcCodigo", "");
        piPrese = prefe.getInt("piPrese", 0);
        pcDescripcion = prefe.getString("pcDescripcion", "");
        pcTipArt = prefe.getString("pcTipArt", "");
        pcMed = prefe.getString("pcMed", "");
        piAgAlm = prefe.getInt("piAgAlm", 0);
        piAgBas = prefe.getInt("piAgBas", 0);
        piagLog = prefe.getInt("piagLog", 0);
        piAgCom = prefe.getInt("piAgCom", 0);
        piAgCsm = prefe.getInt("piAgCsm", 0);
        pdSumTam = prefe.getFloat("pdSumTam", 0);
        pdMult = prefe.getFloat("pdMult", 0);
        pdUndCsm = prefe.getFloat("pdUndCsm", 0);
        pdUndAlm = prefe.getFloat("pdUndAlm", 0);
        pdUndCom = prefe.getFloat("pdUndCom", 0);
        pdUndLog = prefe.getFloat("pdUndLog", 0);

        // Written after all reads so pcOpcionART keeps the previous value; commit() stores it
        // synchronously before the detail screen can be launched.
        prefe.edit().putString("OpcArt", "Ven").commit();

        // Read after the flag is written; the licence value is not changed by this method.
        pcShLicencia = prefe.getString("licencia", "");
    }

    /**
     * Builds the partials list: the same header and line passes as CargaART over
     * PedidosCab/PedidosLin, but each TmpW row goes through AgruExi and is written to TmpImp only
     * when plContinua ends up true. Articles whose net divides exactly into full groups are
     * therefore left out. Runs on the UI thread, called from chkPicos.
     */
    private void CargaARTSoloPicos(){
        try
        {
            int  iNum = 0;
            String   cCod, cNom;
            int    iInd;
            int    iUnd;
            float   dCanV;
            float  dCanD;
            float dCan, dAgru, dResto;
            String cAgru, cResto, cQuery, cCantidad;
            boolean lOK;
            float dDivi;
            Cursor rdr1 = null;
            Cursor rdr2 = null;

            iInd=0;
            db.delete("TmpImp", null, null);

            // Vaciamos los acumulados
            gestorTMPW.Acerado();

            if (chkVentas.isChecked())  // Solo las ventas
                cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab where TRIM(fcTipoDoc) = 'V' ORDER BY fcFechaMov, fcHoraMov";
            else   // Se sacan todos
                cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab  ORDER BY fcFechaMov, fcHoraMov";

            // The title is set once before the passes, whatever the sales-box mode.
            tvTitulo.setText("Parciales");

            rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst())
            {

                do  //Ciclo pedidos
                {
                    String cTipoDocu;

                    cTipoDocu = rdr1.getString(8);
                    lOK = true;
                    if (!lOK) continue;

                    // Ahora para cada linea del pedido

                    if (chkVentas.isChecked())
                    {
                        // This query selects the article's own unit fields instead of fcClaveLP,
                        // so column 19 here is fdArtUndCsm and the sub-line test below has no
                        // clave condition.
                        cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, " +
                                 "PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, " +
                                 "PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, " +
                                 "Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, " +
                                 "PedidosLin.fiPrETipo, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog,  Articulos.fdArtUndAlm " +
                                 "FROM PedidosLin, Articulos " +
                                 " WHERE PedidosLin.fcPed = ?" +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) +
                                " AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(4)) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",",".") +
                                " AND PedidosLin.fdCan > 0 " +
                                "	AND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                "	AND PedidosLin.fiPress = Articulos.fiArtPrese" +
                                " ORDER BY fiLinea, fiSubLinea ";
                    }else { // Variación de stock (sale menos lo devuelto)
                        cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, " +
                                 "PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, " +
                                 "PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, " +
                                 "Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, " +
                                 "PedidosLin.fiPrETipo, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog,  Articulos.fdArtUndAlm  " +
                                 "FROM PedidosLin, Articulos " +
                                 " WHERE PedidosLin.fcPed = ?" +
                                " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) +
                                " AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) +
                                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(4)) +
                                " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",",".") +
                                "	AND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                "	AND PedidosLin.fiPress = Articulos.fiArtPrese" +
                                " ORDER BY fiLinea, fiSubLinea ";
                    }

                    rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2))});
                    if(rdr2.moveToFirst())
                    {
                        do
                        {
                            // Las lineas con sublinea solo se tratan si cumplen la condicion
                            if (rdr2.getInt(16) != 0) {
                                // Same offer and price-type rule as in CargaART, without the
                                // fcClaveLP alternative.
                                if ((rdr2.getInt(17) == 3) || (rdr2.getInt(17) == 7) || (rdr2.getInt(18) == 3) || (rdr2.getInt(18) == 7) || (rdr2.getInt(18) == 12)) {
                                    /// OK... No se hace nada
                                } else
                                    continue;

                            }

                            // Se saltan las lineas con codigo ***
                            if (rdr2.getString(0).trim().equals("***"))
                                continue;

                            // Sale and return rules are the same as in CargaART.
                            if (cTipoDocu.trim().equals("V"))   // Documento de venta
                            {
                                if (rdr2.getFloat(2) > 0)
                                {  // positivas
                                    dCanV = rdr2.getFloat(2);  // Cantidad Vendida
                                    dCanD = 0;          // Cantidad Devuelta
                                    iUnd  = rdr2.getInt(3);

                                    iNum = gestorTMPW.siguienteID();
                                    gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                            iUnd,	rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                } else {
                                    if (rdr2.getString(4).trim().equals("R")){
                                        {
                                            dCanV = rdr2.getFloat(2); // Cantidad Vendida
                                            dCanD = 0;         // Cantidad Devuelta
                                            iUnd = rdr2.getInt(3);
                                            dCanV = rdr2.getFloat(2);	        // Cantidad Vendida
                                            dCanD = 0;
                                            iNum = gestorTMPW.siguienteID();
                                            gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                                    iUnd,	rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                        }
                                    }
                                }
                            } else {    // Resto de documentos
                                // Si la linea es una devolución
                                if (rdr2.getString(4).trim().equals("R"))
                                {
                                    dCanV = 0;         // Cantidad Vendida
                                    dCanD = rdr2.getFloat(2);	        // Cantidad Devuelta
                                    iUnd = 0 - rdr2.getInt(3);
                                    iNum = gestorTMPW.siguienteID();
                                    gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                            iUnd,	rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                }
                            }
                        }while(rdr2.moveToNext());
                    }
                    rdr2.close();
                }while(rdr1.moveToNext());
            }
            rdr1.close();

            //Pasamos a formatear por pantalla
            iNum = 0;
            cQuery   = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
            rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst())
            {
                do
                {
                    boolean lNeg = false;
                    dAgru = 0;
                    dResto = 0;
                    cCod= rdr1.getString(0).trim();
                    cNom= rdr1.getString(2).trim();
                    // Net is sold minus returned, as in the other loaders.
                    dCan= rdr1.getFloat(3) - rdr1.getFloat(4);
                    if (!rdr1.getString(8).trim().equals("2")) {
                        dDivi = rdr1.getFloat(9);
                        if (dDivi != 0){
                            // Obtenemos cantidad positiva
                            lNeg = false;
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }

                            // Calculamos agrupación y resto
                            dAgru  = TruncaENT(dCan/dDivi);
                            dResto = dCan % dDivi;
                            // Dejamos el neto de forma ENT y resto en positivo
                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto  = 0 - dResto;
                            }
                        }
                    } else {
                        dResto = rdr1.getInt(10);
                        dAgru = 0;
                    }
                    // Formamos agrupacion.... solo si no es CERO
                    if (dAgru == 0)
                        cAgru = "    ";
                    else {
                        dAgru = MdShared.Redondea(dAgru,0);
                        cAgru = String.format(Locale.getDefault(), "%4s",dAgru);
                    }

                    // Formamos resto....  siempre y cuando sea distinto de 0
                    if (dResto == 0)
                        cResto = "        ";
                    else{
                        dResto = MdShared.Redondea(dResto,piDeciCan);
                        cResto	  = String.format(Locale.getDefault(), "%4s",dResto);
                    }

                    // AgruExi receives copies of these values, so dCan here keeps the rounded net
                    // for the quantity column.
                    dCan = MdShared.Redondea(dCan,piDeciCan);
                    //Hacemos agrupacion de existencias
                    AgruExi(dCan, rdr1.getString(0).trim(), rdr1.getInt(1));
                    cCantidad = String.format(Locale.getDefault(), "%4s",dCan);

                    // The grouping and remainder columns still come from fdWMult; AgruExi's
                    // unit-based split only decides whether the row is written.
                    if (plContinua){
                    iInd++;


                    iNum++;
                    // iInd counts only written rows, so the partial rows are numbered without
                    // gaps.
                    gestorIMP.GrabaTmp("N", iInd, "", "", cCod, String.format(Locale.getDefault(), "%03d", rdr1.getInt(1)), cNom, cAgru, cResto, cCantidad, "", "", "",0);
                    }
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            // The keyboard is hidden here as well because this loader runs straight from a
            // check-box event.
            OcultaTeclado();


        }catch(Exception e){
            Aviso(e.getMessage());
        }

    }

    /**
     * Decides whether a net quantity leaves a remainder after splitting into boxes
     * (Mult×UndCom×UndLog), then units (Mult×UndCom), then Mult, and stores the answer in
     * plContinua. Type "2" articles return "Can(...)" and articles without a logistic and
     * commercial pair set plUnidades; neither continues. Example: Mult 1, UndCom 6, UndLog 4 and
     * net 27 leave 3 after 24, 3 after 6, skip the Mult step, so plContinua becomes true; a net of
     * 24 leaves 0 and false.
     */
    private String AgruExi(float dCan, String cArt, int iPre){
        String cRes;
        float dDivi;
        boolean lNeg;
        float dAgru;
        float dResto;

        // Looks the article up again by code and presentation for its type and unit data.
        oArticulo = gestorArt.leeArt(cArt,String.valueOf(iPre), true);
        cRes = "";
        // Reset here so the flag reflects only the article being checked.
        plUnidades = false;
        // CALCULOS AGRUPACION CANTIDAD COMERCIAL
        if (oArticulo.getTipArt().trim().equals("2")) // Es servicio no se agrupa nada
        {
            cRes = cRes + "Can(" + MdShared.fFormataVer(dCan,piDeciCan) + ")";
            // Nothing is grouped, so nothing is left over for the partials list.
            plContinua = false;
        }else{
            // Both units must be nonzero for the box step; otherwise the else branch treats the
            // article as counted by units.
            if ((oArticulo.getUndLog() != 0) && (oArticulo.getUndCom() != 0)){   // Tratamos la parte entera para los casos que multiplique

                // paso1... Actualizamos la cantidad de las cajas
                dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();

                //...Si el divisor es 0... entonces no puede hacerse
                if (dDivi != 0) {
                    // Obtenemos cantidad positiva
                    lNeg = false;
                    // Works on the absolute value: a net of -27 with divisor 24 gives 1 and 3,
                    // restored as -1 and -3.
                    if (dCan < 0) {
                        lNeg = true;
                        dCan = 0 - dCan;
                    }

                    // Calculamos agrupación y resto
                    dAgru  = (int)(dCan / dDivi);
                    dResto = dCan % dDivi;
                    // Dejamos el neto de forma ENT y resto en positivo
                    if (lNeg) {
                        dCan = 0 - dCan;
                        dAgru = 0 - dAgru;
                        dResto = 0 - dResto;
                    }

                    // Si cada caja es distinto de 0 y de 1
                    if ((oArticulo.getUndCom() != 0) && (oArticulo.getUndCom() != 1)) {
                        // paso2... Actualizamos la cantidad de las botellas

                        dDivi = oArticulo.getMult() * oArticulo.getUndCom();
                        // Only the remainder left by the box step goes on to the unit step.
                        dCan = dResto;

                        //...Si el divisor es 0... entonces no puede hacerse
                        if (dDivi != 0) {
                            // Obtenemos cantidad positiva
                            lNeg = false;
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }

                            // Calculamos agrupación y resto
                            dAgru  = (int)(dCan / dDivi);
                            dResto = dCan % dDivi;
                            // Dejamos el neto de forma ENT y resto en positivo
                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }

                } else
                    dResto = dCan;

            }else	// No trata la parte entera (barriles, raciones, ...) porque no multiplica
            {

                // Indicamos que se trabaja por unidades (no se acumula)
                plUnidades = true;
                // The whole net becomes the remainder before the optional unit split.
                dResto = dCan;

                // Si cada caja es distinto de 0 y de 1
                if (oArticulo.getUndCom() != 0){
                    if (oArticulo.getUndCom() != 1){
                        // paso1... Actualizamos la cantidad de las botellas
                        dDivi = oArticulo.getMult() * oArticulo.getUndCom();
                        // The unit split uses the full net here, since there was no box step.
                        dCan = dResto;

                        //...Si el divisor es 0... entonces no puede hacerse
                        if (dDivi != 0) {
                            // Obtenemos cantidad positiva
                            lNeg = false;
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }

                            // Calculamos agrupación y resto
                            dAgru  = (int)(dCan / dDivi);
                            dResto = dCan % dDivi;
                            // Dejamos el neto de forma ENT y resto en positivo
                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }
                }
            } // fin agrupación articulos con unidades

            // Solo se trata si el multiplo es distinto a 1
            if (oArticulo.getMult() != 1) {
                // Last step, whole multiples of Mult: with Mult 2, UndCom 6, UndLog 4 and net 50,
                // the box step leaves 2, the unit step leaves 2, and 2 split by 2 leaves 0, so
                // plContinua is false.
                dDivi = oArticulo.getMult();
                dCan = dResto;
                //...Si el divisor es 0... entonces no puede hacerse
                if (dDivi != 0) {
                    // Obtenemos cantidad positiva
                    lNeg = false;
                    if (dCan < 0) {
                        lNeg = true;
                        dCan = 0 - dCan;
                    }

                    // Calculamos agrupación y resto
                    dAgru  = (int)(dCan / dDivi);
                    dResto = dCan % dDivi;
                    // Dejamos el neto de forma ENT y resto en positivo
                    if (lNeg) {
                        dCan = 0 - dCan;
                        dAgru = 0 - dAgru;
                        dResto = 0 - dResto;
                    }
                }
            }

            //  Debemos acumular sola las unidades que hay (si sobra algo)
            plContinua = false;
            // Only a nonzero remainder with plUnidades false sets plContinua.
            if (dResto != 0){
                if (!plUnidades) plContinua = true;
            }
        }
        return cRes;
    }

    /**
     * Marks the window to keep the soft keyboard hidden and, if a view holds focus, also hides any
     * keyboard already open for it.
     */
    public void OcultaTeclado()
    {
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        // With no focused view there is no window token to pass, so only the soft input mode is
        // set.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
    }


    /**
     * Background loader for the PedidosCab/PedidosLin lists. onPreExecute shows the shared
     * progress dialog and sets the title on the UI thread, doInBackground rebuilds TmpW and TmpImp
     * and fills the summary totals, and onPostExecute fills the list and closes the dialog.
     * doInBackground returns null and onPostExecute ignores its argument.
     */
    private class Hilo extends AsyncTask<String, Integer,Integer> {

        /**
         * The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            progress.setTitle("Cargando Articulos....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

            // The title is set here and not inside the background loop, because views are only
            // touched on the UI thread.
            if (chkVentas.isChecked())
                tvTitulo.setText("Articulos Vendidos");
            else
                tvTitulo.setText("Variacion de Stock");
        }

        /**
         * Same header and line passes as CargaART, reading chkVentas's state when it runs; unlike
         * CargaART it also feeds AgruResum while formatting.
         */
        protected Integer doInBackground(String... params) {
            try
            {
                float dCanV, dCanD, dCan, dAgru, dResto;
                int iUnd;
                int iNum = 0;
                int iInd = 0;
                float dDivi;
                String cAgru, cResto, cQuery, cCantidad, cCod, cNom;

                iInd = 0;
                // Both tables are emptied first so this run's rows replace any earlier load.
                db.delete("TmpImp", null, null);
                // Vaciamos los acumulados
                gestorTMPW.Acerado();

                if (chkVentas.isChecked())  // Solo las ventas
                    cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab where TRIM(fcTipoDoc) = 'V' ORDER BY fcFechaMov, fcHoraMov";
                else   // Se sacan todos
                    cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab  ORDER BY fcFechaMov, fcHoraMov";

                Cursor rdr1 = db.rawQuery(cQuery, null);
                if(rdr1.moveToFirst())
                {

                    do  //Ciclo pedidos
                    {
                        String cTipoDocu;
                        Cursor rdr2;

                        // Column 8 is fcTipoDoc, which decides the sale or return handling for
                        // every line of this header.
                        cTipoDocu = rdr1.getString(8);

                        // Ahora para cada linea del pedido
                        if (chkVentas.isChecked())
                            cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, " +
                                     "PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, " +
                                     "PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, " +
                                     "Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, " +
                                     "PedidosLin.fiPrETipo, PedidosLin.fcClaveLP " +
                                     "FROM PedidosLin, Articulos " +
                                     " WHERE PedidosLin.fcPed = ?" +
                                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) +
                                    " AND PedidosLin.fcSer = ?" +
                                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) +
                                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(4)) +
                                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",",".") +
                                    " AND PedidosLin.fdCan > 0 " +
                                    "	AND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                    "	AND PedidosLin.fiPress = Articulos.fiArtPrese" +
                                    " ORDER BY fiLinea, fiSubLinea ";
                        else { // Variación de stock (sale menos lo devuelto)
                            cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, PedidosLin.fiUnd, " +
                                     "PedidosLin.fcRecu, PedidosLin.fcDesc, PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, " +
                                     "PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, PedidosLin.fdULog, PedidosLin.fdUAlm, " +
                                     "Articulos.fcArtDes, PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, " +
                                     "PedidosLin.fiPrETipo, PedidosLin.fcClaveLP " +
                                     "FROM PedidosLin, Articulos " +
                                     " WHERE PedidosLin.fcPed = ?" +
                                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) +
                                    " AND PedidosLin.fcSer = ?" +
                                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) +
                                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(4)) +
                                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",",".") +
                                    "	AND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                    "	AND PedidosLin.fiPress = Articulos.fiArtPrese" +
                                    " ORDER BY fiLinea, fiSubLinea ";
                        }

                        // Order and series are bound as parameters; the numeric keys are formatted
                        // into the query text.
                        rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2))});
                        if(rdr2.moveToFirst()) {
                            do {
                                // Las lineas con sublinea solo se tratan si cumplen la condicion
                                if (rdr2.getInt(16) != 0) {
                                    // Same sub-line rule as in CargaART, including the fcClaveLP
                                    // alternative.
                                    if ((rdr2.getInt(17) == 3) || (rdr2.getInt(17) == 7) || (rdr2.getInt(18) == 3) || (rdr2.getInt(18) == 7) || (rdr2.getInt(18) == 12) || ((!rdr2.getString(19).trim().equals("")))) {
                                        /// OK... No se hace nada
                                    } else
                                        continue;

                                }

                                // Se saltan las lineas con codigo ***
                                if (rdr2.getString(0).trim().equals("***"))
                                    continue;

                                // Sale and return handling matches CargaART line for line.
                                if (cTipoDocu.trim().equals("V"))   // Documento de venta
                                {
                                    if (rdr2.getFloat(2) > 0) {
                                        // positivas
                                        dCanV = rdr2.getFloat(2);  // Cantidad Vendida
                                        dCanD = 0;          // Cantidad Devuelta
                                        iUnd = rdr2.getInt(3);

                                        iNum = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                                iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                    }

                                    // Con cantidad no positiva solo se tratan las lineas "R"
                                    else {
                                        if (rdr2.getString(4).trim().equals("R")) {
                                            {
                                                dCanV = rdr2.getFloat(2); // Cantidad Vendida
                                                dCanD = 0;         // Cantidad Devuelta
                                                iUnd = rdr2.getInt(3);
                                                dCanV = rdr2.getFloat(2);	        // Cantidad Vendida
                                                dCanD = 0;
                                                iNum = gestorTMPW.siguienteID();
                                                gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                                        iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                            }
                                        }
                                    }
                                } else {    // Resto de documentos
                                    // Si la linea es una devolución
                                    if (rdr2.getString(4).trim().equals("R")) {
                                        dCanV = 0;         // Cantidad Vendida
                                        dCanD = rdr2.getFloat(2);	        // Cantidad Devuelta
                                        iUnd = 0 - rdr2.getInt(3);
                                        iNum = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(iNum, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(14), dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                                iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
                                    }
                                }
                            } while (rdr2.moveToNext());
                        }
                        rdr2.close();
                    } while(rdr1.moveToNext());
                }
                rdr1.close();

                //Pasamos a formatear por pantalla
                iNum = 0;
                // The totals are reset just before the pass that feeds them, so each summary
                // covers only this run.
                pdCanAg1 = 0;
                pdCanAg2 = 0;
                pdCanAg3 = 0;
                cQuery   = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
                rdr1 = db.rawQuery(cQuery, null);
                if(rdr1.moveToFirst())
                {
                    do
                    {
                        boolean lNeg = false;
                        dAgru = 0;
                        dResto = 0;
                        cCod= rdr1.getString(0).trim();
                        cNom= rdr1.getString(2).trim();
                        // Net is sold minus returned, as in the other loaders.
                        dCan= rdr1.getFloat(3) - rdr1.getFloat(4);
                        if (!rdr1.getString(8).trim().equals("2")) {
                            dDivi = rdr1.getFloat(9);
                            if (dDivi != 0){
                                // Obtenemos cantidad positiva
                                lNeg = false;
                                if (dCan < 0) {
                                    lNeg = true;
                                    dCan = 0 - dCan;
                                }

                                // Calculamos agrupación y resto
                                dAgru  = TruncaENT(dCan/dDivi);
                                dResto = dCan % dDivi;
                                // Dejamos el neto de forma ENT y resto en positivo
                                if (lNeg) {
                                    dCan = 0 - dCan;
                                    dAgru = 0 - dAgru;
                                    dResto  = 0 - dResto;
                                }
                            }
                        } else {
                            dResto = rdr1.getInt(10);
                            dAgru = 0;
                        }
                        // Formamos agrupacion.... solo si no es CERO
                        if (dAgru == 0)
                            cAgru = "    ";
                        else {
                            dAgru = MdShared.Redondea(dAgru,0);
                            cAgru = String.format(Locale.getDefault(), "%4s",dAgru);
                        }

                        // Formamos resto....  siempre y cuando sea distinto de 0
                        if (dResto == 0)
                            cResto = "        ";
                        else{
                            dResto = MdShared.Redondea(dResto,piDeciCan);
                            cResto	  = String.format(Locale.getDefault(), "%4s",dResto);
                        }

                        // This rounded net is what both AgruResum and the quantity column receive.
                        dCan = MdShared.Redondea(dCan,piDeciCan);
                        cCantidad = String.format(Locale.getDefault(), "%4s",dCan);

                        iInd++;

                        iNum++;

                        // Si la opción tiene resumen de reservas
                        if (plResumen) AgruResum(dCan,cCod,rdr1.getInt(1));

                        // Written after AgruResum so the summary covers every row, including those
                        // whose TmpImp write happens last.
                        gestorIMP.GrabaTmp("N", iInd, "", "", cCod, String.format(Locale.getDefault(), "%03d", rdr1.getInt(1)), cNom, cAgru, cResto, cCantidad, "", "", "",0);
                    } while(rdr1.moveToNext());
                }
                rdr1.close();

        }catch(Exception e){
        // After a failure the task still returns, so onPostExecute lists whatever rows reached
        // TmpImp.
        Aviso(e.getMessage());
    }

        // The result is not used by onPostExecute.
        return null;
        }

        /**
         * Runs on the UI thread after doInBackground; the list is rebuilt before the progress
         * dialog closes.
         */
        protected void onPostExecute(Integer bytes) {
            LlenaListView();
            progress.dismiss();
        }

    }
}
