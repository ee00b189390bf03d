/*
 * Rebuilds the promotion sublines and tax totals of one stored sales document, then shows how
 * profitable each of its lines is. onCreate reads the document key from the intent, opens the
 * SQLite database and creates the table gestores. It then loads the general settings, the agent,
 * the header and the client. CalcularPie calls BorraUnaSubli on the offer and promotion sublines,
 * inserts them again (fxCOfe, fxCPrE, fxPxE) and refills the VAT table TmpIvas (fxOrdena,
 * fxOrdenaT). CalculaRenta then reads the lines with their costs, colours each line and the whole
 * screen against a reference percentage, and fills the list. The methods share their work through
 * the p-prefixed fields and the single handle db.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jalvolix.adapters.LinPedListAdapter;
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
import jalvolix.bbdd.GestorRenta;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorTmpCalOfe;
import jalvolix.bbdd.GestorTmpCalProm;
import jalvolix.bbdd.GestorTmpIvas;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.bbdd.GestorTmpSel;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.NEClientes;
import jalvolix.beans.Ofertas;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PromExt;
import jalvolix.beans.Residuos;
import jalvolix.beans.TabGesFac;
import jalvolix.beans.TabLogi;
import jalvolix.beans.TabRenta;
import jalvolix.beans.TmpCalOfe;
import jalvolix.beans.TmpCalProm;
import jalvolix.beans.TmpIvas;
import jalvolix.beans.TmpNewArt;
import jalvolix.beans.TmpSelAs;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the profitability ("RENTABILIDAD") of one existing document, identified by the key passed
 * in the launching intent.
 *
 * Activity that rebuilds the simple-offer lines of one order. The fields below hold that order's
 * key, decimal settings and work values shared between fxCOfe and its helpers.
 *
 * The p-prefixed fields hold the results of the last lookup. db and oGeneral must be ready before
 * either method runs.
 */
@SuppressWarnings("FieldCanBeLocal")
public class FrmRenta extends Activity {
/**
 * The bar, the header layout and the title button get a green, yellow or red background in
 * CalculaRenta, chosen from the document's total profitability.
 */
private LinearLayout lyBarra;
private LinearLayout lyIni;
/**
 * CalculaRenta fills this list with one LinPedListAdapter row for each line that passes its
 * filters. Lines that are filtered out do not appear at all.
 */
private ListView lvLinPed;
private Button btnSalir;
/**
 * onCreate hides this button, because the screen only shows data and adds no lines.
 */
private Button btnPlus;
private	Button btninfo;
/**
 * onCreate relabels it "RENTABILIDAD", and CalculaRenta colours it with the rest of the header.
 */
private Button btDocActu;
/**
 * Footer label. CalculaRenta writes the total percentage into it with two decimals.
 */
private TextView tvTituPie;

/**
 * Key of the document, copied from the intent extras in onCreate. Pedido, ejercicio, serie,
 * centro, emisor and numero together select the header and its PedidosLin rows in every query of
 * this class. The emisor arrives as text and is turned into a number with StringToInteger or
 * Integer.parseInt wherever a numeric value is needed.
 */
private String pcShPedido;
private int piShEjer;
private String pcShSerie;
private int piShCentro;
private String pcShEmisor;

/**
 * The document number is kept as a float and written into SQL with "%f". The comma is then
 * replaced with a dot, so a locale that uses a decimal comma still produces a valid numeric
 * literal.
 */
private float pdShNumero;
/**
 * Document type letter from the intent. CalculaRenta marks a list row red when the quantity's sign
 * disagrees with it: "D" with a positive quantity or "V" with a negative one.
 */
private String pcShTipoDoc;
/**
 * When this flag is "1", CalcularPie regenerates nothing and Salida deletes no sublines, so such a
 * document is only read and shown.
 */
private String pcDocReco;
/**
 * Set when the header's client is the placeholder "NUEVO CLIE". CargaCliente then loads no client,
 * and CalcularPie skips the offer and promotion passes, which need client data. CargaDatos
 * computes it again from the header.
 */
private boolean plSWFR=false;

/**
 * Client code of the header. CargaCliente, CargaCliNE and CargaClasesCLI use it together with
 * piDE.
 */
private String pcCli;
/**
 * Grouping names indexed by grouping code, with 100 slots filled by CargaAgrupaciones. NombreAgru
 * reads them to label the unit columns of each list row.
 */
private String[] pcNomAgru;

/**
 * Supplier (proveedor) of the header, set by CargaDatos. A non-blank value stops fxCOfe and the
 * tier promotion in fxPxE.
 */
private String pcProvNota;

/**
 * Rows handed to the list adapter. CalculaRenta clears the list first, so it holds only the rows
 * of the latest run.
 */
private java.util.ArrayList<PedidosLin> Lista_pedlin= new java.util.ArrayList<PedidosLin>();

/**
 * Header of the document. Almost every calculation reads it for the discount, tax regime, tariff,
 * document kind and the logistics and management flags.
 */
private PedidosCab oPedidosCab;
/**
 * Shared work line. CalculaRenta builds each list row in it, and fxCOfe and fxCPrE reuse it for
 * the main line whose data a new subline copies.
 */
private PedidosLin oPedidosLin;
private Agente oAgente;
// Declaraciones del BEAN con los datos del GENERAL.
private General oGeneral;
/**
 * Tier table for the reference profitability. It is loaded only when gestorRENTA.HayTabla is true,
 * and CalMaxRenta is only called under that same check.
 */
private TabRenta oTabRenta;
// Declaraciones del BEAN con los datos del Cliente.
private Cliente oCliente;
/**
 * NE client record. It is loaded only when the header carries a supplier.
 */
private NEClientes oNECli;

/**
 * Table gateways built on db in CargaGestores. gestorTABLOGI and gestorGESFAC are the exceptions:
 * CargaDatos creates them only when the header needs a logistics or management charge.
 */
private GestorAgente gestorAGE;
private GestorCliente gestorCLI;
private GestorEntrega gestorENT;
private GestorGeneral gestorGEN;
private GestorGesFac gestorGESFAC;
private GestorNECli gestorNECLI;
private GestorPedCAB gestorPEDCAB;
private GestorPedLIN gestorPEDLIN;
private GestorPedLinTRZ gestorPEDLINTRZ;
private GestorLogi gestorTABLOGI;
private GestorTmpNew gestorTmpNew;
private GestorTmpSel gestorTmpSel;
//gestor tratamiento de residuos
private GestorResiduos gestorTR;
/**
 * Source of the profitability tier table. Its HayTabla result decides whether the general
 * percentage or CalMaxRenta gives the reference.
 */
private GestorRenta gestorRENTA;
private GestorTmpIvas gestorTMPIVAS;
private GestorTmpCalProm gestorTMPROM;
private GestorTmpCalOfe gestorTMPOF;
private GestorArt gestorART;
private GestorOfertas gestorOFERTA;
private GestorPromExt gestorPROMEXT;


private String pcOfeCla;
// politica de precio del reclamo
private String pcPolCla;
private String pcPrECla;

private String pcClasesART;
// Declaraciones del BEAN con los datos de las tablas temporales TmpSelAs.
private TmpSelAs oTmpSelAs;
/**
 * Output slots. pLeeCanPreOfe10 writes piApl10 and pdPre10, and pLeeCanProOfe07 writes pdCan07 and
 * pdAdi07, instead of returning values. Callers set them to 0 before each call and read them right
 * after.
 */
private int piApl10=0;
private float pdCan07=0;
private float pdAdi07=0;
private float pdPre10=0;
/**
 * Article most recently read with gestorART.leeArt. BuscaTarifa and the INSERT builders read its
 * tariffs, weights, volumes and units, so it must hold the article of the subline being written
 * when those run.
 */
private Articulo oArticulo;
/**
 * Container article found by the last successful leeArtEnv. Its tare and tare-flag values are
 * copied right after each lookup.
 */
private Articulo oArtEnv;

private Residuos oResiduos;

private String pcNEPed;
private String pcNEAlb;
/**
 * Client classes joined into one string by CargaClasesCLI. LeeCondicionesPREX searches it for a
 * class followed by ";".
 */
private String pcClasesCLI;

/**
 * Accumulators reset by BaseTOTAL and fxOrdena: the deposit amount, and the logistic weight,
 * volume and amount that CalcuLogi turns into a charge.
 */
private float pdPieFianza=0;
/**
 * Licence code read from the preferences by leeParametros. The value "CHC" switches CalculaRenta
 * and RentaPlus to a different set of line filters.
 */
private String pcShLicencia;

/**
 * Logistics charge computed by BaseTOTALT or fxOrdenaT, added to the base of VAT type
 * piPieLogTiva.
 */
private float pdPieLogi;
private float pdPieLogPes=0;
private float pdPieLogVol=0;
private float pdPieLogImp=0;
/**
 * Logistics tariff. CargaDatos loads it only when the header's FacLog is "1", and CalcuLogi runs
 * only while it is not null.
 */
private TabLogi oTabLogi;
/**
 * The single writable database opened by AbrirBD. Every gestor and raw query in the class uses it.
 * btnSalir and Salida close it before finishing.
 */
private SQLiteDatabase db;
private GestorBD myBDAdapter;

/**
 * TmpNewArt row read by fxCOfe and fxCPrE. When present, it replaces the gift article of a type 3
 * or type 7 offer or promotion.
 */
private TmpNewArt oTmpNewArt;
private int piSubLin;
private String pcCodNew;
private String pcDescNew;
private String pcCod;
private int piPressNew;
/**
 * The header's Dos value, copied by CargaDatos. It is part of the TmpCalOfe and TmpCalProm keys.
 * When it is "1", the GesDOS flags can force the line, logistics or management VAT type to 0.
 */
private String pcDos;

private int piPress;
/**
 * Client VAT type returned by IniIVAS, or -1 when there is none. Any other value overrides the VAT
 * types of the logistics and management charges.
 */
private int piTivCli;
private String pcCodArt;
/**
 * Neither piPosition nor piOffset is assigned in this class, so setSelectionFromTop receives 0 and
 * 0 and the list opens at its first row.
 */
private int piPosition;
/**
 * Global discount of the header, copied in onCreate. CalculaRenta adds it to each line's sale
 * amount when DtoMenVta is "1".
 */
private float pdDtoPie;
private int piLin;
/**
 * Dialog shown by AvisoSale. It is kept so that a later call can dismiss the earlier dialog before
 * building a new one.
 */
private Dialog customDialog = null;

/**
 * Management charge from CalGes. It is only set for documents whose DocDoc is not "Pedido" and
 * whose GesFac is "1".
 */
private float pdPieGesFac=0;
private TabGesFac oTabGesFac;

/**
 * Financing VAT and equivalence surcharge amounts, written by BaseTOTALT and fxOrdenaT when the
 * header has a financing VAT type.
 */
private float pdCIVAFin;
private float pdCREQFin;

/**
 * Financing VAT and surcharge percentages taken from the TmpIvas row of the header's FinIVA type.
 */
private float pdPivaFin;
private float pdPreqFin;

/**
 * General reference profitability, copied by CargaDatos. CalculaRenta reads the same value
 * directly from oGeneral.
 */
private float pdRenta;
/**
 * Document total from fxOrdenaT: bases plus VAT and surcharge, plus financing and its taxes,
 * rounded to two decimals.
 */
private float pdTOTAL;
/**
 * Sum of the TmpIvas bases. fxOrdenaT also adds the financing amount to it.
 */
private float pdTOTALBases;
// Condiciones Presupuesto Rebajado.
private float pdTOTALREGA=0;

private TmpCalOfe oTmpCalOfe;
private TmpCalProm oTmpCalProm;
/**
 * Running totals of sale and cost over every line CalculaRenta accepts. They start at 0 and
 * CalculaRenta does not reset them, so the total percentage assumes one run per activity.
 */
private float pdImpVen;
private float pdImpCos;
/**
 * Unit size and box size outputs of fxTamC. Callers set them to 0 before each call and write them
 * into fdTamU and fdTamC of the new line.
 */
private float pdTamU;
private float pdTamC;


/**
 * Type of the external promotion chosen by LeeCondicionesPREX. fxPxE only reads the tier table
 * when it is 12, and LineaPREX stores it in fiPrETipo.
 */
private int piPolTip;

/**
 * General default grouping codes for each unit level, copied by CargarNombreAgru. NombreAgru uses
 * them when a line's article has grouping 0.
 */
private int piAgCom;
private int piOfeTip;
private int piPrETip;
private int piAgBas;
private int piAgCsm;
private int piAgAlm;
private int piAgLog;
/**
 * Tier bookkeeping from fxPxE: the tier reached, how many articles it lists, and the next tier
 * that has a base (0 when none). NuevaPrEX reads piNumArtOkTramo to know how many TmpSelAs rows to
 * turn into lines.
 */
private int piSigTramo=0;
private int piOkTramo=0;
private int piNumArtOkTramo=0;
/**
 * LeeCondicionesPREX compares it with the promotion's invoice flag. It stays at 1 in this class.
 */
private int piFactura=1;
/**
 * Traceability mode, character 13 of the general Fun string. "0" turns off the lot lookups in
 * CalculaRenta and the deletion of trace rows in Salida.
 */
private String pcTipoTRZ;
/**
 * VAT types given to the management charge and the logistics charge. They start from the general
 * settings and are overridden by piTivCli or by the DOS flags.
 */
private int piPieGesTiva;
private int piPieLogTiva;

private TmpIvas oTmpIvas;
/**
 * Address code (DE) of the header. The client, NE client, client classes and promotion exclusion
 * lookups use it.
 */
private int piDE;

/**
 * Financing amount, a percentage of the document total. Negative results are set to 0.
 */
private float pdFinan;
/**
 * Offer record read by fxCOfe for the class being processed. The promotion record oPromExt plays
 * the same role in fxCPrE and LeeCondicionesPREX.
 */
private Ofertas oOferta;
private PromExt oPromExt;

/**
 * 0 computes markup over cost; any other value computes margin over the sale price. CargaDatos
 * reads it from character 30 of cVar2.
 */
private int piCalculoRenta;
/**
 * Chooses the ARTIDAT cost column in CalculaRenta: 0 keeps the default fdDATPreC, 1 takes
 * fdDATPreP and 2 takes fdDATPreU.
 */
private int piPrecioRenta;

/**
 * Decimal places from the general settings. After CargaDatos, piDeciLin is at least 2, because
 * line amounts are never rounded to fewer places.
 */
private int piDeciLin;
private int piDeciPV;
private int piDeciPre;
private int piDeciCan;
private int piDeciDto;

/**
 * Query text of the tier table last read by fxPxE. The same text is passed to NexTramo.
 */
private String pcClaTramo;
private boolean plSD;


/**
 * Scroll offset used with piPosition when CalculaRenta sets the list's first visible row.
 */
private int piOffset;

/**
 * Only forwards to the superclass. Android calls this instead of recreating the activity only for
 * configuration changes the manifest declares as handled, so the computed lists and totals survive
 * those changes.
 */
public void onConfigurationChanged(android.content.res.Configuration newConfig) {
super.onConfigurationChanged(newConfig);
}
/**
 * Runs the whole load-and-calculate sequence once. Each loader returns false on failure, and the
 * chain then stops with an Aviso message. Later steps can therefore assume db, oGeneral, oAgente
 * and oPedidosCab are set. The calculation methods run in a fixed order: CalcularPie writes lines
 * and taxes before CalculaRenta reads them.
 */
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
  	setContentView(R.layout.pantalla_lineaspedido);
  	//Recuperar parámetros
  	Bundle bundle = this.getIntent().getExtras(); 

	// The launching intent must carry these extras. getExtras returns null when there are none,
	// and these calls would then throw before any try block.
	pcShPedido = bundle.getString("pedido");
	piShEjer= bundle.getInt("ejercicio");
	pcShSerie= bundle.getString("serie");
	piShCentro=bundle.getInt("centro");
	pcShEmisor= bundle.getString("emisor");
	pdShNumero=bundle.getFloat("numero");
	pcShTipoDoc=bundle.getString("tipo");
	pcDocReco=bundle.getString("SWDocReco");
	
	// The view lookups are wrapped so that a layout mismatch shows an Aviso message instead of
	// stopping the activity at once.
	try {
		
		   lvLinPed = (ListView)findViewById(R.id.lvlineasPed);
		   btnSalir = (Button)findViewById(R.id.btnSalir);
		   btDocActu = (Button)findViewById(R.id.btDocActual);
		   // The layout is shared with other line screens. The title button is relabelled and the
		   // add button hidden so it fits a read-only profitability view.
		   btDocActu.setText("RENTABILIDAD");
		   btninfo= (Button)findViewById(R.id.btninfo);
		   btnPlus=(Button)findViewById(R.id.btnPlus);
		   btnPlus.setVisibility(View.GONE);
		   lyBarra= (LinearLayout) findViewById(R.id.lybarra);
		   lyIni=(LinearLayout)findViewById(R.id.lyIni);
		   tvTituPie=(TextView)findViewById(R.id.tvTituPie);
		   tvTituPie.setVisibility(View.VISIBLE);
		   
		   
	}
	catch (Exception ex){
		Aviso("Error cargando pantalla"+ex.getMessage());
	}

   // The database has to open first, because every gestor and query below works on db.
   if (AbrirBD()) {
	   // The licence has to be read before CalculaRenta, which tests pcShLicencia for every line.
	   leeParametros();
	   
	   // The gestores are built only after db exists, since each one receives that handle.
	   CargaGestores();
	   //Datos generales
	   if (CargaGenerales()) {
		   //Agente
		   if (CargaAgente()) {
			   //Pedido
		   		if (leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero)==true){

		   			// Loads the tier table before any calculation. When the table does not exist,
		   			// oTabRenta stays null and only the general percentage is used.
		   			CargaTabRenta();
		   			
		   			// These header values are cached in fields before the client lookups, because
		   			// CargaCliente, CargaCliNE and CargaClasesCLI read pcCli and piDE.
		   			pdDtoPie=oPedidosCab.getDtoQto();
		   			pcCli=oPedidosCab.getCliente();
		   			piDE=oPedidosCab.getDE();
		   			// The placeholder client code marks a document with no real client record.
		   			// With the flag set, the client is not loaded and the promotion passes are
		   			// skipped.
		   			if (pcCli.trim().equals("NUEVO CLIE")) {
		   				plSWFR=true;
		   			}
				
					// The default groupings and the grouping names must be loaded before
					// CalculaRenta calls NombreAgru for each line.
					CargarNombreAgru();
					CargaAgrupaciones();
					//Cliente
					if (CargaCliente()!=true)
						{AvisoSale("No existe Cliente","","");}
					else {

						// A non-blank proveedor takes the NE client path; both paths load the
						// client classes.
						if (oPedidosCab.getProveedor().trim().equals("")==false) {
							// When the NE client is missing, AvisoSale shows an error whose accept
							// button runs Salida. The client classes and totals are not loaded in
							// that case.
							if (CargaCliNE()==false) {
								AvisoSale ("No existe Cliente NE", "","");
							}
							else {
								// The client classes must exist before CalcularPie, because
								// LeeCondicionesPREX filters promotions by pcClasesCLI. CargaDatos
								// must also come before it, since it sets the decimals, pcDos,
								// pcProvNota and the logistics and management tables.
								CargaClasesCLI();  
							CargaDatos();
							CalcularPie();
							}								
						}
						else {

							// Same order as the NE branch: classes, then settings, then the
							// regeneration of sublines and taxes.
							CargaClasesCLI();
							CargaDatos();
							CalcularPie();
						}
					
					// Runs after CalcularPie so that the regenerated offer and promotion sublines
					// are part of the list and of the totals.
					CalculaRenta();
					// Wires the exit button only after the data has been shown.
					Eventos();
				    }
			   }
		   		else {
		   			Aviso("No existe Documento");
		   		}

		   }
		   else {
			   Aviso("Agente erróneo");  
		   }
	   }
	   else {
		   Aviso("Error leyendo generales"); 
	   }
   }
   else {
	   Aviso("No existe Base de Datos");
   }
   
}

    /**
     * Reads every line of the document joined with its article and default image, and decides
     * which lines count for profitability. Counted lines are priced at cost from ARTIDAT and at
     * sale net of discounts. Each becomes one list row with its percentage, colour, lot text and
     * grouping names. The running totals give the document percentage, which colours the header
     * and footer. Lines filtered out are not added to the list. Any error closes the main cursor
     * and shows a Toast.
     */
    private void CalculaRenta(){
        Cursor cr = null;
        float dPorRen = 0f;
        boolean lVer;
        boolean lEntra;
        String cTrz;
        int iNumLotes;
        String cLote;        
        boolean lRojo;
        String cDesInc = "";
        String cSql;

    	try {
    		// Every cr.getX index below depends on this column order. For example, 8 is
    		// fcArticulo, 14 fdCan, 16 fdPrecio, 19 fcTeleventa, 26 to 30 the article multiplier
    		// and unit sizes, 31 to 35 its grouping codes, 36 fcArtTrz, 37 the image and 48
    		// fiArtFab. Adding a column in the middle shifts all of them.
    		cSql ="SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,";
    		cSql = cSql + "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcPrE, B.fcCoE, B.fcOfe, B.fcCoECla, B.fcClaveAP, A.fcArtVarios, B.fcProvision, A.fiArtFab ";
    		// The INNER JOIN drops lines whose article and presentation are missing from
    		// Articulos. The LEFT OUTER JOIN keeps lines whose article has no default image, which
    		// then get a null image.
    		cSql = cSql + " FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
    		// Pedido and serie are bound to the two "?" marks. The numeric key parts are formatted
    		// into the text, the year with four digits and the number with a dot as decimal
    		// separator.
    		cSql = cSql + "WHERE B.fcPed = ? AND B.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjer)+"  AND B.fcSer = ? AND B.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro) + "  AND B.fiTer = " + StringToInteger(pcShEmisor) + "  AND B.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",", ".") + " ORDER BY B.fiLinea ";
    	    
    	    cr = db.rawQuery(cSql, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
    	    // Cleared first so the adapter receives only this run's rows.
    	    Lista_pedlin.clear();
    	    if (cr.moveToFirst()) {
    	    	do {
	    	    	// lVer is set to true on every row, so the block below runs for each line.
	    	    	lVer = true;
	    	    	if (lVer) {
    	    	    	// Each unit label falls back from the article's own grouping code to the
    	    	    	// general default, and then to the fixed text, as NombreAgru does. The
    	    	    	// labels only feed the list row.
    	    	    	String cTipAAlm = NombreAgru(cr.getInt(31), piAgAlm, "Und.Alm");
    	    	    	String cTipABas = NombreAgru(cr.getInt(32), piAgBas, "Und.Bas");
    	    	    	String cTipALog = NombreAgru(cr.getInt(33), piAgLog, "Und.Log");
    	    	    	String cTipACom = NombreAgru(cr.getInt(34), piAgCom, "Und.Com");
    	    	    	String cTipACsm = NombreAgru(cr.getInt(35), piAgCsm, "Und.Csm");
	    	    			
	    	    	    String cArt      = cr.getString(8);
	    	    	    int    iPre      = cr.getInt(9);
	    	    	    String cDes      = cr.getString(10);
	    	    	    float  dPreVen   = cr.getFloat(16);
	    	    	    float  dPreCos   = 0;
	    	    	    float  dCan      = cr.getFloat(14);
	    	    	    float  dDtoLin   = cr.getFloat(17);
	    	    	    String cPrE      = cr.getString(41);
	    	    	    int    iProm     = cr.getInt(21);
	    	    	    String cOfe      = cr.getString(43);
	    	    	    String cCoE      = cr.getString(42);
	    	    	    int    iSubLinea = cr.getInt(7);
	    	    	    String cCoECla   = cr.getString(44);
	    	    	    String cOfeCla   = cr.getString(39);
	    	    	    int    iOfeTipo  = cr.getInt(22);
	    	    	    String cPrECla   = cr.getString(40);    	    	    	    
	    	    	    String cClaveLP	 = cr.getString(20);
	    	    	    String cClaveAP	 = cr.getString(45);
	    	    	    String cclaArtVar = cr.getString(46);
	    	    	    String cclaProvision = cr.getString(47);
	    	    	    int iArtFab = cr.getInt(48);
	    	    	    // lEntra starts true and any rule below can clear it. A line left false
	    	    	    // gets no cost lookup, no list row and no share in the totals.
	    	    	    lEntra = true;
	    	    	    
	    	    	    // With licence "CHC", a line is excluded in any of these cases: its
	    	    	    // quantity sign contradicts the header's document type; it is a main line
	    	    	    // with fiProm above 1; it is a main line with a combined-offer class; it
	    	    	    // is a main line with an offer class whose type is neither 3 nor 7; it is
	    	    	    // a subline carrying an offer or promotion class; it has a ClaveLP or
	    	    	    // ClaveAP; or fiArtFab is 999.
	    	    	    if (pcShLicencia.trim().equals("CHC")) {
	    	    	    	// no se calcula rentabilidad si el signo de la cantidad no corresponde al tipo de documento
	    	    	    	if ((oPedidosCab.getTipoDoc().trim().equals("D") && dCan > 0) || (oPedidosCab.getTipoDoc().trim().equals("V") && dCan < 0)) {
	    	    	    		lEntra = false;
	    	    	    	}
	    	    	    	if (iSubLinea == 0 && iProm > 1) {
	    	    	    		lEntra = false;
	    	    	    	}
	    	    	    	if (iSubLinea == 0 && cCoE.trim().equals("1") && !cCoECla.trim().equals("")) {
	    	    	    		lEntra = false;
	    	    	    	}
	    	    	    	if (iSubLinea == 0 && cOfe.trim().equals("1") && !cOfeCla.trim().equals("")) { 
	    	    	    		// solo entran las ofertas de tipo 3 y 7
	    	    	            if (iOfeTipo!=3 && iOfeTipo!=7)
	    	    	                lEntra = false;
	    	    	    	}
	    	    	    	if ((iSubLinea > 0 && (!cOfeCla.trim().equals("") || !cPrECla.trim().equals(""))) || !cClaveLP.trim().equals("")) {
	    	    	    		lEntra = false;
		    	    	    }
	    	    	    	if (!cClaveAP.trim().equals("")){
	    	    	    		lEntra = false;
	    	    	    	}
	    	    	    	if (iArtFab == 999) {
	    	    	    		lEntra = false;
	    	    	    	}
	    	    	    } else {
	    	    	    	// no calculamos rentabilidad si la linea esta marcada como especial
	                        if (cCoE.trim().equals("1") || cOfe.trim().equals("1") || cPrE.trim().equals("1") || iProm==2 || iProm==3 || iProm==4) {
	    	    	    		// For licences other than "CHC", any combined-offer, offer or
	    	    	    		// external-promotion flag, or a fiProm of 2, 3 or 4, excludes the
	    	    	    		// line.
	    	    	    		lEntra = false;
	                        }
	    	    	    }

	    	    	    // Lines with fcTeleventa "1" never count, whatever the licence.
	    	    	    if (cr.getString(19).trim().equals("1")) {
	    	    	    	lEntra = false;
	    	    	    }
	    	    	    
	    	    	    // Character 10 of the article's fcArtVarios equal to "N" excludes the
	    	    	    // line. The string needs at least 10 characters, or substring throws and
	    	    	    // the whole calculation ends in the catch.
	    	    	    if (cclaArtVar.substring(9,10).trim().equals("N")) {
	    	    	    	lEntra = false;
	    	    	    }
	    	    	    
	    	    	    // Any non-blank provision value excludes the line.
	    	    	    if (!(cclaProvision.trim().equals(""))) {
	    	    	    	lEntra = false;
	    	    	    }
	    	    	    
	                    // bucle que recoge el precio de coste del articulo
	    	    	    if (lEntra) {
	    	    	    	// Cost lookup for an accepted line, with the presentation written as
	    	    	    	// three digits. When several ARTIDAT rows match, the last one read
	    	    	    	// sets the cost. When none match, the cost stays 0 and the zero-cost
	    	    	    	// rules below apply.
	    	    	    	String sql = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = "+String.format(Locale.getDefault(),"%03d",iPre);
	                        Cursor rdr = db.rawQuery(sql, new String[]{String.valueOf(cArt)});
	                        if (rdr.moveToFirst()) {
	                            do {
	                            	dPreCos = rdr.getFloat(1);
	                            	// Column choice: index 1 (fdDATPreC) by default, index 2
	                            	// (fdDATPreP) when piPrecioRenta is 1, and index 0 (fdDATPreU)
	                            	// when it is 2.
	                            	if (piPrecioRenta == 1){
	                            		dPreCos = rdr.getFloat(2);
	                            	}
	                            	if (piPrecioRenta == 2){
	                            		dPreCos = rdr.getFloat(0);
	                            	}
	                            } while(rdr.moveToNext());
	                        }
	                        rdr.close();
	                        // Sale amount example: 10 units at 2.50 with a 10 % line discount and
	                        // 2 decimals give 25.00, then minus 2.50, so dImpVen is 22.50. The
	                        // decimals here come straight from character 31 of the general Varios
	                        // string, not from the clamped piDeciLin.
	                        float dVa = dCan * dPreVen;
	                        
	                        float dImpVen = MdShared.Redondea(dVa,StringToInteger(oGeneral.getVarios().substring(30,31)));
	                        if (dDtoLin!=0) {
	                            dImpVen = dImpVen - MdShared.Redondea((dImpVen * dDtoLin / 100),StringToInteger(oGeneral.getVarios().substring(30,31)));
	                        }
	    	    	        // When DtoMenVta is "1", the header discount percentage is added to
	    	    	        // the line amount with its own sign. A header discount of -5 turns
	    	    	        // 22.50 into 21.38 after rounding to two decimals.
	    	    	        if (oGeneral.getDtoMenVta().trim().equals("1")){
	    	    	            dImpVen = dImpVen + MdShared.Redondea((dImpVen * pdDtoPie / 100), StringToInteger(oGeneral.getVarios().substring(30,31)));
	                        }   
	                        // Cost is not rounded: 10 units at 1.80 give 18.00.
	                        float dImpCos = dCan * dPreCos;                        
	                        // The document totals add only lines accepted above.
	                        pdImpVen = pdImpVen + dImpVen;
	                        pdImpCos = pdImpCos + dImpCos;
	                            
	                        // El porcentaje de rentabilidad de referencia
	                        float dMaxRenta = oGeneral.getRenta();
	            	    	// With a tier table, the reference depends on this line's own sale
	            	    	// amount instead of the general percentage.
	            	    	if (gestorRENTA.HayTabla()) {
	            	    		dMaxRenta = CalMaxRenta(dImpVen); // se sustituye la Renta general por el de la tabla 
	            	    	}                        
	                            	                    
	                        // Si no hay coste no lo calculo
	                        if (dImpCos  == 0) {
	                            // With zero cost, a line with zero price gets exactly the
	                            // reference (shown yellow), and a priced line gets 100 %.
	                            if (dPreVen==0) {
	                            	// articulo de precio cero: se toma la renta de referencia
	                                dPorRen = dMaxRenta;
	                            }else{
		                            // un articulo de coste cero, y precio distinto de cero, atacamos la renta a 100
		                            dPorRen = 100;
	                            }
	                        }else if (piCalculoRenta==0){ // El calculo tanto por ciento sobre el coste
	                            // Markup over cost, using the example above: (22.50 - 18.00) × 100
	                            // / 18.00 = 25.00.
	                            if (dImpCos!=0) {
	                                dPorRen = MdShared.Redondea(((dImpVen - dImpCos) * 100 / dImpCos),2);
	                            }
	                        } else if (dImpVen!=0){ // El cálculo tanto por ciento sobre el precio de venta
	                            // Margin over sale, using the same example: (22.50 - 18.00) × 100
	                            // / 22.50 = 20.00.
	                            dPorRen = MdShared.Redondea(((dImpVen - dImpCos) * 100 / dImpVen),2);
	                        }
	                        
	                        // Colour name handed to the list row. It stays blank only if none of
	                        // the three comparisons below holds.
	                        String cImagen = "";
	                        // determinamos el color segun el renta obtenida
	                        if (dPorRen>dMaxRenta) {
	                               cImagen = "Verde";
	                        }
	                        // Exactly at the reference the line is yellow. Above it, the branch
	                        // before this one makes it green.
	                        if (dPorRen==dMaxRenta) {
	                               cImagen = "Amarillo";
	                        }
	                        // Below the reference, the line is red only when RentaUnoUno also
	                        // finds it under the article's own threshold. Otherwise it is still
	                        // shown green.
	                        if (dPorRen<dMaxRenta) {
	                        	// se comprueba la rentabilidad unidad a unidad
	            	    		if (RentaUnoUno(cArt, iPre, dMaxRenta, dImpVen, dImpCos)) {
	            	    			cImagen = "Rojo";
	            	    		} else {
	            	    			cImagen = "Verde";
	            	    		}
	                            
	                        }
	                        
	                        // Lot column: "0" when traceability is off or the article is not
	                        // traced; "1" for a traced article with no lots; "LOTE(code)" with
	                        // exactly one lot; "MAS" with more than one.
	                        cTrz = "0";
	                        if (!pcTipoTRZ.trim().equals("0")) {
	                            if (cr.getString(36).trim().equals("1")) {
	                               cTrz = "1";
	                              // Si hay trazabilidad comprobamos el numero de lotes 
	                               cLote = "";
	                               iNumLotes = 0;
	                               
	                               // Lots are matched on the full line key of the current row,
	                               // subline included, with pedido and serie bound to the two "?"
	                               // marks.
	                               String sqlTRZ ="SELECT fcTRZLote   FROM PedLinTRZ   WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d",cr.getInt(1))+
                                               "  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d",cr.getInt(3))+
                                               "  AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",cr.getInt(4))+"  AND PedLinTRZ.fdTRZNumero = "+
                                               String.format(Locale.getDefault(),"%f",cr.getFloat(5)).replace(",", ".")+"  AND PedLinTRZ.fiTRZLin  = "+String.format(Locale.getDefault(),"%d",cr.getInt(6))+
                                               "  AND PedLinTRZ.fiTRZSub = "+String.format(Locale.getDefault(),"%d",cr.getInt(7));
                                               
                                               Cursor  rdrTrz = db.rawQuery(sqlTRZ, new String[]{String.valueOf(cr.getString(0)), String.valueOf(cr.getString(2))});
                                               if (rdrTrz.moveToFirst()) {
                                                   do {
                                                      cLote     = rdrTrz.getString(0);
                                                      iNumLotes = iNumLotes + 1;
                                                   } while(rdrTrz.moveToNext());
                                               }
                                               rdrTrz.close();
                                               // With exactly one lot its trimmed code is shown.
                                               // With several, only the marker is shown, because no
                                               // single code applies.
                                               if (iNumLotes==1) {
                                                  cTrz = "LOTE(" + cLote.trim() + ")";
                                               }else if (iNumLotes!=0) {
                                                  cTrz = "MAS";
                                               }
                            }
	                        }	    	    	       
	                        
	                            // Red-quantity flag for the row, based on pcShTipoDoc from the
	                            // intent. The CHC filter above uses the header's document type
	                            // instead.
	                            lRojo = false;
	                            if (pcShTipoDoc.trim().equals("D") && cr.getFloat(14)>0) {
	                                lRojo = true;
	                            }else if (pcShTipoDoc.trim().equals("V") && cr.getFloat(14)<0) {
	                                lRojo = true;
	                            }
	                            
	                            // Unless character 14 of the agent's VAR string is "1", the cost
	                            // passed to the row is replaced by -1.
	                            if (!oAgente.getVAR().substring(13,14).trim().equals("1")) {
	                                dPreCos = -1;
	                            }
	                            
	                        // The argument order must match the PedidosLin constructor. The
	                        // computed percentage, colour, lot text, unit labels and cost go into
	                        // the row in place of stored values.
	                        oPedidosLin = new PedidosLin(cr.getString(0),cr.getInt(1),cr.getString(2),cr.getInt(3),cr.getInt(4),cr.getFloat(5),
	                        		cr.getInt(6),cr.getInt(7),cArt,iPre,cDes,cr.getString(11),cr.getString(12),dPorRen,dCan,
	                        		cr.getInt(15), cr.getFloat(16),cr.getFloat(17),cr.getString(18),cImagen,piDeciCan,piDeciPre, piDeciDto,piDeciPV,
	                        		cr.getString(19),cr.getString(20),cr.getInt(21),cr.getInt(22),cr.getInt(24),cr.getInt(23), cDesInc,cTrz,cr.getFloat(26),
	                        		cr.getFloat(27),cr.getFloat(28),cr.getFloat(29),cr.getFloat(30),cTipAAlm,cTipABas,cTipALog,cTipACom,cTipACsm, lRojo,cr.getString(38),
	                        		cr.getString(39), cr.getString(40), dPreCos);
	                       // lo incluyo en el array Lista_pedlin
	                        Lista_pedlin.add(oPedidosLin);   
	    	    	    }
	    	    	}
    	    	} while(cr.moveToNext());
    	    }
    	    // The main cursor is closed here. The catch also closes it if an exception cuts the
    	    // loop short. The ARTIDAT and lot cursors are closed inside the loop.
    	    cr.close();
    	    	
                // Document percentage from the running totals, with the same zero rules as for
                // lines. No sale and no cost give 0, and cost 0 with a sale gives 100. Unlike a
                // single line, a zero total never takes the reference value.
                float dPorRen1 = 0f;
                if (pdImpCos  == 0 && pdImpVen == 0) { // si no hay coste ni venta no tengo renta
                	dPorRen1 = 0;
                } else if (pdImpCos  == 0 && pdImpVen != 0) { // no hay coste, pero hay precio de venta, renta = 100
                	dPorRen1 = 100;
                } else if (piCalculoRenta==0) { // Tanto por ciento sobre el coste
                	dPorRen1 = MdShared.Redondea(((pdImpVen - pdImpCos) * 100 / pdImpCos),2);
                } else { // Tanto por ciento sobre el importe de venta
                	dPorRen1 = MdShared.Redondea(((pdImpVen - pdImpCos) * 100 / pdImpVen),2);
                }	    	    	
	    	    	
	            // El porcentaje de rentabilidad de referencia
	            float dMaxRentaTot = oGeneral.getRenta();
	    	    // With a tier table, the document's reference comes from the tier of its whole
	    	    // sale amount.
	    	    if (gestorRENTA.HayTabla()) {
	    	    	dMaxRentaTot = CalMaxRenta(pdImpVen); // se sustituye la Renta general por el de la tabla 
	    	    } 
	    	    
	            // pintamos el panel de un color o de otro segun el total de la rentabilidad
	    	    if (dPorRen1>dMaxRentaTot) {
	                btDocActu.setBackgroundResource(R.drawable.degradado_verde);
	                lyIni.setBackgroundResource(R.drawable.degradado_verde);
	                lyBarra.setBackgroundResource(R.drawable.degradado_verde);
	            }
	    	    // The three comparisons exclude each other, so exactly one background set is
	    	    // applied to the title button, header and bar.
	    	    if (dPorRen1<dMaxRentaTot) {
	    	    	  btDocActu.setBackgroundResource(R.drawable.degradado_rojo);
	    	    	  lyIni.setBackgroundResource(R.drawable.degradado_rojo);
    	    	      lyBarra.setBackgroundResource(R.drawable.degradado_rojo);
	    	    }
	    	    // A total exactly equal to the reference gets the yellow gradient.
	    	    if (dPorRen1==dMaxRentaTot) {
	                btDocActu.setBackgroundResource(R.drawable.degradado_amarillo);
	                lyIni.setBackgroundResource(R.drawable.degradado_amarillo);
	                lyBarra.setBackgroundResource(R.drawable.degradado_amarillo);
	            }	    	    
	    	    
                // The footer shows the document percentage with two decimals.
                tvTituPie.setText("Rentabilidad : " + MdShared.fFormataVer(dPorRen1, 2));

                // The adapter gets the rows, the document percentage and a true flag, and replaces
                // any earlier adapter.
                LinPedListAdapter adapter = new LinPedListAdapter(this,Lista_pedlin, dPorRen1,true);
                lvLinPed.setAdapter(adapter);
                // Restores the saved scroll position. Both values are 0 here, so the list starts
                // at the top.
                lvLinPed.setSelectionFromTop(piPosition,piOffset);
    	    	// Hides the soft keyboard once the list is shown.
    	    	OcultaTeclado();
    	} catch (Exception e) {
    		// Closing here keeps the main cursor from staying open when a line fails. The error
    		// text is shown with the method name.
    		if (cr != null) cr.close();
    		Toast.makeText(this, "(CalculaRentaPed()) " +e.getMessage(), Toast.LENGTH_LONG).show();  
        } 
    }

	/**
	 * Tells whether one line falls below the article's own minimum percentage. The threshold is
	 * gestorART.ArtRentabilidad for the article, or pdRentaMax when that is 0. If both are 0, the
	 * result is false. The percentage follows CalculaRenta's rules, but character 30 of cVar2
	 * chooses the formula ("0" means over cost), and negative results count as 0. Example: sale
	 * 22.50 and cost 18.00 over cost give 25.00, so a threshold of 30 returns true and one of 20
	 * returns false.
	 */
	private boolean RentaUnoUno(String pcArt, int piPresen, float pdRentaMax, float pdBruto, float pdCostes) {
		float ldPorRen;
		float ldArtRenta;
		boolean fxRentaUnoUno = false;
		
		ldPorRen = 0;
		ldArtRenta = gestorART.ArtRentabilidad(pcArt, piPresen);
		// An article with no threshold of its own falls back to the reference passed in.
		if( ldArtRenta == 0 ) {
			ldArtRenta = pdRentaMax;
		}			
		if( ldArtRenta != 0) {
			if( pdCostes == 0 && pdBruto == 0) {
				ldPorRen = 0;
			} else if (pdCostes == 0) {
				ldPorRen = 100;
			} else {
				// This is the same character that CargaDatos stores in piCalculoRenta.
				if( oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {
					if( pdCostes != 0 ) {
						ldPorRen = MdShared.Redondea( ( (pdBruto - pdCostes) * 100 ) / pdCostes, 2);
					}
				} else {
					if( pdBruto != 0 ) {
						ldPorRen = MdShared.Redondea( ( (pdBruto - pdCostes) * 100 ) / pdBruto, 2);
					}
				}
			}

			// Loss-making lines count as 0 %, so any positive threshold makes them true.
			if( ldPorRen<0 ) {
				ldPorRen = 0; 
			}
			// Strictly below the threshold: a line exactly at it is not reported.
			if( ldPorRen < ldArtRenta ) {
				fxRentaUnoUno = true;
			}
		}		
		return fxRentaUnoUno;
	}
	
	/**
	 * Finds the reference percentage for an amount in the ten-tier table oTabRenta. Tiers are
	 * tested in order. An amount at or below a tier's Hasta, or a tier whose Hasta is 0, returns
	 * that tier's Valor. Example: Hasta1 100 with Valor1 20, Hasta2 500 with Valor2 15, and Hasta3
	 * 0 with Valor3 10 give 15 for 250 and 10 for 800. If all ten limits are non-zero and
	 * exceeded, the result is 0. Requires oTabRenta, so callers check HayTabla first.
	 */
	private float CalMaxRenta( float pdBruto) {

		float fxCalMaxRenta = 0;
		boolean  llNeg = false;
		

		
		// Negative amounts, such as returns, are looked up by absolute value, and the sign is
		// restored at the end. -250 therefore gives -15 in the example.
		if( pdBruto < 0 ) {
			llNeg = true;
			pdBruto = 0 - pdBruto;
		}

				
		if( pdBruto <= oTabRenta.getdHasta1() || oTabRenta.getdHasta1() == 0 ) {
			fxCalMaxRenta = oTabRenta.getdValor1();
		} else {
			if( pdBruto <= oTabRenta.getdHasta2() || oTabRenta.getdHasta2()==0 ) {
				fxCalMaxRenta = oTabRenta.getdValor2();
			} else {
				if(  pdBruto <= oTabRenta.getdHasta3() || oTabRenta.getdHasta3() == 0 ) {
					fxCalMaxRenta = oTabRenta.getdValor3();
				} else {
					if( pdBruto <= oTabRenta.getdHasta4() || oTabRenta.getdHasta4() == 0) {
						fxCalMaxRenta = oTabRenta.getdValor4();
					} else {
						if( pdBruto <= oTabRenta.getdHasta5() || oTabRenta.getdHasta5() ==0 ) {
							fxCalMaxRenta = oTabRenta.getdValor5();
						} else {
							if( pdBruto <= oTabRenta.getdHasta6() || oTabRenta.getdHasta6() == 0 ) {
								fxCalMaxRenta = oTabRenta.getdValor6();
							} else {
								if( pdBruto <= oTabRenta.getdHasta7() || oTabRenta.getdHasta7() == 0) {
									fxCalMaxRenta = oTabRenta.getdValor7();
								} else {
									if( pdBruto <= oTabRenta.getdHasta8() || oTabRenta.getdHasta8() == 0 ) {
										fxCalMaxRenta = oTabRenta.getdValor8();
									} else {
										if( pdBruto <= oTabRenta.getdHasta9() || oTabRenta.getdHasta9() == 0 ) {
											fxCalMaxRenta = oTabRenta.getdValor9();
										} else {											
											if( pdBruto <= oTabRenta.getdHasta10() || oTabRenta.getdHasta10() == 0 ) {
												fxCalMaxRenta = oTabRenta.getdValor10();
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
		if( llNeg ) {
			fxCalMaxRenta = 0 - fxCalMaxRenta;
		}
		return fxCalMaxRenta;
	}

	/**
	 * Only the exit button needs a listener. It closes db and finishes without removing any
	 * sublines, unlike the accept button of AvisoSale, which goes through Salida.
	 */
	private void Eventos() {

		btnSalir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// db is closed before finishing because the activity holds the only handle it
				// opened.
				if (db != null) db.close();
				finish();
			}
		});		
	}	
		

	/**
	 * Regenerates the document's sublines and tax totals before profitability is measured. Offers
	 * come first, then external and tier promotions. fxOrdena and fxOrdenaT come last, so the VAT
	 * bases see the final set of lines. A document opened with SWDocReco "1" is left untouched.
	 */
	private void CalcularPie() {
		if( pcDocReco.trim().equals("1") == false) {
			// Offers need character 7 of the general Fun string set to "1", no supplier on the
			// header and a real client.
			if( oGeneral.getFun().substring(6, 7).equals("1") ) {
				if( pcProvNota.trim().equals("")==true && plSWFR==false) {
					fxCOfe();
				}
			}
			
			// External and tier promotions need character 8 of Plus set to "1" and a real client.
			// fxPxE must follow fxCPrE because its total includes the lines fxCPrE inserts.
			if( oGeneral.getPlus().substring(7, 8).trim().equals("1")  && plSWFR==false) { 
				fxCPrE();
				fxPxE();
			}
			
			// Rebuilds TmpIvas from the final lines and then computes the taxes and totals from
			// it.
			fxOrdena();
			fxOrdenaT();
		}
	}	
	
	/**
	 * Returns a follow-up code based on unit profitability. It selects the document lines, applies
	 * licence filters like CalculaRenta's, and takes the cost column from character 33 of Varios.
	 * It calls RentaUnoUno until one line is found below its threshold, then maps character 34 of
	 * Varios: "1" returns 1, "2" returns 2, anything else 0. When no line falls below its
	 * threshold, or on any exception, it returns 0.
	 */
	private int RentaPlus(float numrentamax) {
		String cCons="";
		String cClaAP="";
		String cUno="";
		boolean llEntra = false;
		boolean RentaUnoUno = false;
		int iRdo , iNumOK=0,	iPresen = 0,SubLin;
	    String cCodArt="";
	    String cClaveLP = "";
	    String Claveap = ""; 
	    String ArtVar ="";
	    float Bruto = 0,Costes=0,PreVen = 0,Can=0,DtoLi=0;
	    String PrE="",CoECla="",CoE="",OfeCla="",Ofe="",PrECla = "";
	    float precost =0;
	    int OfeTip=0,Prome = 0;
	    String cProvision = "";
	    int iArtFab = 0;
		try {
			cClaAP="2";
			cUno="1";
			iNumOK=0;
			RentaUnoUno=false;
			
			
		    cCons= "SELECT B.fcArticulo, B.fiPress, B.fdPrecio, B.fdCan,B.fdDto, B.fcPrE, B.fiProm, B.fcCoE,B.fcOfe, B.fiSubLinea, B.fcCoECla, B.fcOfeCla,B.fiOfeTip, B.fcPrECla, B.fcClaveLP, B.fcClaveAP,A.fcArtVarios, B.fcProvision, A.fiArtFab";
		    cCons=cCons+" FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress)";
		    cCons=cCons+" WHERE B.fcPed = '"+pcShPedido+"' AND B.fiEje = " +String.format(Locale.getDefault(), "%04d", piShEjer)+ "  AND B.fcSer = '"+pcShSerie+"' AND B.fiCen = "+String.format(Locale.getDefault(), "%d", piShCentro)+ "  AND B.fiTer = "+this.StringToInteger(pcShEmisor)+ "  AND B.fdNum = "+String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +" ORDER BY B.fiLinea ";
		    Cursor rstLin = this.db.rawQuery(cCons,null);
			if (rstLin.moveToFirst()) {
				do {
					cCodArt = rstLin.getString(0);
					iPresen = rstLin.getInt(1);
					PreVen = rstLin.getFloat(2);
					precost = 0;
					Can = rstLin.getFloat(3);
					DtoLi = rstLin.getFloat(4);
					PrE = rstLin.getString(5);
					Prome = rstLin.getInt(6);
					CoE = rstLin.getString(7);
					Ofe = rstLin.getString(8);
					SubLin =  rstLin.getInt(9);
					CoECla = rstLin.getString(10);
					OfeCla = rstLin.getString(11);
					OfeTip = rstLin.getInt(12);
					PrECla = rstLin.getString(13);
					cClaveLP = rstLin.getString(14);
					Claveap = rstLin.getString(15);
					ArtVar = rstLin.getString(16);
					cProvision = rstLin.getString(17);
					iArtFab = rstLin.getInt(18);
					
					// Same filter sequence as CalculaRenta, written as single-line tests. Any rule
					// that matches clears the flag.
					llEntra=true;
					if (pcShLicencia.trim().equals("CHC") ) {
						if ((oPedidosCab.getTipoDoc().trim().equals("D") && Can>0) || (oPedidosCab.getTipoDoc().trim().equals("V") && Can<0)) llEntra = false;                         
						if (SubLin==0 && Prome>1) llEntra = false;                         
						if (SubLin==0 && CoE.trim().equals(cUno) && !CoECla.trim().equals("")) llEntra = false;                         
						if (SubLin==0 && Ofe.trim().equals(cUno) && !OfeCla.trim().equals("") && OfeTip!= 3 && OfeTip!= 7) llEntra=false;                         
						if ( SubLin>0 && ( !OfeCla.trim().equals("") || !PrECla.trim().equals("") ) || !cClaveLP.trim().equals("") )  llEntra = false;                 
						if (!Claveap.trim().equals("")) llEntra = false;                         
						if ( iArtFab==999) llEntra = false;                         
					} else {
						// For licences other than "CHC", a line counts only when none of the
						// combined-offer, offer or external-promotion flags is "1" and fiProm is
						// not 2, 3 or 4.
						llEntra=false;
						if ( (!CoE.trim().equals(cUno) && !Ofe.trim().equals(cUno) ) && (!PrE.trim().equals(cUno) && Prome!=2 && Prome!=3 && Prome!=4 ) ) {
							llEntra=true;
						}
					}
					
					if( ArtVar.substring(9, 10).trim().equals("N") ) llEntra=false;                         
					if( cProvision.trim().equals("")) llEntra=false;                         
												
					
					// iNumOK counts the lines that pass the filters.
					if( llEntra ) {
						iNumOK=iNumOK+1;
						// Cost column choice: fdDATPreC by default, fdDATPreP when character 33 of
						// Varios is "1", fdDATPreU when it is "2". The last matching ARTIDAT row
						// wins.
						cCons= "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = '" +cCodArt+ "' AND ARTIDAT.fiDATPres = " +String.format(Locale.getDefault(), "%03d", iPresen);
					    Cursor fil = this.db.rawQuery(cCons,null);
					    if (fil.moveToFirst()) {
					    	do {
					    		precost = fil.getFloat(1);
					    		if (oGeneral.getVarios().substring(32, 33).trim().equals(cUno)) {
					    			precost = fil.getFloat(2);
					    		}
					    		if (oGeneral.getVarios().substring(32, 33).trim().equals(cClaAP)){
					    			precost = fil.getFloat(0);
					    		}
					    	} while (fil.moveToNext());
					    }
					    fil.close();
					    
					    // Same sale amount as CalculaRenta: 10 × 2.50 = 25.00, minus 10 % gives
					    // 22.50, rounded with the decimals from character 31 of Varios.
					    Bruto = MdShared.Redondea(Can*PreVen, this.StringToInteger(oGeneral.getVarios().substring(30, 31)));
					    if (DtoLi!=0) Bruto= Bruto - MdShared.Redondea((Bruto*DtoLi)/100, this.StringToInteger(oGeneral.getVarios().substring(30, 31)));

					    // The header discount is added with its sign only when DtoMenVta is "1".
					    if (oGeneral.getDtoMenVta().trim().equals("1")) {
					    	Bruto = Bruto + MdShared.Redondea(( Bruto * oPedidosCab.getDtoQto()) / 100 , this.StringToInteger(oGeneral.getVarios().substring(30, 31)));
					    }
					    
					    // Cost is quantity times unit cost, not rounded.
					    Costes = Can*precost;
					    // Once one line is found below its threshold, later lines are not checked
					    // again.
					    if (RentaUnoUno==false)  RentaUnoUno = RentaUnoUno(cCodArt,iPresen,numrentamax,Bruto,Costes);
					} 
				} while (rstLin.moveToNext());
			}
			rstLin.close();
							
							
			// Only a line below threshold makes the configured code count. Otherwise the result is
			// 0.
			if( RentaUnoUno) {
				iRdo = 0;
				if( oGeneral.getVarios().substring(33, 34).trim().equals(cUno)) iRdo=1;
				if( oGeneral.getVarios().substring(33, 34).trim().equals(cClaAP)) iRdo=2;
			} else {								
				iRdo=0;
			}
			
		} catch (Exception e) {
			iRdo=0;
		}
		return iRdo;
	}

    // Lista las OFERTAS SIMPLES del pedido, calcula los importes en función de los parámetros
    // de la Base de Datos o de los ATIPICOS y genera el apunte en Ventas
    private void fxCOfe() {
        // Work values for both passes. The key parts lcxArt, lcxCli and lcxTig are cut from the
        // fixed-width offer class.
        String lcxArt, lcxCli, lcxTig, lcCla;
        String lcClave, lcRecu;
        int liCounter;
        String lcSQL;
        int iLinea, iSubLinea, iTmpUltiL, liSul;
        float ldvCanti, dvVtaPre;

        // Valores que se conservan de una línea de oferta a la siguiente, salvo dVtaCsm, dCom y dLog
        String lczzTrz = "0";
        float ldzzSumTam = 0, ldzzUndCsm = 0;
        float dVtaCsm = 0, dVtaCan = 0, dVtaPre = 0;
        float dUCom = 0, dCom = 0, dULog = 0, dLog = 0;
        float envAlmTar = 0, envBasTar = 0, envLogTar = 0, envComTar = 0, envCsmTar = 0, envPesTar = 0;
        String envAlmTav = "0", envBasTav = "0", envLogTav = "0", envComTav = "0", envCsmTav = "0", envPesTav = "";
        float dPreEPorc = 0;
        String cPreERefe = "";

        try {
            // Starts from an empty TmpCalOfe, so only this document's totals are accumulated. The
            // first pass fills it with one record per offer class and sign. The second pass turns
            // each record into at most one new subline.
            db.execSQL("DELETE FROM TmpCalOfe" );

            // Líneas del pedido con ofertas simples ( fiOfeTip = 2, 3, 5, 7, 9, 11)
            lcSQL = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu " +
                    "FROM PedidosLin WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND PedidosLin.fiTer = " +
                    String.format(Locale.getDefault(), "%02d",StringToInteger( pcShEmisor )) + " AND PedidosLin.fdNum = " +
                    String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".")+
                    " AND PedidosLin.fcOfe = '1' AND " +
                    "PedidosLin.fcOfeCla <> '' AND PedidosLin.fcTeleventa = '0' AND " +
                    "(PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 " +
                    "OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11) " +
                    "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea" ;

            // Pedido and serie are bound to the two "?" marks. Ordering by line and subline keeps
            // each main line ahead of its sublines.
            Cursor rdr = db.rawQuery(lcSQL, new String[]{pcShPedido, pcShSerie});
            if (rdr.moveToFirst()) {
                do {
                    iLinea = rdr.getInt(0);
                    iSubLinea = rdr.getInt(1);
                    // Each offer subline found is handed to BorraUnaSubli so that it can be
                    // regenerated from the current quantities. Only main lines (subline 0) feed
                    // the totals.
                    if (iSubLinea != 0) {
                        if (rdr.getInt(5) == 3 || rdr.getInt(5) == 7) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }
                        // Las sublíneas generadas por ofertas se borran para volver a calcularlas
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                StringToInteger(pcShEmisor), pdShNumero, iLinea, iSubLinea);
                        continue;
                    }

                    // The recovered mark starts blank for each line and is taken from the record
                    // or the line below.
                    lcRecu = "";

                    // Las cantidades negativas se acumulan en un registro aparte
                    if (oGeneral.getcVar2().substring(5, 6).trim().equals("2") && rdr.getFloat(2) < 0) {
                        lcClave = "1";
                    } else {
                        lcClave = "0";
                    }
                    // Negative quantities go to a separate key "1" in two cases: when character 6
                    // of cVar2 is "2", or when it is "1" and the line is not a recovered ("R")
                    // line. Returns therefore never net off against sales of the same class.
                    if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && rdr.getFloat(2) < 0 && !rdr.getString(9).trim().equals("R")) {
                        lcClave = "1";
                    }

                    // A missing record is created with zero totals and then read back, so the
                    // update below always finds one.
                    oTmpCalOfe = gestorTMPOF.lee(lcClave , pcDos,  rdr.getString(4));
                    if (oTmpCalOfe== null) {
                        liCounter = gestorTMPOF.siguienteID();
                        gestorTMPOF.GrabaTmp(liCounter, pcDos,  rdr.getString(4), rdr.getInt(5) ,
                                0, 0, 0, 0, lcClave, lcRecu ) ;

                        oTmpCalOfe = gestorTMPOF.lee(lcClave, pcDos, rdr.getString(4) );
                    }

                    // Example: lines of 4 and 3 units at 2.00 in one class give quantity 7 and
                    // amount 14.00. ReGrabaTmp also stores the current line number and price, so
                    // the last line read becomes the one the subline attaches to.
                    ldvCanti = oTmpCalOfe.getCantidad() + rdr.getFloat(2);
                    dvVtaPre = oTmpCalOfe.getImporte() + MdShared.Redondea(rdr.getFloat(2) * rdr.getFloat(3), piDeciLin)   ;
                    // Once any line of the class is recovered, its "R" mark stays on the record.
                    if (rdr.getString(9).trim().equals("R")) {
                        lcRecu = "R";
                    } else {
                        lcRecu = oTmpCalOfe.getcRecu();
                    }
                    // Rewrites the record with the new totals, the offer type, the last line and
                    // its price.
                    gestorTMPOF.ReGrabaTmp(pcDos, rdr.getString(4), rdr.getInt(5), ldvCanti, dvVtaPre, iLinea, rdr.getFloat(3), lcClave, lcRecu );
                } while (rdr.moveToNext());
            }
            rdr.close();

            // 1º Paso: calcular los importes
            lcSQL = "SELECT * FROM TmpCalOfe";
            // Second pass over the class totals. Columns used: 2 class key, 4 quantity, 5 amount,
            // 6 last line, 7 price, 9 recovered mark.
            rdr = db.rawQuery(lcSQL, null);

            if (rdr.moveToFirst()) {
                do {
                    float ldvOfeVale = 0;
                    // Consumption, box and pallet quantities start at 0 for each class. Other work
                    // values declared before the loop keep what an earlier class left in them.
                    dVtaCsm = 0; dCom = 0; dLog = 0;

                    // The class is a fixed-width key. The article is in characters 0 to 14, the
                    // client in 41 to 50, the tipology in 76 to 78, the offer number in 85 to 90,
                    // and numeric fields lie between them. A blank article or client becomes
                    // spaces. Otherwise it is trimmed only when it starts with a non-blank, so
                    // right-aligned codes keep their padding.
                    lcCla = rdr.getString(2)  ;
                    lcxArt = lcCla.substring(0,15);  if (lcxArt.trim().equals("")) { lcxArt = "               " ;} else if (!lcxArt.substring(0,1).trim().equals("")) {  lcxArt = lcxArt.trim();  }
                    lcxCli = lcCla.substring(41,51); if (lcxCli.trim().equals("")) { lcxCli = "          ";  }  else if (!lcxCli.substring(0,1).trim().equals("")) {  lcxCli = lcxCli.trim();  }
                    lcxTig = lcCla.substring(76,79); if (lcxTig.trim().equals("")) { lcxTig = "   " ;  }  else if (!lcxTig.substring(0,1).trim().equals("")) {  lcxTig = lcxTig.trim(); }


                    int liTip =0;
                    float ldVal =0, ldAdi = 0;
                    int liApl=0, liObsPrs = 0;
                    String lcObsArt = "";

                    // Every numeric part of the key is parsed with StringToInteger, so a blank or
                    // malformed part is passed as 0.
                    oOferta = gestorOFERTA.LeeOferta(
                            StringToInteger(lcCla.substring(85, 91)),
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
                            StringToInteger(lcCla.substring(82, 85))
                    );

                    // When the offer no longer exists, liTip stays 0, no value is computed and no
                    // subline is written.
                    if ( oOferta != null ) {
                        liTip = oOferta.getTipo();
                        switch (liTip) {
                            case 2:
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                break;
                            case 3:
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                lcObsArt   = oOferta.getObs();
                                liObsPrs = oOferta.getObsPres();
                                break;
                            case 5:
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                break;
                            case 9:
                                ldAdi = oOferta.getTari();
                                break;
                            case 11:
                                ldVal = oOferta.getDto1();
                                break;
                            default:
                                break;
                        }
                        liApl = oOferta.getApli();
                    }


                    lcCla    = rdr.getString(2);
                    // Quantity and amount now come from the record. The amount is rounded to the
                    // line decimals before use.
                    ldvCanti = rdr.getFloat(4);

                    dvVtaPre = MdShared.Redondea(rdr.getFloat(5), piDeciLin);
                    // Last main line of the class. The new subline is attached to it.
                    iTmpUltiL = rdr.getInt(6);

                    switch (liTip) {
                        case 2:  //  PROMOCIÓN NxM
                            ldVal = oOferta.getCan();
                            ldAdi = oOferta.getAdi();
                            // Example with 7 units, Can 3 and Adi 2: (int)(7 / 3) = 2 groups, and
                            // 2 × (3 - 2) = 2 free units, later written as quantity -2 at the
                            // line's price.
                            if (ldVal != 0) {
                                ldvOfeVale = (int)(ldvCanti / ldVal) * (ldVal - ldAdi);
                                ldvOfeVale = MdShared.Redondea(ldvOfeVale, oGeneral.getDeciCan());
                            }
                            break;
                        case 3:  //  PROMOCIÓN ARTICULO DE OBSEQUIO
                            // Gift units: 7 units with Can 3 and Adi 1 give 2 gift units. Nothing
                            // is produced when the offer names no gift article.
                            if (!lcObsArt .trim().equals("") ) {
                                ldvOfeVale = (int)(ldvCanti  / ldVal) ;
                                ldvOfeVale = MdShared.Redondea(ldvOfeVale * ldAdi  , oGeneral.getDeciCan());
                            }
                            break;
                        case 5:
                            // Group price: with 7 units at 2.00, Can 3 and Adi 5, two groups are
                            // worth 12.00 at list price and 10.00 at the offer price, so the value
                            // is a 2.00 discount.
                            if (ldVal != 0 ) {
                                float ldGrupos = (int)(ldvCanti / ldVal) ;
                                ldvOfeVale = ldGrupos * rdr.getFloat(7) * ldVal;
                                if (ldvOfeVale != 0){
                                    ldvOfeVale = MdShared.Redondea(ldvOfeVale -  (int)(ldvCanti / ldVal) * ldAdi , oGeneral.getDeciPre());
                                }
                            }
                            break;
                        case 7: // PROMOCIÓN ARTICULO
                            // The outputs are set to 0 before the lookup, so a failed lookup gives
                            // no gift.
                            pdCan07 = 0;
                            pdAdi07 = 0;
                            pLeeCanProOfe07("O",lcCla  ,ldvCanti);
                            if (pdCan07 != 0 && pdAdi07 != 0) {
                                ldvOfeVale = MdShared.Redondea(  (int)(ldvCanti / pdCan07) * pdAdi07, oGeneral.getDeciCan());
                            }
                            break;
                        case 9: //  PROMOCIONES POR TABLA
                            // Table offers: the table number is the offer's Tari value. piApl10 1
                            // applies pdPre10 as a percent of the amount, 2 as an amount per unit,
                            // and 3 as a net unit price whose difference to the class amount is
                            // the discount.
                            piApl10 = 0;
                            pdPre10 = 0;
                            pLeeCanPreOfe10(ldAdi, ldvCanti);
                            if (pdPre10 != 0) {
                                if (piApl10 ==1) {
                                    ldvOfeVale = MdShared.Redondea((pdPre10 * dvVtaPre) / 100, oGeneral.getDeciPre());
                                }
                                if ( piApl10 ==2 ) {
                                    ldvOfeVale = MdShared.Redondea(pdPre10 * ldvCanti, oGeneral.getDeciPre());
                                }
                                if ( piApl10 ==3 ) {
                                    ldvOfeVale = MdShared.Redondea(dvVtaPre - (pdPre10 * ldvCanti), oGeneral.getDeciPre());
                                }
                            }
                            break;
                        case 11:  // PROMOCIÓN SEGUNDA UNIDAD
                            // Second unit: 5 units at 4.00 contain 2 pairs, so 8.00 of second
                            // units. Apli 1 with Dto1 50 gives 4.00, Apli 2 makes each second unit
                            // cost Dto1, and Apli 3 discounts Dto1 for each pair.
                            ldvOfeVale = (int)(ldvCanti / 2) * rdr.getFloat( 7);
                            if (ldvOfeVale != 0) {
                                if (liApl== 1 ) {
                                    ldvOfeVale = MdShared.Redondea(ldvOfeVale * ldVal / 100,  oGeneral.getDeciPre());
                                }
                                if ( liApl == 2) {
                                    ldvOfeVale = MdShared.Redondea(ldvOfeVale - ((int)(ldvCanti / 2)) * ldVal, oGeneral.getDeciPre());
                                }
                                if ( liApl == 3) {
                                    ldvOfeVale = MdShared.Redondea(((int)(ldvCanti / 2)) * ldVal, oGeneral.getDeciPre());
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Inserción de las Ofertas Simples
                    if (ldvOfeVale != 0 && iTmpUltiL != 0 && iTmpUltiL != 999999) {
                        // No subline is written when the value is 0, when no last line was stored,
                        // or when the last line is 999999. Otherwise the class's last main line
                        // supplies the classification, VAT, units and containers that the subline
                        // copies.
                        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, 0);
                        if (oPedidosLin != null) {
                            String lczzArt= oPedidosLin.getArticulo();
                            int lizzPrs= oPedidosLin.getPress();
                            String lczzDes= oPedidosLin.getDesc();
                            String lczzTip= oPedidosLin.getTipArt();
                            float ldzzPre= oPedidosLin.getPrecio();
                            int lizzTiV= oPedidosLin.getTIVA();
                            String lczzTiV= oPedidosLin.getcTipoIVa();
                            int lizzSec= oPedidosLin.getSecc();
                            int lizzDiv= oPedidosLin.getDiv();
                            int lizzFam= oPedidosLin.getFam();
                            int lizzSuf= oPedidosLin.getSf();
                            int lizzGru= oPedidosLin.getGru();
                            int lizzFab= oPedidosLin.getFab();
                            int lizzMar= oPedidosLin.getMar();
                            float ldzzMul= oPedidosLin.getMulti();
                            float ldzzUCom= oPedidosLin.getUCom();
                            float ldzzULog= oPedidosLin.getULog();
                            String lczzRecu;
                            // A recovered class marks the new subline "R". Otherwise it inherits
                            // the main line's mark.
                            if (rdr.getString(9).trim().equals("R")) {
                                lczzRecu = "R";
                            } else {
                                lczzRecu = oPedidosLin.getRecu();
                            }
                            String lczzEnvAlmCod= oPedidosLin.getEnvAlmCod();
                            int lizzEnvAlmPrs= oPedidosLin.getEnvAlmPrs();
                            float ldzzEnvAlmCan= oPedidosLin.getEnvAlmCan();
                            String lczzEnvBasCod= oPedidosLin.getEnvBasCod();
                            int lizzEnvBasPrs= oPedidosLin.getEnvBasPrs();
                            float ldzzEnvBasCan= oPedidosLin.getEnvBasCan();
                            String lczzEnvLogCod= oPedidosLin.getEnvLogCod();
                            int lizzEnvLogPrs= oPedidosLin.getEnvLogPrs();
                            float ldzzEnvLogCan= oPedidosLin.getEnvLogCan();
                            String lczzEnvComCod= oPedidosLin.getEnvComCod();
                            int lizzEnvComPrs= oPedidosLin.getEnvComPrs();
                            float ldzzEnvComCan= oPedidosLin.getEnvComCan();
                            String lczzEnvCsmCod= oPedidosLin.getEnvCsmCod();
                            int lizzEnvCsmPrs= oPedidosLin.getEnvCsmPrs();
                            float ldzzEnvCsmCan= oPedidosLin.getEnvCsmCan();
                            String lczzEnvPesCod= oPedidosLin.getEnvPesCod();
                            int lizzEnvPesPrs= oPedidosLin.getEnvPesPrs();
                            float ldzzEnvPesCan= oPedidosLin.getEnvPesCan();
                            // The article of the main line supplies size, consumption units,
                            // traceability and box and pallet sizes. Gift types replace these
                            // values below.
                            oArticulo= gestorART.leeArt(lczzArt, String.format(Locale.getDefault(),"%03d",lizzPrs),  true);
                            if (oArticulo!= null) {
                                ldzzSumTam = oArticulo.getSumTam();
                                ldzzUndCsm = oArticulo.getUndCsm();
                                lczzTrz  = oArticulo.getTrz();
                                dUCom= oArticulo.getUndCom();
                                dULog= oArticulo.getUndLog();
                            }

                            // Next free subline number under that main line.
                            liSul = gestorPEDLIN.NumSubLineas(iTmpUltiL, pcShPedido, piShEjer, pcShSerie, piShCentro,
                                    StringToInteger(pcShEmisor), pdShNumero) + 1;
                            // The description starts as the main line's and is replaced per type
                            // below.
                            String cVtaDes = lczzDes;

                            // 2º Paso: obtener la descripción y los importes de la línea de la oferta
                            switch (liTip) {
                                case 2:
                                    // When the offer has no description, one is built from its
                                    // values.
                                    if (oOferta.getDesc()==null || oOferta.getDesc().trim().equals("")) {
                                        cVtaDes = "(-ATIPICO: " + MdShared.fFormataVer(ldVal,oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(ldAdi,oGeneral.getDeciCan()).trim() + ")-";
                                    } else {
                                        cVtaDes = oOferta.getDesc();
                                    }
                                    // The free units are written as a negative quantity at the
                                    // main line's price, with traceability off.
                                    dVtaCan  = 0 - ldvOfeVale;
                                    dVtaPre  = ldzzPre;
                                    lczzTrz = "0";
                                    break;
                                case 3:
                                case 7:
                                    // Type 7 defaults the promoted article to the line's own
                                    // article. For both types 3 and 7, a TmpNewArt row for this
                                    // class can replace it.
                                    if ( liTip == 7 ) {
                                        lcObsArt = lczzArt;
                                        liObsPrs = lizzPrs;
                                    }
                                    // Obtener el código del ARTICULO OBSEQUIO
                                    try {
                                        // A failed TmpNewArt read leaves the article taken from
                                        // the offer.
                                        oTmpNewArt = gestorTmpNew.lee(liTip,"O",lcCla );
                                        if ( oTmpNewArt!=  null ) {
                                            lcObsArt = oTmpNewArt.getcArt();
                                            liObsPrs = oTmpNewArt.getiPres();
                                        }
                                    } catch (Exception e) {
                                        // Sin artículo nuevo se mantiene el de la oferta
                                    }
                                    // The gift line takes all data of the gift article when that
                                    // article exists.
                                    oArticulo= gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(),"%03d",liObsPrs),  true);
                                    if (oArticulo !=  null)  {
                                        lczzArt   = lcObsArt;
                                        lizzPrs   = liObsPrs;
                                        String lczzDesArt = oArticulo.getDes();
                                        lczzTip   = oArticulo.getTipArt();
                                        lizzTiV   = oArticulo.getTiva();
                                        lczzTiV   = oArticulo.getcTipoIva();
                                        // A blank VAT split is built from the article's VAT type
                                        // followed by "100000" and padded to 40 characters, the
                                        // same form fxOrdenaDiva reads.
                                        if ( lczzTiV.trim().equals("") ) {
                                            lczzTiV = String.format(Locale.getDefault(),"%02d", lizzTiV ) + "100000";
                                            lczzTiV   = MdShared.RPAD(lczzTiV.trim(), 40 );
                                        }
                                        lizzSec   = oArticulo.getSecc();
                                        lizzDiv   = oArticulo.getDiv();
                                        lizzFam   = oArticulo.getfam();
                                        lizzSuf   = oArticulo.getSubf();
                                        lizzGru   = oArticulo.getGru();
                                        lizzFab   = oArticulo.getFab();
                                        lizzMar   = oArticulo.getMar();
                                        ldzzMul   = oArticulo.getMult();
                                        ldzzSumTam = oArticulo.getSumTam();
                                        ldzzUndCsm = oArticulo.getUndCsm();
                                        lczzTrz   = oArticulo.getTrz();
                                        lczzEnvAlmCod   = oArticulo.getEAlm();
                                        lizzEnvAlmPrs   = oArticulo.getPreEAlm();
                                        ldzzEnvAlmCan   = oArticulo.getCanEAlm();
                                        lczzEnvBasCod   = oArticulo.getEBas();
                                        lizzEnvBasPrs   = oArticulo.getPreEBas();
                                        ldzzEnvBasCan   = oArticulo.getCanEBas();
                                        lczzEnvLogCod   = oArticulo.getELog();
                                        lizzEnvLogPrs   = oArticulo.getPreELog();
                                        ldzzEnvLogCan   = oArticulo.getCanELog();
                                        lczzEnvComCod   = oArticulo.getECom();
                                        lizzEnvComPrs   = oArticulo.getPreECom();
                                        ldzzEnvComCan   = oArticulo.getCanECom();
                                        lczzEnvCsmCod   = oArticulo.getECsm();
                                        lizzEnvCsmPrs   = oArticulo.getPreECsm();
                                        ldzzEnvCsmCan   = oArticulo.getCanECSm();
                                        lczzEnvPesCod   = oArticulo.getEPes();
                                        lizzEnvPesPrs   = oArticulo.getPreEPes();
                                        ldzzEnvPesCan   = oArticulo.getCanEPes();
                                        dUCom   = oArticulo.getUndCom();
                                        dULog   = oArticulo.getUndLog();
                                        if ( liTip == 3 ) {
                                            cVtaDes = "(A-OBSQ)" + lczzDesArt.trim() ;
                                        } else {
                                            cVtaDes = "(A-PROM)" + lczzDesArt.trim() ;
                                        }
                                        // The description is padded and then cut to exactly 50
                                        // characters.
                                        if ( cVtaDes.length() <= 50 ) {
                                            cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50 );
                                        }
                                        cVtaDes = cVtaDes.substring(0,50) ;
                                        // Gift lines carry the gift quantity at price 0.
                                        dVtaCsm  = ldvOfeVale;
                                        dVtaCan  = ldvOfeVale;
                                        dVtaPre  = 0;
                                        // Consumption units: an article of type "2" uses the
                                        // quantity as is. Any other type divides it by the
                                        // multiplier when that is not 1, so 6 with multiplier 2
                                        // gives 3.
                                        if (lczzTip.trim().equals("2")) {
                                            dVtaCsm = ldvOfeVale;
                                        } else {
                                            if (ldzzMul != 1) {
                                                dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
                                            }
                                        }
                                        // Box and pallet counts are set only when they come out
                                        // whole. 24 consumption units with 12 per box give 2
                                        // boxes, while 25 leaves the counts at 0.
                                        if (ldzzUCom > 1) {
                                            if ( dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
                                                dUCom = ldzzUCom;
                                                dCom = dVtaCsm / ldzzUCom;
                                                if (ldzzULog > 1) {
                                                    if (dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0)) {
                                                        dULog = ldzzULog;
                                                        dLog = dUCom / ldzzULog;
                                                    }
                                                }
                                            }
                                        } else {
                                            if (ldzzULog > 1) {
                                                if (dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
                                                    dUCom = ldzzUCom;
                                                    dULog = ldzzULog;
                                                    dCom = dVtaCsm;
                                                    dLog = dVtaCsm / ldzzULog;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 5:
                                    if (oOferta.getDesc()==  null  || oOferta.getDesc().trim().equals("")) {
                                        cVtaDes = "(-ATIPICO: " +MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(ldAdi,oGeneral.getDeciPre()).trim() ;
                                    } else {
                                        cVtaDes = oOferta.getDesc();
                                    }
                                    // Discount-type offers are written as one unit. A positive
                                    // value becomes quantity -1 at that price, and a negative one
                                    // quantity 1 at its absolute value.
                                    if (ldvOfeVale > 0) {
                                        dVtaCan  = -1;
                                        dVtaPre  = ldvOfeVale;
                                    } else {
                                        dVtaCan  = 1;
                                        dVtaPre  = 0 - ldvOfeVale;
                                    }
                                    lczzTrz = "0";
                                    break;
                                case 9:
                                    // Each application mode gets its own default description. A
                                    // table offer with another mode keeps the main line's text.
                                    if (piApl10==1) {
                                        if (oOferta.getDesc() ==  null || oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: TABLA "  + MdShared.fFormataVer(ldAdi,0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if (piApl10==2) {
                                        if (oOferta.getDesc() ==  null  || oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: TABLA "  + MdShared.fFormataVer(ldAdi,0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if (piApl10==3) {
                                        if (oOferta.getDesc() ==  null  || oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi,0).trim()  + " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if (ldvOfeVale > 0) {
                                        dVtaCan  = -1;
                                        dVtaPre  = ldvOfeVale;
                                    } else  {
                                        dVtaCan  = 1;
                                        dVtaPre  = 0 - ldvOfeVale;
                                    }
                                    lczzTrz = "0";
                                    break;
                                case 11:
                                    if (liApl == 1) {
                                        if (oOferta.getDesc()==  null ||
                                                oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: 2a.Und."+ MdShared.fFormataVer(ldVal,  2).trim() + " % DTO)-";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if ( liApl == 2) {
                                        if (oOferta.getDesc()==  null ||
                                                oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim()  + "-)";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if ( liApl == 3) {
                                        if (oOferta.getDesc()==  null ||
                                                oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: 2a.Und."+ MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim()  + " IMP.DTO.)-";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if ( ldvOfeVale> 0 ) {
                                        dVtaCan  = -1;
                                        dVtaPre  = ldvOfeVale;
                                    } else {
                                        dVtaCan  = 1;
                                        dVtaPre  = 0 - ldvOfeVale;
                                    }
                                    lczzTrz = "0";
                                    break;
                                default:
                                    break;
                            }

                            // Taras de los envases del artículo regalado
                            if ( liTip==3 || liTip== 7 ) {
                                // Container tares are looked up only for gift lines, only outside
                                // "Pedido" documents, and only when the container setting is not
                                // "0". Codes that are blank or "-1" are skipped.
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")
                                        && !oGeneral.getEnvases().trim().equals("0")) {
                                    if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
                                        envAlmTar = oArtEnv.getTara();
                                        envAlmTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
                                        envBasTar = oArtEnv.getTara();
                                        envBasTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
                                        envLogTar = oArtEnv.getTara();
                                        envLogTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
                                        envComTar = oArtEnv.getTara();
                                        envComTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
                                        envCsmTar = oArtEnv.getTara();
                                        envCsmTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
                                        envPesTar = oArtEnv.getTara();
                                        envPesTav = oArtEnv.getVArTara();
                                    }
                                }
                            }

                            // Las cantidades de envase sin informar cuentan como 1
                            if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
                            if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
                            if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
                            if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
                            if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
                            if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

                            // These offer fields go into the new subline, so the next run finds it
                            // among the offer lines and removes it again before regenerating.
                            String cVtaOfe = "1";
                            String cVtaOfeCla = lcCla;
                            int iVtaOfeTip = liTip;
                            float dVtaOfeVal = ldVal;
                            float dVtaOfeAdi = ldAdi;
                            int iVtaOfeApl = liApl;

                            // The insert is skipped if this line and subline pair already exists.
                            if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, liSul)) {
                                // "1" when gestorART reports presentations for the article.
                                String cTienePress = "0";
                                if (MdShared.isNumerico(oArticulo.getMed(),0)) {
                                    StringToInteger( oArticulo.getMed());
                                }
                                if (TienePrese( lczzArt)) {
                                    cTienePress = "1";
                                }
                                // No se muestran los precios si el cliente lo tiene así indicado
                                float dImpPV;
                                // When character 10 of the agent's CAM string is "0", the
                                // green-point amount is written as 0.
                                if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                                    dImpPV = 0;
                                } else {
                                    dImpPV = oArticulo.getPV();
                                }
                                int iGrupoTR, iTipoTR;
                                float dImpTR;
                                // Residue fields are 0 when character 9 of CAM is not "0" and the
                                // header disables residues (TipoTR or TR "0"). Otherwise they come
                                // from the article's residue group, or are 0 when that group is
                                // missing.
                                if (!oAgente.getCAM().substring(8,9).trim().equals("0") &&
                                        (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                                    iGrupoTR  = 0;
                                    iTipoTR = 0;
                                    dImpTR = 0;
                                } else {
                                    iGrupoTR   = oArticulo.getTR();
                                    oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                                    if ( oResiduos != null) {
                                        iTipoTR   = StringToInteger(oResiduos.getTipo());
                                        dImpTR = oResiduos.getImporte();
                                    } else {
                                        iTipoTR   = 0;
                                        dImpTR = 0;
                                    }
                                }

                                int iMedida;
                                // A measure code that is not numeric falls back to 6.
                                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                                } else {
                                    iMedida = 6; //UD
                                }
                                // fxTamC writes these two fields, so they are reset first.
                                pdTamC = 0;
                                pdTamU = 0;
                                fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm);

                                // Article classes as a string, stored in fcClasesART.
                                String lczzClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt,lizzPrs));
                                String lcClave2 = "";

                                // siguienteID supplies the new row id.
                                int iNum = gestorPEDLIN.siguienteID();
                                // Numbers are formatted into the text, and strings are bound to
                                // the "?" marks. Adding a column means extending this list, the
                                // value text and aArgs in step.
                                String cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva) VALUES (";

                                // Year, centre, line and presentation use the same zero-padded
                                // widths as the lookups, so the inserted row matches later key
                                // queries.
                                String cComm2 = String.format(Locale.getDefault(), "%d", iNum) + ",?," +
                                        String.format(Locale.getDefault(), "%04d", piShEjer) + ",?," +
                                        String.format(Locale.getDefault(), "%d", piShCentro) + "," + pcShEmisor + "," +
                                        String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                        String.format(Locale.getDefault(), "%03d", iTmpUltiL) + "," +
                                        String.format(Locale.getDefault(), "%d", liSul) + ",?," +
                                        String.format(Locale.getDefault(), "%03d", lizzPrs) + ",?,?,?," +
                                        String.format(Locale.getDefault(), "%d", lizzTiV) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzSec) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzDiv) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzFam) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzSuf) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzGru) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzFab) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzMar) + ",?," +
                                        String.format(Locale.getDefault(), "%d", iMedida) + "," +
                                        MdShared.FloatToString(ldzzMul, 2) + "," +
                                        MdShared.FloatToString(dUCom, 0) + "," +
                                        MdShared.FloatToString(dULog, 0) + "," +
                                        MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
                                        MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                                        MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) + ",";

                                String cComm3 = MdShared.FloatToString(0, 2) + "," +
                                        MdShared.FloatToString(0, 2) + "," +
                                        MdShared.FloatToString(dLog, 2) + "," +
                                        MdShared.FloatToString(dCom, 2) + "," +
                                        MdShared.FloatToString(dVtaCsm, 2) + "," +
                                        MdShared.FloatToString(dVtaCan, piDeciCan) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + "," +
                                        MdShared.FloatToString(envAlmTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + "," +
                                        MdShared.FloatToString(envBasTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",?,";

                                String cComm4 = String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + "," +
                                        MdShared.FloatToString(envLogTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + "," +
                                        MdShared.FloatToString(envComTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + "," +
                                        MdShared.FloatToString(envCsmTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + "," +
                                        MdShared.FloatToString(envPesTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + "," +
                                        MdShared.FloatToString(0, piDeciCan) + "," +
                                        MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%'," +
                                        MdShared.FloatToString(0, piDeciDto) + ",?," +
                                        MdShared.FloatToString(dImpPV, 6) + "," +
                                        String.format(Locale.getDefault(), "%d", iGrupoTR) + "," +
                                        String.format(Locale.getDefault(), "%d", iTipoTR) + "," +
                                        MdShared.FloatToString(dImpTR, 6) + ",'0','0','0'," +
                                        MdShared.FloatToString(0, 2) + "," +
                                        MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) +
                                        ",'0','0','', 0, 0, 0, 0, '', 0, 0, '',?,?," +
                                        String.format(Locale.getDefault(), "%d", iVtaOfeTip) + "," +
                                        MdShared.FloatToString(dVtaOfeVal, piDeciPre) + "," +
                                        MdShared.FloatToString(dVtaOfeAdi, piDeciPre) + "," +
                                        String.format(Locale.getDefault(), "%d", iVtaOfeApl) +
                                        ",0,'',0,'','','',0,0,0,?,?,'',"  +
                                        MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'',''," +
                                        MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
                                        MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
                                        MdShared.FloatToString(pdTamU, 6) + "," +
                                        MdShared.FloatToString(pdTamC, 6) + "," +
                                        MdShared.FloatToString(BuscaTarifa(), piDeciPre) +
                                        ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',?,?, ?, " +
                                        dPreEPorc + ", ?,0 )";

                                // The order of aArgs is the order of the "?" marks across cComm2
                                // to cComm4: keys, article, flags, description, containers and
                                // tare flags, Dtopp, then the offer flag and class, traceability,
                                // recovered mark, VAT split, classes and two blanks.
                                Object[] aArgs = new Object[]{
                                        pcShPedido, pcShSerie, lczzArt, cTienePress,
                                        String.valueOf(oArticulo.getDOS()), cVtaDes, lczzTip,
                                        String.valueOf(oArticulo.getGEsUnd()),
                                        lczzEnvAlmCod, envAlmTav, lczzEnvBasCod, envBasTav,
                                        lczzEnvLogCod, envLogTav, lczzEnvComCod, envComTav,
                                        lczzEnvCsmCod, envCsmTav, lczzEnvPesCod, envPesTav,
                                        String.valueOf(oArticulo.getDtopp()),
                                        cVtaOfe, cVtaOfeCla, lczzTrz, lczzRecu,
                                        lczzTiV, lczzClaseART, lcClave2, cPreERefe
                                };

                                // The four parts are concatenated into one INSERT and executed
                                // with the bound values.
                                db.execSQL(cComm1 + cComm2 + cComm3 + cComm4, aArgs);
                            }
                        }
                    }
                } while (rdr.moveToNext());
            }

            // Closes the class cursor after all records are processed.
            rdr.close();
        } catch (Exception ex) {
            // The error is shown in AvisoSale, whose accept button runs Salida.
            AvisoSale (  "ERROR (fxCOfe)", ex.getMessage(), "");
        }
    }

    /**
     * Looks up table ldAdi in OfertasTab and sets piApl10 and pdPre10 for quantity ldCan, with its
     * sign ignored. Within a row, the limits in columns 2 to 11 are tested in order. The first
     * limit above the quantity, or equal to 0, selects the price in the matching column 12 to 21.
     * Example: limits 10, 50 and 0 with prices 5, 8 and 12 select 8 for 30 units.
     */
    private void pLeeCanPreOfe10(float ldAdi , float ldCan) {

        int liApl10=0;
        float ldPre10=0;
        // Returns are measured by absolute quantity.
        if(ldCan<0){
            ldCan=0-ldCan;
        }
        // A zero quantity returns at once and leaves the fields as the caller set them (0).
        if(ldCan==0){
            return ;
        }

        // The table number is written as three digits.
        String  cQuery = "SELECT * FROM OfertasTab"+
                " WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(),"%03d", (int)ldAdi);
        Cursor rdr3 = db.rawQuery(cQuery, null);
        if (rdr3.moveToFirst()) {
            do {
                // Later rows overwrite the mode and, when a limit matches, the price, so the last
                // matching row wins.
                liApl10=rdr3.getInt(1);

                // el primer tramo cuyo limite supera la cantidad (o no tiene limite) fija el precio
                if(ldCan<rdr3.getFloat(2) || rdr3.getFloat(2)==0 ){
                    ldPre10=rdr3.getFloat(12);
                } else if(ldCan<rdr3.getFloat(3) || rdr3.getFloat(3)==0 ){
                    ldPre10=rdr3.getFloat(13);
                } else if(ldCan<rdr3.getFloat(4) || rdr3.getFloat(4)==0 ){
                    ldPre10=rdr3.getFloat(14);
                } else if(ldCan<rdr3.getFloat(5) || rdr3.getFloat(5)==0 ){
                    ldPre10=rdr3.getFloat(15);
                } else if(ldCan<rdr3.getFloat(6) || rdr3.getFloat(6)==0 ){
                    ldPre10=rdr3.getFloat(16);
                } else if(ldCan<rdr3.getFloat(7) || rdr3.getFloat(7)==0 ){
                    ldPre10=rdr3.getFloat(17);
                } else if(ldCan<rdr3.getFloat(8) || rdr3.getFloat(8)==0 ){
                    ldPre10=rdr3.getFloat(18);
                } else if(ldCan<rdr3.getFloat(9) || rdr3.getFloat(9)==0 ){
                    ldPre10=rdr3.getFloat(19);
                } else if(ldCan<rdr3.getFloat(10) || rdr3.getFloat(10)==0 ){
                    ldPre10=rdr3.getFloat(20);
                } else if(ldCan<rdr3.getFloat(11) || rdr3.getFloat(11)==0 ){
                    ldPre10=rdr3.getFloat(21);
                }

            } while (rdr3.moveToNext());
        }
        // The results are copied to the shared fields only after the cursor is closed.
        rdr3.close();

        piApl10=liApl10 ;
        pdPre10=ldPre10 ;
    }

    /**
     * Finds the highest quantity step reached for a type 7 offer ("O", table OfeTabProCan) or
     * promotion ("P", table PrxTabProCan). Steps sit in columns 2 to 11 with their amounts in 12
     * to 21. The climb stops at the first step not reached, or at one whose step or amount is 0.
     * Example: steps 6, 12 and 24 with 1, 3 and 7, and 15 units, give 12 and 3, so the caller
     * grants (int)(15 / 12) × 3 = 3.
     */
    private void pLeeCanProOfe07(String cTipo,String lcCla , float ldCan) {

        float ldCan07=0;
        float ldAdi07=0;
        if(ldCan<0){
            ldCan=0-ldCan;
        }
        // The offer path uses only the first 85 characters of the key.
        if(cTipo.trim().equals("O") && ldCan!=0) { // oferta por lineas cantidades
            // When character 7 of Plus is "1", the article part is padded on the right to 15
            // characters before the key is used.
            if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                String lcArtAlf = lcCla.substring(0, 15);
                lcArtAlf = MdShared.RPAD(lcArtAlf, 15);
                lcCla = lcArtAlf + lcCla.substring(15, lcCla.length());
            }
            lcCla = lcCla.substring(0, 85);

            String  cQuery = "SELECT * FROM OfeTabProCan"+
                    " WHERE OfeTabProCan.fcOfeTClave = ?";

            // The lookup key is the 85-character class followed by 35 spaces.
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{lcCla+MdShared.Repite(" ",35)});
            if (rdr2.moveToFirst()) {
                do {
                    // Step 1 must be reached before any higher step is considered.
                    if(ldCan>=rdr2.getFloat(2) && rdr2.getFloat(2)!=0 && rdr2.getFloat(12)!=0 ){
                        ldCan07=rdr2.getFloat(2) ;
                        ldAdi07 =rdr2.getFloat(12);
                        if(ldCan>=rdr2.getFloat( 3)  && rdr2.getFloat(3)!=0 && rdr2.getFloat(13) !=0 ){
                            ldCan07=rdr2.getFloat( 3) ;
                            ldAdi07 =rdr2.getFloat(13);
                            if(ldCan>=rdr2.getFloat(4) && rdr2.getFloat(4)!=0 && rdr2.getFloat(14)!=0  ){
                                ldCan07=rdr2.getFloat( 4);
                                ldAdi07 =rdr2.getFloat(14);
                                if(ldCan>=rdr2.getFloat(5) && rdr2.getFloat(5)!=0  && rdr2.getFloat(15)!=0 ){
                                    ldCan07=rdr2.getFloat(5);
                                    ldAdi07 =rdr2.getFloat(15);
                                    if(ldCan>=rdr2.getFloat(6) && rdr2.getFloat(6)!=0   && rdr2.getFloat(16)!=0){
                                        ldCan07=rdr2.getFloat(6) ;
                                        ldAdi07 =rdr2.getFloat(16);
                                        if(ldCan>=rdr2.getFloat( 7) && rdr2.getFloat(7)!=0 && rdr2.getFloat(17)!=0 ){
                                            ldCan07=rdr2.getFloat( 7) ;
                                            ldAdi07 =rdr2.getFloat(17);
                                            if(ldCan>=rdr2.getFloat( 8)  && rdr2.getFloat(8)!=0 && rdr2.getFloat(18)!=0){
                                                ldCan07=rdr2.getFloat( 8) ;
                                                ldAdi07 =rdr2.getFloat(18);
                                                if(ldCan>=rdr2.getFloat( 9) && rdr2.getFloat(9)!=0   && rdr2.getFloat(19)!=0 ){
                                                    ldCan07=rdr2.getFloat( 9) ;
                                                    ldAdi07 =rdr2.getFloat(19);
                                                    if(ldCan>=rdr2.getFloat(10) && rdr2.getFloat(10)!=0  && rdr2.getFloat(20)!=0){
                                                        ldCan07=rdr2.getFloat(10) ;
                                                        ldAdi07 =rdr2.getFloat(20);
                                                        if(ldCan>=rdr2.getFloat(11) && rdr2.getFloat(11)!=0  && rdr2.getFloat(21)!=0 ){
                                                            ldCan07=rdr2.getFloat(11) ;
                                                            ldAdi07 =rdr2.getFloat(21);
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
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        }
        // The promotion path uses the first 95 characters padded to 120 with spaces.
        if(cTipo.trim().equals("P") && ldCan!=0){ //promocion por productos lineas
            lcCla = lcCla.substring(0, 95);

            lcCla = lcCla+MdShared.Repite(" ",120-lcCla.length())    ;

            if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                String lcArtAlf = lcCla.substring(0, 15);
                lcArtAlf = MdShared.RPAD(lcArtAlf, 15);
                lcCla = lcArtAlf + lcCla.substring(15, lcCla.length());
            }

            String  cQuery = "SELECT * FROM PrxTabProCan"+
                    " WHERE PrxTabProCan.fcPrxTClave = ?";

            // The whole 120-character key is bound as a parameter.
            Cursor rdr3 = db.rawQuery(cQuery, new String[]{lcCla});
            if (rdr3.moveToFirst()) {
                do {
                    if(ldCan>=rdr3.getFloat(2) && rdr3.getFloat(2)!=0 && rdr3.getFloat(12)!=0 ){
                        ldCan07=rdr3.getFloat(2);
                        ldAdi07 =rdr3.getFloat(12);
                        if( ldCan>=rdr3.getFloat(3)  && rdr3.getFloat(3)!=0 && rdr3.getFloat(13)!=0  ){
                            ldCan07=rdr3.getFloat(3) ;
                            ldAdi07 =rdr3.getFloat(13);
                            if(ldCan>=rdr3.getFloat(4) && rdr3.getFloat(4)!=0 && rdr3.getFloat(14)!=0  ){
                                ldCan07=rdr3.getFloat(4);
                                ldAdi07 =rdr3.getFloat( 14);
                                if(ldCan>=rdr3.getFloat(5) && rdr3.getFloat(5)!=0 && rdr3.getFloat(15)!=0  ){
                                    ldCan07=rdr3.getFloat( 5);
                                    ldAdi07 =rdr3.getFloat(15);
                                    if(ldCan>=rdr3.getFloat(6) && rdr3.getFloat(6)!=0 && rdr3.getFloat(16)!=0 ){
                                        ldCan07=rdr3.getFloat(6);
                                        ldAdi07 =rdr3.getFloat( 16);
                                        if( ldCan>=rdr3.getFloat( 7) && rdr3.getFloat(7)!=0 && rdr3.getFloat(17)!=0 ){
                                            ldCan07=rdr3.getFloat(7);
                                            ldAdi07 =rdr3.getFloat( 17);
                                            if(ldCan>=rdr3.getFloat( 8) && rdr3.getFloat(8)!=0 && rdr3.getFloat(18)!=0 ){
                                                ldCan07=rdr3.getFloat( 8);
                                                ldAdi07 =rdr3.getFloat(18);
                                                if(ldCan>=rdr3.getFloat( 9) && rdr3.getFloat(9)!=0 && rdr3.getFloat(19)!=0  ){
                                                    ldCan07=rdr3.getFloat(9);
                                                    ldAdi07 =rdr3.getFloat(19);
                                                    if(ldCan>=rdr3.getFloat(10) && rdr3.getFloat(10)!=0  && rdr3.getFloat(20)!=0){
                                                        ldCan07=rdr3.getFloat(10);
                                                        ldAdi07 =rdr3.getFloat(20);
                                                        if(ldCan>=rdr3.getFloat( 11) && rdr3.getFloat(11)!=0 && rdr3.getFloat(21)!=0 ){
                                                            ldCan07=rdr3.getFloat( 11);
                                                            ldAdi07 =rdr3.getFloat(21);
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
                } while (rdr3.moveToNext());
            }
            rdr3.close();
        }

        // Written even when nothing matched, in which case both are 0.
        pdCan07 = ldCan07;
        pdAdi07 = ldAdi07;
    }

    /**
     * Rebuilds the external-promotion sublines in two steps. First, lines with fcPrE "1" and
     * fcPrEApliFra "1" are read: type 10 lines first, then all other types except 12. Their
     * sublines go to BorraUnaSubli and their main lines are totalled into TmpCalProm by class.
     * Then each class total is evaluated against its PromExt record. When it yields a value, one
     * subline is inserted under the last main line of the class. Errors show AvisoSale.
     */
    private void fxCPrE() {

        String cQuery, cCommand;

        //Vars Int

        int liTmpUltiL, ltipo;

        //Var Float

        float dImpPV,dVtaCan=0,dVtaPre=0,dPreEPorc=0,dVtaCsm=0,dUCom=0,dCom=0,dULog=0,dLog=0;
        float dTmpCanti, dTmpImpo;

        //Var Varchar

        String cPreERefe="";

        String lcxArt,lcxCli,lcCla,lcObsArt,lczzArt;

        int liTip,liObsPrs;

        int liSul;

        int lizzPrs,lizzSec,lizzDiv,lizzFam,lizzSuf,lizzGru,lizzFab,lizzMar,lizzTiV;
        String lczzEnvAlmCod,lczzEnvBasCod,lczzEnvLogCod,lczzEnvComCod,lczzEnvCsmCod,lczzEnvPesCod;
        int lizzEnvAlmPrs,lizzEnvBasPrs,lizzEnvLogPrs,lizzEnvComPrs,lizzEnvCsmPrs,lizzEnvPesPrs;
        float ldzzEnvAlmTar=0,ldzzEnvBasTar=0,ldzzEnvLogTar=0,ldzzEnvComTar=0,ldzzEnvCsmTar=0,ldzzEnvPesTar=0;
        String lczzEnvAlmTav="0",lczzEnvBasTav="0",lczzEnvLogTav="0",lczzEnvComTav="0",lczzEnvCsmTav="0",lczzEnvPesTav="";
        float ldzzEnvAlmCan,ldzzEnvBasCan,ldzzEnvLogCan,ldzzEnvComCan,ldzzEnvCsmCan,ldzzEnvPesCan,ldzzMul,ldzzUndCsm=0,ldzzUCom,ldzzULog;

        float ldCalCanPrE,ldVal,ldAdi;

        float ldzzSumTam=0;

        String lczzTip, lczzDes, lczzRecu, lczzTiV;

        String lczzTrz="0";

        String cVtaPrE="1" , cVtaDes , cVtaPrECla;
        int iVtaPrETip;
        float dVtaPrEVal,dVtaPrEAdi;

        String cRecu = "";

        String cNeg,cTmpRecu,cClave,c1,c2,c3,c4,c5,c6,c7;

        try {

            //Promociones Externas:
            //Borro la Temporal
            db.execSQL("DELETE FROM TmpCalProm");

            // The totals use fdPrTarifa as the price, not fdPrecio.
            c1 = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu ";
            c2 = "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
            c3 = " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", piShEjer);
            c3 = c3 + " AND PedidosLin.fcSer = ?";
            c3 = c3 + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", piShCentro);
            c3 = c3 + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", StringToInteger(pcShEmisor));
            c3 = c3 + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".");
            c4 = " AND PedidosLin.fcPrE = '1' AND ";
            c5 = "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
            c6 = "PedidosLin.fiPrETipo = 10 AND PedidosLin.fcPrEApliFra = '1'";
            c7 = "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            cQuery = c1 + c2 + c3 + c4 + c5 + c6 + c7;

            // Pedido and serie are bound to the two "?" marks.
            Cursor rdr = db.rawQuery(cQuery, new String[]{pcShPedido, pcShSerie});
            if (rdr.moveToFirst()) {
                do {

                    //Acumular en la temporal las cantidades e importes de cada clave de promoción
                    if (rdr.getInt(1) == 0) {
                        // Negative main lines get their own key "1" under the same cVar2 rules as
                        // fxCOfe.
                        cNeg = "0";
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("2")) {
                            if (rdr.getFloat(2) < 0) {
                                cNeg = "1";
                            }
                        }
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("1")) {
                            //Las líneas recuperadas (R) no cuentan como negativas
                            if (rdr.getFloat(2) < 0 && !rdr.getString(6).trim().equals("R")) {
                                cNeg = "1";
                            }
                        }
                        //abro temporal de calculo de promociones para sacar los importes de las cantidades de cada clave
                        oTmpCalProm = gestorTMPROM.lee(pcDos, rdr.getString(4), cNeg);
                        // A missing record is created with zero totals and read back before it is
                        // updated.
                        if (oTmpCalProm == null) {
                            int id = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(id, pcDos, rdr.getString(4), rdr.getInt(5), 0, 0, 0, 0, cNeg, cRecu);
                            oTmpCalProm = gestorTMPROM.lee(pcDos, rdr.getString(4), cNeg);
                        }

                        // Example: lines of 6 and 4 units at a tariff of 3.00 give 10 units and
                        // 30.00 for the class.
                        float dTmpCantiLin = oTmpCalProm.getCantidad() + rdr.getFloat(2);
                        float dTmpImpoLin = oTmpCalProm.getImporte() + MdShared.Redondea(rdr.getFloat(2) * rdr.getFloat(3), piDeciLin);
                        //Si la línea es recuperada la clave queda marcada con 'R'
                        if ( rdr.getString(6).trim().equals("R") ) {
                            cTmpRecu = "R";
                        } else {
                            cTmpRecu = oTmpCalProm.getcRecu();
                        }

                        // Stores the new totals, the last line number and its tariff price.
                        gestorTMPROM.ReGrabaTmp(pcDos, rdr.getString(4), rdr.getInt(5), dTmpCantiLin, dTmpImpoLin, rdr.getInt(0),  rdr.getFloat(3), cNeg, cTmpRecu);

                    } else {
                        //eliminar líneas que sacaron sus precios mediante promociones externas
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, rdr.getInt(0), rdr.getInt(1));
                    }

                } while ( rdr.moveToNext());
            }

            rdr.close();

            //Temporal de Trabajo, sacar los articulos en los que se aplicarán las promociones

            c1 = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu ";
            c2 = "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
            c3 = " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", piShEjer);
            c3 = c3 + " AND PedidosLin.fcSer = ?";
            c3 = c3 + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", piShCentro);
            c3 = c3 + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", StringToInteger(pcShEmisor));
            c3 = c3 + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".");
            c4 = " AND PedidosLin.fcPrE = '1' AND ";
            c5 = "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
            // Type 10 lines were handled by the first query, and type 12 lines are left out of
            // this pass.
            c6 = "PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND PedidosLin.fcPrEApliFra = '1'";
            c7 = "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            cQuery = c1 + c2 + c3 + c4 + c5 + c6 + c7;

            // Same totals logic as the first query. Here the recovered mark is column 9.
            Cursor rdrp = db.rawQuery(cQuery, new String[]{pcShPedido, pcShSerie});
            if (rdrp.moveToFirst()) {
                do {
                    //Acumular en la temporal las cantidades e importes de cada clave de promoción
                    if (rdrp.getInt(1) == 0) {
                        cNeg = "0";
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("2")) {
                            if (rdrp.getFloat(2) < 0) {
                                cNeg = "1";
                            }
                        }
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("1")) {
                            //Las líneas recuperadas (R) no cuentan como negativas
                            if (rdrp.getFloat(2) < 0 && !rdrp.getString(9).trim().equals("R")) {
                                cNeg = "1";
                            }
                        }
                        oTmpCalProm = gestorTMPROM.lee(pcDos, rdrp.getString(4), cNeg);

                        if (oTmpCalProm == null) {
                            int id = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(id, pcDos, rdrp.getString(4), rdrp.getInt(5), 0, 0, 0, 0, cNeg, cRecu);
                            oTmpCalProm = gestorTMPROM.lee(pcDos, rdrp.getString(4), cNeg);
                        }

                        float dTmpCantiLin = oTmpCalProm.getCantidad() + rdrp.getFloat(2);
                        float dTmpImpoLin = oTmpCalProm.getImporte() + MdShared.Redondea(rdrp.getFloat(2) * rdrp.getFloat(3), piDeciLin);
                        //Si la línea es recuperada la clave queda marcada con 'R'
                        if ( rdrp.getString(9).trim().equals("R") ) {
                            cTmpRecu = "R";
                        } else {
                            cTmpRecu = oTmpCalProm.getcRecu();
                        }
                        gestorTMPROM.ReGrabaTmp(pcDos, rdrp.getString(4), rdrp.getInt(5), dTmpCantiLin, dTmpImpoLin, rdrp.getInt(0),  rdrp.getFloat(3), cNeg, cTmpRecu);

                    } else {
                        //Segun clase de promoción
                        if ( rdrp.getInt(5) == 3 || rdrp.getInt(5) == 7 || rdrp.getInt(5) == 12 ) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }
                        //eliminar líneas que sacaron sus precios mediante promociones externas
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, rdrp.getInt(0), rdrp.getInt(1));
                    }
                } while ( rdrp.moveToNext());
            }

            rdrp.close();

            //Procesar la Temporal
            cQuery = "SELECT * FROM TmpCalProm";
            // Evaluates each class total against its promotion.
            rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    ldCalCanPrE = 0;
                    dVtaCsm = 0; dCom = 0; dLog = 0;

                    // The class uses the same fixed-width layout as in fxCOfe. The tipology part
                    // is left-padded to 3 characters here.
                    lcCla = rdr.getString(2);
                    lcxArt = lcCla.substring(0, 15);
                    if (lcxArt.trim().equals("")) {
                        lcxArt = "               ";
                    } else if (!lcxArt.substring(0, 1).equals(" ")) {
                        lcxArt = lcxArt.trim();
                    }
                    lcxCli = lcCla.substring(41, 51);
                    if (lcxCli.trim().equals("")) {
                        lcxCli = "          ";
                    } else if (!lcxCli.substring(0, 1).equals(" ")) {
                        lcxCli = lcxCli.trim();
                    }
                    String lcxTig = lcCla.substring(76, 79);
                    lcxTig = MdShared.LPAD(lcxTig, 3);

                    ldVal = 0;
                    ldAdi = 0;
                    lcObsArt = "";  liObsPrs = 0;
                    liTip = 0;

                    // The lookup also passes the two class codes at positions 85 to 89 and 90 to
                    // 94, and a final 0.
                    PromExt lsPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcCla.substring(15, 19)), StringToInteger(lcCla.substring(19, 22)),
                            StringToInteger(lcCla.substring(22, 26)), StringToInteger(lcCla.substring(26, 29)),
                            StringToInteger(lcCla.substring(29, 32)), StringToInteger(lcCla.substring(32, 35)),
                            StringToInteger(lcCla.substring(35, 38)), StringToInteger(lcCla.substring(38, 41)),
                            lcxCli, StringToInteger(lcCla.substring(51, 55)), StringToInteger(lcCla.substring(55, 58)),
                            StringToInteger(lcCla.substring(58, 61)), StringToInteger(lcCla.substring(61, 64)),
                            StringToInteger(lcCla.substring(64, 67)), StringToInteger(lcCla.substring(67, 70)),
                            StringToInteger(lcCla.substring(70, 73)), StringToInteger(lcCla.substring(73, 76)),
                            lcxTig, StringToInteger(lcCla.substring(79, 82)), StringToInteger(lcCla.substring(82, 85)), lcCla.substring(85, 90),lcCla.substring(90, 95),0);

                    // The record is kept in oPromExt for the description defaults below.
                    oPromExt = lsPromExt;

                    if (lsPromExt != null) {
                        liTip = lsPromExt.getTipo();
                        switch (liTip) {
                            case 2:     ldVal = lsPromExt.getCan1();
                                        ldAdi = lsPromExt.getCan2();
                                        break;
                            case 3:     ldVal = lsPromExt.getCan1();
                                        ldAdi = lsPromExt.getCan2();
                                        lcObsArt = lsPromExt.getObs();
                                        liObsPrs = lsPromExt.getObsPres();
                                        break;
                            case 4:     ldVal = MdShared.Redondea(lsPromExt.getVal(), oGeneral.getDeciDto());
                                        break;
                            case 8:     ldVal = lsPromExt.getVal();
                                        break;
                            case 9:     ldAdi = lsPromExt.getVal();
                                        break;
                            default:
                                break;
                        }

                    }

                    cClave = rdr.getString(2);    // Clave de la promoción
                    ltipo= rdr.getInt(3);

                    dTmpCanti = rdr.getFloat(4);
                    dTmpImpo = MdShared.Redondea(rdr.getFloat(5), piDeciLin);
                    liTmpUltiL = rdr.getInt(6);

                    // A table promotion totalled from type 10 lines takes the same table path as
                    // type 9.
                    if (liTip == 9 && ltipo == 10)
                    {
                        liTip = 10;
                    }

                    switch (liTip) {

                        case 2: //AxB
                            if (ldVal != 0) {
                                // AxB example: 10 units with A 3 and B 2 give (int)(10 / 3) = 3
                                // groups and 3 × (3 - 2) = 3 free units.
                                ldCalCanPrE = MdShared.Redondea((int) (dTmpCanti / ldVal) * (ldVal - ldAdi), oGeneral.getDeciCan());
                            }
                            break;
                        case 3:
                            if (!lcObsArt.trim().equals("")) {
                                // A gift is granted only when the promotion names a gift article.
                                ldCalCanPrE = MdShared.Redondea((int) (dTmpCanti / ldVal) * ldAdi, oGeneral.getDeciCan());
                            }
                            break;
                        case 4:
                            // Percent on the amount: 4 % of 150.00 gives 6.00, written later as
                            // one unit at -6.00.
                            ldCalCanPrE = MdShared.Redondea((dTmpImpo * ldVal) / 100, oGeneral.getDeciPre());
                            break;
                        case 7:
                            // The outputs are zeroed so a failed lookup grants nothing.
                            pdCan07 = 0;
                            pdAdi07 = 0;
                            pLeeCanProOfe07("P", lcCla, dTmpCanti);
                            if (pdCan07 != 0 && pdAdi07 != 0) {
                                // TruncaENT drops the fraction, so 15 units with a step of 12 give
                                // one step.
                                ldCalCanPrE = MdShared.Redondea((TruncaENT(dTmpCanti / pdCan07) * pdAdi07), oGeneral.getDeciCan());
                            }
                            break;
                        case 8:
                            // Amount per unit: 12 units × 0.25 = 3.00.
                            ldCalCanPrE = MdShared.Redondea(dTmpCanti * ldVal, oGeneral.getDeciPre());
                            break;
                        case 9: //Tablas
                        case 10:
                            // The table mode and price are zeroed before the lookup and read right
                            // after.
                            piApl10=0;
                            pdPre10=0;

                            pLeeCanPreOfe10(ldAdi,dTmpCanti);

                            if (pdPre10 != 0) {
                                if (piApl10 == 1) {
                                    ldCalCanPrE = MdShared.Redondea((pdPre10 * dTmpImpo) / 100, oGeneral.getDeciPre());
                                }
                                if (piApl10 == 2) {
                                    ldCalCanPrE = MdShared.Redondea(pdPre10 * dTmpCanti, oGeneral.getDeciPre());
                                }
                                if (piApl10 == 3) {
                                    ldCalCanPrE = MdShared.Redondea(dTmpImpo - (pdPre10 * dTmpCanti), oGeneral.getDeciPre());
                                }
                            }
                            break;
                        default: //Cualquier otra Clase de Promoción
                            break;
                    }

                    // A zero value, no last line, or the value 999999 produce no subline.
                    if (ldCalCanPrE != 0 && liTmpUltiL != 0 && liTmpUltiL != 999999) {

                        //Acceder al PedidosLin para extraer parte de sus datos
                        //fiLinea = liTmpUltiL y fiSublinea = 0
                        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido,piShEjer,pcShSerie,piShCentro, StringToInteger(pcShEmisor),pdShNumero,liTmpUltiL, 0);

                        // If the last main line can no longer be read, the class is skipped.
                        if (oPedidosLin == null) {
                            continue;
                        }

                        lczzArt = oPedidosLin.getArticulo();

                        lizzPrs = oPedidosLin.getPress();

                        lczzDes = oPedidosLin.getDesc();

                        lczzTip = oPedidosLin.getTipArt();

                        lczzRecu = oPedidosLin.getRecu();

                        // A recovered class marks the subline "R" whatever the main line says.
                        if (rdr.getString(9).trim().equals("R"))
                        {
                            lczzRecu = "R";
                        }

                        lizzTiV = oPedidosLin.getTIVA();

                        lczzTiV = oPedidosLin.getcTipoIVa();       //fcTipoIva

                        lizzSec = oPedidosLin.getSecc();
                        lizzDiv = oPedidosLin.getDiv();
                        lizzFam = oPedidosLin.getFam();
                        lizzSuf = oPedidosLin.getSf();
                        lizzGru = oPedidosLin.getGru();
                        lizzFab = oPedidosLin.getFab();
                        lizzMar = oPedidosLin.getMar();

                        ldzzMul = oPedidosLin.getMulti();
                        ldzzUCom = oPedidosLin.getUCom();
                        ldzzULog = oPedidosLin.getULog();

                        lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
                        lizzEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
                        ldzzEnvAlmCan = oPedidosLin.getEnvAlmCan();

                        lczzEnvBasCod = oPedidosLin.getEnvBasCod();
                        lizzEnvBasPrs = oPedidosLin.getEnvBasPrs();
                        ldzzEnvBasCan = oPedidosLin.getEnvBasCan();

                        lczzEnvLogCod = oPedidosLin.getEnvLogCod();
                        lizzEnvLogPrs = oPedidosLin.getEnvLogPrs();
                        ldzzEnvLogCan = oPedidosLin.getEnvLogCan();

                        lczzEnvComCod = oPedidosLin.getEnvComCod();
                        lizzEnvComPrs = oPedidosLin.getEnvComPrs();
                        ldzzEnvComCan = oPedidosLin.getEnvComCan();

                        lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
                        lizzEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
                        ldzzEnvCsmCan = oPedidosLin.getEnvCsmCan();

                        lczzEnvPesCod = oPedidosLin.getEnvPesCod();
                        lizzEnvPesPrs = oPedidosLin.getEnvPesPrs();
                        ldzzEnvPesCan = oPedidosLin.getEnvPesCan();

                        // The main line's article supplies the size, consumption units and
                        // traceability used for non-gift types.
                        oArticulo = gestorART.leeArt(lczzArt, String.format(Locale.getDefault(), "%03d", lizzPrs), true);
                        if (oArticulo != null) {
                            ldzzSumTam = oArticulo.getSumTam();
                            ldzzUndCsm = oArticulo.getUndCsm();
                            lczzTrz = oArticulo.getTrz();
                        }

                        // Next free subline number under the last main line.
                        liSul = gestorPEDLIN.NumSubLineas(liTmpUltiL, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) +1;//Coger el siguiente num. de subl.

                        //Preparar Línea para la última subbinea del pedido según tipo de promo

                        cVtaDes = lczzDes;

                        switch (liTip) {

                            case 2:
                                if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                    cVtaDes = "(-PR.EXT.: AxB " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() + " % )";
                                } else {
                                    cVtaDes = oPromExt.getDesc();
                                }
                                // Free units are priced at the main line's net price. 10.00 with a
                                // 15 % discount gives 8.50, and an "I" discount subtracts the
                                // amount per unit instead. Negative results become 0.
                                dVtaCan = -ldCalCanPrE;
                                dVtaPre = oPedidosLin.getPrecio();
                                if (oPedidosLin.getDto() != 0) {
                                    if (oPedidosLin.getTDto().trim().equals("I")) {
                                        dVtaPre = MdShared.Redondea(dVtaPre - oPedidosLin.getDto(), oGeneral.getDeciPre());
                                    } else {
                                        dVtaPre = MdShared.Redondea(dVtaPre - oPedidosLin.getDto() * dVtaPre / 100, oGeneral.getDeciPre());
                                    }
                                }
                                if (dVtaPre < 0) {
                                    dVtaPre = 0;
                                }
                                lczzTrz = "0";
                                break;
                            case 4:
                                if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                    cVtaDes = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
                                } else {
                                    cVtaDes = oPromExt.getDesc();
                                }

                                // Discount types are written as one unit. A positive value becomes
                                // quantity -1 at that price, and a negative value quantity 1 at
                                // its absolute value.
                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = -ldCalCanPrE;
                                }
                                break;
                            case 7:
                                // Type 7 starts from the line's own article and then continues
                                // with the gift logic of type 3.
                                lcObsArt = lczzArt;
                                liObsPrs = lizzPrs;
                                // sigue como el caso 3
                            case 3:

                                // A TmpNewArt row for this class and type "P" can replace the gift
                                // article.
                                try {
                                    oTmpNewArt = gestorTmpNew.lee(liTip,"P",lcCla);
                                    if (oTmpNewArt != null) {
                                        lcObsArt = oTmpNewArt.getcArt() ;
                                        liObsPrs = oTmpNewArt.getiPres();
                                    }
                                } catch (Exception ignored) {
                                    // sin artículo sustituto se sigue con el de la promoción
                                }

                                // The gift data is taken only when the gift article exists.
                                oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(),"%03d", liObsPrs), true);

                                if (oArticulo != null) {
                                    lczzArt = lcObsArt;
                                    lizzPrs = liObsPrs;
                                    lczzDes = oArticulo.getDes();
                                    lczzTip = oArticulo.getTipArt();
                                    lizzTiV = oArticulo.getTiva();

                                    lczzTiV = oArticulo.getcTipoIva();
                                    //Sin tipo de IVA en el artículo se compone a partir de fiTIVA
                                    if (lczzTiV.trim().equals("")) {
                                        lczzTiV = String.format(Locale.getDefault(),"%02d", lizzTiV) + "100000";
                                        lczzTiV = MdShared.RPAD(lczzTiV.trim(), 40);
                                    }

                                    lizzSec = oArticulo.getSecc();
                                    lizzDiv = oArticulo.getDiv();
                                    lizzFam = oArticulo.getfam();
                                    lizzSuf = oArticulo.getSubf();
                                    lizzGru = oArticulo.getGru();
                                    lizzFab = oArticulo.getFab();
                                    lizzMar = oArticulo.getMar();

                                    ldzzMul = oArticulo.getMult();
                                    ldzzSumTam = oArticulo.getSumTam();
                                    ldzzUndCsm = oArticulo.getUndCsm();
                                    lczzTrz = oArticulo.getTrz();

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

                                    if (liTip == 3) {
                                        cVtaDes = "(P-OBSQ)" + lczzDes.trim();
                                    } else {
                                        cVtaDes = "(P-PROM)" + lczzDes.trim();
                                    }

                                    if (cVtaDes.length() <= 50) {
                                        cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
                                    }

                                    // The description is padded and cut to exactly 50 characters,
                                    // with the "(P-OBSQ)" or "(P-PROM)" prefix.
                                    cVtaDes = cVtaDes.substring(0, 50);
                                    dVtaCsm = ldCalCanPrE;
                                    dVtaCan = ldCalCanPrE;

                                    dVtaPre = 0;

                                    // Consumption units follow the same rule as in fxCOfe: type
                                    // "2" as is, otherwise divided by a multiplier other than 1.
                                    if (lczzTip.trim().equals("2")) {
                                        dVtaCsm = ldCalCanPrE;
                                    } else if (ldzzMul != 1) {
                                        dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
                                    }

                                    // Whole boxes and pallets only: 24 units with 12 per box give
                                    // 2 boxes, and 25 leaves the counts at 0.
                                    if (ldzzUCom > 1) {     //Por cajas
                                        if (dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
                                            dUCom = ldzzUCom;
                                            dCom = dVtaCsm / ldzzUCom;
                                            if (ldzzULog > 1) {
                                                if (dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0)) {
                                                    dULog = ldzzULog;
                                                    dLog = dUCom / ldzzULog;
                                                }
                                            }
                                        }
                                    } else if (ldzzULog > 1) {     //Por pales
                                        if (dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
                                            dUCom = ldzzUCom;
                                            dULog = ldzzULog;
                                            dCom = dVtaCsm;
                                            dLog = dVtaCsm / ldzzULog;
                                        }
                                    }
                                }
                                break;
                            case 8:
                                if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                    cVtaDes = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
                                } else {
                                    cVtaDes = oPromExt.getDesc();
                                }

                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = -ldCalCanPrE;
                                }
                                break;
                            case 9:
                            case 10:
                                if (piApl10 == 1) {
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                                    } else {
                                        cVtaDes = oPromExt.getDesc();
                                    }
                                }
                                if (piApl10 == 2) {
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                    } else {
                                        cVtaDes = oPromExt.getDesc();
                                    }
                                }
                                if (piApl10 == 3) {
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10,  oGeneral.getDeciPre())  + ")-";
                                    } else {
                                        cVtaDes = oPromExt.getDesc();
                                    }
                                }

                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = -ldCalCanPrE;
                                }
                                break;
                            default: //Cualquier otra Clase de Promoción
                                break;
                        }

                        //Taras de los envases, solo para artículos de regalo fuera de pedidos
                        if (liTip == 3 || liTip == 7) {
                            // Tares only for gift lines outside "Pedido" documents, and only when
                            // the container setting is not "0".
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                if (!oGeneral.getEnvases().trim().equals("0")) {
                                    if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
                                        ldzzEnvAlmTar = oArtEnv.getTara();
                                        lczzEnvAlmTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
                                        ldzzEnvBasTar = oArtEnv.getTara();
                                        lczzEnvBasTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
                                        ldzzEnvLogTar = oArtEnv.getTara();
                                        lczzEnvLogTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
                                        ldzzEnvComTar = oArtEnv.getTara();
                                        lczzEnvComTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
                                        ldzzEnvCsmTar = oArtEnv.getTara();
                                        lczzEnvCsmTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
                                        ldzzEnvPesTar = oArtEnv.getTara();
                                        lczzEnvPesTav = oArtEnv.getVArTara();
                                    }
                                }
                            }
                        }

                        // Container quantities of 0 or less are written as 1.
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

                        // The promotion class, type and values go into the subline, so the next
                        // run finds it and removes it again.
                        cVtaPrECla = cClave;
                        iVtaPrETip = liTip;
                        dVtaPrEVal = ldVal;
                        dVtaPrEAdi = ldAdi;

                        if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liTmpUltiL, liSul)) {
                            continue;
                        }

                        // "1" when gestorART reports presentations for the article.
                        String cTieneTariCanje = "0";
                        if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                            StringToInteger(oArticulo.getMed());
                        }

                        if (TienePrese(lczzArt)) {
                            cTieneTariCanje = "1";
                        }
                        if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                            dImpPV = 0;
                        } else {
                            dImpPV = oArticulo.getPV();
                        }
                        //-------------------------
                        int lizzGEsUndTR;
                        int liTipoTR;
                        float lizzImpITR;

                        // Residue fields follow the same rule as fxCOfe: they are 0 when character
                        // 9 of CAM is not "0" and the header disables residues.
                        if (!oAgente.getCAM().substring(8, 9).trim().equals("0")
                                && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                            lizzGEsUndTR = 0;
                            liTipoTR = 0;
                            lizzImpITR = 0;
                        } else {
                            lizzGEsUndTR = oArticulo.getTR();
                            oResiduos = gestorTR.leeGrupoTR(lizzGEsUndTR);
                            if (oResiduos == null) {
                                liTipoTR = 0;
                                lizzImpITR = 0;
                            } else {
                                liTipoTR = StringToInteger(oResiduos.getTipo());
                                lizzImpITR = oResiduos.getImporte();
                            }
                        }

                        int lizzUnidades;
                        // A measure code that is not numeric falls back to 6.
                        if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                            lizzUnidades = Integer.parseInt(oArticulo.getMed().trim());
                        } else {
                            lizzUnidades = 6;
                        }

                        String cClaveAG = "",cClassART;

                        pdTamC = 0;
                        pdTamU = 0;

                        // fxTamC writes pdTamU and pdTamC for the insert.
                        fxTamC(lczzTip, ldzzSumTam, ldzzMul,ldzzUndCsm);

                        cClassART= gestorART.ClasesArtString(gestorART.ClasesART(lczzArt,lizzPrs));

                        // siguienteID supplies the new row id.
                        int iId = gestorPEDLIN.siguienteID();

                        // Unlike fxCOfe, this column list also writes fcPrEApliFra, set to '1' in
                        // the values below.
                        c1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , ";
                        c1 = c1 + "fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , ";
                        c1 = c1 + "fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,";
                        c1 = c1 + "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,";

                        c2 = "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,";
                        c2 = c2 + "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,";
                        c2 = c2 + "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,";
                        c2 = c2 + "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,";
                        c2 = c2 + "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,";
                        c2 = c2 + "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,";
                        c2 = c2 + "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,";
                        c2 = c2 + "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,";
                        c2 = c2 + "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,";
                        c2 = c2 + "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,";
                        c2 = c2 + "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,";

                        c3 = "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,";
                        c3 = c3 + "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , ";
                        c3 = c3 + "fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,";
                        c3 = c3 + "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna,fcPrERefeEsta,fiReserva ) VALUES (";
                        String cCols = c1 + c2 + c3;

                        // Here fiTer is a "?" mark bound to the integer emisor in aArgs, while
                        // fxCOfe writes it into the text.
                        c2 = String.format(Locale.getDefault(),"%d", iId) + ",?," + String.format(Locale.getDefault(),"%04d", piShEjer) + ",?," + String.format(Locale.getDefault(),"%d", piShCentro) + ",";
                        c2 = c2 + "?," + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".") + "," + String.format(Locale.getDefault(),"%03d", liTmpUltiL) + "," + String.format(Locale.getDefault(),"%d", liSul) + ",?," + String.format(Locale.getDefault(),"%03d", lizzPrs);
                        c2 = c2 + ",?,?,?," + String.format(Locale.getDefault(),"%d", lizzTiV) + ",?," + String.format(Locale.getDefault(),"%d", lizzSec) + "," + String.format(Locale.getDefault(),"%d", lizzDiv) + ",";
                        c2 = c2 + String.format(Locale.getDefault(),"%d", lizzFam) + "," + String.format(Locale.getDefault(),"%d", lizzSuf) + "," + String.format(Locale.getDefault(),"%d", lizzGru) + "," + String.format(Locale.getDefault(),"%d", lizzFab) + "," + String.format(Locale.getDefault(),"%d", lizzMar );
                        c2 = c2 + ",?," + String.format(Locale.getDefault(),"%d", lizzUnidades)  + "," + MdShared.FloatToString(ldzzMul,2) + "," + MdShared.FloatToString(dUCom,0) + "," + MdShared.FloatToString(dULog,0);
                        c2 = c2 + "," + MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," + MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," + String.format(Locale.getDefault(),"%d", 0) + ",";
                        c3 = MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(dLog, 2) + "," + MdShared.FloatToString(dCom, 2) + "," + MdShared.FloatToString(dVtaCsm, 2) + "," + MdShared.FloatToString(dVtaCan, piDeciCan) + ",";
                        c3 = c3 + "?," + String.format(Locale.getDefault(),"%d", lizzEnvAlmPrs) + "," + MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",";
                        c3 = c3 + "?," + String.format(Locale.getDefault(),"%d", lizzEnvBasPrs) + "," + MdShared.FloatToString(ldzzEnvBasTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";
                        c4 = "?," + String.format(Locale.getDefault(),"%d", lizzEnvLogPrs) + "," + MdShared.FloatToString(ldzzEnvLogTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + ",";
                        c4 = c4 + "?," + String.format(Locale.getDefault(),"%d", lizzEnvComPrs) + "," + MdShared.FloatToString(ldzzEnvComTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",";
                        c4 = c4 + "?," + String.format(Locale.getDefault(),"%d", lizzEnvCsmPrs) + "," + MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",";
                        c4 = c4 + "?," + String.format(Locale.getDefault(),"%d", lizzEnvPesPrs) + "," + MdShared.FloatToString(ldzzEnvPesTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + ",";
                        c5 = MdShared.FloatToString(0, piDeciCan) + "," + MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%'," + MdShared.FloatToString(0, piDeciDto) + ",?,"  + MdShared.FloatToString(dImpPV, 6) + ",";
                        c5 = c5 + String.format(Locale.getDefault(),"%d", lizzGEsUndTR) + "," + String.format(Locale.getDefault(),"%d", liTipoTR) + "," + MdShared.FloatToString(lizzImpITR, 6) + ",'0','0','0',"  + MdShared.FloatToString(0, 2) + ",";
                        c5 = c5 + MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," + MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," + MdShared.FloatToString(oArticulo.getComPes(), 3) + "," + MdShared.FloatToString(oArticulo.getSumPes(), 3)  + ",";
                        c5 = c5 + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," + MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," + MdShared.FloatToString(oArticulo.getComVol(), 3) + "," + MdShared.FloatToString(oArticulo.getSumVol(), 3) + ",";
                        c5 = c5 + String.format(Locale.getDefault(),"%d", 0) + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '',";
                        c6 = "?,?," + String.format(Locale.getDefault(),"%d", iVtaPrETip) + ","  + MdShared.FloatToString(dVtaPrEVal, piDeciPre) + ",";
                        c6 = c6 + MdShared.FloatToString(dVtaPrEAdi, piDeciPre) + ",?,?,'',"  + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'','',";
                        c6 = c6 + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," + MdShared.FloatToString(oArticulo.getTol(), 4)  + "," + MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ",";
                        // The fixed "' '" and "'1'" near the end fill fcDesc1 and fcPrEApliFra.
                        c6 = c6 + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,' ','1',";
                        c6 = c6 + "?,?,?, "+ dPreEPorc + ", ?" + ",0)";
                        cCommand = cCols + c2 + c3 + c4 + c5 + c6;

                        // The bound values follow the "?" marks in order. The third one is the
                        // numeric emisor.
                        Object[] aArgs = new Object[]{
                                pcShPedido, pcShSerie, StringToInteger(pcShEmisor), lczzArt,
                                cTieneTariCanje, String.valueOf(oArticulo.getDOS()), cVtaDes, lczzTip,
                                String.valueOf(oArticulo.getGEsUnd()),
                                lczzEnvAlmCod, lczzEnvAlmTav, lczzEnvBasCod, lczzEnvBasTav,
                                lczzEnvLogCod, lczzEnvLogTav, lczzEnvComCod, lczzEnvComTav,
                                lczzEnvCsmCod, lczzEnvCsmTav, lczzEnvPesCod, lczzEnvPesTav,
                                String.valueOf(oArticulo.getDtopp()),
                                cVtaPrE, cVtaPrECla, lczzTrz, lczzRecu,
                                lczzTiV, cClassART, cClaveAG, cPreERefe
                        };

                        // Executes the INSERT for this class.
                        db.execSQL(cCommand, aArgs);
                    }

                } while (rdr.moveToNext());
            }

            rdr.close();

        } catch (Exception ex) {
            // The error is shown in AvisoSale. Its third text is cRecu, which is empty here.
            AvisoSale("ERROR (fxCPrE)", ex.getMessage(), cRecu);
        }
    }

    /**
     * Drops the fraction toward zero: 2.9 gives 2 and -2.9 gives -2. Values beyond the int range
     * end at its limits, as Java's cast does.
     */
    public float TruncaENT(float decimal) {
        int x = (int) decimal;
        float dRes = (float) x;
        return dRes;
    }

    /**
     * Adds the gifts of a tiered external promotion (type 12) according to the document total.
     * BaseTOTAL and BaseTOTALT compute that total into pdTOTALREGA. The tier table is read, the
     * articles of the tier reached are written into TmpSelAs, and NuevaPrEX turns them into lines.
     * It relies on CalcularPie not calling it when plSWFR is set, because oCliente is not loaded
     * in that case.
     */
    private void fxPxE() {
        String cQuery;
        int liTramo, liNumArt;

        // The provisional total must exist before the tier test. It includes the offer and
        // external-promotion lines just written.
        BaseTOTAL();
        BaseTOTALT();
        // The logistics and management charges computed by BaseTOTALT are reset here. fxOrdenaT
        // computes them again once the tier lines exist.
        pdPieLogi = (float) 0;
        piPieLogTiva = 0;
        pdPieGesFac = (float) 0;
        piPieGesTiva = 0;
        pdTOTALBases = (float) 0;

        liTramo = 0;
        liNumArt = 0;

        // Uses the provisional total including taxes and financing.
        float dTOTAL = pdTOTALREGA;

        // The tier promotion needs promotions enabled (character 8 of Plus), no supplier,
        // character 22 of the client's CliSW set to "1", and a positive total.
        if ((oGeneral.getPlus().substring(7, 8).trim().equals("1")) && (pcProvNota.trim().equals("")) && (oCliente.getCliSW().substring(21, 22).trim().equals("1")) && (dTOTAL > (float) 0))

        {
            piPolTip = 0;
            pcPolCla = "";
            int liO = 0;
            // Acerado is called on TmpSelAs before any article of this run is written with Graba.
            gestorTmpSel.Acerado();

            // LeeCondicionesPREX sets pcPolCla and piPolTip, or leaves them blank and 0 when no
            // promotion applies.
            LeeCondicionesPREX();

            // Only a chosen promotion of type 12 reads the tier table.
            if ((!(pcPolCla.trim().equals(""))) && (piPolTip == 12))
            {
                try {
                    // The first 85 characters of the promotion class select the tier rows.
                    cQuery = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '" + pcPolCla.substring(0, 85) + "'";
                    Cursor rdr2 = db.rawQuery(cQuery, null);

                    // Tier n reads its article codes from columns 7+4(n-1) to 10+4(n-1),
                    // presentations 20 columns later, quantities 40 columns later, and the article
                    // count from column 66+n. Example: bases 100, 300 and 0 with a total of 350
                    // reach tier 2, whose codes are columns 11 to 14.
                    if (rdr2.moveToFirst()) {
                        do {
                            // Se busca el tramo más alto cuya base (columnas 2..6) alcanza el total.
                            if ((rdr2.getFloat(2) != (float) 0) && (dTOTAL >= rdr2.getFloat(2)))
                            {
                                if ((rdr2.getFloat(3) != (float) 0) && (dTOTAL >= rdr2.getFloat(3)))
                                {
                                    if ((rdr2.getFloat(4) != (float) 0) && (dTOTAL >= rdr2.getFloat(4)))
                                    {
                                        if ((rdr2.getFloat(5) != (float) 0) && (dTOTAL >= rdr2.getFloat(5)))
                                        {
                                            if ((rdr2.getFloat(6) != (float) 0) && (dTOTAL >= rdr2.getFloat(6)))
                                            {
                                                // Every tier writes only articles with a non-blank
                                                // code and a non-zero quantity, numbered 1, 2, … by
                                                // liO.
                                                liTramo = 5;
                                                liNumArt = rdr2.getInt(71);
                                                // Carga Tabla Temporal TmpSelAs.
                                                if (((rdr2.getString(23).trim().equals("")) == false) && ((rdr2.getFloat(63)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(23), rdr2.getInt(43), rdr2.getFloat(63));
                                                }
                                                if (((rdr2.getString(24).trim().equals("")) == false) && ((rdr2.getFloat(64)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(24), rdr2.getInt(44), rdr2.getFloat(64));
                                                }
                                                if (((rdr2.getString(25).trim().equals("")) == false) && ((rdr2.getFloat(65)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(25), rdr2.getInt(45), rdr2.getFloat(65));
                                                }
                                                if (((rdr2.getString(26).trim().equals("")) == false) && ((rdr2.getFloat(66)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(26), rdr2.getInt(46), rdr2.getFloat(66));
                                                }
                                            }
                                            else
                                            {
                                                liTramo = 4;
                                                liNumArt = rdr2.getInt(70);
                                                // Carga Tabla Temporal TmpSelAs.
                                                if (((rdr2.getString(19).trim().equals("")) == false) && ((rdr2.getFloat(59)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(19), rdr2.getInt(39), rdr2.getFloat(59));
                                                }
                                                if (((rdr2.getString(20).trim().equals("")) == false) && ((rdr2.getFloat(60)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(20), rdr2.getInt(40), rdr2.getFloat(60));
                                                }
                                                if (((rdr2.getString(21).trim().equals("")) == false) && ((rdr2.getFloat(61)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(21), rdr2.getInt(41), rdr2.getFloat(61));
                                                }
                                                if (((rdr2.getString(22).trim().equals("")) == false) && ((rdr2.getFloat(62)) != (float) 0))
                                                {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO, rdr2.getString(22), rdr2.getInt(42), rdr2.getFloat(62));
                                                }
                                            }
                                        }
                                        else
                                        {
                                            liTramo = 3;
                                            liNumArt = rdr2.getInt(69);
                                            // Carga Tabla Temporal TmpSelAs.
                                            if (((rdr2.getString(15).trim().equals("")) == false) && ((rdr2.getFloat(55)) != (float) 0))
                                            {
                                                liO++;
                                                gestorTmpSel.Graba(liO, rdr2.getString(15), rdr2.getInt(35), rdr2.getFloat(55));
                                            }
                                            if (((rdr2.getString(16).trim().equals("")) == false) && ((rdr2.getFloat(56)) != (float) 0))
                                            {
                                                liO++;
                                                gestorTmpSel.Graba(liO, rdr2.getString(16), rdr2.getInt(36), rdr2.getFloat(56));
                                            }
                                            if (((rdr2.getString(17).trim().equals("")) == false) && ((rdr2.getFloat(57)) != (float) 0))
                                            {
                                                liO++;
                                                gestorTmpSel.Graba(liO, rdr2.getString(17), rdr2.getInt(37), rdr2.getFloat(57));
                                            }
                                            if (((rdr2.getString(18).trim().equals("")) == false) && ((rdr2.getFloat(58)) != (float) 0))
                                            {
                                                liO++;
                                                gestorTmpSel.Graba(liO, rdr2.getString(18), rdr2.getInt(38), rdr2.getFloat(58));
                                            }
                                        }
                                    }
                                    else
                                    {
                                        liTramo = 2;
                                        liNumArt = rdr2.getInt(68);
                                        // Carga Tabla Temporal TmpSelAs.
                                        if (((rdr2.getString(11).trim().equals("")) == false) && ((rdr2.getFloat(51)) != (float) 0))
                                        {
                                            liO++;
                                            gestorTmpSel.Graba(liO, rdr2.getString(11), rdr2.getInt(31), rdr2.getFloat(51));
                                        }
                                        if (((rdr2.getString(12).trim().equals("")) == false) && ((rdr2.getFloat(52)) != (float) 0))
                                        {
                                            liO++;
                                            gestorTmpSel.Graba(liO, rdr2.getString(12), rdr2.getInt(32), rdr2.getFloat(52));
                                        }
                                        if (((rdr2.getString(13).trim().equals("")) == false) && ((rdr2.getFloat(53)) != (float) 0))
                                        {
                                            liO++;
                                            gestorTmpSel.Graba(liO, rdr2.getString(13), rdr2.getInt(33), rdr2.getFloat(53));
                                        }
                                        if (((rdr2.getString(14).trim().equals("")) == false) && ((rdr2.getFloat(54)) != (float) 0))
                                        {
                                            liO++;
                                            gestorTmpSel.Graba(liO, rdr2.getString(14), rdr2.getInt(34), rdr2.getFloat(54));
                                        }
                                    }
                                }
                                else
                                {
                                    liTramo = 1;
                                    liNumArt = rdr2.getInt(67);
                                    // Carga Tabla Temporal TmpSelAs.
                                    if (((rdr2.getString(7).trim().equals("")) == false) && ((rdr2.getFloat(47)) != (float) 0))
                                    {
                                        liO++;
                                        gestorTmpSel.Graba(liO, rdr2.getString(7), rdr2.getInt(27), rdr2.getFloat(47));
                                    }
                                    if (((rdr2.getString(8).trim().equals("")) == false) && ((rdr2.getFloat(48)) != (float) 0))
                                    {
                                        liO++;
                                        gestorTmpSel.Graba(liO, rdr2.getString(8), rdr2.getInt(28), rdr2.getFloat(48));
                                    }
                                    if (((rdr2.getString(9).trim().equals("")) == false) && ((rdr2.getFloat(49)) != (float) 0))
                                    {
                                        liO++;
                                        gestorTmpSel.Graba(liO, rdr2.getString(9), rdr2.getInt(29), rdr2.getFloat(49));
                                    }
                                    if (((rdr2.getString(10).trim().equals("")) == false) && ((rdr2.getFloat(50)) != (float) 0))
                                    {
                                        liO++;
                                        gestorTmpSel.Graba(liO, rdr2.getString(10), rdr2.getInt(30), rdr2.getFloat(50));
                                    }
                                }
                            }
                        } while (rdr2.moveToNext());
                    }
                    rdr2.close();
                    // The query is kept so NexTramo can read the next tier's base.
                    pcClaTramo = cQuery;

                    // Lines are created only when at least one article was written.
                    if (liO != 0)
                    {
                        // Guardar variables compartidas.
                        piOkTramo = liTramo;
                        piNumArtOkTramo = liNumArt;

                        // The next tier is reported for the record, and then the lines are
                        // inserted.
                        piSigTramo = NexTramo(cQuery, dTOTAL, liTramo);
                        NuevaPrEX();
                    }
                    else // Ningún artículo cargado en el tramo.
                    {
                        // With no article written, the next tier is reported as 1 and nothing is
                        // inserted.
                        piSigTramo = 1;
                        piNumArtOkTramo = 0;
                        piOkTramo = 0;
                    }
                } catch (Exception ex) {
                }
            }
        }

    }

    // Devuelve el siguiente tramo con base definida, o 0 si no lo hay.
    private int NexTramo(String cQuery, float dDtoTot, int iTramo) {
        // Runs the tier query again and looks only at its first row. From tier n (1 to 4) it
        // returns n+1 when that tier's base column is non-zero, and 0 otherwise. Tier 5, an
        // unknown tier or an error give 0. Example: tier 2 with a base in column 4 returns 3.
        int iRes = 0;

        try {
            Cursor rdr2 = db.rawQuery(cQuery, null);
            // With no rows the result stays 0.
            if (rdr2.moveToFirst()) {
                if (iTramo == 1) {
                    if (rdr2.getFloat(3) != (float) 0) {
                        iRes = 2;
                    }
                }
                if (iTramo == 2) {
                    if (rdr2.getFloat(4) != (float) 0) {
                        iRes = 3;
                    }
                }
                if (iTramo == 3) {
                    if (rdr2.getFloat(5) != (float) 0) {
                        iRes = 4;
                    }
                }
                if (iTramo == 4) {
                    if (rdr2.getFloat(6) != (float) 0) {
                        iRes = 5;
                    }
                }
            }
            rdr2.close();
        } catch (Exception ex) {
            iRes = 0;
        }
        return iRes;
    }

    // Crea una línea de pedido por cada artículo del tramo alcanzado.
    private void NuevaPrEX() {

        // Inserts one line for each article of the tier reached.
        int liObsPrs = 0;
        int liLin, liSul;
        int iNumArt = 0;
        String  lcObsArt = "";
        float ldCalCanPrE = (float) 0;

        boolean lOK;

        // With no type 12 TmpNewArt rows, the articles 1 to piNumArtOkTramo are read from
        // TmpSelAs. With such rows, those rows are used instead (columns 5 code, 6 presentation, 9
        // quantity).
        if (gestorTmpNew.lee12(12) == 0) {

            // The do-while reads at least one article, even when piNumArtOkTramo is 0.
            do {
                lOK = true;
                // Lineas existentes en este pedido.
                liLin = gestorPEDLIN.LineaLAST(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                // SubLineas de Línea Principal de ese Articulo.
                liSul = gestorPEDLIN.NumSubLineas(liLin, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

                // TmpSelAs rows are numbered from 1, matching liO in fxPxE.
                iNumArt++;

                // Leo Artículo de Temporal TmpSelAs.
                try {
                    // A missing row or a failed read skips that article. Later articles are still
                    // tried.
                    oTmpSelAs = gestorTmpSel.lee(iNumArt);
                    if (oTmpSelAs != null) {
                        lcObsArt = oTmpSelAs.getCod();
                        liObsPrs = oTmpSelAs.getPres();
                        ldCalCanPrE = oTmpSelAs.getCan();
                    } else {
                        lOK = false;
                    }
                } catch (Exception e) {
                    lOK = false;
                }

                if (lOK) {
                    LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE);
                }
            } while (iNumArt < piNumArtOkTramo);
        } else {

            String cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12"
                    + "  " + "AND TmpNewArt.fcTmpTip = 'P'";

            Cursor rdr1 = db.rawQuery(cQuery, null);

            if (rdr1.moveToFirst()) {
                do {

                    // The last line and its subline count are read again for each row, so
                    // consecutive inserts get distinct subline numbers.
                    liLin = gestorPEDLIN.LineaLAST(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                    liSul = gestorPEDLIN.NumSubLineas(liLin, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

                    lcObsArt = rdr1.getString(5);
                    liObsPrs = rdr1.getInt(6);
                    ldCalCanPrE = rdr1.getFloat(9);

                    LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }

    }

    /**
     * Inserta en PedidosLin una linea de reclamo "(P-PPRM)" del articulo indicado, con la cantidad
     * ldCalCanPrE, si la linea/sublinea no existe todavia en el pedido actual.
     */
    private void LineaPREX(int liLin, int liSul, String lcObsArt, int liObsPrs, float ldCalCanPrE) {
        // Builds the tier gift line from the article alone, because there is no main line to copy.
        // If the article does not exist, nothing is inserted. The quantity becomes the consumption
        // quantity, the price is 0, and the promotion's class and type are stored in the fcPrE
        // fields.
        String cPreERefe = "";
        String lczzArt, lczzDes, lczzTip, lczzTrz;
        int lizzTiV;
        String lczzIVATT, lczzEnvAlmTav, lczzEnvBasTav, lczzEnvLogTav, lczzEnvComTav, lczzEnvCsmTav, lczzEnvPesTav;

        float ldzzMul, ldzzSumTam, ldzzUndCsm;
        // unidades comercial y logistica: no se informan para esta linea
        float ldzzUCom = 0, ldzzULog = 0;

        float ldzzEnvAlmTar, ldzzEnvBasTar, ldzzEnvLogTar, ldzzEnvComTar, ldzzEnvCsmTar, ldzzEnvPesTar;
        float ldzzEnvAlmCan, ldzzEnvBasCan, ldzzEnvLogCan, ldzzEnvComCan, ldzzEnvCsmCan, ldzzEnvPesCan;
        String lczzENVAlmCod, lczzENVBasCod, lczzENVLogCod, lczzENVComCod, lczzENVCsmCod, lczzENVPesCod;
        int lizzENVAlmPRS, lizzENVBasPRS, lizzENVLogPRS, lizzENVComPRS, lizzENVCsmPRS, lizzENVPesPRS;
        float dVtaCsm, dVtaCan, dVtaPre,
                dUCom, dCom, dULog, dLog;
        String cVtaDes;
        int iMedida;
        String cClasesArt;
        float dImpPV, dImpTR;

        int iGrupoTR, iTipoTR, iFab, iMar, iSeccion, iDiv, iFam, iSubf, iGru;

        float lzzPreEPorc = 0;

        try {
            // se comprueba si el articulo-lote existe en la base de datos general
            lczzArt = lcObsArt;
            // Everything below needs the article. A missing one ends the method before any insert.
            oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs), true);
            if (oArticulo != null) {
                lczzDes = oArticulo.getDes();
                lczzTip = oArticulo.getTipArt();
                lizzTiV = oArticulo.getTiva();

                // tipo de IVA del articulo; si viene vacio se compone a partir del codigo de IVA
                lczzIVATT=oArticulo.getcTipoIva();

                // A blank VAT split is built from the article's VAT type followed by "100000" and
                // padded to 40 characters.
                if (lczzIVATT.trim().equals("")) {
                    lczzIVATT = String.format(Locale.getDefault(), "%02d", lizzTiV) + "100000";
                    lczzIVATT = MdShared.RPAD(lczzIVATT.trim(), 40);
                }

                iSeccion = oArticulo.getSecc();
                iDiv = oArticulo.getDiv();
                iFam = oArticulo.getfam();
                iSubf = oArticulo.getSubf();
                iGru = oArticulo.getGru();
                iFab = oArticulo.getFab();
                iMar = oArticulo.getMar();
                ldzzMul = oArticulo.getMult();
                ldzzSumTam = oArticulo.getSumTam();
                ldzzUndCsm = oArticulo.getUndCsm();

                lczzTrz = oArticulo.getTrz();
                lczzENVAlmCod = oArticulo.getEAlm();
                lizzENVAlmPRS = oArticulo.getPreEAlm();
                ldzzEnvAlmCan = oArticulo.getCanEAlm();

                lczzENVBasCod = oArticulo.getEBas();
                lizzENVBasPRS = oArticulo.getPreEBas();
                ldzzEnvBasCan = oArticulo.getCanEBas();

                lczzENVLogCod = oArticulo.getELog();
                lizzENVLogPRS = oArticulo.getPreELog();
                ldzzEnvLogCan = oArticulo.getCanELog();

                lczzENVComCod = oArticulo.getECom();
                lizzENVComPRS = oArticulo.getPreECom();
                ldzzEnvComCan = oArticulo.getCanECom();

                lczzENVCsmCod = oArticulo.getECsm();
                lizzENVCsmPRS = oArticulo.getPreECsm();
                ldzzEnvCsmCan = oArticulo.getCanECSm();

                lczzENVPesCod = oArticulo.getEPes();
                lizzENVPesPRS = oArticulo.getPreEPes();
                ldzzEnvPesCan = oArticulo.getCanEPes();

                // The description gets the "(P-PPRM)" prefix, padded and cut to 50 characters.
                cVtaDes = "(P-PPRM)" + lczzDes.trim();
                if (cVtaDes.length() <= 50)
                    cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
                cVtaDes = cVtaDes.substring(0, 50);

                dVtaCsm = ldCalCanPrE;
                dVtaCan = ldCalCanPrE;
                dVtaPre = 0;
                // Type "2" articles keep the quantity as consumption units. Others divide it by a
                // multiplier other than 1.
                if (lczzTip.trim().equals("2"))
                    dVtaCsm = ldCalCanPrE;
                else {
                    if (ldzzMul != 1)
                        dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
                }
            } else
                return;//fin

            //UNIDAD COMERCIAL
            dUCom = 0;
            dCom = 0;
            dULog = 0;
            dLog = 0;
            // Both box and pallet sizes are 0 here, so neither branch can set them and the counts
            // stay 0.
            if (ldzzUCom > 1) {
                if (dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
                    dUCom = ldzzUCom;
                    dCom = dVtaCsm / ldzzUCom;

                    if (ldzzULog > 1 && dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0)) {
                        dULog = ldzzULog;
                        dLog = dUCom / ldzzULog;
                    }
                }
            } else {
                if (ldzzULog > 1 && dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
                    dUCom = ldzzUCom;
                    dULog = ldzzULog;
                    dCom = dVtaCsm;
                    dLog = dVtaCsm / ldzzULog;
                }
            }

            //ENVASES
            // inicializamos
            ldzzEnvAlmTar = 0;
            ldzzEnvBasTar = 0;
            ldzzEnvLogTar = 0;
            ldzzEnvComTar = 0;
            ldzzEnvCsmTar = 0;
            ldzzEnvPesTar = 0;
            lczzEnvAlmTav = "0";
            lczzEnvBasTav = "0";
            lczzEnvLogTav = "0";
            lczzEnvComTav = "0";
            lczzEnvCsmTav = "0";
            lczzEnvPesTav = "";

            // Unlike fxCOfe and fxCPrE, tares here are looked up for any document kind whenever
            // containers are enabled.
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // se comprueban los envases asociados al articulo
                // we verify for ENVALM
                if (!lczzENVAlmCod.trim().equals("") && !lczzENVAlmCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVAlmCod, String.format(Locale.getDefault(), "%03d", lizzENVAlmPRS))) {
                        // encontrado
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }

                // we verify for ENVBAS
                if (!lczzENVBasCod.trim().equals("") && !lczzENVBasCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVBasCod, String.format(Locale.getDefault(), "%03d", lizzENVBasPRS))) {
                        //encontrado
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }

                // we verify for ENVLOG
                if (!lczzENVLogCod.trim().equals("") && !lczzENVLogCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVLogCod, String.format(Locale.getDefault(), "%03d", lizzENVLogPRS))) {
                        //encontrado
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }

                // we verify for ENVCOM
                if (!lczzENVComCod.trim().equals("") && !lczzENVComCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVComCod, String.format(Locale.getDefault(), "%03d", lizzENVComPRS))) {
                        //encontrado
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }

                // we verify for ENVCSM
                if (!lczzENVCsmCod.trim().equals("") && !lczzENVCsmCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVCsmCod, String.format(Locale.getDefault(), "%03d", lizzENVCsmPRS))) {
                        //encontrado
                        ldzzEnvCsmTar = oArtEnv.getTara();

                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }

                // we verify for ENVPES
                if (!lczzENVPesCod.trim().equals("") && !lczzENVPesCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVPesCod, String.format(Locale.getDefault(), "%03d", lizzENVPesPRS))) {
                        //encontrado
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
            }

            // las cantidades no pueden ser 0
            if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
            if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
            if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
            if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
            if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
            if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

            //reclamos: código, clase, tipo, valor, adicional
            //politicas de precio de reclamo

            String cTienePress;
            String cVtaPrE,cVtaPrECla;
            int iVtaPrETip;
            float dVtaPrEVal;
            float dVtaPrEAdi;

            // Promotion fields: the class and type of the chosen policy, the quantity as value and
            // 0 as additional. The recovered mark 'R' is written directly into fcRecu in the
            // values text.
            cVtaPrE = "1";
            cVtaPrECla=pcPolCla;
            iVtaPrETip=piPolTip;
            dVtaPrEVal = ldCalCanPrE;
            dVtaPrEAdi= 0;

           // The insert is skipped if this line and subline pair already exists.
           if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liLin, liSul)) {

                cTienePress = "0";
                if (MdShared.isNumerico(oArticulo.getMed(), 0))
                    StringToInteger(oArticulo.getMed());
                if (TienePrese(lczzArt))
                    cTienePress = "1";

                // se define el importe del contenido de residuo peligroso
                dImpPV = oArticulo.getPV();
                // Residue fields default to 0 and are filled under the reverse of the condition
                // fxCOfe uses to zero them.
                iGrupoTR = 0;
                iTipoTR = 0;
                dImpTR = 0;

                //entra si :(la categoria NO ES CON TRATAMIENTO DE RESIDUOS) o
                // bien (ni el tipo de residuo ni el tratamiento vienen a 0)
                if (oAgente.getCAM().substring(8,9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                    //buscamos el grupo tratamiento
                    iGrupoTR = oArticulo.getTR();
                    oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                    if (oResiduos != null) {
                        iTipoTR = StringToInteger(oResiduos.getTipo());
                        dImpTR = oResiduos.getImporte();
                    }
                }
                // unidad de medida; 6 si no es numerica
                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                } else {
                    iMedida = 6;
                }
                // fxTamC writes these two fields, so they are reset first.
                pdTamC=0;
                pdTamU=0;
                fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm);
                //obtenemos las clases de articulos para marca en pedidoslin
                cClasesArt=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt,liObsPrs));
                // siguienteID supplies the new row id.
                int iNum = gestorPEDLIN.siguienteID();
                // fcPrEApliFra is written as '1', as in fxCPrE.
                String cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
                        "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
                        "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                        "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                        "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                        "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                        "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                        "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                        "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , " +
                        "fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,"+
                        "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli , " +
                        "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe " +
                        ",fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES , " +
                        "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , " +
                        "fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , "+
                        "fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL," +
                            "fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                            "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna,fcPrERefeEsta,fiReserva) VALUES (";

                String cClaveAG = "";
            // The "?" marks follow the Object array passed to execSQL: keys, article, flags,
            // description, containers with their tare flags, Dtopp, the promotion flag and class,
            // traceability, VAT split, classes and two blanks.
            String cComm2 = String.format(Locale.getDefault(), "%d", iNum) + ",?," + String.format(Locale.getDefault(), "%04d", piShEjer) + ","
                    + "?," + String.format(Locale.getDefault(), "%d", piShCentro) + ",?," + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".")
                    + "," + String.format(Locale.getDefault(), "%03d", liLin) + "," + String.format(Locale.getDefault(), "%d", liSul) + ",?"
                    + "," + String.format(Locale.getDefault(), "%03d", liObsPrs) + ",?"
                    + ",?,?," + String.format(Locale.getDefault(), "%d", lizzTiV) + ",?," + String.format(Locale.getDefault(), "%d", iSeccion)
                    + "," + String.format(Locale.getDefault(), "%d", iDiv) + "," + String.format(Locale.getDefault(), "%d", iFam) + "," + String.format(Locale.getDefault(), "%d", iSubf) + "," + String.format(Locale.getDefault(), "%d", iGru)
                    + "," + String.format(Locale.getDefault(), "%d", iFab) + "," + String.format(Locale.getDefault(), "%d", iMar) + ",?"
                    + "," + String.format(Locale.getDefault(), "%d", iMedida)
                    + "," + MdShared.FloatToString(ldzzMul, 2) + "," + MdShared.FloatToString(dUCom, 0)
                    + "," + MdShared.FloatToString(dULog, 0) + "," + MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(), 0)
                    + "," + MdShared.FloatToString(oArticulo.getUndAlm(), 2)
                    + "," + String.format(Locale.getDefault(), "%d", 0) + ","
                    + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(dLog, 2) + "," + MdShared.FloatToString(dCom, 2) + "," + MdShared.FloatToString(dVtaCsm, 2) + "," + MdShared.FloatToString(dVtaCan, piDeciCan) + ",?," + String.format(Locale.getDefault(), "%d", lizzENVAlmPRS)
                    + "," + MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",?," +
                    MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",?," + String.format(Locale.getDefault(), "%d", lizzENVBasPRS) + "," + MdShared.FloatToString(ldzzEnvBasTar, 2) + ","
                    + "?," + MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzENVLogPRS) + "," + MdShared.FloatToString(ldzzEnvLogTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvLogCan
                    , piDeciCan) + ",?," + String.format(Locale.getDefault(), "%d", lizzENVComPRS)
                    + "," + MdShared.FloatToString(ldzzEnvComTar, 2) + ",?,"
                    + MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzENVCsmPRS) + "," + MdShared.FloatToString(ldzzEnvCsmTar, 2) + ","
                    + "?," + MdShared.FloatToString(ldzzEnvCsmCan,
                    piDeciCan) + ",?"
                    + "," + String.format(Locale.getDefault(), "%d", lizzENVPesPRS) + "," + MdShared.FloatToString(ldzzEnvPesTar, 2) + ","
                    + "?," + MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + "," + MdShared.FloatToString(0, piDeciCan)
                    + "," + MdShared.FloatToString(dVtaPre, piDeciPre) + ","
                    + "'%'," + MdShared.FloatToString(0, piDeciDto) + ",?"
                    + "," + MdShared.FloatToString(dImpPV, 6) + "," + String.format(Locale.getDefault(), "%d", iGrupoTR)
                    + "," + String.format(Locale.getDefault(), "%d", iTipoTR) + "," + MdShared.FloatToString(dImpTR, 6) + ",'0','0',"
                    + "'0'," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(oArticulo.getAlmPes(), 3) + ","
                    + MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," + MdShared.FloatToString(oArticulo.getComPes(), 3) + "," + MdShared.FloatToString(oArticulo.getSumPes(), 3)
                    + "," + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," + MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," + MdShared.FloatToString(oArticulo.getComVol(), 3)
                    + "," + MdShared.FloatToString(oArticulo.getSumVol(), 3)
                    + "," + String.format(Locale.getDefault(), "%d", 0) + "," + "'0','0',"
                    + "'', 0, 0, 0, 0, '', 0, 0, ''," + "'0',"
                    + "'', 0, 0, 0, 0, 0, '', 0, '',"
                    + "?,?," + String.format(Locale.getDefault(), "%d", iVtaPrETip)+ "," + MdShared.FloatToString(dVtaPrEVal, piDeciPre) + "," + MdShared.FloatToString(dVtaPrEAdi, piDeciPre)
                    + ",?"
                    + ",'" + "R" + "',"
                    + "'',"
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","
                    + "'','',"
                    + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ","
                    + MdShared.FloatToString(oArticulo.getTol(), 4) + ","
                    + MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ","
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre)
                    + ","+"'0',"
                    + "'','', "
                    + "'', "
                    + "'', "
                    + "'', "
                    + "0.0, "
                    + "0.0, "
                    + "0.0, "
                    + "0.0, "
                    + "0.0, "
                    + "0.0,"
                    +"'',"
                    +"'1',"
                    + "?,"+ "?," + "?, " + lzzPreEPorc +
                    ", ?"+ ",0)";



                String cCommand = cComm1 + cComm2;

                    // The emisor is bound as an integer for fiTer.
                    db.execSQL(cCommand, new Object[]{
                            pcShPedido, pcShSerie, StringToInteger(pcShEmisor), lczzArt, cTienePress,
                            String.valueOf(oArticulo.getDOS()), cVtaDes, lczzTip, String.valueOf(oArticulo.getGEsUnd()),
                            lczzENVAlmCod, lczzEnvAlmTav, lczzENVBasCod, lczzEnvBasTav,
                            lczzENVLogCod, lczzEnvLogTav, lczzENVComCod, lczzEnvComTav,
                            lczzENVCsmCod, lczzEnvCsmTav, lczzENVPesCod, lczzEnvPesTav,
                            String.valueOf(oArticulo.getDtopp()), cVtaPrE, cVtaPrECla, lczzTrz,
                            lczzIVATT, cClasesArt, cClaveAG, cPreERefe});
                }
            } catch(Exception e){
                // An error shows a Toast and the line is not inserted.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
    }

    //region LeeCondicionesPREX
    private void LeeCondicionesPREX()
    {
        // Chooses the tier (order 12) external promotion that applies to the document as a whole.
        // The article filters use an empty code and zero classification values. The header's
        // client, address, zone, channel, route, agent, agency, tipology, loyalty and seller
        // narrow the rest. Candidates that fail the client-class test, or that PromocionesExc
        // lists for the client or the article, are dropped. The one with the lowest level (column
        // 23) wins, and its type and class go to piPolTip and pcPolCla.
        boolean lOK;
        String cVacio = "";
        int iSec;
        int iFam = 0 ;
        int iSubf = 0;
        int iGru = 0;
        int iMarca = 0;
        int iFab = 0;
        String cCli;
        String lcxArt;
        String lcxCli;
        String lcxTig;
        String cQuery1 = "";
        String cQuery2 = "";
        String cQuery = "";
        int iDE;
        int iZon;
        int iCan;
        int iEstab;
        int iRutaRep;
        int iRutaMov;
        int iVend;
        int iFide;
        int iNivel;
        String cFecha;
        String cFecha1;
        String cTipologia;
        String cClaA = "";
        String cClaC = "";
        int iAgencia;
        int iApliFra = 0;
        String cApliFra = "";
        String lcClaEx = "";
        String lcCla = "";
        int iDivi = 0;
        int iNum;
        int iNum1;

        Cursor rdr;

        // Header values used as filters. The zone comes from oCliente, so a client must be loaded.
        cCli = oPedidosCab.getCliente();
        iDE = oPedidosCab.getDE();
        iZon = oCliente.getZona();
        iCan = oPedidosCab.getCanal();
        iEstab = oPedidosCab.getEstab();
        iRutaRep = oPedidosCab.getRutRepa();
        iRutaMov = oPedidosCab.getRutMov();
        iAgencia = oPedidosCab.getAgencia();
        iVend = oPedidosCab.getVen();
        cTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
        iFide = oPedidosCab.getFide();
        // The article and its presentation are set empty and 0 here, so the article filters below
        // match article-independent promotions.
        pcCodArt = "";
        piPress = 0;
        lcxArt = pcCodArt;
        iFam = 0;
        iSubf = 0;
        iSec = 0;
        iDivi = 0;
        cClaC = "";
        cClaA = "";
        iGru = 0;
        iFab = 0;
        iMarca = 0;
        // Start value for the level search: any real level below 999999 is preferred.
        iNivel = 999999;
        lcClaEx = "";

        cFecha = oPedidosCab.getFecha();
        // Characters 7-10, 4-5 and 1-2 of the header date are put in year-month-day order, so the
        // text comparison with the stored start and end dates works.
        cFecha1 = cFecha.substring(6, 6 + 4) + cFecha.substring(3, 3 + 2) + cFecha.substring(0, 0 + 2);

        try
        {

            cQuery = "SELECT * FROM PromExt WHERE ";
            cQuery += "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '" + cFecha1 + "' ";
            cQuery += "                       AND PromExt.ffPromFechaFin >= '" + cFecha1 + "')) AND ";
            // The article may be blank, the same article with presentation 1000, or the same
            // article with its exact presentation.
            cQuery += " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '" + MdShared.LPAD(lcxArt, 15) + "' AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = '" + MdShared.LPAD(lcxArt, 15) + "' AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + " ) )  AND ";
            cQuery += "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") AND ";
            cQuery += "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) AND ";
            cQuery += "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")  AND ";
            cQuery += "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") AND ";
            // The client may be blank, the same client with address 1000, or the same client with
            // this address.
            cQuery += "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '" + cCli + "' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '" + cCli + "' AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE) + " ) )  AND ";
            cQuery += "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon) + ") AND ";
            cQuery += "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") AND ";
            cQuery += "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") AND ";
            cQuery += "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", iRutaRep) + ") AND ";
            cQuery += "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";
            cQuery += "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", iRutaMov) + ") AND ";
            cQuery += "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") AND ";
            cQuery += "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '" + cTipologia + "') AND ";
            cQuery += "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") AND ";
            cQuery += "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) + ") AND ";
            cQuery += "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSec) + ") AND ";
            cQuery += "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") ";
            // Only promotions of order 12 are considered.
            cQuery += "AND (PromExt.fiPromOrden = 12)";
            rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    // Vemos las clases
                    cClaA = rdr.getString(35);
                    cClaC = rdr.getString(36);
                    lOK = true;

                    // A promotion restricted to a client class needs that class in the client's
                    // list, matched together with the ";" that ends each entry.
                    if ( lOK && ! cClaC.trim().equals(cVacio)) {
                        if ( ! pcClasesCLI.contains(cClaC.trim() + ";") ) { lOK = false; }
                    }
                    if (lOK) {
                        // The article, client and tipology parts are padded to their fixed widths,
                        // so the key matches the stored exclusions.
                        lcxArt = MdShared.LPAD(rdr.getString(1), 15);
                        lcxCli = MdShared.LPAD(rdr.getString(10), 10);
                        lcxTig = MdShared.LPAD(rdr.getString(32), 3);

                        cClaA = MdShared.RPAD(cClaA.trim(), 5);
                        cClaC = MdShared.RPAD(cClaC.trim(), 5);

                        // Exclusion key built from the promotion's columns in the same fixed
                        // layout that is parsed later. The client exclusion uses prefix 'C' and
                        // the article exclusion prefix 'A'.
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
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(30)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(31)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(27)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) +
                                lcxTig +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(33)) +
                                String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) +
                                cClaA +
                                cClaC;

                        cQuery1 = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'C" + lcClaEx + "' ";
                        cQuery1 +=  "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(cCli, 15) + "' ";
                        cQuery1 +=  "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);
                        // ExecuteScalar returns a row count, so 0 means no client exclusion. An
                        // error returns -1, which also counts as excluded.
                        iNum = ExecuteScalar(cQuery1);
                        if (iNum == 0) {
                            cQuery2 =  "SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'A" + lcClaEx + "' ";
                            cQuery2 += "AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(pcCodArt, 15) + "' ";
                            cQuery2 += "AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);
                            iNum1 = ExecuteScalar(cQuery2);
                            if (iNum1 == 0) {
                                // A strictly lower level wins, so among equal levels the first one
                                // found is kept.
                                if (rdr.getInt(23) < iNivel) {
                                    iNivel = rdr.getInt(23);
                                    // The chosen class is the exclusion key followed by six zeros.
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
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(30)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(31)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(27)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) +
                                            lcxTig +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(33)) +
                                            String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) +
                                            cClaA +
                                            cClaC +
                                            String.format(Locale.getDefault(), "%06d", 0);
                                    // Invoice flag and application code of the candidate, kept for
                                    // the invoice filter below.
                                    cApliFra = rdr.getString(24);
                                    iApliFra = rdr.getInt(18);
                                }
                            }
                        }

                    }
                } while (rdr.moveToNext());
            }
            rdr.close();

            // The invoice filter applies only after a candidate was found.
            if ( ! lcCla.trim().equals(cVacio))
            {
                // With piFactura 1, a promotion whose invoice flag is "0" is dropped. With 2, one
                // flagged "1" is dropped. Application codes 7 and 12 are never dropped.
                if (piFactura != 0 && iApliFra != 7 && iApliFra != 12)
                {
                    // iApliFra = 7,12 Aplica a Facturación y Garantía
                    if (piFactura == 1 && cApliFra.trim().equals("0")) { lcCla = cVacio; } // No aplica a Factura
                    if (piFactura == 2 && cApliFra.trim().equals("1")) { lcCla = cVacio; }
                }
            }

            if ( ! lcCla.trim().equals(cVacio))
            {
                // The class is split back into the lookup fields, with the same blank and trim
                // rules as fxCOfe.
                lcxArt = lcCla.substring(0, 0 + 15);
                if (lcxArt.trim().equals(cVacio)) {
                    lcxArt = "               ";
                } else {
                    if ( ! lcxArt.substring(0, 0 + 1).trim().equals(cVacio)) {
                        lcxArt = lcxArt.trim();
                    }
                }

                lcxCli = lcCla.substring(41, 41 + 10);
                if (lcxCli.trim().equals(cVacio))
                {
                    lcxCli = "          ";
                }
                else
                {
                    if ( ! lcxCli.substring(0, 0 + 1).trim().equals(cVacio))
                    {
                        lcxCli = lcxCli.trim();
                    }
                }

                // The tipology is left-padded to 3 characters, then trimmed only when it starts
                // with a non-blank.
                lcxTig = MdShared.LPAD(lcCla.substring(76, 76 + 3), 3);

                if (lcxTig.trim().equals(cVacio))
                {
                    lcxTig = "   ";
                } else {
                    if ( ! lcxTig.substring(0, 0 + 1).trim().equals(cVacio)) {
                        lcxTig = lcxTig.trim();
                    }
                }

                // The client and article class codes sit after the 85 key characters.
                cClaA = lcCla.substring(85, 85 + 5);
                cClaC = lcCla.substring(90, 90 + 5);

                // Reads the chosen promotion with order 12.
                oPromExt = gestorPROMEXT.LeePromExt(
                				lcxArt,
                				StringToInteger(lcCla.substring(15, 15 + 4)),
                				StringToInteger(lcCla.substring(19, 19 + 3)),
                				StringToInteger(lcCla.substring(22, 22 + 4)),
                				StringToInteger(lcCla.substring(26, 26 + 3)),
                				StringToInteger(lcCla.substring(29, 29 + 3)),
                				StringToInteger(lcCla.substring(32, 32 + 3)),
                				StringToInteger(lcCla.substring(35, 35 + 3)),
                				StringToInteger(lcCla.substring(38, 38 + 3)),
                				lcxCli,
                				StringToInteger(lcCla.substring(51, 51 + 4)),
                				StringToInteger(lcCla.substring(55, 55 + 3)),
                				StringToInteger(lcCla.substring(58, 58 + 3)),
                				StringToInteger(lcCla.substring(61, 61 + 3)),
                				StringToInteger(lcCla.substring(64, 64 + 3)),
                				StringToInteger(lcCla.substring(67, 67 + 3)),
                				StringToInteger(lcCla.substring(70, 70 + 3)),
                				StringToInteger(lcCla.substring(73, 73 + 3)),
                				lcxTig,
                				StringToInteger(lcCla.substring(79, 79 + 3)),
                				StringToInteger(lcCla.substring(82, 82 + 3)),
                				cClaA,
                				cClaC,
                				12);

                // pcPolCla and piPolTip stay blank and 0 when the promotion cannot be read, so
                // fxPxE reads no tiers.
                if (oPromExt != null)
                {
                    piPolTip = oPromExt.getTipo();
                    pcPolCla = lcCla;
                    // When Unico is "1", the padded article code is appended to the class.
                    // Otherwise 15 spaces are appended.
                    if (oPromExt.getUnico().trim().equals("1"))
                    {
                        pcPolCla +=  MdShared.LPAD(pcCodArt, 15);
                    } else {
                        pcPolCla += "               ";
                    }
                }

            }

        }
        catch(Exception e)
        {
            // The error is shown in AvisoSale.
            AvisoSale("ERROR (LeeCondionesPRE)", e.getMessage(), cVacio);
        }
    }
    //endregion

    private void BaseTOTAL() {
        // NECESITA -> piTivCli. La asigna.

        pdPieFianza = 0f;
        // Provisional VAT bases for fxPxE. It resets TmpIvas, sets the TmpEnvase quantities to 0,
        // and adds each counted line's net amount, green-point, residue and promotional bases to
        // its VAT type, together with the deposit and logistic accumulators. Only lines with
        // fcTeleventa "0" whose article has fcArtGrefu "1" count. Each line goes whole to its
        // single fiTIVA type, unlike fxOrdena, which splits it by fcPelTipoIva.
        pdPieLogPes = 0f;
        pdPieLogVol = 0f;
        pdPieLogImp = 0f;
        // -1 means no client VAT type until IniIVAS returns one.
        piTivCli = -1;
        float dxCan;

        try
        {
            dxCan = 0f;
            // Every container row with a code gets quantity 0.
            String cQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(dxCan, 0) + " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(cQuery);
            gestorTMPIVAS.Acerado();
            // Acerado is called on TmpIvas, and IniIVAS gets the header's date and tax regime.
            // IniIVAS returns the client's VAT type or -1.
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        }
        catch (Exception e)
        {
            AvisoSale("ERROR (BaseTOTAL(1))", e.getMessage(), "");
        }

        try
        {
            // Column indexes used below: 1 quantity, 2 price, 3 and 4 discount and its type, 5 VAT
            // type, 6 fcDtoPP, 7 green point, 8 deposit, 9 and 10 residue type and value, 11
            // tariff, 12 article type, 13 to 24 weights, volumes and quantities, 46 article and 47
            // presentation.
            String cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, " +
                            "fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, " +
                            "fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, " +
                            "fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress " +
                            "FROM PedidosLin " +
                            " WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                            " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                            " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                            " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".") +
                            " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";

            Cursor rdr2 = db.rawQuery(cQuery, new String[] { pcShPedido, pcShSerie });
            float dBas1 = 0f, dCantidad, dImp, dImp1, TmpSub, dBaDForm = -1f, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm;
            int iTivaAcum = 0;

            if (rdr2.moveToFirst())
            {
                do
                {
                    // The query already selects only fcTeleventa "0"; this test keeps the same
                    // condition inside the loop.
                    if (rdr2.getString(0).trim().equals("0"))
                    {
                        // Solo se computan los articulos con fcArtGrefu = '1'
                        cQuery = "SELECT fcArtGrefu FROM Articulos WHERE Articulos.fcArtCodigo = '"
                                + MdShared.LPAD(rdr2.getString(46), 15).replace("'", "''") + "' AND Articulos.fiArtPrese = "
                                + rdr2.getInt(47) + " AND Articulos.fcArtGrefu = '1'"; // fcArticulo fiPress
                        // A non-zero count means the article row with fcArtGrefu "1" exists.
                        int iNum = ExecuteScalar(cQuery);
                        if (iNum != 0)
                        {
                            dBas1 = 0f;
                            dCantidad = rdr2.getFloat(1); // fdCan
                            // Example: 3 units at 12.00 with a 10 % discount give 36.00 - 3.60 =
                            // 32.40. A discount type other than "%" is an amount per unit, so 0.50
                            // gives 36.00 - 1.50.
                            dImp = dCantidad * rdr2.getFloat(2); //fdPrecio;
                            dImp1 = MdShared.Redondea(dImp, piDeciLin);

                            if (rdr2.getFloat(3) != 0)   // fdDto
                            {
                                if (rdr2.getString(4).trim().equals("%"))   // fcTDto
                                {
                                    dImp1 -= (rdr2.getFloat(3)) * dImp1 / 100.0f; // fdDto
                                }
                                else
                                {
                                    dImp1 -= (rdr2.getFloat(3)) * dCantidad; // fdDto
                                }
                            }
                            // Rounded again after the discount.
                            dImp1 = MdShared.Redondea(dImp1, piDeciLin);
                            iTivaAcum = rdr2.getInt(5);
                            // For a DOS document, character 2 of GesDOS set to "0" forces VAT type
                            // 0.
                            if (pcDos.trim().equals("1"))
                            {
                                if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
                                {
                                    iTivaAcum = 0;
                                }
                            }

                            TmpBaD = 0f;
                            TmpBasPV = 0f;
                            TmpBasTR = 0f;
                            TmpBasProm = 0f;
                            // The current TmpIvas totals of this type are read and updated, then
                            // written back by Acumula.
                            oTmpIvas = gestorTMPIVAS.LeeTmpIvas(iTivaAcum);  // fiTIVA
                            if (oTmpIvas != null)
                            {
                                TmpSub = oTmpIvas.getSub();
                                TmpBaD = oTmpIvas.getBaD();
                                TmpBasPV = oTmpIvas.getBasPV();
                                TmpBasTR = oTmpIvas.getBasTR();
                                TmpBasProm = oTmpIvas.getBasProm();
                            }
                            else
                            {
                                // Unknown VAT types accumulate under type 0. Their other bases
                                // then start from 0.
                                iTivaAcum = 0;
                                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                                TmpSub = oTmpIvas.getSub();
                            }
                            TmpSub += dImp1;
                            // Lines with fcDtoPP "1" also go into the base for the header
                            // discount.
                            if (rdr2.getString(6).trim().equals("1"))
                            {
                                TmpBaD = oTmpIvas.getBaD() + dImp1; //fcDtoPP
                            }

                            // Green point applies when Verde is not "0" and the header's PV is
                            // "1". Quantity × fdIPV goes to the PV base. When Verde is "2", the
                            // amount counts as included in the price and is subtracted from the
                            // line base, and from the discount base unless the line is a deposit.
                            if (!oGeneral.getVerde().trim().equals("0") && oPedidosCab.getPV().trim().equals("1"))
                            {
                                dBas1 = MdShared.Redondea(rdr2.getFloat(7) * dCantidad, piDeciLin); // fdIPV
                                TmpBasPV = oTmpIvas.getBasPV() + dBas1;
                                if (oGeneral.getVerde().trim().equals("2"))
                                {
                                    TmpSub -= dBas1;
                                    if (rdr2.getString(6).trim().equals("1") && rdr2.getString(8).trim().equals("0"))  //fcFia
                                    {
                                        TmpBaD -= dBas1;
                                    }
                                }
                            }

                            // Residues apply when the general residue setting is not "0" and the
                            // header's TR is "1".
                            if (!oGeneral.getResiduos().trim().equals("0"))
                            {
                                if (rdr2.getInt(9) != 0 && oPedidosCab.getTR().trim().equals("1")) // fiTR
                                {
                                    // Residue type 1 is a percentage. With Residuos "1" it is
                                    // added on top, so 10 % of 100.00 is 10.00.
                                    if (rdr2.getInt(9) == 1) // fiTR
                                    {
                                        if (oGeneral.getResiduos().trim().equals("1"))
                                        {
                                            dBas1 = MdShared.Redondea(rdr2.getFloat(10) * dImp1 / 100.0f, 2); // fdItr
                                        }
                                        else
                                        {
                                            // Otherwise the percentage is taken out of an
                                            // inclusive amount: 110.00 at 10 % gives 110.00 / 1.10
                                            // = 100.00, so 10.00 of residue.
                                            dBaDForm = dImp1 / ((100.0f + rdr2.getFloat(10)) / 100.0f); //fdItr
                                            dBas1 = MdShared.Redondea(dImp1 - dBaDForm, 2);
                                        }
                                    }
                                    else
                                    {
                                        // Other residue types are an amount per unit, so 4 units
                                        // at 0.25 give 1.00.
                                        dBas1 = MdShared.Redondea(rdr2.getFloat(10) * dCantidad, piDeciLin); //fdItr
                                    }

                                    TmpBasTR = oTmpIvas.getBasTR() + dBas1;
                                    if (oGeneral.getResiduos().trim().equals("2"))
                                    {
                                        TmpSub -= dBas1;
                                        if (rdr2.getString(6).trim().equals("1") && rdr2.getString(8).trim().equals("0"))
                                        {
                                            TmpBaD -= dBas1;
                                        }
                                    }
                                }
                            }
                            // Under a promotional VAT regime, lines with zero price add their
                            // tariff value to the promotional base.
                            if (oPedidosCab.getIvaProm() != 0)
                            {
                                //No computa si su precio es 0
                                if (rdr2.getFloat(2) != 0) // fdPrecio
                                {
                                }
                                else
                                {
                                    TmpBasProm = oTmpIvas.getBasProm() + MdShared.Redondea(rdr2.getFloat(11) * dCantidad, 2); // fdPrTarifa
                                }
                            }
                            // Deposit lines add their amount to the deposit total.
                            if (rdr2.getString(8).trim().equals("1")) //fcFia
                            {
                                pdPieFianza += dImp1;
                            }
                            // Logistic weight and volume take the first non-zero quantity level:
                            // storage, then logistic, then commercial, else consumption units with
                            // the consumption weight and volume. Type "2" articles use consumption
                            // units directly.
                            if (oPedidosCab.getFacLog().trim().equals("1"))
                            {
                                if (rdr2.getString(12).trim().equals("2"))  //fcTipArt
                                {
                                    pdPieLogPes += rdr2.getFloat(13) * dCantidad; // fdPesCsm
                                    pdPieLogVol += rdr2.getFloat(14) * dCantidad; // fdVolCsm
                                    pdPieLogImp += dImp1;
                                }
                                else
                                {
                                    if (rdr2.getFloat(15) != 0) // fdCANAlm
                                    {
                                        pdPieLogPes += rdr2.getFloat(15) * rdr2.getFloat(16); // fdPesAlm
                                        pdPieLogVol += rdr2.getFloat(15) * rdr2.getFloat(17); // fdVolAlm
                                    }
                                    else
                                    {
                                        if (rdr2.getFloat(18) != 0) // fdCANLog
                                        {
                                            pdPieLogPes += rdr2.getFloat(18) * rdr2.getFloat(19); // fdPesLog
                                            pdPieLogVol += rdr2.getFloat(18) * rdr2.getFloat(20); // fdVolLog
                                        }
                                        else
                                        {
                                            if (rdr2.getFloat(21) != 0) // fdCANCom
                                            {
                                                pdPieLogPes += rdr2.getFloat(21) * rdr2.getFloat(22); // fdPesCom
                                                pdPieLogVol += rdr2.getFloat(21) * rdr2.getFloat(23);  // fdVolCom
                                            }
                                            else
                                            {
                                                pdPieLogPes += rdr2.getFloat(24) * rdr2.getFloat(13);
                                                pdPieLogVol += rdr2.getFloat(24) * rdr2.getFloat(14);
                                            }
                                        }
                                    }
                                    pdPieLogImp += dImp1;
                                }

                            }

                            // Writes the updated bases back under the final VAT type.
                            gestorTMPIVAS.Acumula(iTivaAcum, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        }
        catch (Exception e)
        {
            AvisoSale("ERROR (BaseTOTAL(2))", e.getMessage(), "");
        }
    }

    /**
     * Turns the TmpIvas bases filled by BaseTOTAL into the grand total pdTOTALREGA used by fxPxE.
     * For each VAT type it adds the header discount on the discountable base, then the green-point
     * and residue bases. Then come the logistics and management charges, then VAT and equivalence
     * surcharge per type, and finally financing. fxOrdenaT performs the same steps with the
     * MdShared arithmetic helpers and writes pdTOTAL instead.
     */
    private void BaseTOTALT()
    {
        float dBas1 = 0f;
        float dCIVA = 0f, dCIVASc = 0f, dCREQ = 0f, dCREQSc = 0f, dCREQPV = 0f, dCREQTR = 0f, dTot = 0f, dBas = 0f;

        try
        {
            // First pass: the base of each VAT type from its sub-base and extras.
            String cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";

            Cursor rdr1 = db.rawQuery(cQuery, null);

            if (rdr1.moveToFirst())
            {
                do
                {
                    float dDto = 0;
                    dBas = rdr1.getFloat(1);  // fdTmpSub

                    // Example: a header discount of -5 on a discountable base of 200.00 gives
                    // -10.00, added to a sub-base of 200.00, which leaves 190.00.
                    if (oPedidosCab.getDtoQto() != 0)
                    {
                        dDto = MdShared.Redondea(rdr1.getFloat(2) * oPedidosCab.getDtoQto() / 100.0f, 2); // fdTmpBaD
                        dBas = rdr1.getFloat(1) + dDto;
                    }

                    // The green-point base is part of the taxable base when Verde is "1" or "2".
                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2"))
                    {
                        dBas += rdr1.getFloat(3);  // fdTmpBasPV
                    }

                    // The residue base is always added.
                    dBas += rdr1.getFloat(4); // fdTmpBasTR
                    dBas1 += dBas;

                    // AcumulaI stores the discount and the final base of the type.
                    gestorTMPIVAS.AcumulaI(rdr1.getInt(0), dDto, dBas);  // fiTmpTip

                } while (rdr1.moveToNext());
            }

            rdr1.close();


            // The logistics charge applies only when the header's FacLog is "1".
            if (oPedidosCab.getFacLog().trim().equals("1"))
            {
                // With character 4 of Plus set to "0" and a zero base, no charge is made.
                // Otherwise CalcuLogi computes it when the tariff was loaded.
                if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && dBas1==0f)
                {
                    pdPieLogi = 0f;
                    piPieLogTiva = 0;
                }
                else if (oTabLogi != null)
                {
                    pdPieLogi = CalcuLogi();
                    piPieLogTiva = oGeneral.getTivaLog();

                    // The client VAT type overrides the general one, and a DOS document with
                    // character 2 of GesDOS set to "0" forces type 0.
                    if (piTivCli != -1)
                    {
                        piPieLogTiva = piTivCli;
                    }
                    // The charge is added to its VAT type's base and to the running base total.
                    if (pcDos.trim().equals("1"))
                    {
                        if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
                        {
                            piPieLogTiva = 0;
                        }
                    }
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                    dBas = oTmpIvas.getBas() + pdPieLogi;
                    gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBas);
                    dBas1 += pdPieLogi;
                }
            }

            // The management charge applies outside "Pedido" documents with GesFac "1", and is
            // computed by CalGes on the base total including logistics.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
            {
                if (oPedidosCab.getGesFac().trim().equals("1"))
                {
                    if (oTabGesFac != null)
                    {
                        // The same VAT override rules as for logistics, but with character 3 of
                        // GesDOS.
                        pdPieGesFac = CalGes(dBas1);
                        piPieGesTiva = oGeneral.getTivaGF();
                        if (piTivCli != -1)
                        {
                            piPieGesTiva = piTivCli;
                        }
                        if (pcDos.trim().equals("1"))
                        {
                            if (oGeneral.getGesDOS().substring(2, 3).equals("0"))
                            {
                                piPieGesTiva = 0;
                            }
                        }

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        dBas = oTmpIvas.getBas() + pdPieGesFac;
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, dBas);
                        dBas1 += pdPieGesFac;
                    }
                }
            }

            // TOTALIZADOS
            pdTOTALBases = 0f;

            // Second pass: taxes for each VAT type, skipping type 0.
            cQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";

            rdr1 = db.rawQuery(cQuery, null);

            if (rdr1.moveToFirst())
            {
                do
                {
                    dCIVASc = 0f;
                    dCREQSc = 0f;

                    // Type 0 gets no VAT and no surcharge.
                    if (rdr1.getInt(0) != 0)  // fiTmpTip
                    {
                        float dBasProm, dPorIva, dCIVAPV, dCIVATR;
                        dBas = MdShared.Redondea(rdr1.getFloat(1), 2); // fdTmpBas
                        dBasProm = MdShared.Redondea(rdr1.getFloat(3), 2); // fdTmpBasProm
                        dPorIva = MdShared.Redondea(rdr1.getFloat(2), 2); // fdTmpIva
                        // VAT example: 190.00 at 21 % gives 39.90.
                        dCIVA = MdShared.Redondea(dBas * dPorIva / 100.0f, 2);// Impuesto sobre las bases.

                        // TivaProm 2 charges VAT on the promotional base together with the normal
                        // VAT. TivaProm 1 keeps it apart in dCIVASc.
                        if (dBasProm != 0)
                        {
                            if (oGeneral.getTivaProm() == 2)
                            {
                                dCIVA += MdShared.Redondea(dBasProm * dPorIva / 100.0f, 2);
                            }
                            if (oGeneral.getTivaProm() == 1)
                            {
                                dCIVASc = MdShared.Redondea(dBasProm * dPorIva / 100.0f, 2);
                            }
                        }
                        // VAT on the green-point and residue bases is stored separately for each
                        // type.
                        dCIVAPV = MdShared.Redondea(rdr1.getFloat(4) * rdr1.getFloat(2) / 100.0f, 2); // fdTmpBasPV
                        dCIVATR = MdShared.Redondea(rdr1.getFloat(5) * rdr1.getFloat(2) / 100.0f, 2);  // fdTmpBasTR

                        // Si es de REQFis, calculo el recargo.
                        if (oPedidosCab.getRegFisReq().trim().equals("1"))
                        {
                            // The equivalence surcharge applies only when the header's RegFisReq
                            // is "1", with the same promotional-base rules as VAT.
                            dCREQ = MdShared.Redondea((rdr1.getFloat(1) * rdr1.getFloat(6) / 100.0f), 2); // fdTmpBas fdTmpReq
                            if (rdr1.getFloat(3) != 0)
                            {
                                if (oGeneral.getTivaProm() == 2)
                                {
                                    dCREQ += MdShared.Redondea(rdr1.getFloat(3) * rdr1.getFloat(6) / 100.0f, 2); // fdTmpBasProm fdTmpReq
                                }
                                if (oGeneral.getTivaProm() == 1)
                                {
                                    dCREQSc = MdShared.Redondea(rdr1.getFloat(3) * rdr1.getFloat(6) / 100.0f, 2);
                                }
                            }
                            dCREQPV = MdShared.Redondea(rdr1.getFloat(4) * rdr1.getFloat(6) / 100.0f, 2); // fdTmpBasPV fdTmpReq
                            dCREQTR = MdShared.Redondea(rdr1.getFloat(5) * rdr1.getFloat(6) / 100.0f, 2); // fdTmpBasTR fdTmpReq
                        }
                        gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR, dCREQ, dCREQSc, dCREQPV, dCREQTR );
                    }
                    // dTot adds each base with its VAT and surcharge. pdTOTALBases adds the bases
                    // alone.
                    dTot = rdr1.getFloat(1) + dTot + dCIVA + dCREQ;  // fdTmpBas
                    pdTOTALBases += rdr1.getFloat(1);  // fdTmpBas
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // Financing example: 2 % of 229.90 gives 4.60. Its VAT uses the header's FinIVA type.
            if (oPedidosCab.getFinPorce() != 0)
            {
                pdFinan = MdShared.Redondea(oPedidosCab.getFinPorce() * dTot / 100.0f, 2);
            }

            // Negative financing is not charged.
            if (pdFinan < 0)
            {
                pdFinan = 0f;
            }

            // Financing VAT, and surcharge when it applies, are read from the TmpIvas row of
            // FinIVA.
            if (pdFinan != 0)
            {
                if (oPedidosCab.getFinIVA() != 0)
                {
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    pdPivaFin = oTmpIvas.getIVA();
                    pdCIVAFin = MdShared.Redondea(pdFinan * oTmpIvas.getIVA() / 100.0f, 2);
                    if (oPedidosCab.getRegFisReq().trim().equals("1"))
                    {
                        pdPreqFin = oTmpIvas.getREQ();
                        if (pdPreqFin != 0)
                        {
                            pdCREQFin = MdShared.Redondea(pdFinan * oTmpIvas.getREQ() / 100.0f, 2);
                        }
                    }
                }
            }

            // Provisional grand total, rounded to two decimals.
            pdTOTALREGA = MdShared.Redondea(pdFinan + dTot + pdCIVAFin + pdCREQFin, 2);
        }
        catch (Exception e)
        {
            AvisoSale("ERROR (fxOrdenaT)", e.getMessage(), "");
        }
    }

    /**
     * Refills TmpIvas from every line with fcTeleventa "0", except those whose VAT split is "***",
     * and recomputes the deposit and logistic totals. fxOrdenaDiva spreads each line's net amount
     * over its VAT types. fxOrdenaT must follow to turn these bases into taxes and totals.
     */
    private void fxOrdena () {
        //---------------------------------------------------------------
        // Ordena los importes de las líneas para acumularlos luego en
        // sus correspondientes campos y tipos de I.V.A.
        //---------------------------------------------------------------
        String cQuery;
        float dImp, dImp1, dCantidad;
        boolean lFianza;



        // The totals are reset so the pass starts from zero.
        pdPieFianza = 0;
        pdPieLogPes = 0;
        pdPieLogVol = 0;
        pdPieLogImp = 0;

        try {
            // Acerado is called on TmpIvas and IniIVAS is called again, so the bases are rebuilt
            // from the final set of lines.
            gestorTMPIVAS.Acerado();
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        } catch (Exception e) { Aviso("ERROR (fxOrdena(1))"); }


        try {

            // Column 46 is fcPelTipoIva, the VAT split that fxOrdenaDiva reads. The other columns
            // match BaseTOTAL's query up to 45.
            cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt," +
                    " fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm," +
                    " fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan," +
                    " fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, fcArticulo " +
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", piShEjer) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " ORDER BY fiLinea, fiSublinea ";
            Cursor rdr2 = db.rawQuery(cQuery, new String[] { String.valueOf(pcShPedido), String.valueOf(pcShSerie) });
            if (rdr2.moveToFirst()) {
                do {
                    // Solo líneas con fcTeleventa = '0'
                    if (!rdr2.getString(0).trim().equals("0")) {
                        continue;
                    }

                    // Lines whose VAT split is "***" are left out of the VAT bases and of the
                    // logistics totals.
                    if (!rdr2.getString(47).trim().equals("***")) {

                        dCantidad = rdr2.getFloat(1); // decim. cantidad

                        // Neto de línea . Redondeo inmediato

                        dImp = MdShared.bMultiplica(dCantidad, rdr2.getFloat(2));   //decim. precio

                        // "%" is a percentage discount. Any other type is an amount per unit times
                        // the quantity.
                        if (rdr2.getFloat(3) != 0) {
                            if (rdr2.getString(4).trim().equals("%")) {
                                dImp = MdShared.bResta(dImp,MdShared.bPorcen (dImp,rdr2.getFloat(3)));
                            } else {
                                dImp = MdShared.bResta(dImp, MdShared.bMultiplica(dCantidad, rdr2.getFloat(3)));
                            }
                        }

                        // The net amount is rounded to the line decimals before it is split.
                        dImp1 = MdShared.Redondea(dImp, piDeciLin);

                        // Deposit lines add their amount to the deposit total.
                        if (rdr2.getString(8).trim().equals("0")) {
                            lFianza = false;
                        } else {
                            lFianza = true;
                            pdPieFianza += dImp1;
                        }

                        // fcDtoPP is passed both as the header-discount flag and as the
                        // green-point and residue adjustment flag.
                        fxOrdenaDiva(
                                lFianza,
                                dImp1,                      // Importe base precio . dto.
                                rdr2.getString(46),         // Tipos de IVA de la línea
                                rdr2.getString(6),
                                dCantidad,
                                rdr2.getFloat(7),
                                rdr2.getString(6),
                                rdr2.getString(8),
                                rdr2.getInt(9),
                                rdr2.getFloat(10),
                                rdr2.getFloat(2),
                                rdr2.getFloat(11));

                        // Logistic weight and volume use the same level choice as BaseTOTAL.
                        if (oPedidosCab.getFacLog().trim().equals("1")) {
                            if (rdr2.getString(12).trim().equals("2")) {
                                pdPieLogPes += dCantidad * rdr2.getFloat(13);
                                pdPieLogVol += dCantidad * rdr2.getFloat(14);
                                pdPieLogImp += dImp1;
                            } else {
                                if (rdr2.getFloat(15) != 0) {
                                    pdPieLogPes += rdr2.getFloat(15) * rdr2.getFloat(16);
                                    pdPieLogVol += rdr2.getFloat(15) * rdr2.getFloat(17);
                                } else if (rdr2.getFloat(18) != 0) {
                                    pdPieLogPes += rdr2.getFloat(18) * rdr2.getFloat(19);
                                    pdPieLogVol += rdr2.getFloat(18) * rdr2.getFloat(20);
                                } else if (rdr2.getFloat(21) != 0) {
                                    pdPieLogPes += rdr2.getFloat(21) * rdr2.getFloat(22);
                                    pdPieLogVol += rdr2.getFloat(21) * rdr2.getFloat(23);
                                } else {
                                    pdPieLogPes += rdr2.getFloat(24) * rdr2.getFloat(13);
                                    pdPieLogVol += rdr2.getFloat(24) * rdr2.getFloat(14);
                                }
                                pdPieLogImp += dImp1;
                            }
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();

        } catch (Exception e) { Aviso("ERROR (fxOrdena(2))"); }
    }

    /**
     * Computes the final per-type taxes and document totals from the TmpIvas bases that fxOrdena
     * filled. The steps are the same as in BaseTOTALT: header discount and extra bases, logistics
     * and management charges, VAT and surcharge, then financing. It writes pdTOTAL and
     * pdTOTALBases, and recomputes pdPieLogi and pdPieGesFac.
     */
    private void fxOrdenaT () {
        //---------------------------------------------------------------
        // Calcula todos los importes por tipo de I.V.A.
        //---------------------------------------------------------------

        String cQuery;

        float dDto;
        float dBas;
        float dBasProm;

        float dPorIva;
        float dCIVA, dCIVASc, dCIVAPV, dCIVATR, dPorReq, dCREQ, dCREQSc, dCREQPV, dCREQTR;
        float dTot, dBas1;
        int iPan;

        // dBas1 collects the total base used for the logistics and management tiers.
        dBas1 = 0;     // Base global
        dCIVA = 0;
        dCIVASc = 0;
        dCREQ = 0;
        dCREQSc = 0;
        dCREQPV = 0;
        dCREQTR = 0;
        dTot = 0;
        iPan = 0;

        try {

            // First pass: the base of each VAT type.
            cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // TIPOS DE IVA
                    dDto = 0;

                    dBas = MdShared.Redondea(rdr1.getFloat(1), 2);                   // Sumamos base

                    // The header discount is applied to the discountable base of each type and
                    // added to its base.
                    if (oPedidosCab.getDtoQto() != 0) {
                        dDto = MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(2),oPedidosCab.getDtoQto()),2);
                        dBas = MdShared.bSuma(dBas, dDto);
                    }

                    // The green-point base counts when Verde is "1" or "2".
                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2")) { // Sumamos P.V.
                        dBas = MdShared.bSuma(dBas, rdr1.getFloat(3));
                    }

                    // The residue base is always added.
                    dBas = MdShared.bSuma(dBas, rdr1.getFloat(4));       // Sumamos R.T.

                    dBas1 = MdShared.bSuma(dBas1, dBas);

                    gestorTMPIVAS.AcumulaI(rdr1.getInt(0), dDto, dBas);
                } while (rdr1.moveToNext());
            }
            rdr1.close();


            // Si existe logística calculo el importe

            if (oPedidosCab.getFacLog().trim().equals("1")) {
                // Same logistics rules as BaseTOTALT.
                if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && dBas1 == 0) {
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                } else if (oTabLogi != null) {
                    pdPieLogi    = CalcuLogi();
                    piPieLogTiva = oGeneral.getTivaLog();
                    if (piTivCli != -1) {
                        piPieLogTiva = piTivCli;
                    }
                    if (pcDos.trim().equals("1")) {
                        if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                            piPieLogTiva = 0;
                        }
                    }
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                    dBas = MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi);
                    gestorTMPIVAS.AcumulaBas( piPieLogTiva, dBas);
                    dBas1 = MdShared.bSuma(dBas1, pdPieLogi);
                }
            }

            // Same management-charge rules as BaseTOTALT.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (oPedidosCab.getGesFac().trim().equals("1")) {
                    if (oTabGesFac != null) {
                        pdPieGesFac = CalGes (dBas1);
                        piPieGesTiva = oGeneral.getTivaGF();
                        if (piTivCli != -1) {
                            piPieGesTiva = piTivCli;
                        }
                        if (pcDos.trim().equals("1")) {
                            if (oGeneral.getGesDOS().substring(2, 3).equals("0")) {
                                piPieGesTiva = 0;
                            }
                        }
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        dBas = MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac);
                        gestorTMPIVAS.AcumulaBas( piPieGesTiva, dBas);

                        dBas1 = MdShared.bSuma(dBas1, pdPieGesFac);
                    }
                }
            }

            // Reset before the bases are added up again.
            pdTOTALBases = 0;

            // Second pass: taxes for each VAT type, type 0 excluded.
            cQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq, fdTmpDto FROM TmpIvas ORDER BY fiTmpTip";
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // TIPOS DE IVA
                    if (rdr1.getInt(0) != 0) {

                        // The stored discount of the type, rounded.
                        dDto = MdShared.Redondea(rdr1.getFloat(7), 2);

                        dBas = MdShared.Redondea(rdr1.getFloat(1), 2);
                        dBasProm = MdShared.Redondea(rdr1.getFloat(3), 2);

                        dPorIva = MdShared.Redondea(rdr1.getFloat(2), 2);

                        // VAT on the base, with the promotional base handled according to
                        // TivaProm.
                        dCIVA   = MdShared.Redondea(MdShared.bPorcen (dBas, dPorIva) , 2);

                        // TivaProm 2 adds the promotional VAT to the normal VAT. TivaProm 1 stores
                        // it apart.
                        if (dBasProm != 0) {
                            if (oGeneral.getTivaProm() == 2) {
                                dCIVA = MdShared.bSuma(dCIVA, MdShared.Redondea(MdShared.bPorcen (dBasProm, dPorIva), 2));
                            }

                            if (oGeneral.getTivaProm() == 1) {
                                dCIVASc = MdShared.Redondea(MdShared.bPorcen (dBasProm, dPorIva), 2);
                            }
                        }

                        dCIVAPV= MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(4), rdr1.getFloat(2)), 2);
                        dCIVATR= MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(5), rdr1.getFloat(2)), 2);

                        // The surcharge applies only under RegFisReq "1".
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            dPorReq = rdr1.getFloat(6);
                            dCREQ = MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(1), dPorReq) , 2);
                            if (rdr1.getFloat(3) != 0) {
                                if (oGeneral.getTivaProm() == 2) {
                                    dCREQ = MdShared.bSuma(dCREQ, MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(3), rdr1.getFloat(6)), 2));
                                }
                                if (oGeneral.getTivaProm() == 1) {
                                    dCREQSc = MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(3), rdr1.getFloat(6)), 2);
                                }
                            }

                            dCREQPV = MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(4), rdr1.getFloat(6)),2);
                            dCREQTR = MdShared.Redondea(MdShared.bPorcen (rdr1.getFloat(5), rdr1.getFloat(6)),2);

                        }

                        gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR, dCREQ, dCREQSc, dCREQPV, dCREQTR);


                        // Counter capped at 3.
                        if (++iPan > 3) {
                            iPan = 3;
                        }
                    }

                    // The running total adds the base with its VAT and surcharge.
                    dTot = dTot + rdr1.getFloat(1) + dCIVA + dCREQ;            // Sumamos base

                    pdTOTALBases = MdShared.bSuma(pdTOTALBases, rdr1.getFloat(1));
                } while (rdr1.moveToNext());
            }
            rdr1.close();


            // Calcula total financiación
            if (oPedidosCab.getFinPorce() != 0) {
                // Financing as a percentage of the running total.
                pdFinan = MdShared.Redondea(MdShared.bPorcen (dTot,oPedidosCab.getFinPorce()),2);
            }

            // Negative financing is not charged.
            if (pdFinan < 0) {
                pdFinan = 0;
            }

            // Financing VAT and surcharge use the header's FinIVA type.
            if (pdFinan != 0 ) {
                if (oPedidosCab.getFinIVA() != 0) {

                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    pdPivaFin = oTmpIvas.getIVA();

                    pdCIVAFin = MdShared.Redondea(MdShared.bPorcen (pdFinan, oTmpIvas.getIVA()),2);
                    if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                        pdPreqFin = oTmpIvas.getREQ();
                        if (pdPreqFin != 0) {
                            pdCREQFin = MdShared.Redondea(MdShared.bPorcen (pdFinan, oTmpIvas.getREQ()),2);
                        }
                    }
                }
            }



            // Final document total, rounded to two decimals.
            pdTOTAL = MdShared.Redondea(pdFinan + dTot + pdCIVAFin + pdCREQFin, 2);

            // The total of the bases also includes the financing amount.
            pdTOTALBases = MdShared.bSuma(pdTOTALBases, pdFinan);

        } catch (Exception e) { Aviso("ERROR (fxOrdenaT)"); }
    }

    /**
     * Splits one line amount over up to five VAT segments and adds each share to TmpIvas. cTiV is
     * read in 8-character segments: two digits of VAT type and six digits of share divided by
     * 1000, so "21100000" is type 21 at 100 %. Each share is rounded. When the next segment is
     * blank, the current one takes the rounding difference: 10.00 over three shares of 33333 gives
     * 3.33, 3.33 and 3.34. Deposits are forced to the single type in characters 49-50 of Varios.
     */
    private void fxOrdenaDiva (boolean lFianza, float ldImp, String cTiV, String cDtoPie, float dCantidad, float dValPV, String cDtopp, String cFianza, int iTipTR, float dValTR, float dPre, float dPRTar ) {
        //---------------------------------------------------------------
        // Ordena un importe dentro de su correspondiente IVA
        //---------------------------------------------------------------

        float ldP;
        float ldS, ldD, ldVal, ldVal1, ldVal2, ldVal3;
        float TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm;
        int liI, liTiVL, liIF;

        // liI is the segment index and ldS the running sum of the shares.
        liI = 0;
        ldS = 0;


        TmpBaD 		= 0;
        TmpBasPV 	= 0;
        TmpBasTR 	= 0;
        TmpBasProm	= 0;

        try {

            // Si es fianza - Obtenemos su IVA

            if (lFianza) {
                // A deposit line uses the configured type at 100 %, in the same 40-character form.
                liIF = StringToInteger(oGeneral.getVarios().substring(48, 50));
                if (liIF >= 0) {
                    cTiV = String.valueOf((String.format(Locale.getDefault(), "%02d", liIF)) + "100000");
                    cTiV = MdShared.RPAD (cTiV,40);
                }
            }

            // Loops over the segments until five have been processed.
            do {
                // SUMA DE BASES

                String cVal = cTiV.substring((liI * 8), ((liI * 8) + 2));
                // Two-digit VAT type of segment liI.
                liTiVL = StringToInteger(cVal);

                String cVal1 = cTiV.substring((liI * 8) + 2, ((liI * 8) + 8));
                // Share percentage with three decimals, for example 33333 gives 33.333.
                ldP = MdShared.bDivisionD(StringTofloat(cVal1), 1000, 3);

                // This segment's share of the line amount, rounded to the line decimals.
                ldD = MdShared.Redondea(MdShared.bPorcen (ldImp,ldP),piDeciLin);

                // A zero share adds nothing, and the loop moves on to the next segment.
                if (ldD == 0) {
                    // Tramo sin importe: pasamos al siguiente
                    liI++;
                    continue;
                }
                // Running sum, used to find the rounding remainder.
                ldS = MdShared.bSuma(ldS, ldD);

                // A blank next segment means this is the last one, so it takes the difference
                // between the line amount and the shares.
                String cVal2 = cTiV.substring(((liI + 1) * 8), (((liI + 1) * 8) + 8));
                if (cVal2.trim().equals("")) {
                    if (ldS != ldImp) {
                        ldD = MdShared.bSuma(ldD,MdShared.bResta(ldImp, ldS));
                    }
                }

                // For a DOS document, character 2 of GesDOS set to "0" forces VAT type 0.
                if (pcDos.trim().equals("1")) {
                    if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                        liTiVL = 0;
                    }
                }


                    // Si el código IVA no está en la tabla de IVAS, sumamos su base
                    // al tipo 0

                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTiVL);

                    // Current totals of the type. An unknown type falls back to type 0.
                    if (oTmpIvas != null) {
                        TmpSub = oTmpIvas.getSub();
                        TmpBaD = oTmpIvas.getBaD();
                        TmpBasPV = oTmpIvas.getBasPV();
                        TmpBasTR = oTmpIvas.getBasTR();
                        TmpBasProm = oTmpIvas.getBasProm();
                    } else {
                        liTiVL = 0;
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTiVL);
                    }

                    // Adds this share to the type's sub-base.
                    TmpSub = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getSub(), ldD), piDeciLin);

                    // The share goes into the discountable base only when the line allows the
                    // header discount and is not a deposit.
                    if (cDtoPie.trim().equals("1")) {
                        if (cFianza.trim().equals("0")) {
                            TmpBaD = MdShared.Redondea(MdShared.bSuma( oTmpIvas.getBaD(), ldD), piDeciLin);
                        }
                    }

                    // P.V.
                    if (!oGeneral.getVerde().trim().equals("0")) {
                        // The green-point amount is scaled by the segment share. Under Verde "2"
                        // it is taken out of the sub-base, and out of the discountable base for
                        // non-deposit lines.
                        if (oPedidosCab.getPV().trim().equals("1")) {
                            ldVal  = MdShared.Redondea(MdShared.bMultiplica (dCantidad,dValPV), 2);
                            ldVal  = MdShared.Redondea(MdShared.bPorcen (ldVal,ldP),piDeciLin);
                            TmpBasPV = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasPV(), ldVal),piDeciLin);

                            if (oGeneral.getVerde().trim().equals("2")) {
                                TmpSub   = MdShared.Redondea(MdShared.bResta(TmpSub,   ldVal),piDeciLin);

                                if (cDtopp.trim().equals("1")) {
                                    if (cFianza.trim().equals("0")) {
                                        TmpBaD = MdShared.Redondea(MdShared.bResta(TmpBaD, ldVal),piDeciLin);
                                    }
                                }
                            }
                        }
                    }

                    // R.T.

                    if (!oGeneral.getResiduos().trim().equals("0")) {
                        // Residues follow BaseTOTAL's rules, but the result is scaled by the
                        // segment share.
                        if (iTipTR != 0) {
                            if (oPedidosCab.getTR().trim().equals("1")) {
                                if (iTipTR == 1) {
                                    if (!oGeneral.getResiduos().trim().equals("1")) {
                                        // Inclusive percentage: the residue is the line amount
                                        // minus the amount divided by (100 + value) / 100.
                                        ldVal1 = MdShared.bSuma(100,dValTR);
                                        ldVal2 = MdShared.bDivisionD(ldVal1, 100,piDeciLin);
                                        ldVal3 = MdShared.bDivisionD(ldImp ,ldVal2,piDeciLin);
                                        ldVal  = MdShared.bResta(ldImp, ldVal3);
                                    } else {
                                        ldVal = MdShared.Redondea(MdShared.bPorcen (ldImp,dValTR),piDeciLin);
                                    }
                                } else {
                                    // Per-unit residues are 0 when the line amount is 0.
                                    ldVal = MdShared.Redondea(MdShared.bMultiplica (dCantidad,dValTR),piDeciLin);
                                    if (ldImp == 0) {
                                        ldVal = 0;
                                    }
                                }

                                ldVal = MdShared.Redondea(MdShared.bPorcen (ldVal,ldP),piDeciLin);

                                TmpBasTR = MdShared.bSuma(oTmpIvas.getBasTR(), ldVal);
                                TmpBasTR = MdShared.Redondea(TmpBasTR, piDeciLin);


                                // Under residue setting "2", the residue counts as included in the
                                // price and is subtracted from the bases.
                                if (oGeneral.getResiduos().trim().equals("2")) {
                                    TmpSub = MdShared.bResta(TmpSub, ldVal);
                                    TmpSub = MdShared.Redondea(TmpSub, piDeciLin);

                                    if (cDtopp.trim().equals("1")) {
                                        if (cFianza.trim().equals("0")) {
                                            TmpBaD =MdShared.bResta( TmpBaD, ldVal);
                                            TmpBaD = MdShared.Redondea(TmpBaD,piDeciLin);
                                        }
                                    }
                                }
                            }
                        }
                    }


                   // Promocional

                    if (oPedidosCab.getIvaProm() != 0) {
                        // Zero-price lines add their tariff share to the promotional base when the
                        // header uses promotional VAT.
                        if (dPre == 0) {
                            ldVal = MdShared.bMultiplica(dCantidad, dPRTar);
                            ldVal = MdShared.Redondea(ldVal, piDeciLin);

                            ldVal = MdShared.bPorcen (ldVal,ldP);
                            ldVal = MdShared.Redondea(ldVal, piDeciLin);

                            TmpBasProm = MdShared.bSuma(oTmpIvas.getBasProm(), ldVal);
                        }
                    }
                // Writes the updated bases for this segment's VAT type.
                gestorTMPIVAS.Acumula(liTiVL, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
                // No more than five segments are read.
                if (++liI >= 5) {
                    break;
                }
            } while ( liI < 5 );

        } catch (Exception e) {
            // An error shows an Aviso message and drops the remaining segments of this line.
            Aviso ("ERROR (fxOrdenaDiva)");
            return;
        }

    }

    /**
     * Management charge from the ten tiers of oTabGesFac, with CalMaxRenta's rule. The first tier
     * whose Hasta is at or above the amount, or equal to 0, gives its Valor. A negative amount
     * gives a negated charge, and an amount beyond all set limits gives 0. Example: Hasta1 300
     * with Valor1 3.00 and Hasta2 0 with Valor2 1.50 give 3.00 for 250 and 1.50 for 400.
     */
    private float CalGes(float dBruto) {
        float dImpG;
        float dTramo;
        boolean lSW;
        lSW = false;

        dImpG = 0;
        // Negative bases are looked up by absolute value, and the sign is restored at the end.
        if (dBruto < 0) {
            lSW = true;
            dBruto = 0 - dBruto;
        }

        dTramo = dBruto;

        // The tiers are tested in order, and the first tier that covers the amount decides.
        if (dTramo <= oTabGesFac.getHasta1() || oTabGesFac.getHasta1() == 0)
        dImpG = oTabGesFac.getValor1();
        else
        if (dTramo <= oTabGesFac.getHasta2() || oTabGesFac.getHasta2() == 0)
        dImpG = oTabGesFac.getValor2();
        else
        if (dTramo <= oTabGesFac.getHasta3() || oTabGesFac.getHasta3() == 0)
        dImpG = oTabGesFac.getValor3();
        else
        if (dTramo <= oTabGesFac.getHasta4() || oTabGesFac.getHasta4() == 0)
        dImpG = oTabGesFac.getValor4();
        else
        if (dTramo <= oTabGesFac.getHasta5() || oTabGesFac.getHasta5() == 0)
        dImpG = oTabGesFac.getValor5();
        else
        if (dTramo <= oTabGesFac.getHasta6() || oTabGesFac.getHasta6() == 0)
        dImpG = oTabGesFac.getValor6();
        else
        if (dTramo <= oTabGesFac.getHasta7() || oTabGesFac.getHasta7() == 0)
        dImpG = oTabGesFac.getValor7();
        else
        if (dTramo <= oTabGesFac.getHasta8() || oTabGesFac.getHasta8() == 0)
        dImpG = oTabGesFac.getValor8();
        else
        if (dTramo <= oTabGesFac.getHasta9() || oTabGesFac.getHasta9() == 0)
        dImpG = oTabGesFac.getValor9();
        else
        if (dTramo <= oTabGesFac.getHasta10() || oTabGesFac.getHasta10() == 0)
        dImpG = oTabGesFac.getValor10();

        if (lSW == true) {
            dImpG = 0 - dImpG;
        }
        return dImpG;
    }


    /**
     * Logistics charge from oTabLogi. Acum chooses the measure: "1" the total weight, "2" the
     * volume, "3" the amount. A return document ("D") gets no charge when Devol is "0". The first
     * tier whose Hasta covers the measure, or is 0, decides. Type "P" multiplies the measure by
     * Valor, and any other non-blank type charges Valor as a fixed amount. Example: measure 250
     * with Hasta1 100, and Hasta2 500 of type "P" with 0.10, gives 25.00.
     */
    private float CalcuLogi() {
        boolean lSW, lOK;
        String cTip;
        float dCalculo, dVal, dImporte;
        dImporte = 0;
        dVal = 0;
        lSW = false;
        cTip = "";
        dCalculo = 0;
        // Only a negative weight sets the sign flag. The field pdPieLogPes itself is made positive
        // here.
        if (pdPieLogPes < 0) {
            lSW = true;
            pdPieLogPes = 0 - pdPieLogPes;
        }
        // The measure stays 0 for an Acum value other than 1, 2 or 3.
        if (oTabLogi.getAcum().trim().equals("1"))
            dCalculo = pdPieLogPes;
        if (oTabLogi.getAcum().trim().equals("2"))
            dCalculo = pdPieLogVol;
        if (oTabLogi.getAcum().trim().equals("3"))
            dCalculo = pdPieLogImp;
        lOK = true;
        // Returns with Devol "0" leave cTip blank, which gives a 0 charge.
        if (oPedidosCab.getTipoDoc().trim().equals("D") && oTabLogi.getDevol().trim().equals("0")) lOK = false;

        if (lOK) {
            dVal = 0;
            // The tiers are tested in order, and a Hasta of 0 means no upper limit.
            if (dCalculo <= oTabLogi.getHasta1() || oTabLogi.getHasta1() == 0) {
                cTip = oTabLogi.getTipo1();
                dVal = oTabLogi.getValor1();
            } else if (dCalculo <= oTabLogi.getHasta2() || oTabLogi.getHasta2() == 0) {
                cTip = oTabLogi.getTipo2();
                dVal = oTabLogi.getValor2();
            } else if (dCalculo <= oTabLogi.getHasta3() || oTabLogi.getHasta3() == 0) {
                cTip = oTabLogi.getTipo3();
                dVal = oTabLogi.getValor3();
            } else if (dCalculo <= oTabLogi.getHasta4() || oTabLogi.getHasta4() == 0) {
                cTip = oTabLogi.getTipo4();
                dVal = oTabLogi.getValor4();
            } else if (dCalculo <= oTabLogi.getHasta5() || oTabLogi.getHasta5() == 0) {
                cTip = oTabLogi.getTipo5();
                dVal = oTabLogi.getValor5();
            } else if (dCalculo <= oTabLogi.getHasta6() || oTabLogi.getHasta6() == 0) {
                cTip = oTabLogi.getTipo6();
                dVal = oTabLogi.getValor6();
            } else if (dCalculo <= oTabLogi.getHasta7() || oTabLogi.getHasta7() == 0) {
                cTip = oTabLogi.getTipo7();
                dVal = oTabLogi.getValor7();
            } else if (dCalculo <= oTabLogi.getHasta8() || oTabLogi.getHasta8() == 0) {
                cTip = oTabLogi.getTipo8();
                dVal = oTabLogi.getValor8();
            } else if (dCalculo <= oTabLogi.getHasta9() || oTabLogi.getHasta9() == 0) {
                cTip = oTabLogi.getTipo9();
                dVal = oTabLogi.getValor9();
            } else if (dCalculo <= oTabLogi.getHasta10() || oTabLogi.getHasta10() == 0) {
                cTip = oTabLogi.getTipo10();
                dVal = oTabLogi.getValor10();
            }
        }

        // A blank tier type means no charge.
        dImporte = 0;
        if (!cTip.trim().equals("")) {
            if (cTip.trim().equals("P")) {
                dImporte = dCalculo * dVal;
            } else {
                dImporte = dVal;
            }
        }
        dImporte = MdShared.Redondea(dImporte, piDeciLin);

        // The sign of a negative weight is carried over to the charge.
        if (lSW) {
            dImporte = 0 - dImporte;
        }
        return dImporte;
    }

    /**
     * Creates the GestorBD helper and opens a writable database into db. Any failure shows the
     * message and returns false, and onCreate then stops with "No existe Base de Datos".
     */
    public boolean AbrirBD() {
        boolean liHayBD = true;
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();  //Para escritura en BD
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liHayBD = false;
        }
        return liHayBD;
    }

    /*
      -------------------------------------------------------------------
      Lee parametros de usuario
      -------------------------------------------------------------------
    */
    public void leeParametros() {
        // Private "parametros" preferences. A missing licence becomes "" and a missing sdBD
        // becomes false.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        plSD = prefe.getBoolean("sdBD", false);
    }

    /**
     * Carga las clases de los demas gestores
     **/
    private void CargaGestores() {
        // Every gestor receives the same db handle. A failure shows a short Toast, and later steps
        // may then meet null gestores.
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorART = new GestorArt(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorTMPOF = new GestorTmpCalOfe(db);
            gestorTMPROM = new GestorTmpCalProm(db);
            gestorTR = new GestorResiduos(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorCLI = new GestorCliente(db);
            gestorNECLI = new GestorNECli(db);
            gestorENT = new GestorEntrega(db);
            gestorTmpNew = new GestorTmpNew(db);
            gestorTmpSel = new GestorTmpSel(db);
            gestorPEDLINTRZ = new GestorPedLinTRZ(db);

            gestorRENTA = new GestorRenta(db);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * oTabRenta is loaded only when the table exists. A failure shows a Toast and leaves it null.
     */
    private void CargaTabRenta() {
        try {
            if (gestorRENTA.HayTabla()){
                oTabRenta = gestorRENTA.leeTabRenta();
            }

        } catch (Exception e) {
            Toast.makeText(this, "CargaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Cargar generales y guardar en la clase oGeneral.
     * Devuelve el resultado. true si la carga fue OK. Si no false
     **/
    private boolean CargaGenerales() {
        // Also reads the traceability mode. The substring throws when Fun has fewer than 13
        // characters, and the method then returns false.
        boolean liEstado = true;
        try {
            oGeneral = gestorGEN.leeGeneral();
            pcTipoTRZ = oGeneral.getFun().substring(12, 13);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }

    /**
     * Carga el agente de los datos generales
     **/
    private boolean CargaAgente() {
        // The agent code comes from the general settings. A missing agent returns false.
        boolean liEstado = true;
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente == null)
                liEstado = false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }

    /**
     * Reads the header by the full document key. No header, or an error, returns false.
     */
    private boolean leePedido(String cPedido, int iEjer, String cSerie, int iCentro, int iEmisor, float dNumero) {
        boolean liEstado = true;
        try {
            oPedidosCab = gestorPEDCAB.leePedido(cPedido, iEjer, cSerie, iCentro, iEmisor, dNumero);
            if (oPedidosCab == null)
                liEstado = false;
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }

    /**
     * For the placeholder client nothing is read and the result is true, so oCliente stays unset
     * in that case.
     */
    private boolean CargaCliente() {
        boolean liEstado = true;
        if (plSWFR)
            return true;
        try {
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));

            if (oCliente == null)
                liEstado = false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }

    /**
     * The client classes for this client and address are turned into one searchable string, with
     * no error handling of its own.
     */
    private void CargaClasesCLI() {
        pcClasesCLI = gestorCLI.ClasesCliStringBuscar(
                gestorCLI.ClasesCliente(pcCli, piDE));
    }

    /**
     * Without a supplier there is nothing to check, so the result is true. Otherwise the NE client
     * for this supplier, client and address must exist.
     */
    private boolean CargaCliNE() {
        boolean liEstado = true;
        if (oPedidosCab.getProveedor().trim().equals("")) return true;
        try {
            oNECli = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(), pcCli, String.format(Locale.getDefault(), "%d", piDE));
            if (oNECli == null)
                liEstado = false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }

    //---------
    //dMensaje
    //---------
    public void Aviso(String cMensaje) {
        // Shows a modal message with one button that closes it. Unlike AvisoSale, it returns at
        // once and the caller continues.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Gestion)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows an error dialog whose accept button closes it and runs Salida.
     */
    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
        //si ya hay un dialogo lo cierro.
        if (customDialog != null) {
            // Any earlier dialog is dismissed, so only one stays visible.
            customDialog.dismiss();
        }
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        // Only the accept button is shown; the yes/no buttons stay hidden.
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAcpetar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAcpetar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        // Bloquea hasta que el dialogo termine el bucle
        try {
            // Looper.loop runs a nested message loop on the current thread, so this call does not
            // return while the loop runs. A RuntimeException that ends the loop is caught here.
            Looper.loop();
        } catch (RuntimeException e2) {
        }

    }

    /**
     * Leaves the screen after an error dialog. For documents that are not recovered, it passes the
     * document and 99999 to BorraSubLineas, and does the same for the trace rows when traceability
     * is on. Then it closes db and finishes.
     */
    private void Salida() {
        {
            if (!pcDocReco.trim().equals("1")) {
                gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie,
                        piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);

                // Trazabilidad
                if (!pcTipoTRZ.trim().equals("0")) {
                    // Trace rows are handled only when traceability is on.
                    gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie,
                            piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);

                }
            }

        }
        // db is closed before finishing.
        if (db != null) db.close();
        finish();
    }


    /**
     * Convierte el string a entero.
     * Devuelve 0 si no es un numero valido
     **/
    private int StringToInteger(String cEntero) {
        // Examples: " 12 " gives 12. "1,5" becomes "1.5", fails to parse and gives 0. A null
        // argument throws NullPointerException, which is not caught here.
        int iRes;

        iRes = 0;

        try {
            iRes = Integer.parseInt(cEntero.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            return 0;
        }

        return iRes;
    }

    /**
     * Convierte el string a float.
     * Devuelve 0 si no es un numero valido
     **/
    private float StringTofloat(String cReal) {
        // Example: "12,5" gives 12.5 after the comma is replaced. Text that is not numeric gives
        // 0.
        float dRes;

        dRes = 0;

        try {
            dRes = Float.parseFloat(cReal.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            return 0;
        }

        return dRes;
    }


    /**
     * Carga los datos que voy a utilizar
     **/
    private void CargaDatos() {

        // Copies the settings used by the calculations and loads the charge tables the header
        // needs. It must run before CalcularPie and CalculaRenta.
        piDeciCan = oGeneral.getDeciCan();
        piDeciDto = oGeneral.getDeciDto();
        piDeciPre = oGeneral.getDeciPre();
        piDeciPV = oGeneral.getDeciPV();
        pdRenta = oGeneral.getRenta();
        // The ARTIDAT cost column choice comes from character 33 of Varios.
        piPrecioRenta = StringToInteger(oGeneral.getVarios().substring(32, 33));
        // The line decimals come from character 31 of Varios.
        piDeciLin = StringToInteger(oGeneral.getVarios().substring(30, 31));


        // The profitability formula comes from character 30 of cVar2.
        piCalculoRenta = StringToInteger(oGeneral.getcVar2().substring(29,30));

        // Line amounts are never rounded to fewer than 2 decimals.
        if (piDeciLin < 2) piDeciLin = 2;


        // The placeholder-client flag is computed again from the header below.
        plSWFR = false;
        // The logistics tariff is read only for headers with FacLog "1".
        if (oPedidosCab.getFacLog().trim().equals("1"))
        {
            gestorTABLOGI = new GestorLogi(db);
            oTabLogi = gestorTABLOGI.leelogi();
        }

        // The management table is read only for documents that are not "Pedido" and have GesFac
        // "1".
        if (!(oPedidosCab.getDocDoc().trim().equals("Pedido")))
        {
            if (oPedidosCab.getGesFac().trim().equals("1"))
            {
                gestorGESFAC = new GestorGesFac(db);
                oTabGesFac = gestorGESFAC.leeGesFac();
            }
        }

        if (oPedidosCab.getCliente().trim().equals("NUEVO CLIE"))
            plSWFR = true;

        // Supplier and Dos values shared by the subline and tax passes.
        pcProvNota = oPedidosCab.getProveedor();
        pcDos = oPedidosCab.getDos();
    }

    /**
     * Price of oArticulo in the header's tariff. It must be called after the subline's article has
     * been read. Tariff codes outside 1 to 6 give 0.
     */
    private float BuscaTarifa() {
        //Precio del articulo segun la tarifa del pedido.
        float dRes;

        dRes = 0;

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

    /**
     * Pads the code to 10 characters and asks gestorART whether the article has presentations.
     */
    private boolean TienePrese(String cCodigo) {
        boolean lRes;
        cCodigo = MdShared.LPAD(cCodigo, 10);
        lRes = gestorART.TienePrese(cCodigo);
        return lRes;
    }

    /**
     * Reads a container article into oArtEnv. A missing container, or an error, returns false, and
     * the caller then keeps its default tare values.
     */
    private boolean leeArtEnv(String cCodigo, String cDesEnv) {
        boolean liEstado = true;
        try {
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDesEnv);
            if (oArtEnv == null)
                liEstado = false;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            liEstado = false;
        }
        return liEstado;
    }


    /**
     * Computes the unit size pdTamU and box size pdTamC. Example: a size of 6 and a multiplier of
     * 2 give 6 and 3. A zero multiplier keeps the divisor at 1. Type "2" articles always get 1 and
     * 1.
     */
    private void fxTamC(String cTipo, float dMult, float dMultip, float dCMoCaja) {
        float dMulT;
        dMulT = 1;
        // A size of 0 or less counts as 1.
        pdTamU = dMult;
        if (dMult <= 0) pdTamU = 1;
        // The multiplier divides the size only for articles whose type is not "2".
        if (!(dMultip == 0) && !cTipo.trim().equals("2")) {
            dMulT = dMultip;
        }

        dCMoCaja = dCMoCaja / dMulT;
        // A box size of 0 or less counts as 1.
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0) pdTamC = 1;

        if (cTipo.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    /**
     * Counts the rows of any query. Callers treat a non-zero result as "exists". An error while
     * iterating returns -1, but a failure in rawQuery itself is thrown to the caller.
     */
    public int ExecuteScalar(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        int results = 0;

        try {

            // cuenta las filas devueltas
            if (cursor.moveToFirst()) {
                // Every row adds one.
                do {
                    results++;
                } while (cursor.moveToNext());
            }
            // close cursor and return results
            cursor.close();
            return results;

        } catch (Exception ex) {
            cursor.close();
            // -1 marks an error. Callers that test for 0 treat it as "exists".
            return -1;
        }
    }

    /**
     * Copies the general default grouping for each unit level.
     */
    private void CargarNombreAgru() {
        piAgAlm = oGeneral.getAgAlm();
        piAgBas = oGeneral.getAgBas();
        piAgLog = oGeneral.getAgLog();
        piAgCom = oGeneral.getAgCom();
        piAgCsm = oGeneral.getAgCsm();
    }

    /**
     * Name of a unit grouping. A line grouping of 0 falls back to the general default. The name
     * comes from pcNomAgru when it is non-blank, otherwise it is cNomDef. Example: line grouping
     * 0, general grouping 3 and the name "Box" at index 3 give "Box". An index outside 0 to 99, a
     * null entry or a missing array also give cNomDef through the catch.
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {
        String cRes;

        // The article's own grouping comes first, then the general default.
        if (iAgru == 0)
            iAgru = iAgruGen;

        cRes = cNomDef;
        if (iAgru == 0)
            cRes = cNomDef;
        else {
            // A null name throws on trim and the catch returns the default.
            try {
                if (pcNomAgru[iAgru].trim().equals(""))
                    cRes = cNomDef;
                else
                    cRes = pcNomAgru[iAgru];
            } catch (Exception e) {
                cRes = cNomDef;
            }
        }
        return cRes;
    }

    /**
     * Loads the grouping names into a 100-slot array indexed by code. Codes of 100 and above are
     * skipped. An error is swallowed and leaves the names read so far.
     */
    private void CargaAgrupaciones() {
        try {
            // A new array each time, so earlier names do not carry over.
            pcNomAgru = new String[100];
            int iCod;
            String cQ;

            cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor rdr1 = db.rawQuery(cQ, null);

            if (rdr1.moveToFirst()) {
                do {
                    iCod = rdr1.getInt(0);
                    // Codes of 100 and above have no slot and are skipped.
                    if (iCod < 100) {
                        pcNomAgru[iCod] = rdr1.getString(1);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {
        }
    }


    /**
     * Oculta el teclado
     **/
    public void OcultaTeclado() {
        // Asks the window to keep the soft keyboard hidden, then hides it from the focused view,
        // if there is one.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Without a focused view there is no window token, so only the window flag applies.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = this.getCurrentFocus();
        if (cur_focus != null) {
            inputManager.hideSoftInputFromWindow(cur_focus.getWindowToken(),
                    0);
        }
    }

}
