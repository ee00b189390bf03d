package jalvolix.app;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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
import jalvolix.beans.MdShared;
import jalvolix.uti.DatePickerFragment;

/**
 * Fragment that gathers report options (output to screen, printer or online, breakdown checkboxes,
 * article type, date) and runs Liquida when OK is pressed. Every field below starts at Java's
 * default until onCreateView fills it.
 *
 * Settlement options screen. The user picks screen, printer or on-line output, and the fragment
 * either opens the matching activity or builds the print lines in the temporary print table.
 *
 * Builds the body of the liquidation printout. Report lines go through gestorIMP.GrabaTmp under a
 * rising piInd index, and per-type document totals are kept in fields so that a later summary can
 * read them.
 *
 * A fragment that writes the liquidation print lines into the temporary print table through
 * gestorIMP. piInd numbers those lines and goes up once per line.
 *
 * Fragment that loads the agent's collections and expenses into the
 * temporary print table.
 *
 * Builds the settlement report rows for the selected agent through GestorTmpImp, using piInd as
 * the running row index.
 *
 * Fragment that builds the sold-articles settlement listing from the document tables and queues
 * its print lines through gestorIMP.
 *
 * Fragment that writes print lines for the settlement report into the temporary print table. The
 * sections share one running row index.
 *
 * Fragment for the daily settlement. These methods add lines to a temporary print table through
 * gestorIMP. piInd is the running row index shared by every section and must already hold the last
 * index used: "O" rows list clients without sales, "R" rows hold the summary.
 *
 * Fragment that builds the daily liquidation summary rows that are stored for printing.
 *
 * FrmLiqui1 fragment: special incidence lines for the printed report, the
 * line-per-page layout calculation, number formatting, parameter loading,
 * database and manager setup, and a simple alert dialog.
 */
public class FrmLiqui1 extends Fragment {

    private final static int piMenGastos = 1;
    private Dialog customDialog = null;
    private TextView lblPI;
    private RadioButton rbPantalla, rbImpresora, rbOnLine, rbDesglo, rbResum, rbArtVen, rbArtCad,rbTodos,rbActivos;
    private RadioGroup rg1, rg2, rg3;
    /**
     * Tells whether the document totals are already loaded, so the summary does not load them a
     * second time.
     */
    private boolean plListadoExi, plSoloLee, plchkDesgloGas, plYaCargaDoc; // Modo Solo Lectura
    private LinearLayout lyTipo, lyInforme, lyAgru, lyTipoArt, lyNovisi, lyTipDoc, lyFecha, lyP;
    private EditText etFecha;
    private CheckBox chkDesgloDoc, chkDesgloCob, chkDesgloGas, chkListExis, chkDesgloRela, chkF, chkA, chkP, chkN, chkNombre, chkDesgloBas, chknovista, chkNE, chkResumen;
    private RadioButton rbUCsm, rbUCom, rbULog, rbUAlm;
    private Button btnParam, btnOK, btnSalir, btnfecha;
    private int piANum, piPNum, piFNum, piCNum, piNNum;
    private Handler handler = null;
    /**
     * Line number for the temp print table, shared by every section; it is incremented before each
     * GrabaTmp and never reset here, so sections follow one another in call order.
     */
    /**
     * Print height sent to FrmImpriLiquida. It grows by 300 on every print while this fragment
     * lives, so the first print sends 300 and the second 600.
     *
     * Height for the ZPL layout. CargaGAS2 adds 30 for every line it writes and never resets it,
     * so it keeps growing across sections.
     */
    private int piXXLin, piXXPapel, piXXPie, piXXCorte, piInd, piXXCab, piXXPieTinta, piZplAlt = 0;
    /**
     * Set to true once a document of that type is seen. CargaDOC never resets them.
     */
    private boolean plADev, plPDev, plFDev, plCob, plGas, plAlb, plPed, plFac;
    /**
     * Detail lines per page, first page at index 0. There are only 50 entries, which is the page
     * limit.
     */
    private int[] piLinporPag = new int[50];
    private int piHueco = 0;
    /**
     * Payment, cash and document count summed over every document row that CargaDOC includes,
     * annulled ones among them. pdSUMDOC is a count held in a float.
     */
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
    private int piDiaSem, piTOTArt, piDeciCan, piGNum = 0; //Numero de decimales a imprimir en las cantidades
    private Agente oAgente;
    private boolean plNE, plResul, plchkNE, plchkDesgloDoc, plchkDesgloCob, plchkDesgloBas, plchkDesgloRela, plchkF, plchkA, plchkP, plchkN, plchknovista, plchkNombre, plchkResumen;
    private boolean plYaDedo = false, plCliNoVisActivos = false; //Clientes no visitados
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

    /**
     * Resets the option controls for the chosen output. Screen and on-line modes clear and lock
     * every option. Printer mode restores the saved choices and locks them, or enables everything
     * with defaults when nothing was read.
     */
    private void Pantalla(boolean lPantalla,boolean lOnLine) {
        if (lPantalla||lOnLine) {
            lblPI.setText("(Pantalla)");
            rbResum.setChecked(true);
            chkNE.setChecked(false);
            chkDesgloDoc.setChecked(false);
            chkDesgloCob.setChecked(false);
            chkDesgloGas.setChecked(false);
            chkDesgloRela.setChecked(false);
            chkResumen.setChecked(false);
            chkListExis.setChecked(false);
            chknovista.setChecked(false);
            rbArtVen.setChecked(true);
            chkResumen.setVisibility(View.GONE);
            chkF.setChecked(false);
            chkA.setChecked(false);
            chkP.setChecked(false);
            chkN.setChecked(false);
            chkNombre.setChecked(false);
            chkDesgloBas.setChecked(false);

            rbDesglo.setEnabled(false);
            chkNE.setEnabled(false);
            chknovista.setEnabled(false);
            chkDesgloDoc.setEnabled(false);
            chkDesgloCob.setEnabled(false);
            chkDesgloGas.setEnabled(false);

            chkDesgloRela.setEnabled(false);

            chkF.setEnabled(false);
            chkA.setEnabled(false);
            chkP.setEnabled(false);
            chkN.setEnabled(false);
            chkNombre.setEnabled(false);
            chkDesgloBas.setEnabled(false);

            rbUCsm.setEnabled(false);
            rbUCom.setEnabled(false);
            rbULog.setEnabled(false);
            rbUAlm.setEnabled(false);
            rbArtCad.setEnabled(false);
            rbArtVen.setEnabled(false);
            rbTodos.setEnabled(false);
            rbActivos.setEnabled(false);

            lyTipo.setVisibility(View.GONE);
            lyInforme.setVisibility(View.GONE);
            lyFecha.setVisibility(View.GONE);
            // On-line mode shows the date field and fills it with today's date as dd/MM/yyyy.
            // LiquiOnLine sends this text as cFechaLiq.
            if(lOnLine) {
                lblPI.setText("(On-Line)");
                lyFecha.setVisibility(View.VISIBLE);
                final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                try {
                    etFecha.setText(sdf.format(new Date()));
                    if (etFecha.getVisibility()==View.VISIBLE) {etFecha.setText(sdf.format(new Date())); }
                }catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            lyTipo.setVisibility(View.GONE);
            lyInforme.setVisibility(View.VISIBLE);
            lblPI.setText("(Impresora)");
            rbDesglo.setEnabled(true);
            rbDesglo.setChecked(true);
            lyFecha.setVisibility(View.GONE);
            // When the saved parameters are read, every control takes its stored value and is then
            // disabled, so the printout repeats the last confirmed setup.
            if (LeeParamShared()) {
                // chkNE and chkN only get their stored values when chkNE is visible. Otherwise
                // they keep whatever state they already had.
                if (chkNE.getVisibility()== View.VISIBLE) {
                    chkNE.setChecked(plchkNE);}
                chkDesgloDoc.setChecked(plchkDesgloDoc);
                chkDesgloCob.setChecked(plchkDesgloCob);
                chkDesgloGas.setChecked(plchkDesgloGas);
                chknovista.setChecked(plchknovista);
                chkDesgloRela.setChecked(plchkDesgloRela);
                rbActivos.setChecked(plCliNoVisActivos);
                if (plchkDesgloRela) {
                    lyTipoArt.setVisibility(View.VISIBLE);
                    lyAgru.setVisibility(View.VISIBLE);
                    lyTipDoc.setVisibility(View.VISIBLE);
                    // A stored type "1" selects sold articles; any other value selects expired
                    // ones.
                    if (pcTipoArt.trim().equals("1")) {rbArtVen.setChecked(true);} else { rbArtCad.setChecked(true); }
                    // Consumption unit codes 1 to 4 map to rbUCsm, rbUCom, rbULog and rbUAlm. Any
                    // other code leaves all four as they were.
                    if (pcConsumo.trim().equals("1")) {rbUCsm.setChecked(true);} else if (pcConsumo.trim().equals("2")) {rbUCom.setChecked(true);
                    } else if (pcConsumo.trim().equals("3")) {rbULog.setChecked(true);
                        } else if (pcConsumo.trim().equals("4")) {rbUAlm.setChecked(true);}
                } else {
                    lyTipoArt.setVisibility(View.GONE);
                    lyAgru.setVisibility(View.GONE);
                    lyTipDoc.setVisibility(View.GONE);
                }

                // Only one of the two customer filters ends up checked, following
                // plCliNoVisActivos.
                if(plCliNoVisActivos) {rbActivos.setChecked(true); }else {rbTodos.setChecked(true); }
                chkF.setChecked(plchkF);
                chkA.setChecked(plchkA);
                chkP.setChecked(plchkP);
                if (chkNE.getVisibility()== View.VISIBLE) {
                    chkN.setChecked(plchkN); }
                chkNombre.setChecked(plchkNombre);
                chkDesgloBas.setChecked(plchkDesgloBas);
                chkResumen.setVisibility(View.VISIBLE);
                chkResumen.setChecked(plchkResumen);
                chkListExis.setChecked(plListadoExi);
            if (chkNE.getVisibility()== View.VISIBLE) {
                chkNE.setEnabled(false); }
                chkDesgloDoc.setEnabled(false);
                chkDesgloCob.setEnabled(false);
                chkDesgloGas.setEnabled(false);
                chknovista.setEnabled(false);
                rbArtCad.setEnabled(false);
                rbArtVen.setEnabled(false);
                chkDesgloRela.setEnabled(false);
                rbUCsm.setEnabled(false);
                rbUCom.setEnabled(false);
                rbULog.setEnabled(false);
                rbUAlm.setEnabled(false);
                chkF.setEnabled(false);
                chkA.setEnabled(false);
                chkP.setEnabled(false);
                chkN.setEnabled(false);
                chkNombre.setEnabled(false);
                chkDesgloBas.setEnabled(false);
                chkResumen.setEnabled(false);
                chkListExis.setEnabled(false);
                rbTodos.setEnabled(false);
                rbActivos.setEnabled(false);
           } else {
                chkNE.setEnabled(true);
                chkDesgloDoc.setEnabled(true);
                chkDesgloDoc.setChecked(true);
                chkDesgloCob.setEnabled(true);
                chkDesgloCob.setChecked(true);
                chkDesgloGas.setEnabled(true);
                chknovista.setEnabled(true);
                chkDesgloGas.setChecked(true);
                chknovista.setChecked(true);

                chkDesgloRela.setEnabled(true);
                chkResumen.setChecked(false);
                chkListExis.setEnabled(true);
                chkResumen.setVisibility(View.VISIBLE);

                lyTipoArt.setVisibility(View.GONE);
                lyAgru.setVisibility(View.GONE);

                chkF.setEnabled(true);
                chkA.setEnabled(true);
                chkP.setEnabled(true);
                chkN.setEnabled(true);
                chkF.setChecked(true);
                chkA.setChecked(true);
                chkP.setChecked(true);
                chkN.setChecked(true);
                chkNombre.setEnabled(true);
                chkDesgloBas.setEnabled(true);

                lyTipDoc.setVisibility(View.GONE);
                rbUCsm.setEnabled(true);
                rbUCom.setEnabled(true);
                rbULog.setEnabled(true);
                rbUAlm.setEnabled(true);
                rbArtVen.setEnabled(true);
                rbArtCad.setEnabled(true);
                rbTodos.setEnabled(true);
                rbActivos.setEnabled(true);
            }
        }
    }

    //Menu dentro del fragment
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The added item's id 1 is the value onOptionsItemSelected matches to open daily expenses.
        getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
        MenuItem item30 = menu.add(0, 1, 0, "Gastos diarios");
        item30.getIntent();
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                LanzarGastos();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void LanzarGastos() {
        final Intent i = new Intent(getActivity(), FrmVPGastos.class );
        startActivityForResult(i, REQUEST_CODE);
    }
    /**
     * Runs the settlement for the selected output. Screen and printer both write audit code 992
     * with the agent code, but printer does so only if the print lines were generated.
     */
    private void Liquida() {
        boolean lHay=false;
        String cQuery;
        if (rbPantalla.isChecked()) {
            gestorAUDI.Graba(992,"", 0, 0, 0, "", "", 0, 0, 0.0f, oAgente.getCodigo(), 0.0f, "");
            final Intent in = new Intent(getActivity(), FrmLiquiTotales.class);
            startActivity(in);
        } else if (rbImpresora.isChecked()) {
            DialogoAviso("Impresi\u00f3n liquidaci\u00f3n","","\u00bfConfirma IMPRESION?",true);
            // Printing continues only when plResul is true once DialogoAviso has returned.
            if (plResul) {
                // The options are stored before the lines are generated, so they are kept even if
                // generation fails.
                GrabaParamShared();
                if (GeneraTMP()) {
                    gestorAUDI.Graba(992, "", 0, 0, 0, "", "", 0, 0, 0.0f, oAgente.getCodigo(), 0.0f, "");
                }
                // The print activity opens whether or not GeneraTMP succeeded. Only the audit
                // record depends on its result.
                final Intent i = new Intent(getActivity(), FrmImpriLiquida.class);
                i.putExtra("altura", piZplAlt = piZplAlt + 300);
                startActivityForResult(i, REQUEST_CODE);
            }
        } else {
            //Compruebo q no haya ningun envio pendiente ANTES de hacer la liquidacion
            cQuery = "SELECT fcPedido FROM PedidosCab WHERE fcPedido <> ''";
            // Pending orders or collections only raise a warning. The on-line settlement is still
            // launched.
            if (ExecuteScalar(cQuery) > 0) {lHay=true; }
            cQuery = "SELECT fiCob_Ind FROM Cobros";
            if (ExecuteScalar(cQuery) > 0) {lHay=true; }
            if (lHay) {Aviso("Datos todavia sin enviar");}
            LiquiOnLine();
        }
    }
    private void LiquiOnLine() {
        try{
            if (pcUsu == null) pcUsu = "";
            if (pcUsu.trim().equals("")) { Toast.makeText(getActivity(), "Agente sin usuario vinculado", Toast.LENGTH_LONG).show();
            } else {
                // The result is discarded, but a Varios value shorter than 40 characters throws
                // here. The catch then shows a toast and no web view opens.
                oGeneral.getVarios().substring(35, 40).trim();

                final String url = "http://"+FrmStart.cshExterna.trim()+"/teraweb/ConsulCliAndroid.aspx?" +
                        "Usu= "+pcUsu+"&"+
                        "Emp="+FrmStart.cshEmpresa+"&"+
                        "del="+FrmStart.cshDelegacion+"&"+
                        "usu="+pcUsu+"&"+
                        "Ejer="+oGeneral.getEje  ()+"&"+
                        "Emisor="+pcShEmisor+"&" +
                        "Agente="+oGeneral.getAge()+"&"+
                        "cFechaLiq="+etFecha.getText().toString()+"&" +
                        "cConsul=liqui";

                // The settlement is shown by FrmWebView loading this URL, passed under the
                // "Direccion" key.
                final Intent i = new Intent(getActivity(), FrmWebView.class);
                Bundle bundle = new Bundle();
                bundle.putString("Direccion",url);
                i.putExtras(bundle);
                startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    private boolean isOnline() {
        try{

            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Sin permiso para consultar la red se da por conectado
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                return Boolean.TRUE;
            }
            final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return  (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
            Toast.makeText(getActivity(), "isOnline() "+e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Clears the temporary print table and fills header, body and footer for the agent's printer
     * type. Type 1 uses the 60-column layout, or the Epson layout when the licence is HIE. Types 2
     * and 3 use 48 columns, and type 4 uses Epson. Any other type writes nothing, yet the method
     * still returns true.
     */
    private boolean GeneraTMP() {
        boolean lRes;
        try {
            lRes = true;
            // piInd restarts at zero for each print run, before the table is cleared and refilled.
            piInd = 0;
            plSoloLee = false;
            plYaCargaDoc = false;
            gestorIMP.Acera();
            if (oAgente.getImpresora() == 1) {
                 if (pcShLicencia.trim().equals("HIE")) { //impresion Epson
                    if (CargaCABEEpson()) {
                        if (CargaCUERPOEpson()) {
                            // TestOcupa runs only after all three sections have loaded. A failure
                            // in one section skips the later ones and returns false.
                            if (CargaPIE1()) { TestOcupa(); } else {Aviso("Error cargando Pie");lRes=false; }
                        } else {Aviso("Error cargando Cuerpo");lRes=false; }
                    } else {Aviso("Error cargando Cabecera");lRes=false; }
                 } else {
                    if (CargaCABE1()) {
                        if (CargaCUERPO1()) {
                            if (CargaPIE1()) { TestOcupa(); } else {Aviso("Error cargando Pie");lRes=false; }
                        } else {Aviso("Error cargando Cuerpo");lRes=false; }
                    } else {Aviso("Error cargando Cabecera");lRes=false; }
                 }
            } else {
                if (oAgente.getImpresora() == 2||oAgente.getImpresora() == 3) {
                    if (CargaCABE2()) {
                        if (CargaCUERPO2()) {
                            if (CargaPIE1()) {TestOcupa(); } else {Aviso("Error cargando Pie");lRes=false; }
                        } else {Aviso("Error cargando Cuerpo");lRes=false; }
                    } else {Aviso("Error cargando Cabecera");lRes=false; }
                } else {
                    if (oAgente.getImpresora() == 4) {
                        if (CargaCABEEpson()) { //impresion Epson
                            if (CargaCUERPOEpson()) {
                                if (CargaPIE1()) { TestOcupa(); } else { Aviso("Error cargando Pie");lRes=false; }
                            } else { Aviso("Error cargando Cuerpo");lRes=false; }
                        } else { Aviso("Error cargando Cabecera");lRes=false; }
                    }
                }
            }
        }catch (Exception e) {Aviso("Error cargando Datos");lRes=false;  }
        return lRes;
    }
    /**
     * Header for the 60-column layout. Records 1 and 2 are blank lines, added only for the listed
     * licences. Record 3 is the title line, and record 4 is the agent line.
     */
    private boolean CargaCABE1() {
        boolean lRes;
        String cDato,cDato1,cDato2;
        try{
            lRes=true;
            if (pcShLicencia.trim().equals("CML")){
                gestorIMP.GrabaTmp("C",1,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.0f);
                gestorIMP.GrabaTmp("C",2,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.0f);
            }
            if (pcShLicencia.trim().equals("CDM")||
                    pcShLicencia.trim().equals("ETT")||
                    pcShLicencia.trim().equals("CGM")||
                    pcShLicencia.trim().equals("BRR")){
                gestorIMP.GrabaTmp("C",1,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.0f);
                gestorIMP.GrabaTmp("C",2,"",MdShared.Repite(" ", 60),"","","","","","","","","",0.0f);
            }
            // The emitter is shown with two digits, so "7" becomes "07".
            cDato="LIQUIDACION EMISOR "+ String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))+
                    MdShared.Repite(" ", 13)
                    +"Fecha :" +getFechaActual();
            // The 23rd character of the agent's LIN decides whether the time follows the date. A
            // LIN shorter than 23 characters throws, and the header load fails.
            if (oAgente.getLIN().substring(22,23).equals("1")) {
                cDato=cDato+" "+getHoraActual();}
            cDato1 = MdShared.LPAD(cDato, 60);
            gestorIMP.GrabaTmp("C",3,"",cDato1,"","","","","","","","","",0.0f);
            // The agent code is shown with three digits, so 5 becomes "005". The whole line is cut
            // or right-padded to exactly 60 characters.
            cDato2= "Agente "+ String.format(Locale.getDefault(), "%03d", oAgente.getCodigo())+" "+
                    ISOESP(oAgente.getNom().trim());
            if (cDato2.length()>60) { cDato2=cDato2.substring(0,60); } else { cDato2 =MdShared.RPAD(cDato2, 60); }
            gestorIMP.GrabaTmp("D",4,"s",cDato2,"","","","","","","","","",0.0f);

        }catch (Exception e) {lRes=false; }
        return lRes;
    }
    private boolean CargaCABE2() {
        boolean lRes;
        String cDato,cDato1,cDato2;
        try{
            lRes=true;
            if (oAgente.getLIN().substring(22,23).equals("1")) {
                cDato="LIQUIDACION EMISOR "+ String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))+
                        " Fecha:" +getFechaActual()+" "+getHoraActual();}else {
                cDato="LIQUIDACION EMISOR "+ String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))+
                        " Fecha:" +getFechaActual(); }
            // Same header as CargaCABE1 but fitted to 48 columns, without the leading blank
            // records.
            cDato1 = MdShared.LPAD(cDato, 48);
            gestorIMP.GrabaTmp("C",3,"",cDato1,"","","","","","","","","",0.0f);
            cDato2= "Agente "+ String.format(Locale.getDefault(), "%03d", oAgente.getCodigo())+" "+
                    ISOESP(oAgente.getNom().trim());
            if (cDato2.length()>48) { cDato2=cDato2.substring(0,48); } else { cDato2 =MdShared.RPAD(cDato2, 48); }
            gestorIMP.GrabaTmp("D",4,"s",cDato2,"","","","","","","","","",0.0f);

        }catch (Exception e) {lRes=false; }
        return lRes;
    }
    private boolean CargaCABEEpson() {
        boolean lRes;
        String cDato,cDato1,cDato2;
        try{
            lRes=true;
            if (oAgente.getLIN().substring(22,23).equals("1")) {
                cDato="LIQUIDACION EMISOR "+ String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))+
                        " Fecha:" +getFechaActual()+" "+getHoraActual()+" ";}else{
                cDato="LIQUIDACION EMISOR "+ String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))+
                        " Fecha:" +getFechaActual()+" ";}

            // Epson header fitted to 40 columns.
            cDato1 = MdShared.LPAD(cDato, 40);
            gestorIMP.GrabaTmp("C",3,"",cDato1,"","","","","","","","","",0.0f);
            cDato2= "Agente "+ String.format(Locale.getDefault(), "%03d", oAgente.getCodigo())+" "+
                    ISOESP(oAgente.getNom().trim());
            if (cDato2.length()>40) { cDato2=cDato2.substring(0,40); } else { cDato2 =MdShared.RPAD(cDato2, 40); }
            gestorIMP.GrabaTmp("D",4,"s",cDato2,"","","","","","","","","",0.0f);
        }catch (Exception e) {lRes=false; }
        return lRes;
    }

    /**
     * Body for layouts 1 and Epson. Only the detailed report loads any body lines. Sections load
     * in a fixed order, with the summary last.
     */
    private boolean CargaCUERPO1() {
        boolean lRes=true;
        try{
            if(rbDesglo.isChecked()) {
                if (chkDesgloDoc.isChecked()) {CargaDOC();plYaCargaDoc=true;}
                if (chkDesgloCob.isChecked()) {CargaCOB(); }
                if (chkDesgloGas.isChecked()) {CargaGAS(); }
                if (chkDesgloRela.isChecked()) { if (rbArtVen.isChecked()) {CargaART(); } else {Caducado();}}
                if(chkListExis.isChecked()) {ListadoExistencias();}
                if(chknovista.isChecked())  {NoVisitados();}
               // Agent incidents are enabled by the character at index 35 of VAR. The 48-column
               // body reads index 36 instead.
               if (oAgente.getVAR().substring(35,36).trim().equals("1")){
                    IncidenciasAgente();
                }
                if (chkResumen.isChecked()) {
                    // The summary needs the document data. If the document breakdown was not
                    // loaded, documents are loaded once with plSoloLee set, and plYaCargaDoc
                    // prevents a second load.
                    if (!plYaCargaDoc){
                        plSoloLee=true;
                        CargaDOC();
                        plYaCargaDoc=true;
                    }
                    CargaRESUMEN();
                }
            }
        }catch (Exception e) { lRes=false; }
        return lRes;
    }
    /**
     * Body for the 48-column layout. It mirrors CargaCUERPO1 but has no stock listing.
     */
    private boolean CargaCUERPO2() {
        boolean lRes=true;
        try{
            if(rbDesglo.isChecked()) {
                if (chkDesgloDoc.isChecked()) {CargaDOC2();plYaCargaDoc=true;}
                if (chkDesgloCob.isChecked()) {CargaCOB2(); }
                if (chkDesgloGas.isChecked()) {CargaGAS2(); }
                if (chkDesgloRela.isChecked()) { if (rbArtVen.isChecked()) {CargaART2(); } else {Caducado2();}}
                if(chknovista.isChecked())  {NoVisitados2();}
                if (oAgente.getVAR().substring(36,37).trim().equals("1")){
                    IncidenciasAgente2();
                }
                if (chkResumen.isChecked()) {
                    if (!plYaCargaDoc){
                        plSoloLee=true;
                        CargaDOC2();
                        plYaCargaDoc=true;
                    }
                    CargaRESUMEN2();
                }
            }
        }catch (Exception e) { lRes=false; }
        return lRes;
    }

    /**
     * Returns false if any step throws, so a failure partway leaves earlier sections written and
     * reports only the overall result.
     */
    private boolean CargaCUERPOEpson() {
        boolean lRes = true;
        try {
            // Nothing is loaded unless the breakdown option is selected, and the method still
            // returns true in that case.
            if ( rbDesglo.isChecked() ) {
                if ( chkDesgloDoc.isChecked() ) {
                    CargaDOCEpson();
                    // Recorded so the summary step below knows the document totals already exist.
                    plYaCargaDoc = true;
                }
                if ( chkDesgloCob.isChecked() ) {
                    CargaCOBEpson();
                }
                if ( chkDesgloGas.isChecked() ) {
                    CargaGASEpson();
                }
                if ( chkDesgloRela.isChecked() ) {
                    if ( rbArtVen.isChecked() ) {
                        CargaARTEpson();
                    } else {
                        CaducadoEpson();
                    }
                }
                if ( chknovista.isChecked() ) {
                    NoVisitadosEpson();
                }
                // Incidencias del agente si su configuracion (posicion 37) lo indica
                if ( oAgente.getVAR().substring(36, 37).trim().equals("1") ) {
                    IncidenciasAgenteEpson();
                }
                if ( chkResumen.isChecked() ) {
                    // El resumen necesita los totales de documentos: se cargan sin imprimir
                    if ( !plYaCargaDoc ) {
                        // Turns on read-only mode so CargaDOCEpson fills the totals without
                        // writing document lines. GeneraTMP turns it off for the next print.
                        plSoloLee = true;
                        CargaDOCEpson();
                        plYaCargaDoc = true;
                    }
                    CargaRESUMENEpson();
                }
            }
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Rebuilds the document section from PedidosCab in movement date/time order. It resets the
     * per-type totals first, so repeated calls do not add up.
     */
    private void CargaDOC() {
        String cQuery;
        try {
            float dT1=0, dT2=0, dT3=0;
            int iNumDoc = 0;
            String cDOS;
            String cDato = "D";
            boolean lNE;

            // INICIALIZA CONTADORES
            piFNum  = 0; pdFImp = 0F; pdFCob = 0F; pdFEfec = 0F; pdFBas = 0F; pdFIva = 0F; pdFReq = 0F; pdFBas0 = 0F;
            pdFBasI1 = 0F;  pdFBasI2 = 0F;  pdFBasI3 = 0F;
            pdFIva1 = 0F;  pdFIva2 = 0F;  pdFIva3 = 0F;
            pdFBasR1 = 0F;  pdFBasR2 = 0F;  pdFBasR3 = 0F;
            pdFReq1 = 0F;  pdFReq2 = 0F;  pdFReq3 = 0F;
            pdFDev = 0F;

            piANum = 0; pdAImp = 0F; pdACob = 0F; pdAEfec = 0F; pdABas = 0F; pdAIva = 0F; pdAReq = 0F; pdABas0 = 0F;
            pdABas1 = 0F;  pdABas2 = 0F;  pdABas3 = 0F;
            pdAIva1 = 0F;  pdAIva2 = 0F;  pdAIva3 = 0F;
            pdAReq1 = 0F;  pdAReq2 = 0F;  pdAReq3 = 0F;
            pdADev = 0F;

            piPNum = 0; pdPImp = 0F; pdPCob = 0F; pdPBas = 0F; pdPIva = 0F; pdPReq = 0F; pdPBas0 = 0F;
            pdPBas1 = 0F;  pdPBas2 = 0F;  pdPBas3 = 0F;
            pdPIva1 = 0F;  pdPIva2 = 0F;  pdPIva3 = 0F;
            pdPReq1 = 0F;  pdPReq2 = 0F;  pdPReq3 = 0F;
            pdPDev = 0F;

            // Only the amounts for Nota Entrega are reset here; piNNum keeps its value.
            pdNImp = 0F; pdNBas = 0F;

            // INICIALIZA SUMAS DE PAGOS Y EFECTIVOS
            pdSUMPAG = 0F;
            pdSUMEFE = 0F;
            pdSUMDOC = 0F;

            cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha," +
                    " fcNomFis, fcNomCom, fdFinImp, fdFinCiva, fdFinCreq, fdFianza, fdPagado, fdEfec " +
                    "FROM PedidosCab " +
                    "ORDER BY fcFechaMov, fcHoraMov";
            Cursor rdr0 = db.rawQuery(cQuery, null);
            if (rdr0.moveToFirst()) {
                do {
                    cDOS = " ";
                    lNE = false;
                    boolean lOk = true;

                    // Left-padded to 40 so that substring(15, 40) further down always takes the
                    // last 25 characters of the document text.
                    String cDocu = MdShared.LPAD(rdr0.getString(0), 40);

                    String cTipoDocu = rdr0.getString(8);
                    String cDocDoc = rdr0.getString(7).trim();
                    if ( rdr0.getString(6).trim().equals("1") ) {
                        // Rows whose fcDos is "1" get a leading "*" on their printed document
                        // text.
                        cDOS = "*";
                    }
                    if ( cDocDoc.trim().equals("Nota Entrega") ) {
                        lNE = true;
                    }
                    // From here on lNE means "include this row". Nota Entrega rows are left out
                    // when chkNE is unchecked, and every other row is kept.
                    if ( !chkNE.isChecked() && lNE ) {
                        lOk = false;
                        lNE = lOk;
                    } else {
                        lNE = lOk;
                    }
                    if ( lNE ) {
                        String cNombre;
                        // An agent NomCli of "1" selects the commercial name (fcNomCom), otherwise
                        // the fiscal name. An empty commercial name falls back to the fiscal one.
                        if ( oAgente.getNomCli().trim().equals("1") ) {
                            cNombre = rdr0.getString(13);
                        } else {
                            cNombre = rdr0.getString(12);
                        }
                        if ( cNombre.trim().equals("") ) {
                            cNombre = rdr0.getString(12);
                        }
                        cNombre = MdShared.RPAD(cNombre, 50);
                        cNombre = Filtro(cNombre);
                        String cPagado = MdShared.Repite(" ", 11);
                        String cEfectivo;
                        float dEfectivo;
                        String cTotal;
                        float dPagado;
                        float dTOTALDOC;
                        // An annulled document prints "Anulado" in the paid column and counts as
                        // zero. It adds to no per-type total, yet still counts in iNumDoc and
                        // pdSUMDOC.
                        if ( cDocDoc.trim().equals("Anulado") ) {
                            dPagado = 0F;
                            cPagado = "Anulado";
                            cEfectivo = MdShared.Repite(" ", 11);
                            dEfectivo = 0F;
                            dTOTALDOC = 0F;
                            cTotal = MdShared.Repite(" ", 11);
                        } else {
                            // Pagado
                            dPagado = rdr0.getFloat(18);
                            // Documents of type "D" are carried as negative amounts in paid, cash
                            // and totals.
                            if ( cTipoDocu.trim().equals(cDato) ) { dPagado = 0 - dPagado; }
                            if ( dPagado != 0 ) {
                                cPagado = fFormataImp(dPagado, 7, 2);
                            }
                            // Efectivo
                            cEfectivo = MdShared.Repite(" ", 11);
                            dEfectivo = rdr0.getFloat(19);
                            if ( cTipoDocu.trim().equals(cDato) ) { dEfectivo = 0 - dEfectivo; }
                            if ( dEfectivo != 0 ) {
                                cEfectivo = fFormataImp(dEfectivo, 7, 2);
                            }
                            // BASE + IMPUESTOS
                            float dTOTAL = 0F;
                            float dBase0 = 0F, dBaseI1 = 0F, dBaseI2 = 0F, dBaseI3 = 0F;
                            float dRecar1 = 0F, dRecar2 = 0F, dRecar3 = 0F;
                            float dBaseR1 = 0F, dBaseR2 = 0F, dBaseR3 = 0F;
                            float dRecri1 = 0F, dRecri2 = 0F, dRecri3 = 0F;
                            // Pedido and series are bound as parameters, and the numeric keys are
                            // formatted into the SQL text.
                            String cQuery1 = "SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq " +
                                              "FROM PedidosIVA " +
                                              "WHERE  PedidosIVA.fcIvPed = ?"
                                    + " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",rdr0.getInt(1))
                                    + " AND PedidosIVA.fcIvSer = ?"
                                    + " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d",rdr0.getInt(3))
                                    + " AND PedidosIVA.fiIvTer = " +  String.format(Locale.getDefault(),"%02d",rdr0.getInt(4))
                                    + " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f",rdr0.getFloat(5)).replace(",",".");
                            Cursor rdr = db.rawQuery(cQuery1, new String[] { String.valueOf(rdr0.getString(0)), String.valueOf(rdr0.getString(2)) });
                            if (rdr.moveToFirst()) {
                                do {
                                    float dBase = rdr.getFloat(0);
                                    float dCiva = rdr.getFloat(1);
                                    float dCreq = rdr.getFloat(2);
                                    // The total is built from the unsigned row values and rounded
                                    // to 2 decimals after each row. The "D" sign is applied once,
                                    // to the whole document total.
                                    dTOTAL = dTOTAL + dBase + dCiva + dCreq;
                                    dTOTAL = MdShared.Redondea(dTOTAL, 2);
                                    if ( cTipoDocu.trim().equals(cDato) ) {
                                        dBase = 0 - dBase;
                                        dCiva = 0 - dCiva;
                                        dCreq = 0 - dCreq;
                                    }
                                    // fiIvTip 0 is the exempt base, and 1 to 3 are the tax
                                    // brackets. Rows of any other type only reach dTOTAL.
                                    if ( rdr.getInt(3) == 0 ) {
                                        dBase0 += dBase;
                                    }

                                    if ( rdr.getInt(3) == 1 ) {
                                        // The rate fields keep the last rate read for each
                                        // bracket, across all documents, and the breakdown prints
                                        // that one.
                                        pdPorI1 = rdr.getFloat(4);
                                        pdPorR1 = rdr.getFloat(5);
                                        dBaseI1 += dBase;
                                        dRecar1 += dCiva;
                                        // A base counts toward the recargo base only on rows that
                                        // carry a recargo amount.
                                        if ( dCreq != 0 ) { dBaseR1 += dBase; }
                                        dRecri1 += dCreq;
                                    }
                                    if ( rdr.getInt(3) == 2 ) {
                                        pdPorI2 = rdr.getFloat(4);
                                        pdPorR2 = rdr.getFloat(5);
                                        dBaseI2 += dBase;
                                        dRecar2 += dCiva;
                                        if ( dCreq != 0 ) { dBaseR2 += dBase; }
                                        dRecri2 += dCreq;
                                    }
                                    if ( rdr.getInt(3) == 3 ) {
                                        pdPorI3 = rdr.getFloat(4);
                                        pdPorR3 = rdr.getFloat(5);
                                        dBaseI3 += dBase;
                                        dRecar3 += dCiva;
                                        if ( dCreq != 0 ) { dBaseR3 += dBase; }
                                        dRecri3 += dCreq;
                                    }
                                } while(rdr.moveToNext());
                            }
                            rdr.close();

                            // Adds fdFinImp, fdFinCiva, fdFinCreq and fdFianza from the header to
                            // the sum of the tax rows.
                            dTOTALDOC = dTOTAL + rdr0.getFloat(14) + rdr0.getFloat(15) + rdr0.getFloat(16) + rdr0.getFloat(17);

                            if ( cTipoDocu.trim().equals(cDato) ) { dTOTALDOC = 0 - dTOTALDOC; }

                            if ( cDocDoc.trim().equals("Factura") ) {
                                plFac = true;
                                piFNum++;
                                // The running total is rounded to 2 decimals before each document
                                // is added, so float drift does not build up over many documents.
                                pdFImp = MdShared.Redondea(pdFImp,2) + dTOTALDOC;
                                pdFCob = MdShared.Redondea(pdFCob,2) + dPagado;
                                pdFEfec = MdShared.Redondea(pdFEfec,2) + dEfectivo;
                                pdFBas = pdFBas + dBase0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdFIva = pdFIva + dRecar1 + dRecar2 + dRecar3;
                                pdFReq = pdFReq + dRecri1 + dRecri2 + dRecri3;
                                pdFBas0 = pdFBas0 + dBase0;
                                pdFBasI1 = pdFBasI1 + dBaseI1;
                                pdFBasI2 = pdFBasI2 + dBaseI2;
                                pdFBasI3 = pdFBasI3 + dBaseI3;
                                pdFIva1 = pdFIva1 + dRecar1;
                                pdFIva2 = pdFIva2 + dRecar2;
                                pdFIva3 = pdFIva3 + dRecar3;
                                pdFBasR1 = pdFBasR1 + dBaseR1;
                                pdFBasR2 = pdFBasR2 + dBaseR2;
                                pdFBasR3 = pdFBasR3 + dBaseR3;
                                pdFReq1 = pdFReq1 + dRecri1;
                                pdFReq2 = pdFReq2 + dRecri2;
                                pdFReq3 = pdFReq3 + dRecri3;
                                // The Dev totals take the already negative total of "D" documents.
                                if ( cTipoDocu.trim().equals(cDato) ) { plFDev = true; pdFDev += dTOTALDOC; }
                            }

                            if ( cDocDoc.trim().equals("Albaran") ) {
                                plAlb = true;
                                piANum++;
                                pdAImp = MdShared.Redondea(pdAImp,2) + dTOTALDOC;
                                pdACob = MdShared.Redondea(pdACob,2) + dPagado;
                                pdAEfec = MdShared.Redondea(pdAEfec,2) + dEfectivo;
                                pdABas = pdABas + dBase0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdAIva = pdAIva + dRecar1 + dRecar2 + dRecar3;
                                pdAReq = pdAReq + dRecri1 + dRecri2 + dRecri3;
                                pdABas0 = pdABas0 + dBase0;
                                pdABas1 = pdABas1 + dBaseI1;
                                pdABas2 = pdABas2 + dBaseI2;
                                pdABas3 = pdABas3 + dBaseI3;
                                pdAIva1 = pdAIva1 + dRecar1;
                                pdAIva2 = pdAIva2 + dRecar2;
                                pdAIva3 = pdAIva3 + dRecar3;
                                pdAReq1 = pdAReq1 + dRecri1;
                                pdAReq2 = pdAReq2 + dRecri2;
                                pdAReq3 = pdAReq3 + dRecri3;
                                if ( cTipoDocu.trim().equals(cDato) ) { plADev = true; pdADev += dTOTALDOC; }
                            }

                            if ( cDocDoc.trim().equals("Pedido") ) {
                                plPed = true;
                                piPNum++;
                                // Pedido has no cash total, unlike Factura and Albaran.
                                pdPImp = MdShared.Redondea(pdPImp,2) + dTOTALDOC;
                                pdPCob = MdShared.Redondea(pdPCob,2) + dPagado;
                                pdPBas = pdPBas + dBase0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdPIva = pdPIva + dRecar1 + dRecar2 + dRecar3;
                                pdPReq = pdPReq + dRecri1 + dRecri2 + dRecri3;
                                pdPBas0 = pdPBas0 + dBase0;
                                pdPBas1 = pdPBas1 + dBaseI1;
                                pdPBas2 = pdPBas2 + dBaseI2;
                                pdPBas3 = pdPBas3 + dBaseI3;
                                pdPIva1 = pdPIva1 + dRecar1;
                                pdPIva2 = pdPIva2 + dRecar2;
                                pdPIva3 = pdPIva3 + dRecar3;
                                pdPReq1 = pdPReq1 + dRecri1;
                                pdPReq2 = pdPReq2 + dRecri2;
                                pdPReq3 = pdPReq3 + dRecri3;
                                if ( cTipoDocu.trim().equals(cDato) ) { plPDev = true; pdPDev += dTOTALDOC; }
                            }

                            if ( cDocDoc.trim().equals("Nota Entrega") ) {
                                plNE = true;
                                piNNum++;
                                pdNImp = MdShared.Redondea(pdNImp,2) + dTOTALDOC;
                                pdNBas = pdNBas + dBase0 + dBaseI1 + dBaseI2 + dBaseI3;
                            }
                            cTotal = MdShared.Repite(" ", 11);
                            // A zero total prints as 11 blanks rather than 0,00.
                            if ( dTOTALDOC != 0 ) {
                                cTotal = fFormataImp(dTOTALDOC, 7, 2);
                            }
                        }

                        // In read-only mode no line is written, but every total above is still
                        // updated.
                        if ( !plSoloLee ) {
                            // The column header is written once, just before the first included
                            // document.
                            if ( iNumDoc == 0 ) {
                                piInd++;
                                if ( pcShLicencia.trim().equals("GLG") ) {
                                    String cDato1 = "CLIENTE                 DOCUMENTO          TOTAL    PAGADO  ";
                                    gestorIMP.GrabaTmp("L",piInd,"s",cDato1 ,  "DOCUMENTO","TOTAL","PAGADO","EFECTIVO","","","","","",0F);
                                } else {
                                    String cDato1 = "         DOCUMENTO              TOTAL     PAGADO   EFECTIVO ";
                                    gestorIMP.GrabaTmp("L",piInd,"s",cDato1 ,  "DOCUMENTO","TOTAL","PAGADO","EFECTIVO","","","","","",0F);
                                }
                            }
                            // SDM and BRR use a combined document+name line, GLG a four-column
                            // line, and every other licence a document line with an optional name
                            // line above it.
                            if ( !pcShLicencia.trim().equals("SDM") && !pcShLicencia.trim().equals("BRR") ) {
                                if ( pcShLicencia.trim().equals("GLG") ) {
                                    // Columnas: nombre (24), documento (16), total (10), pagado (10)
                                    String cDocuCompleto = cDocu.trim();
                                    String cDocuCol;
                                    // Documents longer than 15 characters are cut to 15. Shorter
                                    // ones are padded to 16.
                                    if ( cDocuCompleto.length() > 15 ) {
                                        cDocuCol = cDocuCompleto.trim().substring(0, 15);
                                    } else {
                                        cDocuCol = MdShared.RPAD(cDocuCompleto, 16);
                                    }
                                    String cNombreCol = cNombre.trim();
                                    String cNombreCompleto = cNombreCol;
                                    // Names are cut to 23 characters and padded to 24, so at least
                                    // one blank separates them from the document column.
                                    if ( cNombreCol.length() > 23 ) {
                                        cNombreCol = cNombreCol.trim().substring(0, 23);
                                        cNombreCol = MdShared.RPAD(cNombreCol, 24);
                                    } else {
                                        cNombreCol = MdShared.RPAD(cNombreCol, 24);
                                    }
                                    cTotal = cTotal.trim();
                                    String cTotalCompleto = cTotal;
                                    if ( cTotal.length() > 10 ) {
                                        cTotal = cTotal.trim().substring(0, 10);
                                        cTotal = MdShared.LPAD(cTotal, 10);
                                    } else {
                                        cTotal = MdShared.LPAD(cTotal, 10);
                                    }
                                    String cPagadoCol = cPagado.trim();
                                    String cPagadoCompleto = cPagadoCol;
                                    if ( cPagadoCol.length() > 10 ) {
                                        cPagadoCol = cPagadoCol.trim().substring(0, 10);
                                        cPagadoCol = MdShared.LPAD(cPagadoCol, 10);
                                    } else {
                                        cPagadoCol = MdShared.LPAD(cPagadoCol, 10);
                                    }

                                    String cDato1 = cNombreCol + cDocuCol + cTotal + cPagadoCol;

                                    // Every printed line is forced to exactly 60 characters. The
                                    // uncut values travel in the later GrabaTmp fields.
                                    if ( cDato1.length() > 60 ) {
                                        cDato1 = cDato1.substring(0, 60);
                                    } else {
                                        cDato1 = MdShared.RPAD(cDato1, 60);
                                    }
                                    // Increment before use keeps line indices consecutive after
                                    // the header.
                                    int i = ++piInd;
                                    gestorIMP.GrabaTmp("L", i, "", cDato1, cDOS + cDocuCompleto.trim() + " " + Filtro(cNombreCompleto.trim()), cTotalCompleto, cPagadoCompleto, cEfectivo, "", "", "", "", "", 0F);
                                } else {
                                    if ( chkNombre.isChecked() ) {
                                        String cDato1 = Filtro(cNombre);
                                        if ( cDato1.length() > 60 ) {
                                            cDato1 = cDato1.substring(0, 60);
                                        } else {
                                            cDato1 = MdShared.RPAD(cDato1, 60);
                                        }
                                        int i = ++piInd;
                                        gestorIMP.GrabaTmp("L",i,"",cDato1 ,  cDato1,"","","","","","","","",0F);
                                    }
                                    piInd++;
                                    // Uses the last 25 characters of the 40-wide padded document
                                    // text.
                                    String cDato1 = cDOS + cDocu.substring(15, 40) + " " + cTotal + cPagado + cEfectivo;
                                    gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  cDOS + cDocu.substring(15, 40),cTotal,cPagado,cEfectivo,"","","","","",0F);
                                }
                            } else {
                                // Relies on the earlier RPAD of cNombre to 50 to keep substring(0,
                                // 13) in range. The paid value is repeated in the cash column on
                                // this layout.
                                String cDato1 = cDocu.trim() + " " + Filtro(cNombre.substring(0, 13)) + cTotal + cPagado + cPagado;
                                if ( cDato1.length() > 60 ) {
                                    cDato1 = cDato1.substring(0, 60);
                                } else {
                                    cDato1 = MdShared.RPAD(cDato1, 60);
                                }
                                piInd++;
                                gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  cDOS + cDocu.trim() + " " + Filtro(cNombre.substring(0, 13)),cTotal,cPagado,cPagado,"","","","","",0F);
                            }
                        }
                        iNumDoc++;
                        // Footer totals for the printed section, rounded to 2 decimals at each
                        // step.
                        dT1 = MdShared.Redondea(dT1 + dTOTALDOC,2);
                        dT2 = MdShared.Redondea(dT2 + dPagado,2);
                        dT3 = MdShared.Redondea(dT3 + dEfectivo,2);

                        pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dPagado;
                        pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dEfectivo;
                        pdSUMDOC++;
                    }
                } while(rdr0.moveToNext());
            }

            rdr0.close();

            // The footer appears only when at least one document was included and read-only mode
            // is off.
            if ( iNumDoc != 0 && !plSoloLee) {
                piInd++;
                // 27 blanks plus 33 dashes make a 60-character rule under the amount columns.
                String cDato1 = MdShared.Repite(" ", 27) + MdShared.Repite("-", 33);
                gestorIMP.GrabaTmp("L",piInd,"", cDato1,"","","","","","","","","",0F);
                String cT1 = MdShared.Repite(" ", 11), cT2 = MdShared.Repite(" ", 11), cT3 = MdShared.Repite(" ", 11);
                if ( dT1 != 0 ) {
                    cT1 = fFormataImp(dT1, 7, 2);
                }
                if ( dT2 != 0 ) {
                    cT2 = fFormataImp(dT2, 7, 2);
                }
                if ( dT3 != 0 ) {
                    cT3 = fFormataImp(dT3, 7, 2);
                }
                String cDato2;
                if ( pcShLicencia.trim().equals("GLG") ) {
                    cDato2 = "Documentos " + String.format(Locale.getDefault(),"%2d",iNumDoc);
                    // GLG puts only total and paid, each right-aligned to 10, after a 31-wide
                    // label.
                    cDato2 = MdShared.RPAD(cDato2.trim(), 31) + "TOTALES  " + MdShared.LPAD(cT1, 10) + MdShared.LPAD(cT2, 10);
                } else {
                    cDato2 = "Documentos " + String.format(Locale.getDefault(),"%2d",iNumDoc);
                    cDato2 = MdShared.RPAD(cDato2.trim(), 14) + MdShared.Repite(" ", 6) + "TOTALES" + cT1 + cT2 + cT3;
                }
                int i = ++piInd;
                gestorIMP.GrabaTmp("L",i,"",cDato2,"Documentos " + String.format(Locale.getDefault(),"%2d",iNumDoc),cT1,cT2,cT3,"","","","","",0F);
            }

            // The base breakdown needs the option checked and at least one invoice seen, and it is
            // never written in read-only mode.
            if ( chkDesgloBas.isChecked() && plFac && !plSoloLee ) {
                piInd++;
                // 17 + 25 + 18 characters give the 60-character line width.
                String cDato1 = MdShared.Repite("=", 17) + "(DESGLOSE BASES FACTURAS)" + MdShared.Repite("=", 18);
                gestorIMP.GrabaTmp("L",piInd,"",cDato1, "T","DESGLOSE BASES FACTURAS","","","","","","","",0F);
                piInd++;
                // GDT prints IGIC columns with no recargo columns and adds 30 to piZplAlt.
                if ( pcShLicencia.trim().equals("GDT") ) {
                    cDato1 = " TIP   BASE    %IGIC  IMP.IGIC     ";
                    gestorIMP.GrabaTmp("L",piInd,"s",cDato1 ,  "R","TIP","BASE","%IGIC","IMP.IGIC","","","","",0F);
                    piZplAlt = piZplAlt + 30;
                } else {
                    cDato1 = " TIP   BASE    %IVA   IMP.IVA   BASE    %REQ   IMP.REQ";
                    gestorIMP.GrabaTmp("L",piInd,"s",cDato1 ,  "R","TIP","BASE","%IVA","IMP.IVA","BASE","%REQ","REQ","",0F);
                }

                // Brackets whose base totals zero are left out of the breakdown.
                if ( pdFBas0 != 0F ) {
                    cDato1 = "Exto." + fFormataImp(pdFBas0, 4, 2);
                    piInd++;
                    gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  "","","","","","","","","",0F);
                }

                if ( pdFBasI1 != 0F ) {
                    if ( pcShLicencia.trim().equals("GDT")) {
                        cDato1 = " (1) " + fFormataImp(pdFBasI1, 4, 2) + " " + fFormataImp(pdPorI1,2,2) + " " + fFormataImp(pdFIva1, 4, 2) + "   ";
                        piInd++;
                        gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  "D","(1)",fFormataImp(pdFBasI1, 4, 2),fFormataImp(pdPorI1,2,2),fFormataImp(pdFIva1, 4, 2),"","","","",0F);
                    } else {
                        cDato1 = " (1) " + fFormataImp(pdFBasI1, 4, 2) + " " + fFormataImp(pdPorI1, 2, 2) + " " + fFormataImp(pdFIva1, 4, 2) + " " + fFormataImp(pdFBasR1, 4, 2) + " " + fFormataImp(pdPorR1, 2, 2) + " " + fFormataImp(pdFReq1,4,2);
                        piInd++;
                        gestorIMP.GrabaTmp("L", piInd, "", cDato1, "D", "(1)", fFormataImp(pdFBasI1, 4, 2), fFormataImp(pdPorI1, 2, 2), fFormataImp(pdFIva1, 4, 2), fFormataImp(pdFBasR1, 4, 2), fFormataImp(pdPorR1, 2, 2), fFormataImp(pdFReq1, 4, 2), "", 0F);
                    }
                }
                if ( pdFBasI2 != 0F ) {
                    if ( pcShLicencia.trim().equals("GDT") ) {
                        cDato1 = " (2) " + fFormataImp(pdFBasI2, 4, 2) + " " + fFormataImp(pdPorI2,2,2) + " " + fFormataImp(pdFIva2, 4, 2) + "   ";
                        piInd++;
                        gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  "D","(2)",fFormataImp(pdFBasI2, 4, 2),fFormataImp(pdPorI2,2,2),fFormataImp(pdFIva2, 4, 2),"","","","",0F);
                    } else {
                        cDato1 = " (2) " + fFormataImp(pdFBasI2, 4, 2) + " " + fFormataImp(pdPorI2, 2, 2) + " " + fFormataImp(pdFIva2, 4, 2) + " " + fFormataImp(pdFBasR2, 4, 2) + " " + fFormataImp(pdPorR2, 2, 2) + " " + fFormataImp(pdFReq2,4,2);
                        piInd++;
                        gestorIMP.GrabaTmp("L", piInd, "", cDato1, "D", "(2)", fFormataImp(pdFBasI2, 4, 2), fFormataImp(pdPorI2, 2, 2), fFormataImp(pdFIva2, 4, 2), fFormataImp(pdFBasR2, 4, 2), fFormataImp(pdPorR2, 2, 2), fFormataImp(pdFReq2, 4, 2), "", 0F);
                    }
                }

                if ( pdFBasI3 != 0F ) {
                    if ( pcShLicencia.trim().equals("GDT") ) {
                        cDato1 = " (3) " + fFormataImp(pdFBasI3, 4, 2) + " " + fFormataImp(pdPorI3,2,2) + " " + fFormataImp(pdFIva3, 4, 2) + "   ";
                        piInd++;
                        gestorIMP.GrabaTmp("L",piInd,"",cDato1 ,  "D","(3)",fFormataImp(pdFBasI3, 4, 2),fFormataImp(pdPorI3,2,2),fFormataImp(pdFIva3, 4, 2),"","","","",0F);
                    } else {
                        cDato1 = " (3) " + fFormataImp(pdFBasI3, 4, 2) + " " + fFormataImp(pdPorI3, 2, 2) + " " + fFormataImp(pdFIva3, 4, 2) + " " + fFormataImp(pdFBasR3, 4, 2) + " " + fFormataImp(pdPorR3, 2, 2) + " " + fFormataImp(pdFReq3,4,2);
                        piInd++;
                        gestorIMP.GrabaTmp("L", piInd, "", cDato1, "D", "(3)", fFormataImp(pdFBasI3, 4, 2), fFormataImp(pdPorI3, 2, 2), fFormataImp(pdFIva3, 4, 2), fFormataImp(pdFBasR3, 4, 2), fFormataImp(pdPorR3, 2, 2), fFormataImp(pdFReq3, 4, 2), "", 0F);
                    }
                }
            }
        }catch(Exception e) {
            // Errors are only shown to the user, and any lines written before the failure stay in
            // the temporary table.
            Aviso(e.getMessage());
        }
    }

	// Reads the orders, tallies totals by document type and VAT rate, and writes the printable lines
	private void CargaDOC2() {
		try
		{
			int iNumDoc;
			String cNombre = "";
			String cNomCli,cDocDoc,cDocu,cTipoDocu,cDatoSQL,cQuery,cQuery1;
			String cPagado,cEfectivo,cTotal,cT1,cT2,cT3;
			boolean lNE;
			float dT1 = 0,dT2 = 0,dT3 = 0,dTOTALDOC,dPagado,dTOTAL,dEfectivo,dBaseI0,dBaseI1,dBaseI2,dBaseI3,
					dCiva1,dCiva2,dCiva3,dCreq1,dCreq2,dCreq3,dBase,dCiva,dCreq,dBaseR1,dBaseR2,dBaseR3;

			String cDos = " ";
			Cursor rdr1,rdr;

			// Only the amounts and counters below are reset. piNNum, piInd, piZplAlt, the rate
			// fields and the plFac, plAlb, plPed, plNE and dev flags carry over from earlier
			// calls.
			piFNum=0;
			pdFImp=0;pdFCob=0;pdFEfec=0;pdFBas=0;pdFIva=0;pdFReq=0;pdFBas0=0;
			pdFBasI1=0;pdFBasI2=0;pdFBasI3=0;pdFIva1=0;pdFIva2=0;pdFIva3=0;pdFBasR1=0;pdFBasR2=0;pdFBasR3=0;
			pdFReq1=0;pdFReq2=0;pdFReq3=0;pdFDev=0;
			piANum=0;
			pdAImp=0;pdACob=0;pdAEfec=0;pdABas=0;pdAIva=0;pdAReq=0;pdABas0=0;pdABas1=0;
			pdABas2=0;pdABas3=0;pdAIva1=0;pdAIva2=0;pdAIva3=0;pdAReq1=0;pdAReq2=0;pdAReq3=0;
			pdADev=0;
			piPNum=0;
			pdPImp=0;pdPCob=0;pdPBas=0;pdPIva=0;pdPReq=0;pdPBas0=0;pdPBas1=0;
			pdPBas2=0;pdPBas3=0;pdPIva1=0;pdPIva2=0;pdPIva3=0;pdPReq1=0;pdPReq2=0;pdPReq3=0;
			pdPDev=0;
			pdNImp=0;pdNBas=0;
			pdSUMPAG=0;pdSUMEFE=0;pdSUMDOC =0;
			cNomCli = "";
			iNumDoc=0;
			cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha, fcNomFis, fcNomCom, fdFinImp, fdFinCiva, fdFinCreq, fdFianza, fdPagado, fdEfec FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
			rdr1 = db.rawQuery(cQuery,null);
			if (rdr1.moveToFirst()){
				do{
					lNE = true;
					cNomCli = rdr1.getString(0);
					cDocu = MdShared.LPAD(cNomCli,40);
					cTipoDocu = rdr1.getString(8);
					cDocDoc = rdr1.getString(7).trim();
					cDos = rdr1.getString(6).trim();
					cDos = cDos.equals("1")?"*":" ";
					if(cDocDoc.trim().equals("Nota Entrega")) {
						lNE=false;
					}
					// Delivery notes ("Nota Entrega") are listed only when chkNE is ticked. Every
					// other document type is always listed.
					lNE = chkNE.isChecked() || lNE;

					if(lNE) {
						cNomCli = oAgente.getNomCli().trim().equals("1") ? rdr1.getString(13) : rdr1.getString(12);
						cNomCli = cNomCli.trim().equals(cNombre) ? rdr1.getString(12) : cNomCli;
						cNomCli = MdShared.RPAD(cNomCli, 50);
						cNomCli = Filtro(cNomCli);
						// A cancelled document adds zero and prints "Anulado" under PAGADO. It
						// still counts in iNumDoc and pdSUMDOC, but it is left out of the per-type
						// summaries.
						if (cDocDoc.trim().equals("Anulado")) {
							dPagado = 0;
							cPagado = "Anulado";
							dEfectivo = 0;
							cEfectivo = MdShared.Repite(" ", 11);
							dTOTALDOC = 0;
							cTotal = MdShared.Repite(" ", 11);
						} else {
							dPagado = rdr1.getFloat(18);
							// Si es una Devolucion invierto los valores
							dPagado = cTipoDocu.trim().equals("D") ? 0 - dPagado : dPagado;
							cPagado = MdShared.Repite(" ", 11);
							if (dPagado != 0) {
								cPagado = fFormataImp((dPagado), 7, 2);
							}
							dEfectivo = rdr1.getFloat(19);
							dEfectivo = cTipoDocu.trim().equals("D") ? 0 - dEfectivo : dEfectivo;
							cEfectivo = MdShared.Repite(" ", 11);
							if (dEfectivo != 0) cEfectivo = fFormataImp((dEfectivo), 7, 2);
							dTOTAL = 0;
							dBaseI0 = 0;
							dBaseI1 = 0;
							dBaseI2 = 0;
							dBaseI3 = 0;
							dCiva1 = 0;
							dCiva2 = 0;
							dCiva3 = 0;
							dBaseR1 = 0;
							dBaseR2 = 0;
							dBaseR3 = 0;
							dCreq1 = 0;
							dCreq2 = 0;
							dCreq3 = 0;
							cQuery1 = "SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq " +
									"FROM PedidosIVA " +
									"WHERE  PedidosIVA.fcIvPed = ? " +
									"AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
									" AND PedidosIVA.fcIvSer = ? " +
									"AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
									" AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(), "%02d", rdr1.getInt(4)) +
									" AND PedidosIVA.fdIvNum = " + (String.format(Locale.getDefault(), "%f", rdr1.getFloat(5))).replace(",", ".");

							rdr = db.rawQuery(cQuery1, new String[] { String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2)) });
							if (rdr.moveToFirst()) {
								do {
									dBase = rdr.getFloat(0);
									dCiva = rdr.getFloat(1);
									dCreq = rdr.getFloat(2);
									dTOTAL = MdShared.Redondea(dTOTAL + dBase + dCiva + dCreq, 2);
									if (cTipoDocu.trim().equals("D")) {
										dBase = 0 - dBase;
										dCiva = 0 - dCiva;
										dCreq = 0 - dCreq;
									}
									if (rdr.getInt(3) == 0) {
										dBaseI0 += dBase;
									}
									if (rdr.getInt(3) == 1) {
										// The rate fields are not per document. They keep the last
										// percentage read for this type across all documents, and
										// the invoice breakdown prints that value.
										pdPorI1 = rdr.getFloat(4);
										pdPorR1 = rdr.getFloat(5);
										dBaseI1 += dBase;
										dCiva1 += dCiva;
										// The surcharge base counts only the rows that carry a
										// surcharge amount. For example, 100 with surcharge plus
										// 50 without gives a surcharge base of 100 and a VAT base
										// of 150.
										if (dCreq != 0) {
											dBaseR1 += dBase;
										}
										dCreq1 += dCreq;
									}
									if (rdr.getInt(3) == 2) {
										pdPorI2 = rdr.getFloat(4);
										pdPorR2 = rdr.getFloat(5);
										dBaseI2 += dBase;
										dCiva2 += dCiva;
										if (dCreq != 0) {
											dBaseR2 += dBase;
										}
										dCreq2 += dCreq;
									}
									if (rdr.getInt(3) == 3) {
										pdPorI3 = rdr.getFloat(4);
										pdPorR3 = rdr.getFloat(5);
										dBaseI3 += dBase;
										dCiva3 += dCiva;
										if (dCreq != 0) {
											dBaseR3 += dBase;
										}
										dCreq3 += dCreq;
									}
								} while (rdr.moveToNext());
							}
							rdr.close();

							// The document total is the VAT lines plus the fdFinImp, fdFinCiva,
							// fdFinCreq and fdFianza columns, all unsigned, so that one flip on
							// the next line turns the whole return negative.
							dTOTALDOC = dTOTAL + rdr1.getFloat(14) + rdr1.getFloat(15) + rdr1.getFloat(16) + rdr1.getFloat(17);
							dTOTALDOC = cTipoDocu.trim().equals("D") ? 0 - dTOTALDOC : dTOTALDOC;
							// DATOS PARA RESUMEN
							if (cDocDoc.trim().equals("Factura")) {
								plFac = true;
								piFNum++;
								// The running total is rounded to 2 decimals before each addition,
								// which keeps float drift from piling up across documents.
								pdFImp = MdShared.Redondea(pdFImp, 2) + dTOTALDOC;
								pdFCob = MdShared.Redondea(pdFCob, 2) + dPagado;
								pdFEfec = MdShared.Redondea(pdFEfec, 2) + dEfectivo;
								pdFBas += dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
								pdFIva += dCiva1 + dCiva2 + dCiva3;
								pdFReq += dCreq1 + dCreq2 + dCreq3;
								pdFBas0 += dBaseI0;
								pdFBasI1 += dBaseI1;
								pdFBasI2 += dBaseI2;
								pdFBasI3 += dBaseI3;
								pdFIva1 += dCiva1;
								pdFIva2 += dCiva2;
								pdFIva3 += dCiva3;
								pdFBasR1 += dBaseR1;
								pdFBasR2 += dBaseR2;
								pdFBasR3 += dBaseR3;
								pdFReq1 += dCreq1;
								pdFReq2 += dCreq2;
								pdFReq3 += dCreq3;
								if (cTipoDocu.trim().equals("D")) {
									plFDev = true;
									pdFDev += dTOTALDOC;
								}
							}
							if (cDocDoc.trim().equals("Albaran")) {
								plAlb = true;
								piANum++;
								pdAImp = MdShared.Redondea(pdAImp, 2) + dTOTALDOC;
								pdACob = MdShared.Redondea(pdACob, 2) + dPagado;
								pdAEfec = MdShared.Redondea(pdAEfec, 2) + dEfectivo;
								pdABas += dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
								pdAIva += dCiva1 + dCiva2 + dCiva3;
								pdAReq += dCreq1 + dCreq2 + dCreq3;
								pdABas0 += dBaseI0;
								pdABas1 += dBaseI1;
								pdABas2 += dBaseI2;
								pdABas3 += dBaseI3;
								pdAIva1 += dCiva1;
								pdAIva2 += dCiva2;
								pdAIva3 += dCiva3;
								pdAReq1 += dCreq1;
								pdAReq2 += dCreq2;
								pdAReq3 += dCreq3;
								if (cTipoDocu.trim().equals("D")) {
									plADev = true;
									pdADev += dTOTALDOC;
								}
							}
							// Orders keep no cash (efectivo) total.
							if (cDocDoc.trim().equals("Pedido")) {
								plPed = true;
								piPNum++;
								pdPImp = MdShared.Redondea(pdPImp, 2) + dTOTALDOC;
								pdPCob = MdShared.Redondea(pdPCob, 2) + dPagado;
								pdPBas += dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
								pdPIva += dCiva1 + dCiva2 + dCiva3;
								pdPReq += dCreq1 + dCreq2 + dCreq3;
								pdPBas0 += dBaseI0;
								pdPBas1 += dBaseI1;
								pdPBas2 += dBaseI2;
								pdPBas3 += dBaseI3;
								pdPIva1 += dCiva1;
								pdPIva2 += dCiva2;
								pdPIva3 += dCiva3;
								pdPReq1 += dCreq1;
								pdPReq2 += dCreq2;
								pdPReq3 += dCreq3;
								if (cTipoDocu.trim().equals("D")) {
									plPDev = true;
									pdPDev += dTOTALDOC;
								}
							}
							// Delivery notes keep only their count, total and base, with no VAT
							// breakdown.
							if (cDocDoc.trim().equals("Nota Entrega")) {
								plNE = true;
								piNNum++;
								pdNImp = MdShared.Redondea(pdNImp, 2) + dTOTALDOC;
								pdNBas += dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
							}
							cTotal = MdShared.Repite(" ", 11);
							if (dTOTALDOC != 0) cTotal = fFormataImp((dTOTALDOC), 7, 2);
						}
						if (!plSoloLee) {
							// The column header is written only before the first listed document.
							if (iNumDoc == 0) {
								cDatoSQL = "           DOCUMENTO           TOTAL   PAGADO  EFECTIVO ";
								piInd++;
								gestorIMP.GrabaTmp("L",piInd,"s",cDatoSQL,"DOCUMENTO","TOTAL","PAGADO","EFECTIVO","","","", "", "",0);
								// piZplAlt grows by 30 for each line passed to GrabaTmp. Keep it
								// in step whenever a line is added or removed.
								piZplAlt = piZplAlt + 30 ;
							}
							if (chkNombre.isChecked()) {
								cDatoSQL = Filtro(cNomCli);
								// A name longer than 46 characters is cut to 46, and a shorter one
								// is padded to 46. Either way the line is 48 characters wide with
								// its surrounding spaces.
								cDatoSQL = (cDatoSQL.length() > 46) ? " " + cDatoSQL.substring(0, 46) + " " : " " + MdShared.RPAD(cDatoSQL, 46) + " ";
								piInd++;
								gestorIMP.GrabaTmp("L", piInd, "", cDatoSQL, cDatoSQL, "", "", "", "", "", "", "", "", 0);
								piZplAlt = piZplAlt + 30;
							}
							piInd++;
							// The order code keeps characters 17 to 39 (23 chars), or 18 to 39 (22
							// chars) when the row is flagged with "*".
							if (cDocu.length() > 23) cDocu = (cDos.equals("*")) ? cDocu.substring(18, 40) : cDocu.substring(17, 40);
							cTotal = MdShared.RPAD(cTotal, 8);
							cPagado = MdShared.RPAD(cPagado, 8);
							cEfectivo = MdShared.RPAD(cEfectivo, 8);

							// Each amount is padded, then cut to 8 characters, then right-aligned.
							// A value wider than 8 loses its trailing characters.
							if (cTotal.length() > 8) {
								cTotal = cTotal.substring(0, 8);
							}
							if (cPagado.length() > 8) {
								cPagado = cPagado.substring(0, 8);
							}
							if (cEfectivo.length() > 8) {
								cEfectivo = cEfectivo.substring(0, 8);
							}
							cTotal = MdShared.LPAD(cTotal, 8);
							cPagado = MdShared.LPAD(cPagado, 10);
							cEfectivo = MdShared.LPAD(cEfectivo, 10);

							// The widths add up to 1 + 23 + 8 + 10 + 10 = 52 for an unflagged row,
							// so the padding below is normally zero. A "*" row is 51 and gets one
							// space.
							cDatoSQL = cDos + cDocu + cTotal + cPagado + cEfectivo;
							cDatoSQL += MdShared.Repite(" ", 52 - cDatoSQL.length());
							gestorIMP.GrabaTmp("L",piInd,"",cDatoSQL,cDos + cNombre + cDocu, cTotal,cPagado,cEfectivo,"","","","", "",0);
							piZplAlt = piZplAlt + 30;
						}
						iNumDoc++;
						dT1 = MdShared.Redondea(dT1 + dTOTALDOC, 2);
						dT2 = MdShared.Redondea(dT2 + dPagado, 2);
						dT3 = MdShared.Redondea(dT3 + dEfectivo, 2);
						// These totals include every listed document of any type, and cancelled
						// ones add zero.
						pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + dPagado;
						pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + dEfectivo;
						pdSUMDOC += 1;
					}
				}while (rdr1.moveToNext());
			}
			rdr1.close();

			// The totals line is written only when at least one document was listed.
			if (iNumDoc != 0 && !plSoloLee) {
				piInd++;
				cDatoSQL = MdShared.Repite(" ", 22) + MdShared.Repite("-", 26);
				gestorIMP.GrabaTmp("L",piInd,"",cDatoSQL,"","","","","","","", "","",0);
				piZplAlt = piZplAlt + 30;
				cT1 = MdShared.Repite(" ", 11);
				cT2 = MdShared.Repite(" ", 11);
				cT3 = MdShared.Repite(" ", 11);
				if (dT1 != 0) cT1 = fFormataImp(dT1, 7, 2);
				if (dT2 != 0) cT2 = fFormataImp(dT2, 7, 2);
				if (dT3 != 0) cT3 = fFormataImp(dT3, 7, 2);
				cT1 = MdShared.RPAD(cT1, 8);
				cT2 = MdShared.RPAD(cT2, 8);
				cT3 = MdShared.RPAD(cT3, 8);

				if (cT1.length() > 8) {
					cT1 = cT1.substring(0, 8);
				}
				if (cT2.length() > 8) {
					cT2 = cT2.substring(0, 8);
				}
				if (cT3.length() > 8) {
					cT3 = cT3.substring(0, 8);
				}
				cT1 = MdShared.LPAD(cT1, 8);
				cT2 = MdShared.LPAD(cT2, 10);
				cT3 = MdShared.LPAD(cT3, 10);

				cDatoSQL = "Documentos " + String.format(Locale.getDefault(), "%2d", iNumDoc);
				cDatoSQL = cDatoSQL.trim() + "  TOTALES " + cT1 + cT2 + cT3;
				piInd++;
				cDatoSQL = MdShared.RPAD(cDatoSQL, 48);
				gestorIMP.GrabaTmp("L",piInd,"",cDatoSQL,"Documentos " + String.format(Locale.getDefault(), "%2d", iNumDoc),cT1,cT2,cT3,"","","","","",0);
				piZplAlt = piZplAlt + 30;
			}

			// Desglose de Bases en Factura
			if (chkDesgloBas.isChecked() && plFac && !plSoloLee) {
				piInd++;
				cDatoSQL = MdShared.Repite("=", 11) + "(DESGLOSE BASES FACTURAS)" + MdShared.Repite("=", 12);
				gestorIMP.GrabaTmp("L",piInd,"",cDatoSQL,"T", "DESGLOSE BASES FACTURAS","","","","","","","",0);
				piZplAlt = piZplAlt + 30 ;
				piInd++;
				cDatoSQL = " TIP BASE   %IVA  IMP.IVA  BASE   %REQ  IMP.REQ ";
				gestorIMP.GrabaTmp("L",piInd,"s",cDatoSQL,"R","TIP", "BASE", "%IVA", "IMP.IVA", "BASE", "%REQ", "REQ","",0);
				piZplAlt = piZplAlt + 30;
				if (pdFBas0 != 0) {
					cDatoSQL = "Exto." + fFormataImp(pdFBas0, 4, 2);
					piInd++;
					cDatoSQL = MdShared.LPAD(cDatoSQL, 47) + " ";
					gestorIMP.GrabaTmp("L", piInd, "", cDatoSQL, "","","","","","","","","",0);
					piZplAlt = piZplAlt + 30;
				}
				if (pdFBasI1 != 0) {
					// Every field is cut to a fixed width: 5 + 7 + 6 + 9 + 7 + 6 + 8 = 48
					// characters.
					cDatoSQL = " (1) " + MdShared.LPAD(fFormataImp(pdFBasI1, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorI1, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFIva1, 4, 2), 9).substring(0, 9) + MdShared.LPAD(fFormataImp(pdFBasR1, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorR1, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFReq1, 4, 2), 8).substring(0, 8);
					piInd++;
					gestorIMP.GrabaTmp("L", piInd, "", cDatoSQL, "D","(1)", fFormataImp(pdFBasI1, 4, 2), fFormataImp(pdPorI1, 2, 2), fFormataImp(pdFIva1, 4, 2), fFormataImp(pdFBasR1, 4, 2), fFormataImp(pdPorR1, 2, 2), fFormataImp(pdFReq1, 4, 2), "",0);
					piZplAlt = piZplAlt + 30;
				}
				if (pdFBasI2 != 0) {
					cDatoSQL = " (2) " + MdShared.LPAD(fFormataImp(pdFBasI2, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorI2, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFIva2, 4, 2), 9).substring(0, 9) + MdShared.LPAD(fFormataImp(pdFBasR2, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorR2, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFReq2, 4, 2), 8).substring(0, 8);
					piInd++;
					gestorIMP.GrabaTmp("L", piInd, "", cDatoSQL, "D","(2)", fFormataImp(pdFBasI2, 4, 2), fFormataImp(pdPorI2, 2, 2), fFormataImp(pdFIva2, 4, 2), fFormataImp(pdFBasR2, 4, 2), fFormataImp(pdPorR2, 2, 2), fFormataImp(pdFReq2, 4, 2), "",0);
					piZplAlt = piZplAlt + 30;
				}
				if (pdFBasI3 != 0) {
					cDatoSQL = " (3) " + MdShared.LPAD(fFormataImp(pdFBasI3, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorI3, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFIva3, 4, 2), 9).substring(0, 9) + MdShared.LPAD(fFormataImp(pdFBasR3, 4, 2), 7).substring(0, 7) + MdShared.LPAD(fFormataImp(pdPorR3, 2, 2), 6).substring(0, 6) + MdShared.LPAD(fFormataImp(pdFReq3, 4, 2), 8).substring(0, 8);
					piInd++;
					gestorIMP.GrabaTmp("L", piInd, "", cDatoSQL, "D","(3)", fFormataImp(pdFBasI3, 4, 2), fFormataImp(pdPorI3, 2, 2), fFormataImp(pdFIva3, 4, 2), fFormataImp(pdFBasR3, 4, 2), fFormataImp(pdPorR3, 2, 2), fFormataImp(pdFReq3, 4, 2), "",0);
					piZplAlt = piZplAlt + 30;
				}
			}
		}
		catch (Exception e)
		{
		   	// Any failure stops the pass and only shows the message, so the totals keep whatever
		   	// had been accumulated up to that point.
		   	Aviso(e.getMessage());
		}
	}

    /**
     * Builds the settlement listing from every PedidosCab header, in fcFechaMov then fcHoraMov
     * order. For each document it totals the PedidosIVA lines and adds the result to per-type
     * accumulators. Unless plSoloLee is set, it also writes 40-character print lines through
     * gestorIMP.GrabaTmp. Any exception stops the pass, and whatever was accumulated or written up
     * to that point stays.
     */
    private void CargaDOCEpson() {

        try {

            String cVacio = "";
            String cQuery;

            // The document counters and amount accumulators go back to zero so a repeated call
            // does not add onto the previous run's figures.
            piFNum = 0;
            pdFImp = 0;
            pdFCob = 0;
            pdFEfec = 0;
            pdFBas = 0;
            pdFIva = 0;
            pdFReq = 0;
            pdFBas0 = 0;
            pdFBasI1 = 0;
            pdFBasI2 = 0;
            pdFBasI3 = 0;
            pdFIva1 = 0;
            pdFIva2 = 0;
            pdFIva3 = 0;
            pdFBasR1 = 0;
            pdFBasR2 = 0;
            pdFBasR3 = 0;
            pdFReq1 = 0;
            pdFReq2 = 0;
            pdFReq3 = 0;
            pdFDev = 0;

            piANum = 0;
            pdAImp = 0;
            pdACob = 0;
            pdAEfec = 0;
            pdABas = 0;
            pdAIva = 0;
            pdAReq = 0;
            pdABas0 = 0;
            pdABas1 = 0;
            pdABas2 = 0;
            pdABas3 = 0;
            pdAIva1 = 0;
            pdAIva2 = 0;
            pdAIva3 = 0;
            pdAReq1 = 0;
            pdAReq2 = 0;
            pdAReq3 = 0;
            pdADev = 0;

            piPNum = 0;
            pdPImp = 0;
            pdPCob = 0;
            pdPBas = 0;
            pdPIva = 0;
            pdPReq = 0;
            pdPBas0 = 0;
            pdPBas1 = 0;
            pdPBas2 = 0;
            pdPBas3 = 0;
            pdPIva1 = 0;
            pdPIva2 = 0;
            pdPIva3 = 0;
            pdPReq1 = 0;
            pdPReq2 = 0;
            pdPReq3 = 0;
            pdPDev = 0;

            pdNImp = 0;
            pdNBas = 0;

            pdSUMPAG = 0F;
            pdSUMEFE = 0F;
            pdSUMDOC = 0F;

            // dT1, dT2 and dT3 are the listing's own totals for document total, paid and cash.
            // They feed only the summary line.
            float dT1 = 0;
            float dT2 = 0;
            float dT3 = 0;

            float dTOTALDOC;
            float dTOTAL;

            String cDocu;
            String cDos;
            String cDocDoc;
            String cTotal;
            String cTipoDocu;
            String cNombre;
            String cPagado;
            String cEfectivo;

            float dPagado;
            float dEfectivo;
            float dBase, dCiva, dCreq, dBaseI0, dBaseI1, dBaseI2, dBaseI3;
            float dCiva1, dCiva2, dCiva3, dBaseR1, dBaseR2, dBaseR3;
            float dCreq1, dCreq2, dCreq3;
            boolean lNE;
            Cursor rdr1;
            Cursor rdr;

            // Counts the documents that pass the delivery-note filter, including cancelled ones.
            // It decides whether the column header and the summary are written.
            int iNumDoc = 0;

            cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc, fcCliente, fiDE," +
                    " fcFecha, fcNomFis, fcNomCom, fdFinImp, fdFinCiva, fdFinCreq, fdFianza, fdPagado, fdEfec" +
                    " FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";

            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cDos = " ";
                    lNE = false;

                    // The number is padded to 40 so the later substring(…, 40) can cut its tail
                    // from a fixed width.
                    cDocu = MdShared.LPAD(rdr1.getString(0), 40);
                    cTipoDocu = rdr1.getString(8);
                    cDocDoc = rdr1.getString(7).trim();

                    // A fcDos value of "1" puts a leading "*" on the printed row. The document
                    // number is then cut one character shorter to make room for it.
                    if (rdr1.getString(6).trim().equals("1")) cDos = "*";

                    if (cDocDoc.trim().equals("Nota Entrega")) lNE = true;

                    // Delivery notes are skipped unless their checkbox is ticked; every other document is processed
                    if (!chkNE.isChecked() && lNE) {
                        lNE = false;
                    } else {
                        lNE = true;
                    }

                    if (lNE) {

                        // The agent setting picks the name column: "1" takes fcNomCom, anything
                        // else takes fcNomFis.
                        if (oAgente.getNomCli().trim().equals("1")){
                            cNombre = rdr1.getString(13);
                        } else {
                            cNombre = rdr1.getString(12);
                        }

                        // If the chosen name trims to empty, fcNomFis is used instead.
                        if (cNombre.trim().equals(cVacio)) cNombre = rdr1.getString(12);

                        cNombre = MdShared.RPAD(cNombre, 50);
                        cNombre = Filtro(cNombre);

                        cTotal = MdShared.Repite(" ", 11);
                        cPagado = MdShared.Repite(" ", 11);
                        cEfectivo = MdShared.Repite(" ", 11);

                        // A cancelled document contributes zero to every amount and shows
                        // "Anulado" in the paid column. It still counts in iNumDoc and pdSUMDOC,
                        // but no per-type block below matches it.
                        if (cDocDoc.trim().equals("Anulado")) {
                            cEfectivo = MdShared.Repite(" ", 11);
                            dPagado = 0F;
                            dEfectivo = 0F;
                            dTOTALDOC = 0F;

                            cPagado = "Anulado";
                            cTotal = MdShared.Repite(" ", 11);

                        } else {

                            // For type "D" documents, paid and cash amounts are negated so that
                            // returns subtract from every total they reach.
                            dPagado = rdr1.getFloat(18);
                            if (cTipoDocu.trim().equals("D")) dPagado = 0 - dPagado;
                            // A zero amount leaves the column as 11 blanks instead of printing 0.
                            if (dPagado == 0) {
                            } else {
                                cPagado = fFormataImp(dPagado, 7, 2);
                            }

                            cEfectivo = MdShared.Repite(" ", 11);
                            dEfectivo = rdr1.getFloat(19);
                            if (cTipoDocu.trim().equals("D")) dEfectivo = 0 - dEfectivo;
                            if (dEfectivo == 0) {
                            } else {
                                cEfectivo = fFormataImp(dEfectivo, 7, 2);
                            }

                            dTOTAL = 0F;

                            dBaseI0 = 0F;
                            dBaseI1 = 0F;
                            dBaseI2 = 0F;
                            dBaseI3 = 0F;

                            dCiva1 = 0F;
                            dCiva2 = 0F;
                            dCiva3 = 0F;

                            dBaseR1 = 0F;
                            dBaseR2 = 0F;
                            dBaseR3 = 0F;

                            dCreq1 = 0F;
                            dCreq2 = 0F;
                            dCreq3 = 0F;

                            // Ejercicio, centre, terminal and number are inlined as text, while
                            // pedido and serie are bound as arguments. The number is formatted
                            // with the default locale, so a comma decimal separator is replaced by
                            // a dot for SQLite.
                            cQuery = "SELECT fdIvBas, fdIvCiva, fdIvCreq, fiIvTip, fdIvIva, fdIvReq FROM PedidosIVA" +
                                    " WHERE  PedidosIVA.fcIvPed = ?" +
                                    " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1)) +
                                    " AND PedidosIVA.fcIvSer = ?" +
                                    " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3)) +
                                    " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d", rdr1.getInt(4)) +
                                    " AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace(",", ".");

                            rdr = db.rawQuery(cQuery, new String[]{
                                    String.valueOf(rdr1.getString(0)),
                                    String.valueOf(rdr1.getString(2))});
                            if (rdr.moveToFirst()) {
                                do {

                                    dBase = rdr.getFloat(0);
                                    dCiva = rdr.getFloat(1);
                                    dCreq = rdr.getFloat(2);

                                    // dTOTAL is built before the "D" negation below, so it always
                                    // holds the unsigned sum. The sign is applied once to
                                    // dTOTALDOC afterwards.
                                    dTOTAL = MdShared.Redondea(dTOTAL + dBase + dCiva + dCreq,2);

                                    // Only the per-rate breakdown values are negated here. They
                                    // are the ones added into the signed accumulators.
                                    if (cTipoDocu.trim().equals("D")) {
                                        dBase = 0 - dBase;
                                        dCiva = 0 - dCiva;
                                        dCreq = 0 - dCreq;
                                    }

                                    // fiIvTip 0 adds to the base alone. Types 1 to 3 also record
                                    // their rates, IVA and recargo. Any other type reaches dTOTAL
                                    // only.
                                    if (rdr.getInt(3) == 0) {
                                        dBaseI0 = dBaseI0 + dBase;
                                    }

                                    if (rdr.getInt(3) == 1) {
                                        // The rate fields keep the last rate seen for that type
                                        // across all documents. The breakdown prints that single
                                        // rate next to the summed amounts.
                                        pdPorI1 = rdr.getFloat(4);
                                        pdPorR1 = rdr.getFloat(5);

                                        dBaseI1 = dBaseI1 + dBase;
                                        dCiva1 = dCiva1 + dCiva;

                                        // A base counts toward the recargo base only when its own
                                        // line carries a nonzero recargo amount.
                                        if (dCreq != 0) dBaseR1 = dBaseR1 + dBase;
                                        dCreq1 = dCreq1 + dCreq;
                                    }

                                    if (rdr.getInt(3) == 2) {
                                        pdPorI2 = rdr.getFloat(4);
                                        pdPorR2 = rdr.getFloat(5);

                                        dBaseI2 = dBaseI2 + dBase;
                                        dCiva2 = dCiva2 + dCiva;

                                        if (dCreq != 0) dBaseR2 = dBaseR2 + dBase;
                                        dCreq2 = dCreq2 + dCreq;
                                    }

                                    if (rdr.getInt(3) == 3) {
                                        pdPorI3 = rdr.getFloat(4);
                                        pdPorR3 = rdr.getFloat(5);

                                        dBaseI3 = dBaseI3 + dBase;
                                        dCiva3 = dCiva3 + dCiva;

                                        if (dCreq != 0) dBaseR3 = dBaseR3 + dBase;
                                        dCreq3 = dCreq3 + dCreq;
                                    }
                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            // The document total is the IVA-line total plus the header's fdFinImp,
                            // fdFinCiva, fdFinCreq and fdFianza. It is then negated for "D"
                            // documents.
                            dTOTALDOC = dTOTAL + rdr1.getFloat(14) +  rdr1.getFloat(15) + rdr1.getFloat(16) + rdr1.getFloat(17);
                            if (cTipoDocu.trim().equals("D")) dTOTALDOC = 0 - dTOTALDOC;

                            // cDocDoc is compared with distinct literals, so at most one of the
                            // four type blocks runs per document.
                            if (cDocDoc.trim().equals("Factura")) {
                                plFac = true;
                                piFNum = piFNum + 1;

                                // The running total goes through Redondea before the new amount is
                                // added, so the latest addition is not passed through it until the
                                // next document.
                                pdFImp = MdShared.Redondea(pdFImp,2) + dTOTALDOC;
                                pdFCob = MdShared.Redondea(pdFCob,2) + dPagado;
                                pdFEfec = MdShared.Redondea(pdFEfec,2) + dEfectivo;

                                pdFBas = pdFBas + dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdFIva = pdFIva + dCiva1 + dCiva2 + dCiva3;
                                pdFReq = pdFReq + dCreq1 + dCreq2 + dCreq3;

                                pdFBas0 = pdFBas0 + dBaseI0;
                                pdFBasI1 = pdFBasI1 + dBaseI1;
                                pdFBasI2 = pdFBasI2 + dBaseI2;
                                pdFBasI3 = pdFBasI3 + dBaseI3;

                                pdFIva1 = pdFIva1 + dCiva1;
                                pdFIva2 = pdFIva2 + dCiva2;
                                pdFIva3 = pdFIva3 + dCiva3;

                                pdFBasR1 = pdFBasR1 + dBaseR1;
                                pdFBasR2 = pdFBasR2 + dBaseR2;
                                pdFBasR3 = pdFBasR3 + dBaseR3;

                                pdFReq1 = pdFReq1 + dCreq1;
                                pdFReq2 = pdFReq2 + dCreq2;
                                pdFReq3 = pdFReq3 + dCreq3;

                                // pdFDev receives the already negated total, so it accumulates the
                                // invoice returns as a negative sum.
                                if (cTipoDocu.trim().equals("D")) {
                                    plFDev = true;
                                    pdFDev = pdFDev + dTOTALDOC;
                                }
                            }

                            if (cDocDoc.trim().equals("Albaran")) {
                                plAlb = true;

                                piANum = piANum + 1;

                                pdAImp = MdShared.Redondea(pdAImp,2) + dTOTALDOC;
                                pdACob = MdShared.Redondea(pdACob,2) + dPagado;
                                pdAEfec = MdShared.Redondea(pdAEfec,2) + dEfectivo;

                                pdABas = pdABas + dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdAIva = pdAIva + dCiva1 + dCiva2 + dCiva3;
                                pdAReq = pdAReq + dCreq1 + dCreq2 + dCreq3;

                                pdABas0 = pdABas0 + dBaseI0;
                                pdABas1 = pdABas1 + dBaseI1;
                                pdABas2 = pdABas2 + dBaseI2;
                                pdABas3 = pdABas3 + dBaseI3;

                                pdAIva1 = pdAIva1 + dCiva1;
                                pdAIva2 = pdAIva2 + dCiva2;
                                pdAIva3 = pdAIva3 + dCiva3;

                                pdAReq1 = pdAReq1 + dCreq1;
                                pdAReq2 = pdAReq2 + dCreq2;
                                pdAReq3 = pdAReq3 + dCreq3;

                                if (cTipoDocu.trim().equals("D")) {
                                    plADev = true;
                                    pdADev = pdADev + dTOTALDOC;
                                }
                            }

                            // Orders keep no cash accumulator. Their cash still reaches dT3 and
                            // pdSUMEFE below.
                            if (cDocDoc.trim().equals("Pedido")) {
                                plPed = true;
                                piPNum = piPNum + 1;

                                pdPImp = MdShared.Redondea(pdPImp,2) + dTOTALDOC;
                                pdPCob = MdShared.Redondea(pdPCob,2) + dPagado;

                                pdPBas = pdPBas + dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
                                pdPIva = pdPIva + dCiva1 + dCiva2 + dCiva3;
                                pdPReq = pdPReq + dCreq1 + dCreq2 + dCreq3;

                                pdPBas0 = pdPBas0 + dBaseI0;
                                pdPBas1 = pdPBas1 + dBaseI1;
                                pdPBas2 = pdPBas2 + dBaseI2;
                                pdPBas3 = pdPBas3 + dBaseI3;

                                pdPIva1 = pdPIva1 + dCiva1;
                                pdPIva2 = pdPIva2 + dCiva2;
                                pdPIva3 = pdPIva3 + dCiva3;

                                pdPReq1 = pdPReq1 + dCreq1;
                                pdPReq2 = pdPReq2 + dCreq2;
                                pdPReq3 = pdPReq3 + dCreq3;

                                if (cTipoDocu.trim().equals("D")) {
                                    plPDev = true;
                                    pdPDev = pdPDev + dTOTALDOC;
                                }
                            }

                            // Delivery notes keep only a count, a total and a base. They get no
                            // tax split.
                            if (cDocDoc.trim().equals("Nota Entrega")) {
                                plNE = true;
                                piNNum = piNNum + 1;

                                pdNImp = MdShared.Redondea(pdNImp,2) + dTOTALDOC;
                                pdNBas = pdNBas + dBaseI0 + dBaseI1 + dBaseI2 + dBaseI3;
                            }

                            cTotal = MdShared.Repite(" ", 11);
                            if (dTOTALDOC == 0) {
                            } else {
                                cTotal = fFormataImp(dTOTALDOC, 7, 2);
                            }
                        }

                        // In read-only mode the totals are still accumulated, but no print line is
                        // written.
                        if (!plSoloLee) {
                            // The column header is written once, just before the first printed
                            // document.
                            if (iNumDoc == 0) {
                                // Each written line takes the next piInd. The counter is not reset
                                // here, so lines continue after whatever index earlier output
                                // left.
                                piInd += 1;
                                String cDato = "";
                                cDato = "   DOCUMENTO    TOTAL   PAGADO  EFECTIVO";

                                gestorIMP.GrabaTmp("L",
                                        piInd,
                                        "s",
                                        cDato,
                                        "DOCUMENTO",
                                        "TOTAL",
                                        "PAGADO",
                                        "EFECTIVO",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        0);
                            }

                            if (chkNombre.isChecked()) {

                                // The name line is a space, 38 characters of name (cut or padded)
                                // and a space, 40 in all.
                                String cDato = Filtro(cNombre);
                                String cDato1;
                                if (cDato.length() > 38) {
                                    cDato1 = " " + cDato.substring(0, 38) + " ";
                                } else {
                                    cDato1 = " " + MdShared.RPAD(cDato, 38) + " ";
                                }

                                piInd += 1;
                                if (cDato1.length() > 40) cDato1 = cDato1.substring(0, 40);

                                gestorIMP.GrabaTmp("L",
                                        piInd,
                                        "",
                                        cDato1,
                                        cDato1,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        0);
                            }

                            piInd += 1;

                            // On the 40-wide padded number, this keeps characters 18–39 (22
                            // characters) for a starred row. Otherwise it keeps 17–39 (23
                            // characters), leaving room for the leading "*".
                            if (cDocu.length() > 23){
                                if (cDos.equals("*")){
                                    cDocu = cDocu.substring(18, 40);
                                } else {
                                    cDocu = cDocu.substring(17, 40);
                                }
                            }

                            // The number is then limited to 16 characters.
                            if (cDocu.length() > 16){
                                cDocu = cDocu.trim();
                                cDocu = cDocu.substring(0, 16);
                            }

                            // The three amount fields end up 8, 7 and 8 wide. With the 1-character
                            // mark and the 16-character number, that gives 1 + 16 + 8 + 7 + 8 =
                            // 40.
                            cTotal = MdShared.RPAD(cTotal, 8);
                            cPagado = MdShared.RPAD(cPagado, 7);
                            cEfectivo = MdShared.RPAD(cEfectivo, 9);

                            if (cTotal.length() > 8) cTotal = cTotal.substring(0, 8);
                            if (cPagado.length() > 7) cPagado = cPagado.substring(0, 7);
                            if (cEfectivo.length() > 9) cEfectivo = cEfectivo.substring(0, 8);

                            cTotal = MdShared.LPAD(cTotal, 8);
                            cPagado = MdShared.LPAD(cPagado, 7);
                            cEfectivo = MdShared.LPAD(cEfectivo, 8);

                            String cDato = cDos + cDocu + cTotal + cPagado + cEfectivo;
                            // Cutting and then padding keeps every detail line exactly 40
                            // characters wide.
                            if (cDato.length() > 40) cDato = cDato.substring(0, 40);

                            String cDato1 = cDato + MdShared.Repite(" ", 40 - cDato.length());
                            gestorIMP.GrabaTmp("L",
                                    piInd,
                                    "",
                                    cDato1,
                                    cDos + cVacio + cDocu,
                                    cTotal,
                                    cPagado,
                                    cEfectivo,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    0);
                        }

                        // Totals and counters are updated for every listed document, whether or
                        // not lines are printed.
                        iNumDoc = iNumDoc + 1;
                        dT1 = MdShared.Redondea(dT1 + dTOTALDOC,2);
                        dT2 = MdShared.Redondea(dT2 + dPagado,2);
                        dT3 = MdShared.Redondea(dT3 + dEfectivo,2);

                        pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + dPagado;
                        pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + dEfectivo;
                        // pdSUMDOC counts documents even though it is a float.
                        pdSUMDOC = pdSUMDOC + 1;
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // The separator and summary appear only when at least one document was listed.
            if (iNumDoc != 0) {

                if (!plSoloLee) {
                    String cDato;

                    piInd += 1;
                    // 20 blanks then 20 dashes (40 characters) rule off the amount columns.
                    cDato = MdShared.Repite(" ", 20) + MdShared.Repite("-", 20);

                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            0);

                    cTotal = MdShared.Repite(" ", 11);
                    cPagado = MdShared.Repite(" ", 11);
                    cEfectivo = MdShared.Repite(" ", 11);

                    if (dT1 != 0) cTotal = fFormataImp(dT1, 7, 2);
                    if (dT2 != 0) cPagado = fFormataImp(dT2, 7, 2);
                    if (dT3 != 0) cEfectivo = fFormataImp(dT3, 7, 2);

                    cTotal = MdShared.RPAD(cTotal, 8);
                    cPagado = MdShared.RPAD(cPagado, 8);
                    cEfectivo = MdShared.RPAD(cEfectivo, 8);

                    if (cTotal.length() > 8) cTotal = cTotal.substring(0, 8);
                    if (cPagado.length() > 8) cPagado = cPagado.substring(0, 8);
                    if (cEfectivo.length() > 8) cEfectivo = cEfectivo.substring(0, 8);

                    cTotal = MdShared.RPAD(cTotal, 7);
                    cPagado = MdShared.RPAD(cPagado, 7);
                    cEfectivo = MdShared.RPAD(cEfectivo, 8);

                    // %2d right-aligns the count before trimming, so 7 documents give "Doc.  7".
                    // The amounts follow after "TOT.", separated by single spaces.
                    cDato = MdShared.LPAD("Doc. " + String.format(Locale.getDefault(),"%2d", iNumDoc), 14);
                    cDato = cDato.trim() + " TOT. " + cTotal.trim() + " " + cPagado.trim() + " " + cEfectivo.trim();

                    piInd += 1;
                    // The summary is padded or cut to exactly 40 characters.
                    cDato = MdShared.RPAD(cDato, 40);
                    if (cDato.length() > 40) cDato = cDato.substring(0, 40);

                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "Documentos " + String.format(Locale.getDefault(),"%2d", iNumDoc),
                            cTotal,
                            cPagado,
                            cEfectivo,
                            "",
                            "",
                            "",
                            "",
                            "",
                            0);
                }
            }

            // The tax breakdown is printed only when the box is ticked, at least one invoice set
            // plFac, and the run is not read-only.
            if (chkDesgloBas.isChecked() && plFac && !plSoloLee) {
                String cDato;

                piInd += 1;
                // 7 "=" + 25 characters of title + 8 "=" makes exactly 40.
                cDato = MdShared.Repite("=", 7) + "(DESGLOSE BASES FACTURAS)" + MdShared.Repite("=", 8);
                if (cDato.length() > 40) cDato = cDato.substring(0, 40);

                gestorIMP.GrabaTmp("L",
                        piInd,
                        "",
                        cDato,
                        "T",
                        "DESGLOSE BASES FACTURAS",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        0);

                piInd += 1;
                // This heading is already 40 characters. Its words line up with the field widths
                // of the breakdown rows below.
                cDato = "TIP BASE  %IVA IMP.IVA BASE %REQ IMP.REQ";
                if (cDato.length() > 40) cDato = cDato.substring(0, 40);

                gestorIMP.GrabaTmp("L",
                        piInd,
                        "s",
                        cDato,
                        "R",
                        "TIP",
                        "BASE",
                        "%IVA",
                        "IMP.IVA",
                        "BASE",
                        "%REQ",
                        "REQ",
                        "",
                        0);

                // The type 0 base gets its own row only when it is nonzero. The row is padded to
                // 39 plus a trailing space.
                if (pdFBas0 != 0) {
                    cDato = "Exto." + fFormataImp(pdFBas0, 4, 2);

                    piInd += 1;
                    cDato = MdShared.LPAD(cDato, 39) + " ";

                    if (cDato.length() > 40) cDato = cDato.substring(0, 40);

                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            0);
                }

                // Each rate row is written only when its invoice base is nonzero. A rate with only
                // recargo amounts is therefore not shown.
                if (pdFBasI1 != 0) {
                    piInd += 1;
                    // The field widths 4 + 5 + 1 + 5 + 7 + 1 + 5 + 5 + 1 + 6 make 40. Each pad is
                    // at least as wide as its substring, so the cut stays in range.
                    cDato = "(1) " +
                            MdShared.RPAD(fFormataImp(pdFBasI1, 4, 2), 6).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdPorI1, 2, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdFIva1, 4, 2), 8).substring(0,7) + " " +
                            MdShared.LPAD(fFormataImp(pdFBasR1, 4, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdPorR1, 2, 2), 5).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdFReq1, 4, 2), 7).substring(0,6);

                    // Besides the fixed-width text, the unpadded values are passed as separate
                    // fields with "D" and the row label.
                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "D",
                            "(1)",
                            fFormataImp(pdFBasI1, 4, 2),
                            fFormataImp(pdPorI1, 2, 2),
                            fFormataImp(pdFIva1, 4, 2),
                            fFormataImp(pdFBasR1, 4, 2),
                            fFormataImp(pdPorR1, 2, 2),
                            fFormataImp(pdFReq1, 4, 2),
                            "",
                            0);
                }

                if (pdFBasI2 != 0) {
                    piInd += 1;
                    cDato = "(2) " +
                            MdShared.LPAD(fFormataImp(pdFBasI2, 4, 2), 6).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdPorI2, 2, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdFIva2, 4, 2), 8).substring(0,7) + " " +
                            MdShared.LPAD(fFormataImp(pdFBasR2, 4, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdPorR2, 2, 2), 5).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdFReq2, 4, 2), 7).substring(0,6);

                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "D",
                            "(2)",
                            fFormataImp(pdFBasI2, 4, 2),
                            fFormataImp(pdPorI2, 2, 2),
                            fFormataImp(pdFIva2, 4, 2),
                            fFormataImp(pdFBasR2, 4, 2),
                            fFormataImp(pdPorR2, 2, 2),
                            fFormataImp(pdFReq2, 4, 2),
                            "",
                            0);
                }

                if (pdFBasI3 != 0) {
                    piInd += 1;
                    cDato = "(3) " +
                            MdShared.LPAD(fFormataImp(pdFBasI3, 4, 2), 6).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdPorI3, 2, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdFIva3, 4, 2), 8).substring(0,7) + " " +
                            MdShared.LPAD(fFormataImp(pdFBasR3, 4, 2), 5).substring(0,5) +
                            MdShared.LPAD(fFormataImp(pdPorR3, 2, 2), 5).substring(0,5) + " " +
                            MdShared.LPAD(fFormataImp(pdFReq3, 4, 2), 7).substring(0,6);

                    gestorIMP.GrabaTmp("L",
                            piInd,
                            "",
                            cDato,
                            "D",
                            "(3)",
                            fFormataImp(pdFBasI3, 4, 2),
                            fFormataImp(pdPorI3, 2, 2),
                            fFormataImp(pdFIva3, 4, 2),
                            fFormataImp(pdFBasR3, 4, 2),
                            fFormataImp(pdPorR3, 2, 2),
                            fFormataImp(pdFReq3, 4, 2),
                            "",
                            0);
                }
            }

        } catch (Exception ex) {
            // Any failure, including an unexpected null column or a substring out of range, ends
            // the whole pass and shows only its message.
            Aviso(ex.getMessage());
        }
    }

    /**
     * Writes the previous-collections section for the current agent in a 60-column layout. After
     * it come totals and the list of collected pagarés.
     */
    private void CargaCOB() {
        float TOTPAG = 0, TOTEFE = 0;
        String SQL, STR_L, STR_Tmp1, STR_Tmp2, STR_Tmp3, STR_Tmp4;
        int N;
        float dEf;
        Cursor oCur;
        try {
            STR_L = " ";
            N = 0;
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;

            // The agent code is zero-padded to three digits, so 7 becomes "007", to match how
            // fiCobAgente is compared in this query.
            SQL = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod FROM Cobros WHERE fiCobAgente = " + String.format(Locale.getDefault(),"%03d",oAgente.getCodigo());
            oCur = db.rawQuery(SQL, null);
            boolean plPag = true;
            if (oCur.moveToFirst()) {
                do {
                    // The section header goes out only before the first row. With no rows there is
                    // no header, no totals and no pagarés list.
                    if (N == 0) {
                        piInd++;
                        STR_L = MdShared.Repite("=",20)+"(COBROS ANTERIORES)"+MdShared.Repite("=",21);
                        gestorIMP.GrabaTmp("M",piInd,"",STR_L,"T","COBROS ANTERIORES","","","","","","","",0);
                        if (chkDesgloDoc.isChecked()) {
                            piInd++;
                            STR_L = "         DOCUMENTO                        PAGADO   EFECTIVO ";
                            gestorIMP.GrabaTmp("M",piInd,"s",STR_L,"DOCUMENTO","PAGADO","EFECTIVO","","","","","","",0);
                        }
                    }
                    STR_Tmp2 = " ";
                    STR_Tmp1 = oCur.getString(0);
                    STR_Tmp1 = MdShared.LPAD(STR_Tmp1.trim(),40);
                    plPag = oCur.getString(2).trim().equals("1");
                    if (plPag) {
                        STR_Tmp2 = "*";
                    }
                    STR_Tmp3 = MdShared.Repite(" ", 11);
                    float dCo = oCur.getFloat(3);
                    // Rounding before the zero test makes tiny float residues print as blanks
                    // instead of 0.00.
                    dCo = MdShared.Redondea(dCo, 2);
                    if (dCo != 0) {
                        STR_Tmp3 = fFormataImp(dCo, 7, 2);
                    }

                    STR_Tmp4 = MdShared.Repite(" ", 11);
                    dEf =  oCur.getFloat(4);
                    dEf = MdShared.Redondea(dEf, 2);
                    if (dEf != 0) {
                        STR_Tmp4 = fFormataImp(dEf, 7, 2);
                    }

                    if (chkNombre.isChecked()) {
                        SQL = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = ?";
                        Cursor oClient = db.rawQuery(SQL, new String[]{String.valueOf(oCur.getString(5))});
                        STR_L = "";
                        String cNomCli = "";
                        if (oClient.moveToFirst()) {
                            cNomCli = oClient.getString(1);
                            if (cNomCli.trim().equals("")) cNomCli = oClient.getString(0);
                            STR_L = oCur.getString(5) + " " + Filtro(cNomCli);
                            if (STR_L.length() > 60) STR_L = STR_L.substring(0,60);
                        }
                        oClient.close();
                        // A name line is written even when the client is not found. In that case
                        // STR_L is empty.
                        gestorIMP.GrabaTmp("M",++piInd,"",STR_L,oCur.getString(5)+" "+Filtro(cNomCli),"","","","","","","","",0);
                    }

                    // 1 + 25 + 1 + 11 + two 11-wide amounts gives 60 columns. substring(15,40)
                    // needs STR_Tmp1 to be at least 40 long. Otherwise it throws, and the catch
                    // drops the rest of the section.
                    STR_L = STR_Tmp2+STR_Tmp1.substring(15,40)+" "+MdShared.Repite(" ", 11)+STR_Tmp3+STR_Tmp4;
                    piInd++;
                    gestorIMP.GrabaTmp("M",piInd,"",STR_L,STR_Tmp2+STR_Tmp1.substring(15,40),STR_Tmp3,STR_Tmp4,"","","","","","",0);
                    plCob = true;
                    piCNum++;
                    // These fields are reset at the top of each call and hold the count and sums
                    // for this section only.
                    pdCCob = MdShared.Redondea(pdCCob,2)+dCo;
                    pdCEfec = MdShared.Redondea(pdCEfec,2)+dEf;
                    N++;
                    TOTPAG = MdShared.Redondea(TOTPAG+dCo,2);
                    TOTEFE = MdShared.Redondea(TOTEFE+dEf,2);

                    // pdSUMPAG, pdSUMEFE and pdSUMCOB are not reset here, so they keep adding
                    // across calls.
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG+dCo,2) ;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE+dEf,2) ;
                    pdSUMCOB++ ;
                } while (oCur.moveToNext());

            }
            oCur.close();
            if (N != 0) {
                piInd++;
                STR_L = MdShared.Repite(" ",27)+MdShared.Repite("-",33);
                gestorIMP.GrabaTmp("M",piInd,"",STR_L,"","","","","","","","","",0);
                STR_L = MdShared.Repite(" ", 11);
                STR_Tmp3 = STR_L;
                STR_Tmp4 = STR_L;
                if (TOTPAG != 0) STR_Tmp3 = fFormataImp(TOTPAG, 7, 2);
                if (TOTEFE != 0) STR_Tmp4 = fFormataImp(TOTEFE, 7, 2);
                // The count is right-aligned in 3 characters, for example 5 gives "  5".
                STR_L = "Documentos " + String.format(Locale.getDefault(),"%3d",N);
                // 14 + 13 + 11 + 11 + 11 = 60 columns, matching the row layout.
                STR_Tmp2 = MdShared.RPAD(STR_L,14)+"      TOTALES"+MdShared.Repite(" ", 11)+ STR_Tmp3 + STR_Tmp4;
                piInd++;
                gestorIMP.GrabaTmp("M",piInd,"",STR_Tmp2,"Documentos " + String.format(Locale.getDefault(),"%3d",N),STR_Tmp3,STR_Tmp4,"","","","","","",0);
                // Pagarés are listed only when at least one collection was printed. Columns 2, 3
                // and 4 are read by position, so they depend on the column order of Pagares.
                SQL = "SELECT * FROM Pagares";
                Cursor oPag = db.rawQuery(SQL, null);
                boolean plDoc = false;
                if (oPag.moveToFirst()) {
                    do{
                        if (!plDoc) {
                            plDoc = true;
                            piInd++;
                            STR_L = "     - PAGARES RECOGIDOS -  ";
                            gestorIMP.GrabaTmp("M",piInd,"",STR_L,"T","PAGARES RECOGIDOS","","","","","","","",0);
                            piInd++;
                            STR_L = MdShared.RPAD("NUMERO",15)+" "+MdShared.RPAD("FECHA",10)+" "+MdShared.RPAD("IMPORTE",10);
                            if (STR_L.length() > 60) STR_L = STR_L.substring(0,60);
                            gestorIMP.GrabaTmp("M",piInd,"s",STR_L,"NUMERO","FECHA","IMPORTE","","","","","","",0);
                        }
                        dEf = oPag.getFloat(4);
                        STR_L = MdShared.RPAD(oPag.getString(2), 15)+" "+ MdShared.RPAD(oPag.getString(3), 10) + " " + fFormataImp(dEf, 7, 2);
                        piInd++;
                        if (STR_L.length() > 60) STR_L = STR_L.substring(0,60);
                        gestorIMP.GrabaTmp("M",piInd,"",STR_L,MdShared.RPAD(oPag.getString(2), 15),MdShared.RPAD(oPag.getString(3), 10), fFormataImp(dEf, 7, 2),"","","","","","",0);
                    } while (oPag.moveToNext());
                }
                oPag.close();
            }
        } catch (Exception e) { //Catch de la excepción general
            Aviso(e.getMessage());
        }

    }

    /**
     * The same section in a 48-column layout, without the pagarés list. It also adds to piZplAlt
     * for each line written.
     */
    private void CargaCOB2() {
        float TOTPAG = 0, TOTEFE = 0;
        String SQL, STR_L, STR_Tmp1, STR_Tmp2, STR_Tmp3, STR_Tmp4;
        int N;
        float dEf;
        Cursor oCur;
        try {
            STR_L = " ";
            N = 0;
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;

            SQL = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod FROM Cobros WHERE fiCobAgente = " + String.format(Locale.getDefault(),"%03d",oAgente.getCodigo());
            oCur = db.rawQuery(SQL, null);
            boolean plPag = true;
            if (oCur.moveToFirst()) {
                do {
                    if (N == 0) {
                        piInd++;
                        // 1 + 13 + 19 + 14 + 1 = 48 columns, the width of this layout. The
                        // 60-column header in CargaCOB is 20 + 19 + 21.
                        STR_L = " " + MdShared.Repite("=",13)+"(COBROS ANTERIORES)"+MdShared.Repite("=",14) + " " ;
                        gestorIMP.GrabaTmp("M",piInd,"",STR_L,"T","COBROS ANTERIORES","","","","","","","",0);
                        // piZplAlt grows by 30 for every line written here, so it tracks the
                        // height of what this section prints.
                        piZplAlt = piZplAlt + 30;
                        if (chkDesgloDoc.isChecked()) {
                            piInd++;
                            STR_L = "    DOCUMENTO                 PAGADO   EFECTIVO ";
                            gestorIMP.GrabaTmp("M",piInd,"s",STR_L,"DOCUMENTO","PAGADO","EFECTIVO","","","","","","",0);
                            piZplAlt = piZplAlt + 30;
                        }
                    }
                    STR_Tmp2 = " ";
                    STR_Tmp1 = oCur.getString(0);
                    STR_Tmp1 = MdShared.LPAD(STR_Tmp1.trim(),40);
                    plPag = oCur.getString(2).trim().equals("1");
                    if (plPag) {
                        STR_Tmp2 = "*";
                    }
                    STR_Tmp3 = MdShared.Repite(" ", 11);
                    float dCo = oCur.getFloat(3);
                    if (dCo != 0) {
                        STR_Tmp3 = fFormataImp(dCo, 7, 2);
                    }

                    STR_Tmp4 = MdShared.Repite(" ", 11);
                    dEf =  oCur.getFloat(4);
                    if (dEf != 0) {
                        STR_Tmp4 = fFormataImp(dEf, 7, 2);
                    }
                    if (chkNombre.isChecked()) {

                        SQL = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = ?";

                        Cursor oClient = db.rawQuery(SQL, new String[]{String.valueOf(oCur.getString(5))});
                        STR_L = "";
                        String cNomCli = "";
                        if (oClient.moveToFirst()) {
                            cNomCli = oClient.getString(1);
                            if (cNomCli.trim().equals("")) cNomCli = oClient.getString(0);
                            STR_L = oCur.getString(5) + " " + Filtro(cNomCli);
                            // The name is cut to 48 and padded back to 48. The second pad makes an
                            // unknown client a full blank line as well.
                            if (STR_L.length() > 48) STR_L = STR_L.substring(0,48);
                            STR_L = MdShared.RPAD(STR_L, 48);
                        }
                        oClient.close();
                        STR_L = MdShared.RPAD(STR_L, 48);
                        gestorIMP.GrabaTmp("M",++piInd,"",STR_L,oCur.getString(5)+" "+Filtro(cNomCli),"","","","","","","","",0);
                        piZplAlt = piZplAlt + 30;
                    }

                    // Each amount is fitted to exactly 8 characters and then a space is added,
                    // giving 9. The 11-blank placeholder is cut to 8 this way too.
                    STR_Tmp3 = MdShared.RPAD(STR_Tmp3, 8) + " ";
                    STR_Tmp4 = MdShared.RPAD(STR_Tmp4, 8) + " ";

                    // The document is left-padded to 40 characters, so it is always longer than
                    // 29. Cutting from 12 with the "*" marker or from 11 without keeps marker plus
                    // document at 29 characters: 1+28 or 0+29.
                    if (STR_Tmp1.length() > 29) {
                        if (STR_Tmp2.equals("*")) {
                            STR_Tmp1 = STR_Tmp1.substring(12,40);
                        } else {
                            STR_Tmp1 = STR_Tmp1.substring(11,40);
                        }
                    }
                    if (STR_Tmp3.length() > 8) STR_Tmp3 = STR_Tmp3.substring(0,8);
                    if (STR_Tmp4.length() > 8) STR_Tmp4 = STR_Tmp4.substring(0,8);

                    STR_Tmp3 = MdShared.LPAD(STR_Tmp3, 8) + " ";
                    STR_Tmp4 = MdShared.LPAD(STR_Tmp4, 8) + " ";

                    STR_L = STR_Tmp2+STR_Tmp1;
                    // 29 columns plus a space, plus two 9-character amounts, gives the 48-column
                    // line.
                    STR_L = MdShared.LPAD(STR_L, 29) + " ";

                    STR_L = STR_L+STR_Tmp3+STR_Tmp4;
                    piInd++;
                    gestorIMP.GrabaTmp("M",piInd,"",STR_L,STR_Tmp2+STR_Tmp1,STR_Tmp3,STR_Tmp4,"","","","","","",0);
                    piZplAlt = piZplAlt + 30;
                    plCob = true;
                    piCNum++;
                    pdCCob = MdShared.Redondea(pdCCob,2)+dCo;
                    pdCEfec = MdShared.Redondea(pdCEfec,2)+dEf;
                    N++;
                    TOTPAG = TOTPAG+dCo;
                    TOTEFE = TOTEFE+dEf;

                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dCo;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dEf;
                    pdSUMCOB++ ;
                } while (oCur.moveToNext());

            }
            oCur.close();
            if (N != 0) {
                piInd++;
                // 28 spaces plus 20 dashes gives a rule 48 columns wide.
                STR_L = MdShared.Repite(" ",28)+MdShared.Repite("-",20);
                gestorIMP.GrabaTmp("M",piInd,"",STR_L,"","","","","","","","","",0);
                piZplAlt = piZplAlt + 30;
                STR_Tmp3 = MdShared.Repite(" ", 11);
                STR_Tmp4 = MdShared.Repite(" ", 11);
                if (TOTPAG != 0) STR_Tmp3 = fFormataImp(TOTPAG, 7, 2);
                if (TOTEFE != 0) STR_Tmp4 = fFormataImp(TOTEFE, 7, 2);
                STR_Tmp3 = MdShared.RPAD(STR_Tmp3, 8) + " ";
                STR_Tmp4 = MdShared.RPAD(STR_Tmp4, 8) + " ";
                if (STR_Tmp3.length() > 8) STR_Tmp3 = STR_Tmp3.substring(0,8);
                if (STR_Tmp4.length() > 8) STR_Tmp4 = STR_Tmp4.substring(0,8);
                STR_Tmp3 = MdShared.LPAD(STR_Tmp3, 8) + " ";
                STR_Tmp4 = MdShared.LPAD(STR_Tmp4, 8) + " ";

                STR_L = "Documentos " + String.format(Locale.getDefault(),"%3d",N);
                // 14 + 16 + 9 + 9 = 48, so the totals line lines up with the amount columns above.
                STR_Tmp2 = MdShared.RPAD(STR_L,14) + "      TOTALES   " + STR_Tmp3 + STR_Tmp4;
                piInd++;
                gestorIMP.GrabaTmp("M",piInd,"",STR_Tmp2,"Documentos " + String.format(Locale.getDefault(),"%3d",N),STR_Tmp3,STR_Tmp4,"","","","","","",0);
                piZplAlt = piZplAlt + 30;
            }
        } catch (Exception e) { //Catch de la excepción general
            Aviso(e.getMessage());
        }

    }

    private void CargaCOBEpson() {
        String cSQL, cNom, cRaya, cDos, cDato,cDato1,cDocu, cFormato;
        Cursor rdrCobros, rdrNom;
        int iAncho, iNumDoc;
        float dPagado, dEfectivo, dT2, dT3;

        String cPagado, cEfectivo ,cT2, cT3;
        cNom="";cRaya = "=";
        cFormato = "%3d";
        try {
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;
            // dT2 and dT3 are plain, unrounded sums used only for this section's footer.
            dT2 = 0;
            dT3 = 0;
            iAncho = 40;
            iNumDoc = 0;
            cSQL = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod " +
                "FROM Cobros WHERE fiCobAgente = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            rdrCobros = db.rawQuery(cSQL, null);
            if (rdrCobros.moveToFirst()) {
                do {
                    // Section title and optional column header go out only before the first row,
                    // so an agent with no collections gets no section at all.
                    if (iNumDoc == 0) {
                        piInd++;
                        cDato = " " + MdShared.Repite(cRaya, 10) + "(COBROS ANTERIORES)" + MdShared.Repite(cRaya, 11) + " ";
                        gestorIMP.GrabaTmp("M", piInd, "", cDato, "T", "COBROS ANTERIORES", "", "", "", "", "", "", "", 0);
                        if (chkDesgloDoc.isChecked()) {
                            piInd++;
                            cDato = "    DOCUMENTO       PAGADO   EFECTIVO   ";
                            // Header is cut to the 40-column width.
                            if (cDato.length() > iAncho) {
                                cDato = cDato.substring(0, iAncho);
                            }
                            gestorIMP.GrabaTmp("M", piInd, "s", cDato, "DOCUMENTO", "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0);
                        }
                    }
                    cDos = " ";
                    cDocu = rdrCobros.getString(0);
                    cDocu = MdShared.LPAD(cDocu.trim(), 20);
                    // A fcCobDos value of "1" marks the row with a leading "*".
                    if (rdrCobros.getString(2).trim().equals("1")) {
                        cDos = "*";
                    }
                    cPagado = MdShared.Repite(" ", 11);
                    dPagado = rdrCobros.getFloat(3);
                    // Zero amounts print as blanks, not as 0.00.
                    if (dPagado != 0) {
                        cPagado = fFormataImp(dPagado, 7, 2);
                    }
                    cEfectivo = MdShared.Repite(" ", 11);
                    dEfectivo = rdrCobros.getFloat(4);
                    if (dEfectivo != 0) {
                        cEfectivo = fFormataImp(dEfectivo, 7, 2);
                    }

                    //NOMBRE DEL CLIENTE O NOMBRE COMERCIAL///////////////////////////////////
                    if (chkNombre.isChecked()) {
                        cSQL = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = '" + rdrCobros.getString(5) + "'";
                        rdrNom = db.rawQuery(cSQL, null);
                        // If the client is not found, a 40-blank line is still written, and cNom
                        // stays empty.
                        cDato ="";
                        cNom = "";
                        if (rdrNom.moveToFirst()) {
                            // Prefers fcCliNomCom and falls back to fcCliNomFis when that is
                            // blank.
                            cNom = rdrNom.getString(1);
                            if(cNom.trim().equals("")){
                               cNom = rdrNom.getString(0);
                            }


                            cDato1 = cDato + rdrCobros.getString(5) + " " + Filtro(cNom);
                            if(cDato1.length()>40){
                               cDato1= cDato1.substring(0,40);
                            }
                            cDato = MdShared.RPAD(cDato1, 40);
                        }
                        rdrNom.close();
                        cDato = MdShared.RPAD(cDato, 40);
                        piInd++;

                        gestorIMP.GrabaTmp("M", piInd, "", cDato, rdrCobros.getString(5) + " " + Filtro(cNom), "", "", "", "", "", "", "", "", 0);
                    }
                    //FIN NOMBRE EL CLIENTE///////////////////////////////////////////////////////////
                    cPagado = MdShared.RPAD(cPagado, 8) + " ";
                    cEfectivo = MdShared.RPAD(cEfectivo, 8) + " ";
                    // Keeps 28 or 29 characters from index 11 or 12 on, which needs cDocu to be at
                    // least 40 long.
                    if (cDocu.length() > 29) {
                        if (cDos.equals("*")) {
                            cDocu = cDocu.substring(12, 40);
                        } else {
                            cDocu = cDocu.substring(11, 40);
                        }
                    }
                    if (cPagado.length() > 8) {
                        cPagado = cPagado.substring(0, 8);
                    }
                    if (cEfectivo.length() > 8) {
                        cEfectivo = cEfectivo.substring(0, 8);
                    }
                    // Pad, cut to 8, re-pad and trim: a zero amount starts as 11 blanks and ends
                    // as an empty string, then 9 or 11 blanks below.
                    cPagado = MdShared.LPAD(cPagado, 8) + " ";
                    cEfectivo = MdShared.LPAD(cEfectivo, 8) + " ";
                    cPagado = cPagado.trim();
                    cPagado = MdShared.LPAD(cPagado, 9);
                    cEfectivo = cEfectivo.trim();
                    cEfectivo = MdShared.LPAD(cEfectivo, 11);
                    cDato = cDos + cDocu;
                    cDato = MdShared.LPAD(cDato, 19)+ " ";

                    // Row is 40 wide: document 19 + space 1 + paid 9 + cash 11, matching the
                    // 40-column header.
                    cDato = cDato + cPagado + cEfectivo;
                    piInd++;
                    if(cDato.length()>40){
                       cDato= cDato.substring(0,40);
                    }
                    gestorIMP.GrabaTmp("M", piInd, "", cDato, cDos + cDocu, cPagado, cEfectivo, "", "", "", "", "", "", 0);
                    plCob = true;
                    piCNum++;
                    // The running total is rounded to 2 decimals before each new amount is added,
                    // so float error does not pile up across rows. The last addition itself is not
                    // rounded.
                    pdCCob = MdShared.Redondea(pdCCob,2) + dPagado;
                    pdCEfec = MdShared.Redondea(pdCEfec,2) + dEfectivo;
                    iNumDoc++;
                    dT2 += dPagado;
                    dT3 += dEfectivo;
                    // Grand totals shared with the expense loaders, which add to the same fields;
                    // they are not reset here.
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dPagado;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dEfectivo;
                    // Float used as a row counter for collections.
                    pdSUMCOB++;
                } while (rdrCobros.moveToNext());
            }


            rdrCobros.close();
            if (iNumDoc != 0) {
                piInd++;
                // 25 blanks + 15 dashes = 40, underlining the amount columns.
                cDato =  MdShared.Repite(" ",25) + MdShared.Repite("-",15);
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                cT2 = MdShared.Repite(" ",11);
                cT3 = MdShared.Repite(" ",11);
                if(dT2!=0){
                  cT2= fFormataImp(dT2,7,2);
                }
                if(dT3!=0){
                   cT3= fFormataImp(dT3,7,2);
                }
                cT2 = MdShared.RPAD(cT2, 8) + " ";
                cT3 = MdShared.RPAD(cT3, 8) + " ";
                if (cT2.length() > 8) { cT2 = cT2.substring(0, 8); }
                if (cT3.length() > 8) { cT3 = cT3.substring(0, 8); }
                cT2 = MdShared.LPAD(cT2, 8) + " ";
                cT3 = MdShared.LPAD(cT3, 8) + " ";
                cDato1 = "Doc. " + String.format(Locale.getDefault(), cFormato, iNumDoc);
                // "Doc. nnn" padded to 14 + " TOT." 5 + 9 + 9 = 37, so the cut below only applies
                // when the counts or amounts run longer.
                cDato = MdShared.RPAD(cDato1, 14) + " TOT." + cT2 + cT3;
                piInd++;
                if(cDato.length()>40){
                    cDato= cDato.substring(0,40);
                }
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "Documentos " + String.format(Locale.getDefault(), cFormato, iNumDoc), cT2, cT3, "", "", "", "", "", "", 0);

            }
        }  catch (Exception error) {
            // Any failure is only shown through Aviso; lines already passed to GrabaTmp stay
            // written.
            Aviso(error.getMessage());
        }
    }

    private void CargaGAS() {
        String cSQL, cRaya, cDos;
        Cursor rdrIncid;
        int iNumDoc;
        float dPagado, dEfectivo, dT2, dT3;
        String cDato, cDato1, cDocu, cPagado, cEfectivo ,cT1, cT2, cT3;
        cRaya = "=";
        // Section counters are reset before the try, so they are zero even when the query fails.
        piGNum = 0;
        pdGCob = 0;
        pdGEfec = 0;

        try {
            dT2 = 0;
            dT3 = 0;
            iNumDoc = 0;
            cSQL = "SELECT * FROM IncDay WHERE fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            rdrIncid = db.rawQuery(cSQL, null);
            if (rdrIncid.moveToFirst()) {
                do {
                    //--Titulo Gastos
                    if (iNumDoc == 0) { 
                        piInd++;
                        // This layout is 60 columns wide: 26 + 8 + 26.
                        cDato =  MdShared.Repite(cRaya, 26) +"(GASTOS)"+ MdShared.Repite(cRaya, 26);
                        gestorIMP.GrabaTmp("M", piInd, "", cDato, "T", "GASTOS", "", "", "", "", "", "", "", 0);
                        if (chkDesgloGas.isChecked()) {
                            piInd++;
                            cDato = "         INCIDENCIA                       PAGADO   EFECTIVO ";
                            gestorIMP.GrabaTmp("M", piInd, "s", cDato, "INCIDENCIA", "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0);
                        }
                    }
                    cDos = " ";
                    cDocu = rdrIncid.getString(2);

                    cDocu = MdShared.LPAD(cDocu.trim(), 40);
                    cPagado = MdShared.Repite(" ", 11); //11 CARACTERES EN BLANCO
                    dPagado = rdrIncid.getFloat(4);
                    // Type "2" rows are stored as positive amounts but are subtracted, so both
                    // paid and cash are negated before printing and totalling.
                    if (rdrIncid.getString(3).trim().equals("2")) {
                        dPagado = 0 - dPagado;
                    }
                    if (dPagado != 0) {
                        cPagado = fFormataImp(dPagado, 7, 2);
                    }
                    cEfectivo = MdShared.Repite(" ",11); //11 CARACTERES EN BLANCO
                    dEfectivo = rdrIncid.getFloat(5);
                    if (rdrIncid.getString(3).trim().equals("2")) {
                        dEfectivo = 0 - dEfectivo;
                    }
                    if (dEfectivo != 0) {
                        cEfectivo = fFormataImp(dEfectivo, 7, 2);
                    }
                    // Keeps the last 25 characters of the 40-wide left-padded description, then 11
                    // blanks before the amount columns.
                    cDato = cDos + cDocu.substring(15,40) + " " + MdShared.Repite(" ",11)+ cPagado + cEfectivo;
                    piInd++;
                    gestorIMP.GrabaTmp("M", piInd, "", cDato, cDos + cDocu.substring(15,40), cPagado, cEfectivo, "", "", "", "", "", "", 0);
                    plGas = true;
                    piGNum++;

                    pdGCob = MdShared.Redondea(pdGCob,2)  + dPagado;
                    pdGEfec = MdShared.Redondea(pdGEfec,2) + dEfectivo;
                    iNumDoc++;
                    dT2 += dPagado;
                    dT3 += dEfectivo;
                    //--REcogiendo Totales
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dPagado;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dEfectivo;
                    pdSUMGAS++;
                } while (rdrIncid.moveToNext());
            }
            rdrIncid.close();
            if (iNumDoc != 0) {
                piInd++;
                // 27 blanks + 33 dashes = 60, the full layout width.
                cDato =  MdShared.Repite(" ", 27) + MdShared.Repite("-",33);
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);

                cT1 = MdShared.Repite(" ",11);
                cT2 = MdShared.Repite(" ",11);
                cT3 = MdShared.Repite(" ",11);
                if (dT2!=0){
                    cT2 = fFormataImp(dT2,7,2);
                }
                if (dT3!=0){
                    cT3 = fFormataImp(dT3,7,2);
                }
                cDato1 = "Incidencias " + String.format(Locale.getDefault(), "%3d", iNumDoc);
                // cT1 is always 11 blanks and serves only as a spacer before the totals.
                cDato = MdShared.RPAD(cDato1,14) +  "     TOTALES"+ cT1 + cT2 + cT3;
                piInd++;
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "Incidencias " + String.format(Locale.getDefault(), "%3d", iNumDoc), cT2, cT3, "", "", "", "", "", "", 0);
            }
        }  catch (Exception error) {
            Aviso(error.getMessage());
        }
    }

    //GASTOS CON ALTURA ZPL///////////////////////////////////////////
    private void CargaGAS2() {
        String cSQL, cDos, cFormato;
        Cursor rdrIncid;
        int iNumDoc;
        float dPagado, dEfectivo, dT2, dT3;
        String cDato, cDocu, cPagado, cEfectivo ,cT2, cT3;
        cFormato = "%3d";
        piGNum = 0;
        pdGCob = 0;
        pdGEfec = 0;
        try {
            dT2 = 0;
            dT3 = 0;
            iNumDoc = 0;
            cSQL = "SELECT * FROM IncDay WHERE fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            rdrIncid = db.rawQuery(cSQL, null);
            if (rdrIncid.moveToFirst()) {
                do {
                    //--Titulo Gastos
                    if (iNumDoc == 0) {
                        piInd++;
                        // This layout is 48 columns wide: 20 + 8 + 20.
                        cDato =  MdShared.Repite("=", 20) +"(GASTOS)"+ MdShared.Repite("=",20);

                        gestorIMP.GrabaTmp("M", piInd, "", cDato, "T", "GASTOS", "", "", "", "", "", "", "", 0);
                        // Every GrabaTmp in this method is paired with +30 height; keep them in
                        // step when adding or removing lines.
                        piZplAlt = piZplAlt + 30;

                        if (chkDesgloGas.isChecked()) {
                            piInd++;
                            cDato = "   INCIDENCIA                 PAGADO   EFECTIVO ";
                            gestorIMP.GrabaTmp("M", piInd, "s", cDato, "INCIDENCIA", "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0);
                            piZplAlt = piZplAlt + 30;
                        }
                    }
                    cDos = " ";
                    cDocu = rdrIncid.getString(2);
                    cDocu = MdShared.LPAD(cDocu.trim(), 40);
                    cPagado = MdShared.Repite(" ",11); //11 CARACTERES EN BLANCO
                    dPagado = rdrIncid.getFloat(4);
                    if (rdrIncid.getString(3).trim().equals("2")) {
                        dPagado = 0 - dPagado;
                    }
                    if (dPagado != 0) {
                        cPagado = fFormataImp(dPagado, 7, 2);
                    }
                    cEfectivo = MdShared.Repite(" ",11); //11 CARACTERES EN BLANCO
                    dEfectivo = rdrIncid.getFloat(5);
                    if (rdrIncid.getString(3).trim().equals("2")){
                        dEfectivo = 0-dEfectivo;
                    }
                    if (dEfectivo != 0){
                        cEfectivo = fFormataImp(dEfectivo,7,2);
                    }
                    cPagado = MdShared.LPAD(cPagado, 8) + " ";
                    cEfectivo = MdShared.LPAD(cEfectivo, 8) + " ";

                    // The left-padded description is 40 long and cDos is always blank here, so the
                    // second branch runs and keeps 29 characters from index 11 on.
                    if (cDocu.length() > 29) {
                        if (cDos.equals("*")) {
                            cDocu = cDocu.substring(12, 40);
                        } else {
                            cDocu = cDocu.substring(11, 40);
                        }
                    }
                    if (cPagado.length()>8){
                       cPagado= cPagado.substring(0,8);
                    }
                    if (cEfectivo.length() > 8) {
                        cEfectivo = cEfectivo.substring(0, 8);
                    }
                    // Each amount ends as 8 characters plus a space, 9 in all; a zero amount
                    // becomes 9 blanks.
                    cPagado = MdShared.LPAD(cPagado, 8) + " ";
                    cEfectivo = MdShared.LPAD(cEfectivo, 8) + " ";
                    cDato = cDos + cDocu;
                    cDato =  " " + MdShared.RPAD(cDato, 28) + " ";
                    cDato = cDato + cPagado + cEfectivo;
                    piInd++;
                    gestorIMP.GrabaTmp("M", piInd, "", cDato, cDos + cDocu, cPagado, cEfectivo, "", "", "", "", "", "", 0);
                    piZplAlt = piZplAlt + 30;
                    plGas = true;
                    piGNum++;

                    pdGCob = MdShared.Redondea(pdGCob,2) + dPagado;
                    pdGEfec = MdShared.Redondea(pdGEfec,2) + dEfectivo;
                    iNumDoc++;
                    dT2 += dPagado;
                    dT3 += dEfectivo;

                    //--REcogiendo Totales
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dPagado;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dEfectivo;
                    pdSUMGAS++;
                } while (rdrIncid.moveToNext());
            }
            rdrIncid.close();
            if (iNumDoc != 0) {
                piInd++;
                // 28 blanks + 20 dashes = 48, matching the title width.
                cDato =  MdShared.Repite(" ", 28) + MdShared.Repite("-",20);
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
                piZplAlt = piZplAlt + 30;

                cT2 = MdShared.Repite(" ",11);
                cT3 = MdShared.Repite(" ",11);
                if (dT2!=0){
                    cT2 = fFormataImp(dT2,7,2);
                }
                if (dT3!=0){
                    cT3 = fFormataImp(dT3,7,2);
                }
                cT2 = MdShared.RPAD(cT2,8) + " ";
                cT3 = MdShared.RPAD(cT3,8) + " ";
                if (cT2.length()>8){
                    cT2= cT2.substring(0,8);
                }
                if (cT3.length()>8){
                    cT3= cT3.substring(0,8);
                }
                cT2 = MdShared.LPAD(cT2,8) + " ";
                cT3 = MdShared.LPAD(cT3,8) + " ";
                cDato = "Incidencias " + String.format(Locale.getDefault(), cFormato, iNumDoc);
                // Count label padded to 14, then the 14-character TOTALES field, then two 9-wide
                // amounts.
                cDato =  " " + MdShared.RPAD(cDato,14) +  "   TOTALES    "+ cT2 + cT3;
                piInd++;
                gestorIMP.GrabaTmp("M", piInd, "", cDato, "Incidencias " + String.format(Locale.getDefault(), cFormato, iNumDoc), cT2, cT3, "", "", "", "", "", "", 0);
                piZplAlt = piZplAlt + 30;
            }

        }  catch (Exception error) {
            Aviso(error.getMessage());
        }
    }
    //FIN GASTOS CON ALTURA ZPL///////////////////////////////////////////////////////////

    /**
     * Writes the expense incidences for the agent and a totals line, and updates the expense
     * counters.
     */
    private void CargaGASEpson() {
        Cursor rdr1;
        String cQuery;

        int iNumDoc;
        String cGas, cText, cPag, cEfe;
        piGNum = 0;
        pdGCob=0; pdGEfec=0;


        try {

            iNumDoc = 0;

            float dT2 = 0, dT3 = 0;
            // The agent code is zero-padded to three digits, so 7 becomes 007, which SQLite still
            // reads as the number 7.
            cQuery = "SELECT * FROM IncDay WHERE fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());

            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {

                do {
                    // The section title and optional column header are written only before the
                    // first row, so no header appears when IncDay has no rows for the agent.
                    if (iNumDoc == 0) {
                        piInd++;
                        cText = MdShared.Repite("=", 16) + "(GASTOS)" + MdShared.Repite("=", 16);
                        gestorIMP.GrabaTmp("M", piInd , "" , cText , "T", "GASTOS" , "", "", "", "", "", "", "", 0f );

                        if (chkDesgloGas.isChecked()) {
                            piInd++;
                            cText = "  INCIDENCIA          PAGADO   EFECTIVO ";
                            gestorIMP.GrabaTmp("M", piInd , "s" , cText , "INCIDENCIA", "PAGADO" , "EFECTIVO", "", "", "", "", "", "", 0f );
                        }
                    }

                    String cAst;
                    cAst = " ";
                    cText = rdr1.getString(2);
                    cText = MdShared.LPAD(cText.trim(), 40);

                    float dNum2, dNum3;

                    // Type "2" incidences are subtracted
                    dNum2 = rdr1.getFloat(4);
                    if (rdr1.getString(3).trim().equals("2")) {
                        dNum2 = 0 - dNum2;
                    }
                    dNum3 = rdr1.getFloat(5);
                    if (rdr1.getString(3).trim().equals("2")) {
                        dNum3 = 0 - dNum3;
                    }

                    cPag = MdShared.Repite(" ", 11);
                    if (dNum2 != 0) {
                        cPag = fFormataImp(dNum2, 7, 2);
                    }

                    cEfe = MdShared.Repite(" ", 11);
                    if (dNum3 != 0) {
                        cEfe = fFormataImp(dNum3, 7, 2);
                    }

                    cPag = MdShared.LPAD(cPag, 8) + " ";
                    cEfe = MdShared.LPAD(cEfe, 8) + " ";

                    // cAst is always a blank here, so characters 11 to 39 are kept.
                    if (cText.length() > 29) {
                        if (cAst.equals("*")) {
                            cText = cText.substring(12, 40);
                        } else {
                            cText = cText.substring(11, 40);
                        }
                    }

                    // The value was padded and given a trailing space above, so this cut keeps its
                    // first 8 characters and the next line pads it back to 8 plus a space.
                    if (cPag.length() > 8) cPag = cPag.substring(0, 8);
                    if (cEfe.length() > 8) cEfe = cEfe.substring(0, 8);

                    cPag = MdShared.LPAD(cPag, 8) + " ";
                    cEfe = MdShared.LPAD(cEfe, 8) + " ";

                    cText = cAst + cText;
                    cGas = " " + MdShared.RPAD(cText, 28) + " ";
                    cGas = cGas + cPag + cEfe;

                    piInd++;

                    gestorIMP.GrabaTmp("M", piInd , "" , cGas , cText, cPag, cEfe, "", "", "", "", "", "", 0f );

                    plGas = true;
                    piGNum = piGNum + 1;
                    // The running total goes through Redondea with 2 decimals before each
                    // addition, so only the newest amount is unrounded.
                    pdGCob = MdShared.Redondea(pdGCob,2) + dNum2;
                    pdGEfec = MdShared.Redondea(pdGEfec,2) + dNum3;
                    iNumDoc += 1;

                    dT2 += dNum2;
                    dT3 += dNum3;

                    // These totals and the counter below are not reset in this method, so they
                    // keep adding across calls.
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + dNum2;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2) + dNum3;
                    pdSUMGAS += 1;

                } while (rdr1.moveToNext());
            }

            rdr1.close();

            if (iNumDoc != 0) {
                piInd++;


                cText = MdShared.Repite(" ", 28) + MdShared.Repite("-", 20);
                gestorIMP.GrabaTmp("M", piInd , "" , cText , "", "", "", "", "", "", "", "", "", 0f );


                cPag = MdShared.Repite(" ", 11);
                if (dT2 != 0) {
                    cPag = fFormataImp(dT2, 7, 2);
                }


                cEfe = MdShared.Repite(" ", 11);
                if (dT3 != 0) {
                    cEfe = fFormataImp(dT3, 7, 2);
                }
                // Totals are right-padded before the cut, so truncating to 8 keeps the leading
                // characters.
                cPag = MdShared.RPAD(cPag, 8) + " ";
                cEfe = MdShared.RPAD(cEfe, 8) + " ";

                if (cPag.length() > 8) cPag = cPag.substring(0, 8);
                if (cEfe.length() > 8) cEfe = cEfe.substring(0, 8);
                cPag = MdShared.LPAD(cPag, 8) + " ";
                cEfe = MdShared.LPAD(cEfe, 8) + " ";


                cText = "Incidencias " + String.format(Locale.getDefault(), "%3d", iNumDoc);
                cGas = " " + MdShared.RPAD(cText, 13) + "   TOTALES    " + cPag + cEfe;
                piInd++;
                gestorIMP.GrabaTmp("M", piInd , "" , cGas , "Incidencias " + String.format(Locale.getDefault(), "%3d", iNumDoc), cPag, cEfe, "", "", "", "", "", "", 0f );

            }



        } catch (Exception error) {
            // Rows already written stay in the temporary table and piInd stays advanced.
            Aviso(error.getMessage());
            return;
        }


    }
    /**
     * Fills TmpW from order lines of the checked document types, then prints the articles whose
     * net quantity is negative.
     */
    private void Caducado() {


        Cursor rdr1;
        String cQuery;

        String cEnvio, cHeader, cDesc, cCod, cNom, cAgru, cResto, cCantidad;
        int iNum, iUnd, iUSUCod = 0;
        boolean lUSUImpPress = false;
        float dDivi = 0;

        try {

            // This runs before any line is written through ActuW, so TmpW is filled only from the
            // documents read below.
            gestorTMPW.Acerado();
            cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
                    "FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";

            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {

                do {
                    boolean lOk = true;
                    iUnd = 0;
                    String cDocDoc = rdr1.getString(7);
                    String cTipoDocu = rdr1.getString(8);
                    // Only the four named document types can be filtered out; any other fcDocDoc
                    // value always passes.
                    if (cDocDoc.trim().equals("Pedido") && chkP.isChecked() == false) lOk = false;
                    if (cDocDoc.trim().equals("Factura") && chkF.isChecked() == false) lOk = false;
                    if (cDocDoc.trim().equals("Albaran") && chkA.isChecked() == false) lOk = false;
                    if (cDocDoc.trim().equals("Nota Entrega") && chkNE.isChecked() == false) lOk = false;


                    if (lOk) {

                        cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin " +
                                "WHERE PedidosLin.fcPed = '" + rdr1.getString(0) + "' " +
                                "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) + " " +
                                "AND PedidosLin.fcSer = '" + rdr1.getString(2) + "' " +
                                "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) + " " +
                                "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) + " " +
                                "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") + " " +
                                "ORDER BY fiLinea, fiSubLinea ";


                        Cursor rdr2 = db.rawQuery(cQuery, null);
                        if (rdr2.moveToFirst()) {
                            do {
                                boolean lContinua = true;
                                // Offer sub-lines are skipped
                                if ((rdr2.getInt(14) == 2 || rdr2.getInt(15) == 2) && rdr2.getInt(16) != 0) {
                                    lContinua = false;
                                }
                                // Lines with article code "***" are never added to TmpW.
                                if (lContinua && rdr2.getString(0).trim().equals("***") == false) {
                                    float dCanV = 0, dCanD=0;
                                    String cRecu = rdr2.getString(4);
                                    // Recoverable ("R") lines are not counted
                                    if (cTipoDocu.trim().equals("V")) {
                                        if (rdr2.getFloat(2) < 0 && !cRecu.trim().equals("R")) {
                                            dCanD = rdr2.getFloat(2);
                                            iUnd=rdr2.getInt(3);
                                        }
                                    }
                                    else
                                    {
                                        if (!cRecu.trim().equals("R")) {
                                            dCanD = rdr2.getFloat(2);
                                            iUnd = 0 - rdr2.getInt(3);

                                        }
                                    }

                                    if (dCanD != 0) {
                                        int id = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(id, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(5),
                                                dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6),
                                                rdr2.getString(9), rdr2.getFloat(10), iUnd, rdr2.getFloat(11),
                                                rdr2.getFloat(12), rdr2.getFloat(13));
                                    }


                                }
                            } while (rdr2.moveToNext());
                        }


                        rdr2.close();
                    }
                } while (rdr1.moveToNext());
            }


            rdr1.close();

        } catch (Exception error) {
            Aviso(error.getMessage());
            return;
        }


        try {

            iNum = 0;
            // Rows are ordered by family, subfamily and code, which sets the print order.
            cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW " +
                    "ORDER BY fiWFam, fiWSubf, fcWCod";

            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    float dCan, dAgru, dResto;
                    boolean lNeg;
                    dAgru = 0; dResto = 0;
                    cAgru = "    ";
                    if (iNum == 0) {
                        String cPresen = "";
                        if (rbUCsm.isChecked()) cPresen = "U.Cs";
                        if (rbUCom.isChecked()) cPresen = "U.Co";
                        if (rbULog.isChecked()) cPresen = "U.Lo";
                        if (rbUAlm.isChecked()) cPresen = "U.Al";

                        cEnvio = MdShared.Repite("=", 22) + "(NO RECUPERABLES)" + MdShared.Repite("=", 21);
                        piInd++;
                        gestorIMP.GrabaTmp("Q", piInd , "" , cEnvio , "T", "", "", "", "", "", "", "", "", 0f );

                        // getLIN must be at least 22 characters long. The first two give the code
                        // column width and character 21 set to "1" adds the presentation number. A
                        // shorter value throws and ends up in Aviso.
                        iUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1")) lUSUImpPress = true;

                        cHeader = MdShared.RPAD("ARTICULO", iUSUCod);
                        cHeader = cHeader.substring(0, iUSUCod);
                        if (lUSUImpPress) {
                            cHeader = cHeader + "    ";
                        }

                        cDesc = "DESCRIPCION";
                        if (cDesc.length() > 25) {
                            cDesc = cDesc.substring(0, 25);
                        } else {
                            cDesc = cDesc.trim() + MdShared.Repite(" ", 25 - cDesc.length());
                        }

                        String cAgruLeyenda, cRestoLeyenda;
                        cAgruLeyenda = cPresen;
                        cRestoLeyenda = " RESTO ";
                        cCantidad = "  TOTAL";
                        cEnvio = cHeader + " " + cDesc + " " + cAgruLeyenda + " " + cRestoLeyenda + " " + cCantidad;

                        // Printed lines are capped at 60 characters.
                        if (cEnvio.length() > 60) cEnvio = cEnvio.substring(0, 60);

                        piInd++;
                        gestorIMP.GrabaTmp("Q", piInd , "s" , cEnvio , cHeader + " " + cDesc, cAgruLeyenda, cRestoLeyenda, cCantidad, "", "", "", "", "", 0f );

                    }

                    lNeg = false;
                    cCod = MdShared.RPAD(rdr1.getString(0).trim(), iUSUCod);
                    cCod = cCod.substring(0, iUSUCod);
                    if (lUSUImpPress) {
                        cCod = cCod + "/" + String.format(Locale.getDefault(), "%03d", rdr1.getInt(1));
                    }

                    cNom = rdr1.getString(2).trim();
                    if (cNom.length() > 25) {
                        cNom = cNom.substring(0, 25);
                    } else {
                        cNom = cNom.trim() + MdShared.Repite(" ", 25 - cNom.length());
                    }


                    // Net quantity is the sold amount minus the returned amount.
                    dCan = rdr1.getFloat(3)-rdr1.getFloat(4);

                    // For article type "2" there is no grouping, and the remainder column shows
                    // the stored units.
                    if (rdr1.getString(8).trim().equals("2")) {
                        dAgru = 0;
                        dResto = rdr1.getInt(10);
                    } else {
                        // Divisor for the selected grouping unit
                        if (rbUCsm.isChecked()) dDivi = rdr1.getFloat(9);
                        if (rbUCom.isChecked()) dDivi = rdr1.getFloat(9) * rdr1.getFloat(11);
                        if (rbULog.isChecked()) dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12);
                        if (rbUAlm.isChecked()) dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12) * rdr1.getFloat(13);
                        // A zero divisor would make the division Infinity and the remainder NaN,
                        // so grouping is skipped and only the total is shown.
                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            // The sign is taken off first so the grouped count and remainder are
                            // worked out on a positive amount and the sign is put back afterwards.
                            // For example, with divisor 6 × 4 = 24 and dCan -50, 50 / 24 = 2.08
                            // gives a count of 2 and 50 % 24 = 2, both restored to -2.
                            dAgru = TruncaENT(dCan / dDivi);
                            dResto = dCan % dDivi;
                        }

                        if (lNeg) {
                            dCan = 0 - dCan;
                            dAgru = 0 - dAgru;
                            dResto = 0 - dResto;
                        }
                    }

                    if (dAgru != 0) {
                        dAgru = MdShared.Redondea(dAgru,0);
                        // dAgru is a float, so %4s prints a decimal form such as "-2.0".
                        cAgru = String.format(Locale.getDefault(), "%4s", dAgru);
                    }

                    if (dResto==0) cResto="        "; else cResto = fFormataImp(dResto,4,2);
                    cCantidad = fFormataImp(dCan,4,piDeciCan);
                    cEnvio = cCod + " " + cNom + " " + cAgru + " " + cResto + " " + cCantidad;
                    if (cEnvio.length() > 60) cEnvio = cEnvio.substring(0, 60);
                    piInd++;
                    // iNum and piInd advance for every TmpW row, printed or not, so the footer
                    // count includes rows that were skipped.
                    iNum += 1;

                    // Only negative quantities are printed
                    if (dCan < 0) gestorIMP.GrabaTmp("Q", piInd , "" , cEnvio , cCod + " " + cNom, cAgru, cResto, cCantidad, "", "", "", "", "", 0f );

                } while (rdr1.moveToNext());
            }
            rdr1.close();

            if (iNum != 0) {

                cEnvio = "Articulos " + String.format(Locale.getDefault(), "%4d", iNum);
                piInd++;
                gestorIMP.GrabaTmp("Q", piInd , "" , cEnvio , "Articulos", String.format(Locale.getDefault(), "%4d", iNum), "", "", "", "", "", "", "", 0f );

            }

        } catch(Exception error){
            Aviso(error.getMessage());
        }


    }

    /**
     * Copies qualifying order lines into TmpW, then writes the "(NO RECUPERABLES)" block of the
     * print table: header, one row per article with a positive net quantity, the totals and the
     * article count. Any exception only raises a notice, so the block can be left half written.
     */
    private void Caducado2() {
        float dDivi=0;

        Cursor curPed;
        String cQuery = "";
        String cTipoDocu="";
        String cDocDoc="";
        String cRecu="";
        float dCanTot = 0;
        float dAlzasTot = 0;
        int iNumNR = 0;

        try {
            gestorTMPW.Acerado();
            cQuery="SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
            curPed = db.rawQuery(cQuery,null);
            if (curPed.moveToFirst()) {
                do {
                    cDocDoc= curPed.getString(7);
                    cTipoDocu= curPed.getString(8);
                    boolean Mostrar = true;
                    if (cDocDoc.trim().equals("Pedido"))  {Mostrar = chkP.isChecked();}
                    if (cDocDoc.trim().equals("Factura")) {Mostrar = chkF.isChecked();}
                    if (cDocDoc.trim().equals("Albaran"))  {Mostrar = chkA.isChecked();}
                    if (cDocDoc.trim().equals("Nota Entrega")) {Mostrar = chkNE.isChecked();}

                    if (Mostrar) {
                        // Las unidades se conservan entre lineas del mismo documento
                        int iUnd2 = 0;
                        // fdNum is formatted with %f and any comma is swapped for a dot, since a
                        // comma-decimal locale would break the SQL literal, e.g. 12.5 gives
                        // "12,500000" and becomes "12.500000".
                        cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = '" + curPed.getString(0) + "' AND "
                                + "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", curPed.getInt(1))
                                + " AND PedidosLin.fcSer = '" + curPed.getString(2) + "' AND "
                                + "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", curPed.getInt(3))
                                + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", curPed.getInt(4))
                                + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", curPed.getFloat(5)).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea ";

                        Cursor curPedLin = db.rawQuery(cQuery, null);
                        if (curPedLin.moveToFirst()) {
                            do {
                                boolean lLinea = true;
                                if (curPedLin.getInt(14) == 2  || curPedLin.getInt(15) == 2) {
                                    if (curPedLin.getInt(16) != 0) {
                                        lLinea = false;
                                    }
                                }
                                if (lLinea) {
                                    if (!curPedLin.getString(0).trim().equals("***")) {
                                        cRecu = curPedLin.getString(4);
                                        float dCan2 = 0.0f;

                                        // Non-"V" documents take every line not marked "R", with
                                        // the units sign flipped. "V" documents take only negative
                                        // quantities, with the units kept as they are. Other lines
                                        // go in with quantity 0.
                                        if (!cTipoDocu.trim().equals("V")) {
                                            if (!cRecu.trim().equals("R")) {
                                                dCan2 = curPedLin.getFloat(2);
                                                iUnd2 = 0 - curPedLin.getInt(3);
                                            }
                                        } else {
                                            if (curPedLin.getFloat(2) < 0 && !cRecu.trim().equals("R")) {
                                                dCan2 = curPedLin.getFloat(2);
                                                iUnd2 = curPedLin.getInt(3);
                                            }
                                        }

                                        int iPos = gestorTMPW.siguienteID();

                                        if (FrmStart.cshLicencia.equals("DIA")){
                                            gestorTMPW.ActuWDIA(iPos,curPedLin.getString(0),
                                                    curPedLin.getInt(1),
                                                    curPedLin.getString(5) + "--#--" + cRecu, 0, dCan2,
                                                    curPedLin.getInt(7),
                                                    curPedLin.getInt(8),
                                                    curPedLin.getInt(6),
                                                    curPedLin.getString(9),
                                                    curPedLin.getFloat(10),
                                                    iUnd2,
                                                    curPedLin.getFloat(11),
                                                    curPedLin.getFloat(12),
                                                    curPedLin.getFloat(13));
                                        }else{
                                            gestorTMPW.ActuW(iPos, curPedLin.getString(0), curPedLin.getInt(1), curPedLin.getString(5) + "--#--" + cRecu, 0, dCan2, curPedLin.getInt(7),
                                                    curPedLin.getInt(8), curPedLin.getInt(6), curPedLin.getString(9), curPedLin.getFloat(10), iUnd2, curPedLin.getFloat(11), curPedLin.getFloat(12), curPedLin.getFloat(13));
                                        }
                                    }
                                }
                            } while (curPedLin.moveToNext());
                        }
                        // If closing fails, the notice is shown and the method returns before any
                        // print rows are written.
                        try {
                            curPedLin.close();
                        } catch (Exception e) {
                            Aviso(e.getMessage());
                            return;
                        }
                    }
                } while (curPed.moveToNext());
            }
            curPed.close();

            int iNum = 0;
            boolean lUSUImpPress = false;
            int iUsuCod = 0;

            cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm "
                    + "FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";

            curPed = db.rawQuery(cQuery, null);
            if (curPed.moveToFirst()) {
                do {
                    // The header goes out only before the first TmpW row. An empty TmpW gives no
                    // header, no rows and no article count.
                    if (iNum == 0) {
                        //---------------------------------------------------
                        //Cabecera de no recuperables
                        //---------------------------------------------------
                        String cTts= "";
                        if (rbUCsm.isChecked()) cTts=" U.Cs";  // Unidades de consumo
                        if (rbUCom.isChecked()) cTts=" U.Co";  // Unidades de compra
                        if (rbULog.isChecked()) cTts=" U.Lo";  // Unidades logisticas
                        if (rbUAlm.isChecked()) cTts=" U.Al";  // Unidades de almacenamiento

                        String cComillas = MdShared.Repite("=",15);
                        String cArt = "(NO RECUPERABLES)"; piInd++;
                        gestorIMP.GrabaTmp("N",piInd,"",cComillas+cArt+MdShared.Repite("=",16), "T",cArt,"","","","","","","",0.0f);
                        piZplAlt = piZplAlt + 30;

                        // The first two characters of LIN set the code column width, and character
                        // 21 being "1" adds the presentation. LIN shorter than 22 characters ends
                        // the report through the outer catch.
                        iUsuCod = this.StringToInteger(oAgente.getLIN().substring(0,2));
                        if (oAgente.getLIN().substring(21,22).trim().equals("1")) lUSUImpPress = true;

                        String cCodTit = MdShared.RPAD("ARTICULO", iUsuCod).substring(0,iUsuCod);
                        // Four spaces match the "/nnn" presentation suffix added to each code, so
                        // titles line up with the rows.
                        if (lUSUImpPress) cCodTit = cCodTit+"    ";

                        String cArtTit = "DESCRIPCION";
                        if (cArtTit.length()>24){
                            cArtTit = cArtTit.substring(0,24);
                        }else{
                            cArtTit = cArtTit.trim()+ MdShared.Repite(" ",24-cArtTit.length());
                        }

                        String cSpace="    RESTO ";
                        String cCanTit= cArtTit + cTts + cSpace + "  TOTAL";

                        String cCantidad = "  TOTAL";
                        String cResto = "    RESTO ";
                        // The title line is cut or padded to exactly 48 columns.
                        if (cCanTit.length() > 48) {cCanTit = cCanTit.substring(0,48);}
                        cCanTit = cCanTit + MdShared.Repite(" ",48 - cCanTit.length());

                        String cLetra  = "s";
                        piInd++;
                        gestorIMP.GrabaTmp("Q",piInd, cLetra, cCanTit, cCodTit + " " + cArtTit,
                                cTts, cResto, cCantidad, "", "", "","", "",0.0f);
                        piZplAlt = piZplAlt + 30;
                    }

                    String cArt2 = " ", cCod = "";
                    // Net quantity is sold minus returned.
                    float dCan2 = curPed.getFloat(3) - curPed.getFloat(4);
                    cCod = curPed.getString(0).trim();
                    String cNomArt = "";
                    float dEntera = 0;
                    float dResto = 0;

                    String cCodTit = MdShared.RPAD(cCod, iUsuCod);
                    cCod = cCodTit.substring(0,iUsuCod);

                    if (lUSUImpPress) cCod = cCod+"/"+String.format(Locale.getDefault(), "%03d", curPed.getInt(1));

                    String[] cDesc = curPed.getString(2).trim().split("--#--", -1);
                    cNomArt = cDesc[0];
                    if (cNomArt.length()>25){
                        cNomArt = cNomArt.substring(0,25);
                    }else{
                        cNomArt = cNomArt.trim()+ MdShared.Repite(" ",25-cNomArt.length());
                    }
                    boolean lNega = false;
                    // For type "2" the stored units are printed as the remainder as they are, and
                    // no whole count is shown.
                    if (curPed.getString(8).trim().equals("2")) {
                        dResto = curPed.getInt(10);
                    }else{
                        //Calcular Ts
                        if (rbUCsm.isChecked()) dDivi=curPed.getFloat(9);
                        if (rbUCom.isChecked()) dDivi=curPed.getFloat(9)*curPed.getFloat(11);
                        if (rbULog.isChecked()) dDivi=curPed.getFloat(9)*curPed.getFloat(11)*curPed.getFloat(12);
                        if (rbUAlm.isChecked()) dDivi=curPed.getFloat(9)*curPed.getFloat(11)*curPed.getFloat(12)*curPed.getFloat(13);

                        // A zero divisor leaves whole and remainder at 0, so only the total
                        // quantity is printed.
                        if (dDivi!=0){
                            // Truncation and modulo work on the magnitude, and the sign is put
                            // back afterwards. So -50 over 24 gives -2 and -2.
                            if (dCan2<0) {
                                lNega = true;
                                dCan2 = 0-dCan2;
                            }
                            dEntera=TruncaENT(dCan2 / dDivi);
                            dResto=dCan2 % dDivi;
                            if (lNega) {
                                dCan2 = 0-dCan2;
                                dEntera = 0-dEntera;
                                dResto = 0-dResto;
                            }
                        }
                    }
                    if (dEntera==0){
                        cArt2 = "    ";
                    }else{
                        dEntera =MdShared.Redondea(dEntera,0);
                        cArt2 = String.format(Locale.getDefault(), "%4s", dEntera);
                    }

                    String cArt3 = "";
                    if (dResto==0) {cArt3="        ";}else{ cArt3 = this.fFormataImp(dResto,4,2);}
                    String cArt4 = this.fFormataImp(dCan2,4,piDeciCan);

                    cNomArt = MdShared.RPAD(cNomArt,26);
                    cArt2 = MdShared.RPAD(cArt2,8);
                    cArt3 = MdShared.RPAD(cArt3,8);
                    cArt4 = MdShared.RPAD(cArt4,9);

                    String cDoc = cDesc[1];
                    // Only "D" prints as "Det.", and any other marker prints as "Cad.".
                    if (cDoc.equals("D")) cDoc = "Det."; else cDoc="Cad.";

                    String cTs = "  "+cArt2.trim();
                    cTs = MdShared.RPAD(cTs,8);
                    String cTemp = cNomArt + cTs + cArt3 + cArt4.trim()+" "+cDoc;

                    if (cTemp.length()>48) cTemp = cTemp.substring(0,48);

                    // piInd and iNum advance for every TmpW row, including rows that are not
                    // printed, so print indices can skip numbers.
                    piInd++;
                    // Only positive net quantities are printed and added to the totals and to
                    // iNumNR. Only positive whole counts add to the bulk total.
                    if (dCan2>0) {
                        iNumNR++;
                        if (dEntera > 0){
                            dAlzasTot = dAlzasTot + (dEntera);
                        }
                        dCanTot = dCanTot + dCan2;

                        gestorIMP.GrabaTmp("Q", piInd, "", cTemp, cCod + " " + cNomArt,
                                (cTs), cArt3, cArt4, "", "", "","", "",0.0f);
                    }

                    piZplAlt = piZplAlt + 30;
                    iNum++;
                } while (curPed.moveToNext());
            }

            // The totals are written as two consecutive rows: a label row and the figures row.
            if (dCanTot!=0){
                piInd++;

                String cTemp="";
                if (cTemp.length()>48) cTemp = cTemp.substring(0,48);

                gestorIMP.GrabaTmp("Q", piInd, "", cTemp, "TOTAL DEVOLUCIONES",
                        "", "", "", "", "","", "", "",0.0f);

                piInd++;
                String cTsT = "    ";
                if (dAlzasTot!=0){
                    dAlzasTot =MdShared.Redondea(dAlzasTot,0);
                    cTsT = String.format(Locale.getDefault(), "%4s", dAlzasTot);
                } else {
                    cTsT = " ";
                }

                // The bulk total is padded to the same 8-column slot as each row's whole count.
                cTsT = MdShared.RPAD("  "+cTsT.trim(),8);
                String cConcepto = MdShared.RPAD("TOTAL DEVOLUCIONES:",26);
                String cCantidad = this.fFormataImp(dCanTot,4,piDeciCan);
                cCantidad = MdShared.RPAD(cCantidad,9);
                String cResto = MdShared.RPAD(" ",8);
                cTemp = cConcepto + cTsT + cResto + cCantidad;
                if (cTemp.length()>48) cTemp = cTemp.substring(0,48);
                gestorIMP.GrabaTmp("Q", piInd, "", cTemp, "TOTAL DEVOLUCIONES",
                        cTsT, cResto, cCantidad, "", "","", "", "",0.0f);
            }

            curPed.close();

            // Under the DIA licence the count covers printed rows only. Otherwise it covers every
            // TmpW row read.
            if (FrmStart.cshLicencia.equals("DIA")){
                if (iNumNR!=0){
                    String cTemp = "Articulos "  + String.format(Locale.getDefault(), "%4d", iNumNR);
                    piInd++;
                    gestorIMP.GrabaTmp("Q", piInd, "", cTemp, "Articulos",
                            String.format(Locale.getDefault(), "%4d", iNumNR), "","", "", "","", "", "",0.0f);
                }
            }else{
                if (iNum!=0){
                    String cTemp = "Articulos "  + String.format(Locale.getDefault(), "%4d", iNum);
                    piInd++;
                    gestorIMP.GrabaTmp("Q", piInd, "", cTemp, "Articulos",
                            String.format(Locale.getDefault(), "%4d", iNum), "","", "", "","", "", "",0.0f);
                }
            }
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

	//endregion
	private void CaducadoEpson() {
		//Detalle de Articulos. Caducado Epson
		String cQuery="", cQuery1="", cEnvio="", cEnvio1="", cEnvio2="";
		String cCod="", cCod1="", cNom="", cNom1="";
		String cTipoDocu="", cTitulo="";
		String cAgru="", cResto="", cCantidad="";
		String cDocDoc="";
		String cRecu;

		float dAgru=0, dResto=0;
		float dCanV=0, dCanD=0, dCan=0;
		float dDivisor=0;
		int iUnd=0;
		boolean lOk=true;

		// Detail of non-recoverable articles. It uses the same flow as the sold report but keeps
		// only non-recoverable quantities and prints 40-column lines.
		try {

			int iUSUCod=0;
			boolean lUSUImpPress=false;

			//Borro la tabla de Trabajo
			gestorTMPW.Acerado();

			//Recorro pedidos
			cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
					"FROM PedidosCab " +
					"ORDER BY fcFechaMov, fcHoraMov";
			Cursor rdr1 =db.rawQuery(cQuery, null);

			if(rdr1.moveToFirst()) {

				do {
					lOk = true;
					iUnd = 0;
					cDocDoc = rdr1.getString(7);
					cTipoDocu = rdr1.getString(8);
					// A document type that matches none of the four names is always included.
					if (cDocDoc.trim().equals("Pedido") && !chkP.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Factura") && !chkF.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Albaran") && !chkA.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Nota Entrega") && !chkNE.isChecked()) {
						lOk = false;
					}

					if (lOk) {
						cQuery1 = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea " +
								"FROM PedidosLin " +
								"WHERE PedidosLin.fcPed = ?" +
								" AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
								" AND PedidosLin.fcSer = ?" +
								" AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
								" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
								" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
								" ORDER BY fiLinea, fiSubLinea ";
						// Order and series go in as bind arguments; the numeric keys are formatted
						// into the text above.
						Cursor rdr2 = db.rawQuery(cQuery1, new String[] {String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2))});

						if (rdr2.moveToFirst()) {
							do {
								lOk = true;
								if ((rdr2.getInt(14) == 2) || (rdr2.getInt(15) == 2)) {
									if (rdr2.getInt(16) != 0) {
										lOk = false;
									}
								}

								// Lines with code "***" never reach the work table.
								if (lOk && !rdr2.getString(0).trim().equals("***")) {
									dCanV = 0;
									dCanD = 0;
									cRecu = rdr2.getString(4);

									// Only non-recoverable goods count here. On a "V" document
									// that means a negative quantity not marked "R". On any other
									// document it is every line not marked "R", with units
									// sign-flipped.
									if (cTipoDocu.trim().equals("V")) {
										if (rdr2.getFloat(2) < 0 && !cRecu.trim().equals("R")) {
											dCanD = rdr2.getFloat(2);
											iUnd = rdr2.getInt(3);
										}
									} else {
										if (!cRecu.trim().equals("R")) {
											dCanD = rdr2.getFloat(2);
											iUnd = 0 - rdr2.getInt(3);
										}
									}

									int id3 = gestorTMPW.siguienteID();

									//Grabo en el tmpW
									gestorTMPW.ActuW(
										id3, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(5), dCanV, dCanD,
										rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9),
										rdr2.getFloat(10), iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13)
									);

								}
							} while(rdr2.moveToNext());
						}

						rdr2.close();
						} //if (lok)
					} while(rdr1.moveToNext());
				}
			rdr1.close();


			//Impresion
			int iNum = 0;
			cQuery1 = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm " +
					  "FROM TmpW " +
					  "ORDER BY fiWFam, fiWSubf, fcWCod";
			Cursor rdr1a = db.rawQuery(cQuery1, null);

			if (rdr1a.moveToFirst()) {
				do {
					dCan = 0;
					dAgru = 0;
					dResto = 0;
					// Title and headers are written only before the first detail row, so an empty
					// work table prints no title, headers or total.
					if (iNum == 0) {
						cAgru="";
						if (rbUCsm.isChecked()) {
							cAgru = "U.Cs";
						}
						if (rbUCom.isChecked()) {
							cAgru = "U.Co";
						}
						if (rbULog.isChecked()) {
							cAgru = "U.Lo";
						}
						if (rbUAlm.isChecked()) {
							cAgru = "U.Al";
						}
						// The title has 11 + 17 + 12 = 40 characters, the same as the printed line
						// width.
						cTitulo = MdShared.Repite("=", 11) + "(NO RECUPERABLES)" + MdShared.Repite("=", 12);
						cEnvio = cTitulo;
						// piInd is never reset here, so these rows continue after whatever was
						// written before.
						piInd++;

						gestorIMP.GrabaTmp("N",piInd,"",cEnvio,"T","(NO RECUPERABLES)", "", "", "", "", "", "","", 0);

						// The first two characters of the agent line give the code width, and
						// position 21 set to "1" adds the presentation suffix. A line shorter than
						// 22 characters throws and ends the report through the catch below.
						iUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
						if(oAgente.getLIN().substring(21, 22).trim().equals("1")) lUSUImpPress=true;
						cCod = MdShared.RPAD("ARTICULO", iUSUCod).substring(0, iUSUCod);
						if(lUSUImpPress) cCod = cCod + " ";
						cNom = "DESCRIPCION";
						if (cNom.length() > 24) {
								cNom1 = cNom.substring(0, 24);
						} else {
								cNom1 = cNom.trim() + MdShared.Repite(" ", 24 - cNom.length());
						}
						cResto=" RESTO ";
						cCantidad="  TOTAL";
						cEnvio1 = cNom1 + cAgru + cResto + cCantidad;
						cEnvio = cEnvio1;
						if (cEnvio.length() > 40) {
							cEnvio = cEnvio.substring(0, 40);
						}
						cEnvio = cEnvio + MdShared.Repite(" ",40 - cEnvio.length());
						piInd++;
						if (cEnvio.length() > 40) {
							cEnvio2 = cEnvio.substring(0, 40);
							gestorIMP.GrabaTmp("Q",piInd,"s",cEnvio2,cCod + " " + cNom1,cAgru,cResto,cCantidad, "","", "", "","",0);
						}
					}

					boolean lNeg = false;

					// The code is padded and then cut to exactly the configured width, so the
					// columns stay aligned.
					cCod = MdShared.RPAD(rdr1a.getString(0).trim(), iUSUCod);
					cCod1 = cCod.substring(0, iUSUCod);
					if (lUSUImpPress) {
						// The presentation is added as three digits, for example "ABC/007".
						cCod1 = cCod1 + "/" + String.format(Locale.getDefault(), "%03d", rdr1a.getInt(1));
					}

					cNom = rdr1a.getString(2).trim();
					// The description always ends up exactly 25 characters wide.
					if (cNom.length() > 25) {
						cNom = cNom.substring(0, 25);
					} else {
						cNom = cNom.trim() + MdShared.Repite(" ", 25 - cNom.length());
					}

					// The net quantity is sold minus returned.
					dCan = (rdr1a.getFloat(3) - rdr1a.getFloat(4));
					// Type "2" articles are not grouped; the rest column shows the stored units
					// instead.
					if (!rdr1a.getString(8).trim().equals("2")) {
						if (rbUCsm.isChecked()) {
							// The divisor is the running product of the unit multipliers. For
							// example, multiplier 6 and commercial unit 4 give 24 for U.Co, so 50
							// units print as 2 and a rest of 2.
							dDivisor = rdr1a.getFloat(9);
						}
						if (rbUCom.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11);
						}
						if (rbULog.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11) * rdr1a.getFloat(12);
						}
						if (rbUAlm.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11) * rdr1a.getFloat(12) * rdr1a.getFloat(13);
						}
						// The split is done on the absolute value and the sign is put back on all
						// three parts. For example, -25 with divisor 12 gives 25, 2 and 1, then
						// -25, -2 and -1.
						if (dDivisor != 0) {
							if (dCan < 0) {
								lNeg = true;
								dCan = 0 - dCan;
							}
							dAgru = TruncaENT(dCan / dDivisor);
							dResto = dCan % dDivisor;
							if (lNeg) {
								dCan = 0 - dCan;
								dAgru = 0 - dAgru;
								dResto = 0 - dResto;
							}
						}

					} else {
						iUnd = rdr1a.getInt(10);
						dAgru = 0;
						dResto = iUnd;
					}
					if (dAgru == 0) {
						cAgru = "    ";
					} else {
						// The group count is rounded before formatting. A float formats with a
						// decimal point, so 2 prints as " 2.0".
						dAgru = MdShared.Redondea(dAgru, 0);
						cAgru = String.format(Locale.getDefault(), "%4s", dAgru);
					}

					if (dResto == 0) {
						cResto = "        ";
						} else {
						cResto = fFormataImp(dResto, 4, 2);
					}

					cCantidad = fFormataImp(dCan, 4, piDeciCan);

					// These column widths add up to 48 (23 + 8 + 8 + 9). The printed text is then
					// limited to 40, while the separate fields keep the full values.
					cNom=MdShared.RPAD(cNom,23);
					cAgru=MdShared.RPAD(cAgru,8);
					cResto=MdShared.RPAD(cResto,8);
					cCantidad=MdShared.RPAD(cCantidad,9);

					cEnvio = cNom + cAgru + cResto + cCantidad;
					if (cEnvio.length() > 48) {
						cEnvio1 = cEnvio.substring(0, 48);
					} else {
						cEnvio1 = cEnvio;
					}
					piInd++;
					iNum++;
					if (cEnvio1.length() > 40) {
						cEnvio1 = cEnvio1.substring(0, 40);
					}
					gestorIMP.GrabaTmp("Q",piInd,"",cEnvio1,cCod1 + " " + cNom,cAgru,cResto,cCantidad,"","", "", "","",0);

				} while (rdr1a.moveToNext());
			}

			rdr1a.close();
			// The article count line is written only when at least one detail row was printed, for
			// example "Articulos    7".
			if (iNum != 0) {
				cEnvio = "Articulos " + String.format(Locale.getDefault(), "%4d", iNum);
				piInd++;
				if (cEnvio.length() > 40) {
					cEnvio = cEnvio.substring(0, 40);
				}
				gestorIMP.GrabaTmp("Q",piInd,"",cEnvio,"Articulos",String.format(Locale.getDefault(), "%4d", iNum),"","","","","","","",0);
			}

		}catch (Exception e) {
			// Any exception ends the report, and rows already written to the print table stay
			// there.
			Aviso(e.getMessage());
		}
	}//private void CaducadoEpson()
	/**
	 * Detail of articles sold. It fills TmpW from the filtered orders, then writes 60-column lines
	 * grouped by the selected unit to the print table.
	 */
	private void CargaART() {
		//Detalle de Articulos vendidos
		String cQuery="", cQuery1="", cEnvio="", cEnvio1="";
		String cCod="", cCod1="", cNom="", cNom1="";
		String cTitulo="";
		String cAgru1="", cAgru="", cResto="", cCantidad="";
		String cDocDoc="", cTipoDocu="";

		float dAgru=0, dResto=0;
		float dCanV=0, dCanD=0, dCan=0;
		float dDivisor=0;
		int iUnd=0;
		boolean lOk=true;

		try {
			int iUSUCod=0;
			boolean lUSUImpPress=false;
			//Borro la tabla de Trabajo
			gestorTMPW.Acerado();

			//Recorro pedidos
			cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
					"FROM PedidosCab " +
					"ORDER BY fcFechaMov, fcHoraMov";
			Cursor rdr1 =db.rawQuery(cQuery, null);


			if(rdr1.moveToFirst()) {

				do {
					lOk = true;
					iUnd = 0;
					cDocDoc = rdr1.getString(7);
					cTipoDocu = rdr1.getString(8);
					if (cDocDoc.trim().equals("Pedido") && !chkP.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Factura") && !chkF.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Albaran") && !chkA.isChecked()) {
						lOk = false;
					}
					if (cDocDoc.trim().equals("Nota Entrega") && !chkNE.isChecked()) {
						lOk = false;
					}

					if (lOk) {
						cQuery1 = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea " +
								"FROM PedidosLin " +
								"WHERE PedidosLin.fcPed = ?" +
								" AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
								" AND PedidosLin.fcSer = ?" +
								" AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
								" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
								" AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
								" ORDER BY fiLinea, fiSubLinea ";
						Cursor rdr2 = db.rawQuery(cQuery1, new String[] {String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2))});

						if (rdr2.moveToFirst()) {
							do {
								lOk = true;
								if ((rdr2.getInt(14) == 2) || (rdr2.getInt(15) == 2)) {
									if (rdr2.getInt(16) != 0) {
										lOk = false;
									}
								}

								if (lOk && !rdr2.getString(0).trim().equals("***")) {
									dCanV = 0;
									dCanD = 0;

									// On a "V" document a positive quantity is always counted as
									// sold, and a zero or negative one only when marked "R". On
									// other documents only "R" lines count, as returns with units
									// sign-flipped.
									if (cTipoDocu.trim().equals("V")) {
										if (rdr2.getFloat(2) > 0) {
											dCanV = rdr2.getFloat(2);
											iUnd = rdr2.getInt(3);
										} else {
											if (rdr2.getString(4).trim().equals("R")) {
												dCanV = rdr2.getFloat(2);
												iUnd = rdr2.getInt(3);
											}
										}
									} else {
										if (rdr2.getString(4).trim().equals("R")) {
											dCanD = rdr2.getFloat(2);
											iUnd = 0 - rdr2.getInt(3);
										}
									}


								// Every kept line writes a row, even when both quantities stayed
								// 0.
								int id3 = gestorTMPW.siguienteID();

								//Grabo en el tmpW
									gestorTMPW.ActuW(
										id3, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(5), dCanV, dCanD,
										rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9),
										rdr2.getFloat(10), iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13)
									);
								}
							} while(rdr2.moveToNext());
						}

						rdr2.close();
						} //if (lok)
					} while(rdr1.moveToNext());
				}
			rdr1.close();

			//Impresion
			cTitulo="";
			int iNum = 0;
			cQuery1 = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm " +
					  "FROM TmpW " +
					  "ORDER BY fiWFam, fiWSubf, fcWCod";
			Cursor rdr1a = db.rawQuery(cQuery1, null);

			if (rdr1a.moveToFirst()) {
				do {
					dCan = 0;
					dAgru = 0;
					dResto = 0;
					// This is reset on every row, so a zero group count prints blanks instead of
					// the previous value.
					cAgru="    ";
					if (iNum == 0) {
						cAgru1="";
						if (rbUCsm.isChecked()) {
							cAgru1 = "U.Cs";
						}
						if (rbUCom.isChecked()) {
							cAgru1 = "U.Co";
						}
						if (rbULog.isChecked()) {
							cAgru1 = "U.Lo";
						}
						if (rbUAlm.isChecked()) {
							cAgru1 = "U.Al";
						}
						// The title has 20 + 20 + 20 = 60 characters, the same as the width of the
						// detail lines.
						cTitulo = MdShared.Repite("=", 20) + "(ARTICULOS VENDIDOS)" + MdShared.Repite("=", 20);
						cEnvio = cTitulo;
						piInd++;
						gestorIMP.GrabaTmp("N",piInd,"",cEnvio,"T","ARTICULOS VENDIDOS", "", "", "", "", "", "","", 0);

						iUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
						if(oAgente.getLIN().substring(21, 22).trim().equals("1")) lUSUImpPress=true;
						cCod = MdShared.RPAD("ARTICULO", iUSUCod).substring(0, iUSUCod);
						if(lUSUImpPress) cCod = cCod + "    ";
						cNom = "DESCRIPCION";
						if (cNom.length() > 25) {
							cNom1 = cNom.substring(0, 25);
						} else {
							cNom1 = cNom.trim() + MdShared.Repite(" ", 25 - cNom.length());
						}
						cResto=" RESTO ";
						cCantidad="  TOTAL";
						cEnvio1 = cCod + " " + cNom1 + " " + cAgru1 + " " + cResto + " " + cCantidad;
						if (cEnvio1.length() > 60) {
							cEnvio1 = cEnvio1.substring(0, 60);
						}
						piInd++;
						gestorIMP.GrabaTmp("N",piInd,"s",cEnvio1,cCod + " " + cNom1,cAgru1,cResto,cCantidad, "","", "", "","",0);
					}

					boolean lNeg = false;

					cCod = MdShared.RPAD(rdr1a.getString(0).trim(), iUSUCod);
					cCod1 = cCod.substring(0, iUSUCod);
					if(lUSUImpPress) {
						cCod1 = cCod1 + "/" + String.format(Locale.getDefault(), "%03d", rdr1a.getInt(1));
					}

					cNom = rdr1a.getString(2).trim();
					if (cNom.length() > 25) {
						cNom = cNom.substring(0, 25);
					} else {
						cNom = cNom.trim() + MdShared.Repite(" ", 25 - cNom.length());
					}

					dCan = (rdr1a.getFloat(3) - rdr1a.getFloat(4));
					if (!rdr1a.getString(8).trim().equals("2")) {
						if (rbUCsm.isChecked()) {
							dDivisor = rdr1a.getFloat(9);
						}
						if (rbUCom.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11);
						}
						if (rbULog.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11) * rdr1a.getFloat(12);
						}
						if (rbUAlm.isChecked()) {
							dDivisor = rdr1a.getFloat(9) * rdr1a.getFloat(11) * rdr1a.getFloat(12) * rdr1a.getFloat(13);
						}
						if (dDivisor != 0) {
							if (dCan < 0) {
								lNeg = true;
								dCan = 0 - dCan;
							}
							dAgru = TruncaENT(dCan / dDivisor);
							dResto = dCan % dDivisor;
							if (lNeg) {
								dCan = 0 - dCan;
								dAgru = 0 - dAgru;
								dResto = 0 - dResto;
							}
						}

					} else {
						iUnd = rdr1a.getInt(10);
						dAgru = 0;
						dResto = iUnd;
					}


					if (dAgru != 0) {
						dAgru = MdShared.Redondea(dAgru, 0);
						cAgru = String.format(Locale.getDefault(), "%4s", dAgru);
					}

					if (dResto == 0) {
						cResto = "        ";
					} else {
						cResto = fFormataImp(dResto, 4, 2);
					}

					cCantidad = fFormataImp(dCan, 4, piDeciCan);

					cEnvio = cCod1 + " " + cNom + " " + cAgru + " " + cResto + " " + cCantidad;

					if (cEnvio.length() > 60) {
						cEnvio = cEnvio.substring(0, 60);
					}
					piInd++;
					iNum++;
					gestorIMP.GrabaTmp("N",piInd,"",cEnvio,cCod1 + " " + cNom,cAgru,cResto,cCantidad,"","", "", "","",0);

				} while (rdr1a.moveToNext());
			}

			rdr1a.close();
			if (iNum != 0) {
				cEnvio = "Articulos " + String.format(Locale.getDefault(), "%4d", iNum);
				piInd++;
				gestorIMP.GrabaTmp("N",piInd,"",cEnvio,"Articulos",String.format(Locale.getDefault(), "%4d", iNum),"","","","","","","",0);
			}


		}catch (Exception e) {
			Aviso(e.getMessage());
		}
	}//private void CargaART()

    //============================================================================================
    private void CargaART2(){
        // Gathers lines of the selected document types into TmpW, then prints one row per TmpW row
        // with a header and an article count.
        String cQuery = "", cCod = "", cNom = "", cAgru = "", cResto = "", cCantidad = "", cDocDoc = "", cTipoDocu= "";
        String cEnvio = "", cCod1 = "", cEnvio1 = "", cSeparador = "=";
        Cursor rdr1 = null, rdr2 = null;
        boolean lOk = false, lContinua = false, lNeg = false, lUSUImpPress = false;
        float dCanV = 0, dCanD = 0, dCan = 0, dDivi = 0, dAgru = 0, dResto = 0;
        int iNum = 0, id = 0, iUSUCod = 0, iUnd = 0;

        try{
	        gestorTMPW.Acerado();
			// 7.-------------------------------------------------------------------------------------------------
			cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc";
			cQuery += " FROM PedidosCab";
			cQuery += " ORDER BY fcFechaMov, fcHoraMov";
			rdr1 = this.db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					// Posibles Documentos que se pueden Liquidar
					lOk = true;
					// Las unidades solo se reinician por documento
					iUnd = 0;
					cDocDoc = rdr1.getString(7);
					cTipoDocu = rdr1.getString(8);
					
					// Only these four document kinds can be filtered out; any other fcDocDoc value
					// is always included.
					if(cDocDoc.trim().equals("Pedido") && !chkP.isChecked())          { lOk = false; }
					if(cDocDoc.trim().equals("Factura") && !chkF.isChecked())         { lOk = false; }
					if(cDocDoc.trim().equals("Albaran") && !chkA.isChecked())         { lOk = false; }
					if(cDocDoc.trim().equals("Nota Entrega") && !chkNE.isChecked())     { lOk = false; }
					
					if(lOk) {
						cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea";
						cQuery += " FROM PedidosLin";
						cQuery += " WHERE PedidosLin.fcPed = '";
						cQuery += rdr1.getString(0) + "' AND PedidosLin.fiEje = ";
	 					// The year is written with four digits, so 7 becomes 0007.
	 					cQuery += String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) + " AND PedidosLin.fcSer = '";
	 					cQuery += rdr1.getString(2) + "' AND PedidosLin.fiCen = ";
	 					cQuery += String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) + " AND PedidosLin.fiTer = ";
	 					cQuery += String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) + " AND PedidosLin.fdNum = ";
	 					// Under a locale whose decimal separator is a comma, %f yields 123,000000,
	 					// which would break the SQL; the replace turns it into 123.000000.
	 					cQuery += String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".");
						cQuery += " ORDER BY fiLinea, fiSubLinea ";
						// 7.1.----------------------------------------------------------------------------------------
						rdr2 = this.db.rawQuery(cQuery, null);
						if (rdr2.moveToFirst()) {
							do {
								// fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom, fdULog, fdUAlm
								// 0           1        2      3      4       5       6       7       8      9        10      11      12      13
								lContinua = true;
								// Se saltan las sublineas de oferta o promocion de tipo 2
								if ((rdr2.getInt(14) == 2 || rdr2.getInt(15) == 2) && rdr2.getInt(16) != 0 ) { lContinua = false; }
								
								// Lines whose article code is *** are never copied to TmpW.
								if (lContinua &&  !rdr2.getString(0).trim().equals("***")) {
									// --------------------------- CUIDADO CON DATOS DE LA LINEA (PRESENTACION ...)---------------------------------------
									dCanV = 0; dCanD = 0;
									// Sales count positive quantities, or any quantity when fcRecu
									// is R; returns count only R lines, with units negated.
									if (cTipoDocu.trim().equals("V")) { // Todo menos Devoluciones
										if (rdr2.getFloat(2) > 0) { dCanV = rdr2.getFloat(2); iUnd = rdr2.getInt(3); }
										// Con RECU = "R" tambien se cuenta aunque no sea positivo
										if (rdr2.getString(4).trim().equals("R")) { dCanV = rdr2.getFloat(2); iUnd = rdr2.getInt(3); }
									} else {    // Devoluciones
										if (rdr2.getString(4).trim().equals("R")) {
											dCanD = rdr2.getFloat(2); iUnd = 0 - rdr2.getInt(3);
										}
									}

									// Busco id a añadir
									id = this.gestorTMPW.siguienteID();
									this.gestorTMPW.ActuW(id, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(5),
										dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6),
										rdr2.getString(9), rdr2.getFloat(10), iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));
								}
							} while (rdr2.moveToNext());
						}
						rdr2.close();
					}
				} while (rdr1.moveToNext());
			}
			rdr1.close();
			
			iNum = 0;
			cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm";
			cQuery += " FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
			rdr1 = this.db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					// ------------------------------------ TITULO Y RAYA -------------------------------------------
					if (iNum == 0) {
						cAgru = "";
						if (this.rbUCsm.isChecked()) { cAgru = "U.Cs    "; }
						if (this.rbUCom.isChecked()) { cAgru = "U.Co    "; }
						if (this.rbULog.isChecked()) { cAgru = "U.Lo    "; }
						if (this.rbUAlm.isChecked()) { cAgru = "U.Al    "; }
						cEnvio = "";
						cEnvio += MdShared.Repite(cSeparador, 14) + "(ARTICULOS VENDIDOS)" + MdShared.Repite(cSeparador, 14);
					    this.gestorIMP.GrabaTmp("N", ++piInd, "", cEnvio, "T", "ARTICULOS VENDIDOS",  "", "", "", "", "", "", "", 0);
						piZplAlt   +=  30;
						
						// The code width comes from the first two characters of LIN, and position
						// 21 holds the pack flag; a LIN shorter than 22 characters throws and ends
						// in the catch below.
						iUSUCod = this.StringToInteger(this.oAgente.getLIN().substring(0, 2));

						if(this.oAgente.getLIN().substring(21, 22).trim().equals("1")) { lUSUImpPress = true; }
						
						cCod = MdShared.RPAD("ARTICULO", iUSUCod).substring(0, iUSUCod);

						// Four spaces match the width of the "/NNN" pack suffix added to each
						// article code.
						if (lUSUImpPress) { cCod = cCod + "    "; }

						cNom = " DESCRIPCION           ";
						if (cNom.length() > 25) { cNom = cNom.substring(0, 25); } else {  cNom += MdShared.Repite(" ",  25 - cNom.length()); }
					    cResto     = "RESTO   ";
                        cCantidad  = "TOTAL    ";

					    cEnvio = cNom + cAgru  + cResto  + cCantidad;

						// Titles add up to 25+8+8+9 = 50 characters and are cut to the
						// 48-character print width.
						if (cEnvio.length() > 48) { cEnvio = cEnvio.substring(0, 48); }
						
						cEnvio = cEnvio + MdShared.Repite(" ",  48 - cEnvio.length());
						this.gestorIMP.GrabaTmp("N", ++piInd, "s", cEnvio, cCod + " " + cNom , cAgru,  cResto,  cCantidad,  "", "", "", "", "", 0);
						piZplAlt   +=  30;
					}
					// ------------------------------------------------------------------------------------------------------------------------------
					lNeg = false;
					cCod = "";
					
					cCod1 = MdShared.RPAD(rdr1.getString(0).trim(), iUSUCod);
					cCod = cCod1.substring(0, iUSUCod);
					if (lUSUImpPress) { cCod = cCod + "/" + String.format(Locale.getDefault(), "%03d", rdr1.getInt(1)); }
					
					cNom = rdr1.getString(2).trim();
					if (cNom.length() > 24) {  cNom = cNom.substring(0, 24) + " "; } else { cNom = cNom.trim() + MdShared.Repite(" ",  25 - cNom.length());  }
					
					// Net quantity is sold minus returned, so it can be negative.
					dCan = rdr1.getFloat(3) - rdr1.getFloat(4);
					dAgru = 0;
					dResto = 0;
					
					// Type 2 articles show fiWUnd as the remainder and never a grouped count.
					if (rdr1.getString(8).trim().equals("2")) {
						dResto = rdr1.getInt(10);
					} else {
						// The divisor is the product of multipliers up to the chosen unit; with
						// fdWMult 1 and fdWUndCom 12, a net of 30 gives 2 groups and a remainder
						// of 6.
						if(this.rbUCsm.isChecked()) { dDivi = rdr1.getFloat(9); }
						if(this.rbUCom.isChecked()) { dDivi = rdr1.getFloat(9) * rdr1.getFloat(11); }
						if(this.rbULog.isChecked()){ dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12); }
						if(this.rbUAlm.isChecked()){ dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12) * rdr1.getFloat(13);}

						if(dDivi != 0) {
							// The sign is removed before dividing and then restored on all three
							// values, so -30 gives -2 and -6.
							if (dCan < 0) { lNeg = true; dCan = 0 - dCan; }
							dAgru = this.TruncaENT(dCan / dDivi);
							dResto = dCan % dDivi ;
							if (lNeg) { dCan = 0 - dCan; dAgru = 0 - dAgru; dResto = 0 - dResto;}
						}
					}
					// Zero groups or zero remainder are printed as blanks rather than 0.
					if(dAgru == 0)  { cAgru = "    "; }      else {  dAgru = MdShared.Redondea(dAgru, 0);  cAgru = String.format(Locale.getDefault(), "%4s", dAgru); }
					if(dResto == 0) { cResto = "        ";}    else { cResto = this.fFormataImp(dResto, 4, 2); }
					
					cCantidad = fFormataImp(dCan, 4, this.piDeciCan);
					
					// Each field is cut and padded to 23, 8, 8 and 9 characters so that every row
					// is exactly 48 characters.
					if (cNom.length()      > 23 ) { cNom = cNom.substring(0, 22) + " "; }
					if (cAgru.length()     > 7 )  { cAgru = cAgru.substring(0, 7) + " "; }
					if (cResto.length()    > 8 )  { cResto = cResto.substring(0, 7) + " "; }
					if (cCantidad.length() > 9)   { cCantidad = cCantidad.substring(0, 8) + " "; }
					
					cNom      = MdShared.RPAD(cNom, 23);
					cAgru     = MdShared.RPAD(cAgru, 8);
					cResto    = MdShared.RPAD(cResto, 8);
					cCantidad = MdShared.RPAD(cCantidad, 9);
					
					cEnvio = cNom + cAgru + cResto + cCantidad;
					if (cEnvio.length() > 48) { cEnvio = cEnvio.substring(0, 48); }
					
					this.gestorIMP.GrabaTmp("N", ++piInd, "", cEnvio, cCod + " " + cNom, cAgru, cResto, cCantidad, "", "", "", "", "", 0);
					piZplAlt   +=  30;

					iNum++;
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			if (iNum != 0) {
				// Total Articulos
				cEnvio1 = "Articulos " + String.format(Locale.getDefault(), "%4d", iNum);
				cEnvio1 = " " + MdShared.RPAD(cEnvio1, 46) + " ";
				this.gestorIMP.GrabaTmp("N", ++piInd, "", cEnvio1, "Articulos", String.format(Locale.getDefault(), "%4d", iNum), "", "", "", "", "", "", "", 0);
				piZplAlt   +=  30;
			}

		}  catch (Exception e) {
			// Any failure ends the listing at that point and only shows the message.
			this.Aviso(e.getMessage());
		}
	}

    private void CargaARTEpson(){
        boolean lUSUImpPress = false;
        float dDivi = 0;
        int iUSUCod = 0;
        try {
            gestorTMPW.Acerado();
            String cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
            Cursor  rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    boolean lOk = true;;
                    int iUnd = 0;
                    String cDocDoc = rdr1.getString(7);
                    String  cTipoDocu = rdr1.getString(8);

                    // Each of the four document kinds is kept only if its box is checked. Any
                    // other fcDocDoc value is always kept.
                    if (cDocDoc.trim().equals("Pedido") && chkP.isChecked() == false ) lOk = false;
                    if (cDocDoc.trim().equals("Factura") && chkF.isChecked() == false) lOk = false;
                    if (cDocDoc.trim().equals("Albaran") && chkA.isChecked() == false) lOk = false;
                    if (cDocDoc.trim().equals("Nota Entrega") && chkNE.isChecked() == false) lOk = false;
                    if (lOk){
                        //Obtenemos su líneas
                        cQuery = "SELECT" +
                                " fcArticulo," +
                                " fiPress," +
                                " fdCan," +
                                " fiUnd," +
                                " fcRecu," +

                                " fcDesc," +
                                " fiDiv," +
                                " fiFam," +
                                " fiSf," +
                                " fcTipArt," +

                                " fdMulti," +
                                " fdUCom," +
                                " fdULog," +
                                " fdUAlm," +
                                " fiOfeTip," +

                                " fiPrETipo," +
                                " fiSubLinea" +

                                " FROM PedidosLin WHERE PedidosLin.fcPed = ?"
                                + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", rdr1.getInt(1))
                                + " AND PedidosLin.fcSer = ?"
                                + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(3))
                                + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%d", rdr1.getInt(4))
                                + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", rdr1.getFloat(5)).replace( ",", ".")
                                + " ORDER BY fiLinea, fiSubLinea ";

                        // fdNum is written with %f and any comma turned into a dot, because a
                        // locale with a decimal comma would give "12,000000", which breaks the SQL
                        // number literal. With the dot it reads 12.000000. fcPed and fcSer are
                        // passed as bound parameters instead.
                        Cursor rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(rdr1.getString(0)), String.valueOf(rdr1.getString(2))});
                        if (rdr2.moveToFirst()) {
                            do {
                                boolean lContinua = true;
                                if (rdr2.getInt(14) == 2 || rdr2.getInt(15)== 2) {
                                    if (rdr2.getInt(16) != 0) lContinua = false;
                                }
                                if(lContinua) {
                                    // Lines with code "***" are never counted.
                                    if (rdr2.getString(0).trim().equals("***") == false) {
                                        float dCanV = 0;
                                        float dCanD = 0;
                                        // For type "V", a positive quantity always counts as sold.
                                        // Zero or negative quantities count only when fcRecu is
                                        // "R".
                                        if (cTipoDocu.trim().equals("V")) {
                                            if (rdr2.getFloat(2) > 0) {
                                                dCanV = rdr2.getFloat(2);
                                                iUnd = rdr2.getInt(3);
                                            } else {
                                                if(rdr2.getString(4).trim().equals("R")) {
                                                    dCanV = rdr2.getFloat(2);
                                                    iUnd = rdr2.getInt(3);
                                                }
                                            }
                                        } else {
                                            // Other document types count only "R" lines, and count
                                            // them as returned: the quantity goes to dCanD and the
                                            // units are negated.
                                            if(rdr2.getString(4).trim().equals("R")) {
                                                dCanD = rdr2.getFloat(2);
                                                iUnd = 0 - rdr2.getInt(3);
                                            }
                                        }
                                        // Grabamos la línea
                                        int id = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(id,rdr2.getString(0),rdr2.getInt(1),rdr2.getString(5),dCanV,dCanD,
                                                rdr2.getInt(7),rdr2.getInt(8),rdr2.getInt(6),rdr2.getString(9),rdr2.getFloat(10),
                                                iUnd,rdr2.getFloat(11),rdr2.getFloat(12),rdr2.getFloat(13));

                                    }
                                }
                            }while(rdr2.moveToNext());
                        }
                        rdr2.close();
                    }
                }while(rdr1.moveToNext());
            }
            rdr1.close();

            //***********************************************************************
            //                      EMPIEZA EL IMPRESO
            //***********************************************************************
            // ya están los registros reconstruidos desde la tabla TmpW

            int iNum = 0;
            // Rows are read by family, subfamily and code, so the printout comes out grouped that
            // way.
            cQuery = "SELECT fcWCod,fiWPrese,fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf,fiWDiv,fcWTip,fdWMult, fiWUnd,fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod";
            rdr1  =db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    float dAgru = 0;
                    float dResto = 0;
                    // The header is written only before the first TmpW row. An empty TmpW produces
                    // no header, no rows and no total line.
                    if (iNum == 0) {
                        String cAgru = "";
                        if (rbUCsm.isChecked()) {
                            cAgru = "U.Cs    ";
                        }
                        if (rbUCom.isChecked()) {
                            cAgru = "U.Co    ";
                        }
                        if (rbULog.isChecked()) {
                            cAgru = "U.Lo    ";
                        }
                        if (rbUAlm.isChecked()) {
                            cAgru = "U.Al    ";
                        }
                        // 10 + 20 + 10 gives a 40-character banner, the same width as the article
                        // lines.
                        String cEnvio = MdShared.Repite("=", 10) + "(ARTICULOS VENDIDOS)" + MdShared.Repite("=", 10);

                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("N", piInd, "", cEnvio, "T", "ARTICULOS VENDIDOS", "", "", "", "", "", "", "", 0);

                        // The code width comes from the first two characters of the agent's LIN
                        // string. Character 22 set to "1" adds the presentation to each code. This
                        // is read with the header, so it is set before any data row. LIN must be
                        // at least 22 characters long.
                        iUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
                        if (oAgente.getLIN().substring(21, 22).trim().equals("1")) {
                            lUSUImpPress = true;
                        }
                        String cCod = MdShared.RPAD("ART.", 4).substring(0, iUSUCod);
                        String cNom = " " + "DESCRIPCION" + "        ";
                        String cNom1 = "";
                        if (cNom.length() > 20) {
                            cNom1 = cNom.substring(0, 20);
                        } else {
                            // " DESCRIPCION        " is already 20 characters long, so no padding
                            // is added here.
                            cNom1 = cNom + MdShared.Repite(" ", 20 - cNom.length());
                        }

                        String cResto = "RESTO   ";
                        String cCantidad = "TOTAL   ";
                        // Header widths are 20 + 8 + 8 + 8 = 44, so the cut to 40 leaves "TOTA" as
                        // the last column. If no unit button is checked, cAgru is empty and the 36
                        // characters are padded to 40 below.
                        cEnvio = cNom1 + cAgru + cResto + cCantidad;
                        if (cEnvio.length() > 40) {
                            cEnvio = cEnvio.substring(0, 40);
                        }

                        String cEnvio1 = cEnvio + MdShared.Repite(" ", 40 - cEnvio.length());

                        piInd = piInd + 1;

                        gestorIMP.GrabaTmp("N", piInd, "s", cEnvio1, cCod + " " + cNom1, cAgru, cResto, cCantidad, "", "", "", "", "", 0);

                    }

                    // formateamos los dos campos a presentar en una línea
                    boolean lNeg = false;
                    String cCod = MdShared.RPAD(rdr1.getString(0).trim(), iUSUCod);
                    String cCod1 = cCod.substring(0, iUSUCod);

                    if (lUSUImpPress) {
                        // The presentation is zero-padded to three digits, so 7 prints as "/007".
                        cCod1 = cCod1 + "/" + String.format(Locale.getDefault(),"%03d", rdr1.getInt(1));
                    }

                    String cNom = rdr1.getString(2).trim();
                    // Long names are cut to 19 characters plus a space, and short ones are padded
                    // to 25. The checks below then bring both back to the printed width.
                    if (cNom.length() > 19) {
                        cNom = cNom.substring(0, 19) + " ";
                    } else {
                        cNom = cNom.trim() + MdShared.Repite(" ", 25 - cNom.length());
                    }

                    // Net quantity: sold minus returned, so it is negative when returns exceed
                    // sales.
                    float dCan = rdr1.getFloat(3) - rdr1.getFloat(4);

                    // Type "2" articles show their units in the remainder column and have no
                    // grouping.
                    if (rdr1.getString(8).trim().equals("2")) {
                        // artículos de tipo 2: solo unidades, sin agrupación
                        int iUnd = rdr1.getInt(10);
                        dAgru = 0;
                        dResto = iUnd;

                    } else {
                        // dDivi is declared for the whole method. If no unit button is checked, it
                        // keeps the previous row's value, which is 0 on the first row, and a
                        // divisor of 0 skips the split.
                        if (rbUCsm.isChecked()) {
                            dDivi = rdr1.getFloat(9);
                        }
                        if (rbUCom.isChecked()) {
                            dDivi = rdr1.getFloat(9) * rdr1.getFloat(11);
                        }
                        if (rbULog.isChecked()) {
                            dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12);
                        }
                        if (rbUAlm.isChecked()) {
                            dDivi = rdr1.getFloat(9) * rdr1.getFloat(11) * rdr1.getFloat(12) * rdr1.getFloat(13);
                        }

                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            dAgru = TruncaENT(dCan / dDivi);
                            // The split uses the absolute quantity and the sign is put back
                            // afterwards, so both parts carry the sign of dCan. For dCan -25 and
                            // dDivi 12, dResto is 1 before the sign is restored, giving -1.
                            dResto = dCan % dDivi;
                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }

                    String cAgru = "";
                    // Zero values print as blanks instead of digits.
                    if (dAgru == 0) {
                        cAgru = "    ";
                    } else {
                        dAgru = MdShared.Redondea(dAgru, 0);
                        // %s prints the float's own text, so 2 groups show as " 2.0".
                        cAgru = String.format(Locale.getDefault(),"%4s", dAgru);
                    }
                    String cResto = "";
                    if (dResto == 0) {
                        cResto = "        ";
                    } else {
                        cResto = fFormataImp( dResto, 4, 2);
                    }

                    String cCantidad = fFormataImp( dCan, 4, piDeciCan);

                    if (cNom.length() > 23) {
                        cNom = cNom.substring(0, 22) + " ";
                    }
                    if (cAgru.length() > 7) {
                        cAgru = cAgru.substring(0, 7) + " ";
                    }
                    if (cResto.length() > 8) {
                        cResto = cResto.substring(0, 7) + " ";
                    }
                    if (cCantidad.length() > 9) {
                        cCantidad = cCantidad.substring(0, 8) + " ";
                    }

                    cNom = MdShared.RPAD(cNom, 20);
                    cResto = MdShared.RPAD(cResto, 8);
                    cCantidad = MdShared.RPAD(cCantidad, 8);
                    String cEnvio = cNom + cAgru + cResto + cCantidad;
                    if (cEnvio.length() > 4) {
                        cEnvio = cEnvio.substring(0, 40);
                    }

                    piInd = piInd + 1;
                    iNum = iNum + 1;
                    gestorIMP.GrabaTmp("N", piInd, "", cEnvio, cCod1 + " " + cNom, cAgru, cResto, cCantidad, "", "", "", "", "", 0);


                }while(rdr1.moveToNext());
            }
            rdr1.close();


            // The total line is written only when at least one article was printed.
            if (iNum != 0) {
                String cEnvio = "Articulos " + String.format(Locale.getDefault(),"%4d", iNum);
                String cEnvio1 = " " + MdShared.RPAD(cEnvio , 38) + " ";
                piInd = piInd + 1;
                gestorIMP.GrabaTmp("N", piInd, "", cEnvio1, "Articulos", String.format(Locale.getDefault(),"%4d", iNum), "", "", "", "", "", "", "", 0);
            }
        }catch ( Exception ex){
            // Any exception stops this section and shows its message. Rows already written stay in
            // the print table.
            Aviso(ex.getMessage());
        }


    }
    private void NoVisitados() {
        try {
            String cQuery;

            String cIncidencia = "";
            int inumCli = 0;

            piInd = piInd + 1;
            // 19 + 21 + 19 gives a 59-character banner.
            String cDato = MdShared.Repite("=", 19) + "(CLIENTES SIN VENTAS)" + MdShared.Repite("=", 19);
            gestorIMP.GrabaTmp("O", piInd, "", cDato, "T", "CLIENTES SIN VENTAS", "", "", "", "", "", "", "", 0);

            piInd = piInd + 1;

            String cDato1 = MdShared.RPAD("CODIGO  CLIENTE                               INCIDENCIA  ", 60);
            gestorIMP.GrabaTmp("O", piInd, "s", cDato1, "CODIGO", "CLIENTE", "INCIDENCIA", "", "", "", "", "", "", 0);
            pcCliEnvio = oGeneral.getSelCli();

            // The route-day filter applies only when the third character of getFun is "1" and the
            // client selection is "3". The day is quoted because fcOrdDiaSem is compared as text.
            if (oGeneral.getFun().substring(2, 3).trim().equals("1") && pcCliEnvio.trim().equals("3")) {
                // Solo los clientes de la ruta del día seleccionado
                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT WHERE fcOrdDiaSem = " + "'" + String.format(Locale.getDefault(), "%d", piDiaSem) + "' group by fcOrdCli , fiOrdDE";
            } else {
                // Grouping by client and address gives one line per client address.
                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE";
            }

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst()){
                do {
                    // Only rows whose first two fcOrdSwVis characters are "0" are listed, and the
                    // third character decides between incidents and "No visitado". fcOrdSwVis must
                    // be at least three characters long.
                    if (rdr1.getString(0).substring(0, 1).equals("0") && rdr1.getString(0).substring(1, 2).equals("0")) {
                        if (rdr1.getString(0).substring(2, 3).equals("1")) {
                            // piInd goes up once per client here, so every incident line for that
                            // client is written with the same index.
                            piInd = piInd + 1;
                            String cQuery2 = "Select " +
                                    "fiAudCodigo " +
                                    ",fcAudCliente, fiAudDirecc " +
                                    "From AUDITORIA " +
                                    "where fcAudCliente = ? " +
                                    "AND fiAudDirecc =" + rdr1.getInt(2) + " " +
                                    "AND fiAudCodigo < 950 ";

                            Cursor cr = db.rawQuery(cQuery2, new String[]{String.valueOf(rdr1.getString(1))});
                            if (cr.moveToFirst()) {
                                do {
                                    oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));
                                    // buscar la descripcion de incidencia
                                    String cQuery3 = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE fiIncCod =" + cr.getInt(0);
                                    Cursor cr3 = db.rawQuery(cQuery3, null);
                                    // If no incident name is found, cIncidencia keeps the text
                                    // from the previous line.
                                    if (cr3.moveToFirst()) {
                                        cIncidencia = cr3.getString(1);
                                    }
                                    cr3.close();
                                    // imprimir la linea
                                    cDato1 = rdr1.getString(1).trim() + " "
                                            + Filtro(MdShared.RPAD(oCliente.getNomCom(), 40)) + " "
                                            + cIncidencia;
                                    // Each line is fixed at 60 characters.
                                    if (cDato1.length() > 60) {
                                        cDato1 = cDato1.substring(0, 60);
                                    } else {
                                        cDato1 = MdShared.RPAD(cDato1, 60);
                                    }

                                    gestorIMP.GrabaTmp("O", piInd, "", cDato1, rdr1.getString(1), Filtro(oCliente.getNomCom()), cIncidencia, "", "", "", "", "", "", 0);

                                } while (cr.moveToNext());
                            }
                            cr.close();

                        } else {
                            oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));
                            cDato1 = MdShared.RPAD(cDato1, 60);
                            cDato1 = rdr1.getString(1).trim() + " " + Filtro(MdShared.RPAD(oCliente.getNomCom(), 40)) + " No visitado";
                            if (cDato1.length() > 60) {
                                cDato1 = cDato1.substring(0, 60);
                            } else {
                                cDato1 = MdShared.RPAD(cDato1, 60);
                            }

                            // In this layout the active-only filter applies only to unvisited
                            // clients. Audited clients always print.
                            if (rbActivos.isChecked()) {
                                if (oCliente.getSiTu().trim().equals("1")) {
                                    piInd = piInd + 1;
                                    gestorIMP.GrabaTmp("O", piInd, "", cDato1, rdr1.getString(1), Filtro(oCliente.getNomCom()), "No visitado", "", "", "", "", "", "", 0);
                                }
                            } else {
                                piInd = piInd + 1;
                                gestorIMP.GrabaTmp("O", piInd, "", cDato1, rdr1.getString(1), Filtro(oCliente.getNomCom()), "No visitado", "", "", "", "", "", "", 0);

                            }
                        }

                    }

                    inumCli = inumCli + 1;
                }while(rdr1.moveToNext());
            }
            rdr1.close();
        }catch (Exception ex){
            Aviso(ex.getMessage());
        }
    }

    private void NoVisitados2() {
        String cIncidencia = "";
        int inumCli = 0;
        String cQuery;

        try {
            piInd = piInd + 1;
            // 13 + 21 + 14 gives a 48-character banner, matching this layout's line width.
            String cDato = MdShared.Repite("=", 13) + "(CLIENTES SIN VENTAS)" + MdShared.Repite("=", 14);
            gestorIMP.GrabaTmp("O", piInd, "", cDato, "T", "CLIENTES SIN VENTAS", "", "", "", "", "", "", "", 0);
            // piZplAlt grows by 30 for each row written in this layout, including the banner and
            // the header.
            piZplAlt = piZplAlt + 30;

            piInd = piInd + 1;
            String cDato1 = " CODIGO  CLIENTE                    INCIDENCIA  ";
            String cDato2 = " " + MdShared.RPAD(cDato1,47);

            gestorIMP.GrabaTmp("O", piInd, "s", cDato2, "CODIGO", "CLIENTE", "INCIDENCIA", "", "", "", "", "", "", 0);
            piZplAlt = piZplAlt + 30;

            pcCliEnvio = oGeneral.getSelCli();
            if (oGeneral.getFun().substring(2, 3).trim().equals("1") && pcCliEnvio.trim().equals("3")) {
                // Solo los clientes de la ruta del día seleccionado
                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT WHERE fcOrdDiaSem = " + "'" + String.format(Locale.getDefault(), "%d", piDiaSem) + "' group by fcOrdCli , fiOrdDE";
            } else {
                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE";
            }

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst()){
                do {
                    if (rdr1.getString(0).substring(0, 1).equals("0") && rdr1.getString(0).substring(1, 2).equals("0")) {
                        if (rdr1.getString(0).substring(2, 3).equals("1")) {
                            // piInd goes up once per audited client even when the active-only
                            // filter then writes none of its lines.
                            piInd = piInd + 1;
                            String cQuery2 = "Select " +
                                    "fiAudCodigo " +
                                    ",fcAudCliente, fiAudDirecc " +
                                    "From AUDITORIA " +
                                    "where fcAudCliente = ? " +
                                    "AND fiAudDirecc =" + rdr1.getInt(2) + " " +
                                    "AND fiAudCodigo < 950 ";

                            Cursor cr = db.rawQuery(cQuery2, new String[]{String.valueOf(rdr1.getString(1))});
                            if (cr.moveToFirst()) {
                                do {
                                    oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));
                                    // buscar la descripcion de incidencia
                                    String cQuery3 = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE fiIncCod =" + cr.getInt(0);
                                    Cursor cr3 = db.rawQuery(cQuery3, null);
                                    if (cr3.moveToFirst()) {
                                        cIncidencia = cr3.getString(1);
                                    }
                                    cr3.close();
                                    // imprimir la linea
                                    cDato2 =
                                            MdShared.RPAD(rdr1.getString(1).trim(),8).substring(0,8) + " "
                                                    + Filtro(MdShared.RPAD(oCliente.getNomCom(), 26)).substring(0,26) + " "
                                                    + MdShared.RPAD(cIncidencia,11).substring(0,11);
                                    if (cDato2.length() > 48) {
                                        cDato2 = cDato2.substring(0, 48);
                                    } else if (cDato2.length() < 48){
                                        cDato2 = " " + MdShared.RPAD(cDato2,47);
                                    }

                                    // Here the active-only filter applies to the incident lines as
                                    // well.
                                    if (rbActivos.isChecked()) {
                                        if (oCliente.getSiTu().trim().equals("1")) {
                                            gestorIMP.GrabaTmp("O", piInd, "", cDato2, rdr1.getString(1), Filtro(oCliente.getNomCom()), cIncidencia, "", "", "", "", "", "", 0);
                                            piZplAlt = piZplAlt + 30;
                                        }
                                    } else {
                                        gestorIMP.GrabaTmp("O", piInd, "", cDato2, rdr1.getString(1), Filtro(oCliente.getNomCom()), cIncidencia, "", "", "", "", "", "", 0);
                                        piZplAlt = piZplAlt + 30;
                                    }
                                } while (cr.moveToNext());
                            }
                            cr.close();
                        } else {
                            piInd = piInd + 1;
                            oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));
                           MdShared.RPAD(cDato2, 60);

                            cDato2 =
                                    MdShared.RPAD(rdr1.getString(1).trim(),8).substring(0,8) + " "
                                            + Filtro(MdShared.RPAD(oCliente.getNomCom(), 26)).substring(0,26) + " "
                                            + MdShared.RPAD("No Visitado",11).substring(0,11);


                            if (cDato2.length() > 48) {
                                cDato2 = cDato2.substring(0, 48);
                            } else if (cDato2.length() < 48){
                                cDato2 = " " + MdShared.RPAD(cDato2,47);
                            }
                            gestorIMP.GrabaTmp("O", piInd, "", cDato2, rdr1.getString(1), Filtro(oCliente.getNomCom()), "No visitado", "", "", "", "", "", "", 0);
                            piZplAlt = piZplAlt + 30;
                        }
                    }

                    inumCli = inumCli + 1;
                }while(rdr1.moveToNext());
            }
            rdr1.close();
        }catch (Exception ex){
            Aviso(ex.getMessage());
        }
    }

    /**
     * Writes the "O" section: a title, a column header, and one row per unsold route client or
     * audit entry.
     */
    private void NoVisitadosEpson() {
        try {

            String cQuery, cQuery2, cQuery3, cDato1;
            String cIncidencia = "";
            int inumCli = 0;

            piInd = piInd + 1;
            // The title is 9 + 21 + 10 = 40 characters, the same width as the client rows.
            String cDato = MdShared.Repite("=", 9) + "(CLIENTES SIN VENTAS)"
                    + MdShared.Repite("=", 10);
            gestorIMP.GrabaTmp("O", piInd, "", cDato,"T", "CLIENTES SIN VENTAS", "", "", "", "", "","","",0.0F);

            piInd = piInd + 1;

            cDato1 = MdShared.RPAD(" CODIGO  CLIENTE              INCIDENCIA", 40);
            // Column header rows pass "s" as the third argument, and detail rows pass "". The
            // captions follow as separate fields.
            gestorIMP.GrabaTmp("O", piInd, "s", cDato1,"CODIGO", "CLIENTE", "INCIDENCIA", "", "", "", "","","",0.0F);

            pcCliEnvio = oGeneral.getSelCli();

            // The route is filtered to the day piDiaSem only when the third character of getFun()
            // is "1" and the client selection is "3". Otherwise all route days are read. getFun()
            // needs at least three characters.
            if (oGeneral.getFun().substring(2,3).trim().equals("1") && pcCliEnvio.trim().equals("3")) {

                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT WHERE fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d",piDiaSem) + "' group by fcOrdCli , fiOrdDE";

            }else{

                // Grouping by client and direction gives one row per client address even when it
                // appears on several days.
                cQuery = "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE";
            }

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {

                do {
                    // Only route entries whose flag string starts with "00" are listed. The string
                    // needs at least three characters, or substring throws and the catch ends the
                    // whole listing.
                    if ((rdr1.getString(0).substring(0, 1).equals("0"))&& (rdr1.getString(0).substring(1, 2).equals("0"))) {
                        // When the third flag character is "1", one row is written per audit
                        // entry, carrying the incidence name. Any other value writes a single "No
                        // Visitado" row.
                        if (rdr1.getString(0).substring(2, 3).equals("1")) {
                            // piInd advances once per route entry, not once per written row. Every
                            // audit row of the same client and direction shares this index, and
                            // the index still advances when nothing ends up written.
                            piInd = piInd + 1;
                            // The client code is a bound parameter. The direction is an int read
                            // from the cursor, so concatenating it only inserts digits. Audit
                            // codes of 950 and above are left out.
                            cQuery2 = "Select fiAudCodigo ,fcAudCliente, fiAudDirecc From AUDITORIA where fcAudCliente = ?"
                                    + " AND fiAudDirecc =" + rdr1.getInt(2)
                                    + " AND fiAudCodigo < 950 ";

                            Cursor cr = db.rawQuery(cQuery2, new String[]{rdr1.getString(1)});
                            if (cr.moveToFirst()) {
                                do {
                                    oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));

                                    // buscar la incidencia
                                    cQuery3 = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE fiIncCod ="
                                            + cr.getInt(0);
                                    Cursor cr3 = db.rawQuery(cQuery3, null);
                                    if (cr3.moveToFirst()) {
                                        cIncidencia = cr3.getString(1);
                                    }
                                    cr3.close();
                                    // Cliente...
                                    cDato1 = MdShared.RPAD(rdr1.getString(1).trim(), 8).substring(0, 8) + " "
                                            + Filtro(MdShared.RPAD(oCliente.getNomCom(), 21)).substring(0,21) + " "
                                            + MdShared.RPAD(cIncidencia, 10).substring(0,10);
                                    // Each part is cut by substring to 8, 21 and 10 characters, so
                                    // with the two separators the line is always 8+1+21+1+10 = 41
                                    // characters. The cut to 40 therefore always runs and drops
                                    // the last character of the incidence.
                                    if (cDato1.length() > 40) {
                                        cDato1 = cDato1.substring(0, 40);
                                    } else {
                                        if (cDato1.length() < 40) {
                                            cDato1 = MdShared.RPAD(cDato1, 40);
                                        }
                                    }
                                    // con "activos" marcado solo se graban los clientes en situacion 1
                                    if (rbActivos.isChecked()) {
                                        if (oCliente.getSiTu().trim().equals("1")) {
                                            gestorIMP.GrabaTmp("O", piInd, "", cDato1, rdr1.getString(1),Filtro(oCliente.getNomCom()), cIncidencia,"","","","","","",0.0F);
                                        }
                                    } else {
                                        gestorIMP.GrabaTmp("O", piInd, "", cDato1, rdr1.getString(1), Filtro(oCliente.getNomCom()), cIncidencia,"","","","","","",0.0F);
                                    }
                                } while (cr.moveToNext());
                            }
                            cr.close();
                        } else {
                            // This branch writes the client whether or not rbActivos is checked.
                            // The situation filter only applies to clients with audit entries.
                            piInd = piInd + 1;

                            oCliente = gestorCliente.BuscarNombre(rdr1.getString(1));

                            cDato1 = MdShared.RPAD(cDato1, 60);
                            // Cliente...
                            cDato1 = MdShared.RPAD(rdr1.getString(1).trim(), 8).substring(0, 8) + " "
                                + Filtro(MdShared.RPAD(oCliente.getNomCom(), 21)).substring(0,21) + " "
                                + MdShared.RPAD("No Visitado", 10).substring(0,10);
                            // The line has the same 41-character layout. The field is already cut
                            // to "No Visitad", and the cut to 40 leaves "No Visita".
                            if (cDato1.length() > 40) {
                                cDato1 = cDato1.substring(0, 40);
                            } else {
                                if (cDato1.length() < 40) {
                                    cDato1 = MdShared.RPAD(cDato1, 40);
                                }
                            }
                            gestorIMP.GrabaTmp("O", piInd, "",cDato1, rdr1.getString(1),Filtro(oCliente.getNomCom()), "No visitado","","","","","","",0.0F);
                        }
                    }
                    inumCli = inumCli + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    /**
     * Writes the "R" section: one row per document type whose flag is set, then the totals,
     * between 60-character separator lines.
     */
    private void CargaRESUMEN() {

        String cDato;

        piInd = piInd + 1;
        // The title is 16 + 28 + 16 = 60 characters, the width of the separator lines.
        cDato = MdShared.Repite("=", 16) + "(RESUMEN LIQUIDACION DIARIA)"
                         + MdShared.Repite("=", 16);
        gestorIMP.GrabaTmp("R", piInd, "", cDato,"T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "","","",0.0F);

        piInd = piInd + 1;
        // The "GDT" licence prints IGIC instead of IVA and has no REQ column. This test is
        // repeated for every row and for the totals, so all of them must change together.
        if (pcShLicencia.trim().equals("GDT")) {
            cDato = "NUM TIP IMPORTE  COBRADO    RESTO    BASE     IGIC          ";
            gestorIMP.GrabaTmp("R", piInd, "s", cDato,"NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IGIC", "", "","",0.0F);
        } else {
            cDato = "NUM TIP IMPORTE  COBRADO    RESTO    BASE     IVA       REQ ";
            gestorIMP.GrabaTmp("R", piInd, "s", cDato,"NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "","",0.0F);
        }

        // The printed line and the column fields after it are built from the same values and must
        // be kept in step. RESTO is importe minus cobrado, for example 120.00 - 45.50 = 74.50.
        if (this.plFac) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piFNum) + " FAC " + fFormataImp(this.pdFImp, 4, 2) + " "
                        + fFormataImp(this.pdFCob, 4, 2) + " "
                        + fFormataImp((this.pdFImp - this.pdFCob), 4, 2) + " "
                        + fFormataImp(this.pdFBas, 4, 2) + " "
                        + fFormataImp(this.pdFIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piFNum) + " FAC ",
                        fFormataImp(this.pdFImp, 4, 2),  fFormataImp(this.pdFCob, 4, 2),  fFormataImp((this.pdFImp - this.pdFCob), 4, 2),  fFormataImp(this.pdFBas, 4, 2),fFormataImp(this.pdFIva, 4, 2) , "", "","",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", piFNum) + " FAC " + fFormataImp(this.pdFImp, 4, 2) + " "
                        + fFormataImp(this.pdFCob, 4, 2) + " "
                        + fFormataImp((this.pdFImp - this.pdFCob), 4, 2) + " "
                        + fFormataImp(this.pdFBas, 4, 2) + " "
                        + fFormataImp(this.pdFIva, 4, 2) + " "
                        + fFormataImp(this.pdFReq, 3, 2);
                // The REQ column is formatted with 3,2 instead of the 4,2 used by the other
                // columns.
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piFNum) + " FAC ", fFormataImp(this.pdFImp, 4, 2),  fFormataImp(this.pdFCob, 4, 2), fFormataImp((this.pdFImp - this.pdFCob), 4, 2), fFormataImp(this.pdFBas, 4, 2), fFormataImp(this.pdFIva, 4, 2),fFormataImp(this.pdFReq, 3, 2), "", "",0.0F);
            }
        }
        if (this.plAlb) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + fFormataImp(this.pdAImp, 4, 2) + " "
                        + fFormataImp(this.pdACob, 4, 2) + " "
                        + fFormataImp(this.pdAImp - this.pdACob, 4, 2) + " "
                        + fFormataImp(this.pdABas, 4, 2) + " "
                        + fFormataImp(this.pdAIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ", fFormataImp(this.pdAImp, 4, 2),  fFormataImp(this.pdACob, 4, 2), fFormataImp(this.pdAImp - this.pdACob, 4, 2),  fFormataImp(this.pdABas, 4, 2),  fFormataImp(this.pdAIva, 4, 2) , "", "","",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", piANum) + " ALB " + fFormataImp(this.pdAImp, 4, 2) + " "
                        + fFormataImp(this.pdACob, 4, 2) + " "
                        + fFormataImp(this.pdAImp - this.pdACob, 4, 2) + " "
                        + fFormataImp(this.pdABas, 4, 2) + " "
                        + fFormataImp(this.pdAIva, 4, 2) + " "
                        + fFormataImp(this.pdAReq, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piANum) + " ALB ", fFormataImp(this.pdAImp, 4, 2),  fFormataImp(this.pdACob, 4, 2), fFormataImp(this.pdAImp - this.pdACob, 4, 2),  fFormataImp(this.pdABas, 4, 2), fFormataImp(this.pdAIva, 4, 2),fFormataImp(this.pdAReq, 3, 2), "", "",0.0F);
            }
        }
        if (this.plPed) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + fFormataImp(this.pdPImp, 4, 2) + " "
                        + fFormataImp(this.pdPCob, 4, 2) + " "
                        + fFormataImp((this.pdPImp - this.pdPCob), 4, 2) + " "
                        + fFormataImp(this.pdPBas, 4, 2) + " "
                        + fFormataImp(this.pdPIva, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piPNum) + " PED ", fFormataImp(this.pdPImp, 4, 2),  fFormataImp(this.pdPCob, 4, 2), fFormataImp((this.pdPImp - this.pdPCob), 4, 2),  fFormataImp(this.pdPBas, 4, 2), fFormataImp(this.pdPIva, 4, 2) , "", "", "",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", piPNum) + " PED " + fFormataImp(this.pdPImp, 4, 2) + " "
                        + fFormataImp(this.pdPCob, 4, 2) + " "
                        + fFormataImp((this.pdPImp - this.pdPCob), 4, 2) + " "
                        + fFormataImp(this.pdPBas, 4, 2) + " "
                        + fFormataImp(this.pdPIva, 4, 2) + " "
                        + fFormataImp(this.pdPReq, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", + piPNum) + " PED ",  fFormataImp(this.pdPImp, 4, 2),  fFormataImp(this.pdPCob, 4, 2),  fFormataImp((this.pdPImp - this.pdPCob), 4, 2),  fFormataImp(this.pdPBas, 4, 2),  fFormataImp(this.pdPIva, 4, 2),fFormataImp(this.pdPReq, 3, 2), "", "",0.0F);
            }
        }
        // The N.E row shows zero collected, zero tax and zero recargo, so its RESTO equals its
        // importe.
        if (this.plNE) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piNNum) + " N.E " + fFormataImp(this.pdNImp, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp((this.pdNImp), 4, 2) + " "
                        + fFormataImp(this.pdNBas, 4, 2) + " " + fFormataImp(0.0F,
                        4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ", fFormataImp(this.pdNImp, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp((this.pdNImp), 4, 2),  fFormataImp(this.pdNBas, 4, 2),  fFormataImp(0.0F, 4, 2), "", "", "",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", + piNNum) + " N.E "
                        + fFormataImp(this.pdNImp, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp((this.pdNImp), 4, 2) + " "
                        + fFormataImp(this.pdNBas, 4, 2) + " " + fFormataImp(0.0F,
                        4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piNNum) + " N.E ", fFormataImp(this.pdNImp, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp((this.pdNImp), 4, 2),  fFormataImp(this.pdNBas, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "",0.0F);
            }
        }
        // COB and GAS rows fill only COBRADO, and every other column prints as zero.
        if (this.plCob) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(this.pdCCob, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ", fFormataImp(0.0F, 4, 2),  fFormataImp(this.pdCCob, 4, 2), fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2), "", "", "",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", piCNum) + " COB " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(this.pdCCob, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piCNum) + " COB ", fFormataImp(0.0F, 4, 2),  fFormataImp(this.pdCCob, 4, 2), fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 3, 2), "", "",0.0F);
            }
        }

        if (this.plGas) {
            piInd = piInd + 1;
            if (pcShLicencia.trim().equals("GDT")) {
                cDato = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(this.pdGCob, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F,
                        4, 2) + " ";
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ", fFormataImp(0.0F, 4, 2),  fFormataImp(this.pdGCob, 4, 2), fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), "", "", "",0.0F);
            } else {
                cDato = String.format(Locale.getDefault(), "%3d", piGNum) + " GAS " + fFormataImp(0.0F, 4, 2) + " "
                        + fFormataImp(this.pdGCob, 4, 2) + " "
                        + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 4, 2) + " " + fFormataImp(0.0F, 3, 2);
                gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(), "%3d", piGNum) + " GAS ", fFormataImp(0.0F, 4, 2),  fFormataImp(this.pdGCob, 4, 2), fFormataImp(0.0F, 4, 2),  fFormataImp(0.0F, 4, 2), fFormataImp(0.0F, 4, 2), fFormataImp(0.0F,3,2), "", "", 0.0F);
            }
        }

        piInd = piInd + 1;
        cDato = MdShared.Repite("=", 60);
        gestorIMP.GrabaTmp("R", piInd, "", cDato ,"", "", "", "", "", "","","","",0.0F);

        piInd = piInd + 1;
        // Totals are printed whatever flags are set above and add the amounts directly. Ventas and
        // Bases include N.E, but the tax totals below do not.
        cDato = "TOTAL Ventas   "
                + fFormataImp((this.pdFImp + this.pdAImp + this.pdPImp + this.pdNImp), 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Ventas", fFormataImp((this.pdFImp + this.pdAImp + this.pdPImp + this.pdNImp), 4, 2), "", "","","","","","",0.0F);

        piInd = piInd + 1;
        cDato = "TOTAL Bases    "
                + fFormataImp((this.pdFBas + this.pdABas + this.pdPBas + this.pdNBas), 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Bases", fFormataImp((this.pdFBas + this.pdABas + this.pdPBas + this.pdNBas), 4, 2),"", "", "", "", "", "", "",0.0F);

        piInd = piInd + 1;
        // The GDT summary has no Recargo total, so it is one line shorter.
        if (pcShLicencia.trim().equals("GDT")) {
            cDato = "TOTAL IGIC     "
                    + fFormataImp((this.pdFIva + this.pdAIva + this.pdPIva), 4,
                    2);

            gestorIMP.GrabaTmp("R", piInd, "",cDato, "TOTAL IGIC", fFormataImp((this.pdFIva + this.pdAIva + this.pdPIva), 4, 2),"", "", "", "", "", "", "",0.0F);


        } else {

            cDato = "TOTAL Iva      "
                    + fFormataImp((this.pdFIva + this.pdAIva + this.pdPIva), 4,
                    2);

            gestorIMP.GrabaTmp("R", piInd, "",cDato, "TOTAL Iva", fFormataImp((this.pdFIva + this.pdAIva + this.pdPIva), 4,2),"", "", "", "", "", "", "",0.0F);

            piInd = piInd + 1;
            cDato = "TOTAL Recargo  "
                    + fFormataImp((this.pdFReq + this.pdAReq + this.pdPReq), 4, 2);
            gestorIMP.GrabaTmp("R", piInd, "",cDato, "TOTAL Recargo", fFormataImp((this.pdFReq + this.pdAReq + this.pdPReq), 4, 2),  "", "", "", "", "", "","",0.0F);
        }

        // The Devoluciones line appears only when any of the three return flags is set. It sums
        // the FAC, ALB and PED returns.
        if (this.plFDev || this.plADev || this.plPDev) {
            piInd = piInd + 1;
            cDato = "Devoluciones   "
                    + fFormataImp((this.pdFDev + this.pdADev + this.pdPDev), 4,
                    2);
            gestorIMP.GrabaTmp("R", piInd, "",cDato, "Devoluciones", fFormataImp((this.pdFDev + this.pdADev + this.pdPDev), 4, 2),  "", "", "", "", "", "","",0.0F);

        }
        piInd = piInd + 1;
        cDato = MdShared.Repite("=", 60);
        gestorIMP.GrabaTmp("R", piInd, "", cDato ,"", "", "", "", "", "","","","",0.0F);

        piInd = piInd + 1;
        // COBRADO adds FAC, ALB, COB and GAS. The PED collected amount shown in its own row is not
        // part of this total.
        cDato = "TOTAL COBRADO  "
                + fFormataImp((this.pdFCob + this.pdACob + this.pdCCob + this.pdGCob), 4, 2);
        gestorIMP.GrabaTmp("R", piInd, "",cDato, "TOTAL COBRADO", fFormataImp((this.pdFCob + this.pdACob + this.pdCCob + this.pdGCob), 4, 2),  "", "", "", "", "","","",0.0F);
        piInd = piInd + 1;
        // EFECTIVO adds the same four groups as COBRADO.
        cDato = "TOTAL EFECTIVO "
                + fFormataImp(
                (this.pdFEfec + this.pdAEfec + this.pdCEfec + this.pdGEfec),
                4, 2);
        gestorIMP.GrabaTmp("R", piInd, "",cDato,"TOTAL EFECTIVO", fFormataImp((this.pdFEfec + this.pdAEfec + this.pdCEfec + this.pdGEfec), 4, 2), "", "", "", "", "","","",0.0F);
    }

    /**
     * Writes the summary rows in the 48-column layout: title, column header, one row per document
     * type whose flag is set, then the totals. Each row takes the next piInd, so piInd must hold
     * the last index already used when this is called.
     */
    private void CargaRESUMEN2(){
        String cDato;
        //************** RESUMEN
        piInd++;
        // The title is 1 + 9 + 28 + 9 + 1 = 48 characters. Every detail and separator row here
        // keeps that width.
        cDato = " "+ MdShared.Repite("=",9)+"(RESUMEN LIQUIDACION DIARIA)"+MdShared.Repite("=",9)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "", "", "",0);
        // Keep one += 30 after each GrabaTmp call. A row stored without it leaves piZplAlt 30
        // short.
        piZplAlt += 30;
        piInd++;
        cDato = " NUM TIP IMPORTE  COBRADO                       ";
        // Only the column header row is stored with "s" in the third argument.
        gestorIMP.GrabaTmp("R", piInd, "s", cDato, "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "", "",0);
        piZplAlt += 30;
        if(plFac){
            piInd++;
            // Count (3) + type tag (5) + importe (8) + space + cobrado (8) + 23 spaces = 48, the
            // title width. A count above 999 is not cut by %3d and makes the row wider.
            cDato =  String.format(Locale.getDefault(),"%3d",piFNum)+" FAC "+ MdShared.LPAD(fFormataImp(pdFImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdFCob,4,2),8)+ MdShared.Repite(" ",23);
            // Each row stores its columns apart from the preformatted line. The remainder column
            // is importe minus cobrado, so 120.50 - 100.00 stores 20.50.
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piFNum)+" FAC ", fFormataImp(pdFImp,4,2), fFormataImp(pdFCob,4,2),
                    fFormataImp(pdFImp-pdFCob,4,2), fFormataImp(pdFBas,4,2), fFormataImp(pdFIva,4,2), fFormataImp(pdFReq,3,2), "", "",0);
            piZplAlt += 30;
        }
        if(plAlb){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piANum)+" ALB "+ MdShared.LPAD(fFormataImp(pdAImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdACob,4,2),8)+ MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("R", piInd, "", cDato,String.format(Locale.getDefault(),"%3d",piANum)+" ALB ", fFormataImp(pdAImp,4,2), fFormataImp(pdACob,4,2),
                    fFormataImp(pdAImp-pdACob,4,2), fFormataImp(pdABas,4,2), fFormataImp(pdAIva,4,2), fFormataImp(pdAReq,3,2), "", "",0);
            piZplAlt += 30;
        }
        if(plPed){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piPNum)+" PED "+ MdShared.LPAD(fFormataImp(pdPImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdPCob,4,2),8)+ MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piPNum)+" PED ", fFormataImp(pdPImp,4,2), fFormataImp(pdPCob,4,2),
                    fFormataImp(pdPImp-pdPCob,4,2), fFormataImp(pdPBas,4,2), fFormataImp(pdPIva,4,2), fFormataImp(pdPReq,3,2), "", "",0);
            piZplAlt += 30;
        }
        if(plNE){
            piInd++;
            // Nothing is collected on these rows. Cobrado, IVA and recargo are stored as zero, and
            // the remainder equals the full amount.
            cDato =  String.format(Locale.getDefault(),"%3d",piNNum)+" N.E "+ MdShared.LPAD(fFormataImp(pdNImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(0f,4,2),8)+ MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piNNum)+" N.E ", fFormataImp(pdNImp,4,2), fFormataImp(0f,4,2),
                    fFormataImp(pdNImp,4,2),fFormataImp(pdNBas,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
            piZplAlt += 30;
        }
        if(plCob){
            piInd++;
            // Cobros and gastos carry no sale amount, only what was collected. They add to TOTAL
            // COBRADO and TOTAL EFECTIVO but not to the sales totals.
            cDato =  String.format(Locale.getDefault(),"%3d",piCNum)+" COB "+ MdShared.LPAD(fFormataImp(0f,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdCCob,4,2),8)+ MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piCNum)+" COB ", fFormataImp(0f,4,2), fFormataImp(pdCCob,4,2),
                    fFormataImp(0f,4,2),fFormataImp(0f,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
            piZplAlt += 30;
        }
        if(plGas){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piGNum)+" GAS "+ MdShared.LPAD(fFormataImp(0f,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdGCob,4,2),8)+ MdShared.Repite(" ",23);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piGNum)+" GAS ", fFormataImp(0f,4,2), fFormataImp(pdGCob,4,2),
                    fFormataImp(0f,4,2),fFormataImp(0f,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
            piZplAlt += 30;
        }
        piInd++;
        cDato = " "+MdShared.Repite("=",46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "", "", "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        // Ventas and bases include the N.E amounts. The IVA and recargo totals below sum only
        // facturas, albaranes and pedidos.
        cDato = "TOTAL Ventas   "+ fFormataImp(pdFImp+pdAImp+pdPImp+pdNImp,4,2);
        // The label takes 15 characters, so the line is cut only when the formatted amount passes
        // 33 characters.
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Ventas", fFormataImp(pdFImp+pdAImp+pdPImp+pdNImp,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        cDato = "TOTAL Bases    "+ fFormataImp(pdFBas+pdABas+pdPBas+pdNBas,4,2);
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "",  cDato, "TOTAL Bases", fFormataImp(pdFBas+pdABas+pdPBas+pdNBas,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        cDato = "TOTAL Iva      "+ fFormataImp(pdFIva+pdAIva+pdPIva,4,2);
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Iva", fFormataImp(pdFIva+pdAIva+pdPIva,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        cDato = "TOTAL Recargo  "+ fFormataImp(pdFReq+pdAReq+pdPReq,4,2);
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato,"TOTAL Recargo", fFormataImp(pdFReq+pdAReq+pdPReq,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        // Written only when at least one of the three return flags is set. Otherwise no row is
        // stored and piInd is not advanced.
        if(plFDev || plADev || plPDev){
            piInd++;
            cDato = "Devoluciones   "+ fFormataImp(pdFDev+pdADev+pdPDev,4,2);
            if (cDato.length() > 48)
                cDato = cDato.substring(0,48);
            cDato = " "+MdShared.RPAD(cDato,46)+" ";
            gestorIMP.GrabaTmp("R", piInd, "", cDato,"Devoluciones", fFormataImp(pdFDev+pdADev+pdPDev,4,2), "", "", "", "", "", "", "",0);
            piZplAlt += 30;
        }
        piInd++;
        cDato = " "+MdShared.Repite("=",46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "", "", "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        // The collected and cash totals add facturas, albaranes, cobros and gastos.
        cDato = "TOTAL COBRADO  "+ fFormataImp(pdFCob+pdACob+pdCCob+pdGCob,4,2);
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL COBRADO", fFormataImp(pdFCob+pdACob+pdCCob+pdGCob,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;
        piInd++;
        cDato = "TOTAL EFECTIVO "+ fFormataImp(pdFEfec+pdAEfec+pdCEfec+pdGEfec,4,2);
        if (cDato.length() > 48)
            cDato = cDato.substring(0,48);
        cDato = " "+MdShared.RPAD(cDato,46)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL EFECTIVO", fFormataImp(pdFEfec+pdAEfec+pdCEfec+pdGEfec,4,2), "", "", "", "", "", "", "",0);
        piZplAlt += 30;

    }
    /**
     * Stores the same rows as CargaRESUMEN2 for the narrower Epson layout and leaves piZplAlt
     * untouched.
     */
    private void CargaRESUMENEpson(){
        String cDato;
        piInd++;
        // The title is 1 + 6 + 28 + 6 + 1 = 42 characters.
        cDato = " "+ MdShared.Repite("=",6)+"(RESUMEN LIQUIDACION DIARIA)"+MdShared.Repite("=",6)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato,"T", "RESUMEN LIQUIDACION DIARIA", "", "", "", "", "", "", "",0);
        piInd++;
        cDato = " NUM TIP IMPORTE  COBRADO               ";
        gestorIMP.GrabaTmp("R", piInd, "s", cDato, "NUM TIP", "IMPORTE", "COBRADO", "RESTO", "BASE", "IVA", "REQ", "", "",0);
        if(plFac){
            piInd++;
            // Count, tag, both amounts and 18 trailing spaces make 43 characters.
            cDato =  String.format(Locale.getDefault(),"%3d",piFNum)+" FAC "+ MdShared.LPAD(fFormataImp(pdFImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdFCob,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piFNum)+" FAC ", fFormataImp(pdFImp,4,2), fFormataImp(pdFCob,4,2),
                    fFormataImp(pdFImp-pdFCob,4,2), fFormataImp(pdFBas,4,2), fFormataImp(pdFIva,4,2), fFormataImp(pdFReq,3,2), "", "",0);
        }
        if(plAlb){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piANum)+" ALB "+ MdShared.LPAD(fFormataImp(pdAImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdACob,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piANum)+" ALB ", fFormataImp(pdAImp,4,2), fFormataImp(pdACob,4,2),
                    fFormataImp(pdAImp-pdACob,4,2), fFormataImp(pdABas,4,2), fFormataImp(pdAIva,4,2), fFormataImp(pdAReq,3,2), "", "",0);
        }
        if(plPed){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piPNum)+" PED "+ MdShared.LPAD(fFormataImp(pdPImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdPCob,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piPNum)+" PED ", fFormataImp(pdPImp,4,2), fFormataImp(pdPCob,4,2),
                    fFormataImp(pdPImp-pdPCob,4,2), fFormataImp(pdPBas,4,2), fFormataImp(pdPIva,4,2), fFormataImp(pdPReq,3,2), "", "",0);
        }
        if(plNE){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piNNum)+" N.E "+ MdShared.LPAD(fFormataImp(pdNImp,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(0f,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato,String.format(Locale.getDefault(),"%3d",piNNum)+" N.E ", fFormataImp(pdNImp,4,2), fFormataImp(0f,4,2),
                    fFormataImp(pdNImp,4,2),fFormataImp(pdNBas,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
        }
        if(plCob){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piCNum)+" COB "+ MdShared.LPAD(fFormataImp(0f,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdCCob,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato, String.format(Locale.getDefault(),"%3d",piCNum)+" COB ", fFormataImp(0f,4,2), fFormataImp(pdCCob,4,2),
                    fFormataImp(0f,4,2),fFormataImp(0f,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
        }
        if(plGas){
            piInd++;
            cDato =  String.format(Locale.getDefault(),"%3d",piGNum)+" GAS "+ MdShared.LPAD(fFormataImp(0f,4,2),8)+" "+
                    MdShared.LPAD(fFormataImp(pdGCob,4,2),8)+ MdShared.Repite(" ",18);
            gestorIMP.GrabaTmp("R", piInd, "", cDato ,String.format(Locale.getDefault(),"%3d",piGNum)+" GAS ", fFormataImp(0f,4,2), fFormataImp(pdGCob,4,2),
                    fFormataImp(0f,4,2),fFormataImp(0f,4,2), fFormataImp(0f,4,2), fFormataImp(0f,3,2), "", "",0);
        }
        piInd++;
        cDato = " "+MdShared.Repite("=",38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "", "", "", "", "", "", "", "", "",0);
        piInd++;
        cDato = "TOTAL Ventas   "+ fFormataImp(pdFImp+pdAImp+pdPImp+pdNImp,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,40)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Ventas", fFormataImp(pdFImp+pdAImp+pdPImp+pdNImp,4,2), "", "", "", "", "", "", "",0);
        piInd++;
        cDato = "TOTAL Bases    "+ fFormataImp(pdFBas+pdABas+pdPBas+pdNBas,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "",  cDato, "TOTAL Bases", fFormataImp(pdFBas+pdABas+pdPBas+pdNBas,4,2), "", "", "", "", "", "", "", 0);
        piInd++;
        cDato = "TOTAL Iva      "+ fFormataImp(pdFIva+pdAIva+pdPIva,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL Iva", fFormataImp(pdFIva+pdAIva+pdPIva,4,2), "", "", "", "", "", "", "", 0);
        piInd++;
        cDato = "TOTAL Recargo  "+ fFormataImp(pdFReq+pdAReq+pdPReq,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato,"TOTAL Recargo", fFormataImp(pdFReq+pdAReq+pdPReq,4,2), "", "", "", "", "", "", "", 0);
        if(plFDev || plADev || plPDev){
            piInd++;
            cDato = "Devoluciones   "+ fFormataImp(pdFDev+pdADev+pdPDev,4,2);
            if (cDato.length() > 40)
                cDato = cDato.substring(0,40);
            cDato = " "+MdShared.RPAD(cDato,38)+" ";
            gestorIMP.GrabaTmp("R", piInd, "", cDato,"Devoluciones", fFormataImp(pdFDev+pdADev+pdPDev,4,2), "", "", "", "", "", "", "", 0);
        }
        piInd++;
        cDato = " "+MdShared.Repite("=",38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
        piInd++;
        cDato = "TOTAL COBRADO  "+ fFormataImp(pdFCob+pdACob+pdCCob+pdGCob,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,38)+" ";
        gestorIMP.GrabaTmp("R", piInd, "", cDato, "TOTAL COBRADO", fFormataImp(pdFCob+pdACob+pdCCob+pdGCob,4,2), "", "", "", "", "", "", "", 0);
        piInd++;
        cDato = "TOTAL EFECTIVO "+ fFormataImp(pdFEfec+pdAEfec+pdCEfec+pdGEfec,4,2);
        if (cDato.length() > 40)
            cDato = cDato.substring(0,40);
        cDato = " "+MdShared.RPAD(cDato,38)+" ";
        gestorIMP.GrabaTmp("R", piInd,"", cDato, "TOTAL EFECTIVO", fFormataImp(pdFEfec+pdAEfec+pdCEfec+pdGEfec,4,2), "", "", "", "", "", "", "", 0);
    }

    private void IncidenciasAgente ()
    {
        // The header is written only if there is at least one incidence: an audit row with code
        // 963 or 962, or a REGULIN row with sign E or S. The REGULIN query runs only when no audit
        // row matched.
        boolean lOk = false;
        try
        {
            String cQ2 = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            Cursor CurQ3 = db.rawQuery(cQ2, null);
            if (CurQ3.moveToFirst()) lOk = true;
            CurQ3.close();

            if (!lOk)
            {
                String cQa = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S')";
                Cursor CurQ4 = db.rawQuery(cQa, null);
                if (CurQ4.moveToFirst()) lOk = true;
                CurQ4.close();
            }

            if (lOk)
            {
                piInd++;
                // 17 + 26 + 17 = 60 characters, matching the 60-column lines below.
                String cDato = MdShared.Repite("=", 17) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=", 17);
                gestorIMP.GrabaTmp("P", piInd, "", cDato, "T", "INCIDENCIAS ESPECIALES", "", "", "", "", "", "", "", 0);
                String cQ = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S')";
                Cursor CurQ = db.rawQuery(cQ, null);
                if (CurQ.moveToFirst())
                {
                    do
                    {
                        // Columns 57, 23, 3 and 4 are read by position from SELECT *, so they
                        // depend on the REGULIN column order. Rows with no matching CONCEPTOSMOV
                        // concept are skipped.
                        String cQ1 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + CurQ.getInt(57);
                        Cursor CurQ1 = db.rawQuery(cQ1, null);
                        if (CurQ1.moveToFirst())
                        {
                            String cConcepto = CurQ1.getString(0);
                            float dCan = CurQ.getFloat(23);
                            String cDescrip = gestorART.leeDescripcion(CurQ.getString(3), CurQ.getInt(4)).trim();

                            // The full-width text is built before the description is cut to 20, so
                            // it keeps the whole description.
                            String cDato2 = MdShared.RPAD(cConcepto, 30)+" "+MdShared.RPAD(cDescrip, 50)+" "+MdShared.RPAD(String.valueOf(dCan).replace(",","."), 10);

                            if (cDescrip.length()>20)
                                cDescrip = cDescrip.trim().substring(0, 20);

                            // 30 + 1 + 20 + 1 + 8 = 60 columns.
                            String cDato1 = MdShared.RPAD(cConcepto, 30)+" "+MdShared.RPAD(cDescrip, 20)+" "+MdShared.RPAD(String.valueOf(dCan).replace(",","."), 8);

                            // piInd is incremented before every GrabaTmp, so all lines written by
                            // these methods get consecutive indices in print order.
                            piInd++;
                            gestorIMP.GrabaTmp("P", piInd, "", cDato1, cDato2, "", "", "", "", "", "", "", "", 0);
                        }
                        CurQ1.close();
                    } while (CurQ.moveToNext());
                }
                CurQ.close();
                String cQ21 = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
                Cursor CurQ2 = db.rawQuery(cQ21, null);
                if (CurQ2.moveToFirst())
                {
                    do
                    {
                        // Code 963 prints the document. Code 962 prints column 2 of the audit row
                        // instead.
                        if (CurQ2.getInt(1) == 963)
                        {
                            String cDato1 = MdShared.RPAD("IMPORTE PAGADO ALTERADO - " + CurQ2.getString(0).trim(), 60);
                            piInd++;
                            gestorIMP.GrabaTmp("P", piInd, "", cDato1, "IMPORTE PAGADO ALTERADO - " + CurQ2.getString(0).trim(), "", "", "", "", "", "", "", "", 0);
                        }
                        if (CurQ2.getInt(1) == 962)
                        {
                            String cDato1 = MdShared.RPAD("DOCUMENTO DESCARTADO " + CurQ2.getString(2), 60);
                            piInd++;
                            gestorIMP.GrabaTmp("P", piInd, "", cDato1, "DOCUMENTO DESCARTADO - " + CurQ2.getString(2), "", "", "", "", "", "", "", "", 0);
                        }
                    }
                    while (CurQ2.moveToNext());
                }
                CurQ2.close();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void IncidenciasAgente2 ()
    {
        int iCort = 0;
        boolean lOk = false;
        try
        {
            String cQ4 = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            Cursor CurQ4 = db.rawQuery(cQ4, null);
            if (CurQ4.moveToFirst()) lOk = true;
            CurQ4.close();

            if (!lOk)
            {
                String cQ3 = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S')";
                Cursor CurQ3 = db.rawQuery(cQ3, null);
                if (CurQ3.moveToFirst()) lOk = true;
                CurQ3.close();
            }

            if (lOk)
            {
                piInd++;
                // Narrow layout: 7 + 26 + 7 = 40 characters.
                String cDato = MdShared.Repite("=", 7) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=", 7);
                gestorIMP.GrabaTmp("P", piInd, "", cDato, "T", "INCIDENCIAS ESPECIALES", "", "", "", "", "", "", "", 0);
                // piZplAlt grows by 30 for every line written here, header included.
                piZplAlt = piZplAlt + 30;

                String cQ = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S') ";
                Cursor CurQ = db.rawQuery(cQ, null);
                if (CurQ.moveToFirst())
                {
                    do
                    {
                        String cQ1 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + CurQ.getInt(57);
                        Cursor CurQ1 = db.rawQuery(cQ1, null);
                        if (CurQ1.moveToFirst())
                        {
                            String cConcepto = CurQ1.getString(0).trim();

                            String cConcepto2 = cConcepto;
                            int iTam = cConcepto2.length();
                            // cConcepto2 keeps the untruncated concept for the full-width text.
                            // The short line uses the first 17 characters.
                            if (iTam>17) cConcepto = cConcepto.substring(0, 17);

                            float dCan = CurQ.getFloat(23);
                            String cCan = String.valueOf(dCan).replace(",", ".").trim();
                            iTam = cCan.length();
                            // Cuts the quantity text without rounding. For example, 12.3456
                            // becomes "12.345".
                            if (iTam>6) cCan = cCan.substring(0, 6);

                            String cDescrip = gestorART.leeDescripcion(CurQ.getString(3), CurQ.getInt(4)).trim();
                            String cDato2 = MdShared.RPAD(cConcepto2, 30)+" "+MdShared.RPAD(cDescrip, 50)+" "+MdShared.RPAD(String.valueOf(dCan).replace(",","."), 10);

                            iTam = cDescrip.length();
                            if (iTam>17) cDescrip = cDescrip.trim().substring(0, 17);

                            // 17 + 1 + 17 + 1 + 6 = 42 columns.
                            String cDato1 = MdShared.RPAD(cConcepto, 17)+" "+MdShared.RPAD(cDescrip, 17)+" "+MdShared.RPAD(cCan, 6);
                            piInd++;
                            gestorIMP.GrabaTmp("P", piInd, "", cDato1, cDato2, "", "", "", "", "", "", "", "", 0);
                            piZplAlt = piZplAlt + 30;
                        }
                        CurQ1.close();
                    } while (CurQ.moveToNext());
                }
                CurQ.close();
                // This layout lists only code 963 audit rows. Code 962 rows only decide whether
                // the section appears.
                String cQ2 = "SELECT fcAudDocu FROM AUDITORIA WHERE fiAudCodigo = 963";
                Cursor CurQ2 = db.rawQuery(cQ2, null);
                if (CurQ2.moveToFirst())
                {
                    do
                    {
                        String cFac = CurQ2.getString(0).trim();
                        int iTam = cFac.length();
                        if (iTam>18)
                        {
                            // Se quedan los ultimos 18 caracteres del documento
                            iCort = -18;
                            // Keeps the last 18 characters. For a 25-character document the start
                            // is -18 + 25 = 7, so substring(7, 25) is taken. "IMP.PAGADO ALTERADO
                            // - " has 22 characters, and 22 + 18 = 40 fills the padded width.
                            iCort = iCort+iTam;
                            cFac = cFac.substring(iCort, iTam);
                        }
                        String cDato1 = MdShared.RPAD("IMP.PAGADO ALTERADO - " + cFac, 40);
                        piInd++;
                        gestorIMP.GrabaTmp("P", piInd, "", cDato1, "IMPORTE PAGADO ALTERADO - " + CurQ2.getString(0).trim(), "", "", "", "", "", "", "", "", 0);
                        piZplAlt = piZplAlt + 30;
                    }
                    while (CurQ2.moveToNext());
                }
                CurQ2.close();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same output as IncidenciasAgente2, but without adding to piZplAlt.
     */
    private void IncidenciasAgenteEpson() {
        boolean lOk = false;
        try {
            String cQ4 = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            Cursor CurQ4 = db.rawQuery(cQ4, null);
            if (CurQ4.moveToFirst()) lOk = true;
            CurQ4.close();

            if (!lOk)
            {
                String cQ3 = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S')";
                Cursor CurQ3 = db.rawQuery(cQ3, null);
                if (CurQ3.moveToFirst()) lOk = true;
                CurQ3.close();
            }

            if (lOk) {
                piInd++;
                String cDato = MdShared.Repite("=", 7) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=", 7);
                gestorIMP.GrabaTmp("P", piInd, "", cDato, "T", "INCIDENCIAS ESPECIALES", "", "", "", "", "", "", "", 0);
                String cQ = "SELECT * FROM REGULIN WHERE (TRIM(fcReguSigno) = 'E') OR (TRIM(fcReguSigno) = 'S') ";
                Cursor CurQ = db.rawQuery(cQ, null);
                if (CurQ.moveToFirst()) {
                    do {
                        String cQ1 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + CurQ.getInt(57);
                        Cursor CurQ1 = db.rawQuery(cQ1, null);
                        if (CurQ1.moveToFirst())
                        {
                            String cConcepto = CurQ1.getString(0).trim();

                            String cConcepto2 = cConcepto;
                            int iTam = cConcepto2.length();
                            if (iTam>17) cConcepto = cConcepto.substring(0, 17);

                            float dCan = CurQ.getFloat(23);
                            String cCan = String.valueOf(dCan).replace(",", ".").trim();
                            iTam = cCan.length();
                            if (iTam>6) cCan = cCan.substring(0, 6);

                            String cDescrip = gestorART.leeDescripcion(CurQ.getString(3), CurQ.getInt(4)).trim();
                            String cDato2 = MdShared.RPAD(cConcepto2, 30)+" "+MdShared.RPAD(cDescrip, 50)+" "+MdShared.RPAD(String.valueOf(dCan).replace(",","."), 10);

                            iTam = cDescrip.length();
                            if (iTam>17) cDescrip = cDescrip.trim().substring(0, 17);

                            String cDato1 = MdShared.RPAD(cConcepto, 17)+" "+MdShared.RPAD(cDescrip, 17)+" "+MdShared.RPAD(cCan, 6);

                            piInd++;
                            gestorIMP.GrabaTmp("P", piInd, "", cDato1, cDato2, "", "", "", "", "", "", "", "", 0);
                        }
                        CurQ1.close();
                    } while (CurQ.moveToNext());
                }
                CurQ.close();
                String cQ2 = "SELECT fcAudDocu FROM AUDITORIA WHERE fiAudCodigo = 963";
                int iCort = 0;
                Cursor CurQ2 = db.rawQuery(cQ2, null);
                if (CurQ2.moveToFirst()) {
                    do {
                        String cFac = CurQ2.getString(0).trim();
                        int iTam = cFac.length();
                        if (iTam>18) {
                            // Se quedan los ultimos 18 caracteres del documento
                            iCort = -18;
                            iCort = iCort+iTam;
                            cFac = cFac.substring(iCort, iTam);
                        }
                        String cDato1 = MdShared.RPAD("IMP.PAGADO ALTERADO - "+ cFac, 40);
                        piInd++;
                        gestorIMP.GrabaTmp("P", piInd, "", cDato1, "IMPORTE PAGADO ALTERADO - "+CurQ2.getString(0).trim(), "", "", "", "", "", "", "", "", 0);
                    } while (CurQ2.moveToNext());
                }
                CurQ2.close();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Drops the fraction toward zero: 2.9 gives 2 and -2.9 gives -2.
     */
    public float TruncaENT(float decimal)
    {
        int x = (int) decimal;
        return x;
    }


    // Trunca un numero hasta decimal.
    public float Trunca(int numeroDecimales, float numero)
    {
        // Obtengo los decimales en entero y el 'numero' sin decimales.
        int iDec = numeroDecimales;
        float dRes;
        if (iDec == 0)
        {
            dRes = (int) numero;
        }
        else
        {
            int iMulti = 0;
            int iPor = 1;
            for (iMulti = 0; iMulti < iDec; iMulti++)
            {
                iPor = iPor * 10;
            }
            // entero = iPor * numero
            int entero = (int) ((float) iPor * numero);

            dRes =((float) entero / (float) iPor);
        }
        return dRes;
    }

    private boolean CargaPIE1()
    {
        try
        {
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    // Calcula cuantas lineas de detalle caben en cada pagina
    private void TestOcupa()
    {
        String cQuery;
        String cTinta;
        int iPagG;
        int iPagLlenas = 0;
        try {
          piXXPapel = oAgente.getLinImp();
          piXXCorte = 6;
          piXXCab = 0;
          piXXLin = 0;
          piXXPie = 0;

            // Only the "CML" licence reserves 3 extra footer lines.
            if (pcShLicencia.trim().equals("CML"))
            {
              piXXPieTinta = 3;
            }
            else
            {
              piXXPieTinta = 0;
            }

            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst())
            {
                do
                {
                    cTinta = rdr1.getString(0);
                   if (cTinta.trim().equals("C") || cTinta.trim().equals("D"))
                   {
                      piXXCab++;
                   }
                   if (cTinta.trim().equals("L") ||
                       cTinta.trim().equals("M") ||
                       cTinta.trim().equals("N") ||
                       cTinta.trim().equals("Q") ||
                       cTinta.trim().equals("R"))
                   {
                      piXXLin++;
                   }
                   if (cTinta.trim().equals("V"))
                   {
                      piXXPie++;
                   }
                }while (rdr1.moveToNext());
            }
            rdr1.close();

            // Free detail lines per page are the paper lines minus header, footer, licence footer
            // and the 6-line cut margin. For example, 60 - 10 - 5 - 3 - 6 = 36.
            piHueco = piXXPapel - piXXCab - piXXPie - piXXPieTinta - piXXCorte;

            if (piXXLin <= piHueco)
            {
               piLinporPag[0] = piXXLin;
            }
            else
            {
                iPagG = piXXLin / piHueco;
               if (iPagG < 1)
               {
                  piLinporPag[0] = piHueco;
                  piLinporPag[1] = piXXLin - piHueco;
               }
               else
               {
                  // With 36 free lines and 80 detail lines there are 80 / 36 = 2 full pages of 36,
                  // and the remainder 80 % 36 = 8 goes on the next entry.
                  for (int x = 0; x< iPagG; x++)
                  {
                      piLinporPag[x] = piHueco;
                      iPagLlenas++;
                  }
                   int iUltimaPag = piXXLin % piHueco;
                   if (iUltimaPag>piHueco)
                   {
                       piLinporPag[iPagLlenas] = piHueco;
                       piLinporPag[iPagLlenas+1] = iUltimaPag - piHueco;
                   }
                  else
                  {
                    piLinporPag[iPagLlenas] = iUltimaPag;
                  }
               }
            }
        }
        catch (Exception e)
        {
        }
    }

    // Sustituye la Ñ y la ñ por N y n
    private String ISOESP(String cVar) throws UnsupportedEncodingException
    {
        String cRes;
        // ISO-8859-1 gives one byte per character, so Ñ and ñ are single bytes (209, 241) that can
        // be replaced in place by ASCII N (78) and n (110).
        byte[] bPasar = cVar.getBytes("ISO-8859-1");
        byte eHe = 78;
        byte ehe = 110;
        for (int x = 0; x < bPasar.length; x++)
        {
            if (bPasar[x] == (byte) 209) bPasar[x] = eHe;
            if (bPasar[x] == (byte) 241) bPasar[x] = ehe;
        }
        cRes = new String(bPasar, "ISO-8859-1");
        return cRes;
    }

    public void leeParametros()
    {
        // Missing keys read as empty strings.
        SharedPreferences prefe =   getActivity().getSharedPreferences("parametros", getActivity().MODE_PRIVATE);
        pcShLicencia  = prefe.getString("licencia", "");
        pcShEmisor      = prefe.getString("emisor", "");
        pcShEmpresa   = prefe.getString("empresa", "");
        pcShDelegacion= prefe.getString("delegacion", "");
        pcShHttp      = prefe.getString("conexion", "");
        pcShHttpEX    = prefe.getString("externa", "");
    }

    private void Salida()
    {
        // The database is closed before its helper and before the activity finishes.
        if (db!=null)
        {
            db.close();
            myBDAdapter.close();
        }
        getActivity().finish();
    } //cerrarAplicacion

    /**
     * On failure db stays as it was, null if it was never opened.
     */
    public boolean AbrirBD()
    {
        try
        {
            myBDAdapter=new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * All managers share the same db, so AbrirBD must succeed first.
     */
    private boolean CargaGestores() {
        try {
            gestorGEN     = new GestorGeneral(db);
            gestorAGE     = new GestorAgente(db);
            gestorIMP     = new GestorTmpImp(db);
            gestorTMPW    = new GestorTmpW(db);
            gestorAUDI    = new GestorAuditoria(db);
            gestorCliente = new GestorCliente(db);
            gestorART     = new GestorArt(db);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean CargaGenerales()
    {
        try
        {
            oGeneral = gestorGEN.leeGeneral();
        }
        catch (Exception e)
        {
            return false;
        }
        // Also returns false if leeGeneral returns null.
        return (oGeneral!=null);
    }

    private boolean CargaAgente()
    {
        try
        {
            // Needs oGeneral from CargaGenerales. Returns false if the read throws or finds no
            // agent.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        }
        catch (Exception e)
        {
            return false;
        }
        return (oAgente!=null);
    }

    private void CargaUsuario()
    {
        // Needs CargaGenerales first for oGeneral. If several users share the agent, the last row
        // read wins. If there are none, pcUsu is left unchanged.
        String cQuery ="SELECT fcUsuCod FROM Usuarios WHERE Usuarios.fiUsuAgente = " + oGeneral.getAge();
        Cursor rdr = db.rawQuery(cQuery, null);
        try
        {
            if (rdr.moveToFirst())
            {
                do {
                    pcUsu = rdr.getString(0);
                    } while (rdr.moveToNext());
            }
            rdr.close();
        }
        catch (Exception e)
        {
            // The cursor is closed on both paths, because the query runs outside the try.
            rdr.close();
            Toast.makeText(getActivity(),"CargaUsuario() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formats a number for the printed report. The integer part is right-aligned in iDigEntero
     * columns, then a comma, then iDigDecimal decimals, then a trailing sign: "-" for negatives, a
     * space otherwise. iDigDecimal must be 0 to 5, because only five decimals are produced. When
     * it is 0, the result is the integer part alone and the sign is dropped.
     */
    private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal)
    {
        int iEntero;
        float dDecimal;
        boolean lNeg = false;
        if (dValor<0)
        {
            lNeg = true;
            dValor = 0-dValor;
        }
        iEntero = dValor.intValue();
        if (MdShared.Redondea(dValor - iEntero, iDigDecimal) >= 1)
        {
            iEntero++;
            dValor = (float) iEntero;
        }
        String cEntero = String.format(Locale.getDefault(), "%" + iDigEntero + "d", iEntero);
        cEntero = MdShared.LPAD(cEntero.trim(), Math.max(iDigEntero, cEntero.trim().length()));
        dDecimal = MdShared.Redondea(dValor - iEntero, iDigDecimal);
        // "%.5f" uses the default locale, so the separator may be "." or ",". It is always one
        // character, so substring(2) drops the leading "0" plus separator either way. The output
        // always uses ",".
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5).substring(0, iDigDecimal);
        if (lNeg)
        {
            cDecimal = cDecimal.trim()+"-";
        }
        else
        {
            cDecimal = cDecimal.trim()+" ";
        }
        String cResul;
        if (iDigDecimal == 0)
        {
            cResul = cEntero;
        }
        else
        {
            cResul = cEntero+","+cDecimal;
        }
            return cResul;
    }

    public void Aviso (String cMensaje)
    {
        final Handler hAviso = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog,int id)
            {
                dialog.cancel();
                dialog.dismiss();
                hAviso.sendMessage(hAviso.obtainMessage());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        try
        {
            // Looper.loop() runs a nested message loop, so this method blocks while the dialog is
            // shown. A RuntimeException that leaves the loop is caught so the method can return.
            Looper.loop();
        }
        catch (RuntimeException e)
        {
        }
    }

    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo)
    {
        // create handler which will receive the user input
        if (lYesNo) {
            // This handler exists only to break out of the nested loop below. The exception it
            // throws is the exit signal, not an error.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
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
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);

        Button dialogBoton = (Button) customDialog.findViewById(R.id.btNo);
        //declaramos el evento onClick de los botones
        dialogBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul=false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }
        });
        dialogBoton = (Button) customDialog.findViewById(R.id.btSi);
        //declaramos el evento onClick de los botones
        dialogBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul=true;
                // plResul must be set before the message is sent, because the caller reads it as
                // soon as the loop ends.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        //mostramos el diálogo
        customDialog.show();

        if (lYesNo) {
            // loop till a runtime exception is triggered.
            try {
                // Runs a nested message loop on the calling thread so this method does not return
                // until a button is pressed. The button sends a message, handleMessage throws, and
                // the catch here ends the loop so the caller can read plResul.
                Looper.loop();
            }catch(RuntimeException e2){}
        }

    }
    /**
     * Obtiene la hora actual
     */
    public static String getHoraActual()
    {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone.
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return(formateador.format(ahora));
    }
    /**
     * Obtiene la fecha actual
     */
    public static String getFechaActual()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());

        return cFecha;
    }
    private int StringToInteger(String cValor)
    {
        try {
            // Commas are turned into dots, but parseInt accepts neither, so "3,5" still fails and
            // returns 0, as does an empty string. A null argument throws from trim() and is not
            // caught.
            int iRes=Integer.parseInt(cValor.trim().replace(",", "."));

            return iRes;
        } catch (NumberFormatException nfe) {
           return 0;
        }
    }
    private String Filtro(String cDato)
    {
        String cRes = "";
        for (int i = 0; i < cDato.length(); i++)
        {
            // The first pass replaces every char with code 165 by "N" before the accent table is
            // applied.
            if (cDato.charAt(i) == (char)165 )
                cRes = cRes + "N";
            else
                cRes = cRes + cDato.substring(i,i+1);
        }
        String cSinN = cRes;
        cRes = "";
        for(int i=0; i<cSinN.length(); i++)
        {
            String cNuevaLetra = "";
            String cLetra = cSinN.substring(i,i+1);
            if ( cLetra.trim().equals("\u00e7") || cLetra.trim().equals("\u00c7") )
                cNuevaLetra = "c";
            if ( cLetra.trim().equals("'") || cLetra.trim().equals("\u00b4") )
                cNuevaLetra = "-";
            if ( cLetra.trim().equals("\u00d1") || cLetra.trim().equals("\u00f1") )
                cNuevaLetra = "N";
            if ( cLetra.trim().equals("\u00e1") || cLetra.trim().equals("\u00e0") )
                cNuevaLetra = "a";
            if ( cLetra.trim().equals("\u00e9") || cLetra.trim().equals("\u00e8") )
                cNuevaLetra = "e";
            if ( cLetra.trim().equals("\u00ed") || cLetra.trim().equals("\u00ec") )
                cNuevaLetra = "i";
            if ( cLetra.trim().equals("\u00f3") || cLetra.trim().equals("\u00f2") )
                cNuevaLetra = "o";
            if ( cLetra.trim().equals("\u00fa") || cLetra.trim().equals("\u00f9") )
                cNuevaLetra = "u";
            if ( cLetra.trim().equals("\u00f1") )
                cNuevaLetra = "n";
            if ( cLetra.trim().equals("\u00c1") || cLetra.trim().equals("\u00c0") )
                cNuevaLetra = "A";
            if ( cLetra.trim().equals("\u00c9") || cLetra.trim().equals("\u00c8") )
                cNuevaLetra = "E";
            if ( cLetra.trim().equals("\u00cd") || cLetra.trim().equals("\u00cc") )
                cNuevaLetra = "I";
            if ( cLetra.trim().equals("\u00d3") || cLetra.trim().equals("\u00d2") )
                cNuevaLetra = "O";
            if ( cLetra.trim().equals("\u00da") || cLetra.trim().equals("\u00d9") )
                cNuevaLetra = "U";
            if ( cLetra.trim().equals("\u00d1")  )
                cNuevaLetra = "N";
            // Checks later in this chain overwrite earlier ones, so an apostrophe ends up as "."
            // and not "-", and a lowercase ñ as "n" and not "N". For example, "Peña's" becomes
            // "Pena.s".
            if ( cLetra.trim().equals("'")  )
                cNuevaLetra = ".";

            // A character that matches no rule is copied unchanged. A whitespace character trims
            // to "", never matches, and is kept as is.
            if (!cNuevaLetra.trim().equals("")) {
                cRes = cRes + cNuevaLetra;
            }else {
                cRes = cRes + cSinN.substring(i,i+1);
            }
        }
        return cRes;
    }
    private int DiaSemana() throws ParseException
    {
        String pattern = "dd/MM/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String dateInString = oGeneral.getFecWork();
        try {
            Date date = formatter.parse(dateInString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int numeroDia=cal.get(Calendar.DAY_OF_WEEK);

            return numeroDia;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Fallback after a caught error. The value equals Calendar.MONDAY, on the
        // Calendar.DAY_OF_WEEK scale where 1 is Sunday and 7 is Saturday.
        return 2;
    }
    /**
     * Returns the number of rows the query yields, not a column value, or -1 if reading the cursor
     * fails. An error inside rawQuery itself is thrown to the caller.
     */
    private int ExecuteScalar(String cQuery)
    {
        int iNum = 0;

        Cursor cursor = db.rawQuery(cQuery, null);
        try {

            if (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while(cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }
    private boolean LeeParamShared(){
        try {
            SharedPreferences prefe=getActivity().getSharedPreferences("liquida", Context.MODE_PRIVATE);
            plchkNE = prefe.getBoolean("chkNE", false);
            plchkDesgloDoc = prefe.getBoolean("chkDesgloDoc", false);
            plchkDesgloCob = prefe.getBoolean("chkDesgloCob", false);
            plchkDesgloGas= prefe.getBoolean("chkDesgloGas", false);
            plchkDesgloRela= prefe.getBoolean("chkDesgloRela", false);
            plchknovista= prefe.getBoolean("chknovista", false);
            // The radio button's state is stored under the key "rbActivos". Keys here must match
            // those written in GrabaParamShared.
            plCliNoVisActivos= prefe.getBoolean("rbActivos", false);
            pcConsumo=prefe.getString("Consumo", "1");
            pcTipoArt=prefe.getString("TipoArt", "1");
            plchkF= prefe.getBoolean("chkF", false);
            plchkA= prefe.getBoolean("chkA", false);
            plchkP= prefe.getBoolean("chkP", false);
            plchkN= prefe.getBoolean("chkN", false);
            plchkNombre= prefe.getBoolean("chkNombre", false);
            plchkDesgloBas= prefe.getBoolean("chkDesgloBas", false);
            plchkResumen = prefe.getBoolean("chkResumen", false);
            plListadoExi = prefe.getBoolean("chklistExi", false);
            // True when at least one report option is enabled. Also false if reading the
            // preferences throws.
            return(plchkNE||plchkDesgloDoc||plchkDesgloCob||plchkDesgloGas||plchknovista
                    ||plchkDesgloRela||plchkF||plchkA||plchkP||plchkN||plchkNombre||plchkDesgloBas||
                    (plchkResumen||plListadoExi));
        } catch (Exception ex) {
            return false;
        }
    }
    private void GrabaParamShared() {
        try {
            // If no consumption radio is checked, "3" is saved. If several are checked, the last
            // test that passes wins.
            String cConsumo = "3";
            if (rbUCsm.isChecked()) cConsumo="1";
            if (rbUCom.isChecked()) cConsumo="2";
            if (rbULog.isChecked()) cConsumo="3";
            if (rbUAlm.isChecked()) cConsumo="4";

            String cTipoArt = "1";
            if (rbArtVen.isChecked()) cTipoArt="1";
            if (rbArtCad.isChecked()) cTipoArt="2";

            SharedPreferences prefe = getActivity().getSharedPreferences("liquida", Context.MODE_PRIVATE);
            // commit() writes synchronously, so LeeParamShared sees these values at once. Any
            // exception skips the whole save without notice.
            prefe.edit()
                    .putBoolean("chkNE", chkNE.isChecked())
                    .putBoolean("chkDesgloDoc", chkDesgloDoc.isChecked())
                    .putBoolean("chkDesgloCob", chkDesgloCob.isChecked())
                    .putBoolean("chkDesgloGas", chkDesgloGas.isChecked())
                    .putBoolean("chknovista", chknovista.isChecked())
                    .putBoolean("chkDesgloRela", chkDesgloRela.isChecked())
                    .putString("Consumo", cConsumo)
                    .putString("TipoArt", cTipoArt)
                    .putBoolean("chkF", chkF.isChecked())
                    .putBoolean("chkA", chkA.isChecked())
                    .putBoolean("chkP", chkP.isChecked())
                    .putBoolean("chkN", chkN.isChecked())
                    .putBoolean("chkNombre", chkNombre.isChecked())
                    .putBoolean("chkDesgloBas", chkDesgloBas.isChecked())
                    .putBoolean("chkResumen", chkResumen.isChecked())
                    .putBoolean("rbActivos", rbActivos.isChecked())
                    .putBoolean("chklistExi", chkListExis.isChecked())
                    .commit();
        }catch (Exception ex){
        }
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
                /**
                 * Set Up Current Date Into dialog
                 */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based: January is 0.
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
                /**
                 * Set Call back to capture selected date
                 */
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }
    private void stringArrayExample() {
        String[] stringArray = new String[]{"a", "b", "c"};
        System.out.println("stringArray output");

        for (int i=0; i<stringArray.length; i++) {
            System.out.println(stringArray[i]);
        }
    }
    /***
     * Rellena valores del listado a imprimir de articulos con sus existencias
     */
    private void ListadoExistencias(){
        int id;
        int iUnd;
        boolean lprimero=true;
        float dImporte;
        try {
            // Totals are reset on every call, so the report never adds to a previous run.
            pdTOTCargas=0;
            pdTOTVentas=0;
            pdTOTStock=0;
            pdTOTImporte=0;
            piTOTArt=0;

            // Called before the header cursor is opened, so it runs before any ActuW call.
            gestorTMPW.Acerado();
            String cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc" +
                                " FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    boolean lOk = true;
                    iUnd = 0;
                    String cDocDoc = rdr1.getString(7);
                    String cTipoDocu = rdr1.getString(8);
                    // Only these four document types can be excluded by their checkboxes. Any
                    // other fcDocDoc value is always processed.
                    if (cDocDoc.trim().equals("Pedido") && !chkP.isChecked())
                        lOk = false;
                    if (cDocDoc.trim().equals("Factura") && !chkF.isChecked())
                        lOk = false;
                    if (cDocDoc.trim().equals("Albaran") && !chkA.isChecked())
                        lOk = false;
                    if (cDocDoc.trim().equals("Nota Entrega") && !chkNE.isChecked())
                        lOk = false;

                    if (lOk) {
                        cQuery = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt," +
                                " fdMulti, fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea FROM PedidosLin " +
                                "WHERE PedidosLin.fcPed = '" + rdr1.getString(0) + "' AND PedidosLin.fiEje = " +
                                String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) + " AND PedidosLin.fcSer = '" + rdr1.getString(2) +
                                "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) + " AND PedidosLin.fiTer = " +
                                String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) + " AND PedidosLin.fdNum = " +
                                String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +" ORDER BY fiLinea, fiSubLinea ";
                        Cursor rdr2 = db.rawQuery(cQuery, null);
                        try {
                            if (rdr2.moveToFirst()) {
                                do {
                                    boolean lContinua = true;
                                    // Sub-lines (fiSubLinea != 0) of lines where either type
                                    // column is 2 are skipped. Lines with the article code "***"
                                    // are skipped below.
                                    if ((rdr2.getInt(14) == 2 || rdr2.getInt(15) == 2) && rdr2.getInt(16) != 0)
                                        lContinua = false;

                                    if (lContinua && !rdr2.getString(0).trim().equals("***")) {
                                        float dCanV=0,dCanD=0;
                                        // For type "V" documents, a positive quantity counts as
                                        // sold. A zero or negative quantity counts only when
                                        // fcRecu is "R".
                                        if (cTipoDocu.trim().equals("V")) {
                                            if (rdr2.getFloat(2) > 0) {
                                                dCanV = rdr2.getFloat(2);
                                                iUnd = rdr2.getInt(3);
                                            } else {
                                                if (rdr2.getString(4).trim().equals("R")) {
                                                    dCanV = rdr2.getFloat(2);
                                                    iUnd = rdr2.getInt(3);
                                                }
                                            }
                                        } else {
                                            // For any other type, only "R" lines count. They are
                                            // recorded as dCanD with the units negated.
                                            if (rdr2.getString(4).trim().equals("R")) {
                                                dCanD = rdr2.getFloat(2);
                                                iUnd =  0 - rdr2.getInt(3);
                                            }
                                        }

                                        // Lines that set neither quantity still reach ActuW, with
                                        // dCanV and dCanD both 0.
                                        id = gestorTMPW.siguienteID();
                                        gestorTMPW.ActuW(id, rdr2.getString(0), rdr2.getInt(1), rdr2.getString(5),
                                                dCanV, dCanD, rdr2.getInt(7), rdr2.getInt(8), rdr2.getInt(6), rdr2.getString(9), rdr2.getFloat(10),
                                                iUnd, rdr2.getFloat(11), rdr2.getFloat(12), rdr2.getFloat(13));

                                    }
                                } while (rdr2.moveToNext());
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), "ss", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        rdr2.close();
                    }
                    // Equivalent to a do/while on moveToNext. It stops after the last header row.
                    if (!rdr1.moveToNext()) break;

                } while (true);
            }
            rdr1.close();
            //----------------------------------------------------
            //Solo lista los que tengan movimiento
            //-----------------------------------------------------
            String cQuery2 = "Select fcArtCodigo,fiArtPrese FROM ARTICULOS Order by fcArtCodigo";
            Cursor cArt = db.rawQuery(cQuery2, null);
            if (cArt.moveToFirst())
            {
                do {
                    String cCodArt = cArt.getString(0);
                    int iPress = cArt.getInt(1);
                    String cDescripcion = gestorART.leeDescripcion(cCodArt, iPress);
                    // Quantities are rounded to piDeciCan decimals before they are tested or added
                    // up.
                    float dCarga = MdShared.Redondea(buscarCargado(cCodArt, iPress), piDeciCan);
                    float dVenta = MdShared.Redondea(buscarVenta(cCodArt, iPress), piDeciCan);
                    float dStock = MdShared.Redondea(stockActual(cCodArt, iPress), piDeciCan);
                    // Only articles with some stock, load or sale are listed.
                    if ( (dStock !=0) || (dCarga != 0) || (dVenta != 0) ) {
                        // Value is the price from tariff 1 multiplied by the stock, rounded to 2
                        // decimals. Totals are rounded to 2 decimals after each addition.
                        dImporte = MdShared.Redondea(gestorART.leeTarifa(cCodArt, iPress, 1) * dStock, 2);
                        pdTOTCargas = MdShared.Redondea(pdTOTCargas + dCarga, 2);
                        pdTOTVentas = MdShared.Redondea(pdTOTVentas + dVenta, 2);
                        pdTOTStock = MdShared.Redondea(pdTOTStock + dStock, 2);
                        pdTOTImporte = MdShared.Redondea(pdTOTImporte + dImporte, 2);
                        piTOTArt++;
                        rellenaDatos(  cCodArt,iPress,cDescripcion, dCarga,dVenta,dStock,dImporte,lprimero);
                        // lprimero is true only for the first article written to the listing.
                        lprimero = false;
                    }
                    if (!cArt.moveToNext())
                        break;
                } while (true);
            }
            cArt.close();

            //-----------------------------------------------
            //Sumatorio
            //-----------------------------------------------
            piInd++;
            gestorIMP.GrabaTmp("N",  piInd, "", "", "", "", "", "", "", "","", "", "", 0.0F);
            String cTotales = "Articulos " + piTOTArt + " TOTALES: " + pdTOTCargas + " " + pdTOTVentas + " " + pdTOTStock + " " + pdTOTImporte;
            // Caps the combined totals line at 60 characters. The separate columns in the next row
            // are not cut.
            if(cTotales.length()>60){
                cTotales=cTotales.substring(0,60);
            }

            piInd++;
            gestorIMP.GrabaTmp("N",  piInd, "", cTotales, "Articulos " + piTOTArt + " TOTALES: ", String.valueOf(pdTOTCargas),
                    String.valueOf(pdTOTVentas), String.valueOf(pdTOTStock),
                    String.valueOf(pdTOTImporte), "", "", "", "",0.0F);
        }catch (Exception ex){
            Toast.makeText(getActivity(),"ss",Toast.LENGTH_SHORT).show();
        }

    }

	private void rellenaDatos(String cCod, int iPres, String cDescripcion, float dCarga, float dVenta,
							  float dStock, float dImporte, boolean lPrimero) {
		String cEnvio;

		// The title and column header are written only when the caller flags the first item.
		if (lPrimero) {
			cEnvio = MdShared.Repite("=", 18) + "(LISTADO DE EXISTENCIAS)" + MdShared.Repite("=", 18);

			// piInd is raised before each GrabaTmp so every temp line gets the next sequence
			// number.
			piInd++;
			gestorIMP.GrabaTmp("N", piInd, "", cEnvio, "T", "lISTADO DE EXISTENCIAS",
					"", "", "", "", "", "", "", 0.0F);

			String cCodTIT = MdShared.RPAD("CODIGO ", 7);
			String cNomTIT = "DESCRIPCION";

			if (cNomTIT.length() > 19) {
				cNomTIT = cNomTIT.substring(0, 19);
			} else {
				cNomTIT = cNomTIT.trim() + MdShared.Repite(" ", 19 - cNomTIT.length());
			}

			String cCarga = "   CARGA";
			String cVenta = "   VENTA";
			String cStock = "   STOCK";
			String cImporte = "  IMPORTE";

			cEnvio = cCodTIT + cNomTIT + cCarga + cVenta + cStock + cImporte;

			if (cEnvio.length() > 60) {
				cEnvio = cEnvio.substring(0, 60);
			}

			piInd++;
			gestorIMP.GrabaTmp("N", piInd, "s", cEnvio, cCodTIT + " " + cNomTIT, cCarga, cVenta, cStock,
					cImporte, "", "", "", "", 0.0F);
		}

		String cCod1 = cCod.trim();

		if (cCod1.length() > 6) {
			cCod1 = cCod1.substring(0, 6);
		}

		cCod1 = MdShared.LPAD(cCod1, 6) + " ";

		String cDescripcion1 = cDescripcion.trim();

		// Cut to 18, then padded to 19, so at least one space separates the description from the
		// numbers.
		if (cDescripcion1.length() > 18) {
			cDescripcion1 = cDescripcion1.substring(0, 18);
		}

		cDescripcion1 = MdShared.RPAD(cDescripcion1, 19);

		String cCarga1 = String.valueOf(dCarga).trim();

		// Float text longer than 8 characters is cut, not rounded: 123456.78 becomes "123456.7".
		if (cCarga1.length() > 8) {
			cCarga1 = cCarga1.substring(0, 8);
		}

		cCarga1 = MdShared.LPAD(cCarga1, 8);

		String cVenta1 = String.valueOf(dVenta).trim();

		if (cVenta1.length() > 8) {
			cVenta1 = cVenta1.substring(0, 8);
		}

		cVenta1 = MdShared.LPAD(cVenta1, 8);

		String cStock1 = String.valueOf(dStock).trim();

		if (cStock1.length() > 8) {
			cStock1 = cStock1.substring(0, 8);
		}

		cStock1 = MdShared.LPAD(cStock1, 8);

		String cImporte1 = String.valueOf(dImporte).trim();


		if (cImporte1.length() > 8) {
			cImporte1 = cImporte1.substring(0, 8);
		}

		cImporte1 = MdShared.LPAD(cImporte1, 8);

		// Row width is 7 + 19 + 4 x 8 = 58 characters, inside the 60 limit checked below.
		cEnvio = cCod1 + cDescripcion1 + cCarga1 + cVenta1 + cStock1 + cImporte1;

		if (cEnvio.length() > 60) {
			cEnvio = cEnvio.substring(0, 60);
		}

		piInd++;
		gestorIMP.GrabaTmp("N", piInd, "", cEnvio, cCod1 + " " + cDescripcion1, String.valueOf(dCarga),
				String.valueOf(dVenta), String.valueOf(dStock), String.valueOf(dImporte), "", "", "", "",
				0.0F);
	}

	private float stockActual(String cCodigo, int iPres) {
		float n = 0;

		String cQuery = "SELECT  fdAlmCan FROM Almacen WHERE fcAlmCod = ? AND fiAlmPres = " + iPres;
		Cursor cAml = db.rawQuery(cQuery, new String[]{cCodigo});

		// Only the first matching row is read; no row gives 0.
		if (cAml.moveToFirst()) {
			n = cAml.getFloat(0);
		}

		cAml.close();

		return n;
	}

	private float buscarVenta(String cCodigo, int iPres) {

		float n = 0;

		String cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult"
				+ ", fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW WHERE fcWCod = ?" + " AND fiWPrese = " + iPres;

		Cursor rdr1 = db.rawQuery(cQuery, new String[]{cCodigo});

		if (rdr1.moveToFirst()) {
			// Column 3 is fdWCanVen; no match gives 0.
			n = rdr1.getFloat(3);
		}

		rdr1.close();

		return n;
	}


	private float buscarCargado(String cCodigo, int iPres) {

		String cComm1;
		float dcan = 0;

		try {
			cComm1 = "SELECT fdTralCan FROM TrasLin WHERE  TrasLin.fcTralArti = ? AND TrasLin.fiTralPress = " + iPres;

			Cursor rdrArt = db.rawQuery(cComm1, new String[]{cCodigo});

			if (rdrArt.moveToFirst()) {
				do {
					// Adds up every transfer line for this code and presentation, not only the
					// first.
					dcan = dcan + rdrArt.getFloat(0);
				} while (rdrArt.moveToNext());
			}

			rdrArt.close();
		} catch (Exception e)
		{
			// On failure, whatever was summed before the error is returned.
			Toast.makeText(getActivity(), "Burcarcargado()", Toast.LENGTH_SHORT).show();
		}

		return dcan;
	}

   }
