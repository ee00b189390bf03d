/*
 * Test-prints a fixed document on a Bluetooth printer. The image button first loads layout
 * settings from the agent record and the print-text tables on the UI thread. Hilo then finds a
 * paired printer by name, opens it and writes header (C, D, F), body (L, M) and footer (N, P to V,
 * X) rows into TmpImp through gestorIMP. ImpresionBT then picks one of five printing tasks by
 * printer type and device flags, and each reads those rows back and sends them to the printer.
 * Steps share state through fields: the error code and message, the device and socket, the column
 * widths and the pcWL work array. Salida closes the link and the database and ends the activity.
 */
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import com.itextpdf.text.Font;
import com.sewoo.jpos.printer.CPCLPrinter;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import com.sewoo.port.android.BluetoothPort;
import com.sewoo.request.android.RequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorSerie;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Series;

public class FrmTestImpresion extends Activity{
    /**
     * Holds the last dialog built by AvisoSale or DialogoAviso; their button listeners dismiss
     * whichever one is current when clicked.
     */
    private Dialog customDialog = null;

    /**
     * Database helper and table managers. All of them work on the db opened in AbrirBD, so
     * CargaGestores only makes sense after AbrirBD has returned true.
     */
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorTmpImp gestorIMP;
    private GestorSerie gestorSERIE;

    /**
     * Loaded once in onCreate. oAgente.getImpresora() selects the branch in the parameter loaders,
     * the data loaders and ImpresionBT, and getLIN() and getIMP() hold fixed-position layout codes
     * read by character index.
     */
    private General oGeneral;
    private Agente oAgente;
    private Series oSerie;

    private SQLiteDatabase db;

    ImageButton imgBt;
    Button btnSalir;
    EditText etPapel,etImprimir;

    /**
     * RFCOMM path used by printer types 1 and 2: findBT fills mmDevice, openBT opens mmSocket and
     * both streams, and beginListenForData reads mmInputStream on workerThread.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Bytes received since the last newline; 1024 bytes, and reset together with
     * readBufferPosition each time a listener starts.
     */
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    /**
     * Ends the listener loop; the listener sets it itself when printing is done or a read fails.
     * Volatile because it is read in the worker loop.
     */
    volatile boolean stopWorker;

    /**
     * Printer objects used only by type 3 are created fresh in each type-3 task; bluetoothPort is
     * connected in findBT and disconnected in Salida.
     */
    private ESCPOSPrinter escposPrinter;
    private CPCLPrinter cpclPrinter;
    private BluetoothPort bluetoothPort;

    /**
     * Value of the 'licencia' preference; codes such as GRE, SDM, PJL, CML, CGM, BRR, CDM and ETT
     * change column order, titles and extra blank header rows.
     */
    private String pcShLicencia;
    private String pcTipoTRZ;
    private boolean plPropios;
    /**
     * Delays in milliseconds from the 'retardobt' and 'retardobtli' preferences, 0 meaning no
     * wait. The first is used around search, open and section changes, the second after each
     * printed row.
     */
    private int piRetardoBT;
    private int piRetardoBTli;
 
    /**
     * Count of body rows already sent. The paged task keeps it across pages, so each page skips
     * the rows whose fiImpLin is not above it.
     */
    private int piLinYaImp;
    /**
     * Page geometry in lines. piXXPapel is the paper length from the agent; piXXCab, piXXPie and
     * piXXLin count header, footer and body rows in TmpImp; piXXCorte is a fixed 6; piXXLibre adds
     * one line when the document is valued.
     */
    private int piXXCorte;
    private int piXXPapel;
    private int piXXLibre;
    private int piXXCab;
    private int piXXPie;
    private int piXXLin;
   
    /**
     * When nonzero, added to the client code as a slash and three digits, for example 7 gives
     * '/007'.
     */
    private int piDE;
    /**
     * Package total that both body loaders add to through Agrupacion; CargaDatos resets it before
     * each load.
     */
    private int piTOTBultos;
    /**
     * Body lines per page, written by TestOcupa from index 0 upward; the paged task prints one
     * page per nonzero entry, so 50 is the page limit.
     */
    private final int[] piLinporPag=new int[50];
    /**
     * Body lines that fit on a page that also carries the footer.
     */
    private int piHuecoP=0;
    /**
     * Body lines on a page without the footer. A page filled to exactly this count ends with a
     * 'Suma y Sigue' running total.
     */
    private int piHuecoG=0;
    /**
     * '0' leaves price, discount and amount out of body lines and makes piXXLibre 0; any other
     * value fills them.
     */
    private String pcFValorada="1";
    private float pdTOTAL;
    /**
     * '0' or '1'. It selects the text set in both SQL lookups and which series name is used. It
     * also decides whether address rows are written and whether CargaPIE1 writes the tax block.
     */
    private String pcDos="0";

    /**
     * Header texts 1 to 5 from CargaParamCAB or CargaParamCAB2; a text that is blank after
     * trimming gets no TmpImp row.
     */
    private String pcTXTCAB1="";
    private String pcTXTCAB2="";
    private String pcTXTCAB3="";
    private String pcTXTCAB4="";
    private String pcTXTCAB5="";
    private String pcTXTPIE1="";
    /**
     * Series name set in CargaParamLIN and written at the start of header row C7.
     */
    private String pcNomSerie;
    /**
     * False, its initial value, selects the client block with code, phone and CIF; true selects
     * the shorter block.
     */
    private boolean plSWFR=false;

    /**
     * Column widths and switches parsed by CargaParamUSU from fixed positions of oAgente.getLIN().
     * Widths count integer digits or characters, and each pl separator flag adds a one-blank slot.
     */
    private int piUSUCod;
    private boolean plUSUSepCod;
    private int piUSUDes;
    private boolean plUSUResum;
    private int piUSUCan;
    private int piUSUTip;
    private boolean plUSUSepTip;
    private int piUSUPre;
    private int piUSUDto;
    private boolean plUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUAgru;
    private int piUSUTipAgru;
    /**
     * 1 when the matching decimal count in oGeneral is nonzero, else 0; they add the comma
     * position to title widths in CargaParamLIN.
     */
    private int piComaCan;
    private int piComaDto;
    private int piComaPre;

    private boolean plUSUSepDes;
    private boolean plUSUSepLog;
    private boolean plUSUSepCan;
    private boolean plUSUSepPre;
    private boolean plUSUSepDto;
    private boolean plUSUSepLot;
    private boolean plUSUImpPress;
    private boolean plUSULotSub;
    /**
     * Column title row built by CargaParamLIN from the same widths the body uses, so titles sit
     * over their data; CargaCABE1 stores it as row F8.
     */
    private String pcWTITU="";

    /**
     * Work slots reused for titles, for one body line at a time and for footer text. Slots 0 to 10
     * are columns, and 11 to 16 are the separators that follow description, Ag, quantity, price,
     * discount and amount.
     */
    private final String[] pcWL=new String[50];
    /**
     * Width of each column slot, using the same indices 0 to 10 as pcWL.
     */
    private final int[] piWLIN=new int[50];
    /**
     * Error state shared by every step. A non-empty pcERROR_MENS stops the chain and is shown by
     * AvisoSale, while the code only picks the context text.
     */
    private Integer piERROR_CODE=0;
    private String pcERROR_MENS="";

    /**
     * Name fragments matched with indexOf against each paired device name, in array order; the
     * first fragment found selects the device. 'K419_6688' also sets plK419 and 'SW_' sets
     * plSewooGrande.
     */
    private static String pcTiposBT[]={"BT-PTR","BT-200","BT-100","BT230","BT220","XXXXJ","Mobile Printer","MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","K419_6688","SW_"};

    /**
     * Set by the type 1 tasks and the type 2 task after their last write; the listener, once no
     * input is waiting, then flushes and dismisses progress. Volatile because writer and reader
     * run on different threads.
     */
    private volatile boolean plEmpieza=false;
    private boolean plImprimiendo=false;
    /**
     * Results of findBT and openBT stored by Hilo; ImpresionBT starts a print only when both are
     * true.
     */
    private boolean plFind=false;
    private boolean plOpen=false;
    /**
     * Set by the image button before Hilo runs and cleared in Hilo's onPostExecute; Hilo only
     * searches and loads while it is true.
     */
    private boolean plBT=false;
    private boolean plPDF=false;
    /**
     * progress covers printing. The listener dismisses it for types 1 and 2, and onPostExecute
     * dismisses it for type 3. progress2 covers the search and load in Hilo.
     */
    private ProgressDialog progress;
    private ProgressDialog progress2;

    /**
     * Runs a com.sewoo RequestHandler for type 3. A live one is interrupted before findBT starts a
     * new one, and again in Salida.
     */
    private Thread hThread;
    /**
     * Set only by DialogoAviso when lYesNo is true; its callback throws to end the nested message
     * loop.
     */
    private Handler handler = null;
    /**
     * Written by findBT on Hilo's background thread and read by ImpresionBT on the UI thread,
     * hence volatile.
     */
    volatile boolean plSewooGrande=false;
    volatile boolean plK419=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_testimpresion);
        // Both progress dialogs are created once here and reused by every task.
        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);
        imgBt=(ImageButton) findViewById(R.id.imgBt);
        btnSalir=(Button) findViewById(R.id.btnSalir);
        etPapel=(EditText) findViewById(R.id.editText1);
        etImprimir=(EditText) findViewById(R.id.editText2);

        imgBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // CargaParametros runs on the UI thread before Hilo starts, so widths, titles,
                // series name and header texts are ready before the background thread writes rows.
                plBT=true;
                CargaParametros();
                new Hilo().execute();

            }
        });
       
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Order matters. The license is read first because later steps test it, then the database,
        // delays, table managers, general record and agent in turn. The agent's getLinImp() value
        // is shown in etPapel. Any failure shows AvisoSale, whose OK button ends the activity.
        leeParametros();
        if (AbrirBD()) {
            CargaRetardoBT();
            CargaGestores();
            if(CargaGenerales()) {
                if (CargaAgente()) {
                    etPapel.setText(String.valueOf(piXXPapel));
                } else {
                    AvisoSale("Error al cargar el agente", "", "");
                }
            }else{
                AvisoSale("Error al cargar generales", "", "");
            }
        } else {
            AvisoSale("No existe Base de Datos", "", "");
        }

    }

    private void ImpresionBT(){
        // Clears the error state so the chosen task's early-exit test on pcERROR_MENS passes.
        piERROR_CODE=0;
        pcERROR_MENS="";
        if(plFind){
            if(plOpen){
                // Type 3 prints through bluetoothPort and never opened mmInputStream, so only
                // other types start the listener. It starts before the task so that plEmpieza is
                // reset to false before the task can set it.
                if(oAgente.getImpresora()!=3) {
                    beginListenForData();
                }
                // Type 1: a K419 device gets the single unpaged run, other devices the paged run.
                // Type 2: the 48-column raw-stream run. Type 3: a device named with 'SW_' gets
                // ImprimiendoBT3_1, others ImprimiendoBT3. Any other value prints nothing.
                if(oAgente.getImpresora()==1) {
                        if(plK419){
                            new ImprimiendoBT_1().execute();
                        }else{
                            new ImprimiendoBT().execute();
                        }
                }else if (oAgente.getImpresora()==2) {
                    new ImprimiendoBT2().execute();
                }else if (oAgente.getImpresora()==3) {
                    if(plSewooGrande){
                        new ImprimiendoBT3_1().execute();
                    }else {
                        new ImprimiendoBT3().execute();
                    }
                }
            }
        }
    }

    private boolean findBT() {
        boolean lRes=false;

        try {

            // Runs on Hilo's background thread. The Retardo inside the fragment loop sleeps once
            // per fragment tested: with 100 ms, two paired devices and no match, 2 × 13 checks add
            // 2.6 s.
            Retardo(piRetardoBT);
            // Type 3 needs the port instance before the loop, because a matching device is
            // connected to it at once.
            if(oAgente.getImpresora()==3) {
                bluetoothPort = BluetoothPort.getInstance();
            }
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // Code 1 is set but lRes stays false, and Hilo then replaces both code and message
            // with its own 'not found' error.
            if(mBluetoothAdapter==null) {
                piERROR_CODE=1;
                pcERROR_MENS="No bluetooth adapter available";
            } else {
                // The enable request is only started. The method does not wait for its result and
                // reads the bonded devices straight away.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                String cNomImpre;
                lRes=false;
                Retardo(piRetardoBT);
                // With no bonded devices nothing is set here and false is returned, which Hilo
                // reports as 'No encuentra dispositivo'.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        // Once a device has matched, the remaining devices are passed over; the
                        // break below only leaves the fragment loop.
                        if (lRes == true) {
                        } else {
                            int imax=pcTiposBT.length;
                            for (int i = 0; i <imax; i++) {
                                Retardo(piRetardoBT);
                                cNomImpre=pcTiposBT[i];
                                // A device whose getName() returns null throws
                                // NullPointerException here, which ends the search with code 3.
                                if (device.getName().indexOf(cNomImpre) != -1) {
                                    mmDevice = device;
                                    if (device.getName().indexOf("K419_6688") != -1) {
                                        plK419=true;
                                    }else{
                                        plK419=false;
                                    }

                                    // For type 3 the connect happens during the search. A connect
                                    // failure reaches the generic catch with code 4.
                                    if(oAgente.getImpresora()==3){
                                        if(device.getName().indexOf("SW_") != -1){
                                            plSewooGrande=true;
                                        }else{
                                            plSewooGrande=false;
                                        }
                                        bluetoothPort.connect(mmDevice);
                                    }
                                    lRes=true;
                                    break;
                                }
                            }
                        }

                    }
                    // Code 2 only arises when at least one device is bonded but no name contains
                    // any fragment.
                    if(!lRes){
                        piERROR_CODE=2;
                        pcERROR_MENS="Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }

                    // Runs whether or not a device matched, as long as some device is bonded; an
                    // older live thread is interrupted before the new one starts.
                    if(oAgente.getImpresora()==3) {
                        if (hThread != null && hThread.isAlive()) hThread.interrupt();
                        RequestHandler rh = new RequestHandler();
                        hThread = new Thread(rh);
                        hThread.start();
                    }
                }
            }

        } catch (NullPointerException e) {
            piERROR_CODE=3;
            pcERROR_MENS="Buscando Dispositivo "+e.getMessage();
        } catch (Exception e) {
            piERROR_CODE=4;
            pcERROR_MENS="Buscando Dispositivo "+e.getMessage();
        }

        return lRes;
    }

    private boolean openBT() {
        boolean lRes=false;
        try {
            Retardo(piRetardoBT);
            // The same UUID is used for the first socket and for the retry.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // A failure here is swallowed. mmSocket then keeps its previous value or stays null,
            // and a null socket ends in the NullPointerException branch with code 5.
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            }catch (Exception e){

            }
            Retardo(piRetardoBT);
            // A socket left connected from an earlier run is closed before connecting again.
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }
            // After an IOException, one retry is made with a freshly created socket. If that also
            // fails, only the message is set and lRes stays false; Hilo then replaces both with
            // its own connection error.
            try {
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
                lRes = true;
            }catch (IOException e) {
                try {
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                    lRes=true;
                } catch (Exception ex) {
                    pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
                }
            }
        } catch (NullPointerException e) {
            piERROR_CODE=5;
            pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
        }catch (Exception e) {
            piERROR_CODE=6;
            pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
        }
        return lRes;
    }

    /**
     * Writes ESC, '-' and 1. The paged task surrounds each 's' row with this and pSUBRANO, which
     * sends the same sequence with 0.
     */
    public void pSUBRASI() throws IOException {
        mmOutputStream.write(0x1B);
        mmOutputStream.write('-');
        mmOutputStream.write(1);
    }
    public void pSUBRANO() throws IOException {
        mmOutputStream.write(0x1B);
        mmOutputStream.write('-');
        mmOutputStream.write(0);
    }
    /**
     * Writes the single byte 14. The paged task surrounds each 'd' row with this and pDOBLENO,
     * which writes 20.
     */
    public void pDOBLESI() throws IOException {
       mmOutputStream.write(14);
    }
    public void pDOBLENO() throws IOException {
        mmOutputStream.write(20);
    }
    /**
     * Writes ESC, 'a' and the count. OutputStream.write(int) sends only the low eight bits, so
     * counts above 255 wrap.
     */
    public void pSALTA(int iVeces) throws IOException {
        mmOutputStream.write(0x1B);
        mmOutputStream.write('a');
        mmOutputStream.write(iVeces);
    }
    /**
     * Sends nothing for zero or negative counts. Otherwise it sends iVeces − 1 through the same
     * sequence as pSALTA, followed by a line of 60 blanks and a newline; for example 5 sends 4 and
     * then the blank line.
     */
    public void pSALTAFINAL(int iVeces) throws IOException {
        String c1;
        if(iVeces>0){
            mmOutputStream.write(0x1B);
            mmOutputStream.write('a');
            mmOutputStream.write(iVeces-1);
            c1=MdShared.Repite(" ",60);
            c1=c1+"\n";
            mmOutputStream.write(c1.getBytes());
        }
    }

    void beginListenForData() {
        try {
            // The Handler binds to the calling thread's Looper, so this must run on the UI thread,
            // as it does from ImpresionBT; without a Looper the exception is caught and no
            // listener starts.
            final Handler handler = new Handler();
            // Resets flags and buffer on each call, so a new print starts with plEmpieza false
            // until its task finishes writing.
            stopWorker = false;
            plEmpieza = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    // Polls available() without sleeping. Bytes are collected until a newline,
                    // then the collected bytes are copied out and the buffer position reset.
                    while(!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if(bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for(int i=0;i<bytesAvailable;i++) {
                                    byte b = packetBytes[i];
                                    if(b == '\n') {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    }else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }else  if(plEmpieza){
                                stopWorker = true;
                                mmOutputStream.flush();
                                progress.dismiss();
                            }
                        }catch (IOException ex) {
                            // An IOException also ends the loop through stopWorker.
                            stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();

        }catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CargaParametros() {
        try {
            // CargaParamUSU must run before CargaParamLIN, which turns the parsed widths into
            // titles. gestorIMP.Acera() comes last, before Hilo's CargaDatos writes any rows.
            if(oAgente.getImpresora()==1){
                CargaParamCAB();
                CargaParamUSU();
                CargaParamLIN();
                gestorIMP.Acera();
            }else if(oAgente.getImpresora()==2 || oAgente.getImpresora()==3){
                CargaParamCAB2();
                CargaParamUSU();
                CargaParamLIN();
                gestorIMP.Acera();
            }
        } catch (Exception ez) {
            AvisoSale("Error cargando ParamCABUSULIN", "", "");
        }
    }

    /**
     * Printer type 1 writes header, body and footer in that order, and TestOcupa then plans the
     * pages from the stored rows. Types 2 and 3 use the 48-column header and body loaders.
     */
    private void CargaDatos() {
        try {
            // Reset here because both body loaders add to it for each line.
            piTOTBultos=0;
            if(oAgente.getImpresora()==1){
                if(CargaCABE1()){
                    if(CargaCUERPO1()){
                        if(CargaPIE1()){
                            TestOcupa();
                        }else{
                            pcERROR_MENS="Error cargando Pie";
                        }
                    }else{
                        pcERROR_MENS="Error cargando Cuerpo";
                    }
                }else{
                    pcERROR_MENS="Error cargando Cabecera";
                }
            }else if(oAgente.getImpresora()==2 || oAgente.getImpresora()==3){
                // Short-circuits at the first failing step; the single message does not say which
                // step failed.
                if(!CargaCABE2() || !CargaCUERPO2() || !CargaPIE1()){
                    pcERROR_MENS="Error cargando Datos";
                }
            }
        } catch (Exception ez) {
            // Only pcERROR_MENS is set, never piERROR_CODE, so Hilo shows the message with an
            // empty context text.
            pcERROR_MENS="Error cargando Datos";
        }
    }

    private boolean CargaCABE1() {
        // Writes the 60-column header as C rows 1 to 8, the client block as D rows 1 to 5 and the
        // column title as F row 8. The printing tasks read them back ordered by type letter, then
        // line number. Any exception, such as a null header text, returns false.
        boolean lRes=true;
        String cDato="";
        try {
            // A text blank after trimming gets no row, so its line number is simply missing rather
            // than printed as an empty line.
            if(pcTXTCAB1.trim().equals("")==false) {
                gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","","","","","",0);
            }
            if(pcTXTCAB2.trim().equals("")==false) {
                gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","","","","","",0);
            }
            if(pcTXTCAB3.trim().equals("")==false) {
                gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","","","","","",0);
            }
            if(pcTXTCAB4.trim().equals("")==false) {
                gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","","","","","",0);
            }
            if(pcTXTCAB5.trim().equals("")==false) {
                gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","","","","","",0);
            }

            // These licenses add one row of 60 blanks, and CDM and ETT add three. All of them
            // reuse line number 5.
            if(pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")){
                cDato=MdShared.Repite(" ",60);
                gestorIMP.GrabaTmp("C",5,"",cDato,"","","","","","","","","",0);
            }

            if(pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")){
                cDato=MdShared.Repite(" ",60);
                gestorIMP.GrabaTmp("C",5,"",cDato,"","","","","","","","","",0);
                gestorIMP.GrabaTmp("C",5,"",cDato,"","","","","","","","","",0);
                gestorIMP.GrabaTmp("C",5,"",cDato,"","","","","","","","","",0);
            }

            // The 's' condition sends this row through each task's 's' branch. The paged task
            // frames it with pSUBRASI and pSUBRANO, and the other tasks follow it with a dash
            // line.
            cDato="Fecha :"+oGeneral.getFecWork()+" 00:00:00";
            cDato=MdShared.LPAD(cDato, 60);

            gestorIMP.GrabaTmp("C",6,"s",cDato,"","","","","","","","","",0);

            cDato=pcNomSerie+" FV-01-1000001";
            cDato=MdShared.RPAD(cDato, 60);
            gestorIMP.GrabaTmp("C",7,"s",Filtro(cDato),"","","","","","","","","",0);

            // 23 blanks, the 13-character title and 17 blanks make 53 characters. The paged task
            // appends 'Pag:' and a two-digit page number to C row 8, bringing it to 59.
            cDato=MdShared.Repite(" ",23)+"C L I E N T E"+MdShared.Repite(" ",17);
            gestorIMP.GrabaTmp("C",8,"s",cDato,"","","","","","","","","",0);

            if(plSWFR==false) {

                cDato = Filtro("Nombre Fiscal");

                // With pcDos '1' the name gets a code suffix and the address rows D2 to D4 are not
                // written; they are written only for '0'.
                if (pcDos.trim().equals("1")) {
                    cDato = Filtro("Nombre Fiscal")+"(00000)";
                }

                gestorIMP.GrabaTmp("D", 1, "", cDato, "", "", "", "", "", "", "", "", "",0);

                if (pcDos.trim().equals("0")) {

                    cDato= "CL "+Filtro("Calle").trim()+","+"1";
                    gestorIMP.GrabaTmp("D", 2, "", cDato, "", "", "", "", "", "", "", "", "",0);

                    cDato= "00000"+" "+Filtro("Poblacion")+"   Tlf:"+"000000000";
                    gestorIMP.GrabaTmp("D", 3, "", cDato, "", "", "", "", "", "", "", "", "",0);

                    cDato= "     "+"00000";
                    // A nonzero piDE adds a slash and three digits, for example 7 gives
                    // '00000/007'; the leading blanks are trimmed away when the row is assembled.
                    if(piDE!=0){
                        cDato=cDato+"/"+String.format(Locale.getDefault(), "%03d", piDE);
                    }
                    cDato=Filtro("Provincia")+" Cod:"+cDato.trim()+"  CIF:"+"00000000A";

                    gestorIMP.GrabaTmp("D", 4, "", cDato, "", "", "", "", "", "", "", "", "",0);
                }

                // The commercial name is brought to 40 characters behind 20 blanks, for a
                // 60-column row marked 's'.
                cDato = MdShared.RPAD(Filtro("Nombre Comercial"),40);
                cDato = MdShared.Repite(" ",20) + cDato;
                gestorIMP.GrabaTmp("D", 5, "s", cDato, "", "", "", "", "", "", "", "", "",0);
            }else{
                // Shorter client block: no code or phone, and address rows longer than 60 are cut.
                // For GRE the name becomes a fixed label and D4 carries no CIF.
                cDato = Filtro("Nombre Fiscal");
                if (pcDos.trim().equals("1")) {
                    cDato = "NombreFiscal"+"(Nueva Alta)";
                }

                if(pcShLicencia.trim().equals("GRE")){
                    cDato="VENTAS CONTADO";
                }

                gestorIMP.GrabaTmp("D", 1, "", cDato, "", "", "", "", "", "", "", "", "",0);

                if (pcDos.trim().equals("0")) {

                    cDato= "CL Calle";
                    cDato=cDato+"1";
                    if(cDato.length()>60){
                        cDato=cDato.substring(0,60);
                    }
                    gestorIMP.GrabaTmp("D", 2, "", cDato, "", "", "", "", "", "", "", "", "",0);

                    cDato= "00000"+" "+"Poblacion";
                    if(cDato.length()>60){
                        cDato=cDato.substring(0,60);
                    }
                    gestorIMP.GrabaTmp("D", 3, "", cDato, "", "", "", "", "", "", "", "", "",0);

                    cDato = Filtro("Provincia");

                    if(!pcShLicencia.trim().equals("GRE")){
                        cDato=cDato+"  CIF:"+"00000000A";
                    }

                    gestorIMP.GrabaTmp("D", 4, "", cDato, "", "", "", "", "", "", "", "", "",0);


                }

                cDato = MdShared.RPAD(Filtro("Nombre comercial"),40);
                cDato = MdShared.Repite(" ",20) + cDato;

                gestorIMP.GrabaTmp("D", 5, "s", cDato, "", "", "", "", "", "", "", "", "",0);
            }

            // The title row is made exactly 60 characters, cut when longer and padded otherwise.
            if(pcWTITU.length()>60) {
                pcWTITU=pcWTITU.substring(0,60);
            }else{
                pcWTITU=MdShared.RPAD(pcWTITU, 60);
            }
            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "",0);

        }catch (Exception ez) {
            lRes=false;
        }
        return lRes;
    }

    private boolean CargaCABE2() {
        // 48-column counterpart of CargaCABE1 for printer types 2 and 3. Each row is cut to 48 and
        // padded back to 48, and the client title uses 12 + 13 + 23 = 48 columns. The F row is a
        // fixed title instead of pcWTITU.
        boolean lRes=true;
        String cDato="";
        String cDato1="";
        String cDato2="";
        String cDato3="";
        String cDato4="";
        try {
            if(pcTXTCAB1.trim().equals("")==false) {
                gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","","","","","",0);
            }
            if(pcTXTCAB2.trim().equals("")==false) {
                gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","","","","","",0);
            }
            if(pcTXTCAB3.trim().equals("")==false) {
                gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","","","","","",0);
            }
            if(pcTXTCAB4.trim().equals("")==false) {
                gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","","","","","",0);
            }
            if(pcTXTCAB5.trim().equals("")==false) {
                gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","","","","","",0);
            }

            cDato="Fecha :"+oGeneral.getFecWork()+" 00:00:00 ";
            cDato=MdShared.LPAD(cDato,48);

            gestorIMP.GrabaTmp("C",6,"s",cDato,"","","","","","","","","",0);

            cDato=" "+pcNomSerie+" FV-01-1000001";
            if(cDato.length()>48){
                cDato=cDato.substring(0,48);
            }
            cDato=MdShared.RPAD(cDato, 48);
            gestorIMP.GrabaTmp("C",7,"s",Filtro(cDato),"","","","","","","","","",0);

            cDato=MdShared.Repite(" ",12)+"C L I E N T E"+MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("C",8,"s",cDato,"","","","","","","","","",0);

            if(plSWFR==false) {
                cDato = " "+Filtro("Nombre Fiscal");
                if (pcDos.trim().equals("1")) {
                    cDato = " "+Filtro("Nombre Fiscal")+"(00000)";
                }

                if(cDato.length()>48){
                    cDato=cDato.substring(0,48);
                }

                cDato=MdShared.RPAD(cDato,48);
                gestorIMP.GrabaTmp("D", 1, "", cDato, "", "", "", "", "", "", "", "", "",0);

                if(pcDos.trim().equals("0")){
                    cDato = " CL "+Filtro("calle").trim()+","+"0";
                    if(cDato.length()>48){
                        cDato=cDato.substring(0,48);
                    }
                    cDato=MdShared.RPAD(cDato,48);
                    gestorIMP.GrabaTmp("D", 2, "", cDato, "", "", "", "", "", "", "", "", "",0);

                    cDato = " 00000"+" "+Filtro("Poblacion")+"   Tlf:"+"000000000";
                    if(cDato.length()>48){
                        cDato=cDato.substring(0,48);
                    }
                    cDato=MdShared.RPAD(cDato,48);
                    gestorIMP.GrabaTmp("D", 3, "", cDato, "", "", "", "", "", "", "", "", "",0);

                    cDato = "     "+"00000";
                    if (cDato.length() > 48) {
                        cDato = cDato.substring(0, 48);
                    }
                    cDato = MdShared.RPAD(cDato,48);
                    if (piDE != 0) {
                        cDato = cDato + "/" + String.format(Locale.getDefault(), "%03d", piDE);
                    }
                    cDato = " "+Filtro("provinc") + " Cod:" + cDato.trim() + "  CIF:" + "00000000A";
                    if(cDato.length()>48){
                        cDato=cDato.substring(0,48);
                    }
                    cDato=MdShared.RPAD(cDato,48);
                    gestorIMP.GrabaTmp("D", 4, "", cDato, "", "", "", "", "", "", "", "", "",0);
                }

                cDato = MdShared.RPAD(Filtro("Nombre comercial"),48);
                cDato = MdShared.Repite(" ",20) + cDato;
                if(cDato.length()>48){
                    cDato=cDato.substring(0,48);
                }
                cDato=MdShared.RPAD(cDato,48);
                gestorIMP.GrabaTmp("D", 5, "s", cDato, "", "", "", "", "", "", "", "", "",0);
            }
            else{
                cDato = Filtro("Nombre Fiscal");
                if(pcShLicencia.trim().equals("GRE")){
                    cDato="VENTAS CONTADO";
                }
                if(cDato.length()>48){
                    cDato=cDato.substring(0,48);
                }
                cDato=MdShared.RPAD(" "+cDato, 48);
                gestorIMP.GrabaTmp("D", 1, "", cDato, "", "", "", "", "", "", "", "", "",0);

                if(pcDos.trim().equals("0")){
                    cDato = "CL Callle";
                    cDato = cDato + "," + "1";
                    if (cDato.length() > 48) {
                        cDato = cDato.substring(0, 48);
                    }
                    cDato = MdShared.RPAD(" " + cDato, 48);
                    gestorIMP.GrabaTmp("D", 2, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                    cDato = "poblacion ";
                    if (cDato.length() > 48) {
                        cDato = cDato.substring(0, 48);
                    }
                    cDato=MdShared.RPAD(" "+cDato, 48);
                    gestorIMP.GrabaTmp("D", 3, "", cDato, "", "", "", "", "", "", "", "", "",0);

                    cDato = " "+Filtro("Provincia");
                    if(!pcShLicencia.trim().equals("GRE")) {
                        cDato = cDato + "  CIF:" + "00000000A";
                    }
                    gestorIMP.GrabaTmp("D", 4, "", cDato, "", "", "", "", "", "", "", "", "",0);
                }

                cDato = MdShared.RPAD(Filtro("Nombre comercial"),40);
                cDato = MdShared.Repite(" ",20) + cDato;
                if(cDato.length()>48){
                    cDato=cDato.substring(0,48);
                }
                cDato=MdShared.RPAD(cDato,48);
                gestorIMP.GrabaTmp("D", 5, "s", cDato, "", "", "", "", "", "", "", "", "",0);
            }

            // The title pieces are 24 + 5 + 6 + 6 + 7 = 48 characters wide. These are the widths
            // CargaCUERPO2 gives article, Ag, quantity, price and amount, so each title sits over
            // its column.
            cDato = "ARTICULO";
            cDato1 = "Ag";
            cDato2 = "CANT";
            cDato3 = "PRECI";
            cDato4 = "IMP.";

            cDato = MdShared.RPAD(" "+cDato, 24);

            cDato1 = MdShared.RPAD(cDato1,5);
            cDato2 = MdShared.RPAD(cDato2,6);
            cDato3 = MdShared.RPAD(cDato3,6);
            cDato4 = MdShared.RPAD(cDato4,7);

            cDato=cDato+cDato1+cDato2+cDato3+cDato4;

            if(cDato.length()>48){
                cDato=cDato.substring(0,48);
            }else{
                cDato = MdShared.RPAD(cDato,48);
            }

            gestorIMP.GrabaTmp("F", 8, "s", cDato, "", "", "", "", "", "", "", "", "",0);


        }catch (Exception ez) {
            lRes=false;
        }
        return lRes;
    }

    private boolean CargaCUERPO1() {
        String cResum="";
        String cDato="";
        int iInd=0;
        float dImpor=0;
        float dImpPV=0;
        float dImpTR=0;
        float dCanResto=0;
        float dTotalCantidad=0;

        boolean lRes=true;

        // An entry of '0' becomes one line. The parse below sits outside the try, so an empty or
        // non-numeric entry throws to CargaDatos, which records 'Error cargando Datos'.
        if(etImprimir.getText().toString().trim()==null || etImprimir.getText().toString().trim().equals("0")){
            etImprimir.setText("1");
        }

        int piLin= Integer.parseInt(etImprimir.getText().toString().trim());

        try {

            AceraWL();

            // Writes one L row for each requested line, then one M summary row. L rows are
            // numbered 1 to n and the M row n + 1, which the paged task relies on when it skips
            // rows already printed.
            for (int i = 0; i < piLin; i++) {

                // Clearing all 50 slots makes every unused separator an empty string, so the
                // concatenation below adds nothing for it.
                AceraWL();

                // The code column is cut to piUSUCod, or to piUSUCod + 4 when the '/000' suffix is
                // on; CargaParamLIN gives its title the same width.
                if(plUSUImpPress==false){
                    pcWL[0]="000".trim();
                    pcWL[0]=MdShared.RPAD(pcWL[0],piUSUCod);
                    pcWL[0]=pcWL[0].substring(0,piUSUCod);
                }else{
                    pcWL[0]="000"+"/"+String.format(Locale.getDefault(), "%03d", 0);
                    pcWL[0]=MdShared.RPAD(pcWL[0],piUSUCod+4);
                    pcWL[0]=pcWL[0].substring(0,piUSUCod+4);
                }

                if(plUSUSepCod==true){
                    pcWL[1]=" ";
                }

                if(plUSUResum==true){
                    cResum = MdShared.RPAD(Filtro("Articulo"),50);
                    pcWL[2]=cResum.substring(0,piUSUDes);
                }else{
                    if(oAgente.getNomArt().trim().equals("2")){
                        cResum = MdShared.RPAD(Filtro("Articulo"),50);
                        pcWL[2]=cResum.substring(0,piUSUDes);
                    }else{
                        cResum = MdShared.RPAD("Articulo",50);
                        pcWL[2]=cResum.substring(0,piUSUDes);
                    }
                }

                if(plUSUSepDes==true){
                    pcWL[11]=" ";
                }

                // The Ag value is fFormataImp(1, piUSUAgru, 0), which has piUSUAgru integer
                // positions plus a sign position. Padding to 5 and then cutting to piUSUAgru + 1
                // keeps exactly that, so piUSUAgru above 4 makes the cut throw.
                pcWL[3]=String.format(Locale.getDefault(), "%3.0f",Double.valueOf(1));

                cDato = fFormataImp( 1f,piUSUAgru,0);

                pcWL[3]=cDato;

                if(piUSUTipAgru==2){
                    pcWL[3]=String.format(Locale.getDefault(), "%3.0f",Double.valueOf(1));
                    cDato = fFormataImp(1f,piUSUAgru,0);
                    pcWL[3]=cDato;
                }
                if(piUSUTipAgru==3){
                    pcWL[3]=String.format(Locale.getDefault(), "%3.0f",Double.valueOf(1));
                    cDato = fFormataImp(1f,piUSUAgru,0);
                    pcWL[3]=cDato;
                }

                pcWL[3]=MdShared.RPAD(pcWL[3],5);
                pcWL[3]=pcWL[3].substring(0,piUSUAgru+1);

                if(plUSUSepLog==true){
                    pcWL[12]=" ";
                }

                // Character 8 of getIMP() turns package counting on. Agrupacion(1, 1, 1, 1)
                // returns 1, so piTOTBultos grows by one per line.
                if (oAgente.getIMP().substring(7, 8).equals("1")){
                    dCanResto =1;
                    piTOTBultos=piTOTBultos+Agrupacion(dCanResto,1,1,1);
                }

                // The quantity is piUSUCan integer positions, a comma and getDeciCan() decimals
                // when that is nonzero, plus a sign position; this matches the quantity title
                // width in CargaParamLIN.
                pcWL[4]=fFormataImp(1f,piUSUCan,oGeneral.getDeciCan());
                dTotalCantidad=dTotalCantidad+1;

                pcWL[5]=" ";
                if(plUSUSepTip==true){
                    pcWL[6]=" ";
                }

                // Price, discount and amount are filled only for valued documents. The price comes
                // from fFormataPre, which has no sign position.
                if(pcFValorada.trim().equals("0")==false) {
                    pcWL[7]=fFormataPre(1f,piUSUPre,oGeneral.getDeciPre());
                }

                if(pcFValorada.trim().equals("0")==false) {
                    if(plUSUSepPre==true){
                        pcWL[14]=" ";
                    }

                    if(plUSUDto==true){
                        pcWL[8]=fFormataImp(1f,piUSUDto,oGeneral.getDeciDto())+"%";
                    }

                    if(plUSUSepDto==true){
                        pcWL[15]=" ";
                    }

                    // 1 − (1 × 1) / 100 gives 0.99 after rounding. With piUSUImp 4, fFormataImp
                    // gives four integer positions, ',99' and a trailing blank, 8 characters in
                    // all. That is the 4 + 1 + 2 + 1 CargaParamLIN uses for the amount title.
                    dImpor = 1;
                    dImpor = dImpor - ((dImpor * 1) / 100);
                    dImpor = MdShared.Redondea(dImpor, 2);
                    pcWL[9]=fFormataImp(dImpor,piUSUImp,2);

                    if(plUSUSepLot==true){
                        pcWL[16]=" ";
                    }
                }

                // The lot column is filled only when a lot width is set; with piUSULot 0 it stays
                // empty.
                {
                    cDato = pcWL[0] + pcWL[1] + pcWL[2] + pcWL[11];
                    if(piUSULot!=0){
                        pcWL[10]=MdShared.LPAD("000",piUSULot);
                        pcWL[10]=pcWL[10].substring(0,piUSULot);
                    }
                    iInd++;
                    // Column order must match pcWTITU: for GRE and SDM the lot follows the
                    // description, for other licenses it ends the line.
                    if(pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")){
                        cDato = cDato + pcWL[10];
                        cDato = cDato + pcWL[16];

                        cDato = cDato + pcWL[3];
                        cDato = cDato + pcWL[12];
                        cDato = cDato + pcWL[4];
                        cDato = cDato + pcWL[13];
                        cDato = cDato + pcWL[5];
                        cDato = cDato + pcWL[6];
                        cDato = cDato + pcWL[7];
                        cDato = cDato + pcWL[14];
                        cDato = cDato + pcWL[8];
                        cDato = cDato + pcWL[15];
                        cDato = cDato + pcWL[9];

                    }else{
                        cDato = cDato + pcWL[3];
                        cDato = cDato + pcWL[12];
                        cDato = cDato + pcWL[4];
                        cDato = cDato + pcWL[13];
                        cDato = cDato + pcWL[5];
                        cDato = cDato + pcWL[6];
                        cDato = cDato + pcWL[7];
                        cDato = cDato + pcWL[14];
                        cDato = cDato + pcWL[8];
                        cDato = cDato + pcWL[15];
                        cDato = cDato + pcWL[9];
                        cDato = cDato + pcWL[16];
                        cDato = cDato + pcWL[10];
                    }

                    // Besides the full line, the separate columns and the amount are stored. The
                    // amount feeds the running total that the paged task prints as 'Suma y Sigue'.
                    gestorIMP.GrabaTmp("L", iInd, "", cDato, pcWL[0], pcWL[2], pcWL[4], pcWL[7], pcWL[8], pcWL[9], pcWL[10], "", "", dImpor);
                }
            }

            // Both totals become 1, so the else branch always runs and the summary row is always
            // written. '%.2f' in the default locale gives for example 'T.R 1.00P.V 1.00', with a
            // comma in some locales. Package and unit counts are added when counting is on.
            dImpPV=dImpPV+1;
            dImpTR=dImpTR+1;

            cDato = "";

            if (dImpTR==0 && dImpPV==0 && (!oAgente.getIMP().substring(7, 8).trim().equals("1") || piTOTBultos==0)) {
            }else {
                if (dImpTR!=0){
                    cDato = "T.R " + String.format(Locale.getDefault(), "%.2f", dImpTR);
                }
                if (dImpPV!=0){
                    cDato = cDato + "P.V " + String.format(Locale.getDefault(), "%.2f", dImpPV);
                }

                if (oAgente.getIMP().substring(7, 8).trim().equals("1") && piTOTBultos != 0) {
                    cDato = cDato + "(Bultos " + String.format(Locale.getDefault(), "%d", piTOTBultos) + "  Unidades " + fFormataImp(dTotalCantidad, piUSUCan, oGeneral.getDeciCan()) + ")";
                }

                iInd++;
                gestorIMP.GrabaTmp("M", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            }

        }catch (Exception ez) {
            lRes=false;
        }
        return lRes;
    }

    private boolean CargaCUERPO2() {
        String cResum="";
        String cArt="";
        String cAg="";
        String cCant="";
        String cPreci="";
        String cImp="";
        String cLot="";
        String cDato="";
        int iInd=0;
        float dImpor=0;
        float dImpPV=0;
        float dImpTR=0;
        float dCanResto=0;
        float dTotalCantidad=0;

        boolean lRes=true;

        try {
            // Parsed inside the try without trimming, so ' 2' or an empty entry makes the load
            // return false. '0' writes no L rows but still writes the M row.
            int piLIn = Integer.parseInt(etImprimir.getText().toString());
            for (int i = 0; i < piLIn; i++) {
                AceraWL();

                // The source of the article text depends on getNomArt(). It is cut to 23 and
                // padded to 24, so one blank follows it.
                if(oAgente.getNomArt().trim().equals("2")){
                    cResum = MdShared.RPAD(Filtro("Articulo"),23);
                }else{
                    cResum = MdShared.RPAD("Articulo",23);
                }
                cResum=cResum.substring(0,23);

                cArt=cResum;
                cArt=MdShared.RPAD(cArt,24);

                // Each value is cut one short of its column and then padded, leaving a blank gap:
                // Ag 4 of 5, quantity 4 of 5 (widened to 6 below), price 5 of 6.
                cAg = fFormataImp( 1f,3,0);
                if(cAg.length()>4){
                    cAg=cAg.substring(0,4);
                }
                cAg=MdShared.RPAD(cAg,5);

                if (oAgente.getIMP().substring(7, 8).equals("1")){
                    dCanResto =1;
                    piTOTBultos=piTOTBultos+Agrupacion(dCanResto,1,1,1);
                }

                cCant = fFormataImp(1f,2,0);
                dTotalCantidad=dTotalCantidad+1;

                if(cCant.length()>4){
                    cCant=cCant.substring(0,4);
                }
                cCant=MdShared.RPAD(cCant,5);

                if(pcFValorada.trim().equals("0")==false) {
                    cPreci=fFormataPre(1f,2,oGeneral.getDeciPre());
                    if(cPreci.length()>5){
                        cPreci=cPreci.substring(0,5);
                    }
                    cPreci=MdShared.RPAD(cPreci,6);
                }

                if(pcFValorada.trim().equals("0")==false) {
                    // 1 − 1 × 1 = 0, so the stored amount is 0 and fFormataImp(0, 3, 2) gives
                    // three integer positions, ',00' and a sign blank, 7 characters.
                    dImpor = 1;
                    dImpor = dImpor - (dImpor * 1);
                    dImpor = MdShared.Redondea(dImpor, 2);
                    cImp=fFormataImp(dImpor,3,2);

                    if(cImp.length()>7){
                        cImp=cImp.substring(0,7);
                    }
                    cImp=MdShared.LPAD(cImp,7);
                }

                // Article, Ag, quantity, price and amount already fill 24 + 5 + 6 + 6 + 7 = 48
                // columns, so the five lot characters fall past the 48-character cut below. The
                // lot is kept only in its own GrabaTmp field.
                cLot="0000";
                cLot=MdShared.LPAD(cLot.trim(),5);
                cLot=cLot.substring(0,5);

                cArt=MdShared.RPAD(cArt,24);
                cAg=MdShared.RPAD(cAg,5);
                cCant=MdShared.RPAD(cCant,6);
                cPreci=MdShared.RPAD(cPreci,6);
                cImp=MdShared.RPAD(cImp,7);

                iInd++;

                cDato = cArt;
                cDato = cDato + cAg;
                cDato = cDato + cCant;
                cDato = cDato + cPreci;
                cDato = cDato + cImp;
                cDato = cDato + cLot;

                if(cDato.length()>48){
                    cDato=cDato.substring(0,48);
                }

                cDato=MdShared.RPAD(cDato,48);

                gestorIMP.GrabaTmp("L", iInd, "", cDato, "", cArt, cCant, cPreci, " ", cImp, cLot, "", "", dImpor);
            }

            dImpPV=dImpPV+1;
            dImpTR=dImpTR+1;

            cDato = "";

            if (dImpTR==0 && dImpPV==0 && (!oAgente.getIMP().substring(7, 8).trim().equals("1") || piTOTBultos==0)) {
            }else {
                if (dImpTR!=0){
                    cDato = "T.R " + String.format(Locale.getDefault(), "%.2f", dImpTR);
                }
                if (dImpPV!=0){
                    cDato = cDato + "P.V " + String.format(Locale.getDefault(), "%.2f", dImpPV);
                }

                if (oAgente.getIMP().substring(7, 8).trim().equals("1") && piTOTBultos != 0) {
                    cDato = cDato + "(Bultos " + String.format(Locale.getDefault(), "%d", 1) + "  Unidades " + fFormataImp(dTotalCantidad, piUSUCan, oGeneral.getDeciCan()) + ")";
                }

                iInd++;

                // The summary row is cut and padded to 48 like the L rows.
                if(cDato.length()>48){
                    cDato=cDato.substring(0,48);
                }

                cDato=MdShared.RPAD(cDato,48);

                gestorIMP.GrabaTmp("M", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            }

        }catch (Exception ez) {
            lRes=false;
        }
        return lRes;
    }

    private boolean CargaPIE1() {
        float dIVBasEX=0;
        float dIVSubEX=0;

        float dIVDtoEX=0;

        String cIISub="";
        String cIIDto="";
        String cIIBas="";
        String cIIIVA="";
        String cIICUI="";
        String cIIREQ="";
        String cIICUR="";
        String cDato="";
        String cDato1="";

        boolean lExto=false;
        boolean lFinIva=false;
        boolean lFinYaImp=false;
        boolean lRes=true;

        int iInd=0;
        int iNumBases=0;
        int iMaxLargo=0;

        iInd++;

        try {
            // The tax block is written only for pcDos '0': the P title, Q row 7, R base rows and
            // an optional S exempt row. The totals and signature rows follow in both cases.
            if(pcDos.trim().equals("0")) {
                lFinIva=true;

                cDato=" Subtotal Dto/Qto   Bases   %IVA   Imp.IVA    %RE   Imp.RE  ";

                iInd++;
                gestorIMP.GrabaTmp("P", iInd, "s", cDato, "", "", "", "", "", "", "", "", "",0);

                // Q row 7 holds fixed text, cut to 60 if longer; the column fields passed with it
                // are still empty at this point.
                pcWL[0]="    1.0      1.0      1.0    1.0       1.0     1.0     1.0  ";
                iMaxLargo=pcWL[0].length();
                if (iMaxLargo>60){ pcWL[0]=pcWL[0].substring(0,60); }

                gestorIMP.GrabaTmp("Q", 7, "", pcWL[0], cIISub, cIIDto, cIIBas, cIIIVA, cIICUI, cIIREQ, cIICUR, "", "",0);

                if(lFinIva && lFinYaImp==false){

                    // In each base row, 9 and 8 blanks stand under subtotal and discount. Base,
                    // percentage and amount follow for IVA and RE. The base from fFormataImp(1, 5,
                    // 2) is 5 + 1 + 2 + 1 = 9 characters, and each percentage from fFormataAImp is
                    // 2 + 1 + 2 = 5, without a trailing blank.
                    cIISub=MdShared.Repite(" ",9);
                    cIIDto=MdShared.Repite(" ",8);
                    cIIBas=fFormataImp(1f,5,2);
                    cIIIVA=fFormataAImp(1f,2,2);
                    cIICUI=fFormataImp(1f,5,2);
                    cIIREQ=fFormataAImp(1f,2,2);
                    cIICUR=fFormataImp(1f,5,2);

                    pcWL[0]=cIISub+" "+cIIDto+" "+cIIBas+" "+cIIIVA+" "+cIICUI+" "+cIIREQ+" "+cIICUR;
                    if (pcWL[0].length()>60){ pcWL[0]=pcWL[0].substring(0,60); }

                    iNumBases++;
                    // Up to four R rows are stored, or three when an exempt S row is to follow;
                    // base rows past that limit are not stored.
                    if (lExto==false){
                        if(iNumBases<5){
                            gestorIMP.GrabaTmp("R", iNumBases, "", pcWL[0], "", "", "", "", "", "", "", "", "",0);
                        }
                    }else{
                        if (iNumBases<4){
                            gestorIMP.GrabaTmp("R", iNumBases, "", pcWL[0], "", "", "", "", "", "", "", "", "",0);
                        }
                    }
                }

                if (lExto==true){
                    pcWL[0]=fFormataImp(dIVSubEX,6,2)+ " "+fFormataImp(dIVDtoEX,4,oGeneral.getDeciDto())+ " "+fFormataImp(dIVBasEX,5,2)+"  Exto.";
                    gestorIMP.GrabaTmp("S", 0, "", pcWL[0], "", "", "", "", "", "", "", "", "",0);
                }
            }

            cDato = "";
            cDato = cDato + "   TOTAL";
            cDato = cDato + "          PAGADO";

            // fFormataImp(100, 7, 2) keeps all seven positions of the formatted '    100' and gets
            // '00' for the fraction, so the result is the seven-wide '100', ',00' and a trailing
            // blank.
            cDato1=fFormataImp(MdShared.Redondea(100,2),7,2);

            gestorIMP.GrabaTmp("T", 0, "d", cDato, "", "", "", "", "", "", "", "", "",0);

            cDato = "";
            cDato = cDato + " " + fFormataImp(100f,7,2)+MdShared.Repite(" ",5);
            cDato = cDato + "100" + ".0"+MdShared.Repite(" ",4);

            // The amounts row is kept to 30 characters.
            if(cDato.length()>30){
                cDato=cDato.substring(0,30);
            }

            gestorIMP.GrabaTmp("T", 1, "d", cDato, fFormataImp(pdTOTAL,7,2), cDato1, "", "", "", "", "", "", "",0);

            cDato = "";
            cDato = cDato+MdShared.Repite(" ",9);
            cDato = cDato+"Conforme Cliente"+MdShared.Repite(" ",9);
            cDato = cDato+"Conforme Vendedor"+MdShared.Repite(" ",9);

            // Signature labels, then two V rows of 60 blanks, both numbered 0.
            gestorIMP.GrabaTmp("U", 0, "s", cDato, "", "", "", "", "", "", "", "", "",0);

            cDato = MdShared.Repite(" ",60);
            gestorIMP.GrabaTmp("V", 0, "", cDato, "", "", "", "", "", "", "", "", "",0);

            cDato = MdShared.Repite(" ",60);
            gestorIMP.GrabaTmp("V", 0, "", cDato, "", "", "", "", "", "", "", "", "",0);

        }catch (Exception ez) {
            lRes=false;
        }
        return lRes;
    }

    private void CargaParamCAB() {
        String cQuery;
        String cSql;
        Cursor rdr;

        // The agent number is formatted to three digits, for example 5 becomes '005'. Every
        // matching row is read and the last one wins; no match leaves the texts unchanged. Columns
        // 2 to 7 hold header texts 1 to 5 and the footer text.
        cSql = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d", oGeneral.getAge())+" AND TextosImp.fcTxtDos = '"+pcDos+"'";
        cQuery = cSql;
        rdr = db.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                // A NULL column gives null here, and the later trim in CargaCABE1 then makes the
                // header load return false.
                pcTXTCAB1 = rdr.getString(2);
                pcTXTCAB2 = rdr.getString(3);
                pcTXTCAB3 = rdr.getString(4);
                pcTXTCAB4 = rdr.getString(5);
                pcTXTCAB5 = rdr.getString(6);
                pcTXTPIE1 = rdr.getString(7);
            } while (rdr.moveToNext());
        }
        rdr.close();
    }

    private void CargaParamCAB2() {
        String cQuery;
        String cSql;
        Cursor rdr;

        // Unlike CargaParamCAB, the agent number is not zero-padded and only rows with fiTic_ind 1
        // match; columns 3 to 7 hold the five texts.
        cSql = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + oGeneral.getAge()+" AND Textostic.fcTicDos = '"+pcDos+"' AND Textostic.fiTic_ind = 1 ";
        cQuery = cSql;
        rdr = db.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                // Each text is trimmed, cut to 48 and padded to 48, so CargaCABE2 can store them
                // as full-width rows. A NULL column throws on trim, and CargaParametros reports
                // the error.
                pcTXTCAB1=rdr.getString(3).trim();
                pcTXTCAB2=rdr.getString(4).trim();
                pcTXTCAB3=rdr.getString(5).trim();
                pcTXTCAB4=rdr.getString(6).trim();
                pcTXTCAB5=rdr.getString(7).trim();

                if(pcTXTCAB1.length()>48){
                    pcTXTCAB1=pcTXTCAB1.substring(0,48);
                }

                if(pcTXTCAB2.length()>48){
                    pcTXTCAB2=pcTXTCAB2.substring(0,48);
                }

                if(pcTXTCAB3.length()>48){
                    pcTXTCAB3=pcTXTCAB3.substring(0,48);
                }

                if(pcTXTCAB4.length()>48){
                    pcTXTCAB4=pcTXTCAB4.substring(0,48);
                }

                if(pcTXTCAB5.length()>48){
                    pcTXTCAB5=pcTXTCAB5.substring(0,48);
                }

                pcTXTCAB1=MdShared.RPAD(pcTXTCAB1, 48);

                pcTXTCAB2=MdShared.RPAD(pcTXTCAB2, 48);

                pcTXTCAB3=MdShared.RPAD(pcTXTCAB3, 48);

                pcTXTCAB4=MdShared.RPAD(pcTXTCAB4, 48);

                pcTXTCAB5=MdShared.RPAD(pcTXTCAB5, 48);

            } while (rdr.moveToNext());
        }
        rdr.close();
    }

    private void CargaParamUSU() {
        try {
            // getLIN() is read by position: two digits of code width, a separator flag, two digits
            // of description width and a summary flag. One-digit widths and flags follow up to
            // position 24. Widths go through StringToInteger, so a non-digit position yields 0.
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
            if (oAgente.getLIN().substring(2, 3).equals("1")) {
                // The flags are only ever switched on here, never back off, so they keep their
                // value across repeated button presses.
                plUSUSepCod = true;
            }
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            if (oAgente.getLIN().substring(5, 6).equals("1")) {
                plUSUResum = true;
            }
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
            if (oAgente.getLIN().substring(8, 9).equals("1")) {
                plUSUSepTip = true;
            }
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
            // The discount column is on when position 12 holds '0', the reverse sense of the other
            // flags here.
            if (oAgente.getLIN().substring(11, 12).equals("0")) {

                plUSUDto = true;
            }
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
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
                plUSUSepLot = true;
            }
            if (oAgente.getLIN().substring(21, 22).equals("1")) {
                plUSUImpPress = true;
            }
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            if (oAgente.getLIN().substring(23, 24).equals("1")) {
                plUSULotSub = true;
            }
        } catch (Exception ez) {
            // A getLIN() shorter than 24 characters throws part way through. Fields parsed before
            // that keep their new values, and the message is toasted.
            Toast.makeText(this, "" + ez.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamLIN() {
        try {
            // Each title is followed by 50 blanks so that it can be cut to its column width below.
            pcWL[0] = "ARTICULO";
            pcWL[0] = pcWL[0] + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";
            pcWL[3] = "Ag.  ";

            // piUSUTipAgru picks the Ag title: 3 and 1 have their own labels, and other values
            // keep 'Ag.'.
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C  ";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S  ";
            }

            pcWL[12] = "";

            pcWL[4] = " CANTIDAD";
            pcWL[4] = pcWL[4] + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[6] = " ";

            // Only pcFValorada exactly '1' gets price, discount and amount titles; other values
            // get blank titles of the same shape.
            if (pcFValorada.trim().equals("1")) {
                pcWL[7] = "PRECIO";
                pcWL[7] = pcWL[7] + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "  DTO";
                pcWL[8] = pcWL[8] + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "  IMP. ";
                pcWL[9] = pcWL[9] + MdShared.Repite(" ", 50);
            } else {
                pcWL[7] = "      ";
                pcWL[7] = pcWL[7] + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "     ";
                pcWL[8] = pcWL[8] + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "       ";
                pcWL[9] = pcWL[9] + MdShared.Repite(" ", 50);
            }
            pcWL[16] = "";
            if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")) {
                pcWL[10] = "LT. ";
                pcWL[10] = pcWL[10] + MdShared.Repite(" ", 50);
            } else {
                pcWL[10] = "LOTE";
                pcWL[10] = pcWL[10] + MdShared.Repite(" ", 50);
            }

            // PJL relabels both the Ag and quantity columns; GRE relabels the quantity column
            // only.
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und  ";
                pcWL[4] = " Cant.   ";
                pcWL[4] = pcWL[4] + MdShared.Repite(" ", 50);
            }

            if(pcShLicencia.trim().equals("GRE")){
                pcWL[4] = " CANTID. ";
                pcWL[4] = pcWL[4] + MdShared.Repite(" ", 50);
            }

            // piWLIN keeps each column's width. The code column grows by 4 for the '/000' suffix,
            // and separator slots 1 and 6 become 1 when their flags are set.
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress == true) {
                piWLIN[0] = piWLIN[0] + 4;
            }
            if (plUSUSepCod == true) {
                piWLIN[1] = 1;
            }
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip == true) {
                piWLIN[6] = 1;
            }
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;

            if (plUSUSepDes == true) {
                pcWL[11] = " ";
            }
            if (plUSUSepLog == true) {
                pcWL[12] = " ";
            }
            if (plUSUSepCan == true) {
                pcWL[13] = " ";
            }
            if (plUSUSepPre == true) {
                pcWL[14] = " ";
            }
            if (plUSUSepDto == true) {
                pcWL[15] = " ";
            }
            if (plUSUSepLot == true) {
                pcWL[16] = " ";
            }

            // 1 when the matching decimal count is nonzero, to count the comma; for example
            // getDeciCan() 2 gives a quantity title width of piUSUCan + 1 + 2 + 1.
            piComaCan = 0;
            piComaDto = 0;
            piComaPre = 0;

            if (oGeneral.getDeciCan() != 0) {
                piComaCan = 1;
            }

            if (oGeneral.getDeciDto() != 0) {
                piComaDto = 1;
            }

            if (oGeneral.getDeciPre() != 0) {
                piComaPre = 1;
            }

            // Each title is cut to the width its data has in CargaCUERPO1. With piUSUCod 6, the
            // separator on and piUSUDes 20, the first cut keeps 27 characters of 'ARTICULO' and
            // blanks. The amount title takes piUSUImp + 1 + 2 + 1: integer digits, comma, two
            // decimals and sign position. The GRE/SDM branch counts the comma as 1 whatever the
            // decimal count.
            if(pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")) {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11];
                pcWTITU = pcWTITU + pcWL[10].substring(0, piWLIN[10]);
                pcWTITU = pcWTITU + pcWL[16];
                pcWTITU = pcWTITU + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12];
                pcWTITU = pcWTITU + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
                pcWTITU = pcWTITU + pcWL[13];
                pcWTITU = pcWTITU + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[6];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre());
                pcWTITU = pcWTITU + pcWL[14];
                if (plUSUDto == true) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1);
                    pcWTITU = pcWTITU + pcWL[15];
                }
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            }else{
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11];
                pcWTITU = pcWTITU + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12];
                pcWTITU = pcWTITU + pcWL[4].substring(0, piWLIN[4] + piComaCan + oGeneral.getDeciCan() + 1);
                pcWTITU = pcWTITU + pcWL[13];
                pcWTITU = pcWTITU + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[6];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + piComaPre + oGeneral.getDeciPre());
                pcWTITU = pcWTITU + pcWL[14];
                if (plUSUDto == true) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + piComaDto + oGeneral.getDeciDto() + 1);
                    pcWTITU = pcWTITU + pcWL[15];
                }
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
                pcWTITU = pcWTITU + pcWL[16];
                pcWTITU = pcWTITU + pcWL[10].substring(0, piWLIN[10]);
            }

            // Series name for header row C7: getNom2 for pcDos '1', getNom otherwise, and 'Factura
            // VENTA' when LeeSerie returns null.
            oSerie = gestorSERIE.LeeSerie(oAgente.getCentro(), "FV");
            if (oSerie != null) {
                if (pcDos.trim().equals("1")) {
                    pcNomSerie = oSerie.getNom2();
                } else {
                    pcNomSerie = oSerie.getNom();
                }
            } else {
                pcNomSerie = "Factura VENTA";
            }

        } catch (Exception ez) {
            Toast.makeText(this, "" + ez.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaGestores() {
        try {
            // All four managers are built on the db opened in AbrirBD. A failure is only toasted;
            // the manager that failed and those after it stay null.
            gestorGEN = new GestorGeneral(db);
            gestorAGE=new GestorAgente(db);
            gestorIMP=new GestorTmpImp(db);
            gestorSERIE=new GestorSerie(db);
        } catch(Exception ez) {
            Toast.makeText(getApplicationContext(),""+ez,Toast.LENGTH_SHORT).show();
        }
    }

    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception error) {
            Toast.makeText(this,error.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaGenerales() {
        try {
            // Returns true only when leeGeneral gives a non-null record; an exception is toasted
            // and returns false.
            oGeneral=gestorGEN.leeGeneral();
        } catch (Exception ex) {
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        if (oGeneral!=null) {
            return true;
        } else {
            return false;
        }
    }

    private boolean CargaAgente() {
        try {
            // Reads the agent whose number is in the general record. Its getLinImp() becomes
            // piXXPapel, the paper length TestOcupa plans against.
            oAgente=gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente!=null) {
                piXXPapel=oAgente.getLinImp();
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void CargaRetardoBT(){
        // Both delays default to 0 when the preference is missing, and Retardo(0) returns at once.
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        piRetardoBT = prefe.getInt("retardobt", 0);
        piRetardoBTli = prefe.getInt("retardobtli", 0);
    }

    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2) {

        // Builds a dialog that cannot be cancelled and shows only the OK row; OK dismisses it and
        // calls Salida, which closes everything and finishes the activity.
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN=(LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep=(LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btnAcep = (Button) customDialog.findViewById(R.id.btAceptar);

        btnAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        // Looper.loop() runs a nested message loop on the calling thread, so this call does not
        // return while the dialog waits, yet events keep being dispatched. It returns only when a
        // RuntimeException escapes a message, and that exception is swallowed.
        try {
            Looper.loop();
        } catch (java.lang.RuntimeException e)
        {

        }
    }

    // Reparte las lineas de detalle en paginas segun las lineas de papel disponibles
    private void TestOcupa() {
        int iLLP=0;
        int iLLG=0;
        int iLargo=0;
        int iPagLlenas=0;
        try {
            String cQuery, cSql;
            cSql="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip" ;
            piXXCab=0;
            piXXLin=0;
            piXXPie=0;
            piHuecoG=0;
            Arrays.fill(piLinporPag,0);
            cQuery = cSql;
            Cursor rdr1;
            rdr1 = db.rawQuery(cQuery, null);
            String cTip="";
            if (rdr1.moveToFirst()) {
                do {
                    cTip=rdr1.getString(0);
                    // Rows are classed by fcImpTip: C, D and F count as header, L and M as body,
                    // and N, P to V and X as footer. The counts start from zero on each call.
                    if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F")) { piXXCab= piXXCab+1; }
                    if (cTip.trim().equals("L") || cTip.trim().equals("M")) { piXXLin= piXXLin+1; }
                    if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q") || cTip.trim().equals("R") || cTip.trim().equals("S")  || cTip.trim().equals("T") || cTip.trim().equals("U")  || cTip.trim().equals("V")  || cTip.trim().equals("X")) { piXXPie= piXXPie+1; }
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // With paper 60, a 13-row header and an 8-row footer, piHuecoP is 60 − 13 − 8 − 6 = 33
            // body lines for a page that also carries the footer.
            piXXCorte=6;
            if (pcFValorada.trim().equals("0")) { piXXLibre=0; } else { piXXLibre=1; }

            piHuecoP = piXXPapel-piXXCab-piXXPie-piXXCorte;

            // Everything fits on one page when the free space is strictly larger: 5 body rows plus
            // the valued extra line give 6 < 33, a single page of 6.
            if (piXXPapel-piXXCab-piXXPie-piXXCorte > piXXLin+piXXLibre ) {
                iLLP=0;
                piLinporPag[iLLP]=piXXLin+piXXLibre;
            } else {
                // Pages without the footer hold iLargo lines, here 60 − 13 − 6 − 3 = 38. For 72
                // lines, 72 / 38 gives one full page of 38. The remainder 34 exceeds 33, so pages
                // of 33 and 1 follow: 38, 33, 1.
                iLargo=piXXPapel-piXXCab-piXXCorte-3;
                piHuecoG = iLargo;
                // An iLargo of 0 makes this division throw; the catch then leaves the arrays as
                // filled so far.
                iLLG=(piXXLin+piXXLibre)/iLargo;
                // When the total is below one full page, or exactly 38 or 39 here, it is split
                // into piHuecoP on the first page and the rest on the second: 38 gives 33 and 5.
                if (iLLG>=1 && (piXXLin+piXXLibre!=iLargo) && (piXXLin+piXXLibre!=iLargo+1)) {

                    for (int x=0;x<iLLG;x++) {
                        piLinporPag[x]=piHuecoG;
                        iPagLlenas++;
                    }
                    iLLP=(piXXLin+piXXLibre)%piHuecoG;
                    if (iLLP>piHuecoP) {
                        piLinporPag[iPagLlenas]=piHuecoP;
                        piLinporPag[iPagLlenas+1]=iLLP-piHuecoP;
                    } else {
                        piLinporPag[iPagLlenas]=iLLP;
                    }
                } else {
                    piLinporPag[iPagLlenas]=piHuecoP;
                    piLinporPag[iPagLlenas+1]=piXXLin+piXXLibre-piHuecoP;
                }
            }

        } catch (Exception ez) {
        }
    }

    private int StringToInteger(String cValor) {
        int iRes=0;
        try {
            // Trims, turns commas into dots and parses: '08' gives 8, while '1,5' becomes '1.5'
            // and, like any non-integer, gives 0. Only NumberFormatException is caught, so null
            // throws NullPointerException to the caller.
            cValor=cValor.trim().replace(",",".");
            iRes = Integer.parseInt(cValor);
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return iRes;
    }

    public void leeParametros(){
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // A missing preference gives an empty license, which matches none of the license checks.
        pcShLicencia=prefe.getString("licencia","");
    }

    private void Salida() {
        try
        {
            // The Sewoo handler thread is interrupted and the port disconnected first, then
            // streams and socket are closed. An error here is toasted and skips the remaining
            // closes in this block, but the database is still closed and the activity finished.
            if (bluetoothPort!=null) {
                if (hThread != null && hThread.isAlive()) hThread.interrupt();
                bluetoothPort.disconnect();
            }
            if (mmOutputStream!=null) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if (mmInputStream!=null) {
                mmInputStream.close();
            }
            if (mmSocket!=null) {
                mmSocket.close();
            }
        } catch (Exception ez) {
            Toast.makeText(this,ez.getMessage(),Toast.LENGTH_LONG).show();
        }

        if(db!=null) {
            db.close();
        }

        myBDAdapter.close();
        finish();
    }

    // Sustituye enes, vocales acentuadas y apostrofos por caracteres imprimibles
    private String Filtro(String cDato) {
        String cRes="";
        int c;
        for (int i=0; i < cDato.length() ;i++) {
            c=cDato.charAt(i);
            // First pass: characters with code 165 or 209 become 'N'; a null argument throws at
            // once.
            if(c==165 || c==209){
                cRes= cRes+"N";
            }else{
                cRes= cRes+cDato.substring(i, i+1);
            }
        }

        cDato=cRes;
        cRes="";
        // Second pass maps each listed lowercase and uppercase vowel escape to the plain vowel of
        // its branch, and an apostrophe to a dot. A character that trims to empty, such as a
        // space, is copied from the source, so blanks survive.
        for (int i=0; i < cDato.length() ;i++) {
            String letra="";
            letra=cDato.substring(i, i+1);

            if (letra.trim().equals("\u00e1") || letra.trim().equals("\u00e0")) { letra="a"; }
            if (letra.trim().equals("\u00e9") || letra.trim().equals("\u00e8")) { letra="e"; }
            if (letra.trim().equals("\u00ed") || letra.trim().equals("\u00ec")) { letra="i"; }
            if (letra.trim().equals("\u00f3") || letra.trim().equals("\u00f2")) { letra="o"; }
            if (letra.trim().equals("\u00fa") || letra.trim().equals("\u00f9")) { letra="u"; }

            if (letra.trim().equals("\u00c1") || letra.trim().equals("\u00c0")) { letra="A"; }
            if (letra.trim().equals("\u00c9") || letra.trim().equals("\u00c8")) { letra="E"; }
            if (letra.trim().equals("\u00cd") || letra.trim().equals("\u00cc")) { letra="I"; }
            if (letra.trim().equals("\u00d3") || letra.trim().equals("\u00d2")) { letra="O"; }
            if (letra.trim().equals("\u00da") || letra.trim().equals("\u00d9")) { letra="U"; }


            if(letra.trim().equals("'")){
                letra=".";
            }

            if (letra.trim().equals("")==false) {
                cRes= cRes+letra;
            } else {
                cRes=cRes+cDato.substring(i, i+1);
            }
        }
        return cRes;
    }

    private String fFormataImp(Float dValor,int iDigEntero,int iDigDecimal) {
        String cEntero;
        float cDecimal;
        String cResul;
        int iEntero;
        boolean lNeg=false;
        String cDecimal1;

        // Works on the absolute value and marks the sign with a trailing '-' or, when not
        // negative, a trailing blank, so the result always ends in one sign position.
        if (dValor<0) {
            lNeg=true;
            dValor=0-dValor;
        }

        // The integer part is formatted to 7 positions, cut to its last iDigEntero characters and
        // trimmed. For example 1234 with 3 digits keeps '234', so larger values lose leading
        // digits. iDigEntero above 7 makes the substring throw.
        iEntero = dValor.intValue();
        cEntero = String.format(Locale.getDefault(), "%7d", iEntero);

        cEntero = MdShared.RPAD(cEntero,7);
        cEntero = cEntero.substring(7-iDigEntero).trim();
        cEntero = MdShared.LPAD(cEntero,iDigEntero);

        // The fraction is formatted with '%.5f' and its first two characters, the 0 and the
        // separator, are skipped whatever the locale. The rest is cut, not rounded, to iDigDecimal
        // digits: 0.567 with 2 decimals gives '56'.
        cDecimal=(float)dValor-iEntero;

        cDecimal1=String.format(Locale.getDefault(), "%.5f", cDecimal);

        cDecimal1=MdShared.RPAD(cDecimal1.substring(2,cDecimal1.length()),5).substring(0,iDigDecimal);
        // The comma is always ',', whatever the locale. Width is iDigEntero + 1 + iDigDecimal + 1,
        // or iDigEntero + 1 without decimals; −2.5 with 2 and 1 gives ' 2,5-'.
        if (iDigDecimal==0) {
            cResul = cEntero;
        } else {
            cResul = cEntero+","+cDecimal1;
        }

        if(lNeg) {
            cResul=cResul+"-";
        }else{
            cResul=cResul+" ";
        }

        return cResul;
    }

    private String fFormataPre(Float dValor,int iDigEntero,int iDigDecimal) {

        String cEntero;
        float cDecimal;
        String cResul;
        int iEntero;
        String cDecimal1="";

        // Same integer and fraction steps as fFormataImp, but without sign handling or sign
        // position. The result is cut to its last iDigEntero characters, or to iDigEntero + 1 +
        // iDigDecimal with decimals: 1 with 2 and 2 gives ' 1,00'.
        iEntero = dValor.intValue();

        cEntero = String.format(Locale.getDefault(), "%7d", iEntero);
        cEntero = MdShared.RPAD(cEntero,7);
        cEntero = cEntero.substring(7-iDigEntero).trim();
        cEntero = MdShared.LPAD(cEntero,iDigEntero);

        cDecimal=(float)dValor-iEntero;
        cDecimal1=String.format(Locale.getDefault(), "%.5f", cDecimal);

        cDecimal1=MdShared.RPAD(cDecimal1.substring(2,cDecimal1.length()),5);
        cDecimal1=cDecimal1.substring(0,iDigDecimal);

        if (iDigDecimal==0) {
            cResul= cEntero;
            int iVeces=cResul.length()-iDigEntero;
            cResul=cResul.substring(iVeces,cResul.length());
        } else {
            cResul=cEntero+","+cDecimal1;
            int iVeces=cResul.length()-(iDigEntero+1+iDigDecimal);
            cResul=cResul.substring(iVeces,cResul.length());
        }
        return cResul;

    }

    private int Agrupacion(float dCan,float dMulti,float iUndCom,float iUndLo){

        int iRes=0;
        float dBultos;
        float dResto;
        boolean lNeg=false;
        float dUnaLog=0;

        // One package holds dMulti × iUndCom × iUndLo units, and the result is dCan divided by
        // that, rounded to nearest: 8 units in packs of 3 give 2.67 → 3, and 7 give 2.33 → 2.
        // Fewer units than one package, or a zero package size, give 0. A negative quantity gives
        // the negated count.
        dUnaLog=dMulti*iUndCom*iUndLo;

        if (dCan<0) {
            lNeg=true;
            dCan=0-dCan;
        }

        if(dCan<dUnaLog || dUnaLog==0) {
        }else{
            dBultos = dCan / dUnaLog;
            iRes=Math.round(dBultos);
        }

        dResto = dCan - (iRes*dUnaLog);

        if (lNeg) {
            iRes=0-iRes;
        }

        return iRes;
    }

    private void AceraWL() {
        // Empties all 50 slots; the titles CargaParamLIN built here are no longer needed by then,
        // since pcWTITU already holds the joined title.
        for (int x=0;x<50;x++) {
            pcWL[x]="";
        }
    }

    private String fFormataAImp(Float dValor,int iDigEntero,int iDigDecimal) {

        String cEntero;
        float cDecimal;
        String cResul;
        int iEntero;
        boolean lNeg=false;
        String cDecimal1;

        // Same integer and fraction steps as fFormataImp. Positive values get no trailing blank,
        // and a '-' follows the decimals directly; 1 with 2 and 2 gives ' 1,00', five characters.
        if (dValor<0) {
            lNeg=true;
            dValor=0-dValor;
        }

        iEntero = dValor.intValue();
        cEntero = String.format(Locale.getDefault(), "%7d", iEntero);

        cEntero = MdShared.RPAD(cEntero,7);
        cEntero = cEntero.substring(7-iDigEntero).trim();
        cEntero = MdShared.LPAD(cEntero,iDigEntero);

        cDecimal=(float)dValor-iEntero;

        cDecimal1=String.format(Locale.getDefault(), "%.5f", cDecimal);

        cDecimal1=MdShared.RPAD(cDecimal1.substring(2,cDecimal1.length()),5).substring(0,iDigDecimal);

        if(lNeg) {
            cDecimal1 = cDecimal1.trim() + "-";
        }

        if (iDigDecimal==0) {
            cResul = cEntero;
        } else {
            cResul = cEntero+","+cDecimal1;
        }

        return cResul;
    }

    public void Retardo(int milisegundos) {
        try {
            // Any exception is ignored, including an interrupt. onPostExecute methods also call
            // it, and those run on the UI thread, so the UI waits for the delay too.
            Thread.sleep(milisegundos);
        } catch (Exception e) {
        }
    }

    private String ISOESP(String cVar) throws UnsupportedEncodingException {
        byte[] cRes=null;
        // Encodes to ISO-8859-1 bytes, where characters the charset cannot map become '?'. Two
        // byte values are then replaced by the bytes held in eHe and ehe.
        cRes=cVar.getBytes("ISO-8859-1");
        byte eHe=(byte) 0x4E;
        byte ehe=(byte) 0x6E;
        for (int x=0; x<cRes.length;x++) {
            if(cRes[x]==-47){ cRes[x]= eHe; }
            if(cRes[x]==-15){ cRes[x]= ehe; }
        }
        // The bytes are decoded back with the same charset.
        return new String(cRes, "ISO-8859-1");
    }

    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {

        // With lYesNo, a Handler on the calling thread is set whose callback throws. The No button
        // sends it a message, and the throw escapes the nested Looper.loop below, which catches it
        // and returns. The calling thread must have a Looper.
        if(lYesNo){
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtAcep=(LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btnAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

        Button btnNo = (Button) customDialog.findViewById(R.id.btNo);

        Button btnSi = (Button) customDialog.findViewById(R.id.btSi);

        // Either the single OK button or the Yes/No pair is shown, never both.
        if(!lYesNo){
            btnAceptar.setVisibility(View.VISIBLE);
            btnNo.setVisibility(View.GONE);
            btnSi.setVisibility(View.GONE);
        }else{
            btnAceptar.setVisibility(View.GONE);
            btnNo.setVisibility(View.VISIBLE);
            btnSi.setVisibility(View.VISIBLE);
        }

        btnNo.setBackgroundResource(R.drawable.degradado_rojo);

        btnSi.setBackgroundResource(R.drawable.degradado_rojo);

        btnAceptar.setBackgroundResource(R.drawable.degradado_rojo);

        LinearLayout lybotones=(LinearLayout) customDialog.findViewById(R.id.linearLayout2);

        lybotones.setBackgroundResource(R.drawable.degradado_rojo);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                if(lSalida) {
                    Salida();
                }
            }
        });

        customDialog.show();

        // Only with lParada does this call block in a nested loop. The printing tasks pass true
        // for all three flags, so Yes ends through Salida and No ends the loop.
        if(lParada) {
            try {
                Looper.loop();
            } catch (RuntimeException e) {

            }
        }

    }

    /**
     * Background search and data load started by the image button, with progress2 shown while it
     * runs.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute(){

            progress2.setTitle("leyendo informaci\u00f3n....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Runs search, open and load in order. Type 3 skips openBT because findBT already
            // connected bluetoothPort. A failed search or open overwrites any more specific code
            // and message set inside those methods.
            if(plBT){
                plFind = findBT();
                if (plFind == true) {
                    if(!(oAgente.getImpresora()==3)) {
                        plOpen = openBT();
                    }else{
                        plOpen =true;
                    }
                    if (plOpen==true) {
                        // CargaDatos writes TmpImp rows from this background thread through the db
                        // opened on the UI thread.
                        CargaDatos();
                    }else{
                        piERROR_CODE=3;
                        pcERROR_MENS="No se ha podido establecer conexion";
                    }
                } else {
                    piERROR_CODE=4;
                    pcERROR_MENS="No encuentra dispositivo";
                }
            }

            return null;

        }
        @Override
        protected void onPostExecute(Integer bytes) {

            progress2.dismiss();

            String cMensa="";
            String cMensa1="";
            Retardo(piRetardoBT);

            cMensa=pcERROR_MENS;

            // In this task code 3 means a connection failure, while the printing tasks map 3 to
            // the search text; codes 0, 1 and 2 get no context text.
            switch (piERROR_CODE) {
                case 3:
                    cMensa1="(Error en la conexion bluetooth)"; break;
                case 4:
                    cMensa1="(Buscando dispositivo)"; break;
                case 5:
                case 6:
                    cMensa1="(Abriendo dispositivo)"; break;
                case 7:
                case 8:
                    cMensa1="(Imprimiendo en dispositivo)"; break;
                case 9:
                    cMensa1="(Cerrando dispositivo)"; break;
            }

            // Any non-empty message, including a load error from CargaDatos, shows AvisoSale,
            // whose OK ends the activity. Otherwise printing starts. plBT is cleared either way
            // and the button sets it again.
            if(!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }else{

                if(plBT) {
                    ImpresionBT();
                }

                plPDF = false;
                plBT = false;


            }
        }
    }

    /**
     * Type-3 task for printers whose name contains 'SW_': prints through the ESC/POS object using
     * 60-dash lines and cuts the paper.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

        /**
         * Each task opens its own database helper in doInBackground and closes it in
         * onPostExecute.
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
            String c1, c11, cCond;
            Cursor rdr;
            int iLin = 0;
            int iOKi = 0;
            float dSumSig = 0;
            // Fresh printer objects for each run; the connection they use was set up in findBT.
            escposPrinter = new ESCPOSPrinter();
            cpclPrinter = new CPCLPrinter();
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            int iCla = 0;

            try {

                // An error left from an earlier step makes the task return at once; onPostExecute
                // then shows it.
                if (pcERROR_MENS.trim().equals("") == false) {

                    return null;

                }

                Retardo(piRetardoBT);

                piLinYaImp = 0;

                // Sets form and media on the CPCL object but, unlike ImprimiendoBT3, sends no
                // bitmap or printForm.
                cpclPrinter.setForm(0, 200, 100, 350, 1);
                cpclPrinter.setMedia(2);

                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                // Header rows: 'd' goes out as it is, 's' through ISOESP followed by a 60-dash
                // line, and others through ISOESP. Each row gets a newline and, when piRetardoBTli
                // is set, a pause.
                if (rdr.moveToFirst()) {
                    do {
                        iCla = rdr.getInt(1);
                        c1 = rdr.getString(3);

                        if (iCla == 8 & rdr.getString(0).trim().equals("C")) {
                        }
                        c1 = c1 + "\n";

                        cCond = rdr.getString(2);

                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal(c1);
                        } else if (cCond.trim().equals("s")) {
                            c1 = ISOESP(c1);
                            escposPrinter.printNormal(c1);
                            c11 = MdShared.Repite("-", 60);
                            c11 = c11 + "\n";
                            escposPrinter.printNormal(c11);
                        } else {
                            c1 = ISOESP(c1);
                            escposPrinter.printNormal(c1);
                        }

                        iOKi = iOKi + 1;

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }


                    } while (rdr.moveToNext());
                }
                rdr.close();

                iLin = 0;
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        // Body rows go out in full with no paging. piLinYaImp was reset to 0
                        // above, so the fiImpLin test passes for every row numbered consecutively
                        // from 1.
                        if (rdr.getInt(1) > piLinYaImp) {
                            c1 = rdr.getString(3);
                            c1 = c1 + "\n";

                            cCond = rdr.getString(2);

                            if (cCond.trim().equals("d")) {
                                escposPrinter.printNormal(c1);
                            } else if (cCond.trim().equals("s")) {
                                escposPrinter.printNormal(c1);
                                c1 = MdShared.Repite("-", 60);
                                c1 = c1 + "\n";
                                escposPrinter.printNormal(c1);
                            } else {
                                escposPrinter.printNormal(c1);
                            }

                            piLinYaImp = piLinYaImp + 1;
                            iLin = iLin + 1;
                            iOKi = iOKi + 1;

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }

                            dSumSig = dSumSig + rdr.getFloat(4);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin";
                Retardo(piRetardoBT);
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        c1 = rdr.getString(3);
                        c1 = c1 + "\n";
                        cCond = rdr.getString(2);

                        if (cCond.trim().equals("d")) {
                            if (rdr.getInt(1) == 0) {
                                c11 = MdShared.Repite(" ", 60);
                                c11 = c11 + "\n";
                                escposPrinter.printNormal(c11);
                            }

                            escposPrinter.printText(c1,0,10,31);

                        } else if (cCond.trim().equals("s")) {
                            escposPrinter.printNormal(c1);
                            c11 = MdShared.Repite("-", 60);
                            c11 = c11 + "\n";
                            escposPrinter.printNormal(c11);

                            if (rdr.getString(0).equals("X")) {
                                c11 = MdShared.Repite(" ", 60);
                                c11 = c11 + "\n";
                                escposPrinter.printNormal(c11);
                            }
                        } else {
                            escposPrinter.printNormal(c1);
                        }
                        iOKi = iOKi + 1;
                    } while (rdr.moveToNext());
                }

                rdr.close();

                // Two 60-blank strings without newlines, four line feeds and then the paper cut
                // end the ticket.
                c1 = MdShared.Repite(" ", 60);
                escposPrinter.printNormal(c1);

                escposPrinter.printNormal(c1);


                escposPrinter.lineFeed(4);

                escposPrinter.cutPaper();

                plImprimiendo = true;

            } catch (NullPointerException e) {
                // Code 7 for a NullPointerException, 8 for anything else; the message carries the
                // exception text.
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
            String cMensa = "";
            String cMensa1 = "";
            Retardo(piRetardoBT);

            progress.dismiss();

            cMensa = pcERROR_MENS;

            // Context texts for the codes; codes 3 and 4 both read as the search step here.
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

            // Closes only this task's helper. On success nothing else is shown, so dismissing
            // progress above ends the run.
            myBBTAdapter.close();
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            }

        }

    }

    /**
     * Type-3 task for matched printers without 'SW_': logo, then 48-column rows, then the cut,
     * then a confirmation dialog.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {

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
            String c1, c11, cCond;
            Cursor rdr;
            int iLin = 0;
            int iOKi = 0;
            float dSumSig = 0;
            escposPrinter = new ESCPOSPrinter();
            cpclPrinter = new CPCLPrinter();
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            int iCla = 0;

            try {

                if (pcERROR_MENS.trim().equals("") == false) {

                    return null;

                }

                Retardo(piRetardoBT);

                piLinYaImp = 0;

                // Sends the logo bitmap from a fixed path through the CPCL object before the text,
                // then calls printForm.
                cpclPrinter.setForm(0, 200, 100, 350, 1);
                cpclPrinter.setMedia(2);
                cpclPrinter.printBitmap("//sdcard//Download//MiBaseDeDatos//logo.bmp", 1, 1);
                cpclPrinter.printForm();

                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        iCla = rdr.getInt(1);
                        c1 = rdr.getString(3);

                        if (iCla == 8 & rdr.getString(0).trim().equals("C")) {
                        }
                        c1 = c1 + "\n";

                        cCond = rdr.getString(2);

                        // Same section order as ImprimiendoBT3_1, but 48 columns wide. After each
                        // 's' row comes a blank, 46 dashes and a blank with no newline, exactly 48
                        // characters.
                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal(c1);
                        } else if (cCond.trim().equals("s")) {
                            c1 = ISOESP(c1);

                            escposPrinter.printNormal(c1);

                            c11 = " " + MdShared.Repite("-", 46) + " ";

                            escposPrinter.printNormal(c11);
                        } else {

                            c1 = ISOESP(c1);
                            escposPrinter.printNormal(c1);

                        }

                        iOKi = iOKi + 1;

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }


                    } while (rdr.moveToNext());
                }
                rdr.close();

                iLin = 0;
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        if (rdr.getInt(1) > piLinYaImp) {
                            c1 = rdr.getString(3);
                            c1 = c1 + "\n";

                            cCond = rdr.getString(2);

                            if (cCond.trim().equals("d")) {
                                escposPrinter.printNormal(c1);
                            } else if (cCond.trim().equals("s")) {

                                escposPrinter.printNormal(c1);

                                c1 = " " + MdShared.Repite("-", 46) + " ";

                                escposPrinter.printNormal(c1);
                            } else {

                                escposPrinter.printNormal(c1);

                            }

                            piLinYaImp = piLinYaImp + 1;
                            iLin = iLin + 1;
                            iOKi = iOKi + 1;

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }

                            dSumSig = dSumSig + rdr.getFloat(4);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin";
                Retardo(piRetardoBT);
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        c1 = rdr.getString(3);
                        c1 = c1 + "\n";
                        cCond = rdr.getString(2);

                        if (cCond.trim().equals("d")) {
                            escposPrinter.printNormal(c1);
                        } else if (cCond.trim().equals("s")) {

                            escposPrinter.printNormal(c1);
                            c11 = MdShared.Repite("-", 46);
                            c11 = " " + c11 + " ";
                            escposPrinter.printNormal(c11);
                        } else {
                            escposPrinter.printNormal(c1);
                        }
                        iOKi = iOKi + 1;
                    } while (rdr.moveToNext());
                }

                rdr.close();

                // Two 48-blank strings, four line feeds and a cut end the ticket.
                c1 = MdShared.Repite(" ", 48);
                escposPrinter.printNormal(c1);

                escposPrinter.printNormal(c1);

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
            String cMensa = "";
            String cMensa1 = "";
            Retardo(piRetardoBT);

            progress.dismiss();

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

            // On success DialogoAviso asks for confirmation: Yes closes everything through Salida,
            // and No dismisses and ends the nested loop.
            myBBTAdapter.close();
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);
            }

        }
    }

    /**
     * Type-2 task writing raw bytes to mmOutputStream; the listener, not this task, dismisses the
     * progress dialog.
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
            // Rows are written in header, body, footer order with no newline appended to any row.
            // Dash lines are a blank, 46 dashes and a blank, 48 characters.
            String c1, cCond;
            Cursor rdr;
            int iLin = 0;
            int iOKi = 0;
            float dSumSig = 0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {

                if (pcERROR_MENS.trim().equals("") == false) {
                    return null;
                }

                Retardo(piRetardoBT);

                piLinYaImp = 0;

                iOKi = 0;

                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    int iCla = 0;
                    boolean lNumPag = false;

                    do {
                        iCla = rdr.getInt(1);
                        c1 = rdr.getString(3);

                        lNumPag = (iCla == 8);
                        if (rdr.getString(0).trim().equals("C") & lNumPag) {
                        }

                        cCond = rdr.getString(2);

                        if (cCond.trim().equals("d")) {
                            mmOutputStream.write(c1.getBytes());
                        } else if (cCond.trim().equals("s")) {
                            new Font().setStyle(Font.BOLD | Font.UNDERLINE);
                            // Header rows other than 'd' pass through ISOESP; body and footer rows
                            // are written as stored.
                            c1 = ISOESP(c1);
                            mmOutputStream.write(c1.getBytes());
                            c1 = " " + MdShared.Repite("-", 46) + " ";
                            mmOutputStream.write(c1.getBytes());
                        } else {
                            c1 = ISOESP(c1);
                            mmOutputStream.write(c1.getBytes());
                        }

                        iOKi = iOKi + 1;

                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }

                    } while (rdr.moveToNext());
                }
                rdr.close();

                iLin = 0;
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        if (rdr.getInt(1) > piLinYaImp) {
                            c1 = rdr.getString(3);

                            cCond = rdr.getString(2);

                            if (cCond.trim().equals("d")) {
                                mmOutputStream.write(c1.getBytes());
                            } else if (cCond.trim().equals("s")) {
                                mmOutputStream.write(c1.getBytes());
                                c1 = " " + MdShared.Repite("-", 46) + " ";
                                mmOutputStream.write(c1.getBytes());
                            } else {
                                mmOutputStream.write(c1.getBytes());
                            }

                            piLinYaImp = piLinYaImp + 1;
                            iLin = iLin + 1;
                            iOKi = iOKi + 1;

                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }

                            dSumSig = dSumSig + rdr.getFloat(4);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin";
                Retardo(piRetardoBT);
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        c1 = rdr.getString(3);
                        cCond = rdr.getString(2);

                        if (cCond.trim().equals("d")) {
                            mmOutputStream.write(c1.getBytes());
                        } else if (cCond.trim().equals("s")) {

                            mmOutputStream.write(c1.getBytes());
                            c1 = " " + MdShared.Repite("-", 46) + " ";
                            mmOutputStream.write(c1.getBytes());
                        } else {
                            mmOutputStream.write(c1.getBytes());
                        }
                        iOKi = iOKi + 1;
                    } while (rdr.moveToNext());
                }

                rdr.close();

                c1 = MdShared.Repite(" ", 48);
                mmOutputStream.write(c1.getBytes());

                c1 = MdShared.Repite(" ", 48);
                mmOutputStream.write(c1.getBytes());

                // Set after the last write. Once input is idle, the listener then flushes and
                // dismisses the progress dialog, which this task's onPostExecute never does.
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
            String cMensa = "";
            String cMensa1 = "";
            Retardo(piRetardoBT);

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

            // Closes only this task's helper; on success the same confirmation dialog as the
            // type-3 task follows.
            myBBTAdapter.close();
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);
            }
        }
    }

    /**
     * Unpaged type-1 task for K419 devices. Every row, dash line and final blank line gets five
     * leading blanks, so 60-character rows take 65 columns.
     */
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {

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
        protected Integer doInBackground(String... params) {
            String c1,c11;
            Cursor rdr;
            int iLin=0;
            int iOKi=0;
            float dSumSig=0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {

                // Returns at once when an earlier step left a message, without writing anything.
                if (pcERROR_MENS.trim().equals("")==false){ return null; }

                Retardo(piRetardoBT);

                piLinYaImp=0;

                iOKi=0;

                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    int iCla=0;
                    boolean lNumPag=false;

                    do {
                        iCla=rdr.getInt(1);
                        c1=rdr.getString(3);

                        lNumPag = (iCla ==  8);
                        if (rdr.getString(0).trim().equals("C") & lNumPag){
                        }

                        c1=c1+"\n";

                        String cCond=rdr.getString(2);

                        if (cCond.trim().equals("d")) {

                            c11 = "     " + c1;
                            mmOutputStream.write(c11.getBytes());

                        } else if (cCond.trim().equals("s")) {
                            c11 = ISOESP(c1);
                            c11 = "     " + c11;
                            mmOutputStream.write(c11.getBytes());

                            c11 = MdShared.Repite("-", 60);
                            c11 = c11 + "\n";
                            c11 = "     " + c11;
                            mmOutputStream.write(c11.getBytes());

                        } else {
                            c11 = ISOESP(c1);
                            c11 = "     " + c11;
                            mmOutputStream.write(c11.getBytes());
                        }

                        iOKi=iOKi+1;

                        if (piRetardoBTli!=0) {
                            Retardo(piRetardoBTli);
                        }


                    } while (rdr.moveToNext());
                }
                rdr.close();

                iLin=0;
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        if (rdr.getInt(1) > piLinYaImp) {

                            c1 = rdr.getString(3);
                            c1 = c1 + "\n";

                            String cCond = rdr.getString(2);

                            if(cCond.trim().equals("d")){
                                c1="     "+c1;
                                mmOutputStream.write(c1.getBytes());
                            }else if(cCond.trim().equals("s")){
                                c1="     "+c1;
                                mmOutputStream.write(c1.getBytes());
                                c1=MdShared.Repite("-",60);
                                c1=c1+"\n";
                                c1="     "+c1;
                                mmOutputStream.write(c1.getBytes());
                            }else{
                                c1="     "+c1;
                                mmOutputStream.write(c1.getBytes());
                            }

                            piLinYaImp = piLinYaImp + 1;
                            iLin = iLin + 1;
                            iOKi = iOKi + 1;

                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }

                            dSumSig = dSumSig + rdr.getFloat(4);

                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin";
                Retardo(piRetardoBT);
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        c1 = rdr.getString(3);
                        c1 = c1 + "\n";
                        String cCond=rdr.getString(2);

                        if(cCond.trim().equals("d")){
                            c1="     "+c1;
                            mmOutputStream.write(c1.getBytes());
                        }else if(cCond.trim().equals("s")){
                            c1="     "+c1;
                            mmOutputStream.write(c1.getBytes());
                            c1=MdShared.Repite("-",60);
                            c1=c1+"\n";
                            c1="     "+c1;
                            mmOutputStream.write(c1.getBytes());
                        }else{
                            c1="     "+c1;
                            mmOutputStream.write(c1.getBytes());
                        }
                        iOKi = iOKi + 1;
                    } while (rdr.moveToNext());
                }
                rdr.close();

                c1  = MdShared.Repite(" ",60)+"\n";
                mmOutputStream.write(c1.getBytes());

                c1  = MdShared.Repite(" ",60)+"\n";
                mmOutputStream.write(c1.getBytes());

                // plEmpieza is set last, so the listener flushes and dismisses progress only after
                // the final writes.
                plImprimiendo=true;

                plEmpieza=true;


            } catch (NullPointerException e) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo "+e.getMessage();
            } catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo "+e.getMessage();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa="";
            String cMensa1="";
            Retardo(piRetardoBT);

            cMensa=pcERROR_MENS;

            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1="(Buscando dispositivo)"; break;
                case 5:
                case 6:
                    cMensa1="(Abriendo dispositivo)"; break;
                case 7:
                case 8:
                    cMensa1="(Imprimiendo en dispositivo)"; break;
                case 9:
                    cMensa1="(Cerrando dispositivo)"; break;
            }

            // No confirmation dialog follows a successful run of this task.
            myBBTAdapter.close();
            if(!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }

        }
    }

    /**
     * Paged type-1 task driven by piLinporPag from TestOcupa; the listener dismisses its progress
     * dialog.
     */
    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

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
        protected Integer doInBackground(String... params) {
            // For each page it resends the whole header with the page number, then that page's
            // body rows, then a running total or padding. The footer goes out on the last page
            // only, and every page is then fed out to the paper length.
            String c1;
            Cursor rdr;
            int iLin=0;
            int iPag=0;
            int iOKi=0;
            float dSumSig=0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {

                if (pcERROR_MENS.trim().equals("")==false){ return null; }

                Retardo(piRetardoBT);

                piLinYaImp=0;

                // Each nonzero entry is one page; TestOcupa fills them from index 0 without gaps.
                for (int x=0; x<50;x++) {
                    if(piLinporPag[x]!=0) {
                        iPag=iPag+1;
                        // iOKi counts lines sent on this page, so the rest of piXXPapel can be fed
                        // at the end.
                        iOKi=0;

                        String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
                        rdr = dbT.rawQuery(cQuery, null);

                        if (rdr.moveToFirst()) {
                            int iCla=0;
                            boolean lNumPag=false;
                            do {
                                iCla=rdr.getInt(1);
                                c1=rdr.getString(3);
                                lNumPag = (iCla ==  8);
                                // C row 8 gets 'Pag:' and a two-digit page number; page 2 gives
                                // 'Pag:02'.
                                if (rdr.getString(0).trim().equals("C") & lNumPag){
                                    c1= c1+"Pag:"+String.format(Locale.getDefault(), "%02d", iPag);
                                }
                                c1=c1+"\n";

                                String cCond=rdr.getString(2);

                                // 'd' rows are framed by pDOBLESI and pDOBLENO, 's' rows by
                                // pSUBRASI and pSUBRANO. Header rows other than 'd' also pass
                                // through ISOESP.
                                if(cCond.trim().equals("d")){
                                    pDOBLESI();
                                    mmOutputStream.write(c1.getBytes());
                                    pDOBLENO();
                                }else if(cCond.trim().equals("s")){
                                    pSUBRASI();
                                    c1=ISOESP(c1);
                                    mmOutputStream.write(c1.getBytes());
                                    pSUBRANO();
                                }else{
                                    c1=ISOESP(c1);
                                    mmOutputStream.write(c1.getBytes());
                                }

                                iOKi=iOKi+1;

                                if (piRetardoBTli!=0) {
                                    Retardo(piRetardoBTli);
                                }

                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                        iLin=0;
                        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                        rdr = dbT.rawQuery(cQuery, null);

                        if (rdr.moveToFirst()) {
                            do {
                                // Rows numbered up to piLinYaImp went out on earlier pages and are
                                // skipped. The while test ends the page once iLin reaches its
                                // count; moveToNext has already advanced by then, and the next
                                // page reopens the query.
                                if (rdr.getInt(1) > piLinYaImp) {
                                    c1 = rdr.getString(3);
                                    c1 = c1 + "\n";

                                    String cCond = rdr.getString(2);

                                    if(cCond.trim().equals("d")){
                                        pDOBLESI();
                                        mmOutputStream.write(c1.getBytes());
                                        pDOBLENO();
                                    }else if(cCond.trim().equals("s")){
                                        pSUBRASI();
                                        mmOutputStream.write(c1.getBytes());
                                        pSUBRANO();
                                    }else{
                                        mmOutputStream.write(c1.getBytes());
                                    }

                                    piLinYaImp = piLinYaImp + 1;
                                    iLin = iLin + 1;
                                    iOKi = iOKi + 1;

                                    if (piRetardoBTli!=0) {
                                        Retardo(piRetardoBTli);
                                    }

                                    dSumSig = dSumSig + rdr.getFloat(4);
                                }
                            } while (rdr.moveToNext() && iLin < piLinporPag[x]);
                        }
                        rdr.close();

                        // A full page without the footer, or a footer-sized page with more to
                        // follow, ends with 'Suma y Sigue' and the amounts summed so far, padded
                        // to 59 characters. Otherwise the page is padded to piHuecoP lines: 33
                        // free and a last page of 1 sends pSALTA(32), and iOKi counts the padding.
                        if (piLinporPag[x] == piHuecoG) {
                            c1=" Suma y Sigue "+fFormataImp(dSumSig,piUSUImp,2);
                            c1  = MdShared.Repite(" ",59-c1.length())+c1.trim();

                            mmOutputStream.write(c1.getBytes());

                            pSALTA(1);

                            iOKi = iOKi + 1;
                        } else if (piLinporPag[x] == piHuecoP && piLinporPag[x + 1] != 0) {
                            c1=" Suma y Sigue "+fFormataImp(dSumSig,piUSUImp,2);
                            c1  = MdShared.Repite(" ",59-c1.length())+c1.trim();

                            mmOutputStream.write(c1.getBytes());

                            pSALTA(1);

                            iOKi = iOKi + 1;
                        } else {
                            if (piHuecoP - piLinporPag[x] != 0) {
                                pSALTA(piHuecoP - piLinporPag[x] );
                                iOKi = piHuecoP + iOKi - piLinporPag[x];
                            }
                        }

                        // The footer is sent only after the last page's body. Every page then
                        // feeds its remaining piXXPapel − iOKi lines through pSALTAFINAL.
                        if (piLinporPag[x + 1] == 0) {
                            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin";
                            Retardo(piRetardoBT);
                            rdr = dbT.rawQuery(cQuery, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    c1 = rdr.getString(3);
                                    c1 = c1 + "\n";
                                    String cCond=rdr.getString(2);

                                    if(cCond.trim().equals("d")){
                                        pDOBLESI();
                                        mmOutputStream.write(c1.getBytes());
                                        pDOBLENO();
                                    }else if(cCond.trim().equals("s")){
                                        pSUBRASI();
                                        mmOutputStream.write(c1.getBytes());
                                        pSUBRANO();
                                    }else{
                                        mmOutputStream.write(c1.getBytes());
                                    }

                                    iOKi = iOKi + 1;
                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            if (piXXPapel - iOKi != 0) {
                                Retardo(piRetardoBT);

                                pSALTAFINAL(piXXPapel - iOKi);
                            }
                        } else {
                            if (piXXPapel - iOKi != 0) {
                                Retardo(piRetardoBT);

                                pSALTAFINAL(piXXPapel - iOKi);
                            }
                        }
                    }
                }

                // Set after the last page, so the listener flushes and dismisses progress only
                // then.
                plEmpieza=true;

                plImprimiendo=true;

            } catch (NullPointerException e) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo "+e.getMessage();
            } catch (Exception e) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo "+e.getMessage();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa="";
            String cMensa1="";
            Retardo(piRetardoBT);

            cMensa=pcERROR_MENS;

            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1="(Buscando dispositivo)"; break;
                case 5:
                case 6:
                    cMensa1="(Abriendo dispositivo)"; break;
                case 7:
                case 8:
                    cMensa1="(Imprimiendo en dispositivo)"; break;
                case 9:
                    cMensa1="(Cerrando dispositivo)"; break;
            }

            // On success the confirmation dialog follows, while progress is dismissed by the
            // listener, not here.
            myBBTAdapter.close();
            if(!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }else{

                DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);

            }
        }
    }
}
