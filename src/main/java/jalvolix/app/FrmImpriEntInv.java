/*
 * Builds an inventory entry report from the Articulos and Inventa tables and writes it as a
 * Bluetooth ticket, a PDF or an XLS sheet that can be e-mailed. onCreate reads the intent extras
 * and column flags, opens the database and loads General and Agente. Each output button sets its
 * flag (plBT, plPDF or plExcell), calls CargaParametros and starts Hilo. Hilo finds and opens the
 * printer in the background, then calls CargaDatos, which stores header, line and total rows in
 * TmpImp through builders chosen by printer type. Hilo.onPostExecute then starts a print task,
 * CreandoPDF or writeExcel, and each of these reads TmpImp back and lays out columns from piWLIN.
 * Errors travel between stages through the shared fields pcERROR_MENS and piERROR_CODE.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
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
import android.widget.EditText;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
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
import androidx.core.content.FileProvider;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Inventory-entry printing screen: database and data-manager setup, page
 * layout calculation, dialogs, spreadsheet export and e-mail sending.
 *
 * Activity that prints the inventory entry report to an ESC/POS printer over Bluetooth, sixty
 * columns per line behind a six-space margin.
 *
 * Prints the "ENTRADA INVENTARIO" ticket from the TmpImp rows on an ESC/POS printer, with a
 * 48-character line width.
 *
 * Prints an inventory entry as fixed 48-character rows to mmOutputStream, in one background task.
 *
 * Prints the inventory entry ticket by writing text lines to mmOutputStream. Each detail line is
 * cut or padded to 60 characters and then indented by 5 spaces.
 */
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
	/**
	 * Set to 1–8 by findBT, openBT, Hilo and the print tasks. The onPostExecute handlers map codes
	 * 3–9 to a stage label, but whether an error dialog appears depends only on pcERROR_MENS being
	 * non-blank.
	 */
	private Integer piERROR_CODE = 0; // Codigo de error BT
	/**
	 * A non-blank value makes the print tasks return before writing anything and makes each
	 * onPostExecute show AvisoSale instead of the confirmation. ImpresionBT resets it to empty
	 * before starting a print task.
	 */
	private String pcERROR_MENS = ""; // Mensaje de error BT
	/**
	 * These four fonts are created in CreandoPDF.doInBackground before any PDF helper runs;
	 * LINEAPDF, TipoDocu, TituLin and PIEPDF read them from these fields.
	 */
	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;
	/**
	 * Fixed capacity of 50 entries.
	 *
	 * Lines per page, filled by TestOcupa, for at most 50 pages.
	 */
	private int[] piLinporPag = new int[50] ;
	/**
	 * Free lines on a page that also carries the footer rows: TestOcupa sets it to piXXPapel minus
	 * header rows, footer rows and 6.
	 */
	private int piHuecoP = 0;
	/**
	 * Lines on a full page without footer, piXXPapel − piXXCab − piXXCorte − 3. TestOcupa resets
	 * it to 0 and leaves it there when everything fits on one page.
	 */
	private int piHuecoG = 0;
	/**
	 * Once this is true, the listener thread from beginListenForData stops at its next idle poll,
	 * flushes the output and dismisses the progress dialog.
	 */
	private boolean plEmpieza = false; // Si ha empezado la impresion BT
	/**
	 * Set by the print tasks after the last line. While it is true the exit button asks for
	 * confirmation before running Salida.
	 */
	private boolean plImprimiendo = false; // Comprueba si hay impresion o no
	private boolean plFind = false; // Localizado dispositivo Bluetooth
	private boolean plOpen = false; // Abierta comunicación Bluetooth
	/**
	 * plBT, plPDF and plExcell select what Hilo does. Hilo.onPostExecute clears all three only on
	 * the path where no error message was set.
	 */
	private boolean plBT = false; // Informe bluetooth
	private boolean plPDF = false; // Informe PDF
	private boolean plExcell = false; // Informe Excel
	/**
	 * Set by findBT for printer type 3 when the matched device name contains "SW_". It selects the
	 * 60-column builders and ImprimiendoBT3_1 instead of the 48-column ones.
	 */
	private boolean plSewooGrande = false;
	/**
	 * Set by findBT when the matched device name contains "K419_6688"; for printer type 1 it
	 * routes printing to ImprimiendoBT_1.
	 */
	private boolean plK419 = false;
	/**
	 * Read from the "sdBD" preference. CargaPath uses it to choose between the app's external
	 * files folder and the internal databases folder for the PDF and the logo.
	 */
	private boolean plSD;
	private Dialog customDialog = null;
	/**
	 * Created by DialogoAviso in yes/no mode. Its callback throws a RuntimeException so that the
	 * No button can end the nested Looper.loop.
	 */
	private Handler handler = null;
	/**
	 * Sort option from the intent: "2" by description (or short name), "3" by family and
	 * subfamily, "4" by fiInv_Ind, and any other value by code and presentation.
	 */
	private String pcOrd;
	/**
	 * Rate selector "Tarifa-1" to "Tarifa-6". Any other value leaves the rate at 0, so every line
	 * amount and the total are 0.
	 */
	private String pcVal;
	/**
	 * Grouping name "Consumo", "Comercial", "Logistica" or "Almacenaje". It chooses the divisor
	 * used to split quantities into whole groups, and writeExcel also uses it as the caption of
	 * column 3.
	 */
	private String pcAgru;
	/**
	 * Character 12 of the General Fun string. "0" suppresses lot rows even when pcVerTRZ asks for
	 * them.
	 */
	private String pcTipoTRZ;
	/**
	 * Intent extra "TRZ". "1" requests lot breakdown rows and changes the screen title.
	 */
	private String pcVerTRZ;
	/**
	 * Intent extra "Camp" with at least 8 characters. onCreate splits it into the pcI* flags, and
	 * every line row stored in TmpImp carries the whole string.
	 */
	private String pcCampos;
	/**
	 * Only the value "0" suppresses the total in the PDF. The only assignment to it is this
	 * initialiser.
	 */
	private String pcFValorada = "1";
	/**
	 * Rebuilt by CargaParamLIN, by CargaCABEBT (60 columns) or by CargaCABEBT2 (48 columns) before
	 * it is printed as the column heading.
	 */
	private String pcWTITU = ""; // Titulo Imprimir entrada inventario
	/**
	 * Heading fragments used only by CargaParamLIN. Indexes 0–10 hold padded captions and 11–16
	 * hold optional one-space separators.
	 */
	private String[] pcWL = new String[50] ;
	/**
	 * Widths come in pairs: even index n is the width of a column, and a nonzero n+1 adds one
	 * separating space after it. Pair 0/1 is the first column and 2/3 the description or lot.
	 * Pairs 4/5 through 14/15 are the columns switched by pcIExi, pcIAgr, pcIRes, pcITar, pcIImp
	 * and pcIUnd, in print order.
	 *
	 * Even indexes hold column widths and odd indexes add one separator space when nonzero: 0
	 * reference, 2 description, 4 stock, 6 grouping, 8 reserve, 10 rate, 12 amount, 14 units.
	 */
	// Anchos y separadores de las columnas de la línea.
	private int[] piWLIN = new int[50] ;
	/**
	 * License code from preferences. The values "PJL", "CDM", "ETT", "CGM", "BRR" and "DSG" change
	 * captions, blank lines and page breaks in CargaParamLIN and ImprimiendoBT.
	 */
	private String pcShEmisor;
	private String pcShLicencia;
	/**
	 * Decimal places for quantities and prices, copied from General. fFormataVer applies them when
	 * the line texts are built.
	 */
	private int piDeciPre;
	private int piDeciCan;
	private int piAge;
	/**
	 * Milliseconds read from preferences, 0 by default. Retardo sleeps this long on the calling
	 * thread between Bluetooth steps and in every onPostExecute.
	 */
	private int piRetardoBT;
	/**
	 * Pause in ms after each printed line; 0 skips the pause.
	 */
	private int piRetardoBTli;
	/**
	 * Summed from the rounded line amounts by CargaCUERPO1 and CargaCUERPO2. CargaPIE copies it
	 * into pdTOTALINVEN.
	 */
	private float pdTOTAL; // Total importe inventario
	/**
	 * Counts article rows only; the loops do not add lot rows here.
	 */
	private float pdTOTLI; // Total lineas (articulos)
	/**
	 * Index 0 is unused. Slots 1–3 hold the fixed PDF captions, and 4 up to piNumCamposMinimo hold
	 * the optional captions in flag order. Higher slots stay null.
	 */
	private String[] listaCampos = new String[9] ;
	/**
	 * Row counts filled by TestOcupa: header rows (types C, D, F), detail rows (L) and footer rows
	 * (N, P–V, X). piXXCorte is fixed at 6 and piXXLibre at 1, and piXXPapel is the page length
	 * from Agente.getLinImp().
	 */
	private int piXXCab;
	private int piXXPie;
	private int piXXLin;
	private int piXXLibre; 
	private int piXXCorte;
	private int piXXPapel;
	/**
	 * Number of PDF columns. It starts at 3 and grows by one per enabled optional flag, so it
	 * ranges from 3 to 8, and it selects the width arrays in LINEAPDF and TituLin.
	 */
	public int piNumCamposMinimo = 0;
	private static String pcIUnd; // Muestra valor unidades
	/**
	 * Each pcI* flag is one character of pcCampos, and "1" (after trim) turns its column on. The
	 * flags are static, so every instance of this class shares the values set by the last
	 * onCreate.
	 */
	private static String pcICod;
	private static String pcIDes; // Muestra valor descripcion
	private static String pcIExi; // Muestra valor existencias
	private static String pcIAgr; // Muestra valor agrupacion
	private static String pcIRes; // Muestra valor restricciones
	private static String pcITar; // Muestra valor tarifas
	private static String pcIImp; // Muestra valor importes
	/**
	 * Copy of pdTOTAL set by CargaPIE only when the amount column is on. writeExcel writes it as
	 * the total, so the total cell shows 0 when amounts are off.
	 */
	private float pdTOTALINVEN = 0.0f;
	/**
	 * Paths set by CargaPath: the PDF output file and logo.jpg in the same folder.
	 */
	private String pcNomLogo;
	private String pcNomFac;
	private GestorTmpImpInv gestorIMP;
	private GestorInventaTRZ gestorINVENTATRZ;
	/**
	 * Rows for the Excel sheet. CargaCUERPO1 fills it when plExcell is set, and Hilo calls
	 * LeerExcell to fill it from TmpImp when it is still empty. Entries are only ever appended.
	 */
	ArrayList<TmpImp> arrTmp = new ArrayList<TmpImp>();
	TmpImp  oTmpImp;
	String cNomAgrupacion = "";	
	/**
	 * progress covers the output tasks and progress2 the data-loading Hilo task, so the two can be
	 * shown one after the other.
	 */
	private ProgressDialog progress; // Progress: Impresion BT
	private ProgressDialog progress2;
	int counter;
	private EditText etReceptor;
	private EditText etAsunto;
	private EditText etMensaje;
	private LinearLayout lyEmail;
	/**
	 * Base name of the PDF. CargaPath appends "-yyyy_MM_dd" and ".pdf".
	 */
	private static String pcNomFichero;
	
    // IMPRESION BT
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * RFCOMM socket opened by openBT for printer types 1 and 2; its streams carry the raw ticket
	 * bytes.
	 */
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
    /**
     * Written by ImprimiendoBT, ImprimiendoBT_1, ImprimiendoBT2 and the p* helpers. It stays null
     * until openBT succeeds.
     */
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * beginListenForData collects incoming bytes here until a newline (10) and then resets
     * readBufferPosition to 0.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * volatile, so the listener thread sees a stop set by closeBT as well as one set by the thread
     * itself.
     */
    volatile boolean stopWorker;
   	/**
   	 * Name fragments tested with indexOf against paired device names, in this order. The first
   	 * device in bonded-set order whose name contains any fragment is used.
   	 */
   	private static String [] pcTiposBT = { "BT-PTR" , "BT-200" , "BT230" , "BT-100" , "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "SW_", "K419_6688" };  
   	/**
   	 * Absolute path of data.xls in MdShared.RutaBD; SendEmail attaches this file.
   	 */
   	private String pcNomExcel;
   	/**
   	 * Library port used only for printer type 3. findBT connects it and Salida disconnects it.
   	 */
   	private BluetoothPort bluetoothPort;
   	/**
   	 * A new instance is created at the start of ImprimiendoBT3 and ImprimiendoBT3_1.
   	 */
   	private ESCPOSPrinter escposPrinter;
   	/**
   	 * Runs the library RequestHandler for type 3. findBT interrupts any live previous thread
   	 * before it starts a new one.
   	 */
   	private Thread hThread;
   	/**
   	 * Layout digits parsed by CargaParamUSU from the agent's VAR and LIN strings. An unparsable
   	 * field leaves 0.
   	 */
   	private int piUSUDes = 0;
   	private int piUSUPre = 0;
   	private int piUSUCan = 0;
   	private int piUSUImp = 0; // Digitos enteros importes
   	private int piUSUAgru = 0;
   	private int piUSUTip = 0;
   	private int piUSUCod = 0;
   	private int piUSUDto = 0;
   	private int piUSUTipAgru = 0;
   	private int piUSULot = 0;
	/**
	 * Only set to true, by CargaParamUSU, from single characters of LIN.
	 */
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
	/**
	 * Static: onCreate sets both to the MdShared.RutaBD folder and its data.xls, and writeExcel
	 * writes there.
	 */
	static File mypath;
	static File  directory ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_impri_recarga);
        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);
        
        // bundle.getString returns null for a missing key. A missing Camp or TRZ then makes the
        // substring or trim calls below throw.
        Bundle bundle = getIntent().getExtras();
		pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcAgru = bundle.getString("Agru");
        pcVerTRZ = bundle.getString("TRZ");
        pcCampos = bundle.getString("Camp");
        
        pcNomFichero = "EntInv";
        
        // Positions 0–7 of Camp are the code, description, stock, grouping, remainder, rate,
        // amount and units flags, so Camp needs at least 8 characters.
        pcICod = pcCampos.substring(0,1);
        pcIDes = pcCampos.substring(1,2);
        pcIExi = pcCampos.substring(2,3);
        pcIAgr = pcCampos.substring(3,4);
        pcIRes = pcCampos.substring(4,5);
        pcITar = pcCampos.substring(5,6);
        pcIImp = pcCampos.substring(6,7);
        pcIUnd = pcCampos.substring(7,8);
        	
        // The three PDF columns are fixed whatever the first three flags say, and the optional
        // ones fill slots 4 onwards in this order. With Camp "11010010", grouping and amount are
        // on, giving slots 4 " Agrupación" and 5 " Importe" and a count of 5.
        piNumCamposMinimo = 3;
        listaCampos[1]= " Articulo";
        listaCampos[2]= " Descripción";
        listaCampos[3]= " Contado";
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
        // DialogoAviso's Si runs Salida, and No ends its nested loop without leaving the screen.
        btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (plImprimiendo ) {
                	DialogoAviso("Impresion" , "¿Confirma que ha finalizado la impresion?", "", true, true, true);
                } else {
                    Salida();
                }
			}
		});   
        // Boton BLUETOOTH
        imgBT = (ImageButton) findViewById(R.id.imgBt);
        // Hides the PDF button, then loads the layout parameters and starts Hilo, which searches
        // for the printer and fills TmpImp.
        imgBT.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();	
				new Hilo().execute();
			}
		});
        // Boton CREAR PDF
        imgPDF = (ImageButton) findViewById(R.id.imgmail);
        // CargaPath must succeed first because CreandoPDF writes to pcNomFac. The button is
        // disabled so a second tap cannot start another Hilo.
        imgPDF.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				plPDF = true;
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
        // Same flow as the other buttons; Hilo.onPostExecute writes the sheet and reveals the
        // e-mail panel.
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
        // finish() closes the screen as soon as the chooser has been launched.
        btnEmail.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SendEmail();
				finish();
			}
		});
        etReceptor = (EditText) findViewById(R.id.etreceptor);
        etAsunto = (EditText) findViewById(R.id.etasunto);
        etMensaje = (EditText) findViewById(R.id.etMensaje);
        lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
        // Kept hidden until writeExcel has produced data.xls.
        lyEmail.setVisibility(View.GONE);

        // *****************************************************************************
        // empezamos
        // *****************************************************************************
        leeParametros();
        // Preferences are read first because plSD and the license code are needed later; the
        // managers need the open db, and CargaAgente needs oGeneral.
        if (AbrirBD()){
        	
        	CargaGestores();
            CargaRetardoBT();
            
            if (CargaGenerales()) {
            	piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // substring(12,13) requires a Fun string of at least 13 characters.
                pcTipoTRZ = oGeneral.getFun().substring(12,13);
                // ***************
                // Cargo Agente
                // ***************
            	piAge = oGeneral.getAge();
            	// With agent 0 or no agent row, oAgente stays null. Later button taps then fail
            	// inside CargaParametros's try block and show an error dialog.
            	if (piAge != 0) {
            		if (CargaAgente()){
              			// Unless FrmStart.lshSiPDF is set, Bluetooth printing starts by itself
              			// through a simulated tap on imgBT.
              			if (!FrmStart.lshSiPDF ) {
             				imgBT.performClick();
                        }
            		}
            	}
            
                // These paths are only set when General loads, and writeExcel and SendEmail depend
                // on them.
                directory = new File(MdShared.RutaBD(context));
            	pcNomExcel = directory.getAbsolutePath()+"/data.xls";
            	mypath = new File(directory,"data.xls");
            } else {
            	AvisoSale("Inicio listado" , "Error generales" , "");
            }

        } else {
         	// AvisoSale shows a dialog whose Aceptar runs Salida.
         	AvisoSale("Inicio listado" , "No existe Base de Datos" , "");
         	finish();
        }
    }

    // **************************************************************************************
	// RETARDO
 	// **************************************************************************************
    public void CargaRetardoBT () {
    	// Both delays default to 0 ms, which turns every Retardo call into a zero-length sleep.
    	SharedPreferences prefe= getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	piRetardoBT = prefe.getInt("retardobt", 0);
    	piRetardoBTli = prefe.getInt("retardobtli", 0);
	}

    /**
     * Prepares a new run for the agent's printer type and calls gestorIMP.Acera before any data is
     * written. Types 1 and 2, and type 3 unless it is producing a PDF only, parse user parameters
     * and build the heading; types outside 1–3 do nothing here.
     */
    private void CargaParametros() {
    	try{
	    	// **************************
	        // CARGAMOS Parametros USUARIO
	        // **************************
    		if ( oAgente.getImpresora()  == 1) { 
				// CargaParamUSU must run before CargaParamLIN, which reads the piUSU widths and
				// plUSU flags it sets.
				CargaParamUSU();
				CargaParamLIN();
	
	  	        gestorIMP.Acera();
	  	        
    		} else if ( oAgente.getImpresora()  == 2) { 
				CargaParamUSU();
				CargaParamLIN();
	  	        gestorIMP.Acera();

    		} else if ( oAgente.getImpresora()  == 3) { 
    			// A type 3 printer producing only a PDF loads no user or line parameters.
    			if ( plPDF && !plExcell ){ 
    			// Con Sewoo
    				gestorIMP.Acera();
    			} else {
    				CargaParamUSU();
    				CargaParamLIN();
    				gestorIMP.Acera();
    			}
    		}

    	} catch (Exception ex) {
    		// Any failure, including a null oAgente, shows a dialog whose Aceptar closes the
    		// screen. The caller still starts Hilo afterwards.
    		AvisoSale("Error cargando ParamCABUSULIN" , "" , "");
    	}
    } 
    
    /**
     * Stores header, body and footer rows in TmpImp, then computes the page split with TestOcupa.
     * The 60-column builders (suffix 1) serve type 1 and the "SW_" type-3 printer, and the
     * 48-column builders (suffix 2) serve type 2 and other type-3 printers. A failing step stores
     * its message in pcERROR_MENS and skips the steps after it.
     */
    private void CargaDatos() {
    	try {
	        // Cargamos Datos
    		if ( oAgente.getImpresora()  == 1) { 
				if (CargaCABE1()) {
					if (CargaCUERPO1()){
						if (CargaPIE1()){
							TestOcupa();
						} else {
							pcERROR_MENS = "Error cargando Pie";
						}
					} else {
						pcERROR_MENS = "Error cargando Cuerpo";
					}
				} else {
					pcERROR_MENS = "Error cargando Cabecera";
				}
    		} else if ( oAgente.getImpresora()  == 2 || oAgente.getImpresora()  == 3 ) {
    			// For PDF or Excel output without a Bluetooth search, plSewooGrande keeps whatever
    			// value an earlier findBT left, false by default.
    			if (plSewooGrande) {
					if (CargaCABE1()) {
						if (CargaCUERPO1()){
							if (CargaPIE1()){
								TestOcupa();
							} else {
								pcERROR_MENS = "Error cargando Pie";
							}
						} else {
							pcERROR_MENS = "Error cargando Cuerpo";
						}
					} else {
						pcERROR_MENS = "Error cargando Cabecera";
					}
    			} else {
    				if (CargaCABE2()) {
    					if (CargaCUERPO2()){
    						if( CargaPIE2()){
    							TestOcupa();
    						} else {
    							pcERROR_MENS = "Error cargando Pie";
    						}
    					} else {
    						pcERROR_MENS = "Error cargando Cuerpo";
    					}
    				} else {
    					pcERROR_MENS = "Error cargando Cabecera";
    				}
    			}
    		}

    	} catch (Exception ex) {
    		pcERROR_MENS = "Error cargando Datos";
    	}
    } 

    // **************************************************************************************
 	// ImPRIMIENDO
 	// **************************************************************************************
    private void ImpresionBT() {
    	// Clears the error state and starts the print task for the printer type: type 1 uses raw
    	// 60-column writes (ImprimiendoBT_1 for the K419 device), type 2 raw 48-column writes, and
    	// type 3 the ESC/POS library at 60 or 48 columns. Nothing starts unless both plFind and
    	// plOpen are true.
    	piERROR_CODE = 0;
    	pcERROR_MENS = "";
    	if (plFind && plOpen) {
    		// The listener needs mmInputStream, which only openBT sets. Type 3 prints through the
    		// library port, so no listener is started for it.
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

    /**
     * Searches the bonded devices for a name containing one of pcTiposBT and stores the match in
     * mmDevice. For type 3 it also connects bluetoothPort and restarts the RequestHandler thread.
     * It returns true on a match and reports errors through piERROR_CODE 1–4 and pcERROR_MENS
     * without throwing.
     */
    private boolean findBT() {
    	boolean lRes = false;
    	try {
    		Retardo(piRetardoBT);
    		// getInstance runs before the search so that bluetoothPort.connect can be called as
    		// soon as a type-3 device matches.
    		if(oAgente.getImpresora()  == 3){
            	bluetoothPort = BluetoothPort.getInstance();       	
    		}
    			
        	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
            	piERROR_CODE = 1;
            	pcERROR_MENS = "No bluetooth adapter available"; 
            } else {
               // When Bluetooth is off, the enable request is only launched, and the search
               // carries on at once with whatever getBondedDevices returns.
               if (!mBluetoothAdapter.isEnabled()) {
                  Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                  startActivityForResult(enableBluetooth, 0);
               }
               Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
               lRes = false;
               Retardo(piRetardoBT);
               if(pairedDevices.size() > 0){
                  int iTiposIMP = pcTiposBT.length;
            	   for (BluetoothDevice object : pairedDevices) {
            		   // lRes makes every later device skip the inner loop once one has matched;
            		   // the break only leaves the inner loop.
            		   if (!lRes) {
                		   for (int i=0; i < iTiposIMP ; i++) {
                			   // This delay runs once per fragment tried, so one device can wait
                			   // up to 13 × piRetardoBT before it matches.
                			   Retardo(piRetardoBT);
                			   String cTipoBT = pcTiposBT[i];
                			   // Substring test: "PANBT" also matches names that contain
                			   // "PANBT260". The K419 and SW_ flags below test the full device
                			   // name, not the fragment that matched.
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
                					   // For type 3 the library port connects here. Hilo then sets
                					   // plOpen without calling openBT.
                					   bluetoothPort.connect(mmDevice);
                					}
                				   lRes = true;
                				   break;
                			   }
                		   }        			   
            		   }
            	   }        	   
            	   // Code 2 is set only when bonded devices exist and none matched. With no bonded
            	   // devices the method returns false with no message, and Hilo supplies code 4.
            	   if (!lRes) {
            		   	piERROR_CODE = 2;
            		   	pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
            	   }
            		               	   
                   if(oAgente.getImpresora()  == 3){
                	   // The thread is started whether or not a device matched.
                	   if (hThread != null && hThread.isAlive()) hThread.interrupt();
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
    
    /**
     * Creates an RFCOMM socket to mmDevice, connects it and keeps its streams. On an IOException
     * it builds a new socket and tries once more, and it returns true when either attempt
     * connects.
     */
    private boolean openBT() {
    	boolean lRes = false;
    	 
    	try {
    		 Retardo(piRetardoBT);
             // Standard SerialPortService ID
          	 UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
          	 try {
          		// A failure here is swallowed, so mmSocket keeps its previous value. If that is
          		// null, the next use throws a NullPointerException reported as code 5.
          		mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
          	 } catch (Exception e2) {
          
          	 }
             
              Retardo(piRetardoBT);
                // A socket still connected from an earlier run is closed before connecting.
                if (mmSocket.isConnected()) {
            	   mmSocket.close();
               }
               try {
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                    lRes = true;
               } catch (IOException e) {
         		   try {
        	    	   mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
        	    	   mmSocket.connect();
		                mmOutputStream = mmSocket.getOutputStream();
		                mmInputStream = mmSocket.getInputStream();
		                lRes = true;
	               } catch (Exception e1) {
	            	   // The message recorded comes from the first connect attempt (e), and
	            	   // piERROR_CODE keeps its previous value.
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
    
    /**
     * Stops the listener loop, then closes both streams and the socket. Exceptions, including
     * those from null fields, are printed and not rethrown.
     */
    void closeBT() throws IOException {
		try {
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
    
    /**
     * OutputStream.write(int) sends only the low 8 bits, so iVeces must lie in 0–255.
     * ImprimiendoBT passes piXXCorte plus 2 to 5, which is 8 to 11.
     */
    public void pSALTA(int iVeces) throws IOException {
        // Secuencia ESC a con iVeces como parametro
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        mmOutputStream.write(iVeces);
    }
    
    /**
     * ImprimiendoBT passes piXXPapel − iLin; for example 66 − 20 sends 46. A negative value sends
     * only its low byte.
     */
    public void pSALTAFINAL(int iVeces) throws IOException {
        // Secuencia ESC a seguida de 60 espacios
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        mmOutputStream.write(iVeces);
        
        // The 60 spaces are written after the command.
        String cEspacios = MdShared.Repite(" ",60);
        byte[] data = cEspacios.getBytes();
        mmOutputStream.write(data);
    }

    /**************************************************************************************/

    void beginListenForData() {
        // Starts a thread that polls mmInputStream and stores bytes in readBuffer, starting a new
        // line at each newline (10). When nothing is pending and plEmpieza is true, the thread
        // ends the run by flushing the output and dismissing progress.
        try {
            // The Handler binds to the calling thread's Looper. ImpresionBT runs from
            // Hilo.onPostExecute on the main thread, so posts go there.
            final Handler handler = new Handler();
            final byte delimiter = 10; // This is the ASCII code for a newline

            stopWorker = false;
            plEmpieza = false;
            readBufferPosition = 0;
            // Each print run starts with an empty 1024-byte buffer and position 0.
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
                            } else {
                                // Polling continues while no bytes arrive. After a print task sets
                                // plEmpieza, the first idle poll ends the loop.
                                if (plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    progress.dismiss();
                                }
                            }

                        } catch (IOException ex) {
                            // Any read error ends the loop without being reported.
                            stopWorker = true;
                        }

                    }
                }
            });
            workerThread.start();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps on the calling thread. The empty catch also absorbs the IllegalArgumentException that
     * Thread.sleep throws for a negative value.
     */
    public void Retardo(int milisegundos) {
        try {
            Thread.sleep(milisegundos);
        } catch (Exception ex) {
        }
    }

    /**
     * Opens pcNomFac in a PDF viewer through the FileProvider authority "jalvolix.app.provider",
     * with read permission granted on the content URI. getUriForFile throws if the file lies
     * outside the paths the provider exposes.
     */
    private void AbrirPDF() {
        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File f = new File(pcNomFac);
        // El fichero se comparte mediante el FileProvider de la aplicación
        Uri contentUri = FileProvider.getUriForFile(
                FrmImpriEntInv.this,
                "jalvolix.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
        startActivity(AbrePDF);
    }

    /**
     * Page header: a one-column table whose first cell holds TipoDocu's title block and whose next
     * cell holds TituLin's caption row.
     */
    private Element CABPDF(int iPag) {

        // Creamos la tabla
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5f);

        // Definimos las cabeceras
        Element element = TipoDocu(iPag);
        PdfPCell cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);

        // Titulo de la línea
        PdfPTable wTable = (PdfPTable) TituLin();
        cell = new PdfPCell(wTable);
        cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        // Devolver el documento
        return table;
    }

    /**
     * Builds one detail row as its own table with piNumCamposMinimo columns. c1 to c3 always get
     * cells, and c4 to c8 get cells only while the column count reaches 4 to 8.
     */
    private Element LINEAPDF(String c1, String c2, String c3, String c4, String c5
            , String c6, String c7, String c8) {
        Image img = null;
        Element element = null;

        // Creamos la tabla
        PdfPTable table;
        float[] piFloat;

        // Anchos de columna según el número de campos
        switch (piNumCamposMinimo) {
            case 1:
                piFloat = new float[]{9, 35, 6};
                break;
            case 2:
                piFloat = new float[]{9, 35, 6};
                break;
            case 3:
                piFloat = new float[]{9, 35, 6};
                break;
            case 4:
                piFloat = new float[]{9, 35, 6, 16};
                break;
            case 5:
                piFloat = new float[]{9, 35, 6, 16, 6};
                break;
            case 6:
                piFloat = new float[]{9, 35, 6, 16, 6, 6};
                break;
            case 7:
                piFloat = new float[]{9, 35, 6, 16, 6, 6, 6};
                break;
            case 8:
                piFloat = new float[]{9, 35, 6, 16, 6, 6, 6, 6};
                break;
            default:
                // Por defecto
                piFloat = new float[]{9, 35, 6};
                break;
        }
        table = new PdfPTable(piFloat);

        table.setWidthPercentage(100);

        // Código
        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        // Descripción
        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        // Cantidad
        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        // Cuarto campo
        if (piNumCamposMinimo >= 4) {
            // The fourth cell shows c4, which CreandoPDF fills with whichever optional caption
            // landed in slot 4.
            cell = new PdfPCell(new Paragraph(c4, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }

        // Quinto campo
        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(c5, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        // Sexto campo
        if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(c6, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        // Imagen
        if (piNumCamposMinimo >= 7) {

            // Seventh column: c7 is treated as an image file name under the external
            // MiBaseDeDatos/Pictures folder. When loading fails, the text itself is shown.
            String pcNomImagen = "";

            // La imagen se busca en la carpeta de imágenes del almacenamiento externo
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
            pcNomImagen = dir.getAbsolutePath() + "/" + c7;

            // Generamos la imagen para añadirla al documento en el lugar indicado.
            try {

                img = Image.getInstance(pcNomImagen);

            } catch (BadElementException e) {
                // Si se produce un error aquí ponemos el nombre de la imagen
                e.printStackTrace();
            } catch (MalformedURLException e) {
                // Si se produce un error aquí ponemos el nombre de la imagen
                e.printStackTrace();
            } catch (IOException e) {
                // Si se produce un error aquí ponemos el nombre de la imagen
                e.printStackTrace();
            }

            // Comprobamos que la imagen haya sido generada
            // para añadir la imagen al documento PDF o texto con el nombre de la imagen.
            if (img != null) {
                cell.addElement(new Chunk(img, 5, -5));
            } else {
                cell = new PdfPCell(new Paragraph(c7, arial));
                cell.setBorderWidth(0.0f);
                cell.setBorderWidthLeft(0.0f);
                cell.setBorderWidthRight(0.0f);
                cell.setBorderWidthTop(0.0f);
                cell.setBorderWidthBottom(0.0f);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }
            table.addCell(cell);
        }

        // Octavo campo
        if (piNumCamposMinimo >= 8) {
            cell = new PdfPCell(new Paragraph(c8, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        // Añadimos la tabla a la variable element para devolver el elemento de la tabla
        element = table;

        // Devolver el documento
        return element;
    }

    /**
     * Title block for each page: a grey "Tipo documento" caption row, then a 72-point-high cell
     * with the listing date, the agent code and name padded to 195 characters, and the page number
     * in three digits; page 2 gives "Página:   2".
     */
    private Element TipoDocu(int iPag) {
        String c1  = "";
        String c2  = "";
        String c3  = "";
        PdfPCell cell;

        // Creamos la tabla
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        // Tipo documento
        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2f);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        // Añadir el resto de bloques del documento
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72f);

        // Asignación de variables a mostrar
        c1 = "Listado de Entrada Inventario del " + getFechaActual();
        // oAgente must be non-null here; a null agent throws, and CreandoPDF reports it as a PDF
        // error.
        c2 = MdShared.RPAD("Agente: "
                + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - "
                + oAgente.getNom(), 195);
        c3 = "Página: " + String.format(Locale.getDefault(), "%3d", iPag);

        // Generamos el párrafo con los datos para poderlo introducir en la celda
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial15));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));

        // Añadimos el párrafo a la celda.
        cell.addElement(p);

        // Añadimos la celda a la tabla
        table.addCell(cell);

        // Devolver el documento
        return table;
    }

    /**
     * Caption row built with the same width arrays as LINEAPDF so headings line up with the detail
     * cells. Slots 1 and 3 are right-aligned, 2 and 4 left-aligned, and later non-empty slots
     * right-aligned.
     */
    private Element TituLin() {
        PdfPCell cell;
        PdfPTable table;

        // Fijamos el ancho de columnas de la tabla de detalle
        float[] piFloat;

        switch (piNumCamposMinimo) {
            case 1:
                piFloat = new float[]{9, 35, 6};
                break;
            case 2:
                piFloat = new float[]{9, 35, 6};
                break;
            case 3:
                piFloat = new float[]{9, 35, 6};
                break;
            case 4:
                piFloat = new float[]{9, 35, 6, 16};
                break;
            case 5:
                piFloat = new float[]{9, 35, 6, 16, 6};
                break;
            case 6:
                piFloat = new float[]{9, 35, 6, 16, 6, 6};
                break;
            case 7:
                piFloat = new float[]{9, 35, 6, 16, 6, 6, 6};
                break;
            case 8:
                piFloat = new float[]{9, 35, 6, 16, 6, 6, 6, 6};
                break;
            default:
                // Por defecto
                piFloat = new float[]{9, 35, 6};
                break;
        }
        table = new PdfPTable(piFloat);

        table.setWidthPercentage(100);

        // Titulos (listaCampos): los cuatro primeros siempre, el resto hasta piNumCamposMinimo
        for (int p = 1; p <= Math.max(4, piNumCamposMinimo); p++) {
            switch (p) {
                case 1:
                    cell = new PdfPCell(new Paragraph(listaCampos[p], arialSmall));
                    cell.setPadding(2f);
                    cell.setBorderWidth(0.3f);
                    cell.setGrayFill(0.85f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(cell);
                    break;
                case 2:
                    cell = new PdfPCell(new Paragraph(listaCampos[p], arialSmall));
                    cell.setPadding(2f);
                    cell.setBorderWidth(0.3f);
                    cell.setGrayFill(0.85f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.addCell(cell);
                    break;
                case 3:
                    cell = new PdfPCell(new Paragraph(listaCampos[p], arialSmall));
                    cell.setPadding(2f);
                    cell.setBorderWidth(0.3f);
                    cell.setGrayFill(0.85f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(cell);
                    break;
                case 4:
                    cell = new PdfPCell(new Paragraph(listaCampos[p], arialSmall));
                    cell.setPadding(2f);
                    cell.setBorderWidth(0.3f);
                    cell.setGrayFill(0.85f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.addCell(cell);
                    break;
                default:
                    if (!listaCampos[p].equals("")) {
                        cell = new PdfPCell(new Paragraph(listaCampos[p], arialSmall));
                        cell.setPadding(2f);
                        cell.setBorderWidth(0.3f);
                        cell.setGrayFill(0.85f);
                        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table.addCell(cell);
                    }
                    break;
            }
        }

        // Devolver las cabeceras
        return table;
    }

    /**
     * Footer table with one right-aligned cell holding c1; c2 to c8 are accepted but not placed.
     */
    private Element PIEPDF(String c1, String c2, String c3, String c4, String c5
            , String c6, String c7, String c8) {
        PdfPCell cell;

        // Creamos la tabla
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        // Código
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        // Devolver el documento
        return table;
    }

    /**
     * Zero padding and a 0.3 border; the colspan and rowspan are passed straight through.
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setBorderWidth(0.3f);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }

    /**
     * Sets pcNomFac and pcNomLogo and returns true. It returns false only if building the paths
     * throws, and a failure in the date formatter leaves the plain "EntInv" base name.
     */
    private boolean CargaPath() {
        boolean lRes = false;
        String pcNomFich = pcNomFichero.trim();
        try {
            // Al nombre del fichero le añadimos la fecha
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            Date now = new Date();
            // Gives names such as "EntInv-yyyy_MM_dd", formatted with the device locale.
            pcNomFich = pcNomFichero.trim() + "-" + formatter.format(now);
        } catch (Exception ignored) {
        }

        try {

            // plSD chooses the MiBaseDeDatos folder under the external files dir (created with its
            // parents) or the databases folder beside the internal files dir; the logo is looked
            // up in the same folder.
            if (plSD) {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: MiBaseDeDatos");
                    dir.mkdirs();

                }

                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";

                lRes = true;

            } else {

                File dir = new File(getFilesDir().getParentFile().getPath() + "/databases/");

                if (!dir.exists()) {
                    System.out.println("creando directorio: databases");
                    dir.mkdir();
                }

                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";

                lRes = true;
            }

        } catch (Exception ignored) {
        }
        return lRes;
    }

    /**
     * Builds the 60-column heading pcWTITU and sets the piWLIN widths used by the 60-column print
     * tasks. Each enabled column adds its caption padded to its width plus one space, and sets the
     * following odd slot to 1 so that detail rows get the same separator.
     */
    private void CargaCABEBT() {

        pcWTITU = ""; // Cadena con la cabecera de la opción seleccionada.
        // Only the code width and its separator are reset. Slots 2–15 keep the values from
        // CargaParamLIN or an earlier call when their flag is off, and lot rows use slot 2 whether
        // or not the description flag is set.
        piWLIN[0] = 0;
        piWLIN[1] = 0;

        // Cargamos el código pero se admite una cantidad de digitos libremente y por el usuario
        if (pcICod.trim().equals("1") && oAgente.getIMP().substring(11, 12).trim().equals("1")) {
            // The code column needs both the code flag and character 11 of the agent's IMP string
            // set to "1". The extra 4 matches the "/NNN" presentation suffix that CargaCUERPO
            // adds, so piUSUCod 6 gives 10.
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                piWLIN[0] = piWLIN[0] + 4;
            }
        }

        String cVar;

        if (piWLIN[0] != 0) {
            cVar = "CODIGO";

            // A width of 4 cuts the caption to "CODI", and widths above 6 pad it.
            if (piWLIN[0] > 6) // Ampliamos el tamaño del campo en caso de ser mayor tamaño del código
            {
                cVar = MdShared.RPAD(cVar, piWLIN[0]);
            } else {
                cVar = cVar.substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIDes.trim().equals("1")) {
            // Fixed widths: description 25, counted 7, grouping 4, remainder 6, rate 6, amount 7,
            // units 3, each followed by one space.
            piWLIN[2] = 25;
            cVar = "DESCRIPCION";
            cVar = MdShared.RPAD(cVar, piWLIN[2]);
            piWLIN[3] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            cVar = "CANTIDAD";
            cVar = MdShared.RPAD(cVar, piWLIN[4]);
            piWLIN[5] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            cVar = "AGRU";
            cVar = MdShared.RPAD(cVar, piWLIN[6]);
            piWLIN[7] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            cVar = "RESTO ";
            cVar = MdShared.RPAD(cVar, piWLIN[8]);
            piWLIN[9] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            cVar = "TARIFA";
            cVar = MdShared.RPAD(cVar, piWLIN[10]);
            piWLIN[11] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            cVar = "IMPORTE ";
            cVar = MdShared.RPAD(cVar, piWLIN[12]);
            piWLIN[13] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            cVar = "UND";
            cVar = MdShared.RPAD(cVar, piWLIN[14]);
            piWLIN[15] = 1;

            pcWTITU = pcWTITU + cVar + " ";
        }

        // Realizamos el ajuste de la cadena a 60 caracteres
        if (pcWTITU.length() > 60) {
            // Code 10, description 25 and counted 7 with their separators take 11 + 26 + 8 = 45
            // characters, padded with 15 spaces to 60.
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }
    }

	/**
	 * Same layout as CargaCABEBT for 48-column printers, with a 20-character description and the
	 * heading cut or padded to 48. Code 10, description 20 and counted 7 take 11 + 21 + 8 = 40,
	 * plus 8 spaces.
	 */
	private void CargaCABEBT2() {

		pcWTITU = "";
		piWLIN[0] = 0;
		piWLIN[1] = 0;
		
		if (  (this.pcICod.trim().equals("1")) &&  (this.oAgente.getIMP().substring(11,12).trim().equals("1")) ) {
			piWLIN[0] = piUSUCod;
			if  (plUSUImpPress==true) piWLIN[0] = piWLIN[0] + 4;
		}
		
		if (piWLIN[0] !=0) {
	      pcWTITU = "CODIGO";
	      if (piWLIN[0] > 6 ) {
	    	  pcWTITU = MdShared.RPAD(pcWTITU,piWLIN[0]);
	      } 
	      else {
	    	  pcWTITU = pcWTITU.substring(0,piWLIN[0]);
	      }
	      piWLIN[1] = 1;
	      pcWTITU = pcWTITU + " ";
		}
		
	    if (pcIDes.trim().equals("1") ) {
	      piWLIN[2] = 20;
	      pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION",piWLIN[2]);
	      piWLIN[3] = 1;
	      pcWTITU = pcWTITU + " ";
	    }

	     
	    if (pcIExi.trim().equals("1") ) {
	      piWLIN[4] = 7;
	      pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
	      piWLIN[5] = 1;
	      pcWTITU = pcWTITU + " ";
	    }
	      
	   	    
	    if (pcIAgr.trim().equals("1") ) {
	        piWLIN[6] = 4;
	        pcWTITU = pcWTITU + MdShared.RPAD("AGRU",piWLIN[6]);
	        piWLIN[7] = 1;
	        pcWTITU = pcWTITU + " ";
	     }

	     
	    if (pcIRes.trim().equals("1")) {
	        piWLIN[8] = 6;
	        pcWTITU = pcWTITU + MdShared.RPAD("RESTO ",piWLIN[8]);
	        piWLIN[9] = 1;
	        pcWTITU = pcWTITU + " ";
	     }
	      

	    if (pcITar.trim().equals("1")) {
	        piWLIN[10] = 6;
	        pcWTITU = pcWTITU + MdShared.RPAD("TARIFA",piWLIN[10]);
	        piWLIN[11] = 1;
	        pcWTITU = pcWTITU + " ";
	     }
	  
	     
	    
	    if (pcIImp.trim().equals("1")) {
	        piWLIN[12] = 7;
	        pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ",piWLIN[12]);
	        piWLIN[13] = 1;
	        pcWTITU = pcWTITU + " ";
	     }
	  
	     
	    if (pcIUnd.trim().equals("1")) {
	      piWLIN[14] = 3;
	      pcWTITU = pcWTITU + MdShared.RPAD("UND",piWLIN[14]);
	      piWLIN[15] = 1;
	      pcWTITU = pcWTITU + " ";
	    }
	      
	  
	     
	    if (pcWTITU.length() > 48) {
	      pcWTITU = pcWTITU.substring(0,48);
	    } else {
	      pcWTITU = MdShared.RPAD(pcWTITU, 48 );
	    }

	    return;

	  }
	
	  private boolean CargaCABE1()
	  {
		  
	    boolean lRes = true;
	    

	    try {
	    	
	      gestorIMP.GrabaTmp("C", 1, "d", "Listado Entrada Inventario)", "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	
	      
	      String cDato = "Fecha :" + FrmImpriEntInv.getFechaActual() + " " + FrmImpriEntInv.getHoraActual();
	      // "Fecha :" + date + space + time is 7 + 10 + 1 + 8 = 26 characters, so right-aligning
	      // to 60 adds 34 leading spaces.
	      cDato = MdShared.LPAD(cDato, 60);
	       
	      gestorIMP.GrabaTmp("C", 6, "s", cDato, "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	

	      // pcWTITU here is whatever CargaParamLIN built, or an empty string if CargaParamLIN was
	      // not run.
	      if (pcWTITU.length() > 60) {
	        pcWTITU = pcWTITU.substring(0,60);
	      } else {
	        pcWTITU = MdShared.RPAD(pcWTITU, 60);
	      }
	      
	      gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	

	    } catch (Exception e) {
	      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	      lRes = false;
	    }

	    return lRes;
	    
	  }
	  
	  
	  
	  /**
	   * 48-column version of CargaCABE1 with the same three header rows.
	   */
	  private boolean CargaCABE2() {



	    boolean lRes = true;
	    
	    try {
	     
	      gestorIMP.GrabaTmp("C", 1, "d", "Listado Entrada Inventario)", "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	

	      String cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
	      // LPAD to 47 plus a trailing space makes 48; the 26-character date text gets 21 leading
	      // spaces.
	      cDato = MdShared.LPAD(cDato, 47) + " ";
	      
	      gestorIMP.GrabaTmp("C", 6, "s", cDato, "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	
	      
	      if (pcWTITU.length() > 48) {
	        pcWTITU = pcWTITU.substring(0,48);
	      } else {
	        pcWTITU = MdShared.RPAD(pcWTITU, 48);
	      }
	      
	      gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "",  "", 
	      "", "", "", "", "", "", "", "", "", "", "", 0.0f, 0, 0, "");	
	      

	    } catch (Exception e) {
	      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	      lRes = false;
	    }

	    return lRes;
	  }
	  
	  
	  /**
	   * Reads each inventory row joined to its article and default image, in the order set by
	   * pcOrd. It computes grouping, remainder, rate and amount and stores one "L" row per article
	   * with a running line number. With lot breakdown on, each InvTRZ row of the article follows
	   * as another "L" row with condition "TZ". It resets and accumulates pdTOTAL and pdTOTLI, and
	   * with plExcell it copies each row into arrTmp.
	   */
	  private boolean CargaCUERPO1()
	  {
		  boolean lRes = true;
	    
	    String cQuery;
	    String cOrden = "ORDER BY A.fcArtCodigo, A.fiArtPrese";
	    int iPress;
	    pdTOTAL = 0;
	    pdTOTLI = 0;
	 	
	    if (pcOrd.trim().equals("2")) {
	      
	      if ( oAgente.getNomArt().trim().equals("1") ) {
	        cOrden = " ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
	      } else {
	        cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
	      }
	      
	     } else if (pcOrd.trim().equals("3") ) {
	      cOrden = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
	     }  else if (pcOrd.trim().equals("4") ) {
	    	 // The other ORDER BY strings start with a space; the query puts its own space before
	    	 // cOrden, so both forms are valid.
	    	 cOrden ="ORDER BY fiInv_Ind";
		 }
	    

	    int iNum = 0;
	    String cCod = "";
	    String cDes = "";
	    String cRes = "";
	    float dUnd = 0;
	    float dCan = 0 ;
	    float dUndAlm =0;
	    String cTipoArt = "";
	    float dUndCom = 0;
	    float dUndLog = 0;
	    float dMulti = 0;
	  	    
	    float dTari = 0;

	    float dDivi = 0;
	    float dAgru = 0;
    	float dResto = 0;
	    String cCan = "";
	    String cUnd = "";
	    String cAgru = "";
	    String cResto = "";
	    String cTar = "";
	    String cImp = "";
	    String cHayTRZ = "";
	    
	    
	    
	    try {
	    
	    cQuery = "SELECT A.fcArtDes, A.fcArtRes," + 
				" A.fcArtTrz, A.fcArtTipArt," + 
				" B.fcInvArti,  B.fiInvPress," + 
				" B.fdInvUnd,   B.fdInvCan," + 
				" A.fdArtMult,  A.fdArtUndCsm," +  
				" A.fdArtUndCom, A.fdArtUndLog," + 
				" A.fdArtUndAlm," + 
				" A.fiArtAgAlm, A.fiArtAgBas," +
				" A.fiArtAgLog, A.fiArtAgCom," +
	    		" A.fiArtAgCsM,"+ 
	    		" A.fdArtTar1, A.fdArtTar2," + 
				" A.fdArtTar3, A.fdArtTar4," + 
				" A.fdArtTar5, A.fdArtTar6,"+
				" C.fcArtImgFich as Img" +
	    		" FROM (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti" + 
				" AND A.fiArtPrese = B.fiInvPress)" + 
				" LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese" + 
				" AND C.fcArtImgPredet=1" +
				" " + cOrden;
	    
	    
	     
	     // Column positions read below follow the SELECT list: 0 description, 1 short name, 3
	     // type, 4 code, 5 presentation, 6 units, 7 quantity, 8 multiplier, 10–12 fdArtUndCom,
	     // fdArtUndLog and fdArtUndAlm, and 18–23 the six rates.
	     Cursor rdr = db.rawQuery(cQuery, null);
         if  (rdr.moveToFirst()) {
      	        
               
	      		while (true) {
	      			
	      		  cCod =         rdr.getString(4);   
	              iPress =       rdr.getInt(5);        
	              cDes =         rdr.getString(0);   
	              cRes =         rdr.getString(1);   
	              
	              
	              dMulti =         rdr.getFloat(8);  
	              dUndCom =        rdr.getFloat(10);
	              dUndLog =        rdr.getFloat(11);
	              dUndAlm =        rdr.getFloat(12);
	              cTipoArt =       rdr.getString(3);
	              
	              dTari = 0;
	              
	              float dTar1 =       rdr.getFloat(18);
	              float dTar2 =       rdr.getFloat(19);
	              float dTar3 =       rdr.getFloat(20);
	              float dTar4 =       rdr.getFloat(21);
	              float dTar5 =       rdr.getFloat(22);
	              float dTar6 =       rdr.getFloat(23);
	              
	              
	              dCan =       rdr.getFloat(7);
	              dUnd =       rdr.getFloat(6);
	              
	              boolean lNeg = false;
	              
	              String cNeg = "0";
	              
	              // A zero multiplier becomes 1, so "Consumo" divides by at least 1. For the other
	              // groupings a zero unit field still makes dDivi 0, and the split is skipped.
	              if ((dMulti == 0) || (cTipoArt.trim().equals("2")) ) dMulti = 1;
	              
	              dAgru = 0;
	              dResto = 0;
	              dDivi = 0;
	              
	              cHayTRZ = "0"; 
	              
	              
	              // Split the quantity into whole groups of the chosen unit and a remainder
	              if (!cTipoArt.trim().equals("2")) {           
	              
	              // An unrecognised pcAgru leaves dDivi at 0, so groups and remainder stay 0.
	              if (pcAgru.trim().equals("Consumo"))    dDivi = dMulti;
		          if (pcAgru.trim().equals("Comercial"))  dDivi = dMulti * dUndCom;
		          if (pcAgru.trim().equals("Logistica"))  dDivi = dMulti * dUndCom * dUndLog;
		          if (pcAgru.trim().equals("Almacenaje")) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
	             
	              // Quantity 25 with divisor 12 gives Trunca(0, 2.08) = 2 groups and 25 % 12 = 1
	              // left over. −25 is split as 25, and the signs are restored to −2 and −1, with
	              // lNeg marking the row.
	              if (dDivi !=0) {
		        	 if (dCan < 0 ) {
		        		 lNeg = true;
		        		 dCan = 0- dCan;
		        	 }
		        	 dAgru = Trunca(0, dCan / dDivi);
		        	 dResto = dCan % dDivi;
		        	 if (lNeg) {
		        	   dCan= 0-dCan;
		        	   dAgru = 0- dAgru;
		        	   dResto = 0- dResto;
		        	 }
	              }
	              }
	 	          
	 	         // Only one of the six tests can match, so dTari is one rate or stays 0.
	 	         if (pcVal.trim().equals("Tarifa-1"))     dTari = dTar1;
	 	         if (pcVal.trim().equals("Tarifa-2"))     dTari = dTar2;
	 	         if (pcVal.trim().equals("Tarifa-3"))     dTari = dTar3;
	 	         if (pcVal.trim().equals("Tarifa-4"))     dTari = dTar4;
	 	         if (pcVal.trim().equals("Tarifa-5"))     dTari = dTar5;
	 	         if (pcVal.trim().equals("Tarifa-6"))     dTari = dTar6;
	 	         
	 	         
	 	         // Each line amount is rounded to 2 decimals before it is added, so pdTOTAL is the
	 	         // sum of rounded amounts.
	 	         float dImp = MdShared.Redondea(dCan * dTari, 2);
	 	         
	 	         this.pdTOTAL += dImp;
	 	         this.pdTOTLI += 1;
	 	        	 	         
                 // HayTRZ is called only when the breakdown is requested and the tracking type is
                 // not "0".
                 if ( (this.pcVerTRZ.trim().equals("1")) && (!this.pcTipoTRZ.trim().equals("0")) ) {
				  	    if (gestorINVENTATRZ.HayTRZ(cCod, iPress) ) cHayTRZ = "1";
				 }
             	                  
	 	         cCan = MdShared.fFormataVer(dCan,this.piDeciCan);
	 	         cUnd = MdShared.fFormataVer(dUnd,0);
	 	         cAgru = MdShared.fFormataVer(dAgru,0);
				 // With no whole group the remainder is also shown as 0: 5 units with divisor 12
				 // prints 0 and 0, not 0 and 5.
				 if (dAgru==0) dResto = 0;
				 cResto = MdShared.fFormataVer(dResto,this.piDeciCan);
				 cTar = MdShared.fFormataVer(dTari,this.piDeciPre);
				 cImp = MdShared.fFormataVer(dImp,2);
				 
				 // The short name replaces the description only when the agent setting asks for it
				 // and the short name is not blank.
				 if ( ( oAgente.getNomArt().trim().equals("1")) && (! cRes.trim().equals("")) ) cDes = cRes;             
                 
				 if (lNeg) cNeg = "1";
				 
				 iNum = iNum +1;
                 
				 // The code is stored as code "/" three-digit presentation, so "A100" with
				 // presentation 7 becomes "A100/007"; this 4-character suffix is why the code
				 // width grows by 4.
				 gestorIMP.GrabaTmp("L", iNum, "",  "", cCod + "/" + String.format(Locale.getDefault(),"%03d",iPress), cDes, cRes, 
								  cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp,(int) dAgru,piDeciCan,pcAgru );

				 if (plExcell) { // Excel
                     // BuscarEAN runs one extra query per article, and only when exporting to
                     // Excel.
                     oTmpImp = new TmpImp(0, "L", iNum, "", "", cCod + "/" + String.format(Locale.getDefault(),"%03d",iPress), cDes, cRes, 
							 cCan, cUnd, cAgru, cResto, cTar, cImp, dImp, BuscarEAN(cCod, iPress));
                     arrTmp.add(oTmpImp);
                 } // Excel
                 
                 if ( (pcVerTRZ.trim().equals("1")) && (! pcTipoTRZ.trim().equals("0") ) ) {
                	        
                	        // The presentation is concatenated as an integer; only the article
                	        // code is bound as a parameter.
                	        cQuery = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + Integer.toString(iPress);
                	         
                	        Cursor rdr2 = db.rawQuery(cQuery, new String[]{cCod});
                            if  (rdr2.moveToFirst()) {
                            	while (true) {
                            		
                            		// Lot rows continue the article's numbering, so ORDER BY
                            		// fcImpTip, fiImpLin puts them straight after their article.
                            		iNum = iNum + 1;
               	  	              
                         	          dAgru = 0;
                         	          dResto = 0;
                         	          dDivi = 0;
           
	               	                  // InvTRZ columns are read by position from SELECT *: 4
	               	                  // units, 6 quantity, 7 lot and 8–11 the Cad, Con, Env and
	               	                  // Fab strings. Reordering the table's columns changes these
	               	                  // values.
	               	                  dCan =       rdr2.getFloat(6);
	              	                  dUnd =       rdr2.getFloat(4);
	              	                  
	              	                  lNeg = false;
	              	                  
	              	                  // Lot quantities are split with the article's divisor,
	              	                  // rebuilt from the article values still held in the loop
	              	                  // variables.
	              	                  if ( ! cTipoArt.trim().equals("2")) {
	              	                  if (pcAgru.trim().equals("Consumo"))    dDivi = dMulti;
	          		                  if (pcAgru.trim().equals("Comercial"))  dDivi = dMulti * dUndCom;
	          		                  if (pcAgru.trim().equals("Logistica"))  dDivi = dMulti * dUndCom * dUndLog;
	          		                  if (pcAgru.trim().equals("Almacenaje")) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
	             
	              	                  if (dDivi !=0) {
	          		                 if (dCan < 0 ) {
	          		        		    lNeg = true;
	          		        		    dCan = 0- dCan;
	          		                 }
	          		                 dAgru = Trunca(0, dCan / dDivi);
	          		                 dResto = dCan % dDivi;
	          		                 if (lNeg) {
	          		        	       dCan= 0-dCan;
	          		        		   dAgru = 0- dAgru;
	          		        		   dResto = 0- dResto;
	          		        		 }
	              	                  }
	              	                  }
	 	            
	              	                 cCan = MdShared.fFormataVer(dCan,this.piDeciCan);
	                 	             cUnd = MdShared.fFormataVer(dUnd,0);
	                 	             cAgru = MdShared.fFormataVer(dAgru,0);
	                 				 if (dAgru==0) dResto = 0;
	                 				 cResto = MdShared.fFormataVer(dResto,this.piDeciCan);

	                 				 
	                 				 // getString returns null for NULL columns. The print tasks
	                 				 // later trim these texts from TmpImp.
	                 				 String cLote = rdr2.getString(7);
	                 	    		 String cFecCad = rdr2.getString(8);
	                 	    		 String cFecCon = rdr2.getString(9);
	                 	    		 String cFecEnv = rdr2.getString(10);
	                 	    		 String cFecFab = rdr2.getString(11);
	              
	                 	    		 // Lot rows carry no amount and the dates in the rate and amount
	                 	    		 // columns. cNeg here is still the article line's value.
	                 	    		 gestorIMP.GrabaTmp("L", iNum, "TZ",  cLote, cFecCad, cFecCon, "", cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab,"", pcCampos, cTipoArt,cNeg, 0F,(int) dAgru,piDeciCan,pcAgru );
                 	    		 
  								if (plExcell) { // Excel
                                    oTmpImp = new TmpImp(0, "L", iNum,"TZ", cLote, cFecCad, cFecCon, "", 
                 			                    cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, 0.0f,"");
                 			                    arrTmp.add(oTmpImp);
                                } // Excel
                                
                                if (! rdr2.moveToNext()) break;
                 	    		 
                            	}
                            } // MoveToFirst
           
                            rdr2.close();
                 }
              
	 	          
	              if (!rdr.moveToNext()) break;  
	      		
	          } // Del While
           	  
           	  
	          } // MoveToFirst
         
           rdr.close();

    	   // An empty result still returns true but sets the message, so Hilo shows an error and
    	   // produces no output.
    	   if (iNum == 0) {
    	      pcERROR_MENS = "No existen datos en las acotaciones";
    	   }
	    	    
	    } catch (Exception e) {
	        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	        lRes = false;
	    }

	    return lRes;
	  }

    /**
     * Same data pass as CargaCUERPO1 for the 48-column path, using do/while loops. It does not
     * fill arrTmp, so an Excel export after this path reads TmpImp back through LeerExcell.
     */
    private boolean CargaCUERPO2() {
        boolean plReturn = true;
        int piRegis = 0;
        pdTOTAL = 0;
        pdTOTLI = 0;

        String pcOrderBy = "ORDER BY A.fcArtCodigo, A.fiArtPrese";
        String pcQueryAux;
        // Article type "2" is excluded from grouping and has its multiplier forced to 1.
        String pcTIPOART = "2";

        String pcCodi;
        int piPres;
        float pdCan;
        float pdTari;
        float pdImp;
        float pdUnd;
        String pcTari;
        String pccad;
        String pcCon;
        String pcLot;
        String pcFecEnv;
        String pcFecFab;
        String pcImp;
        String pcCan;
        String pcUnd;
        String pcAgrup;
        String pcDeci;

        String pcArtDes;
        String pcArtRes;
        float pdArtMult;
        float pcArtUndCom;
        float pcArtUndLog;
        float pcArtUndAlm;

        boolean plNeg;

        float pdAgru;
        float pdResto;
        float pdDivi;

        String pcHayTRZ;
        String pcArtTipArt;
        String pcNeg;

        float pdTar1;
        float pdTar2;
        float pdTar3;
        float pdTar4;
        float pdTar5;
        float pdTar6;

        try {

            if (pcOrd.trim().equals("2")) {
                if (oAgente.getNomArt().trim().equals("1")) {
                    pcOrderBy = " ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
                }
                else {
                    pcOrderBy = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
                }
            }
            else
                if (pcOrd.trim().equals("3")) {
                    pcOrderBy = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
                }
                else
                    if (pcOrd.trim().equals("4")) {
                        pcOrderBy = "ORDER BY fiInv_Ind";
                    }

            pcQueryAux = ", C.fcArtImgFich as Img FROM (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " + pcOrderBy;
            // The column list matches CargaCUERPO1, so positions 0–23 are the same; the image
            // column at 24 is not read.
            String cStr = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt, B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                          "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6" + pcQueryAux;

            Cursor rdr = db.rawQuery(cStr, null);

            if (rdr.moveToFirst()) {

                do {

                    pcNeg = "0";
                    pcHayTRZ = "0";

                    plNeg = false;

                    pcCodi = rdr.getString(4);
                    piPres = rdr.getInt(5);
                    pdUnd = rdr.getFloat(6);
                    pdCan = rdr.getFloat(7);
                    pcArtDes = rdr.getString(0);
                    pcArtRes = rdr.getString(1);
                    pdArtMult = rdr.getFloat(8);

                    pcArtUndCom = rdr.getFloat(10);
                    pcArtUndLog = rdr.getFloat(11);
                    pcArtUndAlm = rdr.getFloat(12);
                    pcArtTipArt = rdr.getString(3);

                    pdTar1 = rdr.getFloat(18);
                    pdTar2 = rdr.getFloat(19);
                    pdTar3 = rdr.getFloat(20);
                    pdTar4 = rdr.getFloat(21);
                    pdTar5 = rdr.getFloat(22);
                    pdTar6 = rdr.getFloat(23);
                    pdTari = 0;

                    // Same multiplier rule as CargaCUERPO1: a zero multiplier or type "2" counts
                    // as 1.
                    if (pdArtMult == 0 || pcArtTipArt.trim().equals(pcTIPOART)) pdArtMult = 1;

                    pdAgru = 0;
                    pdResto = 0;

                    pdDivi = 0;


                    if (!pcArtTipArt.trim().equals(pcTIPOART)) {
                        if (pcAgru.trim().equals("Consumo")) {
                            pdDivi = pdArtMult;
                        }

                        if (pcAgru.trim().equals("Comercial")) {
                            pdDivi = pdArtMult * pcArtUndCom;
                        }

                        if (pcAgru.trim().equals("Logistica")) {
                            pdDivi = pdArtMult * pcArtUndCom * pcArtUndLog;
                        }

                        if (pcAgru.trim().equals("Almacenaje")) {
                            pdDivi = pdArtMult * pcArtUndCom * pcArtUndLog * pcArtUndAlm;
                        }

                        if (pdDivi != 0) {
                            if (pdCan < 0) {
                                plNeg = true;
                                pdCan = 0 - pdCan;
                            }



                            // Truncation toward zero: 30 units with divisor 12 gives 2 groups and
                            // 30 % 12 = 6 left over.
                            pdAgru=Trunca(0,pdCan / pdDivi);

                            pdResto = pdCan  % pdDivi;

                            if (plNeg) {
                                pdCan = 0 - pdCan;
                                pdAgru = 0 - pdAgru;
                                pdResto = 0 - pdResto;
                            }
                        }


                    }

                    if (pcVal.trim().equals("Tarifa-1")) {
                        pdTari = pdTar1;
                    }
                    if (pcVal.trim().equals("Tarifa-2")) {
                        pdTari = pdTar2;
                    }
                    if (pcVal.trim().equals("Tarifa-3")) {
                        pdTari = pdTar3;
                    }
                    if (pcVal.trim().equals("Tarifa-4")) {
                        pdTari = pdTar4;
                    }
                    if (pcVal.trim().equals("Tarifa-5")) {
                        pdTari = pdTar5;
                    }
                    if (pcVal.trim().equals("Tarifa-6")) {
                        pdTari = pdTar6;
                    }
                    pdImp = MdShared.Redondea(pdCan * pdTari, 2);
                    // pdTOTLI counts article lines only, not traceability lines.
                    pdTOTAL = pdTOTAL + pdImp;
                    pdTOTLI = pdTOTLI + 1;

                    if ((pcVerTRZ.trim().equals("1")) && !(pcTipoTRZ.trim().equals("0"))) {
                        if (gestorINVENTATRZ.HayTRZ(pcCodi, piPres)) {
                            pcHayTRZ = "1";
                        }
                    }


                    pcCan = MdShared.fFormataVer(pdCan, piDeciCan);

                    pcUnd = MdShared.fFormataVer(pdUnd, 0);

                    pcAgrup = MdShared.fFormataVer(pdAgru, 0);

                    // When there are no whole groups the remainder is blanked to 0, as in
                    // CargaCUERPO1.
                    if (pdAgru == 0) {
                        pdResto = 0;
                    }

                    pcDeci = MdShared.fFormataVer(pdResto, piDeciCan);

                    pcTari = MdShared.fFormataVer(pdTari, piDeciPre);

                    pcImp = MdShared.fFormataVer(pdImp, 2);



                    if (oAgente.getNomArt().trim().equals("1") && !pcArtRes.trim().equals("")) {
                        pcArtDes = pcArtRes;
                    }

                    if (plNeg) {
                        pcNeg = "1";
                    }

                    piRegis++;

                    // The stored text and numeric columns match CargaCUERPO1, so the print tasks
                    // read both paths the same way.
                    gestorIMP.GrabaTmp("L", piRegis, "", "", pcCodi+"/"+ String.format(Locale.getDefault(),"%03d",piPres), pcArtDes, pcArtRes, pcCan, pcUnd, pcAgrup, pcDeci, pcTari, pcImp, pcHayTRZ, pcCampos, pcArtTipArt, pcNeg, pdImp, (int) pdAgru, piDeciCan, pcAgru);


                    if ((pcVerTRZ.trim().equals("1")) && !(pcTipoTRZ.trim().equals("0"))) {
                        // Only the article code is bound as a parameter; the presentation number
                        // is concatenated.
                        pcQueryAux = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + piPres;


                        Cursor rdr2 = db.rawQuery(pcQueryAux, new String[] {pcCodi});
                        if (rdr2.moveToFirst()) {

                            do {

                            pdUnd = rdr2.getFloat(4);
                            pdCan = rdr2.getFloat(6);
                            // piRegis numbers lot rows continuously with their article, so they
                            // sort directly after it.
                            piRegis++;


                            pdAgru=0;
                            pdResto=0;
                            pdDivi=0;

                            plNeg=false;

                            if (!pcArtTipArt.trim().equals(pcTIPOART)) {
                                if (pcAgru.trim().equals("Consumo")) {
                                    pdDivi = pdArtMult;
                                }

                                if (pcAgru.trim().equals("Comercial")) {
                                    pdDivi = pdArtMult * pcArtUndCom;
                                }

                                if (pcAgru.trim().equals("Logistica")) {
                                    pdDivi = pdArtMult * pcArtUndCom * pcArtUndLog;
                                }

                                if (pcAgru.trim().equals("Almacenaje")) {
                                    pdDivi = pdArtMult * pcArtUndCom * pcArtUndLog * pcArtUndAlm;
                                }

                                if (pdDivi != 0) {
                                    if (pdCan < 0) {
                                        plNeg = true;
                                        pdCan = 0 - pdCan;
                                    }

                                    pdAgru=Trunca(0,pdCan / pdDivi);

                                    pdResto = pdCan  % pdDivi;

                                    if (plNeg) {
                                        pdCan = 0 - pdCan;
                                        pdAgru = 0 - pdAgru;
                                        pdResto = 0 - pdResto;
                                    }


                                }


                            }

                            pcCan = MdShared.fFormataVer(pdCan, piDeciCan);
                            pcUnd = MdShared.fFormataVer(pdUnd, 0);
                            pcAgrup = MdShared.fFormataVer(pdAgru, 0);

                            if (pdAgru == 0) {
                                pdResto = 0;
                            }

                            pcDeci = MdShared.fFormataVer(pdResto, piDeciCan);


                            pcLot = rdr2.getString(7);
                            pccad = rdr2.getString(8);

                            pcCon = rdr2.getString(9);
                            pcFecEnv = rdr2.getString(10);
                            pcFecFab = rdr2.getString(11);

                            gestorIMP.GrabaTmp("L", piRegis, "TZ",  pcLot , pccad, pcCon, "",  pcCan, pcUnd,  pcAgrup, pcDeci, pcFecEnv, pcFecFab, "",pcCampos, pcArtTipArt, pcNeg, 0F, (int) pdAgru, piDeciCan, pcAgru);


                        } while (rdr2.moveToNext());
                        }
                        rdr2.close();
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            // With no rows, returns true and sets the message that stops every output.
            if (piRegis == 0) {
                pcERROR_MENS = "No existen datos en las acotaciones";
            }

        }
        catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            plReturn = false;
        }
        return plReturn;
    }

    private boolean CargaPIE1() {
        boolean plReturn = true;
        String pcDato = "";

        try {
            // With amounts off no footer row exists and pdTOTALINVEN stays 0.
            if (pcIImp.trim().equals("1")) {
                pcDato="TOTAL ENTRADA INVENTARIO: "+MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T",
                                   1,
                                   "s",
                                   pcDato,
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   "",
                                   0,
                                   0,
                                   0,
                                   "");

                pdTOTALINVEN = pdTOTAL;
            }
        }
        catch (Exception e) {
            plReturn = false;
        }
        return plReturn;
    }

    /**
     * Same content as CargaPIE1; CargaDatos calls it on the 48-column path.
     */
    private boolean CargaPIE2() {
        boolean plReturn = true;
        String pcDato = "";

        try {
            if (pcIImp.trim().equals("1")) {
                pcDato="TOTAL ENTRADA INVENTARIO: "+MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T",
                              1,
                              "s",
                              pcDato,
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                              "",
                                   0,
                                   0,
                                   0,
                                   "");

                pdTOTALINVEN = pdTOTAL;
            }
        }
        catch (Exception e) {
            plReturn = false;
        }
        return plReturn;
    }

    /**
     * Parses fixed positions of the agent's VAR and LIN strings into widths (piUSU*) and separator
     * flags (plUSU*). LIN needs at least 24 characters and VAR at least 39, otherwise substring
     * throws, the remaining fields keep their defaults and a toast shows the message.
     */
    private void CargaParamUSU() {
        try {
            // Two characters allow a code width of up to 99; a non-numeric value gives 0.
            piUSUCod = StringToInteger(oAgente.getVAR().substring(37,39).trim());   // 38
            if (oAgente.getLIN().substring(2,3).equals("1")){
                plUSUSepCod=true;
            }
            // The description width has two digits (positions 3–4); the other widths have one
            // digit, 0–9.
            piUSUDes = StringToInteger( oAgente.getLIN().substring(3,5));
            // Valor leido pero sin uso
            oAgente.getLIN().substring(5,6).equals("1");
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6,7));
            piUSUTip = StringToInteger( oAgente.getLIN().substring(7,8));
            if (oAgente.getLIN().substring(8,9).equals("1")){
                plUSUSepTip=true;
            }
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9,10));
            piUSUDto = StringToInteger( oAgente.getLIN().substring(10,11));
            // Reversed sense: "0" at position 11 turns the discount column on.
            if (oAgente.getLIN().substring(11,12).equals("0")){
                plUSUDto=true;
            }
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12,13));
            piUSULot = StringToInteger( oAgente.getLIN().substring(13,14));
            piUSUAgru = StringToInteger( oAgente.getLIN().substring(14,15));
            StringToInteger( oAgente.getLIN().substring(17,19));
            if (oAgente.getLIN().substring(15,16).equals("1")){
                plUSUSepDes=true;
            }
            if (oAgente.getLIN().substring(16,17).equals("1")){
                plUSUSepLog=true;
            }
            if (oAgente.getLIN().substring(17,18).equals("1")){
                plUSUSepCan=true;
            }
            if (oAgente.getLIN().substring(18,19).equals("1")){
                plUSUSepPre=true;
            }
            if (oAgente.getLIN().substring(19,20).equals("1")){
                plUSUSepDto=true;
            }
            if (oAgente.getLIN().substring(20,21).equals("1")){
                plUSUImpPress=true;
            }
            // Selects the unit caption in CargaParamLIN: 3 gives "U.C", 1 gives "U.S" and anything
            // else "U.L".
            piUSUTipAgru = StringToInteger( oAgente.getLIN().substring(22,23));
            // Valor leido pero sin uso
            oAgente.getLIN().substring(23,24).equals("1");
        }
        catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sets piWLIN from the user widths and builds pcWTITU by cutting each padded caption in pcWL
     * to its column width. A cut longer than a caption's padding throws, a toast reports it, and
     * pcWTITU keeps the last value assigned.
     */
    private void CargaParamLIN()
    {
        try {

            // "ARTICULO" plus 50 spaces is 58 characters, so code + separator + description must
            // stay within 58.
            pcWL[0] = "ARTICULO"+MdShared.Repite(" ",50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ",50);
            pcWL[11] = "";
            pcWL[3] = "U.L";

            if (piUSUTipAgru == 3 ){
                pcWL[3] = "U.C";
            }

            if (piUSUTipAgru == 1 ) {
                pcWL[3] = "U.S";
            }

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

            // License "PJL" overrides the unit caption and the quantity caption.
            if (pcShLicencia.trim().equals("PJL")){
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }


            // These slot meanings differ from CargaCABEBT and CargaCABEBT2, where odd slots are
            // separators. The Bluetooth tasks call those builders, which overwrite the slots of
            // enabled columns.
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress) piWLIN[0] = piWLIN[0] + 4;

            if (plUSUSepCod){
                piWLIN[1] = 1;
            }

            piWLIN[2] = piUSUDes;

            piWLIN[3] = piUSUAgru;

            piWLIN[4] = piUSUCan;

            piWLIN[5] = piUSUTip;
            if (plUSUSepTip){
                piWLIN[6] = 1;
            }

            piWLIN[7] = piUSUPre;

            piWLIN[8] = piUSUDto;

            piWLIN[9] = piUSUImp;

            piWLIN[10] = piUSULot;

            if (plUSUSepDes) pcWL[11] = " ";

            if (plUSUSepLog) pcWL[12] = " ";

            if (plUSUSepCan) pcWL[13] = " ";

            if (plUSUSepPre) pcWL[14] = " ";

            if (plUSUSepDto) pcWL[15] = " ";

            if (plUSUSepImp) pcWL[16] = " ";

            // Code 10, separator 1 and description 25 take the first 36 characters of "ARTICULO"
            // plus padding.
            pcWTITU = pcWL[0].substring(0,piWLIN[0]+piWLIN[1]+piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0,piWLIN[3]);

            // The quantity caption takes width + 1 + decimals + 1; width 6 with 2 decimals takes
            // 10 characters of " Cantidad…".
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0,piWLIN[4]+1+oGeneral.getDeciCan()+1);
            pcWTITU = pcWTITU +   pcWL[13] + pcWL[5].substring(0,piWLIN[5]);
            // The price caption takes width + 1 + price decimals, followed by the optional
            // separator.
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0,piWLIN[7]+1+oGeneral.getDeciPre())+ pcWL[14];

            if (plUSUDto) {
                pcWTITU = pcWTITU + pcWL[8].substring(0,piWLIN[8]+1+oGeneral.getDeciDto()+1)+ pcWL[15];
            }

            // The amount caption takes width + 4; width 7 takes 11 characters.
            pcWTITU = pcWTITU + pcWL[9].substring(0,piWLIN[9]+1+2+1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0,piWLIN[10]);

        }
        catch (Exception e){
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Counts TmpImp rows by type into header, line and footer totals, then splits the lines across
     * pages into piLinporPag. It needs piXXPapel, so CargaAgente must run first. The counters
     * start from zero on each call.
     */
    private void TestOcupa() {
        int iPagLlenas = 0;
        try {
            piXXCab = 0;
            piXXLin = 0;
            piXXPie = 0;
            piHuecoG = 0;
            Arrays.fill(piLinporPag, 0);
            // Only the type column is used for counting.
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if(rdr1.moveToFirst()) {
                do {
                    String cTip = rdr1.getString(0);
                    // Lot rows are stored with type "L", so they count as detail lines too.
                    if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F")) {
                        piXXCab++;
                    }
                    if (cTip.trim().equals("L")) {
                        piXXLin++;
                    }
                    if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q") ||
                            cTip.trim().equals("R") || cTip.trim().equals("S") || cTip.trim().equals("T") ||
                            cTip.trim().equals("U") || cTip.trim().equals("V") || cTip.trim().equals("X")
                    ) {
                        piXXPie++;
                    }
                }while(rdr1.moveToNext());
            }
            rdr1.close();
            piXXCorte = 6;
            piXXLibre = 1;
            // Page length 66 with 3 header rows, 1 footer row and 40 lines gives 66−3−1−6 = 56 >
            // 41, so page 1 holds 41. With 100 lines the split uses piHuecoG = 66−3−6−3 = 54 and
            // 101/54 = 1 full page.
            piHuecoP = piXXPapel - piXXCab - piXXPie - 6;
            if(piXXPapel - piXXCab - piXXPie - piXXCorte > piXXLin + 1) {
                piLinporPag[0] = piXXLin + 1;
            }else {
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                int iPagG = ((piXXLin + 1) / piHuecoG);
                // When the lines fit within piHuecoG but not alongside the footer, the first page
                // takes piHuecoP lines and the second the rest.
                if (iPagG < 1) {
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = (piXXLin + 1) - piHuecoP;
                }else {
                    // Continuing the 100-line example: page 0 holds 54, and the remaining (100+1)
                    // % 54 = 47 ≤ 56 go on page 1.
                    for (int x=0; x < iPagG;x++) {
                        piLinporPag[x] = piHuecoG;
                        iPagLlenas++;
                    }
                    // A page too short for the header makes piHuecoG zero or negative. A zero
                    // divisor throws earlier, and the empty catch leaves the counts partly set.
                    int iUltimaPag = ((piXXLin + piXXLibre) % piHuecoG);
                    if (iUltimaPag > piHuecoP) {
                        piLinporPag[iPagLlenas] = piHuecoP;
                        piLinporPag[iPagLlenas+1] = (iUltimaPag - piHuecoP);
                    } else {
                        piLinporPag[iPagLlenas] = iUltimaPag;
                    }
                }
            }
        }catch(Exception e) {
        }
    }

    /**
     * All four managers share db, so AbrirBD must succeed before this runs.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorINVENTATRZ = new GestorInventaTRZ(db);
        }catch(Exception e){
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uses the writable database for the whole screen; Salida closes it.
     */
    public boolean AbrirBD(){
        try {
            myBDAdapter = new GestorBD(FrmImpriEntInv.this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaGenerales() {
        try {
            // Returns false on an exception or when no General row is read.
            oGeneral = gestorGEN.leeGeneral();
        }catch(Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oGeneral != null;
    }

    private boolean CargaAgente() {
        try {
            // Also stores the agent's page length in piXXPapel, which TestOcupa and ImprimiendoBT
            // need.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if(oAgente != null){
                piXXPapel = oAgente.getLinImp();
                return true;
            }else
                return false;
        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void leeParametros() {
        //Params
        SharedPreferences prefe = getSharedPreferences("parametros", MODE_PRIVATE);
        // Missing keys give empty strings and false.
        pcShLicencia = prefe.getString ("licencia", "");
        pcShEmisor   = prefe.getString ("emisor", "");
        plSD   	 	 = prefe.getBoolean ("sdBD", false);
        //fin params
    }
    /**
     * Releases printer resources in order: the library port (type 3) with its request thread, then
     * the raw streams and socket. A failure shows a toast but does not stop the database close and
     * finish().
     */
    private void Salida() {
        try{
            if (bluetoothPort != null){
                if (hThread != null && hThread.isAlive()) hThread.interrupt();
                bluetoothPort.disconnect();
            }
            if(mmOutputStream != null){
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if(mmInputStream != null){
                mmInputStream.close();
            }
            if(mmSocket != null){
                mmSocket.close();
            }
        }catch(Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (db != null)
            db.close();
        myBDAdapter.close();
        finish();
    }
    /**
     * Shows a non-cancellable single-button dialog whose Aceptar runs Salida.
     */
    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
        customDialog = new Dialog(FrmImpriEntInv.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                customDialog.dismiss();

                Salida();
            }
        });
        customDialog.show();
        try{
            // The nested loop keeps dispatching UI events on this thread; it returns only when a
            // RuntimeException leaves it, and the catch swallows that exception.
            Looper.loop();

        }catch(RuntimeException e){
        }

    }

    /**
     * Commas become dots before parsing, so "3,5" becomes "3.5", which still fails and gives 0.
     * Only plain integers parse, and a null argument throws.
     */
    private int StringToInteger(String cValor) {
        int iRes;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch(NumberFormatException e) {
            iRes = 0;
        }
        return iRes;
    }

    /**
     * Formats a value with a fixed integer width and a fixed number of decimals, joined by a
     * comma. Negative values get a trailing minus after the decimals.
     */
    private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal) {
        boolean lNeg = false;
        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }
        int iEntero = dValor.intValue();
        // The integer part is right-aligned in 7 characters and its last iDigEntero characters
        // kept. 1234 with 5 gives " 1234", and 123456 with 5 keeps only "23456". iDigEntero must
        // be 0–7, and 0 leaves just the decimals.
        String cEntero = MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d",iEntero),7).substring(7-iDigEntero).trim(), iDigEntero);
        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;
        // "%.5f" of 0.56 gives "0.56000" (a comma in some locales), and substring(2) skips the
        // "0." to give "56000", cut to iDigDecimal digits.
        String cDecimal = String.format(Locale.getDefault(), "%.5f",dDecimal);
        String cDecimal1 = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()), 5).substring(0,iDigDecimal);
        // −3.5 with (5,2) becomes "    3,50-".
        if (lNeg)
            cDecimal1 = cDecimal1.trim() + '-';
        String cResul;
        if (iDigDecimal == 0)
            cResul = cEntero;
        else
            cResul = cEntero + (',') + cDecimal1;
        return cResul;
    }

    /**
     * Non-blocking: execution continues as soon as the dialog is shown.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            } });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Truncates toward zero: Trunca(2, 3.789) gives 378/100 = 3.78 and Trunca(0, −2.7) gives −2.
     * numero × 10^n must fit in an int.
     */
    public float Trunca(int numeroDecimales, float numero) {
        float dRes;
        if (numeroDecimales == 0) {
            dRes = (int) numero;
        } else {
            int iPor = 1;
            for (int iMulti=0;iMulti < numeroDecimales ; iMulti++) {
                iPor = iPor * 10;
            }
            int entero = (int) (numero * iPor);
            dRes = (float) entero / iPor;
        }
        return dRes;
    }
    /**
     * Uses the device locale; ticket headers and PDF titles call this and getFechaActual.
     */
    public static String getHoraActual() {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(ahora);
    }

    public static String getFechaActual() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String cFecha = sdf.format(new Date());
        return  cFecha;
    }


    /**
     * Shows the shared dialog with either Aceptar or Si/No. Si, and Aceptar when lSalida is set,
     * run Salida. With lParada the call blocks in a nested Looper.loop until No unwinds it.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {
        if (lYesNo) {
            // The callback throws so that a message sent by No escapes Looper.loop below and
            // returns control to the caller.
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message arg0) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(FrmImpriEntInv.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);
        Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);
        // No is visible only in yes/no mode, when handler has just been set.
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
        LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                customDialog.dismiss();
                Salida();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                customDialog.dismiss();
                if (lSalida)
                    Salida();
            }
        });
        customDialog.show();
        // Blocks here dispatching events until the handler's exception unwinds the loop; the catch
        // swallows it.
        if (lParada){
            try{
                Looper.loop();
            }catch(RuntimeException e){
            }
        }

    }

    /**
     * Builds an .xls workbook with nine header captions, one row per arrTmp entry and a total row
     * with pdTOTALINVEN. It writes the workbook to mypath and reveals the e-mail panel. Exceptions
     * propagate to Hilo, which prints them.
     */
    private void writeExcel() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        workbook.setSheetName(0, "Inventario");

        // The grouping column takes pcAgru as its caption.
        String[] Cabeceras = { " Articulo/Presentacion", " Descripción", " Contado", pcAgru, " Resto", " Valor", " Importe", " Unid.", " EAN"};

        HSSFRow headerRow = sheet.createRow(0);

        for(int i = 0; i < Cabeceras.length; ++i) {
            String header = Cabeceras[i];
            // A null or blank caption leaves that header cell uncreated.
            if (header != null) {
                if (!header.trim().equals("")) {
                    HSSFCell cell = headerRow.createCell(i);
                    cell.setCellValue(header);
                }
            }
        }

        for(int i = 0; i < arrTmp.size(); ++i) {
            HSSFRow dataRow = sheet.createRow(i + 1);
            oTmpImp = arrTmp.get(i);
            String cCodArt = oTmpImp.getT1();
            String cDescri = oTmpImp.getT2();
            String cContado = oTmpImp.getT4();
            String cAgrupacion = oTmpImp.getT6();
            String cResto = oTmpImp.getT7();
            String cValor = oTmpImp.getT8();
            String cImporte = oTmpImp.getT9();
            String cUnidad = oTmpImp.getT5();
            String cEAN = oTmpImp.getcEAN();
            // Lot entries show "LOTE :" with the lot text in the first two columns.
            if (oTmpImp.getCond().trim().equals("TZ")) {
                cCodArt = "LOTE :";
                cDescri = oTmpImp.getTx().trim();
            }
            dataRow.createCell(0).setCellValue(cCodArt);
            dataRow.createCell(1).setCellValue(cDescri);
            dataRow.createCell(2).setCellValue(cContado);
            dataRow.createCell(3).setCellValue(cAgrupacion);
            dataRow.createCell(4).setCellValue(cResto);
            dataRow.createCell(5).setCellValue(cValor);
            dataRow.createCell(6).setCellValue(cImporte);
            dataRow.createCell(7).setCellValue(cUnidad);
            dataRow.createCell(8).setCellValue(cEAN);
        }

        // The total row follows the last data row. Its value is numeric, while the other cells
        // hold the formatted strings.
        HSSFRow dataRow = sheet.createRow(arrTmp.size() + 1);
        dataRow.createCell(0).setCellValue("TOTAL Entrada Inventario");
        dataRow.createCell(1).setCellValue(pdTOTALINVEN);


        FileOutputStream file = new FileOutputStream(mypath);
        workbook.write(file);
        file.close();
        lyEmail.setVisibility(View.VISIBLE);
    }
    /**
     * Rebuilds arrTmp from TmpImp "L" rows in line order, reading columns by position (0 id, 1
     * type, 2 line, 3 condition, 4–13 texts, 14 amount) and leaving the EAN blank. It depends on
     * TmpImp's column order matching the TmpImp constructor.
     */
    private void LeerExcell() {
        String cQuery = "SELECT * FROM TmpImp WHERE TmpImp.fcImpTip = 'L' ORDER BY fcImpTip, fiImpLin";
        Cursor c = db.rawQuery(cQuery, null);

        if (c.moveToFirst()) {
            do {
                oTmpImp = new TmpImp( c.getInt(0),
                                      c.getString(1),
                                      c.getInt(2),
                                      c.getString(3),
                                      c.getString(4),
                                      c.getString(5),
                                      c.getString(6),
                                      c.getString(7),
                                      c.getString(8),
                                      c.getString(9),
                                      c.getString(10),
                                      c.getString(11),
                                      c.getString(12),
                                      c.getString(13),
                                      c.getFloat(14),
                                      "");

                arrTmp.add(oTmpImp);
            } while(c.moveToNext());
        }
        c.close();
    }
    /**
     * Returns the second column of the first barcode row of type 'U' for the article and
     * presentation, or "" when none exists.
     */
    private String BuscarEAN(String cCod, int iPres){
        String cCodBAr = "";
        try {
            // The code is left-padded to 15 before comparing, so the stored fcBarrArt must use the
            // same padding.
            String cCodigo = MdShared.LPAD(cCod, 15);
            String cQuery = "SELECT * FROM CODBARR WHERE fcBarrArt  = ? AND fiBarrPrese = " + iPres + " AND fcBarrTip = 'U'";
            Cursor rdr = db.rawQuery(cQuery, new String[]{cCodigo});
            if (rdr.moveToFirst()) {
                cCodBAr = rdr.getString(1);
            }
            rdr.close();
        }catch(Exception e){
            Toast.makeText(this, "Error BuscarEAN ", Toast.LENGTH_LONG).show();
        }

        return cCodBAr;
    }
    /**
     * Builds an ACTION_SEND intent with the typed recipient, subject and body, and attaches
     * data.xls through the FileProvider. If no mail app is installed, a toast is shown.
     */
    protected void SendEmail() {
        String[] recipients = {etReceptor.getText().toString()};

        Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));

        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("message/rfc822");

        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());

        File f = new File(pcNomExcel);
        Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
        email.putExtra(Intent.EXTRA_STREAM, contentUri);
        try {
            startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FrmImpriEntInv.this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Renders TmpImp rows into a Letter-size PDF at pcNomFac on a background thread, using its own
	 * database connection. Each page starts with the logo, when present, and CABPDF. Any error is
	 * stored in pcERROR_MENS and shown after completion; otherwise the PDF opens in a viewer.
	 */
	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
		 private SQLiteDatabase dbb;
		 private GestorBD myBBDAdapter;

          /**
           * Pre ejecucion (siempre)
           */
          @Override
          protected void onPreExecute() {
        	  progress.setTitle("Generando pdf....");
              progress.setMessage("Por favor espere.......");
              progress.setCancelable(false);
              progress.setIndeterminate(true);
              progress.show();
          }
		
          @Override
          protected Integer doInBackground(String... params) {
  			Boolean lInicio;
  			lInicio = true;    
    		String cPiePDF;
    		String[] lista;

    		int iLin;
    		int iPag;
    		int j;
    		int iMaxLin;
    		String c1rej;

    		String c2rej;

    		String c3rej;
    	
    		lista = new String[9];
    		
    		// The break test is iLin > 40, so each page holds 41 detail rows.
    		iMaxLin = 40; 
    		 
    		// This connection is opened in the background thread and closed in onPostExecute.
    		myBBDAdapter = new GestorBD(getApplicationContext());
    		dbb = myBBDAdapter.getWritableDatabase();
    		Cursor rdr1 = null;
    		FileOutputStream ficheroPdf = null;

    		  	try {
	    			// The fonts are stored in the activity fields so the element helpers called
	    			// below can use them.
	    			arial = FontFactory.getFont("Arial", 8);
	    			arial.setStyle(Font.BOLD);
	    			
	    			arialSmall = FontFactory.getFont("Arial", 6);
	    			arialSmall.setStyle(Font.BOLD);
	    			
	    			arial15 = FontFactory.getFont("Arial", 15);
	    			arial15.setStyle(Font.BOLD);
	    			
	    			arial20 = FontFactory.getFont("Arial", 20);
	    			arial20.setStyle(Font.BOLD);
	 
	    			//Creamos el documento.
	    			Document document = new Document(PageSize.LETTER);
	    			document.setMargins(36, 36, 36, 36);
	    			ficheroPdf = new FileOutputStream(pcNomFac);

	    			//Para abrir el documento.
	    			PdfWriter.getInstance(document, ficheroPdf);
	    			document.open();
	    			
	    			// empezar una nueva página
	    	        document.newPage();
	    	        
	    	        // Only a missing logo file is tolerated. Other image errors reach the outer
	    	        // catch and abort the PDF with a message.
	    	        try {
	    		        Image image1 = Image.getInstance(pcNomLogo);
	    		        image1.scaleAbsolute(540f, 75f);   
	    		        document.add(image1);

	    	        } catch (FileNotFoundException e) {                    
	        		} 
	    			document.add(new Paragraph("     "));	    		
		    		iLin = 0;
		    		iPag = 0;	    		
	    			
	    			lInicio=true;    
	    	        
	    			// Positions read below: 2 condition, 3 text, 4 T1, 5 T2, 6 T4, 7 T5, 8 T6, 9
	    			// T7, 10 T8, 11 T9, 12 amount.
	    			String cQuery = "SELECT fcImpTip, "+
			    					"fiImpLin, "+
		                			"fcImpCond, "+
			    					"fcImpTx, "+
		            				"fcImpT1, "+
			    					"fcImpT2, "+
		            				"fcImpT4, "+
		            				"fcImpT5, "+
		            				"fcImpT6, "+
		            				"fcImpT7, "+
		            				"fcImpT8, "+
		            				"fcImpT9, "+
			    					"fdImpo "+
					  				"FROM TmpImp "+ 
					  				"WHERE TmpImp.fcImpTip = 'L' "+
					  				"OR TmpImp.fcImpTip = 'M' "+
					  				"ORDER BY fcImpTip, fiImpLin";
		    		rdr1 = dbb.rawQuery(cQuery,null);
		    		
		    		if (rdr1.moveToFirst()) {
		    		    //loop till the end
		    			do {
		    				// The first page header is added with the first row, so an empty table
		    				// produces only the logo and a blank paragraph.
		    				if (lInicio) {
		    					lInicio=false;
		    	       		 iPag += 1;
		    			
		    			Element CabeceraPDF = CABPDF(iPag);				
		                	document.add(CabeceraPDF);
		    				}

		                	// Lot rows leave the code cell empty and build the description from
		                	// the lot and the non-empty Cad, Con, Env and Fab values.
		                	if(rdr1.getString(2).trim().equals("TZ")){
		                		c1rej = "";
		                		c2rej = "LOTE:"+rdr1.getString(3).trim();
		                		if (!rdr1.getString(4).trim().equals("")) {
		                			c2rej += " Cad:"+rdr1.getString(4).trim();
		                		}
		                		if (!rdr1.getString(5).trim().equals("")) {
		                			c2rej += " Con:"+rdr1.getString(5).trim();
		                		}
		                		if (!rdr1.getString(10).trim().equals("")) {
		                			c2rej += " Env:"+rdr1.getString(10).trim();
		                		}
		                		if (!rdr1.getString(11).trim().equals("")) {
		                			c2rej += " Fab:"+rdr1.getString(11).trim();
		                		}

			    				c3rej = rdr1.getString(6).trim();
    							
							    lista[1] = c1rej;
							    lista[2] = c2rej;  

							      lista[3] = c3rej;  
							      
							    lista[4] = "";
							    lista[5] = "";
							    lista[6] = "";
							    lista[7] = "";  
							    lista[8] = "";  			 
							    
							      // Slots 4 to piNumCamposMinimo are filled by matching the
							      // caption text. Lot rows fill only grouping, remainder and
							      // units, because their rate and amount texts hold dates.
							      for(j=4;j<=piNumCamposMinimo;j++) {
								    if (!listaCampos[j].equals("")) {
								    	if (listaCampos[j].equals(" Agrupación")) {
									    	   lista[j] = rdr1.getString(8).trim();
								    	}
								    	if (listaCampos[j].equals(" Resto")) {
									    	   lista[j] = rdr1.getString(9).trim();
								    	}		
								    	if (listaCampos[j].equals(" Unid.")) {
									    	   lista[j] = rdr1.getString(7).trim();
								    	}	    						    							    						    							    						    							    					    							    						    
								    }
							      }
							      
							      String c4mp=lista[4].trim();
							      String c5mp=lista[5].trim();
							      String c6mp=lista[6].trim();
							      String c7mp=lista[7].trim();
							      String c8mp=lista[8].trim();
							      Element LineaPDF = LINEAPDF(c1rej,c2rej,c3rej,c4mp,c5mp,c6mp,c7mp,c8mp);
							      document.add(LineaPDF);
							      iLin += 1;
							      
		                		
		                	} else {
		               		 	// Article rows take code, description and counted quantity from
		               		 	// T1, T2 and T4.
		               		 	String c1mp=rdr1.getString(4).trim();
		                		String c2mp=rdr1.getString(5).trim();  
		                		String c3mp=rdr1.getString(6).trim();  
		    					   
								    lista[1] = c1mp;
								    lista[2] = c2mp;  
								    lista[3] = c3mp;  
								    lista[4] = "";
								    lista[5] = "";
								    lista[6] = "";
								    lista[7] = "";  
								    lista[8] = "";  			 
								    
								      for(j=4;j<=piNumCamposMinimo;j++) {
									    if (!listaCampos[j].equals("")) {
									    	if (listaCampos[j].equals(" Agrupación")) {
										    	   lista[j] = rdr1.getString(8).trim();
									    	}
									    	if (listaCampos[j].equals(" Resto")) {
										    	   lista[j] = rdr1.getString(9).trim();
									    	}		
									    	if (listaCampos[j].equals(" Valor")) {
										    	   lista[j] = rdr1.getString(10).trim();
									    	}
									    	if (listaCampos[j].equals(" Importe")) {
										    	   lista[j] = rdr1.getString(11).trim();
									    	}
									    	if (listaCampos[j].equals(" Unid.")) {
										    	   lista[j] = rdr1.getString(7).trim();
									    	}	    						    						    							    						    							    					    							    						    
									    }
								      }
								      
								      String c4mp=lista[4].trim();
								      String c5mp=lista[5].trim();
								      String c6mp=lista[6].trim();
								      String c7mp=lista[7].trim();
								      String c8mp=lista[8].trim();
								      	Element LineaPDF = LINEAPDF(c1mp,c2mp,c3mp,c4mp,c5mp,c6mp,c7mp,c8mp);
								      	document.add(LineaPDF);
								      	iLin += 1;
		                	}
  
			    			// After the 41st row a new page starts with the logo and header
			    			// repeated, and the count restarts.
			    			if (iLin > iMaxLin) {
					    		iPag++;
				                // empezar una nueva página
					    		document.newPage();
					    		try {
					    			Image image1 = Image.getInstance(pcNomLogo);
						    		image1.scaleAbsolute(540f, 75f);   
						    		document.add(image1);
					    		} catch (FileNotFoundException e) {                    			    	      
					    		}
			        
					    		Element CabeceraPDF = CABPDF(iPag);
					    		document.add(CabeceraPDF);
					    		iLin = 0;
			    			}
			    			
		    			}while(rdr1.moveToNext());
		    		}
		    		rdr1.close();
		    		
		    		// With the default "1" the total row is added.
		    		if (pcFValorada.trim().equals("0")) {
		    		} else {
		    			
		    		//Recogemos los datos
	    			cQuery = "SELECT fcImpTx "+ 
				    		 "FROM TmpImp "+ 
				    		 "WHERE TmpImp.fcImpTip = 'T' "+
				    		 "AND TmpImp.fiImpLin = 1 ";
		    		 // Reads the total row written by CargaPIE. It does not exist when amounts are
		    		 // off, so then no footer is added.
		    		 rdr1 = dbb.rawQuery(cQuery,null);
		    		
		    			if (rdr1.moveToFirst()) {
		    				do {
								document.add(new Paragraph(" "));                                                                                              				                	                              	
								cPiePDF = rdr1.getString(0).trim();	
						        Element PiePDF = PIEPDF(cPiePDF,"","","","","","","");				        
						        document.add(PiePDF);
		    				} while(rdr1.moveToNext());
		    			}	
		    			rdr1.close();
		    		}
			        //Cerramos el documento.
			        document.close();

		        } catch (FileNotFoundException e) {		            	      
		            	// Every error is kept for onPostExecute and the task still finishes
		            	// normally.
		            	pcERROR_MENS = "Creando PDF " + e.getMessage();
    			} catch (DocumentException e) {		            		 
		        	 pcERROR_MENS = "Creando PDF " + e.getMessage();		        	 
		         } catch (Exception e) {
		        	 pcERROR_MENS = "Creando PDF " + e.getMessage();		        	
		        } finally {
		        	// The cursor and file stream are closed whether or not the PDF completed.
		        	if (rdr1 != null && !rdr1.isClosed())
		        		rdr1.close();
		        	if (ficheroPdf != null) {
		        		try {
		        			ficheroPdf.close();
		        		} catch (IOException e) {
		        		}
		        	}
		        }
		        
    	return null;
          }
  
    	/**
    	 * Runs on the main thread: it dismisses the dialog, then shows the error with Aviso or
    	 * opens the file.
    	 */
    	@Override
        protected void onPostExecute(Integer bytes) {
          progress.dismiss();
          dbb.close();
          if (!pcERROR_MENS.trim().equals(""))
              Aviso(pcERROR_MENS);
          else
              AbrirPDF();
          
        }
  }

	// IMPRESION
	// ---------------------------------------------------------------------------------------
	// DIALOGO ENVIO IMPRESION
	// ---------------------------------------------------------------------------------------
	private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
		  // Variables
		  private GestorBD myBBTAdapter;
		  /**
		   * Each print task opens its own database connection in doInBackground and closes it in
		   * onPostExecute.
		   */
		  private SQLiteDatabase dbT;
		                
		  @Override
		  protected void onPreExecute() {
		    
			  	// Texto aviso
			  	progress.setTitle("Imprimiendo documento....");
			    progress.setMessage("Por favor espere.......");
			    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog	                
			    progress.setIndeterminate(true);
			    progress.show();
		  }
		                
		  /**
		   * Prints through the ESC/POS library at 60 columns behind a six-space margin. It prints
		   * two blank lines, the centred title, the date, dashes, the CargaCABEBT heading and
		   * dashes, then one line per L/M row in line order. It ends with a total when the summed
		   * fdImpo is non-zero, four line feeds and a paper cut.
		   */
		  @Override
		  protected Integer doInBackground(String... params) {
		    // Variables
		    int iNumLin;
		    float dImpoFinal 	= 0;
		    // ------------------------------------------------------------		  
		    // Inicializamos impresion
		    // ------------------------------------------------------------
		    // Abrir base datos
		    myBBTAdapter 	 = new GestorBD(getApplicationContext());                
		    dbT 			 = myBBTAdapter.getWritableDatabase();
		    
		    // Creamos objeto impresora
		    escposPrinter = new ESCPOSPrinter();
		    try {
              // Existencia error
		      if (!pcERROR_MENS.trim().equals("")) {
		        return null;
		      }
		      // ------------------------------------------------------------
		      // Impresion documento
		      Retardo(piRetardoBT);
  		      // lInicio makes the headings print only before the first row.
  		      Boolean lInicio	= true;
		      // -------------------------------------
		      // Cargamos encabezado
		      // -------------------------------------
		      CargaCABEBT();
		      // -------------------------------------
		      // Cargamos detalle Ticket
		      // -------------------------------------
  		      
  		      // Detalle
  		      String vcQuery =	"SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
  		      			"FROM TmpImp " + 
    					"WHERE TmpImp.fcImpTip = 'L' " +
    					"OR TmpImp.fcImpTip = 'M' " + 
    					"OR TmpImp.fcImpTip = 'TZ' " + 
    					"ORDER BY fcImpTip, fiImpLin";
		      iNumLin 		 		= 0;
              Cursor rdr1 	 = dbT.rawQuery(vcQuery,null);
              if (rdr1.moveToFirst()) {
                  do {        
              	  		// ----------------------------------------------------------------------
              	  		// Titulo listado
              	  		// ----------------------------------------------------------------------
              	  		if (lInicio){
              	  		  lInicio	= false;
              	  		  
              	  		  // Every printed line is the 6-space margin plus 60 characters.
              	  		  String cWBLANCO = MdShared.Repite(" ", 60);
              	  		  // Linea en blanco
              	  		  escposPrinter.printNormal("      " + cWBLANCO + "\n");              
              	  		  escposPrinter.printNormal("      " + cWBLANCO + "\n");              
              	  		  
              	  		  // Titulo Listador
              	  		  String cAux = MdShared.Repite(" ", 20) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 20);
              	  		  escposPrinter.printNormal("      " + cAux+ "\n");              
            					iNumLin = iNumLin + 1;              
					  
              	  		  // Fecha
              	  		  cAux = "Fecha :" + getFechaActual() + "  " + getHoraActual();
              	  		  // 26 characters of date text right-aligned to 59, then a trailing space,
              	  		  // make 60.
              	  		  cAux = MdShared.LPAD(cAux, 59);
              	  		  cAux = cAux + " ";
              	  		  // ------------------------------------------------------------
              	  		  escposPrinter.printNormal("      " + cAux+ "\n");              
              	  		  
              	  		  // Linea
              	  		  cWBLANCO = MdShared.Repite("-", 60);
              	  		  // ------------------------------------------------------------
              	  		  escposPrinter.printNormal("      " + cWBLANCO+ "\n");              
              	  		  iNumLin = iNumLin + 1;
					  
              	  		  // Titulo listado
              	  		  cAux = pcWTITU;
              	  		  // ------------------------------------------------------------
              	  		  escposPrinter.printNormal("      " + cAux+ "\n");              
					  
              	  		  // Linea
              	  		  cWBLANCO = MdShared.Repite("-", 60);
              	  		  // ------------------------------------------------------------
              	  		  escposPrinter.printNormal("      " + cWBLANCO + "\n");              
					  
              	  		  // Numero de lineas
              	  		  iNumLin = iNumLin + 1;
              	  		  // The optional per-line pause also follows the heading block.
              	  		  if (piRetardoBTli != 0) {
              	  			  Retardo(piRetardoBTli);
              	  		  }
              	  		}
              	  		// --------------------------------------------------------------------
              	  		// Imprimo lineas titulares de matricula
              	  		// --------------------------------------------------------------------
              	  		String sCodi 	= "";
              	  		String sDesc 	= "";
              	  		String sCantExi = "";
              	  		String sAgru 	= "";
              	  		String sCantRes = "";
              	  		String sCantPend= "";
              	  		String sCantUnid= "";
              	  		String sImpo 	= "";
              	  		// --------------------------------------------------------------------
              	  		if (rdr1.getString(2).trim().equals("TZ")) {
              	  			if (piWLIN[0] != 0) {
              	  				sCodi = MdShared.Repite(" ", piWLIN[0]);
              	  			}
              	  			if (piWLIN[1] != 0) {
              	  				sCodi = sCodi + " ";
              	  			}
              	  			sDesc = "LOTE:" + rdr1.getString(3).trim();          // 3 fcImpTx
              	  			if (! rdr1.getString(4).trim().equals("")) {
              	  				sDesc = sDesc + " Cad:" + rdr1.getString(4).trim();
              	  			}
              	  			if (! rdr1.getString(5).trim().equals("")) {
              	  				sDesc = sDesc + " Con:" + rdr1.getString(5).trim();
              	  			}
              	  			if (! rdr1.getString(10).trim().equals("")) {
              	  				sDesc = sDesc + " Env:" + rdr1.getString(10).trim();
              	  			}
              	  			if (! rdr1.getString(11).trim().equals("")) {
              	  				sDesc = sDesc + " Fab:" + rdr1.getString(11).trim();
              	  			}
              	  			// Tamaño Descripcion
              	  			if (sDesc.length() > piWLIN[2]){
              	  				sDesc = sDesc.substring(0,piWLIN[2]);
              	  			}else{
              	  				sDesc = MdShared.RPAD(sDesc,piWLIN[2]);
              	  			}
              	  			if (piWLIN[3] != 0) {
              	  				sDesc = sDesc + " ";
              	  			}
              	  		} else {
              	  			// Codigo
              	  			if (piWLIN[0] != 0) {
              	  				// Codes longer than the column are cut, and shorter ones are
              	  				// padded on the right.
              	  				sCodi = rdr1.getString(4).trim();                 // 4 fcImpT1
              	  				if (sCodi.length() > piWLIN[0]){
              	  					sCodi = sCodi.substring(0,piWLIN[0]);
              	  				}else{
              	  					sCodi = MdShared.RPAD(sCodi,piWLIN[0]);
              	  				}
              	  			}
              	  			// Espacio1 
              	  			if (piWLIN[1] != 0) {
              	  				sCodi = sCodi + " ";
              	  			}
              	  					
              	  			// Descripcion
              	  			if (pcIDes.trim().equals("1")) {
              	  				sDesc = rdr1.getString(5).trim();            // 5 fcImpT2
              	  				if (sDesc.length() > piWLIN[2]){
              	  					sDesc = sDesc.substring(0,piWLIN[2]);
              	  				}else{
              	  					sDesc = MdShared.RPAD(sDesc,piWLIN[2]);
              	  				}
              	  				if (piWLIN[3] != 0) {
              	  					sDesc = sDesc + " ";
              	  				}
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Impresion existencias
              	  		// -----------------------------------------------------------
              	  		if (pcIExi.trim().equals("1")) {
              	  			// Numeric columns are left-padded, so they align to the right, and cut
              	  			// when wider than the column.
              	  			sCantExi = rdr1.getString(6).trim();             // 6 fcImpT4
              	  			if (sCantExi.length() > piWLIN[4]){
              	  				sCantExi = sCantExi.substring(0,piWLIN[4]);
              	  			}else{
              	  				sCantExi = MdShared.LPAD(sCantExi,piWLIN[4]);
              	  			}
              	  			if (piWLIN[5] != 0) {
              	  				sCantExi = sCantExi + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Imprime agrupaciones
              	  		// -----------------------------------------------------------
              	  		if (pcIAgr.trim().equals("1")) {
              	  			sAgru = rdr1.getString(8).trim();               // 8 fcImpT6
              	  			if (sAgru.length() > piWLIN[6]){
              	  				sAgru = sAgru.substring(0,piWLIN[6]);
              	  			}else{
              	  				sAgru = MdShared.LPAD(sAgru,piWLIN[6]);
              	  			}
              	  			if (piWLIN[7] != 0) {
              	  				sAgru = sAgru + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Impresion unidades restringidas
              	  		// -----------------------------------------------------------
              	  		if (pcIRes.trim().equals("1")) {
              	  			sCantRes = rdr1.getString(9).trim();            // 9 fcImpT7
              	  			if (sCantRes.length() > piWLIN[8]){
              	  				sCantRes = sCantRes.substring(0,piWLIN[8]);
              	  			}else{
              	  				sCantRes = MdShared.LPAD(sCantRes,piWLIN[8]);
              	  			}
              	  			if (piWLIN[9] != 0) {
              	  				sCantRes = sCantRes + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Tarifas
              	  		// -----------------------------------------------------------
              	  		if (pcITar.trim().equals("1")) {
              	  			sCantPend = rdr1.getString(10).trim();          // 10 fcImpT8
              	  			if (sCantPend.length() > piWLIN[10]){
              	  				sCantPend = sCantPend.substring(0,piWLIN[10]);
              	  			}else{
              	  				sCantPend = MdShared.LPAD(sCantPend,piWLIN[10]);
              	  			}
              	  			if (piWLIN[11] != 0) {
              	  				sCantPend = sCantPend + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Impresion importes
              	  		// -----------------------------------------------------------
              	  		if (pcIImp.trim().equals("1")) {
              	  			sImpo = rdr1.getString(11).trim();               // 11 fcImpT9
              	  			if (sImpo.length() > piWLIN[12]){
              	  				sImpo = sImpo.substring(0,piWLIN[12]);
              	  			}else{
              	  				sImpo = MdShared.LPAD(sImpo,piWLIN[12]);
              	  			}
              	  			if (piWLIN[13] != 0) {
              	  				sImpo = sImpo + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Unidades Articulo
              	  		// -----------------------------------------------------------
              	  		if (pcIUnd.trim().equals("1")) {
              	  			sCantUnid = rdr1.getString(7).trim();           // 7 fcImpT5
              	  			if (sCantUnid.length() > piWLIN[14]){
              	  				sCantUnid = sCantUnid.substring(0,piWLIN[14]);
              	  			}else{
              	  				sCantUnid = MdShared.LPAD(sCantUnid,piWLIN[14]);
              	  			}
              	  			if (piWLIN[15] != 0) {
              	  				sCantUnid = sCantUnid + " ";
              	  			}
              	  		}
              	  		// -----------------------------------------------------------
              	  		// Imprime Linea Normal
              	  		// -----------------------------------------------------------
              	  		String sLinea = sCodi + sDesc + sCantExi + sAgru + sCantRes + sCantPend  + sImpo + sCantUnid;
              	  		// Imprime Linea Normal
              	  		if (sLinea.length() > 60){
              	  			sLinea = sLinea.substring(0,60);
              	  		}else{	                    
              	  			sLinea = MdShared.RPAD(sLinea,60);
              	  		}
              	  		// ------------------------------------------------------------
              	  		escposPrinter.printNormal("      " + sLinea + "\n");
              	  		// Numero Lineas
              	  		iNumLin 	= iNumLin + 1;
              	  		// Suma campo 12
              	  		dImpoFinal = dImpoFinal + rdr1.getFloat(12);
              	  		// Retardo Lineas
              	  		if (piRetardoBTli != 0) {
              	  			Retardo(piRetardoBTli);
              	  		}
                     } while(rdr1.moveToNext());
                }
                rdr1.close();
      
                // Ultima linea
                if (dImpoFinal != 0) {
                  // The total uses piUSUImp integer digits and is right-aligned to 59 plus a
                  // space.
                  String cAux = " TOTAL ENTRADA INVENTARIO " + fFormataImp(dImpoFinal,piUSUImp,2);
                  cAux = MdShared.LPAD(cAux,59);
                  cAux = cAux + " ";
                  escposPrinter.printNormal("      " + cAux + "\n");
                  iNumLin 		 = iNumLin + 1;
                }
                // ---------------------
                // SALTO LINEA FINAL
                // ---------------------
                Retardo(piRetardoBT);
                escposPrinter.lineFeed(4);
                // ------------------------------------------------------------------------
                escposPrinter.cutPaper();
                // Marks the ticket as printed, so the exit button now asks for confirmation.
                plEmpieza 	= true;
                plImprimiendo = true;
		        
		    } catch (NullPointerException e) {
		      piERROR_CODE = 7;
		      pcERROR_MENS = "Imprimiendo " + e.getMessage();
		    } catch (Exception e) {
		      piERROR_CODE = 8;
		      pcERROR_MENS = "Imprimiendo " + e.getMessage();
		    }
		    return null;
		  }
		                
		  /**
		   * Closes the task's connection, then maps codes 3–9 to a stage label. A message shows
		   * AvisoSale; otherwise the blocking yes/no confirmation appears.
		   */
		  @Override
		  protected void onPostExecute(Integer bytes) {
		    myBBTAdapter.close();
		    // Variables
		    String cMensaError;
		    String cMensaError_FIN;
		    // ------------------------------------------------------------		  		    
		    // Finaliza impresion BT
		    // ------------------------------------------------------------
			Retardo(piRetardoBT);
			myBBTAdapter.close();
		    progress.dismiss();
		    // Mensajes 
		    cMensaError_FIN = pcERROR_MENS;
		    cMensaError	  = "";
		    switch (piERROR_CODE){
		      	case 3:
		      	case 4:
		      		cMensaError = "(Buscando dispositivo)";
		      		break;
		      	case 5:
		        case 6:
		        	cMensaError = "(Abriendo dispositivo)";
		        	break;
		        case 7: // Printing
		        case 8:
		        	cMensaError = "(Imprimiendo en dispositivo)";
		        	break;
		        case 9:
		        	cMensaError = "(Cerrando dispositivo)";
		        	break;
		        default:
		        	break;
		    }
		    // Si hay mensaje final
		    if (!cMensaError_FIN.trim().equals("")) {
		    	AvisoSale("ERROR IMPRESION",cMensaError,cMensaError_FIN);
		    } else {
		    	DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);
		    }
		  }
	}

    // ----------------------------------------------------------
    // Imprimiendo Bluethoot.
    // ----------------------------------------------------------
	private class ImprimiendoBT3 extends AsyncTask<String, Integer,Integer> {

        /**
         * Same structure as ImprimiendoBT3_1, with the 48-column heading and line width.
         */
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;
           
    	@Override
    	protected void onPreExecute() {
    		progress.setTitle("Imprimiendo documento....");
    	    progress.setMessage("Por favor espere.......");
    	    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
    	    progress.setIndeterminate(true);
    	    progress.show();
    	}	   
           
		/**
		 * 48-column ESC/POS variant: the heading comes from CargaCABEBT2, lines are cut or padded
		 * to 48 with no margin, and four blank lines plus four line feeds come before the cut.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			String cQuery = "";
			Cursor rdr1;
			boolean hayDatos1 = false;
	        int OK=0, iLin=0;
	        String cBlanco="";
	        String cLinea = "";
	        String cLinea1 = "";
	        String cTipo = "";
	        String cLin1 = "";
	        String cLin2 = "";
	        String cLin3 = "";
	        String cLin4 = "";
	        String cLin5 = "";
	        String cLin6 = "";
	        String cLin7 = "";
	        String cLin8 = "";
	        String cLin9 = "";
			float dSumSig=0;
           
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
	            
            escposPrinter = new ESCPOSPrinter();
	               
          	try {
	      	    // The whole job is skipped when an earlier stage left a message.
	      	    if(pcERROR_MENS.trim().equals("")) {
	      		
	      	        // Retardo -----------------------------------------
	      	        Retardo(piRetardoBT);
                    // Retardo -----------------------------------------
	      	        CargaCABEBT2();
	      	         	     
               	    // Reads the same staged columns as the 60-column task, in the same order.
               	    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin";
               	    rdr1 = dbT.rawQuery(cQuery, null);    
               	    hayDatos1 = rdr1.moveToFirst();
               	    // 47 right-aligns the date and the total before a trailing space, and 46
               	    // spaces between two single spaces make a 48-character blank line.
               	    int iAncho=47,iAnchoBlanco=46;
               	    if (hayDatos1==true) {
                   	    do{ 
                   		    // OK acts as a first-row flag, so the headings print only once.
                   		    if (OK==0) {
                   		    	OK=1;
                   		    	cLinea=MdShared.Repite(" ",iAnchoBlanco); cLinea=" "+cLinea+" ";
                   		    	
                   		    	escposPrinter.printNormal(cLinea+"\n");
                   		    	escposPrinter.printNormal(cLinea+"\n");
                   		    	
                   		    	// 14 + 20 + 14 = 48 centres the title.
                   		    	cLinea = MdShared.Repite(" ",14)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",14);
                   		    	escposPrinter.printNormal(cLinea+"\n");
                   	     	    iLin++;
           	                     
                   	     	    cLinea = "Fecha :"+getFechaActual()+"  "+getHoraActual();cLinea=MdShared.LPAD(cLinea,iAncho);cLinea=cLinea+" ";
                   	     	    escposPrinter.printNormal(cLinea+"\n");
                   	     	    
                   	     	    cLinea=" "+MdShared.Repite("-",46)+" ";
                   	            escposPrinter.printNormal(cLinea);
                   	     	    iLin++;
                   	     	    
                   	     	    cLinea=pcWTITU;
                   	     	    escposPrinter.printNormal(cLinea+"\n");
                   	     	       
                   	     	    cLinea=" "+MdShared.Repite("-",46)+" ";
                   	     	    escposPrinter.printNormal(cLinea+"\n");
                   	     	    iLin++;
                   	     	      
                   	     	    // Retardo -----------------------------------------
  	      	                    if (piRetardoBTli!=0) Retardo(piRetardoBTli);
                                // Retardo -----------------------------------------
           	                }
                   	     	// ------------------------------------------------------------
           	                
                   	     	cLin1="";
                   			cLin2="";
                   			cLin3="";
                   			cLin4="";
           				    cLin5="";
                   			cLin6="";
                   			cLin7="";
                   			cLin8="";
                   			cLin9="";
	      	                     
                   	     	// The condition column separates lot rows ("TZ") from article rows.
                   	     	cTipo=rdr1.getString(2).trim();
	      	                     
                   		    if (cTipo.equals("TZ")) {
                   		    	if (piWLIN[0]!=0) cLin1=MdShared.Repite(" ",piWLIN[0]);
                   		    	// En blanco
                   		    	if (piWLIN[1]!=0) cLin1=cLin1+" ";
                   		    	
                   		    	cLin2="LOTE:"+rdr1.getString(3).trim();
                   		    	if (!rdr1.getString(4).trim().equals("")) cLin2=cLin2+" Cad:"+rdr1.getString(4).trim();
                   		    	if (!rdr1.getString(5).trim().equals("")) cLin2=cLin2+" Con:"+rdr1.getString(5).trim();
                   		    	if (!rdr1.getString(10).trim().equals("")) cLin2=cLin2+" Env:"+rdr1.getString(10).trim();
                   		    	if (!rdr1.getString(11).trim().equals("")) cLin2=cLin2+" Fab:"+rdr1.getString(11).trim();
                   		    	if (cLin2.length()>piWLIN[2]) 
               	         	    	cLin3=cLin2.substring(0, piWLIN[2]);
               	         		else
               	         	   	    cLin3=MdShared.RPAD(cLin2,piWLIN[2]);
                   		    	
                   		    	// En blanco
                   		    	if (piWLIN[3]!=0) cLin3=cLin3+" ";
                   		    } else {
                   		    
						        if (piWLIN[0]!=0) {
                   		    	    cLin2=rdr1.getString(4).trim();
                   		    	    if (cLin2.length()>piWLIN[0]) 
               	         	    	    cLin1=cLin2.substring(0, piWLIN[0]);
               	         		    else
               	         	   	        cLin1=MdShared.RPAD(cLin2,piWLIN[0]);
                   		    	}
                   		    	// En blanco
                   		    	if (piWLIN[1]!=0) cLin1=cLin1+" ";
                   		    
                   		    	if (pcIDes.trim().equals("1")) {
                              		cLin3=rdr1.getString(5).trim();
                              		
                          	    	if (cLin3.length()>piWLIN[2]) 
                   	    	    		cLin3=cLin3.substring(0, piWLIN[2]);
                          		    else
                          	   	        cLin3=MdShared.RPAD(cLin3,piWLIN[2]);
                          		
                          	    	// En blanco
                              		if (piWLIN[3]!=0) cLin3=cLin3+" ";
                              	}
                   		    }
                         	// -------------------------
                		    
                   	     	if (pcIExi.trim().equals("1")) {
                   		    	cLin4=rdr1.getString(6).trim();
                   		    	if (cLin4.length()>piWLIN[4]) 
               	         	    	cLin4=cLin4.substring(0, piWLIN[4]);
               	         		else
               	         	   	    cLin4=MdShared.LPAD(cLin4,piWLIN[4]);
                   		    
                   		    	// En blanco
                   		    	if (piWLIN[5]!=0) cLin4=cLin4+" ";
                   		    }
                   		    // -------------------------
	      	                    
                   	     	if (pcIAgr.trim().equals("1")) {
                   		    	cLin5=rdr1.getString(8).trim();
                   		    	if (cLin5.length()>piWLIN[6]) 
               	         	    	cLin5=cLin5.substring(0, piWLIN[6]);
               	         		else
               	         	   	    cLin5=MdShared.LPAD(cLin5,piWLIN[6]);
                   		    
                   		    	// En blanco
                   		    	if (piWLIN[7]!=0) cLin5=cLin5+" ";
                         	}
                   		    // -------------------------
	      	                    
                   	     	if (pcIRes.trim().equals("1")) {
                   		    	cLin6=rdr1.getString(9).trim();
                   		    	if (cLin6.length()>piWLIN[8]) 
               	         	    	cLin6=cLin6.substring(0, piWLIN[8]);
               	         		else
               	         	   	    cLin6=MdShared.LPAD(cLin6,piWLIN[8]);
                   		    
                   		    	// En blanco
                   		    	if (piWLIN[9]!=0) cLin6=cLin6+" ";
                            }
                   		    // -------------------------
	      	                     
	      	                if (pcITar.trim().equals("1")) {
                   		    	cLin7=rdr1.getString(10).trim();
                   		    	if (cLin7.length()>piWLIN[10]) 
               	         	    	cLin7=cLin7.substring(0, piWLIN[10]);
               	         		else
               	         	   	    cLin7=MdShared.LPAD(cLin7,piWLIN[10]);

                   		    	// En blanco
                   		    	if (piWLIN[11]!=0) cLin7=cLin7+" ";  
                           	}
                   		    // -------------------------
                   		    
	      	                if (pcIImp.trim().equals("1")) {
                   		    	cLin8=rdr1.getString(11).trim();
                   		    	if (cLin8.length()>piWLIN[12]) 
               	         	    	cLin8=cLin8.substring(0, piWLIN[12]);
               	         		else
               	         	   	    cLin8=MdShared.LPAD(cLin8,piWLIN[12]);
                   		    
                   		    	// En blanco
                   		    	if (piWLIN[13]!=0) cLin8=cLin8+" ";
                   		    }
                   		    // -------------------------
	      	                     
	      	                if (pcIUnd.trim().equals("1")) {
                   		    	cLin9=rdr1.getString(7).trim();
                   		    	if (cLin9.length()>piWLIN[14]) 
               	         	    	cLin9=cLin9.substring(0, piWLIN[14]);
               	         		else
               	         	   	    cLin9=MdShared.LPAD(cLin9,piWLIN[14]);
                   		    
                   		    	// En blanco
                   		    	if (piWLIN[15]!=0) cLin9=cLin9+" ";
                   		    }
                   		    // -------------------------
                   		    cLinea=cLin1+cLin3+cLin4+cLin5+cLin6+cLin7+cLin8+cLin9;
                   		    
                   		    // Code 10, description 20 and counted 7 with separators give 11 + 21 +
                   		    // 8 = 40 characters, padded to 48.
                   		    if (cLinea.length()>48) 
               	         	    cLinea1=cLinea.substring(0, 48);
               	         	else
               	         	   	cLinea1=MdShared.RPAD(cLinea,48);
                   		    
                   	    	escposPrinter.printNormal(cLinea1+"\n");
                   	    	iLin++;
                   	    	dSumSig=dSumSig+rdr1.getFloat(12);
                   	    	
                   	    	// Retardo -----------------------------------------
  	      	                if (piRetardoBTli!=0) Retardo(piRetardoBTli);
                            // Retardo -----------------------------------------
                   	    } while(rdr1.moveToNext());
                   	}
               	    
                    rdr1.close();
               	     
                    // The total is printed only when the summed amounts are non-zero.
                    if (dSumSig!=0) {
                   		cLinea=	" TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig,piUSUImp, 2);
                   	    cLinea=MdShared.LPAD(cLinea,47);cLinea=cLinea+" ";
                   	    escposPrinter.printNormal(cLinea+"\n");
                   	    iLin++;
                   	}   
               	    
                   	// Retardo -----------------------------------------
                    Retardo(piRetardoBT);
                    // Retardo -----------------------------------------
               	    
               	    cBlanco=MdShared.Repite(" ",iAnchoBlanco);cLinea=" "+cBlanco+" ";escposPrinter.printNormal(cLinea+"\n");
               	    // Four blank lines follow, then four line feeds and the cut.
               	    cBlanco=MdShared.Repite(" ",iAnchoBlanco);cLinea=" "+cBlanco+" ";escposPrinter.printNormal(cLinea+"\n");
               	    cBlanco=MdShared.Repite(" ",iAnchoBlanco);cLinea=" "+cBlanco+" ";escposPrinter.printNormal(cLinea+"\n");
               	    cBlanco=MdShared.Repite(" ",iAnchoBlanco);cLinea=" "+cBlanco+" ";escposPrinter.printNormal(cLinea+"\n");
               	
               	    escposPrinter.lineFeed(4);
               	    escposPrinter.cutPaper();
           	         
               	    // Marks the ticket as printed for the exit confirmation.
               	    plEmpieza=true;
               	    plImprimiendo=true;
	      	    }
	      	}
            catch (NullPointerException e) {
                piERROR_CODE=7;pcERROR_MENS="Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE=8;pcERROR_MENS="Imprimiendo " + e.getMessage();
            } 
			return null;
		}
		// ----------------------------------------------------------
	
		@Override
		protected void onPostExecute(Integer result) {
			// Both close calls target the same adapter.
			myBBTAdapter.close();
			String cMensa="";
			
        	// Retardo -----------------------------------------
            Retardo(piRetardoBT);
            myBBTAdapter.close();
            // Retardo -----------------------------------------

			String tipoMensaje="";
       	    progress.dismiss();
       	    
       	    cMensa = pcERROR_MENS;
       	    
       	    switch(piERROR_CODE) {
       	    case 3:
       	    case 4:
       	  	    tipoMensaje="(Buscando dispositivo)";
       	        break;
       	    case 5:
       	    case 6:
       	  	    tipoMensaje="(Abriendo dispositivo)";
       	        break;
       	    case 7:
       	    case 8:
       	  	    tipoMensaje="(Imprimiendo en dispositivo)";
       	        break;    
       	    case 9:
       	  	    tipoMensaje="(Cerrando dispositivo)";
       	        break;
       	    }

       	    if (!cMensa.trim().equals("")) {
       	    	AvisoSale ("ERROR IMPRESION",tipoMensaje,cMensa);
			} else {
               	
    	        // Yes/no mode with a blocking wait and exit on Si.
    	        boolean lYesNo=true, lParada=true, lSalida=true;
            	DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",lYesNo,lParada,lSalida);
               	 
			} 
		}    			
	}
	// ----------------------------------------------------------

    // Background task that prints the inventory entry lines to the Bluetooth output stream
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {

        //SQL BLUETOOTH
        private GestorBD myBBTAdapter;
        /**
         * Connection opened in doInBackground and closed in onPostExecute.
         */
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * Writes 48-column text straight to mmOutputStream with no newline bytes; each piece
         * written is exactly 48 characters.
         */
        @Override
        protected Integer doInBackground(String... params) {
            String cBlanco;

            String cTipoAct="Imprimiendo ";
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT= myBBTAdapter.getWritableDatabase();

            try {

                // A message from an earlier stage stops the task before anything is written.
                if(!pcERROR_MENS.trim().equals("")){
                    return null;
                }

                Retardo(piRetardoBT);

                //CABECERA
                CargaCABEBT2();

                //BLOQUE (LINEAS)
                String cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, " +
                        "fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' "+
                        "OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1;
                String cLinea;

                boolean lInicio=true;
                int iLin=0;
                float dSumSig=0;
                String c1="";
                String c2="";
                String c3="";
                String c4="";
                String c5="";
                String c6="";
                String c7="";
                String c8="";

                rdr1=dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do{
                        if(lInicio) {
                            lInicio=false;
                            //1ª LINEA
                            cBlanco=" "+MdShared.Repite(" ",46)+" ";
                            mmOutputStream.write(cBlanco.getBytes());
                            mmOutputStream.write(cBlanco.getBytes());
                            mmOutputStream.write(cBlanco.getBytes());
                            // 14 + 20 + 14 = 48, which centres the title.
                            cBlanco=MdShared.Repite(" ",14)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",14);
                            mmOutputStream.write(cBlanco.getBytes());
                            iLin=iLin+1;

                            c1="Fecha :"+getFechaActual()+"  "+getHoraActual();
                            // The date text is right-aligned to 47, plus one trailing space.
                            cBlanco=MdShared.LPAD(c1,47)+" ";
                            mmOutputStream.write(cBlanco.getBytes());
                            cBlanco=" "+MdShared.Repite("-",46)+" ";
                            mmOutputStream.write(cBlanco.getBytes());
                            iLin=iLin+1;

                            c1=pcWTITU;
                            mmOutputStream.write(c1.getBytes());
                            cBlanco=" "+MdShared.Repite("-",46)+" ";
                            mmOutputStream.write(cBlanco.getBytes());
                            iLin=iLin+1;
                            if(piRetardoBTli!=0)Retardo(piRetardoBTli);
                        }

                        c1="";
                        c2="";
                        c3="";
                        c4="";
                        c5="";
                        c6="";
                        c7="";
                        c8="";

                        // Lot rows blank the code column and put the lot text in the description
                        // slot.
                        if(rdr1.getString(2).trim().equals("TZ")){

                            if (piWLIN[0]!=0) c1=MdShared.Repite(" ",piWLIN[0]);
                            if (piWLIN[1]!=0) c1=c1+" ";
                            String cAux1="LOTE:"+rdr1.getString(3).trim();
                            if(!rdr1.getString(4).trim().equals(""))cAux1=cAux1+" Cad:"+rdr1.getString(4).trim();
                            if(!rdr1.getString(5).trim().equals(""))cAux1=cAux1+" Con:"+rdr1.getString(5).trim();
                            if(!rdr1.getString(10).trim().equals(""))cAux1=cAux1+" Env:"+rdr1.getString(10).trim();
                            if(!rdr1.getString(11).trim().equals(""))cAux1=cAux1+" Fab:"+rdr1.getString(11).trim();
                            if(cAux1.length()>piWLIN[2]){
                                c2=cAux1.substring(0,piWLIN[2]);
                            }else{
                                c2=MdShared.RPAD(cAux1,piWLIN[2]);
                            }

                            if (piWLIN[3]!=0) c2=c2+" ";

                        }else {

                            if (piWLIN[0]!=0){
                                String cAux1=rdr1.getString(4).trim();
                                if (cAux1.length()>piWLIN[0]) {
                                    c1 = cAux1.substring(0, piWLIN[0]);
                                }else{
                                    c1 = MdShared.RPAD(cAux1, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1]!=0) c1=c1+" ";

                            if (pcIDes.trim().equals("1")) {
                                c2=rdr1.getString(5).trim();
                                if (c2.length()>piWLIN[2]) {
                                    c2=c2.substring(0,piWLIN[2]);
                                }else{
                                    c2=MdShared.RPAD(c2, piWLIN[2]);
                                }
                                if (piWLIN[3]!=0) c2=c2+" ";
                            }

                        }

                        if (pcIExi.trim().equals("1")) {
                            c3=rdr1.getString(6).trim();
                            if (c3.length()>piWLIN[4]) {
                                c3=c3.substring(0,piWLIN[4]);
                            }else{
                                c3=MdShared.LPAD(c3,piWLIN[4]);
                            }
                            if (piWLIN[5]!=0) c3=c3+" ";
                        }

                        if (pcIAgr.trim().equals("1")) {
                            c4=rdr1.getString(8).trim();
                            if (c4.length()>piWLIN[6]) {
                                c4=c4.substring(0,piWLIN[6]);
                            }else{
                                c4=MdShared.LPAD(c4,piWLIN[6]);
                            }
                            if (piWLIN[7]!=0) c4=c4+" ";
                        }

                        if (pcIRes.trim().equals("1")) {
                            String cAux1=rdr1.getString(9).trim();
                            if (cAux1.length()>piWLIN[8]) {
                                c5=cAux1.substring(0,piWLIN[8]);
                            }else{
                                c5=MdShared.LPAD(cAux1,piWLIN[8]);
                            }
                            if (piWLIN[9]!=0) c5=c5+" ";
                        }

                        if (pcITar.trim().equals("1")) {
                            c6=rdr1.getString(10).trim();
                            if (c6.length()>piWLIN[10]) {
                                c6=c6.substring(0,piWLIN[10]);
                            }else{
                                c6=MdShared.LPAD(c6,piWLIN[10]);
                            }
                            if (piWLIN[11]!=0) c6=c6+" ";
                        }

                        if (pcIImp.trim().equals("1")) {
                            String cAux1=rdr1.getString(11).trim();
                            if (cAux1.length()>piWLIN[12]) {
                                c7=cAux1.substring(0,piWLIN[12]);
                            }else{
                                c7=MdShared.LPAD(cAux1,piWLIN[12]);
                            }
                            if (piWLIN[13]!=0) c7=c7+" ";
                        }

                        if (pcIUnd.trim().equals("1")) {
                            c8=rdr1.getString(7).trim();
                            if (c8.length()>piWLIN[14]) {
                                c8=c8.substring(0,piWLIN[14]);
                            }else{
                                c8=MdShared.LPAD(c8,piWLIN[14]);
                            }
                            if (piWLIN[15]!=0) c8=c8+" ";
                        }

                        //TOTAL LINEA
                        cLinea=c1+c2+c3+c4+c5+c6+c7+c8;
                        // Lines are cut or padded to exactly 48 characters.
                        if(cLinea.length()>48){
                            cLinea=cLinea.substring(0,48);
                        }else{
                            cLinea=MdShared.RPAD(cLinea,48);
                        }

                        mmOutputStream.write(cLinea.getBytes());
                        iLin=iLin+1;

                        //TOTAL LINEAS
                        dSumSig=dSumSig+rdr1.getFloat(12);

                        // Optional pause after each detail line.
                        if(piRetardoBTli!=0)Retardo(piRetardoBTli);

                    }while(rdr1.moveToNext());
                }
                rdr1.close();

                //TOTAL
                if(dSumSig!=0){
                    // The total uses piUSUImp integer digits and two decimals.
                    c1=" TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig,piUSUImp,2);
                    cBlanco=MdShared.LPAD(c1,47)+" ";
                    mmOutputStream.write(cBlanco.getBytes());
                    iLin=iLin+1;
                }

                //5 Lineas finales
                Retardo(piRetardoBT);
                // Five blank 48-character lines advance the paper; this path sends no cut command.
                cBlanco=" "+MdShared.Repite(" ",46)+" ";
                mmOutputStream.write(cBlanco.getBytes());
                mmOutputStream.write(cBlanco.getBytes());
                mmOutputStream.write(cBlanco.getBytes());
                mmOutputStream.write(cBlanco.getBytes());
                mmOutputStream.write(cBlanco.getBytes());

                plEmpieza=true;
                plImprimiendo=true;

            } catch (NullPointerException e){
                piERROR_CODE=7;
                pcERROR_MENS=cTipoAct+e.getMessage();
            } catch (Exception e){
                piERROR_CODE=8;
                pcERROR_MENS=cTipoAct+e.getMessage();
            }
            return null;
        }

        /**
         * Closes the connection and shows either the error or the blocking confirmation; unlike
         * the other tasks it does not dismiss progress here.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            myBBTAdapter.close();
            Retardo(piRetardoBT);
            myBBTAdapter.close();

            String cMensa = pcERROR_MENS;
            String cMensa1 = "";
            switch (piERROR_CODE){
                case 3:
                case 4:
                    cMensa1="(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1="(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1="(Cerrando dispositivo)";
                    break;
            }
            if(!cMensa.trim().equals(""))   {
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }else{
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    };

	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {


		/**
		 * Connection opened in doInBackground and closed in onPostExecute.
		 */
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		
		@Override
		protected void onPreExecute() { // Carga la barra de progreso
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		/**
		 * Raw 60-column printing for type-1 printers with page handling, without newline bytes.
		 * After each detail line iLin is compared with piXXPapel − piXXCorte − 3 (two less for
		 * license "DSG"). Past that limit a running subtotal is printed, the paper is skipped with
		 * pSALTA and the headings are repeated.
		 */
		protected Integer doInBackground(String... valores) {
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try{
				// A message from an earlier stage ends the task before anything is written.
				if(!pcERROR_MENS.trim().equals("")) return null;
				//BLUETOOTH
				
				Retardo(piRetardoBT);
				
				int iPag;
				int iLin;
				Float dSumSig;
				dSumSig = Float.valueOf(0);
				String cLinea;
   				//CABECERA
		    		CargaCABEBT();
		    		
   				//PAGINAS
		 			iPag = 0;
		    		iLin = 0;
		    		String cQuery = "";
		    		cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
		    				     "FROM TmpImp "+
		    				     "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
		    				     "ORDER BY fcImpTip, fiImpLin";
		    		Cursor rdr1 = dbT.rawQuery(cQuery, null);
		    		boolean lInicio = true;
		    		int iAncho;
		    		iAncho = 60;
		    		if (rdr1.moveToFirst()) {
		    			do{
		    				if (lInicio == true) {
		    					lInicio = false;
		    					iPag = iPag + 1;
		    	    			
		    					// These licenses get two extra blank lines before the headings,
		    					// counted in iLin.
		    					if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {

		    						cLinea = MdShared.Repite(" ",iAncho);		    					
		    						mmOutputStream.write(cLinea.getBytes());
		    						cLinea = MdShared.Repite(" ",iAncho);
		    						mmOutputStream.write(cLinea.getBytes());
		    						iLin = iLin + 2;
		    					}

		    					//Primera LINEA 
		    					cLinea  = "  =ENTRADA INVENTARIO=  ";
		    					cLinea += MdShared.Repite(" ",9);
		    						cLinea += "Agente("+String.format(Locale.getDefault(), "%03d", piAge)+")";
		    					cLinea += MdShared.Repite(" ",9);
		    						cLinea += "Emisor("+pcShEmisor+")";
		    					cLinea = MdShared.LPAD(cLinea,iAncho);		    					
		    					mmOutputStream.write(cLinea.getBytes());
		    					iLin++;

		    					//Segunda LINEA 
		    					cLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();  
		    					cLinea = MdShared.LPAD(cLinea,iAncho);
		    					// The date and heading lines are wrapped in pSUBRASI and pSUBRANO.
		    					pSUBRASI();
		    					mmOutputStream.write(cLinea.getBytes());
		    					pSUBRANO();
		    					iLin++;		    					
		    					
		    					//Tercera LINEA
		    					//TITULO
		    					cLinea = pcWTITU;
		    					pSUBRASI();
		    					mmOutputStream.write(cLinea.getBytes());
		    					pSUBRANO();
		    					iLin++;
		    					
		    					if (piRetardoBTli != 0) Retardo(piRetardoBTli);
		    				}
		    					//Imprime linea de Item y Condicion
		    					String cT1 = "";
		    					String cT2 = "";
		    					String cT3 = "";
		    					String cT4 = "";
		    					String cT5 = "";
		    					String cT6 = "";
		    					String cT7 = "";
		    					String cT8 = "";
		    					// Lot rows blank the code column and put the lot text in the
		    					// description slot, as in the other tasks.
		    					if (rdr1.getString(2).trim().equals("TZ")) {
		    						if (piWLIN[0] != 0) cT1 = MdShared.Repite(" ",piWLIN[0]);									//Cab
		    						if (piWLIN[1] != 0) cT1 += " ";						
		    						String cAuxT2 = "LOTE:" + rdr1.getString(3).trim();
		    						if (!rdr1.getString(4).trim().equals("")) cAuxT2 = cAuxT2 + " Cad:" + rdr1.getString(4).trim();
		    						if (!rdr1.getString(5).trim().equals("")) cAuxT2 = cAuxT2 + " Con:" + rdr1.getString(5).trim();
		    						if (!rdr1.getString(10).trim().equals("")) cAuxT2 = cAuxT2 + " Env:" + rdr1.getString(10).trim();
		    						if (!rdr1.getString(11).trim().equals("")) cAuxT2 = cAuxT2 + " Fab:" + rdr1.getString(11).trim();
		    						if (cAuxT2.length() > piWLIN[2])							
			    						cT2 = cAuxT2.substring(0,piWLIN[2]);
		    						else
			    						cT2 = MdShared.RPAD(cAuxT2,piWLIN[2]);
		    						if (piWLIN[3] != 0) cT2 += " ";
		    						
		    					} else {
			    					if (piWLIN[0] != 0) {
			    						String cAuxT1 = rdr1.getString(4).trim();
			    						if (cAuxT1.length() > piWLIN[0])							
			    							cT1 = cAuxT1.substring(0,piWLIN[0]);
			    						else
			    							cT1 = MdShared.RPAD(cAuxT1,piWLIN[0]);
		    						}
		    						if (piWLIN[1] != 0) cT1 += " ";						
		    						if (pcIDes.trim().equals("1")) {
			    						cT2 = rdr1.getString(5).trim();												//Des
			    						if (cT2.length() > piWLIN[2])							
			    							cT2 = cT2.substring(0,piWLIN[2]);
			    						else
			    							cT2 = MdShared.RPAD(cT2,piWLIN[2]);
			    						if (piWLIN[3] != 0) cT2 += " ";						
		    						}
		    					}
		    					if (pcIExi.trim().equals("1")) {
		    						cT3 = rdr1.getString(6).trim();												//Existencias
		    						if (cT3.length() > piWLIN[4])							
		    							cT3 = cT3.substring(0,piWLIN[4]);
									else
		    							cT3 = MdShared.LPAD(cT3,piWLIN[4]);
		    						if (piWLIN[5] !=0) cT3 += " ";
		    					}
		    					
								if (pcIAgr.trim().equals("1")) {
									cT4 = rdr1.getString(8).trim();
		    						if (cT4.length() > piWLIN[6])							
		    							cT4 = cT4.substring(0,piWLIN[6]);
									else
		    							cT4 = MdShared.LPAD(cT4,piWLIN[6]);
		    						if (piWLIN[7] !=0) cT4 += " ";
								}
								
								if (pcIRes.trim().equals("1")) {
									String cAuxT5 = rdr1.getString(9).trim();
		    						if (cAuxT5.length() > piWLIN[8])							
		    							cT5 = cAuxT5.substring(0,piWLIN[8]);
									else
		    							cT5 = MdShared.LPAD(cAuxT5,piWLIN[8]);
		    						if (piWLIN[9] !=0) cT5 += " ";
								}

								if (pcITar.trim().equals("1")) {
									String cAuxT6 = rdr1.getString(10).trim();
									if (cAuxT6.length() > piWLIN[10])							
		    							cT6 = cAuxT6.substring(0,piWLIN[10]);
									else
		    							cT6 = MdShared.LPAD(cAuxT6,piWLIN[10]);
		    						if (piWLIN[11] !=0) cT6 += " ";
								}
								
								if (pcIImp.trim().equals("1")) {
									String cAuxT7 = rdr1.getString(11).trim();
		    						if (cAuxT7.length() > piWLIN[12])							
		    							cT7 = cAuxT7.substring(0,piWLIN[12]);
									else
		    							cT7 = MdShared.LPAD(cAuxT7, piWLIN[12]);
		    						if (piWLIN[13] !=0) cT7 += " ";
								}

								if (pcIUnd.trim().equals("1")) {
									cT8 = rdr1.getString(7).trim(); //Und
									if (cT8.length() > piWLIN[14])							
										cT8 = cT8.substring(0,piWLIN[14]);
									else
										cT8 = MdShared.LPAD(cT8,piWLIN[14]);
		    						if (piWLIN[15] !=0) cT8 += " ";
								}
								
	    						// Code 10, description 25 and counted 7 give 45 characters, padded
	    						// to 60.
	    						cLinea = cT1+cT2+cT3+cT4+cT5+cT6+cT7+cT8;
		    					if (cLinea.length() > iAncho)							
		    						cLinea = cLinea.substring(0,iAncho);
		    					else
		    						cLinea = MdShared.RPAD(cLinea,iAncho);
		    					
	    						mmOutputStream.write(cLinea.getBytes());
		    					iLin++;
		    					// Lot rows add 0 because their fdImpo is 0.
		    					dSumSig += rdr1.getFloat(12);
		    					
		    					if (piRetardoBTli != 0) Retardo(piRetardoBTli);	
    						
	    					int iTotal;
	    					// With a page length of 66 the limit is 66 − 6 − 3 = 57, so a break
	    					// follows the 58th counted line, heading lines included.
	    					iTotal = piXXPapel - piXXCorte - 3;
	    					if (pcShLicencia.trim().equals("DSG")) iTotal = iTotal - 2;
		    				// iLin restarts at 0 and is then raised by the repeated heading lines.
		    				if (iLin > iTotal) {
	   							iPag = iPag + 1;
	   							iLin = 0;
		    	 				
//		    	 				SUMA Y SIGUE
	    						if (dSumSig != 0) {
	    							// The subtotal uses 5 integer digits; a larger sum loses its
	    							// leading digits in fFormataImp.
	    							cLinea = " Suma y Sigue "+fFormataImp(dSumSig,5,2);
	    							cLinea = MdShared.LPAD(cLinea,iAncho);
	    							mmOutputStream.write(cLinea.getBytes());
	    							
	    							if (pcShLicencia.trim().equals("DSG")) {
		    							// The skip is piXXCorte + 2 = 8 lines, or 10 for DSG.
		    							// Without a subtotal it skips one line more, 9 or 11.
		    							pSALTA(piXXCorte+4);
		    	 						iPag = iPag + 1;
	    							}else{
		    							pSALTA(piXXCorte+2);
		    	 						iPag = iPag + 1;
	    							}
	    						}else {
	    							if (pcShLicencia.trim().equals("DSG")) {
		    							pSALTA(piXXCorte+5);
	    								iPag = iPag + 1;
	    							} else {
		    							pSALTA(piXXCorte+3);
	    								iPag = iPag + 1;
	    							}
	    						}
		    						
	    						/* CABECERA NUEVA PAGINA */
	    	 					if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
		    						// On continuation pages the same licenses get two blank lines
		    						// again.
		    						cLinea = MdShared.Repite(" ",iAncho);		    					
		    						mmOutputStream.write(cLinea.getBytes());
		    						cLinea = MdShared.Repite(" ",iAncho);		    							
		    						mmOutputStream.write(cLinea.getBytes());
			    					iLin = iLin + 2;
			    				}
	    					
	    						//Primera LINEA 
	    						cLinea  = MdShared.Repite(" ",20) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ",20);
	    						mmOutputStream.write(cLinea.getBytes());
	    						iLin++;

	    						//Segunda LINEA 
	    						cLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();  
	    						cLinea = MdShared.LPAD(cLinea,iAncho);
		    					pSUBRASI();
	    						mmOutputStream.write(cLinea.getBytes());
		    					pSUBRANO();
	    						iLin++;
	    					
	    						//Tercera LINEA
	    						//TITULO
	    						cLinea = pcWTITU;
		    					pSUBRASI();
	    						mmOutputStream.write(cLinea.getBytes());
		    					pSUBRANO();
	    						iLin++;
    		    					
	    						if (piRetardoBTli != 0) Retardo(piRetardoBTli);
	    					}
	    			}while(rdr1.moveToNext());
	    		}
	    		rdr1.close();
			
		    	//TOTAL 
	    		if (dSumSig != 0) {
	    			// The final total also uses 5 integer digits.
	    			cLinea = " TOTAL ENTRADA INVENTARIO " + fFormataImp(dSumSig, 5, 2);
	    			cLinea = MdShared.LPAD(cLinea,iAncho);
	    			mmOutputStream.write(cLinea.getBytes());
	    			iLin++;
	    			
	    		}
		    	// SALTO A FINAL DE PAGINA
	    		Retardo(piRetardoBT);
	    		// Skips the remaining piXXPapel − iLin lines of the page, then sends 60 spaces.
	    		pSALTAFINAL(piXXPapel-iLin);

	    		plEmpieza = true;
	    		plImprimiendo = true; 
				
			}catch(NullPointerException e){
    			piERROR_CODE  = 7;
    			pcERROR_MENS = "Imprimiendo " + e.getMessage();
    			return null;
			}catch(Exception e){
    			piERROR_CODE  = 8;
    			pcERROR_MENS = "Imprimiendo " + e.getMessage();
    			return null;
			}			
			return null;
		}

    	@Override
	    protected void onPostExecute(Integer bytes) {	    	   
	         myBBTAdapter.close();
	         String cMensa = "";
	         String cMensa1 = "";
            		   
	         Retardo(piRetardoBT);
	         myBBTAdapter.close();
	         cMensa = pcERROR_MENS;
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
		     
		     if (!cMensa.trim().equals("")) {
		    	 AvisoSale("ERROR IMPRESION",cMensa1, cMensa);  
		     } else {
		    	 // Pregunta confirmación de impresión finalizada
		    	 DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
	    	 }
         }
	} //Fin Asyntask ImprimiendoBT     

	private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {


		/**
		 * Connection opened in doInBackground and closed in onPostExecute.
		 */
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		
		@Override
		protected void onPreExecute() { // Carga la barra de progreso
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		/**
		 * Raw 60-column output for the K419 printer: each detail line gets a 5-space margin and a
		 * '\n' byte. There are no page breaks, and the run ends with three 60-space lines.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			
			int iLin=0;
			float dSumSig=0;
			
			myBBTAdapter= new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();

			try {
				
				// The whole job is skipped when an earlier stage left a message.
				if (pcERROR_MENS.trim().equals(""))
				{
					
					Retardo(piRetardoBT);
								
					// Crea la cabecera
							
					CargaCABEBT();
							
					// Impresión de los distintos rubros (movimientos)
					boolean lInicio=true;
					String   c1;
					String   c2;
					String   c3;
					String   c4;
					String   c5;
					String   c6;
					String   c7;
					String   c8;
					String   cLinea;
					String   cLinea1;
					String   cBlanco;
					
					c1="";c2="";c3="";c4="";c5="";c6="";c7="";c8="";
					String cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, "
							    + "       fcImpT8, fcImpT9, fdImpo "
							    + "  FROM TmpImp "
							    + " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
							    + " ORDER BY fcImpTip, fiImpLin";
					
					Cursor rdr1 = dbT.rawQuery(cQuery, null);
					if (rdr1.moveToFirst()==true) {	
						do
						{
							
							if (lInicio==true)
							{
								lInicio=false;
								// The leading blank lines carry no margin.
								cBlanco=MdShared.Repite(" ",60);
								mmOutputStream.write((cBlanco + '\n').getBytes());
								mmOutputStream.write((cBlanco + '\n').getBytes());
									
								// Establece como título el tipo y el titulo del formato de impresion.
								c1=MdShared.Repite(" ",20)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",20);
								// The 60-character centred title behind a 5-space margin makes 65
								// characters.
								c1="     "+c1; 
								mmOutputStream.write((c1 + '\n').getBytes());
								iLin=iLin+1;
								c1="Fecha :"+getFechaActual()+"  "+getHoraActual();
								// 59 + 1 = 60, then the 5-space margin.
								c1=MdShared.LPAD(c1,59)+" ";
								c1="     "+c1; 
								mmOutputStream.write((c1 + '\n').getBytes());
								cBlanco=MdShared.Repite("-",60);
								cBlanco="     "+cBlanco; 
								mmOutputStream.write((cBlanco + '\n').getBytes());
								iLin=iLin+1;
								c1="     "+pcWTITU; 
								mmOutputStream.write((c1 + '\n').getBytes());
								cBlanco=MdShared.Repite("-",60);
								mmOutputStream.write((cBlanco + '\n').getBytes());
								iLin=iLin+1;
								if (piRetardoBTli!=0) Retardo(piRetardoBTli);
							}
									
									
								// Vacia las columnas para el detalle de lineas
									
									
								c1="";
								c2="";
								c3="";
								c4="";
								c5="";
								c6="";
								c7="";
								c8="";
						
								// Lot rows blank the code column and put the lot text in the
								// description slot.
								if (rdr1.getString(2).trim().equals("TZ")) 
								{
									if (piWLIN[0]!=0) c1=MdShared.Repite(" ",piWLIN[0]);
									if (piWLIN[1]!=0) c1=c1+" ";
									String c21="LOTE:"+rdr1.getString(3).trim();
									if (!rdr1.getString(4).trim().equals("")) c21=c21+" Cad:"+rdr1.getString(4).trim();
									if (!rdr1.getString(5).trim().equals("")) c21=c21+" Con:"+rdr1.getString(5).trim();
									if (!rdr1.getString(10).trim().equals("")) c21=c21+" Env:"+rdr1.getString(10).trim();
									if (!rdr1.getString(11).trim().equals("")) c21=c21+" Fab:"+rdr1.getString(11).trim();
									if (c21.length()>piWLIN[2])
									{
										c2=c21.substring(0, piWLIN[2]);
									} else {
										c2=MdShared.RPAD(c21,piWLIN[2]);	
									}
									if (piWLIN[3]!=0) c2=c2+" ";
								}else{
									// Imprime el campo de referencia
									if (piWLIN[0]!=0) 
									{
										String c21=rdr1.getString(4).trim();
										if (c21.length()>piWLIN[0]) 
										{
											c1=c21.substring(0, piWLIN[0]);
										} else {
											c1=MdShared.RPAD(c21,piWLIN[0]);			
										}
									}
									if (piWLIN[1]!=0) c1=c1+" ";
									// Imprime el campo de descripcion
									if (pcIDes.trim().equals("1")) 
									{
										String c21 = rdr1.getString(5).trim();
										if (c21.length()>piWLIN[2]) 
										{
											c2=c21.substring(0, piWLIN[2]);
										} else {
											c2=MdShared.RPAD(c21,piWLIN[2]);			
										}
										if (piWLIN[3]!=0) c2=c2+" ";
									}
									
								}
									
								// Imprime el campo de cantidades en existencias
								if (pcIExi.trim().equals("1")) 
								{
									c3= rdr1.getString(6).trim();
									if (c3.length()>piWLIN[4]) 
									{
										c3=c3.substring(0, piWLIN[4]);
									} else {
										c3=MdShared.LPAD(c3, piWLIN[4]);			
									}
									if (piWLIN[5]!=0) c3=c3+" ";
								}		
								
								// Imprime el campo de cantidades en agrupacion
								if (pcIAgr.trim().equals("1")) 
								{
									c4= rdr1.getString(8).trim();
									if (c4.length()>piWLIN[6]) 
									{
										c4=c4.substring(0, piWLIN[6]);
									} else {
										c4=MdShared.LPAD(c4, piWLIN[6]);			
									}
									if (piWLIN[7]!=0) c4=c4+" ";
								}		
									
								// Imprime el campo de cantidades en reserva
								if (pcIRes.trim().equals("1")) 
								{
									c5= rdr1.getString(9).trim();
									if (c5.length()>piWLIN[8]) 
									{
										c5=c5.substring(0, piWLIN[8]);
									} else {
										c5=MdShared.LPAD(c5, piWLIN[8]);			
									}
									if (piWLIN[9]!=0) c5=c5+" ";
								}		
									
								// Imprime el campo de cantidades en tarifa
								if (pcITar.trim().equals("1")) 
								{
									c6= rdr1.getString(10).trim();
									if (c6.length()>piWLIN[10]) 
									{
										c6=c6.substring(0, piWLIN[10]);
									} else {
										c6=MdShared.LPAD(c6, piWLIN[10]);			
									}
									if (piWLIN[11]!=0) c6=c6+" ";
								}		
									
								// Imprime el campo de cantidades en importe
								if (pcIImp.trim().equals("1")) 
								{
									c7= rdr1.getString(11).trim();
									if (c7.length()>piWLIN[12]) 
									{
										c7=c7.substring(0, piWLIN[12]);
									} else {
										c7=MdShared.LPAD(c7, piWLIN[12]);			
									}
									if (piWLIN[13]!=0) c7=c7+" ";
								}		
									
								// Imprime el campo de unidades
								if (pcIUnd.trim().equals("1")) 
								{
									c8= rdr1.getString(7).trim();
									if (c8.length()>piWLIN[14]) 
									{
										c8=c8.substring(0, piWLIN[14]);
									} else {
										c8=MdShared.LPAD(c8, piWLIN[14]);			
									}
									if (piWLIN[15]!=0) c8=c8+" ";
								}		
									
								// Imprime linea DETALLE
									
								cLinea=c1+c2+c3+c4+c5+c6+c7+c8;
								// Cut or padded to 60 before the 5-space margin is added.
								if (cLinea.length()>60)
								{ 
									cLinea=cLinea.substring(0, 60);
								}else{ 
									cLinea=MdShared.RPAD(cLinea, 60);
								}	
								// Each detail line is 65 characters followed by a newline.
								cLinea1="     "+cLinea;
								mmOutputStream.write((cLinea1 + '\n').getBytes());
								iLin=iLin+1;
								dSumSig=dSumSig+rdr1.getFloat(12);
								if (piRetardoBTli!=0) Retardo(piRetardoBTli);
							} 	while (rdr1.moveToNext());
						}
									
						rdr1.close();
								
						if (dSumSig!=0)
						{
							// The total uses piUSUImp integer digits, right-aligned to 59 plus a
							// space behind the margin.
							cLinea=" TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig, piUSUImp, 2);
							cLinea=MdShared.LPAD(cLinea, 59)+" ";
							cLinea1="     "+cLinea;
							mmOutputStream.write((cLinea1 + '\n').getBytes());
							iLin=iLin+1;
						}
	
						Retardo(piRetardoBT);
								
						// cBlanco already ends with '\n' and another is appended, so each write
						// feeds two lines.
						cBlanco=MdShared.Repite(" ",60)+"\n";
						mmOutputStream.write((cBlanco + '\n').getBytes());
						cBlanco=MdShared.Repite(" ",60)+"\n";
						mmOutputStream.write((cBlanco + '\n').getBytes());
						cBlanco=MdShared.Repite(" ",60)+"\n";
						mmOutputStream.write((cBlanco + '\n').getBytes());
						
						plEmpieza=true;
						plImprimiendo=true;
				}
			} catch (NullPointerException e) {
				piERROR_CODE=7;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
			} catch (Exception e) {
				piERROR_CODE=8;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
			}
			
			return null;
		}

		/**
		 * Both close calls target the same adapter; progress is dismissed before the dialogs.
		 */
		@Override
		protected void onPostExecute(Integer bytes) {
			myBBTAdapter.close();

			String cMensa="";
			String cMensa1="";
			Retardo(piRetardoBT);
			myBBTAdapter.close();
			progress.dismiss();
			cMensa=pcERROR_MENS;
				// Codes 3–9 map to stage labels, and other codes leave the label empty.
				switch (piERROR_CODE)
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
				default:
					break;
			}
			if (!cMensa.trim().equals("")) 
			{
				AvisoSale("ERROR IMPRESION",cMensa1, cMensa);
			} else {
				DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);
			}
					
		}

	}


    /**
     * First stage of every output. It shows progress2, and in the background finds and opens the
     * printer (Bluetooth only) and calls CargaDatos to fill TmpImp. onPostExecute then shows any
     * error, or starts ImpresionBT, CreandoPDF or the Excel export and clears the three output
     * flags.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

		@Override
		    protected void onPreExecute() {			
				progress2.setTitle("leyendo información....");
				progress2.setMessage("Por favor espere.......");
				progress2.setCancelable(false);//hago que no se cierre más adelante
				progress2.setIndeterminate(true);			
				progress2.show();
			}
  
		/**
		 * Runs on a worker thread, and CargaDatos's database reads go through the activity's
		 * shared db.
		 */
		protected Integer doInBackground(String... params) {
			
			   // plFind and plOpen are kept in fields because ImpresionBT checks both again.
			   if (plBT) {
					 plFind = findBT();
					 if (plFind) {
						   // Con la impresora tipo 3 no se abre el puerto
						   if (oAgente.getImpresora() != 3) {
						       // plOpen set to true lets ImpresionBT proceed for type 3, whose
						       // connection findBT has already made.
						       plOpen = openBT();
						   } else {
							   plOpen = true;
						   };	
						   if (plOpen) {
							   CargaDatos();	
						   } else {
							   // Code 3 here means a connection failure; onPostExecute labels it
							   // as a Bluetooth connection error.
							   piERROR_CODE = 3;
							   pcERROR_MENS = "No se ha podido establecer conexion";
						   }
					 } else {
						   piERROR_CODE = 4;
						   pcERROR_MENS = "No encuentra dispositivo"; 
					 }
			   } else {
					 // PDF and Excel skip the device search and only load data.
					 if (plPDF || plExcell) {
						 CargaDatos(); 
					 }
			   }
		       return null;
		} // fin doInBackground 
			
		@Override
	    protected void onPostExecute(Integer bytes) {
		
		     // Runs on the main thread once the data is loaded.
		     progress2.dismiss();
		     String cMensa = "";
		     String cMensa1 = "";
		     
		     // This delay runs on the main thread before the result is shown.
		     Retardo(piRetardoBT);
		     
		     cMensa = pcERROR_MENS;
		     
		     // Labels differ from the print tasks for codes 3 and 4, matching the meanings Hilo
		     // gives them.
		     switch (piERROR_CODE) {
		       case 3:
		    	   cMensa1 = "(Error en la conexion bluetooth)";
		    	   break;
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
		     
		     // Any message stops here, and the output flags stay set.
		     if (!cMensa.trim().equals("")) {
		    	 AvisoSale("ERROR IMPRESION",cMensa1, cMensa);  
		     } else {
		    	 
		         // Exactly one output path runs per Hilo.
		         if (plBT) {
		    	     //Envia comandos imprimir por bluetooth
		    	     ImpresionBT();
		    	 } else {
		    		 if (plPDF) {
		    		     //Envia comandos imprimir por PDF
		    			 new CreandoPDF().execute();
		    		 } else if (plExcell = true) {
		    		     //Envia comandos imprimir por Excel
		    			 try {
							// After the 48-column path, arrTmp is empty and its rows are read back
							// from TmpImp first.
							if (arrTmp.isEmpty()) LeerExcell();
							writeExcel();
						} catch (Exception e) {
							e.printStackTrace();
						}
		    		 }
		    	 }
		    	 // Clearing the flags lets the next button tap choose a fresh output.
		    	 plPDF = false;
		    	 plBT = false;
		    	 plExcell = false;
		     }	    	   
	      }
	}

}
