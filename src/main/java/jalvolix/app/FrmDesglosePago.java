/*
 * Lets the user split a received amount across cash, etTarjeta, etTalon, etPagare,
 * etTransferencia, etPicos, etNoEfec and etAppMovil, shows a running total in etsuma, and returns
 * the split to the caller as a result intent while also saving it in the "parametros" preferences.
 * Values arrive as intent extras in onCreate and are shown by RellenarDatos. Every edit or focus
 * loss re-runs TotalSuma. ControlCobrado compares that total with pdCobrado, and its code drives
 * both ComprobarAceptar and the card button. The card button loads a stored terminal in
 * loadSavedDevice and initializes EcoA10; on completion it launches FrmPagoTarjeta, whose result
 * comes back through onActivityResult, sets plCobradoTarje and writes an audit record. AbrirBD
 * must open the database before CargaGenerales runs, and the exits coded here go through Salida,
 * which closes it.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ecopaynet.ecoa10.Device;
import com.ecopaynet.ecoa10.DeviceBluetooth;
import com.ecopaynet.ecoa10.DeviceSerial;
import com.ecopaynet.ecoa10.DeviceTcpip;
import com.ecopaynet.ecoa10.EcoA10;
import com.ecopaynet.ecoa10.Environment;
import com.ecopaynet.ecoa10.Events;
import com.ecopaynet.ecoa10.Information;
import com.ecopaynet.ecoa10.LogLevel;

import java.util.Calendar;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.uti.DatePickerFragment;
import jalvolix.uti.ServicioGPS;

/**
 * Implements the EcoA10 Initialization and Log callbacks and passes itself to EcoA10.initialize,
 * so the library reports readiness or failure straight to this activity.
 */
public class FrmDesglosePago extends Activity implements Events.Initialization, Events.Log  {

    /**
     * Writable database handle from GestorBD. It is shared by the general, agent and audit
     * managers and by the TmpPagares query, and is closed in Salida.
     */
    private SQLiteDatabase db;
    ProgressDialog progressDialog;
    /**
     * Amounts loaded from the launching intent. pdCobrado is the target that ControlCobrado
     * compares against. pdEfectivo is the cash part and is overwritten from etEfectivo only in
     * multiple mode.
     */
    private float pdCobrado, pdEfectivo, pdTarjeta, pdTalon, pdPagare, pdTransferencia;
    private float pdPicos, pdOtros, pdAppsMovil;
    private String pcPagareNUM, pcPagareVto, pcCliente;
    private int piDeCli;
    private EditText etCobrado, etEfectivo, etTarjeta, etTalon, etPagare, etTransferencia;
    private EditText etPicos, etNoEfec, etsuma, etPagareNUm, etAppMovil;
    private EditText etPagareVto;
    private LinearLayout lydatopaga, lypagare;
    private Button btnAceptar, btnSalir, btnPagare, btnFecha, btnTarjeta, btnMenos;

    private TextView tvTitulo;

    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorBD myBDAdapter;
    private General oGeneral;
    private Agente oAgente;
    private String pcShEmisor, pcShEmpresa, pcShDelegacion;
    public boolean plshServicioGPS = false;
    private String pcShLicencia;
    
    /**
     * plCobros comes from the pantCobro extra and decides which branch ComprobarAceptar takes.
     * plBtnPagare and plMultiple are read from the intent only when plCobros is true; otherwise
     * they keep these defaults.
     */
    private Boolean plCobros = false, plBtnPagare=true, plMultiple = false;
    /**
     * Set only when the card activity returns RESULT_OK. While it is set, the exit button asks for
     * confirmation and audits the abandoned card charge.
     */
    private Boolean plCobradoTarje = false;
    // codigos de peticion
    private int piResulMensaje = 1;
    /**
     * Request code that onActivityResult uses to recognise the FrmPagoTarjeta result. The
     * FrmMensaje notices started with piResulMensaje get no handling beyond clearing
     * plCobradoTarje.
     */
    private int piResulTarjeta = 2;

    //variables TPV ecoA10
    Device selectedDevice = null;
    /**
     * Dialog built by DialogoAviso, kept in a field so its button listeners can dismiss it.
     */
    private Dialog customDialog = null;
    /**
     * Handler whose callback throws; DialogoAviso uses it to break out of its nested Looper.loop
     * when a button is pressed.
     */
    private Handler handler = null;
    /**
     * plDispositivo starts true and only the Bluetooth and TCP/IP branches of loadSavedDevice
     * reset it, so serial keeps whatever value it last had.
     */
    private boolean plResul = false, plDispositivo = true;

    //Control del servicio GPS
    public ServicioGPS ServGPS;

    public FrmDesglosePago() {
    }

    /**
     * Order matters here. Views are bound first and the intent extras are read. AbrirBD must
     * succeed before CargaGenerales, which uses its managers. Only then are preferences read,
     * listeners attached and fields filled. A failure in either database step shows a toast and
     * leaves through Salida.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_desglosecob);

        etCobrado=findViewById(R.id.etCobrado);
        etEfectivo=findViewById(R.id.etefectivo);
        etTarjeta=findViewById(R.id.ettarjeta);
        etTalon=findViewById(R.id.ettalon);
        etPagare=findViewById(R.id.etpagare);
        etTransferencia=findViewById(R.id.ettransferencia);
        etPicos=findViewById(R.id.etpicos);
        etNoEfec=findViewById(R.id.etnoefe);
        etPagareNUm=findViewById(R.id.etNumero);
        etPagareVto=findViewById(R.id.etFechaVto);
        etsuma=findViewById(R.id.etsuma);
        etAppMovil = findViewById(R.id.etappmovil);

        lydatopaga=findViewById(R.id.lydatopaga);
        lypagare=findViewById(R.id.lypagare);
        
        btnAceptar = findViewById(R.id.btnAceptar);
        btnSalir = findViewById(R.id.btnSalir);
        btnPagare= findViewById(R.id.btnPagare);
        tvTitulo= findViewById(R.id.tvTitulo);
        btnFecha= findViewById(R.id.btnfecha);
        btnTarjeta= findViewById(R.id.btnTarjeta);
        btnMenos = findViewById(R.id.btnMenos);

        // The due date is filled only through the picker behind btnFecha, so the text field is
        // disabled for direct typing.
        etPagareVto.setEnabled(false);
        
        //Revisar si activo el servicio GPS
        ServGPS = null;
        // leeParametros has not run yet at this point, so plshServicioGPS still holds its field
        // initialiser. GrabarAuditoria builds its own ServicioGPS from the loaded value on each
        // call.
        if (plshServicioGPS) {
            ServGPS = new ServicioGPS(FrmDesglosePago.this);
        }
        
        Bundle bParametros = getIntent().getExtras();
        // getBoolean returns false for a missing key, so without pantCobro the screen runs outside
        // collection mode.
        plCobros = bParametros.getBoolean("pantCobro");
        if (plCobros) {
            plBtnPagare = bParametros.getBoolean("btnPagare");
            plMultiple = bParametros.getBoolean("multiple");
        }
        
        // Comprobar permisos almacenamiento
        isStoragePermissionGranted();

        // A missing float key reads as 0 and a missing string key as null.
        pdCobrado = bParametros.getFloat("pdPagado"); //importe
        pdEfectivo = bParametros.getFloat("pdEfectivo");
        pdAppsMovil = bParametros.getFloat("pdAppsMovil");
        pdTarjeta = bParametros.getFloat("pdTarjeta");
        pdTalon = bParametros.getFloat("pdTalon");
        pdPagare = bParametros.getFloat("pdPagare");
        pdTransferencia = bParametros.getFloat("pdTransferencia");
        pdPicos = bParametros.getFloat("pdPicos");
        pdOtros = bParametros.getFloat("pdOtros");
        pcPagareNUM = bParametros.getString("pcPagareNUM");
        pcPagareVto = bParametros.getString("pcPagareVto");
        
        pcCliente = bParametros.getString("pcCliente");
        piDeCli = bParametros.getInt("piDeCli");

        if (AbrirBD()) {
            if (CargaGenerales()) {
                leeParametros();
                if (plCobros) {
                    btnPagare.setVisibility(View.VISIBLE);
                }else {
                    btnPagare.setVisibility(View.GONE);
                }
                
                // When the pagare option is off, the pagare inputs and button are hidden. In
                // multiple mode the cash field is enabled so the cash share can be typed here.
                if (!plBtnPagare) {
                    lydatopaga.setVisibility(View.GONE);
                    btnPagare.setVisibility(View.GONE);
                    lypagare.setVisibility(View.GONE);
                    if (plMultiple) {
                        etEfectivo.setEnabled(true);
                    }
                }
                // Listeners are attached before RellenarDatos fills the fields. The initial
                // setText calls therefore already fire the text watchers and leave etsuma showing
                // the starting total.
                Eventos();

                RellenarDatos();
                // Initial focus goes to the field typed in first: cash in multiple mode, card
                // otherwise.
                if (plMultiple) {
                    etEfectivo.requestFocus();
                }else {
                    etTarjeta.requestFocus();
                }

            }else{
                Toast.makeText(FrmDesglosePago.this,"FrmAgruPrimLin - Error Cargando generales", Toast.LENGTH_SHORT).show();
                Salida();
            }
        }else{
            Toast.makeText(FrmDesglosePago.this,"FrmAgruPrimLin - Error Abrir BD", Toast.LENGTH_SHORT).show();
            Salida();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        plCobradoTarje = false;
        if(requestCode == piResulTarjeta) {
            if(resultCode == Activity.RESULT_OK){
                plCobradoTarje = true;

                // Audits code 957 with the card data returned by FrmPagoTarjeta. pcShEmisor must
                // be an integer string, because Integer.parseInt throws on the empty default from
                // leeParametros.
                this.GrabarAuditoria(957, pcCliente, piDeCli, 0, 0, data.getStringExtra("datostarje"),
                        "", oAgente.getCentro(), 
                        Integer.parseInt(pcShEmisor), 0.0f, 0.0f, "COBRO TARJETA ACEPTADO");
                // Locking etTarjeta keeps the charged amount from being edited after the terminal
                // accepted it; focus then moves on to the app field.
                etTarjeta.setEnabled(false);
                etAppMovil.requestFocus();
            }else{
                plCobradoTarje = false;
            }
        }
    }
    
    /**
     * Shows each amount with two decimals through MdShared.fFormataVer. String.valueOf on a null
     * pagare extra yields the text null rather than an empty field.
     */
    private void RellenarDatos() {
        etCobrado.setText(MdShared.fFormataVer(pdCobrado,2));
        etEfectivo.setText(MdShared.fFormataVer(pdEfectivo,2));
        etTarjeta.setText(MdShared.fFormataVer(pdTarjeta,2));
        etAppMovil.setText(MdShared.fFormataVer(pdAppsMovil,2));
        etTalon.setText(MdShared.fFormataVer(pdTalon,2));
        etPagare.setText(MdShared.fFormataVer(pdPagare,2));
        etTransferencia.setText(MdShared.fFormataVer(pdTransferencia,2));
        etPicos.setText(MdShared.fFormataVer(pdPicos,2));
        etNoEfec.setText(MdShared.fFormataVer(pdOtros,2));
        
        etPagareNUm.setText(String.valueOf(pcPagareNUM));
        etPagareVto.setText(String.valueOf(pcPagareVto));
    }
    
    /**
     * Wires all listeners. The seven breakdown fields each get a focus listener, which reformats
     * the text to two decimals when focus leaves, and a text watcher, which recomputes etsuma on
     * every edit; the reformatting setText fires the watcher again. etCobrado and etEfectivo only
     * get the focus listener.
     */
    private void Eventos() {
        //SALIR
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a card charge already accepted, leaving needs confirmation. DialogoAviso
                // blocks here in a nested loop until Si or No sets plResul; on No the screen
                // simply stays open.
                if (plCobradoTarje) {
                    DialogoAviso("MENSAJE", "Cobro con tarjeta aceptado", "\u00bfDesea continuar?", true);
                    if (plResul) {
                        plCobradoTarje = true;
                        // Audits code 956 so the accepted but unsaved card charge is recorded
                        // before leaving with RESULT_CANCELED.
                        GrabarAuditoria(956, pcCliente, piDeCli, 0, 0, "", "",
                                oAgente.getCentro(), Integer.parseInt(pcShEmisor), 0.0f, 0.0f, 
                                "COBRO TARJETA ACEPTADO NO GUARDADO");
                        setResult(RESULT_CANCELED );
                        Salida();
                    }
                }else {
                    setResult(RESULT_CANCELED );
                    Salida();
                }   
            }
        });
        //campo PAGARE
        etPagare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher only toggles lydatopaga, which is shown for a positive pagare
                // amount outside collection mode. A second watcher on the same field keeps etsuma
                // current.
                if (MdShared.StringToFloat(etPagare.getText().toString().trim())>0 && !plCobros) {
                    lydatopaga.setVisibility(View.VISIBLE);
                }else{
                    lydatopaga.setVisibility(View.GONE);
                }
            }
        });
        
        //FECHA DE PAGA
        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        //ACEPTAR
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComprobarAceptar();
            }
        });
        // etTarjeta
        etTarjeta.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reformats only on focus loss, so typing is not interrupted; the parsed value is
                // written back with two decimals.
                if(!hasFocus) {
                    etTarjeta.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTarjeta.getText().toString()), 2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        btnTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceeds when the split matches pdCobrado (0) or falls short outside multiple
                // mode (-2). An excess (-1) is refused with a notice, and a shortfall in multiple
                // mode (-3) does nothing here.
                int iResult = ControlCobrado();
                if (iResult == 0 || iResult == -2) {
                    etTarjeta.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTarjeta.getText().toString()), 2));
                    // loadSavedDevice sets selectedDevice and plDispositivo from the stored
                    // terminal settings. Initialization is asynchronous and continues in
                    // onInitializationComplete or onInitializationError.
                    loadSavedDevice();
                    if (plDispositivo == true) {
                        // The progress dialog stays up until one of the two initialization
                        // callbacks dismisses it.
                        progressDialog = ProgressDialog.show(FrmDesglosePago.this, "Initializing Device", "Please wait...");

                        // The library is pointed at its TEST environment before each
                        // initialization.
                        EcoA10.setEnvironment(Environment.TEST);
                        EcoA10.initialize(selectedDevice, FrmDesglosePago.this, FrmDesglosePago.this);
                    }else{
                        Aviso("Aviso", "Debe seleccionar el dispositivo en Utilitarios");
                    }
                }else if (iResult == -1) {
                    Aviso("Aviso", "Importe superior al cobrado");
                }
            }
        });
        //etCobrado
        etCobrado.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etCobrado.setText(MdShared.fFormataVer(MdShared.StringToFloat(etCobrado.getText().toString()), 2));
                    // Editing etCobrado changes neither pdCobrado nor TotalSuma, which never reads
                    // this field. ComprobarAceptar only forwards its text as the pdCobrado extra.
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });
        // Efectivo
        etEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // etEfectivo has no text watcher, so its edits reach etsuma only here.
                    // TotalSuma reads this field only in multiple mode and otherwise keeps the
                    // intent's pdEfectivo.
                    etEfectivo.setText(MdShared.fFormataVer(MdShared.StringToFloat(etEfectivo.getText().toString()), 2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });
        // AppMovil
        etAppMovil.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etAppMovil.setText(MdShared.fFormataVer(MdShared.StringToFloat(etAppMovil.getText().toString()), 2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });
        etTalon.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etTalon.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTalon.getText().toString()), 2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etPagare.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etPagare.setText(MdShared.fFormataVer(MdShared.StringToFloat(etPagare.getText().toString()), 2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etTransferencia.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etTransferencia.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTransferencia.getText().toString()), 2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etPicos.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etPicos.setText(MdShared.fFormataVer(MdShared.StringToFloat(etPicos.getText().toString()), 2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });

        etNoEfec.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    etNoEfec.setText(MdShared.fFormataVer(MdShared.StringToFloat(etNoEfec.getText().toString()), 2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
                }
            }
        });
        // campos al hacer los cambios
        etTarjeta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
            }
        });

        etTalon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
            }
        });

        etAppMovil.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
            }
        });

        etPagare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
            }
        });

        etTransferencia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
            }
        });

        etPicos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
            }
        });

        etNoEfec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(), 2));
            }
        });
        //PAGARE, que manda a pantalla pagare
        btnPagare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a nonzero amount opens FrmVPPagare, with an empty due date.
                if (MdShared.StringToFloat(etPagare.getText().toString()) != 0) {
                    NewPagare(MdShared.StringToFloat(etPagare.getText().toString()), "");
                }else {
                    Aviso("AVISO", "Debe introducir el importe de pagare");
                }
            }
        });
        //Boton Menos
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the sign of whichever breakdown field has focus, provided its text passes
                // isNumerico with two decimals; a value of 12.5 becomes -12.5 before formatting.
                // etCobrado and etEfectivo are not covered, and since one view holds focus, at
                // most one branch acts.
                float dDato;
                if (etTarjeta.hasFocus()) {
                    if (MdShared.isNumerico(etTarjeta.getText().toString().trim(), 2)){
                        dDato = MdShared.StringToFloat(etTarjeta.getText().toString());
                        etTarjeta.setText(MdShared.fFormataVer(0.0f - dDato, 2));
                    }
                }

                if (etTalon.hasFocus()) {
                    if (MdShared.isNumerico(etTalon.getText().toString().trim(), 2)){
                        dDato = MdShared.StringToFloat(etTalon.getText().toString());
                        etTalon.setText(MdShared.fFormataVer(0.0f - dDato, 2));
                    }
                }

                if (etAppMovil.hasFocus()) {
                    if (MdShared.isNumerico(etAppMovil.getText().toString().trim(), 2)){
                        dDato = MdShared.StringToFloat(etAppMovil.getText().toString());
                        etAppMovil.setText(MdShared.fFormataVer(0.0f - dDato, 2));
                    }
                }

                if (etPagare.hasFocus()) {
                    if (MdShared.isNumerico(etPagare.getText().toString().trim(), 2)){
                        dDato = MdShared.StringToFloat(etPagare.getText().toString());
                        etPagare.setText(MdShared.fFormataVer(0.0f - dDato, 2));
                    }
                }

                if (etTransferencia.hasFocus()) {
                    if (MdShared.isNumerico(etTransferencia.getText().toString().trim(), 2)){
                        dDato = MdShared.StringToFloat(etTransferencia.getText().toString());
                        etTransferencia.setText(MdShared.fFormataVer(0.0f - dDato, 2));
                    }
                }

                if (etPicos.hasFocus()) {
                    if (MdShared.isNumerico(etPicos.getText().toString().trim(), 2)){
                        dDato = MdShared.StringToFloat(etPicos.getText().toString());
                        etPicos.setText(MdShared.fFormataVer(0.0f - dDato, 2));
                    }
                }

                if (etNoEfec.hasFocus()) {
                    if (MdShared.isNumerico(etNoEfec.getText().toString().trim(), 2)){
                        dDato = MdShared.StringToFloat(etNoEfec.getText().toString());
                        etNoEfec.setText(MdShared.fFormataVer(0.0f - dDato, 2));
                    }
                }
            }
        });
    }
    
    /**
     * Stores the current breakdown in the "parametros" preferences under the same keys as the
     * incoming extras; cash and the paid total are not stored. commit writes synchronously, so the
     * values are on disk before the activity finishes.
     */
    private void GrabarShares() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit()
                .putFloat("pdAppsMovil", MdShared.StringToFloat(etAppMovil.getText().toString()))
                .putFloat("pdTarjeta", MdShared.StringToFloat(etTarjeta.getText().toString()))
                .putFloat("pdTalon", MdShared.StringToFloat(etTalon.getText().toString()))
                .putFloat("pdPagare", MdShared.StringToFloat(etPagare.getText().toString()))
                .putFloat("pdTransferencia", MdShared.StringToFloat(etTransferencia.getText().toString()))
                .putFloat("pdPicos", MdShared.StringToFloat(etPicos.getText().toString()))
                .putFloat("pdOtros",MdShared.StringToFloat(etNoEfec.getText().toString()))
                .putString("pcPagareNUM", String.valueOf(etPagareNUm.getText().toString()))
                .putString("pcPagareVto", String.valueOf(etPagareVto.getText().toString()))
                .commit();
    }
    
    /**
     * Closes the raw handle and the GestorBD helper, then finishes. Callers set their result
     * first, since finish delivers whatever result is set at that moment.
     */
    private void Salida() {
        if (db!=null) {
            db.close();
        }
        myBDAdapter.close();
        finish();
    }

    /**
     * Needs db and the managers created by AbrirBD. It reads the general record, then the agent
     * that record names through getAge, and builds both audit managers on the same db. Any
     * exception is shown in a toast and becomes false.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            gestorAUDI = new GestorAuditoria(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * Opens the helper and a writable database and builds the general and agent managers on it. On
     * any exception the message is toasted and false makes onCreate leave.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * Seeds DatePickerFragment with today's year, zero-based month and day through its arguments,
     * and hands it ondate to receive the choice.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "datePicker");
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, hence monthOfYear + 1. Day 5 with monthOfYear 2
            // gives 05/03/ followed by the year.
            etPagareVto.setText(String.format(Locale.getDefault(), "%02d", dayOfMonth) + "/" + String.format(Locale.getDefault(), "%02d", (monthOfYear + 1)) + "/" + String.valueOf(year));
        }
    };
    
    /**
     * A non-cancelable notice with a single button. Unlike DialogoAviso, it returns immediately
     * without waiting for the user.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads emitter, company, delegation, GPS and licence settings from the "parametros"
     * preferences. Missing keys give empty strings and false. An exception only shows a toast and
     * leaves earlier values in place.
     */
    public void leeParametros() {
        try {
            SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcShEmisor = prefe.getString("emisor", "");
            pcShEmpresa = prefe.getString("empresa", "");
            pcShDelegacion = prefe.getString("delegacion", "");
            plshServicioGPS = prefe.getBoolean("sdGPS", false);
            pcShLicencia = prefe.getString("licencia", "");

        } catch (Exception e) {
            Toast.makeText(this, "leeParametros() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }           
    
    /**
     * Shows dialogo_comun and, when lYesNo is true, blocks the caller by running a nested
     * Looper.loop on the main thread. A button sets plResul, then posts a message whose handler
     * throws. The exception unwinds out of Looper.loop into the empty catch, so the caller resumes
     * and can read plResul. With lYesNo false, this call does not create the handler.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        
        // el handler corta el bucle modal lanzando una excepcion al pulsar un boton
        if (lYesNo == true) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        // custom dialog
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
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

        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);

        tvMensa.setText(cMensaje);
        // The Si/No row is shown and the single-button row hidden whatever lYesNo is.
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);

        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul = false;
                //salir
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        customDialog.show();

        if (lYesNo == true) {
            try {
                // Re-enters message dispatch on the main thread, so the UI keeps responding while
                // this call waits. It returns only through the RuntimeException thrown by the
                // handler.
                Looper.loop();
            }
            catch(RuntimeException e2) {}
        }
    }       
    
    /**
     * Acts on the code from ControlCobrado. On 0 it saves the split and returns it with
     * RESULT_FIRST_USER, provided the pagare check passes in collection mode. On -2 it saves, and
     * returns the split only outside collection mode. On -1 or -3 it opens FrmMensaje and keeps
     * the screen open. Codes 0 and -2 both end in Salida.
     */
    private void ComprobarAceptar() {
        int iResul = ControlCobrado();
        if (iResul == 0) {
            if (plCobros) {
                // In collection mode a nonzero pagare needs a row in TmpPagares. This return also
                // carries pdCobrado and pdEfectivo, which the other branches omit.
                if (ComprobarDatosPagare()) {
                    GrabarShares();
                    Intent i = new Intent();
                    // getText returns an Editable, so these two extras are stored as a
                    // CharSequence, not a String.
                    i.putExtra("pcPagareNUMDes",etPagareNUm.getText());
                    i.putExtra("pcPagareVtoDes",etPagareVto.getText());
                    i.putExtra("pdAppsMovilDes", MdShared.StringToFloat(etAppMovil.getText().toString()));
                    i.putExtra("pdTarjetaDes",MdShared.StringToFloat(etTarjeta.getText().toString()));
                    i.putExtra("pdTalonDes",MdShared.StringToFloat(etTalon.getText().toString()));
                    i.putExtra("pdPagareDes",MdShared.StringToFloat(etPagare.getText().toString()));
                    i.putExtra("pdTransferenciaDes",MdShared.StringToFloat(etTransferencia.getText().toString()));
                    i.putExtra("pdPicosDes",MdShared.StringToFloat(etPicos.getText().toString()));
                    i.putExtra("pdOtrosDes",MdShared.StringToFloat(etNoEfec.getText().toString()));
                    i.putExtra("pdCobrado",MdShared.StringToFloat(etCobrado.getText().toString()));
                    i.putExtra("pdEfectivo",MdShared.StringToFloat(etEfectivo.getText().toString()));
                    setResult(RESULT_FIRST_USER, i);
                }else {
                    // Salida below runs after this branch too, so the screen closes once the
                    // notice is started.
                    Intent i = new Intent(FrmDesglosePago.this, FrmMensaje.class);
                    i.putExtra("titulo", "AVISO");
                    i.putExtra("tv1", "Faltan datos del pagare");
                    i.putExtra("tv2", "");
                    i.putExtra("tv3", "");
                    i.putExtra("Ventana", "FrmDesglosePAgo");
                    startActivityForResult(i, piResulMensaje);
                }

            }else{
                // Outside collection mode, a zero or non-numeric pagare clears its number and
                // date, so no pagare details are saved or returned without an amount.
                if (MdShared.isNumerico(etPagare.getText().toString(), 2)) {
                    if (MdShared.StringToFloat(etPagare.getText().toString()) == 0) {
                        etPagareNUm.setText("");
                        etPagareVto.setText("");
                    }
                }else {
                    etPagareNUm.setText("");
                    etPagareVto.setText("");
                }
                GrabarShares();
                Intent i = new Intent();
                i.putExtra("pcPagareNUMDes",etPagareNUm.getText());
                i.putExtra("pcPagareVtoDes",etPagareVto.getText());
                i.putExtra("pdAppsMovilDes", MdShared.StringToFloat(etAppMovil.getText().toString()));
                i.putExtra("pdTarjetaDes",MdShared.StringToFloat(etTarjeta.getText().toString()));
                i.putExtra("pdTalonDes",MdShared.StringToFloat(etTalon.getText().toString()));
                i.putExtra("pdPagareDes",MdShared.StringToFloat(etPagare.getText().toString()));
                i.putExtra("pdTransferenciaDes",MdShared.StringToFloat(etTransferencia.getText().toString()));
                i.putExtra("pdPicosDes",MdShared.StringToFloat(etPicos.getText().toString()));
                i.putExtra("pdOtrosDes",MdShared.StringToFloat(etNoEfec.getText().toString()));
                setResult(RESULT_FIRST_USER, i);
            }
            Salida();
        }else if (iResul == -1) {
            Intent i = new Intent(FrmDesglosePago.this, FrmMensaje.class);
            i.putExtra("titulo", "AVISO");
            i.putExtra("tv1", "Total recogido superior al Pagado Total");
            i.putExtra("tv2", "");
            i.putExtra("tv3", "");
            i.putExtra("Ventana", "FrmDesglosePAgo");
            startActivityForResult(i, piResulMensaje);
        }else if (iResul == -2) {
            // A shortfall in collection mode only saves the preferences; this branch sets no
            // result intent before Salida.
            if (plCobros) {
                GrabarShares();
            }else{
                GrabarShares();
                Intent i = new Intent();
                i.putExtra("pcPagareNUMDes",etPagareNUm.getText());
                i.putExtra("pcPagareVtoDes",etPagareVto.getText());
                i.putExtra("pdAppsMovilDes", MdShared.StringToFloat(etAppMovil.getText().toString()));
                i.putExtra("pdTarjetaDes",MdShared.StringToFloat(etTarjeta.getText().toString()));
                i.putExtra("pdTalonDes",MdShared.StringToFloat(etTalon.getText().toString()));
                i.putExtra("pdPagareDes",MdShared.StringToFloat(etPagare.getText().toString()));
                i.putExtra("pdTransferenciaDes",MdShared.StringToFloat(etTransferencia.getText().toString()));
                i.putExtra("pdPicosDes",MdShared.StringToFloat(etPicos.getText().toString()));
                i.putExtra("pdOtrosDes",MdShared.StringToFloat(etNoEfec.getText().toString()));
                setResult(RESULT_FIRST_USER, i);
            }
            Salida();
        }else if (iResul == -3) {
            Intent i = new Intent(FrmDesglosePago.this, FrmMensaje.class);
            i.putExtra("titulo", "AVISO");
            i.putExtra("tv1", "El importe de los metodos de pago debe ser igual al cobrado");
            i.putExtra("tv2", "");
            i.putExtra("tv3", "");
            i.putExtra("Ventana", "FrmDesglosePAgo");
            startActivityForResult(i, piResulMensaje);
        }
    }
    
    /**
     * Folds cash and the seven breakdown fields pairwise with MdShared.bSuma and rounds once to
     * two places with Redondea; etCobrado is not part of it. In multiple mode it also refreshes
     * pdEfectivo from etEfectivo as a side effect, and ControlCobrado later sees that value.
     */
    private float TotalSuma() {
        float dTarjeta, dTalon, dPagare, dTransferencia, dPicos, dOtros, dAppMovil;
        dTarjeta = MdShared.StringToFloat(etTarjeta.getText().toString());
        dTalon = MdShared.StringToFloat(etTalon.getText().toString());
        dPagare = MdShared.StringToFloat(etPagare.getText().toString());
        dTransferencia = MdShared.StringToFloat(etTransferencia.getText().toString());
        dPicos = MdShared.StringToFloat(etPicos.getText().toString());
        dOtros = MdShared.StringToFloat(etNoEfec.getText().toString());
        dAppMovil = MdShared.StringToFloat(etAppMovil.getText().toString());
        if (plMultiple) {
            pdEfectivo = MdShared.StringToFloat(etEfectivo.getText().toString());
        }
        // Nesting order: pdEfectivo with the card amount first, then each field in turn, with the
        // app amount last.
        return MdShared.Redondea(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(pdEfectivo,dTarjeta),dTalon),dPagare),dTransferencia),dPicos),dOtros),dAppMovil),2);
        
    }
    
    /**
     * Computes the same total as TotalSuma and classifies it: 0 equal, -1 over, -2 under, -3 under
     * in multiple mode. Example: pdCobrado 100 with a total of 90 gives -2, or -3 with plMultiple;
     * a total of 110 gives -1. If either side is NaN, every comparison is false and 0 is returned.
     */
    private int ControlCobrado() {
        int iRes = 0;
        float dTotal, dTarjeta, dTalon, dPagare, dTransferencia, dPicos, dOtros, dAppMovil;
        dTarjeta = MdShared.StringToFloat(etTarjeta.getText().toString());
        dTalon = MdShared.StringToFloat(etTalon.getText().toString());
        dPagare = MdShared.StringToFloat(etPagare.getText().toString());
        dTransferencia = MdShared.StringToFloat(etTransferencia.getText().toString());
        dPicos = MdShared.StringToFloat(etPicos.getText().toString());
        dOtros = MdShared.StringToFloat(etNoEfec.getText().toString());
        dAppMovil = MdShared.StringToFloat(etAppMovil.getText().toString());
        
        // Cash comes from pdEfectivo, refreshed here from the cash field in multiple mode, or the
        // incoming extra otherwise.
        if (plMultiple) {
            pdEfectivo = MdShared.StringToFloat(etEfectivo.getText().toString());
        }
        dTotal = MdShared.Redondea(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(MdShared.bSuma(pdEfectivo,dTarjeta),dTalon),dPagare),dTransferencia),dPicos),dOtros),dAppMovil),2);
        // Uses exact float equality against pdCobrado as received, so only a total that matches
        // after rounding counts as balanced.
        if (dTotal == pdCobrado) {
            iRes = 0;
        }else if (dTotal < pdCobrado) {
            if (plMultiple) {
                iRes = -3;
            }else {
                iRes = -2;
            }
        }else if (dTotal > pdCobrado) {
            iRes = -1;
        }
        
        return iRes;
    }
    
    /**
     * Returns true unless the pagare field holds a numeric nonzero amount and TmpPagares is empty.
     * A non-numeric or zero amount passes without a query. The loop only confirms that at least
     * one row exists, so any row in the table satisfies the check.
     */
    public boolean ComprobarDatosPagare() {
        boolean lRes=true;
        String cQuery;
        
        if (MdShared.isNumerico(etPagare.getText().toString(), 2)) {
            if (MdShared.StringToFloat(etPagare.getText().toString()) != 0) {
                lRes = false;
                cQuery = "SELECT * FROM TmpPagares ";
                // Reads every column of every row; the cursor is closed after the scan.
                Cursor crLINREC = db.rawQuery(cQuery, null);
                if (crLINREC.moveToFirst()) {
                    do {
                        lRes=true;
                    } while(crLINREC.moveToNext());
                }
                crLINREC.close();
            }
        }else {
            lRes = true;
        }
        
        return lRes;
    }

    /**
     * Opens FrmVPPagare with the amount and due date. Request code 555 has no branch of its own in
     * onActivityResult, which only clears plCobradoTarje for it.
     */
    private void NewPagare(float dImporte, String cFevto) {
        Intent i = new Intent(FrmDesglosePago.this, FrmVPPagare.class);
        i.putExtra("Importe", dImporte);
        i.putExtra("Fvto", cFevto);

        int picodResp = 555;
        startActivityForResult(i, picodResp);
    }

    //Cargar dispositivo guardado en SharedPreferences
    private void loadSavedDevice() {
        // Builds selectedDevice from the stored type, which defaults to BLUETOOTH. Bluetooth needs
        // a non-empty name and address; TCP/IP needs a name, an IP address and a port above 0.
        // When these checks fail, plDispositivo goes false and selectedDevice keeps its previous
        // value. An unrecognised type changes nothing.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        String deviceType = prefe.getString("DEVICE_TYPE", "BLUETOOTH");

        switch (deviceType) {
            case "BLUETOOTH":
                String deviceName = prefe.getString("DEVICE_NAME", "");
                String deviceAddress = prefe.getString("DEVICE_ADDRESS", "");

                plDispositivo = false;
                if (deviceName.length() > 0 && deviceAddress.length() > 0) {
                    plDispositivo = true;
                    selectedDevice = new DeviceBluetooth(deviceName, deviceAddress);
                }

                break;
            case "SERIAL":
                selectedDevice = new DeviceSerial();
                break;
            case "TCPIP":
                // deviceName is the variable declared in the Bluetooth case, because switch cases
                // share one scope; here it is assigned afresh.
                deviceName = prefe.getString("DEVICE_NAME", "");
                String deviceIpAddress = prefe.getString("DEVICE_IP_ADDRESS", "");
                int devicePort = prefe.getInt("DEVICE_PORT", 0);

                plDispositivo = false;
                if (deviceName.length() > 0 && deviceIpAddress.length() > 0 && devicePort > 0) {
                    plDispositivo = true;
                    selectedDevice = new DeviceTcpip(deviceName, deviceIpAddress, devicePort);
                }
                break;
        }
    }

    /**
     * On API 23 and later, asks for WRITE_EXTERNAL_STORAGE when it is not granted. The request is
     * asynchronous, so false only means a prompt was started; onCreate ignores the return value.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Collects the environment and commerce details from EcoA10.getInformation into a local
     * string. It is called from onInitializationComplete, after the library reports ready.
     */
    private void setDeviceInformation() {
        Information information = EcoA10.getInformation();
        String deviceInformation = "";

        deviceInformation += "Environment: " + information.environment + "\r\n";
        deviceInformation += "Commerce name: " + information.commerceName + "\r\n";
        deviceInformation += "Commerce address: " + information.commerceAddress + "\r\n";
        deviceInformation += "Commerce number: " + information.commerceNumber + "\r\n";
        deviceInformation += "Currency: " + information.commerceCurrency.getAlpha() + "\r\n";
    }

    @Override
    public void onInitializationComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                setDeviceInformation();
                lanzarPagoConTarjeta();
            }
        });
    }

    private void lanzarPagoConTarjeta() {
        Intent intent = new Intent(FrmDesglosePago.this, FrmPagoTarjeta.class);
        intent.putExtra("TRANSACTION_TYPE", "SALE");

        // Strips the EUR suffix and the commas, then parses the rest as an integer amount that is
        // sent to FrmPagoTarjeta as a string; 12,50 becomes 1250. Text that still holds another
        // separator, such as a dot, makes Integer.parseInt throw.
        String amount = etTarjeta.getText().toString().replace(" EUR", "").replace(",", "");
        if (Integer.parseInt(amount) > 0) {
            //proceed with sale
            intent.putExtra("AMOUNT", amount);
            startActivityForResult(intent, piResulTarjeta);

        } else {
            // A zero or negative amount, for example after btnMenos flipped the sign, ends the
            // library session started by initialize and shows an alert instead.
            EcoA10.terminate();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FrmDesglosePago.this);
            alertDialogBuilder.setTitle("Incorrect amount");
            alertDialogBuilder.setMessage("Amount must be great than zero");
            alertDialogBuilder.setPositiveButton("OK", null);
            alertDialogBuilder.show();
        }
    }


    @Override
    public void onInitializationError(com.ecopaynet.ecoa10.Error error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();

                FrmDesglosePago.this.Aviso("Initialization error:", error.getCode() + " - " + error.getMessage());

            }
        });
    }

    @Override
    public void onNewMessageLogged(LogLevel logLevel, String s) {

    }

    /**
     * Builds a fresh ServicioGPS for each call when the sdGPS preference is on, and stops it
     * afterwards. The agent comes from oGeneral, so CargaGenerales must have succeeded.
     */
    private void GrabarAuditoria(int iCodInc, String cCodCli, int iDeCli, int iRuta,
                                 int iOrden, String cDocu, String cSerie, int iCentro, int iTerminal,
                                 float dNumero, float dImporte, String cComent) {
        //Service GPS
        ServGPS = null;
        if (plshServicioGPS) {
            ServGPS = new ServicioGPS(FrmDesglosePago.this);
        }

        // When a location is available, GestorAuditoriaGPS records the passed values plus latitude
        // and longitude. Otherwise GestorAuditoria gets the code, client, iDeCli, route, order and
        // comment, with the document, series, iCentro, terminal and number blanked.
        if (ServGPS != null && ServGPS.canGetLocation()) {
            gestorAUDIGPS.Graba(iCodInc, cCodCli, iDeCli, iRuta,
                    iOrden, cDocu, cSerie, iCentro,
                    iTerminal, dNumero, oGeneral.getAge(), 0f,
                    cComent, ServGPS.getLatitude(), ServGPS.getLongitude());
        }else {
            gestorAUDI.Graba(iCodInc, cCodCli, iDeCli, iRuta,
                    iOrden, "", "", 0,
                    0, 0f, oGeneral.getAge(), 0f,
                    cComent);
        }
        if (ServGPS != null) {
            ServGPS.stopUsingGPS();
        }
    }
}
