/*
 * Lists, for one client, the MEDIOS rows matching the client code and DE value passed in the
 * intent, shown in a ListView through MediosAdapter. onCreate reads the extras, opens the database
 * through GestorBD, then queries it. If opening fails, a dialog is shown and its accept button
 * finishes the activity. The database handle stays open while the activity lives and is closed in
 * onDestroy.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvolix.adapters.MediosAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.Medios;

public class FrmMedios extends Activity{

	// Proyección de la tabla
	private Cursor rdr;
	// Estructura principal de gestión de la base de datos
	private GestorBD myBDAdapter;
	// Base de datos
	private SQLiteDatabase db; 
	private Button btnSalir;	
	private TextView tv1; 
	private TextView tv2; 
	private String cQuery;
	private ArrayList<Medios> Lista_medios = new ArrayList<Medios>();
	private Medios oMedios;
	private ListView lvMed;
	private String pcCodCli;
	private String pcNomF;
	private int piDE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Carga de la pantalla
		setContentView(R.layout.pantalla_medios);
		tv1 = (TextView)findViewById(R.id.textView26);
		tv2 = (TextView)findViewById(R.id.textView27);
		lvMed = (ListView)findViewById(R.id.listView1);
				
		btnSalir = (Button)findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				 finish();
			 } 
		}); 
		//variables pasadas a esta activity
		Bundle bundle= getIntent().getExtras();//obtengo los bundele arg pasados
		this.pcCodCli= bundle.getString("Cliente");
		this.piDE= bundle.getInt("DE");
		this.pcNomF= bundle.getString("NomF");
		
		
        tv1.setText("(Medios Cedidos)");
        tv2.setText(pcNomF);		
		// Abrir base de datos
		if (AbrirBD()) { 
			Listado();
		}else{
			Aviso("No existe Base de Datos","");
			// Aviso only shows the dialog and does not wait; the activity finishes when the
			// dialog is accepted.
		}        
	}
	
	@Override
	protected void onDestroy() {
		// db is null when AbrirBD failed.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
	
	private void Listado(){
		// The client code is bound as a query parameter, while the int piDE is concatenated
		// straight into the SQL text.
		cQuery = "SELECT MEDIOS.fcMcCod, MEDIOS.fcMcMode, MEDIOS.fcMcNom FROM MEDIOS" +
				 " WHERE MEDIOS.fcMcCli = ? AND MEDIOS.fiMcDE = "+piDE+"";
		rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodCli)});
		// Cleared first so a repeated call does not duplicate rows.
		Lista_medios.clear();		
		
		//en caso de que haya registros
		if (rdr.moveToFirst()){
			//recorremos el cursor hasta que no haya más registros
			do{
			   oMedios = new Medios(rdr.getString(0), rdr.getString(1), rdr.getString(2));
			   Lista_medios.add(oMedios);	
			}while(rdr.moveToNext());
		}
		
		rdr.close();
		
		lvMed.setTextFilterEnabled(true);
		MediosAdapter adapter = new MediosAdapter(this, Lista_medios);
        lvMed.setAdapter(adapter);
		
     } 	
	   
	/**
	 * On any exception it toasts the message and returns false; db then stays null, which the
	 * Aviso button checks before finishing the activity.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);															
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception e) {

			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	//DIALOGO AVISO-------------------------------------------------------------------------------------------------
	public void Aviso(String cTitu,String cMensaje) {					
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);	    
	    // A blank title is replaced with a fixed default title.
	    if(cTitu.trim().equals("")){
			builder.setTitle("Teradroid (Empresa Ejemplo)");
	    }else{
			builder.setTitle(cTitu);
	    }
		builder.setMessage(cMensaje);

		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			    dialog.dismiss();
			    // Finishes only when the database never opened; otherwise the dialog just closes
			    // and the list stays on screen.
			    if (db == null) {
			    	finish();
			    }
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();			    
	}
	
}
