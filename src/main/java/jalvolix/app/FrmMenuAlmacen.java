/*
 * Builds the truck warehouse menu. It opens the local SQLite database, reads the general settings
 * and the agent record, and shows five options whose enabled state depends on a mode character in
 * the settings and on agent flags. Tapping an option first counts rows in local tables through
 * DatosEnviar and ExecuteScalar, then either shows a blocking notice or starts the matching
 * screen. Screens started for a result rebuild the list when they return. The option arrays are
 * shared by the adapter and the click listener, and CargaAdapter rewrites entries 0 and 3 in place
 * for the two special modes.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jalvolix.adapters.menuconfigAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.General;

public class FrmMenuAlmacen extends Activity {
	ListView list;		
	TextView tvTitu;	
	Button btCancelar;	
	// Gestor de la Base de Datos
	private  GestorBD myBDAdapter;
	private SQLiteDatabase db;
	
	private General oGeneral;
	private Agente oAgente;
	
	private int piAge;					// Numero de agente	
	private String pcTipoTRZ;			// Tipo de trazabilidad	
	
	//manejadores de clases de acceso a datos
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE; 
	
	
	// Dialogo de aviso al cliente
	boolean plResul;
	private Dialog customDialog = null;
	private Handler handler = null;
	boolean plYaDialog = false;
	boolean plINI = true;
	
	boolean plINVCEN = false;			// Inventario almac central
    boolean plSOLORECA = false;			// Recargas emisores
    
	/**
	 * The five arrays are parallel by index: list position i maps to opcion[i], des1[i], des2[i],
	 * both icon arrays and activados[i]. Reordering them means changing TESTOpciones, CargaAdapter
	 * and the click listener too.
	 */
	String[] opcion  = {"Recarga", "Precarga", "Regularización", "Entrada de Inventario", "Listados de Inventario"};	
	String[] des1  ={"Carga/descarga mercancía diaria","Carga/descarga a preparar en almacén",
			"Regulariza mercancía camión", "Recoger stock total del camión","Informes stock camión"};	
	String[] des2  ={" " , " " ," ", " " ," "};	
	/**
	 * Both icon sets go to the adapter together with activados, and menuconfigAdapter decides
	 * which icon each row shows.
	 */
	Integer[] imageIdA = {R.drawable.recarga,R.drawable.precarga, R.drawable.cuadre, R.drawable.contar, R.drawable.inventarios};
	Integer[] imageIdD = {R.drawable.recarga_inac,R.drawable.precarga_inac, R.drawable.cuadre_inac, R.drawable.contar_inac, R.drawable.inventarios_inac};
	

	/**
	 * The same code is used for every screen started for a result, and onActivityResult does not
	 * check it.
	 */
	public static final int REQUEST_CODE = 100;
	@Override 
    protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_menualmacen);
		
		list = (ListView)findViewById(R.id.listView1); 
		tvTitu = (TextView)findViewById(R.id.tvTitu);
		btCancelar = (Button)findViewById(R.id.btnSalir);			
		
		// Boton salir
		btCancelar.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View arg0) {		
    			Salida();
    		}
    	});
		// All options start enabled, but this array only reaches the list after TESTOpciones
		// replaces it once the agent has loaded.
		Integer[] activados  ={1,1,1,1,1};
		try {
				// Abre base de datos		
		    	boolean lReso;
		    	lReso =	AbrirBD();
		    	
		    	if (lReso)										// Si apertura base de datos
		    	{
		    		// Crea gestores de acceso
			    	CargaGestores();
			    	
			    	// Carga general
			    	if (CargaGenerales()) 
			    	{	
			    		piAge = oGeneral.getAge();
			    		
			    		// Lee si es inventario central / solo recargas
			    		String cPlus = oGeneral.getPlus();
						// Character 10 of the plus string (index 9) selects the mode: "1" means
						// central warehouse inventory, "2" means emitter recharges, and anything
						// else means normal truck mode. A plus string shorter than 10 characters
						// throws here and ends in the "Error cargando menu" notice.
						if (cPlus.substring(9, 10).trim().equals("1")) { 
							plINVCEN = true;
							tvTitu.setText("Almacen Central");
						} else {
							plINVCEN  = false;
						}	
						
						if (cPlus.substring(9, 10).trim().equals("2")) {
							plSOLORECA = true;
							tvTitu.setText("Recargas Emisores");
						} else {
							plSOLORECA  = false;
						}	
									    		
			    		// The 13th character of the fun string (index 12) is kept as the
			    		// traceability type and passed to the regularisation and inventory entry
			    		// screens.
			    		pcTipoTRZ = oGeneral.getFun().substring(12, 13);
			    		
			    		// Carga datos del agente
			    		if (piAge != 0 && CargaAgente()) { 			    								    		
							
				    		// Reached only with a non-zero agent number and an agent row that
				    		// exists. Otherwise the list gets no adapter and no notice is shown.
				    		OcultaTeclado();
							activados = TESTOpciones();							
							menuconfigAdapter adapter = CargaAdapter(activados);
							
							list.setAdapter(adapter);
							list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									// The label is read at tap time from the array that
									// CargaAdapter may have rewritten. This is why each branch
									// accepts both the default label and the mode-specific label
									// for the same index.
									String cPulsa = opcion[position];
									// CAMPO 0																				
									if (cPulsa.trim().equals("Recarga") ||
										cPulsa.trim().equals("Recargas emisores")) {
										// Recarga
										lanzarRecarga();
									}
									
									// CAMPO 1																				
									if (cPulsa.trim().equals("Precarga")) {
										// Precarga
										lanzarPrecarga();								
									}
									
									// CAMPO 2																					
									if (cPulsa.trim().equals("Regularización")) {

										// Entrada regula
										lanzarRegula();									
									}
									
									// CAMPO 3	
									if (cPulsa.trim().equals("Entrada de Inventario") || 
										cPulsa.trim().equals("Inventario almacén central")) {

										// Inventaria
										lanzarEntrada();									
									}
									
									
									
									// CAMPO 4
									if (cPulsa.trim().equals("Listados de Inventario")) {									
										
										// Listados
										lanzarInventario();
									}									
									
									
								}							 
							});
			    		}
			    		
			    	} else { DialogoAviso("Almacén Camión","Error leyendo generales","",false,true,true); }
		    	
		    	}
		    	else
		    	{
		    		// AbrirBD has already shown the database error in a toast, and this notice
		    		// then closes the screen.
		    		DialogoAviso("Almacén Camión","Parada servicio","",false,true,true);
		    	}

			}catch (Exception e) {
				// Any exception during setup, such as a short settings string, lands here and
				// closes the screen after the user accepts.
				DialogoAviso("Almacén Camión","Error cargando menu",e.getMessage(),false,true,true);					
			}					   
				
	}
	
	/**
	 * Overwrites entries 0 and 3 of the shared arrays for the special modes. Calling it again
	 * after returning from a screen writes the same values, so repeated rebuilds give the same
	 * labels.
	 */
	private menuconfigAdapter CargaAdapter(Integer[] activados) {
		
		// Distribución de opciones
		if (plINVCEN) {
			opcion[3] = "Inventario almacén central";
			des1[3] = "Recoger stock almacen central";
			imageIdA[3] = R.drawable.invenalmacentral;
			imageIdD[3] = R.drawable.invenalmacentralinac;
		}
		if (plSOLORECA) {
			opcion[0] = "Recargas emisores";
			des1[0] = "Recoger recargas de los distintos emisores";
			imageIdA[0] = R.drawable.recarga_central;
			imageIdD[0] = R.drawable.recarga_inac;
		}
		
		return new menuconfigAdapter(this, opcion, des1, des2, imageIdA, imageIdD, activados);
	}
	
	public void OcultaTeclado()
	{
		// Keeps the keyboard hidden for this window and also hides it from whichever view has
		// focus, if any.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
		View cur_focus	= getCurrentFocus();		
		if (cur_focus != null) {
			inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Runs for every returning screen, whatever the request or result code, recomputing the
		// enabled options from the flags and agent loaded in onCreate.
		OcultaTeclado();
		// Se recrea el adaptador con las opciones actualizadas
		Integer[] activados = TESTOpciones();							
		menuconfigAdapter adapter = CargaAdapter(activados);
		
		list.setAdapter(adapter);
		
	}

	// Abrir pantalla de recargas
	private void lanzarRecarga() {	
		
		
		
		// Primero miro si hay datos de entrada de inventario pendientes.
		if (DatosEnviar(6)) {
			// Rows in the Inventa table mean an inventory entry is in progress, so recharges are
			// blocked until it is cleared.
			DialogoAviso("Recargas","Entrada de inventario iniciada","",false,true,true);				
		} else if (plSOLORECA) {
			Intent i;
			// In emitter recharge mode, character 48 of the varios string (index 47) chooses
			// between the two recharge screens: "1" opens FrmIniMAXReca and anything else opens
			// FrmIniPlusReca.
			if (oGeneral.getVarios().substring(47, 48).trim().equals("1")) {
				i = new Intent(this, FrmIniMAXReca.class);
			} else {
				i = new Intent(this, FrmIniPlusReca.class);
			}			

			startActivityForResult(i, REQUEST_CODE);
		} else {	
			Intent i = new Intent(this, FrmIniRecarga.class);
			startActivityForResult(i, REQUEST_CODE);
		}	 
		
	}

	
	// Abrir pantalla de precargas
	private void lanzarPrecarga() {	
				
		// Primero miro si hay datos de entrada de inventario pendientes.
		if (DatosEnviar(6)) {
			DialogoAviso("Precargas","Entrada de inventario iniciada","",false,true,true);				
		} else {
		
			// Precarga is started without a result, so returning from it does not rebuild the
			// list.
			Intent i = new Intent(this, FrmVPPrecarga.class);
			i.putExtra("DeciCan", oGeneral.getDeciCan()); 			// Decimales Cantidades
			i.putExtra("DeciPre", oGeneral.getDeciPre()); 			// Decimales Precios
			i.putExtra("DeciDto", oGeneral.getDeciDto());			// Decimales Descuentos	
			i.putExtra("DeciPv", oGeneral.getDeciPV());				// Decimales Punto Verde
			startActivity(i);
		}
	}


	// Abrir pantalla entrada regulariza
	private void lanzarRegula() {	
				
		// Primero miro si hay datos de entrada de inventario pendientes.
		if (DatosEnviar(6)) {
			DialogoAviso("Regularización","Entrada de inventario iniciada","",false,true,true);				
		} else {
		
			// Also started without a result, so the list is not rebuilt on return.
			Intent i = new Intent(this, FrmVPRegula.class);
			i.putExtra("TipoTRZ", pcTipoTRZ); 						// Tipo Trazabilidad
			i.putExtra("DeciCan", oGeneral.getDeciCan()); 			// Decimales Cantidades
			startActivity(i);
		}
	}

	/**
	 * Inventory entry is refused while orders, payments, audit rows or transfer headers are still
	 * stored locally. The data must be sent to the PC first.
	 */
	private void lanzarEntrada() {
		boolean lInvFab = false;
		
		String cSelCli = oGeneral.getSelCli();
		
		
		// A SelCli value of "1" is passed on as lInvFab = true.
		if (cSelCli.trim().equals("1")) {
			lInvFab = true;
		}								
		
		// The checks short-circuit, so counting stops at the first table with pending rows.
		if (DatosEnviar(1) || DatosEnviar(2) ||  DatosEnviar(3) || DatosEnviar(4)) {
			DialogoAviso("Entrada de inventario","Descargar antes datos al PC","",false,true,true);			
		} else {	    	
			
	    	Intent i = new Intent(this, FrmVPInvEnt.class);			
			i.putExtra("DOS", "0"); 								// Destino origen final
			i.putExtra("DeciCan", oGeneral.getDeciCan()); 			// Decimales Cantidades
			i.putExtra("DeciPre", oGeneral.getDeciPre()); 			// Decimales Precios
			i.putExtra("DeciDto", oGeneral.getDeciDto());			// Decimales Descuentos	
			i.putExtra("DeciPv", oGeneral.getDeciPV());				// Decimales Punto Verde
			i.putExtra("TipoTRZ", pcTipoTRZ); 						// Tipo Trazabilidad
			i.putExtra("lInvFab", lInvFab);
			startActivityForResult(i, REQUEST_CODE);		
		}
	}
	
	/**
	 * Any failure to start the listings screen is shown as a short toast instead of the blocking
	 * notice.
	 */
	private void lanzarInventario() {
		try {
	    	Intent i = new Intent(this, FrmInven.class);	    	
			startActivityForResult(i, REQUEST_CODE);

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Central inventory mode enables only option 3, and emitter recharge mode enables only option
	 * 0. In normal mode options 1 to 3 are always on, while options 0 and 4 follow agent flags.
	 * For example, a REC string starting with "1" and a VAR string with "0" at index 28 gives
	 * {1,1,1,1,0}.
	 */
	public Integer[] TESTOpciones(){
		
	    Integer[] activados  ={1,1,1,1,1};
	    if (plINVCEN) {
	    	activados[0] =0;		    	
	    	activados[1] =0;
	    	activados[2] =0;
	    	activados[3] =1;
	    	activados[4] =0;
	    } else {
		    if (plSOLORECA) {
		    	activados[0] =1;
		    	activados[1] =0;
		    	activados[2] =0;
		    	activados[3] =0;
		    	activados[4] =0;	    	
		    	
		    } else {	    	
		    	activados[1] =1;
		    	activados[2] =1;
		    	activados[3] =1;
	
		    	//CAMPO 0
				String cRecar = oAgente.getREC().substring(0, 1);
				// The first character of the agent REC string enables recharges. A REC or VAR
				// string that is too short throws from TESTOpciones.
				if (cRecar.trim().equals("1")) { 
					activados[0] =1;
				} else {
					activados[0] =0;
				}
				
				// Listados inventario opcionales
				String cVar = oAgente.getVAR().substring(28, 29).trim();
				// Character 29 of the agent VAR string (index 28) enables the optional inventory
				// listings.
				if (cVar.equals("1")) {
					activados[4] =1;
				} else {
					activados[4] = 0;
				}
	    	}    	
	    }
	    return activados;
	}
	
	
	/**
	 * Closes the database before finishing, so nothing may use db after this point. The caller
	 * receives RESULT_OK.
	 */
	private void Salida() {
		
		if (db != null) {
			db.close();
		}
		setResult(Activity.RESULT_OK);
	    finish(); 		
		
	}
	
	@Override
	protected void onDestroy() {
		// Checks isOpen because Salida may already have closed the database.
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.onDestroy();
	}
	
	//***********************CLASES DE ACCESO A DATOS (CONTROLADORES)*************************************
	private void CargaGestores() {
		try {
		
			// If building a manager fails, it stays null. CargaGenerales then throws inside its
			// try and returns false.
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean AbrirBD() {
		try {
			
			myBDAdapter = new GestorBD(this);							// Gestor de BBDD
			// The returned database is shared by both managers and by ExecuteScalar for the rest
			// of the screen's life.
			db = myBDAdapter.getWritableDatabase();						// Abre base de datos
			return true;
			
		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();	
			return false;
		}		
	}
		
	private boolean CargaGenerales() {
		try {						
			
			oGeneral = gestorGEN.leeGeneral();						
			
			// A missing general row counts as failure, and onCreate then shows "Error leyendo
			// generales".
			return oGeneral != null;
			
		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}	
	}
	
	private boolean CargaAgente() {		
		try { 
					
			// Carga datos agente
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());	
			
			// A null agent leaves the menu without options, and nothing is shown to the user.
			if (oAgente != null) {
				return true;
			} else {
				return false;
			}
				
		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}					
	
	//***********************DIALOGO*************************************************************
	// Muestra dialogo de aviso; con lParada espera a que el usuario responda

					
	public void DialogoAviso(
			 String cTitu, String cMensaje, String cMensaje2,
			 boolean lYesNo, boolean lParada, boolean lSalida) {
		
		// plYaDialog is true while the dialog is showing and is cleared by whichever button closes
		// it. plResul carries the yes/no answer.
		plYaDialog = true;
		
		// Espera por el usuario
		if (lYesNo || lParada)	{
			// For yes/no or blocking dialogs, the button handlers post a message here. The
			// callback throws, which ends the nested Looper.loop below and lets the caller
			// continue. plResul then holds the answer.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}
		
	    // The dialog cannot be cancelled with the back key, so one of its buttons must close it
	    // and post the message that ends the wait.
	    customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);	    	
		customDialog.setContentView(R.layout.dialogo_comun);
    	
		TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
    	
    	TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		
		TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		
		LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
		
		
		tvMensa.setText(cMensaje);			
		
		Button btNo = (Button)customDialog.findViewById(R.id.btNo);
		Button btSi = (Button)customDialog.findViewById(R.id.btSi);
		Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
		
		// Only one button row is visible: Sí/No when lYesNo is set, otherwise only Aceptar.
		if (!lYesNo) {
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		} else {
			lybtYN.setVisibility(View.VISIBLE);
			lybtAcep.setVisibility(View.GONE);			
		}	
		
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
	    		plResul = false;
	    		plYaDialog = false;
				handler.sendMessage(handler.obtainMessage());
	    		customDialog.dismiss();
	    	}	
		});
		
		btSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
	    		plResul = true;
	    		plYaDialog = false;
				handler.sendMessage(handler.obtainMessage());
	    		customDialog.dismiss();
	    	}	
		});
		
		btAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				plYaDialog = false;
	    		customDialog.dismiss();
	    		// The message is posted before Salida runs. The nested loop ends after this click
	    		// handler returns, and control goes back to the code that called DialogoAviso
	    		// while the activity is already finishing.
	    		if (lParada) {
	    			handler.sendMessage(handler.obtainMessage());
	    		}
	    		if (lSalida) { 
	    			Salida();
				}
	    	}	
		});

		customDialog.show();

		if (lParada) {
		    // This blocks the caller by running the main looper inside this call until the
		    // button's message makes the callback throw. Every call in this class passes lParada
		    // and lSalida as true, so each notice waits for Aceptar and then closes the screen.
		    try {Looper.loop();}catch(RuntimeException e2) {} 
		}
	}


    
    
	//*****************************************************************************************************************************
	// PROCESOS BBDD REFERENTES A NUEVA VERSION CON TRAZABILIDAD
	//*****************************************************************************************************************************
		
	//-------------------------------TABLAS_FILTROS-------------------------------
	//1=Pedidos_Cab
	//2=Cobros
	//3=Auditoria
	//4=TrasCab
	//5=Sin uso
	//6=Inventario
	private boolean DatosEnviar(int iTabla) {
		String cQuery;
		int iNum;
		boolean lRes = false;
		
		// Table codes: 1 is orders with a non-empty order number, 2 is payments, 3 is audit rows
		// other than codes 993 and 994, 4 is transfer headers and 6 is inventory. Any other code
		// returns false.
		switch(iTabla) {
			case 1:
				cQuery = "SELECT fcPedido FROM PedidosCab WHERE fcPedido <> ''";
				iNum = ExecuteScalar(cQuery);		
				// ExecuteScalar returns -1 on a cursor error, and this check treats that the same
				// as having no pending data.
				if (iNum > 0) {
					lRes = true;
				}			
				break;
			case 2:
				cQuery = "SELECT fiCob_Ind FROM Cobros";			
				iNum = ExecuteScalar(cQuery);
				if (iNum > 0) {
					lRes = true;
				}
				break;
			case 3:
				cQuery = "SELECT * FROM Auditoria" + 
						" WHERE Auditoria.fiAudCodigo <> 993 AND Auditoria.fiAudCodigo <> 994";
				iNum = ExecuteScalar(cQuery);
				if (iNum > 0) {
					lRes = true;
				}
				break;
			case 4:
				cQuery = "SELECT * FROM TrasCab";			
				iNum = ExecuteScalar(cQuery);
				if (iNum > 0) {
					lRes = true;
				}
				break;
	
			case 6:
				// Inventario
				cQuery = "SELECT * FROM Inventa";			
				iNum = ExecuteScalar(cQuery);	
				if (iNum > 0) {
					lRes = true;
				}
				break;
		}
		
		return lRes;
	}

	public int ExecuteScalar(String cQuery) {
		Cursor cursor;
		int iRes = 0;
		
		// The result is the number of rows the cursor returns, not the value of the first column.
		// For example, three matching rows step the loop three times and return 3. An error raised
		// by rawQuery itself is not caught here and goes to the caller.
		cursor = db.rawQuery(cQuery, null);
		try 
		{
			if(cursor.moveToFirst())
			{
					do{iRes++;} while(cursor.moveToNext());		
			}
			cursor.close();
			return iRes;	
		} catch (Exception e)
		{ 
			cursor.close();
			// An error while stepping through the rows gives -1 after the cursor is closed.
			return -1;
		}		
	}
	
}
