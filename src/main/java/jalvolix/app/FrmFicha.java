/*
 * Runs a client consumption grid inside an order on one local SQLite database: start-up loads
 * general settings, agent, order header and client, then draws one grid line per article and
 * presentation with its past quantities per date. A tap on a line finds or creates that article's
 * order line and opens ArtiDialogFragment. Its answer comes back through setOnSubmitListener,
 * which inserts or rewrites PedidosLin rows, their traced lots in PedLinTRZ and the stock, then
 * redraws the grid. TmpFichArti is emptied at the start of each body load and removes duplicate
 * grid lines; TmpFicha holds the quantity already ordered per pair and feeds the HOY column.
 * AvisoYN, and DialogoAvisoArt and DialogoReservas when given lYesNo, block their caller in a
 * nested Looper.loop until a handler throws, so code after them runs only once the user answers.
 * On open it can also list unmet sales objectives and the day's notices, and launch a
 * notifications screen whose answer either opens a new line or ends the activity.
 */
package jalvolix.app;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorArtiDat;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorNECli;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.bbdd.GestorRenta;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorTmpIvas;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Agente;
import jalvolix.beans.ArtiDat;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.EEOportunidades;
import jalvolix.beans.EstCli;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.NEstCli;
import jalvolix.beans.Objetivos;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.Residuos;
import jalvolix.beans.TabRenta;
import jalvolix.beans.TmpONE;
import jalvolix.ficha.ObservableScrollView;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;
import jalvolix.uti.DialogoAcotaFicha;
import jalvolix.uti.ServicioGPS;

/**
 * Fragment that handles its own clicks, the sync events from its paired scroll views, and
 * submissions from the article dialog.
 *
 * This is the client ficha screen. Fixed and scrollable tables share their scrolling through
 * ScrollViewListener, and rows are ordered by the spinner and narrowed by the filter dialog.
 *
 * Builds a two-part grid: a fixed table with code, presentation, description and today's quantity,
 * and a scrolling table with one cell per day column. There is one line per article and
 * presentation pair.
 *
 * CargaTeleventa adds an order line built from the client's sales history.
 */
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    /**
     * Ids of the three menu entries that onCreateOptionsMenu adds by hand and
     * onOptionsItemSelected matches.
     */
    private final static int Estadisticas = 1;
    private final static int Filtrado = 2;
    private final static int Condiciones = 3;
    /**
     * Order key set by newInstance. These fields are static, so every FrmFicha sees the values
     * from the most recent newInstance call. leePedido, the line lookups, LineaNEXT and the
     * inserts all pass them together as one key.
     */
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    /**
     * The "Modifica" argument. When it equals "1" llenalist is not run, both when the view is
     * created and when a dialog answer closes the objectives notice.
     */
    private static String pcModi;
    /**
     * Written by fxTamC and read right after it by CargaTeleventa for the fdTamC and fdTamU
     * columns of the new line.
     */
    private static float pdTamC;
    private static float pdTamU;

    private final static int piNumColum = 26;
    /**
     * Number of unmet objectives found by the last llenalist run. It is reset at the start of that
     * run and shown in dialogoAviso, where 0 hides the list area.
     */
    private static int piSize = 0;

    /**
     * Read from the "parametros" preferences by leeParametros. Empresa and delegacion go through
     * Integer.parseInt before they are sent to the notifications screen, so both must hold digits
     * there.
     */
    private static String pcShEmpresa;
    private static String pcShURL;
    private static String pcshDelegacion;
    private static String pcShLicencia;
    /**
     * The single writable connection opened by AbrirBD. Every gestor, the filter dialog and each
     * article dialog get this same object, and Salida closes it.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorCliente gestorCLI;
    private GestorArt gestorART;
    private GestorAgente gestorAGE;
    private GestorAlmacen gestorALMA;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorAlmaWW gestorALMAWW;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorRenta gestorRENTA;
    private GestorOrdRutas gestorORDRUT;
    private GestorArtiDat gestorARTDAT;
    private GestorTmpONE gestorONE;
    private GestorResiduos gestorTR;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorGeneral gestorGEN;
    private GestorNECli gestorNECli;
    /**
     * Client classes text built by CargaClasesCLI and passed as-is to every article dialog.
     */
    private String pcClasesCLI, pcClasesART;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAlmacenTRZ gestorALMATRZ;
    /**
     * The article dialog now on screen. DialogoLin and DialogoLin2 replace it, and
     * setOnSubmitListener dismisses it after handling its answer.
     */
    ArtiDialogFragment ArtiDialogo;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private Cliente oCliente;
    private Agente oAgente;
    private General oGeneral;
    /**
     * The article being worked on. llenalist, LineaArticulo and DialogoLin2 overwrite it;
     * RegrabaLinea, NuevaLinea and ActuExistencias read it, so it must still be the dialog's
     * article when the dialog answers.
     */
    private Articulo oArticulo;
    /**
     * Filled by leeArtEnv. Callers read its tara and tara variant only right after a true return.
     */
    private Articulo oArtEnv;
    private Articulo oReserva;
    private PedidosCab oPedidosCab;
    /**
     * Line loaded by LineaArticulo. setOnSubmitListener, RegrabaLinea and NuevaLinea take a
     * parameter of the same name that hides it, but SumaYaCan, AnulaLineaTeleventa and NoRepeArt
     * read this field.
     */
    private PedidosLin oPedidosLin;
    private ArtiDat oArtiDat;
    private TmpONE oTmpONE;
    private TabRenta oTabRenta;
    private Residuos oResiduos;
    /**
     * piXXRuta and piXXOrden are the route and visit order written into audit records, and stay 0
     * unless pcCliEnvio is "2" or "3". The piDeci fields are decimal counts from the general
     * settings. A piTabNego of 0 skips every SiNegociado check.
     */
    private int piXXOrden, piXXRuta, piDeciCan, piDeciPre, piDeciDto, piTabNego;
    /**
     * piPantawidth and piPantaheight are physical pixels. piTivCli is the VAT type from
     * gestorTMPIVAS.IniIVAS: -1 keeps each article's own type, and any other value replaces it on
     * inserted lines. piDE is the order's DE value, paired with the client code in most queries.
     */
    private int piPantawidth, piPantaheight, piTivCli, piDE;
    private float pfPantaDensity;
    private Button btCancelar, btnEstad, btnSinConsum;
    /**
     * The two scroll views that onScrollChanged keeps at the same position.
     */
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private ArtListAdapter adapter;
    private Menu myMenu;
    /**
     * customDialog is reused by AvisoChulo, customDialog2 by DialogoAvisoArt and customDialog3 by
     * dialogoAviso. Each call replaces the reference with a new dialog.
     */
    private Dialog customDialog = null;
    private Dialog customDialog2 = null;
    private Dialog customDialog3 = null;
    private Dialog ReservasDialgo = null;
    /**
     * Shared by the yes/no dialogs. DialogoReservas assigns it a callback that throws when lYesNo
     * is true. The Si and No buttons of DialogoAvisoArt and DialogoReservas post to it so their
     * nested Looper.loop ends.
     */
    private Handler handler = null;
    /**
     * Value of oGeneral.getSelCli(). "2" and "3" choose which route of the order header gives the
     * visit order; "2" also picks the route sent to the conditions screen.
     */
    private String pcCliEnvio;
    private String pcCli;
    /**
     * Scratch slot: makeTableRowWithText stores each new cell here and CargaCUERPO reads it back
     * right away.
     */
    private TextView recyclableTextView;
    /**
     * Code and presentation of the tapped row, passed from onClick to CargaDatosArticulo. onClick
     * clears them after use; LineaArticulo and setOnSubmitListener set them again before
     * GrabaCantidad and SumaYaCan read them.
     */
    private String pcArt;
    private String pcPress, pcDos;
    /**
     * Tag of the tapped row as text, which is the 1-based grid row number. PintarVista highlights
     * that row, and GrabaCantidad writes to fixed-table child pcFilaPulsada - 1.
     */
    private String pcFilaPulsada;
    /**
     * Cells are [grid row][day column from 1]. pcMatrizCaducidad holds "0" plain, "1" expired or
     * "2" near expiry, as PintarVista draws them; pcMatrizCaducidadCant holds the matching
     * formatted quantities that TestCaducados counts. Both are allocated once with piMaxCeldas
     * rows and reset on every body load.
     */
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;
    /**
     * Character at index 12 of oGeneral.getFun(). A value of "0" turns off lot handling in
     * RegrabaLinea and NuevaLinea, and the dialogs receive it too.
     */
    private String pcTipoTRZ;

    /**
     * Read from the ModFicha preference. When true, lines are looked up with QueLineaModi, the
     * duplicate check and the objectives list taps are skipped, and GrabaCantidad shows the
     * quantity it was given instead of reading back the stored total.
     */
    private boolean plFichaModifica; //TERMINAL DESBLOQUEADO PARA MODIFICAR FICHA
    /**
     * True when the current dialog was opened on a line that CargaTeleventa had just created. A
     * cancel, or NoRepeArt, then removes that line through AnulaLineaTeleventa.
     */
    private boolean plAltaLinea;
    /**
     * Set by LineaArticulo when gestorART reports an image for the article, and passed to the
     * dialogs.
     */
    private boolean plHayImg;
    /**
     * Lists returned by the notifications screen. They are sent back when setOnSubmitListener
     * relaunches it, and plContinuaWS is true when Lista_OP or Lista_DN has items.
     */
    ArrayList<EEOportunidades> Lista_OP;
    ArrayList<EEOportunidades> Lista_NT;
    ArrayList<EEOportunidades> Lista_DN;


    /**
     * These are the large-screen defaults, overridden in onCreateView for small screens.
     */
    //cuanto mide cada col de cabeceras y lineas
    //[0]=articulos [1]=la resta
    private int[] tabLinFijaWidths = {30, 7}; // [0] es el campo descripcion y [1] cantidad, cambiar longitud en funcion de pantalla y tamaño columnas
    private int[] scrollableColumnWidths = {30, 7};
    /**
     * Row and header heights in pixels, passed to TextView.setHeight. onCreateView sets them for
     * small screens and AjustarCeldas for wide, dense ones.
     */
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    /**
     * pcDDMM, pcAC and pcACcad have the same fixed length of 36 entries, all starting empty.
     *
     * Indexed by scroll column starting at 1, so index 0 is not used.
     */
    private final String[] pcDDMM = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    private final String[] pcAC = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    private final String[] pcACcad = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * ORDER BY clause added to the body query. It starts empty and the spinner always builds a
     * non-empty clause, so the first selection the spinner reports always differs from it and
     * triggers a load.
     */
    private String pcOrden = "";
    /**
     * Extra WHERE text from DialogoAcotaFicha. CargaCUERPO adds it straight after the last join
     * condition, with no separator added.
     */
    private String pcFiltro = "";
    private boolean plshServicioGPS = false;
    /**
     * When true, GrabaCantidad adds SumaYaCan's total for the article instead of the dialog
     * quantity. setOnSubmitListener clears it on each call and sets it from lExceDto only for
     * ReGrabar.
     */
    private boolean plSumaAuto = false;

    /**
     * The line's values before editing. DialogoLin stores them when it opens an existing line and
     * DialogoLin2 zeroes them; RegrabaLinea passes them to ActuExistencias beside the new values.
     * piSSpOrden is the spinner position read back by LeeParamShared.
     */
    String pcRecuAntes;
    float pdPreAntes, pdCanAntes, pdDtoAntes;
    int piUndAntes, piSSpOrden;
    /**
     * Spinner labels. Positions 0 to 7 match the cases of the spinner listener, so the two must
     * keep the same order.
     */
    private final String[] Orden = {"Codigo", "Descripcion", "Division", "Familia/SubFamilia", "Grupo", "Seccion", "Fabricante", "Marca"};
    private final ArrayList<String> ArrOrden = new ArrayList<>();
    private ArrayAdapter<String> OrdenAdapter;
    Spinner spOrdena;
    public TextView tvOrdena;
    //cabeceras fija y scroll
    //lineas de ficha fija y scroll
    TableLayout tabLinFija, tabCabFija, tabLinScroll, tabCabScroll;
    private LinearLayout lyPie;

    /**
     * Next grid row number. CargaCUERPO restarts it at 1 and uses it as the tag of both rows of a
     * pair, so after a load rows 1 to piNumFila - 1 exist; that is the range TestCaducados walks.
     */
    int piNumFila = 1;
    /**
     * Row capacity of the two caducity matrices. CargaCUERPO stops adding rows at 350 to stay
     * inside it.
     */
    private int piMaxCeldas = 350;
    /**
     * Gate for row taps. onClick acts only while it is true and sets it false afterwards.
     * PintarVista sets it true again, and plNoNego or plArtRepe reopen it at the end of onClick.
     */
    private boolean plSiDialog = true;
    /**
     * Read from the avisoficha preference. Once the objectives notice is accepted it is stored as
     * true, and llenalist is no longer run on its own.
     */
    private boolean plYaAviso = false;

    /**
     * Answer of the last yes/no dialog. Callers read it right after AvisoYN returns, and
     * DialogoReservas sets it too.
     */
    private boolean plResul = false;
    private boolean plCerrar = false;

    /**
     * plArtRepe is true when the tapped article is already on the order or the dialog could not be
     * opened; it reopens taps and routes LineaArticulo to NoRepeArt. plYaAvisoArt drives the Si
     * button of DialogoAvisoArt. plNoNego reopens taps after a not-negotiated warning.
     */
    private boolean plArtRepe = false;
    private boolean plYaAvisoArt = false;
    private boolean plNoNego = false;
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    /**
     * Entries for the objectives notice, rebuilt on every llenalist run and shown through
     * ArtListAdapter.
     */
    private final ArrayList<Articulo> lista_art = new ArrayList<>();
    private Objetivos objetivos;

    /**
     * Supplier of the order header. A non-blank value sets plNotaE, which switches the grid
     * header, body and sort clauses to the FICHACABN and FICHAGREN tables. CargaTeleventa and
     * DialogoLin2 test pcProvNota itself to read NEstCli instead of EstCli.
     */
    private String pcProvNota;
    private boolean plNotaE = false;

    /**
     * GPS helper created in NuevaLinea for audit records only when the sdGPS preference is on, and
     * stopped after each record.
     */
    public ServicioGPS ServGPS;

    /**
     * pcWSAgente is the agent's cVarWS text tested by TieneNotifica. plTieneWS is the tieneWS
     * preference. plContinuaWS is set by ReturnNoti and tells setOnSubmitListener to reopen the
     * notifications screen.
     */
    private String pcWSAgente;
    private boolean plTieneWS;
    private boolean plContinuaWS = false;

    /**
     * Receives the result of DialogoAcotaFicha; it is created in onCreateView and handed over in
     * consultaFiltrado.
     */
    public DialogoAcotaFicha.Acotaciones myListener;

    /*
        LISTENERS
     */

    ActivityResultLauncher<Intent> ReturnNoti = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Registered as a field initializer, so it exists before the fragment is created,
                // as the AndroidX result API requires. The callback handles the notifications
                // screen's answer. Results other than RESULT_OK are ignored, and an OK result must
                // carry cCodigo, iPres, iLoteProm, cAgruProm and the three lists.
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        String cArt, cPress, cAgProm;
                        int iLoteProm;
                        cArt = data.getExtras().get("cCodigo").toString();
                        cPress = data.getExtras().get("iPres").toString();
                        iLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                        cAgProm = data.getExtras().get("cAgruProm").toString();

                        Lista_OP = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_noti");
                        Lista_NT = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_NT");
                        Lista_DN = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_DN");


                        // Reset before testing, so a later answer with empty lists stops the
                        // relaunch that setOnSubmitListener would otherwise do.
                        plContinuaWS = false;

                        if (Lista_OP.size() > 0 || Lista_DN.size() > 0)
                            plContinuaWS = true;

                        // A blank grouping with lot 0 opens DialogoLin2 for the returned article
                        // and presentation. A lot number, or else a non-blank grouping, ends the
                        // activity and returns both values through Finaliza; the two branches send
                        // the same extras.
                        if (cAgProm.trim().equals("") && iLoteProm == 0) {
                            DialogoLin2("", "", 0, 0, cArt, Integer.parseInt(cPress));
                        } else if (iLoteProm != 0) {
                            Intent i = new Intent();
                            i.putExtra("iLoteProm", iLoteProm);
                            i.putExtra("cAgruProm", cAgProm);
                            Finaliza(i);
                        } else if (!cAgProm.trim().equals("")) {
                            Intent i = new Intent();
                            i.putExtra("iLoteProm", iLoteProm);
                            i.putExtra("cAgruProm", cAgProm);
                            Finaliza(i);
                        }
                    }
                }
            });

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Builds the fragment and copies the order key and the Modifica flag from the arguments into
     * the static fields that onCreateView reads. With null arguments nothing is copied, and the
     * static fields keep the values of an earlier call.
     */
    public static FrmFicha newInstance(Bundle arguments, final int index) {
        FrmFicha fragment = new FrmFicha();
        if (arguments != null) {
            fragment.setArguments(arguments);
            pcShPedido = arguments.getString("pedido");
            piShEjer = arguments.getInt("ejercicio");
            pcShSerie = arguments.getString("serie");
            piShCentro = arguments.getInt("centro");
            pcShEmisor = arguments.getString("emisor");
            pdShNumero = arguments.getFloat("numero");
            pcModi = arguments.getString("Modifica");
        }
        return fragment;
    }

    /**
     * Builds the screen and runs start-up in order: database, preferences, gestores, general
     * settings, agent, order, client. Each step runs only if the previous one worked, and a
     * failure shows an AvisoChulo naming the step. The grid loads through the spinner when the
     * saved position can be read, otherwise by a direct CargaFicha. Notifications, reservations,
     * the objectives notice and the unconsumed-articles button come last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.pantalla_ficha,container,false);
        lyPie= view.findViewById(R.id.lyPie);
        tvOrdena = view.findViewById(R.id.tvOrdena);
        spOrdena=view.findViewById(R.id.spOrdena);
        try{
            // The dropdown uses the platform's default item layout; the closed spinner uses
            // item_spficha.
            ArrOrden.addAll(Arrays.asList(Orden));

            OrdenAdapter=new ArrayAdapter<>(getActivity(),R.layout.item_spficha,ArrOrden);
            OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spOrdena.setAdapter(OrdenAdapter);
        }catch (Exception e){
            AvisoChulo("Gestión de ficha","Error cargando spinnerOrd","");
        }
        // OnOpenListener wraps the spinner. Its open and close callbacks switch the footer between
        // orange with "Ordenando" and green with "Ordena" through pintacolorTV.
        new OnOpenListener(spOrdena) {

            @Override
            public void onOpen() { pintacolorTV(true); }

            @Override
            public void onClose() { pintacolorTV(false);}
        };
        // Maps the chosen position to an ORDER BY clause. Every key other than code and
        // description ends with code and presentation, so rows with equal keys keep a fixed order.
        // plNotaE only changes which ficha table the code columns come from; position 1 sorts by
        // description alone.
        spOrdena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String cOrden="";
                switch(position){
                    //Codigo
                    case 0:
                        if(plNotaE){
                            cOrden="ORDER BY FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    //Descripcion
                    case 1:
                        cOrden="ORDER BY Articulos.fcArtDes";
                        break;
                    //Division
                    case 2:
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtDiv, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtDiv, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 3:
                        //Familia SubFamilia
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 4:
                        //Grupo
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtGru, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtGru, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 5:
                        //Seccion
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtSecc, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtSecc, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 6:
                        //Fabricante
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtFab, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtFab, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 7:
                        //Marca
                        if(plNotaE){
                            cOrden="ORDER BY Articulos.fiArtMar, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY Articulos.fiArtMar, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    default:
                        if(plNotaE){
                            cOrden="ORDER BY FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        }else {
                            cOrden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;

                }
                // Reloads only when the clause changed, so choosing the same order again does no
                // work. The position is saved after the reload so LeeParamShared can restore it
                // next time.
                if(!pcOrden.trim().equals(cOrden.trim())){
                    pcOrden=cOrden;
                    LimpiarFicha();
                    CargaFicha();
                    GrabaParamShared();
                }
                pintacolorTV(false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                pintacolorTV(false);

            }
        });

        // Called by DialogoAcotaFicha when it closes. The grid is rebuilt only for a valid result
        // whose text differs from the current filter; any exception during the rebuild is
        // swallowed.
        myListener = new DialogoAcotaFicha.Acotaciones() {
            @Override
            public void finDialogoCC(String cFiltro, boolean lValido) {
                try{
                    if(lValido && !pcFiltro.trim().equals(cFiltro.trim())){
                        pcFiltro=cFiltro;
                        LimpiarFicha();
                        CargaFicha();
                    }
                } catch (Exception ignored) {
                }
            }
        };

        btCancelar=view.findViewById(R.id.btnSalir);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Salida();
            }
        });
        btnEstad=view.findViewById(R.id.btnEstad);
        btnEstad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                consultaEstadisticas();
            }
        });
        // One shared wrap-content layout object set on every grid row.
        wrapWrapTableRowParams=new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // get screen dimensions
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Sizes are physical pixels, not dp; the density is kept separately in pfPantaDensity for
        // the text size and width rules.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float dpHeight = displayMetrics.heightPixels;
        float dpWidth = displayMetrics.widthPixels;
        pfPantaDensity=displayMetrics.density;

        piPantawidth = (int) dpWidth;
        piPantaheight = (int) dpHeight;
        // Small-screen defaults apply when either side is under 1000 px; for example a 720 x 1280
        // screen at density 2.0 gets 60 px rows. AjustarCeldas replaces the widths again once the
        // order is read.
        if(piPantawidth< 1000 || piPantaheight< 1000){
            if(pfPantaDensity>=2.0){
                fixedRowHeight = 60;
                fixedHeaderHeight =60;
            }else {
                fixedRowHeight = 40;
                fixedHeaderHeight =40;
            }
            tabLinFijaWidths = new int[]{35, 11};
            scrollableColumnWidths = new int[] { 35,11 };
        }
        sc1=view.findViewById(R.id.sc1);
        // Both scroll views report to this fragment, so a scroll on either side reaches
        // onScrollChanged.
        sc1.setScrollViewListener(this);
        sc2=view.findViewById(R.id.sc2);
        sc2.setScrollViewListener(this);
        tabCabFija = view.findViewById(R.id.table_headerf);
        tabCabScroll = view.findViewById(R.id.table_headers);
        tabLinFija = view.findViewById(R.id.fixed_column);
        tabLinScroll = view.findViewById(R.id.scrollable_part);
        if(AbrirBD()){
            leeParametros();
            CargaGestores();

            if(CargaGenerales()){
                pcCliEnvio=oGeneral.getSelCli();
                // Lot handling mode for this session, copied into every article dialog.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                if (CargaAgente()) {
                    /* oAgente cargado */
                    CargaTabRenta();

                    // Kept for TieneNotifica, which runs in onCreateOptionsMenu as well as below.
                    pcWSAgente=oAgente.getcVarWS();
                    // pcShEmisor goes through Integer.parseInt here, so it must hold digits;
                    // elsewhere StringToInteger turns bad text into 0.
                    if(leePedido(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero)){
                        // Widths are set only after the general settings are read, because the
                        // quantity column width adds oGeneral.getDeciCan().
                        AjustarCeldas();
                        pcCli=oPedidosCab.getCliente();
                        piDE=oPedidosCab.getDE();
                        pcProvNota=oPedidosCab.getProveedor();
                        if(!pcProvNota.trim().equals("")){
                            plNotaE=true;
                        }
                        // IniIVAS takes the order date and fiscal regime; its result replaces the
                        // article VAT type on inserted lines unless it is -1.
                        piTivCli=gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
                        pcDos=oPedidosCab.getDos();
                        piXXRuta=0;
                        piXXOrden=0;
                        // Route and visit order feed the audit records, and are filled only for
                        // these two settings; otherwise both stay 0.
                        if(pcCliEnvio.trim().equals("2")){
                            piXXRuta=oPedidosCab.getRutRepa();
                            piXXOrden=gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
                        }
                        if(pcCliEnvio.trim().equals("3")){
                            piXXRuta=oPedidosCab.getRutMov();
                            piXXOrden=gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
                        }
                        if(CargaCliente()){
                            /*Cliente cargado*/
                            CargaClasesCLI();
                            // For normal orders the negotiation table comes from the client. For
                            // supplier notes it comes from GestorNECli, and only when the client
                            // is linked; otherwise piTabNego keeps its earlier value, 0 on a fresh
                            // fragment.
                            if (pcProvNota.equals("")) {
                                piTabNego=oCliente.getTabNego();
                            } else {
                                // DE is zero-padded to three digits for GestorNECli, for example 5
                                // becomes 005.
                                int iesVinc=gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
                                if(iesVinc!=0){
                                    piTabNego= gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
                                }
                            }


                            // LeeParamShared returns false only when reading throws. On success
                            // setSelection leads the spinner listener to build the ordering and
                            // load the grid, so CargaFicha is called here only when the
                            // preferences could not be read.
                            if(LeeParamShared()){
                                spOrdena.setSelection(piSSpOrden);
                            } else {
                                if(!CargaFicha()){
                                    AvisoChulo("Gestión de ficha","Error Cargando datos ficha","");
                                }
                            }
                        }else{
                            AvisoChulo("Gestión de ficha","Error Carga cliente","");
                        }
                        // With notifications enabled the screen opens on its own (plAutomati
                        // true), and its answer comes back through ReturnNoti.
                        if(TieneNotifica()) {
                            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
                            iNoti.putExtra("pcShURL", pcShURL);
                            iNoti.putExtra("pcPantalla", "FrmFicha");
                            iNoti.putExtra("pcCliente", pcCli);
                            iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                            iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                            iNoti.putExtra("piEjercicio", piShEjer);
                            iNoti.putExtra("piDE", piDE);
                            iNoti.putExtra("piAge",oAgente.getCodigo());
                            iNoti.putExtra("plAutomati",true);
                            ReturnNoti.launch(iNoti);
                        }
                        // A non-blank text from TieneReservas is shown once, with a single Aceptar
                        // button.
                        String cMensReser= gestorART.TieneReservas(pcCli,piDE);
                        if(!cMensReser.trim().equals("")){
                            DialogoReservas("RESERVAS",cMensReser,"",false);
                        }

                    }else{
                        AvisoChulo("Gestión de ficha","Error leyendo pedido","");
                    }
                }else{
                    AvisoChulo("Gestión de ficha","Error Carga agente","");
                }
            }else{
                    AvisoChulo("Gestión de ficha","Error cargando generales","");
            }
        }else{
            AvisoChulo("Gestión de ficha","Imposible abrir BD","");
        }
        OcultaTeclado();
        // The objectives notice is skipped after it has been accepted, and when the fragment was
        // opened with Modifica equal to "1".
        if(!plYaAviso && !pcModi.equals("1")){
            llenalist();
        }
        btnSinConsum=view.findViewById(R.id.btnSinConsumirFicha);
        btnSinConsum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                consultaSinConsumir();
            }
        });
        // liDias is read from the characters at index 26 to 28 of cVarWS, and only when they are
        // numeric. The button can stay visible only when liDias is not 0 and the character at
        // index 25 is "1".
        int liDias=0;

        if(oAgente != null && MdShared.isNumerico(oAgente.getcVarWS().substring(26, 29),0)){
            liDias =StringToInteger(oAgente.getcVarWS().substring(26, 29));
        }
        // The button is hidden when neither statistics source has unconsumed articles
        if(liDias!=0 && oAgente.getcVarWS().substring(25, 26).trim().equals("1")) {
            if(!EstCli.artSinConsum(db, getActivity(), pcCli, piDE, liDias)
                    && !NEstCli.artSinConsum(db, getActivity(), pcCli, piDE, liDias)){
                btnSinConsum.setVisibility(View.GONE);
            }
        } else{
            btnSinConsum.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Lists the client's unmet type-3 objectives and today's notices in dialogoAviso. fiObjNivel
     * picks the range: 1 one article, 2 a family, 3 a brand, 4 a promotion lot, 5 a promotion
     * grouping, 6 an article class. An objective is met by positive statistics in its date range;
     * failing that, by earlier non-televenta sale order lines, by a kit, or by an article with the
     * same barcode when the objective's EAN flag is "1". Errors end the run with a toast.
     */
    private void llenalist() {
        try {
            piSize = 0;
            lista_objetivos.clear();
            lista_art.clear();

            Cursor c, cEstCli, cPedLin;
            String cAgenteProm = "";

            String cQuery, cArt = "";
            int iPres = 0;
            String cTexto = "";
            String cAno, cMes, cDia;
            int iNivel;

            // Pasar fecha al formato de la base de datos, para comparar
            String cFechaWork = oGeneral.getFecWork();

            // The work date DD/MM/YYYY is rearranged to YYYYMMDD so it compares as text with
            // fcObjFeFin.
            if (cFechaWork == null || cFechaWork.equals("")) {
                cFechaWork = cDia = "";
            } else {
                cDia = cFechaWork.substring(0, 2);
                cMes = cFechaWork.substring(3, 5);
                cAno = cFechaWork.substring(6, 10);
                cFechaWork = cAno + cMes + cDia;
                cDia = cFechaWork;
            }
            // Only type-3 objectives whose warning flag is not '0' and whose end date is not
            // before the work date.
            cQuery = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES " +
                    ", FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr, fcObjClaA " +
                    " FROM OBJETIVOS " +
                    " WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null) " +
                    " AND fcObjFeFin >= '" + cDia + "'";

            Cursor crTmp = db.rawQuery(cQuery, null);

            if (crTmp.moveToFirst()) {
                do {
                    // Si el objetivo es de marca la $iObjMar contendrá el codigo de la marca por lo tanto se buscan los articulos de dicha marca
                    // para mostrarlos en el combo de los artículos

                    int iLoteProm = 0; // variable para payar si pttenece a un lote o no y otra para pasar como parametro
                    // plCumplido belongs to the objective, not to one article. Once any article of
                    // the range meets it, later articles skip the checks, and the objective is not
                    // listed.
                    boolean plCumplido = false; // variable para controlar el cumplimiento.

                    iNivel = crTmp.getInt(9);

                    // Each level builds the query its inner loop walks: the brand's or the
                    // family's articles, the lot's name row, the grouping row, or the class
                    // members from VINCLASES. Level 1 builds none and takes its article from the
                    // objective row itself.
                    if (iNivel == 3) { // marca.
                        cQuery = " Select fcArtCodigo , fiArtPrese From ARTICULOS "
                                + "WHERE fiArtMar = " + crTmp.getInt(10);
                    }
                    if (iNivel == 2) {
                        cQuery = " Select  fcArtCodigo , fiArtPrese  "
                                + "From ARTICULOS WHERE fiArtFam = " + crTmp.getInt(11);
                    }

                    if (iNivel == 4) { // lote.
                        iLoteProm = crTmp.getInt(13);
                        cQuery = " Select  fcLPNom  "
                                + "From LOTESPROM WHERE fiLPNum = " + iLoteProm;
                    }
                    if (iNivel == 5) {	// Agrupación de promoción.
                        cAgenteProm = crTmp.getString(14);
                        cQuery = " Select  fcAgPAgrupacion  "
                                + "From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = '"
                                + cAgenteProm.trim() + "'";
                    }
                    if (iNivel == 6) { //  clas de articulos
                        String cClaA = crTmp.getString(15);
                        cQuery = " SELECT fcVClaCodigo , fiVClaMas " +
                                " FROM VINCLASES " +
                                " WHERE fcVClaTipo = 'ART' AND fcVClaClase = '" + MdShared.RPAD(cClaA, 8) + "'";
                    }

                    c = db.rawQuery(cQuery, null);

                    int iLin = 0;
                    // Level 1 enters even when c is empty. plContinuar and iTotal = 1 make it a
                    // single pass, so its only article is also the last one.
                    if (c.moveToNext() || iNivel == 1) {
                        int iTotal = c.getCount();
                        boolean plContinuar;

                        do {
                            plContinuar = false;
                            iLin++;
                            if (iNivel == 1) { // si es de un articulo , simple cogemos los datos.
                                cArt = crTmp.getString(1);
                                iPres = crTmp.getInt(2);
                                plContinuar = true;
                                iTotal = 1;
                            } else if (iNivel != 4 && iNivel != 5) { // se mira en todo el rango de articulos.
                                cArt = c.getString(0);
                                iPres = c.getInt(1);

                            }

                            String cQueryEst;
                            // Levels 4 and 5 look for an applied lot or grouping record of this
                            // client. The other levels look for positive statistics of the current
                            // article between the objective's start and end dates (columns 7 and
                            // 8).
                            if (iNivel == 4) {
                                cQueryEst = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = " + iLoteProm + " AND fcLPPCli = '" + pcCli + "' AND fiLPPDE = " + piDE + " AND fdLPPAplicado > 0 ";
                            } else if (iNivel == 5) {
                                cQueryEst = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = '" + cAgenteProm.trim() + "' AND fcAgAPCli = '" + pcCli + "' AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
                            } else {
                                cQueryEst = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArt + "' AND  fiEstPre = " + iPres + " AND fcEstFecha BETWEEN '" +
                                        crTmp.getString(7) + "' AND '" + crTmp.getString(8) + "' AND fcEstCli = '" + pcCli + "' AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                            }

                            cEstCli = db.rawQuery(cQueryEst, null);
                            if (cEstCli.moveToFirst()) plCumplido = true;

                            // Objectives whose fdObjPor is 100 or more never enter this block, so
                            // they are never listed.
                            if (!plCumplido && (!cEstCli.moveToFirst() && crTmp.getFloat(6) < 100)) { // si no hay estadisticas acumuladas para el articulos, miramos si lo encontramos entre los pedidos
                                String cQueryPed;
                                // The lot number sits at characters 3 to 8 of fcClaveLP,
                                // zero-padded, so lot 42 is matched as 000042. The line must be a
                                // '***' article whose characters 12 to 14 are above '000', on a
                                // sales document.
                                if (iNivel == 4) { // lotes de promo.
                                    cQueryPed = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                            " WHERE substr(L.fcClaveLP,3,6) = '" +
                                            String.format(Locale.getDefault(), "%06d", iLoteProm) +
                                            "' AND L.fcPed = C.fcPedido  AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                            " AND TRIM(L.fcTeleventa) = '0'  AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000' " +
                                            " AND C.fcTipoDoc = 'V' ";
                                } else if (iNivel == 5) { // agrupaciones de promoción.
                                    cQueryPed = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                            " WHERE  L.fcPed = C.fcPedido  AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                            " AND TRIM(L.fcTeleventa) = '0'  AND  L.fcClaveAP <> ''" +
                                            "  AND C.fcTipoDoc = 'V' ";
                                } else { // artículos.
                                    cQueryPed = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                            " WHERE L.fcArticulo = '" + cArt + "' AND L.fiPress = " + iPres +
                                            " AND L.fcPed = C.fcPedido  AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                            " AND TRIM(L.fcTeleventa) = '0'  AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                }

                                cPedLin = db.rawQuery(cQueryPed, null);
                                // For level 5 the grouping code is the first tab-separated field
                                // of fcClaveAP, so each returned line is compared. For the other
                                // levels any returned row means the objective is met.
                                if (cPedLin.moveToFirst()) { // si lo encontramos entre los pedidos, esta cumplido.
                                    if (iNivel == 5) {
                                        // Mirar si en el registro devuelto a partir de la consulta se encuentra el codigo de la agrupacion de promocion
                                        do {
                                            String strMain = cPedLin.getString(0);
                                            String cNumAP = strMain.split("\\\t")[0];

                                            if (cNumAP.trim().equals(cAgenteProm.trim()))
                                                plCumplido = true;

                                        } while(cPedLin.moveToNext());
                                    } else {
                                        plCumplido = true;
                                    }
                                }

                                if (!plCumplido) {    // Si lo encontramos , no comprobamos en los kits
                                    if (iNivel != 4 && iNivel != 5) { // si no se busca una agrupación o un lote, miramos si se encuentra articulo de un kit
                                        plCumplido = EstaEnUnKit(cArt,
                                                iPres,
                                                crTmp.getString(7),
                                                crTmp.getString(8),
                                                crTmp.getFloat(6));
                                    }

                                }

                                // Only article ranges are searched by barcode, and only when the
                                // objective's EAN column is "1".
                                if (crTmp.getString(12)!=null ) {
                                    if (iNivel != 4 && iNivel != 5) {         // se busca por el mismo EAN
                                        if (crTmp.getString(12).trim().equals("1")) {
                                            if (!plCumplido) {
                                                plCumplido = MismoEAN(cArt,
                                                        iPres,
                                                        crTmp.getString(7),
                                                        crTmp.getString(8),
                                                        crTmp.getFloat(6));
                                            }
                                        }
                                    }
                                }

                                if (!plCumplido) { // no cumplido: se añade a la lista del aviso.
                                    // An objective is added only on the last pass over its article
                                    // range (iTotal == iLin) and, except for level 5, only when the
                                    // order query returned no rows. For level 5, only a line of the
                                    // same agrupación keeps the objective out, through plCumplido.
                                    if (iTotal == iLin && (iNivel == 5 || !cPedLin.moveToFirst())) {
                                        piSize++;
                                        // The listed entry is the objective's own article and
                                        // presentation (columns 1 and 2), not the last article
                                        // walked. When no such article exists, non-level-1
                                        // objectives get a placeholder with code NOINFO and the
                                        // objective's description.
                                        oArticulo = gestorART.leeArti(crTmp.getString(1), crTmp.getInt(2));
                                        if (oArticulo != null) {
                                            oArticulo.setlSimple(true);
                                            lista_art.add(oArticulo);
                                        } else {
                                            if (iNivel != 1) {
                                                // Es una familia, una marca, un lote, una agrupación o una clase.
                                                oArticulo = new Articulo(0, "NOINFO", 0,
                                                        crTmp.getString(3), "", 0, 0, 0, 0, 0, 0, 0,
                                                        null, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                                        null, null, null, null, null,
                                                        null, null, null, null, null,
                                                        0.0f, 0.0f, 0, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                                        0.0f, 0.0f, 0.0f, null, null, null, null,
                                                        0.0f, null, null, 0, 0.0f,
                                                        null, null, 0, 0.0f,
                                                        null, null, 0, 0.0f,
                                                        null, null, 0, 0.0f,
                                                        null, null, 0, 0.0f,
                                                        null, null, 0, 0.0f, 0.0f,
                                                        null, null, null, null, null,
                                                        0.0f, null, 0.0f, null, 0.0f, null,
                                                        0.0f, null, 0.0f, null, 0.0f, null,
                                                        0, 0, 0, 0, 0, 0, 0);

                                                oArticulo.setlSimple(true);
                                                lista_art.add(oArticulo);
                                            }
                                        }

                                    }
                                }
                                cPedLin.close();
                            }
                            cEstCli.close();

                        } while (c.moveToNext() && !plContinuar); // repetir mientras haya artículos y no sea simple
                    }
                    c.close();

                } while (crTmp.moveToNext());
            }
            crTmp.close();

            // The adapter is built even with nothing listed; it is only shown when there are
            // notices or unmet objectives.
            adapter = new ArtListAdapter(getActivity(), lista_art, oCliente);

            // AVISOS.
            String cFecha = oPedidosCab.getFecha();
            // Order date DD/MM/YYYY rearranged to YYYYMMDD to match fcAviFecha.
            cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

            // Notices for all clients (blank fcAviCli) or for this client and DE, flagged '1',
            // dated on the order's exact date. Their texts are joined, each after a newline.
            String cQueryAvi = "SELECT fcAviTexto FROM AVISOS " +
                    " WHERE (TRIM(FCAVICLI) = ''  OR (FCAVICLI = '" + pcCli + "' and fiAviDE = " + piDE + ")) " +
                    "AND fcSiAviso = '1' AND fcAviFecha = '" + cFecha + "'";

            Cursor cr = db.rawQuery(cQueryAvi, null);
            if (cr.moveToFirst()) {
                do {
                    cTexto = cTexto + "\n" + cr.getString(0).trim();
                } while (cr.moveToNext());
            }
            cr.close();

            if (!cTexto.equals("") || piSize > 0)
                dialogoAviso("Avisos", cTexto, "", adapter);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "LLenalist() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Picks the description and quantity column widths, in percent of screen width, from width,
     * density and orientation. The quantity width adds the configured quantity decimals. For
     * example, 1080 x 2340 px at density 2.75 is wide, dense and portrait, giving {44, decimals +
     * 9}, so 11 with two decimals, and 100 px rows. Every branch gives both arrays the same
     * values.
     */
    private void AjustarCeldas() {

        if (piPantawidth > 1000) { //moviles grandes, tablets más grandes, algunos alta resolucion con calculo erroneo
            if (pfPantaDensity > 2) {
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                }

                // Only this branch changes the heights; the others keep the values set in
                // onCreateView.
                fixedRowHeight = 100;
                fixedHeaderHeight = 100;

            } else if (pfPantaDensity == 2) {
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                }
            } else if(pfPantaDensity<=1){
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 5}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 5}; // Descripción y Cantidad
                }
            }else {
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 7}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 7}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 8}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 8}; // Descripción y Cantidad
                }
            }
        } else { // pantalla pequeña tipica de moviles, en esta pantalla se muestra al ojo OK.
            if (pfPantaDensity > 1) {
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{34, oGeneral.getDeciCan() + 11}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{34, oGeneral.getDeciCan() + 11}; // Descripción y Cantidad
                }
            } else {
                if (piPantawidth > piPantaheight) {
                    // Configurar anchos de las columnas para ficha completa
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9}; // Descripción y Cantidad
                } else {
                    // Configurar anchos de las columnas para pantaña vertical
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 11}; // Descripción y Cantidad
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 11}; // Descripción y Cantidad
                }
            }
        }
    }

    /**
     * true while the spinner dropdown is open (orange footer, "Ordenando"); false restores the
     * green footer and "Ordena". Errors only show a toast.
     */
    private void pintacolorTV(boolean b) {
        try {
            if (b) {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
                tvOrdena.setText("Ordenando");
            } else {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
                tvOrdena.setText("Ordena");
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not run.
        setHasOptionsMenu(true);
    }

    /**
     * Reads the preferences again, because the visibility of item 0 depends on plTieneWS through
     * TieneNotifica. Item 0 of the ficha menu resource is shown only when TieneNotifica is true.
     * The three entries added below get ids 1 to 3 and are enabled by position after the inflated
     * items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.

        leeParametros();

        getActivity().setTitle("Ficha consumos");

        getActivity().getMenuInflater().inflate(R.menu.ficha, menu);

        menu.getItem(0).setVisible(false);
        if (TieneNotifica())
            menu.getItem(0).setVisible(true);

        // Add customs menu items
        menu.add(Menu.NONE, Estadisticas, Menu.NONE, "Estadisticas");
        menu.getItem(1).setEnabled(true);

        menu.add(Menu.NONE, Filtrado, Menu.NONE, "Filtrado");
        menu.getItem(2).setEnabled(true);

        menu.add(Menu.NONE, Condiciones, Menu.NONE, "Condiciones");
        menu.getItem(3).setEnabled(true);

        this.myMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Ids 1 to 3 open statistics, filter and conditions. The notifications item launches that
       // screen with plAutomati false, and its answer also goes through ReturnNoti.
       switch (item.getItemId()) {
            case Estadisticas:
                consultaEstadisticas();
                break;
            case Filtrado:
                consultaFiltrado();
                break;
            case Condiciones:
                consultaCondiciones();
                break;
            case R.id.action_notificaciones:

                Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);

                iNoti.putExtra("pcShURL", pcShURL);
                iNoti.putExtra("pcPantalla", "FrmFicha");
                iNoti.putExtra("pcCliente", pcCli);
                iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                iNoti.putExtra("piEjercicio", piShEjer);
                iNoti.putExtra("piDE", piDE);
                iNoti.putExtra("piAge", oAgente.getCodigo());
                iNoti.putExtra("plAutomati", false);

                ReturnNoti.launch(iNoti);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // region FILTRADO
    private void consultaFiltrado() {
        // The filter dialog gets the shared database and reports back through myListener.
        DialogoAcotaFicha cdd = new DialogoAcotaFicha(getActivity(), myListener);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.db = db;
        cdd.show();
    }
    // endregion

    // region ESTADISTICAS
    private void consultaEstadisticas() {
        // Opens FrmEstadisticas for the order's client. DOS is true when the order's getDos() is
        // "1", Pegar is always "0", and Prov carries the order's supplier.
        try
        {
            boolean lDos;

            Intent intent = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());
            lDos = oPedidosCab.getDos().trim().equals("1");
            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());
            intent.putExtras(bundle);

            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    // endregion

    // region ARTICULOS SIN CONSUMO
    private void consultaSinConsumir() {
        // Same bundle as consultaEstadisticas, sent to FrmArtSinConsumir.
        try
        {
            boolean lDos;

            Intent intent = new Intent(getActivity(), FrmArtSinConsumir.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());
            lDos = oPedidosCab.getDos().trim().equals("1");
            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());
            intent.putExtras(bundle);

            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    // endregion

    private  void consultaCondiciones() {
        // The route here depends only on "2": that value sends RutRepa, and every other value
        // sends RutMov.
        try{
            Intent intentC = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle bundleC = new Bundle();
            bundleC.putString("Cliente",pcCli );
            bundleC.putInt("DE", piDE);
            if(pcCliEnvio.trim().equals("2")){
                bundleC.putInt("Ruta", oPedidosCab.getRutRepa());
            }else{
                bundleC.putInt("Ruta", oPedidosCab.getRutMov());
            }
            intentC.putExtras(bundleC);
            startActivity(intentC);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a tap on either table into the article's code and presentation, then opens it. Fixed
     * rows have id 1 and scroll rows id 2, and both rows of a pair share the grid row number as
     * tag. A tap on a scroll row is therefore matched to the fixed row with the same tag, whose
     * cells 0 and 1 hold code and presentation.
     */
    @Override
    public void onClick(View v) {

        String cTag = "";
        if (plSiDialog) {
            if (v.getId() == 2) {
                for (int i = 0; i < this.tabLinScroll.getChildCount(); i++) {
                    View row = this.tabLinScroll.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;
                        break;
                    }
                }
                //recupera art
                for (int i = 0; i < this.tabLinFija.getChildCount(); i++) {
                    View row = this.tabLinFija.getChildAt(i);
                    //fila con el mismo tag
                    if (row.getTag().toString().equals(cTag)) {
                        //recorre columnas
                        for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                            //columna en si
                            TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 0) {
                                pcArt = txtCell.getText().toString();
                            }
                            if (ic == 1) {
                                pcPress = txtCell.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }

            } else {
                //recupera art
                for (int i = 0; i < this.tabLinFija.getChildCount(); i++) {
                    View row = this.tabLinFija.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;
                        //recorre columnas
                        for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                            //columna en si
                            TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 0) {
                                pcArt = txtCell.getText().toString();
                            }
                            if (ic == 1) {
                                pcPress = txtCell.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            // PintarVista highlights the tapped row and also sets plSiDialog to true; the
            // assignment after this block then closes the gate while the dialog is open.
            if (plSiDialog)
                PintarVista();
            // The values are cleared after use so the next tap does not reopen the previous
            // article.
            if (!pcArt.trim().equals("")) {
                CargaDatosArticulo(pcArt, pcPress);
                pcArt = "";
                pcPress = "";
            }

        }
        // Taps stay blocked until PintarVista runs again on the dialog's answer. plNoNego and
        // plArtRepe reopen them at once, because in those cases no dialog will answer.
        plSiDialog=false;
        if(plNoNego){
            plSiDialog=true;
            plNoNego=false;
        }

        if(plArtRepe){
            plSiDialog=true;
            plArtRepe=false;
        }
    }

    /**
     * Mirrors one view's position onto the other. The mirrored scrollTo fires this listener again
     * from the partner, but at the same position, so View.scrollTo reports no further change and
     * the echo stops.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        //sincroniza la posicion de las dos zonas con scroll
        if(scrollView == sc1) {
            sc2.scrollTo(x, y);
        }else if(scrollView == sc2){
            sc1.scrollTo(x, y);
        }
    }


    /**
     * Adds a saved quantity to TmpFicha for pcArt and pcPress, and shows the result in the HOY
     * cell of the tapped row. Example: HOY shows 5, the user saves 3 and plFichaModifica is false;
     * TmpFicha becomes 8, that total is read back, and the cell shows 8 with piDeciCan decimals.
     */
    private void GrabaCantidad(float dCan) {
        boolean lExiste=false;
        int iUltimoID = 0;

        Cursor c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + pcPress, new String[]{pcArt});
        if (c.moveToFirst()) {
            lExiste=true;
        }
        c.close();

        if(lExiste){
            //graba
            if(plSumaAuto){
                // In summing mode the amount added is SumaYaCan's total of the order lines for
                // this article, not the dialog quantity.
                dCan =  SumaYaCan();
            }

            String cQ = "UPDATE TmpFicha SET fdTmpFCan = fdTmpFCan + " +  FloatToString(dCan,piDeciCan ) + " WHERE  fcTmpFArt = ? AND fiTmpFPress = " + pcPress;
            db.execSQL(cQ, new Object[]{pcArt});

        }else{
            // A new row takes its id from MAX(fiTmpF_Ind), with all the unit breakdown columns at
            // 0.
            Cursor d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha" , null  );
            if (d.moveToFirst()) {
                iUltimoID = d.getInt(0);
                d.close();
            }

            //las cantidades de almacen, base, logistica, compra y consumo van a 0
            String cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) VALUES (" +  String.format(Locale.getDefault(),"%d", iUltimoID)   +  ",?," +  String.format(Locale.getDefault(),"%03d", StringToInteger(pcPress) ) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(dCan,piDeciCan ) + ")";

            //insertar
            db.execSQL(cComm1, new Object[]{pcArt});
        }

        // Outside modify mode the cell shows the stored total after the update; in modify mode it
        // shows the quantity passed in.
        if(!plFichaModifica){
            Cursor c2 = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + pcPress, new String[]{pcArt});
            if (c2.moveToFirst()) {
                dCan = c2.getFloat(0);
                c2.close();
            }
        }
        //pone hoy en la fila pulsada
        int s = tabLinFija.getChildCount();
        // Rows were added in tag order starting at 1, so the tapped row is child pcFilaPulsada -
        // 1, and child 3 of it is the HOY cell.
        for (int n = 0; n < s; ++n) {
            if (n == ( StringToInteger(pcFilaPulsada) - 1 )  ){
                TableRow row = (TableRow) tabLinFija.getChildAt(n);
                for (int j = 0; j < row.getChildCount(); ++j) {
                    if (j == 3) {
                        TextView txtHoy = (TextView) row.getChildAt(j);
                        txtHoy.setText(fFormataCan(dCan,4,piDeciCan));
                    }
                }
            }
        }

    }

    /**
     * Repaints every row. The tapped row gets the selected background in both tables. Other fixed
     * rows get the article background, with the HOY column marked. Other day cells take their
     * colour from pcMatrizCaducidad, shifted by one because matrix columns start at 1. It also
     * reopens taps by setting plSiDialog.
     */
    private void PintarVista() {
        plSiDialog=true;
        //no guarda id sino numero de fila
        int iFilaPulsada = 0;
        if(pcFilaPulsada != null){
            if(!pcFilaPulsada.trim().equals("")){
                // A null or blank pcFilaPulsada gives 0, which matches no row because tags start
                // at 1, so nothing is highlighted.
                iFilaPulsada=Integer.valueOf(pcFilaPulsada);
            }
        }

        //recorre filas fijas
        for (int i = 0; i < this.tabLinFija.getChildCount(); i++) {
            View row = this.tabLinFija.getChildAt(i);
            // Fixed-row tags are compared through their text and scroll-row tags are cast to
            // Integer; both were set from the int piNumFila.
            if(Integer.valueOf(row.getTag().toString()) == iFilaPulsada){ //fila pulsada
                //pinta en diferente color
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                }

            }else{
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                    //HOY
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    if(ic == 3){
                        txtCell.setBackgroundResource(R.drawable.celda_hoy);
                    }else {
                        txtCell.setBackgroundResource(R.drawable.celda_articulo);
                    }
                }
            }
        }

        //recorre filas con scroll
        for (int i = 0; i < this.tabLinScroll.getChildCount(); i++) {
            View row = this.tabLinScroll.getChildAt(i);
            int iTag = (Integer) row.getTag();
            if(iTag == iFilaPulsada){ //fila pulsada
                //pinta en diferente color
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                }

            }else{
                //recorre columnas
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCell.setBackgroundResource(R.drawable.celda_articulo);
                    String cAux;
                    cAux = pcMatrizCaducidad[iTag][ic + 1];
                    if (cAux.equals("1")) {
                        //caducado
                        txtCell.setBackgroundResource(R.drawable.celda_articulocad);
                    }
                    if (cAux.equals("2")) {
                        //casicaducado
                        txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);

                    }
                }
            }


        }

    }

    /**
     * Builds the fixed header, then the day header, then the body, each only if the previous step
     * returned true. TestCaducados needs the matrices the body has just filled, and PintarVista
     * must follow it to draw the cleaned marks.
     */
    private boolean CargaFicha(){
        boolean lRes;
        if (!CargaCABFIJA() )
        {	lRes = false;
        } else{
            if (!CargaCABSCROLL()){
                lRes = false;
            }else{
                if (!CargaCUERPO()  ) {
                    lRes = false;
                } else {
                    lRes = true;
                    TestCaducados();
                    PintarVista();
                }

            }
        }

        return lRes;
    }

    /**
     * Cleans each row's expiry marks, walking columns 1 to 25 from the newest day. m counts cells
     * that hold a quantity. If the first marked cell with a quantity is the row's first quantity,
     * the whole row becomes "1". If it is the second, that cell becomes "2" and every later column
     * is cleared. Example: quantities in columns 1, 2 and 3 with column 2 marked: m is 2 there, so
     * column 2 turns "2" and columns 3 to 25 turn "0". Marked cells past the second quantity are
     * set to "0" and the walk goes on.
     */
    private void TestCaducados() {

        for (int i = 1; i < this.piNumFila; ++i) {

            String c;
            int m = 0;
            int segundacolumna = 0;
            boolean lPrimeraMarcada = false;
            boolean lSegundaMarcada = false;
            for (int j = 1; j < 26; ++j)
            {
                //cantidad
                c = pcMatrizCaducidadCant[i][j];
                if (!c.trim().equals("") && !c.trim().equals("0")) {
                        m = m + 1;

                    //columna con cantidad marcada como caducada
                    if (pcMatrizCaducidad[i][j].equals("1")) {
                        if (m == 1) {
                            lPrimeraMarcada = true;
                        }
                        if (m == 2) {

                            pcMatrizCaducidad[i][j] = "2";
                            segundacolumna = j + 1;
                            lSegundaMarcada = true;
                        }
                        if (m > 2) {
                                pcMatrizCaducidad[i][j] = "0";
                        }
                    }
                    if (lPrimeraMarcada || lSegundaMarcada) {
                        break;
                    }
                }
            }
            int k;
                if(lPrimeraMarcada) {
                    //toda la fila caducada
                    for (k = 1; k < 26; ++k) {
                        pcMatrizCaducidad[i][k] = "1";

                    }
                }

            if (lSegundaMarcada) {
                //a partir de la segunda columna sin marca
                for (k = segundacolumna; k < 26; ++k) {
                    pcMatrizCaducidad[i][k] = "0";
                }
            }
        }
    }

    /**
     * Empties all four tables; callers then run CargaFicha to fill them again.
     */
    private void LimpiarFicha() {
        tabCabFija.removeAllViews();
        tabCabScroll.removeAllViews();
        tabLinFija.removeAllViews();
        tabLinScroll.removeAllViews();
    }

    /**
     * Header of the fixed table. Cod, Press and HOY take the narrow width and Articulo the wide
     * one. HOY is built as an HS cell, so it is right-aligned like the day headers.
     */
    private boolean  CargaCABFIJA() {
        boolean lRes = true;
        try{
            TableRow row = new TableRow( getActivity());
            row.setLayoutParams(wrapWrapTableRowParams);
            row.setGravity(Gravity.CENTER);
            row.addView(makeTableRowWithText("HF",0,"Cod",tabLinFijaWidths[1],fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF",0,"Press",tabLinFijaWidths[1],fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF",0,"Articulo",tabLinFijaWidths[0],fixedHeaderHeight));
            row.addView(makeTableRowWithText("HS",0,"HOY",tabLinFijaWidths[1],fixedHeaderHeight));
            row.setBackgroundResource(R.drawable.celda_cabecera);
            this.tabCabFija.addView(row);
        } catch (Exception e) {
            Toast.makeText( getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;

    }

    /**
     * Day header: one cell per date in the client's ficha header table, newest first, shown as
     * DD/MM from the stored YYYYMMDD. pcDDMM[n] keeps the full date of column n, and CargaCUERPO
     * matches each quantity to a column through it.
     */
    private boolean  CargaCABSCROLL(){

        boolean lRes = true;

        try{
            String cQuery;
            String[] aArgs;
            int iNum = 1;
            TableRow rows = new TableRow( getActivity());
            rows.setLayoutParams(wrapWrapTableRowParams);
            rows.setGravity(Gravity.CENTER);
            if(plNotaE){
                // For supplier notes the header also filters on pcProvNota. DE is zero-padded to
                // three digits in the SQL text.
                cQuery = "SELECT fcChacNDia FROM FICHACABN  WHERE FICHACABN.fcChacNCli = ?  AND FICHACABN.fiChacNDE = " + String.format(Locale.getDefault(),"%03d", piDE)  + " AND FICHACABN.fcChacNProv = ?  ORDER BY FICHACABN.fcChacNDia DESC";
                aArgs = new String[]{pcCli, pcProvNota};
            }else{
                cQuery="SELECT fcChacDia FROM FichaCab WHERE FichaCab.fcChacCli = ? AND FichaCab.fiChacDE = " +   String.format(Locale.getDefault(),"%03d", piDE)  + " ORDER BY FichaCab.fcChacDia DESC";
                aArgs = new String[]{pcCli};
            }

            Cursor rdr = db.rawQuery(cQuery,aArgs);
            if (rdr.moveToFirst()) {
                do
                {
                    //fecha AAAAMMDD a DD/MM
                    String cPeriodo = rdr.getString(0);
                    String cPeriodo1 = cPeriodo.substring(6, 8) + "/" + cPeriodo.substring(4, 6);
                    rows.addView(makeTableRowWithText("HS",0,cPeriodo1,tabLinFijaWidths[1],fixedHeaderHeight));
                    this.pcDDMM[iNum]=rdr.getString(0);
                    iNum = iNum + 1;
                }while(rdr.moveToNext());
            }

            // With k dates the padding loop adds 24 - k blank cells, so the header has 24 cells,
            // the same as each body row, whenever k is at most 24.
            rdr.close();

            // Paso las filas que faltan
            for (int i = iNum+1; i < 26; i++) {
                rows.addView(makeTableRowWithText("HS", 0, "", tabLinFijaWidths[1], fixedHeaderHeight));
                this.pcDDMM[iNum]="";
            }


            rows.setBackgroundResource(R.drawable.celda_cabecera);
            rows.setPadding(2,0,0,0);
            this.tabCabScroll.addView(rows);
        } catch (Exception e) {
            Toast.makeText( getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;

    }

    /**
     * Builds one fixed row and one day row for each new article and presentation pair in the
     * client's ficha, in pcOrden order and limited by pcFiltro. Returns false, after a toast, on
     * any error.
     */
    private boolean CargaCUERPO(){
        String  cQuery;
        String[] aParam;
        Cursor Consulta;
        TableRow rowL;


        int i = 0;
        int iT = 0;


        int iPress = 0;
        String cCan = "";  //Hoy
        Cursor ConsultaArticulos;
        String cArt = "";
        String cDes = "";
        float fYaCan = 0;
        float fYaAC = 0;


        int iUltimoID = 0;

        try {

            // Row 0 of the matrices is never filled, because grid rows are numbered from 1.
            piNumFila = 1; //Esta primera fila es de Cabeceras

            //Inicializar matrices Dias
            if (pcMatrizCaducidad==null){
                // The matrices are allocated on the first load only and reused afterwards.
                pcMatrizCaducidad = new String[piMaxCeldas][26];
            }
            if (pcMatrizCaducidadCant==null){
                pcMatrizCaducidadCant = new String[piMaxCeldas][26];
            }

            // Every load resets all cells to "0" and then empties TmpFichArti. That table collects
            // the pairs already drawn, so the query's several date rows per pair give one grid
            // line.
            for(iT = 0;iT < piMaxCeldas; iT++) {
                for(i = 0;i < 26; i++) {
                    pcMatrizCaducidad[iT][i] = "0";
                    pcMatrizCaducidadCant[iT][i] = "0";
                }
            }


            //Borro datos tmp
            db.execSQL("DELETE FROM TmpFichArti");

            rowL = new TableRow(getActivity());

            if (plNotaE){
                cQuery = "SELECT FICHAGREN.fcChagNCli, FICHAGREN.fiChagNDE, FICHAGREN.fcChagNDia,  FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress, FICHAGREN.fdChagNAC,  Articulos.fcArtDes, Articulos.fcArtRes, FICHAGREN.fdChagNACD "
                        + " FROM FICHAGREN, Articulos "
                        + " WHERE FICHAGREN.fcChagNCli = ? "
                        + " AND FICHAGREN.fiChagNDE = " + String.format(Locale.getDefault(),"%03d",piDE)
                        + " AND FICHAGREN.fcChagNArt = Articulos.fcArtCodigo "
                        + " AND FICHAGREN.fiChagNPress = Articulos.fiArtPrese "
                        + " AND FICHAGREN.fcChagNProv = ?";
                aParam = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};

            }else {
                cQuery = "SELECT FichaGre.fcChagCli, FichaGre.fiChagDE, FichaGre.fcChagDia,  FichaGre.fcChagArt, FichaGre.fiChagPress,FichaGre.fdChagAC,  Articulos.fcArtDes, Articulos.fcArtRes, FichaGRE.fdChagACD "
                        + " FROM FichaGre, Articulos "
                        + " WHERE FichaGre.fcChagCli = ? "
                        + " AND FichaGre.fiChagDE = " + String.format(Locale.getDefault(),"%03d",piDE)
                        + " AND FichaGre.fcChagArt = Articulos.fcArtCodigo "
                        + "AND FichaGre.fiChagPress = Articulos.fiArtPrese ";
                aParam = new String[]{String.valueOf(pcCli)};
            }
            // Filter and order are plain text added to the query. pcOrden is replaced by the
            // code-and-presentation default only when it is null.
            if (pcFiltro != null) {
                cQuery = cQuery + pcFiltro;
            }
            if (pcOrden==null){
                if (plNotaE) {
                    pcOrden = "ORDER BY FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress";
                }else{
                    pcOrden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
                }
            }
            cQuery = cQuery + pcOrden;

            Consulta = db.rawQuery(cQuery,aParam);
            if (Consulta.moveToFirst()) {

                do {

                    cArt    = Consulta.getString(3);
                    iPress  = Consulta.getInt(4);
                    cDes    = Consulta.getString(6);
                    boolean lYaExiste = false;

                    cQuery = "SELECT tmpFichArti.fiTmpA_Ind " +
                            "FROM TmpFichArti " +
                            "WHERE tmpFichArti.fcTmpAArt = ? " +
                            "AND tmpFichArti.fiTmpAPress = " +String.format(Locale.getDefault(),"%03d", iPress);
                    Cursor ConsultaLibres = db.rawQuery(cQuery, new String[]{String.valueOf(cArt)});

                    if (ConsultaLibres.moveToFirst()) {
                        lYaExiste = true;
                    }
                    ConsultaLibres.close();

                    if (!lYaExiste) {
                        //Leer MAX ID para insertar
                        iUltimoID = 1;
                        // The initial value 1 is kept only if the MAX query returns no row.
                        String cComando = "SELECT MAX(fiTmpA_Ind) FROM TmpFichArti";
                        ConsultaLibres = db.rawQuery(cComando, null);
                        if (ConsultaLibres.moveToFirst()) {
                            iUltimoID = ConsultaLibres.getInt(0);
                            ConsultaLibres.close();
                        }

                        cComando = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress) VALUES (" + String.format(Locale.getDefault(), "%d", iUltimoID) + ",?," + String.format(Locale.getDefault(),"%03d", iPress) + ")";

                        db.execSQL(cComando, new Object[]{String.valueOf(cArt)});

                        rowL = new TableRow(getActivity());
                        rowL.setClickable(true);
                        rowL.setOnClickListener(this);
                        // Id 1 marks a fixed row for onClick. Both rows of the pair get the same
                        // tag, piNumFila.
                        rowL.setId(1);
                        rowL.setTag(piNumFila);

                        rowL.setLayoutParams(wrapWrapTableRowParams);
                        rowL.setGravity(Gravity.CENTER);

                        recyclableTextView = makeTableRowWithText("CF",0,cArt,scrollableColumnWidths[1],fixedRowHeight);
                        rowL.addView(recyclableTextView);

                        recyclableTextView = makeTableRowWithText("CF",0,String.format(Locale.getDefault(),"%d",iPress),scrollableColumnWidths[1],fixedRowHeight);
                        rowL.addView(recyclableTextView);

                        recyclableTextView = makeTableRowWithText("CF",0,cDes,scrollableColumnWidths[0],fixedRowHeight);
                        rowL.addView(recyclableTextView);

                        cCan = "";
                        // CantidadYA first refreshes TmpFicha with the quantity already in the
                        // order, and the value is then read back. A total of 0 leaves the HOY cell
                        // empty.
                        CantidadYA(cArt,iPress);
                        ConsultaArticulos = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + String.format(Locale.getDefault(),"%03d",iPress), new String[]{String.valueOf(cArt)});
                        if (ConsultaArticulos.moveToFirst()) {
                            fYaCan = ConsultaArticulos.getFloat(0);
                            if (fYaCan!=0) {
                                cCan = fFormataCan(fYaCan, 4, piDeciCan);
                            }
                            ConsultaArticulos.close();

                        }

                        recyclableTextView = makeTableRowWithText("CS",4,cCan,scrollableColumnWidths[1],fixedRowHeight);
                        rowL.addView(recyclableTextView);

                        rowL.setBackgroundResource(R.drawable.celda_articulo);
                        tabLinFija.addView(rowL);

                        //************** LINEA Inferior ***********************************

                        rowL = new TableRow(getActivity());

                        rowL.setClickable(true);
                        rowL.setOnClickListener(this);
                        rowL.setId(2);
                        rowL.setTag(piNumFila);
                        rowL.setLayoutParams(wrapWrapTableRowParams);
                        rowL.setGravity(Gravity.CENTER);

                        // pcAC holds this row's day texts and pcACcad their expiry types. Both are
                        // reset before each article so values do not carry over.
                        for(i = 0;i < 26; i++) {
                            pcAC[i] = "";
                            pcACcad[i] = "0";
                        }

                        // AQUI VOY A COMPROBAR SI ES UNA NOTA DE ENTREGA Y USAR UNA U OTRA tabla
                        if (plNotaE) {
                            cQuery = "SELECT FICHAGREN.fcChagNDia, FICHAGREN.fdChagNAC, FICHAGREN.fcChagNTipCad,  FICHAGREN.fdChagNACD "
                                    + " FROM FICHAGREN "
                                    + " WHERE FICHAGREN.fcChagNCli = ? "
                                    + "AND FICHAGREN.fiChagNDE = " + String.format(Locale.getDefault(),"%03d",piDE)
                                    + " AND FICHAGREN.fcChagNArt = ? "
                                    + " AND FICHAGREN.fiChagNPress = " + String.format(Locale.getDefault(),"%03d",iPress)
                                    + " ORDER BY FICHAGREN.fcChagNDia  DESC";

                        } else {
                            cQuery = "SELECT FichaGre.fcChagDia, FichaGre.fdChagAC, FichaGRE.fcChagTipCad,  FichaGRE.fdChagACD "
                                    + " FROM FichaGRE "
                                    + " WHERE FichaGre.fcChagCli = ? "
                                    + "AND FichaGre.fiChagDE = " + String.format(Locale.getDefault(),"%03d",piDE)
                                    + " AND FichaGre.fcChagArt = ? "
                                    + " AND FichaGre.fiChagPress = " + String.format(Locale.getDefault(),"%03d",iPress)
                                    + " ORDER BY FichaGre.fcChagDia  DESC";
                        }

                        ConsultaArticulos = db.rawQuery(cQuery,new String[]{String.valueOf(pcCli), String.valueOf(cArt)});
                        if (ConsultaArticulos.moveToFirst()) { // No está vacío
                            do {
                                //Aqui se rellena matriz
                                String cDDMM  = ConsultaArticulos.getString(0);
                                // A cell shows AC plus ACD for that date, formatted with four
                                // integer digits and piDeciCan decimals.
                                String cCaduca = ConsultaArticulos.getString(2);
                                //CANT
                                fYaAC = ConsultaArticulos.getFloat(1)+ConsultaArticulos.getFloat(3);
                                cCan = fFormataCan(fYaAC,4,piDeciCan);

                                // Each date goes to the column whose pcDDMM date matches. A date
                                // with no header column is dropped, and only non-"0" expiry types
                                // are written into the matrix.
                                for(i = 1; i < 26; i++) {
                                    String cAc = pcDDMM[i].trim();
                                    if (cAc.equals(cDDMM)){
                                        pcAC[i] = cCan;
                                        pcACcad[i] = cCaduca;  //Voy a utilizar la matriz Tipo de Caducado para poner el color de fondo
                                        pcMatrizCaducidadCant[piNumFila][i] = cCan;
                                        if (!cCaduca.equals("0")) {
                                            pcMatrizCaducidad[piNumFila][i] = cCaduca; //Matriz CADUCIDAD. Filas= Articulos reg Columnas = Caducidades
                                        }
                                        break;
                                    }
                                }
                            } while (ConsultaArticulos.moveToNext()); //Aqui se rellena matriz
                        }

                        // Cells 1 to 24 follow, matching the 24 header cells. Empty and filled
                        // cells differ only in text, and both pass the expiry type as iPriCol so
                        // the background shows it.
                        ConsultaArticulos.close(); //cierro ConsultaArticulos


                        //Hasta aqui itero todos los dias ya miro matriz y escribo ó color

                        for(i = 1; i < 25;i++) {
                            if(pcAC[i].trim().equals("")){
                                recyclableTextView = makeTableRowWithText("CS",Integer.valueOf(pcACcad[i]),"",scrollableColumnWidths[1],fixedHeaderHeight);
                                rowL.addView(recyclableTextView);

                            }else{
                                recyclableTextView = makeTableRowWithText("CS",Integer.valueOf(pcACcad[i]),pcAC[i],scrollableColumnWidths[1],fixedHeaderHeight);
                                rowL.addView(recyclableTextView);
                            }
                        }

                        rowL.setBackgroundResource(R.drawable.celda_articulo);
                        tabLinScroll.addView(rowL);

                        // At 350 rows the cursor jumps to its last row, so the do/while ends after
                        // this pass. This keeps piNumFila inside the piMaxCeldas rows of the
                        // matrices.
                        piNumFila++;
                        if (piNumFila ==  350){
                            Consulta.moveToLast();
                            Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                        }
                    }

                } while(Consulta.moveToNext());
            } //Consulta Fichagre


            Consulta.close(); //* cierro consulta

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

        return true;

    }

    /**
     * Creates one cell. cTip is HF for fixed headers, HS for day headers and HOY, CF for fixed
     * cells, and CS for day and HOY cells. Headers get white text and cells dark grey. Width is
     * widthInPercentOfScreenWidth plus a type and density adjustment, taken as a percent of
     * piPantawidth. Example: portrait at density 3, a CF cell of 11 percent on a 1080 px screen
     * gets (11 + 0) * 1080 / 100 = 118 px.
     */
    public TextView makeTableRowWithText(String cTip, int iPriCol, String text, int widthInPercentOfScreenWidth, int fixedHeightInPixels) {

        recyclableTextView = new TextView(getActivity());
        recyclableTextView.setText(text);

        if (cTip.trim().equals("HF") || cTip.trim().equals("HS")){
            recyclableTextView.setTextColor(getResources().getColor(R.color.white));
        }else {
            recyclableTextView.setTextColor(getResources().getColor(R.color.gris_oscuro));
        }

        // Text size comes from screen width, then density, then cell type. Narrow screens use
        // sizes 9 to 15, wider ones 10 to 20.
        if (piPantawidth < 1000) {

            if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    }else {
                        recyclableTextView.setTextSize(10);
                    }
                } else if (pfPantaDensity > 3) {
                    recyclableTextView.setTextSize((9));
                } else {
                    // Fixed-table text is 15 instead of 12 when FrmStart.cshLicencia is CES.
                    if (FrmStart.cshLicencia.trim().equals("CES")){
                        recyclableTextView.setTextSize((15));
                    }else {
                        recyclableTextView.setTextSize((12));
                    }
                }
            } else {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    }else {
                        recyclableTextView.setTextSize(10);
                    }
                } else if (pfPantaDensity > 3) {
                    recyclableTextView.setTextSize((10));
                } else {
                    recyclableTextView.setTextSize((12));
                }
            }
        }else { //ANCHURA >= 1000
            if (pfPantaDensity > 2) {
                if (cTip.trim().equals("CF")) {
                    recyclableTextView.setTextSize((14));
                }else {
                    recyclableTextView.setTextSize((14));
                }
            } else {
                if (cTip.trim().equals("CF")) {
                    if (pfPantaDensity < 2) {
                        if (pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        }else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize((12));
                        }
                    }
                }else {
                    if (pfPantaDensity < 2) {
                            if (pfPantaDensity <= 1.5) {
                                recyclableTextView.setTextSize(14);
                            }else {
                                recyclableTextView.setTextSize(10);
                            }
                    }else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize((12));
                        }
                    }
                }
            }
        }

        // Portrait widens the cells and landscape narrows them, by amounts that depend on density
        // and on whether the cell belongs to the fixed table.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (pfPantaDensity > 2.0) {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 0) * piPantawidth) / 100);
                } else {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 2) * piPantawidth) / 100);
                }
            } else {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 10) * piPantawidth) / 100);
                } else {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 0) * piPantawidth) / 100);
                }
            }
        }else {
            if (pfPantaDensity > 2.0) {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth - 5) * piPantawidth) / 100);
                } else {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth - 1) * piPantawidth) / 100);
                }
            } else {
                // A 1024 x 600 landscape screen at density 1 gets its own adjustments, with day
                // headers and day cells widened by different amounts.
                if (piPantawidth == 1024 && piPantaheight == 600 && pfPantaDensity == 1) {
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                        recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 0) * piPantawidth) / 100);
                    } else {
                        if (cTip.trim().equals("HS")){
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 1) * piPantawidth) / 100); //Cabeceras
                        }else{
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 2) * piPantawidth) / 100);
                        }
                    }
                }else {
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                        recyclableTextView.setWidth(((widthInPercentOfScreenWidth - 10) * piPantawidth) / 100);
                    } else {
                        recyclableTextView.setWidth(((widthInPercentOfScreenWidth - 2) * piPantawidth) / 100);
                    }

                }

            }
        }

        recyclableTextView.setHeight(fixedHeightInPixels);

        if (cTip.trim().equals("HS") ||	cTip.trim().equals("CS")){
            recyclableTextView.setGravity(Gravity.RIGHT);
        }

        if (cTip.trim().equals("HS") ||	cTip.trim().equals("HF")){
            recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);
        }

        if (cTip.trim().equals("CF") ||	cTip.trim().equals("CS")){
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);
        }

        // Backgrounds are applied in order: the type drawable first, then red for a negative
        // number, then the iPriCol drawable, which replaces red: 1 expired, 2 near expiry, 4
        // today. StringToFloat reads "-3,00" as -3, while blank or non-numeric text gives 0 and
        // stays uncoloured.
        if (StringToFloat(text)<0) {
            recyclableTextView.setBackgroundColor(Color.RED);
        }
        if (iPriCol==1){
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        if (iPriCol==2){
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocasicad);
        }
        if (iPriCol==4){
            recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
        }

        return recyclableTextView;
    }

    // Busca la linea del articulo en el pedido; si no existe, la carga desde televenta
    private void CargaDatosArticulo(String cArti, String cPress) {

        // Modify mode looks lines up with QueLineaModi instead of QueLinea; otherwise both paths
        // are the same. When no line exists, CargaTeleventa first creates one from the client's
        // sales history and plAltaLinea records that, so a cancel can remove it.
        int iLinea = 0;
        if (!plFichaModifica) {
            try {
                iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    // The lookup is repeated after CargaTeleventa. If it still returns 0, no line
                    // is shown, plAltaLinea stays true and plArtRepe reopens later taps.
                    iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0)
                        LineaArticulo(iLinea);
                    else
                        plArtRepe = true;
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
            }
        } else {
            try {
                iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0) {
                        LineaArticulo(iLinea);
                    } else {
                        plArtRepe = true;
                    }
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
            }
        }

    }

    /**
     * Opens the dialog on an existing order line. It reads the line and its article, notes whether
     * the article has an image, and runs the negotiation check only when piTabNego is not 0. The
     * duplicate check runs only outside modify mode. ComprobarArt counts only lines with
     * fcTeleventa '0', so a line that CargaTeleventa has just created is not treated as a repeat.
     */
    private void LineaArticulo(int iLinea) {
        boolean lValido = true;

        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea, 0);
        if (oPedidosLin != null) {
            oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), true);
            if (oArticulo != null) {
                pcArt = oArticulo.getCodigo();
                pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                if (gestorART.TieneIMG(pcArt, pcPress)) {
                    plHayImg = true;
                }
                if (piTabNego != 0) {
                    lValido = SiNegociado(pcArt, pcPress);
                }
                if (lValido) {
                    if (!plFichaModifica) {
                        ComprobarArt(oPedidosLin.getPed());
                    }
                    if (!plArtRepe) {
                        DialogoLin(oPedidosLin.getTeleventa(), "1", iLinea, 0);
                    } else {
                        NoRepeArt();
                    }
                } else {
                    AvisoChulo("Comprobando articulo", "Articulo no negociado", "");
                    // No dialog follows, so plNoNego makes onClick reopen taps.
                    plNoNego = true;
                }
            } else {
                AvisoChulo("Leyendo articulo pedido", "Objeto Art\u00edculo err\u00f3neo", "");
            }
        } else {
            AvisoChulo("Leyendo linea pedido", "Objeto Linea err\u00f3neo", "");
        }
    }

    /**
     * Handles the article dialog's answer. Grabar inserts a new line and rebuilds the whole grid.
     * ReGrabar rewrites the line, then only updates the HOY cell and the colours. Cancelar removes
     * the line that CargaTeleventa created for this tap, if there is one. In every case the
     * pending lots are cleared, the dialog is dismissed, and notifications may be reopened.
     */
    @Override
    public void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {

        plSumaAuto = false;
        // Releases the orientation back to SCREEN_ORIENTATION_BEHIND; NoRepeArt does the same.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();
        if (arg.trim().equals("Grabar")) {
            NuevaLinea(oPedidosLin, lExceDto, lExcePre);
            LimpiarFicha();
            CargaFicha();
            GrabaParamShared();
        } else {
            if (arg.trim().equals("ReGrabar")) {
                if (RegrabaLinea(oPedidosLin)) {
                    pcArt = oPedidosLin.getArticulo();
                    pcPress = String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress());
                    // In this branch lExceDto also serves as the summing flag for GrabaCantidad.
                    plSumaAuto = lExceDto;
                    GrabaCantidad(oPedidosLin.getCan());
                    PintarVista();
                }
            } else {
                if (arg.trim().equals("Cancelar")) {
                    if (plAltaLinea) {
                        AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
                    }
                    PintarVista();
                }
            }

        }

        Cancelar();

        // If the objectives notice is still open, it is closed and, unless it was accepted or
        // Modifica is "1", built again from the updated lines.
        if (customDialog3 != null) {
            customDialog3.dismiss();
            if (!plYaAviso && !pcModi.equals("1")) {
                llenalist();
            }
        }

        ArtiDialogo.dismiss();

        // Reopens notifications with the lists from the last ReturnNoti answer, under the screen
        // name FrmFicha2.
        if (plContinuaWS) {
            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
            iNoti.putExtra("pcShURL", pcShURL);
            iNoti.putExtra("pcPantalla", "FrmFicha2");
            iNoti.putExtra("pcCliente", pcCli);
            iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
            iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
            iNoti.putExtra("piEjercicio", piShEjer);
            iNoti.putExtra("piDE", piDE);
            iNoti.putExtra("piAge", oAgente.getCodigo());
            iNoti.putExtra("Lista_noti", Lista_OP);
            iNoti.putExtra("Lista_NT", Lista_NT);
            iNoti.putExtra("Lista_DN", Lista_DN);
            iNoti.putExtra("plAutomati", true);
            ReturnNoti.launch(iNoti);
        }
    }

    /**
     * Opens ArtiDialogFragment on oArticulo for an existing line, after checks. AvisoYN blocks
     * until it is answered, so plResul is already set when read. A client without CIF whose type
     * is not 9, or an unfinished transfer, also stops the dialog; then NoRepeArt removes a line
     * just created and plArtRepe reopens taps.
     */
    private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl) {
        boolean lContinua = true;
        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO \u00bfDesea continuar?", getActivity());
            if (!plResul) {
                lContinua = false;
            }
        }
        if (oCliente.getCif().equals("") && (oCliente.getTipoCli() != 9)) {
            AvisoChulo("", "Cliente sin cif", "");
            lContinua = false;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }

        // Reservation and provision data for this client and article go to the dialog with
        // everything else.
        oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

        if (lContinua) {
            //--------------------------------------------------------------------
            String cTienePrese = "0";
            // The dialog reads its inputs from public fields, so all of them must be set before
            // show.
            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plDtoMercancia = false;
            if (TienePrese(oArticulo.getCodigo())) {
                cTienePrese = "1";
            }

            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorRENTA = gestorRENTA;

            ArtiDialogo.oCliente = oCliente;
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;

            ArtiDialogo.oPedidosCab = oPedidosCab;

            ArtiDialogo.plPedImp = false;
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }

            ArtiDialogo.pcClasesCLI = pcClasesCLI;
            // oTmpONE is cleared here, while DialogoLin2 loads it with gestorONE.leeInd(1).
            oTmpONE = null;

            ArtiDialogo.oTmpONE = oTmpONE;
            ArtiDialogo.pcShPedido = pcShPedido;
            ArtiDialogo.piShEjercicio = piShEjer;
            ArtiDialogo.pcShSerie = pcShSerie;
            ArtiDialogo.piShCentro = piShCentro;
            ArtiDialogo.pcShEmisor = pcShEmisor;
            ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();
            ArtiDialogo.pcShLicencia = pcShLicencia;
            ArtiDialogo.pcShURL = pcShURL;
            ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress = oArticulo.getPrese();
            ArtiDialogo.pcDes = oArticulo.getDes();
            ArtiDialogo.pcResum = oArticulo.getRes();
            ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt = oCliente.getPromInt();
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
            ArtiDialogo.plFicha = true;

            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun = oGeneral.getFun();
            ArtiDialogo.pcUsuFUN = oAgente.getFUN();
            ArtiDialogo.pcUsuVAR = oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            // Character at index 30 of the agent's VAR text.
            ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
            ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = cTienePrese;
            ArtiDialogo.pcGesCAM = oAgente.getCAM();

            ArtiDialogo.pcProvNota = pcProvNota;

            ArtiDialogo.plSWFR = false;

            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();

            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();

            ArtiDialogo.pcNoVendido = "0";
            ArtiDialogo.pcAgeVar = oAgente.getVAR();

            ArtiDialogo.pcExclusivo = "0";

            // With cModi "1" the dialog edits line iLin/iSubl. Units, quantity, price, discount
            // and recu are kept both here and in the dialog, for RegrabaLinea's stock update.
            // cSRCD, the line's televenta flag, sets plSRCDLin when it is "1".
            if (cModi.trim().equals("1")) {
                ArtiDialogo.pcModi = "1";
                ArtiDialogo.piLinea = iLin;
                ArtiDialogo.piSubLinea = iSubl;
                ArtiDialogo.plYaGrabada = true;
                if (cSRCD.trim().equals("1")) {
                    ArtiDialogo.plSRCDLin = true;
                } else {
                    ArtiDialogo.plSRCDLin = false;
                }

                if (oPedidosLin != null) {
                    ArtiDialogo.oPedidosLin = oPedidosLin;

                    piUndAntes = oPedidosLin.getUnd();
                    pdCanAntes = oPedidosLin.getCan();
                    pdPreAntes = oPedidosLin.getPrecio();
                    pdDtoAntes = oPedidosLin.getDto();
                    pcRecuAntes = oPedidosLin.getRecu();
                    ArtiDialogo.piUndAntes = oPedidosLin.getUnd();
                    ArtiDialogo.pdCanAntes = oPedidosLin.getCan();
                    ArtiDialogo.pdPreAntes = oPedidosLin.getPrecio();
                    ArtiDialogo.pdDtoAntes = oPedidosLin.getDto();
                    ArtiDialogo.pcRecuAntes = oPedidosLin.getRecu();
                    ArtiDialogo.pcExclusivo = oPedidosLin.getcExclusivo();
                }
            } else {
                ArtiDialogo.pcModi = "0";
                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcRecuAntes = "";
            }
            ArtiDialogo.show(getFragmentManager(), "");
        } else {
            NoRepeArt();
            plArtRepe = true;
        }
    }

    /**
     * Rewrites an existing line from the dialog's PedidosLin. It takes container taras and residue
     * data, may copy the header discount, updates the row, rebuilds its traced lots, and moves
     * stock. Returns false after an AvisoChulo on any error.
     */
    private boolean RegrabaLinea(PedidosLin oPedidosLin){
        Cursor rdr=null;
        String cComm1="",cComm2="",cComm3="",cComm4="",cComm5="",cCommand="";
        int iNum,iTipoTR=0,iGrupoTR=0;
        int id=0;
        int iLineaLibreTRZ;
        float dImpTR=0;
        String cDtoLin;

        float ldzzEnvAlmTar=0,ldzzEnvBasTar=0,ldzzEnvLogTar=0,ldzzEnvComTar=0,ldzzEnvCsmTar=0,ldzzEnvPesTar=0;
        String lczzEnvAlmTav="0",lczzEnvBasTav="0",lczzEnvLogTav="0",lczzEnvComTav="0",lczzEnvCsmTav="0",lczzEnvPesTav="0";
        boolean lOK=true;
        // Residue group, type and amount are read when the character at index 8 of the agent's CAM
        // is "0", or when both TipoTR and TR of the header are set; otherwise all three stay 0.
        try {
            //  ****************** Monitorizacion Envases ****************************
            if (oAgente.getCAM().substring(8, 9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                iGrupoTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                if (oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    dImpTR = oResiduos.getImporte();
                }
            }
            // Container taras are read only for documents other than "Pedido" with containers
            // enabled. Each of the six slots is skipped when its code is blank or -1, and then
            // keeps 0 and "0".
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEAlm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEBas(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getELog(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECom(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECsm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        ldzzEnvCsmTar = oArtEnv.getTara();
                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEPes(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }
            oPedidosLin.setEnvAlmTar(ldzzEnvAlmTar);
            oPedidosLin.setEnvBasTar(ldzzEnvBasTar);
            oPedidosLin.setEnvLogTar(ldzzEnvLogTar);
            oPedidosLin.setEnvComTar(ldzzEnvComTar);
            oPedidosLin.setEnvCsmTar(ldzzEnvCsmTar);
            oPedidosLin.setEnvPesTar(ldzzEnvPesTar);
            oPedidosLin.setEnvAlmTaV(lczzEnvAlmTav);
            oPedidosLin.setEnvBasTaV(lczzEnvBasTav);
            oPedidosLin.setEnvLogTaV(lczzEnvLogTav);
            oPedidosLin.setEnvComTaV(lczzEnvComTav);
            oPedidosLin.setEnvCsmTaV(lczzEnvCsmTav);
            oPedidosLin.setEnvPesTaV(lczzEnvPesTav);
            //  ****************** Monitorizacion Envases ****************************

            boolean lDtoPedido = (oGeneral.getcVar2().substring(6, 7).trim().equals("0"));
            //  ****************** Descuento Pedido ****************************
            //  Si no tiene dto en linea, el cliente no tiene promocion y el descuento
            //  por pedido en el PedidoCab es <> 0, le pongo el descuento de pedido
            if (!lDtoPedido && oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0")) {
                // Runs only when the character at index 6 of cVar2 is not "0" (lDtoPedido false),
                // the header has a goods discount, and getDos() is "0". The line must also carry
                // no offer, external promotion or condition.
                if ((oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0")) && (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0")) && (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0"))) {
                    // Only for negative quantities on V documents, or positive quantities on any
                    // other document type.
                    if ((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0)) {
                        if (oPedidosLin.getDto() == 0 && oPedidosLin.getProm() == 0 && oPedidosCab.getProveedor().trim().equals("")) {
                            oPedidosLin.setTDto("%");
                            oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                            oPedidosLin.setProm(0);
                            // A cVar2 value of "2" also marks the line with promotion 4.
                            if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
                                oPedidosLin.setProm(4);
                            }
                        }
                    }
                }
            }
            //  ****************** Descuento FIN   Pedido ****************************


            cComm1 = "SELECT fcArticulo FROM PedidosLin WHERE PedidosLin.fcPed = '" + oPedidosLin.getPed() + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND PedidosLin.fcSer = '" + oPedidosLin.getSer() + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND PedidosLin.fdNum = " + (String.format(Locale.getDefault(), "%f", oPedidosLin.getNum())).replace(",", ".") + " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
            // The update runs only if the line still exists; ExecuteScalar counts its rows. Text
            // values go in as ? placeholders, and the array must list them in the order they
            // appear from cComm2 to cComm5, 30 in all. cPrERefeEsta is given twice, once for each
            // of its two placeholders. The rewrite also sets fcTeleventa to '0', so a line built
            // from history becomes an ordinary line once saved.
            iNum = ExecuteScalar(cComm1);
            if (iNum > 0) {
                cComm1 = "UPDATE PedidosLin SET fiUnd = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) + ", fdCANAlm = " + FloatToString(oPedidosLin.getCANAlm(), 2) + ", fdCANBas = " + FloatToString(oPedidosLin.getCANBas(), 2) + ", fdCANLog = " + FloatToString(oPedidosLin.getCANLog(), 2) + ", fdCANCom = " + FloatToString(oPedidosLin.getCANCom(), 2) + ", fdCANCsm = " + FloatToString(oPedidosLin.getCANCsm(), 2) + ", fdCan = " + FloatToString(oPedidosLin.getCan(), piDeciCan);
                if (oPedidosLin.getTDto().trim().equals("I")) {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciPre);
                } else {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciDto);
                }
                cComm2 = ", fdTara = " + FloatToString(oPedidosLin.getTara(), piDeciCan) + ", fdPrecio = " + FloatToString(oPedidosLin.getPrecio(), piDeciCan) + ", fcTDto = ?, fdDto = " + cDtoLin + ", fcDtoPP = ?, fdIPV = " + FloatToString(oPedidosLin.getIPV(), 6) + ", fiGTR = " + String.format(Locale.getDefault(), "%d", iGrupoTR) + ", fiTR = " + String.format(Locale.getDefault(), "%d", iTipoTR) + ", fdITR = " + FloatToString(dImpTR, 6) + ", fcEsEnv = ?, fcDep = ?, fcFia = ?, fdFia = " + FloatToString(oPedidosLin.getFianza(), 2);
                cComm3 = ", fdPesAlm = " + FloatToString(oPedidosLin.getPesAlm(), 3) + ", fdPesLog = " + FloatToString(oPedidosLin.getPesLog(), 3) + ", fdPesCom = " + FloatToString(oPedidosLin.getPesCom(), 3) + ", fdPesCsm = " + FloatToString(oPedidosLin.getPesCsm(), 3) + ", fdVolAlm = " + FloatToString(oPedidosLin.getVolAlm(), 3) + ", fdVolLog = " + FloatToString(oPedidosLin.getVolLog(), 3) + ", fdVolCom = " + FloatToString(oPedidosLin.getVolCom(), 3) + ", fdVolCsm = " + FloatToString(oPedidosLin.getVolCsm(), 3) + ", fiProm = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) + ", fcRet = ?, fcCoE = ?, fcCoECla = ?, fiCoETip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip());
                cComm4 = ", fdCoEVal = " + FloatToString(oPedidosLin.getCoEVal(), 3) + ", fiCoEApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) + ", fdCoEPreRES = " + FloatToString(oPedidosLin.getCoEPreRES(), 3) + ", fcCoETipRES = ?, fdCoEDtoRES = " + FloatToString(oPedidosLin.getCoEDtoRES(), 3) + ", fdCoEPreAJU = " + FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) + ", fcCoELab = ? , fcOfe = ?, fcOfeCla = ?, fiOfeTip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) + ", fdOfeValor = " + FloatToString(oPedidosLin.getOfeValor(), 3) + ", fdOfeAdi = " + FloatToString(oPedidosLin.getOfeAdi(), 3) + ", fiOfeApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) + ", fdOfePreRES = " + FloatToString(oPedidosLin.getOfePreRES(), 3) + ", fcOfeTipRES = ?, fdOfeDtoRES = " + FloatToString(oPedidosLin.getOfeDtoRES(), 3) + ", fcOfeLabel = ?, fcPrE = ?, fcPrECla = ?, fiPrETipo = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) + ", fdPrEVal = " + FloatToString(oPedidosLin.getPrEVal(), 3) + ", fdPrEAdi = " + FloatToString(oPedidosLin.getPrEAdi(), 3) + ", fcTrz = ?, fcRecu = ?, fcForNum = ?, fcInci = ?, fdUndCan = " + FloatToString(oPedidosLin.getUndCan(), 4) + ", fdUndTol = " + FloatToString(oPedidosLin.getUndTol(), 4) + ", fdTamU = " + FloatToString(oPedidosLin.getTamU(), 6) + ", fdTamC = " + FloatToString(oPedidosLin.getTamC(), 6) +
                        ",fdPrAju = " + FloatToString(oPedidosLin.getPrAju(), piDeciPre) +
                        ", fcTeleventa = '" + "0" + "' " +
                        ", fcPrEApliFra = ?, fcDesc1 = ?, fcClasesART = ?,  fcClaveAP = ? " +
                        ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) + ", fcPrERefeEsta = ? " +
                        ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) + ", fcPrERefeEsta = ? " +
                        ", fiReserva = " + oPedidosLin.getiReserva() +
                        ", fcProvision = ? " +
                        ", fcDepoExc = ? "
                ;

                cComm5 = " WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND PedidosLin.fdNum = " + (String.format(Locale.getDefault(), "%f", oPedidosLin.getNum())).replace(",", ".") + " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
                cCommand = cComm1 + cComm2 + cComm3 + cComm4 + cComm5;

                db.execSQL(cCommand, new Object[]{
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(), oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(),
                        oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(), oPedidosLin.getOfe(), oPedidosLin.getOfeCla(), oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(), oPedidosLin.getPrE(), oPedidosLin.getPrECla(), oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(),
                        oPedidosLin.getcPrEApliFra(), oPedidosLin.getDesc1(), oPedidosLin.getFcClasesART(), oPedidosLin.getFcClaveAP(),
                        oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcPrERefeEsta(),
                        oPedidosLin.getcProvision(), oPedidosLin.getcExclusivo(),
                        oPedidosLin.getPed(), oPedidosLin.getSer()});
                lOK = true;
            }
            // ****************** TRAZABILIDAD *******************
            if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0") && oPedidosLin.getTrz().trim().equals("1")) {
                // This block runs only for a traced article on a traced line with lot handling on.
                // For documents other than "Pedido", and articles other than '***', the old lot
                // stock moves are undone first. The line's PedLinTRZ rows are then deleted, and
                // each pending lot in TmpONE is written again: column 4 is the lot, padded to 20;
                // 5 to 8 are the four dates; 11 is the quantity; 12 is the units. TmpONE is
                // emptied at the end.
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oArticulo.getCodigo().trim().equals("***")) {
                    // An empty order code selects the AlmaWW stock gestores and any other code the
                    // Almacen ones; ActuExistencias and ActuExiUnLoteTRZ follow the same rule.
                    if (pcShPedido.trim().equals("")) {
                        gestorALMAWWTRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                    } else {
                        gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                    }
                }
                try {
                    gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    rdr = db.rawQuery(cComm1, null);
                    if (rdr.moveToFirst()){
                        do {
                            id = gestorPEDLINTRZ.siguienteID();
                            iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
                            cComm1 = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";
                            cComm2 = String.format(Locale.getDefault(), "%d", id) + ",?," +
                                    String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?," +
                                    String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + "," +
                                    String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," +
                                    (String.format(Locale.getDefault(), "%f", oPedidosLin.getNum())).replace(",", ".") + "," +
                                    String.format(Locale.getDefault(), "%03d", oPedidosLin.getLinea()) + "," +
                                    String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea()) + "," +
                                    String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," +
                                    FloatToString(rdr.getInt(12), 0) + "," +
                                    FloatToString(0, 4) + "," +
                                    FloatToString(rdr.getFloat(11), piDeciCan) + ",?,?,?,?,?)";
                            cCommand = cComm1 + cComm2;
                            db.execSQL(cCommand, new Object[]{
                                    oPedidosLin.getPed(),
                                    oPedidosLin.getSer(),
                                    MdShared.LPAD(rdr.getString(4).trim(), 20),
                                    rdr.getString(5),
                                    rdr.getString(6),
                                    rdr.getString(7),
                                    rdr.getString(8)});
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
                                ActuExiUnLoteTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),rdr.getFloat(11),rdr.getInt(12),oPedidosLin.getRecu(),0,0,"R",rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8));
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    db.delete("TmpONE",null,null);
                } catch (Exception ex) {
                    AvisoChulo("ERROR (RegrabaLinea)", ex.getMessage(), "");
                    return false;
                }
            }
            // ****************** TRAZABILIDAD FIN *******************
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                // A televenta line passes previous amounts of 0. Any other line passes the values
                // DialogoLin kept before the edit.
                if (oPedidosLin.getTeleventa().trim().equals("1")) {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");
                } else {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
                }
            }
            return lOK;
        }catch (Exception ex) {
            AvisoChulo("ERROR (RegrabaLinea)", ex.getMessage(), "");
            return false;
        }
    }

    /**
     * Sums fdCan over the lines of the current article and presentation in the order named by
     * oPedidosLin and returns 0 when there are none. On any error a message is shown and 0 is
     * returned, so a result of 0 cannot tell failure from an empty order.
     */
    private float SumaYaCan() {
        float ldRes = 0;

        try {
            Cursor cursorPENDTE;

            String cQuery = "SELECT fdCan" +
                    " FROM PedidosLin  WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") +
                    " AND PedidosLin.fcArticulo = ? AND PedidosLin.fiPress = ?";

            // The order key fields come from the oPedidosLin field, and article and presentation
            // from pcArt and pcPress, so those must be set before this runs.
            cursorPENDTE = db.rawQuery(cQuery, aTexto(oPedidosLin.getPed(), oPedidosLin.getSer(), pcArt, pcPress));

            if (cursorPENDTE.moveToFirst()) {
                do {
                    ldRes = ldRes + cursorPENDTE.getFloat(0);
                } while(cursorPENDTE.moveToNext());
            }
            cursorPENDTE.close();


        } catch (Exception e) {
            ldRes = 0;
            AvisoYN("ERROR (Ficha SUMAYACAN)", e.getMessage(), getActivity());
        }

        return ldRes;
    }

    /**
     * Inserts the dialog's line at the next free line number, followed by its traced lots, its
     * stock movement, and audit records when lExceDto or lExcePre is set. Returns false when the
     * order already has line numbers above 999, or after an AvisoChulo on any error.
     */
    private boolean NuevaLinea(PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {
        boolean lOK = false;

        float ldzzEnvAlmTar = 0;
        float ldzzEnvBasTar = 0;
        float ldzzEnvLogTar = 0;
        float ldzzEnvComTar = 0;
        float ldzzEnvCsmTar = 0;
        float ldzzEnvPesTar = 0;

        String lczzEnvAlmTav = "0";
        String lczzEnvBasTav = "0";
        String lczzEnvLogTav = "0";
        String lczzEnvComTav = "0";
        String lczzEnvCsmTav = "0";
        String lczzEnvPesTav = "0";

        try {
            lOK = true;

            int    iGrupoTR = 0;
            int iTipoTR = 0;
            float  dImpTR = 0;

            // Same residue rule as RegrabaLinea, written as its negation: data is read only in the
            // else branch.
            if (!oAgente.getCAM().substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))){
            }
            
            else {
                
                iGrupoTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGrupoTR);

                if (oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    dImpTR  = oResiduos.getImporte();
                }
            }

            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")){

                if (!oGeneral.getEnvases().trim().equals("0")){

                    if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                            ldzzEnvPesTar = oArtEnv.getTara();
                            lczzEnvPesTav = oArtEnv.getVArTara();
                        }
                    }
                }
            }

            oPedidosLin.setEnvAlmTar(ldzzEnvAlmTar);
            oPedidosLin.setEnvBasTar(ldzzEnvBasTar);
            oPedidosLin.setEnvLogTar(ldzzEnvLogTar);
            oPedidosLin.setEnvComTar(ldzzEnvComTar);
            oPedidosLin.setEnvCsmTar(ldzzEnvCsmTar);
            oPedidosLin.setEnvPesTar(ldzzEnvPesTar);

            oPedidosLin.setEnvAlmTaV(lczzEnvAlmTav);
            oPedidosLin.setEnvBasTaV(lczzEnvBasTav);
            oPedidosLin.setEnvLogTaV(lczzEnvLogTav);
            oPedidosLin.setEnvComTaV(lczzEnvComTav);
            oPedidosLin.setEnvCsmTaV(lczzEnvCsmTav);
            oPedidosLin.setEnvPesTaV(lczzEnvPesTav);


            // The article's class string is stored with the line in fcClasesART.
            String cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(oPedidosLin.getArticulo(), oPedidosLin.getPress()));

            String cClaveAG = oPedidosLin.getFcClaveAP();

            int iLineaLibre;
            iLineaLibre = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            // Lines past 999 are refused; fiLinea is written zero-padded to three digits.
            if (iLineaLibre > 999) {
                AvisoChulo("", "Máximo numero de lineas ya grabadas", "");
                lOK = false;
            }

            if (lOK) {

                int iTipoIva = oArticulo.getTiva();
                String cTipoIva = oArticulo.getcTipoIva();

                // A client VAT type replaces the article's type. The stored text is the two-digit
                // type followed by 100000, padded to 40 by MdShared.RPAD; for example type 3 gives
                // 03100000 plus padding.
                if (piTivCli != -1){
                    iTipoIva = piTivCli;
                    cTipoIva = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", piTivCli) + "100000", 40);
                }

                // Same header-discount rule as RegrabaLinea, written as one condition.
                if (!oGeneral.getcVar2().substring(6,7).trim().equals("0") && (oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0")
                        && (oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0"))
                        && (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0"))
                        && (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0"))
                        && (((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0))) && oPedidosLin.getDto() == 0 && oPedidosLin.getProm() == 0 && oPedidosCab.getProveedor().trim().equals(""))){

                    oPedidosLin.setTDto("%");
                    oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                    oPedidosLin.setProm(0);
                    
                    
                    if (oGeneral.getcVar2().substring(6, 7).trim().equals("2"))  oPedidosLin.setProm(4);

                }

                int id1 = gestorPEDLIN.siguienteID();
                String cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," ;
                String cComm2 = "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," ;
                String cComm3 = "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," ;
                String cComm4 = "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," ;
                String cComm5 = "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," ;
                String cComm6 = "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," ;
                String cComm7 = "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," ;
                String cComm8 = "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," ;
                String cComm9 = "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," ;
                String cComm0 = "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," ;
                String cCommA = "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," ;
                String cCommB = "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," ;
                String cCommC = "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," ;
                String cCommD = "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva,  fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc ) VALUES (";
                
                // Numbers are written inline and text as "?" placeholders. The value fragments
                // must give exactly one entry per column, in the column order of cComm1 to cCommD.
                // For fdNum, "%f" can use a comma, which is swapped for a dot so the SQL literal
                // stays valid: 3.5 formats as "3,500000" and is sent as "3.500000". fiLinea is
                // zero-padded, e.g. 7 becomes 007, which SQLite reads as 7.
                String cComm11 = String.format(Locale.getDefault(), "%d", id1)+ ",?," + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + ","  + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + "," + String.format(Locale.getDefault(), "%03d", iLineaLibre) + "," + String.format(Locale.getDefault(), "%d", 0) + ",?," + oPedidosLin.getPress() + ",?,?,?," + String.format(Locale.getDefault(), "%d", iTipoIva) + ",?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getSecc()) + ","  + String.format(Locale.getDefault(), "%d", oPedidosLin.getDiv()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getFam()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getSf()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getGru()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getFab()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getMar()) + ",?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getMedi()) + "," + FloatToString(oPedidosLin.getMulti(), 2) + "," + FloatToString(oPedidosLin.getUCom(), 0) + "," + FloatToString(oPedidosLin.getULog(), 0) + "," + FloatToString(oPedidosLin.getULoB(), 0) + "," + FloatToString(oPedidosLin.getCalB(), 0) + "," + FloatToString(oPedidosLin.getUAlm(), 2) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) + ",";
                String cComm22 = FloatToString(oPedidosLin.getCANAlm(), 2) + "," + FloatToString(oPedidosLin.getCANBas(), 2) + "," + FloatToString(oPedidosLin.getCANLog(), 2) + ","  + FloatToString(oPedidosLin.getCANCom(), 2) + "," + FloatToString(oPedidosLin.getCANCsm(), 2) + "," + FloatToString(oPedidosLin.getCan(), piDeciCan) + "," ;
                String cComm33 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvAlmPrs()) + "," + FloatToString(oPedidosLin.getEnvAlmTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvAlmCan(),piDeciCan) + ",";
                String cComm44 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvBasPrs()) + "," + FloatToString(oPedidosLin.getEnvBasTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvBasCan(),piDeciCan) + ",";

                String cDtoLin;
                if (oPedidosLin.getTDto().trim().equals("I")){
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciPre);
                }
                else {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciDto);
                }

                String cComm55 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvLogPrs()) + "," + FloatToString(oPedidosLin.getEnvLogTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvLogCan(),piDeciCan) + ",";
                String cComm66 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvComPrs()) + "," + FloatToString(oPedidosLin.getEnvComTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvComCan(),piDeciCan) + ",";
                String cComm77 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvCsmPrs()) + "," + FloatToString(oPedidosLin.getEnvCsmTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvCsmCan(),piDeciCan) + ",";
                String cComm88 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvPesPrs()) + "," + FloatToString(oPedidosLin.getEnvPesTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvPesCan(),piDeciCan) + ",";
                String cComm99 = FloatToString(oPedidosLin.getTara(),piDeciCan) + "," + FloatToString(oPedidosLin.getPrecio(),piDeciPre) + ",?," + cDtoLin + ",?," + FloatToString(oPedidosLin.getIPV(),6) + "," + String.format(Locale.getDefault(), "%d", iGrupoTR) + "," + String.format(Locale.getDefault(), "%d", iTipoTR) + "," + FloatToString(dImpTR,6) + ",?,?,?," + FloatToString(oPedidosLin.getFianza(),2) + "," + FloatToString(oPedidosLin.getPesAlm(),3) + ",";
                String cComm00 = FloatToString(oPedidosLin.getPesLog(),3) + "," + FloatToString(oPedidosLin.getPesCom(),3) + "," + FloatToString(oPedidosLin.getPesCsm(),3) + "," + FloatToString(oPedidosLin.getVolAlm(),3) + "," + FloatToString(oPedidosLin.getVolLog(),3) + "," + FloatToString(oPedidosLin.getVolCom(),3) + ","  + FloatToString(oPedidosLin.getVolCsm(),3) + ",";
                String cCommAA= String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) + ",?,?,?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip()) + ","  + FloatToString(oPedidosLin.getCoEVal(),3) + ","  + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) + "," + FloatToString(oPedidosLin.getCoEPreRES(),3) + ",?," + FloatToString(oPedidosLin.getCoEDtoRES(),3) +"," + FloatToString(oPedidosLin.getCoEPreAJU(),3) + ",?,?,";
                String cCommBB = "?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) + "," + FloatToString(oPedidosLin.getOfeValor(),3) + "," + FloatToString(oPedidosLin.getOfeAdi(),3) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) + "," + FloatToString(oPedidosLin.getOfePreRES(),3) + ",";
                String cCommCC = "?," + FloatToString(oPedidosLin.getOfeDtoRES(),3) +",?,?,?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) + "," + FloatToString(oPedidosLin.getPrEVal(),3) +"," + FloatToString(oPedidosLin.getPrEAdi(),3)+ ",?,?,?," + FloatToString(oPedidosLin.getPrTarifa(),piDeciPre)+ ",?,?," + FloatToString(oPedidosLin.getUndCan(),4) + "," + FloatToString(oPedidosLin.getUndTol(),4) + ",";
                String cCommDD = FloatToString(oPedidosLin.getTamU(),6) + "," + FloatToString(oPedidosLin.getTamC(),6) + "," + FloatToString(oPedidosLin.getPrAju(),piDeciPre) + ",?,?," + "'', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0," + "'',?,?,";
                String cCommEE = "?,?, " + MdShared.floatToString(oPedidosLin.getdPrEExterna(), 5) + ", ?,?, ?,?)" ;

                String cCommand = cComm1 + cComm2 + cComm3 + cComm4 + cComm5 + cComm6 + cComm7 + cComm8 + cComm9 + cComm0 + cCommA + cCommB + cCommC + cCommD + cComm11 + cComm22 + cComm33 + cComm44 + cComm55 + cComm66 + cComm77 + cComm88 + cComm99 + cComm00 + cCommAA + cCommBB + cCommCC + cCommDD + cCommEE;
                db.execSQL(cCommand, aTexto(
                        oPedidosLin.getPed(), oPedidosLin.getSer(), oPedidosLin.getArticulo(), oPedidosLin.getSiPress(), oPedidosLin.getSiDOS(), oPedidosLin.getDesc(), oPedidosLin.getTipArt(), oPedidosLin.getSiUnd(),
                        oPedidosLin.getEnvAlmCod(), oPedidosLin.getEnvAlmTaV(), oPedidosLin.getEnvBasCod(), oPedidosLin.getEnvBasTaV(), oPedidosLin.getEnvLogCod(), oPedidosLin.getEnvLogTaV(),
                        oPedidosLin.getEnvComCod(), oPedidosLin.getEnvComTaV(), oPedidosLin.getEnvCsmCod(), oPedidosLin.getEnvCsmTaV(), oPedidosLin.getEnvPesCod(), oPedidosLin.getEnvPesTaV(),
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(), oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(), oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(), oPedidosLin.getOfe(),
                        oPedidosLin.getOfeCla(),
                        oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(), oPedidosLin.getPrE(), oPedidosLin.getPrECla(), oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(), oPedidosLin.getUltVta(),
                        oPedidosLin.getTeleventa(), oPedidosLin.getClaveLP(), oPedidosLin.getcPrEApliFra(), cTipoIva,
                        cClaseART, cClaveAG, oPedidosLin.getcPrERefeEsta(), oPedidosLin.getiReserva(), oPedidosLin.getcProvision(), oPedidosLin.getcExclusivo()));


                if (oArticulo.getTrz().trim().equals("1")){
                    if (pcTipoTRZ.trim().equals("0")){
                    } else {
                        
                        if (!oPedidosLin.getTrz().trim().equals("1")){

                        } else {
                            
                            Cursor cursorONE;

                            // Lotes de trazabilidad pendientes de la línea, guardados en TmpONE
                            cComm11 = "SELECT * FROM TmpONE ORDER BY fiONE_ind" ;
                            cursorONE = db.rawQuery(cComm11, null);

                            if (cursorONE.moveToFirst()) {

                                do {

                                    
                                    // Each lot row takes its own id and the next free lot number
                                    // within the order.
                                    int id = gestorPEDLINTRZ.siguienteID();

                                    int iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());


                                    cComm11 = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum," +
                                            " fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";

                                    String cComm21 = String.format(Locale.getDefault(), "%d", id) + ",?," + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?,"
                                            + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + ","  + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + ","
                                            + String.format(Locale.getDefault(), "%03d", iLineaLibre) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + FloatToString(cursorONE.getInt(12), 0)+ ","
                                            + FloatToString(0, 4) + "," + FloatToString(cursorONE.getFloat(11), piDeciCan) + "," ;
                                    cComm22 = "?,?,?,?,?)";

                                    cCommand = cComm11 + cComm21 + cComm22;
                                    db.execSQL(cCommand, aTexto(oPedidosLin.getPed(), oPedidosLin.getSer(),
                                            MdShared.LoteBD(cursorONE.getString(4).trim(), 20), cursorONE.getString(5), cursorONE.getString(6), cursorONE.getString(7), cursorONE.getString(8)));

                                    // Documents other than "Pedido" also record the article's
                                    // print order and move the lot's stock.
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());

                                        ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), cursorONE.getFloat(11), cursorONE.getInt(12), oPedidosLin.getRecu(),
                                                0, 0, "R", cursorONE.getString(4), cursorONE.getString(5), cursorONE.getString(6), cursorONE.getString(7), cursorONE.getString(8));
                                    }

                                } while (cursorONE.moveToNext() );

                            }

                            cursorONE.close();

                            db.delete("TmpONE", null, null);

                        }
                    }
                }

                // Stock for documents other than "Pedido", with previous amounts 0 because the
                // line is new.
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");

                }

                String cComAudi;

                if (lExceDto){
                    
                    

                    cComAudi = "Lin:" + String.format(Locale.getDefault(), "%03d", iLineaLibre) + " Art:" + oPedidosLin.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim();
                    cComAudi = MdShared.RPAD(cComAudi,40);

                    if (cComAudi.length() > 40){
                        cComAudi = cComAudi.substring(0, 40);
                    }

                    // The GPS audit variant is used only when the sdGPS preference is on and a
                    // location is available; otherwise the plain record is written.
                    ServGPS = null;
                    if (plshServicioGPS){
                        ServGPS = new ServicioGPS(getActivity());
                    }

                    if ((ServGPS != null) && (ServGPS.canGetLocation())){
                        gestorAUDIGPS.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
                    } else {
                        gestorAUDI.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
                    }

                    if(ServGPS != null) ServGPS.stopUsingGPS();
                }


                if (lExcePre){
                    cComAudi = "Lin:" + String.format(Locale.getDefault(), "%03d", iLineaLibre) + " Art:" + oPedidosLin.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim();
                    cComAudi = MdShared.RPAD(cComAudi,40);

                    if (cComAudi.length() > 40){
                        cComAudi = cComAudi.substring(0, 40);
                    }

                    // A new ServicioGPS is made here only when none exists.
                    if ((ServGPS == null) && (plshServicioGPS)){
                        ServGPS = new ServicioGPS(getActivity());
                    }

                    if ((ServGPS != null) && (ServGPS.canGetLocation())){
                        gestorAUDIGPS.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
                    } else {
                        gestorAUDI.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
                    }

                    if(ServGPS != null) ServGPS.stopUsingGPS();

}
            }
        } catch(Exception e) {
            AvisoChulo("ERROR (NuevaLinea)", e.getMessage(), ""); lOK = false; }

        return lOK;
    }

    /**
     * Turns each value into text with String.valueOf for SQLite's string bind arrays. Numbers
     * become their decimal text and a null becomes the text "null".
     */
    private static String[] aTexto(Object... aValores) {
        String[] aRes = new String[aValores.length];
        for (int i = 0; i < aValores.length; i++) {
            aRes[i] = String.valueOf(aValores[i]);
        }
        return aRes;
    }

	/**
	 * Keeps the window's keyboard hidden and closes it for the focused view, if there is one.
	 */
	public void OcultaTeclado(){
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);        
		InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		View cur_focus = getActivity().getCurrentFocus(); 
		if(cur_focus!=null){
			inputManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0); 
		}	   	
	}
	
	/**
	 * One GestorBD per fragment. The writable database it opens stays in db until Salida.
	 */
	public boolean AbrirBD(){ // false mal, true bien
		try{
			myBDAdapter = new GestorBD(getActivity());
			db= myBDAdapter.getWritableDatabase() ;
			return true;
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Every gestor shares db, so AbrirBD must run first. An exception shows a toast and leaves the
	 * gestores after it unset.
	 */
	private void CargaGestores(){
		try{
			gestorGEN= new GestorGeneral(db) ;
			gestorAGE= new GestorAgente(db) ;
			gestorCLI = new GestorCliente(db) ;
			gestorNECli = new GestorNECli(db) ;
			gestorART = new GestorArt(db) ;
			gestorPEDCAB=new GestorPedCAB(db ) ;
			gestorPEDLIN=new GestorPedLIN(db) ;
			gestorPEDLINTRZ=new GestorPedLinTRZ(db) ;
			gestorTMPIVAS=new GestorTmpIvas(db) ;
			gestorOFERTA= new GestorOfertas(db) ;
			gestorPROMEXT=new GestorPromExt(db) ;
			gestorTR= new GestorResiduos(db) ;
			gestorAUDI= new GestorAuditoria(db) ;
			gestorAUDIGPS= new GestorAuditoriaGPS(db) ;
			gestorORDRUT=new GestorOrdRutas(db);
			gestorALMA=new GestorAlmacen(db);
			gestorALMATRZ=new GestorAlmacenTRZ(db);
			gestorALMAWW=new GestorAlmaWW(db);
			gestorALMAWWTRZ=new GestorAlmaWWTRZ(db);
			gestorONE=new GestorTmpONE(db) ;
			gestorARTDAT=new GestorArtiDat(db);
			gestorRENTA=new GestorRenta(db);
		}
		catch(Exception e){
			Toast.makeText(getActivity(), ""+e, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void leeParametros(){
		SharedPreferences prefe =  getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcShEmpresa=prefe.getString("empresa", "");
		pcshDelegacion=prefe.getString("delegacion", "0");
		plshServicioGPS=prefe.getBoolean("sdGPS", false);
		pcShLicencia=prefe.getString("licencia", "");
		plYaAviso=prefe.getBoolean("avisoficha", false);
		plFichaModifica=prefe.getBoolean("ModFicha", false);
		pcShURL ="http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
		plTieneWS=prefe.getBoolean("tieneWS", false);
	}

	/**
	 * Keeps the quantity, discount and price decimal counts used when building SQL and formatting
	 * cells.
	 */
	private boolean CargaGenerales(){
		try{
			oGeneral = gestorGEN.leeGeneral() ;
			piDeciCan = oGeneral.getDeciCan() ;
			piDeciDto = oGeneral.getDeciDto() ;
			piDeciPre = oGeneral.getDeciPre() ;
			return true;
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * A null agent counts as failure, so the start-up chain stops with "Error Carga agente".
	 */
	private boolean CargaAgente(){
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());

		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oAgente!=null)
		{
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Reads the table only when HayTabla reports one; otherwise oTabRenta stays null and
	 * DialogoLin2 passes that on.
	 */
	private void CargaTabRenta(){
		try{
			if (gestorRENTA.HayTabla()){
				oTabRenta = gestorRENTA.leeTabRenta();
			}

		}
		catch(Exception e){
			Toast.makeText(getActivity(), "CargaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}	
	
	/**
	 * DE is passed as plain %d text here, while the grid queries pad it to three digits.
	 */
	private boolean CargaCliente(){
		try{
			// codigo de cliente
			oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));

		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oCliente!=null)
		{      
			return true;
		}
		else
			return  false;
	}

	private void CargaClasesCLI(){
		pcClasesCLI=gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
	}
	
	/**
	 * Returns true only when gestorPEDCAB found the header; an exception shows a toast and returns
	 * false.
	 */
	private boolean leePedido(String cpedido,int iejer,String cserie,int icentro,int itermi,float dnume){
		try{ 
			oPedidosCab=gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, itermi, dnume);	
		}
		catch(Exception e){
			Toast.makeText(getActivity(), ""+e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oPedidosCab!=null)
			return true;
		else
			return false;
	}
	
	/**
	 * Loads oArticulo with gestorART.leeArt; true only when an article came back.
	 */
	private boolean leeArt(String cCodigo,String cDE){
		try{ 
			oArticulo=gestorART.leeArt(cCodigo,cDE,true) ;	
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oArticulo!=null)
			return true;
		else
			return false;
	}
	
	/**
	 * Counts the rows the query returns instead of reading a value: 0 for none, -1 when reading
	 * fails. Callers only test for a result above 0.
	 */
	public int ExecuteScalar(String cQuery){
		Cursor c = db.rawQuery(cQuery, null);
		int iNumero;
		try {
			iNumero = 0;
			if (c.moveToFirst()) {
				do {
					iNumero = iNumero + 1;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			c.close();
			iNumero = -1;
		}
		return iNumero;
	}
	
	/**
	 * Closes the database and its helper, then finishes the activity with RESULT_OK; nothing may
	 * use db after this.
	 */
	private void Salida() {
    	if(db!=null){
    		db.close();
    	}
    	myBDAdapter.close();
    	getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
	        
    }

	/**
	 * Pads the code to 10 with MdShared.LPAD before asking gestorART whether it has presentations.
	 */
	private boolean TienePrese(String cCodigo){
		String scodigo=MdShared.LPAD(cCodigo, 10);
		
		return gestorART.TienePrese(scodigo);
	}

	/**
	 * Formats a quantity with a comma decimal. Only the last iDigEntero integer digits are kept,
	 * padded to that width. The fraction is printed with five places and then cut to iDigDecimal
	 * digits, and a negative value gets a leading "-". Example: 12.5 with 4 and 2 gives the
	 * integer part padded to 4 and "50", so "12,50" after the padding; with 0 decimals there is no
	 * comma.
	 */
	private String fFormataCan(Float dValor, int iDigEntero, int iDigDecimal) {
		boolean lNeg = false;
		int iEntero;
		float dEntero;
		float dDecimal;
		String cEntero;
		String cDecimal1;
		String cResul;
		String cDecimal;
		
		if (dValor<0){
			lNeg = true;
			dValor = 0-dValor;
		}

		iEntero = dValor.intValue();
		cEntero = String.format(Locale.getDefault(), "%7d", iEntero);
		cEntero = MdShared.RPAD(cEntero, 7);
		cEntero = cEntero.substring(7 - iDigEntero);
		cEntero = cEntero.trim();
		cEntero = MdShared.LPAD(cEntero, iDigEntero);
		dEntero = iEntero;
		dDecimal = dValor - dEntero;
		cDecimal = String.format(Locale.getDefault(), "%.5f",dDecimal);
		cDecimal = cDecimal.substring(2, cDecimal.length());
		cDecimal = MdShared.RPAD(cDecimal, 5);
		cDecimal1 = cDecimal.substring(0, iDigDecimal);

		if (iDigDecimal==0) {
			cResul = cEntero;
		}  else {
			cResul = cEntero + "," + cDecimal1;
		}

		if (lNeg){
			cResul = "-" + cResul.trim();
		}
		return cResul;
	}
	
	/**
	 * Trims and swaps a comma for a dot before parsing. "12" gives 12, but "1,5" becomes "1.5",
	 * which parseInt rejects, so it gives 0, as does any other unparsable text.
	 */
	private int StringToInteger(String cValor){
		int iRes;
		try
		{
			iRes = Integer.parseInt(cValor.trim().replace(",", "."));
			return iRes;
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Accepts a comma decimal, so "12,50" gives 12.5; unparsable text gives 0.
	 */
	private float StringToFloat(String cValor){
		float iRes;
		try
		{
			iRes = Float.parseFloat(cValor.trim().replace(",", "."));
			return iRes;
		}
		catch(NumberFormatException e)
		{
			return (float) 0.00;
		}
	}
			
			
	/**
	 * Formats with %f (six decimals) and swaps a comma for a dot so the text is a valid SQL
	 * number: 2.5 in a comma locale prints 2,500000 and is returned as 2.500000.
	 */
	private String FloatToString(float dValor, int iDeci){
		return String.format(Locale.getDefault(), "%f", dValor).replace(",", ".");		
	}

	/**
	 * Shows a message that cannot be cancelled, with only the Aceptar button. It does not block,
	 * so the caller goes on at once.
	 */
	public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2){
		customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		LinearLayout lybtYN = (LinearLayout) customDialog
				.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog
				.findViewById(R.id.lyBtAcep);  
		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar); 
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
			}
		});
		
		customDialog.show();
	}
	
/**
 * Shows the notices and the unmet objectives. A tap on a listed article opens DialogoLin2 when not
 * in modify mode, the article exists, and ComprobarArt finds no repeat. Aceptar stores avisoficha
 * so the notice is not shown again on its own.
 */
public void dialogoAviso(String cTitu, String cMensaje, String cMensaje2, ArtListAdapter adap){
		
		customDialog3 = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog3.setCancelable(false);
		customDialog3.setContentView(R.layout.dialgo_avisofi);
		TextView tvTitu = (TextView) customDialog3.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog3.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog3.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		
		final ListView lvobje = (ListView) customDialog3
				.findViewById(R.id.listView1);
		
		 lvobje.setAdapter(adap);
		 
		 TextView tvSize = (TextView) customDialog3
					.findViewById(R.id.textView2);
		 // The count in brackets is piSize from the last llenalist run.
		 tvSize.setText("("+piSize+")");
		 
		 LinearLayout lyreferencias = (LinearLayout) customDialog3
					.findViewById(R.id.lyreferencias);
		 
		 if(piSize==0){
			 lyreferencias.setVisibility(View.GONE);
		 }
		 
		LinearLayout lybtAcep = (LinearLayout) customDialog3
				.findViewById(R.id.lyBtAcep);
		 
		tvMensa.setText(cMensaje);

		lybtAcep.setVisibility(View.VISIBLE);    
		
		lvobje.setOnItemClickListener(new AdapterView.OnItemClickListener( )
        {
			public void onItemClick (AdapterView<?> parent, View arg1, int position ,long id ) 
			{
				ArtListAdapter artlis=(ArtListAdapter) parent.getAdapter();
				
				String cArt= artlis.getCodigo(position);
				String cPress=String.valueOf(artlis.getPress(position));
				
				if(!cArt.trim().equals("") &&!cPress.trim().equals("") ){
					if (!plFichaModifica){
						if (gestorART.Existe(cArt,cPress)){   
							
								ComprobarArt(pcShPedido);
								
								if(!plArtRepe){
									DialogoLin2("", "",  0, 0,cArt,Integer.parseInt(cPress));
								}else{
									NoRepeArt();
								}
								
					    }
					    else{
					    	AvisoChulo("", "Articulo no existe", "");
				    	}
					}
				}
            }
        });
		
		Button btAceptar = (Button) customDialog3
				.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Saved both in the preferences and in the field, so the check in
				// setOnSubmitListener also sees it.
				siAvisoShared(true);
				plYaAviso=true;
				customDialog3.dismiss();
			}
		});
		
		customDialog3.show();
	}
	
	/**
	 * commit writes synchronously, so the flag is stored before the dialog closes.
	 */
	private void siAvisoShared(boolean lSiAviso){
		SharedPreferences prefe =  getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		prefe.edit().putBoolean("avisoficha", lSiAviso).commit();
	}
	
	/**
	 * Loads oArtiDat for the article; true only when a record came back.
	 */
	private boolean leeArtDat(String cCodigo,String cDE){
		try{ 
			oArtiDat=gestorARTDAT.leer(cCodigo,cDE) ;	
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		if (oArtiDat!=null)
			return true;
		else
			return false;
	}

	/**
	 * Removes the line only when the current oPedidosLin is a televenta line ('1'), then renumbers
	 * the order's remaining lines.
	 */
	private void AnulaLineaTeleventa(int iLin, int iSub){
		try{
			if(oPedidosLin.getTeleventa().trim().equals("1")){
				gestorPEDLIN.QuitaLin(pcShPedido, iLin, iSub, oPedidosLin.getEje(), oPedidosLin.getSer(), 
						oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
				gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(), oPedidosLin.getSer(), 
						oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
				
			}
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Creates an order line for an article from the client's sales statistics: EstCli, or NEstCli
     * for supplier notes. Price, units, containers, residue data, sizes and VAT come from the
     * statistics row and the article. Lines made here carry fcTeleventa '1'. Errors only show a
     * toast.
     */
    private void CargaTeleventa(String cArti, String cPress) {
        String cConsuAge;
        String cQuery;
        String cConsuAB;
        String[] vArgs;

        String cArtiYa = "";
        int iPressYa = 0;
        String cCopyTOya = "";

        String cSiPress;

        int iGruTR = 0;
        String cLinTrz;
        float dCanAlm;
        float dCanBas;
        float dCanLog;
        float dCanCom;
        float dCanCsm;
        float dCan;
        float dTarifa = 0;
        float dPrec = 0;
        int iPro;
        String cFecU1 = "";

        String cConE;
        String cDes;
        int iMedida;

        float ldzzEnvAlmTar = 0;
        float ldzzEnvBasTar = 0;
        float ldzzEnvLogTar = 0;
        float ldzzEnvComTar = 0;
        float ldzzEnvCsmTar = 0;
        float ldzzEnvPesTar = 0;

        float ldzzEnvAlmCan = 0;
        float ldzzEnvBasCan = 0;
        float ldzzEnvLogCan = 0;
        float ldzzEnvComCan = 0;
        float ldzzEnvCsmCan = 0;
        float ldzzEnvPesCan = 0;
        String lczzEnvAlmTav = "0";
        String lczzEnvBasTav = "0";
        String lczzEnvLogTav = "0";
        String lczzEnvComTav = "0";
        String lczzEnvCsmTav = "0";
        String lczzEnvPesTav = "0";

        int iUnd;
        int iTipoTR = 0;
        float dImpTR = 0;
        float dImpPV;
        String cSiEnvase;

        String cPreERefe = "";
        float dPreEPorc = 0;
        int iPress;
        String cComm1 = "";
        String cComm2 = "";
        String cComm3 = "";
        String cComm4 = "";
        String cCommand = "";

        int id;
        int iTivCli;
        int iLinea = 0;


        try { iPress = StringToInteger(cPress);

            // Recomputes piTabNego with the same rule as onCreateView.
            if (pcProvNota.equals("")) {
                piTabNego = oCliente.getTabNego();

            }else {
                iPro = gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(),"%03d", oCliente.getDE()));
                if (iPro != 0){
                    piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(),"%03d", oCliente.getDE()));
                }
            }


            // The character at index 24 of cVarWS picks the price source used below.
            cConE = oAgente.getcVarWS().substring(24, 25);

            if (pcProvNota.trim().equals("")) {
                cConsuAge = "";
                // When the character at index 3 of the agent's VAR is "1", only statistics from
                // this agent count. The DOS filter always matches the order's getDos().
                if (oAgente.getVAR().substring(3,4).trim().equals("1") ){
                    cConsuAge = " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(),"%d", oGeneral.getAge());
                }

                cConsuAB = " AND EstCli.fcEstDos = '0' ";
                if (oPedidosCab.getDos().trim().equals("1")){
                    cConsuAB = " AND EstCli.fcEstDos = '1' ";
                }

                cQuery = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, "
                        + "EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,"
                        + "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,"
                        + "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, "
                        + "Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, "
                        + "Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, "
                        + "Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, "
                        + "Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, "
                        + "Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, "
                        + "Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, "
                        + "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, "
                        + "Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, "
                        + "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, "
                        + "Articulos.fdArtTol, Articulos.fcArtTipoIva "
                        + "FROM Estcli, Articulos WHERE fcEstCli = ? " +
                        "AND EstCli.fiEstDE = " + String.format(Locale.getDefault(),"%03d", oPedidosCab.getDE()) +
                        " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND Estcli.fiEstPre = Articulos.fiArtPrese  " +
                        "AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "+ iPress + " " +
                        cConsuAge + cConsuAB;
                vArgs = new String[]{String.valueOf(oPedidosCab.getCliente()), String.valueOf(cArti)};

            } else { //Si hay Proveedor de la Nota
                cConsuAge = "";
                if (oAgente.getVAR().substring(3,4).trim().equals("1") ){
                    cConsuAge = " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(),"%d", oGeneral.getAge());
                }
                cConsuAB = " AND NEstCli.fcNEstDos = '0' ";
                if (oPedidosCab.getDos().trim().equals("1")){
                    cConsuAB = " AND NEstCli.fcNEstDos = '1' ";
                }

                cQuery ="SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, "
                        + "NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,"
                        + "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,"
                        + "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, "
                        + "Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, "
                        + "Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, "
                        + "Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, "
                        + "Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, "
                        + "Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, "
                        + "Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, "
                        + "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, "
                        + "Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, "
                        + "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, "
                        + "Articulos.fdArtTol, Articulos.fcArtTipoIva "
                        + "FROM NEstcli, Articulos WHERE NEstCli.fcNEstCli = ? " +
                        "AND NEstCli.fiNEstDE = " + String.format(Locale.getDefault(),"%03d", oPedidosCab.getDE()) +
                        " AND NEstCli.fcNEstProv = ?  " +
                        "AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese  " +
                        "AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "+ iPress + " " +
                        cConsuAge + cConsuAB;
                vArgs = new String[]{String.valueOf(oPedidosCab.getCliente()), String.valueOf(pcProvNota), String.valueOf(cArti)};

            }

            Cursor c = db.rawQuery(cQuery, vArgs);

            if (c.moveToFirst()) {

                do {

                    c.getInt(45);
                    c.getString(72);

                    // Una misma combinación artículo-presentación sólo se procesa una vez
                    boolean lGraba = true;
                    if (cArtiYa.trim().equals(c.getString(0).trim()) && iPressYa == c.getInt(1)){
                        lGraba=false;
                    }

                    // A continue inside a do/while jumps to the loop condition, so the cursor
                    // still advances.
                    if (!lGraba){
                        continue;
                    }

                    cArtiYa = c.getString(0);
                    iPressYa =  c.getInt(1);

                    lGraba=true;
                    if (this.piTabNego != 0) {
                        if (!SiNegociado(cArti, String.format(Locale.getDefault(),"%03d", iPress))){
                            lGraba=false;
                        }
                    }

                    // Type "4" articles take the order's tariff as price. Tariff 1 is read only
                    // when the character at index 3 of SRCD is not "1"; with tariff 1 and that
                    // character "1", dTarifa keeps its earlier value. lGraba then goes false so
                    // the next block does not set the price again.
                    if (lGraba && c.getString(11).trim().equals("4")) {

                        // Envase: precio de la tarifa del pedido

                        if ((!oAgente.getSRCD().substring(3,4).trim().equals("1")) && (oPedidosCab.getTari() == 1)) {
                            dTarifa = c.getFloat(12);
                        } else {
                            if (oPedidosCab.getTari() == 2) {
                                dTarifa = c.getFloat(13);
                            }

                            if (oPedidosCab.getTari() == 3) {
                                dTarifa = c.getFloat(14);
                            }
                            if (oPedidosCab.getTari() == 4) {
                                dTarifa = c.getFloat(15);
                            }
                            if (oPedidosCab.getTari() == 5) {
                                dTarifa = c.getFloat(16);
                            }
                            if (oPedidosCab.getTari() == 6) {
                                dTarifa = c.getFloat(17);
                            }
                        }

                        dPrec = dTarifa;

                        lGraba = false;
                    }


                    // Tariff numbers 1 to 6 pick columns 12 to 17. When the character at index 24
                    // of cVarWS is "1" the statistics price wins, falling back to the tariff when
                    // it is 0; otherwise the tariff is used.
                    if (lGraba) {
                        if (oPedidosCab.getTari() == 1) {
                            dTarifa = c.getFloat(12);
                        }
                        if (oPedidosCab.getTari() == 2) {
                            dTarifa = c.getFloat(13);
                        }
                        if (oPedidosCab.getTari() == 3) {
                            dTarifa = c.getFloat(14);
                        }
                        if (oPedidosCab.getTari() == 4) {
                            dTarifa = c.getFloat(15);
                        }
                        if (oPedidosCab.getTari() == 5) {
                            dTarifa = c.getFloat(16);
                        }
                        if (oPedidosCab.getTari() == 6) {
                            dTarifa = c.getFloat(17);
                        }

                        // Si la configuración es 1 toma el precio de la estadística (la tarifa si es 0),
                        // si no toma el precio de la tarifa
                        if (cConE.trim().equals("1")){
                            dPrec = c.getFloat(2);
                            if (dPrec==0) {
                                dPrec = dTarifa;
                            }
                        }else{
                            dPrec = dTarifa;
                        }
                    }

                    if (TienePrese(cArti)) {
                        cSiPress = "1";
                    } else {
                        cSiPress = "0";
                    }

                    // The summary replaces the description when NomArt is "1", and the full
                    // description comes back when the summary is blank.
                    if (oAgente.getNomArt().trim().equals("1")) {
                        cDes = c.getString(19);
                    } else {
                        cDes= c.getString(18);
                    }
                    if (cDes.trim().equals("")) {
                        cDes= c.getString(18);
                    }

                    // A non-numeric measure code becomes 6.
                    if (!MdShared.isNumerico(c.getString(20),0)) {
                        iMedida = 6;
                    } else {
                        iMedida = Integer.parseInt(c.getString(20).trim());
                    }

                    fxTamC(c.getString(11), c.getFloat(41), c.getFloat(42), c.getFloat(43));
                    // Lines from statistics are written untraced ("0"). Container data is filled
                    // only when the character at index 3 of SRCD is "1": taras only for documents
                    // other than "Pedido" with containers enabled, and each container quantity of
                    // 0 or less becomes 1.
                    cLinTrz = "0";

                    // Taras y cantidades de los envases del artículo

                    if (oAgente.getSRCD().substring(3,4).trim().equals("1")){
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && (!oGeneral.getEnvases().trim().equals("0"))) {
                            if (!c.getString(21).trim().equals("") && !c.getString(21).trim().equals("-1")){
                                if (leeArtEnv(c.getString(21), String.format(Locale.getDefault(),"%03d", c.getInt(22)))) {
                                    ldzzEnvAlmTar=oArtEnv.getTara();
                                    lczzEnvAlmTav=oArtEnv.getVArTara();
                                }
                            }
                            if (!c.getString(24).trim().equals("") && !c.getString(24).trim().equals("-1")){
                                if (leeArtEnv(c.getString(24), String.format(Locale.getDefault(),"%03d", c.getInt(25)))) {
                                    ldzzEnvBasTar=oArtEnv.getTara();
                                    lczzEnvBasTav=oArtEnv.getVArTara();
                                }
                            }
                            if (!c.getString(27).trim().equals("") && !c.getString(27).trim().equals("-1")){
                                if (leeArtEnv(c.getString(27), String.format(Locale.getDefault(),"%03d", c.getInt(28)))) {
                                    ldzzEnvLogTar=oArtEnv.getTara();
                                    lczzEnvLogTav=oArtEnv.getVArTara();
                                }
                            }
                            if (!c.getString(30).trim().equals("") && !c.getString(30).trim().equals("-1")){
                                if (leeArtEnv(c.getString(30), String.format(Locale.getDefault(),"%03d", c.getInt(31)))) {
                                    ldzzEnvComTar=oArtEnv.getTara();
                                    lczzEnvComTav=oArtEnv.getVArTara();
                                }
                            }
                            if (!c.getString(33).trim().equals("") && !c.getString(33).trim().equals("-1")){
                                if (leeArtEnv(c.getString(33), String.format(Locale.getDefault(),"%03d", c.getInt(34)))) {
                                    ldzzEnvCsmTar=oArtEnv.getTara();
                                    lczzEnvCsmTav=oArtEnv.getVArTara();
                                }
                            }
                            if (!c.getString(36).trim().equals("") && !c.getString(36).trim().equals("-1")){
                                if (leeArtEnv(c.getString(36), String.format(Locale.getDefault(),"%03d", c.getInt(37)))) {
                                    ldzzEnvPesTar=oArtEnv.getTara();
                                    lczzEnvPesTav=oArtEnv.getVArTara();
                                }
                            }

                        }

                        ldzzEnvAlmCan = c.getFloat(23);
                        ldzzEnvBasCan = c.getFloat(26);
                        ldzzEnvLogCan = c.getFloat(29);
                        ldzzEnvComCan = c.getFloat(32);
                        ldzzEnvCsmCan = c.getFloat(35);
                        ldzzEnvPesCan = c.getFloat(38);

                        if (ldzzEnvAlmCan <= 0) {ldzzEnvAlmCan = 1;}
                        if (ldzzEnvBasCan <= 0) {ldzzEnvBasCan = 1;}
                        if (ldzzEnvLogCan <= 0) {ldzzEnvLogCan = 1;}
                        if (ldzzEnvComCan <= 0) {ldzzEnvComCan = 1;}
                        if (ldzzEnvCsmCan <= 0) {ldzzEnvCsmCan = 1;}
                        if (ldzzEnvPesCan <= 0) {ldzzEnvPesCan = 1;}

                    }
                    // Hasta aquí lo de los Envases

                    if (oAgente.getCAM().substring(9,10).trim().equals("0")){
                        dImpPV = 0;
                    } else {
                        dImpPV = c.getFloat(39);
                    }

                    // The PV amount is taken only when the character at index 9 of the agent's CAM
                    // is not "0". Residue data follows the same rule as RegrabaLinea, and an
                    // unknown group gives 0.
                    if ((!oAgente.getCAM().substring(8,9).trim().equals("0")) && ((oPedidosCab.getTipoTR().trim().equals("0")) || (oPedidosCab.getTR().trim().equals("0")))){
                        iGruTR = 0; iTipoTR = 0; dImpTR = 0;
                    }else{
                        iGruTR = c.getInt(40);
                        oResiduos = gestorTR.leeGrupoTR(iGruTR);
                        if (oResiduos != null){
                            iTipoTR = StringToInteger(oResiduos.getTipo());
                            dImpTR = oResiduos.getImporte();
                        }else{
                            iTipoTR = 0; dImpTR = 0;
                        }
                    }


                    // Type "4" articles are marked in fcEsEnv.
                    if (c.getString(11).trim().equals("4")) {
                        cSiEnvase = "1";
                    } else {
                        cSiEnvase = "0";
                    }

                    // The statistics date YYYYMMDD is stored as DD/MM/YYYY in fcUltVta.
                    String cfecu = c.getString(3);
                    cFecU1 = cfecu.substring(6,8)+"/"+cfecu.substring(4,6)+"/"+cfecu.substring(0,4);


                    // Quantities are copied from the statistics only when the character at index 2
                    // of SRCD is "1"; otherwise the new line starts at 0.
                    dCanAlm=0; dCanBas=0; dCanLog=0; dCanCom=0; dCanCsm=0; dCan =0;
                    iUnd=0;
                    if (oAgente.getSRCD().substring(2,3).trim().equals("1")){
                        iUnd = c.getInt(4);
                        dCanAlm = c.getFloat(5);
                        dCanBas = c.getFloat(6);
                        dCanLog = c.getFloat(7);
                        dCanCom = c.getFloat(8);
                        dCanCsm = c.getFloat(9);
                        dCan = c.getFloat(10);}

                    // LineaNEXT is asked on each pass; together with the loop condition, nothing
                    // is added once 999 is reached.
                    iLinea =  gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                    if (iLinea < 999){

                        id = gestorPEDLIN.siguienteID();
                        // The article's VAT type (column 45) and its type text (column 72) are
                        // used unless piTivCli replaces them.
                        iTivCli=c.getInt(45);

                        cCopyTOya="";
                        if (piTivCli != -1){
                            iTivCli = piTivCli;
                            cCopyTOya = MdShared.RPAD(String.format(Locale.getDefault(),"%02d", piTivCli) + "100000", 40);
                        }else{
                            cCopyTOya =c.getString(72);
                        }

                        String cClaveAG = "";
                        String cClaseART;

                        cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(cArti, iPress));

                        cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , " +
                                "fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
                                "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
                                "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
                                "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                                "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                                "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                                "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                                "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                                "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                                "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
                                "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                                "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
                                "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
                                "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                                "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
                                "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
                                "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, " +
                                "fcHRL, " +
                                "fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                                "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc) VALUES (";

                        // Numbers are written inline and text goes through ? placeholders.
                        // vInsArgs must list the texts in the order of the ? marks across cComm2
                        // to cComm4.
                        cComm2 =
                                String.format(Locale.getDefault(),"%d", id) + ",?," +                                   // fcPed
                                        String.format(Locale.getDefault(),"%04d", piShEjer) + ",?," +

                                        String.format(Locale.getDefault(),"%d",piShCentro ) + "," +                    // fiCen
                                        String.format(Locale.getDefault(),"%d",StringToInteger(pcShEmisor)) + "," +                      // fiTer
                                        String.format(Locale.getDefault(),"%f",pdShNumero ).replace(",", ".") + "," +                  // fdNum
                                        String.format(Locale.getDefault(),"%03d", iLinea) + "," +
                                        String.format(Locale.getDefault(),"%d",0 ) + ",?," +  //sublinea
                                        iPress + ",?,?,?," +                                                            // fcSiPress, FCSIDOS, FCDESC
                                        String.format(Locale.getDefault(),"%d",iTivCli ) + ",?," +                          //FITIVA, FCTIPART
                                        String.format(Locale.getDefault(),"%d",c.getInt(46) ) + ","+                 // 46 FISECC
                                        String.format(Locale.getDefault(),"%d",c.getInt(47) ) + ","+                 // 47 FIDIV
                                        String.format(Locale.getDefault(),"%d",c.getInt(48) ) + ","+                 // 48 FIFAM
                                        String.format(Locale.getDefault(),"%d",c.getInt(49) ) + ","+                 // 49 sUBF
                                        String.format(Locale.getDefault(),"%d",c.getInt(50) ) + ","+                 // 50 FGRU
                                        String.format(Locale.getDefault(),"%d",c.getInt(51) ) + ","+                 // 51 FFAB
                                        String.format(Locale.getDefault(),"%d",c.getInt(52) ) + ",?," +                // 52 FMAR, fcSiUnd
                                        String.format(Locale.getDefault(),"%d",iMedida ) + "," +                      // fiMedi
                                        FloatToString(c.getFloat(42), 2) + "," +        // fdMulti
                                        FloatToString(c.getFloat(54), 0) + "," +        // fdUCom
                                        FloatToString(c.getFloat(55), 0) + "," +        // fdULog
                                        FloatToString(c.getFloat(56), 0) + "," +        // fdULoB
                                        FloatToString(c.getFloat(57), 0) + "," +        // fdCalB
                                        FloatToString(c.getFloat(58), 2) + "," +        // fdUAlm
                                        String.format(Locale.getDefault(),"%d", iUnd) + ",";                         // fiUnd


                        cComm3 =
                                FloatToString(dCanAlm, 2) + ","+
                                        FloatToString(dCanBas, 2) + ","+
                                        FloatToString(dCanLog, 2) + ","+
                                        FloatToString(dCanCom, 2) + ","+
                                        FloatToString(dCanCsm, 2) + ","+
                                        FloatToString(dCan, piDeciCan) +","+

                                        "?," +                                                                           // fcEnvAlmCod
                                        String.format(Locale.getDefault(),"%d",c.getInt(22)) +  "," +                           // FiEnvAlmPrs
                                        FloatToString(ldzzEnvAlmTar, 2) +  ",?," +                                                                   // FdEnvAlmTar, FceEnvAlmTaV
                                        FloatToString(ldzzEnvAlmCan, piDeciCan) + "," + // FdEnvAlmCan

                                        "?," +                                                                           // fcEnvBasCod
                                        String.format(Locale.getDefault(),"%d",c.getInt(25)) + "," +                                             // fiEnvBasPrs
                                        FloatToString(ldzzEnvBasTar, 2) +  ",?," +                                                                   // FdEnvBasTar, FceEnvBasTaV
                                        FloatToString(ldzzEnvBasCan, piDeciCan) + ",?," +  // FdEnvBasCan, fcEnvLogCod

                                        String.format(Locale.getDefault(),"%d",c.getInt(28)) + "," +                                            // FiEnvLogPrs
                                        FloatToString(ldzzEnvLogTar, 2) +  ",?," +                                                                   // FdEnvLogTar, FceEnvLogTaV
                                        FloatToString(ldzzEnvLogCan, piDeciCan) +  ",?," +  // FdEnvLogCan, fcEnvComCod

                                        String.format(Locale.getDefault(),"%d",c.getInt(31)) + "," +                                         // FiEnvComPrs
                                        FloatToString(ldzzEnvComTar, 2) +  ",?," +                                                                   // FdEnvComTar, FceEnvComTaV
                                        FloatToString(ldzzEnvComCan, piDeciCan) +  ",?," +  // FdEnvComCan, fcEnvCsmCod

                                        String.format(Locale.getDefault(),"%d",c.getInt(34)) + "," +                                            // FiEnvCsmPrs
                                        FloatToString(ldzzEnvCsmTar, 2) +  ",?," +                                                                   // FdEnvCsmTar, FceEnvCsmTaV
                                        FloatToString(ldzzEnvCsmCan, piDeciCan) +  ",?,"  +   // FdEnvCsmCan, FcEnvPesCod

                                        String.format(Locale.getDefault(),"%d",c.getInt(37)) + "," +                                            // FiEnvPesPrs
                                        FloatToString(ldzzEnvPesTar, 2) +  ",?," +                                                                   // FdEnvPesTar, FceEnvPesTaV
                                        FloatToString(ldzzEnvPesCan, piDeciCan) +  "," +  // FdEnvPesCan

                                        FloatToString(0, piDeciCan) +  "," +                                                                                    // FdTara
                                        FloatToString(dPrec, piDeciPre)  + ",'" +                                                     // FdPrecio
                                        "%'," +                                                                                      // FcTDto
                                        FloatToString(0, piDeciDto) +  ",?," +  // FdDto, FcDtoPP
                                        FloatToString(dImpPV, 6) +  "," +  // FdIPV
                                        String.format(Locale.getDefault(),"%d", iGruTR) + "," +                                                    // FiGTR
                                        String.format(Locale.getDefault(),"%d", iTipoTR) +  "," +                                                    // FiTR
                                        FloatToString(dImpTR, 6) +  ",?," +  // fdITR, FcEsEnv
                                        "?,'0',"  +                                                                     // FcDep, FcFia
                                        FloatToString(c.getFloat(61), 2) +  "," +  // FdFia
                                        FloatToString(c.getFloat(62), 3) +  "," +  // FdPesAlm
                                        FloatToString(c.getFloat(63), 3) +  "," +  // FdPesLog
                                        FloatToString(c.getFloat(64), 3) +  "," +  // FdPesCom
                                        FloatToString(c.getFloat(65), 3) +  "," +  // FdPesCsm
                                        FloatToString(c.getFloat(66), 3) +  "," +  // FdVolAlm

                                        FloatToString(c.getFloat(67), 3) +  "," +  // FdVolLog
                                        FloatToString(c.getFloat(68), 3) +  "," +  // FdVolCom
                                        FloatToString(c.getFloat(69), 3) +  "," +  // FdVolCsm
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                                                    // FiProm
                                        "'0',"+ // FcRet
                                        "'0'," +                                                                     // FcCoE
                                        "'',"+                                                                       // FcCoECla
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                                                    // FiCoETip
                                        FloatToString(0, 3) +  "," +                                                 // FdCoEVal
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                           // FiCoEApli
                                        FloatToString(0, 3) +  ",''," +                                              // FdCoEPreRES, FcCoETipRES
                                        FloatToString(0, 3) +  "," +                                                 // FdCoEDtoRES
                                        FloatToString(0, 3) +  ",'','0','',"+                                        // FdCoEPreAJU, FcCoELab, FcOfe, FcOfeCla
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                           // FiOfeTip
                                        FloatToString(0, 3) +  "," +                                                 // FdOfeValor
                                        FloatToString(0, 3) +  "," +                                                 // FdOfeAdi
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                           // FiOfeApli
                                        FloatToString(0, 3) +  ",'0'," +                                             // FdOfePreRES, FcOfeTipRES
                                        FloatToString(0, 3) +  ",'','0','',"+                                        // FdOfeDtoRES, FcOfeLabel, FcPrE, FcPrECla
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                           // FiPrETipo
                                        FloatToString(0, 3) +  "," +                                                 // FdPrEVal
                                        FloatToString(0, 3) +  "," +                                                 // FdPrEAdi
                                        "'"+cLinTrz +  "'," +
                                        "'R'," +
                                        "''," +                                                                     // FCFORNUM
                                        FloatToString(dTarifa, piDeciPre) + ",";

                        // The '1' after fdPrAju fills fcTeleventa. AnulaLineaTeleventa removes
                        // only such lines, ComprobarArt ignores them, and RegrabaLinea passes 0 as
                        // their previous stock amounts.
                        cComm4 = "'',"+ // FcInci

                                "?,"+ // FcUltVta
                                FloatToString(c.getFloat(70), 4) +  "," +  // FdUndCan
                                FloatToString(c.getFloat(71), 4) +  "," +  // FdUndTol
                                FloatToString(pdTamU, 6) +  "," +  // FdTamU
                                FloatToString(pdTamC, 6) +  "," +   // FdTamC
                                FloatToString(dTarifa, 2) +  ",'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1'," +
                                "?, ?, ?, "+dPreEPorc+" , ?,0,'','0')";

                        cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                        Object[] vInsArgs = new Object[]{
                                String.valueOf(pcShPedido), String.valueOf(pcShSerie), String.valueOf(cArti),
                                cSiPress, String.valueOf(c.getString(44)), cDes, String.valueOf(c.getString(11)),
                                String.valueOf(c.getString(53)),
                                String.valueOf(c.getString(21)), lczzEnvAlmTav,
                                String.valueOf(c.getString(24)), lczzEnvBasTav,
                                String.valueOf(c.getString(27)), lczzEnvLogTav,
                                String.valueOf(c.getString(30)), lczzEnvComTav,
                                String.valueOf(c.getString(33)), lczzEnvCsmTav,
                                String.valueOf(c.getString(36)), lczzEnvPesTav,
                                String.valueOf(c.getString(59)), cSiEnvase, String.valueOf(c.getString(60)),
                                cFecU1, String.valueOf(cCopyTOya), String.valueOf(cClaseART), cClaveAG, cPreERefe};

                        db.execSQL(cCommand, vInsArgs);
                        // iLinea counts the lines added, for the loop's 999 stop.
                        iLinea=iLinea + 1;

                    }
                } while ((c.moveToNext()) && (iLinea < 999));
            }

            //cerramos el cursor
            c.close();

        }catch(Exception e ){
            Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

  // Checks, level by level, whether the article falls under the negotiation table,
  // unless an exclusion exists for the matched key.
  private boolean SiNegociado(String cArticulo,String cPress) {
    // Reads the article's division, family, subfamily, group, manufacturer, brand and section,
    // then searches NegoLin levels in order; the first match wins. A missing article, or any
    // error, returns false.
    int iPress=0,iDivi=0,iFam=0,iSubf=0,iGru=0,iMarca=0,iFab=0,iSecc=0;
    boolean lArtNego=false;
    boolean lExiste=false;
    try {
      iPress=StringToInteger(cPress);
      String cQuery="" +
        "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc " +
        "FROM Articulos " +
        "WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = ?";
      // The code is padded to 15 with MdShared.LPAD, and the presentation is bound as text.
      Cursor rdr = db.rawQuery(cQuery, new String[] { MdShared.LPAD(cArticulo,15), cPress });
      if (rdr.moveToFirst()) {
        do{
          lExiste=true;
          iDivi=rdr.getInt(2);
          iFam=rdr.getInt(0);
          iSubf=rdr.getInt(1);
          iGru=rdr.getInt(3);
          iMarca=rdr.getInt(5);
          iFab=rdr.getInt(4);
          iSecc=rdr.getInt(6);
        }while (rdr.moveToNext());
      }
      rdr.close();
    } catch (Exception e) {
      Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
      lExiste=false;
    }

    if (lExiste==true) {
      int iNum;
      String cQuery;
      try {
        String cClaExc=MdShared.Repite(" ",80);
        cQuery ="";
        cQuery += "SELECT * ";
        cQuery += "FROM NegoLin ";
        cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",this.piTabNego)+" AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '"+ MdShared.LPAD(cArticulo,15)+"' AND NegoLin.fiNegPres = "+cPress;
        iNum = ExecuteScalar(cQuery);
        if (iNum > 0) {
          // Each level builds an 80-character key for the exclusion check, with its code at a
          // fixed offset. Level 1 puts the 15-character code and the 4-digit presentation first.
          // Division 7, for example, gives 19 spaces, "007", then 58 spaces.
          cClaExc = MdShared.LPAD(cArticulo,15) + String.format(Locale.getDefault(),"%04d",iPress) + MdShared.Repite(" ",61);
          lArtNego = true;
        }

        if(!lArtNego)	{
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          // A level-1 row with presentation 1000 is tried when the exact presentation has none;
          // its key uses 1000 in place of the presentation.
          cQuery += "WHERE Negolin.fiNegNum = "+ String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '"+ MdShared.LPAD(cArticulo,15)+"' AND NegoLin.fiNegPres = 1000";
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.LPAD(cArticulo,15) + "1000" + MdShared.Repite(" ",61);
            lArtNego= true;
          }
        }

        if(!lArtNego)	{
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          // Levels 2 to 8 match division, family and subfamily, family, group, section,
          // manufacturer, and brand.
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = "+String.format(Locale.getDefault(),"%d",iDivi);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 19) + String.format(Locale.getDefault(),"%03d",iDivi) + MdShared.Repite(" ", 58);
            lArtNego= true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = "+String.format(Locale.getDefault(),"%d",iFam)+" AND NegoLin.fiNegSub = "+String.format(Locale.getDefault(),"%d",iSubf);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(),"%04d",iFam) + String.format(Locale.getDefault(),"%03d",iSubf) + MdShared.Repite(" ", 51);
            lArtNego = true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = "+String.format(Locale.getDefault(),"%d",iFam);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(),"%04d",iFam) + MdShared.Repite(" ", 54);
            lArtNego = true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = "+String.format(Locale.getDefault(),"%d",iGru);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 29) + String.format(Locale.getDefault(),"%03d",iGru) + MdShared.Repite(" ", 48);
            lArtNego = true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = "+String.format(Locale.getDefault(),"%d",iSecc);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 32) + String.format(Locale.getDefault(),"%03d",iSecc) + MdShared.Repite(" ", 45);
            lArtNego = true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = "+String.format(Locale.getDefault(),"%d",iFab);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 35) + String.format(Locale.getDefault(),"%03d",iFab) + MdShared.Repite(" ", 42);
            lArtNego = true;
          }
        }

        if(!lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoLin ";
          cQuery += "WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(),"%d",piTabNego)+" AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = "+String.format(Locale.getDefault(),"%d",iMarca);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            cClaExc = MdShared.Repite(" ", 38) + String.format(Locale.getDefault(),"%03d",iMarca) + MdShared.Repite(" ", 39);
            lArtNego = true;
          }
        }

        // A match is cancelled when NegoExc has the key 'A' plus the first 79 characters of
        // cClaExc for this code, with the presentation as four digits.
        if(lArtNego) {
          cQuery ="";
          cQuery += "SELECT * ";
          cQuery += "FROM NegoExc ";
          cQuery += "WHERE NegoExc.fcNegExcClave = 'A"+cClaExc.substring(0,79)+"' AND NegoExc.fcNegExcCodigo = '"+ MdShared.LPAD(cArticulo,15)+"' AND NegoExc.fiNegExcDE = "+String.format(Locale.getDefault(),"%04d",iPress);
          iNum = ExecuteScalar(cQuery);
          if (iNum > 0) {
            lArtNego=false;
          }
        }

      } catch (Exception e) {
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        lArtNego = false;
      }
      return lArtNego;
    }else {
      return false;
    }
  }

  // Computes the unit and box sizes of the article
  private void fxTamC(String cTipoArt, float dSumTam,float dMulti,float dCsm ) {
    // Unit size is the article's size, or 1 when 0 or less. Box size is unit size over the
    // multiplier, where a multiplier of 0 or type "2" counts as 1; a result of 0 or less becomes
    // 1. Type "2" forces both to 1. Example: size 12 and multiplier 6 give 12 and 2.
    float dMulT;
    pdTamU=dSumTam;
    if (dSumTam<=0) pdTamU=1;

    if ((dMulti==0) || (cTipoArt.trim().equals("2"))) {
      dMulT=1;
    } else {
      dMulT=dMulti;
    }
    float dCmoC=dCsm/dMulT;
    pdTamC=pdTamU/dMulT;
    if (pdTamC<=0) pdTamC=1f;
    if (cTipoArt.trim().equals("2")) {
       pdTamU=1f; pdTamC=1f;
    }
  }


  /**
   * Loads the container article into oArtEnv; true only when found, and errors show a toast.
   */
  private boolean leeArtEnv(String cCodigo,String cDE) {
    boolean lExiste=false;
    try {
      oArtEnv=gestorART.leeArtEnva(cCodigo,cDE);
      if (oArtEnv != null) {
        lExiste=true;
      } else {
        lExiste=false;
      }
    } catch (Exception e) {
      lExiste=false;
      Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG).show();
    }
    return lExiste;
  }

  /**
   * Calls gestorONE.Acerado and drops oTmpONE, after every dialog answer and when DialogoLin2
   * stops.
   */
  private void Cancelar() {
    gestorONE.Acerado();
    oTmpONE = null;
  }


  // Stores in TmpFicha the quantity of the article already in the order and returns it
  private float CantidadYA(String cArt,int iPress) {
    // Unlike GrabaCantidad, this sets the value rather than adding to it, so each grid load brings
    // TmpFicha back in line with the order. The return value goes unread by CargaCUERPO, which
    // reads TmpFicha instead.
    float dYaCan=0;
    String cQ;
    Cursor c;
    boolean lExiste=false;
    int iUltimoID=0;

    String cPress = String.format(Locale.getDefault(),"%03d",iPress);

    dYaCan = gestorPEDLIN.SumCan(pcShPedido, piShEjer, pcShSerie, piShCentro , StringToInteger(pcShEmisor), pdShNumero, cArt, cPress);

    c=db.rawQuery("SELECT fdTmpFCan" +
                  " FROM TmpFicha" +
                  " WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = "+cPress , new String[] { cArt });
    if (c.moveToFirst()) {
      lExiste=true;
    }
    c.close();

    if (lExiste) { //actualizo
      cQ="UPDATE TmpFicha SET fdTmpFCan = "+FloatToString(dYaCan,piDeciCan)+" WHERE  fcTmpFArt = ? AND fiTmpFPress = "+cPress;
      db.execSQL(cQ, new Object[] { cArt });
    } else {
      Cursor d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha",null);
      if (d.moveToFirst()) {
        iUltimoID=d.getInt(0);
        d.close();
      }
      String cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) VALUES ("+String.format(Locale.getDefault(),"%d",iUltimoID)+",?,"+String.format(Locale.getDefault(),"%03d",StringToInteger(cPress))+","+FloatToString(0f,2)+","+FloatToString(0f,2)+","+FloatToString(0f,2)+","+FloatToString(0f,2)+","+FloatToString(0f,2)+","+FloatToString(dYaCan,piDeciCan)+")";
      db.execSQL(cComm1, new Object[] { cArt });
    }
    return dYaCan;
  }

  /**
   * Lines of article '***' leave stock alone. The update uses oArticulo's code and presentation;
   * cArti is only tested for '***'.
   */
  private void ActuExistencias(String cArti,int iPres,float dCan,int iUnd,String cRecu,float dCanAntes,float dUndAntes,String cRecuAntes) {
    if (!cArti.trim().equals("***")) {
      if (pcShPedido.trim().equals("")) {
        gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(),oArticulo.getPrese(),pcDos,dCan,iUnd,cRecu,dCanAntes,dUndAntes,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan());
      } else {
        gestorALMA.ActuAlmacen(oArticulo.getCodigo(),oArticulo.getPrese(),pcDos,dCan,iUnd,cRecu,dCanAntes,dUndAntes,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan());
      }
    }
  }


  /**
   * Moves one lot's stock. '***' articles are skipped, and an empty order code picks the AlmaWW
   * gestor.
   */
  private void ActuExiUnLoteTRZ(String cArti,int iPres,float dCan,int iUnd,String cRecu,float dCanAntes,float dUndAntes,String cRecuAntes
    ,String cLote,String cFcad,String cFCon,String cFEnv,String cFab) {
    if (!cArti.trim().equals("***")) {
      if (pcShPedido.trim().equals("")) {
        gestorALMAWWTRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,dCan,iUnd,0f,cRecu,dCanAntes,dUndAntes,0f,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan(),"0");
      } else {
        gestorALMATRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,dCan,iUnd,0f,cRecu,dCanAntes,dUndAntes,0f,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan(),"0");
      }
    }
  }


  //PARAMETROS**************************************
  private boolean LeeParamShared() {
    // Reads the "ficha" preferences; a missing key gives position 0. Returns false only when
    // reading throws.
    boolean lRes=false;
    SharedPreferences prefe;
    try {
      //Context.MODE_PRIVATE				0
      //Context.MODE_WORLD_READABLE		1
      //Context.MODE_WORLD_WRITEABLE	2
      prefe = getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
      piSSpOrden = prefe.getInt("spOrden", 0);

      lRes = true;
    } catch (Exception e) {
      lRes = false;

    }
    return lRes;
  }

  /**
   * Saves the spinner's current position; errors are ignored.
   */
  private void GrabaParamShared() {
    SharedPreferences prefe;
    try {
      prefe = getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
      prefe.edit().putInt("spOrden", spOrdena.getSelectedItemPosition()).commit();
    } catch (Exception e) {
    }
  }
  /**
   * Looks for ordinary (fcTeleventa '0') lines of the same article and presentation in the order,
   * and sets plArtRepe. When pcShLicencia is CHC and the order has a supplier, only a message is
   * shown and the repeat stands. Otherwise DialogoAvisoArt asks, and its Si clears plArtRepe.
   */
  private void ComprobarArt(String cPedidos) {
    String cQuery="";
    String[] aArgs;
    Cursor c;
    if (cPedidos.equals("")) {
      cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = '' AND fcArticulo = ? AND fiPress = "+ oArticulo.getPrese()+" AND fcTeleventa = '0'";
      aArgs = new String[] { oArticulo.getCodigo() };
    } else {
      cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ? AND fcArticulo = ? AND fiPress = "+ oArticulo.getPrese() +" AND fcTeleventa = '0'";
      aArgs = new String[] { cPedidos, oArticulo.getCodigo() };
    }
    c=db.rawQuery(cQuery, aArgs);
    if (c.moveToFirst()) {
      plArtRepe=true;
      plYaAvisoArt=true;
      if (pcShLicencia.trim().equals("CHC") && (!pcProvNota.trim().equals(""))) {
        AvisoChulo("","Articulo ya en documento","");
        plArtRepe=true;
      } else {
        DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?",true);
      }
    } else {
      plArtRepe=false;
    }
    c.close();
  }

    /**
     * Shows a message; with lYesNo it shows Si and No and blocks in a nested Looper.loop. Both
     * buttons post to the field handler, whose throwing callback DialogoReservas sets, and the
     * catch below ends the loop. ComprobarArt sets plYaAvisoArt before calling, so the first Si
     * press confirms; a second press is needed only when the flag is false.
     */
    public void DialogoAvisoArt(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        try {
            // A dialog still open from an earlier call is closed before the new one replaces it.
            if (customDialog2 != null) {
                customDialog2.dismiss();
            }
            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView) customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);

            TextView tvMensa = (TextView) customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);

            TextView tvMensa2 = (TextView) customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);

            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }


            (customDialog2.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No keeps plArtRepe true, so LineaArticulo and dialogoAviso go to NoRepeArt.
                    plArtRepe = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            // Hace falta pulsar dos veces SI para confirmar
            (customDialog2.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (plYaAvisoArt){
                        plYaAvisoArt=false;
                        plArtRepe = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    }else {
                        plYaAvisoArt=true;
                    }
                }
            });
            (customDialog2.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog2.dismiss();
                }
            });

            customDialog2.show();
            if (lYesNo) {
                try {

                Looper.loop();
                } catch (RuntimeException ex2) {
                    customDialog2.dismiss();
                }
            }
        } catch (Exception e) {
            customDialog2.dismiss();
        }
    }

















    /**
     * Closes a tap that will not reach the dialog: it releases the orientation, hides the
     * keyboard, removes a line that CargaTeleventa had just created, and repaints, which reopens
     * taps.
     */
    public void NoRepeArt() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);//Desbloquear orientación
        OcultaTeclado();
        if (plAltaLinea) {
            AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
        }
        PintarVista();
    }



    /**
     * Opens the article dialog for a new line of article cCod and presentation iPress, from the
     * objectives list or the notifications screen. It runs the same inactive, CIF and transfer
     * checks as DialogoLin; failure only clears pending lots through Cancelar. It marks the
     * article as never sold when the agent's first VAR character is "1" and the client has no
     * statistics for it. The lot and rent data passed here differ from DialogoLin's.
     */
    private void DialogoLin2(String cSRCD, String cModi, int iLin, int iSubl, String cCod, int iPress) {
        String cQuery;
        Cursor rdr4;
        int iNumCount;
        String cTienePrese;
        String cNoVendido = "0";
        boolean lContinua = true;

        oArticulo = gestorART.leeArt(cCod, String.valueOf(iPress), true);
        if (oArticulo.getSituacion() == 0) {

            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO \u00bfDesea continuar?", getActivity());
            if (!plResul) {
                lContinua = false;
            }
        }

        //NOTA SI FALTA EL CIF DEL CLIENTE NO PERMITIR LA VENTA
        if (oCliente.getCif().equals("") && oCliente.getTipoCli() != 9) {
            AvisoChulo("", "Cliente sin cif", "");
            lContinua = false;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }

        if (lContinua) {

            // cNoVendido becomes "1" when the statistics table (NESTCLI for supplier notes) has no
            // row for this client, DE, article and presentation.
            if (oAgente.getVAR().substring(0, 1).trim().equals("1")) {

                if (pcProvNota.trim().equals("")) {
                    cQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli = ?" +
                            " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE()) +
                            " AND EstCli.fcEstArt = ?" +
                            " AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());

                    rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) cNoVendido = "1";
                } else {
                    cQuery = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI WHERE NESTCLI.fcNEstCli = ?" +
                            " AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE()) +
                            " AND NESTCLI.fcNEstArt = ?" +
                            " AND NESTCLI.fiNEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());

                    rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) cNoVendido = "1";
                }
            }

            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

            // A dialog from an earlier call is dismissed before the new one is built.
            if (ArtiDialogo != null) {
                ArtiDialogo.dismiss();
                ArtiDialogo = null;
            }

            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.setCancelable(false);

            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;

            cTienePrese = "0";
            if (TienePrese(oArticulo.getCodigo())) {
                cTienePrese = "1";
            }

            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
            ArtiDialogo.gestorRENTA = gestorRENTA;
            ArtiDialogo.oCliente = oCliente;
            String CliProm = oCliente.getPromInt();


            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            ArtiDialogo.plPedImp = false;
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART ="";
            }
            ArtiDialogo.pcClasesCLI = pcClasesCLI;

            // Loads pending lot record 1 from TmpONE, where DialogoLin clears it instead.
            oTmpONE = gestorONE.leeInd(1);
            ArtiDialogo.oTmpONE = oTmpONE;

            ArtiDialogo.pcShPedido = pcShPedido;
            ArtiDialogo.piShEjercicio = piShEjer;
            ArtiDialogo.pcShSerie = pcShSerie;
            ArtiDialogo.piShCentro = piShCentro;
            ArtiDialogo.pcShEmisor = pcShEmisor;
            ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();
            ArtiDialogo.pcShLicencia = pcShLicencia;
            ArtiDialogo.pcShURL = pcShURL;
            ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress = oArticulo.getPrese();
            ArtiDialogo.pcDes = oArticulo.getDes();
            ArtiDialogo.pcResum = oArticulo.getRes();
            ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt = CliProm;
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun = oGeneral.getFun();
            ArtiDialogo.pcUsuFUN = oAgente.getFUN();
            ArtiDialogo.pcUsuVAR = oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
            ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = cTienePrese;
            ArtiDialogo.pcGesCAM = oAgente.getCAM();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;

            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();

            ArtiDialogo.pcNoVendido = cNoVendido;

            ArtiDialogo.plFicha = true;
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
            ArtiDialogo.pcExclusivo = "0";

            // When cModi is not "1" the dialog opens as a new line, and both this fragment's and
            // the dialog's before-edit values are zeroed.
            if (!cModi.trim().equals("1")) {
                ArtiDialogo.pcModi = "0";
                piUndAntes = 0;
                pdCanAntes = 0;
                pdPreAntes = 0;
                pdDtoAntes = 0;
                pcRecuAntes = "";

                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcRecuAntes = "";
            }

            ArtiDialogo.show(this.getFragmentManager(), "");
        } else {
            Cancelar();
        }
    }

    /**
     * Blocks the caller in a nested Looper.loop while the UI keeps running. SI, NO and cancel set
     * plResul and post to a local handler whose callback throws, which unwinds out of loop() into
     * the empty catch. The method then returns plResul.
     */
    public boolean AvisoYN(String title, String message, Context context){
        boolean ok = true;
        try {
            // Al recibir el mensaje se lanza una excepción para salir del Looper.loop()
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message mesg) {
                    throw new RuntimeException();
                }
            });
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.show();

            try {
                Looper.loop();
            } catch (RuntimeException ex2) {
            }
            return plResul;
        } catch (NumberFormatException e) {
            return ok;
        }
    }

    /**
     * Checks whether a kit containing the article as a component meets the objective. It is met by
     * positive statistics for the kit between the two dates; failing that, when dObjCon is under
     * 100, by a non-televenta sale order line of the kit. Once true it stays true for the
     * remaining kits.
     */
    private boolean EstaEnUnKit(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        Cursor cEstCli;
        String cQuery8;
        Cursor cPedCli;
        String cQuery9;
        String cQ;
        Cursor ckit;
        String string;
        boolean lCumplido = false;

        cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS "
                + "WHERE fcKtsComArticulo = ?"
                + " AND fiKtsComPresentacion =" + iPres;
        ckit = db.rawQuery(cQ, new String[]{cArt});

        if (ckit.moveToFirst()) {
            do {
                // El articulo está dentro de un KIT.
                // Hay que ver si el cliente ha comprado algo de ese Kit para defender.
                string = ckit.getString(0);
                int i = ckit.getInt(1);


                //SI HE VENDIDO ALGUN KIT DENTRO DE LA FECHA SELECCIONADA
                cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = ?"
                        + " AND  fiEstPre = " + i
                        + " AND fcEstFecha BETWEEN ? AND ?"
                        + " AND fcEstCli = ? AND fiEstDE = " + piDE
                        + " And fdEstCan > 0 ";

                cEstCli = db.rawQuery(cQuery8, new String[]{string, cFecha1, cFecha2, pcCli});

                if (cEstCli.moveToFirst()) {
                    lCumplido = true;
                }

                //SI HE PEDIDO ALGUN KIT
                if (!lCumplido) {
                    if (!cEstCli.moveToFirst()) {
                        //SÓLO OFRECERÉ EL KIT SI EL OBJETIVO CONSEGUIDO ES MENOR DEL 100%
                        if (dObjCon < 100) {

                            cQuery9 = "SELECT L.fcArticulo"
                                    + " FROM PEDIDOSLIN L, PEDIDOSCAB C"
                                    + " WHERE L.fcArticulo = ?"
                                    + " AND L.fiPress = " + i + ""
                                    + " AND L.fcPed = C.fcPedido "
                                    + " AND C.fcCliente = ? AND C.fiDE = " + piDE + ""
                                    + " AND TRIM(L.fcTeleventa) = '0'"
                                    + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";

                            cPedCli = db.rawQuery(cQuery9, new String[]{string, pcCli});

                            if (cPedCli.moveToFirst()) {
                                lCumplido = true;
                            } else {
                                lCumplido = false;
                            }
                            cPedCli.close();
                        }
                    }
                }

                cEstCli.close();
            } while (ckit.moveToNext());
        }
        ckit.close();

        return lCumplido;
    }

	// Dice Si el articulo para la propia cliente, tiene el mismo codigo de barras, para otro articulo distino, por ejemplo mismo
	// articulo con distinto acabado.
	private boolean MismoEAN(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon)
	{
		// Every article sharing one of this article's barcodes, the article itself included, is
		// checked for statistics in range, then kits, then sale order lines when dObjCon is under
		// 100. The order-line query here has no fcTeleventa filter, and both loops stop at the
		// first match.
		boolean lCumplido = false ;
		String cQ1 = "SELECT fcBarrCod FROM CODBARR\tWHERE fcBarrArt = ? ";
		cQ1 = cQ1 + "AND fiBarrPrese = " + iPres ;

		Cursor c1 = db.rawQuery(cQ1,new String[] { cArt }) ;
		if (c1.moveToFirst())
		{
			do
			{
				String  cQ2 = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR\tWHERE TRIM(fcBarrCod) = ?";
				Cursor c2 = db.rawQuery(cQ2,new String[] { c1.getString(0).trim() }) ;
				if (c2.moveToFirst())
				{
					do
					{
						String cArt1 = c2.getString(0) ;
						int iPres1 = c2.getInt(1) ;
						String cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + iPres1 + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = "  +piDE + " And fdEstCan > 0 ";
						Cursor cEstCli2 = db.rawQuery(cQuery8,new String[] { cArt1, cFecha1, cFecha2, pcCli }) ;
						if (cEstCli2.moveToFirst())
						{ lCumplido = true ; }
						if (!lCumplido)
						{ lCumplido = EstaEnUnKit(cArt1,iPres1,cFecha1,cFecha2,dObjCon) ; }

						if (!lCumplido)
						{
							if (! cEstCli2.moveToFirst() && dObjCon < 100)
							{
								String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = " + iPres1 + " AND L.fcPed = C.fcPedido ";
								cQuery9 = cQuery9 + " AND C.fcCliente = ? AND C.fiDE = " + piDE  + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
								Cursor cPedLin = db.rawQuery(cQuery9,new String[] { cArt1, pcCli }) ;
								if (cPedLin.moveToFirst())
									lCumplido = true ;
								else
									lCumplido = false ;
								cPedLin.close();
							}
						}
						cEstCli2.close();
					} while (c2.moveToNext() && !lCumplido);
				}
				c2.close();
			} while (c1.moveToNext() && !lCumplido);
		}
		c1.close();

		return lCumplido ;
	}
	/**
	 * Records the article in TmpImTrz for this order if it is not already there, with the next
	 * print order. Example: existing orders 1 and 2 for other articles give the new row 3. Row id
	 * is MAX(fiImT_Ind) + 1, and errors only show a toast.
	 */
	private void GrabaOrdenImp (String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cArticulo, int iPress)
	{
		int iOrden = 0 ;
		int id = 0 ;
		boolean lYa = false ;

		try
		{
			String cQuery  = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM TmpImTrz WHERE TmpImTrz.fcImTPedido = ? AND TmpImTrz.fiImTEje = " +  String.format(Locale.getDefault(),"%04d", iEje) + " AND TmpImTrz.fcImTSerie = ? AND TmpImTrz.fiImTCentro = " + String.format(Locale.getDefault(),"%d", iCen);
			cQuery = cQuery + " AND TmpImTrz.fiImTTermi = " +  String.format(Locale.getDefault(),"%02d", iTer) + " AND TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(),"%f", dNum).replace(",",".");
			Cursor c = db.rawQuery(cQuery,new String[] { cPedido, cSer }) ;

			if (c.moveToFirst())
			{
				do
				{
					if (c.getString(1).trim().equals(cArticulo.trim()) && c.getInt(2) == iPress)
						lYa = true ;

					if (! lYa && c.getInt(0) > iOrden)
					 		iOrden = c.getInt(0) ;
				}while (c.moveToNext());
			}
			c.close();

			if (! lYa)
			{
				iOrden++ ;
				Cursor d = db.rawQuery("SELECT MAX(fiImT_Ind) FROM TmpImTrz", null);
				if (d.moveToFirst()) id = d.getInt(0) ;
				id++ ;
				d.close() ;
				String cComm1 = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES (" ;
				cComm1 = cComm1 + String.format(Locale.getDefault(),"%d", id)  + ",?," + String.format(Locale.getDefault(),"%04d", iEje) + ",?," + String.format(Locale.getDefault(),"%d", iCen) ;
				cComm1 = cComm1 + "," + String.format(Locale.getDefault(),"%d", iTer) + ","+String.format(Locale.getDefault(),"%f", dNum).replace(",",".") + ",?," + String.format(Locale.getDefault(),"%03d", iPress) + "," + String.format(Locale.getDefault(),"%d", iOrden)+ ")";
				db.execSQL(cComm1, new Object[] { cPedido, cSer, cArticulo });
			}

		}catch (Exception e)
		{
			Toast.makeText(this.getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true when any transfer line of a traced article has lot quantities, counting only
	 * rows with a non-blank lot, that do not add up exactly to the line's quantity. Example: a
	 * line of 10 with lots of 6 and 3 sums to 9, so true. An error also returns true, after a
	 * yes/no message.
	 */
	private boolean RecargasNOPreparadas()
	{
		float dCantiTot = 0, dCantiSuma  = 0 ;
		boolean lRes = false ;
		String cQuery, cLoteLeido, cObliTRZ,cArti ;
		int iRecarga, iLin ;

		try
		{
			cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B WHERE ";
			cQuery = cQuery + "A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
			Cursor rdr2 = db.rawQuery(cQuery, null) ;
			if (rdr2.moveToFirst())
			{
				do
				{
					iRecarga = rdr2.getInt(6) ;
					cArti = rdr2.getString(7).trim() ;

					if (cArti.equals("1"))
					{
						cObliTRZ = "" ;
						cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? ";
						cQuery = cQuery + "AND fiArtTRZPres = " + String.format(Locale.getDefault(),"%03d",rdr2.getInt(1));
						Cursor rdr = db.rawQuery(cQuery, new String[] { rdr2.getString(0) }) ;
						if (rdr.moveToFirst())
						{
							do
							{
								cObliTRZ = rdr.getString(0);
							}while (rdr.moveToNext()) ;
						}
						rdr.close() ;

						if (cObliTRZ.trim().equals(""))  cObliTRZ = oGeneral.getTrzObli() ;

						dCantiTot = rdr2.getFloat(2) ;
						iLin = rdr2.getInt(4) ;
						dCantiSuma = 0 ;
						String cQuery1 = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab ";
						cQuery1 = cQuery1 + " FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(),"%d",iRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(),"%03d",iLin) ;
						Cursor rdr1 = db.rawQuery(cQuery1, null) ;
						if (rdr1.moveToFirst())
						{
							do
							{
								cLoteLeido = rdr1.getString(5) ;
								if (!cLoteLeido.trim().equals(""))
								{
									dCantiSuma = dCantiSuma + rdr1.getFloat(4) ;
								}
							}while (rdr1.moveToNext());
						}
						rdr1.close() ;
						if (dCantiSuma != dCantiTot)
							lRes = true ;
					}
				}while (rdr2.moveToNext());
			}
			rdr2.close() ;
		}catch (Exception e)
		{
			lRes = true ;
			AvisoYN("ERROR (Testeando TRZ)",e.getMessage(),this.getActivity());
		}
		return lRes ;
	}

	/**
	 * Hands the intent back as the activity result with RESULT_OK and closes the activity, ending
	 * this screen.
	 */
	private void Finaliza(Intent i)
	{
		getActivity().setResult(Activity.RESULT_OK,i)  ;
		getActivity().finish();
	}

	/**
	 * Notifications need the tieneWS preference and DistribuidorGRE. Then cVarWS must be longer
	 * than five characters after trimming, and one of its characters at index 1, 2 or 3 must be
	 * "1".
	 */
	private boolean TieneNotifica()
	{
		boolean lRes = false ;
		if(plTieneWS && gestorGEN.DistribuidorGRE())
		{
			if (pcWSAgente == null )pcWSAgente = "";
			if (pcWSAgente.trim().length()>5)
			{
				if (pcWSAgente.trim().substring(1,2).equals("1")) lRes = true ;
				if (pcWSAgente.trim().substring(2,3).equals("1")) lRes = true ;
				if (pcWSAgente.trim().substring(3,4).equals("1")) lRes = true ;
			}
		}
		return lRes ;
	}

	/**
	 * Same dialog layout as DialogoAvisoArt. With lYesNo it sets the shared handler to a throwing
	 * callback and blocks in a nested Looper.loop until Si or No posts to it; otherwise it shows
	 * Aceptar and returns at once.
	 */
	public void DialogoReservas(String cTitu,String cMensaje, String cMensaje2 , boolean lYesNo)
	{
		if (ReservasDialgo != null) ReservasDialgo.dismiss() ;

		try
		{
			if (lYesNo)
			{
				// The Si/No buttons post a message to this handler; throwing from it ends the nested Looper.loop() below
				handler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg)
					{
						throw new RuntimeException();
					}
				});
			}
			ReservasDialgo = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ReservasDialgo.setCancelable(false);
			ReservasDialgo.setContentView(R.layout.dialogo_comun);

			TextView tvTitu = (TextView)ReservasDialgo.findViewById(R.id.tvTitulo) ;
			tvTitu.setText(cTitu);

			TextView tvMensa = (TextView)ReservasDialgo.findViewById(R.id.tvMsj1) ;
			tvMensa.setText(cMensaje);

			TextView tvMensa2 = (TextView)ReservasDialgo.findViewById(R.id.tvMsj2) ;
			tvMensa2.setText(cMensaje2);

			LinearLayout lybtYN = (LinearLayout)ReservasDialgo.findViewById(R.id.lyBtYN) ;
			LinearLayout lybtAcep = (LinearLayout)ReservasDialgo.findViewById(R.id.lyBtAcep) ;

			tvMensa.setText(cMensaje);

			if (!lYesNo)
			{
				lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			}
			else
			{
				lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
			}

			((Button)ReservasDialgo.findViewById(R.id.btNo)).setOnKeyListener(new View.OnKeyListener() {
				// Key events on Si and No are consumed, so only a tap can answer.
				public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
					return true;
				}
			});

			((Button) ReservasDialgo.findViewById(R.id.btSi)).setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
					return true;
				}
			});

			((Button) ReservasDialgo.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						plResul = false ;
						handler.sendMessage(handler.obtainMessage());
						ReservasDialgo.dismiss() ;
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
			((Button) ReservasDialgo.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						plResul = true ;
						handler.sendMessage(handler.obtainMessage());
						ReservasDialgo.dismiss() ;
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
			((Button) ReservasDialgo.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ReservasDialgo.dismiss() ;
				}
			});

			ReservasDialgo.show() ;

			if (lYesNo)
			{
				try
				{
					Looper.loop();
				}
				catch(RuntimeException e2)
				{
					ReservasDialgo.dismiss() ;
				}
			}

		}
		catch (Exception e)
		{
			ReservasDialgo.dismiss() ;
		}
	}

}
