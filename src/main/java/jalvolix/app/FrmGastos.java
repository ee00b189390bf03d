/*
 * Provides a form for recording one expense incident line, or editing an existing one. The user
 * picks an incident from a spinner filled from INCIDENCIAS, enters a paid amount and a cash
 * amount, and may add free text; on OK the form validates the input and inserts or updates an
 * IncDay row. After a save it tells the host activity to repaint through PintarListener.
 * onCreateView opens the database, builds the helper objects, fills the spinner and loads the
 * general settings and the agent, finishing the activity on the first failure. Modifica switches
 * the form into edit mode by setting piModOrd and plYaGrabada, which PulsaOK reads to choose
 * UPDATE over INSERT.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.IncilinAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorIncDay;
import jalvolix.beans.Agente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.IncDay;
import jalvolix.beans.MdShared;

public class FrmGastos extends Fragment {
 
	// Variables parte Gastos ***
		private Button btnOK;
		private Button btnCancelar;
		private Button btnMenos;
		/**
		 * Cash amount last parsed by TestEfectivo.
		 */
		private float pdPieEfe; 
		/**
		 * Paid amount last parsed by TestPagado or TestEfectivo.
		 */
		private float pdPiePag;
		/**
		 * Cash value that TestPagado reads to decide whether to copy the paid amount into the cash
		 * field.
		 */
		private float pdEfectivo;
		/**
		 * Set only when a '#' is typed into the cash field; once true, TestPagado no longer
		 * overwrites a zero cash field.
		 */
		private boolean plModEfe; // Modificado Efectivo?
		private EditText etPagado;
		private EditText etEfectivo;
		/**
		 * Which field has focus: 1 paid, 2 cash, 3 text. PonerFoco and the minus button read it.
		 */
		private int piFoco;
		private EditText etTexto;
		/**
		 * Shared holder reused for whatever spinner item is being read or built at the moment.
		 */
		private Combo oCombo;
		private ArrayList<Combo> arrInci = new ArrayList<Combo>();
		Spinner spInci;
		private IncilinAdapter adapInc;
		/**
		 * Answer of the blocking yes/no dialogs: true for yes; false for no or cancel.
		 */
		private boolean plResul;
		/**
		 * True when the selected incident needs free text, so etTexto is shown.
		 */
		private boolean plSemi;		
		/**
		 * True while editing a stored line (set by Modifica, cleared by Cancelar); PulsaOK then
		 * updates instead of inserting.
		 */
		private boolean plYaGrabada=false;
		/**
		 * fiDayOrd of the line being edited; used only when plYaGrabada is true.
		 */
		private int piModOrd=0;
		/**
		 * Set after Salida finishes the activity, so the focus listeners stop showing or hiding
		 * the keyboard.
		 */
		private boolean plYaFuera=false;
		/**
		 * Set by DialogoAviso in yes/no mode; its message ends the nested Looper.loop.
		 */
		private Handler handler = null;
		private Dialog customDialog = null;
	// ****************************
		private SQLiteDatabase db;
		private GestorBD myBDAdapter;
		private GestorGeneral gestorGEN;
		private GestorAgente gestorAGE;
		private GestorIncDay gestorINCDAY;
		private General oGeneral;
		private Agente oAgente;
		//*************************	
		private IncDay oIncDay;
		//**************************
		PintarListener mCallback;
		//*************************
		
		 public interface PintarListener {
		    	/**
		    	 * Host callbacks. PintamosLinea gets an operation code (88 after insert, 999 after
		    	 * update, 111 after request code 3 returns) and the open database.
		    	 */
		    	public void MoveraSRCD();
		    	public void PintamosLinea(int piOpe,SQLiteDatabase pDB);
		    }
	
		 @Override
		    public void onAttach(Context activity) {
		        // The host must implement PintarListener; otherwise attaching fails with a
		        // RuntimeException before the cast is tried.
		        super.onAttach(activity);
		        try {
		            if (!(activity instanceof PintarListener)) {
		                throw new RuntimeException(activity.toString()+ " must implement OnFragmentInteractionListener");
		            }
		            mCallback = (PintarListener) activity;
		        }
		        catch (ClassCastException e) {
		            throw  new ClassCastException(activity.toString()+ " se debe implementar PintarListener");
		        }
		 }
		 
		 @Override
		    public void onConfigurationChanged(Configuration newConfig) {
		        super.onConfigurationChanged(newConfig);
		    }
		 
		    public static FrmGastos newInstance(int index) {
		    	FrmGastos fragment = new FrmGastos();
		        return fragment;
		    }
		    
		    // Esto es por el BackButton
		    public void backButtonWasPressed() {
		        // Sends the back key to Cancelar, so back clears a form that holds amounts, or
		        // leaves when both amounts are zero.
		        Cancelar();
		    }
		    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		        View view = inflater.inflate(R.layout.pantalla_gastos, container, false);
		 
		/* Teclado siempre visible */
		    Activity activity = getActivity();
		    if (activity != null)
		    {
		    // Keeps the soft keyboard open, since all entry on this screen is typed.
		    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		        etPagado = (EditText) view.findViewById(R.id.editText1);
		        etEfectivo = (EditText) view.findViewById(R.id.editText3);
		        // Pongo las accciones de los botones
		        
		        btnOK = (Button) view.findViewById(R.id.btnAceptar);
		    	btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
		    	btnMenos = (Button) view.findViewById(R.id.btnMenos);
		    //********************************************************	
		    	
				  btnOK.setOnClickListener(new View.OnClickListener() {
			       		public void onClick(View v) { PulsaOK();  }});
			       
				  btnCancelar.setOnClickListener(new View.OnClickListener() {
					  public void onClick(View v) { 
						  Cancelar(); } });
							
				  
				  // Flips the sign of whichever amount field has focus, if its text parses as a
				  // number with 2 decimals; for example 12.5 becomes -12.5, shown again through
				  // fFormataVer. When the text field has focus (piFoco 3), nothing changes.
				  btnMenos.setOnClickListener(new View.OnClickListener() {
				   		public void onClick(View v) { 
				   			float dDato;
				   			if (piFoco==1) { if (MdShared.isNumerico(etPagado.getText().toString().trim()	,2)) {
				   				dDato=MdShared.StringToFloat(etPagado.getText().toString());
                                dDato=0-dDato;
                                etPagado.setText(MdShared.fFormataVer(dDato,2)); 
				   			}}
                            if (piFoco==2) { if (MdShared.isNumerico(etEfectivo.getText().toString().trim()	,2)) {
                                dDato=MdShared.StringToFloat(etEfectivo.getText().toString());
                                dDato=0-dDato;
                                etEfectivo.setText(MdShared.fFormataVer(dDato,2));	
                            }}
				   	} }); 
							    
				  etTexto = (EditText) view.findViewById(R.id.editTexto);
				  // Hides the keyboard when the text field loses focus and shows it when the field
				  // gains focus, unless the screen is already closing.
				  etTexto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		         	 @SuppressLint("NewApi")
		 			@Override
		 	         public void onFocusChange(View v, boolean hasFocus) {
		 				 if (!plYaFuera) { if (!hasFocus) 
						 {InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						 imm.hideSoftInputFromWindow(etTexto.getWindowToken(), 0);}
		 				 else 
						 { InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						 imm.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);  }}
		 	        }});
				  
				  
				  
				  spInci=(Spinner) view.findViewById(R.id.spInci);
				  spInci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				    	    @Override
				    	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				    	    	// Code "000" is the "Sin incidencia" placeholder and never needs
				    	    	// text; other codes ask InciSemi. Hiding the field also clears it,
				    	    	// so PulsaOK falls back to the incident's own name.
				    	    	oCombo  = (Combo) spInci.getSelectedItem();
				    	        String cInci = oCombo.getCod();
				    	    	if (cInci.trim().equals("000")) { plSemi=false;  }
				    	    	else { plSemi= InciSemi(cInci); }
				    	    	if (plSemi) { etTexto.setVisibility(View.VISIBLE); etTexto.requestFocus(); }
				    	    	else { etTexto.setText(""); etTexto.setVisibility(View.GONE); spInci.requestFocus(); }
				    	    	
				    	    }
				    	    @Override
				    	    public void onNothingSelected(AdapterView<?> parent) { spInci.requestFocus();}
				    	});			  
		
				  // Listeners are wired before the data load, so Limpia's setText calls below
				  // already pass through the '#' watchers.
				  eventosEDIT();
				
				    // Loading order matters: the helpers need db, the spinner queries db, and the
				    // agent lookup needs the general record's agent code. Each failure shows a
				    // message and finishes the activity; the form is reset only when everything
				    // loaded.
				    if (!AbrirBD()) { CerrarActivity("No existe BD"); }  
				    else
				    { 
				     CargaGestores();
				     CargaSpInci();
				     if (!CargaGenerales()) { CerrarActivity("ERROR en tabla GENERALES"); }
					 else
					 {
					   if (!CargaAgente()) { CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado."); }
	                   else { Limpia(); } 	 
					 }
				    }
				    
				    return view;
				  
				  
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////

	private void CargaSpInci() {
		int iPos=0; int iPosSpinner=0;
		try {
			String cQuery="SELECT * FROM INCIDENCIAS WHERE fcIncTipo = 'G' AND fiIncCod < 951 ORDER BY fiIncCod";
			oCombo = new Combo("000", "Sin incidencia"); 
			arrInci.add(oCombo); iPos=iPos+1;
			Cursor rdr1; 
			rdr1=db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()){
			do {		
					String cCod=String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
					String cNom=rdr1.getString(1);
					
					oCombo = new Combo(cCod,cNom); 
					arrInci.add(oCombo); iPos=iPos+1;
				} while(rdr1.moveToNext()); }
			rdr1.close();
				adapInc= new IncilinAdapter(getActivity(), arrInci);
												
	        	spInci.setAdapter(adapInc); //llenamos el Spinner con los datos
	        	spInci.setSelection(iPosSpinner); 
	   
		} catch(Exception e) { Aviso("Error cargando incidencias","");}
	}

////////////////////////////////////////////////////////////////////////
	
    ///////////////////////////////////////////////////////////////////////////////////////
   	private boolean InciSemi(String cInci) {
   		boolean lRes=false; String cSemi;
   		String cQuery = "SELECT * FROM INCIDENCIAS WHERE fiIncCod = " + cInci;
		Cursor rdr1; 
		rdr1=db.rawQuery(cQuery, null);
		if (rdr1.moveToFirst()){
		do {
                 cSemi = rdr1.getString(4).trim();
                 if (cSemi.equals("S")) { lRes=true; }
               
			} while(rdr1.moveToNext()); }
		rdr1.close();
    	return lRes;
    	}
    
   	       
	////////////////////////////////////////////////////////////////////////////////////////////////////
   	 public static void onBackPressed() {
 	   return ;
 	}   	
	////////////////////////////////////////////////////////////////////////////////////////////////////

	public void eventosEDIT() {
	    // Enter in the paid field validates it and consumes the key only when the field is not
	    // blank; a blank field lets Enter pass through.
	    etPagado.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // If the event is a key-down event on the "enter" button
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
            		  if (!etPagado.getText().toString().trim().equals(""))      
	                	{ 
            			  TestPagado(); 
	                    return true; }
	            }
	            return false;}
	    });
	    
	    
	    etPagado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      	 @SuppressLint("NewApi")
			@Override
	         public void onFocusChange(View v, boolean hasFocus) {
				 if (!plYaFuera) {
				         // Showing the keyboard is posted to run after the focus change finishes;
				         // the focus index is recorded only on gain.
				         etPagado.post(new Runnable() {
				             @Override
				             public void run() {
				            	 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								 imm.showSoftInput(etPagado, InputMethodManager.SHOW_IMPLICIT);    }	});
				        if (hasFocus) { piFoco=1;
									 etPagado.setRawInputType(Configuration.KEYBOARD_12KEY);}
                        }
	        } });

	    etPagado.addTextChangedListener(new TextWatcher()
	    {		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
	        @Override public void afterTextChanged(Editable s)
	        {	if (etPagado.getText().toString().trim().length()>0) {
	        	  // A '#' typed at the end becomes a decimal point, for example "12#" becomes
	        	  // "12.". The setText call re-enters this watcher, but the last character is then
	        	  // '.', so it stops. The cursor is moved back to the end.
	        	  if (etPagado.getText().toString().charAt(s.length()-1) == '#') {
	           	String mm = s.toString().substring(0, s.length()-1) + ".";
		        etPagado.setText(mm);
		        etPagado.setSelection(etPagado.length());}
	        	}
	        }});
	    
	    
   etEfectivo.setOnKeyListener(new View.OnKeyListener() {
		        public boolean onKey(View v, int keyCode, KeyEvent event) {
		            // If the event is a key-down event on the "enter" button
		            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
	            		  // Runs only when the paid field is non-blank. After checking cash, focus
	            		  // returns to the paid field.
	            		  if (!etPagado.getText().toString().trim().equals(""))      
		                	{ TestEfectivo(); piFoco=1; PonerFoco();
		                    return true; }
		            }
		            return false;}
		    });
    
    etEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         	 @SuppressLint("NewApi")
				@Override
		         public void onFocusChange(View v, boolean hasFocus) {
					 if (!plYaFuera) {
					         etEfectivo.post(new Runnable() {
					             @Override
					             public void run() {
					            	 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									 imm.showSoftInput(etEfectivo, InputMethodManager.SHOW_IMPLICIT);   }	});
					        if (hasFocus) { piFoco=2;
									     etEfectivo.setRawInputType(Configuration.KEYBOARD_12KEY); }
                            }
		        } });

    etEfectivo.addTextChangedListener(new TextWatcher()
    {		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override public void afterTextChanged(Editable s)
        {	if (etEfectivo.getText().toString().trim().length()>0) {
        	  // Same '#' to '.' conversion as for the paid field.
        	  if (etEfectivo.getText().toString().charAt(s.length()-1) == '#') {
           	String mm = s.toString().substring(0, s.length()-1) + ".";
	        etEfectivo.setText(mm);
	        etEfectivo.setSelection(etEfectivo.length());
	        plModEfe=true; // Intuyo que lo ha modificado
        	}
        	} 
        }});
	    
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean TestPagado() { boolean lOk=true;
         String cPagado=etPagado.getText().toString().trim();
         if (cPagado.indexOf(",")!=-1) { cPagado = cPagado.replace(".", ""); etPagado.setText(cPagado); } 
    	  if (MdShared.isNumerico(etPagado.getText().toString().trim(),2)) {pdPiePag=MdShared.StringToFloat(etPagado.getText().toString());}
    	  else {  lOk=false; }
    	  
    	  if (lOk) { etPagado.setText(MdShared.fFormataVer(pdPiePag,2));
    	   if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) {
    		pdEfectivo= MdShared.StringToFloat(etEfectivo.getText().toString()); 
    		if (pdEfectivo==0)
    		{ if (!plModEfe) { etEfectivo.setText(MdShared.fFormataVer(pdPiePag,2)); }}
    	  } }
    	  else { Aviso("", "Importe PAGADO erróneo"); }
    		   
    	  return lOk;
    }
    
   	///////////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean TestEfectivo() { boolean lOk=true;
         String cEfectivo=etEfectivo.getText().toString().trim();
         if (cEfectivo.indexOf(",")!=-1) { cEfectivo = cEfectivo.replace(".", ""); etEfectivo.setText(cEfectivo); }
    	  if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) // Efectivo
    		   { pdPieEfe=MdShared.StringToFloat(etEfectivo.getText().toString());  
    		   
    		   String cPagado= etPagado.getText().toString().trim();
             	       // A dot is removed from Pagado before parsing only when a comma is also
             	       // present, so "1.234,50" is read as "1234,50".
             	       if (cPagado.indexOf(",")!=-1) { cPagado = cPagado.replace(".", ""); }  
             	    if (MdShared.isNumerico(cPagado,2))
                	   { pdPiePag=MdShared.StringToFloat(cPagado);}
             	    else { pdPiePag=0; }
             	    if (pdPiePag>0) { 
             	        if (pdPieEfe<0) { lOk=false; }
             	        if (pdPieEfe>pdPiePag) { lOk=false; }
             	    } 
                    else
                	{ if (pdPieEfe>0) { lOk=false; }
                	  if (pdPieEfe<pdPiePag) { lOk=false; }
                	}
    		   
    		   }
    	  else {  lOk=false; }
    	  
    	  if (lOk) { etEfectivo.setText(MdShared.fFormataVer(pdPieEfe,2));}
    	  else { Aviso("", "Importe EFECTIVO erróneo"); }
    		   
    	  return lOk;
    } 
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reopens the database if it was closed while another screen was in front; only request
        // code 3 triggers a repaint.
        if (db.isOpen() == false)
        	{ AbrirBD();}
        switch (requestCode) {    
        case 3: 
            mCallback.PintamosLinea(111,db);
        	break;
        }
	}
    
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void Limpia() {
		// Resets the spinner to the placeholder, zeroes both amounts and clears the text; the
		// edit-mode flags are reset by Cancelar, not here.
		spInci.setSelection(0);
		etPagado.setText(MdShared.fFormataVer(0,2));		
		etEfectivo.setText(MdShared.fFormataVer(0,2));
		etTexto.setText("");
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	public int ExecuteScalar(String cQuery){
		int iNum=0;
		Cursor reader1;
		reader1 = db.rawQuery(cQuery, null);
		try {
		if (reader1.moveToFirst()){
			do
			{  iNum=iNum+1;} while (reader1.moveToNext()); } 
		 reader1.close(); 
		 return iNum;}
		 catch (Exception e)
		 { reader1.close(); return -1; }
	}
	///////////////////////////////////////////////////////////////////////////////////////

	private void PulsaOK() { boolean lOk=true;
	  float dEfec=0; float dPagado=0; String cInci; int iInc=0;
	  String cSigno=""; String cNom="";
	  oCombo  = (Combo) spInci.getSelectedItem();
      cInci = oCombo.getCod();
      // Custom text is used only while the text field is visible, and accented letters and quotes
      // are first replaced by Filtro.
      if (etTexto.getVisibility()==View.VISIBLE) {
    	  cNom=etTexto.getText().toString(); cNom=Filtro(cNom);
      }
		
      // The placeholder cannot be saved; iInc becomes the numeric code, for example "012" becomes
      // 12.
      if (cInci.trim().equals("000")) { Aviso("Sin Incidencia", ""); lOk=false;}
      else { iInc=StringToInteger(cInci); } 
      // TestPagado must run before TestEfectivo, because it may copy the paid amount into the cash
      // field that TestEfectivo then checks.
      if (lOk) { if (!TestPagado()) { lOk=false; }}
      if (lOk) { if (!TestEfectivo()) { lOk=false; }}
      if (lOk)
      {
      // Re-reads both amounts from their fields after the checks have reformatted them.
      if (MdShared.isNumerico(etPagado.getText().toString().trim(),2)) { dPagado=MdShared.StringToFloat(etPagado.getText().toString()); }
  	  if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) { dEfec=MdShared.StringToFloat(etEfectivo.getText().toString()); }
  	  
  	  // A line needs at least one non-zero amount.
  	  if ((dPagado==0) && (dEfec==0)) { Aviso("Sin Importes", ""); lOk=false; }
      }
      
      
  	  
      if (lOk)
       { String cQuery = "SELECT fcIncNombre, fcIncSigno FROM INCIDENCIAS WHERE fiIncCod = " + iInc;
       Cursor rdr1; 
       rdr1=db.rawQuery(cQuery, null);
       if (rdr1.moveToFirst()){
       do {
                if (cNom.trim().equals(""))
                { cNom = rdr1.getString(0);}
        	    cSigno = rdr1.getString(1);
               } while(rdr1.moveToNext());  }
       rdr1.close();
   
	  	    // After a successful save the fields still hold a non-zero amount, so Cancelar clears
	  	    // the form and leaves the screen open for the next line instead of exiting.
	  	    if (!plYaGrabada) // Insercion
	  	       { if (NuevaLinea(iInc,cSigno,cNom,dPagado,dEfec))	{ mCallback.PintamosLinea(88,db);	Cancelar();} }
	  	    else
	  	       { if (RegrabaLinea(iInc,cSigno,cNom,dPagado,dEfec)) { mCallback.PintamosLinea(999,db);	Cancelar(); }  }
       }
	  	 
	      }
	  
		////////////////////////////////////////////////////////////////
		private boolean NuevaLinea(int iInc, String cSigno, String cNom, float dPagado, float dEfec) { boolean lOK=true;
		try {	
		 int iLineaLibre = gestorINCDAY.siguienteID();
		 if (iLineaLibre>999) { Aviso("", "Máximo numero de lineas ya grabadas"); lOK=false; }
		 dPagado=MdShared.Redondea(dPagado,2); dEfec=MdShared.Redondea(dEfec,2); 
		 if (lOK) {
		 String cComm1, cComm2;     String cCommand;
	     cComm1="INSERT INTO IncDay(fiDayOrd, fiDayInc, fcDayDes, fcDaySig, fdDayImp, fdDayEfe, fcDayFec, fcDayHora, fiDayAge) VALUES (";
		 cComm2=String.format(Locale.getDefault(),"%d", iLineaLibre) + "," + String.format(Locale.getDefault(),"%d", iInc) + ",'" + cNom + "','" + cSigno + "'," +
			 MdShared.FloatToString(dPagado,2) + "," + MdShared.FloatToString(dEfec,2) +
		 ",'" + getFechaActual() +"','" + getHoraActual() + "'," + String.format(Locale.getDefault(),"%03d", oAgente.getCodigo())  + ")"; 
		 cCommand=cComm1+cComm2; 
		 db.execSQL(cCommand); 
		 }

	    } catch (Exception e) { AvisoYN("ERROR (NuevaLinea)",e.getMessage(), getActivity()); lOK=false; }
		
	    return lOK;
	    }
		//////////////////////////////////////////////////////////////////////////////////

	 private boolean RegrabaLinea(int iInc, String cSigno, String cNom, float dPagado, float dEfec) { boolean lOK=true;
	   
	if (lOK)
	 {
	 try {
		 dPagado=MdShared.Redondea(dPagado,2); dEfec=MdShared.Redondea(dEfec,2);
		 String cComm1, cComm2;     String cCommand;
		 cComm1="SELECT * FROM IncDay WHERE IncDay.fiDayOrd  = " + piModOrd;
		 // Updates only if a row with order piModOrd exists. When none exists, or the count is -1,
		 // nothing is written but the method still returns true. The agent column is left
		 // unchanged, while the date and time are refreshed.
		 int iNum=ExecuteScalar(cComm1);  
		 if (iNum>0) {
           cComm1="UPDATE IncDay SET fiDayInc = " +  String.format(Locale.getDefault(),"%03d", iInc) + ", fcDayDes = '" + cNom +  "', fcDaySig = '" + cSigno + "', fdDayImp = " + 
		      MdShared.FloatToString(dPagado,2) + ", fdDayEfe = " + MdShared.FloatToString(dEfec,2) + ", fcDayFec = '" + getFechaActual() + "', fcDayHora = '" + getHoraActual() +"'";
		   cComm2=" WHERE IncDay.fiDayOrd  = " + piModOrd;	   
		   cCommand=cComm1+cComm2;
		   	   
		 db.execSQL(cCommand);
		 }
	     } catch (Exception e) { AvisoYN("ERROR (RegrabaLinea)",e.getMessage(), getActivity()); lOK=false; }
	 }        
	
	return lOK;
     }
	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	private void Cancelar() {
		
		// Leaving or clearing always ends edit mode.
		plYaGrabada=false;
		float dEfec=0, dPagado=0;	
		  
		  if (MdShared.isNumerico(etPagado.getText().toString().trim(),2)) { dPagado=MdShared.StringToFloat(etPagado.getText().toString()); }
	  	  if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) { dEfec=MdShared.StringToFloat(etEfectivo.getText().toString()); }
	  	  
	  	  // Amounts that do not parse count as zero; for example, paid "0,00" with cash "abc"
	  	  // closes the screen. Otherwise the form is reset with focus on the paid field.
	  	  if ((dPagado==0) && (dEfec==0)) {  Salida();  plYaFuera=true; }
	  	  else { piFoco=1; Limpia(); PonerFoco(); }
      
	  	 
	
	}
	
	/////////////////////////////////////////////////////////////////////////
	private void CargaGestores() {
		 // All three helpers share the single db opened by AbrirBD.
		 gestorGEN = new GestorGeneral(this.db);
         gestorAGE = new GestorAgente(this.db);
         gestorINCDAY = new GestorIncDay(this.db);
         
	}
	////////////////////////////////////////////////////////////////////////////
	private boolean CargaGenerales() { boolean lRes=false;
    	// Returns true whenever leeGeneral does not throw; the error message is shown as a toast.
    	try {
    		oGeneral = gestorGEN.leeGeneral();
            lRes = true;
        	}
       catch(Exception e) {
                 Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();   }
    	return lRes;
       }
	//////////////////////////////////////////////////////////////////////////////
	private boolean CargaAgente() { boolean lRes=false;
	  	
		try {
	        // Returns true only when an agent is found for the general record's agent code.
	        oAgente = gestorAGE.leeAgente(oGeneral.getAge());      
	        if (!(oAgente==null)) { lRes = true;} 
		}
	    catch(Exception e) { Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();  }
	 	
	 	return lRes;
	 	}
	
	////////////////////////////////////////////////////////////////////////////
	public static String getHoraActual() {
        Date ahora = new Date();
        // Time format stored in fcDayHora.
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return formateador.format(ahora);
	}
	////////////////////////////////////////////////////////////////////////////                
	public static String getFechaActual() {
        String cFecha;
        // Date format stored in fcDayFec.
        SimpleDateFormat sdf =  new SimpleDateFormat("dd/MM/yyyy"); 
        Date mDate = new Date();
        cFecha = sdf.format(mDate);
        return cFecha;
    }
	
	////////////////////////////////////////////////////////////////////////////
	
	  private String Filtro(String cDato) { int i; String cRes="";
	  for (i=0;  i<cDato.length(); i++) {
		  String cNuevaLetra= ""; String cLetra = cDato.substring(i, i+1);
		    if ((cLetra.trim().equals("ç") || cLetra.trim().equals("Ç"))) { cNuevaLetra= "c"; }
		    if ((cLetra.trim().equals("'") || cLetra.trim().equals("´"))) { cNuevaLetra = "-"; }
		    if ((cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ"))) { cNuevaLetra = "N"; }
		    if ((cLetra.trim().equals("á") || cLetra.trim().equals("à"))) { cNuevaLetra = "a"; }
		    if ((cLetra.trim().equals("é") || cLetra.trim().equals("è"))) { cNuevaLetra = "e"; }
		    if ((cLetra.trim().equals("í") || cLetra.trim().equals("ì"))) { cNuevaLetra = "i"; }
		    if ((cLetra.trim().equals("ó") || cLetra.trim().equals("ò"))) { cNuevaLetra = "o"; }
		    if ((cLetra.trim().equals("ú") || cLetra.trim().equals("ù"))) { cNuevaLetra = "u"; }
		    if ((cLetra.trim().equals("Á") || cLetra.trim().equals("À"))) { cNuevaLetra = "A"; }
		    if ((cLetra.trim().equals("É") || cLetra.trim().equals("È"))) { cNuevaLetra = "E"; }
		    if ((cLetra.trim().equals("Í") || cLetra.trim().equals("Ì"))) { cNuevaLetra = "I"; }
		    if ((cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò"))) { cNuevaLetra = "O"; }
		    if ((cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù"))) { cNuevaLetra = "U"; }
		    if (!(cNuevaLetra.trim().equals(""))) { cRes=cRes+cNuevaLetra; }
		    else { cRes=cRes+cDato.substring(i, i+1); }
	  }
	  return cRes;
	  }
	    
	
	
	 
	 /**
	  * Shows the shared dialogo_comun layout. With lYesNo, the Sí/No buttons are shown and the
	  * call blocks in a nested Looper.loop until a button sends a message; the handler throws a
	  * RuntimeException, which is caught to end the loop, and plResul then holds the answer.
	  * Without lYesNo, only Aceptar is shown; it dismisses the dialog and restores focus, and the
	  * call returns at once.
	  */
	 public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
	    	
	    	try {
	    	
	    	if (lYesNo) {
	    		// El mensaje sirve para salir del Looper.loop() de espera
	    		handler = new Handler(new Handler.Callback() {
	    	        @Override
	    	        public boolean handleMessage(Message msg) {
	    	        	{throw new RuntimeException();} }
	    	    });
	    	}
	    	
			customDialog = new Dialog (getActivity(),R.style.Theme_Dialog_Translucent);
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
	        
	        if (!lYesNo) { 
	        	lybtYN.setVisibility(View.GONE); lybtAcep.setVisibility(View.VISIBLE);
	        }
	        else {
	        	lybtYN.setVisibility(View.VISIBLE); lybtAcep.setVisibility(View.GONE);
	        }
	        
	        Button closeBtn1=(Button)customDialog.findViewById(R.id.btNo);
	        closeBtn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					plResul=false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
	        
	        Button closeBtn0=(Button)customDialog.findViewById(R.id.btSi);
	        closeBtn0.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					plResul=true;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();			
				}
			});
	        
	       
	        Button closeBtnAcep=(Button)customDialog.findViewById(R.id.btAceptar);
	        closeBtnAcep.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					customDialog.dismiss();	
					PonerFoco();
						
				}
			});
	        
	        customDialog.show();
	        if (lYesNo) {
		    	try {
		    		Looper.loop();
	            } catch(RuntimeException e2) {customDialog.dismiss();} }
	        } catch (Exception e) { customDialog.dismiss(); }
	    }
	      
	
	     /**
	      * Non-blocking message box: callers carry on immediately. A blank title is replaced by a
	      * fixed default, and ACEPTAR puts focus back on the field given by piFoco.
	      */
	     public void Aviso (String cTitu, String cMensaje) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (cTitu.trim().equals("")) {builder.setTitle("Teradroid (Nortesoft)");}
		else { builder.setTitle(cTitu); } 
		 builder.setMessage(cMensaje)
		       .setCancelable(false)
		       .setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		               dialog.dismiss();
		               PonerFoco();
		           }
		       });
		AlertDialog dialog = builder.create();
	    dialog.show(); 
		} 
	
	   //////////////////////////////////////////////////////////////////////
	  
	  public boolean AvisoYN(String title, String message, Context context) {
		        // Uses the same blocking pattern as DialogoAviso: a SI, NO or cancel sets plResul
		        // and sends a message whose handler throws, ending Looper.loop; cancel counts as
		        // NO.
		        final Handler handler = new Handler() {
		              @Override
		              public void handleMessage(Message mesg) 
		              	{throw new RuntimeException(); }
		        };

		        AlertDialog.Builder alert = new AlertDialog.Builder(context);
		        alert.setTitle(title);
		        alert.setMessage(message);
		        alert.setPositiveButton("SI",new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int whichButton) {
				            	plResul = true;
		        	            handler.sendMessage(handler.obtainMessage());
		              	}
		           });
		        alert.setNegativeButton("NO",new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int whichButton) {
		            	plResul = false;
		        		handler.sendMessage(handler.obtainMessage());
		 	              }
		           });
		        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
		              public void onCancel(DialogInterface dialog) {
		            	plResul = false;
		        		handler.sendMessage(handler.obtainMessage());
		 	              }
		           });
	         alert.show();
		        try {
		            Looper.loop(); 
					} catch (RuntimeException e) {}
		        // Holds the answer from the button that ended the loop, or false on a cancel.
		        return plResul;
		    }

	  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	 
		private void CerrarActivity(String cMensa) {
			// Aviso does not block, so the activity finishes right after the message is shown.
			Aviso("",cMensa);
			getActivity().finish();
		}
	
		public void ArrasTrado(boolean lOk) {
	    }
		////////////////////////////////////////////////////////////////////////////////////////////////////
	 
		private int StringToInteger(String cValor) {
		    int iRes=0;
		    try {
		    	// Returns 0 for text that does not parse: "007" gives 7, but "1,5" becomes "1.5"
		    	// and fails, giving 0.
		    	iRes = Integer.parseInt(cValor.trim().replace(",", "."));
		    } catch(NumberFormatException e) {}
		    return iRes;
		}
/////////////////////////////////////////////////////////////////////////////////////////////////////

		public void Modifica(int iLin) {
	        // Loads the line with order iLin into the form and switches to edit mode. Any
	        // exception is shown as a message instead of ending the screen.
	        boolean lGrupoAuto=false;
			try { // Para que no pete si por algún motivo el indexar sale mal
			oIncDay = gestorINCDAY.leeIncDay(iLin);
			    if (!(oIncDay==null)) {
			    	int iInc = oIncDay.getiInci(); int iPosSpinner=0; String cInci;
			    	// Each setSelection makes getSelectedItem return entry i, so the loop finds
			    	// the entry whose code equals the padded incident code; with no match the
			    	// placeholder at 0 stays selected.
			    	for (int i=0; i<spInci.getCount();i++) { 
			    		spInci.setSelection(i); oCombo = (Combo) spInci.getSelectedItem(); cInci = oCombo.getCod();
			    		if (cInci.trim().equals(String.format(Locale.getDefault(),"%03d",iInc))) { iPosSpinner=i; }
			    	}
					spInci.setSelection(iPosSpinner); 
			        // The text field is reopened with the stored description when the incident's
			        // fcIncAuto is "S".
			        String cQuery="SELECT fcIncAuto FROM INCIDENCIAS WHERE fiIncCod = " + iInc;
				        Cursor rdr1; 
					    rdr1=db.rawQuery(cQuery, null);
					    if (rdr1.moveToFirst()){
					     do {
					    	    String cGrupo = rdr1.getString(0).trim(); 
					    	    if (cGrupo.equals("S")) { lGrupoAuto=true;} } while(rdr1.moveToNext()); }
				     rdr1.close();
				     if (lGrupoAuto) { etTexto.setVisibility(View.VISIBLE); etTexto.setText(oIncDay.getcDes());}
				    
			    	etPagado.setText(MdShared.fFormataVer(oIncDay.getdPagado(),2));
			    	etEfectivo.setText(MdShared.fFormataVer(oIncDay.getdEfec(),2));
			    	piModOrd=iLin; 
                    plYaGrabada=true;
	        }
			    else {  Aviso("Modificación de linea", "Objeto Linea erróneo");
			    	    Cancelar();
			    } 
	          } catch(Exception e) { Aviso("Error", e.getMessage()); }
		}
		
		/////////////////////////////////////////////////////////////////////////////////////////////////////
		 private void PonerFoco() {
			 // Focus index 1 is the paid field, 2 is cash and 3 is the text field; any other value
			 // falls back to the paid field.
			 switch (piFoco) {
				    case 1: {
				       etPagado.requestFocus(); 
				        break;
				    }
				    case 2: {
				       etEfectivo.requestFocus(); 
				        break;
				    }
				    case 3: {
				       etTexto.requestFocus(); 
				        break;
				    }
				    default: etPagado.requestFocus(); break;
				    }
			}
		 //////////////////////////////////////////////////////////////////////////////
		 private void Salida() {
			 getActivity().finish();  }
		 
		///////////////////////////////////////////////////////////////// 
		public boolean AbrirBD() {
	    // Opens the writable database through GestorBD; a failure shows a toast and returns false.
	    boolean lRes=true;
		 try
        	 { myBDAdapter = new GestorBD(getActivity());
        	   db = myBDAdapter.getWritableDatabase();
        	  }
        	catch(Exception e)
        	{ lRes=false;
        	  Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();   
        	}
		 	
		 return lRes;
	} 

} // FIN *******
