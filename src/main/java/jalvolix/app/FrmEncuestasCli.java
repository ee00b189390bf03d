/*
 * Lists the surveys still pending for one client, DE and route, and opens the chosen one in
 * FrmEncuesta. onCreate reads the client code, DE, route and names from the intent extras. LoadFrm
 * then opens the database, builds the three gestores over the shared db handle, and loads the
 * general record, the agent and the client in that order, each step needing the one before it.
 * Llenalist fills the list from EncuestasResp. After each survey screen returns, onActivityResult
 * reloads the list and closes the screen when nothing is left pending. Salida and onDestroy close
 * the shared database.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.EncuestasListaAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.EncuestasLista;
import jalvolix.beans.General;
import jalvolix.uti.PendCobroDialog;

@SuppressLint({ "DefaultLocale", "Recycle" })
public class FrmEncuestasCli extends Activity {
	private LinearLayout lyCliente;
	private Button btnCancelar;
	private EncuestasLista oEncuestasLista;
	private General oGeneral;
	private Agente oAgente;
    private Cliente oCliente=null;

	private EncuestasListaAdapter adapter;
	// Row count from the last Llenalist run; onActivityResult reads it to decide whether to leave.
	private int piNumEncuestas=0;
	// Opened by AbrirBD and shared by every gestor and every query in this screen.
	private SQLiteDatabase db;
	private final ArrayList<EncuestasLista> lista_encuestas = new ArrayList<EncuestasLista>();
	private ListView lvLineas;
	// Set by LoadFrm to the failure text, which onCreate then shows as the dialog title.
	private String pcMensaERR;
	public PendCobroDialog.myOnClickListener myListener;   
	private Dialog customDialog = null;
	private Cursor crTmp;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorCliente gestorCLI;
	private String pcShLicencia;
	private Activity Actividad;
	private TextView txtCod, txtNomF, txtNomC, txtDE;
    private String pcCodCli, pcNomC, pcNomF;
    private int piRutaMov, piDE;

	boolean plPteCobro = false;
	boolean plEncuestas = false;
	boolean plCaducados = false;
	boolean plObjetivos = false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}  
       
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_encuestas);
		setTitle("Encuestas");

		Actividad=this;
		Bundle extras = getIntent().getExtras(); 
		pcCodCli = extras.getString("Cliente");	
		piDE = extras.getInt("DE");	
	    pcNomF = extras.getString("NomF"); 
	    pcNomC = extras.getString("NomC");
	    piRutaMov = extras.getInt("Ruta");
		
		lyCliente = findViewById(R.id.lyCliente);		
		lvLineas = findViewById(R.id.lvlineas);					
		txtCod = findViewById(R.id.textView1);
		txtDE = findViewById(R.id.textView4);
		txtNomF = findViewById(R.id.textView5);
		txtNomC = findViewById(R.id.textView6);	
		
		btnCancelar = findViewById(R.id.btnCancelar);		
		    
		OcultaTeclado();

	    btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Salida();
			}
	    });
	    
		// On failure DialogoAviso blocks until Sí or No is pressed. Only Sí closes the screen; No
		// leaves it open with no list loaded.
		if (LoadFrm() == false){  
			DialogoAviso(pcMensaERR, "","Abandonamos ventana de encuestas",true); 
			if(plResul){
				Salida();
			}
		} else {
		    try {
				// Any exception while querying or binding the list is reported through Aviso
				// instead of ending the activity.
				Llenalist();
				} 
		    catch (Exception e) {
		    	pcMensaERR="Error al cargar vista de encuestas";
		    	Aviso(pcMensaERR);
		    }			
		}
			
		// Opens the chosen survey with request code 1. The names come from pcNomF and pcNomC, which
		// LoadFrm replaces with the client record's names when the client is found.
		lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onItemClick(AdapterView<?> pariente, View view, int posicion, long id) {			
				oEncuestasLista = (EncuestasLista) pariente.getItemAtPosition(posicion);
				Intent i = new Intent(Actividad, FrmEncuesta.class);
				Bundle extras = new Bundle();										
				extras.putInt("Encuesta", oEncuestasLista.getFiEncRCodigo()); 
				extras.putString("Nombre", oEncuestasLista.getFcEncRNombre()); 
				extras.putInt("Ruta", piRutaMov); 
				extras.putString("Cliente", pcCodCli); 
				extras.putInt("DE", piDE);    
				extras.putString("NomF", pcNomF); 
				extras.putString("NomC", pcNomC); 
				i.putExtras(extras);
                startActivityForResult(i, 1);
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every returning child, whatever the result code, so the list is always re-read
		// from the database.
		Llenalist();
		if (piNumEncuestas == 0) {
			Salida();
		}
	}

	// Returns false with pcMensaERR set when the database, the general record or the agent cannot
	// be loaded, or when filling the client header throws. A client that is not found is not an
	// error: the header layout is hidden and control falls through to the final return true,
	// keeping the names taken from the extras.
	private boolean LoadFrm(){
		pcMensaERR="";
		if (AbrirBD()){
			leeParametros();
			CargaGestores();
		if (CargaGenerales()) {
		if (CargaAgente()){		
			if (CargaCliente()){
				try{
			  	pcNomF = oCliente.getNomFis();
				pcNomC = oCliente.getNomCom();
				txtCod.setText(pcCodCli.trim());
				// %03d pads DE to three digits, so 7 is shown as 007.
				txtDE.setText(String.format(Locale.getDefault(),"%03d",piDE));
				txtNomF.setText(pcNomF);
			  	txtNomC.setText(pcNomC);			  	
			  	return true;
				}
				catch(Exception e) {					
					pcMensaERR="Error al cargar el cliente";
					return false;
				}
			}
			else  {
				lyCliente.setVisibility(View.GONE);
			}
		}
			else {
				pcMensaERR="Agente "+oGeneral.getAge()+" no encontrado.";
				return false;
			}
		}
		else {
			pcMensaERR="ERROR en tabla GENERALES";
			return false;
		}
	}
	else{
			pcMensaERR="No existe BD";
			return false;
	}
		return true;
}
	
	
	private boolean CargaCliente(){
		try{
			// Here DE is passed unpadded, so 7 is sent as "7". A null result means the client does
			// not exist, which LoadFrm treats as "hide the header".
			oCliente=gestorCLI.leeCliente(pcCodCli, String.format(Locale.ROOT,"%d", piDE));
			if(oCliente == null){
				return false;
			}
			else
			return true;
		}
		catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	
	// Lists only rows with fiEncRActualizada = 0 for this client, DE and route. DISTINCT merges
	// rows that match in all five selected columns, so five rows for survey 3 with the same name
	// and keys give a single entry, and piNumEncuestas counts entries rather than raw rows.
	private void Llenalist(){
	
	String cQuery="SELECT DISTINCT ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE " +
			  	  "FROM EncuestasResp ER "+
			  	  "WHERE ER.fcEncRCliente = ? AND ER.fiEncRDE = "+String.format(Locale.ROOT,"%d",piDE)+" AND ER.fiEncRRuta = "+ piRutaMov + " AND ER.fiEncRActualizada = 0 " +
			  	  " ORDER BY ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE ";
	
	// lista_encuestas is a final field reused on every reload, so it must be emptied before the
	// new rows are added.
	lista_encuestas.clear();					
	crTmp= db.rawQuery(cQuery, new String[]{String.valueOf(pcCodCli)});
	piNumEncuestas=0;


	if (crTmp.moveToFirst()) {					
		do {
			piNumEncuestas++;
			int iCod=crTmp.getInt(0);
	        String cNombre=crTmp.getString(1);
	        int iRuta=crTmp.getInt(2);
	        String cCliente=crTmp.getString(3);
	        int iDE=crTmp.getInt(4);	        
	        oEncuestasLista=new EncuestasLista(iCod, cNombre, iRuta, cCliente, iDE, pcNomF, pcNomC);
	        lista_encuestas.add(oEncuestasLista);										
		} while(crTmp.moveToNext());
	}															   
	crTmp.close();						
    // A new adapter is built on each call, so the ListView always reflects the freshly filled
    // list.
    adapter= new EncuestasListaAdapter(this,lista_encuestas);
	lvLineas.setAdapter(adapter);	   			
	}
	

	// Must run after AbrirBD, because each gestor is given the db handle opened there.
	private void CargaGestores(){
		gestorGEN=new GestorGeneral(db);
		gestorAGE=new GestorAgente(db);
		gestorCLI=new GestorCliente(db);
	}
	
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral==null) {
				return false;
			}
			else
				return true;
		} catch (Exception e) {
			return false;
		}
	}

	
	// Takes the agent code from oGeneral, so CargaGenerales has to succeed first.
	private boolean CargaAgente() {
		try {		
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		    if (oAgente==null) {
		    	return false;
		    }
		    else
				return true;
		} 
		catch (Exception e) {
			return false;
		}
	}
	

	// Any exception from creating or opening the database is shown as a toast and turned into
	// false.
	public boolean AbrirBD(){
		 
		  try {
		   myBDAdapter=new GestorBD(this);
		   db=myBDAdapter.getWritableDatabase();
		   return true;
		  }
		  catch (Exception e) {
			  Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		   return false;
		  }
	}
	
	
	public void leeParametros() {
		// The licence only feeds the title shown by Aviso.
		SharedPreferences settings = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia = settings.getString("licencia", "");
	}
	

	// Closes the database before finishing so the handle is not left open. onDestroy covers exits
	// that bypass this method.
	private void Salida(){
		if (db!=null){
			db.close();
		}
		finish();
	}
	
	
    // Hides the keyboard in two ways: the window mode keeps it from appearing, and the focused
    // view, if any, gets an explicit hide request. Focus is often null during onCreate.
    private void OcultaTeclado() {
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	View cur_focus = getCurrentFocus();
        if (cur_focus != null) {
        	inputManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }

	
    @SuppressLint("HandlerLeak")
	private Handler handler=null;
	private boolean plResul;  
	// Shows a modal Sí/No dialog and, when lYesNo is true, does not return until a button is
	// pressed. On return, plResul holds the answer.
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo){ 
			if(lYesNo){
				handler = new Handler(new Handler.Callback() {
				    public boolean handleMessage(Message msg)
				    {
				        // Throwing here is the only thing that ends the nested Looper.loop started
				        // below.
				        throw new RuntimeException();
				    }	        
				});
			}
			
			customDialog = new Dialog(this,
		       	     R.style.Theme_Dialog_Translucent);
		       	       	    	   	    	    
		       	 customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		       	 customDialog.setCancelable(false);
		       	 customDialog.setContentView(R.layout.dialogo_comun);    

				final TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
				tvTitu.setText(cTitu);

				final TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
				tvMensa.setText(cMensaje);

				final TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
				tvMensa2.setText(cMensaje2);

				final LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);

				final LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

				tvMensa.setText(cMensaje);
				// Shows the Sí/No button pair and hides the single Aceptar button of the shared
				// layout.
				lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
					   
					   
				Button btNo = customDialog.findViewById(R.id.btNo);
				btNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						plResul = false;
					   	handler.sendMessage(handler.obtainMessage());
					   	customDialog.dismiss();
					}
				});

				Button btSi = customDialog.findViewById(R.id.btSi);
				btSi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						plResul = true;
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
					}
				});

				customDialog.show();			   
				   
			// Looper.loop on the main thread runs a nested message loop, so touches are still
			// handled while this call waits. The button's message reaches the handler, which
			// throws. The exception unwinds the loop, is swallowed here, and returns control to
			// the caller.
			if(lYesNo){   
				try {
				Looper.loop();
			    }
			    catch(RuntimeException e){}
			}
			  
	    }
	

	// Unlike DialogoAviso, this returns at once; Aceptar only closes the dialog.
	public void Aviso(String cMensaje) {
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     builder.setTitle("Teradroid (Madinsa-"+pcShLicencia+")");
		     builder.setMessage(cMensaje);
		     builder.setCancelable(false);
		     builder.setNeutralButton("Aceptar",
			     new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
              dialog.dismiss();
           }
        });
        AlertDialog alert = builder.create();
        alert.show();
	  }
	
	
	// Returns the number of rows the query yields, not the value of its first column, so a query
	// giving 4 rows returns 4. It returns -1 if reading the cursor throws. rawQuery runs outside
	// the try, so its errors reach the caller.
	public int ExecuteScalar(String cQuery){
		int iNum=0;
		Cursor cur= db.rawQuery(cQuery, null);
		try{
			if(cur.moveToFirst()){
		        do{
						iNum++;
					
		        } while (cur.moveToNext());
		     }
		    cur.close();
		    return(iNum);
		}
		catch (Exception e) {
			cur.close();
			return -1;
		}
	}

    @Override
    protected void onDestroy() {
        // Closes the database only if it is still open, since Salida may already have closed it.
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }	
}
