/*
 * Runs one screen where an agent records two consent flags for a customer, one for the distributor
 * and one for a third party, and produces the matching notice either on a paired Bluetooth printer
 * or as a PDF to email. onCreate reads the customer from the intent extras, opens the SQLite
 * database, loads the configuration, agent and company rows, and sets both checkboxes from the
 * extras or from the NUEVOCLI row. Every button goes through DialogoAviso, whose Si handler saves
 * with GuardarDatos, leaves, or calls Impresion. Impresion either starts Hilo, which finds and
 * opens the printer before ImpresionBT picks one of four streaming tasks, or starts one of four
 * PDF tasks that end by filling the email form. These pieces share activity fields: the open
 * socket streams, an error code and message pair that each onPostExecute turns into a dialog, and
 * plEmpieza, which tells the listener thread that every byte is written.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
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
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.uti.ServicioGPS;

/**
 * Needs the extras CODIGO, DE, NomFis, Cif, PTC, PTT, Ruta, CLINUEVO and email. Blocking work such
 * as Bluetooth lookup, socket connection, printing and PDF writing runs in AsyncTask inner
 * classes. The confirmation and error dialogs instead run nested message loops on the main thread.
 */
public class FrmProteccionDatos extends Activity {

    /**
     * Opened once in AbrirBD and shared. Every Gestor built in CargaGestores wraps this same db,
     * and the direct queries in this class run on it too, so AbrirBD must succeed before anything
     * else reads or writes data.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorOrdRutas gestorORDRUT;

    /**
     * Only one dialog is kept: DialogoAviso and AvisoSale dismiss the current one before building
     * the next. handler is rebuilt for each yes/no dialog, and its single job is to throw when the
     * No button posts to it, which breaks the nested loop in DialogoAviso.
     */
    private Dialog customDialog = null;
    private Handler handler = null;

    /**
     * Customer key and display data from the intent extras. pcCodCli together with piDE selects
     * the CLIENTES row. pcNomF and pcCif are printed under the signature lines. pcPTC and pcPTT
     * hold the stored flags, where "1" means ticked and any other value means unticked.
     */
    private String pcCodCli;
    private int piDE;
    String pcNomF;
    String pcCif;
    private String pcPoblacionCli;
    String pcPTC;
    String pcPTT;
    /**
     * Filled by LeeEmpresa from the EMPRESAS row picked by pishEmpresa and pishDelegacion. A null
     * column becomes an empty string, so the print and PDF tasks can pass these values to Filtro
     * and concatenate them.
     */
    private String pcEmpresa, pcEmpNom, pcEmpCif, pcEmpDir, pcEmpTelf, pcEmpEmail;
    private String pcProveedor = "";
    /**
     * Absolute path of the PDF, set by CargaPath to a fixed file name. Each new PDF therefore
     * overwrites the previous one; the PDF tasks write this file and SendEmail attaches it.
     */
    private String pcNomDoc;
    private String pcshLicencia;
    private String pcFREmailCli;
    private String pcDia, pcMes, pcAno;
    /**
     * Holds the single character at index 34 of the general configuration string. When it is "1",
     * onCreate hides both provider layouts, which is the same effect the GRE licence has.
     */
    private String pcOpcion = "";

    private General oGeneral;
    private Agente oAgente;
    /**
     * Substrings looked for in the names of paired devices by findBT. For each device the entries
     * are tried in array order and the first one contained in the name wins. Example: a device
     * named PANBT300 contains neither PANBT260-V2 nor PANBT260, so it is picked by the shorter
     * entry PANBT.
     */
    private static String[] pcTiposBT = new String[]{
            "BT-PTR", "BT-200", "BT-100", "BT230", "BT220",
            "XXXXJ", "Mobile Printer", "MOVILGES RV003141",
            "PANBT260-V2", "PANBT260", "PANBT", "SW_"};

    /**
     * Written by findBT, openBT, Hilo and the printing tasks, and read by every onPostExecute. The
     * code only chooses the bracketed label; a non-blank message is what opens the error dialog. A
     * printing task also prints nothing while a message is set, and ImpresionBT clears both fields
     * before it starts one.
     */
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    /**
     * Delays in milliseconds read from preferences, 0 when unset. piRetardoBT is slept before each
     * Bluetooth step and again for each name tried in findBT, so the cost multiplies. Example: at
     * 200 ms, one paired device that matches none of the twelve names costs about 2.4 seconds.
     */
    private Integer piRetardoBT, piRetardoBTli;

    private ProgressDialog progress;
    private ProgressDialog progress2;

    /**
     * piXXPapel is the agent's printer line setting: 48 selects the smaller trailing feeds in the
     * printing tasks, and any other value the larger ones. piXXRuta comes from the extras, and
     * piXXOrden is looked up from it when saving.
     */
    int piXXPapel, piXXRuta, piXXOrden;
    /**
     * Flags shared by the dialogs, the tasks and the listener thread. plBT chooses printer or PDF,
     * and plDistri records which of the two buttons was pressed. plFind and plOpen hold Hilo's
     * results, and plEmpieza is set last by a printing task. plCambioD and plCambioP mark a
     * checkbox change that has not been saved.
     */
    private boolean plBT = false;
    private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plEmpieza = false;
    private boolean plDistri = true;
    private boolean plCambioD = false;
    private boolean plCambioP = false;
    private boolean plDistriGRE = false;
    private boolean plNuevoCli = false;
    private int pishEmpresa;
    private int pishDelegacion;
    private boolean plSD;
    private boolean plshServicioGPS = false;
    /**
     * Used only for printer type 3. findBT connects the device through this port and starts
     * hThread with a RequestHandler; cierraPuerto interrupts that thread and disconnects the port.
     */
    private BluetoothPort bluetoothPort;
    private ESCPOSPrinter escposPrinter;
    private CPCLPrinter cpclPrinter;
    private Thread hThread;

    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    /**
     * Volatile because closeBT sets it from the main thread while the listener thread reads it on
     * every pass and also sets it itself.
     */
    volatile boolean stopWorker;
    LinearLayout lyEmail;
    EditText etRecep, etAsun, etMensa;
    ImageButton btnImpri, btnImpriProv, imgPDF, imgPDFProv;
    Button btnEnvEmail, btnCancelar, btnAceptar;

    CheckBox chkDistribuidor, chkProveedor;
    LinearLayout lyProveedor;
    private LinearLayout lyProveedo;
    private Font arial;
    private Font arialSmall;
    private Font arial20;
    private Font arial15;
    public ServicioGPS ServGPS;


    /**
     * Wires the buttons, then loads data in a fixed order. The preferences come first, because
     * LeeEmpresa keys on the company and branch stored there. The database comes before the Gestor
     * objects that wrap it, and the general row before the agent, whose id it supplies. If the
     * database cannot be opened or the general row is absent, nothing else is loaded and the
     * checkboxes keep their layout defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_protedatos);

        ((TextView) findViewById(R.id.tvTitu)).setText("DATOS");

        lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
        lyEmail.setVisibility(View.GONE);
        lyProveedor = (LinearLayout) findViewById(R.id.lyProveedor);
        lyProveedo = (LinearLayout) findViewById(R.id.lyproveedor2);

        btnCancelar = (Button) findViewById(R.id.btnSalir);
        btnAceptar = (Button) findViewById(R.id.btnOK);
        btnEnvEmail = (Button) findViewById(R.id.btAceptar);

        chkDistribuidor = (CheckBox) findViewById(R.id.checkBox);
        chkProveedor = (CheckBox) findViewById(R.id.checkBoxProv);
        btnImpri = (ImageButton) findViewById(R.id.imgBt);
        btnImpriProv = (ImageButton) findViewById(R.id.imgBtProv);
        imgPDF = (ImageButton) findViewById(R.id.imgmail);
        imgPDFProv = (ImageButton) findViewById(R.id.imgmailProv);
        etRecep = (EditText) findViewById(R.id.etreceptor);
        etAsun = (EditText) findViewById(R.id.etasunto);
        etMensa = (EditText) findViewById(R.id.etMensaje);

        // getExtras() must not return null, and PTC and PTT must be present. Both are trimmed
        // further down with no null check, so an absent value ends onCreate with an exception.
        Bundle bundle = getIntent().getExtras();
        pcCodCli = bundle.getString("CODIGO");
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomFis");
        pcCif = bundle.getString("Cif");
        pcPTC = bundle.getString("PTC");
        pcPTT = bundle.getString("PTT");
        piXXRuta = bundle.getInt("Ruta");
        plNuevoCli = bundle.getBoolean("CLINUEVO");
        pcFREmailCli = bundle.getString("email");


        // Each action button only sets plBT and plDistri and opens a yes/no dialog. The real work
        // starts from that dialog's Si button through Impresion, which reads these two flags.
        btnImpri.setOnClickListener(new View.OnClickListener() {
            //CREA EL DOCUMENTO EN BT
            @Override
            public void onClick(View view) {
                try {
                    lyEmail.setVisibility(View.GONE);
                    plBT = true;
                    plDistri = true;
                    DialogoAviso("Proteccion de Datos", "¿Desea imprimir documento?", "",
                            true, true, false, false);

                } catch (Exception e) {
                    Toast.makeText(view.getContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnImpriProv.setOnClickListener(new View.OnClickListener() {
            //CREA EL DOCUMENTO EN BT
            @Override
            public void onClick(View view) {
                try {
                    lyEmail.setVisibility(View.GONE);
                    plBT = true;
                    plDistri = false;
                    DialogoAviso("Proteccion de datos", "¿Desea imprimir documento?", "",
                            true, true, false, false);

                } catch (Exception e) {
                    Toast.makeText(view.getContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Unlike the print buttons, this one does not touch lyEmail; Impresion makes it visible
        // once the PDF path is ready.
        imgPDF.setOnClickListener(new View.OnClickListener() {
            //CREA EL DOCUMENTO EN PDF
            @Override
            public void onClick(View view) {
                try {
                    plBT = false;
                    plDistri = true;
                    DialogoAviso("Proteccion de datos", "¿Deseas enviar documento por e-mail?", "",
                            true, true, false, false);

                } catch (Exception e) {
                    Toast.makeText(view.getContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });
        imgPDFProv.setOnClickListener(new View.OnClickListener() {
            //CREA EL DOCUMENTO EN PDF
            @Override
            public void onClick(View view) {
                try {
                    plBT = false;
                    plDistri = false;
                    DialogoAviso("Proteccion de datos", "¿Deseas enviar documento por e-mail?", "",
                            true, true, false, false);

                } catch (Exception e) {
                    Toast.makeText(view.getContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            //SALE DIRECTAMENTE O PIDE CONFIRMACION SI HAY CAMBIOS
            @Override
            public void onClick(View view) {
                try {
                    salida();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // With lGuardar set to true, Si calls GuardarDatos and then salida. By then both change
        // flags are cleared, so salida closes the screen without asking again.
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            //GRABA LOS CAMBIOS EN LA PROTECCION DE DATOS
            @Override
            public void onClick(View view) {
                DialogoAviso("Proteccion de Datos", "¿Desea guardar los cambios? ", "", true,
                        true, false, true);
            }
        });
        btnEnvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendEmail();
            }
        });
        // Fires only when the checked state actually changes, and that includes changes made from
        // code with setChecked, as in onCreate and Impresion. For that reason onCreate clears both
        // flags after its own setChecked calls.
        chkDistribuidor.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                plCambioD = true;
            }
        });

        chkProveedor.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                plCambioP = true;
            }
        });

        // Both dialogs are built once and reused. progress serves every printing and PDF task,
        // while progress2 belongs to Hilo alone, so Hilo can close its dialog while the printing
        // dialog is being opened.
        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);

        if (AbrirBD()) {
            CargaRetardoBT();
            CargaGestores();
            if (CargaGenerales()) {
                CargaAgente();
                // The general string must be at least 35 characters long; a shorter value makes
                // substring throw and stops onCreate. Example: a value whose character at index 34
                // is "1" gives pcOpcion "1", and the provider section is hidden below.
                pcOpcion = oGeneral.getVarios().substring(34, 35);
                pcOpcion = pcOpcion.trim();
                plDistriGRE = DistribuidorGRE();
                LeeEmpresa();
                // pcshLicencia defaults to an empty string in CargaRetardoBT, so this test is
                // false when the preference was never stored.
                if (pcshLicencia.trim().equals("GRE")) {
                    lyProveedor.setVisibility(View.GONE);
                    lyProveedo.setVisibility(View.GONE);
                }
                if (pcPTC.trim().equals("1")) {
                    chkDistribuidor.setChecked(true);
                } else {
                    chkDistribuidor.setChecked(false);
                }
                if (pcPTT.trim().equals("1")) {
                    chkProveedor.setChecked(true);
                } else {
                    chkProveedor.setChecked(false);
                }
                // For a new customer, the NUEVOCLI row, when one exists, overrides the states just
                // taken from PTC and PTT.
                if (plNuevoCli) {
                    nuevoCliPD();
                }

                // The customer's population is printed only by the GEV forms of the document, on
                // the line where the signing place and date go.
                pcPoblacionCli = DireccionCli(pcCodCli, piDE, plNuevoCli);
                // Day, month and year are fixed when the screen opens, not when the document is
                // produced.
                calculaFecha();

                if (pcOpcion.trim().equals("1")) {
                    lyProveedor.setVisibility(View.GONE);
                    lyProveedo.setVisibility(View.GONE);
                }
                // Clears the change flags that the setChecked calls above may have raised, so an
                // untouched screen can exit without a confirmation.
                plCambioP = false;
                plCambioD = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        cierraPuerto();
        super.onDestroy();
    }

    /**
     * Works even when nothing was opened, because both fields are null-checked and any exception
     * is printed and dropped. findBT also calls it to drop an older type 3 connection before
     * reconnecting.
     */
    private void cierraPuerto() {
        try {
            if (hThread != null && hThread.isAlive()) hThread.interrupt();
            if (bluetoothPort != null) bluetoothPort.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ProveedoresEE() {
        String cQuery = "SELECT fcEENombre FROM EEGeneral WHERE EEGeneral.fiEEEmp = " + FrmStart.cshEmpresa +
                " AND EEGeneral.fiEEDel = " + FrmStart.cshDelegacion;

        Cursor rdr4 = db.rawQuery(cQuery, null);
        rdr4.moveToFirst();
        pcProveedor = pcProveedor + " " + rdr4.getString(0).trim();
        rdr4.close();
    }

    /**
     * Looks for a printer among the devices already paired with the phone and does no discovery.
     * Each name is tested against pcTiposBT, and the first device that matches is stored in
     * mmDevice; for printer type 3 it is also connected through bluetoothPort. Returns true only
     * when a device matched. Error codes 1 to 4 may be set here, but Hilo replaces them whenever
     * this returns false.
     */
    private boolean findBT() {
        boolean res = false;
        piXXPapel = oAgente.getLinImp();

        try {
            Retardo(piRetardoBT);
            if (oAgente.getImpresora() == 3) {
                // For type 3 the port instance is fetched and disconnected first, so a connection
                // left by an earlier print is dropped before connecting again.
                bluetoothPort = BluetoothPort.getInstance();
                cierraPuerto();
            }
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;
                pcERROR_MENS = "No bluetooth adapter available";
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBluetooth = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The result of the enable request is not awaited. The scan goes on at once
                    // with whatever bonded set the adapter reports at that moment.
                    startActivityForResult(enableBluetooth, 0);
                }
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                        .getBondedDevices();
                res = false;
                Retardo(piRetardoBT);
                // With no paired devices the method returns false without setting an error code;
                // Hilo then records code 4 with its own message.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        // After a match, the remaining devices are still visited but skipped. The
                        // device used is therefore the first matching one in the bonded set's
                        // iteration order.
                        if (!res) {
                            int iTiposIMP = pcTiposBT.length;
                            for (int i = 0; i < iTiposIMP; i++) {
                                Retardo(piRetardoBT);
                                String cTipoBT = pcTiposBT[i];
                                if ((device.getName().indexOf(cTipoBT) != -1)) {
                                    mmDevice = device;
                                    if (oAgente.getImpresora() == 3)
                                        bluetoothPort.connect(mmDevice);
                                    res = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!res) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }
                    // The request handler thread is started for type 3 whenever paired devices
                    // exist, even when no name matched.
                    if (oAgente.getImpresora() == 3) {
                        RequestHandler rh = new RequestHandler();
                        hThread = new Thread(rh);
                        hThread.start();
                    }
                }
            }
        } catch (NullPointerException enfe) {
            piERROR_CODE = 3;
            pcERROR_MENS = "Buscando Dispositivo " + enfe.getMessage();

        } catch (Exception ea) {
            piERROR_CODE = 4;
            pcERROR_MENS = "Buscando Dispositivo " + ea.getMessage();

        }
        return res;
    }

    /**
     * Opens an RFCOMM socket to mmDevice using the serial port profile UUID, then keeps its two
     * streams in mmOutputStream and mmInputStream for the printing tasks and the listener. If the
     * first connect throws an IOException, one more try is made with a fresh socket. When that
     * also fails, it returns false, with the first error's message in pcERROR_MENS.
     */
    private boolean openBT() {
        boolean res = false;
        try {
            Retardo(piRetardoBT);
            // Standard SerialPortService ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            try {
                // A creation failure is swallowed here. The isConnected call below then runs on
                // whatever the field still holds; on a first attempt that is null, and the outer
                // catch records code 5.
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e) {
            }
            Retardo(piRetardoBT);
            if (mmSocket.isConnected())
                mmSocket.close();

            try {
                mmSocket.connect();
                res = true;
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();

            } catch (IOException e2) {
                // The retry builds a new socket instead of reconnecting the old one, because a
                // socket whose connect failed is not reused.
                try {
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                    res = true;
                } catch (Exception e3) {
                    res = false;
                    pcERROR_MENS = "Abriendo Dispositivo " + e2.getMessage();
                }
            }
        } catch (NullPointerException enfe) {
            piERROR_CODE = 5;
            res = false;
            pcERROR_MENS = "Abriendo Dispositivo " + enfe.getMessage();
        } catch (Exception ea) {
            piERROR_CODE = 6;
            res = false;
            pcERROR_MENS = "Abriendo Dispositivo " + ea.getMessage();
        }
        return res;
    }

    /**
     * Sleeps the calling thread, and an interrupt just ends the sleep early. Every onPostExecute
     * calls it on the main thread, so the UI is blocked for the whole delay there.
     */
    public void Retardo(int milisegundos) {
        try {
            Thread.sleep(milisegundos);
        } catch (Exception e) {
        }

    }

    /**
     * Reads the "parametros" preferences. Company and branch are stored as strings and go through
     * StringToInteger, so a blank or non-numeric value becomes 0, and LeeEmpresa then looks for
     * company 0.
     */
    public void CargaRetardoBT() {
        SharedPreferences prefe = getSharedPreferences("parametros", MODE_PRIVATE);
        piRetardoBT = prefe.getInt("retardobt", 0);
        piRetardoBTli = prefe.getInt("retardobtli", 0);
        plSD = prefe.getBoolean("sdBD", false);
        plshServicioGPS = prefe.getBoolean("sdGPS", false);
        pcshLicencia = prefe.getString("licencia", "");
        pishEmpresa = StringToInteger(prefe.getString("empresa", ""));
        pishDelegacion = StringToInteger(prefe.getString("delegacion", ""));
    }

    /**
     * Called on the main thread from Hilo's onPostExecute, and acts only when both plFind and
     * plOpen are true. If the distributor is GRE-enabled and the licence is not GRE, both buttons
     * print the combined document, in its GEV form under the GEV licence. Otherwise the
     * distributor button prints ImprimiendoBTDistri and the provider button prints
     * ImprimiendoBTProve.
     */
    private void ImpresionBT() {
        try {
            piERROR_CODE = 0;
            pcERROR_MENS = "";
            if (plFind && plOpen) {
                // Socket printers get the listener thread, which later closes the progress dialog.
                // It is started before the task, so it is already polling when the task sets
                // plEmpieza.
                if (oAgente.getImpresora() != 3) {
                    beginListenForData();
                }
                if (oAgente.getImpresora() == 1) {
                    if (plDistri) {
                        if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if (pcshLicencia.trim().equals("GEV")) {
                                new ImprimiendoBTDistriProvGEVE().execute();
                            } else {
                                new ImprimiendoBTDistriProv().execute();
                            }
                        } else {
                            new ImprimiendoBTDistri().execute();
                        }
                    } else {
                        if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if (pcshLicencia.trim().equals("GEV")) {
                                new ImprimiendoBTDistriProvGEVE().execute();
                            } else {
                                new ImprimiendoBTDistriProv().execute();
                            }
                        } else {
                            new ImprimiendoBTProve().execute();
                        }
                    }
                } else if (oAgente.getImpresora() == 2) {

                } else if (oAgente.getImpresora() == 3) {

                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error al conectar con la impresora", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Starts a worker thread that polls the printer's input stream. Incoming bytes are collected
     * in readBuffer until a newline, then copied out, and the position goes back to 0. Once a
     * printing task has set plEmpieza and no bytes are waiting, the worker flushes the output,
     * dismisses the progress dialog and stops. It is the only place where a successful print
     * closes that dialog. An IOException also stops the worker.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            // this is the ASCII code for a newline character
            final byte delimiter = 10;

            // plEmpieza must be cleared here. If it were left true from an earlier print, the
            // worker would stop at its first idle poll, before the new document had been written.
            stopWorker = false;
            plEmpieza = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    // Polls in a tight loop without sleeping until the thread is interrupted,
                    // closeBT sets stopWorker, or the print finishes.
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
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0,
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
                            } else {
                                // An idle stream before plEmpieza just means another pass; an idle
                                // stream after it ends the print.
                                if (plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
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
        } catch (NullPointerException enfe) {
            enfe.printStackTrace();
        } catch (Exception ea) {
            ea.printStackTrace();
        }
    }

    /**
     * Sends nothing when iVeces is 0 or less. Otherwise it writes ESC, 0x61 and iVeces minus one,
     * followed by a line of 60 spaces. write(int) keeps only the low eight bits, so the count goes
     * out unchanged only up to 256. Example: ImprimiendoBTDistri passes piXXPapel minus 35, so a
     * setting of 48 sends 12 as the third byte, while a setting of 35 or less sends nothing.
     */
    public void pSALTAFINAL(int iVeces) throws IOException {

        String c1 = "";
        if (iVeces > 0) {
            mmOutputStream.write(0x1b);
            mmOutputStream.write(0x61);
            mmOutputStream.write(iVeces - 1);
            c1 = MdShared.Repite(" ", 60);
            c1 = c1 + "\n";
            mmOutputStream.write(c1.getBytes());
        }
    }

    /**
     * Sets stopWorker before closing, so the listener ends on its next pass instead of polling a
     * closed stream. If nothing was opened yet, the first close throws a NullPointerException,
     * which is caught, and the later closes are skipped.
     */
    void closeBT() throws IOException {

        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        } catch (NullPointerException enfe) {
            enfe.printStackTrace();
        } catch (Exception ea) {
            ea.printStackTrace();
        }
    }

    /**
     * Writes ESC, 0x2d, 1. The printing tasks call it just before each section heading and call
     * pSUBRANO right after the heading, so the two calls must stay paired around every heading.
     */
    public void pSUBRASI() throws IOException {
        mmOutputStream.write(0x1b);
        mmOutputStream.write(0x2d);
        mmOutputStream.write(0x01);

    }

    /**
     * Writes ESC, 0x2d, 0: the closing half of the pair opened by pSUBRASI.
     */
    public void pSUBRANO() throws IOException {
        mmOutputStream.write(0x1b);
        mmOutputStream.write(0x2d);
        mmOutputStream.write(0x00);
    }

    /**
     * Encodes the text to ISO-8859-1, swaps the bytes 0xD1 and 0xF1 for plain N and n, and decodes
     * it back; characters outside that charset come back as '?'. Example: "Año" becomes "Ano".
     * Text already passed through Filtro has no such letters, so the swap matters for raw parts,
     * like the signer name appended outside Filtro. On an exception the result is an empty string.
     */
    private String ISOESP(String cVar) throws UnsupportedEncodingException {
        String cRes = "";
        try {
            byte[] cRes2 = cVar.getBytes("ISO-8859-1");

            byte eHe = 0x4e, ehe = 0x6e;
            for (int x = 0; x < cRes2.length; x++) {
                if (cRes2[x] == (byte) 0xd1) {
                    cRes2[x] = eHe;
                }
                if (cRes2[x] == (byte) 0xf1) {
                    cRes2[x] = ehe;
                }
            }

            cRes = new String(cRes2, "ISO-8859-1");

        } catch (Exception e) {
            Toast.makeText(this, "Error en ISOESP", Toast.LENGTH_LONG).show();
        }
        return cRes;
    }

    /**
     * Prefills the email form once a PDF task ends. A new customer uses the address from the
     * extras. Otherwise every CLIMAIL row for the customer is read and the fourth column of the
     * last row wins, leaving the recipient empty when there are no rows. A null address makes trim
     * throw, and the catch only shows a toast, so the subject and message stay unset.
     */
    private void EnviarEmail(String cEmpresa) {
        String cEmail = "";
        try {
            if (plNuevoCli) {
                cEmail = pcFREmailCli;
            } else {
                String cQuery = "SELECT * From CLIMAIL where fcEMCod = ? " +
                        "AND fiEMDE = " + piDE;
                Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodCli)});
                if (rdr1.moveToFirst()) {
                    do {
                        cEmail = rdr1.getString(3);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
            }
            etRecep.setText(cEmail.trim());
            etAsun.setText("Proteccion de datos" + "  " + pcEmpNom);
            etMensa.setText("Documento contenido en fichero adjunto.");
        } catch (Exception ea) {
            Toast.makeText(this, "AbrirBD() " + ea.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the PDF to an email app the user picks. pcNomDoc must already hold the path; that is
     * the case whenever lyEmail is visible, since Impresion shows it only after CargaPath
     * succeeds. The file goes out through FileProvider, so the authority string must match the
     * provider declared for the app. The read-grant flag lets the receiving app open the content
     * URI.
     */
    protected void SendEmail() {
        String[] recipients = {etRecep.getText().toString()};
        final Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, etAsun.getText().toString());
        email.putExtra(Intent.EXTRA_TEXT, etMensa.getText().toString());
        File f = new File(pcNomDoc);
        Uri contentUri = FileProvider.getUriForFile(FrmProteccionDatos.this, "jalvolix.app.provider", f);
        email.putExtra(Intent.EXTRA_STREAM, contentUri);
        try {
            startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows an error with a single Aceptar button, which dismisses the dialog and closes the
     * Bluetooth streams. It then runs Looper.loop() on the calling thread. That call returns only
     * when a RuntimeException escapes a dispatched message, and the exception is swallowed here.
     */
    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
        if (customDialog != null)
            customDialog.dismiss();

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

        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                try {
                    closeBT();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        customDialog.show();
        try {
            Looper.loop();
        } catch (RuntimeException e) {

        }
    }

    /**
     * Copies cDato one character at a time. ç/Ç become c, apostrophe and acute accent become a
     * hyphen, and Ñ/ñ become N. Each vowel with an acute or grave accent becomes its plain vowel,
     * keeping its case. Every other character, such as ü or ¿, is copied unchanged. Example:
     * "Política d'Ñu" becomes "Politica d-Nu". The printing tasks pass almost every block through
     * it; the PDF tasks only the company fields.
     */
    private String Filtro(String cDato) {
        String cRes = "";

        for (int i = 0; i < cDato.length(); i++) {
            String cNuevaLetra = "";
            String cLetra = cDato.substring(i, i + 1);
            if (cLetra.trim().equals("ç") || cLetra.trim().equals("Ç")) {
                cNuevaLetra = "c";
            }
            if ((cLetra.trim().equals("'")) || (cLetra.trim().equals("´"))) {
                cNuevaLetra = "-";
            }
            if (cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ")) {
                cNuevaLetra = "N";
            }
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
            if (!cNuevaLetra.trim().equals("")) {
                cRes = cRes + cNuevaLetra;
            } else {
                cRes = cRes + cDato.substring(i, i + 1);
            }
        }
        return (cRes);
    }

    /**
     * Creates MiBaseDeDatos under getExternalFilesDir(null) when it does not exist, and sets
     * pcNomDoc. The result of mkdirs is not checked. The method returns true once the path string
     * is built, and false only if building it throws.
     */
    private boolean CargaPath() {
        boolean lRes = false;
        try {
            File dir = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!dir.exists()) {
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                dir.mkdirs();
            }
            pcNomDoc = dir.getAbsolutePath() + "/protecciondedatos.pdf";
            lRes = true;
        } catch (Exception eFicheros) {
        }
        return lRes;
    }

    /**
     * Puts a heading in a one-cell table 80% of the page wide, grey-filled and centred. It reads
     * the arial field, so a PDF task must set the fonts before its first call.
     */
    private Element Titu(String cTitu) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(80);
        PdfPCell cell = new PdfPCell(new Paragraph(cTitu, arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.75f);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);
        return table;
    }

    /**
     * Builds one label and value row: a two-column table at 80% width split 30/70. Both cells are
     * lightly shaded, aligned top-left, and use the same arial font as Titu.
     */
    private Element Texto(String cTitu, String cMensa) {
        PdfPTable table = new PdfPTable(new float[]{30, 70});
        table.setWidthPercentage(80);
        PdfPCell cell = new PdfPCell(new Paragraph(cTitu, arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.95f);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(cMensa, arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.95f);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        return table;
    }


    //--------BASE DE DATOS FUNCIONES --------------//
    public boolean AbrirBD() {
        // Creates the helper and opens a writable database. On failure a toast is shown, and the
        // false result makes onCreate skip all loading.
        boolean lRes = false;

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            lRes = true;
        } catch (Exception ea) {
            Toast.makeText(this, "AbrirBD() " + ea.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lRes;
    }

    /**
     * Returns false when the general row is null or the read throws; onCreate then stops loading
     * and oGeneral stays null.
     */
    private boolean CargaGenerales() {
        boolean lRes = false;
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null)
                lRes = true;
        } catch (Exception ea) {
            Toast.makeText(this, ea.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lRes;
    }

    /**
     * Loads the agent named in the general row and copies its printer line setting into piXXPapel.
     * onCreate ignores the result, so oAgente can still be null afterwards.
     */
    private boolean CargaAgente() {
        boolean lRes = false;
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                lRes = true;
                piXXPapel = oAgente.getLinImp();
            }
        } catch (Exception ea) {
            Toast.makeText(this, "CargaAgente() " + ea.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lRes;
    }


    /**
     * Each Gestor wraps the shared db, so this must run after AbrirBD has opened it.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorORDRUT = new GestorOrdRutas(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "CargaGestores()" + e, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Any exception counts as false, which selects the single-document variants in ImpresionBT and
     * Impresion.
     */
    private boolean DistribuidorGRE() {
        boolean lRes = false;
        try {
            lRes = gestorGEN.DistribuidorGRE();
        } catch (Exception ea) {
        }
        return lRes;
    }

    /**
     * With lYesNo, the Si and No buttons replace Aceptar. Si runs one action. With lSalida it
     * closes Bluetooth and finishes the activity; otherwise, with lGuardar, it saves and calls
     * salida; otherwise it calls Impresion. lSalida wins when both are set. With lParada, the
     * caller's code after this call runs only once the nested loop has been broken.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo,
                             boolean lParada, final boolean lSalida, final boolean lGuardar) {
        // lParada: el hilo espera en Looper.loop() hasta que se pulse No
        try {
            if (customDialog != null)
                customDialog.dismiss();
            if (lYesNo) {
                // el mensaje enviado desde el boton No lanza la excepcion que corta Looper.loop()
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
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
            LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);
            lybtAcep.setVisibility(View.VISIBLE);

            Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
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
                @Override
                public void onClick(View view) {
                    try {
                        // The message is queued, not handled inline. The throw happens after
                        // onClick returns, when the nested loop dispatches it, so the dismiss
                        // below still runs.
                        handler.sendMessage(handler.obtainMessage());
                        customDialog.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(view.getContext(), "btnNO()  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (lSalida) {
                            closeBT();
                            finish();
                        } else {
                            if (lGuardar) {
                                GuardarDatos();
                                plCambioD = false;
                                plCambioP = false;
                                salida();
                            } else {
                                Impresion();
                            }
                        }
                        // Reached only when the chosen action did not throw. An exception leaves
                        // the dialog on screen and shows a toast instead.
                        customDialog.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(view.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });
            customDialog.show();
            // Without lParada, the dialog is shown and the method returns at once, so the caller
            // goes on while the user decides.
            if (!lParada)
                return;
            try {
                Looper.loop();
            } catch (RuntimeException e) {

            }
        } catch (Exception e) {
            Toast.makeText(this, "DialogoAviso() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ticks the checkboxes that match the document about to be produced, then starts the work.
     * Those setChecked calls fire the change listeners whenever a state really changes, so
     * plCambioD or plCambioP can become true here, and leaving afterwards asks for confirmation.
     * In printer mode Hilo finds and opens the device in the background. In PDF mode the path is
     * prepared, a PDF task starts, and the email form is shown right away.
     */
    private void Impresion() {
        try {
            if (plBT) {
                if (plDistri) {
                    if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                        chkDistribuidor.setChecked(true);
                        chkProveedor.setChecked(true);
                    } else {
                        chkDistribuidor.setChecked(true);
                    }
                } else {
                    // On the provider button, a GRE-enabled distributor ticks both boxes whatever
                    // the licence. The task choice in ImpresionBT still tests that the licence is
                    // not GRE, so with the GRE licence both boxes are ticked and the provider
                    // document prints.
                    if (plDistriGRE) {
                        chkDistribuidor.setChecked(true);
                        chkProveedor.setChecked(true);
                    } else {
                        chkProveedor.setChecked(true);
                    }
                }
                new Hilo().execute();
                try {
                    closeBT();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (plDistri) {
                    if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                        chkDistribuidor.setChecked(true);
                        chkProveedor.setChecked(true);
                    } else {
                        chkDistribuidor.setChecked(true);
                    }
                    // The PDF choice mirrors ImpresionBT. A GRE-enabled distributor gets the GEV
                    // combined PDF under the GEV licence and the plain combined PDF under any
                    // other non-GRE licence. Every other case gets the single PDF for the button
                    // that was pressed.
                    if (CargaPath()) {
                        if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if (pcshLicencia.trim().equals("GEV")) {
                                new CreandoPDFDistriProvGEV().execute();
                            } else {
                                new CreandoPDFDistriProv().execute();
                            }

                        } else {
                            new CreandoPDFDistri().execute();
                        }
                        lyEmail.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (plDistriGRE) {
                        chkDistribuidor.setChecked(true);
                        chkProveedor.setChecked(true);
                    } else {
                        chkProveedor.setChecked(true);
                    }
                    if (CargaPath()) {
                        if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if (pcshLicencia.trim().equals("GEV")) {
                                new CreandoPDFDistriProvGEV().execute();
                            } else {
                                new CreandoPDFDistriProv().execute();
                            }

                        } else {
                            new CreandoPDFProve().execute();
                        }
                        lyEmail.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ea) {
            Toast.makeText(this, "Error impresion  " + ea.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Closes at once when neither checkbox changed. Otherwise it asks for confirmation, and that
     * dialog's Si closes Bluetooth and finishes without saving.
     */
    private void salida() throws IOException {
        if (!plCambioD && !plCambioP) {
            closeBT();
            finish();
        } else {
            DialogoAviso("Proteccion de Datos", "Perderemos los cambios ",
                    "¿Confirma abandonar?", true, true, true, false);
        }
    }

    /**
     * Saves the two flags and writes one audit entry for each checkbox that changed. A side whose
     * checkbox was not changed keeps the value received in the extras. Its audit code stays 000,
     * and no entry is written for it. A changed side gets one of two fixed codes, chosen by the
     * checked state and each paired with a fixed description. Any exception ends the method with a
     * toast, and the later steps do not run.
     */
    private void GuardarDatos() {
        try {
            String cIncD = "000";
            String cIncP = "000";
            String cNom = "";
            String cNomP = "";
            String cDistri = pcPTC;
            String cProve = pcPTT;

            if (plCambioD) {
                if (chkDistribuidor.isChecked()) {
                    cDistri = "1";
                    cIncD = "961";
                    cNom = "AUTORIZACION CLIENTE (RGPD)";
                } else {
                    cDistri = "0";
                    cIncD = "959";
                    cNom = "NO AUTORIZACION CLIENTE (RGPD)";
                }
            }
            if (plCambioP) {
                if (chkProveedor.isChecked()) {
                    cProve = "1";
                    cIncP = "960";
                    cNomP = "AUTORIZACION TERCEROS (RGPD)";
                } else {
                    cProve = "0";
                    cIncP = "958";
                    cNomP = "NO AUTORIZACION TERCEROS (RGPD)";
                }
            }
            if (plNuevoCli) {
                // For a new customer the flags go to NUEVOCLI, in every row whose index field or
                // DE field equals piDE.
                String cQuery = "UPDATE NUEVOCLI SET  \tfcNCliPDC = ? , " +
                        "fcNCliPDT = ? where fiNCli_Ind = " + piDE + " OR  " +
                        "fiNCliDE  = " + piDE;
                db.execSQL(cQuery, new Object[]{String.valueOf(cDistri), String.valueOf(cProve)});
            } else {
                String cVarSW = "";
                String cQ = "SELECT fcCliVarSW FROM CLIENTES WHERE fcCliCod = ? " +
                        " AND fiCliDE  = " + piDE;

                Cursor c = db.rawQuery(cQ, new String[]{String.valueOf(pcCodCli)});

                if (c.moveToFirst()) {
                    cVarSW = c.getString(0);
                    if (!cVarSW.trim().equals("")) {
                        // Keeps the first 19 characters, puts the distributor flag at index 19 and
                        // the provider flag at index 20, and keeps indexes 21 to 23. Anything past
                        // index 23 is dropped, so the result is always 24 characters long.
                        // Example: with both boxes ticked, "00" at indexes 19 and 20 becomes "11".
                        // A value shorter than 24 characters throws, which skips the update and
                        // the audit; a blank value skips only the update.
                        cVarSW = cVarSW.substring(0, 19) + cDistri + cProve + cVarSW.substring(21, 24);
                        String cQuery = "Update Clientes SET fcCliVarSW = ? WHERE fcCliCod = ?"
                                + "  AND fiCliDE  = " + piDE;
                        db.execSQL(cQuery, new Object[]{cVarSW, String.valueOf(pcCodCli)});
                    }
                }
                c.close();
            }
            piXXOrden = 0;
            // The route order is looked up only when a route came in the extras; route 0 leaves
            // order 0 in the audit entry.
            if (piXXRuta != 0) {
                piXXOrden = OrdenRuta(piXXRuta, pcCodCli, piDE);
            }
            if (plCambioD) {
                // One location service serves both entries. It is created here when the GPS
                // preference is on, reused below when the provider side also changed, and stopped
                // at the end. An entry goes to the GPS audit, with latitude and longitude, only
                // when the service can get a location; otherwise it goes to the plain audit.
                ServGPS = null;
                if (plshServicioGPS) { // se activa el gps
                    ServGPS = new ServicioGPS(this); // inicializamos el servicio
                }
                if (!cIncD.trim().equals("000")) {
                    if (ServGPS != null && ServGPS.canGetLocation()) {
                        // Both audit writers receive the same context: customer, DE, route, order
                        // and the agent from the general row. The GPS variant adds the coordinates
                        // read at this moment.
                        gestorAUDIGPS.Graba(StringToInteger(cIncD), pcCodCli, piDE, piXXRuta, piXXOrden,
                                "", "", 0, 0, 0, oGeneral.getAge(), 0, cNom, ServGPS.getLatitude(),
                                ServGPS.getLongitude());
                    } else {
                        gestorAUDI.Graba(StringToInteger(cIncD), pcCodCli, piDE, piXXRuta, piXXOrden,
                                "", "", 0, 0, 0, oGeneral.getAge(), 0, cNom);
                    }
                }
            }
            if (plCambioP) {
                // Created here only when the distributor block above has not already created it.
                if (!plCambioD) {
                    ServGPS = null;
                    if (plshServicioGPS) {
                        ServGPS = new ServicioGPS(this);
                    }
                }
                if (!cIncP.trim().equals("000")) {
                    if (ServGPS != null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(StringToInteger(cIncP), pcCodCli, piDE, piXXRuta, piXXOrden,
                                "", "", 0, 0, 0, oGeneral.getAge(), 0, cNomP, ServGPS.getLatitude(),
                                ServGPS.getLongitude());
                    } else {
                        gestorAUDI.Graba(StringToInteger(cIncP), pcCodCli, piDE, piXXRuta, piXXOrden,
                                "", "", 0, 0, 0, oGeneral.getAge(), 0, cNomP);
                    }
                }
            }
            if (ServGPS != null) {
                ServGPS.stopUsingGPS();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error GuardarDatos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the customer's order in the given route from ORDRUT. When several rows match, the
     * last one read wins; with none, or on error, the result is 0.
     */
    private int OrdenRuta(int iRuta, String cCli, int iDE) {
        int iRes = 0;
        try {
            String cQ = "SELECT ORDRUT.fiOrdOrden FROM ORDRUT WHERE ORDRUT.fcOrdCli = ? \n" +
                    "AND ORDRUT.fiOrdDE = " + iDE + " \n" +
                    "AND ORDRUT.fiOrdRuta = " + iRuta;

            Cursor rdr1 = db.rawQuery(cQ, new String[]{String.valueOf(cCli)});
            if (rdr1.moveToFirst()) {
                do {
                    iRes = rdr1.getInt(0);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception ea) {
            Toast.makeText(this, "OrdenRuta() " + ea.getMessage(), Toast.LENGTH_LONG).show();
        }
        return iRes;
    }


    /**
     * Reads the EMPRESAS row by column position: 2 is the name, 4 the tax id, and 5, 7 and 8 are
     * joined with spaces into the address. Column 9 is the phone and 10 the email. With several
     * rows the last one wins; with none, the fields keep their earlier values, which are null on
     * first use.
     */
    private void LeeEmpresa() {
        try {
            String cQ = "SELECT * FROM EMPRESAS WHERE  EMPRESAS.fiEmpEmpresa = " + pishEmpresa + " AND EMPRESAS.fiEmpDelegacion = " + pishDelegacion;
            String cDir, cPob, cProv;
            Cursor rdr1 = db.rawQuery(cQ, null);

            if (rdr1.moveToFirst()) {
                do {
                    pcEmpNom = rdr1.getString(2);
                    pcEmpCif = rdr1.getString(4); //Cif
                    cDir = rdr1.getString(5);
                    if (cDir == null) cDir = "";
                    cPob = rdr1.getString(7);
                    if (cPob == null) cPob = "";
                    cProv = rdr1.getString(8);
                    if (cProv == null) cProv = "";
                    pcEmpDir = cDir.trim() + " " + cPob.trim() + " " + cProv.trim();
                    pcEmpTelf = rdr1.getString(9);
                    pcEmpEmail = rdr1.getString(10);
                    if (pcEmpNom == null) pcEmpNom = "";
                    if (pcEmpCif == null) pcEmpCif = "";
                    if (pcEmpDir == null) pcEmpDir = "";
                    if (pcEmpTelf == null) pcEmpTelf = "";
                    if (pcEmpEmail == null) pcEmpEmail = "";

                } while (rdr1.moveToNext());
            }

            rdr1.close();
        } catch (Exception ea) {
            if (pcEmpNom == null) pcEmpNom = "";
            if (pcEmpCif == null) pcEmpCif = "";
            if (pcEmpDir == null) pcEmpDir = "";
            if (pcEmpTelf == null) pcEmpTelf = "";
            if (pcEmpEmail == null) pcEmpEmail = "";
        }
    }

    /**
     * Parses the trimmed text as an integer and returns 0 when it does not parse. Commas become
     * dots before parsing, so "1,5" turns into "1.5" and also yields 0. Only NumberFormatException
     * is caught, so the argument must not be null.
     */
    private int StringToInteger(String cValor) {
        int iRes = 0;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
        }
        return iRes;
    }

    /**
     * Sets both checkboxes from the NUEVOCLI row for piDE: "1" ticks, and any other value, null
     * included, unticks. When no row exists, both boxes keep their current states.
     */
    private void nuevoCliPD() {
        String cQuery = "Select fcNCliPDC, fcNCliPDT FROM NUEVOCLI WHERE  fiNCli_Ind = " +
                piDE;
        Cursor c = db.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            if (c.getString(0) != null) {
                if (c.getString(0).trim().equals("1")) {
                    chkDistribuidor.setChecked(true);
                } else {
                    chkDistribuidor.setChecked(false);
                }
            } else {
                chkDistribuidor.setChecked(false);
            }
            if (c.getString(1) != null) {
                if (c.getString(1).trim().equals("1")) {
                    chkProveedor.setChecked(true);
                } else {
                    chkProveedor.setChecked(false);
                }
            } else {
                chkProveedor.setChecked(false);
            }
        }
        c.close();
    }

    /**
     * Returns the customer's population: from NEWCLI by index for a new customer, otherwise from
     * CLIENTES by code and DE. The column value is returned as it is. An empty string comes back
     * when there is no row or the query throws.
     */
    private String DireccionCli(String cCliente, int iDE, boolean lNuevCli) {
        String cDire = "";
        try {
            String cQ;
            String[] aArgs = null;
            if (lNuevCli) {
                cQ = "SELECT fcNCliPob FROM NEWCLI  WHERE piFRIndice = " + iDE;
            } else {
                cQ = "SELECT fcCliPob FROM CLIENTES  WHERE fcCliCod = ? " +
                        " AND fiCliDE = " + iDE;
                aArgs = new String[]{String.valueOf(cCliente)};
            }
            Cursor cur = db.rawQuery(cQ, aArgs);
            if (cur.moveToFirst()) {
                cDire = cur.getString(0);
            }
            cur.close();
        } catch (Exception ea) {
        }
        return cDire;
    }

    /**
     * Formats today as dd/MM/yyyy and cuts it at fixed offsets: 0 to 2 is the day, 3 to 5 the
     * month, 6 to 10 the year. The pattern always pads day and month to two digits, which keeps
     * those offsets valid.
     */
    private void calculaFecha() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());
        pcDia = cFecha.substring(0, 2);
        pcMes = cFecha.substring(3, 5);
        pcAno = cFecha.substring(6, 10);
    }

    //---------INNER CLASS -------------//
    private class ImprimiendoBTProve extends AsyncTask<String, Integer, Integer> {
        /**
         * Prints the provider notice to the open socket: the company block, then the purpose,
         * legal basis, recipients and rights sections, then a signature block with the customer's
         * name and tax id. It relies on Hilo having opened mmOutputStream and on ImpresionBT
         * having started the listener. The listener, not this task, dismisses the progress dialog
         * once plEmpieza is set and the printer goes quiet.
         */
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
            String cDirEmpre = "";
            String cCifEmpre = pcEmpCif;
            String cTlfEmpre = "";
            String cMailEmpre = "";
            String cEmpresa = pcEmpNom;

            cEmpresa = Filtro(cEmpresa);
            cDirEmpre = Filtro(pcEmpDir + ".");
            cMailEmpre = Filtro(pcEmpEmail);
            cTlfEmpre = pcEmpTelf;
            // Name and tax id share one line capped at 60 characters, and the address is capped
            // the same way. The fixed text lines are also padded to about 60 columns.
            cEmpresa = cEmpresa + " " + cCifEmpre;
            if (cEmpresa.length() > 60) cEmpresa = cEmpresa.substring(0, 60);
            if (cDirEmpre.length() > 60) cDirEmpre = cDirEmpre.substring(0, 60);
            myBBTAdapter = new GestorBD(FrmProteccionDatos.this);
            dbT = myBBTAdapter.getWritableDatabase();
            dbT.close();
            try {
                // While an earlier error message is still set nothing is printed, plEmpieza stays
                // false and the listener keeps polling.
                if (!pcERROR_MENS.trim().equals("")) {
                } else {
                    Retardo(piRetardoBT);
                    String c1 = "\n\n\n";
                    String c2 = (Filtro("                  Política de Privacidad                    \n"));
                    String c3 = (Filtro("                  Datos del Responsable                     \n"));
                    String c31 = (Filtro(cEmpresa + "\n" + cDirEmpre + "\n" + cMailEmpre + "\n" +
                            cTlfEmpre + "\n"));
                    String c4 = (Filtro("        Finalidad en el tratamiento de sus datos            \n"));
                    String c41 = (Filtro("Principal.                                                  \n" +
                            " Gestionar los datos de los detallistas a efectos           \n" +
                            " de promover la comercialización y venta de productos de la \n" +
                            " marca ___________________, y hacer la gestión de pedidos,  \n" +
                            " albaranes,facturación, cobros y pagos.                     \n" +
                            "Plazos de conservación.                                     \n" +
                            " Se conservarón durante el tiempo                           \n" +
                            " necesario para cumplir con la finalidad para la que se     \n" +
                            " recabaron y para determinar las posibles responsabilidades \n" +
                            " que se pudieran derivar de dicha finalidad y del           \n" +
                            " tratamiento de los datos,todo ello de conformidad con las  \n" +
                            " normativas aplicables                                      \n" +
                            " \n"));
                    String c5 = (Filtro("        Legitimación en el tratamiento de sus datos         \n"));
                    String c51 = (Filtro("Base legal.                                                 \n" +
                            " Necesario para la ejecución de un acuerdo, relación        \n" +
                            " comercial o contrato entre el distribuidor y el detallista.\n" +
                            " \n"));
                    String c6 = (Filtro("                 Destinatarios de sus datos                 \n"));
                    String c61 = (Filtro("Cesionario(s). \n" +
                            " Los datos no se cederán a terceros, salvo por obligaciones \n" +
                            " legales (por ejemplo, fiscales o tributarias)              \n" +
                            " En caso de autorización expresa, a_________________, quien \n" +
                            " recibe los datos de venta de sus distribuidores con motivo \n" +
                            " de elaborar estadísticas de venta, evolución respecto de la\n" +
                            " comercialización de sus marcas y posibilidades de nuevos   \n" +
                            " productos, entre otros. Si no se autoriza, se utilizarón   \n" +
                            " datos no identificativos                                  \n" +
                            "  \n"));

                    // Each block passes through ISOESP before getBytes(). Headings sit between
                    // pSUBRASI and pSUBRANO, while body text does not.
                    c1 = ISOESP(c1);
                    mmOutputStream.write(c1.getBytes());
                    c2 = ISOESP(c2);
                    mmOutputStream.write(c2.getBytes());
                    pSUBRASI();
                    c3 = ISOESP(c3);
                    mmOutputStream.write(c3.getBytes());
                    pSUBRANO();
                    c31 = ISOESP(c31);
                    mmOutputStream.write(c31.getBytes());
                    pSUBRASI();
                    c4 = ISOESP(c4);
                    mmOutputStream.write(c4.getBytes());
                    pSUBRANO();
                    c41 = ISOESP(c41);
                    mmOutputStream.write(c41.getBytes());
                    pSUBRASI();
                    c5 = ISOESP(c5);
                    mmOutputStream.write(c5.getBytes());
                    pSUBRANO();
                    c51 = ISOESP(c51);
                    mmOutputStream.write(c51.getBytes());
                    pSUBRASI();
                    c6 = ISOESP(c6);
                    mmOutputStream.write(c6.getBytes());
                    pSUBRANO();
                    c61 = ISOESP(c61);
                    mmOutputStream.write(c61.getBytes());
                    // A feed splits the notice from the rights section. A paper setting of 48
                    // passes 12 here and 24 at the end; any other setting passes 15 and 27.
                    if (piXXPapel == 48) {
                        pSALTAFINAL(12);
                    } else {
                        pSALTAFINAL(15);
                    }

                    String c7 = (Filtro("                   Ejercicio de derechos                    \n"));
                    String c71 = (Filtro("Acceso, rectificación, oposición, supresión, decisiones     \n" +
                            "automatizadas, limitación, portabilidad                     \n" +
                            "Plazo de respuesta: 1 mes                                   \n" +
                            "  Puede ejercer sus derechos a través del siguiente medio:  \n" +
                            "  Email a " + cMailEmpre + ", \n" +
                            "  aportando documentación que acredite la identidad del     \n" +
                            "  solicitante (copia del anverso del Documento Nacional de  \n" +
                            "  Identidad, o equivalente) En cualquier caso, puede        \n" +
                            "  solicitar la tutela de la Agencia Española de Protección  \n" +
                            "  de Datos a través de su página web.                       \n" +
                            "                                                            \n"));
                    String c72 = (Filtro("*Firma para la cesión de datos a terceros según se describe \n" +
                            "en 'Destinatario de los datos'.                             \n" +
                            "                                                         \n"));
                    // Only the first line goes through Filtro. The name and tax id are appended as
                    // they are, and only ISOESP later replaces any Ñ or ñ in them.
                    String c73 = (Filtro("Fdo.                                                      \n")) +
                            "                                                         \n" +
                            "                                                         \n" +
                            "      _______________________________                    \n" +
                            "               " + pcNomF + "\n" +
                            "               " + pcCif + "\n";
                    pSUBRASI();
                    c7 = ISOESP(c7);
                    mmOutputStream.write(c7.getBytes());
                    pSUBRANO();
                    c71 = ISOESP(c71);
                    mmOutputStream.write(c71.getBytes());
                    c72 = ISOESP(c72);
                    mmOutputStream.write(c72.getBytes());
                    c73 = ISOESP(c73);
                    mmOutputStream.write(c73.getBytes());

                    if (piXXPapel == 48) {
                        pSALTAFINAL(24);
                    } else {
                        pSALTAFINAL(27);
                    }
                    // Set only after the last byte is written. The listener then flushes,
                    // dismisses the progress dialog and ends on its next idle poll.
                    plEmpieza = true;
                }
            } catch (NullPointerException enfe) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + enfe.getMessage();
            } catch (Exception ea) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ea.getMessage();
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
                case 1:
                    break;
                case 2:

                    break;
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
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            }
        }
    }

    /**
     * Prints the GEV form of the combined document. A letter to the retailer comes first, then the
     * full notice, in which AUTORIZO and NO AUTORIZO boxes replace the footnote, and finally a
     * signing line with the customer's population and the date from calculaFecha. The pattern is
     * the same as in ImprimiendoBTProve: write every block, feed, then set plEmpieza for the
     * listener.
     */
    private class ImprimiendoBTDistriProvGEVE extends AsyncTask<String, Integer, Integer> {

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
            String cDirEmpre = "";
            String cCifEmpre = pcEmpCif;
            String cTlfEmpre = "";
            String cMailEmpre = "";
            String cEmpresa = pcEmpNom;

            cMailEmpre = Filtro(pcEmpEmail);
            cEmpresa = Filtro(pcEmpNom);
            if (cEmpresa.length() > 40) cEmpresa = cEmpresa.substring(0, 40);
            cDirEmpre = Filtro(pcEmpDir + ".");
            cTlfEmpre = pcEmpTelf;
            myBBTAdapter = new GestorBD(FrmProteccionDatos.this);
            dbT = myBBTAdapter.getWritableDatabase();
            dbT.close();
            try {
                if (!pcERROR_MENS.trim().equals("")) {
                } else {
                    Retardo(piRetardoBT);
                    String c1 = (Filtro("Estimado detallista,                             \n" +
                            "Desde el 25 de mayo de 2018, el nuevo Reglamento General de \n" +
                            "Protección de Datos (RGPD) es efectivo para todos los países\n" +
                            "miembros de la Unión Europea. Con el objetivo de cumplir con\n" +
                            "las nuevas obligaciones que este reglamento establece, hemos\n" +
                            "actualizado nuestra Política de Privacidad, y te invitamos a\n" +
                            "que la consultes en el anverso. No vamos a cambiar la forma \n" +
                            "en que manejamos tus datos, simplemente queremos cumplir con\n" +
                            "nuestro deber de transparencia e información sobre que datos\n" +
                            "usamos, como los utilizamos, con quien los podemos compartir\n" +
                            "o durante cuanto tiempo." +
                            "Si tienes cualquier pregunta puedes \n" +
                            "contactarnos al email " + cMailEmpre + "\n" +
                            "A la firma del presente documento usted  queda informado    \n" +
                            "sobre sus derechos en materia de protección de datos        \n" +
                            "personales.                                                 \n"));
                    // The letter is written straight away after Filtro, without ISOESP, and the
                    // email address inside it is filtered too.
                    mmOutputStream.write(c1.getBytes());

                    cEmpresa = Filtro(pcEmpNom);
                    cCifEmpre = pcEmpCif;
                    cDirEmpre = Filtro(pcEmpDir + ".");
                    cMailEmpre = Filtro(pcEmpEmail);
                    cTlfEmpre = pcEmpTelf;
                    // The company fields are read again here with a 60-character cap on name and
                    // address before the notice is built.
                    if (cEmpresa.length() > 60) cEmpresa = cEmpresa.substring(0, 60);
                    if (cDirEmpre.length() > 60) cDirEmpre = cDirEmpre.substring(0, 60);
                    // For a new customer the field pcCodCli itself is blanked. The bracketed code
                    // on the signature line prints empty, and the field stays blank for the rest
                    // of the activity.
                    if (plNuevoCli) pcCodCli = "";
                    String c2 = (Filtro("                                                            \n")) +
                            (Filtro("                  Política de Privacidad                    \n"));
                    String c3 = (Filtro("                  Datos del Responsable                     \n"));
                    String c31 = (Filtro(cEmpresa + "\n" + cCifEmpre + "\n" + cDirEmpre + "\n" +
                            cTlfEmpre + "\n"));
                    String c4 = (Filtro("        Finalidad en el tratamiento de sus datos            \n"));
                    String c41 = (Filtro("Principal. Gestionar los datos de los detallistas a efectos \n" +
                            " de promover la comercialización y venta de productos de la \n"));
                    String c411 = (Filtro(" marca MARCAEJEMPLO, y hacer la gestión de pedidos, albaranes,   \n" +
                            " facturación, cobros y pagos.                               \n" +
                            "Plazos de conservación. Se conservarón durante el tiempo    \n" +
                            " necesario para cumplir con la finalidad para la que se     \n" +
                            " recabaron y para determinar las posibles responsabilidades \n" +
                            " que se pudieran derivar de dicha finalidad y del           \n" +
                            " tratamiento de los datos,todo ello de conformidad con las  \n" +
                            " normativas aplicables                                      \n"));
                    String c5 = (Filtro("        Legitimación en el tratamiento de sus datos         \n"));

                    String c51 = (Filtro("Base legal. Necesario para la ejecución de un acuerdo,      \n" +
                            " relación comercial o contrato entre el distribuidor y el   \n" +
                            " detallista.                                                \n"));
                    String c6 = (Filtro("                 Destinatarios de sus datos                 \n"));

                    String c61 = (Filtro("Cesionario(s).Los datos no se cederán a terceros, salvo por \n" +
                            " obligaciones legales (por ejemplo, fiscales o tributarias).\n" +
                            " A la firma del presente documento (marcando la casilla     \n" +
                            "'AUTORIZO') usted esta autorizando la cesión de sus datos a \n" +
                            " MARCAEJEMPLO S.L., quien recibe los datos de venta de sus       \n" +
                            " distribuidores con motivo de elaborar estadísticas de venta\n" +
                            ", evolución respecto de la comercialización de sus marcas y \n" +
                            " posibilidades de nuevos productos, entre otros. Si no se   \n" +
                            " autoriza, se utilizarán datos no identificativos.          \n"));


                    String c7 = (Filtro("                   Ejercicio de derechos                    \n"));
                    String c71 = (Filtro("Sus derechos son: acceso,rectificación,oposición,supresión, \n" +
                            "decisiones automatizadas, limitación y portabilidad.        \n" +
                            "Puede ejercer sus derechos através del siguiente medio: por email a " + cMailEmpre + "\n" +
                            " aportando documentación que acredite la identidad del      \n" +
                            "solicitante (copia del anverso del Documento de Nacional de \n" +
                            "Identidad, o equivalente). En cualquier caso, puede         \n" +
                            "solicitar la tutela de la Agencia Española de Protección de \n" +
                            "datos a través de su página web.                            \n" +
                            "Plazo de respuesta: 1 mes      \n"));
                    String c72 = (Filtro("\n         [] AUTORIZO         [] NO AUTORIZO                \n" +
                            "                                   \n\nY para que así conste se firma en,                          \n"));
                    // The signer block ends with the trimmed customer code in brackets, so
                    // pcCodCli must not be null by this point.
                    String c73 = (Filtro("\n" + pcPoblacionCli + " el " + pcDia + " de " + pcMes +
                            " de " + pcAno + "\n\n\n\nFdo.____________________________________                  \n" +
                            "   " + pcNomF + "\n" +
                            "   " + pcCif + "  [ " + pcCodCli.trim() + " ]        \n"));

                    c2 = ISOESP(c2);
                    mmOutputStream.write(c2.getBytes());
                    pSUBRASI();
                    c3 = ISOESP(c3);
                    mmOutputStream.write(c3.getBytes());
                    pSUBRANO();
                    c31 = ISOESP(c31);
                    mmOutputStream.write(c31.getBytes());
                    pSUBRASI();
                    c4 = ISOESP(c4);
                    mmOutputStream.write(c4.getBytes());
                    pSUBRANO();
                    c41 = ISOESP(c41);
                    mmOutputStream.write(c41.getBytes());
                    c411 = ISOESP(c411);
                    mmOutputStream.write(c411.getBytes());
                    pSUBRASI();
                    c5 = ISOESP(c5);
                    mmOutputStream.write(c5.getBytes());
                    pSUBRANO();
                    c51 = ISOESP(c51);
                    mmOutputStream.write(c51.getBytes());
                    // The middle feed comes after the legal basis section: 7 for a paper setting
                    // of 48, otherwise 10. The final feed is 18 or 21.
                    if (piXXPapel == 48) {
                        pSALTAFINAL(7);
                    } else {
                        pSALTAFINAL(10);
                    }
                    String cMailAux = "";
                    if (cMailEmpre.trim().length() > 48) {
                        cMailAux = cMailEmpre.trim().substring(0, 45);
                    }


                    pSUBRASI();
                    c6 = ISOESP(c6);
                    mmOutputStream.write(c6.getBytes());
                    pSUBRANO();
                    c61 = ISOESP(c61);
                    mmOutputStream.write(c61.getBytes());
                    pSUBRASI();
                    c7 = ISOESP(c7);
                    mmOutputStream.write(c7.getBytes());
                    pSUBRANO();
                    c71 = ISOESP(c71);
                    mmOutputStream.write(c71.getBytes());
                    c72 = ISOESP(c72);
                    mmOutputStream.write(c72.getBytes());
                    c73 = ISOESP(c73);
                    mmOutputStream.write(c73.getBytes());
                    if (piXXPapel == 48) {
                        pSALTAFINAL(18);
                    } else {
                        pSALTAFINAL(21);
                    }
                    plEmpieza = true;
                }
            } catch (NullPointerException enfe) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + enfe.getMessage();
            } catch (Exception ea) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ea.getMessage();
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
                case 1:
                    break;
                case 2:

                    break;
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
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            }
        }
    }

    /**
     * Prints the combined document for non-GEV licences. It starts with a letter that has a blank
     * place and date line, two signature columns, and the company name and tax id under the
     * distributor rule. The notice follows, with a footnote asking for a signature to allow the
     * data transfer. Under the LZA licence the purpose block moves to after the middle feed and
     * the signature block is compact.
     */
    private class ImprimiendoBTDistriProv extends AsyncTask<String, Integer, Integer> {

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
            String cDirEmpre = "";
            String cCifEmpre = pcEmpCif;
            String cTlfEmpre = "";
            String cMailEmpre = "";
            String cEmpresa = pcEmpNom;

            cMailEmpre = Filtro(pcEmpEmail);
            cEmpresa = Filtro(pcEmpNom);
            if (cEmpresa.length() > 40) cEmpresa = cEmpresa.substring(0, 40);
            cDirEmpre = Filtro(pcEmpDir + ".");
            cTlfEmpre = pcEmpTelf;
            myBBTAdapter = new GestorBD(FrmProteccionDatos.this);
            dbT = myBBTAdapter.getWritableDatabase();
            dbT.close();
            try {
                if (!pcERROR_MENS.trim().equals("")) {
                } else {
                    Retardo(piRetardoBT);
                    String c1 = "\n \n" + (Filtro("Estimado detallista,\n" +
                            "Desde el 25 de mayo de 2018, el nuevo Reglamento General de \n" +
                            "Protección de Datos (RGPD) se hará efectivo para todos los  \n" +
                            "países miembros de la Unión Europea. Con el objetivo de     \n" +
                            "cumplir con las nuevas obligaciones que este Reglamento     \n" +
                            "establece, hemos actualizado nuestra Política de Privacidad,\n" +
                            "y te invitamos a que la consultes en el anverso.            \n" +
                            "No vamos a cambiar la forma en que manejamos tus datos,     \n" +
                            "simplemente queremos cumplir con nuestro deber de           \n" +
                            "transparencia e información sobre qué datos usamos, cómo los\n" +
                            "utilizamos, con quién los podemos compartir o durante cuánto\n" +
                            "tiempo.\n" +
                            "Si tienes cualquier pregunta, puedes contactarme en\n " + cMailEmpre + "\n" +
                            "Sirva la presente para quedar informado sobre sus derechos  \n" +
                            "en materia de protección de datos personales, y para que así\n" +
                            "conste se firma en\n\n"));
                    String c2 = " _____________________________ el ____ de _______ de 20__.\n\n";
                    String c3 = "AUTORIZO\n\nFdo.                              Fdo.\n\n";
                    String c4 = cEmpresa + "\n" + cCifEmpre + "\n" + "__________________________     _____________________________\n" +
                            "El Distribuidor               " + pcNomF + "\n" +
                            "                              " + pcCif + "\n";

                    // The four letter parts are joined and written in one call, without ISOESP and
                    // without the heading sequences.
                    mmOutputStream.write((c1 + c2 + c3 + c4).getBytes());
                    cEmpresa = Filtro(pcEmpNom);
                    cCifEmpre = pcEmpCif;
                    cDirEmpre = Filtro(pcEmpDir + ".");
                    cMailEmpre = Filtro(pcEmpEmail);
                    cTlfEmpre = pcEmpTelf;
                    // From here the name and tax id are joined on one line again and capped at 60
                    // characters, as in ImprimiendoBTProve.
                    cEmpresa = cEmpresa + " " + cCifEmpre;
                    if (cEmpresa.length() > 60) cEmpresa = cEmpresa.substring(0, 60);
                    if (cDirEmpre.length() > 60) cDirEmpre = cDirEmpre.substring(0, 60);
                    String c12 = (Filtro("                                                            \n")) +
                            (Filtro("                  Política de Privacidad                    \n"));
                    String c21 = (Filtro("                  Datos del Responsable                     \n"));
                    String c31 = (Filtro(cEmpresa + "\n" + cDirEmpre + "\n" + cMailEmpre + "\n" +
                            cTlfEmpre + "\n"));
                    String c41 = (Filtro("        Finalidad en el tratamiento de sus datos            \n"));
                    String c51 = (Filtro("Principal. Gestionar los datos de los detallistas a efectos \n" +
                            " de promover la comercialización y venta de productos de la \n"));

                    c12 = ISOESP(c12);
                    mmOutputStream.write(c12.getBytes());
                    pSUBRASI();
                    c21 = ISOESP(c21);
                    mmOutputStream.write(c21.getBytes());
                    pSUBRANO();
                    c31 = ISOESP(c31);
                    mmOutputStream.write(c31.getBytes());
                    pSUBRASI();
                    // con licencia LZA la finalidad se imprime despues del salto
                    if (!pcshLicencia.trim().equals("LZA")) {
                        c41 = ISOESP(c41);
                        mmOutputStream.write(c41.getBytes());
                        pSUBRANO();
                        c51 = ISOESP(c51);
                        mmOutputStream.write(c51.getBytes());
                        if (piXXPapel == 48) {
                            pSALTAFINAL(9);
                        } else {
                            pSALTAFINAL(12);
                        }
                    } else {
                        // With the purpose block held back, the middle feed is one step larger: 10
                        // or 13 instead of 9 or 12.
                        if (piXXPapel == 48) {
                            pSALTAFINAL(10);
                        } else {
                            pSALTAFINAL(13);
                        }
                    }
                    // An email address longer than 48 characters is cut to its first 45 before it
                    // goes into the rights text.
                    if (cMailEmpre.trim().length() > 48) {
                        cMailEmpre = cMailEmpre.trim().substring(0, 45);
                    }
                    String c6 = (Filtro(" marca MARCAEJEMPLO, y hacer la gestión de pedidos, albaranes,   \n" +
                            " facturación, cobros y pagos.                               \n" +
                            "Plazos de conservación. Se conservarán durante el tiempo    \n" +
                            " necesario para cumplir con la finalidad para la que se     \n" +
                            " recabaron y para determinar las posibles responsabilidades \n" +
                            " que se pudieran derivar de dicha finalidad y del           \n" +
                            " tratamiento de los datos,todo ello de conformidad con las  \n" +
                            " normativas aplicables                                      \n"));
                    String c7 = (Filtro("        Legitimación en el tratamiento de sus datos         \n"));
                    String c8 = (Filtro("Base legal. Necesario para la ejecución de un acuerdo,      \n" +
                            " relación comercial o contrato entre el distribuidor y el   \n" +
                            " detallista.                                                \n"));
                    String c9 = (Filtro("                 Destinatarios de sus datos                 \n"));
                    String c10 = (Filtro("Cesionario(s). Los datos no se cederán a terceros, salvo por\n" +
                            " obligaciones legales (por ejemplo, fiscales o tributarias) \n" +
                            " En caso de autorización expresa, a MARCAEJEMPLO S.L., quien     \n" +
                            " recibe los datos de venta de sus distribuidores con motivo \n" +
                            " de elaborar estadísticas de venta, evolución respecto de la\n" +
                            " comercialización de sus marcas y posibilidades de nuevos   \n" +
                            " productos, entre otros. Si no se autoriza, se utilizarán   \n" +
                            " datos no identificativos*                                  \n"));
                    String c11 = (Filtro("                   Ejercicio de derechos                    \n"));

                    String c18 = (Filtro("Acceso, rectificación, oposición, supresión, decisiones     \n" +
                            "automatizadas, limitación, portabilidad                     \n" +
                            "Plazo de respuesta: 1 mes                                   \n" +
                            "  Puede ejercer sus derechos a través del siguiente medio:  \n" +
                            "  Email a " + cMailEmpre.trim() + ", \n" +
                            "  aportando documentación que acredite la identidad del     \n" +
                            "  solicitante (copia del anverso del Documento Nacional de  \n" +
                            "  Identidad, o equivalente) En cualquier caso, puede        \n" +
                            "  solicitar la tutela de la Agencia Española de Protección  \n" +
                            "  de Datos a través de su página web.                       \n"));
                    String c12hijo = (Filtro("*Firma para la cesión de datos a Marcaejemplo según se\n" +
                            "describe en 'Destinatario de los datos'.         \n"));
                    String c13 = "";
                    // LZA puts the name on the Fdo. line and the tax id under it, with no rule to
                    // sign on. Other licences print an underscore rule with the name and tax id
                    // below it.
                    if (pcshLicencia.trim().equals("LZA")) {
                        c13 = (Filtro("Fdo.   " + pcNomF + "  \n")) +
                                "       " + pcCif + "   \n";
                    } else {
                        c13 = (Filtro("Fdo.                                            \n")) +
                                "                                                \n" +
                                "      _______________________________           \n" +
                                "               " + pcNomF + "\n" +
                                "               " + pcCif + "\n";
                    }
                    if (pcshLicencia.trim().equals("LZA")) {
                        c41 = ISOESP(c41);
                        mmOutputStream.write(c41.getBytes());
                        pSUBRANO();
                        c51 = ISOESP(c51);
                        mmOutputStream.write(c51.getBytes());
                    }
                    c6 = ISOESP(c6);
                    mmOutputStream.write(c6.getBytes());
                    pSUBRASI();
                    c7 = ISOESP(c7);
                    mmOutputStream.write(c7.getBytes());
                    pSUBRANO();
                    c8 = ISOESP(c8);
                    mmOutputStream.write(c8.getBytes());
                    pSUBRASI();
                    c9 = ISOESP(c9);
                    mmOutputStream.write(c9.getBytes());
                    pSUBRANO();
                    c10 = ISOESP(c10);
                    mmOutputStream.write(c10.getBytes());
                    pSUBRASI();
                    c11 = ISOESP(c11);
                    mmOutputStream.write(c11.getBytes());
                    pSUBRANO();
                    c18 = ISOESP(c18);
                    mmOutputStream.write(c18.getBytes());
                    c12hijo = ISOESP(c12hijo);
                    mmOutputStream.write(c12hijo.getBytes());
                    c13 = ISOESP(c13);
                    mmOutputStream.write(c13.getBytes());
                    // The final feed is 9 or 12 under LZA and 7 or 10 otherwise, chosen by the
                    // paper setting as elsewhere.
                    if (pcshLicencia.trim().equals("LZA")) {
                        if (piXXPapel == 48) {
                            pSALTAFINAL(9);
                        } else {
                            pSALTAFINAL(12);
                        }
                    } else {
                        if (piXXPapel == 48) {
                            pSALTAFINAL(7);
                        } else {
                            pSALTAFINAL(10);
                        }
                    }
                    plEmpieza = true;
                }
            } catch (NullPointerException enfe) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + enfe.getMessage();
            } catch (Exception ea) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ea.getMessage();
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
                case 1:
                    break;
                case 2:

                    break;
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
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            }
        }
    }


    /**
     * Prints the one-page letter for the distributor button. It carries the greeting text with the
     * company email, a blank place and date line, the AUTORIZO label, two Fdo. columns, and the
     * company name and tax id under the distributor rule beside the customer's name and tax id. It
     * uses neither ISOESP nor the heading sequences.
     */
    private class ImprimiendoBTDistri extends AsyncTask<String, Integer, Integer> {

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
            String cCifEmpre = pcEmpCif;
            // The email goes into the letter as read from the company row; only the company name
            // passes through Filtro here.
            String cMailEmpre = pcEmpEmail;
            String cEmpresa = pcEmpNom;

            cEmpresa = Filtro(pcEmpNom);
            // The company name is capped at 40 characters so it fits under the left signature
            // rule.
            if (cEmpresa.length() > 40) cEmpresa = cEmpresa.substring(0, 40);
            myBBTAdapter = new GestorBD(FrmProteccionDatos.this);
            dbT = myBBTAdapter.getWritableDatabase();
            dbT.close();
            try {
                if (!pcERROR_MENS.trim().equals("")) {
                } else {
                    Retardo(piRetardoBT);
                    String c1 = ("\n \n" + Filtro("Estimado detallista,\n" +
                            "Desde el 25 de mayo de 2018, el nuevo Reglamento General de \n" +
                            "Protección de Datos (RGPD) se hará efectivo para todos los  \n" +
                            "países miembros de la Unión Europea. Con el objetivo de     \n" +
                            "cumplir con las nuevas obligaciones que este Reglamento     \n" +
                            "establece, hemos actualizado nuestra Política de Privacidad.\n" +
                            "No vamos a cambiar la forma en que manejamos tus datos,     \n" +
                            "simplemente queremos cumplir con nuestro deber de           \n" +
                            "transparencia e información sobre qué datos usamos, cómo los\n" +
                            "utilizamos, con quién los podemos compartir o durante cuánto\n" +
                            "tiempo.\n" +
                            "\n" +
                            "Si tienes cualquier pregunta, puedes contactarme en\n " + cMailEmpre + "\n" +
                            "\nSirva la presente para quedar informado sobre sus derechos  \n" +
                            "en materia de protección de datos personales, y para que así\n" +
                            "conste se firma en\n\n"));
                    String c2 = " _____________________________ el ____ de _______ de 20__.\n\n\n";
                    String c3 = "AUTORIZO\n\n\nFdo.                              Fdo.\n\n\n";
                    String c4 = cEmpresa + "\n" + cCifEmpre + "\n" + "__________________________     _____________________________\n" +
                            "El Distribuidor               " + pcNomF + "\n" +
                            "                              " + pcCif + "\n";

                    mmOutputStream.write((c1 + c2 + c3 + c4).getBytes());
                    // The trailing feed comes from the paper setting. A setting of 48 calls
                    // pSALTAFINAL(13); a setting of 35 or less gives zero or a negative count, so
                    // nothing extra is sent.
                    pSALTAFINAL(piXXPapel - 35);
                    plEmpieza = true;
                }
            } catch (NullPointerException enfe) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + enfe.getMessage();
            } catch (Exception ea) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ea.getMessage();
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
                case 1:
                    break;
                case 2:
                    break;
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
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            }
        }
    }

    /**
     * PDF version of ImprimiendoBTDistri: the same letter as one paragraph on a Letter-size page,
     * written to pcNomDoc. onPostExecute then closes the progress dialog and fills the email form.
     * Every exception while writing is swallowed, so the form is filled even when no PDF was
     * produced.
     */
    private class CreandoPDFDistri extends AsyncTask<String, Integer, Integer> {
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
            String cCifEmpre = pcEmpCif;
            String cMailEmpre = pcEmpEmail;
            String cEmpresa;
            cEmpresa = Filtro(pcEmpNom);
            cMailEmpre = Filtro(pcEmpEmail);
            try {
                // The fonts are kept in fields because Titu and Texto read arial from there; they
                // are set again at the start of every PDF task.
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);
                // Letter page with 36-point margins on every side, which is half an inch.
                Document document = new Document(PageSize.LETTER);
                document.setMargins(36f, 36f, 36f, 36f);
                FileOutputStream ficheroPdf = new FileOutputStream(pcNomDoc);
                // The writer is attached before open(), which iText needs in order to write the
                // page to the stream; document.close() completes the file.
                PdfWriter.getInstance(document, ficheroPdf);
                document.open();
                document.newPage();
                document.add(new Paragraph("     "));
                String cTextoRGPD = "Estimado detallista,\nDesde el 25 de mayo de 2018, el nuevo Reglamento General de " +
                        "Protección de Datos (RGPD) se hará efectivo para todos los países " +
                        "miembros de la Unión Europea. Con el objetivo de cumplir con las " +
                        "nuevas obligaciones que este Reglamento establece, hemos " +
                        "actualizado nuestra Política de Privacidad. No vamos a cambiar la forma en que manejamos " +
                        "tus datos, simplemente queremos cumplir con nuestro deber de " +
                        "transparencia e información sobre qué datos usamos, cómo los " +
                        "utilizamos, con quién los podemos compartir o durante cuánto tiempo.\n" +
                        "\nSi tienes cualquier pregunta, puedes contactarme en\n " + cMailEmpre + "\n" +
                        "\nSirva la presente para quedar informado sobre sus derechos en " +
                        "materia de protección de datos personales, y para que así conste se " +
                        "firma en\n\n";
                String cTextoRGPD1 = " _____________________________ el ____ de _______ de 20__.\n\n\n";
                String cTextoRGPD2 = "AUTORIZO\n\n\n" +
                        "Fdo.                                                Fdo.\n\n\n";
                String cTextoRGPD3 = cEmpresa + "\n" +
                        cCifEmpre + "\n__________________________" +
                        "     _____________________________\n" +
                        "El Distribuidor                                         " + pcNomF + "\n" +
                        "                                                            " + pcCif + "\n";
                document.add(new Paragraph(cTextoRGPD + cTextoRGPD1 + cTextoRGPD2 + cTextoRGPD3));
                document.close();
            } catch (FileNotFoundException j) {
            } catch (DocumentException k) {
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {

            progress.dismiss();
            EnviarEmail(pcEmpresa);
        }
    }

    /**
     * Builds the combined PDF. It holds the letter with its signature lines, then the notice built
     * from Titu headings and Texto rows, then a footnote about signing for the data transfer, and
     * finally a signature rule with the customer's name and tax id.
     */
    private class CreandoPDFDistriProv extends AsyncTask<String, Integer, Integer> {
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
            String cDirEmpre = "";
            String cCifEmpre = pcEmpCif;
            String cTlfEmpre = "";
            String cMailEmpre = "";
            String cEmpresa = pcEmpNom;

            cEmpresa = Filtro(cEmpresa);
            cMailEmpre = Filtro(pcEmpEmail);
            // cEmpresa now ends with the tax id, and the Identidad row adds it again. Example:
            // name "X" with tax id "B1" prints "X B1    CIF:B1".
            cEmpresa = cEmpresa + " " + cCifEmpre;
            cDirEmpre = Filtro(pcEmpDir + ".");
            cTlfEmpre = pcEmpTelf;
            try {
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);
                Document document = new Document(PageSize.LETTER);
                document.setMargins(36f, 36f, 36f, 36f);
                FileOutputStream ficheroPdf = new FileOutputStream(pcNomDoc);
                PdfWriter.getInstance(document, ficheroPdf);
                document.open();
                document.newPage();
                document.add(new Paragraph("     "));

                String cTextoRGPD = "Estimado detallista,\nDesde el 25 de mayo de 2018, el nuevo Reglamento General de " +
                        "Protección de Datos (RGPD) se hará efectivo para todos los países " +
                        "miembros de la Unión Europea. Con el objetivo de cumplir con las " +
                        "nuevas obligaciones que este Reglamento establece, hemos " +
                        "actualizado nuestra Política de Privacidad y te invitamos a que la " +
                        "consultes en el anverso. No vamos a cambiar la forma en que manejamos " +
                        "tus datos, simplemente queremos cumplir con nuestro deber de " +
                        "transparencia e información sobre qué datos usamos, cómo los " +
                        "utilizamos, con quién los podemos compartir o durante cuánto tiempo.\n" +
                        "\nSi tienes cualquier pregunta, puedes contactarme en\n " + cMailEmpre + "\n" +
                        "\nSirva la presente para quedar informado sobre sus derechos en " +
                        "materia de protección de datos personales, y para que así conste se " +
                        "firma en\n\n";
                String cTextoRGPD1 = " _____________________________ el ____ de _______ de 20__.\n\n\n";
                String cTextoRGPD2 = "AUTORIZO\n\n\n" +
                        "Fdo.                                                Fdo.\n\n\n";
                String cTextoRGPD3 = cEmpresa + "\n" +
                        cCifEmpre + "\n__________________________" +
                        "     _____________________________\n" +
                        "El Distribuidor                                         " + pcNomF + "\n" +
                        "                                                            " + pcCif + "\n";
                document.add(new Paragraph("     "));
                document.add(new Paragraph(cTextoRGPD + cTextoRGPD1 + cTextoRGPD2 + cTextoRGPD3));
                document.add(new Paragraph("     "));
                document.add(new Paragraph("     "));
                Element e1 = Titu("Política de privacidad");
                document.add(e1);
                Element e2 = Titu("Datos responsable");
                document.add(e2);
                Element e3 = Texto("Identidad", cEmpresa + "    CIF:" + cCifEmpre + "\n\n");
                document.add(e3);
                Element e4 = Texto("Dirección", cDirEmpre + "\n\n");
                document.add(e4);
                Element e5 = Texto("Correo electrónico", cMailEmpre + "\n\n");
                document.add(e5);
                Element e6 = Texto("Teléfono", cTlfEmpre + "\n\n");
                document.add(e6);
                Element e7 = Titu("Finalidad en el tratamiento de sus datos");
                document.add(e7);
                Element e8 = Texto("Principal", "Gestionar los datos de los detallistas a efectos de promover la comercialización y venta de productos de la marca MARCAEJEMPLO, y hacer la gestión de pedidos, albaranes, facturación, cobros y pagos.\n\n");
                document.add(e8);
                Element e9 = Texto("Plazos de conservación", "Se conservarón durante el tiempo necesario para cumplir con la finalidad para la que se recabaron y para determinar las posibles responsabilidades que se pudieran derivar de dicha finalidad y del tratamiento de los datos, todo ello de conformidad con las normativas aplicables\n\n");
                document.add(e9);
                Element e10 = Titu("Legitimación en el tratamiento de sus datos");
                document.add(e10);
                Element e11 = Texto("Base legal", " Necesario para la ejecución de un acuerdo, relación comercial o contrato entre el distribuidor y el detallista\n\n");
                document.add(e11);
                Element e12 = Titu("Destinatarios de sus datos");
                document.add(e12);
                Element e13 = Texto("Cesionario(s)", "Los datos no se cederán a terceros, salvo por obligaciones legales (por ejemplo, fiscales o tributarias)\n\n" +
                        "En caso de autorización expresa, a MARCAEJEMPLO S.L., quien recibe los datos de venta de sus distribuidores con motivo de elaborar estadísticas de venta, evolución respecto de la comercialización de sus marcas y posibilidades de nuevos productos, entre otros. Si no se autoriza, se utilizarán datos no identificativos*\n\n");
                document.add(e13);
                Element e14 = Titu("Ejercicio de derechos");
                document.add(e14);

                Element e15 = Texto("Acceso, rectificación, oposición, supresión, decisiones automatizadas, limitación, portabilidad\n" +
                        "Plazo de respuesta: 1 mes\n",
                        "Puede ejercer sus derechos a través del siguiente medio: \n" +
                                "Email a "
                                + cMailEmpre + ", aportando documentación que acredite la identidad del solicitante (copia del anverso del Documento Nacional de Identidad, o equivalente)\n" +
                                "En cualquier caso, puede solicitar la tutela de la Agencia Española de Protección de Datos a través de su página web. \n" +
                                "\n");

                document.add(e15);


                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("*Firma para la cesión de datos a Marcaejemplo según se describe en 'Destinatario de los datos'."));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Fdo. "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("__________________________________________________ "));
                document.add(new Paragraph(" " + pcNomF));
                document.add(new Paragraph(" " + pcCif));
                document.add(new Paragraph(" "));
                document.close();
            } catch (FileNotFoundException j) {
            } catch (DocumentException k) {
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {

            progress.dismiss();
            EnviarEmail(pcEmpresa);
        }
    }

    /**
     * Builds the GEV form of the combined PDF. It holds a letter without signature lines, then the
     * notice with the rights given as a list, then the AUTORIZO and NO AUTORIZO boxes and the
     * place and date line, and last the signer with the customer code in brackets.
     */
    private class CreandoPDFDistriProvGEV extends AsyncTask<String, Integer, Integer> {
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
            String cDirEmpre = "";
            String cCifEmpre = pcEmpCif;
            String cTlfEmpre = "";
            String cMailEmpre = "";
            String cEmpresa = pcEmpNom;

            cEmpresa = Filtro(cEmpresa);
            cMailEmpre = Filtro(pcEmpEmail);
            cDirEmpre = Filtro(pcEmpDir + ".");
            cTlfEmpre = pcEmpTelf;
            try {
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);
                Document document = new Document(PageSize.LETTER);
                document.setMargins(36f, 36f, 36f, 36f);
                FileOutputStream ficheroPdf = new FileOutputStream(pcNomDoc);
                PdfWriter.getInstance(document, ficheroPdf);
                document.open();
                document.newPage();
                document.add(new Paragraph("     "));

                String cTextoRGPD = "\n\n\nEstimado detallista,\nDesde el 25 de mayo de 2018, el nuevo Reglamento General de " +
                        "Protección de Datos (RGPD) es efectivo para todos los países " +
                        "miembros de la Unión Europea. Con el objetivo de cumplir con las " +
                        "nuevas obligaciones que este reglamento establece, hemos " +
                        "actualizado nuestra Política de Privacidad, y te invitamos a que la " +
                        "consultes en el anverso. No vamos a cambiar la forma en que manejamos " +
                        "tus datos, simplemente queremos cumplir con nuestro deber de " +
                        "transparencia e información sobre que datos usamos, como los " +
                        "utilizamos, con quien los podemos compartir o durante cuanto tiempo.\n" +
                        "Si tienes cualquier pregunta puedes contactarnos al email " + cMailEmpre + "\n" +
                        "\nA la firma del presente documento usted  queda informado sobre sus " +
                        "derechos en materia de protección de datos personales.\n" +
                        "\n\n\n";
                document.add(new Paragraph("     "));
                document.add(new Paragraph(cTextoRGPD));
                document.add(new Paragraph("     "));
                document.add(new Paragraph("     "));
                Element e1 = Titu("Política de privacidad");
                document.add(e1);
                Element e2 = Titu("Datos responsable");
                document.add(e2);
                Element e3 = Texto("Identidad", cEmpresa + "    CIF:" + cCifEmpre + "\n\n");
                document.add(e3);
                Element e4 = Texto("Dirección", cDirEmpre + "\n\n");
                document.add(e4);
                Element e5 = Texto("Correo electrónico", cMailEmpre + "\n\n");
                document.add(e5);
                Element e6 = Texto("Teléfono", cTlfEmpre + "\n\n");
                document.add(e6);
                Element e7 = Titu("Finalidad en el tratamiento de sus datos");
                document.add(e7);
                Element e8 = Texto("Principal", "Gestionar los datos de los detallistas a efectos de promover la comercialización y venta de productos de la marca MARCAEJEMPLO, y hacer la gestión de pedidos, albaranes, facturación, cobros y pagos.\n\n");
                document.add(e8);
                Element e9 = Texto("Plazos de conservación", "Se conservarón durante el tiempo necesario para cumplir con la finalidad para la que se recabaron y para determinar las posibles responsabilidades que se pudieran derivar de dicha finalidad y del tratamiento de los datos, todo ello de conformidad con las normativas aplicables\n\n");
                document.add(e9);
                Element e10 = Titu("Legitimación en el tratamiento de sus datos");
                document.add(e10);
                Element e11 = Texto("Base legal", " Necesario para la ejecución de un acuerdo, relación comercial o contrato entre el distribuidor y el detallista\n\n");
                document.add(e11);
                Element e12 = Titu("Destinatarios de sus datos");
                document.add(e12);
                Element e13 = Texto("Cesionario(s).", "Los datos no se cederán a terceros, salvo por obligaciones legales (por ejemplo, fiscales o tributarias). \n" +
                        "A la firma del presente documento (marcando la casilla AUTORIZO) usted esta autorizando la cesión de sus datos a " +
                        " MARCAEJEMPLO S.L., quien recibe los datos de venta de sus distribuidores con motivo de elaborar estadísticas de venta, evolución respecto de la comercialización de sus marcas y posibilidades de nuevos productos, entre otros. Si no se autoriza, se utilizarán datos no identificativos.");
                document.add(e13);
                Element e14 = Titu("Ejercicio de derechos");
                document.add(e14);

                Element e15 = Texto("Sus derechos son", "acceso, rectificación, oposición, supresión, decisiones automatizadas, limitación y portabilidad.\n" +
                        "Puede ejercer sus derechos a través del siguiente medio: por email a  " +
                                cMailEmpre + "\n aportando documentación que acredite la identidad del solicitante (copia del anverso del Documento de Nacional de Identidad, o equivalente). En cualquier caso, puede solicitar la tutela de la Agencia Española de Protección de datos a través de su página web.\n Plazo de respuesta: 1 mes\n" + "\n");

                document.add(e15);


                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("                                     [ ] AUTORIZO          [ ] NO AUTORIZO   \n"));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Y para que así conste se firma en, "));
                document.add(new Paragraph(" "));
                // pcPoblacionCli and the date parts are set in onCreate by DireccionCli and
                // calculaFecha, so they reflect the moment the screen opened.
                document.add(new Paragraph("      " + pcPoblacionCli + " el " + pcDia + " de " + pcMes + " de " + pcAno));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Fdo. "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("__________________________________________________ "));
                document.add(new Paragraph(" " + pcNomF));
                // pcCodCli may have been blanked by the GEV printing task for a new customer, in
                // which case the brackets print empty here too.
                document.add(new Paragraph(" " + pcCif + "   [ " + pcCodCli.trim() + " ]"));
                document.add(new Paragraph(" "));
                document.close();
            } catch (FileNotFoundException j) {
            } catch (DocumentException k) {
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {

            progress.dismiss();
            EnviarEmail(pcEmpresa);
        }
    }

    /**
     * Builds the provider PDF. It holds only the notice, with blank rules left for the brand and
     * the third party, followed by a footnote for signing the transfer to third parties and a
     * signature rule.
     */
    private class CreandoPDFProve extends AsyncTask<String, Integer, Integer> {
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
            String cDirEmpre = "";
            String cCifEmpre = pcEmpCif;
            String cTlfEmpre = "";
            String cMailEmpre = "";
            String cEmpresa = pcEmpNom;

            cEmpresa = Filtro(cEmpresa);
            cMailEmpre = Filtro(pcEmpEmail);
            cEmpresa = cEmpresa + " " + cCifEmpre;
            cDirEmpre = Filtro(pcEmpDir + ".");
            cTlfEmpre = pcEmpTelf;
            try {
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);
                Document document = new Document(PageSize.LETTER);
                document.setMargins(36f, 36f, 36f, 36f);
                FileOutputStream ficheroPdf = new FileOutputStream(pcNomDoc);
                PdfWriter.getInstance(document, ficheroPdf);
                document.open();
                document.newPage();
                document.add(new Paragraph("     "));

                Element e1 = Titu("Política de privacidad");
                document.add(e1);
                Element e2 = Titu("Datos responsable");
                document.add(e2);
                Element e3 = Texto("Identidad", cEmpresa + "    CIF:" + cCifEmpre + "\n\n");
                document.add(e3);
                Element e4 = Texto("Dirección física", cDirEmpre + "\n\n");
                document.add(e4);
                Element e5 = Texto("Correo electrónico", cMailEmpre + "\n\n");
                document.add(e5);
                Element e6 = Texto("Teléfono", cTlfEmpre + "\n\n");
                document.add(e6);
                Element e7 = Titu("Finalidad en el tratamiento de sus datos");
                document.add(e7);
                Element e8 = Texto("Principal", "Gestionar los datos de los detallistas a efectos de promover la comercialización y venta de productos de la marca _________________, y hacer la gestión de pedidos, albaranes, facturación, cobros y pagos.\n\n");
                document.add(e8);
                Element e9 = Texto("Plazos de conservación", "Se conservarón durante el tiempo necesario para cumplir con la finalidad para la que se recabaron y para determinar las posibles responsabilidades que se pudieran derivar de dicha finalidad y del tratamiento de los datos, todo ello de conformidad con las normativas aplicables\n\n");
                document.add(e9);
                Element e10 = Titu("Legitimación en el tratamiento de sus datos");
                document.add(e10);
                Element e11 = Texto("Base legal", " Necesario para la ejecución de un acuerdo, relación comercial o contrato entre el distribuidor y el detallista\n\n");
                document.add(e11);
                Element e12 = Titu("Destinatarios de sus datos");
                document.add(e12);
                Element e13 = Texto("Cesionario(s)", "Los datos no se cederán a terceros, salvo por obligaciones legales (por ejemplo, fiscales o tributarias)\n\n" +
                        "En caso de autorización expresa, a _____________________, quien recibe los datos de venta de sus distribuidores con motivo de elaborar estadísticas de venta, evolución respecto de la comercialización de sus marcas y posibilidades de nuevos productos, entre otros. Si no se autoriza, se utilizarán datos no identificativos*\n\n");
                document.add(e13);
                Element e14 = Titu("Ejercicio de derechos");
                document.add(e14);

                Element e15 = Texto("Acceso, rectificación, oposición, supresión, decisiones automatizadas, limitación, portabilidad\n" +
                        "Plazo de respuesta: 1 mes\n",
                        "Puede ejercer sus derechos a través del siguiente medio: \n" +
                                "Email a "
                                + cMailEmpre + ", aportando documentación que acredite la identidad del solicitante (copia del anverso del Documento Nacional de Identidad, o equivalente)\n" +
                                "En cualquier caso, puede solicitar la tutela de la Agencia Española de Protección de Datos a través de su página web. \n" +
                                "\n");

                document.add(e15);


                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("*Firma para la cesión de datos a terceros según se describe en 'Destinatario de los datos'."));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Fdo. "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("__________________________________________________ "));
                document.add(new Paragraph(" " + pcNomF));
                document.add(new Paragraph(" " + pcCif));
                document.add(new Paragraph(" "));
                document.close();
            } catch (FileNotFoundException j) {

            } catch (DocumentException k) {
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();
            EnviarEmail(pcEmpresa);
        }
    }


    /**
     * Does the blocking Bluetooth setup off the main thread, then hands over to ImpresionBT.
     * doInBackground runs findBT and, for socket printers, openBT, and stores plFind and plOpen.
     * Printer type 3 counts as open once found, since findBT has already connected its port. A
     * failure replaces any earlier code with 3 or 4 and a generic message.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo informacion....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Nothing is attempted unless plBT is set; Impresion starts this task only in
                // printer mode.
                if (plBT) {
                    plFind = findBT();
                    if (plFind) {
                        if (oAgente.getImpresora() != 3) {
                            plOpen = openBT();
                        } else
                            plOpen = true;
                        if (!plOpen) {
                            piERROR_CODE = 3;
                            pcERROR_MENS = "No se ha podido establecer conexion";
                        }
                    } else {
                        piERROR_CODE = 4;
                        pcERROR_MENS = "No encuentra dispositivo";
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            try {
                progress2.dismiss();
                String cMensa = "";
                String cMensa1 = "";
                Retardo(piRetardoBT);
                cMensa = pcERROR_MENS;
                switch (piERROR_CODE) {
                    case 1:
                        break;
                    case 2:
                        break;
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
                    default:
                        break;
                }
                if (!cMensa.trim().equals("")) {
                    AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
                } else {
                    if (plBT) {
                        ImpresionBT();
                    }
                    plBT = false;
                }
            } catch (Exception e) {
            }
        }
    }
}
