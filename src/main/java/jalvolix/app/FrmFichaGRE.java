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
import android.graphics.Typeface;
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
 * Fragment that shows the ficha as two tables, a fixed column beside a part that scrolls, with
 * sort, filter, statistics and unconsumed-article actions. It loads the order, agent, client and
 * ficha data in a fixed order when its view is created.
 *
 * Fragment of the customer card. Among other things it builds the list of articles whose
 * objectives the customer has not met yet, checking them against sales, orders and applied
 * promotions, and adjusts the column widths to the screen.
 *
 * Sheet screen with two tables kept side by side. tabLinFija holds the code, type, description and
 * quantity columns, and tabLinScroll holds one cell per day column. Both rows of a line must be
 * added in the same order so they stay aligned.
 *
 * Fragment that builds the GRE sheet as a table of TextView cells and opens the order line for a
 * tapped article. Order lines are looked up by the static order key fields below.
 *
 * Fragment that handles clicks, scroll callbacks and ArtiDialogFragment submissions. The shown
 * code rewrites an existing PedidosLin row together with its lot rows and stock.
 *
 * Order-line screen for one order. It writes new lines into PedidosLin, records their lots in
 * PedLinTRZ, updates stock and writes price and discount audits, with or without a GPS position.
 *
 * Order form fragment. Its dialogs read and write the "parametros" preferences and the order
 * tables through the gestores.
 */
public class FrmFichaGRE extends Fragment  implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    /**
     * Footer whose background pintacolorTV switches between an orange gradient while the sort
     * spinner's list is open and a green one otherwise.
     */
    private LinearLayout lyPie;
    /**
     * Created in NuevaLinea only when plshServicioGPS is true, used to add a position to the price
     * and discount audit rows, and stopped with stopUsingGPS after each audit block.
     */
    public ServicioGPS ServGPS;
    /**
     * sc1 and sc2 both report to onScrollChanged, which copies each scroll position to the other
     * view so the fixed column and the scrolling day columns stay level.
     */
    private ObservableScrollView sc1 = null ;
    private ObservableScrollView sc2 = null ;
    /**
     * Holds the dialog built by the latest AvisoChulo call; each call replaces it with a new
     * Dialog, and the Accept button dismisses what this field holds when it is pressed.
     */
    private Dialog customDialog = null;
    /**
     * Notices dialog built by dialogoAviso. Once it is non-null, every submit from the line dialog
     * dismisses it and, unless the notices were already accepted or the screen is in modify mode,
     * runs llenalist again, which can show it once more.
     */
    private Dialog customDialog3 = null;
    /**
     * Reservations dialog; DialogoReservas dismisses any previous one before building a new one,
     * so only one is on screen at a time.
     */
    private Dialog ReservasDialgo = null;
    /**
     * These sizes are the defaults for larger screens. onCreateView replaces them when either side
     * of the display is under 1000 pixels.
     *
     * Width index 0 is for the criterion column and index 1 for every other column.
     */
    private int[] tabLinFijaWidths = {30, 7};
    /**
     * Body rows in CargaCUERPO read these widths, while the header rows in CargaCABFIJA and
     * CargaCABSCROLL read tabLinFijaWidths. Every branch of AjustarCeldas sets both arrays to the
     * same values, which keeps header cells and body cells the same width.
     */
    private int[] scrollableColumnWidths = {30, 7};
    /**
     * Height in pixels of fixed-column body cells. The day cells of the scroll table are built
     * with fixedHeaderHeight instead, so the two heights are always set together to keep the rows
     * of both tables level.
     */
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    private static final int piNumColum = 26;
    /**
     * Day keys of the scroll header, filled from index 1 by CargaCABSCROLL in descending order, so
     * index 1 is the latest day. CargaCUERPO matches each FichaGRE day against these entries to
     * decide the column where a quantity goes; index 0 is never written by the loaders.
     */
    private final String[] pcDDMM = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","","","","","","","","","","","","","",""};
    /**
     * Per-row buffer of formatted quantities by day column, reset to empty before each group or
     * article row and then turned into the row's 24 scroll cells.
     */
    private final String[] pcAC = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","","","","","","","","","","","","","",""};
    /**
     * Per-row expiry flags by day column, reset to "0" before each row. Article rows pass each
     * entry to makeTableRowWithText as iPriCol, so a "1" paints that single cell with the expired
     * style.
     */
    private final String[] pcACcad = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","","","","","","","","","","","","","","",""};
    /**
     * Code of the first group returned by the body query; CargaFicha passes it to PintarVista with
     * tipo 0 so the first group's articles start hidden and every row gets its initial colours.
     */
    String pcPrimeraFamilia;
    private Objetivos objetivos;
    /**
     * Captions of the two spinner positions; position 0 and position 1 are mapped to ORDER BY
     * clauses in the spinner's selection listener.
     */
    private final String[] Orden={"Codigo","Descripcion"};
    /**
     * Backing list of the spinner adapter, filled from Orden in onCreateView.
     */
    private final ArrayList<String> ArrOrden = new ArrayList<String>();
    private Agente    oAgente;
    /**
     * ORDER BY suffix appended to the body query in CargaCUERPO. It starts empty, so the spinner's
     * first selection always differs from it and triggers the first load of the sheet.
     */
    private String pcOrden="";
    /**
     * Replaced by the filter that DialogoAcotaFicha returns through finDialogoCC when it is valid
     * and differs from the current one; that change also clears and reloads the sheet.
     */
    private String pcFiltro="";
    /**
     * Read from the "sdGPS" preference; passed to each line dialog and, in NuevaLinea, decides
     * whether a ServicioGPS is created for the audit rows.
     */
    private boolean plshServicioGPS =false;
    /**
     * When true, GrabaCantidad replaces the quantity with the order total from SumaYaCan.
     * setOnSubmitListener clears it at the start of each submit and, for "ReGrabar", sets it from
     * lExceDto before calling GrabaCantidad.
     */
    private boolean plSumaAuto=false;
    // Pestañas
    private static final int Estadisticas = 1;
    /**
     * Ids of the two items added by code in onCreateOptionsMenu; onOptionsItemSelected matches
     * them in the same switch as the inflated R.id.action_notificaciones item.
     */
    private static final int Condiciones  = 2;
    /**
     * While true, CargaCUERPO creates every article row hidden, so only group rows show until
     * PintarVista opens a group with tipo 2.
     */
    boolean plOcultarArticulos = true;

    /**
     * Provider code of the order header. A non-empty value sets plNotaE, which switches the sheet,
     * history and kit queries to the N tables and adds the provider as a query argument.
     */
    private String pcProvNota;
    /**
     * Read from the "ModFicha" preference. When true, CargaDatosArticulo looks lines up with
     * QueLineaModi, GrabaCantidad stops adding the stored quantity to the new one, LineaArticulo
     * skips the repeat check, and the notices list no longer opens articles.
     */
    boolean plFichaModifica;
    /**
     * Read from the "fichaColor" preference in LeeParamShared; when false, cells flagged "2" in
     * pcMatrizCaducidad keep their plain style instead of the near-expiry style.
     */
    boolean plAmarillo;
    /**
     * Values of the line before it is edited, recorded when a modify dialog opens. RegrabaLinea
     * passes pdCanAntes, piUndAntes and pcRecuAntes to ActuExistencias together with the new
     * values so the stock update sees both; DialogoLin2 resets them to zero for a new line.
     */
    float pdPreAntes;
    float pdDtoAntes;
    float pdCanAntes;
    String pcRecuAntes;
    int piUndAntes;

    /**
     * Callback handed to the filter dialog; onCreateView assigns it so the dialog's result can
     * replace pcFiltro and reload the sheet.
     */
    public DialogoAcotaFicha.Acotaciones myListener;
    /**
     * Read from the "tieneWS" preference; while it is false, TieneNotifica returns false, so no
     * notification screen is launched automatically and the first menu item stays hidden.
     */
    private boolean plTieneWS ;
    /**
     * Agent's WS variable string; TieneNotifica looks at its characters 1 to 3 after trimming.
     */
    private String pcWSAgente;
    /**
     * Negotiation table number for the client, 0 meaning none. When non-zero, LineaArticulo and
     * CargaTeleventa call SiNegociado before accepting an article.
     */
    private int  piTabNego  =0;
    private General oGeneral;
    /**
     * Opened writable by AbrirBD and closed by Salida. It is shared with every gestor and handed
     * to each ArtiDialogFragment, so it must stay open while a line dialog is showing.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    /**
     * All gestores are built by CargaGestores on the same db, so CargaGestores must run after
     * AbrirBD and before any method below that uses them.
     */
    private GestorAgente               gestorAGE;
    private GestorGeneral              gestorGEN;
    private GestorArtiDat              gestorARTDAT;
    private GestorAuditoria            gestorAUDI;
    private GestorAuditoriaGPS         gestorAUDIGPS;
    private GestorOrdRutas             gestorORDRUT;
    private GestorAlmacen              gestorALMA;
    private GestorAlmaWW               gestorALMAWW;
    private GestorAlmacenTRZ           gestorALMATRZ;
    private GestorAlmaWWTRZ            gestorALMAWWTRZ;
    private GestorPedLinTRZ            gestorPEDLINTRZ;
    private GestorCliente              gestorCLI;
    private GestorTmpONE               gestorONE;
    private GestorNECli                gestorNECli;
    private GestorTmpIvas              gestorTMPIVAS;
    private GestorArt                  gestorART;
    private GestorPromExt              gestorPROMEXT;
    private GestorOfertas              gestorOFERTA;
    private GestorRenta                gestorRENTA;
    private GestorPedCAB               gestorPEDCAB;
    private GestorPedLIN               gestorPEDLIN;
    private GestorResiduos             gestorTR;
    /**
     * Filled by leeArtDat; DialogoLin and DialogoLin2 give it to the dialog, or null when no
     * ArtiDat row exists for the article.
     */
    private ArtiDat                    oArtiDat;
    /**
     * Residue group read by gestorTR.leeGrupoTR in NuevaLinea, RegrabaLinea and CargaTeleventa;
     * its type and amount are written into the line.
     */
    private Residuos                   oResiduos;
    /**
     * Shared by several paths: llenalist reuses it while building the objectives list,
     * LineaArticulo and DialogoLin2 set it to the article being edited, and NuevaLinea,
     * RegrabaLinea and ComprobarArt read its packaging, lot flag, code and presentation. Whichever
     * path ran last decides what these readers see.
     */
    private Articulo                   oArticulo;
    /**
     * Packaging article loaded by leeArtEnv; callers read its tare right after a call that
     * returned true.
     */
    private Articulo                   oArtEnv;
    /**
     * Reservation data of the article for this client, read by DialogoLin and DialogoLin2 and
     * handed to the dialog.
     */
    private Articulo                   oReserva;
    /**
     * Lot record passed to the line dialog: DialogoLin passes null, DialogoLin2 passes record 1 of
     * TmpONE, and Cancelar drops it.
     */
    private TmpONE                     oTmpONE;
    private Cliente                    oCliente;
    /**
     * Order header loaded by leePedido with the static key; client, DE, provider, document type,
     * tariff and discounts of every line come from it.
     */
    private PedidosCab                 oPedidosCab;
    /**
     * Line loaded by LineaArticulo. AnulaLineaTeleventa, NoRepeArt and SumaYaCan read this field,
     * while setOnSubmitListener, NuevaLinea and RegrabaLinea take a parameter of the same name
     * that hides it.
     */
    private PedidosLin                 oPedidosLin;
    private TabRenta                   oTabRenta;
    /**
     * Adapter over lista_art built by llenalist and given to the notices dialog.
     */
    private ArtListAdapter             adapter;
    private ArrayAdapter<String>       OrdenAdapter;
    /**
     * Current line dialog. DialogoLin2 dismisses an earlier one before building a new one, and
     * setOnSubmitListener dismisses it after handling the result.
     */
    ArtiDialogFragment                 ArtiDialogo;
    /**
     * Lists returned by FrmNotificaciones. plContinuaWS becomes true when Lista_OP or Lista_DN is
     * not empty, and setOnSubmitListener then sends all three back when it relaunches that screen.
     */
    ArrayList<EEOportunidades>         Lista_NT;
    ArrayList<EEOportunidades>         Lista_DN;
    ArrayList<EEOportunidades>         Lista_OP;

    /*Variables de entdaa*/
    private static String pcShEmisor;
    private static int    piShCentro;
    private static int    piShEjer;
    private static String pcShSerie;
    /**
     * Static, so one value is shared by every instance. When it is empty, lot cancellation goes
     * through gestorALMAWWTRZ; otherwise through gestorALMATRZ.
     *
     * These fields hold the key of the order being edited. They are static, so every instance of
     * this fragment shares them. NuevaLinea takes the next line number from this key but inserts
     * the row with the key in oPedidosLin, so both must name the same order.
     */
    private static String pcShPedido;
    private static float  pdShNumero;
    /**
     * "Modifica" argument; when it equals "1", neither onCreateView nor setOnSubmitListener runs
     * llenalist.
     */
    private static String pcModi;
    /**
     * Read from the "parametros" preferences by leeParametros; the notification intents parse both
     * with Integer.parseInt, so they must hold digits when a notification screen is launched.
     */
    private static String pcShEmpresa;
    private static String pcshDelegacion;

    /**
     * Licence code from preferences; passed to each line dialog, and ComprobarArt shows a plain
     * notice instead of a yes/no question when it is "CHC" and the order has a provider.
     */
    private static String pcShLicencia;
    /**
     * Web service address built by leeParametros from the "externa", "puertoWS" and "nombreWS"
     * preferences and passed to the notification screen and the line dialogs.
     */
    private static String pcShURL;
    /**
     * Criterio digit "0" to "5" that picks the grouping table joined in CargaCUERPO, the spinner's
     * name order, the title and which PedidosLin code names a line's group. newInstance calls trim
     * on it, so the "orden" argument must be present.
     */
    private static String pcFichaCriterio;


    /**
     * Caption of the third fixed header column, set by newInstance; for a criterio outside "0" to
     * "5" it keeps the value left by an earlier instance, since it is static.
     */
    private static String pcFichaCriterioTxt;

    /**
     * Code read from cell 0 of the tapped fixed row: an article code for article rows, a group
     * code for group rows, in which case onClick copies it into pcFam.
     */
    private String   pcArt;
    /**
     * DE of the order header, used with pcCli as the client key in every sheet query.
     */
    private int      piDE;
    /**
     * Dos value of the order header, passed to the stock gestores.
     */
    private String   pcDos;
    private String   pcClasesART;
    /**
     * Client class string built by CargaClasesCLI and handed to each line dialog.
     */
    private String   pcClasesCLI;
    /**
     * Code of the group currently open, or empty when none is. onClick uses it to close the
     * previous group before opening the tapped one, and LimpiarFicha clears it on every reload.
     */
    private String   pcFam;
    /**
     * Spinner position read from the "ficha" preferences; values above 1 are turned into 0 because
     * the spinner has only two positions.
     */
    int              piSSpOrden;
    /**
     * Route and visit order written into audit rows. onCreateView sets them only when pcCliEnvio
     * is "2" (delivery route) or "3" (RutMov); otherwise both stay 0.
     */
    private int      piXXOrden;
    private int    piXXRuta;
    /**
     * LeeParamShared forces this to true when none of the three article order options is set, so
     * at least one order is always chosen.
     */
    private boolean  plOrdenArtiCod;

    /**
     * Presentation text from cell 1 of the tapped fixed row, zero-padded to three digits on the
     * article path.
     */
    private String   pcPress;
    /**
     * IVA type from GestorTmpIvas.IniIVAS. -1 keeps the article's own type; any other value
     * replaces it in new lines, with the text form built as two digits plus "100000" padded to 40
     * characters.
     */
    private int      piTivCli;
    /**
     * Decimals for price, discount and quantity, copied from the general row by CargaGenerales.
     */
    private int      piDeciPre;
    private int      piDeciDto;
    private int      piDeciCan;
    private String   pcCli;
    /**
     * SelCli value of the general row. "2" takes the route from RutRepa and "3" from RutMov for
     * audits; consultaCondiciones sends RutRepa for "2" and RutMov for every other value.
     */
    private String   pcCliEnvio;
    /**
     * True when the line being edited was created by CargaTeleventa for this tap. On "Cancelar"
     * and in NoRepeArt it makes AnulaLineaTeleventa remove that line again.
     */
    private boolean  plAltaLinea;
    /**
     * Set when SiNegociado refuses the article; onClick then clears both this flag and plYapulsado
     * so the next tap is handled.
     */
    boolean          plNoNego=false;
    /**
     * Article order inside each group in CargaCUERPO: description when plOrdenArtiDes is set,
     * otherwise family and subfamily when plOrdenArtiFam is set, otherwise code and presentation.
     */
    private boolean  plOrdenArtiFam;
    private boolean  plOrdenArtiDes;
    /**
     * One character taken at index 12 of the general functionality string. "0" means NuevaLinea
     * and RegrabaLinea write no lot rows and leave TmpONE untouched.
     */
    private String   pcTipoTRZ;
    /**
     * Rows are indexed by row tag and columns 0 to 25. Column 0 holds the group-level flag from
     * RevisarCaducidadAgrupacion and columns 1 to 25 the per-day flags "0", "1" or "2"; the Cant
     * matrix holds the formatted day quantities that TestCaducados reads.
     */
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;
    /**
     * Read from the "fichaDes" preference; when true, article rows always show fcArtDes, otherwise
     * they show fcArtRes unless it is blank.
     */
    private boolean  plDesFicha;
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<Objetivos>();
    /**
     * Articles of the unmet objectives that llenalist shows in the notices dialog; cleared at the
     * start of each run.
     */
    private final ArrayList<Articulo> lista_art = new ArrayList<Articulo>();
    /**
     * Screen density, width and height in pixels, read once in onCreateView and used for cell
     * widths, heights and text sizes.
     */
    private float pfPantaDensity;
    private int piPantaheight;
    private int piPantawidth;
    /**
     * Static sizes set by fxTamC and written into the next line CargaTeleventa inserts, so fxTamC
     * must run before that INSERT is built.
     */
    private static float pdTamC;
    private static float pdTamU;
    private Menu myMenu;
    private Button btCancelar;
    private Button btnEstad;
    private Button btnSinConsum;

    /**
     * tabCabFija and tabCabScroll hold one header row each; tabLinFija and tabLinScroll hold one
     * row per group or article, and each fixed row has a partner in the scroll table with the same
     * tag.
     */
    TableLayout  tabLinFija  ;
    TableLayout  tabLinScroll ;
    TableLayout  tabCabFija  ;
    TableLayout  tabCabScroll ;
    /**
     * Tag given to the next body row pair. CargaCUERPO resets it to 1 and stops loading when it
     * reaches 350, so tags run from 1 to 349; TestCaducados walks rows 1 to piNumFila - 1.
     */
    int piNumFila=  1;
    /**
     * Number of unmet objectives found by llenalist, shown as "(n)" in the notices dialog; the
     * list area is hidden when it is 0.
     */
    int piSize=0;
    /**
     * Row count of both expiry matrices. It must stay above the highest row tag, which the 350
     * limit in CargaCUERPO keeps at 349.
     */
    private int      piMaxCeldas= 350;

    /**
     * Set after an article tap is handled so a second tap does not open another line while one is
     * in progress. It is cleared when the line dialog submits or when any path aborts before the
     * dialog opens.
     */
    boolean plYapulsado=false;
    /**
     * Read from the "avisoficha" preference and set when the notices dialog is accepted; while
     * true, llenalist is not run again.
     */
    boolean plYaAviso=false;
    /**
     * Answer of the last yes/no dialog, set by the buttons of AvisoYN and DialogoReservas.
     */
    boolean plResul=false;
    boolean plCerrar=false;
    /**
     * Set when the article is already on the order as a regular line, or when the repeat question
     * is answered no; while true, the line dialog is not opened and NoRepeArt restores the view.
     */
    boolean plArtRepe=false;
    /**
     * Armed by ComprobarArt when it asks the repeat question; the Si button acts only while it is
     * set.
     */
    boolean plYaAvisoArt=false;

    /**
     * Set when gestorART.TieneIMG finds an image for the article; passed to the line dialog.
     */
    private boolean plHayImg;

    /**
     * DialogoReservas creates it for a yes/no dialog; its callback throws to end the nested
     * Looper.loop() once a button sends it a message.
     */
    private Handler handler = null;

    /**
     * Cell returned by the latest makeTableRowWithText call; each call creates a new TextView and
     * stores it here.
     */
    private TextView recyclableTextView;
    private Dialog customDialog2 = null;


    /**
     * Tag, as text, of the last pressed row. PintarVista reads it as the group row whose following
     * rows are the group's articles, and GrabaCantidad turns it into a child index of the fixed
     * table.
     */
    private String pcFilaPulsada;

    /**
     * Shared wrap-content layout parameters applied to every header and body row.
     */
    private TableRow.LayoutParams wrapWrapTableRowParams;
    /**
     * True when the order header has a provider; switches FichaGRE to FichaGREN, FichaCab to
     * FichaCabN and ESTCLI to NESTCLI, and adds the provider as a query argument.
     */
    private boolean plNotaE=false;
    /**
     * Set by the notification result when Lista_OP or Lista_DN has entries; setOnSubmitListener
     * then launches FrmNotificaciones again after the line dialog closes.
     */
    private boolean plContinuaWS=false;

    public TextView tvOrdena;
    Spinner spOrdena;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * registerForActivityResult requires; both the automatic launch in onCreateView and the menu
     * item use it.
     */
    ActivityResultLauncher<Intent> ReturnNoti = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    // There are no request codes
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // On RESULT_OK every extra below is read without a presence check, so
                        // FrmNotificaciones must return all of them.
                        Intent data = result.getData();
                        String cArt = data.getExtras().get("cCodigo").toString();
                        String cPress = data.getExtras().get("iPres").toString();
                        int    iLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                        String cAgProm= data.getExtras().get("cAgruProm").toString();
                        Lista_OP = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_noti");
                        Lista_NT = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_NT");
                        Lista_DN = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_DN");

                        // Only Lista_OP and Lista_DN decide whether the notification screen is
                        // shown again after the next line; Lista_NT is only carried along.
                        plContinuaWS=false;
                        if(Lista_OP.size()>0 || Lista_DN.size() >0 ){
                            plContinuaWS=true;
                        }
                        // Three outcomes: with no promotional grouping and lot 0, a new-line
                        // dialog opens for the returned article and presentation; with a non-zero
                        // lot, or with a non-blank grouping, both values are returned to the
                        // hosting activity, which finishes. For example iLoteProm 0 and cAgruProm
                        // "  " opens the dialog, while iLoteProm 12 ends the screen.
                        if(cAgProm.trim().equals("") && iLoteProm ==0) {
                            DialogoLin2("", "", 0, 0, cArt, Integer.parseInt(cPress));
                        }else{
                            if(iLoteProm!=0){
                                Intent intent = new Intent();
                                intent.putExtra("iLoteProm",iLoteProm);
                                intent.putExtra("cAgruProm",cAgProm);
                                Finaliza(intent);
                            }else {
                                if (!cAgProm.trim().equals("")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("iLoteProm", iLoteProm);
                                    intent.putExtra("cAgruProm", cAgProm);
                                    Finaliza(intent);

                                }
                            }
                        }
                    }
                }
            });
    // Factory method to create a new instance of this fragment using the provided parameters.
    public static FrmFichaGRE newInstance(Bundle arguments,int iTarticomposicion) {
        FrmFichaGRE fragment = new FrmFichaGRE();
        // With null arguments the static fields keep whatever an earlier call stored.
        if(arguments!= null){
            fragment.setArguments( arguments );
            pcShPedido = arguments.getString("pedido");
            piShEjer   = arguments.getInt("ejercicio");
            pcShSerie = arguments.getString("serie");
            piShCentro = arguments.getInt("centro");
            pcShEmisor = arguments.getString("emisor");
            pdShNumero = arguments.getFloat("numero");
            pcModi     = arguments.getString("Modifica");
            pcFichaCriterio =arguments.getString("orden");
            if( pcFichaCriterio.trim().equals("0")){
                pcFichaCriterioTxt="Division";
            }

            if( pcFichaCriterio.trim().equals("1")){
                pcFichaCriterioTxt="Familia";
            }
            if( pcFichaCriterio.trim().equals("2")){
                pcFichaCriterioTxt="Grupo";
            }
            if( pcFichaCriterio.trim().equals("3")){
                pcFichaCriterioTxt="Seccion";
            }
            if( pcFichaCriterio.trim().equals("4")){
                pcFichaCriterioTxt="Fabricante";
            }
            if( pcFichaCriterio.trim().equals("5")){
                pcFichaCriterioTxt="Marca";
            }
        }
        return fragment;
    }

    /**
     * Builds the view and then loads data as a chain in which each step runs only when the
     * previous one succeeded: database, preferences, gestores, general row, agent, order header
     * and client. Any failure shows an error dialog and skips the rest of the chain. Afterwards it
     * hides the keyboard and runs llenalist unless the notices were already accepted or the screen
     * is in modify mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pantalla_ficha, container, false);

        lyPie=(LinearLayout) view.findViewById(R.id.lyPie);
        tvOrdena=(TextView) view.findViewById(R.id.tvOrdena);
        spOrdena=(Spinner)view.findViewById(R.id.spOrdena);

        try {
            // Fills the spinner with the two captions of Orden; a failure only shows an error
            // dialog and leaves the spinner empty.
            ArrOrden.addAll(Arrays.asList(Orden));
            OrdenAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spficha, ArrOrden);
            OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spOrdena.setAdapter(OrdenAdapter);
        } catch (Exception e) {
            AvisoChulo("Gestión de ficha","Error cargando spinnerOrd","");
        }

        //Ordena OnOpen / Onclose()
        new OnOpenListenerSpin(spOrdena) {
            @Override
            public void onOpen() {
                pintacolorTV(true);
            }

            @Override
            public void onClose() {
                pintacolorTV(false);
            }
        };

        spOrdena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                String cOrden="";

                // Position 0 sorts groups by code, then article and presentation. Position 1 sorts
                // by the name column of the table joined for the current criterio, for example
                // criterio "2" gives ORDER BY Grupos.fcGruNombre. The FichaGREN form is used when
                // plNotaE is set, and the first assignment in case 1 is replaced by whichever
                // criterio branch matches.
                switch (index) {
                    case 0:
                        if (plNotaE) {
                            cOrden=" ORDER BY FichaGREN.fiChagNFam, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            cOrden=" ORDER BY FichaGRE.fiChagFam, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                    case 1:
                        if (plNotaE) {
                            cOrden=" ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            cOrden=" ORDER BY Familias.fcFamNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        if (pcFichaCriterio.trim().equals("0")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Divisiones.fcInlNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Divisiones.fcInlNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        if (pcFichaCriterio.trim().equals("1")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Familias.fcFamNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        if (pcFichaCriterio.trim().equals("2")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Grupos.fcGruNombre, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Grupos.fcGruNombre, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        if (pcFichaCriterio.trim().equals("3")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Secciones.fcSecDescripcion, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Secciones.fcSecDescripcion, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        if (pcFichaCriterio.trim().equals("4")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Fabricantes.fcFabNombre, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Fabricantes.fcFabNombre, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        if (pcFichaCriterio.trim().equals("5")) {
                            if (plNotaE) {
                                cOrden=" ORDER BY Marcas.fcMarDescripcion, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                            } else {
                                cOrden=" ORDER BY Marcas.fcMarDescripcion, FichaGre.fcChagArt, FichaGre.fiChagPress";
                            }
                        }
                        break;
                    default:
                        if (plNotaE) {
                            cOrden=" ORDER BY FichaGREN.fiChagNFam, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
                        } else {
                            cOrden=" ORDER BY FichaGRE.fiChagFam, FichaGre.fcChagArt, FichaGre.fiChagPress";
                        }
                        break;
                }

                // Si el orden cambia se recarga la ficha

                if (! pcOrden.trim().equals(cOrden.trim())) {
                    pcOrden = cOrden;
                    LimpiarFicha();
                    CargaFicha();
                    GrabaParamShared();
                }
                // The footer goes back to green whether or not a reload happened.
                pintacolorTV(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                pintacolorTV(false);
            }
        });


        // Necesario para el fin de los dialogos de acotación y orden
        myListener = new DialogoAcotaFicha.Acotaciones() {
            @Override
            public void finDialogoCC(String Filtro, boolean lValido) {
                // A filter only counts when the dialog reports it valid and it differs from the
                // current one; errors during the reload are ignored.
                try {
                    if (lValido && !pcFiltro.trim().equals(Filtro.trim())) {
                            pcFiltro= Filtro;
                            LimpiarFicha();
                            CargaFicha();
                    }
                } catch (Exception e) {
                }
            }
        };


        // Botón Salir
        btCancelar = (Button) view.findViewById(R.id.btnSalir);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida();
            }
        });

        // Botón Estadísticas
        btnEstad=(Button) view.findViewById(R.id.btnEstad);
        btnEstad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                consultaEstadisticas();
            }
        });

        // Wrap-content parameters reused for every row built later by the loaders.
        wrapWrapTableRowParams = new TableRow.LayoutParams
                (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        // Obtener el conjunto de datos de display
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Densidad de Píxeles
        pfPantaDensity = metrics.density;

        // Pantallas pequeñas (ancho y alto en pixeles)
        piPantawidth=metrics.widthPixels;
        piPantaheight=metrics.heightPixels;
        // Early sizes for screens with either side under 1000 px, for example 720 x 1280 at
        // density 2.0 gets row and header heights of 60 and widths {35, 11}. AjustarCeldas
        // replaces the widths again once the order is loaded.
        if (piPantawidth<1000 || piPantaheight < 1000) {
            if (pfPantaDensity>=2.0) {
                fixedRowHeight = 60;
                fixedHeaderHeight=60;
            } else {
                fixedRowHeight = 40;
                fixedHeaderHeight=40;
            }
            tabLinFijaWidths= new int[]{35, 11};
            scrollableColumnWidths=new int[]{35, 11};
        }

        // Configurar el Objeto Scrollable
        sc1 = (ObservableScrollView) view.findViewById(R.id.sc1);
        // Both scroll views report to this fragment, whose onScrollChanged keeps them in step.
        sc1.setScrollViewListener(this);
        sc2 = (ObservableScrollView) view.findViewById(R.id.sc2);
        sc2.setScrollViewListener(this);

        tabCabFija = (TableLayout)view.findViewById(R.id.table_headerf);
        tabCabScroll = (TableLayout)view.findViewById(R.id.table_headers);
        tabLinFija = (TableLayout)view.findViewById(R.id.fixed_column);
        tabLinScroll = (TableLayout)view.findViewById(R.id.scrollable_part);

        // The whole load runs only if the database opens; otherwise only the error dialog appears
        // and the tables stay empty.
        if (AbrirBD()) {

            // Leer parametros BD
            leeParametros();

            btnSinConsum = (Button) view.findViewById(R.id.btnSinConsumirFicha);

            // The button opens the unconsumed-articles screen; further down it is hidden unless
            // the day-count checks find articles.
            btnSinConsum.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    consultaSinConsumir();
                }
            });

            // Carga de los gestores generales (art,numserie,...)
            CargaGestores();

            // Llenado de la tabla generales
            if(CargaGenerales()) {

                pcCliEnvio=oGeneral.getSelCli();
                // pcTipoTRZ is the single character at index 12 of the general functionality
                // string.
                pcTipoTRZ=oGeneral.getFun().substring(12, 13); // Tipo Trazabilidad?
                // Llenado de la tabla Agentes
                if (CargaAgente()) {

                    // Optional: a missing or failing rent table only shows a toast and leaves
                    // oTabRenta null.
                    CargaTabRenta();

                    pcWSAgente=oAgente.getcVarWS();

                    // pcShEmisor must hold a number here, since it is parsed with
                    // Integer.parseInt.
                    if (leePedido(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero)) {

                        // Runs after CargaGenerales because the widths depend on the quantity
                        // decimals of the general row.
                        AjustarCeldas();

                        pcCli=oPedidosCab.getCliente();
                        piDE=oPedidosCab.getDE();
                        pcProvNota=oPedidosCab.getProveedor();
                        // A non-empty provider turns on plNotaE, which every later sheet query
                        // reads.
                        if (! pcProvNota.trim().equals("")) {
                            plNotaE=true;
                        }

                        // -1 keeps each article's own IVA type; any other value overrides it in
                        // new lines.
                        piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());

                        pcDos=oPedidosCab.getDos();
                        piXXRuta=0;
                        piXXOrden=0;
                        // Route and visit order for audit rows; when SelCli is neither "2" nor "3"
                        // both stay 0.
                        if (pcCliEnvio.trim().equals("2")) {
                            piXXRuta=oPedidosCab.getRutRepa();
                            piXXOrden=gestorORDRUT.OrdenVisita(oPedidosCab.getRutRepa(),oPedidosCab.getCliente(),oPedidosCab.getDE());
                        }
                        if (pcCliEnvio.trim().equals("3")) {
                            piXXRuta=oPedidosCab.getRutMov();
                            piXXOrden=gestorORDRUT.OrdenVisita(oPedidosCab.getRutMov(),oPedidosCab.getCliente(),oPedidosCab.getDE());
                        }

                        // Llenado de la tabla tbCliente
                        if (CargaCliente()) {
                            CargaClasesCLI();

                            // Without a provider the client's own negotiation table applies. With
                            // a provider, the table only applies when VinculadoCli returns
                            // non-zero; otherwise piTabNego stays 0 and no negotiation check is
                            // made.
                            if (pcProvNota.equals("")) {
                                piTabNego=oCliente.getTabNego();
                            } else {
                                // Tabla de negociado que viene de un codigo de cliente nuestro
                                if (gestorNECli.VinculadoCli(oCliente.getCodigo(),String.format(Locale.getDefault(),"%03d",oCliente.getDE()))!=0) {
                                    piTabNego=gestorNECli.TabNego(pcProvNota,oCliente.getCodigo(),String.format(Locale.getDefault(),"%03d",oCliente.getDE()));
                                }
                            }

                            // Aceralos valores siguientes a la descripcion de las familias
                            AceraFamilias();

                            // When the preferences are read, setting the spinner position lets the
                            // selection listener do the first load, since pcOrden is still empty
                            // and any ORDER BY counts as a change; on an exception the sheet is
                            // loaded directly with the default order.
                            if(LeeParamShared()) {
                                spOrdena.setSelection(piSSpOrden);
                            } else {
                                if (!CargaFicha()) {
                                    AvisoChulo("Gestión de ficha","Error Cargando datos ficha","");
                                }
                            }

                        }  else {
                            AvisoChulo("Gestión de ficha","Error Carga cliente","");
                        }

                        // SI existen avisos debo mostrarlos y consultar al usuario
                        if (TieneNotifica()) {
                            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
                            iNoti.putExtra("pcShURL", pcShURL);
                            iNoti.putExtra("pcPantalla", "FrmFichaGRE");
                            iNoti.putExtra("pcCliente", pcCli);
                            iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                            iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                            iNoti.putExtra("piEjercicio", piShEjer);
                            iNoti.putExtra("piDE", piDE);
                            iNoti.putExtra("piAge", oAgente.getCodigo());
                            iNoti.putExtra("plAutomati", true);
                            ReturnNoti.launch(iNoti);
                        }

                        // ** Muestra botón de (X días sin consumo)
                        int liDias=0;
                        if (MdShared.isNumerico(oAgente.getcVarWS().substring(26, 29),0)) {
                            liDias = StringToInteger(oAgente.getcVarWS().substring(26, 29));
                        }
                        if (liDias!=0 && oAgente.getcVarWS().substring(25, 26).trim().equals("1")) {
                            if (EstCli.artSinConsum(db,getActivity(),pcCli,piDE,liDias) ||
                                    NEstCli.artSinConsum(db,getActivity(),pcCli,piDE,liDias) ) {

                            } else {
                                btnSinConsum.setVisibility(View.GONE);
                            }
                        } else {
                            btnSinConsum.setVisibility(View.GONE);
                        }

                        // ** Muestra Reservas si tuviera
                        String cMensReser=gestorART.TieneReservas(pcCli,piDE);
                        if (! cMensReser.trim().equals("")) {
                            DialogoReservas("RESERVAS", cMensReser, "", false);
                        }

                    } else {
                        AvisoChulo("Gestión de ficha","Error leyendo pedido","");
                    }
                } else {
                    AvisoChulo("Gestión de ficha","Error Carga agente","");
                }
            } else {
                AvisoChulo("Gestión de ficha","Error cargando generales","");
            }
        } else {
            AvisoChulo("Gestión de ficha","Imposible abrir BD","");
        }

        // Quitar el teclado
        OcultaTeclado();

        // The objectives list is skipped once the notices were accepted, and always in modify mode
        // "1".
        if (!plYaAviso) {
            if (! pcModi.equals("1")) {
                llenalist();
            }
        }


        return view;
    }

    /**
     * Builds lista_art with one entry per type-3 objective still open (aviso not "0" and end date
     * on or after the working date) that no sale, order line, kit or shared barcode has met, and
     * shows it with the day's notices through dialogoAviso. The objective's nivel decides what is
     * checked: 1 its own article, 2 every article of a family, 3 of a brand, 4 a promotional lot,
     * 5 a promotional grouping, 6 the articles linked to a class in VINCLASES.
     */
    private void llenalist() {
        try {
            piSize = 0;
            lista_objetivos.clear();
            lista_art.clear();

            String cQuery;
            Cursor crTmp;

            String cTexto = "";
            String cQuery2 = "";
            String cQuery9 = "";
            String cArt = "";
            int iPres = 0;
            int iLoteProm = 0;
            String cAGProm = "", cClaA = "";

            int i = 0;
            // The working date is expected as DD/MM/YYYY and rebuilt as YYYYMMDD so it compares as
            // text with fcObjFeFin; a null or empty date becomes "", and every end date then
            // passes the filter.
            String cFecWork = oGeneral.getFecWork();

            String cDia = "";
            String cMes = "";
            String cAno = "";

            if (cFecWork == null || cFecWork.equals("")) {
                cFecWork = "";
            } else {
                cDia = cFecWork.substring(0, 2);
                cMes = cFecWork.substring(3, 5);
                cAno = cFecWork.substring(6, 10);
                cFecWork = cAno + cMes + cDia;
            }

            // Columns are read by position below: 1 article, 2 presentation, 3 description, 6
            // FDOBJPOR, 7 and 8 start and end dates, 9 nivel, 10 brand, 11 family, 12 the EAN
            // flag, 13 lot, 14 grouping, 15 class.
            cQuery = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr, fcObjClaA ";
            cQuery += " FROM OBJETIVOS ";
            cQuery += " WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null) ";
            cQuery += " AND fcObjFeFin >= '" + cFecWork + "'";

            crTmp = db.rawQuery(cQuery, null);
            if (crTmp.moveToFirst()) {
                do {
                    Cursor cTmp;
                    boolean plCumplido = false;
                    int iNivel = crTmp.getInt(9);

                    // Nivel 1 builds no inner query: its article and presentation come from the
                    // objective row itself, and the loop below makes a single pass for it.
                    if (iNivel == 3) { //MARCA
                        cQuery = " Select fcArtCodigo , fiArtPrese ";
                        cQuery += "From ARTICULOS ";
                        cQuery += "WHERE fiArtMar = " + crTmp.getInt(10);
                    }
                    if (iNivel == 2) {//FAMILIA
                        cQuery = " Select  fcArtCodigo , fiArtPrese ";
                        cQuery += " From ARTICULOS ";
                        cQuery += " WHERE fiArtFam = " + crTmp.getInt(11);
                    }
                    if (iNivel == 4) {//LOTE PROMOCIONAL
                        iLoteProm = crTmp.getInt(13);
                        cQuery = " Select  fcLPNom ";
                        cQuery += " From LOTESPROM ";
                        cQuery += " WHERE fiLPNum = " + iLoteProm;
                    }
                    if (iNivel == 5) {//AGRUPACION PROMOCIONAL
                        cAGProm = crTmp.getString(14);
                        cQuery = " Select  fcAgPAgrupacion ";
                        cQuery += " From AGPROMOS ";
                        cQuery += " WHERE TRIM(fcAgPAgrupacion) = '" + cAGProm.trim() + "'";
                    }
                    if (iNivel == 6) {//CLASE ARTICULO
                        cClaA = crTmp.getString(15);
                        cQuery = " SELECT fcVClaCodigo , fiVClaMas ";
                        cQuery += " FROM VINCLASES ";
                        cQuery += " WHERE fcVClaTipo = 'ART' AND fcVClaClase = '" + MdShared.RPAD(cClaA, 8) + "'";
                    }

                    // iTotal is the number of inner rows and i counts the rows visited, so i
                    // equals iTotal only on the last row of the group; nivel 1 forces iTotal to 1.
                    cTmp = db.rawQuery(cQuery, null);
                    i = 0;
                    if (cTmp.moveToNext() || iNivel == 1) {//MOVER AL SIGUIENTE
                        int iTotal = cTmp.getCount();

                        boolean Finb = false;
                        while (!Finb) {
                            i++;

                            if (iNivel == 1) {
                                cArt = crTmp.getString(1);
                                iPres = crTmp.getInt(2);
                                Finb = true;
                                iTotal = 1;
                            } else {
                                // Levels 4 and 5 are checked by lot or grouping, so they take no
                                // article from the inner cursor.
                                if (!(iNivel == 4) && !(iNivel == 5)) {
                                    cArt = cTmp.getString(0);
                                    iPres = cTmp.getInt(1);
                                }
                            }
                            // Nivel 4 is met by a LOTESCLIAP row applied to this client with an
                            // amount above 0, nivel 5 by an AGPROMOSAPLI row likewise, and every
                            // other level by an ESTCLI sale of the article between the objective's
                            // start and end dates with a quantity above 0.
                            if (iNivel == 4) {
                                cQuery2 = "SELECT * FROM  LOTESCLIAP  ";
                                cQuery2 += "WHERE fiLPPNum = " + iLoteProm + " AND fcLPPCli = '" + pcCli + "'";
                                cQuery2 += " AND fiLPPDE = " + piDE + " AND fdLPPAplicado > 0 ";
                            } else if (iNivel == 5) {
                                cQuery2 = "SELECT * FROM  AGPROMOSAPLI  ";
                                cQuery2 += "WHERE TRIM(fcAgApAgrupacion) = '" + cAGProm.trim() + "' AND fcAgAPCli = '" + pcCli + "'";
                                cQuery2 += " AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
                            } else {
                                cQuery2 = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArt + "' AND  fiEstPre = " + iPres;
                                cQuery2 += " AND fcEstFecha BETWEEN '" + crTmp.getString(7) + "' AND '" + crTmp.getString(8) + "'";
                                cQuery2 += " AND fcEstCli = '" + pcCli + "'";
                                cQuery2 += " AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                            }
                            Cursor cEstCli = db.rawQuery(cQuery2, null);
                            // plCumplido is declared per objective and is never reset between
                            // inner rows, so once any article of a family or brand meets the
                            // objective, later rows skip the checks and the objective is not
                            // listed.
                            if (cEstCli.moveToFirst()) {
                                plCumplido = true;
                            }
                            if (!plCumplido && !cEstCli.moveToFirst()) {
                                // Everything below, adding to the list included, only happens
                                // while FDOBJPOR is under 100; a row with 100 or more is neither
                                // checked further nor listed.
                                if (crTmp.getFloat(6) < 100) {

                                    // Only lines of sale documents (fcTipoDoc "V") for this client
                                    // and DE with fcTeleventa "0" count, so lines copied from
                                    // history by CargaTeleventa are ignored. For nivel 4 the lot
                                    // number is matched against characters 3 to 8 of fcClaveLP,
                                    // zero-padded to six digits, so lot 42 is compared as
                                    // "000042".
                                    if (iNivel == 4) {//LOTE PROMOCIONAL
                                        cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C ";
                                        cQuery9 += " WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", iLoteProm) + "'";
                                        cQuery9 += " AND L.fcPed = C.fcPedido ";
                                        cQuery9 += " AND C.fcCliente = '" + pcCli + "'";
                                        cQuery9 += " AND C.fiDE = " + piDE;
                                        cQuery9 += " AND TRIM(L.fcTeleventa) = '0' ";
                                        cQuery9 += " AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000' ";
                                        cQuery9 += " AND C.fcTipoDoc = 'V' ";
                                    } else if (iNivel == 5) {//AGRUPACION PROMOCIONAL
                                        cQuery9 = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C ";
                                        cQuery9 += " WHERE " +
                                                " L.fcPed = C.fcPedido ";
                                        cQuery9 += " AND C.fcCliente = '" + pcCli + "'";
                                        cQuery9 += " AND C.fiDE = " + piDE;
                                        cQuery9 += " AND TRIM(L.fcTeleventa) = '0' ";
                                        cQuery9 += " AND  L.fcClaveAP <> ''" + " ";
                                        cQuery9 += " AND C.fcTipoDoc = 'V' ";
                                    } else {
                                        cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C ";
                                        cQuery9 += " WHERE L.fcArticulo = '" + cArt + "' AND L.fiPress = " + iPres;
                                        cQuery9 += " AND L.fcPed = C.fcPedido ";
                                        cQuery9 += " AND C.fcCliente = '" + pcCli + "'";
                                        cQuery9 += " AND C.fiDE = " + piDE;
                                        cQuery9 += " AND TRIM(L.fcTeleventa) = '0' ";
                                        cQuery9 += " AND L.fdCan > 0 ";
                                        cQuery9 += " AND C.fcTipoDoc = 'V' ";
                                    }

                                    Cursor cPedLin = db.rawQuery(cQuery9, null);
                                    // For nivel 5 a line only counts when the first tab-separated
                                    // field of its fcClaveAP equals the grouping; for every other
                                    // level any returned line meets the objective.
                                    if (cPedLin.moveToFirst()) {
                                        if (iNivel == 5) {
                                            do {
                                                String strMain = cPedLin.getString(0);
                                                // The Java literal is a backslash followed by a tab,
                                                // which as a regex matches a tab, so "AG01" + tab +
                                                // "3" gives "AG01" as the first part.
                                                String[] parts = strMain.split("\\\t");
                                                String cNumAP = parts[0];

                                                if (cNumAP.trim().equals(cAGProm.trim())) {
                                                    plCumplido = true;
                                                }
                                            } while (cPedLin.moveToNext());
                                        } else {
                                            plCumplido = true;
                                        }
                                    }
                                    // Article-based levels also count a sale or order of any kit
                                    // that contains the article.
                                    if (!plCumplido && !(iNivel == 4 || iNivel == 5)) {
                                        //MIRO SI EL ARTICULO ESTÁ INCLUIDO EN ALGUN KIT
                                        plCumplido = EstaEnUnKit(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                    }
                                    // When the objective's EAN flag is "1", articles sharing a
                                    // barcode with this one also count.
                                    if (!(crTmp.getString(12) == null) && !(iNivel == 4 || iNivel == 5)) {
                                        if (crTmp.getString(12).trim().equals("1") && !plCumplido) {
                                            plCumplido = MismoEAN(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                        }
                                    }
                                    // The objective is listed only on the last row of its group (i
                                    // equals the row count), only when no row met it, and, except
                                    // for level 5, only when the order query returned nothing. For
                                    // level 5, only a line of the same grouping blocks the listing,
                                    // through plCumplido.
                                    if (!plCumplido && (iTotal == i) && (iNivel == 5 || !cPedLin.moveToFirst())) {
                                        // piSize counts every listed objective, including
                                        // placeholder entries, and is shown in the notices dialog.
                                        piSize += 1;
                                        // The entry is looked up by the objective's own article
                                        // and presentation (columns 1 and 2), not by the inner
                                        // row's article.
                                        oArticulo = gestorART.leeArti(crTmp.getString(1), crTmp.getInt(2));
                                        if (oArticulo != null) {
                                            oArticulo.setlSimple(true);
                                            lista_art.add(oArticulo);
                                        } else {
                                            // When that lookup finds nothing, levels other than 1
                                            // add a placeholder coded "NOINFO" that carries the
                                            // objective's description; dialogoAviso ignores taps
                                            // on it.
                                            if (iNivel != 1) {
                                                oArticulo = new Articulo(0, "NOINFO", 0, crTmp.getString(3), "", 0, 0, 0, 0, 0,
                                                        0, 0, null, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, null, null, null,
                                                        null, null, null, null, null, null, null, 0.0F, 0.0F, 0, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, null, null, null, null, 0.0F, null, null, 0, 0.0F,
                                                        null, null, 0, 0.0F, null, null, 0, 0.0F, null, null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null, null, 0, 0.0F, 0.0F, null, null, null, null, null,
                                                        0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null,
                                                        0, 0, 0, 0, 0, 0, 0);
                                                oArticulo.setlSimple(true);
                                                lista_art.add(oArticulo);
                                            }
                                        }
                                    }
                                    cPedLin.close();
                                }
                            }
                            cEstCli.close();
                            // Advancing the inner cursor here also ends the loop once its last row
                            // has been handled.
                            if (!cTmp.moveToNext()) {
                                Finb = true;
                            }
                        }
                    }
                    cTmp.close();
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            // The adapter is built even when the list is empty; the dialog below decides whether
            // it is shown.
            adapter = new ArtListAdapter(getActivity(), lista_art, oCliente);

            // The order date is turned from DD/MM/YYYY into YYYYMMDD to match fcAviFecha.
            String cFecha = oPedidosCab.getFecha();
            cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);
            // Notices for every client (blank fcAviCli) or for this client and DE, flagged
            // fcSiAviso "1" and dated on the order date, are joined with a newline before each
            // text.
            String cQueryAvi = "SELECT fcAviTexto FROM AVISOS " +
                    " WHERE (TRIM(FCAVICLI) = '' " +
                    " OR (FCAVICLI = '" + pcCli + "' and fiAviDE = " + piDE + "))" +
                    " AND fcSiAviso = '1' AND fcAviFecha = '" + cFecha + "'";
            Cursor cr = db.rawQuery(cQueryAvi, null);
            if (cr.moveToFirst()) {
                do {
                    cTexto = cTexto + "\n" + cr.getString(0).trim();
                } while (cr.moveToNext());
            }
            cr.close();

            // The dialog appears only when there is a notice text or at least one listed
            // objective.
            if (!cTexto.equals("") || piSize > 0) {
                dialogoAviso("Avisos", cTexto, "", adapter);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LLenalist() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when some kit that contains the article and presentation as a component was
     * sold to the client between cFecha1 and cFecha2, or, while dObjCon is under 100, appears on a
     * regular sale order line. Sales are read from NESTCLI when plNotaE is set and from ESTCLI
     * otherwise, and the search stops at the first kit that meets the objective.
     */
    private boolean EstaEnUnKit(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        boolean lCumplido = false;
        String cKitArt;
        int iKitPre;

        /* Miro si el articulo/presen está en algún kit */
        String cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS WHERE fcKtsComArticulo = '" + cArt + "' AND fiKtsComPresentacion =" + iPres;
        Cursor ckit = db.rawQuery(cQ, null);
        if (ckit.moveToFirst()) {
            do {
                cKitArt = ckit.getString(0);
                iKitPre = ckit.getInt(1);
                String cQuery8 = "";
                if (plNotaE) {
                    cQuery8 = "SELECT * FROM NESTCLI WHERE fcNEstArt = '" + cKitArt + "' AND  fiNEstPre = " + iKitPre;
                } else {
                    cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cKitArt + "' AND  fiEstPre = " + iKitPre;
                }

                if (plNotaE) {
                    cQuery8 += " AND fcNEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'";
                    cQuery8 += " AND fcNEstCli = '" + pcCli + "'";
                    cQuery8 += " AND fiNEstDE = " + piDE + " And fdNEstCan > 0 ";
                } else {
                    cQuery8 += " AND fcEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'";
                    cQuery8 += " AND fcEstCli = '" + pcCli + "'";
                    cQuery8 += " AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                }

                Cursor cEstCli2 = db.rawQuery(cQuery8, null);
                if (cEstCli2.moveToFirst()) {
                    lCumplido = true;
                }
                if (!lCumplido && !cEstCli2.moveToFirst()) {
                    if (dObjCon < 100) {
                        // Like the order query in the main list, only lines with fcTeleventa
                        // '0' count.
                        String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C ";
                        cQuery9 += "WHERE L.fcArticulo = '" + cKitArt + "' AND L.fiPress =" + iKitPre;
                        cQuery9 += " AND TRIM(L.fcTeleventa) = '0' ";
                        cQuery9 += " AND L.fcPed = C.fcPedido ";
                        cQuery9 += " AND C.fcCliente = '" + pcCli + "'";
                        cQuery9 += " AND C.fiDE = " + piDE;
                        cQuery9 += " AND L.fdCan > 0 ";
                        cQuery9 += " AND C.fcTipoDoc = 'V' ";
                        Cursor cPedLin = db.rawQuery(cQuery9, null);
                        // A kit without an order line leaves lCumplido false so the loop goes on
                        // to the next kit.
                        if (cPedLin.moveToFirst()) {
                            lCumplido = true;
                        } else {
                            lCumplido = false;
                        }
                        cPedLin.close();
                    }
                }
                cEstCli2.close();
            } while (ckit.moveToNext() && !lCumplido);
        }
        return lCumplido;
    }

    /**
     * Returns true when any article or presentation sharing a barcode with this one, the article
     * itself included, was sold in the date range, is inside a kit that was, or, while dObjCon is
     * under 100, appears on a sale order line. Both loops stop as soon as one check succeeds.
     */
    private boolean MismoEAN(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        boolean lCumplido = false;
        String cArt1;
        int iPres1;
        /* Miro los articulos/presen que comparten código de barras con éste */
        String cQ1 = "SELECT fcBarrCod FROM CODBARR\tWHERE fcBarrArt = '" + cArt + "'AND fiBarrPrese = " + iPres;
        Cursor c1 = db.rawQuery(cQ1, null);
        if (c1.moveToFirst()) {
            do {
                String cQ2 = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR\tWHERE TRIM(fcBarrCod) = '" + c1.getString(0).trim() + "'";
                Cursor c2 = db.rawQuery(cQ2, null);
                if (c2.moveToFirst()) {
                    do {
                        cArt1 = c2.getString(0);
                        iPres1 = c2.getInt(1);

                        String cQuery8 = "";
                        if (plNotaE) {
                            cQuery8 = "SELECT * FROM NESTCLI WHERE fcNEstArt = '" + cArt1 + "' AND  fiNEstPre = " + iPres1;
                        } else {
                            cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArt1 + "' AND  fiEstPre = " + iPres1;
                        }

                        if (plNotaE) {
                            cQuery8 += " AND fcNEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'";
                            cQuery8 += " AND fcNEstCli = '" + pcCli + "'";
                            cQuery8 += " AND fiNEstDE = " + piDE + " And fdNEstCan > 0 ";
                        } else {
                            cQuery8 += " AND fcEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'";
                            cQuery8 += " AND fcEstCli = '" + pcCli + "'";
                            cQuery8 += " AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                        }
                        Cursor cEstCli2 = db.rawQuery(cQuery8, null);
                        if (cEstCli2.moveToFirst()) {
                            lCumplido = true;
                        }
                        /* VER SI ESTÁ INCLUIDO EN UN KIT */
                        if (!lCumplido) {
                            // Each barcode sibling is also checked through the kits that contain
                            // it.
                            lCumplido = EstaEnUnKit(cArt1, iPres1, cFecha1, cFecha2, dObjCon);
                        }
                        if (!lCumplido && !cEstCli2.moveToFirst()) {
                            // Unlike the order checks in llenalist and EstaEnUnKit, this query has
                            // no fcTeleventa condition.
                            if (dObjCon < 100) {
                                String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C ";
                                cQuery9 += "WHERE L.fcArticulo = '" + cArt1 + "' AND L.fiPress =" + iPres1;
                                cQuery9 += " AND L.fcPed = C.fcPedido ";
                                cQuery9 += " AND C.fcCliente = '" + pcCli + "'";
                                cQuery9 += " AND C.fiDE = " + piDE;
                                cQuery9 += " AND L.fdCan > 0 ";
                                cQuery9 += " AND C.fcTipoDoc = 'V' ";
                                Cursor cPedLin = db.rawQuery(cQuery9, null);
                                if (cPedLin.moveToFirst()) {
                                    lCumplido = true;
                                } else {
                                    lCumplido = false;
                                }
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
        return lCumplido;
    }

    /**
     * Sets column widths as percentages of screen width: index 0 for the description column and
     * index 1, the quantity decimals plus a constant, for every other column. For example a
     * 1080-wide portrait screen at density 2.75 with 2 quantity decimals falls in the small-screen
     * branch and gets {34, 13}. Only the first branch, wide screens above density 2, also changes
     * the row and header heights, to 100.
     */
    private void AjustarCeldas() {
        if (piPantawidth > 1000 && pfPantaDensity > 2) { // Pantalla grande alta densidad
            if (piPantawidth > piPantaheight) {
                tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
            } else {
                tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9};
            }
            fixedRowHeight = 100;
            fixedHeaderHeight = 100;
        } else if (piPantawidth > 1000 && pfPantaDensity == 2) { // Pantalla grande media densidad
            if (piPantawidth > piPantaheight) {
                tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
            } else {
                tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 9};
            }

        } else if (piPantawidth > 1000 && pfPantaDensity <= 1) { //Pantalla grande baja densidad
            if (piPantawidth > piPantaheight) {
                tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 5};
            } else {
                tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 5};
            }
        } else if (piPantawidth > 1000) { //Pantalla grande densidad intermedia
            if (piPantawidth > piPantaheight) {
                tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 7};
                scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 7};
            } else {
                tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 8};
                scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 8};
            }
        } else { //CUALQUIER PANTALLA PEQUEÑA
            if (piPantawidth > piPantaheight) {
                tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9};
            } else if (pfPantaDensity > 1) {
                tabLinFijaWidths = new int[]{34, oGeneral.getDeciCan() + 11};
                scrollableColumnWidths = new int[]{34, oGeneral.getDeciCan() + 11};
            } else {
                tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 11};
                scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 11};
            }
        }
    }

    /**
     * true paints the footer orange with the caption "Ordenando", false restores green with
     * "Ordena".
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

    /**
     * Asks for onCreateOptionsMenu to be called so the fragment can add its own menu items.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Reads the preferences again, sets the title from the criterio, inflates R.menu.ficha and
     * adds the two items by code. getItem(0) addresses whichever item sits at index 0 after
     * inflation; it is hidden unless TieneNotifica returns true.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        leeParametros();

        if (pcFichaCriterio.trim().equals("0")) getActivity().setTitle("Ficha " + (" (DIVISIONES)"));
        if (pcFichaCriterio.trim().equals("1")) getActivity().setTitle("Ficha " + (" (FAMILIAS)"));
        if (pcFichaCriterio.trim().equals("2")) getActivity().setTitle("Ficha " + (" (GRUPOS)"));
        if (pcFichaCriterio.trim().equals("3")) getActivity().setTitle("Ficha " + (" (SECCIONES)"));
        if (pcFichaCriterio.trim().equals("4")) getActivity().setTitle("Ficha " + (" (FABRICANTES)"));
        if (pcFichaCriterio.trim().equals("5")) getActivity().setTitle("Ficha " + (" (MARCAS)"));

        //Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.ficha, menu);

        menu.add(0, Estadisticas, 0, "Estadisticas");
        menu.getItem(0).setVisible(false);

        if (TieneNotifica()) {
            menu.getItem(0).setVisible(true);
        }

        menu.add(0, Condiciones, 0, "Condiciones");

        myMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The two code-added items fall through to the superclass after running their screen; the
     * notifications item launches FrmNotificaciones with plAutomati false and returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Estadisticas:
                consultaEstadisticas();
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

    /**
     * Opens the conditions screen for the client, sending RutRepa as the route when SelCli is "2"
     * and RutMov otherwise.
     */
    private void consultaCondiciones() {
        try {
            Intent intentC = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle bundleC = new Bundle();
            bundleC.putString("Cliente", pcCli);
            bundleC.putInt("DE", piDE);
            if (pcCliEnvio.trim().equals("2")){
                bundleC.putInt("Ruta", oPedidosCab.getRutRepa());
            } else {
                bundleC.putInt("Ruta", oPedidosCab.getRutMov());
            }
            intentC.putExtras(bundleC);

            startActivity(intentC);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the unconsumed-articles screen with the client, DE, names, provider and a DOS flag
     * that is true only when the header's Dos is "1".
     */
    private void consultaSinConsumir(){
        try {
            boolean lDos = false;

            Intent intent = new Intent(getActivity(), FrmArtSinConsumir.class);
            Bundle bundle = new Bundle();

            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());

            if (oPedidosCab.getDos().trim().equals("1")) lDos=true;

            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());

            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same bundle as consultaSinConsumir, sent to the statistics screen.
     */
    private void consultaEstadisticas(){
        try {
            boolean lDos = false;

            Intent intent = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle bundle = new Bundle();

            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());

            if (oPedidosCab.getDos().trim().equals("1")) lDos=true;

            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());

            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles taps on body rows, whose ids were set by CargaCUERPO: 1 and 2 for the fixed and
     * scroll rows of a group, 3 and 4 for those of an article. It first highlights the tapped row
     * and the row with the same tag in the other table, reading code and presentation from cells 0
     * and 1 of the fixed row. Group taps then open or close the group; article taps open the line
     * through CargaDatosArticulo.
     */
    @Override
    public void onClick(View v) {
        String cTag, lcFilaPulsadaAux, cComm1;
        int i, ic, iTipo, iIDV, iTipo2;
        View row;
        TextView txt;
        Cursor d;

        iTipo = 0;
        cTag = "";
        // Tag of the previously pressed row, kept so the previously open group can be closed using
        // its own tag.
        String lcFilaPulsada = pcFilaPulsada;
        // The view id tells which table and row kind was pressed
        iIDV = v.getId();

        switch (iIDV) {

            case 1://ar = articulo
            case 3://ar = articulo
            default:
                for (i = 0; i < tabLinFija.getChildCount(); i++) {
                    row = tabLinFija.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;

                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            // Cell 0 holds the code and cell 1 the presentation; only article rows
                            // (id 3) get the selected style.
                            if (ic == 0) pcArt = txt.getText().toString();
                            if (ic == 1) pcPress = txt.getText().toString();
                            if (iIDV == 3) txt.setBackgroundResource(R.drawable.celda_seleccionada);
                        }
                    } else { //Quita
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            // Cell 3 is the "today" quantity column and always keeps its own
                            // style.
                            if (ic == 3) txt.setBackgroundResource(R.drawable.celda_hoy);
                            else {
                                if (iIDV == 3) txt.setBackgroundResource(R.drawable.celda_articulo);
                                else txt.setBackgroundResource(R.drawable.celda_familia);
                            }
                        }
                    }
                }

                for (i = 0; i < tabLinScroll.getChildCount(); i++) {
                    row = tabLinScroll.getChildAt(i);
                    // Scroll rows carry Integer tags, so toString gives the same text as the fixed
                    // row's tag for a row pair.
                    if (row.getTag().toString().equals(cTag)) {
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);

                            if (iIDV == 3) txt.setBackgroundResource(R.drawable.celda_seleccionada);
                        }
                    } else { //Quita anterior
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);

                            if (iIDV == 3) txt.setBackgroundResource(R.drawable.celda_articulo);
                            else txt.setBackgroundResource(R.drawable.celda_familia);

                        }
                    }

                }
                break;
            case 2://fa = familia
            case 4://fa = familia
                for (i = 0; i < tabLinScroll.getChildCount(); i++) {
                    row = tabLinScroll.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;

                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (iIDV == 4) txt.setBackgroundResource(R.drawable.celda_seleccionada);
                        }
                    } else { //Quita
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (iIDV == 4) txt.setBackgroundResource(R.drawable.celda_familia);
                            else txt.setBackgroundResource(R.drawable.celda_articulo);
                        }
                    }
                }
                for (i = 0; i < tabLinFija.getChildCount(); i++) {
                    row = tabLinFija.getChildAt(i);
                    if (row.getTag().toString().equals(cTag)) {
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 0) pcArt = txt.getText().toString();
                            if (ic == 1) pcPress = txt.getText().toString();
                            if (iIDV == 4) txt.setBackgroundResource(R.drawable.celda_seleccionada);
                        }
                    } else { //Quita anterior
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 3) txt.setBackgroundResource(R.drawable.celda_hoy);
                            else {
                                if (iIDV == 4) txt.setBackgroundResource(R.drawable.celda_familia);
                                else txt.setBackgroundResource(R.drawable.celda_articulo);
                            }
                        }
                    }
                }

                break;
        }

        // For a group tap, a previously open group is first closed with PintarVista tipo 0, using
        // the previous tag briefly put back into pcFilaPulsada; then pcFam takes the tapped
        // group's code. Article taps leave pcFam empty.
        if (iIDV == 1 || iIDV == 2 ) { //Fam
            if (this.pcFam != null) {
                if (!this.pcFam.trim().equals("")) {
                    lcFilaPulsadaAux = pcFilaPulsada;
                    pcFilaPulsada = lcFilaPulsada;
                    PintarVista(this.pcFam, 0, 1);
                    pcFilaPulsada = lcFilaPulsadaAux;
                }
            }
            this.pcFam = pcArt;
        } else  this.pcFam = "";

        if (!this.pcFam.trim().equals("")) {
            iTipo2 = 0;
            if (plNotaE==false) {
                // The group's current fcChagTip decides the action: 0 opens it (iTipo 2), any
                // other value closes it, so tapping an open group a second time closes it.
                d = db.rawQuery("SELECT fcChagTip FROM FichaGRE WHERE " + "fcChagCli = ? AND " + "fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND " + "fiChagFam = ?", new String[]{pcCli, this.pcFam});
            } else {
                d = db.rawQuery("SELECT fcChagNTip FROM FichaGREN WHERE " + "fcChagNCli = ? AND " + "fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND " + "fiChagNFam = ?", new String[]{pcCli, this.pcFam});
            }

            if (d.moveToFirst()) {
                iTipo2 = d.getInt(0);
                d.close();
            }

            if (iTipo2 == 0) iTipo=2;
            else iTipo=0;
            
            // All marks of 2 for the client are cleared first and then, when opening, only the
            // tapped group is set to 2, so at most one group stays marked open.
            if (plNotaE==false) {
                cComm1 = "UPDATE FichaGRE SET fcChagTip = " + "0 " + "WHERE " + "fcChagTip = 2 and " + "fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            } else {
                cComm1 = "UPDATE FichaGREN SET fcChagNTip = " + "0  " + "WHERE " + "fcChagNTip = 2  AND fcChagNCli = ?  AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            }

            try {
                db.execSQL(cComm1, new Object[]{pcCli});
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (iTipo == 2) {
                if (plNotaE==false) {
                    cComm1 = "UPDATE FichaGRE SET fcChagTip = " + "2 " + "WHERE fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND fiChagFam = ?";
                } else {
                    cComm1 = "UPDATE FichaGREN SET fcChagNTip = " + "2  " + "WHERE fcChagNCli = ?  AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND fiChagNFam = ?";
                }

                try {
                    db.execSQL(cComm1, new Object[]{pcCli, this.pcFam});
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            PintarVista(this.pcFam, iTipo, iIDV);

        } else {
            // The article path runs only when no tap is already in progress; the flag is then set,
            // and cleared again right away if the call ended in a negotiation refusal or a
            // repeated article.
            if (!plYapulsado) {
                if (!pcArt.trim().equals("")) {
                    CargaDatosArticulo(pcArt, pcPress);
                    pcArt = "";
                    pcPress = "";
                }
            }
            plYapulsado = true;

            if (plNoNego) {
                plYapulsado = false;
                plNoNego = false;
            }

            if (plArtRepe) {
                plYapulsado = false;
                plArtRepe = false;
            }
        }
    }

    /**
     * Mirrors each scroll onto the other view; scrolling a view to the position it already has
     * does not fire onScrollChanged again, so the echo stops there.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrollView == sc1) {
            sc2.scrollTo(x, y);
        } else if (scrollView == sc2) {
            sc1.scrollTo(x, y);
        }
    }

    /**
     * Stores the quantity in TmpFicha for pcArt and pcPress and writes it into cell 3 of the fixed
     * row at child index pcFilaPulsada minus 1, which works because fixed rows are added in tag
     * order starting at 1. Outside modify mode the stored amount is added, so a stored 4 plus a
     * new 2 gives 6; with plSumaAuto the order total from SumaYaCan replaces it.
     */
    private void GrabaCantidad(float dCan) {
        int s, n, j, iUltimoID;
        float ldCantAnt;
        String cQ, cComm1;
        boolean lExiste;
        Cursor c, d;
        TableRow row;
        TextView txtHoy;

        lExiste=false;
        iUltimoID = 0;
        ldCantAnt = 0.0F;

        c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE " + "tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = ?", new String[]{pcArt, pcPress});
        if (c.moveToFirst()) {
            lExiste = true;
            if (!plFichaModifica) {
                ldCantAnt = c.getFloat(0);
            }
        }
        c.close();

        if (lExiste) {
            if (!plFichaModifica){
                dCan = dCan + ldCantAnt;
            }

            if (plSumaAuto){
                dCan = SumaYaCan();
            }

            cQ = "UPDATE TmpFicha " + "SET " + "fdTmpFCan = " + FloatToString(dCan, piDeciCan) + " " + "WHERE " + " fcTmpFArt = ? AND fiTmpFPress = ?";
            db.execSQL(cQ, new Object[]{pcArt, pcPress});
        } else {
            // A new row takes MAX(fiTmpF_Ind), or 1 when that is 0 or the table is empty, as its
            // id.
            d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);

            if (d.moveToFirst()) {
                iUltimoID = d.getInt(0);

                if (iUltimoID == 0) iUltimoID = 1;

                d.close();
            }

            cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, " + "fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan" + ") " + "VALUES (" + String.format(Locale.getDefault(), "%d", iUltimoID) + "," + "?," + "" + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPress)) + "," + FloatToString(0.0F, 2) + "," + FloatToString(0.0F, 2) + "," + FloatToString(0.0F, 2) + "," + FloatToString(0.0F, 2) + "," + FloatToString(0.0F, 2) + "," + FloatToString(dCan, piDeciCan) + ")";

            db.execSQL(cComm1, new Object[]{pcArt});
        }

        s = tabLinFija.getChildCount();
        for (n = 0; n < s; n++) {
            if (n == StringToInteger(pcFilaPulsada) - 1) {
                row = (TableRow) tabLinFija.getChildAt(n);
                for (j = 0; j < row.getChildCount(); j++) {
                    if (j == 3) {
                        txtHoy = (TextView) row.getChildAt(j);
                        txtHoy.setText(fFormataCan(dCan, 4, piDeciCan));
                        break;
                    }
                }
            }
        }
    }

    /*************************************************/
    private void PintarVista(String pcFam,int iTipo,int iIDV) {
        // iTipo=2 Abre Detalle Articulos de Familia
        View row;
        // Shows or hides the article rows of group pcFam and repaints every row. A group's article
        // rows follow its group row with consecutive tags, so the rows tagged pcFilaPulsada+1 to
        // pcFilaPulsada+iCuenta are its articles; for example a group at tag 10 with three
        // articles covers tags 11 to 13. iTipo 2 shows those rows and any other value hides them,
        // while all other rows are repainted with group styles.
        TextView txtCeldaCur;
        int iTag=0;
        int iCuenta=0;
        // pcFilaPulsada must hold the numeric tag of the group row.
        Integer iFilaPulsada = Integer.valueOf(pcFilaPulsada);
        String cQuery="";
        // The count is of distinct non-blank article and presentation pairs for this client, piDE
        // and family. piDE is zero-padded to three digits, so 5 becomes "005".
        if (plNotaE) {
            cQuery = "SELECT COUNT(*) FROM (SELECT DISTINCT FichaGREN.fcChagNArt, FichaGREN.fiChagNPress FROM FichaGREN " +
                    " WHERE FichaGREN.fcChagNCli = ?  " +
                    " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " " +
                    " AND FichaGREN.fiChagNFam = " + pcFam +
                    " AND TRIM(FichaGREN.fcChagNArt) <> '' )";
        } else {
            cQuery = "SELECT COUNT(*) FROM   (SELECT DISTINCT FichaGRE.fcChagArt, FichaGRE.fiChagPress from FichaGRE " +
                    " WHERE FichaGRE.fcChagCli = ?  " +
                    " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " " +
                    " AND FichaGRE.fiChagFam = " + pcFam +
                    " AND TRIM(FichaGRE.fcChagArt) <> '' )";
        }
        Cursor d = db.rawQuery(cQuery, new String[]{String.valueOf(pcCli)});
        if (d.moveToFirst()) {
            iCuenta = d.getInt(0);
            d.close();
        }
        //gestion pulsacion
        for (int i = 0; i < tabLinFija.getChildCount(); i++) {
            row = tabLinFija.getChildAt(i);
            iTag = Integer.valueOf(row.getTag().toString());
            if (iTag > iFilaPulsada && iTag <= iFilaPulsada + iCuenta) {
                //selecciona Articulos
                if (iTipo == 2) {
                    row.setVisibility(View.VISIBLE);
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        txtCeldaCur = (TextView) ((ViewGroup) row).getChildAt(ic);
                        // Every fixed cell except cell 3 takes the colour of the first flag other
                        // than "0" among columns 0 to 25 of its row, so all these cells of a row
                        // get the same colour: "1" expired, "2" near-expiry only while plAmarillo
                        // is set.
                        if (ic != 3) { // los demas excepto el 3
                            txtCeldaCur.setBackgroundResource(R.drawable.celda_articulo);
                            for (int j = 0; j < 26; j++) {
                                String cAux = pcMatrizCaducidad[iTag][j];
                                if (cAux.equals("0")) {
                                    continue;
                                }
                                if (cAux.equals("1")) {
                                    txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocad);
                                }
                                if (cAux.equals("2") && plAmarillo) {
                                    txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocasicad);
                                }
                                break;
                            }
                        } else { // el 3
                            txtCeldaCur.setBackgroundResource(R.drawable.celda_hoy);
                        }
                    }
                } else {
                    row.setVisibility(View.GONE);
                }
            } else {
                // restaura familias
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    txtCeldaCur = (TextView) ((ViewGroup) row).getChildAt(ic);
                    if (ic != 3) { // los demas excepto el 3
                        txtCeldaCur.setBackgroundResource(R.drawable.celda_familia);
                        for (int j = 0; j < 26; j++) {
                            String cAux = pcMatrizCaducidad[iTag][j];
                            if (cAux.equals("0")) {
                                continue;
                            }
                            if (cAux.equals("1")) {
                                txtCeldaCur.setBackgroundResource(R.drawable.celda_familiacad);
                            }
                            if (cAux.equals("2") && plAmarillo) {
                                txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocasicad);
                            }
                            break;
                        }
                    } else { // el 3
                        txtCeldaCur.setBackgroundResource(R.drawable.celda_hoy);
                    }
                }
            }
        }
        // In the scroll table each cell is coloured by its own day: cell ic reads matrix column
        // ic+1, so the third cell reads column 3.
        for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
            row = tabLinScroll.getChildAt(i);
            iTag = (Integer) row.getTag();
            if (iTag > iFilaPulsada && iTag <= iFilaPulsada + iCuenta) {
                if (iTipo == 2) {
                    row.setVisibility(View.VISIBLE);
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        txtCeldaCur = (TextView) ((ViewGroup) row).getChildAt(ic);
                        txtCeldaCur.setBackgroundResource(R.drawable.celda_articulo);
                        String cAux = pcMatrizCaducidad[iTag][ic + 1];
                        if (cAux.equals("1")) txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocad);
                        if (cAux.equals("2") && plAmarillo)
                            txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocasicad);
                    }
                } else {
                    row.setVisibility(View.GONE);
                }
            } else {
                // restaura familias
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    txtCeldaCur = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCeldaCur.setBackgroundResource(R.drawable.celda_familia);
                    String cAux = pcMatrizCaducidad[iTag][ic + 1];
                    if (cAux.equals("1")) txtCeldaCur.setBackgroundResource(R.drawable.celda_familiacad);
                    if (cAux.equals("2") && plAmarillo) txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocasicad);
                }
            }
        }
    }

    /**
     * Loads the fixed header, then the scroll header (which fills pcDDMM), then the body that
     * needs pcDDMM; if any step fails the rest are skipped and false is returned. After a full
     * load it points pcFilaPulsada at tag 1, adjusts the expiry flags and calls PintarVista on the
     * first group with tipo 0 to hide its articles and paint every row.
     */
    private boolean CargaFicha() {
        boolean lRes = true;
        try {
            if (CargaCABFIJA()) {
                if (CargaCABSCROLL()) {
                    if (CargaCUERPO()) {
                        pcFilaPulsada="1";
                        TestCaducados();
                        PintarVista(pcPrimeraFamilia,0,1);
                        lRes=true;
                    } else {
                        lRes=false;
                    }
                } else {
                    lRes=false;
                }
            } else {
                lRes=false;
            }
        } catch (Exception e) {
            AvisoChulo("!!!!INICIO ERROR!!!", e.getMessage(),"");
            lRes=false;
        }
        return lRes;
    }

    /**
     * For each body row, walks day columns 1 to 25, from the latest day backwards, counting in m
     * the columns that hold a quantity. If the first such column is flagged "1", the whole row
     * becomes "1"; if the second is, that cell becomes "2" and every column after it "0"; flagged
     * columns met later become "0". For example quantities in columns 2, 5 and 9 with column 5
     * flagged leave column 5 at "2" and columns 6 to 25 at "0".
     */
    private void TestCaducados(){
        for (int i=1; i < piNumFila; i++) {
            int m=0;
            boolean lPrimeraMarcada=false;
            boolean lSegundaMarcada=false;
            int segundacolumna = 0;
            for (int j=1; j < 26; j++){
                String c = pcMatrizCaducidadCant[i][j];
                // Quantities marked with '*' by fFormataCanArt are cut at the star, so "12,50*" is
                // checked as "12,50".
                if (c.contains("*")) {
                    int fin = c.indexOf("*");
                    c = c.substring(0, fin);
                }
                // A cell untouched by CargaCUERPO still holds "0" and counts as empty.
                if (!c.trim().equals("") && !c.trim().equals("0")) {
                    m++;
                    // si hay cantidad
                    if (pcMatrizCaducidad[i][j].equals("1")) {
                        if (m == 1) {
                            lPrimeraMarcada=true;
                        }
                        if (m==2) {
                            pcMatrizCaducidad[i][j]="2";
                            segundacolumna=j+1;
                            lSegundaMarcada=true;
                        }
                        if (m>2) {
                            // desmarcar
                            pcMatrizCaducidad[i][j]="0";
                        }
                    }
                    if (lPrimeraMarcada||lSegundaMarcada) {
                        break;
                    }
                }
            }
            if (lPrimeraMarcada) {
                for (int k = 1; k < 26; k++) {
                    pcMatrizCaducidad[i][k] = "1";
                }
            }
            if (lSegundaMarcada) {
                for (int k = segundacolumna; k < 26; k++) {
                    pcMatrizCaducidad[i][k] = "0";
                }
            }
        }
    }

    /**
     * Empties all four tables and closes every group, in the table and in pcFam; it must run
     * before CargaFicha, since the loaders only append rows.
     */
    private void LimpiarFicha() {
        tabCabFija.removeAllViews();
        tabCabScroll.removeAllViews();
        tabLinFija.removeAllViews();
        tabLinScroll.removeAllViews();
        AceraFamilias();
        pcFam="";
    }

    /**
     * Builds the single fixed header row: code, presentation, the criterio caption in the wide
     * column and "HOY", which gets the today style through iPriCol 4.
     */
    private boolean CargaCABFIJA() {
        boolean lRes=true;
        try {
            // header with wrap_content as row_params

            TableRow row = new TableRow(getActivity());
            row.setLayoutParams(wrapWrapTableRowParams);
            row.setGravity(Gravity.CENTER);

            row.addView(makeTableRowWithText("HF", 0, "Cod", tabLinFijaWidths[1], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, "Press", tabLinFijaWidths[1], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, pcFichaCriterioTxt, tabLinFijaWidths[0], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HS", 4, "HOY", tabLinFijaWidths[1], fixedHeaderHeight));
            row.setBackgroundResource(R.drawable.celda_cabecera);

            tabCabFija.addView(row);
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes=false;
        }
        return lRes;
    }

    /**
     * Builds the scroll header from the client's day keys in FichaCab, or FichaCabN filtered by
     * provider when plNotaE is set, newest first. Each key YYYYMMDD is shown as DD/MM and stored
     * in pcDDMM from index 1.
     */
    private boolean CargaCABSCROLL() {
        boolean lRes=true;
        try {
            String cPeriodo, cPeriodo1;
            int iNum=1;
            //header with wrap_content as row_params
            TableRow rows = new TableRow(getActivity());
            rows.setLayoutParams(wrapWrapTableRowParams);
            rows.setGravity(Gravity.CENTER);

            String cQuery;
            Cursor rdr;
            if (plNotaE) {
                cQuery = "SELECT fcChacNDia FROM FichaCabN " +
                        " WHERE FichaCabN.fcChacNCli = ?  " +
                        " AND FichaCabN.fiChacNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " " +
                        " AND FichaCabN.fcChacNProv  = ? " +
                        " ORDER BY FichaCabN.fcChacNDia DESC";

                rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)});
                if (rdr.moveToFirst()) {
                    do {
                        cPeriodo = rdr.getString(0);
                        cPeriodo1=cPeriodo.substring(6,8)+"/"+cPeriodo.substring(4,6);
                        rows.addView(makeTableRowWithText("HS", 0, cPeriodo1, tabLinFijaWidths[1], fixedHeaderHeight));
                        pcDDMM[iNum]=rdr.getString(0);
                        iNum++;
                    } while (rdr.moveToNext());
                }
            } else {
                /******************/
                cQuery = "SELECT fcChacDia FROM FichaCab " +
                        " WHERE FichaCab.fcChacCli = ?  " +
                        " AND FichaCab.fiChacDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " " +
                        " ORDER BY FichaCab.fcChacDia DESC";
                rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcCli)});
                if (rdr.moveToFirst()) {
                    do {
                        cPeriodo = rdr.getString(0);
                        cPeriodo1=cPeriodo.substring(6,8)+"/"+cPeriodo.substring(4,6);
                        rows.addView(makeTableRowWithText("HS", 0, cPeriodo1, tabLinFijaWidths[1], fixedHeaderHeight));
                        pcDDMM[iNum]=rdr.getString(0);
                        iNum++;
                    } while (rdr.moveToNext());
                }
                /******************/
            }
            rdr.close();
            // Pads the header with empty cells up to column 25, so it always has 24 day cells
            // whenever 24 or fewer days are read, matching the 24 cells each body row adds; the
            // slot right after the last day is set to empty.
            for (int i=iNum+1;i<26 ;i++ ) {
                rows.addView(makeTableRowWithText("HS", 0, "", tabLinFijaWidths[1], fixedHeaderHeight));
                pcDDMM[iNum] = "";
            }
            rows.setBackgroundResource(R.drawable.celda_cabecera);
            rows.setPadding(2, 0, 0, 0);
            tabCabScroll.addView(rows);
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes=false;
        }

        return lRes;
    }

    /**
     * Fills the body. For each group of the client in the criterio's table, excluding rows with
     * fcChagTip 1 and in pcOrden order, it adds a group row pair with ids 1 and 2, then the
     * article row pairs of that group with ids 3 and 4; both rows of a pair share the tag
     * piNumFila. Fixed rows show code, presentation or type, description and the amount already on
     * the order; scroll rows show 24 day quantities. It also resets both matrices and sets their
     * flags.
     */
    private boolean CargaCUERPO() {

        try {

            piNumFila = 1;
            int iBus;
            boolean lYaExiste;
            String cCan;
            String cDes;
            int iTipo;
            String cArt;
            String cOrdArt;
            int iPress;
            String cDDMM;
            String cCaduca;

            // Both matrices are created once with piMaxCeldas rows and reused by every reload
            // after the reset below.
            if (pcMatrizCaducidad
                    == null) {
                pcMatrizCaducidad
                        = new String[
                        piMaxCeldas][26];
            }

            if (pcMatrizCaducidadCant
                    == null) {
                pcMatrizCaducidadCant
                        = new String[
                        piMaxCeldas][26];
            }

            for (
                    int iBus1 = 0;
                    iBus1 < piMaxCeldas;
                    iBus1++) {
                for (
                        int iBus2 = 0;
                        iBus2 < 26;
                        iBus2++) {
                    pcMatrizCaducidad[iBus1][iBus2] = "0";
                    pcMatrizCaducidadCant[iBus1][iBus2] = "0";
                }
            }

            // TmpFichArti is emptied on every load.
            db.execSQL("DELETE FROM TmpFichArti");

            TableRow row;
            row = new TableRow(getActivity());
            String cQuery;

            if (plNotaE) {
                cQuery = "SELECT distinct "
                        + "FichaGREN.fcChagNCli, FichaGREN.fiChagNDE, "
                        + "FichaGREN.fiChagNFam, FichaGREN.fcChagNTip";
            } else {
                cQuery = "SELECT distinct "
                        + "FichaGRE.fcChagCli, FichaGRE.fiChagDE, "
                        + "FichaGRE.fiChagFam, FichaGRE.fcChagTip";
            }

            // fiChagFam holds the code at the criterio's level, division through brand, and it is
            // joined to the matching name table. Only the FichaGREN forms filter by provider,
            // which is why they take a second query argument.
            if (pcFichaCriterio.trim().equals("0")) {
                //Por División

                if (plNotaE) {

                    cQuery = cQuery + ", Divisiones.fcInlNom "
                            + " FROM FichaGREN, Divisiones "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Divisiones.fiDivCod "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {
                    cQuery = cQuery + ", Divisiones.fcInlNom"
                            + " FROM FichaGRE, Divisiones"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Divisiones.fiDivCod"
                            + " AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("1")) {
                //Por Familia Real
                if (plNotaE) {

                    cQuery = cQuery + ", Familias.fcFamNom "
                            + " FROM FichaGREN, Familias "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Familias.fiFamCod "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {

                    cQuery = cQuery + ", Familias.fcFamNom"
                            + " FROM FichaGRE, Familias"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Familias.fiFamCod"
                            + " AND FichaGRE.fcChagTip <> 1";
                }
            }

            if (pcFichaCriterio.trim().equals("2")) {
                //Por Grupo

                if (plNotaE) {

                    cQuery = cQuery + ", Grupos.fcGruNombre "
                            + " FROM FichaGREN, Grupos "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Grupos.fiGruCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {

                    cQuery = cQuery + ", Grupos.fcGruNombre"
                            + " FROM FichaGRE, Grupos"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Grupos.fiGruCodigo"
                            + " AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("3")) {
                //Por Seccion

                if (plNotaE) {

                    cQuery = cQuery + ", Secciones.fcSecDescripcion "
                            + " FROM FichaGREN, Secciones "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Secciones.fiSecCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {

                    cQuery = cQuery + ", Secciones.fcSecDescripcion"
                            + " FROM FichaGRE, Secciones"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Secciones.fiSecCodigo"
                            + " AND FichaGRE.fcChagTip <> 1";
                }
            }

            if (pcFichaCriterio.trim().equals("4")) {
                //Por Fabricante

                if (plNotaE) {
                    cQuery = cQuery + ", Fabricantes.fcFabNombre "
                            + " FROM FichaGREN, Fabricantes "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Fabricantes.fiFabCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {
                    cQuery = cQuery + ", Fabricantes.fcFabNombre"
                            + " FROM FichaGRE, Fabricantes"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Fabricantes.fiFabCodigo"
                            + " AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("5")) {
                //Por Marca

                if (plNotaE) {
                    cQuery = cQuery + ", Marcas.fcMarDescripcion"
                            + " FROM FichaGREN, Marcas "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Marcas.fiMarCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                } else {

                    cQuery = cQuery + ", Marcas.fcMarDescripcion"
                            + " FROM FichaGRE, Marcas"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Marcas.fiMarCodigo"
                            + " AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcOrden == null) {
                if (plNotaE) {
                    pcOrden = " ORDER BY FichaGREN.fiChagNFam";
                } else {
                    pcOrden = " ORDER BY FichaGRE.fiChagFam";
                }
            }

            cQuery = cQuery + pcOrden;

            // Cliente y proveedor van como parámetros de la consulta
            String[] aArgs;
            // The argument arrays must match the placeholders: the client alone, or the client and
            // provider for the N tables.
            if (plNotaE) {
                aArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
            } else {
                aArgs = new String[]{String.valueOf(pcCli)};
            }

            Cursor ZDb = null;
            ZDb = db.rawQuery(cQuery, aArgs);

            int iPrime = 1;

            String cFam;
            if (ZDb.moveToFirst()) {

                do {

                    // The first group code is kept for CargaFicha's initial PintarVista call.
                    if (iPrime == 1) {
                        iPrime = 2;
                        pcPrimeraFamilia = ZDb.getString(2);
                    }

                    cFam = ZDb.getString(2);

                    // Always 2: it is shown in the group row's second cell and makes the article
                    // section below run for every group.
                    iTipo = 2;

                    cDes = ZDb.getString(4);

                    lYaExiste = false;

                    if (!lYaExiste) {

                        row = new TableRow(getActivity());
                        row.setClickable(true);
                        row.setOnClickListener(this);
                        // onClick uses the id to tell group from article rows and fixed from
                        // scroll rows; the tag pairs this row with its scroll partner.
                        row.setId(1);
                        row.setTag(piNumFila);

                        row.setLayoutParams(wrapWrapTableRowParams);
                        row.setGravity(Gravity.CENTER);

                        row.addView(makeTableRowWithText(
                                "CF",
                                0,
                                cFam, scrollableColumnWidths[1],
                                fixedRowHeight));
                        row.addView(makeTableRowWithText(
                                "CF",
                                0,
                                String.format(Locale.getDefault(), "%d", iTipo), scrollableColumnWidths[1],
                                fixedRowHeight));
                        row.addView(makeTableRowWithText(
                                "CF",
                                0,
                                cDes, scrollableColumnWidths[0],
                                fixedRowHeight));

                        cArt = "";
                        iPress = 0;

                        // CantidadYA refreshes the group's total in TmpFicha from the order lines,
                        // and the query right after reads it back; a total of 0 shows as a blank
                        // cell.
                        CantidadYA(cFam, cArt, iPress);

                        cCan = "";

                        cQuery = "SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = ";

                        cQuery = cQuery + cFam;
                        Cursor ZDb2 = null;
                        ZDb2 = db.rawQuery(cQuery, null);
                        if (ZDb2.moveToFirst()) {
                            float dYaCan = ZDb2.getFloat(0);
                            if (dYaCan != 0) {
                                cCan = fFormataCan(dYaCan,
                                        4, piDeciCan);
                            }
                            ZDb2.close();
                        }

                        row.addView(makeTableRowWithText(
                                "CS",
                                4,
                                cCan, scrollableColumnWidths[1],
                                fixedRowHeight));

                        tabLinFija.addView(row);

                        row = new TableRow(getActivity());
                        row.setClickable(true);
                        row.setOnClickListener(this);

                        row.setId(2);
                        row.setTag(piNumFila);

                        row.setLayoutParams(wrapWrapTableRowParams);
                        row.setGravity(Gravity.CENTER);

                        //LIMPIAR MATRIZ

                        for (iBus = 0; iBus < 26; iBus++) {
                            pcAC[iBus] = "";
                            pcACcad[iBus] = "0";
                        }

                        // Group-level history rows are those with a blank article code, read
                        // newest day first.
                        if (plNotaE) {
                            cQuery = "SELECT FichaGREN.fcChagNDia, "
                                    + "FichaGREN.fdChagNAC, "
                                    + "FichaGREN.fcChagNTipCad,  "
                                    + "FichaGREN.fdChagNACD  "
                                    + "FROM FichaGREN  WHERE FichaGREN.fcChagNCli = ? "
                                    + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGREN.fiChagNFam = " + cFam
                                    + "  AND FichaGREN.fcChagNProv  = ? "
                                    + " AND TRIM(FichaGREN.fcChagNArt) = ''"
                                    + " ORDER BY FichaGREN.fcChagNDia  DESC";

                        } else {
                            cQuery = "SELECT FichaGRE.fcChagDia, "
                                    + "FichaGRE.fdChagAC, "
                                    + "FichaGRE.fcChagTipCad, "
                                    + "FichaGRE.fdChagACD "
                                    + "FROM FichaGRE "
                                    + "WHERE FichaGRE.fcChagCli = ?"
                                    + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGRE.fiChagFam = " + cFam
                                    + " AND TRIM(FichaGRE.fcChagArt) = ''"
                                    + " ORDER BY FichaGRE.fcChagDia  DESC";
                        }

                        Cursor ZDb3 = null;
                        ZDb3 = db.rawQuery(cQuery, aArgs);
                        if (ZDb3.moveToFirst()) {

                            do {
                                cDDMM = ZDb3.getString(0);
                                cCaduca = ZDb3.getString(2);
                                // The cell shows fdChagAC plus fdChagACD; the day is placed in the
                                // column whose pcDDMM key matches, and a TipCad of "1" flags that
                                // column as expired.
                                cCan = fFormataCan(ZDb3.getFloat(1) + ZDb3.getFloat(3),
                                        4, piDeciCan);
                                for (iBus = 1; iBus < 26; iBus++) {
                                    if (pcDDMM[iBus].trim().equals(cDDMM)) {
                                        pcAC[iBus] = cCan;
                                        pcACcad[iBus] = cCaduca;
                                        pcMatrizCaducidadCant[piNumFila][iBus] = cCan;
                                        if (cCaduca.equals("1")) {
                                            pcMatrizCaducidad[piNumFila][iBus] = cCaduca;
                                        }
                                        break;
                                    }
                                }
                            } while (ZDb3.moveToNext());
                        }

                        //REVISAR SI HAY CADUCIDADES DE SUBGRUPOS EN ESTA FAMILIA
                        RevisarCaducidadAgrupacion(cFam);

                        ZDb3.close();

                        // The 24 group cells all take column 0 of the row as iPriCol, so a "1"
                        // there paints the whole scroll row with the expired style.
                        for (iBus = 1; iBus < 25; iBus++) {
                            if (pcAC[iBus].trim().equals("")) {
                                row.addView(makeTableRowWithText(
                                        "CS",
                                        Integer.valueOf(pcMatrizCaducidad[piNumFila][0]),
                                        "",
                                        scrollableColumnWidths[1], fixedHeaderHeight));
                            } else {
                                row.addView(makeTableRowWithText(
                                        "CS",
                                        Integer.valueOf(pcMatrizCaducidad[piNumFila][0]),
                                        pcAC[iBus],
                                        scrollableColumnWidths[1], fixedHeaderHeight));
                            }
                        }

                        tabLinScroll.addView(row);
                        // At 350 rows the main cursor is moved to its last row so the loop ends;
                        // continue skips the article section of this group.
                        piNumFila = piNumFila + 1;
                        if (piNumFila == 350) {
                            ZDb.moveToLast();
                            Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                            continue;
                        }
                    }
                    if (iTipo == 2) {

                        // Article order inside the group: description, or family and subfamily, or
                        // by default code and presentation.
                        cOrdArt = "Articulos.fcArtCodigo, "
                                + "Articulos.fiArtPrese";
                        if (plOrdenArtiDes) {
                            cOrdArt = "Articulos.fcArtDes";
                        } else if (plOrdenArtiFam) {
                            cOrdArt = "Articulos.fiArtFam, "
                                    + "Articulos.fiArtSubf";
                        }

                        if (plNotaE) {
                            cQuery = "SELECT DISTINCT FichaGREN.fcChagNCli, "
                                    + "FichaGREN.fiChagNDE, FichaGREN.fcChagNTip,  "
                                    + "FichaGREN.fiChagNFam, FichaGREN.fcChagNArt, "
                                    + "FichaGREN.fiChagNPress, Articulos.fcArtDes, "
                                    + "Articulos.fcArtRes  "
                                    + "FROM FichaGREN, Articulos  "
                                    + "WHERE FichaGREN.fcChagNCli = ? "
                                    + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGREN.fiChagNFam = " + cFam
                                    + " AND FichaGREN.fcChagNArt = Articulos.fcArtCodigo "
                                    + " AND FichaGREN.fiChagNPress = Articulos.fiArtPrese "
                                    + " AND FichaGREN.fcChagNProv  = ? "
                                    + " ORDER BY " + cOrdArt;
                        } else {
                            cQuery = "SELECT DISTINCT FichaGRE.fcChagCli, "
                                    + "FichaGRE.fiChagDE, "
                                    + "FichaGRE.fcChagTip, "
                                    + "FichaGRE.fiChagFam, "
                                    + "FichaGRE.fcChagArt, "
                                    + "FichaGRE.fiChagPress,"
                                    + "Articulos.fcArtDes, "
                                    + "Articulos.fcArtRes "
                                    + "FROM FichaGRE, Articulos "
                                    + "WHERE FichaGRE.fcChagCli = ?"
                                    + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGRE.fiChagFam = " + cFam
                                    + " AND FichaGRE.fcChagArt = Articulos.fcArtCodigo"
                                    + " AND FichaGRE.fiChagPress = Articulos.fiArtPrese "
                                    + " ORDER BY " + cOrdArt;
                        }

                        Cursor ZDb4 = null;
                        ZDb4 = db.rawQuery(cQuery, aArgs);
                        if (ZDb4.moveToFirst()) {

                            do {

                                cArt = ZDb4.getString(4);
                                iPress = ZDb4.getInt(5);

                                // The short name fcArtRes is shown unless it is blank or
                                // plDesFicha asks for the full description.
                                if (ZDb4.getString(7).trim().equals("")
                                        || plDesFicha) {
                                    cDes = ZDb4.getString(6);
                                } else {
                                    cDes = ZDb4.getString(7);
                                }
                                row = new TableRow(getActivity());
                                row.setClickable(true);
                                row.setOnClickListener(this);
                                row.setId(3);
                                row.setTag(piNumFila);

                                row.setLayoutParams(wrapWrapTableRowParams);
                                row.setGravity(Gravity.CENTER);

                                row.addView(makeTableRowWithText(
                                        "CF2",
                                        0,
                                        cArt, scrollableColumnWidths[1],
                                        fixedRowHeight));
                                row.addView(makeTableRowWithText(
                                        "CF2",
                                        0,
                                        String.format(Locale.getDefault(), "%d", iPress),
                                        scrollableColumnWidths[1],
                                        fixedRowHeight));
                                row.addView(makeTableRowWithText(
                                        "CF2",
                                        0,
                                        cDes, scrollableColumnWidths[0],
                                        fixedRowHeight));

                                // Refreshes the article's amount on the order in TmpFicha before
                                // reading it back.
                                CantidadYA(cFam, cArt, iPress);

                                cCan = "";

                                Cursor ZDb5 = null;
                                cQuery = "SELECT fdTmpFCan FROM TmpFicha "
                                        + "WHERE tmpFicha.fcTmpFArt = ? AND "
                                        + "tmpFicha.fiTmpFPress = " + String.format(Locale.getDefault(), "%03d", iPress);
                                ZDb5 = db.rawQuery(cQuery, new String[]{cArt});
                                if (ZDb5.moveToFirst()) {
                                    float dYaCan = ZDb5.getFloat(0);

                                    if (dYaCan != 0) {
                                        cCan = fFormataCan(dYaCan, 4, piDeciCan);
                                    }

                                    ZDb5.close();
                                }

                                row.addView(makeTableRowWithText(
                                        "CS2",
                                        4,
                                        cCan, scrollableColumnWidths[1],
                                        fixedRowHeight));

                                // Article rows start hidden, so only group rows show until a group
                                // is opened.
                                if (plOcultarArticulos) {
                                    row.setVisibility(View.GONE);
                                }

                                tabLinFija.addView(row);

                                row = new TableRow(getActivity());
                                row.setClickable(true);
                                row.setOnClickListener(this);
                                row.setId(4);
                                row.setTag(piNumFila);
                                row.setLayoutParams(wrapWrapTableRowParams);
                                row.setGravity(Gravity.CENTER);

                                for (iBus = 0; iBus < 26; iBus++) {
                                    pcAC[iBus] = "";
                                    pcACcad[iBus] = "0";
                                }

                                String[] aArgsArt;
                                if (plNotaE) {
                                    cQuery = "SELECT FichaGREN.fcChagNDia, "
                                            + "FichaGREN.fdChagNAC, "
                                            + "FichaGREN.fcChagNTipCad,  "
                                            + "FichaGREN.fdChagNACD  "
                                            + "FROM FichaGREN  "
                                            + "WHERE FichaGREN.fcChagNCli = ? "
                                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                            + "  AND FichaGREN.fcChagNArt = ? "
                                            + " AND FichaGREN.fiChagNPress = " + String.format(Locale.getDefault(), "%03d", iPress)
                                            + " AND FichaGREN.fcChagNProv  = ? "
                                            + " ORDER BY FichaGREN.fcChagNDia  DESC";
                                    aArgsArt = new String[]{String.valueOf(pcCli), cArt, String.valueOf(pcProvNota)};
                                } else {
                                    cQuery = "SELECT FichaGRE.fcChagDia, "
                                            + "FichaGRE.fdChagAC, "
                                            + "FichaGRE.fcChagTipCad, "
                                            + "FichaGRE.fdChagACD  "
                                            + "FROM FichaGRE  "
                                            + "WHERE FichaGRE.fcChagCli = ? "
                                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                            + " AND FichaGRE.fcChagArt = ? "
                                            + " AND FichaGRE.fiChagPress = " + String.format(Locale.getDefault(), "%03d", iPress)
                                            + " ORDER BY FichaGRE.fcChagDia  DESC";
                                    aArgsArt = new String[]{String.valueOf(pcCli), cArt};
                                }

                                Cursor ZDb6 = null;

                                ZDb6 = db.rawQuery(cQuery, aArgsArt);

                                if (ZDb6.moveToFirst()) {
                                    String cCaduca1 = "";
                                    do {
                                        cDDMM = ZDb6.getString(0);
                                        cCaduca1 = ZDb6.getString(2);
                                        // fFormataCanArt adds the two amounts and appends '*' when
                                        // both are non-zero, which makeTableRowWithText shows in
                                        // bold blue.
                                        cCan = fFormataCanArt(ZDb6.getFloat(1),
                                                ZDb6.getFloat(3),
                                                4, piDeciCan);
                                        for (iBus = 1; iBus < 26; iBus++) {
                                            if (pcDDMM[iBus].trim().equals(cDDMM)) {
                                                pcAC[iBus] = cCan;
                                                pcACcad[iBus] = cCaduca1;
                                                pcMatrizCaducidadCant[piNumFila][iBus] = cCan;
                                                if (cCaduca1.equals("1")) {
                                                    pcMatrizCaducidad[piNumFila][iBus] = cCaduca1;
                                                }
                                                break;
                                            }
                                        }
                                    } while (ZDb6.moveToNext());
                                }

                                ZDb6.close();

                                // Each article cell uses its own day's flag, so only the days
                                // flagged "1" are painted as expired; Integer.valueOf needs each
                                // flag to be numeric text.
                                for (iBus = 1; iBus < 25; iBus++) {
                                    if (pcAC[iBus].trim().equals("")) {
                                        row.addView(makeTableRowWithText(
                                                "CS2",
                                                Integer.valueOf(pcACcad[iBus]),
                                                "",
                                                scrollableColumnWidths[1], fixedHeaderHeight));
                                    } else {
                                        row.addView(makeTableRowWithText(
                                                "CS2",
                                                Integer.valueOf(pcACcad[iBus]),
                                                pcAC[iBus],
                                                scrollableColumnWidths[1],
                                                fixedHeaderHeight));
                                    }
                                }
                                if (plOcultarArticulos) {
                                    row.setVisibility(View.GONE);
                                }
                                tabLinScroll.addView(row);
                                piNumFila = piNumFila + 1;

                                // Reaching 350 rows moves both cursors to their last rows so both
                                // loops end.
                                if (piNumFila == 350) {
                                    ZDb4.moveToLast();
                                    ZDb.moveToLast();
                                    Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                                }
                            } while (ZDb4.moveToNext());
                        }
                    }
                } while (ZDb.moveToNext());
            }
            ZDb.close();
        } catch (Exception e) {
            String msg = "";
            msg = e.getMessage();
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Sets a group-level flag in column 0 of row piNumFila from the group's articles, each read
     * newest day first. "1" is set when some article's first row has TipCad 1, "2" when the first
     * flagged row of an article is its second one; either flag clears columns 1 to 25 of the row,
     * and "1" is written last so it wins.
     */
    private void RevisarCaducidadAgrupacion(String cFam) {
        int iPasada;
        String cCodArt;
        String cCodArtAnterior;
        float dAC;
        float dACD;
        String cTipCaduc;
        boolean lPrimeraMarcada=false;
        boolean lSegundaMarcada=false;
        boolean lPrimero=false;
        String cQuery;
        String[] cArgs;

        iPasada=0;
        cCodArt = "";
        cCodArtAnterior = "";
        dAC = 0.0F;
        dACD = 0.0F;
        lPrimeraMarcada=false;
        lSegundaMarcada=false;
        lPrimero=false;

        if(plNotaE) {
            cQuery = "SELECT DISTINCT FG.fcChagNArt, FG.fiChagNPress, Art.fcArtDes, Art.fcArtRes, " +
                    " FG.fcChagNDia, FG.fdChagNAC, FG.fdChagNACD, FG.fcChagNTipCad, FG.fcChagNCli, " +
                    " FG.fiChagNDE " +
                    " FROM FichaGREN FG, Articulos  Art " +
                    " WHERE FG.fcChagNCli = ?" +
                    " AND FG.fiChagNDE = " + String.format(Locale.getDefault(), "%d", piDE) +
                    " AND FG.fiChagNFam = " + cFam +
                    " AND TRIM(FG.fcChagNArt) <> ''  AND FG.fcChagNArt = Art.fcArtCodigo " +
                    " AND FG.fiChagNPress = Art.fiArtPrese" +
                    " AND FG.fcChagNProv  = ?" +
                    " ORDER BY FG.fcChagNArt ASC, FG.fiChagNPress ASC, FG.fcChagNDia DESC ";
            cArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
        } else {
            cQuery = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes," +
                    " FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad, " +
                    " FG.fcChagCli, FG.fiChagDE" +
                    " FROM FichaGRE FG, Articulos  Art " +
                    " WHERE FG.fcChagCli = ?" +
                    " AND FG.fiChagDE = " + String.format(Locale.getDefault(), "%d", piDE) +
                    " AND FG.fiChagFam = " + cFam +
                    " AND TRIM(FG.fcChagArt) <> ''  AND FG.fcChagArt = Art.fcArtCodigo" +
                    " AND FG.fiChagPress = Art.fiArtPrese" +
                    " ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
            cArgs = new String[]{String.valueOf(pcCli)};
        }

        Cursor crTmp = db.rawQuery( cQuery, cArgs);

        if(crTmp.moveToFirst()) {
            do {
                cCodArt = crTmp.getString(0);
                dAC = crTmp.getFloat(5);
                dACD = crTmp.getFloat(6);
                cTipCaduc = crTmp.getString(7);

                // A new article is detected by code alone, so the presentations of one code are
                // counted as a single article.
                if(!cCodArtAnterior.trim().equals(cCodArt.trim())) {
                    cCodArtAnterior = cCodArt;
                    iPasada = 0;
                    lPrimero = true;
                }
                iPasada = iPasada + 1;

                if(cTipCaduc.trim().equals("1")) {
                    if (iPasada < 3) {
                        if (lPrimero) {
                            lPrimero = false;

                            if (iPasada == 1) {
                                lPrimeraMarcada = true;
                                // The first "1" ends the scan, since nothing can outrank it.
                                break;
                            } else if (iPasada == 2) {
                                lSegundaMarcada = true;
                            }
                        }
                    }
                }
            } while (crTmp.moveToNext());
        }
        crTmp.close();

        if(lSegundaMarcada) {
            pcMatrizCaducidad[piNumFila][0] = "2";
            for (int p = 1; p < 26; p++)  {
                pcMatrizCaducidad[piNumFila][p] = "0";
            }
        }

        if(lPrimeraMarcada) {
            pcMatrizCaducidad[piNumFila][0] = "1";
            for (int p = 1; p < 26; p++)  {
                pcMatrizCaducidad[piNumFila][p] = "0";
            }
        }
    }

    /**
     * Builds one cell. HF and HS are used for header cells, CF and CS for group rows, CF2 and CS2
     * for article rows. Text size depends on screen width and density; width is a percentage of
     * the screen width adjusted by orientation and density, for example a CS cell at 11 percent on
     * a 1080-wide portrait screen at density 2.75 gets (11+2)*1080/100 = 140 px.
     */
    public TextView makeTableRowWithText(String cTip, int iPriCol, String text, int widthInPercentOfScreenWidth, int fixedHeightInPixels) {
        recyclableTextView = new TextView(getActivity());
        recyclableTextView.setText(text);
        if (cTip.trim().equals("CF"))
            recyclableTextView.setTypeface(null, Typeface.BOLD_ITALIC);

        if (cTip.trim().equals("HF") || cTip.trim().equals("HS") )
            recyclableTextView.setTextColor(getResources().getColor(R.color.white));
        else
            recyclableTextView.setTextColor(getResources().getColor(R.color.gris_oscuro));

        if(piPantawidth<1000) {
            if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else {
                    if (pfPantaDensity > 3) {
                        recyclableTextView.setTextSize(9);
                    } else {
                        if (FrmStart.cshLicencia.trim().equals("CES"))
                            recyclableTextView.setTextSize(16);
                        else
                            recyclableTextView.setTextSize(12);
                    }
                }
            } else {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else {
                    if (pfPantaDensity > 3) {
                        recyclableTextView.setTextSize(10);
                    } else {
                        recyclableTextView.setTextSize(12);
                    }
                }
            }
        } else {
            if (pfPantaDensity > 2) {
                if (cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setTextSize(10);
                } else {
                    recyclableTextView.setTextSize(12);
                }
            } else {
                if (cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    if (pfPantaDensity < 2) {
                        if (pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                } else {
                    if (pfPantaDensity < 2) {
                        if (pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                }
            }
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (pfPantaDensity > 2) {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setWidth(widthInPercentOfScreenWidth * piPantawidth / 100);
                } else {
                    recyclableTextView.setWidth((widthInPercentOfScreenWidth + 2) * piPantawidth / 100);
                }
            } else {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setWidth((widthInPercentOfScreenWidth + 10) * piPantawidth / 100);
                } else {
                    recyclableTextView.setWidth((widthInPercentOfScreenWidth) * piPantawidth / 100);
                }
            }
        } else {
            if (pfPantaDensity > 2) {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setWidth((widthInPercentOfScreenWidth - 5) * piPantawidth / 100);
                } else {
                    recyclableTextView.setWidth((widthInPercentOfScreenWidth - 1) * piPantawidth / 100);
                }
            } else {
                    if (piPantawidth == 1024 && piPantaheight == 600 && pfPantaDensity == 1) {
                        if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                            recyclableTextView.setWidth((widthInPercentOfScreenWidth) * piPantawidth / 100);
                        } else {
                            if(cTip.trim().equals("HS"))
                                recyclableTextView.setWidth((widthInPercentOfScreenWidth + 1) * piPantawidth / 100);
                            else
                                recyclableTextView.setWidth((widthInPercentOfScreenWidth+2) * piPantawidth / 100);
                        }
                    } else {
                        if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                            recyclableTextView.setWidth((widthInPercentOfScreenWidth - 10) * piPantawidth / 100);
                        } else {
                            recyclableTextView.setWidth((widthInPercentOfScreenWidth - 2) * piPantawidth / 100);
                        }
                }
            }
        }

        recyclableTextView.setHeight(fixedHeightInPixels);
        if (cTip.trim().equals("HS") || cTip.trim().equals("CS") || cTip.trim().equals("CS2"))
            recyclableTextView.setGravity(Gravity.RIGHT);

        if (cTip.trim().equals("HS") || cTip.trim().equals("HF"))
            recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);

        if (cTip.trim().equals("CS"))
            recyclableTextView.setBackgroundResource(R.drawable.celda_familia);

        if (cTip.trim().equals("CF2") || cTip.trim().equals("CS2"))
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);

        // Later styles replace earlier ones: a negative number turns red, iPriCol 1 paints the
        // expired style, text with '*' becomes bold blue, and iPriCol 4 ends with the today style.
        // Non-numeric text such as "Cod" parses as 0 and is never red.
        if (StringToFloat(text) < 0)
            recyclableTextView.setBackgroundColor(Color.RED);

        if (iPriCol == 1)
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);

        if(text.contains("*")) {
            recyclableTextView.setTypeface(Typeface.DEFAULT_BOLD);
            recyclableTextView.setTextColor(Color.BLUE);
        }

        if(iPriCol == 4) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
        }

        return recyclableTextView;
    }

    /**
     * Finds the order line for the article and presentation, with QueLineaModi in modify mode and
     * QueLinea otherwise. An existing line is edited; otherwise CargaTeleventa copies a line from
     * the client's history, the lookup is repeated, and plAltaLinea marks that line for removal if
     * the dialog is cancelled.
     */
    private void CargaDatosArticulo(String cArti, String cPress) {
        int iLinea;

        if(!plFichaModifica) {
            try {
                iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {   // EXISTE, LA MODIFICO
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    // If the line is still 0 after CargaTeleventa, nothing is opened and
                    // the press is released so later taps are handled.
                    iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0) {
                        LineaArticulo(iLinea);
                    } else {
                        plYapulsado = false;
                        plArtRepe = true;
                    }
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
                plYapulsado = false;
            }
        } else {
            try {
                iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {   // EXISTE, LA MODIFICO
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0) {
                        LineaArticulo(iLinea);
                    } else {
                        plYapulsado = false;
                        plArtRepe = true;
                    }
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
                plYapulsado = false;
            }
        }
    }

    /**
     * Loads line iLinea with subline 0 and its article, checks negotiation when a table applies,
     * and outside modify mode checks for a repeated article. Only when every check passes does
     * DialogoLin open in modify mode, with the line's fcTeleventa as cSRCD; every failure shows a
     * message and clears plYapulsado.
     */
    private void LineaArticulo(int iLinea)  {
        boolean lValido=true;

        oPedidosLin=gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea, 0);
        if(oPedidosLin!=null) {
            oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), true);
            if (oArticulo != null) {
                pcArt = oArticulo.getCodigo();
                // The presentation is kept zero-padded, so 7 becomes "007".
                pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());

                if (piTabNego!=0) {
                    lValido=SiNegociado(pcArt,pcPress);
                }
                if(lValido) {
                    if (gestorART.TieneIMG(pcArt, pcPress)) {
                        plHayImg=true;
                    }
                    if(!plFichaModifica) {
                        // ComprobarArt may show a yes/no question that blocks in a nested loop;
                        // plArtRepe holds its answer afterwards.
                        ComprobarArt(oPedidosLin.getPed());
                    }
                    if (!plArtRepe) {
                        DialogoLin(oPedidosLin.getTeleventa(), "1", iLinea, 0);
                    } else {
                        NoRepeArt();
                        plYapulsado = false;
                    }
                } else {
                    AvisoChulo("Comprobando articulo", "Articulo no negociado", "");
                    plNoNego=true;
                    plYapulsado = false;
                }
            } else {
                AvisoChulo("Leyendo articulo pedido", "Objeto Artículo erróneo", "");
                plYapulsado = false;
            }
        } else {
            AvisoChulo("Leyendo linea pedido", "Objeto Linea erróneo", "");
            plYapulsado = false;
        }
    }

	/**
	 * Receives the line dialog's result. "Grabar" inserts the line and reloads the whole sheet;
	 * "ReGrabar" rewrites it, updates the stored amount and the group total, and reopens the
	 * group; "Cancelar" removes a line copied for this tap and reopens the group. Every result
	 * then clears TmpONE, closes the dialogs and may relaunch the notification screen.
	 */
	@Override
	public void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre)
	{
		plYapulsado = false;
		String cFam2 = "";
		plSumaAuto = false;
		// Gives orientation control back to the activity below, since the line dialog may have
		// locked it.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();
		if (arg.trim().equals("Grabar"))
		{
			NuevaLinea(oPedidosLin, lExceDto, lExcePre);
			LimpiarFicha();
			CargaFicha();
			GrabaParamShared();
		} else if (arg.trim().equals("ReGrabar"))
		{
			if (RegrabaLinea(oPedidosLin))
			{
				pcArt = oPedidosLin.getArticulo();
				pcPress = String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress());
				// The group code of the line depends on the criterio; for example criterio "4"
				// uses the line's manufacturer.
				pcFam = String.valueOf(oPedidosLin.getFam());
				plSumaAuto = lExceDto;
				if (pcFichaCriterio.trim().equals("0")){pcFam = String.valueOf(oPedidosLin.getDiv());}
				if (pcFichaCriterio.trim().equals("1")) {pcFam = String.valueOf(oPedidosLin.getFam());}
				if (pcFichaCriterio.trim().equals("2")) {pcFam = String.valueOf(oPedidosLin.getGru());}
				if (pcFichaCriterio.trim().equals("3")) {pcFam = String.valueOf(oPedidosLin.getSecc());}
				if (pcFichaCriterio.trim().equals("4")) {pcFam = String.valueOf(oPedidosLin.getFab());}
				if (pcFichaCriterio.trim().equals("5")) {pcFam = String.valueOf(oPedidosLin.getMar());}
				
				// pcFilaPulsada still holds the tapped article row's tag here, so GrabaCantidad
				// updates that article's today cell.
				GrabaCantidad(oPedidosLin.getCan());
				
		        String cFilaPulsada;
				// Finds the fixed row whose cell 0 holds the group code, writes the group's new
				// total into its cell 3 and makes it the pressed row, so PintarVista below opens
				// that group.
				for (int i = 0; i < tabLinFija.getChildCount(); i++)
				{
					View row = tabLinFija.getChildAt(i);
					cFilaPulsada = row.getTag().toString();

					for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) 
					{
						TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
						if (ic == 0){cFam2 = txtCell.getText().toString();}
						if (ic == 3) 
						{
							if (pcFam.equals(cFam2))
							{
								String cCantidad;
								cCantidad = fFormataCan(CantidadYA(cFam2, "", 0), 4, piDeciCan);
								txtCell.setText(cCantidad);
								pcFilaPulsada = cFilaPulsada;
								break;
							}
							
						}

					}

				}
				
				//Pintar vista
				PintarVista(pcFam, 2, 1);
			}

		} else if (arg.trim().equals("Cancelar"))
		{
			if (plAltaLinea)
			{
				AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea()); //Anula Linea
			}
			
			String cFilaPulsada;
			pcFam = String.valueOf(oPedidosLin.getFam());
			if (pcFichaCriterio.trim().equals("0")){pcFam = String.valueOf(oPedidosLin.getDiv());}
			if (pcFichaCriterio.trim().equals("1")) {pcFam = String.valueOf(oPedidosLin.getFam());}
			if (pcFichaCriterio.trim().equals("2")) {pcFam = String.valueOf(oPedidosLin.getGru());}
			if (pcFichaCriterio.trim().equals("3")) {pcFam = String.valueOf(oPedidosLin.getSecc());}
			if (pcFichaCriterio.trim().equals("4")) {pcFam = String.valueOf(oPedidosLin.getFab());}
			if (pcFichaCriterio.trim().equals("5")) {pcFam = String.valueOf(oPedidosLin.getMar());}
			
			for (int i = 0; i < tabLinFija.getChildCount(); i++)
			{
				View row = tabLinFija.getChildAt(i);
				cFilaPulsada = row.getTag().toString();
				
				for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) 
				{
					TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
					if (ic == 0) 
					{
						cFam2 = txtCell.getText().toString();
						break;
					}
				}
				
				if (pcFam.equals(cFam2))
				{
					pcFilaPulsada = cFilaPulsada;
					break;
				}
			}
			
			//Pintar vista
			PintarVista(pcFam, 2, 1);
		}

		// TmpONE is cleared for every result.
		Cancelar();
		// Once the notices dialog has existed, each submit closes it and runs llenalist again
		// unless the notices were accepted or the screen is in modify mode.
		if (customDialog3 != null){
			customDialog3.dismiss();
			
			if (!plYaAviso && !pcModi.equals("1"))
			{
				llenalist();
			}
			
			
		}
		ArtiDialogo.dismiss();
		
		//Si continua a WS lanza FrmNotificaciones
		if (plContinuaWS)
		{
            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
        	iNoti.putExtra("pcShURL", pcShURL);
        	iNoti.putExtra("pcPantalla", "FrmFichaGRE2");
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
	//Fin Interfaz
	
	private void AceraFamilias()
	{
		// Sets the open mark of every one of the client's rows to 0, so all groups start closed;
		// rows marked 1 also become 0 and then pass the <> 1 filter in CargaCUERPO.
		String cComm1;
		Object[] aArgs;
		if (plNotaE){
			cComm1 = "UPDATE FichaGREN SET fcChagNTip = 0 "
					+ " WHERE fcChagNCli = ? "
					+ " AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) 
					+ " AND fcChagNProv  = ?";
			aArgs = new Object[]{pcCli, pcProvNota};
		}else{
			cComm1 = "UPDATE FichaGRE SET fcChagTip = 0"
					+ " WHERE fcChagCli = ?"
					+ " AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
			aArgs = new Object[]{pcCli};
		}
		try
		{
			db.execSQL(cComm1, aArgs);
		}
		catch (Exception er)
		{
			Toast.makeText(getActivity(), er.getMessage(),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens ArtiDialogFragment for a line after three checks: an inactive article asks whether to
	 * continue, a client with an empty CIF is refused unless its TipoCli is 9, and unfinished
	 * recharge lots refuse. When all pass it copies the database, gestores, loaded objects, order
	 * key and settings into the dialog's fields; otherwise NoRepeArt restores the view and removes
	 * a copied line.
	 */
	private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl)
	{
		boolean lContinua = true;
		//Si es inactivo pregunta continuar
		if (oArticulo.getSituacion() == 0)
		{
			// AvisoYN blocks in a nested loop until the user answers, then plResul holds the
			// answer.
			AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
			if (!plResul){lContinua = false;}
		}
		//Cliente sin cif (salvo tipo 9) no continua
		if (oCliente.getCif().equals(""))
		{
			if (oCliente.getTipoCli() != 9)
			{
				AvisoChulo("", "Cliente sin cif", "");
				lContinua = false;
			}
		}
		//si tiene recargas sin finalizar no continua
		if (RecargasNOPreparadas())
		{
			AvisoChulo("", "Recarga sin finalizar", "");
			lContinua = false;
		}
		//Datos de reserva del articulo
		oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
		if (lContinua)
		{
			String cTienePrese = "0";
			ArtiDialogo = new ArtiDialogFragment();
			ArtiDialogo.mListener = this;
			ArtiDialogo.plshServicioGPS = plshServicioGPS;
			ArtiDialogo.setCancelable(false);
			ArtiDialogo.plDtoMercancia = false;
			
			if (TienePrese(oArticulo.getCodigo())){cTienePrese = "1";}
			if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())))
			{
				ArtiDialogo.oArtiDat = oArtiDat;
				ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
			}else{
				ArtiDialogo.oArtiDat = null;
				ArtiDialogo.pcClasesART = "";
			}
			ArtiDialogo.pcClasesCLI = pcClasesCLI;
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
			ArtiDialogo.oArticulo = oArticulo;
			ArtiDialogo.oAgente = oAgente;
			ArtiDialogo.oReserva = oReserva;
    		ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
			ArtiDialogo.oGeneral = oGeneral;
			ArtiDialogo.oPedidosCab = oPedidosCab;
			ArtiDialogo.oTabRenta  = oTabRenta;
			ArtiDialogo.plPedImp = false;
			// Lines opened from the sheet start with no lot record, unlike DialogoLin2, which
			// passes record 1 of TmpONE.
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
			// One character at index 30 of the agent's VAR string.
			ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30,31);
			ArtiDialogo.pcShEmpresa = pcShEmpresa;
			ArtiDialogo.pcshDelegacion	= pcshDelegacion;
			ArtiDialogo.pcAgeVar = oAgente.getVAR();
			ArtiDialogo.pcExclusivo = "0";

			// For modify "1" the dialog gets the line number and the line, and the old unit,
			// quantity, price, discount and recovery are kept in the fragment for RegrabaLinea's
			// stock update.
			if (cModi.trim().equals("1"))
			{
				ArtiDialogo.pcModi = "1";
				ArtiDialogo.piLinea = iLin;
				ArtiDialogo.piSubLinea = iSubl;
				ArtiDialogo.plYaGrabada = true;
				if (cSRCD.trim().equals("1")){ArtiDialogo.plSRCDLin = true;}else{ArtiDialogo.plSRCDLin = false;}
				if (oPedidosLin != null)
				{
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
			}else{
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
			ArtiDialogo.show(getFragmentManager(),"");
		}else{
			NoRepeArt();
			plYapulsado = false;
			plArtRepe = true;
		}
	}

    //************************************************  R E G R A B A    L Í N E A  ************************************************
    private boolean RegrabaLinea(PedidosLin oPedidosLin) {
        // Rewrites an existing line of the order with the values edited in the dialog, keeping its
        // key. It first sets residue and packaging data and may apply the header's merchandise
        // discount; then it updates the row, replaces its lot rows from TmpONE and updates stock
        // with the old and new amounts. An error shows a dialog and returns false.
        boolean lOK = true;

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

        int liGTR = 0;
        int liTRZ = 0;
        float ldITR = 0;

        try {
            String lcaMiniMenu = oAgente.getCAM();
            // && binds tighter than ||, so the residue group is read when character 8 of the
            // agent's CAM string is "0", or when both TipoTR and TR of the header are not "0".
            if (lcaMiniMenu.substring(8, 8 + 1).trim().equals("0") || !oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0")) {
                liGTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(liGTR);
                if (oResiduos != null) {
                    liTRZ = StringToInteger(oResiduos.getTipo());
                    ldITR = oResiduos.getImporte();
                }
            }

            // Packaging tares are only read for documents other than "Pedido" and when Envases is
            // not "0"; each packaging code is skipped when blank or "-1", leaving tare 0 and tare
            // flag "0".
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }
                }

                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        ldzzEnvCsmTar = oArtEnv.getTara();
                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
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

            // Aplicar el descuento de la cabecera a la línea.
            boolean lSolDtoManual = oGeneral.getcVar2().substring(6, 6 + 1).trim().equals("0");

            // The header's merchandise discount applies only when character 6 of cVar2 is not "0",
            // the header discount and Dos "0" hold, no offer, external promotion or condition is
            // active, the quantity sign fits the document (negative for "V", positive otherwise),
            // and the line has no discount, promotion or provider. fiProm becomes 4 when that
            // character is "2".
            if (!lSolDtoManual && oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0")) {
                if ((oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0")) &&
                        (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0")) &&
                        (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0")) &&
                        (oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0 || !oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0) &&
                        oPedidosLin.getDto() == 0 && oPedidosLin.getProm() == 0 && oPedidosCab.getProveedor().trim().equals("")) {
                    oPedidosLin.setTDto("%");
                    oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                    oPedidosLin.setProm(0);

                    if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
                        oPedidosLin.setProm(4);
                    }
                }
            }

            // ExecuteScalar counts matching rows, so the UPDATE runs only when the line still
            // exists. fdNum is formatted with %f and any comma turned into a dot, so the number
            // matches in locales that use a comma.
            String cComm1 = "SELECT fcArticulo FROM PedidosLin " +
                    "WHERE PedidosLin.fcPed = '" + oPedidosLin.getPed() + "' " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " " +
                    "AND PedidosLin.fcSer = '" + oPedidosLin.getSer() + "' " +
                    "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " " +
                    "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " " +
                    "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + " " +
                    "AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " " +
                    "AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());

            int liNum = ExecuteScalar(cComm1);
            if (liNum > 0) {
                // Numbers are written into the SQL text and text values are bound through 30
                // placeholders, filled from aArgs in the order they appear; fdPrEExterna and
                // fcPrERefeEsta are set twice, which is why getcPrERefeEsta appears twice in
                // aArgs.
                String cComm11 = "UPDATE PedidosLin SET fiUnd = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) +
                        ", fdCANAlm = " + FloatToString(oPedidosLin.getCANAlm(), 2) +
                        ", fdCANBas = " + FloatToString(oPedidosLin.getCANBas(), 2) +
                        ", fdCANLog = " + FloatToString(oPedidosLin.getCANLog(), 2) +
                        ", fdCANCom = " + FloatToString(oPedidosLin.getCANCom(), 2) +
                        ", fdCANCsm = " + FloatToString(oPedidosLin.getCANCsm(), 2) +
                        ", fdCan = " + FloatToString(oPedidosLin.getCan(), piDeciCan);

                String cDtoLin;
                // A discount of type "I" is written with the price decimals and any other type
                // with the discount decimals.
                if (oPedidosLin.getTDto().trim().equals("I"))
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciPre);
                else {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciDto);
                }
                String cComm2 = ", fdTara = " + FloatToString(oPedidosLin.getTara(), piDeciCan) +
                        ", fdPrecio = " + FloatToString(oPedidosLin.getPrecio(), piDeciCan) +
                        ", fcTDto = ?" +
                        ", fdDto = " + cDtoLin +
                        ", fcDtoPP = ?" +
                        ", fdIPV = " + FloatToString(oPedidosLin.getIPV(), 6) +
                        ", fiGTR = " + String.format(Locale.getDefault(), "%d", liGTR) +
                        ", fiTR = " + String.format(Locale.getDefault(), "%d", liTRZ) +
                        ", fdITR = " + FloatToString(ldITR, 6) +
                        ", fcEsEnv = ?" +
                        ", fcDep = ?" +
                        ", fcFia = ?" +
                        ", fdFia = " + FloatToString(oPedidosLin.getFianza(), 2);

                String cComm3 = ", fdPesAlm = " + FloatToString(oPedidosLin.getPesAlm(), 3) +
                        ", fdPesLog = " + FloatToString(oPedidosLin.getPesLog(), 3) +
                        ", fdPesCom = " + FloatToString(oPedidosLin.getPesCom(), 3) +
                        ", fdPesCsm = " + FloatToString(oPedidosLin.getPesCsm(), 3) +
                        ", fdVolAlm = " + FloatToString(oPedidosLin.getVolAlm(), 3) +
                        ", fdVolLog = " + FloatToString(oPedidosLin.getVolLog(), 3) +
                        ", fdVolCom = " + FloatToString(oPedidosLin.getVolCom(), 3) +
                        ", fdVolCsm = " + FloatToString(oPedidosLin.getVolCsm(), 3) +
                        ", fiProm = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) +
                        ", fcRet = ?" +
                        ", fcCoE = ?" +
                        ", fcCoECla = ?" +
                        ", fiCoETip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip());

                String cComm4 = ", fdCoEVal = " + FloatToString(oPedidosLin.getCoEVal(), 3) +
                        ", fiCoEApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) +
                        ", fdCoEPreRES = " + FloatToString(oPedidosLin.getCoEPreRES(), 3) +
                        ", fcCoETipRES = ?" +
                        ", fdCoEDtoRES = " + FloatToString(oPedidosLin.getCoEDtoRES(), 3) +
                        ", fdCoEPreAJU = " + FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) +
                        ", fcCoELab = ? " +
                        ", fcOfe = ?" +
                        ", fcOfeCla = ?" +
                        ", fiOfeTip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) +
                        ", fdOfeValor = " + FloatToString(oPedidosLin.getOfeValor(), 3) +
                        ", fdOfeAdi = " + FloatToString(oPedidosLin.getOfeAdi(), 3) +
                        ", fiOfeApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) +
                        ", fdOfePreRES = " + FloatToString(oPedidosLin.getOfePreRES(), 3) +
                        ", fcOfeTipRES = ?" +
                        ", fdOfeDtoRES = " + FloatToString(oPedidosLin.getOfeDtoRES(), 3) +
                        ", fcOfeLabel = ?" +
                        ", fcPrE = ?" +
                        ", fcPrECla = ?" +
                        ", fiPrETipo = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) +
                        ", fdPrEVal = " + FloatToString(oPedidosLin.getPrEVal(), 3) +
                        ", fdPrEAdi = " + FloatToString(oPedidosLin.getPrEAdi(), 3) +
                        ", fcTrz = ?" +
                        ", fcRecu = ?" +
                        ", fcForNum = ?" +
                        ", fcInci = ?" +
                        ", fdUndCan = " + FloatToString(oPedidosLin.getUndCan(), 4) +
                        ", fdUndTol = " + FloatToString(oPedidosLin.getUndTol(), 4) +
                        ", fdTamU = " + FloatToString(oPedidosLin.getTamU(), 6) +
                        ", fdTamC = " + FloatToString(oPedidosLin.getTamC(), 6) +
                        "," + "fdPrAju = " + FloatToString(oPedidosLin.getPrAju(), piDeciPre) +
                        ", fcTeleventa = '" + "0" + "' " +
                        ", fcPrEApliFra = ?" +
                        ", fcDesc1 = ? " +
                        ", fcClasesART = ?" +
                        ", fcClaveAP = ?" +
                        ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) +
                        ", fcPrERefeEsta = ?" +
                        ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) +
                        ", fcPrERefeEsta = ?" +
                        ", fiReserva = " + oPedidosLin.getiReserva() +
                        ", fcProvision = ?" +
                        " , fcDepoExc = ? ";

                String cComm5 = " WHERE PedidosLin.fcPed = ?" +
                        " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                        " AND PedidosLin.fcSer = ?" +
                        " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") +
                        " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) +
                        " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());

                String cCommand = cComm11 + cComm2 + cComm3 + cComm4 + cComm5;

                Object[] aArgs = new Object[]{
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(), oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(),
                        oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(), oPedidosLin.getOfe(), oPedidosLin.getOfeCla(),
                        oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(), oPedidosLin.getPrE(), oPedidosLin.getPrECla(),
                        oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(),
                        oPedidosLin.getcPrEApliFra(), oPedidosLin.getDesc1(), oPedidosLin.getFcClasesART(), oPedidosLin.getFcClaveAP(),
                        oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcProvision(), oPedidosLin.getcExclusivo(),
                        oPedidosLin.getPed(), oPedidosLin.getSer()};

                db.execSQL(cCommand, aArgs);
                lOK = true;
            }

            // Lot rows are replaced only for a traced article, a non-"0" trace type and a line
            // marked traced. For documents other than "Pedido", and articles other than "***", the
            // old lot stock is undone first.
            if (oArticulo.getTrz().trim().equals("1")) {
                if (!pcTipoTRZ.trim().equals("0")) {
                    if (oPedidosLin.getTrz().trim().equals("1")) {
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oArticulo.getCodigo().trim().equals("***")) {
                            if (pcShPedido.trim().equals("")) {
                                gestorALMAWWTRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                            } else {
                                gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                            }
                        }
                        try {
                            // The line's old lot rows are deleted and rebuilt from TmpONE: column
                            // 12 gives units, 11 quantity, 4 the lot (padded to 20) and 5 to 8 the
                            // dates. Each row gets the next id and the next lot number of the
                            // order, and TmpONE is emptied afterwards.
                            gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
                            String cComm11 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                            Cursor rdr = db.rawQuery(cComm11, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    int id = gestorPEDLINTRZ.siguienteID();
                                    int iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());

                                    cComm11 = "INSERT INTO PedLinTRZ" + "(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro" + ", fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum" + ", fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad" + ", fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";

                                    String cComm2 = String.format(Locale.getDefault(), "%d", id) + ",?," + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + "," + String.format(Locale.getDefault(), "%03d", oPedidosLin.getLinea()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea()) + "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + FloatToString(rdr.getInt(12), 0) + "," + FloatToString(0, 4) + "," + FloatToString(rdr.getFloat(11), piDeciCan) + ",?,?,?,?,?)";

                                    String cCommand = cComm11 + cComm2;
                                    db.execSQL(cCommand, new Object[]{oPedidosLin.getPed(), oPedidosLin.getSer(), MdShared.LPAD(rdr.getString(4).trim(), 20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());

                                        // Actualizar las existencias del lote
                                        ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), rdr.getFloat(11), rdr.getInt(12), oPedidosLin.getRecu(), 0, 0, "R", rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8));
                                    }
                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            db.delete("TmpONE", null, null);
                        } catch (Exception ex) {
                            AvisoChulo("ERROR (RegrabaLinea)", ex.getMessage(), "");
                            return false;
                        }
                    }
                }
            }

            // ****************************************************** GRABAR STOCK ******************************************************************
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (oPedidosLin.getTeleventa().trim().equals("1")) {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");
                } else {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
                }
            }
        } catch (Exception e) {
            AvisoChulo("ERROR (RegrabaLinea)", e.getMessage(), "");
            return false;
        }

        return lOK;
    }
    //************************************************  R E G R A B A    L Í N E A  ************************************************

	/**
	 * Adds up fdCan over the stored lines of the current article and presentation in the order
	 * given by the key in oPedidosLin. It returns 0 when there are no lines, and also after
	 * showing the error dialog when the query fails.
	 */
	private float SumaYaCan () {
		
		float ldRes = 0;
		
		try {
			
			//Consulta SQL (Tabla PedidosLin)
	        String cQuery = "SELECT fdCan FROM PedidosLin "
		   			+ "WHERE PedidosLin.fcPed = '" + sqlTexto(oPedidosLin.getPed()) + 
		   			"' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje())  + 
		   			" AND PedidosLin.fcSer = '" + sqlTexto(oPedidosLin.getSer()) +  
		   			"' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + 
		   			" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d",oPedidosLin.getTer()) + 
		   			" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") +
		   			" AND PedidosLin.fcArticulo = ? AND PedidosLin.fiPress = ?";
		   				
	        // pcArt and pcPress are set by setOnSubmitListener just before GrabaCantidad calls
	        // this.
	        Cursor rdr2 = db.rawQuery(cQuery,new String[]{pcArt, pcPress});
	                            
	        if (rdr2.moveToFirst()) {
	        	do {
	        		ldRes += rdr2.getFloat(0);
	        	} while (rdr2.moveToNext());
	
	        }
	        
	        rdr2.close();
		
		} catch (Exception e) {
			AvisoYN("ERROR (Ficha SUMAYACAN)", e.getMessage(), getActivity());
			ldRes = 0;
		}
		
		return ldRes;
		
	}
	
	/**
	 * Doubles single quotes so text can sit inside an SQL literal, so A'B becomes A''B;
	 * String.valueOf turns null into the text "null".
	 */
	private static String sqlTexto(Object valor) {
		return String.valueOf(valor).replace("'", "''");
	}
	
	/**
	 * Inserts the dialog's line as a new line of the order at the next free line number, with
	 * residue and packaging data, the client IVA override and, when it applies, the header's
	 * merchandise discount. It then writes lot rows from TmpONE, updates stock, and records audit
	 * rows for discount and price exceptions. More than 999 lines, or any error, shows a dialog
	 * and returns false.
	 */
	private boolean NuevaLinea (PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {
		
		boolean lOK = true;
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
			
			int iTipoTR = 0;
			int iGrupoTR = 0;
			float dImpTR = 0;
			String cTipoIva;
			int iTipoIva;
		   	
			// obtiene Tipo Residuo de la Linea del pedido:
			if (oAgente.getCAM().substring(8,9).trim().equals("0") || 
					(!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {

				iGrupoTR = oPedidosLin.getGTR();
				oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
				if (oResiduos != null) {
					iTipoTR = StringToInteger(oResiduos.getTipo());
					dImpTR = oResiduos.getImporte();
				}
		        
			}

			if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
				
				// lee envases
				if (!oGeneral.getEnvases().trim().equals("0")) {
					
					if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getEAlm(),
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
					
							ldzzEnvAlmTar = oArtEnv.getTara();
							lczzEnvAlmTav = oArtEnv.getVArTara();
						
						}
					
					}
					
					if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getEBas(),
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
						
							ldzzEnvBasTar = oArtEnv.getTara();
							lczzEnvBasTav = oArtEnv.getVArTara();
					
						}

					}
					
					if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getELog(), 
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
						
							ldzzEnvLogTar = oArtEnv.getTara();
							lczzEnvLogTav = oArtEnv.getVArTara();
					
						}

					}
					
					if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getECom(), 
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
						
							ldzzEnvComTar = oArtEnv.getTara();
							lczzEnvComTav = oArtEnv.getVArTara();
					
						}

					}
					
					if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getECsm(), 
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
						
							ldzzEnvCsmTar = oArtEnv.getTara();
							lczzEnvCsmTav = oArtEnv.getVArTara();
					
						}

					}
					
					if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
						
						if (leeArtEnv(oArticulo.getEPes(), 
								String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
						
							ldzzEnvPesTar = oArtEnv.getTara();
							lczzEnvPesTav = oArtEnv.getVArTara();
					
						}

					}

				}

			}
							
			// asigna a linea tara y envases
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

			// Busca primera linea libre
			int iLineaLibre = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, 
					StringToInteger(pcShEmisor), pdShNumero);
			
			if (iLineaLibre > 999) {
				
				AvisoChulo("", "M\u00e1ximo numero de lineas ya grabadas", "");
				lOK = false;
				
			}
			
			if (lOK) {

				// obtiene tipo de IVA:
				cTipoIva = oArticulo.getcTipoIva();
				iTipoIva = oArticulo.getTiva();
				// A client IVA type replaces the article's; for example piTivCli 4 gives type 4
				// and the text "04100000" padded to 40 characters.
				if (piTivCli != -1) {

					iTipoIva = piTivCli;
					cTipoIva = String.format(Locale.getDefault(), "%02d", piTivCli) + "100000";
					cTipoIva = MdShared.RPAD(cTipoIva, 40);

				}

				// Si Aplicamos DescuentoMercancia:
				if (oGeneral.getcVar2().substring(6,7).trim().equals("0") ||
					oPedidosCab.getdDtoMer() == 0 || !oPedidosCab.getDos().trim().equals("0") ||
					(!oPedidosLin.getOfeCla().trim().equals("") && !oPedidosLin.getOfe().trim().equals("0")) ||
					(!oPedidosLin.getPrECla().trim().equals("") && !oPedidosLin.getPrE().trim().equals("0")) ||
					(!oPedidosLin.getCoECla().trim().equals("") && !oPedidosLin.getCoE().trim().equals("0")) ||
					!((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0) ||
					(!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0)) || 
					oPedidosLin.getDto() != 0 || 
					oPedidosLin.getProm() != 0 ||
					!oPedidosCab.getProveedor().trim().equals(""))
					
				{
				
				} else {  // Si Aplicamos DescuentoMercancia:
					
					oPedidosLin.setTDto("%");
					oPedidosLin.setDto(oPedidosCab.getdDtoMer());
					oPedidosLin.setProm(0);
				
					if (oGeneral.getcVar2().substring(6,7).trim().equals("2")) {
						
						oPedidosLin.setProm(4);
						
					}
					
				}
				
				// Siguiente ID de lineas
				int id = gestorPEDLIN.siguienteID();
				
				//Obtener ClaseART
				String cClasesART = gestorART.ClasesArtString(gestorART
						.ClasesART(oPedidosLin.getArticulo(),
								oPedidosLin.getPress()));
				String cClaveAG = oPedidosLin.getFcClaveAP();
				
				//Insercion SQL
				String cInsert = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,"
						+ "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,"
						+ "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,"
						+ "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,"
						+ "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,"
						+ "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,"
						+ "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,"
						+ "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,"
						+ "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,"
						+ "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,"
						+ "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,"
						+ "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,"
						+ "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,"
						+ "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,"
						+ "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,"
						+ "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva  , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc) VALUES ("
						+ String.format(Locale.getDefault(), "%d", id) + ",'"
						+ sqlTexto(oPedidosLin.getPed()) + "',"
						+ String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",'"
						+ sqlTexto(oPedidosLin.getSer()) + "',"
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + ","
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + ","
						+ String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + ","
						+ String.format(Locale.getDefault(), "%03d", iLineaLibre) + "," + String.format(Locale.getDefault(), "%d", 0) + ",'"
						+ sqlTexto(oPedidosLin.getArticulo()) + "',"
						+ oPedidosLin.getPress() + ",'"
						+ sqlTexto(oPedidosLin.getSiPress()) + "','"
						+ sqlTexto(oPedidosLin.getSiDOS()) + "','"
						+ sqlTexto(oPedidosLin.getDesc()) + "',"
						+ String.format(Locale.getDefault(), "%d", iTipoIva) + ",'"
						+ sqlTexto(oPedidosLin.getTipArt()) + "',"
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getSecc()) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getDiv()) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getFam()) + ","
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getSf()) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getGru()) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getFab()) + ","
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getMar()) + ",'"
						+ sqlTexto(oPedidosLin.getSiUnd()) + "',"
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getMedi()) + ","
						+ FloatToString(oPedidosLin.getMulti(), 2) + "," 
						+ FloatToString(oPedidosLin.getUCom(), 0) + ","
						+ FloatToString(oPedidosLin.getULog(), 0) + "," 
						+ FloatToString(oPedidosLin.getULoB(), 0) + ","
						+ FloatToString(oPedidosLin.getCalB(), 0) + ","
						+ FloatToString(oPedidosLin.getUAlm(), 2) + ","
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) + ","
						+ FloatToString(oPedidosLin.getCANAlm(), 2) + "," 
						+ FloatToString(oPedidosLin.getCANBas(), 2) + "," 
						+ FloatToString(oPedidosLin.getCANLog(), 2) + ","
						+ FloatToString(oPedidosLin.getCANCom(), 2) + "," 
						+ FloatToString(oPedidosLin.getCANCsm(), 2) + "," + FloatToString(oPedidosLin.getCan(), piDeciCan) + ",'"
						+ sqlTexto(oPedidosLin.getEnvAlmCod()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvAlmPrs()) + "," + FloatToString(oPedidosLin.getEnvAlmTar(), 2) + ",'" 
						+ sqlTexto(oPedidosLin.getEnvAlmTaV()) + "'," + FloatToString(oPedidosLin.getEnvAlmCan(), piDeciCan) + ",'"
						+ sqlTexto(oPedidosLin.getEnvBasCod()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvBasPrs()) + "," + FloatToString(oPedidosLin.getEnvBasTar(), 2) + ",'"
						+ sqlTexto(oPedidosLin.getEnvBasTaV()) + "'," + FloatToString(oPedidosLin.getEnvBasCan(), piDeciCan) + ",'";

				String talla = "";
				talla = sqlTexto(oPedidosLin.getEnvLogCod());
				
				String cInsert2 = talla + "',"
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvLogPrs()) + "," 
						+ FloatToString(oPedidosLin.getEnvLogTar(), 2) + ",'"
						+ sqlTexto(oPedidosLin.getEnvLogTaV()) + "',"
						+ FloatToString(oPedidosLin.getEnvLogCan(), piDeciCan) + ",'"
						+ sqlTexto(oPedidosLin.getEnvComCod()) + "',"
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvComPrs()) + "," 
						+ FloatToString(oPedidosLin.getEnvComTar(), 2) + ",'"
						+ sqlTexto(oPedidosLin.getEnvComTaV()) + "',"
						+ FloatToString(oPedidosLin.getEnvComCan(), piDeciCan) + ",'"
						+ sqlTexto(oPedidosLin.getEnvCsmCod()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvCsmPrs()) + "," 
						+ FloatToString(oPedidosLin.getEnvCsmTar(), 2) + ",'"
						+ sqlTexto(oPedidosLin.getEnvCsmTaV()) + "',"
						+ FloatToString(oPedidosLin.getEnvCsmCan(), piDeciCan) + ",'"
						+ sqlTexto(oPedidosLin.getEnvPesCod()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvPesPrs()) + "," 
						+ FloatToString(oPedidosLin.getEnvPesTar(), 2) + ",'"
						+ sqlTexto(oPedidosLin.getEnvPesTaV()) + "',"
						+ FloatToString(oPedidosLin.getEnvPesCan(), piDeciCan) + ","
						+ FloatToString(oPedidosLin.getTara(), piDeciCan) + "," 
						+ FloatToString(oPedidosLin.getPrecio(), piDeciPre) + ",'"
						+ sqlTexto(oPedidosLin.getTDto()) + "'," 
						+ (oPedidosLin.getTDto().trim().equals("I") ? FloatToString(oPedidosLin.getDto(), piDeciPre) : FloatToString(oPedidosLin.getDto(), piDeciDto)) + ",'"
						+ sqlTexto(oPedidosLin.getDtoPP()) + "'," 
						+ FloatToString(oPedidosLin.getIPV(), 6) + ","
						+ String.format(Locale.getDefault(), "%d", iGrupoTR) + "," 
						+ String.format(Locale.getDefault(), "%d", iTipoTR) + "," + FloatToString(dImpTR, 6) + ",'"
						+ sqlTexto(oPedidosLin.getEsEnv()) + "','" 
						+ sqlTexto(oPedidosLin.getDep()) + "','"
						+ sqlTexto(oPedidosLin.getFia()) + "'," 
						+ FloatToString(oPedidosLin.getFianza(), 2) + ","
						+ FloatToString(oPedidosLin.getPesAlm(), 3) + "," 
						+ FloatToString(oPedidosLin.getPesLog(), 3) + "," 
						+ FloatToString(oPedidosLin.getPesCom(), 3) + "," 
						+ FloatToString(oPedidosLin.getPesCsm(), 3) + "," 
						+ FloatToString(oPedidosLin.getVolAlm(), 3) + "," 
						+ FloatToString(oPedidosLin.getVolLog(), 3) + ","
						+ FloatToString(oPedidosLin.getVolCom(), 3) + "," 
						+ FloatToString(oPedidosLin.getVolCsm(), 3) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) + ",'" 
						+ sqlTexto(oPedidosLin.getRet()) + "','"
						+ sqlTexto(oPedidosLin.getCoE()) + "','" 
						+ sqlTexto(oPedidosLin.getCoECla()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip()) + "," 
						+ FloatToString(oPedidosLin.getCoEVal(), 3) + ","
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) + "," 
						+ FloatToString(oPedidosLin.getCoEPreRES(), 3) + ",'"
						+ sqlTexto(oPedidosLin.getCoETipRES()) + "'," 
						+ FloatToString(oPedidosLin.getCoEDtoRES(), 3) + ","
						+ FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) + ",'" 
						+ sqlTexto(oPedidosLin.getCoELab()) + "','"
						+ sqlTexto(oPedidosLin.getOfe()) + "','"
						+ sqlTexto(oPedidosLin.getOfeCla()) + "'," + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) + "," 
						+ FloatToString(oPedidosLin.getOfeValor(), 3) + ","
						+ FloatToString(oPedidosLin.getOfeAdi(), 3) + "," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) + "," 
						+ FloatToString(oPedidosLin.getOfePreRES(), 3) + ",'"
						+ sqlTexto(oPedidosLin.getOfeTipRES()) + "'," 
						+ FloatToString(oPedidosLin.getOfeDtoRES(), 3) + ",'"
						+ sqlTexto(oPedidosLin.getOfeLabel()) + "','" 
						+ sqlTexto(oPedidosLin.getPrE()) + "','" 
						+ sqlTexto(oPedidosLin.getPrECla()) + "'," 
						+ String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) + "," 
						+ FloatToString(oPedidosLin.getPrEVal(), 3) + "," 
						+ FloatToString(oPedidosLin.getPrEAdi(), 3) + "," 
						+ "'" + sqlTexto(oPedidosLin.getTrz()) + "'," 
						+ "'" + sqlTexto(oPedidosLin.getRecu()) + "','" 
						+ sqlTexto(oPedidosLin.getForNum()) + "'," 
						+ FloatToString(oPedidosLin.getPrTarifa(), piDeciPre) + ","
						+ "'" + sqlTexto(oPedidosLin.getInci()) + "'," 
						+ "'" + sqlTexto(oPedidosLin.getUltVta()) + "',"
						+ FloatToString(oPedidosLin.getUndCan(), 4) + "," 
						+ FloatToString(oPedidosLin.getUndTol(), 4) + "," 
						+ FloatToString(oPedidosLin.getTamU(), 6) + "," 
						+ FloatToString(oPedidosLin.getTamC(), 6) + ","
						+ FloatToString(oPedidosLin.getPrAju(), piDeciPre) + "," 
						+ "'" + sqlTexto(oPedidosLin.getTeleventa()) + "'," 
						+ "'" + sqlTexto(oPedidosLin.getClaveLP()) + "',"
						+ "'','','','',0.0,0.0,0.0,0.0,0.0,0.0,''";

				String cInsertTail;

				// fdPrEExterna is joined as a Java float, whose text always uses a dot; the
				// grouping key, IVA text, classes, provision and the exclusive value close the
				// row.
				cInsertTail = ",'" + sqlTexto(oPedidosLin.getcPrEApliFra())+ "','" + sqlTexto(cTipoIva) + "','" +sqlTexto(cClasesART)+"',"+ "'" + sqlTexto(cClaveAG)+"', " +oPedidosLin.getdPrEExterna()+", '"+sqlTexto(oPedidosLin.getcPrERefeEsta())+"'," + oPedidosLin.getiReserva()+",'"
						+sqlTexto(oPedidosLin.getcProvision())+ "','"
						+ sqlTexto(oPedidosLin.getcExclusivo())+ "'"+")";

				cInsert = cInsert + cInsert2 + cInsertTail;

				db.execSQL(cInsert);
				
				// Gestion de Trazabilidad
	        	if (oArticulo.getTrz().trim().equals("1")) {

					try {
						
						// Tipo de trazabilidad 0: no se graban lotes aqui
						if (pcTipoTRZ.trim().equals("0")) {
							
						} else {
							
							if (oPedidosLin.getTrz().trim().equals("1")) {
								
								String cGetTrz = 
										"SELECT * FROM TmpONE ORDER BY fiONE_ind";
								
								Cursor rdr = db.rawQuery(cGetTrz, null);
								
								if (rdr.moveToFirst()) {
									
									do {
																				
										// Siguiente ID de lineas
										int idTrz = gestorPEDLINTRZ.siguienteID();
										
										// Busca Linea de esta TRZ
										int iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), 
												oPedidosLin.getEje(), oPedidosLin.getSer(), 
												oPedidosLin.getCen(), oPedidosLin.getTer(), 
												oPedidosLin.getNum());
										
										// grabar Lote Trz
										String cInsertTRZ = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (" 
												+ String.format(Locale.getDefault(), "%d", idTrz) + ",'"  
												+ sqlTexto(oPedidosLin.getPed()) + "'," 
												+ String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",'"
												+ sqlTexto(oPedidosLin.getSer()) + "'," 
												+ String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + "," 
												+ String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," 
												+ String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + "," 
												+ String.format(Locale.getDefault(), "%03d", iLineaLibre) + "," + String.format(Locale.getDefault(), "%d", 0) + "," 
												+ String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," 
												+ FloatToString(rdr.getInt(12), 0) + "," + FloatToString(0, 4) + "," 
												+ FloatToString(rdr.getFloat(11), piDeciCan) + ",'" 
												+ sqlTexto(MdShared.LoteBD(rdr.getString(4).trim(), 20))  + "','" 
	            								+ sqlTexto(rdr.getString(5)) + "','" 
	            								+ sqlTexto(rdr.getString(6)) + "','" 
	            								+ sqlTexto(rdr.getString(7)) + "','" 
	            								+ sqlTexto(rdr.getString(8)) + "')";
										
										db.execSQL(cInsertTRZ);
	
										// Actualiza Existencias por lotes
										if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
										
											GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
											
											ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), 
													rdr.getFloat(11), rdr.getInt(12), oPedidosLin.getRecu(), 
													0, 0, "R", rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8));
										
										}
										
									} while (rdr.moveToNext());
									
								}
								
								// cierra cursor lotes
								rdr.close();
								
								// Borra datos en tabla temporal de lotes
								db.delete("TmpONE", null, null);
								
							}
	
						}
						
					} catch (Exception e2) {
						
						AvisoChulo("ERROR (NuevaLinea)", e2.getMessage(), "");
						return false;
						
					}
					// Fin de Gestion de Trazabilidad
				}
	        	
		        // Actualiza Existencias
	        	if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {

					ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), 
							oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");
	        	
	        	}
				
				// Auditar Excepciones de Descuentos
				if (lExceDto) {
					
					String cComAudi = "Lin:" + 
							String.format(Locale.getDefault(), "%03d", iLineaLibre) + 
							" Art:" + oPedidosLin.getArticulo().trim() + 
							"/" + String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + 
							" Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + 
							" Pre:" + MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + 
							" Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim();
					cComAudi = MdShared.RPAD(cComAudi, 40);
					if (cComAudi.length() > 40) cComAudi = cComAudi.substring(0,40);
        			
				//Instanciamos el servicio GPS
	            	ServGPS = null;
	            	// With GPS enabled and a location available, the audit row carries latitude
	            	// and longitude and a toast shows them; otherwise a plain audit row is
	            	// written.
	            	if (plshServicioGPS) ServGPS = new ServicioGPS(getActivity());

					if ((ServGPS != null) && ServGPS.canGetLocation()) {

    					gestorAUDIGPS.Graba(979, 
	        					oPedidosCab.getCliente(), oPedidosCab.getDE(), 
	        					piXXRuta, piXXOrden,
	        					pcShPedido, pcShSerie, 
	        					piShCentro, StringToInteger(pcShEmisor), 
	        					pdShNumero, oPedidosCab.getAge(), 
	        					0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
				
						Toast.makeText(getActivity(), "Lat: "
								+ String.valueOf(ServGPS.getLatitude()).toString() + ", Long: "
								+ String.valueOf(ServGPS.getLongitude()).toString(),
								Toast.LENGTH_LONG).show();

					} else {
					
    					gestorAUDI.Graba(979, 
	        					oPedidosCab.getCliente(), oPedidosCab.getDE(), 
	        					piXXRuta, piXXOrden,
	        					pcShPedido, pcShSerie, 
	        					piShCentro, StringToInteger(pcShEmisor), 
	        					pdShNumero, oPedidosCab.getAge(), 
	        					0, cComAudi);
					}
					
					// Detener la busqueda de ubicacion de GPS
					if (ServGPS != null) {
				        
						ServGPS.stopUsingGPS();
		            	
					}     
        			
				}
				
				// Auditar Excepciones de Precios
				if (lExcePre) {
					
					String cComAudi = "Lin:" + 
							String.format(Locale.getDefault(), "%03d", iLineaLibre) + 
							" Art:" + oPedidosLin.getArticulo().trim() + 
							"/" + String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + 
							" Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + 
							" Pre:" + MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + 
							" Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim();
					cComAudi = MdShared.RPAD(cComAudi, 40);
					if (cComAudi.length() > 40) cComAudi = cComAudi.substring(0,40);
					
					// A new GPS service is made only when none remains from the discount audit
					// above.
					if (ServGPS == null && plshServicioGPS) ServGPS = new ServicioGPS(getActivity());
					
					if ((ServGPS != null) && ServGPS.canGetLocation()) {
						
						gestorAUDIGPS.Graba(978, 
								oPedidosCab.getCliente(), oPedidosCab.getDE(),
								piXXRuta, piXXOrden,
								pcShPedido, pcShSerie, 
								piShCentro, StringToInteger(pcShEmisor), 
								pdShNumero, oPedidosCab.getAge(), 
								0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
						
						Toast.makeText(getActivity(), "Lat: "
								+ String.valueOf(ServGPS.getLatitude()).toString() + ", Long: "
								+ String.valueOf(ServGPS.getLongitude()).toString(),
								Toast.LENGTH_LONG).show();
						
					} else {
						
						gestorAUDI.Graba(978, 
								oPedidosCab.getCliente(), oPedidosCab.getDE(), 
								piXXRuta, piXXOrden,
								pcShPedido, pcShSerie, 
								piShCentro, StringToInteger(pcShEmisor), 
								pdShNumero, oPedidosCab.getAge(), 
								0, cComAudi);
						
					}
					
					// Detener la busqueda de ubicacion de GPS
					if (ServGPS != null) {
						
						ServGPS.stopUsingGPS();
						
					}   
					
				}

			} // Si se puede grabar otra linea

		} catch (Exception e) {
			AvisoChulo("ERROR (NuevaLinea)", e.getMessage(), "");
			lOK = false;
		}
		
		return lOK;
		
	}

    /**
     * Hides the soft keyboard for the window and, when a view has focus, for that view too.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null)
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    }
    /**
     * Returns false with a toast when the database cannot be opened, which stops the whole load in
     * onCreateView.
     */
    public boolean AbrirBD(){
        try{
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * An exception only shows a toast and leaves the remaining gestores unset.
     */
    private void CargaGestores(){
        try{
            gestorGEN= new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorCLI = new GestorCliente(db);
            gestorNECli = new GestorNECli(db);
            gestorART = new GestorArt(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorPEDLINTRZ= new GestorPedLinTRZ(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorTR = new GestorResiduos(db);
            gestorAUDI= new GestorAuditoria(db);
            gestorAUDIGPS = new  GestorAuditoriaGPS(db);
            gestorORDRUT= new GestorOrdRutas(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMATRZ= new GestorAlmacenTRZ(db);
            gestorALMAWW = new GestorAlmaWW(db);
            gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
            gestorONE= new GestorTmpONE(db);
            gestorARTDAT = new GestorArtiDat(db);
            gestorRENTA = new GestorRenta(db);
        }catch (Exception er){
            Toast.makeText(getActivity(), ""+ er, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads every setting from the "parametros" preferences; onCreateOptionsMenu calls it again,
     * so the values are current when the menu is built.
     */
    public void leeParametros(){
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros",
                Context.MODE_PRIVATE);
        pcShEmpresa=prefe.getString("empresa", "");
        pcshDelegacion = prefe.getString("delegacion","");
        plshServicioGPS=prefe.getBoolean("sdGPS", false);
        pcShLicencia = prefe.getString("licencia", "");
        plYaAviso = prefe.getBoolean("avisoficha", false);
        plFichaModifica=prefe.getBoolean("ModFicha",false);
        pcShURL = "http://" + prefe.getString("externa","") +":"
                + prefe.getString("puertoWS","") +  prefe.getString("nombreWS", "/wsa/wsa1");
        plTieneWS = prefe.getBoolean("tieneWS", false);
        plDesFicha= prefe.getBoolean("fichaDes", false);
    }
    /**
     * Copies the quantity, discount and price decimals that the formatting and SQL code use.
     */
    private boolean CargaGenerales() {
        try{
            oGeneral = gestorGEN.leeGeneral();
            piDeciCan = oGeneral.getDeciCan();
            piDeciDto = oGeneral.getDeciDto();
            piDeciPre = oGeneral.getDeciPre();
            return true;
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
    }
    /**
     * Loads the agent named in the general row; a missing agent returns false and stops the load.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
        return oAgente != null;
    }
    private void CargaTabRenta(){
        try{
            if (gestorRENTA.HayTabla())
                oTabRenta = gestorRENTA.leeTabRenta();
        }
        catch (Exception e){ Toast.makeText(getActivity(), "CargaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();}
    }
    /**
     * Loads the client of the order header with DE as plain digits.
     */
    private boolean CargaCliente() {
        try {
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
        } catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
        return oCliente != null;
    }
    /**
     * Builds the client's class string from its classes for the line dialogs.
     */
    private void CargaClasesCLI(){
       pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli,piDE));
    }
    /**
     * Loads the order header by its full key; a missing header returns false and the screen shows
     * "Error leyendo pedido".
     */
    private boolean leePedido(String cpedido, int iejer, String cserie, int icentro, int iemisor, float dnumero) {
        try {
            oPedidosCab = gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, iemisor, dnumero);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oPedidosCab != null;
    }
    private boolean leeArt(String cCodigo, String cDE) {
        try {
            oArticulo = gestorART.leeArt(cCodigo, cDE,true);
        } catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
        return oArticulo != null;
    }
    /**
     * Returns the number of rows the query produces, not a value from them, or -1 when reading the
     * cursor fails; for example a query with three rows returns 3.
     */
    public int ExecuteScalar(String cQuery){
        int iNum=0;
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
            iNum=-1;
        }
        return iNum;
    }
    /**
     * Closes the database and its helper, then ends the hosting activity with RESULT_OK.
     */
    private void Salida() {
        if (db != null)
            db.close();
        myBDAdapter.close();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
    /**
     * The code is padded to 10 characters with MdShared.LPAD before asking whether the article has
     * presentations.
     */
    private boolean TienePrese(String cCodigo) {
        String s = MdShared.LPAD(cCodigo, 10);
        return gestorART.TienePrese(s);
    }
    /**
     * Formats the sum of two amounts and marks it with '*' when both are non-zero. For example 2.5
     * and 1 with 4 integer and 2 decimal places give "   3,50*": 3 right-aligned in four places,
     * then the first two digits after the separator.
     */
    private String fFormataCanArt(Float dVal1, float dVal2, int iDigEntero, int iDigDecimal) {
        boolean lNeg = false, lMarca=false;
        if (dVal1!=0f & dVal2!=0) {
            lMarca=true;
        }
        Float dVal11=dVal1+dVal2;
        if (dVal11 < 0) {
            lNeg = true;
            dVal11 = 0 - dVal11;
        }
        int iEntero = dVal11.intValue();
        // iDigEntero must be 7 or less, or substring throws. The integer part is right-aligned to
        // 7 columns and the last iDigEntero columns are kept, then trimmed and left-padded back
        // to iDigEntero.
        String cEntero = MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero),7).substring(7 - iDigEntero).trim(), iDigEntero);
        float dEntero = iEntero;
        float dDecimal = dVal11 - dEntero;
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
        String cDecimal1 = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5).substring(0, iDigDecimal);
        String cResul;
        if (iDigDecimal == 0)
            cResul = cEntero;
        else
            cResul = cEntero + "," + cDecimal1;
            if (lNeg) {
                cResul = "-" + cResul.trim();
            }
        if (lMarca) {
            cResul = cResul.trim()+"*";
        }
        return cResul;
    }
    /**
     * Formats one amount with a comma as decimal separator and the sign in front; for example
     * -12.25 with 4 and 2 gives "-12,25". The decimals come from "%.5f", whose first two
     * characters, "0," or "0.", are skipped in any locale.
     */
    private String fFormataCan(Float dValor, int iDigEntero, int iDigDecimal) {
        boolean lNeg = false;
        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }
        int iEntero = dValor.intValue();
        String cEntero = MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero),7).substring(7 - iDigEntero).trim(), iDigEntero);
        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
        String cDecimal1 = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5).substring(0, iDigDecimal);
        String cResul;
        if (iDigDecimal == 0)
            cResul = cEntero;
        else
            cResul = cEntero + "," + cDecimal1;
        if (lNeg){
            cResul = "-"+cResul.trim();
        }
        return cResul;
    }
    /**
     * Returns 0 for text that is not a whole number; for example "007" gives 7 and "abc" gives 0.
     */
    private int StringToInteger(String cValor) {
        int iRes;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return iRes;
    }
    /**
     * Accepts a comma as decimal separator, so "1,50" gives 1.5; text that does not parse, such as
     * "" or "Cod", gives 0.
     */
    private float StringToFloat(String cValor) {
        float iRes;
        try {
            iRes = Float.parseFloat(cValor.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return iRes;
    }
    /**
     * The decimals argument is not used: the value is always written with six decimals and a dot,
     * so 2.5 becomes "2.500000".
     */
    private String FloatToString(float dValor, int iDeci) {
        String cValor = String.format(Locale.getDefault(), "%f", dValor);
        return cValor.replace(",", ".");
    }
    /**
     * Non-blocking message dialog: show returns at once, so code after a call keeps running while
     * the dialog is on screen.
     */
    public void AvisoChulo(String cTitu,String cMensaje,String cMensaje2 )
    {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        //Quitamos el titulo por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Le pasamos el Layout
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu=(TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa=(TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2=(TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);
        Button btAcep =(Button) customDialog.findViewById(R.id.btAceptar);
        btAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
    /**
     * Shows the notices and the unmet objectives. Tapping a listed article opens a new-line dialog
     * for it after the repeat check, unless it is a placeholder, in modify mode or missing from
     * the articles table; Accept stores "avisoficha" so later runs skip llenalist.
     */
    public void  dialogoAviso(String cTitu,String cMensaje,String cMensaje2, ArtListAdapter adap)
    {
        customDialog3=null;
        customDialog3 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        //Quitamos el titulo por defecto
        customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Le pasamos el Layout
        customDialog3.setCancelable(false);
        customDialog3.setContentView(R.layout.dialgo_avisofi);

        TextView tvTitu=(TextView)customDialog3.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa=(TextView)customDialog3.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2=(TextView)customDialog3.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        ListView lvobje=(ListView)customDialog3.findViewById(R.id.listView1);
        lvobje.setAdapter(adap);

        TextView tvSize=(TextView)customDialog3.findViewById(R.id.textView2);
        tvSize.setText("("+piSize+")");

        LinearLayout lyreferencias=(LinearLayout)customDialog3.findViewById(R.id.lyreferencias);
        if (piSize==0){
            lyreferencias.setVisibility(View.GONE);
        }

        LinearLayout lybtAcep=(LinearLayout)customDialog3.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        lvobje.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

                ArtListAdapter artlis=(ArtListAdapter) parent.getAdapter();
                String cArt = artlis.getCodigo(position);
                String cPress = String.valueOf(artlis.getPress(position));

                // "NOINFO" placeholders, blank codes and modify mode are ignored here.
                if(!cArt.trim().equals("") && !cPress.trim().equals("") && !cArt.trim().equals("NOINFO") && !plFichaModifica){

                    if (gestorART.Existe(cArt, cPress)) {
                        ComprobarArt(pcShPedido);

                        if (!plArtRepe){
                            DialogoLin2("", "", 0, 0, cArt, Integer.parseInt(cPress));
                        }
                        else{
                            NoRepeArt();
                            plYapulsado =false;
                        }
                    } else {
                        AvisoChulo("","Articulo no existe","");
                    }
                }
            }
        });
        Button btAcep =(Button) customDialog3.findViewById(R.id.btAceptar);
        btAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                siAvisoShared(true);
                plYaAviso=true;
                customDialog3.dismiss();
            }
        });
        customDialog3.show();
    }
    /**
     * commit writes the flag synchronously, so it is stored before the dialog closes.
     */
    private void siAvisoShared(boolean lSiAviso){

        SharedPreferences prefe= getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
        prefe.edit().putBoolean("avisoficha", lSiAviso).commit();
    }
    /**
     * Returns false, and the dialog gets no ArtiDat, when nothing is found or reading fails.
     */
    private boolean leeArtDat(String cCodigo, String cDE) {
        try {
            oArtiDat = gestorARTDAT.leer(cCodigo, cDE);
        } catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
        return oArtiDat != null;
    }
    /**
     * Only a line still marked fcTeleventa "1", copied from history and never saved, is removed;
     * the order's lines are then renumbered.
     */
    private void AnulaLineaTeleventa(int iLin, int iSub){
        try{
            if (oPedidosLin.getTeleventa().trim().equals("1")){
                gestorPEDLIN.QuitaLin(pcShPedido, iLin, iSub,oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
                gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Copies the client's last sale of one article and presentation, from ESTCLI or, when the
	 * order has a provider, from NESTCLI, into a new PedidosLin row marked fcTeleventa "1". The
	 * price comes from the order's tariff or the client's last price, so CargaDatosArticulo can
	 * then find and open a line for the article.
	 */
	private void CargaTeleventa(String cArti, String cPress) {

		int iLinea,
				iPress,
				iPressYa;

		String cArtiYa;
		float dTarifa;
		float dPrec ; // Precio

		float ldzzEnvAlmTar;
		float ldzzEnvBasTar;
		float ldzzEnvLogTar;
		float ldzzEnvComTar;
		float ldzzEnvCsmTar;
		float ldzzEnvPesTar;

		float ldzzEnvAlmCan;
		float ldzzEnvBasCan;
		float ldzzEnvLogCan;
		float ldzzEnvComCan;
		float ldzzEnvCsmCan;
		float ldzzEnvPesCan;

		String lczzEnvAlmTav;
		String lczzEnvBasTav;
		String lczzEnvLogTav;
		String lczzEnvComTav;
		String lczzEnvCsmTav;
		String lczzEnvPesTav;


		String cTipoPre;
		String cSiEnvase;

		Cursor cursor;

		String cDes; //Descripción Articulo
		String cFecU; // Fecha ULTIMA VENTA
		String cFecU1; // Fecha ULTIMA VENTA

		int iMedida;
		boolean lGraba;
		int iTipoTR;
		String cTienePrese;
		float dCanAlm;
		float dCanBasPrev;
		float dCanLog;
		float dCanCom;
		float dCanCsm;
		float dCan;
		int iUnd;
		float dImpPV,dImpTR;
		int iGrupoTR;
		String cLinTrz ,cQuery ;
		String[] aArgs;
		String cClaseART, cClaveAG;

		String cTipoIva;
		int iTipoIva;
		float dPreEPorc;
		String cPreERefe;
        String cConsuAge , cConsuAB,cComm1,cComm2,cComm3 ,cComm4, cCommand;

		cArtiYa = "";
		iPressYa = 0;
		iLinea = 0;

		dTarifa = 0;
		dPrec = 0;
		cConsuAge = "";

		ldzzEnvAlmTar = 0;
		ldzzEnvBasTar = 0;
		ldzzEnvLogTar = 0;
		ldzzEnvComTar = 0;
		ldzzEnvCsmTar = 0;
		ldzzEnvPesTar = 0;

		ldzzEnvAlmCan = 0;
		ldzzEnvBasCan = 0;
		ldzzEnvLogCan = 0;
		ldzzEnvComCan = 0;
		ldzzEnvCsmCan = 0;
		ldzzEnvPesCan = 0;

		lczzEnvAlmTav = "0" ;
		lczzEnvBasTav = "0";
		lczzEnvLogTav = "0";
		lczzEnvComTav = "0";
		lczzEnvCsmTav = "0";
		lczzEnvPesTav = "0";

		dPreEPorc = 0;
		cPreERefe = "";

		try {
			iPress = this.StringToInteger(cPress);

			if (this.pcProvNota.equals(""))
				this.piTabNego = this.oCliente.getTabNego();
			else {
				if (this.gestorNECli.VinculadoCli(this.oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", this.oCliente.getDE())) != 0) {
					this.piTabNego = this.gestorNECli.TabNego(this.pcProvNota, this.oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", this.oCliente.getDE()));
				}
			}
			// Character 24 of the agent's WS string set to "1" prices from the client's last sale,
			// falling back to the tariff when that price is 0.
			cTipoPre = this.oAgente.getcVarWS().substring(24, 25);
			if (!this.pcProvNota.trim().equals("")) {
				// Character 3 of the agent's VAR set to "1" limits the history to this agent; the
				// Dos filter follows the order header.
				if (this.oAgente.getVAR().substring(3, 4).trim().equals("1")) {
					cConsuAge = " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(), "%d", this.oGeneral.getAge());
				}
				cConsuAB = " AND NEstCli.fcNEstDos = '0' ";
				if (this.oPedidosCab.getDos().trim().equals("1"))
					cConsuAB = " AND NEstCli.fcNEstDos = '1' ";

				// Columns are read by position below, so this list must keep its order: 0 and 1
				// article and presentation, 2 last price, 3 date, 4 to 10 units and quantities, 11
				// type, 12 to 17 the six tariffs, 21 to 38 six packaging triples, 45 IVA type and
				// 72 its text.
				cQuery = "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, ";
				cQuery += "NEstCli.fiNEstUni, ";
				cQuery += "NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, ";

				cQuery += " Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," ;
				cQuery += "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, ";
				cQuery += "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, ";
				cQuery += "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, ";
				cQuery += "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, ";
				cQuery += "Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, ";
				cQuery += "Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, ";
				cQuery += "Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, ";
				cQuery += "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, ";
				cQuery += "Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, ";
				cQuery += "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva ";

				cQuery += "FROM NEstcli, Articulos ";
				cQuery += "WHERE NEstCli.fcNEstCli = ? AND NEstCli.fiNEstDE = " + String.format(Locale.getDefault(), "%03d", this.oPedidosCab.getDE()) + " AND NEstCli.fcNEstProv = ? ";
				cQuery += " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese";
				cQuery += " AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " " + cConsuAge + cConsuAB;
				aArgs = new String[] {this.oPedidosCab.getCliente(), this.pcProvNota, cArti};
			} else {
				if (this.oAgente.getVAR().substring(3, 4).trim().equals("1")) {
					cConsuAge = " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", this.oGeneral.getAge());
				}
				cConsuAB = " AND EstCli.fcEstDos = '0' ";
				if (this.oPedidosCab.getDos().trim().equals("1"))
					cConsuAB = " AND EstCli.fcEstDos = '1' ";

				cQuery = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, ";
				cQuery += "EstCli.fiEstUni, ";
				cQuery += "EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, ";

				cQuery += " Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," ;
				cQuery += "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, ";
				cQuery += "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, ";
				cQuery += "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, ";
				cQuery += "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, ";
				cQuery += "Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, ";
				cQuery += "Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, ";
				cQuery += "Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, ";
				cQuery += "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, ";
				cQuery += "Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, ";
				cQuery += "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva ";

				cQuery += "FROM Estcli, Articulos ";
				cQuery += "WHERE fcEstCli = ? AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%03d", this.oPedidosCab.getDE()) + " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND Estcli.fiEstPre = Articulos.fiArtPrese";
				cQuery += " AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " " + cConsuAge + cConsuAB;
				aArgs = new String[] {this.oPedidosCab.getCliente(), cArti};
			}

			cursor = db.rawQuery(cQuery, aArgs);
			if (cursor.moveToFirst()) {
				do {

					lGraba = true;
					cursor.getInt(45);
					cursor.getString(72);
					boolean lYaleido = false;

					// The query is limited to one article and presentation, so only its first
					// history row produces a line and later rows are skipped.
					if (cArtiYa.trim().equals(cursor.getString(0).trim()) && iPressYa == cursor.getInt(1)) lYaleido = true;

					if (!lYaleido) {
						cArtiYa = cursor.getString(0);
						iPressYa = cursor.getInt(1);

						if (this.piTabNego != 0) { // Si hay Negociacion
							lGraba = this.SiNegociado(cArti, String.format(Locale.getDefault(), "%03d", iPress));
						}  // Hay Negociación

						if (lGraba) {
							// A packaging article (type "4") is priced from the tariff, tariff 1
							// only when character 3 of SRCD is not "1"; lGraba only decides
							// whether the price block below runs.
							if (cursor.getString(11).trim().equals("4")) { // Si es Envase
								if (!this.oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
									if (this.oPedidosCab.getTari() == 1) dTarifa = cursor.getFloat(12);
								}
								if (this.oPedidosCab.getTari() == 2) dTarifa = cursor.getFloat(13);
								if (this.oPedidosCab.getTari() == 3) dTarifa = cursor.getFloat(14);
								if (this.oPedidosCab.getTari() == 4) dTarifa = cursor.getFloat(15);
								if (this.oPedidosCab.getTari() == 5) dTarifa = cursor.getFloat(16);
								if (this.oPedidosCab.getTari() == 6) dTarifa = cursor.getFloat(17);

								lGraba = false;
								dPrec = (dTarifa);
							} // Si es Envase
						} // Si Graba

						if (lGraba) {
							if (this.oPedidosCab.getTari() == 1) dTarifa = cursor.getFloat(12);
							if (this.oPedidosCab.getTari() == 2) dTarifa = cursor.getFloat(13);
							if (this.oPedidosCab.getTari() == 3) dTarifa = cursor.getFloat(14);
							if (this.oPedidosCab.getTari() == 4) dTarifa = cursor.getFloat(15);
							if (this.oPedidosCab.getTari() == 5) dTarifa = cursor.getFloat(16);
							if (this.oPedidosCab.getTari() == 6) dTarifa = cursor.getFloat(17);

							if (cTipoPre.trim().equals("1")) { // Precios del cliente
								dPrec = cursor.getFloat(2);
								if (dPrec == 0) dPrec = (dTarifa);
							} else {
								dPrec = (dTarifa);
							} // Tipo de Precio
						} // Si Graba

						if (this.TienePrese(cArti)) {
							cTienePrese = "1";
						} else {
							cTienePrese = "0";
						}

						// Agent NomArt "1" takes the short name, falling back to the full
						// description when it is blank.
						if (this.oAgente.getNomArt().trim().equals("1")) {
							cDes = cursor.getString(19); // DesCorta
						} else {
							cDes = cursor.getString(18); // Simple
						}
						if (cDes.trim().equals("")) cDes = cursor.getString(18);

						// A non-numeric measure code becomes 6.
						if (MdShared.isNumerico(cursor.getString(20), 0)) {
							iMedida = Integer.parseInt(cursor.getString(20).trim());
						} else {
							iMedida = 6;
						}

						//----------------------------------------------------------------
						// CALCULO TAMAÑOS
						//----------------------------------------------------------------
						fxTamC(cursor.getString(11), cursor.getFloat(41), cursor.getFloat(42), cursor.getFloat(43));

						// Packaging tares and amounts are copied only when character 3 of SRCD is
						// "1"; amounts of 0 or less become 1.
						cLinTrz = "0";
						if (this.oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
							if (!this.oPedidosCab.getDocDoc().trim().equals("Pedido") && !this.oGeneral.getEnvases().trim().equals("0")) {

								if (!cursor.getString(21).trim().equals("") && !cursor.getString(21).trim().equals("-1")) { // Envase Almacen
									if (this.leeArtEnv(cursor.getString(21), String.format(Locale.getDefault(), "%03d", cursor.getInt(22)))) {
										ldzzEnvAlmTar = this.oArtEnv.getTara();
										lczzEnvAlmTav = this.oArtEnv.getVArTara();
									}
								} // Envase Almacen

								if (!cursor.getString(24).trim().equals("") && !cursor.getString(24).trim().equals("-1")) { // Envase Base
									if (this.leeArtEnv(cursor.getString(24), String.format(Locale.getDefault(), "%03d", cursor.getInt(25)))) {
										ldzzEnvBasTar = oArtEnv.getTara();
										lczzEnvBasTav = this.oArtEnv.getVArTara();
									}
								} // Envase Base

								if (!cursor.getString(27).trim().equals("") && !cursor.getString(27).trim().equals("-1")) { // Envase Logistica
									if (this.leeArtEnv(cursor.getString(27), String.format(Locale.getDefault(), "%03d", cursor.getInt(28)))) {
										ldzzEnvLogTar = this.oArtEnv.getTara();
										lczzEnvLogTav = this.oArtEnv.getVArTara();
									}
								} // Envase Logistica

								if (!cursor.getString(30).trim().equals("") && !cursor.getString(30).trim().equals("-1")) { // Envase Comercial
									if (this.leeArtEnv(cursor.getString(30), String.format(Locale.getDefault(), "%03d", cursor.getInt(31)))) {
										ldzzEnvComTar = this.oArtEnv.getTara();
										lczzEnvComTav = this.oArtEnv.getVArTara();
									}
								} // Envase Comercial

								if (!cursor.getString(33).trim().equals("") && !cursor.getString(33).trim().equals("-1")) { // Envase Consumo
									if (this.leeArtEnv(cursor.getString(33), String.format(Locale.getDefault(), "%03d", cursor.getInt(34)))) {
										ldzzEnvCsmTar = this.oArtEnv.getTara();
										lczzEnvCsmTav = this.oArtEnv.getVArTara();
									}
								} // Envase Consumo

								if (!cursor.getString(36).trim().equals("") && !cursor.getString(36).trim().equals("-1")) { // Envase Peso
									if (this.leeArtEnv(cursor.getString(36), String.format(Locale.getDefault(), "%03d", cursor.getInt(37)))) {
										ldzzEnvPesTar = oArtEnv.getTara();
										lczzEnvPesTav = this.oArtEnv.getVArTara();
									}
								} // Envase Peso

							}

							ldzzEnvAlmCan = cursor.getFloat(23);
							ldzzEnvBasCan = cursor.getFloat(26);
							ldzzEnvLogCan = cursor.getFloat(29);
							ldzzEnvComCan = cursor.getFloat(32);
							ldzzEnvCsmCan = cursor.getFloat(35);
							ldzzEnvPesCan= cursor.getFloat(38);

							if ( ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
							if ( ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
							if ( ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
							if ( ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
							if ( ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
							if ( ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

						}

						// Character 9 of CAM set to "0" writes a retail price of 0.
						if (this.oAgente.getCAM().substring(9, 10).trim().equals("0"))
							dImpPV = 0; // NO SE PERMITE A AGENTE INFORMAR PRECIO
						else
							dImpPV = cursor.getFloat(39);

						if (!this.oAgente.getCAM().substring(8, 9).trim().equals("0") && (this.oPedidosCab.getTipoTR().trim().equals("0") || this.oPedidosCab.getTR().trim().equals("0"))) {
							dImpTR = 0;
							iGrupoTR = 0;
							iTipoTR = 0;
						} else {
							iGrupoTR = cursor.getInt(40);
							this.oResiduos = this.gestorTR.leeGrupoTR(iGrupoTR);
							if (this.oResiduos != null) {
								iTipoTR = this.StringToInteger(this.oResiduos.getTipo());
								dImpTR = oResiduos.getImporte();
							} else {
								iTipoTR = 0;
								dImpTR = 0;
							}
						}

						if (cursor.getString(11).trim().equals("4"))
							cSiEnvase = "1";
						else
							cSiEnvase = "0";

						cFecU = cursor.getString(3);
						// The sale date YYYYMMDD is stored in fcUltVta as DD/MM/YYYY.
						cFecU1 = cFecU.substring(6, 8) + "/" + cFecU.substring(4, 6) + "/" + cFecU.substring(0, 4);

						// Character 2 of SRCD set to "1" copies the last sold units and
						// quantities; otherwise the line starts at zero.
						if (this.oAgente.getSRCD().substring(2, 3).trim().equals("1")) {
							iUnd = cursor.getInt(4); //1-Alm 2-Bas 3-Log
							dCanAlm = cursor.getFloat(5);
							dCanBasPrev = cursor.getFloat(6);
							dCanLog = cursor.getFloat(7);
							dCanCom = cursor.getFloat(8);
							dCanCsm = cursor.getFloat(9);
							dCan = cursor.getFloat(10);
						} else {
							iUnd = 0;
							dCanAlm = 0;
							dCanBasPrev = 0;
							dCanLog = 0;
							dCanCom = 0;
							dCanCsm = 0;
							dCan = 0;
						}

						iLinea = this.gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, this.StringToInteger(pcShEmisor), pdShNumero);

						if (iLinea < 999) {

							iTipoIva =  cursor.getInt(45);
							cTipoIva = cursor.getString(72);

							if ( this.piTivCli != -1) {
								iTipoIva = this.piTivCli;
								cTipoIva = String.format(Locale.getDefault(),"%02d", this.piTivCli);
								cTipoIva = MdShared.RPAD(cTipoIva + "100000",40);
							}

							cClaseART =  this.gestorART.ClasesArtString(this.gestorART.ClasesART(cArti, iPress));
							cClaveAG = "";

							int id = this.gestorPEDLIN.siguienteID();

							// 29 placeholders are filled from aValores in order: order, series,
							// article, presentation flag, DOS, description, type, unit flag, six
							// packaging code and tare flag pairs, DtoPP, packaging flag, fcDep,
							// trace flag, last-sale date, IVA text, classes, grouping key and
							// reference. Everything else is written as literals, fcTeleventa "1"
							// among them.
							cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress ,";
							cComm1 += " fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,";
							cComm1 += "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,";
							cComm1 += "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,";
							cComm1 += "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,";
							cComm1 += "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,";
							cComm1 += "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,";
							cComm1 += "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,";
							cComm1 += "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi ,";
							cComm1 += "fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,";
							cComm1 += "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc) VALUES (";

							cComm2 = String.format(Locale.getDefault(),"%d",id) + ",";
							cComm2 += "?,";
							cComm2 += String.format(Locale.getDefault(),"%04d",piShEjer) + ",";

							cComm2 += "?,";
							cComm2 += String.format(Locale.getDefault(),"%d",piShCentro) + ",";

							cComm2 += String.format(Locale.getDefault(),"%d",StringToInteger(pcShEmisor)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%f",pdShNumero).replace(",", ".") + ",";

							cComm2 += String.format(Locale.getDefault(),"%03d",iLinea) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",0) + ",";
							cComm2 += "?,";
							cComm2 += iPress + ",";
							cComm2 += "?,";
							cComm2 += "?,";
							cComm2 += "?,";
							cComm2 += String.format(Locale.getDefault(),"%d",iTipoIva) + ",";
							cComm2 += "?,";

							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(46)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(47)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(48)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(49)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(50)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(51)) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",cursor.getInt(52)) + ",";
							cComm2 += "?,";

							cComm2 += String.format(Locale.getDefault(),"%d",iMedida) + ",";
							cComm2 += FloatToString(cursor.getFloat(42), 2) + ",";
							cComm2 += FloatToString(cursor.getFloat(54), 0) + ",";

							cComm2 += FloatToString(cursor.getFloat(55), 0) + ",";
							cComm2 += FloatToString(cursor.getFloat(56), 0) + ",";
							cComm2 += FloatToString(cursor.getFloat(57), 0) + ",";
							cComm2 += FloatToString(cursor.getFloat(58), 2) + ",";
							cComm2 += String.format(Locale.getDefault(),"%d",iUnd) + ",";

							cComm3 = FloatToString(dCanAlm, 2) + ",";
							cComm3 += FloatToString(dCanBasPrev, 2) + ",";
							cComm3 += FloatToString(dCanLog, 2) + ",";
							cComm3 += FloatToString(dCanCom, 2) + ",";
							cComm3 += FloatToString(dCanCsm, 2) + ",";
							cComm3 += FloatToString(dCan, this.piDeciCan) + ",";

							cComm3 += "?,";
							cComm3 += String.format(Locale.getDefault(),"%d",cursor.getInt(22)) + ",";
							cComm3 += FloatToString(ldzzEnvAlmTar,2) + ","; // fdEnvAlmTar
							cComm3 += "?,"; // fcEnvAlmTaV
							cComm3 += FloatToString(ldzzEnvAlmCan,this.piDeciCan) + ",";

							cComm3 += "?,";
							cComm3 += String.format(Locale.getDefault(),"%d",cursor.getInt(25)) + ",";
							cComm3 += FloatToString(ldzzEnvBasTar,2) + ","; // fdEnvBasTar
							cComm3 += "?,"; // fcEnvBasTaV
							cComm3 += FloatToString(ldzzEnvBasCan,this.piDeciCan) + ",";

							cComm4 = "?,";
							cComm4 += String.format(Locale.getDefault(),"%d",cursor.getInt(28)) + ",";
							cComm4 += FloatToString(ldzzEnvLogTar,2) + ",";//  fdEnvLogTar
							cComm4 += "?,"; // fcEnvLogTaV
							cComm4 += FloatToString(ldzzEnvLogCan,this.piDeciCan) + ",";

							cComm4 += "?,";
							cComm4 += String.format(Locale.getDefault(),"%d",cursor.getInt(31)) + ",";
							cComm4 += FloatToString(ldzzEnvComTar,2) + ","; // fdEnvComTar
							cComm4 += "?,";  // fcEnvComTaV
							cComm4 += FloatToString(ldzzEnvComCan,this.piDeciCan) + ",";

							cComm4 += "?,";
							cComm4 += String.format(Locale.getDefault(),"%d",cursor.getInt(34)) + ",";
							cComm4 += FloatToString(ldzzEnvCsmTar,2) + ","; // fdEnvCsmTar
							cComm4 += "?,"; // fcEnvCsmTaV
							cComm4 += FloatToString(ldzzEnvCsmCan,this.piDeciCan) + ",";

							cComm4 += "?,";
							cComm4 += String.format(Locale.getDefault(),"%d",cursor.getInt(37)) + ",";
							cComm4 += FloatToString(ldzzEnvPesTar,2) + ","; // fdEnvPesTar
							cComm4 += "?,"; // fcEnvPesTaV
							cComm4 += FloatToString(ldzzEnvPesCan,this.piDeciCan) + ",";
							cComm4 += FloatToString(0,this.piDeciCan) + ",";
							cComm4 += FloatToString(dPrec, this.piDeciPre) + ",'";
							cComm4 += "%" + "',";

							cComm4 += FloatToString(0,this.piDeciDto) + ",";
							cComm4 += "?,";
							cComm4 += FloatToString(dImpPV,6) + ",";
							cComm4 += String.format(Locale.getDefault(),"%d",iGrupoTR) + ",";
							cComm4 += String.format(Locale.getDefault(),"%d",iTipoTR) + ",";
							cComm4 += FloatToString(dImpTR,6) + ",";
							cComm4 += "?,";
							cComm4 += "?,'";
							cComm4 += "0" + "',";

							cComm4 += FloatToString(cursor.getFloat(61),2) + ",";
							cComm4 += FloatToString(cursor.getFloat(62),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(63),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(64),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(65),3) + ",";

							cComm4 += FloatToString(cursor.getFloat(66),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(67),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(68),3) + ",";
							cComm4 += FloatToString(cursor.getFloat(69),3) + ",";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";

							cComm4 += "'0','0','',";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";

							cComm4 += FloatToString(0,3) + ",";
							cComm4 += "'',";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += "'',";

							cComm4 += "'0','',";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += "'0',";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += "'',";

							cComm4 += "'0','',";
							cComm4 += String.format(Locale.getDefault(),"%d",0) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += FloatToString(0,3) + ",";
							cComm4 += "?,";

							cComm4 += "'R','',";
							cComm4 += FloatToString(dTarifa,this.piDeciPre) + ",'',?,";
							cComm4 += FloatToString(cursor.getFloat(70),4) + ",";
							cComm4 += FloatToString(cursor.getFloat(71),4) + ",";
							cComm4 += FloatToString(pdTamU,6) + ",";

							cComm4 += FloatToString(pdTamC,6) + ",";
							cComm4 += FloatToString(dTarifa, 2); //fdPrAju
							cComm4 += ",'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',";

							cComm4 += "?,?,? , " + dPreEPorc + ", ?,0,'','0')";

							cCommand = cComm1 + cComm2 + cComm3 + cComm4;

							Object[] aValores = new Object[] {
									pcShPedido, pcShSerie, cArti, cTienePrese, cursor.getString(44), cDes,
									cursor.getString(11), cursor.getString(53),
									cursor.getString(21), lczzEnvAlmTav, cursor.getString(24), lczzEnvBasTav,
									cursor.getString(27), lczzEnvLogTav, cursor.getString(30), lczzEnvComTav,
									cursor.getString(33), lczzEnvCsmTav, cursor.getString(36), lczzEnvPesTav,
									cursor.getString(59), cSiEnvase, cursor.getString(60), cLinTrz, cFecU1,
									cTipoIva, cClaseART, cClaveAG, cPreERefe};

							db.execSQL(cCommand, aValores);
							// Raising iLinea lets the loop condition stop at 999 lines.
							iLinea += 1;
						}


					} // Si ya se grabo
				} while (cursor.moveToNext() &&  iLinea < 999  );
			} // Bucle por artículos
			cursor.close();
		}
		catch (Exception e) {
			Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Checks whether the article is in negotiation table piTabNego, trying in order the article
	 * with its presentation, the article with presentation 1000, division, family with subfamily,
	 * family, group, section, manufacturer and brand. The first match builds an 80-character key.
	 * A NegoExc row for "A" plus the key's first 79 characters, the padded code and the
	 * presentation turns the answer back to false.
	 */
	private boolean SiNegociado(String cArticulo, String cPress) {
		int iPress=0, iDivi=0, iFam=0,  iSubf=0, iGru=0, iMarca=0, iFab=0, iSecc=0 ; 
		boolean lArtNego=false, lExiste=false ; 
		try {
			iPress = StringToInteger(cPress);
			
			// Lee datos familia para buscar el articulo en articulos
			String cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + cPress;
			// The code is padded to 15 characters with MdShared.LPAD, the same form the NegoLin
			// and NegoExc queries use.
			Cursor rdr = db.rawQuery(cQuery,new String[]{MdShared.LPAD(cArticulo,15)});
			if (rdr.moveToFirst()) {
				do {
					lExiste = true;
					iDivi = rdr.getInt(2);
					iFam = rdr.getInt(0);
					iSubf = rdr.getInt(1);
					iGru = rdr.getInt(3);
					iMarca = rdr.getInt(5);
					iFab = rdr.getInt(4);
					iSecc= rdr.getInt(6);
				} while (rdr.moveToNext());
			}
			rdr.close();
			
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
			lExiste=false;
		}
		// An article not in the articles table, or a failed read, returns false.
		if (lExiste==true) {
			try {
				String cClaExc = MdShared.Repite(" ",80);
				int iNum=0 ;
				// Negociado x articulo presentacion
				String cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo,15) + "' AND NegoLin.fiNegPres = " + cPress ;
				iNum = ExecuteScalar(cQuery) ;
				if (iNum>0) {
					cClaExc = MdShared.LPAD(cArticulo,15) + String.format(Locale.getDefault(),"%04d",iPress) + MdShared.Repite(" ",61) ;
					lArtNego=true;
				}
				// Negociado x articulo 1000
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo,15) + "' AND NegoLin.fiNegPres = 1000" ;
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.LPAD(cArticulo,15)+ "1000" + MdShared.Repite(" ",61);
						lArtNego=true;
					}
				}
				// Negociado x división
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " +  String.format(Locale.getDefault(),"%d",iDivi);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",19) + String.format(Locale.getDefault(),"%03d",iDivi) + MdShared.Repite(" ",58);
						lArtNego=true;
					}
				}
				// Negociado x subfamilia
				if (!lArtNego) {
					// The key puts each level's code at a fixed offset; for example family 12 with
					// subfamily 3 gives 22 spaces, "0012", "003" and 51 spaces, 80 characters in
					// all.
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam) + " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(),"%d",iSubf);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) + String.format(Locale.getDefault(),"%03d",iSubf) + MdShared.Repite(" ",51);
						lArtNego=true;
					}
				}
				// Negociado x familia
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) + MdShared.Repite(" ",54);
						lArtNego=true;
					}
				}
				// Negociado x grupo
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(),"%d",iGru);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",29) + String.format(Locale.getDefault(),"%03d",iGru) + MdShared.Repite(" ",48);
						lArtNego=true;
					}
				}
				// Negociado x sección
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(),"%d",iSecc);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",32) + String.format(Locale.getDefault(),"%03d",iSecc) + MdShared.Repite(" ",45);
						lArtNego=true;
					}
				}
				// Negociado x fabricante
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(),"%d",iFab);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",35) + String.format(Locale.getDefault(),"%03d",iFab) + MdShared.Repite(" ",42);
						lArtNego=true;
					}
				}
				// Negociado x marca
				if (!lArtNego) {
					cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) + " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(),"%d",iMarca);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						cClaExc = MdShared.Repite(" ",38) + String.format(Locale.getDefault(),"%03d",iMarca) + MdShared.Repite(" ",39);
						lArtNego=true;
					}
				}
				
				if (lArtNego) {
					// Comprueba si hay excepcion para estos datos
					cQuery = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A" + cClaExc.substring(0, 79) + "' AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(cArticulo,15) + "' AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(),"%04d",iPress);
					iNum = ExecuteScalar(cQuery) ;
					if (iNum>0) {
						lArtNego = false ;
					}
				}
				return lArtNego ;
				
			} catch (Exception e) {
				Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show() ;
				return false ;
			}
		} else {
			return false ;
		}
	} 
	
	/**
	 * Sets pdTamU to the summed size, or 1 when it is 0 or less, and pdTamC to pdTamU divided by
	 * the multiple, or 1 when that result is 0 or less. The multiple is 1 when Multi is 0 or the
	 * type is "2", and type "2" forces both sizes to 1; for example a size of 12 with multiple 4
	 * gives 12 and 3.
	 */
	private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
		float dMulT, dCmoC;
		pdTamU = dSumTam;
		if (pdTamU <= 0) {
			pdTamU = 1;	
		}
		if (dMulti == 0  ||  cTipoArt.trim().equals("2")) {
			dMulT = 1;
		} else {
			dMulT = dMulti;	
		}
		dCmoC = dCsm/dMulT;
		pdTamC = pdTamU/dMulT;
		if (pdTamC <= 0) {
			pdTamC = 1;	
		}
		if (cTipoArt.trim().equals("2")) { 
			pdTamU = 1;
			pdTamC = 1;	
		}
	}

	/**
	 * Returns false, leaving oArtEnv unchanged or null, when the packaging article is missing or
	 * the read fails.
	 */
	private boolean leeArtEnv(String cCodigo, String cDE) {
		try {
			oArtEnv = gestorART.leeArtEnva(cCodigo,cDE);
			return oArtEnv != null;
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show() ;
            return false;
		}
	} 
	
	/**
	 * Clears the lot work table through gestorONE.Acerado and drops the lot record.
	 */
	private void Cancelar() {
		gestorONE.Acerado() ;
		oTmpONE = null;
	}

	/**
	 * Recomputes an amount already on the order and stores it in TmpFicha. With a blank article it
	 * sums the group through SumCanCriterio and keys the row by fiTmpFFam; otherwise it sums the
	 * article and presentation through SumCan. An existing row is updated only when the value
	 * changed, a new row takes MAX(fiTmpF_Ind) as its id, and the sum is returned.
	 */
	private float CantidadYA(String cFam, String cArt, int iPress) {
		float dYaCan, dYaCanAnt = 0 ;
		boolean lExiste=false ;
		int iUltimoID=0 ;
		String cQ, cComm1, cQuery;
		String cPress = String.format(Locale.getDefault(),"%03d",iPress);
		if (cArt.trim().equals("")) {
			dYaCan = gestorPEDLIN.SumCanCriterio(pcFichaCriterio.trim(), pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cFam);
			cQuery = "SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = " + cFam ;
			Cursor c = db.rawQuery(cQuery,null);
			if (c.moveToFirst()) {
				lExiste=true;
				dYaCanAnt = c.getFloat(0);
			}
			c.close(); 
			if (lExiste) {
				// Actualiza
				if (dYaCanAnt != dYaCan) {
					cQ = "UPDATE TmpFicha SET fdTmpFCan = "+ this.FloatToString(dYaCan,piDeciCan) + " WHERE fiTmpFFam = " + cFam + " and fcTmpFArt = '' ";
					db.execSQL(cQ);
				}
			} else {
				// Inserta
				cQuery = "SELECT MAX(fiTmpF_Ind) FROM TmpFicha";
				Cursor d = db.rawQuery(cQuery,null);
				if (d.moveToFirst()) {
					iUltimoID = d.getInt(0);
				}
				d.close(); 
				cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan, fiTmpFFam) VALUES ("
						+ String.format(Locale.getDefault(),"%d",iUltimoID) + ",'" + cArt + "',"
						+ String.format(Locale.getDefault(),"%03d",StringToInteger(cPress)) + ","
						+ FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + ","
						+ FloatToString(0,2) + "," + FloatToString(dYaCan,piDeciCan) + "," + StringToInteger(cFam) + ")";
				db.execSQL(cComm1);
			}

		} else {
			dYaCan = gestorPEDLIN.SumCan(pcShPedido,piShEjer,pcShSerie,piShCentro, StringToInteger(pcShEmisor),pdShNumero,cArt,cPress);
			cQuery = "SELECT fdTmpFCan FROM TmpFicha  WHERE  fcTmpFArt = ? AND fiTmpFPress = "	+ cPress;
			Cursor c = db.rawQuery(cQuery,new String[]{cArt});	
			if (c.moveToFirst()) {
				lExiste=true;
				dYaCanAnt = c.getFloat(0);
			}
			c.close(); 
			if (lExiste) {
				// Actualiza
				if (dYaCanAnt != dYaCan) {
					cQ = "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(dYaCan,piDeciCan)
							+ " WHERE  fcTmpFArt = ?"
							+ " AND fiTmpFPress = " + cPress; 
					db.execSQL(cQ, new Object[]{cArt});
				}
			} else {
				// Inserta
				cQuery = "SELECT MAX(fiTmpF_Ind) FROM TmpFicha";
				Cursor d = db.rawQuery(cQuery,null);
				if (d.moveToFirst()) {
					iUltimoID = d.getInt(0);
				}
				d.close();
				cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan, fiTmpFFam) VALUES ("
						+ String.format(Locale.getDefault(),"%d",iUltimoID) + ","
						+ "?,"
						+ String.format(Locale.getDefault(),"%03d",StringToInteger(cPress)) + ","
						+ FloatToString(0,2) + ","
						+ FloatToString(0,2) + ","
						+ FloatToString(0,2) + ","
						+ FloatToString(0,2) + ","
						+ FloatToString(0,2) + ","
						+ FloatToString(dYaCan,piDeciCan) + ","
						+ StringToInteger(cFam) + ")";
				db.execSQL(cComm1, new Object[]{cArt});
			}
		}
		return dYaCan;
	}
	
	/**
	 * Skips "***" lines; with an empty pcShPedido the stock goes through gestorALMAWW, otherwise
	 * through gestorALMA.
	 */
	private void ActuExistencias(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes) {
		if (!cArti.trim().equals("***")) {
			if (pcShPedido.trim().equals("")) {
				gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(),oArticulo.getPrese(),pcDos,dCan,iUnd,cRecu,dCanAntes,dUndAntes,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan());
			} else {
				gestorALMA.ActuAlmacen(oArticulo.getCodigo(),oArticulo.getPrese(),pcDos,dCan,iUnd,cRecu,dCanAntes,dUndAntes,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan());
			}
		}
	}


	/**
	 * Same routing as ActuExistencias, for the stock of a single lot.
	 */
	private void ActuExiUnLoteTRZ(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes, String cLote, String cFcad, String cFCon, String cFEnv, String cFab) {
		if (!cArti.trim().equals("***")) {
			if (pcShPedido.trim().equals("")) {
				gestorALMAWWTRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,dCan,iUnd,0,cRecu,dCanAntes,dUndAntes,0,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan(),"0") ;
			} else {
				gestorALMATRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,dCan,iUnd,0,cRecu,dCanAntes,dUndAntes,0,oPedidosCab.getTipoDoc(),cRecuAntes,oGeneral.getDeciCan(),"0") ;
			}
			
		}
	}

    //----------------------------------------
    // Lee los Parametros guardados en el Shared
    //----------------------------------------
    private boolean LeeParamShared() {
        // Reads the spinner position from the "ficha" preferences, keeping only 0 or 1, then the
        // article order and colour options from "parametros". It returns false only on an
        // exception, which makes onCreateView load the sheet directly.
        try {
            SharedPreferences prefeInd;
            prefeInd = getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
            piSSpOrden = prefeInd.getInt("spOrden", 0);
            if (piSSpOrden>1) piSSpOrden=0;

            boolean lRes = true;

            //Lee parametros de Configuracion
            SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
            plOrdenArtiDes = prefe.getBoolean("desFich", false);
            plOrdenArtiCod = prefe.getBoolean("codFich", true);
            plOrdenArtiFam = prefe.getBoolean("famFich", false);
            plAmarillo = prefe.getBoolean("fichaColor", true);
            if (!plOrdenArtiDes && !plOrdenArtiCod && !plOrdenArtiFam) {
                plOrdenArtiCod = true;
            }
            return lRes;
        } catch (Exception e) {
            return false;
        }
    }

    //----------------------------------------
    // Guarda los Parametros en el Shared
    //----------------------------------------
    private void GrabaParamShared() {
        // Saves the spinner position synchronously; errors are ignored.
        try {
            SharedPreferences prefeInd;
            prefeInd = getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
            prefeInd.edit().putInt("spOrden",spOrdena.getSelectedItemPosition())
                    .commit();
        } catch (Exception e) {
        }
    }


    /**
     * Checks whether the order already has a regular line (fcTeleventa "0") for oArticulo; an
     * empty order code searches lines with an empty fcPed. When found, plArtRepe is set and either
     * a plain notice (licence "CHC" with a provider) or a yes/no question follows, whose answer
     * may clear plArtRepe again.
     */
    private void ComprobarArt(String cPedidos) {
        Cursor c;
        String cQuery;
        String[] args;

        if (!cPedidos.equals("")) {
            cQuery = "SELECT  fcPed, fcArticulo, fiPress " +
                    "FROM PEDIDOSLIN " +
                    "WHERE fcPed = ? " +
                    "AND fcArticulo = ? " +
                    "AND fiPress = " + oArticulo.getPrese() + " " +
                    "AND fcTeleventa = '0'";
            args = new String[]{cPedidos, oArticulo.getCodigo()};
        } else {
            cQuery = "SELECT  fcPed, fcArticulo, fiPress " +
                    "FROM PEDIDOSLIN " +
                    "WHERE fcPed = '' " +
                    "AND fcArticulo = ? " +
                    "AND fiPress = " + oArticulo.getPrese() + " " +
                    "AND fcTeleventa = '0'";
            args = new String[]{oArticulo.getCodigo()};
        }

        c = db.rawQuery(cQuery, args);

        if (c.moveToFirst()) {
            plArtRepe = true;
            plYaAvisoArt = true;
            if (pcShLicencia.trim().equals("CHC") && !pcProvNota.trim().equals("")) {
                AvisoChulo("", "Articulo ya en documento", "");
                plArtRepe = true;
            } else {
                DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?", true);
            }
        } else {
            plArtRepe = false;
        }
        c.close();
    }

    /**
     * Message dialog that, with lYesNo, blocks in a nested Looper.loop() until a button sends a
     * message to handler, whose callback throws to end the loop. No keeps plArtRepe set; Si clears
     * it only while plYaAvisoArt is armed, and a press while it is not armed arms it again without
     * closing.
     */
    public void DialogoAvisoArt(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        try {
            if (customDialog2 != null) customDialog2.dismiss();

            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);

            //titulo
            TextView tvTitu = (TextView) customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            //mensaje
            TextView tvMensa = (TextView) customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            //mensaje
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

            Button btNo = (Button) customDialog2.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plArtRepe = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();

                }
            });

            Button btSi = (Button) customDialog2.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (plYaAvisoArt) { //Solo cierra si el aviso sigue activo
                        plYaAvisoArt = false;
                        plArtRepe = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    } else {
                        plYaAvisoArt = true;
                    }
                }
            });



            Button btAcep = (Button) customDialog2.findViewById(R.id.btAceptar);
            btAcep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog2.dismiss();
                }
            });



            customDialog2.show();
            if (lYesNo) {
                try {
                    Looper.loop();
                } catch (java.lang.RuntimeException ex) {
                    customDialog2.dismiss();
                }
            }
        } catch (Exception ex) {
            customDialog2.dismiss();
        }
    }


    /**
     * Clears the tap guard, removes a line copied from history for this tap, finds the group row
     * of the line's criterio code, reopens that group and clears TmpONE.
     */
    public void NoRepeArt() {
        plYapulsado = false; //Reseteo

        String pcFam2 = "";
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();

        if (plAltaLinea) {
            AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
        }
        pcFam = String.valueOf(oPedidosLin.getFam());

        if (pcFichaCriterio.trim().equals("0")) {pcFam = String.valueOf(oPedidosLin.getDiv());}
        if (pcFichaCriterio.trim().equals("1")) {pcFam = String.valueOf(oPedidosLin.getFam());}
        if (pcFichaCriterio.trim().equals("2")) {pcFam = String.valueOf(oPedidosLin.getGru());}
        if (pcFichaCriterio.trim().equals("3")) {pcFam = String.valueOf(oPedidosLin.getSecc());}
        if (pcFichaCriterio.trim().equals("4")) {pcFam = String.valueOf(oPedidosLin.getFab());}
        if (pcFichaCriterio.trim().equals("5")) {pcFam = String.valueOf(oPedidosLin.getMar());}



        for (int i = 0; i < tabLinFija.getChildCount(); i++) {
            View row = tabLinFija.getChildAt(i);
            String lcFilaPulsada = row.getTag().toString();
			ViewGroup vg3 = (ViewGroup) row;
            //Ahora buscar la familia de la linea
            for (int ic = 0; ic < vg3.getChildCount(); ic++) {
                TextView txtCell = (TextView) vg3.getChildAt(ic);
                if (ic == 0) {
                    pcFam2 = txtCell.getText().toString();
                    break;
                }
            }
            if (pcFam.equals(pcFam2)) {
                pcFilaPulsada = lcFilaPulsada;
                break;
            }
        }

        PintarVista(pcFam, 2, 1);
        Cancelar();
    }


    /**
     * Opens a new-line dialog for the article cCod and presentation iPress chosen from the notices
     * list or the notification screen. It applies the same three checks as DialogoLin and, when
     * character 0 of the agent's VAR is "1", flags the article as not sold if the client has no
     * history of it. Any earlier line dialog is dismissed and the dialog gets record 1 of TmpONE.
     */
    private void DialogoLin2(String cSRCD, String cModi, int iLin, int iSubl, String cCod, int iPress){
        //cModi =0 si es una linea nueva, 1=Si vengo a modificar una existente

        String cTienePrese="0";
        String cNoVendido="0";
        String cQuery;
        int iNumCount;
        boolean lContinua=true;
        Cursor rdr4;



        oArticulo = gestorART.leeArt(cCod, String.valueOf(iPress), true);

        if (oArticulo.getSituacion()==0){
            AvisoYN(oArticulo.getDes(),"Articulo INACTIVO ¿Desea continuar?", getActivity());
            if (!plResul){ lContinua=false;}
        }

        // A client with an empty CIF cannot take lines, unless its TipoCli is 9.
        if (oCliente.getCif().equals("") && oCliente.getTipoCli()!=9  ){
            AvisoChulo("","Cliente sin cif","");
            lContinua=false;
        }

        // No se continua si hay una recarga sin finalizar
        // ------------------------------------------------------------
        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }

        if (lContinua) {
            //Comprobar si el articulo es no vendido
            if (oAgente.getVAR().substring(0, 1).trim().equals("1")) {
                if (pcProvNota.trim().equals("")) {
                    cQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli" +
                            " WHERE EstCli.fcEstCli = ? " +
                            "AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE()) + " " +
                            "AND EstCli.fcEstArt = ? " +
                            "AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());

                    rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    // A COUNT query always returns one row, so moveToFirst needs no check here.
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) {
                        cNoVendido = "1";
                    }
                } else {
                    // Con nota de proveedor se consulta NESTCLI
                    // ------------------------------------------------------------
                    cQuery = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI" +
                            " WHERE NESTCLI.fcNEstCli = ? " +
                            "AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE()) + " " +
                            "AND NESTCLI.fcNEstArt = ? " +
                            "AND NESTCLI.fiNEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) {
                        cNoVendido = "1";
                    }
                }
            }

            String cPromInt;

            oReserva = gestorART.DatosReserva(pcCli,piDE,oArticulo.getCodigo(),oArticulo.getPrese());//Reserva del articulo


            if (ArtiDialogo != null) {
                ArtiDialogo.dismiss();
                ArtiDialogo=null;
            }
            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia=false;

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
            cPromInt = oCliente.getPromInt();

            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva; //Reserva del articulo
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese()); //Provision del articulo

            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.plPedImp=false;

            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }

            ArtiDialogo.pcClasesCLI = pcClasesCLI;

            //Leemos la tabla TMPONE --> Registro 1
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


            ArtiDialogo.piDeciCan=oGeneral.getDeciCan(); //Decimales de la cantidad
            ArtiDialogo.piDeciDto=oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre=oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV=oGeneral.getDeciPV();

            ArtiDialogo.pcCliPromInt = cPromInt;
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun = oGeneral.getFun(); //Funcionalidad de la licencia
            ArtiDialogo.pcUsuFUN = oAgente.getFUN(); //Funcionalidad del Usuario
            ArtiDialogo.pcUsuVAR = oAgente.getVAR(); //Variables del Usuario
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS(); //Variables web service agente
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt =  (oAgente.getNomArt());
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari(); //Tarifa del pedido
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases(); //	Envases
            ArtiDialogo.plHayImg = plHayImg; // Icono imagenes en articulo
            ArtiDialogo.pcTipoPV =   oPedidosCab.getTipoPV(); //Tipo PV del pedido
            ArtiDialogo.pcPV =   oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR =   oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR =   oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = cTienePrese;
            ArtiDialogo.pcGesCAM =   oAgente.getCAM();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;
            ArtiDialogo.pcTarifaMin =  oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto =  oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido =  cNoVendido;
            ArtiDialogo.plFicha=true;
            ArtiDialogo.pcShEmpresa =  pcShEmpresa;
            ArtiDialogo.pcshDelegacion =  pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
            ArtiDialogo.pcExclusivo =  "0";


            // A new line starts with no previous values, both in the fragment and in the dialog.
            if (!cModi.trim().equals("1")) {
                ArtiDialogo.pcModi = "0";
                piUndAntes=0;
                pdCanAntes=0;
                pdPreAntes=0;
                pdDtoAntes=0;
                pcRecuAntes="";

                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes=0;
                ArtiDialogo.pdCanAntes=0;
                ArtiDialogo.pdPreAntes=0;
                ArtiDialogo.pdDtoAntes=0;
                ArtiDialogo.pcRecuAntes="";

            }

            ArtiDialogo.show(getFragmentManager(), "");
        }else {
            Cancelar();
        }
    }

    /**
     * Shows a yes/no alert and blocks in a nested Looper.loop() until a button or cancel sends a
     * message to the local handler, whose callback throws to end the loop. Cancel counts as no,
     * and the answer stays in plResul; a NumberFormatException while building the alert returns
     * true.
     */
    public boolean AvisoYN(String title,String message, Context c) {
        try {
            // Local handler: breaks the modal Looper.loop() below once a button is pressed
            Handler handler = new Handler(new Handler.Callback() {

                public boolean handleMessage(Message msg) {

                    throw new RuntimeException();
                }

            });
            AlertDialog.Builder alert_ok_cancel = new AlertDialog.Builder(c);
            alert_ok_cancel.setTitle(title);
            alert_ok_cancel.setMessage(message);
            alert_ok_cancel.setPositiveButton("SI",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert_ok_cancel.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert_ok_cancel.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert_ok_cancel.show();
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
            return (plResul);
        } catch (NumberFormatException e1) {
            return (true);
        }

    }



    /**
     * Keeps one TmpImTrz row per article and presentation of the order. A new article gets an
     * order number one above the highest one read before it was found, and an id of MAX(fiImT_Ind)
     * plus 1; for example with orders 1 and 2 already stored, the new article gets 3. An article
     * already present adds nothing.
     */
    private void GrabaOrdenImp(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cArticulo, int iPress) {
        String cQuery, cCommand1, cCommand2, cCommand;
        int id, iOrden;
        boolean lYa;

        iOrden = 0;
        id = 0;
        lYa = false;

        try {

            cQuery = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM TmpImTrz WHERE TmpImTrz.fcImTPedido = ? AND TmpImTrz.fiImTEje = " + String.format(Locale.getDefault(), "%04d", iEje) + " AND TmpImTrz.fcImTSerie = ? AND TmpImTrz.fiImTCentro = " + String.format(Locale.getDefault(), "%d", iCen) + " AND TmpImTrz.fiImTTermi = " + String.format(Locale.getDefault(), "%02d", iTer) + " AND TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".");
            Cursor c = db.rawQuery(cQuery, new String[]{String.valueOf(cPedido), String.valueOf(cSer)});
            if (c.moveToFirst()) {
                do {
                    if (c.getString(1).trim().equals(cArticulo.trim()) && (c.getInt(2) == iPress)) {
                        lYa = true;
                    }

                    if (lYa == false) {
                        if (c.getInt(0) > iOrden) {
                            iOrden = c.getInt(0);
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();

            if (lYa == false) {
                iOrden = iOrden + 1;
                cQuery = "SELECT MAX(fiImT_Ind) FROM TmpImTrz";
                c = db.rawQuery(cQuery, null);

                if (c.moveToFirst()) {
                    id = c.getInt(0);
                }
                id = id + 1;
                c.close();

                cCommand1 = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES (";
                cCommand2 = String.format(Locale.getDefault(), "%d", id) + ",?," + String.format(Locale.getDefault(), "%04d", iEje) + ",?," + String.format(Locale.getDefault(), "%d", iCen) + "," + String.format(Locale.getDefault(), "%d", iTer) + "," + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") + ",?," + String.format(Locale.getDefault(), "%03d", iPress) + "," + String.format(Locale.getDefault(), "%d", iOrden) + ")";
                cCommand = cCommand1 + cCommand2;
                db.execSQL(cCommand, new Object[]{String.valueOf(cPedido), String.valueOf(cSer), String.valueOf(cArticulo)});

            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when some traced article on a recharge line has lot quantities, over lots with
     * a non-blank code, that do not add up to the line's quantity; for example a line of 10 with
     * lots of 6 and 3 sums to 9. A read error also returns true after showing a message.
     */
    private boolean RecargasNOPreparadas() {
        boolean lRes = false;
        String cQuery, cLoteLeido, cObliTRZ = "";
        int iRecarga, iLin;
        float dCantiSuma, dCantiTot;
        try {
            cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
            Cursor rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
                do {
                    iRecarga = rdr2.getInt(6);

                    if (rdr2.getString(7).trim().equals("1")) {
                        cObliTRZ = "";
                        cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                        Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(rdr2.getString(0))});
                        if (rdr.moveToFirst()) {
                            do {
                                cObliTRZ = rdr.getString(0);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                        if (cObliTRZ.trim().equals("")) {
                            cObliTRZ = oGeneral.getTrzObli();
                        }

                        dCantiTot = rdr2.getFloat(2);
                        iLin = rdr2.getInt(4);
                        dCantiSuma = 0;

                        cQuery = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", iLin);
                        Cursor rdr1 = db.rawQuery(cQuery, null);
                        if (rdr1.moveToFirst()) {
                            do {
                                cLoteLeido = rdr1.getString(5);

                                if (!cLoteLeido.trim().equals("")) {
                                    dCantiSuma = dCantiSuma + rdr1.getFloat(4);
                                }
                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();

                        if (dCantiSuma != dCantiTot) {
                            lRes = true;
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();

        } catch (Exception e) {
            lRes = true;
            AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), getActivity());
        }
        return (lRes);
    }

    /**
     * Returns the intent to the hosting activity as RESULT_OK and finishes it.
     */
    private void Finaliza(Intent intent) {
        Intent returnIntent;
        returnIntent = intent;
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }
    /**
     * Returns false unless the WS preference is on and the general row reports a GRE distributor;
     * then it returns true when the trimmed WS string is longer than 5 characters and any of its
     * characters 1 to 3 is "1".
     */
    private boolean TieneNotifica() {
        boolean lRes=false;
        if (!plTieneWS || !gestorGEN.DistribuidorGRE())
            return(lRes);

        if (pcWSAgente==null) pcWSAgente="";
        if (pcWSAgente.trim().length()>5) {
            if (pcWSAgente.trim().substring(1, 2).equals("1"))
                lRes = true;
            if (pcWSAgente.trim().substring(2, 3).equals("1"))
                lRes = true;
            if (pcWSAgente.trim().substring(3, 4).equals("1"))
                lRes = true;
        }
        return(lRes);
    }

    /**
     * Message dialog: with lYesNo false only Accept shows and the call returns at once. With
     * lYesNo true it creates handler, shows Si and No, and blocks in a nested Looper.loop() until
     * a button sends a message whose callback throws; the key listeners on Si and No consume every
     * key event.
     */
    public void DialogoReservas(String cTitu,String cMensaje, String cMensaje2,boolean lYesNo) {
        if (ReservasDialgo != null) {
            ReservasDialgo.dismiss();
        }
        try    {
            if(lYesNo==true){
                handler = new Handler(new Handler.Callback() {

                    public boolean handleMessage(Message msg) {

                        throw new RuntimeException();
                    }

                });
            }

            ReservasDialgo= new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ReservasDialgo.setCancelable(false);
            ReservasDialgo.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView) ReservasDialgo.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = (TextView) ReservasDialgo.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = (TextView) ReservasDialgo.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN	=(LinearLayout) ReservasDialgo.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep	=(LinearLayout) ReservasDialgo.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            if (lYesNo==false)	{
                //Sale Aceptar
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            }else{
                //Salen Si y No
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            ((Button) ReservasDialgo.findViewById(R.id.btNo)).setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                    return true;
                }
            });
            ((Button) ReservasDialgo.findViewById(R.id.btSi)).setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                    return true;
                }
            });

            ((Button) ReservasDialgo.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try    {
                        plResul=false;
                        handler.sendMessage(handler.obtainMessage());
                        ReservasDialgo.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(view.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            ((Button) ReservasDialgo.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try    {
                        plResul=true;
                        handler.sendMessage(handler.obtainMessage());
                        ReservasDialgo.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(view.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            ((Button) ReservasDialgo.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ReservasDialgo.dismiss();
                }
            });
            ReservasDialgo.show();
            if(lYesNo){
                try {
                    Looper.loop();
                } catch(RuntimeException e2)
                {
                    ReservasDialgo.dismiss();
                }
            }
        } catch (Exception e) {
            ReservasDialgo.dismiss();
        }

    }

}
