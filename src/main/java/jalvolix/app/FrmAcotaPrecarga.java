/*
 * Lets the user choose the order, columns, tariff, grouping and output target for a preload
 * listing, then starts a screen or print activity with those choices. onCreate binds the views,
 * fills the two spinners, opens the database and loads the general record and its agent. Only
 * after that does InicioPantalla set defaults and restore the options last saved in the "precarga"
 * shared preferences. Confirming through the blocking DialogoAviso saves the current options back
 * to those preferences and passes them on as string extras. PulsaCheck keeps piCuerpo in step with
 * the column checkboxes, and Filtros locks or unlocks all option controls at once.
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



public class FrmAcotaPrecarga extends Activity {
	private TextView lblTitulo,lblPI;
	private CheckBox chkICod,chkIDes,chkIExi,chkIAgru,chkIResto,chkITar,chkIImp,chkIUnd;
	private CheckBox chkVal,chkAgru,chkTrz;
	private RadioButton rbCod,rbDes,rbFam,rbEnt,rbGrup,rbPan,rbImp;
	private RadioGroup rgPI;
	private Button btnOK,btnSalir,btnParam;
	private LinearLayout lyTrz;
	private Dialog customDialog = null;
	private Handler handler = null;
	/**
	 * Set from index 20 of the agent's LIN string in InicioPantalla. It decides whether the code
	 * column adds piUSUCod+1 or piUSUCod+5 to piCuerpo.
	 */
	private boolean plUSUImpPress=false;
	private int piAge;
	/**
	 * plResul holds the answer of the last Yes/No dialog, true for Si. The plSSI* flags hold the
	 * column checkbox states read back by LeeParamShared.
	 */
	private boolean plResul=false,plSSICod,plSSIDes,plSSIExi,plSSIAgru,plSSIResto,plSSITar,plSSIImp,plSSIUnd;
	private boolean plSSVal,plSSAgru;
	/**
	 * pcTipoTRZ is set to "0" in onCreate, which keeps the trace row hidden. pcSSOrden is the
	 * saved order code, "1" to "5".
	 */
	private String pcTipoTRZ,pcSSOrden;
	private int piSSpVal,piSSpAgru;
	/**
	 * piCuerpo is a running total that grows and shrinks with the column checkboxes. piUSUCod is
	 * the number parsed from the first two characters of the agent's LIN string.
	 */
	private int piCuerpo,piUSUCod;
	private General oGeneral;
	private Agente oAgente;
	private GestorGeneral gestorGEN;private GestorAgente gestorAGE;
	private GestorBD myBDAdapter;private SQLiteDatabase db;		
	/**
	 * Assigned in CargaSpinnerVal and CargaSpinnerAgru, not in the findViewById block, so those
	 * two methods must run before anything touches the spinners.
	 */
	Spinner spVal, spAgru;
		/**
		 * Order matters here. Every view and spinner must be bound before InicioPantalla, which
		 * needs oAgente and so runs only after the database, general record and agent have loaded.
		 * Any exception, including a too-short IMP or LIN string inside InicioPantalla, ends in
		 * the blocking error dialog, whose Aceptar leaves the screen.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);					
  		setContentView(R.layout.pantalla_acotarecarga);
  		OcultaTeclado();
  		try{
  			lblTitulo = (TextView) findViewById(R.id.tvTip);
  			lyTrz =(LinearLayout) findViewById(R.id.lytrz);
  			lblPI = (TextView) findViewById(R.id.lblPI);
  	 		rbPan = (RadioButton) findViewById(R.id.rbPantalla);
  	 		rbImp = (RadioButton) findViewById(R.id.rbImpresora);  	 			
  	 		rgPI = (RadioGroup) findViewById(R.id.radioGroup1);
  	 		rbCod = (RadioButton) findViewById(R.id.rbCod);
  	 		rbDes = (RadioButton) findViewById(R.id.rbDes);
  	 		rbFam = (RadioButton) findViewById(R.id.rbFam);
  	 		rbGrup= (RadioButton) findViewById(R.id.rbGrup);
  	 		rbEnt= (RadioButton) findViewById(R.id.rbEnt);
  	 		// PulsaCheck fires on every checked-state change, including setChecked calls made from
  	 		// code, so each programmatic change further down also moves piCuerpo.
  	 		chkICod= (CheckBox) findViewById(R.id.chkICod);chkICod.setOnCheckedChangeListener(new PulsaCheck());
  	 		chkIDes= (CheckBox) findViewById(R.id.chkIDes);chkIDes.setOnCheckedChangeListener(new PulsaCheck());
  	 		chkIExi= (CheckBox) findViewById(R.id.chkIExi);chkIExi.setOnCheckedChangeListener(new PulsaCheck());
  	 		chkIAgru= (CheckBox) findViewById(R.id.chkIAgru);chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
  	 		chkIResto= (CheckBox) findViewById(R.id.chkIResto);chkIResto.setOnCheckedChangeListener(new PulsaCheck());
  	 		chkITar= (CheckBox) findViewById(R.id.chkITar);chkITar.setOnCheckedChangeListener(new PulsaCheck());
  	 		chkIImp= (CheckBox) findViewById(R.id.chkIImp);chkIImp.setOnCheckedChangeListener(new PulsaCheck());
  	 		chkIUnd= (CheckBox) findViewById(R.id.chkIUnd);chkIUnd.setOnCheckedChangeListener(new PulsaCheck());
  	 			 
  	 		chkTrz= (CheckBox) findViewById(R.id.chkTrz);
  	 		chkVal= (CheckBox) findViewById(R.id.chkVal);
  	 		// An OnClickListener, unlike PulsaCheck, runs only on user clicks. Restoring chkVal
  	 		// with setChecked therefore does not touch spVal, chkITar or chkIImp, and
  	 		// InicioPantalla sets those itself.
  	 		chkVal.setOnClickListener(new View.OnClickListener() {  
      		public void onClick(View v) {
      			// Checking enables the tariff spinner and turns on both dependent columns.
      			// Unchecking clears those columns first and then disables them, so no disabled box
      			// is left checked.
      			if (((CheckBox)v).isChecked()) {  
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
  	 		// Same pattern as chkVal, applied to the grouping spinner and its two columns.
  	 		chkAgru= (CheckBox) findViewById(R.id.chkAgru);
  	 		chkAgru.setOnClickListener(new View.OnClickListener() {  
      		public void onClick(View v) {
      			if (((CheckBox)v).isChecked()) {  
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
      btnSalir.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
      	Salida();
      }});
      btnOK = (Button) findViewById(R.id.btnOK); 	 		
      btnOK.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
      	RecargaLis();
      }});
      lblTitulo.setText("Consulta Precarga");
      // Registers the screen/printer radio listener. The click listeners above only act later,
      // after the spinners exist.
      EnventosCheck();
      btnParam = (Button) findViewById(R.id.btnParam); 	 		
      btnParam.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
      	Filtros(true);
      }});
    	// The spinners are filled before the database is opened, so they exist even when loading
    	// fails.
    	CargaSpinnerVal();
    	CargaSpinnerAgru();
    	pcTipoTRZ="0";
    	if (AbrirBD()) {
    		CargaGestores();
    		if (CargaGenerales()) {
  				piAge=oGeneral.getAge();
  				// An agent code of 0 leaves the screen as laid out, with no defaults applied and
  				// no warning shown.
  				if (piAge!=0) {
    				if (CargaAgente()) {
    					InicioPantalla();
    				}
    			}	
			} else {DialogoAviso("Listado recarga","Error leyendo generales","",false,true,true);}
    	} else {DialogoAviso("Listado recarga","No existe Base de Datos","",false,true,true);}
    }catch (Exception e) {DialogoAviso("Listado recarga", "Error cargando agentes", e.getMessage(), false, true,true);}			
  	}
		
		/**
		 * Applies defaults first. If LeeParamShared finds saved options, it overwrites the
		 * defaults with them and locks the controls with Filtros(false) until btnParam unlocks
		 * them. With nothing saved, the controls stay editable.
		 */
		private void InicioPantalla(){
			rbPan.setChecked(true);chkTrz.setChecked(false);
				rbCod.setChecked(true);			
				chkAgru.setChecked(false);spAgru.setEnabled(false);
				chkVal.setChecked(false);spVal.setEnabled(false);			
				chkICod.setEnabled(false);
				piCuerpo=0;
				// The 13th character of IMP decides whether the code column is offered. IMP needs
				// at least 13 characters and LIN at least 21, or substring throws. Example: a LIN
				// starting "10" with "1" at index 20 gives piUSUCod 10, plUSUImpPress true and
				// piCuerpo 15.
				if(oAgente.getIMP().substring(12, 13).trim().equals("1")){
					piUSUCod=StringToInteger(oAgente.getLIN().substring(0, 2));
					if(oAgente.getLIN().substring(20,21).equals("1")){plUSUImpPress=true;}
					chkICod.setEnabled(true);chkICod.setChecked(true);
					// Assigned after setChecked, so this value replaces whatever PulsaCheck added
					// while chkICod was being checked.
					if (plUSUImpPress==false) {piCuerpo=piUSUCod+1;
					}else{piCuerpo=piUSUCod+5;}
				}else{chkICod.setChecked(false);}
				chkIDes.setChecked(true);
				chkIExi.setChecked(true);
				if(pcTipoTRZ.trim().equals("0")){lyTrz.setVisibility(View.GONE);}
  			chkITar.setEnabled(false);chkIImp.setEnabled(false);
  			chkIAgru.setEnabled(false);chkIResto.setEnabled(false);
				// pcSSOrden "1" to "5" maps back to the same radio buttons that RecargaLis and
				// GrabaParamShared encode. Any other value falls back to code order.
				if(LeeParamShared()==true){
					if(pcSSOrden.trim().equals("1")){
						rbCod.setChecked(true);
					}else if(pcSSOrden.trim().equals("2")){
						rbDes.setChecked(true);rbCod.setChecked(false);
					}else if(pcSSOrden.trim().equals("3")){
						rbFam.setChecked(true);rbCod.setChecked(false);
					}else if(pcSSOrden.trim().equals("4")){
						rbEnt.setChecked(true);rbCod.setChecked(false);
					}else if(pcSSOrden.trim().equals("5")){
						rbGrup.setChecked(true);rbCod.setChecked(false);
					}else{rbCod.setChecked(true);}
					chkICod.setChecked(plSSICod);
					chkIDes.setChecked(plSSIDes);
					chkIExi.setChecked(plSSIExi);
					chkIAgru.setChecked(plSSIAgru);
					chkIResto.setChecked(plSSIResto);
					chkITar.setChecked(plSSITar);
					chkIImp.setChecked(plSSIImp);
					chkIUnd.setChecked(plSSIUnd);
					chkVal.setChecked(plSSVal);
					// Spinner positions are restored only when their option was saved as checked;
					// otherwise the spinner keeps position 0.
					if(chkVal.isChecked()){spVal.setSelection(piSSpVal);}
					chkAgru.setChecked(plSSAgru);
					if(chkAgru.isChecked()){spAgru.setSelection(piSSpAgru);}
					Filtros(false);
				}else{
					Filtros(true);
				}				
		}
		
		
		/**
		 * Only relabels lblPI. The chosen target itself is read from rbImp in RecargaLis.
		 */
		private void Pantalla(boolean lPantalla){
			if(lPantalla==true){
				lblPI.setText("Pantalla");
			}else{
				lblPI.setText("Impresora");
			}
		}
  	
	/**
	 * Fixed list of six tariff names. The selected text, such as "Tarifa-3", is what RecargaLis
	 * passes as Val, and its position is what GrabaParamShared saves.
	 */
	private void CargaSpinnerVal(){
		try {
			spVal = (Spinner)findViewById(R.id.spval);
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
		}catch(Exception ex){DialogoAviso("Listado recarga", "Error cargando spinnerVal", ex.getMessage(), false, true, true);}
	}
	/**
	 * Four fixed grouping names. The selected text is passed as Agru and its position is saved
	 * under spAgru.
	 */
	private void CargaSpinnerAgru(){
		try {
			spAgru = (Spinner)findViewById(R.id.spagru);
			List<String> list = new ArrayList<String>();
			list.add("Consumo");
	  	list.add("Comercial");
	  	list.add("Logistica");
	  	list.add("Almacenaje");		  	
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spAgru.setAdapter(dataAdapter);
		}catch(Exception ex){DialogoAviso("Listado recarga", "Error cargando spinnerAgru", ex.getMessage(), false, true, true);}
		}
			
			
			
			
			
			
			
		/**
		 * Whenever the target radio changes, relabels lblPI and hides the trace row again while
		 * pcTipoTRZ is "0".
		 */
		private void EnventosCheck(){
			rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		@Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
    			if(rbPan.isChecked()==true){
    				Pantalla(true);
    				if(pcTipoTRZ.trim().equals("0")){lyTrz.setVisibility(View.GONE);}
    			}else if (rbImp.isChecked()==true){
    				Pantalla(false);
    				if(pcTipoTRZ.trim().equals("0")){lyTrz.setVisibility(View.GONE);}
    			}
    		}
    	});			
		} 
		
		/**
		 * Encodes the current options as strings and asks for confirmation. Only on Si does it
		 * save them and start the print or list activity, with the same five extras either way.
		 */
		private void RecargaLis(){
			// cOrden stays "0" if no order radio is checked, and cVal stays "0" unless the tariff
			// option is checked. cVerTRZ becomes "1" only when the trace box is ticked.
			String cOrden="0",cVal="0",cAgru,cCampos,cVerTRZ="0";
			if(rbCod.isChecked()==true){cOrden="1";}else if(rbDes.isChecked()==true){cOrden="2";
			}else if(rbFam.isChecked()==true){cOrden="3";}else if(rbEnt.isChecked()==true){cOrden="4";
			}else if(rbGrup.isChecked()==true){cOrden="5";}
			if(chkVal.isChecked()==true){cVal=spVal.getSelectedItem().toString().trim();}
			cAgru=spAgru.getSelectedItem().toString().trim();
			if(chkTrz.isChecked()==true){cVerTRZ="1";}
			// cCampos becomes one '0' or '1' per column in the fixed order Cod, Des, Exi, Agru,
			// Resto, Tar, Imp, Und. For example, only Des and Exi ticked gives "01100000".
			if(chkICod.isChecked()==true){cCampos="1";}else{cCampos="0";}
			if(chkIDes.isChecked()==true){cCampos=cCampos+"1";}else{cCampos=cCampos+"0";}
			if(chkIExi.isChecked()==true){cCampos=cCampos+"1";}else{cCampos=cCampos+"0";}
			if(chkIAgru.isChecked()==true){cCampos=cCampos+"1";}else{cCampos=cCampos+"0";}
			if(chkIResto.isChecked()==true){cCampos=cCampos+"1";}else{cCampos=cCampos+"0";}
			if(chkITar.isChecked()==true){cCampos=cCampos+"1";}else{cCampos=cCampos+"0";}
			if(chkIImp.isChecked()==true){cCampos=cCampos+"1";}else{cCampos=cCampos+"0";}
			if(chkIUnd.isChecked()==true){cCampos=cCampos+"1";}else{cCampos=cCampos+"0";}
			
			if(rbImp.isChecked()==true){
				// Blocks until Si or No is pressed, so plResul already holds the answer when it is
				// read on the next line.
				DialogoAviso("Precarga IMPRESORA", "", "¿Confirma listado?", true, true, false);
				if(plResul==true){
					// Options are saved only when the user confirms, so a cancelled listing leaves
					// the previous preferences in place.
					GrabaParamShared();
					Intent myIntent = new Intent(FrmAcotaPrecarga.this,FrmImpriPrecarga.class);
					Bundle b = new Bundle();					
					b.putString("Ord", cOrden);
					b.putString("Val", cVal);
					b.putString("Agru", cAgru);
					b.putString("TRZ", cVerTRZ);
					b.putString("Camp", cCampos);
					myIntent.putExtras(b);
          startActivity(myIntent);
				}
			}else{			
					DialogoAviso("Precarga PANTALLA", "", "¿Confirma listado?", true, true, false);				
				if(plResul==true){
					GrabaParamShared();
					Intent myIntent = new Intent(FrmAcotaPrecarga.this,FrmListaPrecarga.class);
					Bundle b = new Bundle();					
					b.putString("Ord", cOrden);
					b.putString("Val", cVal);
					b.putString("Agru", cAgru);
					b.putString("TRZ", cVerTRZ);
					b.putString("Camp", cCampos);
					myIntent.putExtras(b);
          startActivity(myIntent);
				}				
			}	
		}
		
		
		/**
		 * Returns false, without a dialog of its own, if creating the helper or opening a writable
		 * database throws. onCreate then shows the warning.
		 */
		public boolean AbrirBD(){
			try {
				myBDAdapter= new GestorBD(this);
				db=myBDAdapter.getWritableDatabase();
			}catch (Exception e) {return false;}
			return true;
		}
		/**
		 * Both managers share the one db handle. onCreate does not check this method's result.
		 */
		private boolean CargaGestores(){
			try{
				gestorGEN = new GestorGeneral(db);
				gestorAGE = new GestorAgente(db);
			}catch (Exception e) {return false;}
			return true;
		}
		/**
		 * Returns false both on an exception and when leeGeneral returns null, so a true result
		 * means oGeneral is set.
		 */
		private boolean CargaGenerales(){
			try {oGeneral = gestorGEN.leeGeneral();
			}catch (Exception e) {return false;}
			return oGeneral!=null;
		}
		/**
		 * Looks up the agent whose code is stored in the general record. Returns false on error or
		 * when no agent comes back.
		 */
		private boolean CargaAgente(){
			try {oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			}catch (Exception e) {return false;}
			return oAgente!=null;
		}
   
		/**
		 * Closes the database before finishing with RESULT_OK. onDestroy guards its own close with
		 * null and isOpen checks.
		 */
		private void Salida() {
			if (db!=null) {
				db.close();
				myBDAdapter.close();
			}
			setResult(RESULT_OK);
			finish();
			finish();
		}    
		@Override
		protected void onDestroy() {
			if (db!=null && db.isOpen()) {db.close();}
			if (myBDAdapter!=null) {myBDAdapter.close();}
			super.onDestroy();
		}
	  /**
	   * Trims the text and swaps commas for dots before parseInt. Decimal text such as "1,5"
	   * therefore fails to parse and gives 0, as does blank text; a null argument throws instead.
	   */
	  private int StringToInteger(String cValor){
			int i;
			try{
				i=Integer.parseInt(cValor.trim().replace( ",", "." ));
			}catch(NumberFormatException ex){i=0;}
			return i;
		}
		
	  /**
	   * Shows the shared dialog layout. lYesNo picks the Si/No row over the single Aceptar button,
	   * lParada makes the call block until a button is pressed, and lSalida makes Aceptar also
	   * leave the screen through Salida.
	   */
	  public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo,final boolean lParada,final boolean lSalida){
	    	if(lYesNo || lParada){
	    		// The callback throws on purpose. Yes, No and a blocking Aceptar post a message here, the exception
	    		// escapes the nested Looper.loop below and is caught there, which lets
	    		// DialogoAviso return.
	    		handler = new Handler(new Handler.Callback() {
	  				public boolean handleMessage(Message msg) {throw new RuntimeException();}});
	    	}
	  		customDialog = new Dialog(FrmAcotaPrecarga.this, R.style.Theme_Dialog_Translucent);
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
	    	final Button btNo = (Button) customDialog.findViewById(R.id.btNo);
	    	final Button btSi = (Button) customDialog.findViewById(R.id.btSi);
	    	final Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
	    	btNo.setBackgroundResource(R.drawable.degradado_verde);
	    	btSi.setBackgroundResource(R.drawable.degradado_verde);
	    	btAceptar.setBackgroundResource(R.drawable.degradado_verde);
	    	LinearLayout relativeLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
	    	relativeLayout2.setBackgroundResource(R.drawable.degradado_verde);
	    	
	    	// Exactly one button row is visible, chosen by lYesNo.
	    	if(lYesNo==false){
	    		lybtYN.setVisibility(View.GONE);
	    		lybtAcep.setVisibility(View.VISIBLE);
	    	}else{
	    		lybtYN.setVisibility(View.VISIBLE);
	    		lybtAcep.setVisibility(View.GONE);
	    	}
	    	
	    	btNo.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			// plResul is written before the message is posted, so the caller sees the
	    			// answer once the loop ends.
	    			plResul=false;
	    			handler.sendMessage(handler.obtainMessage());
	    			customDialog.dismiss();
	    		}
	    	});

	    	btSi.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
	    			plResul=true;
	    			handler.sendMessage(handler.obtainMessage());
	    			customDialog.dismiss();
	    		}
	    	});
	    	btAceptar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	customDialog.dismiss();
	        	// Without lParada nothing is waiting, so Aceptar posts only when there is a
	        	// blocked call to release.
	        	if(lParada){handler.sendMessage(handler.obtainMessage());}
	        	if(lSalida==true){
    			Salida();}
	        }
	    	});    	
	    	customDialog.show();
	    	// Blocks in a nested loop until the handler's exception ends it
	    	if (lParada) {try {Looper.loop();} catch(RuntimeException e2) {}}
	    }
	  
	  /**
	   * Keeps the soft keyboard hidden for this window. The explicit hide runs only when some view
	   * already has focus.
	   */
	  private void OcultaTeclado(){
	  	getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	  	InputMethodManager inputMgr=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	  	View cur_focus = getCurrentFocus();  
	  	if (cur_focus != null) 
		  	inputMgr.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);    
	  }
	  
	  /**
	   * Adds a fixed amount to piCuerpo when a column box is checked and subtracts the same amount
	   * when it is cleared, so checking and then unchecking leaves the total unchanged. The code
	   * column's amount depends on piUSUCod and plUSUImpPress: with piUSUCod 10 it is 11, or 15
	   * when plUSUImpPress is set.
	   */
	  class PulsaCheck implements CompoundButton.OnCheckedChangeListener {
	  	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	  		if (buttonView == chkICod){
	  			if(plUSUImpPress==false){
			  		if(isChecked == true){piCuerpo=piCuerpo+piUSUCod+1;
		      	}else{piCuerpo=piCuerpo-(piUSUCod+1);}
			  	}else{
			  		if(isChecked == true){piCuerpo=piCuerpo+piUSUCod+5;
		      	}else{piCuerpo=piCuerpo-(piUSUCod+5);}	  		
			  	}
	    	}
	  	if (buttonView == chkIDes){if(isChecked == true){piCuerpo=piCuerpo+21;}else{piCuerpo=piCuerpo-21;}}
	  	if (buttonView == chkIExi){if(isChecked == true){piCuerpo=piCuerpo+8;}else{piCuerpo=piCuerpo-8;}}
	  	if (buttonView == chkIAgru){if(isChecked == true){piCuerpo=piCuerpo+4;}else{piCuerpo=piCuerpo-4;}}
	  	if (buttonView == chkIResto){if(isChecked == true){piCuerpo=piCuerpo+7;}else{piCuerpo=piCuerpo-7;}}
	  	if (buttonView == chkITar){if(isChecked == true){piCuerpo=piCuerpo+7;}else{piCuerpo=piCuerpo-7;}}
	  	if (buttonView == chkIImp){if(isChecked == true){piCuerpo=piCuerpo+8;}else{piCuerpo=piCuerpo-8;}}
	  	if (buttonView == chkIUnd){if(isChecked == true){piCuerpo=piCuerpo+4;}else{piCuerpo=piCuerpo-4;}}
	  	}
	  }
	  /**
	   * Enables or disables every order radio, column box, option box and both spinners together,
	   * whichever options are checked. The screen/printer radios are not affected.
	   */
	  private void Filtros(boolean lActiva){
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
	   * Reads the options saved by GrabaParamShared and returns true only if at least one of the
	   * ten flags is true, so a saved set with every box cleared counts as nothing saved. Missing
	   * keys default to false, spinner position 1 and order "1".
	   */
	  private boolean LeeParamShared(){
			SharedPreferences prefe;        
			try{
				prefe = getSharedPreferences("precarga", Context.MODE_PRIVATE);
		  	plSSICod=prefe.getBoolean("chkICod", false);
		  	plSSIDes=prefe.getBoolean("chkIDes", false);
		  	plSSIExi=prefe.getBoolean("chkIExi", false);
		  	plSSIAgru=prefe.getBoolean("chkIAgru", false);
		  	plSSIResto=prefe.getBoolean("chkIResto", false);
		  	plSSITar=prefe.getBoolean("chkITar", false);
		  	plSSIImp=prefe.getBoolean("chkIImp", false);
		  	plSSIUnd=prefe.getBoolean("chkIUnd", false);
		  	plSSVal=prefe.getBoolean("chkVal", false);
		  	plSSAgru=prefe.getBoolean("chkAgru", false);
		  	piSSpVal=prefe.getInt("spVal", 1);
		  	piSSpAgru=prefe.getInt("spAgru", 1);
		  	pcSSOrden=prefe.getString("orden", "1");
		  	if(plSSICod==true || plSSIDes==true || plSSIExi==true || plSSIAgru==true || plSSIResto==true || 
		  		plSSITar==true || plSSIImp == true || plSSIUnd == true || plSSVal == true || plSSAgru == true){
					
		  		return true;
		  	}else{return false;}
			}catch(Exception ex){return false;}	     	
		}
	  /**
	   * Writes with commit under the same keys LeeParamShared reads, using the same "1" to "5"
	   * order mapping as RecargaLis with "1" as the default. Any exception is swallowed, so a
	   * failed save gives no message.
	   */
	  private void GrabaParamShared(){
			String cOrden="1";
			SharedPreferences prefe;      
			try{
				if(rbCod.isChecked()==true){cOrden="1";}else if(rbDes.isChecked()==true){cOrden="2";
				}else if(rbFam.isChecked()==true){cOrden="3";}else if(rbEnt.isChecked()==true){cOrden="4";
				}else if(rbGrup.isChecked()==true){cOrden="5";}
				prefe = getSharedPreferences("precarga", Context.MODE_PRIVATE);
				prefe.edit().putBoolean("chkICod", chkICod.isChecked()).putBoolean("chkIDes", chkIDes.isChecked())
					.putBoolean("chkIExi", chkIExi.isChecked()).putBoolean("chkIAgru", chkIAgru.isChecked())
					.putBoolean("chkIResto", chkIResto.isChecked()).putBoolean("chkITar", chkITar.isChecked())
					.putBoolean("chkIImp", chkIImp.isChecked()).putBoolean("chkIUnd", chkIUnd.isChecked())
					.putBoolean("chkVal", chkVal.isChecked()).putBoolean("chkAgru", chkAgru.isChecked())
					.putInt("spVal", spVal.getSelectedItemPosition()).putInt("spAgru", spAgru.getSelectedItemPosition())
					.putString("orden", cOrden).commit();
			}catch(Exception ex){}	     	
		}
		
}
