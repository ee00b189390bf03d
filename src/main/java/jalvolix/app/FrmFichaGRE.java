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

public class FrmFichaGRE extends Fragment  implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private LinearLayout lyPie;
    public ServicioGPS ServGPS;
    private ObservableScrollView sc1 = null ;
    private ObservableScrollView sc2 = null ;
    private Dialog customDialog = null;
    private Dialog customDialog3 = null;
    private Dialog ReservasDialgo = null;
    private int[] tabLinFijaWidths = {30, 7};
    private int[] scrollableColumnWidths = {30, 7};
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    private static final int piNumColum = 26;
    private final String[] pcDDMM = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","","","","","","","","","","","","","",""};
    private final String[] pcAC = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","","","","","","","","","","","","","",""};
    private final String[] pcACcad = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","","","","","","","","","","","","","","",""};
    String pcPrimeraFamilia;
    private Objetivos objetivos;
    private final String[] Orden={"Codigo","Descripcion"};
    private final ArrayList<String> ArrOrden = new ArrayList<String>();
    private Agente    oAgente;
    private String pcOrden="";
    private String pcFiltro="";
    private boolean plshServicioGPS =false;
    private boolean plSumaAuto=false;
    // Pestañas
    private static final int Estadisticas = 1;
    private static final int Condiciones  = 2;
    boolean plOcultarArticulos = true;

    private String pcProvNota;
    boolean plFichaModifica;
    boolean plAmarillo;
    float pdPreAntes;
    float pdDtoAntes;
    float pdCanAntes;
    String pcRecuAntes;
    int piUndAntes;

    public DialogoAcotaFicha.Acotaciones myListener;
    private boolean plTieneWS ;
    private String pcWSAgente;
    private int  piTabNego  =0;
    private General oGeneral;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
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
    private ArtiDat                    oArtiDat;
    private Residuos                   oResiduos;
    private Articulo                   oArticulo;
    private Articulo                   oArtEnv;
    private Articulo                   oReserva;
    private TmpONE                     oTmpONE;
    private Cliente                    oCliente;
    private PedidosCab                 oPedidosCab;
    private PedidosLin                 oPedidosLin;
    private TabRenta                   oTabRenta;
    private ArtListAdapter             adapter;
    private ArrayAdapter<String>       OrdenAdapter;
    ArtiDialogFragment                 ArtiDialogo;
    ArrayList<EEOportunidades>         Lista_NT;
    ArrayList<EEOportunidades>         Lista_DN;
    ArrayList<EEOportunidades>         Lista_OP;

    /*Variables de entdaa*/
    private static String pcShEmisor;
    private static int    piShCentro;
    private static int    piShEjer;
    private static String pcShSerie;
    private static String pcShPedido;
    private static float  pdShNumero;
    private static String pcModi;
    private static String pcShEmpresa;
    private static String pcshDelegacion;

    private static String pcShLicencia;
    private static String pcShURL;
    private static String pcFichaCriterio;


    private static String pcFichaCriterioTxt;

    private String   pcArt;
    private int      piDE;
    private String   pcDos;
    private String   pcClasesART;
    private String   pcClasesCLI;
    private String   pcFam;
    int              piSSpOrden;
    private int      piXXOrden;
    private int    piXXRuta;
    private boolean  plOrdenArtiCod;

    private String   pcPress;
    private int      piTivCli;
    private int      piDeciPre;
    private int      piDeciDto;
    private int      piDeciCan;
    private String   pcCli;
    private String   pcCliEnvio;
    private boolean  plAltaLinea;
    boolean          plNoNego=false;
    private boolean  plOrdenArtiFam;
    private boolean  plOrdenArtiDes;
    private String   pcTipoTRZ;
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;
    private boolean  plDesFicha;
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<Objetivos>();
    private final ArrayList<Articulo> lista_art = new ArrayList<Articulo>();
    private float pfPantaDensity;
    private int piPantaheight;
    private int piPantawidth;
    private static float pdTamC;
    private static float pdTamU;
    private Menu myMenu;
    private Button btCancelar;
    private Button btnEstad;
    private Button btnSinConsum;

    TableLayout  tabLinFija  ;
    TableLayout  tabLinScroll ;
    TableLayout  tabCabFija  ;
    TableLayout  tabCabScroll ;
    int piNumFila=  1;
    int piSize=0;
    private int      piMaxCeldas= 350;

    boolean plYapulsado=false;
    boolean plYaAviso=false;
    boolean plResul=false;
    boolean plCerrar=false;
    boolean plArtRepe=false;
    boolean plYaAvisoArt=false;

    private boolean plHayImg;

    private Handler handler = null;

    private TextView recyclableTextView;
    private Dialog customDialog2 = null;


    private String pcFilaPulsada;

    private TableRow.LayoutParams wrapWrapTableRowParams;
    private boolean plNotaE=false;
    private boolean plContinuaWS=false;

    public TextView tvOrdena;
    Spinner spOrdena;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment reaches the
     * CREATED state, which AndroidX requires; registering later throws.
     */
    ActivityResultLauncher<Intent> ReturnNoti = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    // There are no request codes
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // Only RESULT_OK is handled, and it expects the extras cCodigo, iPres,
                        // iLoteProm and cAgruProm to be present; a missing one fails on the
                        // toString call.
                        String cArt = data.getExtras().get("cCodigo").toString();
                        String cPress = data.getExtras().get("iPres").toString();
                        // iLoteProm and iPres arrive as extras but are parsed back as int, so a
                        // non-numeric value throws NumberFormatException here or at the
                        // DialogoLin2 call.
                        int    iLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                        String cAgProm= data.getExtras().get("cAgruProm").toString();
                        Lista_OP = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_noti");
                        Lista_NT = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_NT");
                        Lista_DN = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_DN");

                        // Reset first so a previous result cannot leave the flag set. It turns
                        // true when Lista_OP or Lista_DN has entries; Lista_NT does not count.
                        // Both lists must be non-null.
                        plContinuaWS=false;
                        if(Lista_OP.size()>0 || Lista_DN.size() >0 ){
                            plContinuaWS=true;
                        }
                        // With no promotion lot and no grouping, the chosen article and
                        // presentation go straight to the line dialog with empty texts and zero
                        // values.
                        if(cAgProm.trim().equals("") && iLoteProm ==0) {
                            DialogoLin2("", "", 0, 0, cArt, Integer.parseInt(cPress));
                        }else{
                            // A non-zero lot is checked before the grouping. Both branches pass
                            // the same two extras to Finaliza, so the lot or the grouping,
                            // whichever is set, travels back with the other.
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
        // The shown code never reads iTarticomposicion.
        FrmFichaGRE fragment = new FrmFichaGRE();
        // With null arguments the static order fields keep whatever the previous call left, and
        // the fragment gets no arguments Bundle.
        if(arguments!= null){
            fragment.setArguments( arguments );
            // These are static fields, so every instance of this fragment shares them, and the
            // most recent newInstance call overwrites the values of any earlier instance.
            pcShPedido = arguments.getString("pedido");
            piShEjer   = arguments.getInt("ejercicio");
            pcShSerie = arguments.getString("serie");
            piShCentro = arguments.getInt("centro");
            pcShEmisor = arguments.getString("emisor");
            // getFloat and getInt return 0 when the key is absent, so a missing number, exercise
            // or centre reads as 0 rather than failing.
            pdShNumero = arguments.getFloat("numero");
            pcModi     = arguments.getString("Modifica");
            pcFichaCriterio =arguments.getString("orden");
            // The "orden" key must be present. getString returns null for a missing key, and trim
            // would then throw. Surrounding spaces are ignored, so " 3 " selects Seccion.
            if( pcFichaCriterio.trim().equals("0")){
                // Codes 0 to 5 map to Division, Familia, Grupo, Seccion, Fabricante and Marca. Any
                // other code leaves pcFichaCriterioTxt unchanged, so it keeps the text set by an
                // earlier call, or null if no call matched yet.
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

}
