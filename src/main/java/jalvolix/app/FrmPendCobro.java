package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.IncilinAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorCobros;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.bbdd.GestorPagares;
import jalvolix.bbdd.GestorTmpCob;
import jalvolix.bbdd.GestorTmpPagCob;
import jalvolix.bbdd.GestorTmpPagares;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpCob;
import jalvolix.uti.PendCobroDialog;
import jalvolix.uti.ServicioGPS;

public class FrmPendCobro extends Activity {	

		/**
		 * Current adapter of lvPenCob; replaced each time Llenalist or RellenaList rebuilds the
		 * list.
		 */
		private TmpCobroAdapter adapter;	 
	    private TextView  txtCod,txtDE,txtNomF,txtNomC,txtTotPen,txtTotPag,txtTotEfe;
	    private ListView lvPenCob;
	    private Cliente oCliente;
	    private General oGeneral;
	    private Agente oAgente;
	    private Button  btnOK,btnCancelar, btnPrint, btnPagare, btnDesglose;
	    private CheckBox chkTodos, chKDE;
	    /**
	     * pcCliEnvio comes from the general settings and selects which branch of GrabaNextVisita
	     * runs; pcMensaERR carries the reason LoadFrm failed.
	     */
	    private String pcCodCli,pcMensaERR, pcNomF, pcNomC,pcCliEnvio,pcShLicencia; 
	    private int piDE;
	    volatile boolean stopWorker;
	    private Spinner spDE;	
		private LinearLayout lyDE;
		private Combo oCombo;
   	    /**
   	     * True when the general FUN flags and SelCli "3" select the daily route mode; it switches
   	     * GrabaNextVisita and MarcaVisita to their daily variants.
   	     */
   	    private boolean plVisDiaria;
 	    private int piXXRuta;
	    /**
	     * plModifica means there are unsaved edits that the print button should save;
	     * plCobModifica makes Cancel ask before leaving; plCancelar tells DialogoAviso's Yes
	     * button to exit directly.
	     */
	    private boolean plModifica, plshServicioGPS = false, plCobModifica = false, plCancelar = false;
	    /**
	     * plSwUnoSolo marks that the next ValidaPagares serves a single row from the line dialog;
	     * plError is set by GrabaFinal when totals disagree; plSiDialogo gates row clicks so that
	     * only one line dialog opens at a time.
	     */
	    private boolean plSwUnoSolo = false,plError=false,plSiDialogo=true;
	    /**
	     * Answer of the last blocking DialogoAviso: true for Yes, false for No.
	     */
	    private boolean plResul;
	    private boolean plUsuPagares = false;
	    int counter;
	    private int picodResp;
	    public ServicioGPS ServGPS;
	    /**
	     * Cursor field shared by Totaliza, Llenalist and RellenaList; each of them opens and
	     * closes it within its own call.
	     */
	    private Cursor crTmp; 
		/**
		 * One flag per list row, true where the row is marked and fully collected; saved and
		 * restored with the instance state.
		 */
		private boolean[] itemSelection;
		/**
		 * False when the agent's COB flags forbid changing collections already saved; rows loaded
		 * from Cobros are then locked through their fcM value.
		 */
		private boolean plAgeModiCob = true;
		private SQLiteDatabase db;
	    private TmpCob oTmpCob;
	    private GestorBD myBDAdapter;
		private GestorAgente gestorAGE;
	    private GestorCliente gestorCLI;
	    private GestorGeneral gestorGEN;
	    private GestorTmpCob gestorTMPCOB;
	    private GestorTmpPagCob gestorTMPPAGCOB;
	    private GestorTmpPagares gestorTMPPAGARES;
	    private GestorPagares gestorPAGARES;
		private GestorCobros gestorCOBROS;
		private GestorOrdRutas gestorORDRUT;
		private GestorAuditoria gestorAUDI;
		private GestorAuditoriaGPS gestorAUDIGPS;
		/**
		 * Backing list handed to TmpCobroAdapter; it is cleared and refilled from TmpCob on every
		 * list rebuild, so it never holds more than the current table.
		 */
		private final ArrayList<TmpCob> Lista_pencobro = new ArrayList<TmpCob>();
		private Dialog customDialog = null;
		private Handler handler = null;
		private final ArrayList<Combo> arrDE = new ArrayList<Combo>();
		private IncilinAdapter adapDE;
	    /**
	     * Totals shown at the bottom: pending, collected and cash, recomputed from TmpCob by
	     * Totaliza.
	     */
	    private float pdTotPen,pdTotCob,pdTotEfe;
	    private int piSize;
		/**
		 * Today's date as YYYYMMDD, so that a plain string comparison against Pcob.fcPcoFeV orders
		 * by date.
		 */
		private String pcVtoHasta;
		/**
		 * Request code for the FrmMensaje warning screen; nothing in onActivityResult matches it.
		 */
		private int piResulMensaje = 1;
		/**
		 * Amount the promissory note must cover; compared in onActivityResult with the total
		 * entered on the note screen.
		 */
		private float pdTOTPagare;
	    /**
	     * Payment breakdown from the last confirmed line dialog, passed on to FrmDesglosePago as
	     * starting values.
	     */
	    private float pdAppsMovil = 0,pdTarjeta = 0,pdTalon = 0,pdPagare = 0,pdTransferencia = 0,pdPicos = 0,pdOtros = 0;
	    private String pcPagareNUM="",pcPagareVto="";
	    /**
	     * Request code of FrmDesglosePago, matched in onActivityResult.
	     */
	    private int piResulDesglose = 6;
	    /**
	     * TmpCob indices the user ticked, each held once; the desglose and note paths work on
	     * these, and they are cleared after each dialog or sub-screen result.
	     */
	    private ArrayList<Integer> arChecks = new ArrayList<Integer>();
	    public PendCobroDialog.myOnClickListener myListener;
		BluetoothAdapter mBluetoothAdapter; 
		BluetoothSocket mmSocket;
		BluetoothDevice mmDevice;
		OutputStream mmOutputStream;
		InputStream mmInputStream;
        Thread workerThread;
        byte[] readBuffer;
        int readBufferPosition;
	
        /**
         * Only delegates to the superclass; nothing on the screen is rebuilt here.
         */
        @Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
		
	    /**
	     * Wires the buttons, then loads the form; if loading fails it shows a blocking notice and
	     * leaves on Yes, otherwise it builds and totals the list, and last it creates the listener
	     * that PendCobroDialog calls on close.
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {	
	        super.onCreate(savedInstanceState);	        
	        setContentView(R.layout.pantalla_pencobro);
	        this.setTitle("Getión de cobros");	 	
	        
	        // The launching intent must carry these extras; getExtras() returns null when none
	        // were put, and the next line would then throw.
	        Bundle bundle = this.getIntent().getExtras();
	        pcCodCli = bundle.getString("Cliente");
	        piDE =  bundle.getInt("DE");	
	        pcNomF =  bundle.getString("NomF");	
	        pcNomC =  bundle.getString("NomC");	
	        piXXRuta = bundle.getInt("Ruta");
	        
	        
	        txtCod = (TextView) findViewById(R.id.textView1);
	        txtDE = (TextView) findViewById(R.id.textView4);
	        txtNomF = (TextView) findViewById(R.id.textView5);
	        txtNomC = (TextView) findViewById(R.id.textView6);
	        
	        txtTotPen = (TextView) findViewById(R.id.tvTotPen);
	        txtTotPag = (TextView) findViewById(R.id.tvTotPag);
	        txtTotEfe = (TextView) findViewById(R.id.tvTotEfe);
	        
	        lvPenCob = (ListView) findViewById(R.id.lvlineasCob);	
	        btnOK = (Button)findViewById(R.id.btnOK);
	        btnPrint = (Button)findViewById(R.id.btnPrint);
	        // Stays hidden until Totaliza finds a non-zero collected total and the agent's IMP
	        // flags allow printing.
	        btnPrint.setVisibility(View.GONE);

	        btnCancelar = (Button)findViewById(R.id.btnCancelar);
	        btnPagare = (Button)findViewById(R.id.btnPagare);
	        btnDesglose = (Button)findViewById(R.id.btnDesglose);

	        chkTodos = (CheckBox)findViewById(R.id.checkBox1);
	        chKDE = (CheckBox)findViewById(R.id.chKDE);
	        spDE = (Spinner)findViewById(R.id.spDE);
	        lyDE = (LinearLayout) findViewById(R.id.lyDE);

	        // Toggling "all" changes the due date cutoff, so the scratch table is refreshed first,
	        // then read into the list, then summed; this order matters because each step reads
	        // what the previous one wrote.
	        chkTodos.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((CheckBox)v).isChecked();
					
					CargaPen();			
					
					Llenalist();
					
					Totaliza();
												
				}
			});
	        
	        btnOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {				
				
					Grabar();			   	
																				
				}
			});
	        
	        btnCancelar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With unsaved changes a confirmation is shown, and plCancelar makes its Yes
					// button call Salida straight away.
					if (plCobModifica){
						plCancelar = true; 
						DialogoAviso("Cobros Modificados", "Perderemos los Cobros Modificados", "¿Confirma Abandonar?", true);
					}
					else
						Salida();	
					
									
				}
			});

	        btnPrint.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Imprimir blocks on its own confirmation; only after it returns are pending
					// edits saved with GrabaFinal.
					Imprimir();
					
					if (plModifica){
						
						GrabaFinal();
						
						// GrabaFinal sets plError when a row's payment breakdown does not add up;
						// in that case nothing was written and a warning screen opens.
						if (plError){

							Intent i = new Intent(getApplicationContext(), FrmMensaje.class);
							i.putExtra("titulo", "AVISO");
							i.putExtra("tv1", "El desglose de pagos no concuerda con el total de los documentos.");
							i.putExtra("tv2", "");
							i.putExtra("tv3", "");
							
							i.putExtra("Ventana", "FrmPendCobro");	  
			            	startActivityForResult(i, piResulMensaje);	
							
						}
						else{
				    		
				    		// After a good save, TmpCob is rebuilt from the fresh Cobros rows
				    		// before the route position and the visit mark are updated.
				    		CargaPen();
				    		GrabaNextVisita();
				    		MarcaVisita();
				    		
						}	     		
						
						
		        	    plModifica = false;
		        	    
					}
					
				}
			});
	        
	        btnPagare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Builds a single promissory note covering every marked row, after checking
					// that no earlier note is still waiting for confirmation.
					int iNumCob = 0;
					boolean lHayNE = false; 
					
					pdTOTPagare = 0;
					
				    if (compruebaPagareSinCobrar()){			    		
				    	String cQuery = "SELECT * FROM TmpCob";
					    Cursor rdr = db.rawQuery(cQuery, null);		
					    
					    //sumamos los cobros marcados
					    try{
					    	if (rdr.moveToFirst()) {
								do { 
									
									// Column 14 equal to "1" is the row's mark flag; column 9 is
									// its collected amount, and the running total is rounded to
									// two decimals after each addition.
									if (rdr.getString(14).trim().equals("1")){
										
										if (rdr.getString(19).trim().equals("N"))
											lHayNE = true;
										iNumCob++;
										pdTOTPagare += rdr.getFloat(9);
										pdTOTPagare = MdShared.Redondea(pdTOTPagare,2); 
										
									}	
				
							 	} while(rdr.moveToNext());	
							 				
						   	}
						    rdr.close();
					    }
				    	catch(Exception err){
				    		// On any failure while reading, the cursor is still closed and
				    		// whatever was summed so far is kept.
				    		rdr.close();
				    		
				    	}
					    
					    // A marked row of type "N" stops the note, as the message says.
					    if (lHayNE)
					    	Aviso("Pagare no gestiona Notas de entrega"); 
					    else{
						    // The note screen opens only when some row is marked with nothing left
						    // pending and the summed amount is non-zero; it gets an empty due
						    // date.
						    if (CuentaChecked()!=0){
						    	if (pdTOTPagare!=0)
						    		NewPagare(pdTOTPagare,"");	
						    }					    		
						    else
						    	Aviso("No existen documentos seleccionados.");
						    			    		
					    }
				    }
				    else
				    	Aviso("Debe de confirmar primero el pagaré anterior");	
					
				}
			});

	        //btnDesglose
	        btnDesglose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	       			// Sums the collected amount of every ticked row and opens the breakdown screen
	       			// for that total.
	       			pdTOTPagare = 0;
	       			
					int iInd;

					//vemos el total a pagar por desglose para pasarlo
					for(int x = 0; x< arChecks.size(); x++){
		   				
		   				//tenemos que recorrer los seleccionados
		   				iInd = arChecks.get(x);
		   				
		   				// leeInd returns null for an index no longer in TmpCob, and such entries
		   				// add nothing.
		   				oTmpCob = gestorTMPCOB.leeInd(iInd);
		   				
		   				if (oTmpCob != null){
		    				pdTOTPagare += oTmpCob.getCob();
		    				pdTOTPagare = MdShared.Redondea(pdTOTPagare,2);
		   				}
		   			}
					
					// For example, ticked rows collecting 10.00 and 2.50 give 12.50, which is
					// passed as both the paid and the cash amount, with the last dialog's
					// breakdown as the other values.
					if (arChecks.size()>0){
						Intent i = new Intent(v.getContext(), FrmDesglosePago.class);
						
						i.putExtra("pantCobro", true);
						i.putExtra("btnPagare",false);
						i.putExtra("multiple",true);
						i.putExtra("pdPagado",pdTOTPagare);
						i.putExtra("pdEfectivo",pdTOTPagare);
						
						i.putExtra("pdAppsMovil",pdAppsMovil);
						i.putExtra("pdTarjeta",pdTarjeta);
						i.putExtra("pdTalon",pdTalon);
						i.putExtra("pdPagare",pdPagare);
						i.putExtra("pdTransferencia",pdTransferencia);
						i.putExtra("pdPicos",pdPicos);
						i.putExtra("pdOtros",pdOtros);
						i.putExtra("pcPagareNUM",pcPagareNUM);
						i.putExtra("pcPagareVto",pcPagareVto);
						
				    	i.putExtra("pcCliente",oCliente.getCodigo());
				    	i.putExtra("piDeCli",oCliente.getDE());
						
						startActivityForResult(i, piResulDesglose);
					}
					else
						Aviso("No existen documentos seleccionados.");
					
				}
			});
	
	    	// DialogoAviso returns only after a button is pressed, so plResul already holds the
	    	// answer here.
	    	if (!LoadFrm()){
				DialogoAviso(pcMensaERR, "","Abandonamos recogida de cobros", true);
			    if (plResul){
			    	Salida();	
			    }	
			    			
			}
	    	else{	    	    
	    		
	    		// plModifica starts false, so a fresh load counts as unmodified.
	    		try{	    	    	
			    	
		    	    plModifica = false;			    		
		    		CargaPen();
		    		Llenalist();
		    		
		    		Totaliza();
		    		
	    		}
	    		catch(Exception err){
	    			// An exception during the first load only sets pcMensaERR; the screen stays
	    			// open.
	    			pcMensaERR = "Error al cargar vista";
	    		}
	    	}
	    	
		    // Called by PendCobroDialog when it closes: the row is updated, the totals are redone,
		    // and row clicks are enabled again.
		    myListener = new PendCobroDialog.myOnClickListener() {
				
				@Override
				public void finDialogo(int iInd, String cRes, float pdPagado, float pdEfectivo, String cPagare, String cFecPagare,float pdAppsMovil,float pdTarjeta,float pdTalon,float pdPagare,float pdTransferencia,float pdPicos,float pdOtros,String pcPagareNUM,String pcPagareVto) {
				
					CierraDialogo(iInd, cRes, pdPagado, pdEfectivo, cPagare, cFecPagare,pdAppsMovil,pdTarjeta,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros,pcPagareNUM,pcPagareVto);
		   		    
					Totaliza();
					
					plSiDialogo = true;
		   		
				}
			};
	    	
	   }
		
		//true si no hay ningún cobro con apunte 1 sin confirmar
		private boolean compruebaPagareSinCobrar(){
			// Returns true when no TmpCob row has fiApunte equal to 1, that is, when no note is
			// waiting to be confirmed; several actions refuse to go on when it returns false.
			boolean lRes = false;

	    	String cQuery = "SELECT * FROM TmpCob WHERE fiApunte = 1";
	    	Cursor oPag = db.rawQuery(cQuery, null);
			if (!oPag.moveToFirst()){
				lRes = true;
			}
			oPag.close();
		
			return lRes;
		}

	    
	    /**
	     * Syncs every row's tick state into TmpCob and the list items. Because getView is called
	     * with a null view, each row is freshly inflated and bound, so its checkbox reads as
	     * checked exactly when the item has nothing pending. The branches then mirror the row
	     * checkbox listener in the adapter.
	     */
	    private void comprobarSeleccionados(){
	    	int iInd;
			boolean lSwRellenar = false;
	    	
	    	arChecks.clear();
	    	
	    	adapter = (TmpCobroAdapter)lvPenCob.getAdapter();
	
	    	for (int i = 0;i < adapter.getCount(); i++){
	    	
		    	TmpCob oTmpCobV = (TmpCob) adapter.getItem(i);
				View v = adapter.getView(i, null, null);
	    		
		    	CheckBox cbPendCob = (CheckBox) v.findViewById(R.id.chkPag);
		    	TextView textViewPen = (TextView)v.findViewById(R.id.tvPendiente);
		    	TextView textViewInd = (TextView)v.findViewById(R.id.tvIND);
		    	EditText editViewCob = (EditText)v.findViewById(R.id.editText1);
			    Button btnInfo = (Button)v.findViewById(R.id.btninfo);
			
				plModifica = true;
				plCobModifica = true;	
				
				// Checked: the pending text moves into the collected field, the row is marked in
				// TmpCob, and its index is added to arChecks if not already there.
				if (cbPendCob.isChecked()){
					String cw = textViewPen.getText().toString();
					editViewCob.setText(cw);
					textViewPen.setText("0,00");
					iInd = StringToInteger(textViewInd.getText().toString());
					
					gestorTMPCOB.MarcaCHK(iInd,true);
					
					Boolean lContinua = true;
					for(int j = 0; j< arChecks.size(); j++){
						int iIndYa = arChecks.get(j);							
						if (iIndYa == iInd){
							lContinua = false;
						}
					}
					if (lContinua){

						arChecks.add(iInd);
					}		

					// A visible info button means the row belongs to a note entry; that entry's
					// notes are deleted and its reference zeroed, and a full list reload follows.
					if (btnInfo.getVisibility()==View.VISIBLE){
						int iApunte = gestorTMPCOB.leeApunte(iInd);
						//borramos Pagares y cabecera
						gestorTMPPAGCOB.BorraApunte(iApunte);
						
						gestorTMPCOB.AceraApunte(iApunte);
						
						lSwRellenar = true;
					}						
					
					TmpCob Lista_pcobro = (TmpCob) cbPendCob.getTag();
					
					//Pendiente
					float dPen = Lista_pcobro.getPen();
					//Cobrado
					float dCob = Lista_pcobro.getCob();
					
					// All of the pending amount becomes collected; for example pending 30 and
					// collected 20 become collected 50 and pending 0.
					Lista_pcobro.setCob(dPen + dCob);
					Lista_pcobro.setPen(0);
					
					// When the agent may not modify collections, the row is locked by setting fcM
					// to "1"; the row click listener then refuses to open it.
					if (!plAgeModiCob){
						oTmpCobV.setFcM("1");
						Lista_pcobro.setFcM("1");						
					}
					else
						cbPendCob.setEnabled(true);							
		 			
					adapter.notifyDataSetChanged();
					
					Totaliza();
	   	 			
				}else{
					
					// Unchecked: the reverse move, so collected 50 and pending 0 become pending 50
					// and collected 0.
					String cw = editViewCob.getText().toString();
					textViewPen.setText(cw);
					editViewCob.setText("0,00");
					iInd = StringToInteger(textViewInd.getText().toString());
					
					gestorTMPCOB.MarcaCHK(iInd,false);
					
					if (btnInfo.getVisibility()==View.VISIBLE){
						int iApunte = gestorTMPCOB.leeApunte(iInd);
						//borramos Pagares y cabecera
						gestorTMPPAGCOB.BorraApunte(iApunte);
						
						gestorTMPCOB.AceraApunte(iApunte);
						
						lSwRellenar = true;
					}						
					
					gestorTMPCOB.MarcaCHK(iInd,false);
					
					TmpCob Lista_pcobro = (TmpCob) cbPendCob.getTag();
					
					//Cobrado
					float dCob = Lista_pcobro.getCob();
					
					Lista_pcobro.setCob(0);
					Lista_pcobro.setPen(dCob);
					
					if (!plAgeModiCob){
						oTmpCobV.setFcM("0");	
						oTmpCobV.setFcM("0");	
					}				
					cbPendCob.setEnabled(true);							
		 			
					adapter.notifyDataSetChanged();
					// Rebuild the list from TmpCob unless the note cleanup above already requires
					// Llenalist at the end.
					if(!lSwRellenar)
						RellenaList();
					
					Totaliza();
				}
				
				TmpCob oTmpCob = (TmpCob) cbPendCob.getTag();
				oTmpCob.setSelected(cbPendCob.isChecked());
				
				// Llenalist re-reads TmpCob and also reattaches the row click listener.
				if (lSwRellenar){
					Llenalist();
					Totaliza();
				}
	    	}
	    }
	   
		/**
		 * Loads everything the screen needs, in dependency order: database, managers, general
		 * settings, agent, then customer. It stops at the first failure, leaving pcMensaERR set
		 * and returning false.
		 */
		private boolean LoadFrm(){
			boolean lRes = true;
	        
			pcMensaERR = "";
	        
	   		if (AbrirBD()){
	   			leeParametros();	   			
	   		    			
	   			CargaGestores();
	   			// Only reads the GPS preference that GrabaFinal uses to choose the audit type.
	   			CargaRetardoBT();
	   			
	   			if (CargaGenerales()){
		   			
	   				pcCliEnvio = oGeneral.getSelCli();	   				
		   			
    	   			if (!CargaAgente()){
    		   			pcMensaERR = "Agente " + oGeneral.getAge() + " no encontrado.";	 
    		   			lRes = false;
    		   			
    	   			}
    	   			else{
    	   				
    	   				//plFunPagare
    	   				if (oAgente.getVAR().substring(10,11).trim().equals("1")){
    	   					plUsuPagares = true;
    	   					btnPagare.setVisibility(View.VISIBLE);
    	   				}

    	   				// Position 1 of the agent's COB flags equal to "0" forbids modifying
    	   				// collections that were already saved.
    	   				if (oAgente.getCOB().substring(1,2).equals("0"))
    	   					plAgeModiCob = false;
    	   			
	        			if (!CargaCliente()){
	    		   			pcMensaERR = "Cliente no encontrado";
	    		   			lRes = false;    			
	        			}        			
	        			else{
	           				CargaSpinerDE(pcCodCli);	        				
		        			try{        			
			        			txtCod.setText(pcCodCli.trim());
			        			// The DE is shown as three digits, so 7 becomes "007".
			        			txtDE.setText(String.format(Locale.getDefault(), "%03d", piDE));
			        			txtNomF.setText(pcNomF);
			        			txtNomC.setText(pcNomC);
	        			
				        		// DD/MM/YYYY is rearranged to YYYYMMDD by taking the year, month
				        		// and day substrings.
				        		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				        		pcVtoHasta = sdf.format(new Date());
				        		//FechaVto a Hasta 
				        		pcVtoHasta = pcVtoHasta.substring(6, 10) + pcVtoHasta.substring(3, 5) + pcVtoHasta.substring(0, 2);
 
				        		//Si tiene recibos con vencimiento posterior
				        		if (MasVencidos()){				
				        			chkTodos.setVisibility(View.VISIBLE);
				        			chkTodos.setChecked(true);
				        		}
				        		else{
				        			chkTodos.setChecked(false);
				        			chkTodos.setVisibility(View.GONE);

				        		}				        			
			        			
		        			}
		                    catch (Exception err){
		                    	pcMensaERR = "Error al generar fecha vencimiento";
		                    	lRes = false;
		                    }
	        			}

    	   			}
	   			}
	   			else{
	   		       	pcMensaERR = "ERROR en tabla GENERALES";
	  			   	lRes = false;
	   			}
	   		}	    	
	   		else{
	   			pcMensaERR = "No existe BD";
	   			lRes = false;
	   		}
			
			return lRes;
		}
		
		/**
		 * Reads the GPS preference into plshServicioGPS.
		 */
		public void CargaRetardoBT() {		 
			// Restore preferences
			SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);  
			plshServicioGPS = prefe.getBoolean("sdGPS", false);
			
		}	 
		
		/**
		 * Sums pending, collected and cash over TmpCob. Rows that share a non-zero multiple id
		 * carry the same pending and cash, so those two are added only for the first row of each
		 * run of that id, while collected is added for every row. For example rows (0, pending
		 * 10), (4, pending 5), (4, pending 5) give pending 15. The grouping relies on rows of one
		 * multiple coming one after another in the query's order.
		 */
		private void Totaliza(){
			int iMultAnt = -1;
			int iMult;
			pdTotPen = 0;
			pdTotCob = 0;
			pdTotEfe = 0;
			
			String cQuery = "SELECT fdPen, fdCob, fdEfe, fiTmpMultiple FROM TmpCob";
			crTmp = db.rawQuery(cQuery, null);		

			if (crTmp.moveToFirst()) {
				do { 
					iMult = crTmp.getInt(3);
					
					//los cobros múltiples suman pendiente y efectivo una sola vez
					if (iMult==0 || iMult!=iMultAnt){
						
						if (iMult!=0)
							iMultAnt = iMult;
						
						pdTotPen += crTmp.getFloat(0);
						pdTotEfe += crTmp.getFloat(2);
						
					}
					
					pdTotCob += crTmp.getFloat(1);					
			    }while(crTmp.moveToNext());
			 }
			 crTmp.close();			
			 
			 txtTotPen.setText(MdShared.fFormataVer(pdTotPen, 2));
			 txtTotPag.setText(MdShared.fFormataVer(pdTotCob, 2));
			 txtTotEfe.setText(MdShared.fFormataVer(pdTotEfe, 2));
			 
			 // The print button is shown once something is collected and position 2 of the agent's
			 // IMP flags is "1"; this method never hides it again.
			 if (pdTotCob!=0){
					
					if (oAgente.getIMP().substring(2,3).equals("1"))
						btnPrint.setVisibility(View.VISIBLE);	
					
			}
			
		}
		
		/**
		 * Puts the commercial name of the customer's chosen DE into the header; the DE is
		 * formatted as three digits to match the stored value, and if several rows match, the last
		 * one wins.
		 */
		private void NombreDE(int iDE){
			
			try {
			
				String cQuery = "SELECT fcCliNomCom FROM CLIENTES WHERE fcCliCod = '" + pcCodCli + "' AND fiCliDE = " + String.format(Locale.getDefault(), "%03d", iDE);

				Cursor cr = db.rawQuery(cQuery, null);		

				if (cr.moveToFirst()) {
					do { 		
						txtNomC.setText(cr.getString(0).trim());
				    }while(cr.moveToNext());
				}			
				cr.close();
				
			}
			catch(Exception err){
				Aviso("ERROR (NombreDE)" + err.getMessage());
			}

		}

	    
		/**
		 * Rebuilds the scratch table for the current filters. It walks the customer's Pcob
		 * documents up to the cutoff date, sums any Cobros already saved for each one, and inserts
		 * into TmpCob only the documents that lee does not already find. Notes belonging to a
		 * saved entry are copied into TmpPagCob.
		 */
		private void CargaPen(){
			
			try{

				int iCobApunte;
				String cSiModifica;
				float dCob,dDEB, dHAB, dPen, dEfe, dImpPag;
				String cDoc, cQuery, cSer, cFecVto, cVtoPag, cPagare;
				int iEje, iCen, iTer, iVto, iNum, iDevo;
				float dNum, dAppsMovil,dTarjeta,dTalon,dPagare,dTransferencia,dPicos,dOtros;
				String cPagareNUM,cPagareVto;
				int iMultiple;
				
				String cAdemas = "";	
				
				gestorTMPCOB.Acerado();
				gestorTMPPAGCOB.Acerado();

				Cursor rdr1, rdr2;

				String cHasta, cQDE = "";

				// With the DE filter on, only the DE chosen in the spinner is loaded and its name
				// goes in the header; otherwise the name passed in the intent is restored.
				if (chKDE.isChecked()){
					String cDE = "";
					
		    		oCombo = (Combo) spDE.getSelectedItem();
		    		cDE = oCombo.getCod();
		    		
		    		int iDE = StringToInteger(cDE);
		    		NombreDE(iDE);
		    		
		    		cQDE = " AND Pcob.fiPcoDE = " + iDE;
				}
				else{
					cQDE = "";
					txtNomC.setText(pcNomC);
				}
					
				
				// The cutoff is today unless "all" is ticked; the far-future string then lets
				// every due date pass.
				if (!chkTodos.isChecked())
					cHasta = pcVtoHasta;
				else
					cHasta = "22001231";
				
				// Position 6 of the agent's VAR flags equal to "0" leaves out documents of type
				// 'A'.
				if (oAgente.getVAR().substring(6,7).trim().equals("0"))
					cAdemas = " AND Pcob.fcPcoTip <> 'A' ";

					// Position 3 of the agent's COB flags equal to "1" restricts the list to this
					// agent's documents.
					if (oAgente.getCOB().substring(3,4).trim().equals("1")){
						
												
						cQuery = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, "
								+ "Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, "
								+ "Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip, pCob.fiPcoNumDevo FROM Pcob WHERE Pcob.fcPcoFeV <= '" + cHasta + "' "
								+ "AND Pcob.fcPcoCod = '" + pcCodCli + "' "   + cQDE
								+ " AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(),"%d", oGeneral.getAge())
								+ cAdemas 
								+ " ORDER BY fcPcoFeV";
						
					}
					else{
						cQuery = "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, "
								+ "Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, "
								+ "Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip, pCob.fiPcoNumDevo FROM Pcob WHERE Pcob.fcPcoFeV <= '" + cHasta + "' "
								+ "AND Pcob.fcPcoCod = '" + pcCodCli + "' "   + cQDE + cAdemas 
								+ " ORDER BY fcPcoFeV";
										
					}

				//Recorremos Pcob para encontrar los pendientes del cliente
				rdr1 = db.rawQuery(cQuery, null);		

		    	if (rdr1.moveToFirst()) {				    	
		    		
					do { 
						
						cSiModifica = "0";
						
						dDEB = rdr1.getFloat(10); 
						dHAB = rdr1.getFloat(11);

						cDoc = rdr1.getString(6);

						iVto = rdr1.getInt(9);

						iDevo = rdr1.getInt(17);
						
	    				cPagare = "";
	    				cVtoPag = "";
	    				dImpPag = 0F;
		    			//comprobamos si ya se ha cobrado en Cobros
		    			
		    			//el cobrado
	    				dCob = 0F;
	    				dEfe = 0F;//dEfe = importe en efectivo
	    				
		    			// Looks up saved collections by the full document key. Numeric parts are
		    			// formatted to the stored widths, and the comma is replaced with a point
		    			// so a locale that writes 12,000000 still yields the SQL literal
		    			// 12.000000.
		    			cQuery = "SELECT * FROM Cobros WHERE fcCobCod = '" + rdr1.getString(0) + "' AND fiCobEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) + " AND fcCobSer = '"  + rdr1.getString(2) + "' AND fiCobCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) + " AND fiCobTer = "  + String.format(Locale.getDefault(),"%02d", rdr1.getInt(4)) + " AND fdCobNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") + " AND fiCobVto = "  + String.format(Locale.getDefault(),"%02d", rdr1.getInt(9)) + " AND fcCobDocum = '" + rdr1.getString(6) + "' AND fiCobNumDevo = "  + String.format(Locale.getDefault(),"%d", iDevo);
		    				
			    		iCobApunte = 0;
			    		
			    		dAppsMovil = 0;
			    		dTarjeta = 0;
			    		dTalon = 0;
			    		dPagare = 0;
			    		dTransferencia = 0;
			    		dPicos = 0;
			    		dOtros = 0;
			    		cPagareNUM = "";
			    		cPagareVto = "";
			    		iMultiple = 0;
			    		
		    			rdr2 = db.rawQuery(cQuery, null);		
	
			    		// With several saved rows, collected and cash are summed, while the note,
			    		// entry and breakdown values come from the last row.
			    		if (rdr2.moveToFirst()) {
							do{ 	
								if (!plAgeModiCob)
									cSiModifica = "1";	
								
								dCob += rdr2.getFloat(12);
								dEfe += rdr2.getFloat(13);
								
	    						cPagare = rdr2.getString(17);
	    						cVtoPag = rdr2.getString(18);
	    						
	    						dImpPag = rdr2.getFloat(19);
	    						
	    						iCobApunte = rdr2.getInt(22);
	    						
	    						dAppsMovil = rdr2.getFloat(23);
	    				        dTarjeta = rdr2.getFloat(24);
	    				        dTalon = rdr2.getFloat(25);
	    				        dPagare = rdr2.getFloat(26);
	    				        dTransferencia = rdr2.getFloat(27);
	    				        dPicos = rdr2.getFloat(28);
	    				        dOtros = rdr2.getFloat(29);
	    				        cPagareNUM = rdr2.getString(30);
	    				        cPagareVto = rdr2.getString(31);
	    				        iMultiple = rdr2.getInt(32);
	    						
					    			
							 	}while(rdr2.moveToNext());
						   	}
							rdr2.close();
							
	

							//Calculo de Importe Pendiente como Debe - Haber - Cobrado
							dPen = dDEB -dHAB - dCob;

				    		cSer = rdr1.getString(2);
			    			iEje = rdr1.getInt(1);
			    			iCen = rdr1.getInt(3);
			    			iTer = rdr1.getInt(4);
			    			dNum = rdr1.getFloat(5);	    			
			    		
				    		//Comprobar que no está en TABLA tmpCobros
				    		oTmpCob = gestorTMPCOB.lee(cDoc, iEje, cSer, iCen, iTer,dNum,iVto,iDevo);
				    		
				    		// A document already in TmpCob keeps its current scratch values, so
				    		// edits in progress survive a reload.
				    		if (oTmpCob == null){
			    			
				    			cFecVto = rdr1.getString(12);
				    				    		    			
					    		iNum = gestorTMPCOB.siguienteID();
			    				
			    				gestorTMPCOB.GrabaTmp(iNum, rdr1.getString(6),rdr1.getInt(1), rdr1.getString(2),rdr1.getInt(3), rdr1.getInt(4), 
			    									  rdr1.getFloat(5),rdr1.getInt(9),dPen, dCob, dEfe,
			    									  rdr1.getString(15), rdr1.getString(13), cFecVto, rdr1.getFloat(10),cPagare,cVtoPag,dImpPag,rdr1.getString(16), iDevo, iCobApunte, cSiModifica, dAppsMovil, dTarjeta, dTalon, dPagare, dTransferencia, dPicos, dOtros, cPagareNUM, cPagareVto, iMultiple);

			    				
			    				//si existe apunte lo grabamos en temporales de apuntes
			    				if (iCobApunte!=0 && !gestorTMPPAGCOB.SiHayApunte(iCobApunte)){
			    					gestorTMPPAGCOB.GrabaPagares(iCobApunte);
			    					gestorTMPPAGARES.Acerado();
			    				}	
				    		}
						 	
					 	}while(rdr1.moveToNext());
					 }
					 rdr1.close();
					
				}
				catch(Exception err){
					Aviso("ERROR (CargaPen)" + err.getMessage());
				}
			
		}		
		
		/**
		 * Returns true when the customer has Pcob documents due after today, applying the same
		 * agent restriction as CargaPen. ExecuteScalar counts rows, and its -1 error value also
		 * gives false.
		 */
		private boolean MasVencidos(){
			boolean lRes;
			int iNum;
			
			try{
		
				lRes = false;			
				String cHasta,cQuery;
				cHasta = pcVtoHasta;	
				
				if (oAgente.getCOB().substring(3,4).equals("1")){
					
				
					cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoFeV > '" + cHasta + "' " 
							+ "AND Pcob.fcPcoCod = '" + pcCodCli + "'"   
							+ " AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(),"%d", oGeneral.getAge());
												
					iNum = ExecuteScalar(cQuery);
				}
				else{
					cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoFeV > '" + cHasta + "' " 
							+ "AND Pcob.fcPcoCod = '" + pcCodCli + "'"; 
						
					iNum = ExecuteScalar(cQuery);
				}				
			
			     if (iNum > 0) 
					 lRes = true;
			}
			catch(Exception err){
				Aviso("ERROR (Masvencidos)" + err.getMessage());
				return false;
			}
							
			return lRes;
		}
	
		/**
		 * Reads every TmpCob row into Lista_pencobro, sets the selection flags, attaches a new
		 * adapter, and installs the row click listener that opens the line dialog.
		 */
		private void Llenalist(){
		 
			String cQuery = "SELECT * FROM TmpCob";
					
			crTmp = db.rawQuery(cQuery, null);		
			Lista_pencobro.clear();
			String cSiChecked; 
			int[] intArray = new int[100];
			piSize = 0;
		   	if (crTmp.moveToFirst()) {
		   		do { 
		   			cSiChecked = "N";
		   			oTmpCob = new TmpCob(crTmp.getInt(0), crTmp.getString(1),crTmp.getInt(2), 
                    	    	crTmp.getString(3),crTmp.getInt(4), crTmp.getInt(5), 
                    	    	crTmp.getFloat(6),crTmp.getInt(7),crTmp.getFloat(8),
                    	    	crTmp.getFloat(9),crTmp.getFloat(10),crTmp.getString(11),
                    	    	crTmp.getString(12),crTmp.getString(13),crTmp.getString(14),
                    	    	crTmp.getFloat(15),crTmp.getString(16),crTmp.getString(17),
                    	    	crTmp.getFloat(18),crTmp.getString(19),crTmp.getInt(20),
                    	    	crTmp.getInt(21),crTmp.getFloat(22),crTmp.getFloat(23),
                    	    	crTmp.getFloat(24),crTmp.getFloat(25),crTmp.getFloat(26),
                    	    	crTmp.getFloat(27),crTmp.getFloat(28),crTmp.getString(29),
                    	    	crTmp.getString(30),crTmp.getInt(31),crTmp.getInt(32));
		   			
		   			// A row counts as selected when its mark flag is "1" and nothing is pending;
		   			// the flag is kept only for the first 100 rows.
		   			if (crTmp.getString(14).trim().equals("1")){	
		   				//Pendiente a cero
		   				if (crTmp.getFloat(8)==0)	   				
		   					cSiChecked = "S";
		   			}
		   			
		   		
		   			if (cSiChecked.equals("S")){
		   				if (piSize < 100){ 
		   					intArray[piSize] = 1; 
		   				} 		   				
		   			}
		   			
             		 
		            Lista_pencobro.add(oTmpCob);
		            piSize++;

             	}while(crTmp.moveToNext());
             }
             crTmp.close();
             
             

             // itemSelection is sized to the row count, and onSaveInstanceState stores it.
             itemSelection = new boolean[piSize];
             
             for (int i = 0; i < intArray.length; i++){ 
                  if(intArray[i] == 1){
                         itemSelection[i] = true; 
 			     }
             }
            
             adapter = new TmpCobroAdapter(this, Lista_pencobro);
             lvPenCob.setAdapter(adapter);
             //Listener
             lvPenCob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int position, long id){
 
                	 // plSiDialogo blocks a second dialog while one is open; it is set false after
                	 // the click and set back to true by the dialog's close listener or by Aviso's
                	 // button.
                	 if (plSiDialogo){
                		 
                		// Clears the saved payment breakdown before a new line dialog starts.
                		GrabarSharesCero();
                     	 
                     	TmpCobroAdapter adapter = (TmpCobroAdapter) parent.getAdapter();
 
                     	// The item id is the TmpCob index (see getItemId), so the row is looked up
                     	// again from the table instead of from the list.
                     	int iInd = (int) adapter.getItemId(position);
                     						
         				oTmpCob = gestorTMPCOB.leeInd(iInd);
         				
         				// A row locked with fcM "1" cannot be edited when the agent lacks modify
         				// rights.
         				if (oTmpCob!=null && oTmpCob.getFcM().trim().equals("1") && !plAgeModiCob){
    						Aviso("Modificacion no disponible");
         				}else
	         				if (oTmpCob==null)
	         					Aviso("No encontrado");
	         				else{
	         					
	         				
	         					// The dialog opens only when no earlier note is still waiting for
	         					// confirmation.
	         					if (compruebaPagareSinCobrar()){
	         						
			         				//lanzar Dialog
			         					DialogoLIN(oTmpCob.getInd(), oTmpCob.getDoc(), oTmpCob.getEje(), oTmpCob.getSer(),
			                                       oTmpCob.getCen(), oTmpCob.getTer(), oTmpCob.getNum(),
			                                       oTmpCob.getVto(), oTmpCob.getPen(), oTmpCob.getCob(),
			                                       oTmpCob.getEfe(), oTmpCob.getDos(), oTmpCob.getFec(),
			                                       oTmpCob.getFeV(), oTmpCob.getFcM(), oTmpCob.getTotDoc(),
			                                       oTmpCob.getPagare(), oTmpCob.getPagVto(),oTmpCob.getPag(),
			                                       oTmpCob.getTip(),oTmpCob.getiApunte(),
			                                       oTmpCob.getdAppsMovil(), oTmpCob.getdTarjeta(), oTmpCob.getdTalon(), oTmpCob.getdPagare(), oTmpCob.getdTransferencia(), oTmpCob.getdPicos(), oTmpCob.getdOtros(), oTmpCob.getcPagareNum(), oTmpCob.getcPagaeVto());
			                                       
	         					}
	         					else
	         						Aviso("Debe de confirmar primero el pagaré anterior");
			         				
	         				}
                		
                   	 
                   	 plSiDialogo = false;
                	 
                 }
                 	
                	 
                 }
 
             });
		}
		
		private int CuentaChecked(){
			// Counts rows that are marked and have nothing pending. COUNT always returns one row,
			// so reading column 0 is valid even when the table is empty, giving 0.
			int iRes;
			String cQuery = "SELECT COUNT (fiTmp_Ind) FROM TmpCob WHERE TmpCob.fdPen = 0 AND TmpCob.fcM = '1'";

			Cursor rdr4 = db.rawQuery(cQuery, null);

			rdr4.moveToFirst(); 

			iRes = rdr4.getInt(0);

			rdr4.close();
			
			return iRes;
		}

		private void RellenaList(){
			// Same rebuild as Llenalist without installing the click listener; the listener is set
			// on the ListView, not on the adapter, so the one from the last Llenalist stays in
			// effect.
			String cQuery = "SELECT * FROM TmpCob";
			crTmp = db.rawQuery(cQuery, null);		
			Lista_pencobro.clear();
			String cSiChecked; 
			int[] intArray = new int[100];
			piSize = 0;
		   	if (crTmp.moveToFirst()) {
		   		do { 
		   			cSiChecked = "N";
		   			oTmpCob = new TmpCob(crTmp.getInt(0), crTmp.getString(1),crTmp.getInt(2), 
                    	    	crTmp.getString(3),crTmp.getInt(4), crTmp.getInt(5), 
                    	    	crTmp.getFloat(6),crTmp.getInt(7),crTmp.getFloat(8),
                    	    	crTmp.getFloat(9),crTmp.getFloat(10),crTmp.getString(11),
                    	    	crTmp.getString(12),crTmp.getString(13),crTmp.getString(14),
                    	    	crTmp.getFloat(15),crTmp.getString(16),crTmp.getString(17),
                    	    	crTmp.getFloat(18),crTmp.getString(19),crTmp.getInt(20),
                    	    	crTmp.getInt(21),crTmp.getFloat(22),crTmp.getFloat(23),
                    	    	crTmp.getFloat(24),crTmp.getFloat(25),crTmp.getFloat(26),
                    	    	crTmp.getFloat(27),crTmp.getFloat(28),crTmp.getString(29),
                    	    	crTmp.getString(30),crTmp.getInt(31),crTmp.getInt(32));
		   			
		   			if (crTmp.getString(14).trim().equals("1")){	
		   				//Pendiente a cero
		   				if (crTmp.getFloat(8)==0)	   				
		   					cSiChecked = "S";
		   			}
		   			
		   		
		   			if (cSiChecked.equals("S")){
		   				if (piSize < 100){ 
		   					intArray[piSize] = 1; 
		   				} 		   				
		   			}
		   			
             		 
		            Lista_pencobro.add(oTmpCob);
		            piSize++;

             	}while(crTmp.moveToNext());
             }
             crTmp.close();
             
             

             itemSelection = new boolean[piSize];
             
             for (int i = 0; i < intArray.length; i++){ 
                  if(intArray[i] == 1){
                         itemSelection[i] = true; 
 			     }
             }
          
	         adapter = new TmpCobroAdapter(this, Lista_pencobro);
	         lvPenCob.setAdapter(adapter);

		}
		/**
		 * Applies the line dialog's result to one TmpCob row, and only when cRes is "YES". The
		 * breakdown is kept in fields for the next breakdown screen. A zero note amount empties
		 * TmpPagares. arChecks is cleared whatever the result.
		 */
		private void CierraDialogo(int iInd, String cRes, float dPag, float dEfec, String cPagare, String cFecPagare,float dAppsMovil,float dTarjeta,float dTalon,float dPagare,float dTransferencia,float dPicos,float dOtros,String cPagareNUM,String cPagareVto){
			
			String cCommand;
			float dYaPen,dYaCob;
			float dPenNew;
			
			if (cRes.trim().equals("YES")){
				pdAppsMovil=dAppsMovil;
				pdTarjeta=dTarjeta;
				pdTalon=dTalon;
				pdPagare=dPagare;
				pdTransferencia=dTransferencia;
				pdPicos=dPicos;
				pdOtros=dOtros;
				pcPagareNUM=cPagareNUM;
				pcPagareVto=cPagareVto;
				
				
				if (dPagare==0){
					
					//borrar Pagare actualizado tmpPagares
					cCommand = "DELETE FROM TmpPagares";      
					db.execSQL(cCommand);
				}

				// "RecogePagare" means a note must be entered: the row is rewritten and, if
				// something was paid, the note screen opens for the non-cash part; for example
				// paid 100 with cash 40 gives a note of 60.
				if (cPagare.trim().equals("RecogePagare")){
					 
					//actualizar tmpCobros y pedir el pagare

					    	oTmpCob = gestorTMPCOB.leeInd(iInd);
	
				    		if (oTmpCob==null) 
				    			Aviso("No grabado el cobro");	
				    		else{						    			
				    			//Calculo de Importe Pendiente
					    		dYaPen = MdShared.Redondea(oTmpCob.getPen(),2);
					    		dYaCob = MdShared.Redondea(oTmpCob.getCob(),2);
					    		// New pending is old pending plus old collected minus the new
					    		// payment; for example 30 + 20 - 45 = 5.
					    		dPenNew = dYaPen + dYaCob - dPag; 				    		
					    		
								gestorTMPCOB.ReGrabaCHK(iInd, dPenNew, dPag, dEfec, cPagare, cFecPagare,
													   0f, dAppsMovil, dTarjeta, dTalon, dPagare, dTransferencia, dPicos, dOtros, cPagareNUM, cPagareVto, 0);
					    																												
													
								if (dPag != 0){
									pdTOTPagare = MdShared.Redondea((dPag - dEfec),2);
									NewPagare(pdTOTPagare,oTmpCob.getFeV());
									
									plSwUnoSolo = true;
									
									plModifica = true;
									plCobModifica = true;		
									
								}
								else{
									plModifica = true;
									plCobModifica = true;		
									RellenaList();						
								}  
				    		}
				
				}
				else{
					
					
					oTmpCob = gestorTMPCOB.leeInd(iInd);
	
					if (oTmpCob==null)
						Aviso("No grabado el cobro");	
					else{
					    	
						// The entered notes are kept only if their total equals this row's note
						// amount; otherwise TmpPagares is emptied. ValidaPagares relies on oTmpCob
						// having just been read for this row and on plSwUnoSolo being set.
						plSwUnoSolo = true;
						
					   if (dPagare!=gestorTMPPAGARES.Acumulado()){
					    	//borrar temporal de pagares
					    	gestorTMPPAGARES.Acerado();
					    }
					    else{
					    	//agrupar ,borrar detalle y apunte a cero
					    	if (gestorTMPPAGARES.Hay())
					    		ValidaPagares();
					    }
				    	
			    		//Calculo de Importe Pendiente
			    		dYaPen = MdShared.Redondea(oTmpCob.getPen(),2);
			    		dYaCob = MdShared.Redondea(oTmpCob.getCob(),2);
			    		dPenNew = dYaPen + dYaCob - dPag; 
			    						    		
					    gestorTMPCOB.ReGrabaCHK2(iInd, dPenNew, dPag, dEfec, cPagare, cFecPagare,
								   0f, dAppsMovil, dTarjeta, dTalon, dPagare, dTransferencia, dPicos, dOtros, cPagareNUM, cPagareVto, 0);
	
				    	plModifica = true;
	
				    	plCobModifica = true;		
	 
				    	RellenaList();
				    }	
				}    

			}
			
			arChecks.clear();

		  			 
		}
		
		/**
		 * Copies the row's values into the dialog's fields and shows it; the answer comes back
		 * through myListener.finDialogo.
		 */
		private void DialogoLIN(int iInd, String cDoc,int iEje,String cSer,int iCen,int iTer,float dNum,int iVto,
        float dPen,float dCob,float dEfe , String cDos, String cFec,String cFeV, String fcM, float dTotDoc,String cPagare,String cPagVto,float dPag,String cTip,int iApunte, 
        float dAppsMovil,float dTarjeta,float dTalon,float dPagare,float dTransferencia,float dPicos,float dOtros,String cPagareNum,String cPagareVto){

			PendCobroDialog cdd=new PendCobroDialog(this, myListener);

			cdd.piInd = iInd;
			cdd.pcDocu = cDoc;
			cdd.piEje = iEje;
			cdd.pcSer = cSer;
			cdd.piCen = iCen;
			cdd.piTer = iTer;
			cdd.pdNum = iVto;
			cdd.pdPen = MdShared.Redondea(dPen,2);
			cdd.pdCob = dCob;
			cdd.pdEfe = dEfe;
			cdd.pcFec = cFec;
			cdd.pcFev = cFeV;
			cdd.pcPagare = cPagare;
			cdd.pcFecVto = cPagVto;
			cdd.pdTotDoc = dTotDoc;
			cdd.piApunte = iApunte;
			cdd.dGenMaxEfe = oGeneral.getMaxEfe();
			cdd.cAgeVAR = oAgente.getVAR();
			cdd.plUsuPagares = plUsuPagares;
			
			cdd.pdAppsMovil = dAppsMovil;
			cdd.pdTarjeta = dTarjeta;
			cdd.pdTalon = dTalon;
			cdd.pdPagare = dPagare;
			cdd.pdTransferencia = dTransferencia;
			cdd.pdPicos = dPicos;
			cdd.pdOtros = dOtros;
			cdd.pcPagareNUM = cPagareNum;
			cdd.pcPagareVto = cPagareVto;
			
			cdd.pcCliente = oCliente.getCodigo();
			cdd.piDeCli = oCliente.getDE();
			cdd.pcShLicencia = pcShLicencia;
			

			// The dialog cannot be dismissed by touching outside it, so it always closes through
			// its own buttons and the listener.
			cdd.setCanceledOnTouchOutside(false);
			cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			cdd.show();

			
		}
		
		/**
		 * Every manager wraps the same db; these must be recreated whenever db is reopened, as
		 * onActivityResult does.
		 */
		private void CargaGestores(){
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorTMPCOB = new GestorTmpCob(db);
			gestorTMPPAGCOB = new GestorTmpPagCob(db);
			gestorTMPPAGARES = new GestorTmpPagares(db);
			gestorPAGARES = new GestorPagares(db);
			gestorCOBROS = new GestorCobros(db);
			gestorORDRUT = new GestorOrdRutas(db);
			gestorCLI = new GestorCliente(db);
			gestorAUDI = new GestorAuditoria(db);
			gestorAUDIGPS = new GestorAuditoriaGPS(db);
		}
		
		private boolean CargaGenerales(){
			// Returns false when no general row exists or reading fails; daily mode is set only
			// when FUN position 2 is "1" and SelCli is "3".
			try{
				oGeneral = gestorGEN.leeGeneral();
				
				if (oGeneral == null)
					return false;
				
				if (oGeneral.getFun().substring(2,3).trim().equals("1") && oGeneral.getSelCli().trim().equals("3"))
					plVisDiaria = true;
				
				return true;
			}
			catch(Exception err){
				return false;
			}
		}
		
		private boolean CargaCliente(){
			// The DE is passed as a plain decimal string; a missing customer or any exception
			// gives false.
			try{
				oCliente = gestorCLI.leeCliente(pcCodCli, String.format(Locale.getDefault(),"%d", piDE));
			}
			catch(Exception err){
				Toast.makeText(this, err.getMessage(), Toast.LENGTH_LONG).show();
				return false;
			}
			
			return oCliente != null;
		}
		
		private boolean CargaAgente(){
			// Needs oGeneral already loaded, because the agent code comes from the general
			// settings.
			try{
				oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			}
			catch(Exception err){
				return false;
			}
			
			return oAgente != null;
		}
		
		/**
		 * Holds one row's views and is stored as the row view's tag, so that a recycled row can
		 * skip findViewById.
		 */
		public static class CCViewHolder {
	        private CheckBox checkBox;
	        private TextView textViewDoc;
	        private TextView textViewInd;
	        private TextView textViewImp;
	        private TextView textViewPen;
	        private EditText editViewCob;
	        private TextView textViewFD;
	        private TextView textViewFV;
	        private TextView textViewVto;
	        private Button btnInfo;
	        

	        public CCViewHolder() {}
	        
	        public CCViewHolder(CheckBox checkBox,TextView textViewDoc,TextView textViewInd,TextView textViewImp,TextView textViewPen,EditText editViewCob,TextView textViewFD,TextView textViewFV,TextView textViewVto,Button btnInfo) {
	        	        	        	
	        	this.checkBox = checkBox;
	        	this.textViewDoc = textViewDoc;
	        	this.textViewInd = textViewInd;
	        	this.textViewImp = textViewImp;
	        	this.textViewPen = textViewPen;
	        	this.editViewCob = editViewCob;
	        	this.textViewFD = textViewFD;
	        	this.textViewFV = textViewFV;
	        	this.textViewVto = textViewVto;
	        	this.btnInfo = btnInfo; 
	        }
	        
	        public CheckBox getCheckBox() {
	            return checkBox;
	        }
	
	        public void setCheckBox(CheckBox checkBox) {
	            this.checkBox = checkBox;
	        }	        

	        public TextView getDoc() {
	            return textViewDoc;
	        }
	
	        public void setDoc(TextView textViewDoc) {
	            this.textViewDoc = textViewDoc;
	        }	        

	        public TextView getInd() {
	            return textViewInd;
	        }
	
	        public void setInd(TextView textViewInd) {
	            this.textViewInd = textViewInd;
	        }

	        public TextView getImp() {
	            return textViewImp;
	        }
	
	        public void setImp(TextView textViewImp) {
	            this.textViewImp = textViewImp;
	        }	      

	        public TextView getPen() {
	            return textViewPen;
	        }
	
	        public void setPen(TextView textViewPen) {
	            this.textViewPen = textViewPen;
	        }

	        public EditText getCob() {
	            return editViewCob;
	        }
	
	        /**
	         * This setInd overload takes the EditText and sets the collected-amount field.
	         */
	        public void setInd(EditText editViewCob) {
	            this.editViewCob = editViewCob;
	        }	        

	        public TextView getFD() {
	            return textViewFD;
	        }
	
	        public void setFD(TextView textViewFD) {
	            this.textViewFD = textViewFD;
	        }	   
	        public TextView getFV() {
	            return textViewFV;
	        }
	
	        public void setFV(TextView textViewFV) {
	            this.textViewFV = textViewFV;
	        }
	        public TextView getVto() {
	            return textViewVto;
	        }
	
	        public void setVto(TextView textViewVto) {
	            this.textViewVto = textViewVto;
	        }
	        public Button getBtnInfo() {
	            return btnInfo;
	        }
	
	        public void setBtnInfo(Button btnInfo) {
	            this.btnInfo = btnInfo;
	        }
		}
		
		/**
		 * List adapter over the TmpCob items; getItemId returns the TmpCob index, which the click
		 * listener uses to read the row back from the table.
		 */
		public class TmpCobroAdapter extends BaseAdapter {
			protected Activity activity;
			protected ArrayList<TmpCob> items;
			private final LayoutInflater inflater;
			
			public TmpCobroAdapter(Activity activity, ArrayList<TmpCob> items) {
				this.activity = activity;
				this.items = items;
				this.inflater = LayoutInflater.from(activity);
			}
		 
			@Override
			public int getCount() {
				return items.size();
			}
		 
			@Override
			public Object getItem(int position) {
				return items.get(position);
			}
		 
			@Override
			public long getItemId(int position) {
				return items.get(position).getInd();
			}
		
			class ViewHolder{
				TextView VHDoc;
				CheckBox VHChk;
				TextView VHInd;
				EditText VHCob;
		    	TextView VHPen;
		    	TextView VHImp;
		    	Button VHInf;
			}
		
			/**
			 * Binds one row. A new view is inflated and its listeners are wired once, and a
			 * recycled view takes its views from the CCViewHolder tag. Listeners read the index
			 * from the tvIND text and the item from the checkbox tag, both refreshed on each bind,
			 * so they follow whatever row the view now shows. Each call also runs a Pcob query for
			 * the display text.
			 */
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				EditText editViewCob; 
		    	TextView textViewDoc;
		    	TextView textViewInd;
		    	TextView textViewPen;
		    	TextView textViewImp;
		    	TextView textViewFD;
		    	TextView textViewFV;
		    	TextView textViewVto;
		
				
				String cWF1;
		    	Button btnInfo;
		    	CheckBox checkBox;
		    	final TmpCob oTmpCobV = (TmpCob) getItem(position);
		    	
		    	// A null result is treated as no override text.
		    	String cPcoRes = penCobroRes(oTmpCobV);
		    	
		    	if (cPcoRes==null)
		    		cPcoRes = "";
		    	
		    	if (convertView == null) {
		    		convertView = inflater.inflate(R.layout.item_pencobro, null);
		    		
		    		final CheckBox checkBox1 = (CheckBox) convertView.findViewById(R.id.chkPag);
		    		textViewDoc = (TextView) convertView.findViewById(R.id.tvDocumento);
		    		final TextView textViewInd1 = (TextView) convertView.findViewById(R.id.tvIND);
		    		textViewImp = (TextView) convertView.findViewById(R.id.tvimp);
		    		final TextView textViewPen1 = (TextView) convertView.findViewById(R.id.tvPendiente);
		    		final EditText editViewCob1 = (EditText) convertView.findViewById(R.id.editText1);
		    		
		    		textViewFD = (TextView) convertView.findViewById(R.id.tvFechaD);
		    		textViewFV = (TextView) convertView.findViewById(R.id.tvFechaV);
		    		textViewVto = (TextView) convertView.findViewById(R.id.tvVto);
		    		
		    		final Button btnInfo1 = (Button) convertView.findViewById(R.id.btninfo);
		    		
	    			
			        convertView.setTag(new CCViewHolder(checkBox1,textViewDoc,textViewInd1,textViewImp,textViewPen1,editViewCob1,textViewFD,textViewFV,textViewVto,btnInfo1));
			
	            
			        // Opens the note list for the entry of the row this view now shows.
			        btnInfo1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int iInd = StringToInteger(textViewInd1.getText().toString());
							int iApunte = gestorTMPCOB.leeApunte(iInd);
							InfoPagares(iApunte);	    			
						}

					});
			        
			        // Same tick logic as comprobarSeleccionados, but ticking is refused and undone
			        // while an earlier note is still unconfirmed.
			        checkBox1.setOnClickListener(new View.OnClickListener(){
			        
		    			
			            @Override
			            public void onClick(View v) {     
			            	
			            	CheckBox cb = (CheckBox) v;
			            	
		   	 				boolean lSwRellenar = false;
			                
		   	 				plModifica = true;
			
			   	 			plCobModifica = true;
			   	 				
				   		    	if (cb.isChecked()) {
			
									if (compruebaPagareSinCobrar()){
				   		    			
				   		    			String cw = textViewPen1.getText().toString();
					        		  	
										editViewCob1.setText(cw);
										textViewPen1.setText("0,00");
										int iInd = StringToInteger(textViewInd1.getText().toString());
										
										gestorTMPCOB.MarcaCHK(iInd,true);
										
										Boolean lContinua = true;
										for(int j = 0; j< arChecks.size(); j++){
											int iIndYa = arChecks.get(j);							
											if (iIndYa == iInd){
												lContinua = false;
											}
										}
										if (lContinua){
				
											arChecks.add(iInd);
										}
										
										if (btnInfo1.getVisibility()==View.VISIBLE){
											int iApunte = gestorTMPCOB.leeApunte(iInd);
											//borramos Pagares y cabecera
											gestorTMPPAGCOB.BorraApunte(iApunte);
											
											gestorTMPCOB.AceraApunte(iApunte);
											
											lSwRellenar = true;
										}
										
										TmpCob Lista_pcobro = (TmpCob) cb.getTag();
										
										//Pendiente
										float dPen = Lista_pcobro.getPen();
										//Cobrado
										float dCob = Lista_pcobro.getCob();
										
										Lista_pcobro.setCob(dPen + dCob);
										Lista_pcobro.setPen(0);
										
										if (!plAgeModiCob){
											Lista_pcobro.setFcM("1");
											Lista_pcobro.setFcM("1");						
										}
										else
											cb.setEnabled(true);							
							 			
										adapter.notifyDataSetChanged();
										Totaliza();
									}
									else{
										checkBox1.setChecked(false);
										Aviso("Debe de confirmar primero el pagaré anterior");	
									}	
				   		    	}else{
				   	 			
									String cw = editViewCob1.getText().toString();
									textViewPen1.setText(cw);
									editViewCob1.setText("0,00");
									
									
									int iInd = StringToInteger(textViewInd1.getText().toString());
									
									gestorTMPCOB.MarcaCHK(iInd,false);
									
									// Here the note entry is detected from the row's stored entry
									// number, not from the info button's visibility.
									if (((TmpCob) cb.getTag()).getiApunte()!=0){
										int iApunte = gestorTMPCOB.leeApunte(iInd);
										//borramos Pagares y cabecera
										gestorTMPPAGCOB.BorraApunte(iApunte);
										
										gestorTMPCOB.AceraApunte(iApunte);
										
										lSwRellenar = true;
									}
									
									gestorTMPCOB.MarcaCHK(iInd,false);
									
									TmpCob Lista_pcobro = (TmpCob) cb.getTag();
				   					
									//Cobrado
									float dCob = Lista_pcobro.getCob();
									
									Lista_pcobro.setCob(0);
									Lista_pcobro.setPen(dCob);
									
									if (!plAgeModiCob){
										Lista_pcobro.setFcM("0");	
										Lista_pcobro.setFcM("0");	
									}
									
									cb.setEnabled(true);							
						 			
									adapter.notifyDataSetChanged();
									if(!lSwRellenar)
										RellenaList();
									
									Totaliza();
				   		    	}
			      		    	
								TmpCob oTmpCob = (TmpCob) cb.getTag();
								oTmpCob.setSelected(cb.isChecked());
								
								
								if (lSwRellenar){
									Llenalist();
									Totaliza();
								}
			   	 		    
			            }
			        });
			        
			        checkBox = checkBox1;
			        textViewInd = textViewInd1;
			        textViewPen = textViewPen1;
			        editViewCob = editViewCob1;
			        btnInfo = btnInfo1;
		    	}
		    	else {		    		
		            CCViewHolder viewHolder = (CCViewHolder) convertView.getTag();
		            checkBox = viewHolder.getCheckBox();
		            textViewDoc = viewHolder.getDoc();
		            textViewInd = viewHolder.getInd();
		            textViewImp = viewHolder.getImp();
		            textViewPen = viewHolder.getPen();
		            editViewCob = viewHolder.getCob();
		            
		            textViewFD = viewHolder.getFD();
		            textViewFV = viewHolder.getFV();
		            textViewVto = viewHolder.getVto();

		            btnInfo = viewHolder.getBtnInfo();
		        } 	
		    	
		    	// A locked row (fcM "1") keeps whatever enabled state the view already had when
		    	// the agent cannot modify collections; every other row is enabled.
		    	if (oTmpCobV.getFcM().trim().equals("1")){
		    		if (plAgeModiCob)
		    			checkBox.setEnabled(true);
		    	}
				else
					checkBox.setEnabled(true);	

				// The tag is set on every bind, so the listener always reaches the item now shown.
				checkBox.setTag(oTmpCobV);		                

				// The tick mirrors the data: checked exactly when nothing is pending.
				if (oTmpCobV.getPen()==0)
					checkBox.setChecked(true);
				else
					checkBox.setChecked(false);
	
				// Pcob's fcPcoRes text, when not blank, is shown instead of the document code.
				if (cPcoRes.trim().equals(""))
					textViewDoc.setText(oTmpCobV.getDoc().trim());
				else
					textViewDoc.setText(cPcoRes.trim());

				textViewInd.setText(String.format(Locale.getDefault(),"%d", oTmpCobV.getInd()));
				textViewImp.setText(MdShared.fFormataVer(oTmpCobV.getTotDoc(), 2));
			    textViewPen.setText(MdShared.fFormataVer(oTmpCobV.getPen(), 2));		               
			    editViewCob.setText(MdShared.fFormataVer(oTmpCobV.getCob(), 2));		               	                
			    textViewFD.setText(oTmpCobV.getFec());
			    
  		
	    		// Due dates are stored as YYYYMMDD and shown as DD/MM/YYYY by slicing the
	    		// substrings; a blank value stays blank.
	    		cWF1 = oTmpCobV.getFeV(); 
	    		
	    		//de AAAAMMDD a DD/MM/AAAA
	    		if (cWF1.trim().equals(""))
	    			cWF1 = "";
	    		else
	    			cWF1 = cWF1.substring(6, 8 )+"/"+cWF1.substring(4, 6)+"/"+cWF1.substring(0, 4);
                
	    		textViewFV.setText(cWF1);

		        // Width 2 pads a single digit, so 3 shows as " 3".
		        textViewVto.setText(String.format(Locale.getDefault(),"%2d", oTmpCobV.getVto()));

		        // The info button is visible only for rows tied to a note entry, and
		        // comprobarSeleccionados reads that visibility.
		        if (oTmpCobV.getiApunte()!=0){
		        	btnInfo.setVisibility(View.VISIBLE);
		        }
		        else
		        	btnInfo.setVisibility(View.GONE);
		        

		        
		        return convertView;		        
		        
			}		
	}
	    
		@Override 
		protected void onSaveInstanceState(Bundle outState) { 	    			
			// Saves the selection flags built by Llenalist or RellenaList.
			outState.putBooleanArray("Chequeados", itemSelection);
	        super.onSaveInstanceState(outState);
	    }	    
	    
		@Override
	    public void onRestoreInstanceState(Bundle savedInstanceState) {
		   	   super.onRestoreInstanceState(savedInstanceState);
		   	   
		   	   itemSelection = savedInstanceState.getBooleanArray("Chequeados");
	    }	
		
		/**
		 * Opens a writable database through GestorBD; on failure it shows the message and returns
		 * false.
		 */
		public boolean AbrirBD(){
	    	boolean lRes = true;
	    	
	     	try{
	     		myBDAdapter = new GestorBD(this);
	     		db = myBDAdapter.getWritableDatabase();	     		
			}
			catch (Exception err) {
				Toast.makeText(this, err.getMessage(), Toast.LENGTH_LONG).show();
				lRes = false;
	     	}
	     	
	     	return lRes;
	    } 
		
		public void leeParametros(){
			// The licence string appears in Aviso's title and is passed to PendCobroDialog.
			SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);  
			pcShLicencia = prefe.getString("licencia", "");
		}
	    
		private void Salida(){
			// Closes the database, returns result code 3 to the caller, and finishes.
			if (db != null) db.close();
		      			      
		    setResult(3);   
		    
			this.finish();
		}
		
		/**
		 * Saves after a blocking confirmation. Mixed document types are refused. When GrabaFinal
		 * reports an error a warning screen opens; otherwise the table is reloaded, the route
		 * updated, and the screen either prints or exits.
		 */
		private void Grabar(){
			 
        	DialogoAviso("Recogida cobros anteriores", "", "¿Confirma grabar cobros recogidos?", true);
			    
			if (plResul){
			
				if (SiMultiCob()){
					
					Aviso("Tipos documento deben ser iguales");
					
				}
				else{
					
		    		GrabaFinal();
		    		if (plError){

						Intent i = new Intent(this, FrmMensaje.class);
						i.putExtra("titulo", "AVISO");
						i.putExtra("tv1", "El desglose de pagos no concuerda con el total de los documentos.");
						i.putExtra("tv2", "");
						i.putExtra("tv3", "");
						
						i.putExtra("Ventana", "FrmPendCobro");	  
		            	startActivityForResult(i, piResulMensaje);	
						
					}
					else{
						// Cleared before reloading, so that leaving afterwards does not ask about
						// lost changes.
						plCobModifica = false;
		    			CargaPen();
			    		GrabaNextVisita();
			    		MarcaVisita();
			    		
			    		// Prints only when something was collected, printing is allowed and the
			    		// button is showing; otherwise the screen closes.
			    		if (pdTotCob!=0 && oAgente.getIMP().substring(2,3).equals("1")
			    				&& btnPrint.getVisibility()== View.VISIBLE)
							Imprimir();
						else
							Salida();
					}			    			
	    		    
				}				

         	}
		}
		
		private String penCobroRes(TmpCob oTmpCob) {
			// Returns fcPcoRes of the last Pcob row that matches the customer and document key
			// without the due date; "" when none matches. cQDE stays empty, so no DE filter
			// applies.
			String cQDE = "";
			String cRes = "";
			
			String cQuery = "SELECT pCob.fcPcoRes FROM Pcob WHERE Pcob.fcPcoCod = '" + pcCodCli + "' " + cQDE 
                  + " AND Pcob.fiPcoEje = " + oTmpCob.getEje() + " AND Pcob.fcPcoSer = '" + oTmpCob.getSer() + "' "  
                  + " AND Pcob.fiPcoCen = " +  oTmpCob.getCen() + " AND Pcob.fiPcoTer = " + oTmpCob.getTer()
                  + " AND Pcob.fdPcoNum = " + oTmpCob.getNum();						

	    	Cursor rdr1 = db.rawQuery(cQuery, null);		

	    	if (rdr1.moveToFirst()) {				    	
	    		
				do { 
					cRes = rdr1.getString(0);
					
			 	}while(rdr1.moveToNext());
			}
	    	rdr1.close();
	    	
			return cRes;
		}
		
		private boolean SiMultiCob(){
			
			// Returns true when the rows with a non-zero collected amount include more than one of
			// the types "N", "A" and "F"; for example one "F" row and one "A" row give 1 + 1 = 2,
			// which is true.
			boolean llRes = false;
			int liNumNE = 0;
			int liNumALB = 0;
			int liNumFAC = 0;
			
			String cQuery = "SELECT fdCob, fcTmpTip, fdCob  FROM TmpCob ORDER BY fcM";
			
			Cursor rdr = db.rawQuery(cQuery, null);
			try{
			 if (rdr.moveToFirst()) {
				 do { 
					 if (rdr.getFloat(0)!=0){						 
						if (rdr.getString(1).trim().equals("N"))
							liNumNE = 1; 
						if (rdr.getString(1).trim().equals("A"))
							liNumALB = 1; 
						if (rdr.getString(1).trim().equals("F"))
							liNumFAC = 1; 
					 }
	
	    		 }while(rdr.moveToNext());
			  }
						
			rdr.close();
			}  
			catch(Exception err){
				rdr.close();
			}
			
			if (liNumNE + liNumALB + liNumFAC >1)
				llRes = true;
			
			return llRes;
		}
		

		/**
		 * Writes the scratch table to Cobros in two passes. The first pass only checks that each
		 * row's payment breakdown matches its amount and sets plError on a mismatch. The second
		 * pass, inside a transaction and only without an error, replaces the saved Cobros for
		 * every marked row. The table is then reloaded and the change is audited, with GPS
		 * coordinates when available.
		 */
		private void GrabaFinal(){
			
			float dPen,dTOT;
			String cHora, cDoc, cSer, cDos,cFecVto,cVtoPag,cPagare;
			int iYaApunte, iCobApunte, iNewApunte, iEje, iCen ,iTer, iBorrApunte,iDevo;
			int iVto,iNuevoID;
			float dNum;
			float dImpPag;
			String cTip;
			
			float dEfe,dCob = 0F;
			Cursor rdr2;
			
			//Marcadores AUDI
	        boolean plMod = false,plGrabados = false;
	        String cComMod = "",cComNew = "";
			float dAntesCob = 0,dNewCob = 0;
			
			// iCobApunte is the base for new entry numbers, so scratch entry n becomes base + n in
			// Cobros.
			iNewApunte = 0;
			//Obtenemos el proximo apunte para los cobros
			iCobApunte = gestorCOBROS.sigApunteID();
			
			float dAppsMovil,dTarjeta,dTalon,dPagare,dTransferencia,dPicos,dOtros;
			String cPagareNUM,cPagareVto;
			int iMultiple;
			
			/*
			 * Comprobamos totales correctos
			 *      
			 * Comprobación Multiples 
			 * - si cierto que total cobros sea igual a total desglose
			 */
			
			plError = false;
		    String cQuery2 = "SELECT * FROM TmpCob ORDER BY fcM";
			Cursor rdr1 = db.rawQuery(cQuery2, null);	
			
			try{
				
				if (rdr1.moveToFirst()) {				    	
					
					do { 
						
						// A row without a multiple id, and either with no entry or with a non-zero
						// note amount, must have its collected amount (col 9) equal its cash (col
						// 10) or equal cash plus the breakdown columns 22 to 28; for example 100 =
						// 60 cash + 40 card passes.
						if (rdr1.getInt(31)==0 && (rdr1.getInt(21)==0 || (rdr1.getInt(21)!=0 && rdr1.getInt(25)!=0 ))){
												
							if (rdr1.getFloat(10) != rdr1.getFloat(9))							
								if(rdr1.getFloat(9) != MdShared.Redondea((rdr1.getFloat(10)+rdr1.getFloat(22)+rdr1.getFloat(23)+rdr1.getFloat(24)+rdr1.getFloat(25)+rdr1.getFloat(26)+rdr1.getFloat(27)+rdr1.getFloat(28)),2))								
									plError = true;

						}
						else{
							
							// A multiple row: the collected amounts of all rows sharing the id
							// must equal this row's cash plus breakdown, because that breakdown
							// covers the whole group.
							if (rdr1.getInt(31)!=0){
								
								if ((obtenerPagado(rdr1.getInt(31),true))!= MdShared.Redondea((rdr1.getFloat(10)+rdr1.getFloat(22)+rdr1.getFloat(23)+rdr1.getFloat(24)+rdr1.getFloat(25)+rdr1.getFloat(26)+rdr1.getFloat(27)+rdr1.getFloat(28)),2))
									plError = true;									
								
							}
							else{
		
								// An entry row with no note amount: collected for the entry's rows
								// must equal the sum of its notes in TmpPagCob.
								if (rdr1.getInt(21)!=0)						
									if (obtenerPagado(rdr1.getInt(21),false) != obtenerPagadoPagares(rdr1.getInt(21)))
										plError = true;											
							}	
							
						}						

					}while(rdr1.moveToNext());
				}
				rdr1.close();
							
			}
			catch(Exception err){
				rdr1.close();
			}
			
			cQuery2 = "SELECT * FROM TmpCob ORDER BY fcM";
			// Everything from here to endTransaction is all-or-nothing; an exception skips
			// setTransactionSuccessful, so SQLite rolls the writes back.
			db.beginTransaction();
			
			rdr1 = db.rawQuery(cQuery2, null);		
			
			try{
			
				if (!plError){
				
					if (rdr1.moveToFirst()) {
						
						do { 
							
							// Only marked rows, or rows with column 32 equal to 1, are written.
							if (rdr1.getString(14).trim().equals("1") || rdr1.getInt(32)==1){
															
								dPen = rdr1.getFloat(8);
								dCob = rdr1.getFloat(9);
								dEfe = rdr1.getFloat(10);
								dTOT = rdr1.getFloat(11);
								//Redondeamos
								dPen = MdShared.Redondea(dPen,2);
								dCob = MdShared.Redondea(dCob,2);
								dEfe = MdShared.Redondea(dEfe,2);
								dTOT = MdShared.Redondea(dTOT,2);
								
								
					    		cDoc = rdr1.getString(1);
					    		iEje = rdr1.getInt(2);
					    		cSer = rdr1.getString(3);
					    		iCen = rdr1.getInt(4);
					    		iTer = rdr1.getInt(5);
					    		dNum = rdr1.getFloat(6);
					    		iVto = rdr1.getInt(7);
					    		
					    		cDos = rdr1.getString(11);
					    		cFecVto = rdr1.getString(13);
					    		
					    		cPagare = "";
					    		cVtoPag = "";
					    		dImpPag = rdr1.getFloat(18);
					    		cTip = rdr1.getString(19);
					    		
					    		iDevo = rdr1.getInt(20);
					    		
					    		iYaApunte = rdr1.getInt(21);

					    		
					    		dAppsMovil = rdr1.getFloat(22);
						        dTarjeta = rdr1.getFloat(23);
						        dTalon = rdr1.getFloat(24);
						        dPagare = rdr1.getFloat(25);
						        dTransferencia = rdr1.getFloat(26);
						        dPicos = rdr1.getFloat(27);
						        dOtros = rdr1.getFloat(28);
						        cPagareNUM = rdr1.getString(29);
						        cPagareVto = rdr1.getString(30);    		
						        iMultiple = rdr1.getInt(31);
						        
	
						    	//borramos los registros anteriores antes de grabar
						    	String cQuery3 = "SELECT * FROM Cobros WHERE fcCobCod = '" + pcCodCli + "' AND Cobros.fiCobEje = " + String.format(Locale.getDefault(),"%04d", iEje) + " AND Cobros.fcCobSer = '" + cSer +  "' AND Cobros.fiCobCen = " + String.format(Locale.getDefault(),"%d", iCen) + " AND Cobros.fiCobTer = " + String.format(Locale.getDefault(),"%02d", iTer) + " AND Cobros.fdCobNum = " + String.format(Locale.getDefault(),"%f", dNum).replace(",", ".") + " AND Cobros.fiCobVto = " + String.format(Locale.getDefault(),"%02d", iVto) + " AND Cobros.fcCobDocum = '" + cDoc +  "' AND Cobros.fiCobNumDevo = " + String.format(Locale.getDefault(),"%d", iDevo);
						    	
						    	// Saved rows for this document are removed first so the new values
						    	// replace them: the notes of their entries are deleted, other
						    	// Cobros rows pointing to those entries get entry 0, and then the
						    	// rows themselves are deleted. The audit notes the document and
						    	// its amount.
						    	if (ExecuteScalar(cQuery3)>0){
						    		//BORRAMOS cobros realizados para permitir modificaciones
				    				cQuery3 = "SELECT fiCobApunte FROM Cobros WHERE fcCobCod = '" + pcCodCli + "' AND Cobros.fiCobEje = " + String.format(Locale.getDefault(),"%04d", iEje) + " AND Cobros.fcCobSer = '" + cSer +  "' AND Cobros.fiCobCen = " + String.format(Locale.getDefault(),"%d", iCen) + " AND Cobros.fiCobTer = " + String.format(Locale.getDefault(),"%02d", iTer) + " AND Cobros.fdCobNum = " + String.format(Locale.getDefault(),"%f", dNum).replace(",", ".") + " AND Cobros.fiCobVto = " + String.format(Locale.getDefault(),"%02d", iVto) + " AND Cobros.fcCobDocum = '" + cDoc +  "' AND Cobros.fiCobNumDevo = " + String.format(Locale.getDefault(),"%d", iDevo);
						    				
						    				rdr2 = db.rawQuery(cQuery3, null);		
	
							    			if (rdr2.moveToFirst()) {
							    				do{
							    					iBorrApunte = rdr2.getInt(0);									
	
							    					if (iBorrApunte!=0){
	
														String cComm1 = "DELETE FROM Pagares WHERE Pagares.fiPGApunte = " + iBorrApunte;
						    	    					db.execSQL(cComm1);
						    		    					
						    	    					String cComm = "UPDATE Cobros SET fiCobApunte = 0 WHERE fiCobApunte = " + iBorrApunte;
						    	    					db.execSQL(cComm);										    					
	
													 }
							    					
							    				}while(rdr2.moveToNext()); 
							    			}
							    			rdr2.close();
						

							    			plMod = true;
							    			cComMod = cDoc;
							    			dAntesCob = dCob;
						    			
						    				    						    			
							    			String cComm1 = "DELETE FROM Cobros WHERE fcCobCod = '" + pcCodCli + "' AND Cobros.fiCobEje = " + String.format(Locale.getDefault(),"%04d", iEje) + " AND Cobros.fcCobSer = '" + cSer +  "' AND Cobros.fiCobCen = " + String.format(Locale.getDefault(),"%d", iCen) + " AND Cobros.fiCobTer = " + String.format(Locale.getDefault(),"%02d", iTer) + " AND Cobros.fdCobNum = " + String.format(Locale.getDefault(),"%f", dNum).replace(",", ".") + " AND Cobros.fiCobVto = " + String.format(Locale.getDefault(),"%02d", iVto) + " AND Cobros.fcCobDocum = '" + cDoc +  "' AND Cobros.fiCobNumDevo = " + String.format(Locale.getDefault(),"%d", iDevo);
	
						    				db.execSQL(cComm1);	
	
						    			}
						    			
						    			// A marked row with nothing collected ends with its old
						    			// Cobros removed and no new row.
						    			if (dCob!=0){
	
											//Obtenemos Fechahora actual
								         	cHora = getHoraActual();
							         	
								         	cComNew = cDoc;							        	
								         	dNewCob = dCob;

								         	
								         	// For example base 50 and scratch entry 2 give 52;
								         	// rows that shared a scratch entry share the new
								         	// number.
								         	if (iYaApunte!=0 )
								         		iNewApunte = iCobApunte + iYaApunte;
								         	else
								         		iNewApunte = 0;
								         	
								         	iNuevoID = gestorCOBROS.siguienteID();
								         	
								         	// Amounts are written with two decimals and a point;
								         	// the total column also receives the collected amount,
								         	// and the note fields are written empty.
								         	String cComm1 = "INSERT INTO Cobros(fiCob_Ind, fcCobCod, fiCobEje, fcCobSer, fiCobCen, fiCobTer, " +
											         	 	"fdCobNum, fiCobVto, fcCobDocum, fcCobDos, fiCobAgente, fcCobFea, fdCobCobrado, " +
											         	 	"fdCobEfectivo, fcCobFeV, fcCobHora, fdCobTotal, fcCobPagare, fcCobPagVto, fdCobImpPag, fcCobTip, fiCobNumDevo, fiCobApunte" +
											         	 	",fdCobAppsMovil , fdCobTarjeta ,fdCobTalon , fdCobPagare , fdCobTransferencia , fdCobPicos ,fdCobOtros ,fcCobPagareNum , fcCobPagareVto" +
											         	 	",fiCobMultiple ) VALUES (" +
											         	 String.format(Locale.getDefault(),"%d", iNuevoID) + ",'" + pcCodCli + "'," + String.format(Locale.getDefault(),"%04d", iEje) + ",'" + cSer + "'," + 
											         	 String.format(Locale.getDefault(),"%d", iCen) + "," + String.format(Locale.getDefault(),"%02d", iTer) + "," +
											         	 String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") + "," + String.format(Locale.getDefault(),"%02d", iVto) + ",'" + cDoc + "','" +
											         	 cDos + "'," + String.format(Locale.getDefault(),"%d", oGeneral.getAge()) + ",'" + getFechaActual() + "'," +
											         	 String.format(Locale.getDefault(), "%.2f", dCob).replace(",", ".") + "," + String.format(Locale.getDefault(), "%.2f", dEfe).replace(",", ".") + ",'" +
											         	 cFecVto + "','" + cHora +
											
											         	 "'," + String.format(Locale.getDefault(), "%.2f", dCob).replace(",", ".") + ",'" + cPagare + "','" +
											        	 cVtoPag + "'," + String.format(Locale.getDefault(), "%.2f", dImpPag).replace(",", ".") + ",'" + cTip + "'," +
											        	 
											        	 String.format(Locale.getDefault(),"%d", iDevo)+ "," + 
											        	 String.format(Locale.getDefault(),"%d", iNewApunte)
													       + "," + dAppsMovil
													       + "," + dTarjeta
													       + "," + dTalon
													       + "," + dPagare
													       + "," + dTransferencia
													       + "," + dPicos
													       + "," + dOtros
													       + ",'" + cPagareNUM
													       + "','" + cPagareVto + "'" +
													       "," + iMultiple +

											        	 ")";
											         	
								         	db.execSQL(cComm1);
								         					        	 
								         	//trasladamos los pagares al nuevo apunte
								         	if (iYaApunte!=0 ){
								         		// Moves the entry's notes to the new number and
								         		// drops the scratch copies.
								         		gestorPAGARES.GrabaPagares(iYaApunte,iNewApunte);								         		

		    									// borrar pagare recogido en TmpPagCob
		    									gestorTMPPAGCOB.BorraApunte(iYaApunte);
								         	}
								         	
								         	plGrabados = true;
								         	plCobModifica = false;
	
						    			}
									}
						    	}while(rdr1.moveToNext());
					     }
					     rdr1.close();
				    }
				else
					plError = true;			
				
				db.setTransactionSuccessful();
			}
			catch(Exception err){
				rdr1.close();
				plError = true;
				Aviso("ERROR (GrabaFinal)" + err.getMessage());
			}
			db.endTransaction();
		    // Rebuilds TmpCob from the new Cobros rows whether or not the write succeeded.
		    CargaPen();
		     	 
		     	 //AUDITAMOS GRABACIONES

	         ServGPS = null;
	         
	        // GPS auditing is used only when the preference is on and a location can be obtained;
	        // otherwise the plain audit is written.
	        if (plshServicioGPS)
	        	ServGPS = new ServicioGPS(this);   	
	
	         if (ServGPS != null && ServGPS.canGetLocation()){
	        	 
	        	 // cComMod and cComNew hold only the last document touched in the loop, so each
	        	 // audit row records that document and its amount.
	        	 if (plMod)
	        		 gestorAUDIGPS.Graba(995, oCliente.getCodigo(), oCliente.getDE(), 0, 0, "", "", 0, 0, 0f, oAgente.getCodigo(),dAntesCob, cComMod,ServGPS.getLatitude(),ServGPS.getLongitude());
	        			 
	        	 if (plGrabados)
	        		 gestorAUDIGPS.Graba(996, oCliente.getCodigo(), oCliente.getDE(), 0, 0, "", "", 0, 0, 0f, oAgente.getCodigo(),dNewCob, cComNew,ServGPS.getLatitude(),ServGPS.getLongitude());	 
	         }
	         else{
	
	        	 if (plMod)
	        		 gestorAUDI.Graba(995, oCliente.getCodigo(), oCliente.getDE(), 0, 0, "", "", 0, 0, 0f, oAgente.getCodigo(),dAntesCob, cComMod);
	        			 
	        	 if (plGrabados)
	        		 gestorAUDI.Graba(996, oCliente.getCodigo(), oCliente.getDE(), 0, 0, "", "", 0, 0, 0f, oAgente.getCodigo(),dNewCob, cComNew);
	        		 
	         }	     	 
	     	         
	         
	        if (ServGPS != null)
	        	ServGPS.stopUsingGPS();

		}
		
		//obtenemos la suma de los pagares apuntados correspondientes al apunte
		private float obtenerPagadoPagares(int iApunte){
			
			// Sums column 4 of the TmpPagCob notes for one entry, rounded to two decimals; 0 when
			// there are none or on a read error.
			float dCobrado = 0F;
			
			String cQuery ="SELECT * FROM TmpPagCob where fiTPCApunte = " + iApunte; 
				
		    Cursor rdr = db.rawQuery(cQuery, null);

		    try{
		    	if (rdr.moveToFirst()) {

			    	do {
			    		dCobrado += rdr.getFloat(4);
		    		
				  	}while(rdr.moveToNext());
		    	 }  
		    	rdr.close();
		    }
			catch(Exception err){
				rdr.close();
			}

		
			return MdShared.Redondea(dCobrado,2);
		}
		
		//obtenemos la suma de los documentos correspondientes al apunte o al múltiple
		private float obtenerPagado(int iDato,boolean lMulti){
			
			// Sums the collected amount (col 9) of the TmpCob rows in one multiple group when
			// lMulti is true, or in one note entry otherwise, rounded to two decimals.
			float dCobrado = 0F;
			String cQuery ="";
			
			if (lMulti)
				cQuery ="SELECT * FROM TmpCob WHERE fiTmpMultiple = " + iDato + " ORDER BY fiTmpMultiple ";
			else
				cQuery ="SELECT * FROM TmpCob WHERE fiApunte = " + iDato + " ORDER BY fiTmpMultiple ";
				

		    Cursor rdr = db.rawQuery(cQuery, null);

		    try{
		    if (rdr.moveToFirst()) {

		    	do {
		    		dCobrado += rdr.getFloat(9);
		    		
			  	}while(rdr.moveToNext());
		     }  
		    rdr.close();
		    }
			catch(Exception err){
				rdr.close();
			}
		    
			return MdShared.Redondea(dCobrado,2);
		}
		
		
		//Total pagado de los documentos marcados más los pagares agrupados
		private float comprobarTotales(){
		
			// Adds up what was paid for the marked rows plus all scratch notes. A row paid wholly
			// in cash adds its cash, while a split row adds its breakdown only while the total is
			// still zero, so a breakdown shared by a multiple group counts once; for example two
			// group rows of 50 each, split 20 cash and 30 card, give 50. Every TmpPagCob amount is
			// then added.
			float dEfe,dCob = 0F,dTotalPagado;
			float dAppsMovil,dTarjeta,dTalon,dPagare,dTransferencia,dPicos,dOtros;

			dTotalPagado = 0F;
			
			gestorCOBROS.sigApunteID();
			
		    	String cQuery2 = "SELECT * FROM TmpCob ORDER BY fcM";
			    Cursor rdr1 = db.rawQuery(cQuery2, null);	
				
			    	
			try{
				
				if (rdr1.moveToFirst()) {

					do { 
						String sDato = rdr1.getString(14).trim();
						
						if (sDato.equals("1") || rdr1.getInt(32)==1){
							
							dCob = rdr1.getFloat(9);
							dEfe = rdr1.getFloat(10);
							//Redondeamos
							dCob = MdShared.Redondea(dCob,2);
							dEfe = MdShared.Redondea(dEfe,2);
		    		
				    		dAppsMovil = rdr1.getFloat(22);
					        dTarjeta = rdr1.getFloat(23);
					        dTalon = rdr1.getFloat(24);
					        dPagare = rdr1.getFloat(25);
					        dTransferencia = rdr1.getFloat(26);
					        dPicos = rdr1.getFloat(27);
					        dOtros = rdr1.getFloat(28);
				   	
					   		if (dEfe==dCob)
					    		dTotalPagado = dTotalPagado + dEfe;
					   		else
					   			if (dTotalPagado==0)
					   				dTotalPagado = dTotalPagado + dAppsMovil + dTarjeta  + dTalon  + dPagare  + dTransferencia + dPicos  + dOtros + dEfe;
				   				
						}
					}while(rdr1.moveToNext());
				}
				rdr1.close();
			}
			catch(Exception err){
				rdr1.close();
			}
			
			//agrupado pagares
			String cQuery = "SELECT * FROM TmpPagCob";
			Cursor rdrPAGARES = db.rawQuery(cQuery, null);
			
			try{
				 if (rdrPAGARES.moveToFirst()) {
					
					do {
						dCob = MdShared.Redondea(rdrPAGARES.getFloat(4),2);
						dTotalPagado = dTotalPagado + dCob;
				
					}while(rdrPAGARES.moveToNext());
				 }
				 rdrPAGARES.close();
			}
			catch(Exception err){
				rdrPAGARES.close();
			}
			
			return dTotalPagado; 
		}
		
		private void GrabaNextVisita(){
			
			int iNum,iRuta,iOrden;
			int iPriRu,iPriOr,iDiaSem,iInd,iNextInd,iNextRu,iNextOr;
			boolean lEncontrado,lYa,lTocaba,lOk;
			
			iPriRu = 0;
			iPriOr = 0;
			lEncontrado = false;
			lYa = false;
			lTocaba = false;
			iNum = 0;
			iNextRu = 0;
			iNextOr = 0;
			iNextInd = 0;

			
			try{
				// Plain mode: rows (1,1), (1,2), (2,1) with the current position (1,2) give (2,1)
				// next; from (2,1) the search finds no later row and wraps to (1,1).
				if ((pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) && !plVisDiaria){
					
		    		iRuta = oGeneral.getPosRuta();
		    		iOrden = oGeneral.getPosOrden();
		    		
		    		String cQuery = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden ,ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdSwVis"
									+ " FROM ORDRUT WHERE substr(ORDRUT.fcOrdSwVis, 1,3) ='000'";
										
		    		Cursor rdr1 = db.rawQuery(cQuery, null);	
		    		
		    		iNum = 0;
		    		lYa = false;
		    		
		    		if (rdr1.moveToFirst()) {
		
			    			do{ 
			    				if (iNum==0 ){
			    					iPriRu = rdr1.getInt(0);
			    					iPriOr = rdr1.getInt(1);
			    					iNum = 1;
			    				}
			    				
			    				if (lEncontrado && !lYa){
			    					iNextRu = rdr1.getInt(0);
			    					iNextOr = rdr1.getInt(1);
			    					lYa = true;
			    				}
			    							    				
			    				if (rdr1.getInt(0)==iRuta){
			    					if (rdr1.getInt(1)==iOrden)
			    						lEncontrado = true;
				    			}
					    	
			    			}while(rdr1.moveToNext());
					 
				    }
		    		rdr1.close();
		    		
		    		// Current position not found, or it was the last row: wrap to the first row.
		    		if (!lEncontrado){
		    			iNextRu = iPriRu;
		    			iNextOr = iPriOr;
		    		}
		    		else{
		    			if (lEncontrado && !lYa){
		    				iNextRu = iPriRu;
		    				iNextOr = iPriOr;
		    			}
		    		}	
		    		
		    	    gestorGEN.GrabaNextVisita("0", "0", "0", iNextRu, iNextOr);
				}
					
			    	
			    /*
			     * Si es repartidor Diario
			     * */
			    if (pcCliEnvio.trim().equals("3") && plVisDiaria){
					
		    		iRuta = oGeneral.getPosRuta();
		    		iOrden = oGeneral.getPosOrden();
		    		iDiaSem = oGeneral.getPosDia();
		    		iInd = oGeneral.getPosInd();
		    		
		    		String cQuery = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden ,ORDRUT.fcOrdCli, ORDRUT.fiOrdDE" +
		    				",ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind, ORDRUT.fcOrdSwVis, ORDRUT.fcOrdFreq" +	
		    				" FROM ORDRUT WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(),"%d", iDiaSem) + "'"
		    				+ " AND substr(ORDRUT.fcOrdSwVis, 1,3) ='000'"
		    				+ " ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";
		    		
		    		Cursor rdr1 = db.rawQuery(cQuery, null);					
		    		
		    		if (rdr1.moveToFirst()) {
						    				    			
				    	do{ 
				    		lOk = true;
				    		
				    		//si gestionamos frecuencia					    		
				    		if (oGeneral.getVarios().substring(8,9).trim().equals("1")){
	
				    			//si no mostramos quincenales Pares
				    			if (oGeneral.getVarios().substring(9,10).trim().equals("0") && rdr1.getString(7).trim().equals("QP"))
				    				lOk = false;
				    			
				    			//si no mostramos quincenales Impares
				    			if (oGeneral.getVarios().substring(10,11).trim().equals("0") && rdr1.getString(7).trim().equals("QI"))
				    				lOk = false;
				    			
				    		}
	
				    		//Comprobación de cliente Activo
				    		if (lOk)
				    			lOk = CliActivos(rdr1.getString(2),rdr1.getInt(3));
				    		//si está activo
				    		if (lOk){ 						    			
	
					    		if (iNum==0 ){
				    					iPriRu = rdr1.getInt(0);
				    					iPriOr = rdr1.getInt(1);
				    					iNum = 1;				    				
					    		}
					    			
					    		// On the row after the current stop, the next position advances to
					    		// it only when the current stop is this customer (lTocaba);
					    		// otherwise the stored position is kept.
					    		if (lEncontrado && !lYa){
									
						    			if (lTocaba){
						    					iNextRu = rdr1.getInt(0);
						    					iNextOr = rdr1.getInt(1);
						    					iNextInd = rdr1.getInt(5);
						    			}
						    			else{
						    				iNextRu = oGeneral.getPosRuta();
						    				iNextOr = oGeneral.getPosOrden();
						    				iNextInd = oGeneral.getPosInd();
						    			}
						    			
					    				lYa = true;
				    		    	}
					    			
					    		if (rdr1.getInt(0)==iRuta){
					    				if (rdr1.getInt(1)==iOrden) {
				    					if (rdr1.getInt(5)==iInd){
					    					lEncontrado = true;
						    					
					    					if (rdr1.getString(2).trim().equals(oCliente.getCodigo().trim()))
					    						lTocaba = true;
						    			}
					    				}
						    	}
					    			
					    		//Aumentamos contador
					    		iNum = iNum + 1;
					    		
				    		}

					    			
					    }while(rdr1.moveToNext());
				    }
			    	rdr1.close();

		    		// Current stop not found, or no row after it: wrap to the first kept row;
		    		// iNextInd keeps whatever it held.
		    		if (!lEncontrado || (lEncontrado && !lYa)){
							iNextRu = iPriRu;
							iNextOr = iPriOr;
		    		}
		    		else{
		    			if (lEncontrado && !lYa){
		    				iNextRu = iPriRu;
		    				iNextOr = iPriOr;
		    			}
		    		}	
		    			    			    		
		    		gestorGEN.GrabaNextVisitaDiaria("0", "0", "1", iNextRu, iNextOr, iDiaSem, iNextInd);
				}					    
			    
			}
			catch(Exception err){
				Aviso("Error NextVisita: " + err.getMessage());
			}
			    	
		}  

		
		private boolean CliActivos(String cCli,int iDE){ 
			// True when CLIENTES has a row for this code and three-digit DE with fcCliSitu '1';
			// reopens db first if it is closed.
			boolean lRes = false;
			long lnNum = 0;
			
			if (db == null || !db.isOpen())
				AbrirBD();
				
			String cQuery = "SELECT fcCliSitu FROM CLIENTES WHERE fcCliCod = '" + cCli + "' AND fiCliDE = " + String.format(Locale.getDefault(),"%03d", iDE) + " AND fcCliSitu = '1'";
			
			lnNum = ExecuteScalar(cQuery);

		    if (lnNum != 0) 
				 lRes = true;
			
							
			return lRes;
		}
		
		public void MarcaVisita(){
			// Marks the customer's route stop as visited with or without a collection. lCobro
			// becomes true when any Cobros row exists for the customer. Daily mode also passes the
			// work date, the agent and the weekday.
			boolean lCobro;
			int iDiaSem;
			
			try{
				lCobro = false;
			
				String cQuery = "SELECT fdCobCobrado FROM Cobros "
					+ " WHERE fcCobCod = '" + pcCodCli + "'";
				
				Cursor rdr1 = db.rawQuery(cQuery, null);	
	
		    	if (rdr1.moveToFirst()) {				    	
					do { 
						lCobro = true;    			
					}while(rdr1.moveToNext());
				}
		    	rdr1.close();
	
		    	if (!plVisDiaria)
		    		gestorORDRUT.MarcaCobro(pcCodCli, piDE, lCobro);
		    	else{
					// DiaSemana catches its own parse error, so the default set here is always
					// overwritten.
					iDiaSem = 1;
					try{
						
						iDiaSem = DiaSemana();
					}
					catch (ParseException err){
		
					}
					
		    		gestorORDRUT.MarcaCobroDiaria(pcCodCli, piDE, lCobro, oGeneral.getFecWork(), oGeneral.getAge() ,iDiaSem);
		    		
		    	}
		    	
			}
			catch (Exception err){
				Aviso(err.getMessage());
			}
		}

		private int DiaSemana() throws ParseException {

	        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

	        Date date;
	        int numeroDia;

	        try {
	            date = formatter.parse(oGeneral.getFecWork());
	            Calendar cal = Calendar.getInstance();
	            cal.setTime(date);

	            numeroDia = cal.get(Calendar.DAY_OF_WEEK);

	        } catch (ParseException e) {
	            e.printStackTrace();
	            
	            numeroDia = 2;
	        }

	        return numeroDia;
	    }
		
	    public static String getHoraActual(){
	        // Current time as HH:mm:ss, stored in fcCobHora.
	        Date ahora = new Date();
	        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
	        return formateador.format(ahora);
	    }
	
	    public static String getFechaActual(){
	        // Current date as dd/MM/yyyy, stored in fcCobFea.
	        SimpleDateFormat sdf  = new SimpleDateFormat("dd/MM/yyyy");
	        String cFecha  = sdf.format(new Date());
	        return cFecha;
	    }
	    
	    private void Imprimir(){

			DialogoAviso("Impresión recibo de cobro", "", "¿Confirma IMPRESION?", true);
		    
			if (plResul){

				Intent intent=new Intent(this, FrmImpriPendCobro.class);
		        
		        Bundle bundle = new Bundle();
		        bundle.putString("Cliente",pcCodCli);	
		        bundle.putInt("DE",piDE);
		        bundle.putString("NomF",pcNomF);
		        bundle.putString("NomC",pcNomC);
		        bundle.putInt("Ruta",piXXRuta);
		        
		        intent.putExtras(bundle);
	
		        FrmPendCobro.this.startActivity(intent);  	
			}
			
			
	    }
	    
	    public void DialogoAviso (String cTitu, String cMensaje, String cMensaje2, boolean lYesNo){
	    	// Shows a yes/no dialog and, when lYesNo is true, does not return until a button is
	    	// pressed. It runs a nested Looper.loop() on the main thread, and each button sets
	    	// plResul and posts to a handler whose callback throws; the throw ends the nested loop
	    	// and is caught below, so the caller continues with plResul already set.
	    	Button btNo, btSi;
	    	
	    	//Detenemos el hilo principal girando el bucle y recogiendo el resultado en el manejador
	    	//hasta que el bucle sea liberado en el manejador

			if (lYesNo){		    	
			    handler = new Handler(new Handler.Callback() 
			    {
			        @Override
			        public boolean handleMessage(Message msg) {
			            throw new RuntimeException();
			        }
			    });
			}
		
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
			
			LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
			
			tvMensa.setText(cMensaje);
			
			lybtYN.setVisibility(View.VISIBLE);
			lybtAcep.setVisibility(View.GONE);
			
			btNo = (Button) customDialog.findViewById(R.id.btNo);
			btNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Both paths answer No; when there are unsaved changes, plCancelar is also
					// reset so a later Yes does not exit.
					if (!plCobModifica){
						plResul = false;
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
					}
					else{
						plCancelar = false;
						plResul = false;
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
					}
				}
			});
			
			btSi = (Button) customDialog.findViewById(R.id.btSi);
			btSi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					// Yes during a cancel with unsaved changes exits the screen directly; any
					// other Yes records true and releases the loop.
					if (plCobModifica && plCancelar)
						Salida();
					else{
						plResul = true;
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
					}
				}
			});
			
			customDialog.show();
			
			if (lYesNo){
				try{
		        	Looper.loop();
		        }
		        catch(RuntimeException er){
		        	// fin del bucle modal
		        }
			}
		}
		


		public void Aviso(String cMensaje ){
			
			AlertDialog.Builder builder = null;
			AlertDialog dialog = null;
			

			builder = new AlertDialog.Builder(this);
	        builder.setTitle("Teradroid (Acme-" + pcShLicencia + ")");
	        builder.setMessage(cMensaje);
	        builder.setCancelable(false);
	        
	        builder.setNeutralButton("Aceptar",
	                new DialogInterface.OnClickListener() {
          		      @Override
          		      public void onClick(DialogInterface dialog, int id) {
          		    	plSiDialogo = true;
          		    	dialog.cancel();
          					dialog.dismiss();
          		      }
          		  });
	        
	        dialog = builder.create();
	        dialog.show();
			
		}
		
		public int ExecuteScalar(String cQuery){
		    // Returns the number of rows the query yields, not a column value; a query giving 3
		    // rows returns 3, and a failure while iterating returns -1.
		    Cursor cursor = null;
		    int lnNum = 0;
		    
		    cursor = db.rawQuery(cQuery, null);
		
		    try {
		    	if (cursor.moveToFirst()) {
					do { 
						lnNum++;													
					}while(cursor.moveToNext());
				}
				cursor.close();
		    } catch (Exception err)  {  
		        cursor.close();
		        return -1;
		    }
		
		    return lnNum;
		} 	
		
		private int StringToInteger(String cValor){
			// Trims, changes a comma to a point and parses; anything that is not a whole number
			// gives 0, so "3,0" becomes "3.0" and returns 0.
			int iRes;

			try {
				cValor = cValor.trim().replace(",",".");
				iRes = Integer.parseInt(cValor);
		      	return iRes;
		   }
			catch(NumberFormatException err) {
				return 0;
		   }
		} 	

		private void NewPagare (float dImporte,String cFevto){
		
			Intent i = new Intent(this, FrmVPPagare.class);
			
			i.putExtra("Importe",  	dImporte);
			i.putExtra("Fvto",  	cFevto);
			
	    	picodResp = 555; 
	    	startActivityForResult(i, 555);
		}

		/**
		 * Reopens the database and recreates the managers if the connection was closed while the
		 * other screen was shown, then handles the breakdown and note results.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent)
		{
			
			if (!db.isOpen()){
				AbrirBD();
				CargaGestores();
			}
			float dEfec,dAppsMovil,dTarjeta,dTalon,dPagare,dTransferencia,dPicos,dOtros;
			String cPagareNUM,cPagareVto;
			int iMult;
			if (requestCode == piResulDesglose){
				dEfec = 0;		
				dAppsMovil = 0;
				dTarjeta = 0;
				dTalon = 0;
				dPagare = 0;
				dTransferencia = 0;
				dPicos = 0;
				dOtros = 0;		
				cPagareNUM = "";
				cPagareVto = "";
				
		 		// A resultCode of 0 (RESULT_CANCELED) leaves TmpCob unchanged; without an intent,
		 		// every amount stays 0.
		 		if (resultCode != 0){
		 			if (intent!=null){
						cPagareNUM = intent.getExtras().get("pcPagareNUMDes").toString();
						cPagareVto = intent.getExtras().get("pcPagareVtoDes").toString();
						dAppsMovil = MdShared.StringToFloat(intent.getExtras().get("pdAppsMovilDes").toString());
						dTarjeta = MdShared.StringToFloat(intent.getExtras().get("pdTarjetaDes").toString());
						dTalon = MdShared.StringToFloat(intent.getExtras().get("pdTalonDes").toString());
						dPagare = MdShared.StringToFloat(intent.getExtras().get("pdPagareDes").toString());
						dTransferencia = MdShared.StringToFloat(intent.getExtras().get("pdTransferenciaDes").toString());
						dPicos = MdShared.StringToFloat(intent.getExtras().get("pdPicosDes").toString());
						dOtros = MdShared.StringToFloat(intent.getExtras().get("pdOtrosDes").toString());	
						MdShared.StringToFloat(intent.getExtras().get("pdCobrado").toString());
						dEfec = MdShared.StringToFloat(intent.getExtras().get("pdEfectivo").toString());
		 			}	
		 			
			 		//Multiple si hay varios documentos seleccionados
		 			iMult = gestorTMPCOB.sigMultipleID();
		 			
		 			// A new multiple id groups the ticked rows; a single ticked row gets 0, so it
		 			// is checked and totalled on its own.
		 			if(arChecks.size()==1)
		 				iMult = 0;
					
					for(int x = 0; x< arChecks.size(); x++){
		   				
		   				//tenemos que recorrer los seleccionados
		   				int iInd = arChecks.get(x);
		
			    		oTmpCob = gestorTMPCOB.leeInd(iInd);
			
			    		if (oTmpCob==null) 
			    			Aviso("No grabado el cobro");
			    		else{						    			
			    			float dPag = MdShared.Redondea(oTmpCob.getCob(),2);
							
							//Calculo de Importe Pendiente
				    		float dYaPen = MdShared.Redondea(oTmpCob.getPen(),2);
				    		float dYaCob = MdShared.Redondea(oTmpCob.getCob(),2);
				    		// dPag equals the current collected amount, so pending stays as it
				    		// was; only the breakdown and the multiple id change.
				    		float dPenNew = dYaPen + dYaCob - dPag; 										

							gestorTMPCOB.ReGrabaCHK2(iInd, dPenNew, dPag, dEfec, "", "",
									0, dAppsMovil, dTarjeta, dTalon, dPagare, dTransferencia, dPicos, dOtros, cPagareNUM, cPagareVto, iMult);
																				
							
			    		}
					}
					
		
								
					plModifica = true;
			    	plCobModifica = true;		
					
		    		RellenaList();	
		    		Totaliza();
		    		arChecks.clear();
					
		 		}
					    		
		 	}	
	
		   	if (requestCode == 555){	
		   		
				// The entered notes must add up to pdTOTPagare; otherwise they are dropped, the
				// ticked rows unmarked, the list rebuilt and the user warned.
				if (pdTOTPagare!=gestorTMPPAGARES.Acumulado()){
			    	
					//borrar temporal de pagares
		    		gestorTMPPAGARES.Acerado();
		    		
		    		limpiaPagares();
		    		Llenalist();
		    		Totaliza();
		    		
		    		Aviso("Importes de pagare no coinciden con el total");
		    		
		    	}
		    	else if (gestorTMPPAGARES.Hay()) {//recogeapunte
		    		
			    		ValidaPagares();
			    		
			    	}
		    	
		    	
		   		arChecks.clear();
		   		
		   	}
		   	
		}		
		
		private void limpiaPagares(){
			
   			for(int x = 0; x< arChecks.size(); x++){
   				int iInd = arChecks.get(x);
   				
   				oTmpCob = gestorTMPCOB.leeInd(iInd);
   				
   				if (oTmpCob != null){
   					gestorTMPCOB.MarcaCHK(iInd,false);
   					
   				}
   			}
			
		}
		
	    private void ValidaPagares(){
	    	// Turns the notes in TmpPagares into a scratch entry: it takes a new entry number,
	    	// clears any notes under it, lets GrabaPagare link the rows, copies each note's
	    	// columns 1 to 3 into TmpPagCob, and empties TmpPagares. In single-row mode it also
	    	// ties the entry to oTmpCob's document key, so oTmpCob must be that row.
	    	String cQuery;
	    	
	    	if (plSwUnoSolo){
				//agrupar ,borrar detalle y apunte a cero
	    		plSwUnoSolo = false;
				
		    	try{

			    	int iApunte = gestorTMPPAGCOB.sigApunteID();
			    	//borramos Pagares y cabecera
			    	gestorTMPPAGCOB.BorraApunte(iApunte);			    		
				    	
			    	gestorTMPCOB.GrabaPagare(iApunte,true);				    	

			    	gestorTMPCOB.GrabaApunte(oTmpCob.getDoc(),oTmpCob.getEje(),oTmpCob.getSer(),oTmpCob.getCen(),oTmpCob.getTer(),oTmpCob.getNum(),oTmpCob.getVto(),oTmpCob.getiDevo(),iApunte);
			    	
			    	cQuery = "SELECT * FROM TmpPagares";
					
					Cursor rdr2 = db.rawQuery(cQuery, null);	
		
			    	if (rdr2.moveToFirst()) {
			    		
						do{ 
							//Grabamos Desglose
							int iInd = gestorTMPPAGCOB.siguienteID();
				    		
				    		gestorTMPPAGCOB.GrabaTmp(iInd, iApunte, rdr2.getString(1), rdr2.getString(2),rdr2.getFloat(3));
				    		
					 	}while(rdr2.moveToNext());
					}
			    	rdr2.close();
			    	
			    	gestorTMPPAGARES.Acerado();
				}
			    catch(Exception err){
	    			// Any failure still clears the single-row flag so the next call takes the
	    			// grouped path.
	    			plSwUnoSolo = false;
	    		}					    			    
		    	
	    	}
	    	else{
	    		
			    	try{

				    	int iApunte = gestorTMPPAGCOB.sigApunteID();
				    	//borramos Pagares y cabecera
				    	gestorTMPPAGCOB.BorraApunte(iApunte);			    		
					    	
				    	gestorTMPCOB.GrabaPagare(iApunte,false);				    	
				    	
				    	cQuery = "SELECT * FROM TmpPagares";
						
						Cursor rdr2 = db.rawQuery(cQuery, null);	
			
				    	if (rdr2.moveToFirst()) {
				    		
							do{ 
								//Grabamos Desglose
								int iInd = gestorTMPPAGCOB.siguienteID();
					    		
					    		gestorTMPPAGCOB.GrabaTmp(iInd, iApunte, rdr2.getString(1), rdr2.getString(2),rdr2.getFloat(3));
					    		
						 	}while(rdr2.moveToNext());
						}			    		
				    	rdr2.close();
				    	
				    	gestorTMPPAGARES.Acerado();
			    }
			    catch(Exception err){
			    }	
			        	
	    		
	    	}
	    	
			
	    }
	    
	    private void InfoPagares(int iApunte){
	    	
			Intent i = new Intent(this, FrmListadoSimple.class);
			
	        Bundle bundle = new Bundle();

			bundle.putString("cTitulo1", "Listado pagares");
			bundle.putString("cTitulo2", "");
			bundle.putString("cValor1", "1");
			bundle.putString("cValor2", "");
			bundle.putString("cValor3", "");
			bundle.putInt("iValor1", iApunte);
			bundle.putInt("iValor2", 0);
			bundle.putInt("iValor3", 0);
        
			i.putExtras(bundle);	        
			FrmPendCobro.this.startActivity(i);	
			
	    }
	    
	    //SPINNER DE
	    private void CargaSpinerDE (String cCodigo){
 			// Fills the DE spinner with every DE the customer has, padded to 10 characters for the
 			// code match and shown as three digits. The DE section is shown only when some DE is
 			// non-zero. The checkbox and the spinner selection each trigger a full reload.
 			int iPosSpinner = 0;
			lyDE.setVisibility(View.GONE);
			chKDE.setSelected(false);
	    	spDE.setVisibility(View.GONE);

	    	Cursor crDE;
	    	String cCod;
	    	
			try {
			    String cQuery = "Select fiCliDE From CLIENTES where fcCliCod = '" + MdShared.LPAD(cCodigo, 10) + "'";
			    crDE = db.rawQuery(cQuery, null);
				if (crDE.moveToFirst()) {
					do{ 		
						
						if (crDE.getInt(0)!=0)
							lyDE.setVisibility(View.VISIBLE);
				    
				    	cCod = String.format(Locale.getDefault(),"%03d",crDE.getInt(0));
				    	
		    			oCombo = new Combo(cCod, cCod);
		    			
						arrDE.add(oCombo);
				    	
					} while(crDE.moveToNext());
				}
				crDE.close();
		
			    adapDE = new IncilinAdapter(FrmPendCobro.this, arrDE);

				spDE.setAdapter(adapDE);
				spDE.setSelection(iPosSpinner);
							
			    // Listener para filtrar por DE
				chKDE.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if (((CheckBox) v).isChecked() ) {
							spDE.setVisibility(View.VISIBLE);
							spDE.setSelection(0);

							// Turning the filter on selects the first DE and reloads; turning it
							// off reloads without the filter.
							CargaPen();			
							Llenalist();
							Totaliza();
						    		
			    		}else{			    			
			    			spDE.setVisibility(View.GONE);
			    			
			    			CargaPen();			
							Llenalist();
							Totaliza();
			    		}
			    			
					}
				});

				spDE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
						
						// Android also calls this when the spinner first lays out, so one extra
						// reload runs after the adapter is set.
						CargaPen();			
						Llenalist();
						Totaliza();
													
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
		            }
		        });
			
								
			}
			catch (Exception err) {
				spDE.setVisibility(View.GONE);
				Toast.makeText(FrmPendCobro.this, "CargaSpDE() " + err.getMessage(), Toast.LENGTH_LONG).show();			
			}

	    
	    }
	    
	   
	    private void CargarDatosDesglose(){
	    	
			SharedPreferences prefe = FrmPendCobro.this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
			
			pdAppsMovil = prefe.getFloat("pdAppsMovil",0);
			pdTarjeta = prefe.getFloat("pdTarjeta",0);
			pdTalon = prefe.getFloat("pdTalon",0);
			pdPagare = prefe.getFloat("pdPagare",0);
			pdTransferencia = prefe.getFloat("pdTransferencia",0);
			pdPicos = prefe.getFloat("pdPicos",0);
			pdOtros = prefe.getFloat("pdOtros",0);
			pcPagareNUM = prefe.getString("pcPagareNUM","");
			pcPagareVto = prefe.getString("pcPagareVto","");
	    }
	    
	    private void GrabarSharesCero(){
			// Zeroes the saved breakdown amounts and note fields; commit writes synchronously, so
			// the values are already stored when the line dialog opens.
			SharedPreferences prefe = FrmPendCobro.this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
			
			prefe.edit().
			putFloat("pdAppsMovil",	0).
			putFloat("pdTarjeta",	0).
			putFloat("pdTalon", 	0).
			putFloat("pdPagare",	0).
			putFloat("pdTransferencia",	0).
			putFloat("pdPicos", 	0).
			putFloat("pdOtros",		0).
			putString("pcPagareNUM",	"").
			putString("pcPagareVto",	"").
			
			commit();
					 	

	    }
	    
}
