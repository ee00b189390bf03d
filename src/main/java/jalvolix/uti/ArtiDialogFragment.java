package jalvolix.uti;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import jalvolix.adapters.ComboAdapter;
import jalvolix.adapters.CustomSeekBar;
import jalvolix.adapters.IncilinAdapter;
import jalvolix.adapters.ListViewPromAdapter;
import jalvolix.adapters.PlantillaPromAdapter;
import jalvolix.app.FrmEstadisticas2;
import jalvolix.app.FrmGaleria;
import jalvolix.app.FrmInfoArt;
import jalvolix.app.FrmRenta;
import jalvolix.app.FrmStart;
import jalvolix.app.R;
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
import jalvolix.beans.MdShared;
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
 *
 * Dialog that edits or enters one order line for oArticulo. It receives the submit callbacks of
 * its trace, text, barcode and preview sub-dialogs. onCreateDialog dereferences oArticulo,
 * oPedidosCab, oGeneral, pcUsuVAR, pcModi, pcTipoTRZ and pcProvision without null checks, so the
 * caller must set them before the dialog is created.
 *
 * Dialogo de captura de componente sobre artículo activo del pedido en curso.
 *
 * Dialog for entering an article's quantity in its several units (Alm, Bas, Log, Com, Und, Can),
 * also receiving the submit callbacks of the TRZ, text, EAN and Previ dialogs.
 *
 * fragment donde se realizaran las lineas de un articulo o recibira lineas previamente (ideales para modificar)
 *
 * Line price dialogs for an article. One converts between the price without VAT and the price with
 * VAT. The other picks the price from the article's tariffs or from the last sale.
 *
 * Dialog fragment whose fields etUnd to etDto are checked by ValidaLinea. It also receives submits
 * from DialogoTRZ, DialogoTexto, DialogoEAN and DialogoPrevi through their listeners.
 *
 * Dialogo para la captura de datos del artículo
 *
 * Receives the submit callbacks of DialogoTRZ, DialogoTexto, DialogoEAN and DialogoPrevi. Its own
 * listener reports cExit and a PedidosLin.
 *
 * LeeCondicionesOFE leaves the chosen offer in pcOfCla, piOfTip, piOfApl, pdOfVal and pdOfPor, and
 * appends its text to pcOfDes.
 *
 * Dialog for entering one article line, with an on-screen keypad; it receives the answers of the
 * lot, text, barcode and provision dialogs it opens.
 *
 * Dialog fragment that shows an order's profitability on a disabled seek bar, reports an earlier
 * lot with stock for traced articles and opens the future stock query dialog.
 *
 * Dialog that queries an article's stock from the SOAP web service and shows the returned
 * quantities in its fields.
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
    /**
     * chkCoe applies the condition table, chkOfe applies the offer, and chkPre only triggers
     * fxMiraCOP.
     */
    private CheckBox chkCoe;
    private CheckBox chkOfe;
    private CheckBox chkPre;
    /**
     * Must be open before AvisoCondicion runs. It is read for every table branch.
     */
    public SQLiteDatabase db; //bbdd directa en vez de via funciones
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
    public Articulo		oArticulo; //articulo en current
    public Cliente		oCliente;
    private Combo oCombo;
    private Combo oComboRefe;
    public General			oGeneral; //general empresa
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
    public String pcDocDoc; //es Pedidos o Albaranes o Devoluciones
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
    public String		pcGenFun; //General.FunPau (obtiene el panel seleccionado)
    /**
     * Flag string read by position: index 8 controls the TR and index 9 whether the PV price is
     * stored, so it needs at least 10 characters.
     */
    public String pcGesCAM; //Pedidos.GesCAM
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
    public String pcShLicencia; //para variabilidad
    // Para el cálculo del ID de la siguiente línea
    public String 		pcShPedido;
    public String		pcShSRCD;
    public String 		pcShSerie;
    public String 		pcShTipoDoc;
    public String 		pcShURL;
    public String 	pcTR;
    public String pcTarifaMin;
    /**
     * Bound as text into fcSiPress.
     */
    public String		pcTienePrese;
    public String pcTipoDocu;
    public String pcTipoPV;
    public String 	pcTipoTR;
    public String pcTipoTRZ; //COMP.NL; si es 1, pedir trazabilidad.
    private String		pcTrasCan;
    private String		pcTrasUnd;
    private String		pcUnEPDC;
    private String		pcUnEPDV;
    public String pcUsuExiControl;
    public String pcUsuFUN; //Usuarios.Fun
    public String pcUsuNomArt;
    public String pcUsuVAR;
    public String pcUsuVARSW;
    /**
     * Field texts as they were at the last ENTER. ValidaLinea compares against them to decide
     * whether to recalculate.
     */
    private String		pcYaAlm;
    private String		pcYaBas;
    private String		pcYaCan;
    private String		pcYaCom;
    public String		pcYaDesc1;
    private String		pcYaLog;
    private String		pcYaPre;
    private String		pcYaUnd;
    public String		pcshDelegacion;
    /**
     * Written as fdCANCsm and fdCan, while piAutoProm goes to fiProm.
     */
    private float pdAutoProm;
    private float pdCEVal;
    public float pdCanAntes;
    /**
     * Limit shown in the "9B" message.
     */
    public float pdCanMAX;
    private float pdCanUlt;
    /**
     * Price and discount from the condition table. pcCoeTipRES "%" means a percentage discount;
     * any other value means a discount amount.
     */
    private float pdCoeDesRES; //CondEsp.CEDtoOfe (dtoS resultante)
    private float pdCoePreAJU; //CondEsp.CEPrProM (precio ajustado tras calcular la OFERTA del otro campo)
    private float pdCoePreRES; //CondEsp.CEPrOfe (preS resultante)
    public float pdDtoAntes;
    public float pdDtoQto;
    private float pdFianza;
    /**
     * Price and discount from the offer. pcOfTipRES follows the same "%" rule as pcCoeTipRES.
     */
    private float pdOfDesRES; //Ofertas.OfDto (dto resultante)
    private float pdOfPor; //Ofertas.OfPor (porc. para la oferta tipo 10 mirar en ofertas)
    private float pdOfPreRES; //Ofertas.OfPrecio(precio resultante)
    private float pdOfVal;
    public float pdPreAntes;
    private float pdPrePor;
    private float pdPreUlt;
    private float pdPreVal;
    private float pdRes;
    public float pdShNumero;
    private float pdTamC;
    /**
     * fxTamC sets both sizes and keeps them above zero.
     *
     * Written to fdTamU and fdTamC with 6 decimals.
     */
    private float pdTamU;
    private float pdUndTot;
    private int piAutoProm;
    private int piCEApl;
    private int piCETip;
    /**
     * Decimals used for the Und and Can texts and for rounding weighed quantities.
     *
     * piDeciCan sets the decimals for quantities and for the dSuma step. piDeciPre sets the
     * decimals for prices.
     */
    public int			piDeciCan; //decimales cantidad
    /**
     * Decimal places passed to fFormataVer when writing discount and price values into the fields.
     */
    public int			piDeciDto; //decimales descuento
    public int			piDeciPV;
    public int			piDeciPre; //decimales precio
    /**
     * The values 7 and 8 select which ENTER handler ValidaLinea runs before CampoMal.
     */
    private int piFoco;
    public int piLinea;
    private int piOfApl;
    /**
     * piOfTip selects the ATIPICO branch (7, 10 or 12). piPreTip selects the PROMOCION branch (7).
     */
    private int piOfTip; //tipo de oferta
    private int		piPantaheight;
    private int		piPantawidth;
    private int piPreKTip;
    private int piPreTip;
    /**
     * Used both as the presentation in CondiLin and as the DE value in the article's CondiExc
     * lookup.
     */
    public int piPress;
    /**
     * Scratch results shared by leeTR and leeArtEnv. Each call resets them, so they must be read
     * right after the call that filled them.
     */
    private int piRes;
    private int piResultado;
    public int			piShCentro;
    /**
     * The same key values locate the next line through LineaNEXT and are written into the new row.
     */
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
    private boolean plModDto; //si es verdadero, es que se ha cambiado el dto
    private boolean plModPre; //si es verdadero, es que se ha cambiado el precio
    private boolean plNuevaCan;
    private boolean plPeso; //medida peso kgs (1 o 2)
    boolean plPlantillaFin;
    private boolean plResul;
    public boolean plSRCDLin;
    public boolean plSWFR;
    /**
     * plSwPri set means the next digit typed replaces the field's content instead of being
     * appended.
     */
    private boolean plSwPri;
    private boolean plTumbado;
    /**
     * With this set, Com is never read as a source field; units are entered directly instead.
     */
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
     *
     * These labels must match exactly the strings passed to removeElement in CargaSpMotivo.
     */
    private String[] MotivoGEVE = { "Recuperable", "Caducado"};
    /**
     * Starts as an empty list of Combo entries.
     */
    private ArrayList<Combo> arrInci = new ArrayList<>();
    private boolean lCate = false;
    /**
     * Unlike the other flags declared here, plYaPulsado starts true.
     *
     * Starts true so the first qualifying validation can press the price button automatically.
     */
    private boolean plYaPulsado = true;
    private boolean plYaPrecio = false;
    private boolean plPepsico = false;
    /**
     * Written to fdPrEExterna. pcPreERefe is bound to fcPrERefeEsta.
     */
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
    /**
     * Results of LeeCondiciones; an empty pcCECla means no condition applies.
     */
    private String pcCECla = ""; //CondEsp.CEClavP
    private String pcCoeTipRES = ""; //CondEsp.CETipo resultante
    private String pcCoeMensa = "";
    private String pcCoeDes = "";
    /**
     * Blank means no offer applies. When set, it holds the 91-character condition key plus a
     * 15-character article slot.
     */
    private String pcOfCla = ""; //Ofertas.OfClave (si hay codigo oferta o grupo oferta aqui se pone)
    private String pcOfTipRES = ""; //CondEsp.OfTipo resultante
    private String pcOfeMensa = "";
    private String pcOfDes = "";
    /**
     * Holds the 120-character key used to look up OfeTabProCan for type 7 offers.
     */
    private String pcKeyOTab = "";
    private int piApl10 = 0; //fxImpLin()  Ofertas.OfAl101(0-Ninguna; 1-2x1; 2-3x2)
    private String pcPreCla = ""; //CondEsp.CEClavP
    private String pcPreMensa = "";
    private String pcPreDes = "";
    /**
     * Key for PrxTabProCan in the PROMOCION type 7 branch.
     */
    private String pcKeyTab = "";
    private String pcPreApliFra = "";
    private String pcPreKey = "";
    private float pdPre10 = 0.0F; //prec o dto del 2x1/3x2
    private int piFactura = 0;
    /**
     * Starts null and has no Handler until one is created.
     */
    private Handler handler = null;
    public String pcDes = "";
    public String pcResum = "";
    public float pdDifeDTOM = 0.0F;
    public boolean plYabtnTrz = false; //si ya se pidió o no (que no repita si cancela una vez)
    //si es verdadero, el campo DTO le cambio nombre por Piezas*100
    public boolean plDtoMercancia = false; // Es un dto de mercancía/coste
    public boolean plCatalogo = false;
    public int piProm = 0; //si va desde promociones, que no tenga precio por motivos de promocion ni oferta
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
     *
     * Stays "0" until onCreateDialog copies character 43 of getcVar2().
     *
     * While this is "0", every CalcTarifa call in the listeners is skipped.
     *
     * "0" takes the price from BuscaTarifa. Any other value leaves the price to CalcTarifa.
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
     *
     * Selection state for the external list: -1 means no row chosen yet, -2 means cargaLvRefe
     * found no references, and 0 or more is the chosen row position.
     */
    private int piSeleccionado = -1;
    /**
     * Starts with no PlantillaProm chosen.
     */
    PlantillaProm ptrSel = null;

    // Al volver de la actividad lanzada se llama a Reabre()
    // TRAER SELECCION DE OTRA PANTALLA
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        boolean lExit = false;
        // requestFeature must run before setContentView below; Android rejects it once content has
        // been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These are pixel counts, not dp. So a 1080x1920 screen passes the 1000 test below, while
        // a 720x1280 one does not.
        float dpHeight = displayMetrics.heightPixels;
        float dpWidth = displayMetrics.widthPixels;

        piPantawidth = (int) dpWidth;
        piPantaheight = (int) dpHeight;
        // Both sides must reach 1000, which makes the result the same in either orientation.
        if ( (piPantawidth>=1000)&&(piPantaheight>=1000) ) {
            plDispoGrande = true;
        } else {
            plDispoGrande = false;
        }
        // ----------------------------------------------------------------
        // TABLET DE 800x1280 NO SE CONSIDERA DISPOSITIVO GRANDE
        if ( ((piPantawidth==800)&&(piPantaheight==1280)) || ((piPantawidth==1280)&&(piPantaheight==800)) ) {
            plDispoGrande = false;
        }
        // ----------------------------------------------------------------

        dialogAs = new ProgressDialog(getActivity());
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        leeParametros();

        // Creamos la pequeña ventana a partir del layout
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialogo_detallelineas);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Desbloquea la orientacion
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            plLand = true;
        }
        plAgePreU = false;
        plAgeExi  = false;
        plAgePreC = false;
        // Si ha agenciado usuario
        if (pcUsuVAR.substring(11, 12).trim().equals("1")){ plAgePreU = true; }
        if (pcUsuVAR.substring(12, 13).trim().equals("1")){ plAgeExi  = true; }
        if (pcUsuVAR.substring(13, 14).trim().equals("1")){ plAgePreC = true; }
        if (pcUsuVAR.substring(14, 15).trim().equals("1")){ plAgeTar1 = true; }
        if (pcUsuVAR.substring(15, 16).trim().equals("1")){ plAgeTar2 = true; }
        if (pcUsuVAR.substring(16, 17).trim().equals("1")){ plAgeTar3 = true; }
        if (pcUsuVAR.substring(17, 18).trim().equals("1")){ plAgeTar4 = true; }
        if (pcUsuVAR.substring(18, 19).trim().equals("1")){ plAgeTar5 = true; }
        if (pcUsuVAR.substring(19, 20).trim().equals("1")){ plAgeTar6 = true; }
        dialog.show();

        lyIni = (LinearLayout) dialog.findViewById(R.id.lyIni);
        lyTRZ = (LinearLayout) dialog.findViewById(R.id.lyTRZ);
        lyRenta= (LinearLayout) dialog.findViewById(R.id.lyRenta);
        lyRenta.setVisibility(View.GONE);
        lyImporte= (LinearLayout) dialog.findViewById(R.id.lyImporte);
        lblExi = (TextView) dialog.findViewById(R.id.textView1);
        lblCanTot = (TextView) dialog.findViewById(R.id.textView3);
        lblTara = (TextView) dialog.findViewById(R.id.textView5);
        lblNeto = (TextView) dialog.findViewById(R.id.textView7);
        lblAlm = (TextView) dialog.findViewById(R.id.textView2);
        lblBas = (TextView) dialog.findViewById(R.id.textView4);
        lblLog = (TextView) dialog.findViewById(R.id.textView6);
        lblCom = (TextView) dialog.findViewById(R.id.textView10);
        lblUnd = (TextView) dialog.findViewById(R.id.textView11);
        lblCan = (TextView) dialog.findViewById(R.id.textView12);
        lyPeso = (LinearLayout) dialog.findViewById(R.id.lyPeso);
        lyPulsa = (LinearLayout) dialog.findViewById(R.id.lypulsa);
        lyBorde = (LinearLayout) dialog.findViewById(R.id.borde);
        lyBorde1 = (LinearLayout) dialog.findViewById(R.id.borde1);
        lyPrecio = (LinearLayout) dialog.findViewById(R.id.lyPrecio);
        lblDes = (TextView) dialog.findViewById(R.id.tvDescripcion);
        lblRes = (TextView) dialog.findViewById(R.id.tvRes);
        lblFoco =(TextView) dialog.findViewById(R.id.textView8);

        lblNomAlm = (TextView) dialog.findViewById(R.id.lblNomAlm);
        lblNomBas = (TextView) dialog.findViewById(R.id.lblNomBas);
        lblNomLog = (TextView) dialog.findViewById(R.id.lblNomLog);
        lblNomCom = (TextView) dialog.findViewById(R.id.lblNomCom);
        lblNomUnd = (TextView) dialog.findViewById(R.id.lblNomUnd);
        lblNomCan = (TextView) dialog.findViewById(R.id.lblNomCan);
        lblNomLote = (TextView) dialog.findViewById(R.id.lblNomLote);

        etAlm  =(EditText) dialog.findViewById(R.id.editText1);
        etBas  =(EditText) dialog.findViewById(R.id.editText2);
        etLog  =(EditText) dialog.findViewById(R.id.editText3);
        etCom  =(EditText) dialog.findViewById(R.id.editText4);
        etUnd  =(EditText) dialog.findViewById(R.id.editText5);
        etCan  =(EditText) dialog.findViewById(R.id.editText6);
        etCanTot  =(EditText) dialog.findViewById(R.id.editText11);
        etTara  =(EditText) dialog.findViewById(R.id.editText13);
        etNeto  =(EditText) dialog.findViewById(R.id.editText12);
        etPrec  =(EditText) dialog.findViewById(R.id.editText7);
        etDto  =(EditText) dialog.findViewById(R.id.editText8);
        etLote  =(EditText) dialog.findViewById(R.id.etLote);
        etImporte  =(EditText) dialog.findViewById(R.id.etImporte);
        etDifeDto  =(EditText) dialog.findViewById(R.id.etDife);

        btnOK = (Button) dialog.findViewById(R.id.btnaceptar);
        btnCancelar  = (Button) dialog.findViewById(R.id.btncancelar);
        btnPrecio  = (Button) dialog.findViewById(R.id.button5);
        btnDto  = (Button) dialog.findViewById(R.id.button6);
        btnImg  = (Button) dialog.findViewById(R.id.btnImage);
        btnResPes  = (Button) dialog.findViewById(R.id.btResPes);
        btnInfo  = (Button) dialog.findViewById(R.id.btnInfo);
        btnPrE  = (Button) dialog.findViewById(R.id.btnPre);
        btnOfe  = (Button) dialog.findViewById(R.id.btnOfe);
        btnCoe  = (Button) dialog.findViewById(R.id.btnCoe);
        btnProm  = (Button) dialog.findViewById(R.id.button7);
        btnMenos  = (Button) dialog.findViewById(R.id.btnMenos);
        btnEstad  = (Button) dialog.findViewById(R.id.btnEstad);
        btnTexto  = (Button) dialog.findViewById(R.id.btnTexto);
        btnPlus  = (Button) dialog.findViewById(R.id.btnPlus);
        btnTRZ  = (Button) dialog.findViewById(R.id.btnTRZ);

        chkCoe  = (CheckBox) dialog.findViewById(R.id.chkCoe);
        chkOfe  = (CheckBox) dialog.findViewById(R.id.chkOfe);
        chkPre  = (CheckBox) dialog.findViewById(R.id.chkPre);
        chkCoe.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        chkOfe.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        chkPre.setOnCheckedChangeListener(new myCheckBoxChnageClicker());

        seekbar  = (CustomSeekBar) dialog.findViewById(R.id.seekBar0);
        spInci  = (Spinner) dialog.findViewById(R.id.spInci);
        spmotivo = (Spinner) dialog.findViewById(R.id.spmotivo);

        lyTeclado  = (LinearLayout) dialog.findViewById(R.id.lyTeclado);
        btn0  = (Button) dialog.findViewById(R.id.btn0);
        btn1  = (Button) dialog.findViewById(R.id.btn1);
        btn2  = (Button) dialog.findViewById(R.id.btn2);
        btn3 = (Button) dialog.findViewById(R.id.btn3);
        btn4  = (Button) dialog.findViewById(R.id.btn4);
        btn5  = (Button) dialog.findViewById(R.id.btn5);
        btn6  = (Button) dialog.findViewById(R.id.btn6);
        btn7  = (Button) dialog.findViewById(R.id.btn7);
        btn8  = (Button) dialog.findViewById(R.id.btn8);
        btn9  = (Button) dialog.findViewById(R.id.btn9);
        btncoma  = (Button) dialog.findViewById(R.id.btncoma);
        btnmenos  = (Button) dialog.findViewById(R.id.btnmenos);
        btnretro  = (Button) dialog.findViewById(R.id.btnretro);
        btnsig  = (Button) dialog.findViewById(R.id.btnsig);
        tvTipoDto  = (TextView) dialog.findViewById(R.id.tvDto);

        //Asignar evento OnClickListener a cada boton
        btn0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("0");}
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("1");}
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("2");}
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("3");}
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("4");}
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("5");}
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("6");}
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("7");}
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("8");}
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("9");}
        });
        btn0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("0");}
        });
        btncoma.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa(",");}
        });
        btnmenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {PulsaMenos();}
        });
        btnretro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("RETRO");}
        });
        btnsig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {Pulsa("SIG");}
        });
        int display_mode = getResources().getConfiguration().orientation;

        // 1 is Configuration.ORIENTATION_PORTRAIT. Any other value, including undefined, is
        // treated as lying down.
        if (display_mode == 1)
        {
            //vertical
            plTumbado = false;
        }
        else
        {
            // landscape
            plTumbado = true;
        }

        CargaGestores();

        pdAutoProm = 0;
        piAutoProm = 0;

        // Editing or a type "D" document hides the plus button unless plFicha is set. In every
        // other case, including edit with plFicha, character 17 of getFun() decides.
        if  ( ((pcModi.trim().equals("1"))||(oPedidosCab.getTipoDoc().trim().equals("D"))) && (plFicha==false)  ){
            btnPlus.setVisibility(View.GONE);
        } else {if (oGeneral.getFun().substring(17, 18).trim().equals("1")){btnPlus.setVisibility(View.GONE);}}

        ParametrosTumbado();
        PintaDOS();
        eventosEDIT();

        /* ------------------------------------------------------------------------------------------
        Otros campos - Interface - EDIT
        ------------------------------------------------------------------------------------------ */

        lyPulsa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The layout is disabled before the stock query, so a second tap cannot start
                // another one. A failure is reported through Aviso and does not escape the click.
                lyPulsa.setEnabled(false);
                MdShared.DormirLinearLayout(lyPulsa);
                try {
                    DialogoExistenciasWS();
                }catch (Exception e){
                    Aviso("Error consultando existencias WS");
                }
            }
        });

        btnTRZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace dialog opens once per dialog: plYabtnTrz stays true after the first
                // tap. Only the error paths of the image and statistics buttons reset it.
                if (!plYabtnTrz) {
                    if (plModCan) {fxCan(true);    }
                    DialogoTRZ();
                }
                plYabtnTrz = true;
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // EmulaENTER runs before ValidaLinea, so the focused field is processed first.
                EmulaENTER();
                ValidaLinea();
            }
        });

        btnTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogoTexto();
            }
        });

        btnPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {TestPlus();}
        });

        btnMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {PulsaMenos();}
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel hands back whatever oPedidosLin holds; for a new line that is the empty
                // PedidosLin created further down.
                mListener.setOnSubmitListener("Cancelar",oPedidosLin, false, false);
            }
        });

        btnResPes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resets total and quantity to zero using piDeciCan decimals, then reruns the
                // quantity step.
                etCanTot.setText(fFormataVer(0 ,piDeciCan).trim() );
                etCan.setText(fFormataVer(0,piDeciCan));
                PulsaENTERCan();
            }
        });

        btnImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                Intent intent = new Intent(v.getContext(), FrmGaleria.class);
                Bundle bundle = new Bundle();
                bundle.putString("ARTICULOS", oArticulo.getCodigo());
                bundle.putInt("Presentacion", oArticulo.getPrese());
                intent.putExtras(bundle);
                ReturnGaleria.launch(intent);

                }catch (Exception e){
                    plYabtnTrz = false;
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        lyRenta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flag 39 of pcUsuVAR gates the rent screen, so tapping the row does nothing
                // without it.
                if (pcUsuVAR.substring(39, 40).trim().equals("1")) {
                    Intent tot = new Intent(v.getContext(), FrmRenta.class);
                    Bundle bundleT = new Bundle();
                    bundleT.putString("pedido", pcShPedido);
                    bundleT.putInt("ejercicio", piShEjercicio);
                    bundleT.putString("serie", pcShSerie);
                    bundleT.putInt("centro", piShCentro);
                    bundleT.putString("emisor", pcShEmisor);
                    bundleT.putFloat("numero", pdShNumero);
                    bundleT.putString("tipo", oPedidosCab.getTipoDoc());
                    bundleT.putString("SWDocReco","0");
                    tot.putExtras(bundleT);
                    startActivity(tot);
                }
            }
        });

        btnEstad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean lDos = false;
                try {
                    String cVerDos = "0";

                    // DOS and VerDOS always travel together: true with "1", or false with "0".
                    if (oPedidosCab.getDocDoc().trim().equals("1")) {
                        lDos = true;
                        cVerDos = "1";
                    }
                    if (!plSWFR) {
                        Intent i = new Intent(v.getContext(), FrmEstadisticas2.class);
                        i.putExtra("Cliente", oCliente.getCodigo());
                        i.putExtra("DE", oCliente.getDE());
                        i.putExtra("NomF", oCliente.getNomFis());
                        i.putExtra("Articulo", oArticulo.getCodigo());
                        i.putExtra("Press", oArticulo.getPrese());
                        i.putExtra("Descripcion", oArticulo.getDes());
                        i.putExtra("Resumida", oArticulo.getRes());
                        i.putExtra("DOS", lDos);
                        i.putExtra("VerDOS", cVerDos);
                        i.putExtra("Pegar", false);
                        i.putExtra("Prov", pcProvNota);
                        ReturnEstad2.launch(i);
                    }
                } catch (Exception e) {
                    plYabtnTrz = false;
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FrmInfoArt.class);
                Bundle bundle = new Bundle();
                // Info uses pcCodArt and piPress, not oArticulo, so those fields must be set by
                // the caller.
                bundle.putString("ARTICULOS", pcCodArt);
                bundle.putInt("Presentacion", piPress);
                intent.putExtras(bundle);
                ReturnInfoArt.launch(intent);
            }
        });

        btnCoe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each condition button disables itself before its popup opens, so a double tap
                // shows one popup; it is not re-enabled here.
                btnCoe.setEnabled(false);
                AvisoCondicion("(TABLA DE CONDICIONES)" ,pcCoeDes);
            }
        });

        btnOfe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnOfe.setEnabled(false);
                AvisoCondicion("(ATIPICO)" ,pcOfDes);
            }
        });

        btnPrE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnPrE.setEnabled(false);
                AvisoCondicion("(PROMOCION)" ,pcPreDes);
            }
        });

        btnDto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // The discount dialog never opens for licence "DSM".
               if (!pcShLicencia.trim().equals("DSM")) {
                    fxCan(true);
                    TipoDto();
                }
            }
        });

        // For "CML" the promotion opens on a long press only. Returning false leaves the press
        // unconsumed, so the plain click below also fires, but its licence test makes it do
        // nothing for "CML". Every other licence opens it on a plain click.
        btnProm.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (pcShLicencia.trim().equals("CML")){
                    fxCan(true);
                    Promocion();
                }
                return false;
            }
        });

        btnProm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!pcShLicencia.trim().equals("CML")) {
                    fxCan(true);
                    Promocion();
                }
            }
        });

        btnPrecio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Prices open at most once, because plYaPrecio is never reset in this method.
                if (!plYaPrecio){
                    plYaPrecio = true;
                    fxCan(true);
                    Precios();
                }
            }
        });

        etUnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Only a '#' as the last character is swapped for '.', so "12#" becomes "12." and a
            // '#' earlier in the text stays. The setText call fires this watcher again, but the
            // new last character is '.', so it does not loop. The cursor is then put back at the
            // end.
            public void afterTextChanged(Editable s) {
                if (etUnd.getText().toString().trim().length()>0) {
                    if (etUnd.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etUnd.setText(mm);
                        etUnd.setSelection(etUnd.length());
                    }
                }
            }
        });

        etCan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // plNuevaCan is raised by any change while piFoco is 8. That includes programmatic
                // setText calls and the '#' swap below, and nothing here clears it.
                if (piFoco==8){ plNuevaCan = true;}
                if (etCan.getText().toString().trim().length()>0) {
                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(mm);
                        etCan.setSelection(etCan.length());
                    }
                }
            }
        });

        etPrec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (etPrec.getText().toString().trim().length()>0) {
                    if (etPrec.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etPrec.setText(mm);
                        etPrec.setSelection(etPrec.length());
                    }
                }
            }
        });

        etDto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (etDto.getText().toString().trim().length()>0) {
                    if (etDto.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etDto.setText(mm);
                        etDto.setSelection(etDto.length());
                    }
                }
            }
        });

        // Merchandise-discount lines skip the atypical checks and show the amount row instead.
        if (!plDtoMercancia) {TestAtipicos();}else{lyImporte.setVisibility(View.VISIBLE);}
        // Needs getcVar2() to be at least 44 characters long.
        pcTarSegunCaja = oGeneral.getcVar2().substring(43,44);



        CargaSpInci();





            if (FrmStart.lshEan) {
                etCan.setInputType(InputType.TYPE_CLASS_TEXT);
            }

        if (!TieneEstad(oPedidosCab.getCliente(),oPedidosCab.getDE())) {btnEstad.setVisibility(View.GONE);}

        // The trace row and lot field follow the same two tests that later decide whether a lot is
        // copied from oTmpONE.
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")){
            lyTRZ.setVisibility(View.VISIBLE);
            etLote.setEnabled(true);
        }else{
            lyTRZ.setVisibility(View.GONE);
            etLote.setEnabled(false);
        }


        if ((oArticulo.getFab()==999)&&(pcShLicencia.trim().equals("CHC"))) {plPepsico = true;}

        oGeneral.getFun().substring(17, 18).trim().equals("1");
        if (!plSWFR) {
            // oCliente is only used when plSWFR is false, here and in the statistics button. With
            // plSWFR set, pcPromExt is forced to "1". Without it, pcPromExt becomes "0" when
            // client flag 21 is not "1" and otherwise keeps the caller's value.
            if (!oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
                pcPromExt = "0";
            }
        } else {
            pcPromExt = "1";
        }

        // Unlike pcUsuVAR, pcUsuVARSW may be null; each read of it is guarded.
        if ((pcUsuVARSW!=null) && (pcUsuVARSW.substring(20, 21).trim().equals("1"))) {
            plConsciente = true;
        }

        CargaSpMotivo();

        // lCate is computed for one licence only and stays false for all others.
        if (FrmStart.cshLicencia.equals("DIA")) {
            lCate = compruebaExclusion();
        }

        if (pcModi.trim().equals("1")){
            PintaModi();
            if (plFicha){
                // When the promotion box is visible, one other box is unchecked. The offer box
                // wins if it is visible, otherwise the conditions box; both are never cleared
                // together. The new-line branch below applies the same rule.
                if ((pcUsuVARSW != null) && (pcUsuVARSW.substring(19, 20).trim().equals("1"))) {



                    if (chkPre.getVisibility()==View.VISIBLE) {
                        if (chkOfe.getVisibility()==View.VISIBLE) {
                            if (chkOfe.isChecked()) {chkOfe.setChecked(false);}
                        }else{
                            if (chkCoe.getVisibility()==View.VISIBLE) {
                                if (chkCoe.isChecked()) {
                                    chkCoe.setChecked(false);
                                }
                            }
                        }
                    }
                }
            }
            // In edit mode the lot is locked and focus starts from index 3.
            etLote.setEnabled(false);
            piFoco=3;
            EnviaFocoNext();
        }else{
            oPedidosLin = new PedidosLin();
            if (lExit){
                mListener.setOnSubmitListener("Cancelar",oPedidosLin, false, false);
            }else {
                PantaArticulo();
                fxAgru();
                fxCan(true);
                if ((pcUsuVARSW != null) && (pcUsuVARSW.substring(19, 20).trim().equals("1"))) {
                    if (chkPre.getVisibility()==View.VISIBLE){
                        if (chkOfe.getVisibility()==View.VISIBLE){
                            if (chkOfe.isChecked()){chkOfe.setChecked(false);}
                        }else{
                            if (chkCoe.getVisibility()==View.VISIBLE) { if (chkCoe.isChecked()) {chkCoe.setChecked(false);} }
                        }
                    }
                }
                // For article type "6" a preloaded oTmpONE supplies only the lot, not the
                // quantity. The line then validates at once if SiFinLinea allows it.
                if (oArticulo.getTipArt().trim().equals("6")) {
                    if (oTmpONE != null){
                        plValidadoBoton = true;
                        if ((oArticulo.getTrz().trim().equals("1")) && (!pcTipoTRZ.trim().equals("0"))){
                            etLote.setText(oTmpONE.getLote());
                        }
                    }
                    if (SiFinLinea()) {ValidaLinea();}else{EnviaOjo();}
                }else{
                    // Other articles take lot and quantity from oTmpONE only when traced. Weight
                    // articles also copy units when getGEsUnd is "1", then recalculate through
                    // PulsaENTERCan instead of validating.
                    if (oTmpONE != null){
                        plValidadoBoton = true;
                        if (oArticulo.getTrz().trim().equals("1") && (!pcTipoTRZ.trim().equals("0"))){

                            etLote.setText(oTmpONE.getLote());
                            etCan.setText( fFormataVer(oTmpONE.getCan(), piDeciCan) );
                            // Units are formatted with 0 decimals, unlike the quantity, which uses
                            // piDeciCan.
                            if (plPeso){
                                if (oArticulo.getGEsUnd().trim().equals("1")){etUnd.setText(fFormataVer(oTmpONE.getUnd(),0));}
                                PulsaENTERCan();
                            }else{
                                if (SiFinLinea()) {ValidaLinea();}else{EnviaOjo();}
                            }
                        }else{
                            EnviaOjo();
                        }
                    }else{
                        EnviaOjo();
                    }
                }
            }
        }

        // The rent row starts hidden and is only shown here.
        if (!plDtoMercancia) {
            if ((oCliente != null)) {
                // The rent row needs all of these: no merchandise discount, a client, a non-zero
                // general rent or a rent table, and client flag 22. When those hold but the item
                // is a container or deposit, the row stays hidden from the setup at the top.
                if (((oGeneral.getRenta() != 0) || (gestorRENTA.HayTabla())) &&
                        (oCliente.getCliSW().substring(22, 23).trim().equals("1"))) {
                    if ((!plEnvase) && (!plDeposito)) {
                        lyRenta.setVisibility(View.VISIBLE);
                        CalculaRenta();
                    }
                } else {
                    lyRenta.setVisibility(View.GONE);
                }
            }
        }

        spmotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // getPosition returns -1 when "Recuperable" is not in the adapter, so in that case
                // the lot field and trace button are hidden for every selection.
                int iPosiRecu =MotivoAdapter.getPosition("Recuperable");
                if(position == iPosiRecu)
                {
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                }else{
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }

        });

        // OcultaCampos runs after every visibility change above, so it has the last say.
        if (plDtoMercancia){ OcultaCampos();}

        // Catalogue mode fills the quantity with piCanCata (1 unless the caller changes it), then
        // presses OK itself and skips the reservation and provision prompts below.
        if (plCatalogo){cantidadCATA(piCanCata); btnOK.performClick();}

        // plSiReserva is cleared before AvisoReserva and read straight after it, so an answer from
        // an earlier line cannot carry over.
        plSiReserva = false;

        if (!plCatalogo){
            MENSAJEART(oArticulo.getCodigo(),oArticulo.getPrese());
            if (oReserva != null) {

                AvisoReserva("Reserva de mercancia","Tiene reservado para el dia " + oReserva.getcReservaFecha()+ "   " + oReserva.getdReservaCantidad() +" unidades", "\u00ef\u00bf\u00bdDesea incorporar esta mercancia?", true);
                if (plSiReserva){
                    // The reserved amount goes into both quantity and units. The reserved price
                    // replaces the current one only when it is above 0.
                    etCan.setText(fFormataVer(oReserva.getdReservaCantidad(),piDeciCan));
                    etUnd.setText(fFormataVer(oReserva.getdReservaCantidad(),piDeciCan));
                    if (oReserva.getdReservaPrecio()>0){
                        etPrec.setText(fFormataVer(oReserva.getdReservaPrecio(),piDeciPre));
                    }
                }else{
                    oReserva=null;
                }
            }else {
                // Editing a line that already came from a provision keeps it at price 0 and locks
                // price, discount and promotion, the same as a newly accepted provision.
                if (pcModi.trim().equals("1") && plSiProvision){
                    etPrec.setText(fFormataVer(0,piDeciPre));
                    etPrec.setEnabled(false);
                    btnPrecio.setText("(Provision)");
                    etDto.setEnabled(false);
                    btnDto.setEnabled(false);
                    btnProm.setEnabled(false);
                    pdFianza = 0;
                }else {
                    plSiProvision = false;
                    // pcProvision is tab-separated and an empty value skips provisions entirely.
                    // When field 0 is 1, field 6 holds the quantity, so the string needs at least
                    // seven fields; for example "1\ta\tb\tc\td\te\t5" offers a provision of 5. Any
                    // other count in field 0 opens the provision list instead.
                    if (!pcProvision.trim().equals("")) {
                        String[] parts = pcProvision.split("\t");
                        String s1 = parts[0];
                        int iNum = StringToInteger(parts[0]);
                        if (iNum == 1) {
                            plSiProvision = true;
                            float dCanProvision = StringTofloat(parts[6].trim());
                            // plSiProvision is set true before the prompt and read again right
                            // after it returns. Only if it is still true are the price, discount
                            // and promotion locked.
                            AvisoProvision("Provisiones", "Tiene provision de " + fFormataVer(dCanProvision, piDeciCan), "\u00ef\u00bf\u00bdDesea utilizar esta provision?", true);
                            if (plSiProvision) {
                                AceraPorProvision();
                                etPrec.setText(fFormataVer(0, piDeciPre));
                                etPrec.setEnabled(false);
                                btnPrecio.setText("(Provision)");
                                etDto.setEnabled(false);
                                btnDto.setEnabled(false);
                                btnProm.setEnabled(false);
                                pdFianza = 0;
                            }
                        } else {
                            DialogoProvisiones();
                        }
                    }
                }
            }
        }

        // Runs last, after every focus move above.
        OcultaTeclado();
        return dialog;
    }

    /*Auxiliar que oculta y desmarca todos los chk y botones de promociones*/

    private void AceraPorProvision() {
        chkPre.setChecked(false);
        chkPre.setVisibility(View.GONE);
        btnPrE.setVisibility(View.GONE);

        chkOfe.setChecked(false);
        chkOfe.setVisibility(View.GONE);
        btnOfe.setVisibility(View.GONE);

        chkCoe.setChecked(false);
        chkCoe.setVisibility(View.GONE);
        btnCoe.setVisibility(View.GONE);

        AceraCE();
        AceraOfertas();
        AceraPrE();

    }
    /*Mirar si el cliente tiene un estado comercial*/
    /*Parametros: cCli , codigo cliente
     *           iDE, departamento de estado comercial */
    private boolean TieneEstad(String cCli, int iDE) {
        boolean lRes = false;
        if (db== null || !db.isOpen())
            AbrirBD();
        // Single quotes in the client code are doubled so it stays inside the SQL literal. A count
        // above zero means the client has that commercial state.
        String cQuery = "SELECT fcEstDocum FROM EstCli WHERE EstCli.fcEstCli = '" + String.valueOf(cCli).replace("'", "''") + "' AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", iDE);
        int iCont = ExecuteScalar(cQuery);
        if (iCont > 0) lRes = true;
        return lRes;
    }

    /*Auxiliar que quita la primera aparicion de un elemento del arraylist*/
    public static ArrayList<String> removeElement(ArrayList<String> arr, String item) {
        // The size is read once. This only works because the loop stops as soon as it removes an
        // element.
        int iCont = arr.size();
        for (int i = 0; i < iCont; i++) {
            if (arr.get(i).equals(item)) {
                arr.remove(i);
                // Setting i to iCont ends the loop right after the first removal. The loop bound
                // was taken before the list shrank, so carrying on would read past the end. Only
                // the first match is ever removed.
                i = iCont;
            }
        }
        return arr;
    }

    /*Rellena el spinner de motivos segun la licencia y el varios del articulo*/
    private void CargaSpMotivo() {
        // GEV with company 001 gets the short list without "Seleccionar".
        if (pcShLicencia.trim().equals("GEV") && pcShEmpresa.trim().equals("001")) {
            // addAll appends to the field list rather than replacing it, so a second call would
            // show every reason twice.
            this.Arrmotivo.addAll(Arrays.asList(this.MotivoGEVE));
        } else {
            this.Arrmotivo.addAll(Arrays.asList(this.Motivo));
        }
        // Characters 5 to 8 of the trimmed cVarios each control one reason; a "0" removes it. The
        // trimmed value must be at least 9 characters or substring throws. Removing a reason that
        // is not in the list, such as "Deteriorado" under GEV, changes nothing.
        if (oArticulo.getcVarios().trim().substring( 5, 6).equals("0")) Arrmotivo = removeElement(Arrmotivo, "Recuperable");
        if (oArticulo.getcVarios().trim().substring( 6, 7).equals("0")) Arrmotivo = removeElement(Arrmotivo, "Caducado");
        if (oArticulo.getcVarios().trim().substring( 7, 8).equals("0")) Arrmotivo = removeElement(Arrmotivo, "Deteriorado");
        if (oArticulo.getcVarios().trim().substring( 8, 9).equals("0")) Arrmotivo = removeElement(Arrmotivo, "Otros Motivos");

        MotivoAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, this.Arrmotivo);
        MotivoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spmotivo.setAdapter(MotivoAdapter);
        // The reasons spinner is filled but starts hidden.
        spmotivo.setVisibility(View.GONE);
    }

    /*Rellena spinner con las incidencias de linea*/
    private void CargaSpInci() {
        int iPos = 0;
        int iPosSpinner = 0;
        String cQuery;
        try {
            cQuery = "SELECT INCILIN.fiInlCod, INCILIN.fcInlNom FROM INCILIN ORDER BY INCILIN.fiInlCod";
            // The "000" entry comes first and is the one selected by iPosSpinner. Codes are padded
            // to three digits (7 gives "007") to match it.
            oCombo = new Combo("000", "Sin incidencia");
            arrInci.add(oCombo);
            iPos++;


            // db is used without reopening, so it must already be open.
            Cursor rdr1 = db.rawQuery(cQuery, null);

            if (rdr1.moveToFirst()) {
                do {
                    String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    String cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    arrInci.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            adapInc = new IncilinAdapter(getActivity(), arrInci);
            spInci.setAdapter(adapInc);
            spInci.setSelection(iPosSpinner);
        } catch (Exception e) {
            // A load failure also resets plYabtnTrz.
            plYabtnTrz = false;
            Aviso("Error cargando incidencias");
        }
    }
    /*Oculta los teclados activos*/

    public void OcultaTeclado() {
        // ALWAYS_HIDDEN keeps the keyboard from reopening. Hiding needs a window token, so it only
        // happens when some view has focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }

    /*Auxiliar que reabre la bd si no esta abierta*/

    private void Reabre() {
        if (db == null || !db.isOpen()) AbrirBD();
    }
    /*Pinta el color del panel de linea*/

    private void PintaDOS() {
        // Only "1" changes the background; any other value leaves it as it is.
        if (pcDos.trim().equals("1"))
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
    }
    /*Auxiliar que Busca la tarifa para pintarlo en etPrec*/
    private float BuscaTarifa() {
        float dRes = 0;
        // Only tariffs 1 to 6 are known; any other piTarifa leaves the price at 0.
        switch (piTarifa) {
            case 1:
                dRes = oArticulo.getTar1();
                break;
            case 2:
                dRes = oArticulo.getTar2();
                break;
            case 3:
                dRes = oArticulo.getTar3();
                break;
            case 4:
                dRes = oArticulo.getTar4();
                break;
            case 5:
                dRes = oArticulo.getTar5();
                break;
            case 6:
                dRes = oArticulo.getTar6();
                break;
        }
        /*Si se pide utlimo precio */
        if ((pcUsuVARSW != null) && (pcUsuVARSW.substring(24, 25).trim().equals("1"))) {
            float dPreUltimo = MdShared.Redondea(PreUltimo(), piDeciPre);
            if (dPreUltimo != 0) dRes = dPreUltimo;

        }

        return dRes;
    }

    /*Mira las opciones COE, ofertas y promociones externas*/

    private void TestAtipicos() {
        String cQuery, cNEPromExt = "";
        Cursor rdr;

        // When plSWFR is set, no COE, offer or external promotion is checked.
        if (!plSWFR) {
            // Fun character 7 enables COE and character 6 enables offers. Both require no provider
            // note and the client flag at character 17 or 16.
            if (oGeneral.getFun().substring(7, 8).equals("1") && pcProvNota.trim().equals("") && (oCliente.getCliSW().substring(17, 18).equals("1"))) {
                fxCOE(true);
            }


            if (oGeneral.getFun().substring(6, 7).equals("1") && pcProvNota.trim().equals("") && (oCliente.getCliSW().substring(16, 17).equals("1"))) {
                fxOfe(true, false);
            }

            if (oGeneral.getPlus().substring(7, 8).trim().equals("1") && (oArticulo.getcVarios().trim().substring(1, 2).equals("1"))) {
                if (pcProvNota.trim().equals("")) {
                    fxPrE(true);
                } else {
                    // With a provider note, the external promotion opens only if the provider's
                    // flag is "1". With several rows the last one wins; with no rows the value
                    // stays "" and nothing opens.
                    cQuery = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
                    Reabre();
                    rdr = db.rawQuery(cQuery, new String[]{pcProvNota});
                    if (rdr.moveToFirst()) {
                        do {
                            cNEPromExt = rdr.getString(0);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // Si tiene el PE abierto si no no.
                    if (cNEPromExt.trim().equals("1")) {
                        fxPrE(true);
                    }
                }
            }

        }
    }
    /*Pintar el panel articulo*/

    private void PantaArticulo() {
        float dPrecio;
        float dPreUltimo;
        try {
            String cCodigo = "(" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ") ";
            lblDes.setText(pcDes);
            lblRes.setText(cCodigo + pcResum);
            etDto.setText(fFormataVer(0, piDeciDto));
            dPrecio = MdShared.Redondea(BuscaTarifa(), piDeciPre);
            dPreUltimo = MdShared.Redondea(PreUltimo(), piDeciPre);
            // The field shows the tariff formatted to piDeciPre, while the comparison below uses
            // values already rounded to piDeciPre.
            etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
            lyPrecio.setVisibility(View.GONE);
            // The panel appears only when a last price exists and differs from the rounded tariff.
            // It is red when the tariff is higher (tariff 3.00, last 2.80) and green when lower.
            if (dPreUltimo != 0 && dPreUltimo != dPrecio) {
                lyPrecio.setVisibility(View.VISIBLE);
                if (dPrecio > dPreUltimo) {
                    lyPrecio.setBackgroundResource(R.drawable.efecto_btnrojo);
                } else {
                    lyPrecio.setBackgroundResource(R.drawable.efecto_btnverde);
                }
            }
            /* Desmarcamos todos los checkbox y cambiamos el color del boton*/
            chkOfe.setChecked(false);
            chkCoe.setChecked(false);
            chkOfe.setVisibility(View.GONE);
            chkCoe.setVisibility(View.GONE);
            btnOfe.setVisibility(View.GONE);
            btnCoe.setVisibility(View.GONE);
            btnDto.setText("Dto(%)");
            tvTipoDto.setText("Descuento en porcentaje");
            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
            etDto.setBackgroundColor(getResources().getColor(R.color.white));
            btnDto.setBackgroundResource(R.drawable.efecto_boton);
            /*Quitamos el deposito.*/
            plEnvase = false;
            plDeposito = false;
            pdFianza = 0;

            // A "0" at character 1 of pcGesCAM locks the price; a "0" at character 2 locks the
            // discount.
            if (pcGesCAM.substring(1, 2).trim().equals("0")) {
                etPrec.setFocusable(false);
                etPrec.setEnabled(false);
            }
            if (pcGesCAM.substring(2, 3).trim().equals("0")) {
                etDto.setFocusable(false);
                etDto.setEnabled(false);
            }

            if (plHayImg) {
                btnImg.setVisibility(View.VISIBLE);
            } else {
                btnImg.setVisibility(View.GONE);
            }
            // Documents other than orders show stock from the route sheet (Fun character 17) or
            // from the article (pcUsuExiControl character 1). Orders show agent stock and the
            // incident spinner.
            if (!pcDocDoc.trim().equals("Pedido")) {
                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                    float dCanExi = gestorALBCIRLIN.ExiHojaRuta(plYaGrabada, oPedidosCab.getDocDoc(), oPedidosCab.getTipoDoc(), pcShPedido, pcHoja, oArticulo.getCodigo(), oArticulo.getPrese());
                    lblExi.setVisibility(View.VISIBLE);
                    lblExi.setText(AgruExi(dCanExi));
                } else if (pcUsuExiControl.substring(1, 2).trim().equals("1")) {
                    lblExi.setVisibility(View.VISIBLE);
                    lblExi.setText(AgruExi(ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese())));

                } else {
                    lblExi.setVisibility(View.GONE);
                }
                spInci.setVisibility(View.GONE);
            } else {
                if (plAgeExi && oArtiDat != null) {
                    lblExi.setVisibility(View.VISIBLE);
                    // Character 31 of pcUsuVAR shows only (OK) or (NO) instead of the quantity.
                    if (pcUsuVAR.substring(31, 32).trim().equals("1")) {
                        if (oArtiDat.getdCan() > 0)
                            lblExi.setText("(OK)");
                        else lblExi.setText("(NO)");

                    } else {
                        lblExi.setText(AgruExi(oArtiDat.getdCan()));
                    }
                } else {
                    lblExi.setText("");
                    lblExi.setVisibility(View.GONE);
                }

                spInci.setVisibility(View.VISIBLE);
            }
            // Deposit, promotion and COE handling apply only to lines not yet saved, or when
            // plSRCDLin is set.
            if (!plYaGrabada || plSRCDLin) {

                /*Comprobamos si es un envase*/
                if (oArticulo.getTipArt().trim().equals("4") && !pcGenEnvases.trim().equals("0")) {
                    plEnvase = true;
                    if (oArticulo.getSwD().trim().equals("1")) {
                        plDeposito = true;
                        pdFianza = oArticulo.getFi();
                    }
                }
                /*Si es envase y deposito mostramos el dialog*/
                if (plEnvase && plDeposito) {
                    /*Dependiendo de si tiene marcado se pregunta o no*/
                    if (!oGeneral.getVarios().substring(3,4).trim().equals("1")) {
                        // plResul is read as soon as AvisoYN returns, so the answer must already
                        // be stored in it by then.
                        AvisoYN("Articulo envase", "\u00ef\u00bf\u00bdDeposito?", getActivity());
                        if (plResul) {
                            etPrec.setText(fFormataVer(pdFianza, piDeciPre));
                            btnPrecio.setText("Fianza");
                        }
                    } else {

                        plResul=false;
                        // The assignment inside the condition both stores and tests the DialogDepo
                        // answer.
                        if (plResul=DialogDepo(getActivity())) {
                            etPrec.setText(fFormataVer(pdFianza, piDeciPre));
                            btnPrecio.setText("Fianza");
                        }
                    }
                }
                // The promotion button is only offered while the button still says "Precio" or
                // "Precio *", so it stays hidden once the price has switched to "Fianza".
                String cWF = btnPrecio.getText().toString();
                if (((cWF.trim().equals("Precio")) || (cWF.trim().equals("Precio *"))) && (pcF10PromInt.trim().equals("1") || pcF10PromExt.trim().equals("1"))) {
                    btnProm.setVisibility(View.VISIBLE);
                }

                // When characters 1 and 2 of cVarios are both "0", this hides the promotion button
                // even if the previous check showed it.
                if (oArticulo.getcVarios().trim().substring(1, 2).equals("0") && oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {
                    btnProm.setVisibility(View.GONE);
                }
                if (!plSWFR) {
                    /*Miramos si tiene COE*/
                    if (pcGenFun.substring(7, 8).trim().equals("1") && pcProvNota.trim().equals("")  && oCliente.getCliSW().substring(17, 18).equals("1") && !this.pcCECla.trim().equals("")) {
                        chkCoe.setVisibility(View.VISIBLE);
                        btnCoe.setVisibility(View.VISIBLE);
                        /* Si hay categoria esta condicino no es buena*/
                        if (lCate && FrmStart.cshLicencia.equals("DIA")) {
                            chkCoe.setChecked(false);
                        } else {
                            chkCoe.setChecked(true);
                            etDto.setText(MdShared.fFormataVer(0.00f, piDeciDto));

                            // "%" means a percentage discount shown with piDeciDto; any other type
                            // is treated as an amount.
                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciDto));
                            } else {
                                tvTipoDto.setText("Descuento en importe");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                btnDto.setText("Dto(I)");
                                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));

                            }
                            etPrec.setText(MdShared.fFormataVer(pdCoePreRES, piDeciPre));
                        }

                    }
                    /*Si tiene oferta*/
                    if (pcGenFun.substring(6, 7).trim().equals("1") && pcProvNota.trim().equals("")  && oCliente.getCliSW().substring(16, 17).equals("1") && !this.pcOfCla.trim().equals("")) {
                        chkOfe.setVisibility(View.VISIBLE);
                        chkOfe.setChecked(true);
                        btnOfe.setVisibility(View.VISIBLE);

                        etDto.setText(MdShared.fFormataVer(0.00f, piDeciDto));

                        if (pcOfTipRES.trim().equals("%")) {

                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                        } else {
                            btnDto.setText("Dto(I)");
                            tvTipoDto.setText("Descuento en importe");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                            etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                            etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                        }

                        etPrec.setText(MdShared.fFormataVer(pdOfPreRES, piDeciPre));


                        // The offer box stays changeable only when character 3 of pcGesCAM is "1".
                        // Character 4 does the same for the external promotion.
                        if (!pcGesCAM.substring(3, 4).trim().equals("1")) {
                            chkOfe.setEnabled(false);
                        }
                        // Under GEV an offer and a COE cannot both stay checked, so the offer
                        // wins.
                        if (pcShLicencia.trim().equals("GEV") && !this.pcCECla.trim().equals("")) {
                            if (chkCoe.isChecked())
                                chkCoe.setChecked(false);
                        }
                    }

                    /*Si tiene promocion externa*/
                    if (!this.pcPreCla.trim().equals("")) {
                        chkPre.setVisibility(View.VISIBLE);
                        chkPre.setChecked(true);
                        btnPrE.setVisibility(View.VISIBLE);

                        if (!pcGesCAM.substring(4, 5).trim().equals("1")) {
                            chkPre.setEnabled(false);
                        }

                        // Under MOR the external promotion controls are hidden but stay checked.
                        if (pcShLicencia.trim().equals("MOR")) {
                            chkPre.setVisibility(View.GONE);
                            btnPrE.setVisibility(View.GONE);
                        }

                    }

                    // With plPepsico and a provider note, the checked promotions and the discount
                    // cannot be changed.
                    if (plPepsico && !pcProvNota.trim().equals("")) {
                        if (chkPre.isChecked()) chkPre.setEnabled(false);
                        if (chkOfe.isChecked()) chkOfe.setEnabled(false);
                        if (chkCoe.isChecked()) chkCoe.setEnabled(false);
                        etDto.setEnabled(false);
                    }
                }

                /*Mirar si hay que ejecutar la promocion*/
                if ((pcOfCla == null || pcOfCla.equals("")) && chkOfe.getVisibility() == View.GONE) {
                    if ((pcPreCla == null || pcPreCla.equals("")) && chkPre.getVisibility() == View.GONE) {
                        if ((pcCECla == null || pcCECla.equals("")) && chkCoe.getVisibility() == View.GONE) {
                            LanzaPlantillaProm();
                        }
                    }

                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PantaArticulo()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /*Mirar la plantilla promocional*/

    private void LanzaPlantillaProm() {
        PlantillaProm ptrLin;
        /*Hay que mirar si esta abierta la bbdd*/
        if (!db.isOpen()) AbrirBD();
        lineasPlantProm = new ArrayList<>();
        // The article code is bound as a parameter and piPress is inserted as an integer.
        String cQuery = "SELECT * FROM PlantillaProm where fcPtrArticulo = ?  AND fiPtrPrese =  " + String.valueOf(piPress) + "  ORDER BY fiPtrOrden";
        Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodArt)});
        int iOrd, iPrs, iDiv, iFam, iSubF, iGru, iSec, iFab, iMar, iTip;
        float dValDto, dCan1, dCan2;
        String cArt, cDes, cClaArt, cPE;
        if (rdr.moveToFirst()) {
            do {
                // Columns are read by position from 1 to 17, skipping column 0, so this depends on
                // the column order of PlantillaProm.
                iOrd = rdr.getInt(1);
                cArt = rdr.getString(2);
                iPrs = rdr.getInt(3);
                cDes = rdr.getString(4);
                iDiv = rdr.getInt(5);
                iFam = rdr.getInt(6);
                iSubF = rdr.getInt(7);
                iGru = rdr.getInt(8);
                iSec = rdr.getInt(9);
                iFab = rdr.getInt(10);
                iMar = rdr.getInt(11);
                cClaArt = rdr.getString(12);
                iTip = rdr.getInt(13);
                dValDto = rdr.getFloat(14);
                dCan1 = rdr.getFloat(15);
                dCan2 = rdr.getFloat(16);
                cPE = rdr.getString(17);
                ptrLin = new PlantillaProm(iOrd, iPrs, iDiv, iFam, iSubF, iGru, iSec, iFab, iMar, iTip, cArt, cDes, cClaArt, dValDto, dCan1, dCan2, cPE);
                lineasPlantProm.add(ptrLin);
            } while (rdr.moveToNext());
        }
        rdr.close();
        /*Si no ha habido resultados no se muestra el DialogPlantilla*/
        if (lineasPlantProm.size() != 0) {
            dialogoPlantilla();
        }
    }

    /**
     * Returns the stock quantity as the sum of four reads: Almacen keys "0" and "1", then AlmaWW
     * keys "0" and "1". Any read that returns null adds nothing. If any read throws, the partial
     * sum is dropped and 0 is returned after a toast.
     */
    private float ExiArticulo(String pcCodArt, int piPress) {

        float pdCanAlma = 0,pdUndAlma =0 ;

        try {

                // Primero leemos el Almacen

                oAlmacen=null;

                    oAlmacen = gestorALMA.leeAlmacen(pcCodArt, piPress, "0");
                if (oAlmacen != null) {
                    pdCanAlma = oAlmacen.getdCan();
                    pdUndAlma = oAlmacen.getdUnd();
                }

                oAlmacen=null;

                    oAlmacen = gestorALMA.leeAlmacen (pcCodArt, piPress, "1");

                if (oAlmacen != null) {
                    pdCanAlma += oAlmacen.getdCan();
                    pdUndAlma += oAlmacen.getdUnd();
                }


                oAlmaWW=null;

                    oAlmaWW = gestorALMAWW.leeAlmaWW(pcCodArt,piPress,"0");

                if (oAlmaWW != null) {
                    pdCanAlma+= oAlmaWW.getdCan();
                    pdUndAlma+= oAlmaWW.getdUnd();

                }


                oAlmaWW=null;

                   oAlmaWW = gestorALMAWW.leeAlmaWW(pcCodArt,piPress,"1");

                if (oAlmaWW != null) {
                    pdCanAlma+= oAlmaWW.getdCan();
                    pdUndAlma+= oAlmaWW.getdUnd();
                }


        } catch (Exception e) {

            Toast.makeText(getActivity(),"ExiArticulo() "+e.getMessage(), Toast.LENGTH_LONG).show();
            pdCanAlma = 0;
        }
        return pdCanAlma;
    }
    /**
     * Applies the chosen template line (ptrSel) to the line's fields according to its type. Types
     * 2 and 7 change no field and set plPlantillaFin. Every other type leaves plPlantillaFin
     * false, and unlisted types do nothing else.
     */
    private void CalculaProm() {

        plPlantillaFin=false;
        switch (ptrSel.getiTip()) {
            case 8 : // Descuento en importe
                    // The mode is switched before the value is written because switching through
                    // TipoDto rewrites etDto to zero. The button is clicked only when its label
                    // shows the other mode, so repeated calls do not toggle it back.
                    if (btnDto.getText().equals("Dto(%)")) btnDto.performClick();
                    float dDtoImporte=ptrSel.getdValDto();
                    // Building from the string form keeps the float's short decimal text, so 0.1f
                    // stays "0.1" and not its long binary expansion. With 12.5 and piDeciDto 2 the
                    // field shows "12,50", since the display uses a comma as the decimal
                    // separator.
                    BigDecimal bdDtoImporte = new BigDecimal(dDtoImporte+"");
                    bdDtoImporte = bdDtoImporte.setScale(piDeciDto, RoundingMode.HALF_UP);
                    etDto.setText(String.valueOf(bdDtoImporte).replace(".", ","));
                break;


            case 4 : // Descuento en porcentaje
                    // The opposite of type 8: the button is clicked only when it is not already in
                    // percentage mode.
                    if (!btnDto.getText().equals("Dto(%)")) btnDto.performClick();
                    float dDtoPorcentaje=ptrSel.getdValDto();
                    BigDecimal bdDtoPorcentaje = new BigDecimal(dDtoPorcentaje+"");
                    bdDtoPorcentaje = bdDtoPorcentaje.setScale(piDeciDto, RoundingMode.HALF_UP);
                    etDto.setText(String.valueOf(bdDtoPorcentaje).replace(".", ","));
                break;

            case 6 : // Precio especial
                    float dPrecioEspecial=ptrSel.getdValDto();
                    BigDecimal bdPrecioEspecial = new BigDecimal(dPrecioEspecial+"");
                    // A special price is rounded to price decimals, not discount decimals.
                    bdPrecioEspecial = bdPrecioEspecial.setScale(piDeciPre, RoundingMode.HALF_UP);
                    etPrec.setText(String.valueOf(bdPrecioEspecial).replace(".", ","));
                break;

            case 2 :  // No se cambia nada, solo se marca la plantilla como finalizada

                   plPlantillaFin=true;

                break;
            case 7 : // No se cambia nada, solo se marca la plantilla como finalizada
                   plPlantillaFin=true;
                break;
        }

    }

    private void dialogoPlantilla( ) {

        dialogoPlantilla = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
        // The dialog cannot be cancelled, so only Salir or Aceptar closes it.
        dialogoPlantilla.dismiss();
        dialogoPlantilla = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
        dialogoPlantilla.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoPlantilla.setCancelable(false);
        dialogoPlantilla.setContentView(R.layout.dialogo_plantilla_prom);

        TextView tvTitu = (TextView) dialogoPlantilla.findViewById(R.id.tvTitulo);
        // The press number is zero padded to three digits, so 7 shows as "007".
        tvTitu.setText("Plantilla promocional Art: "+pcCodArt.trim()+"/"+ String.format(Locale.getDefault(),"%03d",piPress));


        // Componentes
        lvPromociones= (ListView) dialogoPlantilla.findViewById(R.id.lvPromociones);
        btnAceptar=(Button) dialogoPlantilla.findViewById(R.id.btnaceptar);
        Button btnSalir=(Button) dialogoPlantilla.findViewById(R.id.btSalir);
        //Inicio
        btnAceptar.setVisibility(View.GONE);

        // Only one row is highlighted at a time. The previously picked row is set back to
        // verdeclaro before the new one is marked. piSeleccionado == -1 means no row has been
        // picked yet.
        lvPromociones.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> a,View v,int pos,long id) {
                 if (piSeleccionado==-1) {
                         v.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                         vAnterior=v;
                      } else {
                         vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                          vAnterior=v;
                          v.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));

                      }
                      piSeleccionado=pos;
                      // Aceptar stays hidden until a row is picked, so the click handler below has
                      // an index to read.
                      btnAceptar.setVisibility(View.VISIBLE);

            }
        });


        // Click CANCELAR
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    dialogoPlantilla.dismiss();
            }
        });

        // Click aceptar
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ptrSel=lineasPlantProm.get(piSeleccionado);

                CalculaProm();

                dialogoPlantilla.dismiss();


            }
        });

        // Rellenar el adapter con los datos y mostrar dialogo
        adapterPtr = new PlantillaPromAdapter(getActivity(),lineasPlantProm);
        lvPromociones.setAdapter(adapterPtr);


        //Mostrar dialogo
        dialogoPlantilla.show();
    }

    /**
     * Splits a stock quantity into logistic units (Mult*UndCom*UndLog), commercial units
     * (Mult*UndCom) and supply units (Mult), each taken from the remainder of the previous one.
     * Example: with Mult 1, UndCom 6, UndLog 10 and exi 130, the result is "Ex:
     * Log(2)Com(1)Csm(4)". Returns "" if anything throws.
     */
    private String AgruExi(float exi) {

        float pdCnt = 0;
        boolean plNegativa = false;

        String cResul = "";
        String nombAgru = "";


        try {

            cResul = "Ex: ";

            // Articles of type "2" are not grouped. Only the raw quantity is shown, with piDeciCan
            // decimals.
            if (oArticulo.getTipArt().trim().equals("2")) {
                cResul += "Can(" + MdShared.fFormataVer(exi, piDeciCan).trim() + ")";
                return cResul;
            }

            float pdLog = 0;
            float pdCom = 0;
            float pdCsm = 0;

            float pdDivi;
            float pdAgru;
            float pdResto = 0;

            if (oArticulo.getUndLog() != 0 && oArticulo.getUndCom() != 0) {


                    // CANTIDAD DE UNIDADES LOGISTICAS
                pdDivi = oArticulo.getMult() * oArticulo.getUndCom()*oArticulo.getUndLog();

                if (pdDivi != 0) {

                    pdCnt=exi;

                    // Division is done on the absolute value and the sign is put back afterwards,
                    // so both parts truncate toward zero. With the example values, -130 gives
                    // Log(-2) and a remainder of -10.
                    if (pdCnt < 0) {
                        pdCnt = (-1) * pdCnt;
                        plNegativa = true;
                    } else
                        plNegativa = false;

                    pdAgru = ((int) (pdCnt / pdDivi));
                    pdResto = pdCnt % pdDivi;

                    if (plNegativa) {
                        pdCnt = (-1) * pdCnt;
                        pdAgru = (-1) * (pdAgru);
                        pdResto = (-1) * (pdResto);
                    }

                    if (pdAgru == 0) {
                        pdDivi = 0;
                    } else {
                        pdLog = pdAgru;
                    }

                }

                // CANTIDAD DE UNIDADES COMERCIALES
                if ((oArticulo.getUndCom()) != 0 && (oArticulo.getUndCom()) != 1) {
                    pdDivi = oArticulo.getMult() * (oArticulo.getUndCom());

                    if (pdDivi != 0) {

                        pdCnt = pdResto; // con resto calculado del Calculo de las Unidades Logisticas
                        if (pdCnt < 0) {
                            pdCnt = (-1) * pdCnt;
                            plNegativa = true;
                        } else
                            plNegativa = false;

                        pdAgru = (int) (pdCnt / pdDivi);
                        pdResto = pdCnt % pdDivi;

                        if (plNegativa) {
                            pdCnt = (-1) * pdCnt;
                            pdAgru = (-1) * pdAgru;
                            pdResto = (-1) * pdResto;
                        }

                        if (pdAgru == 0) {
                            pdDivi = 0;

                        } else {
                            pdCom = pdAgru;

                        }


                    }
                }



            } else {

                    // CANTIDAD DE UNIDADES COMERCIALES
                    pdResto = exi;

                if ((oArticulo.getUndCom()) != 0 && (oArticulo.getUndCom()) != 1) {
                    pdDivi = oArticulo.getMult() * (oArticulo.getUndCom());

                    if (pdDivi != 0) {

                        pdCnt = pdResto; // con la existencia completa
                        if (pdCnt < 0) {
                            pdCnt = (-1) * pdCnt;
                            plNegativa = true;
                        } else
                            plNegativa = false;

                        pdAgru = (int) (pdCnt / pdDivi);
                        pdResto = pdCnt % pdDivi;

                        if (plNegativa) {
                            pdCnt = (-1) * pdCnt;
                            pdAgru = (-1) * pdAgru;
                            pdResto = (-1) * pdResto;
                        }

                        if (pdAgru == 0) {
                            pdDivi = 0;
                        } else {
                            pdCom = pdAgru;
                        }

                    }
                }


            }





            // CANTIDAD DE UNIDADES SUMINISTRO o UNIDAD DE UNIDAD DE MEDIDA
            if (oArticulo.getMult() != 1) {
                pdDivi = (oArticulo.getMult());

                if (pdDivi != 0) {

                    pdCnt = pdResto; // con resto calculado del Calculo de Unidades Logisticas o las Unidades Comerciales si no se han calculado las Logisticas
                    if (pdCnt < 0) {
                        pdCnt = (-1) * pdCnt;
                        plNegativa = true;
                    } else
                        plNegativa = false;

                    pdAgru = (int) (pdCnt / pdDivi);
                    pdResto = pdCnt % pdDivi;

                    if (plNegativa) {
                        pdCnt = (-1) * pdCnt;
                        pdAgru = (-1) * pdAgru;
                        pdResto = (-1) * pdResto;
                    }

                    if (pdAgru == 0) {
                        pdDivi = 0;
                    } else {
                        pdCsm = pdAgru;
                    }

                }

              }else {
                pdCsm=pdResto;
            }



                if (pdLog != 0) {

                    if (NombreAgru(5).trim().equals(""))
                        cResul += "Log(" + MdShared.fFormataVer(pdLog, 0).trim() + ")";
                    else {
                        try {
                            nombAgru = NombreAgru(5);

                            // substring(0, 3) throws on a name shorter than three characters. The
                            // catch then falls back to the fixed label.
                            if (nombAgru.trim().equals("Und.Log")) nombAgru = "Log";

                            cResul += nombAgru.substring(0, 3) + "(" + MdShared.fFormataVer(pdLog, 0).trim() + ")";

                        } catch (Exception e) {
                            plYabtnTrz = false;
                            cResul += "Log(" + MdShared.fFormataVer(pdLog, 0).trim() + ")";
                        }
                    }
                }

                if (pdCom != 0) {

                    if (NombreAgru(6).trim().equals(""))
                        cResul += "Com(" + MdShared.fFormataVer(pdCom, 0).trim() + ")";
                    else {

                        try {
                            nombAgru = NombreAgru(6);

                            if (nombAgru.trim().equals("Und.Com")) nombAgru = "Com";

                            cResul += nombAgru.substring(0, 3) + "(" + MdShared.fFormataVer(pdCom, 0).trim() + ")";

                        } catch (Exception e) {
                            plYabtnTrz = false;
                            cResul += "Com(" + MdShared.fFormataVer(pdCom, 0).trim() + ")";
                        }
                    }
                }

                if (pdCsm != 0) {

                    if (NombreAgru(7).trim().equals(""))
                        cResul += "Csm(" + MdShared.fFormataVer(pdCsm, piDeciCan).trim() + ")";
                    else {

                        try {
                            nombAgru = NombreAgru(7);

                            if (nombAgru.trim().equals("Und.Csm")) nombAgru = "Csm";

                            cResul += nombAgru.substring(0, 3) + "(" + MdShared.fFormataVer(pdCsm, piDeciCan).trim() + ")";

                        } catch (Exception e) {
                            plYabtnTrz = false;
                            cResul += "Csm(" + MdShared.fFormataVer(pdCsm, piDeciCan).trim() + ")";
                        }
                    }
                }

        } catch (Exception e) {
            Toast.makeText(getActivity()," AgruExi() "+e.getMessage(), Toast.LENGTH_LONG).show();
            cResul = "";
        }

        return cResul;
    }

    /**
     * Toggles the discount between percentage and amount. The toggle only happens while etDto is
     * editable and no promotion has been applied (piProm == 0). Switching always resets the
     * discount to zero: amount mode uses price decimals and percentage mode uses discount
     * decimals.
     */
    private void TipoDto() {
        String ptrComando;

        try {

            if (etDto.isEnabled()) {
                if (piProm==0) {  // Solamente se puede cambiar el tipo de descuento si no ha sido calculada la promocion
                    ptrComando = btnDto.getText().toString();
                    if (ptrComando.trim().equals("Dto(%)")) {
                        tvTipoDto.setText("Descuento en importe");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                        etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                        btnDto.setText("Dto(I)");
                        etDto.setText(MdShared.fFormataVer(0f / 100, piDeciPre));
                    } else {
                        tvTipoDto.setText("Descuento en porcentaje");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        btnDto.setText("Dto(%)");
                        etDto.setText(MdShared.fFormataVer(0f / 100, piDeciDto));
                    }
                }
            }
            // These recalculations run even when the mode did not change.
            fxImpLin();
            fxMiraCOP();
        } catch (Exception e) {
            Toast.makeText(getActivity(),"TipoDto() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Vincula los listeners de teclado (ENTER) y de foco de los campos de la línea.
     */
	public void eventosEDIT() {

		etAlm.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				// onKey runs for key down, repeat and up. Every event except key up returns false,
				// so the EditText still inserts the character, and importe and tarifa are
				// recalculated as the user types. ENTER is acted on only once, on key up.
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0")) {
						CalcTarifa();
					}
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etAlm.getText().toString().trim().equals("")) {
					plModCan = true;
					// Recalculation runs only when the text differs from pcYaAlm, the snapshot
					// taken when the field gained focus. For example, "12" left as "12" skips
					// fxCan and fxImpLin.
					if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
					if (plModCan) {
						fxCan(true);
						fxImpLin();
					}
					// Each field has its own piFoco code: 3 Alm, 4 Bas, 5 Log, 6 Com, 7 Und, 8
					// Can, 9 Lote, 10 Prec, 11 Dto. It is always set before EnviaFocoNext runs.
					piFoco=3;
					// plYaLEAVEAlm must be set before EnviaFocoNext. Moving focus fires this
					// field's focus-change listener at once, and the flag stops that listener from
					// recalculating a second time.
					plYaLEAVEAlm = true;
					EnviaFocoNext();
					if (SiFinLinea())
						ValidaLinea();
					return true;
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}

			}
		});

		etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etAlm.isEnabled()) {
					if (!hasFocus) {
						// Leaving without ENTER does the same work as ENTER, once. plYaLEAVEAlm is
						// cleared again only when the field regains focus.
						if (!plYaLEAVEAlm) {		
							plModCan = true;
							if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
							if (plModCan) {
								fxCan(true);
								fxImpLin();
							}
							piFoco=3;
							plYaLEAVEAlm = true;
							// Focus advances on leave only when plDedo is set. This listener sets
							// plDedo when a disabled field loses focus.
							if (plDedo)
								EnviaFocoNext();
							if (SiFinLinea())
								ValidaLinea();
						}
					}
					else {
						// A phone-style keypad on large devices or when not plTumbado. Otherwise
						// TYPE_NULL keeps the keyboard closed.
						if (plDispoGrande || !plTumbado)
							etAlm.setRawInputType(InputType.TYPE_CLASS_PHONE);
						else
							etAlm.setInputType(InputType.TYPE_NULL);             // NO abre el TECLADO
						piFoco = 3;
						plSwPri=true;
						plYaLEAVEAlm = false;
						lblFoco.setText("(*)Unds. almacenaje");
						plModCan = false;
						pcYaAlm = etAlm.getText().toString();
					}
				}
				else if (!hasFocus)
					plDedo=true;
				
				// Runs after every focus change, gained or lost, even while etAlm is disabled.
				if (plDtoMercancia)
					CalcImporte();   	    
				if (!pcTarSegunCaja.equals("0"))
					CalcTarifa();

			}
		});

		etBas.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}

				if (keyCode == KeyEvent.KEYCODE_ENTER && !etBas.getText().toString().trim().equals("")) {
					plModCan = true;
					if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
					if (plModCan) {
						fxCan(true);
						fxImpLin();               
					}
					piFoco=4;
					plYaLEAVEBas = true;
					EnviaFocoNext();
					if (SiFinLinea()) 
						ValidaLinea(); 
					return true; 
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
			}
		});

		etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etBas.isEnabled()) {
					if (!hasFocus) {
						if (!plYaLEAVEBas) {
							plModCan = true;
							if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
							if (plModCan) {
								fxCan(true); 
								fxImpLin();                             
							}
							piFoco=4;
							plYaLEAVEBas = true;
							if (plDedo) EnviaFocoNext();
							if (SiFinLinea()) 
								ValidaLinea(); 
						}
					}
					else {	
						if (plDispoGrande || !plTumbado)
							etBas.setRawInputType(InputType.TYPE_CLASS_PHONE);
						else
							etBas.setInputType(InputType.TYPE_NULL);
						piFoco=4;
						plSwPri=true;
						plYaLEAVEBas = false;
						lblFoco.setText("(*)Bases/Capas");
						plModCan = false;
						pcYaBas = etBas.getText().toString();
					}
				} else if (!hasFocus)
					plDedo = true;
				
				if (plDtoMercancia)
					CalcImporte();   	    
				if (!pcTarSegunCaja.equals("0")) {
					CalcTarifa();
				}

			}
		});

		etLog.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}

				if (keyCode == KeyEvent.KEYCODE_ENTER && !etLog.getText().toString().trim().equals("")) {
					plModCan = true;
					if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
					if (plModCan) {
						fxCan(true);
						fxImpLin();
					}
					piFoco=5;
					plYaLEAVELog = true;
					EnviaFocoNext();                             // Enviamos Foco al SIGUIENTE campo
					if (SiFinLinea())
						ValidaLinea();
					else {
						// When the line is not finished, the tarifa is recalculated once more
						// after focus has moved.
						if (!pcTarSegunCaja.equals("0")) 
							CalcTarifa();
					}
					return true;
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
			}
		});

		etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etLog.isEnabled()) {
					if (!hasFocus) {
						if (!plYaLEAVELog) {
							plModCan = true;
							if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
							if (plModCan) {
								fxCan(true);
								fxImpLin();
							}
							piFoco=5;
							plYaLEAVELog = true;
							if (plDedo) EnviaFocoNext();
							if (SiFinLinea())
								ValidaLinea();
						}
					}
					else {	
						if (plDispoGrande || !plTumbado)
							etLog.setRawInputType(InputType.TYPE_CLASS_PHONE);
						else
							etLog.setInputType(InputType.TYPE_NULL);
						piFoco=5;
						plSwPri=true;
						plYaLEAVELog = false;
						lblFoco.setText("(*)Unidades logisticas");
						plModCan = false;
						pcYaLog = etLog.getText().toString();
					}
				} else if (!hasFocus)
					plDedo=true;
				if (plDtoMercancia)
					CalcImporte();   	    
				if (!pcTarSegunCaja.equals("0")) {
					CalcTarifa();
				}

			}
		});

		etCom.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etCom.getText().toString().trim().equals("")) {
					plModCan = true;
					if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
					if (plModCan) {
						fxCan(true);
						fxImpLin();
					}
					piFoco=6;
					plYaLEAVECom = true;
					EnviaFocoNext();
					if (SiFinLinea())
						ValidaLinea();
					else {
						if (!pcTarSegunCaja.equals("0"))
							CalcTarifa();
					}
					return true;
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
			}

		});

		etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etCom.isEnabled()) {
					if (!hasFocus) {
						if (!plYaLEAVECom) {
							plModCan = true;
							if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
							if (plModCan) {
								fxCan(true); 
								fxImpLin();
							}
							piFoco=6;
							plYaLEAVECom = true;
							if (plDedo) EnviaFocoNext();
							if (SiFinLinea())
								ValidaLinea();
						}
					}
					else {
						if (plDispoGrande  || !plTumbado) 
							etCom.setRawInputType(InputType.TYPE_CLASS_PHONE);
						else 
							etCom.setInputType(InputType.TYPE_NULL);
						piFoco = 6;
						plYaLEAVECom = false;
						plSwPri=true;
						lblFoco.setText("(*)Unidades comerciales");
						plModCan = false;
						pcYaCom = etCom.getText().toString();
					}
				} else if (!hasFocus)
					plDedo=true;

				if (plDtoMercancia)
					CalcImporte();   	    
				if (!pcTarSegunCaja.equals("0")) {
					CalcTarifa();
				}
			}
		});
		etUnd.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etUnd.getText().toString().trim().equals("")) {
					plModCan = true;
					// Units use PulsaENTERUnd instead of fxCan and fxImpLin, and plYaLEAVEUnd is
					// set before it runs.
					plEntryCan = false; 
					plYaLEAVEUnd = true;
					if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
					if (plModCan) {
						PulsaENTERUnd();
					}   
					piFoco = 7;
					EnviaFocoNext();  // Enviamos Foco al siguiente campo
					if (SiFinLinea())
						ValidaLinea(); 
					else {
						if (!pcTarSegunCaja.equals("0"))
							CalcTarifa();
					}
					return true;
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
			}
		});
		etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etUnd.isEnabled()) {
					if (!hasFocus) {
						// Skipped when Enter already applied the units. It never advances focus
						// itself.
						if (!plYaLEAVEUnd) {
							plModCan = true;
							plEntryCan = false; 
							plYaLEAVEUnd = true;
							if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
							if (plModCan) {
								PulsaENTERUnd(); 
							}   
							piFoco = 7;
							if (SiFinLinea())
								ValidaLinea(); 
						}
					}
					else {
						plModCan = false;
						plSwPri=true;
						pcYaUnd = etUnd.getText().toString();
						if (plPeso)
							lblFoco.setText("(*)Unidades");
						else
							lblFoco.setText("(*)Unidades de consumo");

						plYaLEAVEUnd = false;
						if (plDispoGrande  || !plTumbado) 										
							etUnd.setRawInputType(InputType.TYPE_CLASS_PHONE);
						else 
							etUnd.setInputType(InputType.TYPE_NULL);
						piFoco = 7;
					}
				}
				else if (!hasFocus) 
					plDedo=true;
				if (plDtoMercancia)
					CalcImporte();   	    
			}
		});

		etCan.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					// Any key event other than key up marks the quantity as modified. There is no
					// snapshot comparison as for the unit fields.
					plModCan = true;
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0")) {
						CalcTarifa();
					}
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etCan.getText().toString().trim().equals("")) {	
					// plEntryCan is cleared before PulsaENTERCan and read after it. If it is true
					// then, focus returns to etCan instead of moving on.
					plEntryCan = false;
					// Artículo de peso con trazabilidad: un código largo leído en cantidad se trata como lectura de scanner
					if (plPeso           
							&& oArticulo.getTrz().trim().equals("1") 
							&& etCan.getText().toString().trim().length() > 15 
							&& !etLote.getText().toString().trim().equals("")) {
						// A 16-character entry qualifies, 15 does not. A lot must already be typed
						// in etLote.
						LeidoScan(etCan.getText().toString().trim());
						plYaLEAVECan = true;
					} else {
						PulsaENTERCan();
						piFoco = 8;
						plYaLEAVECan = true;
						if (plEntryCan)
							etCan.requestFocus();
						else {
							EnviaFocoNext();  
							if (SiFinLinea())
								ValidaLinea(); 
							else {
								if (!pcTarSegunCaja.equals("0"))
									CalcTarifa();
							}
						}
					}
					return true; } else {
						plModCan = true;
						if (plDtoMercancia)
							CalcImporte();
						if (!pcTarSegunCaja.equals("0"))
							CalcTarifa();
						return false;
					}
			}
		});
		etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etCan.isEnabled()) {
					if (!hasFocus) {
						// With licence CHM or DIA, leaving the field also skips fxCan while
						// plEntryCan is set.
						if (pcShLicencia.trim().equals("CHM") || pcShLicencia.trim().equals("DIA")) {
							if (!plYaLEAVECan && !plEntryCan) {
								fxCan(true);
							}
						}
						else if (!plYaLEAVECan)
							fxCan(true); 
					}
					else {
						if (plDispoGrande || !plTumbado)
							etCan.setRawInputType(InputType.TYPE_CLASS_PHONE);
						else 
							etCan.setInputType(InputType.TYPE_NULL);
						piFoco = 8;
						plModCan = false;
						plSwPri=true;
						// Snapshots etUnd, not etCan, into pcYaUnd.
						pcYaUnd = etUnd.getText().toString();
						plYaLEAVECan = false;
						// Articles with TipArt "2" get a label built by fxLabCan from their
						// measure.
						if (oArticulo.getTipArt().trim().equals("2")) {
							lblFoco.setText("(*)"+fxLabCan(oArticulo.getMed(),false));
						}
						else
							lblFoco.setText("(*)Cantidad");
					}
				}
				else if (!hasFocus) 
					plDedo=true;

				if (plDtoMercancia)
					CalcImporte();   	    
			}
		});

		etLote.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					plModCan = true;
					if (plDtoMercancia)
						CalcImporte();   	    
					if (!pcTarSegunCaja.equals("0"))
						CalcTarifa();
					return false;
				}
				// ENTER in the lot field commits the quantity, so it requires etCan, not etLote,
				// to be non-empty.
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etCan.getText().toString().trim().equals("")) {	
					plEntryCan = false; 
					PulsaENTERCan();
					piFoco=9;
					if (plEntryCan)
						etCan.requestFocus();
					else {
						EnviaFocoNext();  // Enviamos Foco al siguiente campo
						if (SiFinLinea())
							ValidaLinea(); 
						else {
							if (!pcTarSegunCaja.equals("0"))
								CalcTarifa();
						}
					}
					return true; } else {
						plModCan = true;
						if (plDtoMercancia)
							CalcImporte();   	   
						if (!pcTarSegunCaja.equals("0"))
							CalcTarifa();
						return false;
					}
			}
		});
		etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etLote.isEnabled()) {
					if (hasFocus) {
						if (plDispoGrande || !plTumbado)
							etCan.setRawInputType(InputType.TYPE_CLASS_NUMBER);
						else 
							etCan.setInputType(InputType.TYPE_NULL);
						piFoco = 9;
						plModCan = false;
						plSwPri=true;
						lblFoco.setText("");
					}
				} else if (!hasFocus) 
					plDedo=true;             

				if (plDtoMercancia)
					CalcImporte();	    	   
			}
		});

		etPrec.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					if (plDtoMercancia)
						CalcImporte();   	    
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER && !etPrec.getText().toString().trim().equals("")) {
					PulsaENTERPre();
					piFoco=10;
					EnviaFocoNext();
					if (SiFinLinea())
						ValidaLinea();
					return true;
				} 
				else {
					if (plDtoMercancia)
						CalcImporte();   	   
					return false;
				}
			}
		});
		etPrec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etPrec.isEnabled()) {
					if (hasFocus) {
						if (plDispoGrande || !plTumbado)
							etPrec.setRawInputType(InputType.TYPE_CLASS_PHONE);
						else 
							etPrec.setInputType(InputType.TYPE_NULL);
						piFoco = 10;
						lblFoco.setText("");
						pcYaPre = etPrec.getText().toString();
						plModPre = false;
						plSwPri=true;
						// The && keeps Integer.parseInt from running unless the licence is ETT.
						// With ETT, a non-numeric pcShEmpresa throws NumberFormatException.
						if (pcShLicencia.trim().equals("ETT") && Integer.parseInt(pcShEmpresa)==1)
							Precios();
					}
				} else if (!hasFocus) 
					plDedo=true;   
				if (plDtoMercancia)
					CalcImporte();
			}
		});

		etDto.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_UP) {
					// Any key event other than key up marks the discount as modified.
					plModDto = true;
					return false;
				}
				// ENTER runs TestDto even on a blank discount, since there is no empty check here
				// as in the other fields.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// requestFocus fires etDto's focus-loss listener at once, so TestDto runs
					// there and again on the next line. etAlm's focus gain sets piFoco to 3, so
					// piFoco is set to 11 only after this call.
					etAlm.requestFocus();  // TestDTO via LostFocus que trae el enter
					TestDto();
					piFoco=11;
					EnviaFocoNext();
					if (SiFinLinea())
						ValidaLinea();
					return true;
				} 
				else {
					plModDto = true;
					return false;
				}
			}
		});
		etDto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (etDto.isEnabled()) {
					if (!hasFocus) 
						TestDto();
					else {
						if (plDispoGrande || !plTumbado)										
							etDto.setRawInputType(InputType.TYPE_CLASS_PHONE);
						else 
							etDto.setInputType(InputType.TYPE_NULL);
						piFoco = 11;
						lblFoco.setText("");
						plModDto = false;
						plSwPri=true;
					}
				}
				else if (!hasFocus) 
					plDedo=true;               
			}
		});

	}	

	private void PulsaENTERPre(){
		// plModPre is true only when the price text differs from pcYaPre.
		plModPre = true;
		if ( etPrec.getText().toString().equals(pcYaPre) ){
			plModPre = false;
		}
		TestPrecio();
	}
	
	private void PulsaENTERCan(){
		float	dCanTot = 0,dCan = 0;
		try {
			// Quantity accumulation applies only to weighed items. Other items only recompute the
			// line amount.
			if ( plPeso ){
				// Outside "Pedido", each Enter adds etCan to the running total and clears etCan
				// for the next weighing.
				if ( !pcDocDoc.trim().equals("Pedido") ){
					if ( MdShared.isNumerico(etCanTot.getText().toString().trim(),piDeciCan) ){
						dCanTot = StringTofloat(etCanTot.getText().toString().trim());
					}
					if ( MdShared.isNumerico(etCan.getText().toString().trim(),piDeciCan) ){
						dCan    = StringTofloat(etCan.getText().toString().trim());
					}
					dCanTot += dCan;
					etCanTot.setText(fFormataVer(dCanTot,piDeciCan).trim());
					etCan.setText(fFormataVer(0,piDeciCan));
					fxTar(true);
					plEntryCan = true;
					fxCan(false);
					// A zero weighing ends the entry sequence. Any other weighing moves focus away
					// and back so that etCan is focused again.
					if ( dCan==0 ){ 
						plEntryCan = false;
					} else {
						etPrec.requestFocus();
						etCan.requestFocus();
					}
				} else {
					if ( MdShared.isNumerico(etCan.getText().toString().trim(),piDeciCan) ){
						dCan    = StringTofloat(etCan.getText().toString().trim());
						pcYaCan  = etCan.getText().toString();
					}
					dCanTot += dCan;
					etCanTot.setText(fFormataVer(dCanTot,piDeciCan).trim());
					if ( pcShLicencia.trim().equals("CHM") || pcShLicencia.trim().equals("DIA") ){
						etCan.setText(fFormataVer(0,piDeciCan));
					}
					fxTar(true);
				}
			}
			fxImpLin();			
		} catch(Exception ex){
			Toast.makeText(getActivity(), "PulsaENTERCan() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void PulsaENTERUnd(){
		try{
			String cValor;
			int iUnd = 0;
			cValor = etUnd.getText().toString();
			// The decimal point is normalised to a comma before the value is validated and parsed.
			cValor = cValor.trim().replace(".",",");
			etUnd .setText(cValor);
			plYaLEAVEUnd = true;
			if ( plPeso ){
				if ( MdShared.isNumerico(etUnd.getText().toString().trim(),0) ){
					iUnd = Integer.parseInt(etUnd.getText().toString().trim());
				}
				// A known approximate weight per unit estimates the quantity and resets the total.
				// Example: 2.5 per unit times 4 units gives 10.
				if ( oArticulo.getPesAprox() != 0 ){
					etCan.setText(fFormataVer(oArticulo.getPesAprox()*iUnd,piDeciCan));
					etCanTot.setText(fFormataVer(0,piDeciCan).trim());
					fxTar(true);
					plEntryCan = true;
				}
			} else {
				// The quantity is recomputed only when the units differ from pcYaUnd.
				if ( !etUnd.getText().toString().equals(pcYaUnd) ){
					fxCan(true);
				}
			}
			fxImpLin();
			if ( plDtoMercancia ){	
				CalcImporte();
			}
			if ( !pcTarSegunCaja.equals("0") ){	
				CalcTarifa();
			}
		} catch(Exception ex){
			Toast.makeText(getActivity(), "PulsaENTERUnd() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	public void VerTeclado(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is toggled only when entry was not validated by a button and a view has
		// focus.
		if (!plValidadoBoton ){
			View cur_focus = getActivity().getCurrentFocus();    
			if (cur_focus!=null) {    
				imm.toggleSoftInputFromWindow(cur_focus.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED,0);
		    }
		}
	}

	private void LeidoScan(String cLeido){
		DialogoEAN(cLeido);
	}

	@Override
	public void setOnSubmitListener(String arg, TmpONE oTmpONE , int iUltimoID) {
		try{
			// "LeeBarras" loads the scanned quantity and runs the same path as pressing Enter on
			// the quantity. Every outcome dismisses the scan dialog.
			if ( arg.trim().equals("LeeBarras")){
				float dCan = oTmpONE.getCan(); 
				etCan.setText(fFormataVer(dCan,piDeciCan));
				if ( oArticulo.getGEsUnd().trim().equals("1") ){
					pdUndTot += (float) oTmpONE.getUnd(); 
					etUnd.setText(fFormataVer(pdUndTot,0));
				}
				PulsaENTERCan();
			} else if ( arg.trim().equals("Maximo")){
				
			} else if ( arg.trim().equals("Cancelar")){
				
			}
			EANDialogo.dismiss();	
		} catch(Exception ex){
			Toast.makeText(getActivity(), "setOnSubmitListener() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void DialogoEAN(String cLeido){

		// The units already entered are used as the starting value, so units read by the scan add
		// to them in the callback below.
		pdUndTot = 0;
		if ( oArticulo.getGEsUnd().trim().equals("1") ){
			if ( MdShared.isNumerico(etUnd.getText().toString().trim(),0) ){
				pdUndTot = StringTofloat(etUnd.getText().toString().trim());
			}
		}
		EANDialogo = new DialogoEAN();
		EANDialogo.mListener = this;
		EANDialogo.setCancelable(false);
		EANDialogo.pcLeido = cLeido;
		EANDialogo.pcYaArticulo = oArticulo.getCodigo();
		EANDialogo.piYaPress = oArticulo.getPrese();
		EANDialogo.db = db;
		EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();		
		EANDialogo.piDeciCan = piDeciCan;
		EANDialogo.gestorONE = gestorONE;
		EANDialogo.oGeneral = oGeneral;
		EANDialogo.pcLoteAnt = pcLoteAnt;
		EANDialogo.show(getFragmentManager(), "");

	}	

	public boolean DialogDepo(Context context){
		// Opening the dialog does not block by itself. This handler throws on the first message,
		// and a button posts that message. The throw ends the nested Looper.loop() below, so
		// DialogDepo returns only after a button is pressed. It must run on the thread that owns
		// the current looper.
		final Handler handler = new Handler(new Handler.Callback() {
        	@Override
        	public boolean handleMessage(Message mesg) {
            	throw new RuntimeException();
        	}
    	});
    	
    	customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		
		customDialog.setContentView(R.layout.dialogo_depocliregula);
		
		TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMensa);
		TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitu);
		
		TextView tvCan = (TextView)customDialog.findViewById(R.id.textView1);
		TextView tvCanAnt = (TextView)customDialog.findViewById(R.id.textView2);
		EditText etCan = (EditText)customDialog.findViewById(R.id.etCan);
		EditText etCanAnt = (EditText)customDialog.findViewById(R.id.etCanAnt);

		tvCan.setVisibility(TextView.GONE);
		tvCanAnt.setVisibility(TextView.GONE);
		etCan.setVisibility(EditText.GONE);
		etCanAnt.setVisibility(EditText.GONE);

		final RadioGroup group1 = (RadioGroup)customDialog.findViewById(R.id.radioGroup1);
		final RadioButton rbNO = (RadioButton)customDialog.findViewById(R.id.rb1);
		final RadioButton rbSI = (RadioButton)customDialog.findViewById(R.id.rb2);

		tvTitu.setText("Articulo envase");	
			
		tvMensa.setText("\u00ef\u00bf\u00bdDep\u00ef\u00bf\u00bdsito?");

		// The radio buttons start from the current pcExclusivo, with "1" meaning rbSI.
		if ( pcExclusivo.trim().equals("1") ){
			rbSI.setChecked(true);
			rbNO.setChecked(false);
		} else {
			rbSI.setChecked(false);
			rbNO.setChecked(true);
		}
		
		Button btNO = (Button)customDialog.findViewById(R.id.btNo);
		btNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "No" returns false and leaves pcExclusivo as it was.
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		Button btSI = (Button)customDialog.findViewById(R.id.btSi);
		btSI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Yes" returns true and stores the radio choice in pcExclusivo as "1" or "0".
				plResul = true;					
				if ( rbSI.isChecked() ){
					pcExclusivo = "1";
				} else {
					pcExclusivo = "0";
				}
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		customDialog.show();

		try {
	    	// Handles messages in place until the handler's RuntimeException unwinds the loop. The
	    	// exception is swallowed, and plResul, set by the button that fired, is returned.
	    	Looper.loop(); //Loop in the message queue
	    }
	    catch(RuntimeException e2) {}
	   
	    return plResul;
		
	}

	private void CargaGestores(){
		gestorArt = new GestorArt(db);
		gestorCli = new GestorCliente(db);
		gestorPEDLIN = new GestorPedLIN(db);
	}

	/**
	 * Rebuilds the tare from the container fields and then the net weight as total minus tare.
	 * Each container type adds its tare in turn: store (Alm), base (Bas), logistic (Log),
	 * commercial (Com), consumer units (Csm), then by weight (Pes). iNumEnva holds the last type's
	 * count.
	 */
	private void fxTar(boolean lModNumEnva){
		float dPesoTara=0.0f, dPestar=0.0f, dCanTot=0.0f, dPesoNeto=0.0f;
		int iCajas = 0;
		int iNumEnva = 0;
		
		boolean lTact = true;
		
		try{
			
			// If the tare field is hidden or not focusable, the tare is always computed. Otherwise
			// a typed tare is overwritten only when lModNumEnva is true.
			if ( !etTara.isFocusable() || etTara.getVisibility()==View.GONE ){
				lTact = false;
			}
			
			if ( !oArticulo.getEAlm().trim().equals("") ){
				if ( MdShared.isNumerico(etAlm.getText().toString().trim(),0) ){
					iCajas = Integer.parseInt(etAlm.getText().toString().trim());
				} else {
					iCajas = 0;
				}
				if ( iCajas != 0 ){
					float dVal = oArticulo.getCanEAlm();
					// A per-container quantity of 0 counts as 1. Boxes are then rounded up to
					// whole containers. Example: 7 boxes at 3 per container gives 7%3=1, so 2+1=3
					// containers.
					if ( dVal==0 ) dVal = 1;
					if ( dVal == 1 ){
						iNumEnva = iCajas;
					} else {
						if ( (iCajas % dVal) == 0 ){
							iNumEnva = (int)(iCajas / dVal);
						} else {
							iNumEnva = (int)(iCajas / dVal)+1;
						}
					}
					if ( iNumEnva != 0 ){
						if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
							// Each type's tare is rounded to piDeciCan before it is added.
							dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvAlmTar()*iNumEnva,piDeciCan);
						}
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim());
						} else {
							dPesoTara = 0;
						}
					}
					
				}
			}
			
			if ( !oArticulo.getEBas().trim().equals("") ){
				if ( MdShared.isNumerico(etBas.getText().toString().trim(),0) ){
					iCajas = Integer.parseInt(etBas.getText().toString().trim());
				} else {
					iCajas = 0;
				}
				if ( iCajas != 0 ){
					float dVal = oArticulo.getCanEBas();
					if ( dVal==0 ) dVal = 1;
					if ( dVal == 1 ){
						iNumEnva = iCajas;
					} else {
						if ( (iCajas % dVal) == 0 ){
							iNumEnva = (int)(iCajas / dVal);
						} else {
							iNumEnva = (int)(iCajas / dVal)+1;
						}
					}
					if ( iNumEnva != 0 ){
						if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
							dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvBasTar()*iNumEnva,piDeciCan);
						}
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim());
						} else {
							dPesoTara = 0;
						}
					}
				}
			}
			
			if ( !oArticulo.getELog().trim().equals("") ){
				if ( MdShared.isNumerico(etLog.getText().toString().trim(),0) ){
					iCajas = Integer.parseInt(etLog.getText().toString().trim());
				} else {
					iCajas = 0;
				}
				if ( iCajas != 0 ){
					float dVal = oArticulo.getCanELog();
					if ( dVal==0 ) dVal = 1;
					if ( dVal == 1 ){
						iNumEnva = iCajas;
					} else {
						if ( (iCajas % dVal) == 0 ){
							iNumEnva = (int)(iCajas / dVal);
						} else {
							iNumEnva = (int)(iCajas / dVal)+1;
						}
					}
					if ( iNumEnva != 0 ){
						if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
							dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvLogTar()*iNumEnva,piDeciCan);
						}
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim());
						} else {
							dPesoTara = 0;
						}
					}
				}
			}
			
			if ( !oArticulo.getECom().trim().equals("") ){
				if ( MdShared.isNumerico(etCom.getText().toString().trim(),0) ){
					iCajas = Integer.parseInt(etCom.getText().toString().trim());
				} else {
					iCajas = 0;
				}
				if ( iCajas != 0 ){
					float dVal = oArticulo.getCanECom();
					if ( dVal==0 ) dVal = 1;
					if ( dVal == 1 ){
						iNumEnva = iCajas;
					} else {
						if ( (iCajas % dVal) == 0 ){
							iNumEnva = (int)(iCajas / dVal);
						} else {
							iNumEnva = (int)(iCajas / dVal)+1;
						}
					}
					if ( iNumEnva != 0 ){
						if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
							dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvComTar()*iNumEnva,piDeciCan);
						}
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim());
						} else {
							dPesoTara = 0;
						}
					}
				}
			}
			
			if ( !oArticulo.getECsm().trim().equals("") ){
				// In weight mode the units must parse as an integer. Otherwise a decimal value is
				// truncated.
				if ( plPeso ){
					if ( MdShared.isNumerico(etUnd.getText().toString().trim(),0) ){
						iCajas = Integer.parseInt(etUnd.getText().toString().trim());
					} else {
						iCajas = 0;
					}
				} else {
					if ( MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan) ){
						iCajas = (int)StringTofloat(etUnd.getText().toString().trim());
					} else {
						iCajas = 0;
					}
				}
				if ( iCajas != 0 ){
					float dVal = oArticulo.getCanECSm();
					if ( dVal==0 ) dVal = 1;
					if ( dVal == 1 ){
						iNumEnva = iCajas;
					} else {
						if ( (iCajas % dVal) == 0 ){
							iNumEnva = (int)(iCajas / dVal);
						} else {
							iNumEnva = (int)(iCajas / dVal)+1;
						}
					}
					if ( iNumEnva != 0 ){
						if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
							dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvCsmTar()*iNumEnva,piDeciCan);
						}
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim());
						} else {
							dPesoTara = 0;
						}
					}
				}
			}
			
			
			if ( !oArticulo.getEPes().trim().equals("") ){
				if ( MdShared.isNumerico(etCanTot.getText().toString().trim(),piDeciCan) ){
					dCanTot = StringTofloat(etCanTot.getText().toString().trim());
				} else {
					dCanTot = 0;
				}
				piResultado = 0;
				// Only the weight left after the tare summed so far is passed on as gross.
				dPestar = fxEnvaPeso("B",oArticulo.getEnvPesTar(),oArticulo.getCanEPes(),dCanTot - dPesoTara,iNumEnva);
				if ( piResultado != 0 ){
					if ( !lTact || ( (lTact) && (lModNumEnva) ) ){
						dPesoTara = dPesoTara + dPestar;
					} else {
						if ( MdShared.isNumerico(etTara.getText().toString().trim(),0) ){
							dPesoTara = StringTofloat(etTara.getText().toString().trim()); 
						} else {
							dPesoTara = 0;
						}
					}
				}
			}

			if ( MdShared.isNumerico(etCanTot.getText().toString().trim(),piDeciCan) ){
				dCanTot  = StringTofloat(etCanTot.getText().toString().trim());
			} else {
				dCanTot = 0;
			}
			dPesoNeto = dCanTot - dPesoTara;
			
			etTara.setText(fFormataVer(dPesoTara,piDeciCan));
			etNeto.setText(fFormataVer(dPesoNeto,piDeciCan));

		}catch(Exception ex){
			Toast.makeText(getActivity(), "fxTar() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Returns the tare for a container type by weight, and puts the container count in piResultado
	 * as a side output. The ixNumEnv passed in is overwritten for both "B" and "N".
	 */
	private float fxEnvaPeso(String cxPes,float dxTar1Env,float dxCan1Env,float dxPeso,int ixNumEnv){
		float dxTara = 0.0f,dxPesoAhora = 0.0f;
		
		try{
			
			// "B" treats dxPeso as gross. It counts containers until n*(tare+content) reaches
			// dxPeso. Example: tare 0.5, content 10, weight 25 gives 10.5, then 21, then 31.5, so
			// n=3 and the tare is 1.5. Zero or negative weight gives a tare of 0 and a count of 0.
			if ( cxPes.trim().equals("B") ){
				dxTara = 0; ixNumEnv = 0;
				if ( dxPeso > 0 ){
					ixNumEnv = 1;
					if ( dxPeso >= dxTar1Env ){
						dxPesoAhora = dxTar1Env + dxCan1Env;
						while ( dxPesoAhora < dxPeso && dxTar1Env + dxCan1Env > 0 ){
							ixNumEnv++;
							dxPesoAhora = (dxTar1Env + dxCan1Env)*ixNumEnv;
						}
						dxTara = ixNumEnv * dxTar1Env;
					} else {
						// If the weight is below one empty container, all of it is taken as tare
						// with a count of 1.
						dxTara = dxPeso;
					}
				}
			} 
			
			// "N" rounds dxPeso/dxCan1Env up to whole containers. It is skipped when the content
			// is 0 or less.
			if ( cxPes.trim().equals("N") ){
				if ( dxCan1Env > 0 ){
					ixNumEnv = (int)(dxPeso / dxCan1Env);
					if ( (dxPeso / dxCan1Env) != ixNumEnv ){
						if ( (dxPeso / dxCan1Env) > ixNumEnv ){
							ixNumEnv++;
						} else {
							ixNumEnv--;
						}
					}
					dxTara = ixNumEnv * dxTar1Env;
				}
			}
			
			piResultado = ixNumEnv;

			
		}catch(Exception ex){
			Toast.makeText(getActivity(), "fxEnvaPeso() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			dxTara = 0;
		}
		return dxTara;
		
	}

        /**
         * Lays out the fields for the current oArticulo. oArticulo, pcGenFun, pcDocDoc, pcTipoTRZ,
         * pcModi and pcShLicencia must be set before this runs. A null or a string that is too
         * short throws, the toast shows the message, and the layout stays half applied.
         */
        private void fxAgru(){
            pdTamU=0;
            pdTamC=0;
            plPeso=false;
            try{
                // Article type "2" marks a weighed article. From here on, plPeso decides which
                // panels are shown.
                if(oArticulo.getTipArt().trim().equals("2")){
                    plPeso=true;
                }
                etCan.setText(fFormataVer(0,piDeciCan));
                etUnd.setText(fFormataVer(0,piDeciCan));
                etAlm.setText(fFormataVer(0,0));
                etBas.setText(fFormataVer(0,0));
                etLog.setText(fFormataVer(0,0));
                etCom.setText(fFormataVer(0,0));
                if(oArticulo.getUndComF().trim().equals("1")){
                    plUComFija=true;
                }else{
                    plUComFija=false;
                }
                if(plPeso==true){
                    // Units of a weighed article are whole counts, so the field gets zero decimals
                    // and integer-only input.
                    etUnd.setText(fFormataVer(0,0));
                    etUnd.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                etCanTot.setText(fFormataVer(0,piDeciCan));
                etTara.setText(fFormataVer(0,piDeciCan));
                etNeto.setText(fFormataVer(0,piDeciCan));
                //Ahora por defecto
                    etCan.setVisibility(View.VISIBLE);
                    etUnd.setVisibility(View.VISIBLE);
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                //Si tiene TRAZABILIDAD y no es un Pedido se muestra el LOTE
                if(pcTipoTRZ.trim().equals("1") && oArticulo.getTrz().trim().equals("1") && !pcDocDoc.trim().equals("Pedido")){
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                    // The lot button stays only with pcModi "1" or licence CHM or DIA. Otherwise
                    // it is disabled and hidden while the lot field stays visible.
                    if(!(pcModi.trim().equals("1") || pcShLicencia.trim().equals("CHM") || pcShLicencia.trim().equals("DIA"))){
                        btnTRZ.setEnabled(false);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
                if(plPeso==true) {
                    lyPeso.setVisibility(View.VISIBLE);
                    lyBorde.setVisibility(View.VISIBLE);
                    lyBorde1.setVisibility(View.VISIBLE);
                    lblCanTot.setVisibility(View.VISIBLE);
                    btnResPes.setVisibility(View.VISIBLE);
                    etCanTot.setVisibility(View.VISIBLE);
                    // For weighed articles the gross total and the quantity are read-only here.
                    etCanTot.setFocusable(false);
                    etCanTot.setEnabled(false);
                    etCan.setFocusable(false);
                    etCan.setEnabled(false);
                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                        etUnd.setVisibility(View.VISIBLE);
                        etUnd.setEnabled(true);
                        etUnd.setFocusableInTouchMode(true);
                        etUnd.setFocusable(true);
                    }else{
                        etUnd.setVisibility(View.GONE);
                    }
                    // An order shows no weighing panel and no tare or net, only the read-only
                    // total.
                    if(pcDocDoc.trim().equals("Pedido")){
                        lyPeso.setVisibility(View.GONE);
                        lyBorde.setVisibility(View.VISIBLE);
                        lyBorde1.setVisibility(View.VISIBLE);
                        lblCanTot.setVisibility(View.VISIBLE);
                        btnResPes.setVisibility(View.VISIBLE);
                        etCanTot.setVisibility(View.VISIBLE);
                        etTara.setVisibility(View.GONE);
                        lblTara.setVisibility(View.GONE);
                        etNeto.setVisibility(View.GONE);
                        lblNeto.setVisibility(View.GONE);
                        etCanTot.setEnabled(false);
                    }else {
                        // Tare and net are hidden when the article has no container codes at all,
                        // or when any code is "-1". Otherwise the total is relabelled as gross.
                        if ((oArticulo.getEAlm().trim().equals("") && oArticulo.getEBas().trim().equals("") &&
                                oArticulo.getELog().trim().equals("") && oArticulo.getECom().trim().equals("") &&
                                oArticulo.getECsm().trim().equals("") && oArticulo.getEPes().trim().equals("")) ||

                                (oArticulo.getEAlm().trim().equals("-1") || oArticulo.getEBas().trim().equals("-1") ||
                                        oArticulo.getELog().trim().equals("-1") || oArticulo.getECom().trim().equals("-1") ||
                                        oArticulo.getECsm().trim().equals("-1") || oArticulo.getEPes().trim().equals("-1"))) {
                            lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));
                            etTara.setVisibility(View.GONE);
                            lblTara.setVisibility(View.GONE);
                            etNeto.setVisibility(View.GONE);
                            lblNeto.setVisibility(View.GONE);
                            etTara.setFocusableInTouchMode(false);
                            etTara.setFocusable(false);
                            etTara.setEnabled(false);
                        } else {
                            lblCanTot.setText("BRUTO");
                            etTara.setVisibility(View.VISIBLE);
                            lblTara.setVisibility(View.VISIBLE);
                            etNeto.setVisibility(View.VISIBLE);
                            lblNeto.setVisibility(View.VISIBLE);
                            // Tare can be typed only if at least one container flags a variable
                            // tare with "1".
                            if (oArticulo.getEnvAlmTav().trim().equals("1") || oArticulo.getEnvBasTav().trim().equals("1") ||
                                    oArticulo.getEnvLogTav().trim().equals("1") || oArticulo.getEnvComTav().trim().equals("1") ||
                                    oArticulo.getEnvCsmTav().trim().equals("1") || oArticulo.getEnvPesTav().trim().equals("1")) {
                                etTara.setFocusableInTouchMode(true);
                                etTara.setFocusable(true);
                                etTara.setEnabled(true);
                            } else {
                                etTara.setFocusableInTouchMode(false);
                                etTara.setFocusable(false);
                                etTara.setEnabled(false);
                            }
                        }
                    }
                }
                // Reads the fourth character of pcGenFun. A shorter string throws and skips the
                // rest of the layout. Quantity is editable only with that flag and a multiplier
                // other than 1.
                if(oArticulo.getMult() != 1.0F && pcGenFun.substring(3,4).equals("1")){
                    etCan.setFocusableInTouchMode(true);
                    etCan.setFocusable(true);
                    etCan.setEnabled(true);
                }else{
                    etCan.setFocusable(false);
                    etCan.setEnabled(false);
                }
                if(oArticulo.getMult() != 1.0F){
                    lblUnd.setText("x "+fFormataVer(oArticulo.getMult(),piDeciCan));
                }else{
                    lblUnd.setText("");
                }
                // A non-weighed article always gets an editable units field.
                if(!plPeso) {
                    etUnd.setVisibility(View.VISIBLE);
                    etUnd.setEnabled(true);
                    etUnd.setFocusableInTouchMode(true);
                    etUnd.setFocusable(true);
                    lblUnd.setVisibility(View.VISIBLE);
                    lblNomUnd.setVisibility(View.VISIBLE);
                    lblNomUnd.setText(NombreAgru(7));
                }
                // The unit levels nest, each one shown only when the level before it is non-zero:
                // commercial, then logistic, then storage, then base.
                if(oArticulo.getUndCom() != 0.0F){
                    etCom.setVisibility(View.VISIBLE);
                    etCom.setText("0");
                    lblNomCom.setVisibility(View.VISIBLE);
                    lblNomCom.setText(NombreAgru(6));
                    // GEsUnd is compared here without trim, unlike the check above.
                    if(plPeso && oArticulo.getGEsUnd().equals("0")){
                        lblCom.setVisibility(View.GONE);
                    }else{
                        lblCom.setVisibility(View.VISIBLE);
                    lblCom.setText("x " + fFormataVer(oArticulo.getUndCom(), 0).trim());
                }
                    if(oArticulo.getUndLog() != 0.0F){
                        etLog.setVisibility(View.VISIBLE);
                        etLog.setText("0");
                        lblLog.setVisibility(View.VISIBLE);
                        lblLog.setText("x "+fFormataVer(oArticulo.getUndLog(),0).trim());
                        lblNomLog.setVisibility(View.VISIBLE);
                        lblNomLog.setText(NombreAgru(5));
                        if(oArticulo.getUndAlm() != 0.0F){
                            etAlm.setVisibility(View.VISIBLE);
                            etAlm.setText("0");
                            lblAlm.setVisibility(View.VISIBLE);
                            lblAlm.setText("x "+fFormataVer(oArticulo.getUndAlm(),0).trim());
                            lblNomAlm.setVisibility(View.VISIBLE);
                            lblNomAlm.setText(NombreAgru(3));
                            if(oArticulo.getLogBase() != 0.0F){
                                etBas.setVisibility(View.VISIBLE);
                                etBas.setText("0");
                                // When a base factor exists, the storage label is rewritten with
                                // AlmBase instead of UndAlm.
                                lblAlm.setVisibility(View.VISIBLE);
                                lblAlm.setText("x "+fFormataVer(oArticulo.getAlmBase(),0).trim());
                                lblBas.setVisibility(View.VISIBLE);
                                lblBas.setText("x "+fFormataVer(oArticulo.getLogBase(), 0).trim());
                                lblNomBas.setVisibility(View.VISIBLE);
                                lblNomBas.setText(NombreAgru(4));
                            }
                        }
                    }
                }
                // pdTamC was reset to 0 at the start, so the measure label appears only if it
                // equals 1 after this call.
                fxTamC(oArticulo.getTipArt(),oArticulo.getSumTam(),oArticulo.getMult(),oArticulo.getUndCsm());
                if(pdTamC==1) {
                    lblCan.setVisibility(View.VISIBLE);
                    lblCan.setText(fxLabCan(oArticulo.getMed(),true));
                }else{
                    lblCan.setText("");
                }
                lblNomCan.setVisibility(View.VISIBLE);
                lblNomCan.setText(NombreAgru(8));
                // Visible labels get their grouping name, and hidden ones get a fixed fallback
                // text.
                if(lblNomAlm.getVisibility()==View.VISIBLE) {
                    lblNomAlm.setText(NombreAgru(3));
                }else{
                    lblNomAlm.setText("Und.Alm");
                }
                if(lblNomBas.getVisibility()==View.VISIBLE) {
                    lblNomBas.setText(NombreAgru(4));
                }else{
                    lblNomBas.setText("Und.Bas");
                }
                if(lblNomLog.getVisibility()==View.VISIBLE) {
                    lblNomLog.setText(NombreAgru(5));
                }else{
                    lblNomLog.setText("Und.Log");
                }
                if(lblNomCom.getVisibility()==View.VISIBLE) {
                    lblNomCom.setText(NombreAgru(6));
                }else{
                    lblNomCom.setText("Und.Com");
                }
                // The units label is only ever made visible here, never hidden.
                if(etUnd.getVisibility()==View.VISIBLE) {
                    lblNomUnd.setVisibility(View.VISIBLE);
                }
                if(lblNomUnd.getVisibility()==View.VISIBLE) {
                    lblNomUnd.setText(NombreAgru(7));
                }else{
                    lblNomUnd.setText("Und.Csm");
                }
                // For weighed articles the units fallback reads "Unidades" rather than "Und.Csm".
                if(plPeso==true){
                    if(lblNomUnd.getVisibility()==View.VISIBLE) {
                        lblNomUnd.setText(NombreAgru(7));
                    }else{
                        lblNomUnd.setText("Unidades");
                    }
                }
                // This stops two labels from both reading "Unidades".
                if(lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades")){
                    lblNomUnd.setText("Cantidad");
                }
            }catch(Exception ae){
                Toast.makeText(getActivity(),"fxAgru() "+ae.getMessage(),Toast.LENGTH_LONG).show();
            }
        }

    /**
     * Derives every quantity field from the first visible field holding a non-zero number, in the
     * order Alm, Bas, Log, Com, Und. With lCalcula false no field text is written; only
     * fxCanA/fxCanI, the size label, the motive spinner, the lot controls and the pcYa snapshot
     * are refreshed. Any exception ends the pass in the toast below. This includes a pcGenFun,
     * pcUsuVAR or Varios string too short for its substring, or units text that Integer.parseInt
     * rejects.
     */
    private void fxCan(boolean lCalcula) {
        //RECALCULAR TODOS LOS DATOS DE CANTIDAD EN FUNCION DEL QUE ESTA CON INFO
        //DESDE EL ALM O EL BASE SE PASA AL LOG, DESDE EL LOG AL COM, DESDE EL COM AL UND Y DESDE EL UND AL CAN
        //DESHABILITANDO LOS CAMPOS QUE SE CALCULAN
        float dAlm = 0;
        float dBas = 0;
        float dLog = 0;
        float dCom = 0;
        float dUnd = 0;
        float dCan = 0;
        float dCsm = 0;
        String cTxt = "";
        int iUnd = 0;

        try {
            // Type "2" articles get fxCanA on Can before the general reset below.
            if (oArticulo.getTipArt().trim().equals("2")) {
                fxCanA("Can");
            }

            // Each pass first calls fxCanA on the possible source fields and fxCanI only on the
            // fields it derives, so the result depends on the current inputs alone.
            fxCanA("Bas");
            fxCanA("Log");
            if (!plUComFija) {
                fxCanA("Com");
                fxCanA("Und");
            } else {
                fxCanA("Und");
                fxCanI("Com");
                // The Com text is zeroed here, but the Alm, Bas and Log paths below still write a
                // derived Com over it.
                if (lCalcula) {
                    etCom.setText("0");
                }
            }

            // A visible Alm field means the entry started from Alm. A zero or non-numeric Alm
            // falls through to Bas, then Log, Com and Und, and the first non-zero value drives the
            // rest.
            if (etAlm.getVisibility() == View.VISIBLE) {
                //FUE DESDE ALM
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    dAlm = StringTofloat(etAlm.getText().toString());
                }
                if (dAlm != 0) {
                    // Without Bas, Log is Alm times UndAlm: 2 Alm at UndAlm 12 give Log 24.
                    dLog = (dAlm * oArticulo.getUndAlm());
                    if (etBas.getVisibility() == View.VISIBLE) {
                        // When Bas is shown the chain goes through it and the Log above is
                        // replaced: Alm 2, AlmBase 3 and LogBase 4 give Bas 6 and Log 24.
                        dBas = (dAlm * oArticulo.getAlmBase());
                        fxCanI("Bas");
                        if (lCalcula) {
                            etBas.setText(fFormataVer(dBas, 0));
                        }
                        dLog = (dBas * oArticulo.getLogBase());
                    }
                    if (lCalcula) {
                        etLog.setText(fFormataVer(dLog, 0));
                    }
                    fxCanI("Log");
                    // Each step multiplies by the next factor. Log 2 with UndLog 6 gives Com 12;
                    // UndCom 10 then gives 120 units; Mult 0.5 gives a quantity of 60. Log and Com
                    // are written with no decimals, Und and Can with piDeciCan.
                    dCom = (dLog * oArticulo.getUndLog());
                    if (lCalcula) {
                        etCom.setText(fFormataVer(dCom, 0));
                    }
                    fxCanI("Com");
                    dCsm = (dCom * oArticulo.getUndCom());
                    // Weighed articles counted in units (GEsUnd "1") round the units to a whole
                    // number. The quantity is units times PesAprox at piDeciCan decimals, so 8
                    // units at PesAprox 0.25 give 2. With PesAprox 0, Can is not written. With
                    // GEsUnd other than "1", neither Und nor Can is written and dCan stays 0.
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            iUnd = (int) Redondear(dCsm, 0);
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(iUnd, 0));
                            }
                            if (oArticulo.getPesAprox() != 0) {
                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                }
                            }
                        }
                    } else {
                        if (lCalcula) {
                            etUnd.setText(fFormataVer(dCsm, piDeciCan));
                        }
                        fxCanI("Und");
                        dCan = (dCsm * oArticulo.getMult());
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            // Reads the fourth character of pcGenFun, so the string needs at least
                            // four characters. When that character is "1" and Mult is not 1, the
                            // derived Can gets fxCanI.
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                fxCanI("Can");
                            }
                        }
                    }
                } else if (etBas.getVisibility() == View.VISIBLE) {
                    fxCanA("Bas");
                    dBas = 0;
                    if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                        dBas = StringTofloat(etBas.getText().toString());
                    }
                    if (dBas != 0) {
                        dLog = (dBas * oArticulo.getLogBase());
                        if (lCalcula) {
                            etLog.setText(fFormataVer(dLog, 0));
                        }
                        fxCanI("Log");
                        dCom = (dLog * oArticulo.getUndLog());
                        if (lCalcula) {
                            etCom.setText(fFormataVer(dCom, 0));
                        }
                        fxCanI("Com");
                        dCsm = (dCom * oArticulo.getUndCom());

                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                iUnd = (int) Redondear(dCsm, 0);
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(iUnd, 0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(dCsm, piDeciCan));
                            }
                            fxCanI("Und");
                            dCan = (dCsm * oArticulo.getMult());
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    // The dCsm test sends Can back to fxCanA when the factors
                                    // yield zero units, for example when UndCom is 0.
                                    if (dCsm == 0) {
                                        fxCanA("Can");
                                    } else {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    } else {
                        dLog = 0;
                        fxCanA("Log");
                        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                            dLog = StringTofloat(etLog.getText().toString().trim());
                        }
                        if (dLog != 0) {
                            dCom = (dLog * oArticulo.getUndLog());
                            if (lCalcula) {
                                etCom.setText(fFormataVer(dCom, 0));
                            }
                            fxCanI("Com");
                            dCsm = (dCom * oArticulo.getUndCom());
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(iUnd, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                dCan = (dCsm * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        } else {
                            // Log is zero too. With a fixed commercial unit Com is skipped as a
                            // source and the units field drives the rest.
                            dCom = 0;
                            if (plUComFija) {
                                fxCanA("Und");
                                fxCanI("Com");
                            } else {
                                fxCanA("Com");
                            }
                            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                                dCom = StringTofloat(etCom.getText().toString().trim());
                            }
                            // Com feeds the chain only when it is non-zero and not fixed;
                            // otherwise the units field is read directly.
                            if (dCom != 0 && !plUComFija) {
                                dCsm = (dCom * oArticulo.getUndCom());
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        iUnd = (int) Redondear(dCsm, 0);
                                        if (lCalcula) {
                                            etUnd.setText(fFormataVer(iUnd, 0));
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                } else {
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                    }
                                    fxCanI("Und");
                                    dCan = (dCsm * oArticulo.getMult());
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        if (oArticulo.getPesAprox() != 0) {
                                            iUnd = 0;
                                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                                // Integer.parseInt accepts only a whole number; any
                                                // other text throws and ends the pass in the toast.
                                                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                            }
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                } else {
                                    // Non-weighed articles take typed units times Mult, so 4 units
                                    // at Mult 2.5 give 10. Empty or non-numeric units count as 0.
                                    fxCanA("Und");
                                    dUnd = 0;
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                        dUnd = StringTofloat(etUnd.getText().toString().trim());
                                    }
                                    dCan = (dUnd * oArticulo.getMult());
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dUnd == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    dLog = 0;
                    fxCanA("Log");
                    if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                        dLog = StringTofloat(etLog.getText().toString().trim());
                    }
                    if (dLog != 0) {
                        dCom = (dLog * oArticulo.getUndLog());
                        if (lCalcula) {
                            etCom.setText(fFormataVer(dCom, 0));
                        }
                        fxCanI("Com");
                        dCsm = (dCom * oArticulo.getUndCom());
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                iUnd = (int) Redondear(dCsm, 0);
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(iUnd, 0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(dCsm, piDeciCan));
                            }
                            fxCanI("Und");
                            dCan = (dCsm * oArticulo.getMult());
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    if (dCsm == 0) {
                                        fxCanA("Can");
                                    } else {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    } else {
                        dCom = 0;
                        if (plUComFija) {
                            fxCanA("Und");
                            fxCanI("Com");
                        } else {
                            fxCanA("Com");
                        }

                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            dCom = StringTofloat(etCom.getText().toString().trim());
                        }
                        if (dCom != 0 && !plUComFija) {
                            dCsm = (dCom * oArticulo.getUndCom());
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(iUnd, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                dCan = (dCsm * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        } else {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        iUnd = 0;
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        }
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                fxCanA("Und");
                                dUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                    // Only this read turns a decimal comma into a point before
                                    // StringTofloat.
                                    dUnd = StringTofloat(etUnd.getText().toString().trim().replace(",", "."));
                                }
                                dCan = (dUnd * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                //FUE DESDE ACCESO DIRECTO QUE PUEDE SER CUALQUIERA
                if (etLog.getVisibility() == View.VISIBLE) {
                    // Without an Alm field the start can be any field, so Log is tried first, then
                    // Com, then Und.
                    dLog = 0;
                    if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                        dLog = StringTofloat(etLog.getText().toString().trim());
                    }
                    if (dLog != 0) {
                        dCom = (dLog * oArticulo.getUndLog());
                        if (lCalcula) {
                            etCom.setText(fFormataVer(dCom, 0));
                        }
                        fxCanI("Com");
                        dCsm = (dCom * oArticulo.getUndCom());
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                iUnd = (int) Redondear(dCsm, 0);
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(iUnd, 0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(dCsm, piDeciCan));
                            }
                            fxCanI("Und");
                            dCan = (dCsm * oArticulo.getMult());
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    fxCanI("Can");
                                }
                            }
                        }
                    } else {
                        dCom = 0;
                        if (plUComFija) {
                            fxCanA("Und");
                            fxCanI("Com");
                        } else {
                            fxCanA("Com");
                        }
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            dCom = StringTofloat(etCom.getText().toString().trim());
                        }
                        if (dCom != 0 && !plUComFija) {
                            dCsm = (dCom * oArticulo.getUndCom());
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(iUnd, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                dCan = (dCsm * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        } else {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        iUnd = 0;
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                }
                            } else {
                                fxCanA("Und");
                                dUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                    dUnd = StringTofloat(etUnd.getText().toString().trim());
                                }
                                dCan = (dUnd * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //DESDE UNIDADES COMERCIALES
                    if (etCom.getVisibility() == View.VISIBLE) {
                        dCom = 0;
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            dCom = StringTofloat(etCom.getText().toString().trim());
                        }
                        if (dCom != 0) {
                            dCsm = (dCom * oArticulo.getUndCom());
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(iUnd, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                dCan = (dCsm * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        } else {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        iUnd = 0;
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                }
                            } else {
                                fxCanA("Und");
                                dUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                    dUnd = StringTofloat(etUnd.getText().toString().trim());
                                }
                                dCan = (dUnd * oArticulo.getMult());
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //SOLO SE LEEN LAS UNIDADES SI SE PIDE CALCULAR
                        fxCanA("Und");
                        // Only Und is left. Because it is read only when lCalcula is set, a pass
                        // without calculating leaves dCan at 0 and clears the size label. Weighed
                        // articles never get Can written here.
                        dUnd = 0;
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                            if (lCalcula) {
                                dUnd = StringTofloat(etUnd.getText().toString().trim());
                            }
                        }
                        dCan = (dUnd * oArticulo.getMult());
                        if (lCalcula) {
                            if (!plPeso) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                            }
                        }
                    }
                }
            }
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
            // pdTamC is used as fxTamC leaves it. The size label shows only for a factor other
            // than 1 and a non-zero quantity: 12 at factor 0.5 shows 6 followed by the measure
            // label. Otherwise cTxt stays empty and the label is cleared.
            if (pdTamC != 1 && dCan != 0) {
                cTxt = fFormataVer(dCan * pdTamC, piDeciCan).trim() + " " + fxLabCan(oArticulo.getMed().trim(), true);
            }
            lblCan.setText(cTxt);

            //SACAR EL PRECIO Y PONER LA MOTIVO
            dCan = fxDiCan();
            // dCan has just been replaced by fxDiCan, so the motive and lot checks use that value,
            // not the one derived above. By precedence the test reads (D and quantity >= 0) or (V
            // and quantity < 0), so a D document with quantity 0 shows the motive.
            if (pcTipoDocu.trim().equals("D") && dCan >= 0 || (pcTipoDocu.trim().equals("V") && dCan < 0)) {
                // The motive is preset only when the spinner turns visible, so later passes keep a
                // choice already made.
                if (spmotivo.getVisibility() == View.GONE) {
                    spmotivo.setVisibility(View.VISIBLE);

                    // pcUsuVAR needs at least 33 characters. A "1" at the 33rd makes the price
                    // field editable while a motive applies.
                    if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                        etPrec.setFocusableInTouchMode(true);
                        etPrec.setFocusable(true);
                        etPrec.setEnabled(true);
                    }

                    //CUELGO EL MOTIVO SOBRE EL GENERAL
                    if (oGeneral.getVarios() != null) {
                        // The third character of Varios picks the preset motive. A character other
                        // than R, C, D, O or S leaves the spinner as it was, and a null Varios
                        // presets "Recuperable".
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("R")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("C")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("D")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("O")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("S")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
                        }
                    } else {
                        spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                    }
                }
            } else {
                // Resetting on hide means a hidden spinner always holds "Recuperable".
                spmotivo.setVisibility(View.GONE);
                spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                // On orders the lot controls are hidden whenever no motive applies.
                if (pcDocDoc.trim().equals("Pedido")) {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            //PREPARAR LA TRAZABILIDAD
            if (pcTipoTRZ.trim().equals("1")) {
                // Lot controls are handled only when the TRZ type and the article's Trz are both
                // "1" and the document is "Pedido". The test here is strict (> 0 for D), so a D
                // order with quantity 0 shows the motive but hides the lot.
                if (oArticulo.getTrz().trim().equals("1")) {
                    if (pcDocDoc.trim().equals("Pedido")) {
                        if ((pcTipoDocu.trim().equals("D") && dCan > 0) || (pcTipoDocu.trim().equals("V") && dCan < 0)) {
                            lblNomLote.setVisibility(View.VISIBLE);
                            etLote.setVisibility(View.VISIBLE);
                            btnTRZ.setVisibility(View.VISIBLE);
                            // When pcModi is not "1" the lot field stays visible, but the TRZ
                            // button is disabled and hidden.
                            if (!pcModi.trim().equals("1")) {
                                btnTRZ.setEnabled(false);
                                btnTRZ.setVisibility(View.GONE);
                            }
                        } else {
                            if (pcDocDoc.trim().equals("Pedido")) {
                                lblNomLote.setVisibility(View.GONE);
                                etLote.setVisibility(View.GONE);
                                btnTRZ.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            // Records each field text as this pass leaves it. The snapshot is skipped when the
            // pass ends in the exception.
            pcYaAlm = etAlm.getText().toString();
            pcYaBas = etBas.getText().toString();
            pcYaLog = etLog.getText().toString();
            pcYaCom = etCom.getText().toString();
            pcYaUnd = etUnd.getText().toString();
            pcYaCan = etCan.getText().toString();
        } catch (Exception e) {
            // Fields written before the failure keep their new values, while the later steps
            // (label, motive, lot, snapshot) do not run.
            Toast.makeText(getActivity(), "fxCan() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void fxCanA(String cCelda) {
        try {
            if (cCelda.trim().equals("Bas")) { etBas.setFocusableInTouchMode(true); etBas.setFocusable(true); etBas.setEnabled(true);  }
            if (cCelda.trim().equals("Log")) { etLog.setEnabled(true); etLog.setFocusableInTouchMode(true); etLog.setFocusable(true);  }
            if (cCelda.trim().equals("Com")) { etCom.setFocusableInTouchMode(true); etCom.setFocusable(true); etCom.setEnabled(true);  }
            if (cCelda.trim().equals("Und")) { etUnd.setFocusableInTouchMode(true); etUnd.setFocusable(true); etUnd.setEnabled(true);  }
            if (cCelda.trim().equals("Can")) { etCan.setFocusableInTouchMode(true); etCan.setFocusable(true); etCan.setEnabled(true);  }
        } catch(Exception ex) { Toast.makeText(getActivity(), "fxCanA() " + ex.getMessage(), Toast.LENGTH_LONG).show(); plYabtnTrz = false; }
    }

    private void fxCanI(String cCelda) {
        try {
            // Only an enabled field is disabled. Unknown names do nothing in both this method and
            // fxCanA.
            if (cCelda.trim().equals("Bas") && etBas.isEnabled()) { etBas.setEnabled(false); etBas.setFocusableInTouchMode(false); etBas.setFocusable(false);  }
            if (cCelda.trim().equals("Log") && etLog.isEnabled()) { etLog.setEnabled(false); etLog.setFocusableInTouchMode(false); etLog.setFocusable(false);  }
            if (cCelda.trim().equals("Com") && etCom.isEnabled()) { etCom.setEnabled(false); etCom.setFocusableInTouchMode(false); etCom.setFocusable(false);  }
            if (cCelda.trim().equals("Und") && etUnd.isEnabled()) { etUnd.setEnabled(false); etUnd.setFocusableInTouchMode(false); etUnd.setFocusable(false);  }
            if (cCelda.trim().equals("Can") && etCan.isEnabled()) { etCan.setEnabled(false); etCan.setFocusableInTouchMode(false); etCan.setFocusable(false);  }
        } catch(Exception ex) { Toast.makeText(getActivity(), "fxCanI() " + ex.getMessage(), Toast.LENGTH_LONG).show(); plYabtnTrz = false; }
    }

    private String NombreAgru(int iCampo) {
        String cQuery = "", cNom = "";
        Cursor rdr;
        int iCodAgru;
        try {
            cNom = "";
            Reabre();
            // The article grouping code takes precedence and the General one is the fallback when
            // the article has 0. With both 0 the default label is kept.
            if (iCampo == 3) { cNom = "Und.Alm"; if (oArticulo.getAgAlm() != 0 || oGeneral.getAgAlm() != 0) {
                iCodAgru = oArticulo.getAgAlm(); if (iCodAgru == 0) iCodAgru = oGeneral.getAgAlm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                // If several rows match, the last name read wins. With no rows the default label
                // stays.
                if (rdr.moveToFirst()) { do { cNom = rdr.getString(0); } while (rdr.moveToNext()); }
                rdr.close();  }  }
            if (iCampo == 4) { cNom = "Und.Bas"; if (oArticulo.getAgBas() != 0 || oGeneral.getAgBas() != 0) {
                iCodAgru = oArticulo.getAgBas(); if (iCodAgru == 0) iCodAgru = oGeneral.getAgBas();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) { do { cNom = rdr.getString(0); } while (rdr.moveToNext()); }
                rdr.close(); }  }
            if (iCampo == 5) { cNom = "Und.Log"; if (oArticulo.getAgLog() != 0 || oGeneral.getAgLog() != 0) {
                iCodAgru = oArticulo.getAgLog(); if (iCodAgru == 0) iCodAgru = oGeneral.getAgLog();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) { do { cNom = rdr.getString(0); } while (rdr.moveToNext()); }
                rdr.close(); }  }
            if (iCampo == 6) { cNom = "Und.Com"; if (oArticulo.getAgCom() != 0 || oGeneral.getAgCom() != 0) {
                iCodAgru = oArticulo.getAgCom(); if (iCodAgru == 0) iCodAgru = oGeneral.getAgCom();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) { do { cNom = rdr.getString(0); } while (rdr.moveToNext()); }
                rdr.close();  }  }
            if (iCampo == 7) { cNom = "Und.Csm"; if (oArticulo.getAgCsm() != 0 || oGeneral.getAgCsm() != 0) {
                iCodAgru = oArticulo.getAgCsm(); if (iCodAgru == 0) iCodAgru = oGeneral.getAgCsm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) { do { cNom = rdr.getString(0); } while (rdr.moveToNext()); }
                rdr.close();  }  }
            // For the quantity label, type "2" articles or a box size of 1 show the measure name
            // instead. Field numbers other than 3 to 8 return an empty string.
            if (iCampo == 8) { cNom = "Cantidad";
                if (oArticulo.getTipArt().trim().equals("2") || pdTamC == 1) cNom = fxLabCan(oArticulo.getMed(), false);
            }
            return cNom;
        } catch (Exception ex) { Toast.makeText(getActivity(), "NombreAgru() " + ex.getMessage(), Toast.LENGTH_LONG).show(); cNom = ""; return cNom; }
    }

    private float fxDiCan() {
        float ldCC = 0;
        try {
            // Weighed articles outside orders take the quantity from the net field while the tare
            // is shown, or from the total field otherwise; everything else reads etCan. A
            // non-numeric value counts as 0.
            if (plPeso == true && !pcDocDoc.trim().equals("Pedido")) {
                if (etTara.getVisibility() == View.VISIBLE) {
                    if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan))
                        ldCC = StringTofloat(etNeto.getText().toString().trim());
                    else ldCC = 0;
                } else {
                    if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
                        ldCC = StringTofloat(etCanTot.getText().toString().trim());
                    else ldCC = 0;
                }
            }
            else { if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) ldCC = StringTofloat(etCan.getText().toString().trim());
                else ldCC = 0; }
        } catch (Exception ex) { Toast.makeText(getActivity(), "fxDiCan() " + ex.getMessage(), Toast.LENGTH_LONG).show(); ldCC = 0; }
        return ldCC;
    }

    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        try {
            float dMulT, dCmoC;
            // Both sizes stay positive: a zero or negative size becomes 1. Example: dSumTam 12 and
            // dMulti 4 give pdTamU 12 and pdTamC 3.
            pdTamU = dSumTam; if (dSumTam <= 0) pdTamU = 1;
            // A zero multiple or an article of type "2" divides by 1 so the division never hits
            // zero.
            if (dMulti == 0 || cTipoArt.trim().equals("2")) dMulT = 1; else dMulT = dMulti;
            dCmoC = dCsm / dMulT;
            pdTamC = pdTamU / dMulT; if (pdTamC <= 0) pdTamC = 1;
            // Articles of type "2" always use size 1 for both units.
            if (cTipoArt.trim().equals("2")) { pdTamU = 1; pdTamC = 1; }
        } catch (Exception ex) { Toast.makeText(getActivity(), "fxTamC() " + ex.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    private String fxLabCan(String cMedida, boolean lResum) {
        String lcLab = "";
        int iUniMed = 0;
        try {
            // A non-numeric measure is treated as 0 and falls to the default units label. lResum
            // picks the short form.
            if (MdShared.isNumerico(cMedida, 0)) iUniMed = Integer.parseInt(cMedida.trim());
            if (lResum) {
                switch (iUniMed) {
                    case 1: lcLab = "Kgms"; break; case 2: lcLab = "Ltrs"; break; case 3: lcLab = "Mtrs"; break;
                    case 4: lcLab = "Mtrs2"; break; case 5: lcLab = "Mtrs3"; break; case 6: lcLab = "Unds"; break;
                    case 7: lcLab = "Docs"; break; case 8: lcLab = "U100g"; break; case 9: lcLab = "U100ml"; break;
                    case 10: lcLab = "Lvds"; break; case 11: lcLab = "Tnms"; break;
                    default: lcLab = "Unds"; break; }
            }
            else {
                switch (iUniMed) {
                    case 1: lcLab = "Kgms"; break; case 2: lcLab = "Litrs"; break; case 3: lcLab = "Metrs"; break;
                    case 4: lcLab = "Metrs2"; break; case 5: lcLab = "Metrs3"; break; case 6: lcLab = "Unidades"; break;
                    case 7: lcLab = "Docenas"; break; case 8: lcLab = "Und.100g"; break; case 9: lcLab = "Und.100ml"; break;
                    case 10: lcLab = "Lavados"; break; case 11: lcLab = "Toneladas"; break;
                    default: lcLab = "Unidades"; break; }
            }
            return lcLab;
        } catch (Exception ex) { Toast.makeText(getActivity(), "fxLabCan() " + ex.getMessage(), Toast.LENGTH_LONG).show(); lcLab = ""; return lcLab;}
    }

    private boolean SiFinLinea() {
        boolean lFinLinea = true;
        try {
            // Position 8 of pcUsuFUN set to "1" always blocks the automatic end of line. Strings
            // shorter than 9 characters throw and also give false.
            if (pcUsuFUN.substring(8,9).trim().equals("1")) { lFinLinea = false; }
            else {
                // The line may only finish on its own when traceability is requested (pcTipoTRZ
                // "1") and the article either has no traceability or already has a lot entered.
                if (pcTipoTRZ.trim().equals("1")) {
                    if (oArticulo.getTrz().trim().equals("1") && etLote.getText().toString().trim().equals("")) lFinLinea = false;
                } else lFinLinea = false;
            }
        } catch (Exception ex) { Toast.makeText(getActivity(), "SiFinLinea() " + ex.getMessage(), Toast.LENGTH_LONG).show(); lFinLinea = false; }
        return lFinLinea;
    }

    private void TestPrecio() {
        try {
            float dPrec = 0;
            if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) {
                // A price outside 0 to 999999.99 or non-numeric is reported and replaced by the
                // tariff price.
                dPrec = StringTofloat(etPrec.getText().toString()); if (dPrec < 0 || dPrec > 999999.99) { Aviso("Precio erroneo");
                    etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre)); }
                else etPrec.setText(fFormataVer(dPrec, piDeciPre));
            } else { Aviso("Precio erroneo"); etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre)); }
            // The line is recalculated only once per manual price change; the flag is cleared
            // after it so a later check does not recalculate again.
            if (plModPre == true) { fxImpLin(); fxMiraCOP(); plModPre = false; }
        }catch (Exception ex) { Toast.makeText(getActivity(), "TestPrecio() " + ex.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    private void TestDto() {
        float dDto = 0;
        try {
            if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) {
                dDto = StringTofloat(etDto.getText().toString());
                // In percentage mode only values above 100 are reset to 0; negatives pass. In
                // amount mode the range is -9999.99 to 9999.99.
                if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
                    if (dDto > 100) dDto = 0; }
                else { if (dDto < -9999.99 || dDto > 9999.99) dDto = 0; }
            }
            // A non-numeric discount ends as 0, always rewritten with piDeciDto decimals.
            etDto.setText(fFormataVer(dDto, piDeciDto));
            // As with the price, the recalculation runs once per manual discount change.
            if (plModDto == true) { fxImpLin(); fxMiraCOP(); plModDto = false; }
        } catch (Exception ex) { Toast.makeText(getActivity(), "TestDto() " + ex.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    private void fxImpLin() {
        try {
            float ldPrecioBase;
            float ldcc = fxDiCan();
            // The offer is recalculated only for offer types 10 and 12 with a non-zero percentage;
            // for any other offer the price and discount fields are left as they are.
            if (piOfTip == 10 || piOfTip == 12) {
                if (pdOfPor != 0) {
                    // fxMiraCOP runs first so the checkboxes reflect the current fields, and
                    // piApl10 and pdPre10 are cleared so only what pLeeCanPreOfe10 sets for this
                    // quantity is used.
                    fxMiraCOP(); piApl10 = 0; pdPre10 = 0;
                    pLeeCanPreOfe10(pdOfPor, ldcc);
                    // pdPre10 still 0 means no offer result for this quantity: the tariff price
                    // with a 0% discount, unless a special condition exists and is checked.
                    if (pdPre10 == 0) { pdOfPreRES = BuscaTarifa(); pdOfDesRES = 0; pcOfTipRES = "%";
                        if (pcCECla.trim().equals("") == false && chkCoe.isChecked() == true) { ldPrecioBase = pdOfPreRES;
                            // The adjusted condition price replaces the base only when piApl10 is
                            // not 3 and position 8 of pcGenFun is "0".
                            if (piApl10 != 3 && pcGenFun.substring(8, 9).equals("0")) ldPrecioBase = pdCoePreAJU;
                            pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre); pcOfTipRES = pcCoeTipRES; pdOfDesRES = pdCoeDesRES;  }  }
                    else {
                        ldPrecioBase = BuscaTarifa();
                        if (pcCECla.trim().equals("") == false && chkCoe.isChecked() == true) {
                            ldPrecioBase = pdCoePreRES;
                            if (piApl10 != 3 && pcGenFun.substring(8, 9).equals("0")) ldPrecioBase = pdCoePreAJU;  }
                        // piApl10 picks how pdPre10 is read: 1 means a percentage discount, 2 an
                        // amount discount, and 3 the price itself with no discount.
                        if (piApl10 == 1) { pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre); pcOfTipRES = "%"; pdOfDesRES = pdPre10;  }
                        if (piApl10 == 2) { pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre); pcOfTipRES = "I"; pdOfDesRES = pdPre10;  }
                        if (piApl10 == 3) { pdOfPreRES = MdShared.Redondea(pdPre10, piDeciPre); pcOfTipRES = "%"; pdOfDesRES = 0;  }  }
                    // Results are written to the fields only while the offer checkbox is ticked;
                    // otherwise the values typed by the user stay.
                    if (chkOfe.isChecked() == true) {
                        etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                        // The discount button text is what TestDto and fxMiraCOP read to tell a
                        // percentage from an amount, so it must be set together with the discount
                        // value.
                        if (pcOfTipRES.trim().equals("%")) { btnDto.setText("Dto(%)"); tvTipoDto.setText("Descuento en porcentaje"); tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white)); btnDto.setBackgroundResource(R.drawable.efecto_boton);  }
                        else { btnDto.setText("Dto(I)"); tvTipoDto.setText("Descuento en importe"); tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                            etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro)); btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);  }
                        etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));  } } }
            // With merchandise discount the amount is recalculated even when no offer was applied.
            if (plDtoMercancia == true) CalcImporte();
        } catch(Exception ex) { Toast.makeText(getActivity(), "fxImpLin() " + ex.getMessage(), Toast.LENGTH_LONG).show(); plYabtnTrz = false; }
    }

    private void fxMiraCOP () { try {
        // From promotions (piProm not 0), price, offer and condition controls are all hidden and
        // unchecked.
        if (piProm == 0) {
            if (pcPreCla.trim().equals("") == false) { chkPre.setVisibility(View.VISIBLE); btnPrE.setVisibility(View.VISIBLE);
                // The special price stays visible but cannot be ticked unless position 4 of
                // pcGesCAM is "1".
                if (pcGesCAM.substring(4, 5).trim().equals("1") == false) chkPre.setEnabled(false);
                if (pcShLicencia.trim().equals("MOR")){ chkPre.setVisibility(View.GONE); btnPrE.setVisibility(View.GONE); }
            } else { chkPre.setChecked(false); chkPre.setVisibility(View.GONE); btnPrE.setVisibility(View.GONE); }
            if (pcOfCla.trim().equals("") == false) {
                // An offer stays ticked only while the displayed price and discount equal its
                // rounded results; editing either by hand unticks it.
                if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) { pdOfPreRES = MdShared.Redondea(pdOfPreRES, piDeciPre);
                    if (StringTofloat(etPrec.getText().toString()) != pdOfPreRES) chkOfe.setChecked(false); }
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) { pdOfDesRES = MdShared.Redondea(pdOfDesRES, piDeciPre);
                    if (StringTofloat(etDto.getText().toString()) != pdOfDesRES) chkOfe.setChecked(false); }
                // A percentage label shown while the offer result is an amount also unticks the
                // offer.
                if (btnDto.getText().equals("Dto(%)") && pcOfTipRES.trim().equals("%") == false) chkOfe.setChecked(false);  }
            else { chkOfe.setChecked(false); chkOfe.setVisibility(View.GONE); btnOfe.setVisibility(View.GONE); }
            if (pcCECla.trim().equals("") == false) {
                if (pcOfCla.trim().equals("") == false && chkOfe.isChecked() == true) {
                    // With the offer in force and of type 1, 6 or 12, or of type 4, 8 or 10 when
                    // position 8 of pcGenFun is "1", the special condition is hidden and unchecked
                    // and the method returns, because the two cannot both apply.
                    if (piOfTip == 1 || piOfTip == 6 || piOfTip == 12 || ((piOfTip == 4 || piOfTip == 8 || piOfTip == 10) && pcGenFun.substring(8,9).trim().equals("1"))) {
                        chkCoe.setChecked(false); chkCoe.setVisibility(View.GONE); btnCoe.setVisibility(View.GONE); return;  }  }
                chkCoe.setVisibility(View.VISIBLE); btnCoe.setVisibility(View.VISIBLE);
                // A price or discount that differs from the condition result unticks the condition
                // only when no offer is in force.
                if (pcOfCla.trim().equals("") == true || chkOfe.isChecked() == false || chkOfe.getVisibility() == View.GONE) {
                    if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre) && StringTofloat(etPrec.getText().toString()) != pdCoePreRES) chkCoe.setChecked(false);
                    if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto) && StringTofloat(etDto.getText().toString()) != pdCoeDesRES) chkCoe.setChecked(false);  } }
            else { chkCoe.setChecked(false); chkCoe.setVisibility(View.GONE); btnCoe.setVisibility(View.GONE); }   }
        else {
            chkPre.setChecked(false); chkPre.setVisibility(View.GONE); btnPrE.setVisibility(View.GONE);
            chkOfe.setChecked(false); chkOfe.setVisibility(View.GONE); btnOfe.setVisibility(View.GONE);
            chkCoe.setChecked(false); chkCoe.setVisibility(View.GONE); btnCoe.setVisibility(View.GONE); }
    } catch (Exception ex) { Toast.makeText(getActivity(), "fxMiraCOP() " + ex.getMessage(), Toast.LENGTH_LONG).show(); } }

		/**
		 * Sets initial focus. With a barcode, a type "2" article gets etCan prefilled from the
		 * temporary quantity when it is nonzero. Other articles get quantity 1 in the unit field
		 * that pcAgruBarras names (U, C, B, A), if that field is visible.
		 */
		private void EnviaOjo(){
			try{			
				boolean lYaFoco=false;
			    int iFoco=0;
			    
			    if (oArticulo.getTipArt().trim().equals("2")){
			    	if (plBarras){
			    		if (oTmpONE!=null && oTmpONE.getCan()!=0)
				    		etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));

			    		etCan.requestFocus();
			    		lYaFoco=true;
			    	}
			    }else{
			    	if (plBarras){
			    		if (pcAgruBarras.trim().equals("U") && etUnd.getVisibility()==View.VISIBLE){
			    			etUnd.setText(fFormataVer(1, piDeciCan));
			    			iFoco=1;
			    		}
				    	
				    	if (pcAgruBarras.trim().equals("C") && etCom.getVisibility()==View.VISIBLE){
				    		etCom.setText(fFormataVer(1, 0));
				    		iFoco=2;
				    	}
				    	
				    	if (pcAgruBarras.trim().equals("B") && etLog.getVisibility()==View.VISIBLE){
				    		etLog.setText(fFormataVer(1, 0));
				    		iFoco=3;
				    	}
				    	
				    	if (pcAgruBarras.trim().equals("A") && etAlm.getVisibility()==View.VISIBLE){
				    		etAlm.setText(fFormataVer(1, 0));
				    		iFoco=4;
				    	}			    		
				    	
				    	// Runs whenever the barcode flag is set, even if no field was filled.
				    	fxCan(true);
			    	}			    	
			    }
			    
			    // These codes 1–4 are local to this method and differ from the piFoco codes.
			    if (iFoco!=0){
			    	lYaFoco=true;
			    	
			    	if (iFoco==1) etUnd.requestFocus();
			    	if (iFoco==2) etCom.requestFocus();
			    	if (iFoco==3) etLog.requestFocus();
			    	if (iFoco==4) etAlm.requestFocus();
			    }
			    
			    // Fallback order: store, base, logistic, composite, unit, quantity; the first
			    // visible, enabled one wins.
			    if (lYaFoco==false){
					if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled())
						etAlm.requestFocus();
					else if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled())
						etBas.requestFocus();
					else if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled())
						etLog.requestFocus();
					else if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled())
						etCom.requestFocus();			
					else if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled())
						etUnd.requestFocus();
					else if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled())
						etCan.requestFocus();
				}			    
			}catch (Exception ex){
				Toast.makeText(getActivity(), "EnviaOjo() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}	
		
		private void EnviaFocoNext(){
			try{			
				int iFoco;
			    boolean lOk=false, lDedoPulsado;
			    
			    iFoco= piFoco;
			    // The finger flag is copied and cleared at once, so it only affects this one move.
			    lDedoPulsado = plDedo;
			    plDedo=false;
			    	
			    // Runs only when the focus code is above 2. Each pass moves the code up by one and
			    // wraps from 11 back to 3. It stops at the first visible, enabled field whose code
			    // matches: 3 etAlm, 4 etBas, 5 etLog, 6 etCom, 7 etUnd, 8 etCan, 9 etLote, 10
			    // etPrec, 11 etDto. For example, from 8 with etLote hidden, 9 is skipped and 10
			    // focuses etPrec if it is enabled.
			    while (iFoco>2 && lOk==false){
				    iFoco++;
				    	    
				    if (iFoco>11)
				    	iFoco= 3;
				    
				    if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled() && iFoco==3){
				    	piFoco=3;
				    	etAlm.requestFocus();
				    	lOk=true;
				    }else if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled() && iFoco==4){
				    	piFoco=4;		    		
				    	etBas.requestFocus();
				    	lOk=true;
				    }else if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled() && iFoco==5){
				    	piFoco=5;
				    	etLog.requestFocus();
				    	lOk=true;
				    }else if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled() && iFoco==6){
				    	piFoco=6;
				    	etCom.requestFocus();
				    	lOk=true;	    			
				    	
				    }else if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled() && iFoco==7){
				    	piFoco=7;
				    	etUnd.requestFocus();
				    	lOk=true;
				    }else if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled() && iFoco==8){
				    	piFoco=8;
				    	etCan.requestFocus();
				    	lOk=true;
				    }else if (lDedoPulsado==true){
					    if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled()){
					    	piFoco=10;
					    	etPrec.requestFocus();
					    	lOk=true;
					    }else if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled()){
					    	piFoco=11;
					    	etDto.requestFocus();
					    	lOk=true;
					    	
					    }else if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled()){
					    	piFoco=9;
					    	etLote.requestFocus();
					    	lOk=true;		    
					    }				    	
			    	}else if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled() && iFoco==9){
				    	piFoco=9;
				    	etLote.requestFocus();
				    	lOk=true;			    	
				    }else if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled() && iFoco==10){
				    	piFoco=10;
				    	etPrec.requestFocus();
				    	lOk=true;
			    	}else if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled() && iFoco==11){
				    	piFoco=11;
				    	etDto.requestFocus();
				    	lOk=true;
			    	}				    				    
			    }			    
			    
			    // Any nonzero code ends here as handled. With code 1 or 2 the loop is skipped and
			    // no focus moves, so the etCan fallback is reached only when the code is 0.
			    if (iFoco!=0){
			    	lOk=true;			    	
			    	if (iFoco==7) etUnd.requestFocus();
			    	if (iFoco==6) etCom.requestFocus();
			    	if (iFoco==5) etLog.requestFocus();
			    	if (iFoco==3) etAlm.requestFocus();			    	
			    }
			    
			    if (lOk==false) 
			    	etCan.requestFocus();
				
			}catch (Exception ex){
				Toast.makeText(getActivity(), "EnviaFocoNext() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}	
		
				
		/**
		 * Same code-to-field map as EnviaFocoNext. Codes 1, 2, 8 and any unknown code give focus
		 * to etCan.
		 */
		private void PonerFoco(){
			try{			
				switch (piFoco){
					case 1: case 2: case 8: default:
						etCan.requestFocus();
					break;
						
					case 3:
						etAlm.requestFocus();
					break;
					
					case 4:
						etBas.requestFocus();
					break;
					
					case 5:
						etLog.requestFocus();
					break;
					
					case 6:
						etCom.requestFocus();
					break;
					
					case 7:
						etUnd.requestFocus();
					break;
					
					case 9:
						etLote.requestFocus();	
					break;

					case 10:
						etPrec.requestFocus();
					break;
						
					case 11:
						etDto.requestFocus();
					break;							
				}
				 
			}catch (Exception ex){
				Toast.makeText(getActivity(), "PonerFoco() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}				
		
		private void Precios(){
			try{
				// Character 18 of getFun() switches to DialogoII. A shorter string throws and ends
				// in the Toast below.
				if (oGeneral.getFun().substring(17, 18).trim().equals("1"))
					DialogoII();
				else{
					// The list opens only while the button reads "Precio".
					if (btnPrecio.getText().toString().trim().equals("Precio")) {
						if (customDialog == null) {
							if (plConsciente) {
								DialogoPreciosListView("PRECIOS", "");
							} else {
								DialogoPrecios("PRECIOS", "");
							}
						} else {
							customDialog = null;
							if (plConsciente) {
								DialogoPreciosListView("PRECIOS", "");
							} else {
								DialogoPrecios("PRECIOS", "");
							}
						}
					}
				}
				
			}catch (Exception ex){
				Toast.makeText(getActivity(), "Precios() " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
	    /**
	     * Rows are the enabled tariffs 1–6, last sale (not for licence "ARH"), last purchase, cost
	     * (not for "CHC") and supplier (character 43 of pcAgeVar). The last three also need
	     * oArtiDat.
	     */
	    public void DialogoPreciosListView(String cTitu, String cMensaje) {
	        final ArrayList<Combo> tarifas = new ArrayList<Combo>();

	        // Si existe lo borro
	        if (customDialog != null)
	            customDialog.dismiss();

	        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
	        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        customDialog.setCancelable(false);
	        customDialog.setContentView(R.layout.dialogo_precios_listview);

			btnOkDialogo = (Button) customDialog.findViewById(R.id.btnAceptar);
			// Hidden until a selectable row is tapped, so OK always has a valid piSeleccionado.
			btnOkDialogo.setVisibility(View.GONE);

			final TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);

	        if (plAgeTar1) {
		        Combo combo = new Combo("", "");
		        combo.setCod("(Tarifa-1)");
		        combo.setNom(fFormataVer(oArticulo.getTar1(), piDeciPre));
		        tarifas.add(combo);
	        }

	        if (plAgeTar2){
				Combo combo = new Combo("", "");
				combo.setCod("(Tarifa-2)");
				combo.setNom(fFormataVer(oArticulo.getTar2(), piDeciPre));
				tarifas.add(combo);
			}

			if (plAgeTar3) {
				Combo combo = new Combo("", "");
				combo.setCod("(Tarifa-3)");
				combo.setNom(fFormataVer(oArticulo.getTar3(), piDeciPre));
				tarifas.add(combo);
			}
			
			if (plAgeTar4) {
				Combo combo = new Combo("", "");
				combo.setCod("(Tarifa-4)");
				combo.setNom(fFormataVer(oArticulo.getTar4(), piDeciPre));
				tarifas.add(combo);
			}
			
			if (plAgeTar5) {
				Combo combo = new Combo("", "");
				combo.setCod("(Tarifa-5)");
				combo.setNom(fFormataVer(oArticulo.getTar5(), piDeciPre));
				tarifas.add(combo);
			}

			if (plAgeTar6) {
				Combo combo = new Combo("", "");
				combo.setCod("(Tarifa-6)");
				combo.setNom(fFormataVer(oArticulo.getTar6(), piDeciPre));
				tarifas.add(combo);
			}

			if (!pcShLicencia.trim().equals("ARH")){
				Combo comboTar = new Combo("", "");
				comboTar.setCod("(Ultima Venta)");
				 comboTar.setNom(fFormataVer(PreUltimo(), piDeciPre));
				tarifas.add(comboTar);
			}

	        if (plAgePreU && oArtiDat != null) {
		        Combo comboAd = new Combo("", "");
		        comboAd.setCod("(Ultima Compra)");
		        comboAd.setNom(fFormataVer(oArtiDat.getdPreU(), piDeciPre));
		        tarifas.add(comboAd);
	        }

			if (plAgePreC) {
				if (oArtiDat != null) {
					if (! pcShLicencia.trim().equals("CHC")) {
						Combo comboAd = new Combo("", "");
						comboAd.setCod("(Coste)");
						comboAd.setNom(fFormataVer(oArtiDat.getdPreC(), piDeciPre));
						tarifas.add(comboAd);
					}
				}
			}

			if (pcAgeVar.substring(42, 43).equals("1") && oArtiDat != null) {
				Combo comboAd = new Combo("", "");
				comboAd.setCod("(Proveedor)");
				comboAd.setNom(fFormataVer(oArtiDat.getdPreP(), piDeciPre));
				tarifas.add(comboAd);
			}

            btnOkDialogo.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
					plYaPrecio = false;
					customDialog.dismiss();
					customDialog = null;

					Combo cmbTarifa = (Combo) adapterLV.getItem(piSeleccionado);

					if (cmbTarifa.getCod().contains("(Tarifa-1)"))
						pcOpci = "1";

					if (cmbTarifa.getCod().contains("(Tarifa-2)"))
						pcOpci = "2";

					if (cmbTarifa.getCod().contains("(Tarifa-3)"))
						pcOpci = "3";

					if (cmbTarifa.getCod().contains("(Tarifa-4)"))
						pcOpci = "4";

					if (cmbTarifa.getCod().contains("(Tarifa-5)"))
						pcOpci = "5";

					if (cmbTarifa.getCod().contains("(Tarifa-6)"))
						pcOpci = "6";

					if (cmbTarifa.getCod().contains("(Ultima Venta)"))
						pcOpci = "7";

					PreciosII();
                }
            });

            adapterLV = new ListViewPromAdapter(getActivity(), tarifas, true);
			lvPrecios = (ListView) customDialog.findViewById(R.id.lvPrecios);
            lvPrecios.setAdapter(adapterLV);
			// With the price field disabled, rows cannot be chosen and only cancel closes the
			// list.
			if (!etPrec.isEnabled())
				lvPrecios.setEnabled(false);

            final Button btncancelar = (Button) customDialog.findViewById(R.id.btncancelar);
            btncancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // "0" tells PreciosII that no price was chosen.
                    pcOpci = "0";
                    customDialog.dismiss();
                    customDialog = null;

                    PreciosII();

                    plYaPrecio = false;
                }
            });

			lvPrecios.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
					// Zero-priced rows cannot be picked either. Every selectable row is a tariff
					// or last sale, so OK always maps it to a code 1–7.
					Combo combo = tarifas.get(position);
					// Proveedor, coste, ultima compra y precios a cero no se pueden elegir
					if (!combo.getCod().equalsIgnoreCase("(Proveedor)")
							&& !combo.getCod().equalsIgnoreCase("(Coste)")
							&& !combo.getCod().equalsIgnoreCase("(Proveedor)")
							&& !combo.getCod().equalsIgnoreCase("(Ultima Compra)")
							&& StringTofloat(combo.getNom()) != 0) {
						// On the first pick only the tapped row is highlighted. Later picks
						// restore the previous row to green first.
						if (piSeleccionado == -1) {
							view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
							vAnterior = view;
						} else {
							vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
							vAnterior = view;

							view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
						}

						piSeleccionado = position;
						btnOkDialogo.setVisibility(View.VISIBLE);
					}
				}
			});


	        customDialog.show();
	    }	
		
		/**
		 * A gift promotion is offered only when the three checkboxes are all hidden and unchecked
		 * and the line has no promotion (piProm 0).
		 */
		private void TestPlus(){
		    boolean lOK=true;
			
			if (chkCoe.isChecked() || chkCoe.getVisibility()==View.VISIBLE)
				lOK=false;
			
			if (chkOfe.isChecked() || chkOfe.getVisibility()==View.VISIBLE)
				lOK=false;
			
			if (chkPre.isChecked() || chkPre.getVisibility()==View.VISIBLE)
				lOK=false;

			if (piProm!=0)
				lOK=false;  
			
			if (lOK)
				DialogoPlus();
			else
				Aviso("Linea no puede generar promoci\u00ef\u00bf\u00bdn");
		}
		
	    public void DialogoPlus() {
	    	customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
	    	customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	customDialog.setCancelable(false);
	    	customDialog.setContentView(R.layout.dialogo_plus);

	    	final TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
	    	final TextView tvTitu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);
						
			lblNomCan.setText(NombreAgru(8));
	    	
			etCanPP= (EditText) customDialog.findViewById(R.id.editText1);
			etCanPP.setText(fFormataVer(0, piDeciCan));

			etCanPP.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View arg0, int KeyCode, KeyEvent event) {

					if (event.getAction() == KeyEvent.ACTION_UP) {

						switch (KeyCode) {

							case KeyEvent.KEYCODE_ENTER:
								// Enter with text is consumed. Enter with an empty field falls
								// through to default handling.
								if (!etCanPP.getText().toString().trim().equals("")) {
									return true;

								}
						}
					}
					return false;
				}
			});

			tvTitu.setText("Promocion regalo");
			tvTitu2.setText("Cantidad");

			rb1= (RadioButton) customDialog.findViewById(R.id.rb1);
			rb2= (RadioButton) customDialog.findViewById(R.id.rb2);

			rb1.setText("Promocion interna");
			rb2.setText("Promocion externa");

			// Internal needs the F10 flag and character 4 of the user flags to be "1". External
			// below needs pcPromExt, the F10 flag and character 5. substring throws if the user
			// flags are shorter than 5.
			if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3, 4).trim().equals("1"))
				rb1.setChecked(true);
			else
				rb1.setEnabled(false);

			if (!pcPromExt.trim().equals("1") || !pcF10PromExt.trim().equals("1") || !pcUsuFUN.substring(4, 5).trim().equals("1"))
				rb2.setEnabled(false);	        

			// When both options are enabled, the general default "1" prefers external over
			// internal.
			if (oGeneral.getPrDef().trim().equals("1") && rb2.isEnabled()){
				rb1.setChecked(false);
				rb2.setChecked(true);
			}else if (rb1.isEnabled()){
				rb1.setChecked(true);
			}else if (rb2.isEnabled()){
				rb2.setChecked(true);
			}

			// A Pepsico line with a supplier note, or an article with "S" at position 10 of
			// getcVarios(), forces an external promotion. rb2 is checked even when it was disabled
			// above.
			if ((plPepsico && !pcProvNota.trim().equals("")) || oArticulo.getcVarios().substring(9, 10).trim().equals("S")){
				rb1.setEnabled(false);
				rb2.setChecked(true);
			}

			if (!rb1.isEnabled())
				rb1.setTextColor(getResources().getColor(R.color.gray));

			if (!rb2.isEnabled())
				rb2.setTextColor(getResources().getColor(R.color.gray));

	    	final Button btnNo = (Button) customDialog.findViewById(R.id.btNo);
	    	btnNo.setOnClickListener(new View.OnClickListener() {

	    	 	public void onClick(View v) {
	    	 		// Declining clears amount and type, so no promotion is generated.
	    	 		pdAutoProm=0;
	    	 		piAutoProm=0;

	    	 		customDialog.dismiss();
	    	 	}
	    	});

	     	final Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
	     	btnSi.setOnClickListener(new View.OnClickListener() {

	     		public void onClick(View v) {
	     			pdAutoProm= StringTofloat(etCanPP.getText().toString());
	     			// If neither option is checked, piAutoProm keeps its previous value while
	     			// pdAutoProm is still updated.
	     			if (rb1.isChecked())
	     				piAutoProm=1;

	     			
					if (rb2.isChecked()){
						piAutoProm=2;				
			     				     		
						// The external reference and percentage come from the spinner selection
						// only when a reference combo exists. Otherwise both are cleared, so no
						// stale reference remains.
						if (oComboRefe!=null){
							oPromRefe= ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
							if (oPromRefe!=null){
								pcPreERefe = oPromRefe.getcReferencia();
								pdPreEPorc = oPromRefe.getdExterna();
							}else{
								pcPreERefe = "";
								pdPreEPorc = 0;
							}												
						}else{
							pcPreERefe = "";
							pdPreEPorc = 0;							
						}
					}							
	     				     			
	     		 	customDialog.dismiss();
	     		}
	    	});

	    	etCanPP.requestFocus();

	        customDialog.show();

			android.view.Window window = customDialog.getWindow();
			// Cleared after show() so etCanPP can receive keyboard input and the soft keyboard
			// stays visible.
			window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    }

    //Dialogo para calcular el precio sin IVA a partir del precio con IVA y al reves
    public void DialogoII() {
        // instancio el Dialog con el estilo
        customDialog = new Dialog(this.getActivity(), R.style.Theme_Dialog_Translucent);
        // desactivo el ttulo por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // no permite cancelar el Dialog con la tecla BACK o tocando fuera
        customDialog.setCancelable(false);
        // Indico el layout a mostrar para el dialog
        customDialog.setContentView(R.layout.dialogo_cantidad);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitu);
        TextView tvTitu2 = customDialog.findViewById(R.id.tvTitu2);
        LinearLayout lyCan1 = customDialog.findViewById(R.id.lyCan1);
        LinearLayout lyCan2 = customDialog.findViewById(R.id.lyCan2);
        LinearLayout lyPrecio = customDialog.findViewById(R.id.lyPrecioII);

        lyCan1.setVisibility(View.GONE);
        lyCan2.setVisibility(View.GONE);
        lyPrecio.setVisibility(View.VISIBLE);
        etWWPrecio = customDialog.findViewById(R.id.editPrecio);
        etWWII = customDialog.findViewById(R.id.editPrecioII);

        tvTitu.setText("Calculo de precios I.I");
        tvTitu2.setText("Cantidad");

        etWWPrecio.setText(fFormataVer(0, piDeciPre));
        etWWII.setText(fFormataVer(0, piDeciPre));

        //PRECIO FOCUS/KEYPRESS
        etWWPrecio.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                //teclado
                if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return false; //continue the key event
                }
                if (i != KeyEvent.KEYCODE_ENTER || etWWPrecio.getText().toString().trim().equals("")) {
                    return false;
                }
                //PRECIO
                etWWII.setText(fFormataVer(CalculaPreGas(etWWPrecio.getText().toString(), ""), piDeciPre));
                return true;
            }
        });
        etWWPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // On a small device in landscape, TYPE_NULL keeps the soft keyboard from
                    // opening. Otherwise the phone keypad is requested.
                    if (!plDispoGrande && plTumbado) {
                        etWWPrecio.setInputType(InputType.TYPE_NULL);
                    } else {
                        etWWPrecio.setRawInputType(InputType.TYPE_CLASS_PHONE);
                    }
                    plSwPri = true;
                }
            }
        });
        etWWPrecio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable altertaxt) {
                String mm;
                //CUANDO PULSE #
                if (etWWPrecio.getText().toString().trim().length() > 0) {
                    // The phone-style keypad is used for input, so '#' is turned into the decimal
                    // point. The setText below fires this watcher again, but the last character is
                    // then '.', so it does not loop.
                    if ((etWWPrecio.getText().toString().charAt(altertaxt.length() - 1)) == '#') {
                        mm = altertaxt.toString().substring(0, altertaxt.length() - 1) + ".";
                        etWWPrecio.setText(mm);
                        etWWPrecio.setSelection(etWWPrecio.length());
                    }
                }
            }
        });
        //PRECIO CON IVA FOCUS/KEYPRESS
        etWWII.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                //teclado
                if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return false; //continue the key event
                }
                if (i != KeyEvent.KEYCODE_ENTER || etWWII.getText().toString().trim().equals("")) {
                    return false;
                }
                //PRECIO
                etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString()), piDeciPre));
                return true;
            }
        });
        etWWII.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (!plDispoGrande && plTumbado) {
                        etWWII.setInputType(InputType.TYPE_NULL);
                    } else {
                        etWWII.setRawInputType(InputType.TYPE_CLASS_PHONE);
                    }
                    plSwPri = true;
                }
            }
        });
        etWWII.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable altertaxt) {
                String mm;
                //CUANDO PULSE #
                if (etWWII.getText().toString().trim().length() > 0) {
                    if ((etWWII.getText().toString().charAt(altertaxt.length() - 1)) == '#') {
                        mm = altertaxt.toString().substring(0, altertaxt.length() - 1) + ".";
                        etWWII.setText(mm);
                        etWWII.setSelection(etWWII.length());
                    }
                }
            }
        });

        Button btnCancelar = customDialog.findViewById(R.id.btNo);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // plYaPrecio is reset to false on every path that closes a dialog.
                plYaPrecio = false;
                customDialog.dismiss();
            }
        });

        Button btnSi = customDialog.findViewById(R.id.btSi);
        btnSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the net field is zero but the gross field holds a non-zero number, the net
                // price is derived first. This way, typing only the gross price still sets the
                // line price. A non-zero net value is kept as typed.
                if (MdShared.isNumerico(etWWPrecio.getText().toString().trim(), oGeneral.getDeciPre())) {
                    if (StringTofloat(etWWPrecio.getText().toString().trim()) == 0) {
                        if (MdShared.isNumerico(etWWII.getText().toString().trim(), oGeneral.getDeciPre())) {
                            if (StringTofloat(etWWII.getText().toString().trim()) != 0) {
                                etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString()), piDeciPre));
                            }
                        }
                    }
                }
                plYaPrecio = false;
                ValidaPreII();
                customDialog.dismiss();
            }
        });

        etWWII.requestFocus();
        customDialog.show();
    }

    /**
     * Copies the net price into etPrec. A blank, non-numeric or zero value leaves etPrec as it
     * was.
     */
    private void ValidaPreII() {
        String cPim = etWWPrecio.getText().toString().trim();
        if (!cPim.trim().equals("")) {
            if (MdShared.isNumerico(cPim.trim(), oGeneral.getDeciPre())) {
                float dValor = StringTofloat(cPim);
                if (dValor == 0)
                    return;
                etPrec.setText(fFormataVer(dValor, piDeciPre));
            }
        }
    }

    //PRECIO FINAL CON IVA ENTRADA (PVP-PUBLICO)
    public float CalculaPreGas(String cPim, String cPiv) {
        float dRes = 0;
        float dIva = 0;
        float dValor;
        try {
            // The loop keeps overwriting dIva, so the rate used is the one from the last row the
            // cursor returns. If the query fails, the rate stays 0 and both directions return the
            // typed price unchanged.
            String cQuery = "SELECT * FROM Ivas WHERE fiIvaCod = " + oArticulo.getTiva() + " ORDER BY Ivas.fcIvaFec ASC";
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    dIva = rdr.getFloat(1);
                } while (rdr.moveToNext());
            }
            rdr.close();

        } catch (Exception e) {
            dIva = 0;
        }
        try {
            // cPim takes precedence. cPiv is read only when cPim is blank. A blank, non-numeric or
            // zero input returns 0.
            if (!cPim.trim().equals("")) {
                if (MdShared.isNumerico(cPim.trim(), oGeneral.getDeciPre())) {
                    dValor = StringTofloat(cPim);
                    if (dValor == 0)
                        dRes = 0;
                    else {
                        // Net to gross: the tax part is rounded before it is added. For example,
                        // with a rate of 21 and 2 decimals, 10.00 * 21 / 100 = 2.10, giving 12.10.
                        dRes = MdShared.bMultiplica(dValor, dIva);
                        dRes = MdShared.bDivisionD(dRes, (float) 100, piDeciPre);
                        dRes = dValor + MdShared.Redondea(dRes, piDeciPre);
                    }
                }
            } else {
                if (cPiv.trim().equals(""))
                    dRes = 0;
                else {
                    if (MdShared.isNumerico(cPiv.trim(), oGeneral.getDeciPre())) {
                        dValor = StringTofloat(cPiv);
                        if (dValor == 0)
                            dRes = 0;
                        else {
                            // Gross to net: the divisor is rounded to 2 decimals whatever
                            // piDeciPre is. For example, with a rate of 21, 12.10 / 1.21 = 10.00,
                            // the tax part is 12.10 - 10.00 = 2.10, and the result is 12.10 - 2.10
                            // = 10.00.
                            dRes = MdShared.bDivisionD(dIva + 100, (float) 100, 2);
                            dRes = MdShared.bDivisionD(dValor, dRes, oGeneral.getDeciPre());
                            dRes = dValor - MdShared.Redondea(dRes, oGeneral.getDeciPre());
                            dValor = MdShared.Redondea(dValor - dRes, oGeneral.getDeciPre());
                            dRes = dValor;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return dRes;
    }

    private float IvaArti(int iTipoIva) {
        float dIva = 0;

        return dIva;
    }

    /**
     * Any dialog still held in customDialog is dismissed first, so only one of these dialogs is on
     * screen at a time.
     */
    public void DialogoPrecios(String cTitu, String cMensaje) {
        if (customDialog != null) {
            customDialog.dismiss();
        }
        customDialog = new Dialog(this.getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_precios);
        LinearLayout lyUlt = customDialog.findViewById(R.id.lyult);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        rdgGrupo = customDialog.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int chkId) {
            }
        });
        lyCoste = customDialog.findViewById(R.id.lyCoste);
        lyCoste.setVisibility(View.GONE);
        rb1 = (RadioButton) customDialog.findViewById(R.id.rb1);
        rb2 = (RadioButton) customDialog.findViewById(R.id.rb2);
        rb3 = (RadioButton) customDialog.findViewById(R.id.rb3);
        rb4 = (RadioButton) customDialog.findViewById(R.id.rb4);
        rb5 = (RadioButton) customDialog.findViewById(R.id.rb5);
        rb6 = (RadioButton) customDialog.findViewById(R.id.rb6);
        rb7 = (RadioButton) customDialog.findViewById(R.id.rb7);
        rb8 = (RadioButton) customDialog.findViewById(R.id.rb8);
        rb9 = (RadioButton) customDialog.findViewById(R.id.rb9);
        rb10 = (RadioButton) customDialog.findViewById(R.id.rb10);
        lblPre1 = (TextView) customDialog.findViewById(R.id.tvUltFec);
        lblPre2 = (TextView) customDialog.findViewById(R.id.tvUltCant);
        rb1.setText("(Tarifa-1)   " + fFormataVer(oArticulo.getTar1(), piDeciPre));
        rb2.setText("(Tarifa-2)   " + fFormataVer(oArticulo.getTar2(), piDeciPre));
        rb3.setText("(Tarifa-3)   " + fFormataVer(oArticulo.getTar3(), piDeciPre));
        rb4.setText("(Tarifa-4)   " + fFormataVer(oArticulo.getTar4(), piDeciPre));
        rb5.setText("(Tarifa-5)   " + fFormataVer(oArticulo.getTar5(), piDeciPre));
        rb6.setText("(Tarifa-6)   " + fFormataVer(oArticulo.getTar6(), piDeciPre));
        rb7.setText("(Ultima Venta) " + fFormataVer(PreUltimo(), piDeciPre));
        if (pcFecUlt != null) {
            lyUlt.setVisibility(View.VISIBLE);
            // pcFecUlt must have at least 8 characters in YYYYMMDD order. It is shown as
            // DD/MM/YYYY.
            lblPre1.setText(pcFecUlt.substring(6, 8) + "/" + pcFecUlt.substring(4, 6) + "/" + pcFecUlt.substring(0, 4));
            lblPre2.setText("Cantidad " + fFormataVer(pdCanUlt, piDeciCan));
        } else {
            lyUlt.setVisibility(View.GONE);
        }
        // The last-purchase and cost prices are shown disabled, so they can be read but not
        // chosen.
        if (plAgePreU && oArtiDat != null) {
            rb8.setText("(Ultima Compra) " + fFormataVer(oArtiDat.getdPreU(), piDeciPre));
            rb8.setEnabled(false);
        } else {
            rb8.setVisibility(View.GONE);
        }
        // The cost option is also hidden when the licence is "CHC".
        if (plAgePreC && oArtiDat != null && !pcShLicencia.trim().equals("CHC")) {
            rb9.setText("(Coste) " + fFormataVer(oArtiDat.getdPreC(), piDeciPre));
            rb9.setEnabled(false);
        } else {
            rb9.setVisibility(View.GONE);
        }
        // pcAgeVar must have at least 43 characters, or substring throws.
        if (pcAgeVar.substring(42, 42 + 1).equals("1") && oArtiDat != null) {
            rb10.setVisibility(View.VISIBLE);
            rb10.setText("(Proveedor) " + fFormataVer(oArtiDat.getdPreP(), piDeciPre));
        } else {
            rb10.setVisibility(View.GONE);
        }
        //PROCESO PARA MOSTRAR OPCIONES DE TARIFAS
        rb1.setChecked(false);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rb4.setChecked(false);
        rb5.setChecked(false);
        rb6.setChecked(false);
        rb7.setChecked(false);
        rb8.setChecked(false);
        rb9.setChecked(false);
        rb10.setChecked(false);
        //PRESELECICONAR
        if (oPedidosCab.getTari() == 1)
            rb1.setChecked(true);
        if (oPedidosCab.getTari() == 2)
            rb2.setChecked(true);
        if (oPedidosCab.getTari() == 3)
            rb3.setChecked(true);
        if (oPedidosCab.getTari() == 4)
            rb4.setChecked(true);
        if (oPedidosCab.getTari() == 5)
            rb5.setChecked(true);
        if (oPedidosCab.getTari() == 6)
            rb6.setChecked(true);
        //PROCESO PARA SABER QUE TARIFAS SE PUEDEN UTILIZAR
        //ESTA A 0 SI NO LA TIENE EL ARTICULO
        if (oArticulo.getTar1() == 0)
            rb1.setEnabled(false);
        if (oArticulo.getTar2() == 0)
            rb2.setEnabled(false);
        if (oArticulo.getTar3() == 0)
            rb3.setEnabled(false);
        if (oArticulo.getTar4() == 0)
            rb4.setEnabled(false);
        if (oArticulo.getTar5() == 0)
            rb5.setEnabled(false);
        if (oArticulo.getTar6() == 0)
            rb6.setEnabled(false);
        if (PreUltimo() == 0)
            rb7.setEnabled(false);
        //QUITAR SI PARAMETROS NO AUTORIZA USAR CUALQUIER TARIFA
        if (!plAgeTar1)
            rb1.setVisibility(View.GONE);
        if (!plAgeTar2)
            rb2.setVisibility(View.GONE);
        if (!plAgeTar3)
            rb3.setVisibility(View.GONE);
        if (!plAgeTar4)
            rb4.setVisibility(View.GONE);
        if (!plAgeTar5)
            rb5.setVisibility(View.GONE);
        if (!plAgeTar6)
            rb6.setVisibility(View.GONE);

        btnOkDialogo = customDialog.findViewById(R.id.btnaceptar);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
//PROCESO PARA SABER QUE TARIFA DESE TIENE EN CUENTA 
                plYaPrecio = false;
                // Only options 1 to 7 set pcOpci. With none of them checked, pcOpci keeps its
                // previous value.
                if (rb1.isChecked())
                    pcOpci = "1";
                if (rb2.isChecked())
                    pcOpci = "2";
                if (rb3.isChecked())
                    pcOpci = "3";
                if (rb4.isChecked())
                    pcOpci = "4";
                if (rb5.isChecked())
                    pcOpci = "5";
                if (rb6.isChecked())
                    pcOpci = "6";
                if (rb7.isChecked())
                    pcOpci = "7";
                customDialog.dismiss();
                // customDialog is cleared before PreciosII, so a later DialogoPrecios does not
                // dismiss this dialog again.
                customDialog = null;
                PreciosII();
            }
        });
        // When the price field is locked, the dialog is read-only: nothing can be picked, and the
        // OK button is hidden.
        if (!etPrec.isEnabled()) {
            rb1.setEnabled(false);
            rb2.setEnabled(false);
            rb3.setEnabled(false);
            rb4.setEnabled(false);
            rb5.setEnabled(false);
            rb6.setEnabled(false);
            rb7.setEnabled(false);
            rb8.setEnabled(false);
            rb9.setEnabled(false);
            rb10.setEnabled(false);
            btnOkDialogo.setVisibility(View.GONE);
        }

        Button btncli = customDialog.findViewById(R.id.btncancelar);
        btncli.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // "0" makes PreciosII leave the price as it is.
                pcOpci = "0";
                customDialog.dismiss();
                customDialog = null;
                PreciosII();
                plYaPrecio = false;
            }
        });
        Button btnCos = customDialog.findViewById(R.id.btncoste);
        btnCos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog = null;
                plYaPrecio = false;
            }
        });
        customDialog.show();
    }

    private void PreciosII() {
        try {
            float dPre = 0;
            //PROCESO PARA SELECCIONAR PRECIO EN FUNCION DE LA TARIFA SELECCIONADA
            if (!pcGesCAM.substring(1, 1 + 1).trim().equals("0") || pcUsuVAR.substring(32, 32 + 1).trim().equals("1")) {
                if (pcOpci.trim().equals("1"))
                    dPre = oArticulo.getTar1();
                else if (pcOpci.trim().equals("2"))
                    dPre = oArticulo.getTar2();
                else if (pcOpci.trim().equals("3"))
                    dPre = oArticulo.getTar3();
                else if (pcOpci.trim().equals("4"))
                    dPre = oArticulo.getTar4();
                else if (pcOpci.trim().equals("5"))
                    dPre = oArticulo.getTar5();
                else if (pcOpci.trim().equals("6"))
                    dPre = oArticulo.getTar6();
                else if (pcOpci.trim().equals("7"))
                    dPre = PreUltimo();
                // Any value other than "0" writes a price and runs ValidaLinea. A value outside
                // "1" to "7" writes 0.
                if (!pcOpci.trim().equals("0")) {
                    etPrec.setText(fFormataVer(dPre, piDeciPre));
                    ValidaLinea();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PreciosII() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Recupera y devuelve el precio utilizado la última vez que el cliente
     * compró el artículo seleccionado.
     *
     * <p>
     * La consulta se realiza sobre la tabla <b>EstCli</b>, filtrando por:
     * </p>
     *
     * <ul>
     *   <li>Código de cliente ({@code fcEstCli})</li>
     *   <li>Delegación ({@code fiEstDE})</li>
     *   <li>Código de artículo ({@code fcEstArt})</li>
     *   <li>Presentación ({@code fiEstPre})</li>
     * </ul>
     *
     * <p>
     * El resultado se ordena por fecha ascendente
     * ({@code ORDER BY fcEstFecha ASC}), por lo que se obtiene
     * la última compra registrada.
     * </p>
     *
     * <p>
     * Además del precio, se actualizan las variables miembro
     * correspondientes con la cantidad y la fecha de la última compra.
     * </p>
     *
     * <p>
     * En caso de error, se muestra un mensaje, se activa {@code plYabtnTrz = false}
     * y se devuelve {@code 0}.
     * </p>
     *
     * @return Último precio utilizado por el cliente para el artículo,
     *         o {@code 0} si no existe o se produce un error.
     */
	private float PreUltimo() {
		String cQuery;
		float dRes = (float) 0.0;
		Cursor rdr;
		try {
			Reabre();
			if (oCliente!= null) {
				// Ascending date order plus the loop that overwrites on every row leaves the
				// newest purchase in the members and in dRes. DE and presentation go into the SQL
				// as zero-padded literals, e.g. DE 5 becomes "005".
				cQuery="SELECT fdEstPrec, fdEstCan, fcEstFecha FROM EstCli WHERE fcEstCli = ? AND fiEstDE = "+ String.format(Locale.getDefault(),"%03d",oCliente.getDE()) + " AND fcEstArt = ?  AND fiEstPre = " + String.format(Locale.getDefault(),"%03d",oArticulo.getPrese()) + " ORDER BY fcEstFecha ASC";
				rdr = db.rawQuery(cQuery, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
				// With no rows, the result is 0 and pdPreUlt, pdCanUlt and pcFecUlt keep whatever
				// they held before.
				if (rdr.moveToFirst()) {
					do {
						pdPreUlt=rdr.getFloat( 0 );
						pdCanUlt=rdr.getFloat( 1 );
						pcFecUlt=rdr.getString( 2 );
						dRes=pdPreUlt;
					} while( rdr.moveToNext() );
				}
				rdr.close();
			} else {
				dRes= (float) 0.0;
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "PreUltimo() " + e.getMessage(), Toast.LENGTH_LONG).show();
			dRes= (float) 0.0;
			plYabtnTrz=false;
		}
		return dRes;
	}

	/**
     * Gestiona el botón de promociones para el artículo actual y,
     * cuando corresponde, actualiza precio, descuento y configuración de controles.
     *
     * <p>
     * El método actúa en función del texto actual del botón de promociones:
     * </p>
     *
     * <ul>
     *   <li>Si el botón muestra <b>"Promociones"</b>, se evalúan las promociones
     *       externas y/o internas disponibles.</li>
     *   <li>En otro caso, se restablecen los valores normales del artículo y se
     *       vuelven a activar o ajustar los controles de precio y descuento.</li>
     * </ul>
     *
     * <p>
     * En el flujo de promociones puede:
     * </p>
     *
     * <ul>
     *   <li>Mostrar un diálogo de opción cuando se gestionan promociones externas.</li>
     *   <li>Delegar en {@code PromocionII()} cuando se trata de una promoción interna.</li>
     *   <li>Avisar de que no se gestionan promociones.</li>
     * </ul>
     *
     * <p>
     * En el flujo de desactivación de promociones:
     * </p>
     *
     * <ul>
     *   <li>Se restaura el precio de tarifa del artículo.</li>
     *   <li>Se pone a cero el descuento mostrado en pantalla.</li>
     *   <li>Se vuelven a habilitar los campos de precio y descuento si el usuario
     *       dispone de permisos para modificarlos.</li>
     *   <li>Se restablecen los controles de COE, ofertas y promociones.</li>
     * </ul>
     *
     * <p>
     * Si se produce cualquier excepción, se muestra un mensaje informativo.
     * </p>
     */
	private void Promocion() {
		String cQuery,cNEPromExt="";
		Cursor rdr;
		// Resetting to "0" makes PromocionII treat the call as "left without choosing" unless a
		// path below sets an option.
		pcOpci="0";
		try {
			// The button text holds the promotion state. PromocionII changes it to "(X)
			// Promociones" when a promotion is applied, so any other text here means one is active
			// and must be undone.
			if (btnProm.getText().toString().equals("Promociones")) {
				if (pcPromExt.trim().equals("1")) {
					DialogoOpcion("PROMOCION","");
				} else {  // no tienen externas. veo si gestiono internas
                    // pcUsuFUN, pcGesCAM, getFun(), getPlus(), getCliSW() and getcVarios() are
                    // read as strings of positional "1" flags. A string shorter than the position
                    // throws, and the catch below turns that into a toast.
                    if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3, 4).trim().equals("1")) {
                        pcOpci="1";
						PromocionII();
					} else {
						Aviso("No se gestionan promociones");
					}
				}
			} else {
				// Pongo las variables como originales del articulo
				piProm=0;
				btnDto.setText("Dto(%)");
				tvTipoDto.setText("Descuento en porcentaje");
				tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
				etDto.setBackgroundColor(getResources().getColor(R.color.white));
				btnDto.setBackgroundResource(R.drawable.efecto_boton);
				etDto.setText(MdShared.fFormataVer(0.0F, piDeciDto));
				// The tariff price replaces any promotion price, and the discount goes back to 0
				// before the fields are re-enabled.
				etPrec.setText(MdShared.fFormataVer(BuscaTarifa() ,piDeciPre));

				if (pcGesCAM.substring(1,2).trim().equals("1")) {
					etPrec.setEnabled(true);
				}
				if (pcGesCAM.substring(2,3).trim().equals("1")) {
					etDto.setEnabled(true);
				}
				// Pongo el boton de las promociones
				btnProm.setText("Promociones");
				// Pongo ofertas, promociones y demas como originales.
				if (!plSWFR) {
					if(oGeneral.getFun().substring(7, 8).equals("1") && pcProvNota.trim().equals("")) { //COE
						if (oCliente.getCliSW().substring(17, 18).equals("1")) {
							fxCOE(true);
						}
					}
					if(oGeneral.getFun().substring(6, 7).equals("1") && pcProvNota.trim().equals("")) { //OFERTAS
						if (oCliente.getCliSW().substring(16, 17).equals("1")) {
							fxOfe(true, false);
						}
					}
					if(oGeneral.getPlus().substring(7, 8).trim().equals("1") && !plSWFR) {
						if (oArticulo.getcVarios().trim().substring(1, 2).equals("1")) {
							if (pcProvNota.trim().equals("")) {
								fxPrE(true);
							} else {
								Reabre();
								cQuery = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
								rdr = db.rawQuery(cQuery, new String[]{pcProvNota});
								// If there are several rows, the last one wins. If there are none,
								// cNEPromExt stays "" and the external promotion button is not
								// restored.
								if (rdr.moveToFirst()) {
									do {
										cNEPromExt = rdr.getString(0);
									} while (rdr.moveToNext());
								}
								rdr.close();
								if (cNEPromExt.trim().equals("1")) {
									fxPrE(true);
								}
							}
						}
					}
				}
				// This runs only after price, discount and controls are restored, so the line
				// amount and the later check use the original values.
				fxImpLin();
				fxMiraCOP();
				PonerFoco();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Promocion() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}	
	}	

	/**
	 * Aplica la promoción elegida en pcOpci y modifica precio y descuento
	 */
    private void PromocionII() {
        boolean plExit;
        // cTP "0" means closed without a choice, "1" and "2" lock the price to 0, and "3" and "4"
        // keep the price and lock the fields.
        String cTP=pcOpci,cParamEXT;
        try {
            plExit = false;
            // A value of "A" in this flag keeps the current discount for types 3 and 4, and puts
            // the offer price in only when an offer class is set.
            cParamEXT=oGeneral.getVarios().substring(29, 30);
            if (cTP.trim().equals("0")) {  // me he salido sin elegir
                piProm=0;
            } else {
                if (!plExit) {
                    piProm=StringToInteger(cTP);
                    // Offers and COE are cleared and hidden so they cannot combine with the
                    // promotion.
                    btnProm.setText("(X) Promociones");
                    chkOfe.setChecked(false);
                    chkCoe.setChecked(false);
                    chkOfe.setVisibility(View.GONE);
                    chkCoe.setVisibility(View.GONE);
                    btnOfe.setVisibility(View.GONE);
                    btnCoe.setVisibility(View.GONE);
                }
                if (cTP.trim().equals("3") || cTP.trim().equals("4")) {
                    if (!cParamEXT.trim().equals("A")) {
                        etDto.setText(MdShared.fFormataVer(0.0F, piDeciDto));
                    } else {if (!pcOfCla.trim().equals("")) { etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre)); }}
                    if (cTP.trim().equals("3")) {
                        btnDto.setText("Prom.I");
                        etPrec.setEnabled(false);
                        etDto.setEnabled(false);
                    } else {
                        btnDto.setText("Prom.%");
                        etPrec.setEnabled(false);
                        etDto.setEnabled(false);
                    }
				} else {
					// Type 1 needs the client to have internal promotions unless plSWFR is set.
					// plExit then skips the price lock and the SHE text dialog.
					if (cTP.trim().equals("1") && !pcCliPromInt.trim().equals("1") && !plSWFR) { // El cliente no tiene promociones internas
						Aviso("Cliente sin promociones internas");
						piProm=0;
						plExit = true;
					}
					if (!plExit) {
						plModPre = true;
						etPrec.setText(MdShared.fFormataVer(0.0F ,piDeciPre));
						btnDto.setText("Dto(%)");
						tvTipoDto.setText("Descuento en porcentaje");
						tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
						etDto.setBackgroundColor(getResources().getColor(R.color.white));
						btnDto.setBackgroundResource(R.drawable.efecto_boton);
						etDto.setText(MdShared.fFormataVer(0.0F ,piDeciDto));
						etPrec.setEnabled(false);
						etDto.setEnabled(false);
					}
				}
				if (cTP.trim().equals("1") || cTP.trim().equals("2")) {
					if (!plExit) {
						if (pcShLicencia.trim().equals("SHE")) {
							DialogoTexto();
						}
					}
				}
				fxImpLin();
				fxMiraCOP();
				// For types 3 and 4, etDto is enabled and focusable again after being disabled
				// above, so it ends editable.
				if (cTP.trim().equals("3") || cTP.trim().equals("4")) {
					etDto.setFocusableInTouchMode(true);
					etDto.setFocusable(true);
					etDto.setEnabled(true);
				} else {
					PonerFoco();
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "PromocionII() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
    }

	/**
	 * Formatea un número decimal en caracter, según el número de decimales especificado.
	 *
	 * @param dNume El número decimal a formatear.
	 * @param iDeci El número de decimales a incluir en el formato.
	 * @return La cadena formateada.
	 */
	private static String fFormataVer(float dNume, int iDeci) {
		String cResul;
		// Only 0 to 6 decimals are formatted; any other value falls back to no decimals.
		// DecimalFormat uses the default locale's separator and HALF_EVEN rounding, e.g. 3.14159
		// with 2 gives "3.14".
		switch (iDeci) {
			case 0:
				DecimalFormat formatter = new DecimalFormat("#####0");
				cResul=formatter.format(dNume);
				return cResul;
			case 1:
				formatter = new DecimalFormat("#####0.0");
				cResul=formatter.format(dNume);
				return cResul;
			case 2:
				formatter = new DecimalFormat("#####0.00");
				cResul=formatter.format(dNume);
				return cResul;
			case 3:
				formatter = new DecimalFormat("#####0.000");
				cResul=formatter.format(dNume);
				return cResul;
			case 4:
				formatter = new DecimalFormat("#####0.0000");
				cResul=formatter.format(dNume);
				return cResul;
			case 5:
				formatter = new DecimalFormat("#####0.00000");
				cResul=formatter.format(dNume);
				return cResul;
			case 6:
				formatter = new DecimalFormat("#####0.000000");
				cResul=formatter.format(dNume);
				return cResul;
			default:
				formatter = new DecimalFormat("#####0");
				cResul=formatter.format(dNume);
				return cResul;
		} 
	}
	
	/**
	 * Redondea un número decimal según el número de decimales especificado.
	 *
	 * @param numero El número decimal a redondear.
	 * @param digitos El número de decimales a incluir en el redondeo.
	 * @return El número redondeado.
	 */
	private static float Redondear(float numero, int digitos)
	{
		int cifras=(int) Math.pow(10,digitos);
		// cifras is 10^digitos, e.g. Redondear(2.345f, 2) gives round(234.5)/100 = 2.35, subject
		// to float precision.
		return (float) Math.round(cifras*numero)/cifras;
	}

	/**
	 * Devuelve el valor del parámetro de entrada en formato Float
	 *
	 * @param cValor=El 'String' a convertir
	 * @return Valor del parámetro
	 */
	private float StringTofloat(String cValor) {
		try {
			// A decimal comma is accepted, so "1,5" parses as 1.5. Only NumberFormatException is
			// caught, so a null argument still throws to the caller.
			float dRes= Float.parseFloat(cValor.trim().replace(",", "."));
			return dRes;		
		}
		catch(NumberFormatException e) {
			plYabtnTrz=false;
            return 0;
		}
	}
	
	/**
	 * Devuelve el valor del parámetro de entrada en formato Integer
	 *
	 * @param cValor=El 'String' a convertir
	 * @return Valor del parámetro
	 */
	private int StringToInteger(String cValor) {
		try {
			// The comma-to-dot swap means "1,5" becomes "1.5", which parseInt rejects, so the
			// result is 0.
			int iRes= Integer.parseInt(cValor.trim().replace(",", "."));
			return iRes;		
		}
		catch(NumberFormatException e) {
			plYabtnTrz=false;
            return 0;
		}
	}    

	/**
	 * Comprueba si la SELECT cQuery del parámetro de entrada tiene 
	 * algún valor o no
	 *
	 * @param cQuery='String' de la SELECT a comprobar
	 * @return Número de registros encontrados
	 */
	public int ExecuteScalar(String cQuery) {
		int iNum=0;
		Cursor rdr;
		Reabre();
		// The query runs outside the try, so a bad SELECT throws to the caller instead of
		// returning -1.
		rdr = db.rawQuery(cQuery, null);
		try {
			// This counts rows rather than reading a scalar value. An empty result gives 0.
			if (rdr.moveToFirst()) {
				do {
					iNum++;
				} while (rdr.moveToNext());
			}
			rdr.close();
			return iNum;
		}
		catch  (Exception e) {
			plYabtnTrz=false;
			rdr.close();
			return -1;
		}    
	}

	/**
	 * Muestra un mensaje por pantalla
	 *
	 * @param cMensaje=El mensaje a mostrar
	 */
	public void Aviso(String cMensaje) {

		// Not cancelable, so the dialog closes only through Aceptar, which also puts the focus
		// back.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Teradroid (Softejemplo)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				PonerFoco();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Muestra un mensaje por pantalla en un diálogo personalizado.
	 * Guarda la respuesta del usuario el valor lógico plResul.
	 * La ventana bloquea la pantalla inferior
	 *
	 * @param cTitu=Titulo a mostrar
	 * @param cMensaje=El mensaje 1 a mostrar
	 * @param cMensaje2=El mensaje 2 a mostrar
	 * @param lYesNo=Booleano para indicar si muestra botonera SI/NO o solo ACEPTAR
	 */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        Button btAcep,btNo,btSi;

        try {
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa=customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2=customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN= customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep= customDialog.findViewById(R.id.lyBtAcep);
            btAcep= customDialog.findViewById(R.id.btAceptar);
            btNo= customDialog.findViewById(R.id.btNo);
            btSi= customDialog.findViewById(R.id.btSi);
            tvMensa.setText(cMensaje);
            // In Aceptar-only mode the method returns at once. In Yes/No mode it blocks below
            // until an answer arrives.
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul=false;
                    // The nested Looper.loop() ends only when a RuntimeException escapes it. The
                    // handler field has to throw on this message, as the handler in AvisoYN does,
                    // or the call never returns.
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul =true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            btAcep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            // Every key is consumed on both buttons, so the answer can only be given by tapping.
            btNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;  // bloquear las teclas
                }
            });
            btSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;  // bloquear las teclas
                }
            });
            customDialog.show();
            if (lYesNo) {
                // The nested loop keeps the UI thread drawing while the caller waits. A
                // RuntimeException is the normal way out, and plResul then holds the answer.
                try { Looper.loop(); } catch (RuntimeException e) { plYabtnTrz=false; customDialog.dismiss(); }
            }
        } catch  (Exception e) {
            plYabtnTrz=false;
            customDialog.dismiss();
        }
    }
	
	/**
	 * Muestra un mensaje por pantalla con opcion SI/NO.
	 * Guarda la respuesta del usuario el valor lógico plResul.
	 * La ventana bloquea la pantalla inferior
     *
	 * @param title=Titulo a mostrar
	 * @param message=El mensaje a mostrar
	 * @param context=Contexto desde el que se llama
	 * @return Respuesta del usuario
	 */
	public boolean AvisoYN(String title, String message, Context context) {
		 // Throwing on any message is what breaks the Looper.loop() below, so the method can
		 // return the answer synchronously.
		 final Handler handler = new Handler(new Handler.Callback() {
		     public boolean handleMessage(Message msg) {
		         throw new RuntimeException();
		     }
		 });
		 
		 AlertDialog.Builder alert = new AlertDialog.Builder(context);
		 alert.setTitle(title);
		 alert.setMessage(message);
		 alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	 plResul = true;
		    	 handler.sendMessage(handler.obtainMessage());
		     }
		 });
		 alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	 plResul = false;
		    	 handler.sendMessage(handler.obtainMessage());
		     }
		 });
		 // Every key, including back, is consumed, so the dialog closes only through Yes or No.
		 alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                return true;
	            }
	        });
		 alert.show();
		 // Each answer reaches the catch, so plYabtnTrz is cleared whenever this dialog is
		 // answered, not only on failure.
		 try { Looper.loop(); }  catch (RuntimeException e) { plYabtnTrz=false; }
		 return plResul;
	}

	/**
	 * Muestra un mensaje por pantalla en un diálogo personalizado con botón ACEPTAR.
	 * Si cMensaje2 vale "LETRAGRANDE" pinta la letra en tamaño grande.
	 * La ventana bloquea la pantalla inferior
     *
	 * @param cTitu=Titulo a mostrar
	 * @param cMensaje=El mensaje 1 a mostrar
	 * @param cMensaje2=El mensaje 2 a mostrar
	 */
	public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2) {
		Button btAcepta;
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		// "LETRAGRANDE" is a marker, not text. The second line is left blank and the first is
		// drawn at size 30.
		if (cMensaje2.trim().equals("LETRAGRANDE")) {
			TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa=customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			tvMensa.setTextSize(30);
			TextView tvMensa2=customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText("");
			LinearLayout lybtYN= customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep= customDialog.findViewById(R.id.lyBtAcep);
			btAcepta= customDialog.findViewById(R.id.btAceptar);
			tvMensa.setText(cMensaje);
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		} else {
			TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa=customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2=customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);
			LinearLayout lybtYN= customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep= customDialog.findViewById(R.id.lyBtAcep);
			btAcepta= customDialog.findViewById(R.id.btAceptar);
			tvMensa.setText(cMensaje);
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		}
		btAcepta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				PonerFoco();
			}
		});
		customDialog.show();
	}

    /**
     * Shows a non-cancellable detail dialog. For "(PROMOCION)" with piPreTip 7, or "(ATIPICO)"
     * with piOfTip 7, it lists quantity pairs from a table. For "(ATIPICO)" with piOfTip 10 or 12,
     * it lists price tiers. Otherwise it shows cMensaje split over five lines. db must be open
     * before this is called.
     */
    public void AvisoCondicion(String cTitu,String cMensaje) {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so the Accept button is the only way out. That
        // guarantees the three buttons are re-enabled and focus is restored.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_explica);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        LinearLayout ly1 = customDialog.findViewById(R.id.Ly1);
        LinearLayout ly2 = customDialog.findViewById(R.id.Ly2);
        LinearLayout ly3 = customDialog.findViewById(R.id.Ly3);
        LinearLayout ly4 = customDialog.findViewById(R.id.Ly4);
        LinearLayout ly5 = customDialog.findViewById(R.id.Ly5);
        LinearLayout ly6 = customDialog.findViewById(R.id.Ly6);
        LinearLayout ly7 = customDialog.findViewById(R.id.Ly7);
        LinearLayout ly8 = customDialog.findViewById(R.id.Ly8);
        LinearLayout ly9 = customDialog.findViewById(R.id.Ly9);
        LinearLayout ly10 = customDialog.findViewById(R.id.Ly10);
        LinearLayout ly11 = customDialog.findViewById(R.id.Ly11);
        LinearLayout ly12 = customDialog.findViewById(R.id.Ly12);

        TextView tvMensa1 = customDialog.findViewById(R.id.tvMsj1);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        TextView tvMensa3 = customDialog.findViewById(R.id.tvMsj3);
        TextView tvMensa4 = customDialog.findViewById(R.id.tvMsj4);
        TextView tvMensa5 = customDialog.findViewById(R.id.tvMsj5);
        TextView tvMensa6 = customDialog.findViewById(R.id.tvMsj6);
        TextView tvMensa7 = customDialog.findViewById(R.id.tvMsj7);
        TextView tvMensa8 = customDialog.findViewById(R.id.tvMsj8);
        TextView tvMensa9 = customDialog.findViewById(R.id.tvMsj9);
        TextView tvMensa10 = customDialog.findViewById(R.id.tvMsj10);
        TextView tvMensa11 = customDialog.findViewById(R.id.tvMsj11);
        String cMensaje1 = MdShared.RPAD(cMensaje, 180);

        ly1.setVisibility(View.VISIBLE);
        tvMensa1.setText(cMensaje1.substring(0, 30).trim());
        boolean lVisto = false;

        // The titles are compared after trim, so surrounding spaces still match. The parentheses
        // are part of the literal.
        if (cTitu.trim().equals("(PROMOCION)") && piPreTip == 7) {
            String cQuery = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
            // pcKeyTab is passed as a bound argument, so the key is never spliced into the SQL
            // text.
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{pcKeyTab});
            if (rdr2.moveToFirst()) {
                do {

                    // Columns 2..11 are sale quantities and columns 12..21 are the paired
                    // promotion quantities. A line shows only when both values of a pair are
                    // non-zero. Both values are formatted with piDeciCan. If several rows match,
                    // the last row with a non-zero pair decides each line's text.
                    if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) {
                        ly2.setVisibility(View.VISIBLE);
                        // Layouts 2..11 start hidden in dialogo_explica only if the layout makes
                        // them so. This code only ever turns them visible.
                        tvMensa2.setText("Vta." + fFormataVer(rdr2.getFloat(2), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(12), piDeciCan));
                    }
                    if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0) {
                        ly3.setVisibility(View.VISIBLE);
                        tvMensa3.setText("Vta." + fFormataVer(rdr2.getFloat(3), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(13), piDeciCan));
                    }
                    if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0) {
                        ly4.setVisibility(View.VISIBLE);
                        tvMensa4.setText("Vta." + fFormataVer(rdr2.getFloat(4), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(14), piDeciCan));
                    }
                    if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0) {
                        ly5.setVisibility(View.VISIBLE);
                        tvMensa5.setText("Vta." + fFormataVer(rdr2.getFloat(5), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(15), piDeciCan));
                    }
                    if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0) {
                        ly6.setVisibility(View.VISIBLE);
                        tvMensa6.setText("Vta." + fFormataVer(rdr2.getFloat(6), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(16), piDeciCan));
                    }
                    if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0) {
                        ly7.setVisibility(View.VISIBLE);
                        tvMensa7.setText("Vta." + fFormataVer(rdr2.getFloat(7), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(17), piDeciCan));
                    }
                    if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0) {
                        ly8.setVisibility(View.VISIBLE);
                        tvMensa8.setText("Vta." + fFormataVer(rdr2.getFloat(8), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(18), piDeciCan));
                    }
                    if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0) {
                        ly9.setVisibility(View.VISIBLE);
                        tvMensa9.setText("Vta." + fFormataVer(rdr2.getFloat(9), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(19), piDeciCan));
                    }
                    if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) {
                        ly10.setVisibility(View.VISIBLE);
                        tvMensa10.setText("Vta." + fFormataVer(rdr2.getFloat(10), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(20), piDeciCan));
                    }
                    if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) {
                        ly11.setVisibility(View.VISIBLE);
                        tvMensa11.setText("Vta." + fFormataVer(rdr2.getFloat(11), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(21), piDeciCan));
                    }

                } while (rdr2.moveToNext());
            }
            // The cursor is closed even when it returned no rows. lVisto is set regardless of the
            // row count, so the plain-text fallback is skipped.
            rdr2.close();
            lVisto = true;
        }
        // This is a plain if, not else-if, after the PROMOCION block. The title can match only one
        // of the two literals, so at most one table branch runs. The following else-if belongs to
        // this ATIPICO check, so for a type 7 offer the tariff branch is skipped.
        if (cTitu.trim().equals("(ATIPICO)") && piOfTip == 7) {
            String cQuery = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
            // Same column pairing as the promotion table, but keyed by pcKeyOTab.
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{pcKeyOTab});
            if (rdr2.moveToFirst()) {
                do {

                    if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) {
                        ly2.setVisibility(View.VISIBLE);
                        tvMensa2.setText("Vta." + fFormataVer(rdr2.getFloat(2), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(12), piDeciCan));
                    }
                    if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0) {
                        ly3.setVisibility(View.VISIBLE);
                        tvMensa3.setText("Vta." + fFormataVer(rdr2.getFloat(3), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(13), piDeciCan));
                    }
                    if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0) {
                        ly4.setVisibility(View.VISIBLE);
                        tvMensa4.setText("Vta." + fFormataVer(rdr2.getFloat(4), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(14), piDeciCan));
                    }
                    if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0) {
                        ly5.setVisibility(View.VISIBLE);
                        tvMensa5.setText("Vta." + fFormataVer(rdr2.getFloat(5), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(15), piDeciCan));
                    }
                    if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0) {
                        ly6.setVisibility(View.VISIBLE);
                        tvMensa6.setText("Vta." + fFormataVer(rdr2.getFloat(6), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(16), piDeciCan));
                    }
                    if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0) {
                        ly7.setVisibility(View.VISIBLE);
                        tvMensa7.setText("Vta." + fFormataVer(rdr2.getFloat(7), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(17), piDeciCan));
                    }
                    if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0) {
                        ly8.setVisibility(View.VISIBLE);
                        tvMensa8.setText("Vta." + fFormataVer(rdr2.getFloat(8), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(18), piDeciCan));
                    }
                    if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0) {
                        ly9.setVisibility(View.VISIBLE);
                        tvMensa9.setText("Vta." + fFormataVer(rdr2.getFloat(9), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(19), piDeciCan));
                    }
                    if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) {
                        ly10.setVisibility(View.VISIBLE);
                        tvMensa10.setText("Vta." + fFormataVer(rdr2.getFloat(10), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(20), piDeciCan));
                    }
                    if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) {
                        ly11.setVisibility(View.VISIBLE);
                        tvMensa11.setText("Vta." + fFormataVer(rdr2.getFloat(11), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(21), piDeciCan));
                    }

                } while (rdr2.moveToNext());
            }
            rdr2.close();
            lVisto = true;

        } else if (cTitu.trim().equals("(ATIPICO)") && ( piOfTip == 12 || piOfTip == 10)
        ) {
            // The tariff number is zero-padded to three digits, for example 5 becomes "005". It is
            // concatenated unquoted, so SQLite reads it as the number 5. oOferta must be set
            // before this branch runs.
            String cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " +
                            String.format(Locale.getDefault(),
                            "%03d",
                            oOferta.getTari());
            Cursor rdr3 = db.rawQuery(cQuery, null);
            if (rdr3.moveToFirst()) {
                do {

                    // Only rows whose column 22, trimmed, equals "1" produce tier lines. Every
                    // matching row writes to the same text views, so a later row overwrites an
                    // earlier one.
                    if (rdr3.getString(22).trim().equals("1")) {
                        if (rdr3.getInt(1) == 2) {
                        }
                        if (rdr3.getInt(1) == 1) {
                        }
                        // Tier layout of an OfertasTab row: columns 2..11 hold the upper limits
                        // ("Hasta") and columns 12..21 hold the matching prices. Tier n shows only
                        // if its price is non-zero, and it ends in "final" when the next tier's
                        // price is zero.
                        if (rdr3.getFloat(12) != 0) {
                            ly2.setVisibility(View.VISIBLE);
                            // The first tier always starts at 1, and its upper limit comes from
                            // column 2.
                            String cVer = "Desde  1 "+"Hasta";
                            if (rdr3.getFloat(13) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(2), piDeciCan);
                            }
                            // Tier prices use piDeciPre while limits use piDeciCan, so quantity
                            // and price precision are set independently.
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(12), piDeciPre) + ")";
                            tvMensa2.setText(cVer);
                        }
                        if (rdr3.getFloat(13) != 0) {
                            ly3.setVisibility(View.VISIBLE);
                            // dSuma is one unit of the last quantity decimal, so a tier starts
                            // just past the previous limit. For example, with piDeciCan 2 and a
                            // previous limit of 10, it shows "Desde10.01"; with piDeciCan 0 it
                            // shows "Desde11". Values outside 0..5 leave dSuma at 0, so the start
                            // repeats the previous limit.
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(2) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(14) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(3), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(13), piDeciPre) + ")";
                            tvMensa3.setText(cVer);
                        }
                        if (rdr3.getFloat(14) != 0) {
                            ly4.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(3) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(15) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(4), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(14), piDeciPre) + ")";
                            tvMensa4.setText(cVer);
                        }
                        if (rdr3.getFloat(15) != 0) {
                            ly5.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(4) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(16) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(5), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(15), piDeciPre) + ")";
                            tvMensa5.setText(cVer);
                        }
                        if (rdr3.getFloat(16) != 0) {
                            ly6.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(5) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(17) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(6), piDeciCan);
                            }
                            cVer =  cVer +  " " +  fFormataVer(rdr3.getFloat(16), piDeciPre) ;
                            tvMensa6.setText(cVer);
                        }
                        if (rdr3.getFloat(17) != 0) {
                            ly7.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(6) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(18) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(7), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(17), piDeciPre) + ")";
                            tvMensa7.setText(cVer);
                        }
                        if (rdr3.getFloat(18) != 0) {
                            ly8.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(7) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(19) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(8), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(18), piDeciPre) + ")";
                            tvMensa8.setText(cVer);
                        }
                        if (rdr3.getFloat(19) != 0) {
                            ly9.setVisibility(View.VISIBLE);
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(8) + 1, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(20) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(9), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(19), piDeciPre) + ")";
                            tvMensa9.setText(cVer);
                        }
                        if (rdr3.getFloat(20) != 0) {
                            ly10.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(9) + dSuma, piDeciCan) + " Hasta";
                            if (rdr3.getFloat(21) == 0.0) {
                                cVer =  cVer + " final";
                            } else {
                                cVer =  cVer + fFormataVer(rdr3.getFloat(10), piDeciCan);
                            }
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(20), piDeciPre) + ")";
                            tvMensa10.setText(cVer);
                        }
                        if (rdr3.getFloat(21) != 0) {
                            ly11.setVisibility(View.VISIBLE);
                            float dSuma = 0;
                            if (piDeciCan == 0) dSuma = 1;
                            if (piDeciCan == 1) dSuma = (float) 0.1;
                            if (piDeciCan == 2) dSuma = (float) 0.01;
                            if (piDeciCan == 3) dSuma = (float) 0.001;
                            if (piDeciCan == 4) dSuma = (float) 0.0001;
                            if (piDeciCan == 5) dSuma = (float) 0.00001;
                            String cVer = "Desde" + fFormataVer(rdr3.getFloat(10) + dSuma, piDeciCan) + " Hasta";
                            // Tier 11 has no price column after it (column 22 is the row flag), so
                            // it always ends in "final".
                            cVer =  cVer + " final";
                            cVer =  cVer +  " (" +  fFormataVer(rdr3.getFloat(21), piDeciPre) + ")";
                            tvMensa11.setText(cVer);
                        }
                    }

                } while (rdr3.moveToNext());
            }

            rdr3.close();
            lVisto = true;
        }
        // This fallback runs only when none of the table branches ran. A matching branch whose
        // query returns no rows still sets lVisto, and then only the first 30 characters of the
        // message are visible.
        if (!lVisto) {
            ly2.setVisibility(View.VISIBLE);
            ly3.setVisibility(View.VISIBLE);
            ly4.setVisibility(View.VISIBLE);
            ly5.setVisibility(View.VISIBLE);

            tvMensa2.setText(cMensaje1.substring(30, 60).trim());
            tvMensa3.setText(cMensaje1.substring(60, 100).trim());
            tvMensa4.setText(cMensaje1.substring(100, 140).trim());
            tvMensa5.setText(cMensaje1.substring(140, 180).trim());
            tvMensa6.setText("");
            tvMensa7.setText("");
            tvMensa8.setText("");
            tvMensa9.setText("");
            tvMensa10.setText("");
            tvMensa11.setText("");
        }

        LinearLayout lyBot =customDialog.findViewById(R.id.lyBtAcep);
        lyBot.setVisibility(View.VISIBLE);
        // This local variable shadows the field btAceptar, so the field stays untouched by this
        // method.
        Button btAceptar =customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                        // btnCoe, btnOfe and btnPrE must already be assigned before Accept is
                        // pressed, or this handler throws.
                        btnCoe.setEnabled(true);
                        btnOfe.setEnabled(true);
                        btnPrE.setEnabled(true);
                        // PonerFoco runs after dismiss, once the dialog no longer holds the
                        // window.
                        customDialog.dismiss();
                        PonerFoco();

            }
        });
        // show runs last, after every line and the button listener are set up, so the dialog never
        // appears half filled.
        customDialog.show();
    }

//                                      DIALOGOS

    public void DialogoOpcion(String cTitu, String cMensaje){  // Doy valor a promociones externas

        dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogoOpcionProm.dismiss();
        dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogoOpcionProm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through Accept or Salir. Both call
        // PromocionII, so the next step runs whatever is chosen.
        dialogoOpcionProm.setCancelable(false);

        if (plConsciente) {
            dialogoOpcionProm.setContentView(R.layout.dialogo_opcion_prom);

            lvPromociones=dialogoOpcionProm.findViewById(R.id.lvPromociones);
            lvPromociones.setVisibility(View.GONE);              // Oculto el ListView
            svPromo=dialogoOpcionProm.findViewById(R.id.svPromo);
            svPromo.setVisibility(View.GONE);                   // Oculto el ScrollView
            btnAceptar=dialogoOpcionProm.findViewById(R.id.btnaceptar);
            btnAceptar.setVisibility(View.GONE);                // Oculto el boton
            lvPromociones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // parent contiene el listView
                    if (piSeleccionado == -1) { // Es la primera selección
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        vAnterior = view;
                    } else {
                        vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                        vAnterior = view;
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    }
                    piSeleccionado = position;
                    // A row has been chosen, so Accept can be offered.
                    btnAceptar.setVisibility(View.VISIBLE);
                }
            });
        } else {
            dialogoOpcionProm.setContentView(R.layout.dialogo_opcion);
            spReferen = dialogoOpcionProm.findViewById(R.id.spRefe);
            spReferen.setVisibility(View.GONE);
        }
        TextView tvTitu = dialogoOpcionProm.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        rdgGrupo = dialogoOpcionProm.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        // The four options get their labels and rules only when the trimmed title is exactly
        // "PROMOCION".
        if (cTitu.trim().equals("PROMOCION")) {
            rb1 = dialogoOpcionProm.findViewById(R.id.rb1);
            rb2 = dialogoOpcionProm.findViewById(R.id.rb2);
            rb3 = dialogoOpcionProm.findViewById(R.id.rb3);
            rb4 = dialogoOpcionProm.findViewById(R.id.rb4);

            rb1.setText("Promocion interna");
            rb2.setText("Promocion externa");
            rb3.setText("Promocion externa importe");
            rb4.setText("Promocion externa porcentaje");

            // The character at index 3 of pcUsuFUN must be "1" to allow the internal promotion. It
            // is read only when pcF10PromInt is "1", and then pcUsuFUN needs at least 4 characters
            // or substring throws.
            if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3, 4).trim().equals("1")) {    // Posicion 3 de lo de mafUsuario
                rb1.setChecked(true);
                // btnAceptar is looked up only in the plConsciente layout, hence the null check.
                if (btnAceptar != null)   // La opcion de rb1 no necesita buscar en lv por lo tanto tambien de hara visible oAceptar
                    btnAceptar.setVisibility(View.VISIBLE);
            } else
                rb1.setEnabled(false);
            // All external options need pcPromExt and pcF10PromExt to be "1", plus the character
            // at index 4 of pcUsuFUN. Because of short-circuiting, index 4 is read only when the
            // first two flags are "1".
            if (!pcPromExt.trim().equals("1") || !pcF10PromExt.trim().equals("1") || !pcUsuFUN.substring(4, 5).trim().equals("1")) { // Posicion 4 de lo de mafUsuario
                rb2.setEnabled(false);
                rb3.setEnabled(false);
                rb4.setEnabled(false);
            }
            // When PrDef is "1" and external is allowed, external is preselected and its
            // references load at once. Internal is unchecked first so only one option shows as
            // chosen.
            if (oGeneral.getPrDef().trim().equals("1") && rb2.isEnabled()) { // Si se soporta promo externa y el fun de pedir refe
                rb1.setChecked(false);
                rb2.setChecked(true);  // Se carga las promociones externas correspondientes
                if (plConsciente) {
                    if (!cargaLvRefe(lvPromociones)) {
                        // No references were found, so Accept is shown straight away and the
                        // dialog can close without a row.
                        piSeleccionado = -2;
                        if (btnAceptar != null)
                            btnAceptar.setVisibility(View.VISIBLE);
                    } else {
                        piSeleccionado = -1;
                        if (btnAceptar != null)
                            btnAceptar.setVisibility(View.GONE);
                    }
                } else
                    cargaSpRefe(spReferen);
            } else if (rb1.isEnabled()) {  // Si no está activado la promo externa se manda por defecto la interna
                rb1.setChecked(true);
            } else {
                // Reached when neither the default-external rule nor internal applies. References
                // still load here even when rb2 stays disabled and unchecked.
                if (rb2.isEnabled())
                    rb2.setChecked(true);  // Se carga las promociones externas correspondientes
                if (plConsciente) {
                    if (!cargaLvRefe(lvPromociones)) {
                        piSeleccionado = -2;
                        if (btnAceptar != null)
                            btnAceptar.setVisibility(View.VISIBLE);
                    } else {
                        piSeleccionado = -1;
                        if (btnAceptar != null)
                            btnAceptar.setVisibility(View.GONE);
                    }
                } else
                    cargaSpRefe(spReferen);
            }

            // With plPepsico set, a non-blank pcProvNota blocks the client: internal is disabled
            // and external is checked whatever its enabled state.
            if (plPepsico && !pcProvNota.trim().equals("")) {   // Cliente bloqueado
                rb1.setEnabled(false);
                rb2.setChecked(true);
            }
            // Under the DSM licence only the plain external option can stay enabled; the amount
            // and percentage variants are always off.
            if (pcShLicencia.trim().equals("DSM")) {   //DSM
                rb3.setEnabled(false);
                rb4.setEnabled(false);
                rb3.setEnabled(false);
                rb4.setEnabled(false);
            }
            // Greying must come after every setEnabled above, or a late disable would keep its
            // normal colour.
            if (!rb1.isEnabled()) {
                rb1.setTextColor(getResources().getColor(R.color.gray));
            }
            if (!rb2.isEnabled()) {
                rb2.setTextColor(getResources().getColor(R.color.gray));
            }
            if (!rb3.isEnabled()) {
                rb3.setTextColor(getResources().getColor(R.color.gray));
            }
            if (!rb4.isEnabled()) {
                rb4.setTextColor(getResources().getColor(R.color.gray));
            }

        }

        // After trimming, index 1 of cVarios set to "0" hides the external options, and index 2
        // set to "0" hides the internal one. The trimmed string needs at least 3 characters or
        // substring throws.
        if (oArticulo.getcVarios().trim().substring(1, 2).equals("0")) {  // Sin promociones externas se ocultan sus radioButton
            rb2.setVisibility(View.GONE);
            rb3.setVisibility(View.GONE);
            rb4.setVisibility(View.GONE);
        }
        if (oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {  // Sin promociones internas se oculta su radioButton
            rb1.setVisibility(View.GONE);
            // With the internal option hidden, external is forced on. This runs before the
            // listeners exist, so it loads nothing by itself.
            rb2.setChecked(true);        // Directamente se lanza externa
        }

        // The four option listeners are attached only after the initial checks above. Those
        // setChecked calls therefore fire none of them, which is why the initial branches call
        // cargaLvRefe or cargaSpRefe themselves. If these listeners move earlier, the list would
        // load twice.
        rb1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        // Internal needs no reference row, so the selection is reset and Accept is
                        // shown at once.
                        piSeleccionado = -1;
                        svPromo.setVisibility(View.GONE);                   // Oculto el ScrollView
                        lvPromociones.setVisibility(View.GONE);              // Oculto el ListView
                        btnAceptar.setVisibility(View.VISIBLE);             // Visible el boton para cerrar dialogo
                    } else {
                        spReferen.setVisibility(View.GONE);
                    }
                }
            }
        });

        rb2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        // A true result means references were loaded and the user must pick a row
                        // before Accept reappears. False means none were found, and Accept is
                        // shown with state -2.
                        if (cargaLvRefe(lvPromociones)) {   // La carga de datos de la lista y si devuelve falso es que no se encontraron
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);             // Visible el boton para cerrar dialogo
                        }
                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });
        rb3.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        if (cargaLvRefe(lvPromociones)) {   // La carga de datos de la lista
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);             // Visible el boton para cerrar dialogo
                        }

                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });
        rb4.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        if (cargaLvRefe(lvPromociones)) {   // La carga de datos de la lista
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);             // Visible el boton para cerrar dialogo
                        }

                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });
        LinearLayout lybtAcep = dialogoOpcionProm.findViewById(R.id.lyBtAcep);
        lybtAcep.setVisibility(View.VISIBLE);

        if (plConsciente) {
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pcOpci codes: "0" none, "1" internal, "2" external, "3" external amount, "4"
                    // external percentage. Each check below also requires the option to be
                    // enabled, so a checked but disabled option leaves "0".
                    pcOpci = "0";
                    if (rb1.isChecked() && rb1.isEnabled()) {
                        pcOpci = "1";
                        // Reference and percentage are cleared so a value from an earlier choice
                        // does not reach PromocionII with the internal promotion.
                        pcPreERefe = "";
                        pdPreEPorc = 0;
                        dialogoOpcionProm.dismiss();
                        PromocionII();
                    } else {
                        // Any value other than -1 lets Accept through. That covers -2 (nothing to
                        // choose from) as well as a real row.
                        if (piSeleccionado!=-1){
                            if (rb2.isChecked() && rb2.isEnabled()) {
                                pcOpci = "2";

                                if (oComboRefe != null) {
                                    // Obtengo la referencia seleccionada
                                    oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                    // Almaceno la referencia y el porcentaje.descuento
                                    if (oPromRefe != null) {
                                        pcPreERefe = oPromRefe.getcReferencia();
                                        pdPreEPorc = oPromRefe.getdExterna();
                                    } else {
                                        // No matching reference: both values go back to empty and
                                        // 0 instead of keeping the previous ones.
                                        pcPreERefe = "";
                                        pdPreEPorc = 0;
                                    }
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0;
                                }
                            }

                            if (rb3.isChecked() && rb3.isEnabled()) {
                                pcOpci = "3";
                                if (oComboRefe != null) {
                                    // Obtengo la referencia seleccionada
                                    oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                    // Almaceno la referencia y el porcentaje.descuento
                                    if (oPromRefe != null) {
                                        pcPreERefe = oPromRefe.getcReferencia();
                                        pdPreEPorc = oPromRefe.getdExterna();
                                    } else {
                                        pcPreERefe = "";
                                        pdPreEPorc = 0;
                                    }
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0;
                                }
                            }
                            if (rb4.isChecked() && rb4.isEnabled()) {
                                pcOpci = "4";
                                if (oComboRefe != null) {
                                    // Obtengo la referencia seleccionada
                                    oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                    // Almaceno la referencia y el porcentaje.descuento
                                    if (oPromRefe != null) {
                                        pcPreERefe = oPromRefe.getcReferencia();
                                        pdPreEPorc = oPromRefe.getdExterna();
                                    } else {
                                        pcPreERefe = "";
                                        pdPreEPorc = 0;
                                    }
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0;
                                }
                            }
                            dialogoOpcionProm.dismiss();
                            PromocionII();
                        } else  // No se ha seleccionado una promoción externa
                            DialogoAviso("AVISO", "Debe de seleccionar primero que promoci" +
                                    "\u00ef\u00bf\u00bdn externa se va a aplicar", "", false);
                    }
                }
            });
        } else {
            // The non-list layout uses its own btAceptar and the spinner's current position, so no
            // selection guard is needed here.
            Button btAceptar = dialogoOpcionProm.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pcOpci = "0";
                    if (rb1.isChecked() && rb1.isEnabled()) {
                        pcOpci = "1";
                        pcPreERefe = "";
                        pdPreEPorc = 0;
                    }
                    if (rb2.isChecked() && rb2.isEnabled()) {
                        pcOpci = "2";

                        if (oComboRefe != null) {
                            // Obtengo la referencia seleccionada
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            // Almaceno la referencia y el porcentaje.descuento
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0;
                        }
                    }

                    if (rb3.isChecked() && rb3.isEnabled()) {
                        pcOpci = "3";
                        if (oComboRefe != null) {
                            // Obtengo la referencia seleccionada
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            // Almaceno la referencia y el porcentaje.descuento
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0;
                        }
                    }
                    if (rb4.isChecked() && rb4.isEnabled()) {
                        pcOpci = "4";
                        if (oComboRefe != null) {
                            // Obtengo la referencia seleccionada
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            // Almaceno la referencia y el porcentaje.descuento
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0;
                        }
                    }
                    dialogoOpcionProm.dismiss();
                    PromocionII();
                }
            });
        }

        Button btnSalir = dialogoOpcionProm.findViewById(R.id.btSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving still calls PromocionII with "0", so the flow continues with no
                // promotion applied.
                pcOpci = "0"; // No hay promociones se procede con la siguiente accion
                dialogoOpcionProm.dismiss();
                PromocionII();
            }
        });

        dialogoOpcionProm.show();
        // Focus goes to the first enabled option after show(), in the order internal, external,
        // amount, percentage.
        if (rb1.isEnabled())
            rb1.requestFocus();
        else if (rb2.isEnabled())
            rb2.requestFocus();
        else if (rb3.isEnabled())
            rb3.requestFocus();
        else if (rb4.isEnabled())
            rb4.requestFocus();
    }

	public void AvisoReserva(String cTitu, String cMensaje,String cMensaje2, boolean lYesNo) {
	try {


		if (lYesNo) {
			// Its exception ends the nested Looper.loop() below once a button is pressed
			handler = new Handler() {
				@Override
				public void handleMessage(Message mensaje) {
					throw new RuntimeException();
				}
			};
		}
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());


			dialogReserva = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

		dialogReserva.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogReserva.setCancelable(false);
			dialogReserva.setContentView(R.layout.dialogo_comun);
			TextView tvTitu = (TextView) dialogReserva.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa = (TextView) dialogReserva.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2 = (TextView) dialogReserva.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);

			// Obtener referencias a los LinearLayouts
			LinearLayout lybtYN = (LinearLayout) dialogReserva.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep = (LinearLayout) dialogReserva.findViewById(R.id.lyBtAcep);



		tvMensa.setText(cMensaje);
		// Si/No show only when lYesNo is true, the same case in which handler is created.
		if (!lYesNo) {
			lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			} else {
			lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
		}


			final Button btnNo = (Button) dialogReserva.findViewById(R.id.btNo);
			btnNo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Only the title "Provisiones" records the answer in plSiProvision; any other
				// title records it in plSiReserva.
				if(cTitu.trim().equals("Provisiones")){
					plSiProvision = false;
				}else {
					plSiReserva = false;
				}
					// The message is only queued here; the loop throws after onClick returns, so
					// the dismiss below still runs first.
					handler.sendMessage(handler.obtainMessage());
					dialogReserva.dismiss();
			}
		});
			final Button btnSi = (Button) dialogReserva.findViewById(R.id.btSi);
			btnSi.setOnClickListener(new View.OnClickListener(){
			@Override
				public void onClick(View v) {

					if (cTitu.trim().equals("Provisiones")) {
						plSiProvision = true;
					} else {
						plSiReserva = true;
					}


					handler.sendMessage(handler.obtainMessage());
					dialogReserva.dismiss();

			}
		});
			final Button btnAceptar = (Button) dialogReserva.findViewById(R.id.btAceptar);
			// Aceptar sends no message, because without lYesNo no nested loop is waiting.
			btnAceptar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
					dialogReserva.dismiss();
					PonerFoco();

			}
		});
			//Bloque que anula el boton back
			btnNo.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {


				return true;

			}
		});
			btnSi.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {


				return true;

			}
		});


			dialogReserva.show();
		if (lYesNo) {
			try {
				// Runs a nested message loop on this thread so the caller blocks until Si or No is
				// pressed; it must run on a thread that already has a Looper.
				Looper.loop();
			} catch (RuntimeException e2) {
					plYabtnTrz = false;
					dialogReserva.dismiss();
			}
		}
	} catch (Exception e) {
		plYabtnTrz = false;
			dialogReserva.dismiss();
	}
}


	public boolean AvisoProvision(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
		try {

			if (lYesNo) {
				handler = new Handler() {
					@Override
					public void handleMessage(Message mensaje) {
						throw new RuntimeException();
					}
				};
			}
			AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());

			dialogo1.setTitle(cTitu);
			dialogo1.setMessage(cMensaje + "\n"+cMensaje2);

			dialogo1.setCancelable(false);
			dialogo1.setPositiveButton("SI",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogo1,
											int id) {
							plSiProvision =true;

							handler.sendMessage(handler.obtainMessage());
						}
					});

			dialogo1.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogo1,
											int id) {
							plSiProvision =false;
							handler.sendMessage(handler.obtainMessage());
						}
					});

			AlertDialog alertDialog = dialogo1.create();

			alertDialog.show();
			try {

				// Blocks until SI or NO queues the message that ends the loop.
				Looper.loop();
			} catch (RuntimeException e2) {


			}
		} catch (Exception e) {

			plYabtnTrz = false;


		}
			// True only when SI was the last answer recorded; if the loop ended before a button
			// set it, the value left by an earlier call is returned.
			return plSiProvision;	}

    // Valida los campos de la linea; devuelve "0" si todo es correcto o el codigo del error encontrado
    private String CampoMal() {
        boolean lNegativa;
        String str, ret;

        lNegativa = false;
        ret = "0";
        int iUnd = 0;
        float ldCan = 0;
        float ldPrec = 0;
        float ldDto = 0;
        try {
            // Almacen
            if (!MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                ret = "4";
            }
            // BASE
            if (!MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                ret = "5";
            }
            // LOGICO
            if (!MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                ret = "6";
            }
            // COMPLEMENTO
            if (!MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                ret = "7";
            }
            // UNIDADES
            if (this.plPeso) {
                if (!MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                    ret = "3";
                }
            } else {
                if (!MdShared.isNumerico(etUnd.getText().toString().trim(),
                                         this.piDeciCan)) {
                    ret = "3";
                }
            }
            // CANTIDAD
            if (!MdShared.isNumerico(etCan.getText().toString().trim(),
                                     this.piDeciCan)) {
                ret = "9";
            }
            // PRECIO
            if (!MdShared.isNumerico(etPrec.getText().toString().trim(),
                                     this.piDeciPre)) {
                ret = "10";
            }
            // DTO
            if (!MdShared.isNumerico(etDto.getText().toString().trim(),
                                     this.piDeciDto)) {
                ret = "11";
            }
            // ---Tolerancia peso
            if (ret.equals("0")) {
                if (this.plPeso) {
                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                        if (MdShared.isNumerico(etUnd.getText().toString()
                                                         .trim(),
                                                this.piDeciCan)) {
                            iUnd = this.StringToInteger(etUnd.getText()
                                                             .toString()
                                                             .trim());
                        }
                        // A unit-counted weight article whose units are zero or not numeric gives
                        // "13U" when position 41 of cVar2 is "1". In an order this always applies;
                        // in other documents only if the article has an approximate weight.
                        if (iUnd == 0) {
                            if (oGeneral.getcVar2().substring(41, 42).equals("1")) {
                                if (this.pcDocDoc.trim().equals("Pedido")) {
                                    ret = "13U";
                                } else {
                                    if (oArticulo.getPesAprox() != 0) {
                                        ret = "13U";
                                    }
                                }
                            }
                        }
                    }
                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                        if (oArticulo.getTol() != 0) {
                            float ldPeso = fxDiCan();
                            if (oArticulo.getPesAprox() != 0) {
                                // Example: 3 units with approximate weight 2.5 and tolerance 10
                                // give 7.5 nominal and 0.75 margin, so weights from 6.75 to 8.25
                                // are accepted. Zero units, zero weight, zero approximate weight
                                // or zero tolerance skip the check.
                                if (iUnd != 0) {
                                    if (ldPeso != 0) {
                                        float ldPesoPrin =
                                            iUnd * oArticulo.getPesAprox();
                                        float ldPesoTotMax =
                                            ldPesoPrin + MdShared.Redondea((oArticulo.getTol() * ldPesoPrin) / 100,
                                                                           2);
                                        float ldPesoTotMin =
                                            ldPesoPrin - MdShared.Redondea((oArticulo.getTol() * ldPesoPrin) / 100,
                                                                           2);
                                        if (ldPeso > ldPesoTotMax ||
                                            ldPeso < ldPesoTotMin) {
                                            AvisoYN("Cantidad fuera de tolerancia" + ".Max." + fFormataVer(ldPesoTotMax,
                                                                                                           2),
                                                    "(Min." + fFormataVer(ldPesoTotMin,
                                                                          2) + ")         \u00ef\u00bf\u00bdDesea continuar?",
                                                    getActivity());
                                            // The answer is read from plResul right after AvisoYN
                                            // returns. Yes keeps "0", no gives "13".
                                            if (this.plResul) {
                                                ret = "0";
                                            } else {
                                                ret = "13";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (ret.equals("0")) {
                if (this.plPeso) {
                    ldCan = fxDiCan();
                    if (ldCan < -999999.99 || ldCan > 999999.99) {
                        ret = "9";
                    }
                    // Weight articles take the quantity from fxDiCan rather than the field, and
                    // zero is allowed only in orders. Other articles never accept zero.
                    if (ldCan == 0 && !pcDocDoc.trim().equals("Pedido")) {
                        ret = "9A";
                    }
                } else {
                    if (MdShared.isNumerico(etCan.getText().toString().trim(),
                                            this.piDeciCan)) {
                        ldCan = StringTofloat(etCan.getText()
                                                   .toString()
                                                   .trim());
                        if (ldCan < -999999.99 || ldCan > 999999.99) {
                            ret = "9";
                        }
                        if (ldCan == 0) {
                            ret = "9A";
                        }
                        // With plPedImp the quantity may not exceed pdCanMAX. Exceeding it gives
                        // "9C" if the line had no earlier quantity and "9B" otherwise.
                        if (this.plPedImp) {
                            if (ldCan > this.pdCanMAX) {
                                if (this.pdCanAntes == 0) {
                                    ret = "9C";
                                } else {
                                    ret = "9B";
                                }
                            }
                        }
                    } else {
                        ret = "9";
                    }
                }
            }
            // This is not gated on ret, so an invalid or negative price replaces any earlier
            // quantity error with "10".
            if (MdShared.isNumerico(etPrec.getText().toString().trim(),
                                    this.piDeciPre)) {
                ldPrec = StringTofloat(etPrec.getText().toString());
                if (ldPrec < 0 || ldPrec > 999999.99) {
                    ret = "10";
                }
            } else {
                ret = "10";
            }
            // Precio cero no permitido si hay tarifa y no se aplica coeficiente, oferta, precio, promocion ni provision
            if (ret.equals("0")) {
                // A zero price is refused only when every exemption is absent. That means boxes
                // unchecked or hidden, no provision, no promotion, a non-zero tariff and a price
                // button not showing "Fianza".
                if ((!this.chkCoe.isChecked() || this.chkCoe.getVisibility() == View.GONE) &&
                    (!this.chkOfe.isChecked() || this.chkOfe.getVisibility() == View.GONE) &&
                    (!this.chkPre.isChecked() || this.chkPre.getVisibility() == View.GONE) &&
                    !this.plSiProvision && this.piProm == 0 && ldPrec == 0 &&
                    BuscaTarifa() != 0 && !this.btnPrecio.getText().equals("Fianza")) {
                    ret = "10A";
                }
            }
            // Precio superior a tarifa en devoluciones
            if (ret.equals("0")) {
                // Return lines (D with quantity zero or more, V with a negative quantity) may not
                // exceed the tariff rounded to piDeciPre decimals when pcUsuVAR position 32 is
                // "1". The check is skipped when the tariff is per box or the licence is CO5.
                if ((this.pcTipoDocu.trim().equals("D") && ldCan >= 0) ||
                    (this.pcTipoDocu.trim().equals("V") && ldCan < 0)) {
                    if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                        if (this.pcTarSegunCaja.equals("0")) {
                            if (ldPrec > MdShared.Redondea(BuscaTarifa(),
                                                           this.piDeciPre) &&
                                !FrmStart.cshLicencia.equals("CO5")) {
                                ret = "10B";
                            }
                        }
                    }
                }
            }
            // Descuento
            if (ret.equals("0")) {
                if (MdShared.isNumerico(etDto.getText()
                                             .toString()
                                             .trim(),
                                        this.piDeciDto)) {
                    ldDto = StringTofloat(etDto.getText().toString());
                    // Percentage labels limit the discount to -100..100; any other label allows
                    // -9999.99..9999.99.
                    if (this.btnDto.getText().equals("Dto(%)") ||
                        this.btnDto.getText().equals("Prom.%")) {
                        if (ldDto < -100 || ldDto > 100) {
                            ret = "11";
                        }
                    } else {
                        if (ldDto < -9999.99 || ldDto > 9999.99) {
                            ret = "11";
                        }
                    }
                }
            }
            // Comprobamos dto descuento sobre precio
            if (ret.equals("0")) {
                if (this.btnDto.getText().equals("Dto(I)")) {
                    if (ldDto > ldPrec) {
                        this.Aviso("Descuento mayor que precio");
                        ret = "11";
                    }
                }
            }

            if (ret.equals("0")) {
                if (this.oArtiDat != null) {
                    if (this.oArtiDat.getdPreC() != 0) {
                        float ldPreCalculado = ldPrec;
                        if (this.btnDto.getText().equals("Dto(%)") ||
                            this.btnDto.getText().equals("Prom.%")) {
                            // Net price after the line discount. A percentage of 15 on 10.00 gives
                            // 10.00 - 1.50 = 8.50, and an amount of 1.50 under Dto(I) also gives
                            // 8.50. Any other label leaves the typed price.
                            ldPreCalculado =
                                    MdShared.bResta(ldPrec, MdShared.bMultiplica(ldPrec,
                                                                                 MdShared.bDivision(ldDto,
                                                                                                    100)));
                        } else {
                            if (this.btnDto.getText().equals("Dto(I)")) {
                                ldPreCalculado =
                                        MdShared.bResta(ldPrec, ldDto);
                            }
                        }
                        // When DtoMenVta is "1" and the header has a discount, the net price is
                        // raised by that percentage before the comparison. For example, 8.50 with
                        // 5 gives 8.925, which rounds to 8.93 with two price decimals.
                        if (oGeneral.getDtoMenVta().trim().equals("1") &&
                            oPedidosCab.getDtoQto() != 0) {
                            ldPreCalculado =
                                    MdShared.bSuma(ldPreCalculado, MdShared.bMultiplica(ldPreCalculado,
                                                                                        MdShared.bDivision(oPedidosCab.getDtoQto(),
                                                                                                           100)));
                        }
                        ldPreCalculado =
                                MdShared.Redondea(ldPreCalculado, this.piDeciPre);
                        // Below the minimum price, position 28 of cVar2 decides: "3" gives "10C",
                        // "2" gives "10D", and any other value passes. Checked and visible
                        // coefficient, offer or price boxes exempt the line, as do promotions,
                        // provisions and reservations. A hidden box counts as unchecked.
                        if (ldPreCalculado < this.oArtiDat.getdPreC()) {
                            if (!this.chkCoe.isChecked() ||
                                this.chkCoe.getVisibility() == View.GONE) {
                                if (!this.chkOfe.isChecked() ||
                                    this.chkOfe.getVisibility() ==
                                    View.GONE) {
                                    if (!this.chkPre.isChecked() ||
                                        this.chkPre.getVisibility() ==
                                        View.GONE) {
                                        if (this.piProm == 0 &&
                                            !this.plSiProvision &&
                                            !this.plSiReserva) {
                                            // Comprobamos si el precio final
                                            // sera mayor, menor o libre
                                            if (oGeneral.getcVar2()
                                                        .substring(28,
                                                                   29)
                                                        .equals("3")) {
                                                ret = "10C";
                                            }
                                            if (oGeneral.getcVar2()
                                                        .substring(28,
                                                                   29)
                                                        .equals("2")) {
                                                ret = "10D";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Only reached when the article has a minimum price. The comparisons below
                        // are textual: the price field must read exactly as fFormataVer writes the
                        // reference value with piDeciPre decimals, so an equal price typed with
                        // other decimals still gives "10C". The block is skipped for return lines
                        // when pcUsuVAR position 32 is "1", while the promotions button reads "(X)
                        // Promociones", or when pcGesCAM position 1 is "1".
                        if (!(((StringTofloat(this.etCan.getText()
                                                       .toString()) < 0 &&
                                this.pcTipoDocu.trim().equals("V")) ||
                               (StringTofloat(this.etCan.getText()
                                                      .toString()) > 0 &&
                                this.pcTipoDocu.trim().equals("D"))) &&
                              pcUsuVAR.substring(32, 33).trim().equals("1")) &&
                            !this.btnProm.getText()
                                    .toString()
                                    .equalsIgnoreCase("(X) Promociones") &&
                            !pcGesCAM.substring(1, 2).trim().equals("1")) {
                            // Comprobamos si el precio final
                            // sera mayor, menor o libre
                            if (!this.pcOfCla.equalsIgnoreCase("")) {
                                // Offer types 1 and 6 never force the price. Any other type with
                                // application 1 requires the tariff price.
                                if (this.piOfTip != 1 && this.piOfTip != 6) {
                                    if (this.piOfApl == 1) {
                                        if (!this.etPrec.getText()
                                                        .toString()
                                                        .equalsIgnoreCase(fFormataVer(this.BuscaTarifa(),
                                                                                      this.piDeciPre))) {
                                            ret = "10C";
                                        }
                                    }
                                }
                            }
                            if (!this.pcCECla.equalsIgnoreCase("")) {
                                // Coefficient types 3 and 4 force the price only with application
                                // 1: type 3 against pdCEVal, type 4 against pdCoePreRES. Any other
                                // type always requires pdCoePreRES, whatever the application.
                                if (this.piCETip == 3 ||
                                    this.piCETip == 4) {
                                    if (this.piCEApl == 1) {
                                        if (this.piCETip == 3) {
                                            if (!this.etPrec.getText()
                                                            .toString()
                                                            .equalsIgnoreCase(fFormataVer(pdCEVal,
                                                                                          this.piDeciPre))) {
                                                ret = "10C";
                                            }
                                        } else {
                                            if (!this.etPrec.getText()
                                                            .toString()
                                                            .equalsIgnoreCase(fFormataVer(pdCoePreRES,
                                                                                          this.piDeciPre))) {
                                                ret = "10C";
                                            }
                                        }
                                    }
                                } else {
                                    if (!this.etPrec.getText()
                                                    .toString()
                                                    .equalsIgnoreCase(fFormataVer(this.pdCoePreRES,
                                                                                  this.piDeciPre))) {
                                        ret = "10C";
                                    }
                                }
                            }
                            // With neither a coefficient nor an offer, a line without a provision
                            // must show the tariff price. This does not apply when the tariff is
                            // taken per box, that is when pcTarSegunCaja is not "0".
                            if (this.pcCECla.equalsIgnoreCase("") &&
                                this.pcOfCla.equalsIgnoreCase("")) {
                                if (!this.plSiProvision) {
                                    if (!this.etPrec.getText()
                                                    .toString()
                                                    .equalsIgnoreCase(fFormataVer(BuscaTarifa(),
                                                                                  this.piDeciPre)) &&
                                        this.pcTarSegunCaja.equals("0")) {
                                        ret = "10C";
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Comprobamos si ademas hay que meter promocion en el campo o
            // si uno de los campos no esta relleno
            if (ret.trim().equals("0")) {
                // Promotion 2 needs a quantity, and promotions 3 and 4 need a discount.
                if (this.piProm != 0) {
                    // habia promocion, ahora no hay cantidad.
                    if (piProm == 2 && ldCan == 0) {
                        ret = "30";
                    }
                    if (piProm == 3 && ldDto == 0) {
                        ret = "31";
                    }
                    // habia promocion, ahora no hay dto
                    if (piProm == 4 && ldDto == 0) {
                        ret = "32";
                    }
                }
            }
            String cVarios = oArticulo.getcVarios();
            // A blank cVarios becomes a string whose first flag is "1". Stock and lot checks
            // therefore stay on, and the substring(0, 1) calls below have a character to read.
            if (cVarios.trim().equals("")) {
                cVarios = "10000000000000000000";
            }
            // Control de existencias
            if ((ret.equals("0") ||
                 this.pcUsuExiControl.substring(0, 1).trim().equals("3")) &&
                cVarios.substring(0, 1).trim().equals("1") &&
                (!this.pcDocDoc.trim().equals("Pedido") &&
                 oPedidosCab.getTipoDoc().trim().equals("V")) &&
                ldCan > 0) {
                // This block also runs with an earlier error when the first character of
                // pcUsuExiControl is "3", so "12" can replace that error. It applies only to sales
                // documents that are not orders, positive quantities and articles whose cVarios
                // starts with "1".
                float ldExi;
                // When position 17 of the Fun flags is "1", stock comes from the route sheet;
                // otherwise it comes from the article's own stock.
                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                    ldExi =
                            gestorALBCIRLIN.ExiHojaRuta(this.plYaGrabada,
                                                        oPedidosCab.getDocDoc(),
                                                        oPedidosCab.getTipoDoc(),
                                                        this.pcShPedido,
                                                        this.pcHoja,
                                                        oArticulo.getCodigo(),
                                                        oArticulo.getPrese());
                } else {
                    ldExi =
                            this.ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese());
                }
                float ldExiTotal = ldExi;
                // A saved line's earlier quantity was already taken from stock, so it is added
                // back. Stock 2, earlier 5 and new 6 give 7 - 6 = 1, which passes.
                if (this.plYaGrabada) {
                    ldExiTotal += this.pdCanAntes;
                }
                if (ldExiTotal - ldCan < 0) {
                    // The shortage is exempt only when the line is a container, a deposit and the
                    // licence is HIE, all at once.
                    if (!this.plEnvase || !this.plDeposito ||
                        !this.pcShLicencia.trim().equals("HIE")) {
                        // Mode "3" blocks with "12". Mode "2" asks and blocks only if the user
                        // declines. Any other mode lets the shortage through.
                        if (this.pcUsuExiControl.substring(0, 1)
                                                .trim()
                                                .equals("3")) {
                            ret = "12";
                        } else if (this.pcUsuExiControl.substring(0, 1)
                                                       .trim()
                                                       .equals("2")) {
                            this.DialogoAviso("Control Existencias",
                                              "Existencias insuficientes",
                                              "\u00ef\u00bf\u00bdDesea continuar?", true);
                            if (!this.plResul) {
                                ret = "12";
                            }
                        }
                    }
                }
            }
            // Si el documento es no facturables y la cantidad es
            // negativa(E)
            if (ret.equals("0") &&
                (this.pcTipoDocu.trim().equals("D") && ldCan < 0)) {
                // D documents never accept a negative quantity.
                ret = "14";
            }
            // Si el tipo de registro es distinto de factura,
            // cantidad
            // negativa no es posible
            if (ret.equals("0") && (ldCan < 0 &&
                                    (!this.pcTipoDocu.trim().equals("D") &&
                                     !this.pcUsuFUN.substring(1,
                                                              2).equals("1")))) {
                // Outside D, a negative quantity needs pcUsuFUN position 1 to be "1"; otherwise it
                // gives "15".
                ret = "15";
            }
            // A return line is a negative quantity outside D or a positive quantity in D.
            // lNegativa also stops the automatic lot step further on. When pcUsuVAR position 0 and
            // pcNoVendido are both "1", such lines give "16".
            if (ret.equals("0")) {
                if ((ldCan < 0 && !this.pcTipoDocu.trim().equals("D")) ||
                    (ldCan > 0 && this.pcTipoDocu.trim().equals("D"))) {
                    lNegativa = true;
                    if (pcUsuVAR.substring(0, 1).trim().equals("1")) {
                        if (pcNoVendido.trim().equals("1")) {
                            ret = "16";
                        }
                    }
                }
            }
            // Comprobamos si la cantidad que hemos introducido es
            // menor de la cantidad min de venta
            if (ret.equals("0")) {
                // Positive sale quantities below the article minimum give "17". This is waived
                // when the agent's PriDoc is "0", PED and FAC both start with "1" and the document
                // is not an order.
                if (oArticulo.getMinVta() != 0) {
                    if (this.pcTipoDocu.trim().equals("V") && ldCan > 0) {
                        if (ldCan < oArticulo.getMinVta()) {
                            if (!(oAgente.getPriDoc().equals("0") &&
                                  oAgente.getPED()
                                              .substring(0, 1)
                                              .equals("1") &&
                                  oAgente.getFAC()
                                              .substring(0, 1)
                                              .equals("1") &&
                                  !this.pcDocDoc.trim()
                                                 .equals("Pedido"))) {
                                ret = "17";
                            }
                        }
                    }
                }
            }
            float dCanProvision;
            // This runs whatever ret holds, so "17P" can replace an earlier error. Field 7 of the
            // tab-separated provision string is the quantity available. Fewer fields throw, and
            // the catch then ends validation. When modifying, the stored line quantity is added
            // back and also replaces ldCan for every later check.
            if (this.plSiProvision && !this.pcProvision.trim().equals("")) {
                // Comprobamos cantidad de linea
                dCanProvision =
                        this.StringTofloat(this.pcProvision.split("\t")[6].trim());
                if (this.pcModi.trim().equals("1")) {
                    ldCan = oPedidosLin.getCan();
                    dCanProvision += ldCan; // sumo la que habia antes
                    // en linea
                }
                float dCanP = this.fxDiCan();
                if (dCanP > dCanProvision) {
                    ret = "17P";
                }
            }
            // En un pedido no pueden mezclarse lineas con provision y lineas sin provision
            Integer iExcN, iExcP;
            if (ret.trim().equals("0")) {
                if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    // The year is padded to four digits. The number uses %f with any comma turned
                    // into a dot, so the SQL literal parses under locales with decimal commas.
                    iExcN = ExecuteScalar("SELECT fcProvision FROM PedidosLin WHERE PedidosLin.fcPed = '" +
                                          this.pcShPedido +
                                          "' AND PedidosLin.fiEje = " +
                                          String.format(Locale.getDefault(),
                                                        "%04d",
                                                        this.piShEjercicio) +
                                          "  AND PedidosLin.fcSer = '" +
                                          this.pcShSerie +
                                          "' AND PedidosLin.fiCen = " +
                                          String.format(Locale.getDefault(),
                                                        "%d",
                                                        this.piShCentro) +
                                          "  AND PedidosLin.fiTer = " +
                                          this.StringToInteger(this.pcShEmisor) +
                                          "  AND PedidosLin.fdNum = " +
                                          String.format(Locale.getDefault(),
                                                        "%f",
                                                        this.pdShNumero).replace(",",
                                                                                 ".") +
                                          "  AND PedidosLin.fcProvision = ''" +
                                          " ORDER BY PedidosLin.fiLinea ");
                    iExcP = ExecuteScalar("SELECT fcProvision FROM PedidosLin WHERE PedidosLin.fcPed = '" +
                                          this.pcShPedido +
                                          "' AND PedidosLin.fiEje = " +
                                          String.format(Locale.getDefault(),
                                                        "%04d",
                                                        this.piShEjercicio) +
                                          "  AND PedidosLin.fcSer = '" +
                                          this.pcShSerie +
                                          "' AND PedidosLin.fiCen = " +
                                          String.format(Locale.getDefault(),
                                                        "%d",
                                                        this.piShCentro) +
                                          "  AND PedidosLin.fiTer = " +
                                          this.StringToInteger(this.pcShEmisor) +
                                          "  AND PedidosLin.fdNum = " +
                                          String.format(Locale.getDefault(),
                                                        "%f",
                                                        this.pdShNumero).replace(",",
                                                                                 ".") +
                                          "  AND PedidosLin.fcProvision != ''" +
                                          " ORDER BY PedidosLin.fiLinea ");
                    // The two results are treated as counts. A new line is counted on its own
                    // side, so adding a provision line to an order with only plain lines, or the
                    // reverse, gives "17PQ".
                    if (this.pcModi.trim().equals("0")) {
                        if (this.pcProvision.trim().equals("")) {
                            iExcN++;
                        } else {
                            iExcP++;
                        }
                    }
                    if (iExcN != 0 && iExcP != 0) {
                        ret = "17PQ";
                    }
                }
            }
            // Trazabilidad
            if (ret.equals("0")) {
                // When pcTipoTRZ is "0", lot handling is off; otherwise only articles with Trz "1"
                // are checked.
                if (!this.pcTipoTRZ.trim().equals("0")) {
                    if (oArticulo.getTrz().trim().equals("1")) {
                        // With pcUsuVAR position 1 set to "1", TRZ type "1" and a line that is not
                        // a return, gestorONE.Acerado() is called and no lot is validated.
                        if (pcUsuVAR.substring(1, 2)
                                        .trim()
                                        .equals("1") &&
                            this.pcTipoTRZ.trim().equals("1") && !lNegativa) {
                            gestorONE.Acerado();
                        } else {
                            // An empty lot on a new line calls gestorONE.Acerado(), except under
                            // licences CHM and DIA. When modifying, ret is left as it is.
                            if (etLote.getText().toString().trim().equals("")) {
                                // No se ha podido leer el lote
                                if (!this.pcModi.trim().equals("1")) {
                                    if (!pcShLicencia.trim().equals("CHM") &&
                                        !pcShLicencia.trim().equals("DIA")) {
                                        gestorONE.Acerado();
                                    }
                                } else {
                                    oPedidosLin.getCan();
                                }
                            } else {
                                // Ya se ha introducido un lote y se
                                // ha leido o lo habiamos traido
                                String cObliTRZ = oGeneral.getTrzObli();
                                Reabre();
                                // The mandatory-lot setting starts from General. If ArtiTRZ has
                                // rows for this code and presentation, column 3 of the last row
                                // replaces it.
                                String cQuery =
                                    "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ?" +
                                    " AND fiArtTRZPres = " +
                                    oArticulo.getPrese();
                                Cursor rdr = db.rawQuery(cQuery,
                                                         new String[] {String.valueOf(oArticulo.getCodigo())});
                                if (rdr.moveToFirst()) {
                                    do {
                                        cObliTRZ = rdr.getString(3);
                                    } while (rdr.moveToNext());
                                }
                                rdr.close();
                                // TesteaTRZ's result replaces ret outright. Only a "0" from it
                                // lets the earlier-lot and lot-stock checks run.
                                ret = this.TesteaTRZ(ldCan, iUnd,
                                                     cObliTRZ);
                                if (ret.equals("0") &&
                                    this.pcLoteAnt.trim().equals("1")) {
                                    if (cVarios.substring(0,
                                                          1).trim().equals("1")) {
                                        if (cVarios.substring(0,
                                                              1).trim().equals("1")) {
                                            String cLoteAnt =
                                                ComprobarLoteAnterior(oArticulo.getCodigo(),
                                                                      this.piPress,
                                                                      etLote.getText()
                                                                            .toString(),
                                                                      ldCan);
                                            // A non-empty message about an earlier lot asks the
                                            // user. Declining calls gestorONE.Acerado() and gives
                                            // "24".
                                            if (!cLoteAnt.trim().equals("")) {
                                                this.DialogoAviso("Control Existencias",
                                                                  cLoteAnt, "\u00ef\u00bf\u00bdDesea continuar?",
                                                                  true);
                                                if (!this.plResul) {
                                                    gestorONE.Acerado();
                                                    ret = "24";
                                                } else {
                                                    ret = "0";
                                                }
                                            }
                                        }
                                    }
                                }
                                // Control de existencias del lote
                                if (ret.equals("0") &&
                                    !this.pcUsuVAR.substring(27,
                                                             28).trim().equals("1")) {
                                    // Lot stock is checked only on sales when position 27 of
                                    // pcUsuVAR is neither "1" nor "0". ExistenciasTRZ's answer
                                    // becomes the result.
                                    if (!pcUsuVAR.substring(27, 28).trim().equals("0") &&
                                        oPedidosCab.getTipoDoc().trim().equals("V")) {
                                        if (cVarios.substring(0,
                                                              1).trim().equals("1")) {
                                            str =
                                                    this.ExistenciasTRZ(ret,
                                                                        oArticulo.getCodigo(),
                                                                        oArticulo.getPrese(),
                                                                        etLote.getText()
                                                                              .toString(),
                                                                        ldCan);
                                            ret = str;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception resets plYabtnTrz and shows its message. That includes a substring on
            // a flag string too short for its position. ret is then returned as it stood when the
            // exception was thrown.
            this.plYabtnTrz = false;
            Toast.makeText(getActivity(), ex.getMessage(),
                           Toast.LENGTH_LONG).show();
            return ret;
        }
        return ret;
    }

    /**
     * Returns "0" when the collected trace lines are valid, else an error code; a later failing
     * check overwrites an earlier one, so the last failure found wins. Any exception, including a
     * cObliTRZ shorter than five characters, gives "21".
     */
    private String TesteaTRZ(float dCanTOT, int iUndTOT, String cObliTRZ){
        String cRes = "0";
        float   dCAN=0;
        float   dCanSUM=0;
        int     iUND=0;
        int     iUndSUM=0;
        Cursor rdr;
        Locale dfLocal = Locale.getDefault();
        int iLinRecogidas=0;

        Reabre();
        try{
            // With no trace lines yet, a lot typed and no modification in progress, one line
            // carrying the whole quantity is created so the totals below match.
            if (gestorONE.Vacio()) {
                if (etLote.getText().toString().trim().equals("")) {
                } else if (pcModi.trim().equals("1")) {
                } else {
                    int iUltimoID = gestorONE.siguienteID();
                    // The amount is formatted in the default locale and any comma becomes a dot so
                    // the SQL literal parses, e.g. 2,500000 becomes 2.500000. The presentation is
                    // padded to three digits, 7 becoming 007.
                    String InserLinea = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) " +
                            "VALUES (" + String.format(dfLocal, "%d", iUltimoID) + ",?," +
                            String.format(dfLocal, "%03d", oArticulo.getPrese()) + "," +
                            "'',?,'','','','','','',"+
                            String.format(dfLocal, "%f", dCanTOT).replace(",", ".") + "," +
                            String.format(dfLocal, "%d", iUndTOT) + "," +
                            String.format(dfLocal, "%d", 0) + ",'U'" +
                            ")";
                    db.execSQL(InserLinea, new Object[]{
                            oArticulo.getCodigo(),
                            MdShared.LoteBD(etLote.getText().toString(),20)});
                    oTmpONE = gestorONE.leeInd(iUltimoID);
                }
            }
           rdr = db.rawQuery("SELECT * FROM TmpONE",null );
            if ( rdr.moveToFirst() ) {
                do {
                    iLinRecogidas++;
                    dCAN = rdr.getFloat(11);
                    iUND = rdr.getInt(12);
                    dCanSUM = dCanSUM+ dCAN;
                    iUndSUM = iUndSUM+ iUND;
                    // Each of the first five flags of cObliTRZ makes one of columns 4 to 8
                    // mandatory, giving codes 25 to 29 in that order. The column positions assume
                    // the table's column order.
                    if (cObliTRZ.substring(0,1).trim().equals("1") && rdr.getString(4).trim().equals("")) {
                        cRes="25";
                    }
                    if (cObliTRZ.substring(1,2).trim().equals("1") && rdr.getString(5).trim().equals("")) {
                        cRes="26";
                    }
                    if (cObliTRZ.substring(2,3).trim().equals("1") && rdr.getString(6).trim().equals("")) {
                        cRes="27";
                    }
                    if (cObliTRZ.substring(3,4).trim().equals("1") && rdr.getString(7).trim().equals("")) {
                        cRes="28";
                    }
                    if (cObliTRZ.substring(4,5).trim().equals("1") && rdr.getString(8).trim().equals("")) {
                        cRes="29";
                    }
                    // The lock check applies only to documents of type "V" with a positive total
                    // quantity.
                    if (oPedidosCab.getTipoDoc().trim().equals("V") && dCanTOT > 0) {
                        if ( Bloqueado(rdr.getString(1), rdr.getInt(2), rdr.getString(4))) {
                            cRes="22";
                        }
                   }

                } while(rdr.moveToNext());
            }
            rdr.close();

            if (cRes.trim().equals("0")) {
                // A single collected line that disagrees with the total is rewritten with the
                // total quantity and units, so it does not raise "21".
                if ( iLinRecogidas == 1 && dCanTOT != dCanSUM){
                    // regrabo el ONE para que coincida con el total
                    oTmpONE = gestorONE.leeInd(1);
                    if (oTmpONE!= null) {
                        gestorONE.RegrabaCAN(1,dCanTOT);
                        gestorONE.RegrabaUND(1,iUndTOT);
                        oTmpONE = gestorONE.leeInd(1);
                        dCanSUM = dCanTOT;
                    }
                }
                // The sums are compared rounded to piDeciCan decimals, and "21" is set only when
                // no other error was found.
                if (MdShared.Redondea(dCanTOT, piDeciCan) != MdShared.Redondea(dCanSUM, piDeciCan)) {
                    cRes="21";
                }
            }
            return cRes;
        } catch (Exception ex) {
            // Clears the trace flag so the trace step runs again next time.
            plYabtnTrz = false;
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return "21";
        }
    }

    private void EmulaENTER(){

        // Focus 3 to 6 recompute quantity, rate and line amount only when the field text differs
        // from its stored value. The rate is recalculated only when pcTarSegunCaja is not "0".
        if (piFoco==3){
            plModCan = true;
            if (etAlm.getText().toString().equals(pcYaAlm)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
                if (!pcTarSegunCaja.equals("0")) {
                    CalcTarifa();
                }
                fxImpLin();
            }
        }

        if (piFoco==4){
            plModCan = true;
            if (etBas.getText().toString().equals(pcYaBas)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
                if (!pcTarSegunCaja.equals("0")) {
                    CalcTarifa();
                }
                fxImpLin();
            }
        }


        if (piFoco==5){
            plModCan = true;
            if (etLog.getText().toString().equals(pcYaLog)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
                if (!pcTarSegunCaja.equals("0")) {
                    CalcTarifa();
                }
                fxImpLin();
            }
        }

        if (piFoco==6){
            plModCan = true;
            if (etCom.getText().toString().equals(pcYaCom)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
                if (!pcTarSegunCaja.equals("0")) {
                    CalcTarifa();
                }
                fxImpLin();
            }
        }

        // Units go through the same path as a real ENTER, flagged as already left so the leave
        // handler does not repeat it.
        if (piFoco==7){
            // hago como si fuera un ENTER
            plModCan = true;
            plEntryCan = false;
            plYaLEAVEUnd = true;
            if (etUnd.getText().toString().equals(pcYaUnd)) {
                plModCan = false;
            }
            if (plModCan) {
                PulsaENTERUnd();
            }
        }

        if (piFoco==10){
            PulsaENTERPre();
        }

        if (piFoco==11){
            plModDto = true;
            TestDto();
        }

    }

    // Valida la linea: avisa del error que devuelve CampoMal y, si no lo hay, continua con la linea
    private void ValidaLinea() {
        String cError;

        // All three branches run the same recalculation, error messages and final checks. Only the
        // case with a forced tariff and VariasTarifas true adds the automatic price click first. A
        // change to the checks in one branch has to be repeated in the other two.
        if (plForzarTarifa) {
            if (VariasTarifas()) {
                // The automatic press of the price button needs all of these: plYaPulsado still
                // true, a negative quantity on document type "V" or a positive one on type "D",
                // and a "1" at index 32 of pcUsuVAR. The && inside the parentheses binds before
                // the ||, so each sign test pairs with its own document type. pcUsuVAR must hold
                // at least 33 characters or substring throws.
                if (plYaPulsado
                        && (StringTofloat(etCan.getText().toString()) < 0 && pcTipoDocu.trim().equals("V")
                        || StringTofloat(etCan.getText().toString()) > 0 && pcTipoDocu.trim().equals("D"))
                        && pcUsuVAR.substring(32, 33).trim().equals("1")) {
                    // The flag is cleared before performClick, so any later call, including one
                    // made while the click is handled, takes the validation branch instead of
                    // clicking again. Nothing in this method sets it back to true. When this path
                    // is taken, no validation runs in this call.
                    plYaPulsado = false;
                    btnPrecio.performClick();
                } else {
                    // Only a handle that exists and is closed is reopened; a null db is left as it
                    // is.
                    if (!(db == null) && !db.isOpen()) { // Se ha cerrado, la reabrimos
                        AbrirBD();
                    }

                    // Algun campo ha cambiado desde el ultimo intro
                    if (!etAlm.getText().toString().equals(pcYaAlm) || !etBas.getText().toString().equals(pcYaBas)
                            || !etLog.getText().toString().equals(pcYaLog) || !etUnd.getText().toString().equals(pcYaUnd)
                            || !etCan.getText().toString().equals(pcYaCan)) {
                        // piFoco 7 goes through PulsaENTERUnd, and 8 or plNuevaCan goes through
                        // PulsaENTERCan. Each of these runs before fxCan(false). Any other focus
                        // calls fxCan(true) alone.
                        if (piFoco == 7) {
                            PulsaENTERUnd();
                            fxCan(false);
                        } else if (piFoco == 8 || plNuevaCan) {
                            PulsaENTERCan();
                            fxCan(false);
                        } else {
                            fxCan(true);
                        }
                    }

                    // CampoMal is called after the recalculation above so it checks the updated
                    // values. Each code below is tested separately, and a given string can match
                    // only one of them. Order among them matters only for "10D" and "11B", which
                    // may rewrite cError.
                    cError = CampoMal();

                    // Codes that point at one field put focus on that field. Quantity, stock, lot
                    // and promotion codes call EnviaOjo instead, mostly after a message.
                    if (cError.trim().equals("3")) {
                        if (plPeso) {
                            Aviso("Error unidades"); // Da un comunicado al usuario.
                        } else {
                            Aviso("Error unidades consumo"); // Da un comunicado al usuario.
                        }
                        etUnd.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("4")) {
                        Aviso("Error unidades almacenaje"); // Da un comunicado al usuario.
                        etAlm.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("5")) {
                        Aviso("Error unidades bases/capas"); // Da un comunicado al usuario.
                        etBas.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("6")) {
                        Aviso("Error unidades logisticas"); // Da un comunicado al usuario.
                        etLog.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("7")) {
                        Aviso("Error unidades comerciales"); // Da un comunicado al usuario.
                        etCom.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("9")) {
                        Aviso("Error cantidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("17P")) {
                        Aviso("Cantidad superior a provision"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("17PQ")) {
                        Aviso("No pueden mezclarse lineas normales/provision "); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("9A")) {
                        Aviso("Cantidad no puede ser cero"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("13U")) {
                        Aviso("Unidades no pueden ser cero"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("9B")) {
                        // pdCanMAX is a float, so a limit of 12 is printed as "12.0".
                        Aviso("(Pedido importado) No puede vender mas cantidad a " + pdCanMAX); // Da un comunicado al usuario.
                        EnviaOjo();
                    }

                    if (cError.trim().equals("9C")) {
                        Aviso("(Pedido importado) No puede aï¿½adir lineas"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("10")) {
                        Aviso("Error precio"); // Da un comunicado al usuario.
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("10A")) {
                        Aviso("Error precio 0"); // Da un comunicado al usuario.
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("10B")) {
                        Aviso("Precio superior a tarifa"); // Da un comunicado al usuario.
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("10C")) {
                        Aviso("Precio no autorizado"); // Da un comunicado al usuario.
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("10D")) {
                        DialogoAviso("Control Precio", "Precio no autorizado", "ï¿½Desea continuar?", true);
                        // plResul is read straight after DialogoAviso returns, so the answer must
                        // already be stored there by then.
                        if (!plResul) {
                            etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                        } else {
                            // Accepting the warning turns the code into "0". That value matches
                            // none of the later checks and is the only one that lets ValidalineaI
                            // run at the end. Declining keeps "10D" and leaves focus on etPrec.
                            cError = "0";
                        }
                    }
                    if (cError.trim().equals("11")) {
                        Aviso("Error descuento"); // Da un comunicado al usuario.
                        etDto.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("11A")) {
                        Aviso("Error descuento"); // Da un comunicado al usuario.
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("11B")) {
                        DialogoAviso("Control Precio", "Descuento excedido", "ï¿½Desea continuar?", true);
                        if (!plResul) {
                            etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                        } else {
                            // As with "10D", accepting rewrites the code to "0" so the line can
                            // still reach ValidalineaI.
                            cError = "0";
                        }
                    }
                    if (cError.trim().equals("12")) {
                        // pcUsuExiControl must be non-empty. Only a "3" in its first position
                        // shows the stock message; any other value goes straight to EnviaOjo
                        // without a message.
                        if (pcUsuExiControl.substring(0, 1).trim().equals("3")) {
                            Aviso("Control de existencias"); // Da un comunicado al usuario.
                        }
                        EnviaOjo();
                    }
                    // "13" shows no message and only calls EnviaOjo; "24" below does the same.
                    if (cError.trim().equals("13")) {
                        EnviaOjo();
                    }
                    // Codes "14" to "17", "21" and "22" return focus to etCan.
                    if (cError.trim().equals("14")) {
                        Aviso("Linea negativa en devolucion"); // Da un comunicado al usuario.
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("15")) {
                        Aviso("Linea negativa no permitida"); // Da un comunicado al usuario.
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("16")) {
                        Aviso("Devolucion sin compra"); // Da un comunicado al usuario.
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("17")) {
                        Aviso("Minima " + lblCan.getText().toString().trim() + " de venta ("
                                + String.format(Locale.getDefault(), "%d", oArticulo.getMinVta()).trim() + ")"); // Da un comunicado al usuario.
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("21")) {
                        Aviso("Cantidad Trazabilidad no coincide"); // Da un comunicado al usuario.
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("22")) {
                        Aviso("Lote " + pcBloqueado.trim() + " esta bloqueado"); // Da un comunicado al usuario.
                        // The lot code is cleared once shown so a later message does not repeat
                        // it. It must be non-null whenever CampoMal returns "22", or trim throws.
                        pcBloqueado = "";
                        etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                    }
                    if (cError.trim().equals("23")) {
                        // Same pattern on index 27 of pcUsuVAR, which then needs at least 28
                        // characters.
                        if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
                            Aviso("Control de existencias lote"); // Da un comunicado al usuario.
                        }
                        EnviaOjo();
                    }
                    if (cError.trim().equals("24")) {
                        EnviaOjo();
                    }
                    if (cError.trim().equals("25")) {
                        Aviso("Falta lote trazabilidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("26")) {
                        Aviso("Falta Fec.Caducidad trazabilidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("27")) {
                        Aviso("Falta Fec.Consumo trazabilidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("28")) {
                        Aviso("Falta Fec.Envasado trazabilidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }
                    if (cError.trim().equals("29")) {
                        Aviso("Falta Fec.Fabric. trazabilidad"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }

                    // Promocion externa
                    if (cError.trim().equals("30")) {
                        Aviso("Prom.Externa cantidad a cero"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }

                    if (cError.trim().equals("31")) {
                        Aviso("Prom.Externa importe dto a cero"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }

                    if (cError.trim().equals("32")) {
                        Aviso("Prom.Externa % dto a cero"); // Da un comunicado al usuario.
                        EnviaOjo();
                    }

                    // ExcesoDto is asked whatever cError holds, so it can move focus even after
                    // another message was shown. When it returns true the line stops here and
                    // ValidalineaI is not reached.
                    if (ExcesoDto()) {

                        PonerFoco();

                    } else {

                        float dCant = fxDiCan();
                        boolean lContinua;

                        // Index 4 is taken after trim, so leading blanks in getcVarios shift the
                        // position that is checked. The trimmed value needs at least five
                        // characters or substring throws. "S" or "N" there selects TipoDevolucion;
                        // anything else selects TipoDevolucionAntes.
                        if (oArticulo.getcVarios().trim().substring(4, 5).equals("S") || oArticulo.getcVarios().trim().substring(4, 5).equals("N")) {
                            lContinua = TipoDevolucion(dCant);
                        } else {
                            lContinua = TipoDevolucionAntes(dCant);
                        }

                        // TipoDevolucion or TipoDevolucionAntes has already run, even when cError
                        // is not "0", because it is evaluated before this test. Reaching
                        // ValidalineaI needs both its true result and a "0" code.
                        if (lContinua && (cError.trim().equals("0"))) {

                            ValidalineaI();

                        }
                    }
                }
            } else { // No trabaja con varias tarifas
                // Same sequence as the multi-tariff branch, without the automatic price click.
                if (!(db == null) && !db.isOpen()) { // Se ha cerrado, la reabrimos
                    AbrirBD();
                }

                // Algun campo ha cambiado desde el ultimo intro
                if (!etAlm.getText().toString().equals(pcYaAlm) || !etBas.getText().toString().equals(pcYaBas)
                        || !etLog.getText().toString().equals(pcYaLog) || !etUnd.getText().toString().equals(pcYaUnd)
                        || !etCan.getText().toString().equals(pcYaCan)) {
                    if (piFoco == 7) {
                        PulsaENTERUnd();
                        fxCan(false);
                    } else if (piFoco == 8 || plNuevaCan) {
                        PulsaENTERCan();
                        fxCan(false);
                    } else {
                        fxCan(true);
                    }
                }

                // Same codes and reactions as in the first branch.
                cError = CampoMal();

                if (cError.trim().equals("3")) {
                    if (plPeso) {
                        Aviso("Error unidades"); // Da un comunicado al usuario.
                    } else {
                        Aviso("Error unidades consumo"); // Da un comunicado al usuario.
                    }
                    etUnd.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("4")) {
                    Aviso("Error unidades almacenaje"); // Da un comunicado al usuario.
                    etAlm.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("5")) {
                    Aviso("Error unidades bases/capas"); // Da un comunicado al usuario.
                    etBas.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("6")) {
                    Aviso("Error unidades logisticas"); // Da un comunicado al usuario.
                    etLog.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("7")) {
                    Aviso("Error unidades comerciales"); // Da un comunicado al usuario.
                    etCom.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("17P")) {
                    Aviso("Cantidad superior a prevision"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("17PQ")) {
                    Aviso("No pueden mezclarse lineas normales/provision "); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("9")) {
                    Aviso("Error cantidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("9A")) {
                    Aviso("Cantidad no puede ser cero"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("13U")) {
                    Aviso("Unidades no pueden ser cero"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("9B")) {
                    Aviso("(Pedido importado) No puede vender mas cantidad a " + pdCanMAX); // Da un comunicado al usuario.
                    EnviaOjo();
                }

                if (cError.trim().equals("9C")) {
                    Aviso("(Pedido importado) No puede aï¿½adir lineas"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("10")) {
                    Aviso("Error precio"); // Da un comunicado al usuario.
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("10A")) {
                    Aviso("Error precio 0"); // Da un comunicado al usuario.
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("10B")) {
                    Aviso("Precio superior a tarifa"); // Da un comunicado al usuario.
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("10C")) {
                    Aviso("Precio no autorizado"); // Da un comunicado al usuario.
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("10D")) {
                    DialogoAviso("Control Precio", "Precio no autorizado", "ï¿½Desea continuar?", true);
                    if (!plResul) {
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    } else {
                        cError = "0";
                    }
                }
                if (cError.trim().equals("11")) {
                    Aviso("Error descuento"); // Da un comunicado al usuario.
                    etDto.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("11A")) {
                    Aviso("Error descuento"); // Da un comunicado al usuario.
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("11B")) {
                    DialogoAviso("Control Precio", "Descuento excedido", "ï¿½Desea continuar?", true);
                    if (!plResul) {
                        etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                    } else {
                        cError = "0";
                    }
                }
                if (cError.trim().equals("12")) {
                    if (pcUsuExiControl.substring(0, 1).trim().equals("3")) {
                        Aviso("Control de existencias"); // Da un comunicado al usuario.
                    }
                    EnviaOjo();
                }
                if (cError.trim().equals("13")) {
                    EnviaOjo();
                }
                if (cError.trim().equals("14")) {
                    Aviso("Linea negativa en devolucion"); // Da un comunicado al usuario.
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("15")) {
                    Aviso("Linea negativa no permitida"); // Da un comunicado al usuario.
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("16")) {
                    Aviso("Devolucion sin compra"); // Da un comunicado al usuario.
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("17")) {
                    Aviso("Minima " + lblCan.getText().toString().trim() + " de venta ("
                            + String.format(Locale.getDefault(), "%d", oArticulo.getMinVta()).trim() + ")"); // Da un comunicado al usuario.
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("21")) {
                    Aviso("Cantidad Trazabilidad no coincide"); // Da un comunicado al usuario.
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("22")) {
                    Aviso("Lote " + pcBloqueado.trim() + " esta bloqueado"); // Da un comunicado al usuario.
                    pcBloqueado = "";
                    etCan.requestFocus(); // Se deja el foco en el control seleccionado.
                }
                if (cError.trim().equals("23")) {
                    if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
                        Aviso("Control de existencias lote"); // Da un comunicado al usuario.
                    }
                    EnviaOjo();
                }
                if (cError.trim().equals("24")) {
                    EnviaOjo();
                }
                if (cError.trim().equals("25")) {
                    Aviso("Falta lote trazabilidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("26")) {
                    Aviso("Falta Fec.Caducidad trazabilidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("27")) {
                    Aviso("Falta Fec.Consumo trazabilidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("28")) {
                    Aviso("Falta Fec.Envasado trazabilidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }
                if (cError.trim().equals("29")) {
                    Aviso("Falta Fec.Fabric. trazabilidad"); // Da un comunicado al usuario.
                    EnviaOjo();
                }

                // Promocion externa
                if (cError.trim().equals("30")) {
                    Aviso("Prom.Externa cantidad a cero"); // Da un comunicado al usuario.
                    EnviaOjo();
                }

                if (cError.trim().equals("31")) {
                    Aviso("Prom.Externa importe dto a cero"); // Da un comunicado al usuario.
                    EnviaOjo();
                }

                if (cError.trim().equals("32")) {
                    Aviso("Prom.Externa % dto a cero"); // Da un comunicado al usuario.
                    EnviaOjo();
                }

                if (ExcesoDto()) {

                    PonerFoco();

                } else {

                    float dCant = fxDiCan();
                    boolean lContinua;

                    if (oArticulo.getcVarios().trim().substring(4, 5).equals("S") || oArticulo.getcVarios().trim().substring(4, 5).equals("N")) {
                        lContinua = TipoDevolucion(dCant);
                    } else {
                        lContinua = TipoDevolucionAntes(dCant);
                    }

                    if (lContinua && (cError.trim().equals("0"))) {

                        ValidalineaI();

                    }
                }
            }
        } else // No se fuerza tarifa
        {
            // Same sequence again for when plForzarTarifa is false.
            if (!(db == null) && !db.isOpen()) { // Se ha cerrado, la reabrimos
                AbrirBD();
            }

            // Algun campo ha cambiado desde el ultimo intro
            if (!etAlm.getText().toString().equals(pcYaAlm) || !etBas.getText().toString().equals(pcYaBas)
                    || !etLog.getText().toString().equals(pcYaLog) || !etUnd.getText().toString().equals(pcYaUnd)
                    || !etCan.getText().toString().equals(pcYaCan)) {
                if (piFoco == 7) {
                    PulsaENTERUnd();
                    fxCan(false);
                } else if (piFoco == 8 || plNuevaCan) {
                    PulsaENTERCan();
                    fxCan(false);
                } else {
                    fxCan(true);
                }
            }

            // Same codes and reactions as in the first branch.
            cError = CampoMal();

            if (cError.trim().equals("3")) {
                if (plPeso) {
                    Aviso("Error unidades"); // Da un comunicado al usuario.
                } else {
                    Aviso("Error unidades consumo"); // Da un comunicado al usuario.
                }
                etUnd.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("4")) {
                Aviso("Error unidades almacenaje"); // Da un comunicado al usuario.
                etAlm.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("5")) {
                Aviso("Error unidades bases/capas"); // Da un comunicado al usuario.
                etBas.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("6")) {
                Aviso("Error unidades logisticas"); // Da un comunicado al usuario.
                etLog.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("7")) {
                Aviso("Error unidades comerciales"); // Da un comunicado al usuario.
                etCom.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("17P")) {
                Aviso("Cantidad superior a prevision"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("17PQ")) {
                Aviso("No pueden mezclarse lineas normales/provision "); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("9")) {
                Aviso("Error cantidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("9A")) {
                Aviso("Cantidad no puede ser cero"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("13U")) {
                Aviso("Unidades no pueden ser cero"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("9B")) {
                Aviso("(Pedido importado) No puede vender mas cantidad a " + pdCanMAX); // Da un comunicado al usuario.
                EnviaOjo();
            }

            if (cError.trim().equals("9C")) {
                Aviso("(Pedido importado) No puede aï¿½adir lineas"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("10")) {
                Aviso("Error precio"); // Da un comunicado al usuario.
                etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("10A")) {
                Aviso("Error precio 0"); // Da un comunicado al usuario.
                etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("10B")) {
                Aviso("Precio superior a tarifa"); // Da un comunicado al usuario.
                etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("10C")) {
                Aviso("Precio no autorizado"); // Da un comunicado al usuario.
                etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("10D")) {
                DialogoAviso("Control Precio", "Precio no autorizado", "ï¿½Desea continuar?", true);
                if (!plResul) {
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                } else {
                    cError = "0";
                }
            }
            if (cError.trim().equals("11")) {
                Aviso("Error descuento"); // Da un comunicado al usuario.
                etDto.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("11A")) {
                Aviso("Error descuento"); // Da un comunicado al usuario.
                etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("11B")) {
                DialogoAviso("Control Precio", "Descuento excedido", "ï¿½Desea continuar?", true);
                if (!plResul) {
                    etPrec.requestFocus(); // Se deja el foco en el control seleccionado.
                } else {
                    cError = "0";
                }
            }
            if (cError.trim().equals("12")) {
                if (pcUsuExiControl.substring(0, 1).trim().equals("3")) {
                    Aviso("Control de existencias"); // Da un comunicado al usuario.
                }
                EnviaOjo();
            }
            if (cError.trim().equals("13")) {
                EnviaOjo();
            }
            if (cError.trim().equals("14")) {
                Aviso("Linea negativa en devolucion"); // Da un comunicado al usuario.
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("15")) {
                Aviso("Linea negativa no permitida"); // Da un comunicado al usuario.
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("16")) {
                Aviso("Devolucion sin compra"); // Da un comunicado al usuario.
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("17")) {
                Aviso("Minima " + lblCan.getText().toString().trim() + " de venta ("
                        + String.format(Locale.getDefault(), "%d", oArticulo.getMinVta()).trim() + ")"); // Da un comunicado al usuario.
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("21")) {
                Aviso("Cantidad Trazabilidad no coincide"); // Da un comunicado al usuario.
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("22")) {
                Aviso("Lote " + pcBloqueado.trim() + " esta bloqueado"); // Da un comunicado al usuario.
                pcBloqueado = "";
                etCan.requestFocus(); // Se deja el foco en el control seleccionado.
            }
            if (cError.trim().equals("23")) {
                if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
                    Aviso("Control de existencias lote"); // Da un comunicado al usuario.
                }
                EnviaOjo();
            }
            if (cError.trim().equals("24")) {
                EnviaOjo();
            }
            if (cError.trim().equals("25")) {
                Aviso("Falta lote trazabilidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("26")) {
                Aviso("Falta Fec.Caducidad trazabilidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("27")) {
                Aviso("Falta Fec.Consumo trazabilidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("28")) {
                Aviso("Falta Fec.Envasado trazabilidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }
            if (cError.trim().equals("29")) {
                Aviso("Falta Fec.Fabric. trazabilidad"); // Da un comunicado al usuario.
                EnviaOjo();
            }

            // Promocion externa
            if (cError.trim().equals("30")) {
                Aviso("Prom.Externa cantidad a cero"); // Da un comunicado al usuario.
                EnviaOjo();
            }

            if (cError.trim().equals("31")) {
                Aviso("Prom.Externa importe dto a cero"); // Da un comunicado al usuario.
                EnviaOjo();
            }

            if (cError.trim().equals("32")) {
                Aviso("Prom.Externa % dto a cero"); // Da un comunicado al usuario.
                EnviaOjo();
            }

            if (ExcesoDto()) {

                PonerFoco();

            } else {

                float dCant = fxDiCan();
                boolean lContinua;

                if (oArticulo.getcVarios().trim().substring(4, 5).equals("S") || oArticulo.getcVarios().trim().substring(4, 5).equals("N")) {
                    lContinua = TipoDevolucion(dCant);
                } else {
                    lContinua = TipoDevolucionAntes(dCant);
                }

                if (lContinua && (cError.trim().equals("0"))) {

                    ValidalineaI();

                }
            }
        }
    }

    /**
     * True only when two or more of the enabled tariffs (flag set and price non-zero) apply to the
     * article; one or none gives false.
     */
    private boolean VariasTarifas() {
        int cont = 0;
        if (plAgeTar1 && oArticulo.getTar1() != 0) cont++;
        if (plAgeTar2 && oArticulo.getTar2() != 0) cont++;
        if (plAgeTar3 && oArticulo.getTar3() != 0) cont++;
        if (plAgeTar4 && oArticulo.getTar4() != 0) cont++;
        if (plAgeTar5 && oArticulo.getTar5() != 0) cont++;
        if (plAgeTar6 && oArticulo.getTar6() != 0) cont++;
        return (cont > 1);
    }

    private boolean TipoDevolucionAntes(float dCan) {
        boolean lRes = true;
        String cRecu = "";

        // cRecu stays empty unless the motive spinner is shown and the line is a return: a "D"
        // document with quantity zero or more, or a "V" document with a negative quantity.
        if ( spmotivo.getVisibility()==View.VISIBLE ) {
            if ( (pcTipoDocu.trim().equals("D") && dCan>=0) || (pcTipoDocu.trim().equals("V") && dCan<0) ) {
                String cMenRecu = spmotivo.getSelectedItem().toString();

                if ( cMenRecu.trim().equals("Recuperable") )        cRecu = "R";
                if ( cMenRecu.trim().equals("Caducado") )           cRecu = "C";
                if ( cMenRecu.trim().equals("Deteriorado") )        cRecu = "D";
                if ( cMenRecu.trim().equals("Otros Motivos") )      cRecu = "O";
                if ( cMenRecu.trim().equals("Seleccionar") )        cRecu = "S";
            }
        }

        // The trimmed getcVarios() must have at least 4 characters or substring throws; "0" at
        // index 3 blocks negative quantities.
        if (  oArticulo.getcVarios().trim().substring(3,4).equals("0") && dCan<0 )
        {
             // Outside the "CHC" licence every negative quantity is refused; under it only the "C"
             // and "O" motives are, so an empty cRecu passes.
             if ( pcShLicencia.trim().equals("CHC") == false )
             {
                lRes = false;
                AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones", "");
                PonerFoco();
             }
            else
             {
                if ( cRecu.trim().equals("C") || cRecu.trim().equals("O") )
                {
                    lRes = false;
                    AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones", "");
                    PonerFoco();
                }
            }
        }
        return lRes;
    }

    private boolean TipoDevolucion(float dCan)
    {
        boolean lRes=true;

        if ( spmotivo.getVisibility()==View.VISIBLE )
        {
            if ( (pcTipoDocu.trim().equals("D") && dCan>=0) || (pcTipoDocu.trim().equals("V") && dCan<0) )
            {
                String cMenRecu = spmotivo.getSelectedItem().toString();
                // Indexes 5 to 8 of getcVarios() are per-motive flags in spinner order; a "0"
                // refuses that motive. Each substring runs only when its motive matches, so "Otros
                // Motivos" needs at least 9 characters.
                if ( cMenRecu.trim().equals("Recuperable") && oArticulo.getcVarios().trim().substring(5,6).equals("0") )
                {
                    lRes=false;
                    AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones Recuperables", "");
                    PonerFoco();
                }
                if ( cMenRecu.trim().equals("Caducado") && oArticulo.getcVarios().trim().substring(6,7).equals("0") )
                {
                    lRes=false;
                    AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones Caducados", "");
                    PonerFoco();
                }
                if ( cMenRecu.trim().equals("Deteriorado") && oArticulo.getcVarios().trim().substring(7,8).equals("0") )
                {
                    lRes=false;
                    AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones Deteriorado", "");
                    PonerFoco();
                }
                if ( cMenRecu.trim().equals("Otros Motivos") && oArticulo.getcVarios().trim().substring(8,9).equals("0") )
                {
                    lRes=false;
                    AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones Otros Motivos", "");
                    PonerFoco();
                }
                if ( cMenRecu.trim().equals("Seleccionar") )
                {
                }
            }
        }
        else
        {
            // With no motive spinner shown, "N" at index 4 refuses the line.
            if ( oArticulo.getcVarios().trim().substring(4,5).equals("N"))
            {
                lRes=false;
                AvisoChulo("Aviso","Este artï¿½culo no se vende", "");
                PonerFoco();
            }
        }

        return lRes;
    }

    private boolean Bloqueado(String cArt,int iPress,String cLote)
    {
        boolean lRes=false;
        String cQuery = "SELECT * FROM Bloqueo WHERE fcBloArt = ? AND fiBloPres = " + iPress + " AND fcBloLote = ?";
        // The lot is left-padded to 20 so it matches the stored width.
        Cursor rdr = db.rawQuery(cQuery, new String[]{cArt, MdShared.LPAD(cLote, 20)});
        if (rdr.moveToFirst()) {
            do {
                // When several rows match, pcBloqueado keeps column 3 of the last one.
                pcBloqueado = rdr.getString(3);
                lRes=true;
            } while (rdr.moveToNext());
        }
        rdr.close();
        return lRes;
    }

    /**
     * Reads the dialog fields into oPedidosLin and hands it to mListener as "Grabar" (new line) or
     * "ReGrabar" (saved line). Fields that are hidden or fail isNumerico stay 0.
     */
    private void ValidalineaI() {

        String cSiEnvase = "0";
        String cCoe;
        String cCoeLabel = "";
        String cPrE;
        String cOfe;
        String cOfeLabel = "";
        int iUnd = 0;
        float dAlm = 0;
        float dBas = 0;
        float dLog = 0;
        float dCom = 0;
        float dCsm = 0;
        float dTara = 0;
        String cTipoDto;
        float dPre = 0;
        float dDto = 0;
        String cEsFianza;
        String cInci;
        String cDes = "";
        String cRecu = "R";
        float dImpPV;
        int iGrupoTR;
        float envAlmCan;
        float envBasCan;
        float envLogCan;
        float envComCan;
        float envCsmCan;
        float envPesCan;
        float dCan = 0;

        try {


            // For weighed items etUnd holds whole units (0 decimals, parsed as int). Otherwise it
            // holds the consumption quantity with piDeciCan decimals.
            if (plPeso) {
                // Tratar peso y unidades
                if (etUnd.getVisibility() == View.VISIBLE) {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                }
            } else {
                if (etUnd.getVisibility() == View.VISIBLE) {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
                        dCsm = StringTofloat(etUnd.getText().toString().trim());
                }
            }

            if (oArticulo.getTipArt().trim().equals("4")) {
                cSiEnvase = "1";
            }

            if (etAlm.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0))
                    dAlm = StringTofloat(etAlm.getText().toString().trim());
            }

            if (etBas.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etBas.getText().toString().trim(), 0))
                    dBas = StringTofloat(etBas.getText().toString().trim());
            }

            if (etLog.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0))
                    dLog = StringTofloat(etLog.getText().toString().trim());
            }

            if (etCom.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0))
                    dCom = StringTofloat(etCom.getText().toString().trim());
            }

            // For weighed items outside "Pedido", etCanTot (no tare shown) or etNeto (tare shown)
            // replaces etCan. If that field is not numeric, dCan keeps the etCan value.
            if (plPeso) {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etCan.getText().toString().trim());
                }
                if (!pcDocDoc.trim().equals("Pedido")) {
                    if (etTara.getVisibility() == View.GONE) {
                        if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
                            dCan = StringTofloat(etCanTot.getText().toString().trim());
                    } else {
                        if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan))
                            dCan = StringTofloat(etNeto.getText().toString().trim());
                        if (MdShared.isNumerico(etTara.getText().toString().trim(), piDeciCan))
                            dTara = StringTofloat(etTara.getText().toString().trim());


                    }
                }
            } else {
                // A non-numeric quantity is forced to 0 here, whereas the weight branch keeps its
                // earlier value.
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etCan.getText().toString().trim());
                } else dCan = 0;
            }


            if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre))
                dPre = StringTofloat(etPrec.getText().toString().trim());

            // The button label selects the discount type. "Dto(%)" and "Prom.%" give a percentage
            // checked with piDeciDto; any other label gives an amount ("I") checked with price
            // decimals.
            if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))
                    dDto = StringTofloat(etDto.getText().toString().trim());
                cTipoDto = "%";
            } else {
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciPre))
                    dDto = StringTofloat(etDto.getText().toString().trim());
                cTipoDto = "I";
            }

            // PV and TR are only applied when both their type and value settings differ from "0"
            // and the line is not a provisión; otherwise they are stored as 0.
            if (!pcTipoPV.trim().equals("0") && !pcPV.trim().equals("0") && !plSiProvision) {
                dImpPV = oArticulo.getPV();
            } else dImpPV = 0;
            if (!pcTipoTR.trim().equals("0") && !pcTR.trim().equals("0") && !plSiProvision) {
                iGrupoTR = oArticulo.getTR();
            } else iGrupoTR = 0;

            if (pcDocDoc.trim().equals("Pedido")) {

            } else {
                if (!pcGenEnvases.trim().equals("0")) {
                    if (!oArticulo.getEAlm().trim().equals("")) {
                        if (oArticulo.getEAlm().trim().equals("-1")) {
                        } else {

                        }
                    }
                }

            }

            envAlmCan = oArticulo.getCanEAlm();
            envBasCan = oArticulo.getCanEBas();
            envLogCan = oArticulo.getCanELog();
            envComCan = oArticulo.getCanECom();
            envCsmCan = oArticulo.getCanECSm();
            envPesCan = oArticulo.getCanEPes();

            // Zero or negative pack quantities become 1, so the stored per-pack counts are always
            // at least 1.
            if (envAlmCan <= 0) envAlmCan = 1;
            if (envBasCan <= 0) envBasCan = 1;
            if (envLogCan <= 0) envLogCan = 1;
            if (envComCan <= 0) envComCan = 1;
            if (envCsmCan <= 0) envCsmCan = 1;
            if (envPesCan <= 0) envPesCan = 1;

            if (btnPrecio.getText().equals("Fianza")) {
                cEsFianza = "1";
            } else {
                cEsFianza = "0";
            }

            // The checkbox counts only when it is not GONE; a checked but INVISIBLE box still sets
            // the flag.
            if (chkCoe.isChecked() && chkCoe.getVisibility() != View.GONE) {
                cCoe = "1";
                // Padding first guarantees at least 35 characters, so substring(0, 35) cannot
                // fail. Longer messages are cut to exactly 35.
                if (pcCoeMensa.length() < 35) pcCoeMensa = MdShared.RPAD(pcCoeMensa.trim(), 35);

                cCoeLabel = pcCoeMensa.substring(0, 35);

            } else {
                cCoe = "0";
                // Runs before the CoE fields are copied into the line below, so whatever it leaves
                // in them is what gets stored.
                AceraCE();
            }

            if (chkOfe.isChecked() && chkOfe.getVisibility() != View.GONE) {
                cOfe = "1";
                if (pcOfeMensa.length() < 35) pcOfeMensa = MdShared.RPAD(pcOfeMensa.trim(), 35);
                cOfeLabel = pcOfeMensa.substring(0, 35);
            } else {
                cOfe = "0";
                // Runs before the offer fields are copied below; their values after this call are
                // what the line keeps.
                AceraOfertas();
            }


            if (chkPre.isChecked()) {
                cPrE = "1";
                // Only the message is padded here; no 35-character label is taken for this flag.
                if (pcPreMensa.length() < 35) pcPreMensa = MdShared.RPAD(pcPreMensa.trim(), 35);

            } else {
                if (pcShLicencia.trim().equals("MOR")) {
                    cPrE = "0";
                    AceraPrE();
                } else {
                    cPrE = "0";
                    AceraPrE();
                }
            }


            // The reason is only read for returns: "D" with quantity zero or more, or "V" with a
            // negative quantity. Any other case keeps the default "R".
            if (spmotivo.getVisibility() == View.VISIBLE) {
                if ((pcTipoDocu.trim().equals("D") && dCan >= 0) || (pcTipoDocu.trim().equals("V") && dCan < 0)) {
                    String cMenRecu = spmotivo.getSelectedItem().toString();
                    if (cMenRecu.trim().equals("Recuperable")) {
                        cRecu = "R";
                    }
                    if (cMenRecu.trim().equals("Caducado")) {
                        cRecu = "C";
                    }
                    if (cMenRecu.trim().equals("Deteriorado")) {
                        cRecu = "D";
                    }
                    if (cMenRecu.trim().equals("Otros Motivos")) {
                        cRecu = "O";
                    }
                    if (cMenRecu.trim().equals("Seleccionar")) {
                        cRecu = "S";
                    }
                }
            }


            // Aborts before any oPedidosLin setter runs, so the line object is left untouched when
            // no reason was chosen.
            if (cRecu.trim().equals("S")) {
                AvisoChulo("Aviso", "Debe Seleccionar un motivo", "");
                return;
            }


            // The selected incident item must be a Combo. Any failure here is caught below and
            // shown as a Toast.
            oCombo = (Combo) spInci.getSelectedItem();
            cInci = oCombo.getCod();

            // A new line fills every field of oPedidosLin; an already saved line only updates the
            // subset in the else branch.
            if (plYaGrabada == false) {
                // Canbiar texto descripcion segun Parametro

                if (plModDes == false) {
                    // When plModDes is true, cDes stays empty and that empty text is stored as the
                    // description. A blank short name falls back to getDes().
                    if (pcUsuNomArt.trim().equals("1")) {
                        cDes = oArticulo.getRes();
                    } else {
                        cDes = oArticulo.getDes();
                    }

                    if (cDes.trim().equals("")) {
                        cDes = oArticulo.getDes();
                    }
                }


                int iMedida;
                // A non-numeric measure code defaults to 6.
                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                } else {
                    iMedida = 6;
                }

                // Runs before pdTamU and pdTamC are written to the line.
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());


                // Traceability is marked only for articles with Trz "1" when pcTipoTRZ is not "0".
                // Outside "Pedido" that is always the case. In "Pedido" it applies only to
                // returns, and there "D" needs a strictly positive quantity, unlike the reason
                // check above, which accepts zero.
                String cLinTrz = "0";
                if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0") ) {
                    if (!pcDocDoc.trim().equals("Pedido")) {
                        cLinTrz = "1";
                    } else {
                        if ((pcTipoDocu.trim().equals("D") && dCan > 0) || (pcTipoDocu.trim().equals("V") && dCan < 0)) {
                            cLinTrz = "1";
                        }
                    }
                }


                if (plPlantillaFin) {

                    // Template type 2 only applies when the quantity covers at least one block of
                    // getdCan1(). Example: dCan=7, dCan1=3, dCan2=1 gives dCanProm=floor(7/3)*1=2,
                    // dCanTotProm=3*(2/1)=6, dCanFin=6-2=4, so dCan becomes 3. dCsm drops by
                    // getMult()*4, and 4 is handed to GrabaPlus through pdAutoProm.
                    if (ptrSel.getiTip() == 2 && dCan / ptrSel.getdCan1() >= 1) {
                        // Alm/Bas/Log/Com are zeroed so that once part of the quantity is split
                        // off, the line only carries dCan and dCsm.
                        dAlm = 0;
                        dBas = 0;
                        dLog = 0;
                        dCom = 0;
                        // floor keeps only whole blocks of getdCan1(). The String round trip
                        // returns the same float, so only the floor changes the value.
                        float dCanProm = (float) Math.floor(Float.parseFloat(String.valueOf(dCan / ptrSel.getdCan1())));
                        dCanProm = dCanProm * ptrSel.getdCan2();
                        float dCanTotProm = (ptrSel.getdCan1() * (dCanProm / ptrSel.getdCan2()));
                        float dCanFin = dCanTotProm - dCanProm;
                        dCan = dCan - dCanFin;
                        dCsm = dCsm - (oArticulo.getMult() * dCanFin);
                        pdAutoProm = dCanFin;
                        // getcPE() "1" gives piAutoProm 2, anything else gives 1. piAutoProm is
                        // put back to 0 right after GrabaPlus.
                        if (ptrSel.getcPE().equals("1")) {
                            piAutoProm = 2;
                        } else {
                            piAutoProm = 1;
                        }
                        GrabaPlus();
                        piAutoProm = 0;
                    } else {
                        // Type 7 leaves dCan and dCsm unchanged and only computes the extra
                        // amount. Example: dCan=7, dCan1=3, dCan2=1 gives
                        // pdAutoProm=floor(7/3)*1=2.
                        if (ptrSel.getiTip() == 7 && dCan / ptrSel.getdCan1() >= 1) {
                            float dCanProm = (float) Math.floor(Float.parseFloat(String.valueOf(dCan / ptrSel.getdCan1())));
                            dCanProm = dCanProm * ptrSel.getdCan2();
                            pdAutoProm = dCanProm;
                            if (ptrSel.getcPE().equals("1")) {
                                piAutoProm = 2;
                            } else {
                                piAutoProm = 1;
                            }
                            GrabaPlus();
                            piAutoProm = 0;

                        }
                    }
                }


                this.oPedidosLin.setPed(this.pcShPedido);
                this.oPedidosLin.setEje(piShEjercicio);
                this.oPedidosLin.setSer(this.pcShSerie);
                this.oPedidosLin.setCen(this.piShCentro);

                // parseInt throws on a non-numeric emisor. The catch then shows the message and
                // the line is never passed to the listener.
                this.oPedidosLin.setTer(Integer.parseInt(this.pcShEmisor));
                this.oPedidosLin.setNum(this.pdShNumero);
                this.oPedidosLin.setArticulo(oArticulo.getCodigo());
                this.oPedidosLin.setPress(oArticulo.getPrese());
                this.oPedidosLin.setSiPress(this.pcTienePrese);
                this.oPedidosLin.setSiDOS(oArticulo.getDOS());
                this.oPedidosLin.setDesc(cDes);
                this.oPedidosLin.setTipArt(oArticulo.getTipArt());
                this.oPedidosLin.setSecc(oArticulo.getSecc());
                this.oPedidosLin.setDiv(oArticulo.getDiv());
                this.oPedidosLin.setFam(oArticulo.getfam());
                this.oPedidosLin.setSf(oArticulo.getSubf());
                this.oPedidosLin.setGru(oArticulo.getGru());
                this.oPedidosLin.setFab(oArticulo.getFab());
                this.oPedidosLin.setMar(oArticulo.getMar());
                this.oPedidosLin.setSiUnd(oArticulo.getGEsUnd());
                this.oPedidosLin.setMedi(iMedida);
                this.oPedidosLin.setMulti(oArticulo.getMult());
                this.oPedidosLin.setUCom(oArticulo.getUndCom());
                this.oPedidosLin.setULog(oArticulo.getUndLog());
                this.oPedidosLin.setULoB(oArticulo.getLogBase());
                this.oPedidosLin.setCalB(oArticulo.getAlmBase());
                this.oPedidosLin.setUAlm(oArticulo.getUndAlm());
                this.oPedidosLin.setUnd(iUnd);

                this.oPedidosLin.setCANAlm(dAlm);
                this.oPedidosLin.setCANBas(dBas);
                this.oPedidosLin.setCANLog(dLog);
                this.oPedidosLin.setCANCom(dCom);
                this.oPedidosLin.setCANCsm(dCsm);

                this.oPedidosLin.setCan(dCan);

                this.oPedidosLin.setEnvAlmCod(oArticulo.getEAlm());
                this.oPedidosLin.setEnvAlmPrs(oArticulo.getPreEAlm());
                this.oPedidosLin.setEnvAlmCan(envAlmCan);

                this.oPedidosLin.setEnvBasCod(oArticulo.getEBas());
                this.oPedidosLin.setEnvBasPrs(oArticulo.getPreEBas());
                this.oPedidosLin.setEnvBasCan(envBasCan);

                this.oPedidosLin.setEnvLogCod(oArticulo.getELog());
                this.oPedidosLin.setEnvLogPrs(oArticulo.getPreELog());
                this.oPedidosLin.setEnvLogCan(envLogCan);

                this.oPedidosLin.setEnvComCod(oArticulo.getECom());
                this.oPedidosLin.setEnvComPrs(oArticulo.getPreECom());
                this.oPedidosLin.setEnvComCan(envComCan);

                this.oPedidosLin.setEnvCsmCod(oArticulo.getECsm());
                this.oPedidosLin.setEnvCsmPrs(oArticulo.getPreECsm());
                this.oPedidosLin.setEnvCsmCan(envCsmCan);

                this.oPedidosLin.setEnvPesCod(oArticulo.getEPes());
                this.oPedidosLin.setEnvPesPrs(oArticulo.getPreEPes());
                this.oPedidosLin.setEnvPesCan(envPesCan);
                this.oPedidosLin.setTara(dTara);

                this.oPedidosLin.setPrecio(dPre);
                this.oPedidosLin.setTDto(cTipoDto);
                this.oPedidosLin.setDto(dDto);
                this.oPedidosLin.setDtoPP(oArticulo.getDtopp());

                this.oPedidosLin.setIPV(dImpPV);
                this.oPedidosLin.setGTR(iGrupoTR);
                this.oPedidosLin.setEsEnv(cSiEnvase);
                this.oPedidosLin.setDep(oArticulo.getSwD());

                this.oPedidosLin.setFia(cEsFianza);
                this.oPedidosLin.setFia(oArticulo.getFi());

                this.oPedidosLin.setPesAlm(oArticulo.getAlmPes());
                this.oPedidosLin.setPesLog(oArticulo.getLogPes());
                this.oPedidosLin.setPesCom(oArticulo.getComPes());
                this.oPedidosLin.setPesCsm(oArticulo.getSumPes());

                this.oPedidosLin.setVolAlm(oArticulo.getAlmVol());
                this.oPedidosLin.setVolLog(oArticulo.getLogVol());
                this.oPedidosLin.setVolCom(oArticulo.getComVol());
                this.oPedidosLin.setVolCsm(oArticulo.getSumVol());

                this.oPedidosLin.setProm(piProm);

                this.oPedidosLin.setRet("0");
                this.oPedidosLin.setCoE(cCoe);
                this.oPedidosLin.setCoECla(pcCECla);
                this.oPedidosLin.setCoETip(piCETip);
                this.oPedidosLin.setCoEVal(pdCEVal);
                this.oPedidosLin.setCoEApli(piCEApl);
                this.oPedidosLin.setCoEPreRES(pdCoePreRES);
                this.oPedidosLin.setCoETipRES(pcCoeTipRES);
                this.oPedidosLin.setCoEDtoRES(pdCoeDesRES);
                this.oPedidosLin.setCoEPreAJU(pdCoePreAJU);
                this.oPedidosLin.setCoELab(cCoeLabel);
                this.oPedidosLin.setOfe(cOfe);
                this.oPedidosLin.setOfeCla(pcOfCla);
                this.oPedidosLin.setOfeTip(piOfTip);
                this.oPedidosLin.setOfeValor(pdOfVal);
                this.oPedidosLin.setOfeAdi(pdOfPor);
                this.oPedidosLin.setOfeApli(piOfApl);
                this.oPedidosLin.setOfePreRES(pdOfPreRES);
                this.oPedidosLin.setOfeTipRES(pcOfTipRES);
                this.oPedidosLin.setOfeDtoRES(pdOfDesRES);
                this.oPedidosLin.setOfeLabel(cOfeLabel);
                this.oPedidosLin.setPrE(cPrE);
                // With a promotion active, the key and type come from pcPreKey/piPreKTip instead
                // of pcPreCla/piPreTip.
                if (piProm != 0) {
                    this.oPedidosLin.setPrECla(pcPreKey);
                    this.oPedidosLin.setPrETipo(piPreKTip);
                } else {
                    this.oPedidosLin.setPrECla(pcPreCla);
                    this.oPedidosLin.setPrETipo(piPreTip);
                }

                this.oPedidosLin.setcPrEApliFra(pcPreApliFra);
                this.oPedidosLin.setPrEVal(pdPreVal);
                this.oPedidosLin.setPrEAdi(pdPrePor);
                this.oPedidosLin.setTrz(cLinTrz);
                this.oPedidosLin.setRecu(cRecu);
                this.oPedidosLin.setForNum("");
                // BuscaTarifa is called twice; both PrTarifa and PrAju receive its result.
                this.oPedidosLin.setPrTarifa(BuscaTarifa());
                this.oPedidosLin.setInci(cInci);
                this.oPedidosLin.setUltVta("");
                this.oPedidosLin.setUndCan(oArticulo.getPesAprox());
                this.oPedidosLin.setUndTol(oArticulo.getTol());
                this.oPedidosLin.setTamU(pdTamU);
                this.oPedidosLin.setTamC(pdTamC);
                this.oPedidosLin.setPrAju(BuscaTarifa());
                this.oPedidosLin.setTeleventa("0");
                this.oPedidosLin.setClaveLP("");
                this.oPedidosLin.setQuinL("");
                this.oPedidosLin.setHRL("");
                this.oPedidosLin.setFcClaveAP("");
                this.oPedidosLin.setdPrEExterna(pdPreEPorc);
                this.oPedidosLin.setcPrERefeEsta(pcPreERefe);

                int iReserva = 0;
                if (plSiReserva) {
                    iReserva = 1;
                }

                this.oPedidosLin.setiReserva(iReserva);
                this.oPedidosLin.setcExclusivo(this.pcExclusivo);
                if (plSiProvision && !pcProvision.trim().equals("")) {
                    // pcProvision is tab-separated. Field 0 is dropped and fields 1 to 5 are
                    // joined again, so "A\tB\tC\tD\tE\tF" becomes "B\tC\tD\tE\tF". Fewer than six
                    // fields throws an index exception, which the outer catch turns into a Toast.
                    // split also discards trailing empty fields, which lowers the count.
                    String cProv[] = pcProvision.split("\t");
                    this.oPedidosLin.setcProvision(cProv[1] + "\t" + cProv[2] + "\t" + cProv[3] + "\t" + cProv[4] + "\t" + cProv[5]);
                } else {
                    this.oPedidosLin.setcProvision("");
                }

                // A null extra description is stored as an empty string.
                if (pcYaDesc1 == null) pcYaDesc1 = "";
                this.oPedidosLin.setDesc1(pcYaDesc1);

                // pdAutoProm and piAutoProm are fields, so a value stored earlier can reach here.
                // The template step above always puts piAutoProm back to 0 after its own GrabaPlus
                // call.
                if (pdAutoProm != 0) {
                    if (piAutoProm == 1 || piAutoProm == 2) {
                        GrabaPlus();
                    }
                }

                // "Grabar" marks a new line; the exception flags are passed through unchanged.
                mListener.setOnSubmitListener("Grabar", this.oPedidosLin, plExceDto, plExcePre);
            } else {

                // Si ha cambiado la cantidad de una linea ya grabada crear un registro de auditoria
                if (pdCanAntes != 0) {
                    if (!plSRCDLin) {
                        if (!plFicha) {
                            // Audit records are only written for lines with a previous quantity,
                            // outside plSRCDLin and plFicha mode, and with a non-blank pedido.
                            if (!this.pcShPedido.trim().equals("")) {

                                int iRuta = oPedidosCab.getRutRepa();
                                String cMen1;
                                int iMen1;

                                // For a new client there is no client code yet, so a fixed text
                                // and 0 are logged.
                                if (plSWFR) {
                                    cMen1 = "NUEVO CLIE";
                                    iMen1 = 0;
                                } else {
                                    cMen1 = oCliente.getCodigo();
                                    iMen1 = oCliente.getDE();
                                }

                                // The route comes from getRutRepa(), falling back to getRutMov()
                                // when that is 0.
                                if (iRuta == 0) iRuta = oPedidosCab.getRutMov();

                                // The GPS service is created only when plshServicioGPS is set. It
                                // is stopped once all three audit checks are done.
                                if (ServGPS == null && plshServicioGPS) {
                                    ServGPS = new ServicioGPS(getActivity());
                                }

                                // The quantity change is logged as event 988. The text is padded
                                // and cut to exactly 40 characters; with piLinea 5 it starts
                                // "Lin:005".
                                if (pdCanAntes != dCan) {
                                    String cComAudi = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " Can:" + MdShared.fFormataVer(pdCanAntes, piDeciCan).trim() + "/" + MdShared.fFormataVer(dCan, piDeciCan).trim(), 40);
                                    if (cComAudi.length() > 40) cComAudi = cComAudi.substring(0, 40);

                                    // The GPS variant is used only when a service exists and can
                                    // give a location; otherwise the plain audit is written.
                                    if (ServGPS == null || !ServGPS.canGetLocation()) {
                                        gestorAUDI.Graba(988, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
                                    } else {
                                        gestorAUDIGPS.Graba(988, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
                                    }
                                }


                                // Buscar si ha cambiado algun precio y crear un registro de auditoria
                                float fPreAnt = MdShared.Redondea(pdPreAntes, piDeciPre);
                                // Both prices are rounded to piDeciPre before comparing, so
                                // differences below that precision create no 989 record. Quantity
                                // and discount are compared unrounded.
                                float fPreNue = MdShared.Redondea(dPre, piDeciPre);

                                if (fPreAnt != fPreNue) {
                                    String cComAudi = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " Pre:" + MdShared.fFormataVer(pdPreAntes, piDeciPre).trim() + "/" + MdShared.fFormataVer(dPre, piDeciPre).trim(), 40);
                                    if (cComAudi.length() > 40) cComAudi = cComAudi.substring(0, 40);

                                    if (ServGPS == null || !ServGPS.canGetLocation()) {
                                        gestorAUDI.Graba(989, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
                                    } else {
                                        gestorAUDIGPS.Graba(989, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
                                    }
                                }


                                // Buscar si ha cambiado algun descuento y crear un registro de auditoria
                                if (pdDtoAntes != dDto) {

                                    // A discount change is logged as event 986, with values
                                    // formatted using piDeciDto.
                                    String cComAudi = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " Pre:" + MdShared.fFormataVer(pdDtoAntes, piDeciDto).trim() + "/" + MdShared.fFormataVer(dDto, piDeciDto).trim(), 40);
                                    if (cComAudi.length() > 40) cComAudi = cComAudi.substring(0, 40);

                                    if (ServGPS == null || !ServGPS.canGetLocation()) {
                                        gestorAUDI.Graba(986, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
                                    } else {
                                        gestorAUDIGPS.Graba(986, cMen1, iMen1, iRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
                                    }
                                }


                                if (ServGPS != null) {
                                    ServGPS.stopUsingGPS();
                                }
                            }
                        }
                    }
                }


                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());


                String cLinTrz = "0";
                if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                    if (!pcDocDoc.trim().equals("Pedido")) {
                        cLinTrz = "1";
                    } else {
                        if ((pcTipoDocu.trim().equals("D") && dCan > 0) || (pcTipoDocu.trim().equals("V") && dCan < 0)) {
                            cLinTrz = "1";
                        }
                    }
                }


                if (plPlantillaFin) {

                    // On an already saved line, type 2 subtracts dCanProm directly, without the
                    // dCan2 step used for new lines. Example: dCan=7, dCan1=3 gives dCanProm=2 and
                    // dCan=5. piAutoProm is always 2 here, whatever getcPE() holds.
                    if (ptrSel.getiTip() == 2 && dCan / ptrSel.getdCan1() >= 1) {
                        dAlm = 0;
                        dBas = 0;
                        dLog = 0;
                        dCom = 0;
                        float dCanProm = (float) Math.floor(Float.parseFloat(String.valueOf(dCan / ptrSel.getdCan1())));
                        dCan = dCan - dCanProm;
                        dCsm = dCsm - (oArticulo.getMult() * dCanProm);
                        pdAutoProm = dCanProm;
                        piAutoProm = 2;
                        GrabaPlus();
                        piAutoProm = 0;
                    } else {
                        // Type 7 on a saved line: with dCan=7 and dCan1=3, pdAutoProm=2 and dCan
                        // is unchanged. piAutoProm is always 2.
                        if (ptrSel.getiTip() == 7 && dCan / ptrSel.getdCan1() >= 1) {
                            float dCanProm = (float) Math.floor(Float.parseFloat(String.valueOf(dCan / ptrSel.getdCan1())));
                            pdAutoProm = dCanProm;
                            piAutoProm = 2;
                            GrabaPlus();
                            piAutoProm = 0;

                        }
                    }
                }


                // Solo se pueden modificar los siguientes campos

                this.oPedidosLin.setUnd(iUnd);

                this.oPedidosLin.setCANAlm(dAlm);
                this.oPedidosLin.setCANBas(dBas);
                this.oPedidosLin.setCANLog(dLog);
                this.oPedidosLin.setCANCom(dCom);
                this.oPedidosLin.setCANCsm(dCsm);

                this.oPedidosLin.setCan(dCan);

                this.oPedidosLin.setEnvAlmCan(envAlmCan);
                this.oPedidosLin.setEnvBasCan(envBasCan);
                this.oPedidosLin.setEnvLogCan(envLogCan);
                this.oPedidosLin.setEnvComCan(envComCan);
                this.oPedidosLin.setEnvCsmCan(envCsmCan);
                this.oPedidosLin.setEnvPesCan(envPesCan);

                this.oPedidosLin.setTara(dTara);

                this.oPedidosLin.setPrecio(dPre);
                this.oPedidosLin.setTDto(cTipoDto);
                this.oPedidosLin.setDto(dDto);

                this.oPedidosLin.setIPV(dImpPV);
                this.oPedidosLin.setGTR(iGrupoTR);
                this.oPedidosLin.setEsEnv(cSiEnvase);

                this.oPedidosLin.setFia(cEsFianza);

                this.oPedidosLin.setProm(piProm);

                this.oPedidosLin.setRet("0");
                this.oPedidosLin.setCoE(cCoe);
                this.oPedidosLin.setCoECla(pcCECla);
                this.oPedidosLin.setCoETip(piCETip);
                this.oPedidosLin.setCoEVal(pdCEVal);
                this.oPedidosLin.setCoEApli(piCEApl);
                this.oPedidosLin.setCoEPreRES(pdCoePreRES);
                this.oPedidosLin.setCoETipRES(pcCoeTipRES);
                this.oPedidosLin.setCoEDtoRES(pdCoeDesRES);
                this.oPedidosLin.setCoEPreAJU(pdCoePreAJU);
                this.oPedidosLin.setCoELab(cCoeLabel);
                this.oPedidosLin.setOfe(cOfe);
                this.oPedidosLin.setOfeCla(pcOfCla);
                this.oPedidosLin.setOfeTip(piOfTip);
                this.oPedidosLin.setOfeValor(pdOfVal);
                this.oPedidosLin.setOfeAdi(pdOfPor);
                this.oPedidosLin.setOfeApli(piOfApl);
                this.oPedidosLin.setOfePreRES(pdOfPreRES);
                this.oPedidosLin.setOfeTipRES(pcOfTipRES);
                this.oPedidosLin.setOfeDtoRES(pdOfDesRES);
                this.oPedidosLin.setOfeLabel(cOfeLabel);
                this.oPedidosLin.setPrE(cPrE);
                if (piProm != 0) {
                    this.oPedidosLin.setPrECla(pcPreKey);
                    this.oPedidosLin.setPrETipo(piPreKTip);
                } else {
                    this.oPedidosLin.setPrECla(pcPreCla);
                    this.oPedidosLin.setPrETipo(piPreTip);
                }
                this.oPedidosLin.setcPrEApliFra(pcPreApliFra);
                this.oPedidosLin.setPrEVal(pdPreVal);
                this.oPedidosLin.setPrEAdi(pdPrePor);
                this.oPedidosLin.setTrz(cLinTrz);
                this.oPedidosLin.setRecu(cRecu);
                this.oPedidosLin.setForNum("");
                this.oPedidosLin.setPrTarifa(BuscaTarifa());
                this.oPedidosLin.setInci(cInci);
                this.oPedidosLin.setUltVta("");
                this.oPedidosLin.setTamU(pdTamU);
                this.oPedidosLin.setTamC(pdTamC);
                this.oPedidosLin.setPrAju(BuscaTarifa());
                // On the edit path, Televenta keeps "1" only outside "Pedido" documents and only
                // when it was already "1"; otherwise it is set to "0".
                if (pcDocDoc.trim().equals("Pedido") || !this.oPedidosLin.getTeleventa().trim().equals("1")) {
                    this.oPedidosLin.setTeleventa("0");
                }

                this.oPedidosLin.setClaveLP("");
                this.oPedidosLin.setQuinL("");
                this.oPedidosLin.setHRL("");
                this.oPedidosLin.setFcClaveAP("");
                this.oPedidosLin.setdPrEExterna(pdPreEPorc);
                this.oPedidosLin.setcPrERefeEsta(pcPreERefe);
                int iReserva = 0;
                if (plSiReserva) {
                    iReserva = 1;
                }
                this.oPedidosLin.setiReserva(iReserva);
                this.oPedidosLin.setcExclusivo(this.pcExclusivo);
                if (plSiProvision && !pcProvision.trim().equals("")) {
                    String cProv[] = pcProvision.split("\t");
                    this.oPedidosLin.setcProvision(cProv[1] + "\t" + cProv[2] + "\t" + cProv[3] + "\t" + cProv[4] + "\t" + cProv[5]);
                } else {
                    this.oPedidosLin.setcProvision("");
                }

                if (pcYaDesc1 == null) pcYaDesc1 = "";
                this.oPedidosLin.setDesc1(pcYaDesc1);

                // The extra GrabaPlus and the true discount flag only happen for plFicha. The
                // early return keeps the listener from being called a second time below.
                if (pdAutoProm != 0) {
                    if (piAutoProm == 1 || piAutoProm == 2) {
                        if (plFicha) {
                            GrabaPlus();
                            mListener.setOnSubmitListener("ReGrabar", this.oPedidosLin, true, false);
                            return;
                        }
                    }
                }


                // On the edit path the listener always receives false for both flags; the
                // plExceDto and plExcePre fields are not passed.
                mListener.setOnSubmitListener("ReGrabar", this.oPedidosLin, false, false);
            }

        } catch (Exception throwable) {
            // Any exception ends the method: plYabtnTrz is cleared, the message is shown, and the
            // listener is not called.
            plYabtnTrz = false;
            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes a new PedidosLin row for oArticulo in the order given by the pcSh and piSh fields. It
     * fills in the quantity from pdAutoProm, the envase taras, the TR and the tax type, while
     * discounts, offers and the other price fields start at zero or blank.
     */
    private void GrabaPlus(){
        float   ldzzEnvAlmTar=0;
        float   ldzzEnvBasTar=0;
        float   ldzzEnvLogTar=0;
        float   ldzzEnvComTar=0;
        float   ldzzEnvCsmTar=0;
        float   ldzzEnvPesTar=0;

        String lczzEnvAlmTav="0";
        String lczzEnvBasTav="0";
        String lczzEnvLogTav="0";
        String lczzEnvComTav="0";
        String lczzEnvCsmTav="0";
        String lczzEnvPesTav="0";
        String lczzTiV="";

        // Any exception up to and including the insert is caught below. The user sees it through
        // AvisoYN, the line is not written, and the caller gets no signal. The line number and the
        // ID are both fetched before the insert runs.
        try {
            // The emisor goes to LineaNEXT as an integer, while the row stores pcShEmisor as bound
            // text in fiTer.
            int liLinea = gestorPEDLIN.LineaNEXT(
                    pcShPedido,
                    piShEjercicio,
                    pcShSerie,
                    piShCentro,
                    StringToInteger(pcShEmisor),
                    pdShNumero);

            // Códigos TR y grupo
            int ziTR = 0;
            int ziGroTR = 0;
            float zdITR = 0;
            float zdPrecio = 0;

            // Sin importe PV si la posición 10 de pcGesCAM es '0'
            zdPrecio = oArticulo.getPV();
            // pcGesCAM needs at least 10 characters. A shorter value throws here, the catch below
            // shows the error, and no line is written.
            if (pcGesCAM.substring(9, 10).equals("0")) zdPrecio = 0;

            // No exigir TR si falta el tipo de TR o el TR
            if ((!(pcGesCAM.substring(8, 9).equals("0"))) && ((oPedidosCab.getTipoTR().trim().equals("0")) || (oPedidosCab.getTR().trim().equals("0")))) {
                // Reached when position 9 of pcGesCAM is not '0' and the header has TR type or TR
                // '0'. ziGroTR also stays 0 here, so fiGTR is written as 0.
                ziTR = 0;
                zdITR = 0;
            } else {
                // Buscar el TR del artículo
                ziGroTR = oArticulo.getTR();
                // If the group is not found in GruposTR, fiTR and fdITR stay 0 but fiGTR still
                // gets the article's group.
                if (leeTR(ziGroTR) == true) {
                    ziTR = piRes;
                    zdITR = pdRes;
                }
            }

            // Unidad de medida
            int ziMedi=6; // Medida por defecto
                // A non-numeric measure code keeps 6 instead of failing the parse.
                if (MdShared.isNumerico(oArticulo.getMed(), 0) == true) ziMedi = StringToInteger(oArticulo.getMed());

            // Envases
            if (!(oGeneral.getEnvases().trim().equals("0"))) {
                // Tara de cada envase informado (ni en blanco ni -1)
                if (!(oArticulo.getEAlm().trim().equals("")) && !(oArticulo.getEAlm().trim().equals("-1")) && (leeArtEnv(oArticulo.getEAlm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm())) == true)) {
                    // pdRes and pcRes are copied at once because the next leeArtEnv call clears
                    // them. An envase that is blank, -1 or not found keeps tara 0 and text "0".
                    // The presentation is formatted with "%03d", so 5 becomes "005", which
                    // leeArtEnv puts unquoted into its query.
                    ldzzEnvAlmTar = pdRes;
                    lczzEnvAlmTav = pcRes;
                }
                if (!(oArticulo.getEBas().trim().equals("")) && !(oArticulo.getEBas().trim().equals("-1")) && (leeArtEnv(oArticulo.getEBas(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas())) == true)) {
                    ldzzEnvBasTar = pdRes;
                    lczzEnvBasTav = pcRes;
                }
                if (!(oArticulo.getELog().trim().equals("")) && !(oArticulo.getELog().trim().equals("-1")) && (leeArtEnv(oArticulo.getELog(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog())) == true)) {
                    ldzzEnvLogTar = pdRes;
                    lczzEnvLogTav = pcRes;
                }
                if (!(oArticulo.getECom().trim().equals("")) && !(oArticulo.getECom().trim().equals("-1")) && (leeArtEnv(oArticulo.getECom(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom())) == true)) {
                    ldzzEnvComTar = pdRes;
                    lczzEnvComTav = pcRes;
                }
                if (!(oArticulo.getECsm().trim().equals("")) && !(oArticulo.getECsm().trim().equals("-1")) && (leeArtEnv(oArticulo.getECsm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm())) == true)) {
                    ldzzEnvCsmTar = pdRes;
                    lczzEnvCsmTav = pcRes;
                }
                if (!(oArticulo.getEPes().trim().equals("")) && !(oArticulo.getEPes().trim().equals("-1")) && (leeArtEnv(oArticulo.getEPes(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes())) == true)) {
                    ldzzEnvPesTar = pdRes;
                    lczzEnvPesTav = pcRes;
                }
            }

            // Tipo a aplicar
            lczzTiV = oArticulo.getcTipoIva(); // Puede haber un tipo en blanco
            if (lczzTiV.trim().equals("")) {
                // For a blank tax type the value is built from the two-digit Tiva plus "100000",
                // so Tiva 3 gives "03100000", which is then padded to 40 characters.
                lczzTiV=String.format(Locale.getDefault(), "%02d", oArticulo.getTiva())+"100000";
                lczzTiV=MdShared.RPAD(lczzTiV.trim(),40);
            }

            // Classes for the article code and presentation, stored as text in fcClasesART.
            String lczzClasesArt=gestorArt.ClasesArtString(gestorArt.ClasesART(oArticulo.getCodigo(),oArticulo.getPrese()));

            // GRABA REGISTRO
            int zidReserva = gestorPEDLIN.siguienteID();
            // Comandos para grabar
            String zcCommSQL1 = "INSERT INTO PedidosLin(" +
                    "fiPedLin_Ind, " +
                    "fcPed , " +
                    "fiEje , " +
                    "fcSer , " +
                    "fiCen , " +
                    "fiTer , " +
                    "fdNum , " +
                    "fiLinea , " +
                    "fiSubLinea , " +
                    "fcArticulo , " +
                    "fiPress , " +
                    "fcSiPress , " +
                    "fcSiDOS , " +
                    "fcDesc , " +
                    "fiTIVA , " +
                    "fcTipArt , " +
                    "fiSecc , " +
                    "fiDiv , " +
                    "fiFam , " +
                    "fiSf , " +
                    "fiGru , " +
                    "fiFab ," +
                    "fiMar , " +
                    "fcSiUnd , " +
                    "fiMedi , " +
                    "fdMulti , " +
                    "fdUCom , " +
                    "fdULog , " +
                    "fdULoB , " +
                    "fdCalB ," +
                    "fdUAlm , " +
                    "fiUnd , " +
                    "fdCANAlm , " +
                    "fdCANBas , " +
                    "fdCANLog ,  " +
                    "fdCANCom , " +
                    "fdCANCsm , " +
                    "fdCan ," +
                    "fcEnvAlmCod , " +
                    "fiEnvAlmPrs , " +
                    "fdEnvAlmTar , " +
                    "fcEnvAlmTaV , " +
                    "fdEnvAlmCan ," +
                    "fcEnvBasCod , " +
                    "fiEnvBasPrs , " +
                    "fdEnvBasTar , " +
                    "fcEnvBasTaV , " +
                    "fdEnvBasCan ," +
                    "fcEnvLogCod , " +
                    "fiEnvLogPrs , " +
                    "fdEnvLogTar , " +
                    "fcEnvLogTaV , " +
                    "fdEnvLogCan ," +
                    "fcEnvComCod , " +
                    "fiEnvComPrs , " +
                    "fdEnvComTar , " +
                    "fcEnvComTaV , " +
                    "fdEnvComCan ," +
                    "fcEnvCsmCod , " +
                    "fiEnvCsmPrs , " +
                    "fdEnvCsmTar , " +
                    "fcEnvCsmTaV , " +
                    "fdEnvCsmCan ," +
                    "fcEnvPesCod , " +
                    "fiEnvPesPrs , " +
                    "fdEnvPesTar , " +
                    "fcEnvPesTaV , " +
                    "fdEnvPesCan ," +
                    "fdTara , " +
                    "fdPrecio , " +
                    "fcTDto , " +
                    "fdDto , " +
                    "fcDtoPP , " +
                    "fdIPV , " +
                    "fiGTR ," +
                    "fiTR , " +
                    "fdITR , " +
                    "fcEsEnv , " +
                    "fcDep , " +
                    "fcFia ," +
                    " fdFia , " +
                    "fdPesAlm ," +
                    "fdPesLog ," +
                    " fdPesCom ," +
                    " fdPesCsm ," +
                    " fdVolAlm ," +
                    " fdVolLog ," +
                    " fdVolCom ," +
                    " fdVolCsm ," +
                    " fiProm , " +
                    "fcRet , " +
                    "fcCoE , " +
                    "fcCoECla , " +
                    "fiCoETip , " +
                    "fdCoEVal , " +
                    "fiCoEApli , " +
                    "fdCoEPreRES , " +
                    "fcCoETipRES , " +
                    "fdCoEDtoRES , " +
                    "fdCoEPreAJU , " +
                    "fcCoELab , " +
                    "fcOfe , " +
                    "fcOfeCla , " +
                    "fiOfeTip , " +
                    "fdOfeValor , " +
                    "fdOfeAdi , " +
                    "fiOfeApli , " +
                    "fdOfePreRES , " +
                    "fcOfeTipRES , " +
                    "fdOfeDtoRES , " +
                    "fcOfeLabel , " +
                    "fcPrE , " +
                    "fcPrECla , " +
                    "fiPrETipo , " +
                    "fdPrEVal , " +
                    "fdPrEAdi , " +
                    "fcTrz , " +
                    "fcRecu , " +
                    "fcForNum , " +
                    "fdPrTarifa , " +
                    "fcInci , " +
                    "fcUltVta , " +
                    "fdUndCan , " +
                    "fdUndTol , " +
                    "fdTamU , " +
                    "fdTamC ," +
                    "fdPrAju , " +
                    "fcTeleventa , " +
                    "fcClaveLP , " +
                    "fcQuinL," +
                    " fcHRL," +
                    " fcSubv , " +
                    "fcGesAC , " +
                    "fdImpu1 , " +
                    "fdImpu2 , " +
                    "fdImpu3 , " +
                    "fdImpu4 , " +
                    "fdImpu5 ," +
                    "fdImpu6, " +
                    "fcDesc1, " +
                    "fcPrEApliFra, " +
                    "fcPelTipoIva, " +
                    "fcClasesART, " +
                    "fcClaveAP, " +
                    "fdPrEExterna," +
                    "fcPrERefeEsta, " +
                    "fiReserva, " +
                    "fcProvision, " +
                    "fcDepoExc " +
                        ") VALUES (";
            // Numbers go into the SQL text with the default locale. Only pdShNumero has its
            // decimal comma turned into a point, so 125.5 formatted as "125,500000" becomes
            // 125.500000. Zero-padded integers such as liLinea 7 as "007" are still read by SQLite
            // as the number 7.
            String zcCommSQL2 =
                    String.format(Locale.getDefault(), "%d", zidReserva) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%04d", piShEjercicio) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                            String.format(Locale.getDefault(), "%03d", liLinea) + "," +
                            String.format(Locale.getDefault(), "%d", 0) + "," +
                            "?," +
                            String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + "," +
                            "?," +
                            "?," +
                            "?," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getTiva()) + "," + //fiTipoIVA
                            "?," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getSecc()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getDiv()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getfam()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getSubf()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getGru()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getFab()) + "," +
                            String.format(Locale.getDefault(), "%d", oArticulo.getMar()) + "," +
                            "?," + //fcSiUnd
                            String.format(Locale.getDefault(), "%d", ziMedi) + "," +
                            MdShared.FloatToString(oArticulo.getMult(), 2) + "," +
                            MdShared.FloatToString(oArticulo.getUndCom(), 0) + "," +
                            MdShared.FloatToString(oArticulo.getUndLog(), 0) + "," +
                            MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
                            MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                            MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
                            String.format(Locale.getDefault(), "%d", 0) + "," + // fiUnd
                            "";

            // Only fdCANCsm and fdCan start with pdAutoProm, and the other unit quantities start
            // at 0. fdCan uses piDeciCan decimals, while fdCANCsm always uses 2.
            String zcCommSQL3=MdShared.FloatToString(0, 2) + "," + // fdCANAlm
                    MdShared.FloatToString(0, 2) + "," + // fdCANBas
                    MdShared.FloatToString(0, 2) + "," + // fdCANLog
                    MdShared.FloatToString(0, 2) + "," + // fdCANCom
                    MdShared.FloatToString(pdAutoProm, 2) + "," +// fdCANCsm
                    MdShared.FloatToString(pdAutoProm, piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oArticulo.getPreEAlm()) + "," +
                    MdShared.FloatToString(ldzzEnvAlmTar, 2) + "," +
                    "?," +
                    MdShared.FloatToString(oArticulo.getCanEAlm(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oArticulo.getPreEBas()) + "," +
                    MdShared.FloatToString(ldzzEnvBasTar, 2) + "," +
                    "?," +
                    MdShared.FloatToString(oArticulo.getCanEBas(), piDeciCan) + "," +
                    "?,";

            // fdPrTarifa and fdPrAju each come from a separate BuscaTarifa call. pdPreEPorc is
            // appended with Java's float-to-string, which always uses a point, as in 0.0.
            String zcCommSQL4 = String.format(Locale.getDefault(), "%d", oArticulo.getPreELog()) + "," +
                    MdShared.FloatToString(ldzzEnvLogTar, 2) + "," +  //ldzzEnvLogTar
                    "?," +  //ldzzEnvLogTav
                    MdShared.FloatToString(oArticulo.getCanELog(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oArticulo.getPreECom()) + "," +
                    MdShared.FloatToString(ldzzEnvComTar, 2) + "," +
                    "?," +
                    MdShared.FloatToString(oArticulo.getCanECom(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oArticulo.getPreECsm()) + "," +
                    MdShared.FloatToString(ldzzEnvCsmTar, 2) + "," +
                    "?," +
                    MdShared.FloatToString(oArticulo.getCanECSm(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oArticulo.getPreEPes()) + "," +
                    MdShared.FloatToString(ldzzEnvPesTar, 2) + "," +
                    "?," +
                    MdShared.FloatToString(oArticulo.getCanEPes(), piDeciCan) + "," +
                    MdShared.FloatToString(0, piDeciCan) + "," + // fdTara
                    MdShared.FloatToString(0, piDeciPre) + "," +
                    "'%'," +
                    MdShared.FloatToString(0, piDeciDto) + "," +
                    "?," +
                    MdShared.FloatToString(zdPrecio, 6) + "," +
                    String.format(Locale.getDefault(), "%d", ziGroTR) + "," +
                    String.format(Locale.getDefault(), "%d", ziTR) + "," +
                    MdShared.FloatToString(zdITR, 6) + "," +
                    "'0'," +  // fcEsEnv
                    "'0'," + //fcDep
                    "'0'," + //fcFia
                    MdShared.FloatToString(0, 2) + "," + //fdFia
                    MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," + //fdPesAlm
                    MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," + //fdPesLog
                    MdShared.FloatToString(oArticulo.getComPes(),3) + "," + //fdPesCom
                    MdShared.FloatToString(oArticulo.getSumPes(),3) + "," + //fdPesCsm
                    MdShared.FloatToString(oArticulo.getAlmVol(),3) + "," + //fdVolAlm
                    MdShared.FloatToString(oArticulo.getLogVol(),3) + "," + //fdVolLog
                    MdShared.FloatToString(oArticulo.getComVol(),3) + "," + //fdVolCom
                    MdShared.FloatToString(oArticulo.getSumVol(),3) + "," + //fdVolCsm
                    String.format(Locale.getDefault(), "%d", piAutoProm) + "," + //fiProm
                    "'0'," + //fcRet
                    "'0'," + //fcCoE
                    "''," + //fcCoECla
                    "0," + //fiCoETip
                    "0," + //fdCoeVal
                    "0," + //fiCoeApli
                    "0," + //fdCoePres
                    "''," + //fcCoeTipRES
                    "0," + //fdCoeDtoRES
                    "0," + //fdCoePreADJ
                    "'',"+ //fcCoeLAB
                    "'0'," + //fcOfe
                    "''," + //fcOFeClas
                    "0," + //fiOFeTip
                    "0," + //fdOFeValor
                    "0," + //fdOFeAdi
                    "0," + //fiOFeApli
                    "0," + //fdOFePres
                    "''," + //fcOFeTipRES
                    "0," + //fdOFeDtoRES
                    "''," + //fcOfeLABEL
                    "'',"+ // fcPrE
                    "'',"+ // fcPrECla
                    String.format(Locale.getDefault(), "%d", 0) + "," + // fiPrETipo
                    MdShared.FloatToString(0, piDeciPre) + "," + // fdPrEVal
                    MdShared.FloatToString(0, piDeciPre) + "," + // fdPrEAdi
                    "?," +  // fcTrz
                    "'R'," + // Inicialmente se graban como recuperadas
                    "'',"+   // fcForNum
                    MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","+
                    "'',"+ // fcInci
                    "'',"+ // fcUltVta
                    MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
                    MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
                    MdShared.FloatToString(pdTamU, 6) + "," +
                    MdShared.FloatToString(pdTamC, 6) + "," +
                    MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","+ // fdPrAju
                    "'0',"+ // fcTeleventa
                    "'','', ''," + // fcClaveLP, fcQuinL, fcHRL
                    "'',"+ // fcSubv
                    " '',"+ // fcGesAc
                    "0.0,"+ // Impu 1
                    "0.0,"+ // Impu 2
                    "0.0,"+ // Impu 3
                    "0.0,"+ // Impu 4
                    "0.0,"+ // Impu 5
                    "0.0,"+ // Impu 6
                    "'',"+ // Desc 1
                    "'1',"+ // PrEApliFra
                    "?,"+ // Impuestos aplicables
                    "?,"+  // fcClasesART
                    "'',"+  // fcClaveAp
                    pdPreEPorc + ", ?," + // fdPrEExterna, fcPrERefeEsta
                    "0," + // fiReserva
                    "''," + // fcProvision
                    "'0'"+   // fcDepoExc

                    ")";

            // The 26 "?" placeholders across the four parts bind by position to this array: order
            // key, article fields, then code and tara text for each envase, DtoPP, Trz, tax type,
            // classes and PrE reference. Adding or moving a column means changing the column list,
            // the value list and this array together, or values land in the wrong column.
            String SQLCommand = zcCommSQL1 + zcCommSQL2 + zcCommSQL3 + zcCommSQL4;
            // Grabar línea
            db.execSQL(SQLCommand, new Object[]{
                    pcShPedido,
                    pcShSerie,
                    pcShEmisor,
                    oArticulo.getCodigo(),
                    pcTienePrese,
                    oArticulo.getDOS(),
                    oArticulo.getDes(),
                    oArticulo.getTipArt(),
                    oArticulo.getGEsUnd(),
                    oArticulo.getEAlm(),
                    lczzEnvAlmTav,
                    oArticulo.getEBas(),
                    lczzEnvBasTav,
                    oArticulo.getELog(),
                    lczzEnvLogTav,
                    oArticulo.getECom(),
                    lczzEnvComTav,
                    oArticulo.getECsm(),
                    lczzEnvCsmTav,
                    oArticulo.getEPes(),
                    lczzEnvPesTav,
                    oArticulo.getDtopp(),
                    oArticulo.getTrz(),
                    lczzTiV,
                    lczzClasesArt,
                    pcPreERefe});

        } catch (Exception e) {
            // Error al grabar la línea
            AvisoYN("ERROR (GrabaPlus)",e.getMessage(), getActivity());
        }

    }

    /**
     * Lee la tara de un envase
     *
     * @return True si lo encuentra, false si no
     */
    private boolean leeArtEnv(String lcArtEnv, String lcPrsEnv) {

        // Defaults are reset first, so a miss leaves pdRes at 0 and pcRes as "".
        boolean res = false;
        pdRes = 0;
        pcRes = "";
        // lcPrsEnv goes into the SQL text unquoted, so it must be a numeric literal such as "005".
        // The article code is bound. Only the first row is read.
        String cQuery = "SELECT fdArtTara, fcArtVarTara FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese = " + lcPrsEnv + " order by fcArtCodigo, fiArtPrese";
        Cursor crART = db.rawQuery(cQuery, new String[]{lcArtEnv});
        if (crART.moveToFirst()) {
            pdRes=crART.getFloat(0);
            pcRes = crART.getString(1);
            res = true;
        }

        crART.close();
        return res;
    }

    /**
     * Lee la tabla de TR
     *
     * @return True si lo encuentra, false si no
     */

    private boolean leeTR(int iCodigo) {

        // piRes and pdRes are reset to 0 first, and only the first matching group is used.
        boolean res = false;
        piRes = 0;
        pdRes = 0;

        // The group code is written into the query as a quoted text literal.
        String cQuery = "SELECT fcGTRTipo, fdGTRImporte FROM GruposTR WHERE GruposTR.fiGTRGrupo = '" +
                iCodigo + "'";
        Cursor crART = db.rawQuery(cQuery, null);

        if (crART.moveToFirst()){
            // fcGTRTipo is read as text and turned into the TR code with StringToInteger.
            piRes=StringToInteger(crART.getString(0));
            pdRes = crART.getFloat(1);
            res = true;
        }
        crART.close();
        return res;
    }

	/**
	 * Returns true when the line must be rejected for a price below the minimum or a discount
	 * above the allowed one. Accepting a warning sets plExcePre or plExceDto instead.
	 */
	private boolean ExcesoDto() {
	    float ldMx = 0.0F;
	    float ldPreMin = 0.0F;
	    String cClave = "";
	    String cQuery;
	    Cursor rdr4;
	    
		boolean lRes = false;
		String cDtopp = oArticulo.getDtopp();
	    //***** Comprobacion Descuento e CANT ********//
	    boolean lContinua;
	    float dCan = fxDiCan();
	    // Lines whose quantity sign runs against the document type (positive on "D", negative on
	    // "V") and provision lines skip both checks.
	    if ((oPedidosCab.getTipoDoc().trim().equals("D") && dCan > 0) || (oPedidosCab.getTipoDoc().trim().equals("V") && dCan < 0)) {
	    	lContinua = false;
	    } else { //Comprobamos 
	    	lContinua = true;
	    }
	    if (plSiProvision) {
	    	lContinua = false;
	    }
	    if (lContinua) {
		    // d_PRE
		    float dPreci = 0;
		    if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) dPreci = StringTofloat(etPrec.getText().toString().trim());
		    // d_DES
		    float dDescu = 0;
		    String cTipoDto; 
		    if (!btnDto.getText().equals("Dto(%)") && !btnDto.getText().equals("Prom.%")) {
			    if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciPre))  dDescu = StringTofloat(etDto.getText().toString().trim());
		    	cTipoDto = "I";
		    } else {
			    if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))  dDescu = StringTofloat(etDto.getText().toString().trim());
		    	cTipoDto = "%";
		    }
		    
		    if (piProm == 0) {
			    int iCliTari;
			    if (plSWFR) {
				    iCliTari = oPedidosCab.getTari();
			    } else {
				    iCliTari = oCliente.getTarifa();
			    }
				// Only client tariffs 1 to 6 pick a discount key. Any other value leaves cClave
				// empty, so no maximum discount applies.
				if (iCliTari == 1) cClave = oArticulo.getDto1();
				if (iCliTari == 2) cClave = oArticulo.getDto2();
				if (iCliTari == 3) cClave = oArticulo.getDto3();
				if (iCliTari == 4) cClave = oArticulo.getDto4();
				if (iCliTari == 5) cClave = oArticulo.getDto5();
				if (iCliTari == 6) cClave = oArticulo.getDto6();
			
				if (!cClave.trim().equals("")) {
					cQuery = "SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?";
					rdr4 = db.rawQuery(cQuery, new String[]{cClave});	  
					// If several rows match, the last row's percentage wins.
					if (rdr4.moveToFirst()) {
						do {
							ldMx = MdShared.Redondea(rdr4.getFloat(0), 2);
						} while(rdr4.moveToNext());	  	
					}
					rdr4.close();		
				}
		 		
				// A minimum-price tariff of "0" leaves ldPreMin at zero, which disables the
				// minimum-price check.
				if (!pcTarifaMin.trim().equals("0")) {
				    if (pcTarifaMin.trim().equals("1")) ldPreMin = MdShared.Redondea(oArticulo.getTar1(), oGeneral.getDeciPre());
				    if (pcTarifaMin.trim().equals("2")) ldPreMin = MdShared.Redondea(oArticulo.getTar2(), oGeneral.getDeciPre());
				    if (pcTarifaMin.trim().equals("3")) ldPreMin = MdShared.Redondea(oArticulo.getTar3(), oGeneral.getDeciPre());
				    if (pcTarifaMin.trim().equals("4")) ldPreMin = MdShared.Redondea(oArticulo.getTar4(), oGeneral.getDeciPre());
				    if (pcTarifaMin.trim().equals("5")) ldPreMin = MdShared.Redondea(oArticulo.getTar5(), oGeneral.getDeciPre());
				    if (pcTarifaMin.trim().equals("6")) ldPreMin = MdShared.Redondea(oArticulo.getTar6(), oGeneral.getDeciPre());
				}
				  
				// substring(0,1) throws if pcUsuFUN is empty.
				if ((oArticulo.getTipArt().trim().equals("3") || (pcUsuFUN.substring(0,1).trim().equals("0"))) && !pcPreMinimo.trim().equals("1")) {
					// Promocionales e Ignorado no hacemos nada
				} else { //Comprobamos Precio
					// Lines marked as offer or the other checkbox, when that box is visible, are
					// not checked.
					if ((chkOfe.getVisibility() == View.GONE || !chkOfe.isChecked()) && (chkCoe.getVisibility() == View.GONE || !chkCoe.isChecked())) {
						if (piProm == 0) {
					     if (ldMx != 0 || ldPreMin != 0) {
					        float ldTarifa = BuscaTarifa();
					        
					        // Net price after the line discount. "I" subtracts an amount and "%"
					        // subtracts a percentage. For example, 10.00 at 15% gives 8.50.
					        float ldPR = dPreci;
					        // aplicamos el descuento
					        if (dDescu != 0) {
					            if (cTipoDto.trim().equals("I")) {
					                ldPR = ldPR - dDescu;
					            } else {
					                ldPR = ldPR - ((ldPR * dDescu) / 100);
					            }
					        }
							// Under the "DYC" licence only a negative pdDtoQto is applied, rounded
							// to 2 decimals. Otherwise any non-zero value is applied when
							// DtoMenVta is "1".
							if (pcShLicencia.trim().equals("DYC")) {
								if (pdDtoQto < 0 && cDtopp.trim().equals("1")) {
									ldPR = MdShared.Redondea(ldPR + ((pdDtoQto * ldPR) / 100), 2);
								}
							} else {
								if ( oGeneral.getDtoMenVta().trim().equals("1") ) {
									if (pdDtoQto != 0 && cDtopp.trim().equals("1")) {
										ldPR = ldPR + ((pdDtoQto * ldPR) / 100);
                                    }
								}
							}
							
				            // Discount taken against the tariff price, as a percentage. With
				            // tariff 10.00 and net 8.50 this gives 15.00, which is then compared
				            // with ldMx.
				            float  ldDD = BuscaTarifa() - ldPR;
				            float  ldDD1; 
				            float  ldDD2;                            
				        
				            if (ldTarifa != 0.0) {
				                ldDD1 = ((ldDD * 100) / ldTarifa);
				            } else {
				                ldDD1 = 0;
				            }
				        
				            ldDD2 = MdShared.Redondea(ldDD1, 2);
				        
				            //* PRECIO MINIMO /
				            if (!pcPreMinimo.trim().equals("1") && ldPreMin != 0) {
				                if (ldPreMin > ldPR) {
				                    if (pcPreMinimo.trim().equals("3")) {
										DialogoAviso("Control Precio", "Precio inferior al MINIMO", "", false);
					                    lRes = true;
					                }
				                    if (pcPreMinimo.trim().equals("2")) {
											// plResul is reset before the dialog, so lRes depends
											// on whatever plResul holds once DialogoAviso returns.
											plResul = false;
											DialogoAviso("Control Precio", "Precio inferior al MINIMO", "\u00ef\u00bf\u00bdDesea continuar?", true);
											if (!plResul) {
							                    lRes = true;
											} else {
												plExcePre = true;
											}
				                    } 
				                }
				            }
				        
				            // The discount check runs only if the price check has not already
				            // rejected the line.
				            if (!pcUsuFUN.substring(0,1).trim().equals("1") && !lRes) {
				                if (ldMx != 0) {
				                    if (ldDD2 > ldMx) {
				                        if (pcUsuFUN.substring(0,1).trim().equals("3")) {
											DialogoAviso("Exceso Descuento", "Descuento superior al permitido", "", false);
						                    lRes = true;
						                }
				                        if (pcUsuFUN.substring(0,1).trim().equals("2")) {
											plResul = false;
											DialogoAviso("Exceso Descuento", "Descuento superior al permitido", "\u00ef\u00bf\u00bdDesea continuar?", true);
											if (!plResul) {
							                    lRes = true;
											} else {
												plExceDto = true;
											}
					                    } 
				                    }
				                }
				            }	
					     }
						}
					} 
				}           	
			}
	    }
		return lRes;
	}


	/**
	 * Cuts toward zero rather than rounding. Trunca(2, 3.149) gives 3.14 and Trunca(2, -1.239)
	 * gives -1.23. numero*div must fit in an int.
	 */
	public float Trunca(int numeroDecimales, float numero){
	      if(numeroDecimales == 0){
	         return (int) numero;
	      } else {
	          int ent; // parte entera
	          int div = 1; 
	          for (int i = 0; i < numeroDecimales; i++)
	        	  div *= 10;
	          ent = (int) (numero * div);
	 	      return (float) ent/div;
	      }
	}

    /**
     * Rounds half-up at the given decimals rather than truncating. For example, 2.346 at 2
     * decimals gives 2.35.
     */
    public float TruncaN(int numeroDecimales, float decimal){
          double potencia = Math.pow(10, numeroDecimales);
          return (float) ((float) Math.round((float) (decimal * potencia)) / potencia);
    }

	
	@Override
	public void setOnSubmitListener(String arg, TmpONE oTmpONE) {
		  plYabtnTrz = false;
		  // Reopens the database only when a handle exists but has been closed.
		  if (db != null && db.isOpen() == false) {
			  AbrirBD();
		  }
		  if (!arg.trim().equals("Grabar")) {
		    if (arg.trim().equals("Cancelar")) {
		      Cursor rdr;
		      String cQuery;
		      String cLote = "";
		      cQuery = "SELECT * FROM TmpONE";
		      rdr = db.rawQuery(cQuery, null);      
		      // On cancel the lot field is restored from column 4 of the last TmpONE row, or
		      // emptied if the table is empty.
		      if (rdr.moveToFirst()) {
		          do {
		        	  cLote = rdr.getString(4);
		          } while(rdr.moveToNext());        
		      }
		      rdr.close();
		      etLote.setText(cLote);
		      piFoco = 33;
		      EnviaFocoNext();
		    } else {
		    	if (arg.trim().equals("Completado")) {
		    		ValidaLinea();
		    	}
		    }
		  }
		  // The TRZ dialog is dismissed on every outcome, because it is created non-cancelable.
		  TRZDialogo.dismiss();
	}

	private void DialogoTRZ() {
		TRZDialogo = new DialogoTRZ();
		TRZDialogo.mListener = this;
		// Because the dialog cannot be cancelled, it is only closed from setOnSubmitListener.
		TRZDialogo.setCancelable(false);
	    TRZDialogo.pcArticulo = oArticulo.getCodigo();
	    TRZDialogo.piPress = oArticulo.getPrese();
	    TRZDialogo.db = db;
	    TRZDialogo.piDeciCan = piDeciCan;
	    TRZDialogo.pcGenTRZObli = oGeneral.getTrzObli();
	    TRZDialogo.pcGenTRZPide  = oGeneral.getTrzPedi();
	    TRZDialogo.pcGenFUN = oGeneral.getFun();
	    TRZDialogo.oTmpONE = oTmpONE;
	    TRZDialogo.pdCANTOT = fxDiCan();
	    TRZDialogo.oGeneral = oGeneral;
	    TRZDialogo.pcLoteAnt = pcLoteAnt;
	    TRZDialogo.pcUsuExiControl = pcUsuExiControl;
	    // Units are passed only for unit-managed articles and only when the units field holds a
	    // whole number.
	    if (oArticulo.getGEsUnd().trim().equals("1")) {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) TRZDialogo.pdUNDTOT = StringTofloat(etUnd.getText().toString().trim());
	    }
	    TRZDialogo.pcUsuVAR = pcUsuVAR;
	    TRZDialogo.show(getFragmentManager(), "");
	}

    // Fills the dialog fields from the order line being edited
    private void PintaModi() {

        // Stays true for the whole fill and is reset only at the end of this method.
        plCargandoModi = true;
        // These run before any line value is written, so everything set below overrides what they
        // put in the fields.
        fxAgru();
        PantaArticulo();
        fxCan(false);
        // Two fill paths depending on plSRCDLin. The other path, further down, always shows the
        // line price and does not recompute coefficients or offers.
        if ( ! plSRCDLin) {
            // With zero quantity the price field keeps whatever earlier code put there.
            if (oPedidosLin.getCan() != 0) {
                etPrec.setText(fFormataVer(oPedidosLin.getPrecio(), piDeciPre));
            }
            // For article type "2", anything other than a "Pedido" shows the total in etCanTot and
            // resets etCan to 0. With quantity 12 and 2 decimals, that gives etCanTot "12.00" and
            // etCan "0.00".
            if (oArticulo.getTipArt().trim().equals("2")) {
                // Only visible fields are filled, so hidden packaging levels keep their current
                // text.
                if (etLog.getVisibility() == View.VISIBLE)
                    etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
                if (etCom.getVisibility() == View.VISIBLE)
                    etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
                if (oPedidosLin.getSiUnd().trim().equals("1"))
                    etUnd.setText(fFormataVer(oPedidosLin.getUnd(), 0));
                etNeto.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
                if (pcDocDoc.trim().equals("Pedido")) {
                    etCan.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
                } else {
                    etCanTot.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan).trim());
                    etCan.setText(fFormataVer(0, piDeciCan));
                }
            } else {
                etAlm.setText(fFormataVer(oPedidosLin.getCANAlm(), 0));
                etBas.setText(fFormataVer(oPedidosLin.getCANBas(), 0));
                etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
                etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
                etUnd.setText(fFormataVer(oPedidosLin.getCANCsm(), piDeciCan));
                etCan.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
            }

            // Percentage discounts use the discount decimals; amount discounts use the price
            // decimals.
            if (oPedidosLin.getTDto().trim().equals("%")) {
                btnDto.setText("Dto(%)");
                tvTipoDto.setText("Descuento en porcentaje");
                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto));
            } else {
                btnDto.setText("Dto(I)");
                tvTipoDto.setText("Descuento en importe");
                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciPre));
            }

            if (oPedidosLin.getFia().trim().equals("1"))
                btnPrecio.setText("Fianza");

            // A line saved with a coefficient gets its stored coefficient values back instead of a
            // fresh calculation, so editing keeps what was saved.
            if (oPedidosLin.getCoE().trim().equals("1")) {
                chkCoe.setVisibility(View.VISIBLE);
                chkCoe.setChecked(true);
                btnCoe.setVisibility(View.VISIBLE);
                piCETip = oPedidosLin.getCoETip();
                piCEApl = oPedidosLin.getCoEApli();
                pcCECla = oPedidosLin.getCoECla();
                pdCEVal = oPedidosLin.getCoEVal();
                pdCoeDesRES = oPedidosLin.getCoEDtoRES();
                pdCoePreRES = oPedidosLin.getCoEPreRES();
                pcCoeTipRES = oPedidosLin.getCoETipRES();
                pdCoePreAJU = oPedidosLin.getCoEPreAJU();
                pcCoeMensa = oPedidosLin.getCoELab();
            } else {
                if ( ! plSRCDLin) {
                    chkCoe.setVisibility(View.GONE);
                    chkCoe.setChecked(false);
                    btnCoe.setVisibility(View.GONE);

                    // The coefficient state is reset and then recomputed by fxCOE. The checkbox
                    // reappears, unchecked, only if that leaves a non-empty pcCECla.
                    AceraCE();
                    // Requires getFun() to be at least 8 characters and getCliSW() at least 18, or
                    // substring throws. The coefficient is looked for only when there is no
                    // provision note.
                    if ( ! plSWFR && oGeneral.getFun().substring(7, 8).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17, 18).equals("1")) {
                        fxCOE(true);
                        if ( ! pcCECla.trim().equals("")) {
                            chkCoe.setVisibility(View.VISIBLE);
                            chkCoe.setChecked(false);
                        }
                    }
                }
            }

            if (oPedidosLin.getOfe().trim().equals("1")) {
                chkOfe.setVisibility(View.VISIBLE);
                chkOfe.setChecked(true);
                if (!pcGesCAM.substring(3, 4).trim().equals("1"))
                    chkOfe.setEnabled(false);
                btnOfe.setVisibility(View.VISIBLE);
                piOfTip = oPedidosLin.getOfeTip();
                piOfApl = oPedidosLin.getOfeApli();
                pcOfCla = oPedidosLin.getOfeCla();
                pdOfPor = oPedidosLin.getOfeAdi();
                pdOfVal = oPedidosLin.getOfeValor();
                pdOfDesRES = oPedidosLin.getOfeDtoRES();
                pdOfPreRES = oPedidosLin.getOfePreRES();
                pcOfTipRES = oPedidosLin.getOfeTipRES();
                pcOfeMensa = oPedidosLin.getOfeLabel();
                // The stored offer discount overrides the line discount only when it is non-zero.
                if (pdOfDesRES != 0)
                    etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
            } else {
                if ( ! plSRCDLin) {
                    chkOfe.setVisibility(View.GONE);
                    chkOfe.setChecked(false);
                    btnOfe.setVisibility(View.GONE);

                    AceraOfertas();
                    if (!plSWFR && oGeneral.getFun().substring(6, 7).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1")) {
                        fxOfe(false, true);
                        if (!pcOfCla.trim().equals("")) {
                            chkOfe.setVisibility(View.VISIBLE);
                            chkOfe.setChecked(false);
                        }
                    }
                }
            }

            if (oPedidosLin.getPrE().trim().equals("1")) {
                chkPre.setVisibility(View.VISIBLE);
                chkPre.setChecked(true);
                if (!pcGesCAM.substring(4, 5).trim().equals("1"))
                    chkPre.setEnabled(false);
                btnPrE.setVisibility(View.VISIBLE);
                // Under licence "MOR" the special-price controls stay hidden even though the line
                // keeps its special-price values.
                if (pcShLicencia.trim().equals("MOR")) {
                    chkPre.setVisibility(View.GONE);
                    btnPrE.setVisibility(View.GONE);
                }
                piPreTip = oPedidosLin.getPrETipo();
                pcPreCla = oPedidosLin.getPrECla();
                pdPrePor = oPedidosLin.getPrEAdi();
                pdPreVal = oPedidosLin.getPrEVal();
            } else {
                if ( ! plSRCDLin) {
                    chkPre.setVisibility(View.GONE);
                    chkPre.setChecked(false);
                    btnPrE.setVisibility(View.GONE);

                    AceraPrE();
                }
            }

            // creditos y devoluciones
            if ((pcTipoDocu.trim().equals("D") && oPedidosLin.getCan() > 0) || (pcTipoDocu.trim().equals("V") && oPedidosLin.getCan() < 0)) {
                // The motive spinner appears for returns ("D") with positive quantity or sales
                // ("V") with negative quantity. In other words, whenever the sign runs against the
                // document type.
                spmotivo.setVisibility(View.VISIBLE);
                // pcUsuVAR must hold at least 33 characters; position 32 set to "1" reopens the
                // price field on these lines.
                if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                    etPrec.setFocusableInTouchMode(true);
                    etPrec.setFocusable(true);
                    etPrec.setEnabled(true);
                }
                // Recu codes map to adapter labels that must match exactly. Only "R" shows the lot
                // fields, and only on a "Pedido".
                if (oPedidosLin.getRecu().trim().equals("R")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                    if (pcDocDoc.trim().equals("Pedido")) {
                        lblNomLote.setVisibility(View.VISIBLE);
                        etLote.setVisibility(View.VISIBLE);
                        btnTRZ.setVisibility(View.VISIBLE);
                    }
                }
                if (oPedidosLin.getRecu().trim().equals("C")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                    if (pcDocDoc.trim().equals("Pedido")) {
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
                if (oPedidosLin.getRecu().trim().equals("D")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                    if (pcDocDoc.trim().equals("Pedido")) {
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
                if (oPedidosLin.getRecu().trim().equals("O")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                    if (pcDocDoc.trim().equals("Pedido")) {
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
            } else {
                spmotivo.setVisibility(View.GONE);
                if (pcDocDoc.trim().equals("Pedido")) {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            // Falls back to the first entry when no incidence code matches. Only the list code is
            // trimmed before comparing.
            spInci.setSelection(0);
            for (int i = 0; i < arrInci.size(); i++) {
                if (arrInci.get(i).getCod().trim().equals(oPedidosLin.getInci())) {
                    spInci.setSelection(i);
                    break;
                }
            }

            btnProm.setVisibility(View.VISIBLE);
            // cVarios, once trimmed, needs at least 3 characters. The button hides only when
            // positions 1 and 2 are both "0".
            if (oArticulo.getcVarios().trim().substring(1, 2).equals("0") && oArticulo.getcVarios().trim().substring(2, 3).equals("0"))
                btnProm.setVisibility(View.GONE);
            // A line carrying a promotion locks price and discount. Type 3 shows the pre-promotion
            // value as an amount discount, while any other type restores the earlier price and a
            // percentage discount.
            if (oPedidosLin.getProm() != 0) {
                etPrec.setEnabled(false);
                etDto.setEnabled(false);

                if (oPedidosLin.getProm() == 3) {
                    btnDto.setText("Prom(I)");
                    tvTipoDto.setText("Descuento en importe");
                    tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                    etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                    etDto.setText(fFormataVer(pdDtoAntes, piDeciPre));
                } else {
                    etPrec.setText(fFormataVer(pdPreAntes, piDeciPre));
                    btnDto.setText("Dto(%)");
                    tvTipoDto.setText("Descuento en porcentaje");
                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                    etDto.setText(fFormataVer(pdDtoAntes, piDeciDto));
                }
                btnProm.setText("(X) Promociones");
            } else
                btnProm.setText("Promociones");
        } else {
            etPrec.setText(fFormataVer(oPedidosLin.getPrecio(), piDeciPre));
            if (oArticulo.getTipArt().trim().equals("4")) {
                // This tests the button caption as earlier code left it. The caption taken from
                // the line's own Fia flag is set only further down.
                if (btnPrecio.getText().equals("Fianza"))
                    etPrec.setText(fFormataVer(pdFianza, piDeciPre));
            }
            if (oArticulo.getTipArt().trim().equals("2")) {
                if (etLog.getVisibility() == View.VISIBLE)
                    etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
                if (etCom.getVisibility() == View.VISIBLE)
                    etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
                if (oPedidosLin.getSiUnd().trim().equals("1"))
                    etUnd.setText(fFormataVer(oPedidosLin.getUnd(), 0));
                etNeto.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
                // On this path type "2" always puts the total in etCanTot, whatever the document
                // type.
                etCanTot.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan).trim());
                etCan.setText(fFormataVer(0, piDeciCan));
            } else {
                etAlm.setText(fFormataVer(oPedidosLin.getCANAlm(), 0));
                etBas.setText(fFormataVer(oPedidosLin.getCANBas(), 0));
                etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
                etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
                etUnd.setText(fFormataVer(oPedidosLin.getCANCsm(), piDeciCan));
                etCan.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
                // When the quantity field is locked, the article has multiple 1, and there is no
                // consumption quantity, the unit field mirrors the total instead.
                if (! etCan.isEnabled()) {
                    if (oArticulo.getMult() == 1 && oPedidosLin.getCANCsm() == 0) {
                        etUnd.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
                    }
                }
            }

            if (oPedidosLin.getTDto().trim().equals("%")) {
                btnDto.setText("Dto(%)");
                tvTipoDto.setText("Descuento en porcentaje");
                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto));
            } else {
                btnDto.setText("Dto(I)");
                tvTipoDto.setText("Descuento en importe");
                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciPre));
            }

            if (oPedidosLin.getFia().trim().equals("1"))
                btnPrecio.setText("Fianza");


            // Considerar Coeficientes
            if (pcGenFun.substring(7, 8).trim().equals("1") && pcProvNota.trim().equals("")  && oCliente.getCliSW().substring(17, 18).equals("1") && ! pcCECla.trim().equals("")) {
                // A checked coefficient replaces both the discount and the price just loaded from
                // the line. Its result type decides whether the discount is shown as a percentage
                // or an amount.
                if (chkCoe.isChecked()) {
                    if (pcCoeTipRES.trim().equals("%")) {
                        // Valor del coeficiente escalonado en el descuento
                        btnDto.setText("Dto(%)");
                        tvTipoDto.setText("Descuento en porcentaje");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciDto));
                    } else {
                        btnDto.setText("Dto(I)");
                        tvTipoDto.setText("Descuento en importe");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                        etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                        etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
                    }
                    etPrec.setText(MdShared.fFormataVer(pdCoePreRES, piDeciPre));
                }
            }

            // This block runs after the coefficient block and writes the same fields, so when both
            // coefficient and offer are checked, the offer's discount and price are what stay on
            // screen.
            if (pcGenFun.substring(6, 7).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1") && ! pcOfCla.trim().equals("")) {
                if (chkOfe.isChecked()) {
                    if (pcOfTipRES.trim().equals("%")) {
                        btnDto.setText("Dto(%)");
                        tvTipoDto.setText("Descuento en porcentaje");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                    } else {
                        btnDto.setText("Dto(I)");
                        tvTipoDto.setText("Descuento en importe");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                        etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                        etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                    }
                    etPrec.setText(MdShared.fFormataVer(pdOfPreRES, piDeciPre));
                }
            }
        }

        if ( ! (oPedidosLin == null)) {
            pcPreERefe = oPedidosLin.getcPrERefeEsta();
            pdPreEPorc = oPedidosLin.getdPrEExterna();
        }
        // A provision line always ends with price 0, deposit 0, and price, discount and promotions
        // locked. getcProvision() must not return null.
        if ( ! oPedidosLin.getcProvision().trim().equals("")) {
            etPrec.setText(fFormataVer(0, piDeciPre));
            etPrec.setEnabled(false);
            btnPrecio.setText("(Provision)");
            etDto.setEnabled(false);
            btnDto.setEnabled(false);
            btnProm.setEnabled(false);
            plSiProvision = true;
            pdFianza = 0;
        }
        // With a provision note, the promotion checkboxes that are ticked are frozen so they
        // cannot be removed, while unticked ones stay editable. The discount is locked either way.
        if (plPepsico) {
            if ( ! pcProvNota.trim().equals("")) {
                if (chkPre.isChecked()) {
                    chkPre.setEnabled(false);
                }
                if (chkOfe.isChecked()) {
                    chkOfe.setEnabled(false);
                }
                if (chkCoe.isChecked()) {
                    chkCoe.setEnabled(false);
                }
                etDto.setEnabled(false);
            }
        }
        plCargandoModi = false;
    }

    /**
     * Works out the price and discount a condition gives the article: pdCoePreRES, pdCoeDesRES,
     * the net pdCoePreAJU and the text pcCoeMensa.
     */
    private void fxCOE(boolean llnew) {
        // precio de partida segun la tarifa del pedido
        float ldPrePar=0;
        // Only tariffs 1 to 6 are mapped; any other leaves the starting price at 0.
        switch (oPedidosCab.getTari()) {
            case 1: ldPrePar = oArticulo.getTar1(); break;
            case 2: ldPrePar = oArticulo.getTar2(); break;
            case 3: ldPrePar = oArticulo.getTar3(); break;
            case 4: ldPrePar = oArticulo.getTar4(); break;
            case 5: ldPrePar = oArticulo.getTar5(); break;
            case 6: ldPrePar = oArticulo.getTar6(); break;
        }

        // With llnew false, the condition fields already loaded are reused.
        if (llnew) {
            //Volver a Poner CE e Info CE
            AceraCE();
            LeeCondiciones();
        }

        // With an empty key, every result field keeps its value from the previous call.
        if (pcCECla.trim().equals("") == false) {
            // A type outside 1 to 4 also keeps the previous results, yet they are still adjusted
            // and prefixed below.
            switch (piCETip) {
                case 1: //Descuento sobre Precio
                    //Texto
                    if (pdCEVal >= 0) { pcCoeMensa="DTO.PVP -"+MdShared.fFormataVer(pdCEVal,2).trim()+"%"; }
                    else              { pcCoeMensa="QTO.PVP -"+MdShared.fFormataVer(0.0f-pdCEVal,2).trim()+"%"; }
                    //Precio de Salida
                    if (piCEApl==1) {
                        // Mode 1 folds the discount into the price, so 10.00 at 5 gives 9.50.
                        // Otherwise the price stays and the discount is carried apart.
                        pdCoeDesRES=0; pcCoeTipRES="%";
                        pdCoePreRES=MdShared.Redondea(ldPrePar - pdCEVal * ldPrePar / 100,oGeneral.getDeciPre());
                    }
                    else {
                        pdCoeDesRES=pdCEVal; pcCoeTipRES="%";
                        pdCoePreRES=MdShared.Redondea(ldPrePar,piDeciPre);
                    }
                    break;
                case 2: //Importe Descuento sobre Precio
                    //Texto
                    if (pdCEVal >= 0) { pcCoeMensa="IMP.DTO -"+MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim()+"%"; }
                    else              { pcCoeMensa="IMP.QTO -"+MdShared.fFormataVer(0.0f-pdCEVal,oGeneral.getDeciPre()).trim()+"%"; }
                    //Precio de Salida
                    if (piCEApl==1) {
                        pdCoeDesRES=0; pcCoeTipRES="%";
                        pdCoePreRES=MdShared.Redondea(ldPrePar - pdCEVal,oGeneral.getDeciPre());
                    }
                    else {
                        pdCoeDesRES=pdCEVal; pcCoeTipRES="I";
                        pdCoePreRES=MdShared.Redondea(ldPrePar,piDeciPre);
                    }
                    break;
                case 3: //PVP
                    //Texto
                    pcCoeMensa="PVP "+MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim();
                    //Precio de Salida
                    pdCoeDesRES=0; pcCoeTipRES="%";
                    pdCoePreRES=MdShared.Redondea(pdCEVal,piDeciPre);
                    break;
                case 4: //Tarifa
                    //Texto
                    pcCoeMensa="TARIFA "+MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim();
                    //Precio de Salida
                    if (pdCEVal==1) { pdCoePreRES=oArticulo.getTar1(); }
                    if (pdCEVal==2) { pdCoePreRES=oArticulo.getTar2(); }
                    if (pdCEVal==3) { pdCoePreRES=oArticulo.getTar3(); }
                    if (pdCEVal==4) { pdCoePreRES=oArticulo.getTar4(); }
                    if (pdCEVal==5) { pdCoePreRES=oArticulo.getTar5(); }
                    if (pdCEVal==6) { pdCoePreRES=oArticulo.getTar6(); }
                    pdCoeDesRES=0; pcCoeTipRES="%";
                    break;
            }

            pdCoePreAJU=pdCoePreRES;
            // A zero price is left as it is. "%" subtracts a percentage and "I" an amount, so
            // 10.00 with 5 gives 9.50 or 5.00.
            if (pdCoePreAJU!=0) {
                if (pcCoeTipRES.trim().equals("%")) {
                    pdCoePreAJU=MdShared.Redondea(pdCoePreRES - pdCoeDesRES * pdCoePreRES / 100,oGeneral.getDeciPre());
                }
                else {
                    pdCoePreAJU=MdShared.Redondea(pdCoePreRES - pdCoeDesRES,oGeneral.getDeciPre());
                }
            }
            // pcCECla must hold at least 50 characters, or substring throws; its positions 45 to
            // 49 prefix the message.
            pcCoeMensa=pcCECla.substring(45,50)+" "+pcCoeMensa;
        }

    }

    /**
     * Picks the customer's condition table, which is the lowest level among CondiAsig matches
     * without a CondiExc exception. Then it finds the article's line in that table for the order
     * date and fills pcCECla, pdCEVal, piCEApl, piCETip and pcCoeDes. db, oPedidosCab, oCliente,
     * oArticulo, oGeneral, pcCodArt and piPress must be set first.
     */
    private void LeeCondiciones() {
        String cQuery, cCli, cFecha, lcxCli, lcxTig,
                cTipologia, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c21, c31, c41, c51, c61, c71,
                c81, c91, c101, c111, c121, c131, cClave = "";

        cCli = oPedidosCab.getCliente();
        int iDE = oPedidosCab.getDE();
        int iZon = oCliente.getZona();
        int iCan = oPedidosCab.getCanal();
        int iEstab = oPedidosCab.getEstab();
        int iRutaRep = oPedidosCab.getRutRepa();
        int iRutaMov = oPedidosCab.getRutMov();
        int iAge = oPedidosCab.getAge();
        int iAgencia = oPedidosCab.getAgencia();
        int iVend = oPedidosCab.getVen();
        // Passed through MdShared.LPAD to width 3, like each row's tipología before it goes into
        // the key.
        cTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
        int iFide = oPedidosCab.getFide();
        int liFecha, liTip = 0, liNumCon = 0, iNumTab = 0, iNivel = 999, iNivel1 = 999, iNumCon, iNivelLee, iDivi, iFam, iSubf, iGru, iMarca, iFab, iSecc, iExc, iNum;

        cQuery = "";
        // Runs before the first query on db.
        Reabre();

        cFecha = oPedidosCab.getFecha();
        // año mes día
        cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);
        // getFecha must be two digits, separator, two digits, separator, four digits. It is
        // reordered from DD/MM/YYYY to YYYYMMDD, so its integer value compares in date order with
        // the period columns.
        liFecha = StringToInteger(cFecha);
        try {
            // TABLAS PARA DESCUENTOS AL CLIENTE

            c1 = "SELECT * FROM CondiAsig WHERE (";
            //--------------------------------------------------- Cliente
            c2 = "(CondiAsig.fiCondiNiv = 1 AND CondiAsig.fcCondiCli = ? AND (CondiAsig.fiCondiDE = 1000 OR CondiAsig.fiCondiDE = " + iDE + ") ) OR ";
            //--------------------------------------------------- Zonas
            c3 = "(CondiAsig.fiCondiNiv = 2 AND CondiAsig.fiCondiZon = " + iZon + ") OR ";
            //--------------------------------------------------- Canal
            c4 = "(CondiAsig.fiCondiNiv = 3 AND CondiAsig.fiCondiCan = " + iCan + ") OR ";
            //--------------------------------------------------- Estab
            c5 = "(CondiAsig.fiCondiNiv = 4 AND CondiAsig.fiCondiEstab = " + iEstab + ") OR ";
            //--------------------------------------------------- Ruta Repar
            c6 = "(CondiAsig.fiCondiNiv = 5 AND CondiAsig.fiCondiRutRep = " + iRutaRep + ") OR ";
            //--------------------------------------------------- Ruta Movil
            c7 = "(CondiAsig.fiCondiNiv = 6 AND CondiAsig.fiCondiRutMov = " + iRutaMov + ") OR ";
            //--------------------------------------------------- Age
            c8 = "(CondiAsig.fiCondiNiv = 7 AND CondiAsig.fiCondiAge = " + iAge + ") OR ";
            //--------------------------------------------------- Agencia
            c9 = "(CondiAsig.fiCondiNiv = 8 AND CondiAsig.fiCondiAgencia = " + iAgencia + ") OR ";
            //--------------------------------------------------- Tipologia
            c10 = "(CondiAsig.fiCondiNiv = 9 AND CondiAsig.fcCondiTipologia = ?) OR ";
            //--------------------------------------------------- Fidelizado
            c11 = "(CondiAsig.fiCondiNiv = 10 AND CondiAsig.fiCondiFide = " + iFide + ") OR ";
            //--------------------------------------------------- Vendedor
            c12 = "(CondiAsig.fiCondiNiv = 11 AND CondiAsig.fiCondiVendedor = " + iVend + ") OR ";
            //--------------------------------------------------- Todos
            c13 = "CondiAsig.fiCondiNiv = 0 )";

            cQuery = c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8 + c9 + c10 + c11 + c12 + c13;
            // The two arguments bind in text order: cCli to the Cliente clause and cTipologia to
            // the Tipologia clause. Reordering the clauses requires reordering this array.
            Cursor rdr = db.rawQuery(cQuery, new String[]{cCli, cTipologia});
            if (rdr.moveToFirst()) {
                do {
                    lcxCli = MdShared.LPAD(rdr.getString(3), 10);
                    lcxTig = MdShared.LPAD(rdr.getString(12), 3);
                    cClave = "               ";
                    // Customer exception key: 15 spaces, eight zero fields of 4,3,4,3,3,3,3,3
                    // digits, the customer padded to 10, then the row's columns 4-11, the
                    // tipología and columns 13-14. The lookup prefixes it with "C", and it must
                    // keep this exact layout to match fcCondiExcClave.
                    cClave += String.format(Locale.getDefault(), "%04d", 0) + String.format(Locale.getDefault(), "%03d", 0) + String.format(Locale.getDefault(), "%04d", 0) + String.format(Locale.getDefault(), "%03d", 0) + String.format(Locale.getDefault(), "%03d", 0) + String.format(Locale.getDefault(), "%03d", 0) + String.format(Locale.getDefault(), "%03d", 0) + String.format(Locale.getDefault(), "%03d", 0)
                            + lcxCli
                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(4))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(5))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(8))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(9))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(10))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(11))
                            + lcxTig
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(13))
                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(14));
                    // A matching CondiExc row excludes this table for this customer and DE. Only
                    // tables without one compete for the best level.
                    cQuery = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%04d", rdr.getInt(0)) + " AND CondiExc.fcCondiExcClave = " + DatabaseUtils.sqlEscapeString("C" + cClave) + " AND CondiExc.fcCondiExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cCli, 15)) + " AND CondiExc.fiCondiExcDE = " + String.format(Locale.getDefault(), "%d", iDE);

                    // Buscamos si hay excepción.
                    iExc = ExecuteScalar(cQuery);

                    // Si hay excepción no hay que mirar esta tabla para el cliente.
                    if (iExc == 0) {
                        iNivelLee = rdr.getInt(2);
                        // Level 0 is the catch-all row. Turning it into 99 lets any specific level
                        // win. The comparison is strict, so the first row read at the best level
                        // is kept. iNivel starts at 999, so any row without an exception beats it.
                        if (iNivelLee == 0) iNivelLee = 99;
                        if (iNivelLee < iNivel) {
                            iNivel = iNivelLee;
                            iNumTab = rdr.getInt(0);
                        }
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            // TABLAS PARA DESCUENTOS EN ARTICULOS
            if (iNumTab != 0) {
                iDivi = oArticulo.getDiv();
                iFam = oArticulo.getfam();
                iSubf = oArticulo.getSubf();
                iGru = oArticulo.getGru();
                iMarca = oArticulo.getMar();
                iFab = oArticulo.getFab();
                iSecc = oArticulo.getSecc();
                cClave = "";

                cQuery = "SELECT * FROM CondiLin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(), "%5d", iNumTab) + " AND (";

                // A Prese of 1000 applies to any presentation; otherwise it must equal piPress, as
                // DE 1000 does for the customer.
                c21 = "(CondiLin.fiCondiLNiv = 1 AND CondiLin.fcCondiLArt = ? AND (CondiLin.fiCondiLPrese = 1000 OR CondiLin.fiCondiLPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + ")) OR ";

                // Estudiamos división.
                c31 = "(CondiLin.fiCondiLNiv = 2 AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(), "%03d", iDivi) + ") OR ";

                // Estudiamos familia y subfamilia a la vez.
                c41 = "(CondiLin.fiCondiLNiv = 3 AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", iFam) + " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(), "%03d", iSubf) + ") OR ";

                // Estudiamos familia.
                c51 = "(CondiLin.fiCondiLNiv = 4 AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", iFam) + ") OR ";

                // Estudiamos grupo.
                c61 = "(CondiLin.fiCondiLNiv = 5 AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(), "%03d", iGru) + ") OR ";

                // Estudiamos sección.
                c71 = "(CondiLin.fiCondiLNiv = 6 AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") OR ";

                // Estudiamos fabricante.
                c81 = "(CondiLin.fiCondiLNiv = 7 AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") OR ";

                // Estudiamos marca.
                c91 = "(CondiLin.fiCondiLNiv = 8 AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(), "%03d", iMarca) + ") OR ";

                //--------------------------------------------------- Todos.
                c101 = "CondiLin.fiCondiLNiv = 0 )";

                cQuery = cQuery + c21 + c31 + c41 + c51 + c61 + c71 + c81 + c91 + c101;

                // The only placeholder is the article code padded to 15, the width the key slices
                // expect for fcCondiLArt.
                Cursor rdr2 = db.rawQuery(cQuery, new String[]{MdShared.LPAD(pcCodArt, 15)});
                if (rdr2.moveToFirst()) {
                    do {
                        iNumCon = 0;
                        // Each row has twelve periods: start dates in columns 12-23, end dates in
                        // 24-35 and type in 36-47. All are compared as yyyymmdd integers, so
                        // numeric order is date order. iNumCon is 0 at every test, so each
                        // covering period overwrites the previous one and the highest-numbered one
                        // sets liTip and liNumCon.
                        if ((StringToInteger(rdr2.getString(12)) <= liFecha) &&
                                (StringToInteger(rdr2.getString(24)) >= liFecha) && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(36));
                            liNumCon = 1;
                        }
                        if (StringToInteger(rdr2.getString(13)) <= liFecha &&
                                StringToInteger(rdr2.getString(25)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(37));
                            liNumCon = 2;
                        }
                        if (StringToInteger(rdr2.getString(14)) <= liFecha &&
                                StringToInteger(rdr2.getString(26)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(38));
                            liNumCon = 3;
                        }
                        if (StringToInteger(rdr2.getString(15)) <= liFecha &&
                                StringToInteger(rdr2.getString(27)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(39));
                            liNumCon = 4;
                        }
                        if (StringToInteger(rdr2.getString(16)) <= liFecha &&
                                StringToInteger(rdr2.getString(28)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(40));
                            liNumCon = 5;
                        }
                        if (StringToInteger(rdr2.getString(17)) <= liFecha &&
                                StringToInteger(rdr2.getString(29)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(41));
                            liNumCon = 6;
                        }
                        if (StringToInteger(rdr2.getString(18)) <= liFecha &&
                                StringToInteger(rdr2.getString(30)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(42));
                            liNumCon = 7;
                        }
                        if (StringToInteger(rdr2.getString(19)) <= liFecha &&
                                StringToInteger(rdr2.getString(31)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(43));
                            liNumCon = 8;
                        }
                        if (StringToInteger(rdr2.getString(20)) <= liFecha &&
                                StringToInteger(rdr2.getString(32)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(44));
                            liNumCon = 9;
                        }
                        if (StringToInteger(rdr2.getString(21)) <= liFecha &&
                                StringToInteger(rdr2.getString(33)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(45));
                            liNumCon = 10;
                        }
                        if (StringToInteger(rdr2.getString(22)) <= liFecha &&
                                StringToInteger(rdr2.getString(34)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(46));
                            liNumCon = 11;
                        }
                        if (StringToInteger(rdr2.getString(23)) <= liFecha &&
                                StringToInteger(rdr2.getString(35)) >= liFecha && (iNumCon == 0)) {
                            liTip = StringToInteger(rdr2.getString(47));
                            liNumCon = 12;
                        }

                        if (liNumCon != 0) {
                            iNivelLee = rdr2.getInt(1);
                            // Same ranking as for customer tables: 0 becomes 99, the lower level
                            // wins, and ties keep the first row read.
                            if (iNivelLee == 0) iNivelLee = 99;
                            // Con esto nos quedamos con el nivel que tiene más peso.
                            if (iNivelLee < iNivel1) {
                                iNivel1 = iNivelLee;

                                piCETip = liTip;
                                // Fixed-width key that later lookups cut apart by offset: article
                                // code 0-15, Prese 15-19, Div 19-22, Fam 22-26, Sub 26-29, Gru
                                // 29-32, Secc 32-35, Fab 35-38, Mar 38-41, period 41-43. Columns
                                // are read as 3, 7, 5, 6, 4 to follow that field order. Column 2
                                // must be 15 characters and each number must fit its width, or
                                // every later substring shifts.
                                cClave = rdr2.getString(2) +
                                        String.format(Locale.getDefault(), "%04d", rdr2.getInt(3)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(7)) +
                                        String.format(Locale.getDefault(), "%04d", rdr2.getInt(5)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(6)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(4)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(8)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(9)) +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(10)) +
                                        String.format(Locale.getDefault(), "%02d", liNumCon);
                            }
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                // cClave is filled only when some row had a period covering the order date.
                if (!cClave.trim().equals("")) {
                    // Undo the 99 mapping so the query matches the level as stored.
                    if (iNivel1 == 99) iNivel1 = 0;

                    // Re-reads the chosen row by every field of the key. Only a positive result
                    // from ExecuteScalar lets the lookup continue.
                    cQuery = "SELECT * FROM Condilin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(), "%6d", iNumTab) +
                            " AND CondiLin.fiCondiLNiv = " + String.format(Locale.getDefault(), "%01d", iNivel1) +
                            " AND CondiLin.fcCondiLArt = " + DatabaseUtils.sqlEscapeString(cClave.substring(0, 15)) + " AND CondiLin.fiCondiLPrese = " +
                            String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(15, 19))) +
                            " AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(19, 22))) +
                            " AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", StringToInteger(cClave.substring(22, 26))) +
                            " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(26, 29))) +
                            " AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(29, 32))) +
                            " AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(32, 35))) +
                            " AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(35, 38))) +
                            " AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave.substring(38, 41)));

                    // Aquí la clave siempre está completada con campos LPAD, valores 0 o código de artículo.
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        // Article exception key: "A", then the key without its two-digit period,
                        // then 44 spaces. Here fiCondiExcDE is compared with piPress, not with the
                        // order's DE.
                        cQuery = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fcCondiExcClave = " + DatabaseUtils.sqlEscapeString("A" + cClave.substring(0, cClave.length() - 2) + "                                            ") + " AND CondiExc.fcCondiExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) + " AND CondiExc.fiCondiExcDE = " + String.format(Locale.getDefault(), "%03d", piPress) + " AND CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%05d", iNumTab);
                        iExc = ExecuteScalar(cQuery);

                        // Buscamos si hay excepcion y seguimos la busqueda.
                        if (iExc == 0) {
                            c14 = "SELECT fdCondiSVal, fiCondiSTip FROM CondiSLin WHERE ";
                            c21 = "CondiSLin.fiCondiSNum = " + String.format(Locale.getDefault(), "%05d", iNumTab) + " AND ";
                            c31 = "CondiSLin.fiCondiSNiv = " + String.format(Locale.getDefault(), "%01d", iNivel1) + " AND ";
                            c41 = "CondiSLin.fcCondiSArt = ? AND ";
                            // Values are pasted unquoted from the key, so "0012" reaches SQL as
                            // the number 12. The period comes from the last two characters of the
                            // key.
                            c51 = "CondiSLin.fiCondiSPrese = " + cClave.substring(15, 19) + " AND ";
                            c61 = "CondiSLin.fiCondiSGru = " + cClave.substring(29, 32) + " AND ";
                            c71 = "CondiSLin.fiCondiSFam = " + cClave.substring(22, 26) + " AND ";
                            c81 = "CondiSLin.fiCondiSSub = " + cClave.substring(26, 29) + " AND ";
                            c91 = "CondiSLin.fiCondiSDiv = " + cClave.substring(19, 22) + " AND ";
                            c101 = "CondiSLin.fiCondiSSecc = " + cClave.substring(32, 35) + " AND ";
                            c111 = "CondiSLin.fiCondiSFab = " + cClave.substring(35, 38) + " AND ";
                            c121 = "CondiSLin.fiCondiSMar = " + cClave.substring(38, 41) + " AND ";
                            c131 = "CondiSLin.fiCondiSPer = " + cClave.substring(41, 43);

                            cQuery = c14 + c21 + c31 + c41 + c51 + c61 + c71 + c81 + c91 + c101 + c111 + c121 + c131;

                            Cursor rdr3 = db.rawQuery(cQuery, new String[]{cClave.substring(0, 15)});

                            // With several matching rows, the last one read sets pdCEVal and
                            // piCEApl.
                            if (rdr3.moveToFirst()) {
                                do {
                                    // Stored key: the 43-character cClave, the level in 2 digits
                                    // and the table in 5, 50 characters in all.
                                    pcCECla = cClave + String.format(Locale.getDefault(), "%02d", iNivel1) + String.format(Locale.getDefault(), "%05d", iNumTab);
                                    pdCEVal = rdr3.getFloat(0);
                                    piCEApl = rdr3.getInt(1);
                                } while (rdr3.moveToNext());
                            }
                            rdr3.close();
                        }
                    }

                    // The description is built in fixed blocks: 30 for the table label, 30 blank,
                    // then 40 for the heading, 40 for the value and 40 blank. With iNumTab 12 the
                    // label is "TABLA(000012)" padded to 30.
                    pcCoeDes = MdShared.RPAD("TABLA(" + String.format(Locale.getDefault(), "%06d", iNumTab) + ")", 30);
                    pcCoeDes = pcCoeDes + MdShared.RPAD("", 30);
                    // piCETip comes from the type column of the chosen period. Any value other
                    // than 1-4 leaves only the first 60 characters.
                    switch (piCETip) {
                        case 1:
                            // Porcentaje
                            if (pdCEVal >= 0) {
                                pcCoeDes = pcCoeDes + MdShared.RPAD("Descuento en PVP", 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, 2).trim() + "%", 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            } else {
                                // A negative value is shown with its sign removed, under the
                                // Quebranto heading.
                                pcCoeDes = pcCoeDes + MdShared.RPAD("Quebranto en PVP", 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(0 - pdCEVal, 2).trim() + "%", 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            }
                            break;
                        case 2:
                            // Importe
                            if (pdCEVal >= 0) {
                                pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Descuento", 40);
                                // Amounts and PVP use the decimals from oGeneral.getDeciPre();
                                // percentages and Tarifa always show 2.
                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            } else {
                                pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Quebranto", 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(0 - pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            }
                            break;
                        case 3:
                            // PVP
                            pcCoeDes = pcCoeDes + MdShared.RPAD("PVP", 40);
                            pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                            pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            break;
                        case 4:
                            // Tarifa
                            pcCoeDes = pcCoeDes + MdShared.RPAD("Tarifa", 40);
                            pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, 2).trim(), 40);
                            pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                            break;
                    }
                }
            }

            // Conditions apply only to articles whose SiCE is "1". For any other article the key
            // is dropped, whatever was found.
            if (!oArticulo.getSiCE().trim().equals("1")) pcCECla = "";
            // An empty key resets type, value and apply fields to zero, so no value from an
            // earlier call or a partial match survives.
            if (pcCECla.trim().equals("")) {
                piCETip = 0;
                pdCEVal = 0;
                piCEApl = 0;
            }
        } catch (Exception e) {
            // Any exception ends the lookup, clears plYabtnTrz and shows the message. Fields set
            // before the failure keep their values.
            plYabtnTrz = false;
            AvisoYN("ERROR (LeeCondiones)", e.getMessage(), getActivity());
        }
    }

    /**
     * Clears every coe field; a blank pcCECla is what makes fxOfe skip the coe branches.
     */
    private void AceraCE() {
        piCETip = 0;
        piCEApl = 0;
        pcCECla = "";
        pdCEVal = 0;
        pdCoeDesRES = 0;
        pdCoePreRES = 0;
        pcCoeTipRES = "";
        pdCoePreAJU = 0;
        pcCoeMensa = "";
        pcCoeDes = "";
    }

    private void fxOfe(boolean llNew, boolean llMas) {

        float dPrecioBase=0;

        // A tariff outside 1 to 6 leaves the base price at 0, so the default offer price is 0.
        switch (oPedidosCab.getTari()) {
            case 1: {
                dPrecioBase=oArticulo.getTar1();
                break;
            }
            case 2: {
                dPrecioBase=oArticulo.getTar2();
                break;
            }
            case 3: {
                dPrecioBase=oArticulo.getTar3();
                break;
            }
            case 4: {
                dPrecioBase=oArticulo.getTar4();
                break;
            }
            case 5: {
                dPrecioBase=oArticulo.getTar5();
                break;
            }
            case 6: {
                dPrecioBase=oArticulo.getTar6();
                break;
            }
        }

        // Offer data is reloaded only for a new line or with llMas; otherwise the offer fields
        // left by the previous call are reused as they stand.
        if (llNew || llMas) {
            AceraOfertas();
            LeeCondicionesOFE();
        }

        if (!pcOfCla.trim().equals("")) {
            pdOfDesRES = 0;
            pdOfPreRES = MdShared.Redondea(dPrecioBase,piDeciPre);
            pcOfTipRES = "%";

            // With a coe class and the box checked, the coe price, discount and type replace the
            // plain tariff defaults.
            if (!pcCECla.trim().equals("") && chkCoe.isChecked() &&  (!pcOfCla.trim().equals(""))) {
                pdOfDesRES = pdCoeDesRES;
                pdOfPreRES = MdShared.Redondea(pdCoePreRES,piDeciPre);
                pcOfTipRES = pcCoeTipRES;
            }
            // From here dPrecioBase is the offer's starting price, which cases 8, 10 and 12 read
            // instead of the raw tariff price.
            dPrecioBase=pdOfPreRES;
            // Character 9 of the Fun string (index 8) set to "0" switches the base to the adjusted
            // coe price whenever a coe class exists, even with chkCoe unchecked; a Fun string
            // shorter than 9 characters throws here.
            if (!pcCECla.trim().equals("") && oGeneral.getFun().substring(8, 9).equals("0")) {
                dPrecioBase = pdCoePreAJU;
            }
            // Types 2, 3, 5, 7, 9 and 11 only set the message and keep the result values set
            // above; a type outside 1 to 12 leaves pcOfeMensa as it was.
            switch (piOfTip) {
                case 1:
                    // pFijo
                    pcOfeMensa = "PVP " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim();
                    pdOfDesRES = 0;
                    pdOfPreRES = MdShared.Redondea(pdOfVal, piDeciPre);
                    pcOfTipRES = "%";
                    break;

                case 2:
                    // BPromo
                    pcOfeMensa = MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim();
                    break;

                case 3:
                    // GxP.Obsq.
                    pcOfeMensa = "OBSQ." + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim();
                    break;

                case 4:
                    // %Dto.
                    pdOfVal = MdShared.Redondea(pdOfVal, oGeneral.getDeciPre());
                    pdOfPor = MdShared.Redondea(pdOfPor, 2);
                    pcOfeMensa = "% DTO.";
                    pdOfDesRES = pdOfPor;
                    pdOfPreRES = pdOfVal;
                    pcOfTipRES = "%";
                    break;

                case 5:
                    // MMPP
                    pcOfeMensa = MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim();
                    break;

                case 6:
                    // Des.Tar.
                    pcOfeMensa = "TARIFA " + MdShared.fFormataVer(pdOfPor, 0);
                    pdOfDesRES = 0;
                    pdOfPreRES = MdShared.Redondea(pdOfVal, piDeciPre);
                    pcOfTipRES = "%";
                    break;

                case 7:
                    if (pdOfVal == 0 || pdOfPor == 0) {
                        pcOfeMensa = "PROM. A + B";
                    } else {
                        pcOfeMensa = "PROM. " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan());
                    }
                    break;

                case 8:
                    // IPVP
                    pcOfeMensa = "IMP.DTO. " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim();
                    if (piOfApl == 1) {
                        pdOfDesRES = pdOfVal;
                        pdOfPreRES = MdShared.Redondea(dPrecioBase,piDeciPre);
                        pcOfTipRES = "I";
                    } else {
                        pdOfDesRES = 0;
                        // The amount is taken off the unit price, e.g. base 10.00 minus 1.50 gives
                        // 8.50, while apl 1 keeps the price and passes the amount as an "I" type
                        // discount.
                        pdOfPreRES = MdShared.Redondea(dPrecioBase - pdOfVal,piDeciPre);
                        pcOfTipRES = "%";
                    }
                    break;

                case 9:
                    // DesFam
                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);
                    break;

                case 10:
                    // DesArt
                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);
                    pdOfDesRES = 0;
                    pdOfPreRES = MdShared.Redondea(dPrecioBase, piDeciPre);
                    pcOfTipRES = "%";
                    break;

                case 11:
                    // SegUnd
                    if (piOfApl == 1) {
                        pcOfeMensa = "2a.Und." + MdShared.fFormataVer(pdOfVal, 2) + " % Dto.";
                    }
                    if (piOfApl == 2) {
                        pcOfeMensa = "2a.Und. a " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre());
                    }
                    if (piOfApl == 3) {
                        pcOfeMensa = "2a.Und." + MdShared.fFormataVer(pdOfVal, 2) + " Imp.Dto.";
                    }
                    break;

                case 12:
                    // DesSub
                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);
                    pdOfDesRES = 0;
                    pdOfPreRES = MdShared.Redondea(dPrecioBase, piDeciPre);
                    pcOfTipRES = "%";
                    break;

            }
        }

    }

    private void LeeCondicionesOFE() {
        String lcCli, lcxArt, lcxCli, lcClaEx, cQuery, cQuery1,
                cQuery2, lcCla, cComm1, cClaTabla, lcArtAlf;
        String cWF, cWF1;
        int iNivel, iOfeTipo, iNum, liNumTab;
        float dDto = 0, dTar = 0;
        float dImpo, dPrecio;
        int iDE, iZon, iCan,
                iEstab, iRutRep, iRutMov, iAgencia, iVend,
                iFide,
                iDivi,iFam, iSubf,iGru,iMarca,iFab, iSecc;
        String lcxTig, cTipologia;
        String cFecha, cFecha1;
        float dBasFra, dDtosPor, dDtosPre;

        Cursor rdr;

        dDtosPor = 0;
        dDtosPre = 0;
        lcCla = "";
        iOfeTipo = 0;
        iNivel = 999999;

        lcCli = oPedidosCab.getCliente();
        iDE = oPedidosCab.getDE();
        iZon = oCliente.getZona();
        iCan = oPedidosCab.getCanal();
        iEstab = oPedidosCab.getEstab();
        iRutRep = oPedidosCab.getRutRepa();
        iRutMov = oPedidosCab.getRutMov();
        iAgencia = oPedidosCab.getAgencia();
        iVend = oPedidosCab.getVen();
        // Padded to 3 for the key, but trimmed when bound, because the query compares against
        // trim(fcOfeTipolo).
        cTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
        iFide = oPedidosCab.getFide();
        iDivi = oArticulo.getDiv();
        iFam = oArticulo.getfam();
        iSubf = oArticulo.getSubf();
        iGru = oArticulo.getGru();
        iMarca = oArticulo.getMar();
        iFab = oArticulo.getFab();
        iSecc = oArticulo.getSecc();

        cFecha = oPedidosCab.getFecha();
        // Turns the order date from dd/mm/yyyy into yyyymmdd so it compares as text against
        // fOfeDeFec and fOfeHaFec. The date must be at least 10 characters. This runs before the
        // try block.
        cFecha1 = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

        // Tariffs 1 to 6 select the matching article price. Any other tariff leaves dTar at 0.
        if (oCliente.getTarifa() == 1) dTar = oArticulo.getTar1();
        if (oCliente.getTarifa() == 2) dTar = oArticulo.getTar2();
        if (oCliente.getTarifa() == 3) dTar = oArticulo.getTar3();
        if (oCliente.getTarifa() == 4) dTar = oArticulo.getTar4();
        if (oCliente.getTarifa() == 5) dTar = oArticulo.getTar5();
        if (oCliente.getTarifa() == 6) dTar = oArticulo.getTar6();

        // Coeficiente de precio
        if(!(pcCECla.trim().equals(""))) {
            if(chkCoe.isChecked()) dTar = pdCoePreAJU;
        }

        try {
            Reabre();
            // TmpDto is emptied first, so only the discounts gathered in this call are chained in
            // case 4.
            db.execSQL("DELETE FROM TmpDto");

            AceraOfertas();

            // Every condition column follows one rule: 0, or all blanks for text columns, means
            // the offer applies to any value. Otherwise the value must equal the order's. SELECT *
            // is used, so the column indexes read below depend on the Ofertas column order.
            cQuery = "SELECT * FROM Ofertas WHERE ";

            // Dates are compared as yyyymmdd text, which sorts the same as the dates. fcOfeFecha
            // '0' means the offer has no date range.
            cQuery = cQuery + "(Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' " +
                    "AND Ofertas.fOfeDeFec <= ?" +
                    "                        AND Ofertas.fOfeHaFec >= ?)) AND ";
            // A blank 15-space article matches every article. An article offer with presentation 0
            // applies only when piPress is 0. Presentation 1000 matches any presentation of that
            // article.
            cQuery = cQuery + "(Ofertas.fcOfeArt = '               ' OR (Ofertas.fcOfeArt = ?" +
                    " AND " +
                    "Ofertas.fiOfePres = 0 AND " + String.valueOf(piPress) + " = 0) OR (Ofertas.fcOfeArt  = ? AND (Ofertas.fiOfePres = " + String.format(Locale.getDefault(), "%03d", piPress) + " OR Ofertas.fiOfePres = 1000 ) )   " +
                    ") AND ";

            // Condicionantes o filtros
            cQuery = cQuery + "( Ofertas.fiOfeDiv = 0 " +
                    "OR Ofertas.fiOfeDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) +
                    ") AND ";
            // Family 0 matches all. A family with subfamily 0 matches the whole family. Otherwise
            // both must match.
            cQuery = cQuery + "( Ofertas.fiOfeFam = 0 " +
                    "OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", iFam) +
                    " AND Ofertas.fiOfeSub = 0 ) " +
                    "OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", iFam) +
                    " AND Ofertas.fiOfeSub = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") " +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeGru = 0 " +
                    "OR Ofertas.fiOfeGru = " + String.format(Locale.getDefault(), "%3d", iGru) +
                    ")  AND ";
            cQuery = cQuery + "( Ofertas.fiOfeMar = 0 " +
                    "OR Ofertas.fiOfeMar = " + String.format(Locale.getDefault(), "%3d", iMarca) +
                    ") AND ";

            // Cliente primero y luego zona
            cQuery = cQuery + "( Ofertas.fcOfeCli = '          '  " +
                    "OR ( Ofertas.fcOfeCli = ? AND  " +
                    "( Ofertas.fiOfeDE = " + String.format(Locale.getDefault(), "%04d", iDE) +
                    " OR Ofertas.fiOfeDE = 1000 ) ) ) AND ";
            cQuery = cQuery + "( Ofertas.fiOfeZon = 0 " +
                    "OR Ofertas.fiOfeZon = " + String.format(Locale.getDefault(), "%3d", iZon) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeCanal = 0 " +
                    "OR Ofertas.fiOfeCanal = " + String.format(Locale.getDefault(), "%3d", iCan) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeEstab = 0 " +
                    "OR Ofertas.fiOfeEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeRutRep = 0 " +
                    "OR Ofertas.fiOfeRutRep = " + String.format(Locale.getDefault(), "%3d", iRutRep) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeAge = 0 " +
                    "OR Ofertas.fiOfeAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeRutMov = 0 " +
                    "OR Ofertas.fiOfeRutMov = " + String.format(Locale.getDefault(), "%3d", iRutMov) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeAgencia = 0 " +
                    "OR Ofertas.fiOfeAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) +
                    ") AND ";
            cQuery = cQuery + "( trim(Ofertas.fcOfeTipolo) = '' " +
                    "OR trim(Ofertas.fcOfeTipolo) = ?) AND ";
            cQuery = cQuery + "( Ofertas.fiOfeFide = 0 " +
                    "OR Ofertas.fiOfeFide = " + String.format(Locale.getDefault(), "%3d", iFide) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeVendedor = 0 " +
                    "OR Ofertas.fiOfeVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeSecc = 0 " +
                    "OR Ofertas.fiOfeSecc = " + String.format(Locale.getDefault(), "%3d", iSecc) +
                    ") AND ";
            cQuery = cQuery + "( Ofertas.fiOfeFab = 0 " +
                    "OR Ofertas.fiOfeFab = " + String.format(Locale.getDefault(), "%3d", iFab) +
                    ")";

            // The six ? markers are bound in order: start date, end date, article, article,
            // client, tipology. Adding or moving a ? in the text above means reordering this
            // array.
            rdr = db.rawQuery(cQuery, new String[]{
                    cFecha1,
                    cFecha1,
                    MdShared.LPAD(pcCodArt, 15),
                    MdShared.LPAD(pcCodArt, 15),
                    lcCli,
                    cTipologia.trim()});

            /*
             * Bucle de Gestion de condiciones especiales
             */
            if (rdr.moveToFirst()) {
                do {
                    lcxArt = MdShared.LPAD(rdr.getString(1), 15);
                    lcxCli = MdShared.LPAD(rdr.getString(10), 10);
                    // Tipology is right-padded, unlike article and client, which are left-padded.
                    lcxTig = MdShared.RPAD(rdr.getString(47), 3);

                    lcClaEx = lcxArt +
                            String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +
                            String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) +
                            lcxCli +
                            String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(15)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(16)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(17)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(18)) +
                            lcxTig +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(48)) +
                            String.format(Locale.getDefault(), "%03d", rdr.getInt(49));

                    // Condicion de Exclusion (Cliente
                    cQuery1 = "SELECT fcOfeExcClave FROM OfertasExc" +
                            " WHERE OfertasExc.fcOfeExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcClaEx) +
                            " AND OfertasExc.fcOfeExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(lcCli, 15)) + " AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(), "%3d", iDE);
                    // An offer survives only when both exclusion lookups return 0. The client
                    // exclusion is keyed by "C" plus the condition key, the client padded to 15
                    // and the DE. The article exclusion uses "A", the article and the
                    // presentation.
                    iNum = ExecuteScalar(cQuery1);
                    if (iNum == 0) {
                        // Condicion EXclusion (Articulo
                        cQuery2 = "SELECT fcOfeExcClave FROM OfertasExc" +
                                " WHERE OfertasExc.fcOfeExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcClaEx) +
                                " AND OfertasExc.fcOfeExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) + " AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(), "%3d", piPress);

                        iNum = ExecuteScalar(cQuery2);
                        if (iNum == 0) {
                            // Condicion Valida valores de mayor nivel
                            if (rdr.getInt(20) < iNivel) {
                                iNivel = rdr.getInt(20);
                                lcCla = lcxArt +
                                        String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +
                                        String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) +
                                        lcxCli +
                                        String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(15)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(16)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(17)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(18)) +
                                        lcxTig +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(48)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(49)) +
                                        String.format(Locale.getDefault(), "%06d", rdr.getInt(0));

                                iOfeTipo = rdr.getInt(19);

                                // When the fifth character of Plus is "1", TmpDto is emptied each
                                // time a better type-4 offer is found. Only that offer's discount
                                // is left.
                                if (iOfeTipo == 4 && oGeneral.getPlus().substring(4, 5).equals("1")) {

                                    db.execSQL("DELETE FROM TmpDto");

                                    dDto = 0;
                                    if (oCliente.getTarifa() == 1) dDto = rdr.getFloat(29);
                                    if (oCliente.getTarifa() == 2) dDto = rdr.getFloat(30);
                                    if (oCliente.getTarifa() == 3) dDto = rdr.getFloat(31);
                                    if (oCliente.getTarifa() == 4) dDto = rdr.getFloat(32);
                                    if (oCliente.getTarifa() == 5) dDto = rdr.getFloat(33);
                                    if (oCliente.getTarifa() == 6) dDto = rdr.getFloat(34);

                                    cComm1 = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl)" +
                                            " VALUES (" +
                                            String.format(Locale.getDefault(), "%06d", rdr.getInt(0)) + "," +
                                            String.valueOf(dDto) + "," +
                                            String.format(Locale.getDefault(), "%01d", rdr.getInt(46)) + "," +
                                            String.format(Locale.getDefault(), "%01d", rdr.getInt(35)) + "," +
                                            String.format(Locale.getDefault(), "%01d", rdr.getInt(45)) + ")";
                                    db.execSQL(cComm1);
                                }
                            }

                            // Otherwise, every surviving row is added to TmpDto while iOfeTipo,
                            // the type of the best row so far, is 4. The discounts then pile up
                            // and are chained in case 4.
                            if (iOfeTipo == 4 && !oGeneral.getPlus().substring(4, 5).equals("1")) {
                                dDto = 0;
                                if (oCliente.getTarifa() == 1) dDto = rdr.getFloat(29);
                                if (oCliente.getTarifa() == 2) dDto = rdr.getFloat(30);
                                if (oCliente.getTarifa() == 3) dDto = rdr.getFloat(31);
                                if (oCliente.getTarifa() == 4) dDto = rdr.getFloat(32);
                                if (oCliente.getTarifa() == 5) dDto = rdr.getFloat(33);
                                if (oCliente.getTarifa() == 6) dDto = rdr.getFloat(34);

                                cComm1 = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl)" +
                                        " VALUES (" +
                                        String.format(Locale.getDefault(), "%06d", rdr.getInt(0)) + "," +
                                        String.valueOf(dDto) + "," +
                                        String.format(Locale.getDefault(), "%01d", rdr.getInt(46)) + "," +
                                        String.format(Locale.getDefault(), "%01d", rdr.getInt(35)) + "," +
                                        String.format(Locale.getDefault(), "%01d", rdr.getInt(45)) + ")";
                                db.execSQL(cComm1);
                            }

                        }
                    }
                } while (rdr.moveToNext());
            }

            rdr.close();

            if (!lcCla.trim().equals("")) {
                // Text fields are rebuilt the way LeeOferta expects. A blank field stays all
                // spaces. A value filling the field from its first character is trimmed. A
                // left-padded value keeps its padding.
                lcxArt = lcCla.substring(0, 15);
                if (lcxArt.trim().equals(""))
                    lcxArt = "               ";
                else {
                    if (!lcxArt.substring(0, 1).trim().equals("")) lcxArt = lcxArt.trim();
                }
                lcxCli = lcCla.substring(41, 51);
                if (lcxCli.trim().equals(""))
                    lcxCli = "          ";
                else {
                    if (!lcxCli.substring(0, 1).trim().equals("")) lcxCli = lcxCli.trim();
                }

                lcxTig = lcCla.substring(76, 79);
                if (lcxTig.trim().equals(""))
                    lcxTig = "   ";
                else {
                    if (!lcxTig.substring(0, 1).trim().equals("")) lcxTig = lcxTig.trim();
                }

                oOferta = gestorOFERTA.LeeOferta(StringToInteger(lcCla.substring(85, 91)),
                        lcxArt,
                        StringToInteger(lcCla.substring(15, 19)),
                        StringToInteger(lcCla.substring(19, 22)),
                        StringToInteger(lcCla.substring(22, 26)),
                        StringToInteger(lcCla.substring(26, 29)),
                        StringToInteger(lcCla.substring(29, 32)),
                        StringToInteger(lcCla.substring(32, 35)),
                        StringToInteger(lcCla.substring(35, 38)),
                        StringToInteger(lcCla.substring(38, 41)),
                        lcxCli,
                        StringToInteger(lcCla.substring(51, 55)),
                        StringToInteger(lcCla.substring(55, 58)),
                        StringToInteger(lcCla.substring(58, 61)),
                        StringToInteger(lcCla.substring(61, 64)),
                        StringToInteger(lcCla.substring(64, 67)),
                        StringToInteger(lcCla.substring(67, 70)),
                        StringToInteger(lcCla.substring(70, 73)),
                        StringToInteger(lcCla.substring(73, 76)),
                        lcxTig,
                        StringToInteger(lcCla.substring(79, 82)),
                        StringToInteger(lcCla.substring(82, 85)));

                if (oOferta != null) {
                    pdOfVal = 0;
                    pdOfPor = 0;
                    piOfTip = oOferta.getTipo();
                    piOfApl = oOferta.getApli();
                    pcOfCla = lcCla;

                    // A "1" from getUnico ties the key to this article's code. Otherwise 15 spaces
                    // are appended, so pcOfCla is always 106 characters long when set.
                    if (oOferta.getUnico().trim().equals("1"))
                        pcOfCla = pcOfCla + MdShared.LPAD(pcCodArt, 15);
                    else
                        pcOfCla = pcOfCla + "               ";

                    switch (piOfTip) {
                        case 1:
                            if (oCliente.getTarifa() == 1) pdOfVal = oOferta.getPre1();
                            if (oCliente.getTarifa() == 2) pdOfVal = oOferta.getPre2();
                            if (oCliente.getTarifa() == 3) pdOfVal = oOferta.getPre3();
                            if (oCliente.getTarifa() == 4) pdOfVal = oOferta.getPre4();
                            if (oCliente.getTarifa() == 5) pdOfVal = oOferta.getPre5();
                            if (oCliente.getTarifa() == 6) pdOfVal = oOferta.getPre6();
                            break;
                        case 2:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 3:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 4:
                            // Discounts are chained over a running base dBasFra that starts at the
                            // rounded tariff. A row with tmpiCas 1 takes its percentage of the
                            // unrounded tariff instead. With tmpiApl 2 the new price is rounded to
                            // DeciPre minus tmpiRed decimals, and the discount is made to land
                            // exactly on it. For tariff 10.00 with 2 decimals, a 10% row with
                            // tmpiApl 1 gives 1.00 and base 9.00. A following 5% row with tmpiApl
                            // 2 and tmpiRed 0 gives 0.45 and base 8.55. Result: pdOfVal = 10 -
                            // 0.45 = 9.55 and pdOfPor = 100 * 1 / 9.55, about 10.47.
                            dBasFra = MdShared.Redondea(dTar, oGeneral.getDeciPre());
                            cQuery1 = "SELECT * FROM TmpDto ORDER BY tmpiOrd";
                            rdr = db.rawQuery(cQuery1, null);

                            if (rdr.moveToFirst()) {
                                do {
                                    // TmpDto is read by position, so its columns must stay in the
                                    // order tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl used by
                                    // the inserts.
                                    if (rdr.getInt(2) == 1)
                                        dImpo = rdr.getFloat(1) * dTar / 100;
                                    else
                                        dImpo = rdr.getFloat(1) * dBasFra / 100;

                                    if (rdr.getInt(4) == 2) {
                                        dPrecio = MdShared.Redondea(dBasFra - dImpo, oGeneral.getDeciPre() - rdr.getInt(3));
                                        dImpo = dBasFra - dPrecio;
                                    }
                                    dBasFra = dBasFra - dImpo;

                                    if (rdr.getInt(4) == 1)
                                        dDtosPor = dDtosPor + dImpo;
                                    else
                                        dDtosPre = dDtosPre + dImpo;

                                } while (rdr.moveToNext());
                            }

                            rdr.close();

                            pdOfVal = dTar - dDtosPre;
                            // If no TmpDto rows exist, pdOfVal stays the full tariff and pdOfPor
                            // stays 0. A zero price skips the division, so pdOfPor is never
                            // infinite or NaN.
                            if (pdOfVal != 0)
                                pdOfPor = 100 * dDtosPor / pdOfVal;

                            break;
                        case 5:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 6:
                            if (oOferta.getTari() == 1) pdOfVal = oArticulo.getTar1();
                            if (oOferta.getTari() == 2) pdOfVal = oArticulo.getTar2();
                            if (oOferta.getTari() == 3) pdOfVal = oArticulo.getTar3();
                            if (oOferta.getTari() == 4) pdOfVal = oArticulo.getTar4();
                            if (oOferta.getTari() == 5) pdOfVal = oArticulo.getTar5();
                            if (oOferta.getTari() == 6) pdOfVal = oArticulo.getTar6();
                            // For type 6, pdOfPor holds the tariff number, shown later as "Tarifa
                            // (n)".
                            pdOfPor = oOferta.getTari();
                            break;

                        case 7:
                            // liNumTab is not reset per row, so the counts of quantity/value pairs
                            // (columns 2-11 paired with 12-21) add up across all matching rows.
                            // Only a total of exactly one takes the first pair.
                            liNumTab = 0;

                            // The table key is the 85-character condition key without the offer
                            // number, padded with 35 spaces to 120. It is looked up with a leading
                            // space.
                            cClaTabla = lcCla.substring(0, 85) + MdShared.Repite(" ", 35);
                            // The seventh character of Plus is read here, so Plus must be at least
                            // 7 characters long on this path.
                            if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                                lcArtAlf = cClaTabla.substring(0, 15);
                                lcArtAlf = MdShared.RPAD(lcArtAlf, 15);
                                cClaTabla = lcArtAlf + cClaTabla.substring(15, cClaTabla.length());
                            }

                            cQuery1 = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
                            rdr = db.rawQuery(cQuery1, new String[]{" " + cClaTabla});

                            if (rdr.moveToFirst()) {
                                do {
                                    pcKeyOTab = cClaTabla;

                                    // A "1" in column 22 makes lcCla specific to this article by
                                    // replacing its tail after character 91.
                                    if (rdr.getString(22).trim().equals("1"))
                                        lcCla = lcCla.substring(0, 91) + MdShared.LPAD(pcCodArt, 15);

                                    if (rdr.getFloat(2) != 0 && rdr.getFloat(12) != 0) liNumTab++;
                                    if (rdr.getFloat(3) != 0 && rdr.getFloat(13) != 0) liNumTab++;
                                    if (rdr.getFloat(4) != 0 && rdr.getFloat(14) != 0) liNumTab++;
                                    if (rdr.getFloat(5) != 0 && rdr.getFloat(15) != 0) liNumTab++;
                                    if (rdr.getFloat(6) != 0 && rdr.getFloat(16) != 0) liNumTab++;
                                    if (rdr.getFloat(7) != 0 && rdr.getFloat(17) != 0) liNumTab++;
                                    if (rdr.getFloat(8) != 0 && rdr.getFloat(18) != 0) liNumTab++;
                                    if (rdr.getFloat(9) != 0 && rdr.getFloat(19) != 0) liNumTab++;
                                    if (rdr.getFloat(10) != 0 && rdr.getFloat(20) != 0) liNumTab++;
                                    if (rdr.getFloat(11) != 0 && rdr.getFloat(21) != 0) liNumTab++;

                                    if (liNumTab == 1) {
                                        pdOfVal = rdr.getFloat(2);
                                        pdOfPor = rdr.getFloat(12);
                                    }
                                    if (liNumTab == 0)
                                        lcCla = "";

                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            break;
                        case 8:
                            if (oCliente.getTarifa() == 1) pdOfVal = oOferta.getPre1();
                            if (oCliente.getTarifa() == 2) pdOfVal = oOferta.getPre2();
                            if (oCliente.getTarifa() == 3) pdOfVal = oOferta.getPre3();
                            if (oCliente.getTarifa() == 4) pdOfVal = oOferta.getPre4();
                            if (oCliente.getTarifa() == 5) pdOfVal = oOferta.getPre5();
                            if (oCliente.getTarifa() == 6) pdOfVal = oOferta.getPre6();
                            break;
                        case 9:
                            // For type 9, getTari holds a table number, not a percentage. Zero
                            // cancels the offer.
                            pdOfPor = oOferta.getTari();
                            if (pdOfPor == 0) pcOfCla = "";
                            break;

                        case 11:
                            pdOfVal = oOferta.getDto1();
                            break;
                    }


                    // Oferta tipo 9: segun su tabla pasa a tipo 10 o 12
                    if (!pcOfCla.trim().equals("") && piOfTip == 9) {
                        // A matching OfertasTab row flagged "1" in column 22 turns type 9 into
                        // type 10, or into 12 when its apply code is 3. The last flagged row
                        // decides.
                        cQuery1 = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", oOferta.getTari());
                        rdr = db.rawQuery(cQuery1, null);
                        if (rdr.moveToFirst()) {
                            do {
                                if (rdr.getString(22).trim().equals("1")) {
                                    piOfTip = 10;
                                    piOfApl = rdr.getInt(1);
                                    if (piOfApl == 3) piOfTip = 12;
                                }
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                    }

                    // pcOfDes is only appended to here, never cleared. Each call adds a
                    // 30-character description, a 30-character date range and then the
                    // 40-character fields written for the type.
                    pcOfDes = pcOfDes + MdShared.RPAD(oOferta.getDesc(), 30);

                    // Insertar en pcOfDes la descripcion de la condicion.
                    if (oOferta.getSiFec().trim().equals("1")) {
                        cWF = oOferta.getDeFec();
                        // getDeFec and getHaFec are yyyymmdd and are shown as dd/mm/yyyy.
                        cWF = cWF.substring(6, 8) + "/" + cWF.substring(4, 6) + "/" + cWF.substring(0, 4);

                        cWF1 = oOferta.getHaFec();
                        cWF1 = cWF1.substring(6, 8) + "/" + cWF1.substring(4, 6) + "/" + cWF1.substring(0, 4);
                        pcOfDes = pcOfDes + MdShared.RPAD(cWF + "-" + cWF1, 30);
                    } else {
                        pcOfDes = pcOfDes + MdShared.RPAD("", 30);
                    }

                    switch (piOfTip) {
                        case 1:
                            pcOfDes = pcOfDes + MdShared.RPAD("Precio fijo ", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 2:
                            pcOfDes = pcOfDes + MdShared.RPAD("Promocion A x B ", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 3:
                            pcOfDes = pcOfDes + MdShared.RPAD("Obsequio de articulo (" + oOferta.getObs().trim() + "/" + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres()) + ")", 40);
                            cWF = "";

                            cQuery1 = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ?" +
                                    " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres());
                            rdr = db.rawQuery(cQuery1, new String[]{oOferta.getObs()});
                            if (rdr.moveToFirst()) {
                                do {
                                    cWF = rdr.getString(0);
                                } while (rdr.moveToNext());
                            } else
                                pcOfCla = "";

                            rdr.close();

                            pcOfDes = pcOfDes + MdShared.RPAD(cWF, 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()), 40);
                            break;

                        case 4:
                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en %", 40);
                            // Without the cascade flag, the percentage shown is dDto from the last
                            // discount row read. With the flag, it is the combined pdOfPor.
                            if (!oGeneral.getPlus().substring(4, 5).equals("1"))
                                pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(dDto, 2).trim(), 40);
                            else
                                pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 5:
                            pcOfDes = pcOfDes + MdShared.RPAD("Cantidad x Importe", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 6:
                            pcOfDes = pcOfDes + MdShared.RPAD("Cambio de Tarifa", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("Tarifa (" + MdShared.fFormataVer(pdOfPor, 0).trim() + ")  " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 7:
                            pcOfDes = pcOfDes + MdShared.RPAD("Promocion en cantidad segun Tabla", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 8:
                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en Importe", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            break;
                        case 9:
                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);

                            break;

                        case 10:
                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);

                            break;
                        case 11:
                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en 2 Unidad", 40);

                            if (piOfApl == 1)
                                pcOfDes = pcOfDes + "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " % Dto.", 40);
                            if (piOfApl == 2)
                                pcOfDes = pcOfDes + "2a.Und. a" + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                            if (piOfApl == 3)
                                pcOfDes = pcOfDes + "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " Imp.Dto.", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);

                            break;

                        case 12:
                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);

                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);

                            break;
                        default:
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                    }

                }

                // Si siOfe no es "1" no se aplica ninguna
                if (!oArticulo.getSiOfe().trim().equals("1")) pcOfCla = "";

                // A blank key clears type, value and apply code but leaves pdOfPor as set. When no
                // offer row survives at all, this branch is skipped and these fields are not
                // touched.
                if (pcOfCla.trim().equals("")) {
                    piOfTip = 0;
                    pdOfVal = 0;
                    piOfApl = 0;
                    return;
                }

            }

        } catch (Exception e) {
            // Any failure in the lookup clears plYabtnTrz and reports the message in a dialog
            // instead of propagating.
            plYabtnTrz = false;
            AvisoYN("ERROR (LeeCondionesOFE)", e.getMessage(), getActivity());
        }
    }

    /**
     * Clears all offer fields, so the next offer calculation starts from zeros and empty texts.
     */
    private void AceraOfertas()
    {
        piOfTip=0;
        piOfApl=0;
        pcOfCla="";
        pdOfPor=0;
        pdOfVal=0;
        pdOfDesRES=0;
        pdOfPreRES=0;
        pcOfTipRES="";
        pcOfeMensa="";
        pcOfDes="";
    }


    // Busca en la tabla de ofertas el precio del tramo que corresponde a la cantidad
    private void pLeeCanPreOfe10(float ldAdi, float ldCan){
        int liApl10=0;
        float ldPre10=0;
        // A negative quantity picks its tier by absolute value.
        if(ldCan<0){
            ldCan=0-ldCan;
        }
        // A zero quantity skips the lookup and leaves piApl10 and pdPre10 as they were.
        if(ldCan!=0){
            String cQuery = "";
            cQuery += "SELECT * FROM OfertasTab ";
            // The number is truncated to int and zero-padded to three digits, so 7.9 becomes
            // "007".
            cQuery += "WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(), "%03d", (int)ldAdi);
            Cursor rdr3 = db.rawQuery(cQuery, null);
            if(rdr3.moveToFirst()){
                // Every matching row is read, so the last row decides both the price and liApl10.
                do{
                    liApl10 = rdr3.getInt(1);
                    // Columns 2 to 11 hold the tier upper bounds and columns 12 to 21 the matching
                    // prices. A bound of 0 means the tier has no upper limit. With bounds 10, 50,
                    // 0, a quantity of 30 takes column 13 and a quantity of 80 takes column 14. If
                    // the quantity exceeds every bound and none is 0, this row gives a price of 0.
                    if(ldCan<=rdr3.getFloat(2) || rdr3.getFloat(2)==0){
                        ldPre10 = rdr3.getFloat(12);
                    }else if(ldCan<=rdr3.getFloat(3) || rdr3.getFloat(3)==0){
                        ldPre10 = rdr3.getFloat(13);
                    }else if(ldCan<=rdr3.getFloat(4) || rdr3.getFloat(4)==0){
                        ldPre10 = rdr3.getFloat(14);
                    }else if(ldCan<=rdr3.getFloat(5) || rdr3.getFloat(5)==0){
                        ldPre10 = rdr3.getFloat(15);
                    }else if(ldCan<=rdr3.getFloat(6) || rdr3.getFloat(6)==0){
                        ldPre10 = rdr3.getFloat(16);
                    }else if(ldCan<=rdr3.getFloat(7) || rdr3.getFloat(7)==0){
                        ldPre10 = rdr3.getFloat(17);
                    }else if(ldCan<=rdr3.getFloat(8) || rdr3.getFloat(8)==0){
                        ldPre10 = rdr3.getFloat(18);
                    }else if(ldCan<=rdr3.getFloat(9) || rdr3.getFloat(9)==0){
                        ldPre10 = rdr3.getFloat(19);
                    }else if(ldCan<=rdr3.getFloat(10) || rdr3.getFloat(10)==0){
                        ldPre10 = rdr3.getFloat(20);
                    }else if(ldCan<=rdr3.getFloat(11) || rdr3.getFloat(11)==0){
                        ldPre10 = rdr3.getFloat(21);
                    }
                }while(rdr3.moveToNext());
            }
            rdr3.close();
            piApl10=liApl10;
            pdPre10=ldPre10;
        }
    }

    private void fxPrE(boolean llNew)
    {
        // Position 21 of the client switch string enables these conditions. The string must be at
        // least 22 characters long, or substring throws.
        if (oCliente.getCliSW().substring(21,22).trim().equals("1")) {
            if(llNew){
                AceraPrE();
                LeeCondicionesPRE();
            }
            // With no condition key, pcPreMensa is left unchanged.
            if(!pcPreCla.trim().equals("")){
                // Types not listed here also leave pcPreMensa unchanged.
                switch (piPreTip){
                    case 2:
                        pcPreMensa="AxB  "+MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim()+" + "+MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim();//PROMO A+B
                        break;
                    case 3:
                        pcPreMensa="OBSQ."+MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim()+" + "+MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim();//PROMO OBSEQUIOS
                        break;
                    case 4:
                        // The discount percentage always shows two decimals, whatever the quantity
                        // decimals are.
                        pcPreMensa="DTO. "+MdShared.fFormataVer(pdPreVal,2).trim()+"%";//DESCUENTO
                        break;
                    case 7:
                        if(pdPreVal!=0 && pdPrePor!=0){
                            pcPreMensa="PROM. "+MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim()+" + "+MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan());//PROMO VALORES
                        }else{
                            pcPreMensa="PROM. A + B";//PROMO VALORES
                        }
                        break;
                    case 8:
                        pcPreMensa="IMP.DTO. "+MdShared.fFormataVer(pdPreVal,oGeneral.getDeciPre()).trim();//IMPORTE DTO.
                        break;
                    case 9:
                        pcPreMensa="DTO.TABLA "+MdShared.fFormataVer(pdPreVal,0);//DTO. TABLA
                        break;
                    case 10:
                        pcPreMensa="DTO.TABLA "+MdShared.fFormataVer(pdPreVal,0);//DTO. TABLA
                        break;
                }
            }
        }else{
            AceraPrE();
        }
    }

    /**
     * Finds the promotion that applies to oArticulo for the order in oPedidosCab. It leaves the
     * key in pcPreCla, the type in piPreTip, the amounts in pdPreVal and pdPrePor, the invoice
     * flag in pcPreApliFra and the display text in pcPreDes. db, the gestor objects, oArticulo,
     * oCliente, oGeneral and oPedidosCab must be set first.
     */
    private void LeeCondicionesPRE()
    {
        String lcCla = "", cApliFra = "";
        String cWF1, cWF2, cWF3;
        int iDE, iZon, iCan, iEstab, iRutaRep, iRutaMov, iAgencia, iVend, iFam, iSubf, iGru, iMarca, iFab, iDivi, iFide, iSecc, iNivel = 999999;
        int iNum, iNum1;
        String cCli, cQuery, cClaA, cClaC;
        String cTipologia = "", lcxCli, lcxTig, lcClaEx, lcxArt;
        String cFecha, cFecha1;
        String cClaTabla;
        int liNumTab;

        cCli = oPedidosCab.getCliente();
        iDE = oPedidosCab.getDE();
        iZon = oCliente.getZona();
        iCan = oPedidosCab.getCanal();
        iEstab = oPedidosCab.getEstab();
        iRutaRep = oPedidosCab.getRutRepa();
        iRutaMov = oPedidosCab.getRutMov();
        iAgencia = oPedidosCab.getAgencia();
        iVend = oPedidosCab.getVen();
        cWF1 = "";
        // Padded to 3 so it compares with the 3-char fcPromTipologia, where '   ' is the wildcard.
        cTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
        iFide = oPedidosCab.getFide();
        iDivi = oArticulo.getDiv();
        iFam = oArticulo.getfam();
        iSubf = oArticulo.getSubf();
        iGru = oArticulo.getGru();
        iMarca = oArticulo.getMar();
        iFab = oArticulo.getFab();
        iSecc = oArticulo.getSecc();
        iNivel = 999999;

        cFecha = oPedidosCab.getFecha();
        // Turns dd/mm/yyyy into yyyymmdd so the date compares as text against ffPromFechaIni and
        // ffPromFechaFin. getFecha() must have at least 10 chars, otherwise substring throws and
        // the catch below handles it.
        cFecha1 = cFecha.substring(6 , 10) + cFecha.substring(3 , 5) + cFecha.substring(0 , 2);
        try
        {
            // Each block accepts either the wildcard (0 for numbers, all blanks for text) or the
            // order's own value, so a promotion may be generic or restricted on any mix of
            // dimensions. Only rows with fiPromOrden = 0 are read.
            cQuery = "SELECT * FROM PromExt WHERE ";
            cQuery += "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= ?                        AND PromExt.ffPromFechaFin >= ?)) AND ";
            // An article-specific row matches with presentation 1000 or with the current piPress.
            // Client rows follow the same pattern, matching with 1000 or iDE.
            cQuery += " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = ? AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = ? AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + " ) )  AND ";
            cQuery += "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") AND ";
            cQuery += "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) AND ";
            cQuery += "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")  AND ";
            cQuery += "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") AND ";
            cQuery += "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = ? AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = ? AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE) + " ) )  AND ";
            cQuery += "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon) + ") AND ";
            cQuery += "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") AND ";
            cQuery += "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") AND ";
            cQuery += "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", iRutaRep) + ") AND ";
            cQuery += "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";
            cQuery += "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", iRutaMov) + ") AND ";
            cQuery += "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") AND ";
            cQuery += "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = ?) AND ";
            cQuery += "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") AND ";
            cQuery += "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) + ") AND ";
            cQuery += "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") AND ";
            cQuery += "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") AND ";
            cQuery += "( PromExt.fiPromOrden = 0)";

            // Parameters bind in order: date twice, padded article twice, client twice, typology.
            Cursor rdr = db.rawQuery(cQuery, new String[]{cFecha1, cFecha1,
                    MdShared.LPAD(pcCodArt, 15), MdShared.LPAD(pcCodArt, 15),
                    cCli, cCli, cTipologia});
            if (rdr.moveToFirst()) {
                do
                {
                    // Columns 35 and 36 hold the article and client class restrictions, and a
                    // blank value means no restriction. The client class is only checked when the
                    // article class passed.
                    cClaA = rdr.getString(35);
                    cClaC = rdr.getString(36);
                    boolean lOK = true;

                    // Busca en las claves de A
                    if (!cClaA.trim().equals(cWF1)) {
                        if (!gestorArt.TieneClase(pcCodArt, piPress, cClaA.trim())) {
                            lOK = false;
                        }
                    }

                    // Busca en las claves de C
                    if (lOK && !cClaC.trim().equals(cWF1)) {
                        if (!gestorCli.TieneClase(cCli, iDE, cClaC.trim())) {
                            lOK = false;
                        }
                    }
                    if (lOK) {
                        lcxArt = MdShared.LPAD(rdr.getString(1), 15);
                        lcxCli = MdShared.LPAD(rdr.getString(10), 10);
                        lcxTig = MdShared.LPAD(rdr.getString(32), 3);
                        cClaA = MdShared.RPAD(cClaA.trim(), 5);
                        cClaC = MdShared.RPAD(cClaC.trim(), 5);
                        // Builds the 95-char candidate key used for the exclusion lookups. The
                        // layout is article 15, then eight numeric fields of widths
                        // 4,3,4,3,3,3,3,3 ending at 41, client 10 ending at 51, eight more of
                        // widths 4,3,3,3,3,3,3,3 ending at 76, typology 3 ending at 79, two 3-wide
                        // fields ending at 85, then class A and class C at 5 each. Columns 14 and
                        // 13 go in this order. Keep both builders and the substring offsets used
                        // when the key is read back in step. A value wider than its field, e.g.
                        // 1234 under %03d, lengthens the key and shifts every later offset.
                        lcClaEx = lcxArt
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(2))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(3))
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(4))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(5))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(8))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + lcxCli
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(11))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(12))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(14))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(13))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(30))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(31))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(27))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) + lcxTig
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(33))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) + cClaA + cClaC;

                        cQuery = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcClaEx) + " AND PromocionesExc.fcPromExcCodigo = "
                                + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cCli, 15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);
                        // A row is discarded when an exclusion exists for its key. Prefix C is
                        // checked with the client padded to 15 and the delivery address. Prefix A
                        // is checked with the article and its presentation, stored in
                        // fiPromExcDirEnvio. Only when both lookups return 0 does the row compete
                        // on level.
                        iNum = ExecuteScalar(cQuery);
                        if (iNum == 0) {
                            cQuery = "SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcClaEx) + " AND PromocionesExc.fcPromExcCodigo = "
                                    + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);
                            iNum1 = ExecuteScalar(cQuery);
                            if (iNum1 == 0) {
                                // Keeps the row with the lowest level in column 23. iNivel starts
                                // at 999999, so a row at that level or above is never chosen. With
                                // equal levels the first row read wins because the comparison is
                                // strict.
                                if (rdr.getInt(23) < iNivel) {

                                    iNivel = rdr.getInt(23);

                                    // Same layout as lcClaEx plus six zeros, so the chosen key is
                                    // 101 chars. It is kept apart from lcClaEx because lcClaEx is
                                    // rebuilt for every row while lcCla holds only the winning
                                    // one.
                                    lcCla = lcxArt
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(2))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(3))
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(4))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(5))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(8))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + lcxCli
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(11))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(12))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(14))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(13))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(30))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(31))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(27))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) + lcxTig
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(33))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) + cClaA + cClaC
                                            + String.format(Locale.getDefault(), "%06d", 0);
                                    cApliFra = rdr.getString(24);
                                    rdr.getInt(18);
                                    pcPreApliFra = cApliFra;
                                }
                            }
                        }

                    }
                } while (rdr.moveToNext());
                rdr.close();

                // Chequea si se aplica en facturas
                if (!lcCla.trim().equals(cWF1)) {
                    if (piFactura != 0) {
                        // piFactura 1 drops a promotion whose apply-to-invoice flag is '0', and
                        // piFactura 2 drops one flagged '1'. With 0 nothing is filtered. The flag
                        // used is the winning row's.
                        if (piFactura == 1 && cApliFra.trim().equals("0")) {
                            lcCla = cWF1;
                        }

                        if (piFactura == 2 && cApliFra.trim().equals("1")) {
                            lcCla = cWF1;
                        }
                    }
                }

                // CAPTURA LA CLAVE DE PROMOCIONES SEGUN SU PRIORIDAD
                if (!lcCla.trim().equals(cWF1)) {
                    // Reads the winning key back into the fields LeePromExt expects. A blank field
                    // is passed as exact spaces, matching the blank wildcard stored in PromExt. A
                    // value starting with a space keeps its padding, while one starting with a
                    // non-blank is trimmed.
                    lcxArt = lcCla.substring(0, 15);

                    if (lcxArt.trim().equals(cWF1)) {
                        lcxArt = "               ";
                    } else {
                        if (!lcxArt.substring(0, 1).trim().equals(cWF1)) {
                            lcxArt = lcxArt.trim();
                        }
                    }

                    lcxCli = lcCla.substring(41, 51);

                    if (lcxCli.trim().equals(cWF1)) {
                        lcxCli = "          ";
                    } else {
                        if (!lcxCli.substring(0, 1).trim().equals(cWF1)) {
                            lcxCli = lcxCli.trim();
                        }
                    }

                    lcxTig = MdShared.LPAD(lcCla.substring(76, 79), 3);

                    if (lcxTig.trim().equals(cWF1)) {
                        lcxTig = "   ";
                    } else {
                        if (!lcxTig.substring(0, 1).trim().equals(cWF1)) {
                            lcxTig = lcxTig.trim();
                        }
                    }

                    cClaA = lcCla.substring(85, 90);
                    cClaC = lcCla.substring(90, 95);
                    oPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcCla.substring(15, 19)),
                            StringToInteger(lcCla.substring(19, 22)),
                            StringToInteger(lcCla.substring(22, 26)),
                            StringToInteger(lcCla.substring(26, 29)),
                            StringToInteger(lcCla.substring(29, 32)),
                            StringToInteger(lcCla.substring(32, 35)),
                            StringToInteger(lcCla.substring(35, 38)),
                            StringToInteger(lcCla.substring(38, 41)),
                            lcxCli,
                            StringToInteger(lcCla.substring(51, 55)),
                            StringToInteger(lcCla.substring(55, 58)),
                            StringToInteger(lcCla.substring(58, 61)),
                            StringToInteger(lcCla.substring(61, 64)),
                            StringToInteger(lcCla.substring(64, 67)),
                            StringToInteger(lcCla.substring(67, 70)),
                            StringToInteger(lcCla.substring(70, 73)),
                            StringToInteger(lcCla.substring(73, 76)),
                            lcxTig,
                            StringToInteger(lcCla.substring(79, 82)),
                            StringToInteger(lcCla.substring(82, 85)),
                            cClaA,
                            cClaC,
                            0);
                    if (oPromExt != null) {
                        piPreTip = oPromExt.getTipo();
                        pcPreCla = lcCla;
                        // pcPreCla is the 101-char key plus 15 chars, giving 116 either way. Those
                        // 15 chars hold the article when Unico is '1' and blanks otherwise.
                        if (oPromExt.getUnico().trim().equals("1")) {
                            pcPreCla += MdShared.LPAD(pcCodArt, 15);
                        } else {
                            pcPreCla += "               ";
                        }
                        switch (piPreTip) {
                            case 2:
                                //A+B
                                pdPreVal = oPromExt.getCan1();
                                pdPrePor = oPromExt.getCan2();
                                break;
                            case 3:
                                //Obsequio
                                pdPreVal = oPromExt.getCan1();
                                pdPrePor = oPromExt.getCan2();
                                break;

                            case 4:
                                //% de descuento
                                pdPreVal = oPromExt.getVal();
                                break;
                            case 7:
                                //A+B con escala
                                cClaTabla = lcCla.substring(0, lcCla.length() - 6);
                                // Scale-table key is lcCla without its six-zero suffix (95 chars)
                                // padded with spaces to 120, i.e. 95 + 25 blanks. The seventh
                                // character of getPlus() selects a right-padded article part, so
                                // getPlus() needs at least 7 chars.
                                cClaTabla = cClaTabla + MdShared.Repite(" ", 120 - cClaTabla.length());
                                if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                                    String lcArtAlf = lcCla.substring(0, 15);
                                    lcArtAlf = MdShared.RPAD(lcArtAlf, 15);
                                    cClaTabla = lcArtAlf + cClaTabla.substring(15, cClaTabla.length());

                                }
                                //Buscar una tabla para la clave cClaTabla
                                cQuery = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
                                liNumTab = 0;
                                Cursor rdr2 = db.rawQuery(cQuery, new String[]{cClaTabla});
                                if (rdr2.moveToFirst()) {
                                    do {
                                        pcKeyTab = cClaTabla;
                                        if (rdr2.getString(22).trim().equals("1")) {
                                            // When column 22 is '1', lcCla keeps its first 84
                                            // chars plus the article (99 chars). pcPreCla keeps
                                            // its first 91 plus the article and the 3-digit
                                            // presentation (109 chars).
                                            lcCla = lcCla.substring(0, 84) + MdShared.LPAD(pcCodArt, 15);
                                        }
                                        if (rdr2.getString(22).trim().equals("1")) {
                                            pcPreCla = pcPreCla.substring(0, 91) + MdShared.LPAD(pcCodArt, 15)
                                                    + String.format(Locale.getDefault(), "%03d", piPress);
                                        }
                                        // Counts the scale steps whose pair (column 2-11 with its
                                        // partner 12-21) is fully non-zero. liNumTab is not reset
                                        // per row, so it totals across every row of the table. The
                                        // amounts are taken from the first pair only when the
                                        // total is exactly 1; with no step at all, lcCla is
                                        // cleared.
                                        if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) {
                                            liNumTab++;
                                        }
                                        if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) {
                                            liNumTab++;
                                        }
                                        if (liNumTab == 1) {
                                            pdPreVal = rdr2.getFloat(2);
                                            pdPrePor = rdr2.getFloat(12);
                                        }

                                        if (liNumTab == 0) {
                                            lcCla = cWF1;
                                        }
                                    } while (rdr2.moveToNext());
                                }
                                rdr2.close();
                                break;

                            case 8:
                                //Dto. en valor
                                pdPreVal = oPromExt.getVal();
                                break;

                            case 9:
                                pdPreVal = oPromExt.getVal();
                                break;

                            default:
                                break;
                        }
                        if (piPreTip == 9) {
                            // Si la tabla de oferta tiene alguna linea marcada pasa a tipo 10
                            cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int) oPromExt.getVal());
                            Cursor rdr3 = db.rawQuery(cQuery, null);
                            if (rdr3.moveToFirst()) {
                                do {
                                    if (rdr3.getString(22).trim().equals("1")) {
                                        piPreTip = 10;
                                    }
                                } while (rdr3.moveToNext());
                            }
                            rdr3.close();
                        }

                        // pcPreDes is appended to and never cleared here. Each call adds
                        // description 30 and date range 30, then three 40-wide lines for the
                        // listed types, 180 chars in all. Other types add only the first 60.
                        pcPreDes += MdShared.RPAD(oPromExt.getDesc(), 30);
                        if (oPromExt.getSiFec().trim().equals("1")) {
                            cWF3 = oPromExt.getDeFec();
                            // getDeFec() and getHaFec() are yyyymmdd and are shown as dd/mm/yyyy,
                            // so each needs at least 8 chars.
                            cWF3 = cWF3.substring(6, 8) + "/" + cWF3.substring(4, 6) + "/" + cWF3.substring(0, 4);
                            cWF2 = oPromExt.getHaFec();
                            cWF2 = cWF2.substring(6, 8) + "/" + cWF2.substring(4, 6) + "/" + cWF2.substring(0, 4);
                            pcPreDes += MdShared.RPAD(cWF3 + "-" + cWF2, 30);
                        } else {
                            pcPreDes += MdShared.RPAD(cWF1, 30);
                        }


                        switch (piPreTip) {
                            case 2:
                                pcPreDes += MdShared.RPAD("Promocion A x B " , 40);
                                pcPreDes += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim(), 40);
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            case 3:
                                pcPreDes += MdShared.RPAD("Obsequio de articulo " + "(" + oPromExt.getObs().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPromExt.getPres()) + ")", 40);
                                cQuery = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "
                                        + String.format(Locale.getDefault(), "%03d", oPromExt.getObsPres());
                                Cursor rdr4 = db.rawQuery(cQuery, new String[]{oPromExt.getObs()});
                                if (rdr4.moveToFirst()) {
                                    do {
                                        // From here cWF1 no longer means empty: it holds the gift
                                        // article's description, taken from the last row if there
                                        // are several. If no article is found it stays empty and a
                                        // blank line is written.
                                        cWF1 = rdr4.getString(0);
                                    } while (rdr4.moveToNext());
                                }
                                rdr4.close();
                                pcPreDes += MdShared.RPAD(cWF1, 40);

                                pcPreDes += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()), 40);
                                break;
                            case 4:
                                pcPreDes += MdShared.RPAD("Descuento en %", 40);
                                pcPreDes += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, 2).trim(), 40);
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            case 7:
                                pcPreDes += MdShared.RPAD("Promocion en cantidad segun Tabla", 40);
                                if (pdPreVal != 0 && pdPrePor != 0) {
                                    pcPreDes += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + "+" + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim(), 40);
                                } else {
                                    pcPreDes += MdShared.RPAD("PROM. A + B", 40);
                                }
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            case 8:
                                pcPreDes += MdShared.RPAD("Descuento en Importe", 40);
                                pcPreDes += MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciPre()).trim(), 40);
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            case 9:
                                pcPreDes += MdShared.RPAD("Condicion x Cantidad", 40);
                                pcPreDes += MdShared.RPAD("Tabla a aplicar ("
                                        + MdShared.fFormataVer(pdPreVal, 2).trim() + ")", 40);
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            case 10:
                                pcPreDes += MdShared.RPAD("Condicion x Cantidad", 40);
                                pcPreDes += MdShared.RPAD("Tabla a aplicar ("
                                        + MdShared.fFormataVer(pdPreVal, 2).trim() + ")", 40);
                                pcPreDes += MdShared.RPAD(cWF1, 40);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including short date strings or missing columns, resets plYabtnTrz and
            // shows the message. Fields already set before the failure keep their new values.
            plYabtnTrz = false;

            AvisoYN("ERROR (LeeCondionesPRE)", e.getMessage(), getActivity());
        }
    }

    /**
     * The current promotion key and type are kept in pcPreKey/piPreKTip before everything else
     * about the promotion is cleared.
     */
    private void AceraPrE() {
        pcPreKey        = pcPreCla;
        piPreKTip       = piPreTip;
        piPreTip        = 0;
        pcPreCla        = "";
        pdPrePor        = 0;
        pdPreVal        = 0;
        pcPreMensa      = "";
        pcPreDes        = "";
        pcPreApliFra    = "";
    }

    /**
     * Handles one keypad key for the field selected by piFoco (3 store, 4 base, 5 log, 6 com, 7
     * units, 8 quantity, 9 lot, 10 price, 11 discount). "RETRO" deletes, "SIG" confirms and moves
     * on, anything else is appended.
     */
    private void Pulsa(String cNumTecla) {
    	
       boolean lEsp = false;	
    	
    	if (cNumTecla.trim().equals("RETRO")) {
            lEsp = true;
        }

        if (cNumTecla.trim().equals("SIG")) {
            lEsp = true;
        }

        switch (piFoco) {
            case 3:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                    	// Confirming an empty field does nothing, so focus stays put.
                    	if (!etAlm.getText().toString().trim().equals("")) {
                           plModCan = true;
                           // Exact text comparison: any difference, even in spacing, counts as a
                           // change and triggers recalculation.
                           if (etAlm.getText().toString().equals(pcYaAlm)) {
                              plModCan = false;
                           }
                           if (plModCan) {
                        	   fxCan(true);
                        	   fxImpLin();
                           }
                           // EnviaFocoNext and SiFinLinea run with piFoco holding this field's
                           // number.
                           piFoco = 3;
                           plYaLEAVEAlm = true;
                           EnviaFocoNext();
                           if (SiFinLinea()) {
                              ValidaLinea();
                           }
                    	}
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                        if (!etAlm.getText().toString().trim().equals("")) {
                           // The text is trimmed before the last character is dropped, so trailing
                           // spaces vanish too; the empty check prevents substring(0, -1).
                           etAlm.setText(etAlm.getText().toString().trim().substring(0,  etAlm.getText().toString().trim().length() - 1));
                        }
                    }
                } else {
                	// The first key after the field got focus wipes the old value.
                	if (plSwPri) {
                		plSwPri = false;
                		etAlm.setText("");
                	}
                    etAlm.setText(etAlm.getText() + cNumTecla);
                }
                break;
            case 4:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                        if (!etBas.getText().toString().trim().equals("")) {
                           plModCan = true;
                           if (etBas.getText().toString().equals(pcYaBas)) {
                              plModCan = false;
                           }
                           if (plModCan) {
                        	   fxCan(true);
                        	   fxImpLin();
                           }
                           piFoco = 4;
                           plYaLEAVEBas = true;
                           EnviaFocoNext();
                           if (SiFinLinea()) {
                              ValidaLinea();
                           }
                    	}
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                        if (!etBas.getText().toString().trim().equals("")) {
                            etBas.setText(etBas.getText().toString().trim().substring(0,  etBas.getText().toString().trim().length() - 1));
                        }
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etBas.setText("");
                	}
                    etBas.setText(etBas.getText() + cNumTecla);
                }
                break;
            case 5:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                    	if (!etLog.getText().toString().trim().equals("")) {
                           plModCan = true;
                           if (etLog.getText().toString().equals(pcYaLog)) {
                              plModCan = false;
                           }
                           if (plModCan) {
                        	   fxCan(true);
                        	   fxImpLin();
                           }
                           piFoco = 5;
                           plYaLEAVELog = true;
                           EnviaFocoNext();
                           if (SiFinLinea()) {
                              ValidaLinea();
                           }
                    	}
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                        if (!etLog.getText().toString().trim().equals("")) {
                            etLog.setText(etLog.getText().toString().trim().substring(0,  etLog.getText().toString().trim().length() - 1));
                        }
                    }

                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etLog.setText("");
                	}
                    etLog.setText(etLog.getText() + cNumTecla);
                }
                break;
            case 6:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                   	  if (!etCom.getText().toString().trim().equals("")) {
                          plModCan = true;
                          if (etCom.getText().toString().equals(pcYaCom)) {
                              plModCan = false;
                          }
                        if (plModCan) {
                        	fxCan(true);
                        	fxImpLin();
                        }
                        piFoco = 6;
                        plYaLEAVECom = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                      }
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                        if (!etCom.getText().toString().trim().equals("")) {
                            etCom.setText(etCom.getText().toString().trim().substring(0,  etCom.getText().toString().trim().length() - 1));
                        }
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etCom.setText("");
                	}
                	etCom.setText(etCom.getText() + cNumTecla);
                }
                break;
            case 7:
                if (lEsp) {
                    // Unlike the other fields, plEntryCan is cleared here before PulsaENTERUnd
                    // runs.
                    if (cNumTecla.trim().equals("SIG") && !etUnd.getText().toString().trim().equals("")) {
                       plModCan = true;
                       plEntryCan =false;
                       plYaLEAVEUnd = true;
                        
                       if (etUnd.getText().toString().equals(pcYaUnd)) {
                           plModCan = false;
                       }
                       if (plModCan) {
                    	   PulsaENTERUnd();
                       }

                       piFoco = 7;
                       EnviaFocoNext();
                       if ( SiFinLinea()) {
                          ValidaLinea();
                       }
                    }

                   if (cNumTecla.trim().equals("RETRO")) {
                       if (!etUnd.getText().toString().trim().equals("")) {
                           etUnd.setText(etUnd.getText().toString().trim().substring(0,  etUnd.getText().toString().trim().length() - 1));
                       }
                   }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etUnd.setText("");
                	}
                    etUnd.setText(etUnd.getText() + cNumTecla);
                }
                break;
            case 8:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                       if (!etCan.getText().toString().trim().equals("")) {
                       // Cleared first so that PulsaENTERCan can set it to keep focus on the
                       // quantity.
                       plEntryCan =false;	
                        // For a weighed article with traceability "1" and a lot already entered, a
                        // text longer than 15 characters is taken as a scanned barcode, not a
                        // typed quantity.
                        if(plPeso && oArticulo.getTrz().trim().equals("1") 
                        		&& etCan.getText().toString().trim().length() > 15
                        		&& !etLote.getText().toString().trim().equals("")) {
                       	  LeidoScan(etCan.getText().toString().trim());
                       	  plYaLEAVECan = true;
                        } else {	
                           PulsaENTERCan();
                           piFoco = 8;
                           plYaLEAVECan = true;
                           

                           // If plEntryCan was set again, focus returns to the quantity and the
                           // line is not validated.
                           if (plEntryCan) {
                          	etCan.requestFocus();
                           } else {
                              EnviaFocoNext();
                              if (SiFinLinea()) {
                                 ValidaLinea();
                              }
                           }
                        }
                      }
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                        if (!etCan.getText().toString().trim().equals("")) {
                            etCan.setText(etCan.getText().toString().trim().substring(0,  etCan.getText().toString().trim().length() - 1));
                       }
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etCan.setText("");
                	}
                    etCan.setText(etCan.getText() + cNumTecla);
                }
                break;
            case 9:
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG")) {
                    	if (!etLote.getText().toString().trim().equals("")) {
                    		piFoco = 9;

                    		// Confirming the lot also sends focus back to the quantity while a
                    		// quantity entry is pending.
                    		if (plEntryCan) {
                    		  	etCan.requestFocus();
                        	} else {
                                EnviaFocoNext();
                                if (SiFinLinea()) {
                                   ValidaLinea();
                                }
                        	}
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO")) {
                       if (!etLote.getText().toString().trim().equals("")) {
                          etLote.setText(etLote.getText().toString().trim().substring(0,  etLote.getText().toString().trim().length() - 1));
                       }
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etLote.setText("");
                	}
                    etLote.setText(etLote.getText() + cNumTecla);
                }
                break;
            case 10:
                if (lEsp) {
                    // Empty price is ignored. TestPrecio runs even when the price is unchanged;
                    // plModPre only records whether it changed.
                    if (cNumTecla.trim().equals("SIG") && !etPrec.getText().toString().trim().equals("")) {
                    	 plModPre = true;   
                         if (etPrec.getText().toString().equals(pcYaPre)) {
                           plModPre = false;
                         }
                         TestPrecio();
                         
                         piFoco = 10;
                         EnviaFocoNext();
                         if (SiFinLinea()) {
                             ValidaLinea();
                         }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etPrec.getText().toString().trim().equals("")) {
                          etPrec.setText(etPrec.getText().toString().trim().substring(0,  etPrec.getText().toString().trim().length() - 1));
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etPrec.setText("");
                	}
                    etPrec.setText(etPrec.getText() + cNumTecla);
                }
                break;
            case 11:
                if (lEsp) {
                    // Discount can be confirmed even when empty.
                    if (cNumTecla.trim().equals("SIG")) {
                    	etAlm.requestFocus();
                        TestDto();
                        piFoco = 11;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                           ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etDto.getText().toString().trim().equals("")) {
                        etDto.setText(etDto.getText().toString().trim().substring(0,  etDto.getText().toString().trim().length() - 1));
                    }
                } else {
                	if (plSwPri) {
                		plSwPri = false;
                		etDto.setText("");
                	}
                    etDto.setText(etDto.getText() + cNumTecla);
                }
                break;
    	}
    }

   // Shows or hides the reason spinner and, depending on the user settings, enables the price field
   private void MuestraCadu() {
      if ( spmotivo.getVisibility() == View.GONE) {
    	 spmotivo.setVisibility( View.VISIBLE);
    	 if  (pcUsuVAR.substring(32, 33).trim().equals("1")) { 
    		 etPrec.setFocusableInTouchMode(true);
    		 etPrec.setFocusable(true);
	         etPrec.setEnabled(true);
    	 }
         // Character 2 of getVarios() picks the default reason; any other letter leaves the
         // selection unchanged. With null, "Recuperable" is selected.
         if (oGeneral.getVarios()!=null) {
            if (oGeneral.getVarios().substring(2, 3).trim().equals("R")) {
        	   spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
            }
            if (oGeneral.getVarios().substring(2, 3).trim().equals("C")) {
         	   spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
            }
            if (oGeneral.getVarios().substring(2, 3).trim().equals("D")) {
         	   spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
            }
            if (oGeneral.getVarios().substring(2, 3).trim().equals("O")) {
         	   spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
            }
            if (oGeneral.getVarios().substring(2, 3).trim().equals("S")) {
         	   spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
            }
         } else {
        	 spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
         }
       } else {
       	 spmotivo.setVisibility( View.GONE);
   		 if  (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                  etPrec.setFocusableInTouchMode(false);
                  etPrec.setFocusable(false);
                  etPrec.setEnabled( false);
   		 }
       }
    }

    /**
     * Minus key: flips the sign of the focused field and toggles the reason spinner, so a second
     * press restores both. Example: units "5" becomes fFormataVer(-5, 0), and "-5" becomes 5.
     */
    private void PulsaMenos() {
       int iDato  = 0;

       float dDato;
       
 	   // A focused units field wins over whatever piFoco says.
 	   if   (etUnd.isFocused())
		  piFoco = 7;
 	    
       switch (piFoco) {
       case 3:
    	    MuestraCadu();
   	    	if ( MdShared.isNumerico( etAlm.getText().toString().trim() , 0)) {
   	    		iDato = Integer.parseInt(etAlm.getText().toString().trim());
         	    etAlm.setText( fFormataVer( (0 - iDato), 0));
   	    	} 
    		break;
   	    case 4:
   	    	MuestraCadu();
   	    	if ( MdShared.isNumerico( etBas.getText().toString().trim() , 0)) {
   	    		iDato = Integer.parseInt(etBas.getText().toString().trim());
   	    		etBas.setText( fFormataVer( (0 - iDato), 0));
   	    	}
   	     	break;
   	    case 5:
   	    	MuestraCadu();
   	    	if ( MdShared.isNumerico( etLog.getText().toString().trim() , 0)) {
   	    		iDato = Integer.parseInt(etLog.getText().toString().trim());
   	    	 	etLog.setText( fFormataVer( (0 - iDato), 0));
  	    	}
   	     	break;
   	    case 6:
   	    	MuestraCadu();
   	    	if ( MdShared.isNumerico( etCom.getText().toString().trim() , 0)) {
   	    		iDato = Integer.parseInt(etCom.getText().toString().trim());
   	    		etCom.setText( fFormataVer( (0 - iDato), 0));
  	    	}
   	     	break;
   	    case 7:
   	    	MuestraCadu();
   	    	// Weighed articles take units as a whole number; otherwise units keep piDeciCan
   	    	// decimals.
   	    	if (plPeso) {
   	    	  if ( MdShared.isNumerico( etUnd.getText().toString().trim() , 0)) {
   	    		iDato = Integer.parseInt(etUnd.getText().toString().trim());
   	        	etUnd.setText( fFormataVer( (0 - iDato), 0));
   	    	  }
   	    	} else {
 	    	  if (MdShared.isNumerico( etUnd.getText().toString().trim() , piDeciCan)) {
 	    		dDato = StringTofloat(etUnd.getText().toString().trim());
   	            etUnd.setText( fFormataVer( (0 - dDato), piDeciCan));
 	    	   }
   	    	}
   	     	break;
   	    case 8:
   	    	MuestraCadu();
   	    	if ( MdShared.isNumerico( etCan.getText().toString().trim() , piDeciCan)) {
	    		dDato = StringTofloat(etCan.getText().toString().trim());
   	    		etCan.setText( fFormataVer( (0 - dDato), piDeciCan));
   	    	}
   	    	
   	     	break;
   	    // Discount changes sign without toggling the spinner; lot and price ignore the key.
   	    case 11:
   	    	if ( MdShared.isNumerico( etDto.getText().toString().trim() , piDeciDto)) {
	    		dDato = StringTofloat(etDto.getText().toString().trim());
   	    		etDto.setText( fFormataVer( (0 - dDato), piDeciDto));
   	    	}
     	    break;
      }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Other orientation values keep the previous plTumbado.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            plTumbado = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            plTumbado = false;
        }
        ParametrosTumbado();
    }

   // In landscape on a small device the on-screen keypad replaces the soft keyboard
   private void ParametrosTumbado() {

    if (plTumbado && !plDispoGrande) {
          getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          lyTeclado.setVisibility(View.VISIBLE);
    } else {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      lyTeclado.setVisibility(View.GONE);
      }
    }

    /**
     * Returns false if the database cannot be opened; db is then not assigned.
     */
    private boolean AbrirBD() {
        boolean  lOk = true;

        try {
           myBDAdapter = new GestorBD(getActivity());
           db = myBDAdapter.getWritableDatabase();
        } catch (Exception excepcion) {
            lOk = false;
            plYabtnTrz = false;

        }
        return lOk;
    }

    private void DialogoTexto() {
      DialogoTexto TexDialogo = new DialogoTexto();
      TexDialogo.mListener = ArtiDialogFragment.this;
      TexDialogo.setCancelable(false);
      TexDialogo.show(getFragmentManager(),"");
      // A null description is passed on as empty.
      if ( pcYaDesc1 == null)
    	   pcYaDesc1 = "";
      TexDialogo.pcYaDesc1 = pcYaDesc1;
    }

    @Override
    public void setOnTXTSubmitListener(final String cResp, final String cMensaje) {
    	 // cResp "Y" ó "N"
    	 try { 
    		 // Only an accepted, non-empty text replaces the description; otherwise the previous
    		 // one stays.
    		 if(cResp.trim().equals("Y") && !cMensaje.trim().equals(""))
    			 pcYaDesc1 = cMensaje;
    	 } catch (Exception e) {
    	    plYabtnTrz = false;
    	    Toast.makeText(getActivity(),
    	    	  e.getMessage(),
    	    	  Toast.LENGTH_LONG).show();
		 } 
    }

    @Override
    public void setOnPRVSubmitListener(final String cResp, final String cMensaje, final String cNom) {
       try { 
       // cResp = Y ó N
    	   if ( cResp.trim().equals("Y")) {
   			  pcProvision = cNom;
   			  
   			  if (cNom.trim().equals("")) 
   			    plSiProvision = false;
   			  else {
   				pcProvision = cNom;
   				AceraPorProvision();
   			    plSiProvision = true;
    			etPrec.setText( fFormataVer((float) 0, piDeciPre));
     			etPrec.setEnabled(false);
     			btnPrecio.setText("(Provision)");
     			etDto.setEnabled(false);
     			btnDto.setEnabled(false);
     			btnProm.setEnabled(false);
    			pdFianza = 0 ;
   		     }
    	   }
    	} catch (Exception e) {
	        Toast.makeText(getActivity(),
	        	              e.getMessage(),
	        	              Toast.LENGTH_LONG).show();
	    }	
    	// Cierra Dialogo
    	PREVIDialogo.dismiss();
    	
    }

    /**
     * Needs db, oCliente and oArticulo already set; the dialog queries provisions with them.
     */
    private void DialogoProvisiones() {
    	
       PREVIDialogo = new DialogoPrevi();
       PREVIDialogo.mListener = this;
   	   PREVIDialogo.setCancelable(false);
   	   PREVIDialogo.db =  db;
       PREVIDialogo.pcCli = oCliente.getCodigo();
       PREVIDialogo.piDE = oCliente.getDE();
       PREVIDialogo.pcArt = oArticulo.getCodigo();
       PREVIDialogo.piPress = oArticulo.getPrese();
       PREVIDialogo.piDeciCan = piDeciCan;
       PREVIDialogo.show(getFragmentManager(),"");
    }	

    /**
     * Returns cCampoMal unchanged, or "23" when the lot lacks stock and the sale is refused.
     */
    private String ExistenciasTRZ (String cCampoMal, String cArticulo, int iPress, String cLote, float ldCan ) {
    	float ldExiTotal = 0;
    	float ldExi = 0;
    	boolean lOkControl = false;
    	
    	//	Control de Existencias en Ventas´
    	if (cCampoMal.equals("0") && (!pcDocDoc.trim().equals("Pedido"))) {
    	  if (oPedidosCab.getTipoDoc().trim().equals("V") && ldCan > 0)
    		lOkControl = true;
    	  if (lOkControl) {
    		ldExi  = ExiArticuloTRZ( cArticulo, iPress, cLote);
    		//	Existencias actuales
    		ldExiTotal = ldExi;
        	// An already saved line adds back its old quantity so it does not count against
        	// itself. Example: stock 10, saved 4, new 12 gives 10 + 4 - 12 = 2, so it passes.
        	if (plYaGrabada)
        		ldExiTotal = ldExiTotal + pdCanAntes;	
        	//	Existencias 
        	if ((ldExiTotal - ldCan) < 0) {
        	  // Character 27 of pcUsuVAR: "3" always refuses, "2" asks and refuses only if plResul
        	  // is false, any other value lets the line through.
        	  if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
        		gestorONE.Acerado();
        		cCampoMal = "23";
        	  } else {
           	    if (pcUsuVAR.substring(27, 28).trim().equals("2")) {
        		   DialogoAviso("Control Existencias", "Lote " + cLote + " con Existencias insuficientes","\u00ef\u00bf\u00bdDesea continuar?",true );
        		   if (plResul == false) {
        			      gestorONE.Acerado();
	       		    	  cCampoMal = "23";
        			}
        		}
        	}
        }
       }
       }
       return cCampoMal;		
    }

    /**
     * Lot stock is the quantity in AlmacenTRZ plus the quantity in AlmaWWTRZ for the same article,
     * presentation and lot; a missing row counts as 0. Only quantity is returned, not units.
     */
    private float  ExiArticuloTRZ (String cCodigo, int iPress, String cLote) {
   	   float dCanAlma   = 0;
	   float dUndAlma   = 0;
	   float dUndTotal  = 0;
    	 
	   oAlmacenTRZ = null;
	   oAlmacenTRZ = gestorALMATRZ.leeAlmacenTRZ(cCodigo, iPress, cLote);
	   if (oAlmacenTRZ != null) {
          dCanAlma = oAlmacenTRZ.getdCan();
 	      dUndAlma = oAlmacenTRZ.getdUnd();
	   }	   

	   oAlmaWWTRZ = null;
	   oAlmaWWTRZ = gestorALMAWWTRZ.leeAlmaWWTRZ(cCodigo, iPress, cLote);
	   if (oAlmaWWTRZ != null) {
          dCanAlma = dCanAlma + oAlmaWWTRZ.getdCan();
          dUndTotal = dUndAlma + oAlmaWWTRZ.getdUnd();
	   }
	   return dCanAlma;
    }	

	/**
	 * Returns a message naming an older lot that still has stock, or "" when there is none or any
	 * step throws. Only lines with a positive quantity are checked.
	 */
	private String ComprobarLoteAnterior(String cArticulo, int iPress, String cLoteActual, float ldCan) {
		String cLoteAnt = "";
		Cursor c2 = null;
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String cFechaArt = "";
			String cQ = "SELECT fcTRZFecAlta FROM ALMACENTRZ " +
					" WHERE fcTRZCodigo = ?" +
					" AND  fiTrzPres = " + iPress +
					"  AND fcTRZLote = ?";
			// The lot is left-padded to 20 characters so it matches the stored lot value in
			// fcTRZLote.
			Cursor c = db.rawQuery(cQ, new String[]{String.valueOf(cArticulo), String.valueOf(MdShared.LPAD(cLoteActual, 20))});

			if (c.moveToFirst()) {
				cFechaArt = c.getString(0);
				// If the current lot has no registration date, or no row matches, the work date
				// stands in for it.
				if (cFechaArt == null || cFechaArt.trim().equals("")) {
					if (oGeneral != null) {
						cFechaArt = oGeneral.getFecWork();
					}
				}
			} else {
				if (oGeneral != null) {
					cFechaArt = oGeneral.getFecWork();
				}
			}
			c.close();

			// Parsing with a ParsePosition returns null instead of throwing when the text does not
			// match dd/MM/yyyy.
			Date fecha1 = sdf.parse(cFechaArt, new ParsePosition(0));
			String q1 = "SELECT * FROM ALMACENTRZ " +
					" WHERE fcTRZCodigo = ?" +
					" AND  fiTrzPres = " + iPress;
			c2 = db.rawQuery(q1, new String[]{String.valueOf(cArticulo)});

			// Each lot whose column 13 date is before the current lot's date and whose stock is
			// above zero overwrites cLoteAnt. The message therefore names the last such lot in
			// cursor order.
			if (c2.moveToFirst()) {
				do {

					if (c2.getString(13) != null && !c2.getString(13).equals("")) {
						Date Fecha2 = sdf.parse(c2.getString(13), new ParsePosition(0));
						if (ldCan > 0) {
							float ldExiTotal = ExiArticuloTRZ(cArticulo, iPress, c2.getString(3));
							if (ldExiTotal > 0 && Fecha2.before(fecha1)) {
								cLoteAnt = "Lote anterior " + c2.getString(3).trim() + " Cantidad " + ldExiTotal;
							}
						}
					}
				} while (c2.moveToNext());
			}
			c2.close();
		} catch (Exception e) {
			if (c2 != null && !c2.isClosed()) c2.close();
			Toast.makeText(getActivity(), "ComprobarLoteAnterior() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return "";
		}

		return cLoteAnt;
	}

	/**
	 * Sums the sale and cost amounts of the counted order lines, works out the profit percentage
	 * and draws it against the red, yellow and green bands.
	 */
	private void CalculaRenta() {

		float dPorRen = 0;
		float dTOTVen = 0;
		float dTOTCos = 0;
		try {

			String query = "SELECT B.fcArticulo, B.fiPress, B.fdPrecio, B.fdCan," +
					"B.fdDto, B.fcPrE, B.fiProm, B.fcCoE," +
					"B.fcOfe, B.fiSubLinea, B.fcCoECla, B.fcOfeCla," +
					"B.fiOfeTip, B.fcPrECla, B.fcClaveLP, B.fcClaveAP," +
					"A.fcArtVarios, A.fiArtFab FROM" +
					" (Articulos as A INNER JOIN PedidosLin as B " +
					"On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress)" +
					" WHERE B.fcPed = ? AND B.fiEje = " +
					String.format(Locale.getDefault(), "%04d", piShEjercicio) +
					"  AND B.fcSer = ? AND B.fiCen = " +
					String.format(Locale.getDefault(), "%d", piShCentro) +
					"  AND B.fiTer = " + StringToInteger(pcShEmisor) +
					"  AND B.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
					" ORDER BY B.fiLinea ";

			Cursor cr = db.rawQuery(query, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
			if (cr.moveToFirst()) {
				do {

					boolean lEntra = true;
					String cArt = cr.getString(0);
					int iPre = cr.getInt(1);
					float dPreVen = cr.getFloat(2);
					float dPreCos = 0;
					float dCan = cr.getFloat(3);
					float dDtolin = cr.getFloat(4);
					String cPrE = cr.getString(5);
					int iProm = cr.getInt(6);
					String cCoE = cr.getString(7);
					String cOfe = cr.getString(8);
					int iSublin = cr.getInt(9);
					String cCoECla = cr.getString(10);
					String cOfeCla = cr.getString(11);
					int iOfeTipo = cr.getInt(12);
					String cPrCla = cr.getString(13);
					String cClaLP = cr.getString(14);
					String cClaAP = cr.getString(15);
					String cArtVar = cr.getString(16);
					int iArtFab = cr.getInt(17);

					// CHC licence: skip lines whose sign does not match the document type
					// (positive on "D", negative on "V"). Also skip promotion, offer, gift and
					// key-linked lines and articles with fiArtFab 999.
					if (pcShLicencia.trim().equals("CHC")) {


						if (oPedidosCab.getTipoDoc().trim().equals("D") && dCan > 0) {
							lEntra = false;
						}
						if (oPedidosCab.getTipoDoc().trim().equals("V") && dCan < 0) {
							lEntra = false;
						}


						if (iSublin == 0 && iProm > 1) {
							lEntra = false;
						}
						if (iSublin == 0 && (cCoE.trim().equals("1") && !cCoECla.trim().equals(""))) {
							lEntra = false;
						}
						if (iSublin == 0 && (cOfe.trim().equals("1") && !cOfeCla.trim().equals("")) && (iOfeTipo != 3 && iOfeTipo != 7)) {
							lEntra = false;
						}
						if ((iSublin > 0) && (!cOfeCla.trim().equals("") || !cPrCla.trim().equals("") || !cClaLP.trim().equals(""))) {
							lEntra = false;
						}
						if (!cClaAP.trim().equals("")) {
							lEntra = false;
						}
						if (iArtFab == 999) {
							lEntra = false;
						}
					} else {

						// Other licences count a line only if none of the CoE, Ofe or PrE flags is
						// "1" and iProm is not 2, 3 or 4.
						lEntra = false;

						if (!(cCoE.trim().equals("1") || cOfe.trim().equals("1") || cPrE.trim().equals("1") ||
								(iProm == 2 || iProm == 3 || iProm == 4))) {
							lEntra = true;
						}
					}

					// Articulos con marca 'N' en la posicion 10 de fcArtVarios no se comprueban
					if (cArtVar.substring(9, 10).trim().equals("N")) {
						lEntra = false;
					}


					if (lEntra) {

						String cQuery = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT " +
								"WHERE ARTIDAT.fcDATCod = ? " +
								"AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(), "%03d", iPre);

						Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(cArt)});
						if (rdr.moveToFirst()) {
							do {

								dPreCos = rdr.getFloat(1);
								// Character 33 of getVarios picks the cost column: "1" uses
								// fdDATPreP, "2" uses fdDATPreU, anything else uses fdDATPreC. If
								// several rows match, the last row wins.
								if (oGeneral.getVarios().substring(32, 33).trim().equals("1")) {
									dPreCos = rdr.getFloat(2);
								}
								if (oGeneral.getVarios().substring(32, 33).trim().equals("2")) {
									dPreCos = rdr.getFloat(0);
								}
							} while (rdr.moveToNext());
						}
						rdr.close();

						if (cArtVar.substring(9, 10).trim().equals("N")) {
						}


						// Character 31 of getVarios gives the number of decimals used to round the
						// sale amounts.
						float dImpVen = MdShared.Redondea(dCan * dPreVen, StringToInteger(oGeneral.getVarios().substring(30, 31)));

						// Descuento lineas pedido
						if (dDtolin != 0) {
							dImpVen = dImpVen - MdShared.Redondea(dImpVen * dDtolin / 100, StringToInteger(oGeneral.getVarios().substring(30, 31)));
						}

						if (oGeneral.getDtoMenVta().trim().equals("1")) {
							// With getDtoMenVta "1", the header percentage getDtoQto is added to
							// the line amount, not subtracted.
							dImpVen = dImpVen + MdShared.Redondea(oPedidosCab.getDtoQto() * dImpVen / 100, StringToInteger(oGeneral.getVarios().substring(30, 31)));
						}

						// The cost amount is not rounded, unlike the sale amount.
						float dImpCos = dCan * dPreCos;

						dTOTVen = dTOTVen + dImpVen;
						dTOTCos = dTOTCos + dImpCos;
                    }
				} while (cr.moveToNext());
				cr.close();
            }


			// Both totals zero gives 0%, and zero cost gives 100%. Otherwise character 30 of
			// getcVar2 chooses markup on cost ("0") or margin on sale. For example, sale 120 and
			// cost 100 give 20% on cost or 16.67% on sale.
			if (dTOTCos == 0 && dTOTVen == 0) {
				dPorRen = 0;
			} else {
				if (dTOTCos == 0) {
					dPorRen = 100;
				} else {
					if (oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {
						if (dTOTCos != 0)
							dPorRen = MdShared.Redondea((dTOTVen - dTOTCos) * (100) / dTOTCos, 2);
					} else {
						if (dTOTVen != 0)
							dPorRen = MdShared.Redondea((dTOTVen - dTOTCos) * (100) / dTOTVen, 2);
					}
				}
			}

			float dMaxRenta = oGeneral.getRenta();
			// When a profitability table exists, its tier for the sale total replaces the general
			// limit.
			if (gestorRENTA.HayTabla()) {
				dMaxRenta = CalMaxRenta(dTOTVen);
			}
			// The bands add up to 100: red is the limit, yellow is a fixed 5 and green is the
			// rest. For example, a limit of 15 gives 15, 5 and 80. Each percentage expression (x /
			// 100) * 100 evaluates to x.
			float pdREDSpan = dMaxRenta;
            float pdYELLOWSpan = 5;
			float pdGREENSpan = 100 - dMaxRenta - 5;


			progressItemList = new ArrayList<>();
			// porcentaje limite
			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = (pdREDSpan / 100) * 100;
			Log.i("Mainactivity",  "" + mProgressItem.progressItemPercentage);
			mProgressItem.color = R.color.rojo;
			progressItemList.add(mProgressItem);

			if (pdYELLOWSpan != 0) {
				mProgressItem = new ProgressItem();
				mProgressItem.progressItemPercentage = (pdYELLOWSpan / 100) * 100;
				mProgressItem.color = R.color.yellow;
				progressItemList.add(mProgressItem);
			}

			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = (pdGREENSpan / 100) * 100;
			mProgressItem.color = R.color.green;
			progressItemList.add(mProgressItem);
			seekbar.initData(progressItemList);
			seekbar.invalidate();

			// A negative percentage leaves the seek bar position unchanged. The bar is disabled
			// because it only displays the value.
			int i = Math.round(dPorRen);
			if (i >= 0) seekbar.setProgress(Integer.valueOf(i));

			seekbar.setEnabled(false);

		} catch (Exception e) {
			Toast.makeText(getActivity(), "CalculaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Blocks the calling thread for the given number of seconds. If interrupted, it sets the
	 * interrupt flag again so the caller can see it.
	 */
	private void esperarXsegundos(int segundos){
		try {
			Thread.sleep(segundos * 1000);
		} catch (InterruptedException e) {
			// Restaurar el estado de interrupcion
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns the value of the first of the ten tiers whose limit is at least |dBase|, or whose
	 * limit is 0, which is treated as open-ended. A negative base returns the negated value, and
	 * no matching tier returns 0. For example, with limits 1000 and 5000, a base of 3000 gives
	 * Valor2 and -3000 gives -Valor2.
	 */
	private float CalMaxRenta(float dBase) {
		float dImp = 0;
		boolean lInv = false;
		if (dBase < 0) {
			lInv = true;
			dBase = 0 - dBase;
		}

		if (oTabRenta.getdHasta1() >= dBase || oTabRenta.getdHasta1() == 0) {
			dImp = oTabRenta.getdValor1();
		} else {
			if (oTabRenta.getdHasta2() >= dBase || oTabRenta.getdHasta2() == 0) {
                dImp = oTabRenta.getdValor2();
			} else {
				if (oTabRenta.getdHasta3() >= dBase || oTabRenta.getdHasta3() == 0) {
                    dImp = oTabRenta.getdValor3();
				} else {
					if (oTabRenta.getdHasta4() >= dBase || oTabRenta.getdHasta4() == 0) {
                        dImp = oTabRenta.getdValor4();
					} else {
						if (oTabRenta.getdHasta5() >= dBase || oTabRenta.getdHasta5() == 0) {
                            dImp = oTabRenta.getdValor5();
						} else {
							if (oTabRenta.getdHasta6() >= dBase || oTabRenta.getdHasta6() == 0) {
                                dImp = oTabRenta.getdValor6();
							} else {
								if (oTabRenta.getdHasta7() >= dBase || oTabRenta.getdHasta7() == 0) {
                                    dImp = oTabRenta.getdValor7();
								} else {
									if (oTabRenta.getdHasta8() >= dBase || oTabRenta.getdHasta8() == 0) {
                                        dImp = oTabRenta.getdValor8();
									} else {
										if (oTabRenta.getdHasta9() >= dBase || oTabRenta.getdHasta9() == 0) {
                                            dImp = oTabRenta.getdValor9();
										} else {
											if (oTabRenta.getdHasta10() >= dBase || oTabRenta.getdHasta10() == 0) {
                                                dImp = oTabRenta.getdValor10();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (lInv) dImp = 0 - dImp;
		return dImp;
	}

	public void DialogoExistenciasWS() {


        // After a connection error from the previous query, waits 5 seconds before building the
        // dialog again.
        if(pcExi.trim().equals("!!ERR CONNECT!!")){
            esperarXsegundos(5);
        }

			DialogExistWS = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			DialogExistWS.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DialogExistWS.setCancelable(false);
			DialogExistWS.setContentView(R.layout.dialogo_exiswb);
			etFRecibir = (EditText) DialogExistWS.findViewById(R.id.etFecha);
			etFServir = (EditText) DialogExistWS.findViewById(R.id.etFecha2);
			etExDis = (EditText) DialogExistWS.findViewById(R.id.etExDis);
			etPedRec = (EditText) DialogExistWS.findViewById(R.id.etPedRec);
			etPedSer = (EditText) DialogExistWS.findViewById(R.id.etPedSer);
			etPedRes = (EditText) DialogExistWS.findViewById(R.id.etPedRes);
			tvPedRes = (TextView) DialogExistWS.findViewById(R.id.tvMsj7);
			etExFut = (EditText) DialogExistWS.findViewById(R.id.etExFut);
			Button btnFecha = (Button) DialogExistWS.findViewById(R.id.btnfecha);
			Button btnFecha2 = (Button) DialogExistWS.findViewById(R.id.btnfecha2);

			btAceptar = (Button) DialogExistWS.findViewById(R.id.btAceptar);

			// plWS is reset for each new dialog. It lets only the first date change start a query,
			// even though both watchers fire when the dates are first filled in.
			plWS = false;
            plErrorDgExiWS = false;

			// The watchers are attached before the dates are set, so setting the dates below
			// starts the query.
			etFRecibir.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					pcFechaRecibir = etFRecibir.getText().toString();
					pcFechaServir = etFServir.getText().toString();
					plErrWS = false;
					if (!plWS) {
						plWS = true;
						if (MdShared.isOnlineNet()) {
                            plErrorDgExiWS = false;
							AsyncExisFuturo li = new AsyncExisFuturo();
							li.execute();
						} else {
							// No hay conexion a internet
                            plErrorDgExiWS = true;
							// With no network, the dialog is dismissed from inside setText, before
							// show() runs. plErrorDgExiWS records this.
							Aviso("Sin Conexion a internet");
                            lyPulsa.setEnabled(true);
                            DialogExistWS.dismiss();
						}

					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			etFServir.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					pcFechaRecibir = etFRecibir.getText().toString();
					pcFechaServir = etFServir.getText().toString();
					plErrWS = false;
					if (!plWS) {
						plWS = true;
						if (MdShared.isOnlineNet()) {
                            plErrorDgExiWS = false;
							AsyncExisFuturo li = new AsyncExisFuturo();
							li.execute();
						} else {
							// No hay conexion a internet
                            plErrorDgExiWS = true;
							Aviso("Sin Conexion a internet");
                            lyPulsa.setEnabled(true);
                            DialogExistWS.dismiss();
						}

					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			btnFecha.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDatePicker();
				}
			});
			btnFecha2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDatePicker2();
				}
			});

			// Hoy
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date fecha = new Date();
			// Setting this field fires its watcher, which starts the query and sets plWS. The next
			// setText then starts no second query.
			etFRecibir.setText(sdf.format(fecha));
			// Dia siguiente
			etFServir.setText(String.valueOf(sdf.format(sumarRestarDiasFecha(new Date(), 1))));


			((Button) DialogExistWS.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogExistWS.dismiss();
					PonerFoco();
				}
			});
			DialogExistWS.show();

			// show() reopens a dialog that the offline path has already dismissed, so it is closed
			// again here.
			if(plErrorDgExiWS){
				DialogExistWS.dismiss();
				PonerFoco();
			}
	}

	private void showDatePicker() {
		DatePickerFragment date = new DatePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", calender.get(Calendar.YEAR));
		// Calendar months are 0-based (January is 0), as the date picker expects.
		args.putInt("month", calender.get(Calendar.MONTH));
		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		date.setArguments(args);
		date.setCallBack(ondate);
		date.show(getActivity().getFragmentManager(), "datePicker");
	}

	private void showDatePicker2() {
		DatePickerFragment date = new DatePickerFragment();
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", calender.get(Calendar.YEAR));
		args.putInt("month", calender.get(Calendar.MONTH));
		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		date.setArguments(args);
		date.setCallBack(ondate2);
		date.show(getActivity().getFragmentManager(), "datePicker");
	}

	/**
	 * A negative dias subtracts days. Calendar.add rolls over months and years, so 31 December
	 * plus 1 gives 1 January of the next year.
	 */
	public Date sumarRestarDiasFecha(Date fecha, int dias) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fecha); // Configuramos la fecha que se recibe
		calendar.add(Calendar.DAY_OF_YEAR, dias); // numero de días a añadir, o restar en caso de días<0
		return calendar.getTime(); // Devuelve el objeto Date con los nuevos días añadidos
	}

    /**
     * Every optional control starts hidden, so only those later made visible take part in checks
     * that test visibility.
     */
    private void OcultaCampos() {  // Ocultamos los campos opcionales
        lyTRZ.setVisibility(View.GONE);
        lyRenta.setVisibility(View.GONE);
        lblExi.setVisibility(View.GONE);
        etDto.setVisibility(View.GONE);
        etLote.setVisibility(View.GONE);
        btnDto.setVisibility(View.GONE);
        btnPrE.setVisibility(View.GONE);
        btnOfe.setVisibility(View.GONE);
        btnCoe.setVisibility(View.GONE);
        btnProm.setVisibility(View.GONE);
        btnMenos.setVisibility(View.GONE);
        btnEstad.setVisibility(View.GONE);
        btnTexto.setVisibility(View.GONE);
        btnTRZ.setVisibility(View.GONE);
        chkCoe.setVisibility(View.GONE);
        chkOfe.setVisibility(View.GONE);
        chkPre.setVisibility(View.GONE);
        seekbar.setVisibility(View.GONE);
        spInci.setVisibility(View.GONE);
        spmotivo.setVisibility(View.GONE);
    }

    /**
     * Importe is units times price, and the difference is pdDifeDTOM minus importe. For example, 3
     * units at 2.50 give 7.50, and with pdDifeDTOM at 10 the difference is 2.50. On failure only
     * the importe is reset to 0; the difference keeps its previous text.
     */
    private void CalcImporte() {
        try {
            float dImporte = 0;
            dImporte = MdShared.bMultiplica(StringTofloat(etUnd.getText().toString()),StringTofloat(etPrec.getText().toString()));
            etImporte.setText(fFormataVer(dImporte,2));

            float dDife = 0;
            dDife = MdShared.bResta(pdDifeDTOM, dImporte);
            etDifeDto.setText(fFormataVer(dDife,2));
        } catch (Exception e) {
            etImporte.setText(fFormataVer(0,2));
            Toast.makeText(getActivity(),"CalcImporte)" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Price is only recalculated when nothing has fixed it already. A saved line keeps its price
     * unless the quantity was modified, unless plFicha is set. A visible, checked special-price,
     * offer or promotion-price box whose key is not blank also keeps the price, and so does any
     * nonzero piProm.
     */
    private void CalcTarifa() {
        float dCan = 0, dCaja = 0,dNuevoPrec = 0;
        boolean lOk = true;

        if (plFicha) {lOk = true;} else {
            if(plYaGrabada) {
                if(plModCan) {
                    lOk = true;
                }else{
                    lOk = false;
                }
            }
        }

        if (pcCECla.trim().equals("")) {
        } else {
            if (chkCoe.isChecked() && chkCoe.getVisibility() == View.VISIBLE) {
                lOk = false;
            }
        }
        if (pcOfCla.trim().equals("")) {
        } else {
            if (chkOfe.isChecked() && chkOfe.getVisibility() == View.VISIBLE) {
                lOk = false;
            }
        }
        if (pcPreCla.trim().equals("")) {
        } else {
            if (chkPre.isChecked() && chkPre.getVisibility() == View.VISIBLE) {
                lOk = false;
            }
        }
        if (piProm != 0) {
            lOk = false;
        }


        if (lOk) {
            int piTarifaV = piTarifa;

            // The quantity is read in sale units: it is divided by the multiplier when that is
            // neither 0 nor 1, and made positive. For example, -10 with multiplier 2 gives 5. A
            // non-numeric entry leaves it at 0.
            if(MdShared.isNumerico(etCan.getText().toString().trim(),(piDeciCan))) {
                dCan = StringTofloat(etCan.getText().toString().trim());
                if (oArticulo.getMult() != 0 && oArticulo.getMult() != 1) {
                    dCan = dCan / oArticulo.getMult();
                }
                dCan = Math.abs(dCan);
            }
            dCaja = oArticulo.getUndLog();

            // Below a full logistic box (more than one unit), the tariff column named by
            // pcTarSegunCaja is used. For example, 5 against a box of 12 takes that column. A
            // value outside 1 to 6, or a zero price in that column, falls back to BuscaTarifa.
            if (dCaja > 1 && dCan < dCaja) {
                // Tarifa segun caja logistica
                switch (StringToInteger(pcTarSegunCaja)) {
                    case 1: {
                        dNuevoPrec = oArticulo.getTar1();
                        break;
                    }
                    case 2: {
                        dNuevoPrec = oArticulo.getTar2();
                        break;
                    }
                    case 3: {
                        dNuevoPrec = oArticulo.getTar3();
                        break;
                    }
                    case 4: {
                        dNuevoPrec = oArticulo.getTar4();
                        break;
                    }
                    case 5: {
                        dNuevoPrec = oArticulo.getTar5();
                        break;
                    }
                    case 6: {
                        dNuevoPrec = oArticulo.getTar6();
                        break;
                    }
                }
                if (dNuevoPrec == 0)
                    dNuevoPrec = BuscaTarifa();
                etPrec.setText(fFormataVer(dNuevoPrec, piDeciPre));
            } else {
                dNuevoPrec = BuscaTarifa();
                etPrec.setText(fFormataVer(dNuevoPrec, piDeciPre));
            }
        }
    }

    /**
     * The catalogue quantity goes into the first field that is both visible and enabled, tried in
     * the order Alm, Bas, Log, Com, Und, Can. If none qualifies, nothing is written.
     */
    private void cantidadCATA(int iCanCata){
        if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled()) {
            etAlm.setText(String.valueOf(iCanCata));
        }else{
            if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled()) {
                etBas.setText(String.valueOf(iCanCata));
            }else{
                if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled()) {
                    etLog.setText(String.valueOf(iCanCata));
                }else{
                    if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled()) {
                        etCom.setText(String.valueOf(iCanCata));
                    }else{
                        if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled()) {
                            etUnd.setText(String.valueOf(iCanCata));
                        }else{
                            if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled()) {
                                etCan.setText(String.valueOf(iCanCata));
                            }
                        }
                    }
                }
            }
        }
    }

    private void MENSAJEART(String cArt,int iPres){
        Cursor cMensajes;
        String cQ;
        String cMensaje = "";
        try {
            // Only the first matching row is used; column 3 holds the text. A blank text shows no
            // dialog, and errors are ignored without notice.
            cQ = "SELECT * FROM MENSAJESA WHERE TRIM(fcMenACodigo) = ? AND fiMenAPre = " + iPres;
            cMensajes = db.rawQuery(cQ, new String[]{cArt.trim()});
            if (cMensajes.moveToFirst()) {
                cMensaje = cMensajes.getString(3);
            }
            cMensajes.close();
            if(!cMensaje.trim().equals("")){
                ArtMensaje("MENSAJE",cMensaje);
            }
        } catch (Exception e){
        }
    }

    public void ArtMensaje(String cTitu, String cMensaje) {
        // The field is overwritten on each call, so it always points at the latest message dialog.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        //deshabilitamos el titulo por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_aviso);
        ((TextView) customDialog.findViewById(R.id.tvMsj1)).setText(cMensaje);
        LinearLayout lybtAcep = ((LinearLayout) customDialog.findViewById(R.id.lyBtAcep));
        lybtAcep.setVisibility(View.VISIBLE);
        ((Button) customDialog.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    private void cargaSpRefe(Spinner sprefe){
        Cursor rdr1;
        String cCod, cQuery, cNom;
        ArrayList<Combo> arrPos = new ArrayList<>();
        boolean lContinua;
        int iPos = 0;
        int iPosSpinner = 0;
        try {
            if (oArticulo.getcGrefu().equals("1")) {
                cQuery = "Select * From promodirrefes ";
                rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    // The spinner is shown when the table has any rows, even if the date check
                    // then drops all of them.
                    spReferen.setVisibility(View.VISIBLE);
                    do {
                        lContinua = Comprobarfecha(rdr1.getString(4), rdr1.getString(5));
                        if (lContinua) {
                            // Codes are zero-padded to three digits, so 7 becomes "007".
                            cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                            cNom = rdr1.getString(1) + " " + rdr1.getString(2);
                            oComboRefe = new Combo(cCod, cNom);
                            arrPos.add(oComboRefe);
                            iPos++;
                        }
                    } while (rdr1.moveToNext());
                } else {
                    spReferen.setVisibility(View.GONE);
                }
                rdr1.close();
                adap = new ComboAdapter(getActivity(), arrPos);
                sprefe.setAdapter(adap);
                // iPosSpinner stays 0, so the first in-date reference is selected.
                sprefe.setSelection(iPosSpinner);
            } else {
                spReferen.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when at least one reference is inside its date range. It returns false
     * when the article's cGrefu is not "1" or on error.
     */
    private boolean cargaLvRefe(ListView lvpromo) {
        Cursor rdr1;
        String cCod, cQuery, cNom;
        ArrayList<Combo> arrPos = new ArrayList<>();
        boolean lContinua, pVarios = false;
        int iPos = 0;
        try {
            if (oArticulo.getcGrefu().equals("1")) {
                cQuery = "Select * From promodirrefes ";
                rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    svPromo.setVisibility(View.VISIBLE);
                    lvPromociones.setVisibility(View.VISIBLE);
                    do {
                        lContinua = Comprobarfecha(rdr1.getString(4), rdr1.getString(5));
                        if (lContinua) {
                            cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                            cNom = rdr1.getString(1) + " " + rdr1.getString(2);
                            oComboRefe = new Combo(cCod, cNom);
                            arrPos.add(oComboRefe);
                            iPos++;
                        }
                    } while (rdr1.moveToNext());
                } else {
                    svPromo.setVisibility(View.GONE);
                    lvPromociones.setVisibility(View.GONE);
                }
                rdr1.close();
                adapterprom = new ListViewPromAdapter(getActivity(), arrPos);
                lvpromo.setAdapter(adapterprom);
            } else {
                svPromo.setVisibility(View.GONE);
                lvPromociones.setVisibility(View.GONE);
            }
            if (arrPos.size()==0) {
                pVarios = false;
            }else{
                pVarios = true;
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pVarios;
    }

    /**
     * Returns null for an id of 0 or less, or on error. When no row matches, it returns whatever
     * oPromRefe already held from an earlier lookup.
     */
    private PromoDirRefes ObtenerRefe(int id) {
        String cQ;
        Cursor c;
        if (id > 0) {
            try {
                cQ = "Select * From PROMODIRREFES WHERE fiPDRf_Ind = " + id;
                c = db.rawQuery(cQ, null);
                if (c.moveToFirst()) {
                    oPromRefe = new PromoDirRefes(c.getInt(0), c.getString(1),c.getString(2),c.getFloat(3), c.getString(4), c.getString(5));
                }
                c.close();
                return oPromRefe;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Both dates are yyyyMMdd and the range is inclusive at each end. Today is formatted and
     * re-parsed so its time of day is dropped before comparing. An unparseable date gives false.
     */
    private boolean Comprobarfecha ( String cFechaD,  String cFechaH){
        String FechaHoy;
        Date fechaDate1, fechaDateDesde, fechaDateHasta;
        boolean lActualizar= false;
        SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));
        Date dateHOy = new Date();
        try {
            FechaHoy = formateador.format(dateHOy);
            fechaDate1 = formateador.parse(FechaHoy);
            fechaDateDesde = formateador.parse(cFechaD);
            fechaDateHasta = formateador.parse(cFechaH);

            if (fechaDate1.after(fechaDateDesde) && fechaDate1.before(fechaDateHasta)) {
                lActualizar = true;
            } else {
                if (fechaDate1.equals(fechaDateDesde) || fechaDate1.equals(fechaDateHasta)) {
                    lActualizar = true;
                }
            }
            return lActualizar;
        } catch (Exception e) {
            return lActualizar;
        }
    }

    public void leeParametros() {
        // When the key is missing, forced tariff defaults to off.
        SharedPreferences prefs = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plForzarTarifa = prefs.getBoolean("tarifaDEV", false);
    }

    private boolean compruebaExclusion() {
        String cQuery, cCla;
        String[] acVals;
        Cursor rdr2;
        Cursor rdr3;
        boolean lVal = false;
        try {
            // The numbers are formatted to match how they are stored. The year is padded to 4
            // digits and the emitter to 2; a non-numeric emitter throws and is reported through
            // AvisoYN. %f follows the default locale, so a comma separator is swapped for a dot:
            // 125 becomes "125,000000" and then "125.000000".
            cQuery = "SELECT fcClaveAP FROM PedidosLin  " +
                    "WHERE PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjercicio) + " " +
                    "AND PedidosLin.fcSer = ? " +
                    "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " " +
                    "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) + " " +
                    "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + " " +
                    "AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";
            rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (rdr2.moveToFirst()) {
                do {
                    cCla = rdr2.getString(0);
                    if (!cCla.equals("")) {  // Leo todas las claves de los articulos para saber si alguna tenia una agrupacion de promo que no es FIEST
                        // The stored key holds tab-separated fields; only the first, the grouping,
                        // is looked up.
                        acVals = cCla.split("\t");
                        cCla = acVals[0];
                        cQuery = "SELECT fcAgPRefeEsta FROM AgPromos WHERE TRIM(fcAgPAgrupacion) = ?";
                        rdr3 = db.rawQuery(cQuery, new String[]{cCla.trim()});
                        if (rdr3.moveToFirst()) {
                            do {
                                cCla = rdr3.getString(0);
                                // Becomes true as soon as any grouping of any non-televenta line
                                // is not FIEST, and then stays true. It returns false when no
                                // grouping matches or on error.
                                if (!lVal) {   //Entonces comprobamos que no sea del tipo fcAgPRefeEsta = FIEST, que si no cuenta.
                                    if (!cCla.equalsIgnoreCase("FIEST")) {//Agrupacion promocional FIEST
                                        lVal = true;
                                    }
                                }
                            } while (rdr3.moveToNext());
                        }
                        rdr3.close();
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {
            AvisoYN("ERROR (BaseDTOMER)", e.getMessage(), getActivity());
        }
        return lVal;
    }

    // Consulta de existencias al web-service
	private class AsyncExisFuturo3 extends AsyncTask<String, Integer, Void>
	{
       	@Override
		protected void onPreExecute() {
		}
	
		@Override
		protected Void doInBackground(String... cTexto) {
			// Both tasks write to the shared request, envelope and transport fields, so each run
			// replaces the previous run's objects.
			request = new SoapObject(MdShared.NAMESPACE,"pleeexiwebserviceplus");
			esperarXsegundos(2);

			request.addProperty("lcUsuario","ADM");
			// The company code is sent as a string, while the year is sent as an int.
			request.addProperty("liEmpre",pcShEmpresa);
			request.addProperty("liDele",0);
			request.addProperty("liDeleArt",0);
			request.addProperty("liEjer",piShEjercicio);
			request.addProperty("lcArticulo",oArticulo.getCodigo());
			request.addProperty("liPre",oArticulo.getPrese());
			// liDeAlma and liHaAlma are both fixed to 1.
			request.addProperty("liDeAlma",1);
			request.addProperty("liHaAlma",1);
			request.addProperty("lcAccion","A");
			request.addProperty("lfFeaRecibir",pcFechaRecibir);
			request.addProperty("lfFeaServir", pcFechaServir);


			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			// Set to false so ksoap2 serializes the request in its standard form, not the .NET
			// form.
			envelope.dotNet = false;
			envelope.bodyIn = true;
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(pcShURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			androidHttpTransport.debug=false;

			//Manejo de excepciones
			try 
			{   
				androidHttpTransport.call(MdShared.SOAP_ACTION +"pleeexiwebserviceplus", envelope);
				// After call(), bodyIn holds either the parsed response or a SoapFault.
				if (envelope.bodyIn instanceof SoapFault) 
				{
					String str=((SoapFault)envelope.bodyIn).faultstring;
					envelope.setAddAdornments(false);
					// On a fault body, every field gets this marker, so the dialog shows it in
					// place of the values. plErrWS stays false, so no error notice appears.
					pcExi = "!!ERR CONNECT!!";
					pcExiUnd = "!!ERR CONNECT!!";
					pcEXiD = "!!ERR CONNECT!!";
					pcExiDUnd = "!!ERR CONNECT!!";
					pcExiF = "!!ERR CONNECT!!";
					pcExiFUnd = "!!ERR CONNECT!!";
					pcEPDC = "!!ERR CONNECT!!";
					pcUnEPDC = "!!ERR CONNECT!!";
					pcEPDV = "!!ERR CONNECT!!";
					pcUnEPDV = "!!ERR CONNECT!!";
					pcTrasCan = "!!ERR CONNECT!!";
					pcTrasUnd = "!!ERR CONNECT!!";
					pcEDep = "!!ERR CONNECT!!";
					pcExiRes = "!!ERR CONNECT!!";
					pcExiResUnd = "!!ERR CONNECT!!";
					// plTiempo is only ever set to true, never reset to false. From then on, a
					// later generic exception no longer raises plErrWS.
					plTiempo=true;
				} 
				else 
				{
					SoapObject response = (SoapObject) envelope.bodyIn;
					// Only an exact SoapObject is accepted. Any other result class is reported as
					// "SoapEnvelope Error".
					if (response.getClass() == SoapObject.class) {
						// Values are read from positions 1 to 15, and position 0 is skipped. A
						// reply with fewer than 16 properties throws, and the general catch below
						// handles it.
						pcExi=response.getProperty(1).toString().trim();
						pcExiUnd=response.getProperty(2).toString().trim();
						pcEXiD=response.getProperty(3).toString().trim();
						pcExiDUnd=response.getProperty(4).toString().trim();
						pcExiF=response.getProperty(5).toString().trim();
						pcExiFUnd=response.getProperty(6).toString().trim();
						pcEPDC=response.getProperty(7).toString().trim();
						pcUnEPDC=response.getProperty(8).toString().trim();
						pcEPDV=response.getProperty(9).toString().trim();
						pcUnEPDV=response.getProperty(10).toString().trim();
						pcTrasCan=response.getProperty(11).toString().trim();
						pcTrasUnd=response.getProperty(12).toString().trim();
						pcEDep=response.getProperty(13).toString().trim();
						pcExiRes=response.getProperty(14).toString().trim();
						pcExiResUnd=response.getProperty(15).toString().trim();
					}else
					{
						plErrWS=true;
						pcErrWS="SoapEnvelope Error";
					}
				}
			} catch (SoapFault e) {
				plErrWS=true;
				pcErrWS=String.valueOf(e.getMessage());
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				// This is gated by plTiempo, so after an earlier fault body, exceptions only
				// record the message.
				if (plTiempo==false)
				{		
					plErrWS=true;
				}
				pcErrWS=String.valueOf(e.getMessage());
				e.printStackTrace();
			}

			// This runs after success and after both caught failures, so the transport is always
			// reset before returning.
			androidHttpTransport.reset();       
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... cTexto) 
		{
		}
		@Override
		protected void onPostExecute(Void nada) 
		{			
			// The layout is re-enabled here, whatever the outcome of the call.
			lyPulsa.setEnabled(true);
			etExDis.setText(pcEXiD);
			etPedRec.setText(pcEPDC);
			etPedSer.setText(pcEPDV);
			etExFut.setText(pcExiF);
			// This variant always shows the reserved quantity, even when it is zero.
			etPedRes.setText(pcExiRes);

			// Results are cleared right after display, so the next run never shows stale values.
			// pcErrWS is not cleared.
			pcExi="";
			pcExiUnd="";
			pcEXiD="";
			pcExiDUnd="";
			pcExiF="";
			pcExiFUnd="";
			pcEPDC="";
			pcUnEPDC="";
			pcEPDV="";
			pcUnEPDV="";
			pcTrasCan="";
			pcTrasUnd="";
			pcEDep="";
			pcExiRes="";
			pcExiResUnd="";

			if (plErrWS)
			{
				// The flag is reset before the notice so that the next run starts without an
				// error.
				DialogExistWS.dismiss();
				plErrWS=false;
				Aviso("(Error Web-Service)"+pcErrWS);
				PonerFoco();
			}
		}


		 }



	    /**
	     * This variant differs from AsyncExisFuturo3 in three ways: it uses a shorter wait, it
	     * hides the reservation field when the value is zero, and it relabels the accept button.
	     */
	    private class AsyncExisFuturo extends AsyncTask<String, Integer, Integer> {
	        @Override
		    protected void onPreExecute() {
	            
	        }

	        @Override
	        protected Integer doInBackground(String... cTexto) {
	            request = new SoapObject(MdShared.NAMESPACE, "pleeexiwebserviceplus");
	            esperarXsegundos(1);

	            request.addProperty("lcUsuario", "ADM");
	            request.addProperty("liEmpre", pcShEmpresa);
	            request.addProperty("liDele", 0);
	            request.addProperty("liDeleArt", 0);
	            request.addProperty("liEjer", piShEjercicio);
	            request.addProperty("lcArticulo", oArticulo.getCodigo());
	            request.addProperty("liPre", oArticulo.getPrese());
	            request.addProperty("liDeAlma", 1);
	            request.addProperty("liHaAlma", 1);
	            request.addProperty("lcAccion", "A");
	            request.addProperty("lfFeaRecibir", pcFechaRecibir);
	            request.addProperty("lfFeaServir", pcFechaServir);
	            
	            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
	            envelope.dotNet = false;
	            envelope.bodyIn = true;
	            envelope.setOutputSoapObject(request);
	            androidHttpTransport = new HttpTransportSE(pcShURL);
	            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	            androidHttpTransport.debug = false;

				//Manejo de excepciones
	            try {
	                androidHttpTransport.call(MdShared.SOAP_ACTION + "pleeexiwebserviceplus", envelope);
	                if (envelope.bodyIn instanceof SoapFault) {
	                    String str = ((SoapFault) envelope.bodyIn).faultstring;
	                    envelope.setAddAdornments(false);
	                    pcExi = "!!ERR CONNECT!!";
						pcExiUnd = "!!ERR CONNECT!!";
						pcEXiD = "!!ERR CONNECT!!";
						pcExiDUnd = "!!ERR CONNECT!!";
						pcExiF = "!!ERR CONNECT!!";
						pcExiFUnd = "!!ERR CONNECT!!";
						pcEPDC = "!!ERR CONNECT!!";
						pcUnEPDC = "!!ERR CONNECT!!";
						pcEPDV = "!!ERR CONNECT!!";
						pcUnEPDV = "!!ERR CONNECT!!";
						pcTrasCan = "!!ERR CONNECT!!";
						pcTrasUnd = "!!ERR CONNECT!!";
						pcEDep = "!!ERR CONNECT!!";
						pcExiRes = "!!ERR CONNECT!!";
						pcExiResUnd = "!!ERR CONNECT!!";
						plTiempo = true;
	                } else {
		                SoapObject response = (SoapObject) envelope.bodyIn;
	                    if (response.getClass() == SoapObject.class) {
	                        pcExi = response.getProperty(1).toString().trim();
	                        pcExiUnd = response.getProperty(2).toString().trim();
	                        pcEXiD = response.getProperty(3).toString().trim();
	                        pcExiDUnd = response.getProperty(4).toString().trim();
	                        pcExiF = response.getProperty(5).toString().trim();
	                        pcExiFUnd = response.getProperty(6).toString().trim();
	                        pcEPDC = response.getProperty(7).toString().trim();
	                        pcUnEPDC = response.getProperty(8).toString().trim();
	                        pcEPDV = response.getProperty(9).toString().trim();
	                        pcUnEPDV = response.getProperty(10).toString().trim();
	                        pcTrasCan = response.getProperty(11).toString().trim();
	                        pcTrasUnd = response.getProperty(12).toString().trim();
	                        pcEDep = response.getProperty(13).toString().trim();
	                        pcExiRes = response.getProperty(14).toString().trim();
	                        pcExiResUnd = response.getProperty(15).toString().trim();
	                    }
						else
	                        {
	                        plErrWS = true;
	                        pcErrWS = "SoapEnvelope Error";
	                    	}
	                	}
	            } catch (SoapFault e) {
	                plErrWS = true;
	                pcErrWS = String.valueOf(e.getMessage());
	                e.printStackTrace();
	            } catch (Exception e) {
	                if (!plTiempo) {
	                    plErrWS = true;
						}
	                pcErrWS = String.valueOf(e.getMessage());
	                e.printStackTrace();
	            	}

	            androidHttpTransport.reset();
	            return null;
	        	}

	        @Override
	        protected void onProgressUpdate(Integer... progress) {
					int a=progress[0];
	            super.onProgressUpdate(progress);
	        	}

	        @Override
	        protected void onPostExecute(Integer result) {
	            lyPulsa.setEnabled(true);
	            etExDis.setText(pcEXiD);
	            etPedRec.setText(pcEPDC);
	            etPedSer.setText(pcEPDV);
	            etExFut.setText(pcExiF);

	            // Sin reservas: se ocultan el campo y su etiqueta
	            if (pcExiRes.trim().equals("0") || pcExiRes.trim().equals("0,00") || pcExiRes.trim().equals("0,000")) {
	                etPedRes.setVisibility(View.GONE);
	                tvPedRes.setVisibility(View.GONE);
	            } else {
	                etPedRes.setText(pcExiRes);
					}
	            // The button label is set only after the data has arrived.
	            btAceptar.setText("Aceptar");

	            pcExi = "";
	            pcExiUnd = "";
	            pcEXiD = "";
	            pcExiDUnd = "";
	            pcExiF = "";
	            pcExiFUnd = "";
	            pcEPDC = "";
	            pcUnEPDC = "";
	            pcEPDV = "";
	            pcUnEPDV = "";
	            pcTrasCan = "";
	            pcTrasUnd = "";
	            pcEDep = "";
	            pcExiRes = "";
	            pcExiResUnd = "";

	            if (plErrWS) {
	                DialogExistWS.dismiss();
	                plErrWS = false;
	                Aviso("(Error Web-Service)" + pcErrWS);
	                PonerFoco();
	            	}
	        	}
	    	}

    // *****************************************
    // listeners
    // *****************************************
    class myCheckBoxChnageClicker implements CheckBox.OnCheckedChangeListener {
        /**
         * One listener serves all three checkboxes, told apart by identity, so one call runs at
         * most one branch.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Set while fields are being filled, so checkbox changes made in code there do not
            // recalculate price or discount.
            if (plCargandoModi)
                return;

            if (buttonView == chkCoe) {
                // Once the price has been changed by hand, toggling conditions no longer
                // overwrites it.
                if (plModPre)
                    return;

                // Category clients may not use the condition table. The tick is undone and a
                // warning is shown.
                if (!lCate) {
                    if (!pcOfCla.trim().equals(""))
                        fxOfe(false, true);

                    // An active, ticked offer takes priority: its price and discount are shown
                    // whatever chkCoe's state is.
                    if(!pcOfCla.trim().equals("") && chkOfe.isChecked()) {
                        if (chkOfe.isChecked()) {
                            etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                            etDto.setText(fFormataVer(0, piDeciDto));
                            if (pcOfTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            } else {
                                btnDto.setText("Dto(I)");
                                tvTipoDto.setText("Descuento en importe");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                            }
                            etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
                        } else {
                            if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                                etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                                etDto.setText(fFormataVer(0, piDeciDto));

                                if (pcCoeTipRES.trim().equals("%")) {
                                    btnDto.setText("Dto(%)");
                                    tvTipoDto.setText("Descuento en porcentaje");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                } else {
                                    btnDto.setText("Dto(I)");
                                    tvTipoDto.setText("Descuento en importe");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                }
                                etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                            } else {
                                // The tariff fallback always resets the discount type to
                                // percentage and the discount to zero.
                                if(!pcTarSegunCaja.equals("0")){
                                    CalcTarifa();
                                }else{
                                    etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                                }

                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                etDto.setText(fFormataVer(0, piDeciDto));
                            }
                        }
                        fxMiraCOP();
                    } else {


                        // With no active offer, ticking chkCoe shows the condition price and
                        // discount. Unticking falls back to the tariff.
                        if (isChecked) {
                            etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                            if(!etDto.isEnabled())
                                etDto.setText(fFormataVer(0, piDeciDto));

                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            } else {
                                btnDto.setText("Dto(I)");
                                tvTipoDto.setText("Descuento en importe");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                            }
                            etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                        } else {

                            if(!pcTarSegunCaja.equals("0")){
                                CalcTarifa();
                            }else{
                                etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                            }

                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            etDto.setText(fFormataVer(0, piDeciDto));
                        }
                        fxMiraCOP();
                    }
                } else {
                    // This setChecked call runs this listener again with isChecked false.
                    chkCoe.setChecked(false);
                    Aviso("No se puede aplicar tabla de condiciones a un cliente de categoria.");
                }
            }
            // Unlike chkCoe, the offer is not blocked for category clients.
            if (buttonView == chkOfe) {
                // Once the price has been changed by hand, toggling the offer no longer overwrites
                // it.
                if (plModPre)
                    return;

                if (isChecked) {
                    etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                    etDto.setText(fFormataVer(0, piDeciDto));
                    if (pcOfTipRES.trim().equals("%")) {
                        btnDto.setText("Dto(%)");
                        tvTipoDto.setText("Descuento en porcentaje");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                    } else {
                        btnDto.setText("Dto(I)");
                        tvTipoDto.setText("Descuento en importe");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                        etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                    }
                    etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
                } else {

                    // When the offer is unticked, fall back to the condition table if it exists
                    // and is ticked, otherwise to the tariff.
                    if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                        etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                        etDto.setText(fFormataVer(0, piDeciDto));
                        if (pcCoeTipRES.trim().equals("%")) {
                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        } else {
                            btnDto.setText("Dto(I)");
                            tvTipoDto.setText("Descuento en importe");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                            etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                        }
                        etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));

                    } else {
                        if(!pcTarSegunCaja.equals("0")){
                            CalcTarifa();
                        }else{
                            etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                        }

                        btnDto.setText("Dto(%)");
                        tvTipoDto.setText("Descuento en porcentaje");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        // Zero the discount only when the field is disabled or has not been
                        // changed by hand, so a discount the user typed survives.
                        if(!etDto.isEnabled()){
                            etDto.setText(fFormataVer(0, piDeciDto));
                        }else if(!plModDto){
                            etDto.setText(fFormataVer(0, piDeciDto));
                        }
                    }
                }
                // Runs after every chkOfe change, including the fallbacks above.
                fxMiraCOP();
            }
            if (buttonView == chkPre) {
                // chkPre changes write no price or discount fields here; they only rerun
                // fxMiraCOP.
                fxMiraCOP();
            }

        }
    }

}
