package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorGesFac;
import jalvolix.bbdd.GestorLogi;
import jalvolix.bbdd.GestorNECli;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.bbdd.GestorPedIVA;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorSerie;
import jalvolix.bbdd.GestorTmpCalOfe;
import jalvolix.bbdd.GestorTmpCalProm;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpIvas;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.bbdd.GestorTmpSel;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.NEClientes;
import jalvolix.beans.Ofertas;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PromExt;
import jalvolix.beans.Residuos;
import jalvolix.beans.Series;
import jalvolix.beans.TabGesFac;
import jalvolix.beans.TabLogi;
import jalvolix.beans.TmpCalOfe;
import jalvolix.beans.TmpCalProm;
import jalvolix.beans.TmpIvas;
import jalvolix.beans.TmpNewArt;
import jalvolix.beans.TmpSelAs;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the totals of one document, identified by the pedido, ejercicio, serie, centro, emisor and
 * numero extras. It offers PDF export and links to FrmDocActual and FrmLinOfe.
 *
 * This activity computes an order's footer: per-line amounts, tax bases by type in TmpIvas,
 * logistics, collection fee, special financing and the grand total.
 *
 * Totals screen logic: splits line amounts across tax codes into temporary totals, and works out
 * handling and logistics charges from tiered tables.
 *
 * Activity whose pcShPedido, piShEjer, pcShSerie, piShCentro, pcShEmisor and pdShNumero fields
 * together identify the order that fxCOfe reads and writes, matching fcPed, fiEje, fcSer, fiCen,
 * fiTer and fdNum in PedidosLin.
 *
 * Activity for an order's totals. The shown method rebuilds the extra-promotion sub-lines of the
 * order identified by pcShPedido, piShEjer, pcShSerie, piShCentro, pcShEmisor and pdShNumero.
 *
 * Activity that works out order totals and applies the type-12 promotion, writing PREX lines for
 * the articles of the reached tier.
 *
 * Working state for choosing an extended promotion for the current order header.
 *
 * Activity that builds the iText pieces of an order document PDF: page header, detail lines and
 * the footer title. Column widths come from the piUSU* settings below.
 *
 * Activity holding the print layout settings (column widths, separators, licence) used when the
 * order body is built.
 *
 * Loads the header texts, the per-user column layout and the series name for a document. It also
 * builds the column title line in pcWTITU and has fixed-width number formatters and a PDF viewer
 * launcher.
 */
public class FrmTotales extends Activity {
    
    
    //*** Declaración de Conexión BBDD y Evento correspondiente  ****
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    
    private GestorGesFac gestorGESFAC;
    private GestorSerie gestorSERIE;
    private GestorArt gestorART;
    private GestorLogi gestorTABLOGI;
    private GestorAgente gestorAGE;
    //*** Declaración de los gestores que gestionan el acceso a las tablas que contienen los datos necesarios ***
    private GestorTmpIvas gestorTMPIVAS;
    private GestorGeneral gestorGEN;
    private GestorPedCAB gestorPEDCAB;
    private GestorCliente gestorCLI;
    private GestorNECli gestorNECLI;
    private GestorPedLIN gestorPEDLIN;
    private GestorTmpNew gestorTmpNew;
    private GestorTmpSel gestorTmpSel;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorTmpCalProm gestorTMPROM;
    private GestorEntrega gestorENT;
    private GestorResiduos gestorTR;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorTmpImp gestorIMP;
    
    
    
    //*** Declaración de la clase que contiene los datos generales de la APP ***
    private General   oGeneral;
    //*** Declaración de la clase que contiene los datos de las Formas de Pago ***
    private TabGesFac oTabGesFac;
    private Series    oSerie;
    private Articulo  oArticulo;
    private Articulo  oArtEnv;
    //*** Declaración de la clase que contiene los datos de la Logística ***
    private TabLogi   oTabLogi;
    //*** Declaración de la clase que contiene los datos del Agente ***
    private Agente    oAgente;
    //*** Declaración de la clase que contiene los datos auxiliares para el cálculo de Totales(IVA's, Logística, Forma de Pago, etc...) ******
    private TmpIvas   oTmpIvas;
    //*** Declaración de la clase que contiene los datos de PedidosCab ***
    private PedidosCab oPedidosCab;
    private Cliente  oCliente;
    private PedidosLin oPedidosLin;
    private NEClientes oNECli;
    private TmpNewArt oTmpNewArt;
    private TmpCalOfe oTmpCalOfe;
    private TmpCalProm oTmpCalProm;
    private TmpSelAs oTmpSelAs;
    private PromExt oPromExt;
    private Entrega oEntrega;
    private Residuos oResiduos;
    private Ofertas oOferta;
    
    private Font arial;
    private Font arial15;
    private Font arial20;
    private Font arialSmall;
    
    private String pcShPedido;
    private int piShEjer;
    private String pcShSerie;
    private int piShCentro;
    private String pcShEmisor;
    private float pdShNumero;
    private String pcShDocDoc;
    private String pcDocReco;
    private String pcNEPed;
    private String pcNEAlb;
    private String pcClaTramo;
    private float pdTOTALREGA=0;
    private int piSigTramo=0;
    private int piOkTramo=0;
    private int piNumArtOkTramo =0;
    //bultos
    private int piTOTBultos;
    private String   pcShLicencia;
    private String pcProvNota;
    private String pcClasesCLI; //// Clases del cliente
    private String pcDos;
    private String pcNomSerie;
    private String pcPolCla; //// Clave Validacion de la promocion
    private int piPolTip; //// Tipo de la promocion
    
    private TextView tvTip;
    private TextView tvDoc;
    private TextView tvTip11,tvTip12,tvTip13,tvTip14;
    private TextView tvSub1,tvSub2,tvSub3,tvSub4;
    private TextView tvDto1,tvDto2,tvDto3,tvDto4;
    private TextView tvBas1,tvBas2,tvBas3,tvBas4;
    private TextView tvTip21,tvTip22,tvTip23,tvTip24;
    private TextView tvIva1,tvIva2,tvIva3,tvIva4;
    private TextView tvcIva1,tvcIva2,tvcIva3,tvcIva4;
    private TextView tvReq1,tvReq2,tvReq3,tvReq4;
    private TextView tvcReq1,tvcReq2,tvcReq3,tvcReq4;
    private TextView tvPV;
    private TextView tvTR;
    private TextView tvFinan1;
    private TextView tvGesFac;
    private TextView tvLog;
    private TextView tvTOT,tvPAG,tvEFE;
    
    private TextView lblPAG,lblEFE;
    
    private TextView tvIva,tvCuotaIva;
    
    private Button btninfo;
    private ImageButton imPDF;
    
    private int piTivCli;
    private boolean plSD;
    
    private boolean plPropios;
    private float  pdCIVAFin;
    private float pdPivaFin;
    private float pdCREQFin;
    private float pdPreqFin;
    private float pdFia;
    private boolean plYesFin;
    private float pdFinan;
    private float pdFinan1;
    private float pdPieFianza=0;
    private float pdPieLogPes=0;
    private float pdPieLogVol=0;
    private float pdPieLogImp=0;
    private float pdPieEfe;
    private float pdPieGesFac;
    private float pdPieLogi;
    private float pdPiePag;
    private int piPieGesTiva;
    private int piPieLogTiva;
    
    private float pdPV;
    private float pdGesFac;
    private float pdLog;
    private float pdTOT;
    private float pdPAG;
    private float pdEFE;
    private float pdTOTAL;
    private float pdTOTALBases;
    /**
     * Filled by fxTamC and written to fdTamC and fdTamU of the new line; fxCOfe resets both to 0
     * just before the call.
     */
    private float pdTamC; //  múltiplo de compra
    private float pdTamU; //  unidades de envase
    
    /**
     * 0 skips the invoice filter. 1 drops promotions whose cApliFra is "0", and 2 drops those
     * whose cApliFra is "1".
     */
    private int piFactura=1;
    /**
     * piApl10 and pdPre10 receive the results of pLeeCanPreOfe10, and pdCan07 and pdAdi07 those of
     * pLeeCanProOfe07. fxCOfe zeroes them before each call so a value from an earlier record is
     * never reused.
     *
     * Reset to 0 before each pLeeCanPreOfe10 call and read right after it. The code treats 1 as a
     * percentage, 2 as a net amount per unit and 3 as a target price per unit.
     */
    private int piApl10=0;
    /**
     * Reset to 0 before each pLeeCanProOfe07 call and read right after it. A type 7 gift is only
     * computed when both values are non-zero.
     */
    private float pdCan07=0;
    private float pdAdi07=0;
    /**
     * Read together with piApl10 after pLeeCanPreOfe10. If it stays 0, no table discount is
     * computed for the key.
     */
    private float pdPre10=0;
    
    /**
     * Four fixed tax slots. Index i goes with pdBas0..pdBas3 and the matching screen row, so a
     * fifth rate has no place here.
     */
    private String[] arrTip = new String[4];
    private String[] arrSub = new String[4];
    private String[] arrDto = new String[4];
    private String[] arrBas = new String[4];
    private String[] arrIva = new String[4];
    private String[] arrCIva = new String[4];
    private String[] arrReq = new String[4];
    private String[] arrCReq = new String[4];
    private float pdBas0=0;
    private float pdBas1=0;
    private float pdBas2=0;
    private float pdBas3=0;
    
    private String pcCodArt; //// Codigo de Articulo en turno
    
     private Button btnSalir,btnAtipicos;
     private ProgressDialog progress;
     private Dialog customDialog=null;
     
     private boolean plCanceFin;
     /**
      * Each piUSU* value is a relative column width for the detail tables; zero gives that column
      * no share of the width.
      */
     private int piUSUDes;
     private int piUSUDto;
     private int piUSUPre;
     private int piUSUTip;
     private int piUSUCod;
     private int piUSUCan;
     private int piUSUImp;
     private int piUSULot;
     private int piUSUAgru;
     private boolean plUSUDto;
     
     
     private int piComaDto;
     private int piDeciDto;
     private int piComaPre;
     private int piDeciPre;
     private int piComaCan;
     private int piDeciCan;
     
     private int piDeciLin;
     
     private boolean plEntryCan;
     private String  pcTipoTRZ; //Tipo de trazabilidad
     private float pdTR;
     
     private String  pcCli;
     private int piDE;
     
     private int piUSUTipAgru;
     /**
      * Latches to true in DatosCli for client type 9 under licence "GRE" and is never reset here,
      * so every later header shows the cash-sale block.
      */
     private boolean plSWFR;
     
     private boolean plUSUSepDto;
     private boolean plUSUSepDes;
     private boolean plUSUSepCod;
     private boolean plUSUSepPre;
     private boolean plUSUSepTip;
     private boolean plUSUSepCan;
     private boolean plUSUSepLot;
     private boolean plUSUSepLog;
     private boolean plUSULotSub;
     
     private int piPress; //// Presentacion
     private boolean plUSUImpPress;
     private String pcClasesART;
     private boolean plUSUResum;
     
     private int piXXCab;
     private int piXXLin;
     private int piXXPie;
     private int piXXCorte;
     private int piXXLibre;
     private int piXXPapel;
     private int piLinYaImp;
     private String pcDocuCAB="";
     private String pcTipoDoc="";
     
     private String pcNomFac="";
     private String pcNomLogo="";
     /**
      * "0" leaves prices, discounts and amounts out of the printed lines; any other value prints
      * them.
      */
     private String pcFValorada="1"; // "0" oculta el título del pie de totales
     private String pcWTITU="";
     
     private String pcTXTCAB1="";
     private String pcTXTCAB2="";
     private String pcTXTCAB3="";
     private String pcTXTCAB4="";
     private String pcTXTCAB5="";
     
     private String pcTXTPIE1="";
     private String pcTXTPIE2="";
     private String pcTXTPIE3="";
     private String pcTXTPIE4="";
     private String pcTXTPIE5="";
     
     /**
      * Column buffer for one printed line: 0 code, 1 code separator, 2 description, 11 description
      * separator, 3 grouped quantity, 12 separator, 4 quantity, 13, 5 return flag, 6 separator, 7
      * price, 14 separator, 8 discount, 15 separator, 9 amount, 16 separator, 10 lot. The buffer is
      * reused for every line.
      */
     private final String[] pcWL = new String[50];
     private final int[] piWLIN = new int[50];
     private boolean plResul=false;
     private int iImpresora=0;
     private final int[] piLinporPag = new int[50];
     private int piHuecoP=0;
     private int piHuecoG=0;
     
     private boolean plRecEqu;
     
     int counter;
     byte[] readBuffer;
     int readBufferPosition;
     /**
      * volatile so that a value written on one thread is seen by a loop running on another without
      * extra locking.
      */
     volatile boolean stopWorker;
     
    @Override
 public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
     }
    
     @Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pantalla_totales);
    setTitle("Total documento");
    // getExtras() returns null when the activity is started without extras, and the reads below
    // would then fail. A missing string key comes back as null, so every key read here has to be
    // supplied by the caller.
    Bundle bundle = getIntent().getExtras();
    pcShPedido=bundle.getString("pedido");
    piShEjer=bundle.getInt("ejercicio");
    pcShSerie=bundle.getString("serie");
    piShCentro=bundle.getInt("centro");
    pcShEmisor=bundle.getString("emisor");
    // The document number travels as a float, so it is exact only up to 16,777,216. Above that,
    // neighbours such as 16,777,217 round to the same value and could select a different document.
    pdShNumero=bundle.getFloat("numero");
    pcShDocDoc=bundle.getString("tipo");
    pcDocReco=bundle.getString("SWDocReco");
    progress = new ProgressDialog(this);
    btnAtipicos=(Button) findViewById(R.id.btnAtipicos);
    btnAtipicos.setOnClickListener(new View.OnClickListener() {
       
        @Override
        public void onClick(View v) {
            Intent i = new Intent(v.getContext(), FrmLinOfe.class);
            i.putExtra("Pedido", pcShPedido);
            i.putExtra("Ejercicio", piShEjer);
            i.putExtra("Serie", pcShSerie);
            i.putExtra("Centro", piShCentro);
            i.putExtra("Terminal", pcShEmisor);
            i.putExtra("Numero", pdShNumero);
            i.putExtra("TipoDocu", pcShDocDoc);
            i.putExtra("Cliente", pcCli);
            i.putExtra("DE", piDE);
            i.putExtra("proveedor", pcProvNota);
            // FrmLinOfe is given capitalised keys ("Pedido", "Ejercicio", ...), unlike the
            // lowercase keys this screen receives, plus a TOTALES flag set to true. pcCli and piDE
            // are read at click time, so they hold what the loaded header gave, or null and 0 if
            // it was never read.
            i.putExtra("TOTALES", true);
            startActivity(i);
          
        }
    }) ;
    
    btnSalir=(Button) findViewById(R.id.btnSalir);
    btnSalir.setOnClickListener(new View.OnClickListener() {
       
        @Override
        public void onClick(View v) {
            Salida();
        }
    }) ;
    
    
   tvTip = (TextView) findViewById(R.id.tvTip);
   tvDoc = (TextView) findViewById(R.id.tvDoc);
   
   tvTip11 = (TextView) findViewById(R.id.textView6);
   tvTip12 = (TextView) findViewById(R.id.textView11);
   tvTip13 = (TextView) findViewById(R.id.textView16);
   tvTip14 = (TextView) findViewById(R.id.textView21);
   
   tvSub1 = (TextView) findViewById(R.id.textView7);
   tvSub2 = (TextView) findViewById(R.id.textView12);
   tvSub3 = (TextView) findViewById(R.id.textView17);
   tvSub4 = (TextView) findViewById(R.id.textView22);
   
   tvDto1 = (TextView) findViewById(R.id.textView8);
   tvDto2 = (TextView) findViewById(R.id.textView13);
   tvDto3 = (TextView) findViewById(R.id.textView18);
   tvDto4 = (TextView) findViewById(R.id.textView23);
   
   tvBas1 = (TextView) findViewById(R.id.textView9);
   tvBas2 = (TextView) findViewById(R.id.textView14);
   tvBas3 = (TextView) findViewById(R.id.textView19);
   tvBas4 = (TextView) findViewById(R.id.textView24);
   
   tvTip21 = (TextView) findViewById(R.id.textView32);
   tvTip22 = (TextView) findViewById(R.id.textView37);
   tvTip23 = (TextView) findViewById(R.id.textView42);
   tvTip24 = (TextView) findViewById(R.id.textView47);
   
   tvIva1 = (TextView) findViewById(R.id.textView33);
   tvIva2 = (TextView) findViewById(R.id.textView38);
   tvIva3 = (TextView) findViewById(R.id.textView43);
   tvIva4 = (TextView) findViewById(R.id.textView48);
   
   tvcIva1 = (TextView) findViewById(R.id.textView34);
   tvcIva2 = (TextView) findViewById(R.id.textView39);
   tvcIva3 = (TextView) findViewById(R.id.textView44);
   tvcIva4 = (TextView) findViewById(R.id.textView49);
   
   tvReq1 = (TextView) findViewById(R.id.textView35);
   tvReq2 = (TextView) findViewById(R.id.textView40);
   tvReq3 = (TextView) findViewById(R.id.textView45);
   tvReq4 = (TextView) findViewById(R.id.textView50);
   
   tvcReq1 = (TextView) findViewById(R.id.textView36);
   tvcReq2 = (TextView) findViewById(R.id.textView41);
   tvcReq3 = (TextView) findViewById(R.id.textView46);
   tvcReq4 = (TextView) findViewById(R.id.textView51);
   
   tvPV = (TextView) findViewById(R.id.textView10);
   tvTR = (TextView) findViewById(R.id.textView56);
   tvFinan1 = (TextView) findViewById(R.id.textView60);
   tvGesFac = (TextView) findViewById(R.id.textView20);
   tvLog = (TextView) findViewById(R.id.textView58);
   tvTOT = (TextView) findViewById(R.id.textView62);
   tvPAG = (TextView) findViewById(R.id.textView64);
   tvEFE = (TextView) findViewById(R.id.textView66);
   
   lblPAG = (TextView) findViewById(R.id.textView63);
   lblEFE = (TextView) findViewById(R.id.textView65);
   
   btninfo=(Button) findViewById(R.id.btninfo);
   imPDF=(ImageButton) findViewById(R.id.impdf);
  
   tvIva = (TextView) findViewById(R.id.textView28);
   tvCuotaIva = (TextView) findViewById(R.id.textView29);
   
   if (AbrirBD()) {
        leeParametros();
        CargaGestores();
        if (CargaGenerales() ) {
            if (CargaAgente()) {
                // Integer.parseInt throws NumberFormatException when the "emisor" extra is null or
                // not a plain integer, such as "A1" or " 12" (spaces are not trimmed). The caller
                // has to pass digits only.
                if (leePedido(pcShPedido, piShEjer,pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero ))
                 {
                    // An empty document code hides the PDF button; the totals still load and show.
                    if (pcShPedido.trim().equals("")) {
                        imPDF.setVisibility(View.GONE);
                    }
                    
                    pcCli = oPedidosCab.getCliente();
                    piDE = oPedidosCab.getDE();
                    // Only the exact code "NUEVO CLIE" after trimming sets plSWFR. It starts false
                    // and is set nowhere else in this method.
                    if ( pcCli.trim().equals("NUEVO CLIE") ) {
                        plSWFR=true;
                    }
                    if ( CargaCliente() ) {
                        CargaClasesCLI();
                        // An empty proveedor on the header selects the regular client path. Any
                        // other value requires a client found by CargaCliNE, otherwise "No existe
                        // Cliente NE" is reported.
                        if (oPedidosCab.getProveedor().trim().equals("")) {
                            // Pantalla only copies fields into views and computes nothing, so the
                            // steps that fill those fields must run before it. Called earlier,
                            // every conditional row would stay blank because the amounts are still
                            // zero.
                            CargaDatos();
                            CalcularPie();
                            Pantalla();
                            this.CargaParametros();
                            
                             // Header, body and footer load in that order, each only after the
                             // previous one succeeded. TestOcupa runs only when all three did, and
                             // the first failure is reported through AvisoSale naming its stage.
                             if (CargaCABE1())
                                {
                                    if (CargaCUERPO1())
                                    {
                                        if (CargaPIE1())
                                        {
                                           TestOcupa(); 
                                        }
                                        else
                                        {
                                            this.AvisoSale("Error cargando Pie", "", "");
                                        }
                                    }
                                    else
                                    {
                                        this.AvisoSale("Error cargando Cuerpo", "", "");
                                        
                                    }
                                }
                                else
                                {
                                    this.AvisoSale("Error cargando Cabecera", "", "");
                                    
                                }
                        } else {
                        // This branch repeats the loading sequence of the regular-client branch
                        // above, so a change in order or steps belongs in both.
                        if (CargaCliNE() ) {
                            CargaDatos();
                            CalcularPie();
                            Pantalla();
                            this.CargaParametros();
                            
                             if (CargaCABE1())
                                {
                                    if (CargaCUERPO1())
                                    {
                                        if (CargaPIE1())
                                        {
                                           TestOcupa(); 
                                        }
                                        else
                                        {
                                            this.AvisoSale("Error cargando Pie", "", "");
                                        }
                                    }
                                    else
                                    {
                                        this.AvisoSale("Error cargando Cuerpo", "", "");
                                        
                                    }
                                }
                                else
                                {
                                    this.AvisoSale("Error cargando Cabecera", "", "");
                                    
                                }
                              
                                
                                } else {
                                //no puede ser cliente y no tener nc = error
                                    this.AvisoSale("No existe Cliente NE", "", "");
                              
                                }
                            }
                    } else {
                        this.AvisoSale("No existe Cliente", "", "");
                    
                    }
                 } else
                 {
                        Aviso("No existe Documento");
                 }
            } else {
                Aviso("Agente err\u00c3\u00b3neo");
            }
        } else {
            Aviso("Error leyendo generales");
        }
    } else {
       Aviso("No existe Base de Datos");
    }
   
   
 
    // Both click listeners are attached whatever the loading result was. This one reads oAgente
    // and the document keys when clicked, not now.
    btninfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // FrmDocActual gets the same lowercase keys this screen read, plus the agent's COB and
            // CAM values and "tota" set to 1.
            Intent intent = new Intent(arg0.getContext(), FrmDocActual.class);
          
            // Creamos el Bundle
            Bundle bundle = new Bundle();

            // Añadimos los datos al Bundle
            bundle.putString("pedido",pcShPedido);
            bundle.putInt("ejercicio",piShEjer);
            bundle.putString("serie",pcShSerie);
            bundle.putInt("centro",piShCentro);
            bundle.putString("emisor",pcShEmisor);
            bundle.putFloat("numero",pdShNumero);
            bundle.putString("ageCOB",oAgente.getCOB());
            bundle.putString("AgeCAM",oAgente.getCAM());
            bundle.putInt("tota", 1);

            // Añadimos el Bundle al Intent
            intent.putExtras(bundle);

            // Iniciamos la nueva Activity
            startActivity(intent);
        }
    });
    
    
    imPDF.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // CargaPath runs first so the path is in place before the PDF task starts.
            CargaPath();
            new CreandoPDF().execute();
        }
    });
   
    // This runs after the loading chain whatever its outcome, so pcShLicencia must already be
    // non-null even when the database could not be opened. Only the licence "GDT" relabels the tax
    // headings as IGIC; the amounts shown are not changed.
    if (pcShLicencia.trim().equals("GDT")) {
        tvIva.setText("%IGIC");
        tvCuotaIva.setText("Cuotas IGIC ");
    }  
     
}
/**
 * Copies the computed totals into the views. Each of the four tax slots is shown only when its
 * base is non-zero: slot i pairs pdBas_i with array index i and with row i+1 in both the base
 * table and the tax table. A zero slot keeps the layout's own text.
 */
private void Pantalla() {
    tvTip.setText(pcShDocDoc);
    tvDoc.setText(pcShPedido);
    
    if (pdBas0!=0) {
        tvTip11.setText(arrTip[0]);
        tvSub1.setText(arrSub[0]);
        tvDto1.setText(arrDto[0]);
        tvBas1.setText(arrBas[0]);
        
        tvTip21.setText(arrTip[0]);
        tvIva1.setText(arrIva[0]);
        tvcIva1.setText(arrCIva[0]);
        tvReq1.setText(arrReq[0]);
        tvcReq1.setText(arrCReq[0]);
    }
    if (pdBas1!=0) {
        tvTip12.setText(arrTip[1]);
        tvSub2.setText(arrSub[1]);
        tvDto2.setText(arrDto[1]);
        tvBas2.setText(arrBas[1]);
        
        tvTip22.setText(arrTip[1]);
        tvIva2.setText(arrIva[1]);
        tvcIva2.setText(arrCIva[1]);
        tvReq2.setText(arrReq[1]);
        tvcReq2.setText(arrCReq[1]);
    }
    if (pdBas2!=0) {
        tvTip13.setText(arrTip[2]);
        tvSub3.setText(arrSub[2]);
        tvDto3.setText(arrDto[2]);
        tvBas3.setText(arrBas[2]);
        
        tvTip23.setText(arrTip[2]);
        tvIva3.setText(arrIva[2]);
        tvcIva3.setText(arrCIva[2]);
        tvReq3.setText(arrReq[2]);
        tvcReq3.setText(arrCReq[2]);
    }
    if (pdBas3!=0) {
        tvTip14.setText(arrTip[3]);
        tvSub4.setText(arrSub[3]);
        tvDto4.setText(arrDto[3]);
        tvBas4.setText(arrBas[3]);
        
        tvTip24.setText(arrTip[3]);
        tvIva4.setText(arrIva[3]);
        tvcIva4.setText(arrCIva[3]);
        tvReq4.setText(arrReq[3]);
        tvcReq4.setText(arrCReq[3]);
    }
    
    // An extra charge of zero leaves its view as laid out, while the total below is always
    // written, even when it is zero. Every amount is shown with two decimals.
    if (pdPV!=0) {
        tvPV.setText(MdShared.fFormataVer(pdPV,2));
    }
    
     if (pdTR!=0) {
        tvTR.setText(MdShared.fFormataVer(pdTR,2));
    }
    
     if (pdFinan1!=0) {
        tvFinan1.setText(MdShared.fFormataVer(pdFinan1,2));
    }
     
      if (pdGesFac!=0) {
        tvGesFac.setText(MdShared.fFormataVer(pdGesFac,2));
    }
      
       if (pdLog!=0) {
        tvLog.setText(MdShared.fFormataVer(pdLog,2));
    }
       
       tvTOT.setText(MdShared.fFormataVer(pdTOT,2));
    
       // For a document of type "Pedido" the paid and cash amounts and their labels are hidden.
       // Any other type shows both values.
       if (oPedidosCab.getDocDoc().trim().equals("Pedido") ) {
           tvPAG.setVisibility(View.GONE);
           tvEFE.setVisibility(View.GONE);
           lblPAG.setVisibility(View.GONE);
           lblEFE.setVisibility(View.GONE);
          
       } else {
            tvPAG.setText(MdShared.fFormataVer(pdPAG,2));
            tvEFE.setText(MdShared.fFormataVer(pdEFE,2)); 
       }
      
              
     
}

    /**
     * Unless pcDocReco is "1", the sublines are deleted, and traceability sublines are deleted too
     * when pcTipoTRZ is not "0". The database is closed before finish, so nothing may use db
     * afterwards.
     */
    private void Salida()
    {
    //Borrar sublineas
        if(!pcDocReco.trim().equals("1")) {
            gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
                    pdShNumero, 99999);
            if(!pcTipoTRZ.trim().equals("0"))
                gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);
        }

    //Cierro base de datos
        if(db!=null)
            db.close();

        //Salida del activity
        finish();
    }

    private void CargaDatos()
    {
        piDeciCan=oGeneral.getDeciCan();
        piDeciDto=oGeneral.getDeciDto();
        piDeciPre=oGeneral.getDeciPre();

        // Varios must be at least 31 characters long, or substring throws. Line decimals are never
        // below 2.
        piDeciLin=StringToInteger(oGeneral.getVarios().substring(30,31));
        if(piDeciLin<2) piDeciLin=2;

        plSWFR=false;

        // oTabLogi is loaded only when the header bills logistics. Otherwise it stays null, and
        // fxOrdenaT checks for that.
        if(oPedidosCab.getFacLog().trim().equals("1"))
        {
            //Log
            gestorTABLOGI = new GestorLogi(db);
            oTabLogi = gestorTABLOGI.leelogi();
        }

        // The collection fee table is read only for documents other than "Pedido". The same
        // condition guards its use in fxOrdenaT.
        if(!oPedidosCab.getDocDoc().trim().equals("Pedido"))
        {
            if(oPedidosCab.getGesFac().trim().equals("1"))
            {
                //Gesfac
                gestorGESFAC = new GestorGesFac(db);
                oTabGesFac = gestorGESFAC.leeGesFac();
            }
        }

        // A "NUEVO CLIE" client turns off offers and express promotions in CalcularPie.
        if(oPedidosCab.getCliente().trim().equals("NUEVO CLIE"))
            plSWFR=true;

        pcProvNota=oPedidosCab.getProveedor();
        pcDos=oPedidosCab.getDos();

    }

    /**
     * Offers and express promotions run first, then fxOrdena, then fxOrdenaT. fxOrdenaT reads
     * TmpIvas, which fxOrdena resets and feeds line by line, so this order must stay.
     */
    private void CalcularPie()
    {
        if(!pcDocReco.trim().equals("1"))
        {
            // Fun must be at least 7 characters long. Offers apply only when the order has no
            // supplier.
            if(oGeneral.getFun().substring(6,7).equals("1"))
            {
                if(pcProvNota.trim().equals(""))
                {
                    //Proveedor vacio
                    //Ofertas
                    if(!plSWFR)
                        fxCOfe();
                }
            }


            //Promociones Express
            if(oGeneral.getPlus().substring(7,8).trim().equals("1"))
            {
                //Activas Promociones Express
                if(!plSWFR)
                {
                    fxCPrE();
                    fxPxE();
                }
            }

        }


        //Calcular o recalcular importe, bases y totales

        //Rutina por lineas
        fxOrdena();

        //Rutina por Tipos
        fxOrdenaT();
    }

    /**
     * The closing of a numbered document (FrmVentas): its footer is worked out as this screen
     * loads it, offers and express promotions included, and kept by GrabaPie. Nothing is shown.
     */
    static void GrabaTotales(Context ctx, SQLiteDatabase db, String cPed, int iEje, String cSer, int iCen, String cEmisor, float dNum) {
        FrmTotales t = new FrmTotales();
        t.attachBaseContext(ctx);
        t.db = db;
        t.pcShPedido = cPed; t.piShEjer = iEje; t.pcShSerie = cSer; t.piShCentro = iCen; t.pcShEmisor = cEmisor; t.pdShNumero = dNum;
        t.pcDocReco = "0";
        t.CargaGestores();
        if (t.CargaGenerales() && t.CargaAgente() && t.leePedido(cPed, iEje, cSer, iCen, Integer.parseInt(cEmisor), dNum)) {
            t.pcCli = t.oPedidosCab.getCliente();
            t.piDE = t.oPedidosCab.getDE();
            t.plSWFR = t.pcCli.trim().equals("NUEVO CLIE");
            if (t.CargaCliente() && t.CargaCliNE()) {
                t.CargaClasesCLI();
                t.CargaDatos();
                t.CalcularPie();
                t.GrabaPie();
            }
        }
    }

    /**
     * The header's totals and one PedidosIVA row per TmpIvas type (its columns in the same order),
     * in place of the rows the document had.
     */
    private void GrabaPie() {
        int iTer = StringToInteger(pcShEmisor);
        Cursor c = db.rawQuery("SELECT SUM(fdTmpSub), SUM(fdTmpCiva), SUM(fdTmpCreq) FROM TmpIvas", null);
        c.moveToFirst();
        gestorPEDCAB.GrabaTOTALES(pcShPedido, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero, pdTOTALBases, c.getFloat(1), c.getFloat(2),
                pdPV, c.getFloat(0), pdPieLogPes, pdPieLogVol, pdPieLogImp, pdPieLogi, pdFinan, pdPivaFin, pdCIVAFin, pdPreqFin, pdCREQFin,
                pdPieGesFac, pdFia);
        c.close();
        GestorPedIVA gestorPEDIVA = new GestorPedIVA(db);
        gestorPEDIVA.Acera(pcShPedido, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero);
        c = db.rawQuery("SELECT * FROM TmpIvas ORDER BY fiTmpTip", null);
        while (c.moveToNext()) {
            gestorPEDIVA.GrabaLinea(gestorPEDIVA.siguienteID(), pcShPedido, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero, c.getInt(0),
                    c.getFloat(1), c.getFloat(2), c.getFloat(3), c.getFloat(4), c.getFloat(5), c.getFloat(6), c.getFloat(7), c.getFloat(8),
                    c.getFloat(9), c.getFloat(10), c.getFloat(11), c.getFloat(12), c.getFloat(13), c.getFloat(14), c.getFloat(15),
                    c.getFloat(16), c.getFloat(17));
        }
        c.close();
    }

    private void fxOrdena()
    {
        String cQuery = "";
        float dImp=(float)0, dCantidad=(float)0;
        boolean lFianza;


    //Limpio  Pie
        pdPieFianza=(float)0;
        pdPieLogPes=(float)0;
        pdPieLogVol=(float)0;
        pdPieLogImp=(float)0;

        //Coger Tipos Iva en Cliente y cargarlos en la tabla temporal
        try
        {
            // If this fails, only a warning is shown and the lines are still processed. piTivCli
            // keeps its previous value.
            gestorTMPIVAS.Acerado();

            //Inicializo ivas y cojo el tipo de iva del cliente
            piTivCli=gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(),oPedidosCab.getRegFis());
        }

        catch(Exception e)
        {
            //No puedo inicializar tabla de iva por cliente
            Aviso("ERROR (fxOrdena(1))");
        }

        //Lineas del pedido
        try
        {
            // The number is formatted with %f and any comma is turned into a dot, because the
            // default locale may use a decimal comma that SQLite would not read as a number. For
            // example, 12.5 in a Spanish locale gives "12,500000", which becomes "12.500000".
            // Integer.parseInt throws on a non-numeric emisor, and the catch below reports it.
            cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, " +
                "fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, " +
                "fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, " +
                "fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, " +
                "fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, " +
                "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, " +
                "fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " +
                "fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, " +
                "fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, fcArticulo  FROM PedidosLin " +
                " WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjer) +
                " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro) +
                " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcShEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") +
                " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";

            // Order code and series are bound as parameters. The numeric keys are formatted into
            // the SQL text.
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (rdr2.moveToFirst())
            {
                do {
                    //Solo lineas sin televenta y con articulo
                    if((rdr2.getString(0).trim().equals("0")) && (!rdr2.getString(47).trim().equals("***")))
                    {

                        dCantidad=rdr2.getFloat(1);
                        // Worked example with quantity 3 and price 2.50 (7.50). A "%" discount of
                        // 10 gives 7.50 - 0.75 = 6.75. Any other discount is per unit, so 0.20
                        // gives 7.50 - 3*0.20 = 6.90.
                        dImp=MdShared.bMultiplica(dCantidad,rdr2.getFloat(2));
                        //Descuentos
                        if(rdr2.getFloat(3)!=0)
                        {
                            if(rdr2.getString(4).trim().equals("%"))
                                dImp=MdShared.bResta(dImp,MdShared.bPorcen(dImp,rdr2.getFloat(3)));
                            else
                                dImp=MdShared.bResta(dImp, MdShared.bMultiplica(dCantidad,rdr2.getFloat(3)));
                        }

                        // The line amount is rounded to piDeciLin decimals (at least 2) before it
                        // feeds the deposit, the tax grouping and the logistics sums.
                        dImp = MdShared.Redondea(dImp, piDeciLin);
                        // A deposit flag of "0" means no deposit. Any other value adds the line
                        // amount to the deposit footer.
                        if(rdr2.getString(8).trim().equals("0"))
                            lFianza = false;
                        else
                        {
                            lFianza = true;
                            pdPieFianza += dImp;
                        }

                        //Rutina de Orden por TIVA
                        fxOrdenaDiva(lFianza, dImp, rdr2.getString(46),
                                rdr2.getString(6),dCantidad,rdr2.getFloat(7),
                                rdr2.getString(6), rdr2.getString(8), rdr2.getInt(9),
                                rdr2.getFloat(10), rdr2.getFloat(2), rdr2.getFloat(11));

                        //Solo si tiene logistica implicada suma

                        if(oPedidosCab.getFacLog().trim().equals("1"))
                        {
                            // Type "2" articles take weight and volume from the ordered quantity.
                            // Other articles use the first non-zero quantity among Almacen,
                            // Logistica and Compras, each with its own weight and volume. Failing
                            // those, the consumption quantity is used with the consumption weight
                            // and volume. The amount is added in both cases.
                            if(rdr2.getString(12).trim().equals("2"))
                            {
                                pdPieLogPes=pdPieLogPes + (dCantidad * rdr2.getFloat(13));
                                pdPieLogVol=pdPieLogVol + (dCantidad * rdr2.getFloat(14));
                                pdPieLogImp += dImp;
                            }
                            else
                            {
                                //Prioridad Almacen, Logistica, Compras, Consumo
                                if(rdr2.getFloat(15)!=0)
                                {
                                    //Peso
                                    pdPieLogPes=pdPieLogPes + (rdr2.getFloat(15) * rdr2.getFloat(16));
                                    pdPieLogVol=pdPieLogVol + (rdr2.getFloat(15) * rdr2.getFloat(17));
                                }
                                else if(rdr2.getFloat(18)!=0)
                                {
                                    //Peso
                                    pdPieLogPes=pdPieLogPes + (rdr2.getFloat(18) * rdr2.getFloat(19));
                                    pdPieLogVol=pdPieLogVol + (rdr2.getFloat(18) * rdr2.getFloat(20));
                                }
                                else if(rdr2.getFloat(21)!=0)
                                {
                                    //Peso
                                    pdPieLogPes=pdPieLogPes + (rdr2.getFloat(21) * rdr2.getFloat(22));
                                    pdPieLogVol=pdPieLogVol + (rdr2.getFloat(21) * rdr2.getFloat(23));
                                }
                                else
                                {
                                    //Peso
                                    pdPieLogPes=pdPieLogPes + (rdr2.getFloat(24) * rdr2.getFloat(13));
                                    pdPieLogVol=pdPieLogVol + (rdr2.getFloat(24) * rdr2.getFloat(14));
                                }
                                pdPieLogImp += dImp;
                            }
                        }
                    }

                }while(rdr2.moveToNext());
            }
            rdr2.close();

        }
        catch(Exception e)
        {
            //ERROR repartiendo
            Aviso("ERROR (fxOrdena(2))");
        }

    }

    //Ordena por Tipo
    private void fxOrdenaT()
    {
        float dPorIva, dBas, dBas1, dDto, dCIVA, dPorReq, dCREQ, dCIVAPV, dCIVATR, dCIVASc, dCREQSc, dCREQPV, dCREQTR, dTot, dTotEnv;
        int iPan;
        String cQuery;
        Cursor rdr1;


        dBas=(float)0;
        dBas1=(float)0;
        dPorReq=(float)0;
        dPorIva=(float)0;
        dCIVA=(float)0;
        dCIVASc=(float)0;
        dCREQ=(float)0;
        dCREQSc=(float)0;
        dCREQPV=(float)0;
        dCREQTR=(float)0;
        dTot=(float)0;
        dTotEnv=(float)0;

        iPan=0;

        //Ordeno tabla temporal y acumulo datos
        try
        {

            // This is the first pass over the temporary table. Each type's base is rounded to 2
            // decimals, then the quantity discount, the PV base (only when Verde is "1" or "2")
            // and the TR base are added. dBas1 keeps the sum of all types for logistics and the
            // collection fee.
            cQuery="SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, " +
                    "fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
            Cursor rdr1b = db.rawQuery(cQuery, null);
            if (rdr1b.moveToFirst())
            {
                do {
                    dBas=(float)0;
                    dDto=(float)0;
                    dBas = MdShared.Redondea(rdr1b.getFloat(1), 2);
                    if (oPedidosCab.getDtoQto()!=0)
                    {
                        dDto = MdShared.Redondea(MdShared.bPorcen(rdr1b.getFloat(2), oPedidosCab.getDtoQto()), 2);
                        dBas = MdShared.bSuma(dBas, dDto);
                    }

                    // bSuma is used throughout for base arithmetic. This step adds the PV base
                    // only under the Verde setting.
                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2"))
                    {
                        dBas = MdShared.bSuma(dBas, rdr1b.getFloat(3));
                    }
                    dBas = MdShared.bSuma(dBas, rdr1b.getFloat(4));

                    //Acumulo Bases
                    dBas1 = MdShared.bSuma(dBas1, dBas);

                    //Acumulo bases con dtos.
                    gestorTMPIVAS.AcumulaI(rdr1b.getInt(0), dDto, dBas);

                }while(rdr1b.moveToNext());
            }

            rdr1b.close();
            //Logistica
            if(oPedidosCab.getFacLog().trim().equals("1"))
            {
                // With Plus position 3 set to "0" and no base at all, logistics is zero. Otherwise
                // it is computed only when oTabLogi was loaded in CargaDatos.
                if(oGeneral.getPlus().substring(3,4).trim().equals("0") && dBas1 == 0)
                {
                    pdPieLogi=0;
                    piPieLogTiva = 0;

                }
                else
                {
                    if(oTabLogi!=null)
                    {

                        //Calcule La logistica
                        pdPieLogi=CalcuLogi();
                        //Calculo el tipo
                        piPieLogTiva=oGeneral.getTivaLog();
                        // A client tax type of -1 keeps the general logistics type. Any other
                        // value replaces it. A DOS document whose GesDOS position 1 is "0" forces
                        // type 0.
                        if(piTivCli != -1)
                            piPieLogTiva=piTivCli;

                        //Si es DOS
                        if(pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1,2).trim().equals("0"))
                            piPieLogTiva = 0;

                        //Cojo el tipo de iva
                        oTmpIvas=gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                        //Sumo a los acumulados
                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi));
                        // Logistics is added to the running base before the collection fee is
                        // computed, so CalGes sees bases plus logistics. Swapping the two blocks
                        // changes the fee.
                        dBas1 = MdShared.bSuma(dBas1, pdPieLogi);


                    }
                }
            }

            //Gestion de Cobro
            if(!(oPedidosCab.getDocDoc().trim().equals("Pedido")))
            {
                if(oPedidosCab.getGesFac().trim().equals("1"))
                {
                    if(oTabGesFac!=null)
                    {
                        pdPieGesFac = CalGes(dBas1);
                        piPieGesTiva=oGeneral.getTivaGF();
                        // The same override rule applies as for logistics, but it checks GesDOS
                        // position 2.
                        if(piTivCli != -1)
                            piPieGesTiva=piTivCli;

                        //Si es DOS
                        if(pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(2,3).equals("0"))
                            piPieGesTiva = 0;

                        //Cojo el tipo de iva
                        oTmpIvas=gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);

                        //Sumo a los acumulados
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac));

                        dBas1=MdShared.bSuma(dBas1, pdPieGesFac);
                    }
                }
            }

            pdTOTALBases=(float)0;


            //Acumulado
            //**************************************************************************
            cQuery="SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, " +
                    "fdTmpBasPV, fdTmpBasTR, " +
                    "fdTmpReq, fdTmpDto " +
                    "FROM TmpIvas ORDER BY fiTmpTip";



            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst())
            {
                do {
                    // Type 0 gets no display slot and no tax calculation here. Its base still
                    // counts in the total and in pdTOTALBases.
                    if(rdr1.getInt(0)!=0)
                    {
                        dDto = MdShared.Redondea(rdr1.getFloat(7), 2);
                        dBas = MdShared.Redondea(rdr1.getFloat(1), 2);
                        float dBasProm = MdShared.Redondea(rdr1.getFloat(3), 2);
                        dPorIva = MdShared.Redondea(rdr1.getFloat(2), 2);
                        dCIVASc=(float)0;
                        dCREQSc=(float)0;

                        //C.I.V.A.
                        dCIVA = MdShared.Redondea(MdShared.bPorcen(dBas, dPorIva), 2);
                        if (dBasProm!=0)
                        {
                            // A TivaProm of 2 adds the promotion tax into the normal tax. A value
                            // of 1 keeps it apart in dCIVASc. Any other value ignores it.
                            if (oGeneral.getTivaProm()==2) //Suma
                                dCIVA = MdShared.bSuma(dCIVA, MdShared.Redondea(MdShared.bPorcen(dBasProm, dPorIva), 2));
                            if (oGeneral.getTivaProm()==1) //Separado Sin sumar
                                dCIVASc= MdShared.Redondea(MdShared.bPorcen(dBasProm, dPorIva), 2);
                        }

                        //C.I.V.A. PV
                        dCIVAPV = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4), rdr1.getFloat(2)), 2);

                        //C.I.V.A. TR
                        dCIVATR =MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5), rdr1.getFloat(2)), 2);

                        pdPV = MdShared.bSuma(pdPV, rdr1.getFloat(4));
                        pdTR = MdShared.bSuma(pdTR, rdr1.getFloat(5));

                        // The surcharge applies only with RegFisReq "1". Otherwise dPorReq and
                        // dCREQ stay at 0.
                        if((oPedidosCab.getRegFisReq().trim().equals("1")) ) {

                            dPorReq = rdr1.getFloat(6);
                            dCREQ = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(1), dPorReq), 2);
                            if (rdr1.getFloat(3)!=0)
                            {
                                if (oGeneral.getTivaProm()==2) //Suma
                                {
                                    try {
                                        dCREQ = MdShared.bSuma(dCREQ, MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)), 2));
                                    }
                                    catch(Exception e){
                                        Aviso("ERROR (fxOrdenaT)");
                                        // Returning here leaves the totals and footer fields from
                                        // the earlier calculation in place.
                                        return;
                                    }
                                }
                                if (oGeneral.getTivaProm()==1) //Separado Sin sumar
                                    dCREQSc= MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)), 2);
                            }

                            dCREQPV = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4), rdr1.getFloat(6)), 2);
                            dCREQTR = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5), rdr1.getFloat(6)), 2);
                        }


                        //Actualizar
                        gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR,
                                dCREQ, dCREQSc, dCREQPV, dCREQTR);

                        //Mostrar en pantalla
                        //************************************************************************************
                        //Arrays de txts
                        arrSub[iPan] = MdShared.fFormataVer(dBas - dDto, 2);
                        arrDto[iPan] = MdShared.fFormataVer(dDto, 2);

                        arrTip[iPan] = String.format(Locale.getDefault(),"%d", rdr1.getInt(0));
                        arrBas[iPan] = MdShared.fFormataVer(dBas, 2);
                        arrIva[iPan] = MdShared.fFormataVer(dPorIva, 2);
                        arrCIva[iPan] = MdShared.fFormataVer(dCIVA, 2);
                        arrReq[iPan] = MdShared.fFormataVer(dPorReq, 2);
                        arrCReq[iPan] = MdShared.fFormataVer(dCREQ, 2);

                        if(iPan==0) pdBas0=dBas;
                        if(iPan==1) pdBas1=dBas;
                        if(iPan==2) pdBas2=dBas;
                        if(iPan==3) pdBas3=dBas;

                        iPan = iPan + 1;
                        // Only four display slots exist. A fifth or later tax type overwrites slot
                        // 3 and pdBas3.
                        if(iPan > 3 ) iPan = 3;
                        //************************************************************************************

                    }

                    //Total
                    dTot = dTot + rdr1.getFloat(1) + dCIVA + dCREQ;

                    //Acumulo importe de bases
                    pdTOTALBases = MdShared.bSuma(pdTOTALBases, rdr1.getFloat(1));
                }while(rdr1.moveToNext());

            }

            rdr1.close();

            //Finan. Especial
            if(oPedidosCab.getFinPorce()!=0)
                pdFinan=MdShared.Redondea(MdShared.bPorcen(dTot, oPedidosCab.getFinPorce()), 2);

            if(pdFinan<0)
                pdFinan=(float)0;

            // Financing tax and surcharge use the rates of tax type FinIVA, and the surcharge
            // applies only under RegFisReq "1".
            if ((pdFinan!=0) && (oPedidosCab.getFinIVA()!=0))
            {
                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                pdPivaFin = oTmpIvas.getIVA();
                pdCIVAFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getIVA()), 2);
                if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                    pdPreqFin = oTmpIvas.getREQ();
                    if (pdPreqFin != 0)
                        pdCREQFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getREQ()), 2);
                }
            }
            //Importe total
            pdTOTAL = MdShared.Redondea(pdFinan + dTot + pdCIVAFin + pdCREQFin + dTotEnv, 2);
            //Acumulo bases del financiero especial
            pdTOTALBases = MdShared.bSuma(pdTOTALBases, pdFinan);

            pdFia=pdPieFianza;
            pdFinan1=pdFinan;

            //Cargo valores actualizados
            if(pcShPedido.trim().equals(""))
            {
                pdLog=pdPieLogi;
                pdGesFac=pdPieGesFac;
            }
            else
            {
                pdLog = oPedidosCab.getLogImporte();
                pdGesFac = oPedidosCab.getGesFacImp();
            }

            pdTOT = pdTOTAL;
            pdPAG = oPedidosCab.getPagado();
            pdEFE = oPedidosCab.getEfec();


        }//Try General

        catch(Exception e)
        {
            //Error Total.PIe
            Aviso("ERROR (fxOrdenaT)");
        }
    }

/**
 * Splits ldImp across up to five tax codes in cTiV and adds each share, plus its PV, TR and
 * promotional bases, to that code's temporary totals.
 */
private void fxOrdenaDiva(
	boolean 	lFianza,
	float 	 	ldImp,
	String		cTiV,
	String  	cDtoPie,
	float 	 	dCantidad,
	float 	 	dValPV,
	String  	cDtopp,
	String	 	cFianza,
	int     	iTipTR,
	float 	 	dValTR,
	float 		dPre,
	float 		dPRTar)
{
	int		liV,liTiVL;
	float 	ldD,ldVal,ldS=0,ldP;
    float TmpSub = 0;
    float TmpBaD = 0;
    float TmpBasPV = 0;
    float TmpBasTR = 0;
    float TmpBasProm = 0;
    String	cVal;
	int iCodIni=0,iCodFin=0;

	try{
		if (lFianza )
		{
			// Characters 48-49 of getVarios() give the deposit code; only a non-negative code
			// replaces cTiV with one block at 100%, e.g. 7 becomes "07100000" padded to 40.
			int liIF=StringToInteger(oGeneral.getVarios().substring(48,50));
			if (liIF>=0)
				cTiV=MdShared.RPAD(String.format(Locale.getDefault(),"%02d",liIF)+"100000",40);
		}

		// Each 8-character block is a 2-digit code and a 6-digit percentage in thousandths, so
		// "21100000" is code 21 at 100.000%.
		for (liV=0;liV<5;liV++)
		{
			iCodIni=liV*8;
			iCodFin=liV*8+2;
			cVal=cTiV.substring(iCodIni,iCodFin);
			liTiVL=StringToInteger(cVal);
			cVal=cTiV.substring((liV*8)+2,(liV*8)+8);
			ldP=MdShared.bDivisionD(StringTofloat(cVal),1000,3);

			ldD=MdShared.Redondea(MdShared.bPorcen(ldImp, ldP),piDeciLin);
			// Blocks whose share rounds to zero are skipped, so the rounding remainder falls on
			// the last block with a non-zero share. With IvaProm a free line (price 0) still goes
			// through each block with a percentage, for its promotion base below.
			if (ldD==0 && (dPre!=0 || ldP==0 || oPedidosCab.getIvaProm()==0))
				continue;

			// Si es el último tramo, se le suma la diferencia de redondeo.
			ldS = MdShared.bSuma(ldS,ldD);
			cVal=cTiV.substring((liV+1)*8,((liV+1)*8)+8);
			if (cVal.trim().equals("") && ldS!=ldImp)
				ldD=MdShared.bSuma(ldD,MdShared.bResta(ldImp,ldS));

			// With pcDos "1" and the second GesDOS character "0", every share is booked under code
			// 0.
			if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1,2).trim().equals("0"))
				liTiVL=0;

            oTmpIvas=gestorTMPIVAS.LeeTmpIvas(liTiVL);
            if (oTmpIvas != null)
            {
                TmpSub = oTmpIvas.getSub();
                TmpBaD = oTmpIvas.getBaD();
                TmpBasPV = oTmpIvas.getBasPV();
                TmpBasTR = oTmpIvas.getBasTR();
                TmpBasProm = oTmpIvas.getBasProm();
            }else{
                // A code with no temporary row is booked under code 0.
                liTiVL=0;
                oTmpIvas=gestorTMPIVAS.LeeTmpIvas(liTiVL);
            }

            TmpSub = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getSub(), ldD),piDeciLin);

			if (cDtoPie.trim().equals("1") && cFianza.trim().equals("0"))
			{
                TmpBaD = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBaD(),ldD),piDeciLin);
			}
			// With Verde "2" the PV share is also taken out of the subtotal, and out of the
			// discount base when cDtopp is "1" and this is not a deposit.
			if ((!oGeneral.getVerde().trim().equals("0")) && oPedidosCab.getPV().trim().equals("1"))
			{
				ldVal=MdShared.Redondea(MdShared.bMultiplica(dCantidad ,dValPV),2);
				ldVal=MdShared.Redondea(MdShared.bPorcen(ldVal,ldP),piDeciLin);
                TmpBasPV = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasPV(),ldVal),piDeciLin);
				if (oGeneral.getVerde().trim().equals("2"))
				{
                    TmpSub = MdShared.Redondea(MdShared.bResta(TmpSub,ldVal),piDeciLin);
					if (cDtopp.trim().equals("1") && cFianza.trim().equals("0"))
                        TmpBaD = MdShared.Redondea(MdShared.bResta(TmpBaD,ldVal),piDeciLin);
				}
			}
			if ((!oGeneral.getResiduos().trim().equals("0")) && iTipTR != 0)
			{
				if (oPedidosCab.getTR().trim().equals("1"))
				{
					if (iTipTR==1)
					{
						if (oGeneral.getResiduos().trim().equals("1"))
							ldVal=MdShared.Redondea(MdShared.bPorcen(ldImp,dValTR),piDeciLin);
						else
							ldVal=MdShared.bResta(ldImp,MdShared.bDivisionD(ldImp,MdShared.bDivisionD(MdShared.bSuma(100,dValTR),100,piDeciLin),piDeciLin));
					}
					else
					{
						// A per-unit charge, dropped when the line amount is zero.
						ldVal=MdShared.Redondea(MdShared.bMultiplica(dCantidad,dValTR),piDeciLin);
						if (ldImp==0)
							ldVal=0;
					}
					ldVal=MdShared.Redondea(MdShared.bPorcen(ldVal,ldP),piDeciLin);
                    TmpBasTR = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasTR(),ldVal),piDeciLin);
					if (oGeneral.getResiduos().trim().equals("2"))
					{
						TmpSub = MdShared.Redondea(MdShared.bResta(TmpSub,ldVal),piDeciLin);
						if (cDtopp.trim().equals("1") && cFianza.trim().equals("0"))
                            TmpBaD = MdShared.Redondea(MdShared.bResta(TmpBaD,ldVal),piDeciLin);
					}
				}
			}
			if (oPedidosCab.getIvaProm() != 0 && dPre==0)
			{
                ldVal=MdShared.Redondea(MdShared.bMultiplica(dCantidad,dPRTar),piDeciLin);
                ldVal=MdShared.Redondea(MdShared.bPorcen(ldVal,ldP),piDeciLin);
                TmpBasProm = MdShared.bSuma(oTmpIvas.getBasProm(),ldVal);
			}
			// All five totals are written back, so the branches not taken keep the values read for
			// this code.
			gestorTMPIVAS.Acumula(liTiVL, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
		}
	}
	catch (Exception e) {
		Aviso("ERROR (fxOrdenaDiva)");
	}
}

	private float CalGes(float dBase){
		float dImp=0;
		boolean lInv=false;
		if (dBase<0)
		{			
				lInv=true;
				dBase=0-dBase;				
		}

		// A limit of 0 closes the table, so that bracket takes any larger base. A base above ten
		// non-zero limits returns 0.
		if (dBase<=oTabGesFac.getHasta1() || oTabGesFac.getHasta1()==0)
			dImp=oTabGesFac.getValor1();
		else if (dBase<=oTabGesFac.getHasta2() || oTabGesFac.getHasta2()==0)
				dImp=oTabGesFac.getValor2();
			else if (dBase<=oTabGesFac.getHasta3() || oTabGesFac.getHasta3()==0)
					dImp=oTabGesFac.getValor3();
				else if (dBase<=oTabGesFac.getHasta4() || oTabGesFac.getHasta4()==0)
						dImp=oTabGesFac.getValor4();
					else if (dBase<=oTabGesFac.getHasta5() || oTabGesFac.getHasta5()==0)
							dImp=oTabGesFac.getValor5();
						else if (dBase<=oTabGesFac.getHasta6() || oTabGesFac.getHasta6()==0)
								dImp=oTabGesFac.getValor6();	
							else if (dBase<=oTabGesFac.getHasta7() || oTabGesFac.getHasta7()==0)
									dImp=oTabGesFac.getValor7();
								else if (dBase<=oTabGesFac.getHasta8() || oTabGesFac.getHasta8()==0)
										dImp=oTabGesFac.getValor8();
									else if (dBase<=oTabGesFac.getHasta9() || oTabGesFac.getHasta9()==0)
											dImp=oTabGesFac.getValor9();
										else if (dBase<=oTabGesFac.getHasta10() || oTabGesFac.getHasta10()==0)
												dImp=oTabGesFac.getValor10();

		// A negative base is looked up by its absolute value and gets a negative charge.
		if (lInv)
		{
			dImp=0-dImp;			
		}
		return dImp;
	}

	private float CalcuLogi()
	{
		float   dCalculo=0;
		float   dVal=0;
		String cTip="";
		float   dImp=0;
		boolean lOk;
		boolean lInv=false;

		if (pdPieLogPes<0)
		{			
			lInv=true;
			// The field itself is made positive, and it stays so after the call.
			pdPieLogPes=0-pdPieLogPes;			
		}
		// Acum picks the measure: "1" weight, "2" volume, "3" amount; any other value measures 0.
		if (oTabLogi.getAcum().trim().equals("1"))
			dCalculo=pdPieLogPes;
		if (oTabLogi.getAcum().trim().equals("2"))
			dCalculo=pdPieLogVol;
		if (oTabLogi.getAcum().trim().equals("3"))
			dCalculo=pdPieLogImp;

		lOk=true;
		// Type "D" documents get no charge unless Devol allows it.
		if (oPedidosCab.getTipoDoc().trim().equals("D") && oTabLogi.getDevol().trim().equals("0"))
			lOk=false;
		if (lOk)
		{
			if (dCalculo<=oTabLogi.getHasta1() || oTabLogi.getHasta1()==0)
			{
				cTip=oTabLogi.getTipo1();
				dVal=oTabLogi.getValor1();
			}
			else if (dCalculo<=oTabLogi.getHasta2() || oTabLogi.getHasta2()==0)
			{
				cTip=oTabLogi.getTipo2();
				dVal=oTabLogi.getValor2();
			}
			else if (dCalculo<=oTabLogi.getHasta3() || oTabLogi.getHasta3()==0)
			{
				cTip=oTabLogi.getTipo3();
				dVal=oTabLogi.getValor3();
			}
			else if (dCalculo<=oTabLogi.getHasta4() || oTabLogi.getHasta4()==0)
			{
				cTip=oTabLogi.getTipo4();
				dVal=oTabLogi.getValor4();
			}
			else if (dCalculo<=oTabLogi.getHasta5() || oTabLogi.getHasta5()==0)
			{
				cTip=oTabLogi.getTipo5();
				dVal=oTabLogi.getValor5();
			}
			else if (dCalculo<=oTabLogi.getHasta6() || oTabLogi.getHasta6()==0)
			{
				cTip=oTabLogi.getTipo6();
				dVal=oTabLogi.getValor6();
			}
			else if (dCalculo<=oTabLogi.getHasta7() || oTabLogi.getHasta7()==0)
			{
				cTip=oTabLogi.getTipo7();
				dVal=oTabLogi.getValor7();
			}
			else if (dCalculo<=oTabLogi.getHasta8() || oTabLogi.getHasta8()==0)
			{
				cTip=oTabLogi.getTipo8();
				dVal=oTabLogi.getValor8();
			}
			else if (dCalculo<=oTabLogi.getHasta9() || oTabLogi.getHasta9()==0)
			{
				cTip=oTabLogi.getTipo9();
				dVal=oTabLogi.getValor9();
			}
			else if (dCalculo<=oTabLogi.getHasta10() || oTabLogi.getHasta10()==0)
			{
				cTip=oTabLogi.getTipo10();
				dVal=oTabLogi.getValor10();
			}
		}
		if (!cTip.trim().equals(""))
		{
			// Type "P" charges per unit of the measure; any other non-blank type is a fixed
			// amount.
			if (cTip.trim().equals("P"))
			{
				dImp=dCalculo*dVal;
			}
			else			
				dImp=dVal;				
		}

		dImp=MdShared.Redondea(dImp, piDeciLin);
		if (lInv)
		{
			dImp=0-dImp;			
		}
		return dImp;
	}

    /**
     * Rebuilds the offer sublines of the current order. Pass one groups the parent lines that
     * carry an offer into TmpCalOfe and deletes the old offer sublines. Pass two computes, per
     * group, the free units or the discount and inserts it as a new subline under the group's
     * parent line. Running it again gives the same result, because the inserted sublines match the
     * filter of pass one and are deleted first.
     */
    private void fxCOfe() {
        // Three-digit zero padding for presentation codes and line numbers, e.g. 7 becomes "007".
        String sFrmtArt = "%03d";
        String sOpenQ = ",'";
        String sDos = "',";
        String sFrmtDec = "%d";
        String sQuote = "','";
        String sSepComma = ",";
        // Estos valores se conservan de un registro al siguiente, salvo dVtaCsm, dCom y dLog.
        float fEnvAlmTar = 0, fEnvBasTar = 0, fEnvLogTar = 0, fEnvComTar = 0, ldzzEnvCsmTar = 0, ldzzEnvPesTar = 0;
        String lczzEnvAlmTav = "0", lczzEnvBasTav = "0", sEnvLogTav = "0", lczzEnvComTav = "0", sEnvCsmTav = "0", lczzEnvPesTav = "";
        float ldzzUndCsm = 0, fSumTam = 0;
        float dVtaCan = 0, dVtaPre = 0, dVtaCsm = 0, dCom = 0, dULog = 0, dLog = 0;
        float dUCom = 0, dPreEPorc = 0;
        String cTrz = "0", cPreERefe = "";

        try {
            // TmpCalOfe must start empty: pass one adds onto whatever row it finds, so leftover
            // rows would double the quantities and amounts.
            db.execSQL("DELETE FROM TmpCalOfe");
            String sComando = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu ";
            sComando = sComando + "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
            // The numeric keys are written into the SQL text. "%f" prints six decimals using the
            // device locale, so a comma separator becomes a dot, e.g. "12,000000" becomes
            // "12.000000". The year is padded to four digits and the emitter to two.
            sComando = sComando + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
            // Only lines flagged with an offer, with a non-empty offer key, not from televenta,
            // and of offer types 2, 3, 5, 7, 9 or 11 take part.
            sComando = sComando + " AND PedidosLin.fcOfe = '1' AND ";
            sComando = sComando + "PedidosLin.fcOfeCla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
            sComando = sComando + "(PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 ";
            sComando = sComando + "OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11) ";
            // Each parent line (fiSubLinea 0) comes before its sublines. The last parent line
            // passed to ReGrabaTmp for a key is therefore the highest-numbered one holding that
            // offer.
            sComando = sComando + "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

            // Only the order code and the series are bound as parameters; the other keys are
            // already in the text.
            Cursor cursor = db.rawQuery(sComando, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});

            int i = 0;
            String sLote;
            if (cursor.moveToFirst()) {
                //Recojo los datos.
                do {
                    int iLinea = cursor.getInt(0);
                    int iSubLinea = cursor.getInt(1);
                    if (iSubLinea == 0) {
                        //La cantidad se pone en el padre.
                        sLote = "0";
                        // sLote separates returns from sales that share the same offer key. "1"
                        // marks the returns group, "0" the normal one.
                        String lcRecu = "";
                        String sDev = oGeneral.getcVar2();
                        // The sixth character of cVar2 selects the rule. "2" puts every negative
                        // quantity in the returns group; "1" does the same except for lines marked
                        // "R". cVar2 needs at least six characters, or substring throws and the
                        // catch below ends the method.
                        if (sDev.substring(5, 6).trim().equals("2") && cursor.getFloat(2) < 0) {
                            sLote = "1";
                        }
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1")) {
                            if (cursor.getFloat(2) < 0 && !(cursor.getString(9).trim().equals("R"))) {
                                sLote = "1";
                            }
                        }
                        // A group is keyed by lote, pcDos and offer key. If the group is missing
                        // it is created with zero totals and read back, so oTmpCalOfe is never
                        // null below.
                        oTmpCalOfe = gestorTMPOF.lee(sLote, pcDos, cursor.getString(4));
                        //Si NO existe creo el registro.
                        if (oTmpCalOfe == null) {
                            i = gestorTMPOF.siguienteID();
                            gestorTMPOF.GrabaTmp(i, pcDos, cursor.getString(4), cursor.getInt(5), 0, 0, 0, 0, sLote, lcRecu);
                            oTmpCalOfe = gestorTMPOF.lee(sLote, pcDos, cursor.getString(4));
                        }
                        //Actualizo los datos.
                        float dCan = oTmpCalOfe.getCantidad() + cursor.getFloat(2);
                        // Each line's amount is rounded with piDeciLin before it is added. The
                        // group total is a sum of rounded line amounts, not a rounded sum.
                        float dImp = oTmpCalOfe.getImporte() + MdShared.Redondea((cursor.getFloat(2) * cursor.getFloat(3)), piDeciLin);
                        //Para poder controlar los que tienen Residuos meto pcRecu
                        if (cursor.getString(9).trim().equals("R")) {
                            lcRecu = "R";
                        } else {
                            lcRecu = oTmpCalOfe.getcRecu();
                        }
                        gestorTMPOF.ReGrabaTmp(pcDos, cursor.getString(4), cursor.getInt(5), dCan, dImp, iLinea, cursor.getFloat(3), sLote, lcRecu);
                    } else {
                        //Las sublineas se borran; solo queda la linea padre.
                        if (cursor.getInt(5) == 3 || cursor.getInt(5) == 7) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }
                        // Sublines of offer lines are the output of an earlier run, so they are
                        // removed here and recreated in pass two.
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea, iSubLinea);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            String sComando2 = "SELECT * FROM TmpCalOfe";
            // Columns are read by position from SELECT *: 2 key, 4 quantity, 5 amount, 6 last
            // parent line, 7 price, 9 Recu. They depend on the column order of TmpCalOfe.
            Cursor rdr = db.rawQuery(sComando2, null);
            if (rdr.moveToFirst()) {
                //Recojo los datos.
                do {
                    float ldCalCanOfe = 0;
                    dVtaCsm = 0; dCom = 0; dLog = 0;
                    String cClave = rdr.getString(2);

                    //'Sacamos la informacion del primer registro.
                    String lcxArt = cClave.substring(0, 15);
                    if (lcxArt.trim().equals("")) {
                        lcxArt = "               ";
                    } else if (!lcxArt.substring(0, 1).trim().equals("")) {
                        lcxArt = lcxArt.trim();
                    }

                    // Characters 41 to 50 of the key, ten wide.
                    String lcxCli = cClave.substring(41, 51);
                    if (lcxCli.trim().equals("")) {
                        lcxCli = "          ";
                    } else if (!lcxCli.substring(0, 1).trim().equals("")) {
                        lcxCli = lcxCli.trim();
                    }

                    // Characters 76 to 78 of the key, three wide.
                    String lcxTig = cClave.substring(76, 79);
                    if (lcxTig.trim().equals("")) {
                        lcxTig = "   ";
                    } else if (!lcxTig.substring(0, 1).trim().equals("")) {
                        lcxTig = lcxTig.trim();
                    }

                    String lcObsArt = "";
                    int liObsPrs = 0;

                    //'Leemos la oferta
                    Ofertas oOfer;
                    int liTip = 0;
                    float ldVal = 0;
                    float ldAdi = 0;
                    int liApl = 0;
                    // The other offer fields are numeric slices of the key, converted one by one,
                    // with the first argument cut from characters 85 to 90.
                    oOfer = gestorOFERTA.LeeOferta(StringToInteger(cClave.substring(85, 91)),
                            lcxArt,
                            StringToInteger(cClave.substring(15, 19)),
                            StringToInteger(cClave.substring(19, 22)),
                            StringToInteger(cClave.substring(22, 26)),
                            StringToInteger(cClave.substring(26, 29)),
                            StringToInteger(cClave.substring(29, 32)),
                            StringToInteger(cClave.substring(32, 35)),
                            StringToInteger(cClave.substring(35, 38)),
                            StringToInteger(cClave.substring(38, 41)),
                            lcxCli, StringToInteger(cClave.substring(51, 55)),
                            StringToInteger(cClave.substring(55, 58)),
                            StringToInteger(cClave.substring(58, 61)),
                            StringToInteger(cClave.substring(61, 64)),
                            StringToInteger(cClave.substring(64, 67)),
                            StringToInteger(cClave.substring(67, 70)),
                            StringToInteger(cClave.substring(70, 73)),
                            StringToInteger(cClave.substring(73, 76)),
                            lcxTig, StringToInteger(cClave.substring(79, 82)),
                            StringToInteger(cClave.substring(82, 85)));
                    // The field is used by the switches below. If no offer is found, liTip stays
                    // 0, no amount is computed and no subline is inserted.
                    oOferta = oOfer;

                    if (oOfer != null) {
                        liTip = oOfer.getTipo();
                        //Aqui vamos a asignar ldVal y ldAdi segun se necesite.
                        switch (liTip) {
                            case 2: // Ofertas del tipo "CANTIDAD >").
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                break;
                            case 3: // Ofertas del tipo "OBSEQUIOS").
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                lcObsArt = oOferta.getObs();
                                liObsPrs = oOferta.getObsPres();
                                break;
                            case 5: // Ofertas del tipo "DESCUENTOS").
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                break;
                            // For tariff offers ldAdi holds the tariff table later passed to
                            // pLeeCanPreOfe10, and ldVal stays 0.
                            case 9: // Ofertas del tipo "TARIFA"
                                ldAdi = oOferta.getTari();
                                break;
                            case 11: // Ofertas del tipo "2a.UNIDAD"
                                ldVal = oOferta.getDto1();
                                break;
                        }
                        liApl = oOferta.getApli();
                    }

                    String sClave = rdr.getString(2);
                    // Total quantity and amount of the group; the amount is rounded again to
                    // piDeciLin.
                    float dCan = rdr.getFloat(4);
                    float dImp = MdShared.Redondea(rdr.getFloat(5), piDeciLin);
                    int iUltL = rdr.getInt(6);

                    switch (liTip) {
                        case 2:   // 'QUIERO
                            //'Sacar de cuantos quiere "n" la promocion ie. 3x2.
                            ldVal = oOferta.getCan(); //De X unidades.
                            ldAdi = oOferta.getAdi(); //Va unidades a la oferta.
                            if (ldVal != 0) {
                                // Only whole packs count. With ldVal 3, ldAdi 2 and 7 units there
                                // are 2 packs, and 2 x (3 - 2) gives 2 free units.
                                ldCalCanOfe = (int)(dCan / ldVal);
                                ldCalCanOfe = ldCalCanOfe * (ldVal - ldAdi);
                                ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
                            }
                            break;
                        case 3:  //'OBSEQUIO.
                            if (!(lcObsArt.trim().equals(""))) {
                                // Gift units are whole packs times ldAdi. With ldVal 6, ldAdi 1
                                // and 13 units, the result is 2 gift units.
                                ldCalCanOfe = (int)(dCan / ldVal);
                                ldCalCanOfe = ldCalCanOfe * ldAdi;
                                ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
                            }
                            break;
                        case 5:     //    'DESCUENTO
                            if (ldVal != 0) {
                                // The discount is the packs at the line price minus the packs at
                                // ldAdi. With ldVal 10, ldAdi 8, price 1.00 and 25 units: 2 packs,
                                // 2 x 1.00 x 10 = 20, minus 2 x 8 = 4.00.
                                ldCalCanOfe = (int)(dCan / ldVal);
                                ldCalCanOfe = ldCalCanOfe * rdr.getFloat(7);
                                ldCalCanOfe = ldCalCanOfe * ldVal;
                                if (ldCalCanOfe != 0) {
                                    ldCalCanOfe = ldCalCanOfe - (int)(dCan / ldVal) * ldAdi;
                                    ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciPre());
                                }
                            }
                            break;
                        case 11:    //    '2a.Unidad Simple
                            // Only complete pairs count. With 5 units at price 2.00 there are 2
                            // pairs, so the base is 4.00; at 50 % (apli 1) the discount is 2.00.
                            ldCalCanOfe = (int)(dCan / 2);
                            ldCalCanOfe = ldCalCanOfe * rdr.getFloat(7);
                            if (ldCalCanOfe != 0) {
                                if (liApl == 1) {  // '**2a.U al %.
                                    ldCalCanOfe = MdShared.Redondea((ldCalCanOfe * ldVal / 100), oGeneral.getDeciPre());
                                }
                                if (liApl == 2) {  // '** 2a.U descuento de importe,
                                    ldCalCanOfe = MdShared.Redondea((ldCalCanOfe - (int)(dCan / 2) * ldVal), oGeneral.getDeciPre());
                                }
                                if (liApl == 3) {  // '** 2a.U a importe.
                                    ldCalCanOfe = MdShared.Redondea((int)(dCan / 2) * ldVal, oGeneral.getDeciPre());
                                }
                            }
                            break;
                        case 7:  //        'Promocion Especial.
                            pdCan07 = 0;
                            pdAdi07 = 0;
                            // Fills pdCan07 and pdAdi07 for this key and quantity. Nothing is
                            // computed unless both come back non-zero, which also keeps the
                            // division away from zero.
                            pLeeCanProOfe07("O", cClave, dCan);
                            if (pdCan07 != 0 && pdAdi07 != 0) {
                                ldCalCanOfe = (int)(dCan / pdCan07);
                                ldCalCanOfe = ldCalCanOfe * pdAdi07;
                                ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
                            }
                            break;
                        case 9:  //        'Tarifa Especial.
                            piApl10 = 0;
                            pdPre10 = 0;
                            // Fills piApl10 and pdPre10. Example with amount 50.00 and 10 units:
                            // apli 1 with 10 gives 5.00; apli 2 with 0.40 gives 4.00; apli 3 with
                            // new price 4.00 gives 50.00 - 40.00 = 10.00.
                            pLeeCanPreOfe10(ldAdi, dCan);
                            if (pdPre10 != 0) {
                                if (piApl10 == 1) {  // '** Tarifa al %.
                                    ldCalCanOfe = MdShared.Redondea((pdPre10 * dImp / 100), oGeneral.getDeciPre());
                                }
                                if (piApl10 == 2) {  // '** Tarifa descuento de importe,
                                    ldCalCanOfe = MdShared.Redondea((pdPre10 * dCan), oGeneral.getDeciPre());
                                }
                                if (piApl10 == 3) {  // '** Nuevo PVP).
                                    ldCalCanOfe = MdShared.Redondea((dImp - (pdPre10 * dCan)), oGeneral.getDeciPre());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    //'Si se dan estas circunstancias no se creara el registro en la PedidoLinea.
                    //Para ofertas de Obsequios, tiene que venir el articulo a regalar.
                    if (ldCalCanOfe != 0 && iUltL != 0 && iUltL != 999999) {
                        // The parent line (subline 0) supplies the default values of the new
                        // subline. Gifts and promotions replace them below with the gift article.
                        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iUltL, 0);
                        if (oPedidosLin != null) {
                            String lczzArt = oPedidosLin.getArticulo();
                            int lizzPrs = oPedidosLin.getPress();
                            String lczzDes = oPedidosLin.getDesc();
                            String lczzTip = oPedidosLin.getTipArt();
                            float ldzzPre = oPedidosLin.getPrecio();
                            int lizzTiV = oPedidosLin.getTIVA();
                            String lczzTiV = oPedidosLin.getcTipoIVa();
                            int lizzSec = oPedidosLin.getSecc();
                            int lizzDiv = oPedidosLin.getDiv();
                            int lizzFam = oPedidosLin.getFam();
                            int lizzSuf = oPedidosLin.getSf();
                            int lizzGru = oPedidosLin.getGru();
                            int lizzFab = oPedidosLin.getFab();
                            int lizzMar = oPedidosLin.getMar();
                            float ldzzMul = oPedidosLin.getMulti();
                            float ldzzUCom = oPedidosLin.getUCom();
                            float ldzzULog = oPedidosLin.getULog();
                            String lczzRecu = oPedidosLin.getRecu();
                            //El campo Recu se toma del registro temporal
                            if (rdr.getString(9).trim().equals("R")) {
                                lczzRecu = "R";
                            }

                            String lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
                            int lizzEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
                            float ldzzEnvAlmCan = oPedidosLin.getEnvAlmCan();
                            String lczzEnvBasCod = oPedidosLin.getEnvBasCod();
                            int lizzEnvBasPrs = oPedidosLin.getEnvBasPrs();
                            float ldzzEnvBasCan = oPedidosLin.getEnvBasCan();
                            String lczzEnvLogCod = oPedidosLin.getEnvLogCod();
                            int lizzEnvLogPrs = oPedidosLin.getEnvLogPrs();
                            float ldzzEnvLogCan = oPedidosLin.getEnvLogCan();
                            String lczzEnvComCod = oPedidosLin.getEnvComCod();
                            int lizzEnvComPrs = oPedidosLin.getEnvComPrs();
                            float ldzzEnvComCan = oPedidosLin.getEnvComCan();
                            String lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
                            int lizzEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
                            float ldzzEnvCsmCan = oPedidosLin.getEnvCsmCan();
                            String lczzEnvPesCod = oPedidosLin.getEnvPesCod();
                            int lizzEnvPesPrs = oPedidosLin.getEnvPesPrs();
                            float ldzzEnvPesCan = oPedidosLin.getEnvPesCan();
                            oArticulo = gestorART.leeArt(lczzArt, String.format(Locale.getDefault(), sFrmtArt, lizzPrs), true);

                            if (oArticulo != null) {
                                fSumTam = oArticulo.getSumTam();
                                ldzzUndCsm = oArticulo.getUndCsm();
                                cTrz = oArticulo.getTrz();

                                dUCom = oArticulo.getUndCom();
                                dULog = oArticulo.getUndLog();
                            }

                            // The new subline number follows the existing sublines of the parent
                            // line.
                            int liSul = gestorPEDLIN.NumSubLineas(iUltL, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

                            String lczzDes2 = lczzDes;
                            switch (liTip) {
                                case 2 : {
                                    if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                        lczzDes2 = "(-ATIPICO: " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() + ")-";
                                    } else {
                                        lczzDes2 = oOferta.getDesc();
                                    }
                                    // Free units become a negative quantity at the parent line's
                                    // price. For 2 free units at 1.50 the line holds -2 x 1.50.
                                    dVtaCan = -1 * ldCalCanOfe;
                                    dVtaPre = ldzzPre;
                                    cTrz = "0";
                                    break;
                                }
                                case 3:
                                case 7: {
                                    // For promotion type 7 the gift defaults to the parent article
                                    // itself. A row in TmpNewArt for this type and key replaces
                                    // that choice for both 3 and 7.
                                    if (liTip == 7) {
                                        lcObsArt = lczzArt;
                                        liObsPrs = lizzPrs;
                                    }
                                    oTmpNewArt = gestorTmpNew.lee(liTip, "O", cClave);
                                    if (oTmpNewArt != null) {
                                        lcObsArt = oTmpNewArt.getcArt();
                                        liObsPrs = oTmpNewArt.getiPres();
                                    }
                                    oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), sFrmtArt, liObsPrs), true);
                                    if (oArticulo != null) {
                                        lczzArt = lcObsArt;
                                        lizzPrs = liObsPrs;
                                        lczzDes =  oArticulo.getDes();
                                        lczzTip = oArticulo.getTipArt();
                                        lizzTiV = oArticulo.getTiva();
                                        lczzTiV = oArticulo.getcTipoIva();
                                        lizzSec = oArticulo.getSecc();
                                        lizzDiv = oArticulo.getDiv();
                                        lizzFam = oArticulo.getfam();
                                        lizzSuf = oArticulo.getSubf();
                                        lizzGru = oArticulo.getGru();
                                        lizzFab = oArticulo.getFab();
                                        lizzMar = oArticulo.getMar();
                                        ldzzMul = oArticulo.getMult(); // Multiplicador
                                        fSumTam = oArticulo.getSumTam();
                                        ldzzUndCsm = oArticulo.getUndCsm();
                                        cTrz = oArticulo.getTrz();
                                        lczzEnvAlmCod = oArticulo.getEAlm();
                                        lizzEnvAlmPrs = oArticulo.getPreEAlm();
                                        ldzzEnvAlmCan = oArticulo.getCanEAlm();
                                        lczzEnvBasCod = oArticulo.getEBas();
                                        lizzEnvBasPrs = oArticulo.getPreEBas();
                                        ldzzEnvBasCan = oArticulo.getCanEBas();
                                        lczzEnvLogCod = oArticulo.getELog();
                                        lizzEnvLogPrs = oArticulo.getPreELog();
                                        ldzzEnvLogCan = oArticulo.getCanELog();
                                        lczzEnvComCod = oArticulo.getECom();
                                        lizzEnvComPrs = oArticulo.getPreECom();
                                        ldzzEnvComCan = oArticulo.getCanECom();
                                        lczzEnvCsmCod = oArticulo.getECsm();
                                        lizzEnvCsmPrs = oArticulo.getPreECsm();
                                        ldzzEnvCsmCan = oArticulo.getCanECSm();
                                        lczzEnvPesCod = oArticulo.getEPes();
                                        lizzEnvPesPrs = oArticulo.getPreEPes();
                                        ldzzEnvPesCan = oArticulo.getCanEPes();
                                        dUCom = oArticulo.getUndCom();
                                        dULog = oArticulo.getUndLog();
                                        if (liTip == 3) {
                                            lczzDes2 = "(A-OBSQ)" + lczzDes.trim();
                                        } else {
                                            lczzDes2 = "(A-PROM)" + lczzDes.trim();
                                        }
                                        //La descripcion queda con 50 caracteres.
                                        if (lczzDes2.length() <= 50) {
                                            lczzDes2 = MdShared.RPAD(lczzDes2.trim(), 50);
                                        }
                                        lczzDes2 = lczzDes2.substring(0, 50);
                                        dVtaCsm = ldCalCanOfe;
                                        dVtaCan = ldCalCanOfe;
                                        // Gift lines carry quantity but price 0.
                                        dVtaPre = 0; //Independiente del precio es NO VALORADO.
                                        // Articles of type "2" keep the quantity as is. Otherwise
                                        // a multiplier other than 1 divides it, e.g. 12 units with
                                        // multiplier 6 give 2.
                                        if (lczzTip.trim().equals("2")) { //'la calculamos por kg.
                                            dVtaCsm = ldCalCanOfe;
                                        } else if (ldzzMul != 1) {
                                            dVtaCsm = MdShared.Redondea((dVtaCan / ldzzMul), oGeneral.getDeciCan());
                                        }
                                        // Commercial and logistic counts are set only when the
                                        // quantity is an exact multiple. The units checked come
                                        // from the parent line, not from the gift article.
                                        if (ldzzUCom > 1) {
                                            if ((dVtaCsm / ldzzUCom) == MdShared.Redondea((dVtaCsm / ldzzUCom), 0)) {
                                                dUCom = ldzzUCom;
                                                dCom = (dVtaCsm / ldzzUCom);
                                                if (ldzzULog > 1) {
                                                    if ((dUCom / ldzzULog) == MdShared.Redondea((dUCom / ldzzULog), 0)) {
                                                        dULog = ldzzULog;
                                                        dLog = (dUCom / ldzzULog);
                                                    }
                                                }
                                            }
                                        } else {
                                            if (ldzzULog > 1) {
                                                if ((dVtaCsm / ldzzULog) == MdShared.Redondea((dVtaCsm / ldzzULog), 0)) {
                                                    dUCom = ldzzUCom;
                                                    dULog = ldzzULog;
                                                    dCom = dVtaCsm;
                                                    dLog = (dVtaCsm / ldzzULog);
                                                }
                                            }
                                        }

                                    }
                                    break;
                                    //'fin de Opcion 3 (oBSEQUIO).
                                }
                                case 5: {
                                    if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                        lczzDes2 = "(-ATIPICO: " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(ldAdi, oGeneral.getDeciPre()).trim();
                                    } else {
                                        lczzDes2 = oOferta.getDesc();
                                    }
                                    // One unit carries the whole amount. A positive amount (a
                                    // discount) becomes quantity -1 at that price, e.g. 4.00 gives
                                    // -1 x 4.00. A negative amount becomes +1 at its absolute
                                    // value.
                                    if (ldCalCanOfe > 0) {   //'Si es DTO. se indica con un (-1).
                                        dVtaCan = -1;
                                        dVtaPre = ldCalCanOfe;
                                    } else {
                                        dVtaCan = 1;
                                        dVtaPre = 0 - ldCalCanOfe;
                                    }
                                    cTrz = "0";
                                    break;
                                }
                                case 9: {
                                    if (piApl10 == 1) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (piApl10 == 2) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (piApl10 == 3) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (ldCalCanOfe > 0) {   //'Si es DTO. se indica con un (-1).
                                        dVtaCan = -1;
                                        dVtaPre = ldCalCanOfe;
                                    } else {
                                        dVtaCan = 1;
                                        dVtaPre = 0 - ldCalCanOfe;
                                    }
                                    cTrz = "0";
                                    break;
                                }
                                case 11: {
                                    if (liApl == 1) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(ldVal, 2).trim() + " % DTO)-";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (liApl == 2) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim() + "-)";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (liApl == 3) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim() + " IMP.DTO.)-";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (ldCalCanOfe > 0) {   //'Si es DTO. se indica con un (-1).
                                        dVtaCan = -1;
                                        dVtaPre = ldCalCanOfe;
                                    } else {
                                        dVtaCan = 1;
                                        dVtaPre = 0 - ldCalCanOfe;
                                    }
                                    cTrz = "0";
                                    break;
                                }
                                default:
                                    break;
                            }

                            //Taras de los envases, solo para obsequios y promociones fuera de pedido.
                            if (liTip == 3 || liTip == 7) {
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                                    // A blank code or "-1" means no container. Tare and tare value
                                    // change only when leeArtEnv finds the article, and they are
                                    // not reset between records.
                                    if (!lczzEnvAlmCod.trim().equals("")) {
                                        if (!lczzEnvAlmCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvAlmPrs))) {
                                                fEnvAlmTar = oArtEnv.getTara();
                                                lczzEnvAlmTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvBasCod.trim().equals("")) {
                                        if (!lczzEnvBasCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvBasPrs))) {
                                                fEnvBasTar = oArtEnv.getTara();
                                                lczzEnvBasTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvLogCod.trim().equals("")) {
                                        if (!lczzEnvLogCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvLogPrs))) {
                                                fEnvLogTar = oArtEnv.getTara();
                                                sEnvLogTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvComCod.trim().equals("")) {
                                        if (!lczzEnvComCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvComPrs))) {
                                                fEnvComTar = oArtEnv.getTara();
                                                lczzEnvComTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvCsmCod.trim().equals("")) {
                                        if (!lczzEnvCsmCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvCsmPrs))) {
                                                ldzzEnvCsmTar = oArtEnv.getTara();
                                                sEnvCsmTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvPesCod.trim().equals("")) {
                                        if (!lczzEnvPesCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvPesPrs))) {
                                                ldzzEnvPesTar = oArtEnv.getTara();
                                                lczzEnvPesTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                }
                            }

                            // Container quantities are never written as zero or negative; they
                            // become 1.
                            if (ldzzEnvAlmCan <= 0) {
                                ldzzEnvAlmCan = 1;
                            }
                            if (ldzzEnvBasCan <= 0) {
                                ldzzEnvBasCan = 1;
                            }
                            if (ldzzEnvLogCan <= 0) {
                                ldzzEnvLogCan = 1;
                            }
                            if (ldzzEnvComCan <= 0) {
                                ldzzEnvComCan = 1;
                            }
                            if (ldzzEnvCsmCan <= 0) {
                                ldzzEnvCsmCan = 1;
                            }
                            if (ldzzEnvPesCan <= 0) {
                                ldzzEnvPesCan = 1;
                            }


                            String sIndOfe = "1";
                            cClave = sClave;

                            // Inserts nothing if that line and subline already exist, or if
                            // the article of the subline (the gift for types 3 and 7) is not found.
                            boolean existe = gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iUltL, liSul);
                            if (!(existe) && oArticulo != null) {
                                String lcPress = "";
                                if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                                    StringToInteger(oArticulo.getMed());
                                }
                                if (TienePrese(lczzArt)) {
                                    lcPress = "1";
                                } else {
                                    lcPress = "0";
                                }

                                float dImpPV = oArticulo.getPV();

                                // The tenth character of the agent's CAM set to "0" writes the PV
                                // amount as 0.
                                if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                                    dImpPV = 0;
                                }
                                float dImpTR = 0;
                                int liTipoTR = 0;
                                int liGrupoTR = 0;
                                // The residue group is read when the ninth character of CAM is
                                // "0", or when both TipoTR and TR of the header differ from "0".
                                // Otherwise group, type and amount stay 0.
                                if (oAgente.getCAM().substring(8, 9).trim().equals("0") || !(oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                                    liGrupoTR = oArticulo.getTR();
                                    oResiduos = gestorTR.leeGrupoTR(liGrupoTR);
                                    if (oResiduos != null) {
                                        liTipoTR = StringToInteger(oResiduos.getTipo());
                                        dImpTR = oResiduos.getImporte();
                                    }
                                }
                                // Defaults to 6 when the article's Med is not numeric.
                                int liMed = 6;
                                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                                    liMed = Integer.parseInt(oArticulo.getMed().trim());
                                }
                                pdTamC = 0;
                                pdTamU = 0;
                                fxTamC(lczzTip, fSumTam, ldzzMul, ldzzUndCsm);
                                String cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
                                String cClaveAG = "";
                                // The new row gets the next free fiPedLin_Ind. It is written with
                                // fcOfe "1", the group key, the offer type and fcTeleventa "0", so
                                // the query of pass one picks it up next time.
                                int iNum = gestorPEDLIN.siguienteID();
                                // Column list and VALUES must stay in the same order. The values
                                // hold 29 "?" placeholders, and the Object array of execSQL
                                // follows them one by one.
                                String sComando1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ";
                                sComando1 = sComando1 + ",fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ";
                                sComando1 = sComando1 + ",fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ";
                                sComando1 = sComando1 + ",fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ";
                                sComando1 = sComando1 + ",fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ";
                                sComando1 = sComando1 + ",fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ";
                                sComando1 = sComando1 + ",fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ";
                                sComando1 = sComando1 + ",fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ";
                                sComando1 = sComando1 + ",fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ";
                                sComando1 = sComando1 + ",fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna, fcPrERefeEsta,fiReserva, fcProvision) VALUES (";
                                sComando2 = String.format(Locale.getDefault(), sFrmtDec, iNum) + ",?," + String.format(Locale.getDefault(), "%04d", piShEjer) + ",?," + String.format(Locale.getDefault(), sFrmtDec, piShCentro) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, StringToInteger(pcShEmisor)) + sSepComma + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + sSepComma + String.format(Locale.getDefault(), sFrmtArt, iUltL) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, liSul) + ",?," + String.format(Locale.getDefault(), sFrmtArt, lizzPrs) + sSepComma;
                                sComando2 = sComando2 + "?,?,?," + String.format(Locale.getDefault(), sFrmtDec, lizzTiV) + ",?," + String.format(Locale.getDefault(), sFrmtDec, lizzSec) + sSepComma;
                                sComando2 = sComando2 + String.format(Locale.getDefault(), sFrmtDec, lizzDiv) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, lizzFam) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, lizzSuf) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, lizzGru) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, lizzFab) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, lizzMar) + ",?," + String.format(Locale.getDefault(), sFrmtDec, liMed) + sSepComma;
                                // fiUnd is written as 0, and fdCANAlm and fdCANBas as 0 in the
                                // next line.
                                sComando2 = sComando2 + MdShared.FloatToString(ldzzMul, 2) + sSepComma + MdShared.FloatToString(dUCom, 0) + sSepComma + MdShared.FloatToString(dULog, 0) + sSepComma + MdShared.FloatToString(oArticulo.getLogBase(), 0) + sSepComma + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + sSepComma + MdShared.FloatToString(oArticulo.getUndAlm(), 2) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, 0) + sSepComma;
                                sComando2 = sComando2 + MdShared.FloatToString(0, 2) + sSepComma + MdShared.FloatToString(0, 2) + sSepComma + MdShared.FloatToString(dLog, 2) + sSepComma + MdShared.FloatToString(dCom, 2) + sSepComma + MdShared.FloatToString(dVtaCsm, 2) + sSepComma + MdShared.FloatToString(dVtaCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvAlmPrs) + sSepComma + MdShared.FloatToString(fEnvAlmTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvBasPrs) + sSepComma + MdShared.FloatToString(fEnvBasTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvLogPrs) + sSepComma + MdShared.FloatToString(fEnvLogTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvComPrs) + sSepComma + MdShared.FloatToString(fEnvComTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvCsmPrs) + sSepComma + MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvPesPrs) + sSepComma + MdShared.FloatToString(ldzzEnvPesTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + sSepComma;
                                // fdTara is written as 0, the discount type as '%' and the
                                // discount as 0; the price is dVtaPre.
                                sComando2 = sComando2 + MdShared.FloatToString(0, piDeciCan) + sSepComma + MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%'," + MdShared.FloatToString(0, piDeciDto) + ",?," + MdShared.FloatToString(dImpPV, 6) + sSepComma;
                                sComando2 = sComando2 + String.format(Locale.getDefault(), sFrmtDec, liGrupoTR) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, liTipoTR) + sSepComma + MdShared.FloatToString(dImpTR, 6) + ",'0','0','0',";
                                sComando2 = sComando2 + MdShared.FloatToString(0, 2) + sSepComma + MdShared.FloatToString(oArticulo.getAlmPes(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getLogPes(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getComPes(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getSumPes(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getLogVol(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getComVol(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getSumVol(), 3) + sSepComma;
                                sComando2 = sComando2 + String.format(Locale.getDefault(), sFrmtDec, 0) + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '',?,?," + String.format(Locale.getDefault(), sFrmtDec, liTip) + sSepComma + MdShared.FloatToString(ldVal, piDeciPre) + sSepComma + MdShared.FloatToString(ldAdi, piDeciPre) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, liApl) + ",0,'',0,'','','',0,0,0,?,?,'',";
                                sComando2 = sComando2 + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'',''," + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + sSepComma + MdShared.FloatToString(oArticulo.getTol(), 4) + sSepComma + MdShared.FloatToString(pdTamU, 6) + sSepComma + MdShared.FloatToString(pdTamC, 6) + sSepComma + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',";
                                sComando2 = sComando2 + "?,?,?, " + MdShared.floatToString(dPreEPorc, 5) + ", ?,0,'0'";
                                String sComando3 = sComando1 + sComando2 + ")";

                                db.execSQL(sComando3, new Object[]{
                                        pcShPedido, pcShSerie, lczzArt,
                                        lcPress, String.valueOf(oArticulo.getDOS()), String.valueOf(lczzDes2), lczzTip,
                                        String.valueOf(oArticulo.getGEsUnd()),
                                        lczzEnvAlmCod, lczzEnvAlmTav,
                                        lczzEnvBasCod, lczzEnvBasTav,
                                        lczzEnvLogCod, sEnvLogTav,
                                        lczzEnvComCod, lczzEnvComTav,
                                        lczzEnvCsmCod, sEnvCsmTav,
                                        lczzEnvPesCod, lczzEnvPesTav,
                                        String.valueOf(oArticulo.getDtopp()),
                                        sIndOfe, cClave, cTrz, lczzRecu,
                                        lczzTiV, cClaseART, cClaveAG, cPreERefe});

                            }
                        }
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception ex) {
            // Any exception, including substring errors on a short key or cVar2, stops the whole
            // run and is shown with the method name.
            AvisoSale("ERROR (fxCOfe)", ex.getMessage(), "");
        }
    }

    // Lee descuentos por cantidad de ofertas por numero
    private void pLeeCanPreOfe10(float ldAdi, float ldCan)
    {
        float ldPre10=0;
        int   liApl10=0;
        String cQuery;
        Cursor rdr3;

        // A negative quantity is used as its absolute value. A zero quantity skips the lookup
        // entirely, so piApl10 and pdPre10 keep whatever they held before.
        if (ldCan < 0) { ldCan = 0 - ldCan; }
        if (ldCan != 0) {

            // The offer number is truncated to int and zero-padded to three digits, so 7.9 becomes
            // "007".
            cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " +String.format(Locale.getDefault(),"%03d",(int)ldAdi);
            rdr3= db.rawQuery(cQuery, null);
            if ( rdr3.moveToFirst() ) {
                do{
                    // Every row overwrites both values, so the last row read decides the result.
                    // Thresholds are columns 2 to 11 and prices are columns 12 to 21. A zero
                    // threshold ends the list. If the quantity reaches every threshold, ldPre10
                    // keeps the previous row's price, or 0.
                    liApl10=rdr3.getInt(1);
                    // Precio del primer tramo cuya cantidad minima no se alcanza
                    if (ldCan < rdr3.getFloat(2) || rdr3.getFloat(2)==0) { ldPre10 = rdr3.getFloat(12); }
                    else if (ldCan < rdr3.getFloat(3) || rdr3.getFloat(3)==0) { ldPre10 = rdr3.getFloat(13); }
                    else if (ldCan < rdr3.getFloat(4) || rdr3.getFloat(4)==0) { ldPre10 = rdr3.getFloat(14); }
                    else if (ldCan < rdr3.getFloat(5) || rdr3.getFloat(5)==0) { ldPre10 = rdr3.getFloat(15); }
                    else if (ldCan < rdr3.getFloat(6) || rdr3.getFloat(6)==0) { ldPre10 = rdr3.getFloat(16); }
                    else if (ldCan < rdr3.getFloat(7) || rdr3.getFloat(7)==0) { ldPre10 = rdr3.getFloat(17); }
                    else if (ldCan < rdr3.getFloat(8) || rdr3.getFloat(8)==0) { ldPre10 = rdr3.getFloat(18); }
                    else if (ldCan < rdr3.getFloat(9) || rdr3.getFloat(9)==0) { ldPre10 = rdr3.getFloat(19); }
                    else if (ldCan < rdr3.getFloat(10) || rdr3.getFloat(10)==0) { ldPre10 = rdr3.getFloat(20); }
                    else if (ldCan < rdr3.getFloat(11) || rdr3.getFloat(11)==0) { ldPre10 = rdr3.getFloat(21); }
                } while(rdr3.moveToNext());
            }
            rdr3.close();
            piApl10=liApl10;
            pdPre10 = ldPre10;
        }
    }

    // Lee descuenos por cantidad de ofertas por productos
    private void pLeeCanProOfe07(String cTipo,String lcCla, float ldCan)
    {
        float ldCan07=0;
        float ldAdi07=0;
        String cQuery;
        Cursor rdr2, rdr3;

        if (ldCan < 0) { ldCan = 0 - ldCan; }

        // Oferta por productos con cantidades
        if (cTipo.trim().equals("O") && ldCan != 0) {
            String lcArtAlf;
            // This reads the seventh character of getPlus(), so that string needs at least 7
            // characters. When it is "1", the first 15 characters of the key go through RPAD to 15
            // and are rejoined with the rest.
            if(oGeneral.getPlus().substring(6,7).equals("1")) {
                lcArtAlf=lcCla.substring(0,15);
                lcArtAlf=MdShared.RPAD(lcArtAlf, 15);
                lcCla = lcArtAlf + lcCla.substring(15, lcCla.length());
            }

            cQuery = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
            // The key is the first 85 characters plus 35 spaces, 120 in all, so lcCla must hold at
            // least 85 characters.
            rdr2= db.rawQuery(cQuery, new String[] { lcCla.substring(0,85) + MdShared.Repite(" ",35) });
            if ( rdr2.moveToFirst() ) {
                do{
                    // Each tier is tried only when the tier before it matched. A tier with a zero
                    // quantity or a zero value stops the climb. For example, thresholds 10, 20 and
                    // 50 with ldCan 25 give ldCan07 20 and the value from column 13. A later row
                    // replaces the result only if its first tier matches.
                    if (ldCan >= rdr2.getFloat(2)  && rdr2.getFloat(2) !=0 && rdr2.getFloat(12)!=0) { ldCan07=rdr2.getFloat(2);  ldAdi07=rdr2.getFloat(12);
                        if (ldCan >= rdr2.getFloat(3) && rdr2.getFloat(3) !=0 && rdr2.getFloat(13)!=0) { ldCan07=rdr2.getFloat(3);  ldAdi07=rdr2.getFloat(13);
                            if (ldCan >= rdr2.getFloat(4) && rdr2.getFloat(4) !=0 && rdr2.getFloat(14)!=0) { ldCan07=rdr2.getFloat(4);  ldAdi07=rdr2.getFloat(14);
                                if (ldCan >= rdr2.getFloat(5) && rdr2.getFloat(5) !=0 && rdr2.getFloat(15)!=0) { ldCan07=rdr2.getFloat(5);  ldAdi07=rdr2.getFloat(15);
                                    if (ldCan >= rdr2.getFloat(6) && rdr2.getFloat(6) !=0 && rdr2.getFloat(16)!=0) { ldCan07=rdr2.getFloat(6);  ldAdi07=rdr2.getFloat(16);
                                        if (ldCan >= rdr2.getFloat(7) && rdr2.getFloat(7) !=0 && rdr2.getFloat(17)!=0) { ldCan07=rdr2.getFloat(7);  ldAdi07=rdr2.getFloat(17);
                                            if (ldCan >= rdr2.getFloat(8) && rdr2.getFloat(8) !=0 && rdr2.getFloat(18)!=0) { ldCan07=rdr2.getFloat(8);  ldAdi07=rdr2.getFloat(18);
                                                if (ldCan >= rdr2.getFloat(9) && rdr2.getFloat(9) !=0 && rdr2.getFloat(19)!=0) { ldCan07=rdr2.getFloat(9);  ldAdi07=rdr2.getFloat(19);
                                                    if (ldCan >= rdr2.getFloat(10) && rdr2.getFloat(10) !=0 && rdr2.getFloat(20)!=0) { ldCan07=rdr2.getFloat(10); ldAdi07=rdr2.getFloat(20);
                                                        if (ldCan >= rdr2.getFloat(11) && rdr2.getFloat(11) !=0 && rdr2.getFloat(21)!=0) { ldCan07=rdr2.getFloat(11); ldAdi07=rdr2.getFloat(21); }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while(rdr2.moveToNext());
            }
            rdr2.close();
        }
        // Precios por productos con cantidades
        if (cTipo.trim().equals("P") && ldCan != 0) {

            // This keeps 95 characters and pads with 25 spaces to 120. A lcCla shorter than 95
            // characters throws here.
            lcCla = lcCla.substring(0, 95) ;
            lcCla=lcCla+ MdShared.Repite(" ",120-lcCla.length());

            String lcArtAlf;
            if(oGeneral.getPlus().substring(6,7).equals("1")) {
                lcArtAlf=lcCla.substring(0,15);
                lcArtAlf=MdShared.RPAD(lcArtAlf, 15);
                lcCla = lcArtAlf + lcCla.substring(15, lcCla.length());

            }

            cQuery = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
            rdr3= db.rawQuery(cQuery, new String[] { lcCla });

            if ( rdr3.moveToFirst() ) {
                do{
                    if (ldCan >= rdr3.getFloat(2) && rdr3.getFloat(2) !=0 && rdr3.getFloat(12)!=0) { ldCan07=rdr3.getFloat(2);  ldAdi07=rdr3.getFloat(12);
                        if (ldCan >= rdr3.getFloat(3) && rdr3.getFloat(3) !=0 && rdr3.getFloat(13)!=0) { ldCan07=rdr3.getFloat(3);  ldAdi07=rdr3.getFloat(13);
                            if (ldCan >= rdr3.getFloat(4) && rdr3.getFloat(4) !=0 && rdr3.getFloat(14)!=0) { ldCan07=rdr3.getFloat(4);  ldAdi07=rdr3.getFloat(14);
                                if (ldCan >= rdr3.getFloat(5) && rdr3.getFloat(5) !=0 && rdr3.getFloat(15)!=0) { ldCan07=rdr3.getFloat(5);  ldAdi07=rdr3.getFloat(15);
                                    if (ldCan >= rdr3.getFloat(6) && rdr3.getFloat(6) !=0 && rdr3.getFloat(16)!=0) { ldCan07=rdr3.getFloat(6);  ldAdi07=rdr3.getFloat(16);
                                        if (ldCan >= rdr3.getFloat(7) && rdr3.getFloat(7) !=0 && rdr3.getFloat(17)!=0) { ldCan07=rdr3.getFloat(7);  ldAdi07=rdr3.getFloat(17);
                                            if (ldCan >= rdr3.getFloat(8) && rdr3.getFloat(8) !=0 && rdr3.getFloat(18)!=0) { ldCan07=rdr3.getFloat(8);  ldAdi07=rdr3.getFloat(18);
                                                if (ldCan >= rdr3.getFloat(9) && rdr3.getFloat(9) !=0 && rdr3.getFloat(19)!=0) { ldCan07=rdr3.getFloat(9);  ldAdi07=rdr3.getFloat(19);
                                                    if (ldCan >= rdr3.getFloat(10) && rdr3.getFloat(10) !=0 && rdr3.getFloat(20)!=0) { ldCan07=rdr3.getFloat(10); ldAdi07=rdr3.getFloat(20);
                                                        if (ldCan >= rdr3.getFloat(11)&& rdr3.getFloat(11) !=0 && rdr3.getFloat(21)!=0) { ldCan07=rdr3.getFloat(11); ldAdi07=rdr3.getFloat(21); }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while(rdr3.moveToNext());
            }
            rdr3.close();
        }
        // Both fields are always written here. No match, a zero quantity, or a cTipo other than
        // "O" or "P" leaves them at 0, unlike pLeeCanPreOfe10.
        pdCan07 =ldCan07;
        pdAdi07 =ldAdi07;
    }

    /**
     * Recalculates the extra promotions of the current order in three passes. First it totals
     * quantity and amount per promotion key into TmpCalProm from type 10 lines. Then it does the
     * same for every other type except 12. Finally, for each total, it reads the external
     * promotion, computes the gift or discount and inserts it as a new sub-line under the last
     * contributing line. Sub-lines found in the first two passes are deleted so that a rerun does
     * not duplicate them.
     */
    private void fxCPrE() {
        String cPress;
        String cNeg;
        String cRecuTmp;
        String lcCla;
        String lczzTrz = "0";
        float ldzzUndCsm = 0;
        float ldzzSumTam = 0;
        String lczzEnvPesTav = "";
        String lczzEnvCsmTav = "0";
        String lczzEnvComTav = "0";
        String lczzEnvLogTav = "0";
        String lczzEnvBasTav = "0";
        String lczzEnvAlmTav = "0";
        float ldzzEnvPesTar = 0;
        float ldzzEnvCsmTar = 0;
        float ldzzEnvComTar = 0;
        float ldzzEnvLogTar = 0;
        float ldzzEnvBasTar = 0;
        float ldzzEnvAlmTar = 0;
        String lczzEnvPesCod;
        String lczzEnvCsmCod;
        String lczzEnvComCod;
        String lczzEnvLogCod;
        String lczzEnvBasCod;
        String lczzEnvAlmCod;
        float ldzzEnvPesCan;
        float ldzzEnvCsmCan;
        float ldzzEnvComCan;
        float ldzzEnvLogCan;
        float ldzzEnvBasCan;
        float ldzzEnvAlmCan;
        String lczzDesc;
        int lizzFab;
        int lizzGru;
        String lczzTipoIva;
        String lczzTipArt;
        float ldzzULog;
        float ldzzUCom;
        int liSUl;
        int lizzFam;
        int lizzMar;
        int lizzDiv;
        int lizzSec;
        int lizzSuf;
        int lizzTiv;
        float ldzzMul;
        String lczzArt;
        int liObsPrs;
        String lcObsArt;
        float dPreEPorc = 0;
        String cPreERefe = "";
        int lizzEnvAlmPrs;
        int lizzEnvBasPrs;
        int lizzEnvLogPrs;
        int lizzEnvComPrs;
        int lizzEnvCsmPrs;
        int lizzEnvPesPrs;
        int lizzPrs;
        int liPrE2;
        float dVtaPrEVal;
        float dVtaPrEAdi;
        String lczzRecu;
        int liGTR;
        int liTR;
        int liMed;

        String cComm = "";
        String cCommand;

        float dVtaCan = 0;
        float dVtaPre = 0;
        float dVtaCsm = 0;

        float dUCom = 0;
        float dCom = 0;
        float dULog = 0;
        float dLog = 0;

        float dImpPV = 0;
        float dImpTR = 0;


        try {
            // Totals must start from zero on every call. Without this delete, quantities from an
            // earlier run would be added again to the same keys.
            cCommand = "DELETE FROM TmpCalProm";
            db.execSQL(cCommand);

            String cQuery = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu ";
            cQuery =cQuery +  "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
            // Numeric key parts are written into the SQL text. %f follows the default locale, so a
            // comma decimal separator is turned into a dot, e.g. "12,000000" becomes "12.000000".
            cQuery =cQuery +  " AND PedidosLin.fiEje = "+ String.format(Locale.getDefault(),"%04d",piShEjer) +" AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = "  +String.format(Locale.getDefault(),"%d",piShCentro)+ " AND PedidosLin.fiTer = "+
                                String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor)) +
                                " AND PedidosLin.fdNum = "+ String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".");
            // Only promotion lines with a key, outside televenta and applied to the invoice are
            // read. This first pass takes type 10 only.
            cQuery =cQuery +  " AND PedidosLin.fcPrE = '1' AND ";
            cQuery =cQuery +  "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
            cQuery =cQuery +  "PedidosLin.fiPrETipo = 10 AND PedidosLin.fcPrEApliFra = '1'";
            // Lines come in line and sub-line order, so for each key the line passed last to
            // ReGrabaTmp is its highest line number.
            cQuery =cQuery +  "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";


            // Order code and series are bound as parameters. The numeric parts are already inlined
            // above.
            Cursor rdr = db.rawQuery(cQuery,new String[]{pcShPedido, pcShSerie});
            String cPrECla="";
            String cRecu = "";
            // PREMIO EXTRA 10 ----------------------------------
            if (rdr.moveToFirst()) {
                do {
                    int liLinea = rdr.getInt(0);
                    int liSubLinea = rdr.getInt(1);

                    // Quito las subLineas incoherentes
                    if (liSubLinea == 0) {
                        // cNeg splits each key into separate totals for negative lines. With cVar2
                        // position 6 = "2", every negative quantity counts. With "1", negative
                        // lines flagged "R" stay with the positive ones. cVar2 needs at least 6
                        // characters, or the method ends through the catch below.
                        cNeg = "0";
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("2")) {
                            if (rdr.getFloat(2) < 0) cNeg = "1";
                        }
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("1")) {
                            if (rdr.getFloat(2) < 0 && !rdr.getString(6).trim().equals("R")) cNeg = "1";
                        }

                        // Busco temporal 10
                        oTmpCalProm = gestorTMPROM.lee(pcDos,rdr.getString(4),cNeg);
                        // Rows are keyed by pcDos, promotion key and cNeg. A missing row is
                        // created with zero totals and read back, so the code below always has a
                        // row to add to.
                        if (oTmpCalProm == null) {
                            int liId = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(liId,pcDos,rdr.getString(4),rdr.getInt(5),0,0,0,0,cNeg,cRecu);
                            oTmpCalProm = gestorTMPROM.lee(pcDos,rdr.getString(4),cNeg);
                        }
                        // Each line amount is rounded to piDeciLin decimals before it is added, so
                        // the total is a sum of rounded amounts, e.g. 3 x 1.333 = 3.999 adds 4.00
                        // with 2 decimals.
                        float dTmpCanti = oTmpCalProm.getCantidad() +  rdr.getFloat(2);
                        float dTmpImpo = oTmpCalProm.getImporte() + MdShared.Redondea(rdr.getFloat(2) * rdr.getFloat(3),piDeciLin);
                        // Once any line of a key is flagged "R", the key stays "R". Otherwise the
                        // stored flag is kept.
                        if (rdr.getString(6).trim().equals("R")) {
                            cRecuTmp = "R";
                        } else {
                            cRecuTmp = oTmpCalProm.getcRecu();
                        }
                        gestorTMPROM.ReGrabaTmp(pcDos, rdr.getString(4),rdr.getInt(5),dTmpCanti,dTmpImpo,liLinea,
                                rdr.getFloat(3),cNeg,cRecuTmp);
                    } else {
                        // A non-zero sub-line here is a promotion line written by an earlier run,
                        // because the insert below sets exactly the fields this query filters on.
                        // Deleting it lets the third pass write it again without duplicates.
                        gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,pcShSerie,piShCentro,
                                StringToInteger(pcShEmisor),pdShNumero,liLinea,liSubLinea);
                    }

                } while (rdr.moveToNext());
            }
            // Closed before the variable is reused for the next query.
            rdr.close();



            // -----------------------------------
            cQuery = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu ";
            cQuery =cQuery +  "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
            cQuery =cQuery +  " AND PedidosLin.fiEje = "+ String.format(Locale.getDefault(),"%04d",piShEjer) +
                    " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = "  +String.format(Locale.getDefault(),"%d",piShCentro)+
                    " AND PedidosLin.fiTer = "+ String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor)) +
                    " AND PedidosLin.fdNum = "+ String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".");
            cQuery =cQuery +  " AND PedidosLin.fcPrE = '1' AND ";
            cQuery =cQuery +  "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
            // Types 10 and 12 are excluded. Type 10 was handled above, and type 12 lines are
            // neither totalled nor have their sub-lines deleted here.
            cQuery =cQuery +  "PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND PedidosLin.fcPrEApliFra = '1'";
            cQuery =cQuery +  "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

            rdr = db.rawQuery(cQuery,new String[]{pcShPedido, pcShSerie});

            if (rdr.moveToFirst()) {
                do {
                    int liLinea = rdr.getInt(0);
                    int liSubLinea = rdr.getInt(1);

                    // Quito las subLineas incoherentes
                    if (liSubLinea == 0) {
                        cNeg = "0";
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("2")) {
                            if (rdr.getFloat(2) < 0) cNeg = "1";
                        }
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("1")) {
                            if (rdr.getFloat(2) < 0 && !rdr.getString(9).trim().equals("R")) cNeg = "1";
                        }

                        // Busco temporal
                        oTmpCalProm = gestorTMPROM.lee(pcDos,rdr.getString(4),cNeg);
                        if (oTmpCalProm == null) {
                            int liId = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(liId,pcDos,rdr.getString(4),rdr.getInt(5),0,0,0,0,cNeg,cRecu);
                            oTmpCalProm = gestorTMPROM.lee(pcDos,rdr.getString(4),cNeg);
                        }
                        float dTmpCanti = oTmpCalProm.getCantidad() +  rdr.getFloat(2);
                        float dTmpImpo = oTmpCalProm.getImporte() + MdShared.Redondea(rdr.getFloat(2) * rdr.getFloat(3),piDeciLin);
                        if (rdr.getString(9).trim().equals("R")) {
                            cRecuTmp = "R";
                        } else {
                            cRecuTmp = oTmpCalProm.getcRecu();
                        }
                        gestorTMPROM.ReGrabaTmp(pcDos, rdr.getString(4), rdr.getInt(5), dTmpCanti, dTmpImpo,
                                liLinea, rdr.getFloat(3), cNeg, cRecuTmp);
                    } else {
                        if (rdr.getInt(5) == 3 || rdr.getInt(5) == 7 || rdr.getInt(5) == 12) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }
                        gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,pcShSerie,piShCentro,
                                StringToInteger(pcShEmisor),pdShNumero,liLinea,liSubLinea);

                    }

                } while (rdr.moveToNext());
            }
            rdr.close();


            // CALCULO DE CANTIDADES A REGALAR.....
            // Y se crean las lineas solo promociones  CON CLAVE EN EXIST. DE EXTERNAS
            cQuery = "SELECT * FROM TmpCalProm";
            rdr = db.rawQuery(cQuery,null);

            if (rdr.moveToFirst()) {
                do {
                    float ldCalCanPrE = 0;
                    dVtaCsm = 0; dCom = 0; dLog = 0;
                    // The key is a fixed-position string read up to offset 95. A shorter key
                    // throws, and the catch ends the method, so the keys after it are not
                    // processed.
                    lcCla = rdr.getString(2);

                    String lcxArt;

                    // The article part is 15 characters. A blank part becomes 15 spaces, and a
                    // part starting with a space is kept untrimmed so its alignment matches the
                    // stored value. Any other part is trimmed.
                    if(rdr.getString(2).substring(0,15).trim().equals("")) {
                        lcxArt = "               ";
                    } else {
                        if (rdr.getString(2).substring(0,1).equals(" ")) {
                            lcxArt = rdr.getString(2).substring(0,15);
                        } else {
                            lcxArt = rdr.getString(2).substring(0,15).trim();
                        }
                    }

                    String lcxCli;
                    // The client part, at offsets 41 to 51, follows the same rule with 10
                    // characters.
                    if(rdr.getString(2).substring(41,51).trim().equals("")) {
                        lcxCli = "          ";
                    } else {
                        if (rdr.getString(2).substring(41,51).substring(0,1).equals(" ")) {
                            lcxCli = rdr.getString(2).substring(41,51);
                        } else {
                            lcxCli = rdr.getString(2).substring(41,51).trim();
                        }
                    }

                    // This part is left-padded to 3 characters before the lookup.
                    String lcxTIG = MdShared.LPAD(rdr.getString(2).substring(76,79),3);
                    int liTip = 0;
                    float ldVal   = 0;
                    float ldAdi   = 0;
                    lcObsArt = "";
                    liObsPrs = 0;
                    String lcxCRef=rdr.getString(2).substring(85,90);
                    String lcxCPet=rdr.getString(2).substring(90,95);

                    // Every numeric part of the key is parsed from its fixed slice, e.g. offsets
                    // 15 to 19 and 19 to 22, and passed in key order.
                    oPromExt = gestorPROMEXT.LeePromExt(lcxArt,StringToInteger(rdr.getString(2).substring(15,19)),
                            StringToInteger(rdr.getString(2).substring(19,22)),StringToInteger(rdr.getString(2).substring(22,26)),
                            StringToInteger(rdr.getString(2).substring(26,29)),StringToInteger(rdr.getString(2).substring(29,32)),
                            StringToInteger(rdr.getString(2).substring(32,35)),StringToInteger(rdr.getString(2).substring(35,38)),
                            StringToInteger(rdr.getString(2).substring(38,41)),lcxCli,StringToInteger(rdr.getString(2).substring(51,55)),
                            StringToInteger(rdr.getString(2).substring(55,58)),StringToInteger(rdr.getString(2).substring(58,61)),
                            StringToInteger(rdr.getString(2).substring(61,64)),StringToInteger(rdr.getString(2).substring(64,67)),
                            StringToInteger(rdr.getString(2).substring(67,70)),StringToInteger(rdr.getString(2).substring(70,73)),
                            StringToInteger(rdr.getString(2).substring(73,76)),lcxTIG ,StringToInteger(rdr.getString(2).substring(79,82)),
                            StringToInteger(rdr.getString(2).substring(82,85)),lcxCRef,lcxCPet,0);

                    // Types 2 and 3 take two quantities, and type 3 also takes the gift article
                    // and presentation. Type 4 takes a percentage rounded to DeciDto, type 9 takes
                    // the table into ldAdi, and type 8 takes a value. Any other type leaves ldVal
                    // and ldAdi at 0.
                    if (oPromExt != null) {
                        liTip = oPromExt.getTipo();
                        switch (liTip) {
                            case 2:
                                ldVal   =oPromExt.getCan1(); // Cantidad:
                                ldAdi   =oPromExt.getCan2();
                                break;
                            case 3:
                                ldVal   =oPromExt.getCan1(); // Cantidad:
                                ldAdi   =oPromExt.getCan2();
                                lcObsArt=oPromExt.getObs();
                                liObsPrs=oPromExt.getObsPres();
                                break;
                            case 4:
                                ldVal   =oPromExt.getVal();
                                ldVal   =MdShared.Redondea(ldVal ,oGeneral.getDeciDto());
                                break;
                            case 9: // Promociones con tabla externa adicional----------
                                ldAdi=oPromExt.getVal();
                                break;
                            case 8:
                                ldVal   =oPromExt.getVal(); // Cantidad:
                                break;
                        }
                    }

                    // Con esto pretendo descartar los registros BASURA
                    if (oPromExt != null) {
                        // The totals of this key as written by the first two passes.
                        String cTmpClave = rdr.getString(2);
                        int iTmpTipo = rdr.getInt(3);
                        float dTmpCanti = rdr.getFloat(4);
                        // Rounded again so that the percentage cases below work on an amount with
                        // piDeciLin decimals.
                        float dTmpImpo = MdShared.Redondea(rdr.getFloat(5),piDeciLin);
                        int iTmpUltiL = rdr.getInt(6);

                        // A table promotion on a key totalled from type 10 lines is handled as 10.
                        // The calculation is the same, but the new sub-line records 10 as
                        // fiPrETipo.
                        if (liTip == 9 && iTmpTipo == 10) { // Son promociones tipo 10
                            liTip = 10;
                        }

                        switch (liTip) {
                            case 2: // Buffet libre
                                if (ldVal != 0)  {
                                    // The cast truncates toward zero, e.g. ldVal 5, ldAdi 3 and 12
                                    // units give 2 blocks, so (5 - 3) x 2 = 4 units. -12 units
                                    // give -4.
                                    int liCan= (int) (dTmpCanti / ldVal);
                                    ldCalCanPrE=MdShared.Redondea(((ldVal - ldAdi) * liCan), oGeneral.getDeciCan());
                                }
                                break;
                            case 3: // Por cada X artículos de la clase Z llevaas X0 ud ?  (SOLO OBSERVACIONES:
                                // Only computed when the promotion names a gift article, e.g. 10
                                // units, ldVal 4 and ldAdi 1 give 2 x 1 = 2 units.
                                if (!lcObsArt.trim().equals("")) {
                                    ldCalCanPrE=MdShared.Redondea(((int) (dTmpCanti / ldVal)) * ldAdi,oGeneral.getDeciCan());
                                }
                                break;
                            case 4:  // Descuento A %
                                // e.g. an amount of 250.00 at 4 gives 10.00.
                                ldCalCanPrE=MdShared.Redondea((dTmpImpo * ldVal / 100),oGeneral.getDeciPre());
                                break;
                            case 8:  // Importe neto de X unidades
                                // e.g. 6 units x 0.50 gives 3.00.
                                ldCalCanPrE=MdShared.Redondea((dTmpCanti*ldVal),oGeneral.getDeciPre());
                                break;
                            case 9:
                            case 10: // Por compra de X se descuenta Y tabla....
                                float ldCan = dTmpCanti;
                                // Reset so that a table result from the previous key cannot be
                                // applied to this one.
                                piApl10 = 0;
                                pdPre10 = 0;
                                pLeeCanPreOfe10(ldAdi,ldCan);
                                if (pdPre10 != 0) {
                                    // e.g. mode 1: 5 % of 200.00 gives 10.00. Mode 2: 0.30 x 20
                                    // units gives 6.00. Mode 3: an amount of 40.00 for 20 units at
                                    // a target of 1.80 gives 40.00 - 36.00 = 4.00.
                                    if (piApl10 == 1) { // Descuento %
                                        ldCalCanPrE=MdShared.Redondea((pdPre10 * dTmpImpo / 100),oGeneral.getDeciPre());
                                    }
                                    if (piApl10 == 2) { // Precio NETO de X unidades
                                        ldCalCanPrE=MdShared.Redondea((pdPre10 * dTmpCanti),oGeneral.getDeciPre());
                                    }
                                    if (piApl10 == 3) { // Precio OBJETIVO de X unidades
                                        ldCalCanPrE=MdShared.Redondea((dTmpImpo - (pdPre10 * dTmpCanti)),oGeneral.getDeciPre());
                                    }
                                }
                                break;
                            case 7:  // P + 0   POR cada X de la clase Z regalo tambien de todos ellos (OJO A LA PRESENTACION....)

                                // Reset so that a previous key's values cannot be used. The lookup
                                // uses the full key.
                                pdCan07 = 0;
                                pdAdi07 = 0;
                                ldCan = dTmpCanti;
                                pLeeCanProOfe07("P",lcCla, ldCan);
                                if (pdCan07 != 0 && pdAdi07 != 0) {
                                    ldCalCanPrE=MdShared.Redondea((TruncaENT(dTmpCanti / pdCan07) * pdAdi07),oGeneral.getDeciCan());
                                }
                                break;
                        }
                        // Nothing to give, or no usable parent line. A last line of 0 or 999999 is
                        // never used as a parent.
                        if (ldCalCanPrE == 0 || iTmpUltiL == 0 || iTmpUltiL == 999999) {
                            continue;
                        }

                        // Busco el ultimo articulo para coger los % de IGIC
                        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, 0);
                        // The parent line is gone, so no sub-line can be attached to this key.
                        if (oPedidosLin == null ) {
                            continue;
                        }
                        // The parent line's data are the defaults for the new sub-line. For types
                        // 3 and 7 they are replaced below when the gift article can be read.
                        lczzArt = oPedidosLin.getArticulo();
                        lizzPrs= oPedidosLin.getPress();
                        lczzDesc=oPedidosLin.getDesc();
                        lczzTipArt = oPedidosLin.getTipArt();
                        lczzRecu= oPedidosLin.getRecu();
                        // The "R" flag gathered in TmpCalProm overrides the parent line's own
                        // flag.
                        if (rdr.getString(9).trim().equals("R")) {
                            lczzRecu = "R";
                        }

                        lizzTiv=oPedidosLin.getTIVA();
                        lczzTipoIva=oPedidosLin.getcTipoIVa();
                        lizzSec=oPedidosLin.getSecc();
                        lizzDiv=oPedidosLin.getDiv();
                        lizzFam=oPedidosLin.getFam();
                        lizzSuf=oPedidosLin.getSf();
                        lizzGru=oPedidosLin.getGru();
                        lizzFab=oPedidosLin.getFab();
                        lizzMar=oPedidosLin.getMar();
                        ldzzMul=oPedidosLin.getMulti();
                        ldzzUCom= oPedidosLin.getUCom();
                        ldzzULog= oPedidosLin.getULog() ;
                        lczzEnvAlmCod= oPedidosLin.getEnvAlmCod();
                        lizzEnvAlmPrs= oPedidosLin.getEnvAlmPrs() ;
                        ldzzEnvAlmCan= oPedidosLin.getEnvAlmCan();
                        lczzEnvBasCod= oPedidosLin.getEnvBasCod();
                        lizzEnvBasPrs= oPedidosLin.getEnvBasPrs() ;
                        ldzzEnvBasCan= oPedidosLin.getEnvBasCan();
                        lczzEnvLogCod= oPedidosLin.getEnvLogCod();
                        lizzEnvLogPrs= oPedidosLin.getEnvLogPrs() ;
                        ldzzEnvLogCan= oPedidosLin.getEnvLogCan();
                        lczzEnvComCod= oPedidosLin.getEnvComCod();
                        lizzEnvComPrs= oPedidosLin.getEnvComPrs() ;
                        ldzzEnvComCan= oPedidosLin.getEnvComCan();
                        lczzEnvCsmCod= oPedidosLin.getEnvCsmCod();
                        lizzEnvCsmPrs= oPedidosLin.getEnvCsmPrs() ;
                        ldzzEnvCsmCan= oPedidosLin.getEnvCsmCan();
                        lczzEnvPesCod= oPedidosLin.getEnvPesCod();
                        lizzEnvPesPrs= oPedidosLin.getEnvPesPrs() ;
                        ldzzEnvPesCan= oPedidosLin.getEnvPesCan();

                        // Vamos con los campos restantes
                        oArticulo = gestorART.leeArt(lczzArt,String.format(Locale.getDefault(),"%03d",lizzPrs),true);
                        // If the article is not found, these three keep the values they already
                        // had.
                        if (oArticulo != null) {
                            ldzzSumTam=oArticulo.getSumTam();
                            ldzzUndCsm=oArticulo.getUndCsm();
                            lczzTrz=oArticulo.getTrz();
                        }

                        // The new sub-line takes the current count plus one, e.g. 2 existing
                        // sub-lines give 3. YaExisteLi below skips the insert if that number is
                        // taken.
                        liSUl = gestorPEDLIN.NumSubLineas(iTmpUltiL,pcShPedido,piShEjer, pcShSerie, piShCentro,StringToInteger(pcShEmisor),pdShNumero);
                        liSUl++;

                        // Types 4, 8, 9 and 10 become a single-unit line worth -ldCalCanPrE, and
                        // the price is kept non-negative. A discount of 10.00 gives -1 x 10.00,
                        // and -10.00 gives 1 x 10.00.
                        switch (liTip) {
                            case 8: // Importe neto de X unidades
                                if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                    lczzDesc = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
                                } else {
                                    lczzDesc = oPromExt.getDesc();
                                };
                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = 0 - ldCalCanPrE;
                                }
                                break;
                            case 4: // Descuento A %
                                if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                    lczzDesc = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
                                } else {
                                    lczzDesc = oPromExt.getDesc();
                                };
                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = 0 - ldCalCanPrE;
                                }
                                break;
                            case 10:
                            case 9: // descuento contra tabla €
                                // piApl10 still holds the result of this key's table lookup. If it
                                // is none of 1 to 3, the parent line's description is kept.
                                if (piApl10 == 1) { // Descuento A %
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        lczzDesc = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                                    } else {
                                        lczzDesc = oPromExt.getDesc();
                                    };
                                }
                                if (piApl10 == 2) { // PREC. NETO
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        lczzDesc = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                    } else {
                                        lczzDesc = oPromExt.getDesc();
                                    };
                                }
                                if (piApl10 == 3) {  // PRECIO OBJETIVO

                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        lczzDesc = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                                    } else {
                                        lczzDesc = oPromExt.getDesc();
                                    };
                                }
                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = 0 - ldCalCanPrE;
                                }
                                break;
                            case 2:  //BUFFET LIBRE (A X de la la clase Z  renuncio a todo......)
                                if (oPromExt.getDesc() == null  || oPromExt.getDesc().trim().equals("")) {
                                    lczzDesc = "(-PR.EXT.: AxB " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() +" % )";
                                } else {
                                    lczzDesc = oPromExt.getDesc();
                                }

                                // Type 2 takes back units of the parent article at its net price,
                                // e.g. 2.00 with a 10 % discount gives 1.80. A discount of type
                                // "I" is subtracted as an amount. A negative net price becomes 0.
                                dVtaCan=0-ldCalCanPrE;
                                dVtaPre=oPedidosLin.getPrecio();
                                if (oPedidosLin.getDto() != 0) {
                                    if (oPedidosLin.getTDto().trim().equals("I")) {
                                        dVtaPre=MdShared.Redondea(dVtaPre-oPedidosLin.getDto(),oGeneral.getDeciPre());
                                    } else {
                                        dVtaPre=MdShared.Redondea(dVtaPre - (oPedidosLin.getDto() * dVtaPre / 100),oGeneral.getDeciPre());
                                    }
                                }
                                if (dVtaPre < 0) dVtaPre=0;
                                lczzTrz="0";
                                break;
                            case 7: // POR UNIDAD (P -> P+1) OJO A LA PRESENTACION: Por compra de X (de clase, articulo...)  se descuenta Y tabla....

                                // Type 7 gives the same article and presentation as the parent
                                // line. Type 3 keeps the gift article from the promotion.
                                liObsPrs=lizzPrs;
                                lcObsArt=lczzArt;
                                break;
                            case 3: // POR UNIDAD Y OBSEQUIOS (P -> P+1)
                                break;
                        }


                        // Gift lines of types 3 and 7 may switch to another article, found through
                        // TmpNewArt or the promotion.
                        if (liTip == 3 || liTip == 7)  {
                            // Si no se puede leer el articulo alternativo se sigue con el de la promocion
                            try {
                                oTmpNewArt = gestorTmpNew.lee(liTip,"P", lcCla);
                                if (oTmpNewArt != null)  {
                                    lcObsArt = oTmpNewArt.getcArt();
                                    liObsPrs= oTmpNewArt.getiPres();
                                }
                            } catch (Exception ignored) {
                            }

                            // Only when the gift article is found are its data, description,
                            // packaging and quantities used. Otherwise no sub-line is inserted.
                            oArticulo = gestorART.leeArt(lcObsArt,String.format(Locale.getDefault(),"%03d",liObsPrs),true);
                            if (oArticulo != null) {
                                lczzArt = lcObsArt;
                                lizzPrs = liObsPrs;
                                lczzDesc=oArticulo.getDes();
                                lczzTipArt = oArticulo.getTipArt();
                                lizzTiv=oArticulo.getTiva();
                                lczzTipoIva=oArticulo.getcTipoIva();
                                lizzSec=oArticulo.getSecc();
                                lizzDiv=oArticulo.getDiv();
                                lizzFam=oArticulo.getfam();
                                lizzSuf=oArticulo.getSubf();
                                lizzGru=oArticulo.getGru();
                                lizzFab=oArticulo.getFab();
                                lizzMar=oArticulo.getMar();
                                ldzzMul=oArticulo.getMult();
                                ldzzSumTam=oArticulo.getSumTam();
                                ldzzUndCsm=oArticulo.getUndCsm();
                                lczzTrz=oArticulo.getTrz();



                                // Cargo los envases si los hay....
                                lczzEnvAlmCod=oArticulo.getEAlm();
                                lizzEnvAlmPrs=oArticulo.getPreEAlm();
                                ldzzEnvAlmCan=oArticulo.getCanEAlm();
                                lczzEnvBasCod=oArticulo.getEBas();
                                lizzEnvBasPrs=oArticulo.getPreEBas();
                                ldzzEnvBasCan=oArticulo.getCanEBas();
                                lczzEnvLogCod=oArticulo.getELog();
                                lizzEnvLogPrs=oArticulo.getPreELog();
                                ldzzEnvLogCan=oArticulo.getCanELog();
                                lczzEnvComCod=oArticulo.getECom();
                                lizzEnvComPrs=oArticulo.getPreECom();
                                ldzzEnvComCan=oArticulo.getCanECom();
                                lczzEnvCsmCod=oArticulo.getECsm();
                                lizzEnvCsmPrs=oArticulo.getPreECsm();
                                ldzzEnvCsmCan=oArticulo.getCanECSm();
                                lczzEnvPesCod=oArticulo.getEPes();
                                lizzEnvPesPrs=oArticulo.getPreEPes();
                                ldzzEnvPesCan=oArticulo.getCanEPes();



                                // Preparo el texto y calculo la caja a partir de las unidades.
                                if (liTip == 3 )  {
                                    // The prefix tells gifts (3) from unit promotions (7).
                                    lczzDesc = ("(P-OBSQ)" + lczzDesc.trim());
                                } else {
                                    lczzDesc = ("(P-PROM)" + lczzDesc.trim());
                                }
                                // The description is always exactly 50 characters: a shorter text
                                // is padded and a longer one is cut, e.g. 58 characters become 50.
                                if (lczzDesc.length() <= 50) lczzDesc = MdShared.RPAD(lczzDesc.trim(),50);
                                lczzDesc = lczzDesc.substring(0,50);

                                // dVtaCan is in sales units. Weighed articles ("2") keep it as
                                // consumption, and the others divide by the multiplier, e.g. 24 /
                                // 6 = 4.
                                dVtaCan = ldCalCanPrE;
                                dVtaCsm =dVtaCan;
                                if (lczzTipArt.trim().equals("2")) { // Pesado
                                    dVtaCsm=dVtaCan;
                                } else {
                                    if (ldzzMul != 1) {
                                        dVtaCsm = MdShared.Redondea(dVtaCan/ldzzMul ,oGeneral.getDeciCan());
                                    }
                                }
                                // Gift lines are priced at 0.
                                dVtaPre = 0;


                                // The box breakdown is filled only for exact multiples, e.g. 24
                                // with UCom 12 gives dCom 2, and with ULog 4, 12 / 4 gives dLog 3.
                                // 25 with UCom 12 is not exact, so nothing is set.
                                if (ldzzUCom > 1) {
                                    if (dVtaCsm/ldzzUCom == MdShared.Redondea(dVtaCsm/ldzzUCom ,0)) {
                                        dUCom= ldzzUCom;
                                        dCom = dVtaCsm  / ldzzUCom ;
                                        if ( ldzzULog > 1) {
                                            if (dUCom/ldzzULog == MdShared.Redondea(dUCom/ldzzULog ,0)) {
                                                dULog= ldzzULog;
                                                dLog = dUCom / ldzzULog;
                                            }
                                        }
                                    }
                                } else {
                                    // With no UCom above 1, e.g. 20 with ULog 4 gives dCom 20 and
                                    // dLog 5.
                                    if ( ldzzULog > 1) {
                                        if (dVtaCsm/ldzzULog == MdShared.Redondea(dVtaCsm/ldzzULog ,0)) {
                                            dUCom= ldzzUCom;
                                            dULog= ldzzULog;
                                            dCom = dVtaCsm;
                                            dLog = dVtaCsm / ldzzULog;
                                        }
                                    }
                                }

                            }
                        }

                        if (liTip == 3 || liTip == 7)  { // Solo para obsequios y promociones por unidad...


                            // Fuera de los pedidos leo las taras de los envases del articulo
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                if (!oGeneral.getEnvases().trim().equals("0")) {

                                    if (!lczzEnvAlmCod.trim().equals("")) {
                                        if (!lczzEnvAlmCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
                                                ldzzEnvAlmTar = oArtEnv.getTara();
                                                lczzEnvAlmTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvBasCod.trim().equals("")) {
                                        if (!lczzEnvBasCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
                                                ldzzEnvBasTar = oArtEnv.getTara();
                                                lczzEnvBasTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvLogCod.trim().equals("")) {
                                        if (!lczzEnvLogCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
                                                ldzzEnvLogTar = oArtEnv.getTara();
                                                lczzEnvLogTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvComCod.trim().equals("")) {
                                        if (!lczzEnvComCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
                                                ldzzEnvComTar = oArtEnv.getTara();
                                                lczzEnvComTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvCsmCod.trim().equals("")) {
                                        if (!lczzEnvCsmCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
                                                ldzzEnvCsmTar = oArtEnv.getTara();
                                                lczzEnvCsmTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvPesCod.trim().equals("")) {
                                        if (!lczzEnvPesCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
                                                ldzzEnvPesTar = oArtEnv.getTara();
                                                lczzEnvPesTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A zero or negative packaging quantity is stored as 1, e.g. 0 or -2 both
                        // become 1.
                        if (ldzzEnvAlmCan <= 0) {
                            ldzzEnvAlmCan = 1;
                        }
                        if (ldzzEnvBasCan <= 0) {
                            ldzzEnvBasCan = 1;
                        }
                        if (ldzzEnvLogCan <= 0) {
                            ldzzEnvLogCan = 1;
                        }
                        if (ldzzEnvComCan <= 0) {
                            ldzzEnvComCan = 1;
                        }
                        if (ldzzEnvCsmCan <= 0) {
                            ldzzEnvCsmCan = 1;
                        }
                        if (ldzzEnvPesCan <= 0) {
                            ldzzEnvPesCan = 1;
                        }

                        cPrECla=cTmpClave;

                        liPrE2=liTip;
                        dVtaPrEVal=ldVal;
                        dVtaPrEAdi=ldAdi;


                        // Inserts only if the article was found and this parent line and sub-line
                        // number pair is free, so a number already in use is never written twice.
                        if (oArticulo != null && !gestorPEDLIN.YaExisteLi(pcShPedido,piShEjer, pcShSerie, piShCentro,StringToInteger(pcShEmisor),pdShNumero, iTmpUltiL, liSUl)) {

                            // "1" when the article has presentations.
                            cPress = "0";
                            if (MdShared.isNumerico(oArticulo.getMed(),0)) {
                                StringToInteger(oArticulo.getMed());
                            }

                            if (TienePrese(lczzArt)) cPress = "1";

                            dImpPV = 0;

                            // CAM position 10 other than "0" stores the article's PV amount.
                            // Otherwise the amount is 0. CAM needs at least 10 characters.
                            if (!oAgente.getCAM().substring(9,10).trim().equals("0"))  {
                                dImpPV = oArticulo.getPV();
                            }

                            liGTR = 0;
                            liTR = 0;
                            dImpTR = 0;

                            // Bajamos el importe y el grupo de los TRs del articulo
                            if (oAgente.getCAM().substring(8,9).trim().equals("0"))  { // Le da igual la Ficha Comercial...
                                // With CAM position 9 = "0", the article's residue group always
                                // applies. Otherwise it applies only when both header TR fields
                                // differ from "0".
                                liGTR = oArticulo.getTR();
                                oResiduos = gestorTR.leeGrupoTR(liGTR);
                                if (oResiduos != null) {
                                    liTR =StringToInteger(oResiduos.getTipo());
                                    dImpTR = oResiduos.getImporte();
                                }
                            } else {
                                if (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))  {
                                    liGTR = oArticulo.getTR();
                                    oResiduos = gestorTR.leeGrupoTR(liGTR);
                                    if (oResiduos != null) {
                                        liTR =StringToInteger(oResiduos.getTipo());
                                        dImpTR = oResiduos.getImporte();
                                    }
                                }
                            }

                            if (MdShared.isNumerico(oArticulo.getMed().trim(),0)) {
                                liMed=  Integer.parseInt(oArticulo.getMed().trim());
                            } else {
                                // A measure that is not numeric falls back to 6.
                                liMed=  6;
                            }

                            // Zeroed so that fxTamC starts from clean values for this key before
                            // they are written below.
                            pdTamC = 0;
                            pdTamU = 0;
                            fxTamC(lczzTipArt, ldzzSumTam, ldzzMul, ldzzUndCsm);


                            // Always empty here and stored as fcClaveAP.
                            String cClaveAG="";
                            String cClasesART = "";
                            cClasesART=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));

                            int liId = gestorPEDLIN.siguienteID();
                            ArrayList<Object> lArgs = new ArrayList<Object>();
                            // The column list and VALUES must stay aligned one to one. Text goes
                            // through "?" placeholders bound from lArgs in the same order, and
                            // numbers are inlined. A new column needs a value at the same position
                            // and, if it is a "?", an lArgs entry in the same order.
                            cComm = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , "
                                    +"fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , "
                                    + "fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , "
                                    + "fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan , "
                                    + "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,"
                                    + "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,"
                                    + "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,"
                                    + "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,"
                                    + "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,"
                                    + "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,"
                                    + "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , "
                                    + "fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,"
                                    + "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , "
                                    + "fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , "
                                    + "fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , "
                                    + "fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , "
                                    + "fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv, "
                                    + "fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1 , fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision) VALUES (";
                            cComm = cComm + String.format(Locale.getDefault(),"%d",liId)  + ",?,";
                            lArgs.add(pcShPedido);
                            cComm = cComm + String.format(Locale.getDefault(),"%04d",piShEjer) + ",?," ;
                            lArgs.add(pcShSerie);
                            cComm = cComm + String.format(Locale.getDefault(),"%d",piShCentro) + ",";
                            cComm = cComm + "?,";
                            lArgs.add(pcShEmisor);
                            // Same dot-decimal number as in the queries, so the new row matches
                            // their fdNum filter.
                            cComm = cComm + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") + "," ;
                            // A leading-zero literal such as 007 is read by SQLite as the number
                            // 7.
                            cComm = cComm + String.format(Locale.getDefault(),"%03d",iTmpUltiL)+"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",liSUl)+",?," ;
                            lArgs.add(lczzArt);
                            cComm = cComm + String.format(Locale.getDefault(),"%03d",lizzPrs)+",?,?,?," ;
                            lArgs.add(cPress);
                            lArgs.add(oArticulo.getDOS());
                            lArgs.add(lczzDesc);
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzTiv) +",?," ;
                            lArgs.add(lczzTipArt);
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzSec) +"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzDiv) +"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzFam) +"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzSuf) +"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzGru) +"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzFab) +",";
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzMar) +",?,";
                            lArgs.add(oArticulo.getGEsUnd());
                            cComm = cComm + String.format(Locale.getDefault(),"%d",liMed) +",";
                            cComm = cComm + MdShared.FloatToString(ldzzMul,2)+","  ;
                            cComm = cComm + MdShared.FloatToString(dUCom,0)+",";
                            cComm = cComm + MdShared.FloatToString(dULog,0)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getLogBase(),0)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getAlmBase(),0)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getUndAlm(),2) +",";
                            // fiUnd is 0, and the next two values are fdCANAlm and fdCANBas.
                            cComm = cComm + String.format(Locale.getDefault(),"%d",0) +",";

                            cComm = cComm + MdShared.FloatToString(0,2) +",";
                            cComm = cComm + MdShared.FloatToString(0,2)  + ",";
                            cComm = cComm + MdShared.FloatToString(dLog,2) +",";
                            cComm = cComm + MdShared.FloatToString(dCom,2) +",";
                            cComm = cComm + MdShared.FloatToString(dVtaCsm,2) +",";
                            cComm = cComm + MdShared.FloatToString(dVtaCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvAlmPrs) + "," ;
                            lArgs.add(lczzEnvAlmCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvAlmTar,2) +",?,";
                            lArgs.add(lczzEnvAlmTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvAlmCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvBasPrs) +"," ;
                            lArgs.add(lczzEnvBasCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvBasTar,2) +",?,";
                            lArgs.add(lczzEnvBasTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvBasCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvLogPrs) +"," ;
                            lArgs.add(lczzEnvLogCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvLogTar,2) +",?,";
                            lArgs.add(lczzEnvLogTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvLogCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvComPrs) +"," ;
                            lArgs.add(lczzEnvComCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvComTar,2) +",?,";
                            lArgs.add(lczzEnvComTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvComCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvCsmPrs) +"," ;
                            lArgs.add(lczzEnvCsmCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvCsmTar,2) +",?,";
                            lArgs.add(lczzEnvCsmTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvCsmCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvPesPrs) +"," ;
                            lArgs.add(lczzEnvPesCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvPesTar,2) +",?,";
                            lArgs.add(lczzEnvPesTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvPesCan,piDeciCan) +",";

                            cComm = cComm + MdShared.FloatToString(0,piDeciCan) +","; // fdTara
                            cComm = cComm + MdShared.FloatToString(dVtaPre,piDeciPre)+",'"; // fdPrecio
                            // Discount type "%" with a 0 discount.
                            cComm = cComm + "%" +"'," ; //  fcTDto ,
                            cComm = cComm + MdShared.FloatToString(0,piDeciDto)+",?,";
                            lArgs.add(oArticulo.getDtopp());
                            cComm = cComm + MdShared.FloatToString(dImpPV,6)+",";
                            cComm = cComm + String.format(Locale.getDefault(),"%d",liGTR)+","; //fiGTR
                            cComm = cComm + String.format(Locale.getDefault(),"%d",liTR)+","; // fiTR
                            cComm = cComm + MdShared.FloatToString(dImpTR,6)+",";
                            cComm = cComm + "'0','0','0',"; // fcEsEnv-fcDep-fcFia
                            cComm = cComm + MdShared.FloatToString(0,2)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getAlmPes(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getLogPes(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getComPes(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getSumPes(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getAlmVol(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getLogVol(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getComVol(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getSumVol(),3)+",";
                            cComm = cComm + String.format(Locale.getDefault(),"%d",0)+",";
                            // Literal defaults for fcRet through fcOfeLabel, 21 values, so the
                            // line carries no coupon or offer.
                            cComm = cComm + "'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '',";
                            // fcPrE, fcPrECla and fiPrETipo match the pass filters, so the next
                            // run finds this row as a sub-line and deletes it before writing it
                            // again.
                            cComm = cComm + "'1',?,"+ String.format(Locale.getDefault(),"%d",liPrE2) +"," ;
                            lArgs.add(cPrECla);
                            cComm = cComm + MdShared.FloatToString(dVtaPrEVal,piDeciPre) +",";
                            cComm = cComm + MdShared.FloatToString(dVtaPrEAdi,piDeciPre);
                            // fcTrz, fcRecu and an empty fcForNum.
                            cComm = cComm + ",?,?,'',";
                            lArgs.add(lczzTrz);
                            lArgs.add(lczzRecu);
                            // fdPrTarifa, then an empty fcInci and fcUltVta.
                            cComm = cComm +MdShared.FloatToString(BuscaTarifa(),piDeciPre)+",'";
                            cComm = cComm +"','',";
                            cComm = cComm +MdShared.FloatToString(oArticulo.getPesAprox(),4)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getTol(),4) +","
                                    +MdShared.FloatToString(pdTamU,6) +","
                                    +MdShared.FloatToString(pdTamC,6) +","
                                    +MdShared.FloatToString(BuscaTarifa(),piDeciPre);


                            cComm = cComm +",";
                            // fcTeleventa "0" is also required by the pass filters. fcDesc1 is a
                            // single space.
                            cComm = cComm +"'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'";
                            cComm = cComm +" ";
                            // fcPrEApliFra "1" completes the filter match.
                            cComm = cComm + "','1',?, ?, ?, ";
                            lArgs.add(lczzTipoIva);
                            lArgs.add(cClasesART);
                            lArgs.add(cClaveAG);
                            // fdPrEExterna is 0 with an empty fcPrERefeEsta. Then come fiReserva 0
                            // and fcProvision "0".
                            cComm = cComm + MdShared.FloatToString(dPreEPorc,5) +", ?,0,'0')";
                            lArgs.add(cPreERefe);

                            cCommand=cComm;
                            db.execSQL(cCommand, lArgs.toArray());
                        }


                    }

                } while (rdr.moveToNext());
            }
            rdr.close();


        } catch (Exception e) {
            // Any failure, including a short key or configuration string, ends the whole run with
            // a message. Sub-lines already deleted or inserted stay as they are.
            AvisoSale("ERROR (fxCPrE)", e.getMessage(),"");
        }
    }

	// ............................................................................

	// FUNCION TRUNCAR ENTERO
	public float TruncaENT(float decimal) {
		float dRes;
		int x;
		// The int cast drops the fraction toward zero, so 2.7 gives 2.0 and -2.7 gives -2.0.
		// Values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
		x = (int) decimal;
		dRes=(float)x;
		return dRes;
	}
	
	// PROMOCIONALES TIPO 12 ..............................................................................................................

	/**
	 * Busca el mayor tramo de la promocion tipo 12 que alcanza el total del pedido,
	 * graba en {@code GestorTmpSel} los articulos de ese tramo y crea sus lineas PREX.
	 */
	private void fxPxE() {
		// Comprobar gestiones promocionales.............................................	
		int iTramo = 0;
		int iNumArtObs = 0;
		// RECALCULO PARCIAL DE BASES
		BaseTOTAL();
		BaseTOTALT();
		//..................................................................................
		//Limpiar variables
		this.pdPieLogi = 0;
	    this.piPieLogTiva = 0;
	    this.pdPieGesFac  = 0;
	    this.piPieGesTiva = 0;
		pdTOTALBases = 0;
		float dTOTAL = pdTOTALREGA;
		//..................................................................................
		// Condiciones para aplicar la promocion tipo 12
		if (oGeneral.getPlus().substring(7,8).trim().equals("1") && this.pcProvNota.trim().equals("") && dTOTAL>0 && oCliente.getCliSW().substring(21,22).trim().equals("1"))	
		{
			this.piPolTip = 0;
			this.pcPolCla = "";
			int liO = 0;
			gestorTmpSel.Acerado();
			//Datos del tramo
			LeeCondicionesPREX();
			if (!pcPolCla.trim().equals("") && this.piPolTip==12) 
			{		
				// Scanear condiciones de VENTA
				try {
				
				// substring(0,85) throws when pcPolCla is shorter than 85 characters. The empty
				// catch then ends the promotion with nothing applied. Doubling quotes keeps the
				// key a valid SQL literal.
				String cQuery = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '"+pcPolCla.substring(0,85).replace("'", "''")+"'";
				Cursor rdr2 = db.rawQuery(cQuery,null);
				
				if (rdr2.moveToFirst()) 
				{ 
					
					// Every matching row is scanned. A later row whose tier-1 threshold is reached
					// overwrites iTramo and iNumArtObs, and its articles are added after the
					// earlier ones.
					do {
						// Buscamos mayor tramo
						if (rdr2.getFloat(2)!=0 && dTOTAL>=rdr2.getFloat(2))
						{
							if (rdr2.getFloat(3)!=0 && dTOTAL>=rdr2.getFloat(3))
							{
								if (rdr2.getFloat(4)!=0 && dTOTAL>=rdr2.getFloat(4))
								{
									if (rdr2.getFloat(5)!=0 && dTOTAL>=rdr2.getFloat(5))
									{
										if (rdr2.getFloat(6)!=0 && dTOTAL>=rdr2.getFloat(6))
										{
											// TRAMO 5
											iTramo = 5;
											// Tier n reads article codes from columns 7+4(n-1) to
											// 10+4(n-1), presentations 20 columns further and
											// quantities 40 further, with its article count in
											// column 66+n. For tier 5 that is codes 23-26,
											// presentations 43-46, quantities 63-66 and count 71.
											iNumArtObs = rdr2.getInt(71);
											if (!rdr2.getString(23).trim().equals("") && rdr2.getFloat(63)!=0) 
											{
											   // An article with an empty code or zero quantity is
											   // skipped. liO numbers only the written ones, from 1
											   // up across all rows, and NuevaPrEX reads them by
											   // that number.
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(23),rdr2.getInt(43),rdr2.getFloat(63));
											}
											if (!rdr2.getString(24).trim().equals("") && rdr2.getFloat(64)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(24),rdr2.getInt(44),rdr2.getFloat(64));
											}
											if (!rdr2.getString(25).trim().equals("") && rdr2.getFloat(65)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(25),rdr2.getInt(45),rdr2.getFloat(65));
											}
											if (!rdr2.getString(26).trim().equals("") && rdr2.getFloat(66)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(26),rdr2.getInt(46),rdr2.getFloat(66));
											}
										}
										else
										{
											// TRAMO 4
											iTramo = 4;
											iNumArtObs = rdr2.getInt(70);
											if (!rdr2.getString(19).trim().equals("") && rdr2.getFloat(59)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(19),rdr2.getInt(39),rdr2.getFloat(59));
											}
											if (!rdr2.getString(20).trim().equals("") && rdr2.getFloat(60)!=0)
											{
											   liO = liO + 1;
				                               gestorTmpSel.Graba(liO,rdr2.getString(20),rdr2.getInt(40),rdr2.getFloat(60));
											}
											if (!rdr2.getString(21).trim().equals("") && rdr2.getFloat(61)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(21),rdr2.getInt(41),rdr2.getFloat(61));
											}
											if (!rdr2.getString(22).trim().equals("") && rdr2.getFloat(62)!=0)
											{
											   liO = liO + 1;
										       gestorTmpSel.Graba(liO,rdr2.getString(22),rdr2.getInt(42),rdr2.getFloat(62));
											}
										}
									}
									else
									{
										// TRAMO 3
										iTramo = 3;
										iNumArtObs = rdr2.getInt(69);
										if (!rdr2.getString(15).trim().equals("") && rdr2.getFloat(55)!=0)
										{
										   liO = liO + 1;
									       gestorTmpSel.Graba(liO,rdr2.getString(15),rdr2.getInt(35),rdr2.getFloat(55));
										}
										if (!rdr2.getString(16).trim().equals("") && rdr2.getFloat(56)!=0)
										{
										   liO = liO + 1;
									       gestorTmpSel.Graba(liO,rdr2.getString(16),rdr2.getInt(36),rdr2.getFloat(56));
										}
										if (!rdr2.getString(17).trim().equals("") && rdr2.getFloat(57)!=0)
										{
										   liO = liO + 1;
									       gestorTmpSel.Graba(liO,rdr2.getString(17),rdr2.getInt(37),rdr2.getFloat(57));
										}
										if (!rdr2.getString(18).trim().equals("") && rdr2.getFloat(58)!=0)
										{
										   liO = liO + 1;
									       gestorTmpSel.Graba(liO,rdr2.getString(18),rdr2.getInt(38),rdr2.getFloat(58));
										}
									}
								}
								else
								{
									// TRAMO 2
									iTramo = 2;
									iNumArtObs = rdr2.getInt(68);
									if (!rdr2.getString(11).trim().equals("") && rdr2.getFloat(51)!=0)
									{
									   liO = liO + 1;
								       gestorTmpSel.Graba(liO,rdr2.getString(11),rdr2.getInt(31),rdr2.getFloat(51));
									}
									if (!rdr2.getString(12).trim().equals("") && rdr2.getFloat(52)!=0)
									{
									   liO = liO + 1;
								       gestorTmpSel.Graba(liO,rdr2.getString(12),rdr2.getInt(32),rdr2.getFloat(52));
									}
									if (!rdr2.getString(13).trim().equals("") && rdr2.getFloat(53)!=0)
								    {
									   liO = liO + 1;
								       gestorTmpSel.Graba(liO,rdr2.getString(13),rdr2.getInt(33),rdr2.getFloat(53));
									}
									if (!rdr2.getString(14).trim().equals("") && rdr2.getFloat(54)!=0)
									{
									   liO = liO + 1;
								       gestorTmpSel.Graba(liO,rdr2.getString(14),rdr2.getInt(34),rdr2.getFloat(54));
									}
								}
							}
							else
							{
								// TRAMO 1
								iTramo = 1;
								iNumArtObs = rdr2.getInt(67);
								if (!rdr2.getString(7).trim().equals("") && rdr2.getFloat(47)!=0)
								{
								   liO = liO + 1;
							       gestorTmpSel.Graba(liO,rdr2.getString(7),rdr2.getInt(27),rdr2.getFloat(47));
								}
								if (!rdr2.getString(8).trim().equals("") && rdr2.getFloat(48)!=0)
								{
								   liO = liO + 1;
							       gestorTmpSel.Graba(liO,rdr2.getString(8),rdr2.getInt(28),rdr2.getFloat(48));
								}
								if (!rdr2.getString(9).trim().equals("") && rdr2.getFloat(49)!=0)
								{
								   liO = liO + 1;
							       gestorTmpSel.Graba(liO,rdr2.getString(9),rdr2.getInt(29),rdr2.getFloat(49));
								}
								if (!rdr2.getString(10).trim().equals("") && rdr2.getFloat(50)!=0)
								{
								   liO = liO + 1;
								   gestorTmpSel.Graba(liO,rdr2.getString(10),rdr2.getInt(30),rdr2.getFloat(50));
								}
							}
						}
					} while (rdr2.moveToNext());
				}
				rdr2.close();
				
				// GRABA CONCLUSION
				this.pcClaTramo= cQuery;
				// EXISTE SELECCION.................................
				if (liO!=0)
				{
					// Que tramo aplica.............................
					this.piOkTramo      = iTramo;
					this.piNumArtOkTramo= iNumArtObs;
					//..............................................
					int iSigTramo = this.NexTramo(cQuery,dTOTAL,iTramo);
					this.piSigTramo = iSigTramo;
					this.NuevaPrEX();
				}
				else
				{
					// When no article was selected, tier 1 becomes the next tier to reach.
					this.piSigTramo     = 1;
					this.piNumArtOkTramo= 0;
					this.piOkTramo      = 0;
				}
				}
				catch (Exception eError) { }
			}
		}
	}
		
	/**
	 * Returns the tier after iTramo if the first row has a nonzero threshold for it. Otherwise it
	 * returns 0, which also covers tier 5, tier 0 and any error.
	 */
	private int NexTramo(String cQuery, float dTOTAL, int iTramo)
	{
		// Funcion que devuelve el siguiente tramo
		int iRes = 0;
		try {
			Cursor rdr2 = db.rawQuery(cQuery,null);
			if (rdr2.moveToFirst()) 
			{ 
				// TRAMO 1
				if (iTramo== 1 && rdr2.getFloat(3)!=0)
				{ 
					iRes = 2;
				}
				// TRAMO 2
				if (iTramo== 2 && rdr2.getFloat(4)!=0)
				{ 
					iRes = 3;
				}
				// TRAMO 3
				if (iTramo== 3 && rdr2.getFloat(5)!=0)
				{ 
					iRes = 4;
				}
				// TRAMO 4
				if (iTramo== 4 && rdr2.getFloat(6)!=0)
				{ 
					iRes = 5;
				}
			}
		}
		catch (Exception eError) {
			iRes = 0;
		}
		return iRes;
	}

	private void NuevaPrEX()
	{
		// Crea las lineas PREX de los articulos del tramo
		boolean lOK = true;
		int liObsPrs = 0;
		int liLin = 0;
		int liSul = 0;
		int iNumArt = 0;
		String lcObsArt = "";
		float ldCalCanPrE = 0;
		// RECORRER EL SELECT.........................................
		if (gestorTmpNew.lee12(12)==0) 
		{
			// The do-while runs at least once, even when piNumArtOkTramo is 0. A record that is
			// missing or fails to read is skipped, but iNumArt still advances.
			do {
				lOK = true;
				// Last line and next subline number are read again on every pass rather than once
				// before the loop.
				liLin = this.gestorPEDLIN.LineaLAST(this.pcShPedido,this.piShEjer,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero);
                liSul = gestorPEDLIN.NumSubLineas(liLin,this.pcShPedido,this.piShEjer,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero) + 1;
				iNumArt = iNumArt + 1;
				// LEE REGISTRO...............................................
				try {
					oTmpSelAs = gestorTmpSel.lee(iNumArt);
					if (oTmpSelAs!=null)
					{
						lcObsArt  = oTmpSelAs.getCod();
						liObsPrs  = oTmpSelAs.getPres();
						ldCalCanPrE = oTmpSelAs.getCan();
					}
					else
					{
						lOK = false; 
					}
				}
				catch (Exception eError) { lOK = false; }
				//...........................................................
				if (lOK)
				{
					// Crear linea PREX
					LineaPREX(liLin,liSul,lcObsArt,liObsPrs,ldCalCanPrE);
				}				
			} while (iNumArt < piNumArtOkTramo);
		}
		else
		{
			// Columns 5, 6 and 9 of TmpNewArt supply code, presentation and quantity.
			String cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12 "+
							" AND TmpNewArt.fcTmpTip = 'P'";								
			Cursor rdr1 = db.rawQuery(cQuery,null);			
			if (rdr1.moveToFirst()) 
			{	                
				do {
					liLin = this.gestorPEDLIN.LineaLAST(this.pcShPedido,this.piShEjer,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero);
	                liSul = this.gestorPEDLIN.NumSubLineas(liLin,this.pcShPedido,this.piShEjer,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero) + 1;
					// LEE REGISTRO...............................................
	                lcObsArt    = rdr1.getString(5);										
					liObsPrs    = rdr1.getInt(6);										
					ldCalCanPrE = rdr1.getFloat(9);										
					// Crear linea PREX
					LineaPREX(liLin,liSul,lcObsArt,liObsPrs,ldCalCanPrE);
				} while(rdr1.moveToNext());
			}
			rdr1.close();
		}
	}

    /**
     * Adds one order line for article lcObsArt, presentation liObsPrs and quantity ldCalCanPrE, at
     * line liLin and subline liSul of the order whose key is held in the pcSh*, piSh* and
     * pdShNumero fields. The description gets the "(P-PPRM)" prefix and the price is 0.
     */
    private void LineaPREX(int liLin,int liSul,String lcObsArt,int liObsPrs,float ldCalCanPrE) {
        int lizzTiV;
        String lczzTiV;
        String lczzArt;
        int lizzPrs;
        String lczzDes;
        String lczzTip;
        int lizzSec;
        int lizzDiv;
        int lizzFam;
        int lizzSuf;
        int lizzGru;
        int lizzFab;
        int lizzMar;
        float ldzzMul;
        String lczzTrz;
        float ldzzSumTam;
        float ldzzUndCsm;
        String lczzEnvAlmCod="0";
        int lizzEnvAlmPrs;
        float ldzzEnvAlmTar=0;
        String lczzEnvAlmTav="0";
        float ldzzEnvAlmCan;
        String lczzEnvBasCod="0";
        int lizzEnvBasPrs;
        float ldzzEnvBasTar=0;
        String lczzEnvBasTav="0";
        float ldzzEnvBasCan;
        String lczzEnvLogCod="0";
        int lizzEnvLogPrs;
        float ldzzEnvLogTar=0;
        String lczzEnvLogTav="0";
        float ldzzEnvLogCan;
        String lczzEnvComCod="0";
        int lizzEnvComPrs;
        float ldzzEnvComTar=0;
        String lczzEnvComTav="0";
        float ldzzEnvComCan;
        String lczzEnvCsmCod="0";
        int lizzEnvCsmPrs;
        float ldzzEnvCsmTar=0;
        String lczzEnvCsmTav="0";
        float ldzzEnvCsmCan;
        String lczzEnvPesCod="";
        int lizzEnvPesPrs;
        float ldzzEnvPesTar=0;
        String lczzEnvPesTav="";
        float ldzzEnvPesCan;
        float dVtaCsm;
        float dVtaCan;
        String cVtaDes;
        String cVtaPrE;
        String cVtaPrECla;
        float dVtaPrEVal;

        float dVtaPrEAdi;
        int iVtaPrETip;
        float dVtaPre;
        float dImpPV;
        int iTipoTR;
        int iGrupoTR;
        float dImpTR;
        String cRateo="";
        float ldzzUCom=0;
        String cTienePress;
        int iMedida;
        String cComm1;
        String cComm2;
        String cComm4;
        String cCommand;
        int iNum;
        String cClaveAG;
        String cPreERefe = "";
        String cClaseART;
        float dPreEPorc = 0;
        float dUCom = 0;
        float dCom = 0;
        float dULog = 0;
        float dLog = 0;

        try {
            // The presentation is passed as three digits, so 7 becomes "007".
            oArticulo = gestorART.leeArt(lcObsArt,String.format(Locale.getDefault(),"%03d",liObsPrs), true);
            // For an unknown article, nothing is inserted and no message is shown.
            if (oArticulo==null) return;
            lczzArt = lcObsArt;
            lizzPrs = liObsPrs;
            lczzDes = oArticulo.getDes();
            lczzTip = oArticulo.getTipArt();
            lizzTiV=oArticulo.getTiva();
            lczzTiV=oArticulo.getcTipoIva();
            lizzSec =oArticulo.getSecc();
            lizzDiv = oArticulo.getDiv();
            lizzFam= oArticulo.getfam();
            lizzSuf= oArticulo.getSubf();
            lizzGru = oArticulo.getGru();
            lizzFab = oArticulo.getFab();
            lizzMar = oArticulo.getMar();
            ldzzMul = oArticulo.getMult();
            ldzzSumTam = oArticulo.getSumTam();
            ldzzUndCsm = oArticulo.getUndCsm();
            lczzTrz = oArticulo.getTrz();
            lczzEnvAlmCod=oArticulo.getEAlm();
            lizzEnvAlmPrs = oArticulo.getPreEAlm();
            ldzzEnvAlmCan = oArticulo.getCanEAlm();
            lczzEnvBasCod = oArticulo.getEBas();
            lizzEnvBasPrs = oArticulo.getPreEBas();
            ldzzEnvBasCan = oArticulo.getCanEBas();
            lczzEnvLogCod = oArticulo.getELog();
            lizzEnvLogPrs = oArticulo.getPreELog();
            ldzzEnvLogCan = oArticulo.getCanELog();
            lczzEnvComCod = oArticulo.getECom();
            lizzEnvComPrs = oArticulo.getPreECom();
            ldzzEnvComCan = oArticulo.getCanECom();
            lczzEnvCsmCod = oArticulo.getECsm();
            lizzEnvCsmPrs = oArticulo.getPreECsm();
            ldzzEnvCsmCan = oArticulo.getCanECSm();
            lczzEnvPesCod = oArticulo.getEPes();
            lizzEnvPesPrs = oArticulo.getPreEPes();
            ldzzEnvPesCan = oArticulo.getCanEPes();

            // The description is fixed to exactly 50 characters: short ones are right-padded and
            // longer ones are cut. For example, the 8-character prefix plus a 45-character name
            // gives 53, which is cut to 50. For short descriptions the substring relies on the
            // padding to reach 50.
            cVtaDes="(P-PPRM)"+lczzDes.trim();
            if(cVtaDes.length()<=50)
                cVtaDes= MdShared.RPAD(cVtaDes.trim(), 50);
            cVtaDes=cVtaDes.substring(0,50);

            // Quantity in consumption units. Type "2" keeps the entered quantity. Other types
            // divide by the multiplier when it isn't 1, so 12 with multiplier 6 gives 2.
            dVtaCsm = ldCalCanPrE;
            dVtaCan = ldCalCanPrE;
            // The price written to fdPrecio is always 0 for this line.
            dVtaPre = 0;

            if (lczzTip.trim().equals("2")) {
                dVtaCsm = ldCalCanPrE;
            } else {
                if (ldzzMul != 1) {
                    dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
                }
            }
            if ((ldzzUCom > 1) && (dVtaCsm / ldzzUCom) == MdShared.Redondea((dVtaCsm / ldzzUCom), 0)) {
                dUCom = ldzzUCom;
                dCom = (dVtaCsm / ldzzUCom);
                if ((0) > 1 && (dUCom / 0) == MdShared.Redondea((dUCom / 0), 0)){
                    dULog = 0;
                    dLog = (dUCom / 0);
                }
            }else if ((0) > 1 && (dVtaCsm / 0) == MdShared.Redondea((dVtaCsm / 0), 0)){
                dUCom = ldzzUCom;
                dULog = 0;
                dCom = dVtaCsm;
                dLog = (dVtaCsm / 0);
            }

            // Envelope taras are looked up only when the general envases setting isn't "0". A
            // blank code or "-1" means there is no envelope. If the setting is "0" or a lookup
            // fails, the tara stays 0 and the tara value stays "0". The Pes envelope is the
            // exception: its tara value stays "".
            if (!oGeneral.getEnvases().trim().equals("0")) {
                if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
                    // Taras are copied only when leeArtEnv returns true, which is taken to mean
                    // oArtEnv holds the envelope just read.
                    if(leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(),"%03d",lizzEnvAlmPrs))){
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
                    if(leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(),"%03d",lizzEnvBasPrs))){
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
                    if(leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(),"%03d",lizzEnvLogPrs))){
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
                    if(leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(),"%03d",lizzEnvComPrs))){
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
                    if(leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(),"%03d",lizzEnvCsmPrs))){
                        ldzzEnvCsmTar = oArtEnv.getTara();
                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
                    if(leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(),"%03d",lizzEnvPesPrs))){
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }
            // Envelope quantities of zero or less are stored as 1, so -2 becomes 1 and every
            // fdEnv*Can written is at least 1.
            if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
            if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
            if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
            if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
            if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
            if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

            // Values for the PrE block: flag "1", class and type from the current pcPolCla and
            // piPolTip, and the line quantity as the value with no add-on.
            cVtaPrE = "1";
            cVtaPrECla=pcPolCla;
            iVtaPrETip=piPolTip;
            dVtaPrEVal=ldCalCanPrE;
            dVtaPrEAdi=0;
            //  Comprueba que la linea no exista antes de insertarla
            if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liLin, liSul)) {
                cTienePress="0";
                if(MdShared.isNumerico(oArticulo.getMed(),0))
                    iMedida=StringToInteger(oArticulo.getMed());
                if(TienePrese(lczzArt))
                    cTienePress="1";

                dImpPV = oArticulo.getPV();
                // The residue tax group is copied from the article in two cases: when the agent's
                // CAM flag at index 8 is "0", or when the order header has both TipoTR and TR
                // different from "0". Otherwise group, type and amount are all 0. getCAM() needs
                // at least 9 characters, or substring throws and the line ends in the toast.
                if (oAgente.getCAM().substring(8, 9).trim().equals("0") || !(oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                    iGrupoTR = oArticulo.getTR();
                    oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                    // If there is no residue row for the group, the group number is still stored,
                    // with type and amount 0.
                    if (oResiduos != null) {
                        iTipoTR = StringToInteger(oResiduos.getTipo());
                        dImpTR = oResiduos.getImporte();
                    } else {
                        iTipoTR = 0;
                        dImpTR = 0;
                    }
                } else {
                    iGrupoTR = 0;
                    iTipoTR = 0;
                    dImpTR = 0;
                }
                // A non-numeric measure code is stored as 6.
                if (MdShared.isNumerico(oArticulo.getMed().trim(),0))
                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                else
                    iMedida = 6;
                // pdTamU and pdTamC are written into fdTamU and fdTamC below. They are zeroed
                // before fxTamC so values from an earlier call can't reach this row unless fxTamC
                // sets them.
                pdTamC = 0;
                pdTamU = 0;
                fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm);

                cClaseART=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
                // This id becomes fiPedLin_Ind.
                iNum = gestorPEDLIN.siguienteID();

                // Columns here and the values built below are matched only by position. The VALUES
                // part holds 31 "?" markers, bound in order from aArgs. Adding, removing or moving
                // a column means changing the value strings and the aArgs list together.
                cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                        "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision) VALUES (";
                cClaveAG="";
                cRateo="";
                List<Object> aArgs = new ArrayList<>();
                cComm2 = String.format(Locale.getDefault(), "%d", iNum) + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%04d", piShEjer) + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".") + "," +
                        String.format(Locale.getDefault(), "%03d", liLin) + "," + String.format(Locale.getDefault(), "%d", liSul) + "," +
                        "?"+","+ String.format(Locale.getDefault(), "%03d", lizzPrs) +"," +
                        "?" + "," +
                        "?" + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%d", lizzTiV) + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%d", lizzSec) + "," +
                        String.format(Locale.getDefault(), "%d", lizzDiv) + "," + String.format(Locale.getDefault(), "%d", lizzFam) + "," +
                        String.format(Locale.getDefault(), "%d", lizzSuf) + "," + String.format(Locale.getDefault(), "%d", lizzGru) + "," +
                        String.format(Locale.getDefault(), "%d", lizzFab) + "," + String.format(Locale.getDefault(), "%d", lizzMar) + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%d", iMedida) + "," +
                        MdShared.FloatToString(ldzzMul, 2) + "," + MdShared.FloatToString(dUCom, 0) + "," +
                        MdShared.FloatToString(dULog, 0) + "," + MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                        MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," + String.format(Locale.getDefault(), "%d", 0) + "," ;

                // fdCANAlm and fdCANBas are 0. fdCan uses piDeciCan decimals, while the other
                // quantities here use 2.
                String cComm3b = MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(0, 2) + "," +
                        MdShared.FloatToString(dLog, 2) + "," + MdShared.FloatToString(dCom, 2) + "," +
                        MdShared.FloatToString(dVtaCsm, 2) + "," + MdShared.FloatToString(dVtaCan, piDeciCan) + "," +
                        "?," + String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + "," +
                        MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",?," +
                        MdShared.FloatToString(ldzzEnvAlmCan , piDeciCan) + "," +
                        "?," + String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + "," +
                        MdShared.FloatToString(ldzzEnvBasTar, 2) + ",?," +
                        MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";

                String cComm3c = "?," + String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + "," +
                        MdShared.FloatToString(ldzzEnvLogTar, 2) + ",?," +
                        MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + "," +
                        "?," + String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + "," +
                        MdShared.FloatToString(ldzzEnvComTar, 2) + ",?," +
                        MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + "," +
                        "?," + String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + "," +
                        MdShared.FloatToString(ldzzEnvCsmTar, 2)+ ",?," +
                        MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + "," +
                        "?," + String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + "," +
                        MdShared.FloatToString(ldzzEnvPesTar, 2) + ",?," +
                        MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + "," ;

                // Covers fdTara through fdVolCsm: tara 0, then price, discount type '%' with a 0
                // discount, fcDtoPP as "?", PV and residue tax. After those come three '0' flags,
                // fdFia 0, and the article's weights and volumes.
                String cComm4a =
                        MdShared.FloatToString(0, piDeciCan) + "," +
                                MdShared.FloatToString(dVtaPre, piDeciPre) + "," +
                                "'%'," + MdShared.FloatToString(0, piDeciDto) + "," +
                                "?" + "," +
                                MdShared.FloatToString(dImpPV, 6) + "," +
                                String.format(Locale.getDefault(), "%d", iGrupoTR) + "," + String.format(Locale.getDefault(), "%d", iTipoTR) + "," +
                                MdShared.FloatToString(dImpTR, 6) + ",'0','0','0'," +
                                MdShared.FloatToString(0, 2) + "," +
                                MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," ;

                // Fixed defaults for fiProm through fdOfeDtoRES, 21 values. fcOfeLabel is not in
                // this literal; it takes the first "?" of the next segment.
                String cComm4b="0,'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, ";

                // This segment starts at fcOfeLabel: three "?" for fcOfeLabel, fcPrE and fcPrECla,
                // then fiPrETipo. BuscaTarifa() fills both fdPrTarifa and fdPrAju.
                String cComm4c = "?,?,?," + String.format(Locale.getDefault(), "%d", iVtaPrETip) + "," +
                        MdShared.FloatToString(dVtaPrEVal, piDeciPre) + "," +
                        MdShared.FloatToString(dVtaPrEAdi, piDeciPre) + "," +
                        "?," + "'R','',"
                        + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'','',"
                        + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," + MdShared.FloatToString(oArticulo.getTol(), 4) + "," + MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ","
                        + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,";

                String cComm4d="?,'1',";
                // Tail values: fcPelTipoIva, fcClasesART and fcClaveAP as "?", then fdPrEExterna
                // from dPreEPorc (0), fcPrERefeEsta as "?", fiReserva 0 and fcProvision '0'.
                cComm4 = cComm4a +cComm4b+ cComm4c +cComm4d+ "?,"+
                        "?," + "?" + ", " + MdShared.FloatToString(dPreEPorc,5) + ", " + "?,0,'0')";
                cCommand = cComm1 + cComm2 + cComm3b +cComm3c+ cComm4;

                // Bind order follows the "?" markers from left to right: order, series, emitter,
                // article, the description fields, the six envelope code and tara-value pairs,
                // then the trailing text columns.
                aArgs.add(pcShPedido);
                aArgs.add(pcShSerie);
                aArgs.add(StringToInteger(pcShEmisor));
                aArgs.add(lczzArt);
                aArgs.add(cTienePress);
                aArgs.add(String.valueOf(oArticulo.getDOS()));
                aArgs.add(cVtaDes);
                aArgs.add(lczzTip);
                aArgs.add(String.valueOf(oArticulo.getGEsUnd()));
                aArgs.add(lczzEnvAlmCod);
                aArgs.add(lczzEnvAlmTav);
                aArgs.add(lczzEnvBasCod);
                aArgs.add(lczzEnvBasTav);
                aArgs.add(lczzEnvLogCod);
                aArgs.add(lczzEnvLogTav);
                aArgs.add(lczzEnvComCod);
                aArgs.add(lczzEnvComTav);
                aArgs.add(lczzEnvCsmCod);
                aArgs.add(lczzEnvCsmTav);
                aArgs.add(lczzEnvPesCod);
                aArgs.add(lczzEnvPesTav);
                aArgs.add(String.valueOf(oArticulo.getDtopp()));
                // cRateo fills fcOfeLabel here and fcDesc1 further down, so both are stored as
                // empty strings.
                aArgs.add(cRateo);
                aArgs.add(cVtaPrE);
                aArgs.add(cVtaPrECla);
                aArgs.add(lczzTrz);
                aArgs.add(cRateo);
                aArgs.add(lczzTiV);
                aArgs.add(cClaseART);
                aArgs.add(cClaveAG);
                aArgs.add(cPreERefe);
                db.execSQL(cCommand, aArgs.toArray());
            }
        }catch (Exception e){
            // Any failure, including a rejected SQL statement, is shown as a long toast with the
            // exception message. No row is written, since execSQL is the last step.
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**********************************************************************************************/ //region FUNCION LeeCondicionesPREX()
    private void LeeCondicionesPREX ()
    {
        // Picks the promotion of order 12 that applies to the current order and sets piPolTip and
        // pcPolCla from it. Rows are narrowed by the query, then by client class, then by the
        // exclusion lists. Among the rows left, the one with the lowest column 23 wins.
        String lcCla="",lcClaEx="",lcxArt="";
        String cApliFra="";
        int iApliFra=0;

        // Sentinel for the lowest column 23 value. A row is taken only when its value is below
        // 999999. Because the comparison is strict, the first row read wins a tie.
        int piCon=999999;

        String cCli = oPedidosCab.getCliente();
        int iDE = oPedidosCab.getDE();
        int iZon = oCliente.getZona();
        int iCan = oPedidosCab.getCanal();
        int iEstab = oPedidosCab.getEstab();
        int iRutaRep = oPedidosCab.getRutRepa();
        int iRutaMov = oPedidosCab.getRutMov();
        int iAgencia = oPedidosCab.getAgencia();
        int iVend = oPedidosCab.getVen();
        // Padded to 3 to compare with fcPromTipologia, whose blank value of three spaces means any
        // tipologia.
        String cTipologia=MdShared.LPAD(oPedidosCab.getFacTipologia(),3);
        int iFide = oPedidosCab.getFide();

        // These start empty or at zero, so the article, presentation and hierarchy conditions of
        // the query compare against those values.
        pcCodArt="";
        piPress=0;
        int iDivi=0,iFam=0,iSubf=0,iGru=0,iMarca=0,iFab=0,iSecc=0;

        // Fecha del pedido (dd/MM/yyyy) pasada a yyyyMMdd
        String cFecha = oPedidosCab.getFecha();
        // yyyyMMdd makes the text comparison with ffPromFechaIni and ffPromFechaFin follow
        // calendar order. The date needs at least 10 characters. This line runs before the try, so
        // a shorter date throws out of the method.
        cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

        try
        {
            // Every criterion accepts either a zero or blank value, meaning any, or the order's
            // own value. fcPromFecha '0' means no date limit, and '1' means an inclusive date
            // range. Only rows with fiPromOrden 12 are read.
            String cQuery= (
            "SELECT * " +
            "FROM PromExt " +
            "WHERE " +
            "(PromExt.fcPromFecha = '0' " +
            "OR (PromExt.fcPromFecha = '1' " +
            "AND PromExt.ffPromFechaIni <= '" + cFecha+"' "+
            "AND PromExt.ffPromFechaFin >= '" + cFecha+"')) AND " +

            " (PromExt.fcPromArticulo = '               ' " +
            "OR (PromExt.fcPromArticulo = '" +  MdShared.LPAD(pcCodArt,15) +"' " +
            "AND PromExt.fiPromPrese = 1000 ) " +
            "OR (PromExt.fcPromArticulo  = '" +  MdShared.LPAD(pcCodArt,15) +"' " +
            "AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", piPress) +" ) ) " +
            " AND " +

            "( PromExt.fiPromDiv = 0 " +
            "OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi)+") AND "+

            "( PromExt.fiPromFam = 0 " +
            "OR ( PromExt.fiPromFam = " +  String.format(Locale.getDefault(), "%4d", iFam) + " " +
            "AND PromExt.fiPromSubfa = 0 ) " +
            "OR ( PromExt.fiPromFam = " +  String.format(Locale.getDefault(), "%4d", iFam) + " " +
            "AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) +") ) AND " +

            "( PromExt.fiPromGru = 0 " +
            "OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru)+")  AND " +

            "( PromExt.fiPromMarca = 0 " +
            "OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca)+") AND " +

            "( PromExt.fcPromCliente = '          ' " +
            "OR ( PromExt.fcPromCliente = '" +  cCli + "' " +
            "AND PromExt.fiPromDirEnvio = 1000 ) " +
            "OR ( PromExt.fcPromCliente = '" +  cCli + "' " +
            "AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE)+" ) ) " +
            " AND " +


            "( PromExt.fiPromZona = 0 " +
            "OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon)+") AND "+

            "( PromExt.fiPromCanal = 0 " +
            "OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan)+") AND " +

            "( PromExt.fiPromEstab = 0 " +
            "OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab)+") AND "+

            "( PromExt.fiPromRutRep = 0 " +
            "OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", iRutaRep)+") AND "+

            "( PromExt.fiPromAge = 0 " +
            "OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge())+") AND "+

            "( PromExt.fiPromRutMov = 0 " +
            "OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", iRutaMov)+") AND "+

            "( PromExt.fiPromAgencia = 0 " +
            "OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia)+") AND "+

            "( PromExt.fcPromTipologia = '   ' " +
            "OR PromExt.fcPromTipologia = '" + cTipologia + "') AND " +

            "( PromExt.fiPromFide = 0 " +
            "OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide)+") AND "+

            "( PromExt.fiPromVendedor = 0 " +
            "OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend)+") AND "+

            "( PromExt.fiPromSecc = 0 " +
            "OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") AND "+

            "( PromExt.fiPromFab = 0 " +
            "OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) +
                ") AND (PromExt.fiPromOrden = 12)" );

            Cursor rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst())
            {
                do
                {
                    // Columns are read by position from SELECT *, so the column order of PromExt
                    // must not change.
                    String cClaA = rdr.getString(35);
                    String cClaC = rdr.getString(36);
                    boolean lOK = true;

                    // A row with class C set passes only if that class followed by ";" occurs in
                    // pcClasesCLI. For example, "B2" passes for "A1;B2;". Class A is not checked
                    // here.
                    if (lOK && !(cClaC.trim().equals(""))) {
                        if (!(pcClasesCLI.contains(cClaC.trim() + ";"))) lOK = false;
                    }

                    if(lOK)
                    {
                        lcxArt = MdShared.LPAD(rdr.getString(1),15);
                        String lcxCli = MdShared.LPAD(rdr.getString(10),10);
                        String lcxTig = MdShared.LPAD(rdr.getString(32),3);
                        cClaA = MdShared.RPAD(cClaA.trim(),5);
                        cClaC = MdShared.RPAD(cClaC.trim(),5);

                        // Fixed-width key of the row, 95 characters: article 15, eight numeric
                        // fields, client 10, then eight more numeric fields with columns 14 and 13
                        // in that order, tipologia 3, two numeric fields, and classes A and C at 5
                        // each. The substring offsets used with LeePromExt below depend on this
                        // exact layout.
                        lcClaEx = lcxArt
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(2))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(3))
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(4))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(5))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(8))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(9))
                                + lcxCli
                                + String.format(Locale.getDefault(), "%04d", rdr.getInt(11))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(12))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(14))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(13))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(30))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(31))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(27))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(28))
                                + lcxTig
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(33))
                                + String.format(Locale.getDefault(), "%03d", rdr.getInt(34))
                                + cClaA
                                + cClaC;

                        // Exclusion by client: the key is prefixed with "C", and the client padded
                        // to 15 and the delivery address are matched. Any count other than zero
                        // discards the row.
                        String cQuery1 =
                                "SELECT * FROM PromocionesExc " +
                                        "WHERE PromocionesExc.fcPromExcClave = 'C" + lcClaEx + "' " +
                                        "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(cCli,15) + "' " +
                                        "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);

                        int iNum = ExecuteScalar(cQuery1);

                        if(iNum==0)
                        {
                            // Exclusion by article: the key is prefixed with "A". Here
                            // fiPromExcDirEnvio is compared with the presentation, not with a
                            // delivery address.
                            String cQuery2 =
                                    "SELECT fcPromExcClave FROM PromocionesExc " +
                                            "WHERE PromocionesExc.fcPromExcClave = 'A" + lcClaEx + "' " +
                                            "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(pcCodArt,15) + "' " +
                                            "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);

                            iNum = ExecuteScalar(cQuery2);

                            if(iNum==0)
                                if(rdr.getInt(23) < piCon)
                                {
                                    piCon = rdr.getInt(23);

                                    // Same key as lcClaEx plus six zeros, 101 characters in all.
                                    lcCla = lcxArt
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(2))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(3))
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(4))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(5))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(8))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(9))
                                            + lcxCli
                                            + String.format(Locale.getDefault(), "%04d", rdr.getInt(11))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(12))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(14))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(13))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(30))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(31))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(27))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(28))
                                            + lcxTig
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(33))
                                            + String.format(Locale.getDefault(), "%03d", rdr.getInt(34))
                                            + cClaA
                                            + cClaC
                                            + String.format(Locale.getDefault(), "%06d", 0);

                                    // Kept from the winning row for the invoice filter after the
                                    // loop.
                                    cApliFra=rdr.getString(24);
                                    iApliFra=rdr.getInt(18);
                                }
                        }
                    }
                } while (rdr.moveToNext());

                rdr.close();                    //// CERRAMOS CURSOR

                // Invoice filter, applied to the winner only. With piFactura 1 a winner whose
                // cApliFra is "0" is dropped; with 2, one whose cApliFra is "1". An iApliFra of 7
                // or 12 is never dropped. A dropped winner leaves no promotion, and the next best
                // row is not tried.
                if (!lcCla.trim().equals("")) {
                    if (piFactura != 0) {
                        if (!(iApliFra == 7) && !(iApliFra==12)) {
                            if (piFactura == 1 && cApliFra.trim().equals("0"))
                                lcCla = "";

                            if (piFactura == 2 && cApliFra.trim().equals("1"))
                                lcCla = "";
                        }
                    }
                }

                /*** Tratamos la Clave de la promocion***/
                if (!(lcCla.trim().equals(""))) {
                    // Each text field of the key is kept at full width when it is blank or starts
                    // with a space. Otherwise it is trimmed.
                    lcxArt = (lcCla.substring(0, 15));
                    if (lcxArt.trim().equals(""))
                        lcxArt = "               ";
                    else if (!(lcxArt.substring(0, 1).trim().equals("")))
                        lcxArt = lcxArt.trim();

                    String lcxCli = lcCla.substring(41, 51);
                    if (lcxCli.trim().equals(""))
                        lcxCli = "          ";
                    else if (!(lcxCli.substring(0, 1).trim().equals("")))
                        lcxCli = lcxCli.trim();

                    String lcxTig = lcCla.substring(76, 79);
                    lcxTig = MdShared.LPAD(lcxTig, 3);
                    if (lcxTig.trim().equals(""))
                        lcxTig = "   ";
                    else if (!(lcxTig.substring(0, 1).trim().equals("")))
                        lcxTig = lcxTig.trim();

                    String cClaA = lcCla.substring(85, 90);
                    String cClaC = lcCla.substring(90, 95);

                    // The offsets cut back the key built in the loop. For example, 41 to 51 is the
                    // 10-character client and 85 to 95 holds the two classes. Changing one field
                    // width shifts every later offset. The final 12 matches the fiPromOrden filter
                    // of the query.
                    oPromExt = gestorPROMEXT.LeePromExt(lcxArt,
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
                                    StringToInteger(lcCla.substring(82, 85)),
                                    cClaA,
                                    cClaC,
                                    12);

                    // When no record is found, piPolTip and pcPolCla keep whatever they held
                    // before.
                    if(oPromExt!=null)
                    {
                        piPolTip = oPromExt.getTipo();
                        pcPolCla = lcCla;

                        // Unico "1" appends the article code after the 101-character key;
                        // otherwise 15 spaces are appended.
                        if(oPromExt.getUnico().trim().equals("1"))
                            pcPolCla = pcPolCla + MdShared.LPAD(pcCodArt,15);
                        else
                            pcPolCla = pcPolCla + "               ";
                    }
                }
            }
        }
        catch (Exception e) {

            // Any failure in the query or in reading the result ends up here. The fields keep
            // their earlier values.
            AvisoSale("ERROR (LeeCondionesPRE)", e.getMessage(), "");
        }
    }
    //endregion

	/**
	 * First pass over the order lines. It fills the per-VAT-type rows in TmpIvas and the deposit
	 * and logistics footer totals. BaseTOTALT depends on its results, so it must run first.
	 */
	private void BaseTOTAL() {
		String cQuery; 
		float dCantidad, dPrecio, dDto, dIPV, TmpSub, ldVal, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm;
		int iNum, iTivL, iTivaAcum ;
		Cursor rdr2;
		// Footer totals are reset here because every non-excluded line adds to them.
		pdPieFianza=0; pdPieLogPes=0; pdPieLogVol=0; pdPieLogImp=0;  //Aqui Inicializamos.
		// -1 means the client has no forced VAT type. It also stays -1 if IniIVAS fails.
		piTivCli = -1;
		try{
			//*** Inicializar 'fdEnvEnt' !!! ***
			cQuery = "UPDATE TmpEnvase SET "; 
			// Every TmpEnvase row with a non-empty code gets fdEnvEnt reset to zero before lines
			// are read.
			cQuery += "fdEnvEnt = " + MdShared.FloatToString(0, 0); 
			cQuery += " WHERE TmpEnvase.fcEnvCod <> ''";
			db.execSQL(cQuery);
			//*****************************************************************	
			gestorTMPIVAS.Acerado();
			 piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());				
		}	catch (Exception e){
			AvisoSale("ERROR (BaseTOTAL(1))" , e.getMessage(), "");
		}
		try{
			 cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm,"; 
			 cQuery = cQuery+ " fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas,"; 
			 cQuery = cQuery+ " fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs,"; 
			 cQuery = cQuery+ " fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress"; 
			 cQuery = cQuery+ " FROM PedidosLin ";
			 cQuery = cQuery+ " WHERE PedidosLin.fcPed = '" + pcShPedido + "'";
			 cQuery = cQuery+ " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer);
			 cQuery = cQuery+ " AND PedidosLin.fcSer = '" + pcShSerie + "'";
			 cQuery = cQuery+ " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro);
			 // pcShEmisor must parse as an integer. Otherwise the exception skips every line and
			 // no bases are accumulated.
			 cQuery = cQuery+ " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor));
			 // %f prints six decimals using the device locale, which may use a comma as the
			 // decimal mark, so the comma is turned back into a dot for the SQL literal; e.g.
			 // 1234,500000 becomes 1234.500000.
			 cQuery = cQuery+ " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
			 cQuery = cQuery+ " AND PedidosLin.fcTeleventa = '0'";
			 cQuery = cQuery+ " ORDER BY fiLinea, fiSublinea ";
			 rdr2 = db.rawQuery(cQuery, null);
			 if (rdr2.moveToFirst()) {				
					do {
						//*** Excluir Televenta ***
						if (rdr2.getString(0).trim().equals("0")) {
								// A line only counts if its article, with the code left-padded to
								// 15, and its presentation have fcArtGrefu '1'.
								cQuery = "SELECT fcArtGrefu FROM Articulos WHERE Articulos.fcArtCodigo = '";
								cQuery = cQuery + MdShared.LPAD(rdr2.getString(46), 15) + "' AND Articulos.fiArtPrese = ";
								cQuery = cQuery + rdr2.getInt(47) + " AND Articulos.fcArtGrefu = '1'";
								iNum = ExecuteScalar(cQuery);
								if (iNum != 0) {
									TmpBaD=0;TmpBasPV=0; TmpBasTR=0; TmpBasProm=0;
									dCantidad = rdr2.getFloat(1);
									dPrecio = rdr2.getFloat(2);
									dDto = rdr2.getFloat(3);
									//*** Primer descuento ****
									float dImp = dCantidad * dPrecio;
									dImp = MdShared.Redondea(dImp, piDeciLin);
									if(dDto  != 0) {
										if (rdr2.getString(4).trim().equals("%")){
											dImp = dImp-((dImp * dDto)/100); //** IMPORTE LINEA **
										}else {
											dImp = dImp - (dDto * dCantidad);
										}
									}
									dImp=MdShared.Redondea(dImp, piDeciLin);
									dIPV = rdr2.getFloat(7);
									//****Seleccion de Tasa de IVA *****			
									iTivL = rdr2.getInt(5); //Lineas NO cambian de IVA.
									iTivaAcum = iTivL;
									//*** Cliente P. DOS ***
									if (pcDos.trim().equals("1")) {
										if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) { //Omitir el Mensaje ==> AJUSTAR TIVA HABITUAL al TIVA = 0.
											iTivL = 0;
											iTivaAcum = 0;
										}
									}
									oTmpIvas = gestorTMPIVAS.LeeTmpIvas(iTivL);
									if (oTmpIvas != null) {
										TmpSub = oTmpIvas.getSub();
										TmpBaD = oTmpIvas.getBaD();
										TmpBasPV = oTmpIvas.getBasPV();
										TmpBasTR = oTmpIvas.getBasTR();
										TmpBasProm =oTmpIvas.getBasProm();
									}else{
										iTivaAcum = 0;
										oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0); 
									}
									// Acumula receives the row's previous values plus this line,
									// not just this line's amounts. The TmpIvas row must therefore
									// be read again for every line.
									TmpSub = oTmpIvas.getSub() + dImp;
									// Only lines with fcDtoPP '1' feed BaD, the base BaseTOTALT
									// applies DtoQto to.
									if (rdr2.getString(6).trim().equals("1")) {
										TmpBaD = oTmpIvas.getBaD() + dImp; 
									}
									//** Operaciones de PUNTO VERDE *********************************************
									if (!oGeneral.getVerde().trim().equals("0")) { //Pto.Verde OBLIGADO Ó a ELECCION usuario.
										if (oPedidosCab.getPV().trim().equals("1")) { 
											// e.g. 4 units with IPV 0.05 add 0.20 to the PV base.
											ldVal = MdShared.Redondea(dCantidad * dIPV, piDeciLin);
											TmpBasPV = oTmpIvas.getBasPV() + ldVal; 
											//*** Resto de Punto Verde ***
											if (oGeneral.getVerde().trim().equals("2")) {
												TmpSub = TmpSub - ldVal;
												//BaD SOLO se RESTA si CalculaFianza = 1 AND LINEA CalculaFianza0 ='0' (NO se calcula en FIANZA)
												if (rdr2.getString(6).trim().equals("1") && rdr2.getString(8).trim().equals("0")) { 
													TmpBaD = TmpBaD - ldVal;
												}
											}
										}
									}
									//** Operaciones de RESIDUOS ****************************************
									if (!oGeneral.getResiduos().trim().equals("0")) { 
										if (rdr2.getInt(9) != 0) {
											if (oPedidosCab.getTR().trim().equals("1")) { 
												if (rdr2.getInt(9) == 1) {	//Sobre el Total 
													if (oGeneral.getResiduos().trim().equals("1")) {
														// Residuos 1 adds the percentage on top, so 5% of
														// 100.00 gives 5.00. Any other mode treats it as
														// already included, so 100.00 - 100.00/1.05 gives
														// 4.76.
														ldVal = MdShared.Redondea(((rdr2.getFloat(10) * dImp)/100),2);
													}else {
														ldVal = MdShared.Redondea(dImp-(dImp/ ((rdr2.getFloat(10) + 100)/100)), 2);	 
													}
												
												}else {
													// Any non-zero fiTR other than 1 is an amount per
													// unit, rounded to piDeciLin.
													ldVal = MdShared.Redondea(rdr2.getFloat(10) * dCantidad, piDeciLin);
												}
												TmpBasTR = oTmpIvas.getBasTR() + ldVal; 
												//*** Resto de Residuos ***
												if (oGeneral.getResiduos().trim().equals("2")) {
													TmpSub = TmpSub - ldVal;
													//BaD SOLO se RESTA si CalculaFianza = 1 AND LINEA CalculaFianza0 ='0' (NO se calcula en FIANZA)
													if (rdr2.getString(6).trim().equals("1") && rdr2.getString(8).trim().equals("0")) {
														TmpBaD = TmpBaD - ldVal;
													}
												}
											}
										}
									}
									//*** PROMOCIONES EXTERNAS *****************************************************
									if (oPedidosCab.getIvaProm() != 0) {	
										// Only free lines (price 0) add their tariff price times
										// quantity to the promotion base.
										if (rdr2.getFloat(2) == 0) { 
											ldVal = MdShared.Redondea(rdr2.getFloat(11) * dCantidad, 2);
											TmpBasProm = oTmpIvas.getBasProm() + ldVal;
										}
									}
									//*** Calculo de Fianza ***
									if (rdr2.getString(8).trim().equals("1")) { //Utilizamos el Campo de la Linea "fcFia (0,1) = CalculaFianza0 de General"
										// The deposit takes the discounted amount before any PV or
										// TR deduction.
										pdPieFianza = pdPieFianza+ dImp; 
									}		
									//**** LOGISTICA ****************************************************************************************
									if (oPedidosCab.getFacLog().trim().equals("1")) {
										if (rdr2.getString(12).trim().equals("2")){ //Servicios
											pdPieLogPes = pdPieLogPes+ (rdr2.getFloat(13)* dCantidad);
											pdPieLogVol = pdPieLogVol+ (rdr2.getFloat(14)* dCantidad);
											pdPieLogImp = pdPieLogImp+ dImp;
										}
										else{
											// Weight and volume come from the first non-zero
											// quantity among storage, logistic and commercial
											// units. If all are zero, consumption quantity times
											// consumption weight and volume is used.
											if (rdr2.getFloat(15) != 0) { //Sin.UniPresentación ***
												pdPieLogPes = pdPieLogPes+ (rdr2.getFloat(15) * rdr2.getFloat(16));
												pdPieLogVol = pdPieLogVol+ (rdr2.getFloat(15) * rdr2.getFloat(17));
											}else {
												if (rdr2.getFloat(18) != 0) {
													pdPieLogPes = pdPieLogPes+ (rdr2.getFloat(18)* rdr2.getFloat(19));
													pdPieLogVol = pdPieLogVol+ (rdr2.getFloat(18)* rdr2.getFloat(20));
												}else {
													if (rdr2.getFloat(21) != 0) { 
														pdPieLogPes = pdPieLogPes+ (rdr2.getFloat(21)* rdr2.getFloat(22));
														pdPieLogVol = pdPieLogVol+ (rdr2.getFloat(21)* rdr2.getFloat(23));
													}else {
														pdPieLogPes = pdPieLogPes+ (rdr2.getFloat(24) * rdr2.getFloat(13)); 
														pdPieLogVol = pdPieLogVol+ (rdr2.getFloat(24) * rdr2.getFloat(14));
													}
												}
											}
											pdPieLogImp = pdPieLogImp+ dImp;
										}
									}
									gestorTMPIVAS.Acumula(iTivaAcum, TmpSub, TmpBaD, TmpBasPV, TmpBasTR,  TmpBasProm);
								}
							}
					} while(rdr2.moveToNext());
			 }
			 rdr2.close();				
		} catch (Exception e) {
			AvisoSale("ERROR (BaseTOTAL(2))" , e.getMessage(), "");
		}
	} 
	//*** CARGAR TOTALES DE FACTURA...BASES, IVA/REQ, SUBTOTALES, ... ***	
	private void BaseTOTALT() {
		String cQuery; 
		float dBas, dBase, dBas1, dDto, dBasProm;
		float dCIVA, dCIVASc, dCREQ, dCREQSc, dCIVAPV, dCIVATR, dCREQPV, dCREQTR;float dTot;
		float dPorIva;
		Cursor rdr1;
			dBas1=0; dCIVA=0; dCIVASc=0; dCREQ=0; dCREQSc=0; dCREQPV=0; dCREQTR=0; dTot=0; 
		try {
				//** Calc IVAS ***
				 cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
				 rdr1 = db.rawQuery(cQuery, null);
				 if (rdr1.moveToFirst()) {	 
						do {	
							dBas=rdr1.getFloat(1);
							dDto=0;
							// DtoQto is added, not subtracted, so only a negative percentage
							// lowers the base; e.g. BaD 200.00 with DtoQto -2 gives dDto -4.00. It
							// only applies to the BaD part of each row.
							if (oPedidosCab.getDtoQto() != 0) {
								dDto = MdShared.Redondea(rdr1.getFloat(2) * oPedidosCab.getDtoQto()/100, 2);
								dBas=rdr1.getFloat(1)+dDto;
							}
							// PV and TR bases are added back as part of the base. With Verde 2 or
							// Residuos 2 they were taken out of Sub in BaseTOTAL, so the net base
							// is unchanged. With option 1 they are charged on top.
							if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2")) {
								dBas = dBas + rdr1.getFloat(3);
							}
							dBas = dBas + rdr1.getFloat(4);
							// dBas1 is the sum of all bases. Zero with Plus character 4 '0' means
							// no logistics charge.
							dBas1 = dBas1 + dBas; 
							//***Recalcular BASE y Resto Operaciones***
							gestorTMPIVAS.AcumulaI(rdr1.getInt(0), dDto, dBas);
					} while (rdr1.moveToNext());
				 }
				 rdr1.close();
			//*****************************************************************************************
			//*** LOGISTICA ***
			//*****************************************************************************************										
			if (oPedidosCab.getFacLog().trim().equals("1")) {
				if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && dBas1 == 0) {
					pdPieLogi = 0; piPieLogTiva = 0 ;
				}else {
					// *** El TiVa para Logistica lo Pilla del General ***
					if (oTabLogi != null) {
						pdPieLogi = CalcuLogi();
						piPieLogTiva = oGeneral.getTivaLog();
						// A VAT type fixed by the client (anything but -1) overrides the one in
						// General. The P.DOS rule below is applied last and wins over both.
						if (piTivCli != -1) {
							piPieLogTiva = piTivCli;
						}
						//*** Cliente P. DOS ***
						if (pcDos.trim().equals("1")) {
							if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) { 
								//Omitir el Mensaje ==> AJUSTAR TIVA HABITUAL al TIVA = 0.
								piPieLogTiva = 0;
							}
						}
						oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
						dBas = oTmpIvas.getBas() + pdPieLogi;
						gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBas );
						dBas1 = dBas1 + pdPieLogi;	
					}
				}
			}
			//*****************************************************************************************	
			//GESTOR DE PAGOS
			//*****************************************************************************************										
			if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
				if (oPedidosCab.getGesFac().trim().equals("1") && oTabGesFac != null) { 
						// The payment fee is worked out on dBas1 after the logistics charge was
						// added, so logistics must stay before this block. Documents whose DocDoc
						// is "Pedido" never get the fee.
						pdPieGesFac = CalGes(dBas1);
						piPieGesTiva = oGeneral.getTivaGF();
						if (piTivCli != -1) {
							piPieGesTiva = piTivCli;
						}
						//*** Cliente P. DOS ***
						if (pcDos.trim().equals("1")) {
							// Payment fees check the third character of GesDOS, while lines and
							// logistics check the second.
							if (oGeneral.getGesDOS().substring(2, 3).equals("0")) {
								piPieGesTiva = 0;
							}
						}
						oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
						dBas = oTmpIvas.getBas() + pdPieGesFac;
						gestorTMPIVAS.AcumulaBas(piPieGesTiva , dBas);
						dBas1 = dBas1 + pdPieGesFac;
				}
			}
			//*****************************************************************************************
			//SUMA BASES 
			//*****************************************************************************************
			pdTOTALBases=0;
			//*** Bucle de IVAS ***
			 cQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";
			 rdr1 = db.rawQuery(cQuery, null);
			 if (rdr1.moveToFirst()) {	 
				do {
					// Type 0 gets no VAT or REQ quota, but its base still counts in dTot and
					// pdTOTALBases.
					if (rdr1.getInt(0) != 0) {	// tIVA <> 0
						dBase = MdShared.Redondea(rdr1.getFloat(1),2);
						dBasProm = MdShared.Redondea(rdr1.getFloat(3),2);
						dPorIva = MdShared.Redondea(rdr1.getFloat(2),2);
						dCIVASc = 0; dCREQSc = 0;
						dCIVA = MdShared.Redondea(((dBase * dPorIva)/100), 2);
						//BaseProm INCLUIDA en CUOTA
						if (dBasProm != 0) {//*** Base Promoción ***
							//** Promoción INCLUIDA en Base --> SUMAR a la Cuota(CIVA)...
							if (oGeneral.getTivaProm() == 2) dCIVA = dCIVA + MdShared.Redondea(((dBasProm * dPorIva)/100),2);
							if (oGeneral.getTivaProm() == 1) dCIVASc = MdShared.Redondea(((dBasProm * dPorIva)/100),2);
						}
						dCIVAPV = MdShared.Redondea((rdr1.getFloat(4) * rdr1.getFloat(2))/100,2); //IVA de Pto.Verde
						dCIVATR = MdShared.Redondea((rdr1.getFloat(5) * rdr1.getFloat(2))/100,2); //IVA de Residuos
						if (oPedidosCab.getRegFisReq().trim().equals("1")) {
							//*** Cuota del los RecargosEquivalencia ***
							dCREQ = MdShared.Redondea(((rdr1.getFloat(1) * rdr1.getFloat(6))/100), 2);
							//BaseProm INCLUIDA en CUOTA
							if (rdr1.getFloat(3) != 0) {//*** Base Promoción ***
								//** Promoción INCLUIDA en Base --> SUMAR a la Cuota(CREQ)...
								if (oGeneral.getTivaProm() == 2) dCREQ = dCREQ + MdShared.Redondea(((rdr1.getFloat(3) * rdr1.getFloat(6))/100),2);
								if (oGeneral.getTivaProm() == 1) dCREQSc = MdShared.Redondea(((rdr1.getFloat(3) * rdr1.getFloat(6))/100),2);
							}
							dCREQPV = MdShared.Redondea((rdr1.getFloat(4) * rdr1.getFloat(6))/100,2); //REQ DE Pto.Verde
							dCREQTR = MdShared.Redondea((rdr1.getFloat(5) * rdr1.getFloat(6))/100,2); //REQ del Residuos
						}
						gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR, dCREQ, dCREQSc, dCREQPV, dCREQTR);
				}
					// The total uses the unrounded base from the row plus the rounded quotas.
					dTot = dTot + rdr1.getFloat(1) + dCIVA + dCREQ ;
					pdTOTALBases = pdTOTALBases + rdr1.getFloat(1);
				} while (rdr1.moveToNext());
			}
			 rdr1.close();
			//*****************************************************************************************
			//FIANZA
			//*****************************************************************************************
			dTot = dTot+pdPieFianza;
			//*****************************************************************************************
			//DESCUENTO FINANCIERO/FINANCIACION
			//*****************************************************************************************
			if(oPedidosCab.getFinPorce()!=0) 
				pdFinan = MdShared.Redondea((oPedidosCab.getFinPorce() * dTot/100),2);
			// A negative financing amount is clamped to zero, so FinPorce can only add to the
			// total.
			if (pdFinan < 0) pdFinan = 0; 
			if (pdFinan != 0) {
				if (oPedidosCab.getFinIVA() != 0)  {
					oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
					pdPivaFin = oTmpIvas.getIVA();
					pdCIVAFin = MdShared.Redondea((pdFinan * oTmpIvas.getIVA())/100,2);
						//*****************************************************************************************
						//RECARGO DE EQUIVALENCIA
						//*****************************************************************************************
						if (oPedidosCab.getRegFisReq().trim().equals("1")) {
							pdPreqFin = oTmpIvas.getREQ();
							if (pdPreqFin != 0)
								pdCREQFin = MdShared.Redondea((pdFinan * oTmpIvas.getREQ())/100,2);
						}
					
					}
				}
			
			// Final total rounded to 2 decimals; e.g. dTot 121.00 with 2% financing at 21% VAT
			// gives 2.42 + 121.00 + 0.51 = 123.93.
			pdTOTALREGA = MdShared.Redondea(pdFinan+dTot+pdCIVAFin+pdCREQFin,2);
		} catch (Exception e) {
			AvisoSale("ERROR (fxOrdenaT)" , e.getMessage() , "");
		}					
	}
	/**
	 * Every manager gets the open db, so AbrirBD must succeed first.
	 */
	private void CargaGestores(){
		try {
			gestorGEN = new GestorGeneral( db);
			gestorAGE = new GestorAgente(db);
			gestorPEDCAB = new GestorPedCAB(db);
			gestorPEDLIN= new GestorPedLIN(db);
			gestorART= new GestorArt(db);
			gestorOFERTA = new GestorOfertas(db);
			gestorTMPOF = new GestorTmpCalOfe(db);
			gestorTMPROM = new GestorTmpCalProm(db);
			gestorTR = new GestorResiduos(db);
			gestorPROMEXT = new GestorPromExt(db);			
			gestorTMPIVAS = new GestorTmpIvas(db);
			gestorSERIE= new GestorSerie(db);
			gestorIMP= new GestorTmpImp(db);
			gestorCLI= new GestorCliente(db);
			gestorNECLI = new GestorNECli(db);
			gestorENT = new GestorEntrega(db);
			gestorTmpNew = new GestorTmpNew(db);
			gestorTmpSel = new GestorTmpSel(db);
			gestorPEDLINTRZ= new GestorPedLinTRZ(db);
		}catch (Exception e){
			Toast toast1 = Toast.makeText(getApplicationContext(), e + "" , Toast.LENGTH_SHORT);
			toast1.show();
		}
	}
	//******************************************************************
	public boolean AbrirBD(){
		try{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e){
			Toast toast2 = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
			toast2.show(); 
			return false;
		}
	}	
	private boolean CargaGenerales(){
		try{
			oGeneral = gestorGEN.leeGeneral();
			// Fun must have at least 13 characters, or the exception makes this return false.
			pcTipoTRZ = oGeneral.getFun().substring(12, 13);
			return true;
		} catch (Exception e){
			Toast toast2 = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
			toast2.show(); 
			return false;
	}	
	}
	private boolean CargaAgente(){
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return (oAgente == null)?false:true;
		} catch (Exception e){
			Toast toast2 = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
			toast2.show(); 
			return false;
		}
	} 
	//******************************************************************
	//CARGAR PEDIDO
	private boolean leePedido(String cpedido, int iejer, String cserie,  int icentro, int iemisor, float dnumero){
		try{
			oPedidosCab =  gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, iemisor, dnumero);
			return (oPedidosCab == null)?false:true;				 
		}catch(Exception e){
			Toast toast2= Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG);
			toast2.show(); 
			return false;
		}
	}
	
	/**
	 * Returns the number of rows, not a value. It returns -1 if reading the cursor fails, while an
	 * error in rawQuery itself reaches the caller.
	 */
	public int ExecuteScalar(String cQuery) {
		Cursor rst = db.rawQuery(cQuery,null);
		int n = 0;
		try{
        	if ( rst.moveToFirst() ) 
            	 do {n++;} 
            	while(rst.moveToNext());
            //Cierre de recurso.	
            rst.close();
        } catch (Exception e) {
            n=-1;
            rst.close();
        }
        return n;
	}

    /**
     * fxTamC -> Obtiene la unidades de envase y múltiplo de compra del artículo
     *
     * @param cTipoArt - Tipo de artículo
     * @param dSumTam  - Suma tamaño
     * @param dMulti   - Unidad de multiplo de compra, según el tipo de artículo
     * @param dCsm     - Consumo del artículo
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        // pdTamU and pdTamC are only set here; pdTamU below 1 falls back to 1. For example,
        // dSumTam 12 and dMulti 6 give pdTamU 12 and pdTamC 2.
        pdTamU = dSumTam;

        float dMulT;
        if (pdTamU <= 0) {
            pdTamU = 1;
        }
        // A zero multiple would divide by zero, so it becomes 1, as it does for type "2". cTipoArt
        // must not be null because trim() is called on it.
        if (dMulti == 0 || cTipoArt.trim().equals("2")) {
            dMulT = 1;
        } else {
            dMulT = dMulti;
        }
        float dCmoC = dCsm / dMulT;
        // The result can be fractional: 4 / 6 leaves 0.667, which the check below does not touch.
        // Only a negative multiple makes it 1.
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0) {
            pdTamC = 1;
        }
        // Type "2" always ends with both sizes at 1, whatever was passed in.
        if (cTipoArt.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    /* -------------------------------------------------------------------------
     * BuscaTarifa()
     */
    private float BuscaTarifa() {
        float dRes = 0;

        // Only tariffs 1 to 6 are mapped; any other value returns a price of 0, not an error.
        switch (oPedidosCab.getTari()) {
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
        return dRes;
    }

    /* -------------------------------------------------------------------------
     * TienePrese()
     */
    private boolean TienePrese(String cCodigo) {
        boolean lRes;
        // The lookup gets the code as MdShared.LPAD returns it for length 10, not the raw code.
        String cStrAux = MdShared.LPAD(cCodigo, 10);
        lRes = gestorART.TienePrese(cStrAux);
        return lRes;
    }

    /**
     * leeArtEnv -> Lee los datos del artículo del envase indicado
     *
     * @param cCodigo - Código del artículo del envase a leer
     * @param cDE     - DE del artículo a leer
     * @return - true - lee correctamente
     */
    private boolean leeArtEnv(String cCodigo, String cDE) {
        boolean lRes = false;
        //  lógica para leer artículo del envase
        try {
            // If the lookup throws, this assignment is skipped, so oArtEnv keeps its earlier value
            // even though false is returned.
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
            // A null result also returns false and leaves oArtEnv null.
            lRes = (oArtEnv != null);
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /* -------------------------------------------------------------------------
     * StringToInteger()
     */
    private int StringToInteger(String cValor) {
        int iRes;
        try {
            // Commas become dots, so "3,5" turns into "3.5", which parseInt rejects, and 0 is
            // returned. A null argument is not caught and throws.
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            iRes = 0;
        }
        return iRes;
    }

    /* -------------------------------------------------------------------------
     * StringTofloat()
     */
    private float StringTofloat(String cValor) {
        float dRes;
        try {
            // Accepts either decimal mark: "3,5" and "3.5" both give 3.5. Unparseable text gives
            // 0, and null throws.
            dRes = Float.parseFloat(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            dRes = 0;
        }
        return dRes;
    }

    /**
     * FloatToString
     *
     * @param dValor - Valor a convertir
     * @param iDeci  - Número de decimales (no se usa)
     * @return - Valor como texto, con punto decimal
     */
    private String FloatToString(float dValor, int iDeci) {
        String cRes;
        // %f always prints six decimals, for example 2.5 gives "2.500000". The replace turns a
        // comma decimal mark from the default locale into a dot.
        cRes = String.format(Locale.getDefault(), "%f", dValor).replace(",", ".");
        return cRes;
    }

    /**
     * Aviso -> Muestra mensaje
     *
     * @param cMensaje - Texto mensaje
     */
    public void Aviso(String cMensaje) {
        // A background task calls it too: the dialog is then built on the UI thread.
        if (MdShared.PasaAlHiloUI(this, () -> Aviso(cMensaje))) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Acme Soft)");
        builder.setMessage(cMensaje);
        // With cancel disabled, only the button closes the dialog.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * CABPDF - Cabecera página
     *
     * @param iPag - Número página
     * @return - Objeto PDF
     */
    private Element CABPDF(int iPag) {
        //  cabecera -> 1 línea (1)
        PdfPTable tbCabecera = new PdfPTable(2);
        tbCabecera.setWidthPercentage(100);
        tbCabecera.getDefaultCell().setBorderWidth(0.5f);
        //
        Element elemR1;
        Element elemR2;
        Element elemCa;
        //  0 Col.1 -> Tipo Documento + Dirección envío
        elemR1 = TipoDocu();
        PdfPCell ld1 = createCell(1, 1);
        ld1.addElement(elemR1);
        tbCabecera.addCell(ld1);
        //
        //  0 Col.2 -> Datos del cliente
        elemR2 = DatosCli();
        ld1 = createCell(1, 1);
        ld1.addElement(elemR2);
        tbCabecera.addCell(ld1);
        //
        //  1 Col.1 -> Agente + Página + Línea 1
        elemCa = Agente(iPag);
        PdfPCell ld3 = createCell(2, 1);
        ld3.addElement(elemCa);
        tbCabecera.addCell(ld3);
        //
        //  1 Col.1 -> Línea 2
        PdfPTable tbCa = (PdfPTable) TituLin();
        ld3 = new PdfPCell(tbCa);
        // The title table spans both header columns so it lines up with the full-width detail
        // lines.
        ld3.setColspan(2);
        ld3.setBorderWidth(0.3f);
        tbCabecera.addCell(ld3);
        //
        return tbCabecera;
    }

    /**
     * LINEAPDF - Línea de detalle detalle
     *
     * @param cCodArt - Código artículo
     * @param cDesc   - Descripción artículo
     * @param cCant   - Cantidad (unidades || compras || caja...)
     * @param cAgrup  - Código Agrupación
     * @param cPrec   - Precio artículo
     * @param cDto    - Descuento artículo
     * @param cImpo   - Importe
     * @param cLote   - Código Lote
     * @return - Objeto PDF
     */
    private Element LINEAPDF(String cCodArt, String cDesc, String cCant, String cAgrup,
                             String cPrec, String cDto, String cImpo, String cLote) {
        // Each configured width gets 4 extra when it is non-zero, for example 10 becomes 14; a
        // zero setting stays 0.
        float w1 = piUSUCod;
        if (piUSUCod != 0) {
            w1 = w1 + 4;
        }
        float w2 = piUSUDes;
        if (piUSUDes != 0) {
            w2 = w2 + 4;
        }
        float w3 = piUSUCan;
        if (piUSUCan != 0) {
            w3 = w3 + 4;
        }
        float w4 = piUSUTip;
        if (piUSUTip != 0) {
            w4 = w4 + 4;
        }
        float w5 = piUSUPre;
        if (piUSUPre != 0) {
            w5 = w5 + 4;
        }
        float w6 = piUSUDto;
        if (piUSUImp != 0) {
            w6 = w6 + 4;
        }
        float w7 = piUSUImp;
        if (piUSUImp != 0) {
            w7 = w7 + 4;
        }
        float w8 = piUSULot;
        if (piUSULot != 0) {
            w8 = w8 + 4;
        }
        float w9 = piUSUAgru;
        if (piUSUAgru != 0) {
            w9 = w9 + 4;
        }

        // The width order (code, description, lot, grouping, quantity, price, discount, amount)
        // must match the cell order below and the titles in TituLin, or values land under the
        // wrong heading.
        float[] columnWidths = {w1, w2, w8, w9, w3, w5, w6, w7};
        PdfPTable tbLineaRes = new PdfPTable(columnWidths);
        tbLineaRes.setWidthPercentage(100);
        PdfPCell lc = new PdfPCell(new Paragraph(cCodArt, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cDesc, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_LEFT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cLote, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_LEFT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cAgrup, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cCant, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cPrec, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cDto, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cImpo, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);

        return tbLineaRes;
    }

    /**
     * TipoDocu -> Tipo Documento
     *
     * @return - Objeto PDF
     */
    private Element TipoDocu() {
        // Creamos la tabla donde incluiremos las columnas
        //  recuadro princial
        PdfPTable tb5 = new PdfPTable(1);
        /*  ancho tabla 100% */
        tb5.setWidthPercentage(100);
        //  título Col.1 -> Tipo Documento
        PdfPCell c51 = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        c51.setPadding(2);
        c51.setGrayFill(0.85f);
        c51.setBorderWidth(0.3f);
        tb5.addCell(c51);
        //
        //  1 Col.1 ->  Cuerpo
        c51 = new PdfPCell();
        c51.setBorderWidth(0.3f);
        // The fixed height keeps the box the same size whatever its content, so both header
        // columns stay aligned.
        c51.setFixedHeight(72);
        //
        String cDato;
        String cDato1;
        String cDato2;
        String cDato3;
        cDato = oPedidosCab.getDocDoc();
        cDato1 = "Serie:    " + pcNomSerie;
        cDato2 = "Numero:   " + oPedidosCab.getPedido();
        cDato3 = "Fecha:    " + oPedidosCab.getFecha();
        // The supply date is added only when the document type, trimmed, is exactly "Pedido"; the
        // match is case-sensitive.
        if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            cDato3 = cDato3 + "     Fecha suministro: " + oPedidosCab.getFechaSum();
        }
        Paragraph w51 = new Paragraph();
        w51.add(new Phrase(cDato + "\n", arial20));
        w51.add(new Phrase(cDato1 + "\n", arial));
        w51.add(new Phrase(cDato2 + "\n", arial));
        w51.add(new Phrase(cDato3 + "\n", arial));
        c51.addElement(w51);
        tb5.addCell(c51);
        //  título Col.1 ->  -> Dirección envio
        c51 = new PdfPCell(new Paragraph("Direcci\u00c3\u00b3n de envio", arialSmall));
        c51.setPadding(2);
        c51.setGrayFill(0.85f);
        c51.setBorderWidth(0.3f);
        tb5.addCell(c51);
        //
        //  1 Col.1 -> Dirección envio + Numero + Código postal + Población + Provincia
        c51 = new PdfPCell();
        c51.setBorderWidth(0.3f);
        c51.setFixedHeight(55);
        //
        cDato = "";
        // The delivery point is looked up with piDE padded to three digits, for example 7 becomes
        // "007".
        oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%03d", piDE));
        if (oEntrega != null) {
            // The prefix is followed by "/" only when it is not blank, and the number is added
            // after a comma only when it is not blank. For example "C", "Mayor" and "12" give
            // "C/Mayor,12".
            cDato = oEntrega.getSigla().trim();
            if (!cDato.trim().equals("")) {
                cDato = cDato + "/";
            }
            cDato = cDato + oEntrega.getDomicilio().trim();
            cDato1 = oEntrega.getNumero();
            if (!cDato1.trim().equals("")) {
                cDato = cDato + "," + cDato1;
            }
            cDato1 = oEntrega.getCodPos().trim() + " " + oEntrega.getPobla().trim();
            cDato2 = oEntrega.getProvincia().trim();
        } else {
            // With no delivery record, single spaces keep three lines in the box.
            cDato = " ";
            cDato1 = " ";
            cDato2 = " ";
        }
        Paragraph w52 = new Paragraph();
        w52.add(new Phrase(cDato + "\n", arial));
        w52.add(new Phrase(cDato1 + "\n", arial));
        w52.add(new Phrase(cDato2 + "\n", arial));
        c51.addElement(w52);
        tb5.addCell(c51);
        return tb5;
    }

    /**
     * DatosCli -> Datos del cliente
     */
    private Element DatosCli() {
        // Creamos la tabla donde incluiremos las columnas
        //  recuadro princial
        PdfPTable tb5 = new PdfPTable(1);
        /*  ancho tabla 100% */
        tb5.setWidthPercentage(100);
        //  título Col.1 -> Datos cliente
        PdfPCell c51 = new PdfPCell(new Paragraph("Datos cliente", arialSmall));
        c51.setPadding(2);
        c51.setGrayFill(0.85f);
        c51.setBorderWidth(0.3f);
        tb5.addCell(c51);
        //
        //  1 Col.1 ->  Cuerpo
        c51 = new PdfPCell();
        c51.setBorderWidth(0.3f);
        // The fixed height leaves room for the six lines added below, which are always added even
        // when empty, so the box height never changes.
        c51.setFixedHeight(137);
        //
        //  rellenar datos cliente
        String cNom1;
        String cNom2;
        String cDato1;
        String cDato2;
        String cDato3;
        String cDato4;
        // Checked on every call but only ever switches the flag on.
        if (!plSWFR && oCliente.getTipoCli() == 9 && pcShLicencia.trim().equals("GRE")) {
            plSWFR = true;
        }
        if (!plSWFR) {
            cNom1 = oPedidosCab.getNomFis();
            cNom2 = oPedidosCab.getNomCom();
            //
            cDato1 = oCliente.getSigla().trim() + " " + oCliente.getDomicilio().trim() + "," + oCliente.getNumero();
            cDato2 = oCliente.getCodPos() + " " + oCliente.getPoblacion() + "   Tlf:" + oCliente.getTelefono1();
            cDato3 = oCliente.getProvincia();
            // Unlike the delivery lookup, the DE here is space-padded, so 7 prints as "  7".
            cDato4 = oCliente.getCif() + "          " + oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%3d", oCliente.getDE());
        } else {
            if (pcShLicencia.trim().equals("GRE")) {
                // Under licence "GRE", once the flag is set, the client's data is replaced by a
                // fixed cash-sale title and blank lines.
                cNom1 = "VENTAS CONTADO";
                cNom2 = "";
                cDato1 = "";
                cDato2 = "";
                cDato3 = "";
                cDato4 = "";
            } else {
                // Other licences take the billing data stored in the order header instead of the
                // client record.
                cNom1 = oPedidosCab.getNomFis();
                cNom2 = oPedidosCab.getNomCom();
                //
                cDato1 = oPedidosCab.getFSigla().trim() + " " + oPedidosCab.getFDom().trim() + "," + oPedidosCab.getFNum();
                cDato2 = oPedidosCab.getFCodPo().trim() + " " + oPedidosCab.getFPob() + "   Tlf:" + oPedidosCab.getPedidoNE();
                cDato3 = oPedidosCab.getFProv();
                if (pcShLicencia.trim().equals("GRE")) {
                    cDato4 = "";
                } else {
                    cDato4 = oPedidosCab.getNIF() + "          ";
                }
            }
        }
        Paragraph w51 = new Paragraph();
        w51.add(new Phrase(cNom1 + "\n", arial20));
        w51.add(new Phrase(cNom2 + "\n", arial));
        w51.add(new Phrase(cDato1 + "\n", arial));
        w51.add(new Phrase(cDato2 + "\n", arial));
        w51.add(new Phrase(cDato3 + "\n", arial));
        w51.add(new Phrase(cDato4 + "\n", arial));
        c51.addElement(w51);
        tb5.addCell(c51);

        return tb5;
    }

    /**
     * Agente -> Datos Agente + Pagina
     *
     * @param iPag - Número página
     * @return - Objeto PDF
     */
    private Element Agente(int iPag) {
        float iAlturaLinea = 9;
        //  tabla para presentar datos agente + página
        PdfPTable tb5 = new PdfPTable(1);
        /*  ancho tabla 100% */
        tb5.setWidthPercentage(100);
        //
        //  1 Col.1 -> Agente + Página
        PdfPCell c51 = new PdfPCell();
        c51.setPadding(2);
        c51.setBorderWidth(0);
        c51.setFixedHeight(16);
        //
        String cDato = String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom();
        // The agent text is padded to 195 characters so the page label sits far to the right
        // within the same paragraph.
        cDato = MdShared.RPAD(cDato, 195);
        String cDato1;
        // -- PAGINA
        cDato1 = "P\u00c3\u00a1gina: " + String.format(Locale.getDefault(), "%3d", iPag);
        Paragraph w51 = new Paragraph(cDato + cDato1, arial);
        // A leading of 9 inside the 16-high cell keeps the agent and page text on one line.
        w51.setLeading(iAlturaLinea);
        c51.addElement(w51);
        tb5.addCell(c51);
        return tb5;
    }

    /**
     * TituLin -> Tabla Título líneas detalle
     *
     * @return - Objeto PDF
     */
    private Element TituLin() {
        // These widths must be worked out the same way as in LINEAPDF, so the titles stay over
        // their columns.
        float w1 = piUSUCod;
        if (piUSUCod != 0) {
            w1 = w1 + 4;
        }
        float w2 = piUSUDes;
        if (piUSUDes != 0) {
            w2 = w2 + 4;
        }
        float w3 = piUSUCan;
        if (piUSUCan != 0) {
            w3 = w3 + 4;
        }
        float w4 = piUSUTip;
        if (piUSUTip != 0) {
            w4 = w4 + 4;
        }
        float w5 = piUSUPre;
        if (piUSUPre != 0) {
            w5 = w5 + 4;
        }
        float w6 = piUSUDto;
        if (piUSUImp != 0) {
            w6 = w6 + 4;
        }
        float w7 = piUSUImp;
        if (piUSUImp != 0) {
            w7 = w7 + 4;
        }
        float w8 = piUSULot;
        if (piUSULot != 0) {
            w8 = w8 + 4;
        }
        float w9 = piUSUAgru;
        if (piUSUAgru != 0) {
            w9 = w9 + 4;
        }

        // This order must match the title cells added below and the cell order in LINEAPDF.
        float[] columnWidths = {w1, w2, w8, w9, w3, w5, w6, w7};
        PdfPTable tbLinea = new PdfPTable(columnWidths);
        tbLinea.setWidthPercentage(100);
        //  Col.1 -> Título línea
        PdfPCell lc2 = new PdfPCell(new Paragraph(" Articulo", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        //
        //  Col.2 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Descripci\u00c3\u00b3n", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_LEFT);
        tbLinea.addCell(lc2);
        //
        //  Col.3 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Lote", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_LEFT);
        tbLinea.addCell(lc2);
        //
        //  Col.4 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Agrupacion", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        //
        //  Col.5 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Cantidad", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        //
        //  Col.6 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Precio", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        //
        //  Col.7 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Dto.", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        //
        //  Col.8 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Importe", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        return tbLinea;
    }

    /**
     * TITUPIEPDF - Título pie
     *
     * @return - Objeto PDF
     */
    private Element TITUPIEPDF() {
        //  título pie -> 1 línea (1)
        PdfPTable tbCabecera = new PdfPTable(2);
        tbCabecera.setWidthPercentage(100);
        tbCabecera.getDefaultCell().setBorderWidth(0.5f);
        //
        //  0 Col.1 -> Título pie
        PdfPTable elemR1;
        // The cast throws ClassCastException unless TituPie returns a PdfPTable.
        elemR1 = (PdfPTable) TituPie();
        PdfPCell ld1 = new PdfPCell(elemR1);
        // The single cell spans both columns, so the footer title uses the full page width.
        ld1.setColspan(2);
        ld1.setBorderWidth(0.3f);
        tbCabecera.addCell(ld1);
        //
        return tbCabecera;
    }

	// metodos sobre element
	private Element TituPie() {
		PdfPTable datatablePie = new PdfPTable(new float[] { 9,7,9,6,9,6,9,14 });
		datatablePie.setWidthPercentage(100);
		PdfPCell cell;

		cell = new PdfPCell(new Paragraph(" Subtotales", arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(" Dto./Qto.", arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(" Bases", arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		// Licence GDT shows IGIC labels instead of IVA. The cell count stays the same either way.
		if (pcShLicencia.trim().equals("GDT")) {
			cell = new PdfPCell(new Paragraph(" % IGIC", arialSmall));
			cell.setPadding(2);
			cell.setBorderWidth(0.3f);
			cell.setGrayFill(.85f); 
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			datatablePie.addCell(cell);
			cell = new PdfPCell(new Paragraph(" Imp.IGIC", arialSmall));
			cell.setPadding(2);
			cell.setBorderWidth(0.3f);
			cell.setGrayFill(.85f); 
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			datatablePie.addCell(cell);
		} else {
			cell = new PdfPCell(new Paragraph(" % IVA", arialSmall));
			cell.setPadding(2);
			cell.setBorderWidth(0.3f);
			cell.setGrayFill(.85f); 
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			datatablePie.addCell(cell);
			cell = new PdfPCell(new Paragraph(" Imp.IVA", arialSmall));
			cell.setPadding(2);
			cell.setBorderWidth(0.3f);
			cell.setGrayFill(.85f); 
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			datatablePie.addCell(cell);
		}
		cell = new PdfPCell(new Paragraph(" % RE", arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(" Impte.RE", arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(" TOTAL "+oPedidosCab.getDocDoc(), arialSmall));
		cell.setPadding(2);
		cell.setBorderWidth(0.3f);
		cell.setGrayFill(.85f); 
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		datatablePie.addCell(cell);
		return datatablePie;
	}

	/**
	 * One row of totals values. It uses the same column widths as TituPie so the values line up
	 * under the header labels. Cells have no border and are right-aligned, and the last one uses
	 * the larger font.
	 */
	private Element PIEPDF(String cS1AlbaCesPie,String cS2BaseImp,String cS3DtoPcs,String cS4Por,String cS5ImpIva,String cS6ImpRec,String cS7Pvp,String cS8Nombre) {
		PdfPTable datatablePie = new PdfPTable(new float[] { 9,7,9,6,9,6,9,14 });
		datatablePie.setWidthPercentage(100);
		PdfPCell cell;
		cell = new PdfPCell(new Paragraph(cS1AlbaCesPie, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS2BaseImp, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS3DtoPcs, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS4Por, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS5ImpIva, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS6ImpRec, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS7Pvp, arial));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		cell = new PdfPCell(new Paragraph(cS8Nombre, arial15));
		cell.setBorderWidth(0);cell.setBorderWidthLeft(0);cell.setBorderWidthRight(0);cell.setBorderWidthTop(0);cell.setBorderWidthBottom(0);
	    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    datatablePie.addCell(cell);
		return datatablePie;
	}
	
	/**
	 * Empty cell with no padding and a 0.3 border, spanning the given number of columns and rows.
	 */
	private PdfPCell createCell(int pintColspan, int pintRowspan) {
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0);
		cell.setBorderWidth(.3f);
		cell.setColspan(pintColspan);
		cell.setRowspan(pintRowspan);
		return (cell);
	}
	/**
	 * Sets the PDF and logo file paths inside the app's external files directory, creating the
	 * directory first if it does not exist. Returns false only if an exception is thrown.
	 */
	private boolean CargaPath(){

		boolean lRes=false;
		File file;
		try
		{
			String NombreDirectorio = this.getExternalFilesDir(null)+ "/"+"MiBaseDeDatos/";
			file = new File(NombreDirectorio);
			if(!file.exists()){
				System.out.println("creando directorio: "+ "MiBaseDeDatos");
				file.mkdirs();
			}

			pcNomFac=file.getAbsolutePath()+"/infoDocu.pdf";
			pcNomLogo=file.getAbsolutePath()+"/logo.jpg";

			lRes=true;
		}
		catch (Exception e)	{
		}
		return lRes;
	}
	/**
	 * Must run before TituPie or CargaCABE1, since both call trim() on the licence. Missing values
	 * default to "" and false.
	 */
	public void leeParametros(){
		SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia=prefe.getString("licencia", "");
		plSD=prefe.getBoolean("sdBD", false);
		
	}

	/**
	 * Builds the temporary print rows for the document header: "C" rows for the header block, "D"
	 * rows for the customer block and one "F" row for the title. Returns false if anything throws;
	 * rows already written by GrabaTmp stay in place.
	 */
	private boolean CargaCABE1() {
		boolean lRes=true;
		int li;
		String cDato;
		String cDato1;
		String cDato2;
		String cDato3;
		boolean lMisma;

		try
		{
			if (!pcTXTCAB1.trim().equals(""))
				gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","","","","","",0.f);
			
			if (!pcTXTCAB2.trim().equals(""))
				gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","","","","","",0.f);
			
			if (!pcTXTCAB3.trim().equals(""))
				gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","","","","","",0.f);
			
			if (!pcTXTCAB4.trim().equals(""))
				gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","","","","","",0.f);

			if (!pcTXTCAB5.trim().equals(""))
				gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","","","","","",0.f);
			
			// These licence codes add blank 60-character rows under index 5, after any custom
			// header text, so the date row starts lower down.
			if (pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR"))
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.f);
			if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")) {
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.f);
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.f);
				gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.f);
			}
			
			cDato="Fecha :"+oPedidosCab.getFecha()+" "+oPedidosCab.getHoraMov();
			cDato1=MdShared.LPAD(cDato,60);
			gestorIMP.GrabaTmp("C",6,"s",cDato1,"","","","","","","","","",0.f);

			cDato2=pcNomSerie+" "+oPedidosCab.getPedido().trim();
			cDato2=MdShared.RPAD(cDato2,60);
			gestorIMP.GrabaTmp("C",7,"s",Filtro(cDato2),"","","","","","","","","",0.f);
			// 23 spaces, the 13-character label and 17 spaces make 53 characters.
			cDato2=MdShared.Repite(" ", 23)+"C L I E N T E"+MdShared.Repite(" ", 17);
			gestorIMP.GrabaTmp("C",8,"s",cDato2,"","","","","","","","","",0.f);

			// Under licence GRE a customer of type 9 is switched to the branch that prints names
			// and addresses from the order header instead of the customer record.
			if (!plSWFR && oCliente.getTipoCli()==9 && pcShLicencia.trim().equals("GRE"))
				plSWFR=true;
			
			if (!plSWFR) {
				cDato2=Filtro(oCliente.getNomFis());
				// With pcDos "1" only the name row, with the customer code appended, is written.
				// With "0" the address rows 2 to 4 follow. Any other value writes neither.
				if (pcDos.trim().equals("1"))
					cDato2=Filtro(oCliente.getNomFis())+"("+oCliente.getCodigo()+")";
				gestorIMP.GrabaTmp("D",1,"",cDato2,"","","","","","","","","",0.f);
				if (pcDos.trim().equals("0")) {
					cDato2=oCliente.getSigla().trim()+" "+Filtro(oCliente.getDomicilio()).trim()+","+oCliente.getNumero();
					gestorIMP.GrabaTmp("D",2,"",cDato2,"","","","","","","","","",0.f);
					cDato2=oCliente.getCodPos()+" "+Filtro(oCliente.getPoblacion())+"   Tlf:"+oCliente.getTelefono1();
					gestorIMP.GrabaTmp("D",3,"",cDato2,"","","","","","","","","",0.f);
					cDato2="     "+oCliente.getCodigo();
					if (piDE!=0)
						cDato2=cDato2+"/"+String.format(Locale.getDefault(), "%03d", piDE);
					// A non-empty supplier replaces the whole code, including any delivery suffix,
					// with the value from oNECli, so oNECli must be set on this path.
					if (!oPedidosCab.getProveedor().trim().equals("")) 
						cDato2=oNECli.getCodOrigen();
					cDato3=Filtro(oCliente.getProvincia())+" Cod:"+cDato2.trim()+"  CIF:"+oCliente.getCif();
					gestorIMP.GrabaTmp("D",4,"",cDato3,"","","","","","","","","",0.f);
				}
				cDato1=MdShared.RPAD(Filtro(oCliente.getNomCom()),40);
				// Delivery points are looked up by customer and a three-digit key, so piDE 7
				// becomes "007".
				oEntrega=gestorENT.lee(pcCli,String.format(Locale.getDefault(), "%03d", piDE));
				if (oEntrega!=null) {
					// A difference in any of these fields prints the separate delivery block in
					// rows 5 to 7. If they all match, or no delivery record exists, row 5 holds
					// only the commercial name.
					lMisma=true;
					if (!oCliente.getSigla().trim().equals(oEntrega.getSigla().trim()))		 		// Siglas
						lMisma=false;
					if (!oCliente.getDomicilio().trim().equals(oEntrega.getDomicilio().trim()))	 	// Calle
						lMisma=false;
					if (!oCliente.getNumero().trim().equals(oEntrega.getNumero().trim()))	 		// Número
						lMisma=false;
					if (!oCliente.getCodPos().trim().equals(oEntrega.getCodPos().trim())) 	 		// CP
						lMisma=false;
					if (!Filtro(oCliente.getDomicilio().trim()).equals(Filtro(oEntrega.getDomicilio().trim())))	 // Calle
						lMisma=false;
					if (!Filtro(oCliente.getPoblacion().trim()).equals(Filtro(oEntrega.getPobla().trim()))) 	 // Poblacion
						lMisma=false;
					if (!lMisma) {
							// "Entrega" (7 characters) plus 13 spaces gives the same 20-character
							// indent used for the name in the other branches. With the
							// 40-character padded name that is 60 characters, and the cut keeps it
							// at 60.
							cDato="Entrega"+MdShared.Repite(" ", 13)+cDato1;
							cDato=Filtro(cDato);
							if (cDato.length()>60)
								cDato=cDato.substring(0,60);
							gestorIMP.GrabaTmp("D",5,"s",cDato,"","","","","","","","","",0.f);

							cDato=oEntrega.getSigla().trim()+" "+Filtro(oEntrega.getDomicilio().trim());
							if (!cDato.trim().equals(""))
								cDato=cDato+",";
							cDato3=cDato+Filtro(oEntrega.getNumero());
							li=6;
							// A blank delivery street row is skipped rather than written empty.
							if (!cDato3.trim().equals(""))
								gestorIMP.GrabaTmp("D",li,"",cDato3,"","","","","","","","","",0.f);
							cDato=oEntrega.getCodPos().trim()+" "+Filtro(oEntrega.getPobla().trim());
								if (!oEntrega.getTlf1().trim().equals(""))
									cDato=cDato+" Tlf:"+Filtro(oEntrega.getTlf1().trim());
							li=7;
							if (!cDato.trim().equals("")) {
								cDato3=MdShared.RPAD(cDato,60);
								gestorIMP.GrabaTmp("D",li,"s",cDato3,"","","","","","","","","",0.f);
							}
					}
					else {
						// Indents the 40-character name by 20 spaces, giving 60 characters.
						cDato1=MdShared.Repite(" ", 20)+cDato1;
						gestorIMP.GrabaTmp("D",5,"s",cDato1,"","","","","","","","","",0.f);
					}
				}
				else {
					cDato1=MdShared.Repite(" ", 20)+cDato1;
					gestorIMP.GrabaTmp("D",5,"s",cDato1,"","","","","","","","","",0.f);
				}
			}
			else {
				cDato2=Filtro(oPedidosCab.getNomFis());
				if (pcDos.trim().equals("1"))
					cDato2=oPedidosCab.getNomFis()+"(Nueva Alta)";
				// Under GRE the printed name is always this fixed text, even when pcDos is "1".
				if (pcShLicencia.trim().equals("GRE"))
					cDato2="VENTAS CONTADO";
				gestorIMP.GrabaTmp("D",1,"",cDato2,"","","","","","","","","",0.f);
				if (pcDos.trim().equals("0")) {
					// Row 2 is still written, empty, when there is no street, so the later rows
					// keep their positions.
					if (oPedidosCab.getFDom().trim().equals(""))
						cDato2="";
					else {
						cDato2=oPedidosCab.getFSigla().trim()+" "+oPedidosCab.getFDom().trim();
						// The comma is added only when both a street and a number are present.
						if (!cDato2.trim().equals("") && !oPedidosCab.getFNum().trim().equals(""))
							cDato2=cDato2+",";
					
						cDato2=cDato2+oPedidosCab.getFNum();
						if (cDato2.length()>60)
							cDato2=cDato2.substring(0,60);
					}

					li=2;
					gestorIMP.GrabaTmp("D",li,"",cDato2,"","","","","","","","","",0.f);
					cDato2=oPedidosCab.getFCodPo()+" "+oPedidosCab.getFPob();
					if (!oPedidosCab.getPedidoNE().trim().equals(""))
						cDato2=cDato2+"   Tlf:"+oPedidosCab.getPedidoNE();

					if (cDato2.length()>60)
						cDato2=cDato2.substring(0,60);
					gestorIMP.GrabaTmp("D",3,"",cDato2,"","","","","","","","","",0.f);

					cDato2=Filtro(oPedidosCab.getFProv());
					// The CIF is left out under GRE.
					if (!pcShLicencia.trim().equals("GRE"))
						cDato2=cDato2+"  CIF:"+oPedidosCab.getNIF();
					gestorIMP.GrabaTmp("D",4,"",cDato2,"","","","","","","","","",0.f);
				}
				cDato1=MdShared.RPAD(Filtro(oPedidosCab.getNomCom()),40);
				cDato1=MdShared.Repite(" ", 20)+cDato1;
				gestorIMP.GrabaTmp("D",5,"s",cDato1,"","","","","","","","","",0.f);
			}

			// The title row is always exactly 60 characters, either cut or padded.
			if (pcWTITU.length()>60)
				pcWTITU=pcWTITU.substring(0,60);
			else
				pcWTITU=MdShared.RPAD(pcWTITU,60);
			gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","",0.f);
		}
		catch (Exception e)
		{lRes=false;}

		return lRes;
	}

    /**
     * Writes the body of the order shown in oPedidosCab to the temporary print table through
     * gestorIMP.GrabaTmp. This covers one row per order line, extra lot and kit rows, a container
     * block and a final "M" summary row. li_letra numbers the rows from 1, in write order. Returns
     * false on any exception; rows already written by GrabaTmp are not removed here.
     */
    private boolean CargaCUERPO1()
    {
        String  lcString = "";
        int     li_letra = 0;
        float   lfValor = 0.0F;
        boolean llResls = true;
        Cursor  lcCursor1;
        String  lcCadIMP;
        int liLinea;
        int iSubLin;
        String cPropio;
        float fCanTot = 0.0f;


        try {
            // Lines of the order, in line/subline order
            String lcSQL1 = "SELECT fiLinea, fiSubLinea FROM PedidosLin "
                    + "WHERE PedidosLin.fcPed = ? "
                    + "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje()) + " "
                    + "AND PedidosLin.fcSer = ? "
                    + "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro()) + " "
                    + "AND PedidosLin.fiTer = " + oPedidosCab.getTermi() + " "
                    + "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero()).replace(",",".") + " "
                    +"ORDER BY fiLinea, fiSubLinea ";
            // Numeric keys are put straight into the SQL text. With %f, Locale.getDefault() may
            // write a decimal comma, so replace(",", ".") keeps a valid SQL number; e.g. 123
            // becomes "123,000000" and then "123.000000". Only order and series are bound as
            // arguments.
            Cursor cursor = db.rawQuery(lcSQL1, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            if (cursor.moveToFirst()) {
                do {


                    liLinea = cursor.getInt(0);
                    iSubLin = cursor.getInt(1);

                    oPedidosLin = gestorPEDLIN.leePedidoLin(oPedidosCab.getPedido(),
                            oPedidosCab.getEje(),
                            oPedidosCab.getSerie(),
                            oPedidosCab.getCentro(),
                            oPedidosCab.getTermi(),
                            oPedidosCab.getNumero(),
                            liLinea,
                            iSubLin);
                    // A line that cannot be read is skipped and uses no row number.
                    if (oPedidosLin != null){

                        String cProPioCod = "";
                        String cPropioNom = "";
                        cPropio = "";

                        // Runs before each line is built, so slots that this line never assigns,
                        // such as pcWL[13], are read in the state this call leaves them in.
                        AceraWL();


                        // A line with a ClaveLP is printed as a heading only on subline 0:
                        // characters 2 to 7 of the key plus the description cut to piUSUDes. The
                        // key must have at least 8 characters. A keyed subline other than 0 goes
                        // through the normal path.
                        if (oPedidosLin.getClaveLP().trim().equals("") == false && iSubLin == 0) {
                            pcWL[0] = oPedidosLin.getClaveLP().substring(2,8);
                            pcWL[0] = MdShared.RPAD(pcWL[0],piUSUCod);
                            String cDesc = oPedidosLin.getDesc();
                            int iLargo = cDesc.length();
                            if (iLargo > piUSUDes) {
                                cDesc = cDesc.substring(0, piUSUDes);
                            }
                            pcWL[1] = cDesc;
                            li_letra += 1;
                            // Heading row: only the full text is filled; the column fields are
                            // empty and the value is 0.
                            gestorIMP.GrabaTmp("L", li_letra, "", pcWL[0] + pcWL[1], "", "", "", "", "", "", "", "", "", 0.0F);
                        }
                        else{
                            if (plPropios){
                                String cQry = "SELECT fcPropCod, fcPropNom FROM Propios "
                                                       +"WHERE Propios.fcPropCli = ? "
                                                                +"AND Propios.fiPropDE = " + String.format(Locale.getDefault(),"%d",piDE) + " "
                                                                +"AND Propios.fcProArt = ? "
                                                                +"AND Propios.fiPropPres = " + String.format(Locale.getDefault(),"%d",oPedidosLin.getPress());
                                Cursor cCur = db.rawQuery(cQry, new String[]{String.valueOf(pcCli),
                                        String.valueOf(oPedidosLin.getArticulo())});
                                if(cCur.moveToFirst()){
                                    // If several Propios rows match, the last one read wins.
                                    do{
                                        cProPioCod = cCur.getString(0);
                                        cPropioNom = cCur.getString(1);
                                    }while (cCur.moveToNext());
                                }
                                cCur.close();
                            }

                            // A line without an article code prints nothing, not even kit
                            // components.
                            if (oPedidosLin.getArticulo().trim().equals("") == false)
                            {

                                // When the customer has an own code, cPropio covers the combined
                                // width of code, description and their separators, padded or cut
                                // to fit. E.g. code 6, both separators 1 and description 30 give
                                // 38. The code and description columns themselves stay blank.
                                if (cProPioCod.trim().equals("") == false){
                                    // The customer's own code and name replace code and description
                                    if (plUSUImpPress == false){
                                        pcWL[0] = MdShared.Repite(" ",piUSUCod);
                                    }
                                    else{
                                        // The extra 4 positions hold "/" and the three-digit
                                        // presentation, as built in the else branch below.
                                        pcWL[0] = MdShared.Repite(" ",piUSUCod + 4);
                                    }
                                    if (plUSUSepCod){
                                        pcWL[1] = " ";
                                    }

                                    pcWL[2] = MdShared.Repite(" ",piUSUDes);
                                    if (plUSUSepDes){
                                        pcWL[11] = " ";
                                    }
                                    int iLargo = pcWL[0].length() + pcWL[1].length() + pcWL[2].length() + pcWL[11].length();

                                    MdShared.Repite(" ",iLargo);
                                    cPropio = cProPioCod.trim() + " "+cPropioNom.trim();
                                    if (cPropio.length() > iLargo){
                                        cPropio = cPropio.substring(0,iLargo);
                                    }
                                    else{
                                        cPropio = MdShared.RPAD(cPropio,iLargo);
                                    }
                                }
                                else{
                                    if(plUSUImpPress == false){
                                        pcWL[0] = MdShared.RPAD(oPedidosLin.getArticulo().trim(),piUSUCod);
                                        // Padding then cutting fixes the code at exactly piUSUCod
                                        // characters, so longer codes are truncated.
                                        pcWL[0] = pcWL[0].substring(0,piUSUCod);
                                    }
                                    else{
                                       // E.g. article "A12" with presentation 5 gives "A12/005",
                                       // padded and cut to piUSUCod + 4.
                                       pcWL[0] = MdShared.RPAD(oPedidosLin.getArticulo().trim()+"/"+String.format(Locale.getDefault(),"%03d",oPedidosLin.getPress()),piUSUCod + 4);
                                        pcWL[0] = pcWL[0].substring(0,piUSUCod + 4);
                                    }
                                    if (plUSUSepCod)
                                    {
                                        pcWL[1] = " ";
                                    }
                                    // Sublines take their description from the line itself, except
                                    // under licence "BRR". There, offer and promotion sublines
                                    // read the article description and get an "(O)" or "(P)"
                                    // prefix; an offer wins when both flags are "1".
                                    if (iSubLin != 0)
                                    {
                                        if (pcShLicencia.trim().equals("BRR"))
                                        {
                                            if (oPedidosLin.getOfe().equals("1") || oPedidosLin.getPrE().equals("1") )
                                            {
                                                String lcDescrip = gestorART.leeDescripcion(oPedidosLin.getArticulo(),oPedidosLin.getPress());
                                                if (oPedidosLin.getOfe().equals("1")){
                                                    // Padding to 50 first keeps substring(0, piUSUDes)
                                                    // in range only while piUSUDes is at most 50; the
                                                    // same holds for every description cut below.
                                                    lcString = MdShared.RPAD(Filtro("(O)" + lcDescrip),50);
                                                    pcWL[2] = lcString.substring(0,piUSUDes);
                                                }
                                                else{
                                                    lcString = MdShared.RPAD(Filtro("(P)" + lcDescrip),50);
                                                    pcWL[2] = lcString.substring(0,piUSUDes);
                                                }
                                            }
                                            else
                                            {
                                                lcString = MdShared.RPAD(Filtro(oPedidosLin.getDesc()),50);
                                                pcWL[2] = lcString.substring(0,piUSUDes);
                                            }
                                        }
                                        else
                                        {
                                            lcString = MdShared.RPAD(Filtro(oPedidosLin.getDesc()),50);
                                            pcWL[2] = lcString.substring(0,piUSUDes);
                                        }
                                    }
                                    else
                                    {
                                        // On main lines the description source depends on
                                        // plUSUResum and on the agent's NomArt. With "2" and a
                                        // summary, fcArtRes from Articulos is used. With "2" and
                                        // no summary, the line's own description is used.
                                        // Otherwise fcArtDes is used. If several article rows
                                        // match, the last one read is kept.
                                        if (plUSUResum)
                                        {
                                            if (oAgente.getNomArt().trim().equals("2"))
                                            {
                                                String lcSQL = "SELECT fcArtRes FROM Articulos WHERE Articulos.fcArtCodigo = ? "
                                                        + "AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%d",oPedidosLin.getPress());
                                                Cursor lrsArt = db.rawQuery(lcSQL, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                                if (lrsArt.moveToFirst()) {
                                                    do {
                                                        lcString = lrsArt.getString(0);

                                                        lcString = Filtro(lcString);
                                                    } while (lrsArt.moveToNext());

                                                }
                                                lrsArt.close();
                                                lcString = MdShared.RPAD(lcString,50);
                                                pcWL[2] = lcString.substring(0,piUSUDes);
                                            }
                                            else
                                            {
                                                lcString = MdShared.RPAD(Filtro(oPedidosLin.getDesc()),50);
                                                pcWL[2] = lcString.substring(0,piUSUDes);
                                            }
                                        }
                                        else
                                        {
                                            if (oAgente.getNomArt().trim().equals("2"))
                                            {
                                                lcString = MdShared.RPAD(Filtro(oPedidosLin.getDesc()),50);
                                                pcWL[2] = lcString.substring(0,piUSUDes);
                                            }
                                            else
                                            {
                                                String lcSQL = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? "
                                                       + "AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%d",oPedidosLin.getPress());
                                                Cursor lrsArt = db.rawQuery(lcSQL, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                                if (lrsArt.moveToFirst()) {
                                                    do {
                                                        lcString = Filtro(lrsArt.getString(0));
                                                    } while (lrsArt.moveToNext());
                                                }
                                                lrsArt.close();
                                                lcString = MdShared.RPAD(lcString,50);
                                                pcWL[2] = lcString.substring(0,piUSUDes);
                                            }
                                        }
                                    }
                                    if (plUSUSepDes)
                                    {
                                        pcWL[11] = " ";
                                    }
                                }
                                // The grouped quantity comes from CANCsm by default, CANLog when
                                // piUSUTipAgru is 2 and CANCom when it is 3. A zero prints as
                                // blanks.
                                pcWL[3] = String.format(Locale.getDefault(),"%3.0f",oPedidosLin.getCANCsm());
                                pcWL[3] = fFormataImp(oPedidosLin.getCANCsm(),piUSUAgru,0);
                                if (oPedidosLin.getCANCsm() == 0.0F)
                                {
                                    pcWL[3] = "     ";
                                }
                                if (piUSUTipAgru == 2)
                                {
                                    pcWL[3] = String.format(Locale.getDefault(),"%3.0f",oPedidosLin.getCANLog());
                                    pcWL[3] = fFormataImp(oPedidosLin.getCANLog(),piUSUAgru,0);
                                    if (oPedidosLin.getCANLog() == 0.0F)
                                    {
                                        pcWL[3] = "     ";
                                    }
                                }
                                if (piUSUTipAgru == 3)
                                {
                                    pcWL[3] = String.format(Locale.getDefault(),"%3.0f",oPedidosLin.getCANCom());
                                    pcWL[3] = fFormataImp(oPedidosLin.getCANCom(),piUSUAgru,0);
                                    if (oPedidosLin.getCANCom() == 0.0F)
                                    {
                                        pcWL[3] = "     ";
                                    }
                                }

                                pcWL[3] = MdShared.RPAD(pcWL[3],5);
                                // Column width is piUSUAgru + 1 after padding to 5, e.g. 4 + 1 =
                                // 5.
                                pcWL[3] = pcWL[3].substring(0,piUSUAgru + 1);
                                if (plUSUSepLog)
                                {
                                    pcWL[12] = " ";
                                }
                                // The eighth character of the agent's IMP string switches package
                                // counting on. IMP must hold at least 8 characters, or substring
                                // throws and the method returns false.
                                if (oAgente.getIMP().substring(7,8).equals("1"))
                                {
                                    int iBultos = 0;
                                    float iCanResto = oPedidosLin.getCan();
                                    iBultos = Agrupacion(iCanResto,oPedidosLin.getMulti(),
                                                oPedidosLin.getUCom(),oPedidosLin.getULog());
                                    // piTOTBultos is a field that is only added to here, so it
                                    // must be zero before the call or earlier totals carry into
                                    // the summary row.
                                    piTOTBultos += iBultos;
                                }
                                pcWL[4] = fFormataImp(oPedidosLin.getCan(),piUSUCan,oGeneral.getDeciCan());
                                // fCanTot sums the quantity of every printed article line,
                                // excluding heading lines and lines without an article. It feeds
                                // "Unidades" in the summary row.
                                fCanTot += oPedidosLin.getCan();
                                pcWL[5] = " ";
                                // Return types "C", "D" and "O" all print "N"; any other type
                                // prints a blank.
                                if (oPedidosLin.getRecu().trim().equals("C"))
                                {
                                    pcWL[5] = "N";
                                }
                                if (oPedidosLin.getRecu().trim().equals("D"))
                                {
                                    pcWL[5] = "N";
                                }
                                if (oPedidosLin.getRecu().trim().equals("O"))
                                {
                                    pcWL[5] = "N";
                                }
                                if (plUSUSepTip)
                                {
                                    pcWL[6] = " ";
                                }
                                // A zero price prints a promotion label in the price column
                                // instead. The label is cut and left-padded to the width the
                                // formatted price would have taken, so the following columns do
                                // not move. This branch ignores pcFValorada.
                                if (oPedidosLin.getPrecio() == 0.0F)
                                {

                                    pcWL[7] = fFormataPre(oPedidosLin.getPrecio(),piUSUPre,oGeneral.getDeciPre());
                                    int iLargo = pcWL[7].length();
                                    if (oPedidosLin.getProm() == 1)
                                    {
                                        pcWL[7] = "P.INTERN           ";
                                    }
                                    if (oPedidosLin.getProm() == 2)
                                    {
                                        pcWL[7] = "P.EXTERN           ";
                                    }
                                    if (oPedidosLin.getProm() == 3)
                                    {
                                        pcWL[7] = "P.EXTERN           ";
                                    }
                                    if (oPedidosLin.getProm() == 4)
                                    {
                                        pcWL[7] = "P.EXTERN           ";
                                    }
                                    if (pcWL[7].length() > iLargo){
                                        pcWL[7] = pcWL[7].substring(0,iLargo);
                                    }
                                    pcWL[7] = MdShared.LPAD(pcWL[7],iLargo);
                                }
                                else
                                {
                                    if (pcFValorada.trim().equals("0") == false)
                                    {
                                        pcWL[7] = fFormataPre(oPedidosLin.getPrecio(),piUSUPre,oGeneral.getDeciPre());
                                    }
                                }
                                // With pcFValorada "0" the line is unvalued: no discount column
                                // and no amount are built.
                                if (pcFValorada.trim().equals("0") == false)
                                {
                                    if (plUSUSepPre)
                                    {
                                        pcWL[14] = " ";
                                    }
                                    if (plUSUDto)
                                    {
                                        if (oPedidosLin.getTDto().trim().equals("%"))
                                        {
                                            // A percentage uses the discount decimals; a per-unit
                                            // discount is a money amount and uses the price
                                            // decimals.
                                            pcWL[8] = fFormataImp(oPedidosLin.getDto(),piUSUDto,oGeneral.getDeciDto()) + oPedidosLin.getTDto();
                                        }
                                        else
                                        {
                                            pcWL[8] = fFormataImp(oPedidosLin.getDto(),piUSUDto,oGeneral.getDeciPre()) + oPedidosLin.getTDto();
                                        }
                                        // A zero discount prints as blanks of the same width, so
                                        // the columns after it stay aligned.
                                        if (oPedidosLin.getDto() == 0.0F)
                                        {
                                            pcWL[8] = MdShared.Repite(" ",pcWL[8].length());
                                        }
                                    }
                                    if (plUSUSepDto)
                                        {pcWL[15] = " ";}

                                    // Line amount is quantity times price less the discount. A "%"
                                    // discount is a percentage of the gross; any other type is an
                                    // amount per unit. E.g. 10 units at 2.50 give 25.00: a 10 %
                                    // discount leaves 22.50, a 0.30 per-unit discount leaves 25.00
                                    // - 3.00 = 22.00.
                                    lfValor = oPedidosLin.getCan() * oPedidosLin.getPrecio();
                                    if (oPedidosLin.getTDto().trim().equals("%"))
                                    {
                                        lfValor = lfValor - (oPedidosLin.getDto() * lfValor)/100;
                                    }
                                    else
                                    {
                                        lfValor = lfValor - (oPedidosLin.getCan() * oPedidosLin.getDto());
                                    }
                                    lfValor = MdShared.Redondea(lfValor,piDeciLin);

                                    // Always printed with 2 decimals, whatever piDeciLin was used
                                    // just above.
                                    pcWL[9] = fFormataImp(lfValor,piUSUImp,2);
                                    if (plUSUSepLot)
                                    {
                                        pcWL[16] = " ";
                                    }
                                }
                                int iNumLote = 0;
                                String cLote = "";
                                // Lots are looked up only when traceability is on and the lot
                                // column has a width.
                                if (pcTipoTRZ.trim().equals("0") || piUSULot == 0)
                                {
                                    cLote = "";
                                }
                                else
                                {
                                    cLote = "";
                                    iNumLote = 0;

                                    String cSQLLot = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab   FROM PedLinTRZ"
                                           + "   WHERE PedLinTRZ.fcTRZPedido = ? "
                                           + "AND PedLinTRZ.fiTRZEje = "             + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje()) + " "
                                           + " AND PedLinTRZ.fcTRZSerie = ? "
                                           + "AND PedLinTRZ.fiTRZCentro = "          + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro()) + " "
                                           + " AND PedLinTRZ.fiTRZTermi = "          + oPedidosCab.getTermi() + " "
                                           + " AND PedLinTRZ.fdTRZNumero = "         + String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero()).replace(",",".") + " "
                                           + " AND PedLinTRZ.fiTRZLin  = "           + String.format(Locale.getDefault(),"%d",liLinea) + " "
                                           + " AND PedLinTRZ.fiTRZSub = "            + String.format(Locale.getDefault(),"%d",iSubLin);
                                    Cursor cLot = db.rawQuery(cSQLLot, new String[]{String.valueOf(oPedidosCab.getPedido()),
                                            String.valueOf(oPedidosCab.getSerie())});
                                    if (cLot.moveToFirst())
                                    {
                                        do
                                        {
                                            // Only the first lot can appear on the line itself;
                                            // the rest are just counted.
                                            if (iNumLote == 0) {
                                                cLote = MdShared.LPAD(cLot.getString(0), piUSULot);
                                                cLote = cLote.substring(0, piUSULot);
                                            }
                                            iNumLote += 1;
                                        }while (cLot.moveToNext());
                                    }
                                    cLot.close();
                                    // With several lots none is shown on the line itself
                                     if (iNumLote > 1){
                                        cLote = "";
                                    }

                                }
                                pcWL[10] = MdShared.LPAD(cLote.trim(),piUSULot);
                                pcWL[10] = pcWL[10].substring(0,piUSULot);
                                // In lot-subline mode, or with more than one lot, the lot column
                                // stays blank and every lot gets its own row further down.
                                if (plUSULotSub || iNumLote > 1){
                                    pcWL[10] = MdShared.Repite(" ",piUSULot);
                                }


                                // An own code replaces code, description and both separators at
                                // the start of the printed text.
                                if (cPropio.trim().equals("") == false){
                                    lcCadIMP = cPropio;
                                }
                                else{
                                    lcCadIMP = pcWL[0] + pcWL[1] + pcWL[2] + pcWL[11];
                                }
                                li_letra += 1;
                                // Licences "GRE" and "SDM" print the lot column and its separator
                                // right after the description; all others put them at the end of
                                // the line.
                                if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")) {
                                    lcCadIMP = lcCadIMP + pcWL[10];
                                    lcCadIMP = lcCadIMP + pcWL[16];
                                    lcCadIMP = lcCadIMP + pcWL[3];
                                    lcCadIMP = lcCadIMP + pcWL[12];
                                    lcCadIMP = lcCadIMP + pcWL[4];
                                    lcCadIMP = lcCadIMP + pcWL[13];
                                    lcCadIMP = lcCadIMP + pcWL[5];
                                    lcCadIMP = lcCadIMP + pcWL[6];
                                    lcCadIMP = lcCadIMP + pcWL[7];
                                    lcCadIMP = lcCadIMP + pcWL[14];
                                    lcCadIMP = lcCadIMP + pcWL[8];
                                    lcCadIMP = lcCadIMP + pcWL[15];
                                    lcCadIMP = lcCadIMP + pcWL[9];
                                }
                                else
                                {
                                    lcCadIMP = lcCadIMP + pcWL[3];
                                    lcCadIMP = lcCadIMP + pcWL[12];
                                    lcCadIMP = lcCadIMP + pcWL[4];
                                    lcCadIMP = lcCadIMP + pcWL[13];
                                    lcCadIMP = lcCadIMP + pcWL[5];
                                    lcCadIMP = lcCadIMP + pcWL[6];
                                    lcCadIMP = lcCadIMP + pcWL[7];
                                    lcCadIMP = lcCadIMP + pcWL[14];
                                    lcCadIMP = lcCadIMP + pcWL[8];
                                    lcCadIMP = lcCadIMP + pcWL[15];
                                    lcCadIMP = lcCadIMP + pcWL[9];
                                    lcCadIMP = lcCadIMP + pcWL[16];
                                    lcCadIMP = lcCadIMP + pcWL[10];
                                }

                                // Besides the full text, the single columns and the line amount
                                // are stored so each field can be read on its own.
                                gestorIMP.GrabaTmp("L",li_letra,"",lcCadIMP,pcWL[0],pcWL[2],pcWL[3],pcWL[4],pcWL[7],pcWL[8],pcWL[9],pcWL[10],"",lfValor);
                                if (pcTipoTRZ.trim().equals("0")){
                                }
                                else{
                                    // One row per lot with its quantity, the lot also stored in
                                    // the lot field. Rows longer than 60 characters are cut.
                                    if (plUSULotSub || iNumLote > 1)
                                    {
                                        // One extra line per lot with its quantity
                                        String cSQLLotH = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan  "
                                                + " FROM PedLinTRZ"
                                                + "   WHERE PedLinTRZ.fcTRZPedido = ? "
                                                + "AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje()) + " "
                                                + " AND PedLinTRZ.fcTRZSerie = ? "
                                                + "AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro()) + " "
                                                + " AND PedLinTRZ.fiTRZTermi = " + oPedidosCab.getTermi() + " "
                                                + " AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero()).replace(",", ".") + " "
                                                + " AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",liLinea) + " "
                                                + " AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",iSubLin)
                                                + " ORDER BY fiTRZLin, fiTRZSub";
                                        Cursor cLotH = db.rawQuery(cSQLLotH, new String[]{String.valueOf(oPedidosCab.getPedido()),
                                                String.valueOf(oPedidosCab.getSerie())});
                                        if (cLotH.moveToFirst()) {
                                            do {
                                                pcWL[10] = cLotH.getString(0).trim();
                                                String cLinLote = "     " + "Lote: " + pcWL[10].trim() + "  Cantidad : " + fFormataImp(cLotH.getFloat(5), piUSUCan, oGeneral.getDeciCan());

                                                li_letra += 1;
                                                int iLargo = cLinLote.length();
                                                if (iLargo > 60) {
                                                    cLinLote = cLinLote.substring(0, 60);
                                                }
                                                gestorIMP.GrabaTmp("L", li_letra, "",
                                                        cLinLote,
                                                        "",
                                                        pcWL[10].trim(),
                                                        "",
                                                        fFormataImp(cLotH.getFloat(5), piUSUCan, oGeneral.getDeciCan()),
                                                        "", "", "", pcWL[10].trim(), "", 0.0F);
                                            } while (cLotH.moveToNext());
                                        }
                                        cLotH.close();
                                    }

                                }

                                // Kit articles list their components
                                if (oPedidosLin.getTipArt().trim().equals("6")) {
                                    float fCanLote = oPedidosLin.getCan();
                                    String cQ = "SELECT * FROM KITS  WHERE fcKtsArticulo = ?"
                                                 + "  AND fiKtsPresentacion = "+
                                                 oPedidosLin.getPress();
                                    Cursor c = db.rawQuery(cQ, new String[]{String.valueOf(oPedidosLin.getArticulo())});
                                    if (c.moveToFirst()){
                                        do{
                                            String cTexto = "";
                                            String cCodigo = MdShared.RPAD(c.getString(3).trim(),piUSUCod);
                                            cCodigo = "K " + cCodigo.substring(0,piUSUCod);
                                            // "K " plus the code cut to piUSUCod, then capped at
                                            // 8; with piUSUCod 6 it fits exactly.
                                            if (cCodigo.length() > 8){
                                                cCodigo = cCodigo.substring(0,8);
                                            }
                                            cCodigo = MdShared.RPAD(cCodigo,8);
                                            String cDescripcion = gestorART.leeDescripcion(c.getString(3),c.getInt(4)).trim();
                                            if (cDescripcion.length() > 22){
                                                cDescripcion = cDescripcion.substring(0,22);
                                            }
                                            cDescripcion = MdShared.RPAD(cDescripcion,22);
                                            if (c.getString(9) != null){
                                                if (c.getString(9).trim().equals("") == false){
                                                    cTexto = '('+c.getString(9)+')';
                                                }
                                            }
                                            if (cTexto.length() > 22){
                                                cTexto = cTexto.substring(0,22);
                                            }
                                            cTexto = MdShared.RPAD(cTexto,22);
                                            // Component quantity is the per-kit quantity times the
                                            // line quantity, e.g. 2 per kit and 5 kits give 10.
                                            float fCan = (c.getFloat(8)*fCanLote);
                                            String cCantidad = fFormataImp(fCan,piUSUCan,oGeneral.getDeciCan());
                                            if (cCantidad.length() > 6){
                                                cCantidad = cCantidad.substring(0,6);
                                            }

                                            cCantidad = MdShared.LPAD(cCantidad,6);
                                            // Fixed layout of 8 + 1 + 22 + 22 + 1 + 6 = 60
                                            // characters. The cut below only matters if a part
                                            // comes out longer.
                                            String cComponente = cCodigo + " "+ cDescripcion + cTexto + " "+ cCantidad;
                                            li_letra += 1;
                                            if (cComponente.length() > 60){
                                                cComponente = cComponente.substring(0,60);
                                            }
                                            gestorIMP.GrabaTmp("L",li_letra,"",
                                                    cComponente,
                                                    cCodigo,
                                                    cDescripcion + cTexto,
                                                    "",
                                                    cCantidad, "", "", "", "", "", 0.0F);
                                        }while(c.moveToNext());
                                    }
                                    c.close();
                                }
                            }
                        }
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();

            // Returnable containers of the order
            lcString = "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ? "
                    + "AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje()) + " "
                    + " AND EnvaseLin.fcLevSerie = ? "
                    + "AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d",oPedidosCab.getCentro()) + " "
                    + " AND EnvaseLin.fiLevTermi = " + oPedidosCab.getTermi()  + " "
                    + " AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(), "%f",oPedidosCab.getNumero()).replace(",",".");
            lcCursor1 = db.rawQuery(lcString, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            // The container heading row is written only when the order has at least one EnvaseLin
            // row.
            if (!lcCursor1.moveToFirst())
            {
                lcCursor1.close();
            }
            else{
                li_letra += 1;
                if (plUSUImpPress == false){
                    pcWL[0] = MdShared.RPAD("Envase",piUSUCod);
                    pcWL[0] = pcWL[0].substring(0,piUSUCod);
                }
                else{
                    pcWL[0] = MdShared.RPAD("Envase",piUSUCod + 4);
                    pcWL[0] = pcWL[0].substring(0,piUSUCod+ 4);
                }
                lcString = MdShared.RPAD("Descripcion",50);
                pcWL[1] = lcString.substring(0,piUSUDes);
                lcString = MdShared.RPAD("Deposito",50);
                // Heading widths follow the value columns: whole digits plus point plus decimals,
                // e.g. 6 + 1 + 2 = 9. The amount uses 2 decimals, hence piUSUImp + 3.
                pcWL[2] = lcString.substring(0,piUSUCan + 1 + oGeneral.getDeciCan());
                lcString = MdShared.RPAD("Venta",50);
                pcWL[3] = lcString.substring(0,piUSUCan + 1 + oGeneral.getDeciCan());
                lcString = MdShared.RPAD("Importe",50);
                pcWL[4] = lcString.substring(0,piUSUImp + 3);
                lcCadIMP = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
                gestorIMP.GrabaTmp("L",li_letra, "",lcCadIMP,pcWL[0],pcWL[1],pcWL[2],pcWL[3],"",pcWL[4],
                        "","","", lfValor);

                do {
                    // Container rows with a blank code in column 9 are skipped and take no row
                    // number.
                    if (lcCursor1.getString(9).trim().equals("") == false)
                    {
                        if (plUSUImpPress == false){
                            pcWL[0] = MdShared.RPAD(lcCursor1.getString(9).trim(),piUSUCod);
                            pcWL[0] = pcWL[0].substring(0,piUSUCod);
                        }
                        else{
                            pcWL[0] = MdShared.RPAD(lcCursor1.getString(9).trim() + "/"+String.format(Locale.getDefault(),"%03d",lcCursor1.getInt(10)),piUSUCod + 4);
                            pcWL[0] = pcWL[0].substring(0,piUSUCod + 4);
                        }
                        lcString = MdShared.RPAD(lcCursor1.getString(12),50);
                        pcWL[1] = lcString.substring(0,piUSUDes);
                        pcWL[2] = fFormataImp(lcCursor1.getFloat(18),piUSUCan,oGeneral.getDeciCan());
                        pcWL[3] = fFormataImp(lcCursor1.getFloat(19),piUSUCan,oGeneral.getDeciCan());
                        // Unvalued orders print a zero amount for containers instead of column 24.
                        if (pcFValorada.trim().equals("0")){
                            pcWL[4] = fFormataImp(0.0F,piUSUImp,2);
                        }
                        else{
                            lfValor = lcCursor1.getFloat(24);
                            lfValor = MdShared.Redondea(lfValor,piDeciLin);
                            pcWL[4] = fFormataImp(lfValor,piUSUImp,2);
                        }
                        li_letra += 1;
                        lcCadIMP = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
                        gestorIMP.GrabaTmp("L",li_letra, "",lcCadIMP,pcWL[0],pcWL[1],pcWL[2],pcWL[3],"",pcWL[4],
                                "","","", lfValor);
                    }
                }while (lcCursor1.moveToNext());
                lcCursor1.close();
            }


            float lfTRecInter = 0.0F;
            float lfTRecPV = 0.0F;

            lcString = "SELECT fdIvBasPV, fdIvBasTR FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? "
                    + "AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje())
                    + " AND PedidosIVA.fcIvSer = ? "
                    + "AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d",oPedidosCab.getCentro())
                    + " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d",oPedidosCab.getTermi())
                    + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(), "%f",oPedidosCab.getNumero()).replace(",",".");
            Cursor cImp = db.rawQuery(lcString, new String[]{String.valueOf(oPedidosCab.getPedido()),
                    String.valueOf(oPedidosCab.getSerie())});
            // Bases are added over all VAT rows of the order: column fdIvBasPV into P.V and
            // fdIvBasTR into T.R.
            if (cImp.moveToFirst()){
                do{
                    lfTRecPV += cImp.getFloat(0);
                    lfTRecInter += cImp.getFloat(1);
                }while(cImp.moveToNext());
            }
            cImp.close();

            // Summary line: T.R and P.V bases and, if enabled, packages and units
            String lcImpr = "";
            // The summary row is written only when a T.R or P.V base is non-zero, or when package
            // counting is on and found at least one package.
            if (lfTRecInter != 0.0F || lfTRecPV != 0.0F || (oAgente.getIMP().substring(7,8).trim().equals("1") && piTOTBultos != 0))
            {
                if (lfTRecInter != 0.0F){
                    lcImpr += "T.R " + String.format(Locale.getDefault(),"%.2f",lfTRecInter);
                }
                if (lfTRecPV != 0.0F){
                    lcImpr += "P.V " + String.format(Locale.getDefault(),"%.2f",lfTRecPV);
                }
                if (oAgente.getIMP().substring(7,8).trim().equals("1") && piTOTBultos != 0)
                {
                    // Units are formatted to width 6 with the quantity decimals.
                    lcImpr += "(Bultos " + String.format(Locale.getDefault(),"%d",piTOTBultos) + "  Unidades " +
                    fFormataImp(fCanTot,6, oGeneral.getDeciCan()) + ")";
                }
                li_letra += 1;
                gestorIMP.GrabaTmp("M",li_letra,"",lcImpr,"","","","","","","","","",0.0F);
            }

        }
        catch (Exception e){
            return false;
        }
        return llResls;

    }

	   /**
	    * Writes the footer lines to the temporary print table, keyed by type code and line number.
	    * Returns false if any step throws.
	    */
	   private boolean CargaPIE1() {

		    // The footer is read from PedidosIVA, so a document still open keeps its rows first.
		    if (pcShPedido.trim().equals("")) GrabaPie();

		    boolean RESU=true;
		    Cursor rdr1;
		    String lcQuery;
		    String lcWL0="";
		    String lcWL1="";
		    String lcWL2="";
		    String lcWL5="";
		    String lcWL6="="; 
		    String lcWL7="";
		    String lcWL8="";
		    
		    String lcDato="";
		    int liLinea=0;
		    int liNumBases=0;
		    
			int iiTipIVA=0;
			boolean llExto=false;
			float  ldIVSubEX=0.00f;
			float  ldIVDtoEX=0.00f;
			float  ldIVBasEX=0.00f;
			boolean llFinIva=false;
			boolean llFinYaImp=false;
			String lcTextoForpa="";
			
		try{
		   //***Documento no valorado: datos de entrada y conformidades
			if (pcFValorada.trim().equals("0")) {
		    	lcTextoForpa="";
		  	    if (!oPedidosCab.getProveedor().trim().equals("")) {
		   			if (!oPedidosCab.getAlbaranNE().trim().equals("")) {
		   				lcTextoForpa="Alb.Entrada : "+oPedidosCab.getAlbaranNE().trim()+MdShared.Repite(" ",15-oPedidosCab.getAlbaranNE().trim().length());
		  			}
		   			if (!oPedidosCab.getPedidoNE().trim().equals("")) {
		       			lcTextoForpa=lcTextoForpa+"  Num.Pedido  : "+oPedidosCab.getPedidoNE().trim() +MdShared.Repite(" ",15-oPedidosCab.getPedidoNE().trim().length());
		        	}
		   		}
		  	    
		   	    if (lcTextoForpa.length()>60) {
		   	    	lcTextoForpa=lcTextoForpa.substring(0, 60);
		   	    } else {
		   	    	lcTextoForpa=MdShared.RPAD(lcTextoForpa, 60);
		   	    }
		   	    
		   	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,"s",lcTextoForpa,"","","","","","","","","",0.0f);
		   	    
		   	    lcDato=MdShared.Repite(" ",9)+"Conforme Cliente"+MdShared.Repite(" ",9)+"Conforme Vendedor"+MdShared.Repite(" ",9);
		   	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,"s",lcDato,"","","","","","","","","",0.0f);
	  
		   	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,""," ","","","","","","","","","",0.0f);
		   	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,""," ","","","","","","","","","",0.0f);
		  	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,""," ","","","","","","","","","",0.0f);
		 	    liLinea++;
		   	    gestorIMP.GrabaTmp("U",liLinea,""," ","","","","","","","","","",0.0f);
		   	   
			} else {
			
			
				//***Pie 2 Personalizado***
					String lcPinta="";
			  	// getIMP() needs at least 11 characters. Otherwise substring throws and CargaPIE1
			  	// returns false. Positions 8, 9 and 10 switch the Fin., Log. and Gest. amounts.
			  	if (oAgente.getIMP().substring(8,11).trim().equals("000")) {
			  	} else {     
			  	  if (oAgente.getIMP().substring(8,9).trim().equals("1")) {
			  		  if (oPedidosCab.getdFinImp()!=0.00f) {
			  			  lcPinta=lcPinta+"("+String.format(Locale.getDefault(),"%.2f",oPedidosCab.getdFinImp())+" Fin.)";
			  		  }  
			  	  }
			  	  if (oAgente.getIMP().substring(9,10).trim().equals("1")) {
			  		  if (oPedidosCab.getLogImporte()!=0.00f) {
			  			  lcPinta=lcPinta+"("+String.format(Locale.getDefault(),"%.2f",oPedidosCab.getLogImporte())+" Log.)"; 
			  		  }
			  	  }
			  	  if (oAgente.getIMP().substring(10,11).trim().equals("1")) {
			  		  if (oPedidosCab.getGesFacImp()!=0.00f) {
			  			  lcPinta=lcPinta+"("+String.format(Locale.getDefault(),"%.2f",oPedidosCab.getGesFacImp())+" Gest.)"; 
			  		  }	
			  	  }
			  	}
		    
		    //***Fin Importes de Fianza, Logísticos, Gestión de Facturación.
		    
		    //*** Fianza en el pie personalizado ***
		


		    if (oPedidosCab.getFianza()!=0.00f) {
		    	lcPinta=lcPinta+"("+String.format(Locale.getDefault(),"%.2f",oPedidosCab.getFianza())+" Fza.)";
		    }  
		    
		    
			
			// Text of 60 characters or fewer is padded to 60. Longer text is cut by the substring
			// that always follows.
			if (lcPinta.trim().length()<=60) {
				lcPinta=lcPinta.trim()+MdShared.Repite(" ",60-lcPinta.trim().length());
			}
			
				lcPinta=lcPinta.substring(0,60);
		    //Grabo el pie
	  	    liLinea++;
		    // pcDos "1" is the second copy. Bases and observations are written only when pcDos is
		    // "0".
		    if (!pcDos.trim().equals("0")) {
			    gestorIMP.GrabaTmp("N",liLinea,"",lcPinta,"","","","","","","","","",0.0f);
		    } else {	
			    gestorIMP.GrabaTmp("N",liLinea,"s",lcPinta,"","","","","","","","","",0.0f);
		    }
	  	    //*** Fin Pie 2 Personalizado ***


	  	    //Para 2copia - no incluyo bases ni observaciones.
			if (pcDos.trim().equals("0")) {	
				
				
				 //**Marca facturas con Final de Importe y %IVA de Fin**
				 
				 if ((oPedidosCab.getdFinImp()!=0.00f) && (oPedidosCab.getFinIVA()!=0)) {
					 llFinIva=true;
				 }  else {
					 llFinIva=false;
				 }

			  	 
			  	 lcDato=" Subtotal Dto/Qto   Bases   %IVA   Imp.IVA    %RE   Imp.RE  ";
	  			 liLinea++;
	  			 gestorIMP.GrabaTmp("P",liLinea,"s",lcDato,"","","","","","","","","",0.0f);
	  			 //***Cargo las bases del Iva
	  			 lcQuery="SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq, "+
	                 "fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR, "+
	                 "fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC "+ 
	  			     " FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? "+
	 	    	 	 " AND PedidosIVA.fiIvEje = "+String.format(Locale.getDefault(), "%04d",oPedidosCab.getEje())+
	                 " AND PedidosIVA.fcIvSer = ? "+
	 	             " AND PedidosIVA.fiIvCen = "+String.format(Locale.getDefault(), "%d",oPedidosCab.getCentro())+
	 	             " AND PedidosIVA.fiIvTer = "+String.format(Locale.getDefault(), "%02d",oPedidosCab.getTermi())+
	 	             " AND PedidosIVA.fdIvNum = "+String.format(Locale.getDefault(), "%f",oPedidosCab.getNumero()).replace(",", ".")+
	 	             " AND ( PedidosIVA.fdIvBas <> 0 OR PedidosIVA.fdIvSub <> 0 OR PedidosIVA.fdIVCiva <> 0) "+ 
	 	             " ORDER BY PedidosIVA.fiIvTip";

	  			
	  			
	             // Only pedido and serie are bound. Eje, centro, termi and numero are formatted
	             // into the text with fixed widths.
	             rdr1 = db.rawQuery(lcQuery, new String[] {String.valueOf(oPedidosCab.getPedido()), String.valueOf(oPedidosCab.getSerie())});
	 
	             if (rdr1.moveToFirst()) {
	            	 float ldFinBas;
	            	 float ldFinCiva;
	            	 float ldFinCreq;
	            	 do {
	   				  pcWL[0]="";	     
					  // ORDER BY fiIvTip puts the exempt type 0 first. llExto is therefore already
					  // set when the taxable rows are counted below.
					  iiTipIVA=rdr1.getInt(6);
					  //Si el tipo es 0 => Exento de Iva
					  if (iiTipIVA==0) {
						  llExto=true;
						  ldIVSubEX=rdr1.getFloat(9);    //Subtotal
					      ldIVDtoEX=rdr1.getFloat(11);   //Importe dto.
						  ldIVBasEX=rdr1.getFloat(12);   //Bases
					  } else {	  
						//***Marca el Importe de Final de Bases y Cuota de Facturas***
						//***A una factura pongo el IVA de Fin
		  			    ldFinBas=0.00f;
		  			    ldFinCiva=0.00f;
		  			    ldFinCreq=0.00f;
		  			    // The Fin amounts are added to the base whose type equals FinIVA.
		  			    // llFinYaImp then stops the separate R line from being written below.
		  			    if ((iiTipIVA==oPedidosCab.getFinIVA()) && llFinIva) {
		  			    	ldFinBas=oPedidosCab.getdFinImp();
		  			    	ldFinCiva=oPedidosCab.getFinCiva();
		  			    	ldFinCreq=oPedidosCab.getFinCreq();
		  			    	llFinYaImp=true;
		  			  
		  			    }  

			  		    lcWL1=fFormataImp(rdr1.getFloat(9), 6, 2);    //Subtotal
			  		    lcWL2=fFormataImp(rdr1.getFloat(11), 4, oGeneral.getDeciDto());   //Importe dto.
		  		        lcWL5=fFormataImp(rdr1.getFloat(12)+ldFinBas, 5, 2);   //Bases
			  		  
		  		        //% IVA
			  		    lcWL6=fFormataAImp(rdr1.getFloat(7),2,2);
			  		  // Imp. IVA
			  		     lcWL7=fFormataImp(rdr1.getFloat(15)+ldFinCiva, 5, 2);
			  		  	 //Si hay % REQ
			  		  	 if (rdr1.getFloat(18)==0.00f) {
			  		  		lcWL8=MdShared.Repite(" ", 5);
			  		  		lcWL0=MdShared.Repite(" ", 8);
			  		  	 } else {
			  		  		lcWL8=fFormataAImp(rdr1.getFloat(8),2,2);
			  		  		lcWL0=fFormataImp(rdr1.getFloat(18)+ldFinCreq, 5, 2);
			  		  	 }	  
			  		  
			  		     pcWL[0]=lcWL1+" "+lcWL2+" "+lcWL5+" "+lcWL6+" "+lcWL7+" "+lcWL8+" "+lcWL0;
			  		  	 if (pcWL[0].length()>60) {
			  		   	    pcWL[0]=pcWL[0].substring(0, 60);
			  		     }  

						  // Only taxable rows are counted. Up to 4 base lines are written, or 3
						  // when there is an exempt line, which leaves room for the S line.
						  liNumBases++;
						  if (!llExto) {
							  if (liNumBases<5){    	
								  
				    			  gestorIMP.GrabaTmp("Q",liNumBases,"",pcWL[0],lcWL1,lcWL2,lcWL5,lcWL6,lcWL7,lcWL8,lcWL0,"","",0.0f);
							  }						  	
						  } else {
							  if (liNumBases<4) {
				    			  gestorIMP.GrabaTmp("Q",liNumBases,"",pcWL[0],lcWL1,lcWL2,lcWL5,lcWL6,lcWL7,lcWL8,lcWL0,"","",0.0f);
							  }	  
						  }  
					  }
					  
				   	} while (rdr1.moveToNext());
	             }	  
	             rdr1.close();
	  			
	  			 //Marca el Importe de Final de Bases y Cuota de Facturas si no ha salido en ninguna base
	  			 if (llFinIva && !llFinYaImp) {
	  				 lcWL1=MdShared.Repite(" ", 9);
	  				 lcWL2=MdShared.Repite(" ", 8);
	  				 lcWL5=fFormataImp(oPedidosCab.getdFinImp(), 5, 2);   //Bases
	  				 lcWL6=fFormataAImp(oPedidosCab.getFinPorIva(),2,2);   //% IVA
	  				 lcWL7=fFormataImp(oPedidosCab.getFinCiva(), 5, 2);   //Imp. IVA
	  				 if (oPedidosCab.getFinCreq()!=0.00f) {
	  					 lcWL8=fFormataAImp(oPedidosCab.getFinPorReq(),2,2);   //% REQ
	  					 lcWL0=fFormataImp(oPedidosCab.getFinCreq(), 5, 2);   //Imp. REQ
	  				 } else {
	  					 lcWL8=MdShared.Repite(" ", 5);
	  					 lcWL0=MdShared.Repite(" ", 8);
	  				 }
	  				 pcWL[0]=lcWL1+" "+lcWL2+" "+lcWL5+" "+lcWL6+" "+lcWL7+" "+lcWL8+" "+lcWL0;
	  				 if (pcWL[0].length()>60) {
	  					 pcWL[0]=pcWL[0].substring(0, 60);
	  				 }
	  				 liNumBases++;
	  				 if (!llExto) {
	  					 if (liNumBases<5) {
	  						 gestorIMP.GrabaTmp("R",liNumBases,"",pcWL[0],"","","","","","","","","",0.0f);
	  					 }
	  				 } else {
	  					 if (liNumBases<4) {
	  						 gestorIMP.GrabaTmp("R",liNumBases,"",pcWL[0],"","","","","","","","","",0.0f);
	  					 }
	  				 }
	  			 }
		  			
		  			if (llExto) {  //Linea de exentos
		  				lcWL1=fFormataImp(ldIVSubEX, 6, 2);    //Subtotal
		  				lcDato= fFormataImp(ldIVDtoEX, 4, oGeneral.getDeciDto());   //Importe dto.
				   	    
		  				lcWL5=fFormataImp(ldIVBasEX, 5, 2);   //Bases
				   	    lcWL6="  Exto.";
				   	    
		  				pcWL[0]=lcWL1+" "+lcDato+" "+lcWL5+lcWL6;
		  		 
		  				gestorIMP.GrabaTmp("S",0,"",pcWL[0],"","","","","","","","","",0.0f);
		  			}  
				
					
	  	    // fin para 2 copia
					
			}
			
			// For a Pedido the paid column is 11 blanks. Any other document shows getPagado
			// rounded to 2 decimals in width 7.
			if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {	
				lcDato="TOTAL "+pcDocuCAB+"   ";
				lcWL5=MdShared.Repite(" ", 11);
			} else {
				if (pcDos.trim().equals("1")) {
					lcDato="TOTAL           ENTREGADO";
				} else {	
					if ((oPedidosCab.getTipoDoc().trim().equals("D")) && (pcShLicencia.trim().equals("SDM"))) {
						lcDato="   TOTAL DEVOL.      ENTREGADO";
					} else {	
						lcDato="   TOTAL          PAGADO";
					}
				}
				lcWL5=fFormataImp(MdShared.Redondea(oPedidosCab.getPagado(),2),7,2);
			}	

			//Los totales se escriben en las lineas 0 y 1; en segunda copia antes va una linea en blanco
			 liLinea=0;
			 if (pcDos.trim().equals("1")) {
			    gestorIMP.GrabaTmp("T",liLinea,"",MdShared.Repite(" ",60),"","","","","","","","","",0.0f);
			 }  
			//Para el total
			
			  gestorIMP.GrabaTmp("T",liLinea,"d",lcDato,"","","","","","","","","",0.0f);
			  lcDato=" "+fFormataImp(pdTOTAL,7,2)+MdShared.Repite(" ", 5)+lcWL5+MdShared.Repite(" ", 4);
		  	  // The total line is limited to 30 characters.
		  	  if (lcDato.length()>30) {
		  		lcDato=lcDato.substring(0, 30);
		 	  }
		  	  
			  liLinea++;
			  gestorIMP.GrabaTmp("T",liLinea,"d",lcDato,fFormataImp(pdTOTAL,7,2),lcWL5,"","","","","","","",0.0f);
			
			 //Para 2copia - tampoco incluyo conformidades
			if (!pcDos.trim().equals("1")) {	
				lcDato=MdShared.Repite(" ",9)+"Conforme Cliente"+MdShared.Repite(" ",9)+"Conforme Vendedor"+MdShared.Repite(" ",9);
				gestorIMP.GrabaTmp("U",0,"s",lcDato,"","","","","","","","","",0.0f);
			}
			
			//Dos lineas vacias
			lcDato=MdShared.Repite(" ", 60);
			gestorIMP.GrabaTmp("V",0,"",lcDato,"","","","","","","","","",0.0f);
			lcDato=MdShared.Repite(" ", 60);
			gestorIMP.GrabaTmp("V",0,"",lcDato,"","","","","","","","","",0.0f);

			//Datos de entrada o forma de pago
			lcTextoForpa="";
			if (!oPedidosCab.getProveedor().trim().equals("")) {
	   			if (!oPedidosCab.getAlbaranNE().trim().equals("")) {
	   				lcTextoForpa="Alb.Entrada : "+oPedidosCab.getAlbaranNE().trim()+MdShared.Repite(" ",15-oPedidosCab.getAlbaranNE().trim().length());
	  			}
	   			if (!oPedidosCab.getPedidoNE().trim().equals("")) {
	   				lcTextoForpa=lcTextoForpa+"  Num.Pedido  : "+oPedidosCab.getPedidoNE().trim() +MdShared.Repite(" ",15-oPedidosCab.getPedidoNE().trim().length());
	        	}
		   	} else {
				if (oPedidosCab.getDocDoc().trim().equals("Factura")) {	
					 //Si es una segunda copia
					 if (pcDos.trim().equals("1")) {	
						 lcTextoForpa="";
					 } else {
						 lcQuery="SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = "+String.format(Locale.getDefault(), "%d",oPedidosCab.getForPago());
						 rdr1=db.rawQuery(lcQuery,null);
						 // If several rows match, the last name read is kept.
						 if(rdr1.moveToFirst()) 
						     do   { 
						    	 lcTextoForpa=rdr1.getString(0);
						     } while (rdr1.moveToNext()); 
						 rdr1.close();
					}
	   		   }		
		    }		
			// The payment or entry text is always written as exactly 60 characters.
			if (lcTextoForpa.length()>60) {
				lcTextoForpa=lcTextoForpa.substring(0, 60);
			} else {
				lcTextoForpa=MdShared.RPAD(lcTextoForpa, 60);
			}
			 gestorIMP.GrabaTmp("X",0,"",lcTextoForpa,"","","","","","","","","",0.0f);
		
			//Y si hay algún texto para su impresión
			if (!pcTXTPIE1.trim().equals("")) { 
			 gestorIMP.GrabaTmp("X",0,"",pcTXTPIE1,"","","","","","","","","",0.0f);
			}
			
			}
			
		} catch (Exception e) {
			RESU=false;
			return RESU;
		}

	    return RESU;     

	}
	   
	   
	   /**
	    * Counts the header, detail and footer lines in TmpImp and fills piLinporPag with the
	    * detail lines that fit on each page.
	    */
	   private void TestOcupa() {

		   String lcQuery="";
		   Cursor rdr1;
		   String lcTip="";
		   int iPagLlenas=0,x;
		   int ilPaginas=0;  
		   
		   try {
				
				//Contamos las lineas de Cabecera 
				lcQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
				rdr1=db.rawQuery(lcQuery,null);
				if(rdr1.moveToFirst()) 
				    do 
				    {
				        lcTip=rdr1.getString(0);
				        if (lcTip.trim().equals("C") || lcTip.trim().equals("D") || lcTip.trim().equals("F")) {
				        	// The counters are not reset here, so they add to the values the
				        	// fields already hold.
				        	piXXCab=piXXCab+1;
				        }	
				        //Contamos las lineas de Detalle
				       	if (lcTip.trim().equals("L") || lcTip.trim().equals("M"))	{
				       		piXXLin=piXXLin+1;
				       	}	
				        //Contamos las lineas de Pie
				        if (lcTip.trim().equals("N") || lcTip.trim().equals("P") || lcTip.trim().equals("Q") || 
				        	lcTip.trim().equals("R") || lcTip.trim().equals("S") || lcTip.trim().equals("T") || 
				        	lcTip.trim().equals("U") || lcTip.trim().equals("V") || lcTip.trim().equals("X")) {
				        	piXXPie=piXXPie+1;
				       }	
				      
				    } while (rdr1.moveToNext()); 
				rdr1.close();
				
				//Lineas de corte de papel
				piXXCorte=6;
				//Hay que tener en cuenta la linea libre de la cabecera
				if (pcFValorada.trim().equals("0")) {
					piXXLibre=0;
				} else {
					piXXLibre=1;
				}
				
				//PRIMERO SE OBTIENE LAS LINEAS LIBRES DE LA PAGINA C+P<PAPEL=>LinLibre+piLin
				piHuecoP=piXXPapel-piXXCab-piXXPie-piXXCorte;
				// The test is strict, so detail that exactly fills HuecoP is sent to the
				// multi-page branch.
				if	((piXXPapel-piXXCab-piXXPie-piXXCorte)>piXXLin+piXXLibre) {  
					piLinporPag[0]=piXXLin+piXXLibre;						
				} else {  
						//SEGUNDO CASO LAS LINEAS LIBRES NO SON SUFICIENTES
						//DETERMINO SI PUEDO HACER N ITERACIONES D PAGINAS COMPLETAS PARA EL DETALLE Y P
						piHuecoG=piXXPapel-piXXCab-piXXCorte-3; 
						ilPaginas=(piXXLin+piXXLibre)/piHuecoG; 
						// The second page is used only when detail fills less than one full page,
						// exactly one, or one plus a line. Example: paper 60, header 10, footer
						// 15, cut 6 gives HuecoP 29 and HuecoG 41; 41 detail lines give 29 then
						// 12.
						if (ilPaginas<1 || (piXXLin+piXXLibre)==piHuecoG || (piXXLin+piXXLibre)==piHuecoG+1) {    
							piLinporPag[0]=piHuecoP;
							//Calculo el resto y busco una pagina que me pueda meter el resto
							piLinporPag[1]=(piXXLin+piXXLibre)-piHuecoP; //Resto total;
				 		} else {
							// Full pages of HuecoG lines come first. The remainder goes on the
							// last page if it fits beside the footer, otherwise it is split.
							// Example: 101 lines with HuecoG 41 and HuecoP 29 give 41, 41, 19.
							// Indexes must stay under the 50 slots of piLinporPag.
							for (x=0; x < ilPaginas; x++) { 	 
								piLinporPag[x]=piHuecoG;
								iPagLlenas=iPagLlenas+1;		
							}   
							//Calculo el resto y busco una pagina que me pueda meter el resto
							int iiRestoTot=(piXXLin+piXXLibre)%piHuecoG;		 
							if (iiRestoTot>piHuecoP) {
								piLinporPag[iPagLlenas]=piHuecoP;
								piLinporPag[iPagLlenas+1]=iiRestoTot-piHuecoP;
							} else {
								piLinporPag[iPagLlenas]=iiRestoTot;				
							}  
				  			
						}
				}

		   } catch (Exception e) {

		   }

		
		   
	   }

    // **************************** Metodos  **************************** //

    private void CargaParamCAB()
    {
        try{
            String cQuery;

            pcTipoDoc=oPedidosCab.getDocDoc();

            // An empty provider takes the texts for this agent and pcDos. Otherwise it takes the
            // texts from the provider row. If several rows match, the last one wins. If none
            // match, the earlier values are kept.
            if(oPedidosCab.getProveedor().trim().equals("")) {
                cQuery =  "SELECT * " +
                        "FROM TextosImp " +
                        "WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(),"%03d", oGeneral.getAge()) + " " +
                        "AND TextosImp.fcTxtDos = ?";

                Cursor rdr = db.rawQuery(cQuery, new String[]{pcDos});
                if (rdr.moveToFirst()) {
                    do {
                        pcTXTCAB1= rdr.getString(2);
                        pcTXTCAB2= rdr.getString(3);
                        pcTXTCAB3= rdr.getString(4);
                        pcTXTCAB4= rdr.getString(5);
                        pcTXTCAB5= rdr.getString(6);
                        pcTXTPIE1= rdr.getString(7);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
            else
            {

                cQuery =  "SELECT * " +
                        "FROM Neproveedores " +
                        "WHERE fcNEProProv = ?";

                Cursor rdr = db.rawQuery(cQuery, new String[]{oPedidosCab.getProveedor()});
                if (rdr.moveToFirst()) {
                    do {
                        pcTXTCAB1= rdr.getString(5);
                        pcTXTCAB2= rdr.getString(6);
                        pcTXTCAB3= rdr.getString(7);
                        pcTXTCAB4= rdr.getString(8);
                        pcTXTCAB5= rdr.getString(9);
                        pcTXTPIE1= rdr.getString(7);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }

        }
        catch (Exception e ){
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamUSU(){

        try {
            // Fields are read from fixed positions of the agent LIN string, so it needs at least
            // 24 characters. A shorter string throws at the first position past its end, and every
            // field after that keeps its earlier value. Flags are only ever set to true, never
            // cleared.
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0,2));
            if (oAgente.getLIN().substring(2,3).equals("1")) plUSUSepCod = true;
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3,5));
            if (oAgente.getLIN().substring(5,6).equals("1")) plUSUResum = true;
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6,7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7,8));
            if (oAgente.getLIN().substring(8,9).equals("1")) plUSUSepTip = true;
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9,10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10,11));
            // This flag is inverted compared with the others: a "0" here turns the discount column
            // on.
            if (oAgente.getLIN().substring(11,12).equals("0")) plUSUDto = true;
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12,13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13,14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14,15));
            if (oAgente.getLIN().substring(15,16).equals("1")) plUSUSepDes = true;
            if (oAgente.getLIN().substring(16,17).equals("1")) plUSUSepLog = true;
            if (oAgente.getLIN().substring(17,18).equals("1")) plUSUSepCan = true;
            if (oAgente.getLIN().substring(18,19).equals("1")) plUSUSepPre = true;
            if (oAgente.getLIN().substring(19,20).equals("1")) plUSUSepDto = true;
            if (oAgente.getLIN().substring(20,21).equals("1")) plUSUSepLot = true;
            if (oAgente.getLIN().substring(21,22).equals("1")) plUSUImpPress = true;
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22,23));
            if (oAgente.getLIN().substring(23,24).equals("1")) plUSULotSub = true;
        }

        catch (Exception e){
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamLIN()
    {
        try			{
            // The trailing 50 spaces let the substring calls below cut each title to its column
            // width. A width longer than the padded text throws. Slot 3 has 5 characters, so the
            // grouping width must be 4 or less. Slot 5 has 2 characters, so the type width must be
            // 2 or less.
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);

            // Slots 11 to 16 are column separators. Each stays empty unless its separate flag is
            // set, and then it holds one space.
            pcWL[11] = "";
            pcWL[3] = "Ag.  ";

            if (piUSUTipAgru == 3) pcWL[3] = "U.C  ";
            if (piUSUTipAgru == 1) pcWL[3] = "U.S  ";

            pcWL[12] = "";
            pcWL[4] = " CANTIDAD" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[6] = " ";

            if (pcFValorada.trim().equals("1")) {
                pcWL[7] = "PRECIO" + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "  DTO" + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "  IMP. " + MdShared.Repite(" ", 50);
            }
            else {
                pcWL[7] = "      " + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "     " + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "       " + MdShared.Repite(" ", 50);
            }

            pcWL[16] = "";
            if(pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM"))
                pcWL[10] = "LT. " + MdShared.Repite(" ", 50);
            else
                pcWL[10] = "LOTE" + MdShared.Repite(" ", 50);

            if (pcShLicencia.trim().equals("PJL"))
            {
                pcWL[3] = "Und  ";
                pcWL[4] = " Cant.   " + MdShared.Repite(" ", 50);

            }
            if (pcShLicencia.trim().equals("GRE"))
            {
                pcWL[4] =  " CANTID. " + MdShared.Repite(" ", 50);
            }


            piWLIN[0] = piUSUCod;
            // Press printing widens the code column by 4 characters.
            if (plUSUImpPress) piWLIN[0] = piWLIN[0] + 4;
            if (plUSUSepCod) piWLIN[1] = 1;
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip) piWLIN[6] = 1;
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;

            if (plUSUSepDes) pcWL[11] = " ";
            if (plUSUSepLog) pcWL[12] = " ";
            if (plUSUSepCan) pcWL[13] = " ";
            if (plUSUSepPre) pcWL[14] = " ";
            if (plUSUSepDto) pcWL[15] = " ";
            if (plUSUSepLot) pcWL[16] = " ";

            piComaCan = 0;
            piComaDto = 0;
            piComaPre = 0;
            // Each width gets one extra character for the decimal comma, but only when that value
            // has decimals. For example, a quantity width of 5 with 2 decimals gives 5 + 1 + 2 + 1
            // = 9 characters of " CANTIDAD".
            if (oGeneral.getDeciCan() != 0) piComaCan = 1;
            if (oGeneral.getDeciDto()!=0) piComaDto = 1;
            if (oGeneral.getDeciPre() != 0) piComaPre = 1;

            // For GRE and SDM the lot column comes right after code and description, and the comma
            // is always counted. For all other licences the lot column goes last.
            if(pcShLicencia.trim().equals("GRE")||pcShLicencia.trim().equals("SDM")) {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11] + pcWL[10].substring(0, piWLIN[10]);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1+ oGeneral.getDeciCan() + 1);
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[6];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1);
                    pcWTITU = pcWTITU + pcWL[15];
                }
                // The amount title width is digits + comma + 2 decimals + sign. This matches the
                // fixed width that fFormataImp returns for 2 decimals.
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            }
            else
            {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + piComaCan + oGeneral.getDeciCan() + 1);
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[6];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + piComaPre + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + piComaDto + oGeneral.getDeciDto() + 1);
                    pcWTITU = pcWTITU + pcWL[15];
                }
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
            }

            // When pcDos is "1" the series uses its second name. With no series and a type other
            // than V or D, pcNomSerie keeps its earlier value.
            oSerie = gestorSERIE.LeeSerie(oPedidosCab.getCentro(),oPedidosCab.getSerie());

            if (oSerie!=null) {
                if(pcDos.trim().equals("1"))
                    pcNomSerie = oSerie.getNom2();
                else
                    pcNomSerie = oSerie.getNom();
            }
            else {
                if(oPedidosCab.getTipoDoc().trim().equals("V"))
                    pcNomSerie = oPedidosCab.getDocDoc().trim() + " VENTA";
                if(oPedidosCab.getTipoDoc().trim().equals("D"))
                    pcNomSerie = oPedidosCab.getDocDoc().trim() + " DEVOLUCION";
            }
        }
        catch (Exception e){
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * The order matters. The line layout reads the user flags loaded by CargaParamUSU, and Acera
     * runs only after all three loads return.
     */
    private void CargaParametros()
    {   try	{
            CargaParamCAB();
            CargaParamUSU();
            CargaParamLIN();

            gestorIMP.Acera();
        }
        catch (Exception e){
            AvisoSale("Error cargando ParamCABUSULIN","","");
        }
    }

    private void AceraWL(){

        // Resets all 50 slots of pcWL to empty strings.
        for (int x = 0; x <50; x++) {
            pcWL[x]="";
        }
    }

    private void AbrirPDF()
    {
        Intent AbrePDF = new Intent(android.content.Intent.ACTION_VIEW);

        // The read grant lets the PDF viewer open the content URI. The authority string must match
        // the provider declared for this app.
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File f = new File(pcNomFac);

        Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
        AbrePDF.setDataAndType(contentUri,"application/pdf");
        startActivity(AbrePDF);
    }

    /**
     * Any character with code 165 or 209 becomes "N", and an apostrophe becomes ".". The string is
     * read one character at a time, and characters that match nothing are copied unchanged.
     */
    private String Filtro(String cDato){
        String cRes="";

        for(int i=0; i < cDato.length(); i++) {
            int c=(int)cDato.charAt(i);

            if (c==165||c==209)
                cRes=cRes+"N";
            else
                cRes=cRes+cDato.substring(i,i+1);
        }

        String cAcute=cRes;
        cRes="";
        String cNuevaLetra;
        for(int i=0; i < cAcute.length(); i++) {
            cNuevaLetra="";
            String cLetra=cAcute.substring(i,i+1);

            if (cLetra.trim().equals("\u00c3\u00a1") || cLetra.trim().equals("\u00c3\u00a0")) cNuevaLetra = "a";
            if (cLetra.trim().equals("\u00c3\u00a9") || cLetra.trim().equals("\u00c3\u00a8")) cNuevaLetra = "e";
            if (cLetra.trim().equals("\u00c3\u00ad") || cLetra.trim().equals("\u00c3\u00ac")) cNuevaLetra = "i";
            if (cLetra.trim().equals("\u00c3\u00b3") || cLetra.trim().equals("\u00c3\u00b2")) cNuevaLetra = "o";
            if (cLetra.trim().equals("\u00c3\u00ba") || cLetra.trim().equals("\u00c3\u00b9")) cNuevaLetra = "u";
            if (cLetra.trim().equals("\u00c3\u0081") || cLetra.trim().equals("\u00c3\u0080")) cNuevaLetra = "A";
            if (cLetra.trim().equals("\u00c3\u0089") || cLetra.trim().equals("\u00c3\u0088")) cNuevaLetra = "E";
            if (cLetra.trim().equals("\u00c3\u008d") || cLetra.trim().equals("\u00c3\u008c")) cNuevaLetra = "I";
            if (cLetra.trim().equals("\u00c3\u0093") || cLetra.trim().equals("\u00c3\u0092")) cNuevaLetra = "O";
            if (cLetra.trim().equals("\u00c3\u009a") || cLetra.trim().equals("\u00c3\u0099")) cNuevaLetra = "U";
            if (cLetra.trim().equals("'")) cNuevaLetra = ".";


            if(!cNuevaLetra.trim().equals(""))
                cRes=cRes+cNuevaLetra;
            else
                cRes=cRes+cAcute.substring(i,i+1);
        }

        return cRes;
    }

    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2){
        if(customDialog!=null) customDialog.dismiss();
        // Any earlier dialog is dismissed first, so only one notice is showing at a time.
        customDialog = new Dialog(FrmTotales.this,R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dialog cannot be cancelled, so only the accept button closes it, and that always
        // calls Salida.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu=(TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa=(TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2=(TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);

        lybtYN.setVisibility(LinearLayout.GONE);
        lybtAcep.setVisibility(LinearLayout.VISIBLE);
        final Button miAcepB1= (Button) customDialog.findViewById(R.id.btAceptar);
        miAcepB1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog.dismiss();
                Salida();
                // Sale del bucle de AvisoSale
                throw new RuntimeException();
            }
        });

        customDialog.show();

        // Blocks here until Aceptar ends the loop
        try {
            Looper.loop();
        }
        catch(RuntimeException e2)	{
        }
    }

    /**
     * The minus sign is written after the decimals, and the whole sign is dropped when iDigDecimal
     * is 0.
     */
    private String fFormataAImp(Float dValor , int iDigEntero,int iDigDecimal){

        String cResul;


        boolean lNeg=false;

        if (dValor<0){
            lNeg=true;
            dValor=0-dValor;
        }


        // >>>>> Parte entera
        int iEntero= dValor.intValue();

        String cEntero=String.format(Locale.getDefault(),"%7d",iEntero);
        cEntero=(MdShared.RPAD(cEntero,7));
        cEntero=cEntero.substring(7-iDigEntero).trim();
        cEntero=MdShared.LPAD(cEntero,iDigEntero);

        float dEntero= iEntero;
        float dDecimal= dValor-dEntero;

        String cDecimal =String.format(Locale.getDefault(),"%.5f",dDecimal);
        cDecimal =(MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5));
        cDecimal =cDecimal.substring(0,iDigDecimal);

        if(lNeg)
            cDecimal =cDecimal.trim() + "-";

        // >>>>> Consolida

        if(iDigDecimal==0)
            cResul= cEntero;
        else
            cResul= cEntero + "," + cDecimal;

        return cResul;
    }

    /**
     * The result always has a trailing "-" or " ", so the width stays iDigEntero + 1 + iDigDecimal
     * + 1 whatever the sign is.
     */
    private String fFormataImp(Float dValor , int iDigEntero,int iDigDecimal){

        String cResul;


        boolean lNeg=false;

        if (dValor<0){
            lNeg=true;
            dValor=0-dValor;
        }


        // >>>>> Parte entera
        int iEntero= dValor.intValue();

        String cEntero=String.format(Locale.getDefault(),"%7d",iEntero);
        cEntero=(MdShared.RPAD(cEntero,7));
        cEntero=cEntero.substring(7-iDigEntero).trim();
        cEntero=MdShared.LPAD(cEntero,iDigEntero);

        float dEntero= iEntero;
        float dDecimal= dValor-dEntero;

        // This assumes the formatted fraction starts with "0" and one separator, and keeps the
        // digits after them. For example, 12.25 with 2 decimals gives "0.25000", then "25000",
        // then "25".
        String cDecimal =String.format(Locale.getDefault(),"%.5f",dDecimal);
        cDecimal =(MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5));
        cDecimal =cDecimal.substring(0,iDigDecimal);

        // >>>>> Consolida

        if(iDigDecimal==0)
            cResul= cEntero;
        else
            cResul= cEntero + "," + cDecimal;

        if(lNeg)
            cResul= cResul + "-";
        else
            cResul= cResul + " ";

        return cResul;
    }

    /**
     * There is no separate sign handling. The result keeps only the rightmost iDigEntero + 1 +
     * iDigDecimal characters, or iDigEntero when there are no decimals.
     */
    private String fFormataPre(Float dValor , int iDigEntero,int iDigDecimal){

        String cResul;

        // >>>>> Parte entera

        int iEntero= dValor.intValue();

        String cEntero=String.format(Locale.getDefault(), "%7d",iEntero);
        cEntero=(MdShared.RPAD(cEntero,7));
        cEntero=cEntero.substring(7-iDigEntero).trim();
        cEntero=MdShared.LPAD(cEntero,iDigEntero);

        float dEntero= iEntero;
        float dDecimal= dValor-dEntero;

        String cDecimal =String.format(Locale.getDefault(),"%.5f",dDecimal);
        cDecimal =(MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5));
        cDecimal =cDecimal.substring(0,iDigDecimal);

        // >>>>> Consolida

        if(iDigDecimal==0) {
            cResul = cEntero;
            cResul = cResul.substring(cResul.length() - (iDigEntero), cResul.length());
        }
        else {
            cResul = cEntero + "," + cDecimal;
            cResul = cResul.substring(cResul.length() - (iDigEntero + 1 + iDigDecimal), cResul.length());
        }

        return cResul;
    }

    /**
     * Right-aligns cDato in a field of iEspacios characters. Shorter input is padded on the left
     * with spaces. Longer input loses its leading characters, so ("12345", 3) gives "345" and
     * ("7", 3) gives "  7".
     */
    public static String Hacha(String cDato, int iEspacios)
    {
        String cRes = "";

        try
        {

            // >>>>> Anade blancos

            String ceros="";
            int cantidad=iEspacios - cDato.length();
            if(cantidad>=1) {
                for (int i=0; i <cantidad; i++)
                    ceros = ceros + " ";

                cRes=ceros + cDato;
            }
            else
                cRes=cDato;

            // >>>>> Hacha

            int iLast = cRes.length();
            // A negative iEspacios makes this substring throw. The catch then returns the text
            // built so far.
            int iBegin = ( iLast - iEspacios );
            cRes = cRes.substring(iBegin, iLast);

        }
        catch (Exception e )
        {
        }

        return cRes;
    }

	/**
	 * Converts a quantity into whole packing units of dMulti * iUndCom * iUndLo, rounded to
	 * nearest. The sign is kept. Example: 25 with units 1, 12, 1 gives 25 / 12 ≈ 2.08, so 2; -25
	 * gives -2. A unit size of 0, or a quantity below one unit, returns 0.
	 */
	private int Agrupacion(float dCan, float dMulti,
			float iUndCom, float iUndLo) {
		float dCanAux, dUnilog;
		boolean lNeg = false;
		int iRes = 0;

		dUnilog = dMulti * iUndCom * iUndLo;
		if (dCan < 0) {
			lNeg = true;
			dCan = 0 - dCan;
		}
		if (dCan >= dUnilog && dUnilog != 0) {
			dCanAux = dCan / dUnilog;
			try {
				iRes = Math.round(dCanAux);
			} catch (Exception e) {
				Toast.makeText(this, "Error en Agrupacion", Toast.LENGTH_SHORT)
						.show();
				return (iRes);
			}
			dCanAux = dCan - iRes * dUnilog;
		}

		if (lNeg) {
			iRes = 0 - iRes;
		}

		return (iRes);
	}

	private boolean CargaCliente() {
		Cliente FilaMem;

		// When plSWFR is set, no lookup is done and the call reports success with the current
		// oCliente.
		if (plSWFR)
			return true;

		try {
			FilaMem = gestorCLI.leeCliente(this.pcCli, String.format(Locale.getDefault(), "%d", piDE));
			if (FilaMem != null) {
				oCliente = FilaMem;
				// The delivery record is loaded only when the customer exists.
				oEntrega = gestorENT.lee(this.pcCli, String.format(Locale.getDefault(), "%d", piDE));
				return true;
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return false;
	}

	private boolean CargaCliNE() {
		NEClientes filaMem;

		// With a blank provider, no lookup is made and the call counts as success.
		if (oPedidosCab.getProveedor().trim().equals(""))
			return true;

		try {
			filaMem = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(), pcCli,
					String.format(Locale.getDefault(), "%d", piDE));
			// Assigned before the null check, so a failed lookup leaves oNECli null and returns
			// false.
			oNECli = filaMem;
			if (filaMem != null) {
				return true;
			}

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;

		}
		return false;
	}

    private void CargaClasesCLI() {
      this.pcClasesCLI = this.gestorCLI.ClasesCliStringBuscar(this.gestorCLI.ClasesCliente(this.pcCli, this.piDE));
    }

	// Definir AsycTask para generar PDF
	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;

		@Override
		protected void onPreExecute() {
			// The indeterminate, non-cancelable dialog stays up until onPostExecute dismisses it.
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String c1, c2, c3, c4, c5, c6, c7, c8, cTotal = "", cQuery;
			Element CabeceraPDF, LineaPDF, TituPiePDF, PiePDF;
			
			int iLin, iPag = 0, iLin1, iPaginas, iResto, iMaxLin = 20;

			myBBDAdapter = new GestorBD(getApplicationContext());
			// This database is opened here and closed in onPostExecute, after every query above
			// has finished.
			dbb = myBBDAdapter.getWritableDatabase();

			try {
				arial = FontFactory.getFont("Arial", 8);
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial", 6);
				arialSmall.setStyle(Font.BOLD);
				arial15 = FontFactory.getFont("Arial", 15);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial", 20);
				arial20.setStyle(Font.BOLD);
				// Definimos tamaño de pagina (A4, A5, HOJAA...)
				// + margenes
				Document document = new Document(PageSize.LETTER);
				document.setMargins(36, 36, 36, 36);
				// Fichero de escritura (ruta y nombre de fichero)
				FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
				// Se recoge el objeto para escribir (PdfWriter)
				PdfWriter.getInstance(document, ficheroPdf);
				document.open();
				document.newPage();
				
				// coloco la imagen logo
				try {
					Image imgLno = Image.getInstance(pcNomLogo);
					// 540 wide is the LETTER page width (612) minus the 36 + 36 side margins.
					imgLno.scaleAbsolute(540, 75);
					document.add(imgLno);
				} catch (FileNotFoundException h) {
				}

				document.add(new Paragraph("     "));

				// Pages hold iMaxLin lines, with the remainder on a final page. With 45 lines:
				// iPaginas = 3 and iResto = 5, so the loop writes two full pages and the block
				// below writes 5 lines. With 40 lines: iPaginas = 3 and iResto = 0, so the loop
				// runs twice and the footer goes on page 2.
				iPaginas = (piXXLin / iMaxLin) + 1;
				iResto = piXXLin % iMaxLin;
				// Counts lines already written, starting at 1. Each page re-reads the table from
				// the first row and skips rows whose fiImpLin is below this counter.
				piLinYaImp = 1;

				if (iPaginas > 1) {

					for (iLin1 = 0; iLin1 < iPaginas - 1; iLin1++) {
						
						iPag++;
						
						CabeceraPDF = CABPDF(iPag);
						document.add(CabeceraPDF);

						cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, "
								+ "fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, "
								+ "fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' "
								+ "ORDER BY fcImpTip, fiImpLin";

						iLin = 0;

						Cursor rdr1 = dbb.rawQuery(cQuery, null);
						if (rdr1.moveToFirst()) {
							do {
								if (rdr1.getInt(1) >= piLinYaImp) {
									c1 = rdr1.getString(4).trim();
									c2 = rdr1.getString(5).trim();
									// fcImpT3 goes to LINEAPDF's fourth argument and fcImpT4 to
									// its third, here and on the last page.
									c8 = rdr1.getString(6).trim();
									c3 = rdr1.getString(7).trim();
									c4 = rdr1.getString(8).trim();
									c5 = rdr1.getString(9).trim();
									c6 = rdr1.getString(10).trim();
									c7 = rdr1.getString(11).trim();
									LineaPDF = LINEAPDF(c1, c2, c3, c8, c4, c5,
											c6, c7);
									document.add(LineaPDF);
									piLinYaImp += 1;
									iLin += 1;
								}
							} while (rdr1.moveToNext() && iLin < iMaxLin + 1);
						}
						rdr1.close();
						
						// Only the last full page gets the footer when the lines divide evenly.
						// Otherwise a new page is started for the next batch.
						if (iResto == 0 && iPag == iPaginas - 1) {
							if (!pcFValorada.trim().equals("0")) {
								document.add(new Paragraph(" "));
								TituPiePDF = TITUPIEPDF();
								document.add(TituPiePDF);
							}

							cQuery = "SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND "
									+ "TmpImp.fiImpLin = 1";

							Cursor rdr2 = dbb.rawQuery(cQuery, null);
							if (rdr2.moveToFirst()) {
								do {
									// If several 'T' rows match, the last one read wins. With
									// none, cTotal keeps its previous value, initially "".
									cTotal = rdr2.getString(0).trim();
								} while (rdr2.moveToNext());
							}
							rdr2.close();

							cQuery = "SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, "
									+ "fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM "
									+ "TmpImp WHERE TmpImp.fcImpTip = 'Q'"
									+ "ORDER BY fcImpTip, fiImpLin";

							iLin = 0;

							Cursor rdr = dbb.rawQuery(cQuery, null);
							if (rdr.moveToFirst()) {
								do {
									c1 = rdr.getString(1).trim();
									c2 = rdr.getString(2).trim();
									c3 = rdr.getString(3).trim();
									c4 = rdr.getString(4).trim();
									c5 = rdr.getString(5).trim();
									c6 = rdr.getString(6).trim();
									c7 = rdr.getString(7).trim();
									// Only the first 'Q' footer row carries the total.
									if (iLin == 0)
										c8 = cTotal;
									else
										c8 = "";
									PiePDF = PIEPDF(c1, c2, c3, c4, c5, c6, c7,
											c8);
									document.add(PiePDF);
									iLin += 1;
								} while (rdr.moveToNext());
							}
							rdr.close();
						} else {
							document.newPage();
						}
					}

				}

				// Runs only for a partial last page. With zero lines and zero remainder, no
				// header, line or footer is written.
				if (iResto != 0) {

					iPag = iPag + 1;

					CabeceraPDF = CABPDF(iPag);
					document.add(CabeceraPDF);

					cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, "
							+ "fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, "
							+ "fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' "
							+ "ORDER BY fcImpTip, fiImpLin";

					iLin = 0;

					Cursor rdr1 = dbb.rawQuery(cQuery, null);
					if (rdr1.moveToFirst()) {
						do {
							if (rdr1.getInt(1) >= piLinYaImp) {
								c1 = rdr1.getString(4).trim();
								c2 = rdr1.getString(5).trim();
								c3 = rdr1.getString(7).trim();
								c8 = rdr1.getString(6).trim();
								c4 = rdr1.getString(8).trim();
								c5 = rdr1.getString(9).trim();
								c6 = rdr1.getString(10).trim();
								c7 = rdr1.getString(11).trim();
								LineaPDF = LINEAPDF(c1, c2, c3, c8, c4, c5, c6,
										c7);
								document.add(LineaPDF);
								piLinYaImp += 1;
								iLin += 1;
							}
						} while (rdr1.moveToNext() && iLin < iResto + 1);
					}
					rdr1.close();

					// Blank paragraphs fill the unused line slots so the footer sits where it
					// would on a full page.
					for (int irr = 0; irr < (iMaxLin - iResto); irr++)
						document.add(new Paragraph(" "));

					if (!pcFValorada.trim().equals("0")) {
						TituPiePDF = TITUPIEPDF();
						document.add(TituPiePDF);
					}

					cQuery = "SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND "
							+ "TmpImp.fiImpLin = 1";

					Cursor rdr2 = dbb.rawQuery(cQuery, null);
					if (rdr2.moveToFirst()) {
						do {
							cTotal = rdr2.getString(0).trim();
						} while (rdr2.moveToNext());
					}
					rdr2.close();

					cQuery = "SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, "
							+ "fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM "
							+ "TmpImp WHERE TmpImp.fcImpTip = 'Q'"
							+ "ORDER BY fcImpTip, fiImpLin";

					iLin = 0;

					Cursor rdr = dbb.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do {
							c1 = rdr.getString(1).trim();
							c2 = rdr.getString(2).trim();
							c3 = rdr.getString(3).trim();
							c4 = rdr.getString(4).trim();
							c5 = rdr.getString(5).trim();
							c6 = rdr.getString(6).trim();
							c7 = rdr.getString(7).trim();
							if (iLin == 0)
								c8 = cTotal;
							else
								c8 = "";
							PiePDF = PIEPDF(c1, c2, c3, c4, c5, c6, c7, c8);
							document.add(PiePDF);
							iLin += 1;
						} while (rdr.moveToNext());
					}
					rdr.close();

				}
				document.close();


			} catch (FileNotFoundException e) {
				Aviso(e.getMessage());
			} catch (DocumentException e) {
				Aviso(e.getMessage());
			} catch (Exception e) {
				Aviso(e.getMessage());
			}
			// Always returns null. Errors are only reported through Aviso, and onPostExecute still
			// runs.
			return null;
		}

		@Override
		protected void onPostExecute(final Integer bytes) {
			progress.dismiss();
			dbb.close();
			AbrirPDF();
		}
	}
}
