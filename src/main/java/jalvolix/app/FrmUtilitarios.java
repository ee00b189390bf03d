/*
 * Runs a utilities screen that routes each button to a maintenance action: backups, settings,
 * warehouse regeneration, a print test, Wi-Fi and Bluetooth switching, payment-device selection, a
 * Google account sign-in, marking the first unsent order as sent, and FTP downloads of picture,
 * lot, grouping and logo files. Protected actions first show a key dialog through TestClave and
 * set one of the pl* mode flags; the shared listener reads that flag when the dialog reports back,
 * runs the matching action and clears every flag. onCreate must open the database before the
 * helper objects, the general record and the agent are loaded, and every query here goes through
 * that one db. The download tasks share the host, user, password and port fields, the dialogIMG
 * progress dialog and piERROR_CODE. A successful picture download chains into the lot files and
 * then the grouping files, while any error ends in Aviso, whose Accept closes the screen.
 */
package jalvolix.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.uti.DialogoClaveActi;
import jalvolix.uti.MyFTPClientFunctions;

/**
 * An Activity, so each click handler, dialog callback and onPostExecute below runs on the main
 * thread, while the FTP work runs in plain threads and in the AsyncTask doInBackground methods.
 */
public class FrmUtilitarios extends Activity {

    // FTP Client Object
    private MyFTPClientFunctions ftpclient = null;
    // Text to Show List of Remote Files
    private String[] fileList = null,fileListNuevo=null;
    // File List Adapter
    ArrayAdapter<String> fileListAdapter;
    private  final int piCodResp =1;
    // List View
    ListView listView;
    // Progress Dialog
    private ProgressDialog pd,pd2;
    /**
     * Chooses which preference key connectToFTPAddress reads for the host: "conexion" when true,
     * "externa" when false; the radio buttons in showCustomDialog set it.
     */
    private boolean plInterna;
    /**
     * Set by the download tasks when the server answers the login with reply code 530.
     */
    private Boolean plErrloggin = false;
    /**
     * Status shared by all four download tasks: onPreExecute resets it to 0, doInBackground stores
     * a code on failure, and onPostExecute maps it to a message, with 0 meaning success. Because
     * there is only one field, the tasks have to run one after another, as the chain in the
     * onPostExecute methods does.
     */
    private Integer piERROR_CODE = 0;

    // Progress Dialog View IMAGENES
    private String pchost, pcUsername, pcPassword,pcPuerto,pcMenERR;
    /**
     * True when the most recent file transfer was confirmed; each file overwrites it, so it
     * reflects only the last file of a task.
     */
    private Boolean plOkEnviado = false;
    private ProgressDialog progress2;
    /**
     * Panel with the image-download controls; hidden at start, toggled by btnImagenes and hidden
     * again after a successful download.
     */
    private LinearLayout lyImagenes;

    private Button btBackup,btConfig, btSalir, btntest, btnDescarga;
    private Button btnCancel, btnRegenera, btnImagenes, btnSisPago, btnActualiza;
    /**
     * Image buttons whose background drawable shows the current Wi-Fi or Bluetooth state, or
     * starts the Google sign-in.
     */
    private ImageButton btnWiffi, btnBT, btnDrive;
    private LinearLayout lyActualiza;
    RadioButton RbTodos, RbNuevo, RbInterna, RbExterna;
    /**
     * Select the internal or external server for btnDescarga and btnCancel; exactly one of them
     * must be checked.
     */
    private CheckBox chkExterna, chkinterna;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Mode flags: each protected button sets one after TestClave, and myListener runs the action
     * of the first set flag in the order plActualiza, plConfigura, plRegenera, plCopia, then
     * clears all of them.
     */
    private boolean plActualiza = false;
    private boolean plConfigura = false;
    private boolean plRegenera = false;
    private boolean plCopia = false;
    /**
     * Key and customer of the first unsent order, filled by ComprobarPedidos and read later by the
     * Yes and info buttons of DialogoAviso.
     */
    private String pcPedido, pcTipo, pcCliente, pcDocDoc, pcSerie;
    private int piEjer, piCen, piTer, piDE;
    /**
     * Grouping names indexed by grouping code, filled by CargaAgrupaciones.
     */
    private String[] pcNomAgru;
    /**
     * Agent loaded by CargaAgente; it stays null when the database cannot be opened or no agent is
     * found, which onCreate checks before reading cVarWS.
     */
    private Agente oAgente;
    private float pdNum;

    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private GestorPedCAB gestorPedCAB;
    GestorPedLIN gestorPedLIN;

    /**
     * Request code that onActivityResult uses to recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Set by the settings menu item so that, after a valid key, the configure mode opens
     * FrmSettings instead of FrmVPConfigurar.
     */
    private boolean pcSetting = false;
    /**
     * The one common dialog shown by DialogoAviso and DialogoAviso2; each call dismisses the
     * previous one before building a new one, so only one is on screen at a time.
     */
    private Dialog customDialog = null;

    private General oGeneral;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    WifiManager wifi;
    WifiConfiguration wc;
    /**
     * Preferences file "parametros", source of the FTP host ("conexion" for internal, "externa"
     * for external), "usuario" and "contraseña".
     */
    SharedPreferences prefe;
    /**
     * One progress dialog reused by every download task; the chained tasks show and dismiss it in
     * turn.
     */
    ProgressDialog dialogIMG;
    /**
     * Callback handed to each key dialog; the assignment in onCreate holds the actions it runs.
     */
    public DialogoClaveActi.ClaveListener myListener;
    /**
     * Reference to this activity used by TestClave to build the key dialog.
     */
    public Activity actividad = this;
    private  BluetoothAdapter bAdapter;
    /**
     * Request code for the network-state permission request in imagenes, matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_PHONE_STATE = 1;
    /**
     * Request code for the launched screens whose result onActivityResult ignores.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Binds the views and click handlers, then reads the Wi-Fi and Bluetooth state and loads data.
     * The Bluetooth click handler uses bAdapter, which is assigned further down in this method;
     * that works because clicks only arrive after onCreate returns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_utilitarios);

        btBackup = (Button) findViewById(R.id.button1);
        btConfig =  (Button) findViewById(R.id.btnconfig);
        btSalir =  (Button) findViewById(R.id.btnSalir);
        btntest=  (Button) findViewById(R.id.btntest);
        btnWiffi =  (ImageButton) findViewById(R.id.btnWiffi);
        btnBT =  (ImageButton) findViewById(R.id.btnBTT);
        btnRegenera =  (Button) findViewById(R.id.btnRegenera);
        btnImagenes =  (Button) findViewById(R.id.btnImagenes);
        btnSisPago =  (Button) findViewById(R.id.btnSisPago);
        btnDrive =  (ImageButton) findViewById(R.id.btnDrive);
        lyImagenes =  (LinearLayout) findViewById(R.id.lyimagenes);
        btnDescarga =  (Button) findViewById(R.id.btnDescarga);
        btnCancel =  (Button) findViewById(R.id.btnLogo);
        chkExterna =  (CheckBox) findViewById(R.id.chkExterna);
        chkinterna =  (CheckBox) findViewById(R.id.chkInterna);
        lyActualiza =  (LinearLayout) findViewById(R.id.lyActualiza);
        btnActualiza =  (Button) findViewById(R.id.btnActualiza);
        prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        lyImagenes.setVisibility(LinearLayout.GONE);
        wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        wc = new WifiConfiguration();
        dialogIMG = new ProgressDialog(this);
        // Runs when the key dialog closes. Only a valid key triggers an action; the flags are
        // cleared afterwards in every case, so a cancelled or wrong key leaves no mode pending for
        // the next dialog. Any exception from the action is shown as a toast.
        myListener = new DialogoClaveActi.ClaveListener() {
            @Override
            public void finDialogoKK(boolean lValido) {
                if (lValido) {
                    try {
                        if (plActualiza) {
                            // ComprobarPedidos also fills pcPedido, pcCliente and piDE used in the
                            // message; piDE is zero-padded to three digits, so 7 shows as "007".
                            if (ComprobarPedidos()) {
                                DialogoAviso("Enviar Pedido", "Se maracará como enviado el pedido " + pcPedido.trim() + "\n Cliente: " + pcCliente.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE), "¿Está seguro de continuar?", true);
                            } else {
                                DialogoAviso("Enviar Pedido", "No hay pedidos para enviar.", "", false);
                            }
                        } else if (plConfigura) {
                            // pcSetting comes only from the settings menu item; the configure
                            // button leaves it false and so opens FrmVPConfigurar.
                            if (pcSetting) {
                                pcSetting = false;
                                lanzarSettings();
                            } else {
                                lanzarIdentifica();
                            }
                        } else if (plRegenera) {
                            lanzarRegenera();
                        } else if (plCopia) {
                            CrearCopiaSeguridad();
                        }
                    }catch (Exception e){
                        Toast.makeText(FrmUtilitarios.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                plActualiza = false;
                plConfigura = false;
                plCopia = false;
                plRegenera = false;
                pcSetting = false;
            }
        };
        btBackup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(FrmStart.cshLicencia.equals("CHM")){
                    TestClave();
                    // Set after TestClave returns; this relies on the key dialog calling back only
                    // once the user answers, which is after show() has returned.
                    plCopia = true;
                }else {
                    CrearCopiaSeguridad();
                }
            }
        });
        btConfig.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TestClave();
                plConfigura=true;
                }
        });
        btSalir.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Salida();
            }
        });
        btntest.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lanzarTest();
            }
        });
        btnWiffi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onWiffi();
            }
        });
        btnBT.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Disabling is done directly; enabling goes through the system request screen with
                // request code 1, and the icon switches to on before the user answers.
                if (bAdapter.isEnabled()) {
                    bAdapter.disable();
                    btnBT.setBackgroundResource(R.drawable.bluetoothoff);
                } else {
                    btnBT.setBackgroundResource(R.drawable.bluetooth);
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                }
            }
        });
        btnRegenera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With licence "CHM" regeneration needs the key, otherwise it starts at once; in
                // both cases any row in ALMAWW blocks it with the pending-document notice.
                if(FrmStart.cshLicencia.equals("CHM")){
                    if(!DatosAlmaWW()){
                        plRegenera = true;
                        TestClave();
                    }else{
                        DialogoAviso("Documento Pendiente", "Lineas Pendientes", "de finalizar", false);
                    }
                }else {
                    if(!DatosAlmaWW()){
                        lanzarRegenera();
                    }else{
                        DialogoAviso("Documento Pendiente", "Lineas Pendientes", "de finalizar", false);
                    }
                }
            }
        });
        btnImagenes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (lyImagenes.getVisibility() == lyImagenes.VISIBLE) {
                    lyImagenes.setVisibility(LinearLayout.GONE);
                } else {
                    lyImagenes.setVisibility(LinearLayout.VISIBLE);
                }
            }
        });
        btnSisPago.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device selection screen without waiting for a result.
                Intent i = new Intent(v.getContext(), FrmSelecDispositivo.class);
                startActivity(i);
            }
        });
        btnDrive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        // Sets the Wi-Fi icon from the current state before the rest of the screen is loaded.
        estadoWiffi();
        btnActualiza.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TestClave();
                plActualiza = true;
            }
        });
        bAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without Bluetooth only the button is disabled; the database, generales, the agent and
        // the image buttons are still loaded below.
        if (bAdapter == null) {
            btnBT.setEnabled(false);
        } else {
            if (bAdapter.isEnabled()) {
                btnBT.setBackgroundResource(R.drawable.bluetooth);
            } else {
                btnBT.setBackgroundResource(R.drawable.bluetoothoff);
            }
        }
        // The loaders depend on this order: CargaGenerales builds the helpers and reads oGeneral,
        // and CargaAgente needs both gestorAGE and oGeneral; none of them run if the database
        // can't be opened.
        if (AbrirBD()) {
            CargaGenerales();
            EventosIMG();
            CargaAgente();
        }
        // Character 14 (zero-based) of the agent's cVarWS decides the update section; "0" hides
        // it. Without a loaded agent the section stays visible; substring throws if cVarWS is
        // shorter than 15 characters.
        if(oAgente != null && oAgente.getcVarWS().substring(14, 15).equals("0")){
            lyActualiza.setVisibility(LinearLayout.GONE);
        }
    }

    private boolean ComprobarPedidos() {
        boolean lPedDIE = false;
        String cQuery = "SELECT * FROM PEDIDOSCAB WHERE fiPedEnviado IS NULL OR fiPedEnviado = 0";
        Cursor cPed = db.rawQuery(cQuery, null);
        if (cPed.moveToFirst()) {
            pcPedido = cPed.getString(1);
            piEjer = cPed.getInt(2);
            pcSerie = cPed.getString(3);
            piCen = cPed.getInt(4);
            piTer = cPed.getInt(5);
            pdNum = cPed.getFloat(6);
            pcDocDoc = cPed.getString(8);
            pcTipo = cPed.getString(9);
            pcCliente = cPed.getString(10);
            piDE = cPed.getInt(11);
            lPedDIE = true;
            cPed.close();
        }else {
            lPedDIE = false;
            cPed.close();
        }
        return lPedDIE;
    }


    /**
     * Fills wc with WPA-PSK settings and sets the Wi-Fi icon from WifiManager.isWifiEnabled; it
     * also runs after the Wi-Fi panel returns with request code 2, to pick up the user's change.
     */
    private void estadoWiffi() {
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
        boolean b = wifi.isWifiEnabled();
        if (b) {
            btnWiffi.setBackgroundResource(R.drawable.wifion);
        } else {
            btnWiffi.setBackgroundResource(R.drawable.wifioff);
        }
    }

    /**
     * Toggles Wi-Fi. Below Android Q it switches the radio directly and updates the icon; from Q
     * on apps can no longer switch Wi-Fi, so it opens the system Wi-Fi panel and the icon is
     * refreshed when the panel returns with request code 2.
     */
    private void onWiffi() {
        try {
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
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    wifi.setWifiEnabled(false);
                    Toast.makeText(this, "Wifi Apagado", Toast.LENGTH_SHORT).show();
                    btnWiffi.setBackgroundResource(R.drawable.wifioff);
                }else {
                    Intent panelIntent = new Intent(android.provider.Settings.Panel.ACTION_WIFI);
                    startActivityForResult(panelIntent, 2);
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    wifi.setWifiEnabled(true);
                    Toast.makeText(this, "Wifi Encendido", Toast.LENGTH_SHORT).show();
                    btnWiffi.setBackgroundResource(R.drawable.wifion);
                }else {
                    Intent panelIntent = new Intent(android.provider.Settings.Panel.ACTION_WIFI);
                    startActivityForResult(panelIntent, 2);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error al comprobar wifi", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Opens FrmCopiaSeguridad with "auto" set to false; a result of 25 from it makes this screen
     * return 25 as well and close.
     */
    protected void CrearCopiaSeguridad() {
        Intent copia = new Intent(this, FrmCopiaSeguridad.class);
        Bundle bundleT = new Bundle();
        bundleT.putBoolean("auto", false);
        copia.putExtras(bundleT);
        startActivityForResult(copia, 25);
    }
    /**
     * Shows the key dialog with the general record and a transparent background. It returns at
     * once; the chosen action runs later in myListener, according to whichever mode flag the
     * caller sets.
     */
    private void TestClave() {
        DialogoClaveActi cdd = new DialogoClaveActi(actividad, myListener);
        cdd.ogeneral=oGeneral;
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        cdd.show();
    }
    private void lanzarIdentifica() {
        Intent i = new Intent(this, FrmVPConfigurar.class);
        startActivityForResult(i, REQUEST_CODE);
    }
    private void lanzarTest() {
        Intent i = new Intent(this, FrmTestImpresion.class);
        startActivityForResult(i, REQUEST_CODE);
    }

    private void lanzarSettings() {
        Intent i = new Intent(this, FrmSettings.class);
        startActivityForResult(i, REQUEST_CODE);
    }

    private void lanzarRegenera() {
        Intent i = new Intent(this, FrmRegenera.class);
        startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * Dispatches by request code: 1 Bluetooth enable, 25 backup, 2 Wi-Fi panel, RC_SIGN_IN Google
     * sign-in. Code 2 is also used by the order line list opened from DialogoAviso, so returning
     * from it refreshes the Wi-Fi icon too. Results of the REQUEST_CODE screens are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 1) {
            // Once the user enables Bluetooth this screen closes.
            if (resultCode == RESULT_OK) {
                Salida();
            }
        }
        // Only a backup that returns 25 closes this screen, passing 25 on to the caller.
        if (requestCode == 25 && resultCode == 25) {
            setResult(25);
            finish();
        }
        if (requestCode == 2) {
            estadoWiffi();
        }
        if (requestCode == RC_SIGN_IN) {
            // On success the user is offered to disconnect the account; a failed or cancelled
            // sign-in closes the whole screen.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            task.addOnSuccessListener(this, new OnSuccessListener<GoogleSignInAccount>() {
                @Override
                public void onSuccess(GoogleSignInAccount account) {
                    DialogoAviso2("GOOGLE DRIVE", "¿desea desconectar la cuenta?", "", true, false);
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frm_utilitarios, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item goes through the key like the configure button, but sets pcSetting so
        // that a valid key opens FrmSettings.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Toast.makeText(this, "Setting", Toast.LENGTH_SHORT).show();
            pcSetting = true;
            TestClave();
            plConfigura = true;
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns RESULT_OK to the caller and closes.
     */
    private void Salida() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows the pending-document notice when some order line and some order header both have an
     * empty order key; the query joins the two tables without a condition between them, so one
     * such row in each is enough.
     */
    private void HayBlancos() {
        boolean lExiste = false;
        Cursor c = db.rawQuery("SELECT L.fcPed FROM PedidosLin L , PedidosCAB C WHERE L.fcPed ='' AND C.fcPedido = ''", null);
        if (c.moveToFirst()) {
            lExiste = true;
            c.close();
        } else {
            lExiste = false;
            c.close();
        }
        if (lExiste)
            DialogoAviso("Documento Pendiente", "Lineas Pendientes", "de finalizar", false);
    }

    /**
     * True when table ALMAWW has at least one row; the regenerate button treats that as an
     * unfinished document and refuses to start.
     */
    private boolean DatosAlmaWW() {
        boolean lExiste = false;
        Cursor c = db.rawQuery("SELECT * FROM ALMAWW", null);
        if (c.moveToFirst()) {
            lExiste = true;
            c.close();
        } else {
            lExiste = false;
            c.close();
        }
        return lExiste;
    }

    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        if (customDialog != null) {
            customDialog.dismiss();
        }
        try {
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
            if (lYesNo == false) {
                lybtYN.setVisibility(LinearLayout.GONE);
                lybtAcep.setVisibility(LinearLayout.VISIBLE);
            } else {
                lybtYN.setVisibility(LinearLayout.VISIBLE);
                lybtAcep.setVisibility(LinearLayout.GONE);
            }
            ((Button) customDialog.findViewById(R.id.btNo)).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    //Cierro el cuadro de dialogo
                    customDialog.dismiss();
                }
            });
            ((Button) customDialog.findViewById(R.id.btSi)).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                }
            });
            // The info button is hidden only for these exact message texts.
            if (cMensaje.equals("No hay pedidos para actualizar") || cMensaje.equals("No hay pedidos para enviar.")) {
                ((Button) customDialog.findViewById(R.id.btnInfo)).setVisibility(View.GONE);
            } else {
                ((Button) customDialog.findViewById(R.id.btnInfo)).setVisibility(View.VISIBLE);
            }
            ((Button)customDialog.findViewById(R.id.btnInfo)).setOnClickListener(new OnClickListener() {
                // Opens the order's lines in FrmListadoSimple with request code 2, using the key
                // fields filled by ComprobarPedidos.
                public void onClick(View viewo) {
                    Intent i = new Intent(getApplicationContext(), FrmListadoSimple.class);
                    i.putExtra("pedido", pcPedido);
                    i.putExtra("ejercicio", piEjer);
                    i.putExtra("serie", pcSerie);
                    i.putExtra("centro", piCen);
                    i.putExtra("terminal", piTer);
                    i.putExtra("tipo", pcTipo);
                    i.putExtra("numero", pdNum);
                    i.putExtra("lineas", true);
                    startActivityForResult(i, 2);
                }
            });
            ((LinearLayout)customDialog.findViewById(R.id.linearLayout2)).setBackgroundResource(R.drawable.degradado_rojo);
            ((Button)customDialog.findViewById(R.id.btSi)).setBackgroundResource(R.drawable.efecto_btnrojo);
            ((Button)customDialog.findViewById(R.id.btNo)).setBackgroundResource(R.drawable.efecto_btnrojo);
            ((Button)customDialog.findViewById(R.id.btAceptar)).setBackgroundResource(R.drawable.efecto_btnrojo);
            ((Button)customDialog.findViewById(R.id.btAceptar)).setOnClickListener(new OnClickListener() {
                // Accept is the only button of the non-Yes/No layout and closes this activity, not
                // just the dialog.
                public void onClick(View v) {
                    finish();
                }
            });
            ((Button) customDialog.findViewById(R.id.btSi)).setOnClickListener(new OnClickListener() {
                // A view keeps only its last click listener, so this one replaces the empty
                // listener set earlier: Yes records the order as sent through gestorPedCAB, then
                // Aviso's Accept closes the screen.
                public void onClick(View v) {
                    gestorPedCAB.MarcarEnviada(pcPedido, piEjer, pcSerie, piCen, piTer, pdNum);
                    Aviso("Pedido enviado correctamente");
                    customDialog.dismiss();
                }
            });
            //El evento al clicar al botón no
            ((Button) customDialog.findViewById(R.id.btNo)).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    //Cierro el cuadro de dialogo
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        } catch (Exception e1) {
            customDialog.dismiss();
        }
    }

    /**
     * Opens the writable database through GestorBD into db; a false result, with the error as a
     * toast, stops onCreate from loading anything else.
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
     * Builds the general, agent and order-header helpers on db and reads the general record into
     * oGeneral, which TestClave and CargaAgente need.
     */
    private boolean CargaGenerales() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorPedCAB = new GestorPedCAB(db);
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Starts the FTP picture listing. Without ACCESS_NETWORK_STATE it only requests that
     * permission and stops; the grant just produces a toast in onRequestPermissionsResult, so the
     * user has to start again. With the permission it connects only when an active network is
     * connected.
     */
    private void imagenes() {
        // Creating a new FTP Client instance
        ftpclient = new MyFTPClientFunctions();
        // Internet Connection Detector
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        int permissionCheck = ContextCompat.checkSelfPermission(FrmUtilitarios.this, Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(FrmUtilitarios.this, Manifest.permission.ACCESS_NETWORK_STATE)) {
                requestPermission(Manifest.permission.ACCESS_NETWORK_STATE, REQUEST_PERMISSION_PHONE_STATE);
            } else {
                requestPermission(Manifest.permission.ACCESS_NETWORK_STATE, REQUEST_PERMISSION_PHONE_STATE);
            }
        } else {
            // Check for Connection
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active; nothing happens then
            // and no message is shown.
            if (netInfo != null && netInfo.isConnected()) {
                // Connect to FTP Address
                connectToFTPAddress();
            }
        }
    }

    /**
     * Reads the host chosen by plInterna, plus user and password, from "parametros" and checks
     * host, then user, then password for an empty value, stopping at the first with a toast.
     * Otherwise it shows pd and connects on port 21 in a new thread, which reports through handler
     * message 0 (connected) or -1 (failed) because it cannot touch views itself.
     */
    private void connectToFTPAddress() {
        String host;
        SharedPreferences prefe = getSharedPreferences("parametros", android.content.Context.MODE_PRIVATE);
        if (plInterna) {
            host = prefe.getString("conexion", "");
        } else {
            host = prefe.getString("externa", "");
        }
        String username = prefe.getString("usuario", "");
        String password = prefe.getString("contraseña", "");
        if (host.length() < 1) {
            Toast.makeText(this, "Please Enter Host Address!", Toast.LENGTH_LONG).show();
        } else if (username.length() < 1) {
            Toast.makeText(this, "Please Enter User Name!", Toast.LENGTH_LONG).show();
        } else if (password.length() < 1) {
            Toast.makeText(this, "Please Enter Password!", Toast.LENGTH_LONG).show();
        } else {
            // Begin Connection to FTP Server
            pd = ProgressDialog.show(this, "", "Connecting...", true, false);
            // Call Thread
            final String s = host;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean status = false;
                    // Call Function to connect to FTP Host
                    status = ftpclient.ftpConnect(s, username, password, 21);
                    if (status == true) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }).start();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Codes: 0 connected, starts the listing; 1 listing ready, fills
     * listView; 2 uploaded; 3 disconnected; 4 one picture downloaded, silent; any other value,
     * such as -1, clears the list and both name arrays.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissing Progress Dialog
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (msg.what == 0) {
                // Get File List
                getFTPFileList();
                // RbNuevo, the new-pictures-only choice, is offered only once a listing exists.
                if (fileList != null) {
                    RbNuevo.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 1) {
                // llenar la lista de fichero
                llenarlista(listView, fileList);
                if (fileList != null) {
                    RbNuevo.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 2) {
                // Uploaded Successfully
                Toast.makeText(FrmUtilitarios.this, "Uploaded Successfully!", Toast.LENGTH_LONG).show();
            } else if(msg.what == 3) {
                // Disconnected
                Toast.makeText(FrmUtilitarios.this, "Disconnected Successfully!", Toast.LENGTH_LONG).show();
            }else if (msg.what == 4) {
                // Imagen descargada: no se avisa
            } else  {
                // Also reached with -1 from DescargaImagenes, once for each failed file.
                listView.setAdapter(null);
                Toast.makeText(FrmUtilitarios.this, "Unable to Perform Action!",Toast.LENGTH_LONG).show();
                fileList = null;
                fileListNuevo = null;
            }
        }
    };

    /**
     * Shows pd and lists "/imagenes/" on a background thread into fileList, then posts 1 so that
     * handler fills the list on the main thread.
     */
    private void getFTPFileList() {
        // Show Progress Dialog
        try{
        pd = ProgressDialog.show(this, "", "Cargando Imagenes...", true, false);
        // Creating New Thread
        new Thread(new Runnable() {
			public void run() {
			  fileList = ftpclient.ftpPrintFilesList("/imagenes/");
			  handler.sendEmptyMessage(1);
			  }
        }).start();
       }catch(Exception e){

       Toast.makeText(this,"ee",Toast.LENGTH_SHORT).show();
       }
    }

    /**
     * Builds the non-cancellable picture dialog: its radios pick the internal or external server
     * and all or only new pictures, OK downloads the chosen list, and Cancel disconnects the FTP
     * client and drops both lists.
     */
    private void showCustomDialog() {
        try{
            final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogo_imagenes);
        // Setting Dialog Title
        dialog.setTitle("/ " + "Listado de imagenes");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Getting reference to the ListView
        listView = (ListView) dialog.findViewById(R.id.lstItemList);
        // Getting reference to the Button
        Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        RbTodos = (RadioButton) dialog.findViewById(R.id.RbTodo);
        RbNuevo = (RadioButton) dialog.findViewById(R.id.RbNuevo);


        RbInterna = (RadioButton) dialog.findViewById(R.id.RbInterna);
        RbExterna = (RadioButton) dialog.findViewById(R.id.RbExterna);
        // RbNuevo stays hidden until handler sees a listing.
        RbNuevo.setVisibility(View.GONE);

        // Getting reference to the Button
        Button dialogButton = (Button) dialog.findViewById(R.id.btnOK);
        dialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catching Button Click
                if (RbTodos.isChecked()) {
                    // All: the local pictures are deleted before the full listing is downloaded;
                    // the other choice downloads only fileListNuevo, which borrarRepetidas fills
                    // with names not yet stored locally.
                    borrarImagenes();
                    if (fileList != null) {
                        if (fileList.length > 0)
                            DescargaImagenes(fileList);
                    }
                    dialog.dismiss();
                } else {
                    if (fileListNuevo != null) {
                        if (fileListNuevo.length > 0)
                            DescargaImagenes(fileListNuevo);
                    }
                    dialog.dismiss();
                }
            }
        });
        btnCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catching Button Click
                ftpclient.ftpDisconnect();
                // Dropping both lists means a later OK downloads nothing until a new listing
                // arrives.
                fileList = null;
                fileListNuevo = null;
                dialog.dismiss();
            }
        });
        // These listeners run on check and on uncheck; only the newly checked button reloads the
        // server settings and starts RecibeFotos with that server's host and port.
        RbInterna.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                plInterna = true;
                RbNuevo.setVisibility(View.GONE);
                if (arg0.isChecked()) {
                    dialog.dismiss();
                    pchost = prefe.getString("conexion", "");
                    pcUsername = prefe.getString("usuario", "");
                    pcPassword = prefe.getString("contraseña", "");
                    pcPuerto=FrmStart.cshPuerto.trim();
                    RecibeFotos downloadFileAsyncTask = new RecibeFotos();
                    downloadFileAsyncTask.execute();
                } 
            }
        });
        RbExterna.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                plInterna = false;
                RbNuevo.setVisibility(View.GONE);
                if (arg0.isChecked()) {
                    pchost = prefe.getString("externa", "");
                    pcUsername = prefe.getString("usuario", "");
                    pcPassword = prefe.getString("contraseña", "");
                    pcPuerto=FrmStart.cshPuertoExt.trim();
                    RecibeFotos downloadFileAsyncTask = new RecibeFotos();
                    downloadFileAsyncTask.execute();
                }
            }
        });
        RbInterna.setChecked(true);
        RbTodos.setChecked(true);
        dialog.show();
       }catch(Exception e){

       Toast.makeText(this,"ee2",Toast.LENGTH_SHORT).show();
       }
    }

    /**
     * Shows filelis in listView with the stock one-line item layout and keeps the adapter in
     * fileListAdapter.
     */
    private void llenarlista(ListView listView, String[] filelis) {
        fileListAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, filelis);
        listView.setAdapter(fileListAdapter);
    }
    /**
     * Downloads each name from "/imagenes/" into the Pictures folder under MdShared.RutaBD on a
     * background thread, advancing pd2 by one per file and posting 4 on success or -1 on failure.
     * A failed file does not stop the rest. After the last file it closes pd2 and disconnects, so
     * the caller must pass a non-empty list, as the OK handler does.
     */
    private void DescargaImagenes(final String[] lista) {
        pd2 = new ProgressDialog(this);
        pd2.setMessage("Descargando....");
        pd2.setMax(lista.length);
        pd2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd2.setCancelable(false);
        pd2.show();
        new Thread(new Runnable() {
			public void run() {
			  boolean status = false;
			  for (int i = 0; i < lista.length; i++) {
			   String cImagen = lista[i];
			   String cDestino = MdShared.RutaBD(FrmUtilitarios.this) + "Pictures/"+cImagen;
			   File dirDestino = new File(MdShared.RutaBD(FrmUtilitarios.this) + "Pictures");
			   // A name that resolves outside Pictures, such as "../x", fails the check and counts
			   // as a failure; the && then skips the download.
			   status = dentroDeCarpeta(dirDestino, new File(cDestino))
			           && ftpclient.ftpDownload("/imagenes/"+cImagen, cDestino);
			   pd2.setProgress(i + 1);
			   if (status == true) {
			    handler.sendEmptyMessage(4);
			   } else {
			    handler.sendEmptyMessage(-1);
			   }
			   if (i == (lista.length - 1)) {
			    pd2.dismiss();
			    // disconnect  from the FTP server
			    ftpclient.ftpDisconnect();
			   }
			  }
			 }
        }).start();
    }
    /**
     * Deletes the entries directly inside the Pictures folder under MdShared.RutaBD; does nothing
     * when the folder doesn't exist.
     */
    private void borrarImagenes() {
        
        File dir = new File(MdShared.RutaBD(FrmUtilitarios.this) + "Pictures");
        if (dir.isDirectory())
        {
            String[] hijos = dir.list();
            // File.delete does not remove a non-empty subfolder, so only files and empty
            // subfolders go.
            for (int i = 0; i < hijos.length; i++)
            {
                new File(dir, hijos[i]).delete();
            }
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * appended to the base means /data/Pictures2/a.png does not match /data/Pictures and the
     * folder itself is rejected, while /data/Pictures/a.png matches. An IOException counts as
     * outside.
     */
    private static boolean dentroDeCarpeta(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks for cNombre in the external files Pictures folder when FrmStart.lshSdIMG is false, or
     * in the app's databases/Pictures folder when it is true.
     */
    private boolean ExisteImagen(String cNombre) {
        boolean lExiste = false;
        if (!FrmStart.lshSdIMG) {
            File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
            File file = new File(dir, cNombre);
            if (file.exists()) {
                lExiste = true;
            }
        } else {
            File dir = new File(getApplicationContext().getFilesDir().getParentFile().getPath() + "/databases/Pictures");
            File file = new File(dir, cNombre);
            if (file.exists()) {
                lExiste = true;
            }
        }
        return lExiste;
    }

    /**
     * Builds fileListNuevo from the fileList names that ExisteImagen doesn't find, in two passes:
     * the first counts them to size the array, the second fills it. For fileList {a, b, c} with
     * only b present locally, the count is 2 and fileListNuevo is {a, c}. With no listing,
     * fileListNuevo is left as it was.
     */
    private void borrarRepetidas() {
        //recorremos la lista de directorios
        if(fileList!=null) {
            int[] is=new int[fileList.length];
            int i, iLin = 0;
            for (i = 0; i < fileList.length; i++) {
                String cImagen = fileList[i];
                if (!ExisteImagen(cImagen))
                    iLin++;
            }
            fileListNuevo = new String[iLin];
            iLin = 0;
            for (i = 0; i < fileList.length; i++) {
                String cImagen = fileList[i];
                if (!ExisteImagen(cImagen)) {
                    fileListNuevo[iLin] = cImagen;
                    iLin++;
                }
            }
        }
    }
    /**
     * Non-cancellable alert whose only button closes this activity; every download error and the
     * sent-order confirmation end here, so the screen is left afterwards.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Ejemplo-"+FrmStart.cshLicencia+")");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Wires the two download buttons. Each requires exactly one of the two server checkboxes,
     * loads that server's host, user, password and port into the shared fields, then starts a
     * task: btnDescarga the picture, lot and grouping chain beginning with RecibeFotos, btnCancel
     * RecibeLOGO.
     */
    private void EventosIMG() {
        btnDescarga.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkExterna.isChecked() && chkinterna.isChecked()) {
                    Toast.makeText(v.getContext(), "Debe seleccionar una sola ip", Toast.LENGTH_SHORT).show();
                } else {
                    if (chkExterna.isChecked()) {
                        pchost = prefe.getString("externa", "");
                        pcUsername = prefe.getString("usuario", "");
                        pcPassword = prefe.getString("contraseña", "");
                        pcPuerto = FrmStart.cshPuertoExt.trim();
                        RecibeFotos downloadFileAsyncTask = new RecibeFotos();
                        downloadFileAsyncTask.execute();
                    } else if (chkinterna.isChecked()) {
                        pchost = prefe.getString("conexion", "");
                        pcUsername = prefe.getString("usuario", "");
                        pcPassword = prefe.getString("contraseña", "");
                        pcPuerto = FrmStart.cshPuerto.trim();
                        RecibeFotos downloadFileAsyncTask = new RecibeFotos();
                        downloadFileAsyncTask.execute();
                    } else {
                        Toast.makeText(v.getContext(), "Debe seleccionar un ip", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (chkExterna.isChecked() && chkinterna.isChecked()) {
                    Toast.makeText(v.getContext(), "Debe seleccionar una sola ip", Toast.LENGTH_SHORT).show();
                } else {
                    if (chkExterna.isChecked()) {
                        pchost = prefe.getString("externa", "");
                        pcUsername = prefe.getString("usuario", "");
                        pcPassword = prefe.getString("contraseña", "");
                        pcPuerto = FrmStart.cshPuertoExt.trim();
                        RecibeLOGO downloadFileAsyncTax = new RecibeLOGO();
                        downloadFileAsyncTax.execute();
                    } else if (chkinterna.isChecked()) {
                        pchost = prefe.getString("conexion", "");
                        pcUsername = prefe.getString("usuario", "");
                        pcPassword = prefe.getString("contraseña", "");
                        pcPuerto = FrmStart.cshPuerto.trim();
                        RecibeLOGO downloadFileAsyncTax = new RecibeLOGO();
                        downloadFileAsyncTax.execute();
                    } else {
                        Toast.makeText(v.getContext(), "Debe seleccionar un ip", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }
     
    /**
     * Only reports the outcome; a grant does not resume the FTP connection, so the user has to
     * start the action again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_PHONE_STATE:
                // The result arrays are empty when the request was interrupted, which counts as
                // denied here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Explains why a permission is needed and requests it when OK is pressed.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }
    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }

    /**
     * Creates the Google client with the default sign-in options and starts its sign-in screen,
     * whose result onActivityResult handles under RC_SIGN_IN; DialogoAviso2 signs out through the
     * client kept here.
     */
    private void signIn() {
        mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /**
     * Same common dialog as DialogoAviso but with its own buttons: Yes signs the Google account
     * out, No and Accept only close it. With lYesNo the shared handler is replaced by one that
     * throws on any message; with lParada, Looper.loop() then runs a nested message loop that
     * blocks this call until a RuntimeException leaves it, which the empty catch swallows.
     */
    public void DialogoAviso2(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada) {
        if (customDialog != null) {
            customDialog.dismiss();
        }
        if (lYesNo) {
            // Replacing the field also sends any later message from the FTP threads, which post
            // through handler, to this throwing callback.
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
        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        Button btNo =(Button) customDialog.findViewById(R.id.btNo);
        Button btSi =(Button) customDialog.findViewById(R.id.btSi);
        Button btAceptar =(Button) customDialog.findViewById(R.id.btAceptar);
        btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
        btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);
        ((LinearLayout)customDialog.findViewById(R.id.linearLayout2)).setBackgroundResource(R.drawable.degradado_rojo);

        if (lYesNo == false) {
            lybtYN.setVisibility(LinearLayout.GONE);
            lybtAcep.setVisibility(LinearLayout.VISIBLE);
        } else {
            lybtYN.setVisibility(LinearLayout.VISIBLE);
            lybtAcep.setVisibility(LinearLayout.GONE);
        }
        btNo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //Cierro el cuadro de dialogo
                customDialog.dismiss();
            }
        });
        btSi.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Uses the client built in signIn, which runs before this dialog in the sign-in
                // flow.
                mGoogleSignInClient.signOut();
                customDialog.dismiss();
            }
        });
        btAceptar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
        if (lParada) {
            try {
                Looper.loop();
            } catch (RuntimeException e1) {
            }
        }
    }

    /**
     * Reads the agent whose code is oGeneral.getAge(); false when none is found or on error,
     * leaving oAgente null.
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
     * Loads grouping names into a 100-slot array indexed by code: code 7 goes to pcNomAgru[7], and
     * codes of 100 or more are skipped. Any exception ends the loading silently with the rows read
     * so far.
     */
    private void CargaAgrupaciones(){
        String cQ;
        Cursor rdr1;
        try {
            int iMAxGru = 100;
            pcNomAgru = new String[iMAxGru];
            cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            rdr1 = db.rawQuery(cQ, null);
            if (rdr1.moveToFirst()) {
                do {
                    int iCod = rdr1.getInt(0);
                    if (iCod < iMAxGru)
                        pcNomAgru[iCod] = rdr1.getString(1);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }catch(Exception e){

        }
    }
    // A download's streams and FTP connection are closed whatever its outcome.
    private void cierraDescarga(FTPClient ftpClient, InputStream inputStream, OutputStream outputStream) {
        try {
            if (outputStream != null) outputStream.close();
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
        }
        // A separate try, so a failed stream close does not skip the disconnect. Streams already
        // closed in the download loop are closed again here, which Closeable allows.
        try {
            if (ftpClient.isConnected()) ftpClient.disconnect();
        } catch (IOException e) {
        }
    }

    /**
     * Downloads every file in the server's /AGR/ folder into MiBaseDeDatos/AGR/ in the app's
     * external files folder; last step of the chain started by RecibeFotos. Results travel through
     * piERROR_CODE and plOkEnviado rather than the return value.
     */
    private class RecibeFotosAGR extends AsyncTask<String, Float, Integer> {
        /**
         * Runs on the main thread before the download: reuses dialogIMG as a 100-step bar until
         * the file count is known, and clears the error code left by the previous task.
         */
        protected void onPreExecute() {
            dialogIMG.setMessage("Recibiendo....");
            dialogIMG.setTitle("Progreso");
            dialogIMG.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogIMG.setCancelable(false);
            dialogIMG.setProgress(0);
            dialogIMG.setMax(100);
            dialogIMG.show();
            piERROR_CODE = 0;
        }

        /**
         * Connects, logs in, switches to /AGR/ in binary mode, lists the folder and copies each
         * regular file. Failures become piERROR_CODE values: 1 when the reply is not accepted, 4
         * socket, 5 unknown host, 6 other I/O, 7 anything else, 999 when a transfer is not
         * confirmed. The finally block always releases streams and connection.
         */
        @Override
        protected Integer doInBackground(String... PATH_FILE) {
            FTPClient ftpClient = new FTPClient();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/AGR/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos/AGR/");
                    dir.mkdirs();
                }
                // pcPuerto and pchost come from the click handler that started the chain and are
                // read here on the worker thread.
                int iPort = MdShared.StringToInteger(pcPuerto.trim());
                ftpClient.connect(InetAddress.getByName(pchost.trim()), iPort);
                ftpClient.login(pcUsername, pcPassword);
                // A 530 reply marks a refused login in plErrloggin; the task still goes on to the
                // directory change.
                if (ftpClient.getReplyCode() == 530) {
                    plErrloggin = true;
                }
                ftpClient.changeWorkingDirectory("/AGR/");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                // This is the reply to setFileType, the last command sent, not to the login or the
                // directory change; it must be 2xx and its text must contain "200".
                int reply = ftpClient.getReplyCode();
                if (FTPReply.isPositiveCompletion(reply) && ftpClient.getReplyString().contains("200")) {
                    // Passive mode makes the client open the data connections that listFiles and
                    // retrieveFileStream use.
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    FTPFile[] files = ftpClient.listFiles();
                    // The bar then counts entries and shows the index of the file in progress, so
                    // with 10 entries the third shows 2 of 10; it drops back to 0 after each
                    // confirmed file.
                    dialogIMG.setMax(files.length);
                    for (int i = 0; i < files.length; i++) {
                        // Directories and other non-file entries in the listing are skipped.
                        if (files[i].isFile()) //Si es un fichero
                        {
                            String cFicheroENV = files[i].getName();
                            String secondRemoteFile = cFicheroENV;
                            File file = new File(dir, secondRemoteFile);
                            // Names that would resolve outside the target folder are skipped
                            // without downloading.
                            if (!dentroDeCarpeta(dir, file)) {
                                continue;
                            }
                            // If the server refuses the transfer, retrieveFileStream returns null
                            // and the read below throws, which ends the whole task with code 7.
                            inputStream = ftpClient.retrieveFileStream(secondRemoteFile);
                            outputStream = new FileOutputStream(file);
                            // Copies in 4096-byte chunks; total counts the bytes read.
                            byte[] bytesIn = new byte[4096];
                            int read = 0;
                            long total = 0;
                            int progress = 0;
                            while ((read = inputStream.read(bytesIn)) != -1) {
                                total += read;
                                progress = i;
                                publishCLProgress(progress);
                                outputStream.write(bytesIn, 0, read);
                            }
                            inputStream.close();
                            outputStream.close();
                            // commons-net requires completePendingCommand after a stream transfer
                            // before the next command; false means the server didn't confirm it,
                            // and the loop goes on to the next file with code 999 set.
                            boolean completed = ftpClient.completePendingCommand();
                            if (completed) {
                                publishCLProgress(0);
                                plOkEnviado = true;
                            } else {
                                plOkEnviado = false;
                                piERROR_CODE = 999;
                            }
                        }
                    }
                    // Logout and disconnect on success; cierraDescarga still runs and disconnects
                    // only if the client is still connected.
                    ftpClient.logout();
                    ftpClient.disconnect();
                } else {
                    piERROR_CODE = 1;
                }
            } catch (SocketException e) {
                // UnknownHostException is a subclass of IOException, as is SocketException, so
                // both must be caught before IOException to get codes 5 and 4; each catch keeps
                // the message in pcMenERR.
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 4;
            } catch (java.net.UnknownHostException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 5;
            } catch (IOException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 6;
            } catch (Exception e) {
                pcMenERR = e.getMessage();
                e.printStackTrace();
                piERROR_CODE = 7;
            } finally {
                cierraDescarga(ftpClient, inputStream, outputStream);
            }
            // Always null; onPostExecute reads piERROR_CODE instead.
            return null;
        }

        /**
         * Called directly from the worker thread rather than through publishProgress.
         */
        private void publishCLProgress(int progress) {
            dialogIMG.setProgress(progress);
        }

        /**
         * Maps piERROR_CODE to a message. With no message it hides the image panel if the last
         * file was confirmed; otherwise Aviso shows the error and closes the screen on Accept. As
         * the last step of the chain it starts nothing further.
         */
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            dialogIMG.dismiss();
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
                default:
                    break;
            }
            if (cMensa.trim() == "") {
                if (plOkEnviado) {
                    lyImagenes.setVisibility(LinearLayout.GONE);
                }

            } else {
                Aviso(cMensa);
            }
        }
    }
    /**
     * First step of the download chain: the same steps as RecibeFotosAGR, from /imagenes/ into
     * MiBaseDeDatos/Pictures/ in the external files folder, the folder ExisteImagen checks when
     * FrmStart.lshSdIMG is false.
     */
    private class RecibeFotos extends AsyncTask<String, Float, Integer> {
        protected void onPreExecute() {
            dialogIMG.setMessage("Recibiendo....");
            dialogIMG.setTitle("Progreso");
            dialogIMG.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogIMG.setCancelable(false);
            dialogIMG.setProgress(0);
            dialogIMG.setMax(100);
            dialogIMG.show();
            piERROR_CODE = 0;

        }

        /**
         * Same connect, reply check, copy loop and error codes as RecibeFotosAGR.doInBackground;
         * pictures already present are overwritten, since FileOutputStream truncates an existing
         * file.
         */
        @Override
        protected Integer doInBackground(String... PATH_FILE) {
            FTPClient ftpClient = new FTPClient();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
                // Creates the local folder tree on first use.
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos/Pictures/");
                    dir.mkdirs();
                }
                int iPort = MdShared.StringToInteger(pcPuerto.trim());
                ftpClient.connect(InetAddress.getByName(pchost.trim()), iPort);
                ftpClient.login(pcUsername, pcPassword);
                if (ftpClient.getReplyCode() == 530) {
                    plErrloggin = true;
                }
                ftpClient.changeWorkingDirectory("/imagenes/");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                int reply = ftpClient.getReplyCode();
                if (FTPReply.isPositiveCompletion(reply) && ftpClient.getReplyString().contains("200")) {
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    FTPFile[] files = ftpClient.listFiles();
                    dialogIMG.setMax(files.length);
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) //Si es un fichero
                        {
                            String cFicheroENV = files[i].getName();
                            String secondRemoteFile = cFicheroENV;
                            File file = new File(dir, secondRemoteFile);
                            if (!dentroDeCarpeta(dir, file)) {
                                continue;
                            }
                            inputStream = ftpClient.retrieveFileStream(secondRemoteFile);
                            outputStream = new FileOutputStream(file);
                            byte[] bytesIn = new byte[4096];
                            int read = 0;
                            long total = 0;
                            int progress = 0;
                            while ((read = inputStream.read(bytesIn)) != -1) {
                                total += read;
                                progress = i;
                                publishCLProgress(progress);
                                outputStream.write(bytesIn, 0, read);
                            }
                            inputStream.close();
                            outputStream.close();
                            boolean completed = ftpClient.completePendingCommand();
                            if (completed) {
                                publishCLProgress(0);
                                plOkEnviado = true;
                            } else {
                                plOkEnviado = false;
                                piERROR_CODE = 999;
                            }
                        }
                    }
                    ftpClient.logout();
                    ftpClient.disconnect();
                } else {
                    piERROR_CODE = 1;
                }
            } catch (SocketException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 4;
            } catch (java.net.UnknownHostException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 5;
            } catch (IOException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 6;
            } catch (Exception e) {
                pcMenERR = e.getMessage();
                e.printStackTrace();
                piERROR_CODE = 7;
            } finally {
                cierraDescarga(ftpClient, inputStream, outputStream);
            }
            return null;
        }

        private void publishCLProgress(int progress) {
            dialogIMG.setProgress(progress);
        }

        /**
         * Success starts RecibeFotosLOT, so a run goes pictures, then lot files, then grouping
         * files, each starting only after the previous onPostExecute; an error stops the chain at
         * Aviso.
         */
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            dialogIMG.dismiss();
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
                default:
                    break;
            }
            if (cMensa.trim() == "") {
                if (plOkEnviado) {
                    lyImagenes.setVisibility(LinearLayout.GONE);
                }
                RecibeFotosLOT downloadFileAsyncTaLA = new RecibeFotosLOT();
                downloadFileAsyncTaLA.execute();
            } else {
                Aviso(cMensa);
            }
        }
    }
    /**
     * Second step of the chain: the same steps for /LOT/ into MiBaseDeDatos/LOT/ in the external
     * files folder.
     */
    private class RecibeFotosLOT extends AsyncTask<String, Float, Integer> {
        protected void onPreExecute() {
            dialogIMG.setMessage("Recibiendo....");
            dialogIMG.setTitle("Progreso");
            dialogIMG.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogIMG.setCancelable(false);
            dialogIMG.setProgress(0);
            dialogIMG.setMax(100);
            dialogIMG.show();
            piERROR_CODE = 0;
        }

        @Override
        protected Integer doInBackground(String... PATH_FILE) {
            FTPClient ftpClient = new FTPClient();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/LOT/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos/LOT/");
                    dir.mkdirs();
                }
                int iPort = MdShared.StringToInteger(pcPuerto.trim());
                ftpClient.connect(InetAddress.getByName(pchost.trim()), iPort);
                ftpClient.login(pcUsername, pcPassword);
                if (ftpClient.getReplyCode() == 530) {
                    plErrloggin = true;
                }
                ftpClient.changeWorkingDirectory("/LOT/");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                int reply = ftpClient.getReplyCode();
                if (FTPReply.isPositiveCompletion(reply) && ftpClient.getReplyString().contains("200")) {
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    FTPFile[] files = ftpClient.listFiles();
                    dialogIMG.setMax(files.length);
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) //Si es un fichero
                        {
                            String cFicheroENV = files[i].getName();
                            String secondRemoteFile = cFicheroENV;
                            File file = new File(dir, secondRemoteFile);
                            if (!dentroDeCarpeta(dir, file)) {
                                continue;
                            }
                            inputStream = ftpClient.retrieveFileStream(secondRemoteFile);
                            outputStream = new FileOutputStream(file);
                            byte[] bytesIn = new byte[4096];
                            int read = 0;
                            long total = 0;
                            int progress = 0;
                            while ((read = inputStream.read(bytesIn)) != -1) {
                                total += read;
                                progress = i;
                                publishCLProgress(progress);
                                outputStream.write(bytesIn, 0, read);
                            }
                            inputStream.close();
                            outputStream.close();
                            boolean completed = ftpClient.completePendingCommand();
                            if (completed) {
                                publishCLProgress(0);
                                plOkEnviado = true;
                            } else {
                                plOkEnviado = false;
                                piERROR_CODE = 999;
                            }
                        }
                    }
                    ftpClient.logout();
                    ftpClient.disconnect();
                } else {
                    piERROR_CODE = 1;
                }
            } catch (SocketException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 4;
            } catch (java.net.UnknownHostException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 5;
            } catch (IOException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 6;
            } catch (Exception e) {
                pcMenERR = e.getMessage();
                e.printStackTrace();
                piERROR_CODE = 7;
            } finally {
                cierraDescarga(ftpClient, inputStream, outputStream);
            }
            return null;
        }

        private void publishCLProgress(int progress) {
            dialogIMG.setProgress(progress);
        }

        /**
         * Success starts RecibeFotosAGR, the last step of the chain.
         */
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            dialogIMG.dismiss();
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
                default:
                    break;
            }
            if (cMensa.trim() == "") {
                if (plOkEnviado) {
                    lyImagenes.setVisibility(LinearLayout.GONE);
                }
                RecibeFotosAGR downloadFileAsyncTaLA = new RecibeFotosAGR();
                downloadFileAsyncTaLA.execute();
            } else {
                Aviso(cMensa);
            }
        }
    }

    /**
     * Standalone task started by btnCancel: the same steps for /logo/, and nothing follows it.
     */
    private class RecibeLOGO extends AsyncTask<String, Float, Integer> {
        protected void onPreExecute() {
            dialogIMG.setMessage("Recibiendo....");
            dialogIMG.setTitle("Progreso");
            dialogIMG.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogIMG.setCancelable(false);
            dialogIMG.setProgress(0);
            dialogIMG.setMax(100);
            dialogIMG.show();
            piERROR_CODE = 0;

        }

        @Override
        protected Integer doInBackground(String... PATH_FILE) {
            FTPClient ftpClient = new FTPClient();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Logo files are written straight into MiBaseDeDatos/ itself and replace any file
                // of the same name there.
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos/");
                    dir.mkdirs();
                }
                int iPort = MdShared.StringToInteger(pcPuerto.trim());
                ftpClient.connect(InetAddress.getByName(pchost.trim()), iPort);
                ftpClient.login(pcUsername, pcPassword);
                if (ftpClient.getReplyCode() == 530) {
                    plErrloggin = true;
                }
                ftpClient.changeWorkingDirectory("/logo/");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                int reply = ftpClient.getReplyCode();
                if (FTPReply.isPositiveCompletion(reply) && ftpClient.getReplyString().contains("200")) {
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    FTPFile[] files = ftpClient.listFiles();
                    dialogIMG.setMax(files.length);
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) //Si es un fichero
                        {
                            String cFicheroENV = files[i].getName();
                            String secondRemoteFile = cFicheroENV;
                            File file = new File(dir, secondRemoteFile);
                            if (!dentroDeCarpeta(dir, file)) {
                                continue;
                            }
                            inputStream = ftpClient.retrieveFileStream(secondRemoteFile);
                            outputStream = new FileOutputStream(file);
                            byte[] bytesIn = new byte[4096];
                            int read = 0;
                            long total = 0;
                            int progress = 0;
                            while ((read = inputStream.read(bytesIn)) != -1) {
                                total += read;
                                progress = i;
                                publishCLProgress(progress);
                                outputStream.write(bytesIn, 0, read);
                            }
                            inputStream.close();
                            outputStream.close();
                            boolean completed = ftpClient.completePendingCommand();
                            if (completed) {
                                publishCLProgress(0);
                                plOkEnviado = true;
                            } else {
                                plOkEnviado = false;
                                piERROR_CODE = 999;
                            }
                        }
                    }
                    ftpClient.logout();
                    ftpClient.disconnect();
                } else {
                    piERROR_CODE = 1;
                }
            } catch (SocketException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 4;
            } catch (java.net.UnknownHostException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 5;
            } catch (IOException e) {
                pcMenERR = e.getMessage();
                android.util.Log.e("Citizen Cam FTP", android.util.Log.getStackTraceString(e));
                piERROR_CODE = 6;
            } catch (Exception e) {
                pcMenERR = e.getMessage();
                e.printStackTrace();
                piERROR_CODE = 7;
            } finally {
                cierraDescarga(ftpClient, inputStream, outputStream);
            }
            return null;
        }

        private void publishCLProgress(int progress) {
            dialogIMG.setProgress(progress);
        }

        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            dialogIMG.dismiss();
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
                default:
                    break;
            }
            if (cMensa.trim() == "") {
                if (plOkEnviado) {
                    lyImagenes.setVisibility(LinearLayout.GONE);
                }
            } else {
                Aviso(cMensa);
            }
        }
    }
    /**
     * Shows progress2 as a non-cancellable indeterminate dialog before the background step and
     * dismisses it afterwards.
     */
    private class RegeneraALM extends AsyncTask<String, Integer, Integer> {
        protected void onPreExecute() {
            progress2.setTitle("Regenerando Almacen......");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();

        }

        @Override
        protected Integer doInBackground(String... PATH_FILE) {
            return null;
        }

        protected void onPostExecute(Integer bytes) {
            progress2.dismiss();
        }
    }
}
