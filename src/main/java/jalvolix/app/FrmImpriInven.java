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
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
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

public class FrmImpriInven extends Activity implements ReceiveListener {


    // VARIABLES DIVERSAS

    private String pcAdemas = "";

    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";


    private final int[] piLinporPag = new int[50];
    private int piHuecoP = 0;
    private int piHuecoG = 0;

    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plBT = false;
    private boolean plPDF = false;
    private boolean plSewooGrande = false;
    private boolean plK419 = false;


    private Dialog customDialog = null;
    private Handler handler = null;


    private final String pcFValorada = "1";

    private String pcWTITU = "";
    private final String[] pcWL = new String[50];
    private final int[] piWLIN = new int[50];
    private final String[] listaCampos = new String[9];

    // Para el nombre del fichero de PDF
    private static String pcNomFichero;
    
    // Variables bluetooh
    volatile boolean stopWorker;
    int readBufferPosition;
    private Thread hThread;
    Thread workerThread;
    byte[] readBuffer;


    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    BluetoothSocket mmSocket;



    int counter;

    // Fuentes para el PDF
    private Font arial;
    private Font arial20;
    private Font arial15;
    private Font arialSmall;

    // Controles diversos
    private ImageButton imgBT, imgPDF;
    private Button btnSalir, btnEmail;

    private LinearLayout lyEmail;
    private TextView tvTitu;


    private BluetoothPort bluetoothPort;
    private ESCPOSPrinter escposPrinter;

    // Nombres de impresoras Bluetooth reconocidas
    private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "TM-P20", "SW_", "K419_6688"};


    private ProgressDialog progress;                                                      // Velocimetro
    private ProgressDialog progress2;                                                      // Velocimetro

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


    private boolean plUSUSepCod = false;
    private boolean plUSUSepDes = false;
    private boolean plUSUSepLog = false;
    private boolean plUSUSepPre = false;
    private boolean plUSUSepDto = false;
    private boolean plUSUSepTip = false;
    private boolean plUSUSepImp = false;
    private boolean plUSUSepCan = false;

    private boolean plUSUDto = false;
    private boolean plUSUImpPress = false;



    private int piXXLin = 0;
    private int piXXPapel = 0;
    private int piXXLibre = 0;
    private int piXXCorte = 0;
    private int piXXCab = 0;
    private int piXXPie = 0;


    // GENERALES
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorAgente gestorAGE;
    private GestorTmpImpInv gestorIMP;
    private GestorAlmacen gestorALM;
    private GestorGeneral gestorGEN;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorArt gestorArt;


    private General oGeneral;
    private Agente oAgente;
    private Almacen oAlmacen;

    private String pcTipoTRZ;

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
    private String pcIImp; //opcion =7 IMPORTE
    private String pcIUnd; //opcion =8 UNIDADES

    //VARIABLE PARA CALCULAR Nº DE CAMPOS LISTADO
    public int piNumCamposMinimo;

    private String pcOrd;
    private String pcVal;
    private String pcExi;
    private String pcAgru;


    private float pdTOTAL = 0;
    private float pdTOTLI = 0;

    private int piDeciCan;
    private int piDeciPre;

    private String pcNomFac;
    private String pcNomLogo;

    private boolean plSD = false;

    private String pcVerTRZ;


    // CARGA DE DATOS EN VECTOR Y LUEGO A IMPRIMIR CON CUADRICULA
    private String pcTXTCAB1 = "";
    private String pcTXTCAB2 = "";
    private String pcTXTCAB3 = "";
    private String pcTXTCAB4 = "";
    private String pcTXTCAB5 = "";
    private String pcTXTPIE1 = "";
    private String pcTXTPIE2 = "";
    private String pcTXTPIE3 = "";
    private String pcTXTPIE4 = "";
    private String pcTXTPIE5 = "";


    private String pcShLicencia;
    private String pcShEmisor;


    // Variables para impresora EPSON
    private String pcDirEpson = "";
    public static Printer mPrinter = null;

    private int piRetardoBT;
    private int piRetardoBTli;


    private final static int DISCONNECT_INTERVAL = 500;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_impri_inventario);


        // Inicializar el velocimetro
        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);


        Bundle bundle = getIntent().getExtras();
        pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcExi = bundle.getString("Exi");
        pcAgru = bundle.getString("Agru");
        pcVerTRZ = bundle.getString("TRZ");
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
        listaCampos[1] = " Articulo";
        listaCampos[2] = " Descripción";
        listaCampos[3] = " Existencia";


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


        if (pcVerTRZ.trim().equals("1")) {
            tvTitu.setText("Inventario (Desglose lotes)");
        }


        // INICIALIZAR VARIABLES
        // Para no tener que llamar a toda hora a findViewById().

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // While a print is in progress, leaving needs a confirmation instead of closing
                // straight away.
                if (plImprimiendo) {
                    DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
                } else {
                    Salida();
                }
            }
        });


        // BOTON IMPRIMIR BLUETOOTH
        imgBT = (ImageButton) findViewById(R.id.imgBt);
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
        imgPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plPDF = true;


                // RECUPERO LA RUTA PARA GENERAR EL PDF
                if (CargaPath()) {
                    imgBT.setVisibility(View.GONE);
                    // Disabled so a second tap cannot start another PDF run; the Bluetooth button
                    // is hidden so both outputs are not mixed.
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
            CargaGestores();
            CargaRetardoBT();

            // Cargar General
            if (CargaGenerales()) {


                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // Takes the 13th character of the Fun string, so Fun must be at least 13
                // characters long.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);

                // Cargar agente y, si no se genera PDF, imprimir por Bluetooth
                if ((piAge = oGeneral.getAge()) != 0) {
                    if (CargaAgente()) {

                        initializeObject();
                        // Starts the Bluetooth print at once unless PDF is enabled; this runs
                        // after imgPDF is assigned, which the BT click handler needs because it
                        // hides imgPDF.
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


    public void CargaRetardoBT() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        piRetardoBT = prefe.getInt("retardobt", 0);
        piRetardoBTli = prefe.getInt("retardobtli", 0);
    }


    // CARGO PARAMETROS USUARIO IMPRESION
    private void CargaParametros() {

        // Header, user and line parameters are read before the temporary print table is cleared.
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


    private void CargaDatos() {


        try {

            // Impresora distinta de la tipo 1 y sin PDF
            if (oAgente.getImpresora() != 1 && !plPDF) {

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
                                    AvisoSale("Error cargando Pie", "", "");
                                }
                            } else {
                                AvisoSale("Error cargando Cuerpo", "", "");
                            }
                        } else {
                            AvisoSale("Error cargando Cabecera", "", "");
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
                                    AvisoSale("Error cargando Pie", "", "");
                                }
                            } else {
                                AvisoSale("Error cargando Cuerpo", "", "");
                            }
                        } else {
                            AvisoSale("Error cargando Cabecera", "", "");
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
                                    AvisoSale("Error cargando Pie", "", "");
                                }
                            } else {
                                AvisoSale("Error cargando Cuerpo", "", "");
                            }
                        } else {
                            AvisoSale("Error cargando Cabecera", "", "");
                        }


                    }


                }
                // Impresora tipo 1 o PDF
            } else {

                // Type 1 or PDF output: the "HIE" licence uses the Epson layout, any other licence
                // uses set 1. pcShLicencia must not be null here.
                if (pcShLicencia.trim().equals("HIE")) {     // Version EPSON


                    //CARGA CABECERA (ADAPTACION A EPSON)
                    if (CargaCABEEpson()) {

                        //CARGA CUERPO (ADAPTACION A EPSON)
                        if (CargaCUERPOEpson()) {
                            //CARGA PIE (ADAPTACION A EPSON)
                            if (CargaPIEEpson()) {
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


                } else {

                    //CARGA CABECERA
                    if (CargaCABE1()) {

                        //CARGA CUERPO
                        if (CargaCUERPO1()) {

                            //CARGA PIE
                            if (CargaPIE1()) {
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


            }


        } catch (Exception e) {
            // The exception text is not included in this message.
            AvisoSale("Error cargando Datos", "", "");

        }

    }


    // Lanza la impresion por Bluetooth segun el tipo de impresora
    private void ImpresionBT() {

        // Error state is cleared so that codes left afterwards come only from this run.
        piERROR_CODE = 0;
        pcERROR_MENS = "";

        // Debe estar encontrado y abierto (findBT / openBT).
        if (plFind && plOpen) {

            // Escuchar los datos que devuelve la impresora.
            if (oAgente.getImpresora() != 3) {
                beginListenForData();
            }


            if (oAgente.getImpresora() == 1) {


                // Type 1 takes the Epson sequence with the "HIE" licence, the K419 task for a K419
                // printer, and the generic task otherwise. Types outside 1 to 4 print nothing.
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

        boolean lRes = false;
        BluetoothDevice device;


        try {

            // The delay is repeated before the bonded list is read and before every name check.
            // With piRetardoBT 100 and a match on the 5th name of the first device, the waits add
            // up to 100 + 100 + 5 × 100 = 700 piRetardoBT units.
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
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }


                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                lRes = false;

                Retardo(piRetardoBT);

                // An empty paired list returns false without setting an error code.
                if (pairedDevices.size() > 0) {
                    // The order of a Set is not defined, so if several recognised printers are
                    // paired, which one is picked is not fixed. Matching is by substring, and
                    // getName() may be null, which ends up as error code 3.
                    for (BluetoothDevice iDevice : pairedDevices) {

                        // Once a printer is matched, the remaining paired devices are skipped.
                        if (lRes) {
                            continue;
                        }

                        // Mirar todos los BT emparejados hasta que lo encuentre
                        int iTiposIMP = pcTiposBT.length;
                        for (int i = 0; i < iTiposIMP; ++i) {

                            Retardo(piRetardoBT);

                            String cTipoBT = pcTiposBT[i];
                            if (iDevice.getName().indexOf(cTipoBT) != -1) {
                                device = iDevice;

                                mmDevice = device;

                                // Direccion de la impresora vinculada
                                pcDirEpson = "BT:" + device.getAddress();


                                // Diferenciar si es una impresora K419
                                if (device.getName().indexOf("K419_6688") != -1) {
                                    plK419 = true;
                                } else {
                                    plK419 = false;
                                }

                                if (oAgente.getImpresora() == 3 ) {
                                    // Type 3 printers whose name contains "SW_" are treated as the
                                    // large Sewoo, and its port is connected here, during the
                                    // search.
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


                    // Started for type 3 whenever the paired list is not empty, even when no
                    // printer matched.
                    if (oAgente.getImpresora() == 3) {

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

        boolean lRes = false;

        try {

            Retardo(piRetardoBT);

            // Standard Serial Port Profile (SPP) UUID, used for the RFCOMM link with the printer.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");


            try {
                // A failure here is swallowed; mmSocket then keeps its earlier value or null, and
                // a null ends up as error code 5 at the isConnected check.
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e1) {
            }


            Retardo(piRetardoBT);

            // An already connected socket is closed before connect is called again.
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

                    // Returns false with the message from the first attempt; piERROR_CODE is not
                    // changed on this path.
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

        try {
            // Set first; stopWorker is volatile, so other threads see the new value. A null stream
            // throws before the later closes run, leaving the socket open.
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

    public void pSALTA(int iVeces) throws IOException {
        //Saltar líneas antes
        mmOutputStream.write(0x1B); // Salta x líneas AJUSTADO
        mmOutputStream.write(0x61);
        // OutputStream.write(int) sends only the low 8 bits, so counts above 255 wrap around.
        mmOutputStream.write((char) iVeces);
    }

    /**
     * Sends one less than the requested count, then 60 spaces; iVeces 3 sends 2. Zero or negative
     * values send nothing at all.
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


}
