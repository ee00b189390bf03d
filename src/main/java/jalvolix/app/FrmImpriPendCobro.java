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
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Font;
import com.sewoo.jpos.printer.CPCLPrinter;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import com.sewoo.port.android.BluetoothPort;
import com.sewoo.request.android.RequestHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/*
 * Activity that prints a payment receipt on a Bluetooth printer or creates it as a PDF.
 */
public class FrmImpriPendCobro extends Activity implements ReceiveListener {

	private final static int DISCONNECT_INTERVAL = 500;
	private static String[] pcTiposBT = {"BT-PTR","BT-200","BT-100","BT230","BT220","XXXXJ","Mobile Printer","MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","TM-P20","SW_","K419_6688"} ;
	private BluetoothPort bluetoothPort ;
	private CPCLPrinter cpclPrinter ;
	private ESCPOSPrinter escposPrinter;

	private Thread hThread ;
	int counter ;

	private static String pcNomFichero;

	private SQLiteDatabase db;
	private GestorBD myBDAdapter;

	private GestorAgente gestorAGE;
	private Agente oAgente;

	private GestorGeneral gestorGEN;
	private General oGeneral;

	private GestorCliente gestorCLI;
	private Cliente oCliente;

	private GestorTmpImp gestorIMP;

	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;

	private Integer piERROR_CODE=0;
	private String  pcERROR_MENS="";

	private ProgressDialog progress;
	private ProgressDialog progress2;

	private EditText etReceptor, etAsunto, etMensaje;
	private Button btnEmail, btnSalir;
	private LinearLayout lyEmail;

	private int piUSULot = 0;
	private int piUSUCan = 0;
	private int piUSUDes = 0;
	private int piUSUCod = 0;
	private int piUSUPre = 0;
	private int piUSUDto = 0;
	private int piUSUAgru = 0;
	private int piUSUTip = 0;
	private int piUSUTipAgru = 0;
	private int piUSUImp = 0;
	private boolean plUSUSepLog = false;
	private boolean plUSUSepCan = false;
	private boolean plUSUSepDes = false;
	private boolean plUSUSepCod = false;
	private boolean plUSUSepPre = false;
	private boolean plUSUSepDto = false;
	private boolean plUSUDto;
	private boolean plUSUSepTip;
	private boolean plUSUSepImp;
	private boolean plUSUImpPress = false;

	private String pcNomFac;
	private String pcNomLogo;
	private String pcCodCli;
	private int    piXXLin = 0;
	private int    piXXLibre = 0;
	private int    piXXCorte = 0;
	private int    piXXPapel = 0;
	private int    piXXCab = 0;
	private int    piXXPie = 0;
	private int    piLinYaImp = 0 ;
	private int    piDE = 0;
	private int    piAge = 0;

	// Imprimiendo OLD
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	volatile boolean stopWorker; 

	// Imprimiendo EPSON
	public static Printer mPrinter = null;

	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;

	// Imprimiendo Sewoo
	private final int[] piLinporPag = new int[50];
	private int piHuecoP = 0;
	private int piHuecoG = 0;
	private Dialog customDialog = null;
	private String  pcWTITU = "";

	private boolean plSewooGrande = false;
	private boolean plK419 = false;

	// general
	private float pdSuma;
	private boolean plSD = false;

	int piRecarga ;
	private String pcShLicencia ;

	// Linea de Texto en Algun Lado
	private final String[] pcWL = new String[50];
	private final int[]    piWLIN = new int[50];

	// Cabecera y Pie
	private String pcTXTCAB1 = "";
	private String pcTXTCAB2 = "";
	private String pcTXTCAB3 = "";
	private String pcTXTCAB4 = "";
	private String pcTXTCAB5 = "";
	private String pcTXTPIE1 = "";
	private String pcTXTPIE2 = "";
	private String pcTXTPIE3 = "";
	private String pcTXTPIE4 = "";
	private String pcTXTPIE5 = "";

	private TextView tvTitu;

	private int piRetardoBT ;
	private int piRetardoBTli ;

	private boolean plEmpieza = false ;

	private boolean plImprimiendo = false;
	private boolean plFind = false;

	private boolean plOpen = false;
	private boolean plBT = false;

	private boolean plPDF = false;

	private Handler handler = null;

	private String pcDirEpson = "";

	private ImageButton imgBT;
	private ImageButton imgPDF;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pantalla_impri_pendcobro);	
		progress= new ProgressDialog(this);
		progress2= new ProgressDialog(this);

		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();

		// The intent must carry extras with the client code and "DE". Without extras this line
		// throws.
		pcCodCli = bundle.getString("Cliente");
		piDE = bundle.getInt("DE");
		pcNomFichero = "ReciboCobro";

		tvTitu = findViewById(R.id.tvTitu);
		tvTitu.setText("Recibo de Cobro");

		btnSalir = findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While a print is running, leaving needs the user's confirmation.
				if (plImprimiendo) {
					DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
				}else {
					Salida();
				}
			}
		});

		imgBT = findViewById(R.id.imgBt);
		imgBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Choosing Bluetooth hides the PDF option for the rest of this screen.
				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();
				new Hilo().execute();
			}
		});

		imgPDF = findViewById(R.id.imgmail);
		imgPDF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				plPDF = true;
				if (CargaPath()) {
					imgBT.setVisibility(View.GONE);
					// Disabling the button keeps a second tap from starting another Hilo while the
					// file is built.
					imgPDF.setEnabled(false);
					CargaParametros();
					new Hilo().execute();
				}else{
					AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
				}
			}
		});

		btnEmail = findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SendEmail();
				finish();
			}
		});

		etReceptor = findViewById(R.id.etreceptor);
		etAsunto   = findViewById(R.id.etasunto);
		etMensaje  = findViewById(R.id.etMensaje);
		lyEmail    = findViewById(R.id.lyEmail);
		lyEmail.setVisibility(View.GONE);

		leeParametros();

		if (AbrirBD()) {
			CargaGestores();
			CargaRetardoBT();
			CargaCliente();

			if (CargaGenerales()) {
				piAge = oGeneral.getAge();

				if (piAge != 0) {
					if (CargaAgente()) {
						initializeObject();

						// Printing starts by itself only when the database, the general data, a
						// nonzero agent and that agent's record all loaded, and FrmStart.lshSiPDF
						// is false.
						if (!FrmStart.lshSiPDF) {
							imgBT.performClick();
						}
					}
				}
			}else{
				AvisoSale("Inicio ReciboCobro", "Error generales", "");
			}

		}else{
			AvisoSale("Inicio ReciboCobro","No existe Base de Datos","");
			finish();
		}
	}

	public void CargaRetardoBT() {
		final SharedPreferences prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		// Missing preferences give delays of 0 ms.
		piRetardoBT   = prefe.getInt("retardobt", 0);
		piRetardoBTli = prefe.getInt("retardobtli", 0);
	}  

	private void CargaParametros() {    	
		try {
			// Every branch loads user parameters, then header parameters where present, then line
			// parameters, and only then calls gestorIMP.Acera(). A failure anywhere shows one
			// generic error.
			if (this.oAgente.getImpresora() == 1) {
				// EPSON

				if (pcShLicencia.trim().equals("HIE")) {
					CargaParamUSU();
					CargaParamCABEpson();
					CargaParamLIN();
					gestorIMP.Acera();
				}else{
					CargaParamUSU();
					CargaParamCAB();
					CargaParamLIN();
					gestorIMP.Acera();
				}
			}else if (this.oAgente.getImpresora() == 2 || (this.oAgente.getImpresora() == 3 && !plPDF)){
				CargaParamUSU();
				CargaParamCAB2();
				CargaParamLIN();
				gestorIMP.Acera();
			}else if (this.oAgente.getImpresora() == 2 || (this.oAgente.getImpresora() == 3 && plPDF)){
				// Sewoo
				CargaParamUSU();
				CargaParamLIN();
				gestorIMP.Acera();
			}else if (this.oAgente.getImpresora() == 4){	// EPSON

				CargaParamUSU();
				CargaParamCABEpson();
				CargaParamLIN();
				gestorIMP.Acera();
			}
		} catch (Exception er) {
			AvisoSale("Error cargando ParamCABUSULIN", "", "");
		}
	}

	private void CargaDatos() {    	
		try {
			// In PDF mode this first branch runs for every printer type, so the layout depends
			// only on the licence.
			if (this.oAgente.getImpresora() == 1 || plPDF) {
				// EPSON

				if (pcShLicencia.trim().equals("HIE")) {
					// Each stage runs only if the previous one loaded. The first failure is
					// reported and the later stages are skipped.
					if (CargaCABEEpson()) {
						if (CargaCUERPOEpson()) {
							if (!CargaPIEEpson()) {
								AvisoSale("Error cargando Pie", "", "");
							}
						}else{
							AvisoSale("Error cargando Cuerpo", "", "");
						}
					}else{
						AvisoSale("Error cargando Cabecera", "", "");
					}
				}else{
					if (CargaCABE1()) {
						if (CargaCUERPO1()) {
							if (CargaPIE1()) {
								TestOcupa();
							} else {
								AvisoSale("Error cargando Pie", "", "");
							}
						} else {
							AvisoSale("Error cargando Cuerpo", "", "");
						}
					} else {
						AvisoSale("Error cargando Cabecera", "", "");
					}
				}
			}else if (this.oAgente.getImpresora() == 2 || this.oAgente.getImpresora() == 3){
				if (plSewooGrande) {
					if (CargaCABE1()) {
						if (CargaCUERPO1()) {
							if (CargaPIE1()) {
								TestOcupa();
							}else{
								AvisoSale("Error cargando Pie", "", "");
							}

						}else{
							AvisoSale("Error cargando Cuerpo", "", "");
						}
					}else{
						AvisoSale("Error cargando Cabecera", "", "");
					}
				}else{
					if (CargaCABE2()) {
						if (CargaCUERPO2()) {
							if (CargaPIE2()) {
								TestOcupa();
							}else{
								AvisoSale("Error cargando Pie", "", "");
							}

						}else{
							AvisoSale("Error cargando Cuerpo", "", "");
						}
					}else{
						AvisoSale("Error cargando Cabecera", "", "");
					}
				}
			}else if (this.oAgente.getImpresora() == 4){	// EPSON
				if (CargaCABEEpson()) {
					if (CargaCUERPOEpson()) {
						if (!CargaPIEEpson()) {
							AvisoSale("Error cargando Pie", "", "");
						}
					}else{
						AvisoSale("Error cargando Cuerpo", "", "");
					}
				}else{
					AvisoSale("Error cargando Cabecera", "", "");
				}				
			}
		} catch (Exception er) {
			AvisoSale("Error cargando Datos", "", "");
		}
	}

	private void ImpresionBT() {
		piERROR_CODE=0;
		pcERROR_MENS="";

		// The error fields are cleared on every call. Nothing is sent unless the device was both
		// found and opened.
		if (plFind && plOpen) {
			// Type 3 talks through the Sewoo BluetoothPort, so the RFCOMM input listener is not
			// started for it.
			if (oAgente.getImpresora() != 3) { 
				beginListenForData();
			}

			if (oAgente.getImpresora() == 1) {	// OLD
				if (pcShLicencia.trim().equals("HIE")) {
					runPrintReceiptSequence();
				}else{
					if (plK419) {
						new ImprimiendoBT_1().execute();
					}else{
						new ImprimiendoBT().execute();
					}
				}
			}else if (oAgente.getImpresora() == 2) { // SEWOO CPCL
				new ImprimiendoBT2().execute();
			}else if (oAgente.getImpresora() == 3) { // SEWOO CPCL
				if (plSewooGrande) {
					new ImprimiendoBT3_1().execute();	
				}else{
					new ImprimiendoBT3().execute();	
				}
			}else if (oAgente.getImpresora() == 4) { // EPSON
				runPrintReceiptSequence();
			}
		}
	}
	
	private boolean findBT() {
		boolean lRes = false;

		try {
			Retardo(piRetardoBT);

			if (oAgente.getImpresora()==3) {
				bluetoothPort = BluetoothPort.getInstance();
			}

			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(mBluetoothAdapter == null) {
				piERROR_CODE=1;
				pcERROR_MENS="No bluetooth adapter available";
			} else {
				if(!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// The enable request is asynchronous. The search continues at once with
					// whatever bonded devices the adapter reports.
					startActivityForResult(enableBluetooth, 0);
				}

				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

				lRes = false;

				Retardo(piRetardoBT);

				// With no paired devices the method returns false without setting an error code.
				if(pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						if (!lRes) {
							String cTipoBT = "";
							int iTiposIMP = pcTiposBT.length;

							for (int i = 0; i < iTiposIMP; i++) {
								// The delay runs once for each type tried. With 14 types and a 100
								// ms delay, a paired device that matches nothing costs 1.4 s.
								Retardo(piRetardoBT);

								cTipoBT = pcTiposBT[i];

								// Matches by substring of the device name, trying the types in
								// array order. The first paired device that contains any entry
								// wins, and both loops stop. A null device name throws and is
								// reported as error 3.
								if(device.getName().indexOf(cTipoBT)!=-1) {
									mmDevice = device;
									pcDirEpson = "BT:" + device.getAddress();

									// plK419 and plSewooGrande are rewritten on every match, so
									// they describe the printer found last.
									if (device.getName().indexOf("K419_6688")!=-1) {
										plK419 = true;
									}else{
										plK419 = false;									
									}

									if (oAgente.getImpresora()==3) {
										if (device.getName().indexOf("SW_")!=-1) {
											plSewooGrande = true;
										}else{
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
						piERROR_CODE=2;
						pcERROR_MENS="Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}

					if (oAgente.getImpresora()==3) {
						// For type 3 the Sewoo request handler thread starts whenever paired
						// devices exist, whether or not one matched.
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();
					}
				}
			}
		} catch(NullPointerException er ) {
			piERROR_CODE = 3;
			pcERROR_MENS = "Buscando Dispositivo " + er.getMessage();
		} catch(Exception er ) {
			piERROR_CODE = 4;
			pcERROR_MENS = "Buscando Dispositivo " + er.getMessage();
		}

		return lRes;
	}

	private boolean openBT() {
		boolean lRes = false;

		try {
			Retardo(piRetardoBT);
			
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
			// A failure here is ignored, so mmSocket keeps its earlier value or stays null. A null
			// socket ends as error 5 below.
			try {
		    	mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);    	
			}catch(Exception er) {}

			Retardo(piRetardoBT);

			// A socket left connected from an earlier attempt is closed before connecting again.
			if (mmSocket.isConnected()) {
				mmSocket.close();
			}
			
			try {
				mmSocket.connect();
		    	mmOutputStream = mmSocket.getOutputStream();
		    	mmInputStream = mmSocket.getInputStream();
		    	lRes = true;
			} catch (IOException er) {
				// Retry once with a new socket
				try {
			    	mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);

			    	mmSocket.connect();
			    	mmOutputStream = mmSocket.getOutputStream();
			    	mmInputStream = mmSocket.getInputStream();
			    	lRes = true;
				} catch (Exception ert) {
					// If the retry also fails, the message keeps the first attempt's exception and
					// the error code is left unchanged.
					pcERROR_MENS = "Abriendo Dispositivo " + er.getMessage();
				}
			}

		} catch (NullPointerException er) {
			lRes = false;
			piERROR_CODE = 5;
			pcERROR_MENS = "Abriendo Dispositivo " + er.getMessage();    		 
		} catch (Exception er) {
			lRes = false;
			piERROR_CODE = 6;
			pcERROR_MENS = "Abriendo Dispositivo " + er.getMessage();    		 
		}

		return lRes;
	}

	void closeBT() throws IOException
	{
		try {
			// Setting stopWorker first lets the listener thread leave its loop. If one close
			// throws, the streams after it are not closed.
			stopWorker = true;
	    	mmOutputStream.close();
	    	mmInputStream.close();
	    	mmSocket.close();
		}catch(NullPointerException er) {
			er.printStackTrace();
		}catch(Exception er) {
			er.printStackTrace();
		}
	}

	public void pSUBRASI() throws IOException {   
    	mmOutputStream.write(0x1B);
    	mmOutputStream.write(0x2D);
    	mmOutputStream.write(0x01);
	}

	public void pSUBRANO() throws IOException {   
    	mmOutputStream.write(0x1B);
    	mmOutputStream.write(0x2D);
    	mmOutputStream.write(0x0);
	}

	public void pDOBLESI() throws IOException {   
    	mmOutputStream.write(0xe);
	}

	public void pDOBLENO() throws IOException {   
    	mmOutputStream.write(0x14);
	}

	public void pSALTA(int iVeces) throws IOException {		
    	mmOutputStream.write(0x1B);
    	mmOutputStream.write(0x61);
    	// OutputStream.write keeps only the low 8 bits, so counts above 255 wrap; 256 is sent as
    	// 0.
    	mmOutputStream.write((char)iVeces);

	}

	public void pSALTAFINAL(int iVeces) throws IOException {		
    	mmOutputStream.write(0x1B);
    	mmOutputStream.write(0x61);
    	// Sends iVeces-1 and then a 60-space line ending in a newline. A count of 0 is sent as
    	// 0xFF.
    	mmOutputStream.write((char)(iVeces-1));

    	String c1 = MdShared.Repite(" ",60);
		c1 = c1 + '\n';
    	mmOutputStream.write(c1.getBytes());		
	}

	public void Retardo(int milisegundos) {
		try {
			// Interruption is ignored. A negative delay makes sleep throw, which is also ignored,
			// so it acts as no delay.
			Thread.sleep(milisegundos);
		}catch(Exception er) {
			
		}
	}

	void beginListenForData()
	{
		try {
			final Handler handler = new Handler(); 

			stopWorker = false;
			readBufferPosition = 0;
			// Collects the bytes of one line between newlines, so at most 1024 bytes can arrive
			// before a newline.
			readBuffer = new byte[1024];

			workerThread = new Thread(new Runnable()
			{
				public void run()
				{						
		           // Polls available() without sleeping until stopWorker is set, the thread is
		           // interrupted or a read throws IOException.
		           while(!Thread.currentThread().isInterrupted() && !stopWorker)
		           {
		              try 
		              {
		            	  int bytesAvailable = mmInputStream.available();    
		            	  if (bytesAvailable > 0) {

		            		  byte[] packetBytes = new byte[bytesAvailable];
		            		  mmInputStream.read(packetBytes);
		            		  for(int i=0; i<bytesAvailable; i++)
		            		  {
		            			  byte b = packetBytes[i];
		            			  if(b == '\n')
		            			  {
		            				  byte[] encodedBytes = new byte[readBufferPosition];
		            				  System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);

		            				  readBufferPosition = 0;

		            				  handler.post(new Runnable()
		            				  {
		            					  public void run()
		            					  {

		            					  }
		            				  });
		            			  }
		            			  else
		            			  {
		            				  readBuffer[readBufferPosition++] = b;
		            			  }
		            		  }
		            	  }else{
		            		  // Once printing has started, the first poll that finds no bytes
		            		  // waiting ends the listener, flushes the output and closes the
		            		  // progress dialog.
		            		  if (plEmpieza) {
		            			  stopWorker = true;
		            			  mmOutputStream.flush();
		            			  progress.dismiss();
		            		  }
		            	  }
		              } catch (IOException ex) 
		              {
		            	  stopWorker = true;
		              }
		           }
				}
			});

			workerThread.start();
		}catch(NullPointerException er ) {
			er.printStackTrace();
		}catch(Exception er ) {
			er.printStackTrace();
		}
	}
}
