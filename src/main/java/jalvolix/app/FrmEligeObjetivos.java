/*
 * Menu of objective categories, each opening FrmObjetivos with an "objetivo" code from 1 to 7. All
 * category buttons start disabled, and leeObjetivos enables only those whose code appears in the
 * FCOBJTIP column of OBJETIVOS. After opening the database, onCreate reads the licence preference
 * used in alert titles, enables the buttons, and then loads the general record to show the last
 * update time in the header.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.General;

public class FrmEligeObjetivos extends Activity {
	
	private General oGeneral;
	
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGeneral;
	
	private SQLiteDatabase db;
	private Cursor crObj;
	
	private Button btventas,btdn,btvenart,btmanuales,btsalir,btcaducado,btpersonalizados,btaltas;
	
	private TextView tvFecha;
	
	/**
	 * Filled by leeParametros; when the database fails to open it is never read, and the
	 * concatenation in Aviso then shows null in the title.
	 */
	private String pcShLicencia;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_eligeobjetivos);
		
		btventas  = (Button)findViewById(R.id.btventas);
		btdn	  = (Button)findViewById(R.id.btdn);
		btvenart  = (Button)findViewById(R.id.btvenart);
		btmanuales= (Button)findViewById(R.id.btmanuales);
		btsalir   = (Button)findViewById(R.id.btnSalir);
		btcaducado= (Button)findViewById(R.id.btcaducado);
		btpersonalizados= (Button)findViewById(R.id.btPersona);
		btaltas=(Button)findViewById(R.id.btAltas);
		
		tvFecha = (TextView)findViewById(R.id.tvFecha);
		
		// Starting disabled means a category with no rows in OBJETIVOS can never be opened.
		btventas.setEnabled(false);
		btdn.setEnabled(false);
		btvenart.setEnabled(false);
		btmanuales.setEnabled(false);
		btcaducado.setEnabled(false);
		btpersonalizados.setEnabled(false);
		btaltas.setEnabled(false);

		btsalir.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						finish();
					}
				});
		// Code mapping: btventas 1, btvenart 2, btdn 3, btmanuales 4, btcaducado 5,
		// btpersonalizados 6, btaltas 7; FrmObjetivos receives only this number.
		btventas.setOnClickListener(
		new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
				i.putExtra("objetivo", 1);
				startActivity(i);}});
		btvenart.setOnClickListener(
		new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
				i.putExtra("objetivo", 2);
				startActivity(i);}});
		btdn.setOnClickListener(
		new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
				i.putExtra("objetivo", 3);
				startActivity(i);}});
		btmanuales.setOnClickListener(
		new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
				i.putExtra("objetivo", 4);
				startActivity(i);}});
		btpersonalizados.setOnClickListener(
		new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
				i.putExtra("objetivo", 6);
				startActivity(i);}});
		btaltas.setOnClickListener(
		new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
				i.putExtra("objetivo", 7);
				startActivity(i);}});
		btcaducado.setOnClickListener(
		new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(FrmEligeObjetivos.this, FrmObjetivos.class);
				i.putExtra("objetivo", 5);
				startActivity(i);}});
		
		if (AbrirBD()){
			// Read before leeObjetivos so that its error alert already carries the licence in the
			// title.
			leeParametros();
			leeObjetivos();
			gestorGeneral = new GestorGeneral(db);
			oGeneral = gestorGeneral.leeGeneral();
			// The header is set only when a general record exists; otherwise tvFecha keeps its
			// layout text.
			if (oGeneral != null){
				Titulo();}
		}else{
			Aviso("No Existe BD");}
	}
	
	@Override
	protected void onDestroy() {
		// Closes only the database handle opened by AbrirBD, if it is still open.
		if (db != null && db.isOpen()){
			db.close();}
		super.onDestroy();
	}
	
	private void Titulo(){
		String cFecha,cHora;
		
		tvFecha.setText("");
		// Fecha y hora de la última actualización, en posiciones fijas del campo Varios
		cFecha = oGeneral.getVarios().substring(11,21);
		cHora  = oGeneral.getVarios().substring(21,29);
		// Only the date part is checked; with a blank date the label stays empty even if a time is
		// present.
		if (!cFecha.trim().equals("")){
			tvFecha.setText("Ult.Actu (" + cFecha + "  " + cHora + ")");}
	}
	
	private void leeObjetivos(){
		String cQuery,cObjTip;
		
		try{
			// DISTINCT returns each type code once; codes outside 1 to 7 match no button and are
			// ignored.
			cQuery = "SELECT DISTINCT FCOBJTIP FROM OBJETIVOS"; 
			crObj  = db.rawQuery(cQuery, null);
			if (crObj.moveToFirst()){
				do{
					cObjTip = crObj.getString(0);
					// Codes are trimmed, so " 3" also enables btdn. A null code makes trim throw,
					// which lands in the catch below.
					if (cObjTip.trim().equals("1")) {btventas.setEnabled(true);}
					if (cObjTip.trim().equals("2")) {btvenart.setEnabled(true);}
					if (cObjTip.trim().equals("3")) {btdn.setEnabled(true);}
					if (cObjTip.trim().equals("4")) {btmanuales.setEnabled(true);}
					if (cObjTip.trim().equals("5")) {btcaducado.setEnabled(true);}
					if (cObjTip.trim().equals("6")) {btpersonalizados.setEnabled(true);}
					if (cObjTip.trim().equals("7")) {btaltas.setEnabled(true);}
				}while (crObj.moveToNext());
			}
			crObj.close();
		}catch(Exception e){
			// Buttons enabled before the failure stay enabled; the cursor is closed here because
			// the close in the try was skipped.
			if (crObj != null && !crObj.isClosed()){
				crObj.close();}
			Aviso("Error tabla Objetivos");
		}
	}
	
	public boolean AbrirBD(){		
		try{
			myBDAdapter = new GestorBD(this);
	        db = myBDAdapter.getWritableDatabase();
			return true;
		}catch (Exception e){
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;}
	}

	public void leeParametros(){
		SharedPreferences prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		// The licence defaults to an empty string, giving the title "Teradroid (Acmesoft-)".
		pcShLicencia = prefe.getString("licencia", "");
	}
	
    public void Aviso(String cMensaje){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Acmesoft-" + pcShLicencia + ")");
		builder.setMessage(cMensaje);						    		
    	builder.setCancelable(false);
    	// Aceptar only closes the dialog; unlike a failure that ends the screen, the activity
    	// stays open, even after the database error.
    	builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int id){
    			dialog.cancel();
    			dialog.dismiss();
    		}

    	});
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }
}
