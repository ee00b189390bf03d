package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * Shows the profitability ("RENTABILIDAD") of one existing document, identified by the key passed
 * in the launching intent.
 */
public class FrmRenta extends Activity {
private LinearLayout lyBarra;
private LinearLayout lyIni;
private ListView lvLinPed;
private Button btnSalir;
private Button btnPlus;
private	Button btninfo;
private Button btDocActu;
private TextView tvTituPie;

private String pcShPedido;
private int piShEjer;
private String pcShSerie;
private int piShCentro;
private String pcShEmisor;

private float pdShNumero;
private String pcShTipoDoc;
private String pcDocReco;
private boolean plSWFR=false;

private String pcCli;
private String[] pcNomAgru;

private String pcProvNota;

private java.util.ArrayList<PedidosLin> Lista_pedlin= new java.util.ArrayList<PedidosLin>();

private PedidosCab oPedidosCab;
private PedidosLin oPedidosLin;
private Agente oAgente;
private General oGeneral;
private TabRenta oTabRenta;
private Cliente oCliente;
private NEClientes oNECli;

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
private GestorResiduos gestorTR;
private GestorRenta gestorRENTA;
private GestorTmpIvas gestorTMPIVAS;
private GestorTmpCalProm gestorTMPROM;
private GestorTmpCalOfe gestorTMPOF;
private GestorArt gestorART;
private GestorOfertas gestorOFERTA;
private GestorPromExt gestorPROMEXT;


private String pcOfeCla;
private String pcPolCla;
private String pcPrECla;

private String pcClasesART;
private TmpSelAs oTmpSelAs;
private int piApl10=0;
private float pdCan07=0;
private float pdAdi07=0;
private float pdPre10=0;
private Articulo oArticulo;
private Articulo oArtEnv;

private Residuos oResiduos;

private String pcNEPed;
private String pcNEAlb;
private String pcClasesCLI;

private float pdPieFianza=0;
private String pcShLicencia;

private float pdPieLogi;
private float pdPieLogPes=0;
private float pdPieLogVol=0;
private float pdPieLogImp=0;
private TabLogi oTabLogi;
private SQLiteDatabase db;
private GestorBD myBDAdapter;

private TmpNewArt oTmpNewArt;
private int piSubLin;
private String pcCodNew;
private String pcDescNew;
private String pcCod;
private int piPressNew;
private String pcDos;

private int piPress;
private int piTivCli;
private String pcCodArt;
private int piPosition;
private float pdDtoPie;
private int piLin;
private Dialog customDialog = null;

private float pdPieGesFac=0;
private TabGesFac oTabGesFac;

private float pdCIVAFin;
private float pdCREQFin;

private float pdPivaFin;
private float pdPreqFin;

private float pdRenta;
private float pdTOTAL;
private float pdTOTALBases;
private float pdTOTALREGA=0;

private TmpCalOfe oTmpCalOfe;
private TmpCalProm oTmpCalProm;
private float pdImpVen;
private float pdImpCos;
private float pdTamU;
private float pdTamC;


private int piPolTip;

private int piAgCom;
private int piOfeTip;
private int piPrETip;
private int piAgBas;
private int piAgCsm;
private int piAgAlm;
private int piAgLog;
private int piSigTramo=0;
private int piOkTramo=0;
private int piNumArtOkTramo=0;
private int piFactura=1;
private String pcTipoTRZ;
private int piPieGesTiva;
private int piPieLogTiva;

private TmpIvas oTmpIvas;
private int piDE;

private float pdFinan;
private Ofertas oOferta;
private PromExt oPromExt;

private int piCalculoRenta;
private int piPrecioRenta;

private int piDeciLin;
private int piDeciPV;
private int piDeciPre;
private int piDeciCan;
private int piDeciDto;

private String pcClaTramo;
private boolean plSD;


private int piOffset;

public void onConfigurationChanged(android.content.res.Configuration newConfig) {
super.onConfigurationChanged(newConfig);
}
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
  	setContentView(R.layout.pantalla_lineaspedido);
  	//Recuperar parámetros
  	Bundle bundle = this.getIntent().getExtras(); 

	// The launching intent must carry these extras; getExtras() returns null when it has none.
	pcShPedido = bundle.getString("pedido");
	piShEjer= bundle.getInt("ejercicio");
	pcShSerie= bundle.getString("serie");
	piShCentro=bundle.getInt("centro");
	pcShEmisor= bundle.getString("emisor");
	// The document number travels as a float, which holds whole numbers exactly only up to
	// 16,777,216 (2^24).
	pdShNumero=bundle.getFloat("numero");
	pcShTipoDoc=bundle.getString("tipo");
	pcDocReco=bundle.getString("SWDocReco");
	
	// If any view lookup fails, the error is only shown and the database loading below still runs.
	try {
		
		   lvLinPed = (ListView)findViewById(R.id.lvlineasPed);
		   btnSalir = (Button)findViewById(R.id.btnSalir);
		   btDocActu = (Button)findViewById(R.id.btDocActual);
		   // Reuses the order-lines layout: the document button is relabelled and btnPlus hidden.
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

   // Each load step runs only if the previous one succeeded, so later steps can rely on the
   // earlier data.
   if (AbrirBD()) {
	   leeParametros();
	   
	   CargaGestores();
	   //Datos generales
	   if (CargaGenerales()) {
		   //Agente
		   if (CargaAgente()) {
			   //Pedido
		   		if (leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero)==true){

		   			CargaTabRenta();
		   			
		   			// The header fields are read only after leePedido has returned true.
		   			pdDtoPie=oPedidosCab.getDtoQto();
		   			pcCli=oPedidosCab.getCliente();
		   			piDE=oPedidosCab.getDE();
		   			// The client code is trimmed before comparing, so padded "NUEVO CLIE" values
		   			// also set plSWFR.
		   			if (pcCli.trim().equals("NUEVO CLIE")) {
		   				plSWFR=true;
		   			}
				
					CargarNombreAgru();
					CargaAgrupaciones();
					//Cliente
					if (CargaCliente()!=true)
						{AvisoSale("No existe Cliente","","");}
					else {

						// A non-blank proveedor takes the NE client path; only this path loads the
						// client classes.
						if (oPedidosCab.getProveedor().trim().equals("")==false) {
							// When the NE client is missing, CargaDatos and CalcularPie are
							// skipped, but CalculaRenta and Eventos below still run.
							if (CargaCliNE()==false) {
								AvisoSale ("No existe Cliente NE", "","");
							}
							else {
								CargaClasesCLI();  
							CargaDatos();
							CalcularPie();
							}								
						}
						else {

							CargaDatos();
							CalcularPie();
						}
					
					// Runs after either branch, once the client has loaded.
					CalculaRenta();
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
	

}
