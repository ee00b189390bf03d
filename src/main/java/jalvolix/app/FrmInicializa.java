/*
 * Resets the device once the right key is typed: a matching key enables the action button, which
 * asks for confirmation and then deletes the local database file, its backup copies and a marker
 * text file, and can also clear the "parametros" shared preferences. onCreate opens the database
 * only if its file exists, loads the general settings row to get a stored key, and computes a
 * date-based fallback key in ClaveFecha. DialogoAviso shows a custom dialog and, when told to
 * stop, runs a nested Looper until a Yes or No button breaks out of it, so Acciona can read
 * plResul right after the call. Both buttons end through Salida.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmInicializa extends Activity {



	// Declaracion
	private Dialog					customDialog	= null;
	/**
	 * Created for each Yes/No dialog; its callback throws to unwind the nested Looper.loop in
	 * DialogoAviso.
	 */
	private Handler					handler			= null;

	Button 	  btAccion;
	Button	  btnCancelar;

	/**
	 * True while a dialog from DialogoAviso is open; each of its buttons resets it.
	 */
	boolean   plYaDialog = false;       
	/**
	 * Answer of the last Yes/No dialog, true for Si and false for No, read by Acciona once the
	 * modal wait returns.
	 */
	boolean   plResul;

	//creamos los componentes
	CheckBox   chkBD;
	CheckBox   chkShared;
	EditText   etClave;

	/**
	 * Key derived from today's date by ClaveFecha, used whenever no usable stored key exists.
	 */
	String    pcPASS;
	String 			pcResp; 


	//Definimos las variables a usar
	private 	GestorGeneral gestorGEN;
	/**
	 * General settings row from CargaGenerales; stays null when the database file is absent or
	 * loading fails, which makes the key listener fall back to pcPASS.
	 */
	private 	General       oGeneral;
	private     GestorBD 	   myBDAdapter;  
	private 	SQLiteDatabase db;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_inicializa);


		// Referenciamos los controles
		chkBD            = (CheckBox)findViewById(R.id.checkBox1);
		chkShared        = (CheckBox)findViewById(R.id.checkBox2);

		btAccion    = (Button)findViewById(R.id.button1);
		btnCancelar = (Button)findViewById(R.id.btnCancelar);

		etClave     = (EditText)findViewById(R.id.etClave);
		etClave.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// comparamos clave
				String cValor = etClave.getText().toString();
				String cPass;

				// The key is checked on every keystroke, so pcPASS and oGeneral only need to be
				// set before the user types.
				if (oGeneral == null) {
					cPass = pcPASS;
				} else {
					cPass = oGeneral.getcVar2();
					if (cPass == null) {
						cPass = pcPASS;
					}
					// The stored key is cut to its first five characters, e.g. "ABCDEFG" is
					// compared as "ABCDE".
					if (cPass.length() > 5) {
						cPass = cPass.substring(0, 5);
					}
					// Checked after truncation, so a stored value starting with five spaces, such
					// as "     X", becomes blank and falls back to pcPASS.
					if (cPass.trim().equals("")) {
						cPass = pcPASS;
					} 
				}								
				// Only the key enables the action button; any other text disables it again.
				if (cValor.trim().equals(cPass)){
					btAccion.setEnabled(true);
				} else {
					btAccion.setEnabled(false);
				} 
			}
		}); 
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Salida();			
			}
		});
		btAccion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Acciona blocks inside its confirmation dialog, so Salida runs only after the
				// user answers and any deletion has finished; answering No still closes the
				// screen.
				Acciona();
				Salida();
			}
		});



		// Short-circuit evaluation runs AbrirBD only when the file is already there; otherwise
		// oGeneral stays null and the date key applies.
		if ((ExisteBD() == true) && (AbrirBD() == true)) {
			CargaGenerales();
		}
		ClaveFecha();

		Inicio();


	}

	/**
	 * Locks the database option on, leaves the preferences option off and keeps the action button
	 * disabled until the key matches.
	 */
	private void Inicio() {
		chkBD.setChecked(true);	
		chkShared.setChecked(false);	

		chkBD.setEnabled(false);
		btAccion.setEnabled(false);	


	}
	/**
	 * Builds the database name from FrmStart's license, issuer, company and branch values and
	 * looks for it only under MiBaseDeDatos in the external files dir, regardless of lshSdBD.
	 */
	private boolean ExisteBD(){
		boolean lExis = false;
		//vemos si existe la Base de Datos
		String DB_NAME = MdShared.FormaNombreBD(FrmStart.cshLicencia,FrmStart.cshEmisor,FrmStart.cshEmpresa,FrmStart.cshDelegacion);
		File dir;
		File file;
		dir  = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");
		file = new File(dir, DB_NAME);
		if(file.exists() == true){
			lExis = true;
		}

		return lExis;
	}


	private void Acciona() {
		//pedimos confirmacion
		DialogoAviso("Inicializar Dispositivo", "¿Confirma realizar el proceso?", "", true, true, false);		
		if (plResul == true) {
			//eliminamos BD
			if (chkBD.isChecked() == true) {
				try {
					String cPathBD = MdShared.NombreBDTotal(FrmStart.cshLicencia,FrmStart.cshEmisor,FrmStart.cshEmpresa,FrmStart.cshDelegacion,this);
					File file;
					
					file = new File(cPathBD);
					
					// The helper is closed before deleting so no open connection holds the
					// database file.
					if (myBDAdapter != null) {
						myBDAdapter.close();
					}
					if(file.exists() == true){
						// The usbyawork marker is removed only when the database file existed and
						// its deletion succeeded.
						if (file.delete() == false) {
							Toast.makeText(this, "No se pudo eliminar la Base de Datos", Toast.LENGTH_LONG).show();
						} else {
							BorraUSBworkTXT();
						}
					}

				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			    //borramos las copias de seguridad
				try {
					// Backups are under external MiBaseDeDatos/Copias when lshSdBD is set,
					// otherwise under the app's databases/Copias; each entry directly inside is
					// deleted and each result is ignored.
					if (FrmStart.lshSdBD == true) {
						File dirCopia;
						dirCopia  = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
						if (dirCopia.exists() == true) {
							String[] children  = dirCopia.list();
							for (int i = 0; i < children.length; i++) {
								new File(dirCopia, children[i]).delete();	
							}
						}
					} else {
						File dirCopia;
						dirCopia = new File(getFilesDir().getParentFile().getPath() + "/databases/Copias/");
						if (dirCopia.exists() == true) {
							String[] children  = dirCopia.list();
							for (int i = 0; i < children.length; i++) {
								new File(dirCopia, children[i]).delete();	
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} 
			//shared
			try {
				// clear() removes every key in "parametros", after which usbemi.txt is deleted
				// too; exceptions in this block are swallowed without a message.
				if (chkShared.isChecked() == true) {
					SharedPreferences pref;
					SharedPreferences.Editor editor;
					// commit() writes the cleared preferences before Salida finishes the activity.
					pref   =  getApplicationContext().getSharedPreferences("parametros", Context.MODE_PRIVATE);
					editor = pref.edit();
					editor.clear();
					editor.commit();

					BorraUSBEmiTXT();
				}								
			} catch (Exception e) {}
		}
	}

	/**
	 * Picks the folder the same way as the backups, external MiBaseDeDatos when lshSdBD is set,
	 * else databases; a missing file is ignored and errors appear as a Toast.
	 */
	private void BorraUSBEmiTXT() {
    	try {
        	File dirFile;
        	String cPath;
        	if (FrmStart.lshSdBD == true ) {
        		dirFile = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");
        		cPath = dirFile.getAbsolutePath();
    		} else {
    			cPath = getFilesDir().getParentFile().getPath() + "/databases/";
    		}        
	    	cPath = cPath + "/usbemi.txt";
	    	File f = new File(cPath);
	    	if (f.exists()) {
	    		f.delete();
	    	}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Always looks in external MiBaseDeDatos, whatever lshSdBD says.
	 */
	private void BorraUSBworkTXT() {
    	try {
        	File dirFile;
        	String cPath;
    		dirFile = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");
    		cPath = dirFile.getAbsolutePath();    
	    	cPath = cPath + "/usbyawork.txt";
	    	File f = new File(cPath);
	    	if (f.exists()) {
	    		f.delete();
	    	}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Takes characters at indexes 1, 0, 3, 8 and 4 of "dd/MM/yyyy"; for 25/03/2024 that is
	 * "5","2","0","2","3", giving "52023", so the key changes every day.
	 */
	private void ClaveFecha(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String cFecha = sdf.format(new Date());
		pcPASS  = cFecha.substring(1, 2) + cFecha.substring(0, 1) + cFecha.substring(3, 4) + cFecha.substring(8, 9) + cFecha.substring(4, 5);			 
	}


	/**
	 * Both the cancel and action paths return RESULT_OK.
	 */
	private void Salida() {	
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		setResult(RESULT_OK);
		finish();
	}


	/**
	 * lYesNo chooses the Si/No row over the single Aceptar button and creates the handler; lParada
	 * makes the call wait for an answer.
	 */
	public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo,boolean lParada,boolean lSalida){
		plYaDialog = true;
		if(lYesNo == true){
			// lanza una excepcion para salir del Looper.loop() de la espera modal
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}
		TextView  tvTitu;
		TextView  tvMensa;
		TextView  tvMensa2;
		Button	  btNo;
		Button	  btSi;
		Button	  btAceptar;
		LinearLayout lybtYN,lybtAcep;


		new AlertDialog.Builder(this);
		customDialog =  new Dialog(this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so back or outside touches cannot close it without a button setting
		// plResul and ending the loop.
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		tvTitu  = (TextView)customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);	  
		tvMensa  = (TextView)customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		tvMensa2  = (TextView)customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		lybtYN  = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
		lybtAcep  = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);
		btNo = (Button)customDialog.findViewById(R.id.btNo);
		btSi = (Button)customDialog.findViewById(R.id.btSi);
		btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
		btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
		btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
		btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);

		LinearLayout layoutPrincipal = (LinearLayout)customDialog.findViewById(R.id.linearLayout2); 
		layoutPrincipal.setBackgroundResource(R.drawable.degradado_rojo);  


		if(lYesNo == false){
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		}
		else{
			lybtYN.setVisibility(View.VISIBLE);
			lybtAcep.setVisibility(View.GONE);
		}

		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				plResul = false;
				plYaDialog = false;
				// plResul is set before posting, so the caller sees the answer as soon as the loop
				// unwinds.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		btSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				plResul = true;
				plYaDialog = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pcResp = "";
				plYaDialog = false;
				customDialog.dismiss();
			}
		});


		customDialog.show();
		// Looper.loop keeps dispatching main-thread events, including these button clicks, from
		// inside this call until the handler's exception arrives.
		if(lParada == true){
			try {
				Looper.loop();
			} catch (java.lang.RuntimeException e) {}	    
		}
		return;
	}
	/**
	 * Creates the helper and a writable database; on failure it shows the error and returns false,
	 * leaving db unset.
	 */
	public boolean AbrirBD(){
		boolean lRetorno=false;
		try {		
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			lRetorno = true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lRetorno;
	}

	/**
	 * Needs db from a successful AbrirBD; on failure oGeneral stays null and the error is shown as
	 * a Toast.
	 */
	private  boolean CargaGenerales(){
		boolean  lResu = false;
		try {
			gestorGEN = new GestorGeneral(db);
			oGeneral = gestorGEN.leeGeneral();
			lResu = true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}        
		return lResu;
	}	

}
