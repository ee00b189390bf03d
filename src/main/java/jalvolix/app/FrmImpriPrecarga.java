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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import com.itextpdf.text.Font;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import com.sewoo.port.android.BluetoothPort;
import com.sewoo.request.android.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmImpriPrecarga extends Activity {

	//Proceso
	private TextView  tvTitu;
	private Button 	  btnSalir;
	private ImageButton imgBT;
	private ImageButton imgPDF;
	private Button  btnEmail;
	private LinearLayout lyEmail;
	private Integer piERROR_CODE=0;
	private String  pcERROR_MENS="";
	private int		piLinporPag[] = new int[50];
	private int		piHuecoP=0;
	private int		piHuecoG=0;
	private boolean plEmpieza=false;
	private boolean plImprimiendo=false;
	private boolean plFind=false;
	private boolean plOpen=false;
	private boolean plBT=false;
	private boolean plPDF=false;
	private boolean plSewooGrande=false;
	private boolean plK419=false;
	private boolean plSD;
	private Dialog customDialog = null;
	private Handler handler = null;
	private ProgressDialog progress;
	private ProgressDialog progress2;
	int counter;

	private String pcFValorada="1";
	private String pcShLicencia;

	private String pcVal;
	private String pcAgru;
	private String pcOrd;
	private int piUSUTip;
	private int piUSUTipAgru;

	//Impresora USU
	private int piUSUPre;
	private int piUSUDto;
	private int piUSUDes;
	private int piUSUCod;
	private int piUSUCan;
	private int piUSUImp;
	private boolean plUSUDto;
	private boolean plUSUSepCan;
	private boolean plUSUSepPre;
	private boolean plUSUSepDto;
	private boolean plUSUSepImp;
	private boolean plUSUSepLog;
	private boolean plUSUSepTip;
	private boolean plUSUSepCod;
	private boolean plUSUSepDes;
	private boolean plUSUImpPress;
	private int  piUSULot, piUSUAgru;

	//Impresora LIN
	private int  piXXCab;
	private int  piXXCorte;
	private int  piXXPie;
	private int  piXXLin;
	private int  piXXLibre;
	private int  piXXPapel;

	private int piRetardoBT;
	private int piRetardoBTli;
	//Totalizadores
	private float pdTOTAL;
	private float pdTOTLI;

	private String pcICod;
	private String pcIDes;
	private String pcIExi;
	private String pcIAgr;
	private String pcIRes;
	private String pcITar;
	private String pcIImp;
	private String pcIUnd;
	private String pcCampos;

	private String pcNomLogo;
	private String pcNomFac;
	/**
	 * The file name is static, so it is shared by every instance of this screen.
	 */
	private static String pcNomFichero;
	
	private String pcTipoTRZ;

	//Generales
	private General oGeneral;
	private int piDeciCan;
	private int piDeciPre;
	
	//Agente
	private Agente oAgente;
	private int    piAge;
	
    private static String[] pcTiposBT = {"BT-PTR","BT-200","BT-100","BT230","BT220","XXXXJ","Mobile Printer","MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","SW_","K419_6688"};

	//BBDD
	private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorTmpImpInv gestorIMP;

	//Impresion
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;

	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;

	byte[] readBuffer;
	int readBufferPosition;
	volatile boolean stopWorker;

	//Imprimir PDF
    private Font arial20;
    private Font arial15;
    private Font arial;
    private Font arialSmall;
    
    //Impresora BT Sewoo
	private BluetoothPort bluetoothPort;
	private Thread hThread;
	private String pcWTITU="";
	private String pcWL[] = new String[50];
	private int piWLIN[] = new int[50];

	private String listaCampos[] = new String[9] ;
	public int piNumCamposMinimo = 0;

	private ESCPOSPrinter escposPrinter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_precarga);
		//Proceso
		progress = new ProgressDialog(FrmImpriPrecarga.this);
        progress2 = new ProgressDialog(FrmImpriPrecarga.this);
		Bundle bundle = getIntent().getExtras() ;

		pcOrd = bundle.getString("Ord") ;
		pcVal = bundle.getString("Val") ;
		pcAgru = bundle.getString("Agru") ;
		pcCampos = bundle.getString("Camp") ;

		//Nombre fichero PDF
		pcNomFichero = "Precarga";

		// pcCampos must hold at least 8 characters, one flag per printable column. A character "1"
		// turns that column on. A shorter string throws before the screen is built.
		pcICod = pcCampos.substring(0, 1);
		pcIDes = pcCampos.substring(1, 2);
		pcIExi = pcCampos.substring(2, 3);
		pcIAgr = pcCampos.substring(3, 4);
		pcIRes = pcCampos.substring(4, 5);
		pcITar = pcCampos.substring(5, 6);
		pcIImp = pcCampos.substring(6, 7);
		pcIUnd = pcCampos.substring(7, 8);

		// Columns are stored from index 1, so slot 0 stays empty. Three fixed columns plus up to
		// five optional ones reach index 8, the last slot of the 9-element array.
		piNumCamposMinimo = 3;
		listaCampos[1] = " Articulo";
		listaCampos[2] = " Descripción";
		listaCampos[3] = " Existencia";
		if ((pcIAgr.trim()).equals("1")){
			listaCampos[++piNumCamposMinimo] = " Agrupación";
		}
		if ((pcIRes.trim()).equals("1")) {
			listaCampos[++piNumCamposMinimo] = " Resto";
		}
		if ((pcITar.trim()).equals("1")){
			listaCampos[++piNumCamposMinimo] = " Valor";
		}
		if ((pcIImp.trim()).equals("1")){
			listaCampos[++piNumCamposMinimo] = " Importe";
		}
		if ((pcIUnd.trim()).equals("1")){
			listaCampos[++piNumCamposMinimo] = " Unid.";
		}

		tvTitu = (TextView)findViewById(R.id.tvTitu);
		tvTitu.setText("Precarga");

		//Salir
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving while printing asks for confirmation first.
				if (plImprimiendo==true){
					DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
				}else{ //ya he finalizado
					Salida();
				}
			}
		});

		//IMPRESION BT
		imgBT = (ImageButton)findViewById(R.id.imgBt);
		imgBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Se oculta la opcion PDF
				imgPDF.setVisibility(View.GONE);
				plBT=true;
				CargaParametros();
				new Hilo().execute();
			}
		});

		//PDF
		imgPDF = (ImageButton)findViewById(R.id.imgmail);
		imgPDF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				plPDF=true;
				//Genero PDF
				boolean lPrueba = CargaPath();
				if (lPrueba){
					//Se oculta opcion
					imgBT.setVisibility(View.GONE);
					imgPDF.setEnabled(false);
					CargaParametros();

					//Vuelco datos a PDF
					new Hilo().execute();
				}else{
					AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
				}
			}
		});

		btnEmail = (Button) findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SendEmail();
				finish();
			}
		});

		lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
		lyEmail.setVisibility(View.GONE);
        
		//Parametros
		leeParametros();

		if (AbrirBD()){
			CargaGestores();
			CargaRetardoBT();
			if (CargaGenerales()){
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// The TRZ type is the 13th character of getFun(), so that string must be at least
				// 13 characters long.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				piAge	  = oGeneral.getAge();
				// Printing starts on its own only when an agent is set and loaded and PDF mode is
				// off. Otherwise the user picks BT or PDF.
				if (piAge!=0){
					if (CargaAgente()){
						if (!FrmStart.lshSiPDF){
							imgBT.performClick();
						}
					}
				}
			}else{
				AvisoSale("Impresion precarga","Error generales","");	
			}			
		}else{
			AvisoSale("Impresion precarga","No existe Base de Datos","");
			finish();
		}
	}

	public void CargaRetardoBT(){
		SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		piRetardoBT   = prefe.getInt("retardobt", 0); //Valor por defecto
		piRetardoBTli = prefe.getInt("retardobtli", 0); //Valor por defecto
	}
	
	private void CargaParametros(){
		try {
			// Printer types 1, 2 and 3 all load the USU and LIN parameters and clear the temporary
			// table, with or without PDF. Any other type leaves them untouched.
			if (oAgente.getImpresora()==1){
				//Carga parametros
				CargaParamUSU();
				CargaParamLIN();
				//Borra Temporal
				gestorIMP.Acera();
			}else{
				if (oAgente.getImpresora()==2 || (oAgente.getImpresora()==3 && !plPDF)){
					//Carga parametros
					CargaParamUSU();
					CargaParamLIN();
					//Borra Temporal
					gestorIMP.Acera();
				}else{
					if (oAgente.getImpresora()==2 || (oAgente.getImpresora()==3 && plPDF)){
						//Carga parametros
						CargaParamUSU();
						CargaParamLIN();
						//Borra Temporal
						gestorIMP.Acera();
					}
				}
			}
		} catch (Exception e) {
			AvisoSale("Error cargando ParamCABUSULIN","","");
		}
	}
	
	private void CargaDatos(){
		try {

			// PDF output always uses layout 1, whatever the printer type. Types 2 and 3 use layout
			// 2 unless a Sewoo device whose name contains "SW_" was found.
			if (oAgente.getImpresora()==1 || plPDF){
				//CABECERA
				if (CargaCABE1()){
					//CUERPO
					if (CargaCUERPO1()){
						//PIE
						if (CargaPIE1()){
							TestOcupa();
						}else{
							AvisoSale("Error cargando Pie","","");
						}
					}else{
						AvisoSale("Error cargando Cuerpo","","");
					}
				}else{
					AvisoSale("Error cargando Cabecera","","");
				}
			}else{
				if (oAgente.getImpresora()==2 || oAgente.getImpresora()==3){
					if (plSewooGrande){
						//CABECERA
						if (CargaCABE1()){
							//CUERPO
							if (CargaCUERPO1()){
								//PIE
								if (CargaPIE1()){
									TestOcupa();
								}else{
									AvisoSale("Error cargando Pie","","");
								}
							}else{
								AvisoSale("Error cargando Cuerpo","","");
							}
						}else{
							AvisoSale("Error cargando Cabecera","","");
						}
					}else{
						//CABECERA
						if (CargaCABE2()){
							//CUERPO
							if (CargaCUERPO2()){
								//PIE
								if (CargaPIE2()){
									TestOcupa();
								}else{
									AvisoSale("Error cargando Pie","","");
								}
							}else{
								AvisoSale("Error cargando Cuerpo","","");
							}
						}else{
							AvisoSale("Error cargando Cabecera","","");
						}
					}
				}
			}

		} catch (Exception e) {
			AvisoSale("Error cargando Datos","","");
		}
		
	}

	private void ImpresionBT() {
		piERROR_CODE=0;
		pcERROR_MENS="";
		// Nothing is sent unless both the device search and the socket open succeeded.
		if (plFind==true && plOpen==true){
			// Type 3 prints through the Sewoo BluetoothPort, so it does not read the RFCOMM input
			// stream.
			if (oAgente.getImpresora()!=3){
				beginListenForData();
			}
			
			if (oAgente.getImpresora()==1){
				if (plK419){
					new ImprimiendoBT_1().execute();
				}else{
					new ImprimiendoBT().execute();
				}

			}else{
				if (oAgente.getImpresora()==2){
					new ImprimiendoBT2().execute();
					
				}else{
					if (oAgente.getImpresora()==3){
						if (plSewooGrande){
							new ImprimiendoBT3_1().execute();
						}else{
							new ImprimiendoBT3().execute();
						}	
					}
				}
			}
			
		}
	}

	/**
	 * Returns true once a paired device matches. The match is the first bonded device whose name
	 * contains any entry of pcTiposBT. Each pattern tried waits piRetardoBT, so with 100 ms an
	 * unmatched device costs 13 × 100 = 1.3 s.
	 */
	private boolean findBT() {
		boolean lNOEncontrado=false;
		try {
			Retardo(piRetardoBT);
			if (oAgente.getImpresora()==3){
				bluetoothPort = BluetoothPort.getInstance();
			}
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(mBluetoothAdapter == null) {
				piERROR_CODE=1;
				pcERROR_MENS="No bluetooth adapter available";
			}else{
				    
				if(!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// startActivityForResult returns at once. The search below goes on without
					// waiting for the user's answer.
					startActivityForResult(enableBluetooth, 0);
				}

				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				lNOEncontrado = false;

				Retardo(piRetardoBT);
				if(pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						if (!lNOEncontrado) {
							int iTiposIMP = pcTiposBT.length;
							for (int i = 0; i < iTiposIMP; i++) {
								Retardo(piRetardoBT);
								String cTipoBT = pcTiposBT[i];
								if (device.getName().indexOf(cTipoBT) != -1) {
									mmDevice = device;
									// The K419 and "SW_" flags are reset for every matched device,
									// so they always describe the chosen one.
									if (device.getName().indexOf("K419_6688") != -1) {
										plK419 = true;
									} else {
										plK419 = false;
									}

									if (oAgente.getImpresora() == 3) {
										if (device.getName().indexOf("SW_") != -1) {
											plSewooGrande = true;
										} else {
											plSewooGrande = false;
										}
										bluetoothPort.connect(mmDevice);
									}
									lNOEncontrado = true;
									break;
								}
							}
						}
					}

					// If there are no paired devices at all, this error code is not set and the
					// method just returns false.
					if (!lNOEncontrado) {
						piERROR_CODE = 2;
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}

					// For type 3 the request handler thread is started whenever paired devices
					// exist, even when none matched.
					if (oAgente.getImpresora() == 3) {
						//thread para impresion bluetoothPort
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();
					}
				}
			
			}
			
		}catch (NullPointerException e) {
			piERROR_CODE=3;
			pcERROR_MENS="Buscando Dispositivo "+e.getMessage();
		}catch (Exception e) {
			piERROR_CODE=4;
			pcERROR_MENS="Buscando Dispositivo "+e.getMessage();
		}

		return lNOEncontrado;
	}
 
	private boolean openBT() {
		boolean lFound=true;
		try 
		{
			Retardo(piRetardoBT);
		    // This is the standard Serial Port Profile UUID used for RFCOMM printers.
		    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard //SerialPortService ID
		    try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception e1) {
			}
		    Retardo(piRetardoBT);
		    // Any open connection on the socket is closed before connecting again.
		    if(mmSocket.isConnected()){
		        mmSocket.close();
		    }
		    
		    try{
		        mmSocket.connect();
		        mmOutputStream = mmSocket.getOutputStream();
		        mmInputStream = mmSocket.getInputStream();
		    } catch (IOException connectException1){
		        // no conecta; se reintenta con un socket nuevo
		        try {mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			        	mmSocket.connect();
			        	mmOutputStream = mmSocket.getOutputStream();
			        mmInputStream = mmSocket.getInputStream();
		        }catch (Exception e){
		        	lFound=false;
		        	pcERROR_MENS="Abriendo Dispositivo "+connectException1.getMessage();
		        }
		    }	
			
		}
	    catch (NullPointerException e)
	    {
	    	piERROR_CODE=5;
	    	lFound = false;
	    	pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
	    }
	    catch (Exception e)
	    {
	    	piERROR_CODE=6;
	    	lFound = false;
	    	pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
	    }
		
		return lFound;
	}
	
	
	void closeBT() throws IOException {
		
		try {
			
			// stopWorker is set before the streams close, so the listener loop ends instead of
			// reading a closed stream.
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
		
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		 catch (Exception e) {
				e.printStackTrace();
		 }
		
	}
	
	public void pSUBRASI() throws IOException {
		// ESC - n turns underline on (1) or off (0).
		mmOutputStream.write(0x1B);
		mmOutputStream.write('-');
		mmOutputStream.write(0x01);
	}
	
	public void pSUBRANO() throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write('-');
		mmOutputStream.write(0x00);
	}
	
	/**
	 * The single control bytes SO and DC4 turn the double mode on and off.
	 */
	public void pDOBLESI() throws IOException {
		mmOutputStream.write(0x0E);
	}
	
	public void pDOBLENO() throws IOException {
		mmOutputStream.write(0x14);
	}
	/**
	 * Only the low 8 bits of iVeces are sent. For example, 300 goes out as 44.
	 */
	public void pSALTA(int iVeces) throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write('a');
		mmOutputStream.write((char)iVeces); 
	}

	public void pSALTAFINAL(int iVeces) throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write('a');
		mmOutputStream.write((char)iVeces);
		String cBlancos;
		// Sixty spaces follow the command.
		cBlancos = MdShared.Repite(" ", 60);

		mmOutputStream.write(cBlancos.getBytes());
	}


	void beginListenForData() {
		
		// Incoming bytes are grouped into lines ending at LF. Up to 1024 bytes fit between
		// newlines.
		final byte delimiter = 10; //This is the ASCII code for a newline character

		try {
			final Handler handler = new Handler();
			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];
			workerThread = new Thread(new Runnable() {
				public void run() {
					// This polls available() without sleeping until it is stopped, interrupted or
					// disconnected.
					while (!Thread.currentThread().isInterrupted() && !stopWorker) {
						try {
							int bytesAvailable = mmInputStream.available();
							if (bytesAvailable > 0) {
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);
								for (int i = 0; i < bytesAvailable; i++) {
									byte b = packetBytes[i];
									if (b == delimiter) {
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);

										readBufferPosition = 0;

										handler.post(new Runnable() {
											public void run() {
											}
										});
									} else {
										readBuffer[readBufferPosition++] = b;
									}
								}
							}else{
								//plEmpieza es false cuando comienza a cargar datos
								if (plEmpieza){ //No hay más datos que imprimir
									stopWorker = true;
									mmOutputStream.flush();
									progress.dismiss();
								}
							}
						}catch (IOException ex) {	//Bluetooth desconectada
							// An IOException means the link dropped, and the loop ends.
							stopWorker = true;
						}
					}
				}
			});
			workerThread.start();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    protected void SendEmail() {

    }
    
    /**
     * Interruptions are swallowed. A value of 0, the default of both preferences, means no pause.
     */
    public void Retardo(int milisegundos){
    	try {
			Thread.sleep(milisegundos); //1000 = 1 segundo
		}catch (Exception e) {
		}
    }

	private void AbrirPDF() {
		Intent AbrePDF=new Intent("android.intent.action.VIEW");
		AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		File f = new File(pcNomFac);
		// The authority must match the FileProvider declared for the app. The read-grant flag lets
		// the viewer open the file.
		Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);

		AbrePDF.setDataAndType(contentUri, "application/pdf");
		startActivity(AbrePDF);
	}
}
