package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.itextpdf.text.Font;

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

/**
 * Shows the totals of one document, identified by the pedido, ejercicio, serie, centro, emisor and
 * numero extras. It offers PDF export and links to FrmDocActual and FrmLinOfe.
 */
public class FrmTotales extends Activity {
    
    
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    
    private GestorGesFac gestorGESFAC;
    private GestorSerie gestorSERIE;
    private GestorArt gestorART;
    private GestorLogi gestorTABLOGI;
    private GestorAgente gestorAGE;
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
    
    
    
    private General   oGeneral;
    private TabGesFac oTabGesFac;
    private Series    oSerie;
    private Articulo  oArticulo;
    private Articulo  oArtEnv;
    private TabLogi   oTabLogi;
    private Agente    oAgente;
    private TmpIvas   oTmpIvas;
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
    private String pcClasesCLI;
    private String pcDos;
    private String pcNomSerie;
    private String pcPolCla;
    private int piPolTip;
    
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
    private float pdTamC;
    private float pdTamU;
    
    private int piFactura=1;
    private int piApl10=0;
    private float pdCan07=0;
    private float pdAdi07=0;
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
    
    private String pcCodArt;
    
     private Button btnSalir,btnAtipicos;
     private ProgressDialog progress;
     private Dialog customDialog=null;
     
     private boolean plCanceFin;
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
     private String  pcTipoTRZ;
     private float pdTR;
     
     private String  pcCli;
     private int piDE;
     
     private int piUSUTipAgru;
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
     
     private int piPress;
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
     private String pcFValorada="1";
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
}
