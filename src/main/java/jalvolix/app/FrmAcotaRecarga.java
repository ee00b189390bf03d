/*
 * Lets the user choose how a recarga listing is sorted, which columns it shows, an optional tarifa
 * and grouping, and whether it goes to screen or printer, then starts the matching listing
 * activity with those choices as extras. onCreate opens the database and reads the general record
 * and its agent, and only then calls InicioPantalla to set defaults and restore the last saved
 * choices from the "recarga" shared preferences. RecargaLis turns the control states into short
 * code strings, saves them back to preferences and starts FrmImpriRecarga or, after a blocking
 * confirmation, FrmListaRecarga. DialogoAviso shows messages and can hold its caller in a nested
 * message loop until a button is pressed.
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
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.General;

public class FrmAcotaRecarga extends Activity {

	private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    
    private TextView lblTitulo;
    private TextView lblPI;
    private RadioButton rbPan;
    private RadioButton rbImp;
    private RadioGroup rgPI;
    private RadioButton rbCod;
    private RadioButton rbDes;
    private RadioButton rbFam;
    private RadioButton rbEnt;
    private RadioButton rbGrup;
    private CheckBox chkICod;
    private CheckBox chkIDes;
    private CheckBox chkIExi;
    private CheckBox chkIAgru;
    private CheckBox chkIResto;
    private CheckBox chkITar;
    private CheckBox chkIImp;
    private CheckBox chkIUnd;
    private CheckBox chkTrz;
    private CheckBox chkVal;
    private CheckBox chkAgru;
    private LinearLayout lyTrz;
    Spinner spVal;
	Spinner spAgru;    
    private Button btnSalir;
    private Button btnParam;
    private Button btnOK;

    /**
     * Agent code from the general record; when it is 0 no agent is read and InicioPantalla is
     * never run.
     */
    private int piAge;
    /**
     * Recarga number from the "Recarga" extra; shown zero-padded in the title and passed on
     * unchanged to the listing activity.
     */
    private int piRecarga;
    private Agente oAgente;
    private General oGeneral;
    /**
     * Number parsed from the first two characters of the agent's LIN field; set only when
     * character 12 of the agent's IMP field is "1", otherwise it stays 0.
     */
    private int piUSUCod;
    /**
     * Running total kept by PulsaCheck: each column checkbox adds a fixed amount when checked and
     * subtracts the same amount when cleared.
     */
    private int piCuerpo;
    /**
     * Set from character 20 of the agent's LIN field; chooses whether chkICod counts piUSUCod + 5
     * instead of piUSUCod + 1.
     */
    private boolean plUSUImpPress;
    /**
     * Character 12 of the general record's Fun field; "0" keeps the lyTrz row hidden.
     */
    private String pcTipoTRZ;

    /**
     * Answer from the last yes/no dialog, written by btSi or btNo before the blocking DialogoAviso
     * call returns; RecargaLis reads it right after that call.
     */
    private boolean plResul;
    private Dialog customDialog = null;
    /**
     * Replaced on each yes/no or blocking DialogoAviso call; messages posted to it end the nested
     * loop.
     */
    private Handler handler = null;
    
    /**
     * Copies of the last saved control states, filled by LeeParamShared and applied by
     * InicioPantalla.
     */
    private boolean plSSICod;
    private boolean plSSIDes;
    private boolean plSSIExi;
    private boolean plSSIAgru;
    private boolean plSSIResto;
    private boolean plSSITar;
    private boolean plSSIImp;
    private boolean plSSIUnd;
    private boolean plSSVal;
    private boolean plSSAgru;
    private boolean plSSTrz;
    private int piSSpVal;
    private int piSSpAgru;
    private String pcSSOrden;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_acotarecarga);

        // getExtras() is not null-checked, so the activity must be started with an Intent carrying
        // a "Recarga" int extra.
        Bundle extras = getIntent().getExtras();
        piRecarga = extras.getInt("Recarga");
        
        OcultaTeclado();        
        
        try{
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
        	rbGrup = (RadioButton) findViewById(R.id.rbGrup);

        	chkICod = (CheckBox) findViewById(R.id.chkICod);
        	chkICod.setOnCheckedChangeListener(new PulsaCheck());
        	chkIDes = (CheckBox) findViewById(R.id.chkIDes);
        	chkIDes.setOnCheckedChangeListener(new PulsaCheck());
        	chkIExi = (CheckBox) findViewById(R.id.chkIExi);
        	chkIExi.setOnCheckedChangeListener(new PulsaCheck());
        	chkIAgru = (CheckBox) findViewById(R.id.chkIAgru);
        	chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
        	chkIResto = (CheckBox) findViewById(R.id.chkIResto);
        	chkIResto.setOnCheckedChangeListener(new PulsaCheck());
        	chkITar = (CheckBox) findViewById(R.id.chkITar);
        	chkITar.setOnCheckedChangeListener(new PulsaCheck());
        	chkIImp = (CheckBox) findViewById(R.id.chkIImp);
        	chkIImp.setOnCheckedChangeListener(new PulsaCheck());
        	chkIUnd = (CheckBox) findViewById(R.id.chkIUnd);
        	chkIUnd.setOnCheckedChangeListener(new PulsaCheck());
        	chkTrz = (CheckBox) findViewById(R.id.chkTrz);
        	chkVal = (CheckBox) findViewById(R.id.chkVal);
	        // Turning the tarifa option on enables the spinner and checks both tarifa columns;
	        // turning it off clears them before disabling them, so a disabled box is not left
	        // checked. These setChecked calls go through PulsaCheck when the state changes, moving
	        // piCuerpo by 7 + 8 = 15. spVal is bound later by CargaSpinnerVal, and this listener
	        // reads it only on a click.
	        chkVal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            boolean on = ((CheckBox) v).isChecked();
		            if (on) {
		                spVal.setEnabled(true);
		                chkITar.setEnabled(true);
		                chkIImp.setEnabled(true);
		                chkITar.setChecked(true);
		                chkIImp.setChecked(true);
		            }
		            else {
		                spVal.setEnabled(false);
		                chkITar.setChecked(false);
		                chkIImp.setChecked(false);
		                chkITar.setEnabled(false);
		                chkIImp.setEnabled(false);
		            }
				}
			});
        	chkAgru = (CheckBox) findViewById(R.id.chkAgru);
        	// Same pattern for grouping: the spinner plus chkIAgru and chkIResto, moving piCuerpo
        	// by 4 + 7 = 11 when their states change.
        	chkAgru.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            boolean on = ((CheckBox) v).isChecked();
		            if (on) {
		                spAgru.setEnabled(true);
		                chkIAgru.setEnabled(true);
		                chkIResto.setEnabled(true);
		                chkIAgru.setChecked(true);
		                chkIResto.setChecked(true);
		            }
		            else {
		                spAgru.setEnabled(false);
		                chkIAgru.setChecked(false);
		                chkIResto.setChecked(false);
		                chkIAgru.setEnabled(false);
		                chkIResto.setEnabled(false);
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
                	RecargaLis();
                }            
            });

        	// Example: recarga 7 is shown as "Recarga (007)".
        	lblTitulo.setText("Recarga (" + String.format(Locale.getDefault(),"%03d",piRecarga)+ ")");
        	// The group listener reads pcTipoTRZ, which is assigned further down before
        	// InicioPantalla checks rbPan and may fire it.
        	EnventosCheck();
            
    		// btnParam re-enables every filter control, including those locked after saved
    		// settings were restored.
    		btnParam = (Button) findViewById(R.id.btnParam); 
    		btnParam.setOnClickListener(new View.OnClickListener() {  
                public void onClick(View view) {
                	Filtros(true);
                }
             });

    		// Each failure path shows a blocking dialog whose Aceptar closes the database and
    		// finishes the activity.
    		if (AbrirBD()) {
    			// Carga el gesor de datos
    			CargaGestores();

    			// Lee general y agente
    			if (CargaGenerales()) {
    				piAge = oGeneral.getAge();
    				// Both spinners must be bound before InicioPantalla, which enables, disables
    				// and restores them.
    				CargaSpinnerVal();
    				CargaSpinnerAgru();
    				// A Fun string shorter than 13 characters throws here and ends in the catch
    				// below with its error dialog.
    				pcTipoTRZ = oGeneral.getFun().substring(12,13);
    				if (piAge!=0) {
    					if (CargaAgente()) {
    						InicioPantalla();
    					}
    				}
    			} else {
    				DialogoAviso("Listado recarga", "Error leyendo generales", "", false, true, true);        	                	
        		}
        	} else
            	DialogoAviso("Listado recarga", "No existe Base de Datos", "", false, true, true);
		} catch (Exception e) {
            DialogoAviso("Listado recarga", "Error cargando agentes", e.getMessage(), false, true, true);        	                	
		}	
    }

    /**
     * Sets default control states, works out the starting piCuerpo from the agent record, then
     * either applies and locks the saved settings or leaves everything unlocked.
     */
    private void InicioPantalla()
    {
    	rbPan.setChecked(true);
    	chkTrz.setChecked(false);
    	rbCod.setChecked(true);
    	chkAgru.setChecked(false);
        spAgru.setEnabled(false);
        chkVal.setChecked(false);
        spVal.setEnabled(false);

    	chkICod.setEnabled(false);
    	// Reset before the checkbox calls below, which can fire PulsaCheck and add to it.
    	piCuerpo = 0;
    	// Example: IMP character 12 is "1" and LIN starts "12"; with LIN character 20 not "1",
    	// piUSUCod is 12 and piCuerpo 13, with "1" it is 17.
    	if (oAgente.getIMP().substring(12,13).trim().equals("1")) {
    		piUSUCod = StringToInteger(oAgente.getLIN().substring(0,2));
    		if (oAgente.getLIN().substring(20,21).equals("1"))
    			plUSUImpPress = true;
        	chkICod.setEnabled(true);
        	// If this check fires PulsaCheck, the assignment just below overwrites that change, so
        	// piCuerpo holds only the code column amount at this point.
        	chkICod.setChecked(true);
    		if (!plUSUImpPress)
    			piCuerpo = piUSUCod + 1;
    		else
    			piCuerpo = piUSUCod + 5;
    	} else
    		chkICod.setChecked(false);

    	// These go through PulsaCheck when they change, adding 21 and 8; with the example above
    	// that takes piCuerpo from 13 to 42.
    	chkIDes.setChecked(true);
    	chkIExi.setChecked(true);
    	if (pcTipoTRZ.trim().equals("0"))
    		lyTrz.setVisibility(View.GONE );
    	
    	// The tarifa and grouping columns start disabled, matching chkVal and chkAgru being off.
    	chkITar.setEnabled(false);
        chkIImp.setEnabled(false);
        chkIAgru.setEnabled(false);
        chkIResto.setEnabled(false);
        
    	// Saved settings count only if at least one saved flag is true; they are then applied and
    	// the filters locked until btnParam is pressed.
    	if (LeeParamShared())
    	{
        	// Order codes 1 to 5 match those written by GrabaParamShared; any other value falls
        	// back to code order.
        	if (pcSSOrden.trim().equals("1")) rbCod.setChecked(true);
        	else if (pcSSOrden.trim().equals("2")) {rbDes.setChecked(true); rbCod.setChecked(false);}
        	else if (pcSSOrden.trim().equals("3")) {rbFam.setChecked(true); rbCod.setChecked(false);}
        	else if (pcSSOrden.trim().equals("4")) {rbEnt.setChecked(true); rbCod.setChecked(false);}
        	else if (pcSSOrden.trim().equals("5")) {rbGrup.setChecked(true); rbCod.setChecked(false);}
        	else rbCod.setChecked(true);
        	
        	chkICod.setChecked(plSSICod);
        	chkIDes.setChecked(plSSIDes);
        	chkIExi.setChecked(plSSIExi);
        	chkIAgru.setChecked(plSSIAgru);
        	chkIResto.setChecked(plSSIResto);
        	chkITar.setChecked(plSSITar);
        	chkIImp.setChecked(plSSIImp);
        	chkIUnd.setChecked(plSSIUnd);
            // setChecked does not run the click listeners of chkVal or chkAgru, so their dependent
            // controls are not toggled here; Filtros below sets every enabled state at once.
            chkVal.setChecked(plSSVal);
            // A spinner position is restored only when its option is on; otherwise the spinner
            // keeps its first item.
            if (chkVal.isChecked())
            	spVal.setSelection(piSSpVal);
            
            chkAgru.setChecked(plSSAgru);
            if (chkAgru.isChecked())
            	spAgru.setSelection(piSSpAgru);
            
            chkTrz.setChecked(plSSTrz);

            Filtros(false);
    	}
    	else Filtros(true);
    }

	/**
	 * Updates the label that shows the current destination.
	 */
	private void Pantalla(boolean lPantalla) {
		if (lPantalla)
			lblPI.setText("Pantalla");
		else
			lblPI.setText("Impresora");	
	}

    /**
     * Binds spVal and fills it with six fixed tarifa names; RecargaLis sends the selected name
     * itself, such as "Tarifa-3", and GrabaParamShared stores its position.
     */
    private void CargaSpinnerVal() {
    	try{
        	spVal = (Spinner) findViewById(R.id.spval);
        	 
    		List<String> list = new ArrayList<String>();
    		list.add("Tarifa-1");
    		list.add("Tarifa-2");
    		list.add("Tarifa-3");
    		list.add("Tarifa-4");
    		list.add("Tarifa-5");
    		list.add("Tarifa-6");
    		
    		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
    		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		spVal.setAdapter(dataAdapter);
		} catch (Exception e) {
            DialogoAviso("Listado recarga", "Error cargando spinnerVal", e.getMessage(), false, true, true);        	                	
		}	    	
    }

    /**
     * Four fixed grouping names; the selected text goes out as the Agru extra and its position is
     * saved as spAgru.
     */
    private void CargaSpinnerAgru() {
    	try{
        	spAgru = (Spinner) findViewById(R.id.spagru);
    		List<String> list = new ArrayList<String>();
    		list.add("Consumo");
    		list.add("Comercial");
    		list.add("Logistica");
    		list.add("Almacenaje");
    		
    		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
    		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		spAgru.setAdapter(dataAdapter);
		} catch (Exception e) {
            DialogoAviso("Listado recarga", "Error cargando spinnerAgru", e.getMessage(), false, true, true);        	                	
		}
    	
    }
        
	/**
	 * Keeps the destination label in step with the screen/printer choice; after each switch, lyTrz
	 * is hidden again when pcTipoTRZ is "0" and never made visible here.
	 */
	private void EnventosCheck() {
		rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rbPan.isChecked()) {
					Pantalla(true);
			    	if (pcTipoTRZ.trim().equals("0"))
			    		lyTrz.setVisibility(View.GONE );
				} else if (rbImp.isChecked()) {
					Pantalla(false);
			    	if (pcTipoTRZ.trim().equals("0"))
			    		lyTrz.setVisibility(View.GONE );
				}
			}
		});		
	}

	/**
	 * One listener type shared by the eight column checkboxes: chkICod piUSUCod + 1 (or + 5 with
	 * plUSUImpPress), chkIDes 21, chkIExi 8, chkIAgru 4, chkIResto 7, chkITar 7, chkIImp 8,
	 * chkIUnd 4. Example: with piUSUCod 12 and no plUSUImpPress, all eight amounts sum to
	 * 13+21+8+4+7+7+8+4 = 72.
	 */
	class PulsaCheck implements CompoundButton.OnCheckedChangeListener {
		 @Override
		 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			 // Adding and removing use the same amount, so the total stays consistent only while
			 // piUSUCod and plUSUImpPress keep the values InicioPantalla gave them.
			 if (buttonView==chkICod) {
				 if (!plUSUImpPress) {
					 if (isChecked)
						 piCuerpo = piCuerpo + piUSUCod + 1;
					 else
						 piCuerpo = piCuerpo - (piUSUCod + 1);
				 } else {
					 if (isChecked)
						 piCuerpo = piCuerpo + piUSUCod + 5;
					 else
						 piCuerpo = piCuerpo - (piUSUCod + 5);
				 }
			 }
			 if (buttonView==chkIDes) {
				 if (isChecked)
					 piCuerpo = piCuerpo + 21;
				 else
					 piCuerpo = piCuerpo - 21;
			 }
			 
			 if (buttonView==chkIExi) {
				 if (isChecked)
					 piCuerpo = piCuerpo + 8;
				 else
					 piCuerpo = piCuerpo - 8;
			 }
			 if (buttonView==chkIAgru) {
				 if (isChecked)
					 piCuerpo = piCuerpo + 4;
				 else
					 piCuerpo = piCuerpo - 4;
			 }			 
			 if (buttonView==chkIResto) {
				 if (isChecked)
					 piCuerpo = piCuerpo + 7;
				 else
					 piCuerpo = piCuerpo - 7;
			 }		 
			 if (buttonView==chkITar) {
				 if (isChecked)
					 piCuerpo = piCuerpo + 7;
				 else
					 piCuerpo = piCuerpo - 7;
			 }		 
			 if (buttonView==chkIImp) {
				 if (isChecked)
					 piCuerpo = piCuerpo + 8;
				 else
					 piCuerpo = piCuerpo - 8;
			 }		 
			 if (buttonView==chkIUnd) {
				 if (isChecked)
					 piCuerpo = piCuerpo + 4;
				 else
					 piCuerpo = piCuerpo - 4;
			 }

			 
		 }	
	}

    /**
     * Encodes the screen state into the strings the listing activities read from their extras:
     * Ord, Val, Agru, TRZ and Camp.
     */
    private void RecargaLis() {
    	String cOrden;
    	String cVal;
    	String cAgru;
    	String cVerTRZ;
    	String cCampos = "";
    	
    	// Each code starts at "0"; cOrden stays "0" only if no order radio is checked.
    	cOrden = "0";
    	cVal = "0";
    	cVerTRZ = "0";
    	cAgru = "0";  
    	if (rbCod.isChecked())
    		cOrden = "1";
    	else if (rbDes.isChecked())
    		cOrden = "2";
    	else if (rbFam.isChecked())
    		cOrden = "3";
    	else if (rbEnt.isChecked())
    		cOrden = "4";
    	else if (rbGrup.isChecked())
    		cOrden = "5";

    	// Val carries the spinner's text, not its position.
    	if (chkVal.isChecked())
    		cVal = spVal.getSelectedItem().toString().trim();
    	// cAgru stays "0" unless chkAgru is checked; otherwise it carries the spinner text.
    	if (chkAgru.isChecked())
    		cAgru = spAgru.getSelectedItem().toString().trim();
    	
    	if (chkTrz.isChecked())
    		cVerTRZ = "1";

    	// Camp is an eight-character flag string in fixed order Cod, Des, Exi, Agru, Resto, Tar,
    	// Imp, Und; only Des and Exi checked gives "01100000".
    	if (chkICod.isChecked())
    		cCampos = "1";
    	else
    		cCampos = "0";
    	if (chkIDes.isChecked())
    		cCampos = cCampos  + "1";
    	else
    		cCampos = cCampos  + "0";
    	if (chkIExi.isChecked())
    		cCampos = cCampos  + "1";
    	else
    		cCampos = cCampos  + "0";
    	if (chkIAgru.isChecked())
    		cCampos = cCampos  + "1";
    	else
    		cCampos = cCampos  + "0";
    	if (chkIResto.isChecked())
    		cCampos = cCampos  + "1";
    	else
    		cCampos = cCampos  + "0";
    	if (chkITar.isChecked())
    		cCampos = cCampos  + "1";
    	else
    		cCampos = cCampos  + "0";
    	if (chkIImp.isChecked())
    		cCampos = cCampos  + "1";
    	else
    		cCampos = cCampos  + "0";
    	if (chkIUnd.isChecked())
    		cCampos = cCampos  + "1";
    	else
    		cCampos = cCampos  + "0";

    	// Printer output starts at once without confirmation; settings are saved first in both
    	// branches.
    	if (rbImp.isChecked()) {	
        	GrabaParamShared();
    		Intent intent = new Intent(this,FrmImpriRecarga.class);
    		Bundle bundle = new Bundle();
    		bundle.putInt("Recarga",piRecarga);
    		bundle.putString("Ord",cOrden);
    		bundle.putString("Val",cVal);
    		bundle.putString("Agru",cAgru);
    		bundle.putString("TRZ",cVerTRZ);
    		bundle.putString("Camp",cCampos);
    		intent.putExtras(bundle);
    		startActivity(intent);
    	} else {
			// lParada is true, so this call does not return until Si or No is pressed, and plResul
			// below already holds the answer.
			DialogoAviso("Recarga PANTALLA", "", "\u00bfConfirma listado?", true, true, false);    		    		
			if (plResul) {	
	        	GrabaParamShared();
				Intent intent = new Intent(this,FrmListaRecarga.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Recarga",piRecarga);
	    		bundle.putString("Ord",cOrden);
				bundle.putString("Val",cVal);
				bundle.putString("Agru",cAgru);
				bundle.putString("TRZ",cVerTRZ);
				bundle.putString("Camp",cCampos);
				intent.putExtras(bundle);
				startActivity(intent);
			}    		
    	}
    }
 
    

    /**
     * Opens a writable database through the GestorBD helper; any exception gives false and leaves
     * db unassigned.
     */
    public boolean AbrirBD() {
        try {
        	myBDAdapter = new GestorBD(this);
        	db = myBDAdapter.getWritableDatabase(); 
            return true;
		} catch (Exception e) {
			return false;
		}
    }
     
    
	/**
	 * Both managers share the one db handle, so the database must be opened first.
	 */
	private boolean CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
            return true;
		} catch (Exception e) {
			return false;
		}
	}
    
	/**
	 * False on an exception or when no general record comes back.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
		} catch (Exception e) {
			return false;
		}
		return  (oGeneral!=null); 
	}
	
	/**
	 * Reads the agent whose code is the general record's Age value.
	 */
	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			return false;
		}
		return  (oAgente!=null); 
	}

    /**
     * Checks isOpen so a database already closed by Salida is not closed again.
     */
    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {
            db.close();
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    /**
     * Closes the database and helper before finishing; onDestroy then sees db closed and skips its
     * own close.
     */
    private void Salida() {
        if(db != null) {
            db.close(); 
            myBDAdapter.close();
        }
        finish();
        setResult(RESULT_OK);
        finish();    		   
    }

    /**
     * Parses a trimmed integer, replacing commas with periods first; " 7" gives 7, while "1a" or
     * "1,5" (which becomes "1.5") fail to parse and give 0.
     */
    private int StringToInteger(String cValor) {
	 	int iRes;
	 	try {
	 		iRes = Integer.parseInt(cValor.trim().replace(",", "."));
	 	} catch (NumberFormatException e) {
	 	   	iRes = 0;
	 	}
	 	return iRes;
	}
	

	/**
	 * Shows the shared dialog layout with a title and two message lines. lYesNo picks Si/No
	 * buttons over a single Aceptar, lParada holds the caller until a button is pressed, and
	 * lSalida makes Aceptar leave the activity.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo,
			final boolean lParada, final boolean lSalida) {
		// The handler is created for yes/no and blocking dialogs; btSi, btNo and a blocking btAceptar post to it.
		if (lYesNo || lParada)
			handler = new Handler(new Handler.Callback() {
		        @Override public boolean handleMessage(Message msg) {throw new RuntimeException();}});
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the dialog closes only through its buttons, which are also what end
		// the blocking loop.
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
		Button btNo  = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi  = (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar  = (Button) customDialog.findViewById(R.id.btAceptar);
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);

    	LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
    	linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

		// Only one button row is shown: Si/No for questions, Aceptar for notices.
		if (!lYesNo) {
			lybtYN.setVisibility(View.GONE );
			lybtAcep.setVisibility(View.VISIBLE );
		}
		else {
			lybtYN.setVisibility(View.VISIBLE );
			lybtAcep.setVisibility(View.GONE );
		}

		// Si and No post to handler, which is created only when lYesNo or lParada is set; these
		// buttons are visible only with lYesNo.
		btNo.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		btSi.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});		
		btAceptar.setOnClickListener(new View.OnClickListener() {       
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
    			// The message is posted before Salida runs, so a blocked caller resumes after
    			// finish has been called.
    			if (lParada)
    				handler.sendMessage(handler.obtainMessage());
    			if (lSalida)
    				Salida();
            }
        });
		customDialog.show();
		
		// When lParada is set, a nested Looper.loop() blocks the caller while the dialog stays
		// interactive. Si, No or a blocking Aceptar posts to a handler whose callback throws; the
		// exception is caught here, which ends the nested loop and returns control with plResul
		// already set.
		if (lParada) try{Looper.loop();}catch(RuntimeException e2){}        
	}

    /**
     * Asks that the keyboard stay hidden for this window and, if a view already has focus, hides
     * it right away.
     */
    private void OcultaTeclado() { 
    	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	        View cur_focus = getCurrentFocus();
    	        if(cur_focus != null)
    	            mgr.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0 );
    } 
    
    /**
     * Enables or disables every order option, column checkbox and both spinners together, without
     * regard to whether chkVal or chkAgru is checked.
     */
    private void Filtros(boolean lActiva) {
    	rbDes.setEnabled(lActiva);
    	rbCod.setEnabled(lActiva);
    	rbFam.setEnabled(lActiva);
    	rbEnt.setEnabled(lActiva);
    	rbGrup.setEnabled(lActiva);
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
    
 	/**
 	 * Loads saved states into the plSS fields and returns true only if at least one saved checkbox
 	 * flag is true; a store never written, or with all flags false, counts as nothing saved.
 	 * Spinner positions default to 1 and order to "1".
 	 */
 	private boolean LeeParamShared() {
		try {
	        SharedPreferences prefe = getSharedPreferences("recarga",Context.MODE_PRIVATE);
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
	    	piSSpVal = prefe.getInt("spVal", 1);
	    	piSSpAgru = prefe.getInt("spAgru", 1);
	    	pcSSOrden = prefe.getString("orden", "1");
	    	if (plSSICod || plSSIDes || plSSIExi ||plSSIAgru || plSSIResto || plSSITar || plSSIImp ||
	    			plSSIUnd || plSSVal || plSSAgru || plSSTrz)
	    		return true;
	    	else
				return false;
     	}
		catch (Exception e) {
			return false;			
		}
 	}

 	/**
 	 * Writes the current states under the keys LeeParamShared reads; order here defaults to "1"
 	 * when no radio is checked, whereas RecargaLis sends "0".
 	 */
 	private void GrabaParamShared() {
 		String cOrden;
		try {
	    	cOrden = "1";
	    	if (rbCod.isChecked())
	    		cOrden = "1";
	    	else if (rbDes.isChecked())
	    		cOrden = "2";
	    	else if (rbFam.isChecked())
	    		cOrden = "3";
	    	else if (rbEnt.isChecked())
	    		cOrden = "4";
	    	else if (rbGrup.isChecked())
	    		cOrden = "5";
			
			SharedPreferences prefe=getSharedPreferences("recarga", Context.MODE_PRIVATE);
			// commit writes synchronously before the listing starts; any exception is swallowed
			// and the listing still starts.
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
}
