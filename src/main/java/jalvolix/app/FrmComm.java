package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.google.api.services.drive.Drive;
import java.io.File;

import jalvolix.WeService.WSEnviaFichero;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorNuevoCli;
import jalvolix.bbdd.GestorOrdRutas;
import jalvolix.bbdd.GestorPenCobro;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PenCobro;

/**
 * Communications screen. It decides whether to receive the database, generate the file to send, or
 * send an already generated one, and can also run automatically for Drive copies or forced sends.
 */
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {

    private static final int RC_SIGN_IN = 9001;
    private static final int REQUEST_CODE_CREATOR = 2;
    private static final int REQUEST_CODE_SIGN_IN = 0;
    private static final String TAG = "tagapp";

    Button btOK,btAccion,btnFotoCli,btnFirmas,btnCancelar,btnOK;
    ProgressDialog dialog;
    TextView lblAccion,lblMensa;
    private Integer piAccion;
    private boolean plYaAccion = false;
    private boolean plExterna = false;
    private boolean plSD = false;
    private String pcNombreBD,pcUser,pcPass,pcHttp,pcHttpEX,pcMenERR,pcDonde,pcPuerto,pcPuertoExt,pcNomFicCop,pcFichEnvioPDA,pcFichActuPC,pcFichErrPC,pcFichErrPCmayu;
    CheckBox chkIP;
    private Integer piERROR_CODE = 0,piRecaERR = 0;
    private Boolean plOkRecibido = false,plOkEnviado = false,plHayInventario=false,plINVCEN=false;
    public Context mContext;
    private int piAlmaCentral;
    private Boolean plSOLORECA=false;
    private File[] pListFotosCli,pListFirmas;
    private boolean plDifFeDoc;
    private int piUltimaCopia;
    private final int piCodResp=1;
    private Boolean plErrloggin=false;
    private SQLiteDatabase db;
    private boolean plERROR;
    private boolean plResul;
    private File fEnvio;

    private String pcShEmpresa,pcShEmisor,pcShLicencia,pcShDelegacion,pcShURL,pcShURLMDI,pcXXNombreBD;

    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private GestorOrdRutas gestorORDRUTAS;
    private GestorNuevoCli gestorNuevoCli;
    private PenCobro oPCobro;
    private GestorPenCobro gestorPENCOB;
    ProgressDialog dialog2;

    SharedPreferences prefe;
    private Dialog customDialog = null;
    private Dialog customDialog2 = null;
    private Handler handler = null;

    Drive googleDriveService;
    private DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;
    private GoogleSignInClient mGoogleSignInClient;

    private String pcTipoTRZ="0",pcObliTRZ="10000";
    private int[] iOKRecargas=new int[99];
    private boolean plCopiasGD=false,plEnvAuto=false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_comm);
        setTitle("Comunicaciones");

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

        pcNombreBD = MdShared.FormaNombreBD(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);
        pcXXNombreBD=MdShared.FormaNombreBDXX(FrmStart.cshLicencia, FrmStart.cshEmisor, FrmStart.cshEmpresa, FrmStart.cshDelegacion);
        pcUser=FrmStart.cshUsuario.trim();
        pcPass=FrmStart.cshPassword.trim();
        pcHttp=FrmStart.cshHttp.trim();
        pcHttpEX=FrmStart.cshExterna.trim();
        pcPuerto=FrmStart.cshPuerto.trim();
        pcPuertoExt=FrmStart.cshPuertoExt.trim();
        plSD=FrmStart.lshSdBD;

        // plCopiasGD must be read before Primero runs, because Primero prefixes the exchange file
        // names with "Copia" when it is set.
        Bundle b = getIntent().getExtras();
        if (b!=null) {
            plCopiasGD=b.getBoolean("copiaGD");
            plEnvAuto=b.getBoolean("envObli");
        } else {
            plCopiasGD=false;
        }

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

        btAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only every other press runs Acciona; a second press just clears the flag, so the
                // following press acts again.
                if(plYaAccion==false) {
                    plYaAccion=true;
                    Acciona();
                } else {
                    plYaAccion=false;
                }
            }
        });

        btnFotoCli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EnviaFotosCli().execute();
            }
        });
        // Hidden by default; TestAccion shows it only when TestFotosCli reports client photos.
        btnFotoCli.setVisibility(View.GONE);

        btnFirmas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EnviaFirma().execute();
            }
        });


        // Primero sets piAccion, so it has to run before the automatic Acciona of a Drive copy
        // run.
        Primero();
        if (plCopiasGD) {
            // Hides the manual buttons during an automatic Drive copy run.
            btAccion.setVisibility(View.GONE);
            btnFotoCli.setVisibility(View.GONE);
            btnFirmas.setVisibility(View.GONE);
            Acciona();
        }

        plDifFeDoc=testeaFecha();

        // Registered after Primero's setChecked(false), so that reset never reaches plExterna,
        // which starts false.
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

        // chkIP's listener is registered just above, so setChecked also sets plExterna.
        // performClick goes through btAccion's toggle, leaving plYaAccion set.
        if (plEnvAuto==true) {
            chkIP.setChecked(true);
            plExterna=true;
            btAccion.performClick();
        }
    }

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

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wifion, menu);
        getMenuInflater().inflate(R.menu.wifi, menu);
        menu.add(0,2,0,"Reenvio fichero");
        // The index-based getItem calls assume the two inflated menus contribute exactly the items
        // at positions 0 and 1, so the added items land at 2 and 3.
        menu.getItem(2).setEnabled(true);
        menu.add(0,3,0,"IP EXTERNA");
        menu.getItem(3).setEnabled(true);
        // myMenu must be assigned before estadoWifi, which dereferences it.
        myMenu=menu;
        estadoWifi();
        TestMENU();
        return super.onCreateOptionsMenu(menu);
    }

    private void TestMENU() {
        try {
            if (myMenu!=null) {
                myMenu.getItem(2).setEnabled(true);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error al cargar menu "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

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
            // Toggles between internal and external IP and persists the choice as "ipEXTER". The
            // title then names the option a further press would select.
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
     * Shows item 0 when Wi-Fi is on and item 1 when it is off, and returns the current state. The
     * WifiConfiguration built here is never passed to the manager.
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
                // From API 29 apps cannot switch Wi-Fi themselves, so the settings panel is opened
                // instead. Its result arrives with request code 2, which refreshes the menu.
                if (Build.VERSION.SDK_INT >= 29) {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                    startActivityForResult(panelIntent, 2);
                } else {
                    wifi.setWifiEnabled(false);
                    Toast.makeText(FrmComm.this, "Wifi Apagado", Toast.LENGTH_SHORT).show();
                    myMenu.getItem(0).setVisible(false);
                    myMenu.getItem(1).setVisible(true);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 29) {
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

    private void LanzarReenvio() {
        Intent i = new Intent(this,FrmReenvio.class);
        startActivityForResult(i, 1);
    }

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
            // REQUEST_CODE_CREATOR equals the Wi-Fi panel's code 2, so this case also reaches the
            // estadoWifi refresh below.
            case REQUEST_CODE_CREATOR:
                break;
        }
        // Code 1 comes from LanzarReenvio; a successful resend closes this screen through Salida.
        if (requestCode==1 && resultCode==Activity.RESULT_OK) {
            Salida();
        }
        if (requestCode==2) {
            estadoWifi();
        }
    }

    /**
     * Resets piAccion to 0 and unchecks the IP box before deciding. A missing database file or one
     * that fails to open selects action 1, and an unreadable GENERALES table selects action 2.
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
                    // Requires getPlus() to hold at least 10 characters; a "2" in the tenth
                    // position puts the terminal in recharge-only mode, which later blocks
                    // receiving while recharges are unprepared.
                    if (oGeneral.getPlus().substring(9,10).trim().equals("2")) {
                        plSOLORECA=true;
                    }
                    pcFichEnvioPDA = "TLXREC" + MdShared.FormaNomFICH(pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion);
                    // In a copy run, each exchange name gets a "Copia" prefix, e.g.
                    // "TLXREC"+suffix becomes "CopiaTLXREC"+suffix, so it differs from the names
                    // of a normal exchange.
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

                    // Requires getFun() to hold at least 13 characters; pcTipoTRZ and pcObliTRZ
                    // keep their field defaults "0" and "10000" unless GENERALES loads.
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
     * Dispatches on piAccion as set by Primero/TestAccion. Actions 1 and 2 follow the same receive
     * rules, and any other value does nothing.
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
     * Chooses the next action in priority order: a pending generated file (4), then recorded data
     * to send (3), otherwise a full database reload (2). DatosEnviar(5) is never checked, and
     * DatosEnviar(15) only raises a warning.
     */
    private void TestAccion() {
        boolean lParar=false;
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
            // Requires getFun() to hold at least 18 characters. When its eighteenth position is
            // "1" and a circulation delivery note is open, lParar leaves piAccion at 0, so Acciona
            // then does nothing.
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
                // Imported orders alone do not select action 3; they only trigger this notice, and
                // never during a Drive copy run.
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
        // Photo and signature buttons appear whatever action was chosen, and the IP checkbox is
        // shown again even after action 3 hid it.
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
        // Only the first matching row's code is returned. A query error also yields "", so
        // TestAccion then treats no delivery note as open.
        String cRes="";
        try {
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
     * Reloads the connection settings from FrmStart on every call, but not pcXXNombreBD. It only
     * checks that the database file exists under MiBaseDeDatos in the app's external files
     * directory; opening it is left to AbrirBD.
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

}
