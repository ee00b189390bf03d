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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.itextpdf.text.Font;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import com.sewoo.port.android.BluetoothPort;
import com.sewoo.request.android.RequestHandler;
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

/**
 * Impresion de la regularizacion
 */

public class FrmImpriRegula extends Activity {
							   
	private Integer			piERROR_CODE=0;
	private String			pcERROR_MENS="";
	private	String			pcFechaRegularizacion ;
	int 					piRegularizacion;							
	private int[]			piLinporPag= new int [50];
	private String			pcCampos, pcICod , pcIDes,pcIExi ,pcIAgr ,pcIRes,pcITar ,pcIImp ,pcIUnd ;
	private String			pcOrd , pcVal , pcAgru ;			
	private	int				piUSUCod, piUSUDes, piUSUCan, piUSUAgru, piUSUTipAgru, piUSUTip,piUSUDto,piUSUPre,piUSUImp;
	private int 			piRetardoBT,piRetardoBTli,piDeciCan,piDeciPre,piXXPapel,piXXLibre,piXXCorte,piXXCab,piXXLin,piXXPie;  
	private	boolean			plUSUSepCod,plUSUSepDes,plUSUSepCan,plUSUSepDto,plUSUSepPre,plUSUSepImp,plUSUSepTip,plUSUDto,plUSUSepLog,plUSUImpPress;
	private static String 	pcNomFichero   ;		
	private String 		    pcVerTRZ;
	private String 		    pcTipoTRZ;
	private int				piUSULot;
	private boolean			plSD;   		// Tiene SD para guardar el PDF
	private float			pdTOTAL;
	private float			pdTOTLI;
	
	
	private SQLiteDatabase db;
	private GestorBD		myBDAdapter;
	private GestorGeneral	gestorGEN;
	private GestorTmpImpInv gestorIMP;
	private GestorAlmacenTRZ gestorALMTRZ; 
	private GestorAgente    gestorAGE;

	private TextView		tvTitu;
	private	Button			btnSalir;
	private	Button			btnEmail;
	private	ImageButton		imgBT;
	private	ImageButton		imgPDF;
	private	LinearLayout	lyEmail;				// Layout email
	
	private	String		pcWTITU="";
	
	private	boolean	plSewooGrande=false;	// Impresora Sewoo grande (nombre con "SW_")

	private	General			oGeneral;
	// Parametros Agente
	private Agente  	    oAgente;
	private	int				piAge			;
	
 	private String			pcNomLogo;
	private boolean			plK419;
		
	// Ticket	
	private ProgressDialog 	progress;
	private ProgressDialog 	progress2;
	private Dialog			customDialog = null;
	
	private Font 			arialSmall ;
	private Font 			arial ;
	private Font 			arial15 ;
	private Font 			arial20 ;
	
	BluetoothAdapter	mBluetoothAdapter;
	BluetoothDevice		mmDevice;
	
	// Ponemos modelos compatibles
	private	static	String	pcTiposBT[]={"BT-PTR","BT-200","BT-100","BT230","BT220","XXXXJ","Mobile Printer","MOVILGES RV003141","PANBT260-V2","PANBT260", "PANBT","SW_","K419_6688"};
	private ESCPOSPrinter 	escposPrinter;
	private BluetoothPort bluetoothPort;
	OutputStream 		mmOutputStream;
		
	BluetoothSocket		mmSocket;		
	InputStream 		mmInputStream;

	Thread 				workerThread;
	private Thread		hThread;
	byte[]				readBuffer;
	int 				counter;
	
	int 				readBufferPosition;
	volatile 			boolean stopWorker;
	
	private int			piHuecoP=0;
	private int			piHuecoG=0;
	
	private String			pcNomFac;
	private String			pcShLicencia;
	private String			pcFValorada="1";	// Indicar Lista Valorada
	private boolean			plEmpieza;
	private boolean			plImprimiendo;
	private boolean			plFind;
	private boolean			plOpen;
	private boolean			plBT;					// Marca si es impresion BT
	private boolean			plPDF;					// Marca si esta pulsado PDF
	private Handler 		handler = null;
	// Variables para cabecera
	private String	[]	pcWL		= new String[50];
	private int 	[]	piWLIN		= new int   [50];
	private	String	[] listaCampos=new String[9];			
	public  	int		piNumCamposMinimo=0;	// Contador de campos activados
	
	//----------------------------------------------------------------------------------
	// CREACION
	//----------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_regula);
		
		// si lanza el bluetooth tiene que estar disponible para reservar el sitio
		progress   = new ProgressDialog(this);  
		progress2  = new ProgressDialog(this);  
		
		// Campos recogidos
		Bundle bundle 			= getIntent().getExtras();
		piRegularizacion		= bundle.getInt("Regularizacion");
		pcOrd					= bundle.getString("Ord");
		pcVal					= bundle.getString("Val");
		pcAgru					= bundle.getString("Agru");
		pcVerTRZ				= bundle.getString("TRZ");
		pcCampos				= bundle.getString("Camp");
		// The field is static, so every instance of this screen shares the same file name.
		pcNomFichero            = "Regularizacion";
		
		// Se indica que campos se imprimen
		pcICod				= pcCampos.substring(0,1);
		pcIDes				= pcCampos.substring(1,2);
		pcIExi				= pcCampos.substring(2,3);
		pcIAgr				= pcCampos.substring(3,4);
		pcIRes				= pcCampos.substring(4,5);
		pcITar				= pcCampos.substring(5,6);
		pcIImp				= pcCampos.substring(6,7);
		pcIUnd				= pcCampos.substring(7,8);
		
		// Rellenamos campos para presentar columnas
		// Mínimo tenemos que tener 3 columnas
		piNumCamposMinimo=3;							
		listaCampos[1]=" Articulo";														
		listaCampos[2]=" Descripción";												
		listaCampos[3]=" Existencia";	
			
		if (pcIAgr.trim().equals("1")) 
		{
			++piNumCamposMinimo;
			listaCampos[piNumCamposMinimo]=" Agrupación";
		}

		if (pcIRes.trim().equals("1")) 
		{
			++piNumCamposMinimo;				
			listaCampos[piNumCamposMinimo]=" Resto";	
		}
		if (pcITar.trim().equals("1")) 
		{
			++piNumCamposMinimo;	
			listaCampos[piNumCamposMinimo]=" Valor";			
		}
		if (pcIImp.trim().equals("1")) {
			++piNumCamposMinimo;	
			listaCampos[piNumCamposMinimo]=" Importe";
		}
		if (pcIUnd.trim().equals("1")) {
			++piNumCamposMinimo;
			listaCampos[piNumCamposMinimo]=" Unid.";	
		}

		// Controles pantalla
		tvTitu	 		= (TextView)	 findViewById(R.id.tvTitu); 		
		
		// Si es traza pone desglose de lotes
		if (pcVerTRZ.trim().equals("1"))
		{
			tvTitu.setText("Regularización (Desglose lotes)"); 
		}
		else
		{
			tvTitu.setText("Regularización"); 			
		}
		
		btnSalir 		= (Button)		 findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Si esta imprimiendo saca aviso
				if (plImprimiendo)
				{				
					// While printing, leaving requires confirmation instead of exiting at once.
					DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
				}
				else
				{
			    	Salida();
		    	}
			}
		});
	    // Boton Bluetooth
	    imgBT 			= (ImageButton)	 findViewById(R.id.imgBt);
	    imgBT.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// PDF is hidden before printing so that both outputs cannot run at once.
				imgPDF.setVisibility(View.GONE);	// Desactivamos PDF para que no moleste
				plBT=true;
				CargaParametros();
				new Hilo().execute();		// Llamada a para que funcione progressBar
			}
		});
	    // Boton pdf
	    imgPDF 			= (ImageButton)	 findViewById(R.id.imgmail);
	    imgPDF.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
												
				plPDF=true;
				if (CargaPath()) // Si esta todo ok muestra 
				{
					imgBT.setVisibility(View.GONE);	// Desactivamos BT para que no moleste
					// Disabled so that a second tap cannot start another PDF while this one is
					// being built.
					imgPDF.setEnabled(false);
					CargaParametros();
					new Hilo().execute();		// Llamada a para que funcione progressBar
				}
				else	// Salimos de este modulo
				{
					AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
				}
			}
		});

	    // Controles email  
	    btnEmail 			= (Button)	 findViewById(R.id.btAceptar);
	    btnEmail.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				SendEmail();
				finish();
			}
		});
	    lyEmail	 			= (LinearLayout )findViewById(R.id.lyEmail);
	    lyEmail.setVisibility(View.GONE);
		leeParametros();
		if (AbrirBD())			// Inicio BD
		{
		// Cargo los gestores
		   CargaGestores();
	    CargaRetardoBT();
		// Recogo generales 
		if (CargaGenerales())
		{						  
			piDeciCan 	     	= oGeneral.getDeciCan();
			piDeciPre           = oGeneral.getDeciPre();

	    	// getFun() must be at least 13 characters long; the TRZ type is the single character
	    	// at zero-based position 12.
	    	pcTipoTRZ = oGeneral.getFun().substring(12,13);
			//	Pedimos agente para saber tipo impresora y parametros KEYPRESS
			if ((piAge  = oGeneral.getAge()) !=0)	// Si existe pasamos a comprobar agente
		   	{
				if (CargaAgente())
   				{
	   				// Salta directamente a la impresora, salvo que se pida PDF
	   			    if (!(FrmStart.lshSiPDF))
		   			   imgBT.performClick();
   				}
			}
  		}
		else
		{
			AvisoSale("Inicio regularizacion","Error generales","");
		}

	}
	else
	{
		AvisoSale("Inicio regularizacion","No existe Base de Datos","");
		finish();
	}

    
	}
	// ----------------------------------------------------------------------------------------------------
	// Carga el  Retardo en BT
	// ----------------------------------------------------------------------------------------------------
	public void CargaRetardoBT()
	{
 	 	// Both delays default to 0 when the "parametros" preferences lack them, which turns every
 	 	// Retardo call into no wait.
 	 	SharedPreferences prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		// retardo de impresión
 	      
	    piRetardoBT	=prefe.getInt("retardobt"  ,0);		// carga valor de retardo BT (NO BORRAR)
	    piRetardoBTli	=prefe.getInt("retardobtli"  ,0);	// carga valor de retardo BT (NO BORRAR)
	}
	//----------------------------------------------------------------------------------
	// Carga parametros segun tipo de impresora
	//----------------------------------------------------------------------------------
	private void CargaParametros() 
	{
		try {
			// Local
			if (oAgente.getImpresora()==1) 
			{
				CargaParamUSU();		// Carga parametros Usuario
				CargaParamLIN();		// Carga Linea Tipo
				gestorIMP.Acera();		// Borrar temporal
			}
			// Bluetooth
			else if (oAgente.getImpresora()==2) 
			{
				// Cargamos parametros generales
				CargaParamUSU();		// Carga parametros Usuario
				CargaParamLIN();		// Carga Linea Tipo
				gestorIMP.Acera();		// Borrar temporal
			}
			// BlueTooth Sewoo (impresora o PDF)
			else if (oAgente.getImpresora()==3) 
			{
				CargaParamUSU();		// Carga parametros Usuario
				CargaParamLIN();		// Carga Linea Tipo
				gestorIMP.Acera();		// Borrar temporal
			}
		} catch (Exception e) {
			AvisoSale("Error cargando ParamCABUSULIN","","");
		}
	}

	//----------------------------------------------------------------------------------
	// Carga cabecera, cuerpo y pie segun tipo de impresora
	//----------------------------------------------------------------------------------
	private void CargaDatos() 
	{
		try {
			// Local o PDF
			if (oAgente.getImpresora()==1 || plPDF) 
			{
				if (CargaCABE1())
				{
					if (CargaCUERPO1())
					{
						if (CargaPIE1())
							TestOcupa();
						else
							AvisoSale("Error cargando Pie","","");
					}
					else
						AvisoSale("Error cargando Cuerpo","","");
				}
				else
					AvisoSale("Error cargando Cabecera","","");
			}
			// Bluetooth
			else if (oAgente.getImpresora()==2 || oAgente.getImpresora()==3) 
			{
				// The large Sewoo printer (name containing "SW_", detected in findBT) shares the
				// type 1 layout; other Bluetooth printers use layout 2.
				if (plSewooGrande)
				{
					if (CargaCABE1())
					{
						if (CargaCUERPO1())
						{
							if (CargaPIE1())
								TestOcupa();
							else
								AvisoSale("Error cargando Pie","","");
						}
						else
							AvisoSale("Error cargando Cuerpo","","");
					}
					else
						AvisoSale("Error cargando Cabecera","","");
				}
				else
				{
					if (CargaCABE2())
					{
						if (CargaCUERPO2())
						{
							if (CargaPIE2())
								TestOcupa();
							else
								AvisoSale("Error cargando Pie","","");
						}
						else
							AvisoSale("Error cargando Cuerpo","","");
					}
					else
						AvisoSale("Error cargando Cabecera","","");
				}
			}
		} catch (Exception e) {
			AvisoSale("Error cargando Datos","","");
		}
	}

	// ----------------------------------------------------------------------------------
	// Imprimir 
	// ----------------------------------------------------------------------------------
	private void ImpresionBT() {
		piERROR_CODE=0;
		pcERROR_MENS="";

		// Abrimos solo si lo encontramos
		if (plFind)
		{
			if (plOpen)		// Si abre inicio
			{
				// Recibo datos 
				if (oAgente.getImpresora()!=3)
					beginListenForData();
				if (oAgente.getImpresora()==1)	// Va linea a linea. Tiene otro tipo de prefijos
				{
					if (plK419)
						new ImprimiendoBT_1().execute();		// Llamada a para que funcione progressBar
					else
						new ImprimiendoBT().execute();		// Llamada a para que funcione progressBar
				}
				else
					if (oAgente.getImpresora()==2)
						new ImprimiendoBT2().execute();		// Llamada a para que funcione progressBar
					else
						if (oAgente.getImpresora()==3)
							if (plSewooGrande)
								new ImprimiendoBT3_1().execute();
							else
								new ImprimiendoBT3().execute();		// Llamada a para que funcione progressBar
			}
		}

	}


	//=================================================================================================
	// buscamos bluetooth, abrimos y recibimos 
	//=================================================================================================
	
	private boolean findBT() {
		// Controla que la conexion no falle
		
		boolean 	lRes=false;
		
		try 
		{
			Retardo(piRetardoBT);							// Retardo (por si acaso)			
			// Segun tipo impresora
			if (oAgente.getImpresora()==3)
				bluetoothPort = BluetoothPort.getInstance();
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();		// Aqui comienza BT

			if (mBluetoothAdapter == null) {
				// Ponemos error
				piERROR_CODE=(1);
				pcERROR_MENS=("No bluetooth adapter available");
			} 
			else 
			{
				// The enable request is started without waiting for its result; the search
				// continues at once.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0);
				}
				
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
						.getBondedDevices();

				lRes = false;
				Retardo(piRetardoBT);						// Retardo (por si acaso)			

				if (pairedDevices.size() > 0) 
				{
					// The first paired device whose name contains any entry of pcTiposBT is taken.
					// getBondedDevices gives no fixed order, so with two compatible printers
					// paired, either may be chosen.
					for (BluetoothDevice device : pairedDevices) 
					{
						if (lRes == false)
							for (int i = 0,iTiposIMP=pcTiposBT.length; i < iTiposIMP; i++) 
							{
								// This delay runs once per model checked, so a paired device that
								// matches no model costs 13 × piRetardoBT.
								Retardo(piRetardoBT);						// Retardo (por si acaso)			

								String	cTipoBT=pcTiposBT[i] ;
								device.getName();
								if (device.getName().indexOf(cTipoBT)!= -1)
								{
									mmDevice = device;
									// Controlo si es K419
									if (device.getName().indexOf("K419_6688")!= -1)
										plK419	=true;
									else
										plK419	=false;
									// Para SEWOO
									if (oAgente.getImpresora()==3)
									{
										// plSewooGrande decides both the layout in CargaDatos and
										// which print task ImpresionBT starts. Sewoo connects here
										// through BluetoothPort, not through openBT.
										if (device.getName().indexOf("SW_")!= -1)
											plSewooGrande	=true;
										else
											plSewooGrande	=false;
										
										bluetoothPort.connect(mmDevice);
									}
									lRes = true;
									break;
								}
							}
						
					}

					// Code 2 is set only when paired devices exist. With none, lRes is false and
					// piERROR_CODE stays 0.
					if (lRes == false)
					{
						// Ponemos error
						piERROR_CODE=(2);
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}

					// Distinguimos impresora
					if (oAgente.getImpresora()==3)
					{
						// Hilo que atiende las peticiones de la impresora Sewoo
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();
					}
				}
				
			}
			
		} catch (java.lang.NullPointerException e) {
			// Ponemos error
			piERROR_CODE = 3;
			pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
			
		} catch (Exception e) {
			// Ponemos error
			piERROR_CODE = 4;
			pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
		}
		return lRes;
	}

	private boolean openBT() {

		boolean lRes = true;
		try {
			
			Retardo(piRetardoBT);						// Retardo (por si acaso)			
			// Puerto serie RFCOMM
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

			// A failure here is ignored; the second attempt below builds a fresh socket.
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception e) {
				// Se reintenta mas abajo
			}
			Retardo(piRetardoBT);						// Retardo (por si acaso)			

			// A socket left connected from an earlier run is closed before connect() is called
			// again.
			if (mmSocket.isConnected())
				mmSocket.close();
			
			
			try 
			{
				mmSocket.connect();
				mmOutputStream = mmSocket.getOutputStream();
				mmInputStream = mmSocket.getInputStream();
			} catch (IOException e) {
				// Segundo intento con un socket nuevo
				try {
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
					mmSocket.connect();
					mmOutputStream = mmSocket.getOutputStream();
					mmInputStream = mmSocket.getInputStream();
				} catch (Exception er) {
					lRes 		 = false;
					// The message carries the first attempt's exception, and piERROR_CODE keeps
					// whatever value it had before.
					pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
				}

			}
		} catch (java.lang.NullPointerException e) {
			piERROR_CODE = 5;
			lRes		 = false;
			pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
			
		} catch (Exception e) {
			piERROR_CODE = 6;
			lRes		 = false;
			pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
		}

		return lRes;

	}

	void closeBT() throws IOException {
		try {
			// Set first, so the listener loop stops before its streams are closed.
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
						
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//---
	public void pSUBRASI() throws IOException {
		byte[] cc = new byte[] { 0x1B, 0x2D, 0x01 }; // SUBRAYADO SI
		mmOutputStream.write(cc);
	}

	//---
	public void pSUBRANO() throws IOException {
		byte[] cc = new byte[] { 0x1B, 0x2D, 0x0 }; // SUBRAYADO NO
		mmOutputStream.write(cc);
	}

	//---
	public void pDOBLESI() throws IOException {
		byte[] bb = new byte[] { 0x0E };
		mmOutputStream.write(bb);
	}

	//---
	public void pDOBLENO() throws IOException {
		byte[] b = new byte[] { 0x14 };
		mmOutputStream.write(b);
	}
	//-----------------------------------------------------------------
	//---
	public void pSALTA(int piVeces) throws IOException {

		// Se supone que el primer caracter despues del 97 indica los saltos de linea.
		// depende el salto que queramos hacer.
		byte[] cc = new byte[] { 0x1B, 0x61, (byte) piVeces };
		mmOutputStream.write(cc);
	}
	//---------------------------------------------------------------
	//---
	// esto rellena con espacios tras un ESC a 
	public void pSALTAFINAL(int piVeces) throws IOException {

		// Se supone que el primer caracter despues del 97 indica los saltos de linea.
		// depende el salto que queramos hacer.
		byte[] cc = new byte[] { 0x1B, 0x61, (byte) piVeces };
		mmOutputStream.write(cc);
		// After the feed command, 60 spaces are sent.
		String pcEspacios = MdShared.Repite(" ", 60);
		mmOutputStream.write(pcEspacios.getBytes());
	}
	//-----------------------------------------------------------------
	void beginListenForData() {

		try {
			// new Handler() binds to the calling thread's Looper, so this must be called from a
			// thread that has one, such as the UI thread.
			final Handler handler = new Handler();

			// Incoming bytes are collected in readBuffer until a newline; each complete line is
			// then dropped and the position reset to 0.
			final byte delimiter = 10; // This is the ASCII code for a newline
										// character

			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];

			workerThread = new Thread(new Runnable() {
				public void run() {

					while (!Thread.currentThread().isInterrupted()
							&& !stopWorker) {

						try {
							int bytesAvailable = mmInputStream.available();
							if (bytesAvailable > 0) {
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);

								for (int i = 0; i < bytesAvailable; i++) {
									byte b = packetBytes[i];
									if (b == delimiter) {
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0,
												encodedBytes, 0,
												encodedBytes.length);
										readBufferPosition = 0;

										handler.post(new Runnable() {
											public void run() {
											}
										});
									} else {
										readBuffer[readBufferPosition++] = b;
									}
								}
							}
							else
							{
								// Sin datos pendientes: si ya empezo la impresion, sale del bucle
								if (plEmpieza)
								{
					    			stopWorker =true;
					    			mmOutputStream.flush();
					    			progress.dismiss(); 
								}
		   		 			}

						} catch (IOException ex) {
							// Any read error ends the loop for good; a new call to this method is
							// needed to listen again.
							stopWorker = true;
						}

					}
				}
			});

			workerThread.start();
			
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
