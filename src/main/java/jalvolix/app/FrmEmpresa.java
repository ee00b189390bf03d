/*
 * Lets the agent pick the company and delegation the app works with. The choices come from the
 * Empresas table and are shown in a spinner, and the chosen pair is kept in the "parametros"
 * shared preferences. onCreate opens the database, loads the general records and the agent, reads
 * the stored pair and preselects it. The spinner is enabled only when the agent's FUN code allows
 * a change. Saving asks for confirmation through DialogoAviso, which blocks in a nested message
 * loop; Grabar then writes the new pair, clears saved article and catalogue filters and leaves
 * through Salida. After a real change, Salida calls GuardaCredencialesFTP, which stores the new
 * company's FTP user and password when that company's database file exists.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorGeneral2;
import jalvolix.beans.Agente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.General2;
import jalvolix.beans.MdShared;

public class FrmEmpresa extends Activity {
	
	TextView tvEmp, tvDel;
	Spinner spEmp;
	Button btnCancelar, btnGrabar;
	
	/**
	 * oCombo is shared. CargaSpEMP leaves it on the last row built, Grabar replaces it with the
	 * selected item, and GuardaCredencialesFTP reads its code, so that step only gives the right
	 * company after Grabar.
	 */
	private Combo oCombo;
	private GestorAgente gestorAGE;
	private GestorGeneral gesGeneral;
	private GestorGeneral2 gesGeneral2;
	private General oGeneral;
	private General2 oGeneral2;
	private Agente oAgente;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	/**
	 * plResul holds the answer of the last Si/No dialog; btnGrabar reads it right after
	 * DialogoAviso returns.
	 */
	boolean plResul;
	
	/**
	 * Stored pair read from preferences, for example "005" and "02" as Grabar writes them; empty
	 * when never set.
	 */
	private String pcShEmpresa, pcShDelegacion;
	
	private Dialog customDialog = null;
	private Handler handler = null;
	/**
	 * plCambiaEmpresa is set by leeParametros and decides whether the spinner is usable; plGraba
	 * tells Salida whether to refresh the FTP credentials.
	 */
	boolean plYaDialog=false, plINI=true, plCambiaEmpresa=false, plGraba=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.pantalla_empresas);
		
        tvEmp=(TextView) findViewById(R.id.tvEmpresa);
        tvDel=(TextView) findViewById(R.id.tvDelegacion);
        spEmp = (Spinner) findViewById(R.id.spinner1);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        btnGrabar = (Button) findViewById(R.id.btnGrabar);


		btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				plGraba=false;
				Salida(); 
				
			}
		});
		
		btnGrabar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// lParada is true, so this call does not return until Si or No is pressed, and
				// plResul is already set when the next line reads it.
				DialogoAviso("Seleccion de Empresa","¿Confirma validar datos?","", true, true, false);
				if (plResul) {
					Grabar();
				}
				
				
			}
		});
		
		
		// The order matters: the gestores need db, CargaAgente needs oGeneral for the agent code,
		// and leeParametros needs oAgente to set plCambiaEmpresa.
		if (AbrirBD()){
			CargaGestores();
			CargaGenerales();
			CargaAgente();
			leeParametros();
			// StringToInteger turns empty or non-numeric stored values into 0, so with no matching
			// row the spinner falls back to its first entry.
			CargaSpEMP(StringToInteger(pcShEmpresa), StringToInteger(pcShDelegacion));
			tvEmp.setText(pcShEmpresa);
			tvDel.setText(pcShDelegacion);

			if (plCambiaEmpresa) {
				spEmp.setEnabled(true);
				spEmp.requestFocus();
			} else
				spEmp.setEnabled(false);
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Salida closes db before finish, so isOpen is false by then and the database is not
		// closed twice.
		if (db!=null && db.isOpen()) {
			db.close();
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	private void CargaSpEMP(int iEmp, int iDel){
		// iPos counts rows as they are added, so iPosSpinner ends as the index of the row matching
		// iEmp/iDel, or 0 if none matches.
		int iPos=0, iPosSpinner=0;
		String cCod, cDato;
		ComboAdapter adap;

		try {
			ArrayList<Combo> arrAge = new ArrayList<Combo>();

			cDato="SELECT Empresas.fiEmpEmpresa, Empresas.fiEmpDelegacion, Empresas.fcEmpNomFis ";
			cDato=cDato+"FROM Empresas ";
			cDato=cDato+"ORDER BY Empresas.fiEmpEmpresa, Empresas.fiEmpDelegacion";

			Cursor rdr1=db.rawQuery(cDato, null);
            if( rdr1.moveToFirst() )    {
                do {
					if ((iEmp==rdr1.getInt(0)) &&  (iDel==rdr1.getInt(1))){
						iPosSpinner=iPos;
					}

					// Code is a three-digit company, a slash and a two-digit delegation; company
					// 5, delegation 2 gives "005/02", which Grabar and GuardaCredencialesFTP split
					// back with substring(0,3) and substring(4,6).
					cCod=String.format(Locale.getDefault(), "%03d", rdr1.getInt(0)) + "/" + String.format(Locale.getDefault(), "%02d", rdr1.getInt(1));
					cDato=rdr1.getString(2);

                    arrAge.add( oCombo= new Combo(cCod, cDato) ) ;
                    iPos++;
                } while (rdr1.moveToNext());

            }
            rdr1.close();

        	adap=new ComboAdapter(this,arrAge);
        	spEmp.setAdapter(adap);
        	spEmp.setSelection(iPosSpinner);
		    
		} catch (Exception e) {
            // Shown with Aceptar only, blocking and exiting: after Aceptar the home screen is
            // started and this activity finishes.
            DialogoAviso("Identificación Agente", "Error cargando agentes",e.getMessage(),false, true, true);
		}

	}
	
	private void CargaGestores(){
		gesGeneral=new GestorGeneral(db);
 		gesGeneral2=new GestorGeneral2(db);
		gestorAGE=new GestorAgente(db);
    }

	private boolean CargaGenerales(){
        //Carga los generales
		try {
            oGeneral=gesGeneral.leeGeneral();
            oGeneral2=gesGeneral2.leeGeneral(); //datos del FTP
        }
        catch(Exception e) {
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oGeneral != null)
            return true;
        else
            return false;
    }
	
	private boolean CargaAgente(){
        //Recupera el agente
		try {
			// A null oGeneral makes this line throw NullPointerException, which the catch reports
			// like any read error and turns into false.
			oAgente=gestorAGE.leeAgente(oGeneral.getAge());
        }
        catch(Exception e) {
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oAgente != null)
            return true;
        else
            return false;
    }
	
	private void Grabar(){
		plGraba=true;
		String cDato, cEmp, cDel;

		oCombo=(Combo) spEmp.getSelectedItem();
		cDato=oCombo.getCod();
		cEmp=cDato.substring(0, 3 );
		cDel=cDato.substring(4, 6);

		// Example: stored "005"/"02" and selection "005/02" match, so nothing is written and
		// plGraba is cleared so Salida skips the credentials step.
		if (pcShEmpresa.trim().equals(cEmp) && pcShDelegacion.trim().equals(cDel)) {
			plGraba=false;
			Salida();
		} else  {
            //Graba Empresa / Delegación en el shared
			SharedPreferences prefe= getSharedPreferences("parametros", Context.MODE_PRIVATE);
			// Parsing and reformatting stores the same zero-padded form the spinner codes use, so
			// the comparison above can match on the next visit.
			prefe.edit().putString("empresa", String.format(Locale.getDefault(), "%03d", Integer.parseInt(cEmp))).putString("delegacion", String.format(Locale.getDefault(), "%02d", Integer.parseInt(cDel))).commit();

            //Anula filtros y posiciones guardados de artículos y catálogo
			prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro").remove("SubFiltro").remove("posiArt").remove("divCata").remove("famCata").remove("subfCata").remove("posiCata").remove("ventacata").commit();

			// plGraba is still true here, so Salida goes on to GuardaCredencialesFTP.
			Salida();
		}
		
	}

	public boolean AbrirBD() {
		try {
			myBDAdapter=new GestorBD(FrmEmpresa.this);
			db=myBDAdapter.getWritableDatabase();
		} catch (Exception e) {
	    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    		return false;
		}
		
		return true;
	}

	/**
	 * Only the seventh character of the agent's FUN code matters; "1" enables the change, and
	 * getFUN() must be at least seven characters long or substring throws. Nothing here sets
	 * plCambiaEmpresa back to false.
	 */
	public void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		
		pcShEmpresa=prefe.getString("empresa","");
		pcShDelegacion=prefe.getString("delegacion","");

		// si tiene FUN 1
		if (oAgente != null && oAgente.getFUN().substring(6,7).trim().equals("1"))
			plCambiaEmpresa=true;
	}
	
	private void Salida() {
		//salida de la pantalla
		if (db!=null)
			db.close();
		myBDAdapter.close();
		
		// Only a real change made in Grabar gets here; Cancelar and an unchanged selection leave
		// plGraba false.
		if (plGraba) 
			GuardaCredencialesFTP();
		
		// RESULT_OK is returned both for cancel and for save.
		setResult(RESULT_OK);
		finish();
    
	}
	
	private int StringToInteger(String cValor) {
		int iRes;
		try {
			// Commas are turned into dots before parsing, so "1,5" still fails and yields 0; a
			// whole number such as " 005 " gives 5.
			iRes=Integer.parseInt(cValor.trim().replace(",", "."));
			
			return iRes;
			
		} catch (NumberFormatException nfe) {
			return 0;
			
		}
		
	}

	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder; 
		AlertDialog dialog;

		builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Soluciones Demo)");
		builder.setMessage(cMensaje);
		
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",
		     new DialogInterface.OnClickListener() {
		         @Override
				public void onClick(DialogInterface dialog, int id) {
		        	 dialog.cancel();
		        	 dialog.dismiss();
		         }
		     });

		dialog = builder.create();
		dialog.show();
	}
	
	/////////////////////////
	//Dialog generico//
	////////////////////////
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, final boolean lParada, final boolean lSalida){
		plYaDialog=true;
		
		// el handler corta el Looper.loop() bloqueante al pulsar Si/No o Aceptar
		if (lYesNo || lParada) {
			// The handler is created for Si/No dialogs and for blocking dialogs, so btSi, btNo
			// and a blocking Aceptar always find it set.
			handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg){
					// The throw is what ends the wait: the nested Looper.loop() below dispatches
					// this message, the exception unwinds out of it and is caught there, and
					// DialogoAviso returns to its caller.
					throw new RuntimeException();
				}
			});
		}
		
		customDialog = new Dialog(FrmEmpresa.this, R.style.Theme_Dialog_Translucent);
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
			
		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

		btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
		btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
		btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);

		LinearLayout ly = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		ly.setBackgroundResource(R.drawable.degradado_rojo);

		if (!lYesNo){
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		}else{
			lybtYN.setVisibility(View.VISIBLE);
			lybtAcep.setVisibility(View.GONE);			
		}
		
		btNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				plResul=false;
				plYaDialog = false;
				// Sending this message is what breaks the nested loop of a blocking Si/No dialog.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();		
					
			}
		});

		btSi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				plResul=true;
				plYaDialog = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();		
					
			}
		});
		
		btAceptar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				plYaDialog = false;
				customDialog.dismiss();		
				// A dialog shown with neither Si/No nor lParada gets no handler, so the message is
				// only sent when lParada is set.
				if (lParada)
					handler.sendMessage(handler.obtainMessage());
				if (lSalida){
					Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
				}
			}
		});

		customDialog.show();

		if (lParada) {
			try {
				// Runs the main thread's message loop inside this call, so the dialog keeps
				// receiving events while the caller waits.
				Looper.loop();
			} catch (RuntimeException e2) {
				
			}
		}
	}

	private void GuardaCredencialesFTP() {
        //Obtiene el usuario y password FTP de la base de datos

		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		
		String cUsu, cPass, cDato, cEmp, cDel;
		
		cDato=oCombo.getCod();

		cEmp = cDato.substring(0, 3 );
		cDel = cDato.substring(4, 6);
		// The statics are switched to the chosen company before ExisteBD, which builds the
		// database file name from them.
		FrmStart.cshEmpresa=cEmp;
		FrmStart.cshDelegacion=cDel;

		// Salida closed db without clearing it, so it is non-null whenever AbrirBD succeeded
		// earlier. If the file is missing, empty credentials are stored instead.
		if (db!=null && ExisteBD()) {
			if (AbrirBD()){
				CargaGestores();
				CargaGenerales();
				CargaAgente();
				// leeParametros now reads the values Grabar committed, so the pair put back into
				// FrmStart below is the new one.
				leeParametros();

				// After trimming, the reserve field carries the user in characters 10–29 and the
				// password in 30–49, so it must be at least 50 characters long.
				cUsu=oGeneral2.getReserva().trim().substring(10, 30);
				cUsu=cUsu.trim();
				cPass=oGeneral2.getReserva().trim().substring(30,50);
				cPass=cPass.trim();

				prefe.edit().putString("usuario", cUsu).putString("contraseña", cPass).commit();

				if (db!=null)
					db.close();
				myBDAdapter.close();
				FrmStart.cshEmpresa=pcShEmpresa;
				FrmStart.cshDelegacion=pcShDelegacion;

			  }
		} else
			prefe.edit().putString("usuario", "").putString("contraseña", "").commit();
		
	}//guarda credenciales


	private boolean ExisteBD() {
		File dir, file;
		boolean lExiste = false;

		// Nombre de la Base de Datos con Licencia + Emisor + Empresa + Delegacion
		String DB_NAME = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);

		// The file is looked for in MiBaseDeDatos under the app's external files directory.
		dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
		file = new File(dir, DB_NAME);

		if (file.exists()) {
			lExiste = true;
		} else {
			lExiste = false;
		}

		return lExiste;
	}

}
