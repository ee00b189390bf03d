package jalvolix.app;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;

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
import jalvolix.beans.General;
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
 */
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private final static int Estadisticas = 1;
    private final static int Filtrado = 2;
    private final static int Condiciones = 3;
    /**
     * These order fields are static, so they are shared by all instances and outlive any single
     * fragment.
     */
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private static String pcModi;
    private static float pdTamC;
    private static float pdTamU;

    private final static int piNumColum = 26;
    private static int piSize = 0;

    private static String pcShEmpresa;
    private static String pcShURL;
    private static String pcshDelegacion;
    private static String pcShLicencia;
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
    private String pcClasesCLI, pcClasesART;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAlmacenTRZ gestorALMATRZ;
    ArtiDialogFragment ArtiDialogo;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private Cliente oCliente;
    private Agente oAgente;
    private General oGeneral;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private Articulo oReserva;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private ArtiDat oArtiDat;
    private TmpONE oTmpONE;
    private TabRenta oTabRenta;
    private Residuos oResiduos;
    private int piXXOrden, piXXRuta, piDeciCan, piDeciPre, piDeciDto, piTabNego;
    private int piPantawidth, piPantaheight, piTivCli, piDE;
    private float pfPantaDensity;
    private Button btCancelar, btnEstad, btnSinConsum;
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private ArtListAdapter adapter;
    private Menu myMenu;
    private Dialog customDialog = null;
    private Dialog customDialog2 = null;
    private Dialog customDialog3 = null;
    private Dialog ReservasDialgo = null;
    private Handler handler = null;
    private String pcCliEnvio;
    private String pcCli;
    private TextView recyclableTextView;
    private String pcArt;
    private String pcPress, pcDos;
    private String pcFilaPulsada;
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;
    private String pcTipoTRZ;

    private boolean plFichaModifica;
    private boolean plAltaLinea;
    private boolean plHayImg;
    ArrayList<EEOportunidades> Lista_OP;
    ArrayList<EEOportunidades> Lista_NT;
    ArrayList<EEOportunidades> Lista_DN;


    private int[] tabLinFijaWidths = {30, 7};
    private int[] scrollableColumnWidths = {30, 7};
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    /**
     * pcDDMM, pcAC and pcACcad have the same fixed length of 36 entries, all starting empty.
     */
    private final String[] pcDDMM = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    private final String[] pcAC = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    private final String[] pcACcad = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    private String pcOrden = "";
    private String pcFiltro = "";
    private boolean plshServicioGPS = false;
    private boolean plSumaAuto = false;

    String pcRecuAntes;
    float pdPreAntes, pdCanAntes, pdDtoAntes;
    int piUndAntes, piSSpOrden;
    /**
     * The order of these labels matters, because a spinner position maps to the entry at that
     * index.
     */
    private final String[] Orden = {"Codigo", "Descripcion", "Division", "Familia/SubFamilia", "Grupo", "Seccion", "Fabricante", "Marca"};
    private final ArrayList<String> ArrOrden = new ArrayList<>();
    private ArrayAdapter<String> OrdenAdapter;
    Spinner spOrdena;
    public TextView tvOrdena;
    TableLayout tabLinFija, tabCabFija, tabLinScroll, tabCabScroll;
    private LinearLayout lyPie;

    int piNumFila = 1;
    private int piMaxCeldas = 350;
    private boolean plSiDialog = true;
    private boolean plYaAviso = false;

    private boolean plResul = false;
    private boolean plCerrar = false;

    private boolean plArtRepe = false;
    private boolean plYaAvisoArt = false;
    private boolean plNoNego = false;
    /**
     * These lists are final, so their contents can change but the references never do.
     */
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private final ArrayList<Articulo> lista_art = new ArrayList<>();
    private Objetivos objetivos;

    private String pcProvNota;
    private boolean plNotaE = false;

    public ServicioGPS ServGPS;

    private String pcWSAgente;
    private boolean plTieneWS;
    /**
     * Defaults to false and is set to true only by the activity result handler above.
     */
    private boolean plContinuaWS = false;

    public DialogoAcotaFicha.Acotaciones myListener;

    /*
        LISTENERS
     */

    ActivityResultLauncher<Intent> ReturnNoti = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Any other result code, including a cancel, leaves the fragment state
                    // unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        String cArt, cPress, cAgProm;
                        int iLoteProm;
                        // Each of these extras must be present, because each value is read through
                        // toString or parseInt without a check.
                        cArt = data.getExtras().get("cCodigo").toString();
                        cPress = data.getExtras().get("iPres").toString();
                        // iLoteProm must be an integer string, or parseInt throws
                        // NumberFormatException.
                        iLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                        cAgProm = data.getExtras().get("cAgruProm").toString();

                        // Replaces all three lists on every OK result. The size checks below need
                        // Lista_OP and Lista_DN to be non-null.
                        Lista_OP = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_noti");
                        Lista_NT = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_NT");
                        Lista_DN = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_DN");


                        // Reset first so a value from an earlier result never carries over. Only
                        // Lista_OP or Lista_DN being non-empty turns it on; Lista_NT has no
                        // effect.
                        plContinuaWS = false;

                        if (Lista_OP.size() > 0 || Lista_DN.size() > 0)
                            plContinuaWS = true;

                        // Trimming makes a blank grouping count as no grouping. With no grouping
                        // and lot 0, the line dialog opens for the returned article, and cPress
                        // must parse as an int.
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
     * Copies the order keys into static fields as well as into the fragment's arguments, so every
     * FrmFicha instance sees the values from the most recent call. When arguments is null, the
     * previous values stay in place. A missing key reads as null for strings and 0 for the int and
     * float keys.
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

}
