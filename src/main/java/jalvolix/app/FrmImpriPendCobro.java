/*
 * onCreate reads the client from the intent extras, opens the local SQLite database and loads the
 * client, the GENERAL record and the agent, whose printer type and LIN string drive every later
 * choice. The Bluetooth button, and the PDF button once CargaPath succeeds, run CargaParametros on
 * the UI thread and then the Hilo task, which on a worker thread finds and opens the device when
 * printing and calls CargaDatos to fill TmpImp from TmpCob and TmpPagCob. Hilo.onPostExecute then
 * hands over either to ImpresionBT, which picks a raw-stream, Sewoo or Epson SDK sender, or to
 * CreandoPDF, whose end shows the email form. The steps pass data to each other through fields,
 * not arguments: the TmpImp rows, piLinporPag, piLinYaImp, the socket streams, the error fields
 * and the two progress dialogs, so they must run in that order. Leaving goes through Salida, which
 * releases the Bluetooth links and the database before finishing.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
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
import com.sewoo.jpos.printer.CPCLPrinter;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import com.sewoo.port.android.BluetoothPort;
import com.sewoo.request.android.RequestHandler;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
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
import androidx.core.content.FileProvider;

/*
 * Activity that prints a payment receipt on a Bluetooth printer or creates it as a PDF.
 *
 * Builds the TmpImp print rows, header texts and column titles, and splits detail lines into
 * pages. It implements the Epson ePOS2 ReceiveListener.
 *
 * Screen that prints the pending-collection document from TmpImp on an ESC/POS printer. Two tasks
 * differ only in layout: ImprimiendoBT3_1 prints a six-space left margin and 60-dash rules, and
 * ImprimiendoBT3 prints no margin, 48-column rules and blank lines before the cut.
 *
 * Screen that prints the pending-collection document from table TmpImp to mmOutputStream. Both
 * tasks below send the rows in three passes: header, detail, then totals. mmOutputStream and
 * progress must be set before either task runs.
 *
 * Prints pending collections to a Bluetooth printer from the TmpImp table, or builds a PDF. Errors
 * travel in piERROR_CODE and pcERROR_MENS, and a non-blank message means the step failed.
 */
public class FrmImpriPendCobro extends Activity implements ReceiveListener {

	/**
	 * Milliseconds that disconnectPrinter sleeps before each new disconnect attempt while the
	 * Epson SDK reports ERR_PROCESSING.
	 */
	private final static int DISCONNECT_INTERVAL = 500;
	/**
	 * Name fragments that findBT looks for with indexOf in paired device names. Devices are tried
	 * in the order the bonded set returns them and, for each one, the fragments in this array
	 * order; the first device whose name contains any fragment is chosen and the rest are skipped.
	 * Two entries have extra effects: "K419_6688" sets plK419, and for printer type 3 a name
	 * containing "SW_" sets plSewooGrande.
	 */
	private static String[] pcTiposBT = {"BT-PTR","BT-200","BT-100","BT230","BT220","XXXXJ","Mobile Printer","MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","TM-P20","SW_","K419_6688"} ;
	/**
	 * Used only for printer type 3: findBT takes the singleton instance and connects it to the
	 * chosen device, so Hilo skips openBT for that type. Salida disconnects it whenever it is not
	 * null.
	 */
	private BluetoothPort bluetoothPort ;
	private CPCLPrinter cpclPrinter ;
	/**
	 * Recreated at the start of ImprimiendoBT3 and ImprimiendoBT3_1, which print through it; those
	 * tasks never touch mmOutputStream, which stays unset for printer type 3 because Hilo does not
	 * call openBT for it.
	 */
	private ESCPOSPrinter escposPrinter;

	/**
	 * Thread running the Sewoo RequestHandler for printer type 3. findBT interrupts a live one
	 * before starting a new one, so repeated searches keep a single handler, and Salida interrupts
	 * it on exit.
	 */
	private Thread hThread ;
	int counter ;

	/**
	 * Static base name for the PDF. CargaPath appends a dash and the current date in yyyy_MM_dd
	 * form, so every receipt made on the same day goes to the same path and the later one replaces
	 * the earlier file.
	 */
	private static String pcNomFichero;

	/**
	 * Opened by AbrirBD and shared by the gestores and by the methods that query TmpCob,
	 * TmpPagCob, CLIMAIL, TextosImp, Textostic and TmpImp directly. The printing tasks and
	 * CreandoPDF open separate connections through their own GestorBD; Salida closes this one.
	 */
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;

	private GestorAgente gestorAGE;
	private Agente oAgente;

	private GestorGeneral gestorGEN;
	private General oGeneral;

	private GestorCliente gestorCLI;
	private Cliente oCliente;

	/**
	 * Writer for TmpImp, the table every output path reads. CargaParametros calls its Acera once
	 * the layout settings are loaded; the CargaCABE, CargaCUERPO and CargaPIE methods then add
	 * rows with GrabaTmp, passing a type letter, a line number, a condition flag ("", "s" or "d"),
	 * the line text, nine column texts and an amount.
	 */
	private GestorTmpImp gestorIMP;

	/**
	 * The four PDF fonts are created only inside CreandoPDF.doInBackground; CABPDF, LINEAPDF and
	 * their helper builders read these fields, so those builders must not run before that task has
	 * set them.
	 */
	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;

	/**
	 * Numeric error stage shared by all steps: findBT sets 1 to 4, openBT 5 and 6, Hilo 3 or 4
	 * when the open or search fails, and the printing tasks 7 and 8. Only ImpresionBT resets it to
	 * 0. The onPostExecute handlers turn it into a bracketed stage label, while pcERROR_MENS
	 * decides whether an error is shown at all.
	 */
	private Integer piERROR_CODE=0;
	private String  pcERROR_MENS="";

	/**
	 * Progress dialog shared by CreandoPDF and every printing task. For the raw-stream tasks the
	 * reader thread started in beginListenForData may dismiss it as well, once plEmpieza is set
	 * and the printer sends nothing more.
	 */
	private ProgressDialog progress;
	/**
	 * Separate progress dialog for Hilo, so the search and data-loading stage closes its own
	 * dialog before the printing stage shows progress.
	 */
	private ProgressDialog progress2;

	/**
	 * Email form fields, filled by EnviarEmail after the PDF task ends and read back by SendEmail
	 * when btnEmail is pressed.
	 */
	private EditText etReceptor, etAsunto, etMensaje;
	private Button btnEmail, btnSalir;
	/**
	 * Hidden in onCreate and shown only by EnviarEmail, so the email form appears only after the
	 * PDF stage.
	 */
	private LinearLayout lyEmail;

	/**
	 * Line layout settings decoded by CargaParamUSU from fixed positions of the agent's LIN
	 * string; CargaParamLIN turns the widths into piWLIN entries and the separator flags into
	 * blank or empty entries of pcWL. The flags are only ever set to true here, never back to
	 * false.
	 */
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

	/**
	 * Full path of the PDF, set by CargaPath; CreandoPDF writes to it and SendEmail shares it
	 * through the FileProvider.
	 */
	private String pcNomFac;
	/**
	 * Path of logo.jpg in the same folder as the PDF; CreandoPDF adds it scaled to 540 by 75
	 * points and goes on without it only when opening the file raises FileNotFoundException.
	 */
	private String pcNomLogo;
	/**
	 * Client code from the "Cliente" intent extra; CargaCliente looks the client up with it and
	 * EnviarEmail binds it as the CLIMAIL query parameter.
	 */
	private String pcCodCli;
	/**
	 * Row counts set only by TestOcupa; piXXLin is the number of L rows in TmpImp. CreandoPDF also
	 * sizes its pages from piXXLin, so on a path where TestOcupa does not run it keeps its
	 * previous value, initially 0.
	 */
	private int    piXXLin = 0;
	private int    piXXLibre = 0;
	private int    piXXCorte = 0;
	/**
	 * Lines per sheet, taken from the agent record by TestOcupa; ImprimiendoBT feeds the paper by
	 * piXXPapel minus the lines it sent on each page.
	 */
	private int    piXXPapel = 0;
	private int    piXXCab = 0;
	private int    piXXPie = 0;
	/**
	 * Each printing task resets it to 0 and then only sends rows whose fiImpLin is above it,
	 * counting it up per row; CreandoPDF starts it at 1 and compares with >= instead. Because it
	 * persists across pages, ImprimiendoBT resumes each page where the previous one stopped.
	 */
	private int    piLinYaImp = 0 ; // lineas del detalle ya impresas
	/**
	 * Delegation number from the "DE" intent extra. A value of 0 means none: the printed headers
	 * then show the bare client code, otherwise the code plus "/" and the number padded to three
	 * digits, e.g. 7 gives "/007".
	 */
	private int    piDE = 0;
	/**
	 * Agent code taken from GENERAL in onCreate. When it is 0 the agent is not loaded, the Epson
	 * printer object is not created and printing does not start automatically.
	 */
	private int    piAge = 0;

	// Imprimiendo OLD
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * volatile because the reader thread polls it while closeBT, running on another thread, sets
	 * it to stop that loop; the reader also sets it itself when plEmpieza is seen or reading
	 * fails.
	 */
	volatile boolean stopWorker; 

	// Imprimiendo EPSON
	public static Printer mPrinter = null;

	/**
	 * Bluetooth link used by every printer type except 3: findBT stores the chosen paired device
	 * in mmDevice, openBT opens mmSocket to it, and the two streams are where the raw tasks write
	 * bytes and the reader thread polls for replies.
	 */
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;

	/**
	 * Detail-line count for each page, in page order. The first zero entry ends the document, so
	 * at most 50 pages are printed.
	 */
	// Imprimiendo Sewoo
	private final int[] piLinporPag = new int[50];
	/**
	 * Detail rows that fit on a sheet that also carries the footer; piHuecoG, below, is the count
	 * for a sheet without the footer. TestOcupa computes both, and ImprimiendoBT compares each
	 * page's entry in piLinporPag with them to choose between a "Suma y Sigue" subtotal and
	 * feeding past the unused rows.
	 */
	private int piHuecoP = 0;
	private int piHuecoG = 0;
	/**
	 * Most recent dialog built by DialogoAviso or AvisoSale; the button listeners of both dismiss
	 * it through this field.
	 */
	private Dialog customDialog = null;
	/**
	 * Column title line assembled by CargaParamLIN from the labels in pcWL cut to the widths in
	 * piWLIN.
	 */
	private String  pcWTITU = "";

	/**
	 * Set by findBT for printer type 3 when the chosen device name contains "SW_". It selects the
	 * 60-column builders and ImprimiendoBT3_1 instead of the 48-column builders and
	 * ImprimiendoBT3; for other types it stays false.
	 */
	private boolean plSewooGrande = false;
	/**
	 * Set by findBT when the chosen device name contains "K419_6688"; for printer type 1 outside
	 * licence HIE it routes printing to ImprimiendoBT_1 instead of the paged ImprimiendoBT.
	 */
	private boolean plK419 = false;

	// general
	private float pdSuma;
	private boolean plSD = false;

	int piRecarga ;
	/**
	 * Licence code from the "licencia" preference, empty by default. Several builders and
	 * dispatchers branch on its trimmed value: HIE switches type 1 to the Epson layout and SDK,
	 * CML, CGM and BRR add blank header rows, LUD changes the receipt wording, and PJL changes two
	 * column labels.
	 */
	private String pcShLicencia ;

	/**
	 * Column labels (0 to 10) and separators (11 to 16) used to build pcWTITU.
	 */
	// Linea de Texto en Algun Lado
	private final String[] pcWL = new String[50];
	/**
	 * Column widths paired by index with the labels in pcWL. Entries 1 and 6 hold 1 when a
	 * separator column is wanted and stay 0 otherwise, since the array starts zero-filled and
	 * CargaParamLIN only sets them conditionally.
	 */
	private final int[]    piWLIN = new int[50];

	// Cabecera y Pie
	private String pcTXTCAB1 = "";
	/**
	 * pcTXTCAB1 to pcTXTCAB5 hold the five configurable header lines loaded by one of the
	 * CargaParamCAB methods; each CargaCABE method writes only the non-blank ones, as C rows 1 to
	 * 5. They start empty, so a path that loads no header texts prints none.
	 */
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

	/**
	 * Delays in milliseconds read from the "retardobt" and "retardobtli" preferences, both 0 by
	 * default. piRetardoBT is slept during the device search and open and before each footer
	 * block; piRetardoBTli after each printed header or detail line, and only when it is not 0.
	 */
	private int piRetardoBT ;
	private int piRetardoBTli ;

	/**
	 * Set by ImprimiendoBT, ImprimiendoBT2 and ImprimiendoBT_1 after all their bytes are written,
	 * and cleared by beginListenForData. The reader thread then stops at its first poll with no
	 * input waiting and dismisses the progress dialog.
	 */
	private boolean plEmpieza = false ;

	/**
	 * True once a printing task has sent its data without an exception; from then on the exit
	 * button asks for confirmation before calling Salida.
	 */
	private boolean plImprimiendo = false;
	/**
	 * Results of findBT and openBT kept by Hilo; ImpresionBT starts nothing unless both are true.
	 */
	private boolean plFind = false;

	private boolean plOpen = false;
	/**
	 * Output path for the next Hilo run, set by the Bluetooth and PDF buttons; Hilo.onPostExecute
	 * clears both after a step that reported no error.
	 */
	private boolean plBT = false;

	private boolean plPDF = false;

	/**
	 * Assigned only by DialogoAviso when a yes/no dialog is requested; the No button sends it a
	 * message so the nested loop is left.
	 */
	private Handler handler = null;

	/**
	 * Epson SDK target set by findBT as "BT:" followed by the chosen device's hardware address;
	 * connectPrinter passes it to Printer.connect.
	 */
	private String pcDirEpson = "";

	private ImageButton imgBT;
	private ImageButton imgPDF;

	/**
	 * Reads the "Cliente" and "DE" extras, wires the buttons, then opens the database and loads in
	 * order the client, the GENERAL record and the agent, since the agent lookup needs the agent
	 * code from GENERAL. Only when an agent exists does it create the Epson Printer object and,
	 * unless FrmStart.lshSiPDF is true, click the Bluetooth button itself so printing starts
	 * without user input. A failure to read GENERAL or to open the database is reported through
	 * AvisoSale.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pantalla_impri_pendcobro);	
		progress= new ProgressDialog(this);
		progress2= new ProgressDialog(this);

		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();

		// The caller must supply the extras: with none, getExtras returns null and this line
		// throws before the screen is set up.
		pcCodCli = bundle.getString("Cliente");
		piDE = bundle.getInt("DE");
		pcNomFichero = "ReciboCobro";

		tvTitu = findViewById(R.id.tvTitu);
		tvTitu.setText("Recibo de Cobro");

		btnSalir = findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Once a print was sent, leaving asks for confirmation through a blocking yes/no
				// dialog whose Yes calls Salida; before that the exit is immediate.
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
				// Hiding the PDF button leaves only the Bluetooth path for this run.
				// CargaParametros runs here on the UI thread because CargaDatos, called later by
				// Hilo on a worker thread, needs the header texts and column settings it loads.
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
				// plPDF must be set before CargaParametros, which picks its type-3 branch by it,
				// and CargaPath must set pcNomFac and pcNomLogo before CreandoPDF and SendEmail
				// read them. The Bluetooth button is hidden and this one disabled so the PDF
				// cannot be started twice.
				plPDF = true;
				if (CargaPath()) {
					imgBT.setVisibility(View.GONE);
					imgPDF.setEnabled(false);
					CargaParametros();
					new Hilo().execute();
				}else{
					// Without a PDF path the screen closes after the message, because AvisoSale's
					// button calls Salida.
					AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
				}
			}
		});

		btnEmail = findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// SendEmail opens the chooser as a separate activity, so finishing this screen
				// right after does not cancel it.
				SendEmail();
				finish();
			}
		});

		etReceptor = findViewById(R.id.etreceptor);
		etAsunto   = findViewById(R.id.etasunto);
		etMensaje  = findViewById(R.id.etMensaje);
		lyEmail    = findViewById(R.id.lyEmail);
		lyEmail.setVisibility(View.GONE);

		// Must run before CargaParametros and CargaDatos, which branch on pcShLicencia.
		leeParametros();

		// The gestores, delay settings and client lookup all need db, so they only run once
		// AbrirBD has opened it.
		if (AbrirBD()) {
			CargaGestores();
			CargaRetardoBT();
			CargaCliente();

			if (CargaGenerales()) {
				// An agent code of 0 leaves the screen idle: no agent is loaded and neither the
				// printer object nor the automatic print is set up.
				piAge = oGeneral.getAge();

				if (piAge != 0) {
					if (CargaAgente()) {
						initializeObject();

						// When this flag from FrmStart is false the Bluetooth path starts at once;
						// when true the user chooses between Bluetooth and PDF.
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

	/**
	 * Reads the two Bluetooth delays from the private "parametros" preferences; a missing key
	 * gives 0, and Retardo then still calls Thread.sleep(0).
	 */
	public void CargaRetardoBT() {
		final SharedPreferences prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		piRetardoBT   = prefe.getInt("retardobt", 0);
		piRetardoBTli = prefe.getInt("retardobtli", 0);
	}  

	/**
	 * Loads the layout settings for the agent's printer type before CargaDatos runs:
	 * CargaParamUSU, one header-text loader, CargaParamLIN, then gestorIMP.Acera. Type 1 under
	 * licence HIE and type 4 use CargaParamCABEpson (40 columns), other type 1 uses CargaParamCAB,
	 * and type 2 on either path or type 3 when printing use CargaParamCAB2 (48 columns). Type 3
	 * for a PDF loads no header texts, so its configurable lines stay empty. Other printer types
	 * load nothing.
	 */
	private void CargaParametros() {    	
		try {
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
			// Any failure not caught inside the loaders ends here, and AvisoSale closes the screen
			// once acknowledged.
			AvisoSale("Error cargando ParamCABUSULIN", "", "");
		}
	}

	/**
	 * Runs on Hilo's worker thread and fills TmpImp in three stages, header, body and footer,
	 * stopping with an AvisoSale at the first stage that returns false. A PDF, or printer type 1,
	 * uses the 40-column Epson builders under licence HIE and the 60-column ones otherwise; types
	 * 2 and 3 use 60 columns when plSewooGrande is set and 48 otherwise; type 4, when not making a
	 * PDF, uses the 40-column builders. Only the 60- and 48-column branches call TestOcupa to
	 * split the detail into pages.
	 */
	private void CargaDatos() {    	
		try {
			// The PDF always takes this branch whatever the printer type, so its rows come from
			// the 60-column builders, or from the 40-column Epson ones under licence HIE.
			if (this.oAgente.getImpresora() == 1 || plPDF) {
				// EPSON

				if (pcShLicencia.trim().equals("HIE")) {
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
								// TestOcupa counts the rows just written, so it must follow the
								// footer stage; the Epson branches skip it because their sender
								// prints everything as one block without pages.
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

	/**
	 * Called on the UI thread by Hilo.onPostExecute once the device was found and opened and
	 * TmpImp was filled. It clears the error fields and starts the sender for the agent's printer
	 * type: type 1 goes through the Epson SDK under licence HIE, otherwise to ImprimiendoBT_1 for
	 * a K419 device or the paged ImprimiendoBT; type 2 to ImprimiendoBT2; type 3 to
	 * ImprimiendoBT3_1 or ImprimiendoBT3 by plSewooGrande; type 4 to the Epson SDK.
	 */
	private void ImpresionBT() {
		piERROR_CODE=0;
		pcERROR_MENS="";

		if (plFind && plOpen) {
			// Type 3 prints through the Sewoo port and has no mmInputStream, so the reader thread
			// is only started for the other types.
			if (oAgente.getImpresora() != 3) { 
				beginListenForData();
			}

			if (oAgente.getImpresora() == 1) {	// OLD
				if (pcShLicencia.trim().equals("HIE")) {
					// runPrintReceiptSequence builds and sends the Epson job right here on the UI
					// thread; completion is reported later through onPtrReceive.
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
	
	/**
	 * Runs on Hilo's worker thread. It waits piRetardoBT, then scans the bonded devices for the
	 * first whose name contains one of pcTiposBT, keeping it in mmDevice and its address in
	 * pcDirEpson; for type 3 it also connects bluetoothPort and restarts the RequestHandler
	 * thread. It returns true only when a device matched and, for type 3, the connect did not
	 * throw. Code 1 means no adapter and 2 no matching name; with no bonded devices at all it
	 * returns false and sets no code.
	 */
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
				// If Bluetooth is off this only asks the user to turn it on and carries on at
				// once, without waiting for the answer, reading whatever bonded devices the
				// adapter reports.
				if(!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0);
				}

				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

				lRes = false;

				Retardo(piRetardoBT);

				if(pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						if (!lRes) {
							String cTipoBT = "";
							int iTiposIMP = pcTiposBT.length;

							for (int i = 0; i < iTiposIMP; i++) {
								Retardo(piRetardoBT);

								cTipoBT = pcTiposBT[i];

								// A plain substring test: a paired device named, say, "XBT-200A"
								// matches the fragment "BT-200".
								if(device.getName().indexOf(cTipoBT)!=-1) {
									mmDevice = device;
									pcDirEpson = "BT:" + device.getAddress();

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

										// Connecting here is the open step for type 3; an
										// exception from it ends the search with code 4, or 3 if
										// it is a NullPointerException.
										bluetoothPort.connect(mmDevice);
									}

									lRes = true;
									// break ends only the fragment loop; the !lRes test above then
									// skips every remaining device.
									break;
								}
							}
						}
					}

					if (!lRes) {
						piERROR_CODE=2;
						pcERROR_MENS="Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}

					// For type 3 the RequestHandler thread is started after every search that
					// found bonded devices, even when none of them matched.
					if (oAgente.getImpresora()==3) {
						if (hThread != null && hThread.isAlive()) hThread.interrupt();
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

	/**
	 * Runs on Hilo's worker thread for every printer type but 3. It creates an RFCOMM socket to
	 * mmDevice, closes it if already connected, connects and keeps the two streams in
	 * mmOutputStream and mmInputStream. One failed connect is retried with a fresh socket; it
	 * returns true only when a connect succeeds.
	 */
	private boolean openBT() {
		boolean lRes = false;

		try {
			Retardo(piRetardoBT);
			
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
			// An exception here is swallowed; mmSocket then keeps its earlier value, which is null
			// on a first run and makes the next call throw into the NullPointerException handler
			// with code 5.
			try {
		    	mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);    	
			}catch(Exception er) {}

			Retardo(piRetardoBT);

			if (mmSocket.isConnected()) {
				mmSocket.close();
			}
			
			// The first attempt and the single retry each use a socket freshly created from
			// mmDevice; only the retry's failure leaves lRes false.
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
					// On a failed retry only the message is set, quoting the first failure;
					// piERROR_CODE keeps whatever value it had, and Hilo then replaces both with
					// its own.
					pcERROR_MENS = "Abriendo Dispositivo " + er.getMessage();
				}
			}

		} catch (NullPointerException er) {
			// Codes 5 and 6 separate a NullPointerException, such as from a null device or socket,
			// from any other failure.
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

	/**
	 * Sets stopWorker first so the reader thread leaves its loop, then closes output, input and
	 * socket in that order. Any exception, including a NullPointerException when openBT never set
	 * them, is only printed and skips the remaining closes.
	 */
	void closeBT() throws IOException
	{
		try {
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

	/**
	 * Writes the three bytes 0x1B, 0x2D, 0x01 to the raw stream; pSUBRANO sends the same sequence
	 * ending in 0x00. ImprimiendoBT and ImprimiendoBT2 write each "s" row between these two calls,
	 * so the pair must stay balanced around every such row.
	 */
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

	/**
	 * Writes one control byte and pDOBLENO its counterpart; ImprimiendoBT and ImprimiendoBT2 send
	 * each "d" row between the two, while ImprimiendoBT_1 sends "d" rows like plain ones.
	 */
	public void pDOBLESI() throws IOException {   
    	mmOutputStream.write(0xe);
	}

	public void pDOBLENO() throws IOException {   
    	mmOutputStream.write(0x14);
	}

	/**
	 * Writes 0x1B 0x61 followed by iVeces as a single byte; OutputStream.write(int) keeps only the
	 * low eight bits, so a count of 256 goes out as 0. ImprimiendoBT calls it with 1 after a
	 * subtotal line and with the number of unused footer-page rows otherwise.
	 */
	public void pSALTA(int iVeces) throws IOException {		
    	mmOutputStream.write(0x1B);
    	mmOutputStream.write(0x61);
    	mmOutputStream.write((char)iVeces);

	}

	/**
	 * Same sequence as pSALTA but with iVeces - 1 as the count byte, then one line of 60 spaces
	 * and a newline. Example: ImprimiendoBT with piXXPapel 60 and 45 lines sent passes 15, so the
	 * count byte is 14, followed by the blank line.
	 */
	public void pSALTAFINAL(int iVeces) throws IOException {		
    	mmOutputStream.write(0x1B);
    	mmOutputStream.write(0x61);
    	mmOutputStream.write((char)(iVeces-1));

    	String c1 = MdShared.Repite(" ",60);
		c1 = c1 + '\n';
    	mmOutputStream.write(c1.getBytes());		
	}

	/**
	 * Sleeps the calling thread. Interruption and any other exception are swallowed, so an
	 * interrupted thread returns early and, since sleep clears the flag when it throws, without
	 * its interrupt status. Hilo.onPostExecute calls it on the UI thread, which then blocks for
	 * that time.
	 */
	public void Retardo(int milisegundos) {
		try {
			Thread.sleep(milisegundos);
		}catch(Exception er) {
			
		}
	}

	/**
	 * Starts a background thread that reads mmInputStream as data arrives and splits it into
	 * lines; its visible effect is ending the raw print job: once plEmpieza is set and nothing is
	 * waiting it flushes mmOutputStream, dismisses progress and stops. It needs the streams from
	 * openBT, and a thread with a Looper because it creates a Handler; ImpresionBT calls it on the
	 * UI thread.
	 */
	void beginListenForData()
	{
		try {
			final Handler handler = new Handler(); 

			// Both flags are cleared before the thread starts, so a plEmpieza left true by an
			// earlier print cannot stop the new reader at once.
			stopWorker = false;
			plEmpieza = false;
			readBufferPosition = 0;
			// Collects the bytes of one line between newlines; a line keeps its first 1024 bytes
			// and the rest of it is dropped.
			readBuffer = new byte[1024];

			workerThread = new Thread(new Runnable()
			{
				public void run()
				{						
		           // Polls available() continuously without sleeping between checks; the loop ends
		           // on interrupt, when stopWorker is set, or on an IOException.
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
		            			  // A newline completes a line: its bytes are copied out and the
		            			  // position reset for the next line; the posted runnable has an
		            			  // empty body.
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
		            				  if (readBufferPosition < readBuffer.length) readBuffer[readBufferPosition++] = b;
		            			  }
		            		  }
		            	  }else{
		            		  // plEmpieza is checked only when no input is waiting, so once the
		            		  // sender has finished the thread flushes, dismisses progress and
		            		  // stops at its next idle poll.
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

    /**
     * Returns a copy of cDato prepared for the printers in two passes: the first replaces one
     * character code with "N", the second replaces grave and acute accented vowels of either case
     * with the plain vowel and an apostrophe with a dot. Example: "José d'Ávila" becomes "Jose
     * d.Avila". Any other character passes unchanged, and a null cDato throws, which the calling
     * builders catch as a failed stage.
     */
    private String Filtro(String cDato) {
        //limpiar de caracteres raros
        String cRes = "";
        for (int n = 0; n < cDato.length(); n++) {
            if (cDato.charAt(n) == 165) {   //Caracter 165 se sustituye por N
                cRes = cRes + "N";
            } else {
                cRes = cRes + cDato.substring(n, n + 1);
            }
        }
        //caracteres acentuados
        String cNuevaLetra = "";
        cDato = cRes;
        cRes = "";
        for (int n = 0; n < cDato.length(); n++) {
            cNuevaLetra = "";
            String cLetra = cDato.substring(n, n + 1);
            // trim() turns a lone space into "", which matches none of these letters, so spaces
            // are copied unchanged by the else branch below.
            if (cLetra.trim().equals("á") || cLetra.trim().equals("à")) {
                cNuevaLetra = "a";
            }
            if (cLetra.trim().equals("é") || cLetra.trim().equals("è")) {
                cNuevaLetra = "e";
            }
            if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")) {
                cNuevaLetra = "i";
            }
            if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")) {
                cNuevaLetra = "o";
            }
            if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")) {
                cNuevaLetra = "u";
            }
            if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")) {
                cNuevaLetra = "A";
            }
            if (cLetra.trim().equals("É") || cLetra.trim().equals("È")) {
                cNuevaLetra = "E";
            }
            if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")) {
                cNuevaLetra = "I";
            }
            if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")) {
                cNuevaLetra = "O";
            }
            if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")) {
                cNuevaLetra = "U";
            }

            if (cLetra.trim().equals("'")) {
                cNuevaLetra = ".";
            }
            if (!cNuevaLetra.trim().equals("")) {
                cRes = cRes + cNuevaLetra;
            } else {
                cRes = cRes + cDato.substring(n, n + 1);
            }
        }
        return cRes;
    }
    /**
     * True for codes 32 to 126, from space to tilde.
     */
    public static boolean isAsciiPrintable(char ch) {
        return ch >= 32 && ch < 127;
    }
    /**
     * Called by CreandoPDF.onPostExecute once the PDF task ends: shows the email form and fills in
     * the receiver from CLIMAIL for this client and delegation, a subject naming the company and a
     * fixed body text.
     */
    private void EnviarEmail() {
        String cEmail = "";
        String cEmpresa = "";
        lyEmail.setVisibility(LinearLayout.VISIBLE);
        // The client code is bound as a parameter and the delegation appended as a number. With
        // several CLIMAIL rows the address from the last one read is kept, and with none the
        // receiver stays empty.
        String cQuery = "SELECT * From CLIMAIL where fcEMCod = ? AND fiEMDE = " + piDE;
        Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodCli)});
        if (rdr1.moveToFirst()) {
            do {
                cEmail = rdr1.getString(3);
            } while (rdr1.moveToNext());
        }
        rdr1.close();
        // The subject uses the fiscal name from GENERAL row 1, or nothing when that row is absent.
        cQuery = "SELECT fcGenNomFiscal From GENERAL WHERE fiGenCod = 1";
        Cursor rdr = db.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                cEmpresa = rdr.getString(0);
            } while (rdr.moveToNext());
        }
        rdr.close();
        etReceptor.setText(cEmail.trim());
        etAsunto.setText("Recibo de Cobro " + cEmpresa.trim());
        etMensaje.setText("Documento contenido en fichero adjunto.");
    }
    /**
     * Builds an ACTION_SEND email intent with the receiver, subject and body taken from the form,
     * attaches the PDF at pcNomFac as a content URI and grants the chosen app read access. The
     * chooser lets the user pick an email app; when no activity can handle it a toast says so
     * instead.
     */
    protected void SendEmail() {
        final String[] recipients = {etReceptor.getText().toString()};
        final Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());

        File f = new File(pcNomFac);
        // The file is exposed through the FileProvider authority "jalvolix.app.provider"; pcNomFac
        // must lie under a path that provider shares, otherwise getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(FrmImpriPendCobro.this, "jalvolix.app.provider", f);
        email.putExtra(Intent.EXTRA_STREAM, contentUri);
        try {
            startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FrmImpriPendCobro.this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds the header placed at the top of each PDF page: a two-column table with the
     * document-type box and the client box side by side, the agent and page line across both
     * columns, then the grey column titles. It needs oCliente, oAgente and the fonts set by
     * CreandoPDF.
     */
    private Element CABPDF(int iPag) {
        int numColumns = 2;
        PdfPCell cell;
        //Tabla de datos
        PdfPTable table = new PdfPTable(numColumns);
        table.setWidthPercentage(100f);
        table.getDefaultCell().setBorderWidth(0.5f);
        Element element;
        //Tipo documento
        element = TipoDocu();
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);
        //Datos cliente
        element = DatosCli();
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);
        //Agente
        element = Agente(iPag);
        // Colspan 2 makes the agent and page line span the full width under both boxes.
        PdfPCell cell3 = createCell(2, 1);
        cell3.addElement(element);
        table.addCell(cell3);
        //Titulo
        PdfPTable wTable = (PdfPTable) TituLin();
        cell3 = new PdfPCell(wTable);
        cell3.setColspan(2);
        cell3.setBorderWidth(0.3f);
        table.addCell(cell3);
        return table;
    }
    /**
     * One borderless detail row with relative widths 35:12:12:12:12; the first cell is
     * left-aligned and the other four right-aligned, the same layout as the TituLin title row.
     * CreandoPDF adds one such table per TmpImp detail row and passes blanks for spacer rows.
     */
    private Element LINEAPDF(String c1, String c2, String c3, String c4, String c5) {
        PdfPCell cell;
        //Linea
        float[] colWidth = new float[]{35f, 12f, 12f, 12f, 12f};
        PdfPTable table = new PdfPTable(colWidth);
        table.setWidthPercentage(100f);
        //documento
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        //importe
        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //cobrado
        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //efectivo
        cell = new PdfPCell(new Paragraph(c4, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //Pendiente
        cell = new PdfPCell(new Paragraph(c5, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return table;
    }
    /**
     * Document-type box: a small grey caption cell above a cell fixed at 72 points holding the
     * document title in 20-point type, two empty lines from the blank c2 and c3, and the current
     * date and time.
     */
    private Element TipoDocu() {
        int numColumns = 1;
        PdfPCell cell;
        //Tabla de documento
        PdfPTable table = new PdfPTable(numColumns);
        table.setWidthPercentage(100f);
        //Titulo tipo de documento
        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill((float) 0.85);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72);
        String c1 = "Recibo de cobro";
        String c2 = "";
        String c3 = "";
        String c4 = "Fecha:    " + getFechaActual() + " " + getHoraActual();
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial20));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        p.add(new Phrase(c4 + "\n", arial));
        cell.addElement(p);
        table.addCell(cell);
        return table;
    }
    /**
     * Client box: a grey caption above a cell fixed at 137 points with the fiscal name in 20-point
     * type, then trade name, street and number, postcode, town and phone, province, and tax id
     * followed by code and delegation. Unlike the printed header these texts are not passed
     * through Filtro, so accents are kept.
     */
    private Element DatosCli() {
        int numColumns = 1;
        PdfPCell cell;
        //Tabla de cliente
        PdfPTable table = new PdfPTable(numColumns);
        table.setWidthPercentage(100f);
        //Titulo datos cliente
        cell = new PdfPCell(new Paragraph("Datos cliente", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill((float) 0.85);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(137);
        String c1 = oCliente.getNomFis();
        String c2 = oCliente.getNomCom();
        String c3 = oCliente.getSigla().trim() + " " + oCliente.getDomicilio().trim() + "," + oCliente.getNumero();
        String c4 = oCliente.getCodPos() + " " + oCliente.getPoblacion() + "   Tlf:" + oCliente.getTelefono1();
        String c5 = oCliente.getProvincia();
        // %3d pads the delegation with spaces, e.g. 5 becomes "  5", unlike the zero-padded "005"
        // form used by the printed headers.
        String c6 = oCliente.getCif() + "          " + oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%3d", oCliente.getDE());
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial20));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        p.add(new Phrase(c4 + "\n", arial));
        p.add(new Phrase(c5 + "\n", arial));
        p.add(new Phrase(c6 + "\n", arial));
        cell.addElement(p);
        table.addCell(cell);
        return table;
    }
    /**
     * Single borderless line of fixed height 16 with leading 9: the agent code padded to three
     * with spaces and the agent name, right-padded together to 193 characters, followed by the
     * page label and number. The padding is what places the page number after the name on the same
     * line.
     */
    private Element Agente(int iPag) {
        float fontSize = (float) 9;
        int numColumns = 1;
        PdfPCell cell;
        //Tabla de agente
        PdfPTable table = new PdfPTable(numColumns);
        table.setWidthPercentage(100f);
        cell = new PdfPCell();
        cell.setPadding(2);
        cell.setBorderWidth(0f);
        cell.setFixedHeight(16);
        String c1 = MdShared.RPAD(String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom(), 193);
        String c2 = "Página: " + String.format(Locale.getDefault(), "%3d", iPag);
        Paragraph info = new Paragraph(c1 + c2, arial);
        info.setLeading(fontSize);
        cell.addElement(info);
        table.addCell(cell);
        return table;
    }
    /**
     * Grey title row with the same 35:12:12:12:12 widths as LINEAPDF, so each title sits above its
     * detail column; all titles are bottom-aligned, the first to the left and the amounts to the
     * right.
     */
    private Element TituLin() {
        //Linea titulo
        float[] colWidth = new float[]{35f, 12f, 12f, 12f, 12f};
        PdfPTable table = new PdfPTable(colWidth);
        table.setWidthPercentage(100f);
        PdfPCell cell;
        cell = new PdfPCell(new Paragraph(" Documento", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        //Importe
        cell = new PdfPCell(new Paragraph(" Importe", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //Cobrado
        cell = new PdfPCell(new Paragraph(" Cobrado", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //Efectivo
        cell = new PdfPCell(new Paragraph(" Efectivo", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        //Pendiente
        cell = new PdfPCell(new Paragraph(" Pendiente", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        return table;
    }
    /**
     * Empty bordered cell with no padding, used to hold a nested table; CABPDF asks for colspan 2
     * for the full-width agent row.
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth(0.3f);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);

        return cell;
    }
    /**
     * Builds pcNomFac from the folder MiBaseDeDatos under the app's external files area, the base
     * name, a dash, the date in yyyy_MM_dd form and ".pdf", and pcNomLogo as logo.jpg in the same
     * folder, creating the folder first when absent. It returns false only when an exception is
     * thrown.
     */
    private boolean CargaPath() {
        String pcNomFich;
        pcNomFichero.trim();
        try {
            // If formatting the date fails, the name is used without the date suffix.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
            Date now = new Date();
            pcNomFich = pcNomFichero.trim() + "-" + formatter.format(now);
        } catch (Exception e) {
            pcNomFich = pcNomFichero.trim();
        }
        boolean lRes = false;
        try {
            // The folder lives in the app's external files area; mkdirs also creates any absent
            // parent folders.
            File direct = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!direct.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                direct.mkdirs();
            }
            pcNomFac = direct.getAbsolutePath() + "/" + pcNomFich + ".pdf";
            pcNomLogo = direct.getAbsolutePath() + "/logo.jpg";
            lRes = true;
        } catch (Exception e) {
        }
        return lRes;
    }
    /**
     * Writes the 60-column header into TmpImp: the non-blank configurable texts as C rows 1 to 5,
     * date and title as C rows 6 and 7, the client and then the agent as D rows 1 to 6, and the
     * column titles as F row 7. Client texts pass through Filtro. Any exception, such as a null
     * field in oCliente or oAgente, makes it return false, keeping the rows written so far.
     */
    private boolean CargaCABE1() {
        boolean lRes = true;
        try {
            if (!pcTXTCAB1.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 1, "", pcTXTCAB1, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB2.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 2, "", pcTXTCAB2, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB3.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 3, "", pcTXTCAB3, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB4.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 4, "", pcTXTCAB4, "", "", "", "", "", "", "", "", "", 0);
            }
            if (!pcTXTCAB5.trim().equals("")) {
                gestorIMP.GrabaTmp("C", 5, "", pcTXTCAB5, "", "", "", "", "", "", "", "", "", 0);
            }
            // These licences get two extra rows of 60 spaces, both numbered 5 like the fifth
            // configurable text.
            if (pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
                gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
                gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
            }
            //Fecha
            String cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            // The date line is 26 characters ("Fecha :" plus date, a space and the time), so LPAD
            // to 60 right-aligns it behind 34 spaces.
            String cDato1 = MdShared.LPAD(cDato, 60);
            // Condition "s" makes the raw-stream, Sewoo and Epson senders print a dashed rule
            // below the row, while ImprimiendoBT underlines the row with pSUBRASI instead.
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", 0);
            //Titulo
            String cDato2 = MdShared.Repite(" ", 22) + "RECIBO DE COBRO" + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("C", 7, "s", cDato2, "", "", "", "", "", "", "", "", "", 0);
            //Cliente
            String cDato3 = Filtro(oCliente.getNomFis());
            gestorIMP.GrabaTmp("D", 1, "", cDato3, "", "", "", "", "", "", "", "", "", 0);
            String cDato4 = oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
            gestorIMP.GrabaTmp("D", 2, "", cDato4, "", "", "", "", "", "", "", "", "", 0);
            String cDato5 = oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
            gestorIMP.GrabaTmp("D", 3, "", cDato5, "", "", "", "", "", "", "", "", "", 0);
            // Example: client 4312 with delegation 7 gives "4312/007"; the five leading spaces are
            // removed by the trim() below.
            String cDato6 = "     " + oCliente.getCodigo();
            if (piDE != 0) { //Hay delegacion
                cDato6 = cDato6 + "/" + String.format(Locale.getDefault(), "%03d", piDE);
            }
            String cDato7 = Filtro(oCliente.getProvincia()) + " Cod:" + cDato6.trim() + "  CIF:" + oCliente.getCif();
            gestorIMP.GrabaTmp("D", 4, "", cDato7, "", "", "", "", "", "", "", "", "", 0);
            // The trade name, padded to 40 and indented by 20 spaces, is flagged "s" so a rule
            // follows it before the agent line.
            String cNomComImp = MdShared.RPAD(oCliente.getNomCom(), 40);
            String cDato8 = MdShared.Repite(" ", 20) + cNomComImp;
            gestorIMP.GrabaTmp("D", 5, "s", cDato8, "", "", "", "", "", "", "", "", "", 0);
            //Agente
            String cDato9 = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " + Filtro(oAgente.getNom().trim());
            String cDato10 = MdShared.RPAD(cDato9, 60);
            gestorIMP.GrabaTmp("D", 6, "s", cDato10, "", "", "", "", "", "", "", "", "", 0);
            //Titulo
            String cDato11 = "        DOCUMENTO            IMPORTE    COBRADO  PENDIENTE  ";
            gestorIMP.GrabaTmp("F", 7, "s", cDato11, "", "", "", "", "", "", "", "", "", 0);

        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * 48-column counterpart of CargaCABE1: the same row types and numbers, with each client line
     * cut to 46 and framed by one space on each side, and without the extra blank rows for
     * licences CML, CGM and BRR.
     */
    private boolean CargaCABE2() {
        boolean lRes = true;
        String cDato = "";
        String cChar01 = "";
        try {
            if (!pcTXTCAB1.trim().equals("")) {
                cDato = pcTXTCAB1;
                gestorIMP.GrabaTmp("C", 1, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB2.trim().equals("")) {
                cDato = pcTXTCAB2;
                gestorIMP.GrabaTmp("C", 2, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB3.trim().equals("")) {
                cDato = pcTXTCAB3;
                gestorIMP.GrabaTmp("C", 3, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB4.trim().equals("")) {
                cDato = pcTXTCAB4;
                gestorIMP.GrabaTmp("C", 4, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB5.trim().equals("")) {
                cDato = pcTXTCAB5;
                gestorIMP.GrabaTmp("C", 5, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }


            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            // LPAD to 47 plus a trailing space gives 48 columns.
            cDato = MdShared.LPAD(cDato, 47);
            cDato += " ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


            // 16 spaces, the 15-character title and 17 spaces make 48 columns.
            cDato = MdShared.Repite(" ", 16) + "RECIBO DE COBRO" + MdShared.Repite(" ", 17);
            gestorIMP.GrabaTmp("C", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


                /*------NOMBRE FISCAL-------*/
            cChar01 = Filtro(oCliente.getNomFis());
            // Each client line is cut to 46 and framed by single spaces; e.g. a 52-character name
            // loses its last 6 characters and comes out exactly 48 wide.
            if (cChar01.length() > 46) {
                cChar01 = cChar01.substring(0, 46);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 46) + " ";
            gestorIMP.GrabaTmp("D", 1, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------DOMICILIO-------*/

            cChar01 = oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
            if (cChar01.length() > 46) {
                cChar01 = cChar01.substring(0, 46);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 46) + " ";
            gestorIMP.GrabaTmp("D", 2, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------CPOSTAL   POBLACION-------*/

            cChar01 = oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
            if (cChar01.length() > 46) {
                cChar01 = cChar01.substring(0, 46);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 46) + " ";
            gestorIMP.GrabaTmp("D", 3, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------PROVINCIA  -CODIGO _ CIF-------*/

            String cCli = "     " + String.valueOf(oCliente.getCodigo());
            if (piDE != 0) {
                cCli = cCli + "/" + String.format(Locale.getDefault(), "%03d", piDE);
            }


            cChar01 = Filtro(oCliente.getProvincia()) + " Cod:" + cCli.trim() + "  CIF:" + oCliente.getCif();
            if (cChar01.length() > 46) {
                cChar01 = cChar01.substring(0, 46);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 46) + " ";
            gestorIMP.GrabaTmp("D", 4, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------NOMCOMERCIAL-------*/
            cChar01 = MdShared.RPAD(oCliente.getNomCom(), 40);
            // 8 spaces plus the 40-column trade name make 48 columns.
            cChar01 = MdShared.Repite(" ", 8) + cChar01;
            gestorIMP.GrabaTmp("D", 5, "s", cChar01, "", "", "", "", "", "", "", "", "", 0);

            cChar01 = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " + Filtro(oAgente.getNom().trim());
            cChar01 = " " + MdShared.RPAD(cChar01, 46) + " ";
            gestorIMP.GrabaTmp("D", 6, "s", cChar01, "", "", "", "", "", "", "", "", "", 0);

            // 3 + 9 + 8 + 7 + 2 + 7 + 2 + 9 + 1 = 48 columns, the width of the detail rows from
            // CargaCUERPO2.
            cDato = "   DOCUMENTO        IMPORTE  COBRADO  PENDIENTE ";
            gestorIMP.GrabaTmp("F", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


        } catch (Exception ex) {

            lRes = false;
        }

        return lRes;
    }//--CargaCABE2



    /**
     * 40-column counterpart used for the Epson layout: the same row types and numbers as
     * CargaCABE2, with client lines cut to 38 and framed by single spaces, the date right-aligned
     * in 39 plus a trailing space, and a centred title.
     */
    private boolean CargaCABEEpson() {
        boolean lRes = true;
        String cDato = "";
        String cChar01 = "";
        try {
            if (!pcTXTCAB1.trim().equals("")) {
                cDato = pcTXTCAB1;
                gestorIMP.GrabaTmp("C", 1, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB2.trim().equals("")) {
                cDato = pcTXTCAB2;
                gestorIMP.GrabaTmp("C", 2, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB3.trim().equals("")) {
                cDato = pcTXTCAB3;
                gestorIMP.GrabaTmp("C", 3, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB4.trim().equals("")) {
                cDato = pcTXTCAB4;
                gestorIMP.GrabaTmp("C", 4, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            if (!pcTXTCAB5.trim().equals("")) {
                cDato = pcTXTCAB5;
                gestorIMP.GrabaTmp("C", 5, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }

            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            // LPAD to 39 plus a trailing space gives 40 columns.
            cDato = MdShared.LPAD(cDato, 39);
            cDato += " ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


            // 12 spaces, the 15-character title and 13 spaces make 40 columns.
            cDato = MdShared.Repite(" ", 12) + "RECIBO DE COBRO" + MdShared.Repite(" ", 13);
            gestorIMP.GrabaTmp("C", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


                /*------NOMBRE FISCAL-------*/
            cChar01 = Filtro(oCliente.getNomFis());
            // Client lines are cut to 38 and framed by single spaces, giving 40 columns.
            if (cChar01.length() > 38) {
                cChar01 = cChar01.substring(0, 38);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 38) + " ";
            gestorIMP.GrabaTmp("D", 1, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------DOMICILIO-------*/

            cChar01 = oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
            if (cChar01.length() > 38) {
                cChar01 = cChar01.substring(0, 38);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 38) + " ";
            gestorIMP.GrabaTmp("D", 2, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------CPOSTAL   POBLACION-------*/

            cChar01 = oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
            if (cChar01.length() > 38) {
                cChar01 = cChar01.substring(0, 38);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 38) + " ";
            gestorIMP.GrabaTmp("D", 3, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------PROVINCIA  -CODIGO _ CIF-------*/

            String cCli = "     " + String.valueOf(oCliente.getCodigo());
            if (piDE != 0) {
                cCli = cCli + "/" + String.format(Locale.getDefault(), "%03d", piDE);
            }


            cChar01 = Filtro(oCliente.getProvincia()) + " Cod:" + cCli.trim() + "  CIF:" + oCliente.getCif();
            if (cChar01.length() > 38) {
                cChar01 = cChar01.substring(0, 38);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 38) + " ";
            gestorIMP.GrabaTmp("D", 4, "", cChar01, "", "", "", "", "", "", "", "", "", 0);

                /*------NOMCOMERCIAL-------*/
            cChar01 = MdShared.RPAD(oCliente.getNomCom(), 40);
            if (cChar01.length() > 40) {
                cChar01 = cChar01.substring(0, 40);
            }
            cChar01 = " " + MdShared.RPAD(cChar01, 40);
            gestorIMP.GrabaTmp("D", 5, "s", cChar01, "", "", "", "", "", "", "", "", "", 0);

            cChar01 = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " + Filtro(oAgente.getNom().trim());
            cChar01 = " " + MdShared.RPAD(cChar01, 38) + " ";
            gestorIMP.GrabaTmp("D", 6, "s", cChar01, "", "", "", "", "", "", "", "", "", 0);


            // 1 + 9 + 4 + 7 + 2 + 7 + 1 + 9 = 40 columns, the width of CargaCUERPOEpson's detail
            // rows (16 + 8 + 7 + 9).
            cDato = " DOCUMENTO    IMPORTE  COBRADO PENDIENTE";
            gestorIMP.GrabaTmp("F", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);


        } catch (Exception ex) {

            lRes = false;
        }

        return lRes;
    }//--CargaCABEEpson





    /**
     * Builds the 60-column body from TmpCob: one L row for each entry with a non-zero collected
     * amount, holding the document text cut to 27 characters and the total, collected and pending
     * amounts in 10 columns each, with the pieces also stored separately for the PDF. It totals
     * the collected amounts in pdSuma, adds the receipt wording, then lists TmpPagCob entries
     * under a one-time heading. Line numbers run from 1 without gaps.
     */
    private boolean CargaCUERPO1() {
        boolean lRes = true;

        String cDato = "", cQuery = "";
        int iInd = 0;
        boolean lSW = false;
        String cChar01 = "";
        String cChar02 = "";
        String cChar03 = "";
        String cChar04 = "";
        String cChar05 = "";

        try {
            // Columns are read by position (1 for the document text, 8, 9, 10 and 15 for the
            // amounts), so TmpCob's column order must stay as it is.
            cQuery = "SELECT * FROM TmpCob";
            Cursor rdr = db.rawQuery(cQuery, null);
            pdSuma = (float) 0;
            if (rdr.moveToFirst()) {
                do {
                    float dCob = rdr.getFloat(9);
                    float dEfe = rdr.getFloat(10);

         /*------DETALLE-------*/
                    if (dCob != 0.0) {
                        // Entries with 0 in column 9 are left out, so only documents with an
                        // amount collected appear.
                        cDato = rdr.getString(1);
                        // RPAD to 40 first makes the cut to 27 safe for short texts.
                        cChar01 = MdShared.RPAD(cDato, 40).substring(0, 27);

                        float dTot = rdr.getFloat(15);
                        float dPen = rdr.getFloat(8);
                        rdr.getInt(20);
                        // %10.2f uses the device locale, so the decimal separator may be a comma;
                        // e.g. 1234.5 prints as "   1234,50" under a Spanish locale.
                        cChar02 = String.format(Locale.getDefault(), "%10.2f", dTot);
                        cChar03 = String.format(Locale.getDefault(), "%10.2f", dCob);
                        cChar04 = String.format(Locale.getDefault(), "%10.2f", dPen);
                        cChar05 = String.format(Locale.getDefault(), "%10.2f", dEfe);
                        // Only this builder passes the running total through MdShared.Redondea
                        // with 2 at each step; CargaCUERPO2 and CargaCUERPOEpson add the floats
                        // directly.
                        pdSuma = MdShared.Redondea(pdSuma + dCob, 2);
                        iInd++;

                        cDato = cChar01 + cChar02 + cChar03 + cChar04;
                        // The joined text goes to the printers while the separate pieces feed the
                        // PDF's columns; the amount passed last is the collected value.
                        gestorIMP.GrabaTmp("L", iInd, "", cDato, cChar01, cChar02, cChar03, cChar04, cChar05, "", "", "", "", dCob);
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            // Licence LUD gets a blank row, the wording and the total on its own row flagged "d";
            // other licences get a blank row and two wording rows with the total inline.
            if (pcShLicencia.trim().equals("LUD")) {
                iInd++;
                cDato = "";
                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                iInd++;
                cDato = " Recibi como pago de las facturas arriba indicadas :        ";
                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                iInd++;
                cDato = "         ( " + String.format(Locale.getDefault(), "%10.2f", pdSuma) + ")";;
                gestorIMP.GrabaTmp("L", iInd, "d", cDato, "", "", "", "", "", "", "", "", "", 0);
            } else {
                iInd++;
                cDato = "";
                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                iInd++;
                cDato = " Recibi la cantidad de ( " + String.format(Locale.getDefault(), "%10.2f", pdSuma) + ")";;
                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                iInd++;
                cDato = " como pago de las facturas arriba indicadas.";
                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            }





/*---PAGARES-----*/

            cQuery = "SELECT * FROM TmpPagCob";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
          /*------CUERPO-------*/
                    if (!lSW) {
                        // lSW makes the heading appear once, before the first TmpPagCob entry, and
                        // not at all when there are none.
                        lSW = true;
                        iInd++;
                        cDato = "     - PAGARES RECOGIDOS -  ";
                        gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
                    }

                    float dPag = rdr1.getFloat(4);

                    // TmpPagCob columns 2 and 3 are padded to 15 and 10 and column 4 formatted in
                    // 10, for a 35-character row stored with amount 0.
                    cChar01 = MdShared.RPAD(rdr1.getString(2), 15);
                    cChar02 = MdShared.RPAD(rdr1.getString(3), 10);
                    cChar03 = String.format(Locale.getDefault(), "%10.2f", dPag);

                    iInd++;
                    cDato = cChar01 + cChar02 + cChar03;
                    gestorIMP.GrabaTmp("L", iInd, "", cDato, cChar01, cChar02, cChar03, "", "", "", "", "", "", 0);


                } while (rdr1.moveToNext());
            }

            rdr1.close();


        } catch (Exception ex) {
            lRes = false;
        }

        return lRes;
    }


    /*------------------------------------------------------
    * cuerpo para impresora generica
    -------------------------------------------------------*/

    private boolean CargaCUERPO2() {
        // 48-column body for the generic printers: document text cut to 20 and total, collected
        // and pending fitted to 9, 9 and 10 columns, then two blank rows and the wording. Unlike
        // CargaCUERPO1 it stores no separate column texts, does not round the total and lists no
        // TmpPagCob entries.
        boolean lRes = true;

        String cDato = "";
        String cChar01 = "", cChar02 = "", cChar03 = "", cChar04 = "", cChar05 = "";
        String cQuery = "";
        int iInd = 0;
        try {
            cQuery = "SELECT * FROM TmpCob";
            Cursor rdr = db.rawQuery(cQuery, null);
            pdSuma = (float) 0;
            if (rdr.moveToFirst()) {
                do {
                    float dCob = rdr.getFloat(9);
                    float dEfe = rdr.getFloat(10);

         /*------DETALLE-------*/
                    if (dCob != 0.0) {
                        cDato = rdr.getString(1);
                        // Padding to 40 before the cut guarantees 20 characters for the document
                        // column.
                        cDato = MdShared.RPAD(cDato, 40);
                        cChar01 = cDato.substring(0, 20);
                        float dTot = rdr.getFloat(15);
                        float dPen = rdr.getFloat(8);
                        cChar02 = String.format(Locale.getDefault(), "%10.2f", dTot);
                        cChar03 = String.format(Locale.getDefault(), "%10.2f", dCob);
                        cChar04 = String.format(Locale.getDefault(), "%10.2f", dPen);
                        cChar05 = String.format(Locale.getDefault(), "%10.2f", dEfe);

                        pdSuma = pdSuma + dCob;
                        iInd++;
                        cChar02 = cChar02.trim();
                        cChar03 = cChar03.trim();
                        // Amounts are trimmed and then cut to their width, which drops trailing
                        // digits when too long: 123456.78 fits in 9, while 1234567.89 becomes
                        // "1234567.8".
                        if (cChar02.length() > 9) {
                            cChar02 = cChar02.substring(0, 9);
                        }
                        if (cChar03.length() > 9) {
                            cChar03 = cChar03.substring(0, 9);
                        }
                        // The pending amount is cut without trimming, so the leading padding from
                        // %10.2f is kept and only values wider than 10 lose characters.
                        if (cChar04.length() > 10) {
                            cChar04 = cChar04.substring(0, 10);
                        }


                        cChar02 = MdShared.LPAD(cChar02, 9);
                        cChar03 = MdShared.LPAD(cChar03, 9);
                        cChar04 = MdShared.LPAD(cChar04, 10);
                        // Widths are 20 + 9 + 9 + 10 = 48 columns, matching the generic header.
                        // The formatted amounts are trimmed, cut and then left-padded to those
                        // fixed widths.
                        cDato = cChar01 + cChar02 + cChar03 + cChar04;
                        gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", dCob);
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            // Two blank 48-column rows separate the detail from the total.
            iInd++;
            cDato = MdShared.RPAD(" ", 48);
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            cDato = MdShared.RPAD(" ", 48);
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            // The total sentence is cut to 46 and framed to 48 columns.
            cDato = " Recibi la cantidad de(" + String.format(Locale.getDefault(), "%10.2f", pdSuma) + ")";;
            if (cDato.length() > 46) {
                cDato = cDato.substring(0, 46);
            }
            cDato = " " + MdShared.RPAD(cDato, 46) + " ";
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            cDato = " como pago de las facturas arriba indicadas.    ";
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);


        } catch (Exception ex) {
            lRes = false;
        }

        return lRes;
    }




    /*------------------------------------------------------
    * cuerpo para impresora epson
    -------------------------------------------------------*/

    private boolean CargaCUERPOEpson() {
        // 40-column body for the Epson layout: document text cut to 16 and total, collected and
        // pending fitted to 8, 7 and 9 columns, then two blank rows and the wording. Like
        // CargaCUERPO2 it stores no separate column texts and lists no TmpPagCob entries.
        boolean lRes = true;

        String cDato = "";
        String cChar01 = "", cChar02 = "", cChar03 = "", cChar04 = "", cChar05 = "";
        String cQuery = "";
        int iInd = 0;
        try {
            cQuery = "SELECT * FROM TmpCob";
            Cursor rdr = db.rawQuery(cQuery, null);
            pdSuma = (float) 0;
            if (rdr.moveToFirst()) {
                do {
                    float dCob = rdr.getFloat(9);
                    float dEfe = rdr.getFloat(10);

         /*------DETALLE-------*/
                    if (dCob != 0.0) {
                        cDato = rdr.getString(1);
                        cDato = MdShared.RPAD(cDato, 40);
                        // 16 characters of the document text, the first column of the 40-column
                        // layout.
                        cChar01 = cDato.substring(0, 16);
                        float dTot = rdr.getFloat(15);
                        float dPen = rdr.getFloat(8);
                        cChar02 = String.format(Locale.getDefault(), "%10.2f", dTot);
                        cChar03 = String.format(Locale.getDefault(), "%10.2f", dCob);
                        cChar04 = String.format(Locale.getDefault(), "%10.2f", dPen);
                        cChar05 = String.format(Locale.getDefault(), "%10.2f", dEfe);

                        pdSuma = pdSuma + dCob;



                        iInd++;
                        cChar02 = cChar02.trim();
                        cChar03 = cChar03.trim();
                        cChar04 = cChar04.trim();

                        // Trimmed amounts are cut to 8, 7 and 9 columns: collected 1234.56 fits in
                        // 7, while 12345.67 is cut to "12345.6".
                        if (cChar02.length() > 8) {
                            cChar02 = cChar02.substring(0, 8);
                        }
                        if (cChar03.length() > 7) {
                            cChar03 = cChar03.substring(0, 7);
                        }
                        if (cChar04.length() > 9) {
                            cChar04 = cChar04.substring(0, 9);
                        }


                        cChar02 = MdShared.LPAD(cChar02, 8);
                        cChar03 = MdShared.LPAD(cChar03, 7);
                        cChar04 = MdShared.LPAD(cChar04, 9);
                        cDato = cChar01 + cChar02 + cChar03 + cChar04;
                        gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", dCob);
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            // Two blank 40-column rows before the total.
            iInd++;
            cDato = MdShared.RPAD(" ", 40);
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            cDato = MdShared.RPAD(" ", 40);
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            // The sentence is cut to 38 and framed to 40 columns.
            cDato = "Recibi la cantidad de(" + String.format(Locale.getDefault(), "%10.2f", pdSuma) + ")";;
            if (cDato.length() > 38) {
                cDato = cDato.substring(0, 38);
            }
            cDato = " " + MdShared.RPAD(cDato, 38) + " ";
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            iInd++;
            cDato = "como pago de las fra. arriba indicadas. ";
            gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);


        } catch (Exception ex) {
            lRes = false;
        }

        return lRes;
    }//--CargaCUERPOEpson





    /**
     * Writes the 60-column signature block: a U row with the two captions, built as 9 + 16 + 9 +
     * 17 + 9 = 60 and flagged "s", then three empty V rows numbered 2 to 4. Nothing here is
     * guarded, and it returns true unless GrabaTmp throws.
     */
    private boolean CargaPIE1() {
        boolean lRes = true;
        String cDato = "";
        int iInd = 0;
    /*----instrucciones pie----*/
        cDato = MdShared.Repite(" ", 9) + "Conforme Cliente" + MdShared.Repite(" ", 9) + "Conforme Vendedor" + MdShared.Repite(" ", 9);
        iInd++;
        gestorIMP.GrabaTmp("U", iInd, "s", cDato, "", "", "", "", "", "", "", "", "", 0);
        iInd++;
        cDato = "";
        gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
        iInd++;
        cDato = "";
        gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
        iInd++;
        cDato = "";
        gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

        return lRes;
    }//--Carga Pie1

    /**
     * 48-column signature block with the same rows as CargaPIE1: 5 + 16 + 5 + 17 + 5 = 48.
     */
    private boolean CargaPIE2() {
        boolean lRes = true;
        String cDato;
        int iInd;

        iInd = 0;
        cDato = MdShared.Repite(" ", 5) + "Conforme Cliente" + MdShared.Repite(" ", 5) + "Conforme Vendedor" + MdShared.Repite(" ", 5);
        ++iInd; gestorIMP.GrabaTmp("U", iInd, "s", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);

        return lRes;
    }

    /**
     * 40-column signature block for the Epson layout: 2 + 16 + 2 + 17 + 3 = 40.
     */
    private boolean CargaPIEEpson() {
        boolean lRes = true;
        String cDato;
        int iInd;
        iInd = 0;
        cDato = MdShared.Repite(" ", 2) + "Conforme Cliente" + MdShared.Repite(" ", 2) + "Conforme Vendedor" + MdShared.Repite(" ", 3);
        ++iInd; gestorIMP.GrabaTmp("U", iInd, "s", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);
        cDato = "";
        ++iInd; gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0F);

        return lRes;
    }

    /**
     * Decodes the agent's LIN string by fixed position: two-digit widths at 0 to 1 and 3 to 4,
     * one-digit values at 6, 7, 9, 10, 12, 13, 14 and 22, and flags that become true for "1" at
     * positions 2, 8 and 15 to 20. StringToInteger turns any non-numeric digit into 0. A LIN too
     * short for a position throws at that read, leaving the later fields unchanged, and the error
     * text is toasted.
     */
    private void CargaParamUSU() {

        try {
            // Example: a LIN beginning "101" gives piUSUCod 10 and plUSUSepCod true.
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
            if (oAgente.getLIN().substring(2, 3).equals("1"))
                plUSUSepCod = true;
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            oAgente.getLIN().substring(5, 6).equals("1");
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
            if (oAgente.getLIN().substring(8, 9).equals("1"))
                plUSUSepTip = true;
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
            // This flag works the other way round: it becomes true when position 11 is "0".
            if (oAgente.getLIN().substring(11, 12).equals("0"))
                plUSUDto = true;
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));

            StringToInteger(oAgente.getLIN().substring(17, 19));
            if (oAgente.getLIN().substring(15, 16).equals("1"))
                plUSUSepDes = true;
            if (oAgente.getLIN().substring(16, 17).equals("1"))
                plUSUSepLog = true;
            if (oAgente.getLIN().substring(17, 18).equals("1"))
                plUSUSepCan = true;
            if (oAgente.getLIN().substring(18, 19).equals("1"))
                plUSUSepPre = true;
            if (oAgente.getLIN().substring(19, 20).equals("1"))
                plUSUSepDto = true;
            if (oAgente.getLIN().substring(20, 21).equals("1"))
                plUSUImpPress = true;
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            oAgente.getLIN().substring(23, 24).equals("1");

        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the column labels in pcWL, most padded with 50 spaces so the cuts below have room,
     * the widths in piWLIN and the separator entries, then cuts each label to its width and joins
     * them into pcWTITU. Widths of quantity, price, discount and amount are widened by the
     * decimals configured in GENERAL. Any exception is toasted and leaves pcWTITU as far as it was
     * built.
     */
    private void CargaParamLIN() {
        try {


            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";

            // Label 3 is only three characters and label 5 two, so a width above that makes
            // substring throw into the toast below.
            pcWL[3] = "U.L";
            if (piUSUTipAgru == 3) pcWL[3] = "U.C";
            if (piUSUTipAgru == 1) pcWL[3] = "U.S";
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
            // Licence PJL relabels the group and quantity columns.
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }
            piWLIN[0] = piUSUCod;
            // With plUSUImpPress the code column is 4 characters wider.
            if (plUSUImpPress) piWLIN[0] += 4;
            if (plUSUSepCod) piWLIN[1] = 1;
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip) piWLIN[6] = 1;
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

            // The "ARTICULO" label spans the code, its separator and the description together.
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piUSUDes);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // Quantity takes its width plus 1, the quantity decimals and 1 more: e.g. width 6 with
            // 2 decimals gives 10 characters, " Cantidad ".
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            // Price takes its width plus 1 and the price decimals; the discount below, added only
            // when plUSUDto is true, takes its width plus 1, its decimals and 1 more.
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
            if (plUSUDto)
                pcWTITU += pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            // The amount column takes its width plus 4.
            pcWTITU += pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU += pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the five header texts from TextosImp columns 2 to 6 for the agent code and document
     * '0', as read, without trimming or padding. With several matching rows the last one wins;
     * with none the fields keep their values. Any failure shows a toast only.
     */
    private void CargaParamCAB() {
        try {
            final String cQuery = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = "
                    + String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) + " AND TextosImp.fcTxtDos = '0'";
            final Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst())
                do {
                    pcTXTCAB1 = rdr.getString(2);
                    pcTXTCAB2 = rdr.getString(3);
                    pcTXTCAB3 = rdr.getString(4);
                    pcTXTCAB4 = rdr.getString(5);
                    pcTXTCAB5 = rdr.getString(6);

                } while (rdr.moveToNext());
            rdr.close();

        } catch (Exception ignored) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Loads the five header texts from Textostic columns 3 to 7 for the agent, document '0' and
     * index 1, fitted to exactly 48 columns. With several rows the last one wins and with none the
     * fields keep their values; a null text makes trim throw and only the toast is shown.
     */
    private void CargaParamCAB2() {
        try {
            String cQuery = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + oGeneral.getAge()
                    + " AND Textostic.fcTicDos = '0' AND Textostic.fiTic_ind = 1 ";
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    pcTXTCAB1 = rdr.getString(3).trim();
                    pcTXTCAB2 = rdr.getString(4).trim();
                    pcTXTCAB3 = rdr.getString(5).trim();
                    pcTXTCAB4 = rdr.getString(6).trim();
                    pcTXTCAB5 = rdr.getString(7).trim();
                    // Each text is trimmed, cut and padded to exactly 48: a 52-character line
                    // loses its last 4 characters, a 30-character line gains 18 spaces.
                    if (pcTXTCAB1.length() > 48) pcTXTCAB1 = pcTXTCAB1.substring(0, 48);
                    if (pcTXTCAB2.length() > 48) pcTXTCAB2 = pcTXTCAB2.substring(0, 48);
                    if (pcTXTCAB3.length() > 48) pcTXTCAB3 = pcTXTCAB3.substring(0, 48);
                    if (pcTXTCAB4.length() > 48) pcTXTCAB4 = pcTXTCAB4.substring(0, 48);
                    if (pcTXTCAB5.length() > 48) pcTXTCAB5 = pcTXTCAB5.substring(0, 48);
                    pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 48);
                    pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 48);
                    pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 48);
                    pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 48);
                    pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 48);
                } while (rdr.moveToNext());
            }
            rdr.close();

        } catch (Exception ignored) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same source and rules as CargaParamCAB2, but each text is fitted to exactly 40 columns for
     * the Epson layout.
     */
    private void CargaParamCABEpson() {
        try {
            final String cQuery = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + oGeneral.getAge()
                    + " AND Textostic.fcTicDos = '0' AND Textostic.fiTic_ind = 1 ";
            final Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst())
                do {
                    pcTXTCAB1 = rdr.getString(3).trim();
                    pcTXTCAB2 = rdr.getString(4).trim();
                    pcTXTCAB3 = rdr.getString(5).trim();
                    pcTXTCAB4 = rdr.getString(6).trim();
                    pcTXTCAB5 = rdr.getString(7).trim();
                    if (pcTXTCAB1.length() > 40) pcTXTCAB1 = pcTXTCAB1.substring(0, 40);
                    if (pcTXTCAB2.length() > 40) pcTXTCAB2 = pcTXTCAB2.substring(0, 40);
                    if (pcTXTCAB3.length() > 40) pcTXTCAB3 = pcTXTCAB3.substring(0, 40);
                    if (pcTXTCAB4.length() > 40) pcTXTCAB4 = pcTXTCAB4.substring(0, 40);
                    if (pcTXTCAB5.length() > 40) pcTXTCAB5 = pcTXTCAB5.substring(0, 40);

                    pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 40);
                    pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 40);
                    pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 40);
                    pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 40);
                    pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 40);
                } while (rdr.moveToNext());
            rdr.close();

        } catch (Exception ignored) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Counts TmpImp rows by type and splits the detail into pages held in piLinporPag. The detail
     * plus one free row goes on a single page when that page's room, piHuecoP = paper - header -
     * footer - 6, is larger; otherwise full pages of piHuecoG = paper - header - 9 rows come first
     * and the remainder goes on a footer page. Example: 60 lines of paper, 14 header rows, 4
     * footer rows and 80 detail rows give piHuecoP 36 and piHuecoG 37, so pages of 37, 37 and 7.
     */
    private void TestOcupa() {
        try {
            //Buscamos para cada pagina, el hueco maximo para GRANDE,PEQUEÑO
            piXXPapel = oAgente.getLinImp();
            piXXCab = 0;
            piXXLin = 0;
            piXXPie = 0;
            piHuecoG = 0;
            Arrays.fill(piLinporPag, 0);
            // All row types are read; only the tally by type below is kept.
            final String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            final Cursor rdr1 = db.rawQuery(cQuery, null);
            String cTip;
            if (rdr1.moveToFirst()) {

                do {
                    cTip = rdr1.getString(0);
                    // Row types C, D and F count as header, L as detail and N, P, U and V as
                    // footer; CargaPIE2 writes U and V rows.
                    if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F")) piXXCab += 1;
                    if (cTip.trim().equals("L")) piXXLin += 1;
                    if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("U") || cTip.trim().equals("V"))
                        piXXPie += 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            piXXCorte = 6;
            piXXLibre = 1;

            int iPagG;

            piHuecoP = piXXPapel - piXXCab - piXXPie - 6;
            // One page suffices when its room exceeds the detail rows plus one: with 60 lines, 14
            // header and 4 footer rows the room is 36, enough for up to 34 detail rows.
            if ((piXXPapel - piXXCab - piXXPie - 6) > (piXXLin + 1)) {
                piLinporPag[0] = piXXLin + 1;
            } else {
                // Pages without the footer keep paper - header - 9 rows, 37 in the example.
                piHuecoG = piXXPapel - piXXCab - 6 - 3;

                // A piHuecoG of 0 makes this division throw, and the empty catch then leaves
                // piLinporPag all zero from the fill above, so ImprimiendoBT prints no pages.
                iPagG = (piXXLin + 1) / piHuecoG;

                // No full page fits: the first page takes piHuecoP rows and the second the rest.
                if (iPagG < 1) {
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = (piXXLin + 1) - piHuecoP;
                } else {
                    int iPagLlenas = 0;
                    for (int x = 0; x < iPagG; x++) {
                        piLinporPag[x] = piHuecoG;
                        ++iPagLlenas;
                    }
                    // The remainder after the full pages goes on one footer page, or is split over
                    // two when larger than piHuecoP. piXXLibre is 1, the same free row added
                    // above; in the example 81 % 37 = 7.
                    int iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;
                    if (iUltimaPag > piHuecoP) {
                        piLinporPag[iPagLlenas] = piHuecoP;
                        piLinporPag[iPagLlenas + 1] = iUltimaPag - piHuecoP;
                    } else {
                        piLinporPag[iPagLlenas] = iUltimaPag;
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows the shared dialog layout with a title, two messages and either one OK button or a
     * Yes/No pair. Yes, and OK when lSalida is true, dismiss it and call Salida; No dismisses it
     * and sends a message to handler. With lParada the call blocks in a nested message loop until
     * a callback throws.
     */
    public void DialogoAviso(final String cTitu, final String cMensaje, final String cMensaje2, final boolean lYesNo, final
    boolean lParada, final boolean lSalida) {

        if (lYesNo) {
            // The callback throws to leave the nested Looper.loop() below
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        // setCancelable(false): back and outside taps do not close it, only its buttons do.
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        final TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        final TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        final TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        final LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        final Button btAceptar = customDialog.findViewById(R.id.btAceptar);
        final Button btNo = customDialog.findViewById(R.id.btNo);
        final Button btSi = customDialog.findViewById(R.id.btSi);

        // lYesNo chooses between the single OK button and the Yes/No pair.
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
        final LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        // No relies on handler, which exists only when lYesNo created it; the exception thrown by
        // its callback ends the Looper.loop() below.
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });
        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                if (lSalida) {
                    Salida();
                }
            }
        });

        customDialog.show();
        // With lParada the calling thread runs a nested message loop here, so the call returns
        // only when a callback throws, as the No button's handler does.
        if (lParada) {
            try {

                Looper.loop();

            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * All four gestores share the db opened by AbrirBD, so this must follow it; a failure is only
     * toasted, and the later loads then fail on their own.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImp(db);
            gestorCLI = new GestorCliente(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false, after showing the exception text, when the helper cannot open the database
     * for writing.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * True only when GENERAL was read and is not null; the agent code taken from it drives
     * CargaAgente and the header-text queries.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();

        } catch (Exception e) {
            return false;
        }
        return oGeneral != null;
    }

    /**
     * The delegation is passed as a plain decimal string, e.g. 7 as "7"; a lookup failure is
     * toasted and returns false.
     */
    private boolean CargaCliente() {
        try {
            oCliente = gestorCLI.leeCliente(pcCodCli, String.format(Locale.getDefault(), "%d", piDE));
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return oCliente != null;
    }

    /**
     * Loads the agent named by GENERAL; its printer type, LIN string and lines per sheet drive
     * every later layout choice.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            return false;
        }
        return oAgente != null;
    }

    /**
     * Reads the licence code and the SD flag from the private "parametros" preferences, with ""
     * and false when absent.
     */
    public void leeParametros() {
        SharedPreferences prefe = getSharedPreferences("parametros",
                Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        plSD = prefe.getBoolean("sdBD", false);
    }

    /**
     * Leaves the screen after releasing what it may hold: it stops the Sewoo handler thread and
     * port when bluetoothPort exists, flushes and closes the raw streams and socket when set,
     * closes the database and its helper, then calls finish(). disconnectPrinter calls it from a
     * worker thread, the dialogs from the UI thread.
     */
    private void Salida(){
        try {
            if (bluetoothPort != null) {
                if (hThread != null && hThread.isAlive()) hThread.interrupt();
                bluetoothPort.disconnect();
            }
            if (mmOutputStream != null) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if (mmInputStream != null) {
                mmInputStream.close();
            }
            if (mmSocket != null) {
                mmSocket.close();
            }
        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The database is closed even when closing Bluetooth failed, and finish() runs last.
        if (db!=null) {db.close();}
        myBDAdapter.close();
        finish();
    }

	/**
	 * Shows a one-button message whose OK dismisses it and calls Salida, so acknowledging any
	 * AvisoSale ends the screen.
	 */
	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2){
		// A background task calls it too: the dialog is then built on the UI thread.
		if (MdShared.PasaAlHiloUI(this, () -> AvisoSale(cTitu, cMensaje, cMensaje2))) {
			return;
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
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		Button dialogButton = (Button) customDialog.findViewById(R.id.btAceptar);
		dialogButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				Salida();
			}
		});
		customDialog.show();
		// Runs a nested message loop, so on the UI thread this method doesn't return while the
		// dialog is up. It only leaves through a RuntimeException, which is swallowed.
		try {Looper.loop();}
		catch (RuntimeException e2){;}
	}

    /**
     * Parses the trimmed text as an int after turning commas into dots; anything that is not a
     * plain integer yields 0, e.g. "  7 " gives 7 while "1,5" becomes "1.5" and gives 0. A null
     * value throws.
     */
    private int StringToInteger(String cValor){
    	int iRes = 0;
    	try{
    		iRes = Integer.parseInt(cValor.trim().replace(",", "."));
    	} catch(NumberFormatException nfe) {;  }

    	return iRes;
    }

	/**
	 * Non-blocking error dialog titled ERROR with one button that only closes it, so unlike
	 * AvisoSale the screen stays open.
	 */
	public void Aviso (String cMensaje){
		// A background task calls it too: the dialog is then built on the UI thread.
		if (MdShared.PasaAlHiloUI(this, () -> Aviso(cMensaje))) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(FrmImpriPendCobro.this);
		builder.setTitle("ERROR");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Local time as HH:mm:ss; a new SimpleDateFormat per call means the builders can use it from
	 * worker threads without sharing a formatter.
	 */
	public static String getHoraActual(){
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
		return formateador.format(ahora);
	}

	/**
	 * Local date as dd/MM/yyyy, built the same way with a formatter per call.
	 */
	public static String getFechaActual(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String cFecha = sdf.format(new Date());
		return cFecha;
	}

    /**
     * Epson SDK callback once the job sent by printData completes. On the UI thread it passes the
     * status to dispPrinterWarnings, then runs disconnectPrinter on a new thread, because that
     * method may sleep and retry before closing the screen.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }

    /**
     * Creates the static Epson Printer and registers this activity for its completion callbacks;
     * returns false when construction throws, and mPrinter then keeps its earlier value.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(6, 0, this);
        } catch (Exception e) {
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Builds the Epson command buffer, then connects and sends it, stopping at the first step that
     * fails. True only means the job was handed to the SDK; completion arrives in onPtrReceive,
     * which ends the screen.
     */
    private boolean runPrintReceiptSequence() {
        if (!createReceiptData()) {
            return false;
        }

        if (!printData()) {
            return false;
        }

        return true;
    }

    /**
     * Fills the Epson command buffer: the logo from logo.jpg in the FormaPathLOGO folder, then
     * every TmpImp row in the same three passes as the Bluetooth tasks, joined into one text
     * block, then a cut. "s" rows get a dashed line below and "d" rows print like plain ones.
     * Returns false, with the buffer cleared, on any exception.
     */
    private boolean createReceiptData() {
        String cPath = MdShared.FormaPathLOGO(getApplicationContext());
        File file = new File(cPath, "logo.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile returns null when the file cannot be decoded, so without a readable logo the
        // getWidth call below throws and the whole receipt is abandoned.
        Bitmap logoData = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        StringBuilder textData = new StringBuilder();
        float dSumSig = 0f;
        String c1, cCond;
        int iOKi, iLin;

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign(1);
            mPrinter.addImage(logoData, 0, 0,
                    logoData.getWidth(),
                    logoData.getHeight(),
                    1,
                    0,
                    0,
                    -2.0,
                    2);
            mPrinter.addTextAlign(0);
            mPrinter.addFeedLine(1);

            iOKi = 0;

            // Header pass: C, D and F rows in type and then line order, as in the Bluetooth tasks.
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE " +
                            "TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR " +
                            "TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";

            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do {
                    iLin  = rdr1.getInt(1);
                    c1    = rdr1.getString(3);
                    cCond = rdr1.getString(2);

                    if (cCond.trim().equals("d")){
                        textData.append(c1 + "\n");
                    }else{
                        if (cCond.trim().equals("s")){
                            textData.append(c1 + "\n");

                            // 38 dashes framed by spaces, 40 columns to match the Epson layout.
                            c1 = " " + MdShared.Repite("-", 38) + " ";
                            textData.append(c1 + "\n");
                        }else{
                            textData.append(c1 + "\n");
                        }
                    }

                    iOKi = iOKi + 1;
                    if (piRetardoBTli!=0){Retardo(piRetardoBTli);}
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE " +
                     "TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
            iLin  = 0;
            rdr1  = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do {
                    // Only detail rows numbered above piLinYaImp are added, and the counter rises
                    // with each one.
                    if (rdr1.getInt(1) > piLinYaImp){
                        c1 = rdr1.getString(3);

                        cCond = rdr1.getString(2);
                        if (cCond.trim().equals("d")){
                            textData.append(c1 + "\n");
                        }else {
                            if (cCond.trim().equals("s")) {
                                textData.append(c1 + "\n");

                                c1 = " " + MdShared.Repite("-", 38) + " ";
                                textData.append(c1 + "\n");
                            } else {
                                textData.append(c1 + "\n");
                            }
                        }

                        piLinYaImp = piLinYaImp + 1;
                        iLin = iLin + 1;

                        iOKi = iOKi + 1;
                        if (piRetardoBTli!=0){Retardo(piRetardoBTli);}
                        dSumSig = dSumSig + rdr1.getFloat(4);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // Footer pass after a piRetardoBT pause: rows of types P to V and X, in type and then
            // line order.
            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE " +
                     "TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR " +
                     "TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR " +
                     "TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR " +
                     "TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";

            Retardo(piRetardoBT);
            rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do {
                    c1 = rdr1.getString(3);

                    cCond = rdr1.getString(2);
                    if(cCond.trim().equals("d")) {
                        textData.append(c1 + "\n");
                    }else {
                        if (cCond.trim().equals("s")) {
                            textData.append(c1 + "\n");

                            c1 = " " + MdShared.Repite("-", 38) + " ";
                            textData.append(c1 + "\n");
                        } else {
                            textData.append(c1 + "\n");
                        }
                    }

                    iOKi = iOKi + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // All rows go into the buffer as one text block, and the builder is emptied before the
            // cut is queued.
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addCut(1);
        }
        catch (Exception e) {
            // On any failure the commands queued so far are discarded, so a later attempt starts
            // from an empty buffer.
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;
    }

    /**
     * Connects to pcDirEpson and hands the buffer to the SDK; on either failure the buffer is
     * cleared, and after a send failure a disconnect is attempted with its own errors ignored.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        try {
            mPrinter.sendData(-2);
        } catch (Exception e) {
            mPrinter.clearCommandBuffer();
            try {
                mPrinter.disconnect();
            }catch (Exception ee){ }

            return false;
        }

        return true;
    }

    /**
     * Opens the SDK connection to the address in pcDirEpson; any exception gives false.
     */
    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(pcDirEpson, -2);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }

    /**
     * Runs on its own thread from onPtrReceive. It retries the disconnect while the printer is
     * busy, then clears the command buffer and calls Salida once the loop ends, so a completed
     * Epson job closes the screen.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        // retry while the printer is still busy processing
        for (;;) {
            try {
                mPrinter.disconnect();
                break;
            } catch (final Exception e) {
                // Only ERR_PROCESSING is retried; any other Epos2 error or other exception ends
                // the loop. There is no retry limit, so a printer that stays busy keeps this
                // thread looping.
                if (e instanceof Epos2Exception) {
                    if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try {
                            Thread.sleep(DISCONNECT_INTERVAL);
                        }catch (Exception ex) { }
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            public synchronized void run() {
                            }
                        });
                        break;
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        public synchronized void run() {
                        }
                    });
                    break;
                }
            }
        }

        // The buffer is cleared and the screen closed whatever the outcome of the loop above.
        mPrinter.clearCommandBuffer();
        Salida();
    }

    /**
     * Writes the receipt PDF to pcNomFac on a worker thread using its own database connection: the
     * logo when it can be opened, then for each page the CABPDF header and a batch of TmpImp
     * detail rows of types L and M. Page counts come from piXXLin and iMaxLin, and the last
     * partial page is padded with blank paragraphs. Errors are reported through Aviso, and
     * onPostExecute then shows the email form.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
        private SQLiteDatabase dbb;
        private GestorBD myBBDAdapter;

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
            // A separate GestorBD connection for the worker thread, closed in onPostExecute.
            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb    = myBBDAdapter.getWritableDatabase();

            final int iMaxLin = 20;
            int iPag = 0, iPaginas, iResto;
            Paragraph preface;

            try {
                // The fonts are assigned here, before any PDF builder reads them.
                arial   = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);

                arialSmall   = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);

                arial15   = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);

                arial20   = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                // Letter-sized pages with 36-point margins on every side.
                com.itextpdf.text.Document documento = new com.itextpdf.text.Document(PageSize.LETTER);
                documento.setMargins(36, 36, 36, 36);
                // Opening the output stream replaces any earlier PDF at pcNomFac.
                FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
                com.itextpdf.text.pdf.PdfWriter.getInstance(documento,ficheroPdf);
                documento.open();
                documento.newPage();

                try {
                    Image logo = Image.getInstance(pcNomLogo);
                    logo.scaleAbsolute(540, 75);
                    documento.add(logo);
                }catch (FileNotFoundException fne){}
                preface = new Paragraph("     ");
                documento.add(preface);

                // With piXXLin 45, iPaginas is 3 and iResto 5: the loop builds two pages and the
                // remainder block a third. With 40 rows iPaginas is also 3 but iResto is 0, so the
                // loop's two pages are all, and the second gets no trailing newPage.
                iPaginas = (piXXLin / iMaxLin)+1;
                iResto   = piXXLin % iMaxLin;

                String c1, c2, c3, c4, c5, cQuery, cCond;
                int iLin;
                Element LineaPDF, CabeceraPDF;

                // Detail rows are numbered from 1, so starting at 1 and comparing with >= selects
                // them from the first row.
                piLinYaImp = 1;
                if (iPaginas > 1) {
                    for (int i1=0; i1<iPaginas-1; i1++){
                        iPag = iPag + 1;

                        CabeceraPDF = CABPDF(iPag);
                        documento.add(CabeceraPDF);

                        // Each page re-runs the detail query and skips the rows at or below
                        // piLinYaImp already placed on earlier pages.
                        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, " +
                                 "fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
                                 "TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                        iLin   = 0;
                        Cursor rdr1  = dbb.rawQuery(cQuery,null);
                        if (rdr1.moveToFirst()) {
                            do {
                                if (rdr1.getInt(1) >= piLinYaImp){
                                    c1 = rdr1.getString(4).trim();
                                    c2 = rdr1.getString(5).trim();
                                    c3 = rdr1.getString(6).trim();
                                    c4 = rdr1.getString(7).trim();
                                    c5 = rdr1.getString(8).trim();

                                    cCond = rdr1.getString(3).trim();
                                    // Receipt wording rows are recognised by their text: they take
                                    // the whole line in the first cell, and the "Recibi" row gets
                                    // two blank rows before it and one fixed character inserted
                                    // before its closing bracket.
                                    if (cCond.contains("Recibi") || cCond.contains("como pago")){
                                        c1 = cCond;
                                        c2 = "";
                                        c3 = "";
                                        c4 = "";
                                        c5 = "";

                                        if (c1.contains("Recibi")){
                                            LineaPDF = LINEAPDF(" ", " ", " ", " ", " ");
                                            documento.add(LineaPDF);

                                            LineaPDF = LINEAPDF(" ", " ", " ", " ", " ");
                                            documento.add(LineaPDF);

                                            c1 = c1.replace(")", " \u0080 )");
                                        }

                                        LineaPDF = LINEAPDF(c1, "", " ", "", "");
                                        documento.add(LineaPDF);

                                        piLinYaImp = piLinYaImp + 1;

                                        iLin = iLin + 1;
                                    } else {
                                        // Columns are passed in the order 1, 2, 3, 5, 4, so the
                                        // fifth stored text lands under the fourth title and the
                                        // fourth under the fifth.
                                        LineaPDF = LINEAPDF(c1, c2,c3, c5, c4);
                                        documento.add(LineaPDF);
                                        piLinYaImp = piLinYaImp + 1;
                                        iLin = iLin + 1;
                                    }
                                }
                            } while (rdr1.moveToNext() && iLin<iMaxLin+1);
                        }
                        rdr1.close();

                        // No new page after the last loop page when the remainder block will not
                        // run.
                        if (iResto==0 && iPag==(iPaginas-1)) {
                            ;
                        } else {
                            documento.newPage();
                        }
                    }
                }

                // The remainder block prints at most iResto + 1 rows through its do-while test,
                // then pads the page.
                if (iResto != 0){
                    iPag = iPag + 1;

                    CabeceraPDF = CABPDF(iPag);
                    documento.add(CabeceraPDF);

                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, " +
                             "fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE " +
                             "TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                    Cursor rdr1 = dbb.rawQuery(cQuery, null);
                    iLin  = 0;
                    if (rdr1.moveToFirst()) {
                        do {
                            if (rdr1.getInt(1) >= piLinYaImp){
                                c1 = rdr1.getString(4).trim();
                                c2 = rdr1.getString(5).trim();
                                c3 = rdr1.getString(6).trim();
                                c4 = rdr1.getString(7).trim();
                                c5 = rdr1.getString(8).trim();

                                cCond = rdr1.getString(3).trim();
                                if (cCond.contains("Recibi") || cCond.contains("como pago")){
                                    c1 = cCond;
                                    c2 = "";
                                    c3 = "";
                                    c4 = "";
                                    c5 = "";

                                    if (c1.contains("Recibi")){
                                        LineaPDF = LINEAPDF(" ", " ", " ", " ", " ");
                                        documento.add(LineaPDF);

                                        LineaPDF = LINEAPDF(" ", " ", " ", " ", " ");
                                        documento.add(LineaPDF);

                                        c1 = c1.replace(")", " \u0080 )");
                                    }
                                }

                                LineaPDF = LINEAPDF(c1, c2,c3, c5, c4);
                                documento.add(LineaPDF);

                                piLinYaImp = piLinYaImp + 1;
                                iLin = iLin + 1;
                            }
                        } while (rdr1.moveToNext() && iLin<iResto+1);
                    }
                    rdr1.close();

                    // One blank paragraph for each of the iMaxLin - iResto rows the last page
                    // leaves unused.
                    for (int irr=0; irr<(iMaxLin-iResto); irr++){
                        documento.add(new Paragraph(" "));
                    }
                }
                // close() writes out the finished document and releases the file.
                documento.close();
            }
            catch (FileNotFoundException fnfe) {
                Aviso(fnfe.getMessage());
            }
            catch (DocumentException de) {
                Aviso(de.getMessage());
            }
            catch (Exception e) {
                Aviso(e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            // Runs on the UI thread after doInBackground: hides progress, closes the task's
            // connection and shows the email form filled by EnviarEmail.
            progress.dismiss();
            dbb.close();

            EnviarEmail();
        }
    }

    // ================================================================
    // AsyncTask: ImprimiendoBT3_1 - Impresión ESC/POS con margen izquierdo de seis espacios
    // ================================================================
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
        /**
         * Each task opens its own connection for the worker thread and closes it in onPostExecute.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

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

            String cQuery, cMensa, cCond;
            int iPag = 0, iOKi, iLin, iCola = 0, iCla;
            float dSumSig = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            // Fresh printer objects for each run; this task writes only through escposPrinter.
            escposPrinter = new ESCPOSPrinter();
            cpclPrinter   = new CPCLPrinter();

            try {
                // piLinYaImp restarts at 0, so the whole detail goes out in one pass without
                // paging.
                piLinYaImp = 0;
                // The "Pag:NN" tag is appended only to a C row numbered 8; iPag stays 1 here.
                iCola = 8;
                iPag++;
                iOKi = 0;

                // ---------------------------
                // Tipos C, D, F
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F'" +
                        " ORDER BY fcImpTip, fiImpLin";
                Cursor rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        iCla = rdr.getInt(1);
                        cMensa = rdr.getString(3);
                        if (iCla == iCola &&
                                rdr.getString(0).trim().equals("C")) {
                            String cPag = String.format(Locale.getDefault(), "%02d", iPag);
                            cMensa += "Pag:" + cPag;
                        }
                        cCond = rdr.getString(2);
                        // Every row is sent with a six-space margin and a newline; "d" rows print
                        // like plain ones, and "s" rows are followed by a 60-dash rule.
                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        else if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                            cMensa = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        else {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        iOKi++;
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // ---------------------------
                // Líneas (L, M)
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M'" +
                        " ORDER BY fcImpTip, fiImpLin";
                iLin = 0;
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        if (rdr.getInt(1) > piLinYaImp) {
                            cMensa = rdr.getString(3);
                            cCond = rdr.getString(2);
                            if (cCond.trim().equals("d")) {
                                escposPrinter.printNormal("      " + cMensa + "\n");
                            }
                            else if (cCond.trim().equals("s")) {
                                escposPrinter.printNormal("      " + cMensa + "\n");
                                cMensa = MdShared.Repite("-", 60);
                                escposPrinter.printNormal("      " + cMensa + "\n");
                            }
                            else {
                                escposPrinter.printNormal("      " + cMensa + "\n");
                            }
                            piLinYaImp++;
                            iLin++;
                            iOKi++;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig += rdr.getFloat(4);  // Importe de la línea
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // ---------------------------
                // Tipos P-V, X
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'P'" +
                        " OR TmpImp.fcImpTip = 'Q'" +
                        " OR TmpImp.fcImpTip = 'R'" +
                        " OR TmpImp.fcImpTip = 'S'" +
                        " OR TmpImp.fcImpTip = 'T'" +
                        " OR TmpImp.fcImpTip = 'U'" +
                        " OR TmpImp.fcImpTip = 'V'" +
                        " OR TmpImp.fcImpTip = 'X'" +
                        " ORDER BY fcImpTip, fiImpLin";
                Retardo(piRetardoBT);  // Espera antes de imprimir este bloque
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cMensa = rdr.getString(3);
                        cCond = rdr.getString(2);
                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        else if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                            cMensa = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        else {
                            escposPrinter.printNormal("      " + cMensa + "\n");
                        }
                        iOKi++;
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // Four line feeds and a cut end the ticket; plImprimiendo is set only when nothing
                // above threw.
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
        protected void onPostExecute(Integer result) {
            // Closes the task's connection, hides progress and maps the error code to a stage
            // label; codes 1 and 2 get none.
            myBBTAdapter.close();
            String cMensa1 = "", cMensa = pcERROR_MENS;
            progress.dismiss();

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

            // A non-blank message shows the error dialog; otherwise the blocking yes/no dialog
            // asks whether printing finished, and Yes leaves through Salida.
            if (!(cMensa.trim().equals(""))) {
                Aviso("ERROR IMPRESION " + cMensa1);
            } else {
                DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",
                        true,true,true);
            }
        }
    }

    // ================================================================
    // AsyncTask: ImprimiendoBT3 - Impresión ESC/POS sin margen, con líneas en blanco al final
    // ================================================================
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        /**
         * Own connection for the worker thread, closed in onPostExecute.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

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

            String cQuery, cMensa, cCond;
            int iPag = 0, iOKi, iLin, iCola = 0, iCla;
            float dSumSig = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            // Fresh printer objects for each run; only escposPrinter is written to.
            escposPrinter = new ESCPOSPrinter();
            cpclPrinter   = new CPCLPrinter();

            try {
                // Starting piLinYaImp at 0 sends the whole detail in one pass.
                piLinYaImp = 0;
                iCola = 8;
                iPag++;
                iOKi = 0;

                // ---------------------------
                // Tipos C, D, F
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F'" +
                        " ORDER BY fcImpTip, fiImpLin";
                Cursor rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        iCla = rdr.getInt(1);
                        cMensa = rdr.getString(3);
                        if (iCla == iCola &&
                                rdr.getString(0).trim().equals("C")) {
                            String cPag = String.format(Locale.getDefault(), "%02d", iPag);
                            cMensa += "Pag:" + cPag;
                        }
                        cCond = rdr.getString(2);
                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        else if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal(cMensa + "\n");
                            // Rules here are 46 dashes framed by spaces, 48 columns, to match the
                            // small layout.
                            cMensa = " " +  MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        else {
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        iOKi++;
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // ---------------------------
                // Líneas (L, M)
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M'" +
                        " ORDER BY fcImpTip, fiImpLin";
                iLin = 0;
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        if (rdr.getInt(1) > piLinYaImp) {
                            cMensa = rdr.getString(3);
                            cCond = rdr.getString(2);
                            if (cCond.trim().equals("d")) {
                                escposPrinter.printNormal(cMensa + "\n");
                            }
                            else if (cCond.trim().equals("s")) {
                                escposPrinter.printNormal(cMensa + "\n");
                                cMensa = " " + MdShared.Repite("-", 46) + " ";
                                escposPrinter.printNormal(cMensa + "\n");
                            }
                            else {
                                escposPrinter.printNormal(cMensa + "\n");
                            }
                            piLinYaImp++;
                            iLin++;
                            iOKi++;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig = dSumSig + rdr.getFloat(4);  // Importe de la línea
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // ---------------------------
                // Tipos P-V, X
                // ---------------------------
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo" +
                        " FROM TmpImp " +
                        " WHERE TmpImp.fcImpTip = 'P'" +
                        " OR TmpImp.fcImpTip = 'Q'" +
                        " OR TmpImp.fcImpTip = 'R'" +
                        " OR TmpImp.fcImpTip = 'S'" +
                        " OR TmpImp.fcImpTip = 'T'" +
                        " OR TmpImp.fcImpTip = 'U'" +
                        " OR TmpImp.fcImpTip = 'V'" +
                        " OR TmpImp.fcImpTip = 'X'" +
                        " ORDER BY fcImpTip, fiImpLin";
                Retardo(piRetardoBT);  // Espera antes de imprimir este bloque
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cMensa = rdr.getString(3);
                        cCond = rdr.getString(2);
                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        else if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal(cMensa + "\n");
                            cMensa = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        else {
                            escposPrinter.printNormal(cMensa + "\n");
                        }
                        iOKi++;
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // Five rows of 48 spaces and four line feeds before the cut.
                cMensa = MdShared.Repite(" ", 48);
                escposPrinter.printNormal(cMensa + "\n");
                escposPrinter.printNormal(cMensa + "\n");
                escposPrinter.printNormal(cMensa + "\n");
                escposPrinter.printNormal(cMensa + "\n");
                escposPrinter.printNormal(cMensa + "\n");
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
        protected void onPostExecute(Integer result) {
            // Same handling as ImprimiendoBT3_1: progress is dismissed first, then either the
            // error dialog or the confirmation dialog is shown.
            myBBTAdapter.close();
            String cMensa1 = "", cMensa = pcERROR_MENS;
            progress.dismiss();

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

            if (!(cMensa.trim().equals(""))) {
                Aviso("ERROR IMPRESION " + cMensa1);
            } else {
                DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",
                        true,true,true);
            }
        }
    }

    /**
     * Prints TmpImp on printer type 2 by writing raw bytes to mmOutputStream in the header, detail
     * and footer passes, with the whole detail in one pass. Rows are written without adding a
     * newline: "d" rows between pDOBLESI and pDOBLENO, and "s" rows followed by a 48-column rule,
     * both inside pSUBRASI and pSUBRANO. Six rows of 48 spaces end the output, after which
     * plEmpieza lets the reader thread close the progress dialog.
     */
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
        protected Integer doInBackground(String... args) {

			int iCla;
			int iPag = 0;
			float dSumSig = 0;
			
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT          = myBBTAdapter.getWritableDatabase();	
			
			try {
				// piLinYaImp starts at 0, so every detail row is sent in this single pass.
				piLinYaImp = 0;
				iPag = iPag + 1;
				int iOKi = 0;
								
				String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
				Cursor rdr = dbT.rawQuery(cQuery,null);
				String c1;
	            if (rdr.moveToFirst()) {
	            	do {
	            		iCla = rdr.getInt(1);
             			c1 = rdr.getString(3);
             			// iPag stays 1, so a C row numbered 8 would get "Pag:01".
             			if (iCla == 8 && rdr.getString(0).trim().equals("C")) { // metemos el nº página
             				c1 = c1 + "Pag:" + String.format(Locale.getDefault(),"%02d",iPag);
             			}
	            		String cCond = rdr.getString(2);
	            		if (cCond.trim().equals("d")) {
	            			pDOBLESI();
	            			mmOutputStream.write(c1.getBytes());
	            			pDOBLENO();
	            		} else if (cCond.trim().equals("s")) {
	            			pSUBRASI();
	            			mmOutputStream.write(c1.getBytes());
	            			c1 = " "+ MdShared.Repite("-",46)+" ";
	            			mmOutputStream.write(c1.getBytes());
	            			pSUBRANO();	            				
	            		} else {
	            			mmOutputStream.write(c1.getBytes());
	            		}
	            		iOKi = iOKi + 1;
	            		if (piRetardoBTli != 0) { //retrasamos la impresion entre lineas
	            			Retardo(piRetardoBTli);
	            		}
	            	} while (rdr.moveToNext());
	            }
	            rdr.close();
	            
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
				int iLin = 0;
				Cursor rdr1 = dbT.rawQuery(cQuery,null);
	            if (rdr1.moveToFirst()) {           	
	            	do {
	            		if (rdr1.getInt(1) > piLinYaImp) {
		    				c1 = rdr1.getString(3);
		            		String cCond = rdr1.getString(2);
		            		if (cCond.trim().equals("d")) {
		            			pDOBLESI();
		            			mmOutputStream.write(c1.getBytes());
		            			pDOBLENO();
		            		} else if (cCond.trim().equals("s")) {
		            			pSUBRASI();
		            			mmOutputStream.write(c1.getBytes());
		            			c1 = " "+ MdShared.Repite("-",46)+" ";
		            			mmOutputStream.write(c1.getBytes());
		            			pSUBRANO();
		            		} else {
		            			mmOutputStream.write(c1.getBytes());
		            		}
		            		piLinYaImp = piLinYaImp + 1;
		            		iLin = iLin + 1;
		            		iOKi = iOKi + 1;
		            		if (piRetardoBTli != 0) { //retrasamos la impresion entre lineas
		            			Retardo(piRetardoBTli);
		            		}
		           			dSumSig = dSumSig + rdr1.getFloat(4);		
	            		}
	            	} while (rdr1.moveToNext());
	            }
				rdr1.close();
										
				// Footer pass after a piRetardoBT pause: types P to V and X.
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
				Retardo(piRetardoBT);
	            Cursor rdr2 = dbT.rawQuery(cQuery,null);
	            if (rdr2.moveToFirst()) {           	
	            	do {
	    				c1 = rdr2.getString(3);
	            		String cCond = rdr2.getString(2);
	            		if (cCond.trim().equals("d")) {
	            			pDOBLESI();
	            			mmOutputStream.write(c1.getBytes());
	            			pDOBLENO();
	            		} else if (cCond.trim().equals("s")) {
	            			pSUBRASI();
	            			mmOutputStream.write(c1.getBytes());
	            			c1 = " "+ MdShared.Repite("-",46)+" ";
	            			mmOutputStream.write(c1.getBytes());
	            			pSUBRANO();
	            		} else {
	            			mmOutputStream.write(c1.getBytes());
	            		}
	            		iOKi = iOKi + 1;
	            	} while (rdr2.moveToNext());
	            }
				rdr2.close();
									
				// Six rows of 48 spaces end the output.
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				c1 = MdShared.Repite(" ",48);
				mmOutputStream.write(c1.getBytes());
				// plEmpieza tells the reader thread started by ImpresionBT that all bytes are out,
				// so it flushes and dismisses progress.
				plEmpieza = true;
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
        	// On error progress is dismissed here before the message; on success it is left for
        	// the reader thread to close.
        	myBBTAdapter.close();
        	String cMensa=pcERROR_MENS;
        	String cMensa1 = "";
        	
			switch (piERROR_CODE) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				cMensa1 = "(Buscando dispositivo)";
				break;
			case 4:
				cMensa1 = "(Buscando dispositivo)";
				break;
			case 5:
				cMensa1 = "(Abriendo dispositivo)";
				break;
			case 6:
				cMensa1 = "(Abriendo dispositivo)";
				break;
			case 7:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;
			case 8:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				cMensa1 = "(Cerrando dispositivo)";
				break;
			}	
			
        	if (!cMensa.trim().equals("")) {
        		progress.dismiss();
        		Aviso("ERROR IMPRESION "+cMensa1);
        	} else {
				DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
        	}
        }
    }
    /**
     * Used for printer type 1 when a K419 device was found: like ImprimiendoBT2 it sends the whole
     * TmpImp in three passes to mmOutputStream, but every row gets a five-space margin and a
     * newline, "s" rows a 60-dash rule, and "d" rows no control bytes. It ends with three lines of
     * 60 spaces and sets plEmpieza only when every write succeeded.
     */
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {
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
        protected Integer doInBackground(String... args) {

			int iOKi;
			int iCla;
			// The exception message is appended to this prefix to form pcERROR_MENS.
			String cMens="Imprimiendo ";
			int iPag = 0;
			float dSumSig = 0;
			
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT          = myBBTAdapter.getWritableDatabase();	
			
			try {
				// Whole detail in one pass, as in ImprimiendoBT2.
				piLinYaImp = 0;
				iPag = iPag + 1;
				iOKi = 0;
								
				String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
				Cursor rdr = dbT.rawQuery(cQuery,null);
				String c1;
	            if (rdr.moveToFirst()) {
	            	do {
	            		iCla = rdr.getInt(1);
             			c1 = rdr.getString(3);
             			if (iCla == 8 && rdr.getString(0).trim().equals("C")) { // metemos el nº página
             				c1 = c1 + "Pag:" + String.format(Locale.getDefault(),"%02d",iPag);
             			}
	            		String cCond = rdr.getString(2);
	            		if (cCond.trim().equals("d")) {
            	            // Margin and newline are added to every row; "d" rows print like plain
            	            // ones.
            	            c1 = "     " + c1; // espacios para margen
            	            mmOutputStream.write((c1+"\n").getBytes());
	            		} else if (cCond.trim().equals("s")) {
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1 + "\n").getBytes());
	            			c1 = MdShared.Repite("-",60);
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1+"\n").getBytes());  
	            		} else {
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1+"\n").getBytes());     
	            		}
	            		iOKi = iOKi + 1;
	            		if (piRetardoBTli != 0) { //retrasamos la impresion entre lineas
	            			Retardo(piRetardoBTli);
	            		}
	            	} while (rdr.moveToNext());
	            }
	            rdr.close();
	            
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
				int iLin = 0;
				Cursor rdr1 = dbT.rawQuery(cQuery,null);
	            if (rdr1.moveToFirst()) {           	
	            	do {
	            		if (rdr1.getInt(1) > piLinYaImp) {
		    				c1 = rdr1.getString(3);
		            		String cCond = rdr1.getString(2);
		            		if (cCond.trim().equals("d")) {
		            			c1 = "     " + c1; // espacios para margen
		            			mmOutputStream.write((c1+"\n").getBytes());
		            		} else if (cCond.trim().equals("s")) {
		            			c1 = "     " + c1; // espacios para margen
		            			mmOutputStream.write((c1+"\n").getBytes());
		            			c1 = MdShared.Repite("-",60);
			            		c1 = "     " + c1; // espacios para margen
		            			mmOutputStream.write((c1+"\n").getBytes());
		            		} else {
		            			c1 = "     " + c1; // espacios para margen
		            			mmOutputStream.write((c1+"\n").getBytes());
		            		}
		            		piLinYaImp = piLinYaImp + 1;
		            		iLin = iLin + 1;
		            		iOKi = iOKi + 1;
		            		if (piRetardoBTli != 0) { //retrasamos la impresion entre lineas
		            			Retardo(piRetardoBTli);
		            		}
		           			dSumSig = dSumSig + rdr1.getFloat(4);		
	            		}
	            	} while (rdr1.moveToNext());
	            }
				rdr1.close();
										
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
				Retardo(piRetardoBT);
	            Cursor rdr2 = dbT.rawQuery(cQuery,null);
	            if (rdr2.moveToFirst()) {           	
	            	do {
	    				c1 = rdr2.getString(3);
	            		String cCond = rdr2.getString(2);
	            		if (cCond.trim().equals("d")) {
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1+"\n").getBytes());
	            		} else if (cCond.trim().equals("s")) {
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1+"\n").getBytes());
	            			c1 = MdShared.Repite("-",60);
		            		String cLine = "     " + c1; // espacios para margen
	            			mmOutputStream.write((cLine+"\n").getBytes());
	            		} else {
	            			c1 = "     " + c1; // espacios para margen
	            			mmOutputStream.write((c1+"\n").getBytes());
	            		}
	            		iOKi = iOKi + 1;
	            	} while (rdr2.moveToNext());
	            }
				rdr2.close();
									
				// Three lines of 60 spaces, each followed by two newlines, feed the paper out.
				c1 = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((c1+"\n").getBytes()); 
				c1 = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((c1+"\n").getBytes());  
				c1 = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((c1+"\n").getBytes());  
				
				// Both flags are set only on the success path, before the return.
				plEmpieza = true;
			    plImprimiendo = true;
			    return null;		    
			} catch (NullPointerException e) {
				piERROR_CODE = 7;
				cMens = cMens + e.getMessage();
				pcERROR_MENS = cMens;
				return null;
			} catch (Exception e) {
				piERROR_CODE = 8;
				cMens = cMens + e.getMessage();
				pcERROR_MENS = cMens;
				return null;
			}			
        }
		
		@Override
        protected void onPostExecute(Integer bytes) {
        	myBBTAdapter.close();
        	String cMensa=pcERROR_MENS;
        	String cMensa1 = "";
        	
        	// Unlike ImprimiendoBT2, progress is dismissed here on success as well.
        	progress.dismiss();
			switch (piERROR_CODE) {
			case 0: // sin error
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				cMensa1 = "(Buscando dispositivo)";
				break;
			case 4:
				cMensa1 = "(Buscando dispositivo)";
				break;
			case 5:
				cMensa1 = "(Abriendo dispositivo)";
				break;
			case 6:
				cMensa1 = "(Abriendo dispositivo)";
				break;
			case 7:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;
			case 8:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				cMensa1 = "(Cerrando dispositivo)";
				break;
			}		
        	if (!cMensa.trim().equals("")) {
        		Aviso("ERROR IMPRESION "+cMensa1);
        	} else {
				DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
        	}
        }
    }

    /**
     * First stage of both paths. On a worker thread it finds and opens the Bluetooth device and
     * only then fills TmpImp, or for the PDF path just fills TmpImp. On the UI thread it reports
     * any error through AvisoSale, which ends the screen once acknowledged, or hands over to
     * ImpresionBT or CreandoPDF.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer>{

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
            // The Bluetooth path searches and opens the device before CargaDatos, so TmpImp is
            // only filled when a printer is reachable.
            if((plBT)) {
                plFind=findBT();
                if (plFind) {
                    // Type 3 was already connected by findBT through bluetoothPort, so openBT is
                    // skipped.
                    if(oAgente.getImpresora()!=3) {
                        plOpen = openBT();
                    }
                    else {
                        plOpen = true;
                    }
                    if(plOpen) {
                        CargaDatos();
                    }
                    else {
                        // A failed open replaces openBT's code and message with code 3 and Hilo's
                        // own text.
                        piERROR_CODE=3;
                        pcERROR_MENS="No se ha podido establecer conexion";
                    }
                }
                else {
                    // A failed search replaces findBT's code and message with code 4 and Hilo's
                    // own text.
                    piERROR_CODE=4;
                    pcERROR_MENS="No encuentra dispositivo";
                }
            }
            else {
                if((plPDF)) {
                    CargaDatos();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result){

            // Runs on the UI thread; the Retardo below blocks it for piRetardoBT milliseconds
            // before reporting.
            progress2.dismiss();
            String cMensa ="";
            String cMensa1="";
            Retardo(piRetardoBT);
            cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                    cMensa1="(Error en la conexion bluetooth)";
                    break;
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
            // Any error shows AvisoSale with the stage label as message and the detail text below
            // it; acknowledging it ends the screen.
            if (!(cMensa.trim().equals(""))) {
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }
            else {
                // On success the Bluetooth path hands over to ImpresionBT; the other path starts
                // CreandoPDF.
                if ((plBT)) {
                    ImpresionBT();
                }
                else {
                    if ((plPDF=true)) {
                        new CreandoPDF().execute();   //  HILO SECUNDARIO
                    }
                }
                // The path flags are cleared only after a step that reported no error.
                plPDF=false;
                plBT=false;
            }
        }
    }

    /**
     * Paged sender for printer type 1 outside licence HIE with a non-K419 device. For each
     * non-zero entry of piLinporPag it sends the full header with the page number, the next batch
     * of detail rows, then either a "Suma y Sigue" line with the running total or a skip over
     * unused rows, and on the last page the footer. iOKi counts the lines sent on the page so
     * pSALTAFINAL can feed to the end of a sheet of piXXPapel lines.
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer>{

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;


        @Override
        protected void onPreExecute(){
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground (String...params) {

            int iOKi     =0;
            int iPag     =0;
            int x        =0;
            int iCla     =0;
            int iLin     =0;

            String cQuery="";
            String c1    ="";
            String cCond ="";

            float dSumSig=0;

            // Own connection for the worker thread, closed in onPostExecute.
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try{

                // piLinYaImp carries across pages, so each page's detail query resumes after the
                // last row already sent.
                piLinYaImp=0;

                for (x=0;x < 50 ;x++) {

                    // A zero entry means no page; pages are taken in array order, each starting
                    // with the full header.
                    if(piLinporPag[x]!=0) { //  ES NUMERO DE PAGINA Y ESTA LISTO PARA IMPRIMIR

                        iPag++;
                        iOKi=0;

                        cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
                                "FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' " +
                                "ORDER BY fcImpTip, fiImpLin";

                        Cursor rdr = dbT.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                iCla=rdr.getInt(1);
                                c1=rdr.getString(3);
                                // A C row numbered 8 gets the page number, e.g. "Pag:02" on the
                                // second page.
                                if(iCla==8) {
                                    if (rdr.getString(0).trim().equals("C")) {
                                        c1=c1 + "Pag:" + String.format(Locale.getDefault(), "%02d", iPag);
                                    }
                                }
                                c1=c1 + "\n";
                                cCond=rdr.getString(2);
                                // Unlike the other raw tasks, "s" rows are underlined between
                                // pSUBRASI and pSUBRANO and get no rule line.
                                if (cCond.trim().equals("d")) {
                                    pDOBLESI();
                                    mmOutputStream.write(c1.getBytes());
                                    pDOBLENO();
                                }
                                else {
                                    if (cCond.trim().equals("s")) {
                                        pSUBRASI();
                                        mmOutputStream.write(c1.getBytes());
                                        pSUBRANO();
                                    }
                                    else {
                                        mmOutputStream.write(c1.getBytes());
                                    }
                                }
                                iOKi++;
                                if(piRetardoBTli!=0) {
                                    Retardo(piRetardoBTli);
                                }
                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                        cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
                                "FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' " +
                                "ORDER BY fcImpTip, fiImpLin";

                        iLin = 0;
                        rdr = dbT.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                // The do-while tests iLin after each move, so at most
                                // piLinporPag[x] rows are sent on this page.
                                if(rdr.getInt(1)>piLinYaImp) {
                                    c1 = rdr.getString(3);
                                    c1 = c1 + "\n";
                                    cCond=rdr.getString(2);
                                    if (cCond.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(c1.getBytes());
                                        pDOBLENO();
                                    }
                                    else {
                                        if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(c1.getBytes());
                                            pSUBRANO();
                                        }
                                        else {
                                            mmOutputStream.write(c1.getBytes());
                                        }
                                    }
                                    piLinYaImp++;
                                    iLin++;
                                    iOKi++;
                                    if(piRetardoBTli!=0) {
                                        Retardo(piRetardoBTli);
                                    }
                                    // dSumSig is the running total of every detail amount sent so
                                    // far, carried into each "Suma y Sigue".
                                    dSumSig=dSumSig+rdr.getFloat(4);
                                }
                            } while (rdr.moveToNext() && iLin < piLinporPag[x]);
                        }
                        rdr.close();


                        // A page sized piHuecoG carries no footer, so it ends with the subtotal; a
                        // piHuecoP page gets one only when another page follows. In the TestOcupa
                        // example both 37-row pages end this way.
                        if(piLinporPag[x]==piHuecoG) {   //  COMPROBAR SI HAY HUECO GRANDE
                            //  PONER SUMA Y SIGUE
                            c1=" Suma y Sigue " + String.format(Locale.getDefault(), "%10.2f", dSumSig);
                            // Right-aligns in 59 columns: " Suma y Sigue " plus the 10-wide amount
                            // is 24 characters, so 35 spaces precede the 23-character trimmed
                            // text, 58 in all.
                            c1= MdShared.Repite(" ",59 - c1.length()) + c1.trim();
                            mmOutputStream.write(c1.getBytes());
                            pSALTA(1);
                            iOKi++;
                        }
                        else {
                            if((piLinporPag[x]==piHuecoP) &&  piLinporPag[x+1]!=0) { //   COMPROBAR SI HAY HUECO PEQUEÑO  y  QUEDAN PAGINAS
                                // PONER SUMA Y SIGUE
                                c1=" Suma y Sigue " + String.format(Locale.getDefault(), "%10.2f", dSumSig);
                                c1= MdShared.Repite(" ",59 - c1.length()) + c1.trim();
                                mmOutputStream.write(c1.getBytes());
                                pSALTA(1);
                                iOKi++;
                            }
                            else {
                                // Otherwise the unused rows of a footer page are skipped: the
                                // example's 7-row last page passes 36 - 7 = 29 to pSALTA.
                                if((piHuecoP - piLinporPag[x])!=0) {
                                    pSALTA(piHuecoP - piLinporPag[x]);
                                    iOKi=iOKi+piHuecoP-piLinporPag[x];
                                }
                            }
                        }

                        //  SI NO HAY MAS PAGINAS AHORA TENGO QUE SACAR LAS TMPIMPS 'P' 'Q' 'R' 'S' 'T' 'U' 'V' 'X'
                        if(piLinporPag[x+1]==0) {

                            // Footer rows, sent only after the detail of the last page.
                            cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
                                    "FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' " +
                                    "OR TmpImp.fcImpTip = 'X' " +
                                    "ORDER BY fcImpTip, fiImpLin";

                            Retardo(piRetardoBT);
                            rdr = dbT.rawQuery(cQuery, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    c1=rdr.getString(3);
                                    c1 = c1 + "\n";
                                    cCond=rdr.getString(2);
                                    if (cCond.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(c1.getBytes());
                                        pDOBLENO();
                                    }
                                    else {
                                        if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(c1.getBytes());
                                            pSUBRANO();
                                        }
                                        else {
                                            mmOutputStream.write(c1.getBytes());
                                        }
                                    }
                                    iOKi++;
                                }while (rdr.moveToNext());
                            }
                            rdr.close();
                            // Feeds the rest of the sheet: piXXPapel minus the lines counted in
                            // iOKi for this page, e.g. 60 - 50 sends a count of 9 plus the blank
                            // line of pSALTAFINAL.
                            if((piXXPapel - iOKi)!=0) {
                                Retardo(piRetardoBT);
                                pSALTAFINAL(piXXPapel - iOKi);
                            }
                        }
                        else { //  SI QUEDAN PAGINAS SALTO AL FINAL DEL PAPEL
                            // Pages with more to follow are fed out to the end of the sheet the
                            // same way.
                            if((piXXPapel - iOKi)!=0) {
                                Retardo(piRetardoBT);
                                pSALTAFINAL(piXXPapel - iOKi);
                            }
                        }

                    }
                }
                // Set once every page was sent; the reader thread then closes progress.
                plEmpieza=true;
                plImprimiendo=true;
            } catch (NullPointerException e){
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            } catch (Exception e){
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo " + e.getMessage() ;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result){
            // On error progress is dismissed here before the message; on success the reader thread
            // closes it and the confirmation dialog asks whether printing finished.
            myBBTAdapter.close();

            String cMensa ="";
            String cMensa1="";

            cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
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
            if (!(cMensa.trim().equals(""))) {
                progress.dismiss();
                Aviso("ERROR IMPRESION " + cMensa1);
            }
            else {
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
            }
        }
    }
}
