/*
 * Shows a dialog where the user enters the amount paid against a document and the cash part of it.
 * The amounts are checked against the outstanding amount, a sign rule, a cash limit and the
 * payment breakdown, and the result goes back through myOnClickListener.finDialogo. The caller
 * fills the public fields before the first show(), because onCreate reads them. The breakdown
 * amounts (app, card, cheque, pagaré, transfer, picos, other) travel through the "parametros"
 * SharedPreferences keys. GrabarShares writes them at creation, CargarDatosDesglose reloads them
 * before Accept is checked, and GrabarSharesCero clears them when the dialog ends. AvisoYN and
 * AvisoVOLVER block their caller by running a nested Looper.loop until a button is pressed.
 */
package jalvolix.uti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalvolix.app.FrmDesglosePago;
import jalvolix.app.R;
import jalvolix.beans.MdShared;

/**
 * The single onClick at the end handles Accept, Cancel, minus and pagaré by view id; the breakdown
 * button has its own anonymous listener.
 */
public class PendCobroDialog extends Dialog implements android.view.View.OnClickListener {

	public Activity activity;
	public Dialog customDialog=null;
	public Button btYes, btCancelar, btMenos, btPagare, btnDesglose;
	
	/**
	 * The caller must set these before show(): pcDocu and pcShLicencia are trimmed in onCreate and
	 * pantaINI, and pcPagare is trimmed when plUsuPagares is true, so these must be non-null.
	 * cAgeVAR needs at least six characters once cash exceeds dGenMaxEfe.
	 */
	public String pcDocu, pcFec, pcM, pcDos, pcTip, pcSer, pcFev, pcPagare ,
	              cAgeVAR, pcShLicencia, pcFecVto, pcCliente;
	/**
	 * pdPen + pdCob is the amount shown as pending and the bound for the paid amount. pdCob and
	 * pdEfe preload the paid and cash fields. The seven breakdown amounts start at 0 unless the
	 * caller sets them.
	 */
	public float pdTotDoc,pdPen,pdCob,pdEfe,pdPag, pdNum, dGenMaxEfe, pdAppsMovil=0, pdTarjeta=0, pdTalon=0,
	pdPagare=0, pdTransferencia=0, pdPicos=0, pdOtros=0;
	                                      
	/**
	 * piInd is echoed unchanged as the first argument of finDialogo. piFoco is 1 after the paid
	 * field gains focus and 2 after the cash field does. piDeCli and pcCliente are only forwarded
	 * to FrmDesglosePago.
	 */
	public int piApunte,piEje=0,piVto=0,piCen=0,piTer=0,picodResp=0,piInd, piFoco, piDeCli; 
                 
    private TextView lblDoc, lblRes;
    private EditText etTotal, etPend, etPagado, etEfectivo;
    /// DEFINIMOS UN EVENTO PERSONALIZADO DE CLICK
    public myOnClickListener myListener;
    //-- declaraciones --
    private boolean  plNegativo;                                    
    /**
     * plModEfe turns true on any key in the cash field, and nothing in this class resets it.
     * plResul holds the last AvisoYN answer.
     */
    public boolean   plModEfe, plResul, plPulsaPagare, plUsuPagares;
	/**
	 * Initialised to "" because pantaINI trims them and GrabarShares stores them.
	 */
	public String    pcPagareNUM="", pcPagareVto="";                              
    /**
     * Set when the breakdown screen is opened; the next successful TestPagado clears it.
     */
    public boolean  plPulsaDesglose=false;
    
    private final Calendar calendario = Calendar.getInstance();
	
	//constructor
	public PendCobroDialog(Activity a, myOnClickListener myclick){
		// The listener must be non-null, because Cancel and Accept call it unconditionally.
		super(a);
		activity=a;
		myListener=myclick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogo_pendcobro);

        lblDoc = (TextView) findViewById(R.id.tv1);
        lblRes = (TextView) findViewById(R.id.tvRes);
    
        etTotal  = (EditText) findViewById(R.id.editText1);
        etPend   = (EditText) findViewById(R.id.editText3);
        etPagado = (EditText) findViewById(R.id.editText4);
        etEfectivo = (EditText) findViewById(R.id.editText5);
        
        // Total and pending are display-only, so the user can edit only the paid and cash fields.
        etTotal.setFocusable(false);  
        etTotal.setEnabled(false);
        
        etPend.setFocusable(false);  
        etPend.setEnabled(false);
        
        // Moving down from the cash field goes back to the paid field.
        etEfectivo.setNextFocusDownId(R.id.editText4);

        btYes  = (Button)findViewById(R.id.btSi);
        btCancelar = (Button)findViewById(R.id.btCancelar);
        btMenos = (Button)findViewById(R.id.btnMenos);   
        btPagare = (Button)findViewById(R.id.btnPagare);
        btnDesglose = (Button) findViewById(R.id.btnDesglose);
    
        btYes.setOnClickListener(this);
        btCancelar.setOnClickListener(this);
        btMenos.setOnClickListener(this);
        btPagare.setOnClickListener(this);
        
        // Publishes the caller's breakdown under the shared keys, so a later CargarDatosDesglose
        // reads the same values back.
        GrabarShares();
       
        if (plUsuPagares)  
        	btPagare.setVisibility(View.VISIBLE);
        else 
        	    btPagare.setVisibility(View.GONE);
       
        btPagare.setVisibility(View.GONE);
        
        btnDesglose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dots are removed before the numeric test, so a grouped entry such as "1.234,50"
				// is tested as "1234,50".
				if (MdShared.isNumerico(etPagado.getText().toString().trim().replace(".", ""), 2)) { 
    		        if ( MdShared.StringToFloat(etPagado.getText().toString().trim()) != 0) {

    		        	// The breakdown screen opens only if the paid amount is not above the
    		        	// document total and is not fully covered by cash. For example, paid 100
    		        	// with cash 100 is refused, because nothing is left to split.
    		        	if ( MdShared.StringToFloat(etPagado.getText().toString().trim()) > MdShared.StringToFloat(etTotal.getText().toString().trim()))
    		        		Aviso("Cobrado mayor que TOTAL");
    		        	else if ( MdShared.StringToFloat(etEfectivo.getText().toString().trim())  == 
    		        		 MdShared.StringToFloat(etPagado.getText().toString().trim()) )
    		        		Aviso("Efectivo igual al PAGADO");	
        		        else {	
        		        	
        		 	        // When every breakdown amount is zero in memory, the stored values are
        		 	        // reloaded, so a breakdown saved earlier under the keys is sent again.
        		 	        if (pdAppsMovil==0 && pdTarjeta==0 && pdTalon==0 && pdPagare==0 &&
           		 	            pdTransferencia==0 && pdPicos==0 && pdOtros==0)
           		 	        	CargarDatosDesglose();

        		 	        // Stops the next TestPagado from overwriting the cash field with the
        		 	        // paid amount.
        		 	        plPulsaDesglose=true;
         		 	        
        	                Intent i = new Intent(v.getContext(), FrmDesglosePago.class);

        	                i.putExtra("pantCobro",      true);
        	                i.putExtra("btnPagare",      true);
        	                i.putExtra("multiple",       false);
        	             
        	                i.putExtra("pdPagado",       MdShared.StringToFloat(etPagado.getText().toString()));
        	                i.putExtra("pdEfectivo",     MdShared.StringToFloat(etEfectivo.getText().toString()));
        	                
        	                i.putExtra("pdAppsMovil",      pdAppsMovil);
        	                i.putExtra("pdTarjeta",        pdTarjeta);
        	                i.putExtra("pdTalon",          pdTalon);
        	                i.putExtra("pdPagare",         pdPagare);
        	                i.putExtra("pdTransferencia",  pdTransferencia);
        	                i.putExtra("pdPicos",          pdPicos);
        	                i.putExtra("pdOtros",          pdOtros);
        	                i.putExtra("pcPagareNUM",      pcPagareNUM);
        	                i.putExtra("pcPagareVto",      pcPagareVto);
        	                	
        	                i.putExtra("pcCliente",     pcCliente);
        	                i.putExtra("piDeCli",       piDeCli);
        	                
        	                // Nothing here waits for a result. The breakdown amounts come back
        	                // into this dialog only when CargarDatosDesglose reads the shared
        	                // keys.
        	                getActivity().startActivity(i);
        		        }	   
    		        } 
    		        else 
    		     	    Aviso("PAGADO ERRONEO");    		     	     	        	
    	        } 
    	        else 
    	    	    Aviso("PAGADO ERRONEO");	
			}
		});
         
        // With licence "CML" there is no breakdown screen; TestDesglosePag and ControlCobrado
        // instead put any unassigned amount in pdOtros.
        if (pcShLicencia.trim().equals("CML"))
        	btnDesglose.setVisibility(View.GONE);
        
        btPagare.setVisibility(View.GONE);

  	    // The listeners are attached before pantaINI writes the fields, so those setText calls
  	    // already pass through the '#' watchers; they contain no '#', so they are left unchanged.
  	    eventosEDIT(); 
        
		pantaINI(); 
	}
	
	/**
	 * Overwrites all nine breakdown fields from the preferences; a missing key yields 0 or "".
	 */
	private void CargarDatosDesglose() {
		
		SharedPreferences prefe=getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
       
		pdAppsMovil=         prefe.getFloat("pdAppsMovil", 0); 
        pdTarjeta=           prefe.getFloat("pdTarjeta", 0); 
        pdTalon=             prefe.getFloat("pdTalon", 0); 
        pdPagare=            prefe.getFloat("pdPagare", 0); 
        pdTransferencia=     prefe.getFloat("pdTransferencia", 0); 
        pdPicos=             prefe.getFloat("pdPicos", 0); 
        pdOtros=             prefe.getFloat("pdOtros", 0); 
      
        pcPagareNUM=         prefe.getString("pcPagareNUM", ""); 
        pcPagareVto=         prefe.getString("pcPagareVto", "");      
	}
	
/**
 * commit() writes synchronously, so the keys are already empty when finDialogo runs and when the
 * next dialog starts.
 */
private void GrabarSharesCero() {
		
		SharedPreferences prefe=getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
       
		prefe.edit()
        .putFloat("pdAppsMovil",     0)
        .putFloat("pdTarjeta",       0)
        .putFloat("pdTalon",         0)
        .putFloat("pdPagare",        0)
        .putFloat("pdTransferencia", 0)
        .putFloat("pdPicos",         0)
        .putFloat("pdOtros",         0)
        .putString("pcPagareNUM",    "")
        .putString("pcPagareVto",    "")
        .commit(); 
	}	
	
	
	/**
	 * Stores the current in-memory breakdown with a synchronous commit(), so a reader started
	 * right after sees it.
	 */
	private void GrabarShares() {
		
		SharedPreferences prefe=getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
       
		prefe.edit()
        .putFloat("pdAppsMovil",     pdAppsMovil)
        .putFloat("pdTarjeta",       pdTarjeta)
        .putFloat("pdTalon",         pdTalon)
        .putFloat("pdPagare",        pdPagare)
        .putFloat("pdTransferencia", pdTransferencia)
        .putFloat("pdPicos",         pdPicos)
        .putFloat("pdOtros",         pdOtros)
        .putString("pcPagareNUM",    pcPagareNUM)
        .putString("pcPagareVto",    pcPagareVto)
        .commit(); 
	}
	
	/**
	 * Prepares the screen state on each onCreate: it derives the sign rule, rounds the amounts and
	 * fills the fields.
	 */
	private void pantaINI() {
	
		plNegativo=false;
		plPulsaPagare = false;
		   
		//redondear a 2
		pdPen=MdShared.Redondea(pdPen,2);
	    pdCob=MdShared.Redondea(pdCob,2);
	    pdEfe=MdShared.Redondea(pdEfe,2);
	    pdPag=MdShared.Redondea(pdPag,2);
	    
	    pdAppsMovil=       MdShared.Redondea(pdAppsMovil,2);
	    pdTarjeta=         MdShared.Redondea(pdTarjeta,2);
	    pdTalon=           MdShared.Redondea(pdTalon,2);
	    pdPagare=          MdShared.Redondea(pdPagare,2);
	    pdTransferencia=   MdShared.Redondea(pdTransferencia,2);
	    pdPicos=           MdShared.Redondea(pdPicos,2);
	    pdOtros=           MdShared.Redondea(pdOtros,2);
	    
	    pcPagareNUM=       pcPagareNUM.trim();
	    pcPagareVto=       pcPagareVto.trim();
	    
		// The negative mode makes ErrorSigno reject positive entries. Examples: pdPen = -30 gives
		// negative; pdPen = 0 with pdTotDoc = -50 gives negative; pdPen = 0 with pdTotDoc = 50
		// gives positive. The single | and & evaluate every operand, but on these comparisons the
		// result equals || and &&.
		if ( pdPen<0 | (pdPen==0 & pdTotDoc<0) | (pdCob<0 & pdTotDoc==0) ) 
			plNegativo=true;
		
		lblDoc.setText(pcDocu.trim());
		lblRes.setText("");

		etTotal.setText(MdShared.fFormataVer(pdTotDoc,2));
		// For example, pdPen 80 plus pdCob 20 shows 100, which is the largest paid amount
		// TestPagado accepts.
		etPend.setText(MdShared.fFormataVer(pdPen + pdCob,2));
		
		etPagado.setText(MdShared.fFormataVer(pdCob,2));
		etEfectivo.setText(MdShared.fFormataVer(pdEfe,2));
		
        if (plUsuPagares)
        	if (pcPagare.trim().toString().equals("")) {
        	}
        
        etPagado.requestFocus();
        // Asks for the soft keyboard together with the focus on the paid field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	
	/**
	 * Wires the paid and cash fields the same way: a trailing '#' becomes a decimal point, Enter
	 * runs the field's check, and focus shows the keyboard and records piFoco.
	 */
	public void eventosEDIT() {
    	
    	etPagado.addTextChangedListener(new TextWatcher() {
               
			public void beforeTextChanged(CharSequence s, int start, 
                                       int count, int after) {
            }

			public void onTextChanged(CharSequence s, int start, 
                                   int before,int count) {
            }

			// '#' final se sustituye por punto decimal
			public void afterTextChanged(Editable s) {
    	    	   	// For example, "12#" becomes "12.". The inner setText fires this watcher
    	    	   	// again, but the text now ends in '.', so it stops. The length test avoids
    	    	   	// charAt(-1) on empty text.
    	    	   	if (etPagado.getText().toString().trim().length() > 0)
    	    	   	    if (etPagado.getText().toString().charAt(s.length()-1) == '#') {    	           
    	    	    	String mm;
    	    	    	mm=s.toString().substring(0, s.length()-1) + ".";
    	    	        etPagado.setText(mm);
    	    	        etPagado.setSelection(etPagado.length());
    	    	    }
            }
        });    
        
        (etPagado).setOnKeyListener(new View.OnKeyListener() {
        	// Enter on non-empty text runs TestPagado and returns true to consume the key; every
        	// other key returns false so normal editing continues.
        	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
        		// enter pressed
        		if (arg2.getAction() == KeyEvent.ACTION_DOWN &&
        			(arg1 == KeyEvent.KEYCODE_ENTER ) &&
        		   !etPagado.getText().toString().trim().equals("")) { 
                    TestPagado(); 
       		        return true;
       		    }
       		    return false;
        		}        	
        	});
        
        etPagado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	
            public void onFocusChange(View v, boolean hasFocus) {

            	// Posting defers the keyboard request until the focus change has been processed.
            	// It is posted on both focus gain and focus loss.
            	etPagado.post(new Runnable()  {
            		public void run() {
            			try {
            				InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(
                                                         Context.INPUT_METHOD_SERVICE);
            				imm.showSoftInput(etPagado, InputMethodManager.SHOW_IMPLICIT);
            			} 
            			catch (Exception e) {
            				Aviso(e.getMessage());
            			}
            		}
            	});

                // piFoco tells btnMenos which field to negate, and a value of 2 stops TestPagado
                // from copying into the cash field.
                if (hasFocus){
            	   piFoco=1;
                   etPagado.setRawInputType(Configuration.KEYBOARD_12KEY);
            	}
            }
        });
        //----   Efectivo	
        etEfectivo.addTextChangedListener(new TextWatcher() {               
			public void beforeTextChanged(CharSequence s, int start, 
                                       int count, int after) {
            }

			public void onTextChanged(CharSequence s, int start, 
                                   int before,int count) {
            }

			public void afterTextChanged(Editable s) { 
		    	   	if (etEfectivo.getText().toString().trim().length() > 0)
		    	   	    if (etEfectivo.getText().toString().charAt(s.length()-1) == '#') {    	           
		    	    	    String mm;
		    	    	    mm=s.toString().substring(0, s.length()-1) + ".";
		    	    	
		    	    	    etEfectivo.setText(mm);
		    	    	                   
		    	    	    etEfectivo.setSelection(etEfectivo.length());
		    	    }
            }
        });      
        
        (etEfectivo).setOnKeyListener(new View.OnKeyListener() {
        	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
        		// enter pressed
        		plModEfe=true;
        		if (arg2.getAction() == KeyEvent.ACTION_DOWN &&
        			(arg1 == KeyEvent.KEYCODE_ENTER ) &&
        		   !etEfectivo.getText().toString().trim().equals("")) { 
                    TestEfectivo(); 
       		        return true;
       		    }
       		    return false;
        		}        	
        	});
        
        etEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	
            public void onFocusChange(View v, boolean hasFocus) {

            // Same deferred keyboard request as for the paid field, here with no exception
            // handler.
            etEfectivo.post(new Runnable() {
                 	public void run() {
                  	   InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(
                                                  Context.INPUT_METHOD_SERVICE);
                  	   imm.showSoftInput(etEfectivo, InputMethodManager.SHOW_IMPLICIT);
                 	}
            });

      	   if (hasFocus) {
      		   piFoco=2;
      		   etEfectivo.setRawInputType(Configuration.KEYBOARD_12KEY);
            }
         }
        });
            
    }

	/**
	 * Validates the paid field, rewrites it formatted, may prefill cash, and on failure blocks in
	 * AvisoVOLVER and refocuses the field; it returns whether the value was accepted.
	 */
	private boolean TestPagado() {
		boolean lOk=true;
		float dPagado = 0;
		
		String cPagado = etPagado.getText().toString().trim();
		
		// When a comma is present the dots are taken as grouping and removed, and the cleaned text
		// is written back so every later read parses the same string; "1.234,50" becomes
		// "1234,50".
		if ( cPagado.indexOf(",") != -1 ) { 
		 	
			cPagado = cPagado.replace(".", "");
			etPagado.setText(cPagado);
		}
		
		if ( MdShared.isNumerico(etPagado.getText().toString().trim(), 2)) {
		}
		else {
			lOk=false;
		}

		if (lOk) {
		    dPagado=MdShared.StringToFloat(etPagado.getText().toString());
		    
		    // A zero paid amount discards the in-memory breakdown; the stored preferences are not
		    // touched here.
		    if (dPagado == 0) {
		    	pdAppsMovil=0; pdTarjeta=0; pdTalon=0;  pdPagare=0;
		        pdTransferencia=0;  pdPicos=0; pdOtros=0; pcPagareNUM="";  pcPagareVto="";
		    }
			// With positive pending (pdPen + pdCob = 100), values from 0 to 100 pass. With
			// negative pending (-50), any value below -50 fails, and ErrorSigno already rejects
			// positive values.
			if ( ErrorSigno(dPagado) )
				lOk=false;
			else 
				if ( pdPen + pdCob >0 ) {
					if ( dPagado > pdPen + pdCob)
						lOk=false;
					if (dPagado<0)
						lOk=false;
				}
				else {
					if ( dPagado < pdPen + pdCob)
						lOk=false;
				}
		}
		

        if (lOk) {
        	etPagado.setText(MdShared.fFormataVer(dPagado,2));
        
        	if ( MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2)) {

        		// Cash is prefilled with the paid amount only while cash is 0, untouched by keys,
        		// not focused, and not reached through the pagaré or breakdown buttons.
        		if (MdShared.StringToFloat(etEfectivo.getText().toString()) == 0 && !plModEfe
        				&& (piFoco !=2) && !plPulsaPagare && !plPulsaDesglose)
        			etEfectivo.setText(MdShared.fFormataVer(dPagado,2));
        	
        		// The one-shot flags are cleared only when the cash text is numeric.
        		plPulsaPagare=false;
        		plPulsaDesglose=false;
        	}
        }
        else
          	AvisoVOLVER("","Importe PAGADO erróneo","","etPagado");
        
		return lOk;

	}
	
	/**
	 * Validates the cash field against the paid amount, the other payment types and the legal cash
	 * limit, rewrites it formatted, and returns whether it passed.
	 */
	private boolean TestEfectivo() { 
		boolean lOk=true;
		float dEfectivo = 0;
		
		String cEfectivo = etEfectivo.getText().toString().trim();
	
		if ( cEfectivo.indexOf(",") != -1 ) { 
		 	
			cEfectivo = cEfectivo.replace(".", "");
			etEfectivo.setText(cEfectivo);
		}
		
		if ( MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2))
		;
		else 
			lOk=false;

		if (lOk) {
		    dEfectivo=MdShared.StringToFloat(etEfectivo.getText().toString());
			if ( ErrorSigno(dEfectivo) ) {
				lOk=false;
			}
			else {
				 	   
	    	   // The paid amount is re-read from the text and cleaned as in TestPagado but not
	    	   // written back; non-numeric text counts as 0.
	    	   String cPagado = etPagado.getText().toString().trim();
	    	   if ( cPagado.indexOf(",") != -1 )
	    		   cPagado = cPagado.replace(".", "");

	    	   float dPagado;
		    

				if ( MdShared.isNumerico(cPagado, 2)) 
					dPagado = MdShared.StringToFloat(cPagado);
				else
					dPagado = 0;
		    
		    	lOk=true;
		    
		    	// Cash plus every other payment type must not exceed the paid amount. For example,
		    	// paid 100 with card 30: cash 70 gives 100 and passes, while cash 80 gives 110 and
		    	// fails.
		    	if ( pdPen + pdCob >0 ) {
		    		
		    		float dEfectivo2 = dEfectivo;
		    		
		    		// la suma de todos los medios de pago no puede superar lo pagado
		    		dEfectivo = pdTarjeta + dEfectivo + pdTalon + pdPagare + pdTransferencia + pdPicos + pdOtros + pdAppsMovil;
		    		if ( dEfectivo > dPagado)
		    			lOk=false;
		    		
		    		// Restores the cash value alone, so the sum is used only for the test and not
		    		// written to the field.
		    		dEfectivo = dEfectivo2; 
		    	}
		    	else {
		    		// With negative pending, cash must not be below the paid amount; for example,
		    		// paid -50 rejects cash -60.
		    		if ( dEfectivo < dPagado)
		    			lOk=false;
		    	}
		    }
			
			if (lOk)
				if ( dEfectivo > dGenMaxEfe ) {
					// The character at index 5 of cAgeVAR decides the policy above dGenMaxEfe: "0"
					// rejects, "1" asks for confirmation, and any other value allows it.
					// substring(5,6) throws if cAgeVAR is shorter than six characters.
					String cMaxEfe = cAgeVAR.substring(5,6);
					if (! cMaxEfe.trim().equals("0") ) {
					   if (cMaxEfe.trim().equals("1")) {
					      AvisoYN("Efectivo legal permitido" + MdShared.fFormataVer(dGenMaxEfe,2),
					    		  "¿Desea continuar?",getActivity());
					      // AvisoYN returns only after the user answers; No or Back leaves plResul
					      // false.
					      if (! plResul) lOk=false;
					   }
					}
					else {
						lOk=false;
						Aviso("Efectivo superior al legal permitido");
					}
				}
		}
		  

		if ( lOk )
			etEfectivo.setText(MdShared.fFormataVer(dEfectivo,2));
	    else
		    AvisoVOLVER("","Importe EFECTIVO erróneo","","etEfectivo");
 
		return lOk;
	}
	
	/**
	 * Returns true when the value has the wrong sign for the mode set in pantaINI; zero always
	 * passes.
	 */
	private boolean ErrorSigno(float dValor) {
		boolean lRes=false;
		
	    if ( plNegativo ) {
	       if (dValor > 0)
	    	  lRes=true;
	    }
	    else 
	        if (dValor < 0) lRes=true;

		return lRes;
	}  
	
	/**
	 * Does not block: it returns at once while the alert is still shown, so callers go on running.
	 */
	public void Aviso(String cMensaje) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

	    builder.setTitle("Teradroid (Empresa Demo)");
	    builder.setMessage(cMensaje);
	    builder.setCancelable(false);

	    builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
	         
			public void onClick(DialogInterface dialog,int id) {
	          dialog.cancel();
	          dialog.dismiss();
	        }
	    });
	  
	    AlertDialog dialog = builder.create();
	    dialog.show();  
	 
	}
		
	/**
	 * On Accept, requires a non-zero paid amount to be fully covered by cash plus the breakdown
	 * amounts, offering to put it all in cash when no payment type is set.
	 */
	public boolean TestDesglosePag(){
		boolean lRes=true;
		
		try {
			             
		     float dPagado = MdShared.StringToFloat(etPagado.getText().toString());
		     float dEfectivo = MdShared.StringToFloat(etEfectivo.getText().toString());
		    
		    // Under licence "CML", when no cash and no other type is set, the whole paid amount
		    // goes to pdOtros.
		    if (dPagado != 0)
		    if (pcShLicencia.trim().equals("CML")) {	
		    			
		    	if (MdShared.isNumerico(etEfectivo.getText().toString().trim(), 2)) 	
		    		if (dEfectivo == 0 && pdTarjeta==0 && pdAppsMovil==0 &&
		    			pdTalon==0 && pdPagare==0 && pdTransferencia==0 && pdPicos==0 && pdOtros==0)
		    			pdOtros = dPagado;
   	     
		    		// This second test is not under the isNumerico guard above, so it also runs
		    		// when the cash text is not numeric.
		    		if (dEfectivo == 0 && pdTarjeta==0 && pdAppsMovil==0 && pdTalon==0 && pdPagare==0 &&
		    			pdTransferencia==0 && pdPicos==0 && pdOtros != dPagado)
		    			pdOtros = dPagado;

		    }
		     
		    if (dPagado != 0) {
		    	
		        String cCad=""; 
		    	
		    	if (dEfectivo == 0 && pdTarjeta==0 && pdAppsMovil==0 &&
		    			pdTalon==0 && pdPagare==0 && pdTransferencia==0 && pdPicos==0 && pdOtros==0) {
		    		            	  
		    		  // Blocks until answered. Yes copies the paid text into cash, so Accept later
		    		  // reports cash equal to paid while the breakdown stays zero.
		    		  AvisoYN("Aviso","El desglose de pagos es 0\n\n¿Desea ponerlo en efectivo?",getContext());
		    		  if (plResul) { 
		    			  etEfectivo.setText(etPagado.getText().toString());
		    			  lRes=true;
		    		  }
		    		  else lRes=false;
		    	}
		    	else if (ControlCobrado(dEfectivo,dPagado) < dPagado) {
		    		cCad = "El total de los metodos de pago debe ser igual al del Pagado";
		    		Aviso(cCad);
		    		lRes=false;
		    	}
		    	else lRes=true;
	        }
		      
		}
		catch (Exception e) {
			  // On an exception a toast appears, and lRes is returned as it stood, initially true.
			  Toast.makeText(getContext(), "TestDesglosePag()  " +
					         e.getMessage(), Toast.LENGTH_SHORT).show();  
		}
		
    	return lRes;
	}  
	
	/**
	 * Returns the rounded sum of cash and all breakdown amounts; under "CML" it also raises
	 * pdOtros so that the sum reaches dPagado.
	 */
	private float ControlCobrado(float dEfectivo, float dPagado) {
	
		 // The amounts are accumulated pairwise through MdShared.bSuma, and the final sum is
		 // rounded to 2 decimals.
		 float dTotal = MdShared.bSuma(dEfectivo, pdTarjeta);
	     dTotal = MdShared.bSuma(dTotal, pdTalon);
	     dTotal = MdShared.bSuma(dTotal, pdPagare);
	     dTotal = MdShared.bSuma(dTotal, pdTransferencia);
	     dTotal = MdShared.bSuma(dTotal, pdPicos);
	     dTotal = MdShared.bSuma(dTotal, pdOtros);
	     dTotal = MdShared.Redondea(MdShared.bSuma(dTotal, pdAppsMovil),2);
	     
	     if (pcShLicencia.trim().equals("CML")) {
	    	 
	    	 // Under "CML" an empty breakdown becomes pdOtros = dPagado, so the caller sees no
	    	 // shortfall.
	    	 if (dTotal==0) {
	    		 pdOtros=dPagado; dTotal=dPagado;
	    	 } else
	    		 if (dTotal < dPagado) {
	    	  	    // For example, paid 100 with card 60 gives a total of 60, so pdOtros grows by
	    	  	    // 40 and the returned total is 100.
	    	  	    pdOtros= MdShared.bSuma(pdOtros, dPagado - dTotal);
		    		dTotal=  MdShared.bSuma(dTotal, dPagado - dTotal);
	    	 }
	     }
	     
	     return dTotal;
	}
	
	
	// +---------------------------+
	// | M E N S A J E S           |                                       
	// +---------------------------+
	private Context getActivity() {
		
	// Returns the Activity given to the constructor, which is used for preferences, system
	// services and starting activities.
	return activity;
	}
	
	// Dialogo modal: bloquea con Looper.loop() hasta que se pulsa un boton
	public boolean AvisoYN(String title, String message, Context context){
	
		  // The callback throws on purpose: the exception ends the nested Looper.loop below, which
		  // is how AvisoYN stops blocking.
		  final Handler handler = new Handler(new Handler.Callback() {
		  @Override
		      		public boolean handleMessage(Message msg) {
		      			throw new RuntimeException();
		      		}
			});
		  
		  AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		  alert.setTitle(title);
		  alert.setMessage(message);

		  // Each button stores the answer first and then posts the message that ends the wait.
		  alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  plResul=true;
		      handler.sendMessage(handler.obtainMessage());
		      }
		  }); 
		 
		  alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  plResul=false;
		      handler.sendMessage(handler.obtainMessage());
		    }
		  });
		  // Dismissing with Back counts as No, and it also posts the message, so the loop cannot
		  // stay waiting.
		  alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
		  	public void onCancel(DialogInterface dialog) {
		  		plResul = false;
		  		handler.sendMessage(handler.obtainMessage());
		  	}
		  });
		  
		  alert.show();
		 
		  try {  
			  // This runs the calling thread's message queue inside the call, so the alert still
			  // receives touches. When the handler's message is processed its exception leaves
			  // loop(), is caught here, and plResul is returned. The handler uses the calling
			  // thread's Looper, so this must be called on the main thread.
			  Looper.loop();  
		  }
		  catch(RuntimeException e2) {}
		 
		  return plResul;
	}	
	
	/**
	 * Shows a one-button message and blocks like AvisoYN until OK; afterwards it focuses the field
	 * named by cAccion, either "etPagado" or "etEfectivo".
	 */
	public void AvisoVOLVER(String cTitu, String cMensaje,String cMensaje2,String cAccion){
	        
		   final String cAcc = cAccion;
		   
		   final Handler handler = new Handler(new Handler.Callback() {
			   @Override
			   public boolean handleMessage(Message msg) {
				   throw new RuntimeException();
			   }
		   });
		   
		   // The dialog cannot be cancelled, so only OK can post the message that ends the nested
		   // loop.
		   customDialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
		   customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   customDialog.setCancelable(false /* cancelable */);

		   customDialog.setContentView(R.layout.dialogo_comun);
	     
		   Button   btOK = (Button) customDialog.findViewById(R.id.btAceptar);
		   TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		   TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		   TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		   
		   LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		   LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		   
		   tvTitu.setText(cTitu);
		   //---- Mensaje 1 ----
		   tvMensa.setText(cMensaje);	     	     
		   tvMensa2.setText(cMensaje2);
		   tvMensa.setText(cMensaje);
		    
		   // The shared layout has both a yes/no row and an accept row; only the accept row is
		   // shown here.
		   lybtYN.setVisibility(View.GONE);
		   lybtAcep.setVisibility(View.VISIBLE);

		   btOK.setOnClickListener(new View.OnClickListener() {
			    
			   public void onClick(View v) {
		    		   
				   // The focus request runs inside this click, before the posted message is
				   // processed, so the field already has focus when AvisoVOLVER returns.
				   customDialog.dismiss();
				   handler.sendMessage(handler.obtainMessage());
		    	   
		    	   if (cAcc.trim().equals("etPagado"))
		    		  etPagado.requestFocus();
		    	  else 
		    	      if (cAcc.trim().equals("etEfectivo"))
		           	 	  etEfectivo.requestFocus();
		    	      
	    	  }
		   });
		   
		   customDialog.show();
    
		   try {  
			   Looper.loop();  
			  }
			  catch(RuntimeException e2) {
			 
			  }

	}
	
	/**
	 * cResultado is "YES" or "CANCELAR", and cCampo is "" or "RecogePagare"; the calls in this
	 * class always pass "" as cDato.
	 */
	public interface myOnClickListener{
    void finDialogo(int indice,String cResultado,float dPagado, float dEfectivo,String cCampo, 
    		        String cDato, float pdAppsMovil, float pdTarjeta, float pdTalon,
    		        float pdPagare, float pdTransferencia, float pdPicos, 
    		        float pdOtros, String pcPagareNUM, String pcPagareVto);
	}
	
	@Override
	public void onClick(View v) {
	
		boolean lCortar=false;
	    float   dPagado, dEfectivo;			
     
	    switch (v.getId()) {
	        case R.id.btCancelar:
	        	 	
	        	    // Clearing the keys first means the next dialog starts without this breakdown.
	        	    // Cancel reports 0 paid and 0 cash but still passes the in-memory breakdown.
	        	    GrabarSharesCero();
	        	
	        	    myListener.finDialogo(piInd,"CANCELAR",0,0,"","",pdAppsMovil,pdTarjeta,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros,pcPagareNUM,pcPagareVto);
	        	    dismiss();
	        	    
	        	    break;
	        	 
	        case R.id.btSi:
	        	    
	        	    // Reloads the breakdown before the checks, so they use what is currently
	        	    // stored under the shared keys.
	        	    CargarDatosDesglose();
	        	    
	        		// Each check runs only if the previous one passed, and each shows its own
	        		// message on failure, so at most one message appears per press.
	        		if (TestPagado()) {  
	        		   if (TestEfectivo()) {
	        			   if (TestDesglosePag()) {
	        		
	        				String cPagado = etPagado.getText().toString().trim();
		   	    		    
	        				// The checks rewrote the fields, so dots are stripped again whenever a
	        				// comma is present before the text is parsed for finDialogo.
	        				if ( cPagado.indexOf(",") != -1 ) {		 			
	        					cPagado = cPagado.replace(".", "");
	        					etPagado.setText(cPagado);
	        				}
		    	    	
	        				dPagado = MdShared.StringToFloat(etPagado.getText().toString());
		    			
	        				String cEfectivo = etEfectivo.getText().toString().trim();

	        				if ( cEfectivo.indexOf(",") != -1 ) {		 		
	        					cEfectivo = cEfectivo.replace(".", "");
	        					etEfectivo.setText(cEfectivo);
	        				}
	        				dEfectivo = MdShared.StringToFloat(etEfectivo.getText().toString());

	        				if (! lCortar) {
		        	            
	        					// The keys are cleared before notifying; the breakdown still
	        					// reaches the listener through the arguments.
	        					GrabarSharesCero();

	        					myListener.finDialogo(piInd,"YES",dPagado,dEfectivo,"","",pdAppsMovil,pdTarjeta,
		        		                              pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros,
		        		                              pcPagareNUM,pcPagareVto);
	        					dismiss();
	        				}
	        			   }
	        		    }
	        		}
	        		break; 
        	
	        case R.id.btnMenos:
	        		// Negates whichever field last gained focus; for example, 25 becomes -25. This
	        		// is how a value for the negative mode is entered.
	        		if (piFoco == 1)  {
	        		    if (MdShared.isNumerico(etPagado.getText().toString().trim(),2)) {
	        		    	float dDato = MdShared.StringToFloat(etPagado.getText().toString());
	        		        etPagado.setText(MdShared.fFormataVer(0-dDato, 2));
	        		    }
	        		}
	        		if (piFoco == 2) {
	        			if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) {
	        				float dDato = MdShared.StringToFloat(etEfectivo.getText().toString());
	        				etEfectivo.setText(MdShared.fFormataVer(0-dDato, 2));
	        			}
	            }
	        		break;
	        case	R.id.btnPagare:   
	        
	        		// Keeps TestPagado from overwriting the cash field during this press.
	        		plPulsaPagare = true;
	        		
	        		if (TestPagado()) {  
	        		   if (TestEfectivo()) {
	        			   
	        			    String cPagado = etPagado.getText().toString().trim();
		   	    		    
	        				if ( cPagado.indexOf(",") != -1 ) {		 			
	        					cPagado = cPagado.replace(".", "");
	        					etPagado.setText(cPagado);
	        				}
		    	    	
	        				dPagado = MdShared.StringToFloat(etPagado.getText().toString());
		    			
	        				String cEfectivo = etEfectivo.getText().toString().trim();

	        				if ( cEfectivo.indexOf(",") != -1 ) {		 		
	        					cEfectivo = cEfectivo.replace(".", "");
	        					etEfectivo.setText(cEfectivo);
	        				}
	        				dEfectivo = MdShared.StringToFloat(etEfectivo.getText().toString());
	        				
	        				// When nothing is paid or everything is cash, no pagaré is left to
	        				// collect, so the dialog stays open and the listener is not notified.
	        				if ( dPagado == 0 || dPagado - dEfectivo == 0) lCortar=true;
	        				
	        				if (! lCortar){
			        	        
	        					GrabarSharesCero();
	        					
	        					myListener.finDialogo(piInd,"YES",dPagado,dEfectivo,"RecogePagare","",pdAppsMovil,pdTarjeta,
				           		                      pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros,
				           		                      pcPagareNUM,pcPagareVto);
	        					dismiss();
	        				}
	        		    }
	        		}
	        		break;
	        		
	        // Any other view id registered with this listener simply closes the dialog.
	        default:
	        	
	        	    dismiss();
    	    break;
	    }
	}
	   
	// 0 = valida, 1 = formato erroneo, 2 = mas de 90 dias, 3 = fecha pasada
	public int isValidDate(String cFecha, boolean lSumi)  {
       	
		// Return codes: 0 valid, 1 bad format, 2 more than 90 days ahead, 3 in the past.
		int  iRes=0;
		
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES")); 
		// Strict parsing makes an impossible day or month throw ParseException, which gives 1.
		dateFormat.setLenient(false);
	
		// The text must have exactly the pattern length, 10 characters, so a day or month without
		// a leading zero gives 1.
		if (cFecha.trim().length() != dateFormat.toPattern().length()) 
			iRes=1;
		else 
			try {
				   dateFormat.parse(cFecha.trim());
	 
	                Date PagareDate =  dateFormat.parse(cFecha);
	            
	                Date ahora = new Date();
                       
                    long fechaInicialMs = ahora.getTime();
                    long fechaFinalMs = PagareDate.getTime();
                    // The long division truncates toward zero before Math.floor, and the parsed
                    // date is at midnight. A value less than one full day earlier than now
                    // therefore counts as 0 days and stays valid.
                    double dias = Math.floor(((fechaFinalMs - fechaInicialMs) / (1000 * 60 * 60 * 24)));
                    
                    // For example, a pagaré 91 full days ahead gives 91 and returns 2.
                    if ( dias > 90 ) iRes=2;

                    if ( dias < 0 ) iRes=3;
			}
			catch (ParseException pe) {
				iRes=1;
			}
    
	 	
		return iRes;
	}	
}
