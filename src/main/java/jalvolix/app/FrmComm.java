/*
 * Runs the communications screen: it opens the local SQLite database named from the FrmStart
 * settings, reads the Generales record and stores the next step in piAccion (1 or 2 receive the
 * database by FTP, 3 write pending tables to a fixed-width text file, 4 upload that file). Acciona
 * starts the step. The FTP tasks report through piERROR_CODE and the plOk flags, which their
 * onPostExecute turns into messages. AvisoVOLVER blocks its caller by running a nested Looper
 * until OK is pressed. The copiaGD and envObli extras chain generation, upload and closing without
 * user input.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jalvolix.WeService.WSEnviaFichero;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorNuevoCli;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.bbdd.GestorPenCobro;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PenCobro;
import jalvolix.zoom.AlbumStorageDirFactory;
import jalvolix.zoom.FroyoAlbumDirFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Communications screen. It decides whether to receive the database, generate the file to send, or
 * send an already generated one, and can also run automatically for Drive copies or forced sends.
 *
 * Activity that turns the pending local SQLite tables into one outgoing text file. In copy mode it
 * also uploads that file. It is the WSEnviaFichero.AsyncResponse delegate, so the upload result
 * comes back to this activity.
 *
 * Communication screen that checks the local SQLite tables for pending data, keeps dated copies of
 * the send file and clears sent data.
 *
 * Communications screen with blocking dialogs and pre-send checks on the local database, pending
 * photos and signatures.
 */
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {

    /**
     * Request code sent by signIn and matched in onActivityResult. A successful account shows the
     * progress dialog dialog2; a failed sign-in closes the screen.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Same value as the request code onWiffi uses for the Wi-Fi settings panel. A result with code
     * 2 therefore passes through this empty case and then reaches the estadoWifi refresh at the
     * end of onActivityResult.
     */
    private static final int REQUEST_CODE_CREATOR = 2;
    private static final int REQUEST_CODE_SIGN_IN = 0;
    private static final String TAG = "tagapp";

    /**
     * Every AvisoVOLVER call reassigns btOK to the OK button of the dialog it just built. btAccion
     * and btnOK both end in Acciona, but only btAccion goes through the plYaAccion guard, so btnOK
     * can start an action while one is already running.
     */
    Button btOK,btAccion,btnFotoCli,btnFirmas,btnCancelar,btnOK;
    /**
     * Shared by all FTP tasks. Each onPreExecute sets it up again as a 0–100 horizontal bar and
     * each onPostExecute dismisses it, so two tasks running together would drive the same bar.
     */
    ProgressDialog dialog;
    TextView lblAccion,lblMensa;
    /**
     * The step chosen by Primero or TestAccion and run by Acciona: 0 means none yet, 1 means no
     * database, 2 means receive again (unreadable Generales or nothing to send), 3 means export
     * pending data, 4 means a generated file is waiting to be sent. The "GENERADO" dialog action
     * also sets it to 4.
     */
    private Integer piAccion;
    /**
     * btAccion sets this before calling Acciona, and a second tap only clears it. Generation and
     * every FTP task set it back to false when they end or fail, so the next tap works again.
     */
    private boolean plYaAccion = false;
    /**
     * Only RecibeFichero reads this to choose the external address. The send tasks read chkIP
     * directly, so the checkbox listener and the menu toggle keep the two in step.
     */
    private boolean plExterna = false;
    /**
     * Copied from FrmStart.lshSdBD. When true, each FTP task checks the external storage state and
     * stops with code 3 unless storage is mounted read/write. When false, storage is taken as
     * usable.
     */
    private boolean plSD = false;
    /**
     * ExisteBD re-reads the connection values from FrmStart and trims them. pcNombreBD is the
     * database file name both on the server and under MiBaseDeDatos. Primero builds the pcFich
     * names from the preferences, adding a "Copia" prefix in Drive-copy mode. pcMenERR holds the
     * last exception text.
     */
    private String pcNombreBD,pcUser,pcPass,pcHttp,pcHttpEX,pcMenERR,pcDonde,pcPuerto,pcPuertoExt,pcNomFicCop,pcFichEnvioPDA,pcFichActuPC,pcFichErrPC,pcFichErrPCmayu;
    /**
     * Selects the external address and port for the send tasks. plEnvAuto switches it on. The menu
     * item with id 3 flips it and saves the choice under "ipEXTER".
     */
    CheckBox chkIP;
    // 1= Error reply
    // 2= Error, el fichero solicitado no existe
    // 3= Error en SD NO DISPONIBLE
    // 4= Error de conexión
    // 5= Error .. host desconocido
    // 6= Error Stream ..E/S
    // 7= OTRO Error
    // 8= Fichero no existe
    // 998= La base de datos ya está en el servidor
    // 999= Hay ficheros pendientes en el servidor
    private Integer piERROR_CODE = 0,piRecaERR = 0;
    /**
     * plOkRecibido and plOkEnviado carry the result of the last transfer into onPostExecute.
     * plHayInventario is set as a side effect of DatosEnviar(6) and switches ConvertirBDTXT to the
     * inventory layout. plINVCEN marks the central-store inventory headers.
     */
    private Boolean plOkRecibido = false,plOkEnviado = false,plHayInventario=false,plINVCEN=false;
    public Context mContext;
    /**
     * Store number written into the Invcent and InvcTRZ headers. It is 1 unless the Plus character
     * at index 9 is "1"; then the store from Generales is used.
     */
    private int piAlmaCentral;
    /**
     * Primero sets this when the Plus character at index 9 is "2". In this mode only recharges
     * whose lines are all prepared, as recorded in iOKRecargas, are exported and then deleted.
     */
    private Boolean plSOLORECA=false;
    /**
     * TestFotosCli and TestFotosFirma fill these lists. The upload tasks and delete helpers reuse
     * them, so those must only run after the matching test has filled the array.
     */
    private File[] pListFotosCli,pListFirmas;
    /**
     * testeaFecha stores its result here at start-up. When true, a warning about documents with
     * differing dates appears after a successful generation.
     */
    private boolean plDifFeDoc;
    /**
     * Number of the last copy sent, read from "copiaSrv". leeParametros wraps 10 to 0, so the next
     * copy number, this value plus one, always falls between 1 and 10.
     */
    private int piUltimaCopia;
    private final int piCodResp=1;
    /**
     * Set when the FTP login replies 530. Only RecibeFichero turns it into a message, and there it
     * replaces any other error text.
     */
    private Boolean plErrloggin=false;
    /**
     * AbrirBD opens this once. Every query and all Gestor helpers share it. CopiarAlmacenes closes
     * and reopens it, and Salida closes it.
     */
    private SQLiteDatabase db;
    /**
     * Set when generation or table clearing fails. BorraFichPDA reads it to skip the store copy
     * and to choose the text about the deleted file.
     */
    private boolean plERROR;
    /**
     * Answer of the last yes/no dialog. The button handlers write it before they release the
     * nested Looper that keeps the caller waiting.
     */
    private boolean plResul;
    // Nombre del fichero de envio
    private File fEnvio;

    /**
     * Licence, issuer, company and branch from the "parametros" preferences. They build the send
     * file names and, in COPIAEnviadoII, the dated copy names. pcShURLMDI is the web-service
     * address for Drive-copy uploads.
     */
    private String pcShEmpresa,pcShEmisor,pcShLicencia,pcShDelegacion,pcShURL,pcShURLMDI,pcXXNombreBD;

    /**
     * Created by the first AbrirBD call and closed together with db in Salida and in
     * CopiarAlmacenes.
     */
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    /**
     * The single Generales record. Its fixed-position flag strings (Plus, Fun, Varios, cVar2) and
     * decimal settings shape the export, so CargaGenerales must succeed before ConvertirBDTXT
     * runs.
     */
    private General oGeneral;
    private GestorOrdRutas gestorORDRUTAS;
    private GestorNuevoCli gestorNuevoCli;
    /**
     * Pending-collection row read for each exported payment, so that its outstanding balance can
     * be reduced by the amount collected.
     */
    private PenCobro oPCobro;
    private GestorPenCobro gestorPENCOB;
    /**
     * Progress dialog for the Drive upload. It is shown after sign-in succeeds and dismissed by
     * subirarchivo.
     */
    ProgressDialog dialog2;

    /**
     * Assigned in leeParametros, which Primero calls from onCreate. The menu toggle and the tasks
     * write through it, so they depend on Primero having run first.
     */
    SharedPreferences prefe;
    /**
     * customDialog holds the latest AvisoVOLVER or DialogoAviso dialog. customDialog2 holds the
     * date warning so the unattended path can dismiss it before it goes on.
     */
    private Dialog customDialog = null;
    private Dialog customDialog2 = null;
    /**
     * Release handler for DialogoAviso. It is only created when that dialog shows Yes/No buttons.
     */
    private Handler handler = null;

    /**
     * Drive API client used by subirarchivo and retrieveAllFiles. The next three fields hold the
     * Google sign-in and Drive resource clients.
     */
    Drive googleDriveService;
    private DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * pcTipoTRZ is the Fun character at index 12; "0" switches off the traceability checks before
     * generation. pcObliTRZ comes from Generales and is used when an article has no setting of its
     * own in ArtiTRZ.
     */
    private String pcTipoTRZ="0",pcObliTRZ="10000";
    /**
     * Indexed by transfer number. When plSOLORECA is set, only transfers whose entry is non-zero
     * are exported. A transfer number at or beyond the array length throws, and generation then
     * ends through the outer catch.
     *
     * Indexed directly by recharge number (fiTralNum); a value of 1 marks that recharge as one to
     * check in AcumDifeTRZ.
     */
    private int[] iOKRecargas=new int[99];
    /**
     * plCopiasGD comes from the "copiaGD" extra and plEnvAuto from "envObli". Both default to
     * false; plCopiasGD is also false when there are no extras at all.
     */
    private boolean plCopiasGD=false,plEnvAuto=false;

    /**
     * Builds the screen, loads and checks the connection values, then lets Primero choose the
     * step. In Drive-copy mode the step runs at once with the buttons hidden. In forced-send mode
     * chkIP is switched on and a tap on btAccion is simulated. Primero must run before testeaFecha
     * and any automatic step, because it opens the database and sets fEnvio and the file names.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_comm);
        setTitle("Comunicaciones");

        // Created here because every AsyncTask touches them in onPreExecute without checking for
        // null.
        dialog = new ProgressDialog(this);
        dialog2 = new ProgressDialog(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        chkIP = (CheckBox) findViewById(R.id.checkBox1);
        lblAccion = (TextView) findViewById(R.id.textView1);
        lblMensa = (TextView) findViewById(R.id.textView2);
        btAccion=(Button) findViewById(R.id.button1);
        btnFotoCli=(Button) findViewById(R.id.button2);
        btnFirmas=(Button) findViewById(R.id.button3);
        btnCancelar=(Button) findViewById(R.id.btnCancelar);
        btnOK=(Button) findViewById(R.id.btnOK);

        mContext=getApplicationContext();

        // Both names come from the same four FrmStart values. EnviaFichero only compares the XX
        // variant against the server listing; finding it there gives code 998.
        pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);
        pcXXNombreBD=MdShared.FormaNombreBDXX(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);
        pcUser=FrmStart.cshUsuario.trim();
        pcPass=FrmStart.cshPassword.trim();
        pcHttp=FrmStart.cshHttp.trim();
        pcHttpEX=FrmStart.cshExterna.trim();
        pcPuerto=FrmStart.cshPuerto.trim();
        pcPuertoExt=FrmStart.cshPuertoExt.trim();
        plSD=FrmStart.lshSdBD;

        // Without extras the screen runs interactively, and plEnvAuto keeps its false default.
        Bundle b = getIntent().getExtras();
        if (b!=null) {
            plCopiasGD=b.getBoolean("copiaGD");
            plEnvAuto=b.getBoolean("envObli");
        } else {
            plCopiasGD=false;
        }

        // finish only schedules the close. The rest of onCreate still runs after each toast,
        // including Primero and any automatic step.
        if (pcUser.trim().isEmpty()) {
            Toast.makeText(this, "Debe introducir Usuario", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (pcPass.trim().isEmpty()) {
            Toast.makeText(this, "Debe introducir clave acceso", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (pcHttp.trim().isEmpty()) {
            Toast.makeText(this, "Debe introducir Direccion IP", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (pcHttpEX.trim().isEmpty()) {
            Toast.makeText(this, "Debe introducir Direccion IP Externa", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Runs the current step directly, without the plYaAccion guard that btAccion uses.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Acciona();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salida();
            }
        });

        // The first tap sets the guard and runs the step; a tap while the guard is set only clears
        // it. Tasks and generation clear the guard when they end, so the next tap runs again.
        btAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(plYaAccion==false) {
                    plYaAccion=true;
                    Acciona();
                } else {
                    plYaAccion=false;
                }
            }
        });

        // The photo and signature buttons start their uploads at once. The lists they send were
        // filled by TestFotosCli and TestFotosFirma inside TestAccion.
        btnFotoCli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EnviaFotosCli().execute();
            }
        });
        // Hidden here. TestAccion shows it again when photos of new clients are found.
        btnFotoCli.setVisibility(View.GONE);

        btnFirmas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EnviaFirma().execute();
            }
        });


        Primero();
        // Unattended Drive copy. With pending data piAccion is 3, so Acciona generates the file
        // and uploads it as a copy; the upload's completion callback closes the screen.
        if (plCopiasGD) {
            btAccion.setVisibility(View.GONE);
            btnFotoCli.setVisibility(View.GONE);
            btnFirmas.setVisibility(View.GONE);
            Acciona();
        }

        // Needs the database that Primero opened. With no database it returns false and no warning
        // appears later.
        plDifFeDoc=testeaFecha();

        // plExterna mirrors the checkbox because RecibeFichero reads the flag rather than the
        // view.
        chkIP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked==true) {
                    plExterna=true;
                } else {
                    plExterna=false;
                }
            }
        });

        // Forced send: the external address is chosen and btAccion is clicked, so plYaAccion turns
        // true and Acciona starts whatever step Primero picked.
        if (plEnvAuto==true) {
            chkIP.setChecked(true);
            plExterna=true;
            btAccion.performClick();
        }
    }

    /**
     * Back goes through Salida, like the Cancel button, so the database is closed and RESULT_OK is
     * returned to the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Comprobamos si se ha pulsado la tecla Atrás.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Salimos.
            Salida();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private Menu myMenu;

    /**
     * Items are later reached by position: 0 and 1 are the Wi-Fi on/off pair that estadoWifi shows
     * one at a time, 2 is the resend entry (id 2) and 3 is the address toggle (id 3).
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wifion, menu);
        getMenuInflater().inflate(R.menu.wifi, menu);
        menu.add(0,2,0,"Reenvio fichero");
        menu.getItem(2).setEnabled(true);
        menu.add(0,3,0,"IP EXTERNA");
        menu.getItem(3).setEnabled(true);
        myMenu=menu;
        estadoWifi();
        TestMENU();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps the resend entry enabled. A failure here is only reported with a long toast.
     */
    private void TestMENU() {
        try {
            if (myMenu!=null) {
                myMenu.getItem(2).setEnabled(true);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error al cargar menu "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Id 2 opens the resend screen. Both Wi-Fi items call onWiffi, which flips whatever state is
     * current. Id 3 flips chkIP, relabels the item with the address it would switch to next, and
     * saves the choice under "ipEXTER" for leeParametros.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                LanzarReenvio();
                return true;
            case R.id.wifioff:
                onWiffi();
                return true;
            case R.id.wifion:
                onWiffi();
                return true;
            case 3:
                if (chkIP.isChecked()) {
                    chkIP.setChecked(false);
                    item.setTitle("IP EXTERNA");
                    prefe.edit().putBoolean("ipEXTER",false).commit();
                } else {
                    chkIP.setChecked(true);
                    item.setTitle("IP INTERNA");
                    prefe.edit().putBoolean("ipEXTER",true).commit();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows only the menu item that fits the current Wi-Fi state and returns true when Wi-Fi is
     * on. It uses myMenu, so it may only be called after onCreateOptionsMenu has stored the menu.
     */
    private boolean estadoWifi () {

        WifiManager wifi;
        wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "SSIDName";
        wc.preSharedKey  = "password";
        wc.hiddenSSID = true;
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        if (wifi.isWifiEnabled()) {
            myMenu.getItem(1).setVisible(false);
            myMenu.getItem(0).setVisible(true);
            return true;
        } else {
            myMenu.getItem(0).setVisible(false);
            myMenu.getItem(1).setVisible(true);
            return false;
        }
    }

    /**
     * On Android Q and later the system Wi-Fi panel opens with request code 2, and
     * onActivityResult refreshes the menu when it closes. On older versions the state is switched
     * directly and the menu updated here.
     */
    private void onWiffi() {
        try {
            WifiManager wifi;
            wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiConfiguration wc = new WifiConfiguration();
            wc.SSID = "SSIDName";
            wc.preSharedKey = "password";
            wc.hiddenSSID = true;
            wc.status = WifiConfiguration.Status.ENABLED;
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            if (wifi.isWifiEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                    startActivityForResult(panelIntent, 2);
                } else {
                    wifi.setWifiEnabled(false);
                    Toast.makeText(FrmComm.this, "Wifi Apagado", Toast.LENGTH_SHORT).show();
                    myMenu.getItem(0).setVisible(false);
                    myMenu.getItem(1).setVisible(true);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                    startActivityForResult(panelIntent, 2);
                } else {
                    wifi.setWifiEnabled(true);
                    Toast.makeText(FrmComm.this, "Wifi Encendido", Toast.LENGTH_SHORT).show();
                    myMenu.getItem(0).setVisible(true);
                    myMenu.getItem(1).setVisible(false);
                }
            }
        } catch (Exception e) {
            Toast.makeText(FrmComm.this, "Error al comprobar wifi", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Uses request code 1. A RESULT_OK from the resend screen closes this screen through Salida.
     */
    private void LanzarReenvio() {
        Intent i = new Intent(this,FrmReenvio.class);
        startActivityForResult(i, 1);
    }

    /**
     * Handles sign-in results by request code. Two plain checks then run for every result: code 1
     * with RESULT_OK leaves the screen, and code 2 re-reads the Wi-Fi state after the settings
     * panel closes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case RC_SIGN_IN:
                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(intent);
                getAccountTask
                        .addOnSuccessListener(this,
                                new OnSuccessListener<GoogleSignInAccount>() {
                                    @Override
                                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                                        dialog2.setTitle("Guardando informacion....");
                                        dialog2.setMessage("Subiendo copia al Drive.......");
                                        dialog2.setCancelable(false);
                                        dialog2.setIndeterminate(true);
                                        dialog2.show();
                                    }
                                })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Sign in failed: close the screen
                                finish();
                            }
                        });
                break;
            case REQUEST_CODE_CREATOR:
                break;
        }
        if (requestCode==1 && resultCode==Activity.RESULT_OK) {
            Salida();
        }
        if (requestCode==2) {
            estadoWifi();
        }
    }

    /**
     * Chooses the step. With no database file, or one that cannot be opened, piAccion is 1. With
     * an unreadable Generales record it is 2. Otherwise Primero builds the file names and
     * traceability settings and TestAccion decides between 2, 3 and 4. chkIP stays visible on
     * every receive path so the user can pick the external address.
     */
    private void Primero() {
        piAccion=0;
        chkIP.setVisibility(View.VISIBLE);
        chkIP.setChecked(false);
        leeParametros();
        if (ExisteBD()==true) {
            if (AbrirBD()==true) {
                CargaGestores();
                if (CargaGenerales()==true)  {
                    // Example: a Plus string whose character at index 9 is "2" turns on
                    // recharge-only mode. Plus needs at least ten characters, or substring throws.
                    if (oGeneral.getPlus().substring(9,10).trim().equals("2")) {
                        plSOLORECA=true;
                    }
                    // All four names share the suffix from MdShared.FormaNomFICH. TLXREC is the
                    // name this device uploads, ACXREC the name the server copy gets after a
                    // successful upload, and the ERROR names block a new send when they are
                    // present on the server.
                    pcFichEnvioPDA = "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
                    if (plCopiasGD) {
                        pcFichEnvioPDA = "Copia" + pcFichEnvioPDA;
                    }
                    pcFichActuPC = "ACXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
                    if (plCopiasGD) {
                        pcFichActuPC = "Copia" + pcFichActuPC;
                    }
                    pcFichErrPC = "ERROR" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
                    if (plCopiasGD) {
                        pcFichErrPC = "Copia" + pcFichErrPC;
                    }
                    pcFichErrPCmayu = "ERROR" + MdShared.FormaNomFICHmayu(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
                    if (plCopiasGD) {
                        pcFichErrPCmayu = "Copia" + pcFichErrPCmayu;
                    }

                    // Read before TestAccion because ConvertirBDTXT uses pcTipoTRZ to decide
                    // whether the lot checks and the open-document check can stop generation.
                    pcTipoTRZ=oGeneral.getFun().substring(12,13);
                    pcObliTRZ=oGeneral.getTrzObli();
                    TestAccion();
                } else {
                    chkIP.setVisibility(View.VISIBLE);
                    lblAccion.setText("RECIBIR BD");
                    lblMensa.setText("(ERROR en tabla GENERALES)");
                    piAccion=2;
                }
            } else {
                chkIP.setVisibility(View.VISIBLE);
                lblAccion.setText("RECIBIR BD");
                lblMensa.setText("(No existe BD)");
                piAccion=1;
            }
        } else {
            chkIP.setVisibility(View.VISIBLE);
            lblAccion.setText("RECIBIR BD");
            lblMensa.setText("(No existe BD)");
            piAccion=1;
        }
        Segundo();
    }

    private void Segundo() {
    }

    /**
     * Runs the chosen step. For 1 and 2 a download is refused while recharges still have
     * unprepared lines (recharge-only mode) or, for the licence "DRT", while Precarga has rows;
     * the warning then closes the screen. Step 3 generates the file on the main thread and step 4
     * uploads it in the background.
     */
    private void Acciona() {
        if (piAccion==1) {

            if (plSOLORECA) {
                if (RecargasNOPreparadas()) {
                    AvisoVOLVER("Recibe Fichero","Recargas pendientes de preparar","","EXIT");
                } else {
                    new RecibeFichero().execute();
                }
            } else if (pcShLicencia.trim().equals("DRT")) {
                if (PrecargaPendiente()) {
                    AvisoVOLVER("Precarga Existente","Precarga pendiente de preparar","","EXIT");
                } else {
                    new RecibeFichero().execute();
                }
            } else {
                new RecibeFichero().execute();
            }

        } else if (piAccion==2) {

            if (plSOLORECA) {
                if (RecargasNOPreparadas()) {
                    AvisoVOLVER("Recibe Fichero","Recargas pendientes de preparar","","EXIT");
                } else {
                    new RecibeFichero().execute();
                }
            } else if (pcShLicencia.trim().equals("DRT")) {
                if (PrecargaPendiente()) {
                    AvisoVOLVER("Precarga Existente","Precarga pendiente de preparar","","EXIT");
                } else {
                    new RecibeFichero().execute();
                }
            } else {
                new RecibeFichero().execute();
            }

        } else if (piAccion==3) {
            ConvertirBDTXT();
        } else if (piAccion==4) {
            new EnviaFichero().execute();
        }
    }

    /**
     * Decides what the screen offers next. A send file already on disk wins (step 4). Otherwise
     * the DatosEnviar checks run in order and stop at the first table with rows, so later checks
     * and their side effects run only when earlier ones find nothing. Example: with rows in
     * PedidosCab, DatosEnviar(6) never runs and plHayInventario stays false.
     */
    private void TestAccion() {
        boolean lParar=false;
        // ExisteFicheroPDA also sets fEnvio, which ConvertirBDTXT and the send tasks rely on. In
        // Drive-copy mode an old file is deleted first, so this returns 0 and fresh data is
        // generated.
        if (ExisteFicheroPDA()==1) {
            chkIP.setVisibility(View.VISIBLE);
            lblAccion.setText("ENVIAR FICHERO A PC");
            lblMensa.setText("(Fichero generado pendiente de envio)");
            piAccion=4;
        }  else if (DatosEnviar(1)==true || DatosEnviar(2)==true || DatosEnviar(3)==true ||
                    DatosEnviar(4)==true || DatosEnviar(6)==true || DatosEnviar(7)==true ||
                    DatosEnviar(8)==true || DatosEnviar(9)==true || DatosEnviar(10)==true ||
                    DatosEnviar(11)==true || DatosEnviar(12)==true || DatosEnviar(13)==true ||
                    DatosEnviar(14)==true || DatosEnviar(16)==true || DatosEnviar(17)==true ) {
            // Fun character 17 set to "1" enables circulation notes. If one is still open,
            // generation is refused and the screen closes when the dialog is accepted.
            if (oGeneral.getFun().substring(17,18).trim().equals("1") &&  AlbCirAbierto().trim().equals("")==false) {
                lParar=true;
            }
            if (lParar==false) {
                chkIP.setVisibility(View.GONE);
                chkIP.setChecked(false);
                lblAccion.setText("GENERAR FICHERO A ENVIAR");
                if (plHayInventario==true) {
                    lblMensa.setText("(Entrada de inventario recogida)");
                } else {
                    lblMensa.setText("(Documentos recogidos)");
                }
                // Imported orders (table 15) do not count as data to send. They only raise a
                // non-blocking warning, which is skipped in Drive-copy mode.
                if (DatosEnviar(15)==true && plCopiasGD==false) {
                    Aviso("Existen pedidos importados pendientes");
                }
                piAccion=3;
            } else {
                AvisoVOLVER("Albar\u00e1n pendiente","Albar\u00e1n de circulaci\u00f3n abierto","","EXIT");
            }

        } else {
            chkIP.setVisibility(View.VISIBLE);
            lblAccion.setText("RECIBIR BD");
            lblMensa.setText("(Renovar datos BD)");
            piAccion=2;
        }
        // These checks run whatever step was chosen, and they also fill the photo and signature
        // lists that the upload tasks use.
        if (TestFotosCli()) {
            btnFotoCli.setVisibility(View.VISIBLE);
            chkIP.setVisibility(View.VISIBLE);
        }
        if (TestFotosFirma()) {
            btnFirmas.setVisibility(View.VISIBLE);
            chkIP.setVisibility(View.VISIBLE);
        }
    }

    // Codigo del albaran de circulacion abierto, o "" si no hay ninguno
    private String AlbCirAbierto() {
        String cRes="";
        try {
            // Only the first open note is returned; an empty result means none is open. A query
            // failure also yields "" after a toast, so it does not block generation.
            String cQuery="SELECT AlbCirCab.fcAbcCod, AlbCirCab.fcAbcFecha FROM AlbCirCab WHERE AlbCirCab.fcAbcAbierta = '1'";
            Cursor rdr1=db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                cRes=rdr1.getString(0);
            }
            rdr1.close();
        } catch (Exception e) {
            Toast.makeText(this, "AlbCirAbierto()"+e.getMessage(), Toast.LENGTH_LONG).show();
            cRes="";
        }
        return cRes;
    }

    /**
     * Re-reads the connection settings from FrmStart before checking, so each call also refreshes
     * pcNombreBD and the server values. The file is looked for in MiBaseDeDatos under the app's
     * external files folder, the same folder RecibeFichero writes to.
     */
    private boolean ExisteBD() {
        boolean lExiste=false;

        pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);
        pcUser=FrmStart.cshUsuario.trim();
        pcPass=FrmStart.cshPassword.trim();
        pcHttp=FrmStart.cshHttp.trim();
        pcHttpEX=FrmStart.cshExterna.trim();
        pcPuerto=FrmStart.cshPuerto.trim();
        pcPuertoExt=FrmStart.cshPuertoExt.trim();
        plSD=FrmStart.lshSdBD;

        String DB_NAME=pcNombreBD;
        File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
        File file = new File(dir, DB_NAME);
        if (file.exists()) {
            lExiste = true;
        }
        return lExiste;
    }

    /**
     * Writes every pending table to fEnvio as fixed-width text: one "***" section header per table
     * and one CRLF-ended record per row. Outside copy mode it then clears the exported data.
     * Traceability sums and open documents are checked first. It runs on the main thread and needs
     * fEnvio, db and oGeneral from Primero; in copy mode it hands the file to WSEnviaFichero
     * instead of clearing tables.
     */
    private void ConvertirBDTXT()
    {
        int iNum;
        String cQuery;
        float dDEBE;
        float dHABER;
        float dResto;
        float dCobrado;
        String cSW;
        Cursor rdr;
        Cursor rdrTrz;
        Cursor rdrOrd;
        int iDuracion;
        String cDato;
        String cDato1;
        String cDato2;
        String cDato3;
        String cDato4;
        String cDato5;
        String cDato6;
        String cDato7;
        String cDocum;
        String cCoeCla;
        String cOfeCla;
        String cPrECla;
        String cFecVto;
        String cSS;
        int iHasta;
        boolean lOk;


        // Each record ends with CR LF, whatever the platform line separator is.
        cSS = "\r\n";

        boolean lRes;
        boolean lHay;
        lRes = true;
        lHay = false;

        // Each check below may set lRes to false. Later checks still run, so several blocking
        // dialogs can follow one another; writing starts only when all checks have passed.
        piRecaERR = 0;
        try {
            // Runs only with pending recharges and traceability switched on. In recharge-only mode
            // DatosEnviar(4) also refills iOKRecargas, which AcumDifeTRZ and the export filters
            // need. Example: piRecaERR 7 is shown as RECARGA(007).
            if (DatosEnviar(4)) {
                if (!pcTipoTRZ.trim().equals("0")) {
                    if (AcumDifeTRZ("1")) {
                        lRes = false;
                        plYaAccion = false;
                        AvisoVOLVER("Generar fichero a enviar", "Diferencias trazabilidad RECARGA(" + String.format(Locale.getDefault(), "%03d", piRecaERR) + ")", "", "EXIT");
                    }
                }
            }
        } catch (Exception e) {
            lRes = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad RECARGAS", "", "EXIT");
        }
        try {
            if (DatosEnviar(7)) {
                if (!pcTipoTRZ.trim().equals("0")) {
                    if (AcumDifeTRZ("2")) {
                        lRes = false;
                        plYaAccion = false;
                        AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
                    }
                }
            }
        } catch (Exception e) {
            lRes = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
        }
        // Comprobar abiertos
        try {
            // TestAbiertos always runs, but its result only blocks generation when pcTipoTRZ is
            // not "0".
            if (TestAbiertos()) {
                if (!pcTipoTRZ.trim().equals("0")) {
                    lRes = false;
                    plYaAccion = false;
                    AvisoVOLVER("Generar fichero a enviar", "Existen documentos ABIERTOS", "", "EXIT");
                }
            }
        } catch (Exception e) {
            lRes = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
        }
        // createNewFile returns false when the file already exists, so generation stops with a
        // message instead of appending to an old file.
        boolean lCrear = false;
        if (lRes) {
            try {
                lCrear = fEnvio.createNewFile();
                plYaAccion = false;
            } catch (IOException ee) {
                lRes = false;
                plYaAccion = false;
                AvisoVOLVER("Generar fichero a enviar", ee.getMessage(), "", "EXIT");
            }

        }
        if (lRes) {
            if (!lCrear) {
                lRes = false;
                plYaAccion = false;
                AvisoVOLVER("Generar fichero a enviar", "No ha creado fichero " + fEnvio.getPath(), "", "EXIT");
            }
        }
        // pcNomFicCop records the name for the copy upload and subirarchivo. The writer chain is
        // FileWriter, BufferedWriter, PrintWriter, and only the outer FileWriter is closed in the
        // error path.
        if (lRes) {
            FileWriter w = null;
            try {
                pcNomFicCop = pcFichEnvioPDA;
                w = new FileWriter(fEnvio);
                BufferedWriter bw = new BufferedWriter(w);
                PrintWriter wr = new PrintWriter(bw);
                // Plus character 9: "1" means a central-store inventory, so the store from
                // Generales goes into the headers; "2" (recharge-only) changes nothing here.
                piAlmaCentral = 1;
                if (oGeneral.getPlus().substring(9, 10).trim().equals("1")) {
                    plINVCEN = true;
                    piAlmaCentral = oGeneral.getAlm();
                } else {
                    if (oGeneral.getPlus().substring(9, 10).trim().equals("2")) {
                    }
                }

                // The file always starts with the Generales header and one record, then either the
                // inventory sections or the document sections, and always ends with the ***Final
                // trailer.
                wr.write("***Generales" + cSS);
                // Example: SelCli "3", agent 7 and year 24 give "3" followed by "007" and "024",
                // that is "3007024". %03d pads with zeros to at least three digits.
                cDato = MdShared.LPAD(oGeneral.getSelCli(), 1) + String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) + String.format(Locale.getDefault(), "%03d", oGeneral.getEje());
                wr.write(cDato + cSS);
                // Inventory data replaces the document sections. When plHayInventario is set, only
                // the inventory and its lots are written and the file goes straight to the
                // trailer.
                if (plHayInventario) {
                    if (plINVCEN) {
                        wr.write("***Invcent" + String.format(Locale.getDefault(), "%03d", piAlmaCentral) + cSS);
                    } else {
                        wr.write("***Inventario" + cSS);
                    }
                    // Only lines with fiSiInven = 1 are exported, although BorrarTablas later
                    // empties the whole table.
                    cQuery = "SELECT * FROM Inventa where fiSiInven = 1";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDato = MdShared.LPAD(rdr.getString(1), 15);
                            cDato = cDato + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato = cDato + MdShared.DASENV(rdr.getFloat(3), 0);
                            cDato = cDato + MdShared.DASENV(rdr.getFloat(4), oGeneral.getDeciCan());
                            cDato = cDato + MdShared.LPAD(rdr.getString(5), 10);
                            wr.write(cDato + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // Lots are sent only when traceability is on. The header also depends on
                    // plINVCEN, with the store number added in the central case.
                    if (!oGeneral.getFun().substring(12, 13).trim().equals("0")) {
                        if (plINVCEN) {
                            wr.write("***InvcTRZ" + String.format(Locale.getDefault(), "%03d", piAlmaCentral) + cSS);
                        } else {
                            wr.write("***InventaTRZ" + cSS);
                        }
                        cQuery = "SELECT * FROM InvTrz";
                        rdrTrz = db.rawQuery(cQuery, null);
                        if (rdrTrz.moveToFirst()) {
                            do {
                                cDato = MdShared.LPAD(rdrTrz.getString(1), 15);
                                cDato = cDato + String.format(Locale.getDefault(), "%03d", rdrTrz.getInt(2));
                                cDato = cDato + String.format(Locale.getDefault(), "%05d", rdrTrz.getInt(3));
                                cDato = cDato + MdShared.DASENV(rdrTrz.getFloat(4), 0);
                                cDato = cDato + MdShared.DASENV(rdrTrz.getFloat(5), oGeneral.getDeciCan());
                                cDato = cDato + MdShared.DASENV(rdrTrz.getFloat(6), oGeneral.getDeciCan());
                                cDato = cDato + MdShared.LPAD(rdrTrz.getString(7), 20);
                                cDato = cDato + MdShared.LPAD(rdrTrz.getString(8), 10);
                                cDato = cDato + MdShared.LPAD(rdrTrz.getString(9), 10);
                                cDato = cDato + MdShared.LPAD(rdrTrz.getString(10), 10);
                                cDato = cDato + MdShared.LPAD(rdrTrz.getString(11), 10);
                                wr.write(cDato + cSS);
                            } while (rdrTrz.moveToNext());
                        }
                        rdrTrz.close();
                    }

                } else {
                    // Rows with a blank order code in column 1 are skipped. Columns are read by
                    // position, so this layout must change together with the PedidosCab schema.
                    // Columns 95 and 115 are not written.
                    wr.write("***PedidosCab" + cSS);
                    cQuery = "SELECT * FROM PedidosCab";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDocum = rdr.getString(8);
                            // "Nota Entrega" has 12 characters; it is shortened so the document
                            // type fits its 10-character field.
                            if (cDocum.trim().equals("Nota Entrega")) {
                                cDocum = "N.Entrega";
                            }
                            if (!rdr.getString(1).trim().equals("")) {
                                cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                                // Example of the key: a number of 12 becomes "0012" after the
                                // 40-character order code, followed by the two-character series
                                // and the three-digit centre.
                                cDato2 = (cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2))) + MdShared.RPAD(rdr.getString(3), 2) + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(6), 0);
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(7), 1);
                                cDato2 = cDato2 + MdShared.RPAD(cDocum, 10);
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(9), 1);
                                cDato2 = cDato2 + MdShared.LPAD(rdr.getString(10), 10);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(11));
                                cDato2 = cDato2 + MdShared.LPAD(rdr.getString(12), 10);
                                cDato2 = cDato2 + MdShared.LPAD(rdr.getString(13), 10);
                                cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(14)), 50);
                                cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(15)), 40);
                                cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(16)), 40);
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(17), 20);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(18), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(19), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(20), 2);
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(21), 1);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(22), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(23), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(24), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(25), 2);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(26));
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(27), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(28), 2);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(29));
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(30), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(31), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(32), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(33), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(34), 2);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(35), 2);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(36));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(37));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(38));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(39));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(40));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(41));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(42));
                                cDato2 = cDato2 + MdShared.LPAD(rdr.getString(43), 3);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(44));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(45));
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(46), 1);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(47), 2);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(48));
                                // cDato2 to cDato7 are only stages of one record string. Each
                                // continues the one before, and only the last is written.
                                cDato3 = cDato2 + String.format(Locale.getDefault(), "%01d", rdr.getInt(49));
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(50));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(51), oGeneral.getDeciDto());
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(52), 1);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(53), 1);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(54));
                                cDato4 = cDato3 + String.format(Locale.getDefault(), "%01d", rdr.getInt(55));
                                cDato4 = cDato4 + String.format(Locale.getDefault(), "%03d", rdr.getInt(56));
                                cDato4 = cDato4 + String.format(Locale.getDefault(), "%03d", rdr.getInt(57));
                                cDato4 = cDato4 + MdShared.RPAD(rdr.getString(58), 2);
                                cDato4 = cDato4 + MdShared.RPAD(Filtro(rdr.getString(59)), 50);
                                cDato4 = cDato4 + MdShared.RPAD(rdr.getString(60), 8);
                                cDato4 = cDato4 + MdShared.RPAD(rdr.getString(61), 6);
                                cDato4 = cDato4 + MdShared.RPAD(Filtro(rdr.getString(62)), 30);
                                cDato4 = cDato4 + MdShared.RPAD(Filtro(rdr.getString(63)), 30);
                                cDato4 = cDato4 + MdShared.RPAD(Filtro(rdr.getString(64)), 25);
                                cDato4 = cDato4 + String.format(Locale.getDefault(), "%02d", rdr.getInt(65));
                                cDato5 = cDato4 + String.format(Locale.getDefault(), "%01d", rdr.getInt(66));
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(67), 2);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(68), 2);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(69), 1);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(70), 2);
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(71));
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(72));
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(73));
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(74));
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(75), 2);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(76), 2);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(77), 10);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(78), 15);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(79), 15);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(80), 15);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(81), 8);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(82), 10);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(83), 2);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(84), 2);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(85), 1);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(86), 1);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(87), 20);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(88), 20);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(89), 1);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(90), 1);
                                cDato5 = cDato5 + MdShared.RPAD(Filtro(rdr.getString(91)), 160);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(92), 8);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(93), 8);
                                cDato5 = cDato5 + MdShared.RPAD(rdr.getString(94), 1);
                                cDato6 = cDato5 + String.format(Locale.getDefault(), "%04d", rdr.getInt(96));
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(97), 2);
                                cDato6 = cDato6 + String.format(Locale.getDefault(), "%03d", rdr.getInt(98));
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(99), 0);
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(100), 40);
                                cDato6 = cDato6 + String.format(Locale.getDefault(), "%02d", rdr.getInt(101));
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(102), 10);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(103), oGeneral.getDeciDto());
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(104), 120);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(105), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(106), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(107), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(108), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(109), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(110), 2);
                                cDato6 = cDato6 + MdShared.DASENV(rdr.getFloat(111), 2);
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(112), 15);
                                cDato6 = cDato6 + MdShared.RPAD(rdr.getString(113), 10);
                                cDato7 = cDato6 + String.format(Locale.getDefault(), "%01d", rdr.getInt(114));
                                cDato7 = cDato7 + MdShared.RPAD(rdr.getString(116), 55);
                                wr.write(cDato7 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    wr.write("***PedidosLin" + cSS);
                    cQuery = "SELECT * FROM PedidosLin ORDER BY fcPed, fiLinea, fiSubLinea";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            // Clasificaciones ajustadas a 120 caracteres
                            cCoeCla = rdr.getString(92);
                            if (cCoeCla.length() > 120) {
                                cCoeCla = cCoeCla.substring(0, 120);
                            } else {
                                iHasta = 120 - cCoeCla.length();
                                for (iNum = 0; iNum < iHasta; iNum++) {
                                    cCoeCla = cCoeCla + " ";
                                }
                            }
                            cOfeCla = rdr.getString(102);
                            if (cOfeCla.length() > 120) {
                                cOfeCla = cOfeCla.substring(0, 120);
                            } else {
                                iHasta = 120 - cOfeCla.length();
                                for (iNum = 0; iNum < iHasta; iNum++) {
                                    cOfeCla = cOfeCla + " ";
                                }
                            }
                            cPrECla = rdr.getString(112);
                            if (cPrECla.length() > 120) {
                                cPrECla = cPrECla.substring(0, 120);
                            } else {
                                iHasta = 120 - cPrECla.length();
                                for (iNum = 0; iNum < iHasta; iNum++) {
                                    cPrECla = cPrECla + " ";
                                }
                            }
                            // Same rule as the headers: lines with a blank order code are skipped,
                            // although their classifications were already prepared.
                            if (!rdr.getString(1).trim().equals("")) {
                                cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                                // String.format ignores extra arguments such as "000000000". Only
                                // the integer is formatted, zero-padded to nine digits.
                                cDato2 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) + MdShared.RPAD(rdr.getString(3), 2) + String.format(Locale.getDefault(), "%03d", rdr.getInt(4)) + String.format(Locale.getDefault(), "%02d", rdr.getInt(5)) + MdShared.DASENV(rdr.getFloat(6), 0) + String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + MdShared.LPAD(rdr.getString(9), 15) + String.format(Locale.getDefault(), "%03d", rdr.getInt(10)) + MdShared.LPAD(rdr.getString(11), 1) + MdShared.LPAD(rdr.getString(12), 1) + MdShared.RPAD(rdr.getString(13), 50) + String.format(Locale.getDefault(), "%02d", rdr.getInt(14)) + MdShared.RPAD(rdr.getString(15), 1) + String.format(Locale.getDefault(), "%03d", rdr.getInt(16)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(17)) + String.format(Locale.getDefault(), "%04d", rdr.getInt(18)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(19)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(20)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(21)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(22)) + MdShared.RPAD(rdr.getString(23), 1) + String.format(Locale.getDefault(), "%03d", rdr.getInt(24)) + MdShared.DASENV(rdr.getFloat(25), 3) + MdShared.DASENV(rdr.getFloat(26), 3) + MdShared.DASENV(rdr.getFloat(27), 3) + MdShared.DASENV(rdr.getFloat(28), 3) + MdShared.DASENV(rdr.getFloat(29), 3) + MdShared.DASENV(rdr.getFloat(30), 3) + String.format(Locale.getDefault(), "%09d", rdr.getInt(31), "000000000");
                                cDato2 = (((cDato2 + MdShared.DASENV(rdr.getFloat(32), 0)) + MdShared.DASENV(rdr.getFloat(33), 0)) + MdShared.DASENV(rdr.getFloat(34), 0)) + MdShared.DASENV(rdr.getFloat(35), 0);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(36), oGeneral.getDeciCan())) + MdShared.DASENV(rdr.getFloat(37), oGeneral.getDeciCan());
                                cDato2 = cDato2 + MdShared.LPAD(rdr.getString(38), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(39));
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(40), 3)) + MdShared.RPAD(rdr.getString(41), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(42), 3)) + MdShared.LPAD(rdr.getString(43), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(44));
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(45), 3)) + MdShared.RPAD(rdr.getString(46), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(47), 3)) + MdShared.LPAD(rdr.getString(48), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(49));
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(50), 3)) + MdShared.RPAD(rdr.getString(51), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(52), 3)) + MdShared.LPAD(rdr.getString(53), 15);
                                // The trailing "000" argument is ignored by the format; the value
                                // is padded to three digits.
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(54), "000");
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(55), 3)) + MdShared.RPAD(rdr.getString(56), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(57), 3)) + MdShared.LPAD(rdr.getString(58), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(59));
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(60), 3)) + MdShared.RPAD(rdr.getString(61), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(62), 3)) + MdShared.LPAD(rdr.getString(63), 15);
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(64));
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(65), 3)) + MdShared.RPAD(rdr.getString(66), 1);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(67), 3)) + MdShared.DASENV(rdr.getFloat(68), 3);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(69), oGeneral.getDeciPre());
                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(70), 1);

                                // Column 70 decides how column 71 is formatted: "I" uses the price
                                // decimal setting, anything else the discount setting. Example:
                                // with 2 price and 3 discount decimals, "I" sends 2 decimals and
                                // any other value sends 3.
                                if (MdShared.RPAD(rdr.getString(70), 1).trim().equals("I")) {
                                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(71), oGeneral.getDeciPre());
                                } else {
                                    cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(71), oGeneral.getDeciDto());
                                }

                                cDato2 = cDato2 + MdShared.RPAD(rdr.getString(72), 1);
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(73), oGeneral.getDeciPV());
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(74));
                                cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(75));
                                cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(76), 2);
                                cDato2 = (cDato2 + MdShared.RPAD(rdr.getString(77), 1)) + MdShared.RPAD(rdr.getString(78), 1);
                                cDato2 = (cDato2 + MdShared.RPAD(rdr.getString(79), 1)) + MdShared.DASENV(rdr.getFloat(80), 5);
                                cDato2 = (((cDato2 + MdShared.DASENV(rdr.getFloat(81), 5)) + MdShared.DASENV(rdr.getFloat(82), 5)) + MdShared.DASENV(rdr.getFloat(83), 5)) + MdShared.DASENV(rdr.getFloat(84), 5);
                                cDato2 = ((cDato2 + MdShared.DASENV(rdr.getFloat(85), 5)) + MdShared.DASENV(rdr.getFloat(86), 5)) + MdShared.DASENV(rdr.getFloat(87), 5);
                                cDato2 = (cDato2 + MdShared.DASENV(rdr.getFloat(88), 5)) + String.format(Locale.getDefault(), "%01d", rdr.getInt(89));
                                cDato3 = (cDato2 + MdShared.LPAD(rdr.getString(90), 1)) + MdShared.LPAD(rdr.getString(91), 1);
                                // The first 100 characters of each classification go here. The
                                // last 20 are appended near the end of the record, so a reader
                                // must join the two parts.
                                cDato3 = cDato3 + cCoeCla.substring(0, 100);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(93));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(94), 5);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%01d", rdr.getInt(95));
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(96), 5)) + MdShared.LPAD(rdr.getString(97), 1);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(98), 5)) + MdShared.DASENV(rdr.getFloat(99), 5);
                                cDato3 = (cDato3 + MdShared.RPAD(rdr.getString(100), 35)) + MdShared.LPAD(rdr.getString(101), 1);
                                cDato3 = cDato3 + cOfeCla.substring(0, 100);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(103));
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(104), 5)) + MdShared.DASENV(rdr.getFloat(105), 5);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%01d", rdr.getInt(106));
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(107), 5)) + MdShared.LPAD(rdr.getString(108), 1);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(109), 5)) + MdShared.RPAD(rdr.getString(110), 35);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(111), 1);
                                cDato3 = cDato3 + cPrECla.substring(0, 100);
                                // As above, the extra "00" argument is ignored by String.format.
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(113), "00");
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(114), 5)) + MdShared.DASENV(rdr.getFloat(115), 5);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(116), 1);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(117), 1);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(118), 15);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(119), 5);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(120), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(121), 10);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(122), 5);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(123), 5);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(124), 5);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(125), 5)) + MdShared.DASENV(rdr.getFloat(126), 5);
                                // Columns 127, 129, 130, 140 and 141 are not written.
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(128), 25);
                                cDato3 = (cDato3 + MdShared.RPAD(rdr.getString(131), 1)) + MdShared.RPAD(rdr.getString(132), 1);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(133), 5)) + MdShared.DASENV(rdr.getFloat(134), 5);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(135), 5)) + MdShared.DASENV(rdr.getFloat(136), 5);
                                cDato3 = (cDato3 + MdShared.DASENV(rdr.getFloat(137), 5)) + MdShared.DASENV(rdr.getFloat(138), 5);
                                cDato3 = cDato3 + cCoeCla.substring(100, 120);
                                cDato3 = cDato3 + cOfeCla.substring(100, 120);
                                cDato3 = cDato3 + cPrECla.substring(100, 120);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(139), 100);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(142), 40);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(143), 120);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(144), 25);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(145), 5);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(146), 8);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%01d", rdr.getInt(147));
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(148), 30);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(149), 1);
                                wr.write(cDato3 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // Each tax record repeats the document key (code, number, series, centre,
                    // terminal, document number) and adds a two-digit type and seventeen amounts
                    // with two decimals each.
                    wr.write("***PedidosIva" + cSS);
                    cQuery = "SELECT * FROM PedidosIVA ORDER BY fcIvPed";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!rdr.getString(1).trim().equals("")) {
                                cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 2);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(6), 0);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(7));
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(8), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(9), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(10), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(11), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(12), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(13), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(14), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(15), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(16), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(17), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(18), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(19), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(20), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(21), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(22), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(23), 2);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(24), 2);
                                wr.write(cDato1 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // Lot records of order lines, sorted by order, line and sub-line so they
                    // follow the lines they belong to.
                    wr.write("***PedLinTRZ" + cSS);
                    cQuery = "SELECT * FROM PedLinTRZ ORDER BY fcTRZPedido, fiTRZLin, fiTRZSub";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!rdr.getString(1).trim().equals("")) {
                                cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 2);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(6), 0);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(10), 0);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(11), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(12), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(13), 20);
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(14), 10);
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(15), 10);
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(16), 10);
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(17), 10);
                                wr.write(cDato1 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // Envases set to "0" means containers are not used, and the whole section is
                    // left out.
                    if (!oGeneral.getEnvases().trim().equals("0")) {
                        wr.write("***LinEnvase" + cSS);
                        cQuery = "SELECT * FROM EnvaseLin ORDER BY fcLevPedido";
                        rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                cDocum = rdr.getString(7);
                                if (cDocum.trim().equals("Nota Entrega")) {
                                    cDocum = "N.Entrega";
                                }
                                cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 2);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(6), 0);
                                cDato1 = cDato1 + MdShared.RPAD(cDocum, 10);
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(8), 1);
                                cDato1 = cDato1 + MdShared.LPAD(rdr.getString(9), 15);
                                cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(10));
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(11), 1);
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(12), 50);
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(13), 1);
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(14), 1);
                                cDato1 = cDato1 + MdShared.RPAD(rdr.getString(15), 1);
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(16), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(17), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(18), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(19), oGeneral.getDeciCan());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(20), oGeneral.getDeciPre());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(21), oGeneral.getDeciPre());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(22), oGeneral.getDeciPre());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(23), oGeneral.getDeciPre());
                                cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(24), oGeneral.getDeciPre());
                                wr.write(cDato1 + cSS);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                    }
                    // Payments are always written; the balance update below uses the same rows.
                    wr.write("***Cobros" + cSS);
                    cQuery = "SELECT * FROM Cobros";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            // Due dates are stored as YYYYMMDD and sent as DD/MM/YYYY, built from
                            // characters 6–7, 4–5 and 0–3. A blank date stays blank. A non-blank
                            // value shorter than eight characters throws and ends generation.
                            cFecVto = rdr.getString(14).trim();
                            if (!cFecVto.trim().equals("")) {
                                cFecVto = (cFecVto.substring(6, 8) + "/" + cFecVto.substring(4, 6)) + "/" + cFecVto.substring(0, 4);
                            }
                            cDato1 = MdShared.LPAD(rdr.getString(1), 10);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 2);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(6), 0);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(7), 40);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(9), 1);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(10));
                            cDato1 = cDato1 + MdShared.LPAD(rdr.getString(11), 10);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(12), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(13), 2);
                            cDato1 = cDato1 + MdShared.LPAD(cFecVto, 10);
                            cDato1 = cDato1 + MdShared.LPAD(rdr.getString(15), 8);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(16), 2);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(17), 15);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(18), 10);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(19), 2);
                            cDato1 = cDato1 + MdShared.LPAD(rdr.getString(20), 1);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(21));
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%06d", rdr.getInt(22));
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(23), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(24), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(25), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(26), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(27), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(28), 2);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(29), 2);
                            cDato1 = cDato1 + MdShared.LPAD(rdr.getString(30), 15);
                            cDato1 = cDato1 + MdShared.LPAD(rdr.getString(31), 10);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(32));
                            wr.write(cDato1 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    // Outside copy mode each payment reduces its pending collection: rest = (debit
                    // − credit) − paid, each rounded to two decimals. Example: debit 100.00,
                    // credit 20.00 and paid 30.00 leave 50.00. Payments with no matching pending
                    // row are skipped. In copy mode balances are left unchanged.
                    if (!plCopiasGD){
                        cQuery = "SELECT * FROM Cobros";
                        rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                dCobrado = MdShared.Redondea(rdr.getFloat(12), 2);
                                oPCobro = gestorPENCOB.Lee(rdr.getString(1), rdr.getInt(2), rdr.getString(3), rdr.getInt(4), rdr.getInt(5), rdr.getFloat(6), rdr.getInt(8), rdr.getString(7), rdr.getInt(21));
                                if (oPCobro != null) {
                                    dDEBE = oPCobro.getDeb();
                                    dHABER = oPCobro.getHab();
                                    dDEBE = MdShared.Redondea(dDEBE, 2);
                                    dHABER = MdShared.Redondea(dHABER, 2);
                                    dResto = (dDEBE - dHABER) - dCobrado;
                                    gestorPENCOB.ActuCobroEnv(rdr.getString(1), rdr.getInt(2), rdr.getString(3), rdr.getInt(4), rdr.getInt(5), rdr.getFloat(6), rdr.getInt(8), rdr.getString(7), dResto, rdr.getInt(21));
                                }
                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                    }

                    // lHay writes the section header only before the first row, so optional
                    // sections are missing entirely when their table is empty.
                    lHay = false;
                    cQuery = "SELECT * FROM Pagares";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("*****Pagares" + cSS);
                            }
                            // The promissory-note number is zero-padded to six digits: 42 becomes
                            // "000042".
                            cDato1 = String.format(Locale.getDefault(), "%06d", rdr.getInt(1));
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(2), 15);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(3), 10);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(4), 2);
                            wr.write(cDato1 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    lHay = false;
                    // Fields of modified clients are written in a layout order that differs from
                    // the table order (1, 2, 20–25, 6, 7, 8, 10 and so on), so the file layout,
                    // not the schema, decides the order.
                    cQuery = "SELECT * FROM CliMODF";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("******ModCli" + cSS);
                            }
                            cDato1 = MdShared.LPAD(rdr.getString(1), 10);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(20));
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(21));
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(22));
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(23), 7);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(24), 6);
                            cDato1 = cDato1 + String.format(Locale.getDefault(), "%03d", rdr.getInt(25));
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(6), 9);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(7), 2);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(8), 8);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(10), 6);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(16), 8);
                            cDato1 = cDato1 + MdShared.DASENV(rdr.getFloat(17), 8);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(15), 1);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(18), 3);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(19), 10);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(14), 13);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(3)), 40);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(4)), 30);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(5)), 25);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(9)), 50);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(11)), 30);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(12)), 25);
                            cDato1 = cDato1 + MdShared.RPAD(Filtro(rdr.getString(26)), 100);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(27), 4);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(28), 4);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(29), 4);
                            cDato1 = cDato1 + MdShared.RPAD(rdr.getString(30), 4);
                            wr.write(cDato1 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    // Blank new-client rows are removed before the export, so they neither appear
                    // in the file nor survive as pending data.
                    gestorNuevoCli.DeleteBlancos();

                    lHay = false;
                    cQuery = "SELECT * FROM NUEVOCLI";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("******NuevoCli" + cSS);
                            }
                            // When column 1 is blank the three-digit field takes column 0,
                            // otherwise column 4. iDuracion is only reused here as a holder for
                            // that number.
                            if (rdr.getString(1).trim().equals("")) {
                                iDuracion = rdr.getInt(0);
                            } else {
                                iDuracion = rdr.getInt(4);
                            }
                            cDato1 = MdShared.RPAD(rdr.getString(1), 40);
                            cDato2 = cDato1 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(3), 2);
                            cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", iDuracion);
                            cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                            cDato2 = cDato2 + MdShared.DASENV(rdr.getFloat(6), 0);
                            cDato2 = cDato2 + MdShared.LPAD(rdr.getString(7), 10);
                            cDato2 = cDato2 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(9)), 40);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(10)), 30);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(11)), 25);
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(12), 9);
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(13), 2);
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(14), 8);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(15)), 50);
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(16), 6);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(17)), 30);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(18)), 25);
                            cDato2 = cDato2 + MdShared.RPAD(rdr.getString(19), 13);
                            cDato2 = cDato2 + MdShared.RPAD(Filtro(rdr.getString(20)), 100);
                            cDato2 = cDato2 + String.format(Locale.getDefault(), "%02d", rdr.getInt(21));
                            cDato3 = cDato2 + String.format(Locale.getDefault(), "%01d", rdr.getInt(22));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%01d", rdr.getInt(23));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(24));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(25));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(26));
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(27), 7);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(28), 6);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(29), 8);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(30), 8);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(31), 4);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(32), 4);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(33), 4);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(34), 4);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(35), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(36), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(37));
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(38), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(39), 1);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(40));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(41));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(42), 1);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(43), 1);
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    lHay = false;
                    // Only deposits that are regularised and not yet sent. The UPDATE below marks
                    // them, so the next file does not repeat them.
                    cQuery = "SELECT * FROM DepoCli WHERE fiDepRegularizado = 1 AND (fiDepEnviado <> 1 OR fiDepEnviado IS NULL)";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("*****DepoCli" + cSS);
                            }
                            cDato3 = MdShared.LPAD(rdr.getString(1), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(6), oGeneral.getDeciCan());
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(8), oGeneral.getDeciCan());
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(10), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(12));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(14), 1);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(15), 1);
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    // In copy mode the sent flag stays as it is, so the same deposits appear again
                    // in the next real file.
                    if (!plCopiasGD) {
                        cQuery = "UPDATE DepoCli SET fiDepEnviado =  1  WHERE fiDepRegularizado = 1 ";
                        db.execSQL(cQuery);
                    }



                    lHay = false;
                    // Modified daily orders. Outside copy mode their flag is reset to '0' below,
                    // so each change is sent once.
                    cQuery = "SELECT * FROM OrdenDia WHERE fcOrdDiaModificado = '1'";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("******DiaVis" + cSS);
                            }

                            cDato3 = String.format(Locale.getDefault(), "%03d", rdr.getInt(0));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(1), 1);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));

                            wr.write(cDato3 + cSS);

                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    if (!plCopiasGD) {
                        cQuery = "UPDATE OrdenDia SET fcOrdDiaModificado =  '0' WHERE fcOrdDiaModificado = '1'";
                        db.execSQL(cQuery);
                    }



                    wr.write("***Auditoria" + cSS);
                    // Columns are named explicitly, so the positions below follow this select list
                    // rather than the table layout. Every audit row is sent, including the codes
                    // that DatosEnviar(3) ignores when deciding whether anything is pending.
                    cQuery = "SELECT fiAudCodigo,fcAudCliente,fiAudDirecc,fiAudRuta,fiAudOrden,fcAudDocu,fcAudSer,fiAudCen,fiAudTer,fdAudNum,fiAudAge,fcAudFecha,fcAudHora,fdAudImp,fcAudCom,fdAudGPSLat,fdAudGPSLong FROM Auditoria ORDER BY fcAudFecha, fcAudHora";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDato3 = String.format(Locale.getDefault(), "%03d", rdr.getInt(0));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(1), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(5), 40);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(6), 2);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(8));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(9), 0);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(10));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(11), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(12), 8);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(13), 2);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(14), 40);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(15), 8);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(16), 8);


                            wr.write(cDato3 + cSS);

                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    wr.write("***InciLiqui" + cSS);
                    // IncDay rows sorted by fiDayOrd. BorrarTablas empties the table after a
                    // normal generation.
                    cQuery = "SELECT * FROM IncDay ORDER BY fiDayOrd";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDato3 = String.format(Locale.getDefault(), "%04d", rdr.getInt(0));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(1));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(2), 30);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(4), 2);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(5), 2);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(6), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(7), 8);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    lHay = false;
                    // The header is written once before the loop because it sits outside it; lHay
                    // plays no part here.
                    cQuery = "SELECT * FROM OBJEPS WHERE fcObjPSOk = '1'";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        if (!lHay) {
                            wr.write("***ObjPerso" + cSS);
                        }
                        do {
                            cDato3 = String.format(Locale.getDefault(), "%03d", rdr.getInt(0));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(1), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(5));
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    // Recharge-only filtering reads the recharge number from column 0 here, column
                    // 1 in TrasLin and column 0 in TrasLinTRZ and TrasEnv, so those columns must
                    // all hold it.
                    wr.write("*****TrasCab" + cSS);
                    cQuery = "SELECT * FROM TrasCab ORDER BY fiTrasNum";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            lOk = true;
                            if (plSOLORECA) {
                                if (iOKRecargas[rdr.getInt(0)] == 0) {
                                    lOk = false;
                                }
                            }
                            if (lOk) {
                                // %02d sets a minimum width only. A recharge number of 100 or more
                                // would take three characters and shift every later field.
                                cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(0));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(1), 10);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(4), 8);
                                wr.write(cDato3 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    wr.write("*****TrasLin" + cSS);
                    // Lines sorted by recharge and line number. The recharge-only filter reads
                    // column 1.
                    cQuery = "SELECT * FROM TrasLin ORDER BY fiTralNum, fiTralLin";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            lOk = true;
                            if (plSOLORECA) {
                                if (iOKRecargas[rdr.getInt(1)] == 0) {
                                    lOk = false;
                                }
                            }
                            if (lOk) {
                                cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(1));
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(5), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(6), 5);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(7), 5);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(9), 5);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(10), 5);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(11), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(12), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(13), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(14), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(15), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(16), 3);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(17), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(18), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(19), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(20), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(21), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(22), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(23), oGeneral.getDeciCan());
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(24), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(25), 1);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(26), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(27));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(28), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(29), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(30), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(31), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(32));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(33), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(34), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(35), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(36), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(37));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(38), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(39), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(40), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(41), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(42));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(43), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(44), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(45), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(46), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(47));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(48), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(49), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(50), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(51), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(52));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(53), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(54), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(55), 3);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(56), 1);
                                wr.write(cDato3 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    wr.write("*****TrasTrz" + cSS);
                    // Lots of recharge lines are not sorted. In recharge-only mode column 0
                    // selects the recharge.
                    cQuery = "SELECT * FROM TrasLinTRZ";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            lOk = true;
                            if (plSOLORECA) {
                                if (iOKRecargas[rdr.getInt(0)] == 0) {
                                    lOk = false;
                                }
                            }
                            if (lOk) {
                                cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(0));
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(1));
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(3), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(4), 2);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(5), oGeneral.getDeciCan());
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(6), 20);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(7), 10);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(8), 10);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(9), 10);
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(10), 10);
                                wr.write(cDato3 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    wr.write("*****TrasEnv" + cSS);
                    // Containers of recharges, filtered the same way as the lots.
                    cQuery = "SELECT * FROM TrasEnv";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            lOk = true;
                            if (plSOLORECA) {
                                if (iOKRecargas[rdr.getInt(0)] == 0) {
                                    lOk = false;
                                }
                            }
                            if (lOk) {
                                cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(0));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(1), 15);
                                cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                                cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 1);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(4), 50);
                                cDato3 = cDato3 + MdShared.RPAD(rdr.getString(5), 1);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(6), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(7), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(8), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(9), 0);
                                cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(10), 0);
                                wr.write(cDato3 + cSS);
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    // Circulation notes are exported only when Fun character 17 is "1", the same
                    // flag that makes BorrarTablas delete them.
                    if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                        lHay = false;
                        cQuery = "SELECT * FROM AlbCirCab ORDER BY fdAbcNumero";
                        rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            if (!lHay) {
                                wr.write("***AlbCirCab" + cSS);
                            }
                            do {
                                cDato4 = MdShared.RPAD(rdr.getString(1), 20);
                                cDato5 = cDato4 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(3));
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(4), 0);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(5), 1);
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(7), 10);
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(8), 0);

                                wr.write(cDato5 + cSS);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                        lHay = false;
                        cQuery = "SELECT * FROM AlbCirLin";
                        rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            if (!lHay) {
                                wr.write("***AlbCirLin" + cSS);
                            }
                            do {
                                cDato4 = MdShared.RPAD(rdr.getString(1), 20);
                                cDato5 = cDato4 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%02d", rdr.getInt(3));
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(4), 0);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(5), 15);
                                cDato5 = cDato5 + String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                // Column 7 is not written.
                                cDato5 = cDato5 + MdShared.DASENV(rdr.getFloat(8), 0);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(9), 21);
                                cDato5 = cDato5 + MdShared.LPAD(rdr.getString(10), 1);
                                wr.write(cDato5 + cSS);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                    }


                    // Regularisations are not filtered by recharge-only mode; all their lines are
                    // exported.
                    wr.write("*****ReguLin" + cSS);
                    cQuery = "SELECT * FROM ReguLin ORDER BY fiReguLin";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(1));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(5), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(6), 5);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(7), 5);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(9), 5);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(10), 5);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(11), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(12), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(13), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(14), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(15), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(16), 3);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(17), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(18), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(19), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(20), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(21), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(22), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(23), oGeneral.getDeciCan());
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(24), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(25), 1);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(26), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(27));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(28), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(29), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(30), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(31), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(32));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(33), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(34), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(35), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(36), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(37));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(38), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(39), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(40), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(41), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(42));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(43), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(44), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(45), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(46), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(47));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(48), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(49), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(50), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(51), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(52));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(53), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(54), 1);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(55), 3);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(56), 1);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(57));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(58), 1);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(59), 10);
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    wr.write("*****ReguTrz" + cSS);
                    // Lots of regularisation lines, all rows, unsorted.
                    cQuery = "SELECT * FROM ReguLinTRZ";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            cDato3 = String.format(Locale.getDefault(), "%02d", rdr.getInt(0));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(1));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(3), 0);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(4), 2);
                            cDato3 = cDato3 + MdShared.DASENV(rdr.getFloat(5), oGeneral.getDeciCan());
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(6), 20);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(7), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(8), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(9), 10);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(10), 10);
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    lHay = false;
                    // The note text gets a 512-character field after Filtro has made it plain.
                    cQuery = "SELECT * FROM WebNotas";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("******Avisos" + cSS);
                            }
                            cDato3 = String.format(Locale.getDefault(), "%03d", rdr.getInt(0));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%02d", rdr.getInt(1));
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(2), 20);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 8);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(4), 6);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(5)), 512);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(6), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(8), 30);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(9), 20);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(10), 8);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(11), 6);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(12), 1);
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(13), 100);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%05d", rdr.getInt(14));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(15), 1);
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(16), 1);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%05d", rdr.getInt(17));
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    lHay = false;
                    // Only answers with fiEncRActualizada = 1; BorrarTablas deletes exactly those
                    // rows.
                    cQuery = " SELECT fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, fcEncRPreg1Resp1, fcEncRPreg1Resp2, fcEncRPreg1Resp3, fcEncRPreg1Resp4, fcEncRPreg1Resp5, fcEncRPreg2Resp1, fcEncRPreg2Resp2, fcEncRPreg2Resp3, fcEncRPreg2Resp4, fcEncRPreg2Resp5, fcEncRPreg3Resp1, fcEncRPreg3Resp2, fcEncRPreg3Resp3, fcEncRPreg3Resp4, fcEncRPreg3Resp5  FROM EncuestasResp " +
                            "\tWHERE fiEncRActualizada = 1 ";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("******Encuestas" + cSS);
                            }
                            cDato3 = String.format(Locale.getDefault(), "%06d", rdr.getInt(0));
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(1)), 50);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(2));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(5)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(6)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(7)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(8)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(9)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(10)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(11)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(12)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(13)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(14)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(15)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(16)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(17)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(18)), 30);
                            cDato3 = cDato3 + MdShared.RPAD(Filtro(rdr.getString(19)), 30);
                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    lHay = false;
                    // Only opportunities with fcEEOpMatado '1', the same rows that BorrarTablas
                    // deletes afterwards.
                    cQuery = " SELECT fcEEOpTipo ,fiEEOpID,fcEEOpCliente , fiEEOpDE ,fcEEOpArticulo ,fiEEOpPress , fiEEOpLotProm ,fcEEOpAgru FROM EEOportunidades " +
                            "\tWHERE fcEEOpMatado = '1' ";
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (!lHay) {
                                lHay = true;
                                wr.write("*****Oportun" + cSS);
                            }
                            cDato3 = MdShared.RPAD(Filtro(rdr.getString(0)), 2);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%06d", rdr.getInt(1));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(2), 10);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(4), 15);
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(5));
                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%06d", rdr.getInt(6));
                            cDato3 = cDato3 + MdShared.RPAD(rdr.getString(7), 8);

                            wr.write(cDato3 + cSS);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();


                    // The visit order is exported only when SelCli is "3", Fun character 2 is "1"
                    // and a working date is set. Otherwise the else branch just marks flagged
                    // routes as sent without writing them.
                    if (oGeneral.getSelCli().trim().equals("3") && oGeneral.getFun().substring(2, 3).trim().equals("1")
                            && !oGeneral.getFecWork().trim().equals("")) {

                        wr.write("***OrdenVisi" + cSS);
                        // Days 1 to 7 are handled in turn, and only those that GestorOrdRutas
                        // reports as managed.
                        for (int iDia = 1; iDia < 8; iDia++) {
                            if (gestorORDRUTAS.DiaGestionado(iDia)) {
                                // The day number goes into the query as text, for example '3'.
                                cQuery = "SELECT * FROM ORDRUT WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d", iDia) + "' ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind ";
                                rdr = db.rawQuery(cQuery, null);
                                if (rdr.moveToFirst()) {
                                    do {
                                        lOk = true;
                                        // Varios character 8 set to "1" switches on filtering.
                                        // Then character 9 set to "0" drops routes typed QP, and
                                        // character 10 set to "0" drops those typed QI.
                                        if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
                                            if (oGeneral.getVarios().substring(9, 10).trim().equals("0")) {
                                                if (rdr.getString(6).trim().equals("QP")) {
                                                    lOk = false;
                                                }
                                            }
                                            if (oGeneral.getVarios().substring(10, 11).trim().equals("0")) {
                                                if (rdr.getString(6).trim().equals("QI")) {
                                                    lOk = false;
                                                }
                                            }
                                        }
                                        if (lOk) {
                                            cDato3 = MdShared.LPAD(rdr.getString(7), 1);
                                            // A non-numeric value in column 8 is sent as 000000.
                                            // StringToInteger also yields 0 for text it cannot
                                            // parse.
                                            if (MdShared.isNumerico(rdr.getString(8), 0)) {
                                                iDuracion = StringToInteger(rdr.getString(8));
                                            } else {
                                                iDuracion = 0;
                                            }
                                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%06d", iDuracion);
                                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(1));
                                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%04d", rdr.getInt(2));
                                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(3), 10);
                                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", rdr.getInt(4));
                                            cDato3 = cDato3 + MdShared.LPAD(rdr.getString(10), 10);
                                            // The five flag characters are reordered with a fixed
                                            // "0" inserted: character 4, "0", character 1,
                                            // character 2, character 0. Example: "10101" becomes
                                            // "10011".
                                            cSW = rdr.getString(9);
                                            cDato3 = cDato3 + cSW.substring(4, 5);
                                            cDato3 = cDato3 + "0";
                                            cDato3 = cDato3 + cSW.substring(1, 2);
                                            cDato3 = cDato3 + cSW.substring(2, 3);
                                            cDato3 = cDato3 + cSW.substring(0, 1);
                                            cDato3 = cDato3 + String.format(Locale.getDefault(), "%03d", oGeneral.getAge());
                                            wr.write(cDato3 + cSS);
                                            // A route is marked as sent when any of its first
                                            // three flag characters is "1".
                                            if (cSW.substring(0, 1).trim().equals("1") || cSW.substring(1, 2).trim().equals("1") || cSW.substring(2, 3).trim().equals("1")) {
                                                gestorORDRUTAS.MarcaEnviado(rdr.getString(3), rdr.getInt(4), iDia);
                                            }
                                        }
                                    } while (rdr.moveToNext());
                                }
                                rdr.close();
                            }
                        }
                    } else {
                        cQuery = "SELECT * FROM ORDRUT";
                        rdrOrd = db.rawQuery(cQuery, null);
                        if (rdrOrd.moveToFirst()) {
                            do {
                                cSW = rdrOrd.getString(9);
                                if (cSW.substring(0, 1).trim().equals("1") || cSW.substring(1, 2).trim().equals("1") || cSW.substring(2, 3).trim().equals("1")) {
                                    gestorORDRUTAS.MarcaEnviado2(rdrOrd.getString(3), rdrOrd.getInt(4));
                                }
                            } while (rdrOrd.moveToNext());
                        }
                        rdrOrd.close();
                    }
                }
                // The trailer ends the file whichever branch wrote the body. PrintWriter does not
                // throw on write errors, so checkError turns them into an IOException that reaches
                // the catch below.
                wr.write("***Final" + cSS);
                if (wr.checkError()) {
                    throw new IOException("Error al escribir " + fEnvio.getPath());
                }

                wr.close();
                bw.close();

                // A dated copy goes to CopiasWork before anything is deleted, in both modes.
                crearcopiasWork();

                // Copy mode uploads the file through the web service as copy piUltimaCopia + 1.
                // processFinish then stores that number, deletes the file and closes the screen.
                // Example: after copy 4, copy 5 is sent.
                if (plCopiasGD){
                    //Enviar Ultima Copia
                    int iSiguiente = piUltimaCopia + 1;

                    WSEnviaFichero wsEnvioFich = new WSEnviaFichero(pcShURLMDI, this, pcNomFicCop, iSiguiente, pcShLicencia);
                    wsEnvioFich.delegate = this;
                    wsEnvioFich.execute();
                }


                if (!plCopiasGD){
                    // Tables are cleared only after the file is fully written and closed. If
                    // clearing fails, BorrarTablas has already shown its own dialog and nothing
                    // below runs.
                    if (BorrarTablas())
                    {
                        BorraUSBworkTXT();
                        if (plDifFeDoc){
                            AvisoChulo("Documentos", "Existen documentos con fechas diferentes a la fecha del sistema", "");
                        }
                        // Interactive runs show the success dialog, whose OK moves the screen to
                        // step 4. After that dialog closes, a cVar2 character 40 between "1" and
                        // "4" also deletes the generated QR images.
                        if (!plEnvAuto){
                            AvisoVOLVER("", "Fichero generado CORRECTAMENTE", "", "GENERADO");
                            if (oGeneral.getcVar2().substring(40, 41).equals("1") || oGeneral.getcVar2().substring(40, 41).equals("2") ||
                                    oGeneral.getcVar2().substring(40, 41).equals("3") || oGeneral.getcVar2().substring(40, 41).equals("4")){
                                borraQRGenerado();
                            }
                        }else{
                            // Unattended runs close the date warning, switch to step 4 through
                            // AccionEnvAuto and click btAccion. plYaAccion was cleared after
                            // createNewFile, so the click starts EnviaFichero at once.
                            if (customDialog2!=null){
                                customDialog2.dismiss();
                            }
                            AccionEnvAuto("GENERADO");
                            btAccion.performClick();
                        }


                    }
                }

            } catch (Exception e) {
                // The writer is closed so the partial file can be removed. The "1**" action on the
                // dialog's OK deletes it through BorraFichPDA, which first copies it to Copias,
                // and then deletes the PDF files.
                if (w != null) {
                    try {
                        w.close();
                    } catch (IOException ex) {
                    }
                }
                plYaAccion = false;
                plERROR = true;
                AvisoVOLVER("ERROR al generar fichero", e.getMessage(), "", "1**");
                e.printStackTrace();
            }
        }
        // Reached on every path, so btAccion works again after success, failure or refusal.
        plYaAccion = false;
    }

    /**
     * Removes the usbyawork.txt marker from MiBaseDeDatos after a successful clear. A missing file
     * is not an error.
     */
    private void BorraUSBworkTXT() {
        try {
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            String cNombreFich=dir.getAbsolutePath();
            cNombreFich=cNombreFich + "/usbyawork.txt";
            File f=new File(cNombreFich);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Empties the exported tables. Tables exported with a WHERE clause are deleted with the same
	 * condition, so rows that were not exported stay. An SQL failure stops at that statement with
	 * earlier tables already emptied, sets plERROR, shows a dialog that closes the screen and
	 * makes the method return false.
	 */
	private boolean BorrarTablas() {
		boolean lRes=true;
		try {		
			db.execSQL("DELETE FROM PedidosCab");
			db.execSQL("DELETE FROM PedidosLin");
			db.execSQL("DELETE FROM PedidosIva");		
			db.execSQL("DELETE FROM PedLinTRZ");
			db.execSQL("DELETE FROM EnvaseLin");
			db.execSQL("DELETE FROM Cobros");
			db.execSQL("DELETE FROM Pagares");
			db.execSQL("DELETE FROM Auditoria");

			// Recharge-only mode deletes the header, lines, lots and containers only of recharges
			// marked as prepared. Example: with recharges 1 and 2 and only 2 prepared, only rows
			// of recharge 2 go, and recharge 1 waits for a later file.
			if (plSOLORECA) {
                String cQuery;
                cQuery = "SELECT * FROM TrasCab ORDER BY fiTrasNum";
                Cursor rdr = db.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        if (iOKRecargas[rdr.getInt(0)] == 1) {
                            db.execSQL("DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = " + rdr.getInt(0));
                            db.execSQL("DELETE FROM TrasLin WHERE TrasLin.fiTralNum = " + rdr.getInt(0));
                            db.execSQL("DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + rdr.getInt(0));
                            db.execSQL("DELETE FROM TrasEnv WHERE TrasEnv.fiTravNum = " + rdr.getInt(0));
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
            } else {
				db.execSQL("DELETE FROM TrasCab");
				db.execSQL("DELETE FROM TrasLin");
				db.execSQL("DELETE FROM TrasLinTRZ");
				db.execSQL("DELETE FROM TrasEnv");				
			}
			db.execSQL("DELETE FROM ReguLin");
			db.execSQL("DELETE FROM ReguLinTRZ");			
			db.execSQL("DELETE FROM Inventa");
			db.execSQL("DELETE FROM InvTRZ");
			db.execSQL("DELETE FROM IncDay");
			db.execSQL("DELETE FROM WebNotas");
			db.execSQL("DELETE FROM CliMODF");
			db.execSQL("DELETE FROM  EncuestasResp WHERE fiEncRActualizada = 1 ");
			db.execSQL("DELETE FROM  EEOportunidades WHERE fcEEOpMatado = '1'  ");
			db.execSQL("DELETE FROM NUEVOCLI");
			db.execSQL("DELETE FROM OBJEPS WHERE fcObjPSOk = '1'");
			// TmpImTrz is not exported but is emptied together with the rest.
			db.execSQL("DELETE FROM TmpImTrz");
			// Same Fun character 17 condition that controls the circulation-note export; AlbCirHis
			// is emptied as well.
			if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
				db.execSQL("DELETE FROM AlbCirCab");
				db.execSQL("DELETE FROM AlbCirLin");
				db.execSQL("DELETE FROM AlbCirHis");				
			}			
		} catch (Exception e) {
			plERROR=true;
			lRes=false;
			AvisoVOLVER("ERROR al borrar tablas",e.getMessage(),"","EXIT");
		}
		
		return lRes;
	}
	
	/**
	 * Returns 1 when the send file exists, 0 when it does not, and 2 when the check fails, after a
	 * blocking dialog that closes the screen. It also assigns fEnvio and creates MiBaseDeDatos
	 * when missing. In Drive-copy mode an existing file is deleted and 0 is returned.
	 */
	private int ExisteFicheroPDA() {
		int iResp=0;
		
		try {
			File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
			if (!dir.exists()) {
	    		System.out.println("creando directorio: MiBaseDeDatos");
	    		dir.mkdirs();        			   			   
			}				
			fEnvio= new File(dir,pcFichEnvioPDA);
			if (fEnvio.exists()) {			
				iResp=1;
			}
			if (iResp==1) {
				// Con copias GD habilitadas se borra el fichero
				if (plCopiasGD) {
					fEnvio.delete();
					iResp=0;					
				}
			}
		} catch (Exception e) {
			iResp=2;
			AvisoVOLVER("Test fichero.","ERROR: No puedo crear fichero.","","EXIT");
		}
		
		return iResp;	
	}
	
	/**
	 * Marks each recharge whose lines are all prepared. For every TrasCab row it counts TrasLin
	 * lines with fcTralPreparada '0'; a count of zero marks the recharge in iOKRecargas. Returns
	 * true when at least one is ready. A recharge with no lines also counts as prepared. Entries
	 * are only set, never cleared.
	 */
	private boolean RecargasPreparadas() {
		boolean lRes=false;
		String cQuery;	
		cQuery = "SELECT * FROM TrasCab ORDER BY fiTrasNum";		
		Cursor rdr = db.rawQuery(cQuery, null);
				
		if (rdr.moveToFirst()) {			
			do {
				int iRecarga=rdr.getInt(0);
				String cQ;
				cQ="SELECT fiTralLin FROM TRASLIN WHERE TrasLin.fiTralNum = " + iRecarga;
				cQ=cQ + " AND TrasLin.fcTralPreparada = '0'";
				int iLinSin=ExecuteScalar(cQ);				
				if (iLinSin==0) {
					lRes=true;
					// Numbers outside 1 to 98 are not marked, which keeps the write inside the
					// 99-entry array.
					if (iRecarga>=1 && iRecarga<99) {
						iOKRecargas[iRecarga]=1;
					}
				}
			} while (rdr.moveToNext());						
		}

        rdr.close();
		return(lRes);
	}
	
	/**
	 * True as soon as Precarga holds any row. With no database open it returns false.
	 */
	private boolean PrecargaPendiente() {
		boolean lRes=false;
		if (db!=null) {
			String cQuery;
			cQuery = "SELECT * FROM Precarga";		
			Cursor rdr = db.rawQuery(cQuery, null);
			if (rdr.moveToFirst()) {			
				do {				
					lRes=true;
				} while (rdr.moveToNext());						
			}
			rdr.close();
		}
		return(lRes);
	}

	/**
	 * The opposite test: true when any recharge has at least one line with fcTralPreparada '0'. It
	 * does not touch iOKRecargas.
	 */
	private boolean RecargasNOPreparadas() {
		boolean lRes=false;
		String cQuery;	
		cQuery = "SELECT * FROM TrasCab ORDER BY fiTrasNum";		
		Cursor rdr = db.rawQuery(cQuery, null);
		if (rdr.moveToFirst()) {			
			do {
				int iRecarga=rdr.getInt(0);
				String cQ;
				cQ="SELECT fiTralLin FROM TRASLIN WHERE TrasLin.fiTralNum = " + iRecarga;
				cQ=cQ + " AND TrasLin.fcTralPreparada = '0'";
				int iLinSin=ExecuteScalar(cQ);				
				if (iLinSin!=0) {
					lRes=true;
				}
			} while (rdr.moveToNext());						
		}
		rdr.close();
		return(lRes);
	}

	/**
	 * Called after a successful upload or to discard a failed generation. A copy goes to Copias
	 * before the delete. When the delete works and there was no error, the store tables are
	 * copied. Interactive runs then show "BORRADO", which deletes PDFs and closes; unattended runs
	 * finish with result code 11.
	 */
	private void BorraFichPDA() {
		COPIAEnviadoI();
		if (fEnvio.delete()) {
			if (!plERROR) {
				try {
					CopiarAlmacenes();
				} catch (Exception e) {
					AvisoVOLVER("Error copiando almacen", e.getMessage(),pcNombreBD,"EXIT");
				}
			}
			if (!plEnvAuto) {
				AvisoVOLVER("", plERROR ? "El fichero generado con error ha sido borrado"
						: "El fichero ha sido enviado satisfactoriamente","","BORRADO");				
			} else {
				if (customDialog2!=null) {
					customDialog2.dismiss();
				}
				AccionEnvAuto("BORRADO");
				setResult(11);
				finish();
			}				
		} else {
			// If the file cannot be deleted, the dialog has an empty action: it only closes, and
			// the screen stays open.
			AvisoVOLVER("", "El fichero no puede ser borrado","","");
		}
	}
	
	/**
	 * Deletes every file in MiBaseDeDatos whose path ends in lower-case "pdf". If the folder
	 * cannot be listed, the list is null and the method returns.
	 */
	private void BorraFichPDF() {
		String FILE_DIR=getExternalFilesDir(null) + "/MiBaseDeDatos/";
    	File fBuscado=new File(FILE_DIR);
 		File[] files=fBuscado.listFiles();
 		if (files == null) {
 			return;
 		}
        int iBuscado;
        for ( iBuscado=0; iBuscado<files.length;iBuscado++) {
            String cA=files[iBuscado].getAbsolutePath();
            if (cA.endsWith("pdf")) {
                File fileDelete=new File(cA);
                fileDelete.delete();
            }
        }
	}

	/**
	 * Keeps rotating copies of sent files in MiBaseDeDatos/Copias, creating the folder the first
	 * time. A failure shows a dialog that does not close the screen, and the caller still tries to
	 * delete the send file.
	 */
	private void COPIAEnviadoI() {
		try {	
			File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias")	;	
			if (!dir.exists()) {
	    		dir.mkdirs();        			   			   
			}				
			COPIAEnviadoII(dir);	
		} catch (Exception e) {
			AvisoVOLVER("","ERROR: No puedo crear Copia.","","");
		}
	}

	/**
	 * Keeps at most ten dated copies. Names are company, branch and a yyyyMMddHHmm stamp, so a
	 * descending sort puts the oldest copy of one company and branch last. Only when the count is
	 * exactly ten is that oldest copy removed before the new one is written. Two copies in the
	 * same minute share a name, and the second overwrites the first.
	 */
	public void COPIAEnviadoII(File dir) throws IOException {
		int iNum=0;
		String cLastFile="";
		List<String> listFile = Arrays.asList(dir.list());			
		Collections.sort(listFile, Collections.reverseOrder());
		for  (String s : listFile) {
		   cLastFile=s;
		   iNum++;
		}
		if (iNum==10) {
			File fDelete= new File(dir,cLastFile);
			fDelete.delete();
		}
		
		//	COPIAR ENVIADO
		SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMddHHmm", new Locale("es_ES"));
		Date fechaA=new Date();
		// Example: company "01" and branch "02" give "0102", then twelve stamp digits, then
		// ".TXT".
		String cNomFich = pcShEmpresa +  pcShDelegacion  + formateador.format(fechaA) + ".TXT";
		
		File fCopia= new File(dir,cNomFich);		

		// Copiado...
		Copy(fEnvio,fCopia);
	}
	
    /**
     * Copies src to dst in 1 KB blocks until read returns no more bytes. FileOutputStream creates
     * dst or truncates it.
     */
    public void Copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
	
	/**
	 * Opens the database only the first time; later calls return true with the existing handle.
	 * CopiarAlmacenes sets myBDAdapter to null to force a fresh open. A failure shows a toast and
	 * returns false, which Primero treats as no database.
	 */
	private boolean AbrirBD() {
		try {		
			if (myBDAdapter==null) {	
				myBDAdapter = new GestorBD(this);			
				db = myBDAdapter.getWritableDatabase();			
			}
			return true;
		} catch (Exception er) {
			Toast.makeText(this, er.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Closes the database when it is open, returns RESULT_OK and finishes. Cancel, Back and the
	 * "EXIT", "BORRADO" and "BORRCLI" dialog actions all leave through here.
	 */
	private void Salida() {
		if (db!=null) {
		   db.close();		
		   myBDAdapter.close();
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Must run before anything uses prefe. It reads the identity values that name the files, the
	 * last copy number and the stored address choice, which also ticks chkIP. pcShURLMDI is the
	 * stored urlMDI, or a built-in default, followed by the web-service name.
	 */
	public void leeParametros() {	
		prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		
		pcShLicencia = prefe.getString("licencia", "");
		pcShEmisor = prefe.getString("emisor", "");
		pcShEmpresa = prefe.getString("empresa", "");
		pcShDelegacion = prefe.getString("delegacion", "");		
        piUltimaCopia=prefe.getInt("copiaSrv", 0);
        // Example: a stored 10 becomes 0, so the next copy is number 1 again.
        if (piUltimaCopia>=10) {
        	piUltimaCopia=0;
        }
        if (prefe.getBoolean("ipEXTER",false)) {
        	chkIP.setChecked(true);
        	plExterna=true;
        }		
        pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "")  + prefe.getString("nombreWS", "/wsa/wsa1");
	    pcShURLMDI = prefe.getString("urlMDI", "http://203.0.113.10:8081") + prefe.getString("nombreWS", "/wsa/wsa1");

	}
	
	/**
	 * Every helper gets the db handle that is open at this moment.
	 */
	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);
		gestorPENCOB = new GestorPenCobro(db);
		gestorORDRUTAS = new GestorOrdRutas(db);
		gestorNuevoCli = new GestorNuevoCli(db,this);
	}
	
	/**
	 * False when the read throws or finds no record. Primero then offers receiving the database
	 * again (step 2).
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral=gestorGEN.leeGeneral();
			return oGeneral != null;
		} catch (Exception er) {
			return false;			
		}
	}

	/**
	 * Makes text plain for the fixed-width file in two passes. The first turns two character codes
	 * into "N". The second maps ç, Ç, ñ, Ñ and vowels with acute or grave accents to plain
	 * letters, and ¦ to "a". For the apostrophe the later rule wins, so "'" becomes ".", while "´"
	 * becomes "-". Letters are compared after trim, so blanks pass unchanged. A null argument
	 * throws.
	 */
	private String Filtro(String cDato) {		
		String cRes="";
		for (int i = 0; i < cDato.length(); i++) {
			int c = (int) cDato.charAt(i);			
			if (c==165 || c==209) {	// Ñ
				cRes=cRes + "N";			
			} else {
				cRes = cRes + cDato.substring(i, i+1);			
			}
		}

		cDato=cRes;
		cRes="";		
		for (int i = 0; i < cDato.length(); i++) {
			String cNuevaLetra="";
			String cLetra=cDato.substring(i,i+1);
			if (cLetra.trim().equals("ç") || cLetra.trim().equals("Ç")) {
				cNuevaLetra="c";
			}
			if (cLetra.trim().equals("'") || cLetra.trim().equals("´") ) {
				cNuevaLetra="-";
			}			
			if (cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ")) {
				cNuevaLetra="N";
			}
			if (cLetra.trim().equals("á") || cLetra.trim().equals("à")) {
				cNuevaLetra="a";
			}			
			if (cLetra.trim().equals("é") || cLetra.trim().equals("è")) {
				cNuevaLetra="e";
			}
			if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")) {
				cNuevaLetra="i";
			}
			if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")) {
				cNuevaLetra="o";
			}			
			if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")) {
				cNuevaLetra="u";
			}			

			if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")) {
				cNuevaLetra="A";
			}
			if (cLetra.trim().equals("É") || cLetra.trim().equals("È")) {
				cNuevaLetra="E";
			}
			if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")) {
				cNuevaLetra="I";
			}			
			if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")) {
				cNuevaLetra="O";
			}
			if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")) {
				cNuevaLetra="U";
			}
			
			if (cLetra.trim().equals("¦")) {
				cNuevaLetra="a";
			}			
			if (cLetra.trim().equals("'")) {
				cNuevaLetra=".";
			}
		
			if (!cNuevaLetra.trim().equals("")) {
				cRes=cRes + cNuevaLetra;
			} else {
				cRes=cRes + cDato.substring(i, i+1);
			}
		}		
		
		return(cRes);
		
	}
	
	/**
	 * Tells whether one pending-data table has rows: 1 orders, 2 payments, 3 audit rows other than
	 * codes 992–994, 4 recharges, 6 inventory, 7 regularisations, 8 notes, 9 modified clients, 10
	 * unsent regularised deposits, 11 modified daily orders, 12 updated surveys, 13 new clients,
	 * 14 OBJEPS rows flagged '1', 15 imported orders, 16 circulation notes, 17 flagged
	 * opportunities. Any other number gives false, and so does a query error, counted as -1.
	 */
	private boolean DatosEnviar(int iTabla) {
		boolean lRes=false;
		String cQuery,cQuery0;
		int iNum;
		switch (iTabla) {				
			case 1:
				// Pedidos
				cQuery="SELECT fcPedido FROM PedidosCab WHERE fcPedido <> ''";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;			
			case 2:
				// Cobros
				cQuery="SELECT fiCob_Ind FROM Cobros";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;			
			case 3:
				// Auditoria
				cQuery="SELECT * FROM Auditoria WHERE Auditoria.fiAudCodigo <> 993 AND Auditoria.fiAudCodigo <> 994 AND Auditoria.fiAudCodigo <> 992";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;			
			case 4:
				// Recharge-only mode asks RecargasPreparadas, which also records which recharges
				// may be exported. Otherwise any TrasCab row counts.
				if (plSOLORECA) {
					lRes=RecargasPreparadas();
				} else {
					// Recargas de Vendedores y Ayudantes
					cQuery="SELECT * FROM TrasCab";
					iNum=ExecuteScalar(cQuery);
					if (iNum>0) {
						lRes=true;
					}
				}
			break;			
			
			case 6:
				// Inventarios
				cQuery0="SELECT * FROM Inventa";
				iNum=ExecuteScalar(cQuery0);
				if (iNum>0) {
					lRes=true;
					// This is the only place plHayInventario is set, and it is never cleared
					// afterwards.
					plHayInventario=true;
				}						
			break;			
			case 7:
				// Regularizacion
				cQuery0="SELECT * FROM ReguLin";
				iNum=ExecuteScalar(cQuery0);
				if (iNum>0) {
					lRes=true;
				}						
			break;
			case 8:
				// Notas
				cQuery="SELECT * FROM WebNotas";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}
			break;

			case 9:
				// Clientes modificados
				cQuery="SELECT * FROM CliMODF";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}
			break;

			case 10:
				// Depositos de clientes
				cQuery="SELECT * FROM DepoCli WHERE fiDepRegularizado = 1 AND (fiDepEnviado <> 1 OR fiDepEnviado IS NULL)";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}				
			break;

			case 11:
				// Ordenes del dia, fcOrdDiaModificado = '1'
				cQuery = "SELECT * FROM OrdenDia WHERE fcOrdDiaModificado = '1'";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}				
			break;

			case 12:
				// Encuestas
				cQuery=" SELECT fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, fcEncRPreg1Resp1, fcEncRPreg1Resp2, fcEncRPreg1Resp3, fcEncRPreg1Resp4, fcEncRPreg1Resp5, fcEncRPreg2Resp1, fcEncRPreg2Resp2, fcEncRPreg2Resp3, fcEncRPreg2Resp4, fcEncRPreg2Resp5, fcEncRPreg3Resp1, fcEncRPreg3Resp2, fcEncRPreg3Resp3, fcEncRPreg3Resp4, fcEncRPreg3Resp5  FROM EncuestasResp ";
				cQuery=cQuery + "\tWHERE fiEncRActualizada = 1 ";									
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;

			case 13:
				// Nuevos Clientes
				cQuery=" SELECT *  FROM NUEVOCLI ";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;

			case 14:
				// OBJETIVOS P/S
				cQuery = "SELECT * FROM OBJEPS WHERE fcObjPSOk = '1'";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}				
			break;
			
			case 15:
				// PEDIDOS IMPORTADOS
				cQuery = "SELECT * FROM PEDIMPCAB";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}				
			break;
			
			case 16:
				// ALBARANES CIRCUIT
				cQuery = "SELECT * FROM AlbCirCab";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;				
				}				
			break;
			case 17:
				// Oportunidades
				cQuery="SELECT * FROM EEOportunidades WHERE fcEEOpMatado = '1' ";
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
					lRes=true;
				}
			break;
		}
		return (lRes);		
	}
	
	/**
	 * Counts the rows of the query by walking the cursor, so callers pass a SELECT and compare the
	 * result with 0. A failure while reading returns -1; an error thrown by rawQuery itself is not
	 * caught here.
	 */
	public int ExecuteScalar(String cQuery) {		
		int iNum=0;
		Cursor cursor = db.rawQuery(cQuery, null);
		try {
		    if (cursor.moveToFirst()) {
		      do {
		        iNum++;		        	
		      } while (cursor.moveToNext());
		    }
		    cursor.close();
		    return iNum;
		} catch(Exception e) {
			cursor.close();
			return -1 ;
		}
			
	}
 
	/**
	 * Non-blocking: the dialog appears and the caller carries on at once.
	 */
	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Acme-" + pcShLicencia + ")");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});						
		AlertDialog alert = builder.create();
		alert.show();
	}

    /// Pantalla Auxiliar para mostrar la Pregunta de si o No............
    public boolean AvisoYN(String Titulol, String Mensaje, Context context) {
        /// Con esto ponemos en espera a esta ventana.................
        final Handler handler = new Handler(new Handler.Callback() {
            // The handler only exists to end the nested loop. A button posts a message,
            // handleMessage throws, the exception leaves Looper.loop, and the catch below lets the
            // method return plResul. The handler binds to the calling thread's Looper, so callers
            // must be on a thread that has one, here the main thread.
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });
        /// Ya sacamos ese Mensaje.....................................
        AlertDialog.Builder alert 			= new AlertDialog.Builder(context);
        alert.setTitle(Titulol);
        alert.setMessage(Mensaje);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                /// Pulso y desabloqueo...............................
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();
        // A nested message loop keeps dialogs and clicks working while this call waits for the
        // answer.
        try {
            Looper.loop();
        } catch(RuntimeException e2) {}
        return plResul;
    }
    /// Mensaje de Aviso con Yes o No.....................................
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida) {
        /// Con esto ponemos en espera a esta ventana.................
        if (lYesNo)
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        // Uses the same blocking scheme when lParada is set. The Yes/No buttons post to handler,
        // which is created only when lYesNo is true. With lYesNo false only Aceptar shows; it
        // dismisses the dialog and, when lSalida is set, leaves through Salida.
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        //// Asociamos Controles.............................
        TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        /// Asociamos Datos...............................................
        tvMensa.setText(cMensaje);
        Button btNo = (Button)customDialog.findViewById(R.id.btNo);
        Button btSi = (Button)customDialog.findViewById(R.id.btSi);
        Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
        /// Dibujamos el Boton................................................
        btNo.setBackgroundResource(R.drawable.degradado_azulboton);
        btSi.setBackgroundResource(R.drawable.degradado_azulboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_azulboton);
        /// Dibujar el Fondo de la cabecera...................................
        LinearLayout lyTitu = (LinearLayout)customDialog.findViewById(R.id.linearLayout2);
        lyTitu.setBackgroundResource(R.drawable.degradado_azul);
        if (!lYesNo) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }
        //// Boton de elegir No..........
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        //// Boton de elegir Sí................
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        /// Boton de aceptar....................
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                if (lSalida)
                    Salida();
            }
        });
        //// PASAMOS DE DEJAR EL MENSAJE Y SEGUIR.....
        customDialog.show();
        // Without lParada the method returns at once and the dialog stays up on its own.
        if (lParada) {
            try {
                Looper.loop();
            } catch(RuntimeException e2) {}
        }
    }
    //// Pantalla Auxiliar para volver...............................
    public void AvisoVOLVER(String cTitu, String cMensaje, String cMensaje2, final String cAccion) {
        try {
            // Blocks the caller until OK is pressed, using the same throw-from-handler exit as
            // AvisoYN. The chosen action runs first inside the click handler, and only then does
            // the message end the loop. Code after an AvisoVOLVER call therefore still runs, even
            // after "EXIT" has called finish.
            final Handler hVolver = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
            customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            btOK = (Button) customDialog.findViewById(R.id.btAceptar);
            //// Asociamos Controles.............................
            TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            LinearLayout lyTitu = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
            LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            /// Asociamos Datos...............................................
            lyTitu.setBackgroundResource(R.drawable.degradado_azul);
            btOK.setBackgroundResource(R.drawable.degradado_azulboton);
            tvTitu.setText(cTitu);
            tvMensa.setText(cMensaje);
            tvMensa2.setText(cMensaje2);
            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
            // Actions: "EXIT" copies the store tables when a database exists and closes; "1**"
            // deletes the failed file and the PDFs; "2**" runs TestAccion again; "GENERADO" moves
            // to step 4; "BORRADO" deletes PDFs and closes; "BORRCLI" closes. Anything else,
            // including "", only dismisses.
            btOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        customDialog.dismiss();
                        if (cAccion.trim().equals("EXIT")) {
                            try {
                                // Salida runs whether or not the store copy throws.
                                if (ExisteBD())
                                    CopiarAlmacenes();
                            } catch (Exception ex) {
                                Salida();
                            }
                            Salida();
                        } else if (cAccion.trim().equals("1**")) {
                            /////// BORRADO DE FICHEROS GENERADOS.................
                            BorraFichPDA();
                            BorraFichPDF();
                        } else if (cAccion.trim().equals("2**"))
                            TestAccion();
                        else if (cAccion.trim().equals("GENERADO")) {
                            lblAccion.setText("ENVIAR FICHERO A PC");
                            lblMensa.setText("(Fichero generado pendiente de envio)");
                            chkIP.setVisibility(View.VISIBLE);
                            piAccion = 4;
                        } else if (cAccion.trim().equals("BORRADO")) {
                            BorraFichPDF();
                            Salida();
                        } else if (cAccion.trim().equals("BORRCLI")) {
                            Salida();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(v.getContext(), "btOK " + ex.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                    hVolver.sendMessage(hVolver.obtainMessage());
                }
            });
            //// PASAMOS DE DEJAR EL MENSAJE Y SEGUIR.....
            customDialog.show();
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        } catch (Exception ex) {
            Toast.makeText(this, "AvisoVolver() " + ex.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Parses a whole number after trimming and turning commas into dots; anything it cannot parse
     * gives 0. Example: " 21 " gives 21, while "21,5" becomes "21.5" and gives 0.
     */
    private int StringToInteger(String cValor) {
        int iRes;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /// Borra las Fotos hechas a Clientes
    private void BorraFichCLI() {
        // Deletes every regular file from the last TestFotosCli listing, not only NEWCLI photos.
        // The list must have been filled, or the loop throws.
        for (int iNum = 0; iNum<pListFotosCli.length; iNum++) {
            if (pListFotosCli[iNum].isFile()) {
                String cA = pListFotosCli[iNum].getAbsolutePath();
                File fileDelete = new File(cA);
                fileDelete.delete();
            }
        }
    }
    /// Test de Fotos de Clientes Nuevo......
    private boolean TestFotosCli() {
        // True when the client album folder holds at least one file whose name starts with NEWCLI.
        // The full folder listing stays in pListFotosCli, and EnviaFotosCli uploads all of it. If
        // storage is not mounted read/write, it only logs and returns false.
        String state = null;
        AlbumStorageDirFactory mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.album_cli));
            if (f != null) {
                File dir = new File(f.getAbsolutePath());
                pListFotosCli = dir.listFiles();
                if (pListFotosCli != null) {
                    for (int iNum = 0; iNum < pListFotosCli.length; iNum++) {
                        if (pListFotosCli[iNum].isFile()) {
                            String files = pListFotosCli[iNum].getName();
                            if (files!=null) {
                                /// Solo las FOTOS de nuevos CLIENTES.............
                                String NombreFic = new StringBuilder().append("NEWCLI").toString();
                                if (files.startsWith(NombreFic)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
                Log.v(getString(R.string.app_name),
                        "External storage is not mounted READ/WRITE.");
        }
        return false;
    }
    /// Test de Fotos de Firma Nueva....
    private boolean TestFotosFirma() {
        // True as soon as the signature folder from MdShared.RutaFirmas holds any regular file;
        // File.getName does not return null, so the inner check always passes. The listing stays
        // in pListFirmas for EnviaFirma and BorraFirma.
        File dir = new File(MdShared.RutaFirmas(this));
        pListFirmas = dir.listFiles();
        if (pListFirmas!=null) {
            for (int iNum = 0; iNum<pListFirmas.length; iNum++) {
                if (pListFirmas[iNum].isFile()) {
                    String files = pListFirmas[iNum].getName();
                    if (files!=null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /// Borra las Firmas que se queden pendientes....
    private void BorraFirma() {
        // Deletes every regular file from the last signature listing; EnviaFirma calls it after
        // its uploads succeed.
        for (int iNum = 0; iNum<pListFirmas.length; iNum++) {
            if (pListFirmas[iNum].isFile()) {
                String cA = pListFirmas[iNum].getAbsolutePath();
                File fileDelete = new File(cA);
                /// Borramos el Fichero............................
                fileDelete.delete();
            }
        }
    }
    /// Test si tiene Pedidos Abiertos....................................
    private boolean TestAbiertos() {
        // True when any order header has fcFacPenTRZ "1". This is the open-document check before
        // generation. A query error also returns true after a blocking error dialog, so a failure
        // stops generation instead of letting it go on.
        Cursor rdr;
        boolean lRes;
        String cQuery = "";
        lRes = false;
        try{
            cQuery  = "SELECT fcFacPenTRZ FROM PedidosCab";
            rdr = db.rawQuery(cQuery,null);
            if (rdr.moveToFirst()) {
                do {
                    if (rdr.getString(0).trim().equals("1"))
                        lRes=true;
                } while (rdr.moveToNext());
            }
            rdr.close();
        }
        catch (Exception ex) {
            lRes = true;
            AvisoYN("ERROR (Testeando Abiertos)",ex.getMessage(),FrmComm.this);
        }
        return lRes;
    }
    /// Testeamos si se han acumulado Diferencias de TRZ........................
    private boolean AcumDifeTRZ(String cOpci) {
        // Compares lot quantities with line quantities. Option "1" checks recharge lines, option
        // "2" regularisation lines, both limited to articles with fcArtTrz "1". For each line it
        // adds the quantities of lots that have a non-blank lot code and compares the sum with the
        // line quantity by exact float equality. Example: a line of 10 with lots 6 and 4 matches;
        // if the lot of 4 has no code, 6 ≠ 10. Errors count as a difference.
        Cursor rdr,rdr1,rdr2;
        String cQuery = "";
        boolean lRes = false;
        float dCantiTot, dCantiSuma;
        int iRecarga, iLin;
        String cLoteLeido, cObliTRZ;
        piRecaERR=0;
        if (cOpci.trim().equals("1")) {
            // In recharge-only mode only recharges already marked in iOKRecargas are checked.
            // piRecaERR keeps the number of the last recharge found with a difference, for the
            // message.
            if (plSOLORECA) {
                try {
                    cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
                    rdr2 = db.rawQuery(cQuery, null);
                    if (rdr2.moveToFirst()) {
                        do {
                            iRecarga = rdr2.getInt(6);
                            if (iOKRecargas[iRecarga]==1) {
                                if (rdr2.getString(7).trim().equals("1")) {
                                    cObliTRZ = "";
                                    cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +
                                            String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                                    rdr = db.rawQuery(cQuery, new String[]{String.valueOf(rdr2.getString(0))});
                                    if (rdr.moveToFirst()) {
                                        do {
                                            cObliTRZ = rdr.getString(0);
                                        } while (rdr.moveToNext());
                                    }
                                    rdr.close();
                                    if (cObliTRZ.trim().equals(""))
                                        cObliTRZ = pcObliTRZ;
                                    dCantiTot = rdr2.getFloat(2);
                                    iLin = rdr2.getInt(4);
                                    dCantiSuma = 0;
                                    cQuery = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = "
                                            + String.format(Locale.getDefault(), "%d", iRecarga)
                                            + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", iLin);
                                    rdr1 = db.rawQuery(cQuery, null);
                                    if (rdr1.moveToFirst()) {
                                        do {
                                            cLoteLeido = rdr1.getString(5);
                                            if (!cLoteLeido.trim().equals(""))
                                                dCantiSuma += rdr1.getFloat(4);
                                        } while (rdr1.moveToNext());
                                    }
                                    rdr1.close();
                                    if (dCantiSuma != dCantiTot) {
                                        lRes = true;
                                        piRecaERR = iRecarga;
                                    }
                                }
                            }
                        } while (rdr2.moveToNext());
                    }
                    rdr2.close();
                } catch (Exception ex) {
                    lRes = true;
                    AvisoYN("ERROR (Testeando TRZ)", ex.getMessage(), FrmComm.this);
                }
            } else {
                cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
                try {
                    rdr2 = db.rawQuery(cQuery, null);
                    if (rdr2.moveToFirst()) {
                        do {
                            iRecarga = rdr2.getInt(6);
                            if (rdr2.getString(7).trim().equals("1")) {
                                cObliTRZ = "";
                                cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +
                                        String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                                rdr = db.rawQuery(cQuery, new String[]{String.valueOf(rdr2.getString(0))});
                                if (rdr.moveToFirst()) {
                                    do {
                                        cObliTRZ = rdr.getString(0);
                                    } while (rdr.moveToNext());
                                }
                                rdr.close();
                                if (cObliTRZ.trim().equals(""))
                                    cObliTRZ = pcObliTRZ;
                                dCantiTot = rdr2.getFloat(2);
                                iLin = rdr2.getInt(4);
                                dCantiSuma = 0;
                                cQuery = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = "
                                        + String.format(Locale.getDefault(), "%d", iRecarga)
                                        + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", iLin);
                                rdr1 = db.rawQuery(cQuery, null);
                                if (rdr1.moveToFirst()) {
                                    do {
                                        cLoteLeido = rdr1.getString(5);
                                        if (!cLoteLeido.trim().equals(""))
                                            dCantiSuma += rdr1.getFloat(4);
                                    } while (rdr1.moveToNext());
                                }
                                rdr1.close();
                                if (dCantiSuma != dCantiTot) {
                                    lRes = true;
                                    piRecaERR = iRecarga;
                                }
                            }
                        } while (rdr2.moveToNext());
                    }
                    rdr2.close();
                } catch (Exception ex) {
                    lRes = true;
                    AvisoYN("ERROR (Testeando TRZ)", ex.getMessage(), FrmComm.this);
                }
            }
        }
        if (cOpci.trim().equals("2")) {
            try {
                // Regularisation lots are matched by line number alone, and piRecaERR is not set
                // for this option.
                cQuery = "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguLin, fdReguCANCsm, fiReguNum,fcArtTrz FROM ReguLin A, Articulos B WHERE A.fcReguArti = B.fcArtCodigo AND A.fiReguPress = B.fiArtPrese";
                rdr2 = db.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        if (rdr2.getString(7).trim().equals("1")) {
                            cObliTRZ = "";
                            cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +
                                    String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(rdr2.getString(0))});
                            if (rdr.moveToFirst()) {
                                do {
                                    cObliTRZ = rdr.getString(0);
                                } while (rdr.moveToNext());
                            }
                            rdr.close();
                            if (cObliTRZ.trim().equals(""))
                                cObliTRZ = pcObliTRZ;
                            dCantiTot = rdr2.getFloat(2);
                            iLin = rdr2.getInt(4);
                            dCantiSuma = 0;
                            cQuery = "SELECT fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab  FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = "
                                    + String.format(Locale.getDefault(), "%03d", iLin);
                            rdr1 = db.rawQuery(cQuery, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    cLoteLeido = rdr1.getString(5);
                                    if (!cLoteLeido.trim().equals(""))
                                        dCantiSuma += rdr1.getFloat(4);
                                } while (rdr1.moveToNext());
                            }
                            rdr1.close();
                            if (dCantiSuma != dCantiTot) {
                                lRes = true;
                            }
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();
            } catch (Exception ex) {
                lRes = true;
                AvisoYN("ERROR (Testeando TRZ)", ex.getMessage(), FrmComm.this);
            }
        }
        return lRes;
    }

    /**
     * Refreshes the ALMACENII tables only when MdShared.cshVersion is 2.8 or higher; a non-numeric
     * version throws to the caller. The database is closed and reopened first, so this work runs
     * on a new handle. INSERT ... SELECT * needs each pair of tables to have the same column count
     * and order.
     */
    private void CopiarAlmacenes(){
//        LIMPIA ALMACENII Y ALMACENIITRZ Y LOS RELLENA DESDE ALMACEN Y ALMACENTRZ
        float dVersion = Float.valueOf(MdShared.cshVersion);
        if (dVersion>=2.8f){
            if (db!=null){
                db.close();
                myBDAdapter.close();
                myBDAdapter = null;
            }
            if (AbrirBD()){
                db.execSQL("CREATE TABLE IF NOT EXISTS ALMACENII ( " +
                        "fiAlmII_Ind INT, " + // Columna reservada para usos PDA
                        "fcAlmIICod  NVARCHAR (15), " + // Código del producto
                        "fiAlmIIPres INT, " + // Presentación
                        "fcAlmIIDOS  NVARCHAR (1), " + // Define si es D= Disponible, O= OCupado y S= Salidas (Para Pedidos)
                        "fdAlmIICan  FLOAT," + // Cantidad
                        "fdAlmIIUni  FLOAT);"); // Cantidad en unidades

                db.execSQL("CREATE TABLE IF NOT EXISTS ALMACENIITRZ (" +
                        "fiTRZII_Ind INT," +
                        "fcTRZIICodigo NVARCHAR (15)," + // Código del producto
                        "fiTRZIIPres  INT," + // Presentación
                        "fcTRZIILote NVARCHAR (20)," + // Lote
                        "fcTRZIIFecCad NVARCHAR (10)," + // Fecha de caducidad
                        "fcTRZIIFecCon NVARCHAR (10)," + // Fecha de consumo
                        "fcTRZIIFecEnv NVARCHAR (10)," +
                        "fcTRZIIFecFab NVARCHAR (10)," + // Fecha de Fabricacion
                        "fcTRZIIOtros  NVARCHAR (20)," + // Otros datos
                        "fdTRZIIUnd  FLOAT," + // Cantidad en Unidades
                        "fdTRZIISinMulti FLOAT," + // Cantidad o peso
                        "fdTRZIICanti FLOAT," + // Cantidad
                        "fcTRZIILoteInt  NVARCHAR (1)," + // Lote interno = 1 (automatico) ; Lote dado por el laboratorio = 0
                        "fcTRZIIFecAlta  NVARCHAR (10));");
                db.execSQL ("DELETE FROM AlmacenII");
                db.execSQL("DELETE FROM AlmacenIITRZ");

                db.execSQL("INSERT INTO ALMACENII SELECT * FROM ALMACEN");
                db.execSQL("INSERT INTO ALMACENIITRZ SELECT * FROM ALMACENTRZ");
            }
        }
    }//CopiarAlmacenes

    /**
     * True when invoices and delivery notes in PedidosCab carry more than one distinct fcFecha.
     * GROUP BY gives one row per date, so two dates give two rows. With no such documents there
     * are no rows, and the result is false.
     */
    private boolean testeaFecha(){

        boolean lRes = false;
        Cursor c;
        try{

            if (db!=null){
                String cQuery =  "SELECT COUNT (fcFecha)" +
                        " FROM PEDIDOSCAB" +
                        " WHERE (TRIM(fcDocDoc) = 'Factura' OR TRIM(fcDocDoc) = 'Albaran') " +
                        " GROUP BY fcFecha";
                c= db.rawQuery(cQuery, null);
                if (c.moveToFirst()){
                    c.getCount();
                    if (c.getCount()>1){
                        lRes = true;
                    }else{
                        lRes = false;
                    }
                }
                c.close();
            }

        }catch (Exception ex){
            lRes = false;
            Toast.makeText(this,"testeaFecha() " + ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        return lRes;
    }//testeaFecha

    /**
     * Non-blocking red warning kept in customDialog2, so the unattended path can dismiss it before
     * sending.
     */
    public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2){
        customDialog2 = new Dialog(FrmComm.this,R.style.Theme_Dialog_Translucent);
        customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog2.setCancelable(false);
        customDialog2.setContentView(R.layout.dialogo_aviso_rojo);
        TextView tvtitulo = (TextView) customDialog2.findViewById(R.id.tvTitulo);
        tvtitulo.setText(cTitu);
        TextView tvMsj1 = (TextView) customDialog2.findViewById(R.id.tvMsj1);
        tvMsj1.setText(cMensaje);

        LinearLayout lyYN = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
        LinearLayout lyAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);
        tvMsj1.setText(cMensaje);
        lyYN.setVisibility(View.GONE);
        lyAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog2.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog2.dismiss();
            }
        });
        customDialog2.show();

    }//AvisoChulo

//    CREAR COPIAS EN CopiasWork
    private void crearcopiasWork( ) {
        // Same ten-copy rotation as the sent-file copies, but in CopiasWork and right after
        // generation. A failure shows a dialog that does not close the screen, and generation goes
        // on.
        try
        {
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/CopiasWork/");

            if (!dir.exists()) {
                dir.mkdirs();
            }
            COPIAEnviadoII(dir);
        }
        catch (Exception e)
        {
            AvisoVOLVER("","ERROR: No puedo crear Copia.","","");
        }

    }

    /**
     * Runs the same actions as the AvisoVOLVER OK button, without a dialog, for unattended sends.
     * Here "BORRADO" only deletes PDFs, because the caller finishes the screen itself.
     */
    private void AccionEnvAuto(String cAccion) {
        try{
            if (cAccion.trim().equals("EXIT")) {
                try{
                    if (ExisteBD()) {
                        CopiarAlmacenes();
                    }     // EXISTEBD
                }
                catch (Exception ex){
                    Salida();
                }   //TRY
                Salida();
            } else { // EXIT
                if (cAccion.trim().equals("1**")) {
                    BorraFichPDA();
                    BorraFichPDF();
                } else {
                    if (cAccion.trim().equals("2**")) {
                        TestAccion();
                    } else {
                        if (cAccion.trim().equals("GENERADO")) {
                            lblAccion.setText("ENVIAR FICHERO A PC");
                            lblMensa.setText("(Fichero generado pendiente de envio)");
                            chkIP.setVisibility(View.VISIBLE);
                            piAccion = 4;

                        } else {
                            if (cAccion.trim().equals("BORRADO")) {
                                BorraFichPDF();
                            } else {
                                if (cAccion.trim().equals("BORRCLI")) {
                                    Salida();
                                }
                            }
                        }
                    }
                }
            }//EXIT
        }catch (Exception ex){
            Toast.makeText(this,"btOK " + ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }   //AccionEnvAuto

    /**
     * Starts the Google sign-in screen; its result comes back to onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn(){
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

//  ESCRIBIR EN DRIVE
private void subirarchivo( ) {
    // Makes network calls, so it runs off the main thread through Hilo3. The remote name is the
    // copy number followed by pcNomFicCop. Java evaluates left to right, so the two ints are added
    // before the string is joined: with piUltimaCopia 2 the name starts with "3", not "21".
    try {
        String sFilename = piUltimaCopia + 1 + pcNomFicCop;
        // An older Drive file with the same name is removed first, so each copy number holds one
        // file.
        retrieveAllFiles(googleDriveService, sFilename);

        int i = piUltimaCopia + 1;

        // Uploads the local copy as text/plain and stores the copy number in "copiaSrv". It then
        // deletes the local file and closes the screen. On an I/O failure the local file is still
        // deleted and the screen still closes.
        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        fileMetadata.setName( i + pcNomFicCop);

        java.io.File filePath = new java.io.File(MdShared.RutaBD(this) + pcNomFicCop);

        FileContent mediaContent = new FileContent("text/plain", filePath);
        com.google.api.services.drive.model.File file =
                googleDriveService.files()
                        .create(fileMetadata, mediaContent)
                        .setFields("id")
                        .execute();
        dialog2.dismiss();
        prefe.edit().putInt("copiaSrv",i).commit();
        fEnvio.delete();
        finish();

    } catch (IOException e) {
        fEnvio.delete();
        finish();
        e.printStackTrace();
    }
}

    /**
     * Goes through every page of the Drive listing and deletes each file whose trimmed name equals
     * cfichero. Each reply's page token drives the loop; an I/O error clears the token, which ends
     * it. Any other error closes the screen.
     */
    private void retrieveAllFiles(Drive service,String cfichero) throws IOException {
        try {
            List<com.google.api.services.drive.model.File> result = new ArrayList<>();
            Drive.Files.List request = service.files().list();

            do {
                try {
                    FileList files = request.execute();

                    result.addAll(files.getFiles());
                    request.setPageToken(files.getNextPageToken());

                    for (com.google.api.services.drive.model.File file : result) {
                        System.out.printf("%s (%s)\n", file.getName(), file.getId());
                        if (cfichero.trim().equals(file.getName().trim())){
                            String cIDFichero = file.getId();
                            service.files().delete(cIDFichero).execute();
                        }
                    }
                } catch (IOException e) {
                    System.out.println("An error occurred: " + e);
                    request.setPageToken(null);
                }
            } while (request.getPageToken() != null &&
                    request.getPageToken().length() > 0);
        } catch (Exception e) {
            finish();
        }
    }

/**
 * WSEnviaFichero calls this when the copy upload finishes. The stored number is not wrapped here;
 * leeParametros wraps it on the next read. Example: after copy 9 it stores 10, which reads back as
 * 0, so the next copy is 1.
 */
@Override
public void processFinish() {
        int i = piUltimaCopia + 1;
        prefe.edit().putInt("copiaSrv",i).commit();
        fEnvio.delete();
        finish();
}

    /**
     * Runs subirarchivo in the background. No result or progress is reported back.
     */
    private class Hilo3 extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Integer doInBackground(String... params) {
            subirarchivo();
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {

        }
    }

/**
 * Deletes the files, not the sub-folders, of the QR folder under the logo path. A missing folder
 * or a null listing just returns.
 */
private void borraQRGenerado(){

    File directorio = new File(MdShared.FormaPathLOGO(getApplicationContext())+ "/QR/");

// si no existe o no es un directorio salimos
    if (!directorio.exists() || !directorio.isDirectory()){
        return;
    }

    // obtenemos los archivos y directorios desde el directorio padre
    File[] ficheros = directorio.listFiles();

    if (ficheros == null){
        return;
    }

    for(File fichero : ficheros){
        if(!fichero.isDirectory()){
            fichero.delete();
        }
    }

}

    /*
     * Uploads the backup file to the CopiasAndroid folder of the FTP server.
     * The outcome is left in piERROR_CODE.
     */
    private class EnviaFichero2 extends AsyncTask<String,Float,Integer> {

        /**
         * Uploads the send file into /CopiasAndroid on the FTP server, creating that folder when
         * the root listing lacks it. The file goes up as pcFichEnvioPDA, is renamed to the
         * numbered CopiaACXREC name, and the number is stored. The result stays in piERROR_CODE
         * and plOkEnviado. chkIP is cleared right before it is tested, so this task always uses
         * the internal address and port.
         */
        @Override
        protected void onPreExecute(){

            dialog.setMessage("Enviando....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();
            piERROR_CODE = 0;
        }

        @Override
        protected Integer doInBackground(String... PATH_FILE) {

            boolean		lsdDisponible=false;
            boolean		lsdAccesoEscritura=false;

            try{
                FTPClient ftpClient = new FTPClient();

                chkIP.setChecked(false);
                if (chkIP.isChecked()){
                    int iPort = StringToInteger(pcPuertoExt.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()),iPort );
                }else{
                    int iPort = StringToInteger(pcPuerto.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttp.trim()), iPort);
                }
                ftpClient.login(pcUser, pcPass);
                // 530 is the FTP reply for a rejected login. The flag is set, but this task does
                // not report it.
                if (ftpClient.getReplyCode()== 530){
                    plErrloggin=true;
                }
                boolean plExiDir=false;
                FTPFile[] YaDirec=ftpClient.listFiles();
                for (FTPFile file:YaDirec) {
                    String cA=file.getName();
                    if (cA.trim().equals("CopiasAndroid")) {
                        plExiDir=true;
                    }
                }
                if (!plExiDir){
                    ftpClient.makeDirectory("/CopiasAndroid");
                }
                ftpClient.changeWorkingDirectory("/CopiasAndroid/");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                int reply = ftpClient.getReplyCode();

                // The reply checked is the one to setFileType. It must be a positive completion
                // whose text contains "200"; otherwise the code is 1 and the connection is closed.
                if (!FTPReply.isPositiveCompletion(reply)
                        || !ftpClient.getReplyString().contains("200")){
                    piERROR_CODE = 1;
                    try {
                        ftpClient.disconnect();
                    } catch (IOException ex) {
                    }
                    return null;
                }
                if (plSD){
                    String	estado=Environment.getExternalStorageState();
                    if (estado.equals(Environment.MEDIA_MOUNTED)) {
                        lsdDisponible=true;
                        lsdAccesoEscritura=true;
                    }else if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                        lsdDisponible=true;
                        lsdAccesoEscritura=false;
                    }else {
                        lsdDisponible=false;
                        lsdAccesoEscritura=false;
                    }

                }else{
                    lsdDisponible=true;
                    lsdAccesoEscritura=true;
                }
                // The non-short-circuit & on booleans evaluates both sides; the result equals &&.
                if (lsdDisponible & lsdAccesoEscritura){
                    // Passive mode makes the client open the data connections that the listing and
                    // the upload below use.
                    ftpClient.enterLocalPassiveMode();

                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                    File fBuscado = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                    int		iEncontrado=0;
                    Boolean		lEncontrado=false;
                    File[] files = fBuscado.listFiles();
                    // The send file is found by its absolute path in the folder listing, and its
                    // index is kept for the upload. An unreadable folder gives a null listing,
                    // which throws and becomes code 7.
                    for (int	iBuscado=0;iBuscado<files.length;iBuscado++){
                        String cA=files[iBuscado].getAbsolutePath();
                        String cB=fEnvio.getAbsolutePath();
                        if (cA.trim().equals(cB.trim())){
                            iEncontrado=iBuscado;
                            lEncontrado=true;
                        }
                    }
                    if (lEncontrado &&  files[iEncontrado].isFile()){
                        int i;
                        // fixed size used to scale the progress bar
                        long iEnvio=10;

                        final int fileSize = (int) iEnvio;
                        if(fileSize==0){
                            piERROR_CODE=2;
                        }else{
                            try{
                                FTPFile[]		 Yafiles=ftpClient.listFiles();

                                // A server file named with this copy number and pcFichActuPC is
                                // deleted first. In Drive-copy mode that is the same name the
                                // rename below produces, so the rename does not collide.
                                i=piUltimaCopia+1;
                                for (FTPFile file:Yafiles) {
                                    String cA=file.getName();
                                    if (cA.trim().equals(i+pcFichActuPC.trim())){
                                        ftpClient.deleteFile(i+pcFichActuPC.trim());
                                    }
                                }
                                Boolean lYaEnvio=false;
                                if (!lYaEnvio){
                                    InputStream inputStream = null;
                                    OutputStream outputStream = null;

                                    String secondRemoteFile = pcFichEnvioPDA;
                                    inputStream = new FileInputStream(files[iEncontrado]);
                                    outputStream = ftpClient.storeFileStream(secondRemoteFile);
                                    byte[] bytesIn = new byte[4096];
                                    int read = 0;
                                    long total = 0;
                                    while ((read = inputStream.read(bytesIn)) != -1) {
                                        total += read;
                                        int progress = (int) ((float)(total * 100) / fileSize);
                                        publishProgress(progress);
                                        outputStream.write(bytesIn, 0, read);
                                    }
                                    boolean completed=false;
                                    inputStream.close();
                                    outputStream.close();
                                    // With Commons Net, storeFileStream must be closed before
                                    // completePendingCommand, which reads the server's final reply
                                    // to the transfer.
                                    completed = ftpClient.completePendingCommand();

                                    if (completed){
                                        int	iRet=ftpClient.getReplyCode();
                                        if (iRet==550){
                                            plOkEnviado=false;
                                        }
                                        // cActu and cEnvi are built from the preferences, not from
                                        // pcFichEnvioPDA. Example: copy 3 renames CopiaTLXREC… to
                                        // 3CopiaACXREC…. A copy number of 10 is stored as 0.
                                        String	cActu="CopiaTLXREC"+MdShared.FormaNomFICH(pcShLicencia,pcShEmisor,pcShEmpresa,pcShDelegacion);
                                        String	cEnvi=i+"CopiaACXREC"+MdShared.FormaNomFICH(pcShLicencia,pcShEmisor,pcShEmpresa,pcShDelegacion);
                                        plOkEnviado = ftpClient.rename(cActu,cEnvi);
                                        if (i==10){
                                            i=0;
                                        }
                                        prefe.edit().putInt("copiaSrv", i).commit();
                                    }
                                }else{
                                    plOkEnviado=false;
                                    piERROR_CODE=999;
                                }
                            }catch(FileNotFoundException ex){
                                // missing copy: marked and passed on as an I/O error
                                piERROR_CODE=8;
                                throw new FileNotFoundException();
                            }
                        }
                    }else{
                        piERROR_CODE=2;
                    }
                }else{
                    piERROR_CODE=3;
                }
                ftpClient.logout();
                ftpClient.disconnect();


            }catch(SocketException ex){
                plYaAccion = false;
                pcMenERR = ex.getMessage();
                Log.e("Citizen Cam FTP",Log.getStackTraceString(ex));
                piERROR_CODE=4;
            }catch(UnknownHostException ex){
                plYaAccion = false;
                pcMenERR = ex.getMessage();
                Log.e("Citizen Cam FTP",Log.getStackTraceString(ex));
                piERROR_CODE=5;
            }catch(IOException ex){
                plYaAccion = false;
                pcMenERR = ex.getMessage();
                Log.e("Citizen Cam FTP",Log.getStackTraceString(ex));
                piERROR_CODE=6;
            }catch(Exception ex){
                plYaAccion = false;
                pcMenERR = ex.getMessage();
                ex.printStackTrace();
                piERROR_CODE=7;
            }

            return null;
        }

        /**
         * A private int overload, separate from AsyncTask's varargs publishProgress. It sets the
         * dialog directly on the calling thread, so onProgressUpdate is not involved.
         */
        private void publishProgress(int	progress){
            dialog.setProgress(progress);
        }
        @Override
        protected void onPostExecute(Integer bytes){
            // Only clears the guard and the dialog; this task shows no result message.
            plYaAccion=false;
            dialog.dismiss();
            switch (piERROR_CODE){
                default:
                    return;
            }
        }
    }

    private class EnviaFirma extends AsyncTask<String, Float, Integer> {

        /**
         * Uploads every file of the last signature listing into the FTP working folder under its
         * own name. The local files are deleted only when the last upload completed. The result
         * dialog closes the screen through "BORRCLI".
         */
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Enviando....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);

            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();

            piERROR_CODE=0;
        }

        @Override
        protected Integer doInBackground(String... PATH_FILE) {

            String cFicheroENV;
            try {
                FTPClient ftpClient = new FTPClient();
                int iPort,iPortExt;

                if (chkIP.isChecked()) {
                    iPortExt = StringToInteger(pcPuertoExt.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()),iPortExt);
                } else {
                    iPort = StringToInteger(pcPuerto.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttp.trim()), iPort);
                }

                ftpClient.login(pcUser, pcPass);
                // 530: login rejected by the server
                if (ftpClient.getReplyCode() == 530) {
                    plErrloggin = true;
                }
                ftpClient.changeWorkingDirectory("");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                int reply = ftpClient.getReplyCode();
                // The reply checked is the one to setFileType, which must be positive and contain
                // "200". Otherwise the code is 1 and nothing is sent.
                if (FTPReply.isPositiveCompletion(reply) && ftpClient.getReplyString().contains("200")) {
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    // plOkEnviado ends with the result of the last file only. An earlier failed
                    // file sets code 999, which the message then shows instead.
                    for (int i = 0; i < pListFirmas.length; i++) {
                        if (pListFirmas[i].isFile()) {
                            cFicheroENV  = pListFirmas[i].getName();
                            // Fixed divisor: the first 4096-byte block gives 40960, so the bar
                            // fills at once.
                            int fileSize = 10;
                            String secondRemoteFile = cFicheroENV;
                            InputStream inputStream = new FileInputStream(pListFirmas[i]);
                            OutputStream outputStream = ftpClient.storeFileStream(secondRemoteFile);
                            byte[] bytesIn = new byte[4096];
                            int read = 0;
                            long total = 0;

                            while ((read = inputStream.read(bytesIn)) != -1) {

                                total += read;
                                int progress = (int) ((float) (100L * total) / fileSize);
                                publishCLProgress(progress);

                                outputStream.write(bytesIn, 0, read);
                            }

                            inputStream.close();
                            outputStream.close();

                            // completePendingCommand returns true when the server confirms the
                            // stored file. Only then does this file count as sent.
                            boolean completed = ftpClient.completePendingCommand();
                            if (completed) {
                                publishCLProgress(0);
                                plOkEnviado=true;
                            } else {
                                plOkEnviado=false;
                                piERROR_CODE=999;
                            }
                        }
                    }

                    ftpClient.logout();
                    ftpClient.disconnect();
                }
                else {
                    piERROR_CODE = 1;
                    try {
                        ftpClient.disconnect();
                    } catch (IOException ex) {
                    }
                }
            } catch (SocketException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",Log.getStackTraceString(e));
                piERROR_CODE = 4;

            } catch (UnknownHostException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",Log.getStackTraceString(e));
                piERROR_CODE = 5;

            } catch (IOException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",Log.getStackTraceString(e));
                piERROR_CODE = 6;

            } catch (Exception e) {
                pcMenERR=e.getMessage();
                e.printStackTrace();
                piERROR_CODE = 7;

            }

            return null;
        }


        private void publishCLProgress(int progress) {
            dialog.setProgress(progress);
        }

        /**
         * Codes map to short messages; with no code the upload counts as a success. Any code skips
         * the success text and the deletion. Every outcome closes the screen through "BORRCLI".
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            dialog.dismiss();
            switch(piERROR_CODE) {
                case 1: cMensa = "FTP no contesta!"; break;
                case 2: cMensa = "Fichero no existe en dispositivo!"; break;
                case 3: cMensa = "SD no disponible!"; break;
                case 4: cMensa = "Socket Exception!"; break;
                case 5: cMensa = "UnknownHostException!"; break;
                case 6: cMensa = "IO Exception!"; break;
                case 7: cMensa = "Trace Exception!"; break;
                case 999: cMensa = "Actualizacion pendiente en servidor"; break;
            }
            if(cMensa.trim() == "") {
                cMensa = "Fotos enviados CORRECTAMENTE";
                if(!plOkEnviado) {
                    cMensa = "ERROR en envio de fotos";
                }else {
                    BorraFirma();
                }
            }
            AvisoVOLVER("Envio de fichero.", cMensa, "", "BORRCLI");
        }

    }

    private class EnviaFotosCli extends AsyncTask<String, Float, Integer> {

        /**
         * Same scheme as EnviaFirma, applied to the client album listing. Every listed file is
         * uploaded and, on success, deleted, not only those named NEWCLI.
         */
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Enviando....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);

            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();

            piERROR_CODE=0;
        }

        @Override
        protected Integer doInBackground(String... PATH_FILE) {

            String cFicheroENV;
            try {
                FTPClient ftpClient = new FTPClient();
                int iPort,iPortExt;

                if (chkIP.isChecked()) {
                    iPortExt = StringToInteger(pcPuertoExt.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()),iPortExt);
                } else {
                    iPort = StringToInteger(pcPuerto.trim());
                    ftpClient.connect(InetAddress.getByName(pcHttp.trim()), iPort);
                }
                ftpClient.login(pcUser, pcPass);
                // 530: login rejected by the server
                if (ftpClient.getReplyCode() == 530) {
                    plErrloggin = true;
                }
                ftpClient.changeWorkingDirectory("");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                int reply = ftpClient.getReplyCode();
                if (FTPReply.isPositiveCompletion(reply) && ftpClient.getReplyString().contains("200")) {
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    // Goes through the whole listing that TestFotosCli stored; sub-folders are
                    // skipped by the isFile check.
                    for (int i = 0; i < pListFotosCli.length; i++) {
                        if (pListFotosCli[i].isFile()) {
                            cFicheroENV  = pListFotosCli[i].getName();
                            int fileSize = 10;
                            String secondRemoteFile = cFicheroENV;
                            InputStream inputStream = new FileInputStream(pListFotosCli[i]);
                            OutputStream outputStream = ftpClient.storeFileStream(secondRemoteFile);
                            byte[] bytesIn = new byte[4096];
                            int read = 0;
                            long total = 0;

                            while ((read = inputStream.read(bytesIn)) != -1) {

                                total += read;
                                int progress = (int) ((float) (100L * total) / fileSize);
                                publishCLProgress(progress);

                                outputStream.write(bytesIn, 0, read);
                            }

                            inputStream.close();
                            outputStream.close();

                            boolean completed = ftpClient.completePendingCommand();
                            if (completed) {
                                publishCLProgress(0);
                                plOkEnviado=true;
                            } else {
                                plOkEnviado=false;
                                piERROR_CODE=999;
                            }
                        }
                    }

                    ftpClient.logout();
                    ftpClient.disconnect();
                }
                else {
                    piERROR_CODE = 1;
                    try {
                        ftpClient.disconnect();
                    } catch (IOException ex) {
                    }
                }
            } catch (SocketException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",Log.getStackTraceString(e));
                piERROR_CODE = 4;

            } catch (UnknownHostException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",Log.getStackTraceString(e));
                piERROR_CODE = 5;

            } catch (IOException e) {
                pcMenERR=e.getMessage();
                Log.e("Citizen Cam FTP",Log.getStackTraceString(e));
                piERROR_CODE = 6;

            } catch (Exception e) {
                pcMenERR=e.getMessage();
                e.printStackTrace();
                piERROR_CODE = 7;

            }

            return null;
        }

        private void publishCLProgress(int progress) {
            dialog.setProgress(progress);
        }

        /**
         * Same message mapping as for signatures. Success deletes the album files through
         * BorraFichCLI.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            dialog.dismiss();
            switch(piERROR_CODE) {
                case 1: cMensa = "FTP no contesta!"; break;
                case 2: cMensa = "Fichero no existe en dispositivo!"; break;
                case 3: cMensa = "SD no disponible!"; break;
                case 4: cMensa = "Socket Exception!"; break;
                case 5: cMensa = "UnknownHostException!"; break;
                case 6: cMensa = "IO Exception!"; break;
                case 7: cMensa = "Trace Exception!"; break;
                case 999: cMensa = "Actualizacion pendiente en servidor"; break;
            }
            if(cMensa.trim() == "") {
                cMensa = "Fotos enviados CORRECTAMENTE";
                if(!plOkEnviado) {
                    cMensa = "ERROR en envio de fotos";
                }else {
                    BorraFichCLI();
                }
            }
            AvisoVOLVER("Envio de fichero.", cMensa, "", "BORRCLI");
        }

    }

    /*-----------------------------------------------------------------------------------*\
    |  +------------------------------------------------------------------+--------------+ |
    |  | AsyncTask  envio del fichero                                     |   EnviaFic   | |
    |  +------------------------------------------------------------------+--------------+ |
    \*-----------------------------------------------------------------------------------*/
    private class EnviaFichero extends AsyncTask<String, Float, Integer> {

        /**
         * Uploads the generated file to the FTP root as pcFichEnvioPDA, but only when the server
         * holds none of the files that show pending work: ACXREC, either ERROR name, or the XX
         * database name. After the transfer, TLXREC is renamed to ACXREC. Connection failures map
         * to codes 4 to 7.
         */
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Enviando....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);

            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();

            piERROR_CODE=0;
        }

		@SuppressWarnings("deprecation")
		@Override
		protected Integer doInBackground(String... PATH_FILE) {
			try {
				int i = 0; //Inicializo para evitar error de compilación
				int numero = 10;
				FTPClient ftpClient = new FTPClient();
				// chkIP chooses the external address and port, otherwise the local ones. Ports go
				// through StringToInteger, so a blank port becomes 0.
				if (chkIP.isChecked()) { //IP Fija
					int lnPuertoEX = StringToInteger(pcPuertoExt.trim());
					ftpClient.connect(InetAddress.getByName(pcHttpEX.trim()), lnPuertoEX);

				} else {               //IP Local
					int lnPuerto = StringToInteger(pcPuerto.trim());
					ftpClient.connect(InetAddress.getByName(pcHttp.trim()), lnPuerto);
				}
				ftpClient.login(pcUser, pcPass);
				if (ftpClient.getReplyCode() == 530) {
					plErrloggin = true;
				}
				ftpClient.changeWorkingDirectory("");
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				// The reply checked is the one to setFileType. It must be positive and contain
				// "200"; otherwise the code is 1 and the task returns after disconnecting.
				int reply1 = ftpClient.getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply1) || !ftpClient.getReplyString().contains("200")) {
					piERROR_CODE = (Integer) 1;
					try {
						ftpClient.disconnect();
					} catch (IOException ex) {
					}
					return null;
				} else {

					boolean mExternalStorageAvailable = false;
					boolean mExternalStorageWriteable = false;
					if (plSD) {
						String state = Environment.getExternalStorageState();

						if (Environment.MEDIA_MOUNTED.equals(state)) {
							mExternalStorageAvailable = mExternalStorageWriteable = true;
						} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
							mExternalStorageAvailable = true;
							mExternalStorageWriteable = false;
						} else {
							mExternalStorageAvailable = mExternalStorageWriteable = false;
						}

						} else {
							mExternalStorageAvailable = mExternalStorageWriteable = true;
						}

						// Same storage rule as the other tasks: with plSD off, storage is always
						// taken as usable.
						if (mExternalStorageAvailable & mExternalStorageWriteable) {

							ftpClient.enterLocalPassiveMode();
							ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
							File fBuscado = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
							// fEnvio must have been set by ExisteFicheroPDA. An unreadable folder
							// gives a null listing, which throws and becomes code 7.
							File[] files = fBuscado.listFiles();
							boolean lEncontrado = false;
							for (int iBuscado = 0; iBuscado < files.length; iBuscado++) {
								String cA = files[iBuscado].getAbsolutePath();
								String cB = fEnvio.getAbsolutePath();
								if (cA.trim().equals(cB.trim())) {
									i = iBuscado;
									lEncontrado = true;
								}
							}
							if (lEncontrado && files[i].isFile()) {

								// A fixed divisor of 10 for the progress bar, which therefore
								// passes 100 on the first 4 KB block.
								numero = 10;
								if (numero != 0) {
									try {
										// lnFil counts server files that block the send. Example:
										// with ACXREC… still on the server, lnFil is 1 and the
										// send is refused with 999. If the XX database name is
										// listed, 998 is kept even when other blockers appear too.
										FTPFile[] Yafiles = ftpClient.listFiles();
										int lnFil = 0;
										for (FTPFile file : Yafiles) {
											String cA = file.getName();
											if (cA.trim().equals(pcFichActuPC.trim())) {
												lnFil++;
											}
											if (cA.trim().equals(pcFichErrPC.trim())) {
												lnFil++;
											}
											if (cA.trim().equals(pcFichErrPCmayu.trim())) {
												lnFil++;
											}
											if (cA.trim().equals(pcXXNombreBD.trim())) {
												lnFil++;
												piERROR_CODE = 998;
											}
										}

										if (lnFil == 0) {
											// Enviar !!
											InputStream inputStream = new FileInputStream(files[i]);
											OutputStream outputStream = ftpClient.storeFileStream(pcFichEnvioPDA);

											byte[] bytesIn = new byte[4096];
											int read = 0;
											long total = 0;

											while ((read = inputStream.read(bytesIn)) != -1) {

												total += read;
												publishProgress((int) ((float) (total * 100) / numero)); // loop update progress
												outputStream.write(bytesIn, 0, read);
											}

											// Both streams are closed before
											// completePendingCommand, as Commons Net requires
											// after storeFileStream.
											inputStream.close();
											outputStream.close();
											// Enviado ahora a cambiar el nombre
											boolean completed = ftpClient.completePendingCommand();
											// After the data reaches the server, TLXREC is renamed
											// to ACXREC. The rename result becomes plOkEnviado, so
											// a 550 reply is overridden by a successful rename.
											// Only a successful rename removes pcNombreBD; TLXENV
											// and the preferences-based database name are deleted
											// either way.
											if (completed) {
												int reply = ftpClient.getReplyCode();

												if (reply == 550) {
													// Error no lanza excepcion
													plOkEnviado = false;
												}
												String cFTrae = "TLXREC" +
													MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
												String cFVA = "ACXREC" +
													MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
												plOkEnviado = ftpClient.rename(cFTrae, cFVA);
												if (plOkEnviado) {
													ftpClient.deleteFile(pcNombreBD);
												}
												cFTrae = "TLXENV" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
												ftpClient.deleteFile(cFTrae);
												cFTrae = MdShared.FormaNombreBD(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
												ftpClient.deleteFile(cFTrae);
											}
										} else {
											plOkEnviado = false;
											if (piERROR_CODE == 998) {
												piERROR_CODE = (Integer) 998;
											} else {
												piERROR_CODE = (Integer) 999;
											}
										}
									} catch (FileNotFoundException e) {
										// Fichero local no encontrado: se relanza como error de E/S
										piERROR_CODE = (Integer) 8;
										throw new FileNotFoundException();
									}

								} else {
									piERROR_CODE = (Integer) 2;
								}


							} else {
								piERROR_CODE = (Integer) 2;

							}

						} else {
							piERROR_CODE = (Integer) 3;
						}

					}
					ftpClient.logout();
					ftpClient.disconnect();
			} catch (SocketException e) {
				plYaAccion = false;

				pcMenERR = e.getMessage();

				Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
				piERROR_CODE = (Integer) 4;
			} catch (UnknownHostException e) {
				plYaAccion = false;

				pcMenERR = e.getMessage();

				Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
				piERROR_CODE = (Integer) 5;

			} catch (IOException e) {
				plYaAccion = false;

				pcMenERR = e.getMessage();
				Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
				piERROR_CODE = (Integer) 6;

			} catch (Exception e) {
				plYaAccion = false;

				pcMenERR = e.getMessage();
				e.printStackTrace();
				piERROR_CODE = (Integer) 7;
			}
			return null;
		}

		/**
		 * Same direct-setting overload as in EnviaFichero2, called from the background thread.
		 */
		private void publishProgress(int i) {
			dialog.setProgress(i);
		}

		/**
		 * Maps the code to a message; with no code the send counts as a success when the rename
		 * worked. Success deletes the send file (after its dated copy), the PDFs and the sales
		 * lock file. Interactive runs show the result with "2**", which runs TestAccion again.
		 * Unattended runs also run it, return result 11 and finish.
		 */
		@Override
		protected void onPostExecute(Integer paramT) {
            plYaAccion = false;
            String cMensa = "";
            dialog.dismiss();
			switch (piERROR_CODE){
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
				case 998:
					cMensa = "Actualizando información.\n Prueba a enviar el fichero en unos minutos.";
					break;
				case 999:
					cMensa = "Actualizacion pendiente en servidor";
					break;
		}
            if (cMensa.trim()=="")  {
                cMensa = "Archivo enviado CORRECTAMENTE";
                if (!plOkEnviado) cMensa = "Archivo no enviado. ERROR comunicacion";
				else    {
                    BorraFichPDA();
                    BorraFichPDF();
                    MdShared.BorrarFicheroSemaforoVentas( FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion, mContext);
				}
            }

			if (plEnvAuto)	{
					AccionEnvAuto("2**");
					setResult(11);
					finish(); }
			else {
                AvisoVOLVER( "Envio de fichero.", cMensa, "","2**");
            }
		}
    }

	    /*-----------------------------------------------------------------------------------*\
	    |  +------------------------------------------------------------------+--------------+ |
	    |  | AsyncTask  recepcion del fichero y borrado                       |  RecibeFic   | |
	    |  +------------------------------------------------------------------+--------------+ |
	    \*-----------------------------------------------------------------------------------*/
        private class RecibeFichero extends AsyncTask<String, Integer, Integer> {
            /**
             * Downloads the database named pcNombreBD into MiBaseDeDatos, overwriting the local
             * file, and deletes the server copy once the local file exists. plExterna chooses the
             * address. Results go through piERROR_CODE, plErrloggin and plOkRecibido, and
             * onPostExecute always ends with a dialog that closes the screen.
             */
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
            }
            @Override
            protected Integer doInBackground(String... params1) {
                FTPClient client = new FTPClient();
                try {

                    if (plExterna)    client.connect(InetAddress.getByName(pcHttpEX.trim()), StringToInteger(pcPuertoExt.trim()));
                    else    client.connect(InetAddress.getByName(pcHttp.trim()), StringToInteger(pcPuerto.trim()));
                    client.login(pcUser, pcPass);
                    if (client.getReplyCode() == 530)   {
                        plErrloggin = true;
                    }
                    client.changeWorkingDirectory("");
                    client.setFileType(FTP.BINARY_FILE_TYPE);
                    int reply = client.getReplyCode();
                    String logs = client.getReplyString();

                    // The reply checked is the one to setFileType. A failure returns at once with
                    // code 1, and the finally block still disconnects.
                    if (!FTPReply.isPositiveCompletion(reply) || !logs.contains("200")) {
                        piERROR_CODE = 1;
                        return null;
                    }
                    else {
                        boolean mExternalStorageAvailable = false;
                        boolean mExternalStorageWriteable = false;

                        if (plSD) { // Primero Comprobar si Existe particion SD
                            String state = Environment.getExternalStorageState();
                            if (Environment.MEDIA_MOUNTED.equals(state)) {
                                // La SD puede leerse y escribirse
                                mExternalStorageAvailable = true;
                                mExternalStorageWriteable = true;
                            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                                // La SD puede leerse, pero no escribir
                                mExternalStorageAvailable = true;
                                mExternalStorageWriteable = false;
                            } else {
                                // la SD no es accesible
                                mExternalStorageAvailable = false;
                                mExternalStorageWriteable = false;
                            }
                        } else {
                            // La SD está en el dispositivo
                            mExternalStorageAvailable = true;
                            mExternalStorageWriteable = true;
                        }
                        if (!(mExternalStorageAvailable & mExternalStorageWriteable)) {
                            piERROR_CODE = 3;
                        } else {
                            client.enterLocalPassiveMode();
                            client.setFileType(FTP.BINARY_FILE_TYPE);

                            // Listing the database name must give exactly one regular file.
                            // Anything else, including several matches, gives code 2, and so does
                            // an empty file.
                            FTPFile[] files = client.listFiles(pcNombreBD);
                            if (files.length == 1 && files[0].isFile()) {
                                long lRemoteFileSize = files[0].getSize();
                                if (lRemoteFileSize == 0) {
                                    piERROR_CODE = 2;
                                } else {
                                    try {
                                        File carpetaRuta = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                                        if (!carpetaRuta.exists()) {
                                            System.out.println("creando directorio: MiBaseDeDatos");
                                            carpetaRuta.mkdirs();
                                        }

                                        File downloadFile1 = new File(carpetaRuta, pcNombreBD);
                                        pcDonde = downloadFile1.getAbsolutePath();
                                        InputStream inputStream = client.retrieveFileStream(pcNombreBD);
                                        OutputStream outputStream1 = new FileOutputStream(downloadFile1);
                                        long lFileSize = 0;
                                        byte[] bytesIn = new byte[1024];
                                        int read = 0;

                                        while ((read = inputStream.read(bytesIn)) != -1) {
                                            lFileSize += read;
                                            // Progress is the share of the remote size read so
                                            // far. Example: 512 KB read of a 2 MB file gives 25.
                                            int progress =  (int) ((float) (lFileSize * 100) / lRemoteFileSize);
                                            publishProgress(progress);
                                            outputStream1.write(bytesIn, 0, read);
                                        }

                                        inputStream.close();
                                        outputStream1.close();

                                        // The server copy is removed only after the local file
                                        // exists, so an exception during the download keeps it for
                                        // another try. The received length is not compared with
                                        // the remote size.
                                        if (downloadFile1.exists()) {
                                            plOkRecibido = true ;
                                            client.deleteFile(pcNombreBD);
                                        }
                                    } catch (FileNotFoundException e) {
                                        // Error al crear o escribir el fichero local
                                        piERROR_CODE = 8;
                                        // As in the send task, the rethrown exception lands in the
                                        // IOException handler: the code becomes 6 and the message
                                        // is pcMenERR, which is null for this exception.
                                        // onPostExecute turns null into "" and shows the generic
                                        // receive-error text.
                                        plYaAccion = false;
                                        throw new FileNotFoundException();
                                    }
                                }
                            } else { piERROR_CODE = 2;}
                        }

                        client.logout();
                        client.disconnect();

                    }
                } catch (SocketException e) {
                    plYaAccion = false;
                    pcMenERR = e.getMessage();
                    Log.e("Failed to connect to ftp server", Log.getStackTraceString(e));
                    piERROR_CODE = 4;
                } catch (UnknownHostException e) {
                    plYaAccion = false;
                    pcMenERR = e.getMessage();
                    Log.e("Citizen Cam FTP", Log.getStackTraceString(e));
                    piERROR_CODE = 5;
                } catch (IOException e) {
                    plYaAccion = false;
                    pcMenERR = e.getMessage();
                    Log.e("Failed to log to ftp server", Log.getStackTraceString(e));
                    piERROR_CODE = 6;
                } catch (Exception e) {
                    plYaAccion = false;
                    pcMenERR = e.getMessage();
                    e.printStackTrace();
                    piERROR_CODE = 7;
                } finally {
                    if (client.isConnected()) {
                        try {
                            client.disconnect();
                        } catch (IOException ex) {
                        }
                    }
                }
                return null;
            }

            /*******************************************************************************
             * Updating progress bar
             */
            @Override
            protected void onProgressUpdate(Integer... progress) {
                // Set progress percentage
                int lProgre = progress[0];
                // Unlike the send tasks, this task uses AsyncTask's own publishProgress, so
                // updates arrive here on the main thread.
                dialog.setProgress(lProgre);
                super.onProgressUpdate(progress);
            }

            /**
             * Codes 4 to 7 show the exception text, and a rejected login overrides every other
             * message. On success the sales lock file is deleted, the download date is saved as
             * yyyyMMdd under "FECHABD" and the closing dialog appears. On failure the dialog names
             * the database and also closes the screen.
             */
            @Override
            protected void onPostExecute(Integer paramT) {
                plYaAccion = false;
                String cMensa = "";
                dialog.dismiss();
                switch (piERROR_CODE){
                    case 1:
                        cMensa = "FTP no contesta!";
                        break;
                    case 2:
                        cMensa = "Fichero no encontrado en servidor ftp!";
                        break;
                    case 3:
                        cMensa = "SD no disponible!";
                        break;
                    case 4: case 5: case 6: case 7:
                        cMensa = pcMenERR;
                        break;
                    case 8:
                        cMensa = "Error comunicaciones!";
                        break;
                }
                if (plErrloggin) cMensa = "Error Usuario/Contraseña";
                if (cMensa == null) cMensa = "";
                if (cMensa.trim()=="")  {
                    cMensa = "Archivo " + pcDonde + "--" + pcNombreBD + " OK Recibido";
                    if (!plOkRecibido) cMensa = "Archivo " + pcNombreBD + " ERROR comunicacion";
                }
				if (plOkRecibido) {
                    MdShared.BorrarFicheroSemaforoVentas( FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion, mContext);
                    // Guardo la fecha de actualización
                    SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));
                    Date fechaA = new Date();
                    prefe.edit().putString( "FECHABD" , formateador.format(fechaA)).commit();
                    AvisoVOLVER( "Recepcion de datos", "Fichero recibido correctamente.", "", "EXIT");
                }
                else    {
                    AvisoVOLVER( "Error de transmisión", cMensa, pcNombreBD, "EXIT");
                }
            }
		}

}
