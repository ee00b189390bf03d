/*
 * Builds the options screen for an inventory listing and launches the listing with the chosen
 * options. onCreate opens the local database, reads the general record and then the agent it
 * points to, fills three spinners and calls InicioPantalla to set defaults or restore the options
 * saved in the "inventa" preferences. On OK, Inventario turns the controls into string extras,
 * waits on a blocking Sí/No dialog from DialogoAviso, saves the options and starts either
 * FrmImpriInven or FrmListaInven. The PulsaCheck listener keeps the running total piCuerpo in step
 * with the column checkboxes, and plResul carries the dialog answer back to the caller.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.General;

public class FrmInven extends Activity {

	/**
	 * Both managers are built over the same db handle in CargaGestores.
	 */
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	/**
	 * Assigned only in the CargaSpinner methods, which run after the agent loads, so the checkbox
	 * listeners and InicioPantalla depend on that order.
	 */
	Spinner spVal, spExi, spAgru;
	
	private TextView lblPI;
	/**
	 * InicioPantalla always hides lyConso, and hides lyTrz when pcTipoTRZ is "0"; nothing here
	 * makes either visible again.
	 */
	private LinearLayout lyTrz,lyConso;
	private RadioButton rbPan,rbImp, rbCod,rbDes,rbFam;
	private RadioGroup rgPI;
	/**
	 * The eight chkI boxes choose listing columns and feed both piCuerpo and the cCampos flag
	 * string; the others are filters or gates.
	 */
	private CheckBox chkAgru,chkVal,chkICod,chkIDes,chkIExi,chkIAgru,chkTrz,chkITar,chkIImp,chkIUnd,chkConso,chkIResto;

	private Button btnSalir, btnParam, btnOK;
	/**
	 * Holds the dialog from the latest DialogoAviso call; its button listeners dismiss it through
	 * this field.
	 */
	private Dialog customDialog = null;

	private SQLiteDatabase db;
	private GestorBD myBDAdapter;

	private Agente oAgente;
	private General oGeneral;

	/**
	 * Replaced on each blocking or Sí/No DialogoAviso call; its only job is to end the nested
	 * message loop.
	 */
	private Handler handler = null;
	/**
	 * Sí sets true and No sets false; Aceptar leaves it unchanged. Inventario reads it right after
	 * DialogoAviso returns.
	 */
	private boolean plResul;
	/**
	 * pcTipoTRZ is the single character at index 12 of the general record's getFun(); pcSSOrden is
	 * the saved sort order "1" to "3".
	 */
	private String pcTipoTRZ, pcSSOrden;
	/**
	 * piCuerpo is a running total kept by PulsaCheck; the piSS values are spinner positions read
	 * back from preferences.
	 */
	private int piAge,piUSUCod, piCuerpo, piSSpVal, piSSpExi, piSSpAgru;
	/**
	 * Set from the agent's LIN text; decides whether the code column adds piUSUCod + 5 or piUSUCod
	 * + 1.
	 */
	private boolean plUSUImpPress;

	/**
	 * Saved checkbox states, loaded by LeeParamShared and applied in InicioPantalla.
	 */
	private boolean
	plSSICod, plSSIDes, plSSIExi, plSSIAgru,plSSIResto,plSSITar,plSSIImp,plSSIUnd,
	plSSVal, plSSAgru,plSSTrz,plSSConso;


	/**
	 * View lookups and listeners come first; spinners, defaults and restored options follow only
	 * when the database, general record and agent all load. When piAge is 0 or the agent cannot be
	 * read, no message is shown and the screen keeps its layout defaults.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_inventario);

		try{
			lyTrz = (LinearLayout) findViewById(R.id.lytrz);
			lyConso = (LinearLayout) findViewById(R.id.lyconso);			
			lblPI = (TextView) findViewById(R.id.lblPI);						
			rbPan = (RadioButton) findViewById(R.id.rbPantalla);
			rbImp = (RadioButton) findViewById(R.id.rbImpresora);
			rgPI = (RadioGroup) findViewById(R.id.radioGroup1);
			rbCod = (RadioButton) findViewById(R.id.rbCod);
			rbDes = (RadioButton) findViewById(R.id.rbDes);
			rbFam = (RadioButton) findViewById(R.id.rbFam);
			// Each column box gets its own PulsaCheck. Any state change, including a programmatic
			// setChecked, updates piCuerpo.
			chkICod = (CheckBox) findViewById(R.id.chkICod); chkICod.setOnCheckedChangeListener(new PulsaCheck());
			chkIDes = (CheckBox) findViewById(R.id.chkIDes); chkIDes.setOnCheckedChangeListener(new PulsaCheck());
			chkIExi = (CheckBox) findViewById(R.id.chkIExi); chkIExi.setOnCheckedChangeListener(new PulsaCheck());
			chkIAgru = (CheckBox) findViewById(R.id.chkIAgru); chkIAgru.setOnCheckedChangeListener(new PulsaCheck());			
			chkIResto = (CheckBox) findViewById(R.id.chkIResto); chkIResto.setOnCheckedChangeListener(new PulsaCheck());			
			chkITar = (CheckBox) findViewById(R.id.chkITar); chkITar.setOnCheckedChangeListener(new PulsaCheck());
			chkIImp = (CheckBox) findViewById(R.id.chkIImp); chkIImp.setOnCheckedChangeListener(new PulsaCheck());
			chkIUnd = (CheckBox) findViewById(R.id.chkIUnd); chkIUnd.setOnCheckedChangeListener(new PulsaCheck());
			// chkTrz and chkConso have no listener; they are read only when the listing is
			// launched or saved.
			chkTrz = (CheckBox) findViewById(R.id.chkTrz);						
			chkConso = (CheckBox) findViewById(R.id.chkConso);
			chkVal = (CheckBox) findViewById(R.id.chkVal);
			// An OnClickListener runs only on a user tap, so the setChecked(chkVal) call in
			// InicioPantalla does not reach this code.
			chkVal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ticking enables and ticks chkITar and chkIImp, which adds 7 + 8 = 15 to
					// piCuerpo through PulsaCheck. Unticking clears them before disabling them,
					// which subtracts the same 15.
					if(((CheckBox) v).isChecked()) {
						spVal.setEnabled(true);
						chkITar.setEnabled(true); chkIImp.setEnabled(true);
						chkITar.setChecked(true); chkIImp.setChecked(true);						
					} else {
						spVal.setEnabled(false);	
						chkITar.setChecked(false); chkIImp.setChecked(false);
						chkITar.setEnabled(false); chkIImp.setEnabled(false);
					}
				}
			});
			chkAgru = (CheckBox) findViewById(R.id.chkAgru);
			chkAgru.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Same gating for the grouping boxes: ticking adds 4 + 7 = 11 to piCuerpo, and
					// unticking removes it.
					if(((CheckBox) v).isChecked()) {
						spAgru.setEnabled(true);
						chkIAgru.setEnabled(true); chkIResto.setEnabled(true);
						chkIAgru.setChecked(true); chkIResto.setChecked(true);
					} else {
						spAgru.setEnabled(false);
						chkIAgru.setChecked(false); chkIResto.setChecked(false);
						chkIAgru.setEnabled(false); chkIResto.setEnabled(false);
					}					
				}
			});


			btnSalir = (Button) findViewById(R.id.btnSalir);
			btnSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Salida();
				}
			});
			btnOK = (Button) findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Inventario();
				}
			});
			
			EnventosCheck();

			// Re-enables every filter control, which InicioPantalla locks after restoring saved
			// options.
			btnParam = (Button) findViewById(R.id.btnParam);
			btnParam.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Filtros(true);
				}
			});

			if(AbrirBD()){
				CargaGestores();

				if(CargaGenerales()){			
					// A zero agent code ends setup here without showing a message.
					piAge=oGeneral.getAge(); 
					if (piAge!=0){ 
						
						if(CargaAgente()){
							
							CargaSpinnerVal();
							CargaSpinnerExi();
							CargaSpinnerAgru();
							// Needs getFun() to be at least 13 characters long. A shorter value
							// throws, and the outer catch reports it as an error loading agents.
							pcTipoTRZ = oGeneral.getFun().substring(12,13);
							
							InicioPantalla();  							

						}
					}

				} else {
					// lParada and lSalida are both true, so this blocks until Aceptar and then
					// closes the screen through Salida.
					DialogoAviso("Inicio Inventario","Error leyendo generales", "", false , true, true);   
				}

			} else{ 
				DialogoAviso("Inicio Inventario","No existe Base de Datos", "", false , true, true);   

			}

		}catch (Exception ex ) {
			// Catches any setup failure, including substring errors on the record strings.
			DialogoAviso("Inicio Inventario","Error cargando agentes", ex.getMessage(), false , true, true);   

		}		

	}   

	/**
	 * Applies fixed defaults first, then overrides them with saved options when any exist. The
	 * setChecked calls here also fire PulsaCheck whenever a box changes state, so piCuerpo moves
	 * with them.
	 */
	private void InicioPantalla(){
		
		rbPan.setChecked(true); 
		chkTrz.setChecked(false);		
		rbCod.setChecked(true);		
		chkAgru.setChecked(false); spAgru.setEnabled(false);
		chkVal.setChecked(false); spVal.setEnabled(false);
		
		chkICod.setEnabled(false);
		
		piCuerpo = 0;
		// The code column is offered only when the character at index 12 of the agent's IMP is
		// "1". Example: LIN starts "12" with "0" at index 20, giving piCuerpo = 13; with "1" at
		// index 20 it is 17.
		if (oAgente.getIMP().substring(12, 13).trim().equals("1")){
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));				
			if (oAgente.getLIN().substring(20, 21).equals("1")){ plUSUImpPress = true; } 
			if (plUSUImpPress==false){ piCuerpo = piUSUCod + 1; } else{ piCuerpo = piUSUCod + 5; }
			chkICod.setEnabled(true); chkICod.setChecked(true);
		}else{
			chkICod.setChecked(false);
		}
		chkIDes.setChecked(true);			
		chkIExi.setChecked(true); 
		
		
		if (pcTipoTRZ.trim().equals("0")) lyTrz.setVisibility(View.GONE); 
		
		chkConso.setChecked(false); lyConso.setVisibility(View.GONE);
		
		
		// Tar/Imp and Agru/Resto start disabled; only the chkVal and chkAgru click listeners or
		// Filtros(true) enable them.
		chkITar.setEnabled(false); 
		chkIImp.setEnabled(false);


		chkIAgru.setEnabled(false); chkIResto.setEnabled(false); 

		
		// On a first run nothing is saved, so LeeParamShared returns false and the filters stay
		// editable with the defaults above.
		if(LeeParamShared()){
			
			// Any saved order other than "2" or "3" falls back to code order, and rbCod is
			// unticked explicitly when another order is restored.
			if (pcSSOrden.trim().equals("1")) rbCod.setChecked(true);
			else if (pcSSOrden.trim().equals("2")) { rbDes.setChecked(true); rbCod.setChecked(false); } 
			else if (pcSSOrden.trim().equals("3")) { rbFam.setChecked(true); rbCod.setChecked(false); } 			
			else rbCod.setChecked(true);
			
						
			chkICod.setChecked(plSSICod);
			chkIDes.setChecked(plSSIDes);
			chkIExi.setChecked(plSSIExi);
			chkIAgru.setChecked(plSSIAgru);
			chkIResto.setChecked(plSSIResto);
			chkITar.setChecked(plSSITar);
			chkIImp.setChecked(plSSIImp);
			chkIUnd.setChecked(plSSIUnd);

			// The Val and Agru spinner positions are restored only when their box is ticked; the
			// Exi position always is.
			chkVal.setChecked(plSSVal);  if (chkVal.isChecked()) spVal.setSelection(piSSpVal);      
			spExi.setSelection(piSSpExi);
			chkAgru.setChecked(plSSAgru);  if (chkAgru.isChecked()) spAgru.setSelection(piSSpAgru);
			
			chkTrz.setChecked(plSSTrz);				
			chkConso.setChecked(plSSConso);

			// Restored options are shown locked; the user presses btnParam to change them.
			Filtros(false);
		}else{
			Filtros(true);
		}
	}


	private void Pantalla(boolean lPantalla){
		
		if (lPantalla){
			lblPI.setText("Pantalla");
		}else{
			lblPI.setText("Impresora");		
		}		
	}
	
	/**
	 * Both branches only relabel and re-hide lyTrz when pcTipoTRZ is "0"; choosing the printer
	 * changes no filter.
	 */
	private void EnventosCheck(){
		
		rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rbPan.isChecked()==true) {
					Pantalla(true); 
					if (pcTipoTRZ.trim().equals("0")) lyTrz.setVisibility(View.GONE);				
				} else if (rbImp.isChecked()==true) {
					Pantalla(false);
					if (pcTipoTRZ.trim().equals("0")) lyTrz.setVisibility(View.GONE);
				}
			}
		});
	}

	
	/**
	 * The order is "0" if no order radio is ticked. cCampos has one flag per column in the fixed
	 * order Cod, Des, Exi, Agru, Resto, Tar, Imp, Und. Example: only Cod, Des and Exi ticked gives
	 * "11100000".
	 */
	private void Inventario(){
		
		Intent I ;
		Bundle bUd = new Bundle();
		String cAgru,cTRZ,cCampos,cOrden,cVal,cExi;
		cOrden = "0";
		cVal = "0";
		cAgru = "0";
		cTRZ = "0";
		cCampos = "";
		
		if (rbCod.isChecked()) cOrden = "1";
		else if (rbDes.isChecked()) cOrden = "2";
		else if (rbFam.isChecked()) cOrden = "3";
		
		// Val and Agru are the spinner text (e.g. "Tarifa-3") only when their box is ticked, otherwise "0".
		// Exi always carries the spinner text.
		if(chkVal.isChecked()) cVal = spVal.getSelectedItem().toString().trim();
		cExi = spExi.getSelectedItem().toString().trim();
		if(chkAgru.isChecked()) cAgru = spAgru.getSelectedItem().toString().trim();
		
		if (chkTrz.isChecked()) cTRZ = "1";					
		
		if (chkICod.isChecked()) cCampos += "1"; else cCampos += "0";
		if (chkIDes.isChecked()) cCampos += "1"; else cCampos += "0";
		if (chkIExi.isChecked()) cCampos += "1"; else cCampos += "0";
		if (chkIAgru.isChecked()) cCampos += "1"; else cCampos += "0";
		if (chkIResto.isChecked()) cCampos += "1"; else cCampos += "0";
		if (chkITar.isChecked()) cCampos += "1"; else cCampos += "0";
		if (chkIImp.isChecked()) cCampos += "1"; else cCampos += "0";
		if (chkIUnd.isChecked()) cCampos += "1"; else cCampos += "0";
		
		// The printer and screen paths differ only in the dialog title and the activity they
		// start.
		if (rbImp.isChecked()){
						
			// lYesNo and lParada are both true, so this call returns only after Sí or No has set
			// plResul.
			DialogoAviso("Inventario IMPRESORA", "", "¿Confirma listado?", true, true, false);
			
			if (plResul){ 
				
				// Options are saved only when the user confirms, so a cancelled listing leaves the
				// previous saved options.
				GrabaParamShared();

				I= new Intent(this,FrmImpriInven.class);
				bUd.putString("Ord", cOrden);
				bUd.putString("Val", cVal);
				bUd.putString("Exi", cExi);
				bUd.putString("Agru", cAgru);		
				bUd.putString("TRZ", cTRZ);
				bUd.putString("Camp", cCampos);
				I.putExtras(bUd);

				startActivity(I);
			}
			

		} else {
			DialogoAviso("Inventario PANTALLA", "", "¿Confirma listado?", true, true, false);

			if (plResul){

				GrabaParamShared();

				I= new Intent(this,FrmListaInven.class);

				bUd.putString("Ord", cOrden);
				bUd.putString("Val", cVal);
				bUd.putString("Exi", cExi);
				bUd.putString("Agru", cAgru);		
				bUd.putString("TRZ", cTRZ);
				bUd.putString("Camp", cCampos);
				I.putExtras(bUd);

				startActivity(I);

			}
		}
		
	}


	/**
	 * Six entries at positions 0 to 5. The position goes to preferences; the text is what the Val
	 * extra carries.
	 */
	private void CargaSpinnerVal(){
		try{
			spVal = (Spinner)findViewById(R.id.spval);
			List<String> list = new ArrayList<String>();
			list.add("Tarifa-1");
			list.add("Tarifa-2");
			list.add("Tarifa-3");
			list.add("Tarifa-4");
			list.add("Tarifa-5");
			list.add("Tarifa-6");		  

			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

			// Drop down layout style - list view with radio button
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			spVal.setAdapter(dataAdapter);

		} catch (Exception ex ) {
			DialogoAviso("Inicio Inventario","Error cargando spinnerVal", ex.getMessage(), false , true, true);   
		}  
	}	

	/**
	 * Unlike Val and Agru, this spinner has no checkbox, and its text is always sent.
	 */
	private void CargaSpinnerExi(){
		try{
			spExi = (Spinner)findViewById(R.id.spexi);
			List<String> list = new ArrayList<String>();
			list.add("Todos");

			list.add("Positivas");
			list.add("Negativas");
			list.add("No a cero");
			list.add("Inicial");
			list.add("Sin existencias");

			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

			// Drop down layout style - list view with radio button
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			spExi.setAdapter(dataAdapter);

		} catch (Exception ex ) {
			DialogoAviso("Inicio Inventario","Error cargando spinnerExi", ex.getMessage(), false , true, true);   
		}  
	}	

	/**
	 * Four entries at positions 0 to 3; a missing saved position defaults to 1.
	 */
	private void CargaSpinnerAgru(){
		try{
			spAgru = (Spinner)findViewById(R.id.spagru);
			List<String> list = new ArrayList<String>();
			list.add("Consumo");
			list.add("Comercial");
			list.add("Logistica");
			list.add("Almacenaje");

			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

			// Drop down layout style - list view with radio button
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			spAgru.setAdapter(dataAdapter);

		} catch (Exception ex ) {
			DialogoAviso("Inicio Inventario","Error cargando spinnerAgru", ex.getMessage(), false , true, true);   
		}  
	}	  
 
	/**
	 * Any exception while creating the helper or opening the database is reported as false, and
	 * onCreate then shows the missing-database notice.
	 */
	public boolean AbrirBD(){
		try{
			myBDAdapter = new GestorBD(this);
			db =  myBDAdapter.getWritableDatabase();
			return true;
		}catch (Exception e){
			return false;
		}   		
	}

	/**
	 * onCreate ignores this result; a failure here would surface as an exception in
	 * CargaGenerales, which also returns false.
	 */
	private boolean CargaGestores(){
		try{
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			return true;
		}catch(Exception ex){
			return false;
		}
	}

	/**
	 * Both a thrown exception and a null record count as failure.
	 */
	private boolean CargaGenerales(){
		try{
			oGeneral = gestorGEN.leeGeneral(); 
		}catch(Exception ex){
			return false;
		}
		if(oGeneral != null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Reads the agent by the same code onCreate stored in piAge; a null result counts as failure.
	 */
	private boolean CargaAgente(){
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge()); 
		}catch(Exception ex){
			return false;
		}
		if(oAgente != null){
			return true;			
		}else{
			return false;
		}
	}

	/**
	 * The database and its helper are closed only if opening succeeded, so this is also safe to
	 * call from the startup error dialogs.
	 */
	private void Salida(){
		if(db != null){
			db.close();
			myBDAdapter.close();
		}

		finish();
		setResult(RESULT_OK);
		finish();

	}

	/**
	 * Adds when a box becomes checked and subtracts the same amount when it is unchecked, so
	 * piCuerpo tracks the ticked set. Amounts: Des 21, Exi 8, Agru 4, Resto 7, Tar 7, Imp 8, Und
	 * 4. Example: from 0, ticking Des and Exi gives 29, and unticking Exi leaves 21.
	 */
	class PulsaCheck implements CompoundButton.OnCheckedChangeListener 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
		{
			// The code column's amount follows plUSUImpPress at the moment of the change; that
			// flag is set only in InicioPantalla.
			if (buttonView == chkICod) {
				if (plUSUImpPress==false){
					if (isChecked==true) { piCuerpo+=piUSUCod + 1;} else { piCuerpo-=piUSUCod + 1; }
				} else { 
					if (isChecked==true) { piCuerpo+=piUSUCod + 5;} else { piCuerpo-=piUSUCod + 5; }	 
				}
			}
			if (buttonView == chkIDes) { if (isChecked==true) { piCuerpo+=21; } else { piCuerpo-=21;} }
			if (buttonView == chkIExi) { if (isChecked==true) { piCuerpo+=8; } else { piCuerpo-=8;} }
			if (buttonView == chkIAgru) { if (isChecked==true) { piCuerpo+=4; } else { piCuerpo-=4;} }
			if (buttonView == chkIResto) { if (isChecked==true) { piCuerpo+=7; } else { piCuerpo-=7;} }
			if (buttonView == chkITar) { if (isChecked==true) { piCuerpo+=7; } else { piCuerpo-=7;} }
			if (buttonView == chkIImp) { if (isChecked==true) { piCuerpo+=8; } else { piCuerpo-=8;} }
			if (buttonView == chkIUnd) { if (isChecked==true) { piCuerpo+=4; } else { piCuerpo-=4;} }
			 
		}
	}

	/**
	 * Any text that is not a plain integer yields 0. Example: " 12" gives 12, while "1,5" becomes
	 * "1.5", which parseInt rejects, so it gives 0.
	 */
	private int StringToInteger(String cValor){
		int iRes;
		try{
			// Primero se quitan los espacios y se cambian las comas por puntos para evitar errores
			cValor = cValor.trim();
			cValor = cValor.replace(",", ".");

			iRes = Integer.parseInt(cValor);

			return iRes;

		}catch (NumberFormatException ex) {
			return 0;
		}

	}
   
    // Generar un cuadro de dialogo de aviso Si/No (lYesNo=true) y uno o dos botones
    // Para una parada de proceso se utiliza lParada y se sale con la opción lSalida.
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida){

    	// For Sí/No or a blocking notice, a handler is created that throws on its first message. That exception is what
    	// ends the nested Looper.loop below and returns control to the caller.
    	if (lYesNo == true || lParada == true){

    		handler = new Handler(new Handler.Callback() {
    			@Override
    			public boolean handleMessage(Message msg) {
    				throw new RuntimeException();
    			}
    		});

    	}

		// A new dialog is created on each call and replaces the previous one in customDialog.
		customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);

		//deshabilitamos el título por defecto
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//obligamos al usuario a pulsar los botones para cerrarlo
		customDialog.setCancelable(false);

		//establecemos el contenido de nuestro dialog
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

		btNo.setBackgroundResource (R.drawable.degradado_verde);
		btSi.setBackgroundResource (R.drawable.degradado_verde);
		btAceptar.setBackgroundResource (R.drawable.degradado_verde);

		LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);		
		linearLayout2.setBackgroundResource (R.drawable.degradado_verde);
				
		// lYesNo picks which button row shows: Sí/No, or a single Aceptar.
		if (lYesNo == false ){
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		}
		else{

			lybtYN.setVisibility(View.VISIBLE);
			lybtAcep.setVisibility(View.GONE);


		}

		// plResul is set before the message is posted, so the caller sees the answer once the
		// handler's exception ends the nested loop.
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		btSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();                
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {        	
				// Only a blocking notice posts a message, because only then is a nested loop
				// waiting. With lSalida the screen then closes through Salida.
				if (lParada == true) handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
				if (lSalida==true) Salida();
			}
		});

		customDialog.show();

		// Without lParada the method returns at once, and the caller continues while the dialog is
		// still showing.
		if (lParada == true){

			//start looper and wait for clicked button... will not block ui thread
			try {
				// Runs the current thread's message queue inside this call, so the dialog's clicks
				// are still handled; the handler's RuntimeException is what makes it return.
				Looper.loop();     
			} catch(RuntimeException e2) {
				//do nothing as we threw this to escape
			}
		}

	}
    
    
    /**
     * Switches every filter control together, including Tar/Imp and Agru/Resto, whether or not
     * chkVal or chkAgru is ticked.
     */
    private void Filtros(boolean lActiva){
		    	
    	rbDes.setEnabled(lActiva); rbCod.setEnabled(lActiva); rbFam.setEnabled(lActiva);
    	chkICod.setEnabled(lActiva);
    	chkIDes.setEnabled(lActiva); chkIExi.setEnabled(lActiva); chkIAgru.setEnabled(lActiva);
    	
    	chkIResto.setEnabled(lActiva);
    	chkITar.setEnabled(lActiva); 
    	chkIImp.setEnabled(lActiva);
    	chkIUnd.setEnabled(lActiva);    	
    	chkVal.setEnabled(lActiva); chkAgru.setEnabled(lActiva);
		chkTrz.setEnabled(lActiva); chkConso.setEnabled(lActiva);
		spVal.setEnabled(lActiva); spExi.setEnabled(lActiva); spAgru.setEnabled(lActiva);

    }
    
    /**
     * A missing boolean key reads as false, a missing spinner position as 1 and a missing order as
     * "1". Any exception is reported as false.
     */
    private boolean LeeParamShared(){
    	try{
    		SharedPreferences prefe=getSharedPreferences("inventa",Context.MODE_PRIVATE);
    		      		
    		plSSICod = prefe.getBoolean("chkICod",false);
    		plSSIDes = prefe.getBoolean("chkIDes",false);
    		plSSIExi = prefe.getBoolean("chkIExi",false);
    		plSSIAgru = prefe.getBoolean("chkIAgru",false); 
    		plSSIResto = prefe.getBoolean("chkIResto",false); 
    		plSSITar = prefe.getBoolean("chkITar",false); 
    		plSSIImp = prefe.getBoolean("chkIImp",false); 
    		plSSIUnd = prefe.getBoolean("chkIUnd",false);
    		
    		plSSVal = prefe.getBoolean("chkVal",false); 
    		plSSAgru = prefe.getBoolean("chkAgru",false); 
    		plSSTrz = prefe.getBoolean("chkTrz",false); 
    		plSSConso = prefe.getBoolean("chkConso",false); 
    		
    		piSSpVal = prefe.getInt("spVal",1);
    		piSSpExi = prefe.getInt("spExi",1);
    		piSSpAgru = prefe.getInt("spAgru",1);
    		
    		pcSSOrden = prefe.getString("orden", "1");
    		
    		// True if at least one saved checkbox was ticked, which is how a previous save is told
    		// apart from none.
    		return(plSSICod == true || plSSIDes == true || plSSIExi == true || plSSIAgru == true || plSSIResto == true || plSSITar == true || plSSIImp == true || plSSIUnd == true || 
    				plSSVal == true || plSSAgru == true || plSSTrz == true || plSSConso == true);     		
    	}catch (Exception e ){
    		return false;
    	}
    	
    }    
    
    /**
     * Writes the same keys LeeParamShared reads. Spinner positions are stored whether or not their
     * checkbox is ticked. commit writes synchronously, and any exception is ignored.
     */
    private void GrabaParamShared(){
      	try {
    		String cOrden = "1";
        	
      		if (rbCod.isChecked()) cOrden = "1";
    		else if (rbDes.isChecked()) cOrden = "2";
    		else if (rbFam.isChecked()) cOrden = "3";
      		
        	SharedPreferences prefe = getSharedPreferences("inventa", Context.MODE_PRIVATE); 
        	prefe.edit()
        							.putBoolean("chkICod", chkICod.isChecked())
        							.putBoolean("chkIDes", chkIDes.isChecked())
        							.putBoolean("chkIExi", chkIExi.isChecked())
        							.putBoolean("chkIAgru", chkIAgru.isChecked())
        							.putBoolean("chkIResto", chkIResto.isChecked())
        							.putBoolean("chkITar", chkITar.isChecked())
        							.putBoolean("chkIImp", chkIImp.isChecked())
        							.putBoolean("chkIUnd", chkIUnd.isChecked())
        							.putBoolean("chkVal", chkVal.isChecked())
        							.putBoolean("chkAgru", chkAgru.isChecked())
        							.putBoolean("chkTrz", chkTrz.isChecked())
        							.putBoolean("chkConso", chkConso.isChecked())
        							.putInt("spVal", spVal.getSelectedItemPosition())
        							.putInt("spExi", spExi.getSelectedItemPosition())
        							.putInt("spAgru", spAgru.getSelectedItemPosition())
        							.putString("orden",cOrden)
        							.commit();        	        	      	
        } catch (Exception e) {
        }		
    }

}
