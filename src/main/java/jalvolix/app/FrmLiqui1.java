package jalvolix.app;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.bbdd.GestorTmpW;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;

/**
 * Fragment that gathers report options (output to screen, printer or online, breakdown checkboxes,
 * article type, date) and runs Liquida when OK is pressed. Every field below starts at Java's
 * default until onCreateView fills it.
 */
public class FrmLiqui1 extends Fragment {

    private final static int piMenGastos = 1;
    private Dialog customDialog = null;
    private TextView lblPI;
    private RadioButton rbPantalla, rbImpresora, rbOnLine, rbDesglo, rbResum, rbArtVen, rbArtCad,rbTodos,rbActivos;
    private RadioGroup rg1, rg2, rg3;
    private boolean plListadoExi, plSoloLee, plchkDesgloGas, plYaCargaDoc;
    private LinearLayout lyTipo, lyInforme, lyAgru, lyTipoArt, lyNovisi, lyTipDoc, lyFecha, lyP;
    private EditText etFecha;
    private CheckBox chkDesgloDoc, chkDesgloCob, chkDesgloGas, chkListExis, chkDesgloRela, chkF, chkA, chkP, chkN, chkNombre, chkDesgloBas, chknovista, chkNE, chkResumen;
    private RadioButton rbUCsm, rbUCom, rbULog, rbUAlm;
    private Button btnParam, btnOK, btnSalir, btnfecha;
    private int piANum, piPNum, piFNum, piCNum, piNNum;
    private Handler handler = null;
    private int piXXLin, piXXPapel, piXXPie, piXXCorte, piInd, piXXCab, piXXPieTinta, piZplAlt = 0;
    private boolean plADev, plPDev, plFDev, plCob, plGas, plAlb, plPed, plFac;
    private int[] piLinporPag = new int[50];
    private int piHueco = 0;
    private float pdPIva, pdPIva1, pdPIva2, pdPIva3, pdFIva, pdFIva1, pdFIva2, pdFIva3, pdPReq, pdPReq1, pdPReq2, pdPReq3, pdFReq, pdFReq1, pdFReq2, pdFReq3
            , pdFBas, pdFBas0, pdFBasI1, pdFBasI2, pdFBasI3, pdFBasR1, pdFBasR2, pdFBasR3
            , pdFDev, pdFCob, pdFEfec, pdPDev, pdPCob, pdAEfec, pdAIva, pdABas, pdAReq, pdAIva1, pdAIva2, pdAIva3, pdAReq1, pdAReq2, pdAReq3, pdPBas1, pdPBas2, pdPBas3, pdABas0, pdPBas0, pdPBas, pdFImp, pdPImp, pdNBas, pdNImp, pdAImp,
            pdPorI1, pdPorI2, pdPorI3, pdPorR1, pdPorR2, pdPorR3, pdADev, pdACob, pdSUMPAG = 0, pdSUMEFE = 0, pdSUMDOC = 0, pdSUMCOB = 0, pdSUMGAS = 0, pdGCob, pdGEfec
            , pdABas1, pdABas2, pdABas3, pdCCob, pdCEfec;
    private String pcUsu, pcConsumo, pcShEmisor, pcShHttp, pcShHttpEX, pcTipoArt, pcShEmpresa, pcShDelegacion, pcCliEnvio, pcShLicencia;
    private GestorBD myBDAdapter;
    public GestorAuditoria gestorAUDI;
    private GestorTmpImp gestorIMP;
    private GestorArt gestorART;
    private GestorCliente gestorCliente;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private GestorTmpW gestorTMPW;
    private Cliente oCliente;
    private int piDiaSem, piTOTArt, piDeciCan, piGNum = 0;
    private Agente oAgente;
    private boolean plNE, plResul, plchkNE, plchkDesgloDoc, plchkDesgloCob, plchkDesgloBas, plchkDesgloRela, plchkF, plchkA, plchkP, plchkN, plchknovista, plchkNombre, plchkResumen;
    private boolean plYaDedo = false, plCliNoVisActivos = false;
    private float pdTOTVentas, pdTOTStock, pdTOTCargas, pdTOTImporte;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile so a change made on one thread is seen by the worker thread's loop.
     */
    volatile boolean stopWorker;
    private float oldval;
    private int x, y;
    int counter;
    private int longpressCount;
    private SQLiteDatabase db;
    private General oGeneral;
    public static final  int  REQUEST_CODE=100;

    // Dragging a finger over lyP opens the expenses screen
    View.OnTouchListener MyOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Masking drops the pointer index bits, so DOWN and MOVE still match when several
            // fingers touch.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getX();
                    y = (int) event.getY();
                    // Position is kept as a single sum x + y, so a diagonal move where x rises as
                    // much as y falls leaves the sum unchanged and is not counted.
                    oldval = x + y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int newval = (int) (event.getX() + event.getY());
                    // A move counts only if the sum shifts by more than 1 pixel since the last
                    // counted move.
                    if (Math.abs(oldval - newval) > 1) {
                        longpressCount++;
                        // The count is not reset on ACTION_DOWN, so moves from earlier touches add
                        // up toward the total.
                        if (longpressCount == 1) {
                            x = x + 1;
                        } else if (longpressCount == 4) {
                            longpressCount = 0;
                            // plYaDedo stops a second launch while the expenses screen is open;
                            // onActivityResult clears it.
                            if (!plYaDedo) {
                                plYaDedo = true;
                                LanzarGastos();
                            }
                        }
                        // Only counted moves update the reference, so several small moves can add
                        // up past the 1-pixel threshold.
                        oldval = event.getX() + event.getY();
                    }
                    break;
                default:
                    break;
            }
            // Returning true for every event, including ACTION_DOWN, keeps the MOVE events
            // arriving for this view.
            return true;
        }
    };

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, hence the +1: dayOfMonth 5 with monthOfYear 2 gives
            // "05/03/" followed by the year.
            etFecha.setText(String.format(Locale.getDefault(), "%02d", dayOfMonth) + "/"
                    + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "/"
                    + String.valueOf(year));
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static FrmLiqui1 newInstance() {
        FrmLiqui1 fragment = new FrmLiqui1();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Any returning activity clears plYaDedo, whatever the request or result code, so the swipe
     * can open expenses again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        plYaDedo=false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.pantalla_liqui1, container, false);

        lblPI = (TextView) rootView.findViewById(R.id.lblPI);
        rbPantalla = (RadioButton) rootView.findViewById(R.id.rbPantalla);
        rbImpresora = (RadioButton) rootView.findViewById(R.id.rbImpresora);
        rbOnLine = (RadioButton) rootView.findViewById(R.id.rbOnLine);

        rbResum = (RadioButton) rootView.findViewById(R.id.rbResum);
        rbDesglo = (RadioButton) rootView.findViewById(R.id.rbDesglo);
        rbArtVen = (RadioButton) rootView.findViewById(R.id.rbArtVen);
        rbArtCad = (RadioButton) rootView.findViewById(R.id.rbArtCad);

        rbTodos = (RadioButton) rootView.findViewById(R.id.rbTodos);
        rbActivos = (RadioButton) rootView.findViewById(R.id.rbActivos);

        lyTipo = (LinearLayout) rootView.findViewById(R.id.lyTipo);
        lyInforme = (LinearLayout) rootView.findViewById(R.id.lyInforme);
        lyAgru = (LinearLayout) rootView.findViewById(R.id.lyAgru);
        lyTipoArt = (LinearLayout) rootView.findViewById(R.id.lyTipoArt);
        lyNovisi = (LinearLayout) rootView.findViewById(R.id.lyNoVisi);
        lyTipDoc = (LinearLayout) rootView.findViewById(R.id.lyTipDoc);
        lyP = (LinearLayout) rootView.findViewById(R.id.lyP);
        lyP.setOnTouchListener(MyOnTouchListener);

        lyFecha = (LinearLayout) rootView.findViewById(R.id.lyfecha);
        etFecha = (EditText) rootView.findViewById(R.id.etFecha);
        btnfecha = (Button) rootView.findViewById(R.id.btnfecha);
        // The date field can't be typed into; it changes only through the picker opened by
        // btnfecha.
        etFecha.setEnabled(false);

        chkNE = (CheckBox) rootView.findViewById(R.id.chkNE);

        chkResumen = (CheckBox) rootView.findViewById(R.id.chkResumen);
        chkDesgloDoc = (CheckBox) rootView.findViewById(R.id.chkDesgloDoc);
        chkDesgloCob = (CheckBox) rootView.findViewById(R.id.chkDesgloCob);
        chkDesgloGas = (CheckBox) rootView.findViewById(R.id.chkDesgloGas);
        chkListExis = (CheckBox) rootView.findViewById(R.id.chkListaExi);
        chkDesgloRela = (CheckBox) rootView.findViewById(R.id.chkDesgloRela);
        // The three layouts always show or hide together, following this checkbox.
        chkDesgloRela.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 if (((CheckBox) v).isChecked()) {
                                                     lyTipoArt.setVisibility(rootView.VISIBLE);
                                                     lyAgru.setVisibility(rootView.VISIBLE);
                                                     lyTipDoc.setVisibility(rootView.VISIBLE);
                                                 } else {
                                                     lyTipoArt.setVisibility(rootView.GONE);
                                                     lyAgru.setVisibility(rootView.GONE);
                                                     lyTipDoc.setVisibility(rootView.GONE);
                                                 }
                                             }
                                         }
        );

        rbUCsm = (RadioButton) rootView.findViewById(R.id.rbUCsm);
        rbUCom = (RadioButton) rootView.findViewById(R.id.rbUCom);
        rbULog = (RadioButton) rootView.findViewById(R.id.rbULog);
        rbUAlm = (RadioButton) rootView.findViewById(R.id.rbUAlm);
        chkF = (CheckBox) rootView.findViewById(R.id.chkF);
        chkA = (CheckBox) rootView.findViewById(R.id.chkA);
        chkP = (CheckBox) rootView.findViewById(R.id.chkP);
        chkN = (CheckBox) rootView.findViewById(R.id.chkN);
        chkNombre = (CheckBox) rootView.findViewById(R.id.chkNombre);
        chkDesgloBas = (CheckBox) rootView.findViewById(R.id.chkDesgloBas);
        chknovista = (CheckBox) rootView.findViewById(R.id.chknovista);
        chknovista.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    lyNovisi.setVisibility(rootView.VISIBLE);
                } else {
                    lyNovisi.setVisibility(rootView.GONE);
                }

            }
        });

        btnSalir = (Button) rootView.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Salida();
            }
        });
        btnOK = (Button) rootView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Liquida();
            }
        });
        btnParam = (Button) rootView.findViewById(R.id.btnParam);
        btnParam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // chkNE is re-enabled only while visible; PantaINI hides it for agents whose NE
                // value does not start with "1".
                if (chkNE.getVisibility()==View.VISIBLE)
                    chkNE.setEnabled(true);
                chkDesgloDoc.setEnabled(true);
                chkDesgloCob.setEnabled(true);
                chkDesgloGas.setEnabled(true);
                chkDesgloRela.setEnabled(true);
                rbUCsm.setEnabled(true);
                rbUCom.setEnabled(true);
                rbULog.setEnabled(true);
                rbUAlm.setEnabled(true);
                chkF.setEnabled(true);
                chkA.setEnabled(true);
                chkP.setEnabled(true);
                chkN.setEnabled(true);
                chkNombre.setEnabled(true);
                chkDesgloBas.setEnabled(true);
                chkResumen.setEnabled(true);
                chkListExis.setEnabled(true);
                chknovista.setEnabled(true);
                rbArtCad.setEnabled(true);
                rbArtVen.setEnabled(true);
                rbTodos.setEnabled(true);
                rbActivos.setEnabled(true);
            }
        });
        // Output choice maps to Pantalla(screen, online): screen is (true, false), printer is
        // (false, false), online is (false, true).
        rg1 = (RadioGroup) rootView.findViewById(R.id.radioGroup1);
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (rbPantalla.isChecked()) {
                    Pantalla(true, false);
                } else if (rbImpresora.isChecked()) {
                    Pantalla(false, false);
                } else if (rbOnLine.isChecked()) {
                    Pantalla(false, true);
                }
            }
        });
        rg2 = (RadioGroup) rootView.findViewById(R.id.radioGroup2);
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbResum.isChecked()) {
                } else if (rbDesglo.isChecked()) {
                }
            }
        });
        rg3 = (RadioGroup) rootView.findViewById(R.id.radioTipoArt);
        rg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbArtVen.isChecked()) {

                } else if (rbArtCad.isChecked()) {

                }
            }
        });

        btnfecha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showDatePicker();
            }
        });

        stringArrayExample();
        // Each loader runs only if the one before it returned true. The first failure shows its
        // warning and skips everything after it, so the later fields stay null.
        if (AbrirBD()) {
            leeParametros();

            if (CargaGestores()) {
                if (CargaGenerales()) {

                    if (CargaAgente()) {
                        CargaUsuario();
                        // PantaINI reads oGeneral and oAgente, so it runs only after every loader
                        // above has succeeded.
                        PantaINI();
                        try {
                            // If parsing fails, piDiaSem keeps its previous value, which is 0 on
                            // first creation.
                            piDiaSem=DiaSemana();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Aviso("Error Cargando Agente");
                    }
                } else {
                    Aviso("Error Cargando Generales");
                }
            } else {
                Aviso("Error Cargando gestores");
            }
        } else {
            Aviso("No existe BD");
        }

        return rootView;
    }

    private void PantaINI() {
        piDeciCan = oGeneral.getDeciCan();

        // Only the first character of the agent's NE value counts. The value must hold at least
        // one character, or substring throws. Anything other than "1" hides both NE controls.
        if (!oAgente.getNE().substring(0, 1).trim().equals("1")) {
            // Each box is unchecked before it is hidden, so a hidden control never stays selected.
            chkNE.setChecked(false);
            chkNE.setVisibility(chkNE.GONE);
            chkN.setChecked(false);
            chkN.setVisibility(chkN.GONE);
        }
        // Checking rbPantalla notifies rg1 only if it was not already checked. The direct Pantalla
        // call applies screen mode in either case.
        rbPantalla.setChecked(true);
        Pantalla(true, false);
    }

   }
