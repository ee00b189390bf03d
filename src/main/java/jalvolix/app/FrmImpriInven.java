/*
 * Produces the inventory listing of stocked articles, either as a letter-size PDF written with
 * iText and opened in a viewer, or as fixed-width text sent to a paired Bluetooth printer through
 * raw RFCOMM streams, the Sewoo ESC/POS classes or the Epson ePOS2 SDK. onCreate reads the listing
 * options from the intent and loads preferences, database, general record and agent; both output
 * buttons then empty the TmpImp table and start Hilo. For Bluetooth, Hilo first finds and opens
 * the device; in both cases it then calls CargaDatos, which writes heading, article, lot and
 * footer rows into TmpImp. Hilo.onPostExecute starts CreandoPDF or the routine for the agent's
 * printer type, which reads TmpImp back and fits each row to the column widths kept in piWLIN.
 * Errors travel as text in pcERROR_MENS and are shown by dialogs whose buttons lead to Salida,
 * which closes streams, database and activity.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.Almacen;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import androidx.core.content.FileProvider;

/**
 * Activity that builds the inventory listing both as a PDF with iText and as fixed-width title
 * lines for the BT printer.
 *
 * Builds the inventory listing as rows of a temporary print table through gestorIMP.GrabaTmp; the
 * Epson ReceiveListener is what lets it hand that table to an Epson printer.
 *
 * Activity that builds the inventory listing as rows in the temporary print table through
 * gestorIMP. Article lines are type "L" and the footer is type "T". It implements the Epson ePOS2
 * ReceiveListener.
 *
 * Printer handling for the inventory listing: building and sending the receipt text,
 * connecting and disconnecting the Epson printer, and reacting to printer status callbacks.
 *
 * Activity that builds an inventory PDF from the TmpImp table and opens it once written.
 */
@SuppressWarnings("all")
public class FrmImpriInven extends Activity implements ReceiveListener {


    // VARIABLES DIVERSAS

    private String pcAdemas = "";

    /**
     * Numeric error code shared by the search, open and print steps: 0 means none, 1 no Bluetooth
     * adapter, 2 no paired device with a known name, 3 and 4 failures inside findBT (Hilo reuses
     * them for "could not open" and "not found"), 5 and 6 failures inside openBT, 7 and 8 failures
     * inside the print tasks. The onPostExecute handlers turn it into the bracketed context label
     * shown in the error dialog.
     */
    private Integer piERROR_CODE = 0;
    /**
     * Error text; a blank value means success. The print tasks return at once when it is already
     * set, and the onPostExecute methods show it through AvisoSale instead of the completion
     * dialog. The body loaders also set it when no row passed the filters while still returning
     * true, so that case surfaces as an error dialog after loading.
     */
    private String pcERROR_MENS = "";


    /**
     * Filled by TestOcupa with one count per page, starting at slot 0; cleared with Arrays.fill at
     * the start of every TestOcupa call so a shorter listing does not keep counts from a longer
     * one.
     */
    private final int[] piLinporPag = new int[50]; // Determina el número de lineas por pagina
    /**
     * Room for detail lines on a page that also prints header, footer and cut area: paper lines
     * minus header rows, footer rows and piXXCorte.
     */
    private int piHuecoP = 0;
    /**
     * Room for detail lines on a page without the footer: paper lines minus header rows, piXXCorte
     * and three more. Stays 0 when TestOcupa fits everything on one page.
     */
    private int piHuecoG = 0;

    /**
     * Set true by ImprimiendoBT, ImprimiendoBT2 and ImprimiendoBT_1 after their last write; the
     * listener thread from beginListenForData then flushes the stream, stops and dismisses the
     * progress dialog the next time no input is waiting.
     */
    private boolean plEmpieza = false;
    /**
     * True once a print task has written the whole listing; the exit button then asks for
     * confirmation through DialogoAviso instead of closing at once.
     */
    private boolean plImprimiendo = false;
    /**
     * Results of findBT and openBT stored by Hilo; ImpresionBT sends nothing unless both are true.
     * For printer type 3 Hilo sets plOpen without calling openBT.
     */
    private boolean plFind = false;
    private boolean plOpen = false;
    /**
     * Which output the current run produces; set by the button handlers, read by Hilo and
     * CargaDatos, and both cleared in Hilo.onPostExecute after a load without errors.
     */
    private boolean plBT = false;
    private boolean plPDF = false;
    /**
     * Set by findBT, for printer type 3 only, when the matched device name contains SW_; selects
     * the 60-column loaders and ImprimiendoBT3_1 instead of the 48-column ones. CargaDatos also
     * reads it for type 2, which then sees whatever value it last had, initially false.
     */
    private boolean plSewooGrande = false;
    /**
     * Set by findBT when the matched device name contains K419_6688; for printer type 1 without
     * the HIE license it selects ImprimiendoBT_1 instead of ImprimiendoBT.
     */
    private boolean plK419 = false;


    /**
     * Dialog built by AvisoSale or DialogoAviso; each call replaces the previous reference, and
     * the button listeners dismiss whichever instance is current.
     */
    private Dialog customDialog = null;
    /**
     * Created by DialogoAviso in yes/no mode; the No button posts a message to it and its callback
     * throws, which ends the nested Looper.loop that blocks the caller.
     */
    private Handler handler = null;


    private final String pcFValorada = "1";

    /**
     * Built first by CargaParamLIN from the agent widths and stored in TmpImp as the F heading
     * row, then rebuilt at 60, 48 or 40 characters by CargaCABEBT, CargaCABEBT2 or
     * CargaCABEBTEpson just before the rows are printed.
     */
    private String pcWTITU = ""; //  Titulo usuario
    /**
     * Caption pieces for CargaParamLIN: slot 0 and slots 3 to 10 hold captions padded with 50
     * blanks so they can be cut to any width, and slots 11 to 16 hold either a separating space or
     * an empty string.
     */
    private final String[] pcWL = new String[50];
    /**
     * Column layout for the title line: even slots hold a column width and odd slots hold 1 when a
     * separating space follows it. 0 is the code, 2 the description, 4 the quantity, 6 the
     * grouping, 8 the rest, 10 the tariff, 12 the amount and 14 the units.
     *
     * Widths in pairs. Even indices are column widths, and a non-zero odd index adds one
     * separating space after the column before it. 0/1 is the code, 2/3 the description or lot
     * text, and 4 to 15 cover the cursor columns 6, 8, 9, 10, 11 and 7.
     */
    // anchos de las columnas de la linea; los impares indican si se añade un blanco de separacion
    private final int[] piWLIN = new int[50];
    /**
     * PDF column captions, used from index 1 upward; slots 1 to 3 are fixed and each selected
     * optional field takes the next slot, up to piNumCamposMinimo, which is at most 8. Index 0 is
     * never set.
     */
    private final String[] listaCampos = new String[9];

    // Para el nombre del fichero de PDF
    private static String pcNomFichero;
    
    // Variables bluetooh
    volatile boolean stopWorker;
    /**
     * Next free position in readBuffer for the listener thread; reset to 0 whenever a newline byte
     * arrives.
     */
    int readBufferPosition;
    /**
     * Thread running the Sewoo RequestHandler for printer type 3; findBT interrupts a live one
     * before starting a new one, and Salida interrupts it on exit.
     */
    private Thread hThread;
    /**
     * Polling thread created by beginListenForData; it ends when stopWorker is set, when it is
     * interrupted, or on an IOException.
     */
    Thread workerThread;
    byte[] readBuffer;


    BluetoothAdapter mBluetoothAdapter;
    /**
     * Paired device chosen by findBT; openBT builds its RFCOMM socket from it, so openBT must run
     * after a successful findBT.
     */
    BluetoothDevice mmDevice;
    // OuputStream utiliza para el envio de datos o flujo de salida
    OutputStream mmOutputStream;
    /**
     * Input side of the RFCOMM socket, polled by the listener thread; closed by closeBT and
     * Salida.
     */
    InputStream mmInputStream;
    // BluetoothSocket se utiliza para la comunicacion con dispositivo Bluetooth
    BluetoothSocket mmSocket;



    int counter;

    // Fuentes para el PDF
    private Font arial;
    /**
     * All four fonts are created in CreandoPDF.doInBackground; TipoDocu, TituLin, LINEAPDF and
     * PIEPDF read them, so those builders only work after that task has started.
     */
    private Font arial20;
    private Font arial15;
    private Font arialSmall;

    // Controles diversos
    private ImageButton imgBT, imgPDF;
    private Button btnSalir, btnEmail;

    private LinearLayout lyEmail;
    private TextView tvTitu;


    /**
     * Sewoo port used for printer type 3 only; findBT obtains the shared instance and connects it
     * to the chosen device, and Salida disconnects it when it was obtained.
     */
    private BluetoothPort bluetoothPort;
    /**
     * Created fresh by each type 3 print task, which writes through it rather than through
     * mmOutputStream.
     */
    private ESCPOSPrinter escposPrinter;

    // Nombres de impresoras Bluetooth reconocidas
    private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "TM-P20", "SW_", "K419_6688"};


    /**
     * progress is shared by CreandoPDF and the print tasks, while progress2 belongs to Hilo, so
     * the loading stage and the output stage each show their own spinner.
     */
    private ProgressDialog progress;                                                      // Velocimetro
    private ProgressDialog progress2;                                                      // Velocimetro

    /**
     * Widths and options decoded from the agent's LIN string by CargaParamUSU; StringToInteger
     * turns unreadable digits into 0, and a code width of 0 leaves the code column out of the
     * printed title.
     */
    private int piUSUCod = 0;
    private int piUSUDes = 0;
    private int piUSUCan = 0;
    private int piUSUPre = 0;
    private int piUSUDto = 0;
    private int piUSUTip = 0;
    private int piUSUImp = 0;
    private int piUSUAgru = 0;
    private int piUSUTipAgru = 0;
    private int piUSULot = 0;


    /**
     * Separator flags decoded from LIN; in CargaParamLIN each true value adds a space after its
     * caption. plUSUSepImp is not set by CargaParamUSU and stays false.
     */
    private boolean plUSUSepCod = false;
    private boolean plUSUSepDes = false;
    private boolean plUSUSepLog = false;
    private boolean plUSUSepPre = false;
    private boolean plUSUSepDto = false;
    private boolean plUSUSepTip = false;
    private boolean plUSUSepImp = false;
    private boolean plUSUSepCan = false;

    /**
     * plUSUDto is true when LIN position 11 is 0 and makes CargaParamLIN add the discount caption;
     * plUSUImpPress, LIN position 20 equal to 1, widens the code column by 4 in CargaParamLIN and
     * the CargaCABEBT variants.
     */
    private boolean plUSUDto = false;
    private boolean plUSUImpPress = false;



    /**
     * Page geometry in printer lines: piXXPapel comes from the agent in CargaAgente, while
     * TestOcupa counts header, detail and footer rows and fixes piXXCorte at 7 and piXXLibre at 1.
     * ImprimiendoBT uses piXXPapel and piXXCorte to decide page breaks and the final feed.
     */
    private int piXXLin = 0;
    private int piXXPapel = 0;
    private int piXXLibre = 0;
    private int piXXCorte = 0;
    private int piXXCab = 0;
    private int piXXPie = 0;


    // GENERALES
    private SQLiteDatabase db;
    /**
     * Opened once in AbrirBD and used on the main thread and by Hilo's loaders; CreandoPDF and the
     * print tasks open their own GestorBD and database instead.
     */
    private GestorBD myBDAdapter;
    /**
     * Managers wrapping db, created by CargaGestores once the database is open.
     */
    private GestorAgente gestorAGE;
    private GestorTmpImpInv gestorIMP;
    private GestorAlmacen gestorALM;
    private GestorGeneral gestorGEN;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorArt gestorArt;


    private General oGeneral;
    private Agente oAgente;
    private Almacen oAlmacen;

    /**
     * Character 13 of the general function string; 0 means lot data is not kept, and any other
     * value lets the body loaders look for lots.
     */
    private String pcTipoTRZ;

    /**
     * Also printed as a three-digit code in the ImprimiendoBT heading.
     */
    private int piAge;                           // Codigo del agente


    // =============================================================
    // VARIABLES IMPRESION
    // =============================================================


    //LISTA PARAMETRO PRIMER CAMPO
    private String pcCampos;

    //LISTA  DE PARAMETROS DE CAMPOS
    private String pcICod; //opcion =1 CODIGO
    private String pcIDes; //opcion =2 DESCRIPCION
    private String pcIExi; //opcion =3 EXISTENCIA
    private String pcIAgr; //opcion =4 AGRUPACION
    private String pcIRes; //opcion =5 RESTO
    private String pcITar; //opcion =6 TARIFA
    // Indica si se imprime el total de la valoración
    private String pcIImp; //opcion =7 IMPORTE
    private String pcIUnd; //opcion =8 UNIDADES

    //VARIABLE PARA CALCULAR Nº DE CAMPOS LISTADO
    public int piNumCamposMinimo;

    /**
     * Intent options: pcOrd 2 orders by name and 3 by family, anything else by code; pcVal
     * Tarifa-1 to Tarifa-6 picks the valuation price; pcExi filters by stock sign; pcAgru picks
     * the grouping unit used to split quantities.
     */
    private String pcOrd;
    private String pcVal;
    private String pcExi;
    private String pcAgru;


    /**
     * Sum of the rounded amounts and count of article rows written by the body loaders; lot rows
     * add to neither. The footer loaders print both. They are not reset between loads within one
     * activity instance.
     */
    private float pdTOTAL = 0;
    private float pdTOTLI = 0;

    /**
     * Decimal places for quantities and prices, copied from the general record in onCreate and
     * passed to the formatting of every row.
     */
    private int piDeciCan;
    private int piDeciPre;

    /**
     * Full path of the PDF file and of logo.jpg in the same folder, both set by CargaPath before
     * CreandoPDF runs.
     */
    private String pcNomFac;
    private String pcNomLogo;

    private boolean plSD = false;

    /**
     * Intent flag TRZ; 1 adds lot rows after each article that has them and changes the screen
     * title.
     */
    private String pcVerTRZ;


    // CARGA DE DATOS EN VECTOR Y LUEGO A IMPRIMIR CON CUADRICULA
    private String pcTXTCAB1 = "";
    /**
     * Header and footer texts read by CargaParamCAB; only the header texts are printed, and only
     * by ImprimiendoBT when the license is DSG.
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


    /**
     * License code from the parametros preferences; several codes change behaviour: HIE routes
     * type 1 and PDF loads through the Epson path, PJL changes two captions, and CDM, ETT, CGM,
     * BRR and DSG change the ImprimiendoBT heading and page breaks.
     */
    private String pcShLicencia;
    /**
     * Issuer text printed in the ImprimiendoBT heading as Emisor(...).
     */
    private String pcShEmisor;


    // Variables para impresora EPSON
    private String pcDirEpson = "";
    /**
     * Epson ePOS2 printer created by initializeObject during onCreate. Being static, it outlives
     * the activity instance that created it; when it is null every Epson method here returns
     * false.
     */
    public static Printer mPrinter = null;

    /**
     * Delays in milliseconds from preferences: piRetardoBT before and between Bluetooth steps and
     * at the start of each onPostExecute, piRetardoBTli after each heading and each printed line.
     * A value of 0 adds no pause.
     */
    private int piRetardoBT;
    private int piRetardoBTli;


    /**
     * Wait in milliseconds between disconnect retries while the Epson printer reports that it is
     * still processing.
     */
    private final static int DISCONNECT_INTERVAL = 500;


    /**
     * Reads the listing options, wires the buttons and loads what the later steps need in a fixed
     * order: preferences, database, managers, delays, general record, agent and the Epson object.
     * Each step depends on the one before, so a failure stops the chain, usually with a dialog.
     * When FrmStart.lshSiPDF is false and the agent loads, the Bluetooth button is clicked from
     * code so printing starts without user action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_impri_inventario);


        // Inicializar el velocimetro
        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);


        // The intent must carry Ord, Val, Exi, Agru, TRZ and Camp; a missing bundle or extra makes
        // the later trim and substring calls throw.
        Bundle bundle = getIntent().getExtras();
        pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcExi = bundle.getString("Exi");
        pcAgru = bundle.getString("Agru");
        pcVerTRZ = bundle.getString("TRZ");
        // Camp must hold at least eight characters, one per field: code, description, stock,
        // grouping, rest, tariff, amount, units; only the character 1 enables a field. For example
        // 11110010 selects code, description, stock, grouping and amount.
        pcCampos = bundle.getString("Camp");


        // Aqui el nombre para el fichero PDF
        pcNomFichero = "Inventario";


        // LISTA DE CAMPOS
        pcICod = pcCampos.substring(0, 1);
        pcIDes = pcCampos.substring(1, 2);
        pcIExi = pcCampos.substring(2, 3);
        pcIAgr = pcCampos.substring(3, 4);
        pcIRes = pcCampos.substring(4, 5);
        pcITar = pcCampos.substring(5, 6);
        pcIImp = pcCampos.substring(6, 7);
        pcIUnd = pcCampos.substring(7, 8);

        //CALCULO Nº DE CAMPOS DE LISTADO
        //SIEMPRE INCLUYO 3 CAMPOS
        piNumCamposMinimo = 3;
        // The PDF shows article, description and stock whatever Camp says; enabled optional fields
        // follow in this fixed order. With the example 11110010 the captions become Articulo,
        // Descripción, Existencia, Agrupación, Importe and piNumCamposMinimo ends at 5.
        listaCampos[1] = " Articulo";
        listaCampos[2] = " Descripción";
        listaCampos[3] = " Existencia";


        // The pre-increment writes into the next free slot, so the counter always equals the
        // highest filled index.
        if (pcIAgr.trim().equals("1")) {
            listaCampos[++piNumCamposMinimo] = " Agrupación";
        }
        if (pcIRes.trim().equals("1")) {
            listaCampos[++piNumCamposMinimo] = " Resto";
        }
        if (pcITar.trim().equals("1")) {
            listaCampos[++piNumCamposMinimo] = " Valor";
        }
        if (pcIImp.trim().equals("1")) {
            listaCampos[++piNumCamposMinimo] = " Importe";
        }

        if (pcIUnd.trim().equals("1")) {
            listaCampos[++piNumCamposMinimo] = " Unid.";
        }

        // DATOS PANTALLA
        tvTitu = (TextView) findViewById(R.id.tvTitu);


        // Only the screen title changes here; the lot rows themselves are added by the body
        // loaders when TRZ is 1.
        if (pcVerTRZ.trim().equals("1")) {
            tvTitu.setText("Inventario (Desglose lotes)");
        }


        // INICIALIZAR VARIABLES
        // Para no tener que llamar a toda hora a findViewById().

        btnSalir = (Button) findViewById(R.id.btnSalir);
        // After a print has been sent, exit goes through the yes/no dialog, whose Si button calls
        // Salida; before that Salida runs at once.
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (plImprimiendo) {
                    DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
                } else {
                    Salida();
                }
            }
        });


        // BOTON IMPRIMIR BLUETOOTH
        imgBT = (ImageButton) findViewById(R.id.imgBt);
        // Hides the PDF option so only one output runs, reloads the print parameters, which also
        // empties the temporary table, and starts Hilo to find the printer and fill the table.
        imgBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                imgPDF.setVisibility(View.GONE);
                plBT = true;
                CargaParametros();
                new Hilo().execute();
            }
        });



        // BOTON PDF
        imgPDF = (ImageButton) findViewById(R.id.imgmail);
        // CargaPath must succeed first because CreandoPDF writes to the path it sets; the button
        // is disabled afterwards so a second tap cannot start another run.
        imgPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plPDF = true;


                // RECUPERO LA RUTA PARA GENERAR EL PDF
                if (CargaPath()) {
                    imgBT.setVisibility(View.GONE);
                    imgPDF.setEnabled(false);
                    CargaParametros();
                    new Hilo().execute();

                } else {
                    AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                }
            }
        });

        // BTN PARA LLAMAR AL EMAIL
        btnEmail = (Button) findViewById(R.id.btAceptar);
        // SendEmail has an empty body, so this button only closes the activity; the layout that
        // holds it is hidden just below.
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SendEmail();
                finish();
            }
        });

        // CARGAR VARIABLE PARA DESHABILITAR BOTON EMAIL
        lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
        lyEmail.setVisibility(View.GONE);

        // Cargar parametros
        leeParametros();


        // Cargo los generales
        if (AbrirBD()) {
            // Order matters: the managers need db, CargaGenerales needs gestorGEN, CargaAgente
            // needs oGeneral, and the delays must be loaded before Hilo can run.
            CargaGestores();
            CargaRetardoBT();

            // Cargar General
            if (CargaGenerales()) {


                // Decimal settings are copied once here; the loaders read the copies, not the
                // general record.
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // getFun must be at least 13 characters long; its thirteenth character decides
                // whether lots are looked up.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);

                // Cargar agente y, si no se genera PDF, imprimir por Bluetooth
                if ((piAge = oGeneral.getAge()) != 0) {
                    // An agent code of 0, or an agent that cannot be read, leaves the screen idle
                    // without a dialog; the buttons stay active but their handlers need oAgente.
                    if (CargaAgente()) {

                        // The Epson object is created whatever the printer type, so mPrinter
                        // exists before any Epson path runs; the boolean result is not checked.
                        initializeObject();
                        // performClick runs the Bluetooth handler synchronously, so Hilo is
                        // started before onCreate returns.
                        if (!FrmStart.lshSiPDF) {
                            imgBT.performClick();
                        }
                    }
                }
            } else {
                AvisoSale("Inicio inventario", "Error generales", "");
            }
        } else {
            AvisoSale("Inicio inventario", "No existe Base de Datos", "");
            finish();
        }
    }


    /**
     * Both delays default to 0 when the preferences lack them, and Retardo(0) returns at once.
     */
    public void CargaRetardoBT() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        piRetardoBT = prefe.getInt("retardobt", 0);
        piRetardoBTli = prefe.getInt("retardobtli", 0);
    }


    // CARGO PARAMETROS USUARIO IMPRESION
    private void CargaParametros() {

        // Order matters: CargaParamUSU decodes the widths that CargaParamLIN then uses to build
        // the title, and the temporary table is emptied last, just before Hilo refills it. An
        // exception here skips the remaining steps and opens the exit dialog; CargaParamCAB
        // catches its own errors.
        try {
            CargaParamCAB();
            CargaParamUSU();
            CargaParamLIN();

            // Borro la temporal para hacerla de nuevo.
            gestorIMP.Acera();


        } catch (Exception e) {
            AvisoSale("Error en CargaParametros", e.getMessage(), "");
        }
    }


    /**
     * Chooses the loader set for the output and printer type, then runs header, body and footer in
     * that order, stopping at the first that fails and naming it in pcERROR_MENS. TestOcupa runs
     * only when all three succeed. The sets differ in width: the 1 set builds 60-column rows, the
     * 2 set 48 and the Epson set 40.
     */
    private void CargaDatos() {


        try {

            // Impresora distinta de la tipo 1 y sin PDF
            if (oAgente.getImpresora() != 1 && !plPDF) {

                // Types 2 and 3 choose between the 60 and 48-column sets by plSewooGrande; type 4
                // takes the Epson set, and any other type loads nothing and leaves pcERROR_MENS
                // empty.
                if (oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3) {
                    if (plSewooGrande) {

                        //CARGA CABECERA
                        if (CargaCABE1()) {

                            //CARGA CUERPO
                            if (CargaCUERPO1()) {

                                //CARGA PIE
                                if (CargaPIE1()) {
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

                        //CARGA CABECERA
                        if (CargaCABE2()) {

                            //CARGA CUERPO
                            if (CargaCUERPO2()) {

                                //CARGA PIE

                                if (CargaPIE2()) {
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
                } else {

                    // EPSON
                    if (oAgente.getImpresora() == 4) {
                        //CARGA CABECERA (ADAPTACION A EPSON)
                        if (CargaCABEEpson()) {

                            //CARGA CUERPO (ADAPTACION A EPSON)
                            if (CargaCUERPOEpson()) {
                                //CARGA PIE (ADAPTACION A EPSON)
                                if (CargaPIEEpson()) {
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
                // Impresora tipo 1 o PDF
            } else {

                // A PDF run always comes down this branch, whatever the printer type; the HIE
                // license takes the 40-column Epson set and every other license the 60-column set.
                if (pcShLicencia.trim().equals("HIE")) {     // Version EPSON


                    //CARGA CABECERA (ADAPTACION A EPSON)
                    if (CargaCABEEpson()) {

                        //CARGA CUERPO (ADAPTACION A EPSON)
                        if (CargaCUERPOEpson()) {
                            //CARGA PIE (ADAPTACION A EPSON)
                            if (CargaPIEEpson()) {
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

                    //CARGA CABECERA
                    if (CargaCABE1()) {

                        //CARGA CUERPO
                        if (CargaCUERPO1()) {

                            //CARGA PIE
                            if (CargaPIE1()) {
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


        } catch (Exception e) {
            // Reached only by a throw outside the loaders' own try blocks; the message does not
            // say which part failed.
            pcERROR_MENS = "Error cargando Datos";

        }

    }


    // Lanza la impresion por Bluetooth segun el tipo de impresora
    private void ImpresionBT() {

        // Runs on the main thread from Hilo.onPostExecute and only dispatches after clearing the
        // error state. Type 1 goes to the Epson sequence for HIE, to ImprimiendoBT_1 when plK419,
        // else to ImprimiendoBT; type 2 to ImprimiendoBT2; type 3 to ImprimiendoBT3_1 or
        // ImprimiendoBT3 by plSewooGrande; type 4 to the Epson sequence. Without a found and
        // opened device nothing is sent and no message appears.
        piERROR_CODE = 0;
        pcERROR_MENS = "";

        // Debe estar encontrado y abierto (findBT / openBT).
        if (plFind && plOpen) {

            // Escuchar los datos que devuelve la impresora.
            if (oAgente.getImpresora() != 3) {
                // Type 3 writes through the Sewoo port and does not start the listener;
                // ImprimiendoBT and ImprimiendoBT2 depend on it, because their onPostExecute
                // leaves the progress dialog for the listener to dismiss.
                beginListenForData();
            }


            if (oAgente.getImpresora() == 1) {


                if (pcShLicencia.trim().equals("HIE")) {   //VERSION EPSON
                    runPrintReceiptSequence();

                } else {
                    if (plK419) {
                        new ImprimiendoBT_1().execute();
                    } else {
                        new ImprimiendoBT().execute();
                    }
                }


            } else {
                if (oAgente.getImpresora() == 2) {
                    new ImprimiendoBT2().execute();
                } else {
                    if (oAgente.getImpresora() == 3) {

                        if (plSewooGrande) {
                            new ImprimiendoBT3_1().execute();
                        } else {
                            new ImprimiendoBT3().execute();
                        }
                    } else {
                        // EPSON
                        if (oAgente.getImpresora() == 4) {
                            runPrintReceiptSequence();
                        }
                    }
                }
            }


        }
    }


    // BUSCO SI HAY DISPOSITIVOS BLUETOOH
    // DIFERENCIO ENTRE SEWOO PEQUEÑAS Y GRANDES
    private boolean findBT() {

        // Picks the first bonded device whose name contains one of the pcTiposBT fragments and
        // records it in mmDevice, pcDirEpson, plK419 and, for type 3, plSewooGrande, connecting
        // the Sewoo port as well. Returns true only when a device matched. Its error code and text
        // are replaced by Hilo's own code 4 message whenever it returns false.
        boolean lRes = false;
        BluetoothDevice device;


        try {

            // piRetardoBT is paid here, again after reading the bonded devices, and once for each
            // name fragment tried. With 100 ms and three bonded devices that match nothing, the
            // search waits 100 + 100 + 3 × 14 × 100 = 4400 ms.
            Retardo(piRetardoBT);

            if (oAgente.getImpresora() == 3) {
                bluetoothPort = BluetoothPort.getInstance();

            }


            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // ---------------------------------------------
            if (mBluetoothAdapter == null) {

                piERROR_CODE = 1;
                pcERROR_MENS = "No bluetooth adapter available";

            } else {
                // Pedir que se active el Bluetooth si está apagado
                if (!mBluetoothAdapter.isEnabled()) {
                    // The enable request is only started; the search carries on at once without
                    // waiting for the user's answer.
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }


                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                lRes = false;

                Retardo(piRetardoBT);

                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice iDevice : pairedDevices) {

                        // Once a device has matched, the remaining bonded devices are skipped, so
                        // the first match in the set's iteration order wins.
                        if (lRes) {
                            continue;
                        }

                        // Mirar todos los BT emparejados hasta que lo encuentre
                        int iTiposIMP = pcTiposBT.length;
                        for (int i = 0; i < iTiposIMP; ++i) {

                            Retardo(piRetardoBT);

                            String cTipoBT = pcTiposBT[i];
                            // Matching is by substring, so any name containing a listed fragment
                            // counts; the inner break stops after the first fragment that matches.
                            if (iDevice.getName().indexOf(cTipoBT) != -1) {
                                device = iDevice;

                                // The Epson path connects to the address stored just below, so it
                                // is only valid after a successful search.
                                mmDevice = device;

                                // Direccion de la impresora vinculada
                                pcDirEpson = "BT:" + device.getAddress();


                                // Diferenciar si es una impresora K419
                                if (device.getName().indexOf("K419_6688") != -1) {
                                    plK419 = true;
                                } else {
                                    plK419 = false;
                                }

                                // Only type 3 opens a connection here, through the Sewoo port;
                                // other types are opened later by openBT from Hilo.
                                if (oAgente.getImpresora() == 3 ) {
                                    if (device.getName().indexOf("SW_") != -1) {
                                        plSewooGrande = true;
                                    } else {
                                        plSewooGrande = false;
                                    }

                                    // Abrir el puerto de comunicaciones.
                                    bluetoothPort.connect(mmDevice);
                                }

                                // Ha sido encontrado
                                lRes = true;
                                break;
                            }
                        }
                    }

                    if (!lRes) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos " + "(BT-PTR/BT-200/BT230) no encontrados";
                    }


                    // For type 3 a fresh RequestHandler thread is started after the search whether
                    // or not a device matched, after interrupting any thread still alive from an
                    // earlier search.
                    if (oAgente.getImpresora() == 3) {

                        if (hThread != null && hThread.isAlive()) hThread.interrupt();
                        RequestHandler rh = new RequestHandler();
                        hThread = new Thread(rh);
                        hThread.start();
                    }
                }
            }
        } catch (NullPointerException npe) {
            // Capturar error por nulo
            piERROR_CODE = 3;
            pcERROR_MENS = "Buscando Dispositivo " + npe.getMessage();

        } catch (Exception e) {
            piERROR_CODE = 4;
            pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
        }

        return lRes;

    }


    // Dice a la impresora donde esta ubicada y la abre
    private boolean openBT() {

        // Opens an RFCOMM socket to mmDevice with a fixed service UUID and keeps its streams in
        // mmOutputStream and mmInputStream. If connect throws an IOException, one retry is made on
        // a new socket; when that also fails, the first exception's text goes into pcERROR_MENS
        // and false is returned without setting an error code. Requires findBT to have set
        // mmDevice.
        boolean lRes = false;

        try {

            Retardo(piRetardoBT);

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");


            // A failure to create the socket is ignored; mmSocket then keeps its previous value,
            // and when that is null the next call throws NullPointerException, reported below as
            // code 5.
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e1) {
            }


            Retardo(piRetardoBT);

            if (mmSocket.isConnected()) { // Primero lo cierro
                mmSocket.close();
            }


            try {

                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();


            } catch (IOException ioException) {

                // Segundo intento con un socket nuevo
                try {
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                } catch (Exception e) {

                    pcERROR_MENS = "Abriendo Dispositivo " + ioException.getMessage();
                    return lRes;
                }

            }


            lRes = true;

        } catch (NullPointerException npe) {
            piERROR_CODE = 5;
            pcERROR_MENS = "Abriendo Dispositivo " + npe.getMessage();

        } catch (Exception e) {

            piERROR_CODE = 6;
            pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();

        }

        return lRes;
    }


    // Cierra la conexion Bluetooth
    void closeBT() throws IOException {

        // Setting stopWorker first makes the listener thread leave its loop. The streams and
        // socket are closed in order, and a null or failing close stops the ones after it.
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();


        } catch (NullPointerException npe) {
            npe.printStackTrace();


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Writes its three bytes straight to mmOutputStream, so it affects only text written
     * afterwards; ImprimiendoBT brackets the date and title lines between pSUBRASI and pSUBRANO.
     */
    public void pSUBRASI() throws IOException {
        //Activar subrayado
        mmOutputStream.write(0x1B);
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x01);
    }

    public void pSUBRANO() throws IOException {
        //Desactivar subrayado
        mmOutputStream.write(0x1B);
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x00);
    }


    public void pDOBLESI() throws IOException {
        //Atributos de caracteres dobles
        mmOutputStream.write(0x0E);
    }


    public void pDOBLENO() throws IOException {
        //Anula los caracteres dobles
        mmOutputStream.write(0x14);
    }

    /**
     * The third byte carries iVeces; write keeps only its low 8 bits, so a count above 255 wraps.
     * ImprimiendoBT calls it at each page break with piXXCorte plus 2 to 5.
     */
    public void pSALTA(int iVeces) throws IOException {
        //Saltar líneas antes
        mmOutputStream.write(0x1B); // Salta x líneas AJUSTADO
        mmOutputStream.write(0x61);
        mmOutputStream.write((char) iVeces);
    }

    /**
     * Sends a count one lower than asked and then 60 spaces; for iVeces 15 the count byte is 14.
     * Zero or a negative value sends nothing. ImprimiendoBT passes piXXPapel minus the lines used
     * on the last page.
     */
    public void pSALTAFINAL(int iVeces) throws IOException {
        //Saltar líneas después


        if (iVeces > 0) {
            mmOutputStream.write(0x1B); // Salta x líneas AJUSTADO
            mmOutputStream.write(0x61);
            mmOutputStream.write((char) (iVeces - 1));

            String cRelleno = MdShared.Repite(" ", 60);
            mmOutputStream.write(cRelleno.getBytes());
        }

    }

    /**
     * Starts a thread that polls mmInputStream without blocking and collects bytes up to each
     * newline; the runnable it posts is empty, so received lines are read and dropped. Its real
     * role is ending a print: when nothing is waiting and plEmpieza is set, it flushes the output,
     * stops and dismisses the progress dialog. An IOException or stopWorker set elsewhere also
     * ends the loop.
     */
    void beginListenForData() {
        try {
            // Created on the calling thread, the main thread when called from ImpresionBT, so
            // posted runnables run there.
            final Handler handler = new Handler();

            // Clearing both flags here keeps a plEmpieza left true by an earlier print from ending
            // the new run at once.
            stopWorker = false;
            plEmpieza = false;
            readBufferPosition = 0;
            // Holds up to 1024 bytes between two newline bytes.
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    // The loop checks available() repeatedly with no pause between checks.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {

                        try {
                            int bytesAvailable = mmInputStream.available();

                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if ((b == '\n')) {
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
                            } else {if (plEmpieza){
                                stopWorker = true;
                                mmOutputStream.flush();
                                // *************************************************************
                                // OK, listado mandado.
                                // *************************************************************

                                progress.dismiss();
                            }

                            }
                        } catch (IOException ex) {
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
     * Sleeps on the calling thread and ignores an interruption, which only shortens the wait. It
     * is called from onPostExecute methods too, so a long delay there holds the main thread for
     * that time.
     */
    public void Retardo(int milisegundos){
        try{
            Thread.sleep(milisegundos);
        }catch(Exception e){

        }
    }


    /**
     * Opens pcNomFac in an external PDF viewer through a content URI from FileProvider with
     * authority jalvolix.app.provider, granting read permission. getUriForFile throws when the
     * file lies outside the paths configured for that provider, and startActivity throws when no
     * app handles PDFs.
     */
    private void AbrirPDF() {
        Intent AbrePDF=new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File f = new File(pcNomFac);
        Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
        AbrePDF.setDataAndType(contentUri,"application/pdf");
        startActivity(AbrePDF);

    }
    protected void SendEmail() {

    }

    /**
     * Builds the page heading as a one-column table: the document block from TipoDocu above the
     * column captions from TituLin. CreandoPDF calls it for the first page and after each page
     * break, with the current page number.
     */
    private Element CABPDF(int iPag) {
        //crea tabla con una celda
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100f);
        table.getDefaultCell().setBorderWidth(0.5f);

        //Crea el bloque de Tipo Documento (Incluye Agente, Fecha y Pag)
        //crea celda

        Element TD=TipoDocu(iPag);

        PdfPCell cell = createCell(1,1);
        cell.addElement(TD);
        table.addCell(cell);

        //crea bloque con la tabla de titulos de columnas
        PdfPTable table2;
        table2 = (PdfPTable) TituLin();

        cell = new PdfPCell(table2);
        cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);


        return  table;
    }


    /**
     * Lays one listing row out as a borderless table whose width array matches TituLin's, so cells
     * line up under the captions. c1 to c3 are always added and c4 to c8 only up to
     * piNumCamposMinimo, which keeps the number of cells equal to the number of widths. With 5
     * fields the weights 9, 35, 6, 6, 6 give the description 35/62 of the line.
     */
    private Element LINEAPDF(String c1,String c2,String c3,String c4,String c5,String c6,String c7,String c8) {
        PdfPTable table;
        float[] columnDotWidths1;

        // onCreate starts the count at 3, so cases 1 and 2 do not occur; they and the default fall
        // back to three columns.
        switch (piNumCamposMinimo) {
            case 1:
                columnDotWidths1 = new float[] { 9F, 35F, 6F};
                break;
            case 2:
                columnDotWidths1 = new float[] { 9F, 35F,6F};
                break;
            case 3:
                columnDotWidths1 = new float[] { 9F, 35F, 6F};
                break;
            case 4:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F };
                break;
            case 5:
                columnDotWidths1 = new float[] { 9F, 35F,  6F,6F,6F };
                break;
            case 6:
                columnDotWidths1 = new float[] { 9F, 35F,  6F,6F,6F,6F };
                break;
            case 7:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F,6F,6F,6F };
                break;
            case 8:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F,6F,6F,6F,6F };
                break;
            default:
                columnDotWidths1 = new float[] { 9F, 35F, 6F };
        }

        table = new PdfPTable(columnDotWidths1);
        table.setWidthPercentage(100);

        //aramos cada linea en celdas
        PdfPCell cell= new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        // Code and numeric cells are right-aligned and the description left-aligned, matching the
        // caption cells in TituLin.
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell=  new PdfPCell(new Paragraph(c2,arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell=  new PdfPCell(new Paragraph(c3,arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        if(piNumCamposMinimo>=4) {
            cell = new PdfPCell(new Paragraph(c4, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        if(piNumCamposMinimo>=5) {
            cell =  new PdfPCell(new Paragraph(c5,arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        if(piNumCamposMinimo>=6) {
            cell =  new PdfPCell(new Paragraph(c6,arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        if(piNumCamposMinimo>=7) {
            cell =  new PdfPCell(new Paragraph(c7,arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        if(piNumCamposMinimo>=8) {
            cell =  new PdfPCell(new Paragraph(c8,arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        return  table;
    }

    //Bloque de tipo de documento: fecha, agente y pagina
    private Element TipoDocu(int iPag)
    {
        //crea tabla con una celda
        PdfPTable table = new PdfPTable(1);
        // Builds the grey Tipo documento caption and a 72-point box with the date line in 15-point
        // type and the agent and page lines in 8-point type. It reads oAgente, so it needs a
        // loaded agent, and the fonts created by CreandoPDF.
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2f);
        cell.setGrayFill((float) 0.85);
        cell.setBorderWidth(0.30f);
        table.addCell(cell);

        //forma el bloque Fecha & Pag ...
        //crea celda
        cell = new PdfPCell();
        cell.setBorderWidth(0.30f);
        cell.setFixedHeight(72f);

        String valor1= "Inventario a Fecha:" +"    " + getFechaActual();
        // %3d pads to three characters with spaces, so agent 7 prints as two blanks and 7.
        String valor2= "Agente: " + String.format(Locale.getDefault(),"%3d",oAgente.getCodigo()) + " - " + oAgente.getNom();
        String valor3= "Página: " + String.format(Locale.getDefault(),"%3d",iPag);

        String valor21=MdShared.RPAD(valor2,195);

        Paragraph p= new Paragraph();
        p.add(new Phrase( valor1 + "\n",arial15 ));
        p.add(new Phrase( valor21 + "\n",arial ));
        p.add(new Phrase( valor3 + "\n",arial ));

        cell.addElement(p);
        table.addCell(cell);

        return table;//RETORNA La TABLA...
    }


    /**
     * Builds the grey caption row from listaCampos using the same width arrays as LINEAPDF.
     * Captions 1 to 3 are always added and the optional ones follow up to piNumCamposMinimo.
     */
    private Element TituLin() {
        float[] columnDotWidths1;

        switch (piNumCamposMinimo) {
            case 1:
                columnDotWidths1 = new float[] { 9F, 35F, 6F};
                break;
            case 2:
                columnDotWidths1 = new float[] { 9F, 35F,6F};
                break;
            case 3:
                columnDotWidths1 = new float[] { 9F, 35F, 6F};
                break;
            case 4:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F };
                break;
            case 5:
                columnDotWidths1 = new float[] { 9F, 35F,  6F,6F,6F };
                break;
            case 6:
                columnDotWidths1 = new float[] { 9F, 35F,  6F,6F,6F,6F };
                break;
            case 7:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F,6F,6F,6F };
                break;
            case 8:
                columnDotWidths1 = new float[] { 9F, 35F, 6F,6F,6F,6F,6F,6F };
                break;
            default:
                columnDotWidths1 = new float[] { 9F, 35F, 6F };
        }

        PdfPTable table = new PdfPTable(columnDotWidths1);
        table.setWidthPercentage(100);


        PdfPCell cell= new PdfPCell(new Paragraph(listaCampos[1], arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.30f);
        cell.setGrayFill((float) 0.85);

        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.30f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell=  new PdfPCell(new Paragraph(listaCampos[3], arialSmall));
        cell.setPadding(2f);
        cell.setBorderWidth(0.30f);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        // onCreate fills every slot up to piNumCamposMinimo, so none read here is null.
        for (int i=4; i <= piNumCamposMinimo ; i++) {
            if (!listaCampos[i].equals("")) {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2f);
                cell.setBorderWidth(0.30f);
                cell.setGrayFill((float) 0.85);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(cell);
            }

        }
        return  table;
    }



    /**
     * Wraps only c1 in a one-cell, borderless, right-aligned table; c2 to c8 are accepted but not
     * used. CreandoPDF passes the text of the footer row.
     */
    private Element PIEPDF(String c1,String c2,String c3,String c4,String c5,String c6,String c7,String c8) {
        PdfPTable table;

        table = new PdfPTable(1);
        table.setWidthPercentage(100);

        //aramos cada linea2
        PdfPCell cell= new PdfPCell(new Paragraph(c1, arial));//01
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return  table;
    }

    /**
     * Empty cell with no padding and a 0.3 border; CABPDF uses it to hold the TipoDocu table.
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
     * Builds the PDF path in the app's external files folder under MiBaseDeDatos, creating the
     * folder when missing, with the name Inventario-, the date as yyyy_MM_dd and .pdf. The logo is
     * expected as logo.jpg in the same folder. A second run on the same day gets the same file
     * name. Returns false only when an exception occurs.
     */
    private boolean CargaPath() {

        String
                pcNomFich;

        pcNomFichero.trim();
        try {

            // If formatting the date throws, the name falls back to the bare base name.
            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy_MM_dd");
            java.util.Date now = new java.util.Date();

            pcNomFich= pcNomFichero.trim() + "-" + formatter.format(now);
        }catch(Exception e){
            pcNomFich= pcNomFichero.trim();
        }

        boolean lRes = false;

        try {
            File myDir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");//creo directorio sino existe
            if (!myDir.exists()) {
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                myDir.mkdirs();
            }

            pcNomFac = myDir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
            pcNomLogo = myDir.getAbsolutePath() + "/" + "logo.jpg";

            lRes = true;
        } catch (Exception e) {
        }

        return(lRes);
    }

    //Cabecera de columnas para la impresion BT, ajustada a 60 caracteres
    private void CargaCABEBT() {
        // Rebuilds pcWTITU and the piWLIN widths for 60-column printers; the print loops cut and
        // pad every field to the same widths, so rows line up under this title. The code column
        // appears only when both the Camp flag and character 12 of the agent's IMP string are 1.
        // Slots of disabled fields are not reset and keep their earlier values.
        pcWTITU = "";

        piWLIN[0] = 0;
        piWLIN[1] = 0;

        // The code width is piUSUCod, plus 4 when plUSUImpPress and the width is not zero.
        if (pcICod.trim().equals("1")) {
            if (oAgente.getIMP().substring(11,12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;

                if (plUSUImpPress && piUSUCod != 0)
                    piWLIN[0] += 4;
            }
        }

        if (piWLIN[0] != 0) {
            pcWTITU  = "CODIGO";

            // A width above 6 pads the caption CODIGO; 6 or less cuts it, so width 4 gives CODI.
            if (piWLIN[0] > 6)
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);
            else
                pcWTITU = "CODIGO".substring(0,piWLIN[0]);

            // Each enabled column sets its odd slot to 1, which makes the line builders add one
            // space after that field, and the title gets the same space.
            piWLIN[1] = 1;
            pcWTITU  += " ";
        }

        if (pcIDes.trim().equals("1")) {
            // With a code width of 9, description and stock, the title is 10 + 26 + 8 = 44
            // characters before being fitted to 60.
            piWLIN[2] = 25;
            pcWTITU  += MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU  += " ";
        }

        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            pcWTITU  += MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU  += " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            pcWTITU  += MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU  += " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            pcWTITU  += MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU  += " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;

            pcWTITU  += MdShared.RPAD("TARIFA", piWLIN[10]);

            piWLIN[11] = 1;
            pcWTITU  += " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            pcWTITU  += MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU  += " ";
        }

        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            pcWTITU  += MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU  += " ";
        }

        // Cut to 60 when longer, padded with RPAD to 60 otherwise.
        if (pcWTITU.length() > 60)
            pcWTITU = pcWTITU.substring(0,60);
        else
            pcWTITU = MdShared.RPAD(pcWTITU, 60);

    }



    //Cabecera de columnas para la impresion BT, ajustada a 48 caracteres
    private void CargaCABEBT2() {
        // Same layout rules as CargaCABEBT but fitted to 48 characters, for ImprimiendoBT2 and
        // ImprimiendoBT3. The widths are shared through piWLIN, so the most recent of these
        // methods decides the widths of the next printed rows.
        pcWTITU = "";

        piWLIN[0] = 0;
        piWLIN[1] = 0;

        if (pcICod.trim().equals("1")) {
            if (oAgente.getIMP().substring(11,12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;

                if (plUSUImpPress && piUSUCod != 0)
                    piWLIN[0] += 4;
            }
        }

        if (piWLIN[0] != 0) {
            pcWTITU  = "CODIGO";

            if (piWLIN[0] > 6)
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);
            else
                pcWTITU = "CODIGO".substring(0,piWLIN[0]);

            piWLIN[1] = 1;
            pcWTITU  += " ";
        }

        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            pcWTITU  += MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU  += " ";
        }

        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            pcWTITU  += MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU  += " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            pcWTITU  += MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU  += " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            pcWTITU  += MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU  += " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;

            pcWTITU  += MdShared.RPAD("TARIFA", piWLIN[10]);

            piWLIN[11] = 1;
            pcWTITU  += " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            pcWTITU  += MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU  += " ";
        }

        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            pcWTITU  += MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU  += " ";
        }

        if (pcWTITU.length() > 48)
            pcWTITU = pcWTITU.substring(0,48);
        else
            pcWTITU = MdShared.RPAD(pcWTITU, 48);

    }

    // Monto la linea de titulos de columnas (ancho 40)
    // __________________________________
    private void CargaCABEBTEpson() {
        // Epson variant used by createReceiptData: description width 20 instead of 25 and a
        // 40-character title.
        pcWTITU ="";
        piWLIN[0] =0;
        piWLIN[1] =0;
        if (pcICod.trim().equals("1")) {
            if ( oAgente.getIMP().substring(11,12).trim().equals("1") ) {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    if (piUSUCod != 0)
                        piWLIN[0] += 4;
                }
            }
        }
        // CODIGO
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6)
                pcWTITU = MdShared.RPAD(pcWTITU,piWLIN[0]);
            else
                pcWTITU = pcWTITU.substring(0,piWLIN[0]);
            piWLIN[1] = 1;
            pcWTITU += " ";
        }
        // DESCRIPCION
        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 20;
            pcWTITU += MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU += " ";
        }

        // CANTIDAD
        if (pcIExi.trim().equals("1")) {
            piWLIN[4]= 7;
            pcWTITU += MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5]= 1;
            pcWTITU += " ";
        }
        // AGRUPACION
        if (pcIAgr.trim().equals("1")) {
            piWLIN[6]= 4;
            pcWTITU += MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7]= 1;
            pcWTITU += " ";
        }
        // RESTO
        if (pcIRes.trim().equals("1")) {
            piWLIN[8]= 6;
            pcWTITU += MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9]= 1;
            pcWTITU += " ";
        }
        // TARIFA
        if (pcITar.trim().equals("1")) {
            piWLIN[10]= 6;
            pcWTITU += MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11]= 1;
            pcWTITU += " ";
        }
        // IMPORTE
        if (pcIImp.trim().equals("1")) {
            piWLIN[12]= 7;
            pcWTITU += MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13]= 1;
            pcWTITU += " ";
        }
        // UNIDADES
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14]= 3;
            pcWTITU += MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15]= 1;
            pcWTITU += " ";
        }
        if (pcWTITU.length() > 40)
            pcWTITU = pcWTITU.substring(0, 40 );
        else
            pcWTITU = MdShared.RPAD(pcWTITU, (40 ) );
    }

    /**
     * Writes the three heading rows for the Epson layout: C row 1 with the title, C row 6 with
     * date and time, and F row 8 with pcWTITU, which at this point holds the title built by
     * CargaParamLIN. Any exception shows a toast and returns false, which stops CargaDatos before
     * the body.
     */
    private boolean CargaCABEEpson() {
        boolean lRes= true;
        // cuidado, tipos de letras grandes cabe menos
        try {
            // CABECERA1
            // _________
            gestorIMP.GrabaTmp("C", 1,   "","Listado Inventario","","","","","","","","","","","","","",0.0F,0,0,"");
            // CABECERA2 (fecha y hora)
            // ___________
            String cDato= "Fecha :" + getFechaActual() + " " + getHoraActual();
            // Fecha : plus a 10-character date, a space and an 8-character time is 26 characters;
            // LPAD to 39 and one space make the 40-column width.
            cDato= MdShared.LPAD(cDato,39) + " ";
            gestorIMP.GrabaTmp("C", 6,   "s",cDato,"","","","","","","","","","","","","",0.0F,0,0,"");
            if (pcWTITU.length() > 40)
                pcWTITU = pcWTITU.substring(0, 40 );
            else
                pcWTITU = MdShared.RPAD(pcWTITU, (40 ) );
            gestorIMP.GrabaTmp("F", 8,   "s",pcWTITU,"","","","","","","","","","","","","",0.0F,0,0,"");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes= false;
        }
        return lRes;
    }

    /**
     * 60-column version of the heading rows; the date line is padded to 60 without a trailing
     * space.
     */
    private boolean CargaCABE1() {
        boolean lRes= true;
        // cuidado, tipos de letras grandes cabe menos
        try {
            // CABECERA1
            // _________
            gestorIMP.GrabaTmp("C", 1,   "","Listado Inventario","","","","","","","","","","","","","",0.0F,0,0,"");
            // CABECERA2 (fecha y hora)
            // ___________
            String cDato= "Fecha :" + getFechaActual() + " " + getHoraActual();
            cDato= MdShared.LPAD(cDato,60);
            gestorIMP.GrabaTmp("C", 6,   "s",cDato,"","","","","","","","","","","","","",0.0F,0,0,"");
            if (pcWTITU.length() > 60)
                pcWTITU = pcWTITU.substring(0, 60 );
            else
                pcWTITU = MdShared.RPAD(pcWTITU, (60 ) );
            gestorIMP.GrabaTmp("F", 8,   "s",pcWTITU,"","","","","","","","","","","","","",0.0F,0,0,"");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes= false;
        }
        return lRes;
    }

    /**
     * 48-column version: the date line is padded to 47 plus a space and the title fitted to 48.
     */
    private boolean CargaCABE2() {
        boolean lRes= true;
        // cuidado, tipos de letras grandes cabe menos
        try {
            // CABECERA1
            // _________
            gestorIMP.GrabaTmp("C", 1,   "","Listado Inventario","","","","","","","","","","","","","",0.0F,0,0,"");
            // CABECERA2 (fecha y hora)
            // ___________
            String cDato= "Fecha :" + getFechaActual() + " " + getHoraActual();
            cDato= MdShared.LPAD(cDato,47) + " ";
            gestorIMP.GrabaTmp("C", 6,   "s",cDato,"","","","","","","","","","","","","",0.0F,0,0,"");
            if (pcWTITU.length() > 48)
                pcWTITU = pcWTITU.substring(0, 48 );
            else
                pcWTITU = MdShared.RPAD(pcWTITU, (48 ) );
            // cabecera rellena hasta anchura impresion
            gestorIMP.GrabaTmp("F", 8,   "s",pcWTITU,"","","","","","","","","","","","","",0.0F,0,0,"");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes= false;
        }
        return lRes;
    }

    /**
     * Writes one L row per stocked article that passes the pcExi filter, followed by its lot rows
     * when TRZ is 1, numbering all of them with one running counter so lots sort right after their
     * article. Each article adds the second store's stock, splits the quantity into groups and
     * rest, is valued at the chosen tariff and adds to pdTOTAL and pdTOTLI. Any exception,
     * including a failed lot query, returns false.
     */
    private boolean CargaCUERPO1() {
        int iNum= 0;
        boolean lRes= true;
        // Order 2 uses the short name when the agent's NomArt is 1, else the description; order 3
        // uses family and subfamily; code and presentation close every order.
        String cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        if (pcOrd.trim().equals("2"))
             {
                if (oAgente.getNomArt().trim().equals("1"))
                    cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
                else
                    cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
                 }
        else
            if (pcOrd.trim().equals("3"))
                cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";

        try {
            String cQuery = "";
            String cCod;
            String cDes;
            String cRes;
            String cTipoArt;
            String cTar;
            String cUnd;
            String cAgru;
            String cResto;
            String cImp;
            String cCan;
            String cHayTRZ;
            String cNeg;

            float dMulti;
            float dUndCom;
            float dUndLog;
            float dUndAlm;
            float dTar1;
            float dTar2;
            float dTar3;
            float dTar4;
            float dTar5;
            float dTar6;
            float dCan;
            float dUnd;
            boolean lNeg;
            float dDivi;
            float dAgru;
            float dResto;
            int iPress;
            float dTari;
            float dImp;

            // articulos con existencias en el almacen ______________________
            cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, "
                    + "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, "
                    + "Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM Almacen, "
                    + "Articulos WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND Almacen.fcAlmDOS = '0' ORDER BY " + cOrden ;
            // Only store rows whose fcAlmDOS is 0 are read, each joined to its article by code and
            // presentation; column 5 is selected but not read.
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    cCod = rdr.getString(0);
                    iPress = rdr.getInt(1);
                    cDes = rdr.getString(2);
                    cRes = rdr.getString(3);
                    dMulti = rdr.getFloat(4);
                    dUndCom = rdr.getFloat(6);
                    dUndLog = rdr.getFloat(7);
                    dUndAlm = rdr.getFloat(8);
                    cTipoArt = rdr.getString(9);
                    dTar1 = rdr.getFloat(10);
                    dTar2 = rdr.getFloat(11);
                    dTar3 = rdr.getFloat(12);
                    dTar4 = rdr.getFloat(13);
                    dTar5 = rdr.getFloat(14);
                    dTar6= rdr.getFloat(15);
                    dCan = rdr.getFloat(16);
                    dUnd = rdr.getFloat(17);
                    lNeg= false;
                    dTari= 0;
                    cNeg= "0";
                    // Type 2 articles and a zero multiplier count as 1, so the divisor below is
                    // zero only through the other unit fields or an unknown grouping name.
                    if (dMulti == 0 || (cTipoArt.trim().equals("2")))
                        dMulti = 1;

                    // Stock from the second store, looked up with 1, is added when leeAlmacen
                    // finds a record; when the lookup throws the article keeps its first figures.
                    if (leeAlmacen(cCod, iPress, "1"))
                    {
                        // sumo existencias de stock
                        dCan+= oAlmacen.getdCan();
                        dUnd+= oAlmacen.getdUnd();
                    }

                    boolean lOk= true;
                    // Positivas keeps stock above 0, Negativas below 0, No a cero anything but 0,
                    // Sin existencias exactly 0; any other pcExi keeps every article.
                    if (pcExi.trim().equals("Positivas")) {
                        if (dCan <= 0) lOk= false;
                         }
                    if (pcExi.trim().equals("Negativas")) {
                        if (dCan >= 0) lOk= false;
                    }
                    if (pcExi.trim().equals("No a cero")) {
                        if (dCan == 0) lOk= false;
                    }
                    if (pcExi.trim().equals("Sin existencias")) {
                        if (dCan != 0) lOk= false;
                    }

                    if (lOk) {

                        // Calculo las agrupaciones
                        dAgru= 0;
                        dResto= 0;
                        dDivi= 0;
                        cHayTRZ= "0";
                        // Groups are whole multiples of dDivi. With Logistica, dMulti 1, dUndCom 6
                        // and dUndLog 4, dDivi is 24, so stock 53 gives 2 groups and rest 5.
                        // Negative stock is made positive for the split and the three values
                        // negated back, so -53 gives -2 and -5 and lNeg marks the row. Type 2
                        // articles skip the split and keep 0 and 0.
                        if (!(cTipoArt.trim().equals("2"))) {
                            // No es baja
                            if (pcAgru.trim().equals("Consumo")) dDivi = dMulti;
                            if (pcAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                            if (pcAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                            if (pcAgru.trim().equals("Almacenaje"))
                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            if (dDivi != 0) {
                                if (dCan < 0) {
                                    lNeg = true;
                                    dCan = 0 - dCan;
                                }
                                dAgru = Trunca(0, (dCan / dDivi));
                                dResto = (dCan % dDivi);
                                if (lNeg) {
                                    dCan = 0 - dCan;
                                    dAgru = 0 - dAgru;
                                    dResto = 0 - dResto;
                                }
                            }
                        }

                        // Only Tarifa-1 to Tarifa-6 select a price; any other pcVal leaves it at
                        // 0, so amounts and pdTOTAL stay 0.
                        if (pcVal.trim().equals("Tarifa-1"))  dTari= dTar1;
                        if (pcVal.trim().equals("Tarifa-2"))  dTari= dTar2;
                        if (pcVal.trim().equals("Tarifa-3"))  dTari= dTar3;
                        if (pcVal.trim().equals("Tarifa-4"))  dTari= dTar4;
                        if (pcVal.trim().equals("Tarifa-5"))  dTari= dTar5;
                        if (pcVal.trim().equals("Tarifa-6"))  dTari= dTar6;

                        // calculo el importe (redondeado a 2 decimales)
                        dImp= MdShared.Redondea((dCan * dTari),2) ;

                        // For 4 units at a tariff of 2.5 the amount is 10 and pdTOTAL grows by 10;
                        // pdTOTLI counts this article once however many lot rows follow.
                        pdTOTAL+= dImp;
                        pdTOTLI+= 1;

                        // si es un articulo perecedero, hay que buscar sus datos correspondientes en AlmacenTRZ
                        // =====================================================================================
                        if (!(pcTipoTRZ.trim().equals("0"))) {
                            // puedo tener TRZ en el listado
                            if ( (gestorArt.HayArtTRZ (cCod, iPress)) &&
                                    (gestorALMTRZ.HayTRZ(cCod, iPress))
                                    ) {
                                // el articulo tiene perecederos
                                cHayTRZ= "1";
                            }
                        }

                        // In this loader cHayTRZ becomes 1 only when GestorArt flags the article
                        // for lots and GestorAlmacenTRZ finds lot stock; the other two body
                        // loaders check the stock alone.
                        cCan = MdShared.fFormataVer(dCan, piDeciCan);
                        cUnd = MdShared.fFormataVer(dUnd, 0);
                        cAgru= MdShared.fFormataVer(dAgru, 0);
                        // The rest is blanked when there is not one full group, so 5 units against
                        // a divisor of 24 print 0 groups and 0 rest.
                        if (dAgru == 0) dResto= 0;
                        cResto = MdShared.fFormataVer(dResto, piDeciCan);

                        cTar = MdShared.fFormataVer(dTari, piDeciPre);
                        cImp = MdShared.fFormataVer(dImp, 2);

                        // With NomArt 1 a non-blank short name replaces the description.
                        if (oAgente.getNomArt().trim().equals("1")) {
                            if (!cRes.trim().equals("")) cDes = cRes;
                        }

                        if (lNeg) cNeg= "1";
                        // The code written below is code, a slash and the presentation in three
                        // digits, for example A1/002; the print readers take it from fcImpT1 and
                        // the name from fcImpT2.
                        iNum++;

                        // Meto ACOTACIONES
                        gestorIMP.GrabaTmp("L", iNum, "",
                                "",
                                cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress),
                                cDes,
                                cRes,
                                cCan,
                                cUnd,
                                cAgru,
                                cResto,
                                cTar,
                                cImp,
                                cHayTRZ, pcCampos, cTipoArt, cNeg,dImp, (int) dAgru,
                                piDeciCan,pcAgru);

                        // Lot rows reuse the article's divisor with each lot's own quantity; they
                        // carry TZ as condition, the lot and its dates, and a zero amount, so they
                        // add nothing to the totals.
                        if (pcVerTRZ.trim().equals("1")) {
                            if (!(pcTipoTRZ.trim().equals("0"))) {
                                // ver perecederos
                                cQuery = "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd FROM AlmacenTRZ WHERE " +
                                        "AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " + iPress;
                                Cursor rdrT;
                                try {
                                    // The code is bound as a query argument while the presentation
                                    // is concatenated as a number.
                                    rdrT = db.rawQuery(cQuery, new String[] { cCod });
                                } catch (Exception e) {
                                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    return false;
                                }
                                if (rdrT.moveToFirst()) {
                                    do {
                                        iNum++;
                                        dAgru= 0;
                                        dResto= 0;
                                        dDivi= 0;
                                        dCan = rdrT.getFloat(5);
                                        dUnd = rdrT.getFloat(6);
                                        lNeg= false;
                                        if (!(cTipoArt.trim().equals("2"))) {
                                            // No es baja
                                            if (pcAgru.trim().equals("Consumo")) dDivi = dMulti;
                                            if (pcAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                                            if (pcAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                                            if (pcAgru.trim().equals("Almacenaje"))
                                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                            if (dDivi != 0) {
                                                if (dCan < 0) {
                                                    lNeg = true;
                                                    dCan = 0 - dCan;
                                                }
                                                dAgru = Trunca(0, (dCan / dDivi));
                                                dResto = (dCan % dDivi);
                                                if (lNeg) {
                                                    dCan = 0 - dCan;
                                                    dAgru = 0 - dAgru;
                                                    dResto = 0 - dResto;
                                                }
                                            }
                                        }
                                        cCan = MdShared.fFormataVer(dCan, piDeciCan);
                                        cUnd = MdShared.fFormataVer(dUnd, 0);
                                        cAgru= MdShared.fFormataVer(dAgru, 0);
                                        if (dAgru == 0) dResto= 0;
                                        cResto = MdShared.fFormataVer(dResto, piDeciCan);
                                        // Meto ACOTACIONES DE LOS TRZ
                                        gestorIMP.GrabaTmp("L", iNum, "TZ",
                                                rdrT.getString(0),
                                                rdrT.getString(1),
                                                rdrT.getString(2),
                                                "",
                                                cCan,
                                                cUnd,
                                                cAgru,
                                                cResto,
                                                rdrT.getString(3),
                                                rdrT.getString(4),
                                                "", pcCampos, cTipoArt, cNeg,0.0F,
                                                (int) dAgru, piDeciCan,pcAgru);
                                    }
                                    while (rdrT.moveToNext());
                                }
                                rdrT.close();
                            }
                        }
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
            // No rows is reported through pcERROR_MENS while the method still returns true, so
            // CargaDatos goes on and Hilo then shows the message.
            if (iNum == 0)  {
                pcERROR_MENS = "No existen datos en las acotaciones";
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Same rows, filters and arithmetic as CargaCUERPO1, used by the 48-column loaders; the lot
     * mark checks GestorAlmacenTRZ alone, and a failing lot query falls to the outer catch, ending
     * the whole load with false.
     */
    private boolean CargaCUERPO2(){
        String cQuery;
        String cOrden;
        Cursor rdr;
        boolean lOK;
        boolean lNeg;
        boolean lRes = true;
        String cCod, cDes, cRes;
        int iPres;
        String cHayTRZ;
        float dCan=0, dUnd=0, dUndCom, dUndLog, dUndAlm, dMulti, dDivi, dTari, dImp;
        float dTar1, dTar2, dTar3, dTar4, dTar5, dTar6, dAgru, dResto;
        String cCan, cUnd, cAgru, cResto, cTar, cImp;
        String cTipoArt;
        String cNeg;
        Cursor rdrTRZ;
        String cLote, cFecCad, cFecCon, cFecEnv, cFecFab;
        int iNum=0;

        cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        if (pcOrd.trim().equals("2")){
            if (oAgente.getNomArt().trim().equals("1")){
                cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
            else {
                cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        }
        if (pcOrd.trim().equals("3")){
            cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
        }

        try {
            cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, " +
                    "Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM " +
                    "Almacen, Articulos WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo " +
                    "AND Almacen.fiAlmPres = Articulos.fiArtPrese " +
                    "AND Almacen.fcAlmDOS = '0' " +
                    "ORDER BY " + cOrden;
            rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()){
                do{
                    cCod = rdr.getString(0);
                    iPres = rdr.getInt(1);
                    cDes = rdr.getString(2);
                    cRes = rdr.getString(3);
                    // Datos del articulo
                    dMulti = rdr.getFloat(4);
                    dUndCom = rdr.getFloat(6);
                    dUndLog = rdr.getFloat(7);
                    dUndAlm = rdr.getFloat(8);
                    cTipoArt = rdr.getString(9);
                    dTar1 = rdr.getFloat(10);
                    dTar2 = rdr.getFloat(11);
                    dTar3 = rdr.getFloat(12);
                    dTar4 = rdr.getFloat(13);
                    dTar5 = rdr.getFloat(14);
                    dTar6 = rdr.getFloat(15);
                    // Datos del almacen
                    dCan = rdr.getFloat(16);
                    dUnd = rdr.getFloat(17);
                    lNeg = false;
                    dTari = 0;
                    cNeg = "0";

                    // Validaciones iniciales
                    if (dMulti==0 || cTipoArt.trim().equals("2")) dMulti = 1;
                    // Same second-store addition as CargaCUERPO1; a lookup exception leaves the
                    // figures unchanged.
                    if (leeAlmacen(cCod, iPres, "1")){
                        dCan = dCan + oAlmacen.getdCan();
                        dUnd = dUnd + oAlmacen.getdUnd();
                    }

                    // Realizar filtros de cuelga
                    lOK = true;
                    if (pcExi.trim().equals("Positivas") && dCan<=0) lOK = false;
                    if (pcExi.trim().equals("Negativas") && dCan>=0) lOK = false;
                    if (pcExi.trim().equals("No a cero") && dCan==0) lOK = false;
                    if (pcExi.trim().equals("Sin existencias") && dCan!=0) lOK = false;
                    // SI PASA FILTRO...
                    if (lOK){
                        dAgru = 0;
                        dResto = 0;
                        dDivi = 0;
                        cHayTRZ = "0";
                        // Tratamiento de la cantidad
                        if (!cTipoArt.trim().equals("2")) {
                            if (pcAgru.trim().equals("Consumo"))     dDivi = dMulti;
                            if (pcAgru.trim().equals("Comercial"))   dDivi = dMulti * dUndCom;
                            if (pcAgru.trim().equals("Logistica"))   dDivi = dMulti * dUndCom * dUndLog;
                            if (pcAgru.trim().equals("Almacenaje"))  dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            if (dDivi!=0){
                                if (dCan<0){
                                    lNeg = true;
                                    dCan = 0 - dCan;
                                }
                                dAgru = Trunca(0, dCan /dDivi);
                                dResto = dCan % dDivi;
                                if (lNeg){
                                    dCan = 0 - dCan;
                                    dAgru = 0 - dAgru;
                                    dResto = 0 - dResto;
                                }
                            }
                        }

                        // Tratamiento del valor
                        if (pcVal.trim().equals("Tarifa-1")) dTari = dTar1;
                        if (pcVal.trim().equals("Tarifa-2")) dTari = dTar2;
                        if (pcVal.trim().equals("Tarifa-3")) dTari = dTar3;
                        if (pcVal.trim().equals("Tarifa-4")) dTari = dTar4;
                        if (pcVal.trim().equals("Tarifa-5")) dTari = dTar5;
                        if (pcVal.trim().equals("Tarifa-6")) dTari = dTar6;

                        dImp = MdShared.Redondea(dCan * dTari, 2);
                        pdTOTAL = pdTOTAL + dImp;
                        pdTOTLI = pdTOTLI + 1;

                        // Si tiene que validar trazabilidad y SI tiene trazabilidad
                        if (!pcTipoTRZ.trim().equals("0") &&
                            gestorALMTRZ.HayTRZ(cCod, iPres)) cHayTRZ = "1";

                        // Formatear valores
                        cCan = MdShared.fFormataVer(dCan, piDeciCan);
                        cUnd = MdShared.fFormataVer(dUnd, 0);
                        cAgru = MdShared.fFormataVer(dAgru, 0);
                        if (dAgru==0) dResto = 0;
                        cResto =  MdShared.fFormataVer(dResto, piDeciCan);
                        cTar = MdShared.fFormataVer(dTari, piDeciPre);
                        cImp = MdShared.fFormataVer(dImp, 2);
                        if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals("")) cDes = cRes;
                        if (lNeg) cNeg = "1";
                        iNum++;

                        gestorIMP.GrabaTmp("L", iNum, "", "", cCod + "/" + String.format(Locale.getDefault(), "%03d", iPres),
                                cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ,  pcCampos, cTipoArt, cNeg,
                                dImp, (int)dAgru, piDeciCan, pcAgru);

                        // empezar a tratar las lineas de trazabilidad
                        if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")){
                            cQuery = "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd " +
                            "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " +
                                iPres;
                            // No local catch here: a throw ends the article loop and the method
                            // returns false through the outer handler.
                            rdrTRZ = db.rawQuery(cQuery, new String[]{cCod});
                            if (rdrTRZ.moveToFirst()){
                                do{
                                    iNum++;
                                    dCan = rdrTRZ.getFloat(5);
                                    dUnd = rdrTRZ.getFloat(6);
                                    lNeg = false;
                                    dAgru = 0;
                                    dResto = 0;
                                    dDivi = 0;
                                    if (!cTipoArt.trim().equals("2")) {
                                        if (pcAgru.trim().equals("Consumo"))     dDivi = dMulti;
                                        if (pcAgru.trim().equals("Comercial"))   dDivi = dMulti * dUndCom;
                                        if (pcAgru.trim().equals("Logistica"))   dDivi = dMulti * dUndCom * dUndLog;
                                        if (pcAgru.trim().equals("Almacenaje"))  dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                        if (dDivi!=0){
                                            if (dCan<0){
                                                lNeg = true;
                                                dCan = 0 - dCan;
                                            }
                                            dAgru = Trunca(0, dCan /dDivi);
                                            dResto = dCan % dDivi;
                                            if (lNeg){
                                                dCan = 0 - dCan;
                                                dAgru = 0 - dAgru;
                                                dResto = 0 - dResto;
                                            }
                                        }
                                    }
                                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                                    cUnd = MdShared.fFormataVer(dUnd, 0);
                                    cAgru = MdShared.fFormataVer(dAgru, 0);
                                    if (dAgru==0) dResto = 0;
                                    cResto =  MdShared.fFormataVer(dResto, piDeciCan);
                                    cLote = rdrTRZ.getString(0);
                                    cFecCad = rdrTRZ.getString(1);
                                    cFecCon = rdrTRZ.getString(2);
                                    cFecEnv = rdrTRZ.getString(3);
                                    cFecFab = rdrTRZ.getString(4);

                                    gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad, cFecCon, "",
                                            cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos, cTipoArt, cNeg,
                                            0, (int)dAgru, piDeciCan, pcAgru);
                                }while(rdrTRZ.moveToNext());
                            }
                            rdrTRZ.close();
                        }
                    }
                }while(rdr.moveToNext());
            }
            rdr.close();
            // Si no hay ningún dato en la acotación.
            if (iNum == 0) pcERROR_MENS = "No existen datos en las acotaciones";
            return lRes;
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Epson copy of the body loader that writes the same L rows and lot rows; like CargaCUERPO2 it
     * marks lots from GestorAlmacenTRZ alone. The rows do not depend on the output width;
     * createReceiptData later cuts them to 40 columns.
     */
    private boolean CargaCUERPOEpson() {
        boolean lRes = true;
        float dCan;
        float dUnd;
        float dUndCom, dUndLog, dUndAlm;
        float dDivi;
        float dTari, dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
        float dAgru;
        float dResto;
        float dImp;
        //***********************************
        float dMulti;
        String cTipoArt;
        String cNeg;
        String cCod;
        String cDes;
        String cRes;
        String cTar;
        String cCan;
        int iPress;
        String cHayTRZ;
        String cUnd;
        String cImp;
        String cAgru;
        String cResto;
        String cOrden;
        String cQuery;
        boolean plOk;
        boolean plNeg;
        int iNum = 0;
    /*
    Ordena Por:
    1-Codigo, 2-Descripcion, 3-Familia
    Agrupa Por:
    Consumo-Comercial-Logistica-Almacenaje
    Existencias:
    Positivas-Negativas-No a cero-Sin existencias
    Valores
    String as tarifas "Tarifa-1","Tarifa-2","Tarifa-3","Tarifa-4","Tarifa-5","Tarifa-6"
     */
        //Ordena
        cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
            } else {
                cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
        }
        try {
            cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, " +
                    "Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm," +
                    " Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4," +
                    " Articulos.fdArtTar5, Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM Almacen, Articulos" +
                    " WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo" +
                    " AND Almacen.fiAlmPres = Articulos.fiArtPrese" +
                    " AND Almacen.fcAlmDOS = '0'" +
                    " ORDER BY " + cOrden;
            Cursor rdr = this.db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    dResto = 0;
                    dAgru = 0;
                    plNeg = false;
                    plOk = true;
                    cCod = rdr.getString(0);
                    iPress = rdr.getInt(1);
                    cDes = rdr.getString(2);
                    cRes = rdr.getString(3);
                    dMulti = rdr.getFloat(4);
                    dUndCom = rdr.getFloat(6);
                    dUndLog = rdr.getFloat(7);
                    dUndAlm = rdr.getFloat(8);
                    cTipoArt = rdr.getString(9);
                    dTar1 = rdr.getFloat(10);
                    dTar2 = rdr.getFloat(11);
                    dTar3 = rdr.getFloat(12);
                    dTar4 = rdr.getFloat(13);
                    dTar5 = rdr.getFloat(14);
                    dTar6 = rdr.getFloat(15);
                    dCan = rdr.getFloat(16);
                    dUnd = rdr.getFloat(17);
                    dTari = 0;
                    cNeg = "0";
                    if (dMulti == 0 || cTipoArt.trim().equals("2")) {
                        dMulti = 1;
                    }
                    //******************************************************

                    if (leeAlmacen(cCod, iPress, "1")) {
                        dCan += oAlmacen.getdCan();
                        dUnd += oAlmacen.getdUnd();
                    }

                    // Comprobar existencias
                    if (pcExi.trim().equals("Positivas") && dCan <= 0) {
                        plOk = false;
                    }
                    if (pcExi.trim().equals("Negativas") && dCan >= 0) {
                        plOk = false;
                    }
                    if (pcExi.trim().equals("No a cero") && dCan == 0) {
                        plOk = false;
                    }
                    if (pcExi.trim().equals("Sin existencias") && dCan != 0) {
                        plOk = false;
                    }
                    if (plOk) {
                        dAgru = 0;
                        dResto = 0;
                        dDivi = 0;
                        cHayTRZ = "0";
                        if (!cTipoArt.trim().equals("2")) {
                            if (pcAgru.trim().equals("Consumo")) {
                                dDivi = (dMulti);
                            }
                            if (pcAgru.trim().equals("Comercial")) {
                                dDivi = (dMulti * dUndCom);
                            }
                            if (pcAgru.trim().equals("Logistica")) {
                                dDivi = (dMulti * dUndCom * dUndLog);
                            }
                            if (pcAgru.trim().equals("Almacenaje")) {
                                dDivi = (dMulti * dUndCom * dUndLog * dUndAlm);
                            }
                            if (dDivi != 0) {
                                if (dCan < 0) {
                                    plNeg = true;
                                    dCan = 0 - dCan;
                                }
                                dAgru = Trunca(0,(dCan / dDivi));
                                dResto = (dCan % dDivi);
                                if (plNeg) {
                                    dCan = 0 - dCan;
                                    dAgru = 0 - dAgru;
                                    dResto = 0 - dResto;
                                }
                            }
                        }
                        // Valoración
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
                        dImp = MdShared.Redondea(dCan * dTari, 2);
                        pdTOTAL += dImp;
                        pdTOTLI = pdTOTLI + 1;
                        // A non-zero lot type setting and lot stock for this code and presentation
                        // mark the article row.
                        if (!pcTipoTRZ.trim().equals("0")) {
                            if (gestorALMTRZ.HayTRZ(cCod, iPress)) {
                                cHayTRZ = "1";
                            }
                        }
                        cCan = MdShared.fFormataVer(dCan, piDeciCan);
                        cUnd = MdShared.fFormataVer(dUnd, 0);
                        cAgru = MdShared.fFormataVer(dAgru, 0);
                        if (dAgru == 0) {
                            dResto = 0;
                        }
                        cResto = MdShared.fFormataVer(dResto, piDeciCan);
                        cTar = MdShared.fFormataVer(dTari, piDeciPre);
                        cImp = MdShared.fFormataVer(dImp, 2);
                        //******************************************************
                        // Grabar Línea de art
                        if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals("")) {
                            cDes = cRes;
                        }
                        if (plNeg) {
                            cNeg = "1";
                        }
                        iNum = iNum + 1;
                        gestorIMP.GrabaTmp("L", iNum, "", "",
                                cCod + "/" + String.format(Locale.getDefault(),"%03d", iPress), cDes,
                                cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                        //******************************************************
                        // Grabar Si hay lotes para cada articulo
                        if (pcVerTRZ.trim().equals("1")) {
                            if (!pcTipoTRZ.trim().equals("0")) {
                                //Grabar los lotes
                                cQuery = "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd" +
                                        " FROM AlmacenTRZ" +
                                        " WHERE AlmacenTRZ.fcTrzCodigo = ?" +
                                        " AND AlmacenTRZ.fiTrzPres = " + iPress;
                                Cursor rdr2 = this.db.rawQuery(cQuery, new String[]{cCod});
                                if (rdr2.moveToFirst()) {
                                    do {
                                        iNum = iNum + 1;
                                        dAgru = 0;
                                        dResto = 0;
                                        dDivi = 0;
                                        plNeg = false;
                                        dCan = rdr2.getFloat(5);
                                        dUnd = rdr2.getFloat(6);
                                        if (!cTipoArt.trim().equals("2")) {
                                            if (pcAgru.trim().equals("Consumo")) {
                                                dDivi = (dMulti);
                                            }
                                            if (pcAgru.trim().equals("Comercial")) {
                                                dDivi = (dMulti * dUndCom);
                                            }
                                            if (pcAgru.trim().equals("Logistica")) {
                                                dDivi = (dMulti * dUndCom * dUndLog);
                                            }
                                            if (pcAgru.trim().equals("Almacenaje")) {
                                                dDivi = (dMulti * dUndCom * dUndLog * dUndAlm);
                                            }
                                            if (dDivi != 0) {
                                                if (dCan < 0) {
                                                    plNeg = true;
                                                    dCan = 0 - dCan;
                                                }
                                                dAgru = Trunca(0,(dCan / dDivi));
                                                dResto = (dCan % dDivi);
                                                if (plNeg) {
                                                    dCan = 0 - dCan;
                                                    dAgru = 0 - dAgru;
                                                    dResto = 0 - dResto;
                                                }
                                            }
                                        }
                                        cCan = MdShared.fFormataVer(dCan,piDeciCan);
                                        cUnd = MdShared.fFormataVer(dUnd, 0);
                                        cAgru = MdShared.fFormataVer(dAgru, 0);
                                        if (dAgru == 0) {
                                            dResto = 0;
                                        }
                                        cResto = MdShared.fFormataVer(dResto, piDeciCan);
                                        String cLote = rdr2.getString(0);
                                        String cFecCad = rdr2.getString(1);
                                        String cFecCon = rdr2.getString(2);
                                        String cFecEnv = rdr2.getString(3);
                                        String cFecFab = rdr2.getString(4);
                                        gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad, cFecCon, "",
                                                cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos, cTipoArt,
                                                cNeg, 0, (int) dAgru, piDeciCan, pcAgru);
                                    } while (rdr2.moveToNext());
                                }
                                rdr2.close();
                            }
                        }
                        //******************************************************
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
            if(iNum == 0)
            {
                pcERROR_MENS = "No existen datos en las acotaciones";
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    private boolean CargaPIE1() {
        String cDato;
        boolean lRes;
        try {
            lRes = true;
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            }
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    private boolean CargaPIE2() {
        String cDato;
        boolean lRes;
        try {
            lRes = true;
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            }
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    private boolean CargaPIEEpson() {
        String cDato;
        boolean lRes;
        try {
            lRes = true;
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
                gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "",0,0,0,"");
            }
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Reads the header texts for the current agent from TextosImp rows with fcTxtDos 0; the agent
     * code is formatted with three digits, so agent 7 becomes 007. With several matching rows the
     * last one read wins; errors only show a toast and leave the texts as they were.
     */
    private void CargaParamCAB() {
        String cQuery;
        Cursor rdr;
        try {
            cQuery = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(),"%03d", oGeneral.getAge()) +
                    " AND TextosImp.fcTxtDos = '0'";
            rdr = this.db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    pcTXTCAB1 = rdr.getString(2);
                    pcTXTCAB2 = rdr.getString(3);
                    pcTXTCAB3 = rdr.getString(4);
                    pcTXTCAB4 = rdr.getString(5);
                    pcTXTCAB5 = rdr.getString(6);
                    pcTXTPIE1 = rdr.getString(7);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes the agent's LIN string by position: 0-1 code width, 2 code separator, 3-4
     * description width, 6 quantity, 7 type, 8 type separator, 9 price, 10 discount, 11 discount
     * shown when 0, 12 amount, 13 lot, 14 grouping, 15 to 20 flags, 22 grouping unit. LIN must be
     * at least 24 characters; a shorter one throws at the first missing position, shows a toast
     * and leaves later fields unchanged.
     */
    private void CargaParamUSU() {
        //Recogemos las variables opciones del usuario
        try {
            piUSUCod = (StringToInteger(oAgente.getLIN().substring(0, 2)));
            if ((oAgente.getLIN().substring(2, 3)).equals("1")) {
                plUSUSepCod = true;
            }
            piUSUDes = (StringToInteger(oAgente.getLIN().substring(3, 5)));
            if ((oAgente.getLIN().substring(5, 6)).equals("1")) {
            }
            piUSUCan = (StringToInteger(oAgente.getLIN().substring(6, 7)));
            piUSUTip = (StringToInteger(oAgente.getLIN().substring(7, 8)));
            if ((oAgente.getLIN().substring(8, 9)).equals("1")) {
                plUSUSepTip = true;
            }
            piUSUPre = (StringToInteger(oAgente.getLIN().substring(9, 10)));
            piUSUDto = (StringToInteger(oAgente.getLIN().substring(10, 11)));
            if ((oAgente.getLIN().substring(11, 12)).equals("0")) {
                plUSUDto = true;
            }
            piUSUImp = (StringToInteger(oAgente.getLIN().substring(12, 13)));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
            StringToInteger(oAgente.getLIN().substring(17, 19));
            if ((oAgente.getLIN().substring(15, 16)).equals("1")) {
                plUSUSepDes = true;
            }
            if ((oAgente.getLIN().substring(16, 17)).equals("1")) {
                plUSUSepLog = true;
            }
            if ((oAgente.getLIN().substring(17, 18)).equals("1")) {
                plUSUSepCan = true;
            }
            if ((oAgente.getLIN().substring(18, 19)).equals("1")) {
                plUSUSepPre = true;
            }
            if ((oAgente.getLIN().substring(19, 20)).equals("1")) {
                plUSUSepDto = true;
            }
            if ((oAgente.getLIN().substring(20, 21)).equals("1")) {
                plUSUImpPress = true;
            }
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            if ((oAgente.getLIN().substring(23, 24)).equals("1")) {
            }
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamLIN()
    {
        // Builds the first pcWTITU from the caption pieces in pcWL cut to the agent's widths; the
        // CargaCABE methods store it as the F row. It also fills piWLIN with the agent widths in a
        // slot order that differs from the CargaCABEBT methods, which overwrite it before
        // printing. A width longer than its padded caption throws, shows a toast and leaves the
        // title partly built.
        try
        {
            this.pcWL[0]="ARTICULO"+MdShared.Repite(" ",50);
            this.pcWL[1]=" ";
            this.pcWL[2]=MdShared.Repite(" ",50);

            // The grouping caption depends on piUSUTipAgru: 3 gives U.C, 1 gives U.S, anything
            // else U.L; the PJL license below replaces it with Und.
            this.pcWL[11]="";      this.pcWL[3]  ="U.L";      if(piUSUTipAgru==3){this.pcWL[3]="U.C";}   if(piUSUTipAgru==1){this.pcWL[3]="U.S";}
            this.pcWL[12]="";      this.pcWL[4] =" Cantidad"+MdShared.Repite(" ",50);

            this.pcWL[13]="";      this.pcWL[5] ="  ";
            this.pcWL[6]=" ";      this.pcWL[7] ="      "+MdShared.Repite(" ",50);

            this.pcWL[14]="";      this.pcWL[8] ="     "+MdShared.Repite(" ",50);
            this.pcWL[15]="";      this.pcWL[9] ="       "+MdShared.Repite(" ",50);
            this.pcWL[16]="";      this.pcWL[10]  ="    "+MdShared.Repite(" ",50);

            if(pcShLicencia.trim().equals("PJL"))
            {
                this.pcWL[3]  ="Und";
                this.pcWL[4] =" Exis.   "+MdShared.Repite(" ",50);
            }


            // The code width gains 4 when plUSUImpPress, the same rule as in CargaCABEBT.
            piWLIN[0]=this.piUSUCod;  if(this.plUSUImpPress){this.piWLIN[0]=this.piWLIN[0]+4;}
            if(this.plUSUSepCod){this.piWLIN[1]=1;}
            piWLIN[2]=this.piUSUDes;
            piWLIN[3]=this.piUSUAgru;
            piWLIN[4]=this.piUSUCan;
            piWLIN[5]=this.piUSUTip;            if(this.plUSUSepTip){this.piWLIN[6]=1;}
            piWLIN[7]=this.piUSUPre;
            piWLIN[8]=this.piUSUDto;
            piWLIN[9]=this.piUSUImp;
            piWLIN[10]=this.piUSULot;

            if(this.plUSUSepDes){this.pcWL[11]=" ";}
            if(this.plUSUSepLog){this.pcWL[12]=" ";}
            if(this.plUSUSepCan){this.pcWL[13]=" ";}

            if(this.plUSUSepPre){this.pcWL[14]=" ";}
            if(this.plUSUSepDto){this.pcWL[15]=" ";}
            if(this.plUSUSepImp){this.pcWL[16]=" ";}



                                    //  TITULOS
            this.pcWTITU="";
            // With code width 5, a code separator and description width 20, the first 26
            // characters of the padded ARTICULO caption are taken, ARTICULO followed by 18 blanks.
            this.pcWTITU=this.pcWTITU+    this.pcWL[0].substring(0,this.piWLIN[0]+this.piWLIN[1]+piUSUDes);
            this.pcWTITU=this.pcWTITU+    this.pcWL[11]+this.pcWL[3].substring(0,this.piWLIN[3]);

            // Quantity and price captions grow by their decimal places plus one for the separator,
            // quantity and discount by one more; the amount gets 4 extra, for a separator, two
            // decimals and one more.
            this.pcWTITU=this.pcWTITU+    this.pcWL[12]+this.pcWL[4].substring(0,this.piWLIN[4]+1+this.oGeneral.getDeciCan()+1);
            this.pcWTITU=this.pcWTITU+    this.pcWL[13]+this.pcWL[5].substring(0,this.piWLIN[5]);

            this.pcWTITU=this.pcWTITU+    this.pcWL[6]+this.pcWL[7].substring(0,this.piWLIN[7]+1+this.oGeneral.getDeciPre())+this.pcWL[14];
            if (this.plUSUDto)
            {
                this.pcWTITU=this.pcWTITU+    this.pcWL[8].substring(0,this.piWLIN[8]+1+this.oGeneral.getDeciDto()+1)+this.pcWL[15];
            }

            this.pcWTITU=this.pcWTITU+    this.pcWL[9].substring(0,this.piWLIN[9]+1+2+1);
            this.pcWTITU=this.pcWTITU+    this.pcWL[16]+this.pcWL[10].substring(0,this.piWLIN[10]);

        }
        catch (Exception e)
        {
            Toast.makeText(this,""+e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }   //  CargaParamLIN


    private void TestOcupa()
    {
        // Splits the TmpImp rows into pages of printer lines. piHuecoP is the room on a page that
        // also holds header, footer and a 7-line cut area. With 60 paper lines, 3 header rows and
        // 1 footer row it is 49, so up to 47 detail lines fit on one page, leaving a slot for the
        // blank line. Any exception, including division by a zero piHuecoG, is swallowed and keeps
        // the counts computed so far.
        try
        {
            // iPagLlenas ends up as the index of the first page after the full ones.
            int iPagLlenas=0;
            int x=0;
                    //  PARA CALCULAR LAS LINEAS DE LA CABECERA Y DE LA IMPRESORA
                    //      Ir contando las lineas
            piXXCab = 0;
            piXXLin = 0;
            piXXPie = 0;
            piHuecoG = 0;
            Arrays.fill(piLinporPag, 0);
            String cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 =this.db.rawQuery(cQuery, null);
            // Counts start from zero on each call. Types C/D/F are header lines, L is a
            // detail line, and N–X are footer lines. Any other type is not counted.
            if (rdr1.moveToFirst())
            {
                do
                {
                    String cTip=rdr1.getString(0);
                    if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F"))
                    {
                        this.piXXCab=this.piXXCab+1;
                    }

                    if (cTip.trim().equals("L"))
                    {
                        this.piXXLin=this.piXXLin+1;
                    }

                    if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q") ||
                            cTip.trim().equals("R") || cTip.trim().equals("S") || cTip.trim().equals("T") ||
                            cTip.trim().equals("U") || cTip.trim().equals("V") || cTip.trim().equals("X"))
                    {
                        this.piXXPie=this.piXXPie+1;
                    }

                }
                while (rdr1.moveToNext());
            }
            rdr1.close();

            piXXCorte=7;
            piXXLibre=1;                //  Linea en blanco


            piHuecoP=this.piXXPapel-this.piXXCab-this.piXXPie-this.piXXCorte;


            // One page when the room exceeds the detail lines plus the blank line; the stored
            // count is detail plus 1.
            if((this.piXXPapel-this.piXXCab-this.piXXPie-this.piXXCorte)>(this.piXXLin+1))
            {
                this.piLinporPag[0]=this.piXXLin+1;
            }
            else
            {
                // Full pages drop the footer and 3 more lines: with 60 paper lines and 3 header
                // rows piHuecoG is 47. For 100 detail lines, 101 / 47 gives 2 full pages of 47,
                // and 101 % 47 = 7 fits within piHuecoP 49, so the counts are 47, 47 and 7.
                piHuecoG=this.piXXPapel-this.piXXCab-this.piXXCorte-3;
                int iPagG=(this.piXXLin+1)/this.piHuecoG;

                // No full page fits: the first page takes piHuecoP and the second the rest. With 5
                // footer rows piHuecoP is 45 and piHuecoG 47, so 45 detail lines become 45 and 1.
                if(iPagG<1)
                {
                    this.piLinporPag[0]=this.piHuecoP;
                    this.piLinporPag[1]=this.piXXLin+1-this.piHuecoP;
                }
                else
                {
                    for (x = 0; x <iPagG; x++)
                    {
                        this.piLinporPag[x]=this.piHuecoG;
                        iPagLlenas=iPagLlenas+1;
                    }


                    int iUltimaPag=(this.piXXLin+this.piXXLibre)%this.piHuecoG;


                    // A remainder larger than piHuecoP is split over two final pages, piHuecoP on
                    // the first and the rest on the second.
                    if(iUltimaPag>this.piHuecoP)
                    {
                        this.piLinporPag[iPagLlenas]=this.piHuecoP;
                        this.piLinporPag[iPagLlenas+1]=iUltimaPag-this.piHuecoP;
                    }
                    else
                    {
                        this.piLinporPag[iPagLlenas]=iUltimaPag;
                    }
                }
            }
        }
        catch (Exception e)
        {}
    }




    private void CargaGestores()
    {
        // Wraps the shared db in the managers used by the loaders and the temporary table; AbrirBD
        // must have succeeded first.
        try {
            this.gestorGEN = new GestorGeneral(this.db);
            this.gestorAGE= new GestorAgente(this.db);
            this.gestorIMP = new GestorTmpImpInv(this.db);
            this.gestorALMTRZ = new GestorAlmacenTRZ(this.db);
            this.gestorArt = new GestorArt(this.db);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
        }
    }


    private boolean leeAlmacen(String cCodigo, int iPres, String cDos)
    {
        // Looks up the store record for code, presentation and cDos into oAlmacen; true only when
        // a record came back, and an exception from the lookup also gives false. The body loaders
        // call it with 1 to add a second stock figure.
        try
        {
            this.oAlmacen=this.gestorALM.leeAlmacen(cCodigo,iPres,cDos);
        }
        catch (Exception e)
        {
            return false;
        }

        return (this.oAlmacen!=null);
    }  //  leeAlmacen



    public boolean AbrirBD()
    {
        // Opens the writable database through GestorBD into db; a failure shows a toast and
        // returns false, which makes onCreate report a missing database.
        try
        {
            this.myBDAdapter = new GestorBD(this);
            this.db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e)
        {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

    }


    private boolean CargaGenerales()
    {

        // True only when leeGeneral returns a record; an exception shows a toast and returns
        // false.
        try
        {
            this.oGeneral=this.gestorGEN.leeGeneral();
        }
        catch (Exception e)
        {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

        return (this.oGeneral!=null);
    }

    private boolean CargaAgente()
    {
        // Reads the agent named in the general record and keeps its printable lines per page in
        // piXXPapel, used later by TestOcupa and ImprimiendoBT for paging.
        try
        {
            this.oAgente=this.gestorAGE.leeAgente(this.oGeneral.getAge());
            if(this.oAgente!=null)
            {
                this.piXXPapel=this.oAgente.getLinImp();   //  Numero de lineas del papel
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void leeParametros()
    {

        // Missing preference keys give an empty license and issuer and false for sdBD; an empty
        // license matches none of the license branches.
        SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
        this.pcShLicencia=prefe.getString("licencia","");
        this.pcShEmisor=prefe.getString("emisor","");
        this.plSD=prefe.getBoolean("sdBD",false);

    }



    private void Salida()
    {
        // Releases resources in order: the Sewoo request thread and port, then the Bluetooth
        // streams and socket, then the database and its helper, then finishes the activity. A
        // failure in the first group shows a toast and skips the rest of that group, but the
        // database is still closed. Called from the dialogs and from the Epson disconnect thread.
        try
        {
            if (this.bluetoothPort!=null)
            {
                if (hThread != null && hThread.isAlive()) hThread.interrupt();
                this.bluetoothPort.disconnect();
            }
            if( this.mmOutputStream!=null)
            {
                this.mmOutputStream.flush();
                this.mmOutputStream.close();
            }
            if (this.mmInputStream!=null)
            {
                this.mmInputStream.close();
            }
            if (this.mmSocket!=null)
            {
                this.mmSocket.close();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }

        if (this.db!=null)
        {
            this.db.close();
        }

        myBDAdapter.close();

        finish();
    }

    /**
     * Shows a dialog that cannot be cancelled, with a single Aceptar button that dismisses it and
     * runs Salida, so every error reported here ends the activity. After show it runs Looper.loop
     * on the calling thread, blocking the caller; a RuntimeException thrown inside that loop ends
     * it quietly, and this method sets up no handler of its own to throw one.
     */
    public void AvisoSale(String cTitu, String cMensaje,String cMensaje2)
    {
        this.customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.customDialog.setCancelable(false);
        this.customDialog.setContentView(R.layout.dialogo_comun);


        final TextView tvTitu = (TextView)this.customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        final TextView tvMensa = (TextView)this.customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        final TextView tvMensa2=(TextView)this.customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        final LinearLayout lybtYN=(LinearLayout)this.customDialog.findViewById(R.id.lyBtYN);
        final LinearLayout lybtAcep=(LinearLayout)this.customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);


        Button btAceptar =(Button)this.customDialog.findViewById(R.id.btAceptar);

        btAceptar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                customDialog.dismiss();
                Salida();
            }
        });


        this.customDialog.show();

        try
        {
            Looper.loop();
        }
        catch (RuntimeException e2)
        {}
    }




    /**
     * Parses a trimmed whole number and gives 0 for anything unparseable: " 12 " gives 12 and an
     * empty string 0. Commas become dots first, so "1,5" becomes "1.5" and also gives 0. Only
     * NumberFormatException is caught, so a null argument still throws.
     */
    private int StringToInteger(String cValor)
    {
        int iRes=0;
        try
        {
            iRes=Integer.parseInt(cValor.trim().replace(",","."));
        }
        catch(NumberFormatException nfe)
        {iRes=0;}

        return iRes;

    }   //  StringToInteger


    /**
     * Formats a value as an integer part of iDigEntero characters, a comma and iDigDecimal
     * fraction digits, with a trailing minus for negatives. With 5 and 2, -1234.5 becomes 1234.5;
     * 1234 is formatted to 7 characters, the last 5 kept, trimmed and put through LPAD to 5; the
     * fraction gives 50 and the minus is appended, giving the integer part, then ,50-.
     */
    private String fFormataImp(Float dValor,int iDigEntero,int iDigDecimal)
    {
        boolean lNeg=false;

        if (dValor<0)
        {
            lNeg=true;
            dValor=0-dValor;
        }


        int iEntero=dValor.intValue();
        String cEntero=MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(),"%7d",iEntero),7).substring(7-iDigEntero).trim(),iDigEntero);
        float dEntero=iEntero;
        float dDecimal=dValor-dEntero;
        // The fraction is formatted to five places and its leading 0 and separator are dropped,
        // then cut to iDigDecimal digits, so 0.129 gives 12 rather than a rounded 13.
        String cDecimal=String.format(Locale.getDefault(),"%.5f",dDecimal);
        String cDecimal1=MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5);
        cDecimal1=cDecimal1.substring(0,iDigDecimal);

        if (lNeg==true)
        {
            cDecimal1=cDecimal1.trim()+"-";
        }


        String cResul="";
        if (iDigDecimal==0)
        {
            cResul=cEntero;
        }
        else
        {
            cResul=cEntero+","+cDecimal1;
        }


        return cResul;
    }



    /**
     * Plain error alert that returns at once and leaves the activity open, unlike AvisoSale;
     * CreandoPDF uses it for PDF errors.
     */
    public void Aviso(String cMensaje)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }   //  Aviso

    /**
     * Cuts a float toward zero at the given number of decimals by scaling to an int: Trunca(0,
     * 2.9) is 2, Trunca(0, -2.9) is -2 and Trunca(2, 3.14159) is 3.14. The scaled value must fit
     * an int.
     */
    public float Trunca(int numeroDecimales, float numero)
    {
        float dRes=0;
        if(numeroDecimales==0)
        {
            int iValor=(int) numero;
            dRes=(float)iValor;
        }
        else
        {
            int iPor=1;
            for(int i=0;i<numeroDecimales;i++)
            {
                iPor=iPor*10;
            }

            int entero=(int) (iPor*numero);
            float decimal = (float) entero/iPor;
            dRes=decimal;
        }

        return dRes;
    }   //  Trunca


    /**
     * Current time as HH:mm:ss, 8 characters, used in every heading.
     */
    public static String getHoraActual()
    {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return(formateador.format(ahora));
    }

    /**
     * Current date as dd/MM/yyyy, 10 characters; the heading widths above are computed with these
     * lengths.
     */
    public static String getFechaActual()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha=sdf.format(new Date());
        return cFecha;

    }


    /**
     * Shows a dialog that cannot be cancelled, either with one Aceptar button, which runs Salida
     * when lSalida is true, or with Si and No. With lParada the call blocks in a nested
     * Looper.loop until a RuntimeException ends it. In yes/no mode No posts to the handler created
     * here, whose callback throws and so ends the nested loop; Si dismisses and calls Salida.
     */
    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo,boolean lParada,boolean lSalida)
    {

        if (lYesNo==true)
        {
            // Created on the calling thread before the loop starts, so the throw from its callback
            // surfaces inside the Looper.loop call below and is caught there.
            this.handler=new Handler(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    //Este metodo se lanza cuando el mensaje es enviado
                    throw new RuntimeException();
                }
            });
        }

        this.customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.customDialog.setCancelable(false);
        this.customDialog.setContentView(R.layout.dialogo_comun);


        final TextView tvTitu = (TextView)this.customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        final TextView tvMensa = (TextView)this.customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        final TextView tvMensa2=(TextView)this.customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);


        final LinearLayout lybtAcep=(LinearLayout)this.customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);


        final Button btAceptar =(Button)this.customDialog.findViewById(R.id.btAceptar);
            final Button btNo=(Button)this.customDialog.findViewById(R.id.btNo);
            final Button btSi=(Button)this.customDialog.findViewById(R.id.btSi);


        if (lYesNo==false)
        {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }
        else
        {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }

        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);


        LinearLayout linearLayout2 =(LinearLayout)this.customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);



            // The No button dismisses only after posting, so control returns to the caller of
            // DialogoAviso with the activity still open.
            btNo.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            btSi.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    customDialog.dismiss();
                    Salida();
                }
            });

        btAceptar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                customDialog.dismiss();
                if(lSalida==true){Salida();}
            }
        });


        this.customDialog.show();

        // Without lParada the method returns right after show and the buttons act later on their
        // own.
        if (lParada==true)
        {
            try
            {
                Looper.loop(); //Loop en Main thread.
            }
            catch (RuntimeException e2){}
        }

    }   //  DialogoAviso

    /**
     * Creates the ePOS2 printer with two fixed constants and registers this activity as its
     * receive listener, so onPtrReceive is called when a sent job completes. Returns false when
     * creation throws.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(6, 0, this);
        }
        catch (Exception e) {
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Builds the Epson command buffer and then sends it; a failure at either step returns false
     * without any message, and since only onPtrReceive leads to Salida, the activity then stays
     * open.
     */
    private boolean runPrintReceiptSequence()
    {

        if (!createReceiptData())
        {
            return false;
        }

        if (!printData())
        {
            return false;
        }


        return true;
    }

    /**
     * Queues the whole listing in mPrinter's command buffer: centred logo, heading, one 40-column
     * text line per row, the total and a cut. Rows come from TmpImp in type and line order, with
     * lot rows printed in the description column. On any exception the buffer is cleared and false
     * returned.
     */
    private boolean createReceiptData() {
        StringBuilder textData = new StringBuilder();

        // =============== Imagen ===============
        String cPath = MdShared.FormaPathLOGO(getApplicationContext());
        File imageFile = new File(cPath, "logo.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile returns null for a missing or unreadable logo.jpg; the getWidth call below
        // then throws, and the receipt is abandoned before any text is queued.
        Bitmap logoData = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        Printer printer = mPrinter;
        if (printer == null) {
            return false;
        }
        try {
            // =============== Imagen ===============
            printer.addTextAlign(1);
            printer.addImage(logoData, 0, 0,
                    logoData.getWidth(), logoData.getHeight(),
                    1, 0,
                    0, -2.0, 2);
            printer.addTextAlign(0);
            printer.addFeedLine(1);
            // =============== Imagen ===============
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        try {
            String s1 = "";
            int iLin = 0;
            int iRegLeido = 0;
            boolean lInicio = true;
            float dSumSig = (float) 0;
            String c = "TZ";
            boolean lYa = false;

            // Rebuilds pcWTITU and piWLIN for 40 columns right before the row loop reads them.
            CargaCABEBTEpson();
            String q = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, " +
                    "fcImpT2, fcImpT4, fcImpT5, " +
                    "fcImpT6, fcImpT7, fcImpT8, fcImpT9, " +
                    "fdImpo " +
                    "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = "+
                    "'"+c+"'"+
                    "ORDER BY fcImpTip, fiImpLin";
            Cursor rdr = db.rawQuery(q, null);
            if (rdr.moveToFirst()) {
                do {
                    // The heading is queued with the first row, so an empty table queues only the
                    // logo and the cut.
                    if (lInicio == true) {
                        lInicio = false;
                        s1 = MdShared.Repite(" ", 15) + "LISTADO INVENTARIO" + MdShared.Repite(" ", 15);
                        textData.append(s1 + "\n");
                        iLin = iLin + 1;
                        s1 = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                        s1 = MdShared.LPAD(s1, 39) + " ";
                        textData.append(s1 + "\n");
                        iLin = iLin + 1;
                        s1 = " " + MdShared.Repite("-", 38) + " ";
                        textData.append(s1 + "\n");
                        textData.append(pcWTITU + "\n");
                        s1 = " " + MdShared.Repite("-", 38) + " ";
                        textData.append(s1 + "\n");
                        iLin = iLin + 1;
                        // -------------------------- Retardo Bluetooth por Listed
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                        printer.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }
                    s1 = "";
                    String s2 = "";
                    String s3 = "";
                    String s4 = "";
                    String s5 = "";
                    String s6 = "";
                    String s7 = "";
                    String s8 = "";
                    // Rows with TZ in fcImpCond are lots: the code column is blanked and lot,
                    // expiry and the other dates are joined into the description column, cut or
                    // padded to piWLIN[2].
                    if (rdr.getString(2).trim().equals(c)) {
                        // Lot line
                        if (piWLIN[0] != 0) {
                            s1 = MdShared.Repite(" ", piWLIN[0]);
                        }
                        if (piWLIN[1] != 0) {
                            s1 = s1 + " "; //  Relleno
                        }
                        s2 = "LOTE:" + rdr.getString(3).trim();
                        if (rdr.getString(4).trim().equals("") == false) {
                            s2 = s2 + " Cad:" + rdr.getString(4).trim();
                        }
                        if (rdr.getString(5).trim().equals("") == false) {
                            s2 = s2 + " Con:" + rdr.getString(5).trim();
                        }
                        if (rdr.getString(10).trim().equals("") == false) {
                            s2 = s2 + " Env:" + rdr.getString(10).trim();
                        }
                        if (rdr.getString(11).trim().equals("") == false) {
                            s2 = s2 + " Fab:" + rdr.getString(11).trim();
                        }
                        if (s2.length() > piWLIN[2]) {
                            s2 = s2.substring(0, piWLIN[2]);
                        } else {
                            s2 = (MdShared.RPAD(s2, piWLIN[2]));
                        }

                        if (piWLIN[3] != 0) {
                            s2 = s2 + " "; //  Relleno
                        }
                    } else {
                        if (piWLIN[0] != 0) {
                            s1 = rdr.getString(4).trim();
                            if (s1.length() > piWLIN[0]) {
                                s1 = s1.substring(0, piWLIN[0]);
                            } else {
                                s1 = (MdShared.RPAD(s1, piWLIN[0]));
                            }
                        }
                        if (piWLIN[1] != 0) {
                            s1 = s1 + " "; //  Relleno
                        }
                        if (pcIDes.trim().equals("1") == true) {
                            s2 = rdr.getString(5).trim();
                            if (s2.length() > piWLIN[2]) {
                                s2 = s2.substring(0, piWLIN[2]);
                            } else {
                                s2 = (MdShared.RPAD(s2, piWLIN[2]));
                            }
                            if (piWLIN[3] != 0) {
                                s2 = s2 + " "; //  Relleno
                            }
                        }
                    }
                    // Numeric columns go through LPAD and text columns through RPAD, each cut to
                    // its piWLIN width; the order on paper is code, description, stock, grouping,
                    // rest, tariff, amount and units.
                    if (pcIExi.trim().equals("1") == true) {
                        s3 = rdr.getString(6).trim();
                        if (s3.length() > piWLIN[4]) {
                            s3 = s3.substring(0, piWLIN[4]);
                        } else {
                            s3 = (MdShared.LPAD(s3, piWLIN[4]));
                        }
                        if (piWLIN[5] != 0) {
                            s3 = s3 + " "; //  Relleno
                        }
                    }
                    if (pcIAgr.trim().equals("1") == true) {
                        s4 = rdr.getString(8).trim();
                        if (s4.length() > piWLIN[6]) {
                            s4 = s4.substring(0, piWLIN[6]);
                        } else {
                            s4 = (MdShared.LPAD(s4, piWLIN[6]));
                        }
                        if (piWLIN[7] != 0) {
                            s4 = s4 + " "; //  Relleno
                        }
                    }
                    if (pcIRes.trim().equals("1") == true) {
                        s5 = rdr.getString(9).trim();
                        if (s5.length() > piWLIN[8]) {
                            s5 = s5.substring(0, piWLIN[8]);
                        } else {
                            s5 = (MdShared.LPAD(s5, piWLIN[8]));
                        }
                        if (piWLIN[9] != 0) {
                            s5 = s5 + " "; //  Relleno
                        }
                    }
                    if (pcITar.trim().equals("1") == true) {
                        s6 = rdr.getString(10).trim();
                        if (s6.length() > piWLIN[10]) {
                            s6 = s6.substring(0, piWLIN[10]);
                        } else {
                            s6 = (MdShared.LPAD(s6, piWLIN[10]));
                        }
                        if (piWLIN[11] != 0) {
                            s6 = s6 + " "; //  Relleno
                        }
                    }
                    if (pcIImp.trim().equals("1") == true) {
                        s7 = rdr.getString(11).trim();
                        if (s7.length() > piWLIN[12]) {
                            s7 = s7.substring(0, piWLIN[12]);
                        } else {
                            s7 = (MdShared.LPAD(s7, piWLIN[12]));
                        }
                        if (piWLIN[13] != 0) {
                            s7 = s7 + " "; //  Relleno
                        }
                    }
                    if (pcIUnd.trim().equals("1") == true) {
                        s8 = rdr.getString(7).trim();
                        if (s8.length() > piWLIN[14]) {
                            s8 = s8.substring(0, piWLIN[14]);
                        } else {
                            s8 = (MdShared.LPAD(s8, piWLIN[14]));
                        }
                        if (piWLIN[15] != 0) {
                            s8 = s8 + " "; //  Relleno
                        }
                    }
                    // pcAdemas holds Reconnect only for the first line after a failed write,
                    // marking where output resumed; it is cleared after every successful line.
                    s8 = pcAdemas + s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8;
                    if (s8.length() > 40) {
                        s8 = s8.substring(0, 40);
                    } else {
                        s8 = (MdShared.RPAD(s8, 40));
                    }

                    // A failed addText reconnects the Bluetooth socket and re-runs the query,
                    // setting lYa when a row numbered three below the last printed one exists;
                    // with lYa set the row is left out of the total and its delay is skipped.
                    try {
                        // Lot lines use a different font than article lines
                        if (rdr.getString(2).trim().equals(c)) {
                            printer.addTextFont(4);
                        } else {
                            printer.addTextFont(1);
                        }
                        textData.append(s8 + "\n");
                        iRegLeido = rdr.getInt(1);
                        pcAdemas = "";
                        printer.addText(textData.toString());
                        textData.delete(0, textData.length());
                    } catch (Exception e) {
                        pcAdemas = "Reconnect";
                        mmSocket.connect();
                        rdr.close();
                        rdr = db.rawQuery(q, null);
                        if (rdr.moveToFirst()) {
                            do
                            {
                                if (rdr.getInt(1) == (iRegLeido-3))
                                {
                                    lYa = true;
                                }
                            } while (rdr.moveToNext());
                        }
                    }
                    if (lYa == false) {
                        iLin = iLin + 1;
                        dSumSig = dSumSig + rdr.getFloat(12);       // Sumas
                        if (piRetardoBTli != 0) {
                            // -------------------------- Retardo Bluetooth por Listed
                            Retardo(piRetardoBTli);
                        }
                    }
                    lYa = false;
                } while (rdr.moveToNext());
            }
            rdr.close();
            // The total is queued only when the amounts sum to non-zero; it is padded to 47 plus a
            // space, wider than the 40-column rows.
            if (dSumSig != (float) 0) {
                s1 = " TOTAL INVENTARIO " + fFormataImp(dSumSig, piUSUImp, 2);
                s1 = MdShared.LPAD(s1, 47) + " ";
                textData.append(s1 + "\n");
                iLin = iLin + 1;
                printer.addText(textData.toString());
                textData.delete(0, textData.length());
            }
            printer.addCut(1);
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();
            return false;
        }
        return true;
    }

    /**
     * Connects to pcDirEpson and sends the buffer; a send failure clears the buffer and attempts a
     * disconnect. A successful send returns at once, and the job result arrives later through
     * onPtrReceive.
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
            return true;
        } catch (Exception e)  {
            mPrinter.clearCommandBuffer();
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }
    }

    /**
     * Opens the ePOS2 connection to the BT: address stored by findBT; any exception returns false.
     */
    private boolean connectPrinter() {
        Printer printer = mPrinter;

        if (printer == null) {
            return false;
        }
        try {
            printer.connect(pcDirEpson, -2);
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Disconnects, retrying every DISCONNECT_INTERVAL ms while the printer answers ERR_PROCESSING,
     * so three busy answers wait about 1.5 s; any other error ends the retries. It then clears the
     * buffer and calls Salida, so the activity closes after every Epson job. Runs on the thread
     * started by onPtrReceive.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }
        while (true) {
            try {
                mPrinter.disconnect();
            }
            catch (Exception e) {
                // Still processing: retry the disconnection after a short wait
                if (e instanceof Epos2Exception && ((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                    try {
                        Thread.sleep(DISCONNECT_INTERVAL);
                    } catch (Exception ex) {
                        // Do nothing
                    }
                    continue;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public synchronized void run() {
                    }
                });
            }
            break;
        }
        mPrinter.clearCommandBuffer();
        Salida();               // -----------------------------------------------------------------EPSON
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }

    /**
     * ePOS2 callback after a sent job; it moves to the main thread and from there starts a
     * separate thread for disconnectPrinter, whose retry sleeps would otherwise block the main
     * thread. The result code and status are not examined.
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
     * Writes the PDF in the background from the TmpImp rows and opens it when done. It opens its
     * own database helper, builds pages of up to 41 rows under a logo and the CABPDF heading, then
     * adds the footer row. Errors only set pcERROR_MENS, which onPostExecute shows with Aviso
     * instead of opening the file.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBDAdapter;
        private SQLiteDatabase dbb;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by back button or tapping outside
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... deviceName) {

            Cursor FACTURASCursor = null;
            Cursor LINEASCursor = null;
            FileOutputStream ficheroPdf = null;

            boolean lInicio = true;

            // A new page starts when iLin passes iMaxLin, that is after the 41st row: rows 1 to 41
            // go on page 1 and row 42 starts page 2.
            int iMaxLin = 40;
            int iLin;
            int iPag;
            int i=0;

            String lista[] = new String[9];

            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            try {

                // The fonts are fields, set here before the first CABPDF call because TipoDocu,
                // TituLin and LINEAPDF read them.
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                // Letter size with 36-point margins leaves 612 - 72 = 540 points of text width,
                // the width the logo is scaled to.
                Document documento = new Document(PageSize.LETTER);
                documento.setMargins(36,36,36,36);

                ficheroPdf = new FileOutputStream(pcNomFac);

                PdfWriter.getInstance(documento, ficheroPdf);

                documento.open();

                documento.newPage();
                // A FileNotFoundException while loading the logo only skips the image; other
                // errors end the PDF through the outer catch blocks.
                try {
                    Image foto = Image.getInstance(pcNomLogo);
                    foto.scaleAbsolute(540f, 75);
                    documento.add(foto);
                } catch (FileNotFoundException e) {

                }
                Paragraph p = new Paragraph("     ");
                documento.add(p);

                String SQL;
                SQL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo";
                SQL = SQL + " FROM TmpImp";
                // Only L and M rows are read here; lot rows are L rows marked TZ in fcImpCond, and
                // the T footer row is read separately below.
                SQL = SQL + " WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M'";
                SQL = SQL + " ORDER BY fcImpTip, fiImpLin";

                iLin = 0;
                iPag = 0;
                FACTURASCursor =  dbb.rawQuery(SQL, null);
                if (FACTURASCursor.moveToFirst()){
                    do {

                        if (lInicio) {
                            lInicio=false;
                            iPag = iPag + 1;
                            Element CabeceraPDF = CABPDF(iPag);
                            documento.add(CabeceraPDF);
                        }
                        String c1;
                        String c2;
                        String c3;

                        // Lot rows leave the code empty and build the description from lot and
                        // dates; of the optional columns they fill grouping, rest and units,
                        // leaving value and amount blank.
                        if (FACTURASCursor.getString(2).trim().equals("TZ")) {
                            c1 = "";
                            c2 = "LOTE:" + FACTURASCursor.getString(3).trim();
                            if (FACTURASCursor.getString(4).trim().equals("")) {
                            } else {
                                c2 = c2 + " Cad:" + FACTURASCursor.getString(4).trim();
                            }
                            if (FACTURASCursor.getString(5).trim().equals("")) {
                            } else {
                                c2 = c2 + " Con:" + FACTURASCursor.getString(5).trim();
                            }
                            if (FACTURASCursor.getString(10).trim().equals("")) {
                            } else {
                                c2 = c2 + " Env:" + FACTURASCursor.getString(10).trim();
                            }
                            if (FACTURASCursor.getString(11).trim().equals("")) {
                            } else {
                                c2 = c2 + " Fab:" + FACTURASCursor.getString(11).trim();
                            }

                            c3 = FACTURASCursor.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            for (i = 4; i <= piNumCamposMinimo; i++ ){
                                if (listaCampos[i].equals("")) {
                                } else {
                                    // Captions are compared with the same texts onCreate stored,
                                    // so renaming a caption there needs the same change here; the
                                    // escape is the letter ó.
                                    if (listaCampos[i].equals(" Agrupaci\u00f3n")) {
                                        lista[i] = FACTURASCursor.getString(8).trim();
                                    }
                                    if (listaCampos[i].equals(" Resto")) {
                                        lista[i] = FACTURASCursor.getString(9).trim();
                                    }
                                    if (listaCampos[i].equals(" Unid.")) {
                                        lista[i] = FACTURASCursor.getString(7).trim();
                                    }
                                }
                            }
                        } else {
                            c1 = FACTURASCursor.getString(4).trim();
                            c2 = FACTURASCursor.getString(5).trim();
                            c3 = FACTURASCursor.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            for (i = 4; i <= piNumCamposMinimo; i++ ){
                                if (listaCampos[i].equals("")) {
                                } else {
                                    if (listaCampos[i].equals(" Agrupaci\u00f3n")) {
                                        lista[i] = FACTURASCursor.getString(8).trim();
                                    }
                                    if (listaCampos[i].equals(" Resto")) {
                                        lista[i] = FACTURASCursor.getString(9).trim();
                                    }
                                    if (listaCampos[i].equals(" Valor")) {
                                        lista[i] = FACTURASCursor.getString(10).trim();
                                    }
                                    if (listaCampos[i].equals(" Importe")) {
                                        lista[i] = FACTURASCursor.getString(11).trim();
                                    }
                                    if (listaCampos[i].equals(" Unid.")) {
                                        lista[i] = FACTURASCursor.getString(7).trim();
                                    }
                                }
                            }
                        }

                        String c4 = lista[4].trim();
                        String c5 = lista[5].trim();
                        String c6 = lista[6].trim();
                        String c7 = lista[7].trim();
                        String c8 = lista[8].trim();

                        Element LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
                        documento.add(LineaPDF);
                        iLin = iLin + 1;

                        if (iLin > iMaxLin){
                            iPag = iPag + 1;
                            documento.newPage();
                            try {
                                Image foto = Image.getInstance(pcNomLogo);
                                foto.scaleAbsolute(540f, 75);
                                documento.add(foto);
                            } catch (FileNotFoundException e) {

                            }
                            Element CabeceraPDF = CABPDF(iPag);
                            documento.add(CabeceraPDF);
                            iLin = 0;
                        }
                    } while (FACTURASCursor.moveToNext());
                }
                FACTURASCursor.close();

                // The condition compares two constants and is never true, so the footer query
                // always runs.
                if ("1".trim().equals("0")){
                } else {
                    SQL = "SELECT fcImpTx";
                    SQL = SQL + " FROM TmpImp";
                    SQL = SQL + " WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";

                    LINEASCursor =  dbb.rawQuery(SQL, null);
                    if (LINEASCursor.moveToFirst()){
                        do {
                            Paragraph blancos = new Paragraph(" ");
                            documento.add(blancos);

                            String c1 = LINEASCursor.getString(0).trim();
                            String c2 = "";
                            String c3 = "";
                            String c4 = "";
                            String c5 = "";
                            String c6 = "";
                            String c7 = "";
                            String c8 = "";
                            Element PiePDF = PIEPDF(c1, c2, c3, c4,c5,c6,c7,c8);

                            documento.add(PiePDF);
                        } while (LINEASCursor.moveToNext());
                    }
                    LINEASCursor.close();
                }

                documento.close();

                return null;
            } catch(FileNotFoundException e) {
                pcERROR_MENS = "Creando PDF " + e.getMessage();
                return null;
            } catch (DocumentException e) {
                pcERROR_MENS = "Creando PDF " + e.getMessage();
                return null;
            } catch (Exception e) {
                pcERROR_MENS = "Creando PDF " + e.getMessage();
                return null;
            } finally {
                // Both cursors and the file stream are closed here on every path, including the
                // error returns above.
                if (FACTURASCursor != null && !FACTURASCursor.isClosed())
                    FACTURASCursor.close();
                if (LINEASCursor != null && !LINEASCursor.isClosed())
                    LINEASCursor.close();
                if (ficheroPdf != null) {
                    try {
                        ficheroPdf.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * Runs on the main thread: dismisses the progress dialog, closes the task's own database,
         * then shows the error or opens the file.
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

    /**
     * Type 3 printing in 60 columns through the Sewoo ESCPOSPrinter, for devices findBT recognised
     * as large. Reads L, M and TZ rows and prints heading, rows, total, four line feeds and a cut,
     * each line indented by six spaces. Errors become codes 7 or 8, and onPostExecute reports them
     * or asks for confirmation.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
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
        protected Integer doInBackground(String... Mensajes) {
            String cIntro = "Imprimiendo ";
            String cMens1 = "";
            String cMens2 = "";
            String cMens3 = "";
            boolean lInicio = true;
            float dSumSig = 0;
            Cursor rdr1;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            int iRegLeido = 0;
            int iLin = 0;
            boolean lYa = false;

            escposPrinter = new ESCPOSPrinter();

            try {
                // A message already left by Hilo or an earlier step skips printing, and
                // onPostExecute shows it.
                if (!pcERROR_MENS.trim().equals("")) { return null; }
                Retardo(piRetardoBT);

                CargaCABEBT();

                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" + "ORDER BY fcImpTip, fiImpLin";
                rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        if (lInicio == true) {
                            lInicio = false;
                            // 21 spaces on each side of the 18-character title make 60 columns.
                            cMens1 = MdShared.Repite(" ",21) + "LISTADO INVENTARIO" + MdShared.Repite(" ",21);
                            escposPrinter.printNormal("      " + cMens1 + "\n");
                            iLin += 1;
                            cMens1 = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                            // The date is padded to 59 plus one space, again 60 columns.
                            cMens1 = MdShared.LPAD(cMens1, 59) + " ";
                            escposPrinter.printNormal("      " + cMens1 + "\n");
                            iLin += 1;
                            cMens1 = pcWTITU;
                            cMens2 = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + cMens2 + "\n");
                            escposPrinter.printNormal("      " + cMens1 + "\n");
                            cMens2 = MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      " + cMens2 + "\n");
                            iLin += 1;
                            if (piRetardoBTli != 0) { Retardo(piRetardoBTli); }
                        }
                        cMens1 = "";
                        cMens2 = "";
                        cMens3 = "";
                        String cMens4 = "";
                        String cMens5 = "";
                        String cMens6 = "";
                        String cMens7 = "";
                        String cMens8 = "";
                        if (!rdr1.getString(2).trim().equals("TZ")) {
                            if (piWLIN[0] != 0) {
                                cMens1 = rdr1.getString(4).trim();
                                if (cMens1.length() > piWLIN[0]) {
                                    cMens1 = cMens1.substring(0, piWLIN[0]);
                                } else {
                                    cMens1 = MdShared.RPAD(cMens1, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) { cMens1 = cMens1 + " "; }

                            if (pcIDes.trim().equals("1")) {
                                cMens2 = rdr1.getString(5).trim();
                                if (cMens2.length() > piWLIN[2]) {
                                    cMens2 = cMens2.substring(0, piWLIN[2]);
                                } else {
                                    cMens2 = MdShared.RPAD(cMens2, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) { cMens2 = cMens2 + " "; }
                            }
                        } else {
                            // Lot line: blank code column and lot details in the description column
                            if (piWLIN[0] != 0) { cMens1 = MdShared.Repite(" ",piWLIN[0]); }
                            if (piWLIN[1] != 0) { cMens1 = cMens1 + " "; }
                            cMens2 = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals("")) { cMens2 = cMens2 + " Cad:" + rdr1.getString(4).trim(); }
                            if (!rdr1.getString(5).trim().equals("")) { cMens2 = cMens2 + " Con:" + rdr1.getString(5).trim(); }
                            if (!rdr1.getString(10).trim().equals("")) { cMens2 = cMens2 + " Env:" + rdr1.getString(10).trim(); }
                            if (!rdr1.getString(11).trim().equals("")) { cMens2 = cMens2 + " Fab:" + rdr1.getString(11).trim(); }
                            if (cMens2.length() > piWLIN[2]) {
                                cMens2 = cMens2.substring(0, piWLIN[2]);
                            } else {
                                cMens2 = MdShared.RPAD(cMens2, piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) { cMens2 = cMens2 + " "; }
                        }
                        
                        if (pcIExi.trim().equals("1")) {
                            cMens3 = rdr1.getString(6).trim();
                            if (cMens3.length() > piWLIN[4]) {
                                cMens3 = cMens3.substring(0, piWLIN[4]);
                            } else {
                                cMens3 = MdShared.LPAD(cMens3, piWLIN[4]);
                            }   
                            if (piWLIN[5] != 0) { cMens3 = cMens3 + " "; }
                        }
                        if (pcIAgr.trim().equals("1")) {
                            cMens4 = rdr1.getString(8).trim();
                            if (cMens4.length() > piWLIN[6]) {
                                cMens4 = cMens4.substring(0, piWLIN[6]);
                            } else {
                                cMens4 = MdShared.LPAD(cMens4, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) { cMens4 = cMens4 + " "; }
                        }
                        if (pcIRes.trim().equals("1")) {
                            cMens5 = rdr1.getString(9).trim();
                            if (cMens5.length() > piWLIN[8]) {
                                cMens5 = cMens5.substring(0, piWLIN[8]);
                            } else {
                                cMens5 = MdShared.LPAD(cMens5, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) { cMens5 = cMens5 + " "; }
                        }
                        if (pcITar.trim().equals("1")) {
                            cMens6 = rdr1.getString(10).trim();
                            if (cMens6.length() > piWLIN[10]) {
                                cMens6 = cMens6.substring(0, piWLIN[10]);
                            } else {
                                cMens6 = MdShared.LPAD(cMens6, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) { cMens6 = cMens6 + " "; }
                        }
                        if (pcIImp.trim().equals("1")) {
                            cMens7 = rdr1.getString(11).trim();
                            if (cMens7.length() > piWLIN[12]) {
                                cMens7 = cMens7.substring(0, piWLIN[12]);
                            } else {
                                cMens7 = MdShared.LPAD(cMens7, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) { cMens7 = cMens7 + " "; }
                        }
                        if (pcIUnd.trim().equals("1")) {
                            cMens8 = rdr1.getString(7).trim();
                            if (cMens8.length() > piWLIN[14]) {
                                cMens8 = cMens8.substring(0, piWLIN[14]);
                            } else {
                                cMens8 = MdShared.LPAD(cMens8, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) { cMens8 = cMens8 + " "; }
                        }

                        // Every row is fitted to 60 columns before the six-space indent is added.
                        cMens1 = pcAdemas + cMens1 + cMens2 + cMens3 + cMens4 + cMens5 + cMens6 + cMens7 + cMens8;
                        if (cMens1.length() > 60) {
                            cMens1 = cMens1.substring(0, 60);
                        } else {
                            cMens1 = MdShared.RPAD(cMens1, 60);
                        }

                        try {
                            escposPrinter.printNormal("      " + cMens1 + "\n");
                            iRegLeido = rdr1.getInt(1);

                            pcAdemas = "";
                        } catch (Exception err) {
                            // Print failed: reconnect the socket and re-read the lines
                            pcAdemas = "Reconnect";
                            mmSocket.connect();

                            rdr1.close();
                            rdr1 = dbT.rawQuery(cQuery, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    // The scan runs through every row and only records whether the
                                    // row three below the last printed one exists.
                                    if (rdr1.getInt(1) == iRegLeido - 3) {
                                        lYa = true;
                                    }
                                } while (rdr1.moveToNext());
                            }
                        }
                        
                        if (!lYa) {
                            iLin += 1;
                            dSumSig += rdr1.getFloat(12);
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        } 
                        lYa = false;
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
                
                // Printed only when the amounts sum to non-zero, with piUSUImp integer digits and
                // two decimals.
                if (dSumSig != 0) {
                    String cFor = fFormataImp(dSumSig, piUSUImp, 2);
                    cMens1 = " TOTAL INVENTARIO " + cFor;
                    cMens1 = MdShared.LPAD(cMens1, 59) + " ";
                    escposPrinter.printNormal("      " + cMens1 + "\n");
                    iLin += 1;
                }

                if (piRetardoBTli != 0) { Retardo(piRetardoBTli); }

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // Set only after the cut command succeeds; it makes the exit button ask for
                // confirmation.
                plImprimiendo = true;
            } catch(NullPointerException eNP) {
                piERROR_CODE = 7;
                pcERROR_MENS = cIntro + eNP.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = cIntro + e.getMessage();
            }
            return null;
        }

        /**
         * Maps piERROR_CODE to a context label and shows AvisoSale with the message, or, when
         * there is none, the blocking yes/no dialog asking whether printing finished, whose Si
         * button runs Salida.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            myBBTAdapter.close();
            String cMensa;
            String cMensa1 = "";

            progress.dismiss();
            Retardo(piRetardoBT);
            myBBTAdapter.close();
                
            cMensa = pcERROR_MENS;
            if (!cMensa.trim().equals("")) {
                switch (piERROR_CODE) {
                    case 3:
                    case 4: {
                        cMensa1 = "(Buscando dispositivo)";
                        break;
                    }
                    case 5:
                    case 6: {
                        cMensa1 = "(Abriendo dispositivo)";
                        break;
                    }
                    case 7:
                    case 8: {
                        cMensa1 = "(Imprimiendo en dispositivo)";
                        break;
                    }
                    case 9: {
                        cMensa1 = "(Cerrando dispositivo)";
                        break;
                    }
                }
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);
            }
        }
    }

    /**
     * Type 3 printing in 48 columns through ESCPOSPrinter for devices not recognised as large:
     * same row layout as ImprimiendoBT3_1 but with the narrower widths from CargaCABEBT2, no left
     * indent and three blank lines before the feed and cut.
     */
    private class ImprimiendoBT3 extends AsyncTask <String,Integer,Integer> {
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

		protected Integer doInBackground(String...parrafos) {
            String cTexto = "";
            String cQuery = "";
            int iRegLeido = 0;
            int iLin;
            Float dSumSig = 0.0f;
            
            boolean lRepetido = false;
            boolean lPrimero = true;
            
            	myBBTAdapter = new GestorBD(getApplicationContext()); 
            	dbT = myBBTAdapter.getWritableDatabase();
	            	escposPrinter = new ESCPOSPrinter();
	            	

	            // 	ejecucion de la impresion

		        	try 
		        	{
	        			//verificar si hay error
	            		if (!pcERROR_MENS.trim().equals("")){
	            			return null;
	            		}
	            		
		            	Retardo(piRetardoBT);
	        
	        			// The 48-column widths must be in piWLIN before the first row is cut to
	        			// them.
	        			CargaCABEBT2();
	        			cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin";
	        			iLin = 0;
	        			
	            		Cursor rdr1 = dbT.rawQuery(cQuery,null);
	            		if (rdr1.moveToFirst()) {
	            			do {
		            				if (lPrimero){
		            					lPrimero=false;
		            					cTexto = "LISTADO INVENTARIO";
		            					// 15 spaces, the 18-character title and 15 spaces make 48
		            					// columns.
		            					cTexto = MdShared.Repite(" ",15) + cTexto + MdShared.Repite(" ",15);
		            					escposPrinter.printNormal( cTexto  + "\n");
		            					iLin++;
	            						   
		            					cTexto = "Fecha :" + getFechaActual() + "  " + getHoraActual();
		            					cTexto = MdShared.LPAD(cTexto,47) + " ";
		            					escposPrinter.printNormal(cTexto + "\n");
		            					iLin++;
		            					   
		            					String cTitulo1 = "",cTitulo = pcWTITU;
		            					// A space, 46 dashes and a space frame the title at 48
		            					// columns.
		            					cTitulo1 = (" " + MdShared.Repite("-",(48 - 1 -1))+ " ");
		            					escposPrinter.printNormal(cTitulo1  + "\n");
										escposPrinter.printNormal(cTitulo + "\n");
										cTitulo1 = (" " + MdShared.Repite("-",(48 - 1 -1))+ " ");

										escposPrinter.printNormal(cTitulo1 + "\n");
		
			            				iLin++;

		            					if (piRetardoBTli != 0){
		            						Retardo(piRetardoBTli);
		            					}
		            					
		            				}
		            				String cCodigo = "";
		            				String cDescri = "";
		            				String cExisten = "";
		            				String cAgrupa = "";
		            				String cUndVen = "";
		            				String cTarifa = "";
		            				String cImporte = "";
		            				String cUnidades = "";


		            				// NO Lotes
		            				if (!rdr1.getString(2).trim().equals("TZ"))
		            				{
			            				if (piWLIN[0] !=0 ){
			            					cTexto = rdr1.getString(4).trim();
			            					if (cTexto.length() > piWLIN[0]){
												cCodigo = cTexto.substring(0,piWLIN[0]);
												}else{
			            						cCodigo = MdShared.RPAD(cTexto,piWLIN[0]);
			            					}
			            				}
				            			if (piWLIN[1] != 0 ){
			            					cCodigo = cCodigo + " ";	
			            				}
				            			if (pcIDes.trim().equals("1")){
			            					cTexto = rdr1.getString(5).trim(); //descripcion
			            					if (cTexto.length() > piWLIN[2]){
												cDescri = cTexto.substring(0,piWLIN[2]);
			            					}else{
			            						cDescri = MdShared.RPAD(cTexto,piWLIN[2]);
			            					}
			
			            					if (piWLIN[3] != 0 ){
			            						cDescri = cDescri + " ";	
			            					}
				            			}
		            				}else{
		            					// lotes: la primera columna va en blanco
		            					if (piWLIN[0] != 0 ){
											cCodigo = MdShared.Repite(" ",piWLIN[0]);
		            					}
		            					if (piWLIN[1] != 0 ){
			            					cCodigo = cCodigo + " ";	
		            					}
			            				cTexto = "LOTE:" + rdr1.getString(3).trim(); //lote
			            				// tambien la fecha de caducidad si existe
		            					if (!rdr1.getString(4).trim().equals("")){
		            						cTexto = cTexto + " Cad:" + rdr1.getString(4).trim(); //descripcion caducided del lote
		            					}
		            					// tambien la consignacion
		            					if (!rdr1.getString(5).trim().equals("")){
		            						cTexto = cTexto + " Con:" + rdr1.getString(5).trim(); //descripcion consignacion
		            					}
		            					// tambien el envase
		            					if (!rdr1.getString(10).trim().equals("")){
		            						cTexto = cTexto + " Env:" + rdr1.getString(10).trim(); //descripcion envase
		            					}
		            					// tambien el fabricante
		            					if (!rdr1.getString(11).trim().equals("")){
		            						cTexto = cTexto + " Fab:" + rdr1.getString(11).trim(); //descripcion fabricante
		            					}
		            					if (cTexto.length() > piWLIN[2]){
											cDescri = cTexto.substring(0,piWLIN[2]);
		            					}else{
		            						cDescri = MdShared.RPAD(cTexto,piWLIN[2]);
		            					}
		
		            					if (piWLIN[3] != 0 ){
		            						cDescri = cDescri + " ";	
		            					}
		            				}

			            			// existencias
			            			if (pcIExi.trim().equals("1")){
			            				cTexto = rdr1.getString(6).trim();
		            					if (cTexto.length() > piWLIN[4]){
											cExisten = cTexto.substring(0,piWLIN[4]);
		            					}else{
		            						cExisten = MdShared.LPAD(cTexto,piWLIN[4]);
		            					}
		            					if (piWLIN[5] != 0 ){
			            					cExisten = cExisten + " ";	
		            					}
			            			}

			            			// Precio x Agrupacion
			            			if (pcIAgr.trim().equals("1")){
			            				
			            				cTexto = rdr1.getString(8).trim();
		            					if (cTexto.length() > piWLIN[6]){
											cAgrupa = cTexto.substring(0,piWLIN[6]);
		            					}else{
		            						cAgrupa = MdShared.LPAD(cTexto,piWLIN[6]);
		            					}
		            					if (piWLIN[7] != 0 ){
			            					cAgrupa = cAgrupa + " ";	
		            					}
			            			}

			            			// Precio x Unidad de Venta
			            			if (pcIRes.trim().equals("1")){
			            				
			            				cTexto = rdr1.getString(9).trim();
		            					if (cTexto.length() > piWLIN[8]){
											cUndVen = cTexto.substring(0,piWLIN[8]);
		            					}else{
		            						cUndVen = MdShared.LPAD(cTexto,piWLIN[8]);
		            					}
		            					if (piWLIN[9] != 0 ){
			            					cUndVen = cUndVen + " ";	
		            					}
			            			}
			            			

			            			// Precio x Tarifa
			            			if (pcITar.trim().equals("1")){
			            				
		            					cTexto = rdr1.getString(10).trim();
		            					if (cTexto.length() > piWLIN[10]){
											cTarifa = cTexto.substring(0,piWLIN[10]);
		            					}else{
		            						cTarifa = MdShared.LPAD(cTexto,piWLIN[10]);
		            					}
		            					if (piWLIN[11] != 0 ){
			            					cTarifa = cTarifa + " ";	
		            					}
			            			}

			            			// precio x Importe
			            			if (pcIImp.trim().equals("1")){
			            				
		            					cTexto = rdr1.getString(11).trim();
		            					if (cTexto.length() > piWLIN[12]){
											cImporte = cTexto.substring(0,piWLIN[12]);
		            					}else{
		            						cImporte = MdShared.LPAD(cTexto,piWLIN[12]);
		            					}
		            					if (piWLIN[13] != 0 ){
			            					cImporte = cImporte + " ";	
		            					}
			            			}
			            			
			            			// Unidades
			            			if (pcIUnd.trim().equals("1")){
			            				
		            					cTexto = rdr1.getString(7).trim();
		            					if (cTexto.length() > piWLIN[14]){
											cUnidades = cTexto.substring(0,piWLIN[14]);
		            					}else{
		            						cUnidades = MdShared.LPAD(cTexto,piWLIN[14]);
		            					}
		            					if (piWLIN[15] != 0 ){
			            					cUnidades = cUnidades + " ";	
		            					}
			            			}
			            			
			            			cTexto = pcAdemas + cCodigo + cDescri + cExisten + cAgrupa + cUndVen + cTarifa + cImporte + cUnidades;	
										
										// limitar a 48 caracteres
										if (cTexto.length() > 48){
											cTexto = cTexto.substring(0,48);
											
										}else{
				        					cTexto = MdShared.RPAD(cTexto,48);								
										}

										// puede lanzar error
										
										try 
			        		        	{	

											escposPrinter.printNormal(cTexto + "\n");

											// Here we are reading a record
											iRegLeido = rdr1.getInt(1);
											
											// ignorar mensajes de Reconnect 
											pcAdemas="";
			        		        	}
										
				        	
			        		        	//  cuando llega aqui entonces hemos tenido un error en la transmision
			        					//
				        				catch (Exception e7){
					        				pcAdemas="Reconnect";
					        				// volver a conectar
					        				mmSocket.connect();							 

					            			rdr1.close();
						            		// se vuelve a abrir la consulta y se busca la linea iRegLeido - 3
							        		rdr1 = dbT.rawQuery(cQuery,null);
						            		if (rdr1.moveToFirst()) {
						            			do {
						            				if (rdr1.getInt(1) == (iRegLeido - 3)){
						            					// Se ha cambiado el flag si se ha repetido
						            					// para que no se retarde
						            					lRepetido = true;
						            				}
						            					
						            			}while(rdr1.moveToNext()); // ENDIF
						            		}
					        			}
  										
  										// calcular importe para imprimir
  										if (!lRepetido){
  											iLin++;
  											// Only rows not flagged as repeated after a reconnect
  											// add their amount to the total.
  											dSumSig = dSumSig + rdr1.getFloat(12);
  		            				        if (piRetardoBTli!=0){
	  											Retardo(piRetardoBTli);
	  										}
  										}
  										lRepetido = false;
  										
	            			} while(rdr1.moveToNext()); //enddo
	            		}  //endif
	            		rdr1.close();

	            		
	            		// si hay Sumatorio, entonces imprimelo
	            		if (dSumSig != 0){
	            			cTexto = " TOTAL INVENTARIO " + fFormataImp(dSumSig,piUSUImp,2);
	            			
	            			cTexto = MdShared.LPAD(cTexto,47) + " ";
	            			
	            			escposPrinter.printNormal(cTexto + "\n");
	            			iLin++;
	            		}
	            		
	    			

	            		// Pausa despues del bloque Lotes
	            		if (piRetardoBTli !=0){
							Retardo(piRetardoBTli);
						}
	            	    

	            		// meter lineas en blanco al final 
	            		cTexto = MdShared.LPAD(" ",47) + " ";
	            		// Three blank 48-column lines are printed before the line feeds and the
	            		// cut.
	            		escposPrinter.printNormal(cTexto + "\n");
	            		escposPrinter.printNormal(cTexto + "\n");
	            		escposPrinter.printNormal(cTexto + "\n");
	            		
	        			escposPrinter.lineFeed(4);
	        			escposPrinter.cutPaper();
	        			plImprimiendo = true;
	            	}

	            	catch (NullPointerException veo){
	            		piERROR_CODE = 7;
	            		pcERROR_MENS = "Imprimiendo " + veo.getMessage();
	            		return null;
					}
	            	catch (Exception veo){
	            		piERROR_CODE = 8;
	            		pcERROR_MENS = "Imprimiendo " + veo.getMessage();
	            		return null;
					}
	        		return null;

		}
		
        /**
         * Same reporting as ImprimiendoBT3_1: an error label and AvisoSale, or the blocking
         * completion dialog.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            myBBTAdapter.close();
            String cMensa = "";
            String cMensa1 = "";
            

        	progress.dismiss();
        	Retardo(piRetardoBT);
        	myBBTAdapter.close();
        	cMensa1 = pcERROR_MENS;
        	
            switch (piERROR_CODE){
				case 3 : 
				case 4 : 		cMensa = "(Buscando dispositivo)"; 	
								break;				
				case 5 : 
				case 6 : 		cMensa = "(Abriendo dispositivo)"; 	
								break;		
				case 7 : 
				case 8 : 		cMensa = "(Imprimiendo en dispositivo)"; 	
								break;			
				case 9 : 		cMensa = "(Cerrando dispositivo)"; 	
								break;			
		       default:        	
	       			break;
            }

            if (!cMensa1.trim().equals("")){
            	//sale con aviso de error
		        AvisoSale("ERROR IMPRESION", cMensa, cMensa1);
            }else{
            	String cMensaje = "¿Confirma que ha finalizado la impresion?";
            	
    	        DialogoAviso("Impresion",cMensaje,"",true,true,true);

            }
       }
   }

	/**
	 * Type 2 printing in 48 columns, written as raw bytes to the RFCOMM output stream with no
	 * newline characters; every line is fitted to exactly 48 characters. It ends by setting
	 * plEmpieza, which lets the listener thread flush and dismiss the progress dialog that
	 * onPostExecute leaves open.
	 */
	private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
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

			String cLinea;
			String c1, c2, c3, c4, c5, c6, c7, c8;
			Cursor rdr1;
			boolean lYa = false;
			float dSumSig = 0;
			int iRegLeido = 0, iLin = 0;
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();

			try {
			// Printing runs only when no earlier message is pending; otherwise the task goes
			// straight to onPostExecute, which shows it.
			if (pcERROR_MENS.trim().equals("")){
				Retardo(piRetardoBT);

				boolean lInicio = true;
				// The 48-column widths must be in piWLIN before the rows are cut to them.
				CargaCABEBT2();
				String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, " +
						"fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR " +
						"TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin";
				rdr1 = dbT.rawQuery(cQuery,null);

				if (rdr1.moveToFirst()) {
				do {
					if (lInicio==true){
						lInicio = false;

							c1 = MdShared.Repite(" ",15)+"LISTADO INVENTARIO"+MdShared.Repite(" ",15);

							// getBytes uses the platform default charset, so characters outside it
							// may be replaced in the output.
							mmOutputStream.write(c1.getBytes());
							iLin=iLin+1;

							c1 = "Fecha :"+getFechaActual()+"  "+getHoraActual();

							c1 = MdShared.LPAD(c1, 47)+" ";
							mmOutputStream.write(c1.getBytes());
							iLin=iLin+1;

						c1 = " " + MdShared.Repite("-", 46) + " ";
						mmOutputStream.write(c1.getBytes());
						c1 = pcWTITU;
						mmOutputStream.write(c1.getBytes());
						c1 = " " + MdShared.Repite("-", 46) + " ";
						mmOutputStream.write(c1.getBytes());
						iLin = iLin + 1;
						if (piRetardoBTli != 0){
							Retardo(piRetardoBTli);
						}
					}
					c1="";
					c2="";
					c3="";
					c4="";
					c5="";
					c6="";
					c7="";
					c8="";

					if (rdr1.getString(2).trim().equals("TZ")){
						if (piWLIN[0] != 0){
							c1= MdShared.Repite(" ", piWLIN[0]);
						}
						if (piWLIN[1] != 0){
							c1 = c1+ " ";
						}
						c2 = "LOTE:"+rdr1.getString(3).trim();
						if (!rdr1.getString(4).trim().equals("")){
							c2 = c2 + " Cad:"+rdr1.getString(4).trim();
						}
						if (!rdr1.getString(5).trim().equals("")){
							c2 = c2 + " Con:"+rdr1.getString(5).trim();
						}
						if (!rdr1.getString(10).trim().equals("")){
							c2 = c2 + " Env:"+rdr1.getString(10).trim();
						}
						if (!rdr1.getString(11).trim().equals("")){
							c2 = c2 + " Fab:"+rdr1.getString(11).trim();
						}

						if (c2.length()> piWLIN[2]){
							c2 = c2.substring(0, piWLIN[2]);
						}else{
							c2 = MdShared.RPAD(c2, piWLIN[2]);
						}
						if (piWLIN[3] != 0){
							c2= c2 + " ";
						}
					}else {

						if (piWLIN[0] != 0) {
							c1 = rdr1.getString(4).trim();
							if (c1.length() > piWLIN[0]) {
								c1 = c1.substring(0, piWLIN[0]);
							} else {
								c1 = MdShared.RPAD(c1, piWLIN[0]);
							}
						}
						if (piWLIN[1] != 0) {
							c1 = c1 + " ";
						}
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

					if (pcIExi.trim().equals("1")){
						c3 = rdr1.getString(6).trim();
						if (c3.length()>piWLIN[4]){
							c3=c3.substring(0,piWLIN[4]);
						}else{
							c3 = MdShared.LPAD(c3, piWLIN[4]);
						}
						if (piWLIN[5]!=0){
							c3= c3+" ";
						}
					}

					if (pcIAgr.trim().equals("1")){
						c4 = rdr1.getString(8).trim();
						if (c4.length()>piWLIN[6]){
							c4=c4.substring(0,piWLIN[6]);
						}else{
							c4 = MdShared.LPAD(c4, piWLIN[6]);
						}
						if (piWLIN[7]!=0){
							c4= c4+" ";
						}
					}

					if (pcIRes.trim().equals("1")){
						c5 = rdr1.getString(9).trim();
						if (c5.length()>piWLIN[8]){
							c5=c5.substring(0,piWLIN[8]);
						}else{
							c5 = MdShared.LPAD(c5, piWLIN[8]);
						}
						if (piWLIN[9]!=0){
							c5= c5+" ";
						}
					}

					if (pcITar.trim().equals("1")){
						c6 = rdr1.getString(10).trim();
						if (c6.length()>piWLIN[10]){
							c6=c6.substring(0,piWLIN[10]);
						}else{
							c6 = MdShared.LPAD(c6, piWLIN[10]);
						}
						if (piWLIN[11]!=0){
							c6 = c6+" ";
						}
					}

					if (pcIImp.trim().equals("1")){
						c7 = rdr1.getString(11).trim();
						if (c7.length()>piWLIN[12]){
							c7=c7.substring(0,piWLIN[12]);
						}else{
							c7 = MdShared.LPAD(c7, piWLIN[12]);
						}
						if (piWLIN[13]!=0){
							c7= c7+" ";
						}
					}

					if (pcIUnd.trim().equals("1")){
						c8 = rdr1.getString(7).trim();
						if (c8.length()>piWLIN[14]){
							c8=c8.substring(0,piWLIN[14]);
						}else{
							c8 = MdShared.LPAD(c8, piWLIN[14]);
						}
						if (piWLIN[15]!=0){
							c8= c8+" ";
						}
					}

					// pcAdemas carries Reconnect into the first line after a failed write and is
					// cleared once a write succeeds.
					cLinea = pcAdemas+c1+c2+c3+c4+c5+c6+c7+c8;
					if (cLinea.length()>48){
						cLinea = cLinea.substring(0,48);
					}else{
						cLinea = MdShared.RPAD(cLinea,48);
					}
					try {
						mmOutputStream.write(cLinea.getBytes());

						pcAdemas = "";
						iRegLeido= rdr1.getInt(1);
					} catch (Exception e) {
						// Write failed: reconnect and re-run the query looking for the last printed record
						pcAdemas = "Reconnect";
						mmSocket.connect();

						rdr1.close();
						rdr1 = dbT.rawQuery(cQuery,null);

						if (rdr1.moveToFirst()) {
							do {
								if (rdr1.getInt(1)==iRegLeido-3){
									lYa = true;
								}
							} while (rdr1.moveToNext());
						}
					}
					if (lYa==false){
						iLin = iLin + 1;
						dSumSig = dSumSig+ rdr1.getFloat(12);
						if (piRetardoBTli!=0){
							Retardo(piRetardoBTli);
						}
					}

					lYa = false;
				} while (rdr1.moveToNext());
				}

				rdr1.close();

				if (dSumSig != 0){
					c1= " TOTAL INVENTARIO "+fFormataImp(dSumSig, piUSUImp, 2);
					c1 = MdShared.LPAD(c1,47)+" ";
					mmOutputStream.write(c1.getBytes());
					iLin= iLin + 1;
				}

				if (piRetardoBTli!=0){
					Retardo(piRetardoBTli);
				}

				// Three 48-character blank lines end the listing; this path sends no cut command.
				c1=MdShared.LPAD(" ",47)+" ";
				mmOutputStream.write(c1.getBytes());
				c1=MdShared.LPAD(" ",47)+" ";
				mmOutputStream.write(c1.getBytes());
				c1=MdShared.LPAD(" ",47)+" ";
				mmOutputStream.write(c1.getBytes());

				// Lets the listener thread from beginListenForData flush the stream and dismiss
				// the progress dialog once the printer sends nothing more.
				plEmpieza= true;

				plImprimiendo = true;

			}
			}
			catch (NullPointerException e) {
				piERROR_CODE = 7;
				pcERROR_MENS ="Imprimiendo "+e.getMessage();
			}catch(Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS ="Imprimiendo "+e.getMessage();
			}

			return null;
		}

		/**
		 * Codes 0, 1, 2 and 10 add no label, but any non-blank message still opens AvisoSale.
		 */
		@Override
		protected void onPostExecute(Integer bytes) {
			myBBTAdapter.close();

			String cAux = "";
			String cMensa = "";
			String cMensa1 = "";


			Retardo(piRetardoBT);
			myBBTAdapter.close();

			cMensa=pcERROR_MENS;
			switch (piERROR_CODE) {
				case 0: break;
				case 1:
				case 2: break;
				case 3:
				case 4: cAux= "(Buscando dispositivo)"; break;
				case 5:
				case 6: cAux= "(Abriendo dispositivo)"; break;
				case 7:
				case 8: cAux= "(Imprimiendo en dispositivo)"; break;
				case 9: cAux= "(Cerrando dispositivo)"; break;
				case 10: break;
			}

			if (!cMensa.trim().equals("")){
				cMensa1=cAux;
				AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
			} else {
				DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
			}

		}


	}

    /**
     * Shows the same dialog, which cannot be cancelled, as ImprimiendoBT_1 before it runs.
     *
     * Background task that streams the inventory listing from TmpImp to the Bluetooth output
     * stream. Failures are never thrown to the caller: they go into piERROR_CODE and pcERROR_MENS,
     * and the result is always null.
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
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

        /**
         * Type 1 printing in 60 columns with page handling. The heading carries agent, issuer,
         * date, page number and the underlined title; licenses CDM, ETT, CGM and BRR add two blank
         * lines before it and DSG prints the user header texts. At each page break a running Suma
         * y Sigue total is printed, lines are skipped with pSALTA and a shorter heading repeats.
         */
        @Override
        protected Integer doInBackground(String... params) {
            String sqlT;
            int iPT, iBeforeID, iLin;
            float dSumSig;
            boolean lBEntro, lInicio;
            Cursor regT;
            String cTx1, cTx2;
            String cCodi, cLote, cExis, cAgen, cResp, cTari, cImpo, cUnid;

            String sProceso;
            sProceso = "Imprimiendo ";
            myBBTAdapter = new GestorBD(FrmImpriInven.this.getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                if (!pcERROR_MENS.trim().equals(""))
                    return null;
                Retardo(piRetardoBT);
                iPT = 0;
                iBeforeID = 0;
                dSumSig = 0;
                iLin = 0;
                lBEntro = false;
                lInicio = true;
                cCodi = "";
                cLote = "";
                cExis = "";
                cAgen = "";
                cResp = "";
                cTari = "";
                cImpo = "";
                cUnid = "";
                // The 60-column widths must be in piWLIN before the first row is cut to them.
                CargaCABEBT();
                sqlT = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo" +
                        " FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";
                regT = dbT.rawQuery(sqlT, null);
                if (regT.moveToFirst()) {
                    do {
                        // Primero se comprueba si es necesario generar Cabecera
                        if (lInicio) {
                            lInicio = false;
                            // iPT counts pages from 1 and is printed as three digits in each
                            // heading.
                            iPT++;

                            if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")
                                    || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
                                cTx1 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(cTx1.getBytes());
                                cTx2 = MdShared.Repite(" ", 60);
                                mmOutputStream.write(cTx2.getBytes());
                                iLin = iLin + 2;
                            }

                            if (pcShLicencia.trim().equals("DSG")) {
                                if (!pcTXTCAB1.trim().equals("")) {
                                    cTx1 = MdShared.RPAD(pcTXTCAB1, 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    iLin++;
                                }
                                if (!pcTXTCAB2.trim().equals("")) {
                                    cTx1 = MdShared.RPAD(pcTXTCAB2, 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    iLin++;
                                }
                                if (!pcTXTCAB3.trim().equals("")) {
                                    cTx1 = MdShared.RPAD(pcTXTCAB3, 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    iLin++;
                                }
                                if (!pcTXTCAB4.trim().equals("")) {
                                    cTx1 = MdShared.RPAD(pcTXTCAB4, 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    iLin++;
                                }
                                if (!pcTXTCAB5.trim().equals("")) {
                                    cTx1 = MdShared.RPAD(pcTXTCAB5, 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    iLin++;
                                }
                            }

                            cTx1 = " LISTADO INVENTARIO ";
                            cTx1 = cTx1 + MdShared.Repite(" ", 9);
                            // %03d pads with zeros, so agent 7 shows as Agente(007).
                            cTx1 = cTx1 + "Agente(" + String.format(Locale.getDefault(),"%03d", piAge) + ")";
                            cTx1 = cTx1 + MdShared.Repite(" ", 9);
                            cTx1 = cTx1 + "Emisor(" + pcShEmisor + ")";
                            cTx1 = MdShared.LPAD(cTx1,60);
                            mmOutputStream.write(cTx1.getBytes());
                            iLin++;

                            // The date, time and page number line is fitted to 60 with LPAD and
                            // written underlined.
                            cTx1 = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual() + "  PAG :" + String.format(Locale.getDefault(), "%03d", iPT), 60);
                            pSUBRASI();
                            mmOutputStream.write(cTx1.getBytes());
                            pSUBRANO();
                            iLin++;

                            cTx1 = pcWTITU;
                            pSUBRASI();
                            mmOutputStream.write(cTx1.getBytes());
                            pSUBRANO();
                            iLin++;

                            if (piRetardoBTli != 0)
                                 Retardo(piRetardoBTli);
                        }

                            cCodi = "";
                            cLote = "";
                            cExis = "";
                            cAgen = "";
                            cResp = "";
                            cTari = "";
                            cImpo = "";
                            cUnid = "";
                        if (regT.getString(2).trim().equals("TZ")) {
                            // Linea de lote: codigo en blanco y datos del lote
                            if (piWLIN[0] != 0)
                                cCodi = MdShared.Repite(" ", piWLIN[0]);
                            if (piWLIN[1] != 0)
                                cCodi = cCodi + " ";
                            cLote = "LOTE:" + regT.getString(3).trim();
                            if (!regT.getString(4).trim().equals(""))
                                cLote = cLote + " Cad:" + regT.getString(4).trim();
                            if (!regT.getString(5).trim().equals(""))
                                cLote = cLote + " Con:" + regT.getString(5).trim();
                            if (!regT.getString(10).trim().equals(""))
                                cLote = cLote + " Env:" + regT.getString(10).trim();
                            if (!regT.getString(11).trim().equals(""))
                                cLote = cLote + " Fab:" + regT.getString(11).trim();
                            if (cLote.length() > piWLIN[2])
                                cLote = cLote.substring(0, piWLIN[2]);
                            else
                                cLote = MdShared.RPAD(cLote, piWLIN[2]);
                            if (piWLIN[3] != 0)
                                cLote = cLote + " ";
                        }
                        else {

                        if (piWLIN[0] != 0) {
                                cCodi = regT.getString(4).trim();
                                if (cCodi.length() > piWLIN[0])
                                    cCodi = cCodi.substring(0, piWLIN[0]);
                                else
                                    cCodi = MdShared.RPAD(cCodi, piWLIN[0]);
                        }

                        if (piWLIN[1] != 0)
                            cCodi = cCodi + " ";

                        if (pcIDes.trim().equals("1")) {
                                cLote = regT.getString(5).trim();
                                if (cLote.length() > piWLIN[2])
                                    cLote = cLote.substring(0, piWLIN[2]);
                                else
                                    cLote = MdShared.RPAD(cLote, piWLIN[2]);
                                if (piWLIN[3] != 0)
                                    cLote = cLote + " ";
                        }
                        }

                        if (pcIExi.trim().equals("1")) {
                                cExis = regT.getString(6).trim();
                                if (cExis.length() > piWLIN[4])
                                    cExis = cExis.substring(0, piWLIN[4]);
                                else
                                    cExis = MdShared.LPAD(cExis, piWLIN[4]);
                                if (piWLIN[5] != 0)
                                    cExis = cExis + " ";
                        }

                        if (pcIAgr.trim().equals("1")) {
                                cAgen = regT.getString(8).trim();
                                if (cAgen.length() > piWLIN[6])
                                    cAgen = cAgen.substring(0, piWLIN[6]);
                                else
                                    cAgen = MdShared.LPAD(cAgen, piWLIN[6]);
                                if (piWLIN[7] != 0)
                                    cAgen = cAgen + " ";
                        }

                        if (pcIRes.trim().equals("1")) {
                                cResp = regT.getString(9).trim();
                                if (cResp.length() > piWLIN[8])
                                    cResp = cResp.substring(0, piWLIN[8]);
                                else
                                    cResp = MdShared.LPAD(cResp, piWLIN[8]);
                                if (piWLIN[9] != 0)
                                    cResp = cResp + " ";
                        }

                        if (pcITar.trim().equals("1")) {
                                cTari = regT.getString(10).trim();
                                if (cTari.length() > piWLIN[10])
                                    cTari = cTari.substring(0, piWLIN[10]);
                                else
                                    cTari = MdShared.LPAD(cTari, piWLIN[10]);
                                if (piWLIN[11] != 0)
                                    cTari = cTari + " ";
                        }

                        if (pcIImp.trim().equals("1")) {
                                cImpo = regT.getString(11).trim();
                                if (cImpo.length() > piWLIN[12])
                                    cImpo = cImpo.substring(0, piWLIN[12]);
                                else
                                    cImpo = MdShared.LPAD(cImpo, piWLIN[12]);
                                if (piWLIN[13] != 0)
                                    cImpo = cImpo + " ";
                        }

                        if (pcIUnd.trim().equals("1")) {
                                cUnid = regT.getString(7).trim();
                                if (cUnid.length() > piWLIN[14])
                                    cUnid = cUnid.substring(0, piWLIN[14]);
                                else
                                    cUnid = MdShared.LPAD(cUnid, piWLIN[14]);
                                if (piWLIN[15] != 0)
                                    cUnid = cUnid + " ";
                        }

                        cTx1 = pcAdemas + cCodi + cLote + cExis + cAgen + cResp + cTari + cImpo + cUnid;
                        if (cTx1.length() > 60)
                            cTx1 = cTx1.substring(0, 60);
                        else
                            cTx1 = MdShared.RPAD(cTx1,60);
                        try {
                            mmOutputStream.write(cTx1.getBytes());
                            iBeforeID = regT.getInt(1);
                            pcAdemas = "";
                        } catch (Exception eEx) {
                            // Se reconecta y se vuelve a situar unas lineas antes de la ultima enviada
                            pcAdemas = "Reconnect";
                            mmSocket.connect();
                            regT.close();
                            regT = dbT.rawQuery(sqlT, null);
                            // The scan stops at the matching row: the loop condition moves to the
                            // next row before testing lBEntro, so the cursor ends one row past the
                            // match. If the last good row was 20, the scan finds 17 and stops on
                            // 18, and the outer moveToNext resumes at 19.
                            if (regT.moveToFirst()) {
                                do {
                                    if (regT.getInt(1) == iBeforeID - 3) {
                                        lBEntro = true;
                                    }
                                } while ((regT.moveToNext()) && !lBEntro);
                            }
                        }

                        // A row flagged after a reconnect is not counted, summed or delayed, and
                        // it cannot trigger a page break.
                        if (!lBEntro) {
                            iLin++;
                            dSumSig = dSumSig + regT.getFloat(12);
                            if (piRetardoBTli != 0)
                                Retardo(piRetardoBTli);

                            // With 60 paper lines and piXXCorte fixed at 7, a new page starts when
                            // the line count passes 50, or 48 for DSG.
                            if ((iLin > (piXXPapel - piXXCorte - 3) && !(pcShLicencia.trim().equals("DSG"))) ||
                                    (iLin > (piXXPapel -  piXXCorte - 5) && pcShLicencia.trim().equals("DSG"))) {
                                iPT++;
                                iLin = 0;

                                // With a non-zero running sum the carried total uses one line, so
                                // the skip is one shorter: 9 instead of 10 lines, or 11 instead of
                                // 12 for DSG.
                                if (dSumSig != 0) {
                                    cTx1 = MdShared.LPAD(" Suma y Sigue " + fFormataImp(dSumSig,5,2), 60);
                                    mmOutputStream.write(cTx1.getBytes());
                                    if (pcShLicencia.trim().equals("DSG"))
                                        pSALTA(piXXCorte + 4);
                                    else
                                        pSALTA(piXXCorte + 2);
                                }
                                else
                                    if (pcShLicencia.trim().equals("DSG"))
                                        pSALTA(piXXCorte + 5);
                                    else
                                        pSALTA(piXXCorte + 3);

                                // The same licenses that padded the first heading add two blank
                                // lines before each later heading.
                                if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") ||
                                        pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
                                    cTx2 = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(cTx2.getBytes());
                                    cTx2 = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(cTx2.getBytes());
                                    iLin = iLin + 2;
                                }

                                // The repeated heading is a centred 60-column title without agent
                                // and issuer.
                                cTx1 = MdShared.Repite(" ", 21) + "LISTADO INVENTARIO" + MdShared.Repite(" ", 21);
                                mmOutputStream.write(cTx1.getBytes());
                                iLin++;

                                cTx1 = "Fecha :" + getFechaActual() + "  " + getHoraActual() + "  PAG :" + String.format(Locale.getDefault(), "%03d", iPT);
                                cTx1 = MdShared.LPAD(cTx1, 60);
                                pSUBRASI();
                                mmOutputStream.write(cTx1.getBytes());
                                pSUBRANO();
                                iLin++;

                                cTx1 = pcWTITU;
                                pSUBRASI();
                                mmOutputStream.write(cTx1.getBytes());
                                pSUBRANO();
                                iLin++;
                                if (piRetardoBTli != 0)
                                     Retardo(piRetardoBTli);
                            }
                        }
                        lBEntro = false;
                    } while (regT.moveToNext());
                }
                regT.close();

                // The closing total uses 5 integer digits, unlike the other tasks, which use
                // piUSUImp.
                if (dSumSig != 0) {
                    cTx1 = MdShared.LPAD(" TOTAL INVENTARIO " + fFormataImp(dSumSig,5,2), 60);
                    mmOutputStream.write(cTx1.getBytes());
                    iLin++;
                }
                if (piRetardoBTli != 0)
                     Retardo(piRetardoBTli);
                // Feeds out the rest of the last page: piXXPapel minus the lines counted on it.
                pSALTAFINAL(piXXPapel - iLin);
                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException npEx) {
                piERROR_CODE = 7;
                pcERROR_MENS = sProceso + npEx.getMessage();
            } catch (Exception Ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = sProceso + Ex.getMessage();
            }
            return null;
        }

        /**
         * Does not dismiss the progress dialog; the listener thread does that once plEmpieza is
         * set. Error codes map to the same labels as in the other print tasks.
         */
        protected void onPostExecute(Integer bytes) {
            myBBTAdapter.close();
            String cMensa1 = "";
            String cMensa = "";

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
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

    /**
     * Type 1 printing for devices recognised as K419: 60-column rows after a five-space left
     * margin, each written with its own newline, with no page breaks and three blank lines at the
     * end. Unlike ImprimiendoBT it prints no license-specific heading lines.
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
        protected Integer doInBackground(String... params) {
            String cQuery = "";
            String cIntro = "Imprimiendo ";
            String cStr = "";
            String cTipol = "" ;
            String cDescri = "" ;
            String cConEqui = "" ;
            String cEnvase = "" ;
            String cAlmac = "" ;
            String cExist = "" ;
            String cFabrica = "";
            String cUdsMed = "";
            float dSumSig = 0 ;
            boolean lPrimera = true ;
            boolean lRepe = false ;
            int iAyuda = 0;
            int iLeg = 0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT=myBBTAdapter.getWritableDatabase();

            try {
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }
                Retardo(piRetardoBT);
                // The 60-column widths must be in piWLIN before the first row is cut to them.
                CargaCABEBT() ;
                cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, " +
                        "fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR " +
                        "TmpImp.fcImpTip = 'M' OR " +
                        "TmpImp.fcImpTip = 'TZ'"+"ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                cIntro = "Imprimiendo " ;
                if (rdr1.moveToFirst()) {
                    // The loop ends through the break at its bottom when moveToNext finds no
                    // further row.
                    while (rdr1 != null) {
                        if (lPrimera == true) {
                            lPrimera = false ;
                            cStr = MdShared.Repite(" ",21)+"LISTADO INVENTARIO"+MdShared.Repite(" ",21);
                            // Five spaces of left margin are added to every line after it has been
                            // fitted, so lines reach 65 characters.
                            cStr = "     "+cStr ; //Margen izquierdo
                            mmOutputStream.write((cStr + "\n").getBytes()); iAyuda++;
                            cStr = "Fecha :" + FrmImpriInven.getFechaActual() + "  " + FrmImpriInven.getHoraActual();
                            cStr = "     "+cStr ; //Margen izquierdo
                            cStr = MdShared.LPAD(cStr, 59) + " ";
                            mmOutputStream.write((cStr + "\n").getBytes()); iAyuda++;
                            cTipol = pcWTITU;
                            cTipol = "     "+cTipol ; //Margen izquierdo
                            cStr = MdShared.Repite("-",60) ;
                            cStr = "     "+cStr ; //Margen izquierdo
                            mmOutputStream.write((cStr + "\n").getBytes());
                            mmOutputStream.write((cTipol + "\n").getBytes());
                            cStr = MdShared.Repite("-",60) ;
                            cStr = "     "+cStr ; //Margen izquierdo
                            mmOutputStream.write((cStr + "\n").getBytes());
                            iAyuda++;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }

                        cConEqui = "";
                        cTipol = "";
                        cDescri = "" ;
                        cEnvase = "";
                        cUdsMed = "";
                        cAlmac = "";
                        cExist = "";
                        cFabrica = "";
                        if (rdr1.getString(2).trim().equals("TZ")) {
                            // Linea de desglose del lote: dejamos en blanco el hueco del articulo
                            if (piWLIN[0] != 0) {
                                cTipol = MdShared.Repite(" ", piWLIN[0]);
                            }
                            if (piWLIN[1] != 0) {
                                cTipol += " ";
                            }
                            cDescri = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals("")) {
                                cDescri += " Cad:" + rdr1.getString(4).trim();
                            }
                            if (!rdr1.getString(5).trim().equals("")) {
                                cDescri += " Con:" + rdr1.getString(5).trim();
                            }
                            if (!rdr1.getString(10).trim().equals("")) {
                                cDescri += " Env:" + rdr1.getString(10).trim();
                            }
                            if (!rdr1.getString(11).trim().equals("")) {
                                cDescri += " Fab:" + rdr1.getString(11).trim();
                            }
                            if (cDescri.length() > piWLIN[2]) {
                                cDescri = cDescri.substring(0, piWLIN[2]);
                            } else {
                                cDescri = MdShared.RPAD(cDescri, piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) {
                                cDescri += " ";
                            }
                        } else {
                            // Articulo y, si procede, su descripcion...
                            if (piWLIN[0] != 0) {
                                cStr = rdr1.getString(4).trim();
                                if (cStr.length() > piWLIN[0]) {
                                    cTipol = cStr.substring(0, piWLIN[0]);
                                } else {
                                    cTipol = MdShared.RPAD(cStr, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) {
                                cTipol += " ";
                            }
                            if (pcIDes.trim().equals("1")) {
                                cDescri = rdr1.getString(5).trim();
                                if (cDescri.length() > piWLIN[2]) {
                                    cDescri = cDescri.substring(0, piWLIN[2]);
                                } else {
                                    cDescri = MdShared.RPAD(cDescri, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    cDescri += " ";
                                }
                            }
                        }
                        if (pcIExi.trim().equals("1")) {
                            cStr = rdr1.getString(6).trim() ;
                            if (cStr.length() > piWLIN[4]) {
                                cExist = cStr.substring(0, piWLIN[4]);
                            } else {
                                cExist = MdShared.LPAD(cStr, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) {
                                cExist += " ";
                            }
                        }
                        if (pcIAgr.trim().equals("1")) {
                            cStr = rdr1.getString(8).trim() ;
                            if (cStr.length() > piWLIN[6]) {
                                cAlmac = cStr.substring(0, piWLIN[6]);
                            } else {
                                cAlmac = MdShared.LPAD(cStr, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) {
                                cAlmac += " ";
                            }
                        }
                        if (pcIRes.trim().equals("1")) {
                            cStr = rdr1.getString(9).trim() ;
                            if (cStr.length() > piWLIN[8]) {
                                cConEqui = cStr.substring(0, piWLIN[8]);
                            } else {
                                cConEqui = MdShared.LPAD(cStr, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) {
                                cConEqui += " ";
                            }
                        }
                        if (pcITar.trim().equals("1")) {
                            cStr = rdr1.getString(10).trim() ;
                            if (cStr.length() > piWLIN[10]) {
                                cEnvase = cStr.substring(0, piWLIN[10]);
                            } else {
                                cEnvase = MdShared.LPAD(cStr, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) {
                                cEnvase += " ";
                            }
                        }
                        if (pcIImp.trim().equals("1")) {
                            cStr = rdr1.getString(11).trim();
                            if (cStr.length() > piWLIN[12]) {
                                cFabrica = cStr.substring(0, piWLIN[12]);
                            } else {
                                cFabrica = MdShared.LPAD(cStr, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) {
                                cFabrica += " ";
                            }
                        }
                        if (pcIUnd.trim().equals("1")) {
                            cStr = rdr1.getString(7).trim();
                            if (cStr.length() > piWLIN[14]) {
                                cUdsMed = cStr.substring(0, piWLIN[14]);
                            } else {
                                cUdsMed = MdShared.LPAD(cStr, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) {
                                cUdsMed += " ";
                            }
                        }

                        // Fitted to 60 columns here, before the margin is prefixed in the write
                        // below.
                        cStr = pcAdemas + cTipol + cDescri + cExist + cAlmac + cConEqui + cEnvase + cFabrica+cUdsMed;
                        if (cStr.length() > 60) {
                            cStr = cStr.substring(0, 60);
                        } else {
                            cStr = MdShared.RPAD(cStr, 60);
                        }
                        try {
                            cStr = "     "+cStr ; //Margen izquierdo
                            mmOutputStream.write((cStr + "\n").getBytes());
                            iLeg=rdr1.getInt(1);
                            pcAdemas=""; // Si todo va bien quitamos la pcAdemas si la hubiera
                        } catch (Exception ex1) {
                            pcAdemas = "Reconnect"; // Marca que sale en la siguiente linea impresa
                            mmSocket.connect();
                            rdr1.close();
                            rdr1 = dbT.rawQuery(cQuery, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    if (rdr1.getInt(1) == iLeg-3) {
                                        lRepe=true;
                                    }
                                } while (rdr1.moveToNext());
                            }
                        }
                        if (lRepe) {
                            lRepe=false; // Para que no se quede en bucle infinito
                        } else {
                            iAyuda++;
                            dSumSig += rdr1.getFloat(12);
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }

                        if (!rdr1.moveToNext()) {
                            break;
                        }
                    }
                }
                rdr1.close();
                if (dSumSig != 0) {
                    cTipol = " TOTAL INVENTARIO " + fFormataImp(dSumSig, piUSUImp, 2);
                    cTipol = MdShared.LPAD(cTipol, 59)+" ";
                    cTipol = "     "+cTipol ; //Margen izquierdo
                    mmOutputStream.write((cTipol + "\n").getBytes()); iAyuda++;
                }

                if (piRetardoBTli != 0) {
                    Retardo(piRetardoBTli);
                }
                // Each blank line already ends in a newline and another is appended, so six line
                // breaks are sent in all.
                cStr=MdShared.Repite(" ",60)+"\n" ;
                mmOutputStream.write((cStr + "\n").getBytes());
                cStr=MdShared.Repite(" ",60)+"\n" ;
                mmOutputStream.write((cStr + "\n").getBytes());
                cStr=MdShared.Repite(" ",60)+"\n" ;
                mmOutputStream.write((cStr + "\n").getBytes());
                // Lets the listener thread flush and stop; this task also dismisses the progress
                // dialog itself in onPostExecute.
                plEmpieza=true;
                plImprimiendo=true;
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = cIntro + e.getMessage();
                return null;
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = cIntro + e.getMessage();
                return null;
            }
            return null;
        }
        /**
         * Dismisses the progress dialog itself, then reports an error through AvisoSale or asks
         * for confirmation like the other tasks.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            myBBTAdapter.close();
            String cMensa = "", cMensa1 = "";
            progress.dismiss();
            Retardo(piRetardoBT);
            myBBTAdapter.close();
            cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 5:
                case 6:
                    cMensa1 = "(Abriendo dispositivo)";
                    break;
                case 9:
                    cMensa1 = "(Cerrando dispositivo)";
                    break;
                case 3:
                case 4:
                    cMensa1 = "(Buscando dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1 = "(Imprimiendo en dispositivo)";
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
     * First background stage for both outputs: for Bluetooth it finds the device, opens it unless
     * the type is 3, whose Sewoo port findBT already connected, and loads the rows; for PDF it
     * only loads the rows. onPostExecute then shows any error or starts the output stage.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress2.setIndeterminate(true);
            progress2.show();
        }
        /**
         * Codes set here replace those from findBT and openBT: 4 with a fixed text when no device
         * was found, 3 when the device could not be opened.
         */
        protected Integer doInBackground(String... parametros) {
            if (plBT) {
                plFind = findBT();
                if (plFind) {
                    // printer type 3 needs no open connection
                    if (oAgente.getImpresora()!=3){
                         plOpen = openBT();
                    }
                    else{
                        plOpen=true;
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

        /**
         * Here code 3 is labelled as a connection error, unlike in the print tasks. plBT and plPDF
         * are cleared only when no error occurred; on error the flow ends through AvisoSale and
         * its Salida.
         */
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            String cMensa = "";

            progress2.dismiss();
            Retardo(piRetardoBT);
            cMensa = pcERROR_MENS;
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

            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                // ImpresionBT runs on the main thread, and for the Epson paths the table query and
                // the send happen on it as well.
                if (plBT) {
                    ImpresionBT();
                }else if (plPDF){
                    new CreandoPDF().execute();
                }
                plPDF=false;
                plBT=false;
            }
        }
    }

}
