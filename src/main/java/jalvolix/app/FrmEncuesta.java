/*
 * Shows a three-question survey for one client and stores the chosen answers. onCreate opens the
 * database and loads the general row, agent and client through LoadFrm, then reads the survey
 * definition and fills the question 1 spinners. Each question has up to five spinners, and the
 * text chosen in each is mirrored in a pctexto field. Choosing an answer can reveal the next
 * question when it matches that question's linked answer, which also reloads the next question's
 * spinners. OK validates the visible questions, saves all fifteen texts and closes; Cancel asks
 * for confirmation through a dialog that blocks by running a nested message loop.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ComboAdapterSimple;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorEncuestaPreg;
import jalvolix.bbdd.GestorEncuestaResp;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.Combo;
import jalvolix.beans.EncuestasPreg;
import jalvolix.beans.General;
import jalvolix.uti.PendCobroDialog;

/**
 * Keeps all survey state in fields that the listeners share: the database and its managers, the
 * loaded beans, fifteen spinners and their fifteen mirrored texts. The database handle opened
 * during loading stays open until Salida or onDestroy closes it.
 */
public class FrmEncuesta extends Activity {
    /*
     * Variables globales privadas de la clase
     */
    private Activity Actividad;
    /**
     * Shared by every manager built in CargaGestores and by ExecuteScalar. It is set in AbrirBD,
     * so no manager call can work until AbrirBD has succeeded.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter ;
    private GestorGeneral 		gestorGEN;
    private GestorAgente 		gestorAGE;
    private GestorCliente gestorCLI;
    private GestorEncuestaPreg gestorENCPreg;
    private GestorEncuestaResp gestorENCResp;
    /**
     * General row from CargaGenerales. Its agent code feeds CargaAgente and the agent error
     * message in LoadFrm.
     */
    private General 		oGeneral;
    private Agente 			oAgente;
    /**
     * Client read in CargaCliente. When it is found, its two names replace the names passed in the
     * extras.
     */
    private Cliente oCliente;
    private Combo oCombo;
    /**
     * Survey definition read by leeEncuesta. It holds the question texts, answer texts, answer
     * counts, answer types and the link indexes that decide when questions 2 and 3 appear. It must
     * be set before cargaSpP1, cargaSpP2, cargaSpP3 or TestItemSpinner run.
     */
    private EncuestasPreg oEncuestaPreg;

    // Ventana principal
    private LinearLayout lyCliente;
    /**
     * The visibility of the question 2 and question 3 blocks is both what the user sees and the
     * validation switch: TestEncuesta only demands answers for a block that is VISIBLE.
     */
    private LinearLayout lyPreg2;
    private LinearLayout lyPreg3;
    private TextView txtCod;
    private TextView txtDE;
    private TextView txtNomF;
    private TextView txtNomC;
    private TextView tvTitulo;
    private TextView tvPregunta1;
    private TextView tvPregunta2;
    private TextView tvPregunta3;

    /**
     * There are five answer slots per question, sp1 for question 1, sp2 for question 2 and sp3 for
     * question 3. All used slots of one question share the single adapter built by that question's
     * cargaSpP method.
     */
    private Spinner sp1r1;
    private Spinner sp1r2;
    private Spinner sp1r3;
    private Spinner sp1r4;
    private Spinner sp1r5;
    private Spinner sp2r1;
    private Spinner sp2r2;
    private Spinner sp2r3;
    private Spinner sp2r4;
    private Spinner sp2r5;
    private Spinner sp3r1;
    private Spinner sp3r2;
    private Spinner sp3r3;
    private Spinner sp3r4;
    private Spinner sp3r5;

    /**
     * Each field holds the text currently chosen in the matching spinner and is kept up to date by
     * the listeners in CargaClickSpinner. The fields start empty. The placeholder Seleccionar...
     * can be stored here, and TestEncuesta, GrabaEncuesta and the Cancel check treat it as no
     * answer. These texts are what gets saved, not the spinner positions.
     */
    private String pctexto_sp1r1 = "";
    private String pctexto_sp1r2 = "";
    private String pctexto_sp1r3 = "";
    private String pctexto_sp1r4 = "";
    private String pctexto_sp1r5 = "";
    private String pctexto_sp2r1 = "";
    private String pctexto_sp2r2 = "";
    private String pctexto_sp2r3 = "";
    private String pctexto_sp2r4 = "";
    private String pctexto_sp2r5 = "";
    private String pctexto_sp3r1 = "";
    private String pctexto_sp3r2 = "";
    private String pctexto_sp3r3 = "";
    private String pctexto_sp3r4 = "";
    private String pctexto_sp3r5 = "";

    private Button 	    btnCancelar;
    private Button 	    btnOK;
    /**
     * Holds the last dialog built by DialogoAviso. Its button listeners dismiss the dialog through
     * this field.
     */
    private Dialog customDialog = null;
    /**
     * Created by DialogoAviso when a blocking dialog is requested. Its callback throws so that the
     * nested Looper.loop is left.
     */
    private Handler handler = null;
    public PendCobroDialog.myOnClickListener myListener;
    // Variables de la clase
    private boolean plResul;
    /**
     * Survey code from the Encuesta extra. It is passed as text both to the question reader and
     * with the saved answers.
     */
    private int piCodigo;
    /**
     * Route number from the Ruta extra, used only as part of the identifiers handed to the
     * response manager when saving.
     */
    private int piRutaMov;
    /**
     * Integer from the DE extra. It is shown zero-padded to three digits, and together with the
     * client code it is used both to read the client and to identify the saved answers.
     */
    private int piDE;
    /**
     * Survey name from the extras. It is put in the title only when the client is found.
     */
    private String pcNombre;
    private String pcCodCli;
    private String pcNomF;
    private String pcNomC;
    /**
     * Error text set by LoadFrm or onCreate. It is empty after a successful LoadFrm and becomes
     * the dialog title when loading fails.
     */
    private String pcMensaERR;
    /**
     * Licence text read from preferences in leeParametros and shown in every Aviso title.
     */
    private String pcShLicencia;
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only forwards to the base class. When a change is delivered here instead of recreating
        // the activity, the spinner texts and the visibility of the question blocks stay as they
        // are.
        super.onConfigurationChanged(newConfig);
    }


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_encuesta);
        // Reads the launch parameters: survey code, name, route, client code, DE number and the
        // two client names. A missing int key reads as 0 and a missing string key as null.
        Bundle bundle = getIntent().getExtras();
        Actividad = this;
        piCodigo = bundle.getInt("Encuesta");
        pcNombre = bundle.getString("Nombre");
        piRutaMov = bundle.getInt("Ruta");
        pcCodCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomF");
        pcNomC = bundle.getString("NomC");
        //---------------------------------------
        this.setTitle("Encuestas");
        // Every view lookup must finish before LoadFrm writes the client header and before the
        // listeners and loaders touch the spinners.
        lyCliente = (LinearLayout)findViewById(R.id.lyCliente);
        lyPreg2 = (LinearLayout)findViewById(R.id.lyPreg2);
        lyPreg3 = (LinearLayout)findViewById(R.id.lyPreg3);
        tvPregunta1 = (TextView)findViewById(R.id.tvPregunta1);
        tvPregunta2 = (TextView)findViewById(R.id.tvPregunta2);
        tvPregunta3 = (TextView)findViewById(R.id.tvPregunta3);
        tvTitulo = (TextView)findViewById(R.id.tvTitulo);
        sp1r1 = (Spinner)findViewById(R.id.sp1r1);
        sp1r2 = (Spinner)findViewById(R.id.sp1r2);
        sp1r3 = (Spinner)findViewById(R.id.sp1r3);
        sp1r4 = (Spinner)findViewById(R.id.sp1r4);
        sp1r5 = (Spinner)findViewById(R.id.sp1r5);
        sp2r1 = (Spinner)findViewById(R.id.sp2r1);
        sp2r2 = (Spinner)findViewById(R.id.sp2r2);
        sp2r3 = (Spinner)findViewById(R.id.sp2r3);
        sp2r4 = (Spinner)findViewById(R.id.sp2r4);
        sp2r5 = (Spinner)findViewById(R.id.sp2r5);
        sp3r1 = (Spinner)findViewById(R.id.sp3r1);
        sp3r2 = (Spinner)findViewById(R.id.sp3r2);
        sp3r3 = (Spinner)findViewById(R.id.sp3r3);
        sp3r4 = (Spinner)findViewById(R.id.sp3r4);
        sp3r5 = (Spinner)findViewById(R.id.sp3r5);
        txtCod = (TextView)findViewById(R.id.textView1);
        txtDE = (TextView)findViewById(R.id.textView4);
        txtNomF = (TextView)findViewById(R.id.textView5);
        txtNomC = (TextView)findViewById(R.id.textView6);
        btnCancelar = (Button)findViewById(R.id.btnCancelar);
        // Forces the soft keyboard hidden as the screen opens.
        OcultaTeclado();
        btnCancelar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Question 1 counts as unanswered when each of its five texts is null, blank or
                // the placeholder; only question 1 is checked. Example: if all five slots still
                // show Seleccionar..., plResul becomes true and the screen closes with no prompt.
                // If any one slot holds an answer, the Si/No dialog opens instead.
                boolean llsp1r1 = false;
                boolean llsp1r2 = false;
                boolean llsp1r3 = false;
                boolean llsp1r4 = false;
                boolean llsp1r5 = false;
                if (pctexto_sp1r1==null) {
                    llsp1r1 = true;
                } else {
                    if (pctexto_sp1r1.trim().equals("") || pctexto_sp1r1.trim().equals("Seleccionar...")) {
                        llsp1r1 = true;
                    }
                }
                if (pctexto_sp1r2==null) {
                    llsp1r2 = true;
                } else {
                    if (pctexto_sp1r2.trim().equals("") || pctexto_sp1r2.trim().equals("Seleccionar...")) {
                        llsp1r2 = true;
                    }
                }
                if (pctexto_sp1r3==null) {
                    llsp1r3 = true;
                } else {
                    if (pctexto_sp1r3.trim().equals("") || pctexto_sp1r3.trim().equals("Seleccionar...")) {
                        llsp1r3 = true;
                    }
                }
                if (pctexto_sp1r4==null) {
                    llsp1r4 = true;
                } else {
                    if (pctexto_sp1r4.trim().equals("") || pctexto_sp1r4.trim().equals("Seleccionar...")) {
                        llsp1r4 = true;
                    }
                }
                if (pctexto_sp1r5==null) {
                    llsp1r5 = true;
                } else {
                    if (pctexto_sp1r5.trim().equals("") || pctexto_sp1r5.trim().equals("Seleccionar...")) {
                        llsp1r5 = true;
                    }
                }
                if (llsp1r1 && llsp1r2 && llsp1r3 && llsp1r4 && llsp1r5) {
                    plResul = true;
                } else {
                    // DialogoAviso does not return until Si or No is pressed, because it runs a
                    // nested message loop. plResul then holds the answer, so the check on the next
                    // line sees it: Si closes without saving, and No stays on the screen.
                    DialogoAviso("Encuestas","","¿Desea salir de la encuesta sin grabar?",true);
                }
                if (plResul) Salida();
            }
        });
        btnOK = (Button)findViewById(R.id.btnOK);
        OcultaTeclado();
        btnOK.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Saving happens only when TestEncuesta passes. When it fails, TestEncuesta has
                // already said which question is missing, and the screen stays open.
                if (TestEncuesta()) {
                    GrabaEncuesta();
                    Salida();
                }
            }
        });
        // If loading fails, the error is shown in the blocking dialog. Si closes the screen. No
        // leaves it open without reading the survey or filling any spinner.
        if (!LoadFrm()) {
            DialogoAviso(pcMensaERR,"","Abandonamos ventana de encuestas",true);
            if (plResul) Salida();
        } else {
            //--------------------------------------------------------
            try {
                // The survey definition is read only after LoadFrm, because the question manager
                // is created there. cargaPantalla needs the definition, so a null result leaves
                // the screen without question texts or options.
                if (leeEncuesta()) {
                    cargaPantalla();
                }
            } catch (Exception ex) {
                // Any exception while filling the screen becomes a fixed message in Aviso, which
                // does not block.
                pcMensaERR = "Error al cargar vista de encuestas";
                Aviso(pcMensaERR);
            }
        }
    }

    /**
     * Turns each text that is null or the placeholder into an empty string, then passes the survey
     * code, route, client code and DE as text, plus the fifteen answers, to the response manager.
     * The fields themselves are overwritten, so afterwards they hold the saved form. Nothing is
     * saved if the response manager was never created, which happens when the database could not
     * be opened. Slots of hidden questions are saved with whatever their fields hold.
     */
    protected void GrabaEncuesta() {
        if (gestorENCResp != null) {
            if (pctexto_sp1r1==null || pctexto_sp1r1.trim().equals("Seleccionar...")) pctexto_sp1r1 = "";
            if (pctexto_sp1r2==null || pctexto_sp1r2.trim().equals("Seleccionar...")) pctexto_sp1r2 = "";
            if (pctexto_sp1r3==null || pctexto_sp1r3.trim().equals("Seleccionar...")) pctexto_sp1r3 = "";
            if (pctexto_sp1r4==null || pctexto_sp1r4.trim().equals("Seleccionar...")) pctexto_sp1r4 = "";
            if (pctexto_sp1r5==null || pctexto_sp1r5.trim().equals("Seleccionar...")) pctexto_sp1r5 = "";
            if (pctexto_sp2r1==null || pctexto_sp2r1.trim().equals("Seleccionar...")) pctexto_sp2r1 = "";
            if (pctexto_sp2r2==null || pctexto_sp2r2.trim().equals("Seleccionar...")) pctexto_sp2r2 = "";
            if (pctexto_sp2r3==null || pctexto_sp2r3.trim().equals("Seleccionar...")) pctexto_sp2r3 = "";
            if (pctexto_sp2r4==null || pctexto_sp2r4.trim().equals("Seleccionar...")) pctexto_sp2r4 = "";
            if (pctexto_sp2r5==null || pctexto_sp2r5.trim().equals("Seleccionar...")) pctexto_sp2r5 = "";
            if (pctexto_sp3r1==null || pctexto_sp3r1.trim().equals("Seleccionar...")) pctexto_sp3r1 = "";
            if (pctexto_sp3r2==null || pctexto_sp3r2.trim().equals("Seleccionar...")) pctexto_sp3r2 = "";
            if (pctexto_sp3r3==null || pctexto_sp3r3.trim().equals("Seleccionar...")) pctexto_sp3r3 = "";
            if (pctexto_sp3r4==null || pctexto_sp3r4.trim().equals("Seleccionar...")) pctexto_sp3r4 = "";
            if (pctexto_sp3r5==null || pctexto_sp3r5.trim().equals("Seleccionar...")) pctexto_sp3r5 = "";
            // The argument order matters: the four identifiers first, then sp1r1 to sp1r5, sp2r1
            // to sp2r5 and sp3r1 to sp3r5.
            gestorENCResp.graba(String.valueOf(piCodigo),String.valueOf(piRutaMov),pcCodCli, String.valueOf(piDE),
                    pctexto_sp1r1,pctexto_sp1r2,pctexto_sp1r3,pctexto_sp1r4,pctexto_sp1r5,
                    pctexto_sp2r1,pctexto_sp2r2,pctexto_sp2r3,pctexto_sp2r4,pctexto_sp2r5,
                    pctexto_sp3r1,pctexto_sp3r2,pctexto_sp3r3,pctexto_sp3r4,pctexto_sp3r5);
        }
    }

    /**
     * Works on trimmed local copies in which the placeholder becomes empty, so the fields are left
     * unchanged. Question 1 always needs at least one non-empty slot. Question 2 is checked only
     * while its block is VISIBLE, and question 3 only when both blocks are VISIBLE. Example: if
     * question 1 is answered and lyPreg2 is GONE, the result is true even when every question 2
     * and 3 slot is empty.
     */
    protected boolean TestEncuesta() {
        String ctexto_sp1r1 = pctexto_sp1r1.trim();
        String ctexto_sp1r2 = pctexto_sp1r2.trim();
        String ctexto_sp1r3 = pctexto_sp1r3.trim();
        String ctexto_sp1r4 = pctexto_sp1r4.trim();
        String ctexto_sp1r5 = pctexto_sp1r5.trim();
        if (ctexto_sp1r1.equals("Seleccionar...")) ctexto_sp1r1="";
        if (ctexto_sp1r2.equals("Seleccionar...")) ctexto_sp1r2="";
        if (ctexto_sp1r3.equals("Seleccionar...")) ctexto_sp1r3="";
        if (ctexto_sp1r4.equals("Seleccionar...")) ctexto_sp1r4="";
        if (ctexto_sp1r5.equals("Seleccionar...")) ctexto_sp1r5="";
        String ctexto_sp2r1 = pctexto_sp2r1.trim();
        String ctexto_sp2r2 = pctexto_sp2r2.trim();
        String ctexto_sp2r3 = pctexto_sp2r3.trim();
        String ctexto_sp2r4 = pctexto_sp2r4.trim();
        String ctexto_sp2r5 = pctexto_sp2r5.trim();
        if (ctexto_sp2r1.equals("Seleccionar...")) ctexto_sp2r1="";
        if (ctexto_sp2r2.equals("Seleccionar...")) ctexto_sp2r2="";
        if (ctexto_sp2r3.equals("Seleccionar...")) ctexto_sp2r3="";
        if (ctexto_sp2r4.equals("Seleccionar...")) ctexto_sp2r4="";
        if (ctexto_sp2r5.equals("Seleccionar...")) ctexto_sp2r5="";
        String ctexto_sp3r1 = pctexto_sp3r1.trim();
        String ctexto_sp3r2 = pctexto_sp3r2.trim();
        String ctexto_sp3r3 = pctexto_sp3r3.trim();
        String ctexto_sp3r4 = pctexto_sp3r4.trim();
        String ctexto_sp3r5 = pctexto_sp3r5.trim();
        if (ctexto_sp3r1.equals("Seleccionar...")) ctexto_sp3r1="";
        if (ctexto_sp3r2.equals("Seleccionar...")) ctexto_sp3r2="";
        if (ctexto_sp3r3.equals("Seleccionar...")) ctexto_sp3r3="";
        if (ctexto_sp3r4.equals("Seleccionar...")) ctexto_sp3r4="";
        if (ctexto_sp3r5.equals("Seleccionar...")) ctexto_sp3r5="";
        // The first question found with no answer is named in Aviso and the method returns false,
        // so later questions are not reported in the same pass.
        if (ctexto_sp1r1.equals("")&& ctexto_sp1r2.equals("")&&
            ctexto_sp1r3.equals("")&& ctexto_sp1r4.equals("")&&
            ctexto_sp1r5.equals("")) {
            Aviso("No ha contestado a la pregunta 1");
            return false;
        } else {
            // Whether questions 2 and 3 are required depends on their visibility, not on the
            // survey definition, so the rule follows whatever TestItemSpinner last showed.
            if (lyPreg2.getVisibility()==View.VISIBLE) {
                if (ctexto_sp2r1.equals("") && ctexto_sp2r2.equals("") &&
                    (ctexto_sp2r3.equals("") && ctexto_sp2r4.equals("")) && ctexto_sp2r5.equals("")) {
                    Aviso("No ha contestado a la pregunta 2");
                    return false;
                } else {
                    if (lyPreg3.getVisibility()==View.VISIBLE) {
                        if (ctexto_sp3r1.equals("") && ctexto_sp3r2.equals("")&&
                            ctexto_sp3r3.equals("")&& ctexto_sp3r4.equals("")&&
                            ctexto_sp3r5.equals("")) {
                            Aviso("No ha contestado a la pregunta 3");
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Starts with questions 2 and 3 hidden, because they appear only through TestItemSpinner when
     * a linked answer is chosen. All three question texts are set at once, but only the question 1
     * spinners are filled here. The question 2 and 3 spinners get their adapters later, when an
     * answer to the previous question is selected.
     */
    private void cargaPantalla() {
        lyPreg2.setVisibility(View.GONE);
        lyPreg3.setVisibility(View.GONE);
        tvPregunta1.setText(oEncuestaPreg.getFcEncPPreg1());
        tvPregunta2.setText(oEncuestaPreg.getFcEncPPreg2());
        tvPregunta3.setText(oEncuestaPreg.getFcEncPPreg3());
        cargaSpP1();
    }

    /**
     * Reads the definition for the survey code. An exception is shown as a toast and returns
     * false, just like a missing row, so onCreate skips cargaPantalla.
     */
    private boolean leeEncuesta() {
        try {
            oEncuestaPreg = gestorENCPreg.lee(String.valueOf(piCodigo));
        } catch ( Exception ex ){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return (oEncuestaPreg!=null);
    }

    /**
     * Runs the loading chain in a fixed order: open the database, read the licence preference,
     * build the managers on that database, read the general row, then the agent named in it, then
     * the client. Each step needs the one before it, since the managers need db and the agent
     * lookup needs oGeneral. Returns false with pcMensaERR set when the database, the general row
     * or the agent cannot be read, or when filling the client header throws.
     */
    private boolean LoadFrm() {
        pcMensaERR = "";
        boolean lRes = true;
        // Abrir BBDD
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();
            if (CargaGenerales()) {
                if (!CargaAgente()) {
                    // The message uses the agent code from the general row, which is loaded by the
                    // time this branch runs.
                    pcMensaERR = "Agente " + oGeneral.getAge() + " no encontrado.";
                    lRes = false;
                } else {
                    // A client that cannot be read does not fail the load. The client block is
                    // hidden and the survey still opens. The spinner listeners are attached on
                    // both branches.
                    if (CargaCliente()) {
                        try {
                            // The names read from the client record replace the ones passed in the
                            // extras.
                            pcNomF = oCliente.getNomFis();
                            pcNomC = oCliente.getNomCom();
                            CargaClickSpinner();
                            tvTitulo.setText("Encuesta: " + pcNombre);
                            txtCod.setText(pcCodCli.trim());
                            // DE is zero-padded to three digits for display: 7 shows as 007 and
                            // 123 as 123. 1234 stays 1234 because the width is only a minimum.
                            txtDE.setText(String.format(Locale.getDefault(), "%03d", piDE));
                            txtNomF.setText(pcNomF);
                            txtNomC.setText(pcNomC);
                        } catch (Exception ex) {
                            pcMensaERR = "Error al cargar el cliente";
                            Aviso(pcMensaERR);
                            lRes = false;
                        }
                    }else{
                        lyCliente.setVisibility(View.GONE);
                        CargaClickSpinner();
                    }
                }
            } else { // No estan generales y no podemos leerlos
                pcMensaERR = "ERROR en tabla GENERALES";
                lRes = false;
            }
        } else { // no existe BD
            pcMensaERR = "No existe BD";
            lRes = false;
        }
        return lRes;
    }

    /**
     * Attaches one listener to each of the fifteen spinners, and every listener follows the same
     * steps. It stores the chosen text in its field. If the text is not blank, it compares it with
     * the other four fields of the same question. A repeat is warned about with Aviso (except the
     * placeholder), the field is cleared and the spinner goes back to position 0. Otherwise
     * TestItemSpinner is called with the text, the question number and the slot.
     */
    private void CargaClickSpinner() {
        sp1r1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is the one that cargaSpP1 set, so getNombre gives the entry at the
                // selected position, and position 0 is the placeholder entry.
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp1r1 = cTexto;
                if (!cTexto.trim().equals("")) {
                    // The comparison is exact and untrimmed. Example: sp1r1 holds A and the user
                    // picks A in sp1r2, so sp1r2 is reset, its field becomes empty and
                    // TestItemSpinner is not called. The placeholder is not blank, so two slots
                    // both on Seleccionar... also count as a repeat and the second is cleared
                    // without a warning.
                    if (pctexto_sp1r1.equals(pctexto_sp1r2) || pctexto_sp1r1.equals(pctexto_sp1r3) ||
                            pctexto_sp1r1.equals(pctexto_sp1r4) || pctexto_sp1r1.equals(pctexto_sp1r5)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp1r1 = cTexto;
                                sp1r1.setSelection(0);
                    }
                    // cTexto may have just been cleared by the repeat check. In that case the
                    // follow-up question is not evaluated again for this slot.
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 1, 1);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the slot counts as unanswered in every check.
                pctexto_sp1r1 = "";
            }
        });
        sp1r2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp1r2 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp1r2.equals(pctexto_sp1r1) || pctexto_sp1r2.equals(pctexto_sp1r3) ||
                            pctexto_sp1r2.equals(pctexto_sp1r4) || pctexto_sp1r2.equals(pctexto_sp1r5)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp1r2 = cTexto;
                                sp1r2.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 1, 2);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp1r2 = "";
            }
        });
        sp1r3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp1r3 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp1r3.equals(pctexto_sp1r1) || pctexto_sp1r3.equals(pctexto_sp1r2) ||
                            pctexto_sp1r3.equals(pctexto_sp1r4) || pctexto_sp1r3.equals(pctexto_sp1r5)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp1r3 = cTexto;
                                sp1r3.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 1, 3);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp1r3 = "";
            }
        });
        sp1r4.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp1r4 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp1r4.equals(pctexto_sp1r1) || pctexto_sp1r4.equals(pctexto_sp1r2) ||
                            pctexto_sp1r4.equals(pctexto_sp1r3) || pctexto_sp1r4.equals(pctexto_sp1r5)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp1r4 = cTexto;
                                sp1r4.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 1, 4);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp1r4 = "";
            }
        });
        sp1r5.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp1r5 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp1r5.equals(pctexto_sp1r1) || pctexto_sp1r5.equals(pctexto_sp1r2) ||
                            pctexto_sp1r5.equals(pctexto_sp1r3) || pctexto_sp1r5.equals(pctexto_sp1r4)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp1r5 = cTexto;
                                sp1r5.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 1, 5);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp1r5 = "";
            }
        });
        // The question 2 listeners repeat the question 1 logic over the sp2 fields. Their
        // TestItemSpinner calls reload question 3 and decide again whether it is shown.
        sp2r1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp2r1 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp2r1.equals(pctexto_sp2r2) || pctexto_sp2r1.equals(pctexto_sp2r3) ||
                            pctexto_sp2r1.equals(pctexto_sp2r4) || pctexto_sp2r1.equals(pctexto_sp2r5)) {
                        if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                        cTexto = "";
                        pctexto_sp2r1 = cTexto;
                        sp2r1.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 2, 1);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp2r1 = "";
            }
        });
        sp2r2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp2r2 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp2r2.equals(pctexto_sp2r1) || pctexto_sp2r2.equals(pctexto_sp2r3) ||
                            pctexto_sp2r2.equals(pctexto_sp2r4) || pctexto_sp2r2.equals(pctexto_sp2r5)) {
                        if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                        cTexto = "";
                        pctexto_sp2r2 = cTexto;
                        sp2r2.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 2, 2);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp2r2 = "";
            }
        });
        sp2r3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp2r3 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp2r3.equals(pctexto_sp2r1) || pctexto_sp2r3.equals(pctexto_sp2r2) ||
                            pctexto_sp2r3.equals(pctexto_sp2r4) || pctexto_sp2r3.equals(pctexto_sp2r5)) {
                        if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                        cTexto = "";
                        pctexto_sp2r3 = cTexto;
                        sp2r3.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 2, 3);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp2r3 = "";
            }
        });
        sp2r4.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp2r4 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp2r4.equals(pctexto_sp2r1) || pctexto_sp2r4.equals(pctexto_sp2r2) ||
                            pctexto_sp2r4.equals(pctexto_sp2r3) || pctexto_sp2r4.equals(pctexto_sp2r5)) {
                        if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                        cTexto = "";
                        pctexto_sp2r4 = cTexto;
                        sp2r4.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 2, 4);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp2r4 = "";
            }
        });
        sp2r5.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp2r5 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp2r5.equals(pctexto_sp2r1) || pctexto_sp2r5.equals(pctexto_sp2r2) ||
                            pctexto_sp2r5.equals(pctexto_sp2r3) || pctexto_sp2r5.equals(pctexto_sp2r4)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp2r5 = cTexto;
                                sp2r5.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 2, 5);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp2r5 = "";
            }
        });
        // The question 3 listeners only keep the slots distinct. TestItemSpinner has nothing to
        // reveal after question 3, so their call changes no view.
        sp3r1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp3r1 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp3r1.equals(pctexto_sp3r2) || pctexto_sp3r1.equals(pctexto_sp3r3) ||
                            pctexto_sp3r1.equals(pctexto_sp3r4) || pctexto_sp3r1.equals(pctexto_sp3r5)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp3r1 = cTexto;
                                sp3r1.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 3, 1);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp3r1 = "";
            }
        });
        sp3r2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp3r2 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp3r2.equals(pctexto_sp3r1) || pctexto_sp3r2.equals(pctexto_sp3r3) ||
                            pctexto_sp3r2.equals(pctexto_sp3r4) || pctexto_sp3r2.equals(pctexto_sp3r5)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp3r2 = cTexto;
                                sp3r2.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 3, 2);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp3r2 = "";
            }
        });
        sp3r3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp3r3 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp3r3.equals(pctexto_sp3r1) || pctexto_sp3r3.equals(pctexto_sp3r2) ||
                            pctexto_sp3r3.equals(pctexto_sp3r4) || pctexto_sp3r3.equals(pctexto_sp3r5)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp3r3 = cTexto;
                                sp3r3.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 3, 3);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp3r3 = "";
            }
        });
        sp3r4.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp3r4 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp3r4.equals(pctexto_sp3r1) || pctexto_sp3r4.equals(pctexto_sp3r2) ||
                            pctexto_sp3r4.equals(pctexto_sp3r3) || pctexto_sp3r4.equals(pctexto_sp3r5)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp3r4 = cTexto;
                                sp3r4.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 3, 4);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp3r4 = "";
            }
        });
        sp3r5.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ComboAdapterSimple adap = (ComboAdapterSimple) parent.getAdapter();
                String cTexto = adap.getNombre(position);
                pctexto_sp3r5 = cTexto;
                if (!cTexto.trim().equals("")) {
                    if (pctexto_sp3r5.equals(pctexto_sp3r1) || pctexto_sp3r5.equals(pctexto_sp3r2) ||
                            pctexto_sp3r5.equals(pctexto_sp3r3) || pctexto_sp3r5.equals(pctexto_sp3r4)) {
                                if (!cTexto.trim().equals("") && !cTexto.trim().equals("Seleccionar...")) Aviso("Opcion ya seleccionada");
                                cTexto = "";
                                pctexto_sp3r5 = cTexto;
                                sp3r5.setSelection(0);
                    }
                    if (!cTexto.trim().equals("")) {
                        TestItemSpinner(cTexto, 3, 5);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pctexto_sp3r5 = "";
            }
        });
    }

    /**
     * Decides whether the next question is shown after a selection in question iPreg. For question
     * 1 it reloads the question 2 spinners, hides both later blocks, and reads the link index for
     * question 2, which is 0 when the question 2 text is blank. If the index is 1 to 5, the
     * question 1 answer with that number is compared with cValor and with all five question 1
     * texts, and a match shows question 2. Question 2 does the same for question 3, and question 3
     * does nothing.
     */
    protected void TestItemSpinner(String cValor, int iPreg, int iResp) {
        String cPregResp="";
        switch (iPreg){
            case 1:
                // Reloading puts every question 2 slot back on position 0, and question 3 is
                // hidden again. So each selection in question 1 sends the user back through
                // question 2 before question 3 can reappear.
                cargaSpP2();
                lyPreg2.setVisibility(View.GONE);
                lyPreg3.setVisibility(View.GONE);
                // Declared in case 1 but scoped to the whole switch block, so case 2 can reuse it.
                // It is assigned on every path before it is read.
                int iRespEnlace;
                if (oEncuestaPreg.getFcEncPPreg2().trim().equals("")) {
                    iRespEnlace = 0;
                } else {
                    iRespEnlace = oEncuestaPreg.getFiEncPRespEnlace2();
                }
                switch (iRespEnlace) {
                    // Example: the link index is 3 and answer 3 of question 1 is No. Choosing No
                    // in any question 1 slot shows question 2. Choosing a different answer while
                    // No stays in another slot also keeps it shown, because all five fields are
                    // checked. An index of 0 or above 5 matches no case, so question 2 stays
                    // hidden.
                    case 1:
                        cPregResp = oEncuestaPreg.getFcEncPPreg1Resp1();
                        if (cValor.equals(cPregResp) || pctexto_sp1r1.equals(cPregResp) ||
                                pctexto_sp1r2.equals(cPregResp) || pctexto_sp1r3.equals(cPregResp) ||
                                pctexto_sp1r4.equals(cPregResp) || pctexto_sp1r5.equals(cPregResp)) {
                                    lyPreg2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        cPregResp = oEncuestaPreg.getFcEncPPreg1Resp2();
                        if (cValor.equals(cPregResp) || pctexto_sp1r1.equals(cPregResp) ||
                                pctexto_sp1r2.equals(cPregResp) || pctexto_sp1r3.equals(cPregResp) ||
                                pctexto_sp1r4.equals(cPregResp) || pctexto_sp1r5.equals(cPregResp)) {
                                    lyPreg2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        cPregResp = oEncuestaPreg.getFcEncPPreg1Resp3();
                        if (cValor.equals(cPregResp) || pctexto_sp1r1.equals(cPregResp) ||
                                pctexto_sp1r2.equals(cPregResp) || pctexto_sp1r3.equals(cPregResp) ||
                                pctexto_sp1r4.equals(cPregResp) || pctexto_sp1r5.equals(cPregResp)) {
                                    lyPreg2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        cPregResp = oEncuestaPreg.getFcEncPPreg1Resp4();
                        if (cValor.equals(cPregResp) || pctexto_sp1r1.equals(cPregResp) ||
                                pctexto_sp1r2.equals(cPregResp) || pctexto_sp1r3.equals(cPregResp) ||
                                pctexto_sp1r4.equals(cPregResp) || pctexto_sp1r5.equals(cPregResp)) {
                                    lyPreg2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 5:
                        cPregResp = oEncuestaPreg.getFcEncPPreg1Resp5();
                        if (cValor.equals(cPregResp) || pctexto_sp1r1.equals(cPregResp) ||
                                pctexto_sp1r2.equals(cPregResp) || pctexto_sp1r3.equals(cPregResp) ||
                                pctexto_sp1r4.equals(cPregResp) || pctexto_sp1r5.equals(cPregResp)) {
                                    lyPreg2.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case 2:
                // Same scheme one level down: reload question 3 and hide it, then show it if any
                // question 2 slot holds the question 2 answer chosen as its link.
                cargaSpP3();
                lyPreg3.setVisibility(View.GONE);
                if (oEncuestaPreg.getFcEncPPreg3().trim().equals("")) {
                    iRespEnlace = 0;
                } else {
                    iRespEnlace = oEncuestaPreg.getFiEncPRespEnlace3();
                }
                switch (iRespEnlace) {
                    case 1:
                        cPregResp = oEncuestaPreg.getFcEncPPreg2Resp1();
                        if (cValor.equals(cPregResp) || pctexto_sp2r1.equals(cPregResp) ||
                                pctexto_sp2r2.equals(cPregResp) || pctexto_sp2r3.equals(cPregResp) ||
                                pctexto_sp2r4.equals(cPregResp) || pctexto_sp2r5.equals(cPregResp)) {
                                    lyPreg3.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        cPregResp = oEncuestaPreg.getFcEncPPreg2Resp2();
                        if (cValor.equals(cPregResp) || pctexto_sp2r1.equals(cPregResp) ||
                                pctexto_sp2r2.equals(cPregResp) || pctexto_sp2r3.equals(cPregResp) ||
                                pctexto_sp2r4.equals(cPregResp) || pctexto_sp2r5.equals(cPregResp)) {
                                    lyPreg3.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        cPregResp = oEncuestaPreg.getFcEncPPreg2Resp3();
                        if (cValor.equals(cPregResp) || pctexto_sp2r1.equals(cPregResp) ||
                                pctexto_sp2r2.equals(cPregResp) || pctexto_sp2r3.equals(cPregResp) ||
                                pctexto_sp2r4.equals(cPregResp) || pctexto_sp2r5.equals(cPregResp)) {
                                    lyPreg3.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        cPregResp = oEncuestaPreg.getFcEncPPreg2Resp4();
                        if (cValor.equals(cPregResp) || pctexto_sp2r1.equals(cPregResp) ||
                                pctexto_sp2r2.equals(cPregResp) || pctexto_sp2r3.equals(cPregResp) ||
                                pctexto_sp2r4.equals(cPregResp) || pctexto_sp2r5.equals(cPregResp)) {
                                    lyPreg3.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 5:
                        cPregResp = oEncuestaPreg.getFcEncPPreg2Resp5();
                        if (cValor.equals(cPregResp) || pctexto_sp2r1.equals(cPregResp) ||
                                pctexto_sp2r2.equals(cPregResp) || pctexto_sp2r3.equals(cPregResp) ||
                                pctexto_sp2r4.equals(cPregResp) || pctexto_sp2r5.equals(cPregResp)) {
                                    lyPreg3.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case 3:
                // Question 3 has no follow-up, so nothing is reloaded or shown.
                break;
        }
    }

    /**
     * Looks up the client by code and DE. DE is passed as plain decimal text formatted with
     * Locale.ROOT, so the digits do not depend on the device locale; 7 becomes 7, unlike the
     * padded 007 on screen. An exception is shown as a toast and returns false, just like a
     * missing client.
     */
    private boolean CargaCliente() {
        try {
            oCliente = gestorCLI.leeCliente(pcCodCli,String.format(Locale.ROOT,"%d",piDE));
        } catch ( Exception ex ){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return (oCliente!=null);
    }

    /**
     * Builds one option list for question 1: the placeholder with id 0, then the first NumRes
     * answers with ids 1 to NumRes. A count outside 1 to 5 leaves only the placeholder. Type 1
     * means a single slot, so sp1r2 to sp1r5 are hidden and only sp1r1 gets the list. For any
     * other type, the first NumRes slots share the adapter and the rest are hidden. An exception
     * is shown as a toast, and the spinners may be left partly set up.
     */
    private void cargaSpP1() {
        try {
            // Every slot starts on the placeholder.
            int iPosSpinner = 0;    // 0=Escojer, 1=...
            int iNumResp = oEncuestaPreg.getFiEncPNumResPreg1();
            ArrayList<Combo> arrPos = new ArrayList<Combo>();
            arrPos.add(oCombo = new Combo("0", "Seleccionar..."));
            int iTipo = oEncuestaPreg.getFiEncPTipoResPreg1();
            if (iTipo==1)
            {
                sp1r2.setVisibility(View.GONE);
                sp1r3.setVisibility(View.GONE);
                sp1r4.setVisibility(View.GONE);
                sp1r5.setVisibility(View.GONE);
            }
            // Example: NumRes 3 gives the list Seleccionar..., answer 1, answer 2, answer 3, so
            // each used slot offers four entries.
            switch (iNumResp){
                case 1:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg1Resp1()));
                    break;
                case 2:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg1Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg1Resp2()));
                    break;
                case 3:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg1Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg1Resp2()));
                    arrPos.add(oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg1Resp3()));
                    break;
                case 4:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg1Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg1Resp2()));
                    arrPos.add(oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg1Resp3()));
                    arrPos.add(oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg1Resp4()));
                    break;
                case 5:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg1Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg1Resp2()));
                    arrPos.add(oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg1Resp3()));
                    arrPos.add(oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg1Resp4()));
                    arrPos.add(oCombo = new Combo("5", oEncuestaPreg.getFcEncPPreg1Resp5()));
                    break;
            }
            ComboAdapterSimple adap = new ComboAdapterSimple(this, arrPos);
            sp1r1.setAdapter(adap);
            sp1r1.setSelection(iPosSpinner);
            // When the type is not 1 and the count is 1 or outside 2 to 5, none of these branches
            // runs, so sp1r2 to sp1r5 keep their current adapter and visibility.
            if (iTipo!=1)
            {
                if (iNumResp==2)
                {
                    // Setting the adapter and selecting position 0 puts the slot back on the
                    // placeholder, which is how a reload clears earlier choices.
                    sp1r2.setAdapter(adap);
                    sp1r2.setSelection(iPosSpinner);
                    sp1r3.setVisibility(View.GONE);
                    sp1r4.setVisibility(View.GONE);
                    sp1r5.setVisibility(View.GONE);
                }
                if (iNumResp==3)
                {
                    sp1r2.setAdapter(adap);
                    sp1r2.setSelection(iPosSpinner);
                    sp1r3.setAdapter(adap);
                    sp1r3.setSelection(iPosSpinner);
                    sp1r4.setVisibility(View.GONE);
                    sp1r5.setVisibility(View.GONE);
                }
                if (iNumResp==4)
                {
                    sp1r2.setAdapter(adap);
                    sp1r2.setSelection(iPosSpinner);
                    sp1r3.setAdapter(adap);
                    sp1r3.setSelection(iPosSpinner);
                    sp1r4.setAdapter(adap);
                    sp1r4.setSelection(iPosSpinner);
                    sp1r5.setVisibility(View.GONE);
                }
                if (iNumResp==5)
                {
                    sp1r2.setAdapter(adap);
                    sp1r2.setSelection(iPosSpinner);
                    sp1r3.setAdapter(adap);
                    sp1r3.setSelection(iPosSpinner);
                    sp1r4.setAdapter(adap);
                    sp1r4.setSelection(iPosSpinner);
                    sp1r5.setAdapter(adap);
                    sp1r5.setSelection(iPosSpinner);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same construction as cargaSpP1 for question 2, using its own answer count, type and answer
     * texts. TestItemSpinner calls it on every question 1 selection, so the list is rebuilt and
     * every question 2 slot is reset each time. Slots hidden here are never shown again, since
     * this class never sets a spinner back to VISIBLE.
     */
    private void cargaSpP2() {
        try {
            int iPosSpinner = 0;    // 0=Escojer, 1=...
            int iNumResp = oEncuestaPreg.getFiEncPNumResPreg2();
            ArrayList<Combo> arrPos = new ArrayList<Combo>();
            arrPos.add(oCombo = new Combo("0", "Seleccionar..."));
            int iTipo = oEncuestaPreg.getFiEncPTipoResPreg2();
            if (iTipo==1)
            {
                sp2r2.setVisibility(View.GONE);
                sp2r3.setVisibility(View.GONE);
                sp2r4.setVisibility(View.GONE);
                sp2r5.setVisibility(View.GONE);
            }
            switch (iNumResp){
                case 1:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg2Resp1()));
                    break;
                case 2:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg2Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg2Resp2()));
                    break;
                case 3:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg2Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg2Resp2()));
                    arrPos.add(oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg2Resp3()));
                    break;
                case 4:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg2Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg2Resp2()));
                    arrPos.add(oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg2Resp3()));
                    arrPos.add(oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg2Resp4()));
                    break;
                case 5:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg2Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg2Resp2()));
                    arrPos.add(oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg2Resp3()));
                    arrPos.add(oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg2Resp4()));
                    arrPos.add(oCombo = new Combo("5", oEncuestaPreg.getFcEncPPreg2Resp5()));
                    break;
            }
            ComboAdapterSimple adap = new ComboAdapterSimple(this, arrPos);
            sp2r1.setAdapter(adap);
            sp2r1.setSelection(iPosSpinner);
            if (iTipo!=1)
            {
                if (iNumResp==2)
                {
                    sp2r2.setAdapter(adap);
                    sp2r2.setSelection(iPosSpinner);
                    sp2r3.setVisibility(View.GONE);
                    sp2r4.setVisibility(View.GONE);
                    sp2r5.setVisibility(View.GONE);
                }
                if (iNumResp==3)
                {
                    sp2r2.setAdapter(adap);
                    sp2r2.setSelection(iPosSpinner);
                    sp2r3.setAdapter(adap);
                    sp2r3.setSelection(iPosSpinner);
                    sp2r4.setVisibility(View.GONE);
                    sp2r5.setVisibility(View.GONE);
                }
                if (iNumResp==4)
                {
                    sp2r2.setAdapter(adap);
                    sp2r2.setSelection(iPosSpinner);
                    sp2r3.setAdapter(adap);
                    sp2r3.setSelection(iPosSpinner);
                    sp2r4.setAdapter(adap);
                    sp2r4.setSelection(iPosSpinner);
                    sp2r5.setVisibility(View.GONE);
                }
                if (iNumResp==5)
                {
                    sp2r2.setAdapter(adap);
                    sp2r2.setSelection(iPosSpinner);
                    sp2r3.setAdapter(adap);
                    sp2r3.setSelection(iPosSpinner);
                    sp2r4.setAdapter(adap);
                    sp2r4.setSelection(iPosSpinner);
                    sp2r5.setAdapter(adap);
                    sp2r5.setSelection(iPosSpinner);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same construction for question 3. It runs on every question 2 selection and resets every
     * question 3 slot each time.
     */
    private void cargaSpP3() {
        try {
            int iPosSpinner = 0;    // 0=Escojer, 1=...
            int iNumResp = oEncuestaPreg.getFiEncPNumResPreg3();
            ArrayList<Combo> arrPos = new ArrayList<Combo>();
            arrPos.add(oCombo = new Combo("0", "Seleccionar..."));
            int iTipo = oEncuestaPreg.getFiEncPTipoResPreg3();
            if (iTipo==1)
            {
                sp3r2.setVisibility(View.GONE);
                sp3r3.setVisibility(View.GONE);
                sp3r4.setVisibility(View.GONE);
                sp3r5.setVisibility(View.GONE);
            }
            switch (iNumResp){
                case 1:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg3Resp1()));
                    break;
                case 2:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg3Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg3Resp2()));
                    break;
                case 3:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg3Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg3Resp2()));
                    arrPos.add(oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg3Resp3()));
                    break;
                case 4:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg3Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg3Resp2()));
                    arrPos.add(oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg3Resp3()));
                    arrPos.add(oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg3Resp4()));
                    break;
                case 5:
                    arrPos.add(oCombo = new Combo("1", oEncuestaPreg.getFcEncPPreg3Resp1()));
                    arrPos.add(oCombo = new Combo("2", oEncuestaPreg.getFcEncPPreg3Resp2()));
                    arrPos.add(oCombo = new Combo("3", oEncuestaPreg.getFcEncPPreg3Resp3()));
                    arrPos.add(oCombo = new Combo("4", oEncuestaPreg.getFcEncPPreg3Resp4()));
                    arrPos.add(oCombo = new Combo("5", oEncuestaPreg.getFcEncPPreg3Resp5()));
                    break;
            }
            ComboAdapterSimple adap = new ComboAdapterSimple(this, arrPos);
            sp3r1.setAdapter(adap);
            sp3r1.setSelection(iPosSpinner);
            if (iTipo!=1)
            {
                if (iNumResp==2)
                {
                    sp3r2.setAdapter(adap);
                    sp3r2.setSelection(iPosSpinner);
                    sp3r3.setVisibility(View.GONE);
                    sp3r4.setVisibility(View.GONE);
                    sp3r5.setVisibility(View.GONE);
                }
                if (iNumResp==3)
                {
                    sp3r2.setAdapter(adap);
                    sp3r2.setSelection(iPosSpinner);
                    sp3r3.setAdapter(adap);
                    sp3r3.setSelection(iPosSpinner);
                    sp3r4.setVisibility(View.GONE);
                    sp3r5.setVisibility(View.GONE);
                }
                if (iNumResp==4)
                {
                    sp3r2.setAdapter(adap);
                    sp3r2.setSelection(iPosSpinner);
                    sp3r3.setAdapter(adap);
                    sp3r3.setSelection(iPosSpinner);
                    sp3r4.setAdapter(adap);
                    sp3r4.setSelection(iPosSpinner);
                    sp3r5.setVisibility(View.GONE);
                }
                if (iNumResp==5)
                {
                    sp3r2.setAdapter(adap);
                    sp3r2.setSelection(iPosSpinner);
                    sp3r3.setAdapter(adap);
                    sp3r3.setSelection(iPosSpinner);
                    sp3r4.setAdapter(adap);
                    sp3r4.setSelection(iPosSpinner);
                    sp3r5.setAdapter(adap);
                    sp3r5.setSelection(iPosSpinner);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /*
     * Cargamos gestores a usar
     */
    private void CargaGestores()
    {
        // All five managers are built on the same db handle. They must be created after AbrirBD
        // succeeds, and they stop working once Salida or onDestroy closes that handle.
        gestorGEN	= new GestorGeneral(db);
        gestorAGE   = new GestorAgente(db);
        gestorCLI = new GestorCliente(db);
        gestorENCPreg = new GestorEncuestaPreg(db);
        gestorENCResp = new GestorEncuestaResp(db);
    }
    /*
     * Cargamos tabla Generales a la clase
     */
    private boolean CargaGenerales()
    {
        // Reads the general row. An exception or a null row returns false without any message, and
        // LoadFrm turns that into its own error text.
        try {
            oGeneral = gestorGEN.leeGeneral();
        } catch ( Exception ex ){
            return false;
        }
        return (oGeneral!=null);
    }
    /*
     * Cargamos tabla Agentes a la clase
     */
    private boolean CargaAgente()
    {
        // Looks up the agent whose code comes from the general row, so CargaGenerales must have
        // succeeded first. An error and a missing agent both return false without a message.
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch ( Exception ex ){
            return false;
        }
        return (oAgente!=null);
    }
    /*
     * Devuelve si existe o no la BBDD
     */
    public boolean AbrirBD()
    {
        // Returns true once a writable handle is obtained. If opening throws, the reason is shown
        // as a toast, and LoadFrm stops before building any manager.
        try {
            myBDAdapter = new GestorBD(this);
            // The connection stays open for the life of the screen and is closed in Salida or
            // when the screen is destroyed.
            db = myBDAdapter.getWritableDatabase();
        } catch ( Exception ex ){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void leeParametros() {
        // Reads the licence text from the private parametros preferences; an absent key gives an
        // empty string.
        SharedPreferences pref = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = pref.getString("licencia", "");
    }

    private void Salida() {
        // Closes the shared database before finishing, so no manager call may follow. onDestroy
        // checks isOpen, so it skips a second close.
        if (db!=null)
        {
           db.close();
        }
        this.finish();
    }

    private void OcultaTeclado() {
        // Sets the window so the keyboard stays hidden. If a view already has focus, it also hides
        // any keyboard shown for that view; with no focus, only the window mode changes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = this.getCurrentFocus();
        if(cur_focus !=null){inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);}
    }
    /*
     * Mostrar diálogo Yes-No
     */
    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,final boolean lYesNo)
    {
        // Shows a non-cancelable Si/No dialog and, when lYesNo is true, blocks the caller by
        // running Looper.loop on the current thread. Si or No sets plResul, posts a message to
        // handler and dismisses the dialog. When the loop dispatches that message, the callback
        // throws, the exception leaves Looper.loop, it is caught here, and the method returns with
        // plResul set. Every call in this class passes true.
        if (lYesNo) {
            // The handler is bound to the looper of the thread calling this method, the same
            // looper the nested loop runs, so its message is dispatched inside that loop.
            handler = new Handler(new Handler.Callback() {
                        public boolean handleMessage (Message msg){
                            throw new RuntimeException();
                        }
                    }
            );
        }
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is not cancelable, back and outside touches cannot close it, and only
        // the two buttons end the nested loop.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa    = (TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2    = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        // Only the Si/No button row is used; the single-accept row is hidden.
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);
        Button btNo = (Button)customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul = false;
                // The message is dispatched only after this click handler returns, so dismiss runs
                // first and the throw happens afterwards, inside the loop.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        Button btSi = (Button)customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        customDialog.show();
        if (lYesNo) {
            try {
                Looper.loop();//Loop in the message queue
            } catch (RuntimeException e2) {}
        }
     }

    public void Aviso(String cMensaje)
    {
        // Shows a non-cancelable alert with one Aceptar button and returns at once, unlike
        // DialogoAviso. The title carries the licence text from leeParametros.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Acme-"+pcShLicencia+")");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public int ExecuteScalar(String cQuery)
    {
        // Counts the rows the query returns by stepping through the cursor, so the result is a row
        // count rather than a column value: three rows give 3, no rows give 0. An error while
        // stepping closes the cursor and returns -1. A failure inside rawQuery happens before the
        // try and reaches the caller. db must be open.
        int iNum=0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst())
            {
                do {
                    iNum++;
                } while(cursor.moveToNext());
            }
            cursor.close();
        } catch ( Exception ex ){
            cursor.close();
            return -1;
        }
        return iNum;
    }

    @Override
    protected void onDestroy() {
        // Closes the database only if Salida has not already done so; the isOpen check avoids a
        // second close.
        if (db!=null && db.isOpen())
        {
            db.close();
        }
        super.onDestroy();
    }

    //save the state
    @Override
    protected void onSaveInstanceState(Bundle state) {
        //the bundle is the way to transmit data between activities
        super.onSaveInstanceState(state);
    }

    //when the activity is recreated
    @Override
    public void onRestoreInstanceState(Bundle state) {
        // No survey fields are saved or restored here. The pctexto fields and block visibility are
        // rebuilt only when onCreate reads the extras again.
        super.onRestoreInstanceState(state);
    }
}
