/*
 * Builds the options screen for an inventory-entry listing and passes the chosen options to either
 * an on-screen list activity or a print activity. onCreate opens the database, reads the general
 * record and the agent it names, and fills the two spinners. InicioPantalla then sets defaults and
 * lays the choices saved in the "entinv" preferences over them. Pressing OK runs EntInvLis, which
 * encodes the order, tariff, grouping, traceability and an eight-flag column string, waits in
 * DialogoAviso for Yes or No, saves the choices and starts the target activity. PulsaCheck keeps
 * the running total piCuerpo in step with the column checkboxes.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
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

public class FrmAcotaInvEnt extends Activity {
	
	private TextView lblTitulo;
	private Button   btnOK;
	private Button   btnSalir;
	private Button   btnParam;
	private LinearLayout lyTrz;
	
	/**
	 * Shows "Pantalla" or "Impresora" after the output radio group changes; its text is set
	 * through Pantalla.
	 */
	private TextView lblPI;
	
    /**
     * Output destination: when rbImp is checked the listing goes to FrmImpriEntInv, otherwise to
     * FrmListaEntInv.
     */
    private RadioButton rbPan;
	private RadioButton rbImp;

	private RadioGroup rgPI;
   
	/**
	 * Sort order choices, encoded as "1" to "4" in this order both in the Bundle and in the saved
	 * "orden" preference.
	 */
	private RadioButton rbCod;
	private RadioButton rbDes;
	private RadioButton rbFam;
	private RadioButton rbEnt;
	
	/**
	 * Column flags. EntInvLis writes one '0' or '1' per box in the order Cod, Des, Exi, Agru,
	 * Resto, Tar, Imp, Und, and PulsaCheck is attached to all eight.
	 */
	private CheckBox chkICod;
	private CheckBox chkIDes;
	private CheckBox chkIExi;
	private CheckBox chkIAgru;
	private CheckBox chkIResto;
	private CheckBox chkITar;
	private CheckBox chkIImp;
	private CheckBox chkIUnd;
	/**
	 * Through their click listeners in onCreate, chkVal gates spVal and the Tar and Imp columns,
	 * and chkAgru gates spAgru and the Agru and Resto columns.
	 */
	private CheckBox chkVal;
	private CheckBox chkAgru;
	private CheckBox chkTrz;
	
	/**
	 * Assigned in CargaSpinnerVal and CargaSpinnerAgru, not in the lookup block of onCreate, so
	 * they stay null if setup stops before those calls.
	 */
	Spinner spVal;
	Spinner spAgru;
	
	/**
	 * Agent number taken from the general record; 0 stops setup with an error notice.
	 */
	private int        piAge;

    private General    oGeneral;
    private Agente     oAgente;
    /**
     * Character at index 12 of the general record's Fun string; when it is "0" the traceability
     * layout is hidden.
     */
    private String     pcTipoTRZ;
   	
    // Parametros guardados en SharedPreferences
    private String pcSSOrden;
    /**
     * Values read by LeeParamShared under the same key names as the checkbox fields; only
     * InicioPantalla uses them.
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
    
    /**
     * Saved spinner positions; each defaults to 1 when its key is absent.
     */
    private int     piSSpVal;
    private int     piSSpAgru;

	// Interaccion con la Base de Datos
	private GestorBD myBDAdapter;
	/**
	 * Writable database opened in AbrirBD and shared by both managers. Salida closes it, and
	 * onDestroy closes it if it is still open.
	 */
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente  gestorAGE;
	
	/**
	 * A new dialog is built on each DialogoAviso call; the button listeners dismiss whatever
	 * instance this field holds when they are clicked.
	 */
	private Dialog customDialog = null;
	/**
	 * Created only for Yes/No dialogs. Its callback throws to break out of the nested Looper.loop
	 * in DialogoAviso.
	 */
	private Handler handler = null;
	/**
	 * Answer to the last Yes/No dialog: true for Yes, false for No. EntInvLis reads it right after
	 * DialogoAviso returns.
	 */
	private boolean plResul;
	
	/**
	 * Running total that PulsaCheck adjusts by a fixed amount per box each time a column checkbox
	 * changes state.
	 */
	private int piCuerpo;
	/**
	 * Number parsed from the first two characters of the agent's LIN string.
	 */
	private int piUSUCod;
	/**
	 * Set to true when the character at index 20 of LIN is "1". It decides whether the code column
	 * counts piUSUCod plus 5 or plus 1.
	 */
	private boolean plUSUImpPress;
	
    /** Called when the activity is first created. */
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_acotainvent);
        
        // Hides the soft keyboard before any view is looked up; the window mode keeps it hidden
        // when the screen opens.
        OcultaTeclado() ;
        
        try {

        	// Localiza los componentes de la pantalla
        	lblTitulo = (TextView)  findViewById(R.id.tvTip);
        	lyTrz     = (LinearLayout) findViewById(R.id.lytrz);
        	
        	lblPI  = (TextView)  findViewById(R.id.lblPI);
        	rbPan = (RadioButton) findViewById(R.id.rbPantalla);
        	rbImp = (RadioButton) findViewById(R.id.rbImpresora);
            rgPI  = (RadioGroup) findViewById(R.id.radioGroup1); 
            
            rbCod = (RadioButton) findViewById(R.id.rbCod);
        	rbDes = (RadioButton) findViewById(R.id.rbDes);
        	rbFam = (RadioButton) findViewById(R.id.rbFam);
        	rbEnt = (RadioButton) findViewById(R.id.rbEnt);
        	
        	chkICod = (CheckBox)findViewById(R.id.chkICod);
        	// Each column box gets its own PulsaCheck. The listener tells boxes apart by comparing
        	// the view with these fields, so each field is assigned before its listener is
        	// attached.
        	chkICod.setOnCheckedChangeListener(new PulsaCheck());
        	
        	chkIDes = (CheckBox)findViewById(R.id.chkIDes);
        	chkIDes.setOnCheckedChangeListener(new PulsaCheck());

        	chkIExi = (CheckBox)findViewById(R.id.chkIExi);
        	chkIExi.setOnCheckedChangeListener(new PulsaCheck());
        	
        	chkIAgru = (CheckBox)findViewById(R.id.chkIAgru);
        	chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
        	
        	chkIResto = (CheckBox)findViewById(R.id.chkIResto);
        	chkIResto.setOnCheckedChangeListener(new PulsaCheck());
        	
        	chkITar = (CheckBox)findViewById(R.id.chkITar);
        	chkITar.setOnCheckedChangeListener(new PulsaCheck());
        	
        	chkIImp = (CheckBox)findViewById(R.id.chkIImp);
        	chkIImp.setOnCheckedChangeListener(new PulsaCheck());
        	
        	chkIUnd = (CheckBox)findViewById(R.id.chkIUnd);
        	chkIUnd.setOnCheckedChangeListener(new PulsaCheck());
        	
        	chkTrz = (CheckBox)findViewById(R.id.chkTrz);
        	
        	chkVal = (CheckBox)findViewById(R.id.chkVal);
        	// A click listener rather than a checked-change one, so it reacts only to user taps;
        	// the setChecked calls in InicioPantalla do not run it.
        	chkVal.setOnClickListener(new View.OnClickListener(){
       	      
   		      @Override
   			  public void onClick(View v) {

   		        // Checking enables the tariff spinner and turns both tariff columns on. Unchecking
   		        // clears and disables both, so EntInvLis reports them as '0'.
   		        if (((CheckBox) v).isChecked()) {
   		          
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
        	
        	chkAgru = (CheckBox)findViewById(R.id.chkAgru);
        	chkAgru.setOnClickListener(new View.OnClickListener(){
       	      
   		      @Override
   			  public void onClick(View v) {

   		        // Same pattern as chkVal, here for the grouping spinner and the Agru and Resto
   		        // columns.
   		        if (((CheckBox) v).isChecked()) {
   		          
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
	       	
        	
          	
	        btnSalir = (Button) findViewById(R.id.btnSalir);
	        btnSalir.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				  Salida();	
				}
			});
	        
	        btnOK = (Button) findViewById(R.id.btnOK);
	        btnOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				  // Builds the option codes and, after confirmation, starts the chosen listing.
				  EntInvLis();	
				}
			});
	  
	        lblTitulo.setText("Entrada de inventario");
	        
	        // Must run after rgPI is found. The listener it installs fires when InicioPantalla
	        // calls rbPan.setChecked.
	        EnventosCheck();
	        
	        btnParam = (Button) findViewById(R.id.btnParam);
	        btnParam.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				  // Unlocks every option control so that restored choices can be changed.
				  Filtros(true);	
				}
			});
	        
	        // Setup is a chain of database, managers, general record and agent. Any failure shows
	        // an Accept-only notice whose button closes the screen through Salida.
	        if (this.AbrirBD()){
	        	this.CargaGestores();

	        	if (this.CargaGenerales()){

	        		piAge = oGeneral.getAge();

	        		// With age 0 or no agent found, an error notice is shown and Accept closes
	        		// the screen.
	        		if (piAge != 0 && this.CargaAgente()){

	        			// The spinners must exist before InicioPantalla, which may set their
	        			// selection, and before Filtros, which enables or disables them.
	        			CargaSpinnerVal();
	        			CargaSpinnerAgru();
	        			
	        			// Must be set before InicioPantalla, which reads it both directly and
	        			// through the radio group listener.
	        			pcTipoTRZ = oGeneral.getFun().substring(12, 13);
	        			
		        	    this.InicioPantalla();

	        		}
	        		else {
		    			this.DialogoAviso( "Listado entrada inventario", "Error leyendo agente", "",  false, true, true);
	        		}
	        	}
	        	else {
		    		this.DialogoAviso( "Listado entrada inventario", "Error leyendo generales", "",  false, true, true);
		    	}
	        }
	        else {
	    		this.DialogoAviso( "Listado entrada inventario", "No existe Base de Datos", "",  false, true, true);
	    	}
	        
        }
        catch (Exception ex) {
            
    		// Catches anything thrown during setup, including layout lookups, and reports it with
    		// the exception message.
    		this.DialogoAviso( "Listado entrada inventario", "Error cargando agentes", ex.getMessage(),  false, true, true);

        }
	}
	
	/**
	 * Sets the default options, then lays the saved preferences over them. PulsaCheck is already
	 * attached, so each setChecked here that changes a column box's state also moves piCuerpo.
	 */
	private void InicioPantalla(){
		
	    rbPan.setChecked(true);
	
	    chkTrz.setChecked(false);
        rbCod.setChecked(true);
        
        chkAgru.setChecked(false);
        spAgru.setEnabled(false);
        
        chkVal.setChecked(false);
        spVal.setEnabled(false);
        
        // chkICod stays disabled unless the agent's IMP flag enables it below.
        chkICod.setEnabled(false);
        
        // Reset before the code column's share is computed; later setChecked calls on column boxes
        // add or subtract through PulsaCheck.
        piCuerpo = 0;        
        
        // When the character at index 12 of the agent's IMP string is "1", the code column is
        // enabled. Example: a LIN starting "06" gives piUSUCod 6, and with index 20 not "1"
        // piCuerpo becomes 7.
        if (oAgente.getIMP().substring(12, 13).trim().equals("1")) {
        	
        	piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
        	
        	if (oAgente.getLIN().substring(20, 21).equals("1")) {
        		plUSUImpPress = true; 
        	}
        	
        	chkICod.setEnabled(true);
        	chkICod.setChecked(true);
        	
        	if (!plUSUImpPress) {
        		piCuerpo = piUSUCod + 1;
        	} 
        	else {
        		piCuerpo = piUSUCod + 5;
        	}

        }
        else {
        	
        	chkICod.setChecked(false);
        }
        
        chkIDes.setChecked(true);        
        chkIExi.setChecked(true);
              	
        // "0" removes the traceability row entirely; any other value leaves the layout's own
        // visibility.
        if (pcTipoTRZ.trim().equals("0")){
        	lyTrz.setVisibility(View.GONE);
        }
        
        chkITar.setEnabled(false);
        chkIImp.setEnabled(false);
        
        chkIAgru.setEnabled(false);
        chkIResto.setEnabled(false);

        // True only when at least one saved flag is true. On first run, or when every flag was
        // saved off, the defaults above stay and the controls stay editable.
        if (this.LeeParamShared()){
        	
	        // "1" to "4" select code, description, family or entry order; any other value falls
	        // back to code.
	        if (pcSSOrden.trim().equals("1")){
	        	
	        	rbCod.setChecked(true);
	        }
	        else if (pcSSOrden.trim().equals("2")){
	        	
	        	rbDes.setChecked(true);
	        	rbCod.setChecked(false);
	        }
	        else if (pcSSOrden.trim().equals("3")){
	        	
	        	rbFam.setChecked(true);
	        	rbCod.setChecked(false);
	        }
	        else if (pcSSOrden.trim().equals("4")){
	        	
	        	rbEnt.setChecked(true);
	        	rbCod.setChecked(false);
	        }
	        else{
	        	
	        	rbCod.setChecked(true);;
	        }
	        
	        // Saved column flags override the defaults, chkICod included, even when the agent's
	        // IMP flag left it disabled.
	        chkICod.setChecked(plSSICod);
	        chkIDes.setChecked(plSSIDes);
	        chkIExi.setChecked(plSSIExi);
	        chkIAgru.setChecked(plSSIAgru);
	        chkIResto.setChecked(plSSIResto);
	        chkITar.setChecked(plSSITar);
	        chkIImp.setChecked(plSSIImp);
	        chkIUnd.setChecked(plSSIUnd);
	        
	        // setChecked does not run chkVal's click listener, so the spinner and its dependent
	        // boxes keep the enabled state set above until Filtros runs.
	        chkVal.setChecked(plSSVal);
	        if (chkVal.isChecked()){
	        	
	        	// A saved position is applied only when its checkbox is restored as checked;
	        	// otherwise the spinner stays at the adapter's first item.
	        	spVal.setSelection(piSSpVal);
	        	
	        }
	        chkAgru.setChecked(plSSAgru);
	        if (chkAgru.isChecked()){
	        	
	        	spAgru.setSelection(piSSpAgru);
	        	
	        }
	        chkTrz.setChecked(plSSTrz);
	        
	        // With saved options applied, every option control is locked until btnParam calls
	        // Filtros(true).
	        this.Filtros(false);
	        
        }
        else {
        	
        	// Without saved options everything is left editable, including the tariff and grouping
        	// controls disabled above.
        	this.Filtros(true);
        }

	}
	
	/**
	 * Changes only the label; EntInvLis reads the destination from the radio buttons themselves.
	 */
	private void Pantalla(boolean lPantalla){
		
		if (lPantalla){
			
			lblPI.setText("Pantalla");
		}
		else {

			lblPI.setText("Impresora");
		}
	}
	
	/**
	 * Fills spVal with six tariff names. EntInvLis sends the selected text, for example
	 * "Tarifa-3", not its position. A failure shows a notice whose Accept closes the screen.
	 */
	private void CargaSpinnerVal() {
		
		try 
		{		 
			spVal = (Spinner)findViewById(R.id.spval);
			
		    List<String> lista = new ArrayList<String>();
		    
		    lista.add("Tarifa-1");
		    lista.add("Tarifa-2");
		    lista.add("Tarifa-3");
		    lista.add("Tarifa-4");
		    lista.add("Tarifa-5");
		    lista.add("Tarifa-6");
		    
		    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, lista);
		    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    
		    spVal.setAdapter(dataAdapter);			

			
		}
		catch (Exception ex) {

    		this.DialogoAviso( "Listado entrada inventario", "Error cargando spinnerVal", ex.getMessage(),  false, true, true);

        }
		
	}
	
	/**
	 * Four grouping names. Their positions 0 to 3 are what GrabaParamShared stores and
	 * InicioPantalla restores.
	 */
	private void CargaSpinnerAgru() {
		
		try 
		{		 
			spAgru= (Spinner)findViewById(R.id.spagru);
			
		    List<String> lista = new ArrayList<String>();
		    
		    lista.add("Consumo");
		    lista.add("Comercial");
		    lista.add("Logistica");
		    lista.add("Almacenaje");
		    
		    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, lista);
		    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    
		    spAgru.setAdapter(dataAdapter);			

			
		}
		catch (Exception ex) {

    		this.DialogoAviso( "Listado entrada inventario", "Error cargando spinnerAgru", ex.getMessage(),  false, true, true);

        }
		
	}
	
	/**
	 * Installs the output radio group listener, which runs on each change of destination, whether
	 * from a tap or from code.
	 */
	private void EnventosCheck(){
	    
	// Listenner del RadioGroup
    rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {

            // Both branches hide the traceability row again when pcTipoTRZ is "0"; apart from that
            // only the label changes.
            if(rbPan.isChecked()){
            	Pantalla(true);
            	if (pcTipoTRZ.trim().equals("0")){
	        		
	        		lyTrz.setVisibility(View.GONE);
	        	}
            }
            else if (rbImp.isChecked()){
            	Pantalla(false);
            	if (pcTipoTRZ.trim().equals("0")){
	        		
	        		lyTrz.setVisibility(View.GONE);
	        	}
            }

        }
    	});
    		
	}
	
	/**
	 * Reads every control into string codes, asks for confirmation, and on Yes saves the choices
	 * and opens the screen or printer listing with the codes as extras.
	 */
	private void EntInvLis(){

		String cOrden;
		String cVal;
		String cAgru;
		String cVerTRZ;
		String cCampos;

		// Defaults: order "0" when no order button is checked, tariff "0" when valuation is off,
		// traceability "0" when its box is off.
		cOrden = "0";
		cVal   = "0";
		cVerTRZ = "0";

		if (rbCod.isChecked()){
			cOrden = "1";
		}
		else if (rbDes.isChecked()){
			cOrden = "2";
		}
		else if (rbFam.isChecked()){
			cOrden = "3";
		}
		else if (rbEnt.isChecked()){
			cOrden = "4";
		}
		
		if (chkVal.isChecked()){
			
			// Sends the tariff's display text, for example "Tarifa-2".
			cVal = spVal.getSelectedItem().toString().trim();
		}
		
		// The grouping text is taken from the spinner whether or not chkAgru is checked.
		cAgru = spAgru.getSelectedItem().toString().trim();
		
		if (chkTrz.isChecked()){

			cVerTRZ = "1";
		}
		
		// Eight characters, one per column box in fixed order. For example, only description and
		// stock checked gives "01100000".
		cCampos = "";
		
		if (chkICod.isChecked()){
			
			cCampos = cCampos + "1";
		}
		else {
			
			cCampos = cCampos + "0";
		}
		
		if (chkIDes.isChecked()){
			
			cCampos = cCampos + "1";
		}
		else {
			
			cCampos = cCampos + "0";
		}
		
		if (chkIExi.isChecked()){
			
			cCampos = cCampos + "1";
		}
		else {
			
			cCampos = cCampos + "0";
		}

		if (chkIAgru.isChecked()){
			
			cCampos = cCampos + "1";
		}
		else {
			
			cCampos = cCampos + "0";
		}
		
		if (chkIResto.isChecked()){
			
			cCampos = cCampos + "1";
		}
		else {
			
			cCampos = cCampos + "0";
		}
		
		if (chkITar.isChecked()){
			
			cCampos = cCampos + "1";
		}
		else {
			
			cCampos = cCampos + "0";
		}
		
		if (chkIImp.isChecked()){
			
			cCampos = cCampos + "1";
		}
		else {
			
			cCampos = cCampos + "0";
		}
		
		if (chkIUnd.isChecked()){
			
			cCampos = cCampos + "1";
		}
		else {
			
			cCampos = cCampos + "0";
		}
		
		Intent intent;
		Bundle b;
		
		// DialogoAviso waits here in a nested message loop until Yes or No is pressed, so plResul
		// holds the answer when the next line runs.
		if (rbImp.isChecked()){
			
            this.DialogoAviso( "Entrada inventario IMPRESORA", "", "¿Confirma listado?",  true, true, false);
       
            if (plResul){
            	         	
            	// Choices are saved only on Yes, before the target activity starts.
            	GrabaParamShared();
            	
            	intent = new Intent(this, FrmImpriEntInv.class);
         	
    	        b = new Bundle();
    	        // The printer and screen activities receive the same five string extras: Ord, Val,
    	        // Agru, TRZ and Camp.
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
        	
            this.DialogoAviso( "Entrada inventario PANTALLA", "", "¿Confirma listado?",  true, true, false);
       
            if (plResul){
            	         	
            	GrabaParamShared();
            	
            	intent = new Intent(this, FrmListaEntInv.class);
         	
    	        b = new Bundle();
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

	/**
	 * Returns false on any exception while creating the helper or opening the database; onCreate
	 * then shows the missing-database notice.
	 */
	public boolean AbrirBD() {
        
        try{
        	
        	myBDAdapter= new GestorBD(this);
            
        	db = myBDAdapter.getWritableDatabase();
        	
        	return true;
        	
        }
        catch(Exception ex){
            
        	return false;
        } 
	}
	 
	/**
	 * Both managers are built on the single db handle opened by AbrirBD, so this must run after it
	 * succeeds.
	 */
	private boolean CargaGestores(){
		 
		 try {
			 
			 gestorGEN = new GestorGeneral(db);
			 gestorAGE = new GestorAgente (db);

			 return true; 
		}
		catch(Exception ex) 
		{
			 return false;
		}
	 }
	 
	 /**
	  * A null general record and an exception both give false.
	  */
	 private boolean CargaGenerales(){
		 
		 try {
			 
			 oGeneral = gestorGEN.leeGeneral();
			 
			 if (oGeneral!=null){
				 return true; 
			 }
			 else {
				 
				 return false;
			 }

		}
		catch(Exception ex) 
		{
			 return false;
		}
	 }
	 
	 /**
	  * Looks up the agent whose number the general record holds; null or an exception gives false.
	  */
	 private boolean CargaAgente()
	 {
		 try {
			 
			 oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		 
		 if (oAgente != null)		
			return true;
		 else
			return false;
		 
		}
		catch(Exception ex) 
		{
		 return false;
		}
	 }

	 /**
	  * Checks isOpen because Salida may already have closed the database.
	  */
	 @Override
	 protected void onDestroy() {
		 // Cerrar base datos si sigue abierta
		 if (db != null && db.isOpen()) {
			 db.close();
			 myBDAdapter.close();
		 }
		 super.onDestroy();
	 }

	 /**
	  * Closes the database and its helper, then finishes with RESULT_OK. Called by btnSalir and by
	  * the Accept button of notices shown with lSalida.
	  */
	 private void Salida() {
		    
		 // Cerrar base datos
			if (db!=null) {
			    db.close();
			    myBDAdapter.close();
			}
			
		    this.finish();
			setResult(RESULT_OK);
		    finish();

		}// salida
	 
	 /**
	  * Trims and turns commas into dots before parsing; any NumberFormatException yields 0.
	  * Example: " 06" gives 6, while "1,5" becomes "1.5" and gives 0.
	  */
	 private int StringToInteger(String cValor) {

			int iRes = 0;
			try {
				
				iRes = Integer.parseInt(cValor.trim().replace(",", "."));
			} catch (NumberFormatException nfe) {
				iRes = 0;
			}

			return iRes;
		}
	 
   /**
    * lYesNo chooses Yes/No buttons over a single Accept; lParada together with lYesNo makes the
    * call wait for the answer; lSalida makes Accept close the screen. With lYesNo false it returns
    * right after showing the dialog.
    */
   @SuppressLint("HandlerLeak")
	public void DialogoAviso( String cTitu, String cMensaje, String cMensaje2,boolean lYesNo, boolean lParada, final boolean lSalida ) {
		   
			if (lYesNo){
			
				// The callback throws on any message. Yes and No each post one, and the throw
				// unwinds the nested Looper.loop below, which is how this method returns with
				// plResul set.
				handler = new Handler(new Handler.Callback() {
		            public boolean handleMessage(Message msg) {
		                throw new RuntimeException();
		            }
		        });
			}
			
	   	    customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);

	   	   	customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    // Not cancelable, so the dialog closes only through one of its buttons.
		    customDialog.setCancelable(false);
		    customDialog.setContentView(R.layout.dialogo_comun);
		    
		   	//Titulo
		    TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		    tvTitu.setText(cTitu);
		    
		   	//Mensaje
		    TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		    tvMensa.setText(cMensaje);
		    
		    TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		    tvMensa2.setText(cMensaje2);
		    
		   	//Botones
		    LinearLayout lybtYN   = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		    LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		    
		    tvMensa.setText(cMensaje);
		    
		    Button btNo      = (Button) customDialog.findViewById(R.id.btNo);
		    Button btSi      = (Button) customDialog.findViewById(R.id.btSi);
		    Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		    
		    btNo.setBackgroundResource(R.drawable.degradado_verde);
		    btSi.setBackgroundResource(R.drawable.degradado_verde);
		    btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		    
		    LinearLayout linearLayout2   = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		    linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
		    
		    // Only one button row is shown; the Yes/No buttons use handler, which exists only in
		    // Yes/No mode.
		    if (!lYesNo){
		    	
		    	lybtYN.setVisibility(View.GONE);
		    	lybtAcep.setVisibility(View.VISIBLE);
		    	
		    }
		    else {
		    	
		    	lybtYN.setVisibility(View.VISIBLE);
		    	lybtAcep.setVisibility(View.GONE);
		    	
		    }
		    
		    btNo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // The result is stored before the message is posted, so it is already set
					 // when the loop unwinds and EntInvLis reads it.
					 plResul = false; 
				     handler.sendMessage(handler.obtainMessage());
					 customDialog.dismiss();	
				}
			});
		    
		    btSi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 plResul = true;
				     handler.sendMessage(handler.obtainMessage());
					 customDialog.dismiss();	

				}
			});
		    
		    btAceptar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					 customDialog.dismiss();
					 // With lSalida the Accept button closes the whole screen, as the setup error
					 // notices do.
					 if (lSalida){
						 Salida();
					 }
				}
			});
		   
		    customDialog.show(); 
    
		    // Runs a nested message loop on the main thread so UI events are still handled while
		    // this call waits; the RuntimeException from handler ends it and is swallowed here.
		    if (lParada && lYesNo){
		    
		    	try{
		    		
		    		Looper.loop(); 
		    	}
		    	catch(RuntimeException e){}
		    
			}

		}// dialogoAviso	   
   
   
   /**
    * Sets the window to keep the keyboard hidden and also hides it from the focused view; with no
    * focused view only the window mode is set.
    */
   private void OcultaTeclado() {

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View cur_focus = this.getCurrentFocus();

		if (cur_focus != null) {

			inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
		}

	}
   
   /**
    * Enables or disables every option control together, without regard to the chkVal and chkAgru
    * dependencies; the output radio buttons and the OK button are not touched.
    */
   private void Filtros(boolean lActiva){
	   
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
   
   /**
    * Missing keys default to false for flags, 1 for positions and "1" for order. Returns true if
    * any flag is true, and false on an exception.
    */
   private boolean LeeParamShared(){
		
		try {
			
	    	SharedPreferences prefe=getSharedPreferences("entinv",Context.MODE_PRIVATE); 

	       	plSSICod    = prefe.getBoolean("chkICod",false);
	        plSSIDes    = prefe.getBoolean("chkIDes",false);
	        plSSIExi    = prefe.getBoolean("chkIExi",false);
	        plSSIAgru   = prefe.getBoolean("chkIAgru",false);
	        plSSIResto  = prefe.getBoolean("chkIResto",false);
	        plSSITar    = prefe.getBoolean("chkITar",false);
	        plSSIImp    = prefe.getBoolean("chkIImp",false);
	        plSSIUnd    = prefe.getBoolean("chkIUnd",false);
	        
	        plSSVal     = prefe.getBoolean("chkVal",false);
	        plSSAgru    = prefe.getBoolean("chkAgru",false);
	        plSSTrz     = prefe.getBoolean("chkTrz",false);
	        
	        piSSpVal    = prefe.getInt("spVal",1);
	        piSSpAgru   = prefe.getInt("spAgru",1);
	        
	        pcSSOrden  = prefe.getString("orden", "1");
	        
			return plSSICod || plSSIDes ||plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp || plSSIUnd || plSSVal || plSSAgru || plSSTrz ;
			
		}
		catch(Exception ex) 
		{
		 return false;
		}
	 }
   
   /**
    * Stores the same keys LeeParamShared reads. Order defaults to "1" when no order button is
    * checked, whereas EntInvLis sends "0" in that case. commit writes synchronously, and any
    * exception is ignored.
    */
   private void GrabaParamShared() {
	   
	   String cOrden;
	   
		try {

			cOrden = "1";
			
			if (rbCod.isChecked()){
				cOrden = "1";
			}
			else if (rbDes.isChecked()){
				cOrden = "2";
			}
			else if (rbFam.isChecked()){
				cOrden = "3";
			}
			else if (rbEnt.isChecked()){
				cOrden = "4";
			}
	 
	    	SharedPreferences prefe=getSharedPreferences("entinv", Context.MODE_PRIVATE); 			
			prefe.edit()
			.putBoolean("chkICod", chkICod.isChecked() )
			.putBoolean("chkIDes", chkIDes.isChecked() )
			.putBoolean("chkIExi", chkIExi.isChecked() )
			.putBoolean("chkIAgru", chkIAgru.isChecked() )
			.putBoolean("chkIResto", chkIResto.isChecked() )
			.putBoolean("chkITar", chkITar.isChecked() )
			.putBoolean("chkIImp", chkIImp.isChecked() )
			.putBoolean("chkIUnd", chkIUnd.isChecked() )
			
			.putBoolean("chkVal", chkVal.isChecked() )
			.putBoolean("chkAgru", chkAgru.isChecked() )
			.putBoolean("chkTrz", chkTrz.isChecked() )
			
			.putInt("spVal", spVal.getSelectedItemPosition() )
			.putInt("spAgru", spAgru.getSelectedItemPosition() )
			
			.putString("orden", cOrden)
			.commit();
		

		}
		catch(Exception ex) 
		{

		}
	}
	    
   
   // Listener para los checked
				class PulsaCheck implements CompoundButton.OnCheckedChangeListener{

					/**
					 * Adds a box's fixed amount to piCuerpo when it is checked and subtracts it
					 * when unchecked: Des 21, Exi 8, Agru 4, Resto 7, Tar 7, Imp 8, Und 4, Cod
					 * piUSUCod plus 1 or 5. Example: checking Des and then Exi from 0 gives 29.
					 */
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

						if (buttonView==chkICod) {
							
				        	// The code amount uses piUSUCod and plUSUImpPress as they stand at the
				        	// time of the change; with piUSUCod 6 it is 7, or 11 when
				        	// plUSUImpPress is true.
				        	if (!plUSUImpPress) {
				        		
				        		if (isChecked) 
				    	        	piCuerpo = piCuerpo + piUSUCod + 1;
				    	        else
				    	        	piCuerpo = piCuerpo - (piUSUCod + 1);

				        	} 
				        	else {
				        		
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
}
