package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.itextpdf.text.Font;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import com.sewoo.port.android.BluetoothPort;
import com.sewoo.request.android.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorInventaTRZ;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpImp;

public class FrmImpriEntInv  extends Activity {
	Context context = this;
	private ImageButton imgBT;
	private ImageButton imgPDF;
	private ImageButton imgExcell;
	private Button btnSalir;
	private Button btnEmail;
	private SQLiteDatabase db;
	private TextView tvTitu;
	private TextView tvTituInt;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private General oGeneral;
	private Agente oAgente;
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;
	/**
	 * Fixed capacity of 50 entries.
	 */
	private int[] piLinporPag = new int[50] ;
	private int piHuecoP = 0;
	private int piHuecoG = 0;
	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;
	private boolean plFind = false;
	private boolean plOpen = false;
	private boolean plBT = false;
	private boolean plPDF = false;
	private boolean plExcell = false;
	private boolean plSewooGrande = false;
	private boolean plK419 = false;
	private boolean plSD;
	private Dialog customDialog = null;
	private Handler handler = null;
	private String pcOrd;
	private String pcVal;
	private String pcAgru;
	private String pcTipoTRZ;
	private String pcVerTRZ;
	private String pcCampos;
	private String pcFValorada = "1";
	private String pcWTITU = "";
	private String[] pcWL = new String[50] ;
	private int[] piWLIN = new int[50] ;
	private String pcShEmisor;
	private String pcShLicencia;
	private int piDeciPre;
	private int piDeciCan;
	private int piAge;
	private int piRetardoBT;
	private int piRetardoBTli;
	private float pdTOTAL;
	private float pdTOTLI;
	private String[] listaCampos = new String[9] ;
	private int piXXCab;
	private int piXXPie;
	private int piXXLin;
	private int piXXLibre; 
	private int piXXCorte;
	private int piXXPapel;
	public int piNumCamposMinimo = 0;
	/**
	 * These are static, so every new instance overwrites them in onCreate and they outlive the
	 * activity.
	 */
	private static String pcIUnd;
	private static String pcICod;
	private static String pcIDes;
	private static String pcIExi;
	private static String pcIAgr;
	private static String pcIRes;
	private static String pcITar;
	private static String pcIImp;
	private float pdTOTALINVEN = 0.0f;
	private String pcNomLogo;
	private String pcNomFac;
	private GestorTmpImpInv gestorIMP;
	private GestorInventaTRZ gestorINVENTATRZ;
	ArrayList<TmpImp> arrTmp = new ArrayList<TmpImp>();
	TmpImp  oTmpImp;
	String cNomAgrupacion = "";	
	private ProgressDialog progress;
	private ProgressDialog progress2;
	int counter;
	private EditText etReceptor;
	private EditText etAsunto;
	private EditText etMensaje;
	private LinearLayout lyEmail;
	private static String pcNomFichero;
	
    // IMPRESION BT
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because the reader thread polls it while the UI thread sets it.
     */
    volatile boolean stopWorker;
   	/**
   	 * These are matched as substrings of the paired device name. "K419_6688" also sets plK419, and
   	 * "SW_" sets plSewooGrande for printer type 3.
   	 */
   	private static String [] pcTiposBT = { "BT-PTR" , "BT-200" , "BT230" , "BT-100" , "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "SW_", "K419_6688" };  
   	private String pcNomExcel;
   	private BluetoothPort bluetoothPort;
   	private ESCPOSPrinter escposPrinter;
   	private Thread hThread;
   	private int piUSUDes = 0;
   	private int piUSUPre = 0;
   	private int piUSUCan = 0;
   	private int piUSUImp = 0;
   	private int piUSUAgru = 0;
   	private int piUSUTip = 0;
   	private int piUSUCod = 0;
   	private int piUSUDto = 0;
   	private int piUSUTipAgru = 0;
   	private int piUSULot = 0;
	private boolean plUSUDto = false;
	private boolean plUSUSepLog = false;
	private boolean plUSUSepTip = false;
	private boolean plUSUSepImp = false;
	private boolean plUSUSepPre = false;
	private boolean plUSUSepDes = false;
	private boolean plUSUSepCod = false;
	private boolean plUSUSepDto = false;
	private boolean plUSUSepCan = false;
	private boolean plUSUImpPress = false;
	static File mypath;
	static File  directory ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_impri_recarga);
        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);
        
        Bundle bundle = getIntent().getExtras();
		pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcAgru = bundle.getString("Agru");
        pcVerTRZ = bundle.getString("TRZ");
        pcCampos = bundle.getString("Camp");
        
        pcNomFichero = "EntInv";
        
        // Each of the first eight characters of "Camp" is a one-character flag, read by position.
        // A string shorter than eight characters throws here, and a missing extras bundle fails on
        // the first getString.
        pcICod = pcCampos.substring(0,1);
        pcIDes = pcCampos.substring(1,2);
        pcIExi = pcCampos.substring(2,3);
        pcIAgr = pcCampos.substring(3,4);
        pcIRes = pcCampos.substring(4,5);
        pcITar = pcCampos.substring(5,6);
        pcIImp = pcCampos.substring(6,7);
        pcIUnd = pcCampos.substring(7,8);
        	
        // Slot 0 of listaCampos is never used. The three fixed columns take slots 1 to 3, and up
        // to five optional ones follow, so the highest index is 8 and fits the array of 9. For
        // example, with only Agr and Imp set, slot 4 is " Agrupación", slot 5 is " Importe" and
        // piNumCamposMinimo ends at 5.
        piNumCamposMinimo = 3;
        listaCampos[1]= " Articulo";
        listaCampos[2]= " Descripción";
        listaCampos[3]= " Contado";
        // The order of these checks sets the column order, and each flag counts only when it
        // equals "1" after trimming.
        if (pcIAgr.trim().equals("1")) {piNumCamposMinimo++; listaCampos[piNumCamposMinimo]=" Agrupación";}
        if (pcIRes.trim().equals("1")) {piNumCamposMinimo++; listaCampos[piNumCamposMinimo]=" Resto";}
        if (pcITar.trim().equals("1")) {piNumCamposMinimo++; listaCampos[piNumCamposMinimo]=" Valor";}
        if (pcIImp.trim().equals("1")) {piNumCamposMinimo++; listaCampos[piNumCamposMinimo]=" Importe";}
        if (pcIUnd.trim().equals("1")) {piNumCamposMinimo++; listaCampos[piNumCamposMinimo]=" Unid.";}
        
        tvTitu = (TextView) findViewById(R.id.tvTitu);
        if (pcVerTRZ.trim().equals("1")) {
            tvTitu.setText("Entrada de inventario (Desglose lotes)");        	
        } else {
            tvTitu.setText("Entrada de inventario");
        }
        
        tvTituInt = (TextView) findViewById(R.id.tvpedido);
        tvTituInt.setText("Entrada de inventario");
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // While printing, leaving asks for confirmation first.
                if (plImprimiendo ) {
                	DialogoAviso("Impresion" , "¿Confirma que ha finalizado la impresion?", "", true, true, true);
                } else {
                    Salida();
                }
			}
		});   
        // Boton BLUETOOTH
        imgBT = (ImageButton) findViewById(R.id.imgBt);
        imgBT.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Choosing Bluetooth hides the PDF option so both outputs cannot be started from
				// this screen.
				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();	
				new Hilo().execute();
			}
		});
        // Boton CREAR PDF
        imgPDF = (ImageButton) findViewById(R.id.imgmail);
        imgPDF.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				plPDF = true;
				// PDF generation starts only when CargaPath succeeds. The button is then disabled
				// against a second run.
				if (CargaPath()) {
					imgBT.setVisibility(View.GONE);
					imgPDF.setEnabled(false);
					CargaParametros();	
					new Hilo().execute();
				} else {
					AvisoSale("Creacion PDF" , "ERROR: No puedo crear fichero.", "");
				}
			}
		});
        // Boton CREAR EXCELL
        imgExcell = (ImageButton) findViewById(R.id.imgExcell);
        imgExcell.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				plExcell = true;
				CargaParametros();	
				new Hilo().execute();
			}
		});
        // Boton EMAIL
        btnEmail = (Button) findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The screen closes right after sending, whatever the outcome.
				SendEmail();
				finish();
			}
		});
        etReceptor = (EditText) findViewById(R.id.etreceptor);
        etAsunto = (EditText) findViewById(R.id.etasunto);
        etMensaje = (EditText) findViewById(R.id.etMensaje);
        lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
        lyEmail.setVisibility(View.GONE);

        // *****************************************************************************
        // empezamos
        // *****************************************************************************
        leeParametros();
        if (AbrirBD()){
        	
        	CargaGestores();
            CargaRetardoBT();
            
            if (CargaGenerales()) {
            	piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // getFun() must be at least 13 characters long, because the trace type is the
                // single character at index 12.
                pcTipoTRZ = oGeneral.getFun().substring(12,13);
                // ***************
                // Cargo Agente
                // ***************
            	piAge = oGeneral.getAge();
            	// Printing starts automatically only when an agent is configured, it loads, and
            	// FrmStart.lshSiPDF is false.
            	if (piAge != 0) {
            		if (CargaAgente()){
              			if (!FrmStart.lshSiPDF ) {
             				imgBT.performClick();
                        }
            		}
            	}
            
                // The spreadsheet paths are set only when the general data loaded.
                directory = new File(MdShared.RutaBD(context));
            	pcNomExcel = directory.getAbsolutePath()+"/data.xls";
            	mypath = new File(directory,"data.xls");
            } else {
            	AvisoSale("Inicio listado" , "Error generales" , "");
            }

        } else {
         	AvisoSale("Inicio listado" , "No existe Base de Datos" , "");
         	// The activity finishes right after the notice is requested.
         	finish();
        }
    }

    // **************************************************************************************
	// RETARDO
 	// **************************************************************************************
    public void CargaRetardoBT () {
    	SharedPreferences prefe= getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	// Both delays default to 0 when never stored.
    	piRetardoBT = prefe.getInt("retardobt", 0);
    	piRetardoBTli = prefe.getInt("retardobtli", 0);
	}

    private void CargaParametros() {
    	try{
	    	// **************************
	        // CARGAMOS Parametros USUARIO
	        // **************************
    		if ( oAgente.getImpresora()  == 1) { 
				CargaParamUSU();
				CargaParamLIN();
	
	  	        gestorIMP.Acera();
	  	        
    		} else if ( oAgente.getImpresora()  == 2) { 
				CargaParamUSU();
				CargaParamLIN();
	  	        gestorIMP.Acera();

    		} else if ( oAgente.getImpresora()  == 3) { 
    			// A type 3 printer producing only a PDF loads no user or line parameters and does
    			// not call Acera.
    			if ( plPDF && !plExcell ){ 
    			// Con Sewoo
    			} else {
    				CargaParamUSU();
    				CargaParamLIN();
    				gestorIMP.Acera();
    			}
    		}

    	} catch (Exception ex) {
    		AvisoSale("Error cargando ParamCABUSULIN" , "" , "");
    	}
    } 
    
    private void CargaDatos() {
    	try {
	        // Cargamos Datos
    		if ( oAgente.getImpresora()  == 1) { 
				if (CargaCABE1()) {
					if (CargaCUERPO1()){
						if (CargaPIE1()){
							TestOcupa();
						} else {
							AvisoSale("Error cargando Pie" , "" , "");
						}
					} else {
						AvisoSale("Error cargando Cuerpo" , "" , "");
					}
				} else {
					AvisoSale("Error cargando Cabecera" , "" , "");
				}
    		} else if ( oAgente.getImpresora()  == 2 || oAgente.getImpresora()  == 3 ) {
    			// plSewooGrande is only set by findBT for printer type 3. Type 2 therefore keeps
    			// the second layout unless the flag was already true.
    			if (plSewooGrande) {
					if (CargaCABE1()) {
						if (CargaCUERPO1()){
							if (CargaPIE1()){
								TestOcupa();
							} else {
								AvisoSale("Error cargando Pie" , "" , "");
							}
						} else {
							AvisoSale("Error cargando Cuerpo" , "" , "");
						}
					} else {
						AvisoSale("Error cargando Cabecera" , "" , "");
					}
    			} else {
    				if (CargaCABE2()) {
    					if (CargaCUERPO2()){
    						if( CargaPIE2()){
    							TestOcupa();
    						} else {
    							AvisoSale("Error cargando Pie" , "" , "");
    						}
    					} else {
    						AvisoSale("Error cargando Cuerpo" , "" , "");
    					}
    				} else {
    					AvisoSale("Error cargando Cabecera" , "" , "");
    				}
    			}
    		}

    	} catch (Exception ex) {
    		AvisoSale("Error cargando Datos" , "" , "");
    	}
    } 

    // **************************************************************************************
 	// ImPRIMIENDO
 	// **************************************************************************************
    private void ImpresionBT() {
    	piERROR_CODE = 0;
    	pcERROR_MENS = "";
    	// Runs only when both the search and the socket open succeeded; otherwise nothing is
    	// printed and the error fields stay cleared.
    	if (plFind && plOpen) {
    		// Printer type 3 goes through BluetoothPort, so the raw-socket reader is not started
    		// for it.
    		if(!(oAgente.getImpresora()  == 3 )){
    			beginListenForData();
    		}
   			if(oAgente.getImpresora()  == 1){
    			if (plK419) {
    				new ImprimiendoBT_1().execute();
    			} else { 
    				new ImprimiendoBT().execute();
    			}
    		} else if(oAgente.getImpresora()  == 2){             	 
    			new ImprimiendoBT2().execute();
    		} else if(oAgente.getImpresora()  == 3){
    			if (plSewooGrande) {
    				new ImprimiendoBT3_1().execute();
    			} else {
    				new ImprimiendoBT3().execute();
    			}
    		}
    		
    	}
    }

    private boolean findBT() {
    	boolean lRes = false;
    	try {
    		Retardo(piRetardoBT);
    		if(oAgente.getImpresora()  == 3){
            	bluetoothPort = BluetoothPort.getInstance();       	
    		}
    			
        	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
            	piERROR_CODE = 1;
            	pcERROR_MENS = "No bluetooth adapter available"; 
            } else {
               if (!mBluetoothAdapter.isEnabled()) {
                  Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                  // The enable request returns at once without waiting. While the adapter is still
                  // off, getBondedDevices usually comes back empty and this search fails with code
                  // 2.
                  startActivityForResult(enableBluetooth, 0);
               }
               Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
               lRes = false;
               // Retardo is also called once per name tried, so a long delay grows with paired
               // devices times entries in pcTiposBT.
               Retardo(piRetardoBT);
               if(pairedDevices.size() > 0){
                  int iTiposIMP = pcTiposBT.length;
            	   // Takes the first paired device whose name contains any entry of pcTiposBT. The
            	   // break only leaves the inner loop, and the !lRes check skips the remaining
            	   // devices.
            	   for (BluetoothDevice object : pairedDevices) {
            		   if (!lRes) {
                		   for (int i=0; i < iTiposIMP ; i++) {
                			   Retardo(piRetardoBT);
                			   String cTipoBT = pcTiposBT[i];
                			   if (object.getName().indexOf(cTipoBT) != -1 ) {
                				   mmDevice = object;
                				   if (object.getName().indexOf("K419_6688") != -1 ) {
                					   plK419 = true;
                				   } else {
                					   plK419 = false;
                				   }
                				   if(oAgente.getImpresora()  == 3){
                    				   if (object.getName().indexOf("SW_") != -1 ) {
                    					   plSewooGrande = true;
                    				   } else {
                    					   plSewooGrande = false;
                    				   }
                					   bluetoothPort.connect(mmDevice);
                					}
                				   lRes = true;
                				   break;
                			   }
                		   }        			   
            		   }
            	   }        	   
            	   if (!lRes) {
            		   	piERROR_CODE = 2;
            		   	pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
            	   }
            		               	   
                   // For printer type 3 the request-handler thread is started even when no device
                   // matched.
                   if(oAgente.getImpresora()  == 3){
                	   RequestHandler rh = new RequestHandler();
                	   hThread = new Thread(rh);
                	   hThread.start();
         			  }
            	   
               }
            }
    	} catch (NullPointerException ex) {
    		piERROR_CODE = 3;
            pcERROR_MENS = "Buscando Dispositivo " + ex.getMessage();
    	} catch (Exception ex) {
    		piERROR_CODE = 4;
    		pcERROR_MENS = "Buscando Dispositivo " + ex.getMessage();
    	}
        return lRes;
    }
    
    private boolean openBT() {
    	boolean lRes = false;
    	 
    	try {
    		 Retardo(piRetardoBT);
             // Standard SerialPortService ID
          	 UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
          	 try {
          		// If creating the socket fails, mmSocket keeps its previous value. If that is
          		// null, the NPE below reports code 5.
          		mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
          	 } catch (Exception e2) {
          
          	 }
             
              Retardo(piRetardoBT);
                // An already connected socket is closed first so that connect starts over.
                if (mmSocket.isConnected()) {
            	   mmSocket.close();
               }
               try {
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                    lRes = true;
               } catch (IOException e) {
         		   // One retry with a fresh socket. If it also fails, only the message is set,
         		   // using the first exception's text, and piERROR_CODE is left as it was.
         		   try {
        	    	   mmSocket = (BluetoothSocket) mmDevice.createRfcommSocketToServiceRecord(uuid);
        	    	   mmSocket.connect();
		                mmOutputStream = mmSocket.getOutputStream();
		                mmInputStream = mmSocket.getInputStream();
		                lRes = true;
	               } catch (Exception e1) {
	            	   pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
	               }
               }
        } catch (NullPointerException ex) {
        	piERROR_CODE = 5;
        	pcERROR_MENS = "Abriendo Dispositivo " + ex.getMessage();
        } catch (Exception ex) {
        	piERROR_CODE = 6;
        	pcERROR_MENS = "Abriendo Dispositivo " + ex.getMessage();
        }
        return lRes;
    }
    
    void closeBT() throws IOException {
		try {
			// Set first so the reader loop sees it and stops. Close errors, including streams that
			// were never opened, are printed and swallowed.
			stopWorker = true;
	        mmOutputStream.close();
	        mmInputStream.close();
	        mmSocket.close();
	    } catch (NullPointerException ex) {
        	ex.printStackTrace();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	  }
    
    
    public void pSUBRASI() throws IOException {
        // Subrayado SI (ESC - 1)
        mmOutputStream.write(27);
        mmOutputStream.write(45);
        mmOutputStream.write(1);
    }
    
    public void pSUBRANO() throws IOException {
        // Subrayado NO (ESC - 0)
        mmOutputStream.write(27);
        mmOutputStream.write(45);
        mmOutputStream.write(0);
    }
    
    public void pDOBLESI() throws IOException {
        // Doble ancho SI
        mmOutputStream.write(14);
    }
    
    public void pDOBLENO() throws IOException {
        // Doble ancho NO
        mmOutputStream.write(20);
    }
    
    public void pSALTA(int iVeces) throws IOException {
        // Secuencia ESC a con iVeces como parametro
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        // OutputStream.write keeps only the low 8 bits, so values above 255 wrap, for example 256
        // is sent as 0.
        mmOutputStream.write(iVeces);
    }
    
    public void pSALTAFINAL(int iVeces) throws IOException {
        // Secuencia ESC a seguida de 60 espacios
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        mmOutputStream.write(iVeces);
        
        String cEspacios = MdShared.Repite(" ",60);
        // Encoded with the platform default charset, which gives one byte per space.
        byte[] data = cEspacios.getBytes();
        mmOutputStream.write(data);
    }

    
}
