/*
 * Runs a full-screen dialog that gathers the lots making up a required quantity of one article and
 * presentation. Each lot has a quantity, optional units and traceability dates, and is stored as a
 * row of the TmpONE table. onCreateDialog reads the public fields and the database, then Sumando
 * totals the stored rows against pdCANTOT and CargaSpLOT lists them. While a quantity is pending,
 * RecogerEAN opens the entry fields. A line is saved by typing and ValidaLinea, or by a barcode
 * sent to DialogoEAN, which calls back into setOnSubmitListener. Stock checks and blocking prompts
 * can stop a save, and the owner hears the outcome through mListener.
 */
package jalvolix.uti;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.app.FrmSoap;
import jalvolix.app.FrmStart;
import jalvolix.app.R;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.bbdd.GestorTmpXml;
import jalvolix.beans.AlmaWWTRZ;
import jalvolix.beans.AlmacenTRZ;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpONE;
import jalvolix.beans.TmpXml;

/**
 * Implements DialogoEAN.onSubmitListener so that the scan dialog opened from DialogoEAN reports
 * back into setOnSubmitListener on this same instance.
 */
public class DialogoTRZ extends DialogFragment implements DialogoEAN.onSubmitListener {
	
	private Combo oCombo;
	
	/**
	 * Holds the scan dialog most recently shown by DialogoEAN; setOnSubmitListener dismisses it at
	 * the end of every callback.
	 */
	DialogoEAN EANDialogo;
	
	//variables crea base de datos
	private GestorBD myBDAdapter;
	/**
	 * Shared connection used by every query here and handed to the gestores and to DialogoEAN.
	 * onCreateDialog only reopens it when it is non-null but closed, so it must be assigned before
	 * the dialog is created; a null value makes the first query throw, and its catch only shows a
	 * toast.
	 */
	public SQLiteDatabase db;
	
	/**
	 * Presentation number of the article. Queries format it with %03d or concatenate it directly,
	 * so 5 becomes the numeric literal 005, which SQLite reads as 5.
	 */
	public int piPress;
	
	/**
	 * Quantity that the stored lots must add up to; this class only reads it. Pending is pdCANTOT
	 * minus pdCANSUM, and a zero difference is what every branch treats as complete.
	 */
	public float pdCANTOT;
	/**
	 * Rebuilt from zero by each Sumando call as the rounded sum of the TmpONE quantities.
	 */
	private float pdCANSUM;
	/**
	 * Unit total; when it is non-zero, RecogerEAN shows the units field and pre-fills it with the
	 * pending units.
	 */
	public float pdUNDTOT;
	private float pdUNDSUM;
	private Button btnOK;
	private Button btnAnula;
	private Button btnSOAP;
	private Button btnCamion;
	private Button btnCancelar;
	private Button btnMas;
	private LinearLayout lyVer;
	private LinearLayout lyUnd;
	
	/**
	 * Set to "1" by Sumando when the last TmpONE row it reads has units, and never reset here;
	 * Sumando trims an oversized single line's units only while it is "1".
	 */
	private String pcSiUnd = "";
	private EditText etCan;
	private EditText etUnd;
	private EditText etLote;
	private EditText etCad;
	private EditText etCon;
	private EditText etEnv;
	private EditText etFab;
	
	private Spinner spLotes;
	
	private TextView tvCan;
	private TextView tvUnd;
	private TextView tvLote;
	private TextView tvFcad;
	private TextView tvFcon;
	private TextView tvFenv;
	private TextView tvFfab;	
	private TextView lblAG2;
	
	/**
	 * Flag strings read from ArtiTRZ by DatosArtiTRZ, defaulting to "100000". In pcSPide a '1' at
	 * positions 0 to 4 shows the lot, etCad, etCon, etEnv and etFab fields; pcSObli is passed on
	 * to DialogoEAN.
	 */
	private String pcSObli;
	private String pcSPide;
	/**
	 * True only while an entry is open: RecogerEAN sets it and a successful insert clears it.
	 * ValidaLinea refuses to save unless it is set.
	 */
	private boolean plNueva = false;
	/**
	 * When true, the next on-screen key replaces the focused field's text instead of appending to
	 * it.
	 */
	private boolean plSwPri;	
	/**
	 * Lot of the last TmpONE row in fiONE_ind order, filled by CargaSpLOT; btnTodo copies it into
	 * an empty lot field.
	 */
	private String pcUltimoLote;
	
	public General oGeneral;
	
	/**
	 * Decimals allowed for quantities, used for validation, rounding and display; fFormataVer
	 * handles 0 to 6 and formats any other value as 0.
	 */
	public int piDeciCan;
	
	/**
	 * Reports the outcome to the owner. "Cancelar" comes from btnCancelar or from the list flow at
	 * creation, "Completado" comes when the lots match the total, and both pass oTmpONE unchanged.
	 */
	public interface onSubmitListener {  
	    void setOnSubmitListener(String accion, TmpONE arg);  	  
	  } 

	public onSubmitListener mListener;

	//EXCEPCION EAN
	public boolean plEANExce;	
	public boolean plEANExceRec;
	
	private GestorTmpONE gestorONE;
	/**
	 * Created by CargaGestores over db; ExiArticuloTRZ reads stored stock through them, and
	 * DialogoEAN receives gestorALMATRZ.
	 */
	public  GestorAlmacenTRZ gestorALMATRZ;
	public GestorAlmaWWTRZ  gestorALMAWWTRZ;

	
	/**
	 * Set in onCreateDialog when EmisorTRZ has a row for the article, which makes RecogerEAN show
	 * btnSOAP; plVerCamion does the same for AlmacenTRZ and btnCamion.
	 */
	private boolean plTRZCentral=false;
	private boolean plVerSOAP=false;
	private boolean plVerCamion=false;
	
	private int piPantawidth;
	private int piPantaheight;
	
	//TUMBADO
	private boolean plTumbado;
	private boolean plDispoGrande;
	
	/**
	 * Remembers which source SOAPCentral opened (1 from btnSOAP, 2 from btnCamion) so that
	 * onActivityResult reads the returned index from EmisorTRZ or from TmpTRZ.
	 */
	private int piOpci;
	
	/**
	 * Set when a scanner's Enter reaches btnMas. The next btnMas click only clears it instead of
	 * opening a manual entry, and setOnSubmitListener dismisses the dialog when that scan
	 * completed the total.
	 */
	private boolean plYASCAN=false;
	/**
	 * Set after a scan that leaves quantity pending; the next time the lot field gains focus,
	 * focus goes back to etCan and the flag is cleared.
	 */
	private boolean plFijar =false;
	/**
	 * Characters buffered from key events on btnMas until Enter, when the whole string goes to
	 * LeidoScan and the buffer is emptied.
	 */
	private String pcWW="";
	
	/**
	 * Stops repeated btnCamion presses from launching FrmSoap again; onActivityResult or a failed
	 * ArtiTRZ query in SOAPCentral clears it.
	 */
	private boolean plYabtnCamion=false;
	
	/**
	 * Field the on-screen keypad writes into: 1 is etCan and 2 is etLote, set by their focus
	 * listeners; any other value makes Pulsa and PulsaMenos do nothing.
	 */
	private int piFoco;
	
	//AGRUPACION
	private TextView lblAG1;
	
	/**
	 * Pending quantity cached by Sumando and handed to DialogoEAN as the remaining amount.
	 */
	private float pdCanPend;

	
	//EXISTENCIAS	
	public GestorTmpXml gestorXML;
	public String pcUsuExiControl;
	private TmpXml  oTmpXml;
	
	private AlmaWWTRZ oAlmaWWTRZ;
	public TmpONE oTmpONE2;
	private AlmacenTRZ oAlmaTRZ;
	public String pcArticulo; 
	
	
	//FUNCIONES
	public String pcGenTRZObli;
	public String pcGenTRZPide;
	public String pcGenFUN;
	/**
	 * Checked once at the end of onCreateDialog. With quantity pending, plTRZLista true and
	 * plPulsaLV false cancel at once; with nothing pending, plXM true reports completion at once.
	 */
	public boolean plTRZLista;
	public TmpONE  oTmpONE;
	public boolean plXM;
	public boolean plPulsaLV;
	
	private TextView lblSUM;
	private TextView lblTOT;
	private TextView lblPEN;
	
	
	private LinearLayout lyTeclado;
	
	//TECLADO EN PANTALLA
	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btncoma, btnmenos, btnretro, btnsig;
	
	private Button btnTodo;
	

	//SWITCH ANTERIOR
	public String pcLoteAnt;
	//PERMISOS
	public String pcUsuVAR;
	
	/**
	 * Shared by DialogAnu, DialogoAviso and DialogoAvisoExis; each call overwrites it, and only
	 * DialogoAvisoExis dismisses the previous one first.
	 */
	private Dialog customDialog = null;
	/**
	 * Created for each blocking prompt; its handleMessage only throws, so that the nested
	 * Looper.loop inside the prompt unwinds after a button press.
	 */
	private Handler handler = null;
	boolean plYaDialog = false;
	
	boolean plINI = true;
	
	// LECTOR MANUAL
	private boolean plSitexto = true;

    //RECARGA TRAZABILIDAD
    public boolean plRecarga = false;

	/**
	 * Builds the dialog, wires every view, reads the article's traceability sources and totals,
	 * then decides whether to report at once or open an entry. The order matters: the gestores
	 * must exist before Sumando, and Sumando must run before CargaSpLOT, which reads btnMas
	 * visibility.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {  
	    Dialog builder = new Dialog(getActivity());
	    
	    //QUITO LA CAPTION
	    builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    
	    //RECOJO LA ANCHURA DE LA PANTALLA
        DisplayMetrics dm = new DisplayMetrics();
        // Raw pixel sizes, not density-independent units, despite the dp names.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);       
        float dpHeight = dm.heightPixels;
        float dpWidth = dm.widthPixels;               
        
        piPantawidth=(int) dpWidth;
        piPantaheight=(int) dpHeight;
        
        // A device counts as large only when both sides reach 1000 pixels, so 1080×1920 is large
        // and 720×1280 is not. Large devices keep the soft keyboard and hide the on-screen keypad.
        if (piPantawidth>=1000 && piPantaheight>=1000) {
            plDispoGrande=true;
        }
        else{
        	plDispoGrande=false;
        }        

        // Asks for the soft keyboard at start; ParametrosTumbado later sets the activity window's
        // mode by orientation and size.
        builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    
       // Ocultamos la barra de estado
	   builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	     WindowManager.LayoutParams.FLAG_FULLSCREEN); 

	    
       builder.setContentView(R.layout.dialogo_trz); 
       builder.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
       
       // Locks the activity to its current orientation, so the layout chosen by ParametrosTumbado
       // stays stable while the dialog is up.
       if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    	   //BLOQUEO PORTRAIT
	       getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       }else{
    	   //BLOQUEO LANDSCAPE
	       getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       }	  
	    
        spLotes=(Spinner)builder.findViewById(R.id.spinner1);        
        spLotes.setOnItemSelectedListener(
            new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {               
                	// The spinner codes are the zero-padded TmpONE ids built by CargaSpLOT, for
                	// example "007" for row 7.
                	ComboAdapter adap = (ComboAdapter) parentView.getAdapter(); 
                	String cCod = adap.getCodigo(position);
                	PintaONE(cCod);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }           

            }
        );  
        
        tvCan = (TextView) builder.findViewById(R.id.tvCan);
        tvUnd = (TextView) builder.findViewById(R.id.tvUnd);
        tvLote = (TextView) builder.findViewById(R.id.tvLote);
        tvFcad = (TextView) builder.findViewById(R.id.tvFcad);
        tvFcon = (TextView) builder.findViewById(R.id.tvFcon);
        tvFenv = (TextView) builder.findViewById(R.id.tvFenv);
        tvFfab = (TextView) builder.findViewById(R.id.tvFfab);
        
        etCan = (EditText) builder.findViewById(R.id.etCan);
        etUnd = (EditText) builder.findViewById(R.id.etUnd);
        etLote = (EditText) builder.findViewById(R.id.etLote);
        etCad = (EditText) builder.findViewById(R.id.etCad);
        etCon = (EditText) builder.findViewById(R.id.etCon);
        etEnv = (EditText) builder.findViewById(R.id.etEnv);
        etFab = (EditText) builder.findViewById(R.id.etFab);
        
        //TOTALS Y SUMAS
        lblSUM = (TextView) builder.findViewById(R.id.lblSUM);
        lblTOT = (TextView) builder.findViewById(R.id.lblTOT);
        lblPEN = (TextView) builder.findViewById(R.id.lblPEN);
        
        //AGRUPACION
        lblAG1 = (TextView) builder.findViewById(R.id.txtlbl5);
        lblAG2 = (TextView) builder.findViewById(R.id.lblAGRU);
        
        lyTeclado = (LinearLayout) builder.findViewById(R.id.lyTeclado);
        
        //TECLADO EN PANTALLA
        btn0 = (Button) builder.findViewById(R.id.btn0);
        btn1 = (Button) builder.findViewById(R.id.btn1);
        btn2 = (Button) builder.findViewById(R.id.btn2);
        btn3 = (Button) builder.findViewById(R.id.btn3);
        btn4 = (Button) builder.findViewById(R.id.btn4);
        
        btn5 = (Button) builder.findViewById(R.id.btn5);
        btn6 = (Button) builder.findViewById(R.id.btn6);
        btn7 = (Button) builder.findViewById(R.id.btn7);
        btn8 = (Button) builder.findViewById(R.id.btn8);
        btn9 = (Button) builder.findViewById(R.id.btn9);
        
        btncoma = (Button) builder.findViewById(R.id.btncoma);
        btnmenos = (Button) builder.findViewById(R.id.btnmenos);
        btnretro = (Button) builder.findViewById(R.id.btnretro);
        btnsig = (Button) builder.findViewById(R.id.btnsig);
        
        // Each keypad button sends its symbol to Pulsa, which edits the field chosen by piFoco
        // rather than the focused view.
        btn0.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("0");
            }
        });  
        
        btn1.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("1");
            }
        });  
        
        btn2.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("2");
            }
        });  
        
        btn3.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("3");
            }
        });  
        
        btn4.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("4");
            }
        });  
        
        btn5.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("5");
            }
        });  
        
        btn6.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("6");
            }
        });  
        
        btn7.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("7");
            }
        });  
        
        btn8.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("8");
            }
        });  
        
        btn9.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("9");
            }
        });  
        
        btn0.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("0");
            }
        });  
        
        // Inserts a comma; StringTofloat and isNumerico-based parsing later accept it, since
        // StringTofloat turns commas into dots.
        btncoma.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa(",");
            }
        });          
        
        // Negates the quantity instead of inserting a character.
        btnmenos.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
               PulsaMenos();          
            }
        }); 
    
        btnretro.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("RETRO");    
            }
        });          
        
        // "SIG" acts as Enter for the keypad: on the quantity it formats the value through
        // PulsaENTERCan.
        btnsig.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                Pulsa("SIG");
            }
        });          

        
        // Must run after lyTeclado is looked up above, because ParametrosTumbado changes its
        // visibility.
        int display_mode = getResources().getConfiguration().orientation;

        if(display_mode == Configuration.ORIENTATION_PORTRAIT) {
        	plTumbado=false;
        } else {
        	plTumbado=true;
        }
        
        ParametrosTumbado();

        lyVer = (LinearLayout) builder.findViewById(R.id.lyVer);
        lyUnd = (LinearLayout) builder.findViewById(R.id.lyUnd);
        
        btnTodo = (Button) builder.findViewById(R.id.btntodo);
        btnTodo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Only acts when a lot has been stored and the lot field is still empty; it then
            	// saves at once through ValidaLinea with the quantity already in etCan.
            	if (!pcUltimoLote.trim().equals("") && etLote.getText().toString().trim().equals("")) {
            		etLote.setText(pcUltimoLote.trim());
            		ValidaLinea();
            	}
            }
        });
        
        btnCancelar = (Button) builder.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
	            // Leaves without deleting anything; stored TmpONE rows stay for the owner to
	            // handle.
	            mListener.setOnSubmitListener("Cancelar",oTmpONE);
            }
        });      
    
        btnAnula = (Button) builder.findViewById(R.id.btnanular);
        btnAnula.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Anular();
            }
        });        
        
        btnMas = (Button) builder.findViewById(R.id.btnmas);
        btnMas.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {            	            	
            	// A click that follows a scanner Enter on this button only clears plYASCAN, so a
            	// scan does not also open the manual entry panel.
            	if (plYASCAN==false) {
            		lyVer.setVisibility(LinearLayout.VISIBLE);
                	DatosArtiTRZ();
    	            RecogerEAN();            		
            	}
            	else{
            		plYASCAN=false;
            	}
            }
          });        
        
        btnOK = (Button) builder.findViewById(R.id.btnaceptar);
        btnOK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {            	
            	ValidaLinea();
            }
          });
        
        btnSOAP = (Button) builder.findViewById(R.id.btnsoap);
        btnSOAP.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	SOAPCentral(1,v);
            }
          });
        
        btnCamion = (Button) builder.findViewById(R.id.btncamion);
        btnCamion.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// The flag is set even when the launch is skipped, and only onActivityResult or a
            	// failed query resets it.
            	if (plYabtnCamion==false)
                	SOAPCentral(2,v);       
            	
            	plYabtnCamion=true;
            }
          });    
        
        try {

            //SI LA CONEXION ESTA CERRADA SE REABRE
            if (db!=null && db.isOpen()!=true) {
            	// Reopens with a fresh GestorBD; the gestores created later in CargaGestores then
            	// use this new connection.
            	AbrirBD();                 	
            }             
            
            //CON LECTOR EAN SE USA TECLADO DE TEXTO
            if (FrmStart.lshEan==true) {            	
    	        // A barcode reader types letters and digits, so the quantity field must accept
    	        // text instead of the numeric keypad.
    	        etCan.setInputType(InputType.TYPE_CLASS_TEXT);      	            	
            }               

             //TRAZABILIDAD CENTRAL - EMISOR
		       String cQuery = "SELECT * FROM EmisorTRZ WHERE EmisorTRZ.fcETRZCodigo = ?"
		    		  +" AND "+"EmisorTRZ.fiETRZPres = " + String.format(Locale.getDefault(), "%03d", piPress);           
		       
		       // Rows are not read; any match only turns on the central-source flags used later by
		       // RecogerEAN.
		       Cursor rdr = db.rawQuery(cQuery, new String[]{pcArticulo});      	   
		       
	      	   if (rdr.moveToFirst()) {
	      	      do { 
	      	    	plTRZCentral=true;
	      	    	plVerSOAP=true;
	      	      } while (rdr.moveToNext());
	      	    }

	      	   rdr.close();		      	   
	      	   
	           //TRAZABILIDAD CENTRAL - AlmacenTRZ
		       cQuery = "SELECT * FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = ?"
					+" AND AlmacenTRZ.fiTRZPres = "+String.format(Locale.getDefault(), "%03d", piPress);           
		       
		       // Any AlmacenTRZ row for the article and presentation enables btnCamion in
		       // RecogerEAN.
		       rdr = db.rawQuery(cQuery, new String[]{pcArticulo});      	   
		       
	      	   if (rdr.moveToFirst()) {
	      	      do { 
	      	    	plVerCamion=true;
	      	      } while (rdr.moveToNext());
	      	    }
	      	   
	      	 rdr.close();	   
              	  
              //OCULTANDO OK y TODO
	      	 btnOK.setVisibility(View.GONE);
	      	 btnTodo.setVisibility(View.GONE);
               
	      	 // Must precede Sumando, which calls gestorONE.RegrabaCAN when a single stored line
	      	 // exceeds the total.
	      	 CargaGestores();
               
               EventosEDIT();
               
               
               Sumando();
                      	   
               CargaSpLOT();
              	               
               // The dialog is shown before the branch below, so a callback to mListener happens
               // with it already on screen.
               builder.show();
       
               
               if (pdCANTOT-pdCANSUM!=0) {
            	   
            	   // Leaves the dialog at once in list mode unless the user pressed the list
            	   // entry; otherwise the entry panel opens with the pending quantity.
            	   if (plTRZLista==true && plPulsaLV==false) {
	            	                  	
	            	   mListener.setOnSubmitListener("Cancelar",oTmpONE);
            	   }
            	   else{
		               lyVer.setVisibility(LinearLayout.VISIBLE);        	   
		            	DatosArtiTRZ();
		            	RecogerEAN();             
            	   }
               }
               else{
            	   // Nothing pending: either report completion at once or leave the lot list
            	   // focused for review or cancellation.
            	   if (plXM==true) {
                       mListener.setOnSubmitListener("Completado",oTmpONE);
            	   }
            	   else{
	            	   btnOK.setVisibility(View.GONE);
	            	   spLotes.requestFocus();
            	   }
            	   
            	   
               }
               
           } catch (Exception e) {
               Toast.makeText(getActivity(), "onCreateDialog() " + e.getMessage(), Toast.LENGTH_LONG).show();           
           }      
         
	    return builder;	    
	 }


	/**
	 * Wraps db in the three table gestores; any failure only shows a toast, leaving the earlier
	 * instances in place.
	 */
	private void CargaGestores() {
        try {
        
        	gestorONE = new GestorTmpONE(db);            
        	gestorALMATRZ = new GestorAlmacenTRZ(db);
        	gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
            
        } catch (Exception e) {
	        Toast.makeText(getActivity(),""+e.getMessage() , Toast.LENGTH_LONG).show();
	    }
	}
	
	
	
	/**
	 * Attaches the key, focus and text listeners; onCreateDialog calls it once after the gestores
	 * exist.
	 */
	private void EventosEDIT() {
        try {          
        	
            btnMas.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Scanner input arrives as key events on btnMas. Printable characters build up
                    // in pcWW, and Enter sends the whole string; for example 8, 4, 1, Enter passes
                    // "841" to LeidoScan.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    	//ENTER
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { /*FIN DE LECTURA*/
                        	// Flagged before the scan dialog opens so that the click Enter may
                        	// also deliver is absorbed and a completing scan can close this
                        	// dialog.
                        	plYASCAN=true;
                    		DatosArtiTRZ();             		
                        	LeidoScan(pcWW); /* Valor leido */
                        	pcWW="";                            
                            
                        }
                        else{
                            char pressedKey = (char) event.getUnicodeChar();
                            
                            // Keys with no character, such as shift, report 0 and are skipped.
                            if (event.getUnicodeChar()!=0) {
                                pcWW = pcWW + pressedKey;
                            }
                        
                        }


                    }
                    // Returning false lets the key continue to the button's default handling.
                    return false;
                }

             });
            
            etCan.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keycode, KeyEvent event) {
                    String keyname = KeyEvent.keyCodeToString(keycode);
                    // The first key from a scanner clears the quantity field so that the code is
                    // not appended to the pre-filled amount; RecogerEAN re-arms plSitexto for the
                    // next entry.
                    if ("KEYCODE_SCANNER".equals(keyname) && plSitexto){

                        etCan.setText("");
                        plSitexto = false;

                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Enter on a field that still reads "0" is ignored, which is the value
                        // LimpiaLOTE leaves behind.
                        if (keycode == KeyEvent.KEYCODE_ENTER && !etCan.getText().toString().trim().equals("0")) {

                            // Up to 15 characters are taken as a quantity and reformatted; longer
                            // text is treated as a barcode. For example, "12,5" is formatted,
                            // while a 16-digit code goes to LeidoScan.
                            if (etCan.getText().toString().trim().length()<=15) {
                                PulsaENTERCan();
                                return true;
                            }
                            else{
                                //TEXTO LARGO: ES UN CODIGO DE BARRAS
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                        // Returns false after the scan so that default Enter
                                        // handling still runs on the field.
                                        LeidoScan(etCan.getText().toString().trim());

                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    return false;

                }
            });


            etCan.setOnFocusChangeListener(new OnFocusChangeListener() {
                  @Override
                  public void onFocusChange(View v, boolean b) {
                      if (b) {

                              // Chooses the input: a 12-key raw type on large devices and in
                              // portrait, and no soft input in landscape on small devices, where
                              // the on-screen keypad is shown instead.
                              if (plDispoGrande==true) {
                                  etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                              } else {                         	
                              	if (plTumbado==true) {                                              	
                                      etCan.setInputType(InputType.TYPE_NULL);
                                  }
                                  else{
                                      etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                                  }
                              }

                      	piFoco=1;
                      	// With a barcode reader, text input is restored unless the field was set
                      	// to TYPE_NULL for the on-screen keypad.
                      	if (FrmStart.lshEan==true && etCan.getInputType()!=InputType.TYPE_NULL) etCan.setInputType(InputType.TYPE_CLASS_TEXT);
                          // Selects from the caret to the end, so typing replaces the pre-filled
                          // pending quantity.
                          int min=etCan.getSelectionStart();
                          int max=etCan.getText().toString().length();
                          etCan.setSelection(min, max);                      	

                      }
                  }
            });       	
            
            
            etCan.addTextChangedListener(new TextWatcher() {

                  public void afterTextChanged(Editable s) {
                      //'#' SE CAMBIA POR SEPARADOR DECIMAL
                      if (etCan.getText().toString().trim().length()>0) {
                          // For example, "12#" becomes "12.". Setting the text fires this watcher
                          // again, but the last character is then '.', so it stops after one pass.
                          if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                              String mm= s.toString().substring(0, s.length() - 1);                                
                              mm += ".";
                              etCan.setText(mm);                                

                              etCan.setSelection( etCan.length());
                          }
                      }
                  }

                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                  }

                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                  }
              }
          );
            
            
            etLote.setOnFocusChangeListener(new OnFocusChangeListener() {
                  @Override
                  public void onFocusChange(View v, boolean b) {
                      if (b) {
                      	piFoco=2;
                      	
                      	// Sends focus back to quantity once after a scan, because the lot was
                      	// already filled by the scan dialog.
                      	if (plFijar==true) {
                      		plFijar=false;
                      		etCan.requestFocus();
                      	}
                      }
                  }
            });           
            
            
        } catch (Exception e) {
	        Toast.makeText(getActivity(),"EventosEDIT() " + e.getMessage() , Toast.LENGTH_LONG).show();
	    }
	}
	
	
	
	
	
	/**
	 * Normalises the typed quantity to piDeciCan decimals; for example, "2,5" with 2 decimals
	 * becomes 2.50 in the locale's separator. Text that is not numeric becomes 0.
	 */
	private void PulsaENTERCan(){
        try {
		        float dCan=0;
		        
		        if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
		        	dCan=StringTofloat(etCan.getText().toString().trim());
		        }
		        
		        // DecimalFormat uses the default locale's separator, so the shown text may contain
		        // a comma, which StringTofloat accepts later.
		        etCan.setText(fFormataVer(dCan,piDeciCan));                                      

        } catch (Exception e) {
		        Toast.makeText(getActivity(),"PulsaENTERCan() " + e.getMessage() , Toast.LENGTH_LONG).show();
		    }
	  }
	
	
	
	private void LeidoScan(String cLeido){
		
		DialogoEAN(cLeido);

    }
    
		
	/**
	 * Opens the scan dialog with this dialog's state and waits for its callback in
	 * setOnSubmitListener.
	 */
	private void DialogoEAN(String cLeido){
    	   
	        try {        
	      	
		        //DIALOGO
		        EANDialogo = new DialogoEAN();
		        
		        // The scan dialog reports back to this instance, which is why the class implements
		        // DialogoEAN.onSubmitListener.
		        EANDialogo.mListener = this;		        
		        EANDialogo.setCancelable(false);
		        EANDialogo.pcLeido=cLeido;
		        EANDialogo.pcYaArticulo=pcArticulo;
		        EANDialogo.piYaPress=piPress;
		        // Lets the scan dialog know how much quantity is still allowed.
		        EANDialogo.pdCantResto=pdCanPend;
		        EANDialogo.plEANExce=plEANExce;
		        EANDialogo.plEANExceRec=plEANExceRec;
		        EANDialogo.db=db;
		        // Passes the per-article obligatory flags loaded by DatosArtiTRZ, so DatosArtiTRZ
		        // must run before a scan is opened.
		        EANDialogo.pcGenTRZObli=pcSObli;
		        
		        EANDialogo.piDeciCan=piDeciCan;
		        EANDialogo.gestorONE=gestorONE;
		        EANDialogo.plRecoTrz=true;
		        EANDialogo.gestorXML=gestorXML;
		        EANDialogo.gestorALMATRZ=gestorALMATRZ;
		        EANDialogo.pcUsuExiControl=pcUsuExiControl;
		        EANDialogo.plExistTRZ=true;
		        EANDialogo.oGeneral=oGeneral;
                // The recharge and previous-lot switches are forwarded so that the scan dialog
                // applies the same checks as ValidaLinea.
                EANDialogo.plRecarga=plRecarga;
		        //SWITCH ANTERIORES
                EANDialogo.pcLoteAnt=pcLoteAnt;

                EANDialogo.show(getFragmentManager(), "");
       
		        
	        } catch (Exception e) {
			        Toast.makeText(getActivity(),"DialogoEAN() " + e.getMessage() , Toast.LENGTH_LONG).show();
			    }
    }
    
	
	
	
	/**
	 * Callback from DialogoEAN. "LeeBarras" means a line was stored, so totals and the list are
	 * refreshed; "Maximo" and "Cancelar" clear the entry fields. The scan dialog is dismissed in
	 * every case unless an exception occurs first.
	 */
	@Override
	public void setOnSubmitListener(String arg,TmpONE oTmpONE, int iUltimoID) { 	 
		  
	     try { 
		       if (arg.trim().equals("LeeBarras")) {	    	   	    	   
		           
		    	   
		    	    Sumando(); 
		    	    
		    	    CargaSpLOT();
		    	    
		    	    // Re-enabled because RecogerEAN disables the lot list while an entry is open.
		    	    spLotes.setEnabled(true);
	
		    	    //SCAN
					if (plYASCAN==true && pdCANTOT-pdCANSUM==0) {
						// A scan that completes the total closes this dialog directly, without
						// sending "Completado" to the owner.
						dismiss();
					}
					else{
			        	if (pdCANTOT-pdCANSUM!=0) {
			        		lyVer.setVisibility(LinearLayout.VISIBLE);
			        		DatosArtiTRZ();
							RecogerEAN();

							// Bounces the next lot-field focus back to quantity; see the etLote
							// focus listener.
							plFijar =true;
							etCan.requestFocus();			            	
			            }                
			            else{
			            	// Nothing pending after a typed entry reports completion to the owner.
			            	mListener.setOnSubmitListener("Completado", oTmpONE);
			            }
					}
		       		                 
		    	   
				}
		        else if (arg.trim().equals("Maximo")) {	    	   	    	   
		    		LimpiaLOTE(); 
				}
		        else if (arg.trim().equals("Cancelar")) {	    	   	    	   
		        	LimpiaLOTE();
				}
		        
				EANDialogo.dismiss();
	    
	     } catch (Exception e) {
		        Toast.makeText(getActivity(),"setOnSubmitListener() " + e.getMessage() , Toast.LENGTH_LONG).show();
		    }
	}
	
	
	/**
	 * Totals every TmpONE row into pdCANSUM and pdUNDSUM, updates the labels and grouping, and
	 * shows or hides the add buttons. CargaSpLOT reads btnMas visibility, so it must run after
	 * this method.
	 */
	private void Sumando(){
		int iNum=0;int iID=0;int iUnd=0;
        try {  

        	String cQuery="SELECT * FROM TmpONE";
	           
            this.pdCANSUM=0;
            this.pdUNDSUM=0;
    	           
            Cursor rdr = db.rawQuery(cQuery, null);      	   
      	   
      	   if (rdr.moveToFirst()) {
      	      do { 
	    	        //LINEAS
	    	   		float dCAN=rdr.getFloat(11);
	    	   		iUnd=rdr.getInt(12);
	    	   		
	    	   		// Rounded at each step to keep float drift out of the zero-pending
	    	   		// comparisons; for example, 0.1 + 0.2 with 2 decimals stays 0.30.
	    	   		this.pdCANSUM=MdShared.Redondea((this.pdCANSUM+dCAN),piDeciCan);
	    	   		this.pdUNDSUM=this.pdUNDSUM+iUnd;
	    	   		iID=rdr.getInt(0);
	    	   		iNum++;
	    	   		
      	      } while (rdr.moveToNext());
      	    }
      	   
      	  rdr.close();
      	  
	  	   // iUnd holds only the last row's units, since each pass overwrites it, so this decides
	  	   // visibility from that row.
	  	   if (iUnd!=0) {
		       lyUnd.setVisibility(LinearLayout.VISIBLE);
		       pcSiUnd="1";
	       }
	       else{
		       lyUnd.setVisibility(LinearLayout.GONE);
	       }
      	  
      	lblTOT.setText(fFormataVer(this.pdCANTOT, piDeciCan));    	
      	lblSUM.setText(fFormataVer(this.pdCANSUM, piDeciCan));  	
      	lblPEN.setText(fFormataVer((this.pdCANTOT-this.pdCANSUM), piDeciCan));
      	
      	
		// Cached before CalculaAgru so that the scan dialog later receives the same pending value
		// shown in lblPEN.
		pdCanPend=(this.pdCANTOT-this.pdCANSUM);
		
		CalculaAgru();
				
		if (pdCANTOT-pdCANSUM!=0) {
			
			// For example, with a total of 10 and a single stored line of 12, the line is
			// rewritten to 10, and its units to pdUNDTOT when units are in use.
			if (this.pdCANSUM>this.pdCANTOT && iNum==1) {  
                  //UNA SOLA LINEA CON EXCESO: SE AJUSTA AL TOTAL
                  gestorONE.RegrabaCAN(iID,this.pdCANTOT);
                  this.pdCANSUM=this.pdCANTOT;
                  if (pcSiUnd.trim().equals("1") && pdUNDTOT!=0) {
                      gestorONE.RegrabaUND(iID,(int) this.pdUNDTOT);
                      this.pdUNDSUM=this.pdUNDTOT;
                  }
			}
			else{
				//CONTINUO
				btnMas.setVisibility(View.VISIBLE);
			}
		}
		else{
			//FINAL
			btnMas.setVisibility(View.GONE);
			// Complete: no further lots can be added or saved from this screen.
			btnTodo.setVisibility(View.GONE);
			btnOK.setVisibility(View.GONE);
			
		}
							
		} catch (Exception e) {
	        Toast.makeText(getActivity(),"Sumando() " + e.getMessage() , Toast.LENGTH_LONG).show();
 	    }
	  }
	
	
	
	/**
	 * Shows the pending quantity as whole packages plus a remainder. The package size is multiple
	 * × commercial unit × logistic unit from ARTICULOS, and the labels are hidden when there is
	 * nothing pending, no size or fewer than one package.
	 */
	private void CalculaAgru(){
		float dUCom = 0, dULog = 0, dMulti = 0, dDivi = 0, dAgru,dResto, dCan=0;
		boolean lOK = false, lNeg = false;

		try {  

            dAgru=0;
            dResto=0;

			// Uses pending, not total; for example, total 150 and stored 20 give 130.
			dCan=this.pdCANTOT-this.pdCANSUM;
			
       		if (dCan!=0) {
	            
	            //UNI LOGISTICA		
	            String cQuery  = "SELECT fdArtMult, fdArtUndCsm, fdArtUndCom, fdArtUndLog FROM ARTICULOS"
	                              +" WHERE Articulos.fcArtCodigo= ?"
	                              +" AND fiArtPrese = " + piPress + "";
		       
	            Cursor rdr = db.rawQuery(cQuery, new String[]{pcArticulo});      	   
	      	   
		      	   if (rdr.moveToFirst()) {
		      	      do { 
		      	    	dMulti=rdr.getFloat(0);
		      	    	dUCom=rdr.getFloat(2);
		      	    	dULog=rdr.getFloat(3);
		      	      } while (rdr.moveToNext());
		      	    }
	      	   
		      	  rdr.close();
		      	  
	              // Both units must be non-zero; a zero multiple also leaves dDivi at 0, which
	              // hides the grouping.
	              if (dULog != 0 && dUCom!=0) dDivi=dMulti*dUCom*dULog;
	      	  
	            if (dDivi!=0){
	          
		            // Works on the absolute value and restores the sign afterwards. For example, a
		            // size of 60 with 130 pending gives 2 and 10, shown as "2(10)"; with −130 it
		            // gives "-2(-10)".
		            if (dCan<0) {
		                lNeg=true;
		                dCan=0-dCan;
		            }  
		          
		            dAgru = dCan / dDivi;
		            dAgru = (int) dAgru;
		          
		            dResto = dCan % dDivi;

		            if (lNeg){
		                dCan = 0-dCan;
		                dAgru = 0-dAgru;
		                dResto = 0-dResto;
					}
		            
				}
		      	
		        if (dAgru!=0) lOK=true;
								
       		}
	        
	        
			if (lOK){
			
		        lblAG1.setVisibility(View.VISIBLE);
		        lblAG2.setVisibility(View.VISIBLE);
			
		        // The remainder appears in brackets only when non-zero; 120 with a size of 60
		        // shows just "2".
		        String cTexto =  String.format(Locale.getDefault(), "%.0f", dAgru).trim();
		        if (dResto!= 0) cTexto +=  "(" +String.format(Locale.getDefault(), "%.0f", dResto).trim()+")";                
		          
		        lblAG2.setText(cTexto);
		        
			}
			else{
				lblAG1.setVisibility(View.GONE);
				lblAG2.setVisibility(View.GONE);
			}
		        
							
		} catch (Exception e) {
	        Toast.makeText(getActivity(),"CalculaAgru() " + e.getMessage() , Toast.LENGTH_LONG).show();
 	    }
	  }
	
	
	
	private void PintaONE(String cCod){
	}
	
	
	/**
	 * Hides and resets every entry field. etCan becomes "0", which the Enter handler and the SIG
	 * key both ignore until a real quantity is typed.
	 */
	private void LimpiaLOTE(){
		try {        
	        tvCan.setVisibility(View.GONE);
	        tvLote.setVisibility(View.GONE);
	        tvFcad.setVisibility(View.GONE);
	        tvFcon.setVisibility(View.GONE);
	        tvFenv.setVisibility(View.GONE);
	        tvFfab.setVisibility(View.GONE);
	        
	        btnSOAP.setVisibility(View.GONE);
	        btnCamion.setVisibility(View.GONE);
	        
	        etCan.setVisibility(View.GONE);
	        etLote.setVisibility(View.GONE);
	        etCad.setVisibility(View.GONE);
	        etCon.setVisibility(View.GONE);
	        etEnv.setVisibility(View.GONE);
	        etFab.setVisibility(View.GONE);
	        
	        etLote.setText("");
	        etCan.setText("0");
	        etUnd.setText("0");
	        etCad.setText("");
	        etCon.setText("");
	        etEnv.setText("");
	        etFab.setText("");      
	        
			} catch (Exception e) {
		        Toast.makeText(getActivity(),"LimpiaLOTE() " + e.getMessage() , Toast.LENGTH_LONG).show();
	    }
	}
	
	
	
	/**
	 * Rebuilds the lot spinner from TmpONE in id order, with each item coded by its zero-padded id
	 * and labelled with quantity and lot. Errors go to a blocking DialogoAviso.
	 */
	private void CargaSpLOT(){
       int iPos=0, iPosSpinner=0;
       
       try {
	           
	       // Reset first, so that an empty table leaves it "" and hides btnTodo below.
	       pcUltimoLote="";
	       
	       ArrayList<Combo> arrONE = new ArrayList<Combo>();
	       
    	   String cCod = "",cDesc = "",cCan = "";
    	   float dCant = 0;
    	   String cQuery="SELECT * FROM TmpONE ORDER BY TmpONE.fiONE_ind";
    	   
    	   Cursor rdr1 = db.rawQuery(cQuery, null);      	   
    	   
    	   if (rdr1.moveToFirst()) {
    		   do { 
    			   // For example, id 7 becomes code "007", which Anular and BorraLinea turn back
    			   // into 7 with StringToInteger.
    			   cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
    			   
    			   dCant=rdr1.getFloat(11);
    			   cCan = fFormataVer(dCant,piDeciCan);
    			   // Left-padded to 8 characters so that the quantities line up in the list.
    			   cCan=MdShared.LPAD(cCan, 8);
    			   cDesc = "CANT: " +  cCan + "  LOTE: " + rdr1.getString(4).trim();
    			   arrONE.add(oCombo = new Combo(cCod,cDesc));
    			   pcUltimoLote=rdr1.getString(4);
    			   iPos ++;
    		   } while (rdr1.moveToNext()); 
    	   }
    	   
    	   	rdr1.close();
    	  
    	  ComboAdapter adap = new ComboAdapter(getActivity(), arrONE); 
    	  spLotes.setAdapter(adap);    	   	  
    	  // Always selects the first item, which fires onItemSelected.
    	  spLotes.setSelection(iPosSpinner);
	       
	       // Closes the entry panel; callers that still have quantity pending reopen it with
	       // DatosArtiTRZ and RecogerEAN.
	       lyVer.setVisibility(LinearLayout.GONE);
	       if (pcUltimoLote.trim().equals("")) {
	    	 btnTodo.setVisibility(View.GONE);
	         }
	         else{
	        	 // btnTodo appears only when a lot exists and Sumando left btnMas visible, meaning
	        	 // quantity is still pending.
	        	 if (btnMas.getVisibility()==View.VISIBLE) {
	        		 btnTodo.setVisibility(View.VISIBLE);
				}
	         }
	       
	    } catch (Exception e) {
        DialogoAviso("Lineas TRZ recogidas","Error cargando lineas",e.getMessage(),false,true,true);
    } 
	}

	
	/**
	 * Clears the entry, then loads the article's obligatory and requested flag strings, falling
	 * back to "100000" for each. With several matching rows the last one wins.
	 */
	private void DatosArtiTRZ(){
	    try {
		    LimpiaLOTE();
	        pcSObli="100000";
	        pcSPide="100000";
	    	
    	   String cQuery="SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ?"
    			   +" AND fiArtTRZPres = "+ piPress;
    	   
    	    Cursor rdr = db.rawQuery(cQuery, new String[]{pcArticulo});      	   
      	   
       	   if (rdr.moveToFirst()) {
       	      do { 	    	
   	    		this.pcSObli=rdr.getString(3);
   	    		this.pcSPide=rdr.getString(4);
       	      } while (rdr.moveToNext());
       	    }
       	   
       	  rdr.close();
       	  		
    } catch (Exception e) {
        Toast.makeText(getActivity(),"DatosArtiTRZ() " + e.getMessage() , Toast.LENGTH_LONG).show();
    }       

	}
	
	
	/**
	 * Opens an entry: it locks the lot list, shows the quantity field and any optional fields,
	 * pre-fills the pending amounts and focuses quantity. ValidaLinea then saves only while
	 * plNueva is true.
	 */
	private void RecogerEAN(){

		try {           	
    	    
			spLotes.setEnabled(false);
			etCan.setEnabled(true);
			etLote.setEnabled(true);
			etCad.setEnabled(true);
			etCon.setEnabled(true);
			etEnv.setEnabled(true);
			etFab.setEnabled(true);
			
			plNueva=true;        	
	        
	    	btnOK.setVisibility(View.VISIBLE);	    	
	        tvCan.setVisibility(View.VISIBLE);
	        etCan.setVisibility(View.VISIBLE);
	        
	        // Units are shown only when the owner gave a unit total.
	        if (pdUNDTOT!=0) {
	            tvUnd.setVisibility(View.VISIBLE);
	            etUnd.setVisibility(View.VISIBLE); 
	        }
	        
	    	//TRAZABILIDAD CENTRAL 
	        if(plTRZCentral==true && plVerSOAP==true && !pcArticulo.trim().equals("")){
	    	    // The central-source button needs an EmisorTRZ match and a non-blank article.
	    	    btnSOAP.setVisibility(View.VISIBLE);
	        }
	        //AlmacenTRZ
	        if(plVerCamion==true && !pcArticulo.trim().equals("")){
	    	    // The AlmacenTRZ button needs a matching row and a non-blank article.
	    	    btnCamion.setVisibility(View.VISIBLE);
	        }        
	        
	        // Each position of pcSPide switches one field; a string shorter than five characters
	        // makes substring throw, ending in the catch with the later fields left hidden.
	        if (!pcSPide.trim().equals("") && pcSPide.substring(0, 1).trim().equals("1")){
	            tvLote.setVisibility(View.VISIBLE);
	            etLote.setVisibility(View.VISIBLE);
	        }
	        
	        if (!pcSPide.trim().equals("") && pcSPide.substring(1, 2).trim().equals("1")){
	            tvFcad.setVisibility(View.VISIBLE);
	            etCad.setVisibility(View.VISIBLE);
	        }

	        if (!pcSPide.trim().equals("") && pcSPide.substring(2, 3).trim().equals("1")){
	            tvFcon.setVisibility(View.VISIBLE);
	            etCon.setVisibility(View.VISIBLE);
	        }
	        
	        if (!pcSPide.trim().equals("") && pcSPide.substring(3, 4).trim().equals("1")){
	            tvFenv.setVisibility(View.VISIBLE);
	            etEnv.setVisibility(View.VISIBLE); 
	        }
	        
	        if (!pcSPide.trim().equals("") && pcSPide.substring(4, 5).trim().equals("1")){
	            tvFfab.setVisibility(View.VISIBLE);
	            etFab.setVisibility(View.VISIBLE); 
	        }
	
	        // Pre-fills the pending amount; for example, a total of 10 with 4 stored gives 6 with
	        // 0 decimals.
	        if (pdCANTOT-pdCANSUM!=0) {        	
		        etCan.setText(fFormataVer(pdCANTOT-pdCANSUM, piDeciCan));
		        
		        int min=etCan.getSelectionStart();
		        int max=etCan.getText().toString().length();
		        etCan.setSelection(min, max);
		        
		        // Pending units are shown with no decimals, since units are whole numbers.
		        if (pdUNDTOT-pdUNDSUM!=0) {
		            etUnd.setText(fFormataVer((pdUNDTOT-pdUNDSUM), 0));
		        }
			}
	        
	        // Re-arms plSitexto so that the next scanner key clears the pre-filled quantity.
	        etCan.requestFocus();
	        plSitexto=true;

         } catch (Exception e) {
             Toast.makeText(getActivity(),"RecogerEAN() " + e.getMessage() , Toast.LENGTH_LONG).show();
         }
	} 
 	
	
	/**
	 * Confirms that the selected list item still matches a TmpONE row before asking to delete it.
	 * An empty list or any failure gives the same message as a missing row.
	 */
	private void Anular(){
		boolean lExiste=false;
		
		try {           	  
		    // The spinner item's code is the zero-padded TmpONE id.
		    oCombo=(Combo)spLotes.getSelectedItem(); 
		    int iInd=StringToInteger(oCombo.getCod());
			
 	   		String cQuery  = "SELECT * FROM TmpONE WHERE TmpONE.fiONE_ind = "+iInd;
        
         	Cursor rdr = db.rawQuery(cQuery, null);      	   
		       
       	   if (rdr.moveToFirst()) {
       	      do { 
       	    	lExiste=true;
       	      } while (rdr.moveToNext());
       	    }
       	   
	      	 rdr.close();
	      	 
	      	 if (lExiste) {
	      		DialogAnu();
	      	 }
	      	 else{
	      		Aviso("No existen lotes recogidos"); 
	      	 }
		
		} catch (Exception e) {
			Aviso("No existen lotes recogidos");	        	 
	    }
		

	  }
	  
	  
	  public void DialogAnu()
		{ 
		  
		 // The confirmation dialog cannot be cancelled by back, so only the two buttons close it.
		 customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
	     customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     customDialog.setCancelable(false);
	        
	     customDialog.setContentView(R.layout.dialogo_anularlin);

	     TextView tvMensaje = (TextView)customDialog.findViewById(R.id.textView6); 
	     tvMensaje.setText("¿Anulamos lote recogido?");	     

	     Button dialogButtonNO = (Button) customDialog.findViewById(R.id.btNo);
	     // NO: se cierra el dialogo
	     dialogButtonNO.setOnClickListener(new OnClickListener() {
	           @Override
	           public void onClick(View v) {
	             customDialog.dismiss(); /* Cerramos el ALERT */
	           	}
	         });
	     
	     	     
	        Button dialogButtonSI = (Button) customDialog.findViewById(R.id.btSi);
	        // SI: se borra el lote seleccionado
	        dialogButtonSI.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // After the delete, totals and the list are rebuilt in the same order as
	                // elsewhere: Sumando before CargaSpLOT.
	                BorraLinea();
		            Sumando();
		            
		            CargaSpLOT();
		            if (spLotes.getSelectedItem()==null) {
		            	PintaONE("0");					
		            }
		            else{
			    	    oCombo=(Combo)spLotes.getSelectedItem();	            
		                PintaONE(oCombo.getCod());
		    	    }
	                                
	                customDialog.dismiss(); /* Cerramos el ALERT */
	            }
	        });

	     customDialog.show();

		}
	
	
		//BORRAR LINEAS
		private void BorraLinea(){
			// Deletes the TmpONE row of the selected list item by id; errors only show a toast.
			try {           	  
			    oCombo=(Combo)spLotes.getSelectedItem(); 
			    int iInd=StringToInteger(oCombo.getCod());            
	            
	            db.execSQL("DELETE FROM TmpONE WHERE TmpONE.fiONE_ind = "+iInd);
	            
	            
			
			} catch (Exception e) {
		        Toast.makeText(getActivity(),"BorraLinea() " + e.getMessage() , Toast.LENGTH_LONG).show();
 
		    }
		  }	
		
	
	
	  /**
	   * Saves the open entry as a new TmpONE row after the checks below: obligatory fields, excess
	   * quantity, an older lot still in stock, and stock of this lot. Then it refreshes and either
	   * opens the next entry or reports completion.
	   */
	  private void ValidaLinea(){
		  float dCan=0;
		  String cCampoMal,cLote,cFcad,cFcon,cFenv,cFfab;
		  int iUnd=0;
		  
		  // Reset on each call; the previous-lot and stock checks below can clear it.
		  plContinua=true;
		  
		  try {
		  
			  
	          // A disabled lot field means no entry is open.
	          if (plNueva==true && etLote.isEnabled()==true) { 
		        	        	
		        	cLote = etLote.getText().toString();
		        	cFcad = etCad.getText().toString();        	
		            cFcon = etCon.getText().toString();
		            cFenv = etEnv.getText().toString();
		            cFfab = etFab.getText().toString();
		            //CAMPO MAL y LA CAN
		            cCampoMal = CampoMal(cLote,cFcad,cFcon,cFenv,cFfab);
		            
					if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
					   dCan=StringTofloat(etCan.getText().toString().trim());
					}
		            
		            // Codes come from CampoMal: 9 means an invalid quantity, and 16 to 20 mean a
		            // missing lot, etCad, etCon, etEnv or etFab. CampoMal keeps only the last
		            // failing check.
		            if (cCampoMal.trim().equals("9")) {
		                Aviso("Error cantidad");
		                etCan.requestFocus();
		                return;
		            }

		            if (cCampoMal.trim().equals("16")) {
		                Aviso("Falta lote de articulo");
		                etLote.requestFocus();
		                return;
		            }

		            if (cCampoMal.trim().equals("17")) {
		                Aviso("Falta fecha caducidad");
		                etCad.requestFocus();
		                return;
		            }

		            if (cCampoMal.trim().equals("18")) {
		                Aviso("Falta fecha consumo");
		                etCon.requestFocus();
		                return;
		            }

		            if (cCampoMal.trim().equals("19")) {
		                Aviso("Falta fecha Envasado");
		                etEnv.requestFocus();
		                return;
		            }

		            if (cCampoMal.trim().equals("20")) {
		                Aviso("Falta fecha Fabricacion");
		                etFab.requestFocus();
		                return;
		            }
		          
		            // Read again so that dCan holds the parsed quantity whatever the checks above
		            // did.
		            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
		            	dCan=StringTofloat(etCan.getText().toString().trim());
		           	
		          	// Units are only taken when the field is shown; non-numeric text leaves them
		          	// at 0.
		          	if (etUnd.getVisibility() == View.VISIBLE){
		          		if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
			                iUnd=Integer.parseInt(etUnd.getText().toString().trim());
			           }
		          	} 
		           
		          // For example, a total of 10 with 6 stored leaves 4, so entering 5 is rejected
		          // as excess.
		          float dResto=pdCANTOT-pdCANSUM;		    

	                if (dCan>dResto) {
	            	
	                	Aviso("Exceso cantidad");
	                	etCan.requestFocus();
	                	return;
	                }

                    //CONTROL LOTE ANTERIOR
                    if (!plRecarga && pcLoteAnt.trim().equals("1")) {
                        // Gets a warning when an older lot of this article still has stock; the
                        // raw lot text is used, padded inside ComprobarLoteAnterior.
                        String cLoteAnt = ComprobarLoteAnterior(pcArticulo, piPress, etLote.getText().toString(), dCan);
                        if (!cLoteAnt.trim().equals("")) {
                            // Blocks in a nested loop until Yes or No, and only then reads
                            // plResul.
                            DialogoAviso("Control Existencias",cLoteAnt,"¿Desea continuar?",true,true,false);
                            if (plResul==false)	plContinua=false;
                            else plContinua=true;
                        }
                    }

                    //CONTROL DE EXISTENCIAS DEL LOTE
                    if (plContinua && !plRecarga
                            && !pcUsuVAR.substring(27,28).trim().equals("1")
                            && !pcUsuVAR.substring(27,28).trim().equals("0")) {
                        // The character at index 27 of pcUsuVAR controls the stock check: "0" or
                        // "1" skip it, and other values go through ExistenciasTRZ, where "3"
                        // blocks and "2" asks.
                        plContinua=ExistenciasTRZ("0", pcArticulo, piPress, MdShared.LoteBD(cLote,20), dCan);
                    }

                    if (plContinua) {
                        // The next free id comes from the gestor, so the spinner codes stay
                        // unique.
                        int iNuevoID=gestorONE.siguienteID();

                        // The quantity is written with %f and commas turned into dots, so a comma
                        // locale's "2,500000" becomes 2.500000 in SQL. The presentation becomes a
                        // numeric literal such as 005.
                        String cQuery="INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru)"
                                +" VALUES ("+String.format(Locale.getDefault(), "%d",iNuevoID )+",?,"
                                +String.format(Locale.getDefault(), "%03d",piPress)+","
                                +"'"+""+"'"+",?,?,"
                                +"?,?,?,"+"'"+""+"'"+","+"'"+""+"'"+","
                                +String.format(Locale.getDefault(), "%f",dCan ).replace(",", ".")+","+String.format(Locale.getDefault(), "%d",iUnd )+","+String.format(Locale.getDefault(), "%d",0 )+","
                                +"'"+"U"+"'"+")";

						  // Article, lot and dates are bound as parameters; the lot goes through
						  // MdShared.LoteBD with width 20, the same form the stock check receives.
						  db.execSQL(cQuery, new Object[]{pcArticulo, MdShared.LoteBD(cLote,20), cFcad, cFcon, cFenv, cFfab});
					    
						//CARGAMOS LA ENTRADA
					    
					  spLotes.setEnabled(true);
					  // Closes the entry so that a second OK press cannot insert the same line
					  // again.
					  plNueva=false;
					  btnOK.setVisibility(View.GONE);
					  
					  // Totals must be refreshed before the list, and both before the pending
					  // check below reads pdCANSUM.
					  Sumando();
					  
					  CargaSpLOT();
					
					  // Quantity still pending opens the next entry at once; otherwise the owner
					  // is told the lots are complete.
					  if (pdCANTOT-pdCANSUM!=0) {
						  lyVer.setVisibility(LinearLayout.VISIBLE);
						  DatosArtiTRZ();
						  RecogerEAN();
					  } else {
						  mListener.setOnSubmitListener("Completado",oTmpONE);
					  }
                    }
                } else {
                    // Reached when no entry is open, for example after a save that completed the
                    // total.
                    Aviso("No hay datos pendientes de grabar");
                    etLote.requestFocus();
                    return;
                }
		  }
          catch (Exception e) {
	        // Any exception during validation or insert ends here, so a partial failure shows only
	        // this message.
	        Aviso("Error grabando lineas");	        	        	 
	      }
	  }
	  
	  
	/**
	 * Returns "0" when all is valid, "9" for a non-numeric quantity, or "16" to "20" for the first
	 * to fifth obligatory field left blank. Later checks overwrite earlier ones: a bad quantity
	 * and a missing lot return "16". Any exception returns "", which matches none of the codes.
	 */
	private String CampoMal(String cLote,String cFcad,String cFcon,String cFenv, String cFfab){
		String cRes="0";
		
		try {   
			
			 if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
				 cRes="9";
			 }

		    // The general flags apply unless ArtiTRZ has a row for the article, whose column 3
		    // then wins.
		    String cObliTRZ=pcGenTRZObli;
			 
			 String cQuery="SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ?"
	    			   +" AND fiArtTRZPres = "+ piPress;
	    	   
	    	    Cursor rdr = db.rawQuery(cQuery, new String[]{pcArticulo});      	   
	      	   
	       	   if (rdr.moveToFirst()) {
	       	      do { 	    	
	       	    	cObliTRZ=rdr.getString(3);
	       	      } while (rdr.moveToNext());
	       	    }
	       	   
	       	  rdr.close();
	       	  
			 // Positions 0 to 4 of the obligatory string map to lot, etCad, etCon, etEnv and
			 // etFab, in the same order as pcSPide.
			 if (cObliTRZ.substring(0,1).trim().equals("1") && cLote.trim().equals("")) {
					cRes="16";
			 }
			 
	        if (cObliTRZ.substring(1, 2).trim().equals("1") && cFcad.trim().equals("")) {
	        	cRes="17";
	        }


	        if (cObliTRZ.substring(2, 3).trim().equals("1") && cFcon.trim().equals("")) {
	        	cRes="18";
	        }


	        if (cObliTRZ.substring(3, 4).trim().equals("1") && cFenv.trim().equals("")) {
	        	cRes="19";
	        }
			

	        if (cObliTRZ.substring(4, 5).trim().equals("1") && cFfab.trim().equals("")) {
	        	cRes="20";
	        }
			 	
		} catch (Exception e) {
	        Toast.makeText(getActivity(),"CampoMal() " + e.getMessage() , Toast.LENGTH_LONG).show();
			cRes="";

	    }
		
		return cRes;
		
	} 
	
	
	
	/**
	 * Opens FrmSoap to choose traceability data from a central source. It passes the article,
	 * flags and sorting settings, taken from ArtiTRZ when a row exists or from the general values
	 * otherwise; iOpci 1 is the btnSOAP source and 2 the btnCamion source.
	 */
	private void SOAPCentral(int iOpci,View v){
		
		String cObliTRZ=pcGenTRZObli;
        String cPideTRZ=pcGenTRZPide;
        // Default sort type and order are the characters at indexes 13 and 14 of pcGenFUN; a
        // shorter string throws here, outside any catch.
        String cTipoCla=pcGenFUN.substring(13, 14);
        String cOrdeCla=pcGenFUN.substring(14, 15);
		
       // With a closed or null connection, the general defaults are sent unchanged.
       if(db!=null && db.isOpen())
        {
			String cQuery="SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ?"
	    			   +" AND fiArtTRZPres = "+ piPress;
	    	   
	    	try {
	    		
	    		Cursor rdr = db.rawQuery(cQuery, new String[]{pcArticulo});      	   
	          	   
	           	   if (rdr.moveToFirst()) {
	           	      do { 	    	
	           	    	cObliTRZ=rdr.getString(3);
	           	    	cPideTRZ=rdr.getString(4);
	           	    	// Integer columns 5 and 6 become one-digit strings to match the defaults
	           	    	// taken from pcGenFUN.
	           	    	cTipoCla=String.format(Locale.getDefault(), "%01d", rdr.getInt(5));
	           	    	cOrdeCla=String.format(Locale.getDefault(), "%01d", rdr.getInt(6));
	           	      } while (rdr.moveToNext());
	           	    }
	           	   
	           	  rdr.close();

	           	  
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.getMessage() , Toast.LENGTH_LONG).show();
                plYabtnCamion=false;
			}

        }
      
       // Saved before launching, because onActivityResult needs it to pick the table.
       piOpci=iOpci;
       
	   @SuppressWarnings("rawtypes")
	   Class paramFrmSoap= FrmSoap.class;
	     
	   Intent inte0; 
	   inte0 = new Intent(v.getContext(),paramFrmSoap);
	   
	   Bundle parametros = new Bundle();
	   parametros.putString("Articulo", pcArticulo);
	   parametros.putInt("Presentacion", piPress);
	   parametros.putString("ObliTRZ", cObliTRZ);
	   parametros.putString("PideTRZ", cPideTRZ);
	   parametros.putString("TipoCla", cTipoCla);
	   parametros.putString("OrdeCla", cOrdeCla);
       parametros.putInt("Opcion", iOpci);
       
       inte0.putExtras(parametros);  
	   // Started from the fragment, so the result comes back to this class's onActivityResult.
	   startActivityForResult(inte0, 1);
       
	}
	
	
	 //RESULTADO DE FrmSoap
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {

		 // Unlocks btnCamion whatever the result.
		 plYabtnCamion=false;
		 
			// Reopens and rebuilds the gestores when the connection closed while FrmSoap was in
			// front.
			if(db!=null && db.isOpen()!=true)
			{
			   AbrirBD();  
			   
			   //Cargo gestores
			   CargaGestores();
			}
			
	     // Result code 1 means a row was chosen; its index comes in the "ind" extra, and 0 means
	     // none.
	     if (resultCode == 1) 
	     {
	         // recupera el indice elegido y rellena los campos visibles
	    	 try{     		 	
	    		int iDE=data.getExtras().getInt("ind");
	    		
	    		if(iDE!=0)
	    		{
		              String cQuery;
		              
		              // The index is looked up in EmisorTRZ for option 1 and in TmpTRZ otherwise;
		              // only fields currently shown are filled, so hidden traceability values are
		              // not set.
		              if (piOpci==1) { //EmisorTRZ
		  		       
		            	  cQuery = "SELECT * FROM EmisorTRZ WHERE EmisorTRZ.fiETRZ_Ind = " + iDE         
		            			  +" AND EmisorTRZ.fcETRZCodigo = ?"
				    		  +" AND "+"EmisorTRZ.fiETRZPres = " + String.format(Locale.getDefault(), "%03d", piPress);    
				    	  
				    	  Cursor rdr = db.rawQuery(cQuery, new String[]{pcArticulo});      	   
				      	   
					      	   if (rdr.moveToFirst()) {
					      	      do { 	
					      	    	  if (etLote.getVisibility()==View.VISIBLE) etLote.setText(rdr.getString(3).trim());
					      	    	  if (etCad.getVisibility()==View.VISIBLE) etCad.setText(rdr.getString(4).trim());
					      	    	  if (etCon.getVisibility()==View.VISIBLE) etCon.setText(rdr.getString(5).trim());
					      	    	  if (etEnv.getVisibility()==View.VISIBLE) etEnv.setText(rdr.getString(6).trim());
					      	    	  if (etFab.getVisibility()==View.VISIBLE) etFab.setText(rdr.getString(7).trim());
					      	      } while (rdr.moveToNext());
					      	    }
					      	   
					      	  rdr.close(); 
	      	   
		              }
		              else{ //TmpTRZ
		            	  cQuery = "SELECT fcTmpTRZLote, fcTmpTRZFecCad, fcTmpTRZFecCon, fcTmpTRZFecEnv, fcTmpTRZFecFab FROM TmpTRZ"
			    		  +" WHERE TmpTRZ.fiTmpTRZ_Ind = "+iDE;  
		            	  
		            	  Cursor rdr = db.rawQuery(cQuery, null);      	   
				      	   
					      	   if (rdr.moveToFirst()) {
					      	      do { 	
					      	    	  if (etLote.getVisibility()==View.VISIBLE) etLote.setText(rdr.getString(0).trim());
					      	    	  if (etCad.getVisibility()==View.VISIBLE) etCad.setText(rdr.getString(1).trim());
					      	    	  if (etCon.getVisibility()==View.VISIBLE) etCon.setText(rdr.getString(2).trim());
					      	    	  if (etEnv.getVisibility()==View.VISIBLE) etEnv.setText(rdr.getString(3).trim());
					      	    	  if (etFab.getVisibility()==View.VISIBLE) etFab.setText(rdr.getString(4).trim());
					      	      } while (rdr.moveToNext());
					      	    }
					      	   
					      	  rdr.close();		              
		              }
		              
	    		}
	         
	         } catch (Exception e) {
			        Toast.makeText(getActivity(),"onActivityResult() " + e.getMessage() , Toast.LENGTH_LONG).show();
			    }
	     }
	 }	  
	 
	 
	 
	 /**
	  * Opens a writable connection through GestorBD and returns false on any failure, leaving db
	  * unchanged.
	  */
	 private boolean AbrirBD(){
	       //ABRIMOS LA BASE DE DATOS
	       try {
		        myBDAdapter=new GestorBD(getActivity());
		        db = myBDAdapter.getWritableDatabase();
		        return true;        
	    } catch (Exception e) {
	        return false;
	    }
	}
	 
	 
	/**
	 * Formats with exactly iDeci decimals (0 to 6) and no grouping; for example, 3.5 with 2
	 * becomes "3.50" or "3,50" depending on the default locale, and 7 with 9 becomes "7".
	 */
	private static String fFormataVer(float dNume,int iDeci){
		String cResul="";

		switch (iDeci) {
        case 0:
            DecimalFormat formatter0 = new DecimalFormat("#####0");
            cResul = formatter0.format(dNume);      	        	
            break;
        case 1:
            DecimalFormat formatter1 = new DecimalFormat("#####0.0");
            cResul = formatter1.format(dNume);            	        	
            break;
        case 2:
            DecimalFormat formatter2 = new DecimalFormat("#####0.00");
            cResul = formatter2.format(dNume);      	        	
            break;
        case 3:
            DecimalFormat formatter3 = new DecimalFormat("#####0.000");
            cResul = formatter3.format(dNume);      	        	
            break;
        case 4:
            DecimalFormat formatter4 = new DecimalFormat("#####0.0000");
            cResul = formatter4.format(dNume);      	        	
            break;
          case 5:
            DecimalFormat formatter5 = new DecimalFormat("#####0.00000");
            cResul = formatter5.format(dNume);      	        	
            break;
	      case 6:
	            DecimalFormat formatter6 = new DecimalFormat("#####0.000000");
	            cResul = formatter6.format(dNume);      	        	
	            break;
	        default:
	            DecimalFormat formatter = new DecimalFormat("#####0");
	            cResul = formatter.format(dNume);  
		}
		
		return cResul;

	}


	/**
	 * Parses a quantity accepting either separator; for example, "3,5" gives 3.5, and text that
	 * does not parse gives 0.
	 */
	private float StringTofloat(String cValor){
		    float dRes=0;

		    try {
		          
		          dRes = (Float.parseFloat(cValor.trim().replace(",", ".")));
		          
		    } catch (NumberFormatException e) {
		       dRes=0;
		    }
		    
		    return dRes;
	}	  
	
	
    /**
     * Shows a non-blocking message and returns at once, so callers return straight after it to
     * stop their own flow.
     */
    public void Aviso(String cMensaje){ 
  	  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
  	  builder.setTitle("Teradroid (Acme)");
  	  builder.setMessage(cMensaje);
  	  builder.setCancelable(false);
  	  builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
  	          public void onClick(DialogInterface dialog, int id) {
  	              dialog.cancel();
  	              dialog.dismiss();
  	          }
  	      });
  	  AlertDialog alert = builder.create();
  	  alert.show();
    }
    
	 
		/**
		 * Result of the last save-time check; ExistenciasTRZ and the previous-lot prompt in
		 * ValidaLinea set it.
		 */
		private boolean plContinua;
		
		/**
		 * Answer from the last Yes/No prompt, readable only after the nested loop of that prompt
		 * ends.
		 */
		boolean plResul;
		
		//lParada: bloquea con un bucle del Looper hasta que el handler lanza la excepcion
		@SuppressLint("HandlerLeak")
		public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2, boolean lYesNo,boolean lParada,boolean lSalida)
		{  
		   // Marks a prompt as open; the button handlers clear it.
		   plYaDialog=true;
		   // The handler only exists when a button must end the nested loop, for Yes/No prompts
		   // and for stopping prompts.
		   if (lYesNo || lParada) {
				   handler = new Handler() {
					   @Override public void handleMessage(Message msg) {
				       throw new RuntimeException(); }
				 };
		   }
				 
				customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			  	    
			     customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			     customDialog.setCancelable(false);
			        
			     customDialog.setContentView(R.layout.dialogo_comun);
			     
			     
			     //TITULO
			     TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo); 
			     tvTitu.setText(cTitu);	
			     
			     //MENSAJE
			     TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1); 
			     tvMensa.setText(cMensaje);	  
			     
			     //MENSAJE2
			     TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2); 
			     tvMensa2.setText(cMensaje2);			     
			     
			     LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN); 
			     LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
			              
			     tvMensa.setText(cMensaje);	     
			        
				 Button dialogButtonNO = (Button) customDialog.findViewById(R.id.btNo);
				 Button dialogButtonSI = (Button) customDialog.findViewById(R.id.btSi);
				 Button dialogButtonAcep = (Button) customDialog.findViewById(R.id.btAceptar);	
			
			    LinearLayout layout = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
			     
			    // A Yes/No prompt shows two buttons; otherwise a single Aceptar button.
			    if (lYesNo==false) {
				    lybtYN.setVisibility(View.GONE);
				    lybtAcep.setVisibility(View.VISIBLE);
			    }
			    else{
					    lybtYN.setVisibility(View.VISIBLE);
					    lybtAcep.setVisibility(View.GONE);
				 }
			     

			     dialogButtonNO.setOnClickListener(new OnClickListener() {
			           @Override
			           public void onClick(View v) {	               

			        	 // The answer is stored before the message is sent, so it is ready when
			        	 // the loop unwinds and the caller resumes.
			        	 plResul=false; 
			        	 plYaDialog=false;
			        	 
			               handler.sendMessage(handler.obtainMessage()); 
			               customDialog.dismiss();
			           }
			         });
			     
			        dialogButtonSI.setOnClickListener(new OnClickListener() {
			            @Override
			            public void onClick(View v) {			                
			            	plResul=true;
			            	plYaDialog=false;
			            	
			                handler.sendMessage(handler.obtainMessage()); 
			                customDialog.dismiss();
			            }
			        });
			        
			        dialogButtonAcep.setOnClickListener(new OnClickListener() {
			            public void onClick(View v) {			                
			            	plYaDialog=false;
			            	// Aceptar ends the nested loop only for stopping prompts; for the
			            	// others there is no loop to end.
			            	if (lParada) handler.sendMessage(handler.obtainMessage());
			                customDialog.dismiss();
			            }
			        });

			     customDialog.show();
			 	   	  
		    if (lParada) {
				try {
				    // Runs a nested message loop, so this call does not return until the handler
				    // throws after a button is pressed. The catch swallows that exception, and only then can
				    // the caller read plResul. The host thread's queue keeps being served while
				    // the dialog is open.
				    Looper.loop();
				} catch(RuntimeException e2) {}
		    }

	}
		
		
		/**
		 * Parses a spinner code such as "007" to 7; text that does not parse, including one with a
		 * comma, gives 0.
		 */
		private int StringToInteger(String cValor){
		    int iRes=0;

		    try {
		          
		          iRes = (Integer.parseInt(cValor.trim().replace(",", ".")));
		          
		    } catch (NumberFormatException e) {
		    	iRes=0;
		    }
		    
		    return iRes;
		}
		  
		/**
		 * Applies an on-screen key to the field chosen by piFoco: digits and comma are appended,
		 * "RETRO" removes the last character, and "SIG" confirms. For any other piFoco value
		 * nothing happens.
		 */
		private void Pulsa(String cNumTecla){
			boolean lEsp=false;
			
			if (cNumTecla.trim().equals("RETRO") || cNumTecla.trim().equals("SIG")) {
				lEsp=true;
			}
			
			switch (piFoco) {
            case 1:
                
            	
            	if (lEsp) {
            		
            		if (cNumTecla.trim().equals("SIG")) {
                		if (!etCan.getText().toString().trim().equals("0")) {
                			piFoco=1;
                			PulsaENTERCan();			    		
            			}
 	        		}
            		
            		if (cNumTecla.trim().equals("RETRO")) {
	        			if (!etCan.getText().toString().trim().equals("")) {
	                		// Works on the trimmed text, so "123" becomes "12"; an empty field is
	                		// left alone.
	                		etCan.setText(etCan.getText().toString().trim().substring(0,etCan.getText().toString().trim().length()-1));
	        			}
	        		}
            		
				}
            	else{
            		
	            	if(plSwPri) {
	            		plSwPri=false;
	            		etCan.setText("");
	            	}
            	
            	
            		// Appends to the current text; for example, "12" plus "5" gives "125".
            		etCan.setText(etCan.getText()+cNumTecla);
            	}	            
            
            
            
            break;

            case 2:
            	
            	
            	if (lEsp) {
            		
            		// On the lot field, "SIG" only acts on a non-empty lot, returning focus to
            		// quantity when a scan left plFijar set.
            		if (cNumTecla.trim().equals("SIG")) {
                		if (!etLote.getText().toString().trim().equals("")) {
                			piFoco=2;
                        	if (plFijar==true) {
                        		plFijar=false;
                        		etCan.requestFocus();
                        	}
            			}
	        		}
            		
            		if (cNumTecla.trim().equals("RETRO")) {
	        			if (!etLote.getText().toString().trim().equals("")) {
	        				etLote.setText(etLote.getText().toString().trim().substring(0,etLote.getText().toString().trim().length()-1));
	        			}
	        		}
            		
				}
            	else{
    	        	if(plSwPri)
                    {
    	        		plSwPri=false;
    	        		etLote.setText("");
    	        	}
                	
                	
                	etLote.setText(etLote.getText()+cNumTecla);
            	}  
                break;

            
        }
		}

		
	    /**
	     * Changes the sign of a numeric quantity on field 1; for example, 5 becomes -5 with
	     * piDeciCan decimals. Other fields, and text that is not numeric, are left unchanged.
	     */
	    private void PulsaMenos(){
	        switch (piFoco)
	        {
	            case 1:
		        	if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
			           float dDato=StringTofloat(etCan.getText().toString().trim());
				       etCan.setText(fFormataVer(0 - dDato, piDeciCan));
			    } break; 
	       } 
	    }


			/**
			 * Keeps plTumbado in step with the new orientation and reapplies the keyboard layout.
			 */
			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
				
				if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
					
					   plTumbado=true;
	               }
				else 
					if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
						plTumbado=false;
				}
				
				ParametrosTumbado();
			}		
			
			private void ParametrosTumbado()
		    {

		        // Only small devices in landscape hide the soft keyboard and show the on-screen
		        // keypad; every other case shows the soft keyboard instead.
		        if (plTumbado == true && plDispoGrande == false)
		        {
		        	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		        	lyTeclado.setVisibility(LinearLayout.VISIBLE);
		        }
		        else
		        {
		        	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        	lyTeclado.setVisibility(LinearLayout.GONE);
		        }
		    }

    //CONTROL DE EXISTENCIAS
		private boolean ExistenciasTRZ(String cCampoMal,String cArticulo, int iPress,String cLote, float ldCan){
	        // Returns whether saving may go on after checking the lot's stock against the
	        // quantity. Only cCampoMal "0" with a positive quantity is checked, since the document
	        // type is fixed to "V".
	        float ldExi, ldExiTotal;
            plContinua=true;
	        
            try{
            
                String pcShTipoDoc = "V";

		        if (cCampoMal.equals("0") && pcShTipoDoc.trim().equals("V") && ldCan > 0)
		        {
		        	ldExi = ExiArticuloTRZ(cArticulo, iPress, cLote);
		        	ldExiTotal = ldExi ;
		            // For example, a stock of 3 with a quantity of 5 leaves -2, which triggers the
		            // permission rule below; a stock of exactly 5 passes.
		            if (ldExiTotal - ldCan < 0){
			            // Index 27 of pcUsuVAR: "3" blocks with a message, "2" asks and follows
			            // the answer, and any other value lets the save go on.
			            if (pcUsuVAR.substring(27,28).trim().equals("3")){
                            //BLOQUEA
                            Aviso("Control de existencias lote");
                            plContinua=false;
			            }
		                else if (pcUsuVAR.substring(27,28).trim().equals("2")){
                            //PREGUNTA
                            DialogoAvisoExis("Control Existencias","Lote "+cLote+" con Existencias insuficientes","¿Desea continuar?",true);
                            if (plResul==false){
                                plContinua=false;
                            }
                            else{
                                plContinua=true;
                            }
			            }
		            }
		        }
            }
            catch(Exception e){
            	Toast.makeText(getActivity(),"ExistenciasTRZ() " + e.getMessage() , Toast.LENGTH_LONG).show();
            }
	        
			return plContinua;
	       
	    }

	    
	  //CONTROL DE EXISTENCIAS, DEVUELVE EL CAMPO MAL ("12" SI NO HAY EXISTENCIAS)
		public String ExistsenciasTRZ(String cCampoMal,String cArticulo, int iPress,String cLote, float ldCan) {
	       // Same check as ExistenciasTRZ, but returns the field code: "12" when the save is
	       // blocked or the user answers No, the input code when it is allowed, and "" after an
	       // exception.
	       float ldExi, ldExiTotal;

			try{

				String pcShTipoDoc = "V";

				if (cCampoMal.equals("0") && pcShTipoDoc.trim().equals("V") && ldCan > 0)
				{
					ldExi = ExiArticuloTRZ(cArticulo, iPress, cLote);
					ldExiTotal = ldExi ;
					if (ldExiTotal - ldCan < 0){
						if (pcUsuVAR.substring(27,28).trim().equals("3")){
							cCampoMal="12";
							Aviso("Control de existencias lote");
							plContinua=false;
						}
						else if (pcUsuVAR.substring(27,28).trim().equals("2")){
							DialogoAvisoExis("Control Existencias","Lote "+cLote+" con Existencias insuficientes","¿Desea continuar?",true);
							if (plResul==false){
								plContinua=false;
								cCampoMal="12";
							}
							else{
								plContinua=true;
							}
						}
					}
				}
			}
			catch(Exception e){
				Toast.makeText(getActivity(),"ExistenciasTRZ() " + e.getMessage() , Toast.LENGTH_LONG).show();
				cCampoMal="";
			}

			return cCampoMal;

		}



	    
	 // CONTROL DE EXISTENCIAS
	    private float ExiArticuloTRZ(String cCodigo, int iPress, String cLote)
	    {
	        // Available stock of one lot: quantities in AlmacenTRZ plus AlmaWWTRZ, minus what
	        // TmpONE and TmpXml already hold. For example, 50 + 10 − 8 − 2 gives 50. Any failure
	        // gives 0.
	        float dRes = 0, dCanAlma = 0, dUndAlma = 0;
	        try{
	        
		        oAlmaTRZ = null;
		            
		        oAlmaTRZ = gestorALMATRZ.leeAlmacenTRZ(cCodigo,iPress, cLote);
		        if (oAlmaTRZ != null)
		        {
		            dCanAlma = oAlmaTRZ.getdCan();
		            dUndAlma = oAlmaTRZ.getdUnd();
		        }
		        
		        oAlmaWWTRZ = null;
		        oAlmaWWTRZ = gestorALMAWWTRZ.leeAlmaWWTRZ(cCodigo,iPress, cLote);
		        if (oAlmaWWTRZ != null)
		        {
		            dCanAlma = dCanAlma + oAlmaWWTRZ.getdCan();
		            dUndAlma = dUndAlma + oAlmaWWTRZ.getdUnd();
		        }
		            
		        
		        // The lot is trimmed for the TmpONE lookup, unlike the other three lookups.
		        oTmpONE2 = gestorONE.leeTmpONE(cCodigo, iPress, cLote.trim());
		        
		        if (oTmpONE2 != null)
		        {
		            dCanAlma = dCanAlma - oTmpONE2.getCan();
		            dUndAlma = dUndAlma - oTmpONE2.getUnd();
		        }
		            
		        
		        // Created lazily when the owner did not provide one.
		        if (this.gestorXML == null)
		        {
		            gestorXML = new GestorTmpXml(this.db);
		        }
		        
		        oTmpXml = gestorXML.leeTmpxml(cCodigo, iPress, cLote);
		        
		        
		        if (oTmpXml != null)
		        {
		            dCanAlma = dCanAlma - oTmpXml.getCan();
		            dUndAlma = dUndAlma - oTmpXml.getUnd();
		        }
		            
		        dRes = dCanAlma;
		        
	        }
	        
	        catch(Exception e){
	        	Toast.makeText(getActivity(),"ExiArticuloTRZ() " + e.getMessage() , Toast.LENGTH_LONG).show();
	        	dRes = 0;
			}
	        
	        return dRes;
	    }

	    //DEVUELVE AVISO SI QUEDA UN LOTE CON EXISTENCIAS DADO DE ALTA ANTES QUE EL LEIDO
	    private String ComprobarLoteAnterior(String cArticulo, int iPress, String cLote, float ldCan) {
	        // Returns a warning naming a lot of the same article that has stock and an older entry
	        // date than the lot entered, or "" when none exists or on any failure. With several
	        // such lots, the last one read is named.
	        String pcMensajePantalla = "";
	        String cFechaArt="";
	        Cursor c = null, c2 = null;

	        try {
	            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	            //FECHA DE ALTA DEL LOTE LEIDO, SI NO HAY LA DE TRABAJO
	            String cQuery = "SELECT fcTRZFecAlta FROM ALMACENTRZ WHERE fcTRZCodigo = ?"
	                    + " AND  fiTrzPres = " + iPress + "  AND fcTRZLote = ?";

	            // The lot is padded to 20 characters with MdShared.LPAD for the lookup.
	            c = db.rawQuery(cQuery, new String[]{cArticulo, MdShared.LPAD(cLote, 20)});

	            // No entry date for the lot entered falls back to the work date in oGeneral.
	            if (c.moveToFirst()) {
	                cFechaArt = c.getString(0);
	                if (cFechaArt == null || cFechaArt.trim().equals("")) {
	                    if (oGeneral != null) {
	                        cFechaArt = oGeneral.getFecWork();
	                    }
	                }
	            }
	            else {
	                if (oGeneral != null) {
	                    cFechaArt = oGeneral.getFecWork();
	                }
	            }

	            c.close();

	            // Dates are dd/MM/yyyy; a date that cannot be parsed gives null, and the
	            // comparison below then throws into the catch, which returns "".
	            Date fecha1 = sdf.parse(cFechaArt, new ParsePosition(0));

	            String cQuery2 = "SELECT * FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = " + iPress;

	            c2 = db.rawQuery(cQuery2, new String[]{cArticulo});

	            if (c2.moveToFirst()) {
	                do {
	                    // Column 13 holds the stock row's entry date and column 3 its lot; rows
	                    // without a date are skipped.
	                    if (c2.getString(13) != null && !c2.getString(13).equals("")) {
	                        Date dFechaLote = sdf.parse(c2.getString(13), new ParsePosition(0));
	                        if (ldCan > 0) {
	                            float ldExi = ExiArticuloTRZ(cArticulo, iPress, c2.getString(3));
	                            float ldExiTotal = ldExi;
	                            // A lot counts only when its stock is positive and its date is
	                            // strictly earlier; the same date does not warn.
	                            if (ldExiTotal > 0 && dFechaLote.before(fecha1)) {
	                                pcMensajePantalla = "Lote anterior " + c2.getString(3).trim() + " Cantidad " + ldExiTotal;
	                            }
	                        }
	                    }
	                } while (c2.moveToNext());
	            }

	            c2.close();

	            return pcMensajePantalla;
	        }
	        catch (Exception e) {
	            // Cursors are closed here too, because an exception can skip the closes above.
	            if (c != null && !c.isClosed()) c.close();
	            if (c2 != null && !c2.isClosed()) c2.close();
	            Toast.makeText(getActivity(),"ComprobarLoteAnterior() " + e.getMessage() , Toast.LENGTH_LONG).show();
	            return "";
	        }
	    }

	    /**
	     * Blocking prompt used by the stock check: it closes any open custom dialog, shows the
	     * message and stays in a nested loop until a button's message makes the handler throw.
	     * plResul is then readable by the caller.
	     */
	    public void DialogoAvisoExis(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo)
	    {
	        if (customDialog != null)
	            customDialog.dismiss();
	        try
	        {
	            handler = null;
	            // The handler exists only for Yes/No prompts.
	            if (lYesNo) {
                    handler = new Handler() {

                        @Override
	                    public void handleMessage(Message msg) {
	                        throw new RuntimeException();
	                    }
	                };
	            }

	            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

	            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            customDialog.setCancelable(false);

	            customDialog.setContentView(R.layout.dialogo_comun);


	            //TITULO
	            TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
	            tvTitu.setText(cTitu);

	            //MENSAJE
	            TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
	            tvMensa.setText(cMensaje);

	            //MENSAJE2
	            TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
	            tvMensa2.setText(cMensaje2);

	            LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
	            LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);

	            tvMensa.setText(cMensaje);


	            if (lYesNo == false)
	            {
	                lybtYN.setVisibility(View.GONE);
	                lybtAcep.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	                lybtYN.setVisibility(View.VISIBLE);
	                lybtAcep.setVisibility(View.GONE);

	            }

	            Button dialogButtonNO = (Button)customDialog.findViewById(R.id.btNo);
	            Button dialogButtonSI = (Button)customDialog.findViewById(R.id.btSi);
	            Button dialogButtonAcep = (Button)customDialog.findViewById(R.id.btAceptar);

	            dialogButtonNO.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v)
	                {

	                    // Close dialog
	                    plResul = false;
	                    handler.sendMessage(handler.obtainMessage());
	                    customDialog.dismiss();
	                }
	            });

	            dialogButtonSI.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v)
	                {
	                    plResul = true;
	                    handler.sendMessage(handler.obtainMessage());
	                    customDialog.dismiss();
	                }
	            });

	            dialogButtonAcep.setOnClickListener(new OnClickListener() {
	                public void onClick(View v)
	                {
	                    handler.sendMessage(handler.obtainMessage());
	                    customDialog.dismiss();
	                }
	            });

	            //LOS BOTONES NO ATIENDEN TECLAS
	            dialogButtonNO.setOnKeyListener(new OnKeyListener() {
	                // Both answer buttons swallow every key, so a scanner's Enter or a stray key
	                // cannot answer the prompt; only a touch does.
	                @Override
	                public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
	                    return true;
	                }
	            });

	            dialogButtonSI.setOnKeyListener(new OnKeyListener() {
	                @Override
	                public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
	                    return true;
	                }
	            });

	            customDialog.show();

	            try
	            {
	                // Returns only through the handler's exception, which is caught here and
	                // closes the dialog before control goes back to ExistenciasTRZ.
	                Looper.loop();
	            }
	            catch (RuntimeException e2) { customDialog.dismiss(); }
	        }
	        catch (Exception e3) {
	            customDialog.dismiss();
	        }
	    }

}
