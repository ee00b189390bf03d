/*
 * Shows the documents that contain one article in one presentation, as a list with each document's
 * customer and delivery address. The article data comes from the intent extras. onCreate opens the
 * database and reads the saved list position. It then builds the data managers and loads the
 * general settings and the agent, in that order, since each step needs the one before. Finally it
 * fills the list from the PEDIDOS tables, or from the PEDIMP tables when the PedImp extra is true.
 * Each loader clears the shared Lista_pedlin, refills it and hands it to a new DesgArtVendAdapter.
 * A long press returns the chosen document's keys to the caller and saves the screen's parameters
 * in the "parametros" preferences so it can be rebuilt later.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.DesgArtVendAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorNuevoCli;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.NuevoCli;
import jalvolix.beans.PedidosLin;

public class FrmDesgArtVend extends Activity{
	private Button btnProm,btnSalir;
	private GestorBD myBDAdapter;
	private GestorAgente gestorAGE;
	private GestorEntrega gestorENT;
	private GestorCliente gestorCLI;
	private GestorGeneral gestorGEN;
	private GestorNuevoCli gestorNueCli;
	private Agente oAgente;
	private Entrega oEntrega;
	private Cliente oCliente;
	private General oGeneral;
	/**
	 * Shared cursor field; each loader reassigns it and closes it before building the adapter.
	 */
	private Cursor crPedLin;
	private ListView lvDoc;
	private SQLiteDatabase db;
	/**
	 * Rows shown by lvDoc; docReco, docRecoTeleventa and docRecoSinART each clear it first, so the
	 * list never mixes results from two loaders.
	 */
	private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();
	private PedidosLin oPedLin;
	private GestorPedCAB gestorPedCAB;
	private TextView tvTitulo;
	private CheckBox chkSinVenta; 
	private String pcCodigo,pcDescripcion;
	private int piPrese;
	/**
	 * Value of the "Opcion" extra; when piDevueltos is not 0, "T" means any recu value is accepted
	 * and anything else is matched against PedidosLin.fcRecu.
	 */
	private String pcRecu ="";
	private String pcTipArt,pcMed;
	private int piAgAlm,piAgBas,piagLog,piAgCom,piAgCsm;
	private float pdSumTam,pdMult;
	private float pdUndCsm,pdUndAlm,pdUndCom,pdUndLog;
	/**
	 * Set by the Si/No buttons of DialogoAviso and read by the long-click handler once the
	 * dialog's nested loop ends.
	 */
	private boolean plResul;
	/**
	 * piUltPosi is the list position read back from preferences by leeParametros and applied at
	 * the end of onCreate.
	 */
	private  int piDevueltos=0,piUltPosi=0;
	private Dialog customDialog = null;
	private Handler handler = null;
	SharedPreferences prefe;
	/**
	 * True when the PedImp extra asks for the PEDIMP tables; it also turns off the long-press
	 * edit.
	 */
	private boolean plPedImp=false;
	@Override 
	protected void onCreate( Bundle savedInstanceState ) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.pantalla_docrecogidos);
		setTitle("Desglose Articulos");
		// Only the PedImp flag is read under a null check; the bundle read again below is assumed
		// to exist.
		final Bundle recibe_paquete_int = this.getIntent().getExtras();
		if (recibe_paquete_int != null) {
			plPedImp =recibe_paquete_int.getBoolean("PedImp");
		}
		tvTitulo = (TextView) findViewById(R.id.textView26);
		btnSalir=(Button) findViewById(R.id.btnSalir);
		lvDoc = (ListView) findViewById(R.id.listView1);
		
		// Reads the article key (code plus presentation), its description and the unit and
		// grouping values that are passed unchanged to the adapter for display.
		Bundle recibe_paquete = this.getIntent().getExtras(); 
		pcCodigo = recibe_paquete.getString("codigo"); 
		piPrese = recibe_paquete.getInt("prese"); 
		pcDescripcion = recibe_paquete.getString("descripcion");
		pcTipArt=recibe_paquete.getString("TipArt");
		pcMed=recibe_paquete.getString("Med"); 
		piAgAlm=recibe_paquete.getInt("agAlm");
		piAgBas=recibe_paquete.getInt("agBas");
		piagLog=recibe_paquete.getInt("agLog");
		piAgCom=recibe_paquete.getInt("AgCom");
		piAgCsm=recibe_paquete.getInt("AgCsm");
		pdSumTam=recibe_paquete.getFloat("SumTam");
		pdMult=recibe_paquete.getFloat("Mult");
		pdUndCsm=recibe_paquete.getFloat("UndCsm");
		pdUndAlm=recibe_paquete.getFloat("UndAlm");
		pdUndCom=recibe_paquete.getFloat("UndCom");
		pdUndLog=recibe_paquete.getFloat("UndLog");
		piDevueltos = recibe_paquete.getInt("devueltos");
		pcRecu = recibe_paquete.getString("Opcion");
		chkSinVenta= (CheckBox) findViewById(R.id.chkventas);
		chkSinVenta.setText("Doc.Sin Articulo");
		chkSinVenta.setVisibility(View.VISIBLE);
		LinearLayout lySoloVen=(LinearLayout) findViewById(R.id.lysoloventas);
		lySoloVen.setVisibility(View.VISIBLE);
		// Title reads code/presentation description, e.g. code "A12 " with presentation 5 gives
		// "A12/5 Description".
		tvTitulo.setText(pcCodigo.trim() + "/" + piPrese + " " + pcDescripcion.trim());
		// The "document without article" filter is hidden only when devueltos is exactly 1.
		if (piDevueltos == 1)chkSinVenta.setVisibility(View.GONE);
	
		
	
		// Each step needs the one before: the managers need db, CargaGenerales needs gestorGEN and
		// CargaAgente needs oGeneral; a failure shows a blocking Aviso and skips loading the list.
		if(AbrirBD()){
			// Called before any loader so piUltPosi holds the saved position when setSelection
			// runs at the end of onCreate.
			leeParametros();
			if (CargaGestores()){
				if (CargaGenerales()){
					if (CargaAgente()){
						if (!plPedImp){
							docReco();
						}else {
							docRecoTeleventa();
						}
					}else {
						Aviso("Error Cargando Agente");
					}
				}else {
					Aviso("Error Cargando Generales");
				}
			}else{
				Aviso("Error Cargando gestores");
			
			}
		}else{
			Aviso("No existe BD");
		}	
		
		//Boton salir: borra los datos guardados y cierra la pantalla
		btnSalir.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				// Removes every key written by guardarPosicion so a later opening does not inherit
				// this article's data; commit writes synchronously before finish.
				prefe.edit().remove("posUlt").remove("pcCodigo").remove("piPrese").remove("pcDescripcion").remove("pcTipArt").remove("pcMed").remove("piAgAlm").remove("piAgBas").remove("piagLog").
				remove("piAgCom").remove("piAgCsm").remove("pdSumTam").remove("pdMult").remove("pdUndCsm").remove("pdUndAlm").remove("pdUndCom").remove("pdUndLog").commit();
				finish();
			}
		});
		
		// Long press edits a document: it asks for confirmation, stores the position and
		// parameters, returns the document's keys with result code 1 and closes the screen.
		lvDoc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
	        	if(!plPedImp){
					// DialogoAviso with lYesNo true blocks here in a nested message loop until Si
					// or No is pressed, so plResul is already set on the next line.
					DialogoAviso("Modificacion","Modificar Documento","\u00bfDesea modificar el documento?",true);
					if (plResul){
		        		PedidosLin oPedSel = Lista_pedlin.get(arg2);
		        		String cDocumento = oPedSel.getPed();
		        		String cSerie = oPedSel.getSer();
		        		int icen=oPedSel.getCen();
		        		int ieje=oPedSel.getEje();
		        		int iter=oPedSel.getTer();
		        		float fnum=oPedSel.getNum();
		        		// Saves the pressed row index with the article data; leeParametros reads
		        		// posUlt back the next time this screen is created, so the list can scroll
		        		// to the same row.
		        		guardarPosicion(arg2, pcCodigo, piPrese, pcDescripcion, pcTipArt,
		        				pcMed,piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm,
		        				pdSumTam, pdMult, pdUndCsm, pdUndAlm,
		        				pdUndCom,  pdUndLog);
	                    Intent data = new Intent();
	                    data.putExtra("documento",cDocumento);
	                    data.putExtra("Ejercicio",ieje);
	                    data.putExtra("Serie",cSerie);
	                    data.putExtra("Centro",icen);
	                    data.putExtra("Terminal",iter);
	                    data.putExtra("Numero",fnum);
	                    setResult(1, data);
	                    finish();
					}
	        	}
		       // Returning false leaves the long press unconsumed, so the list may also handle it
		       // as a normal click.
		       return false;  
	        }  
	    });
		
		// marcado: documentos sin el articulo; desmarcado: documentos con el articulo
		chkSinVenta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg0.isChecked()){
					// Checked lists the 'V' documents that lack the article; unchecked reloads the
					// documents that contain it.
					docRecoSinART();
				}else {
					docReco();
				} 
				
			}
		});
		// Scrolls to the row saved before the last edit; leeParametros has already reset the
		// stored value to 0 for later openings.
		if (piUltPosi>=0){
			lvDoc.setSelection(piUltPosi);
		}
	} 
	
	
	@Override
	protected void onDestroy() {
		// The database opened in AbrirBD stays open for the whole life of the activity and is
		// closed only here; it is null if AbrirBD failed before assigning it.
		if (db != null) db.close();
		super.onDestroy();
	}
	
	// se guardan datos si hay modificacion de pedido
    public void guardarPosicion(int iPosicion,String cCodigo,int iPrese,String cDescripcion,String cTipArt,
    		String cMed, int iAgAlm, int iAgBas, int iagLog, int iAgCom, int iAgCsm,
    		float dSumTam, float dMult, float dUndCsm, float dUndAlm,
    		float dUndCom, float dUndLog){
    	 //Obtenemos una referencia a los valores de las preferencias 
         SharedPreferences prefe = getSharedPreferences("parametros",MODE_PRIVATE); 
	   
	     //Para guardar los datos: 
	     //Abrimos las preferencias en modo de edicion 
	     prefe.edit().putInt("posUlt", iPosicion).
	     putString("pcCodigo", cCodigo).
	     putInt("piPrese", iPrese).
	     putString("pcDescripcion", cDescripcion).
	     putString("pcTipArt", cTipArt).
	     putString("pcMed", cMed).
	     putInt("piAgAlm", iAgAlm).
	     putInt("piAgBas", iAgBas).
	     putInt("piagLog",iagLog).
	     putInt("piAgCom",iAgCom).
	     putInt("piAgCsm",iAgCsm).
	     putFloat("pdSumTam", dSumTam).
	     putFloat("pdMult",dMult).
	     putFloat("pdUndCsm",dUndCsm).
	     putFloat("pdUndAlm",dUndAlm).
	     putFloat("pdUndCom",dUndCom).
	     putFloat("pdUndLog",dUndLog).
	     commit();//y hacemos un commit 
    }
    
    /**
     * Reads posUlt and at once writes 0 back, so the saved row is restored only once; it also sets
     * the prefe field used by the exit button.
     */
    public void leeParametros(){
    	////Obtenemos una referencia a los valores de las preferencias 
    	 prefe = getSharedPreferences("parametros",MODE_PRIVATE); 
    	 //recuperamos los datos guardados 
    	 piUltPosi =prefe.getInt("posUlt", 0); 
    	 //Y los reestablecemos en 0.
         prefe.edit().putInt("posUlt", 0).commit();//y hacemos un commit
    }
   
    
	/**
	 * Loads lines of the article and presentation joined to their order headers, picking one of
	 * three filters, then resolves an address for each row.
	 */
	public void docReco(){
		Lista_pedlin.clear();
		int iProm=0;
		String cDir="";	
		String cQuery="";
		String[] aArgs;
		// With piDevueltos 0 only lines with fcRecu 'R' are listed; otherwise only returns,
		// meaning type 'D' documents or negative quantities, optionally limited to fcRecu =
		// pcRecu.
		if (piDevueltos == 0) {
			// The presentation is formatted with %03d and placed directly in the SQL, e.g. piPrese
			// 5 becomes fiPress =005; the article code goes in as a bound argument.
			cQuery="SELECT PEDIDOSCAB.fcCliente,PEDIDOSCAB.fiDE,PEDIDOSCAB.fcNomFis,PEDIDOSCAB.fcNomCom, PEDIDOSLIN.fcPed,PEDIDOSLIN.fdCan, pedidoslin.fiEje ,  pedidoslin.fcSer, pedidoslin.fiCen, pedidoslin. fiTer, pedidoslin.fdNum, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, PedidosLin.fiSubLinea, PedidosLin.fiCoETip, PedidosLin.fcClasesART,PedidosLin.fcClaveAP,PedidosLin.fdPrEExterna ,PedidosLin.fcPrERefeEsta, PedidosLin.fiReserva  "
					+" FROM PEDIDOSCAB ,PEDIDOSLIN WHERE "
					+" PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed AND "		
					+" PEDIDOSLIN.fcArticulo = ? AND PEDIDOSLIN.fiPress ="+String.format(Locale.getDefault(),"%03d",piPrese) + " AND PedidosLin.fcRecu = 'R'";		
			// The code is passed through MdShared.LPAD with width 15, the same form used in every
			// query in this class.
			aArgs = new String[]{MdShared.LPAD(pcCodigo,15)};
		}else{
			if (pcRecu.trim().equals("T")){
				cQuery="SELECT PEDIDOSCAB.fcCliente,PEDIDOSCAB.fiDE,PEDIDOSCAB.fcNomFis,PEDIDOSCAB.fcNomCom, PEDIDOSLIN.fcPed,PEDIDOSLIN.fdCan, pedidoslin.fiEje ,  pedidoslin.fcSer, pedidoslin.fiCen, pedidoslin. fiTer, pedidoslin.fdNum, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, PedidosLin.fiSubLinea, PedidosLin.fiCoETip, PedidosLin.fcClasesART,PedidosLin.fcClaveAP,PedidosLin.fdPrEExterna ,PedidosLin.fcPrERefeEsta, PedidosLin.fiReserva   "
						+" FROM PEDIDOSCAB ,PEDIDOSLIN WHERE "
						+" PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed  AND "		
						+" PEDIDOSLIN.fcArticulo = ? AND PEDIDOSLIN.fiPress ="+String.format(Locale.getDefault(),"%03d",piPrese) + " AND (TRIM(PEDIDOSCAB.fcTipoDoc) = 'D' OR PedidosLin.fdCan < 0)";		
				aArgs = new String[]{MdShared.LPAD(pcCodigo,15)};
			}else{
				cQuery="SELECT PEDIDOSCAB.fcCliente,PEDIDOSCAB.fiDE,PEDIDOSCAB.fcNomFis,PEDIDOSCAB.fcNomCom, PEDIDOSLIN.fcPed,PEDIDOSLIN.fdCan, pedidoslin.fiEje ,  pedidoslin.fcSer, pedidoslin.fiCen, pedidoslin. fiTer, pedidoslin.fdNum, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, PedidosLin.fiSubLinea, PedidosLin.fiCoETip, PedidosLin.fcClasesART,PedidosLin.fcClaveAP, PedidosLin.fdPrEExterna ,PedidosLin.fcPrERefeEsta, PedidosLin.fiReserva   "
						+" FROM PEDIDOSCAB ,PEDIDOSLIN WHERE "
						+" PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed AND "		
						+" PEDIDOSLIN.fcArticulo = ? AND PEDIDOSLIN.fiPress ="+String.format(Locale.getDefault(),"%03d",piPrese) + " AND PedidosLin.fcRecu = ? "
						+ " AND (TRIM(PEDIDOSCAB.fcTipoDoc) = 'D' OR PedidosLin.fdCan < 0)";		
				aArgs = new String[]{MdShared.LPAD(pcCodigo,15), pcRecu};
			}
		}
		crPedLin=db.rawQuery(cQuery, aArgs);
		if (crPedLin.moveToFirst()) {
			 //Recorremos el cursor hasta que no haya más registros 
			do { 
				// Address lookup order: the delivery point for client code and number first, then
				// the new-client table for "NUEVO CLIE" rows, then the client table, and finally
				// the placeholder "/, ,".
				oEntrega = gestorENT.lee(crPedLin.getString(0),String.valueOf(crPedLin.getInt(1)) );
				if (oEntrega != null){
					String cSigla=oEntrega.getSigla();
					String cDomicilio=oEntrega.getDomicilio();
					String cNumero=oEntrega.getNumero();
					String cPobla=oEntrega.getPobla();
					// Address format is sigla/domicilio,numero ,poblacion, e.g. "C/Mayor,3 ,Lugo".
					cDir=cSigla+"/"+cDomicilio+","+cNumero+" ,"+cPobla;
				}else {
					if (crPedLin.getString(0).trim().equals("NUEVO CLIE")){
						// New clients are looked up by the number in column 1 alone, without the
						// client code.
						NuevoCli oNC = gestorNueCli.LeeCliente(crPedLin.getInt(1));
						if (oNC != null){
							String cSigla=oNC.getcNCliSig();
							String cDomicilio=oNC.getcNCliDom();
							String cNumero=oNC.getcNCliNum();
							String cPobla=oNC.getcNCliPob();
							cDir=cSigla+"/"+cDomicilio+","+cNumero+" ,"+cPobla;
						}else {
							cDir="/, ,";
						}
					}else {
						oCliente = gestorCLI.leeCliente(crPedLin.getString(0),String.valueOf(crPedLin.getInt(1)) );
						if (oCliente != null){
							String cSigla=oCliente.getSigla();
							String cDomicilio=oCliente.getDomicilio();
							String cNumero=oCliente.getNumero();
							String cPobla=oCliente.getPoblacion();
							cDir=cSigla+"/"+cDomicilio+","+cNumero+" ,"+cPobla;
						}else {
							cDir="/, ,";
						}
					}
				}
				// Reset for each row; it becomes 1 only when column 13 (fiSubLinea) is non-zero
				// and column 11 is 3 or 7, or column 12 is 3, 7 or 12.
				iProm=0;
				if (crPedLin.getInt(13)!=0){
					if (crPedLin.getInt(11)==3 ||
							crPedLin.getInt(11)==7 ||
							crPedLin.getInt(12)==3 ||
							crPedLin.getInt(12)==7 ||
							crPedLin.getInt(12)==12){	
						iProm=1;
					}
					}
				// Arguments do not follow the SELECT order: after iProm come column 14, then 11
				// and 12, then 15 to 19.
				oPedLin = new PedidosLin(crPedLin.getString(4),crPedLin.getFloat(5),crPedLin.getString(2),crPedLin.getString(3), crPedLin.getString(0),crPedLin.getInt(1),cDir,crPedLin.getInt(6),crPedLin.getString(7),crPedLin.getInt(8),crPedLin.getInt(9),crPedLin.getFloat(10),iProm,crPedLin.getInt(14),crPedLin.getInt(11),crPedLin.getInt(12),crPedLin.getString(15),crPedLin.getString(16),crPedLin.getFloat(17),crPedLin.getString(18),crPedLin.getInt(19));  
				//Añadir la linea a la lista 
				Lista_pedlin.add(oPedLin); 
			} while(crPedLin.moveToNext()); 
		}
		crPedLin.close();
		// A new adapter is built on every load, so the row data and the unit settings from
		// oGeneral and the extras are applied afresh.
		lvDoc.setTextFilterEnabled(true);
		DesgArtVendAdapter adapter = 
			new DesgArtVendAdapter( this, Lista_pedlin, oGeneral.getDeciCan(), oGeneral.getAgAlm(), oGeneral.getAgBas(), oGeneral.getAgLog(), oGeneral.getAgCom(), oGeneral.getAgCsm(), pcTipArt,pcMed,piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm,
					pdSumTam, pdMult, pdUndCsm, pdUndAlm,
					pdUndCom,  pdUndLog);
	    lvDoc.setAdapter( adapter );
	    OcultaTeclado();
	}
	
	/**
	 * Same three filters as docReco, but on the PEDIMPCAB/PEDIMPLIN tables, which have no
	 * promotion or extra line columns.
	 */
	public void docRecoTeleventa(){
		int iProm=0;
		String cDir="";	
		String cSigla="";
		String cDomicilio="";
		String cNumero="";
		String cPobla=" ";
		String cQuery="";
		String[] aArgs;
		Lista_pedlin.clear();
		// The "without article" filter reads PEDIDOSCAB only, so it is hidden in this mode.
		chkSinVenta.setVisibility(View.GONE);
		if (piDevueltos == 0) {
			cQuery="SELECT PEDIMPCAB.fcPicCliente,PEDIMPCAB.fiPicDE,PEDIMPCAB.fcPicNomFis,PEDIMPCAB.fcPicNomCom, PEDIMPLIN.fcPilPed,PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilEje ,  PEDIMPLIN.fcPilSer, PEDIMPLIN.fiPilCen, PEDIMPLIN. fiPilTer, PEDIMPLIN.fdPilNum "
					+" FROM PEDIMPCAB ,PEDIMPLIN WHERE "
					+" PEDIMPCAB.fcPicPed = PEDIMPLIN.fcPilPed  AND "		
					+" PEDIMPLIN.fcPilArticulo = ? AND PEDIMPLIN.fiPilPress ="+String.format(Locale.getDefault(),"%03d",piPrese) + " AND PEDIMPLIN.fcPilRecu = 'R'";		
			aArgs = new String[]{MdShared.LPAD(pcCodigo,15)};
		}else{
			if (pcRecu.trim().equals("T")){
				cQuery="SELECT PEDIMPCAB.fcPicCliente,PEDIMPCAB.fiPicDE,PEDIMPCAB.fcPicNomFis,PEDIMPCAB.fcPicNomCom, PEDIMPLIN.fcPilPed,PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilEje ,  PEDIMPLIN.fcPilSer, PEDIMPLIN.fiPilCen, PEDIMPLIN. fiPilTer, PEDIMPLIN.fdPilNum "
						+" FROM PEDIMPCAB ,PEDIMPLIN WHERE "
						+" PEDIMPCAB.fcPicPed = PEDIMPLIN.fcPilPed  AND "		
						+" PEDIMPLIN.fcPilArticulo = ? AND PEDIMPLIN.fiPilPress ="+String.format(Locale.getDefault(),"%03d",piPrese) + " AND (TRIM(PEDIMPCAB.fcPicTipoDoc) = 'D' OR PEDIMPLIN.fdPilCan < 0)";		
				aArgs = new String[]{MdShared.LPAD(pcCodigo,15)};
			}else{
				cQuery="SELECT PEDIMPCAB.fcPicCliente,PEDIMPCAB.fiPicDE,PEDIMPCAB.fcPicNomFis,PEDIMPCAB.fcPicNomCom, PEDIMPLIN.fcPilPed,PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilEje ,  PEDIMPLIN.fcPilSer, PEDIMPLIN.fiPilCen, PEDIMPLIN. fiPilTer, PEDIMPLIN.fdPilNum "
						+" FROM PEDIMPCAB ,PEDIMPLIN WHERE "
						+" PEDIMPCAB.fcPicPed = PEDIMPLIN.fcPilPed  AND "		
						+" PEDIMPLIN.fcPilArticulo = ? AND PEDIMPLIN.fiPilPress ="+String.format(Locale.getDefault(),"%03d",piPrese) + " AND PEDIMPLIN.fcPilRecu = ? AND (TRIM(PEDIMPCAB.fcPicTipoDoc) = 'D' OR PEDIMPLIN.fdPilCan < 0)";		
				aArgs = new String[]{MdShared.LPAD(pcCodigo,15), pcRecu};
			}
		}
		crPedLin=db.rawQuery(cQuery, aArgs);
		if (crPedLin.moveToFirst()) {
			 //Recorremos el cursor hasta que no haya más registros 
			do { 
				// There is no new-client branch here: the delivery point is tried first, then the
				// client, and a row with neither gets "/, , ".
				oEntrega = gestorENT.lee(crPedLin.getString(0),String.valueOf(crPedLin.getInt(1)) );
				if (oEntrega != null){
					cSigla=oEntrega.getSigla();
					cDomicilio=oEntrega.getDomicilio();
					cNumero=oEntrega.getNumero();
					cPobla=oEntrega.getPobla();					
				}else {
					oCliente = gestorCLI.leeCliente(crPedLin.getString(0),String.valueOf(crPedLin.getInt(1)) );
					if (oCliente != null){
						cSigla=oCliente.getSigla();
						cDomicilio=oCliente.getDomicilio();
						cNumero=oCliente.getNumero();
						cPobla=oCliente.getPoblacion();					
					}
				}
				cDir=cSigla+"/"+cDomicilio+","+cNumero+" ,"+cPobla;
				// The parts are reset after each row so one row's address cannot carry into a
				// later row with no match.
				cSigla="";cDomicilio="";cNumero="";cPobla=" ";
				iProm=0;
				// Promotion is always 0 here, and the fields that exist only in PEDIDOSLIN are
				// filled with zeros and empty strings.
				oPedLin = new PedidosLin(crPedLin.getString(4),crPedLin.getFloat(5),crPedLin.getString(2),crPedLin.getString(3), crPedLin.getString(0),crPedLin.getInt(1),cDir,crPedLin.getInt(6),crPedLin.getString(7),crPedLin.getInt(8),crPedLin.getInt(9),crPedLin.getFloat(10),iProm,0,0,0,"","",0,"",0);  
				//Añadir la linea a la lista 
				Lista_pedlin.add(oPedLin); 
			} while(crPedLin.moveToNext()); 
		}
		crPedLin.close();
		lvDoc.setTextFilterEnabled(true);
		DesgArtVendAdapter adapter = 
			new DesgArtVendAdapter( this, Lista_pedlin, oGeneral.getDeciCan(), oGeneral.getAgAlm(), oGeneral.getAgBas(), oGeneral.getAgLog(), oGeneral.getAgCom(), oGeneral.getAgCsm(), pcTipArt,pcMed,piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm,
					pdSumTam, pdMult, pdUndCsm, pdUndAlm,
					pdUndCom,  pdUndLog);
	    lvDoc.setAdapter( adapter );
	}
	
	
	/**
	 * Lists the 'V' headers that have no line for this article and presentation with a quantity
	 * above 0. It runs one line query per header.
	 */
	public void docRecoSinART(){
		String cDir="";	
		String cSigla="";
		String cDomicilio="";
		String cNumero="";
		String cPobla=" ";
		String cQuery="";
		String cQueryl="";
		Lista_pedlin.clear();
		// se recogen las cabeceras de tipo 'V'
		cQuery ="Select fcPedido ,fiEje ,fcSerie ,fiCentro ,fiTermi , fdNumero, fcCliente,"
				+" fiDE,  fcNomFis, fcNomCom   FROM PEDIDOSCAB  WHERE TRIM(fcTipoDoc) = 'V'";
		Cursor crPedCab = db.rawQuery(cQuery, null);
		if (crPedCab.moveToFirst()) {
			do {	
				// The header's exercise, centre, terminal and number are placed in the SQL as
				// integers; the document, series and article code go in as bound arguments.
				cQueryl ="SELECT fcPed  FROM PEDIDOSLIN  WHERE "
						+" TRIM(PEDIDOSLIN.fcPed) = ? "
						+" AND  PEDIDOSLIN.fiEje  =  "+ crPedCab.getInt(1) 
						+" AND  PEDIDOSLIN.fcSer  = ? " 
						+" AND  PEDIDOSLIN.fiCen  =  " + crPedCab.getInt(3) 
						+" AND  PEDIDOSLIN.fiTer  =  " + crPedCab.getInt(4) 
						+" AND  PEDIDOSLIN.fdNum  =  " + crPedCab.getInt(5) 
						+" AND  PEDIDOSLIN.fcArticulo = ? " 
						+" AND  PEDIDOSLIN.fiPress = "+ String.format(Locale.getDefault(),"%03d",piPrese)
						+" AND  PEDIDOSLIN.fdCan  >  0 " ;
				String[] aArgs = new String[]{crPedCab.getString(0).trim(),
						String.valueOf(crPedCab.getString(2)),
						String.valueOf(MdShared.LPAD(pcCodigo,15))};
				Cursor c2 = db.rawQuery(cQueryl, aArgs);
				// documento sin lineas del articulo
				if (!c2.moveToFirst()) {
					oEntrega = gestorENT.lee(crPedCab.getString(6),String.valueOf(crPedCab.getInt(7)) );
					if (oEntrega != null){
						cSigla=oEntrega.getSigla();
						cDomicilio=oEntrega.getDomicilio();
						cNumero=oEntrega.getNumero();
						cPobla=oEntrega.getPobla();
					}else {
						oCliente = gestorCLI.leeCliente(crPedCab.getString(6),String.valueOf(crPedCab.getInt(7)));
						if (oCliente != null){
							cSigla=oCliente.getSigla();
							cDomicilio=oCliente.getDomicilio();
							cNumero=oCliente.getNumero();
							cPobla=oCliente.getPoblacion();
						}
					}
					cDir=cSigla+"/"+cDomicilio+","+cNumero+" ,"+cPobla;
					cSigla="";cDomicilio="";cNumero="";cPobla=" ";
					// Rows are built from the header alone, with quantity 0 and 3 in the iProm
					// position.
					oPedLin = new PedidosLin(crPedCab.getString(0),(float) 0,crPedCab.getString(8),crPedCab.getString(9), crPedCab.getString(6),crPedCab.getInt(7),cDir,crPedCab.getInt(1) ,crPedCab.getString(2) ,crPedCab.getInt(3) ,crPedCab.getInt(4) ,crPedCab.getFloat(5) ,3,0,0,0,"","",0,"",0);  
					Lista_pedlin.add(oPedLin); 	
				}
				// The per-header cursor is closed inside the loop so cursors do not pile up while
				// the headers are read.
				c2.close();
				
			}while(crPedCab.moveToNext());
		}
		crPedCab.close();
		lvDoc.setTextFilterEnabled(true);
		DesgArtVendAdapter adapter = 
			new DesgArtVendAdapter( this, Lista_pedlin, oGeneral.getDeciCan(), oGeneral.getAgAlm(), oGeneral.getAgBas(), oGeneral.getAgLog(), oGeneral.getAgCom(), oGeneral.getAgCsm(), pcTipArt,pcMed,piAgAlm, piAgBas, piagLog, piAgCom, piAgCsm,
					pdSumTam, pdMult, pdUndCsm, pdUndAlm,
					pdUndCom,  pdUndLog);
	    lvDoc.setAdapter( adapter );
	    OcultaTeclado();
	}
	
	/**
	 * getWritableDatabase may create or upgrade the database; any exception is reported as false,
	 * and onCreate shows "No existe BD".
	 */
	public boolean AbrirBD(){
		try {
			//Creamos el adaptador
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();	
			return true;
		} catch  (Exception e){
			return false;
		}
	}
	
	/**
	 * Fails both on an exception and on a null result, so later code can rely on oGeneral being
	 * set.
	 */
	private boolean CargaGenerales(){
		try {
			oGeneral = gestorGEN.leeGeneral();
		} catch (Exception e) {
			return false;
		}	
		if (oGeneral==null){
			return false;
		}else{

			return true;
		}
	}
	
	/**
	 * Every manager shares the single db connection opened by AbrirBD.
	 */
	private boolean CargaGestores(){
		try {
			gestorGEN = new GestorGeneral(db);	
			gestorAGE = new GestorAgente(db);	
			gestorENT = new GestorEntrega(db);
			gestorCLI = new GestorCliente(db);
			gestorNueCli=new GestorNuevoCli(db,this);
		} catch (Exception e) {
			return false;
		}	
		return true;
	}
	
	/**
	 * Looks up the agent whose code is stored in the general settings, so CargaGenerales must
	 * succeed first.
	 */
	private boolean CargaAgente(){
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			return false;
		}	
		if (oAgente==null){
			return false;
		}else{
			return true;
		}
	}
	
	// emite un mensaje
	public void Aviso(String cMensaje) {
		// Modal message: the dialog is shown, then Looper.loop runs a nested message loop that
		// keeps this method from returning.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Madinsa)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		         dialog.cancel();
		         dialog.dismiss();
		         // This exception leaves the nested loop and is caught just below, which lets
		         // Aviso return once Aceptar is pressed.
		         throw new RuntimeException();
		    }
		});
		android.app.AlertDialog dialog = builder.create();
		dialog.show();	
		try {
			Looper.loop();
		} catch (RuntimeException e2) {

		}
	}
	
	/**
	 * Custom Si/No dialog; with lYesNo true it blocks the caller until a button is pressed and
	 * leaves the answer in plResul.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2,boolean lYesNo){
		//////////////////////////////////////////////////////////////////////////////////////////////
		// destruimos el dialogo anterior si lo hubiera.
		if (customDialog!=null){
			// Only one custom dialog is kept; any earlier one is dismissed before a new one is
			// built.
			customDialog.dismiss();
		}
		if (lYesNo){
			// The button's message reaches this callback inside the nested loop, and the exception
			// it throws ends that loop.
			handler = new Handler(new Handler.Callback(){
		        @Override
		        public boolean handleMessage(Message msg){
		            throw new RuntimeException();
		        }
		    });
		}
		
		customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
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
		// The Si/No buttons are always shown and the single Aceptar button is hidden, whatever
		// lYesNo says.
		lybtYN.setVisibility(View.VISIBLE);
		lybtAcep.setVisibility(View.GONE);
		
		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plResul = false;
				// plResul is set before the message is sent, so the caller reads the answer once
				// the loop ends.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		customDialog.show();
		
		// Only the yes/no form blocks; otherwise the method returns at once while the dialog stays
		// open.
		if (lYesNo){
			 //Se espera a la respuesta: el handler lanza la excepcion que corta el bucle
		    try {
		            Looper.loop();
		    } catch(RuntimeException e2){         

		    }
		}
	}
	
	/** Evita que se muestre el teclado virtual de Android donde van input text **/
	public void OcultaTeclado() {
		// Keeps the keyboard hidden for this window, then also closes it if a focused view already
		// opened it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}
}
