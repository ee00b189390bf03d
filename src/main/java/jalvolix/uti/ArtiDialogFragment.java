package jalvolix.uti;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.adapters.ComboAdapter;
import jalvolix.adapters.CustomSeekBar;
import jalvolix.adapters.IncilinAdapter;
import jalvolix.adapters.ListViewPromAdapter;
import jalvolix.adapters.PlantillaPromAdapter;
import jalvolix.bbdd.GestorAlbCirLin;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.bbdd.GestorRenta;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Agente;
import jalvolix.beans.AlmaWW;
import jalvolix.beans.AlmaWWTRZ;
import jalvolix.beans.Almacen;
import jalvolix.beans.AlmacenTRZ;
import jalvolix.beans.ArtiDat;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.Ofertas;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PlantillaProm;
import jalvolix.beans.ProgressItem;
import jalvolix.beans.PromExt;
import jalvolix.beans.PromoDirRefes;
import jalvolix.beans.TabRenta;
import jalvolix.beans.TmpONE;

/**
 * This dialog fragment also acts as the submit listener for DialogoTRZ, DialogoTexto, DialogoEAN
 * and DialogoPrevi, so results from those dialogs come back into it.
 */
public class ArtiDialogFragment extends DialogFragment implements  DialogoTRZ.onSubmitListener , DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    /**
     * This is the callback through which the dialog hands back codArtVolver, a PedidosLin and the
     * two flags plNuevaCanVolver and plNuevaCanDos.
     */
    public static interface onSubmitListener {
        public void setOnSubmitListener(String codArtVolver, PedidosLin oPedidosLin, boolean plNuevaCanVolver, boolean plNuevaCanDos);
    }

    DialogoEAN EANDialogo;
    private ArrayAdapter<String> MotivoAdapter;
    DialogoPrevi PREVIDialogo;
    public ServicioGPS ServGPS;
    DialogoTRZ TRZDialogo;
    ComboAdapter adap;
    private IncilinAdapter adapInc;
    private ListViewPromAdapter adapterLV;
    PlantillaPromAdapter adapterPtr;
    ListViewPromAdapter adapterprom;
    Button btAceptar;
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btnAceptar;
    private Button btnCancelar;
    private Button btnCoe;
    private Button btnDto;
    private Button btnEstad;
    private Button btnImg;
    private Button btnInfo;
    private Button btnMenos;
    private Button btnOK;
    private Button btnOfe;
    private Button btnOkDialogo;
    private Button btnPlus;
    private Button btnPrE;
    private Button btnPrecio;
    private Button btnProm;
    private Button btnResPes;
    private Button btnTRZ;
    private Button btnTexto;
    private Button btncoma;
    private Button btnmenos;
    private Button btnretro;
    private Button btnsig;
    private CheckBox chkCoe;
    private CheckBox chkOfe;
    private CheckBox chkPre;
    public SQLiteDatabase db;
    ProgressDialog dialogAs;
    private Dialog dialogoOpcionProm;
    private Dialog dialogoPlantilla;
    private EditText etAlm;
    private EditText etBas;
    private EditText etCan;
    private EditText etCanPP;
    private EditText etCanTot;
    private EditText etCom;
    private EditText etDifeDto;
    private EditText etDto;
    EditText etExDis;
    EditText etExFut;
    EditText etFRecibir;
    EditText etFServir;
    private EditText etImporte;
    private EditText etLog;
    private EditText etLote;
    private EditText etNeto;
    EditText etPedRec;
    EditText etPedRes;
    EditText etPedSer;
    private EditText etPrec;
    private EditText etTara;
    private EditText etUnd;
    private EditText etWWII;
    private EditText etWWPrecio;
    public GestorAlbCirLin		gestorALBCIRLIN;
    public GestorAlmacen		gestorALMA;
    public GestorAlmacenTRZ		gestorALMATRZ;
    public GestorAlmaWW    gestorALMAWW;
    public GestorAlmaWWTRZ gestorALMAWWTRZ;
    public GestorAuditoria		gestorAUDI;
    public GestorAuditoriaGPS	gestorAUDIGPS;
    private GestorArt gestorArt;
    private GestorCliente gestorCli;
    public GestorOfertas		gestorOFERTA;
    public GestorTmpONE			gestorONE;
    private GestorPedLIN gestorPEDLIN;
    public GestorPromExt		gestorPROMEXT;
    public GestorRenta			gestorRENTA;
    private TextView lblAlm;
    private TextView lblBas;
    private TextView lblCan;
    private TextView lblCanTot;
    private TextView lblCom;
    private TextView lblDes;
    private TextView lblExi;
    private TextView lblFoco;
    private TextView lblLog;
    private TextView lblNeto;
    private TextView lblNomAlm;
    private TextView lblNomBas;
    private TextView lblNomCan;
    private TextView lblNomCom;
    private TextView lblNomLog;
    private TextView lblNomLote;
    private TextView lblNomUnd;
    private TextView lblPre1;
    private TextView lblPre2;
    private TextView lblRes;
    private TextView lblTara;
    private TextView lblUnd;
    private ArrayList<PlantillaProm> lineasPlantProm;
    private ListView lvPrecios;
    private ListView lvPromociones;
    private LinearLayout lyBorde;
    private LinearLayout lyBorde1;
    private LinearLayout lyCoste;
    private LinearLayout lyImporte;
    private LinearLayout lyIni;
    private LinearLayout lyPeso;
    private LinearLayout lyPrecio;
    private LinearLayout lyPulsa;
    private LinearLayout lyRenta;
    private LinearLayout lyTRZ;
    private LinearLayout lyTeclado;
    /**
     * Nothing is assigned here, so the field stays null until an onSubmitListener is set from
     * outside.
     */
    public onSubmitListener mListener;
    ProgressItem mProgressItem;
    private GestorBD		myBDAdapter;
    public Agente			oAgente;
    private AlmaWW oAlmaWW;
    private AlmaWWTRZ oAlmaWWTRZ;
    private Almacen oAlmacen;
    private AlmacenTRZ oAlmacenTRZ;
    public ArtiDat		oArtiDat;
    public Articulo		oArticulo;
    public Cliente		oCliente;
    private Combo oCombo;
    private Combo oComboRefe;
    public General			oGeneral;
    private Ofertas oOferta;
    public PedidosCab	oPedidosCab;
    public PedidosLin   oPedidosLin;
    private PromExt oPromExt;
    private PromoDirRefes oPromRefe;
    public Articulo oReserva;
    public TabRenta		oTabRenta;
    public TmpONE			oTmpONE;
    public String		pcAgeVar;
    public String pcAgruBarras;
    private String pcBloqueado;
    public String		pcClasesART;
    public String		pcClasesCLI;
    public String pcCliPromInt;
    public String pcCodArt;
    public String pcDocDoc;
    public String pcDos;
    private String		pcEDep;
    private String		pcEPDC;
    private String		pcEPDV;
    private String		pcEXiD;
    private String pcErrWS;
    public String       pcExclusivo;
    private String		pcExiAlm;
    private String		pcExiDUnd;
    private String		pcExiF;
    private String		pcExiFUnd;
    private String		pcExiRes;
    private String		pcExiResUnd;
    private String		pcExiUnd;
    public String pcF10PromExt;
    public String pcF10PromInt;
    private String pcFecUlt;
    private String 		pcFechaRecibir;
    private String 		pcFechaServir;
    public String 			pcGenEnvases;
    public String		pcGenFun;
    public String pcGesCAM;
    public String pcHoja;
    public String pcLoteAnt;
    public String pcModi;
    public String		pcNoVendido;
    private String		pcOpci;
    public String pcPV;
    public String pcPreMinimo;
    public String pcPromExt;
    public String pcProvNota;
    public String		pcProvision;
    public String pcRecuAntes;
    private String pcRes;
    public String		pcShEmisor;
    public String 		pcShEmpresa;
    public String pcShLicencia;
    public String 		pcShPedido;
    public String		pcShSRCD;
    public String 		pcShSerie;
    public String 		pcShTipoDoc;
    public String 		pcShURL;
    public String 	pcTR;
    public String pcTarifaMin;
    public String		pcTienePrese;
    public String pcTipoDocu;
    public String pcTipoPV;
    public String 	pcTipoTR;
    public String pcTipoTRZ;
    private String		pcTrasCan;
    private String		pcTrasUnd;
    private String		pcUnEPDC;
    private String		pcUnEPDV;
    public String pcUsuExiControl;
    public String pcUsuFUN;
    public String pcUsuNomArt;
    public String pcUsuVAR;
    public String pcUsuVARSW;
    private String		pcYaAlm;
    private String		pcYaBas;
    private String		pcYaCan;
    private String		pcYaCom;
    public String		pcYaDesc1;
    private String		pcYaLog;
    private String		pcYaPre;
    private String		pcYaUnd;
    public String		pcshDelegacion;
    private float pdAutoProm;
    private float pdCEVal;
    public float pdCanAntes;
    public float pdCanMAX;
    private float pdCanUlt;
    private float pdCoeDesRES;
    private float pdCoePreAJU;
    private float pdCoePreRES;
    public float pdDtoAntes;
    public float pdDtoQto;
    private float pdFianza;
    private float pdOfDesRES;
    private float pdOfPor;
    private float pdOfPreRES;
    private float pdOfVal;
    public float pdPreAntes;
    private float pdPrePor;
    private float pdPreUlt;
    private float pdPreVal;
    private float pdRes;
    public float pdShNumero;
    private float pdTamC;
    private float pdTamU;
    private float pdUndTot;
    private int piAutoProm;
    private int piCEApl;
    private int piCETip;
    public int			piDeciCan;
    public int			piDeciDto;
    public int			piDeciPV;
    public int			piDeciPre;
    private int piFoco;
    public int piLinea;
    private int piOfApl;
    private int piOfTip;
    private int		piPantaheight;
    private int		piPantawidth;
    private int piPreKTip;
    private int piPreTip;
    public int piPress;
    private int piRes;
    private int piResultado;
    public int			piShCentro;
    public int 			piShEjercicio;
    public int piSubLinea;
    public int 	piTarifa;
    public int piUndAntes;
    private boolean plAgeExi;
    private boolean plAgePreC;
    private boolean plAgePreU;
    private boolean plAgeTar1;
    private boolean plAgeTar2;
    private boolean plAgeTar3;
    private boolean plAgeTar4;
    private boolean plAgeTar5;
    private boolean plAgeTar6;
    public boolean plBarras;
    private boolean plCargandoModi;
    private boolean plDedo;
    private boolean plDeposito;
    private boolean plDispoGrande;
    private boolean plEntryCan;
    private boolean plEnvase;
    private boolean plErrWS;
    public boolean plFicha;
    private boolean plForzarTarifa;
    public boolean plHayImg;
    private boolean plModCan;
    private boolean plModDes;
    private boolean plModDto;
    private boolean plModPre;
    private boolean plNuevaCan;
    private boolean plPeso;
    boolean plPlantillaFin;
    private boolean plResul;
    public boolean plSRCDLin;
    public boolean plSWFR;
    private boolean plSwPri;
    private boolean plTumbado;
    private boolean   plUComFija;
    public boolean plValidadoBoton;
    private boolean plWS;
    public boolean plYaGrabada;
    private boolean plYaLEAVEAlm;
    private boolean plYaLEAVEBas;
    private boolean plYaLEAVECan;
    private boolean plYaLEAVECom;
    private boolean plYaLEAVELog;
    private boolean plYaLEAVEUnd;
    ArrayList<ProgressItem> progressItemList;
    private RadioButton rb1;
    private RadioButton rb10;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    private RadioButton rb6;
    private RadioButton rb7;
    private RadioButton rb8;
    private RadioButton rb9;
    private RadioGroup rdgGrupo;
    private CustomSeekBar seekbar;
    Spinner spInci;
    Spinner spReferen;
    Spinner spmotivo;
    private ScrollView svPromo;
    TextView tvPedRes;
    private TextView tvTipoDto;
    private View vAnterior;

    /**
     * Starts as an empty list.
     */
    private ArrayList<String> Arrmotivo = new ArrayList<String>();
    /**
     * Position 0 is a prompt rather than a reason, so real reasons start at index 1 in this list.
     * MotivoGEVE has no prompt, so the same index names a different reason in each list.
     */
    private String[] Motivo = { "Seleccionar","Recuperable", "Caducado", "Deteriorado" , "Otros Motivos"};
    /**
     * This list has only two entries and no "Seleccionar" prompt, unlike Motivo.
     */
    private String[] MotivoGEVE = { "Recuperable", "Caducado"};
    /**
     * Starts as an empty list of Combo entries.
     */
    private ArrayList<Combo> arrInci = new ArrayList<>();
    private boolean lCate = false;
    /**
     * Unlike the other flags declared here, plYaPulsado starts true.
     */
    private boolean plYaPulsado = true;
    private boolean plYaPrecio = false;
    private boolean plPepsico = false;
    private float pdPreEPorc = 0.0F;
    private String pcPreERefe = "";
    private boolean plExcePre = false;
    private boolean plExceDto = false;
    /**
     * These dialogs start null, and null means that dialog has not been created yet.
     */
    private Dialog customDialog = null;
    private Dialog DialogExistWS = null;
    private Dialog dialogReserva = null;
    private String pcCECla = "";
    private String pcCoeTipRES = "";
    private String pcCoeMensa = "";
    private String pcCoeDes = "";
    private String pcOfCla = "";
    private String pcOfTipRES = "";
    private String pcOfeMensa = "";
    private String pcOfDes = "";
    private String pcKeyOTab = "";
    private int piApl10 = 0;
    private String pcPreCla = "";
    private String pcPreMensa = "";
    private String pcPreDes = "";
    private String pcKeyTab = "";
    private String pcPreApliFra = "";
    private String pcPreKey = "";
    private float pdPre10 = 0.0F;
    private int piFactura = 0;
    /**
     * Starts null and has no Handler until one is created.
     */
    private Handler handler = null;
    public String pcDes = "";
    public String pcResum = "";
    public float pdDifeDTOM = 0.0F;
    public boolean plYabtnTrz = false;
    public boolean plDtoMercancia = false;
    public boolean plCatalogo = false;
    public int piProm = 0;
    public boolean plLand = false;
    public boolean plTiempo = false;
    public boolean plshServicioGPS = false;
    public boolean plSiReserva = false;
    /**
     * Starts at 1, not 0.
     */
    public int piCanCata = 1;
    public boolean plPedImp = false;
    public boolean plSiProvision = false;
    private boolean plConsciente = false;
    /**
     * Held as a string starting at "0", not as a number or a boolean.
     */
    private String pcTarSegunCaja = "0";
    private String pcExi = "";
    /**
     * The SOAP request, envelope and transport all start null and can only be used once they are
     * built.
     */
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrorDgExiWS = false;
    /**
     * Starts at -1, which matches no list position, so no item counts as picked yet.
     */
    private int piSeleccionado = -1;
    /**
     * Starts with no PlantillaProm chosen.
     */
    PlantillaProm ptrSel = null;

    // Al volver de la actividad lanzada se llama a Reabre()
    ActivityResultLauncher<Intent> ReturnGaleria = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // This runs for every result code, so Reabre is also called when the launched
                    // activity is cancelled. The returned Intent is never read.
                    Reabre();
                }
            });

    /**
     * Result launchers have to be registered before the fragment is created, which is why they are
     * field initializers. Registering one later, for example inside a click handler, makes
     * AndroidX throw an IllegalStateException.
     */
    ActivityResultLauncher<Intent> ReturnEstad2 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // As with ReturnGaleria, Reabre runs whatever the outcome, and the result is
                    // ignored.
                    Reabre();
                }
            });

    ActivityResultLauncher<Intent> ReturnInfoArt = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // As with ReturnGaleria, Reabre runs whatever the outcome, and the result is
                    // ignored.
                    Reabre();
                }
            });

    // Pone la fecha elegida en etFRecibir como aaaa-mm-dd
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker counts months from 0, so one is added before formatting. Month and day
            // are both padded to two digits, so monthOfYear 2 and dayOfMonth 7 give "-03-07" after
            // the year. The year itself is written unpadded.
            etFRecibir.setText(String.valueOf(year) + "-"
                    + String.format(Locale.getDefault(), "%02d", Integer.valueOf(monthOfYear + 1)) + "-"
                    + String.format(Locale.getDefault(), "%02d", Integer.valueOf(dayOfMonth)));
        }
    };

    // Pone la fecha elegida en etFServir como aaaa-mm-dd
    DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // This follows the same rule as ondate: the 0-based month is shifted by one and
            // padded, so monthOfYear 11 and dayOfMonth 31 end in "-12-31". Keep the format
            // identical to etFRecibir so that both date fields are written the same way.
            etFServir.setText(String.valueOf(year) + "-"
                    + String.format(Locale.getDefault(), "%02d", Integer.valueOf(monthOfYear + 1)) + "-"
                    + String.format(Locale.getDefault(), "%02d", Integer.valueOf(dayOfMonth)));
        }
    };

}
