/*
 * Lets the user pick one group of escalado articles held in the temporary table TmpSelAs, and
 * writes that group's rows as new lines of the current document in PedidosLin. On start the
 * activity opens the database, builds every gestor on the same connection, loads General, removes
 * escalado lines already written for this document and lists TmpSelAs grouped by fiSelOrd. A click
 * on a group header deletes the other groups from TmpSelAs. Each remaining row then becomes a new
 * sub-line, with stock, packaging, tariff and residue data read from the article. The exit button
 * instead empties TmpSelAs and returns RESULT_CANCELED. Document keys and decimal settings sit in
 * fields shared by all these steps, and oArticulo is shared between LineaPREX and BuscaTarifa.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ArtListAdapter;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorTmpSel;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Residuos;

public class FrmEscalados extends Activity {
	/**
	 * Helper and connection opened by AbrirBD; every gestor built in cargaGestores holds this same
	 * db, so closing it ends all of them.
	 */
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	//FUNCIONES PROPIAS
	private Button btnSalir;
	private TextView tvTotal, tvTitulo;
	private ListView lv1;
	//GESTORES
	private GestorGeneral gestorGEN;
	/**
	 * Used instead of gestorALMACEN whenever the document code pcPed is blank; ActuExistencias and
	 * BorraYaGrabado both apply that same rule.
	 */
	public GestorAlmaWW gestorALMAWW;
	private  GestorAlmacen gestorALMACEN;
	private GestorTmpSel gestorTMPSEL;
	private GestorPedLIN gestorPEDLIN;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	private GestorArt gestorART;
	private GestorResiduos gestorTR;
	
	// *** Identificadores parámetros
	private String pcPed, pcSerie, pcTipDoc, pcClaTramo, pcParAgePV, pcParAgeTR, pcTipoTR;
	/**
	 * piGrupo is set on each list click and is read again by the Si button of DialogoAviso; the
	 * piDeci values come from General and set how many decimals each kind of amount is written
	 * with.
	 */
	private int piEjer, piCen, piTer, piGrupo, piTari, piDeciCan, piDeciDto, piDeciPre, piDeciPV;
	private float pdNum;
	
	//paso de datos
	private Articulo oArticulo, oArtEnv;
	/**
	 * Loaded by CargaGenerales; if it stays null, onCreate skips everything after it, so no list
	 * is shown and only the exit button acts.
	 */
	private General oGeneral;
	/**
	 * pcDocDoc other than "Pedido" makes BorraYaGrabado reverse stock before deleting lines;
	 * pcTipoTRZ equal to "0" skips the deletion of trazabilidad lines.
	 */
	private String    pcDocDoc, pcTipoTRZ;
	//
	private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
	
    private ArtListAdapter adapter;
    private String pcTR;
    private Residuos oResiduos;
    private boolean plRegalo;
    /**
     * Filled from General by cargarNombreAgru.
     */
    private int piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm;
    private String[] pcNomAgru;
    //variables auxiliares para calculo de tamaño unitario y comercial
    private float pdTamU, pdTamC;

	
	//DIALOGOS
	private ProgressDialog progress;
	//Dialogo Aviso
	private Dialog customDialog=null;
	/**
	 * Only created when DialogoAviso is asked for yes/no buttons; its callback throws so that a
	 * nested Looper.loop started by that dialog can be left.
	 */
	private Handler handler=null;

	/**
	 * The startup steps run in a fixed order: database, gestores, General, then old lines are
	 * removed and the list is built. Each step depends on the one before it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_listainven);
		//DIALOGOS
		progress =new ProgressDialog(this);
		
		// The calling intent must carry these extras; with no extras at all, every read below
		// fails on a null bundle.
		Bundle bundle = this.getIntent().getExtras();
		// RECOGEMOS VALORES PARAMETROS		
		// recoger números pasados entre formularios 
		pcPed = bundle.getString("Pedido");
		pcSerie = bundle.getString("Serie");
		piEjer = bundle.getInt("Ejercicio");
		piCen = bundle.getInt ("Centro");
		// The terminal arrives as text and is parsed, so a non-numeric value throws
		// NumberFormatException and the activity fails to start.
		piTer =Integer.parseInt(bundle.getString("Terminal"));
		pdNum = bundle.getFloat("Numero");
		pcDocDoc = bundle.getString("DocDoc");
		pcTipDoc = bundle.getString("TipoDocu");
		pcTipoTRZ = bundle.getString("TipoTRZ");
		pcClaTramo = bundle.getString("TipoDocu");
		pcParAgePV = bundle.getString("AgePV");
		pcParAgeTR = bundle.getString("AgeTR");
		pcTipoTR = bundle.getString("TipoTR");
		pcTR = bundle.getString("TR");
		piTari = bundle.getInt("Tarifa");
		
		// referenciar los documentos con variables
		lv1 = (ListView) findViewById(R.id.listView1);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		// The total is not used on this screen, so it is hidden and the shared list layout only
		// shows the title.
		tvTotal.setVisibility(View.GONE);
		tvTitulo = (TextView) findViewById(R.id.tvTitulo);
		tvTitulo.setText("ESCALADO");
				
		//FUNCIONES PROPIAS
        btnSalir = (Button)findViewById(R.id.btnSalir);  	
		// ACCIONES AL HACER CLICK SOBRE UN BOTÓN...
        btnSalir.setOnClickListener(new View.OnClickListener() {
            // TmpSelAs is emptied before returning RESULT_CANCELED, so a cancelled selection
            // leaves nothing behind for the next caller.
            public void onClick(View v) {            		
    			BorraTodo();
				setResult(RESULT_CANCELED);
    			finish();
    			//cierra BBDD 
    			if (db != null) {db.close();}
    			myBDAdapter.close();
            }
        });
        //BBDD 
      		if (AbrirBD()==true){
      			cargaGestores();
      			if (CargaGenerales()==true){
      				// mete decimales de cada zona
      				piDeciCan = oGeneral.getDeciCan();
      				piDeciDto = oGeneral.getDeciDto();
      				piDeciPre = oGeneral.getDeciPre();
      				piDeciPV = oGeneral.getDeciPV();
    				//eventos de componentes
      				Eventos();
      				//borra lineas de YaGrabado
      				BorraYaGrabado();
      				//cargar la lista con los articulos escalados
      				CargaEscalado();
      			}
      		}				

		
}
	// *** PROGRAMACION DE EVENTOS
	private void Eventos() {
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//lógica para manejar el evento clic
				String cArt="";
				ArtListAdapter adap=null;
		        // The adapter stores a header row's group number where article rows hold their
		        // presentation. For a header row, getPress therefore returns the group number.
		        adap = (ArtListAdapter) parent.getAdapter();
		        cArt = adap.getCodigo(position);
		        piGrupo = adap.getPress(position);
		        		      
		        // Header rows are stored as "GRUPO : " and trim() turns that into "GRUPO :", so
		        // only a header click matches; clicks on article rows do nothing.
		        if (cArt.trim().equals("GRUPO :")) {
		        	// GrabaLineas must run first: it reduces TmpSelAs to the chosen group, and
		        	// NuevaPrEScalado then writes every row still in that table.
		        	GrabaLineas(piGrupo);
		        	NuevaPrEScalado();
		        	setResult(RESULT_OK);
		        	finish();
	    			//cierra BBDD 
	    			if (db != null) {db.close();}
	    			myBDAdapter.close();
		        	
		        }
			}
		});//evento click

		
	}	
//	*** funciones
//	CARGA LISTA ARTICULOS ESCALADOS
	private void CargaEscalado() {	

        // Working values for one cursor row; iYaGru remembers the group of the previous row so
        // that a header is added only when the group changes.
        boolean lOK = false;
        int iGru = 0, iYaGru= 0,iSitu=0;
        String cArti="",cExi="";
        boolean lAltaGrupo=false;
        String cNomArt = "", cNomRes="",cImagen="";
    	int iPrs;
        float dExi=0;
        
		
		try {
	        // The inner join keeps only TmpSelAs rows whose article and presentation exist in
	        // ARTICULOS. The left join adds the default image when there is one, otherwise the
	        // image column is null. Ordering by fiSelOrd first keeps each group's rows together,
	        // which the header logic relies on.
	        String cQuery = " SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, A.fiArtSituacion, B.fcSelArt, B.fiSelPres, "
	        		      + " B.fiSelOrd, B.fdSelCan, C.fcArtImgFich as Img FROM (ARTICULOS as A INNER JOIN TmpSelAs as B "
	        		      + " On A.fcArtCodigo = B.fcSelArt AND A.fiArtPrese = B.fiSelPres) LEFT OUTER JOIN ARTIMG AS C "
	        		      + " ON B.fcSelArt = C.fcArtImgCod AND B.fiSelPres = C.fiArtImgPrese "
	        		      + " AND C.fcArtImgPredet=1 " 
	        		      + " ORDER BY B.fiSelOrd , B.fcSelArt , B.fiSelPres";										        		      			        		                     
	        		
			//inicializa lismodelos
			Lista_articulo.clear();// borra datos lista
			Cursor c;
			c=db.rawQuery(cQuery,null);
			// With no rows the loop is skipped and an empty adapter is still set on the list.
			if(c.moveToFirst()){
				//Recorremos el cursor hasta que no haya más registros
				do {
				    // Column indexes follow the SELECT list: 0 description, 1 fcArtRes, 4 article
				    // code, 5 presentation, 6 group, 7 quantity, 8 image.
				    cArti=c.getString(4);
				    iPrs=c.getInt(5);
		        	cNomArt=c.getString(0);
		        	cNomRes=c.getString(1);
		        	iGru=c.getInt(6);
		        	cImagen=c.getString(8);
		        	dExi=c.getFloat(7);
		       
		        	// Because iYaGru starts at 0, a header is added on the first row only when its
		        	// group is not 0. Example: groups 1,1,2 give header 1, two article rows,
		        	// header 2, one article row.
		        	if (iGru != iYaGru) {
		        		iYaGru = iGru;
		        		lAltaGrupo=true;
		        	}
	        		lOK=true;
	        		if (lOK==true) {
	        			//primero saca el grupo
	        			if (lAltaGrupo==true) {
	        				lAltaGrupo=false;
        					// Header row: code "GRUPO : " and the group number in the presentation
        					// slot, which the click listener reads back through getPress.
        					oArticulo = new Articulo("GRUPO : ", iGru, "", "", "", "", "", false,"",0);
            	        	Lista_articulo.add(oArticulo);
	        			}
        	        	//*** Poner situacion
        	        	iSitu = 1;
        	        	int iObje = 0;
        	        	if (iObje!=0) {
        	        			iSitu = 2;
        	        	}
	        			
        	        	// A quantity of 0 shows no extra text. Otherwise it is formatted with
        	        	// piDeciCan decimals, for example 3 with 2 decimals, after the
        	        	// "Cant.Regalo: " label.
        	        	cExi="";
	        	        if (dExi != 0) { 
		        	        	cExi = "Cant.Regalo: " + MdShared.fFormataVer(dExi, piDeciCan);

	        	        }
        	        	// meter la descripcion del articulo la nombre y codigo
            	        oArticulo = new Articulo(cArti, iPrs, cNomArt, cNomRes, cImagen,"",cExi, false,"",iSitu);
            	        //meter el articulo con la desc. del articulo escalado
            	        Lista_articulo.add(oArticulo);
	        		}
	        } while(c.moveToNext());
			}
			//cerrar cursor
			c.close();
			// A new adapter is built each time, so the list always shows exactly what
			// Lista_articulo holds after clear().
			adapter = new ArtListAdapter(FrmEscalados.this, Lista_articulo, false);
	        lv1.setAdapter(adapter);
		} catch (Exception e) {
			// Query or cursor errors end the load and are shown in a modal dialog; the list keeps
			// its previous adapter, if any.
			Aviso("Leyendo ficha ACME",e.getMessage());
		} 		
		
	}
	
		
	/**
	 * A blank title is replaced by a fixed default. The dialog cannot be cancelled with back, so
	 * only its single button closes it.
	 */
	public void Aviso(String cTitu,String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (cTitu.trim().equals("")) {
			builder.setTitle("Teradroid (Ejemplo)");
		}
		else {
			builder.setTitle(cTitu);
		}
	    builder.setMessage(cMensaje);
	    builder.setCancelable(false);		 	
	    
		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog,
			    		int id) {
			    		//cerramos el dialogo
		                dialog.cancel();		               
		                dialog.dismiss();
			    	}
				}
			);
		
		AlertDialog dialog = builder.create();
		dialog.show();				
	}//Aviso
	//DIALOGOS FIN	
	
	private void GrabaLineas(int iGrupo) {
		try {
			String cQuery = "SELECT * FROM TmpSelAs";	
	    	Cursor	crSelAs=db.rawQuery(cQuery,null);    		
			if(crSelAs.moveToFirst()){
				//Recorremos el cursor y borra los registros de los demas grupos
			    do{       	
			    	// Every row whose group differs from the chosen one is deleted. Afterwards
			    	// TmpSelAs holds only the chosen group, and that is what NuevaPrEScalado
			    	// writes to the document.
			    	if (crSelAs.getInt(0) != iGrupo) {
			    		// Column 0 of SELECT * is taken as fiSelOrd here, because its value is the
			    		// one matched against fiSelOrd in the DELETE.
			    		String cComm1="DELETE FROM TmpSelAs WHERE tmpSelAs.fiSelOrd = " +
			    			String.format(Locale.getDefault(),"%d",crSelAs.getInt(0));
					    db.execSQL(cComm1);							        		
			        }
			    	
			    }while(crSelAs.moveToNext());
		    }
			crSelAs.close();
			
		} catch (Exception e) {
			Toast.makeText(this, "(GrabaEscalados) " + e.getMessage(),Toast.LENGTH_SHORT).show();
		} 
	}

	/**
	 * Removes what an earlier pass wrote for this document. For documents other than "Pedido" it
	 * first gives back the stock of the escalado lines with the "-" sign, then deletes the
	 * escalado lines from PedidosLin, then their trazabilidad lines unless pcTipoTRZ is "0".
	 */
	private void BorraYaGrabado() {
	
		//BORRAR LINEAS YA GRABADAS AntE de GRABAR
	    if (pcDocDoc.trim().equals("Pedido") == false) {
	    	// Same store choice as ActuExistencias: a blank pcPed works on ALMAWW, any other value
	    	// on ALMACEN.
	    	if (pcPed.trim().equals("")) {
	    		//*** MARCA COMO ELIMINADO REGALOS DE PREVENTA
	    		gestorALMAWW.SubLineasEsca(pcPed, piEjer, pcSerie, piCen, 
	    				piTer, pdNum, "-", pcTipDoc, "ESCALADO",piDeciCan);
	    	}
	    	else
	    	{
	    		//*** MARCA COMO ELIMINADO REGALOS DE PREVENTA
	    	    gestorALMACEN.SubLineasEsca(pcPed, piEjer, pcSerie, piCen, 
	    				piTer, pdNum, "-", pcTipDoc, "ESCALADO",piDeciCan);
	    				
	    	}
	    }
	    //***BORRAR LINEA PEDIDO
	    gestorPEDLIN.BorraEscalado(pcPed , piEjer, pcSerie, piCen, piTer, pdNum);
	    //*** MARCA COMO BORRADAS LAS LINEAS DE TRAZABILIDAD
	    if (pcTipoTRZ.trim().equals("0") == false ) {
	    		gestorPEDLINTRZ.BorraEscalado(pcPed, piEjer, pcSerie, piCen, piTer, pdNum);
	    }		
    
		
	} //BorraYaGrabado

	
	/**
	 * Turns each TmpSelAs row into a document line by way of LineaPREX. Each row reads the last
	 * line number and adds 1 to its sub-line count, so every row is added as a further sub-line
	 * under the current last line.
	 */
	private void NuevaPrEScalado() {
		Cursor rdr1;
	    String lcObsArt = "";
	    int liObsPrs = 0;
	    float ldCalCanPrE = 0;
	    
	    
	    try {
	    		String cQuery =" SELECT * " + 
	    					   " FROM TmpSelAs " ;
	    		// The database is opened again when an earlier step has closed it.
	    		if (db.isOpen() == false) {AbrirBD();}
	    		rdr1=db.rawQuery(cQuery,null);
	    		// Nos aseguramos de que existe al menos un registro
	    		if(rdr1.moveToFirst()){
	    		    // Recorremos el cursor hasta que no haya más registros
	    		    do{
	    			int liLin = gestorPEDLIN.LineaLAST(pcPed, piEjer, pcSerie, piCen, piTer, pdNum);//última línea
	    	 		int liSul = gestorPEDLIN.NumSubLineas(liLin, pcPed, piEjer, pcSerie, piCen, piTer, pdNum) + 1;
	    	 		boolean lOK=true;
					// Columns 1, 2 and 3 are read as article, presentation and quantity; a read
					// error skips only that row.
					try {
		    			lcObsArt =rdr1.getString(1);//COD, des. y tipo IVA del artículo
		    			liObsPrs=rdr1.getInt(2);// presentación
		    			ldCalCanPrE=rdr1.getFloat(3);// cantidad
					}catch(Exception e) {
					    //PINTAMOS ERROR EN LECTURA DEL CURSOR
						lOK=false;
					}
					
					if (lOK==true) {
						LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE);
					}
				}while(rdr1.moveToNext());
			}
			rdr1.close();
			
	    }catch(Exception e){
	         //PINTAMOS ERROR EN LECTURA DEL CURSOR
	    	Toast.makeText(this, "(GrabaLinEscalados) " + e.getMessage(),Toast.LENGTH_SHORT).show();
	    }
	}    			

	
    /**
     * Builds and inserts one PedidosLin row for an article and quantity at line liLin, sub-line
     * liSul. It also updates stock, looks up packaging taras, residue data and the tariff price.
     * Any exception is shown as a toast and nothing more is inserted.
     */
    private void LineaPREX(int liLin, int liSul,String lczzArt,int lizzPrs,float ldCalCanPrE) {	
    	//Annadir linea
    	String lczzDes, lczzTiV, lczzTip;
        float ldzzMul, ldzzSumTam, ldzzUndCsm, ldzzEnvAlmCan=0, ldzzEnvBasCan=0, ldzzEnvLogCan = 0, ldzzEnvComCan = 0,
              ldzzEnvCsmCan = 0, ldzzEnvPesCan = 0;
        String lczzTrz, lczzEnvAlmTav = "0", lczzEnvBasTav ="0", lczzEnvLogTav ="0";
        String lczzEnvComTav = "0", lczzEnvCsmTav ="0";
        String lczzEnvPesTav = "", lczzEnvAlmCod, lczzEnvBasCod, lczzEnvLogCod, lczzEnvComCod;
        String lczzEnvCsmCod, lczzEnvPesCod, cPreERefe = "";
        float ldzzEnvAlmTar = 0, ldzzEnvBasTar = 0, ldzzEnvLogTar = 0, ldzzEnvComTar = 0, ldzzEnvCsmTar = 0;
        float ldzzEnvPesTar = 0, ldzzUCom = 0, ldzzULog = 0, dPreEPorc = 0;
        int lizzTiV, lizzEnvAlmPrs, lizzEnvBasPrs, lizzEnvLogPrs; 
        int lizzEnvComPrs, lizzEnvCsmPrs, lizzEnvPesPrs, lizzSec, lizzDiv, lizzFam, lizzSuf, lizzGru, lizzFab, lizzMar;
        float dUCom = 0, dCom = 0, dULog = 0, dLog = 0;
        	
	
		try {
			//Lee articulo
	    	oArticulo = gestorART.leeArt(lczzArt, 
			String.format(Locale.getDefault(),"%03d",lizzPrs),true);
			//si no existe sale
			if (oArticulo == null) {
				return;
			}
	    	lczzDes = oArticulo.getDes();
			lczzTip = oArticulo.getTipArt();
			lizzTiV = oArticulo.getTiva();
			//*** TIPO IVA
			lczzTiV = oArticulo.getcTipoIva();
			//si no exixte códifo de tipo de iva se busca el antiguo
			if (lczzTiV.trim().equals("")) {
				lczzTiV = String.format(Locale.getDefault(),"%02d",(lizzTiV)) + "100000";
			    lczzTiV = MdShared.RPAD(lczzTiV.trim(), 40);   
			}	
			//*****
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
			ldzzUCom = oArticulo.getUndCom();
			ldzzULog = oArticulo.getUndLog();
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
				
			//PONEMOS EL LITERAL (P-PPRM) DELANTE DE LA DESCRIPCION
			lczzDes = "(P-PPRM)" + lczzDes.trim();
			
			//ajusta la descripcion a 50 caracteres
			if (lczzDes.length() <= 50) {
				lczzDes = MdShared.RPAD(lczzDes.trim(), 50);   
			}	
			String cVtaDes = lczzDes.substring(0, 50);
    	
    		
    		//*** DEJA LA CANTIDAD INPUT COMO VALOR INICIAL DE LOS BULTOS
			//PARA TIPO 2 SIEMPRE LOS BULTOS SON IGUAL QUE LA CANTIDAD
			String cVtaPrE = "1";
	        String cVtaPrECla = pcClaTramo;
	        int iVtaPrETip = 12;
	        float dVtaPrEVal = ldCalCanPrE;
	        float dVtaPrEAdi = 0;
	        //******************
    		float dVtaCsm = ldCalCanPrE, dVtaCan = ldCalCanPrE, dVtaPre = 0;
			
			if (lczzTip.trim().equals("2") == true) {	
				dVtaCsm = ldCalCanPrE;
	        	
	        } else {
	        	
	            if (ldzzMul != 1) {
		            dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul,oGeneral.getDeciCan());
		        }
		   }
				
			// Commercial and logistic counts are filled only when the consumption units divide
			// exactly. Example: 24 units, UCom 6 gives dCom 4; then ULog 2 divides UCom 6 into
			// dLog 3. With 25 units all four stay 0.
			if (ldzzUCom > 1) {
				if (dVtaCsm/ldzzUCom == MdShared.Redondea(dVtaCsm/ldzzUCom,0)) {
					dUCom = ldzzUCom; 
					dCom = (dVtaCsm / ldzzUCom); 
					if (ldzzULog > 1) {
						if (dUCom/ldzzULog == MdShared.Redondea(dUCom/ldzzULog,0)) {
							dULog = ldzzULog; 
							dLog = (dUCom/ldzzULog);
						}
					}
				}
			}else {
				// With no commercial unit above 1, the logistic count is taken straight from
				// consumption units. Example: 10 units and ULog 5 give dCom 10, dLog 2.
				if (ldzzULog > 1) {
					if (dVtaCsm/ldzzULog == MdShared.Redondea(dVtaCsm/ldzzULog,0)) {
						dUCom = ldzzUCom;
						dULog = ldzzULog; 
						dCom = dVtaCsm; 
						dLog = (dVtaCsm/ldzzULog);								
					}
				}
			}
				
			//*** ACTUALIZO EXISTENCIAS y STOCKS INSITU casos correctos
			ActuExistencias(lczzArt, lizzPrs, dVtaCan, 0, "R",0,0,"R");
				
			// ENVASES
			//Den principio le asignamos cero a las variables acumulativas
			//en este caso su valor debe ser cero
			lczzEnvAlmTav = "0"; lczzEnvBasTav = "0";
			lczzEnvLogTav = "0"; lczzEnvComTav = "0";
			lczzEnvCsmTav = "0"; lczzEnvPesTav = "";
			ldzzEnvAlmTar = 0; ldzzEnvBasTar = 0; ldzzEnvLogTar = 0; ldzzEnvComTar = 0; ldzzEnvCsmTar = 0;
			ldzzEnvPesTar = 0;
				    
			//SOLO BUSCA LOS ENVASES SI ESTAN ACTIVADOS EN GENERALES
			if (oGeneral.getEnvases().trim().equals("0") == false) { 
			//"ENVASES
				// ALMACEN
				if (lczzEnvAlmCod.trim().equals("") == false && lczzEnvAlmCod.trim().equals("-1") == false) {
					// leeArtEnv stores the found packaging in oArtEnv, which is read at once
					// before the next lookup replaces it.
					if (leeArtEnv(lczzEnvAlmCod,String.format(Locale.getDefault(),"%03d",lizzEnvAlmPrs)) == true) {
						ldzzEnvAlmTar = oArtEnv.getTara();
						lczzEnvAlmTav = oArtEnv.getVArTara();
					}
				}
		            			
				// BASICO
				if (lczzEnvBasCod.trim().equals("") == false && lczzEnvBasCod.trim().equals("-1") == false) { 	
					if (leeArtEnv(lczzEnvBasCod,String.format(Locale.getDefault(),"%03d",lizzEnvBasPrs)) == true) {
					    ldzzEnvBasTar = oArtEnv.getTara();
						lczzEnvBasTav = oArtEnv.getVArTara();
					}
				}
		            			
		        // LOGISTICO
				if (lczzEnvLogCod.trim().equals("") == false && lczzEnvLogCod.trim().equals("-1") == false) {
					if (leeArtEnv(lczzEnvLogCod,String.format(Locale.getDefault(),"%03d",lizzEnvLogPrs)) == true) {
		        	    ldzzEnvLogTar = oArtEnv.getTara();		                    	
						lczzEnvLogTav = oArtEnv.getVArTara();
					}
		        }
		            			
				// COMERCIAL
				if (lczzEnvComCod.trim().equals("") == false && lczzEnvComCod.trim().equals("-1") == false) {
					if (leeArtEnv(lczzEnvComCod,String.format(Locale.getDefault(),"%03d",lizzEnvComPrs)) == true) {
						ldzzEnvComTar = oArtEnv.getTara(); 
						lczzEnvComTav = oArtEnv.getVArTara();
					}
				}
		            			
				// CONSUMO
				if (lczzEnvCsmCod.trim().equals("") == false && lczzEnvCsmCod.trim().equals("-1") == false) {		            				
					if (leeArtEnv(lczzEnvCsmCod,String.format(Locale.getDefault(),"%03d",lizzEnvCsmPrs)) == true){
					    ldzzEnvCsmTar = oArtEnv.getTara();			           		
						lczzEnvCsmTav = oArtEnv.getVArTara();
					}
				}
		            			
				// PESAJE
				if (lczzEnvPesCod.trim().equals("") == false && lczzEnvPesCod.trim().equals("-1") == false) {	
					if (leeArtEnv(lczzEnvPesCod,String.format(Locale.getDefault(),"%03d",lizzEnvPesPrs)) == true){
					    ldzzEnvPesTar = oArtEnv.getTara();
						lczzEnvPesTav = oArtEnv.getVArTara();
					}
				}		            				
		    }	        				
			//"ENVASES FIN	     				
			    
		    //Cantidades envases 
		    //*********************************************
		    if (ldzzEnvAlmCan <= 0) {ldzzEnvAlmCan = 1;}
		    if (ldzzEnvBasCan <= 0) {ldzzEnvBasCan = 1;}
		    if (ldzzEnvLogCan <= 0) {ldzzEnvLogCan = 1;}
		    if (ldzzEnvComCan <= 0) {ldzzEnvComCan = 1;}
		    if (ldzzEnvCsmCan <= 0) {ldzzEnvCsmCan = 1;}
		    if (ldzzEnvPesCan <= 0) {ldzzEnvPesCan = 1;}
		       
			
			// The insert is skipped when this line and sub-line already exist for the document.
			if (gestorPEDLIN.YaExisteLi(pcPed, piEjer, pcSerie, piCen, piTer, pdNum, liLin, liSul) == false) {
			//	AÑADO LA LINEA DE PREVENTA
				String cTienePress ="0";
				int iMedida=0;
				
				if (MdShared.isNumerico(oArticulo.getMed(),0) == true ) {StringToInteger(oArticulo.getMed());}
				// si tiene presentacion pone un 1 si no un 0
				if (TienePrese(lczzArt) == true) {
					cTienePress = "1";
				}
				float dImpPV = oArticulo.getPV();
					
				//BUSCA GRUPO TR Y TIPO
				int iGrupoTR=0, iTipoTR=0;
				float dImpTR=0;
				// No residue charge when the agent TR parameter is not "0" and either TipoTR or TR
				// is "0". Otherwise the article's group is used; an unknown group keeps the group
				// number but leaves type and amount at 0.
				if (pcParAgeTR.trim().equals("0") == false
						&& (pcTipoTR.trim().equals("0") == true || pcTR.trim().equals("0")== true)) {
					iGrupoTR=0; iTipoTR=0; dImpTR=0;
				
				} else {				
					iGrupoTR=oArticulo.getTR();
					oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
					if (oResiduos != null) {
						iTipoTR=StringToInteger(oResiduos.getTipo());
							dImpTR = oResiduos.getImporte();
					}
				}
				
				//medida del articulo, 6 si no es numerica
				if (MdShared.isNumerico(oArticulo.getMed().trim(),0) == true) {
					iMedida = Integer.parseInt(oArticulo.getMed().trim());
				} else {
					iMedida = 6;
				}
					
				//poner a cero las variables tamano unitario
				pdTamC=0;
		    	pdTamU=0;
		    	//calcular el tamño unitario pdTamU y comercial pdTamC
		    	fxTamC(lczzTip,ldzzSumTam, ldzzMul, ldzzUndCsm);
		    	String cClaseART = "";
		    	String cClaveAG = "";
		    	//PONE EL FLAG DE REGALO A VERDADERO ******
		    	plRegalo=true;
		    	//****************************************
		    	
		    	cClaseART=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
    			// Next value for fiPedLin_Ind, the first column of the insert.
    			int iNum = gestorPEDLIN.siguienteID();
	    		// The column list and the VALUES text built in cComm2 to cComm6 must keep the same
	    		// count and order; adding or moving a column means changing both.
	    		String cComm1="INSERT INTO PedidosLin(" +
	    			 "fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , " +
	    			 "fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
	    			 "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB , " +
	    			 "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog , " +
	    			                		
	    			 "fdCANCom , fdCANCsm , fdCan , " +
	    			 "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan , " +
	    			 "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan , " +
	    			                		
	    			 "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan , " +
	    			 "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan , " +
	    			                		
	    			 "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan , " +
	    			 "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan , " +
	    			                		
	    			 "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
	    			 "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
	    			 "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
	    			 "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
	    			 "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
	    			 "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
	    			 "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , " +
	    			 "fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
	    			 "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
	    			 "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP, fdPrEExterna," +
	    			 "fcPrERefeEsta, fiReserva,  fcProvision, fcDepoExc ) " +
	    			 "VALUES (";
		    	// Ejercicio is padded to 4 digits, terminal to 2 and line to 3. pdNum is formatted
		    	// with %f and commas are turned into dots for SQL, for example 12.5 under a comma
		    	// locale goes from "12,500000" to "12.500000". Single quotes in the description
		    	// are doubled.
		    	String cComm2= 	    	 String.format(Locale.getDefault(),"%d",iNum) + "," +
	    			 "'" + pcPed +  "'," + String.format(Locale.getDefault(),"%04d",piEjer) + ",'" + pcSerie + "',"+ String.format(Locale.getDefault(),"%d",piCen) + 
	    			 "," + String.format(Locale.getDefault(),"%02d",piTer) + "," + String.format(Locale.getDefault(),"%f",pdNum).replace(",", ".") + "," + String.format(Locale.getDefault(),"%03d",liLin) + 
	    			 "," + String.format(Locale.getDefault(),"%d",liSul) + ",'" + lczzArt + "'," + String.format(Locale.getDefault(),"%03d",lizzPrs) + ",'" + cTienePress + "','" + oArticulo.getDOS() + "','" + cVtaDes.replace("'", "''") + "'," + 
	    			 String.format(Locale.getDefault(),"%d",lizzTiV) + ",'" + lczzTip + "'," + String.format(Locale.getDefault(),"%d",lizzSec) + "," + String.format(Locale.getDefault(),"%d",lizzDiv) + "," + 
	    			 String.format(Locale.getDefault(),"%d",lizzFam) + "," + String.format(Locale.getDefault(),"%d",lizzSuf) + "," +  String.format(Locale.getDefault(),"%d",lizzGru) + "," + String.format(Locale.getDefault(),"%d",lizzFab) +
	    			 "," + String.format(Locale.getDefault(),"%d",lizzMar) + ",'"  + oArticulo.getGEsUnd() + "'," + String.format(Locale.getDefault(),"%d",iMedida) +"," + MdShared.FloatToString(ldzzMul,2)+ "," + MdShared.FloatToString(dUCom,0)+
	    			 "," + MdShared.FloatToString(dULog,0) + "," + MdShared.FloatToString(oArticulo.getLogBase(),0) + 
	    			 "," + MdShared.FloatToString(oArticulo.getAlmBase(),0) + "," + MdShared.FloatToString(oArticulo.getUndAlm(),2) + "," +
	    			 String.format(Locale.getDefault(),"%d",0)+ ",";
		    				                		
	    			// Fills fdCANAlm and fdCANBas with 0, then fdCANLog, fdCANCom, fdCANCsm and
	    			// fdCan with dLog, dCom, dVtaCsm and the quantity.
	    			String cComm3= MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(0,2) + "," + MdShared.FloatToString(dLog,2) +
	    					"," + MdShared.FloatToString(dCom,2) + "," + MdShared.FloatToString(dVtaCsm,2) + "," + MdShared.FloatToString(dVtaCan,piDeciCan) +
	    					",'" + lczzEnvAlmCod + "'," + String.format(Locale.getDefault(),"%d",lizzEnvAlmPrs) +
	    					"," + MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",'" + lczzEnvAlmTav + "'," + MdShared.FloatToString(ldzzEnvAlmCan,piDeciCan) +",'" + lczzEnvBasCod + "'," + 
	    					String.format(Locale.getDefault(),"%d",lizzEnvBasPrs) + "," + MdShared.FloatToString(ldzzEnvBasTar, 2) + ",'" + lczzEnvBasTav +
	    					"'," + MdShared.FloatToString(ldzzEnvBasCan,piDeciCan) + ",'";

	    			
	    			// After the six packaging blocks come fdTara 0, fdPrecio 0, discount type '%',
	    			// fdDto 0, the article's fcDtoPP, fdIPV and the three residue fields.
	    			String cComm4=lczzEnvLogCod + "'," + String.format(Locale.getDefault(),"%d",lizzEnvLogPrs) +
	    					"," + MdShared.FloatToString(ldzzEnvLogTar, 2) + ",'" + lczzEnvLogTav + "'," + MdShared.FloatToString(ldzzEnvLogCan,piDeciCan) +
	    					",'" + lczzEnvComCod + "'," + String.format(Locale.getDefault(),"%d",lizzEnvComPrs) + "," + MdShared.FloatToString(ldzzEnvComTar, 2) + ",'" + 
	    					lczzEnvComTav + "'," + MdShared.FloatToString(ldzzEnvComCan,piDeciCan) + ",'" + lczzEnvCsmCod + "'," + 
	    					String.format(Locale.getDefault(),"%d",lizzEnvCsmPrs) + "," + MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",'" + lczzEnvCsmTav + "'," +
	    					MdShared.FloatToString(ldzzEnvCsmCan,piDeciCan) + ",'" + lczzEnvPesCod + "'," + String.format(Locale.getDefault(),"%d",lizzEnvPesPrs) +
	    					"," + MdShared.FloatToString(ldzzEnvPesTar, 2) + ",'" + lczzEnvPesTav + "',"  + MdShared.FloatToString(ldzzEnvPesCan,piDeciCan) +
	    					"," + MdShared.FloatToString(0,piDeciCan) + "," + MdShared.FloatToString(dVtaPre,piDeciPre)+  ",'%'" + 
	    					"," + MdShared.FloatToString(0,piDeciDto) + ",'" + oArticulo.getDtopp() + "'," + MdShared.FloatToString(dImpPV,6) +
	    					","  + String.format(Locale.getDefault(),"%d",iGrupoTR) + "," +
	    					String.format(Locale.getDefault(),"%d",iTipoTR) + "," + MdShared.FloatToString(dImpTR,6) +
	    					",'0','0','0'," + MdShared.FloatToString(0,2) + ","
	    					+ MdShared.FloatToString(oArticulo.getAlmPes(),3) + "," + MdShared.FloatToString(oArticulo.getLogPes(),3)+ "," +
	    					MdShared.FloatToString(oArticulo.getComPes(),3)+ "," + MdShared.FloatToString(oArticulo.getSumPes(),3) + "," +
	    					MdShared.FloatToString(oArticulo.getAlmVol(),3)+ "," + MdShared.FloatToString(oArticulo.getLogVol(),3) + "," +
	    					MdShared.FloatToString(oArticulo.getComVol(),3) + "," + MdShared.FloatToString(oArticulo.getSumVol(),3) + ",";
	    							
	    			// Zero and blank offer and promotion fields, then the fcPrE values prepared
	    			// above and the trazabilidad code.
	    			String cComm5= 
	    					String.format(Locale.getDefault(),"%d",0)+ ",'0','0','', 0" + 
	    					", 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '','" + cVtaPrE + "'"+
	    					",'" + cVtaPrECla + "'," + String.format(Locale.getDefault(),"%d",iVtaPrETip) +
	    					","+ MdShared.FloatToString(dVtaPrEVal,piDeciPre) + "," + MdShared.FloatToString(dVtaPrEAdi,piDeciPre) +
	    					",'" + lczzTrz +"'";
	    			// BuscaTarifa is written twice, into fdPrTarifa and fdPrAju, and fcRecu is
	    			// 'R', the same code passed to ActuExistencias.
	    			String cComm6=",'R','',"+MdShared.FloatToString(BuscaTarifa(),piDeciPre) + 
							",'','',"+MdShared.FloatToString(oArticulo.getPesAprox(),4)+","+
							MdShared.FloatToString(oArticulo.getTol(),4)+ ","+
							MdShared.FloatToString(pdTamU,6)+","+MdShared.FloatToString(pdTamC,6)+","+
							MdShared.FloatToString(BuscaTarifa(),piDeciPre)+",'0','',"+
							"'', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1','" +
							lczzTiV + "','"+cClaseART+"','"+cClaveAG+"',"+dPreEPorc+" , '" +
							cPreERefe + "', 0,'','0')";

					String cCommand= cComm1+cComm2+cComm3+cComm4+cComm5+cComm6;
	    			    		
	    			// A failure here only shows a toast; the stock change made earlier in this
	    			// method stays.
	    			db.execSQL(cCommand);
		    	
			}
			// fin de If de adición si no existe nueva línea
	    }  catch (Exception e) {
	    	Toast.makeText(this, "(LineaPREXEscalados) " + e.getMessage(),Toast.LENGTH_SHORT).show();
	    }		

	
	}
	
	/**
	 * Returns true and leaves the packaging article in oArtEnv when found; returns false when the
	 * lookup returns null or throws.
	 */
	private boolean leeArtEnv(String cCodigo,String cDE) {
		
		try {
			oArtEnv = gestorART.leeArtEnva(cCodigo,cDE);
			//si existe
			if (oArtEnv != null) {
				return true;
				
			}else {
				return false;
			}
		} catch (Exception e) {
			Toast.makeText(this, "(LeeArtEnvEscalados) " + e.getMessage(),Toast.LENGTH_SHORT).show();
			return false;
		}	
	}
//*** ACTULIZA LAS EXISTENCIAS DEL LA TABLA ALMACEN Y LAS AGRUPACIONES OPCIONA DE LA TABLA ALMAWW
	private void ActuExistencias(String cArti, int iPres, float dCan,int iUnd,String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes) {
		//PRIMERO ACTUALIZA ALMACEN
		if (cArti.trim().equals("***") == false) {
		  if (pcPed.trim().equals("")) { 
		    gestorALMAWW.ActuAlmaWW(cArti,iPres,"0",
	  		dCan,iUnd,cRecu,
	  		dCanAntes,dUndAntes,pcTipDoc,cRecuAntes,oGeneral.getDeciCan());}//ActuAlmaWW
		  else{gestorALMACEN.ActuAlmacen(cArti,iPres,"0",
	  		dCan,iUnd,cRecu,
	  		dCanAntes,dUndAntes,pcTipDoc,cRecuAntes,oGeneral.getDeciCan());
		  }//ActuAlmacen
		}
	}

	//***COMPRUEBA SI EXISTE PRESENTACION
	private boolean TienePrese(String cCodigo) {
		boolean lRes=false;
		try {
			// The code is left-padded to 10 characters before the lookup; an exception counts as
			// no presentation.
			cCodigo = MdShared.LPAD(cCodigo,10);
			lRes= gestorART.TienePrese(cCodigo);

		} catch (Exception e) { 
			Toast.makeText(this, "(TienePreseEscalados) " + e.getMessage(),Toast.LENGTH_SHORT).show();
			return false;
		}	
		return lRes;
}//TienePrese

//*** CALCULA LOS VALORES DE LOS TAMAÑOS UNITARIOS Y COMERCIALES
	private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
		//var para calcular
		float dMulT, dCmoC;
		
		try {
		  	//*** SI LA SUMA DE LOS TAMAÑOS ES CERO SE PONE A UNO
			pdTamU=dSumTam ;
		    if (pdTamU <= 0) {pdTamU = 1;}
		    //***CALCULA  EL TAMAÑO UNTARIO 
			if ((dMulti == 0) || cTipoArt.trim().equals("2")) {dMulT = 1;} else {dMulT = dMulti;} 
			dCmoC = (dCsm/dMulT);
			pdTamC = (pdTamU/dMulT);
			if (pdTamC <= 0){pdTamC =1;}
			
			if (cTipoArt.trim().equals("2")) {
				pdTamU = 1;
				pdTamC =1;
			}
			
		}catch (Exception e) {
	         Toast.makeText(this, "(fxTamCEscalados) " + e.getMessage(),Toast.LENGTH_SHORT).show();
		}
		
	}
	
	//*** BUSCA EL PRECIO DE LA TARIFA DEL PEDIDO
  private float BuscaTarifa() {
  float dRes= 0;   // resultado tarifa
  
	try {
	    switch(piTari) {
	      case 1: 
	    	  dRes= oArticulo.getTar1();
	        break;
	      case 2: 
	    	  dRes= oArticulo.getTar2();
	        break;
	      case 3: 
	    	  dRes= oArticulo.getTar3();
	        break;				        	 
	      case 4: 
	    	  dRes= oArticulo.getTar4();
	        break;
	      case 5: 
	    	  dRes= oArticulo.getTar5();
		    break;				        	 
	      case 6: 
	    	  dRes= oArticulo.getTar6();
	        break;
	    }
	  } catch (Exception e) {
		 Toast.makeText(this, "(BuscaTarifaEscalados) " + e.getMessage(),Toast.LENGTH_SHORT).show();
		 dRes =0;
	  }  
	return dRes;
	}  //BuscaTarifa

	  private void BorraTodo()
		{
			try
			{
				// Deletes every row of TmpSelAs, whatever group it belongs to.
				db.delete("TmpSelAs", null, null);
							
			}catch (Exception ex){
				Toast.makeText(this, "(BorraEscalados) " + ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

	
	@Override
	protected void onDestroy() {
		//cierra BBDD
		if (db != null && db.isOpen()) {db.close();}
		if (myBDAdapter != null) {myBDAdapter.close();}
		super.onDestroy();
	}

	//SQLite
	public boolean AbrirBD(){  
		try {
	        // Abrimos la BD en modo escritura 
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase(); 
			return true;
			} catch(Exception e) { 
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG ).show();
				return false;
			}   	            
		}	
		/**
		 * Must run after AbrirBD, because each gestor is given the current db; a failure is only
		 * shown as a toast.
		 */
		private void cargaGestores()
		{
			try{
				//inicializa gestores
				gestorGEN = new GestorGeneral(db);
				gestorALMAWW = new GestorAlmaWW(db);
				gestorALMACEN = new GestorAlmacen(db);
				gestorTMPSEL = new GestorTmpSel(db);
				gestorPEDLIN = new GestorPedLIN(db);
				gestorPEDLINTRZ = new GestorPedLinTRZ(db);
				gestorART = new GestorArt(db);
				gestorTR = new GestorResiduos(db);
				
			}catch (Exception ex){
				Toast.makeText(this, "(CargaGestores) " + ex.getMessage(), Toast.LENGTH_SHORT).show();
			} 			
		}
		//*** CARGA PARAMETROS GLOBALES AVANZADO
		private boolean CargaGenerales() {
			try { 
				oGeneral= gestorGEN.leeGeneral();
				if (oGeneral != null) {							
					return true;		
				} else {
					return false;
				}
				
			} catch (Exception e) {
				return false;
			}	
			
		}
//*** CARGA LAS AGRUPACIONES DEL PEDIDO
		private void cargarNombreAgru() {
			//ALMACEN
			this.piAgAlm = oGeneral.getAgAlm();
			//BASICA
			this.piAgBas = oGeneral.getAgBas();
			//LOGISTICO
			this.piAgLog = oGeneral.getAgLog();
			//COMERCIAL
			this.piAgCom = oGeneral.getAgCom();
			//CONSUMO
			this.piAgCsm = oGeneral.getAgCsm();
		}

		/**
		 * Commas become dots before parseInt, so "3,0" becomes "3.0", fails and gives 0, while " 7
		 * " gives 7.
		 */
		private int StringToInteger(String cValor) {
			try {
				int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
				return iRes;
			} catch (NumberFormatException nfe) {	
				//si no es numérico en valor es cero
				return 0;	
			}
		}
		//DIALOGOS 
		//Dialogo Aviso
		public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo,boolean lParada,boolean lSalida) {
			// The handler's callback throws on purpose: a message from a button ends the nested
			// Looper.loop below through its catch.
			if (lYesNo == true) {
				handler = new Handler(new Handler.Callback() {
				      @Override
				      public boolean handleMessage(Message msg) {
				        throw new RuntimeException();
				      }
				    });				
			}
			// Non-cancelable custom dialog whose title and two messages come from the arguments.
			customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    customDialog.setCancelable(false);
		    customDialog.setContentView(R.layout.dialogo_comun);
		    TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		    tvTitu.setText(cTitu);
		    TextView tvMensa =(TextView) customDialog.findViewById(R.id.tvMsj1);
		    tvMensa.setText(cMensaje);
		    TextView tvMensa2 =(TextView) customDialog.findViewById(R.id.tvMsj2);
		    tvMensa2.setText(cMensaje2);

		    LinearLayout lybtYN=(LinearLayout) customDialog.findViewById (R.id.lyBtYN);
		    LinearLayout lybtAcep=(LinearLayout) customDialog.findViewById (R.id.lyBtAcep);

		    tvMensa.setText(cMensaje);	    
		    Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		    Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		    Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		    btNo.setBackgroundResource(R.drawable.degradado_verde);
		    btSi.setBackgroundResource(R.drawable.degradado_verde);
		    btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		    LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		    linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
		 
		    // Shows either the Si/No row or the single Aceptar row, never both.
		    if ( lYesNo == false) {
		    	lybtYN.setVisibility(View.GONE);
		    	lybtAcep.setVisibility(View.VISIBLE);
		    }
		    else{
		    	lybtYN.setVisibility(View.VISIBLE);
		    	lybtAcep.setVisibility(View.GONE);
		    }
		    // No acts like the exit button: it wakes the waiting loop, empties TmpSelAs and
		    // returns RESULT_CANCELED.
		    btNo.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
					BorraTodo();
					setResult(RESULT_CANCELED);
	    			finish();
	    			//cierra BBDD 
	    			if (db != null) {db.close();}
	    			myBDAdapter.close();
		        }
		    });
		    
		    // Si does the same as a click on a group header, using the piGrupo stored by the last
		    // list click.
		    btSi.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
		        	GrabaLineas(piGrupo);
		        	NuevaPrEScalado();
	    			setResult(RESULT_OK);
	    			finish();
	    			//cierra BBDD 
	    			if (db != null) {db.close();}
	    			myBDAdapter.close();
		        }
		    });

		    btAceptar.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        }
		    });				
		    customDialog.show();
		    // With lParada the call waits in a nested message loop until Si or No sends its
		    // message. The exception it causes is caught here, and control then returns to the
		    // caller.
		    if (lParada == true) {
		    	try {
		    	      Looper.loop();
		    	}
		    	catch(RuntimeException e)
		    	{
		    	
		    	}
		     }
		    	
		}
}//Activity
