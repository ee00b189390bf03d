/*
 * Produces the preload listing, which is the rows of the Precarga table joined to Articulos,
 * either on a Bluetooth receipt printer or as a PDF opened in a viewer. onCreate reads the column
 * flags, sort order, grouping level and tariff from the intent extras, opens the database and
 * loads the general and agent settings. Choosing Bluetooth or PDF runs Hilo, which finds and opens
 * the printer when needed and then calls CargaDatos to fill the TmpImp temporary table through
 * gestorIMP. On success Hilo starts either a print task chosen by printer type and paired-device
 * name, or CreandoPDF; each reads TmpImp back and formats it as 60- or 48-character lines or as
 * iText tables. The UI thread and the background tasks share state through fields such as
 * piERROR_CODE, pcERROR_MENS, piWLIN and pcWTITU, and blocking dialogs run a nested message loop
 * until the user answers.
 */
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

import androidx.core.content.FileProvider;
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

public class FrmImpriPrecarga extends Activity {

	//Proceso
	private TextView  tvTitu;
	private Button 	  btnSalir;
	private ImageButton imgBT;
	private ImageButton imgPDF;
	private Button  btnEmail;
	private LinearLayout lyEmail;
	/**
	 * Set by findBT, openBT, Hilo and the print tasks. Each onPostExecute maps codes 3 to 9 to a
	 * stage label shown with the message, and ImpresionBT resets it to 0 before a print task
	 * starts.
	 */
	private Integer piERROR_CODE=0; //CODIGO ERROR
	/**
	 * A non-empty value is the only failure signal between steps. Print tasks return early when it
	 * is set, and Hilo, CreandoPDF and the print tasks show an error dialog instead of going on.
	 * CargaCUERPO1/2 also set it when the query returns no rows, which stops printing even though
	 * they return true.
	 */
	private String  pcERROR_MENS=""; //Mensaje de error
	/**
	 * Lines per page as computed by TestOcupa, one entry per page starting at index 0. It is
	 * cleared with Arrays.fill on each TestOcupa call. Its 50 entries bound the page count, and an
	 * index past that throws inside TestOcupa's empty catch.
	 */
	private int		piLinporPag[] = new int[50]; //Lineas por pagina
	/**
	 * Lines left for article rows on a page that also carries the header and footer, as computed
	 * in TestOcupa.
	 */
	private int		piHuecoP=0;
	/**
	 * Lines per full page in TestOcupa's multi-page split. This split reserves a fixed 3 lines
	 * instead of the footer count.
	 */
	private int		piHuecoG=0;
	/**
	 * ImprimiendoBT and ImprimiendoBT2 set this true after their last write. beginListenForData
	 * resets it to false when it starts. Once it is true and no input is pending, the listener
	 * stops its loop, flushes the output and dismisses progress.
	 */
	private boolean plEmpieza=false;
	/**
	 * Becomes true only after a print task has written everything. While it is true, the exit
	 * button asks the user to confirm the print finished instead of leaving at once.
	 */
	private boolean plImprimiendo=false; //Si entra en imprimir o no
	/**
	 * Results of findBT and openBT as stored by Hilo. ImpresionBT starts a print task only when
	 * both are true.
	 */
	private boolean plFind=false;
	private boolean plOpen=false;
	/**
	 * Output mode. The Bluetooth or PDF button sets it before Hilo runs, and Hilo clears both
	 * flags after a successful load. plPDF also sends CargaDatos down the 60-column path whatever
	 * the printer type.
	 */
	private boolean plBT=false;
	private boolean plPDF=false;
	/**
	 * True only for printer type 3 when the matched device name contains "SW_". It selects the
	 * 60-column builders in CargaDatos and ImprimiendoBT3_1 in ImpresionBT. findBT assigns it only
	 * for type 3, so other types keep the initial false.
	 */
	private boolean plSewooGrande=false;
	/**
	 * findBT sets this to whether the matched device name contains "K419_6688". For printer type 1
	 * it picks ImprimiendoBT_1 over ImprimiendoBT.
	 */
	private boolean plK419=false;
	/**
	 * Read from the "sdBD" preference. True places the PDF, logo and article pictures under the
	 * app's external files folder; false places them under the app data folder.
	 */
	private boolean plSD;
	/**
	 * Shared by AvisoSale and DialogoAviso. Each call replaces it, so a button listener dismisses
	 * whichever dialog was created last.
	 */
	private Dialog customDialog = null;
	/**
	 * DialogoAviso creates this in yes/no mode. Its callback throws, so the nested Looper.loop()
	 * unwinds when the No button posts a message to it.
	 */
	private Handler handler = null;
	/**
	 * Spinner for CreandoPDF and the print tasks. progress2 belongs to Hilo, so the loading phase
	 * and the output phase each have their own dialog.
	 */
	private ProgressDialog progress;
	private ProgressDialog progress2;
	int counter;

	/**
	 * CreandoPDF adds the total footer unless this trims to "0". Nothing in this class changes it
	 * from its initial "1".
	 */
	private String pcFValorada="1";
	/**
	 * Licence code from the preferences, empty when unset. leeParametros must run before
	 * CargaParamLIN, which calls trim on it. "PJL" changes two column labels, and "CDM", "ETT",
	 * "CGM", "BRR" and "DSG" change ImprimiendoBT's page layout.
	 */
	private String pcShLicencia;

	/**
	 * Tariff choice from the intent, matched against "Tarifa-1" to "Tarifa-6". Any other value
	 * leaves the tariff at 0, so every line amount and the total come out as 0.
	 */
	private String pcVal;
	/**
	 * Grouping level from the intent. "Consumo", "Comercial", "Logistica" and "Almacenaje" set the
	 * divisor in CargaCUERPO1/2; any other value leaves the divisor at 0 and so disables grouping.
	 */
	private String pcAgru;
	/**
	 * Sort choice from the intent. "2" to "4" pick the ORDER BY in both loaders, "5" is honoured
	 * only by CargaCUERPO1, and anything else sorts by article code and presentation.
	 */
	private String pcOrd;
	/**
	 * Character 7 of the agent LIN string, which CargaParamLIN copies into piWLIN[5].
	 */
	private int piUSUTip;
	/**
	 * Character 22 of the LIN string. The values 3 and 1 change the label CargaParamLIN puts in
	 * pcWL[3].
	 */
	private int piUSUTipAgru;

	//Impresora USU
	private int piUSUPre;
	/**
	 * Character 10 of the LIN string, copied into piWLIN[8]. It reaches the title only when
	 * plUSUDto is true.
	 */
	private int piUSUDto;
	/**
	 * LIN characters 3 and 4 read as one number and copied into piWLIN[2]. For example "25" gives
	 * a width of 25.
	 */
	private int piUSUDes;
	/*Indican posición de las columnas usuario TIPOS ENTEROS PARAMETRIZABLES POR USUARIO*/
	private int piUSUCod;
	/**
	 * Character 6 of the LIN string, copied into piWLIN[4].
	 */
	private int piUSUCan;
	/**
	 * Character 12 of the LIN string. CargaParamLIN copies it into piWLIN[9], and ImprimiendoBT_1,
	 * ImprimiendoBT2, ImprimiendoBT3 and ImprimiendoBT3_1 pass it to fFormataImp as the number of
	 * integer digits of the total. It must therefore stay between 0 and 7.
	 */
	private int piUSUImp; //Posiciones del importe
	/**
	 * True when LIN character 11 is "0", which is the reverse of the other flags. When true it
	 * adds the pcWL[8] piece to CargaParamLIN's title.
	 */
	private boolean plUSUDto;
	/**
	 * CargaParamUSU only ever sets these separator flags to true, never back to false. A flag set
	 * by an earlier call therefore stays set for the life of the activity.
	 */
	private boolean plUSUSepCan;
	private boolean plUSUSepPre;
	private boolean plUSUSepDto;
	private boolean plUSUSepImp;
	private boolean plUSUSepLog;
	private boolean plUSUSepTip;
	/*Separacion plUSU* TIPOS BOOLEANOS PARAMETRIZABLES POR USUARIO*/
	private boolean plUSUSepCod;
	private boolean plUSUSepDes;
	/**
	 * LIN character 20. When true, CargaParamLIN, CargaCABEBT and CargaCABEBT2 add 4 to the code
	 * width. That matches the slash and 3-digit presentation that CargaCUERPO1/2 append to every
	 * code.
	 */
	private boolean plUSUImpPress;
	/**
	 * LIN characters 13 and 14, copied into piWLIN[10] and piWLIN[3] by CargaParamLIN.
	 */
	private int  piUSULot, piUSUAgru;

	//Impresora LIN
	private int  piXXCab;
	/**
	 * TestOcupa sets this to 6, so it stays 0 until CargaDatos has run. ImprimiendoBT uses it both
	 * for rows per page and for the feed at each page break.
	 */
	private int  piXXCorte; //Lineas de corte
	/**
	 * Together with piXXCab and piXXLin, counts TmpImp records by type: header (C, D, F), line (L)
	 * and footer (N, P to V, X). TestOcupa recounts them from zero on each call.
	 */
	private int  piXXPie;
	private int  piXXLin;
	/**
	 * TestOcupa sets this to 1 and adds it to the line count when it computes the last page.
	 */
	private int  piXXLibre; //Lineas libres
	/**
	 * Printable lines per sheet, taken from the agent in CargaAgente. TestOcupa and ImprimiendoBT
	 * derive page sizes from it, and ImprimiendoBT feeds what is left of the sheet at the end.
	 */
	private int  piXXPapel; //numero de lineas de impresion

	/**
	 * Pause in milliseconds from the "retardobt" preference, 0 when unset. Retardo sleeps for it
	 * between Bluetooth steps, including once for each name pattern that findBT tests.
	 */
	private int piRetardoBT; //Retardo para BT
	/**
	 * Per-row pause from the "retardobtli" preference. The print tasks sleep for it after each
	 * row, so 20 ms over 200 rows adds 4 seconds.
	 */
	private int piRetardoBTli; //Retardo para linea en BT
	//Totalizadores
	private float pdTOTAL;
	/**
	 * Incremented once per row in CargaCUERPO1/2.
	 */
	private float pdTOTLI;

	/**
	 * The eight pcI* flags are characters 0 to 7 of the "Camp" extra, and "1" turns a column on.
	 * The code column also needs character 11 of the agent IMP string to be "1" before the
	 * Bluetooth title includes it.
	 */
	private String pcICod;
	private String pcIDes; //Mostrar descripcion
	private String pcIExi; //Mostrar existencias
	private String pcIAgr; //Mostrar agrupa
	private String pcIRes; //Mostrar residual
	private String pcITar; //Mostrar tarifa
	private String pcIImp; //Mostrar importe
	private String pcIUnd; //Mostrar unidades
	/**
	 * Raw "Camp" extra. It needs at least 8 characters or the substring calls in onCreate throw.
	 * It is also stored with every TmpImp line record.
	 */
	private String pcCampos;

	/**
	 * CargaPath sets this to logo.jpg in the PDF folder. CreandoPDF skips the logo when the file
	 * is missing.
	 */
	private String pcNomLogo;
	/**
	 * Full PDF path built by CargaPath, written by CreandoPDF and opened by AbrirPDF.
	 */
	private String pcNomFac;
	/**
	 * Base file name. Being static, it is shared by every instance of this class; onCreate sets it
	 * to "Precarga" and CargaPath appends the date.
	 */
	private static String pcNomFichero;
	
	/**
	 * Character 12 of the general FUN string. Any value other than "0" makes the loaders ask
	 * gestorALMTRZ about each article and store the answer with the line.
	 */
	private String pcTipoTRZ;

	//Generales
	private General oGeneral;
	/**
	 * Quantity decimals from the general settings. fFormataVer uses it for quantity and rest, and
	 * CargaParamLIN uses it to size the quantity title.
	 */
	private int piDeciCan;
	/**
	 * Tariff decimals from the general settings, used when the loaders format the tariff column.
	 */
	private int piDeciPre;
	
	//Agente
	private Agente oAgente;
	/**
	 * Agent code from the general settings. With 0 no agent is loaded, oAgente stays null and no
	 * output starts automatically. It is printed with %03d, so codes up to 999 keep three digits
	 * and larger codes make the header one character longer.
	 */
	private int    piAge;
	
    /**
     * Substrings tested against paired device names in findBT. For each device the patterns are
     * tried in array order. "SW_" and "K419_6688" also set plSewooGrande and plK419.
     */
    private static String[] pcTiposBT = {"BT-PTR","BT-200","BT-100","BT230","BT220","XXXXJ","Mobile Printer","MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","SW_","K419_6688"};

	//BBDD
	private GestorBD myBDAdapter; // El gestor de la BD
    /**
     * Connection opened by AbrirBD and used by the gestors and the loaders. CreandoPDF and the
     * print tasks open their own GestorBD connections, and Salida closes this one.
     */
    private SQLiteDatabase db;
    //Parametros generales del sistema
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorTmpImpInv gestorIMP;

	//Impresion
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * RFCOMM socket from openBT, opened only for printer types other than 3; type 3 goes through
	 * bluetoothPort instead.
	 */
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;

	/**
	 * Streams of mmSocket. ImprimiendoBT, ImprimiendoBT_1 and ImprimiendoBT2 write the listing to
	 * the output stream, and beginListenForData polls the input stream.
	 */
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;

	/**
	 * 1024-byte buffer in which beginListenForData gathers bytes up to a newline.
	 * readBufferPosition is the next free index and goes back to 0 after each newline.
	 */
	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * Volatile so that a change made by closeBT or by the listener itself is seen by the listener
	 * loop on its own thread.
	 */
	volatile boolean stopWorker;

	//Imprimir PDF
    private Font arial20;
    /**
     * These fonts are assigned only in CreandoPDF.doInBackground. CABPDF, TipoDocu, TituLin,
     * LINEAPDF and PIEPDF read them, so they must run after that point.
     */
    private Font arial15;
    private Font arial;
    private Font arialSmall;
    
    //Impresora BT Sewoo
	private BluetoothPort bluetoothPort;
	/**
	 * Thread running a RequestHandler for the port. findBT interrupts any live one before starting
	 * a new one, and Salida interrupts it on exit.
	 */
	private Thread hThread;
	/**
	 * Column title line. CargaParamLIN builds one version, which CargaCABE1/2 store in TmpImp. The
	 * Bluetooth tasks rebuild it with CargaCABEBT or CargaCABEBT2 before printing, so the printed
	 * title comes from those two.
	 */
	private String pcWTITU=""; //Titulo,
	/**
	 * Title pieces that CargaParamLIN joins into pcWTITU. Indexes 0 to 10 hold labels padded with
	 * spaces and cut to column widths; indexes 11 to 16 hold one space or nothing as separators.
	 */
	private String pcWL[] = new String[50]; //Lineas impresion
	/**
	 * CargaCABEBT and CargaCABEBT2 use slots 0 to 15.
	 *
	 * Column layout. Even indexes are column widths, and the odd index after each one, when
	 * non-zero, adds a separating space. For example, piWLIN[4]=5 with existencias "12" gives a
	 * 5-character cW4, plus a space if piWLIN[5] is non-zero.
	 *
	 * Column layout for the listing: each even index holds a column width and the following odd
	 * index, when non-zero, adds one separator space after that column. The pairs are 0/1 code,
	 * 2/3 description, 4/5 fcImpT4, 6/7 fcImpT6, 8/9 fcImpT7, 10/11 fcImpT8, 12/13 fcImpT9 and
	 * 14/15 fcImpT5.
	 */
	private int piWLIN[] = new int[50]; //Tamaños de impresion

	/**
	 * Index 0 is not read by TituLin; slots 1 to 8 hold the column titles.
	 *
	 * Only indices 4 to 8 are read, as column labels for the optional columns.
	 */
	private String listaCampos[] = new String[9] ;
	/**
	 * Number of PDF columns: the 3 fixed ones plus one for each optional column switched on, so
	 * between 3 and 8. It picks the width set in LINEAPDF and TituLin and bounds the listaCampos
	 * indexes read in CreandoPDF.
	 */
	public int piNumCamposMinimo = 0;

	/**
	 * Created fresh in ImprimiendoBT3 and ImprimiendoBT3_1 and used only there, after findBT has
	 * connected bluetoothPort.
	 */
	private ESCPOSPrinter escposPrinter;
	
	/**
	 * Reads the intent extras, builds the PDF column titles, wires the buttons and loads the
	 * settings. Each loading step depends on the one before: the gestors need db, CargaGenerales
	 * needs gestorGEN, and CargaAgente needs oGeneral. When an agent loads and FrmStart.lshSiPDF
	 * is false, the Bluetooth button is clicked from code, so printing starts with no user input.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_precarga);
		//Proceso
		progress = new ProgressDialog(FrmImpriPrecarga.this);
        progress2 = new ProgressDialog(FrmImpriPrecarga.this);
		// getExtras() returns null when the intent carries no extras. This screen must therefore
		// be started with Ord, Val, Agru and Camp set.
		Bundle bundle = getIntent().getExtras() ;

		pcOrd = bundle.getString("Ord") ;
		pcVal = bundle.getString("Val") ;
		pcAgru = bundle.getString("Agru") ;
		pcCampos = bundle.getString("Camp") ;

		//Nombre fichero PDF
		pcNomFichero = "Precarga";

		// Each of the eight Camp characters is a column flag. For example "11101010" turns on
		// code, description, existence, rest and amount and turns off grouping, tariff and units.
		pcICod = pcCampos.substring(0, 1);
		pcIDes = pcCampos.substring(1, 2);
		pcIExi = pcCampos.substring(2, 3);
		pcIAgr = pcCampos.substring(3, 4);
		pcIRes = pcCampos.substring(4, 5);
		pcITar = pcCampos.substring(5, 6);
		pcIImp = pcCampos.substring(6, 7);
		pcIUnd = pcCampos.substring(7, 8);

		// The three fixed PDF titles take indexes 1 to 3, and each optional column that is on
		// takes the next index in the fixed order grouping, rest, value, amount, units. With
		// "11101010", index 4 is " Resto", index 5 is " Importe", the count ends at 5, and higher
		// indexes stay null.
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
		// While plImprimiendo is true, leaving goes through a blocking yes/no dialog whose Yes
		// button runs Salida.
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (plImprimiendo==true){
					DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
				}else{ //ya he finalizado
					Salida();
				}
			}
		});

		//IMPRESION BT
		imgBT = (ImageButton)findViewById(R.id.imgBt);
		// The PDF button is hidden, leaving Bluetooth as the only output. CargaParametros must run
		// before Hilo so that widths are loaded and Acera has run before CargaDatos writes to
		// TmpImp.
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
		// CargaPath must succeed first because it sets pcNomFac and pcNomLogo, which CreandoPDF
		// and AbrirPDF read. The button is then disabled, so a second tap cannot start another
		// load.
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

		// The later steps run only if the database opened, and in dependency order: gestors,
		// Bluetooth delays, general settings, then the agent.
		if (AbrirBD()){
			CargaGestores();
			CargaRetardoBT();
			if (CargaGenerales()){
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// getFun() must be at least 13 characters long, or this substring throws here in
				// onCreate.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				piAge	  = oGeneral.getAge();
				// An agent code of 0 skips loading the agent, so oAgente stays null. The output
				// buttons then fail inside CargaParametros's try block, which shows an error
				// dialog.
				if (piAge!=0){
					if (CargaAgente()){
						// When FrmStart.lshSiPDF is false, the Bluetooth path starts exactly as if
						// the user had pressed its button.
						if (!FrmStart.lshSiPDF){
							imgBT.performClick();
						}
					}
				}
			}else{
				AvisoSale("Impresion precarga","Error generales","");	
			}			
		}else{
			// AvisoSale's Accept button runs Salida, which closes the handles and finishes the
			// activity.
			AvisoSale("Impresion precarga","No existe Base de Datos","");
			finish();
		}
	}

	/**
	 * Both delays default to 0. With no stored preference, Retardo returns at once and no per-row
	 * pause is taken.
	 */
	public void CargaRetardoBT(){
		SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		piRetardoBT   = prefe.getInt("retardobt", 0); //Valor por defecto
		piRetardoBTli = prefe.getInt("retardobtli", 0); //Valor por defecto
	}
	
	/**
	 * Loads the user widths and line labels from the agent's LIN string, then calls
	 * gestorIMP.Acera() before CargaDatos fills TmpImp. Every branch makes the same three calls,
	 * so printer types 1, 2 and 3 always get them and any other type gets none. Any failure,
	 * including a null oAgente, ends in the AvisoSale dialog.
	 */
	private void CargaParametros(){
		try {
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
	
	/**
	 * Fills TmpImp with header, line and footer records, then sizes the pages with TestOcupa. PDF
	 * output and printer type 1 use the 60-column builders. Types 2 and 3 use them only for a
	 * "SW_" device and otherwise use the 48-column builders. Each stage runs only if the one
	 * before returned true, and the first failing stage leaves its message in pcERROR_MENS for
	 * Hilo to show.
	 */
	private void CargaDatos(){
		try {

			// plPDF takes priority over the printer type, so a PDF is always built from the
			// 60-column records.
			if (oAgente.getImpresora()==1 || plPDF){
				//CABECERA
				if (CargaCABE1()){
					//CUERPO
					if (CargaCUERPO1()){
						//PIE
						if (CargaPIE1()){
							TestOcupa();
						}else{
							pcERROR_MENS = "Error cargando Pie";
						}
					}else{
						pcERROR_MENS = "Error cargando Cuerpo";
					}
				}else{
					pcERROR_MENS = "Error cargando Cabecera";
				}
			}else{
				if (oAgente.getImpresora()==2 || oAgente.getImpresora()==3){
					// findBT sets plSewooGrande only for type 3, so type 2 always reaches the
					// 48-column branch.
					if (plSewooGrande){
						//CABECERA
						if (CargaCABE1()){
							//CUERPO
							if (CargaCUERPO1()){
								//PIE
								if (CargaPIE1()){
									TestOcupa();
								}else{
									pcERROR_MENS = "Error cargando Pie";
								}
							}else{
								pcERROR_MENS = "Error cargando Cuerpo";
							}
						}else{
							pcERROR_MENS = "Error cargando Cabecera";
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
									pcERROR_MENS = "Error cargando Pie";
								}
							}else{
								pcERROR_MENS = "Error cargando Cuerpo";
							}
						}else{
							pcERROR_MENS = "Error cargando Cabecera";
						}
					}
				}
			}

		} catch (Exception e) {
			pcERROR_MENS = "Error cargando Datos";
		}
		
	}

	/**
	 * Starts the print task once Hilo has found and opened the printer. The error state is cleared
	 * first, so the task's early return on pcERROR_MENS reacts only to this run. Types 1 and 2
	 * write to the RFCOMM stream and start the input listener first. Type 3 prints through the
	 * port object, so no listener is started for it.
	 */
	private void ImpresionBT() {
		piERROR_CODE=0;
		pcERROR_MENS="";
		if (plFind==true && plOpen==true){
			if (oAgente.getImpresora()!=3){
				beginListenForData();
			}
			
			// Type 1 chooses between the K419 layout, which ends lines with newlines, and the
			// 60-column layout, which does not. Type 3 chooses the 60- or 48-column port layout by
			// plSewooGrande.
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
	 * Searches the paired devices for the first name containing one of pcTiposBT, stores it in
	 * mmDevice and returns true when one matched. For type 3 it also connects bluetoothPort and
	 * starts a RequestHandler thread. Failures set codes 1 to 4 with a message, but when this
	 * returns false Hilo overwrites both with its own code 4.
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
				    
				// The enable request starts but is not awaited. While the adapter is off,
				// getBondedDevices returns an empty set, so the search finds nothing and Hilo
				// reports that no device was found.
				if(!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0);
				}

				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				lNOEncontrado = false;

				Retardo(piRetardoBT);
				if(pairedDevices.size() > 0) {
					// Every device is tested against every pattern, with a delay before each test.
					// With 2 paired devices, 13 patterns and a 100 ms delay, the search can sleep
					// 2.6 seconds. A paired device with a null name throws NullPointerException
					// here, which becomes code 3.
					for (BluetoothDevice device : pairedDevices) {
						if (!lNOEncontrado) {
							int iTiposIMP = pcTiposBT.length;
							for (int i = 0; i < iTiposIMP; i++) {
								Retardo(piRetardoBT);
								String cTipoBT = pcTiposBT[i];
								// The test is a substring match, so a name holding "PANBT260-V2"
								// also matches "PANBT260" and "PANBT". Whichever pattern matches
								// first selects the same device.
								if (device.getName().indexOf(cTipoBT) != -1) {
									mmDevice = device;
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
									// The break leaves only the pattern loop. The outer loop
									// continues but skips every later device because lNOEncontrado
									// is now true, so the first matching device in set order wins.
									lNOEncontrado = true;
									break;
								}
							}
						}
					}

					// This message is set only when at least one device is paired and none
					// matched. With no paired devices at all, no code is set here.
					if (!lNOEncontrado) {
						piERROR_CODE = 2;
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}

					// For type 3 this runs whenever at least one device is paired, even if none
					// matched. A previous live handler thread is interrupted before the new one
					// starts.
					if (oAgente.getImpresora() == 3) {
						//thread para impresion bluetoothPort
						if (hThread != null && hThread.isAlive()) hThread.interrupt();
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
 
	/**
	 * Opens an RFCOMM socket to mmDevice and keeps its input and output streams. A failed connect
	 * gets one retry with a fresh socket. It returns false on any failure; a failed retry leaves
	 * piERROR_CODE unchanged and reports the first attempt's message, and Hilo then records code
	 * 3.
	 */
	private boolean openBT() {
		boolean lFound=true;
		try 
		{
			Retardo(piRetardoBT);
		    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard //SerialPortService ID
		    try {
				// If socket creation throws, the error is ignored and mmSocket keeps its earlier
				// value. On a first run that value is null, so isConnected below throws and the
				// method returns false with code 5.
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception e1) {
			}
		    Retardo(piRetardoBT);
		    // A freshly created socket is not connected, so this close applies only when creation
		    // failed and mmSocket still holds an earlier connection.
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
	
	
	/**
	 * Sets stopWorker before closing, so the listener thread leaves its loop instead of reading a
	 * closed stream. Exceptions while closing are printed and not rethrown.
	 */
	void closeBT() throws IOException {
		
		try {
			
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
	
	/**
	 * Sends ESC '-' 1, which is the ESC/POS command that turns underline on. ImprimiendoBT wraps
	 * the date and title lines between this and pSUBRANO.
	 */
	public void pSUBRASI() throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write('-');
		mmOutputStream.write(0x01);
	}
	
	/**
	 * Sends ESC '-' 0. It must follow every pSUBRASI, or underline stays on for the rows that come
	 * after.
	 */
	public void pSUBRANO() throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write('-');
		mmOutputStream.write(0x00);
	}
	
	public void pDOBLESI() throws IOException {
		mmOutputStream.write(0x0E);
	}
	
	public void pDOBLENO() throws IOException {
		mmOutputStream.write(0x14);
	}
	/**
	 * Writes ESC, 'a' and the count as one byte. OutputStream.write keeps only the low eight bits,
	 * so a count of 260 is sent as 4 and -1 as 255. ImprimiendoBT calls it at each page break with
	 * piXXCorte plus 2 to 5.
	 */
	public void pSALTA(int iVeces) throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write('a');
		mmOutputStream.write((char)iVeces); 
	}

	/**
	 * Sends the same three bytes as pSALTA, then 60 spaces. ImprimiendoBT passes piXXPapel minus
	 * the lines used on the last page, for example 66 - 40 = 26. If more lines were counted than
	 * piXXPapel, the negative count goes out as its low byte.
	 */
	public void pSALTAFINAL(int iVeces) throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write('a');
		mmOutputStream.write((char)iVeces);
		String cBlancos;
		cBlancos = MdShared.Repite(" ", 60);

		mmOutputStream.write(cBlancos.getBytes());
	}


	/**
	 * Starts a thread that polls mmInputStream until stopWorker is set or the thread is
	 * interrupted. Received bytes are collected up to each newline and copied out, and the posted
	 * runnable does nothing with them. The effect that matters is the idle branch: once plEmpieza
	 * is true and no input is pending, the thread stops, flushes the output and dismisses
	 * progress. That is how ImprimiendoBT and ImprimiendoBT2 close their spinner.
	 */
	void beginListenForData() {
		
		final byte delimiter = 10; //This is the ASCII code for a newline character

		try {
			// The handler is bound to the calling thread's looper. ImpresionBT calls this from
			// Hilo.onPostExecute, so that looper belongs to the UI thread.
			final Handler handler = new Handler();
			stopWorker = false;
			// Reset before printing starts, so the idle branch cannot fire until the print task
			// sets plEmpieza at the end.
			plEmpieza = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];
			workerThread = new Thread(new Runnable() {
				public void run() {
					while (!Thread.currentThread().isInterrupted() && !stopWorker) {
						try {
							// available() does not block, so while no input arrives the loop spins
							// without pause until plEmpieza or stopWorker changes.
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
							// A read failure ends the loop without dismissing progress.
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
     * Sleeps the calling thread for the given milliseconds; 0 returns at once. Interruption is
     * swallowed, and so is the IllegalArgumentException that a negative value raises, so a
     * negative delay acts as no delay. It is called both from background tasks and from UI
     * callbacks such as onPostExecute, where it holds the UI thread.
     */
    public void Retardo(int milisegundos){
    	try {
			Thread.sleep(milisegundos); //1000 = 1 segundo
		}catch (Exception e) {
		}
    }

	/**
	 * Shares pcNomFac through the FileProvider with authority "jalvolix.app.provider" and asks
	 * another app to display it with read permission. getUriForFile throws
	 * IllegalArgumentException when the file lies outside that provider's configured paths, and
	 * startActivity throws ActivityNotFoundException when no app handles PDF. Neither is caught
	 * here.
	 */
	private void AbrirPDF() {
		Intent AbrePDF=new Intent("android.intent.action.VIEW");
		AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		File f = new File(pcNomFac);
		Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);

		AbrePDF.setDataAndType(contentUri, "application/pdf");
		startActivity(AbrePDF);
	}

	/**
	 * Builds the page header as a one-column table. Its first cell holds TipoDocu's title box and
	 * its second holds the column titles from TituLin. CreandoPDF adds it before the first row and
	 * again after each page break with the new page number.
	 */
	private Element CABPDF(int iPag){
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100.0f);
		table.getDefaultCell().setBorderWidth(0.5f);
		Element element;
		element = TipoDocu(iPag);
		PdfPCell cell = createCell(1, 1);
		cell.addElement(element);
		table.addCell(cell);
		PdfPTable wTable = (PdfPTable) TituLin();
		cell = new PdfPCell(wTable);
		cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);
		return table;
	}

	/**
	 * Builds one listing row as a table with the same relative widths TituLin uses, so rows line
	 * up under the titles. Only the first piNumCamposMinimo of c1 to c8 are placed; code and
	 * numeric columns are right-aligned, and the description and fourth column are left-aligned.
	 * Widths are relative: with five columns, 9+35+6+16+6 = 72 units, so the description takes
	 * 35/72, about half the page.
	 */
	private Element LINEAPDF(String c1, String c2, String c3, String c4,
							 String c5, String c6,
			String c7, String c8){
		float[] columnWidths = new float[]{9f, 35f, 6f };

        switch (piNumCamposMinimo) {
            case 1: columnWidths = new float[]{9f, 35f, 6f };break;
            case 2: columnWidths = new float[]{9f, 35f, 6f };break;
            case 3: columnWidths = new float[]{9f, 35f, 6f };break;
            case 4: columnWidths = new float[]{9f, 35f, 6f, 16f };break;
            case 5: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f };break;
            case 6: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f };break;
            case 7: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f, 6f };break;
            case 8: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f, 6f, 6f };break;
        }

        PdfPTable table = new PdfPTable(columnWidths);
		table.setWidthPercentage(100.0f);

		PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        table.addCell(cell);

        // Each optional cell is added only when the column count reaches its position, so the cell
        // count matches the width array chosen above.
        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(c4, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(c5, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            table.addCell(cell);
        }

		if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(c6, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            table.addCell(cell);
        }

        // With seven or more columns, c7 is used as a file name in the picture folder chosen by
        // plSD. If iText loads it, the image is added as a chunk; otherwise a plain right-aligned
        // text cell holding c7 is built. Load errors are printed and fall back to that text cell.
        if (piNumCamposMinimo >= 7) {
            Image img = null;
            try {
                String pcNomImagen;
                if (plSD) {
                    File Dir1 = new File(getExternalFilesDir(null)+ "/MiBaseDeDatos/Pictures/");
                    pcNomImagen=Dir1.getAbsolutePath() + "/" + c7;
                } else {
                    File Dir1 = new File(getFilesDir().getParentFile().getPath() + "/");
                    pcNomImagen=Dir1.getAbsolutePath() + "/" + c7;
                }
                img = Image.getInstance(pcNomImagen);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (img != null) {
                cell.addElement(new Chunk(img, 5, -5));
            } else {
                cell = new PdfPCell(new Paragraph(c7, arial));
                cell.setBorderWidth(0.0f);
                cell.setBorderWidthLeft(0.0f);
                cell.setBorderWidthRight(0.0f);
                cell.setBorderWidthTop(0.0f);
                cell.setBorderWidthBottom(0.0f);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            }
            table.addCell(cell);
        }

		if (piNumCamposMinimo >= 8) {
			cell = new PdfPCell(new Paragraph(c8, arial));
			cell.setBorderWidth(0.0f);
			cell.setBorderWidthLeft(0.0f);
			cell.setBorderWidthRight(0.0f);
			cell.setBorderWidthTop(0.0f);
			cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			table.addCell(cell);
		}
        return table;
	}

	/**
	 * Builds the boxed document title: a grey label cell above a cell fixed at 72 points (one
	 * inch) high, holding the listing date, the agent and the page number. The agent code and page
	 * number use %3d, so 7 shows as "  7".
	 */
	private Element TipoDocu(int iPag){
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100.0f);

		PdfPCell cell;
		cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
		cell.setPadding(2f);
		cell.setGrayFill(0.85f);
		cell.setBorderWidth(0.3f);
		table.addCell(cell);

		cell = new PdfPCell();
		cell.setBorderWidth(0.3f);
		cell.setFixedHeight(72f);

		//De aqui apartir se informa la cabecera no la linea de tirular si la hubiera
		String c1;
		String c2;
		String c3;

		c1 = "Listado de Precarga del "+FrmImpriPrecarga.getFechaActual();
		c2 = "Agente: "+String.format(Locale.getDefault(),"%3d",oAgente.getCodigo())+
				" - "+oAgente.getNom();
		c2 = MdShared.RPAD(c2,195);
		c3 = "Página: "+String.format(Locale.getDefault(),"%3d",iPag);

		Paragraph p = new Paragraph();
		p.add(new Phrase(c1+"\n", arial15));
		p.add(new Phrase(c2+"\n", arial));
		p.add(new Phrase(c3+"\n", arial));
		cell.addElement(p);
		table.addCell(cell);

		return table;
	}

	/**
	 * Builds the grey title row of the PDF table from listaCampos. It picks its widths from
	 * piNumCamposMinimo exactly as LINEAPDF does, so each title sits over its data. The first four
	 * titles are added directly, then titles from index 5 up to piNumCamposMinimo unless one is
	 * empty.
	 */
	private Element TituLin(){
        float[] columnWidths = new float[]{9f, 35f, 6f };

        switch (piNumCamposMinimo) {
            case 1: columnWidths = new float[]{9f, 35f, 6f };break;
            case 2: columnWidths = new float[]{9f, 35f, 6f };break;
            case 3: columnWidths = new float[]{9f, 35f, 6f };break;
            case 4: columnWidths = new float[]{9f, 35f, 6f, 16f };break;
            case 5: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f };break;
            case 6: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f };break;
            case 7: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f, 6f };break;
            case 8: columnWidths = new float[]{9f, 35f, 6f, 16f, 6f, 6f, 6f, 6f };break;
        }

        PdfPTable table = new PdfPTable(columnWidths);
		table.setWidthPercentage(100.0f); // Width 100%

        PdfPCell cell;
        cell = new PdfPCell(new Paragraph(listaCampos[1],arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[2],arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[3],arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[4],arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        for (int i = 5; i <= piNumCamposMinimo; i++) {
            if (!listaCampos[i].equals("")) {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2f);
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
	 * Builds the footer row. Only c1 is placed, right-aligned across the full width; CreandoPDF
	 * passes the stored total text there and empty strings for the rest.
	 */
	private Element PIEPDF(String c1, String c2, String c3, String c4,
						   String c5, String c6,
			String c7, String c8){
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100.0f);

		PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
		cell.setBorderWidth(0.0f);
		cell.setBorderWidthLeft(0.0f);
		cell.setBorderWidthRight(0.0f);
		cell.setBorderWidthTop(0.0f);
		cell.setBorderWidthBottom(0.0f);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		table.addCell(cell);

		return table;
	}

	/**
	 * Returns an empty cell with no padding, a 0.3-point border and the given spans. CABPDF uses a
	 * 1 by 1 cell for the title box.
	 */
	private PdfPCell createCell(int colspan, int rowspan){
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0.0f);
		cell.setBorderWidth(0.3f);
		cell.setColspan(colspan);
		cell.setRowspan(rowspan);
		return cell;
	}

    /**
     * Sets pcNomFac to Precarga-yyyy_MM_dd.pdf and pcNomLogo to logo.jpg in the chosen folder,
     * creating the folder if needed, and returns true once both paths are set. The name carries
     * only the day, so a second PDF on the same day overwrites the first when CreandoPDF opens its
     * FileOutputStream.
     */
    private boolean CargaPath(){
		boolean lRes = false;
        pcNomFichero.trim();
        String pcNomFich = "";
        try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
			Date fecha = new Date();
            // If formatting the date fails, the name falls back to the bare base name, giving
            // Precarga.pdf.
            pcNomFich = pcNomFichero.trim()+"-"+sdf.format(fecha);
        } catch (Exception ignored) {
            pcNomFich = pcNomFichero.trim();
        }

		try {
			// With plSD the folder is MiBaseDeDatos under the app's external files dir, and mkdirs
			// creates any missing parents. Otherwise it is databases under the app data dir, and
			// mkdir creates only that last level.
			if (this.plSD){
				File Dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
				if (!Dir.exists()) {
					System.out.println("creando directorio: MiBaseDeDatos");
					Dir.mkdirs();
				}
				pcNomFac = Dir.getAbsolutePath()+"/"+pcNomFich+".pdf";
                pcNomLogo = Dir.getAbsolutePath()+"/logo.jpg";
                lRes = true;
            } else {
				File Dir = new File(getFilesDir().getParentFile().getPath()+ "/databases/");
				if (!Dir.exists()) {
                    System.out.println("creando directorio: databases");
                    Dir.mkdir();
                }
                pcNomFac = Dir.getAbsolutePath()+"/"+pcNomFich+".pdf";
                pcNomLogo = Dir.getAbsolutePath()+"/logo.jpg";
                lRes = true;
            }
		} catch (Exception ex) {
		}
		// The mkdirs and mkdir results are not checked, so true only means the paths were built. A
		// folder that could not be created shows up later as a FileNotFoundException in
		// CreandoPDF.
		return lRes;
	}

	/**
	 * Builds the 60-column title pcWTITU and the piWLIN widths for ImprimiendoBT, ImprimiendoBT_1
	 * and ImprimiendoBT3_1. Each column that its pcI* flag turns on gets a fixed width and a
	 * separator space. A column that is off adds nothing and leaves its piWLIN slots as
	 * CargaParamLIN set them.
	 */
	private void CargaCABEBT(){
		String cVar;

		pcWTITU = "";
		piWLIN[0] = 0;
		piWLIN[1] = 0;
		//Vemos si hay codigo y los 4 ultimo digitos lo cargamos
		if (( pcICod.trim().equals("1") ) && ( oAgente.getIMP().substring(11,12).trim().equals("1") )){
			piWLIN[0] = piUSUCod;
			if ( plUSUImpPress ) piWLIN[0] = piWLIN[0] + 4;
		}
		if (piWLIN[0] != 0) {
			cVar = "CODIGO";
			if ( piWLIN[0] > cVar.length() ){
				pcWTITU = MdShared.RPAD(cVar, piWLIN[0]);
			} else{ pcWTITU = cVar.substring(0,piWLIN[0]); }
			piWLIN[1] = 1;
			pcWTITU = pcWTITU + " ";
		}

		if ( pcIDes.trim().equals("1") ){
			piWLIN[2] = 25 ;
			cVar = "DESCRIPCION";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[2]);
			piWLIN[3] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIExi.trim().equals("1") ){
			piWLIN[4] = 7;
			cVar = "CANTIDAD";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[4]);
			piWLIN[5] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIAgr.trim().equals("1")  ){
			piWLIN[6] = 4;
			cVar = "AGRU";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[6]);
			piWLIN[7] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIRes.trim().equals("1") ){
			piWLIN[8] = 6 ;
			cVar = "RESTO ";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[8]);
			piWLIN[9] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcITar.trim().equals("1")){
			piWLIN[10] = 6;
			cVar = "TARIFA";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[10]);
			piWLIN[11] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIImp.trim().equals("1")){
			piWLIN[12] = 7;
			cVar = "IMPORTE ";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[12]);
			piWLIN[13] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIUnd.trim().equals("1") ){
			piWLIN[14] = 3;
			cVar = "UND";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[14]);
			piWLIN[15] = 1;
			pcWTITU = pcWTITU + " ";
		}

		// With every column on and a 10-character code, the pieces total 11+26+8+5+7+7+8+4 = 76
		// characters. The title is cut to 60 and the last headings are lost, and the print tasks
		// cut data rows at 60 in the same way.
		if ( pcWTITU.length() > 60 ){
			pcWTITU = pcWTITU.substring(0,60);
		} else {
			pcWTITU = MdShared.RPAD(pcWTITU,60);
		}
	}

	/**
	 * Same as CargaCABEBT for the 48-column printers, except that the description is 20 wide and
	 * the result is cut or padded to 48. ImprimiendoBT2 and ImprimiendoBT3 call it.
	 */
	private void CargaCABEBT2(){
		String cVar;

		pcWTITU = "";
		piWLIN[0] = 0;
		piWLIN[1] = 0;
		//Vemos si hay codigo y los 4 ultimo digitos lo cargamos
		if (( pcICod.trim().equals("1") ) && ( oAgente.getIMP().substring(11,12).trim().equals("1") )){
			piWLIN[0] = piUSUCod;
			if ( plUSUImpPress ) piWLIN[0] = piWLIN[0] + 4;
		}
		if (piWLIN[0] != 0) {
			cVar = "CODIGO";
			if ( piWLIN[0] > cVar.length() ){
				pcWTITU = MdShared.RPAD(cVar,piWLIN[0]);
			} else{ pcWTITU = cVar.substring(0,piWLIN[0]); }
			piWLIN[1] = 1;
			pcWTITU = pcWTITU + " ";
		}

		if ( pcIDes.trim().equals("1") ){
			piWLIN[2] = 20 ;
			cVar = "DESCRIPCION";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[2]);
			piWLIN[3] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIExi.trim().equals("1") ){
			piWLIN[4] = 7;
			cVar = "CANTIDAD";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[4]);
			piWLIN[5] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIAgr.trim().equals("1")  ){
			piWLIN[6] = 4;
			cVar = "AGRU";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[6]);
			piWLIN[7] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIRes.trim().equals("1") ){
			piWLIN[8] = 6 ;
			cVar = "RESTO ";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[8]);
			piWLIN[9] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcITar.trim().equals("1")){
			piWLIN[10] = 6;
			cVar = "TARIFA";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[10]);
			piWLIN[11] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIImp.trim().equals("1")){
			piWLIN[12] = 7;
			cVar = "IMPORTE ";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[12]);
			piWLIN[13] = 1;
			pcWTITU = pcWTITU + " ";
		}
		if ( pcIUnd.trim().equals("1") ){
			piWLIN[14] = 3;
			cVar = "UND";
			pcWTITU = pcWTITU + MdShared.RPAD(cVar,piWLIN[14]);
			piWLIN[15] = 1;
			pcWTITU = pcWTITU + " ";
		}

		// Without a code column, description, quantity and grouping take 21+8+5 = 34 characters,
		// rest and tariff then fill the line to exactly 48, and any later column is cut away.
		if ( pcWTITU.length() > 48 ){
			pcWTITU = pcWTITU.substring(0,48);
		} else {
			pcWTITU = MdShared.RPAD(pcWTITU,48);
		}
	}

    /**
     * Reads every Precarga row joined to its article, works out grouping, rest, tariff and amount,
     * and writes one "L" record per row into TmpImp, numbered from 1. It differs from CargaCUERPO1
     * only in lacking sort option "5". Any exception ends the loop, the catch calls Toast.makeText
     * and the method returns false. An empty result returns true but sets pcERROR_MENS.
     */
    private boolean CargaCUERPO2() {
        Cursor C1;
        int iNum = 0;
        int iPress;
        String cCod, cDes, cRes, cTar, cImp;
        float dCan, dUnd, dUndCom, dTari;
        String cCan, cUnd;
        float dUndLog, dUndAlm, dResto, dImp;
        String cAgru, cResto;
        float dMulti, dAgru, dDivi = 0;
        boolean lNeg;
        String cOrden;
        String cNeg;
        String cTipoArt;
        float dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
        String cHayTRZ;
        boolean lRes = true;

        cOrden = "A.fcArtCodigo, A.fiArtPrese";

        // Sort "2" orders by fcArtRes when the agent's NomArt is "1" and by fcArtDes otherwise.
        // "3" orders by fiArtFam and fiArtSubf, and "4" by fiPre_Ind alone. Every choice except
        // "4" ends with code and presentation.
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";

        } else if (pcOrd.trim().equals("4")) {

            cOrden = "B.fiPre_Ind";
        }


        int colRes = 1;

        try {

            // The fdPreCan > 0 test sits in the ON clause of the outer join to ARTIMG, so it only
            // limits which picture row joins. Precarga rows with zero or negative quantity are
            // still returned, which is why negative quantities are handled below. Indexes read
            // below: 0 fcArtDes, 1 fcArtRes, 3 code, 4 presentation, 7 fdPreCan, 8 fdPreUnd, 9
            // fdArtMult, 11 to 13 unit factors, 19 article type, 20 to 25 tariffs.
            String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress,B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, " +
                    "A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img FROM (Articulos as A" +
                    " INNER JOIN Precarga as B On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) LEFT OUTER JOIN ARTIMG AS C ON B.fcPreArti = C.fcArtImgCod AND " +
                    "B.fiPrePress = C.fiArtImgPrese AND C.fcArtImgPredet=1 AND fdPreCan > 0" +
                    " ORDER BY " + cOrden;

            C1 = db.rawQuery(cQuery, null);


            if (C1.moveToFirst()) {

                do {

                    cTipoArt = C1.getString(19);

                    cCod = C1.getString(3);

                    iPress = C1.getInt(4);

                    cDes = C1.getString(0);
                    cRes = C1.getString(colRes);

                    dCan = C1.getFloat(7);

                    dUnd = C1.getFloat(8);
                    dMulti = C1.getFloat(9);


                    dUndCom = C1.getFloat(11);
                    dUndLog = C1.getFloat(12);

                    dUndAlm = C1.getFloat(13);

                    lNeg = false;

                    dImp = 0.0f;
                    dTari = 0.0f;
                    cNeg = "0";

                    // A zero fdArtMult or article type "2" counts as 1, so the multiplier alone
                    // never makes the divisor zero.
                    if (dMulti == 0 || cTipoArt.trim().equals("2"))
                        dMulti = 1.0f;

                    dAgru = 0.0f;
                    dResto = 0.0f;
                    dDivi = 0;

                    cHayTRZ = "0";

                    dTar1 = C1.getFloat(20);
                    dTar2 = C1.getFloat(21);
                    dTar3 = C1.getFloat(22);
                    dTar4 = C1.getFloat(23);
                    dTar5 = C1.getFloat(24);
                    dTar6 = C1.getFloat(25);


                    // Each grouping level multiplies one more factor into the divisor. For
                    // example, multiplier 1, fdArtUndCom 6, fdArtUndLog 4 and quantity 50 at
                    // "Logistica" give divisor 24, grouping 2 and rest 2. Article type "2" skips
                    // grouping entirely.
                    if (!cTipoArt.trim().equals("2")) {
                        if (pcAgru.trim().equals("Consumo"))
                            dDivi = dMulti;
                        if (pcAgru.trim().equals("Comercial"))
                            dDivi = dMulti * dUndCom;
                        if (pcAgru.trim().equals("Logistica"))
                            dDivi = dMulti * dUndCom * dUndLog;
                        if (pcAgru.trim().equals("Almacenaje"))
                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;

                        if (dDivi != 0) {
                            // Grouping works on the absolute value and restores the signs
                            // afterwards. A quantity of -50 with divisor 24 gives grouping -2,
                            // rest -2 and the quantity back at -50, and cNeg is later stored as
                            // "1".
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0.0f - dCan;
                            }
                            // Trunca with 0 decimals drops the fraction toward zero, so 50 / 24 =
                            // 2.08 becomes 2.
                            dAgru = Trunca(0, dCan / dDivi);
                            dResto = dCan % dDivi;

                            if (lNeg) {
                                dCan = 0.0f - dCan;
                                dAgru = 0.0f - dAgru;
                                dResto = 0.0f - dResto;
                            }


                        }
                    }

                    // At most one name can match. An unknown name keeps dTari at 0, so the amount
                    // below is 0.
                    if (pcVal.trim().equals("Tarifa-1"))
                        dTari = dTar1;

                    if (pcVal.trim().equals("Tarifa-2"))
                        dTari = dTar2;

                    if (pcVal.trim().equals("Tarifa-3"))
                        dTari = dTar3;

                    if (pcVal.trim().equals("Tarifa-4"))
                        dTari = dTar4;

                    if (pcVal.trim().equals("Tarifa-5"))
                        dTari = dTar5;

                    if (pcVal.trim().equals("Tarifa-6"))
                        dTari = dTar6;

                    // caculo importe linea


                    dImp = MdShared.Redondea(dCan * dTari, 2);
                    // Every row's amount is added, zero amounts included.
                    pdTOTAL = pdTOTAL + dImp;
                    pdTOTLI = pdTOTLI + 1;

                    // gestorALMTRZ is consulted only when the FUN flag is not "0", and cHayTRZ "1"
                    // is stored with the line.
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress))
                            cHayTRZ = "1";
                    }


                    // formatear datos



                    cCan = MdShared.fFormataVer(dCan, piDeciCan);


                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    // Rest is zeroed when grouping is 0, so a quantity smaller than the divisor
                    // shows only in the quantity column: 5 with divisor 24 gives grouping 0 and
                    // rest 0.
                    if (dAgru == 0)
                        dResto = 0.0f;

                    cResto = MdShared.fFormataVer(dResto, piDeciCan);

                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);


                    // pasar datos al temporal


                    cNeg = "0";
                    // With the agent's NomArt flag at "1" and a non-empty fcArtRes, that text
                    // replaces the description.
                    if (oAgente.getNomArt().trim().equals("1") && !(cRes.trim().equals("")))
                        cDes = cRes;

                    if (lNeg)
                        cNeg = "1";


                    iNum = iNum + 1;


                    // The stored code is the article code, a slash and the presentation as %03d,
                    // so "A12" with presentation 5 becomes "A12/005". The grouping is passed
                    // truncated to int as well as formatted.
                    gestorIMP.GrabaTmp("L", iNum, "", "", cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress),
                            cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int)dAgru, piDeciCan,pcAgru);


                } while (C1.moveToNext());
            }

            C1.close();

            // An empty result does not change the return value; the message alone is what stops
            // Hilo from printing.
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
     * Writes the 48-column header records: "C" 1 with the listing name, "C" 6 with the date and
     * time passed through MdShared.LPAD to 47 plus a space, and "F" 8 with the title. TestOcupa
     * counts these records, but no query in this class reads them back.
     */
    private boolean CargaCABE2() {

        String cDato;

        boolean lRes = true;

        try {


            // ENCABEZADO
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Precarga", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();

            cDato = MdShared.LPAD(cDato, 47) + " ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            // This pcWTITU is the one CargaParamLIN built. The Bluetooth tasks rebuild pcWTITU
            // later, so this stored copy can differ from the printed title.
            if (pcWTITU.length() > 48)
                pcWTITU = pcWTITU.substring(0, 48);
            else
                pcWTITU = MdShared.RPAD(pcWTITU, 48);

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");


        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }

        return lRes;

    }

    /**
     * Same loading as CargaCUERPO2 with one extra sort option, "5", which orders by fiArtGru
     * before code and presentation. It feeds the 60-column and PDF outputs.
     */
    private boolean CargaCUERPO1() {
        Cursor C1;
        int iNum = 0;
        int iPress;
        String cCod, cDes, cRes, cTar, cImp;
        String cTipoArt;
        float dCan, dUnd, dUndCom, dTari, dImp;
        String cCan, cUnd;
        float dUndLog, dUndAlm, dResto;
        String cAgru, cResto;
        float dMulti, dAgru, dDivi = 0;
        boolean lNeg;
        String cOrden;
        String cNeg;
        float dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
        String cHayTRZ;
        boolean lRes = true;

        cOrden = "A.fcArtCodigo, A.fiArtPrese";

        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";

        } else if (pcOrd.trim().equals("4")) {
            cOrden = "B.fiPre_Ind";

        } else if (pcOrd.trim().equals("5")) {
            cOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";

        }


        int colRes = 1;

        try {

            // Same query as CargaCUERPO2, so rows with zero or negative fdPreCan are listed here
            // as well.
            String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress,B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, " +
                    "A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img FROM (Articulos as A" +
                    " INNER JOIN Precarga as B On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) LEFT OUTER JOIN ARTIMG AS C ON B.fcPreArti = C.fcArtImgCod AND " +
                    "B.fiPrePress = C.fiArtImgPrese AND C.fcArtImgPredet=1 AND fdPreCan > 0 " +
                    " ORDER BY " + cOrden;

            C1 = db.rawQuery(cQuery, null);


            if (C1.moveToFirst()) {


                do {


                    cCod = C1.getString(3);

                    iPress = C1.getInt(4);

                    cDes = C1.getString(0);
                    cRes = C1.getString(colRes);

                    dUndCom = C1.getFloat(11);
                    dUndLog = C1.getFloat(12);
                    dUndAlm = C1.getFloat(13);
                    dUnd = C1.getFloat(8);
                    cTipoArt = C1.getString(19);

                    lNeg = false;
                    cNeg = "0";
                    dImp = 0.0f;
                    dTari = 0.0f;

                    dMulti = C1.getFloat(9);


                    if (dMulti == 0 || cTipoArt.trim().equals("2"))
                        dMulti = 1.0f;

                    dAgru = 0.0f;
                    dResto = 0.0f;
                    dDivi = 0;

                    cHayTRZ = "0";

                    dCan = C1.getFloat(7);

                    dTar1 = C1.getFloat(20);
                    dTar2 = C1.getFloat(21);
                    dTar3 = C1.getFloat(22);
                    dTar4 = C1.getFloat(23);
                    dTar5 = C1.getFloat(24);
                    dTar6 = C1.getFloat(25);


                    if (!cTipoArt.trim().equals("2")) {
                        if (pcAgru.trim().equals("Consumo"))
                            dDivi = dMulti;
                        if (pcAgru.trim().equals("Comercial"))
                            dDivi = dMulti * dUndCom;
                        if (pcAgru.trim().equals("Logistica"))
                            dDivi = dMulti * dUndCom * dUndLog;
                        if (pcAgru.trim().equals("Almacenaje"))
                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;


                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0.0f - dCan;
                            }

                            // For example, at "Comercial" with multiplier 1, fdArtUndCom 12 and
                            // quantity 30, the divisor is 12, the grouping 2 and the rest 6.
                            dAgru = Trunca(0, dCan / dDivi);
                            dResto = dCan % dDivi;

                            if (lNeg) {
                                dCan = 0.0f - dCan;
                                dAgru = 0.0f - dAgru;
                                dResto = 0.0f - dResto;
                            }

                        }
                    }

                    if (pcVal.trim().equals("Tarifa-1"))
                        dTari = dTar1;

                    if (pcVal.trim().equals("Tarifa-2"))
                        dTari = dTar2;

                    if (pcVal.trim().equals("Tarifa-3"))
                        dTari = dTar3;

                    if (pcVal.trim().equals("Tarifa-4"))
                        dTari = dTar4;

                    if (pcVal.trim().equals("Tarifa-5"))
                        dTari = dTar5;

                    if (pcVal.trim().equals("Tarifa-6"))
                        dTari = dTar6;


                    // caculo importe linea


                    dImp = MdShared.Redondea(dCan * dTari, 2);
                    pdTOTAL = pdTOTAL + dImp;
                    pdTOTLI = pdTOTLI + 1;

                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress))
                            cHayTRZ = "1";
                    }


                    // formatear datos



                    cCan = MdShared.fFormataVer(dCan, piDeciCan);

                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    if (dAgru == 0)
                        dResto = 0.0f;

                    cResto = MdShared.fFormataVer(dResto, piDeciCan);

                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);


                    // pasar datos al temporal


                    cNeg = "0";
                    if (oAgente.getNomArt().trim().equals("1") && !(cRes.trim().equals("")))
                        cDes = cRes;

                    if (lNeg)
                        cNeg = "1";


                    iNum = iNum + 1;



                    gestorIMP.GrabaTmp("L", iNum, "", "", cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress),
                            cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan,pcAgru);


                } while (C1.moveToNext());
            }

            C1.close();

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
     * 60-column counterpart of CargaCABE2, used for PDF output, printer type 1 and "SW_" devices.
     * The date line is passed through MdShared.LPAD to the full 60 characters.
     */
    private boolean CargaCABE1() {

        String cDato;

        boolean lRes = true;

        try {


            // ENCABEZADO
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Precarga", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();

            cDato = MdShared.LPAD(cDato, 60);

            gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            if (pcWTITU.length() > 60)
                pcWTITU = pcWTITU.substring(0, 60);
            else
                pcWTITU = MdShared.RPAD(pcWTITU, 60);

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");


        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }

        return lRes;

    }

    private boolean CargaPIE2() {
        boolean lRes = true;
        String cDato = "";

        try {
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL PRECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);


                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            }

        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Same body as CargaPIE2; CargaDatos calls this one on the 60-column path.
     */
    private boolean CargaPIE1() {
        boolean lRes = true;
        String cDato = "";

        try {
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL PRECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);


                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
            }

        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Counts the header, line and footer records of TmpImp, then shares the line count plus one
     * free line among the pages in piLinporPag. The counters start from zero on each call.
     * piXXPapel must be loaded by CargaAgente first.
     */
    private void TestOcupa(){
        /*SE CUENTAN LAS LINEAS DE PIE Y CABECERA SE DEBE DEJAR UNA LIBRE PARA EL CORTE DE PAGINA*/
        String cTip;
        int iPos;
        int iPagG,iPagCont=0;
        int iEntero,iAux;

        try{
            piXXCab = 0;
            piXXLin = 0;
            piXXPie = 0;
            piHuecoG = 0;
            // Clearing every entry stops values from an earlier call surviving beyond the new last
            // page.
            Arrays.fill(piLinporPag, 0);
            // Every TmpImp record is read but only fcImpTip is used. Types outside the three
            // groups are not counted.
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()){
                do {//Recorrido de archivo TmpImp
                    cTip = rdr1.getString(0); //fcImpTip
                    if (cTip.trim().equals("C")||cTip.trim().equals("D")||cTip.trim().equals("F"))
                        piXXCab++;
                    if (cTip.trim().equals("L"))
                        piXXLin++;
                    if (cTip.trim().equals("N")||cTip.trim().equals("P")||cTip.trim().equals("Q")||cTip.trim().equals("R")||
                            cTip.trim().equals("S")||cTip.trim().equals("T")||cTip.trim().equals("U")||cTip.trim().equals("V")||
                            cTip.trim().equals("X"))
                        piXXPie++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            piXXCorte = 6;
            piXXLibre = 1;
            /***COMO SE PODRAN USAR VARIOS FOLIOS Y CADA UNO CON DIFERENTE CANTIDAD DE LINEAS SE TRATARA DE REPARTIR LAS LINEAS NECESARIAS IMPRIRMIR INCLUYENDO LINEAS LIBRES LO MAS PROPORCIONALMENTE POSIBLE
             POR FOLIOS */
            this.piHuecoP = piXXPapel-piXXCab-piXXPie-piXXCorte;
            //Si se cabe en una hoja lo pondra todo alli
            if(piXXPapel-piXXCab-piXXPie-piXXCorte>(piXXLin+1))
                this.piLinporPag[0] = piXXLin+1;
            else{
                //PASO 1 calcula numero de paginas generales
                this.piHuecoG = (piXXPapel-piXXCab-piXXCorte - 3);
                iEntero = (piXXLin+1)/piHuecoG;
                iPagG = iEntero;

                // No full page at all happens only when the footer uses more than 3 lines, which
                // makes the one-page gap smaller than a full page. With gap 46, full page 48 and
                // 47 lines, page 0 gets 46 and page 1 gets 1.
                if(iPagG<1){
                    this.piLinporPag[0]= piHuecoP;
                    this.piLinporPag[1]=piXXLin+1-piHuecoP;
                }else{
                    // For example, 120 rows plus one free line on full pages of 54 fill pages 0
                    // and 1 with 54 each, since 121 / 54 = 2.
                    for (iPos = 0;iPos<iPagG;iPos++){
                        this.piLinporPag[iPos] = piHuecoG;
                        iPagCont++;
                    }
                    //Calcula los huecos en la última pagina por si se desborda
                    iAux = (piXXLin+piXXLibre)%piHuecoG;
                    if(iAux>piHuecoP)
                    {
                        this.piLinporPag[iPagCont] = piHuecoP;
                        this.piLinporPag[iPagCont+1]= iAux-piHuecoP;
                    }else
                        this.piLinporPag[iPagCont] = iAux;
                }
            }
        }catch (Exception ex){
        }
    }
    //Parametros de configuracion de impresión----------------------

    private void CargaParamUSU()
    {
        // Parses the agent's LIN string by fixed character positions: two-digit widths at 0-1 and
        // 3-4, one-digit widths elsewhere, and "1"/"0" flags. The string needs at least 24
        // characters. If a substring fails partway, fields read before it keep their new values,
        // later ones keep their old values, and the catch shows a toast. For example "06" at
        // positions 0-1 gives a code width of 6.
        try {
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0,2));
            if(oAgente.getLIN().substring(2,3).equals("1"))
                plUSUSepCod = true;//separacion cod
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3,5));
            oAgente.getLIN().substring(5,6).equals("1");
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6,7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7,8));
            if(oAgente.getLIN().substring(8,9).equals("1"))
                plUSUSepTip = true;//separacion tip
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9,10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10,11));
            // The test is reversed here: "0" at position 11 is what turns plUSUDto on.
            if(oAgente.getLIN().substring(11,12).equals("0"))
                plUSUDto = true;//separacion dto
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12,13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13,14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14,15));
            StringToInteger(oAgente.getLIN().substring(17, 19));
            if(oAgente.getLIN().substring(15,16).equals("1"))
                plUSUSepDes = true;//separacion des
            if(oAgente.getLIN().substring(16,17).equals("1"))
                plUSUSepLog = true;//separacion log
            if(oAgente.getLIN().substring(17,18).equals("1"))
                plUSUSepCan = true;//separacion can
            if(oAgente.getLIN().substring(18,19).equals("1"))
                plUSUSepPre = true;//separacion pre
            if(oAgente.getLIN().substring(19,20).equals("1"))
                plUSUSepDto = true;//separacion dto
            if(oAgente.getLIN().substring(20,21).equals("1"))
                plUSUImpPress = true;//utiliza impresora presentacion
            piUSUTipAgru =  StringToInteger(oAgente.getLIN().substring(22,23));
            oAgente.getLIN().substring(23,24).equals("1");
        } catch (Exception e) {
            Toast.makeText(this,""+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /***CARGA DE PARAMETROS TIPOGRAFICOS-----**********************************************************************************/
    private void CargaParamLIN()
    {
        // Builds the user-layout title pcWTITU from pcWL labels cut to widths, and fills piWLIN
        // slots 0 to 10 with the LIN widths in a different slot order from CargaCABEBT. The labels
        // carry 50 trailing spaces so the cuts normally stay within them. A width too large for
        // its label throws, and the catch shows a toast and leaves pcWTITU partly built.
        try {
            pcWL[0] = "ARTICULO"+ MdShared.Repite(" ",50);
            pcWL[1] =  " ";
            pcWL[2] = MdShared.Repite(" ",50);
            pcWL[11] ="";
            pcWL[3] = "U.L";
            // piUSUTipAgru values 3 and 1 replace the grouping label; any other value keeps "U.L".
            if(piUSUTipAgru==3)
                pcWL[3] = "U.C";
            if(piUSUTipAgru==1)
                pcWL[3] = "U.S";
            pcWL[12] ="";
            pcWL[4] = " Cantidad"+MdShared.Repite(" ",50);
            pcWL[13] ="";

            pcWL[5] = "  ";
            pcWL[6] = " ";
            pcWL[7] = "      "+ MdShared.Repite(" ",50);
            pcWL[14] ="";
            pcWL[8] = "     "+ MdShared.Repite(" ",50);
            pcWL[15] ="";
            pcWL[9] = "       "+ MdShared.Repite(" ",50);
            pcWL[16] ="";
            pcWL[10] = "    "+ MdShared.Repite(" ",50);

            // Licence "PJL" replaces two labels.
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   "+ MdShared.Repite(" ",50);
            }

            piWLIN[0] = piUSUCod;//0: Tamaño de COD
            if(plUSUImpPress)
                piWLIN[0] = piWLIN[0]+4;

            if(plUSUSepCod)
                piWLIN[1] = 1;//1:Separacion COD
            piWLIN[2] = piUSUDes;//2: Tamaño de DES
            piWLIN[3] = piUSUAgru;//3: Tamaño de AGRU
            piWLIN[4] = piUSUCan;//4: Tamaño de CAN
            piWLIN[5] = piUSUTip;//5: Tamaño de TIP
            if(plUSUSepTip)
                piWLIN[6] = 1;//6:Separacion TIP
            piWLIN[7] = piUSUPre;//7: Tamaño de PRE
            piWLIN[8] = piUSUDto;//8: Tamaño de DTO
            piWLIN[9] = piUSUImp;//9: Tamaño de IMp
            piWLIN[10] = piUSULot;//10: Tamaño de LOT

            if(plUSUSepDes)
                pcWL[11] = " ";
            if(plUSUSepLog)
                pcWL[12] = " ";
            if(plUSUSepCan)
                pcWL[13] = " ";
            if(plUSUSepPre)
                pcWL[14] = " ";
            if(plUSUSepDto)
                pcWL[15] = " ";
            if(plUSUSepImp)
                pcWL[16] = " ";

            // The first piece spans code, separator and description together. With code 10,
            // separator 1 and description 25 it takes the first 36 characters of "ARTICULO" plus
            // spaces.
            pcWTITU = pcWL[0].substring(0,piWLIN[0]+piWLIN[1]+piWLIN[2]);                     //COD
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0,piWLIN[3]);
            // The quantity piece adds 1, the quantity decimals and 1 more to the width, so width 7
            // with 2 decimals takes 11 characters of " Cantidad" plus spaces.
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0,piWLIN[4]+1+oGeneral.getDeciCan()+1); //CANTIDAD
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0,piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0,piWLIN[7]+1+oGeneral.getDeciPre())+pcWL[14];
            if(plUSUDto)
                pcWTITU = pcWTITU + pcWL[8].substring(0,piWLIN[8]+1+oGeneral.getDeciDto()+1)+pcWL[15];
            // The amount piece adds 1 + 2 + 1 to its width, so width 7 takes 11 characters.
            pcWTITU = pcWTITU + pcWL[9].substring(0,piWLIN[9]+1+2+1);
            pcWTITU = pcWTITU+pcWL[16]+pcWL[10].substring(0,piWLIN[10]);
        } catch (Exception e) {
            Toast.makeText(this,""+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    //----------------Gestores---------------------------
    private void CargaGestores()
    {
        // All four gestors share db, so AbrirBD must have succeeded. A failure shows a toast and
        // leaves the remaining gestors null.
        try {
            //----Parametros generales
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);
        }
        catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), ex + "", Toast.LENGTH_SHORT).show();
        }
    }

    //OPEN BD
    public boolean AbrirBD ()
    {
        // Returns true once a writable database is open. A failure shows a toast and returns
        // false, which makes onCreate show the no-database dialog.
        try
        {//accede a la base de datos
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch(Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG) .show();
        }
        return false;
    }

    private boolean CargaGenerales()
    {
        // Returns true only when leeGeneral gives a non-null object. That object supplies
        // decimals, FUN flags and the agent code.
        try
        {//Lee los parametros generales
            oGeneral = gestorGEN.leeGeneral();
            if(oGeneral != null)
                return true;
            else
                return false;
        }catch (Exception ex){
            Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG) .show();
        }
        return false;
    }

    private boolean CargaAgente()
    {
        // Loads the agent named in the general settings and copies its printable line count into
        // piXXPapel, which TestOcupa and ImprimiendoBT need.
        try
        {
            //Lee los parametros del agente
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if(oAgente != null)
            {
                /*PARAMETROS AGENTE-------------------------------------*/
                piXXPapel = oAgente.getLinImp();
                return true;
            }
            else
                return false;
        }catch (Exception ex) {
            Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG) .show();
        }
        return false;
    }

    //*****LEE LOS DATOS DE CONFIGURACION DESDE LAS PREFERENCIAS.****************************************
    public void leeParametros(){

        // Reads the licence code, empty by default, and the plSD choice, false by default, from
        // the same "parametros" preferences CargaRetardoBT uses.
        SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
        pcShLicencia=prefe.getString("licencia","");
        plSD = prefe.getBoolean("sdBD", false);
    }

    //Sale del formulario
    private void Salida()
    {try {
        // Stops the port thread and closes the Bluetooth handles. Any exception shows a toast, but
        // the method still closes the database and finishes the activity.
        if (hThread != null && hThread.isAlive()) hThread.interrupt();
        if (bluetoothPort != null) bluetoothPort.disconnect();    //se desconecta al salir
        if (mmOutputStream != null) {
            mmOutputStream.flush();
            mmOutputStream.close();
        }
        if (mmInputStream != null)
        {
            mmInputStream.close();
        }
        if (mmSocket != null)
        {
            mmSocket.close();
        }
    }catch (Exception e) {
        Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG) .show();
    }
        // The background tasks close their own GestorBD connections in onPostExecute, so only the
        // activity's connection is closed here.
        if(db != null) {
            db.close();
        }
        myBDAdapter.close();
        finish();
    }

    // ************* AVISO CON SALIDA*******************************************************************************************
    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2){

        // Shows a non-cancellable message with an Accept button that runs Salida, then enters
        // Looper.loop() on the calling thread so the call does not return while the dialog is up.
        // It returns only if a RuntimeException escapes a message handled in that loop, as
        // DialogoAviso's handler throws.
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);

        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot dismiss it, so Accept is the only way out.
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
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

        Button btAceptar=(Button) customDialog.findViewById(R.id.btAceptar);

        btAceptar.setOnClickListener(new View.OnClickListener() {
            //Cierra el formulario
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        try{//Espera en el bucle de mensajes hasta que una excepción lo rompa
            Looper.loop();
        }catch(RuntimeException e2){}
    }

    /* ------------------FUNCIONES DE CONVERSION DE VALOR------------------------------*/
    private int StringToInteger(String cValor)
    { int iRes;
        // Parses a trimmed integer and gives 0 for anything Integer.parseInt rejects: "07" gives
        // 7, "ab" gives 0, and "1,5" becomes "1.5" and also gives 0. A null argument throws
        // NullPointerException, which is not caught here.
        try
        {
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
        }
        catch (NumberFormatException nfe)
        {
            iRes = 0;
        }
        return iRes;
    }

    /**
     * Formats a float as iDigEntero integer characters, a comma and iDigDecimal decimals, with a
     * trailing minus for negatives. For 1234.5 with 5 and 2, "%7d" gives "   1234"; its last five
     * characters " 1234" are trimmed and LPAD-ed back to 5; the decimals from "%.5f" give "50000",
     * cut to "50". An integer part longer than iDigEntero loses its leading digits, so 1234567
     * keeps "34567".
     */
    private String fFormataImp(Float dValor,int iDigEntero,int iDigDecimal)
    {
        boolean lNeg=false;
        String cResul;
        if (dValor<0)
        {
            lNeg = true;
            dValor = 0-dValor;
        }
        int iEntero = dValor.intValue();
        String cEntero = String.format(Locale.getDefault(),"%7d",iEntero);
        cEntero = MdShared.RPAD(cEntero,7);
        // 7 - iDigEntero must lie between 0 and 7, so iDigEntero above 7 or below 0 throws
        // StringIndexOutOfBoundsException. iDigDecimal likewise must stay between 0 and 5.
        cEntero = cEntero.substring(7-iDigEntero);
        cEntero = MdShared.LPAD(cEntero.trim(),iDigEntero);
        float dEntero = (float)iEntero;
        float dDecimal = dValor-dEntero;
        // "%.5f" uses the default locale, so the decimal mark may be ',' or '.'; substring(2)
        // skips the "0" and the mark either way.
        String cDecimal = String.format(Locale.getDefault(),"%.5f",dDecimal);
        cDecimal = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5);
        cDecimal = cDecimal.substring(0,iDigDecimal);
        // The minus goes after the decimals, so -3.25 with 2 decimals ends in "25-".
        if (lNeg)
            cDecimal = cDecimal.trim()+"-";
        if (iDigDecimal==0)
            cResul = cEntero;
        else
            cResul = cEntero+","+cDecimal;
        return cResul;
    }

    //AVISOS
    public void Aviso(String cMensaje)
    {
        // aquí instanciamos AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //seleccionamos la entrada
        builder.setTitle("ERROR");

        // Añadimos el mensaje
        builder.setMessage(cMensaje);
        // Plain non-blocking error dialog. Unlike AvisoSale it returns at once, and its button
        // only closes it.
        builder.setCancelable(false);
        // Añadimos el botón
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        // creamos el Dialog con la configuración dada al Builder
        AlertDialog dialog = builder.create();

        // para mostrarlo simplemente hay invocar al método show()
        dialog.show();
    }

    /**
     * Cuts a float to numeroDecimales decimals toward zero: Trunca(0, 2.9f) is 2, Trunca(0, -2.9f)
     * is -2, and Trunca(2, 3.14159f) goes through 314 to 3.14. The scaled value is cast to int, so
     * a product beyond the int range saturates at its limit.
     */
    public float Trunca(int numeroDecimales, float numero){int iEntero;float dNuevoNumero,dres;
        int potencia=1;
        if(numeroDecimales==0)
        {dres = (int)numero;}
        else
        {
            for(int i=0; i<numeroDecimales; i++)
            { potencia *=10;}
            iEntero= (int)(potencia*numero);
            dNuevoNumero=(float)(iEntero)/(float)potencia;
            dres=dNuevoNumero;
        }
        return dres;
    }
    /**
     * Current device time in 24-hour form, used in the printed headers.
     */
    public static String getHoraActual() {

        // Obtener la fecha y hora actual
        Date ahora = new Date();

        // Formatear la hora en el formato HH:MM:SS
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());

        return formateador.format(ahora);
    }
    /**
     * Current date as day/month/four-digit year, used in the printed headers and the PDF title.
     */
    public static String getFechaActual() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String cFecha = sdf.format(new Date());
        return cFecha;
    }

    /**
     * Shows a non-cancellable message with either one Accept button or Yes/No buttons. With
     * lParada it runs Looper.loop() so the call waits for an answer. In yes/no mode, No posts to a
     * handler whose callback throws RuntimeException; the throw unwinds the nested loop into the
     * catch below and the method returns. Yes always runs Salida, and Accept runs it only when
     * lSalida is true.
     */
    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,
                             boolean lYesNo, boolean lParada, boolean lSalida ){
        if(lYesNo){
            // new Handler(Callback) binds to the calling thread's looper, so this must run on the
            // thread whose loop is entered below. Every caller here runs on the UI thread.
            handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);

        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        //establecemos el contenido de nuestro dialog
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

        Button btAceptar=(Button) customDialog.findViewById(R.id.btAceptar);
        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);

        if(!lYesNo){
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }else{
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }
        //fondo de los botones
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        //verde
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);

        LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        // handler is set only when lYesNo was true, which is also the only case where this button
        // is visible.
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //sale sin más
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            //Cierra el formulario
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                if(lSalida)
                    Salida();
            }
        });

        customDialog.show();

        // Without lParada the method returns at once and the buttons act later.
        if(lParada){
            try{
                Looper.loop();
            }catch(RuntimeException e2){}
        }


    }

    /**
     * Background task that renders TmpImp into the PDF at pcNomFac and opens it on success. It
     * opens its own database connection in doInBackground, closes it in onPostExecute, and reports
     * failure only through pcERROR_MENS.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBDAdapter;
        private SQLiteDatabase dbb;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... aurl) {
            String lcSql = "";
            Cursor miCursor = null;
            FileOutputStream ficheroPdf = null;

            // A new page starts once more than 40 rows are on the current page, so each full page
            // carries 41 rows.
            int iMaxLin = 40;
            int iLin = 0;
            int iPag = 0;
            boolean lInicio = true;
            int j;

            String c1 = "";
            String c2 = "";
            String c3 = "";
            String c4 = "";
            String c5 = "";
            String c6 = "";
            String c7 = "";
            String c8 = "";

            String[] lista = new String[9];

            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            try {
                // The fonts live in fields because CABPDF, LINEAPDF and the other builders read
                // them, so they must be set before the first row is drawn.
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                // Letter size with 36-point margins leaves 612 - 72 = 540 points of width, which
                // is why the logo is scaled to 540 wide.
                com.itextpdf.text.Document document = new Document(PageSize.LETTER);

                document.setMargins(36, 36, 36, 36);

                ficheroPdf = new FileOutputStream(pcNomFac);

                PdfWriter.getInstance(document, ficheroPdf);

                document.open();
                document.newPage();

                try {
                    // A missing logo file is skipped. Other loading errors reach the outer catch
                    // and abort the PDF.
                    Image jpg3 = Image.getInstance(pcNomLogo);
                    jpg3.scaleAbsolute(540,75);
                    document.add(jpg3);
                }
                catch(FileNotFoundException ex){}

                document.add(new Paragraph("     "));

                // Only L and M records are read, in line order, and lot rows are recognised by
                // fcImpCond "TZ". Cursor indexes: 2 fcImpCond, 3 fcImpTx, 4 fcImpT1, 5 fcImpT2, 6
                // fcImpT4, 7 fcImpT5, 8 fcImpT6, 9 fcImpT7, 10 fcImpT8, 11 fcImpT9, 12 fdImpo.
                lcSql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";

                iLin = 0;
                iPag = 0;
                miCursor = dbb.rawQuery(lcSql, null);
                if (miCursor.moveToFirst()) {
                    do {
                        // The first header is added only when a row exists, so an empty listing
                        // produces just the logo and a blank paragraph.
                        if (lInicio) {
                            lInicio=false;
                            iPag++;
                            Element CabeceraPDF = CABPDF(iPag);
                            document.add(CabeceraPDF);
                        }

                        if (! miCursor.getString(2).trim().equals("TZ")){
                            c1 = miCursor.getString(4).trim();
                            c2 = miCursor.getString(5).trim();
                            c3 = miCursor.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            // Optional columns are filled by title, not by position. With
                            // listaCampos[4] " Resto" and [5] " Importe", lista[4] takes cursor
                            // column 9 and lista[5] column 11.
                            for (j = 4; j <= piNumCamposMinimo; j++) {

                                if (! listaCampos[j].equals("")) {
                                    if (listaCampos[j].equals(" Agrupación")) {
                                        lista[j] = miCursor.getString(8).trim();
                                    }

                                    if (listaCampos[j].equals(" Resto")) {
                                        lista[j] = miCursor.getString(9).trim();
                                    }

                                    if (listaCampos[j].equals(" Valor")) {
                                        lista[j] = miCursor.getString(10).trim();
                                    }

                                    if (listaCampos[j].equals(" Importe")) {
                                        lista[j] = miCursor.getString(11).trim();
                                    }

                                    if (listaCampos[j].equals(" Unid.")) {
                                        lista[j] = miCursor.getString(7).trim();
                                    }
                                }
                            }

                            c4 = lista[4].trim();
                            c5 = lista[5].trim();
                            c6 = lista[6].trim();
                            c7 = lista[7].trim();
                            c8 = lista[8].trim();

                            Element LineaPDF = LINEAPDF(c1,c2,c3,c4,c5,c6,c7,c8);
                            document.add(LineaPDF);
                            iLin = iLin + 1;
                        }else{
                            // Línea de lote: lote, caducidad, consumo, envasado y fabricación
                            c1 = "" ;

                            // Lot rows put the lot text in the description column, leave the code
                            // empty, and leave the value and amount columns empty.
                            c2 = "LOTE:" + miCursor.getString(3).trim();
                            if (! miCursor.getString(4).trim().equals("")) {
                                c2 = c2 + " Cad:" + miCursor.getString(4).trim();
                            }
                            if (! miCursor.getString(5).trim().equals("")) {
                                c2 = c2 + " Con:" + miCursor.getString(5).trim();
                            }
                            if (! miCursor.getString(10).trim().equals("")) {
                                c2 = c2 + " Env:" + miCursor.getString(10).trim();
                            }
                            if (! miCursor.getString(11).trim().equals("")) {
                                c2 = c2 + " Fab:" + miCursor.getString(11).trim();
                            }

                            c3 = miCursor.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            for (j = 4; j <= piNumCamposMinimo; j++) {

                                if (! listaCampos[j].equals("")) {
                                    if (listaCampos[j].equals(" Agrupación")) {
                                        lista[j] = miCursor.getString(8).trim();
                                    }

                                    if (listaCampos[j].equals(" Resto")) {
                                        lista[j] = miCursor.getString(9).trim();
                                    }

                                    if (listaCampos[j].equals(" Unid.")) {
                                        lista[j] = miCursor.getString(7).trim();
                                    }
                                }
                            }

                            c4 = lista[4].trim();
                            c5 = lista[5].trim();
                            c6 = lista[6].trim();
                            c7 = lista[7].trim();
                            c8 = lista[8].trim();


                            Element LineaPDF = LINEAPDF(c1,c2,c3,c4,c5,c6,c7,c8);
                            document.add(LineaPDF);
                            iLin = iLin + 1;
                        }

                        // After a page break, the logo and a header with the new page number are
                        // repeated before the next row.
                        if (iLin > iMaxLin) {
                            iPag++;
                            document.newPage();

                            try {
                                Image jpg4 = Image.getInstance(pcNomLogo);
                                jpg4.scaleAbsolute(540,75);
                                document.add(jpg4);
                            }
                            catch(FileNotFoundException ex){}

                            Element CabeceraPDF = CABPDF(iPag);
                            document.add(CabeceraPDF);

                            iLin = 0;
                        }

                    } while (miCursor.moveToNext());
                }
                miCursor.close();

                if (! pcFValorada.trim().equals("0")) {

                    lcSql = "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";

                    miCursor = dbb.rawQuery(lcSql, null);
                    if (miCursor.moveToFirst()) {
                        do {
                            document.add(new Paragraph(" "));

                            c1 = miCursor.getString(0).trim();

                            Element PiePDF = PIEPDF(c1,"","","","","","","");
                            document.add(PiePDF);
                        } while (miCursor.moveToNext());
                    }

                    miCursor.close();
                }

                document.close();

            } catch (FileNotFoundException fileException) {
                // Every failure stores a message, so onPostExecute shows it instead of opening the
                // file. The finally block closes the cursor and the stream in every case.
                pcERROR_MENS = "Creando PDF " + fileException.getMessage();
                return null;
            } catch (DocumentException documentException) {
                pcERROR_MENS = "Creando PDF " + documentException.getMessage();
                return null;
            } catch (Exception e) {
                pcERROR_MENS = "Creando PDF " + e.getMessage();
                return null;
            } finally {
                if (miCursor != null && !miCursor.isClosed())
                    miCursor.close();
                if (ficheroPdf != null) {
                    try {
                        ficheroPdf.close();
                    } catch (IOException e) {
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();
            dbb.close();

            // The PDF is opened only when no message is pending.
            if (!pcERROR_MENS.trim().equals(""))
                Aviso(pcERROR_MENS);
            else
                AbrirPDF();
        }
    }

  ///////////////////////////////////////////////////////////////////////////////////////////
  private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer>
  {
    /**
     * Task for a type-3 printer whose name contains "SW_". It prints a 60-column listing through
     * the ESC/POS printer object, with a 6-space margin and a newline after each line, then feeds
     * and cuts. It opens its own database connection and leaves its outcome in piERROR_CODE,
     * pcERROR_MENS and plImprimiendo.
     */
    private GestorBD myBBTAdapter;
    private SQLiteDatabase dbT;

    protected void onPreExecute()
    {
      progress.setTitle("Imprimiendo documento....");
      progress.setMessage("Por favor espere.......");
      progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
      progress.setIndeterminate(true);
      progress.show();
    }
    // Imprime el listado de precarga en segundo plano
    @Override
    protected Integer doInBackground(String... params)
    {
      String  cCadena = "",
              cBlancos = "",
              cLinea = "",
              cLinea1 = "",
              cQuery;
      int     i;
      Cursor  rdrLi;
      boolean lInicio;
      float   dSuma = 0,
              dSumSig = 0;
      myBBTAdapter = new GestorBD(getApplicationContext());
      dbT = myBBTAdapter.getWritableDatabase();
      escposPrinter = new ESCPOSPrinter();
      try
      {
        // A message left by the loading step stops printing here, and onPostExecute then shows it.
        if (!pcERROR_MENS.trim().equals("")) return null;
        Retardo(piRetardoBT);
        // Rebuilds pcWTITU and piWLIN for 60 columns before any row is formatted.
        CargaCABEBT();
        //LISTADO
        i = 1;
        lInicio = true;
        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo";
        // The WHERE also admits fcImpTip 'TZ', but lot rows are recognised by fcImpCond 'TZ' in
        // column 2.
        cQuery = cQuery + " FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
        cQuery = cQuery + "ORDER BY fcImpTip, fiImpLin";
        rdrLi = dbT.rawQuery(cQuery,null);
        if (rdrLi.moveToFirst())
        {
          do
          { if (lInicio == true)
            { lInicio = false;
              //Cabecera de decoracion
              cBlancos = MdShared.Repite(" ", 12);
              // The title line is 12 spaces, 31 characters of text with a three-digit agent code,
              // and 9 spaces: 52 characters before the 6-space margin.
              cLinea = cBlancos + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(),"%03d", piAge) + ")" + MdShared.Repite(" ",9);
              escposPrinter.printNormal("      "+cLinea+"\n");
              i++;
              //Fecha actual
              cLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();
              cLinea = MdShared.LPAD(cLinea,60);
              escposPrinter.printNormal("      "+cLinea+"\n");
              cLinea = MdShared.Repite("-", 60);
              escposPrinter.printNormal("      "+cLinea+"\n");
              i++;
              //Cabecera de titulo
              cLinea = pcWTITU;
              escposPrinter.printNormal("      "+cLinea+"\n");
              cLinea = MdShared.Repite("-", 60);
              escposPrinter.printNormal("      "+cLinea+"\n");
              i++;
              ////Retardo
              if (!(piRetardoBTli==0)) Retardo(piRetardoBTli);
            }
            String cW1 = "",
                   cW2 = "",
                   cW4 = "",
                   cW5 = "",
                   cW6 = "",
                   cW7 = "",
                   cW8 = "",
                   cW9 = "";
            // Lot rows fill the code column with spaces at its width and put "LOTE:" plus any
            // non-empty extra columns in the description slot, cut or padded to piWLIN[2].
            if (rdrLi.getString(2).trim().equals("TZ"))
            { if (!(piWLIN[0] == 0)) cW1 = MdShared.Repite(" ",piWLIN[0]);
              if (!(piWLIN[1] == 0)) cW1 = cW1 + " ";
              cW2 = "LOTE:" + rdrLi.getString(3).trim();
              if (!rdrLi.getString(4).trim().equals("")) cW2 = cW2 + " Cad:" + rdrLi.getString(4).trim();
              if (!rdrLi.getString(5).trim().equals("")) cW2 = cW2 + " Con:" + rdrLi.getString(5).trim();
              if (!rdrLi.getString(10).trim().equals("")) cW2 = cW2 + " Env:" + rdrLi.getString(10).trim();
              if (!rdrLi.getString(11).trim().equals("")) cW2 = cW2 + " Fab:" + rdrLi.getString(11).trim();
              if (cW2.length() > piWLIN[2])
              { cW2 = cW2.substring(0, piWLIN[2]);
              }
              else
              { cW2 = MdShared.RPAD(cW2,piWLIN[2]);
              }
              if (!(piWLIN[3] == 0)) cW2 = cW2 + " ";
            }
            else
            { cCadena = "";
              // Text columns are cut or padded with MdShared.RPAD; the numeric columns below use
              // MdShared.LPAD instead.
              if (!(piWLIN[0] == 0))
              { cCadena = rdrLi.getString(4).trim();
                if (cCadena.length() > piWLIN[0])
                { cW1 = cCadena.substring(0, piWLIN[0]);
                }
                else
                { cW1 = MdShared.RPAD(cCadena,piWLIN[0]);
                }
              }
              if (!(piWLIN[1] == 0)) cW1 = cW1 + " ";
              //Descripcion
              if (pcIDes.trim().equals("1"))
              { cCadena = rdrLi.getString(5).trim();
                if (cCadena.length() > piWLIN[2])
                { cW2 = cCadena.substring(0, piWLIN[2]);
                }
                else
                { cW2 = MdShared.RPAD(cCadena,piWLIN[2]);
                }
                if (!(piWLIN[3] == 0)) cW2 = cW2 + " ";
              }
            }
            //Existencias
            if (pcIExi.trim().equals("1"))
            { cCadena = rdrLi.getString(6).trim();
              // A value longer than its width loses its right end, so "1234,567" in width 7 prints
              // as "1234,56".
              if (cCadena.length() > piWLIN[4])
              { cW4 = cCadena.substring(0, piWLIN[4]);
              }
              else
              { cW4 = MdShared.LPAD(cCadena,piWLIN[4]);
              }
              if (!(piWLIN[5]==0)) cW4 = cW4 + " ";
            }
            //Agrupa
            if (pcIAgr.trim().equals("1"))
            { cCadena = rdrLi.getString(8).trim();
              if (cCadena.length() > piWLIN[6])
              { cW5 = cCadena.substring(0, piWLIN[6]);
              }
              else
              { cW5 = MdShared.LPAD(cCadena,piWLIN[6]);
              }
              if (!(piWLIN[7]==0)) cW5 = cW5 + " ";
            }
            //Residual
            if (pcIRes.trim().equals("1"))
            { cCadena = rdrLi.getString(9).trim();
              if (cCadena.length() > piWLIN[8])
              { cW6 = cCadena.substring(0, piWLIN[8]);
              }
              else
              { cW6 = MdShared.LPAD(cCadena,piWLIN[8]);
              }
              if (!(piWLIN[9] == 0)) cW6 = cW6 + " ";
            }
            //Muestra Tarifa
            if (pcITar.trim().equals("1"))
            { cCadena = rdrLi.getString(10).trim();
              if (cCadena.length() > piWLIN[10])
              { cW7 = cCadena.substring(0, piWLIN[10]);
              }
              else
              { cW7 = MdShared.LPAD(cCadena,piWLIN[10]);
              }
              if (!(piWLIN[11] == 0)) cW7 = cW7 + " ";
            }
            //Muestra Importe
            if (pcIImp.trim().equals("1"))
            { cW8 = rdrLi.getString(11).trim();
              if (cW8.length() > piWLIN[12])
              { cW8 = cW8.substring(0, piWLIN[12]);
              }
              else
              { cW8 = MdShared.LPAD(cW8,piWLIN[12]);
              }
              if (!(piWLIN[13] == 0)) cW8 = cW8 + " ";
            }
            //Muestra Unidades
            if (pcIUnd.trim().equals("1"))
            { cW9 = rdrLi.getString(7).trim();
              if (cW9.length() > piWLIN[14])
              { cW9 = cW9.substring(0, piWLIN[14]);
              }
              else
              { cW9 = MdShared.LPAD(cW9,piWLIN[14]);
              }
              if (!(piWLIN[15]==0)) cW9 = cW9 + " ";
            }
            cLinea = cW1 + cW2 + cW4 + cW5 + cW6 + cW7 + cW8 + cW9;
            //Ajusta la linea a 60 posiciones
            if (cLinea.length() > 60)
            { cLinea1 = cLinea.substring(0, 60);
            }
            else
            { cLinea1 = MdShared.RPAD(cLinea,60);
            }
            escposPrinter.printNormal("      "+cLinea1+"\n");
            i++;
            // fdImpo of every row, lot rows included, is added to the total printed below.
            dSuma = rdrLi.getFloat(12);
            //Sigue Linea
            dSumSig = dSumSig + dSuma;
            ////Retardo
            if (!(piRetardoBTli==0)) Thread.sleep(piRetardoBTli);
          } while (rdrLi.moveToNext());
        }
        rdrLi.close();
        //TOTAL PRECARGA
        if (!(dSumSig == 0))
        { cCadena = " TOTAL PRECARGA";
          cCadena = cCadena + fFormataImp(dSumSig,piUSUImp,2);
          cCadena = MdShared.LPAD(cCadena, 59) + " ";
          cLinea  = cCadena;
          escposPrinter.printNormal("      "+cLinea+"\n");
          i++;
        }
        Retardo(piRetardoBT);
        //Rodapie
        escposPrinter.lineFeed(4);
        escposPrinter.cutPaper();
        // Set only after the cut command returns, so the exit button asks for confirmation only
        // after a complete print.
        plImprimiendo = true;
      }
      catch (NullPointerException e)
      {
        piERROR_CODE = 7;
        pcERROR_MENS = "Imprimiendo " + e.getMessage();
      }
      catch (Exception e)
      {
        piERROR_CODE = 8;
        pcERROR_MENS = "Imprimiendo " + e.getMessage();
      }
      return null;
    }

    //Despues del retardo se resuelve el error
    protected void onPostExecute(Integer bytes)
    {
      // Progress is dismissed here because no input listener runs for type 3. A non-empty message
      // shows the error dialog with a stage label from piERROR_CODE; otherwise the blocking yes/no
      // dialog asks whether printing finished.
      myBBTAdapter.close();
      String cMens = "";
      String cMensa = "",cMensa1 = "";
    // Se demora para dar tiempo a BT
      Retardo(piRetardoBT);
      progress.dismiss();
      myBBTAdapter.close();
      cMensa = pcERROR_MENS;
      switch(piERROR_CODE)
      {
        case 3: case 4:
          cMensa1 = "(Buscando dispositivo)";
          break;
        case 5: case 6:
          cMensa1 = "(Abriendo dispositivo)";
          break;
        case 7: case 8:
          cMensa1 = "(Imprimiendo en dispositivo)";
          break;
        case 9:
          cMensa1 = "(Cerrando dispositivo)";
          break;
      }
      if (!cMensa.trim().equals(""))
      { AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
      }
      else
      { DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?",cMens,true,true,true);
      }
    }
  }

    /**
     * 48-column counterpart of ImprimiendoBT3_1, for type-3 printers without "SW_" in the name. It
     * uses no margin, takes its title from CargaCABEBT2, and prints five blank lines before the
     * feed and cut.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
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

        @Override
        protected Integer doInBackground(String... params) {
            float dSumSig = 0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();

            try {
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                Retardo(piRetardoBT);
                String cLinea, cLinea1, cQuery;
                int iLin = 0;
                boolean lInicio = true;

                CargaCABEBT2();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, " +
                        "fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";

                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    while (true) {
                        // Cabecera del listado, solo antes de la primera linea
                        if (lInicio == true) {
                            lInicio = false;

                            // 9 spaces, 31 characters of text and 6 spaces make 46 characters for
                            // this title.
                            cLinea1 = MdShared.Repite(" ", 9) + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")" + MdShared.Repite(" ", 6);
                            escposPrinter.printNormal(cLinea1 + "\n");
                            iLin = iLin + 1;

                            cLinea1 = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                            cLinea1 = MdShared.LPAD(cLinea1, 47) + " ";
                            escposPrinter.printNormal(cLinea1 + "\n");

                            cLinea1 = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(cLinea1 + "\n");
                            iLin = iLin + 1;

                            cLinea1 = pcWTITU;
                            escposPrinter.printNormal(cLinea1 + "\n");

                            cLinea1 = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(cLinea1 + "\n");
                            iLin = iLin + 1;

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }

                        cLinea = "";
                        String cLi1 = "", cLi2 = "", cLi4 = "", cLi5 = "", cLi6 = "", cLi7 = "", cLi8 = "";

                        if (rdr1.getString(2).trim().equals("TZ")) {
                            if (piWLIN[0] != 0)
                                cLi1 = MdShared.Repite(" ", piWLIN[0]);
                            if (piWLIN[1] != 0)
                                cLi1 = cLi1 + " ";

                            cLi2 = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals(""))
                                cLi2 = cLi2 + " Cad:" + rdr1.getString(4).trim();
                            if (!rdr1.getString(5).trim().equals(""))
                                cLi2 = cLi2 + " Con:" + rdr1.getString(5).trim();
                            if (!rdr1.getString(10).trim().equals(""))
                                cLi2 = cLi2 + " Env:" + rdr1.getString(10).trim();
                            if (!rdr1.getString(11).trim().equals(""))
                                cLi2 = cLi2 + " Fab:" + rdr1.getString(11).trim();

                            if (cLi2.length() > piWLIN[2]) {
                                cLi2 = cLi2.substring(0, piWLIN[2]);
                            } else {
                                cLi2 = MdShared.RPAD(cLi2, piWLIN[2]);
                            }

                            if (piWLIN[3] != 0)
                                cLi2 = cLi2 + " ";
                        } else {
                            if (piWLIN[0] != 0) {
                                cLi1 = rdr1.getString(4).trim();
                                if (cLi1.length() > piWLIN[0]) {
                                    cLi1 = cLi1.substring(0, piWLIN[0]);
                                } else {
                                    cLi1 = MdShared.RPAD(cLi1, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0)
                                cLi1 = cLi1 + " ";

                            if (pcIDes.trim().equals("1")) {
                                cLi2 = rdr1.getString(5).trim();
                                if (cLi2.length() > piWLIN[2]) {
                                    cLi2 = cLi2.substring(0, piWLIN[2]);
                                } else {
                                    cLi2 = MdShared.RPAD(cLi2, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0)
                                    cLi2 = cLi2 + " ";
                            }
                        }

                        if (pcIExi.trim().equals("1")) {
                            cLi4 = rdr1.getString(6).trim();
                            if (cLi4.length() > piWLIN[4]) {
                                cLi4 = cLi4.substring(0, piWLIN[4]);
                            } else {
                                cLi4 = MdShared.LPAD(cLi4, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0)
                                cLi4 = cLi4 + " ";
                        }

                        if (pcIAgr.trim().equals("1")) {
                            cLi5 = rdr1.getString(8).trim();
                            if (cLi5.length() > piWLIN[6]) {
                                cLi5 = cLi5.substring(0, piWLIN[6]);
                            } else {
                                cLi5 = MdShared.LPAD(cLi5, piWLIN[6]);
                            }

                            if (piWLIN[7] != 0) {
                                cLi5 = cLi5 + " ";
                            }
                        }

                        if (pcIRes.trim().equals("1")) {
                            cLi6 = rdr1.getString(9).trim();
                            if (cLi6.length() > piWLIN[8]) {
                                cLi6 = cLi6.substring(0, piWLIN[8]);
                            } else {
                                cLi6 = MdShared.LPAD(cLi6, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0)
                                cLi6 = cLi6 + " ";
                        }

                        if (pcITar.trim().equals("1")) {
                            cLi7 = rdr1.getString(10).trim();
                            if (cLi7.length() > piWLIN[10]) {
                                cLi7 = cLi7.substring(0, piWLIN[10]);
                            } else {
                                cLi7 = MdShared.LPAD(cLi7, piWLIN[10]);
                            }

                            if (piWLIN[11] != 0) {
                                cLi7 = cLi7 + " ";
                            }
                        }

                        if (pcIImp.trim().equals("1")) {
                            cLi8 = rdr1.getString(11).trim();
                            if (cLi8.length() > piWLIN[12]) {
                                cLi8 = cLi8.substring(0, piWLIN[12]);
                            } else {
                                cLi8 = MdShared.LPAD(cLi8, piWLIN[12]);
                            }

                            if (piWLIN[13] != 0) {
                                cLi8 = cLi8 + " ";
                            }
                        }

                        if (pcIUnd.trim().equals("1")) {
                            String cLi9 = rdr1.getString(7).trim();

                            if (cLi9.length() > piWLIN[14]) {
                                cLi9 = cLi9.substring(0, piWLIN[14]);
                            } else {
                                cLi9 = MdShared.LPAD(cLi9, piWLIN[14]);
                            }

                            if (piWLIN[15] != 0)
                                cLi9 = cLi9 + " ";
                            // Units are appended to the amount piece, so the column order matches
                            // the other layouts.
                            cLi8 = cLi8 + cLi9;
                        }

                        cLinea = cLi1 + cLi2 + cLi4 + cLi5 + cLi6 + cLi7 + cLi8;

                        // Every row is cut or padded to exactly 48 characters before its newline.
                        if (cLinea.length() > 48) {
                            cLinea1 = cLinea.substring(0, 48);
                        } else {
                            cLinea1 = MdShared.RPAD(cLinea, 48);
                        }
                        escposPrinter.printNormal(cLinea1 + "\n");
                        iLin = iLin + 1;

                        dSumSig += rdr1.getFloat(12);

                        if (piRetardoBTli != 0)
                            Thread.sleep(piRetardoBTli);
                        if (rdr1.moveToNext() == false) {
                            break;
                        }
                    }
                }
                rdr1.close();

                if (dSumSig != 0) {
                    cLinea1 = " TOTAL PRECARGA" + fFormataImp(dSumSig, piUSUImp, 2);
                    cLinea1 = MdShared.LPAD(cLinea1, 47) + " ";
                    escposPrinter.printNormal(cLinea1 + "\n");
                    iLin = iLin + 1;
                }

                Retardo(piRetardoBT);

                //LINEAS finales en blanco
                cLinea1 = " " + MdShared.Repite(" ", 46) + " ";
                escposPrinter.printNormal(cLinea1 + "\n");
                escposPrinter.printNormal(cLinea1 + "\n");
                escposPrinter.printNormal(cLinea1 + "\n");
                escposPrinter.printNormal(cLinea1 + "\n");
                escposPrinter.printNormal(cLinea1 + "\n");
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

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

        @Override
        protected void onPostExecute(Integer bytes) {
            myBBTAdapter.close();
            String cMensa1 = "";
            Retardo(piRetardoBT);
            progress.dismiss();
            myBBTAdapter.close();

            String cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 9: {
                    cMensa1 = "(Cerrando dispositivo)";
                }
                break;
                case 8:
                case 7: {
                    cMensa1 = "(Imprimiendo en dispositivo)";
                }
                break;
                case 6:
                case 5: {
                    cMensa1 = "(Abriendo dispositivo)";
                }
                break;
                case 4:
                case 3: {
                    cMensa1 = "(Buscando dispositivo)";
                }
                break;
            }

            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

    /**
     * Task for printer type 2. It writes the 48-column listing straight to the RFCOMM stream with
     * no newlines, each piece 48 characters long, followed by five blank 48-character pieces. It
     * sets plEmpieza at the end, so the input listener dismisses progress once the printer falls
     * idle.
     */
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer>{
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;


        protected void onPreExecute(){
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        protected Integer doInBackground(String... params){
            Integer bytes = null;
            String  cSql;
            String  cTexto;
            String  c1;
            String  c2;
            String  c3;
            String  c4;
            String  c5;
            String  c6;
            String  c7;
            String  c8;
            String  cLinea;
            String  cLinea1;
            boolean lInicio;
            int     iLin;
            float   dSumSig  = 0;

            // Crear adaptador de base de datos
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                // Printing runs only when no earlier message is set; otherwise the method falls
                // through and onPostExecute shows that message.
                if (pcERROR_MENS.trim().equals("")) {
                    iLin = 0;
                    lInicio = true;
                    Retardo(piRetardoBT);


                    CargaCABEBT2();

                    cSql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin" ;
                    Cursor rdr1 = dbT.rawQuery(cSql,null);
                    if (rdr1.moveToFirst()) {
                        do {
                            if (lInicio) {
                                lInicio = false;
                                // 9 spaces, 31 characters and 8 spaces make exactly 48, so this
                                // title fills one printer line without a newline. An agent code
                                // above 999 makes it 49.
                                c1 = MdShared.Repite(" ", 9) + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(), "%03d", piAge) + ")" + MdShared.Repite(" ", 8);
                                mmOutputStream.write(c1.getBytes());
                                iLin = iLin + 1;
                                c1 = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                                // Passed through MdShared.LPAD to 47 and followed by a space,
                                // giving 48.
                                c1 = MdShared.LPAD(c1, 47) + " ";
                                mmOutputStream.write(c1.getBytes());
                                // One space, 46 dashes and one space, giving 48.
                                c1 = " " + MdShared.Repite("-", 46) + " ";
                                mmOutputStream.write(c1.getBytes());
                                iLin = iLin + 1;

                                c1 = pcWTITU;
                                mmOutputStream.write(c1.getBytes());


                                c1 = " " + MdShared.Repite("-", 46) + " ";
                                mmOutputStream.write(c1.getBytes());
                                iLin = iLin + 1;
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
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

                            if (rdr1.getString(2).trim().equals("TZ")) {
                                if (piWLIN[0] != 0) {
                                    c1 = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0) {
                                    c1 = c1 + " ";
                                }
                                cTexto = "LOTE:"           + rdr1.getString(3).trim();
                                //CADUCIDAD
                                if(!rdr1.getString(4).trim().equals("")) {
                                    cTexto = cTexto + " Cad:"        + rdr1.getString(4).trim();
                                }
                                //CONSUMO PREFERENTE
                                if(!rdr1.getString(5).trim().equals("")) {
                                    cTexto = cTexto + " Con:"        + rdr1.getString(5).trim();
                                }
                                //ENVASE
                                if(!rdr1.getString(10).trim().equals("")) {
                                    cTexto = cTexto + " Env:"        + rdr1.getString(10).trim();
                                }
                                //FABRICANTE
                                if(!rdr1.getString(11).trim().equals("")) {
                                    cTexto = cTexto + " Fab:"        + rdr1.getString(11).trim();
                                }

                                if (cTexto.length() > piWLIN[2]) {
                                    c2 = cTexto.substring(0, piWLIN[2]);
                                } else {
                                    c2 = MdShared.RPAD(cTexto, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    c2 = c2 + " ";
                                }
                            } else {

                                if (piWLIN[0] != 0) {
                                    cTexto = rdr1.getString(4).trim();
                                    if (cTexto.length() > piWLIN[0]) {
                                        c1 = cTexto.substring(0, piWLIN[0]);
                                    } else {
                                        c1 = MdShared.RPAD(cTexto, piWLIN[0]);
                                    }
                                }

                                if (piWLIN[1] != 0) {
                                    c1 = c1 + " ";
                                }

                                if (pcIDes.trim().equals("1")) {
                                    cTexto = rdr1.getString(5).trim();
                                    if (cTexto.length() > piWLIN[2]) {
                                        c2 = cTexto.substring(0, piWLIN[2]);
                                    } else {
                                        c2 = MdShared.RPAD(cTexto, piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0) {
                                        c2 = c2 + " ";
                                    }
                                }
                            }

                            if (pcIExi.trim().equals("1")) {
                                cTexto = rdr1.getString(6).trim();
                                if (cTexto.length() > piWLIN[4]) {
                                    c3 = cTexto.substring(0, piWLIN[4]);
                                } else {
                                    c3 = MdShared.LPAD(cTexto, piWLIN[4]);
                                }
                                if (piWLIN[5] != 0) {
                                    c3 = c3 + " ";
                                }
                            }

                            if (pcIAgr.trim().equals("1")) {
                                cTexto = rdr1.getString(8).trim();
                                if (cTexto.length() > piWLIN[6]) {
                                    c4 = cTexto.substring(0, piWLIN[6]);
                                } else {
                                    c4 = MdShared.LPAD(cTexto, piWLIN[6]);
                                }
                                if (piWLIN[7] != 0) {
                                    c4 = c4 + " ";
                                }
                            }

                            if (pcIRes.trim().equals("1")) {
                                cTexto = rdr1.getString(9).trim();
                                if (cTexto.length() > piWLIN[8]) {
                                    c5 = cTexto.substring(0, piWLIN[8]);
                                } else {
                                    c5 = MdShared.LPAD(cTexto, piWLIN[8]);
                                }
                                if (piWLIN[9] != 0) {
                                    c5 = c5 + " ";
                                }
                            }


                            if (pcITar.trim().equals("1")) {
                                cTexto = rdr1.getString(10).trim();
                                if (cTexto.length() > piWLIN[10]) {
                                    c6 = cTexto.substring(0, piWLIN[10]);
                                } else {
                                    c6 = MdShared.LPAD(cTexto, piWLIN[10]);
                                }
                                if (piWLIN[11] != 0) {
                                    c6 = c6 + " ";
                                }
                            }

                            if (pcIImp.trim().equals("1")) {
                                cTexto = rdr1.getString(11).trim();
                                if (cTexto.length() > piWLIN[12]) {
                                    c7 = cTexto.substring(0, piWLIN[12]);
                                } else {
                                    c7 = MdShared.LPAD(cTexto, piWLIN[12]);
                                }
                                if (piWLIN[13] != 0) {
                                    c7 = c7 + " ";
                                }
                            }

                            if (pcIUnd.trim().equals("1")) {
                                cTexto = rdr1.getString(7).trim();
                                if (cTexto.length() > piWLIN[14]) {
                                    c8 = cTexto.substring(0, piWLIN[14]);
                                } else {
                                    c8 = MdShared.LPAD(cTexto, piWLIN[14]);
                                }
                                if (piWLIN[15] != 0) {
                                    c8 = c8 + " ";
                                }
                            }
                            cLinea1 = c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8;

                            if (cLinea1.length() > 48) {
                                cLinea = cLinea1.substring(0, 48);
                            } else {
                                cLinea = MdShared.RPAD(cLinea1, 48);
                            }

                            mmOutputStream.write(cLinea.getBytes());
                            iLin = iLin + 1;

                            dSumSig  = dSumSig  + rdr1.getFloat(12);

                            if (piRetardoBTli != 0) {
                                Thread.sleep(piRetardoBTli);
                            }
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();

                    if (dSumSig != 0) {
                        cLinea = " TOTAL PRECARGA" + fFormataImp(dSumSig, piUSUImp, 2);
                        cLinea = MdShared.LPAD(cLinea, 47) + " ";
                        mmOutputStream.write(cLinea.getBytes());
                        iLin = iLin + 1;
                    }

                    Retardo(piRetardoBT);
                    //LINEA EN BLANCO
                    cLinea = " " + MdShared.Repite(" ", 46) + " ";
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());

                    // Set only after the last write, so the listener's idle test cannot end the
                    // progress dialog while rows are still being sent.
                    plEmpieza     = true;
                    plImprimiendo = true;
                }
            } catch (NullPointerException e){
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e){
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return bytes;
        }

        /**
         * progress is not dismissed here; the listener that ImpresionBT started does that.
         */
        protected void onPostExecute(Integer bytes){
            myBBTAdapter.close();
            String  cMensa;
            String  cMensa1;

            cMensa1 = "";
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
            }
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }

    }

 	  /**
 	   * Background task that prints the preload listing from TmpImp to mmOutputStream. The result is
 	   * always null; the outcome is left in piERROR_CODE, pcERROR_MENS, plEmpieza and plImprimiendo.
 	   */
// ----------------------------------------------------------------------------------------------   
 	  private class ImprimiendoBT extends AsyncTask<String, Integer, Integer>  {
	    /**
	     * Own connection, opened in doInBackground and closed in onPostExecute, separate from the
	     * activity's db.
	     */
	    private SQLiteDatabase    dbT;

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
        protected Integer doInBackground(String... params) {
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            boolean lInicio;
            String cQuery;
            String cLinea="";
            String cLinea1;
            String cLinea2;
            String cLinea3;
            String cLinea4;
            String cLinea5;
            String cLinea6;
            String cLinea7;
            String cLinea8;
            Cursor rdr1;
            float dSumSig=0;
            int iLin=0;
            int iPag=0;
            // Line width for this layout. Every piece is cut or padded to 60 and written without a
            // newline.
            int illcab=60;

            try {
                if (!pcERROR_MENS.trim().equals("")) return null;
                Retardo(piRetardoBT);
                lInicio=true;
                CargaCABEBT();
                cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, " +
                        "fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";
                rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    while (true) {
                        //------------------------------------
                        if (lInicio) {
                            lInicio=false;
                            iPag=iPag+1;
                            // These licence codes get two blank 60-character pieces before the
                            // header.
                            if     (pcShLicencia.trim().equals("CDM")
                                    || pcShLicencia.trim().equals("ETT")
                                    || pcShLicencia.trim().equals("CGM")
                                    || pcShLicencia.trim().equals("BRR")) {
                                cLinea = MdShared.Repite(" ", illcab);
                                mmOutputStream.write(cLinea.getBytes());
                                cLinea = MdShared.Repite(" ", illcab);
                                mmOutputStream.write(cLinea.getBytes());
                                iLin = iLin + 2;
                            }
                            // 15 spaces, 31 characters and 14 spaces make exactly 60.
                            cLinea = MdShared.Repite(" ", 15)+"  LISTADO PRECARGA  "+"Agente("+ String.format(Locale.getDefault(),"%03d",piAge)+")"+MdShared.Repite(" ", 14);
                            mmOutputStream.write(cLinea.getBytes());
                            iLin = iLin + 1;
                            cLinea = "Fecha :"+getFechaActual()+"  "+getHoraActual();
                            cLinea = MdShared.LPAD(cLinea,illcab);
                            // The date and title lines are wrapped in the underline on and off
                            // commands.
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin = iLin + 1;
                            cLinea = pcWTITU;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin = iLin + 1;
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        }
                        //------------------------------------
                        cLinea1="";
                        cLinea2="";
                        cLinea3="";
                        cLinea4="";
                        cLinea5="";
                        cLinea6="";
                        cLinea7="";
                        cLinea8="";

                        if (rdr1.getString(2).trim().equals("TZ")) {
                            if (piWLIN[0] != 0) cLinea1= MdShared.Repite(" ", piWLIN[0]);
                            if (piWLIN[1] != 0) cLinea1=cLinea1+" ";

                            cLinea2 = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals("")) {
                                cLinea2 = cLinea2 + " Cad:" + rdr1.getString(4).trim();
                            }
                            if (!rdr1.getString(5).trim().equals("")) {
                                cLinea2 = cLinea2 + " Con:" + rdr1.getString(5).trim();
                            }
                            if (!rdr1.getString(10).trim().equals("")) {
                                cLinea2 = cLinea2 + " Env:" + rdr1.getString(10).trim();
                            }
                            if (!rdr1.getString(11).trim().equals("")) {
                                cLinea2 = cLinea2 + " Fab:" + rdr1.getString(11).trim();
                            }

                            if (cLinea2.length() > piWLIN[2]) {
                                cLinea2 = cLinea2.substring(0, piWLIN[2]);
                            } else {
                                cLinea2 = MdShared.RPAD(cLinea2, piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) cLinea2=cLinea2+" ";
                        } else {
                            if (piWLIN[0] != 0) {
                                cLinea1 = rdr1.getString(4).trim();
                                if (cLinea1.length() > piWLIN[0]) {
                                    cLinea1 = cLinea1.substring(0, piWLIN[0]);
                                } else {
                                    cLinea1 = MdShared.RPAD(cLinea1, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) cLinea1=cLinea1+" ";

                            if (pcIDes.trim().equals("1")) {
                                cLinea2 = rdr1.getString(5).trim();
                                if (cLinea2.length() > piWLIN[2]) {
                                    cLinea2 = cLinea2.substring(0, piWLIN[2]);
                                } else {
                                    cLinea2 = MdShared.RPAD(cLinea2, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) cLinea2=cLinea2+" ";
                            }
                        }
                        if (pcIExi.trim().equals("1")) {
                            cLinea3 = rdr1.getString(6).trim();
                            if (cLinea3.length() > piWLIN[4]) {
                                cLinea3 = cLinea3.substring(0, piWLIN[4]);
                            } else {
                                cLinea3 = MdShared.LPAD(cLinea3, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) cLinea3=cLinea3+" ";
                        }
                        if (pcIAgr.trim().equals("1")) {
                            cLinea4 = rdr1.getString(8).trim();
                            if (cLinea4.length() > piWLIN[6]) {
                                cLinea4 = cLinea4.substring(0, piWLIN[6]);
                            } else {
                                cLinea4 = MdShared.LPAD(cLinea4, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) cLinea4=cLinea4+" ";
                        }
                        if (pcIRes.trim().equals("1")) {
                            cLinea5 = rdr1.getString(9).trim();
                            if (cLinea5.length() > piWLIN[8]) {
                                cLinea5 = cLinea5.substring(0, piWLIN[8]);
                            } else {
                                cLinea5 = MdShared.LPAD(cLinea5, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) cLinea5=cLinea5+" ";
                        }
                        if (pcITar.trim().equals("1")) {
                            cLinea6 = rdr1.getString(10).trim();
                            if (cLinea6.length() > piWLIN[10]) {
                                cLinea6 = cLinea6.substring(0, piWLIN[10]);
                            } else {
                                cLinea6 = MdShared.LPAD(cLinea6, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) cLinea6=cLinea6+" ";
                        }
                        if (pcIImp.trim().equals("1")) {
                            cLinea7 = rdr1.getString(11).trim();
                            if (cLinea7.length() > piWLIN[12]) {
                                cLinea7 = cLinea7.substring(0, piWLIN[12]);
                            } else {
                                cLinea7 = MdShared.LPAD(cLinea7, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) cLinea7=cLinea7+" ";
                        }
                        if (pcIUnd.trim().equals("1")) {
                            cLinea8 = rdr1.getString(7).trim();
                            if (cLinea8.length() > piWLIN[14]) {
                                cLinea8 = cLinea8.substring(0, piWLIN[14]);
                            } else {
                                cLinea8 = MdShared.LPAD(cLinea8, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) cLinea8=cLinea8+" ";
                        }

                        cLinea = cLinea1+cLinea2+cLinea3+cLinea4+cLinea5+cLinea6+cLinea7+cLinea8;
                        if (cLinea.length() > illcab) {
                            cLinea = cLinea.substring(0, illcab);
                        } else {
                            cLinea = MdShared.RPAD(cLinea,illcab);
                        }

                        mmOutputStream.write(cLinea.getBytes());
                        iLin = iLin + 1;
                        dSumSig = dSumSig + rdr1.getFloat(12);

                        if (piRetardoBTli != 0) Thread.sleep(piRetardoBTli);   //Retraso
                        //------------------------------------
                        int iTotal=(piXXPapel - piXXCorte - 3);
                        if (pcShLicencia.trim().equals("DSG")) iTotal=iTotal-2;
                        if (iLin > iTotal) {
                            iPag=iPag + 1;
                            iLin=0;
                            // With a non-zero sum, a "Suma y Sigue" line carrying the running
                            // total ends the page and the feed is one line shorter. With a zero
                            // sum the feed is one line longer. "DSG" adds 2 to either feed.
                            if (dSumSig != 0) {

                                // This layout fixes 5 integer digits for the carried total instead
                                // of piUSUImp.
                                cLinea = " Suma y Sigue "+fFormataImp(dSumSig, 5,2);
                                cLinea = MdShared.LPAD(cLinea, illcab);
                                mmOutputStream.write(cLinea.getBytes());
                                if  (pcShLicencia.trim().equals("DSG")) {
                                    pSALTA(piXXCorte + 4);
                                } else {
                                    pSALTA(piXXCorte + 2);
                                }
                            } else {
                                if  (pcShLicencia.trim().equals("DSG")) {
                                    pSALTA(piXXCorte + 5);
                                } else {
                                    pSALTA(piXXCorte + 3);
                                }
                            }
                            iPag=iPag + 1;

                            if     (pcShLicencia.trim().equals("CDM")
                                    || pcShLicencia.trim().equals("ETT")
                                    || pcShLicencia.trim().equals("CGM")
                                    || pcShLicencia.trim().equals("BRR")) {
                                cLinea = MdShared.Repite(" ", illcab);
                                mmOutputStream.write(cLinea.getBytes());
                                cLinea = MdShared.Repite(" ", illcab);
                                mmOutputStream.write(cLinea.getBytes());
                                iLin = iLin + 2;
                            }

                            cLinea = MdShared.Repite(" ", 15)+"  LISTADO PRECARGA  "+"Agente("+ String.format(Locale.getDefault(),"%03d",piAge)+")"+MdShared.Repite(" ", 14);
                            mmOutputStream.write(cLinea.getBytes());
                            iLin = iLin + 1;
                            cLinea = "Fecha :"+getFechaActual()+"  "+getHoraActual();
                            cLinea = MdShared.LPAD(cLinea, illcab);
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin = iLin + 1;
                            cLinea = pcWTITU;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin = iLin + 1;
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        }

                        if (!rdr1.moveToNext()) break;

                    }
                }
                rdr1.close();
                if (dSumSig != 0) {
                    // The final total also uses 5 integer digits and is passed through
                    // MdShared.LPAD to 60.
                    cLinea = " TOTAL PRECARGA" + fFormataImp(dSumSig, 5, 2);
                    cLinea = MdShared.LPAD(cLinea, illcab);
                    mmOutputStream.write(cLinea.getBytes());
                    iLin = iLin + 1;
                }

                Retardo(piRetardoBT);
                // iLin counts the lines on the current page, so the feed covers the rest of the
                // sheet, followed by 60 spaces.
                pSALTAFINAL(piXXPapel - iLin);

                // Set after the final feed, so the listener ends progress only after everything
                // has been written.
                plEmpieza=true;
                plImprimiendo=true;
            }  catch (NullPointerException ge) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo " + ge.getMessage();
            } catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            return null;
        }  /* Fin de AsyncTask doInBackground(*/

        @Override
        protected void onPostExecute(Integer result) {
            // There is no progress.dismiss here; the listener ends it once plEmpieza is set and no
            // input is pending.
            myBBTAdapter.close();
            String cMensa = ""; String cMensa1 = "";

            Retardo(piRetardoBT);
            myBBTAdapter.close();

            cMensa = pcERROR_MENS;
            switch (piERROR_CODE){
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

            if(!cMensa.trim().equals("")){
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    } //FIN private class

	 // ----------------------------------------------------------------------------------------------
	/** Clase  privada interna  para imprimir  */
	// ----------------------------------------------------------------------------------------------
	
		 private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer>  {
			 // ----------------------------------------------------------------------------------------------
	 
			    private GestorBD myBBTAdapter;
			    /**
			     * Task for type 1 when the device name contains "K419_6688". It writes the
			     * 60-column listing to the RFCOMM stream with a 5-space margin and a newline after
			     * each line, then three blank lines, and sets plImprimiendo when done.
			     */
			    private SQLiteDatabase    dbT;
			        
		        @Override
		        protected void onPreExecute() {
		        	progress.setTitle("Imprimiendo documento....");
			        progress.setMessage("Por favor espere.......");
			        progress.setCancelable(false);
			        progress.setIndeterminate(true);   
			        progress.show();
		        }
		        
		        @Override
		        protected Integer doInBackground(String... objetos) {
		            String  cQuery, c1, c2, c3,c4,c5,c6,c7,c8,cLinea,cBlanco, cEspacios;
		            int iLin=0,iTotalLin = 0;
		            Cursor rdr1;
		            float  dSumSig=0; 
		            boolean lInicio = true;
		            
		            myBBTAdapter = new GestorBD(getApplicationContext()); 
		        	dbT = myBBTAdapter.getWritableDatabase();
		            try {
		            	if (!pcERROR_MENS.trim().equals("") ){
		            		return null; 
		            	}
		            	Retardo(piRetardoBT);
		  				CargaCABEBT();
		            	cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo ";
		            	cQuery = cQuery + "FROM TmpImp ";
		            	cQuery = cQuery + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
		            	cQuery = cQuery + "ORDER BY fcImpTip, fiImpLin";
			            rdr1 = dbT.rawQuery(cQuery, null);  
			            if (rdr1.moveToFirst()) {
				    		do {  
					    		if (lInicio==true) {
					    			lInicio = false;

					    			// 12 spaces, 31 characters and 9 spaces make 52, before the
					    			// 5-space margin.
					    			cEspacios = MdShared.Repite(" ",12);
					    			c1 = cEspacios + "  LISTADO PRECARGA  Agente("+ String.format(Locale.getDefault(),"%03d",piAge) + ")" +   MdShared.Repite(" ",9);
					    			c1 = "     " + c1;
					    			mmOutputStream.write((c1 + "\n").getBytes()); iLin++;
				
					    			c1 = "Fecha :" + getFechaActual() + "  " + getHoraActual(); 
					    			c1 = MdShared.LPAD(c1, 60);
					    			c1 = "     " + c1;
					    			mmOutputStream.write((c1 + "\n").getBytes()); 
					    			
					    			c1 = MdShared.Repite("-",60) ; 
					    			c1 = "     " + c1;
					    			mmOutputStream.write((c1 + "\n").getBytes()); iLin++;
				
					    			c1 =  pcWTITU  ; 
					    			c1 = "     " + c1;
					    			mmOutputStream.write((c1 + "\n").getBytes());
					    			
					    			c1 = MdShared.Repite("-",60) ; 
					    			c1 = "     " + c1;
					    			mmOutputStream.write((c1 + "\n").getBytes()); iLin++;
						
					    			if ((piRetardoBTli != 0)) {
					    					Retardo(piRetardoBTli);
					    			}

					    		}   	
					    		//Muevo los datos a las variables   para documento de LINEA
					    		c1 = "";  c2 = "";  c3 = "";  c4 = "";  c5 = "";  c6 = "";  c7 = "";  c8 = "";
					    		if ( rdr1.getString(2).trim().equals("TZ") ) {    //TZ PARA EL LOTE Y DATOS AGREGADOS
					    			if (piWLIN[0] != 0)  c1 = MdShared.Repite(" ", piWLIN[0]);
									if (piWLIN[1] != 0) {
											c1 = c1 + " ";
									}
					    			c2 = "LOTE:" + rdr1.getString(3).trim();
					    			if (!rdr1.getString(4).trim().equals(""))  c2 = c2 + " Cad:" + rdr1.getString(4).trim();
					    			if (!rdr1.getString(5).trim().equals(""))  c2 = c2 + " Con:" + rdr1.getString(5).trim();
					    			if (!rdr1.getString(10).trim().equals("")) c2 = c2 + " Env:" + rdr1.getString(10).trim();   //Env
					    			if (!rdr1.getString(11).trim().equals("")) c2 = c2 + " Fab:" + rdr1.getString(11).trim();   //Fab
					    			if (c2.length() > piWLIN[2])  {
					    				c2 = c2.substring(0,piWLIN[2]);
					    			} else {
					    				c2 = MdShared.RPAD(c2, piWLIN[2]);
					    			}
					    			if (piWLIN[3] != 0) {
					    				c2 = c2 + " ";
					    			}
					    		
					    		}  else { 
					    			if (piWLIN[0] != 0) {
					    				c1 = rdr1.getString(4).trim();
					    				if (c1.length() > piWLIN[0])  {
					    					c1 = c1.substring(0,piWLIN[0]);
					    				} else {
					    					c1 = MdShared.RPAD(c1, piWLIN[0]);
					    				}
					    			}
									if (piWLIN[1] != 0) {
											c1 = c1 + " ";
									}
					    			if (pcIDes.trim().equals("1")) {    //Descripcion articulo
					    				c2 = rdr1.getString(5).trim();      
					    				if (c2.length() > piWLIN[2])  {
					    					c2 = c2.substring(0,piWLIN[2]);
					    				} else {
					    					c2 = MdShared.RPAD(c2, piWLIN[2]);
					    				}
					    				if (piWLIN[3] != 0) {
					    					c2 = c2 + " ";
					    				}
					    			}
					    		}
					    		if (pcIExi.trim().equals("1")) {    								//Cantidad/Existencia 
					    				c3 = rdr1.getString(6).trim(); 
					    				if (c3.length() > piWLIN[4])  {
					    					c3 = c3.substring(0,piWLIN[4]);
					    				} else {
					    					c3 = MdShared.LPAD(c3, piWLIN[4]);
					    				}
					    				if (piWLIN[5] != 0) {
					    					c3 = c3 + " ";
					    				}
					    		}
					    		if (pcIAgr.trim().equals("1")) { 
					    				c4 = rdr1.getString(8).trim();
					    				if (c4.length() > piWLIN[6])  {
					    					c4 = c4.substring(0,piWLIN[6]);
					    				} else {
					    					c4 = MdShared.LPAD(c4, piWLIN[6]);
					    				}  
					    				if (piWLIN[7] != 0) {
					    					c4 = c4 + " ";
					    				}
					    		}
					    		if (pcIRes.trim().equals("1")) {
					    				String c51 = rdr1.getString(9).trim(); 
					    				if (c51.length() > piWLIN[8])  {
					    					c5 = c51.substring(0,piWLIN[8]);
					    				} else {
					    					c5 = MdShared.LPAD(c51, piWLIN[8]);
					    				}
					    				if (piWLIN[9] != 0) {
					    					c5 = c5 + " ";
					    				}

					    		}
					    		if (pcITar.trim().equals("1")) {
					    				c6 = rdr1.getString(10).trim(); 
					    				if (c6.length() > piWLIN[10])  {
					    					c6 = c6.substring(0,piWLIN[10]);
					    				} else {
					    					c6 = MdShared.LPAD(c6, piWLIN[10]);
					    				}   
					    				if (piWLIN[11] != 0) {
					    					c6 = c6 + " ";
					    				}
					    		}
					    		if (pcIImp.trim().equals("1")) { 									//Importe
					    				c7 = rdr1.getString(11).trim(); 
					    				if (c7.length() > piWLIN[12])  {
					    					c7 = c7.substring(0,piWLIN[12]);
					    				} else {
					    					c7 = MdShared.LPAD(c7, piWLIN[12]);
					    				}   
					    				if (piWLIN[13] != 0) {
					    					c7 = c7 + " ";
					    				}
					    		}
					    		if (pcIUnd.trim().equals("1")) { 
					    				c8 = rdr1.getString(7).trim(); 
					    				if (c8.length() > piWLIN[14])  {
					    					c8 = c8.substring(0,piWLIN[14]);
					    				} else {
					    					c8 = MdShared.LPAD(c8,piWLIN[14]);
					    				}   
					    				if (piWLIN[15] != 0) {
					    					c8 = c8 + " ";
					    				}
					    		}
					    		
					    		// Each row is cut or padded to 60 and then given the margin, so 65
					    		// characters and a newline are sent.
					    		cLinea = c1 + c2 + c3 +  c4 + c5 + c6 + c7 + c8  ;  
					    		if (cLinea.length() > 60) {
					    			cLinea = cLinea.substring(0,60);
					    		} else  {
					    				cLinea = MdShared.RPAD(cLinea,60);
					    		}
					    		cLinea = "     " + cLinea;
					    		mmOutputStream.write((cLinea + "\n").getBytes()); iLin++;
					    		dSumSig = dSumSig + rdr1.getFloat(12);       

					    		if ((piRetardoBTli != 0)) {
					    			Thread.sleep(piRetardoBTli);
					    		}
				  
				    		}   while(rdr1.moveToNext());
				    	
			            }
			            rdr1.close();
			            
			    		if (dSumSig!=0) {
				    		c1 = " TOTAL PRECARGA"  + fFormataImp(dSumSig,piUSUImp,2);
				    		// Passed through MdShared.LPAD to 59 plus a space for 60, then the
				    		// margin is added.
				    		c1 = MdShared.LPAD(c1,59) + " ";
				    		c1 = "     " + c1;
				    		mmOutputStream.write((c1 + "\n").getBytes()); iTotalLin++;
			    		}
				    	
				    	Retardo(piRetardoBT);
				    		
				    	// Each blank write sends 60 spaces and two newlines.
				    	cBlanco = MdShared.Repite(" ",60) + "\n" ; 
				    	mmOutputStream.write((cBlanco + "\n").getBytes()); 	
				    	cBlanco = MdShared.Repite(" ",60) + "\n" ;  
				    	mmOutputStream.write((cBlanco + "\n").getBytes());
				    	cBlanco = MdShared.Repite(" ",60) + "\n" ;  
				    	mmOutputStream.write((cBlanco + "\n").getBytes());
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
		        @Override
		        protected void onPostExecute(Integer bytes) {
		        	// Same error mapping and confirmation dialog as the other print tasks.
		        	myBBTAdapter.close();
		        	String cMensa1 = "", cMensa = "";
		  
		        	Retardo(piRetardoBT);
		        	myBBTAdapter.close();
		        	
		        	cMensa = pcERROR_MENS;
		        	switch(piERROR_CODE){
		        		case 3:
		        			;
		        		case 4:    cMensa1 = "(Buscando dispositivo)";
		        				   break;
		        		case 5:    ;
		        		case 6:    cMensa1 = "(Abriendo dispositivo)";
		        				   break;
		        		case 7:	   ;
		        		case 8:    cMensa1 =  "(Imprimiendo en dispositivo)";
 		        				   break;
		        		case 9:    cMensa1 =  "(Cerrando dispositivo)";
 		        				   break;
		        	}
		        	if (!cMensa.trim().equals("")) {
						AvisoSale("ERROR IMPRESION",cMensa1, cMensa);
		        	} else {
		        		DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
		        	}
		        }
		    }


    // Connects to the printer (Bluetooth) or prepares the PDF, then loads the data to print
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        /**
         * Uses progress2, so the loading phase has its own spinner, which onPostExecute dismisses
         * before any print or PDF task shows progress.
         */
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
            // In Bluetooth mode, search and connection run off the UI thread before CargaDatos; in
            // PDF mode only CargaDatos runs. Code 4 means no device was found and code 3 means it
            // could not be opened, and both replace whatever findBT or openBT stored.
            if(plBT) {
                plFind = findBT();

                if (plFind) {
                    if (oAgente.getImpresora() != 3) {
                        plOpen = openBT();
                    } else {
                        // Type 3 was already connected through bluetoothPort inside findBT, so no
                        // RFCOMM socket is opened for it.
                        plOpen = true;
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

            } else if (plPDF) {
                CargaDatos();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Integer result) {
            // Unlike in the print tasks, code 3 here means the connection failed and code 4 that
            // no device was found.
            String cMensa = ""; String cMensa1 = "";
            progress2.dismiss();

            // This delay runs on the UI thread before the result is shown.
            Retardo(piRetardoBT);

            cMensa = pcERROR_MENS;
            switch (piERROR_CODE){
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

            if(!cMensa.trim().equals("")){
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            }
            else
            {
                // On success the next task starts from here on the UI thread. Both mode flags are
                // then cleared, so a later Hilo run acts only after a button sets one again.
                if(plBT){
                    ImpresionBT();
                } else {
                    if (plPDF) {
                        new CreandoPDF().execute();
                    }
                }
                plPDF = false;
                plBT = false;

            }

        }

    }
}
