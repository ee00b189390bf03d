/*
 * Screen for reordering the clients visited on a sales route for a chosen weekday. onCreate opens
 * the SQLite database, builds the managers that share it and reads the general settings, then
 * fills the day and route spinners and wires the listeners. The clients for the selected route and
 * day are loaded into lvruta and can be reordered by drag and drop or through a position dialog.
 * Every change sets plModificado. A pending order is saved by deleting the route/day rows and
 * rewriting each adapter row with its new 1-based position, either synchronously before switching
 * route or day, or through GrabarNueOrd when Aceptar is pressed.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.DragEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jalvolix.adapters.IncilinAdapter;
import jalvolix.adapters.OrdVisitaAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorOrdenDia;
import jalvolix.beans.Cliente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.OrdenDia;
import jalvolix.uti.DialogoOrdVisita;

public class FrmOrdVisitas extends Activity {

	private ArrayAdapter<String> DiasAdapter ;
	private IncilinAdapter adapRut;
	private int piPosIni;
	private int piPosfin;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN ;
	private GestorCliente gesCliente ;
	private GestorBD myBDAdapter ;
	private GestorOrdenDia gesOrdDia;
	private Cliente oCliente;
	private General oGeneral ;
	private Combo oCombo ;
	private String pcShLicencia, pcShEmpresa, pcShDelegacion, pcRuta , pcDia, pcCliEnvio;
	/**
	 * plInicio skips the client load on the first route selection; plModificado marks an unsaved
	 * reorder and drives both the save-before-switch logic and the exit confirmation.
	 */
	private boolean plInicio=true, plVisDiaria , plModificado=false;
	private ListView lvruta;
	private Button btnSalir , btnAceptar;
	/**
	 * piPosAnt remembers the last day position loaded so that reselecting the same day does not
	 * reload; piOldOrd holds the list position being moved through the dialog.
	 */
	private int piPosAnt=-1 , piOldOrd;
	Spinner spDias , spRut;
	/**
	 * Set when a drag starts and cleared once its move has been applied, so a drop followed by the
	 * drag-ended event moves the row only once.
	 */
	private boolean plYaCambio=false;
	private final ArrayList<Combo>arrRut =  new ArrayList<Combo>();
	private final String[] pcDias = new String[] {"Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado", "Domingo" };
	private final ArrayList<String>ArrDias = new ArrayList<String>();
	private ProgressDialog progress;
	private Dialog customDialog=null;
	private Handler handler=null;
	ArrayList<OrdenDia>datos;
	OrdVisitaAdapter adapter;
	Context context;
	public DialogoOrdVisita.myOnClickListener  myListener;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_ordvisita);
        spDias = (Spinner)findViewById(R.id.spdia);
        spRut = (Spinner)findViewById(R.id.spinner1);
        btnSalir = (Button)findViewById(R.id.btnSalir);
        btnAceptar = (Button)findViewById(R.id.btnOk);
        lvruta = (ListView)findViewById(R.id.lvordruta);

        progress=new ProgressDialog(this);
        // The day spinner stays hidden until the settings have loaded and its adapter is set.
        spDias.setVisibility(View.GONE);
        
        //Abrir Base Datos
        if ( AbrirBD()==true ){
        	CargaGestores();
        	//Carga Parametros SharedPreferences
        	leeParametros();
        	if (CargaGenerales()==true){
        		pcCliEnvio = oGeneral.getSelCli();
        		// Daily-visit mode needs the third character of the function string to be "1" and
        		// the client selection mode to be "3"; it switches CargaSpRut to the RUTASWW
        		// table.
        		if (oGeneral.getFun().substring(2, 3).trim().equals("1") && pcCliEnvio.trim().equals("3") ){
        			plVisDiaria = true ;
        			
        		}
        		
        		cargarSpDias();
        		spDias.setVisibility(View.VISIBLE);
        		CargaSpRut();
        		Eventos();
        		if (oGeneral.getSelCli().trim().equals("2")) {//Es directo
        		}else if (oGeneral.getSelCli().trim().equals("3")) {//Cliente Envio
        		}
        		
        	}
        }//Fin Abrir Base Datos
        
      //evento click del boton salir
        btnSalir.setOnClickListener(new OnClickListener() {

        		@Override
        		public void onClick(View arg0) {
        			if (plModificado){
        				DialogoAviso("Orden Ruta","Perderemos los Cambios","¿Confirma Abandonar?",true);
        			}else{
        				Salida();
        			}
        		}
        	}); 
        
        //evento click del boton aceptar
        btnAceptar.setOnClickListener(new OnClickListener() {

        		@Override
        		public void onClick(View arg0) {
        					// The existing rows for the current route and day are deleted first,
        					// so the background task can write the whole list back with fresh
        					// positions.
        					gesOrdDia.borraRuta(Integer.parseInt(pcRuta), pcDia);	       
        					new GrabarNueOrd().execute();
        					

        				}
        	}); 
        	
        

    }
	
	
	private void Eventos(){

		
		lvruta.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad, View vi, int position, long arg3) {
				// myListener is read when the click happens, so it has already been assigned
				// further down in Eventos; the dialog gets the list size and the tapped position
				// so it can validate the new order.
				DialogoOrdVisita cdd=new DialogoOrdVisita(FrmOrdVisitas.this,myListener);
				piOldOrd = position;
				cdd.piUltimo = adapter.getCount(); 
				cdd.pcNomFis =adapter.getcNomFis(position);
				cdd.piOldOrd =piOldOrd;
				cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				cdd.show();
			}
		});
		
		
		spRut.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
					long id) {
				oCombo = (Combo) spRut.getSelectedItem();
				if (plModificado){
					// The save runs before pcRuta is replaced, so the pending order is written
					// under the route that was being edited, not the newly chosen one.
					gesOrdDia.borraRuta(Integer.parseInt(pcRuta), pcDia);	       
					grabar();
				}
				pcRuta =  oCombo.getCod();
				// The first selection only records pcRuta; after that each route change reloads
				// the clients for the current day.
				if (!plInicio) {//La primera vez no hay que cargar Clientes
					CargalvClientes(Integer.parseInt(pcRuta),pcDia);
				}
				plInicio = false ;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
			
		});
		
		
		spDias.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Saving happens before the same-day check and before pcDia changes, so the edits
				// go to the previously shown day.
				if (plModificado){//Se graba si ha habido cambios
					gesOrdDia.borraRuta(Integer.parseInt(pcRuta), pcDia);	       
					grabar();
				}
				if (position == piPosAnt) return;
				// Spinner positions map to day codes in which Sunday is "1" and Monday is "2"; for
				// example Miercoles at position 2 gives "4" and Domingo at position 6 gives "1".
				if (position==0){pcDia="2";piPosAnt=0;}
				if (position==1){pcDia="3";piPosAnt=1;}
				if (position==2){pcDia="4";piPosAnt=2;}
				if (position==3){pcDia="5";piPosAnt=3;}
				if (position==4){pcDia="6";piPosAnt=4;}
				if (position==5){pcDia="7";piPosAnt=5;}
				if (position==6){pcDia="1";piPosAnt=6;}
				CargalvClientes(Integer.parseInt(pcRuta),pcDia);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		//Resultado del dialogo de cambio de orden
		myListener= new DialogoOrdVisita.myOnClickListener() {
			   // Bridges the dialog result back into the activity; cRes, the index and the
			   // requested 1-based order are passed to cierredialogo.
			   public void finDialogo(int iInd, String cRes , int iNewOrd) {
				   cierredialogo(iInd,cRes,iNewOrd);
			   }
		};

		//Click largo para arrastrar el elemento
		lvruta.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
                    int position, long arg3) {
				ClipData data;
				// The drag payload is the row view's tag as plain text; the reorder itself uses
				// positions computed in the drag listener, not this data.
				ClipData.Item item = new ClipData.Item(v.getTag().toString());
				
				String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN} ;
				
				 data = new ClipData(v.getTag().toString(), mimeTypes, item);

				 DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
				 
		         v.startDrag(data,myShadow, null, 0);
			
					return true;
			}
		});
		/* Evento onDrag */	
		lvruta.setOnDragListener(new OnDragListener() {
				@Override
			   	public boolean onDrag(View v, DragEvent event) { 
					switch(event.getAction()){ 

					case DragEvent.ACTION_DRAG_STARTED: {
						int x = (int) event.getX();
						int y = (int) event.getY();
						// pointToPosition returns -1 when no row is under the point; the stored
						// start is shifted down by one, so a start on row 0 or outside any row
						// gives a negative value that the drop code treats as 0.
						piPosIni = lvruta.pointToPosition(x, y);
						piPosIni = piPosIni - 1;
						plYaCambio = true;
						break;
					}

					case DragEvent.ACTION_DRAG_LOCATION:
					case DragEvent.ACTION_DRAG_ENTERED:
					case DragEvent.ACTION_DRAG_EXITED: {
						int x = (int) event.getX();
						int y = (int) event.getY();
						int iPosActu = lvruta.pointToPosition(x, y);
						// Scrolls the list one row past the hovered position, down when it is
						// below the first visible row and up otherwise, so a drag can reach rows
						// that are off screen.
						if (iPosActu > lvruta.getFirstVisiblePosition() ){
							lvruta.smoothScrollToPosition(iPosActu+1);
						}else{
							lvruta.smoothScrollToPosition(iPosActu-1);
						}
						break;
					}

					case DragEvent.ACTION_DROP: 
					case DragEvent.ACTION_DRAG_ENDED: {
						int x1 = (int) event.getX();
						int y1 = (int) event.getY();
						
						// The end position can be -1 when the drop lands outside any row; it is
						// passed to adapter.onDrop unchanged.
						piPosfin = lvruta.pointToPosition(x1, y1);
					}
					//sigue en default para aplicar el cambio de orden
					default:
						try {
							if(piPosIni > -1)
							{
								
								if (plYaCambio){
									adapter.onDrop(piPosIni, piPosfin);
									adapter.notifyDataSetChanged();
									plYaCambio = false ;
								}
							}else{
								
								if (plYaCambio){
									piPosIni = 0;
									adapter.onDrop(piPosIni, piPosfin);
									adapter.notifyDataSetChanged();
									plYaCambio = false ;
								}
							
							}

						// This is set on every drop or end event, even when plYaCambio was already
						// false and no row moved.
						plModificado  = true ;
							

						} catch (Exception e){
							Aviso("Error Al cambiar Orden");
						}
						break;
						
				} // switch 

				return true; 
			   } 
			}); 

	}
	
	private void cierredialogo(int iInd, String cRes , int iNewOrd){

		try {
			// Only a "YES" answer applies the move; any other result leaves the list untouched.
			if(cRes.trim().equals("YES")){
				// iNewOrd is 1-based: with 5 rows, 6 gives 5 > 4 and is rejected, 3 moves the row
				// to index 2, and 0 or less goes to the top.
				if ((iNewOrd-1) > (datos.size()-1)){
					Aviso("Fuera de rango");
					return;
				}
				if(iNewOrd-1<0){
					adapter.onDrop(piOldOrd,0);
					adapter.notifyDataSetChanged();
				}else{
					adapter.onDrop(piOldOrd,iNewOrd - 1);
					adapter.notifyDataSetChanged();
				}
				plModificado  = true ;

				
			}else{
				return;	
			}
	
		} catch (Exception e) {
			Aviso("Error Al cambiar Orden");
		}
	
	
	}
	
	
	private void CargaSpRut(){
		String cQuery , cCod,cNom;
		
		 try {

			 int  iPos=0;
			// In daily-visit mode routes come from RUTASWW with the name in column 1; otherwise
			// they come from RUTAS with the name in column 2.
			if (pcCliEnvio.trim().equals("3") && plVisDiaria){
				cQuery = "SELECT * FROM RUTASWW ORDER BY fiRutWCod";
				Cursor rdr1 = db.rawQuery(cQuery, null);
				if (rdr1.moveToFirst()) {
					do {
						// Route codes are zero-padded to three digits, so 7 becomes "007"; the
						// listeners later parse them back with Integer.parseInt.
						cCod = String.format(Locale.getDefault(), "%03d",rdr1.getInt(0));
						cNom = rdr1.getString(1);
						oCombo = new Combo(cCod,cNom.trim());
						// arrRut is only appended to and never cleared, so this method relies on
						// running once, from onCreate.
						arrRut.add(oCombo);
						iPos=iPos+1;
					} while (rdr1.moveToNext());
				}//fin if vacio
				rdr1.close();
				adapRut =  new IncilinAdapter(this,arrRut);
				spRut.setAdapter(adapRut);
				spRut.setSelection(0);
			} else {
				cQuery = "SELECT * FROM RUTAS ORDER BY fiRutCod, fiRutOrd";
				Cursor rdr1 = db.rawQuery(cQuery, null);
				if (rdr1.moveToFirst()) {
					do {
						cCod = String.format(Locale.getDefault(), "%03d",rdr1.getInt(0));
						cNom = rdr1.getString(2);
						oCombo = new Combo(cCod,cNom.trim());
						arrRut.add(oCombo);
						iPos=iPos+1;
					} while (rdr1.moveToNext());
				}//Fin if vacio
				rdr1.close();
				
				adapRut =  new IncilinAdapter(this,arrRut);
				spRut.setAdapter(adapRut);
				spRut.setSelection(0);
			}

		} catch (Exception e) {
			Aviso("Error cargando rutas");
		}
	}
	 //Carga clientes en listView
    private void CargalvClientes (int iruta,String cDia )
	{
		String cQuery;
		
        int iOrdRuta, iOrdOrden, iOrdDE , iBaja;
        String cDias, cOrdCli , cNomFis,cNomCom,cDireccion,cSigla, cFreq;
        
         try
         {
        	 datos = new ArrayList<OrdenDia>();
 
        	 // The join with ORDRUT adds the visit frequency; grouping by client and delivery
        	 // address leaves one row per stop, ordered by the stored visit order.
        	 cQuery  ="SELECT OrdenDia.fiOrdDiaRuta, OrdenDia.fcOrdDiaDia, OrdenDia.fiOrdDiaOrden,"+ 
        			 " OrdenDia.fcOrdDiaCliente, OrdenDia.fiOrdDiaDirEnvio,"+ 
        			 " OrdenDia.fcOrdDiaModificado, ORDRUT.fcOrdFreq FROM OrdenDia, ORDRUT WHERE"+ 
        			 " OrdenDia.fiOrdDiaRuta ="+iruta +""+
        			 " AND OrdenDia.fcOrdDiaDia = '"+cDia+"'"+ 
        			 " AND OrdenDia.fiOrdDiaRuta = ORDRUT.fiOrdRuta"+
        			 " AND OrdenDia.fcOrdDiaCliente = ORDRUT.fcOrdCli"+
        			 " AND OrdenDia.fiOrdDiaDirEnvio = ORDRUT.fiOrdDE"+
        			 " GROUP BY fcOrdDiaCliente,fiOrdDiaDirEnvio " +
        			 " ORDER BY fiOrdDiaOrden ";

        	 Cursor cr = db.rawQuery(cQuery, null);
			
        	 if (cr.moveToFirst()) {
        		 do{
        			 iOrdRuta = cr.getInt(0);
        			 cDias = cr.getString(1);
        			 iOrdOrden = cr.getInt(2);
        			 cOrdCli = cr.getString(3);
        			 iOrdDE = cr.getInt(4);
        			 cFreq = cr.getString(6);

        			 // Active clients give their status through getSiTu; when no active record
        			 // exists, the client is read from the deregistered records and marked with
        			 // status 2.
        			 oCliente = gesCliente.leeCliente(cOrdCli, String.valueOf(iOrdDE));
        			 if (oCliente!=null){
	        			 cNomFis = oCliente.getNomFis();
	        			 cNomCom = oCliente.getNomCom();
	        			 cDireccion = oCliente.getDomicilio();
	        			 cSigla = oCliente.getSigla();	
	        			 iBaja=  Integer.parseInt(oCliente.getSiTu());
        			 }else{
        				 oCliente=gesCliente.leeClienteBaja(cOrdCli, String.valueOf(iOrdDE));
        				 cNomFis = oCliente.getNomFis();
	        			 cNomCom = oCliente.getNomCom();
	        			 cDireccion = oCliente.getDomicilio();
	        			 cSigla = oCliente.getSigla();	
	        			 iBaja=2;
        			 }
        			 
        			 OrdenDia ordVis = new OrdenDia (iOrdRuta,cDias, iOrdOrden,
        					 cOrdCli, iOrdDE ,cNomFis,cNomCom,cDireccion,cSigla,iBaja,cFreq);
        			 datos.add(ordVis);
        		 }while(cr.moveToNext());
        		 
        	 }
        	 // A new adapter replaces the old one, so any unsaved reorder in the previous adapter
        	 // is discarded; callers save before reloading when plModificado is set.
        	 adapter = new OrdVisitaAdapter(this,datos);
        	 lvruta.setAdapter(adapter);
        	 cr.close();
         }
         catch(Exception e)
         {
             System.out.println(e);
             Aviso("Error cargando Clientes");
         }
    }

	  //Grabar nuevo orden
    private void grabar() {
		int PosNew , iRuta , iDirEnvio;
		String cCliente, cModificado;
		try {

			// Each row is written with position i+1 and the modified flag "1"; callers delete the
			// route/day rows first so that no stale positions remain.
			for (int i=0; i<adapter.getCount(); i++) {
				PosNew=i+1;
				iRuta = adapter.getiRuta(i);
				cCliente = adapter.getcCodigo(i);
				iDirEnvio = adapter.getiDE(i);
				cModificado = "1";
				gesOrdDia.GrabaOrdenRuta(iRuta, pcDia, PosNew, cCliente,iDirEnvio ,cModificado );
			}
		    
			// Clearing the flag here lets the next route or day change proceed without saving
			// again.
			plModificado = false;//Para poder cambiar de ruta
			
		} catch (Exception e) {
		    Aviso("Error al Grabar nuevo Orden");
		}
	}
	@Override
	protected void onDestroy() {
		// The isOpen check lets this run safely after Salida has already closed the database.
		if (db != null && db.isOpen()) {
			db.close();
		}
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	//Abrir Base de Datos
	public boolean AbrirBD() {
		try {			
			myBDAdapter= new GestorBD(this);
			// A failure here makes onCreate skip all loading, leaving the spinners and list empty.
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
	        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();	       
	        return false; 
		}	
    }
	private void CargaGestores(){
		try {
			// All three managers share the one writable database opened in AbrirBD.
			gestorGEN = new GestorGeneral(db);
			gesCliente = new GestorCliente(db);
			gesOrdDia = new GestorOrdenDia(db);
		} catch (Exception e) {
		
			Toast.makeText(getApplicationContext() , ""+e  , Toast.LENGTH_SHORT).show();			
		}
	}//CargaGestores
	 //Carga General
	private boolean CargaGenerales(){
		boolean rc;
		try{
			// The settings object is used right after this in onCreate; returning false there
			// skips spinner loading and listener wiring.
			oGeneral = gestorGEN.leeGeneral();
			rc= true;
		}catch ( Exception e){
		    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();	       
			rc= false;
		}
		return rc;	
	}
	
	  //Carga de los dias en el spinner 
    private void cargarSpDias (){
    	
    	// The weekday names are appended to ArrDias; selecting position 0 triggers the day
    	// listener, which does the first client load.
    	ArrDias.addAll(Arrays.asList(pcDias));
        DiasAdapter = new ArrayAdapter<String> (this, R.layout.spinner_item, ArrDias);
        DiasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDias.setAdapter(DiasAdapter);
        spDias.setSelection(0);
    }
    
    // Cargar preferencia del dispositivo
	public void leeParametros(){
		// Licence, company and branch default to empty strings when the preferences are missing.
		SharedPreferences prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
	    pcShEmpresa = prefe.getString("empresa", "");
	    pcShDelegacion = prefe.getString("delegacion", "");
	}
	//Salida
    private void Salida(){
    	
    	// Closes the database and its helper before finishing; onDestroy then sees the closed
    	// database and closes the helper again.
    	if(db!=null){
			db.close();
		}
		myBDAdapter.close();
		finish();
    }	
    
    //Dialogo de aviso
    public void DialogoAviso (String cTitu , String cMensaje , String cMensaje2 , boolean lYesNo){

		
		// Manejador
	   if (lYesNo){

		   // The handler throws as soon as it gets a message; that exception is how the nested
		   // Looper.loop below is broken, turning this dialog into a blocking call.
		   handler=new Handler(new Handler.Callback() {
			   public boolean handleMessage(Message msg) {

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
		   //Layout botones
		   LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
		   LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);


		   tvMensa.setText(cMensaje);
		   //Siempre en modo Si/No
		   lybtYN.setVisibility(View.VISIBLE);
		   lybtAcep.setVisibility(View.GONE);
		   
		   //Control de botones
		// Manejando los botones de si/no del diálogo mandando NO (SI = SALIR DE LA PANTALLA)
		   Button btNo = (Button) customDialog.findViewById(R.id.btNo);

		   btNo.setOnClickListener(new View.OnClickListener() {

			   @Override
			   public void onClick(View view) {
						   // "No" posts a message to the handler; its exception unwinds
						   // Looper.loop, DialogoAviso returns and the user stays on the screen
						   // with the unsaved changes.
						   handler.sendMessage(handler.obtainMessage());
						   customDialog.dismiss();
						}
					});	
		// Manejando los botones de si/no del diálogo mandando SI (SI = salir de la pantalla)		
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);

		btSi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				// "Yes" leaves the screen without saving, closing the database and finishing the
				// activity.
				Salida();	
			}


		});	
		
		customDialog.show();
		if (lYesNo){
			try {
				// Runs a nested message loop on the UI thread so the call does not return until
				// "No" ends it by throwing; the caught RuntimeException is that expected exit.
				Looper.loop();
			}
			catch(RuntimeException e2){}
		}

	}

   
  //Dialogo de aviso
	 public void Aviso(String cMensaje){
		 // Non-cancelable alert with a single neutral button, used for every error message on this
		 // screen.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("Teradroid (Distribuciones Ejemplo)");
		 builder.setMessage(cMensaje);       
		 builder.setCancelable(false);
		 builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {                
				 dialog.cancel(); 
				 dialog.dismiss();
			 };
		 });

		 AlertDialog dialog = builder.create();
		 dialog.show();
	 }
	 
	 /**
	  * Writes the reordered list on a background thread behind a progress dialog, then reloads the
	  * list from the database on the UI thread.
	  */
	 private class GrabarNueOrd extends AsyncTask<String, Integer, Integer >
		{
			
			@Override
			protected void onPreExecute() {
				progress.setTitle("Guardando cambios..");
				progress.setMessage("Por favor espere.......");
				progress.setCancelable(false);
				progress.setIndeterminate(true);
				progress.show();
			}

			@Override
			protected Integer doInBackground(String... params) {
				int PosNew , iRuta , iDirEnvio;
				String cCliente, cModificado;
				
				try {

					// This follows the same write loop as grabar, reading from the adapter on the
					// worker thread while the modal progress dialog blocks further edits.
					for (int i=0; i<adapter.getCount(); i++) {
						PosNew=i+1;
						iRuta = adapter.getiRuta(i);
						cCliente = adapter.getcCodigo(i);
						iDirEnvio = adapter.getiDE(i);
						cModificado = "1";
						gesOrdDia.GrabaOrdenRuta(iRuta, pcDia, PosNew, cCliente,iDirEnvio ,cModificado );
					}

				} catch (Exception e) {
					//El aviso se muestra en el hilo principal
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Aviso("Error al Grabar nuevo Orden");
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer bytes) {
				// The flag is cleared even after an error, and the reload then shows whatever the
				// database now holds for this route and day, which may be empty, since the rows
				// were deleted before the task started.
				plModificado = false;//Ha sido grabado (o borrado)
				CargalvClientes(Integer.parseInt(pcRuta), pcDia);//Recarga
				progress.dismiss();
			}
		
		
		}


}
