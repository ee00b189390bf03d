/*
 * Copies files in background tasks while a shared progress dialog shows the percentage. It can
 * back up the app database into a rotating set of numbered .bak files, optionally sending the new
 * copy by email. It can also save the "parametros" shared-preferences XML to a backup folder, or
 * copy that saved file back over the live preferences file. Each button handler picks a
 * destination and starts one AsyncTask; the task resets piERROR_CODE and plOkCopiado in
 * onPreExecute, sets them in doInBackground and reads them in onPostExecute to choose between an
 * error dialog, a notice, an email or finishing. leeParametros must run before any database copy,
 * because the database name and the email attachment path are built from the values it loads. When
 * launched with "auto" set, onCreate starts a database copy at once, and a successful copy ends
 * the activity.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jalvolix.beans.MdShared;

public class FrmCopiaSeguridad extends Activity {
	
	/**
	 * One progress dialog shared by all three tasks; each task restyles and resets it to 0 of 100
	 * in onPreExecute and dismisses it in onPostExecute.
	 */
	ProgressDialog dialog;
	
	public Context mContext;
	public EditText etCarpeta;
	RadioButton rbInterna;
	RadioButton rbExterna;
	private Button btnCrearCopia;
	private Button btnCorreo;
	private Button btnSalir;
	private Button btnshared;
	private Button btnshared2;
	/**
	 * Comes from the "auto" extra. When true, onCreate starts a database copy itself, and a
	 * successful copy ends the activity instead of showing a notice.
	 */
	private boolean plAutomatica; 
	private String  pcEmisor;
	private String  pcEmpresa;
	private String  pcDelegacion;
	private String  pcLicencia;
	private boolean plSdBD;
	/**
	 * Defaults to true when the preference is missing; only checked after a successful automatic
	 * database copy, to decide whether FrmComm is launched.
	 */
	private boolean plCopDG;
	private Dialog  customDialog = null;
	/**
	 * Destination folder ending in a slash, set by each click handler before its task starts;
	 * CrearCopiaSeguridad appends file names to it directly.
	 */
	private String pcCarpetaDest;
	/**
	 * Full path of the email attachment, rebuilt by CargaPath each time SendEmail runs.
	 */
	private String pcRutaEmail = "";
	/**
	 * Suffix of the slot CrearCopiaSeguridad last wrote, such as ".bak3"; CargaPath appends it so
	 * the attachment names the copy just made.
	 */
	private String pcBak		= ".bak";
	/**
	 * Set only by the email button and cleared after SendEmail is called, so a later plain copy
	 * does not open the mail chooser.
	 */
	private boolean plSiCorreo = false;
	/**
	 * 0 means no error, 1 the source could not be opened, 2 the destination could not be opened, 3
	 * a read or write failed, and 4 or 5 closing the input or output failed; a later code
	 * overwrites an earlier one.
	 */
	private Integer piERROR_CODE = 0;
	private Boolean plOkCopiado = false;
	private Boolean plCopiaParam = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.pantalla_backup);
    	
    	Bundle bundle;
    	bundle 		= this.getIntent().getExtras();
    	// A missing "auto" key reads as false, which gives the manual mode.
    	plAutomatica = bundle.getBoolean("auto");
    	
    	this.mContext = getApplicationContext();
        
    	
		btnSalir = (Button)findViewById(R.id.btnSalir);
		
		btnSalir.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Salida();
			}
		});
				
		dialog = new ProgressDialog(this);

		rbInterna = (RadioButton)findViewById(R.id.rbInterna);
		rbExterna = (RadioButton)findViewById(R.id.rbExterna);
		btnCrearCopia = (Button)findViewById(R.id.btnIniciar);
		btnCorreo = (Button)findViewById(R.id.btnCorreo);
		btnshared = (Button)findViewById(R.id.btnShared);
		btnshared2 = (Button)findViewById(R.id.btnShared2);
		// Internal storage is the default destination until the user picks the other option.
		rbInterna.setChecked(true);
		
		// Loads the licence, emisor, empresa and delegación values that the database copy and the
		// mail path depend on, so it has to come before any task is started below.
		this.leeParametros();
		
		btnCrearCopia.setOnClickListener(new View.OnClickListener(){   
	        @Override
	        public void onClick(View v) {
	        	// Internal copies go to a Copias/ folder under the database path, created with any
	        	// missing parents. The other option uses the image path folder, created with
	        	// mkdir, which makes only the last level.
	        	if (rbInterna.isChecked())
	        	{
	        		pcCarpetaDest = MdShared.RutaBD(mContext) + "Copias/";
	        		File dir = new File(pcCarpetaDest);
	            	if(!dir.exists()){
	            		dir.mkdirs();
	            	}
	        	} else {
	        		String caux = MdShared.FormaPathIMG(getApplicationContext());
	        		pcCarpetaDest = caux;
	            	
		            File carpeta = new File(pcCarpetaDest);
		            if (!carpeta.exists()) {
		            	carpeta.mkdir();
		            }
		            carpeta.exists();
	        	}	
	            		            	
			if (pcCarpetaDest != null ){
		            btnCrearCopia.setEnabled(false);
			   	    	new CrearCopiaSeguridad(pcCarpetaDest).execute();
					btnCrearCopia.setEnabled(true);
	        	}            	            	
	        }
			
	    });
		
		btnCorreo.setOnClickListener(new View.OnClickListener(){   

	        @Override
	        public void onClick(View v) {
	        	// BorrarCopias empties the mail folder first (only when FrmStart.lshSdBD is set),
	        	// and plSiCorreo makes the task call SendEmail once the copy succeeds.
	        	BorrarCopias();
	        	pcCarpetaDest = MdShared.RutaBD(mContext) + "CopiasCorreo/";
	        	File dir = new File(pcCarpetaDest);
            	if(!dir.exists()){
            		dir.mkdirs();
            	}		
	            if (pcCarpetaDest != null){
	            	btnCorreo.setEnabled(false);
	            	plSiCorreo = true;
		   	    	new CrearCopiaSeguridad(pcCarpetaDest).execute();
			    	btnCorreo.setEnabled(true);        		
	        	}            	
	        }});
		
		btnshared.setOnClickListener(new View.OnClickListener(){   

	        @Override
	        public void onClick(View v) {

	        	// CrearCopiaShared recomputes this same CopiasParam/ path itself instead of
	        	// reading pcCarpetaDest.
	        	pcCarpetaDest = MdShared.RutaCopiaPatametros(true, mContext) + "CopiasParam/";
	        	
	        	File dir = new File(pcCarpetaDest);
            	if(!dir.exists()){
            		dir.mkdirs();
            	}		
	            if (pcCarpetaDest != null){
	            	btnshared.setEnabled(false);
		   	    	new CrearCopiaShared().execute();
			    	btnshared.setEnabled(true);        		
	        	}            	
	        }});
		
		btnshared2.setOnClickListener(new View.OnClickListener(){   

	        @Override
	        public void onClick(View v) {

	        	// Restores the saved parameters over the live preferences file; CrearCopiaShared2
	        	// computes its own source and destination and uses this path only in its code-2
	        	// error message.
	        	pcCarpetaDest = "/data/data/terandroid.app/shared_prefs/parametros" ;
	        	
	        	File dir = new File(pcCarpetaDest);
            	if(!dir.exists()){
            		dir.mkdirs();
            	}		
	            if (pcCarpetaDest != null){
	            	btnshared2.setEnabled(false);
		   	    	new CrearCopiaShared2(pcCarpetaDest).execute();
			    	btnshared2.setEnabled(true);        		
	        	}            	
	        }});
		
		// Automatic mode writes to CopiasParam/ under the database path when external storage is
		// mounted writable, otherwise to the image path folder, then starts the database copy with
		// no user action.
		if (plAutomatica){
			if (isExternalStorageAvailable())
        	{
        		pcCarpetaDest = MdShared.RutaBD(mContext) + "CopiasParam/";
            	File dir = new File(pcCarpetaDest);
            	if(!dir.exists()){
            		dir.mkdirs();
            	}
            	dir = null;
        	} else {
        		String caux = MdShared.FormaPathIMG(getApplicationContext());
        		pcCarpetaDest = caux;
            	
        		File carpeta = new File(pcCarpetaDest);
            	if(!carpeta.exists()){
            		carpeta.mkdir();
            	}        		
    			carpeta.exists();
        		carpeta = null;        				
        	}

			if (pcCarpetaDest != null ){
	        	btnCrearCopia.setEnabled(false);
		   	    new CrearCopiaSeguridad(pcCarpetaDest).execute();
		        btnCrearCopia.setEnabled(true);		   	    
			}
		}		
		
	}
		
	/**
	 * Returns true only for MEDIA_MOUNTED; a read-only mount or any other state gives false.
	 */
	private boolean isExternalStorageAvailable() {
	    String state = Environment.getExternalStorageState();

	    boolean mExternalStorageAvailable = false;
	    boolean mExternalStorageWriteable = false;
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }

	    return (mExternalStorageAvailable && mExternalStorageWriteable) ;
	}	
	
	/**
	 * Returns RESULT_OK to the caller and closes the screen; used after successful automatic
	 * copies and by the exit button.
	 */
	protected void Salida()
	{			
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Ignores null and logs an IOException, so a close failure never reaches the caller; used to
	 * release the input stream when the output stream cannot be opened.
	 */
	private void cierra(Closeable c)
	{
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the "parametros" preferences; missing strings become empty, sdBD defaults to false and
	 * GoogleDrive to true.
	 */
	public void  leeParametros(){
		SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcLicencia = prefe.getString("licencia","");
		pcEmisor = prefe.getString("emisor","");
		pcEmpresa = prefe.getString("empresa","");
		pcDelegacion = prefe.getString("delegacion","");
		plSdBD = prefe.getBoolean("sdBD", false);
		plCopDG = prefe.getBoolean("GoogleDrive", true);
	}
	
	/**
	 * Shows a non-cancelable dialog with a title and two message lines, hides the yes/no row and
	 * shows a single Aceptar button that dismisses it. show() returns at once, so callers keep
	 * running, for example into SendEmail right after the notice.
	 */
	public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2)
	// Muestra un aviso con un único botón Aceptar
	{
		
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
			
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun_rojo);
			
		TextView tvTitu	= (TextView)customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa	= (TextView)customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2	= (TextView)customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
			
		LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		Button btAcep	= (Button)customDialog.findViewById(R.id.btAceptar);
		btAcep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}});		
		customDialog.show();		
		return;
	}
	
	/**
	 * Builds the attachment path, wraps the file in a content URI from FileProvider with read
	 * permission granted to the receiver, and opens a chooser of mail apps; with no app able to
	 * handle it, only a toast is shown.
	 */
	protected void SendEmail()
	{
		CargaPath();
		
		String[] recipients = {"copias@soporte.example"};
		Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, "Base de Datos");
        email.putExtra(Intent.EXTRA_TEXT, "");
        File f = new File(pcRutaEmail);
        Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
        email.putExtra(Intent.EXTRA_STREAM, contentUri);
        try {
            startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Produces <external files dir>/MiBaseDeDatos/CopiasCorreo/<FormaNombreBD result><pcBak>. For
	 * example, after a copy into the third slot it ends in ".bak3". It must name the same folder
	 * and file the mail button's copy wrote, for the attachment to exist.
	 */
	private boolean CargaPath()
	{
		boolean lRes = false;
		try {
			File dir = new File(
			this.getExternalFilesDir(null) + "/MiBaseDeDatos/");
			if(!dir.exists()){
				System.out.println("creando directorio: " + "MiBaseDeDatos");
				dir.mkdirs();
			}
			
			pcRutaEmail = dir.getAbsolutePath() + "/CopiasCorreo/" + MdShared.FormaNombreBD(pcLicencia, pcEmisor, pcEmpresa, pcDelegacion) + pcBak;
			lRes = true;
		} catch(Exception ex) {
		}
		return lRes;
	}
	
	/**
	 * Deletes every file in the mail copy folder, only when FrmStart.lshSdBD is set, so the slot
	 * search in CrearCopiaSeguridad starts again from .bak1 there.
	 */
	private void BorrarCopias(){
		if (FrmStart.lshSdBD == true){
			File dir = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/CopiasCorreo/");
			if(dir.exists()){
		    	String[] children = dir.list();
		    	    for (int i = 0; i < children.length; i++) {
		    	        new File(dir, children[i]).delete();
		    	    }
			}
		}
	}
	
	/**
	 * Saves the app's parametros.xml preferences file as CopiasParam/parametros (no extension)
	 * under RutaCopiaPatametros; the varargs argument is not read.
	 */
	public class CrearCopiaShared extends AsyncTask<String,Integer,Integer>
    {
    	private String cCarpetaDest = "";
    	String cOrigen	= "";
    	String cDestino	= "";
    	int i = 0; 
    	int j = 0;
    	int progress = 0;
    	boolean salir 			= false;
    	boolean todosocupados 	= false;

    	@Override
    	protected void onPreExecute()
    	{
    	     //establecemos el estilo de la barra de progreso
    	     dialog.setMessage("Copiando....");
    	     dialog.setTitle("Progreso");
    	     dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      	     dialog.setCancelable(false);
    	     dialog.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
    	     dialog.setProgress(0);
    	     dialog.setMax(100);
    	     dialog.show();
    	     piERROR_CODE = 0;
    	     plOkCopiado = false;
    	}
       
    	@Override
    	protected Integer doInBackground(String... cTexto)
    	{
    		Context c  = FrmCopiaSeguridad.this.getApplicationContext();

    		// The source is the preferences XML inside the app's own data folder, named from the
    		// package name.
    		cOrigen = "/data/data/" + c.getPackageName() + "/shared_prefs/parametros.xml";
			
			File f = new File(cOrigen);
			String file = f.getName().toString(); //obtenemos el nombre del archivo

			long fileSize = f.length();
			
			String cdestino1;
			cdestino1 = MdShared.RutaCopiaPatametros(true, mContext) + "CopiasParam/";
			String cdestino = cdestino1 + "parametros";
			cCarpetaDest = cdestino1;
			
			File f1= new File(cdestino);
			File f11= new File(cdestino1);
			
			// An earlier saved copy is deleted so the new one replaces it; when none exists, the
			// folder is created if missing.
			if (f1.exists()) f1.delete();
			else if (!f11.exists()) f11.mkdirs();
			
			boolean lContinuar = true;
			InputStream in = null;
			try {
				in = new FileInputStream(cOrigen);
			} catch (FileNotFoundException e) {
				lContinuar = false;
				piERROR_CODE = 1;
				e.printStackTrace();
			}

			OutputStream out = null;
			try {
				// The output is opened only after the input opened, so code 2 can only follow a
				// readable source.
				if (lContinuar) out = new FileOutputStream(cdestino);
			} catch (FileNotFoundException e) {
				lContinuar = false;
				piERROR_CODE = 2;
				e.printStackTrace();
				cierra(in);
			}
			
			if (lContinuar){
				try {
					// Transfer bytes from in to out
					
					byte[] buf = new byte[1024];
					int len;
					try {
						while ((len = in.read(buf)) > 0) { 
							j = j + len; 
							// Percentage of bytes copied so far: for a 2500-byte file the reads
							// give 1024, 2048 and 2500, publishing 40, 81 and 100. An empty source
							// makes read return -1 at once, so nothing is published.
							progress=(int)(((float) j*100)/(float)fileSize);
							publishProgress(progress);
							out.write(buf, 0, len);
						}
					} catch (IOException e) {
						piERROR_CODE = 3;
						e.printStackTrace();
					}	
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						piERROR_CODE = 4;
						e.printStackTrace();
					}	
					try {
						out.close();
					} catch (IOException e) {
						piERROR_CODE = 5;
						e.printStackTrace();
					}
					f1= new File(cdestino);
					// Success needs the destination to exist after both streams close with error
					// code still 0.
					if (f1.exists() && piERROR_CODE == 0){
						plOkCopiado = true;
					}
				}	
			}
			return null;
        }
    		
    	protected void onProgressUpdate(Integer...values )
    	{
    	     int progreso = values[0].intValue();
    	     dialog.setProgress(progreso);
    	     super.onProgressUpdate(values);
    	}
    	    
    	@Override
    	protected void onPostExecute(Integer bytes)
    	{
    	     dialog.dismiss();
    	     String cMensa ="";
    	     // Code 0 leaves the message empty; it is shown only when plOkCopiado is false.
    	     switch (piERROR_CODE){
    	     case 1 :	cMensa = "Fichero de ORIGEN no encontrado!";
			     		break;
    	     case 2 :	cMensa = "No se puede grabar en " + cCarpetaDest ;
			     		break;
    	     case 3 :   cMensa = "Error de escritura!";
			     		break;
    	     case 4 :	cMensa = "Error al cerrar InputStream!";
			     		break;
    	     case 5 :	cMensa = "Error al cerrar OutputStream!";
			     		break;
    	     }
    	    
    	     // Automatic mode closes the screen; otherwise a notice is shown and, after the email
    	     // button, the mail chooser opens as well.
    	     if (plOkCopiado == true){       	    	 
    	    	 if (plAutomatica == true)
    	    		Salida();
    	    	 else {
    	    		AvisoChulo("Copia de parametros", "Copia de Parametros Finalizada", "");
    	    		if (plSiCorreo == true){
    	    			SendEmail();
    	    			plSiCorreo = false;
    	    		}
	    	     }
    	    	 
    	     } else AvisoChulo("Error en la copia", cMensa,"");	
    	}
    }
	
	/**
	 * Copies the saved parameters file back over the app's live parametros.xml; on success it
	 * returns result code 25 to the caller and finishes, and on failure it shows the error dialog.
	 */
	private class CrearCopiaShared2 extends AsyncTask<String,Integer,Integer>
    {
    	private String cCarpetaDest = "";
    	String origen	= "";
    	String destino	= "";
    	int i = 0; 
    	int j = 0;
    	int progress = 0;
    	boolean salir 			= false;
    	boolean todosocupados 	= false;
    	
    	public CrearCopiaShared2(String cDirDest)
    	{
    		cCarpetaDest = cDirDest;
    	}
    	
    	@Override
    	protected void onPreExecute()
    	{
    	     //establecemos el estilo de la barra de progreso
    	     dialog.setMessage("Copiando....");
    	     dialog.setTitle("Progreso");
    	     dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      	     dialog.setCancelable(false);
    	     dialog.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
    	     dialog.setProgress(0);
    	     dialog.setMax(100);
    	     dialog.show();
    	     piERROR_CODE = 0;
    	     plOkCopiado = false;
    	}
       
    	@Override
    	protected Integer doInBackground(String... cTexto)
    	{
    		Context c  = FrmCopiaSeguridad.this.getApplicationContext();
			
    		// The source is the file written by CrearCopiaShared under the same CopiasParam/
    		// folder.
    		origen = MdShared.RutaCopiaPatametros(true, mContext) + "CopiasParam/parametros";
			
			File f = new File(origen);
			String file = f.getName().toString(); //obtenemos el nombre del archivo

			// Returns 0 when the saved copy is missing; that case stops at code 1 before any
			// progress is computed.
			long fileSize = f.length();
						
			destino = "/data/data/" + c.getPackageName() + "/shared_prefs/parametros.xml";
			File f1= new File(destino);
			// The current preferences file is deleted only when the saved copy exists.
			if (f1.exists() && f.exists()) f1.delete();
			
			boolean lContinuar = true;
			InputStream in = null;
			try {
				in = new FileInputStream(origen);
			} catch (FileNotFoundException e) {
				lContinuar = false;
				piERROR_CODE = 1;
				e.printStackTrace();
			}

			OutputStream out = null;
			try {
				// FileOutputStream creates or truncates the live preferences file.
				if (lContinuar) out = new FileOutputStream(destino);
			} catch (FileNotFoundException e) {
				lContinuar = false;
				piERROR_CODE = 2;
				e.printStackTrace();
				cierra(in);
			}

			if (lContinuar){
				try {
					// Transfer bytes from in to out
					
					byte[] buf = new byte[1024];
					int len;
					try {
						while ((len = in.read(buf)) > 0) { 
							j = j + len; 
							progress=(int)(((float) j*100)/(float)fileSize);
							publishProgress(progress);
							out.write(buf, 0, len);
						}
					} catch (IOException e) {
						piERROR_CODE = 3;
						e.printStackTrace();
					}	
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						piERROR_CODE = 4;
						e.printStackTrace();
					}	
					try {
						out.close();
					} catch (IOException e) {
						piERROR_CODE = 5;
						e.printStackTrace();
					}
					f1= new File(destino);
					if (f1.exists() && piERROR_CODE == 0){
						plOkCopiado = true;
					}
				}	
			}
			return null;
        }
    		
    	protected void onProgressUpdate(Integer...values )
    	{
    	     int progreso = values[0].intValue();
    	     dialog.setProgress(progreso);
    	     super.onProgressUpdate(values);
    	}
    	    
    	@Override
    	protected void onPostExecute(Integer bytes)
    	{
    	     dialog.dismiss();
    	     String cMensa ="";
    	     switch (piERROR_CODE){
    	     case 1 :	cMensa = "Fichero de ORIGEN no encontrado!";
			     		break;
    	     case 2 :	cMensa = "No se puede grabar en " + cCarpetaDest ;
			     		break;
    	     case 3 :   cMensa = "Error de escritura!";
			     		break;
    	     case 4 :	cMensa = "Error al cerrar InputStream!";
			     		break;
    	     case 5 :	cMensa = "Error al cerrar OutputStream!";
			     		break;
    	     }
    	    	        	     
    	     if (plOkCopiado == true){
    	    	 // Code 25 is the only result this screen sets for a restore; the caller can tell
    	    	 // it apart from RESULT_OK set by Salida.
    	    	 setResult(25);  
    	    	 finish();    	    	 
    	     } else AvisoChulo("Error en la copia", cMensa,"");	
    	}
    }
	
	/**
	 * Copies the database file into the first free .bak1 to .bak9 slot in the folder given to the
	 * constructor. When all nine are taken, it shifts them down and writes the newest copy to
	 * .bak9.
	 */
	private class CrearCopiaSeguridad extends AsyncTask<String,Integer,Integer>
    {
    	private String cCarpetaDest = "";
    	String cOrigen	= "";
    	String cDestino	= "";
    	int i = 0; 
    	/**
    	 * i counts slots and j the bytes copied; each click creates a new task, so both start at
    	 * 0.
    	 */
    	int j = 0;
    	int progress = 0;
    	boolean salir 			= false;
    	boolean todosocupados 	= false;
    	
    	public CrearCopiaSeguridad(String cDirDest)
    	{
    		cCarpetaDest = cDirDest;
    	}
    	
    	@Override
    	protected void onPreExecute()
    	{
    	     //establecemos el estilo de la barra de progreso
    	     dialog.setMessage("Copiando....");
    	     dialog.setTitle("Progreso");
    	     dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      	     dialog.setCancelable(false);
    	     dialog.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
    	     dialog.setProgress(0);
    	     dialog.setMax(100);
    	     dialog.show();
    	     piERROR_CODE = 0;
    	     plOkCopiado = false;
    	}
       
    	@Override
    	protected Integer doInBackground(String... cTexto)
    	{
    		// Needs the values loaded by leeParametros; with empty values the resolved path may
    		// not exist, which ends in code 1.
    		cOrigen = MdShared.NombreBDTotal(pcLicencia,pcEmisor,pcEmpresa,pcDelegacion,mContext);
			
			File f = new File(cOrigen);
			String file = f.getName().toString(); //obtenemos el nombre del archivo

			long fileSize = f.length();
			
			// Busca el primer hueco libre entre .bak1 y .bak9
			do{
				// Tracing with .bak1 and .bak2 present: i=1 and i=2 exist, i=3 does not, so salir
				// stops the loop with cDestino on .bak3 and pcBak ".bak3".
				i++;
				if (i >= 9) {
					salir = true;
					todosocupados = new File(cCarpetaDest + file + ".bak" + String.valueOf(i)).exists();
				}
				cDestino = cCarpetaDest + file+".bak" + String.valueOf(i);
				pcBak = ".bak" + String.valueOf(i);
				f = new File(cDestino);
				if (!f.exists()) {
					salir = true;	
				}
			}while (i < 9 && salir == false);
			
			// Todas ocupadas: se descarta la .bak1, se desplazan las demás y se escribe en la .bak9
			if (todosocupados == true){
				cDestino = cCarpetaDest + file+".bak1";
				pcBak = ".bak1";
				f = new File(cDestino);
					if (f.exists()) {
						f.delete();
            		}
				// Renames .bak2 to .bak1 up to .bak9 to .bak8 in rising order, so each target has
				// just been freed; a missing slot is skipped and leaves a gap.
				for (i = 2; i < 10; i++) {
					cDestino = cCarpetaDest + file+".bak" + String.valueOf(i);
					pcBak = ".bak" + String.valueOf(i);
					f = new File(cDestino);
					if (f.exists()) {            		
						File f2 = new File(cCarpetaDest + file+".bak" + String.valueOf(i-1));
						pcBak = ".bak" + String.valueOf(i-1);
						f.renameTo(f2);
					}            		
				}
				// The newest copy goes into .bak9 and pcBak is reset to match, overwriting the
				// values set inside the rename loop.
				cDestino = cCarpetaDest + file+".bak9";
				pcBak = ".bak9";
			}
			
			boolean lContinuar = true;
			InputStream in = null;
			try {
				in = new FileInputStream(cOrigen);
			} catch (FileNotFoundException e) {
				lContinuar = false;
				piERROR_CODE = 1;
				e.printStackTrace();
			}

			OutputStream out = null;
			try {
				if (lContinuar) out = new FileOutputStream(cDestino);
			} catch (FileNotFoundException e) {
				lContinuar = false;
				piERROR_CODE = 2;
				e.printStackTrace();
				cierra(in);
			}

			if (lContinuar){
				try {
					// Transfer bytes from in to out
					
					byte[] buf = new byte[1024];
					int len;
					try {
						while ((len = in.read(buf)) > 0) { 
							j = j + len; 
							// Same percentage rule as the other tasks, based on the database file
							// size read before the slot search.
							progress=(int)(((float) j*100)/(float)fileSize);
							publishProgress(progress);
							out.write(buf, 0, len);
						}
					} catch (IOException e) {
						piERROR_CODE = 3;
						e.printStackTrace();
					}	
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						piERROR_CODE = 4;
						e.printStackTrace();
					}	
					try {
						out.close();
					} catch (IOException e) {
						piERROR_CODE = 5;
						e.printStackTrace();
					}
					// Success needs the destination to exist after both streams close and no error
					// code on the way, since a failed copy leaves a partial file.
					File f1= new File(cDestino);
					if (f1.exists() && piERROR_CODE == 0){
						plOkCopiado = true;
					}
				}	
			}
			return null;
        }
    		
    	protected void onProgressUpdate(Integer...values )
    	{
    	     int progreso = values[0].intValue();
    	     dialog.setProgress(progreso);
    	     super.onProgressUpdate(values);
    	}
    	    
    	@Override
    	protected void onPostExecute(Integer bytes)
    	{
    	     dialog.dismiss();
    	     String cMensa ="";
    	     switch (piERROR_CODE){
    	     case 1 :	cMensa = "Fichero de ORIGEN no encontrado!";
			     		break;
    	     case 2 :	cMensa = "No se puede grabar en " + cCarpetaDest ;
			     		break;
    	     case 3 :   cMensa = "Error de escritura!";
			     		break;
    	     case 4 :	cMensa = "Error al cerrar InputStream!";
			     		break;
    	     case 5 :	cMensa = "Error al cerrar OutputStream!";
			     		break;
    	     }
    	    
    	     // An automatic copy with the GoogleDrive preference on opens FrmComm with copiaGD and
    	     // request code 88, and onActivityResult then closes this screen. Without that
    	     // preference it closes through Salida; a manual copy shows a notice and, after the
    	     // email button, the mail chooser.
    	     if (plOkCopiado == true){
    	    	 if (plAutomatica == true){
    	    		 if (plCopDG == true){
    	    			 Intent copia = new Intent( getApplicationContext() , FrmComm.class);
	    						
	    				//Lanzamos la activity esperando un resultado
	    				 Bundle bundleT = new Bundle();		    				 
	    				 bundleT.putBoolean("copiaGD", true);		    				 
	    				 copia.putExtras(bundleT);			    				 	
	    				 startActivityForResult(copia,88);
    	    		 } else Salida();
    	    	 } else {
    	    		 AvisoChulo("Copia de Seguridad", "Copia de Seguridad FINALIZADA", "");
    	    		 if (plSiCorreo == true){
    	    			 SendEmail();
    	    			 plSiCorreo = false;
    	    		 }
	    	     }
    	    	 
    	     } else AvisoChulo("Error en la copia", cMensa,"");	
    	     
    	}
    }
	
	/**
	 * Any result for request 88 closes the screen without calling setResult, so unlike Salida it
	 * does not report RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 88){
			finish();
		} 
	}

}
