/*
 * Collects the options for a regularization listing and hands them to a screen or printer listing
 * activity. onCreate wires the controls, opens the database through GestorBD, loads General and
 * the Agente it names, and fills both spinners. InicioPantalla then sets defaults and restores the
 * last choices saved in the "regula" SharedPreferences. The OK button runs RegularizacionLis,
 * which encodes order, tariff, grouping, trace flag and an eight-character column mask, confirms
 * through the blocking DialogoAviso, saves the choices and starts FrmImpriRegula or FrmListaRegula
 * with the same extras. PulsaCheck keeps piCuerpo as a running width total of the checked column
 * boxes, and setup failures end in a dialog whose accept button calls Salida.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

public class FrmAcotaRegula extends Activity {
	
	// Objetos BDD
	private GestorBD myBDAdapter;
	/**
	 * Writable handle from AbrirBD; it stays null if opening fails, and Salida checks for that
	 * before closing.
	 */
	private SQLiteDatabase db = null;
	private GestorGeneral gestorGEN;
	private General oGeneral;
	private GestorAgente gestorAGE;
	private Agente oAgente;

	
	// Controles pantalla
	private TextView lblTitulo,lblPI;
	/**
	 * rbPan and rbImp pick screen or printer output; rbCod, rbDes, rbFam and rbEnt pick the sort
	 * order, coded "1" to "4".
	 */
	private RadioButton rbPan,rbImp,rbCod,rbDes,rbFam,rbEnt;
	private RadioGroup rgPI;
	/**
	 * The chkI* boxes choose the listing columns and feed both cCampos and piCuerpo; chkVal and
	 * chkAgru gate the two spinners, and chkTrz sets the trace flag.
	 */
	private CheckBox chkICod,chkIDes,chkIExi,chkIAgru, chkIResto, chkITar,chkIImp,chkIUnd,chkTrz,chkVal,chkAgru;
	private Button btnSalir,btnOK,btnParam;
	private LinearLayout lyTrz;
	/**
	 * Assigned in CargaSpinnerVal and CargaSpinnerAgru, so any code that touches them must run
	 * after those calls.
	 */
	Spinner spVal;
	Spinner spAgru;
	// Variables
	private int piAge, piUSUCod, piCuerpo;
	/**
	 * pcTipoTRZ is character 12 of General's Fun string, where "0" hides the trace row; pcSSOrden
	 * is the saved order code.
	 */
	private String pcTipoTRZ, pcSSOrden;
	/**
	 * plUSUImpPress comes from LIN character 20; the plSS* flags hold the box states last read by
	 * LeeParamShared.
	 */
	private boolean plUSUImpPress,plSSICod,plSSIDes,plSSIExi,plSSIAgru,plSSIResto,plSSITar,plSSIImp,plSSIUnd,plSSVal,plSSAgru,plSSTrz;
	/**
	 * Saved spinner positions, which default to 1 when nothing was stored.
	 */
	private int piSSpVal,piSSpAgru;
	/**
	 * Received from the launching intent and passed unchanged to the listing activity; getInt
	 * yields 0 when the extra is absent.
	 */
	private int piRegularizacion=0;
	/**
	 * Answer of the last Yes/No dialog, true for Si and false for No; it is read right after
	 * DialogoAviso returns.
	 */
	private boolean plResul;
	/**
	 * Both are replaced on every DialogoAviso call, and the button listeners use whichever dialog
	 * and handler were built last.
	 */
	private Dialog customDialog = null;private android.os.Handler handler = null;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_acotaregula);
        // Recoge intent
        piRegularizacion = getIntent().getExtras().getInt("Regularizacion");
        
        // Oculta teclado al inicio----------------
 		OcultaTeclado();
 		
 		//----------------------------------------
		try {//******Busca Referencias Layout y objetos******
			//-----------------			
			lblTitulo = (TextView) findViewById(R.id.tvTip);
			lyTrz = (LinearLayout) findViewById(R.id.lytrz);
			
			lblPI = (TextView) findViewById(R.id.lblPI);
			rbPan = (RadioButton) findViewById(R.id.rbPantalla);
			rbImp = (RadioButton) findViewById(R.id.rbImpresora);
			rgPI = (RadioGroup) findViewById(R.id.radioGroup1);
			rbCod = (RadioButton) findViewById(R.id.rbCod);
			rbDes = (RadioButton) findViewById(R.id.rbDes);
			rbFam = (RadioButton) findViewById(R.id.rbFam);
			rbEnt = (RadioButton) findViewById(R.id.rbEnt);
			chkICod=(CheckBox)findViewById(R.id.chkICod);
			// Each column box gets its own PulsaCheck, so any change of its state, by hand or by
			// setChecked, adjusts piCuerpo.
			chkICod.setOnCheckedChangeListener(new PulsaCheck());
			chkIDes=(CheckBox)findViewById(R.id.chkIDes);
			chkIDes.setOnCheckedChangeListener(new PulsaCheck());
			chkIExi=(CheckBox)findViewById(R.id.chkIExi);
			chkIExi.setOnCheckedChangeListener(new PulsaCheck());
			chkIAgru=(CheckBox)findViewById(R.id.chkIAgru);
			chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
			chkIResto=(CheckBox)findViewById(R.id.chkIResto);
			chkIResto.setOnCheckedChangeListener(new PulsaCheck());
			chkITar=(CheckBox)findViewById(R.id.chkITar);
			chkITar.setOnCheckedChangeListener(new PulsaCheck());
			chkIImp=(CheckBox)findViewById(R.id.chkIImp);
			chkIImp.setOnCheckedChangeListener(new PulsaCheck());
			chkIUnd=(CheckBox)findViewById(R.id.chkIUnd);
			chkIUnd.setOnCheckedChangeListener(new PulsaCheck());
			chkTrz=(CheckBox)findViewById(R.id.chkTrz);
			chkVal=(CheckBox)findViewById(R.id.chkVal);
			// An OnClickListener runs only on user taps, so the setChecked calls in InicioPantalla
			// skip this coupling. Checking enables the tariff spinner and turns chkITar and
			// chkIImp on; unchecking clears them before disabling them, so PulsaCheck takes their
			// widths back out when they were on.
			chkVal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()){
						spVal.setEnabled(true);
						chkITar.setEnabled(true);
			    		chkIImp.setEnabled(true);
			    		chkITar.setChecked(true);
			    		chkIImp.setChecked(true);
					} else {
						spVal.setEnabled(false);
						chkITar.setChecked(false);
			    		chkIImp.setChecked(false);
						chkITar.setEnabled(false);
			    		chkIImp.setEnabled(false);
					}
				}
			});
			chkAgru=(CheckBox)findViewById(R.id.chkAgru);
			// Same coupling as chkVal, here for spAgru with chkIAgru and chkIResto.
			chkAgru.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()){
						spAgru.setEnabled(true);
						chkIAgru.setEnabled(true);
						chkIResto.setEnabled(true);
						chkIAgru.setChecked(true);
						chkIResto.setChecked(true);
					} else {
						spAgru.setEnabled(false);
						chkIAgru.setChecked(false);
						chkIResto.setChecked(false);
						chkIAgru.setEnabled(false);
						chkIResto.setEnabled(false);
					}
				}
			});
			btnSalir=(Button)findViewById(R.id.btnSalir);
			btnSalir.setOnClickListener(new View.OnClickListener() {			
					public void onClick(View view) {
						Salida();
					}
			});	
			btnOK=(Button)findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {			
					public void onClick(View view) {
						RegularizacionLis();	
					}
			});
			
			lblTitulo.setText("Regularización");
			//Configuracion controles pantalla-------
			EnventosCheck();
        	// btnParam re-enables every filter control that Filtros(false) locked after saved
        	// settings were restored.
        	btnParam=(Button)findViewById(R.id.btnParam);
			btnParam.setOnClickListener(new View.OnClickListener() {			
					public void onClick(View view) {
						Filtros(true);
					}
			});	
			//Abre BDD
			if (AbrirBD()) {
				// The result is not checked; if it fails, gestorGEN stays null and CargaGenerales
				// returns false from its catch.
				CargaGestores();
				// Each step depends on the one before: the agent is looked up by
				// oGeneral.getAge(), and a zero code stops setup with a dialog.
				if (CargaGenerales()) {
					piAge = oGeneral.getAge();
					if (piAge != 0) {
						if (CargaAgente()) {
							// The spinners must exist before InicioPantalla, which enables them,
							// selects positions in them and passes them to Filtros.
							CargaSpinnerVal();
							CargaSpinnerAgru();
							// Assigned before InicioPantalla because rbPan.setChecked there can
							// fire the radio group listener, which trims pcTipoTRZ. substring
							// throws if Fun is shorter than 13 characters, and that lands in the
							// catch below.
							pcTipoTRZ = oGeneral.getFun().substring(12, 13);
							InicioPantalla();
						} else
							DialogoAviso("Listado Regularización","Error cargando agentes", "", false, true, true);
					} else
						DialogoAviso("Listado Regularización","Agente no asignado", "", false, true, true);
				} else
					DialogoAviso("Listado Regularización","Error leyendo generales", "", false, true, true);
				
			    }	else
							DialogoAviso("Listado Regularización","No existe Base de Datos", "", false, true, true);
					
		} catch (Exception e) {
			// Any exception in setup, including a short Fun, IMP or LIN string, shows this same
			// message with the exception text and leaves on accept.
			DialogoAviso("Listado Regularización","Error cargando agentes", e.getMessage(), false, true, true);
		}
		
    }//***********FIn onCreate*************
	
    /**
     * Sets defaults and then, if saved choices exist, overlays them and locks the filters;
     * otherwise it leaves the filters open for editing.
     */
    private void InicioPantalla(){
    	rbPan.setChecked(true);
		chkTrz.setChecked(false);
		rbCod.setChecked(true);
		
		chkAgru.setChecked(false);
		spAgru.setEnabled(false);
		
		chkVal.setChecked(false);
		spVal.setEnabled(false);
		
		chkICod.setEnabled(false);
		
		// Reset before the boxes are set, because the setChecked calls below fire PulsaCheck
		// whenever a box changes state and add to this total.
		piCuerpo = 0;
		// Character 12 of IMP equal to "1" allows the code column. Its width is the two-digit LIN
		// prefix plus 1, or plus 5 when LIN character 20 is "1"; for example, prefix "12" without
		// the flag gives 13.
		if (oAgente.getIMP().substring(12, 13).trim().equals("1")) {
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0,2));
			if (oAgente.getLIN().substring(20,21).equals("1")) {
				plUSUImpPress = true;
			}
			chkICod.setEnabled(true);
			chkICod.setChecked(true);
			// Overwrites whatever PulsaCheck added when chkICod was just checked, so the code
			// width is counted once.
			if ( !plUSUImpPress)
				piCuerpo = piUSUCod + 1;
			else 
				piCuerpo = piUSUCod + 5;
		} else
			chkICod.setChecked(false);

		//Por defecto veremos todos los campos.
		chkIDes.setChecked(true);
		chkIExi.setChecked(true);
		
		// With trace type "0" the trace row stays hidden; the radio listener repeats this on every
		// output change.
		if (pcTipoTRZ.trim().equals("0"))
			lyTrz.setVisibility(View.GONE);
		
		// The tariff and grouping columns start disabled until chkVal or chkAgru is clicked.
		chkITar.setEnabled(false);
		chkIImp.setEnabled(false);
		chkIAgru.setEnabled(false);
		chkIResto.setEnabled(false);
		
		// A saved order of "1" to "4" selects the matching radio button; any other value falls
		// back to code order.
		if (LeeParamShared()){
			if (pcSSOrden.trim().equals("1"))
				rbCod.setChecked(true);
			else if (pcSSOrden.trim().equals("2")){
				rbDes.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("3")) {
				rbFam.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("4")){
				rbEnt.setChecked(true);
				rbCod.setChecked(false);
			} else
				rbCod.setChecked(true);
			// Restored states fire PulsaCheck as they change, so piCuerpo follows the restored
			// columns. The click listeners of chkVal and chkAgru do not run here, so spinner
			// enablement comes from Filtros instead.
			chkICod.setChecked(plSSICod);
			chkIDes.setChecked(plSSIDes);
			chkIExi.setChecked(plSSIExi);
			chkIAgru.setChecked(plSSIAgru);
			chkIResto.setChecked(plSSIResto);
			chkITar.setChecked(plSSITar);
			chkIImp.setChecked(plSSIImp);
			chkIUnd.setChecked(plSSIUnd);
			chkVal.setChecked(plSSVal);
			// Spinner positions are restored only when their box was saved as checked.
			if (chkVal.isChecked())
				spVal.setSelection(piSSpVal);
			chkAgru.setChecked(plSSAgru);
			if (chkAgru.isChecked())
				spAgru.setSelection(piSSpAgru);
			chkTrz.setChecked(plSSTrz);
			// Restored settings are shown locked, and btnParam unlocks them.
			Filtros(false);			
		} else
			Filtros(true);
   
    }
    /**
     * Labels the selected output: true shows screen, false shows printer.
     */
    private void Pantalla(boolean lPantalla){
		if (lPantalla)
			lblPI.setText("Pantalla");
		else
			lblPI.setText("Impresora");		
	}
	/**
	 * Six fixed tariff labels; the chosen label text itself, for example "Tarifa-3", is what
	 * RegularizacionLis sends as Val.
	 */
	private void CargaSpinnerVal(){
		 // Spinner element
		try{
			spVal = (Spinner) findViewById(R.id.spval);
			// Spinner Drop down elements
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
		} catch (Exception e) {
			DialogoAviso("Listado Regularización","Error cargando spinnerVal", e.getMessage(), false, true, true);
		}
	}
	
	/**
	 * Four fixed grouping labels; the chosen text is sent in the Agru extra.
	 */
	private void CargaSpinnerAgru(){
		 // Spinner element
		try{
			spAgru = (Spinner) findViewById(R.id.spagru);
			// Spinner Drop down elements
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
		} catch (Exception e) {
			DialogoAviso("Listado Regularización","Error cargando spinnerAgru", e.getMessage(), false, true, true);
		}
	}
	  
    /*************************************************************************
     * Controlan eventos de seleccion datos					
     *************************************************************************/
    private void EnventosCheck() {
    	// Fires when the output choice changes, including the change made by rbPan.setChecked in
    	// InicioPantalla. It reads pcTipoTRZ, so it must not fire before that field is set.
    	rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rbPan.isChecked()) {
					Pantalla(true);
					if (pcTipoTRZ.trim().equals("0"))
						lyTrz.setVisibility(View.GONE);					
				} else if (rbImp.isChecked()) {
					Pantalla(false);
					if (pcTipoTRZ.trim().equals("0"))
						lyTrz.setVisibility(View.GONE);
				}
			}
		});
       	    
    }
	
	/**
	 * Builds the listing parameters from the controls at the moment OK is pressed, then confirms,
	 * saves them and opens the listing.
	 */
	private void RegularizacionLis(){
		String cOrden = "0",cVerTRZ,cVal,cAgru;
		cVal = "0";
		cVerTRZ = "0";
		// Order codes "1" to "4" match the saved "orden" value; "0" remains if no order button is
		// checked.
		if (rbCod.isChecked())
			cOrden="1";
		else if (rbDes.isChecked())
			cOrden="2";
		else if (rbFam.isChecked())
			cOrden="3";
		else if (rbEnt.isChecked())
			cOrden="4";

		// Val is the tariff label when chkVal is checked, and "0" otherwise.
		if (chkVal.isChecked())
			cVal = spVal.getSelectedItem().toString().trim();
		
		// Agru is taken from spAgru whether or not chkAgru is checked.
		cAgru = spAgru.getSelectedItem().toString().trim();

		if (chkTrz.isChecked())
			cVerTRZ = "1";
				
		// One character per column, in the fixed order chkICod, chkIDes, chkIExi, chkIAgru,
		// chkIResto, chkITar, chkIImp, chkIUnd; for example, only chkICod, chkIDes and chkIExi on
		// gives "11100000".
		String cCampos;
		if (chkICod.isChecked())
			cCampos = "1";
		else
			cCampos = "0";
		if (chkIDes.isChecked())
			cCampos += "1";
		else
			cCampos += "0";
		if (chkIExi.isChecked())
			cCampos += "1";
		else
			cCampos += "0";
		if (chkIAgru.isChecked())
			cCampos += "1";
		else
			cCampos += "0";
		if (chkIResto.isChecked())
			cCampos += "1";
		else
			cCampos += "0";
		if (chkITar.isChecked())
			cCampos += "1";
		else
			cCampos += "0";
		if (chkIImp.isChecked())
			cCampos += "1";
		else
			cCampos += "0";
		if (chkIUnd.isChecked())
			cCampos += "1";
		else
			cCampos += "0";
				
		// Both branches send identical extras and differ only in dialog title and target activity.
		if (rbImp.isChecked()){
			DialogoAviso("Regularización IMPRESORA", "", "¿Confirma listado?", true, true, false);
			// DialogoAviso blocks until Si or No is pressed, so plResul here holds the answer;
			// preferences are saved only on Si.
			if (plResul) {
				GrabaParamShared();
	    		Intent intent = new Intent(this, FrmImpriRegula.class);
	    		Bundle b = new Bundle();
	    		b.putInt("Regularizacion", piRegularizacion);
	    		b.putString("Ord", cOrden);
	    		b.putString("Val", cVal);
	    		b.putString("Agru", cAgru);
	    		b.putString("TRZ", cVerTRZ);
	    		b.putString("Camp", cCampos);
				intent.putExtras(b);
				startActivity(intent);
			}
		}
		else {
			DialogoAviso("Regularización PANTALLA", "", "¿Confirma listado?", true, true, false);
			if (plResul) {
				GrabaParamShared();
				Intent intent = new Intent(this, FrmListaRegula.class);
	    		Bundle b = new Bundle();
	    		b.putInt("Regularizacion", piRegularizacion);
	    		b.putString("Ord", cOrden);
	    		b.putString("Val", cVal);
	    		b.putString("Agru", cAgru);
	    		b.putString("TRZ", cVerTRZ);
	    		b.putString("Camp", cCampos);
				intent.putExtras(b);
				startActivity(intent);
			}
		
		}
		
	}
	
    /***************************************************************************
	 * Método que crea el gestor de la Bdd y abre la base de datos
	 * 
	 ***************************************************************************/
	public boolean AbrirBD() {
		// Any failure creating the helper or opening the database returns false, which onCreate
		// reports as a missing database.
		try {
			// Creamos las instancias necesarias
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Both managers share the single db handle opened by AbrirBD.
	 */
	private boolean CargaGestores(){
		try{
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			return true;			
		} catch (Exception e){
			return false;
		}
	}	
	/**
	 * Returns false on an exception or a null result, and either one stops setup in onCreate.
	 */
	private boolean CargaGenerales(){
		try{
			oGeneral = gestorGEN.leeGeneral();
		}catch (Exception e){
			return false;
		}
		return oGeneral != null;
	}	
	/**
	 * Reads the agent whose code is stored in oGeneral; a null result counts as failure.
	 */
	private boolean CargaAgente(){
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		}catch (Exception e){
			return false;
		}
		return oAgente != null;
	}	
	
    /*************************************************************************
	 * Sale de pantalla					
	 *************************************************************************/
    private void Salida(){
    	// Closes only when AbrirBD got a handle, closing the database before its helper.
    	if (db!=null){
    		db.close();
    		myBDAdapter.close();
    	}
    	finish();
    	setResult(RESULT_OK);
    	finish();
        }	
	
	/***************************************************************************
	 * Método que convierte un String a Numérico.
	 * 
	 * @String cValor valor char a convertir a int
	 ***************************************************************************/
	private int StringToInteger(String cValor) {
		// Trims and parses. Anything unparsable, such as "1,5", which becomes "1.5", yields 0, so
		// a bad LIN prefix gives a code width of 1 or 5.
		int iRes;
		try {
			iRes = Integer.parseInt(cValor.trim().replace(",", "."));
			return iRes;
		} catch (NumberFormatException e) {
			return 0;
		}
	}	
	/*****************************************************************************************************
	 * Diálogo de aviso.
	 * 
	 * @String cTitu Titulo del dialogo.
	 * @String cMensaje Mensaje del dialogo.
	 * @String cMensaje2 Segundo mensaje del dialogo.
	 * @boolean lYesNo Tipo de botones a mostrar: true=1SI y 1NO;false=1OK
	 * @boolean lParada Indica si se debe parar hasta que se responda el dialogo.
	 * @boolean lSalida Indica si se sale al aceptar el dialogo.
	 ******************************************************************************************************/
	public void DialogoAviso(String cTitu, String cMensaje,String cMensaje2, boolean lYesNo, boolean lParada,boolean lSalida) {

		if (lYesNo || lParada) {
			// A handler is built for Yes/No and blocking dialogs. Its callback always throws, which is
			// what ends the nested Looper.loop() below.
			handler = new android.os.Handler(new android.os.Handler.Callback() {
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}

		// Not cancelable by back or outside touches, so a blocking call is released only by one of
		// its buttons.
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		LinearLayout lybtYN = (LinearLayout) customDialog
				.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog
				.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		LinearLayout linearLayout2 = (LinearLayout) customDialog
				.findViewById(R.id.linearLayout2);
		linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
		// config
		if (!lYesNo) {
			// lYesNo chooses the button row: the Si/No pair or the single Aceptar.
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		} else {
			lybtYN.setVisibility(View.VISIBLE);
			lybtAcep.setVisibility(View.GONE);
		}
		// Si and No use handler without a check; they are visible only when lYesNo is true, and
		// that case always builds the handler.
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				plResul = false;
				// plResul is set before the message is queued, so it is in place when the nested
				// loop ends.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		btSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		// Releases the wait only for blocking dialogs, then exits the activity when lSalida is
		// set; that exit runs before the queued message ends the nested loop.
		btAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				customDialog.dismiss();
				if (lParada)
					handler.sendMessage(handler.obtainMessage());
				if (lSalida)
					Salida();
			}
		});

		customDialog.show();
		// Without lParada the method returns right after show, so a caller reading plResul would
		// see the previous answer.
		if (lParada) {
			try {
				// Runs a nested message loop on the main thread, so this call does not return
				// until the handler throws after a button is pressed; the exception is caught and dropped here and the
				// caller carries on.
				Looper.loop(); // loop till a runtime exception is triggered.
			} catch (RuntimeException e2) {
			}
		}
	}	
	
	/*************************************************************************
	 * Oculta teclado					
	 *************************************************************************/
	private void OcultaTeclado() {
		// Keeps the keyboard hidden for this window and also hides it from any view that already
		// has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager)
		this.getSystemService(Context.INPUT_METHOD_SERVICE);
		View cur_focus = this.getCurrentFocus();
		if (cur_focus != null){// oculto
			inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
		}
	}
	
	/*****************************************************************************************************
	 * Activa pantalla de filtros
	 * @boolean lActiva Activar/desactivar
	********************************************************************************************************/
	private void Filtros(boolean lActiva){
		// Enables or disables every filter control at once, spinners included, whatever chkVal and
		// chkAgru hold.
		rbDes.setEnabled(lActiva);
		rbCod.setEnabled(lActiva);
		rbFam.setEnabled(lActiva);
		rbEnt.setEnabled(lActiva);
		chkICod.setEnabled(lActiva);
		chkIDes.setEnabled(lActiva);
		chkIExi.setEnabled(lActiva);
		chkIAgru.setEnabled(lActiva);
		chkIResto.setEnabled(lActiva);
		chkITar.setEnabled(lActiva);
		chkIImp.setEnabled(lActiva);
		chkIUnd.setEnabled(lActiva);
		chkVal.setEnabled(lActiva);
		chkAgru.setEnabled(lActiva);
		chkTrz.setEnabled(lActiva);
		spVal.setEnabled(lActiva);
		spAgru.setEnabled(lActiva);
		
	}
	
	/****************************************************************************************************
	  	Carga valores guardados
	*****************************************************************************************************/
	private boolean LeeParamShared() {
		try {
			// Reads the same "regula" keys that GrabaParamShared writes.
			SharedPreferences prefe = getSharedPreferences("regula", Context.MODE_PRIVATE);
			plSSICod = prefe.getBoolean("chkICod", false);
			plSSIDes = prefe.getBoolean("chkIDes", false);
			plSSIExi = prefe.getBoolean("chkIExi", false);
			plSSIAgru = prefe.getBoolean("chkIAgru", false);
			plSSIResto = prefe.getBoolean("chkIResto", false);
			plSSITar = prefe.getBoolean("chkITar", false);
			plSSIImp = prefe.getBoolean("chkIImp", false);
			plSSIUnd = prefe.getBoolean("chkIUnd", false);
			plSSVal = prefe.getBoolean("chkVal", false);
			plSSAgru = prefe.getBoolean("chkAgru", false);
			plSSTrz = prefe.getBoolean("chkTrz", false);
			// Spinner positions default to 1 rather than 0.
			piSSpVal = prefe.getInt("spVal", 1);
			piSSpAgru = prefe.getInt("spAgru", 1);
			pcSSOrden = prefe.getString("orden", "1");
			
			// True only when at least one saved box is on, so a first run, or a save with every
			// box off, counts as no saved settings and leaves the filters open.
			return (plSSICod || plSSIDes || plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp || plSSIUnd || plSSVal || plSSAgru || plSSTrz );
			
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Stores the current choices under the keys LeeParamShared reads; commit writes synchronously,
	 * and any failure is ignored.
	 */
	private void GrabaParamShared() {
		SharedPreferences prefe;
		// Uses the same order mapping as RegularizacionLis, but defaults to "1" when no order
		// button is checked.
		String cOrden = "1";
		try {
			if (rbCod.isChecked())
				cOrden="1";
			else if (rbDes.isChecked())
				cOrden="2";
			else if (rbFam.isChecked())
				cOrden="3";
			else if (rbEnt.isChecked())
				cOrden="4";

			prefe = getSharedPreferences("regula", Context.MODE_PRIVATE);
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
					.putInt("spVal", spVal.getSelectedItemPosition())
					.putInt("spAgru", spAgru.getSelectedItemPosition())
					.putString("orden", cOrden)
					.commit();
		} catch (Exception e) {
		}

	}
	
	/**
	 * Keeps piCuerpo equal to the summed widths of the checked columns by adding a fixed width on
	 * check and subtracting it on uncheck: chkIDes 21, chkIExi 8, chkIAgru 4, chkIResto 7, chkITar
	 * 7, chkIImp 8, chkIUnd 4. For example, turning on chkIDes and chkIExi adds 29.
	 */
	class PulsaCheck implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Uses the same plus 1 or plus 5 rule as InicioPantalla, so a check and an uncheck
			// cancel out; for example, piUSUCod 12 with plUSUImpPress set moves the total by 17.
			if (buttonView == chkICod) {
				if (plUSUImpPress == false) {
					if (isChecked) 
						piCuerpo += piUSUCod + 1; 
					else
						piCuerpo -= piUSUCod + 1; 
				} else {
					if (isChecked) 
						piCuerpo += piUSUCod + 5; 
					else
						piCuerpo -= piUSUCod + 5; 
				}
			}
			if (buttonView == chkIDes) {
				if (isChecked)
					piCuerpo += 21;
				else
					piCuerpo -= 21;
			}
			if (buttonView == chkIExi) {
				if (isChecked)
					piCuerpo += 8;
				else
					piCuerpo -= 8;
			}
			if (buttonView == chkIAgru) {
				if (isChecked)
					piCuerpo += 4;
				else
					piCuerpo -= 4;
			}
			if (buttonView == chkIResto) {
				if (isChecked)
					piCuerpo += 7;
				else
					piCuerpo -= 7;
			}
			if (buttonView == chkITar) {
				if (isChecked)
					piCuerpo += 7;
				else
					piCuerpo -= 7;
			}
			if (buttonView == chkIImp) {
				if (isChecked)
					piCuerpo += 8;
				else
					piCuerpo -= 8;
			}
			if (buttonView == chkIUnd) {
				if (isChecked)
					piCuerpo += 4;
				else
					piCuerpo -= 4;
			}
		}
	}
}
