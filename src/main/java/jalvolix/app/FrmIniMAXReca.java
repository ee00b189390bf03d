/*
 * Drives a screen that shows one truck button per emisor slot and lets the user prepare, send,
 * receive, cancel or list each reload, using a local SQLite database and an FTP server. Each
 * refresh runs TesteaTXT, which lists the server and marks waiting RCMENV files in arrTRX; then,
 * on the main thread, CargaEmisores derives a state per emisor from EMISORES and TrasCab,
 * CargaSpALM refills the warehouse spinner and PintaBotones rebuilds the buttons. A long press
 * opens DialogoOpcion, and OpcionDialogo routes the choice. Sending writes the reload to a
 * fixed-format text file and uploads it with EnviaFichero; receiving downloads a file with
 * RecibeFichero and parses it with TextoBDII. Fields such as arrSituacion, arrTRX, piERROR_CODE,
 * fEnvio and the FTP settings carry state between these steps, so onCreate must load the database,
 * preferences and agent before the first refresh.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import jalvolix.adapters.ComboAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTrasCAB;
import jalvolix.bbdd.GestorTrasLinTRZ;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpByRef;

/**
 * Each reload number stored in TrasCab, TrasLin, TrasLinTRZ and TrasEnv is the emisor code itself,
 * so one integer indexes arrSituacion, arrEnviado and arrTRX, labels the button and appears in the
 * names of the files exchanged over FTP.
 */
public class FrmIniMAXReca extends Activity {
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorGeneral gestorGEN;
    private GestorAlmacen gestorALMA;
    private GestorTrasCAB gestorTrasCab;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorBD myBDAdapter;
    private GestorTrasLinTRZ gestorTRASLinTRZ;

    private SQLiteDatabase db;
    private Agente oAgente;
    private Articulo oArticulo;
    private General oGeneral;
    ProgressDialog dialog;

    SharedPreferences prefe;

    /**
     * FTP connection settings, copied once from FrmStart's static fields in onCreate. The EX/Ext
     * pair replaces pcHttp/pcPuerto whenever plExterna is true, and ports are parsed with
     * StringToInteger, so a port that does not parse becomes 0.
     */
    private String pcNombreBD, pcHttp, pcPuerto, pcHttpEX, pcPuertoExt;
    private Boolean plSD;
    private String pcUser, pcPass;
    Spinner spAlma;
    ComboAdapter adapAlma;
    private Combo oCombo;
    private TmpByRef oByRef;


    /**
     * piParAlmacen is the agent's default warehouse, preselected in the spinner. The piDeci values
     * are decimal counts forwarded to FrmVPRecarga. piRecBorr remembers which reload
     * ConvertirBDTXT wrote, so EnviaFichero.onPostExecute can stamp and delete it. piEmiRecibido
     * is the reload number under which TextoBDII stores every parsed line.
     */
    private int piParAlmacen, piDeciCan, piDeciPre, piDeciDto, piDeciPV, piEmiEstado, piAge, piRecBorr,
                piEmiAge, piOpcion, piEmiRecibido;


    /**
     * pcFichRecibe is both the remote and the local name of the file being received. pcFicheroBUS
     * is the six-character prefix matched in the server listing. pcTipoTRZ is a one-character flag
     * where "0" turns off the traceability steps. The pcSh values come from the "parametros"
     * preferences and feed every file name.
     */
    private String pcFichRecibe, pcDonde, pcFichEnvioPDA, pcFichActuPC,
            pcFichErrPC, pcFicheroBUS, pcTipoTRZ, pcFichErrPCmayu,
            pcEmiNom, pcMenERR, pcEmiRecFec, pcEmiRecHor, pcEmiNomAge, pcEmiEnvFec, pcEmiEnvHor,
            pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion;


    /**
     * Reused for two files: the outgoing text file, set by ExisteFicheroPDA and written by
     * ConvertirBDTXT, and the downloaded file located by TextoBDI. Whichever path ran last owns
     * the reference, and each path deletes the file through it.
     */
    private File fEnvio;
    /**
     * Error code shared by the three FTP tasks. Each onPreExecute resets it to 0, doInBackground
     * sets it and onPostExecute turns it into a message, so only one task should run at a time.
     */
    private Integer piERROR_CODE = 0;
    private Boolean plErrloggin = false;
    /**
     * Selects the external host and port instead of the internal ones. It is toggled from the
     * options menu and saved under "ExternaRecar", so leeParametros restores it on the next start.
     */
    private Boolean plExterna = false;
    private Button btnCancelar, btnOk, btnActualiza, btnInfo, btn11, btn12, btn21, btn22, btn31, btn32,
            btn41, btn42, btn51, btn52, btn61, btn62, btn71, btn72, btn81, btn82, btn91, btn92, btn101, btn102;
    static int numBotones = 20;
    /**
     * All three arrays have 99 slots indexed by emisor number. arrSituacion holds the state from
     * CargaEmisores: 1 no reload and no file, 3 reload not finished, 4 finished, 5 no reload but a
     * file waiting on the server; state 2 is drawn green. arrEnviado is 1 when the emisor has a
     * send date, and arrTRX is 1 when TesteaTXT found that emisor's RCMENV file.
     */
    int[] arrSituacion, arrEnviado, arrTRX;
    private Menu myMenu;
    /**
     * Filled by TextoBDII at the same index as each TrasLin row whose article and presentation are
     * missing from ARTICULOS; the other slots stay null.
     */
    String[] arrArtRepe;
    int[] arrPresRepe;
    /**
     * True unless both pixel dimensions reach 1000, as decided by tipoPantalla; only large screens
     * get an explicit button size.
     */
    private boolean plPantPeque = true;

    private RadioButton rb1, rb2, rb3, rb4;
    /**
     * Created by DialogoAviso for blocking or yes/no dialogs. Its callback throws, so the message
     * a dialog button sends breaks out of the nested Looper.loop().
     */
    private Handler handler = null;
    boolean plResul, plYaDialog = false, plINI = true;
    /**
     * Outcome flags written on the background thread of EnviaFichero and RecibeFichero and read in
     * their onPostExecute. plYaAccion is cleared whenever a transfer ends or fails.
     */
    private Boolean plOkRecibido = false, plYaAccion = false, plOkEnviado = false ;
    /**
     * DialogoAvisoArtRep keeps its own dialog field, so its Aceptar button dismisses the
     * missing-articles notice even after DialogoAviso has reassigned customDialog.
     */
    private Dialog customDialog = null, customDialogArtRep;
    LinearLayout llBotonera, llBotonera2, llBotonera3;
    /**
     * Number 1-3 of the LinearLayout that receives the next button. PintaBotones advances it, and
     * TesteaTXT resets it to 0 before each rebuild.
     */
    int piLayout = 0;


    /**
     * Reads the connection settings and wires the buttons. It then opens the database and loads
     * preferences, managers, general settings and the agent in that order, because each step uses
     * the previous one's result. Only when all of them succeed does LoadFRM size the arrays and
     * start the first refresh. A failure shows a blocking dialog whose Aceptar closes the
     * activity; an agent code of 0 or a missing agent leaves the screen empty with no message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_inimaxreca);

        setTitle("Preparación cargas");

        spAlma = (Spinner) findViewById(R.id.spinner1);

        dialog = new ProgressDialog(this);
        // The FrmStart fields must already be filled: each one is trimmed here, outside the try
        // block below.
        pcPuerto = FrmStart.cshPuerto.trim();
        pcPuertoExt = FrmStart.cshPuertoExt.trim();
        plSD = FrmStart.lshSdBD;
        pcUser = FrmStart.cshUsuario.trim();
        pcPass = FrmStart.cshPassword.trim();
        pcHttp = FrmStart.cshHttp.trim();
        pcHttpEX = FrmStart.cshExterna.trim();

        // Hides the keyboard and measures the screen before any button is built, since
        // PintaBotones sizes buttons from plPantPeque.
        OcultaTeclado();
        tipoPantalla();

        llBotonera = (LinearLayout) findViewById(R.id.llBotonera);
        llBotonera2 = (LinearLayout) findViewById(R.id.llBotonera2);
        llBotonera3 = (LinearLayout) findViewById(R.id.llBotonera3);


        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Salida();
            }
        });
        btnOk = (Button) findViewById(R.id.btnGrabar);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        btnActualiza = (Button) findViewById(R.id.btnActualiza);

        // Actualiza reruns the full refresh: the FTP listing first, then the states, the spinner
        // and the buttons.
        btnActualiza.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TesteaTRX();
            }
        });
        btnInfo = (Button) findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogoInfor();
            }
        });

        try{
            // leeParametros must run before LoadFRM. The refresh that LoadFRM starts filters
            // server files by the licence, empresa and delegacion read from preferences, and picks
            // the host from plExterna.
            if (AbrirBD()) {
                leeParametros();
                CargaGestores();
                if (CargaGenerales()) {
                    piAge = oGeneral.getAge();
                    if (piAge != 0) {
                        if (CargaAgente()) {
                            LoadFRM();
                            plINI = false;
                        }
                    }
                }
                else {
                    DialogoAviso("Inicio Recarga", "Error leyendo generales", "", false, true, true);
                }
            } else {
                DialogoAviso("Inicio Recarga", "No existe Base de Datos","", false, true, true);
            }
        }catch (Exception e1){
            DialogoAviso("Inicio Recarga", "Error cargando agentes",  e1.getMessage(), false, true, true);
        }

    }

    /**
     * Only keeps a reference to the menu; onPrepareOptionsMenu supplies the items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        myMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rebuilds the menu each time it opens, so its single item (id 0) names the mode the user
     * would switch to. With plExterna true it reads "IP Interna".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (plExterna) {
            menu.add(0, 0, 0, "IP Interna");
        } else {
            menu.add(0, 0, 0, "IP Externa");
        }
        onCreateOptionsMenu(menu);

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Item 0 flips plExterna and commits it at once. The change applies to the next FTP task
     * started, because each task reads plExterna when it connects.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 0:
                if (plExterna) {
                    plExterna = false;
                    prefe.edit().putBoolean("ExternaRecar", plExterna).commit();
                } else {
                    plExterna = true;
                    prefe.edit().putBoolean("ExternaRecar", plExterna).commit();
                }
                return true;
            default:
                return super
                        .onOptionsItemSelected(item);
        }
    }
    /**
     * Any returning activity triggers a full refresh, whatever the request or result code, so the
     * buttons reflect lines added, listed or removed there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OcultaTeclado();
        TesteaTRX();
    }

    /**
     * Takes the traceability flag from index 12 of the general settings' function string and the
     * default warehouse from indexes 7-9 of the agent's VAR string; "004" there gives 4, and text
     * that does not parse gives 0. Strings that are too short throw into onCreate's catch. The
     * arrays get 99 slots, indexes 0-98, before the first refresh fills them.
     */
    private void LoadFRM() {
        pcTipoTRZ = oGeneral.getFun().substring(12, 13);
        piParAlmacen = StringToInteger(oAgente.getVAR().substring(7, 10)) ;
        pcFicheroBUS = "RCMENV";
        arrSituacion = new int[99];
        arrEnviado= new int[99];
        arrTRX = new int[99];
        TesteaTRX();
    }

    /**
     * Creates one button per emisor index that has a state or a waiting file, colours it by state
     * and deals the buttons round-robin into the three layouts. It relies on CargaEmisores and
     * TesteaTXT having filled arrSituacion and arrTRX. It also relies on TesteaTXT.onPreExecute
     * having emptied the layouts; otherwise buttons would pile up across refreshes.
     */
    private void PintaBotones() {
        try {
        int iRecarga = 0, isi;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        // An index with state 0 and no waiting file is skipped. State 0 means the code has no
        // EMISORES row, because the arrays are zeroed before each reload of the states.
        for (isi = 0; isi < 99; isi++) {
            if ((arrSituacion[isi]==0) && (arrTRX[isi]==0)) {
            }
            else{
                Button button = new Button(this);
                button.setBackgroundResource(R.drawable.camion_gris_claro);
                button.setLayoutParams(lp);
                // Small screens keep only the MATCH_PARENT/WRAP_CONTENT params; large screens also
                // get a fixed size of 150 by 210.
                if (plPantPeque){

                }else {
                    button.setWidth(150);
                    button.setHeight(210);
                }
                // The label holds the emisor number as two digits, plus "(*)" when a file is
                // waiting, e.g. "      07(*)". Both click listeners recover the number by parsing
                // this text, so its format must stay in step with them.
                if (arrTRX[isi]!=0) {
                    button.setText("      " + String.format("%02d", isi) + "(*)");
                    button.setTypeface(null, Typeface.BOLD);
                    button.setTextSize(20.0f);
                    button.setTextColor(getResources().getColor(R.color.white));
                }
                else{
                    button.setText("    " + String.format("%02d", isi));
                    button.setTypeface(null, Typeface.BOLD);
                    button.setTextSize(20.0f);
                    button.setTextColor(getResources().getColor(R.color.white));
                }


                // Background by state: 1 is light grey, or dark grey once a send date exists; 2
                // green; 3 red; 4 blue. State 5 keeps the light grey set above and is told apart
                // only by the "(*)" marker.
                switch (arrSituacion[isi]) {
                    case 1:
                            button.setBackgroundResource(R.drawable.camion_gris_claro);
                            if (arrEnviado[isi]==1) {
                            button.setBackgroundResource(R.drawable.camion_gris);
                            }
                            break;
                    case 2:
                        button.setBackgroundResource(R.drawable.camion_verde);
                        break;
                    case 3:
                        button.setBackgroundResource(R.drawable.camion_rojo);
                        break;
                    case 4:
                        button.setBackgroundResource(R.drawable.camion_azul);
                        break;
                }

                iRecarga = isi;
                // The tag holds the state, but the listeners read the emisor number from the
                // label, not from the tag.
                button.setTag(arrSituacion[iRecarga]);
                // piLayout cycles 1, 2, 3, 1 and so on. The first button goes to llBotonera, the
                // second to llBotonera2, the third to llBotonera3 and the fourth back to
                // llBotonera.
                piLayout = (piLayout + 1);
                if (piLayout > 3) {
                    piLayout = 1;
                }
                button.setOnClickListener(new ButtonsOnClickListener());
                // A long press parses the label: "      07(*)" trims to "07(*)", contains "*" and
                // is cut to "07", giving 7, while "    12" trims to "12". DatosEmisor must run
                // before DialogoOpcion, which shows the agent and dates it loads.
                button.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        String cEmi;
                        Button b = (Button) v;
                        cEmi = b.getText().toString();
                        cEmi = cEmi.trim().trim();
                        if (cEmi.trim().contains("*")){
                            cEmi = cEmi.substring(0,2);
                        }
                        int iEmisor = Integer.parseInt(cEmi);
                        DatosEmisor(iEmisor);
                        DialogoOpcion(iEmisor);

                        return true;
                    }
                });

                if (piLayout == 1) {
                    llBotonera.addView(button);
                }
                if (piLayout == 2) {
                    llBotonera2.addView(button);
                }
                if (piLayout == 3) {
                    llBotonera3.addView(button);
                }
            }
        }
        }catch (Exception e1){
            DialogoAviso("Emisor a realizar recarga", "Error pintando botones",  e1.getMessage(), false, true, true);

        }
    }

    /**
     * Clears the waiting-file marks and starts TesteaTXT, which rebuilds the whole screen when it
     * finishes. arrTRX must already exist, which LoadFRM ensures.
     */
    private void TesteaTRX() {

        for (int x = 0; x < arrTRX.length; x++) {
            arrTRX[x] = 0;
        }

        new TesteaTXT().execute();

    }

    /**
     * Derives a state for every EMISORES row in code order and stores it, with the send flag, at
     * the emisor's index. An emisor without reload rows gets 1, or 5 when TesteaTXT marked a file
     * on the server. An emisor with rows gets 3 until RecargaFinalizada reports the reload
     * complete, then 4. Indexes without an EMISORES row keep the 0 set in TesteaTXT.onPreExecute.
     * An emisor code outside 0-98 throws into the catch, which ends the loop with a dialog.
     */
    private void CargaEmisores() {
        int  iEmi = 0;
        int iEstado = 0, iNum = 0;
        String cQuery = "";


        try {
            cQuery = "SELECT EMISORES.fiEmiCodigo, EMISORES.fcEmiNom, EMISORES.fcEmiEnvFec" +
                    " FROM EMISORES" +
                    " ORDER BY EMISORES.fiEmiCodigo";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    iEmi = rdr1.getInt(0);
                    iNum = 0;
                    // The reload number is the emisor code, so counting TrasCab rows with that
                    // number tells whether a reload has been started for this emisor.
                    cQuery = "SELECT COUNT(*) FROM TRASCAB  WHERE TRASCAB.fiTrasNum = " + (rdr1.getInt(0));
                    Cursor d = db.rawQuery(cQuery, null);
                    if (d.moveToFirst()) {
                        iNum = (d.getInt(0));
                    }
                    d.close();
                    if (iNum == 0) {
                        iEstado = 1;
                        if (arrTRX[iEmi]==1){
                            iEstado = 5;
                        }
                    } else {
                        boolean lFinalizada = RecargaFinalizada(iEmi);
                        if (!lFinalizada) {
                            iEstado = 3;
                        } else {
                            iEstado = 4;
                        }
                    }
                    // A non-blank fcEmiEnvFec marks the emisor as already sent. actuTabEmisores
                    // sets it after an upload, and TextoBDII clears it on reception.
                    if (rdr1.getString(2)!= null && !(rdr1.getString(2).trim().equals(""))) {
                        arrEnviado[iEmi] = 1;
                    }else{
                        arrEnviado[iEmi] = 0;
                    }
                    arrSituacion[iEmi] = iEstado;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {

            DialogoAviso("Emisor a realizar recarga", "Error cargando emisores",  e.getMessage(), false, true, true);

        }
    }

    /**
     * Refills the warehouse spinner from NOMALMACENES in code order, with three-digit codes, and
     * selects the agent's default warehouse. For example, codes 1, 4, 7 with piParAlmacen 4 give
     * items "001", "004", "007" and select position 1; with no match, position 0 stays selected.
     * The click listener converts the selected code back with StringToInteger.
     */
    private void CargaSpALM() {
        int iPos = 0, iPosSpinner=0;
        try {
            ArrayList<Combo> arrAlma = new ArrayList<Combo>();
            String cQuery = "SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre " +
                    "FROM NOMALMACENES ORDER BY NOMALMACENES.fiNalAlmacen";

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    if (piParAlmacen==rdr1.getInt(0)){
                        iPosSpinner = iPos;
                    }
                    String cCod = String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
                    arrAlma.add(oCombo =  new Combo(cCod, rdr1.getString(1)));
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            adapAlma = new ComboAdapter(this, arrAlma);
            spAlma.setAdapter(adapAlma);

            spAlma.setSelection(iPosSpinner);
        } catch (Exception e) {
            DialogoAviso("Almacen origen traspaso", "Error cargando almacen", e.getMessage(), false, true, true);
        }
    }

    /**
     * With traceability off (pcTipoTRZ "0"), every reload counts as finished. Otherwise a reload
     * is unfinished when AcumDifeTRZ reports a traceability difference or TesteaSinPreparadas
     * finds a line still marked "0".
     */
    private boolean RecargaFinalizada(int iRecarga) {

        boolean lRes = true;

        if (pcTipoTRZ.trim().equals("0")) {
            return lRes;
        }
        if (AcumDifeTRZ(false, iRecarga) || TesteaSinPreparadas(iRecarga)) {
            lRes = false;
        }

        return lRes;
    }

    /**
     * Walks the reload's TrasLin rows in line order, looking at articles whose fcArtTrz is "1" and
     * that leeArt can load. It returns true only when gestorTRASLinTRZ.LineaTRZCompleta reports a
     * line whose traceability does not match its quantity, units and consumption column. A query
     * failure shows a blocking dialog and returns what was found so far.
     */
    private boolean AcumDifeTRZ(boolean lSoloNega, int iRecarga) {
        int iLin;
        float dCan, dUnd;
        int iUnd ;
        String cQuery = "", cArtTrz = "";
        boolean lRes = false;
        boolean lMiraTRZ = false;


        try {
            cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm" +
                    " FROM TrasLin" +
                    " WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d", iRecarga) +
                    " ORDER BY TrasLin.fiTralLin";

            Cursor rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
                do {
                    // The presentation is passed as three digits, e.g. 5 as "005". TrzArt splices
                    // it into SQL, where it reads as the number 5, and leeArt receives the same
                    // string.
                    cArtTrz = TrzArt(rdr2.getString(0), String.format(Locale.getDefault(),"%03d", rdr2.getInt(1)));
                    if (cArtTrz.trim().equals("1")) {
                        if (leeArt(rdr2.getString(0), String.format(Locale.getDefault(),"%03d", rdr2.getInt(1)))) {
                            dCan = (rdr2.getFloat(2));
                            dUnd = (rdr2.getFloat(3));
                            // Units are truncated, not rounded, before the completeness check: 3.7
                            // becomes 3.
                            iUnd = (int)dUnd;
                            iLin = (rdr2.getInt(4));
                            if (cArtTrz.trim().equals("1") && lMiraTRZ) {
                                oByRef = gestorTRASLinTRZ.LineaTRZCompleta(iRecarga, iLin, dCan, iUnd, rdr2.getFloat(5),
                                        oArticulo.getTipArt(), oArticulo.getMult(), oArticulo.getGEsUnd());
                                if (!oByRef.islValor1()) {
                                    lRes = true;
                                }
                            }
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {
            DialogoAviso("Recargas", "ERROR (Testeando TRZ)", "", false, true, true);
        }
        return lRes;
    }


    /**
     * Returns true when any line of the reload has fcTralPreparada equal to "0" after trimming.
     * TextoBDII stores " 0" in every received line, so a freshly received reload stays unfinished
     * until that column changes.
     */
    private boolean TesteaSinPreparadas(int iRecarga) {
        String cQuery = "";
        boolean lRes = false;
        cQuery = "Select fcTralPreparada FROM TRASLIN " +
                " WHERE fiTralNum  = " + (iRecarga) +
                " AND  TRIM(fcTralPreparada) = '0'";
        Cursor c = db.rawQuery(cQuery, null);
        if (c.getCount() != 0) {
            lRes = true;
        }
        c.close();
        return lRes;
    }

    /**
     * Opens the database for writing through GestorBD. Any exception is shown as a toast and
     * returned as false, which makes onCreate show the no-database dialog.
     */
    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * Closes the shared database before finishing, so nothing may use db or the managers once this
     * has run.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        this.finish();
        setResult(RESULT_OK);
        this.finish();
    }
    /**
     * All managers wrap the same db handle, so this must follow AbrirBD. A failure only shows a
     * toast and leaves the later managers null.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorART = new GestorArt(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMATRZ = new GestorAlmacenTRZ(db);
            gestorTrasCab = new GestorTrasCAB(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Loads the general settings row into oGeneral and caches its decimal counts.
     * ButtonsOnClickListener forwards these to FrmVPRecarga. Returns false on a missing row or an
     * exception.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                piDeciDto = oGeneral.getDeciDto();
                piDeciPV = oGeneral.getDeciPV();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * Loads the agent named by the general settings. oAgente must be set before LoadFRM reads its
     * VAR string.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * On success oArticulo holds the loaded article, which AcumDifeTRZ reads right after this
     * call.
     */
    private boolean leeArt(String cCodigo, String cDE) {
        try {
            oArticulo = gestorART.leeArt(cCodigo, cDE, true);
            if (oArticulo != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * Returns fcArtTrz for the article and presentation, or "" when no row matches or on error; if
     * several rows match, the last one read wins. The code is bound as a parameter, while cDE is
     * concatenated into the SQL text.
     */
    private String TrzArt(String cCodigo, String cDE) {
        String cQuery = "";
        String cRes = "";
        try {
            cQuery = "SELECT fcArtTrz FROM ARTICULOS where fcArtCodigo= ? and fiArtPrese=" + cDE;
            Cursor cursor = db.rawQuery(cQuery, new String[]{String.valueOf(cCodigo)});

            if (cursor.moveToFirst()) {
                do {
                    cRes = cursor.getString(0);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

        }
        return cRes;
    }
    /**
     * Parses an integer after trimming and turning commas into dots, and returns 0 on any
     * NumberFormatException. " 007" gives 7; "1,5" becomes "1.5" and gives 0; "" gives 0. A null
     * argument throws NullPointerException, which is not caught here.
     */
    private int StringToInteger(String cValor) {
        try {
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Shows the shared message dialog with either Sí/No or Aceptar. With lParada true it blocks
     * the caller: after show() it runs a nested Looper.loop() that keeps processing UI events.
     * When a button sends a message, the handler's callback throws a RuntimeException that unwinds
     * out of the loop and is swallowed, so the caller resumes only after the user answers. plResul
     * then holds the yes/no answer, and with lSalida true Aceptar also closes the activity.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida) {
        plYaDialog = true;
        if (lYesNo || lParada) {
            // The handler is created on the main thread, so the message a button click posts is
            // handled inside the nested loop started below.
            handler = new Handler(new Handler.Callback() {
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

        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

        btNo.setBackgroundResource(R.drawable.degradado_btnverde);
        btSi.setBackgroundResource(R.drawable.degradado_btnverde);
        btAceptar.setBackgroundResource(R.drawable.degradado_btnverde);


        LinearLayout lyLayout = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        lyLayout.setBackgroundResource(R.drawable.degradado_verde);


        // Only one button row is visible: Sí/No for questions, Aceptar otherwise.
        if (!lYesNo) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }
        btNo.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = false;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btSi.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = true;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btAceptar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plYaDialog = false;
                // Aceptar sends the release message only when this call is blocking; a
                // non-blocking notice has no nested loop to end.
                if (lParada) handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
                if (lSalida) {
                    Salida();
                }
            }
        });
        customDialog.show();
        if (lParada) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }

    /**
     * Reads the licence, emisor, empresa and delegacion used to build file names, plus the saved
     * internal/external choice. Missing keys give "" and false.
     */
    public void leeParametros() {
        prefe = this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        pcShEmisor = prefe.getString("emisor", "");
        pcShEmpresa = prefe.getString("empresa", "");
        pcShDelegacion = prefe.getString("delegacion", "");
        plExterna = prefe.getBoolean("ExternaRecar", false);
    }
    /**
     * Sets the window to keep the keyboard hidden and closes the keyboard if a view has focus; a
     * failure shows a toast.
     */
    public void OcultaTeclado() {
        try {
            // Ocultar teclado inicial
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View cur_focus = this.getCurrentFocus();
            if (cur_focus != null) {
                inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Toast.makeText(this, "dfdgfgdf", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The values are raw pixels despite their dp names: a 1080 by 1920 screen counts as large, a
     * 720 by 1280 one as small.
     */
    private  void tipoPantalla(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float dpHeight = displayMetrics.heightPixels;
        float dpWidth = displayMetrics.widthPixels;
        float density  = displayMetrics.density;



        int iPantawidth = (int)dpWidth;
        int iPantaheight = (int)dpHeight;
        if (iPantawidth>=1000 && iPantaheight>=1000){
            plPantPeque = false;
        }else {
            plPantPeque = true;
        }
    }
    /**
     * Shows the actions allowed for one emisor's state and passes the chosen option number to
     * OpcionDialogo. The header shows the agent, reception date and send date loaded by
     * DatosEmisor. DatosEmisor must have run for the same emisor, because pcEmiRecFec and
     * pcEmiEnvFec are trimmed here.
     */
    public void DialogoOpcion(final  int iRecarga ) {
        int iEstado;

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_opcion);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        TextView tvFecHora = (TextView) customDialog.findViewById(R.id.tvFechHor);
        tvTitu.setText("Agente: " + piEmiAge + " / " + pcEmiNomAge);
        String cFRecar="", cFEnv = "";
        // Each date line appears only when its date is non-blank; the two are always joined by a
        // line break.
        if (!(pcEmiRecFec.trim().equals(""))){
            cFRecar = "Fecha Recarga: " + pcEmiRecFec + "/" + pcEmiRecHor;
        }
        if (!(pcEmiEnvFec.trim().equals(""))){
            cFEnv = " Fecha envio: " + pcEmiEnvFec + "/" + pcEmiEnvHor;
        }
        tvFecHora.setText(cFRecar + "\n" + cFEnv);
        rb1 = (RadioButton) customDialog.findViewById(R.id.rb1);
        rb2 = (RadioButton) customDialog.findViewById(R.id.rb2);
        rb3 = (RadioButton) customDialog.findViewById(R.id.rb3);
        rb4 = (RadioButton) customDialog.findViewById(R.id.rb4);
        LinearLayout lyFecha = (LinearLayout) customDialog.findViewById(R.id.lyfecha);
        lyFecha.setVisibility(View.VISIBLE);
        rb1.setText("Enviar Fichero");
        rb2.setText("Recibir Fichero");
        rb3.setText("Anular Recarga");
        rb4.setText("Listar Recarga");

        // Options by state: 1 shows none; 2 and 3 show only cancel; 4 shows send (preselected),
        // cancel and list; 5 shows only receive. In every state but 1, the visible default is
        // checked, so Aceptar always has a choice.
        iEstado = arrSituacion[iRecarga];

        if (iEstado==1){
            rb1.setVisibility(View.GONE);
            rb2.setVisibility(View.GONE);
            rb3.setVisibility(View.GONE);
            rb4.setVisibility(View.GONE);
        }
        if (iEstado==2){
            rb1.setVisibility(View.GONE);
            rb2.setVisibility(View.GONE);
            rb3.setChecked(true);
            rb3.setVisibility(View.VISIBLE);
            rb4.setVisibility(View.GONE);
        }
        if (iEstado==3){
            rb1.setVisibility(View.GONE);
            rb2.setVisibility(View.GONE);
            rb3.setChecked(true);
            rb3.setVisibility(View.VISIBLE);
            rb4.setVisibility(View.GONE);
        }
        if (iEstado==4){
            rb1.setChecked(true);
            rb1.setVisibility(View.VISIBLE);
            rb2.setVisibility(View.GONE);
            rb3.setVisibility(View.VISIBLE);
            rb4.setVisibility(View.VISIBLE);
        }
        if (iEstado==5){
            rb1.setVisibility(View.GONE);
            rb2.setChecked(true);
            rb2.setVisibility(View.VISIBLE);
            rb3.setVisibility(View.GONE);
            rb4.setVisibility(View.GONE);
        }
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        lybtAcep.setVisibility(View.VISIBLE);


        final int finalIEstado = iEstado;
        Button  btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Option numbers are 1 send, 2 receive, 3 cancel and 4 list. State 1 always yields
                // 0, which OpcionDialogo ignores.
                piOpcion = 0;
                if (finalIEstado != 1) {
                    if (rb1.isChecked()) {
                        piOpcion = 1;
                    }
                    if (rb2.isChecked()) {
                        piOpcion = 2;
                    }
                    if (rb3.isChecked()) {
                        piOpcion = 3;
                    }
                    if (rb4.isChecked()) {
                        piOpcion = 4;
                    }
                }
                customDialog.dismiss();
                OpcionDialogo(piOpcion, iRecarga);

            }
        });

        Button  btSalir = (Button) customDialog.findViewById(R.id.btSalir);
        btSalir.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Salir also goes through OpcionDialogo, passing 0, which does nothing.
                piOpcion = 0;
                customDialog.dismiss();
                OpcionDialogo(piOpcion, iRecarga);
            }
        });
        customDialog.show();
    }
    /**
     * Dispatches the option picked in DialogoOpcion for the given reload number; 0 or any other
     * unlisted value does nothing.
     */
    private void OpcionDialogo(int iOpcion, int iRecarga) {
        // Sending needs this order. NombresFicheros fills pcFichEnvioPDA, ExisteFicheroPDA builds
        // fEnvio from it, and ConvertirBDTXT creates and writes that file. The existence result is
        // not checked here: a leftover file makes createNewFile return false, and ConvertirBDTXT
        // reports it.
        if (iOpcion == 1) {         // Enviamos informacion
            NombresFicheros();
            ExisteFicheroPDA();
            ConvertirBDTXT(iRecarga);
        }
        if (iOpcion == 2) {
            plYaAccion = true;
            piEmiRecibido = iRecarga;
            // Builds the same name TesteaTXT matches: prefix, licence and two-digit reload, then
            // empresa as three digits and delegacion as two when they are numeric. With licence
            // "123", reload 5, empresa "001" and delegacion "02", the name is
            // "RCMENV1230500102.TXT", 20 characters long.
            pcFichRecibe = "RCMENV" + pcShLicencia + String.format(Locale.getDefault(),"%02d", iRecarga);
            if (MdShared.isNumerico(pcShEmpresa, 0)) {
                pcFichRecibe = pcFichRecibe + String.format(Locale.getDefault(),"%03d", Integer.parseInt(pcShEmpresa));
            }
            if (MdShared.isNumerico(pcShDelegacion, 0)) {
                pcFichRecibe = pcFichRecibe + String.format(Locale.getDefault(),"%02d", Integer.parseInt(pcShDelegacion));
            }
            pcFichRecibe = pcFichRecibe + ".TXT";
            new RecibeFichero().execute();
        }
        if (iOpcion==3) {
            DialogAnu(iRecarga);
        }

        if (iOpcion==4) {
            Intent i = new Intent(this, FrmAcotaRecarga.class);
            i.putExtra("Recarga", iRecarga);
            // Whatever FrmAcotaRecarga returns, onActivityResult refreshes the screen.
            startActivityForResult(i, 2);      // 2 para que refresque la pantalla
        }
    }

    /**
     * Asks for confirmation before BorraRecarga; No only closes the dialog.
     */
    public void DialogAnu(final int iCod) {

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.textView6);
        tvMensa.setText("¿Anulamos Recarga (" + iCod  + ")?");

        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BorraRecarga(iCod);
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
    /**
     * Cancels a reload by first reversing its stock effect and then deleting its rows. For each
     * TrasLin line it calls ActuAlmacen with the negated quantity and units, so a line of 12.5 and
     * 3 units posts -12.5 and -3. With traceability on, it does the same for each TrasLinTRZ row
     * of that line. Only after every line is reversed are TrasCab, TrasLin and TrasLinTRZ deleted;
     * TrasEnv is left as it is. Reload 0 is ignored.
     */
    private void BorraRecarga(int iCod) {
        final int iRecarga = iCod;
        float dCanAntes, dUndAntes;
        int iNum= 0;
        String cComm1 = "";

        if (iRecarga != 0) {
            try {
                cComm1 = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin " +
                        " FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d", iRecarga);
                Cursor cursor = db.rawQuery(cComm1, null);

                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String cArticulo = cursor.getString(0);
                            int iPress = cursor.getInt(1);
                            int iLinea = cursor.getInt(4);
                            dCanAntes = cursor.getFloat(2);
                            dUndAntes =cursor.getFloat(3);

                            gestorALMA.ActuAlmacen(cArticulo, iPress, "0",
                                    0, 0, "R", 0 - dCanAntes, 0 - dUndAntes,
                                    "V", "R", oGeneral.getDeciCan());
                            // Si tiene trazabilidad se actualiza tambien el almacen de trazabilidad
                            if (!pcTipoTRZ.trim().equals("0")) {
                                // TrasLinTRZ columns are read by position: 3 and 5 are negated,
                                // and 6-10 are passed through unchanged to ActuAlmaTRZ. A change
                                // in that table's column order therefore changes what is reversed.
                                cComm1 = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " +
                                        String.format(Locale.getDefault(),"%d", iRecarga) +
                                        " AND TrasLinTRZ.fiTrzlLin = " +
                                        String.format(Locale.getDefault(),"%d", iLinea);
                                Cursor cursor2 = db.rawQuery(cComm1, null);
                                if (cursor2.moveToFirst()) {
                                    do {
                                        gestorALMATRZ.ActuAlmaTRZ(cArticulo, iPress,
                                                cursor2.getString(6), cursor2.getString(7), cursor2.getString(8), cursor2.getString(9),
                                                cursor2.getString(10), 0, 0, 0, "R", 0 - cursor2.getFloat(5),
                                                0 - cursor2.getFloat(3), 0, "V", "R" , oGeneral.getDeciCan(),
                                                "1");
                                    } while (cursor2.moveToNext());
                                }
                                cursor2.close();
                            }
                            iNum++;
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // An exception in the loop above skips these deletes, so a partly reversed
                    // reload keeps its rows.
                    cComm1 = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + String.format(Locale.getDefault(),"%d",iRecarga);
                    db.execSQL(cComm1);
                    cComm1 = "DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(),"%d",iRecarga);
                    db.execSQL(cComm1);
                    cComm1 = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(),"%d",iRecarga);
                    db.execSQL(cComm1);

                } catch (Exception e) {
                    cursor.close();
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e2) {
                Toast.makeText(this, e2.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Loads one EMISORES row by column position (1 name, 2 agent, 3-4 reception date and hour, 5-6
     * send date and hour) and the agent's name. Null dates become "" so DialogoOpcion can trim
     * them. When no row matches, the fields keep the previous emisor's values.
     */
    private void DatosEmisor(int iEmisor) {
        String cQuery = "", cQAge="";

        try {
            cQuery = "SELECT * FROM EMISORES WHERE fiEmiCodigo = " + iEmisor;
            Cursor curEmi = db.rawQuery(cQuery, null);
            if (curEmi.moveToFirst()) {
                pcEmiNom = curEmi.getString(1);
                piEmiAge = curEmi.getInt(2);
                cQAge = "SELECT fcAgeNom FROM AGENTES WHERE fiAgeCod = " + piEmiAge;
                Cursor curAge = db.rawQuery(cQAge, null);
                if (curAge.moveToFirst()) {
                    pcEmiNomAge = curAge.getString(0);
                }else{
                    pcEmiNomAge = "";
                }
                if ((pcEmiRecFec = curEmi.getString(3)) == null) pcEmiRecFec = "";
                if ((pcEmiRecHor = curEmi.getString(4)) == null) pcEmiRecHor = "";
                if ((pcEmiEnvFec = curEmi.getString(5)) == null) pcEmiEnvFec = "";
                if ((pcEmiEnvHor = curEmi.getString(6)) == null) pcEmiEnvHor = "";
            }
            curEmi.close();
        } catch (Exception e) {
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the names of the upload file (TLXREC), the name it is renamed to after upload
     * (ACXREC) and the error files in lower- and upper-case variants, all from the same preference
     * values. The database name uses FrmStart's values instead.
     */
    private void NombresFicheros() {
        pcFichEnvioPDA = "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
        pcFichActuPC = "ACXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
        pcFichErrPC = "ERROR" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
        pcFichErrPCmayu = "ERROR" + MdShared.FormaNomFICHmayu(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
        pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);
    }

    /**
     * Writes the reload to fEnvio as a text file with the sections ***Generales, *****TrasCab,
     * *****TrasLin, *****TrasTrz, *****TrasEnv and ***Final. Each row is built from fixed-width
     * fields with the MdShared helpers and zero-padded numbers. The method then records the reload
     * in piRecBorr and starts EnviaFichero. fEnvio must not exist yet; any failure stops before
     * the upload.
     */
    private void ConvertirBDTXT(int iRecarga) {
        plYaAccion = false;
        boolean lRes = true;

        String cQuery = "";

        boolean fileCreated = true;

        if (lRes) {
            try {
                // createNewFile returns false for a file that already exists, which ends the
                // method with a dialog below.
                fileCreated = fEnvio.createNewFile();
            } catch (IOException ioe) {
                lRes = false;
                DialogoAviso("Generar fichero a enviar", ioe.getMessage(), "", false, true, false);
            }
        }
        if (lRes && !fileCreated) {
            lRes = false;
            DialogoAviso("Generar fichero a enviar", "No ha creado fichero " + fEnvio.getPath(), "", false, true, false);
        }
        if (lRes) {
            try {
                // Every line ends with CR LF rather than the platform's separator.
                String cSS = "\r\n";
                FileWriter w = new FileWriter(fEnvio);
                BufferedWriter bw = new BufferedWriter(w);
                PrintWriter wr = new PrintWriter(bw);
                // EMPEZAMOS A DAR FORMATO A GENERALES PARA LEER
                wr.write("***Generales" + cSS);
                // The general line is the getSelCli() value at width 1, followed by getAge() and
                // getEje() as three digits each, e.g. 7 and 24 add "007024".
                String cDato = MdShared.LPAD(oGeneral.getSelCli(),1) + String.format(Locale.getDefault(),
                       "%03d", oGeneral.getAge()) + String.format(Locale.getDefault(),"%03d", oGeneral.getEje());
                wr.write(cDato + cSS);


                wr.write("*****TrasCab" + cSS);
                // Only the rows of this reload are selected.
                cQuery = "SELECT * FROM TrasCab WHERE fiTrasNum = " + iRecarga + " ORDER BY fiTrasNum";
                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        // Columns are read by position, so the output depends on the table's
                        // column order; reload 5 starts the line with "05".
                        cDato = String.format(Locale.getDefault(),"%02d", rdr.getInt(0));   // Recarga
                        cDato = cDato + MdShared.LPAD(rdr.getString(1), 10);        // Fecha
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(2));           // Almacen
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(3));           // Agente
                        cDato = cDato + MdShared.LPAD(rdr.getString(4), 8);   // Hora
                        wr.write(cDato + cSS);
                    } while (rdr.moveToNext());
                }
                rdr.close();

                wr.write("*****TrasLin" + cSS);
                // TrasLin is read with SELECT *, columns 1 to 56 by position, so that column order
                // is part of the file format. The quantity in column 23 uses the configured
                // decimal count; the other numeric fields use fixed counts.
                String cQuery1 = "SELECT * FROM TrasLin WHERE " +
                        " fiTralNum = " + (iRecarga) +
                        " ORDER BY fiTralNum, fiTralLin";
                rdr = db.rawQuery(cQuery1, null);
                if (rdr.moveToFirst()) {
                    do{
                        cDato = "";
                        cDato = String.format(Locale.getDefault(),"%02d", rdr.getInt(1));           // Recarga
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(2));       // LInea
                        cDato = cDato + MdShared.LPAD(rdr.getString(3),15);             // Codigo
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(4));           // Presentacion
                        cDato = cDato + MdShared.LPAD(rdr.getString(5), 1);            // Unidad
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(6), 5);           // Can UndCan
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(7), 5);           // Can UndTol
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(8));          // Medida
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(9), 5);           // Can TamU
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(10), 5);          // Can TamC
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(11), 3);          // Can Multi
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(12), 3);          // Can UCom
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(13), 3);         // Can ULog
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(14), 3);          // Can ULoB
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(15), 3);          // Can UCalb
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(16), 3);          // Can UAlm
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(17), 0);          // Und
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(18), 0);          // CANAlm
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(19), 0);          // CANBas
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(20), 0);         // CANLog
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(21), 0);          // CANComo
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(22), 0);          // CANCSM
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(23), oGeneral.getDeciCan());  // Cantidad
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(24), 3);         // Tara
                        cDato = cDato + MdShared.LPAD(rdr.getString(25), 1);              // Tipo Enviado
                        cDato = cDato + MdShared.LPAD(rdr.getString(26), 15);              // Cod Alamcen
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(27));    // Pres Alamcen
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(28), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(29), 1);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(30), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(31), 15);
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(32));
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(33), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(34), 1);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(35), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(36), 15);
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(37));
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(38), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(39), 1);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(40), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(41), 15);
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(42));
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(43), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(44), 1);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(45), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(46), 15);
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(47));
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(48), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(49), 1);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(50), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(51), 15);
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(52));
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(53), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(54), 1);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(55), 3);
                        cDato = cDato + MdShared.LPAD(rdr.getString(56), 1);
                        wr.write(cDato + cSS);
                    }while (rdr.moveToNext());
                }
                rdr.close();


                // The reload's traceability rows follow in table order; column 5 is written with
                // the configured decimal count.
                wr.write("*****TrasTrz" + cSS);
                cQuery = "SELECT * FROM TrasLinTRZ WHERE " +
                        " fiTrzlCod = " + (iRecarga);
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cDato = String.format(Locale.getDefault(),"%02d", rdr.getInt(0));
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(1));
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(2));
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(3), 0);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(4), 2);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(5), oGeneral.getDeciCan());
                        cDato = cDato + MdShared.LPAD(rdr.getString(6), 20);
                        cDato = cDato + MdShared.LPAD(rdr.getString(7), 10);
                        cDato = cDato + MdShared.LPAD(rdr.getString(8), 10);
                        cDato = cDato + MdShared.LPAD(rdr.getString(9), 10);
                        cDato = cDato + MdShared.LPAD(rdr.getString(10), 10);
                        wr.write(cDato + cSS);
                    } while (rdr.moveToNext());
                }
                rdr.close();


                // TrasEnv is written in full, not filtered by reload number, and column 4 goes
                // through RPAD with width 50.
                wr.write("*****TrasEnv" + cSS);
                cQuery = "SELECT * FROM TrasEnv";
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do{
                        cDato = String.format(Locale.getDefault(),"%02d", rdr.getInt(0));
                        cDato = cDato + MdShared.LPAD(rdr.getString(1), 15);
                        cDato = cDato + String.format(Locale.getDefault(),"%03d", rdr.getInt(2));
                        cDato = cDato + MdShared.LPAD(rdr.getString(3), 1);
                        cDato = cDato + MdShared.RPAD(rdr.getString(4), 50);
                        cDato = cDato + MdShared.RPAD(rdr.getString(5), 1);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(6), 0);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(7), 0);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(8), 0);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(9), 0);
                        cDato = cDato + MdShared.DASENV(rdr.getFloat(10), 0);
                        wr.write(cDato + cSS);
                    }while (rdr.moveToNext());
                }
                rdr.close();

                // The closing marker is written, then the writers are closed, which flushes the
                // buffered text to disk before the upload reads it.
                wr.write("***Final" + cSS);
                wr.close();
                bw.close();

                // piRecBorr tells EnviaFichero.onPostExecute which reload to stamp and delete
                // after a successful upload.
                piRecBorr = iRecarga;
                new EnviaFichero().execute();

            } catch (Exception e) {
                plYaAccion = false;
                DialogoAviso("Generar fichero a enviar", "ERROR al generar fichero", e.getMessage(), false, true, false);
                e.printStackTrace();
            }
        }
    }


    /**
     * Removes a sent reload from TrasCab, TrasLin, TrasLinTRZ and TrasEnv without touching stock,
     * unlike BorraRecarga. Returns true when all four statements run. They do not run in a
     * transaction, so an error leaves the earlier deletes applied.
     */
    private boolean BorrarRecargaEnviada( int iRecarga) {
        boolean lRes = false;

        try {

                // Borra TrasCab
                db.execSQL("DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + iRecarga);

                // Borra TrasLin
                db.execSQL("DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + iRecarga);

                // Borra trazabilidad
                db.execSQL("DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + iRecarga);

                // Borra TrasEnv
                db.execSQL("DELETE FROM TrasEnv WHERE TrasEnv.fiTravNum = " + iRecarga);
                lRes = true;


        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Ensures the MiBaseDeDatos folder under the app's external files directory exists, points
     * fEnvio at pcFichEnvioPDA inside it and returns whether that file is already there.
     * NombresFicheros must run first.
     */
    private boolean ExisteFicheroPDA() {

        boolean lResp = false;
        try {
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!dir.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                dir.mkdirs();
            }
            fEnvio = new File(dir, pcFichEnvioPDA);
            if (fEnvio.exists()) {
                lResp = true;
            }
        } catch (Exception e) {
            lResp = false;
            DialogoAviso("Test fichero.", "ERROR: No puedo crear fichero.", "", false, true, false);
        }
        return lResp;
    }
    /**
     * Deletes fEnvio and reports the outcome in a blocking dialog.
     */
    private void BorraFichPDA() {
        if (fEnvio.delete()) {
            DialogoAviso("Envio de fichero.", "El fichero ha sido enviado satisfactoriamente", "", false, true, false);
        } else {
            DialogoAviso("Envio de fichero.", "El fichero no puede ser borrado", "", false, true, false);
        }
    }



    /**
     * Uploads fEnvio over FTP in the background. It connects to the internal or external host,
     * logs in and checks local storage. It does not upload while the server still holds an ACXREC
     * or ERROR file for this device. Otherwise it stores the file, renames it to its ACXREC name
     * and removes the TLXENV and database files. onPostExecute then stamps the send date and
     * deletes the reload and the file, or shows the error.
     */
    private class EnviaFichero extends AsyncTask<String, Float, Integer> {
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Enviando....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();
            piERROR_CODE = 0;
            plOkEnviado = false;
        }

        @Override
        protected Integer doInBackground(String... f_url) {
            FTPClient ftpClient = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            long fileSize;
            try {
                ftpClient = new FTPClient();
                // The host and port pair follows plExterna at the moment the task runs.
                if (plExterna) {
                    int iPortExt = StringToInteger(pcPuertoExt.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()), iPortExt);
                } else {
                    int iPort = StringToInteger(pcPuerto.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttp.trim()), iPort);
                }
                ftpClient.login(pcUser, pcPass);
                // 530 is the FTP "not logged in" reply; the flag is set, but the task carries on.
                if (ftpClient.getReplyCode() == 530) {
                    plErrloggin = true;
                }
                ftpClient.changeWorkingDirectory("");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                int reply = ftpClient.getReplyCode();
                boolean lsdDisponible;
                boolean lsdAccesoEscritura;
                // Solo se comprueba el almacenamiento externo si el FTP ha respondido bien
                if (FTPReply.isPositiveCompletion(reply)
                        && ftpClient.getReplyString().contains("200")) {
                    String estado = Environment.getExternalStorageState();
                    if (estado.equals(Environment.MEDIA_MOUNTED)) {
                        lsdDisponible = true;
                        lsdAccesoEscritura = true;
                    } else if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                        lsdDisponible = true;
                        lsdAccesoEscritura = false;
                    } else {
                        lsdDisponible = false;
                        lsdAccesoEscritura = false;
                    }
                } else {
                    // When the reply fails that test, both flags are set true, so the task goes on
                    // to the upload without checking storage.
                    lsdDisponible = true;
                    lsdAccesoEscritura = true;
                }
                // A missing or read-only medium ends the task with code 1.
                if (!(lsdDisponible & lsdAccesoEscritura)) {
                    piERROR_CODE = 1;
                    return null;
                }

                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                // With plSD false nothing is uploaded, and the task ends with code 3.
                if (plSD) {
                    File fBuscado = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                    File[] files = fBuscado.listFiles();
                    String cA, cB;
                    int i, iEncontrado = 0;
                    boolean lEncontrado = false;
                    // Looks for fEnvio among the folder's files by absolute path; if none matches,
                    // code 2 is set. listFiles returns null for a missing folder, and the generic
                    // catch turns the resulting exception into code 7.
                    for (i = 0; i < files.length; i++) {
                        cA = files[i].getAbsolutePath();
                        cB = fEnvio.getAbsolutePath();
                        if (cA.trim().equals(cB.trim())) {
                            iEncontrado = i;
                            lEncontrado = true;
                        }
                    }
                    if (lEncontrado && files[iEncontrado].isFile()) {
                        fileSize = 10;
                        if (fileSize == 0) {
                            piERROR_CODE = 2;
                            ftpClient.logout();
                            ftpClient.disconnect();
                            return null;
                        }
                        // Any server file named pcFichActuPC, or either ERROR variant, counts as a
                        // pending update. The upload is then skipped with code 999, shown as
                        // "Actualizacion pendiente en servidor".
                        FTPFile[] Yafiles = ftpClient.listFiles();
                        int contador = 0;
                        for (FTPFile jafile : Yafiles) {
                            String cA1 = jafile.getName();
                            if (cA1.trim().equals(pcFichActuPC.trim())) {
                                contador = contador + 1;
                            }
                            if (cA1.trim().equals(pcFichErrPC.trim())) {
                                contador = contador + 1;
                            }
                            if (cA1.trim().equals(pcFichErrPCmayu.trim())) {
                                contador = contador + 1;
                            }
                        }
                        if (contador == 0) {
                            try {
                                File firstLocalFile = files[iEncontrado];
                                String secondRemoteFile = pcFichEnvioPDA;
                                inputStream = new FileInputStream(firstLocalFile);
                                // storeFileStream opens the data connection. Both streams must be
                                // closed before completePendingCommand, which reads the server's
                                // final reply for the transfer.
                                outputStream = ftpClient.storeFileStream(secondRemoteFile);
                                byte[] bytesIn = new byte[4096];
                                int read = 0;
                                long skip = 0;

                                while ((read = inputStream.read(bytesIn)) != -1) {
                                    skip += read;
                                    int percentComplete = (int) ((float) (skip * 100) / fileSize);
                                    publishProgress(percentComplete);
                                    outputStream.write(bytesIn, 0, read);
                                }
                                inputStream.close();
                                outputStream.close();
                                boolean completed = ftpClient.completePendingCommand();
                                if (completed) {
                                    reply = ftpClient.getReplyCode();
                                    if (reply == 550) {
                                        plOkEnviado = false;
                                    }
                                    // El renombrado se intenta tambien tras un 550
                                    String oldName = "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
                                    String newName = "ACXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
                                    // The rename sets plOkEnviado, and only a successful rename
                                    // deletes the server file named pcNombreBD. The TLXENV name
                                    // and the preference-based database name are deleted either
                                    // way.
                                    plOkEnviado = ftpClient.rename(oldName, newName);
                                    if (plOkEnviado) {
                                        ftpClient.deleteFile(pcNombreBD);
                                    }
                                    newName = "TLXENV" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
                                    ftpClient.deleteFile(newName);
                                    newName = MdShared.FormaNombreBD(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
                                    ftpClient.deleteFile(newName);
                                }
                            } catch (FileNotFoundException e) {
                                piERROR_CODE = 8;
                                throw (new FileNotFoundException());
                            }
                        } else {
                            plOkEnviado = false;
                            piERROR_CODE = 999;
                        }
                    } else {
                        piERROR_CODE = 2;
                    }
                } else {
                    piERROR_CODE = 3;
                }
                ftpClient.logout();
                ftpClient.disconnect();

            } catch (SocketException e) {
                // Exception types map to codes 4 socket, 5 unknown host, 6 any other IO error and
                // 7 anything else; the message is kept in pcMenERR.
                plYaAccion = false;
                pcMenERR = e.getMessage();
                Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
                piERROR_CODE = 4;
                return null;
            } catch (UnknownHostException e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
                Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
                piERROR_CODE = 5;
                return null;
            } catch (IOException e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
                Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
                piERROR_CODE = 6;
                return null;
            } catch (Exception e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
                e.printStackTrace();
                piERROR_CODE = 7;
                return null;
            }


            return null;
        }


        private void publishProgress(int progress) {
            dialog.setProgress(progress);
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Integer integer) {
            // Runs on the main thread and maps the code to a message. With no error and a
            // successful rename, it refreshes, stamps the send date, deletes the reload's local
            // rows and deletes fEnvio. On a failure fEnvio is deleted as well, so the next send
            // can create it again. The result is shown in a blocking dialog.
            plYaAccion = false;
            String cMensa = "";
            dialog.dismiss();
            switch (piERROR_CODE) {
                case 1:
                    cMensa = "FTP no contesta!";
                    break;
                case 2:
                    cMensa = "Fichero no existe en dispositivo!";
                    break;
                case 3:
                    cMensa = "SD no disponible!";
                    break;
                case 4:
                    cMensa = "Socket Exception!";
                    break;
                case 5:
                    cMensa = "UnknownHostException!";
                    break;
                case 6:
                    cMensa = "IO Exception!";
                    break;
                case 7:
                    cMensa = "Trace Exception!";
                    break;
                case 999:
                    cMensa = "Actualizacion pendiente en servidor";
                    break;
            }
            if (cMensa.trim() == "") {

                // Without an error message, plOkEnviado alone decides between the communication
                // error and the success path.
                if (!plOkEnviado) {
                    cMensa = "Archivo no enviado. ERROR comunicacion";
                    fEnvio.delete();
                } else {
                    // The refresh task's onPostExecute is queued on the main thread behind this
                    // method, so the stamp and deletes below reach the database before
                    // CargaEmisores reads it. The emisor then normally shows state 1 in dark grey.
                    TesteaTRX();
                    actuTabEmisores(piRecBorr);
                    BorrarRecargaEnviada(piRecBorr);      // Borra TrasCab, TrasLin, TrasLinTRZ y TrasEnv

                    if (fEnvio.delete()) {
                        cMensa = "El fichero ha sido enviado satisfactoriamente";
                    } else {
                        cMensa = "El fichero no puede ser borrado";
                    }
                }
            } else {
                fEnvio.delete();
            }


            DialogoAviso("Envio de fichero.", cMensa, "", false, true, false);
        }

    }


    /**
     * Writes the current time to the emisor's send date and hour. The stamp is formatted as
     * yyyyMMddHHmm and cut by position: indexes 6-7 day, 4-5 month, 0-3 year, 8-9 hour and 10-11
     * minute, giving dd/MM/yyyy and HH:mm. The reload number is used as the emisor code in the
     * WHERE clause.
     */
    private void actuTabEmisores(int iRecarga) {
        try {
            SimpleDateFormat formateador = new SimpleDateFormat
                    ("yyyyMMddHHmm", new Locale("es_ES"));
            Date fechaA = new Date();
            String cFecha = formateador.format(fechaA);
            String cDia, cMes, cAno, cHora, cMinutos;
            cDia = cFecha.substring(6, 8);
            cMes = cFecha.substring(4, 6);
            cAno = cFecha.substring(0, 4);
            cHora = cFecha.substring(8, 10);
            cMinutos = cFecha.substring(10, 12);
            cHora = cHora + ":" + cMinutos;
            cFecha = cDia + "/" + cMes + "/" + cAno;
            String cQEmi = "UPDATE EMISORES SET fcEmiEnvFec = '" + cFecha + "' , fcEmiEnvHora = '" + cHora + "' WHERE fiEmiCodigo = " + iRecarga;
            db.execSQL(cQEmi);
        }catch (Exception e){
            Toast.makeText(this, "Error actualizando fechas", Toast.LENGTH_LONG).show();
        }

    }



    /**
     * Downloads pcFichRecibe from the FTP server in the background. The file goes into
     * MiBaseDeDatos under external files when plSD is set, or into the app's databases folder
     * otherwise. The server copy is deleted once the local file exists. onPostExecute then parses
     * the file with TextoBDI and reports the outcome.
     */
    private class RecibeFichero extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Recibiendo....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();
            piERROR_CODE = 0;
            plOkRecibido = false;
            // plErrloggin is reset here, so only this task's own login reply can override its
            // message.
            plErrloggin = false;
        }

        @Override
        protected Integer doInBackground(String... f_url) {
            FTPClient ftpClient = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            long fileSize;
            try {
                ftpClient = new FTPClient();
                if (plExterna) {
                    int iPortExt = StringToInteger(pcPuertoExt.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()), iPortExt);
                } else {
                    int iPort = StringToInteger(pcPuerto.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttp.trim()), iPort);
                }
                ftpClient.login(pcUser, pcPass);
                if (ftpClient.getReplyCode() == 530) {
                    plErrloggin = true;
                }
                ftpClient.changeWorkingDirectory("");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                int reply = ftpClient.getReplyCode();
                // A reply that is not positive, or that lacks "200", ends the task with code 1
                // before anything is downloaded.
                if (!FTPReply.isPositiveCompletion(reply)
                        || !(ftpClient.getReplyString().contains("200"))) {
                    piERROR_CODE = 1;
                    return null;
                }

                // The storage check applies only when plSD is set. An unmounted or read-only
                // medium ends the task with code 3 after logging out.
                if (plSD) {
                    String estado = Environment.getExternalStorageState();
                    boolean lsdDisponible = false;
                    boolean lsdAccesoEscritura = false;
                    if (estado.equals(Environment.MEDIA_MOUNTED)) {
                        lsdDisponible = true;
                        lsdAccesoEscritura = true;
                    } else if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                        lsdDisponible = true;
                        lsdAccesoEscritura = false;
                    } else {
                        lsdDisponible = false;
                        lsdAccesoEscritura = false;
                    }
                    if (!(lsdDisponible & lsdAccesoEscritura)) {
                        piERROR_CODE = 3;
                        ftpClient.logout();
                        ftpClient.disconnect();
                        return null;
                    }
                }

                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                // Listing the exact name must return one entry that is a file with a non-zero
                // size. Anything else ends with code 2, shown as file not found on the server.
                FTPFile[] files = ftpClient.listFiles(pcFichRecibe);
                File firstLocalFile = null;
                if (files.length == 1) {
                    if (files[0].isFile()) {
                        fileSize = files[0].getSize();
                        if (fileSize == 0) {
                            piERROR_CODE = 2;
                            ftpClient.logout();
                            ftpClient.disconnect();
                            return null;
                        }
                        try {
                            // The two branches differ only in the target folder; both stream in
                            // 1024-byte blocks.
                            if (plSD) {
                                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");

                                if (!dir.exists()) {
                                    System.out.println("creando directorio: MiBaseDeDatos");
                                    dir.mkdirs();
                                }
                                firstLocalFile = new File(dir, pcFichRecibe);
                                pcDonde = firstLocalFile.getAbsolutePath();
                                inputStream = ftpClient.retrieveFileStream(pcFichRecibe);
                                outputStream = new FileOutputStream(firstLocalFile);
                                byte[] bytesIn = new byte[1024];
                                long skip = 0;
                                int read = 0;
                                while ((read = inputStream.read(bytesIn)) != -1) {
                                    skip += read;
                                    // Progress is bytes read over the listed size: for a 4096-byte
                                    // file, two 1024-byte reads give skip 2048, and 50 is
                                    // published. This publishProgress is AsyncTask's own, so
                                    // onProgressUpdate applies the value on the main thread.
                                    int percentComplete = (int) ((float)(skip * 100) / (float)fileSize);
                                    publishProgress(percentComplete);
                                    outputStream.write(bytesIn, 0, read);
                                }

                                // CLEAN UP
                                inputStream.close();
                                outputStream.close();
                                // The server copy is deleted only once the local file exists; if
                                // the download throws, the server keeps it.
                                if (firstLocalFile.exists()) {
                                    plOkRecibido = true;
                                    ftpClient.deleteFile(pcFichRecibe);
                                }

                            } else {

                                // Without plSD the file goes into the databases folder under the
                                // parent of getFilesDir().
                                File dir = new File(getFilesDir().getParentFile().getPath() + "/databases/");
                                if (!dir.exists()) {
                                    System.out.println("creando directorio: databases");
                                    dir.mkdir();
                                }
                                firstLocalFile = new File(dir, pcFichRecibe);
                                pcDonde = firstLocalFile.getAbsolutePath();
                                inputStream = ftpClient.retrieveFileStream(pcFichRecibe);
                                outputStream = new FileOutputStream(firstLocalFile);
                                byte[] bytesIn = new byte[1024];
                                long skip = 0;
                                int read = 0;
                                while ((read = inputStream.read(bytesIn)) != -1) {
                                    skip += read;
                                    int percentComplete = (int) ((float)(skip * 100) / (float)fileSize);
                                    publishProgress(percentComplete);
                                    outputStream.write(bytesIn, 0, read);
                                }

                                // CLEAN UP
                                inputStream.close();
                                outputStream.close();
                                if (firstLocalFile.exists()) {
                                    plOkRecibido = true;
                                    ftpClient.deleteFile(pcFichRecibe);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            piERROR_CODE = 8;
                            plYaAccion = false;
                            throw (new FileNotFoundException());
                        }
                    } else {
                        piERROR_CODE = 2;
                    }
                } else {
                    piERROR_CODE = 2;
                }
                ftpClient.logout();
                ftpClient.disconnect();

            } catch (SocketException e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
                Log.e("Failed to connect to ftp server", Log.getStackTraceString(e));
                piERROR_CODE = 4;
                return null;
            } catch (UnknownHostException e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
                Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
                piERROR_CODE = 5;
                return null;
            } catch (IOException e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
                Log.e("Failed to log to ftp server", Log.getStackTraceString(e));
                piERROR_CODE = 6;
                return null;
            } catch (Exception e) {
                plYaAccion = false;
                pcMenERR = e.getMessage();
                e.printStackTrace();
                piERROR_CODE = 7;
                return null;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            dialog.setProgress(progress[0]);
            super.onProgressUpdate(progress);
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Integer integer) {
            // Codes 4-7 show the exception text kept in pcMenERR, and a 530 login reply overrides
            // any other message. When the file arrived, TextoBDI loads it into the database before
            // the reception dialog; otherwise the error dialog names the file.
            plYaAccion = false;
            String cMensa = "";
            dialog.dismiss();
            switch (piERROR_CODE) {
                case 1:
                    cMensa = "FTP no contesta!";
                    break;
                case 2:
                    cMensa = "Fichero no encontrado en servidor ftp!";
                    break;
                case 3:
                    cMensa = "SD no disponible!";
                    break;
                case 4:
                    cMensa = pcMenERR;
                    break;
                case 5:
                    cMensa = pcMenERR;
                    break;
                case 6:
                    cMensa = pcMenERR;
                    break;
                case 7:
                    cMensa = pcMenERR;
                    break;
                case 8:
                    cMensa = "Error comunicaciones!";
                    break;
            }
            if (plErrloggin) {
                cMensa = "Error Usuario/Contraseña";
            }
            if (cMensa.trim() == "") {
                cMensa = "Archivo " + pcDonde + "--" + pcFichRecibe + " OK Recibido";
                if (!plOkRecibido) {
                    cMensa = "Archivo " + pcFichRecibe + " ERROR comunicacion";
                }
            }

            if (plOkRecibido) {
                try {
                    TextoBDI();
                }catch (Exception e){
                    DialogoAviso("Error convirtiendo TXT", cMensa, pcFichRecibe, false, true, false);
                }
                DialogoAviso("Recepción recarga emisor " + String.format(Locale.getDefault(), "%02d" , piEmiRecibido), "Fichero recibido correctamente.","",false, true, false);
            } else {
                DialogoAviso("Error de transmision", cMensa, pcFichRecibe, false, true, false);
            }
        }

    }

    /**
     * Looks for the received file in the folder RecibeFichero wrote to, chosen by plSD, stores it
     * in fEnvio and parses it only if it exists. TextoBDII later deletes it through fEnvio.
     */
    private void TextoBDI() {
        if (plSD) {
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            if (!dir.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                dir.mkdirs();
            }
            fEnvio = new File(dir, pcFichRecibe);
            if (fEnvio.exists()) {
                TextoBDII(dir);
            }
        } else {
            File dir = new File(getFilesDir().getParentFile().getPath() + "/databases/");
            if (!dir.exists()) {
                System.out.println("creando directorio: databases");
                dir.mkdir();
            }
            fEnvio = new File(dir, pcFichRecibe);
            if (fEnvio.exists()) {
                TextoBDII(dir);
            }
        }
    }

    /**
     * Parses the received file line by line into reload piEmiRecibido. A line starting with "****"
     * is a header: it adds a TrasCab row and updates the emisor's agent and reception date. Every
     * other line is a fixed-width detail row inserted into TrasLin. Afterwards, lines whose
     * article and presentation are missing from ARTICULOS are deleted and listed, the file is
     * deleted and the screen refreshed. Any exception, such as a line shorter than its fields,
     * stops parsing with a dialog, and rows already inserted stay.
     */
    private void TextoBDII(File dir) {
        File fOrigen;
        try {

                fOrigen = new File(dir, pcFichRecibe);
                BufferedReader br = new BufferedReader(new FileReader(fOrigen));
                String linea;
                int iReg = 0;
                // New TrasLin rows get fiTral_Ind values after the current maximum: with a maximum
                // of 40, the first parsed line gets 41. An empty table gives NULL, which is read
                // as 0.
                String cQ ="Select MAX(fiTral_Ind) FROM TrasLin";
                Cursor cMax = db.rawQuery(cQ,null);
                if (cMax.moveToFirst()){
                    iReg = cMax.getInt(0);
                }
                String cQuery, cComm1, cComm2, cComm3, cComm4, cComm5, cComm6, cCommand;
                String linea1;

                while ((linea = br.readLine()) != null) {
                    // Header layout: indexes 4-6 warehouse, 7-9 agent, 10-19 date and 20-27 hour.
                    // A header shorter than 28 characters throws.
                    if (linea.substring(0, 4).trim().equals("****")) {
                        // Si es nuevo emisor

                        int iAlmacen = StringToInteger(linea.substring(4, 7));
                        int iAgente = StringToInteger(linea.substring(7, 10));
                        // The reload number comes from piEmiRecibido, not from the file. The hour
                        // column of TrasCab is stored empty, while the hour goes to EMISORES
                        // below.
                        cQuery = "INSERT INTO TrasCab(fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) " +
                                "VALUES (" +
                                String.format(Locale.getDefault(),"%d", piEmiRecibido) + "," +
                                "?," +         // Fecha
                                String.format(Locale.getDefault(),"%d", iAlmacen) + "," +          // Almacen
                                String.format(Locale.getDefault(),"%d", iAgente) + "," +           // AGE
                                "'" + "" + "'" +                 // Hora
                                ")";
                        db.execSQL(cQuery, new Object[]{linea.substring(10, 20)});

                        // Clearing the send date and hour makes CargaEmisores treat the emisor as
                        // not yet sent.
                        String cQEmi = "UPDATE EMISORES SET fiEmiAgente = " + iAgente + " , fcEmiRecFec = ?" +
                                ", fcEmiRecHora = ?" +
                                ", fcEmiEnvFec = '' , fcEmiEnvHora = '' WHERE fiEmiCodigo = " + piEmiRecibido;

                        db.execSQL(cQEmi, new Object[]{linea.substring(10, 20), linea.substring(20, 28)});


                    } else {
                        iReg = iReg + 1;
                        cComm1 = "INSERT INTO TrasLin(fiTral_Ind, fiTralNum, fiTralLin, " +
                                "fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fdTralUndTol, fiTralMedi, fdTralTamU, " +
                                "fdTralTamC, fdTralMulti, fdTralUCom, fdTralULog, fdTralULoB, fdTralCalB, fdTralUAlm, " +
                                "fdTralUnd, fdTralCANAlm, fdTralCANBas, " +
                                "fdTralCANLog, fdTralCANCom, fdTralCANCsm, fdTralCan, fdTralTara, " +
                                "fcTralSiEnv, fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralEnvAlmTar, fcTralEnvAlmTaV, fdTralEnvAlmCan, " +
                                "fcTralEnvBasCod, fiTralEnvBasPrs, fdTralEnvBasTar, fcTralEnvBasTaV, fdTralEnvBasCan, " +
                                "fcTralEnvLogCod, fiTralEnvLogPrs, fdTralEnvLogTar, fcTralEnvLogTaV, fdTralEnvLogCan, " +
                                "fcTralEnvComCod, fiTralEnvComPrs, fdTralEnvComTar, fcTralEnvComTaV, fdTralEnvComCan, " +
                                "fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralEnvCsmTar, fcTralEnvCsmTaV, fdTralEnvCsmCan, " +
                                "fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesTar, fcTralEnvPesTaV, fdTralEnvPesCan, " +
                                "fcTralTipArt, fcTralPreparada ) " +
                                "VALUES (";

                        // Commas become dots so numeric fields written with a comma decimal
                        // separator become valid SQL numbers; all positions are taken from this
                        // copy.
                        linea1 = linea.replaceAll(",", ".");

                        // Values are spliced into the SQL text as they stand: numeric fields
                        // unquoted, so "007.500" reads as 7.5, and text fields in single quotes.
                        // The line number is re-formatted from indexes 0-3, so "0012" becomes
                        // "012". These fixed widths mean a detail line needs at least 501
                        // characters.
                        cComm2 = String.format(Locale.getDefault(),"%d", iReg) + "," +   /// identificativo
                                String.format(Locale.getDefault(),"%d", piEmiRecibido) + "," +                                                           // Recarga
                                String.format(Locale.getDefault(),"%03d", StringToInteger(linea1.substring(0, 4))) + "," +     // Línea
                                "'" + linea1.substring(4, 19) + "'," +                       // Código artículo
                                linea1.substring(19, 22) + ",'" +                // Presentación
                                linea1.substring(22, 23) + "'," +      // S. unidad
                                linea1.substring(23,35) + "," +      // fdTralUndCan
                                linea1.substring(35, 47) + "," +      // Tolerancia
                                linea1.substring(47, 49) + "," +      // Tipo Medida
                                linea1.substring(49, 61) + "," +      // fdTralTamU
                                linea1.substring(61, 73) + "," +      // fdTralTamC
                                linea1.substring(73, 85) + "," +      // Múltiplo
                                linea1.substring(85, 97) + "," +      // fdTralUCom
                                linea1.substring(97, 109) + "," +      // fdTralULog
                                linea1.substring(109, 121) + "," +      // fdTralULoB
                                linea1.substring(121, 133) + "," +      // fdTralCalB
                                linea1.substring(133,145) + "," +      // fdTralUAlm
                                linea1.substring(145, 157) + "," ;      // fdTralUnd

                        cComm3 =  linea1.substring(157, 169) + "," +      // fdTralCANAlm
                                linea1.substring(169, 181) + "," +      // fdTralCANBas
                                linea1.substring(181, 193) + "," +      // fdTralCANLog
                                linea1.substring(193, 205) + "," +      // fdTralCANCom
                                linea1.substring(205, 217) + "," +      // fdTralCANCsm
                                linea1.substring(217, 229) + "," +      // fdTralCan
                                linea1.substring(229, 241) + ",'" +      // Tara
                                linea1.substring(241, 242) + "','" +      // Tipo envio
                                linea1.substring(242, 257) + "'," +        // fcTralEnvAlmCod
                                linea1.substring(257, 260) + "," +          // fiTralEnvAlmPrs
                                linea1.substring(260, 272) + ",'" +         // fdTralEnvAlmTar
                                linea1.substring(272, 273) + "'," +         // fcTralEnvAlmTaV
                                linea1.substring(273, 285) + ",'" +         // fdTralEnvAlmCan
                                linea1.substring(285, 300) + "',"+ // fcTralEnvBasCod
                                linea1.substring(300, 303) + "," +          // fiTralEnvBasPrs
                                linea1.substring(303, 315) + ",'" +         // fdTralEnvBasTar
                                linea1.substring(315, 316) + "'," +         // fcTralEnvBasTaV
                                linea1.substring(316, 328) + ",'";         // fdTralEnvBasCan

                        cComm4 =  linea1.substring(328, 343) + "',"+ // fcTralEnvLogCod
                                linea1.substring(343, 346) + "," +          // fiTralEnvLogPrs
                                linea1.substring(346, 358) + ",'" +         // fdTralEnvLogTar
                                linea1.substring(358, 359) + "'," +         // fcTralEnvLogTaV
                                linea1.substring(359, 371) + ",'" +         // fdTralEnvLogCan
                                linea1.substring(371, 386) + "',"+ // fcTralEnvComCod
                                linea1.substring(386, 389) + "," +          // fiTralEnvComPrs
                                linea1.substring(389, 401) + ",'" +         // fdTralEnvComTar
                                linea1.substring(401, 402) + "'," +         // fcTralEnvComTaV
                                linea1.substring(402, 414) + ",'";         // fdTralEnvComCan

                        cComm5 =  linea1.substring(414, 429) + "',"+ // fcTralEnvCsmCod
                                linea1.substring(429, 432) + "," +          // fiTralEnvCsmPrs
                                linea1.substring(432, 444) + ",'" +         // fdTralEnvCsmTar
                                linea1.substring(444, 445) + "'," +         // fcTralEnvCsmTaV
                                linea1.substring(445, 457) + ",'" +         // fdTralEnvCsmCan
                                linea1.substring(457, 472) + "',"+ // fcTralEnvPesCod
                                linea1.substring(472, 475) + "," +          // fiTralEnvPesPrs
                                linea1.substring(475, 487) + ",'" +         // fdTralEnvPesTar
                                linea1.substring(487, 488) + "'," +         // fcTralEnvPesTaV
                                linea1.substring(488, 500) + ",'";         // fdTralEnvPesCan
                        // Index 500 supplies the article type, and every received line gets
                        // fcTralPreparada " 0", which TesteaSinPreparadas counts as not prepared.
                        cComm6 =  linea1.substring(500, 501) + "',' 0')";

                        cCommand = cComm1 + cComm2 + cComm3 + cComm4 + cComm5 + cComm6;

                        db.execSQL(cCommand);

                    }
                }

                // Recorremos traslin y compruebo si esta el articulo, si no lo borro
                String cArtNo = "";
                int iArr = 0;
                // Second pass over this reload's lines. Each code is trimmed and looked up in
                // ARTICULOS with the same presentation. Misses are stored at the row's index and
                // appended to cArtNo with a "|" separator, so rows A and B with only B missing
                // give arrArtRepe [null, "B"] and cArtNo "|B".
                cQuery = "SELECT fcTralArti, fiTralPress FROM TrasLin WHERE fiTralNum = " + piEmiRecibido;
                Cursor curQ2 = db.rawQuery(cQuery, null);
                if (curQ2.moveToFirst()) {
                    arrArtRepe = new String[curQ2.getCount()];
                    arrPresRepe = new int[curQ2.getCount()];
                    do {
                        String cArt = curQ2.getString(0).trim();
                        int iPres = (curQ2.getInt(1));
                        cQuery = "SELECT fcArtCodigo, fiArtPrese FROM ARTICULOS " +
                                " WHERE TRIM(fcArtCodigo) = ? " +
                                " AND fiArtPrese =" + iPres;
                        Cursor curArt = db.rawQuery(cQuery, new String[]{cArt});
                        if (!curArt.moveToFirst()) {
                            arrArtRepe[iArr] = cArt;
                            arrPresRepe[iArr] = iPres;
                            cArtNo = cArtNo + "|" + cArt;
                        }
                        iArr = iArr + 1;
                    } while (curQ2.moveToNext());
                }
                curQ2.close();
                String cArti = "";
                int iPrese = 0;
                // The deletes run after the cursor is closed. Each non-null, non-blank entry
                // removes every line of this reload with that code and presentation.
                for (int i = 0; i < arrArtRepe.length; i++) {
                    if (arrArtRepe[i] != null) {
                        cArti = arrArtRepe[i].trim();
                        iPrese = arrPresRepe[i];
                        if (!(cArti.trim().equals(""))) {
                            db.execSQL("DELETE FROM TrasLin WHERE fiTralNum = " + piEmiRecibido + " AND TRIM(fcTralArti) = ?" + " AND fiTralPress = " + iPrese,
                                    new Object[]{cArti.trim()});
                        }
                    }
                }

                // The received file is deleted only after a full parse, so after an exception it
                // stays in place.
                fEnvio.delete();
            // The missing-articles notice does not block, so the caller's next dialog follows at
            // once.
            if (!cArtNo.trim().equals("")){
                DialogoAvisoArtRep("Articulo no existe", "Articulos inexistentes ", cArtNo, false, false, false);
            }
        }
        catch (Exception e) {
            DialogoAviso("Error convirtiendo TXT", "", pcFichRecibe, false, true, false);
        }
        // The refresh runs whether parsing succeeded or failed.
        TesteaTRX();
    }
    /**
     * Uses the same layout and buttons as DialogoAviso, but on customDialogArtRep. A handler is
     * created only for yes/no dialogs, and Aceptar sends no release message; it is called here
     * only as a non-blocking notice.
     */
    public void DialogoAvisoArtRep(String cTitu, String cMensaje,String cMensaje2,  boolean lYesNo, boolean lParada, final boolean lSalida) {
        plYaDialog = true;
        if (lYesNo) {
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialogArtRep = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialogArtRep.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogArtRep.setCancelable(false);
        customDialogArtRep.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = (TextView) customDialogArtRep.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView) customDialogArtRep.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView) customDialogArtRep.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = (LinearLayout) customDialogArtRep.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialogArtRep.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        Button btNo = (Button) customDialogArtRep.findViewById(R.id.btNo);
        Button btSi = (Button) customDialogArtRep.findViewById(R.id.btSi);
        Button btAceptar = (Button) customDialogArtRep.findViewById(R.id.btAceptar);

        btNo.setBackgroundResource(R.drawable.degradado_btnverde);
        btSi.setBackgroundResource(R.drawable.degradado_btnverde);
        btAceptar.setBackgroundResource(R.drawable.degradado_btnverde);


        LinearLayout lyLayout = (LinearLayout) customDialogArtRep.findViewById(R.id.linearLayout2);
        lyLayout.setBackgroundResource(R.drawable.degradado_verde);


        if (!lYesNo) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }
        btNo.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = false;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        btSi.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = true;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialogArtRep.dismiss();
            }
        });
        btAceptar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plYaDialog = false;
                customDialogArtRep.dismiss();
                if (lSalida) {
                    Salida();
                }
            }
        });
        customDialogArtRep.show();
        if (lParada) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }

    /**
     * Opens FrmVPRecarga for the tapped emisor with the selected warehouse, decimal counts and
     * traceability flag. The emisor number is parsed from the label as in the long-press handler.
     * Request code 9 comes back through onActivityResult, which refreshes the screen.
     */
    class ButtonsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Button b = (Button) v;
            String cEmi;
            cEmi = b.getText().toString();
            cEmi = cEmi.trim();
            if (cEmi.trim().contains("*")){
                cEmi = cEmi.substring(0,2);
            }
            int iEmisor = Integer.parseInt(cEmi);

            // The spinner item is a Combo whose code is the three-digit warehouse code, so "004"
            // gives 4.
            oCombo = (Combo) spAlma.getSelectedItem();
            String cAlma = oCombo.getCod();

            int iAlma = StringToInteger(cAlma);
            int iRecarga = 0;

            // States 1 and 5 both mean the emisor has no TrasCab rows, so 0 is passed as the
            // reload number. For any other state, the emisor number itself is the reload.
            if ((arrSituacion[iEmisor] == 1) || (arrSituacion[iEmisor] == 5)) {
                iRecarga = 0;
            }else{
                iRecarga = iEmisor;
            }

            Intent i = new Intent(v.getContext(), FrmVPRecarga.class);
            i.putExtra("Recarga", iRecarga);
            i.putExtra("Almacen", iAlma);
            i.putExtra("Emisor", iEmisor);
            i.putExtra("DOS", "0");
            i.putExtra("DeciCan", piDeciCan);
            i.putExtra("DeciPre", piDeciPre);
            i.putExtra("DeciDto", piDeciDto);
            i.putExtra("DeciPv", piDeciPV);
            i.putExtra("TipoTRZ", pcTipoTRZ);
            i.putExtra("TipRecarga", 2);
            startActivityForResult(i, 9);

        }
    }


    /**
     * Shows the info layout until Salir is pressed.
     */
    public void DialogoInfor() {

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_infocam);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);



        Button  btSalir = (Button) customDialog.findViewById(R.id.btSalir);
        btSalir.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                piOpcion = 0;
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }



    /**
     * Clears the screen state, lists the FTP server in the background and marks arrTRX for every
     * RCMENV file addressed to this licence, empresa and delegacion. onPostExecute then rebuilds
     * the emisor states, the spinner and the buttons from the database. It is started only through
     * TesteaTRX.
     */
    private class TesteaTXT extends AsyncTask<String, Float, Integer> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the listing: the layouts are emptied and both arrays
            // zeroed, so PintaBotones starts from a clean screen.
            piLayout = 0;
            llBotonera.removeAllViews();
            llBotonera2.removeAllViews();
            llBotonera3.removeAllViews();

            for (int x = 0; x < arrSituacion.length; x++) {
                arrSituacion[x] = 0;
            }
            for (int x = 0; x < arrTRX.length; x++) {
                arrTRX[x] = 0;
            }

            dialog.setMessage("Testeando....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();
            piERROR_CODE = 0;
        }

        @Override
        protected Integer doInBackground(String... f_url) {
            FTPClient ftpClient = null;
            try {
                ftpClient = new FTPClient();
                if (plExterna) {
                    int iPortExt = StringToInteger(pcPuertoExt.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()), iPortExt);
                } else {
                    int iPort = StringToInteger(pcPuerto.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttp.trim()), iPort);
                }
                ftpClient.login(pcUser, pcPass);
                ftpClient.changeWorkingDirectory("");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                int reply = ftpClient.getReplyCode();
                // A reply that is not positive, or that lacks "200", ends the listing with code 1
                // and marks nothing.
                if (!FTPReply.isPositiveCompletion(reply)
                        || !(ftpClient.getReplyString().contains("200"))) {
                    piERROR_CODE = 1;
                    return null;
                }

                // With plSD set, an unavailable or read-only external medium ends the listing with
                // code 3 before anything is marked.
                if (plSD) {
                    String estado = Environment.getExternalStorageState();
                    boolean lsdDisponible = false;
                    boolean lsdAccesoEscritura = false;
                    if (estado.equals(Environment.MEDIA_MOUNTED)) {
                        lsdDisponible = true;
                        lsdAccesoEscritura = true;
                    } else if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                        lsdDisponible = true;
                        lsdAccesoEscritura = false;
                    } else {
                        lsdDisponible = false;
                        lsdAccesoEscritura = false;
                    }
                    if (!(lsdDisponible & lsdAccesoEscritura)) {
                        piERROR_CODE = 3;
                        ftpClient.logout();
                        ftpClient.disconnect();
                        return null;
                    }
                }


                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

                // Both branches apply the same filter. A matching name has exactly 20 characters:
                // 0-5 the RCMENV prefix, 6-8 licence, 9-10 emisor, 11-13 empresa, 14-15 delegacion
                // and 17-19 "TXT" or "txt". For "RCMENV1230500102.TXT" with licence "123", empresa
                // "001" and delegacion "02", arrTRX[5] is set; a non-numeric emisor part marks
                // index 0.
                if (plSD) {
                    FTPFile[] Yafiles = ftpClient.listFiles();
                    for (int i = 0, y = Yafiles.length; i < y; i++) {
                        FTPFile jaFile = Yafiles[i];

                        String cArchivoROBOT = jaFile.getName().trim();
                        int icaracteres = 0;
                        icaracteres = cArchivoROBOT.length();
                        if (icaracteres == 20) {
                            if (cArchivoROBOT.substring(0, 6).trim().equals(pcFicheroBUS)) {   /// acoto el fichero
                                if (cArchivoROBOT.substring(17, 20).trim().equals("TXT") || (cArchivoROBOT.substring(17, 20).trim().equals("txt"))) {    ///// cojo los terminados en .txt
                                    if ((cArchivoROBOT.substring(6, 9).trim().equals(pcShLicencia))
                                            && (cArchivoROBOT.substring(11, 14).trim().equals(pcShEmpresa))
                                            && (cArchivoROBOT.substring(14, 16).trim().equals(pcShDelegacion))) {     ///// empresa delegacion
                                        arrTRX[StringToInteger(cArchivoROBOT.substring(9, 11))] = 1;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // En el movil
                    FTPFile[] Yafiles = ftpClient.listFiles();
                    for (int i = 0, y = Yafiles.length; i < y; i++) {
                        FTPFile jaFile = Yafiles[i];
                        String cArchivoROBOT = jaFile.getName().trim();
                        int icaracteres = 0;
                        icaracteres = cArchivoROBOT.length();
                        if (icaracteres == 20) {
                            if (cArchivoROBOT.substring(0, 6).trim().equals(pcFicheroBUS)) {   /// acoto el fichero
                                if (cArchivoROBOT.substring(17, 20).trim().equals("TXT") ||
                                        (cArchivoROBOT.substring(17, 20).trim().equals("txt"))) {    ///// cojo los terminados en .txt
                                    if (cArchivoROBOT.substring(6, 9).trim().equals(pcShLicencia)
                                            && cArchivoROBOT.substring(11, 14).trim().equals(pcShEmpresa)
                                            && cArchivoROBOT.substring(14, 16).trim().equals(pcShDelegacion)) { ///// empresa delegacion
                                        arrTRX[StringToInteger(cArchivoROBOT.substring(9, 11))] = 1;
                                    }
                                }
                            }
                        }
                    }
                }
                ftpClient.logout();
                ftpClient.disconnect();

            } catch (SocketException e) {
                Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
                piERROR_CODE = 4;
                return null;
            } catch (UnknownHostException e) {
                Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
                piERROR_CODE = 5;
                return null;
            } catch (IOException e) {
                Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
                piERROR_CODE = 6;
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                piERROR_CODE = 7;
                return null;
            }


            return null;
        }

        private void publishProgress(int progress) {
            dialog.setProgress(progress);
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Integer integer) {
            // Errors only raise a toast, and the rebuild below runs in every case. After a failed
            // listing, arrTRX holds only the marks set before the failure.
            String cMensa = "";
            dialog.dismiss();
            switch (piERROR_CODE) {
                case 1:
                    cMensa = "FTP no contesta!";
                    break;
                case 2:
                    cMensa = "Fichero no existe en dispositivo!";
                    break;
                case 3:
                    cMensa = "SD no disponible!";
                    break;
                case 4:
                    cMensa = "Socket Exception!";
                    break;
                case 5:
                    cMensa = "UnknownHostException!";
                    break;
                case 6:
                    cMensa = "IO Exception!";
                    break;
                case 7:
                    cMensa = "Trace Exception!";
                    break;
                case 999:
                    cMensa = "Actualizacion pendiente en servidor";
                    break;
            }
            if (cMensa.trim() == "") {
                cMensa = "";
            }
            if (!cMensa.trim().equals("")) {
                Toast.makeText(getApplicationContext(), "TesteaTXT - " + cMensa, Toast.LENGTH_LONG).show();
            }

            // The order matters. CargaEmisores reads arrTRX to choose state 5, PintaBotones needs
            // the states and send flags it fills, and the spinner must be loaded before a button
            // tap reads its selection.
            CargaEmisores();

            CargaSpALM();

            PintaBotones();

        }

    }

}
