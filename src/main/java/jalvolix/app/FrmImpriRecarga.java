package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import com.sewoo.port.android.BluetoothPort;
import com.sewoo.request.android.RequestHandler;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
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
import androidx.core.content.FileProvider;

/**
 * Impresion de la recarga: the listing of one reload (TrasCab/TrasLin, lots from TrasLinTRZ)
 * printed on the agent's printer or written to PDF, laid out as FrmImpriRegula lays out a
 * regularisation.
 */
public class FrmImpriRecarga extends Activity {
							   
	/**
	 * Code and message carry the outcome from doInBackground to onPostExecute; 0 and an empty
	 * message mean no error.
	 */
	// 0-No hay ERROR
	private Integer			piERROR_CODE=0; /* Código de error */
	private String			pcERROR_MENS=""; /* Mensaje de error */
	private	String			pcFechaRecarga ;
	int 					piRecarga;							
	private int[]			piLinporPag= new int [50];
	/**
	 * Each of these flags includes its column only when its value is "1" after trimming.
	 */
	/* Imprimir columna de importes */
	/* Imprimir columna de unidades */
	/* Imprimir columna de descripcion */
	/* Imprimir columna de existencias */
	/* Imprimir columna de agrupacion */
	/* Imprimir columna de restos */
	private String			pcCampos, pcICod , pcIDes,pcIExi ,pcIAgr ,pcIRes,pcITar ,pcIImp ,pcIUnd ; /* Imprimir columna de tarifas */
	private String			pcOrd , pcVal , pcAgru ;			
	private	int				piUSUCod, piUSUDes, piUSUCan, piUSUAgru, piUSUTipAgru, piUSUTip,piUSUDto,piUSUPre,piUSUImp; /* Número de dígitos enteros para importes */
	/**
	 * piRetardoBT is waited once before and once after the whole job. piRetardoBTli is waited
	 * after each line only when it is non-zero.
	 */
	/* Retardo entre linea y linea impresa */
	private int 			piRetardoBT,piRetardoBTli,piDeciCan,piDeciPre,piXXPapel,piXXLibre,piXXCorte,piXXCab,piXXLin,piXXPie;   /* Retardo antes y despues de imprimir */
	private	boolean			plUSUSepCod,plUSUSepDes,plUSUSepCan,plUSUSepDto,plUSUSepPre,plUSUSepImp,plUSUSepTip,plUSUDto,plUSUSepLog,plUSUImpPress;
	/**
	 * This is static, so every instance of the activity shares the same base file name.
	 */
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
	
	private	String		pcWTITU=""; /* Linea de titulos de columnas */
	
	private	boolean	plSewooGrande=false;	// Impresora Sewoo grande (nombre con "SW_")

	private	General			oGeneral;
	// Parametros Agente
	private Agente  	    oAgente;
	private	int				piAge			;
	
 	private String			pcNomLogo;
	private boolean			plK419;
		
	// Ticket	
	// Dialogo de progreso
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
	private ESCPOSPrinter 	escposPrinter; /* nueva clase para impresora */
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
	private boolean			plEmpieza; // Empieza Proximo Impreso
	/**
	 * Becomes true only after the paper has been cut, so any early return or exception leaves it
	 * false.
	 */
	/* Indica que la impresion ha terminado */
	private boolean			plImprimiendo;
	private boolean			plFind;
	private boolean			plOpen;
	private boolean			plBT;					// Marca si es impresion BT
	private boolean			plPDF;					// Marca si esta pulsado PDF
	private Handler 		handler = null;
	// Variables para cabecera
	private String	[]	pcWL		= new String[50];
	/**
	 * Header layout in slot pairs. Each even index holds a column width, and the following odd
	 * index is 1 when that column is present. Only slots 0 and 1 are cleared in CargaCABEBT2; the
	 * other slots are only ever set there.
	 *
	 * Even slots hold column widths. The odd slot after each one adds one separating space when it
	 * is nonzero. The pairs are 0/1 code, 2/3 description, 4/5 stock, 6/7 grouping, 8/9 remainder,
	 * 10/11 tariff, 12/13 amount and 14/15 units.
	 */
	private int 	[]	piWLIN		= new int   [50]; /* Anchos de columnas y separadores */
	private	String	[] listaCampos=new String[9];			
	/**
	 * This value picks the column layout in both TituLin and LINEAPDF; values 1 to 8 are
	 * recognised.
	 */
	public  	int		piNumCamposMinimo=0;	// Contador de campos activados
	
	//----------------------------------------------------------------------------------
	// CREACION
	//----------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_recarga);
		
		// si lanza el bluetooth tiene que estar disponible para reservar el sitio
		progress   = new ProgressDialog(this);  
		progress2  = new ProgressDialog(this);  
		
		// Campos recogidos
		Bundle bundle 			= getIntent().getExtras();
		piRecarga		= bundle.getInt("Recarga");
		pcOrd					= bundle.getString("Ord");
		pcVal					= bundle.getString("Val");
		pcAgru					= bundle.getString("Agru");
		pcVerTRZ				= bundle.getString("TRZ");
		pcCampos				= bundle.getString("Camp");
		// The field is static, so every instance of this screen shares the same file name.
		pcNomFichero            = "Recarga";
		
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
			tvTitu.setText("Recarga (Desglose lotes)"); 
		}
		else
		{
			tvTitu.setText("Recarga"); 			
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
			AvisoSale("Inicio recarga","Error generales","");
		}

	}
	else
	{
		AvisoSale("Inicio recarga","No existe Base de Datos","");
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
							pcERROR_MENS = "Error cargando Pie";
					}
					else
						pcERROR_MENS = "Error cargando Cuerpo";
				}
				else
					pcERROR_MENS = "Error cargando Cabecera";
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
								pcERROR_MENS = "Error cargando Pie";
						}
						else
							pcERROR_MENS = "Error cargando Cuerpo";
					}
					else
						pcERROR_MENS = "Error cargando Cabecera";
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
								pcERROR_MENS = "Error cargando Pie";
						}
						else
							pcERROR_MENS = "Error cargando Cuerpo";
					}
					else
						pcERROR_MENS = "Error cargando Cabecera";
				}
			}
		} catch (Exception e) {
			pcERROR_MENS = "Error cargando Datos";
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
						if (hThread != null && hThread.isAlive()) hThread.interrupt();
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
			plEmpieza = false;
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

    /**
     * Blocks the calling thread. An interruption is swallowed and the pause simply ends early.
     */
    public void Retardo(int milisegundos) {//---> Esto es multiuso
        try {
            Thread.sleep(milisegundos);//equivale a sleep o pausa
        } catch (Exception e) {

        }
    }

    /**
     * pcNomFac must already be set by CargaPath. The authority must match the FileProvider
     * declared for the app, and the file must sit in one of its configured paths, or getUriForFile
     * throws. The read grant lets the viewer open the content URI.
     */
    private void AbrirPDF(){
        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File f = new File(pcNomFac);
        Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
        startActivity(AbrePDF);
    }

    protected void SendEmail() {
    }

    /**
     * This is the per-page header: the document title block on top, then the column headings.
     */
    private Element CABPDF(int iPag) {
        PdfPTable table;
        PdfPCell cell;
        PdfPTable wTablaWTIT;

        table = new PdfPTable(1);
        table.setWidthPercentage(100F);
        table.getDefaultCell().setBorderWidth(0.5f);

        // Zero padding lets the nested title table fill the cell edge to edge.
        cell = createCell(1, 1);
        Element elemCAB = TipoDocu(iPag);
        cell.addElement(elemCAB);
        table.addCell(cell);

        wTablaWTIT = (PdfPTable) TituLin();
        cell = new PdfPCell(wTablaWTIT);
        cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);


        return table;
    }

    private Element LINEAPDF(String cPVar_1, String cPVar_2, String cPVar_3, String clPVar_4, String clPVar_5, String clPVar_6, String clPVar_7, String cPVar_8) {
        PdfPTable table;
        PdfPCell cell;
        float columnas[]= null;


        // The number of relative widths must equal the number of cells added below, or the row
        // never completes. Values 1 to 3, and anything outside 1 to 8, give three columns. With 8
        // columns the widths total 90, so the description takes 35/90 of the page width.
        switch (piNumCamposMinimo) {
            case 1:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 2:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 3:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 4:
                columnas = new float[]{9F, 35F, 6F, 16F};
                break;
            case 5:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F};
                break;
            case 6:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F};
                break;
            case 7:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F, 6F};
                break;
            case 8:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F, 6F, 6F};
                break;
            default:
                columnas = new float[]{9F, 35F, 6F};
                break;
        }

        table = new PdfPTable(columnas);
        table.setWidthPercentage(100F);
        cell = new PdfPCell(new Paragraph(cPVar_1,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell( cell);
        cell = new PdfPCell(new Paragraph(cPVar_2,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell( cell);
        cell = new PdfPCell(new Paragraph(cPVar_3,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell( cell);
        if (piNumCamposMinimo>=4) {
            cell = new PdfPCell(new Paragraph(clPVar_4,arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }
        if (piNumCamposMinimo>=5) {
            cell = new PdfPCell(new Paragraph(clPVar_5, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        if (piNumCamposMinimo>=6 ) {
            cell = new PdfPCell(new Paragraph(clPVar_6, arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        // The seventh field is a file name looked up under the Pictures folder. If the image
        // cannot be loaded, the name is printed as text instead.
        if (piNumCamposMinimo>=7 ) {
            Image imagenProducto = null;

            try {

                File folder = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
                String pcNomImagen = folder.getAbsolutePath() + "/" + clPVar_7;

                imagenProducto = Image.getInstance(pcNomImagen);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The previous cell was already copied into the table, so it is reused to hold the image
            if (imagenProducto != null) {
                cell.addElement(new Chunk(imagenProducto, 5, -5));
            } else {
                cell = new PdfPCell(new Paragraph(clPVar_7, arial));
                cell.setBorderWidth(0f);
                cell.setBorderWidthLeft(0f);
                cell.setBorderWidthRight(0f);
                cell.setBorderWidthTop(0f);
                cell.setBorderWidthBottom(0f);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            }
            table.addCell(cell);

        }
        if (piNumCamposMinimo>=8 ) {
            cell = new PdfPCell(new Paragraph(cPVar_8,arial));
            cell.setBorderWidth(0f);
            cell.setBorderWidthLeft(0f);
            cell.setBorderWidthRight(0f);
            cell.setBorderWidthTop(0f);
            cell.setBorderWidthBottom(0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            table.addCell( cell );

        }

        return table;
    }

    private Element TipoDocu(int iPag) {
        String c1;
        String c2;
        String c3;

        PdfPTable table;
        PdfPCell cell;

        table = new PdfPTable(1);
        table.setWidthPercentage(100F);

        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        // The fixed height keeps the title block the same size on every page, whatever the agent
        // name's length.
        cell.setFixedHeight(72);

        c1 = "Listado de Recarga del " + getFechaActual();
        // The agent line is padded to 195 characters. The agent code and the page number are
        // right-aligned to width 3, so page 7 prints as "  7".
        c2 = MdShared.RPAD("Agente: " + String.format(Locale.getDefault(),"%3d",oAgente.getCodigo()) + " - " + oAgente.getNom(), 195);
        c3 = "Página: " + String.format(Locale.getDefault(),"%3d",iPag);

        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial15));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        cell.addElement(p);

        table.addCell(cell);

        return table;
    }

    private Element TituLin() {
        PdfPTable table;
        PdfPCell cell;

        float columnas[] = null;

        // This must stay in step with the width table in LINEAPDF so that headings line up with
        // the detail columns.
        switch (piNumCamposMinimo) {
            case 1:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 2:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 3:
                columnas = new float[]{9F, 35F, 6F};
                break;
            case 4:
                columnas = new float[]{9F, 35F, 6F, 16F};
                break;
            case 5:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F};
                break;
            case 6:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F};
                break;
            case 7:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F, 6F};
                break;
            case 8:
                columnas = new float[]{9F, 35F, 6F, 16F, 6F, 6F, 6F, 6F};
                break;
            default:
                columnas = new float[]{9F, 35F, 6F};
                break;
        }

        table = new PdfPTable(columnas);
        table.setWidthPercentage(100F);


        // Headings start at listaCampos[1]; index 0 is never read. The first four headings are
        // always added, whatever the column count.
        int iIndex = 1;
        cell = new PdfPCell(new Paragraph(listaCampos[iIndex],arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        iIndex++;

        cell = new PdfPCell(new Paragraph(listaCampos[iIndex],arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        iIndex++;

        cell = new PdfPCell(new Paragraph(listaCampos[iIndex],arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        iIndex++;
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[iIndex],arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        iIndex++;

        // Headings from index 5 up to piNumCamposMinimo must be non-null, since each one is
        // compared with "".
        for (int i=5;i <= piNumCamposMinimo;i++) {

            if (!listaCampos[i].equals(""))
            {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2);
                cell.setBorderWidth(0.3f);
                cell.setGrayFill(0.85f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(cell);
            }

        }



        return table;
    }


    /**
     * Only the first argument is printed, in one right-aligned cell with no border.
     */
    private Element PIEPDF(String cPVar_1, String cPVar_2, String cPVar_3, String clPVar_4, String clPVar_5, String clPVar_6, String clPVar_7, String cPVar_8) {
        PdfPTable table;
        PdfPCell cell;
        table = new PdfPTable(1);
        table.setWidthPercentage(100F);
        cell = new PdfPCell(new Paragraph(cPVar_1, arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell( cell );
        return table;
    }

    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth(0.3f);

        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }



    /**
     * Builds the PDF path as the trimmed base name plus "-yyyy_MM_dd.pdf". If the date cannot be
     * formatted, only the base name is used. Returns false if any step throws.
     */
    private boolean CargaPath() {
        boolean lRes = false;
        String pcNomFich;

        pcNomFichero.trim();
        try {
            SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            Date now = new Date();
            pcNomFich = pcNomFichero.trim() + "-" + formatter.format(now);
        } catch (Exception e) {
            pcNomFich = pcNomFichero.trim();
        }

        try {
            // With plSD the files go under the app's external files folder, creating intermediate
            // folders. Otherwise they go in the app's databases folder, created one level only.
            if (plSD) {
                File folder = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");


                if (!folder.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    folder.mkdirs();
                }
                pcNomFac = folder.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                // The logo is expected in the same folder as the generated PDF.
                pcNomLogo = folder.getAbsolutePath() + "/" + "logo.jpg";
                lRes = true;
            } else {
                File folder = new File(getFilesDir().getParentFile().getPath() + "/databases/");

                if (!folder.exists()) {
                    System.out.println("creando directorio: " + "databases");
                    folder.mkdir();
                }
                pcNomFac = folder.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = folder.getAbsolutePath() + "/" + "logo.jpg";
                lRes = true;

            }
        } catch (Exception e) {
            lRes = false;
        }

        return lRes;

    }

    private void CargaCABEBT() {
        Cursor rdr;
        String cQuery;


        // LIMIT 1 means the loop runs at most once. If no header matches, pcFechaRecarga
        // keeps its previous value.
        cQuery = "SELECT TrasCab.fcTrasFecha FROM TrasCab WHERE TrasCab.fiTrasNum = ? LIMIT 1";


        rdr = db.rawQuery(cQuery, new String[]{String.valueOf(piRecarga)});


        if (rdr.moveToFirst()) {
            do {
                pcFechaRecarga = rdr.getString(0);
            } while (rdr.moveToNext());
        }

        rdr.close();


        // piWLIN holds pairs: an even index is a column width and the next odd index is 1 when a
        // separating space follows. Only the first pair is reset here. The other pairs are set
        // only when their flag is "1".
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;


        // The code column shows only when the code flag is "1" and the character at index 11 of
        // the agent's IMP string is "1". That string must be at least 12 characters long, or
        // substring throws. The column width is piUSUCod, plus 4 when plUSUImpPress is set.
        if (pcICod.trim().equals("1")) {
            if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;

                if (plUSUImpPress) {
                    piWLIN[0] += 4;
                }
            }
        }


        if (piWLIN[0] != 0)
        {
            pcWTITU = "CODIGO";

            // The heading is forced to exactly the code width: a width of 4 gives "CODI", a width
            // of 10 pads "CODIGO" with spaces to 10.
            if (piWLIN[0] > pcWTITU.length()) {
                pcWTITU = MdShared.RPAD(pcWTITU,piWLIN[0]);
            } else {
                pcWTITU = pcWTITU.substring(0,piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIDes.trim().equals("1")) {
            String cVar;
            piWLIN[2] = 25 ;
            cVar = "DESCRIPCION";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }




        if (pcIExi.trim().equals("1")) {
            String cVar;
            piWLIN[4] = 7 ;
            cVar = "CANTIDAD";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIAgr.trim().equals("1")) {
            String cVar;
            piWLIN[6] = 4 ;
            cVar = "AGRU";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIRes.trim().equals("1")) {
            String cVar;
            piWLIN[8] = 6 ;
            cVar = "RESTO ";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcITar.trim().equals("1")) {
            String cVar;
            piWLIN[10] = 6 ;
            cVar = "TARIFA";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }


        if (pcIImp.trim().equals("1")) {
            String cVar;
            piWLIN[12] = 7 ;
            cVar = "IMPORTE ";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIUnd.trim().equals("1")) {
            String cVar;
            piWLIN[14] = 3 ;
            cVar = "UND";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }


        // The heading is always exactly 60 characters. With every column on and a code width of 6,
        // the widths add up to 72 (6+1+25+1+7+1+4+1+6+1+6+1+7+1+3+1), so the last 12 characters,
        // part of IMPORTE and all of UND, are cut off.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0,60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU,60);
        }


    }//Fin CargaCABEBT

    private void CargaCABEBT2() {

        String cQuery = "SELECT TrasCab.fcTrasFecha " +
                "FROM TrasCab WHERE TrasCab.fiTrasNum = ? LIMIT 1";

        Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(this.piRecarga)});

        // LIMIT 1 means this loop runs at most once. With no TrasCab row for the reload,
        // pcFechaRecarga keeps its earlier value.
        if (rdr.moveToFirst()) {
            do {
                this.pcFechaRecarga = rdr.getString(0);
            } while (rdr.moveToNext());

        }

        rdr.close();


        int iWLin = 0;

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;


        if ( this.pcICod.trim().equals("1")){  //Si se desea sacar el campo codigo

            // Character index 11 of the agent's IMP string must also be "1" for the code column to
            // appear. The string must be at least 12 characters long, or substring throws.
            if( oAgente.getIMP().substring(11,12).trim().equals("1")){

                iWLin = piUSUCod;

                if (plUSUImpPress) {

                    // The 4 extra characters make room for the "/" plus the 3-digit presentation
                    // that CargaCUERPO1 appends to the code ("%03d").
                    iWLin += 4;
                }

                piWLIN[0] = iWLin;

            }

        }   //fin si se desea el campo codigo

        //CAMPOS CODIGO ----------------------------------------------------------------------------------------------

        if (piWLIN[0] != 0) {

            pcWTITU = "CODIGO";

                // The title is padded to the column width, or cut to it when the column is
                // narrower. With a width of 4 the header reads "CODI".
                if ( piWLIN[0] > "CODIGO".length()) {

                    pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);

                } else {

                    pcWTITU = "CODIGO".substring(0,  piWLIN[0]);
                }

                piWLIN[1] = 1;

                pcWTITU = pcWTITU + " ";

        } //FIN SE DESEA CODIGO


        //CAMPO DESCRIPCIÓN ----------------------------------------------------------------------------------------------

        if (pcIDes.trim().equals("1")) { //si se desea el campo descripción

            piWLIN[2] = 20;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);

            piWLIN[3] = 1;

            pcWTITU = pcWTITU + " ";

        } //fin se desea descripción


        //CAMPO CANTIDAD ----------------------------------------------------------------------------------------------

        if (pcIExi.trim().equals("1")){ //se desea el campo cantidad

            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;

            pcWTITU = pcWTITU + " ";


        } //fin se desea cantidad




        //CAMPO AGRU ----------------------------------------------------------------------------------------------

        if (pcIAgr.trim().equals("1")){ //se desea el campo AGRU

            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;

            pcWTITU = pcWTITU + " ";

        } //fin se desea cantidad AGRU (Cantidad Agrupación)



        //CAMPO RESTO ----------------------------------------------------------------------------------------------

        if (pcIRes.trim().equals("1")){ //se desea el campo resto

            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;

            pcWTITU = pcWTITU + " ";


        } //fin se desea resto


        //CAMPO TARIFA ----------------------------------------------------------------------------------------------

        if ( pcITar.trim().equals("1")){  //se desea el campo tarifa

            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;

            pcWTITU = pcWTITU + " ";


        } //fin se desea campo tarifa


        //CAMPO IMPORTE ----------------------------------------------------------------------------------------------

        if ( pcIImp.trim().equals("1")){  //se desea el campo importe

            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;

            pcWTITU = pcWTITU + " ";


        } //fin se desea campo importe


        //CAMPO UND (cantidad UNIDADES) ----------------------------------------------------------------------------------------------

        if (pcIUnd.trim().equals("1")){ //se desea el campo  UND //cantidad UNIDAD

            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;

            pcWTITU = pcWTITU + " ";

        } //fin se desea cantidad UND



        // The header line always leaves this method exactly 48 characters long. CargaCABE1 later
        // re-pads it to 60, while CargaCABE2 keeps 48.
        if (pcWTITU.length() > 48){

            pcWTITU = pcWTITU.substring(0, 48);

        } else {

           pcWTITU =  MdShared.RPAD(pcWTITU, 48);
        }


    }


    private boolean CargaCABE1() {

        boolean lRes = true;

        try {

            // Header rows: 1 holds the title, 6 the date and time, and 8 (type "F") the column
            // titles. Any exception is shown as a Toast and makes the method return false.
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Recarga",    "",
                    "", "", "", "", "", "","",  "", "", "",  "", "", 0F, 0, 0, "");


            String cDato = "Fecha :" + this.getFechaActual() + " " + this.getHoraActual();
            String cDato1 = MdShared.LPAD(cDato, 60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1,    "","", "", "", "", "", "","",  "", "", "",  "", "", 0F, 0, 0, "");

            if (this.pcWTITU.length() > 60){

                this.pcWTITU = this.pcWTITU.substring(0, 60);

            } else {

                this.pcWTITU =  MdShared.RPAD(this.pcWTITU, 60);

            }

            gestorIMP.GrabaTmp("F", 8, "s", this.pcWTITU,    "","", "", "", "", "", "","",  "",
                    "", "",  "", "", 0F, 0, 0, "");



        } catch (Exception e) {

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

            lRes = false;
        }


        return lRes;
    } //FIN CARGA CABE

    private boolean CargaCABE2() {

        boolean lRes = true;

        try {

            gestorIMP.GrabaTmp("C", 1, "d", "Listado Recarga",    "",
                    "", "", "", "", "", "","",  "", "", "",  "", "", (float) 0, 0, 0, "");


            String cDato = "Fecha :" + this.getFechaActual() + " " + this.getHoraActual();
            String cDato1 = MdShared.LPAD(cDato, 60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1,    "","", "", "", "", "", "","",  "", "", "",  "", "", (float) 0, 0, 0, "");




            if (this.pcWTITU.length() > 48){

                this.pcWTITU = this.pcWTITU.substring(0, 48);

            } else {

                this.pcWTITU =  MdShared.RPAD(this.pcWTITU, 48);

            }

            gestorIMP.GrabaTmp("F", 8, "s", this.pcWTITU,    "","", "", "", "", "", "","",  "",
                    "", "",  "", "", (float) 0, 0, 0, "");



        } catch (Exception e) {

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

            lRes = false;
        }


        return lRes;
    } //FIN CARGA CABE



    private boolean CargaCUERPO1(){

        boolean lRes = true;

        String cOrden = "A.fcArtCodigo, A.fiArtPrese";
        String cQuery = "";
        String cResAnt = "" ;

        Cursor rdr;

        int iNum = 0;
        int iColRes = 1;
        int iLinea;
        String cCod;
        int iPress;
        String cDes;
        String cRes;
        float dMulti;
        float dUndCom;
        float dUndLog;
        float dUndAlm;
        String cTipoArt;
        float dTar1;
        float dTar2;
        float dTar3;
        float dTar4;
        float dTar5;
        float dTar6;
        float dCan;
        float dUnd;
        boolean lNeg;
        float dTari;
        String cHayTRZ;
        float dImp;

        String cCan;
        String cUnd;
        String cAgru ;
        String cResto;
        String cImp;
        float dDivi;
        float dAgru;
        float  dResto;

        String cTar;
        String cNeg;


        // pcOrd "2" sorts by short name or by description, following the agent's NomArt setting.
        // "3" sorts by family and subfamily, "4" by reload line, and anything else by
        // code. Code and presentation are appended as tie-breakers.
        if (pcOrd.trim().equals("2")){

            if (oAgente.getNomArt().trim().equals("1")) {

                cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";

            } else {

                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }



        } else if(pcOrd.trim().equals("3")){

            cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";

        } else if(pcOrd.trim().equals("4")){

            cOrden = "B.fiTralLin";
        } else if (pcOrd.trim().equals("5")) {
            cOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
        }

        String cTipoExcl = "2";

        try {

            // The INNER JOIN drops reload lines whose article and presentation are not in
            // Articulos. The LEFT JOIN keeps lines that have no default image, but a line repeats
            // once per matching default image row.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, " +
                    "B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, " +
                    "A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN TrasLin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiTralNum = ? ORDER BY " + cOrden;


            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(piRecarga)});

            if (rdr.moveToFirst()) {

                do {

                    iLinea = rdr.getInt(4);
                    cCod = rdr.getString(5);
                    iPress = rdr.getInt(6);
                    cDes = rdr.getString(0);
                    cRes = rdr.getString(iColRes);
                    dMulti = rdr.getFloat(11);
                    dUndCom = rdr.getFloat(13);
                    dUndLog = rdr.getFloat(14);
                    dUndAlm = rdr.getFloat(15);
                    cTipoArt = rdr.getString(21);
                    dTar1 = rdr.getFloat(22);
                    dTar2 = rdr.getFloat(23);
                    dTar3 = rdr.getFloat(24);
                    dTar4 = rdr.getFloat(25);
                    dTar5 = rdr.getFloat(26);
                    dTar6 = rdr.getFloat(27);

                    dCan = rdr.getFloat(9);
                    dUnd = rdr.getFloat(10);
                    lNeg = false;
                    dTari = 0;


                    // A zero multiplier, or article type "2", is forced to 1 so the grouping
                    // divisors below are never zero just because the multiplier is zero. Type "2"
                    // articles skip grouping entirely, so their AGRU and RESTO stay 0.
                    if ((dMulti == 0) || (cTipoArt.trim().equals(cTipoExcl))) {

                        dMulti = 1;
                    }

                    dAgru = 0;
                    dResto = 0;

                    dDivi = 0;
                    cHayTRZ = "0";

                    if (!cTipoArt.trim().equals(cTipoExcl)) {

                        if (pcAgru.trim().equals("Consumo")) {

                            dDivi = dMulti;
                        }

                        if (pcAgru.trim().equals("Comercial")) {

                            dDivi = dMulti * dUndCom;
                        }

                        if (pcAgru.trim().equals("Logistica")) {

                            dDivi = dMulti * dUndCom * dUndLog;
                        }

                        if (pcAgru.trim().equals("Almacenaje")) {

                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;

                        }

                        // dDivi stays 0 when pcAgru is none of the four known names, or when a
                        // unit factor is 0. In that case no grouping is done and AGRU and RESTO
                        // stay 0.
                        if (dDivi != 0) {

                            // Grouping works on the absolute quantity and then puts the sign back
                            // on quantity, groups and remainder. For example, -25 with a divisor
                            // of 12 is handled as 25, giving 25 % 12 = 1 and a remainder of -1.
                            if (dCan < 0) {

                                lNeg = true;
                                dCan = (float) 0 - dCan; //x negativo
                            }

                            dAgru = Trunca(0, dCan / dDivi);

                            dResto = dCan % dDivi;

                            if (lNeg) {

                                dCan = (float) 0 - dCan; //x negativo
                                dAgru = (float) 0 - dAgru; //x negativo
                                dResto = (float) 0 - dResto; //x negativo
                            }

                        } // fin de compruebo que la division sea disinto de 0

                    } //FIN CALCULO DEL AGRUPAMIENTO


                    if (pcVal.trim().equals("Tarifa-1")) {

                        dTari = dTar1;

                    }

                    if (pcVal.trim().equals("Tarifa-2")) {

                        dTari = dTar2;

                    }

                    if (pcVal.trim().equals("Tarifa-3")) {

                        dTari = dTar3;
                    }

                    if (pcVal.trim().equals("Tarifa-4")) {

                        dTari = dTar4;
                    }

                    if (pcVal.trim().equals("Tarifa-5")) {

                        dTari = dTar5;
                    }

                    if (pcVal.trim().equals("Tarifa-6")) {

                        dTari = dTar6;
                    }

                    // The amount is rounded to 2 decimals and keeps the sign of the quantity. It
                    // is 0 when pcVal is not one of "Tarifa-1" to "Tarifa-6".
                    dImp = MdShared.Redondea(dCan * dTari, 2);

                    // Only article lines add to the totals, not lot lines. pdTOTAL and pdTOTLI are
                    // not reset in this method, so repeated calls keep adding to them.
                    pdTOTAL = pdTOTAL + dImp;
                    pdTOTLI = pdTOTLI + 1;


                    // The traceability mark is "1" only when traceability is enabled (pcTipoTRZ is
                    // not "0") and the article actually has traceability data.
                    if (pcTipoTRZ.trim().equals("0") || (!gestorALMTRZ.HayTRZ(cCod, iPress))){

                        cHayTRZ = "0";

                    } else {

                        cHayTRZ = "1";
                    }


                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);

                    // A quantity smaller than one group prints a RESTO of 0, not the quantity
                    // itself. This only changes the printed remainder, because dImp has already
                    // been computed from dCan.
                    if (dAgru == 0) {

                        dResto = 0;

                    }

                    cResto = MdShared.fFormataVer(dResto, piDeciCan);
                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);

                    if (oAgente.getNomArt().trim().equals("1")) {

                        // cResAnt is never reassigned and stays empty. With NomArt "1", the
                        // description is therefore replaced whenever the short name is not blank.
                        if (!cRes.trim().equals(cResAnt)) {

                            cDes = cRes;
                        }

                    }

                    if (lNeg) {

                        cNeg = "1";
                    } else {

                        cNeg = "0";
                    }

                    // iNum numbers article lines and their lot lines in one sequence, so each
                    // article's lot lines follow it directly.
                    iNum = iNum + 1;

                    gestorIMP.GrabaTmp("L", iNum, "", "",   cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress), cDes,
                            cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int)dAgru, piDeciCan, pcAgru);


                    // Lot lines are added only when both the view flag (pcVerTRZ) and traceability
                    // (pcTipoTRZ) are on. They are matched on the reload number and the
                    // source line number.
                    if (pcVerTRZ.trim().equals("1") && (!pcTipoTRZ.trim().equals("0"))){


                        cQuery = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, " +
                                "fdTrzlCan, fdTrzlUnd FROM TrasLinTRZ WHERE fiTrzlCod = ? AND fiTrzlLin = ?";

                        Cursor rdrTrz = db.rawQuery(cQuery, new String[]{String.valueOf(piRecarga), String.valueOf(iLinea)});

                        if (rdrTrz.moveToFirst()){

                            do {

                                iNum = iNum + 1;

                                dAgru = 0;
                                dDivi = 0;
                                dResto = 0;
                                dCan = rdrTrz.getFloat(5);
                                dUnd = rdrTrz.getFloat(6);

                                lNeg = false;

                                // Lot lines use the multiplier and article type of their parent
                                // article line, already adjusted above.
                                if (!cTipoArt.trim().equals(cTipoExcl)) {


                                    if (pcAgru.trim().equals("Consumo")) {

                                        dDivi = dMulti;
                                    }

                                    if (pcAgru.trim().equals("Comercial")) {

                                        dDivi = dMulti * dUndCom;
                                    }

                                    if (pcAgru.trim().equals("Logistica")) {

                                        dDivi = dMulti * dUndCom * dUndLog;
                                    }

                                    if (pcAgru.trim().equals("Almacenaje")) {

                                        dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                    }

                                    if (dDivi != 0) {

                                        if (dCan < 0) {

                                            lNeg = true;
                                            dCan = (float) 0 - dCan; //convierto en positivo
                                        }

                                        dAgru = Trunca(0, dCan / dDivi);

                                        dResto = dCan % dDivi;

                                        if (lNeg) {

                                            dCan = (float) 0 - dCan; //x negativo
                                            dAgru = (float) 0 - dAgru; //x negativo
                                            dResto = (float) 0 - dResto; //x negativo
                                        }

                                    } //fin compruebo que el denominador sea distinto de 0

                                } //fin calculo del agrupamiento

                                cCan = MdShared.fFormataVer(dCan, piDeciCan);
                                cUnd = MdShared.fFormataVer(dUnd, 0);
                                cAgru = MdShared.fFormataVer(dAgru, 0);

                                if (dAgru == 0) {

                                    dResto = 0;
                                }

                                cResto = MdShared.fFormataVer(dResto, piDeciCan);

                                String cLote = rdrTrz.getString(0);
                                String cFecCad = rdrTrz.getString(1);
                                String cFecCon = rdrTrz.getString(2);
                                String cFecEnv = rdrTrz.getString(3);
                                String cFecFab = rdrTrz.getString(4);

                                // Lot rows reuse cNeg from their article line and add nothing
                                // to the total.
                                gestorIMP.GrabaTmp("L", iNum, "TZ",  cLote, cFecCad, cFecCon, "",
                                        cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos,
                                        cTipoArt, cNeg, 0F, (int)dAgru, piDeciCan, pcAgru);


                            } while (rdrTrz.moveToNext());

                        } //fin si hay datos en el cursor



                        rdrTrz.close();

                    } //fin hay que mostrar los datos de trazabilidad


                } while (rdr.moveToNext());

            }


            //Cierro el cursor
            rdr.close();

            // An empty result only shows a notice. The method still returns true.
            if (iNum == 0) {

                pcERROR_MENS = "No existen datos en las acotaciones";

            }


        } catch (Exception e) {

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

            return false;
        }


        return lRes;

    }

    /**
     * Writes article rows, and lot rows under them when enabled. Returns false if any step throws,
     * after showing the message in a Toast.
     */
    private boolean CargaCUERPO2() {

        boolean lRes = true;
        String cOrden, cQuery;
        int iNum = 0, iRecarga = 0, iLinea = 0;
        float dTari = 0, dImp = 0, dCan = 0, dUnd = 0, dAgru = 0, dResto = 0;
        float dDivi = 0;
        float dMulti = 0, dUndCom = 0, dUndLog = 0, dUndAlm = 0;
        String cDato, cCod, cDes = "", cRes = "", cCan="", cAgru="", cUnd="", cTar="", cImp="", cResto="", cNeg="";
        String cHayTRZ = "0";
        String cTipoArt;
        int iPress;
        String cTipoNoAgrupa = "2";
        float dTAR1, dTAR2, dTAR3, dTAR4, dTAR5, dTAR6;
        boolean lNeg=false;

        // Default order is code and presentation. Order "2" sorts by short or full description to
        // match the name that is printed. "3" sorts by family and subfamily. "4" keeps the entry
        // line order. Any other value keeps the default.
        cOrden = "A.fcArtCodigo, A.fiArtPrese";
        cDato = pcOrd.trim();

        if (cDato.equals("2")) {

            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "A.fcArtRes, " + " A.fcArtCodigo, A.fiArtPrese";
            } else {
                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }


        } else if (pcOrd.trim().equals("3")) {
                cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        } else if (pcOrd.trim().equals("4")) {
            cOrden = "B.fiTralLin";
        } else if (pcOrd.trim().equals("5")) {
            cOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
        }

        try {

            // The getInt/getFloat/getString indices below follow this column order, so adding or
            // moving a column shifts every index. The image join is an outer join, so lines
            // without a default image are still returned.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti," +
                    " B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                    "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN TrasLin as B " +
                    "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiTralNum = ? ORDER BY " + cOrden;

            Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(piRecarga)});

            if (rdr.moveToFirst()) {

                do {
                    iRecarga = piRecarga;
                    iLinea = rdr.getInt(4);
                    cCod = rdr.getString(5);
                    iPress = rdr.getInt(6);
                    cDes = rdr.getString(0);
                    cRes = rdr.getString(1);

                    dMulti = rdr.getFloat(11);
                    dUndCom = rdr.getFloat(13);
                    dUndLog = rdr.getFloat(14);
                    dUndAlm = rdr.getFloat(15);
                    cTipoArt = rdr.getString(21);

                    dTAR1 = rdr.getFloat(22);
                    dTAR2 = rdr.getFloat(23);
                    dTAR3 = rdr.getFloat(24);
                    dTAR4 = rdr.getFloat(25);
                    dTAR5 = rdr.getFloat(26);
                    dTAR6 = rdr.getFloat(27);

                    dCan = rdr.getFloat(9);
                    dUnd = rdr.getFloat(10);


                    // A zero multiplier, or an article type that is not grouped, counts as 1. Only
                    // a zero unit factor can then make the divisor zero.
                    if (dMulti == 0 || cTipoArt.trim().equals(cTipoNoAgrupa)) {
                        dMulti = (float) 1;
                    }

                    lNeg=false;
                    dAgru = 0;
                    dResto = 0;
                    dDivi = 0;

                    // Each grouping level multiplies the one below it. For example, multiplier 1,
                    // 6 commercial units and 10 logistic units give a divisor of 60 for Logistica.
                    // An unknown grouping name leaves the divisor at 0, so no groups are computed.
                    if (!cTipoArt.trim().equals(cTipoNoAgrupa)) {
                        if (pcAgru.trim().equals("Consumo")) {
                            dDivi = dMulti;
                        }
                        if (pcAgru.trim().equals("Comercial")) {
                            dDivi = dMulti * dUndCom;
                        }
                        if (pcAgru.trim().equals("Logistica")) {
                            dDivi = dMulti * dUndCom * dUndLog;
                        }
                        if (pcAgru.trim().equals("Almacenaje")) {
                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        }

                        if (dDivi != 0) {

                            // The sign is removed before dividing and restored afterwards. Whole
                            // groups and the remainder then carry the quantity's sign. For
                            // example, -25 with a divisor of 12 gives a remainder of -1, because
                            // 25 % 12 is 1.
                            if (dCan <0) {
                                lNeg=true;
                                dCan= (float) 0-dCan;
                            }

                            dAgru = Trunca(0, (dCan / dDivi));
                            dResto = dCan % dDivi;

                            if (lNeg==true) {
                                dCan= (float) 0-dCan;
                                dAgru= (float) 0-dAgru;
                                dResto= (float) 0-dResto;
                            }

                        }
                    }

                    dTari = 0;

                    // A valuation name that matches no tariff leaves the price at 0, so the line
                    // amount and its share of the total are 0.
                    if (pcVal.trim().equals("Tarifa-1")) {
                        dTari = dTAR1;
                    }
                    if (pcVal.trim().equals("Tarifa-2")) {
                        dTari = dTAR2;
                    }
                    if (pcVal.trim().equals("Tarifa-3")) {
                        dTari = dTAR3;
                    }
                    if (pcVal.trim().equals("Tarifa-4")) {
                        dTari = dTAR4;
                    }
                    if (pcVal.trim().equals("Tarifa-5")) {
                        dTari = dTAR5;
                    }
                    if (pcVal.trim().equals("Tarifa-6")) {
                        dTari = dTAR6;
                    }

                    // The amount is rounded to 2 decimals before it is added, so the total equals
                    // the sum of the printed line amounts.
                    dImp = MdShared.Redondea(dCan * dTari, 2);

                    pdTOTAL = pdTOTAL + dImp;
                    // Counts article lines only. Lot rows are not counted.
                    pdTOTLI++;

                    cHayTRZ = "0";
                    // The lot store is only checked when traceability is active, that is, when its
                    // type is not "0".
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress)) {
                            cHayTRZ = "1";
                        }
                    }


                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);

                    // With no whole group, the quantity is shown in full and the remainder is left
                    // blank as 0.
                    if (dAgru == 0) {
                        dResto = 0;
                    }

                    cResto = MdShared.fFormataVer(dResto, piDeciCan);

                    // Se usa el nombre resumido cuando está configurado y no está vacío
                    if (oAgente.getNomArt().trim().equals("1")) {

                        if (!cRes.trim().equals("")) {
                            cDes = cRes;
                        }
                    }

                    cNeg="0";
                    if (lNeg==true) {
                        cNeg="1";
                    }

                    // One counter numbers both article rows and lot rows, so the rows stay in
                    // print order. The presentation is padded to 3 digits, for example 5 becomes
                    // 005.
                    iNum++;
                    gestorIMP.GrabaTmp("L", iNum, "",  "", cCod + "/" + String.format(Locale.getDefault(),"%03d", iPress), cDes,  cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);

                    if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {


                        // Lot rows are linked to their article line by the reload number
                        // and the line number.
                        cQuery = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TrasLinTRZ WHERE fiTrzlCod = ? AND fiTrzlLin = ?";
                        Cursor  rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(iRecarga), String.valueOf(iLinea)});

                        if (rdr2.moveToFirst()) {

                            do {
                                iNum++;

                                // Reset so that a lot row does not show the grouping of its
                                // article line. The multiplier, unit factors and article type are
                                // still taken from the parent article.
                                dAgru = 0;
                                dResto = 0;
                                dDivi = 0;
                                dCan = rdr2.getFloat(5);
                                dUnd = rdr2.getFloat(6);

                                lNeg=false;

                                if (!cTipoArt.trim().equals(cTipoNoAgrupa)) {
                                    if (pcAgru.trim().equals("Consumo")) {
                                        dDivi = dMulti;
                                    }
                                    if (pcAgru.trim().equals("Comercial")) {
                                        dDivi = dMulti * dUndCom;
                                    }
                                    if (pcAgru.trim().equals("Logistica")) {
                                        dDivi = dMulti * dUndCom * dUndLog;
                                    }
                                    if (pcAgru.trim().equals("Almacenaje")) {
                                        dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                    }

                                    if (dDivi != 0) {

                                        if (dCan <0) {
                                            lNeg=true;
                                            dCan= (float) 0-dCan;
                                        }

                                        dAgru = Trunca(0, (dCan / dDivi));
                                        dResto = dCan % dDivi;

                                        if (lNeg==true) {
                                            dCan= (float) 0-dCan;
                                            dAgru= (float) 0-dAgru;
                                            dResto= (float) 0-dResto;
                                        }

                                    }
                                }




                                cCan = MdShared.fFormataVer(dCan, piDeciCan);
                                cUnd = MdShared.fFormataVer(dUnd, 0);
                                cAgru = MdShared.fFormataVer(dAgru, 0);


                                if (dAgru == 0) {
                                    dResto = 0;
                                }
                                cResto = MdShared.fFormataVer(dResto, piDeciCan);

                                String cLote = rdr2.getString(0);
                                String cFecha = rdr2.getString(1);
                                String cFecCon = rdr2.getString(2);
                                String cFecDespacho = rdr2.getString(3);
                                String cFecFab = rdr2.getString(4);

                                // Lot rows place the lot and dates in the positions the article
                                // row uses for code, description, price and amount. They reuse the
                                // article line's negative flag and add nothing to the total.
                                gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecha, cFecCon, "", cCan, cUnd, cAgru, cResto, cFecDespacho, cFecFab, "", pcCampos, cTipoArt, cNeg, 0F, (int) dAgru, piDeciCan, pcAgru);



                            } while (rdr2.moveToNext());


                        }

                        rdr2.close();



                    }

                } while (rdr.moveToNext());



            }

            rdr.close();

            // If no row was written, the user is told that the filters returned no data.
            if (iNum==0)
                pcERROR_MENS = "No existen datos en las acotaciones";


        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        return lRes;

    }


    /**
     * Writes a single total row, numbered 1, only when printing of amounts is set to "1". Returns
     * false if writing it throws.
     */
    private boolean CargaPIE1() {

        boolean lRes = true;
        String cDato = "";

        try {

            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0, 0, 0,"");
            }


        } catch (Exception ex) {

            lRes = false;
        }

        return lRes;
    }

    /**
     * Same total row as CargaPIE1, under the same condition.
     */
    private boolean CargaPIE2() {

        boolean lRes = true;
        String cDato = "";

        try {

            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0, 0, 0,"");
            }


        } catch (Exception ex) {

            lRes = false;
        }

        return lRes;
    }

    /**
     * Reads the agent's fixed-position line-layout string. Each setting sits at a set character
     * offset. A string shorter than 23 characters throws partway through, so only the settings
     * before that point are loaded.
     */
    private void CargaParamUSU() {

        try {

            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));

            if (oAgente.getLIN().substring(2, 3).equals("1")) {
                plUSUSepCod = true;
            }

            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));

            oAgente.getLIN().substring(5, 6).equals("1");

            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));

            if (oAgente.getLIN().substring(8, 9).equals("1")) {
                plUSUSepTip = true;
            }

            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));

            // Unlike the other flags, this one is set when its character is "0".
            if (oAgente.getLIN().substring(11, 12).equals("0")) {
                plUSUDto = true;
            }

            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));

            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
            StringToInteger(oAgente.getLIN().substring(17, 19));

            // Flags are only ever set to true here. A "0" leaves the value the field already had.
            if (oAgente.getLIN().substring(15, 16).equals("1")) {
                plUSUSepDes = true;
            }

            if (oAgente.getLIN().substring(16, 17).equals("1")) {
                plUSUSepLog = true;
            }

            if (oAgente.getLIN().substring(17, 18).equals("1")) {
                plUSUSepCan = true;
            }

            if (oAgente.getLIN().substring(18, 19).equals("1")) {
                plUSUSepPre = true;
            }

            if (oAgente.getLIN().substring(19, 20).equals("1")) {
                plUSUSepDto = true;
            }

            if (oAgente.getLIN().substring(20, 21).equals("1")) {
                plUSUImpPress= true;
            }

            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));

            oAgente.getLIN().substring(23, 24).equals("1");


        } catch (Exception ex) {
            Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

	/**
	 * Builds the column title from fixed texts, each cut to its configured width. The 50 padding
	 * spaces let the width-based substrings succeed. pcWL[3] is only 3 characters and pcWL[5] only
	 * 2, so larger widths throw there, and the Toast then shows with pcWTITU part-built.
	 */
	private void CargaParamLIN() { // Configuracion de columnas y titulo de lineas
		try {
			pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
			pcWL[1] = " ";
			pcWL[2] = MdShared.Repite(" ", 50);
			pcWL[11] = "";
			pcWL[3] = "U.L";
			if (piUSUTipAgru == 3)
				pcWL[3] = "U.C";
			if (piUSUTipAgru == 1)
				pcWL[3] = "U.S";
			pcWL[12] = "";
			pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
			pcWL[13] = "";
			pcWL[5] = "  ";
			pcWL[6] = " ";
			pcWL[7] = "      " + MdShared.Repite(" ", 50);
			pcWL[14] = "";
			pcWL[8] = "     " + MdShared.Repite(" ", 50);
			pcWL[15] = "";
			pcWL[9] = "       " + MdShared.Repite(" ", 50);
			pcWL[16] = "";
			pcWL[10] = "    " + MdShared.Repite(" ", 50);

			if (pcShLicencia.trim().equals("PJL")) {
				pcWL[3] = "Und";
				pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
			}

			piWLIN[0] = piUSUCod;
			// When this flag is set, the code column is 4 characters wider.
			if (plUSUImpPress)
				piWLIN[0] = piUSUCod + 4;
			if (plUSUSepCod)
				piWLIN[1] = 1;
			piWLIN[2] = piUSUDes;
			piWLIN[3] = piUSUAgru;
			piWLIN[4] = piUSUCan;
			piWLIN[5] = piUSUTip;
			if (plUSUSepTip)
				piWLIN[6] = 1;
			piWLIN[7] = piUSUPre;
			piWLIN[8] = piUSUDto;
			piWLIN[9] = piUSUImp;
			piWLIN[10] = piUSULot;
			// Entries 11 to 16 are separators between columns, either empty or one space.
			if (plUSUSepDes)
				pcWL[11] = " ";
			if (plUSUSepLog)
				pcWL[12] = " ";
			if (plUSUSepCan)
				pcWL[13] = " ";
			if (plUSUSepPre)
				pcWL[14] = " ";
			if (plUSUSepDto)
				pcWL[15] = " ";
			if (plUSUSepImp)
				pcWL[16] = " ";

			pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piUSUDes);
			pcWTITU += pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
			// The quantity width adds the point, the configured decimals and one more character.
			// For example, width 6 with 2 decimals gives 6 + 1 + 2 + 1 = 10.
			pcWTITU += pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
			pcWTITU += pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
			pcWTITU += pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
			if (plUSUDto)
				pcWTITU += pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
			// The amount column always reserves 2 decimals, whatever oGeneral holds.
			pcWTITU += pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
			pcWTITU += pcWL[16] + pcWL[10].substring(0, piWLIN[10]);

		} catch (Exception e) {
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sorts each TmpImp row by fcImpTip into header (C, D, F), article line (L) or footer (N to X)
	 * counts, then splits the article lines into per-page amounts in piLinporPag. The counts add
	 * to the current field values, so this expects them at zero and piXXPapel already set by
	 * CargaAgente.
	 */
	private void TestOcupa() { // estudia el tipo de lineas por pagina
		int iPagCount = 0, iPagG, iUltimaPag;
		try {
			piXXCab = 0;
			piXXLin = 0;
			piXXPie = 0;
			piHuecoG = 0;
			Arrays.fill(piLinporPag, 0);
			String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
			Cursor rdr1 = this.db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					String cTip = rdr1.getString(0);
					if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F"))
						piXXCab++;
					if (cTip.trim().equals("L"))
						piXXLin++;
					if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q")
							|| cTip.trim().equals("R") || cTip.trim().equals("S") || cTip.trim().equals("T")
							|| cTip.trim().equals("U") || cTip.trim().equals("V") || cTip.trim().equals("X"))
						piXXPie++;

				} while (rdr1.moveToNext());
			}
			rdr1.close();

			piXXCorte = 6;
			piXXLibre = 1;

			// Primer caso, las lineas de articulos se ubican con las lineas de la cabecera
			piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;

			if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > (piXXLin + piXXLibre)) {
				piLinporPag[0] = piXXLin + piXXLibre;
			} else {
				/// pasamos ahora al segundo caso lineas de cabeceras y de articulos por
				/// separado
				// Dato del hueco grande
				piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
				// If piHuecoG is 0 this division throws, and the empty catch leaves piLinporPag as
				// far as it was filled.
				iPagG = (piXXLin + piXXLibre) / piHuecoG;
				if (iPagG < 1) { // Ocupa una sola pagina pero en 2 pedacitos
					piLinporPag[0] = piHuecoP;
					piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;
				} else { // Ocupa enteras mas lineas
					for (int x = 0; x < iPagG; x++) {
						piLinporPag[x] = piHuecoG;
						iPagCount++;
					}
					// la ultima
					iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;
					if (iUltimaPag > piHuecoP) {
						piLinporPag[iPagCount] = piHuecoP;
						piLinporPag[iPagCount + 1] = iUltimaPag - piHuecoP;
					} else
						piLinporPag[iPagCount] = iUltimaPag;
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * When lParada is set, the caller is held in a nested Looper.loop until the handler throws.
	 * Pressing No sends that message, so the RuntimeException breaks out of the loop and is
	 * swallowed below. Yes closes the screen through Salida.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {
		if (lYesNo) {
			handler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}
		this.customDialog = new Dialog(FrmImpriRecarga.this, R.style.Theme_Dialog_Translucent);
		this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.customDialog.setCancelable(false);
		this.customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu = (TextView) this.customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) this.customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) this.customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtNoSi = (LinearLayout) this.customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);

		lybtNoSi.setVisibility(View.VISIBLE);

		final Button btAceptar = (Button) this.customDialog.findViewById(R.id.btAceptar);
		final Button btNo = (Button) this.customDialog.findViewById(R.id.btNo);
		final Button btSi = (Button) this.customDialog.findViewById(R.id.btSi);

		if (!lYesNo) {
			btAceptar.setVisibility(View.VISIBLE);
			btNo.setVisibility(View.GONE);
			btSi.setVisibility(View.GONE);
		} else {
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);
		}

		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);

		LinearLayout linearLayout2 = (LinearLayout) this.customDialog.findViewById(R.id.linearLayout2);
		linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrmImpriRecarga.this.handler.sendMessage(FrmImpriRecarga.this.handler.obtainMessage());
				FrmImpriRecarga.this.customDialog.dismiss();
			}
		});
		btSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrmImpriRecarga.this.customDialog.dismiss();
				Salida();
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrmImpriRecarga.this.customDialog.dismiss();
				if (lSalida)
					Salida();
			}
		});
		this.customDialog.show();

		if (lParada)
			try {
				Looper.loop();
			} catch (RuntimeException e1) {}
	}

	/**
	 * Must run after AbrirBD, because every manager is built on db.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db); // Instanciamos el gestor genarales
			gestorAGE = new GestorAgente(db); // Instanciamos el gestor Agentes
			gestorIMP = new GestorTmpImpInv(db); // Instanciamos el gestor Impresion
			gestorALMTRZ = new GestorAlmacenTRZ(db); // Instanciamos el gestor almacentrz
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_SHORT).show();
		}

	}

	public boolean AbrirBD() {
		try {
			this.myBDAdapter = new GestorBD(this);
			this.db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private boolean CargaGenerales() { // Carga general
		try {
			oGeneral = gestorGEN.leeGeneral();
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return oGeneral != null;
	}

	/**
	 * Needs oGeneral loaded first. The agent's print line count becomes piXXPapel, the page length
	 * used by TestOcupa.
	 */
	private boolean CargaAgente() { // Carga AGENTE
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null) {
				piXXPapel = oAgente.getLinImp();
				return true;
			} else
				return false;
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	public void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
		plSD = prefe.getBoolean("sdBD", false);
	}

	/**
	 * Disconnects the printer port, flushes output before closing it, and then closes the input
	 * and the socket. A stream error only shows a Toast, and the database is still closed
	 * afterwards.
	 */
	private void Salida() {
		try {
			if (hThread != null && hThread.isAlive()) hThread.interrupt();
			if (bluetoothPort != null)
				bluetoothPort.disconnect();
			if (mmOutputStream != null) {
				mmOutputStream.flush();
				mmOutputStream.close();
			}
			if (mmInputStream != null)
				mmInputStream.close();
			if (this.mmSocket != null)
				this.mmSocket.close();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		if (this.db != null)
			this.db.close();
		this.myBDAdapter.close();
		finish();
	}

	/**
	 * Always holds the caller in a nested message loop, and the only button closes the screen
	 * through Salida.
	 */
	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
		this.customDialog = new Dialog(FrmImpriRecarga.this, R.style.Theme_Dialog_Translucent);
		this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.customDialog.setCancelable(false);
		this.customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu = (TextView) this.customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) this.customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) this.customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtYN = (LinearLayout) this.customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) this.customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);

		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);

		final Button btAceptar = (Button) this.customDialog.findViewById(R.id.btAceptar);

		btAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrmImpriRecarga.this.customDialog.dismiss();
				Salida();
			}
		});
		this.customDialog.show();

		try {
			Looper.loop();
		} catch (RuntimeException e1) {}
	}

	/**
	 * Any text that is not a plain integer returns 0, including "3,5", which becomes "3.5" after
	 * the comma is replaced. A null value throws from trim() and is not caught.
	 */
	private int StringToInteger(String cValor) {
		int iRes;
		try {
			iRes = Integer.parseInt(cValor.trim().replace(",", "."));
		} catch (NumberFormatException e) {
			return 0;
		}
		return iRes;
	}

	/**
	 * Negative values are formatted as positive, and "-" is placed after the decimals. The decimal
	 * digits come from "%.5f" with the leading "0" and separator dropped. For example, 0.25 gives
	 * "0,25000", then "25000", and 2 digits leave "25". The parts are joined with a comma.
	 */
	private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal) {
		Float dDecimal;
		String cEntero, cResul;
		int iEntero;
		boolean lNeg = false;
		if (dValor < 0) {
			lNeg = true;
			dValor = 0 - dValor;
		}
		iEntero = dValor.intValue();
		cEntero = MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7).substring(7 - iDigEntero).trim();
		cEntero = MdShared.LPAD(cEntero, iDigEntero);
		dDecimal = dValor - iEntero;
		String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
		cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5).substring(0, iDigDecimal);

		if (lNeg)
			cDecimal = cDecimal.trim() + "-";

		if (iDigDecimal == 0)
			cResul = cEntero;
		else
			cResul = cEntero + "," + cDecimal;

		return cResul;
	}

	/* muestra aviso */
	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog;
		builder.setTitle("ERROR");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Cuts toward zero rather than rounding. For example, Trunca(2, 3.789f) gives 378 / 100 =
	 * 3.78, and -3.789f gives -3.78. For large values the int cast of numeroAux * numero saturates
	 * at the int limits.
	 */
	public float Trunca(int numeroDecimales, float numero) {
		int entero;
		float dRes;

		if (numeroDecimales == 0) {
			dRes = (int) numero;
		} else {
			int numeroAux = 1;
			for (int i = 0; i < numeroDecimales; i++) {
				numeroAux *= 10;
			}
			entero = (int) (numeroAux * numero);
			dRes = (float) entero / numeroAux;
		}
		return dRes;
	}

	/* entrega hora actual */
	public static String getHoraActual() {
		String formato = "HH:mm:ss";
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat(formato, java.util.Locale.getDefault());
		return formateador.format(ahora);
	}

	/* entrega fecha actual */
	public static String getFechaActual() {
		// Day first, for example 05/03/2024, in the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		String cFecha = sdf.format(new Date());
		return cFecha;
	}

	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;

		@Override
		protected void onPreExecute() {
			progress.setTitle(  "Generando pdf....");
			progress.setMessage("Por favor espere.......");
			// The dialog is modal and cannot be cancelled. progress must exist before the task
			// runs.
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {

			//Variables 
			//
			String 		valor1				= "";
			String 		dato2				= "";
			String 		dato3				= "";
			String 		c4					= "";
			String 		c5					= "";
			String 		c6					= "";
			String 		c7					= "";
			String 		c8					= "";
			String 		col1				= "";
			String 		cQuery				= "";
			String 		texto				= "";
			int    		iLin         		= 0;
			int    		iPag         		= 0;
			int    		iMaxLin      		= 40;
			boolean 	lInicio      		= true;

			String[] lista = new String[9];

			Document document;
			Cursor cursorLin = null;
			Cursor cursorPie = null;
			FileOutputStream ficheroPdf = null;

			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();

			// Proceso
			//
			try {

				// Generando el PDF
				//
				//Tipos fuentes
				//
				arial       = FontFactory.getFont("Arial",  8);
				arial.setStyle(Font.BOLD);
				arialSmall  = FontFactory.getFont("Arial",  6);
				arialSmall.setStyle(Font.BOLD);
				arial15     = FontFactory.getFont("Arial", 15);
				arial15.setStyle(Font.BOLD);
				arial20     = FontFactory.getFont("Arial", 20);
				arial20.setStyle(Font.BOLD);

				document = new Document(PageSize.LETTER);

				document.setMargins(36, 36, 36, 36);

				ficheroPdf = new FileOutputStream(pcNomFac );
				PdfWriter.getInstance(document, ficheroPdf);

				document.open();
				document.newPage();

				// Agregando la Cabecera Logo
				//
				try {
					Image logo = Image.getInstance ( pcNomLogo );
					// 540 points is the Letter width (612) less the two 36-point margins, so the
					// logo spans the printable width.
					logo.scaleAbsolute(540, 75);
					document.add(    logo );
				} catch (FileNotFoundException e) {
				}

				document.add( new Paragraph("     ") );
				
				//Cursor
				//
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo" +
						" FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
				cursorLin = dbb.rawQuery(cQuery, null);

				if (cursorLin.moveToFirst()) {

					do {

						// The header is only added once the first row is read, so an empty result
						// gives a PDF with just the logo.
						if (lInicio == true){
							lInicio = false;
							iPag = iPag + 1;
							Element CabeceraPDF = CABPDF(iPag);
							document.add(CabeceraPDF);
						}

						// Rows with condition "TZ" carry lot data and print as a lot line under
						// the previous line. Every other row prints as a normal line.
						if (!cursorLin.getString(2).trim().equals("TZ")){
							// **** Linea normal
							valor1   = cursorLin.getString(4).trim();
							dato2    = cursorLin.getString(5).trim();
							dato3    = cursorLin.getString(6).trim();
							lista[1] = valor1;
							lista[2] = dato2;
							lista[3] = dato3;
							// Limpia el resto
							lista[4]="";
							lista[5]="";
							lista[6]="";
							lista[7]="";
							lista[8]="";

							//********GRUPOS CAMPOS
							for (int iV = 4; iV <= piNumCamposMinimo; iV++) {
								if (!listaCampos[iV].equals("")) {
									// Campo seleccionado
									if (listaCampos[iV].equals(" Agrupaci\u00f3n"))  lista[iV] = cursorLin.getString(8).trim();
									if (listaCampos[iV].equals(" Resto"))  lista[iV] = cursorLin.getString(9).trim();
									if (listaCampos[iV].equals(" Valor"))  lista[iV] = cursorLin.getString(10).trim();
									if (listaCampos[iV].equals(" Unid."))  lista[iV] = cursorLin.getString(7).trim();
									if (listaCampos[iV].equals(" Importe"))  lista[iV] = cursorLin.getString(11).trim();
								} 
							}
							//**************************************************************************************
							c4     = lista[4].trim();
							c5     = lista[5].trim();
							c6     = lista[6].trim();
							c7     = lista[7].trim();
							c8     = lista[8].trim();
							Element LineaPDF = LINEAPDF(valor1, dato2, dato3, c4, c5, c6, c7, c8);
							document.add(LineaPDF);
							iLin = iLin + 1;

						} else {
							// **** Linea con datos de lote
							col1 = "";
							dato2 = "LOTE:"+cursorLin.getString(3).trim();
							if (!cursorLin.getString(4).trim().equals("")) dato2 = dato2 + " Cad:"+cursorLin.getString(4).trim();
							if (!cursorLin.getString(5).trim().equals("")) dato2 = dato2 + " Con:"+cursorLin.getString(5).trim();
							if (!cursorLin.getString(10).trim().equals("")) dato2 = dato2 + " Env:"+cursorLin.getString(10).trim();
							if (!cursorLin.getString(11).trim().equals("")) dato2 = dato2 + " Fab:"+cursorLin.getString(11).trim();
							dato3    = cursorLin.getString(6).trim();
							lista[1] = col1;
							lista[2] = dato2;
							lista[3] = dato3;
							// Limpia el resto
							lista[4]="";
							lista[5]="";
							lista[6]="";
							lista[7]="";
							lista[8]="";

							// Lot rows only take Agrupación, Resto and Unid. Indexes 10 and 11
							// already feed Env and Fab here, so Valor and Importe stay blank.
							for (int iV = 4; iV <= piNumCamposMinimo; iV++) {
								if (!listaCampos[iV].equals("")) {
									// Campo seleccionado
									if (listaCampos[iV].equals(" Agrupaci\u00f3n"))  lista[iV] = cursorLin.getString(8).trim();
									if (listaCampos[iV].equals(" Resto"))  lista[iV] = cursorLin.getString(9).trim();
									if (listaCampos[iV].equals(" Unid."))  lista[iV] = cursorLin.getString(7).trim();
								}
							}
							//**************************************************************************************
							c4     = lista[4].trim();
							c5     = lista[5].trim();
							c6     = lista[6].trim();
							c7     = lista[7].trim();
							c8     = lista[8].trim();
							Element LineaPDF = LINEAPDF(col1, dato2, dato3, c4, c5, c6, c7, c8);
							document.add(LineaPDF);
							iLin = iLin + 1;
						}

						// The break comes when iLin passes 40, so each page holds 41 lines. The
						// new page repeats the logo and header, and the count starts again from
						// zero.
						if (iLin > iMaxLin){

							iPag =iPag +1;
							document.newPage();					

							// Agregando la Cabecera Logo
							//
							try {
								Image logo = Image.getInstance ( pcNomLogo );
								logo.scaleAbsolute(540, 75);
								document.add(    logo );
							} catch (FileNotFoundException e) {
							}

							Element CabeceraPDF = CABPDF(iPag);
							document.add(CabeceraPDF);

							iLin   = 0;
						}

					} while (cursorLin.moveToNext());
					
				}

				cursorLin.close();
				
				// "0" leaves out the footer. Any other value, including the default "1", prints
				// it.
				if (pcFValorada.trim().equals("0")){
					//No se imprime el PIE
				} else {
					
					cQuery = "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";
					cursorPie = dbb.rawQuery(cQuery, null);
					
					if (cursorPie.moveToFirst()) {

						do {

							// A blank paragraph goes before each footer text.
							document.add( new Paragraph(" ") );

							texto   = cursorPie.getString(0).trim();
							Element PiePDF = PIEPDF(texto, "", "", "", "", "", "", "");
							document.add( PiePDF) ;

						} while (cursorPie.moveToNext());

					}
					cursorPie.close();
				}

				document.close();

			} catch (FileNotFoundException e) {

				pcERROR_MENS = "Creando PDF " + e.getMessage();
				return null;

			} catch (DocumentException e) {

				pcERROR_MENS = "Creando PDF " + e.getMessage();
				return null;

			} catch (Exception e) {

				pcERROR_MENS = "Creando PDF " + e.getMessage();
				return null;
			} finally {
				if (cursorLin != null && !cursorLin.isClosed())
					cursorLin.close();
				if (cursorPie != null && !cursorPie.isClosed())
					cursorPie.close();
				if (ficheroPdf != null) {
					try {
						ficheroPdf.close();
					} catch (IOException e) {
					}
				}
			}

			// The result is always null, so onPostExecute runs the same way after success or
			// error.
			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			progress.dismiss();
			// The database opened in doInBackground is only closed here, after the PDF is done.
			dbb.close();

			if (!pcERROR_MENS.trim().equals(""))
				Aviso(pcERROR_MENS);
			else
				AbrirPDF();

		}
	}

	/**
	 * Tarea asincrona que imprime hacia una impresora Bluetooth
	 */
	private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		protected void onPreExecute() {
			/* mensaje inicial */
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		protected Integer doInBackground(String... parar) {
			dbT = null;
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			escposPrinter = new ESCPOSPrinter();/* nueva clase para impresora */

			String c1 = "";
			float dSumSig = 0;

			try {
				// Printing starts only when no error message is pending; otherwise onPostExecute
				// reports the existing one.
				if (pcERROR_MENS.trim().equals("")) { /* si todo va bien sigo */

					Retardo(piRetardoBT);

					/* Lleno las cabeceras para impresión */
					CargaCABEBT();

					String cQuery = "";
					boolean lInicio = true;
					int iLin = 0;
					int iPag = 0;
					String cLinea = "";
					String cLinea1 = "";

					/* Imprime todas las lineas de la recarga */
					cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4,"
							+ " fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo"
							+ " FROM TmpImp WHERE TmpImp.fcImpTip = 'L'"
							+ " OR TmpImp.fcImpTip = 'M'" + " OR TmpImp.fcImpTip = 'TZ'"
							+ "ORDER BY fcImpTip, fiImpLin";

					// Ordering by fcImpTip sorts L, then M, then TZ, so TZ rows print as one block
					// after all L and M rows.
					Cursor rdr1 = dbT.rawQuery(cQuery, null);
					if (rdr1.moveToFirst()) {
						do {

							/* CABEZERA */
							if (lInicio) {
								// The header prints only once, before the first row; an empty
								// result prints nothing but the cut.
								lInicio = false;
								iLin = 0;
								iPag = iPag + 1;

								// 19 spaces, 22 title characters and 19 spaces give the 60-column
								// width used by the dashed rules.
								c1 = MdShared.Repite(" ", 19);
								c1 = c1 + "   LISTADO RECARGA    " + MdShared.Repite(" ", 19);

								escposPrinter.printNormal("      " + c1 + "\n");

								iLin = iLin + 1;

								// Fecha recarga
								c1 = "Fecha :" + pcFechaRecarga.trim();
								// LPAD to 59 plus one space right-aligns the date within 60
								// columns.
								c1 = MdShared.LPAD(c1, 59) + " ";
								escposPrinter.printNormal("      " + c1 + "\n");

								c1 = MdShared.Repite("-", 60);
								escposPrinter.printNormal("      " + c1 + "\n");

								iLin = iLin + 1;

								/* Titulos */
								c1 = pcWTITU;
								escposPrinter.printNormal("      " + c1 + "\n");

								c1 = MdShared.Repite("-", 60);
								escposPrinter.printNormal("      " + c1 + "\n");

								iLin = iLin + 1;
								if (piRetardoBTli != 0) {
									Retardo(piRetardoBTli);
								}
							}

							/* Lineas de articulos */

							c1 = "";
							String c2 = "";
							String c3 = "";
							String c4 = "";
							String c5 = "";
							String c6 = "";
							String c7 = "";
							String c8 = "";
							String cPre = "";

							/* Las lineas de lote (TZ) se tratan aparte */
							if (rdr1.getString(2).trim().equals("TZ")) {
								if (piWLIN[0] != 0) {
									c1 = MdShared.Repite(" ", piWLIN[0]);
								}
								if (piWLIN[1] != 0) {
									c1 = c1 + " ";
								}
								c2 = "LOTE:" + rdr1.getString(3).trim();

								if (!rdr1.getString(4).trim().equals("")) {
									c2 = c2 + " Cad:" + rdr1.getString(4).trim();
								}
								if (!rdr1.getString(5).trim().equals("")) {
									c2 = c2 + " Con:" + rdr1.getString(5).trim();
								}

								if (!rdr1.getString(10).trim().equals("")) {
									c2 = c2 + " Env:" + rdr1.getString(10).trim();
								}
								if (!rdr1.getString(11).trim().equals("")) {
									c2 = c2 + " Fab:" + rdr1.getString(11).trim();
								}

								/*
								 * Si es mas largo que el espacio disponible lo
								 * recorto, si no lo completo por la derecha
								 */
								if (c2.length() > piWLIN[2]) {
									// Clipping or padding makes the text exactly piWLIN[2] wide,
									// so the columns after it stay aligned.
									c2 = c2.substring(0, piWLIN[2]);
								} else {
									c2 = MdShared.RPAD(c2, piWLIN[2]);
								}
								// SE agrega un espacio entre campos
								if (piWLIN[3] != 0) {
									c2 = c2 + " ";
								}

							} else {
								/* Codigo de producto */
								if (piWLIN[0] != 0) {
									c1 = rdr1.getString(4).trim();

									if (c1.length() > piWLIN[0]) {
										c1 = c1.substring(0, piWLIN[0]);
									} else {
										c1 = MdShared.RPAD(c1, piWLIN[0]);
									}
								}
								// SE agrega un espacio entre campos
								if (piWLIN[1] != 0) {
									c1 = c1 + " ";
								}

								/* Descripcion, solo si esta activada */
								if (pcIDes.trim().equals("1")) {
									c2 = rdr1.getString(5).trim();

									if (c2.length() > piWLIN[2]) {
										c2 = c2.substring(0, piWLIN[2]);
									} else {
										c2 = MdShared.RPAD(c2, piWLIN[2]);
									}
									if (piWLIN[3] != 0) {
										c2 = c2 + " ";
									}
								}
							}
							if (pcIExi.trim().equals("1")) {
								c3 = rdr1.getString(6).trim();

								if (c3.length() > piWLIN[4]) {
									c3 = c3.substring(0, piWLIN[4]);
								} else {
									// Numeric columns are left-padded so values right-align, while
									// the text columns use RPAD.
									c3 = MdShared.LPAD(c3, piWLIN[4]);
								}
								if (piWLIN[5] != 0) {
									c3 = c3 + " ";
								}
							}
							if (pcIAgr.trim().equals("1")) {
								c4 = rdr1.getString(8).trim();

								if (c4.length() > piWLIN[6]) {
									c4 = c4.substring(0, piWLIN[6]);
								} else {
									c4 = MdShared.LPAD(c4, piWLIN[6]);
								}
								if (piWLIN[7] != 0) {
									c4 = c4 + " ";
								}
							}
							if (pcIRes.trim().equals("1")) {
								cPre = rdr1.getString(9).trim();
								if (cPre.length() > piWLIN[8]) {
									c5 = cPre.substring(0, piWLIN[8]);
								} else {
									c5 = MdShared.LPAD(cPre, piWLIN[8]);
								}
								if (piWLIN[9] != 0) {
									c5 = c5 + " ";
								}
							}
							if (pcITar.trim().equals("1")) {
								cPre = rdr1.getString(10).trim();
								if (cPre.length() > piWLIN[10]) {
									c6 = cPre.substring(0, piWLIN[10]);
								} else {
									c6 = MdShared.LPAD(cPre, piWLIN[10]);
								}
								if (piWLIN[11] != 0) {
									c6 = c6 + " ";
								}
							}
							if (pcIImp.trim().equals("1")) {
								cPre = rdr1.getString(11).trim();

								if (cPre.length() > piWLIN[12]) {
									c7 = cPre.substring(0, piWLIN[12]);
								} else {
									c7 = MdShared.LPAD(cPre, piWLIN[12]);
								}
								if (piWLIN[13] != 0) {
									c7 = c7 + " ";
								}
							}
							if (pcIUnd.trim().equals("1")) {
								c8 = rdr1.getString(7).trim();

								if (c8.length() > piWLIN[14]) {
									c8 = c8.substring(0, piWLIN[14]);
								} else {
									c8 = MdShared.LPAD(c8, piWLIN[14]);
								}
								if (piWLIN[15] != 0) {
									c8 = c8 + " ";
								}
							}

							cLinea = c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8;

							// Every line is forced to exactly 60 characters, plus the 6-space
							// margin, to match the header rules.
							if (cLinea.length() > 60) {
								cLinea1 = cLinea.substring(0, 60);
							} else {
								cLinea1 = MdShared.RPAD(cLinea, 60);
							}

							escposPrinter.printNormal("      " + cLinea1 + "\n");

							iLin = iLin + 1;

							// fdImpo is added for every row, TZ and M rows included.
							dSumSig = dSumSig + rdr1.getFloat(12);

							if (piRetardoBTli != 0) {
								Retardo(piRetardoBTli);
							}
						} while (rdr1.moveToNext());
					}
					rdr1.close();

					// The total line is left out when the sum is exactly zero.
					if (dSumSig != 0) {
						c1 = " TOTAL RECARGA " + fFormataImp(dSumSig, piUSUImp, 2);
						c1 = MdShared.LPAD(c1, 59) + " ";
						escposPrinter.printNormal("      " + c1 + "\n");
						iLin = iLin + 1;
					}

					Retardo(piRetardoBT);

					/* Expulsa una página */
					escposPrinter.lineFeed(4);
					escposPrinter.cutPaper();
					// This flag is set only after the paper cut succeeds.
					plImprimiendo = true;

				}
			} catch (NullPointerException e) {
				// Code 7 marks a NullPointerException during printing and code 8 any other
				// exception; both map to the same stage text below.
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			} catch (Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}

			// The result is always null and onPostExecute ignores it.
			return null;
		} // fin doInBack

		protected void onPostExecute(Integer bytes) {
			myBBTAdapter.close();
			String cMensa1 = "";
			Retardo(piRetardoBT);
			progress.dismiss();
			myBBTAdapter.close();

			String cMensa = pcERROR_MENS;
			switch (piERROR_CODE) {
			case 3:
			case 4:
				cMensa1 = "(Buscando dispositivo)";
				break;

			case 5:
			case 6:
				cMensa1 = "(Abriendo dispositivo)";
				break;

			case 7:
			case 8:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;

			case 9:
				cMensa1 = "(Cerrando dispositivo)";
				break;

			}

			// A dialog appears only when there is a message; an error code alone shows nothing.
			if (!cMensa.trim().equals("")) {
				AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
			}

		}

	}

    // *** llamada tareas asincronas ***
    private class ImprimiendoBT3 extends AsyncTask<String,Integer,Integer> {

        /**
         * Runs the printing off the UI thread. The outcome is reported through pcERROR_MENS and
         * piERROR_CODE, not through the result value.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute(){
            // progress is only used here, never created, so it must exist before the task is
            // executed.
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // No se cancela
            progress.setIndeterminate(true);
            progress.show();
        }


        @Override
        protected Integer doInBackground(String... cota) {
            String cQuery, c1, cLinea, cBlancos;
            String c11, c2, c3, c4, c5, c6, c7, c8;
            Cursor rdr1;
            int iPag, iLin;
            float dSumSig;

            c1 = "";
            iLin = 0;
            iPag = 0;
            dSumSig = 0.0F;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            boolean lInicio = true;

            escposPrinter = new ESCPOSPrinter();

            try {
                // Evita codigos de error heredados
                if (pcERROR_MENS.trim().equals("") == false) {
                    return null;
                }

                // Se espera hasta fin de proceso de cola
                Retardo(piRetardoBT);

                // ***  Carga cabecera ***
                CargaCABEBT2();


                // Columns are read by position below: 2 is the row condition, 3 to 11 the text
                // fields, and 12 the amount. Reordering the SELECT list shifts every field.
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "
                         + "FROM TmpImp "
                         + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
                         + "ORDER BY fcImpTip, fiImpLin";

                rdr1 = dbT.rawQuery(cQuery, null);

                // Recorre cada linea
                if (rdr1.moveToFirst()) {
                    while (true) {

                        // lInicio is cleared on the first row, so the header prints once. With no
                        // rows, neither header nor lines are printed.
                        if (lInicio) {
                            lInicio = false;
                            ++iPag;
                            // *** cabeza ***
                            c11 = MdShared.Repite(" ", 13) + "   LISTADO RECARGA    " + MdShared.Repite(" ", 13);
                            escposPrinter.printNormal(c11 + "\n");
                            ++iLin;

                            c11 = "Fecha :" + pcFechaRecarga.trim();
                            // para imprimir a la derecha, pues mete schar finales
                            c11 = MdShared.LPAD(c11,47) + " ";
                            escposPrinter.printNormal(c11 + "\n");

                            c11 = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(c11 + "\n");
                            ++iLin;

                            c11 = pcWTITU;          // Titulo
                            escposPrinter.printNormal(c11 + "\n");
                            c11 = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(c11 + "\n");
                            ++iLin;

                            // A zero per-line delay skips the pause entirely.
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }

                        // Inicia cada linea
                        c11 = c1;
                        c2 = c1;
                        c3 = c1;
                        c4 = c1;
                        c5 = c1;
                        c6 = c1;
                        c7 = c1;
                        c8 = c1;


                        // Rows whose condition is TZ are lot lines. The reference column becomes
                        // blanks and the description carries the lot code plus whichever lot
                        // fields are not empty.
                        if (rdr1.getString(2).trim().equals("TZ") == true) {

                            // c11 = blancos + Espacio
                            if (piWLIN[0] != 0) {
                                // With width 0 the reference slot stays empty and only the
                                // separator flag can add a space.
                                c11 = MdShared.Repite(" ", piWLIN[0]);
                            }
                            if (piWLIN[1] != 0) {
                                c11 = c11 + " ";
                            }

                            // en el campo de descripcion ponemos el Lote y sus datos
                            c2 = "LOTE:" + rdr1.getString(3).trim();
                            if (rdr1.getString(4).trim().equals(c1) == false) {
                                c2 = c2 + " Cad:" + rdr1.getString(4).trim();
                            }
                            if (rdr1.getString(5).trim().equals(c1) == false) {
                                c2 = c2 + " Con:" + rdr1.getString(5).trim();
                            }
                            if (rdr1.getString(10).trim().equals(c1) == false) {
                                c2 = c2 + " Env:" + rdr1.getString(10).trim();
                            }
                            if (rdr1.getString(11).trim().equals(c1) == false) {
                                c2 = c2 + " Fab:" + rdr1.getString(11).trim();
                            }
                            // Ajusta la descripcion al tamaño marcado
                            if (c2.length() > piWLIN[2]) {
                                c2 = c2.substring(0, piWLIN[2]);
                            } else {
                                c2 = MdShared.RPAD(c2, piWLIN[2]);
                            }
                            // Espacio final
                            if (piWLIN[3] != 0) {
                                c2 = c2 + " ";
                            }


                        } else {
                            if (piWLIN[0] != 0) {
                                String cReferencia = rdr1.getString(4).trim();
                                if (cReferencia.length() > piWLIN[0]) {
                                    c11 = cReferencia.substring(0, piWLIN[0]);
                                } else {
                                    c11 = MdShared.RPAD(cReferencia, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) {
                                c11 = c11 + " ";
                            }

                            // Si es 1 muestra la descripcion del articulo
                            if (pcIDes.trim().equals("1") == true) {
                                String cDescripcion = rdr1.getString(5).trim();
                                if (cDescripcion.length() > piWLIN[2]) {
                                    c2 = cDescripcion.substring(0, piWLIN[2]);
                                } else {
                                    c2 = MdShared.RPAD(cDescripcion, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    c2 = c2 + " ";
                                }
                            }
                        }

                        // Si es 1 muestra la existencia del articulo
                        if (pcIExi.trim().equals("1") == true) {
                            // Numeric-looking columns are padded on the left, so values line up on
                            // the right.
                            c3 = rdr1.getString(6).trim();
                            if (c3.length() > piWLIN[4]) {
                                c3 = c3.substring(0, piWLIN[4]);
                            } else {
                                c3 = MdShared.LPAD(c3, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) {
                                c3 = c3 + " ";
                            }
                        }


                        // Si es 1 muestra la Agrupacion del articulo
                        if (pcIAgr.trim().equals("1") == true) {
                            String cAgru = rdr1.getString(8).trim();
                            if (cAgru.length() > piWLIN[6]) {
                                c4 = cAgru.substring(0, piWLIN[6]);
                            } else {
                                c4 = MdShared.LPAD(cAgru, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) {
                                c4 = c4 + " ";
                            }
                        }

                        // Si es 1 muestra el Resto del articulo
                        if (pcIRes.trim().equals("1") == true) {
                            String cResto = rdr1.getString(9).trim();
                            if (cResto.length() > piWLIN[8]) {
                                c5 = cResto.substring(0, piWLIN[8]);
                            } else {
                                c5 = MdShared.LPAD(cResto, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) {
                                c5 = c5 + " ";
                            }
                        }

                        // Si es 1 muestra la Tarifa del articulo
                        if (pcITar.trim().equals("1") == true) {
                            String cTar = rdr1.getString(10).trim();
                            if (cTar.length() > piWLIN[10]) {
                                c6 = cTar.substring(0, piWLIN[10]);
                            } else {
                                c6 = MdShared.LPAD(cTar, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) {
                                c6 = c6 + " ";
                            }
                        }


                        // Si es 1 muestra el Importe del articulo
                        if (pcIImp.trim().equals("1") == true) {
                            String cImp = rdr1.getString(11).trim();
                            if (cImp.length() > piWLIN[12]) {
                                c7 = cImp.substring(0, piWLIN[12]);
                            } else {
                                c7 = MdShared.LPAD(cImp, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) {
                                c7 = c7 + " ";
                            }
                        }


                        // Si es 1 muestra las unidades del articulo
                        if (pcIUnd.trim().equals("1") == true) {
                            c8 = rdr1.getString(7).trim();
                            if (c8.length() > piWLIN[14]) {
                                c8 = c8.substring(0, piWLIN[14]);
                            } else {
                                c8 = MdShared.LPAD(c8, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) {
                                c8 = c8 + " ";
                            }
                        }


                        // Each column is already fixed width, so column positions do not depend on
                        // the data.
                        cLinea = c11 + c2 + c3 + c4 + c5 + c6 + c7 + c8;


                        // Ajusta la linea a 48 caracteres
                        String cLinea48 = "";
                        // Forces exactly 48 characters. With widths 10+1, 20+1, 8+1, 8+1 the line
                        // is 50 characters and is cut to 48, dropping the last two.
                        if (cLinea.length() > 48) {
                            cLinea48 = cLinea.substring(0, 48);
                        } else {
                            cLinea48 = MdShared.RPAD(cLinea, 48);
                        }


                        escposPrinter.printNormal(cLinea48 + "\n");


                        ++iLin;
                        // Every printed row adds to the total, lot rows included.
                        dSumSig += rdr1.getFloat(12);

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }


                        if (rdr1.moveToNext() == false) {
                            break;
                        }
                    }
                }

                rdr1.close();        // CIERRA LECTOR TABLA TEMPORAL


                // ***  totales ***
                if (dSumSig != 0.0F) {
                    c11 = " TOTAL RECARGA " + fFormataImp(dSumSig, piUSUImp, 2);
                    // para imprimir a la derecha, pues mete schar finales
                    c11 = MdShared.LPAD(c11,47) + " ";
                    escposPrinter.printNormal(c11 + "\n");
                    ++iLin;
                }

                // *** Finaliza impresion ***
                Retardo(piRetardoBT);

                // 1 + 46 + 1 blanks make a full 48-character line. These lines plus the line feeds
                // move the printed text past the cutter.
                cBlancos = " " + MdShared.Repite(" ", 46) + " ";

                escposPrinter.printNormal(cBlancos + "\n");
                escposPrinter.printNormal(cBlancos + "\n");
                escposPrinter.printNormal(cBlancos + "\n");
                escposPrinter.printNormal(cBlancos + "\n");
                escposPrinter.printNormal(cBlancos + "\n");

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // *** Marca impresion efectiva ***
                plImprimiendo = true;


            } catch (NullPointerException myError) {
                // Codes 7 and 8 are shown as a printing-stage error in onPostExecute.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + myError.getMessage();
            } catch (Exception myError1) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + myError1.getMessage();
            }

            // Always null; callers rely on the fields set above.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            myBBTAdapter.close();

            String cMensa = "";
            String cMensa1 = "";

            // The progress dialog is dismissed before either dialog is shown, on both paths.
            progress.dismiss();
            myBBTAdapter.close();

            cMensa = pcERROR_MENS;

            // Codes 3 to 6 and 9 are not set in this task. Any code without a case leaves the
            // stage text empty.
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1 = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1 = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1 = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1 = "(Cerrando dispositivo)";
                    break;
                default:
                    break;
            }

            // le quitan blancos para asegurar lo ocurrido
            if (!cMensa.trim().equals("")) {
                // Muestra mensaje de error y sale
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);

            } else {
                // Pide confirmacion del fin de la impresion
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }
    // *** fin tareas asincronas ***

	private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> { 
		
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;
		
	     
		@Override
	     protected void onPreExecute() {
		     
			progress.setTitle("Imprimiendo documento....");
		    progress.setMessage("Por favor espere.......");
		    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
		    progress.setIndeterminate(true);
	 
			progress.show();
								
	    }    
		
	     @Override
	     protected Integer doInBackground(String... params) {
	    	String cCadena = "";	  
	    	Cursor rdr1 = null;
			int		iLinea = 0;
		     
	        myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			
			int		iPagina = 0; 
			Boolean lInicio;
			
			float	dSumTotalSigno = 0;
			
			try {
					 
					// An error already set before printing starts skips all output. onPostExecute
					// still shows that error.
					if (!pcERROR_MENS.trim().equals("") )
						return null;
				     
					Retardo(piRetardoBT);
					
					CargaCABEBT2();

					
					// Imprimiendo
					//ERROR COD/MENS = 7/8					
					
					// Temporal de Impresion
					String cCampos=
							" SELECT "+
									" fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, "+
									" fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
							"";
					
					String cTabla=" FROM TmpImp ";
					String cCondicion=" WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' ";
					String cOrden=" ORDER BY fcImpTip, fiImpLin";
					
					String cQuery = cCampos+cTabla+cCondicion+cOrden;

					// Column indexes follow the SELECT list: 0 fcImpTip, 1 fiImpLin, 2 fcImpCond,
					// 3 fcImpTx, 4 to 11 fcImpT1 to fcImpT9 (no T3), and 12 fdImpo.
					rdr1 = dbT.rawQuery(cQuery, null);

					// The header is written once, before the first row, and never repeats. iPagina
					// only ever reaches 1.
					lInicio = true;
					
					// With no matching rows, no header and no total are printed. Only the four
					// blank rows are written.
					if (rdr1.moveToFirst()) 
					{ 
					
					    while (true)
					    {
							// Cabecera en la primera pasada
							
							if (lInicio == true)
							{
								lInicio = false;
								
					            iPagina=iPagina+1;
														
								cCadena=MdShared.Repite(" ",13)+"   LISTADO RECARGA    "+MdShared.Repite(" ",13);
								mmOutputStream.write(cCadena.getBytes());
								iLinea=iLinea+1;
								
								cCadena="Fecha :"+pcFechaRecarga.trim();
								// The text is padded on the left to 47 characters, and the
								// trailing space makes 48.
								cCadena=MdShared.LPAD(cCadena,47)+" ";  
								mmOutputStream.write(cCadena.getBytes());

								cCadena=" "+MdShared.Repite("-",46)+" ";
								mmOutputStream.write(cCadena.getBytes());								
								iLinea=iLinea+1;

								// Línea Tutulo que se calculo al Inicio
								cCadena=pcWTITU;
								// pcWTITU is written as it is, so it must already be 48 characters
								// to keep the rows aligned.
								mmOutputStream.write(cCadena.getBytes());							
								iLinea=iLinea+1;
								
								if (piRetardoBTli != 0)
									Retardo(piRetardoBTli);
							}

							
                            // Tratamiento Campos para imprimir
                            
                            cCadena="";
                            
                            String	xDescripcion="";
                            String	xCodigo="";
                            String	xExistencia="";
                            String	xAgrupacion="";       
                            String	xResto="";
                            String	xTarifa="";
                            String	xImporte="";                           

                            String cDatoIni="";
                            String	xUnidades="";
                            
                        	pSUBRANO();

							
                        	if (rdr1.getString(2).trim().equals("TZ")) 
							{
								// Linea de lote
								if (piWLIN[0] != 0)  // Para No imprimir REFERENCIA
									cDatoIni=MdShared.Repite(" ",piWLIN[0]);
								
								if (piWLIN[1] != 0)
                               	 	cDatoIni=cDatoIni+" ";
								
								// A lot line reuses the description column for its text, whatever
								// pcIDes says. Cad, Con, Env and Fab are appended only when their
								// column is non-blank.
								xDescripcion="LOTE:"+rdr1.getString(3).trim();

								if (!rdr1.getString(4).trim().equals("") )
								   xDescripcion=xDescripcion+" Cad:"+rdr1.getString(4).trim();
								
								if (!rdr1.getString(5).trim().equals("") )
								   xDescripcion=xDescripcion+" Con:"+rdr1.getString(5).trim();

								if (!rdr1.getString(10).trim().equals("") )
									xDescripcion=xDescripcion+" Env:"+rdr1.getString(10).trim();
									
								if (!rdr1.getString(11).trim().equals("") )
									xDescripcion=xDescripcion+" Fab:"+rdr1.getString(11).trim();
	
								// The lot text is cut to the column width or padded to it, so the
								// following columns stay aligned. With a width of 20, "LOTE:A1
								// Cad:0125" (16) gets 4 trailing spaces.
								if (xDescripcion.length() > piWLIN[2])
									xDescripcion=xDescripcion.substring(0,piWLIN[2]);
								else
									xDescripcion=MdShared.RPAD(xDescripcion,piWLIN[2]);
									
								if (piWLIN[3] != 0 )
									xDescripcion=xDescripcion+" ";
								
							}							
							else 
							{
								// Composicion de linea imprimir con Datos
										
								if (piWLIN[0] != 0 )  // Para Referencia
								{
									xCodigo=rdr1.getString(4).trim();
															
									if (xCodigo.length()  > piWLIN[0])  
										cDatoIni=xCodigo.substring(0,piWLIN[0]);
									else 
										cDatoIni=MdShared.RPAD(xCodigo,piWLIN[0]);
									
								}
								if (piWLIN[1] != 0 )
                               	 	cDatoIni=cDatoIni+" ";

								if (pcIDes.trim().equals("1"))		
								{
									 // Descripcion 
								
									xDescripcion=rdr1.getString(5).trim();
									
									if (xDescripcion.length()  > piWLIN[2])
										xDescripcion=xDescripcion.substring(0,piWLIN[2]);
									else
										xDescripcion=MdShared.RPAD(xDescripcion,piWLIN[2]);
									
									if (piWLIN[3] != 0)
										xDescripcion=xDescripcion+" ";
								}
							}
									
							if (pcIExi.trim().equals("1"))		
							{
								xExistencia=rdr1.getString(6).trim();

								if (xExistencia.length() > piWLIN[4])
									xExistencia=xExistencia.substring(0,piWLIN[4]);
								else
									xExistencia=MdShared.LPAD(xExistencia,piWLIN[4]);
								
								if (piWLIN[5] != 0)
									xExistencia=xExistencia+" ";

							}
							
							if (pcIAgr.trim().equals("1"))		
							{
								xAgrupacion=rdr1.getString(8).trim();
								
								if (xAgrupacion.length() > piWLIN[6])
									xAgrupacion=xAgrupacion.substring(0,piWLIN[6]);
								else
									xAgrupacion=MdShared.LPAD(xAgrupacion,piWLIN[6]);
								
								if (piWLIN[7] != 0)
									xAgrupacion=xAgrupacion+" ";
								
							}

							if (pcIRes.trim().equals("1"))		
							{
								xResto=rdr1.getString(9).trim();
								
								if (xResto.length() > piWLIN[8])
									xResto=xResto.substring(0,piWLIN[8]);
								else
									xResto=MdShared.LPAD(xResto,piWLIN[8]);
								
								if (piWLIN[9] != 0)
									xResto=xResto+" ";
								
							}

							if (pcITar.trim().equals("1"))		
							{
								xTarifa=rdr1.getString(10).trim();
								
								if (xTarifa.length() > piWLIN[10])
									xTarifa=xTarifa.substring(0,piWLIN[10]);
								else
									xTarifa=MdShared.LPAD(xTarifa,piWLIN[10]);
								
								if (piWLIN[11] != 0)
									xTarifa=xTarifa+" ";
								
							}

							if (pcIImp.trim().equals("1"))		
							{
								//  IMPORTE
							
								xImporte=rdr1.getString(11).trim();
														
								if (xImporte.length() > piWLIN[12])
									xImporte=xImporte.substring(0,piWLIN[12]);
								else
									xImporte=MdShared.LPAD(xImporte,piWLIN[12]);
														
								if (piWLIN[13] != 0)
									xImporte=xImporte+" ";
							}  

							
							if (pcIUnd.trim().equals("1"))		
							{
								// Uni Servidas

								xUnidades=rdr1.getString(7).trim();
								
								if (xUnidades.length() > piWLIN[14] )
									xUnidades=xUnidades.substring(0,piWLIN[14]);
								else
									xUnidades=MdShared.LPAD(xUnidades, piWLIN[14]);
								
								if (piWLIN[15] != 0)
									xUnidades=xUnidades+" ";
							}
								
							// Nothing writes a line break. Every chunk is cut or padded to exactly
							// 48 characters, so each one fills one printed row. The title is 13 +
							// 22 + 13 and the date is 47 + 1.
							cCadena=cDatoIni+xDescripcion+xExistencia+xAgrupacion+xResto+xTarifa+xImporte+xUnidades;
							
																			
							// Enviar a imprimir la composicion ajustada a 48 caracteres
							
							if (cCadena.length() > 48 )
								cCadena=cCadena.substring(0,48);
							else
								cCadena=MdShared.RPAD(cCadena,48);
							
							mmOutputStream.write(cCadena.getBytes());
							
							iLinea=iLinea+1;
							
							// fdImpo is summed for every row, lot lines included.
							dSumTotalSigno=dSumTotalSigno+rdr1.getFloat(12);
							
							
							if (piRetardoBTli != 0)
								Retardo(piRetardoBTli);

							if (!rdr1.moveToNext())
								 break;
										
						}
					}
					
					// Pie
					rdr1.close();
					
					// A total that is exactly zero prints no total line, even when there were
					// rows.
					if (dSumTotalSigno != 0)
					{
						cCadena=" TOTAL RECARGA "+fFormataImp(dSumTotalSigno, piUSUImp, 2);
						cCadena=MdShared.LPAD(cCadena,47)+" ";
						mmOutputStream.write(cCadena.getBytes());
						iLinea=iLinea+1;
					}

					Retardo(piRetardoBT);

					// Four blank 48-character rows close the listing.
					cCadena=" "+MdShared.Repite(" ",46)+" ";
					mmOutputStream.write(cCadena.getBytes());
					mmOutputStream.write(cCadena.getBytes());
					mmOutputStream.write(cCadena.getBytes());
					mmOutputStream.write(cCadena.getBytes());

					// These flags are set only when every write succeeded.
					plEmpieza = true;
					plImprimiendo = true;

				} catch (NullPointerException e) {
					piERROR_CODE = 7;
					pcERROR_MENS = "Imprimiendo "+e.getMessage();
				} catch (Exception e) {
					piERROR_CODE = 8;
					pcERROR_MENS = "Imprimiendo "+e.getMessage();
				}

				// The result is always null. onPostExecute relies on piERROR_CODE and pcERROR_MENS
				// instead.
				return null;
	     }

	     @Override
	     protected void onPostExecute(Integer bytes) {
			myBBTAdapter.close();

			String cMensa="";
			String cMensa1="";
			
			cMensa=pcERROR_MENS;
			myBBTAdapter.close();
				
			// Each pair of codes shares one stage label. Any code not listed leaves the label
			// empty.
			switch(piERROR_CODE)
			{
				case 3:
					cMensa1="(Buscando dispositivo)";
					break;

				case 4:
					cMensa1="(Buscando dispositivo)";					
					break;

				case 5:
					cMensa1="(Abriendo dispositivo)";					
					break;

				case 6:
					cMensa1="(Abriendo dispositivo)";					
					break;

				case 7:
					cMensa1="(Imprimiendo en dispositivo)";					
					break;

				case 8:
					cMensa1="(Imprimiendo en dispositivo)";					
					break;

				case 9:
					cMensa1="(Cerrando dispositivo)";					
					break;
			}
			
			// An empty message means the print succeeded, so the user is asked to confirm that
			// printing has finished.
			if (!cMensa.trim().equals("") )
			   AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
		   else
			   DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);

	    }     
	     
		
	}

	/**
	 * Runs the printing off the UI thread. The Integer result is always null; errors are reported
	 * only through piERROR_CODE and pcERROR_MENS.
	 */
	private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {

	    private SQLiteDatabase dbT;
	    private GestorBD myBBTAdapter;



 		@Override
	    protected void onPreExecute() {
	    	 progress.setTitle("Imprimiendo documento....");
	    	 progress.setMessage("Por favor espere.......");
	    	 progress.setCancelable(false);
	    	 progress.setIndeterminate(true);
	    	 progress.show();
	    }

	    @Override
	    protected Integer doInBackground(String... param) {

	    	myBBTAdapter = new GestorBD(getApplicationContext());
	    	dbT = myBBTAdapter.getWritableDatabase();

    		String cPaso = "Imprimiendo ";
    		try {
				// If an earlier step already left an error message, nothing is printed and
				// onPostExecute shows that message.
				if(!pcERROR_MENS.trim().equals("")) {
					return null;
				}

				cPaso = "Imprimiendo ";

				// Espera antes de imprimir
	    		Retardo(piRetardoBT);
    			String cMensa;
    			Cursor rdr1;
    			boolean lInicio=true;
    			
    			float dSumSig=0;
    			int iPag=0, iLin=0;
    			
    			// Carga cabecera de impresion
    			CargaCABEBT();

    			
    			// Sorting by type then line number prints 'L' rows before 'M' rows before 'TZ'
    			// rows.
    			String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
    							"FROM TmpImp "+
    							"WHERE TmpImp.fcImpTip = 'L' OR "+
    							"      TmpImp.fcImpTip = 'M' OR "+
    							"	   TmpImp.fcImpTip = 'TZ'"+
    							"ORDER BY fcImpTip, fiImpLin";

    			cPaso = "Imprimiendo ";
    			rdr1 = dbT.rawQuery(cQuery, null);
    			if(rdr1.moveToFirst()) {
        		
        			do {
        				
        				// lInicio is only true for the first row, so the heading block is printed
        				// once for the whole listing.
        				if(lInicio==true) {

        					lInicio=false;
        					
        					iPag++;
        					
        					cPaso = "Imprimiendo ";
        					// Gives a 42-character title: 10 spaces, the 22-character text, then
        					// 10 more spaces.
        					String cRepite = MdShared.Repite(" ", 10);
        					cMensa = cRepite+"   LISTADO RECARGA    "+cRepite;
        					cMensa = cMensa+"\n";
        					cMensa = "     "+cMensa;
        					mmOutputStream.write(cMensa.getBytes());
        					iLin++;

        			    	cMensa = "Fecha :"+pcFechaRecarga.trim();
        					// Right-aligns the date in 59 characters and adds a space, so this
        					// line is 60 wide like the body lines.
        					cMensa = MdShared.LPAD(cMensa,59)+" ";
        					cMensa = cMensa+"\n";
        					cMensa = "     "+cMensa;
        					mmOutputStream.write(cMensa.getBytes());

        					cMensa = MdShared.Repite("-",60);
        					cMensa = cMensa+"\n";
        					cMensa = "     "+cMensa;
        					mmOutputStream.write(cMensa.getBytes());
        					iLin++;

        					cMensa = pcWTITU;
        					cMensa = cMensa+"\n";
        					cMensa = "     "+cMensa;
        					mmOutputStream.write(cMensa.getBytes());

        					cMensa = MdShared.Repite("-",60);
        					cMensa = cMensa+"\n";
        					cMensa = "     "+cMensa;
        					mmOutputStream.write(cMensa.getBytes());
        					iLin++;
        					
        					// Espera entre lineas
        					if(piRetardoBTli!=0) Retardo(piRetardoBTli);
        				}

        				cPaso = "Imprimiendo ";
    					cMensa = "";
        				
        				// The branch is chosen by column 2 (fcImpCond). A "TZ" value prints a lot
        				// line in place of article and description.
        				if(rdr1.getString(2).trim().equals("TZ")==false ) {
        					
        					// Articulo
        					if(piWLIN[0]!=0) {
        						String cDato = rdr1.getString(4).trim();
         						// A value longer than the width is cut, and a shorter one is
         						// padded. Text columns are left-aligned with RPAD; numeric columns
         						// are right-aligned with LPAD.
         						if(cDato.length()>piWLIN[0])
        							cDato = cDato.substring(0,piWLIN[0]);
        						else
        							cDato = MdShared.RPAD(cDato, piWLIN[0]);
        						cMensa = cMensa + cDato;
        					}
        					
        					// Espacio en blanco Articulo
        					if(piWLIN[1]!=0) {
        						cMensa = cMensa+" ";
        					}
        					
        					
        					if(pcIDes.trim().equals("1")) {
        						
		    					// Descripcion
	        					String cDato = rdr1.getString(5).trim();
	         					if(cDato.length()>piWLIN[2])
	        						cDato = cDato.substring(0,piWLIN[2]);
	        					else
	        						cDato = MdShared.RPAD(cDato, piWLIN[2]);
		   				        cMensa = cMensa + cDato;
	
	        					// Espacio en blanco Descripcion
	        					if(piWLIN[3]!=0) {
	        						cMensa = cMensa+" ";
	        					}
        					}
        					
        				} else {
        					
    						cMensa="";

        					// Articulo
        					if(piWLIN[0]!=0) {
        						cMensa = cMensa + MdShared.Repite(" ",piWLIN[0]); 
        					}

        					// Espacio en blanco Articulo
        					if(piWLIN[1]!=0) {
        						cMensa = cMensa+" ";
        					}
        					
	    					// Descripcion
        					String cDato="";
        					// Only the non-empty extra fields get a label, and the whole text must
        					// fit the description width. With piWLIN[2] = 20, a 27-character lot
        					// text keeps its first 20.
        					cDato = "LOTE:"+rdr1.getString(3).trim(); 
        					if(rdr1.getString(4).trim().equals("")==false)
        						cDato = cDato+" Cad:"+rdr1.getString(4).trim();
        					if(rdr1.getString(5).trim().equals("")==false)
        						cDato = cDato+" Con:"+rdr1.getString(5).trim();
        					// Columns 10 and 11 are shown here as Env/Fab, and further on as
        					// Tara/Importe.
        					if(rdr1.getString(10).trim().equals("")==false)
        						cDato = cDato+" Env:"+rdr1.getString(10).trim();
        					if(rdr1.getString(11).trim().equals("")==false)
        						cDato = cDato+" Fab:"+rdr1.getString(11).trim();

        					if(cDato.length()>piWLIN[2])
        						cDato = cDato.substring(0,piWLIN[2]);
        					else
        						cDato = MdShared.RPAD(cDato, piWLIN[2]);
	   				        cMensa = cMensa + cDato;

        					// Espacio en blanco Descripcion
        					if(piWLIN[3]!=0) {
        						cMensa = cMensa+" ";
        					}
        					
        				}
    					

    					// Existencia
    					if(pcIExi.trim().equals("1")) {
        					String cDato = rdr1.getString(6).trim();
         					if(cDato.length()>piWLIN[4])
        						cDato = cDato.substring(0,piWLIN[4]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[4]);
	   				        cMensa = cMensa + cDato;
    						
	   				        // Espacio en blanco Existencia
        					if(piWLIN[5]!=0) {
        						cMensa = cMensa+" ";
        					}
    					}
    					

    					
    					// Agrupado
    					if(pcIAgr.trim().equals("1")) {
        					String cDato = rdr1.getString(8).trim();
         					if(cDato.length()>piWLIN[6])
        						cDato = cDato.substring(0,piWLIN[6]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[6]);
	   				        cMensa = cMensa + cDato;
    						
	   				        // Espacio en blanco Agrupado
        					if(piWLIN[7]!=0) {
        						cMensa = cMensa+" ";
        					}
    					}
    					
    					
    					if(pcIRes.trim().equals("1")) {
    					
        					// Restante
        					String cDato = rdr1.getString(9).trim();
         					if(cDato.length()>piWLIN[8])
        						cDato = cDato.substring(0,piWLIN[8]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[8]);
        					cMensa = cMensa + cDato;

        					// Espacio en blanco Restante
        					if(piWLIN[9]!=0) {
        						cMensa = cMensa+" ";
        					}
        					
    					}


    					
    					if(pcITar.trim().equals("1")) {
    					
        					// Tara
        					String cDato = rdr1.getString(10).trim();
         					if(cDato.length()>piWLIN[10])
        						cDato = cDato.substring(0,piWLIN[10]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[10]);
	   				        cMensa = cMensa + cDato;
    						
	   				        // Espacio en blanco Tara
        					if(piWLIN[11]!=0) {
        						cMensa = cMensa+" ";
        					}
    					}

    					if(pcIImp.trim().equals("1")) {
    					
        					// Importe
        					String cDato = rdr1.getString(11).trim();
         					if(cDato.length()>piWLIN[12])
        						cDato = cDato.substring(0,piWLIN[12]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[12]);
	   				        cMensa = cMensa + cDato;
    						
	   				        // Espacio en blanco Importe
        					if(piWLIN[13]!=0) {
        						cMensa = cMensa+" ";
        					}
    					}

    					if(pcIUnd.trim().equals("1")) {

    						// Unidades
    						
        					String cDato = rdr1.getString(7).trim();
         					if(cDato.length()>piWLIN[14])
        						cDato = cDato.substring(0,piWLIN[14]);
        					else
        						cDato = MdShared.LPAD(cDato, piWLIN[14]);
	   				        cMensa = cMensa + cDato;

	   				        // Espacio en blanco Unidades
        					if(piWLIN[15]!=0) {
        						cMensa = cMensa+" ";
        					}
    					}
   					


   					// Pasa a 60 la cadena
   					if(cMensa.length()>60)	
   						cMensa = cMensa.substring(0,60);
   					else {
	   					cMensa = MdShared.RPAD(cMensa, 60) ;
    				}

   					cMensa = cMensa+"\n";
   			
   					cMensa = "     "+cMensa;
   					mmOutputStream.write(cMensa.getBytes());

   					iLin++;
   					
   					// Adds fdImpo from every row, lot lines included.
   					dSumSig = dSumSig + rdr1.getFloat(12);
        			// Espera entre lineas
        			if (piRetardoBTli!=0) {
        				Retardo(piRetardoBTli);
        			}        					
        		} while (rdr1.moveToNext());
    			}
    			rdr1.close();
    			
    			
    			// The total line is printed only when the sum is not zero. It has no 5-space
    			// indent.
    			if(dSumSig!=0) {
    				
    				cMensa = " TOTAL RECARGA "+fFormataImp(dSumSig, piUSUImp, 2);
			    	cMensa = MdShared.LPAD(cMensa,59)+" ";
			    	cMensa = cMensa+"\n";
    				mmOutputStream.write(cMensa.getBytes());
    				iLin++;
    			}

    			// Espera antes de las lineas finales
    			Retardo(piRetardoBT);

    			// Two blank 60-character lines follow the body.
    			cMensa = MdShared.Repite(" ", 60)+"\n";
    			mmOutputStream.write(cMensa.getBytes());

    			cMensa = MdShared.Repite(" ", 60)+"\n";
    			mmOutputStream.write(cMensa.getBytes());

    			// These flags are only set when the whole listing was written without an
    			// exception.
    			plEmpieza = true;
    			plImprimiendo=true;
    			
 			} catch (NullPointerException e) {
 				// Code 7 is a null pointer and 8 is any other failure. Both are reported as
 				// "Imprimiendo en dispositivo" by onPostExecute.
 				piERROR_CODE = 7;
				pcERROR_MENS = cPaso+e.getMessage();
 			} catch (Exception e) {
 				piERROR_CODE = 8;
				pcERROR_MENS = cPaso+e.getMessage();
 			}
 			
            return null;
        }

	    @Override
	    protected void onPostExecute(Integer bytes) {
	  	  myBBTAdapter.close();

	  	  String cMensa1 = "";

	  	  // Espera antes de mostrar el resultado
	  	  Retardo(piRetardoBT);
	  	  myBBTAdapter.close();

	  	  String cMensa = pcERROR_MENS;
	    	
	  	  // Maps the error code to the stage it happened in. Codes outside 3–9 leave no stage
	  	  // text.
	  	  switch (piERROR_CODE) {
	  		case 3:
	  		case 4:
	  			cMensa1 = "(Buscando dispositivo)";
	  			break;
	  		case 5:
	  		case 6:
	  			cMensa1 = "(Abriendo dispositivo)";
	  			break;
	  		case 7:
	  		case 8:
	  			cMensa1 = "(Imprimiendo en dispositivo)";
	  			break;
	  		case 9:
	  			cMensa1 = "(Cerrando dispositivo)";
	  			break;
	  	}
	    	
	  	  // The dialog appears only when an error message exists. A successful print ends
	  	  // silently.
	  	  if(cMensa.trim().equals("")==false)
	    		AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
	    	
	  	  return ;
	   		   
	    }

	}

	/**
	 * BT
	 */
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute() {
			// Dialogo de progreso indeterminado mientras se imprime
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			// The dialog cannot be dismissed while bytes are still being streamed.
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();

		}

		// Se indica el trabajo a ralizar en segundo plano
		@Override
		protected Integer doInBackground(String... params) {

            String cLinea ; // linea impreso
            String c1 ;
            String c2 ;
            String c3 ;
            String c4 ;
            String c5 ;
            String c6 ;
            String c7 ;
            String c8 ;

            int iContForm  		; // Contador de formularios
            int iContLinImp = 0;   // Contador de lineas-1 impresas
            boolean lInicio ;
            float dSumSig = 0;

            Cursor rdrT;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

        	try {

                // An earlier step may already have set an error message; in that case nothing is
                // printed and onPostExecute shows that error instead.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                // Retardo antes de empezar a imprimir

                Retardo(piRetardoBT) ;

                lInicio = true;
                iContForm = 0;
                CargaCABEBT();

                // Column indexes used below: 2 fcImpCond, 3 fcImpTx, 4 fcImpT1, 5 fcImpT2, 6
                // fcImpT4, 7 fcImpT5, 8 fcImpT6, 9 fcImpT7, 10 fcImpT8, 11 fcImpT9, 12 fdImpo.
                // Rows come grouped by type, then by line number.
                String cQuery2 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx,  " +
                        "fcImpT1, fcImpT2,  fcImpT4, fcImpT5, fcImpT6, " +
                        "fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";

                rdrT = dbT.rawQuery(cQuery2, null);

                if (rdrT.moveToFirst()) {

                    do {
                        if (lInicio == true) {

                            lInicio = false;
                            iContForm = iContForm + 1;
                            iContLinImp = 0;


                            // For these licences each page starts with two blank lines. They count
                            // toward the page line total.
                            if (pcShLicencia.trim().equals("CDM") ||
                                    pcShLicencia.trim().equals("ETT") ||
                                    pcShLicencia.trim().equals("CGM") ||
                                    pcShLicencia.trim().equals("BRR")) {


                                c1 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(c1.getBytes());

                                c1 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(c1.getBytes());

                                iContLinImp = iContLinImp + 2;

                            }

                            // 19 + 22 + 19 = 60 characters, the same width every detail line is
                            // forced to.
                            c1 = MdShared.Repite(" ", 19) + "   LISTADO RECARGA    " + MdShared.Repite(" ", 19) ;
                            mmOutputStream.write(c1.getBytes());
                            iContLinImp = iContLinImp + 1;

                            c1 = "Fecha :" + pcFechaRecarga.trim();      // Titulo
                            // The date is right-aligned in 60 characters.
                            c1 = MdShared.LPAD(c1, 60);
                            pSUBRASI();
                            mmOutputStream.write(c1.getBytes());
                            pSUBRANO();
                            iContLinImp = iContLinImp + 1;

                            c1 = pcWTITU;      // Titulo
                            pSUBRASI();
                            mmOutputStream.write(c1.getBytes());
                            pSUBRANO();
                            iContLinImp = iContLinImp + 1;



                            // Optional per-line delay, also applied after the header block.
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli) ;
                            }

                        }

                        c1 = "";
                        c2 = "";
                        c3 = "";
                        c4 = "";
                        c5 = "";
                        c6 = "";
                        c7 = "";
                        c8 = "";

                        // This runs before every detail line, so detail lines are never written
                        // between pSUBRASI and pSUBRANO.
                        pSUBRANO();
                        // The trace test reads fcImpCond, not the row type. Trace rows leave the
                        // article column blank and print lot data in the second column.
                        if (rdrT.getString(2).trim().equals("TZ")) {         // lin. trazabi . .


                            if (piWLIN[0] != 0) { // articulo
                                c1 = MdShared.Repite(" ", piWLIN[0]);  // vacio articulo
                            }
                            if (piWLIN[1] != 0) {      // separador
                                c1 = c1 + " ";       // + separador)
                            }

                            c2 = "LOTE:" + rdrT.getString(3).trim();
                            if (!rdrT.getString(4).trim().equals("")){
                                c2 = c2 + " Cad:" + rdrT.getString(4).trim() ;  // Caducidad
                            }
                            if (!rdrT.getString(5).trim().equals("")){
                                c2 = c2 + " Con:" + rdrT.getString(5).trim() ;  // Concesion
                            }
                            if (!rdrT.getString(10).trim().equals("")){
                                c2 = c2 + " Env:" + rdrT.getString(10).trim() ;  // Envase
                            }
                            if (!rdrT.getString(11).trim().equals("")){
                                c2 = c2 + " Fab:" + rdrT.getString(11).trim() ;  // Fabrica
                            }

                            // Each column is cut or padded to its exact width so columns line up
                            // across rows.
                            if (c2.length() > piWLIN[2]) {
                                c2 = c2.substring(0, piWLIN[2]);
                            } else {
                                c2 = MdShared.RPAD(c2, piWLIN[2]);
                            }

                            if (piWLIN[3] != 0) {      // separador
                                c2 = c2 + " ";           // + separador)
                            }

                        } else {                                    // lin de . .

                            // A width of 0 drops the article text entirely.
                            if (piWLIN[0] != 0) { // articulo
                                c1 = rdrT.getString(4).trim(); // articulo
                                if (c1.length() > piWLIN[0]) {
                                    c1 = c1.substring(0, piWLIN[0]);
                                } else {
                                    c1 = MdShared.RPAD(c1, piWLIN[0]);  // relleno articulo
                                }
                            }
                            if (piWLIN[1] != 0) {      // separador
                                c1 = c1 + " ";       // + separador)
                            }

                            // On ordinary rows the second column is printed only when pcIDes is
                            // "1". Otherwise c2 stays empty and later columns shift left.
                            if (pcIDes.trim().equals("1")) {      // ubicacion
                                c2 = rdrT.getString(5).trim();
                                if (c2.length() > piWLIN[2]) {
                                    c2 = c2.substring(0, piWLIN[2]);
                                } else {
                                    c2 = MdShared.RPAD(c2, piWLIN[2]);  // relleno ubicacion
                                }
                                if (piWLIN[3] != 0) {    // separador
                                    c2 = c2 + " ";       // + separador
                                }
                            }
                        }

                        if (pcIExi.trim().equals("1")) {      // Existencia
                            c3 = rdrT.getString(6).trim();
                            if (c3.length() > piWLIN[4]) {
                                c3 = c3.substring(0, piWLIN[4]);
                            } else {
                                c3 = MdShared.LPAD(c3, piWLIN[4]);  // relleno Existencia
                            }
                            if (piWLIN[5] != 0) {       // separador
                                c3 = c3 + " ";            // + separador
                            }
                        }
                        if (pcIAgr.trim().equals("1")) {      // Albaran
                            c4 = rdrT.getString(8).trim();
                            if (c4.length() > piWLIN[6]) {
                                c4 = c4.substring(0, piWLIN[6]);
                            } else {
                                c4 = MdShared.LPAD(c4, piWLIN[6]);  // relleno Albaran
                            }
                            if (piWLIN[7] != 0) {      // separador
                                c4 = c4 + " ";            // + separador
                            }
                        }
                        if (pcIRes.trim().equals("1")) {      // Resto
                            c5 = rdrT.getString(9).trim();
                            if (c5.length() > piWLIN[8]) {
                                c5 = c5.substring(0, piWLIN[8]);
                            } else {
                                c5 = MdShared.LPAD(c5, piWLIN[8]);  // relleno Resto
                            }
                            if (piWLIN[9] != 0) {      // separador
                                c5 = c5 + " ";            // + separador
                            }
                        }
                        if (pcITar.trim().equals("1")) {      // Tarifa
                            c6 = rdrT.getString(10).trim();
                            if (c6.length() > piWLIN[10]) {
                                c6 = c6.substring(0, piWLIN[10]);
                            } else {
                                c6 = MdShared.LPAD(c6, piWLIN[10]);  // relleno Tarifa
                            }
                            if (piWLIN[11] != 0) {       // separador
                                c6 = c6 + " ";             // + separador
                            }
                        }
                        if (pcIImp.trim().equals("1")) {      // Importe
                            c7 = rdrT.getString(11).trim();
                            if (c7.length() > piWLIN[12]) {
                                c7 = c7.substring(0, piWLIN[12]);
                            } else {
                                c7 = MdShared.LPAD(c7, piWLIN[12]);  // relleno Importe
                            }
                            if (piWLIN[13] != 0) {       // separador
                                c7 = c7 + " ";             // + separador
                            }
                        }
                        if (pcIUnd.trim().equals("1")) {      // Unidades
                            c8 = rdrT.getString(7).trim();
                            if (c8.length() > piWLIN[14]) {
                                c8 = c8.substring(0, piWLIN[14]);
                            } else {
                                c8 = MdShared.LPAD(c8, piWLIN[14]);  // relleno  Unidades
                            }
                            if (piWLIN[15] != 0) {       // separador
                                c8 = c8 + " ";             // + separador
                            }
                        }

                        cLinea = c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8;
                        // No newline is sent, and each 60-character write is counted as one
                        // printed line. Every line must therefore be exactly 60 wide.
                        if (cLinea.length() > 60) {
                            cLinea = cLinea.substring(0, 60);
                        } else {
                            cLinea = MdShared.RPAD(cLinea, 60);
                        }
                        mmOutputStream.write(cLinea.getBytes());
                        iContLinImp = iContLinImp + 1;
                        // The running total takes fdImpo from every row, trace rows included. It
                        // is never reset at a page break, so "Suma y Sigue" shows the amount
                        // accumulated so far.
                        dSumSig = dSumSig + rdrT.getFloat(12);

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }

                        //  verifica si hay que saltar el listado
                        if (iContLinImp > (piXXPapel - piXXCorte -3)) {          // .. .. Corte
                            iContLinImp = 0;
                            iContForm = iContForm + 1;

                            // The carry-forward line takes one line, so one fewer skip follows it.
                            // Example: with piXXCorte 6 the paper advances 1 + 8 or 0 + 9 lines, 9
                            // either way.
                            if (dSumSig != 0) {
                                c1 = MdShared.LPAD(" Suma y Sigue " + fFormataImp(dSumSig, 5, 2), 60);
                                mmOutputStream.write(c1.getBytes());

                                pSALTA(piXXCorte+2);
                            } else {
                                pSALTA(piXXCorte+3);
                            }

                            iContForm = iContForm + 1;


                            if (pcShLicencia.trim().equals("CDM") ||
                                    pcShLicencia.trim().equals("ETT") ||
                                    pcShLicencia.trim().equals("CGM") ||
                                    pcShLicencia.trim().equals("BRR")) {


                                c1 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(c1.getBytes());

                                c1 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(c1.getBytes());

                                iContLinImp = iContLinImp + 2;

                            }
                            c1 = MdShared.Repite(" ", 19) + "   LISTADO RECARGA    " + MdShared.Repite(" ", 19);
                            mmOutputStream.write(c1.getBytes());
                            iContLinImp = iContLinImp + 1;

                            c1 = "Fecha :" + pcFechaRecarga.trim();      // Titulo
                            c1 = MdShared.LPAD(c1, 60);
                            pSUBRASI();
                            mmOutputStream.write(c1.getBytes());
                            pSUBRANO();
                            iContLinImp = iContLinImp + 1;

                            c1 = pcWTITU;      // Titulo
                            pSUBRASI();
                            mmOutputStream.write(c1.getBytes());
                            pSUBRANO();
                            iContLinImp = iContLinImp + 1;



                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }  //  verifica si hay que saltar el listado

                    } while (rdrT.moveToNext());




                }// if firstrow
                rdrT.close();


                // The grand total prints only when it is non-zero, matching the carry-forward
                // rule.
                if (dSumSig != 0) {
                    c1 = MdShared.LPAD(" TOTAL RECARGA " + fFormataImp(dSumSig, 5, 2), 60);
                    mmOutputStream.write(c1.getBytes());
                    iContLinImp = iContLinImp + 1;
                }

                Retardo(piRetardoBT) ;
				// Saltos y final
				pSALTAFINAL(piXXPapel - iContLinImp);
				
				// Both flags are set only when printing ends without an exception.
				plEmpieza = true;
				plImprimiendo = true;
				
				return null;


				
			} catch (NullPointerException e) {
				piERROR_CODE =7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
				return null;
			} catch (Exception e) {
				piERROR_CODE =8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
				return null;
			}

		}

		@Override
		protected void onPostExecute(Integer bytes) {
			myBBTAdapter.close();
			String cMensa="";
			String cMensa1="";
			
			cMensa = pcERROR_MENS ;
			myBBTAdapter.close();
			
			// Codes 3 to 9 name the device stage that failed. Any other code leaves the suffix
			// empty.
			switch (piERROR_CODE ) {
			case 3:
			case 4:
				cMensa1= "(Buscando dispositivo)";
				break;

			case 5:
			case 6:
				cMensa1= "(Abriendo dispositivo)";
				break;

			case 7:
			case 8:
				cMensa1= "(Imprimiendo en dispositivo)";
				break;

			case 9:
				cMensa1= "(Cerrando dispositivo)";
				break;

			default:

			}
			
			// Whether it is an error depends on the message text, not the code. A non-zero code
			// with an empty message still asks for confirmation.
			if  ( !cMensa.trim().equals("")) {

					AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
			} else {
				DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
			}
		} // fin onpostexeceute
	}

    // Loads the print data in the background (over Bluetooth or for a PDF), then prints or reports the error
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }
        @Override
        protected Integer doInBackground(String... params) {

            if (plBT) {

                plFind = findBT();
                if (plFind) {
                    // For printer type 3 openBT is skipped and the connection is treated as open.
                    if (oAgente.getImpresora() != 3) {
                        plOpen = openBT();
                    } else {
                        plOpen = true ;
                    }
                    if (plOpen) {
                        CargaDatos();
                    } else {
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                    }
                } else {
                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";
                }
            } else if ( plPDF ) {
                CargaDatos();
            }
            // The result is always null; onPostExecute reads the error fields instead.
            return null;
        }
        @Override
        protected void onPostExecute(Integer bytes) {

            progress2.dismiss();

            String cMensa  = "" ;
            String cMensa1 = "" ;

            Retardo(piRetardoBT);
            cMensa = pcERROR_MENS ;

            switch (piERROR_CODE) {
                case 3:cMensa1 = "(Error en la conexion bluetooth)" ;break ;
                case 4:cMensa1 = "(Buscando dispositivo)" ;break ;
                case 5:
                case 6:cMensa1 = "(Abriendo dispositivo)" ;break ;
                case 7:
                case 8:cMensa1 = "(Imprimiendo en dispositivo)" ;break ;
                case 9:cMensa1 = "(Cerrando dispositivo)" ;break ;
            }

            // Only a non-empty message counts as an error; a code without a case leaves the
            // subtitle empty.
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                if ( plBT ) {
                    ImpresionBT() ;
                } else if (plPDF) {
                    new CreandoPDF().execute() ;
                }
                // The flags are cleared only on success; after an error they stay set for the next
                // run.
                plPDF = false ;
                plBT  = false ;
            }
        }
    }

} //FIN CLASE FrmImpriRecarga
