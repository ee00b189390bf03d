/*
 * Prints the settlement report that other screens leave as rows in the TmpImp table. It goes
 * either to a Bluetooth printer of one of several kinds, or into a PDF that is then opened in a
 * viewer. onCreate opens the database, reads preferences, the general record and the agent, splits
 * the body rows into pages and prepares the ePOS2 printer object. Unless FrmStart.lshSiPDF is set,
 * it then starts the Bluetooth path at once: Hilo finds and opens a paired device, and ImpresionBT
 * starts one AsyncTask chosen by printer type and licence code. The tasks share the Bluetooth
 * streams, the page table, the error code and message pair, and the printed-line counter.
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

import androidx.core.content.FileProvider;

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
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Implements ReceiveListener so the ePOS2 SDK can report the end of a print job through
 * onPtrReceive, which then disconnects and leaves the screen. Most state lives in fields because
 * the AsyncTasks, the listener thread and the dialog callbacks all read and write it. A task is
 * started once per button press or automatic start, and each task uses the fields that the search
 * in Hilo filled just before it.
 */
public class FrmImpriLiquida extends Activity implements ReceiveListener {

    /*********************************************
     * GENERAL
     ********************************************/
    private Dialog customDialog = null;
    /**
     * Set only by DialogoAviso when it shows the Yes/No buttons. Its callback throws on every
     * message it receives, and that throw is how the No button ends the nested Looper.loop()
     * started by DialogoAviso.
     */
    private Handler handler = null;
    /**
     * Helper and database opened by AbrirBD on the UI thread and closed in Salida. TestOcupa and
     * createReceiptData query this connection; the PDF task and the Bluetooth print tasks open
     * their own helper on their background thread instead.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    public  int  piNumCamposMinimo = 0;
    /**
     * Error code and message written by findBT, openBT, Hilo and the print tasks, and read in each
     * onPostExecute. A non-blank message, not the code, decides whether an error is shown; the
     * code only picks a context prefix. ImpresionBT clears both before a print starts, so a search
     * error is never reported twice.
     */
    private Integer piERROR_CODE=0;
    private String pcERROR_MENS="";
    /**
     * Number of body lines to print on each page, filled by TestOcupa from index 0 without gaps;
     * the first zero entry marks the end. ImprimiendoBT walks the table, and a zero in the next
     * slot tells it that the current page is the last. Example: 100 body lines with 42 per page
     * give 42, 42, 16 and then zeros.
     */
    private int [] piLinporPag = new int[50];
    /**
     * Body lines that fit on one page once the header, footer, cut and ink-footer lines are taken
     * out of the page length. TestOcupa computes it, and ImprimiendoBT pads short pages up to it
     * so the footer starts at the same height.
     */
    private int piHueco=0;
    /**
     * Set once a task that relies on the listener thread has written all its data. The listener
     * then flushes the stream, dismisses the progress dialog and stops. beginListenForData resets
     * it, so each print waits for its own signal.
     */
    private boolean plEmpieza=false;
    /**
     * Set after a print task finishes sending without an exception. From then on the Salir button
     * asks for confirmation instead of leaving at once.
     */
    private boolean plImprimiendo=false;
    /**
     * Full paths of the PDF and its logo, set by CargaPath. CreandoPDF2 writes pcNomFac and
     * AbrirPDF opens it, so CargaPath must succeed before either runs.
     */
    private String pcNomFac;
    private String pcNomLogo;

    private Button btnEmail,btnSalir;
    private ImageButton imgBT,imgPDF;
    private TextView tvTitu,tvPedido;
    private LinearLayout lyEmail;

    //PARAMETROS
    private String pcShLicencia;
    /**
     * piRetardoBT and piRetardoBTli are millisecond delays read by CargaRetardoBT: the first
     * before Bluetooth steps, the second after each line sent, skipped when zero. piXXPapel,
     * piXXCab, piXXLin, piXXPie, piXXCorte and piXXPieTinta are line counts computed in TestOcupa.
     * piZplAlt is the label length taken from the "altura" extra.
     */
    private int    piRetardoBT,piRetardoBTli,piXXPapel, piXXCab, piXXLin, piXXPie,piXXCorte,piXXPieTinta,piZplAlt;
    /**
     * Results of the last Hilo run: plFind comes from findBT, and plOpen comes from openBT or is
     * forced to true for printer type 3. ImpresionBT starts nothing unless both are true.
     */
    private boolean plFind=false,plOpen=false,plSD;

    //IMPRESION
    private General oGeneral;
    /**
     * Loaded once in onCreate. oAgente.getImpresora() selects the printer family in findBT, Hilo
     * and ImpresionBT, and getLinImp() gives the page length used by TestOcupa.
     */
    private Agente oAgente;
    private GestorGeneral  gestorGEN;
    private GestorAgente gestorAGE;
    /**
     * Set by findBT to "BT:" followed by the address of the matched device. connectPrinter passes
     * it to the ePOS2 connect call, so it stays empty when no paired device matched and the
     * connect then fails.
     */
    private String pcDirEpson="";
    /**
     * Runs the Sewoo RequestHandler for printer type 3. findBT starts it, and interrupts an older
     * live one first; Salida interrupts it before disconnecting the port.
     */
    private Thread hThread;
    /**
     * Static, so one ePOS2 printer object is shared by every instance of this activity.
     * initializeObject replaces it on each onCreate, and the ePOS2 methods check it for null
     * before use.
     */
    public static Printer mPrinter = null;
    /**
     * Count of body rows already sent or drawn. The next page resumes from it: the print tasks
     * skip rows whose fiImpLin is not above it, and the PDF, which starts the count at 1, skips
     * rows below it. Resuming works when fiImpLin numbers the body rows 1, 2, 3 and so on in the
     * query's order.
     */
    private int piLinYaImp;

    //TIPOS IMPRESORAS BT
    private static String[] pcTiposBT = new String[] {
            "BT-PTR", "BT-200","BT-100", "BT230", "BT220","XXXXJ", "Mobile Printer","MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","TM-P20","SW_","K419_6688","XXZ"
    };

    //FORMA PDF
    private Font arial,arialSmall,arial15,arial20 ;
    /**
     * progress covers printing and PDF creation; progress2 covers the device search in Hilo. Hilo
     * dismisses progress2 before ImpresionBT starts a task that shows progress.
     */
    private ProgressDialog progress,progress2;
    /**
     * State of the listener thread started by beginListenForData. readBuffer collects bytes up to
     * a newline, and readBufferPosition is its next free slot. stopWorker is volatile because the
     * print tasks, their onPostExecute methods and closeBT set it from other threads to end the
     * loop.
     */
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    volatile boolean stopWorker;
    /**
     * Printer variant flags set by findBT on the Hilo background thread and read by ImpresionBT on
     * the UI thread, hence volatile.
     */
    volatile boolean plSewooGrande=false;
    volatile boolean plK419=false;
    /**
     * Pause in milliseconds between disconnect retries in disconnectPrinter while the SDK reports
     * it is still processing.
     */
    private static final int DISCONNECT_INTERVAL = 500;

    //BLUETOOTH
    BluetoothAdapter mBluetoothAdapter;
    /**
     * RFCOMM socket and streams opened by openBT for printer types other than 3. Type 3 goes
     * through bluetoothPort and escposPrinter instead. Salida closes whichever of them exist.
     */
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    private BluetoothPort bluetoothPort;
    private ESCPOSPrinter escposPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with another print screen; both labels are overwritten just below.
        setContentView(R.layout.pantalla_impri_inventario);

        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);
        // The "altura" extra is read for every printer type, but only ImprimiendoBT2ZPL uses it,
        // as the ^LL label length. getExtras() is dereferenced directly, so the starting intent
        // has to carry extras.
        piZplAlt = getIntent().getExtras().getInt("altura");

        tvTitu = (TextView)findViewById(R.id.tvTitu);
        tvPedido = (TextView)findViewById(R.id.tvpedido);
        tvTitu.setText("Liquidacion");
        tvPedido.setText("Liquidacion");

        btnSalir = (Button)findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // While output may still be coming out of the printer, leaving needs confirmation.
                // DialogoAviso's Si button calls Salida itself, so this listener returns without
                // leaving; No keeps the screen open.
                if (plImprimiendo){
                    DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true, true, true);
                    return;
                }
                // Salida closes the Bluetooth resources and the database before finish(), so this
                // is the normal exit path.
                Salida();
            }
        });

        imgBT = (ImageButton)findViewById(R.id.imgBt);
        imgBT.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View view) {
                // Starting a Bluetooth print hides the PDF button for the rest of this screen.
                // Hilo then searches for the device in the background and calls ImpresionBT only
                // when no error message was left.
                imgPDF.setVisibility(View.GONE);
                new Hilo().execute();
            }
        });

        imgPDF = (ImageButton)findViewById(R.id.imgmail);
        imgPDF.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View view) {
                // CargaPath must fill pcNomFac and pcNomLogo before CreandoPDF2 runs. The button
                // is disabled so a second tap cannot start another task that writes the same file.
                if (CargaPath()) {
                    imgBT.setVisibility(View.GONE);
                    imgPDF.setEnabled(false);
                    new CreandoPDF2().execute();
                }else{
                    // AvisoSale's Aceptar button calls Salida, so a path failure ends the screen.
                    AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.", "");
                }
            }
        });

        // boton aceptar: cierra la pantalla
        btnEmail = (Button) findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        // The email area starts hidden and nothing in this class shows it again.
        lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
        lyEmail.setVisibility(View.GONE);

        // Each load step needs the one before it: the database for the managers, the managers for
        // the general record, and the general record's getAge() for the agent. CargaRetardoBT and
        // leeParametros run before TestOcupa because TestOcupa reads pcShLicencia. Any failure
        // shows a blocking Aviso, and nothing after it is prepared.
        if (AbrirBD()){
            CargaRetardoBT();
            leeParametros();
            if (CargaGestores()){
                if (CargaGenerales())
                    if(CargaAgente()) {
                        // When the Printer constructor throws, mPrinter keeps its previous value,
                        // which is null unless an earlier instance of this screen set it; the
                        // ePOS2 steps then return false.
                        initializeObject();
                        // TestOcupa fills piHueco and piLinporPag here, before any print task
                        // runs. Its counters only ever add, so it must run exactly once per
                        // instance.
                        TestOcupa();
                        // Without the PDF option the print starts immediately, as if the Bluetooth
                        // button had been tapped; that tap also hides the PDF button.
                        if (!FrmStart.lshSiPDF){
                            imgBT.performClick();
                        }
                    }else{
                        Aviso("Error Cargando Agente");
                    }
                else
                    Aviso("Error Cargando Generales");
            }else{
                Aviso("Error Cargando gestores");
            }
        }else{
            Aviso("No existe BD");
        }
    }

    /**
     * Starts one print routine after Hilo found and opened a device; it runs on the UI thread from
     * Hilo.onPostExecute. Type 1: licence "HIE" uses the ePOS2 sequence, a K419 device uses
     * ImprimiendoBT_1, anything else uses ImprimiendoBT. Type 2: licence "HEV" in
     * FrmStart.cshLicencia uses ZPL, otherwise ImprimiendoBT2. Type 3: an "SW_" device uses
     * ImprimiendoBT3_1, otherwise ImprimiendoBT3. Type 4 uses ePOS2. Any other type prints
     * nothing.
     */
    private void ImpresionBT() {
        // Clearing the error pair here matters because each task's onPostExecute treats any
        // leftover message as a failure of its own run.
        piERROR_CODE=0;
        pcERROR_MENS="";

        // Both flags come from the latest Hilo run; if either is false Hilo has already reported
        // the error, so nothing happens here.
        if (plFind)
            if (plOpen) {
                if (oAgente.getImpresora() != 3) {
                    // Type 3 talks through the Sewoo port, not mmInputStream, so only the other
                    // types start the listener. The listener has to exist before a task sets
                    // plEmpieza, because for ImprimiendoBT, ImprimiendoBT2 and ImprimiendoBT2ZPL
                    // it is what closes the progress dialog.
                    beginListenForData();
                }
                // For type 1 the licence comes from the preferences read by leeParametros, while
                // for type 2 it comes from FrmStart.cshLicencia.
                if (oAgente.getImpresora()==1) {
                    if (pcShLicencia.trim().equals("HIE")) {
                        // runPrintReceiptSequence runs synchronously on the UI thread. Its boolean
                        // result is not used here, so a failed build or send shows no message; a
                        // successful send ends later in onPtrReceive.
                        runPrintReceiptSequence();
                    }else{
                        if (plK419) {
                            new ImprimiendoBT_1().execute();
                        }else{
                            new ImprimiendoBT().execute();
                        }
                    }
                }
                else if (oAgente.getImpresora()==2) {
                    if (FrmStart.cshLicencia.equals("HEV")) {
                        new ImprimiendoBT2ZPL().execute();
                    }else{
                        new ImprimiendoBT2().execute();
                    }
                }
                else if (oAgente.getImpresora()==3){
                    if (plSewooGrande) {
                        new ImprimiendoBT3_1().execute();
                    }else{
                        new ImprimiendoBT3().execute();
                    }
                }
                else if (oAgente.getImpresora()==4)
                {
                    // Type 4 uses the same ePOS2 sequence as licence "HIE" on type 1, connecting
                    // to the "BT:" address found by findBT.
                    runPrintReceiptSequence();
                }
            }
    }

    /**
     * Runs on the Hilo background thread. It scans the bonded devices for the first whose name
     * contains one of pcTiposBT, keeps it in mmDevice and pcDirEpson, and sets the variant flags.
     * For printer type 3 it also connects the Sewoo BluetoothPort and starts its RequestHandler
     * thread. It returns true only when a device matched. Errors go into piERROR_CODE and
     * pcERROR_MENS, although Hilo overwrites them when this returns false.
     */
    private boolean findBT() {
        boolean lRes=false;
        try {
            // piRetardoBT is read from preferences and defaults to 0, in which case this and the
            // later pauses return at once.
            Retardo(piRetardoBT);

            // The port instance is fetched before the scan because, for type 3, the connect call
            // happens inside the scan as soon as a device matches.
            if (oAgente.getImpresora() == 3) {
                bluetoothPort = BluetoothPort.getInstance();
            }
            // Get the local Bluetooth adapter

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the adapter is null, then Bluetooth is not supported
            if (mBluetoothAdapter == null) {
                piERROR_CODE=1;
                pcERROR_MENS="No bluetooth adapter available";
                return lRes;
            }

            // Asking the user to enable Bluetooth does not wait for the answer. The scan continues
            // at once with whatever getBondedDevices returns, which is an empty set while the
            // adapter is off.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            // Only paired devices are considered; no discovery is started, so the printer must
            // already be paired in the system settings.
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            lRes=false;
            Retardo(piRetardoBT);
            // With no paired devices nothing inside this block runs, so the method returns false
            // without setting a code; Hilo then reports the search failure.
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (!lRes) {
                        int iTiposIMP = pcTiposBT.length;
                        for (int i = 0; i < iTiposIMP; i++) {
                            // The pause runs once for every device and name pair. With piRetardoBT
                            // at 100 ms, a device that matches none of the 15 names costs 15 x 100
                            // = 1500 ms before the next device is tried.
                            Retardo(piRetardoBT);
                            String cTipoBT = pcTiposBT[i];
                            // The device loop is the outer one, so the first bonded device, in the
                            // set's iteration order, whose name contains any entry wins. The order
                            // of pcTiposBT does not change which device is chosen. A device whose
                            // name is null throws here, and the NullPointerException handler then
                            // ends the search with code 3.
                            if (device.getName().indexOf(cTipoBT) != -1) {
                                mmDevice = device;
                                // The "BT:" prefix makes the address usable as the target of the
                                // ePOS2 connect call in connectPrinter.
                                pcDirEpson = "BT:" + device.getAddress();
                                // plK419 and plSewooGrande are recomputed on every match, so a
                                // value from an earlier search never carries over to a different
                                // device.
                                if (device.getName().indexOf("K419_6688") != -1){
                                    plK419 = true;
                                }else{
                                    plK419 = false;
                                }
                                // The Sewoo port is connected only for type 3; the other types
                                // open a raw socket later in openBT.
                                if (oAgente.getImpresora() == 3) {
                                    if (device.getName().indexOf("SW_") != -1) {
                                        plSewooGrande = true;
                                    } else {
                                        plSewooGrande = false;
                                    }

                                    // A connect failure here throws into the general handler
                                    // below, which makes the whole search fail with code 4. That
                                    // is also why Hilo skips openBT for type 3.
                                    bluetoothPort.connect(mmDevice);
                                }
                                lRes = true;
                                // break leaves only the name loop; the !lRes test above lets the
                                // remaining devices pass through without checks.
                                break;
                            }
                        }
                    }
                }
                // This message is later replaced by Hilo's own "No encuentra dispositivo" text.
                if (!lRes) {
                    piERROR_CODE=2;
                    pcERROR_MENS="Modelos (BT-PTR/BT-200/BT230) no encontrados";
                }
                // The RequestHandler thread is started whenever some device is paired, even if
                // none matched. An older live one is interrupted before the new one starts.
                if (oAgente.getImpresora() == 3) {
                    if (hThread != null && hThread.isAlive()) hThread.interrupt();
                    RequestHandler rh = new RequestHandler();
                    hThread = new Thread(rh);
                    hThread.start();
                }
            }
        } catch (NullPointerException e) {
            // Both handlers record the failure and show a toast. The toast is posted through
            // runOnUiThread because this method runs on a background thread.
            piERROR_CODE=3;
            pcERROR_MENS="Buscando Dispositivo " + e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FrmImpriLiquida.this, "ERROR 17:  " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            piERROR_CODE=4;
            pcERROR_MENS="Buscando Dispositivo " + e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FrmImpriLiquida.this, "ERROR 18:  " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        return lRes;
    }

    /**
     * Opens an RFCOMM socket to mmDevice using the serial port UUID and keeps its streams in
     * mmOutputStream and mmInputStream. If connect throws an IOException it tries once more with a
     * new socket. It returns true only if a connect and both stream calls succeeded; findBT must
     * have set mmDevice first.
     */
    private boolean openBT() {
        boolean lRes=false;
        try {
            // The pause before and after socket creation uses the same piRetardoBT delay as the
            // search.
            Retardo(piRetardoBT);
            // Standard SerialPortService ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            try {
                // A failure here is ignored and mmSocket keeps its previous value. On a first run
                // that value is null, and the next call then lands in the NullPointerException
                // handler with code 5.
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            }catch(Exception ignored){}
            Retardo(piRetardoBT);
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }
            // Streams are taken only after a successful connect, so lRes never becomes true with a
            // disconnected socket.
            try {
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
                lRes=true;
            } catch (IOException e) {
                // Segundo intento con un socket nuevo
                try {
                    // The retry builds a fresh socket instead of reusing the failed one.
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                    lRes=true;
                } catch (Exception ext) {
                    // Only the message is set when the retry fails. The code stays as it was, and
                    // Hilo sets code 3 because this method returns false.
                    pcERROR_MENS="Abriendo Dispositivo " + e.getMessage();
                }
            }
        }
        catch (NullPointerException e) {
            piERROR_CODE=5;
            pcERROR_MENS="Abriendo Dispositivo " + e.getMessage();
        }
        catch (Exception e) {
            piERROR_CODE=6;
            pcERROR_MENS="Abriendo Dispositivo " + e.getMessage();
        }
        return lRes;
    }

    /**
     * Stops the listener loop and closes both streams and the socket. A null field or a failing
     * close only prints a stack trace, and every close after the failing one is skipped.
     */
    void closeBT() throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //BLUETOOTH EPSON
    public void pSUBRASI() throws IOException{
        // Writes the three bytes 0x1B, '-', 1 to the open stream; pSUBRANO sends the same sequence
        // ending in 0. The print routines wrap each line flagged "s" between the two calls.
        mmOutputStream.write(0x1B);
        mmOutputStream.write('-');
        mmOutputStream.write(1);
    }

    public void pSUBRANO() throws IOException{
        mmOutputStream.write(0x1B);
        mmOutputStream.write('-');
        mmOutputStream.write(0);
    }

    /**
     * One-byte pair sent around lines flagged "d" in ImprimiendoBT: 0x0E before the text and 0x14
     * after it.
     */
    public void pDOBLESI() throws IOException{
        mmOutputStream.write(0x0E);
    }

    public void pDOBLENO() throws IOException{
            mmOutputStream.write(0x14);
    }

    /**
     * Above 1, it writes 0x1B, 0x61 and iVeces - 1 as one byte, then one line of 60 spaces with a
     * newline. A count of exactly 1 sends only that line, and zero or a negative count sends
     * nothing, so callers may pass a difference that came out negative. OutputStream.write(int)
     * sends only the low 8 bits, so a count of 300 goes out as 299 & 0xFF = 43.
     */
    public void pSALTA (int iVeces) throws IOException {
        String c1 = MdShared.Repite(" ", 60);
        try {
            // MdShared.Repite builds the 60-space text that makes up the one line written in both
            // branches.
            if (iVeces > 1) {
                mmOutputStream.write(0x1B);
                mmOutputStream.write(0x61);
                mmOutputStream.write((char) (iVeces - 1));
                c1 = c1 + '\n';
                mmOutputStream.write(c1.getBytes());
            } else if (iVeces == 1) {
                c1 = c1 + '\n';
                mmOutputStream.write(c1.getBytes());
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread that polls mmInputStream for bytes coming back from the printer. Complete
     * lines are cut at each newline and handed to an empty Runnable on the handler, so nothing is
     * done with their content. When no bytes are waiting and plEmpieza is set, it flushes the
     * output, dismisses the progress dialog and stops. Otherwise it runs until stopWorker is set
     * elsewhere or a read fails.
     */
    void beginListenForData() {
        try {
            // The Handler binds to the calling thread's looper. ImpresionBT runs from
            // Hilo.onPostExecute, so that is the UI thread.
            final Handler handler = new Handler();
            // this is the ASCII code for a newline character
            final byte delimiter = 10;
            // Resetting these before the thread starts means a second print begins with an empty
            // buffer and waits for its own plEmpieza.
            stopWorker = false;
            plEmpieza = false;
            readBufferPosition = 0;
            // readBuffer holds 1024 bytes, collected between newlines.
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            // available() does not block, so the loop polls continuously while
                            // there is nothing to read.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                // Only the bytes already reported as available are read, so read
                                // returns without waiting.
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // Byte 10 ends a line: the bytes collected so far become one
                                    // array and the write position restarts at zero. The newline
                                    // itself is not stored.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;
                                        // The posted Runnable is empty, so received lines are
                                        // discarded after being split.
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }else{
                                // Sin datos pendientes: si ya se envio la impresion, se cierra la espera
                                if (plEmpieza) {
                                    // This check runs only when no bytes are waiting, so replies
                                    // still arriving delay the close. The K419 and ePOS2 paths
                                    // never set plEmpieza; ImprimiendoBT_1 closes the dialog
                                    // itself, and the ePOS2 path never shows it.
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    progress.dismiss();
                                }
                            }
                        } catch (IOException ex) {
                            // A failure in available, read or flush ends the loop without
                            // reporting anything.
                            stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps the calling thread. It is also called from onPostExecute methods on the UI thread,
     * where it blocks the UI for that long. A delay of 0 returns at once, and an interrupt or an
     * invalid value is swallowed and only shortens the pause.
     */
    public void Retardo(int milisegundos){
        try {
            Thread.sleep(milisegundos);
        }
        catch (Exception e) {
        }
    }

    // Sustituye Ñ/ñ por N/n
    private String ISOESP(String cVar) throws UnsupportedEncodingException {
        // Encodes the text to ISO-8859-1, where the two letters named above are the single bytes
        // 0xD1 and 0xF1, swaps those bytes and decodes again. Characters outside ISO-8859-1 come
        // back as '?', because getBytes replaces what the charset cannot encode. The result is
        // later written with getBytes() in the platform charset, so other accented letters still
        // go out as several bytes.
        String s = new String(cVar);
        byte cRes[];
        // The charset name is fixed, so the UnsupportedEncodingException in the signature cannot
        // be thrown by this line on a standard Java runtime.
        cRes=s.getBytes("ISO-8859-1");
        byte eHe =(byte) 0x4e;
        byte ehe =(byte) 0x6e;
        for(int x=0;x< cRes.length;x++){
            // Both comparisons use the signed byte value, so the casts are needed: 0xD1 as a byte
            // is negative.
            if (cRes[x] ==(byte) 0xd1){
                cRes[x]=eHe;
            }
            if (cRes[x] ==(byte) 0xf1){
                cRes[x]=ehe;
            }
        }
        // Decoding with the same charset maps every byte back to exactly one character, so the
        // length is unchanged.
        s = new String(cRes, "ISO-8859-1");
        return s;
    }

    /**
     * Page header for the PDF. It wraps TipoDocu's table in one zero-padding cell of a full-width
     * single-column table, so the header box spans the margins. The fonts are fields that
     * CreandoPDF2 sets before it builds the first header.
     */
    private Element CABPDF(int iPag) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100.0f);
        table.getDefaultCell().setBorderWidth(0.5f);

        // TipoDocu builds the inner table with the date, the agent and the page number passed in.
        Element element=TipoDocu(iPag);
        PdfPCell cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);
        return table;
    }

    /**
     * Builds a grey label row and, below it, a 72 pt tall cell with three lines: the title with
     * today's date, the agent code and name, and the page number.
     */
    private Element TipoDocu(int iPag) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell;
        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill((float) 0.85);
        cell.setBorderWidth((float) 0.3);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth((float) 0.3);
        // The fixed height keeps the header the same size on every page, whatever the length of
        // the agent name.
        cell.setFixedHeight(72f);

        String c1 = "Liquidacion " + getFechaActual();
        // The agent code is padded to three places, so code 7 prints as "  7", and the whole line
        // is passed through MdShared.RPAD with 195.
        String c2 = MdShared.RPAD("Agente: " + String.format(Locale.getDefault(),"%3d", oAgente.getCodigo()) + " - " + oAgente.getNom(), 195);
        String c3 = "Página: " + String.format(Locale.getDefault(),"%3d", iPag);
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial15));
        p.add(new Phrase(c2 + '\n', arial));
        p.add(new Phrase(c3 + '\n', arial));
        cell.addElement(p);

        table.addCell(cell);
        return table;
    }

    /**
     * Returns a cell with no padding and a thin border that spans the given columns and rows;
     * CABPDF uses it as the frame of the header.
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth((float) 0.3);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }

    /**
     * One full-width grey cell with c1 centred in the small font. It is drawn for every row whose
     * first text column is "T", with the second column as its text.
     */
    private Element CabeceraPart(String c1) {
        float[] columnWidths = new float[1];
        columnWidths[0] = 100;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell(new Paragraph(c1, arialSmall));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);
        return table;
    }

    /**
     * Grey title row with seven columns. PdfPTable treats the widths as relative, so
     * 14+15+14+15+14+14+14 = 100 gives the second and fourth columns 15% and the others 14% of the
     * page width. The first column is left aligned and the rest right aligned, matching
     * LINEAPDFDesglose.
     */
    private Element TituDesglose(String c1, String c2, String c3, String c4, String c5, String c6, String c7) {
        float[] columnWidths = new float[7];
        columnWidths[0] = 14;
        columnWidths[1] = 15;
        columnWidths[2] = 14;
        columnWidths[3] = 15;
        columnWidths[4] = 14;
        columnWidths[5] = 14;
        columnWidths[6] = 14;
        // The widths array fixes the column count at seven, so exactly seven cells are added to
        // complete the row.
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);

        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c5, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c6, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c7, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return table;
    }

    /**
     * Three equal relative widths, 25 each out of 75, give thirds of the page. Text is left
     * aligned in the first column and right aligned in the other two, the same layout as
     * LINEAPDFCobyGas.
     */
    private Element TituCobyGas(String c1, String c2, String c3) {
        float[] columnWidths = new float[3];
        columnWidths[0] = 25;
        columnWidths[1] = 25;
        columnWidths[2] = 25;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);

        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return table;
    }

    /**
     * Four columns at 40/20/20/20 percent, the first two left aligned and the last two right
     * aligned. It draws the titles of N and Q rows, and of L title rows whose first text column is
     * not "R".
     */
    private Element TituDocYArt(String c1, String c2, String c3, String c4) {
        float[] columnWidths = new float[4];
        columnWidths[0] = 40;
        columnWidths[1] = 20;
        columnWidths[2] = 20;
        columnWidths[3] = 20;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        return table;
    }

    /**
     * Same seven widths as TituDesglose, but the second column is also left aligned here, matching
     * LINEAPDFResumen.
     */
    private Element TituResumen(String c1, String c2, String c3, String c4, String c5, String c6, String c7) {
        float[] columnWidths = new float[7];
        columnWidths[0] = 14;
        columnWidths[1] = 15;
        columnWidths[2] = 14;
        columnWidths[3] = 15;
        columnWidths[4] = 14;
        columnWidths[5] = 14;
        columnWidths[6] = 14;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);

        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c5, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c6, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c7, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return table;
    }

    /**
     * Three columns at 15/45/40 percent, all left aligned. LINEAPDFNovisitado draws the data rows
     * with the last column right aligned instead.
     */
    private Element TituLinSinvisita(String c1, String c2, String c3) {
        float[] columnWidths = new float[3];
        columnWidths[0] = 15;
        columnWidths[1] = 45;
        columnWidths[2] = 40;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setPadding((float) 2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        return table;
    }

    /**
     * Data row for breakdown lines, with the widths and alignment of TituDesglose. Borders are
     * zero on every side, so data rows print as plain text under the grey title rows.
     */
    private Element LINEAPDFDesglose(String c1, String c2, String c3, String c4, String c5, String c6, String c7) {
        float[] columnWidths = new float[7];
        columnWidths[0] = 14;
        columnWidths[1] = 15;
        columnWidths[2] = 14;
        columnWidths[3] = 15;
        columnWidths[4] = 14;
        columnWidths[5] = 14;
        columnWidths[6] = 14;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c5, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c6, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c7, arial));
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
     * Borderless row with the 40/20/20/20 layout of TituDocYArt; it receives the first four text
     * columns of the row.
     */
    private Element LINEAPDFDocyArt(String c1, String c2, String c3, String c4) {
        float[] columnWidths = new float[4];
        columnWidths[0] = 40;
        columnWidths[1] = 20;
        columnWidths[2] = 20;
        columnWidths[3] = 20;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);

        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4, arial));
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
     * Borderless row in thirds, with the same alignment as TituCobyGas.
     */
    private Element LINEAPDFCobyGas(String c1, String c2, String c3) {
        float[] columnWidths = new float[3];
        columnWidths[0] = 25;
        columnWidths[1] = 25;
        columnWidths[2] = 25;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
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
     * Borderless seven-column row with the widths and alignment of TituResumen.
     */
    private Element LINEAPDFResumen(String c1, String c2, String c3, String c4, String c5, String c6, String c7) {
        float[] columnWidths = new float[7];
        columnWidths[0] = 14;
        columnWidths[1] = 15;
        columnWidths[2] = 14;
        columnWidths[3] = 15;
        columnWidths[4] = 14;
        columnWidths[5] = 14;
        columnWidths[6] = 14;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c5, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c6, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c7, arial));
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
     * Borderless row at 15/45/40 percent; only the last column is right aligned.
     */
    private Element LINEAPDFNovisitado(String c1, String c2, String c3) {
        float[] columnWidths = new float[3];
        columnWidths[0] = 15;
        columnWidths[1] = 45;
        columnWidths[2] = 40;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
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
     * One borderless full-width cell; incident rows show only their first text column.
     */
    private Element LINEAPDFIncidencia(String c1) {
        float[] columnWidths = new float[1];
        columnWidths[0] = 100;
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        return table;
    }


    /**
     * Current device time as HH:mm:ss in the default time zone. A new formatter on every call
     * means no SimpleDateFormat instance is shared between threads.
     */
    public static String getHoraActual() {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return formateador.format(ahora);
    }

    /**
     * Today's date as dd/MM/yyyy, used in the PDF header title. A formatter is created on every
     * call, as in getHoraActual.
     */
    public static String getFechaActual() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());
        return cFecha;
    }

    /**
     * Reads the licence code from the "parametros" preferences. An empty default means none of the
     * licence checks ("HIE", "ALI", "CML", "DSG") match; the checks trim it first.
     */
    public void leeParametros(){
        SharedPreferences prefe;
        prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        pcShLicencia = prefe.getString("licencia","");

    }

    /**
     * Releases everything the print paths may have opened, then closes the database and finishes.
     * The Sewoo handler thread is interrupted before its port disconnects, and the output is
     * flushed before it is closed. All the closes share one try, so an exception skips the
     * remaining closes, but the database is still closed and finish still runs.
     */
    private void Salida(){
        try {
            // bluetoothPort is set only on the type 3 path, so for other types this step is
            // skipped.
            if (bluetoothPort!=null){
                if (hThread != null && hThread.isAlive()) hThread.interrupt();
                bluetoothPort.disconnect();
            }
            if (mmOutputStream!=null){
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if (mmInputStream!=null){
                mmInputStream.close();
            }
            if (mmSocket!=null){
                mmSocket.close();
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();

        }
        // db and myBDAdapter come from AbrirBD; the print tasks close their own helpers in
        // onPostExecute.
        if (db!=null)
            db.close();
        myBDAdapter.close();
        finish();

    }

    /**
     * Creates the helper and opens a writable database. Any exception returns false, and onCreate
     * then stops with a message.
     */
    public boolean AbrirBD(){
        try{

            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch(Exception e){
            return false;
        }

    }

    /**
     * Both managers are built on the shared db, so AbrirBD must succeed first.
     */
    private boolean CargaGestores() {
        try{
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            return true;
        }catch(Exception e){
            return false;
        }

    }

    /**
     * Returns false both on an exception and when leeGeneral returns null, so CargaAgente can rely
     * on oGeneral.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();

        } catch (Exception e) {
            return false;
        }
        return (oGeneral !=null);
    }

    /**
     * Looks up the agent whose code is stored in the general record; a missing agent returns
     * false.
     */
    private boolean CargaAgente(){
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());

        } catch (Exception e) {
            return false;
        }
        return (oAgente !=null);
    }

    //DIALOGOS
    public void Aviso(String cMensaje) {
        // A background task calls it too: the dialog is then built on the UI thread.
        if (MdShared.PasaAlHiloUI(this, () -> Aviso(cMensaje))) {
            return;
        }
        //crear alerta

        AlertDialog.Builder builder = new AlertDialog.Builder(FrmImpriLiquida.this);
        // Builds a non-cancelable message box whose only button closes it.
        builder.setTitle("Teradroid (Demosoft)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        // Cancelling and dismissing only close the dialog. Nothing here ends the nested loop
        // below.
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Bloqueo la ejecucion
        try {
            // Looper.loop() runs a nested message loop on the UI thread, so events keep being
            // processed but the code after this call waits. The call returns only when a
            // RuntimeException escapes a dispatched message and this catch swallows it.
            Looper.loop();
        } catch (RuntimeException e2) {
        }

    }



    /**
     * Both delays default to 0, which skips the per-line pause and makes Retardo return at once.
     */
    public void CargaRetardoBT(){
        SharedPreferences prefe;
        prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        piRetardoBT = prefe.getInt("retardobt",0);
        piRetardoBTli = prefe.getInt("retardobtli",0);

    }

    //PDF
    private class CreandoPDF2 extends AsyncTask<String, Integer, Integer>
    {
        /**
         * The task opens its own database helper on the background thread and closes the database
         * in onPostExecute.
         */
        private GestorBD myBBBDAdapter;
        private SQLiteDatabase dbb;
        @Override
        protected void onPreExecute()
        {
            // The dialog cannot be cancelled; onPostExecute dismisses it for both outcomes.
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // Writes the PDF to pcNomFac: the logo, then pages of body rows, each starting with a
            // CABPDF header. iPaginas - 1 full pages come from the first loop, and a last partial
            // page of the remaining rows follows. Rows are taken from TmpImp and each row's type,
            // condition flag and first text column choose its layout.
            Document document;
            int iMaxLin=40;
            int iPag=0;
            String c08="";

            myBBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBBDAdapter.getWritableDatabase();
            try {
                // The fonts are fields that every row builder reads, so they must be set before
                // the first CABPDF call below.
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                // Letter size with 36 pt, that is half-inch, margins on each side.
                document = new Document(PageSize.LETTER);
                document.setMargins(36, 36, 36, 36);

                FileOutputStream ficheroPdf;
                // The file is overwritten if it already exists, which is the case for a second PDF
                // on the same day.
                ficheroPdf = new FileOutputStream(pcNomFac);
                PdfWriter.getInstance(document, ficheroPdf);
                document.open();
                document.newPage();
                try {
                    // A missing logo file is skipped and the PDF is built without it.
                    // scaleAbsolute stretches any logo to 540 x 75 pt; 540 is the Letter width of
                    // 612 pt minus the two 36 pt margins.
                    Image image1 = Image.getInstance(pcNomLogo);
                    image1.scaleAbsolute(540f, 75f);
                    document.add(image1);
                }
                catch (FileNotFoundException ig){}
                // A blank paragraph separates the logo from the first page header.
                document.add(new Paragraph("     "));
                // Example: piXXLin 100 gives iPaginas 3 and iResto 20, so the loop draws two full
                // pages and the block after it the rest. Exactly 80 gives iPaginas 3 and iResto 0,
                // so only the loop runs. 30 gives iPaginas 1, the loop is skipped and one partial
                // page is drawn. 0 draws no header at all, only the logo.
                int iPaginas=(piXXLin / iMaxLin)+1;
                int iResto = piXXLin%iMaxLin;

                // Rows are counted from 1 here, so each page query keeps the rows whose fiImpLin
                // is at least this value.
                piLinYaImp = 1;

                // The full-page loop runs only when there is more than one page; otherwise the
                // partial page block draws everything.
                if (iPaginas > 1){
                    // TENGO QUE HACER Ipaginas-1 paginas completas. Luego la ultima con iresto lineas.
                    for (int i = 0; i < iPaginas-1; i++) {
                        int iLin=0;

                        iPag++;

                        // The page number in the header is the running page count, starting at 1.
                        Element CabeceraPDF = CABPDF(iPag);
                        document.add(CabeceraPDF);

                        //LINEAS
                        String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp " +
                                "WHERE " +
                                "TmpImp.fcImpTip = 'L' OR " +
                                "TmpImp.fcImpTip = 'M' OR " +
                                "TmpImp.fcImpTip = 'N' OR " +
                                "TmpImp.fcImpTip = 'R' OR " +
                                "TmpImp.fcImpTip = 'O' OR " +
                                "TmpImp.fcImpTip = 'P' OR " +
                                "TmpImp.fcImpTip = 'Q' " +
                                "ORDER BY fcImpTip, fiImpLin";

                        // The same query runs for every page and the cursor always starts at the
                        // first row; rows already drawn are skipped by the fiImpLin test below.
                        Cursor rdr1 = dbb.rawQuery(cQuery, null);

                        if (rdr1.moveToFirst()) {
                            do {
                                if (rdr1.getInt(1) >= piLinYaImp) //CODIGO DE LA LINEA DE TMP.
                                {
                                    // Columns are 0 type, 1 line number, 2 condition flag, 3 text,
                                    // 4 to 12 the text columns T1 to T9, and 13 the amount; c01 to
                                    // c08 take T1 to T8.
                                    String c01 = rdr1.getString(4).trim();
                                    String c02 = rdr1.getString(5).trim();
                                    String c03 = rdr1.getString(6).trim();
                                    String c04 = rdr1.getString(7).trim();
                                    String c05 = rdr1.getString(8).trim();
                                    String c06 = rdr1.getString(9).trim();
                                    String c07 = rdr1.getString(10).trim();
                                    c08 = rdr1.getString(11).trim();

                                    // The row type picks the layout. In most types a condition of
                                    // "s" marks a title row; otherwise the first text column acts
                                    // as a marker: "T" draws a part header from the second column,
                                    // an empty value a blank paragraph, anything else a data row.
                                    if (rdr1.getString(0).trim().equals("L"))//DATOS LINEA DOCUMENTO
                                    {
                                        if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                        {
                                            // L rows also use "R" for a breakdown title and "D"
                                            // for breakdown data. Those rows take columns two to
                                            // eight, because the first column holds the marker.
                                            if (rdr1.getString(4).trim().equals("R")) // LINEAS DESGLOSES
                                            {
                                                Element cabep = TituDesglose(c02, c03, c04, c05, c06, c07, c08);
                                                document.add(cabep);
                                            }
                                            else
                                            {
                                                Element docu = TituDocYArt(c01, c02, c03, c04);
                                                document.add(docu);
                                            }

                                        } else {
                                            if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                            {
                                                Element cabep = CabeceraPart(c02);
                                                document.add(cabep);
                                            }
                                            else
                                            {
                                                // An L row whose first column is neither "T", "D"
                                                // nor empty is drawn with the four-column document
                                                // layout.
                                                if (rdr1.getString(4).trim().equals("D")) // LINEAS DESGLOSE
                                                {
                                                    Element cabep = LINEAPDFDesglose(c02, c03, c04, c05, c06, c07, c08);
                                                    document.add(cabep);
                                                }
                                                else
                                                {
                                                    if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                    {
                                                        document.add(new Paragraph("     "));
                                                    }
                                                    else {
                                                        Element lindocu = LINEAPDFDocyArt(c01, c02, c03, c04);
                                                        document.add(lindocu);
                                                    }

                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // M rows use the three-column layout for both titles and
                                        // data.
                                        if (rdr1.getString(0).trim().equals("M"))//DATOS LINEA COBROS Y GAS
                                        {
                                            if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                            {
                                                Element CobyGas = TituCobyGas(c01, c02, c03);
                                                document.add(CobyGas);

                                            } else {
                                                if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                {
                                                    Element cabep = CabeceraPart(c02);
                                                    document.add(cabep);
                                                }
                                                else
                                                {
                                                    if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                    {
                                                        document.add(new Paragraph("     "));
                                                    }
                                                    else
                                                    {
                                                        Element linCobyGas = LINEAPDFCobyGas(c01, c02, c03);
                                                        document.add(linCobyGas);
                                                    }

                                                }
                                            }
                                        }
                                        else
                                        {
                                            // N rows use the four-column layout for both titles
                                            // and data.
                                            if (rdr1.getString(0).trim().equals("N"))//DATOS LINEA ARTICULOS
                                            {
                                                if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                                {
                                                    Element art = TituDocYArt(c01, c02, c03, c04);
                                                    document.add(art);

                                                } else {
                                                    if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                    {
                                                        Element cabep = CabeceraPart(c02);
                                                        document.add(cabep);
                                                    }
                                                    else
                                                    {
                                                        if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                        {
                                                            document.add(new Paragraph("     "));
                                                        }
                                                        else
                                                        {
                                                            Element linart = LINEAPDFDocyArt(c01, c02, c03, c04);
                                                            document.add(linart);
                                                        }

                                                    }
                                                }
                                            }
                                            else
                                            {
                                                // Q rows share the N layout exactly.
                                                if (rdr1.getString(0).trim().equals("Q"))//DATOS LINEA ARTICULOS AGRUPADOS
                                                {
                                                    if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                                    {
                                                        Element art = TituDocYArt(c01, c02, c03, c04);
                                                        document.add(art);

                                                    } else {
                                                        if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                        {
                                                            Element cabep = CabeceraPart(c02);
                                                            document.add(cabep);
                                                        }
                                                        else
                                                        {
                                                            if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                            {
                                                                document.add(new Paragraph("     "));
                                                            }
                                                            else
                                                            {
                                                                Element linart = LINEAPDFDocyArt(c01, c02, c03, c04);
                                                                document.add(linart);
                                                            }

                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    // O rows use the 15/45/40 layout.
                                                    if (rdr1.getString(0).trim().equals("O"))//DATOS LINEA NO VISITADOS
                                                    {
                                                        if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                                        {
                                                            Element resu = TituLinSinvisita(c01, c02, c03);
                                                            document.add(resu);

                                                        } else {
                                                            if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                            {
                                                                Element cabep = CabeceraPart(c02);
                                                                document.add(cabep);
                                                            }
                                                            else
                                                            {
                                                                if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                                {
                                                                    document.add(new Paragraph("     "));
                                                                }
                                                                else
                                                                {
                                                                    Element linResu = LINEAPDFNovisitado(c01, c02, c03);
                                                                    document.add(linResu);
                                                                }

                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // R rows use the seven-column summary layout, with
                                                        // columns one to seven, unlike the L breakdown rows.
                                                        if (rdr1.getString(0).trim().equals("R"))//DATOS LINEA RESUMEN
                                                        {
                                                            if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                                            {
                                                                Element resu = TituResumen(c01, c02, c03, c04, c05, c06, c07);
                                                                document.add(resu);

                                                            } else {
                                                                if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                                {
                                                                    Element cabep = CabeceraPart(c02);
                                                                    document.add(cabep);
                                                                }
                                                                else
                                                                {
                                                                    if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                                    {
                                                                        document.add(new Paragraph("     "));
                                                                    }
                                                                    else
                                                                    {
                                                                        Element linResu = LINEAPDFResumen(c01, c02, c03, c04, c05, c06, c07);
                                                                        document.add(linResu);
                                                                    }

                                                                }
                                                            }
                                                        }
                                                        else
                                                        {
                                                            // Incident rows have no title form: only the "T"
                                                            // marker is checked, and every other row prints its
                                                            // first column as one line.
                                                            if (rdr1.getString(0).trim().equals("P"))//DATOS LINEA INCIDENCIAS
                                                            {
                                                                if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                                {
                                                                    Element cabep = CabeceraPart(c02);
                                                                    document.add(cabep);
                                                                }
                                                                else
                                                                {
                                                                    Element Inci = LINEAPDFIncidencia(c01);
                                                                    document.add(Inci);
                                                                }


                                                            }

                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }


                                    // Both counters move only for drawn rows: piLinYaImp becomes
                                    // the resume point for the next page, and iLin counts the rows
                                    // on this one.
                                    piLinYaImp++;

                                    // The loop test runs after a row is added, so a full page
                                    // stops only once iLin reaches iMaxLin + 1, that is after 41
                                    // rows, or when the cursor runs out.
                                    iLin++;
                                }
                            }
                            while (rdr1.moveToNext()&&(iLin< iMaxLin+1));
                        }

                        // The cursor is closed for each page, since the next page opens a new one.
                        rdr1.close();

                        // Sin salto de pagina tras la ultima pagina completa si no quedan lineas
                        if ((iResto!=0)||(iPag!=iPaginas-1)){
                            // With 80 rows iPaginas is 3. After the first page iPag 1 differs from
                            // 2, so a page break follows; after the second page iPag equals 2 and
                            // iResto is 0, so no empty page is added at the end.
                            document.newPage();
                        }
                    }
                }

                // Last, partial page. Its header carries the page number that follows the full
                // pages, or 1 when there were none.
                if (iResto!=0) {
                    int iLin=0;
                    iPag++;

                    //CABECERA
                    Element CabeceraPDF = CABPDF(iPag);
                    document.add(CabeceraPDF);

                    String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp " +
                            "WHERE " +
                            "TmpImp.fcImpTip = 'L' OR " +
                            "TmpImp.fcImpTip = 'M' OR " +
                            "TmpImp.fcImpTip = 'N' OR " +
                            "TmpImp.fcImpTip = 'O' OR " +
                            "TmpImp.fcImpTip = 'P' OR " +
                            "TmpImp.fcImpTip = 'R' OR " +
                            " TmpImp.fcImpTip = 'Q'" +
                            "ORDER BY fcImpTip, fiImpLin";

                    // Same set of row types as the full-page query, listed in a different order
                    // inside the WHERE clause; ORDER BY alone fixes the order of the results.
                    Cursor rdr1 = dbb.rawQuery(cQuery, null);

                    if (rdr1.moveToFirst()) {
                        do {
                            // Same resume test as the full pages; piLinYaImp carries over from
                            // them.
                            if (rdr1.getInt(1) >= piLinYaImp) //CODIGO DE LA LINEA DE TMP.
                            {
                                String c01 = rdr1.getString(4).trim();
                                String c02 = rdr1.getString(5).trim();
                                String c03 = rdr1.getString(6).trim();
                                String c04 = rdr1.getString(7).trim();
                                String c05 = rdr1.getString(8).trim();
                                String c06 = rdr1.getString(9).trim();
                                String c07 = rdr1.getString(10).trim();
                                c08 = rdr1.getString(11).trim();

                                // The layout rules here duplicate those of the full-page loop, so
                                // a change to one branch has to be made in the other as well.
                                if (rdr1.getString(0).trim().equals("L"))//DATOS LINEA DOCUMENTO
                                {
                                    if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                    {
                                        if (rdr1.getString(4).trim().equals("R")) // LINEAS DESGLOSES
                                        {
                                            Element cabep = TituDesglose(c02, c03, c04, c05, c06, c07, c08);
                                            document.add(cabep);
                                        }
                                        else
                                        {
                                            Element docu = TituDocYArt(c01, c02, c03, c04);
                                            document.add(docu);
                                        }

                                    } else {
                                        if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                        {
                                            Element cabep = CabeceraPart(c02);
                                            document.add(cabep);
                                        }
                                        else
                                        {
                                            if (rdr1.getString(4).trim().equals("D")) // LINEAS DESGLOSE
                                            {
                                                Element cabep = LINEAPDFDesglose(c02, c03, c04, c05, c06, c07, c08);
                                                document.add(cabep);
                                            }
                                            else
                                            {
                                                if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                {
                                                    document.add(new Paragraph("     "));
                                                }
                                                else {
                                                    Element lindocu = LINEAPDFDocyArt(c01, c02, c03, c04);
                                                    document.add(lindocu);
                                                }

                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    if (rdr1.getString(0).trim().equals("M"))//DATOS LINEA COBROS Y GAS
                                    {
                                        if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                        {
                                            Element CobyGas = TituCobyGas(c01, c02, c03);
                                            document.add(CobyGas);

                                        } else {
                                            if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                            {
                                                Element cabep = CabeceraPart(c02);
                                                document.add(cabep);
                                            }
                                            else
                                            {
                                                if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                {
                                                    document.add(new Paragraph("     "));
                                                }
                                                else
                                                {
                                                    Element linCobyGas = LINEAPDFCobyGas(c01, c02, c03);
                                                    document.add(linCobyGas);
                                                }

                                            }
                                        }
                                    }
                                    else
                                    {
                                        if (rdr1.getString(0).trim().equals("N"))//DATOS LINEA ARTICULOS
                                        {
                                            if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                            {
                                                Element art = TituDocYArt(c01, c02, c03, c04);
                                                document.add(art);

                                            } else {
                                                if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                {
                                                    Element cabep = CabeceraPart(c02);
                                                    document.add(cabep);
                                                }
                                                else
                                                {
                                                    if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                    {
                                                        document.add(new Paragraph("     "));
                                                    }
                                                    else
                                                    {
                                                        Element linart = LINEAPDFDocyArt(c01, c02, c03, c04);
                                                        document.add(linart);
                                                    }

                                                }
                                            }
                                        }
                                        else
                                        {
                                            if (rdr1.getString(0).trim().equals("Q"))//DATOS LINEA ARTICULOS AGRUPADOS
                                            {
                                                if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                                {
                                                    Element art = TituDocYArt(c01, c02, c03, c04);
                                                    document.add(art);

                                                } else {
                                                    if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                    {
                                                        Element cabep = CabeceraPart(c02);
                                                        document.add(cabep);
                                                    }
                                                    else
                                                    {
                                                        if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                        {
                                                            document.add(new Paragraph("     "));
                                                        }
                                                        else
                                                        {
                                                            Element linart = LINEAPDFDocyArt(c01, c02, c03, c04);
                                                            document.add(linart);
                                                        }

                                                    }
                                                }
                                            }
                                            else
                                            {
                                                if (rdr1.getString(0).trim().equals("O"))//DATOS LINEA NO VISITADOS
                                                {
                                                    if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                                    {
                                                        Element resu = TituLinSinvisita(c01, c02, c03);
                                                        document.add(resu);

                                                    } else {
                                                        if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                        {
                                                            Element cabep = CabeceraPart(c02);
                                                            document.add(cabep);
                                                        }
                                                        else
                                                        {
                                                            if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                            {
                                                                document.add(new Paragraph("     "));
                                                            }
                                                            else
                                                            {
                                                                Element linResu = LINEAPDFNovisitado(c01, c02, c03);
                                                                document.add(linResu);
                                                            }

                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    if (rdr1.getString(0).trim().equals("P"))//DATOS LINEA INCIDENCIAS
                                                    {
                                                        if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                        {
                                                            Element cabep = CabeceraPart(c02);
                                                            document.add(cabep);
                                                        }
                                                        else
                                                        {
                                                            Element Inci = LINEAPDFIncidencia(c01);
                                                            document.add(Inci);
                                                        }


                                                    }
                                                    else
                                                    {
                                                        if (rdr1.getString(0).trim().equals("R")) {
                                                            if (rdr1.getString(2).trim().equals("s")) //TITULOS
                                                            {
                                                                Element resu = TituResumen(c01, c02, c03, c04, c05, c06, c07);
                                                                document.add(resu);

                                                            } else {
                                                                if (rdr1.getString(4).trim().equals("T")) // LINEAS DE PARTI
                                                                {
                                                                    Element cabep = CabeceraPart(c02);
                                                                    document.add(cabep);
                                                                }
                                                                else
                                                                {
                                                                    if (rdr1.getString(4).trim().equals("")) // LINEAS EN BLANCO
                                                                    {
                                                                        document.add(new Paragraph("     "));
                                                                    }
                                                                    else
                                                                    {
                                                                        Element linResu = LINEAPDFResumen(c01, c02, c03, c04, c05, c06, c07);
                                                                        document.add(linResu);
                                                                    }

                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // On this page the loop stops after iResto + 1 drawn rows or at
                                // the end of the cursor.
                                piLinYaImp++;
                                iLin++;
                            }
                        } while (rdr1.moveToNext()&&(iLin<iResto+1));
                    }
                    rdr1.close();

                    // Pads the last page with blank paragraphs for the rows it did not use: with
                    // iResto 20 and iMaxLin 40, 20 paragraphs are added.
                    for (int irr=0;irr<iMaxLin-iResto;irr++) {
                        document.add(new Paragraph(" "));
                    }
                }

                // Closing the document writes the end of the PDF; a failure before this point
                // leaves the file unfinished.
                document.close();
            }


            catch (FileNotFoundException e) { Aviso(e.getMessage()); return null;}
            catch (DocumentException e2) {Aviso(e2.getMessage()); return null;}
            catch (Exception ex){Aviso(ex.getMessage()); return null;}

            // Success and failure both return null. A failure has already shown Aviso, which
            // PasaAlHiloUI moves to the UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes)
        {
            // This runs after both outcomes, so the viewer is launched even when writing stopped
            // part way.
            progress.dismiss();
            dbb.close();
            // AbrirPDF reads pcNomFac, which CargaPath set before the task started.
            AbrirPDF();
        }
    }

    /**
     * Builds the PDF path as "Liquidacion-" plus the date in yyyy_MM_dd form and ".pdf", inside
     * MiBaseDeDatos under the app's external files directory. The name has one file per day, so a
     * second PDF on the same day overwrites the first. The logo is read from logo.jpg in the same
     * directory. It returns false only if building the directory or the paths throws.
     */
    private boolean CargaPath() {
        String pcNomFich="";
        Date now;
        SimpleDateFormat formatter;
        try {
            formatter = new SimpleDateFormat("yyyy_MM_dd");
            now = new Date();
            pcNomFich = "Liquidacion-" + formatter.format(now);
        } catch (Exception e) {
            formatter = new SimpleDateFormat("yyyy_MM_dd");
            now = new Date();
            pcNomFich = "Liquidacion-" + formatter.format(now);
        }

        File dir;
        try {
            // getExternalFilesDir needs no storage permission and belongs to this app.
            dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");

            if (!dir.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                // A directory that could not be created surfaces later, when CreandoPDF2 opens the
                // file for writing.
                dir.mkdirs();
            }

            // Both paths are absolute, so CreandoPDF2 and AbrirPDF do not depend on the working
            // directory.
            pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
            pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Shows the shared translucent dialog with a single Aceptar button that closes it and calls
     * Salida, so the screen ends after the message is read. Like Aviso, it then runs a nested
     * Looper.loop() until a RuntimeException escapes. It touches views, and every shown caller
     * runs on the UI thread.
     */
    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2) {
        //crear alerta

        customDialog = new Dialog(FrmImpriLiquida.this, R.style.Theme_Dialog_Translucent);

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

        // Only the single-button row is shown; the Yes/No row stays hidden.
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btnAcepta = (Button) customDialog.findViewById(R.id.btAceptar);
        btnAcepta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();
        // Bloqueo la ejecucion
        try {
            // Salida calls finish(), but this nested loop keeps running until a dispatched message
            // throws.
            Looper.loop();
        } catch (RuntimeException e2) {
        }

    }

    /**
     * Opens the PDF through a content URI from FileProvider and grants the viewer read access. The
     * authority string must match a provider declared for the app, and startActivity throws
     * ActivityNotFoundException when no app can show PDFs.
     */
    private void AbrirPDF() {
        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File f = new File(pcNomFac);
        // A raw file URI cannot be handed to another app, which is why FileProvider builds a
        // content URI here.
        Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
        startActivity(AbrePDF);
    }

    /**
     * Counts the TmpImp rows by type and splits the body rows into pages for ImprimiendoBT. Header
     * rows are C and D, footer rows V, and body rows L, M, N, Q, R, O and P. Any exception,
     * including a division by zero when piHueco is 0, is swallowed and leaves the page table as
     * filled so far.
     */
    private void TestOcupa(){
        int iPagLlenas=0;
        try{
            // This is the full page length in lines. The paged routine pads every page up to it
            // with pSALTA(piXXPapel - iLinPag).
            piXXPapel=oAgente.getLinImp();
            // Six lines of every page are reserved for the cut.
            piXXCorte=6;
            // Licence "CML" reserves 3 more lines for the ink footer; any other licence reserves
            // none.
            if (pcShLicencia.trim().equals("CML")) {
                piXXPieTinta = 3;
            }else{
                piXXPieTinta = 0;
            }

            String  cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
                    "FROM TmpImp " +
                    "ORDER BY fcImpTip";

            // Uses the activity's database, so AbrirBD must have succeeded. The counters add to
            // their current values, which is why this must run only once.
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    String cTip = rdr.getString(0);

                    // Every type other than the ones listed here and below is ignored in the
                    // counts.
                    if (cTip.trim().equals("C")||cTip.trim().equals("D")){
                        piXXCab++;
                    }

                    // This is the same set of types that the print and PDF routines treat as body
                    // rows.
                    if (cTip.trim().equals("L")||cTip.trim().equals("M")||cTip.trim().equals("N")||cTip.trim().equals("Q")|| cTip.trim().equals("R")||cTip.trim().equals("O")||cTip.trim().equals("P")){
                        piXXLin++;
                    }

                    // V rows are the footer, which is printed only on the last page.
                    if (cTip.trim().equals("V")){
                        piXXPie++;
                    }

                }
                while (rdr.moveToNext());
            }
            rdr.close();

            // Example: 66 lines of paper, 10 header rows, 8 footer rows, no ink footer and 6 cut
            // lines leave 66 - 10 - 8 - 0 - 6 = 42 body lines per page.
            piHueco=piXXPapel-piXXCab-piXXPie-piXXPieTinta-piXXCorte;

            // Licencia DSG: 3 lineas menos
            if (pcShLicencia.trim().equals("DSG")) {
                // With licence "DSG" the 42 of the example above becomes 39.
                piHueco = piHueco - 3;
            }

            // AVERIGUO Nº LINEAS POR PAGINA;

            if (piXXLin <= piHueco){
                // Everything fits on one page. With no body rows this first entry is 0, and
                // ImprimiendoBT then prints no page at all, not even the header.
                piLinporPag[0] = piXXLin;
            } else{
                // Example with piHueco 42 and 100 body rows: iPagG is 2, so two entries of 42 are
                // written, and 100 % 42 = 16 goes into the third.
                int iPagG=piXXLin / piHueco;
                if (iPagG < 1){
                    piLinporPag[0] = piHueco;
                    piLinporPag[1] = piXXLin-piHueco;
                } else {
                    for(int x = 0; x < iPagG; x++ ) {
                        piLinporPag[x] = piHueco;
                        iPagLlenas++;
                    }
                    // With 84 rows and piHueco 42 the remainder is 0, which leaves the third entry
                    // at 0 and ends the table after two full pages.
                    int iUltimaPag=piXXLin % piHueco;
                    if (iUltimaPag> piHueco){
                        piLinporPag[iPagLlenas] = piHueco;
                        piLinporPag[iPagLlenas+1] = iUltimaPag-piHueco;
                    } else {
                        piLinporPag[iPagLlenas] = iUltimaPag;
                    }
                }
            }
        }catch (Exception e) {
        }

    }

    /**
     * Shows the shared dialog either with one Aceptar button or with Si and No. Si calls Salida;
     * Aceptar calls Salida only when lSalida is set; No sends a message to the handler created
     * here, whose callback throws. That throw unwinds the nested Looper.loop() started when
     * lParada is set, so the caller continues. Without lParada the method returns right after
     * show().
     */
    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo,boolean lParada,boolean lSalida) {
        //crear alerta
        if (lYesNo){
            // The handler binds to the calling thread's looper. Every shown caller runs on the UI
            // thread, so No's message is dispatched inside the nested loop below.
            handler = new Handler (new Handler.Callback(){
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        // customDialog is a single field shared with AvisoSale, so showing one of these dialogs
        // replaces the reference to the other.
        customDialog = new Dialog(FrmImpriLiquida.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
        Button btNo = (Button)customDialog.findViewById(R.id.btNo);
        Button btSi = (Button)customDialog.findViewById(R.id.btSi);

        // Only one mode's buttons are visible, so No, which uses the handler, exists only when
        // that handler was just built.
        if (!lYesNo) {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }
        else {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }

        // All three buttons and the title strip get the same green gradient, whatever the mode.
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);

        LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        // The message is queued first and the dialog closed next; the throw happens only when the
        // nested loop dispatches that message.
        btNo.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                //CERRAR VENTANA
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }
        });

        // Si leaves the screen directly through Salida.
        btSi.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                //CERRAR VENTANA
                customDialog.dismiss();
                Salida();
            }
        });

        // In single-button mode lSalida decides whether closing the message also ends the screen.
        btAceptar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                customDialog.dismiss();
                if (lSalida){
                    Salida();
                }

            }
        });

        customDialog.show();
        // lParada decides whether the caller waits for the dialog; every shown caller passes true.
        if (lParada) {
            // Bloqueo la ejecucion
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }

    /**
     * Prints the report page by page over the raw RFCOMM stream, for type 1 printers that are
     * neither K419 nor licence "HIE". Each page with a nonzero entry in piLinporPag gets the
     * header rows with its page number, its share of body rows and padding up to piHueco. The last
     * page also gets the footer rows, and every page is then fed out to the full paper length.
     * With licence "ALI" the summary R rows are held back and printed after the body on the last
     * page.
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer>
    {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;
        @Override
        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            String c1,c11,cCond;
            float dSumSig=0;
            int iPag=0;
            // Each print task opens its own database helper on its background thread and closes it
            // in onPostExecute.
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                Retardo(piRetardoBT);
                // Body rows are counted from 0 here, so the rows whose fiImpLin is above this
                // value are the ones still to print.
                piLinYaImp=0;

                // UNA PASADA POR CADA PAGINA CON LINEAS
                for (int x = 0; x < 50; x++) {
                    // TestOcupa fills the table from index 0 without gaps, so this visits exactly
                    // the pages it planned, and iPag numbers them from 1.
                    if (piLinporPag[x] != 0) {
                        iPag++;
                        int iLinPag=0;

                        // CABECERA CON NUMERO DE PAGINA
                        String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                        // The header rows are sent again on every page; C rows come before D rows
                        // because of the ORDER BY.
                        Cursor rdr = dbT.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                int iCla = rdr.getInt(1);
                                c1 = rdr.getString(3);
                                if (rdr.getString(0).trim().equals("C")) {
                                    // The C row with line number 8 carries the page number: page 3
                                    // appends "Pag:03".
                                    if (iCla == 8) {
                                        c1 = c1 + "Pag:" + String.format(Locale.getDefault(), "%02d", iPag);
                                    }
                                }
                                c11 = c1 + '\n';
                                cCond = rdr.getString(2);
                                // Only header lines go through ISOESP; body and footer lines are
                                // sent as stored.
                                c11 = ISOESP(c11);
                                // Header lines flagged "s" are wrapped in the pSUBRASI and
                                // pSUBRANO pair; "d" has no effect in the header.
                                if (cCond.trim().equals("s")) {
                                    pSUBRASI();
                                    mmOutputStream.write(c11.getBytes());
                                    pSUBRANO();
                                } else {
                                    mmOutputStream.write(c11.getBytes());
                                }
                                // iLinPag counts every line sent on this page, header included,
                                // for the final feed to paper length.
                                iLinPag++;

                                // The per-line pause gives slow printers time between writes; at 0
                                // it is skipped.
                                if (piRetardoBTli!=0){
                                    Retardo(piRetardoBTli);
                                }
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                        // Only licence "ALI" takes this branch. Its padding differs from the other
                        // branch: a page that ran out of rows before its quota gets an extra feed
                        // computed from iLin.
                        if (pcShLicencia.trim().equals("ALI")) {
                            // LINEAS L M N Q O P (EL RESUMEN R VA APARTE)
                            String cQuery1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'L' OR " +
                                    "TmpImp.fcImpTip = 'M' OR " +
                                    "TmpImp.fcImpTip = 'N'  OR " +
                                    "TmpImp.fcImpTip = 'Q'  OR " +
                                    "TmpImp.fcImpTip = 'O' OR " +
                                    "TmpImp.fcImpTip = 'P' " +
                                    "ORDER BY fcImpTip, fiImpLin";
                            int iLin=0;
                            Cursor rdr1 = dbT.rawQuery(cQuery1, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    // Rows printed on earlier pages are skipped. The loop test
                                    // runs after each sent row, so it stops exactly when this
                                    // page's quota from piLinporPag is reached, or earlier when
                                    // the cursor runs out.
                                    if (rdr1.getInt(1) > piLinYaImp) {
                                        c1 = rdr1.getString(3);
                                        c1 = c1 + '\n';
                                        cCond = rdr1.getString(2);
                                        // Rows flagged "d" are wrapped in pDOBLESI and pDOBLENO,
                                        // rows flagged "s" in pSUBRASI and pSUBRANO, and the rest
                                        // are sent plain.
                                        if (cCond.trim().equals("d")) {
                                            pDOBLESI();
                                            mmOutputStream.write(c1.getBytes());
                                            pDOBLENO();
                                        } else if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(c1.getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(c1.getBytes());
                                        }

                                        piLinYaImp++;
                                        iLin++;
                                        iLinPag++;

                                        if (piRetardoBTli!=0){
                                            Retardo(piRetardoBTli);
                                        }
                                        dSumSig = dSumSig + rdr1.getFloat(4);
                                    }
                                } while (rdr1.moveToNext() && iLin < piLinporPag[x]);
                            }
                            rdr1.close();

                            // Only when the body ran out before the quota, a feed of piHueco -
                            // (iLin - 5) is sent. Example: piHueco 42 with 30 rows sent feeds 42 -
                            // 25 = 17.
                            if (iLin < piLinporPag[x]) {
                                pSALTA(piHueco - (iLin - 5));
                            }

                            // A zero in the next slot marks the current page as the last one.
                            if (piLinporPag[x + 1] == 0) {
                                // RESUMEN
                                cQuery1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'R'  ORDER BY fcImpTip, fiImpLin";
                                int iLin1=0;
                                Cursor rdr8 = dbT.rawQuery(cQuery1, null);
                                if (rdr8.moveToFirst()) {
                                    do {
                                        // The R query starts a new cursor but keeps the same
                                        // piLinYaImp test, so an R row is printed only when its
                                        // line number is above the count of body rows already
                                        // sent.
                                        if (rdr8.getInt(1) > piLinYaImp) {
                                            c1 = rdr8.getString(3);
                                            c1 = c1 + '\n';
                                            cCond = rdr8.getString(2);
                                            if (cCond.trim().equals("d")) {
                                                pDOBLESI();
                                                mmOutputStream.write(c1.getBytes());
                                                pDOBLENO();
                                            } else if (cCond.trim().equals("s")) {
                                                pSUBRASI();
                                                mmOutputStream.write(c1.getBytes());
                                                pSUBRANO();
                                            } else {
                                                mmOutputStream.write(c1.getBytes());
                                            }

                                            piLinYaImp++;
                                            iLin1++;
                                            iLinPag++;

                                            if (piRetardoBTli!=0){
                                                Retardo(piRetardoBTli);
                                            }
                                            dSumSig = dSumSig + rdr8.getFloat(4);
                                        }
                                    } while (rdr8.moveToNext() && iLin1 < piLinporPag[x]);
                                }
                                rdr8.close();

                                // A full page with more pages after it gets a single feed.
                                // Otherwise the unused body lines are fed so the footer lands in
                                // the same place. Example: piHueco 42 with 16 lines on the last
                                // page feeds 26, and those 26 are added to iLinPag.
                                if (piLinporPag[x] == piHueco && piLinporPag[x + 1] != 0) {
                                    pSALTA(1);
                                    iLinPag++;
                                } else if (piHueco - piLinporPag[x] != 0) {
                                    pSALTA(piHueco - piLinporPag[x]);
                                    iLinPag = piHueco + iLinPag - piLinporPag[x];
                                }
                            }
                        } else {
                            // LINEAS L M N Q R O P
                            String cQuery1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                    "WHERE TmpImp.fcImpTip = 'L' OR " +
                                    "TmpImp.fcImpTip = 'M' OR " +
                                    "TmpImp.fcImpTip = 'N'  OR " +
                                    "TmpImp.fcImpTip = 'Q'  OR " +
                                    "TmpImp.fcImpTip = 'R' OR " +
                                    "TmpImp.fcImpTip = 'O' OR " +
                                    "TmpImp.fcImpTip = 'P' " +
                                    "ORDER BY fcImpTip, fiImpLin";
                            // Without "ALI" the R rows sort after Q in the ORDER BY and are
                            // printed inside the normal page quota.
                            int iLin=0;
                            Cursor rdr1 = dbT.rawQuery(cQuery1, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    // Same resume and quota rule as the ALI branch.
                                    if (rdr1.getInt(1) > piLinYaImp) {
                                        c1 = rdr1.getString(3);
                                        c1 = c1 + '\n';
                                        cCond = rdr1.getString(2);
                                        if (cCond.trim().equals("d")) {
                                            pDOBLESI();
                                            mmOutputStream.write(c1.getBytes());
                                            pDOBLENO();
                                        } else if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(c1.getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(c1.getBytes());
                                        }

                                        piLinYaImp++;
                                        iLin++;
                                        iLinPag++;

                                        if (piRetardoBTli!=0){
                                            Retardo(piRetardoBTli);
                                        }
                                        dSumSig = dSumSig + rdr1.getFloat(4);
                                    }
                                } while (rdr1.moveToNext() && iLin < piLinporPag[x]);
                            }
                            rdr1.close();

                            // Same padding rule as the ALI branch. Example: a last page of 16
                            // lines with piHueco 42 feeds 26, and iLinPag grows by 26.
                            if (piLinporPag[x] == piHueco && piLinporPag[x + 1] != 0) {
                                pSALTA(1);
                                iLinPag++;
                            } else if (piHueco - piLinporPag[x] != 0) {
                                pSALTA(piHueco - piLinporPag[x]);
                                iLinPag = piHueco + iLinPag - piLinporPag[x];
                            }
                        }

                        // The footer rows V are sent only once, after the body of the last page;
                        // earlier pages go straight to the paper-length feed.
                        if (piLinporPag[x + 1] == 0) {
                            // FORMAS DE PAGO Y TOTALES (SOLO EN LA ULTIMA PAGINA)
                            String cQuery1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                            Cursor rdr2 = dbT.rawQuery(cQuery1, null);
                            if (rdr2.moveToFirst()) {
                                do {
                                    c1 = rdr2.getString(3);
                                    c1 = c1 + '\n';
                                    cCond = rdr2.getString(2);
                                    if (cCond.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(c1.getBytes());
                                        pDOBLENO();
                                    } else if (cCond.trim().equals("s")) {
                                        pSUBRASI();
                                        mmOutputStream.write(c1.getBytes());
                                        pSUBRANO();
                                    } else {
                                        mmOutputStream.write(c1.getBytes());
                                    }
                                    // Footer lines count toward iLinPag, so the final feed shrinks
                                    // by one for each of them.
                                    iLinPag++;
                                    if (piRetardoBTli!=0){
                                        Retardo(piRetardoBTli);
                                    }
                                } while (rdr2.moveToNext());
                            }
                            rdr2.close();
                            // iLinPag counts every line sent on this page, so feeding the difference
                            // makes each page exactly one paper length. Example: 66 lines of paper
                            // with 60 sent feeds 6.
                            if (piXXPapel - iLinPag != 0) {
                                pSALTA(piXXPapel - iLinPag);
                            }
                        } else if (piXXPapel - iLinPag != 0) {
                            // Example for a page that is not the last: 66 lines of paper, 10
                            // header lines, 42 body lines and the single feed line make iLinPag
                            // 53, so 66 - 53 = 13 more are fed.
                            pSALTA(piXXPapel - iLinPag);
                        }
                    }
                }
                // Set only when every page was sent without an exception; the listener thread then
                // closes the progress dialog. Write failures inside pSALTA are swallowed there and
                // do not prevent this.
                plEmpieza=true;
                plImprimiendo=true;

            }catch (NullPointerException e) {
                // A failure sets the code and message and leaves plEmpieza false, so onPostExecute
                // must stop the listener and close the dialog itself.
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            return null;
        }

        /**
         * After a finished print the listener thread closes the progress dialog once plEmpieza is
         * set; after a failure it is stopped and the dialog closed here. A non-empty message, not
         * the code, decides between the error box and the confirmation dialog.
         */
        @Override
        protected void onPostExecute(Integer bytes)
        {
            myBBTAdapter.close();
            String cMensa1="";
            Retardo(piRetardoBT);
            String cMensa=pcERROR_MENS;
            // The code only chooses a context prefix: 3 and 4 are the search, 5 and 6 the open, 7
            // and 8 the print, and 9 the close; 1, 2, 10 and unknown codes add nothing.
            switch (piERROR_CODE){
                case 1: cMensa1="";
                    break;
                case 2: cMensa1="";
                    break;
                case 3: cMensa1="(Buscando dispositivo)";
                    break;
                case 4: cMensa1="(Buscando dispositivo)";
                    break;
                case 5: cMensa1="(Abriendo dispositivo)";
                    break;
                case 6: cMensa1="(Abriendo dispositivo)";
                    break;
                case 7: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 8: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9: cMensa1="(Cerrando dispositivo)";
                    break;
                case 10: cMensa1="";
                    break;
                default:break;
            }
            // The message alone decides failure, so a code left without a message counts as
            // success.
            if (!cMensa.trim().equals("")){
                stopWorker = true;
                progress.dismiss();
                Aviso("ERROR IMPRESION-"+cMensa1+cMensa);
            }else{
                // On success the user must confirm that the paper came out: Si leaves the screen,
                // and No stays with plImprimiendo still set.
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true, true, true);
            }
        }



    }

    /**
     * Prints the whole report as one continuous run for K419 devices, with no pages, no page
     * numbers and no feeds. Every line is indented five spaces, and lines flagged "s" are followed
     * by an indented rule of 60 dashes; "d" gets no special bytes here. plEmpieza is never set on
     * this path, so the progress dialog is closed in onPostExecute.
     */
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer>
    {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;
        @Override
        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            String c1,c11,cCond;
            float dSumSig=0;
            int iLin=0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                Retardo(piRetardoBT);
                // All remaining body rows are sent in one pass; there is no per-page quota in this
                // variant.
                piLinYaImp=0;
                int iLinPag=0;

                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        int iCla = rdr1.getInt(1);
                        c1 = rdr1.getString(3);
                        // The C row numbered 8 gets an extra newline, which leaves a blank line
                        // after it.
                        if (rdr1.getString(0).trim().equals("C")) {
                            if (iCla == 8) {
                                c1 = c1 + '\n';
                            }
                        }

                        cCond= rdr1.getString(2);
                        // Header lines go through ISOESP; body and footer lines do not.
                        c1 = ISOESP(c1);
                        c1 = c1+'\n';
                        // INDENTAR
                        if (cCond.trim().equals("s")) {
                            // The rule for an "s" line is written as a second line with the same
                            // five-space indent.
                            c1 = "     " + c1;
                            mmOutputStream.write(c1.getBytes());
                            c11 = MdShared.Repite("-", 60)+'\n';
                            c11 = "     " + c11;
                            mmOutputStream.write(c11.getBytes());

                        } else {
                            c11 = "     " + c1;
                            mmOutputStream.write(c11.getBytes());
                        }
                        iLinPag++;

                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();



                // LINEAS L M N Q R O P
                cQuery =
                        "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'L' OR " +
                                "TmpImp.fcImpTip = 'M' OR " +
                                "TmpImp.fcImpTip = 'N' OR " +
                                "TmpImp.fcImpTip = 'Q' OR " +
                                "TmpImp.fcImpTip = 'R' OR " +
                                "TmpImp.fcImpTip = 'O' OR " +
                                "TmpImp.fcImpTip = 'P' " +
                                "ORDER BY fcImpTip, fiImpLin";

                rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        // Rows are skipped only if their fiImpLin is not above the count already
                        // sent, starting from 0.
                        if (rdr1.getInt(1) > piLinYaImp) {
                            c1 = rdr1.getString(3);
                            c1 = c1 + '\n';

                            cCond = rdr1.getString(2);
                            // In this variant "d" and plain lines are written the same way.
                            if (cCond.trim().equals("d")) {
                                c1 = "     " + c1;
                                mmOutputStream.write(c1.getBytes());
                            } else if (cCond.trim().equals("s")) {
                                c11 = "     " + c1;
                                mmOutputStream.write(c11.getBytes());
                                c11 = MdShared.Repite("-", 60) + '\n';
                                c11 = "     " + c11;
                                mmOutputStream.write(c11.getBytes());
                            } else {
                                c1 = "     " + c1;
                                mmOutputStream.write(c1.getBytes());
                            }


                            piLinYaImp++;
                            iLin++;
                            iLinPag++;

                            if (piRetardoBTli!=0){
                                Retardo(piRetardoBTli);
                            }
                            dSumSig = dSumSig + rdr1.getFloat(4);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                // FORMAS DE PAGO Y TOTALES

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                Cursor rdr2 = dbT.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        c1 = rdr2.getString(3);
                        c1=c1+'\n';


                        cCond= rdr2.getString(2);
                        if (cCond.trim().equals("d")) {
                            c1 = "     " + c1;
                            mmOutputStream.write(c1.getBytes());
                        } else if (cCond.trim().equals("s")) {
                            c11 = "     " + c1;
                            mmOutputStream.write(c11.getBytes());
                            c11 = MdShared.Repite("-", 60)+'\n';
                            c11 = "     " + c11;
                            mmOutputStream.write(c11.getBytes());
                        } else {
                            c1 = "     " + c1;
                            mmOutputStream.write(c1.getBytes());
                        }
                        iLinPag++;
                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                // plImprimiendo makes the Salir button ask for confirmation before leaving.
                plImprimiendo=true;

            }catch (NullPointerException e) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes)
        {
            myBBTAdapter.close();
            String cMensa1="";
            Retardo(piRetardoBT);
            // The dialog is dismissed here for both outcomes. On success nothing else is shown; a
            // failure opens AvisoSale, whose Aceptar leaves the screen. Codes map to prefixes as
            // in ImprimiendoBT.
            progress.dismiss();
            String cMensa=pcERROR_MENS;
            switch (piERROR_CODE){
                case 1: cMensa1="";
                    break;
                case 2: cMensa1="";
                    break;
                case 3: cMensa1="(Buscando dispositivo)";
                    break;
                case 4: cMensa1="(Buscando dispositivo)";
                    break;
                case 5: cMensa1="(Abriendo dispositivo)";
                    break;
                case 6: cMensa1="(Abriendo dispositivo)";
                    break;
                case 7: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 8: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9: cMensa1="(Cerrando dispositivo)";
                    break;
                case 10: cMensa1="";
                    break;
                default:break;
            }
            // The prefix goes into the first message line and the error text into the second.
            if (!cMensa.trim().equals("")){
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }
        }



    }

    ////////////////////////TERMICAS
    private class ImprimiendoBT2ZPL extends AsyncTask<String, Integer, Integer>
    {
        /**
         * Sends the report to a type 2 printer under licence "HEV" as a single ZPL label: ^XA
         * opens the format, ^POI inverts the orientation, ^LL sets the label length from piZplAlt
         * and ^CF0,20 the default font. Each line becomes one field, ^FO20,y^FD text ^FS, and ^XZ
         * closes the format. No text carries newlines.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;
        @Override
        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            float dSumSig=0;
            String cCond="";
            String c1,c2,c22;
            // iAlt is the y position of the next field, starting at 50 and growing by 25 dots.
            // Example: 3 header lines and 10 body lines with no "s" rows place the last body field
            // at 50 + 12 x 25 = 350 and leave iAlt at 375.
            int iAlt=50;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                Retardo(piRetardoBT);
                piLinYaImp=0;

                // CABECERA ZPL
                c1 = "^XA";
                // The ZPL commands are sent without separators; each one starts with a caret.
                mmOutputStream.write(c1.getBytes());
                c1 = "^POI";
                mmOutputStream.write(c1.getBytes());
                // piZplAlt comes from the "altura" extra read in onCreate.
                c1= "^LL"+String.valueOf(piZplAlt);
                mmOutputStream.write(c1.getBytes());
                c1= "^CF0,20";
                mmOutputStream.write(c1.getBytes());
                int iLinPag = 0;
                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        int iCla = rdr1.getInt(1);
                        c2 = rdr1.getString(3);
                        if (rdr1.getString(0).trim().equals("C")) {
                            // cCond is read only from the C row numbered 8 and then kept, so every
                            // header line from that row on, including all D rows, follows that
                            // row's flag. Rows before it use the initial empty value.
                            if (iCla == 8) {
                                cCond= rdr1.getString(2);
                            }
                        }


                        c2 = ISOESP(c2);
                        // An "s" line adds a separate field of 48 dashes 25 dots lower.
                        if (cCond.trim().equals("s")) {
                            c22 = "^FO20,"+String.valueOf(iAlt) +"^FD"+ c2+"^FS";
                            mmOutputStream.write(c22.getBytes());
                            iAlt=iAlt+25;
                            c2 = MdShared.Repite("-", 48);
                            c22 = "^FO20," +String.valueOf(iAlt) +"^FD"+ c2+"^FS";
                            mmOutputStream.write(c22.getBytes());
                            iAlt=iAlt+25;

                        } else {
                            c22 = "^FO20,"+String.valueOf(iAlt) +"^FD"+ c2+"^FS";
                            mmOutputStream.write(c22.getBytes());
                            iAlt=iAlt+25;
                        }
                        iLinPag++;

                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();



                // LINEAS L M N Q R O P
                cQuery =
                        "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'L' OR " +
                                "TmpImp.fcImpTip = 'M' OR " +
                                "TmpImp.fcImpTip = 'N' OR " +
                                "TmpImp.fcImpTip = 'Q' OR " +
                                "TmpImp.fcImpTip = 'R' OR " +
                                "TmpImp.fcImpTip = 'O' OR " +
                                "TmpImp.fcImpTip = 'P' " +
                                "ORDER BY fcImpTip, fiImpLin";

                rdr1 = dbT.rawQuery(cQuery, null);
                int iLin=0;
                if (rdr1.moveToFirst()) {
                    do {
                        if (rdr1.getInt(1) > piLinYaImp) {
                            // Body and footer text go into ^FD unchanged, without ISOESP, and "d"
                            // rows are drawn like plain ones.
                            c1 = rdr1.getString(3);



                            cCond = rdr1.getString(2);
                            // Every branch advances iAlt, by 50 for an "s" row and by 25
                            // otherwise, so fields never overlap.
                            if (cCond.trim().equals("d")) {
                                c22 = "^FO20,"+String.valueOf(iAlt) +"^FD"+ c1+"^FS";
                                mmOutputStream.write(c22.getBytes());
                                iAlt=iAlt+25;
                            } else if (cCond.trim().equals("s")) {
                                c22 = "^FO20,"+String.valueOf(iAlt) +"^FD"+ c1+"^FS";
                                mmOutputStream.write(c22.getBytes());
                                iAlt=iAlt+25;
                                c2 = MdShared.Repite("-", 48);
                                c22 = "^FO20,"+String.valueOf(iAlt) +"^FD"+ c2+"^FS";
                                mmOutputStream.write(c22.getBytes());
                                iAlt=iAlt+25;

                            } else {
                                c22 = "^FO20,"+String.valueOf(iAlt) +"^FD"+ c1+"^FS";
                                mmOutputStream.write(c22.getBytes());
                                iAlt=iAlt+25;
                            }


                            piLinYaImp++;
                            iLin++;
                            iLinPag++;

                            if (piRetardoBTli!=0){
                                Retardo(piRetardoBTli);
                            }
                            dSumSig = dSumSig + rdr1.getFloat(4);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                // FORMAS DE PAGO Y TOTALES

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                Cursor rdr2 = dbT.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        c1 = rdr2.getString(3);


                        cCond= rdr2.getString(2);
                        if (cCond.trim().equals("d")) {
                            c22 = "^FO20,"+String.valueOf(iAlt) +"^FD"+ c1+"^FS";
                            mmOutputStream.write(c22.getBytes());
                            iAlt=iAlt+25;
                        } else if (cCond.trim().equals("s")) {
                            c22 = "^FO20,"+String.valueOf(iAlt) +"^FD"+ c1+"^FS";
                            mmOutputStream.write(c22.getBytes());
                            iAlt=iAlt+25;
                            c2 = MdShared.Repite("-", 48);
                            c22 = "^FO20,"+String.valueOf(iAlt) +"^FD"+ c2+"^FS";
                            mmOutputStream.write(c22.getBytes());
                            iAlt=iAlt+25;
                        } else {
                            c22 = "^FO20,"+String.valueOf(iAlt) +"^FD"+ c1+"^FS";
                            mmOutputStream.write(c22.getBytes());
                            iAlt=iAlt+25;
                        }
                        iLinPag++;
                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                // FIN ZPL
                c1 = "^XZ";
                mmOutputStream.write(c1.getBytes());
                // plEmpieza lets the listener thread close the progress dialog once the printer
                // stops sending.
                plEmpieza=true;
                plImprimiendo=true;

            }catch (NullPointerException e) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes)
        {
            myBBTAdapter.close();
            String cMensa1="";
            Retardo(piRetardoBT);
            String cMensa=pcERROR_MENS;
            switch (piERROR_CODE){
                case 1: cMensa1="";
                    break;
                case 2: cMensa1="";
                    break;
                case 3: cMensa1="(Buscando dispositivo)";
                    break;
                case 4: cMensa1="(Buscando dispositivo)";
                    break;
                case 5: cMensa1="(Abriendo dispositivo)";
                    break;
                case 6: cMensa1="(Abriendo dispositivo)";
                    break;
                case 7: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 8: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9: cMensa1="(Cerrando dispositivo)";
                    break;
                case 10: cMensa1="";
                    break;
                default:break;
            }
            // Outcome handling is the same as in ImprimiendoBT: an error closes the dialog and
            // shows Aviso, success asks for confirmation.
            if (!cMensa.trim().equals("")){
                stopWorker = true;
                progress.dismiss();
                Aviso("ERROR IMPRESION-"+cMensa1+cMensa);
            }else{
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true, true, true);
            }
        }



    }

    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer>
    {
        /**
         * Plain-text variant for the other type 2 printers. It sends three 48-space strings, the
         * header, body and footer lines, a 48-dash string after each "s" line, and three more
         * 48-space strings at the end. Nothing in this routine appends a newline, so each string
         * is sent exactly as stored.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;
        @Override
        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            float dSumSig=0;
            String cCond="";
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                Retardo(piRetardoBT);
                piLinYaImp=0;

                String c1;

                // The 48-character strings here and below match the width used for the dash rules.
                c1 = MdShared.Repite(" ", 48);

                mmOutputStream.write(c1.getBytes());
                mmOutputStream.write(c1.getBytes());
                mmOutputStream.write(c1.getBytes());

                int iLinPag = 0;
                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        int iCla = rdr1.getInt(1);
                        String c2 = rdr1.getString(3);
                        if (rdr1.getString(0).trim().equals("C")) {
                            if (iCla == 8) {
                                // As in ImprimiendoBT2ZPL, the flag is taken only from the C row
                                // numbered 8 and kept for the header rows after it.
                                cCond= rdr1.getString(2);
                            }
                        }


                        c2 = ISOESP(c2);
                        // Only header lines go through ISOESP; body and footer lines are written
                        // as stored.
                        if (cCond.trim().equals("s")) {
                            mmOutputStream.write(c2.getBytes());
                            c2 = MdShared.Repite("-", 48);
                            mmOutputStream.write(c2.getBytes());

                        } else {
                            mmOutputStream.write(c2.getBytes());
                        }

                        iLinPag++;

                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();



                // LINEAS L M N Q R O P
                cQuery =
                        "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'L' OR " +
                                "TmpImp.fcImpTip = 'M' OR " +
                                "TmpImp.fcImpTip = 'N' OR " +
                                "TmpImp.fcImpTip = 'Q' OR " +
                                "TmpImp.fcImpTip = 'R' OR " +
                                "TmpImp.fcImpTip = 'O' OR " +
                                "TmpImp.fcImpTip = 'P' " +
                                "ORDER BY fcImpTip, fiImpLin";

                rdr1 = dbT.rawQuery(cQuery, null);
                int iLin=0;
                if (rdr1.moveToFirst()) {
                    do {
                        // Same resume test as the other continuous variants, counting from 0.
                        if (rdr1.getInt(1) > piLinYaImp) {
                            c1 = rdr1.getString(3);



                            cCond = rdr1.getString(2);
                            if (cCond.trim().equals("d")) {

                                mmOutputStream.write(c1.getBytes());
                            } else if (cCond.trim().equals("s")) {

                                mmOutputStream.write(c1.getBytes());
                                c1 = MdShared.Repite("-", 48);

                                mmOutputStream.write(c1.getBytes());
                            } else {

                                mmOutputStream.write(c1.getBytes());
                            }


                            piLinYaImp++;
                            iLin++;
                            iLinPag++;

                            if (piRetardoBTli!=0){
                                Retardo(piRetardoBTli);
                            }
                            dSumSig = dSumSig + rdr1.getFloat(4);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                // FORMAS DE PAGO Y TOTALES

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                Cursor rdr2 = dbT.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        c1 = rdr2.getString(3);


                        cCond= rdr2.getString(2);
                        if (cCond.trim().equals("d")) {

                            mmOutputStream.write(c1.getBytes());
                        } else if (cCond.trim().equals("s")) {

                            mmOutputStream.write(c1.getBytes());
                            String c2 = MdShared.Repite("-", 48);

                            mmOutputStream.write(c2.getBytes());
                        } else {

                            mmOutputStream.write(c1.getBytes());
                        }
                        iLinPag++;
                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                // ENDOFTEXT
                c1 = MdShared.Repite(" ", 48);
                // The trailing blank strings mirror the three sent before the header.
                mmOutputStream.write(c1.getBytes());
                mmOutputStream.write(c1.getBytes());
                mmOutputStream.write(c1.getBytes());
                // Set after the last write, so the listener closes the dialog only once everything
                // has been sent.
                plEmpieza=true;
                plImprimiendo=true;

            }catch (NullPointerException e) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes)
        {
            myBBTAdapter.close();
            String cMensa1="";
            Retardo(piRetardoBT);
            String cMensa=pcERROR_MENS;
            switch (piERROR_CODE){
                case 1: cMensa1="";
                    break;
                case 2: cMensa1="";
                    break;
                case 3: cMensa1="(Buscando dispositivo)";
                    break;
                case 4: cMensa1="(Buscando dispositivo)";
                    break;
                case 5: cMensa1="(Abriendo dispositivo)";
                    break;
                case 6: cMensa1="(Abriendo dispositivo)";
                    break;
                case 7: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 8: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9: cMensa1="(Cerrando dispositivo)";
                    break;
                case 10: cMensa1="";
                    break;
                default:break;
            }
            if (!cMensa.trim().equals("")){
                stopWorker = true;
                progress.dismiss();
                Aviso("ERROR IMPRESION-"+cMensa1+cMensa);
            }else{
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true, true, true);
            }
        }



    }

    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer>
    {
        /**
         * Prints through the Sewoo ESCPOSPrinter over the BluetoothPort connected in findBT, for
         * type 3 printers whose name lacks "SW_". It sends three 48-space strings, the header
         * lines, where only the C row numbered 8 gets a newline, and the body and footer lines
         * with newlines. Each "s" line is followed by a 48-dash string, and three blank strings,
         * four line feeds and a paper cut come last. The dialog is closed in onPostExecute, since
         * plEmpieza is not used.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;
        @Override
        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            float dSumSig=0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            // A new ESCPOSPrinter is created on every run and kept in the shared field.
            escposPrinter = new ESCPOSPrinter();
            try {
                String c11,cCond;
                Retardo(piRetardoBT);
                piLinYaImp=0;
                int iLinPag=0;

                String c1;
                // The three 48-space strings are sent before any header text.
                c1 = MdShared.Repite(" ", 48);
                escposPrinter.printNormal(c1);
                escposPrinter.printNormal(c1);
                escposPrinter.printNormal(c1);

                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        int iCla = rdr1.getInt(1);
                        c1 = rdr1.getString(3);
                        if (rdr1.getString(0).trim().equals("C")) {
                            // Other header rows get no newline appended; their text is sent
                            // exactly as stored after ISOESP.
                            if (iCla == 8) {
                                c1 = c1 + '\n';
                            }
                        }

                        cCond= rdr1.getString(2);
                        // cCond is read from every header row here, unlike the type 2 variants.
                        c11 = ISOESP(c1);
                        if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal(c11);
                            c11 = MdShared.Repite("-", 48);
                            escposPrinter.printNormal(c11);

                        } else {
                            escposPrinter.printNormal(c11);
                        }
                        iLinPag++;

                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();


                // LINEAS L M N Q R O P
                 cQuery =
                        "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'L' OR " +
                                "TmpImp.fcImpTip = 'M' OR " +
                                "TmpImp.fcImpTip = 'N' OR " +
                                "TmpImp.fcImpTip = 'Q' OR " +
                                "TmpImp.fcImpTip = 'R' OR " +
                                "TmpImp.fcImpTip = 'O' OR " +
                                "TmpImp.fcImpTip = 'P' " +
                                "ORDER BY fcImpTip, fiImpLin";

                rdr1 = dbT.rawQuery(cQuery, null);
                int iLin=0;
                if (rdr1.moveToFirst()) {
                    do {
                        // Same resume test as the other continuous variants, counting from 0.
                        if (rdr1.getInt(1) > piLinYaImp) {
                            c11 = rdr1.getString(3);
                            c11 = c11 + '\n';

                            cCond = rdr1.getString(2);
                            // "d" and plain rows are printed the same way here.
                            if (cCond.trim().equals("d")) {
                                escposPrinter.printNormal(c11);
                            } else if (cCond.trim().equals("s")) {
                                escposPrinter.printNormal(c11);
                                c11 = MdShared.Repite("-", 48);
                                escposPrinter.printNormal(c11);
                            } else {
                                escposPrinter.printNormal(c11);
                            }


                            piLinYaImp++;
                            iLin++;
                            iLinPag++;

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig = dSumSig + rdr1.getFloat(4);
                        }

                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                // FORMAS DE PAGO Y TOTALES

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                Cursor rdr2 = dbT.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        c11 = rdr2.getString(3);
                        c11 = c11+'\n';


                        cCond= rdr2.getString(2);
                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal(c11);
                        } else if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal(c11);
                            c11 = MdShared.Repite("-", 48);
                            escposPrinter.printNormal(c11);
                        } else {
                            escposPrinter.printNormal(c11);
                        }
                        iLinPag++;

                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                // ESPACIO EN BLANCO ANTES DE CORTAR
                c11 = MdShared.Repite(" ", 48);
                // Three blank strings, then the feeds and the cut.
                escposPrinter.printNormal(c11);
                escposPrinter.printNormal(c11);
                escposPrinter.printNormal(c11);
                // SALTOS DE LINEA
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // Set only if every call up to the cut succeeded.
                plImprimiendo=true;

            }catch (NullPointerException e) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes)
        {
            myBBTAdapter.close();
            String cMensa1="";
            Retardo(piRetardoBT);
            // On success the confirmation dialog follows; a failure shows a blocking Aviso and
            // keeps the screen open.
            progress.dismiss();
            String cMensa=pcERROR_MENS;
            switch (piERROR_CODE){
                case 1: cMensa1="";
                    break;
                case 2: cMensa1="";
                    break;
                case 3: cMensa1="(Buscando dispositivo)";
                    break;
                case 4: cMensa1="(Buscando dispositivo)";
                    break;
                case 5: cMensa1="(Abriendo dispositivo)";
                    break;
                case 6: cMensa1="(Abriendo dispositivo)";
                    break;
                case 7: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 8: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9: cMensa1="(Cerrando dispositivo)";
                    break;
                case 10: cMensa1="";
                    break;
                default:break;
            }
            // Unlike ImprimiendoBT_1 and ImprimiendoBT3_1, a failure here does not leave the
            // screen.
            if (!cMensa.trim().equals("")){
                Aviso("ERROR IMPRESION-"+cMensa1+cMensa);
            }else{
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true, true, true);
            }
        }



    }

    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer>
    {
        /**
         * Wide-paper variant for "SW_" devices: 60-character blank strings and dash rules, a
         * six-space indent, a newline after every line and an extra one after the C row numbered
         * 8, then four feeds and a cut. No blank strings are sent before the cut.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;
        @Override
        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            float dSumSig=0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();
            try {
                String cCond="";
                Retardo(piRetardoBT);
                piLinYaImp=0;

                String c1, c2,c11;
                // The three opening blank lines end in a newline in this variant.
                c1 = MdShared.Repite(" ", 60)+'\n';
                escposPrinter.printNormal(c1);
                escposPrinter.printNormal(c1);
                escposPrinter.printNormal(c1);
                int iLinPag = 0;
                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        int iCla = rdr1.getInt(1);
                        c2 = rdr1.getString(3);


                        if (rdr1.getString(0).trim().equals("C")) {
                            // The extra newline, together with the one added below, leaves a blank
                            // line after the C row numbered 8.
                            if (iCla == 8) {
                                c2 = c2 + '\n';
                            }
                        }

                        // INDENTAR
                        cCond= rdr1.getString(2);
                        // Only header lines go through ISOESP.
                        c11 = ISOESP(c2);
                        c11=c11+'\n';
                        if (cCond.trim().equals("s")) {
                            c11 = "      " + c11;
                            escposPrinter.printNormal(c11);
                            c2 = MdShared.Repite("-", 60) + '\n';
                            c2 = "      " + c2;
                            escposPrinter.printNormal(c2);

                        } else {
                            c11 = "      " + c11;
                            escposPrinter.printNormal(c11);
                        }
                        iLinPag++;

                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();


                // LINEAS L M N Q R O P
                 cQuery =
                        "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                                "WHERE TmpImp.fcImpTip = 'L' OR " +
                                "TmpImp.fcImpTip = 'M' OR " +
                                "TmpImp.fcImpTip = 'N' OR " +
                                "TmpImp.fcImpTip = 'Q' OR " +
                                "TmpImp.fcImpTip = 'R' OR " +
                                "TmpImp.fcImpTip = 'O' OR " +
                                "TmpImp.fcImpTip = 'P' " +
                                "ORDER BY fcImpTip, fiImpLin";

                rdr1 = dbT.rawQuery(cQuery, null);
                int iLin=0;
                if (rdr1.moveToFirst()) {
                    do {
                        // Same resume test as the other continuous variants, counting from 0.
                        if (rdr1.getInt(1) > piLinYaImp) {
                            c1 = rdr1.getString(3);


                            c1 = c1 + '\n';
                            int iCont=0;
                            if (iCont==0) {
                                cCond = rdr1.getString(2);
                                if (cCond.trim().equals("d")) {
                                    c1 = "      " + c1;
                                    escposPrinter.printNormal(c1);
                                } else if (cCond.trim().equals("s")) {
                                    c1 = "      " + c1;
                                    escposPrinter.printNormal(c1);
                                    c1 = MdShared.Repite("-", 60) + '\n';
                                    c1 = "      " + c1;
                                    escposPrinter.printNormal(c1);
                                } else {
                                    c1 = "      " + c1;
                                    escposPrinter.printNormal(c1);
                                }


                                piLinYaImp++;
                                iLin++;
                                iLinPag++;

                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                dSumSig = dSumSig + rdr1.getFloat(4);
                            }
                        }

                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                // FORMAS DE PAGO Y TOTALES

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                Cursor rdr2 = dbT.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        c1 = rdr2.getString(3);
                        c1=c1+'\n';


                        cCond= rdr2.getString(2);
                        if (cCond.trim().equals("d")) {
                            c1 = "      " + c1;
                            escposPrinter.printNormal(c1);
                        } else if (cCond.trim().equals("s")) {
                            c1 = "      " + c1;
                            escposPrinter.printNormal(c1);
                            c2 = MdShared.Repite("-", 60)+'\n';
                            c2 = "      " + c2;
                            escposPrinter.printNormal(c2);
                        } else {
                            c1 = "      " + c1;
                            escposPrinter.printNormal(c1);
                        }
                        iLinPag++;

                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                // SALTOS DE LINEA ANTES DE CORTAR
                escposPrinter.lineFeed(4);
                // The cut follows four line feeds.
                escposPrinter.cutPaper();

                // As in ImprimiendoBT_1, success shows nothing more than the confirmation asked by
                // Salir.
                plImprimiendo=true;

            }catch (NullPointerException e) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes)
        {
            myBBTAdapter.close();
            String cMensa1="";
            Retardo(piRetardoBT);
            // Success shows nothing more; a failure opens AvisoSale, which leaves the screen on
            // Aceptar.
            progress.dismiss();
            String cMensa=pcERROR_MENS;
            switch (piERROR_CODE){
                case 1: cMensa1="";
                    break;
                case 2: cMensa1="";
                    break;
                case 3: cMensa1="(Buscando dispositivo)";
                    break;
                case 4: cMensa1="(Buscando dispositivo)";
                    break;
                case 5: cMensa1="(Abriendo dispositivo)";
                    break;
                case 6: cMensa1="(Abriendo dispositivo)";
                    break;
                case 7: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 8: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9: cMensa1="(Cerrando dispositivo)";
                    break;
                case 10: cMensa1="";
                    break;
                default:break;
            }
            if (!cMensa.trim().equals("")){
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }
        }



    }

    /**
     * Finds and opens the printer off the UI thread, then hands over to ImpresionBT in
     * onPostExecute. It runs on every tap of the Bluetooth button and on the automatic start in
     * onCreate.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer>
    {

        @Override
        protected void onPreExecute()
        {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }


        @Override
        protected Integer doInBackground(String... params)
        {
            // findBT stores the device, the variant flags and the ePOS2 address in fields; for
            // type 3 it also connects, so plOpen is simply true for that type.
            plFind= findBT();

            if (plFind) {
                // Types 1, 2 and 4 all open the raw socket here, even though types 1 with "HIE"
                // and 4 later print through ePOS2.
                if (oAgente.getImpresora() != 3) {
                    plOpen = openBT();
                }else{
                    plOpen = true;
                }
                // These two cases replace whatever code and message findBT or openBT left.
                if (!plOpen){
                    piERROR_CODE=3;
                    pcERROR_MENS="No se ha podido establecer conexion";
                }
            }else{
                piERROR_CODE=4;
                pcERROR_MENS="No encuentra dispositivo";
            }

            return null;
        }


        @Override
        protected void onPostExecute(Integer bytes)
        {
            // progress2 is closed before ImpresionBT starts a task that shows progress.
            progress2.dismiss();
            String cMensa1="";
            Retardo(piRetardoBT);
            String cMensa=pcERROR_MENS;
            switch (piERROR_CODE){
                case 1: cMensa1="";
                    break;
                case 2: cMensa1="";
                    break;
                // Here code 3 means the open failed, not the search, so its prefix differs from
                // the print tasks'.
                case 3: cMensa1="(Error en la conexion bluetooth)";
                    break;
                case 4: cMensa1="(Buscando dispositivo)";
                    break;
                case 5: cMensa1="(Abriendo dispositivo)";
                    break;
                case 6: cMensa1="(Abriendo dispositivo)";
                    break;
                case 7: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 8: cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9: cMensa1="(Cerrando dispositivo)";
                    break;
                case 10: cMensa1="";
                    break;
                default:break;
            }
            // Any message stops the print and offers only the exit dialog; without one ImpresionBT
            // starts on this UI thread.
            if (!cMensa.trim().equals("")){
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }else{
                ImpresionBT();
            }
        }



    }

    //EPSON ePOS2

    private boolean initializeObject() {
        // Builds the ePOS2 Printer with fixed constructor arguments and this activity as context.
        // On failure mPrinter keeps its previous value and false is returned.
        try {
            mPrinter = new Printer(6,
                    0,
                    this);
        }
        catch (Exception e) {
            return false;
        }

        // Registers this activity so onPtrReceive hears when a sent job ends.
        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Called by the ePOS2 SDK when a job sent by printData completes. dispPrinterWarnings runs on
     * the UI thread, and disconnectPrinter moves to a new thread because it may sleep and retry.
     * It ends by calling Salida, so a completed ePOS2 print closes the screen.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        // The status handling runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);

                // The disconnect gets its own thread so its retry pauses do not block the UI
                // thread.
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
     * Builds the command buffer, then connects and sends it, returning false at the first step
     * that fails. The end of the job is reported later through onPtrReceive.
     */
    private boolean runPrintReceiptSequence() {
        // Nothing is connected until the whole buffer has been built, so a build failure never
        // opens a connection.
        if (!createReceiptData()) {
            return false;
        }

        // printData connects to pcDirEpson, which findBT set.
        if (!printData()) {
            return false;
        }

        return true;
    }

    private boolean createReceiptData() {
        // CARGO EL LOGO
        String cPath = MdShared.FormaPathLOGO(getApplicationContext());
        // Builds the whole receipt in the ePOS2 command buffer: a centred logo, then every header,
        // body and footer line collected in one StringBuilder and added as one text block, then a
        // cut. decodeFile returns null when logo.jpg is missing or unreadable; getWidth then
        // throws, the outer catch clears the buffer and no receipt is printed.
        File logo_file = new File(cPath, "logo.jpg");
        BitmapFactory.Options opcion = new BitmapFactory.Options();
        Bitmap logoData = BitmapFactory.decodeFile(logo_file.getAbsolutePath(), opcion);

        StringBuilder textData = new StringBuilder();
        float dSigAcu=0;
        String c1,cCond="";

        // The null check comes after the logo is decoded, so the file is read even when no printer
        // object exists.
        if (mPrinter == null) {
            return false;
        }
        try {
            // Text alignment is centred for the logo and set back to left before the text.
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // CARGO EL LOGO
            mPrinter.addImage(logoData, 0, 0,
                    logoData.getWidth(),
                    logoData.getHeight(),
                    1,
                    0,
                    0,
                    Printer.PARAM_DEFAULT, 2);
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);

            // One blank line separates the logo from the header.
            mPrinter.addFeedLine(1);
            // Rows are counted from 0 here, as in the other continuous routines.
            piLinYaImp=0;
            int iLinPag=0;
            // CABECERA
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
            Cursor rdr1 = db.rawQuery(cQuery, null);

            if (rdr1.moveToFirst()) {
                do {

                    int iCla = rdr1.getInt(1);
                    String c2 = rdr1.getString(3);
                    // Same rule as the other header loops: cCond comes only from the C row
                    // numbered 8 and carries forward to the later header rows.
                    boolean lNegrita=(iCla == 8);
                    if (rdr1.getString(0).trim().equals("C")) {
                        if (lNegrita) {
                            cCond= rdr1.getString(2);
                        }
                    }
                    // Header lines go through ISOESP, and "s" adds a 40-character dash line.
                    c1 = ISOESP(c2);

                    if (cCond.trim().equals("s")) {
                        textData.append(c1+'\n');
                        c2 = MdShared.Repite("-", 40);
                        textData.append(c2+'\n');
                    }
                    else {
                        textData.append(c1+'\n');
                    }

                    iLinPag++;

                    if (piRetardoBTli!=0){
                        Retardo(piRetardoBTli);
                    }

                } while (rdr1.moveToNext());
            }
            rdr1.close();


            // LINEAS L M N Q R O P
            String cQuery1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp " +
                    "WHERE TmpImp.fcImpTip = 'L' OR " +
                    "TmpImp.fcImpTip = 'M' OR " +
                    "TmpImp.fcImpTip = 'N' OR " +
                    "TmpImp.fcImpTip = 'Q' OR " +
                    "TmpImp.fcImpTip = 'R' OR " +
                    "TmpImp.fcImpTip = 'O' OR " +
                    "TmpImp.fcImpTip = 'P' " +
                    "ORDER BY fcImpTip, fiImpLin";

            rdr1 = db.rawQuery(cQuery1, null);
            int iLin=0;
            if (rdr1.moveToFirst()) {
                do {
                    // Body rows are added as stored, without ISOESP.
                    if (rdr1.getInt(1) > piLinYaImp) {
                        c1 = rdr1.getString(3);


                        try {
                            cCond = rdr1.getString(2);
                            if (cCond.trim().equals("d")) {
                                textData.append(c1+'\n');
                            } else if (cCond.trim().equals("s")) {
                                textData.append(c1+'\n');
                                c1 = MdShared.Repite("-", 40);
                                textData.append(c1+'\n');
                            } else {
                                textData.append(c1+'\n');
                            }

                        }

                        catch (Exception eerr) {
                            // A failure while appending clears the partial command buffer, so the
                            // next attempt starts empty.
                            mPrinter.clearCommandBuffer();
                            return false;
                        }


                        piLinYaImp++;
                        iLin++;
                        iLinPag++;

                        if (piRetardoBTli!=0){
                            Retardo(piRetardoBTli);
                        }
                        dSigAcu = dSigAcu + rdr1.getFloat(4);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();


            // FORMAS DE PAGO Y TOTALES
            String cQuery2 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
            Cursor rdr2 = db.rawQuery(cQuery2, null);
            if (rdr2.moveToFirst()) {
                do {
                    c1 = rdr2.getString(3);



                    try {

                        cCond= rdr2.getString(2);
                        if (cCond.trim().equals("d")) {
                            textData.append(c1+'\n');
                        } else if (cCond.trim().equals("s")) {
                            textData.append(c1+'\n');
                            c1 = MdShared.Repite("-", 40);
                            textData.append(c1+'\n');
                        } else {
                            textData.append(c1+'\n');
                        }

                    } catch (Exception eerr) {
                        mPrinter.clearCommandBuffer();
                        return false;
                    }

                    iLinPag++;
                    if (piRetardoBTli!=0){
                        Retardo(piRetardoBTli);
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();


            // VOLCAR TODO DE GOLPE
            mPrinter.addText(textData.toString());


            // The builder is emptied once its text has been added to the command buffer.
            textData.delete(0, textData.length());


            // The cut is appended after the text, so it is the last command in the buffer.
            mPrinter.addCut(1);


        } catch (Exception e) {
            // Any other failure, including the missing-logo case, clears the buffer and reports
            // false.
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;
    }

    /**
     * Connects and sends the buffered commands. On a connect failure the buffer is cleared; on a
     * send failure it is cleared and the connection dropped, ignoring a failing disconnect. A true
     * result means only that sending started, and the disconnect and exit follow in onPtrReceive.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        // Without a connection the built commands are discarded.
        if (!connectPrinter()) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        try {
            // The parameter passed is the SDK's default value.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            // The buffer is cleared before disconnecting, so a later build starts empty.
            mPrinter.clearCommandBuffer();
            try {
                mPrinter.disconnect();
            }
            catch (Exception e2) {
                // Do nothing
            }
            return false;
        }

        return true;
    }

    /**
     * Uses the "BT:" address from findBT; an empty address or an unreachable printer throws, and
     * false is returned.
     */
    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }

        try {
            // The address is whatever findBT matched; the ePOS2 SDK makes its own connection to
            // it.
            mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Receives the printer status after each job; the body is empty, so no warnings are shown.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }

    /**
     * Runs on its own thread from onPtrReceive. It retries the disconnect every
     * DISCONNECT_INTERVAL ms while the SDK reports ERR_PROCESSING, gives up on any other error,
     * then clears the buffer and calls Salida. Example: two busy replies before success mean about
     * 2 x 500 = 1000 ms of waiting.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        // The loop has no retry limit; it ends only on success or on an error other than
        // ERR_PROCESSING.
        while (true) {
            try {
                mPrinter.disconnect();
                break;
            }
            catch (final Exception e) {
                // Only an Epos2Exception carries an error status.
                if (e instanceof Epos2Exception) {
                    // ERR_PROCESSING means another SDK call is still running, so the disconnect is
                    // tried again after the pause.
                    if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try {
                            Thread.sleep(DISCONNECT_INTERVAL); // Wait until the other methods end.
                        } catch (Exception e2) {
                        }
                        continue;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public synchronized void run() {
                            }
                        });

                        // Any other SDK error ends the retries, and the cleanup below still runs.
                        break;
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });

                    break;
                }
            }
        }

        // The buffer is cleared whether or not the disconnect succeeded.
        mPrinter.clearCommandBuffer();
        // Salida closes the Bluetooth resources and the database and finishes the activity, so a
        // completed ePOS2 print always ends this screen.
        Salida();
    }

}
