/*
 * Runs the start screen of a sales app: it loads stored settings from the "parametros" preferences
 * into static fields, checks whether the local SQLite file for the current licence, emitter,
 * company and branch exists, brings its schema up to the running version, and reads the header and
 * agent rows to decide which main buttons are usable. Each button and menu item opens another
 * activity, and every launch made for a result comes back through onActivityResult, which runs
 * TESTPanta again to refresh labels and button states. DialogoAviso shows a modal message that can
 * block the UI thread in a nested loop, and the exit and sales handlers read plResul as soon as it
 * returns. A second preference store, "apprater", counts launches and remembers whether the rating
 * prompt should stay hidden.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalvolix.bbdd.GestorBD;
import jalvolix.beans.MdShared;

/**
 * The public static csh and lsh fields are filled by leeParametros each time it runs, so they
 * always hold the settings as they were last read here and can be read from anywhere in the app.
 * They stay null until the first call, which cargaINICIO makes before it reads any of them.
 */
public class FrmStart extends Activity {
    /**
     * Package id that AbrirCalificacionesApp puts into both the store URI and the web fallback
     * URI.
     */
    private static final String APP_PNAME = "terandroid.app";
    private static final String APP_TITLE = "Teradroid";
    /**
     * Days that must pass after the first recorded launch before the launch counter in
     * app_launched can reset; at zero the time test is met on every launch.
     */
    private static final int DAYS_UNTIL_PROMPT = 0;
    /**
     * Launch count at which app_launched writes the stored counter back to 0.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    /**
     * Request code that onRequestPermissionsResult answers by running cargaINICIO again.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
    /**
     * One code is shared by the configuration, synchronisation and warehouse launches;
     * onActivityResult handles them all the same way and never tells them apart.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Request code passed with the sign-in intent in signIn.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    /**
     * Tag whose WorkManager jobs the exit button cancels.
     */
    private static final String TAG = "LocationUpdate";
    /**
     * Connection and identity strings; after leeParametros each one is the stored value or "" when
     * its key is missing, so the trim calls in cargaINICIO and TESTPanta get a string and not
     * null.
     */
    public static String cshDelegacion;
    public static String cshEmisor;
    public static String cshEmpresa;
    public static String cshExterna;
    public static String cshHttp;
    public static String cshLicencia;
    public static String cshPassword;
    public static String cshPuerto;
    public static String cshPuertoExt;
    public static String cshUsuario;
    /**
     * Static, so it outlives a single activity instance; DialogoValoracion dismisses any dialog
     * still held here before it builds a new one.
     */
    private static Dialog customDialog2 = null;
    /**
     * Display and behaviour flags read in leeParametros; when a key is missing the default used
     * there decides the value, for example codigo, catalogo and ean become true and the rest
     * false.
     */
    public static Boolean lshCantExce;
    public static Boolean lshCatalogo;
    public static Boolean lshCodigo;
    public static Boolean lshDescripcion;
    public static Boolean lshDocAbi;
    public static Boolean lshEan;
    public static Boolean lshFamilia;
    public static Boolean lshOrdTRZ;
    public static Boolean lshRecordar;
    public static Boolean lshResumida;
    public static Boolean lshSdBD;
    public static Boolean lshSdIMG;
    public static Boolean lshSiCata;
    public static Boolean lshSiPDF;
    Button btOK;
    private Button btnGooglePlay;
    ProgressDialog dialog;
    private ImageButton imgCatalogo;
    private ImageButton imgConfig;
    private ImageButton imgInvcen;
    private ImageButton imgLogo;
    private ImageButton imgReccen;
    private Button imgSalir;
    private ImageButton imgSincro;
    private ImageButton imgVentas;
    /**
     * Number of counted movement steps in the current gesture on lyP; the touch listener sets it
     * back to 0 when it reaches 4.
     */
    private int longpressCount;
    private LinearLayout lyCab1;
    private LinearLayout lyP;
    private LinearLayout lyPie1;
    private LinearLayout lyValora;
    private GoogleSignInClient mGoogleSignInClient;
    OneTimeWorkRequest mRequest;
    WorkManager mWorkManager;
    private Menu myMenu;
    /**
     * The x + y sum at the last counted point of a drag; every movement is measured against it.
     */
    private float oldval;
    /**
     * Agent flags read from AGENTES.fcAgeFAC in TESTPanta; a first character of "1" allows the
     * warehouse menu when neither inventory nor reception mode is on. It stays null until an agent
     * row is found, and it keeps its old value when the header has agent 0.
     */
    private String pcAgeFac;
    private String pcDonde;
    private String pcMenERR;
    private String pcNombreBD;
    /**
     * Stored data date in yyyyMMdd form, read from FECHABD; Comprobarfecha compares it with today.
     */
    private String pcshFechaBD;
    private float pfPantaDensity;
    private Integer piAccion;
    private int piPantawidth;
    /**
     * Inventory mode, set when the tenth character of GENERAL.fcGenPlus is "1"; it opens the
     * warehouse menu and turns off catalogue and sales.
     */
    private boolean plINVCEN;
    /**
     * Answer from the last Yes/No dialog. A button sets it before it ends the nested loop, so the
     * caller reads the new value right after DialogoAviso returns.
     */
    private boolean plResul;
    /**
     * Collection-only mode, set when that tenth character is "3"; TestMENU turns the warehouse
     * item off whenever this is true.
     */
    private boolean plSOLOCOBRO;
    /**
     * Reception mode, set when that tenth character is "2"; it has the same effect on the
     * warehouse menu as inventory mode.
     */
    private boolean plSOLORECA;
    private Boolean plShExterna;
    private Boolean plShRecibeFi;
    private Boolean plshPregunta;
    private TextView tvAgente;
    private TextView tvEmpresa;
    private TextView tvInfo;
    private TextView tvSolocobro;
    /**
     * Coordinates of the last ACTION_DOWN on lyP, written by the touch listener.
     */
    private int x;
    private int y;
    private Dialog customDialog = null;
    /**
     * Handler built again by each DialogoAviso call that needs one; the dialog buttons post to
     * whatever handler this field holds when they are pressed.
     */
    private Handler handler = null;
    /**
     * Stops the drag gesture from opening the warehouse menu a second time while the first one is
     * open; onActivityResult clears it.
     */
    private boolean plYaDedo;
    /**
     * True when the Inventa table has at least one row; lanzarVentas then refuses to open sales
     * and shows a notice.
     */
    private boolean plHayInventario;
    private boolean plYaVersion;
    private String[] permissions;
    private Integer piERROR_CODE;
    private Integer piRecaERR;
    private Boolean plErrloggin;
    private Boolean plExterna;
    View.OnTouchListener MyOnTouchListener;

    /**
     * The fields are set up in the constructor, so the touch listener and default flags exist
     * before onCreate binds any view to them.
     */
    public FrmStart() {
        plYaDedo = false;
        plHayInventario = false;
        plYaVersion = false;
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT were added in API 31 and ACCESS_BACKGROUND_LOCATION
        // in API 29, so this array needs an SDK at least that new to compile.
        permissions = new String[]{
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_ADMIN,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                android.Manifest.permission.BLUETOOTH_CONNECT,
        };
        piERROR_CODE = 0;
        piRecaERR = 0;
        plErrloggin = false;
        plExterna = false;
        // Four long swipes over the main layout open the truck warehouse menu
        MyOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Masking drops the pointer index, so multi-touch events map to the plain actions.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Saves the start point and stores x + y as the base value; a touch at (100,
                    // 200) gives an oldval of 300.
                    case MotionEvent.ACTION_DOWN:
                        FrmStart.this.x = (int) event.getX();
                        FrmStart.this.y = (int) event.getY();
                        FrmStart.this.oldval = FrmStart.this.x + FrmStart.this.y;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    default:
                        break;
                    // Each movement is reduced to the sum of its coordinates. From a base of 300,
                    // a move to (115, 210) gives 325, and 325 − 300 = 25 is over 20, so one step
                    // is counted. A diagonal drag that keeps x + y steady, such as to (120, 180),
                    // never counts.
                    case MotionEvent.ACTION_MOVE: {
                        int newval = (int) (event.getX() + event.getY());
                        // The limit is 20 pixels on the summed value, so a drag along one axis
                        // counts once for each 21 or more pixels of travel past the last counted
                        // point.
                        if (Math.abs(FrmStart.this.oldval - newval) > 20.0f) {
                            FrmStart.this.longpressCount++;
                            // Only the first counted step changes x; steps two and three just add
                            // to the count.
                            if (FrmStart.this.longpressCount == 1) {
                                FrmStart.this.x = FrmStart.this.x + 1;
                            } else if (FrmStart.this.longpressCount == 4) {
                                FrmStart.this.longpressCount = 0;
                                // plYaDedo is set before lanzarAlmacen runs; later steps in the
                                // same drag, and new drags, cannot start a second warehouse
                                // activity until onActivityResult clears the flag.
                                if (!FrmStart.this.plYaDedo) {
                                    FrmStart.this.plYaDedo = true;
                                    FrmStart.this.lanzarAlmacen();
                                }
                            }
                            // oldval moves only after a counted step, so slow movement below the
                            // limit adds up until it passes 20.
                            FrmStart.this.oldval = event.getX() + event.getY();
                        }
                        break;
                    }
                }
                // Returning true for every event, ACTION_DOWN included, keeps the stream of MOVE
                // events coming to this listener and stops lyP from passing them on.
                return true;
            }
        };
    }

    /**
     * Start-up order: the service-path default is written first, then the screen is built and
     * refreshed, and then the launch is counted for the rating prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_start);
        // Runs before cargaINICIO, so nombreWS already has a value by the time any later code
        // reads the preferences.
        CargaWebService();
        String str = Build.VERSION.RELEASE;
        this.myMenu = null;
        this.dialog = new ProgressDialog(this);
        // Binds views and listeners and runs the first TESTPanta; onRequestPermissionsResult calls
        // it again, which binds new listeners to the same views.
        cargaINICIO();
        // Adds one to the stored launch count each time the activity is created.
        app_launched(this);
    }

    /**
     * Looks up the screen's views, hooks up every button, writes the licence and version line, and
     * ends with TESTPanta, which needs all these views bound.
     */
    private void cargaINICIO() {
        // Must come first: cshLicencia and cshEmisor are read just below and would be null without
        // it.
        leeParametros();
        this.tvAgente = (TextView) findViewById(R.id.tvIniAge);
        this.tvEmpresa = (TextView) findViewById(R.id.tvIniEmp);
        this.tvInfo = (TextView) findViewById(R.id.tvInf);
        this.lyP = (LinearLayout) findViewById(R.id.linearLayoutP);
        this.lyCab1 = (LinearLayout) findViewById(R.id.lyCab1);
        this.lyPie1 = (LinearLayout) findViewById(R.id.lyPie1);
        this.imgLogo = (ImageButton) findViewById(R.id.btnlogo);
        this.imgInvcen = (ImageButton) findViewById(R.id.btnInvcen);
        // Both side icons start hidden; TESTPanta shows them only in inventory or reception mode.
        this.imgInvcen.setVisibility(View.GONE);
        this.imgReccen = (ImageButton) findViewById(R.id.btnReccen);
        this.imgReccen.setVisibility(View.GONE);
        this.tvSolocobro = (TextView) findViewById(R.id.tvSolocobro);
        // With licence "A12" and emitter "3" the info line reads "(A12) Emisor 3  Ver(…)"; with an
        // empty emitter the " Emisor" part is left out.
        String cDato = "(" + cshLicencia + ")";
        if (!cshEmisor.trim().equals("")) {
            cDato = cDato + " Emisor " + cshEmisor;
        }
        this.tvInfo.setText(cDato + "  Ver(" + MdShared.cshVersion + ")");
        this.imgConfig = (ImageButton) findViewById(R.id.Configuracion);
        this.imgConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrmStart.this.lanzarConfiguracion();
            }
        });
        // Exit button: asks for confirmation in a blocking Yes/No dialog and leaves only on Yes.
        this.imgSalir = (Button) findViewById(R.id.Salir);
        this.imgSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lYesNo and lParada are both true, so this call waits for the user and plResul
                // holds the answer on the next line.
                FrmStart.this.DialogoAviso("Teradroid (Vendisa-" + FrmStart.cshLicencia + ")", "¿Abandona Aplicación?", "", true, true, false);
                if (FrmStart.this.plResul) {
                    // A MAIN/HOME intent brings up the launcher; finish then closes this activity,
                    // and the process stays alive.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FrmStart.this.startActivity(intent);
                    FrmStart.this.finish();
                }
                // Runs after either answer, so work tagged with TAG is cancelled even when the
                // user chose to stay.
                WorkManager.getInstance().cancelAllWorkByTag(FrmStart.TAG);
            }
        });
        this.imgSincro = (ImageButton) findViewById(R.id.Sincronizacion);
        this.imgSincro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrmStart.this.lanzarSincronizacion();
            }
        });
        // Catalogue button: needs the database file; when it is missing only a toast appears.
        this.imgCatalogo = (ImageButton) findViewById(R.id.Catalogo);
        this.imgCatalogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved client e-mail is removed before the catalogue opens, so no address is
                // carried over from earlier.
                if (FrmStart.this.ExisteBD()) {
                    FrmStart.this.BorreEmailPrefe();
                    FrmStart.this.lanzarCatalogo();
                } else {
                    Toast toast1 = Toast.makeText(FrmStart.this.getApplicationContext(), "No existe BD.", Toast.LENGTH_LONG);
                    toast1.show();
                }
                // siCata and filtros are written after the launch call and also when the database
                // is missing; commit writes them to disk before it returns.
                SharedPreferences prefe = FrmStart.this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
                prefe.edit().putBoolean("siCata", true).putBoolean("filtros", false).commit();
            }
        });
        // Sales button: decides between opening sales, offering a data download, and blocking with
        // a notice.
        this.imgVentas = (ImageButton) findViewById(R.id.Ventas);
        this.imgVentas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the preferences again so ReciFich, rbpregunta and FECHABD are current when
                // the button is pressed, not as they were at the last refresh.
                FrmStart.this.leeParametros();
                if (FrmStart.this.ExisteBD()) {
                    // Sales open straight away when receiving files is off or the stored data date
                    // is not earlier than today. With ReciFich on and an older date, the next
                    // branches apply.
                    if (!FrmStart.this.plShRecibeFi || !FrmStart.this.Comprobarfecha()) {
                        FrmStart.this.lanzarVentas();
                    } else if (FrmStart.this.plshPregunta) {
                        FrmStart.this.DialogoAviso("Teradroid (Vendisa-" + FrmStart.cshLicencia + ")", "No hay datos actualizados", "¿Desea recibir datos nuevos?", true, true, false);
                        if (FrmStart.this.plResul) {
                            FrmStart.this.lanzarSincronizacion();
                        } else {
                            FrmStart.this.lanzarVentas();
                        }
                    } else {
                        // With rbpregunta off the notice does not block (lParada false) and
                        // nothing opens; the user must synchronise from the other button.
                        FrmStart.this.DialogoAviso("Teradroid (Vendisa-" + FrmStart.cshLicencia + ")", "Debe actualizar los datos", "", false, false, false);
                    }
                }
            }
        });
        // Connects the drag gesture built in the constructor to the main layout.
        this.lyP.setOnTouchListener(this.MyOnTouchListener);
        // A long press on the logo opens a version-history web page.
        this.imgLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FrmStart.this.llamarVersiones();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // The rating area opens the rating dialog on each tap, whatever the stored prompt state.
        this.lyValora = (LinearLayout) findViewById(R.id.button8);
        this.lyValora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrmStart.this.AbrirValoracion();
            }
        });
        // Runs last so that every view it enables, disables or hides is already bound.
        TESTPanta();
    }

    /**
     * Removes only the emailCliente key from "parametros" and commits at once.
     */
    protected void BorreEmailPrefe() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().remove("emailCliente").commit();
    }

    /**
     * Item ids 0 and 1 are the ones onOptionsItemSelected switches on. myMenu is kept so TESTPanta
     * can fix the warehouse item later through TestMENU.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, "Almacen Camión");
        menu.getItem(0).setEnabled(true);
        menu.add(0, 1, 0, "Acerca de ...");
        menu.getItem(1).setEnabled(true);
        this.myMenu = menu;
        TestMENU();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets the warehouse item (index 0) from the flags of the last TESTPanta. Inventory or
     * reception mode enables it; otherwise it needs sales enabled and agent flags starting with
     * "1", so "1..." with sales on enables it. Collection-only mode disables it in every case. Any
     * exception, for example from a null pcAgeFac, is swallowed and the item stays as it was.
     */
    private void TestMENU() {
        boolean lOK = false;
        try {
            // TESTPanta first runs during onCreate, before the menu exists; at that point this
            // returns and onCreateOptionsMenu calls it again later.
            if (this.myMenu == null) {
                return;
            }
            // Which mode is on comes first; the agent test below is used only when neither mode
            // applies.
            if (this.plINVCEN || this.plSOLORECA) {
                lOK = true;
            } else if (this.imgVentas.isEnabled() && !this.pcAgeFac.trim().equals("") && this.pcAgeFac.substring(0, 1).trim().equals("1")) {
                lOK = true;
            }
            // Checked last so that collection-only mode wins over both ways of enabling the item
            // above.
            if (this.plSOLOCOBRO) {
                lOK = false;
            }
            this.myMenu.getItem(0).setEnabled(lOK);
        } catch (Exception e) {
        }
    }

    /**
     * Id 0 goes through lanzarAlmacen, which repeats the access test, so the item stays harmless
     * even if its enabled state is out of date.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                lanzarAlmacen();
                return true;
            case 1:
                // A plain VIEW intent on the web URI lets the system pick a browser or the store
                // app to show the listing.
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=terandroid.app"));
                startActivity(viewIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every child launched for a result, and the sign-in flow too, comes back here. The gesture
     * lock is lifted and the screen is refreshed from preferences and the database.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.plYaDedo = false;
        // A result code of 25 from any child ends the whole process at once with System.exit, and
        // the refresh is skipped.
        if (resultCode == 25) {
            System.exit(0);
        }
        // Needed because a child may have changed settings or the database; without it the buttons
        // would keep the states worked out before the launch.
        TESTPanta();
    }

    public void lanzarConfiguracion() {
        Intent i = new Intent(this, FrmMenuConfig.class);
        // The return goes through onActivityResult, which refreshes the screen.
        startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * Launched for a result so the screen refreshes after new data may have arrived.
     */
    public void lanzarSincronizacion() {
        Intent i = new Intent(this, FrmComm.class);
        startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * Passes CODIGO = 0 and uses startActivity, so returning from the catalogue does not go
     * through onActivityResult and no refresh is done.
     */
    public void lanzarCatalogo() {
        Intent i = new Intent(this, FrmGridViewCata.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CODIGO", 0);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * When inventory entries are pending, a blocking notice is shown and sales do not open; the
     * notice returns once Aceptar is pressed.
     */
    public void lanzarVentas() {
        if (this.plHayInventario) {
            DialogoAviso("Teradroid (Vendisa-" + cshLicencia + ")", "Entrada de inventario recogida", "", false, true, false);
            return;
        }
        Intent i = new Intent(this, FrmVPVentas.class);
        startActivity(i);
    }

    /**
     * Uses the same access rule as TestMENU but does not look at collection-only mode, so the drag
     * gesture can reach the warehouse menu even when the menu item is off. Inventory or reception
     * mode opens it; otherwise sales must be enabled and pcAgeFac must start with "1", and if not
     * the call does nothing.
     */
    public void lanzarAlmacen() {
        // Launched for a result so that returning clears plYaDedo and refreshes the screen.
        if (this.plINVCEN || this.plSOLORECA) {
            Intent i = new Intent(this, FrmMenuAlmacen.class);
            startActivityForResult(i, REQUEST_CODE);
        } else if (!this.imgVentas.isEnabled() || this.pcAgeFac.trim().equals("") || !this.pcAgeFac.substring(0, 1).trim().equals("1")) {
        } else {
            Intent i2 = new Intent(this, FrmMenuAlmacen.class);
            startActivityForResult(i2, REQUEST_CODE);
        }
    }

    public void prueba() {
        "ABCD".substring(3, 4);
    }

    /**
     * Copies the settings into the static fields, then deletes a fixed set of catalogue and
     * article browsing keys. Because TESTPanta and the sales button call it too, those saved
     * positions and filters are cleared on every refresh and not only at start-up.
     */
    public void leeParametros() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        cshLicencia = prefe.getString("licencia", "");
        cshEmisor = prefe.getString("emisor", "");
        cshEmpresa = prefe.getString("empresa", "");
        cshDelegacion = prefe.getString("delegacion", "");
        cshUsuario = prefe.getString("usuario", "");
        cshPassword = prefe.getString("contraseña", "");
        cshHttp = prefe.getString("conexion", "");
        cshExterna = prefe.getString("externa", "");
        cshPuerto = prefe.getString("puerto", "");
        cshPuertoExt = prefe.getString("puertoext", "");
        // The second argument of each get call is the value used when the key has never been
        // stored.
        lshSdBD = prefe.getBoolean("sdBD", false);
        lshSdIMG = prefe.getBoolean("sdIMG", false);
        lshDescripcion = prefe.getBoolean("descripcion", false);
        lshCodigo = prefe.getBoolean("codigo", true);
        lshFamilia = prefe.getBoolean("familia", false);
        lshResumida = prefe.getBoolean("resumida", false);
        lshRecordar = prefe.getBoolean("recordar", false);
        lshCatalogo = prefe.getBoolean("catalogo", true);
        lshEan = prefe.getBoolean("ean", true);
        lshSiPDF = prefe.getBoolean("impripdf", false);
        lshSiCata = prefe.getBoolean("siCata", false);
        lshCantExce = prefe.getBoolean("EanExce", false);
        lshOrdTRZ = prefe.getBoolean("Ordtrz", false);
        lshDocAbi = prefe.getBoolean("DocAbi", false);
        // ipEXTER fills both plExterna and plShExterna, so the two always hold the same value
        // after this call.
        Boolean lExterna = prefe.getBoolean("ipEXTER", false);
        this.plExterna = lExterna;
        this.plShExterna = lExterna;
        this.plShRecibeFi = prefe.getBoolean("ReciFich", false);
        this.plshPregunta = prefe.getBoolean("rbpregunta", true);
        // An empty FECHABD cannot be parsed, which makes Comprobarfecha return false, so sales
        // open without asking.
        this.pcshFechaBD = prefe.getString("FECHABD", "");
        // One editor collects every removal and commit writes them together; keys that are not
        // present are simply skipped.
        prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro").remove("SubFiltro").remove("posiArt").remove("divCata").remove("famCata").remove("subfCata").remove("posiCata").remove("ventacata").remove("ventacatalong").remove("ArtiBuscaCata").remove("grupoCata").remove("seccionCata").remove("fabriCata").remove("marcaCata").remove("opcCata").remove("avisoficha").remove("posUlt").remove("pcCodigo").remove("piPrese").remove("pcDescripcion").remove("pcTipArt").remove("pcMed").remove("piAgAlm").remove("piAgBas").remove("piagLog").remove("piAgCom").remove("piAgCsm").remove("pdSumTam").remove("pdMult").remove("pdUndCsm").remove("pdUndAlm").remove("pdUndCom").remove("pdUndLog").remove("OpcArt").remove("posUlt").remove("ArtDev").commit();
    }

    /**
     * Checks only that the file exists, not whether it opens. The name comes from
     * MdShared.FormaNombreBD built from licence, emitter, company and branch, so changing any of
     * these settings points to a different file.
     */
    private boolean ExisteBD() {
        boolean lExiste = false;
        String FormaNombreBD = MdShared.FormaNombreBD(cshLicencia, cshEmisor, cshEmpresa, cshDelegacion);
        // The folder is the app's external files directory plus "/MiBaseDeDatos/", joined as a
        // string before the file name is added.
        File filePrueba = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
        File file = new File(filePrueba, FormaNombreBD);
        if (file.exists()) {
            lExiste = true;
        }
        return lExiste;
    }

    /**
     * Recomputes the whole start screen. It resets the mode flags and labels, turns the three main
     * buttons on, reloads settings, and then sorts the screen into one of four cases. No emitter
     * turns everything off. A missing database or a version mismatch leaves only synchronisation
     * on. Normal mode turns catalogue and sales on. Inventory or reception mode turns both off and
     * shows the matching side icon.
     */
    private void TESTPanta() {
        boolean lOtraVersion = false;
        this.plINVCEN = false;
        this.plSOLORECA = false;
        boolean lHayEmpresa = true;
        boolean lHayBD = true;
        this.tvEmpresa.setText("");
        this.tvAgente.setText("");
        this.imgCatalogo.setEnabled(true);
        this.imgVentas.setEnabled(true);
        this.imgSincro.setEnabled(true);
        // Reloaded here because a child activity may have changed the settings before
        // onActivityResult called this method.
        leeParametros();
        OcultaTeclado();
        ColocaPantalla();
        // An empty emitter means no company is set up yet, and the database checks below are
        // skipped.
        if (cshEmisor.trim().equals("")) {
            lHayEmpresa = false;
            lHayBD = false;
        } else {
            String cDato = "(" + cshLicencia + ")";
            if (!cshEmisor.trim().equals("")) {
                cDato = cDato + " Emisor " + cshEmisor;
            }
            this.tvInfo.setText(cDato + "  Ver(" + MdShared.cshVersion + ")");
            // Without the file, only synchronisation stays usable so that data can be downloaded.
            if (!ExisteBD()) {
                lHayBD = false;
            } else {
                try {
                    // createDataBase is called on the helper before getReadableDatabase opens the
                    // connection used below.
                    GestorBD my = new GestorBD(this);
                    my.createDataBase();
                    SQLiteDatabase db = my.getReadableDatabase();
                    // Runs on every refresh. Once a statement has been applied it fails the next
                    // time and EjecutarSQL ignores that failure, so running it again leaves the
                    // schema unchanged.
                    ComprobarVersion(db, MdShared.cshVersion);
                    // Reads the single header row with fiGenCod = 1; later code reads its columns
                    // by position: 0 agent, 1 fiscal name, 2 flag string, 3 trade name, 4 version.
                    Cursor cursorGEN = db.rawQuery("Select fiGenAge, fcGenNomFiscal, fcGenPlus, fcGenNomComer, fcVersion,fcGenVar2 From GENERAL where fiGenCod = 1", null);
                    if (cursorGEN.moveToFirst()) {
                        // The database's own version must match the app version after trimming; if
                        // not, a notice appears once the cursors are closed and the screen falls
                        // back to sync-only.
                        if (!cursorGEN.getString(4).trim().equals(MdShared.cshVersion.trim())) {
                            lOtraVersion = true;
                        }
                        String cPlus = cursorGEN.getString(2);
                        int iAge = cursorGEN.getInt(0);
                        // The tenth character of fcGenPlus (index 9) picks the mode: "1"
                        // inventory, "2" reception, "3" collection only, anything else none. A
                        // value like "0000000002" sets reception. A string shorter than ten
                        // characters makes substring throw, and the catch below clears both
                        // labels.
                        if (cPlus.substring(9, 10).trim().equals("1")) {
                            this.plINVCEN = true;
                        } else {
                            this.plINVCEN = false;
                        }
                        // Reception mode also stores LinNoTRZRec = true in the shared preferences
                        // and commits it right away.
                        if (cPlus.substring(9, 10).trim().equals("2")) {
                            this.plSOLORECA = true;
                            SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
                            prefe.edit().putBoolean("LinNoTRZRec", true).commit();
                        } else {
                            this.plSOLORECA = false;
                        }
                        // In collection-only mode the tvSolocobro label is shown; otherwise it is
                        // hidden again on each refresh.
                        if (cPlus.substring(9, 10).trim().equals("3")) {
                            this.plSOLOCOBRO = true;
                            // plSOLOCOBRO also disables the warehouse menu item in TestMENU.
                            this.tvSolocobro.setVisibility(View.VISIBLE);
                        } else {
                            this.plSOLOCOBRO = false;
                            this.tvSolocobro.setVisibility(View.GONE);
                        }
                        // Branch "00" shows "(company)" plus the fiscal name. Any other branch
                        // shows "(company)/(branch)" plus the trade name, or the fiscal name when
                        // the trade name is blank; company "1", branch "02" and trade name "X"
                        // give "(1)/(02)X".
                        if (cshDelegacion.trim().equals("00")) {
                            this.tvEmpresa.setText("(" + cshEmpresa + ")" + cursorGEN.getString(1));
                        } else if (!cursorGEN.getString(3).trim().equals("")) {
                            this.tvEmpresa.setText("(" + cshEmpresa + ")/(" + cshDelegacion + ")" + cursorGEN.getString(3));
                        } else {
                            this.tvEmpresa.setText("(" + cshEmpresa + ")/(" + cshDelegacion + ")" + cursorGEN.getString(1));
                        }
                        // Agent 0 means no agent: the agent line stays empty and pcAgeFac keeps
                        // whatever value it had before.
                        if (iAge != 0) {
                            String cQuery = "Select fcAgeNom, fcAgeFAC From AGENTES where fiAgeCod = " + String.format(Locale.getDefault(), "%d", iAge);
                            Cursor cursorAGE = db.rawQuery(cQuery, null);
                            if (cursorAGE.moveToFirst()) {
                                this.pcAgeFac = cursorAGE.getString(1);
                                this.tvAgente.setText("(" + String.format(Locale.getDefault(), "%d", iAge) + ") " + cursorAGE.getString(0));
                            }
                            cursorAGE.close();
                        }
                        // Every refresh sets the route, manual and visit markers in the header
                        // back to '0' and clears the current-client fields.
                        String cQuery2 = "UPDATE GENERAL SET fcGenRutero = '0', fcGenManual = '0', fcGenVisita = '0', fcYaCli = '', fiYaDE = 0  WHERE fiGenCod = 1";
                        db.execSQL(cQuery2);
                        // Any single row in Inventa counts as pending inventory; the table
                        // contents are not looked at.
                        String cQuery3 = "Select * From Inventa";
                        Cursor cursorInv = db.rawQuery(cQuery3, null);
                        if (cursorInv.moveToFirst()) {
                            this.plHayInventario = true;
                        } else {
                            this.plHayInventario = false;
                        }
                        cursorInv.close();
                    } else {
                        this.tvEmpresa.setText("");
                        this.tvAgente.setText("");
                    }
                    db.close();
                    cursorGEN.close();
                    // Shown without blocking, so the method goes on and ends with catalogue and
                    // sales off.
                    if (lOtraVersion) {
                        DialogoAviso("Teradroid (Vendisa-" + cshLicencia + ")", "Version de Base de Datos diferente a Teradroid", "", false, false, false);
                        lHayBD = false;
                    }
                } catch (IOException e) {
                    this.tvEmpresa.setText("");
                    this.tvAgente.setText("");
                } catch (Exception e2) {
                    this.tvEmpresa.setText("");
                    this.tvAgente.setText("");
                }
            }
        }
        // The three cases are tested in order, so a missing company wins over a missing database
        // and both win over the mode checks.
        if (!lHayEmpresa) {
            this.imgCatalogo.setEnabled(false);
            this.imgVentas.setEnabled(false);
            this.imgSincro.setEnabled(false);
        } else if (!lHayBD) {
            this.imgCatalogo.setEnabled(false);
            this.imgVentas.setEnabled(false);
            this.imgSincro.setEnabled(true);
        } else if (!this.plINVCEN && !this.plSOLORECA) {
            this.imgCatalogo.setEnabled(true);
            this.imgVentas.setEnabled(true);
            this.imgInvcen.setVisibility(View.GONE);
        } else {
            // Called here because this branch changes the mode flags that decide the warehouse
            // menu item.
            TestMENU();
            this.imgCatalogo.setEnabled(false);
            this.imgVentas.setEnabled(false);
            if (this.plINVCEN) {
                this.imgInvcen.setVisibility(View.VISIBLE);
            } else {
                this.imgInvcen.setVisibility(View.GONE);
            }
            if (this.plSOLORECA) {
                this.imgReccen.setVisibility(View.VISIBLE);
            } else {
                this.imgReccen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adjusts the header and footer for one narrow range of screens only; on every other screen
     * the layout file's values stay as they are.
     */
    private void ColocaPantalla() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float dpWidth = displayMetrics.widthPixels;
        this.pfPantaDensity = displayMetrics.density;
        this.piPantawidth = (int) dpWidth;
        // The test uses raw pixel width and an exact density of 2.0, so a 1536-pixel-wide screen
        // at density 2.0 matches while 1440 or 1600 does not. The values given are pixels, so the
        // header becomes 280 px tall with a 10 px top margin, and the footer gets a 20 px top
        // margin.
        if (this.piPantawidth > 1440 && this.piPantawidth < 1600 && this.pfPantaDensity == 2.0d) {
            ViewGroup.MarginLayoutParams paramsCab = (ViewGroup.MarginLayoutParams) this.lyCab1.getLayoutParams();
            paramsCab.topMargin = 10;
            paramsCab.height = 280;
            this.lyCab1.setLayoutParams(paramsCab);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.lyPie1.getLayoutParams();
            params.topMargin = 20;
            this.lyPie1.setLayoutParams(params);
        }
    }

    // Brings the local database schema up to the given application version; failing statements are ignored
    private void ComprobarVersion(SQLiteDatabase db, String cVersion) {
        // The version string is read as a double, so the order is numeric: "2.10" is 2.1 and comes
        // before "2.9". A version that cannot be parsed throws, and the catch at the end shows its
        // message as a toast.
        try {
            // Versions below 2.2 return without any change; every block after this is gated only
            // by a lower bound, so a higher version runs all the earlier blocks as well.
            if (Double.valueOf(cVersion).doubleValue() < 2.2d) {
                return;
            }
            // Each ALTER either adds its column or fails because the column already exists, and
            // EjecutarSQL swallows that failure, so this list can run on every refresh.
            EjecutarSQL(db, "alter table Auditoria add fdAudGPSLat float;");
            EjecutarSQL(db, "alter table Auditoria add fdAudGPSLong float;");
            EjecutarSQL(db, "alter table PedidosCab add fcComodin nvarchar(1);");
            EjecutarSQL(db, "alter table TmpImp add fcImpT10 nvarchar(50);");
            EjecutarSQL(db, "alter table TmpImp add fcImpT11 nvarchar(50);");
            EjecutarSQL(db, "alter table TmpImp add fcImpT12 nvarchar(50);");
            EjecutarSQL(db, "alter table TmpImp add fcImpT13 nvarchar(50);");
            EjecutarSQL(db, "alter table TmpImp add fiAgru int;");
            EjecutarSQL(db, "alter table TmpImp add fiDecican int;");
            EjecutarSQL(db, "alter table TmpImp add fcAgru nvarchar(50);");
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS MEDIOS(fiMc_Ind int, fcMcCli nvarchar(10), fiMcDE int, fcMcCod nvarchar(15), fcMcMode nvarchar(15), fcMcNom nvarchar(30));");
            EjecutarSQL(db, "create table IF NOT EXISTS ARTIDAT(fiDAT_Ind int, fcDATCod nvarchar(15), fiDATPres int, fcDATFec nvarchar(10), fdDATPreU float, fdDATPreC float, fdDATCan float, fdDATUnd float);");
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS MOTIVOS(fiMotCod int, fcMotNombre nvarchar(30), fcMotAuto nvarchar(1));");
            EjecutarSQL(db, "CREATE INDEX idxFichacabDIA ON FICHACAB (fcChacDia DESC)");
            EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fcTmpADes nvarchar(50);");
            EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fcTmpATxt nvarchar(100);");
            EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fcTmpATxt2 nvarchar(100);");
            EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fiTmpATamanio int;");
            // TESTPanta queries this table as "Inventa"; SQLite table names ignore case, so it is
            // the same table.
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS INVENTA(fiInv_Ind int, fcInvArti nvarchar(15), fiInvPress Int, fdInvUnd float, fdInvCan float, fcInvFecha nvarchar(10));");
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS INVTRZ(fiITrz_Ind int, fcTrzCodigo nvarchar(15), fiTrzPress int, fiTrzNum int, fdTrzUnd float, fdTrzSinMulti float, fdTrzCan float, fcTrzLote nvarchar(20), fcTrzFecCad nvarchar(10), fcTrzFecCon nvarchar(10), fcTrzFecEnv nvarchar(10), fcTrzFecFab nvarchar(10));");
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS Precarga(fiPre_Ind int, fcPreArti nvarchar(15), fiPrePress Int, fcPreSiUnd nvarchar(1), fdPreUndCan float, fdPreUndTol float, fiPreMedi Int,fdPreTamU float, fdPreTamC float, fdPreMulti float, fdPreUCom float, fdPreULog float, fdPreULoB float, fdPreCalB float, fdPreUAlm float, fdPreUnd float, fdPreCANAlm float, fdPreCANBas float, fdPreCANLog float, fdPreCANCom float, fdPreCANCsm float, fdPreCan float, fdPreTara float, fcPreSiEnv nvarchar(1), fcPreEnvAlmCod nvarchar(15), fiPreEnvAlmPrs Int, fdPreEnvAlmTar float, fcPreEnvAlmTaV nvarchar(1), fdPreEnvAlmCan float, fcPreEnvBasCod nvarchar(15), fiPreEnvBasPrs Int, fdPreEnvBasTar float, fcPreEnvBasTaV nvarchar(1), fdPreEnvBasCan float, fcPreEnvLogCod nvarchar(15), fiPreEnvLogPrs Int, fdPreEnvLogTar float, fcPreEnvLogTaV nvarchar(1), fdPreEnvLogCan float, fcPreEnvComCod nvarchar(15), fiPreEnvComPrs Int, fdPreEnvComTar float,fcPreEnvComTaV nvarchar(1), fdPreEnvComCan float, fcPreEnvCsmCod nvarchar(15), fiPreEnvCsmPrs Int,fdPreEnvCsmTar float, fcPreEnvCsmTaV nvarchar(1), fdPreEnvCsmCan float, fcPreEnvPesCod nvarchar(15), fiPreEnvPesPrs Int, fdPreEnvPesTar float, fcPreEnvPesTaV nvarchar(1), fdPreEnvPesCan float, fcPreTipArt nvarchar(1));");
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS CONCEPTOSMOV(fiCovConcepto int, fcCovTexto nvarchar(30), fcCovSigno nvarchar(1));");
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS REGULIN(fiRegu_Ind int, fiReguNum int, fiReguLin int, fcReguArti nvarchar(15), fiReguPress Int, fcReguSiUnd nvarchar(1), fdReguUndCan float, fdReguUndTol float, fiReguMedi Int, fdReguTamU float, fdReguTamC float, fdReguMulti float, fdReguUCom float, fdReguULog float, fdReguULoB float, fdReguCalB float, fdReguUAlm float, fdReguUnd float, fdReguCANAlm float, fdReguCANBas float, fdReguCANLog float, fdReguCANCom float, fdReguCANCsm float, fdReguCan float, fdReguTara float, fcReguSiEnv nvarchar(1), fcReguEnvAlmCod nvarchar(15), fiReguEnvAlmPrs Int, fdReguEnvAlmTar float, fcReguEnvAlmTaV nvarchar(1), fdReguEnvAlmCan float, fcReguEnvBasCod nvarchar(15), fiReguEnvBasPrs Int, fdReguEnvBasTar float, fcReguEnvBasTaV nvarchar(1), fdReguEnvBasCan float, fcReguEnvLogCod nvarchar(15), fiReguEnvLogPrs Int, fdReguEnvLogTar float, fcReguEnvLogTaV nvarchar(1), fdReguEnvLogCan float, fcReguEnvComCod nvarchar(15), fiReguEnvComPrs Int, fdReguEnvComTar float, fcReguEnvComTaV nvarchar(1), fdReguEnvComCan float, fcReguEnvCsmCod nvarchar(15), fiReguEnvCsmPrs Int, fdReguEnvCsmTar float, fcReguEnvCsmTaV nvarchar(1), fdReguEnvCsmCan float, fcReguEnvPesCod nvarchar(15), fiReguEnvPesPrs Int, fdReguEnvPesTar float, fcReguEnvPesTaV nvarchar(1), fdReguEnvPesCan float, fcReguTipArt nvarchar(1), fiReguConcepto int, fcReguSigno nvarchar(1), fcReguFecha nvarchar(10));");
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS REGULINTRZ(fiTrzuCod int, fiTrzuLin int, fiTrzuNum int, fdTrzuUnd float, fdTrzuSinMulti float, fdTrzuCan float, fcTrzuLote nvarchar(20), fcTrzuFecCad nvarchar(10), fcTrzuFecCon nvarchar(10), fcTrzuFecEnv nvarchar(10), fcTrzuFecFab nvarchar(10));");
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS EMISORTRZ(fiETRZ_Ind int, fcETRZCodigo nvarchar(15), fiETRZPres int, fcETRZLote nvarchar(20),fcETRZFecCad nvarchar(10), fcETRZFecCon nvarchar(10), fcETRZFecEnv nvarchar(10),fcETRZFecFab nvarchar(10), fcETRZOtros nvarchar(20), fdETRZUnd float, fdETRZSinMulti float, fdETRZCanti float, fcETRZLoteInt nvarchar(1), fcETRZFecAlta nvarchar(10));");
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS INCDAY(fiDayOrd int, fiDayInc int, fcDayDes nvarchar(30), fcDaySig nvarchar(1), fdDayImp float, fdDayEfe float, fcDayFec nvarchar(10), fcDayHora nvarchar(8), fiDayAge int);");
            EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPXXML(fiXXml_Ind int, fcXXmlCodigo nvarchar(15), fiXXmlPres int, fiXXmlNum int, fdXXmlUnd float, fdXXmlCan float,fcXXmlLote nvarchar(20), fcXXmlFecCad nvarchar(10), fcXXmlFecCon nvarchar(10), fcXXmlFecEnv nvarchar(10), fcXXmlFecFab nvarchar(10), fdXXmlSin float);");
            // The blocks run from lower to higher thresholds, so tables created here can be
            // altered by the later blocks, for example FICHAGRE is created before the indexes on
            // it.
            if (Double.valueOf(cVersion).doubleValue() >= 2.3d) {
                EjecutarSQL(db, "alter table TmpFicha add fiTmpFFam int;");
                EjecutarSQL(db, "alter table ESTCLI add fcEstTipoCad nvarchar(1);");
                EjecutarSQL(db, "create table IF NOT EXISTS FICHAGRE(fiChag_Ind int, fcChagCli nvarchar(10), fiChagDE int, fcChagDia nvarchar(8), fiChagFam int, fcChagTip nvarchar(1), fcChagArt nvarchar(10), fiChagPress int, fdChagAC float, fdChagACD float, fcChagTipCad nvarchar(1));");
                EjecutarSQL(db, "create table IF NOT EXISTS FICHATRZ(fiChaz_Ind int, fcChazCli nvarchar(10), fiChazDE int, fcChazDia nvarchar(8), fcChazArt nvarchar(10), fiChazPress int, fiChazNum int, fcChazLote nvarchar(20), fcChazFechaCad nvarchar(10), fcChazFechaCon nvarchar(10), fcChazFechaEnv nvarchar(10), fcChazFechaFab nvarchar(10), fcChazOtros nvarchar(10), fdChazAC float, fdChazACD float);");
                EjecutarSQL(db, "CREATE INDEX idxFiGreFAM ON FICHAGRE (fcChagCli ASC, fiChagDE ASC, fcChagDia ASC, fiChagFam ASC, fcChagArt ASC)");
                EjecutarSQL(db, "CREATE INDEX idxFiGreDIA ON FICHAGRE (fcChagDia DESC)");
                EjecutarSQL(db, "CREATE INDEX idxFiGreFAM2 ON FICHAGRE (fiChagFam ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxFichaGreArt ON FICHAGRE (fcChagArt ASC, fiChagPress ASC)");
                EjecutarSQL(db, "create table IF NOT EXISTS EMPRESAS(fiEmpEmpresa int, fiEmpDelegacion int, fcEmpNomFis nvarchar(40), fcEmpNomCom nvarchar(40));");
                EjecutarSQL(db, "create table IF NOT EXISTS EMISORES(fiEmiCodigo int, fcEmiNom nvarchar(20));");
                EjecutarSQL(db, "alter table GENERAL add fcGenVarios nvarchar(20);");
            }
            // In the 2.4 block, the fcDesc1 width depends on whether the version is also 2.5 or
            // higher. A database first upgraded under 2.4 keeps the 50-character column, because
            // the later ALTER then fails and is ignored. SQLite does not enforce nvarchar lengths
            // anyway.
            if (Double.valueOf(cVersion).doubleValue() >= 2.4d) {
                EjecutarSQL(db, "create table IF NOT EXISTS RUTASWORK(fiRutWCod int, fcRutWNom nvarchar(40));");
                EjecutarSQL(db, "create table IF NOT EXISTS SIGLAS(fiSig_Ind int, fcSigCod nvarchar(2), fcSigNombre nvarchar(30));");
                EjecutarSQL(db, "create table IF NOT EXISTS ESTAB(fiEstCod int, fcEstNombre nvarchar(30));");
                if (Double.valueOf(cVersion).doubleValue() >= 2.5d) {
                    EjecutarSQL(db, "alter table PedidosLin add fcDesc1 nvarchar(100);");
                } else {
                    EjecutarSQL(db, "alter table PedidosLin add fcDesc1 nvarchar(50);");
                }
                EjecutarSQL(db, "alter table PedidosCab add fcObs nvarchar(80);");
                EjecutarSQL(db, "create table IF NOT EXISTS AVISOS(fiAvi_Ind int, fcAviUsu nvarchar(20), fcAviCli nvarchar(10), fiAviDE int, fcAviFecha nvarchar(8), fcSiAviso nvarchar(1), fcAviTexto nvarchar(512));");
                EjecutarSQL(db, "alter table General add fiGenCopias int;");
                EjecutarSQL(db, "create table IF NOT EXISTS BLOQUEO(fiBlo_Ind int, fcBloArt nvarchar(15), fiBloPres int, fcBloLote nvarchar(20));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS WEBNOTAS (fiWNEmpresa INTEGER, fiWNDelegacion INTEGER, fcWNUsuario NVARCHAR(20), ffWNFecha NVARCHAR(8), ffWNHora NVARCHAR(6), fcWNTexto NVARCHAR(512), fcWNCliente NVARCHAR(10), fiWNDirEnvio INTEGER, fcWNColores NVARCHAR(30), fcWNAUsuario NVARCHAR(20), ffWNAFecha NVARCHAR(8), ffWNAHora NVARCHAR(6), fcWNAviso NVARCHAR(1), fcWNAdjunto NVARCHAR(100), fiWNRegistro INTEGER, fcWNLeido NVARCHAR(1), fcWNAnula NVARCHAR(1));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS USUWEB(fiUsuw_Ind int, fcUsuwCod nvarchar(8), fcUsuwNom nvarchar(30), fcUsuwClave nvarchar(8));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPIVASTXT(fcIvPed nvarchar(40), fiIvEje Int, fcIvSer nvarchar(2), fiIvCen Int, fiIvTer Int, fdIvNum float, fiIvTip int, fdIvIva float, fdIvReq float, fdIvSub float, fdIvBaD float, fdIvDto float, fdIvBas float, fdIvBasPV float, fdIvBasTR float, fdIvCiva float, fdIvCivaPV float, fdIvCivaTR float, fdIvCreq float, fdIvCreqPV float, fdIvCreqTR float, fdIvBasProm float, fdIvCivaSC float, fdIvCreqSC float);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPREENVIO(fcPedido nvarchar(40), fdTotal float, fdCobrado float, fdEfectivo float,fcTipo nvarchar(1));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS CLIENTESGPS(fcGPSCliCod NVARCHAR(10), fiGPSCliDE int, fcGPSPed nvarchar(40), fiGPSEje int, fcGPSSerie nvarchar(2), fiGPSCentro int,         \t\t\tfiGpsTermi int, fdGpsNumero float, fdGPSCliLat float, fdGPSCliLon float);");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 2.5d) {
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS MOTISITU(fiMtvCod int, fcMtvNombre nvarchar(30), fcMtvTipo nvarchar(1));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS CLIMODF(fiMCli_Ind int,fcMCliCod NVARCHAR (10),fiMCliDE INT, fcMCliNomFis NVARCHAR (40), fcMCliNomCom NVARCHAR (30),fcMCliPers NVARCHAR (25),fcMCliCif NVARCHAR (9),fcMCliSig NVARCHAR (2),fcMCliNum NVARCHAR (8),fcMCliDom NVARCHAR (50),fcMCliCodPos NVARCHAR (6),fcMCliPob NVARCHAR (30),fcMCliProv NVARCHAR (25),fcMCliEmail NVARCHAR (30),fcMCliTf1 NVARCHAR (13),fcMCliSitu NVARCHAR (1),fdMCliGPSLatEnt FLOAT,fdMCliGPSLonEnt FLOAT,fcMCliMotivo NVARCHAR(3),fcMCliFecha NVARCHAR(10),fiMCliRutMov int, fiMCliRutRep int, fiMCliAgente int);");
                EjecutarSQL(db, "alter table PedidosCab add fdFRLatEnt FLOAT;");
                EjecutarSQL(db, "alter table PedidosCab add fdFRLonEnt FLOAT;");
                // CREATE TABLE IF NOT EXISTS only takes effect when OBJETIVOS is missing, so the
                // wider 2.8 layout applies only to databases that did not have the table yet;
                // older ones get their extra columns from the 2.8 and later ALTERs.
                if (Double.valueOf(cVersion).doubleValue() >= 2.8d) {
                    EjecutarSQL(db, "create table IF NOT EXISTS OBJETIVOS(fiObj_Ind int, fcObjTip nvarchar(1), fiObjNivel int, fcObjArt nvarchar(15), fiObjPre int, fiObjFam int, fiObjMar int, fiObjLP int, fcObjDes nvarchar(50), fdObjObjetivo float, fdObjActual float, fdObjPor float, fcObjFeIni nvarchar(8));");
                } else {
                    EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS OBJETIVOS(fiObj_Ind int, fcObjTip nvarchar(1), fcObjArt nvarchar(15), fiObjPre integer, fcObjDes nvarchar(50) , fdObjObjetivo float, fdObjActual float, fdObjPor float);");
                }
                // The table is created with just its index column and each field is then added one
                // at a time. This works for a new table and for an old table missing some fields
                // alike, since each ALTER either adds its column or fails when it is already
                // there.
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS DEPOCLI(fiDep_Ind int);");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fcDepCli nvarchar(10);");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fiDepDE int;");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fcDepArt nvarchar(15);");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fiDepPress int;");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fcDepNom nvarchar(50);");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fdDepCan float;");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fdDepFia float;");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fdDepCanAnt float;");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fiDepRegularizado int;");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fcDepFecMov mvarchar(10);");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fiDepEnviado int;");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fiDepAgente int;");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fiDepInventario int;");
                EjecutarSQL(db, "ALTER TABLE DEPOCLI ADD fcDepAltaTerminal nvarchar(1);");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 2.6d) {
                EjecutarSQL(db, "alter table PedidosCab add fcFacRepYaServida nvarchar(1);");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 2.7d) {
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS ORDENDIA(fiOrdDiaRuta int, fcOrdDiaDia nvarchar(1), fiOrdDiaOrden int, fcOrdDiaCliente nvarchar(10), fiOrdDiaDirEnvio integer, fcOrdDiaModificado nvarchar(1));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS ORDENBAJA(fiBaj_Ind int, fcBajCliente nvarchar(10), fiBajDE int, fcBajNomFis nvarchar(40), fcBajNomCom nvarchar(30), fcBajSig nvarchar(2), fcBajNum nvarchar(8), fcBajDom nvarchar(50));");
                EjecutarSQL(db, "ALTER TABLE CLIMODF ADD fiMCliEstab Int;");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS PCOB(fiPco_Ind int, fcPcoCod nvarchar(10), fiPcoEje int , fcPcoSer nvarchar(2), fiPcoCen int, fiPcoTer int, fdPcoNum float, fcPcoDocum nvarchar(40), fcPcoForm nvarchar(15), fdPcoDocImp float, fiPcoVto int, fdPcoDeb float, fdPcoHab float, fcPcoFeV nvarchar(8), fcPcoFea nvarchar(10), fiPcoAge int, fcPcoDOS nvarchar(1), fcPcoTip nvarchar(1));");
                EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fcTmpATipo nvarchar(1);");
            }
            // These CREATE INDEX statements have no IF NOT EXISTS, so they succeed once and fail
            // quietly afterwards; an index on a table this database lacks also fails quietly.
            if (Double.valueOf(cVersion).doubleValue() >= 2.8d) {
                EjecutarSQL(db, "ALTER TABLE CLIMODF ADD fcMCliOKMail nvarchar(100);");
                EjecutarSQL(db, "alter table PedidosCab add fcFacPenTRZ nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fcObjAviso nvarchar(1);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPENVASE(fiEnv_Ind int, fcEnvCod nvarchar(15), fiEnvPres int, fcEnvDes nvarchar(50), fcEnvTiV nvarchar(1), fcEnvDtoPP nvarchar(1), fcEnvSwDep nvarchar(1), fdEnvEnt float, fdEnvCamb float, fdEnvDepo float, fdEnvVenta float, fdEnvPreci float, fdEnvFianza float, fdEnvImpo float, fdEnvTarCli float, fdEnvFianCli float);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS ENVASELIN(fiLev_Ind int, fcLevPedido nvarchar(40), fiLevEje int, fcLevSerie nvarchar(2), fiLevCentro int, fiLevTermi int, fdLevNumero float, fcLevDoc nvarchar(10), fcLevTip nvarchar(1), fcLevArt nvarchar(15), fiLevPres int, fcLevDOS nvarchar(1), fcLevDesc nvarchar(50), fcLevTiva nvarchar(1), fcLevDtoPP nvarchar(1), fcLevSwDep nvarchar(1), fdLevEnt float, fdLevRec float, fdLevDepo float, fdLevVenta float, fdLevPrecio float, fdLevFianza float, fdLevTarCli float, fdLevFianCli float, fdLevImpo float);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TRASENV(fiTravNum int, fcTravArt nvarchar(15), fiTravPres int, fcTravDOS nvarchar(1), fcTravDesc nvarchar(50), fcTravSwDep nvarchar(1), fdTravEnt float, fdTravRec float, fdTravDepo float, fdTravVenta float, fdTravPrecio float);");
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fcObjFeFin nvarchar(8);");
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fcObjAviso nvarchar(1);");
                // The indexes cover the lookup keys used in offer, promotion, stock and order
                // tables; adding them changes no stored data.
                EjecutarSQL(db, "CREATE INDEX IdxOfeCondiCli ON OFERTAS (fcOfeFecha ASC, fOfeDeFec ASC, fOfeHaFec ASC, fcOfeCli ASC, fiOfeDE ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxPromExt ON PROMEXT (fcPromFecha ASC, ffPromFechaIni ASC, ffPromFechaFin ASC, fcPromCliente ASC, fiPromDirEnvio ASC, fiPromDiv ASC, fiPromFam ASC, fiPromSubfa ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxPrxTabProCan ON PRXTABPROCAN (fcPrxTClave ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxOfeTabProCan ON OfeTabProCan (fcOfeTClave ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxBuscaOfe ON OFERTAS (fiOfeOrd ASC, fcOfeArt ASC, fiOfePres ASC, fiOfeDiv ASC, fiOfeFam ASC, fiOfeSub ASC, fiOfeGru ASC, fiOfeSecc ASC, fiOfeFab ASC, fiOfeMar ASC, fcOfeCli ASC, fiOfeDE ASC, fiOfeZon ASC, fiOfeCanal ASC, fiOfeEstab ASC, fiOfeRutRep ASC, fiOfeRutMov ASC, fiOfeAge ASC, fiOfeAgencia ASC, fcOfeTipolo ASC, fiOfeFide ASC, fiOfeVendedor ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxBuscaPromExt ON PROMEXT (fcPromArticulo ASC, fiPromPrese ASC, fiPromDiv ASC, fiPromFam ASC, fiPromSubfa ASC, fiPromGru ASC, fiPromSecc ASC, fiPromFab ASC, fiPromMarca ASC, fcPromCliente ASC, fiPromDirEnvio ASC, fiPromZona ASC, fiPromCanal ASC, fiPromEstab ASC, fiPromRutRep ASC, fiPromRutMov ASC, fiPromAge ASC, fiPromAgencia ASC, fcPromTipologia ASC, fiPromFide ASC, fiPromVendedor ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxArticulos ON ARTICULOS (fcArtCodigo ASC, fiArtPrese ASC);");
                EjecutarSQL(db, "CREATE INDEX idxLeePedidosLin ON PEDIDOSLIN (fcPed ASC, fiEje ASC, fcSer ASC, fiCen ASC, fiTer ASC, fdNum ASC, fiLinea ASC, fiSubLinea ASC, fcClaveLP ASC);");
                EjecutarSQL(db, "CREATE INDEX IdxArtiTRZ ON ArtiTRZ (fcArtTRZCod ASC, fiArtTRZPres ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxAgrupaciones ON Agrupaciones (fiAgrCodigo ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxCuentaAlmacen ON ALMACEN (fiAlm_Ind DESC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeAlmacen ON ALMACEN (fcAlmCod ASC, fiAlmPres ASC, fcAlmDOS ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeAlmacenTRZ ON AlmacenTRZ (fcTRZCodigo ASC, fiTrzPres ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeALMAWW ON ALMAWW (fcWWCod ASC, fiWWPres ASC, fcWWDOS ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeAlmaWWTRZ ON AlmaWWTRZ (fcWWTRZCodigo ASC, fiWWTrzPres ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeARTIDAT ON ARTIDAT (fcDATCod ASC, fiDATPres ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeARTTEC ON ARTTEC (fcArtImtCod ASC, fiArtImtDiv ASC, fiArtImtFam ASC, fiArtImtSubf ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeAVISOS ON AVISOS (fiAvi_Ind ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeWEBNOTAS ON WEBNOTAS (fiWNRegistro ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeCLIMODF ON CLIMODF (fcMCliCod ASC, fiMCliDE ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeCLIMAIL ON CLIMAIL (fcEMCod ASC, fiEMDE ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeDepoCli ON DepoCli (fcDepCli ASC, fiDepDE ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeINVENTA ON INVENTA (fcInvArti ASC, fiInvPress ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeINVTRZ ON INVTRZ (fcTrzCodigo ASC, fiTrzPress ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeLogi ON Logi (fiLog_Ind ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeNeProv ON Neproveedores (fcNEProProv ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeePedidosLinTRZ ON PEDLINTRZ (fcTRZPedido ASC, fiTRZEje ASC, fcTRZSerie ASC, fiTRZCentro ASC, fiTRZTermi ASC, fdTRZNumero ASC, fiTRZLin ASC, fiTRZSub ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxObjetivos ON OBJETIVOS (FCOBJTIP ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeePedidosCab ON PedidosCab (fcPedido ASC, fiEje ASC, fcSerie ASC, fiCentro ASC, fiCentro ASC, fdNumero ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeEnvaseLin ON EnvaseLin (fcLevPedido ASC, fiLevEje ASC, fcLevSerie ASC, fiLevCentro ASC, fiLevTermi ASC, fdLevNumero ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeePedidosIVA ON PedidosIVA (fcIvPed ASC, fiIvEje ASC, fcIvSer ASC, fiIvCen ASC, fiIvTer ASC, fdIvNum ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeePcob ON Pcob (fcPcoCod ASC, fiPcoEje ASC, fcPcoSer ASC, fiPcoCen ASC, fiPcoTer ASC, fdPcoNum ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeePrecarga ON Precarga (fcPreArti ASC, fiPrePress ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeReguLin1 ON ReguLin (fiReguNum ASC, fiReguLin ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeReguLin2 ON ReguLin (fiReguLin ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeReguLinTRZ1 ON ReguLinTRZ (fiTrzuCod ASC, fiTrzuLin ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeReguLinTRZ2 ON ReguLinTRZ (fiTrzuLin ASC, fiTrzuCod ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeSUBFAMILIAS ON SUBFAMILIAS (fiSSubfCod ASC, fiSFamCod ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeTrasCab ON TrasCab (fiTrasNum ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeTrasLin ON TrasLin (fiTralNum ASC, fiTralLin ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeTrasLinTRZ ON TrasLinTRZ (fiTrzlCod ASC, fiTrzlLin ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeCondiExc ON CondiExc (fcCondiExcClave ASC, fcCondiExcCodigo ASC, fiCondiExcDE ASC, fiCondiExcNum ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeCondiLin ON CondiLin (fiCondiLNum ASC, fiCondiLNiv ASC, fcCondiLArt ASC, fiCondiLPrese ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeCondiSLin ON CondiSLin (fiCondiSNum ASC, fiCondiSNiv ASC, fcCondiSArt ASC, fiCondiSPrese ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeCodBarr ON CodBarr (fcBarrArt ASC, fiBarrPrese ASC, fcBarrCod ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeNegoLin ON NegoLin (fiNegNum ASC, fiNegNiv ASC, fcNegArt ASC, fiNegPres ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeEstCli ON EstCli (fcEstCli ASC, fiEstDE ASC)");
                EjecutarSQL(db, "CREATE INDEX idxLeeEstCliArt ON EstCli (fcEstArt ASC, fiEstPre ASC)");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS ENCUESTASRESP (fiEncRCodigo INTEGER, fcEncRNombre NVARCHAR (50), fiEncRRuta INTEGER, fcEncRCliente NVARCHAR (10), fiEncRDE INTEGER,fcEncRPreg1Resp1  NVARCHAR (30), fcEncRPreg1Resp2  NVARCHAR (30), fcEncRPreg1Resp3  NVARCHAR (30), fcEncRPreg1Resp4  NVARCHAR (30), fcEncRPreg1Resp5  NVARCHAR (30),fcEncRPreg2Resp1  NVARCHAR (30), fcEncRPreg2Resp2  NVARCHAR (30), fcEncRPreg2Resp3  NVARCHAR (30), fcEncRPreg2Resp4  NVARCHAR (30), fcEncRPreg2Resp5  NVARCHAR (30),fcEncRPreg3Resp1  NVARCHAR (30), fcEncRPreg3Resp2  NVARCHAR (30), fcEncRPreg3Resp3  NVARCHAR (30), fcEncRPreg3Resp4  NVARCHAR (30), fcEncRPreg3Resp5  NVARCHAR (30),fiEncRActualizada INTEGER);");
                EjecutarSQL(db, "CREATE INDEX idxRutaCli ON EncuestasResp (fiEncRCodigo ASC,fiEncRRuta ASC,fcEncRCliente ASC,fiEncRDE ASC);");
                EjecutarSQL(db, "CREATE INDEX idxRutaCodCli ON EncuestasResp (fiEncRRuta ASC,fiEncRCodigo ASC,fcEncRCliente ASC,fiEncRDE ASC);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS ENCUESTASPREG (fiEncPCodigo INTEGER, fcEncPNombre NVARCHAR (50), fiEncPNumNivel INTEGER, fcEncPPreg1 NVARCHAR (80), fiEncPNumResPreg1 INTEGER, fiEncPTipoResPreg1 INTEGER,fcEncPPreg1Resp1 NVARCHAR (30), fcEncPPreg1Resp2 NVARCHAR (30), fcEncPPreg1Resp3 NVARCHAR (30), fcEncPPreg1Resp4 NVARCHAR (30), fcEncPPreg1Resp5 NVARCHAR (30),fiEncPRespEnlace2 INTEGER, fcEncPPreg2 NVARCHAR (80), fiEncPNumResPreg2 INTEGER, fiEncPTipoResPreg2 INTEGER,fcEncPPreg2Resp1 NVARCHAR (30), fcEncPPreg2Resp2 NVARCHAR (30), fcEncPPreg2Resp3 NVARCHAR (30), fcEncPPreg2Resp4 NVARCHAR (30), fcEncPPreg2Resp5 NVARCHAR (30),fiEncPRespEnlace3 INTEGER, fcEncPPreg3 NVARCHAR (80), fiEncPNumResPreg3 INTEGER, fiEncPTipoResPreg3 INTEGER,fcEncPPreg3Resp1 NVARCHAR (30), fcEncPPreg3Resp2 NVARCHAR (30), fcEncPPreg3Resp3 NVARCHAR (30), fcEncPPreg3Resp4 NVARCHAR (30), fcEncPPreg3Resp5 NVARCHAR (30));");
                EjecutarSQL(db, "CREATE UNIQUE INDEX idxPrincipal ON EncuestasPreg (fiEncPCodigo ASC);");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 2.9d) {
                EjecutarSQL(db, "ALTER TABLE Articulos ADD fiArtMinVta integer;");
                EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fcCliMAper nvarchar(4);");
                EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fcCliMCier nvarchar(4);");
                EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fcCliTAper nvarchar(4);");
                EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fcCliTCier nvarchar(4);");
                EjecutarSQL(db, "ALTER TABLE CLIMODF ADD fcMCliMAper nvarchar(4);");
                EjecutarSQL(db, "ALTER TABLE CLIMODF ADD fcMCliMCier nvarchar(4);");
                EjecutarSQL(db, "ALTER TABLE CLIMODF ADD fcMCliTAper nvarchar(4);");
                EjecutarSQL(db, "ALTER TABLE CLIMODF ADD fcMCliTCier nvarchar(4);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS NUEVOCLI (fiNCli_Ind int, fcNCliPed nvarchar (40),  fiNCliEje int,fcNCliSerie nvarchar(2), fiNCLiCentro int, fiNCliTermi int ,  fdNCliNumero float, fcNCliCod  NVARCHAR (10), fiNCliDE  INT, fcNCliNomFis NVARCHAR (40), fcNCliNomCom NVARCHAR (30), fcNCliPers NVARCHAR (25), fcNCliCif NVARCHAR (9), fcNCliSig NVARCHAR (2), fcNCliNum NVARCHAR (8), fcNCliDom NVARCHAR (50),  fcNCliCodPos NVARCHAR (6), fcNCliPob NVARCHAR (30), fcNCliProv NVARCHAR (25), fcNCliTf1 NVARCHAR (13), fcNCliEmail NVARCHAR (100), fiNCliRegFis INT, fiNCliTarifa INT, fiNCliTipoFac INT, fiNCliEstable INT, fiNCliRutRepa INT, fiNCliRutMov INT, fcNCliDias NVARCHAR (7), fcNCliFreq NVARCHAR (6), fdNCliGPSLatEnt FLOAT, fdNCliGPSLonEnt FLOAT, fcNCliMAper NVARCHAR(4), fcNCliMCier NVARCHAR(4), fcNCliTAper NVARCHAR(4), fcNCliTCier NVARCHAR(4), fcNCliMotivo NVARCHAR (3), fcNCliCodBaja NVARCHAR (10), fiNCliDEBaja INT, fcNCliFechaAlta NVARCHAR(10), fcNCliCheck NVARCHAR(1), fiNCliAge INT, fiNCliForPago INT ); ");
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fiObjDiasLab int;");
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fiObjDiasJob int;");
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fiObjDiasAge int;");
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fdObjNeto FLOAT;");
                EjecutarSQL(db, "ALTER TABLE KITS ADD fcKtsTexto nvarchar(20);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS OBJEPS(fiObjPSAge int, fcObjPSCli nvarchar(10), fiObjPSDE int, fcObjPSOk nvarchar(1), fcObjPSImg nvarchar(1), fiObjPSPer int);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS CANAL(fiCanCanal int, fcCanDenominacion nvarchar(30));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS FIDE(fiFidFidelizacion int, fcFidDenominacion nvarchar(30));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TIPOLOGIA(fiTip_Ind int, fcTipTipologia nvarchar(3), fcTipDenominacion nvarchar(30));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS AGENCIAS(fiAgTAgencia int, fcAgTDenominacion nvarchar(30));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPNEWART(fiTmp_Ind int, fiTmpTip int, fcTmpTip nvarchar(1), fcTmpDes nvarchar(50), fcTmpCla nvarchar(256),fcTmpArt nvarchar(15), fiTmpPres int, fiTmpLin int, fiTmpSul int, fdTmpCan float);");
                EjecutarSQL(db, "ALTER TABLE PROMEXT ADD fiPromOrden int;");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS PRXTABPOLPRO (fiPrxTPP_Ind int, fcPrxTPPClave nvarchar(100), fdPrxTPPDesde1 float, fdPrxTPPDesde2 float, fdPrxTPPDesde3 float, fdPrxTPPDesde4 float, fdPrxTPPDesde5 float, fcPrxTPPArticulo1 nvarchar(15), fcPrxTPPArticulo2 nvarchar(15), fcPrxTPPArticulo3 nvarchar(15), fcPrxTPPArticulo4 nvarchar(15), fcPrxTPPArticulo5 nvarchar(15), fcPrxTPPArticulo6 nvarchar(15), fcPrxTPPArticulo7 nvarchar(15), fcPrxTPPArticulo8 nvarchar(15), fcPrxTPPArticulo9 nvarchar(15), fcPrxTPPArticulo10 nvarchar(15), fcPrxTPPArticulo11 nvarchar(15), fcPrxTPPArticulo12 nvarchar(15), fcPrxTPPArticulo13 nvarchar(15), fcPrxTPPArticulo14 nvarchar(15), fcPrxTPPArticulo15 nvarchar(15), fcPrxTPPArticulo16 nvarchar(15), fcPrxTPPArticulo17 nvarchar(15), fcPrxTPPArticulo18 nvarchar(15), fcPrxTPPArticulo19 nvarchar(15), fcPrxTPPArticulo20 nvarchar(15), fiPrxTPPPrese1 int, fiPrxTPPPrese2 int, fiPrxTPPPrese3 int, fiPrxTPPPrese4 int, fiPrxTPPPrese5 int, fiPrxTPPPrese6 int, fiPrxTPPPrese7 int, fiPrxTPPPrese8 int, fiPrxTPPPrese9 int, fiPrxTPPPrese10 int, fiPrxTPPPrese11 int, fiPrxTPPPrese12 int, fiPrxTPPPrese13 int, fiPrxTPPPrese14 int, fiPrxTPPPrese15 int, fiPrxTPPPrese16 int, fiPrxTPPPrese17 int, fiPrxTPPPrese18 int, fiPrxTPPPrese19 int, fiPrxTPPPrese20 int, fdPrxTPPCantidad1 float, fdPrxTPPCantidad2 float, fdPrxTPPCantidad3 float, fdPrxTPPCantidad4 float, fdPrxTPPCantidad5 float, fdPrxTPPCantidad6 float, fdPrxTPPCantidad7 float, fdPrxTPPCantidad8 float, fdPrxTPPCantidad9 float, fdPrxTPPCantidad10 float, fdPrxTPPCantidad11 float, fdPrxTPPCantidad12 float, fdPrxTPPCantidad13 float, fdPrxTPPCantidad14 float, fdPrxTPPCantidad15 float, fdPrxTPPCantidad16 float, fdPrxTPPCantidad17 float, fdPrxTPPCantidad18 float, fdPrxTPPCantidad19 float, fdPrxTPPCantidad20 float);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPSELAS(fiSelOrd int, fcSelArt nvarchar(15), fiSelPres int, fdSelCan float);");
                EjecutarSQL(db, "ALTER TABLE FAMILIAS ADD fcFamImg nvarchar(200);");
                EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fiTmpArtDiv int;");
                EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fiTmpArtFam int;");
                EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fiTmpArtSubf int;");
                EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fiTmpArtGru int;");
                EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fiTmpArtSecc int;");
                EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fiTmpArtFab int;");
                EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fiTmpArtMar int;");
                EjecutarSQL(db, "ALTER TABLE TmpFichArti ADD fcTmpArtImgFich nvarchar(100);");
                EjecutarSQL(db, "CREATE INDEX IdxClientes ON CLIENTES (fcCliCod ASC, fiCliDE ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxClientesNomFis ON CLIENTES (fcCliNomFis ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxClientesNomCom ON CLIENTES (fcCliNomCom ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxClientesDom ON CLIENTES (fcCliDom ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxOrdCli ON ORDRUT (fcOrdCli ASC, fiOrdDE ASC)");
                EjecutarSQL(db, "CREATE INDEX IdxOrdCli ON ENTREGA (fcETCod ASC, fiETDE ASC)");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 3.0d) {
                EjecutarSQL(db, "ALTER TABLE COBROS ADD fiCobNumDevo integer;");
                EjecutarSQL(db, "ALTER TABLE TMPCOB ADD fiTmpNumDevo integer;");
                EjecutarSQL(db, "ALTER TABLE PCOB ADD fiPcoNumDevo integer;");
                EjecutarSQL(db, "ALTER TABLE PEDIDOSLIN ADD fcPrEApliFra nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE ARTICULOS ADD fcArtGrefu nvarchar(1);");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 3.1d) {
                EjecutarSQL(db, "ALTER TABLE PRXTABPOLPRO ADD fiPrxTPPNumArtObs1 integer;");
                EjecutarSQL(db, "ALTER TABLE PRXTABPOLPRO ADD fiPrxTPPNumArtObs2 integer;");
                EjecutarSQL(db, "ALTER TABLE PRXTABPOLPRO ADD fiPrxTPPNumArtObs3 integer;");
                EjecutarSQL(db, "ALTER TABLE PRXTABPOLPRO ADD fiPrxTPPNumArtObs4 integer;");
                EjecutarSQL(db, "ALTER TABLE PRXTABPOLPRO ADD fiPrxTPPNumArtObs5 integer;");
                EjecutarSQL(db, "ALTER TABLE AVISOS ADD fiAviRegistro integer;");
                EjecutarSQL(db, "ALTER TABLE WEBNOTAS ADD fiWNRegTera integer;");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 3.2d) {
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fcObjEAN nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fdObjMin float;");
                EjecutarSQL(db, "ALTER TABLE COBROS ADD fiCobApunte int;");
                EjecutarSQL(db, "ALTER TABLE TMPCOB ADD fiApunte int;");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS PAGARES(fiPG_Ind int,fiPGApunte int, fcPGPagare nvarchar(15), fcPGFecha nvarchar(10), fdPGImp float);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPPAGARES(fiTPTmp_Ind int,fcTPPagare nvarchar(15), fcTPFecha nvarchar(10), fdTPImp float);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPPAGCOB(fiTPCmp_Ind int,fiTPCApunte int, fcTPCPagare nvarchar(15), fcTPCFecha nvarchar(10), fdTPCImp float);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPXMA2(fiXma_Ind int, fcXmaCodigo nvarchar(15), fiXmaPres int, fdXmaUnd float, fdXmaCan float, fdXmaSin float, fiXmaNumLin int);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS TMPIMTRZ(fiImT_Ind int, fcImTPedido nvarchar(40), fiImTEje int, fcImTSerie nvarchar(2), fiImTCentro int, fiImTTermi int, fdImTNumero float, fcImTCodigo nvarchar(15), fiImtPres int, fiImtOrden int);");
                EjecutarSQL(db, "ALTER TABLE PedidosLin ADD fiOrdenImp int;");
                EjecutarSQL(db, "ALTER TABLE Articulos ADD fdArtundConPorciones float;");
                EjecutarSQL(db, "ALTER TABLE Pcob ADD fiPcoDE int;");
                EjecutarSQL(db, "ALTER TABLE NECLIENTES ADD fcNECliPedidoObli nvarchar(1);");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 3.3d) {
                String cSQL = "ALTER TABLE PEDIDOSCAB ADD fiPIEje int";
                EjecutarSQL(db, cSQL);
                EjecutarSQL(db, "ALTER TABLE PEDIDOSCAB ADD fcPISerie nvarchar(2)");
                EjecutarSQL(db, "ALTER TABLE PEDIDOSCAB ADD fiPICentro int");
                EjecutarSQL(db, "ALTER TABLE PEDIDOSCAB ADD fdPINumero float");
                EjecutarSQL(db, "ALTER TABLE PEDIDOSCAB ADD fcPINumero nvarchar(40)");
                EjecutarSQL(db, "ALTER TABLE PEDIDOSCAB ADD fiPITermi int");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS PEDIMPCAB(fiPic_Ind int, fcPicPed nvarchar(40), fiPicEje int, fcPicSerie nvarchar(2), fiPicCentro int, fiPicTermi int, fdPicNumero float, fcPicDos nvarchar(1), fcPicTipoDoc nvarchar(1), fcPicCliente nvarchar(10), fiPicDE int, fcPicFecha nvarchar(10), fcPicNomFis nvarchar(50), fcPicNomCom nvarchar(40), fcPicTacto nvarchar(40), fcPicNIF nvarchar(20), fcPicFacLog nvarchar(1), fiPicLogIva int, fdPicFinPor float, fiPicFinIVA int, fiPicCanal int, fiPicEstab int, fiPicAgencia int, fiPicFide int, fcPicTipologia nvarchar(3), fiPicRegFis int, fiPicRegFisTiva int, fcPicRegFisReq nvarchar(1), fdPicRegFisRete float, fiPicTari int, fiPicForPago int, fdPicDtoQto float, fcPicTR nvarchar(1), fcPicPV nvarchar(1),fiPicTipoFac int, fcPicFSigla nvarchar(2), fcPicFDom nvarchar(50), fcPicFNum nvarchar(8), fcPicFCodPo nvarchar(6), fcPicFPob nvarchar(30), fcPicFPed nvarchar(30), fcPicFProv nvarchar(25), fiPicIvaProm int, fiPicTipoCli int,fcPicProv nvarchar(10), fcPicTipoPV nvarchar(1), fcPicTipoTR nvarchar(1), fiPicVendedor int);");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS PEDIMPLIN(fiPil_Ind int, fcPilPed nvarchar(40), fiPilEje Int, fcPilSer nvarchar(2), fiPilCen Int, fiPilTer Int, fdPilNum float, fiPilLinea Int, fiPilSubLinea Int, fcPilArticulo nvarchar(15), fiPilPress Int, fcPilSiPress nvarchar(1), fcPilSiDOS nvarchar(1), fcPilDesc nvarchar(50), fiPilTIVA Int, fcPilTipArt nvarchar(1), fiPilSecc Int, fiPilDiv Int, fiPilFam Int, fiPilSf Int, fiPilGru int, fiPilFab int, fiPilMar Int, fcPilSiUnd nvarchar(1), fiPilMedi Int, fdPilMulti float, fdPilUCom float, fdPilULog float, fdPilULoB float, fdPilCalB float, fdPilUAlm float, fiPilUnd Int, fdPilCANAlm float, fdPilCANBas float, fdPilCANLog float, fdPilCANCom float, fdPilCANCsm float, fdPilCan float, fcPilEnvAlmCod nvarchar(15), fiPilEnvAlmPrs Int, fdPilEnvAlmTar float, fcPilEnvAlmTaV nvarchar(1), fdPilEnvAlmCan float, fcPilEnvBasCod nvarchar(15), fiPilEnvBasPrs Int, fdPilEnvBasTar float, fcPilEnvBasTaV nvarchar(1), fdPilEnvBasCan float, fcPilEnvLogCod nvarchar(15), fiPilEnvLogPrs Int, fdPilEnvLogTar float, fcPilEnvLogTaV nvarchar(1), fdPilEnvLogCan float, fcPilEnvComCod nvarchar(15), fiPilEnvComPrs Int, fdPilEnvComTar float, fcPilEnvComTaV nvarchar(1), fdPilEnvComCan float, fcPilEnvCsmCod nvarchar(15), fiPilEnvCsmPrs Int, fdPilEnvCsmTar float, fcPilEnvCsmTaV nvarchar(1), fdPilEnvCsmCan float, fcPilEnvPesCod nvarchar(15), fiPilEnvPesPrs Int, fdPilEnvPesTar float, fcPilEnvPesTaV nvarchar(1), fdPilEnvPesCan float, fdPilTara float, fdPilPrecio float, fcPilTDto nvarchar(1), fdPilDto float, fcPilDtoPP nvarchar(1), fdPilIPV float, fiPilGTR int, fiPilTR Int, fdPilITR float, fcPilEsEnv nvarchar(1), fcPilDep nvarchar(1), fcPilfiPila nvarchar(1), fdPilfiPila float, fdPilPesAlm float, fdPilPesLog float, fdPilPesCom float, fdPilPesCsm float, fdPilVolAlm float, fdPilVolLog float, fdPilVolCom float, fdPilVolCsm float, fiPilProm Int, fcPilRet nvarchar(1), fcPilCoE nvarchar(1), fcPilCoECla nvarchar(120), fiPilCoETip Int, fdPilCoEVal float, fiPilCoEApli Int, fdPilCoEPreRES float, fcPilCoETipRES nvarchar(1), fdPilCoEDtoRES float, fdPilCoEPreAJU float, fcPilCoELab nvarchar(35), fcPilOfe nvarchar(1), fcPilOfeCla nvarchar(120), fiPilOfeTip Int, fdPilOfeValor float, fdPilOfeAdi float, fiPilOfeApli Int, fdPilOfePreRES float, fcPilOfeTipRES nvarchar(1), fdPilOfeDtoRES float, fcPilOfeLabel nvarchar(35), fcPilPrE nvarchar(1), fcPilPrECla nvarchar(120), fiPilPrETipo Int, fdPilPrEVal float, fdPilPrEAdi float, fcPilTrz nvarchar(1), fcPilRecu nvarchar(1), fcPilForNum nvarchar(15), fdPilPrTarifa float, fcPilInci nvarchar(3), fcPilUltVta nvarchar(10), fdPilUndCan float, fdPilUndTol float, fdPilTamU float, fdPilTamC float, fdPilPrAju float, fcPilTeleventa nvarchar(1), fcPilClaveLP nvarchar(25));");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 3.4d) {
                String cSQL2 = "ALTER TABLE GENERAL ADD fdGenRenta float;";
                EjecutarSQL(db, "create table IF NOT EXISTS NESTCLI(fiNEstCli_Ind int, fcNEstCli nvarchar(10), fiNEstDE integer, fcNEstProv nvarchar(10),fcNEstFecha nvarchar(8), fiNEstFam integer, fiNEstSubf integer, fcNEstArt nvarchar(15), fiNEstPre integer, fcNEstDocum nvarchar(40), fiNEstLin integer, fiNEstSubl integer, fdNEstCan float, fdNEstPrec float, fcNEstTipDto nvarchar(1), fdNEstDto float, fiNEstUni integer, fdNEstAlm float, fdNEstBas float, fdNEstLog float, fdNEstCom float, fdNEstCsm float, fcNEstCom nvarchar(10), fdNEstNeto float, fiNEstAge integer, fcNEstDOS nvarchar(1), fcNEstTipoCad nvarchar(1));");
                EjecutarSQL(db, "create table IF NOT EXISTS FICHACABN(fiChacN_Ind int, fcChacNProv nvarchar(10), fcChacNCli nvarchar(10), fiChacNDE integer, fcChacNDia nvarchar(8));");
                EjecutarSQL(db, "create table IF NOT EXISTS FICHAGREN(fiChagN_Ind int, fcChagNProv nvarchar(10), fcChagNCli nvarchar(10), fiChagNDE int, fcChagNDia nvarchar(8), fiChagNFam int, fcChagNTip nvarchar(1), fcChagNArt nvarchar(10), fiChagNPress int, fdChagNAC float, fdChagNACD float, fcChagNTipCad nvarchar(1));");
                EjecutarSQL(db, "create table IF NOT EXISTS FICHATRZN(fiChazN_Ind int, fcChazNProv nvarchar(10), fcChazNCli nvarchar(10), fiChazNDE int, fcChazNDia nvarchar(8), fcChazNArt nvarchar(10), fiChazNPress int, fiChazNNum int, fcChazNLote nvarchar(20), fcChazNFechaCad nvarchar(10), fcChazNFechaCon nvarchar(10), fcChazNFechaEnv nvarchar(10), fcChazNFechaFab nvarchar(10), fcChazNOtros nvarchar(10), fdChazNAC float, fdChazNACD float);");
                EjecutarSQL(db, cSQL2);
                EjecutarSQL(db, "ALTER TABLE ARTICULOS ADD fcArtVArios nvarchar(20)");
                EjecutarSQL(db, "ALTER TABLE ARTICULOS ADD fcArtTipoIva nvarchar(40)");
                EjecutarSQL(db, "create table IF NOT EXISTS TmpINV(INVArt nvarchar(15), INVPress integer, INVDes nvarchar(50), INVRes nvarchar(25), INVCan nvarchar(15), INVUnd nvarchar(15), INVAgru nvarchar(15), INVResto nvarchar(15), INVTari nvarchar(15),INVImp nvarchar(15), INVTrz nvarchar(15), INVCampos nvarchar(15), INVTip nvarchar(15), INVNeg nvarchar(15), dResto float, iDeci int, cNomAgru nvarchar(25));");
                EjecutarSQL(db, "ALTER TABLE PedidosLin ADD fcPelTipoIva nvarchar(40);");
                EjecutarSQL(db, "ALTER TABLE PedImpLin ADD  fcPilTipoIva nvarchar(40);");
                EjecutarSQL(db, "ALTER TABLE NECLIENTES ADD fcNECliPedFecha nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE NECLIENTES ADD fcNECliPedFechaObli nvarchar(1);");
                EjecutarSQL(db, "alter table PedidosCab ADD fcFechaNE nvarchar(10);");
                EjecutarSQL(db, "ALTER TABLE EMPRESAS ADD fcEmpCif nvarchar(15);");
                EjecutarSQL(db, "ALTER TABLE EMPRESAS ADD fcEmpDir nvarchar(70);");
                EjecutarSQL(db, "ALTER TABLE EMPRESAS ADD fcEmpCodPos nvarchar(5);");
                EjecutarSQL(db, "ALTER TABLE EMPRESAS ADD fcEmpPob nvarchar(30);");
                EjecutarSQL(db, "ALTER TABLE EMPRESAS ADD fcEmpProv nvarchar(20);");
                EjecutarSQL(db, "ALTER TABLE EMPRESAS ADD fcEmpTelef nvarchar(15);");
                EjecutarSQL(db, "ALTER TABLE EMPRESAS ADD fcEmpEmail nvarchar(50);");
                EjecutarSQL(db, "create table IF NOT EXISTS EEGENERAL(fiEEEmp int, fiEEDel int, fiEENum int, fcEEProv nvarchar(10), fcEENombre nvarchar(40));");
                EjecutarSQL(db, "ALTER TABLE NUEVOCLI ADD fcNCliPDC nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE NUEVOCLI ADD fcNCliPDT nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE precarga ADD fcPreEnviado nvarchar(1);");
                EjecutarSQL(db, "create table IF NOT EXISTS TmpPROM(PROMCla nvarchar(120), PORMDes nvarchar(25), PROmCantVend float, PROmCantFalt float);");
            }
            // fcGenVar2 is added in this block, and TESTPanta's GENERAL query selects it. Because
            // this method runs before that query, databases upgraded under version 3.5 or later
            // have the column by the time it is read.
            if (Double.valueOf(cVersion).doubleValue() >= 3.5d) {
                EjecutarSQL(db, "ALTER TABLE TMPCALOFE add fcTmpNeg nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE TMPCALOFE add fcTmpRecu nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE TMPCALPROM add fcTmppNeg nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE TMPCALPROM add fcTmppRecu nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE GENERAL add fcGenVar2 nvarchar(50);");
                EjecutarSQL(db, "ALTER TABLE EMISORES add fiEmiAgente INT;");
                EjecutarSQL(db, "ALTER TABLE EMISORES add fcEmiRecFec nvarchar(10);");
                EjecutarSQL(db, "ALTER TABLE EMISORES add fcEmiRecHora nvarchar(8);");
                EjecutarSQL(db, "ALTER TABLE EMISORES add fcEmiEnvFec nvarchar(10);");
                EjecutarSQL(db, "ALTER TABLE EMISORES add fcEmiEnvHora nvarchar(10);");
                EjecutarSQL(db, "create table IF NOT EXISTS RENTA(fiRentInd int, fdRentDesde1 float, fdRentDesde2 float, fdRentDesde3 float, fdRentDesde4 float, fdRentDesde5 float, fdRentDesde6 float, fdRentDesde7 float, fdRentDesde8 float, fdRentDesde9 float, fdRentDesde10 float, fdRentHasta1 float, fdRentHasta2 float, fdRentHasta3 float, fdRentHasta4 float, fdRentHasta5 float, fdRentHasta6 float, fdRentHasta7 float, fdRentHasta8 float,fdRentHasta9 float, fdRentHasta10 float, fdRentImporte1 float, fdRentImporte2 float, fdRentImporte3 float, fdRentImporte4 float, fdRentImporte5 float, fdRentImporte6 float, fdRentImporte7 float,fdRentImporte8 float, fdRentImporte9 float, fdRentImporte10 float);");
                EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fdCliDtoMer float;");
                EjecutarSQL(db, "ALTER TABLE PRECARGA ADD fdPreCanPat float;");
                EjecutarSQL(db, "ALTER TABLE PRECARGA ADD fdPreExiCam float;");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS RENTA (fiRentInd int, fdRentDesde1 float, fdRentDesde2 float, fdRentDesde3 float, fdRentDesde4 float, fdRentDesde5 float, fdRentDesde6 float, fdRentDesde7 float, fdRentDesde8 float, fdRentDesde9 float, fdRentDesde10 float, fdRentHasta1 float, fdRentHasta2 float, fdRentHasta3 float, fdRentHasta4 float, fdRentHasta5 float, fdRentHasta6 float, fdRentHasta7 float, fdRentHasta8 float,fdRentHasta9 float, fdRentHasta10 float, fdRentImporte1 float, fdRentImporte2 float, fdRentImporte3 float, fdRentImporte4 float, fdRentImporte5 float, fdRentImporte6 float, fdRentImporte7 float,fdRentImporte8 float, fdRentImporte9 float, fdRentImporte10 float);");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 3.6d) {
                EjecutarSQL(db, "alter table PedidosCab add fdDtoMer FLOAT;");
                EjecutarSQL(db, "ALTER TABLE TMPNEWART ADD fdTmpPrecio FLOAT;");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS ARTIGAS(fiArtG_Ind int, fcArtGCod nvarchar(15), fiArtGPres int, fcArtGIndu nvarchar(10), fcArtGBoni nvarchar(1), fcArtGAdu nvarchar(20), fcArtGEpi nvarchar(10), fdArtGImp1 float, fdArtGImp2 float, fdArtGImp3 float, fdArtGImp4 float, fdArtGImp5 float, fdArtGImp6 float, fcArtGAlbCir nvarchar(1));");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PRECIGAS(fiPG_inf int, fcPGArt nvarchar(15), fiPGPres int, fPGDeFec datetime, fPGHaFec datetime, fdPGD1 float, fdPGD2 float, fdPGD3 float, fdPGD4 float, fdPGD5 float, fdPGD6 float, fdPGD7 float, fdPGD8 float, fdPGD9 float, fdPGD10 float, fdPGPre1 float, fdPGPre2 float, fdPGPre3 float, fdPGPre4 float, fdPGPre5 float, fdPGPre6 float, fdPGPre7 float, fdPGPre8 float, fdPGPre9 float, fdPGPre10 float);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS SERIESPLUS(fiSerP_Ind int, fcSePrie nvarchar(1), fdSerPConta float);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS VEHICU(fiVehCod int PRIMARY KEY, fcVehMode nvarchar(30), fcVehMat nvarchar(10), fiVehCondu int);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS ALBCIRCAB(fiAbc_Ind int, fcAbcCod nvarchar(20), fiAbcEje int, fiAbcTermi int, fdAbcNumero float, fcAbcAbierta nvarchar(1), fiAbcVehi int, fcAbcFecha nvarchar(10), fdAbcKM float)");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS ALBCIRLIN(fiAbl_Ind int, fcAblCodigo nvarchar(20), fiAblEje int, fiAblTermi int, fdAblNumero float, fcAblArt nvarchar(15) , fiAblPrese int, fcAblDesc nvarchar(50), fdAblCarga float, fcAblCRE nvarchar(21), fcAblCheck nvarchar(1));");
                EjecutarSQL(db, "CREATE TABLE IF NOT EXISTS ALBCIRHIS(fiHR_Ind int,fcHRCod nvarchar(20), fcHRPed nvarchar(40), fiHREje Int, fcHRSer nvarchar(2), fiHRCen Int, fiHRTer Int, fdHRNum float, fcHRDocDoc nvarchar(10), fcHRTipo nvarchar(1))");
                EjecutarSQL(db, "alter table AGENTES add fdAgeMinPed FLOAT;");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 3.7d) {
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS VINCLASES (fiVClaInd int, fcVClaTipo nvarchar(3), fcVClaClase nvarchar(8), fcVClaCodigo nvarchar(15), fiVClaMas int );");
                EjecutarSQL(db, "ALTER TABLE PedidosCab ADD fcClasesCli Nvarchar (120);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS AGPROMOSADEF (fiAgPDfInd  INT, fcAgPDfAgrupacion  NVARCHAR (8), fcAgPDfTipoLinea  NVARCHAR (3), fiAgPDfLinea  INT, fiAgPDfSublinea INT,  fcAgPDfArticulo NVARCHAR (15), fiAgPDfPresentacion INT, fcAgPDfTipoCantidad NVARCHAR (3), fdAgPDfCantidad FLOAT, fiAgPDfSublinOrigen int );");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS AGPROMOSLINS (fiAgPLsInd INT, fcAgPLsAgrupacion NVARCHAR (8),fcAgPLsTipoLinea NVARCHAR (3),fiAgPLsLinea INT,  fiAgPLsSublinea INT, fcAgPLsTipoCodigo NVARCHAR (3), fcAgPLsCodigo NVARCHAR (15),fiAgPLsMas INT, fcAgPLsTipoCantidad NVARCHAR (3), fdAgPLsCantidad FLOAT, fdAgPLsCanObliga FLOAT);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS AGPROMOS (fiAgPInd INT, fcAgPAgrupacion NVARCHAR (8), fcAgPNombre NVARCHAR (40), fcAgPFechas NVARCHAR (1),  fcAgPDeFecha NVARCHAR (10), fcAgPHaFecha NVARCHAR (10), fdAgPExterna FLOAT);");
                EjecutarSQL(db, "ALTER TABLE AGPROMOS ADD fdAgPCantidadMax float;");
                EjecutarSQL(db, "ALTER TABLE AGPROMOS ADD fdAgPCantidadCli float;");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS TmpAP (fiTmpAP_ind int, fcTmpAPTiL nvarchar(1), fiTmpAPLin int, fiTmpAPSul int, fcTmpAPCod nvarchar(15),  fiTmpAPPress int, fcTmpAPTiC nvarchar(10), fdTmpAPCan float, fiTmpAPSub int);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS TmpART (fiTmpA_Ind int, fcTmpATip nvarchar(1), fiTmpALin int, fcTmpAArt nvarchar(15), fiTmpAPres int, fiTmpASul int );");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS AGPROMOSEXC (fiAgExcInd int, fcAgExcAgrupacion nvarchar(8), fcAgExcTipoLinea nvarchar(3), fiAgExcLinea int, fcAgExcCodigo nvarchar(15), fiAgExcMas int);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS AGPROMOSAPLI(fiAgApInd int, fcAgApAgrupacion nvarchar(8), fcAgAPCli nvarchar(10), fiAgAPDE int, fdAgAPAplicado float);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS MENSAJESA (fiMenA_Cod int, fcMenACodigo nvarchar(15), fiMenAPre int, fcMensajeA nvarchar(512), fcMenVerA nvarchar(1));");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PROMODIRREFES (fiPDRf_Ind int, fcPDRfReferencia nvarchar(8), fcPDRfDescripcion nvarchar(40), fdPDRfExterna float, ffPDRfDeFecha nvarchar(8), ffPDRfHaFecha nvarchar(8));");
                EjecutarSQL(db, "ALTER TABLE PedidosCab ADD fdFacAppsMovil FLOAT;");
                EjecutarSQL(db, "ALTER TABLE PedidosCab ADD fdFacTarjeta FLOAT;");
                EjecutarSQL(db, "ALTER TABLE PedidosCab ADD fdFacTalon FLOAT;");
                EjecutarSQL(db, "ALTER TABLE PedidosCab ADD fdFacPagare FLOAT;");
                EjecutarSQL(db, "ALTER TABLE PedidosCab ADD fdFacTransferencia FLOAT;");
                EjecutarSQL(db, "ALTER TABLE PedidosCab ADD fdFacPicos FLOAT;");
                EjecutarSQL(db, "ALTER TABLE PedidosCab ADD fdFacOtros FLOAT;");
                EjecutarSQL(db, "ALTER TABLE PedidosCab ADD fcFacPagareNum nvarchar (15);");
                EjecutarSQL(db, "ALTER TABLE PedidosCab ADD fcFacPagaeVto nvarchar (10);");
                EjecutarSQL(db, "ALTER TABLE PedidosLin ADD fcClasesART Nvarchar (120);");
                EjecutarSQL(db, "ALTER TABLE PedidosLin ADD fcClaveAP Nvarchar (25);");
                EjecutarSQL(db, "ALTER TABLE Cobros ADD fdCobAppsMovil FLOAT;");
                EjecutarSQL(db, "ALTER TABLE Cobros ADD fdCobTarjeta FLOAT;");
                EjecutarSQL(db, "ALTER TABLE Cobros ADD fdCobTalon FLOAT;");
                EjecutarSQL(db, "ALTER TABLE Cobros ADD fdCobPagare FLOAT;");
                EjecutarSQL(db, "ALTER TABLE Cobros ADD fdCobTransferencia FLOAT;");
                EjecutarSQL(db, "ALTER TABLE Cobros ADD fdCobPicos FLOAT;");
                EjecutarSQL(db, "ALTER TABLE Cobros ADD fdCobOtros FLOAT;");
                EjecutarSQL(db, "ALTER TABLE Cobros ADD fcCobPagareNum Nvarchar (15);");
                EjecutarSQL(db, "ALTER TABLE Cobros ADD fcCobPagareVto Nvarchar (10);");
                EjecutarSQL(db, "ALTER TABLE Cobros ADD fiCobMultiple INT;");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fdTmpAppsMovil FLOAT;");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fdTmpTarjeta FLOAT;");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fdTmpTalon FLOAT;");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fdTmpPagare FLOAT;");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fdTmpTransferencia FLOAT;");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fdTmpPicos FLOAT;");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fdTmpOtros FLOAT;");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fcTmpPagareNum Nvarchar (15);");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fcTmpPagareVto Nvarchar (10);");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fiTmpMultiple INT;");
                EjecutarSQL(db, "ALTER TABLE TmpCob ADD fiTmpCheck INT;");
                EjecutarSQL(db, "ALTER TABLE PedidosLin ADD fdPrEExterna float;");
                EjecutarSQL(db, "ALTER TABLE PedidosLin ADD fcPrERefeEsta Nvarchar(8);");
                EjecutarSQL(db, "ALTER TABLE PEDIMPLIN ADD fdPrEExterna float;");
                EjecutarSQL(db, "ALTER TABLE PEDIMPLIN ADD fcPrERefeEsta Nvarchar(8);");
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fcObjAgr Nvarchar(8);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS AGPROMOSAPLI (fiAgApInd int, fcAgApAgrupacion nvarchar(8), fcAgAPCli nvarchar(10), fiAgAPDE int,fdAgAPAplicado float);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS EEOportunidades (fiEEOpInd int,fcEEOpTipo nvarchar(2),fiEEOpID int,fcEEOpCliente nvarchar(10), fiEEOpDE int,fcEEOpArticulo nvarchar(15),fiEEOpPress int,fiEEOpLotProm int,fcEEOpAgru nvarchar(8),    fcEEOpDeFecha nvarchar(10),fcEEOpHaFecha nvarchar(10),flEEOpPermiteAnu nvarchar(1),fcEEOpMatado nvarchar(1),fcEEOpMess nvarchar(512));");
                EjecutarSQL(db, "ALTER TABLE AGENTES ADD fcAgeVarWS Nvarchar(100);");
                EjecutarSQL(db, "alter table PedidosCab add fiPedEnviado int;");
                EjecutarSQL(db, "alter table NUEVOCLI add fiNCEnviado int;");
                EjecutarSQL(db, "ALTER TABLE ARTICULOS ADD fdArtRentabilidad float;");
            }
            // Some statements here repeat ones from the 3.7 block; when that block has already
            // added them they fail and are skipped.
            if (Double.valueOf(cVersion).doubleValue() >= 3.8d) {
                EjecutarSQL(db, "alter table PedidosCab add fcTBAI nvarchar(50);");
                EjecutarSQL(db, "alter table PedidosCab add fiPedEnviado int;");
                EjecutarSQL(db, "alter table NUEVOCLI add fiNCEnviado int;");
                EjecutarSQL(db, "ALTER TABLE ARTICULOS ADD fdArtRentabilidad float;");
                EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fiCliAvisoRiesgo int");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS QRTBAI (fi_ind int,fiEjer int,fcSerie nvarchar(2),fiCentro int,fiTerminal int,fdNumero\tfloat,fcURL\tnvarchar(500));");
                EjecutarSQL(db, "ALTER TABLE INVENTA ADD fiSiInven int;");
                EjecutarSQL(db, "ALTER TABLE ARTICULOS ADD  fcArtUbica nvarchar(20);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS RESERVAS (fiRsv_Ind int, fiRsvAlmacen int,fcRsvCliente nvarchar(10),fiRsvDirEnvio int,fcRsvArticulo nvarchar(15),fiRsvPresentacion int, ffRsvFecha nvarchar(8), fiRsvUnidades int, fdRsvCantidad float, dRsvPrecio float);");
                EjecutarSQL(db, "ALTER TABLE PedidosLin ADD  fiReserva int;");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 3.9d) {
                EjecutarSQL(db, "ALTER TABLE OBJETIVOS ADD fcObjClaA nvarchar(8);");
                EjecutarSQL(db, "ALTER TABLE LOTESPROMC ADD fcLPCClase nvarchar(5);");
                EjecutarSQL(db, "ALTER TABLE LOTESPROMCLIEXC ADD fcLPXClase nvarchar(5);");
                EjecutarSQL(db, "alter table PROMEXT add fcPromClaseArt nvarchar(5), fcPromClaseCli nvarchar(5);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS LPIMG(fiLotImg_Ind int,fiLotImgNum int, fcAgImgPredet nvarchar(1), fcLotImgFich nvarchar(100));");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS AGIMG(fiAgImg_Ind int,fcAgImgCod nvarchar(8), fcAgImgPredet nvarchar(1), fcAgImgFich nvarchar(100));");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS TmpAntesArti (fiTmpAA_ind int, fcTmpAAOP nvarchar(1), fcTmpAANeg nvarchar(1), fcTmpAALin nvarchar(3), fiTmpAATip int, fcTmpAACla nvarchar(250),  fcTmpAAArt nvarchar(15), fiTmpAPPress int);");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 4.0d) {
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PROVISIONES(fiPrvsInd int, fcPrvsCli nvarchar(10), fiPrvsDE int, fcPrvsArt nvarchar(15), fiPrvsPress int, fiPrvsEje int, fcPrvsSer nvarchar(2), fiPrvsCen int, fiPrvsTer int, fdPrvsNum float, fcPrvsDocum nvarchar(40), fdPrvsCanF float, fdPrvsCanS float, fiPrvsUndF int, fiPrvsUndS int);");
                EjecutarSQL(db, "ALTER TABLE PedidosLin ADD fcProvision nvarchar(30)");
                EjecutarSQL(db, "ALTER TABLE PedidosLin ADD fcDepoExc nvarchar(1)");
                EjecutarSQL(db, "ALTER TABLE NEClientes ADD fcNECliSepa nvarchar(1)");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PEPSICO(fiPep_Ind int, fcPepCli nvarchar(10), fiPepDE integer, fcPepSegm nvarchar(5), fcPepCanal nvarchar(1), fcPepEstab nvarchar(30));");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PEPFICHA(fiPep_Ind integer, fiPepOrden integer, fiPepFam integer, fcPepNom nvarchar(30), fcPepArt nvarchar(15), fiPepPrs integer);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PEPVISI(fiPep_Ind int, fcPepCif nvarchar(9), fcPepCompartido nvarchar(1), fcPepFiesta nvarchar(1), gcPepReserva nvarchar(20));");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PEPOBJ(fiPepObj_Ind int, fcPepObjCli nvarchar(10), fiPepObjDE integer, fcPepObjArt nvarchar(15), fiPepObjPrs integer);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS GENERAL2(fiGen2Cod int, fcGen2Reserva nvarchar(300));");
                EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fcDiasRep nvarchar(7);");
                EjecutarSQL(db, "ALTER TABLE CLIENTES ADD fcDiasCie nvarchar(7);");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 4.1d) {
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PRXTABPOLPROE (fiPrxTPP_Ind int, fcPrxTPPClave nvarchar(95));");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PRXTABPOLPROC (fiPrxTPPC_Ind int, fcPrxTPPCClave nvarchar(95), fiPrxTPPCEscalado int, fdPrxTPPCDesde float);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PRXTABPOLPROL (fiPrxTPPL_Ind int, fcPrxTPPLClave nvarchar(95), fiPrxTPPLEscalado int, fiPrxTPPLGrupoint, fcPrxTPPLArticulo nvarchar(15), fiPrxTPPLPrese int, fdPrxTPPLValor float);");
                EjecutarSQL(db, "CREATE TABLE  IF NOT EXISTS PLANTILLAPROM (fiPtr_Ind int, fiPtrOrden int, fcPtrArticulo nvarchar(15), fiPtrPrese int, fcPtrDescripcion nvarchar(20),fiPtrDivision int, fiPtrFamilia int, fiPtrSubfamilia int, fiPtrGrupo int,fiPtrSeccion int, fiPtrFabricante int, fiPtrMarca int, fcPtrClaseArt nvarchar(5),fiPtrTipo int, fdPrtValDescuento float, fdPtrCantidad1 float, fdPtrCantidad2 float,flPtrFecha nvarchar(1), ffPtrDeFea nvarchar(8), ffPtrHaFea nvarchar(8));");
                EjecutarSQL(db, "ALTER TABLE AGPROMOS ADD fcAgPAviso nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE AGPROMOS ADD fcAgPPedir nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE AGPROMOSLINS ADD fdAgPLsCanMax float;");
                EjecutarSQL(db, "ALTER TABLE AGPROMOSLINS ADD fcAgPLsTipoDto nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE AGPROMOSLINS ADD fdAgPLsDto float;");
                EjecutarSQL(db, "ALTER TABLE AGPROMOSADEF ADD fdAgPDfCanMax float;");
                EjecutarSQL(db, "ALTER TABLE AGPROMOSADEF ADD fcAgPDfTipoDto nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE AGPROMOSADEF ADD fdAgPDfDto float;");
                EjecutarSQL(db, "ALTER TABLE TmpAP ADD fdTmpAPCanMax float;");
                EjecutarSQL(db, "ALTER TABLE TmpAP ADD fcTmpAPTipoDto nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE TmpAP ADD fdTmpAPDto float;");
                EjecutarSQL(db, "ALTER TABLE LOTESPROM ADD fcLPAviso nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE PCOB ADD fcPcoRes nvarchar(50);");
                EjecutarSQL(db, "ALTER TABLE AGPROMOS ADD fcAgPRefeEsta nvarchar(5);");
            }
            if (Double.valueOf(cVersion).doubleValue() >= 5.0d) {
                EjecutarSQL(db, "ALTER TABLE SERIES ADD fcSerSimpli nvarchar(1);");
                EjecutarSQL(db, "ALTER TABLE PedidosCab add fcRecti nvarchar(100);");
                EjecutarSQL(db, "ALTER TABLE PlantillaProm add fcPExterna nvarchar(1);");
            }
        } catch (Exception e) {
            // Reached only by failures outside EjecutarSQL, such as a non-numeric or null version
            // string; the statements already run remain applied.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs one statement and throws away any failure, so one bad or already-applied statement
     * never stops the ones after it.
     */
    private void EjecutarSQL(SQLiteDatabase db, String cSQL) {
        try {
            db.execSQL(cSQL);
        } catch (Exception e) {
        }
    }

    public void OcultaTeclado() {
        // The explicit hide below also closes a keyboard already open for the focused view, and
        // is skipped when nothing has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }

    // With lParada the call blocks in a nested message loop until a Yes/No button breaks it
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida) {
        // Only one message dialog is kept; a new call closes any dialog still open before building
        // its own.
        if (this.customDialog != null) {
            this.customDialog.dismiss();
        }
        // With Yes/No or lParada, a fresh Handler is made on the calling thread, and its callback
        // throws on any message. The Yes and No buttons, and Aceptar when blocking, post to it.
        // When the nested Looper.loop below dispatches that message, the exception unwinds out of
        // loop() and is caught, so the caller resumes with plResul already set. This call must
        // therefore run on the UI thread.
        if (lYesNo || lParada) {
            this.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message mesg) {
                    throw new RuntimeException();
                }
            });
        }
        this.customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancellable, so only the buttons can close it. A blocking dialog closed by the back
        // key would post no message, and the nested loop would never end.
        this.customDialog.setCancelable(false);
        this.customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = (TextView) this.customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView) this.customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView) this.customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN = (LinearLayout) this.customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) this.customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        Button btNo = (Button) this.customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) this.customDialog.findViewById(R.id.btSi);
        Button btAceptar = (Button) this.customDialog.findViewById(R.id.btAceptar);
        btNo.setBackgroundResource(R.drawable.degradado_azulboton);
        btSi.setBackgroundResource(R.drawable.degradado_azulboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_azulboton);
        LinearLayout ly2 = (LinearLayout) this.customDialog.findViewById(R.id.linearLayout2);
        ly2.setBackgroundResource(R.drawable.degradado_azul);
        // The Yes/No pair and the single Aceptar button are never shown together.
        if (!lYesNo) {
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }
        // The handler exists whenever these buttons can be pressed, because they are visible only
        // when lYesNo is true and a handler is then built. Every call in this class with lYesNo
        // true also passes lParada true.
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer is stored before the message is posted, so the caller sees it once
                // the loop unwinds.
                FrmStart.this.plResul = false;
                FrmStart.this.handler.sendMessage(FrmStart.this.handler.obtainMessage());
                FrmStart.this.customDialog.dismiss();
            }
        });
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrmStart.this.plResul = true;
                FrmStart.this.handler.sendMessage(FrmStart.this.handler.obtainMessage());
                FrmStart.this.customDialog.dismiss();
            }
        });
        // Single-button form: posts to the handler only when the call is blocking, then closes,
        // and with lSalida also goes to the launcher and finishes.
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lParada) FrmStart.this.handler.sendMessage(FrmStart.this.handler.obtainMessage());
                FrmStart.this.customDialog.dismiss();
                if (lSalida) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FrmStart.this.startActivity(intent);
                    FrmStart.this.finish();
                }
            }
        });
        // The dialog is shown before the nested loop starts, so it is on screen and can take input
        // while the call is blocked.
        this.customDialog.show();
        // The call blocks here until a message reaches this.handler, which a button posts. The
        // RuntimeException caught below is the normal way out of the loop, not an error.
        if (lParada) {
            try {
                Looper.loop();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Reacts only to the permission request code; the grant results are not read, and cargaINICIO
     * rebuilds the screen either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request is ignored.
        if (requestCode != MULTIPLE_PERMISSIONS_REQUEST_CODE) {
            return;
        }
        // Running the full setup again binds new listeners to the same views and refreshes the
        // states.
        cargaINICIO();
    }

    /**
     * Shows text as a short toast placed next to a view, and returns whether a toast was shown.
     */
    public static boolean showCheatSheet(View view, CharSequence text) {
        // Null or empty text shows nothing and returns false.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int[] screenPos = new int[2];
        Rect displayFrame = new Rect();
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);
        Context context = view.getContext();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int viewCenterX = screenPos[0] + (viewWidth / 2);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The toast height is estimated as 48 dp in pixels: at density 3.0 that is 144 px. With
        // that density, a view whose top is at y = 100 gets the toast below it.
        int estimatedToastHeight = (int) (context.getResources().getDisplayMetrics().density * 48.0f);
        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // A view whose top is closer to the screen top than one toast height gets the toast below
        // it; otherwise the toast goes above. With TOP | CENTER_HORIZONTAL the x offset is
        // measured from the screen centre: a view centred at 300 on a 1080 px screen gives -240.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - (screenWidth / 2), (screenPos[1] - displayFrame.top) + viewHeight);
        } else {
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - (screenWidth / 2), (screenPos[1] - displayFrame.top) - estimatedToastHeight);
        }
        cheatSheet.show();
        return true;
    }

    /**
     * Builds a client that asks for Drive file access, keeps it in mGoogleSignInClient, and starts
     * the account picker.
     */
    private void signIn() {
        GoogleSignInClient client = buildGoogleSignInClient();
        this.mGoogleSignInClient = client;
        // onActivityResult does not look at the request code, so this return is handled like
        // any other.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    private GoogleSignInClient buildGoogleSignInClient() {
        // Scope DEFAULT_SIGN_IN plus Drive.SCOPE_FILE, which covers files the app itself creates
        // or opens.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(Drive.SCOPE_FILE).build();
        return GoogleSignIn.getClient(this, signInOptions);
    }

    // True when the stored data date is earlier than today
    private boolean Comprobarfecha() {
        // Both dates go through the same yyyyMMdd pattern, so the time of day is dropped and the
        // comparison is by calendar day only.
        boolean lActualizar = false;
        SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));
        Date dateHOy = new Date();
        try {
            // Formatting today and parsing it back gives midnight of the current day, in the same
            // form as the stored date.
            String FechaHoy = formateador.format(dateHOy);
            Date fechaDate1 = formateador.parse(FechaHoy);
            Date fechaDate2 = formateador.parse(this.pcshFechaBD);
            // A stored date later than today, or the same day, returns false; only an earlier
            // stored date returns true.
            if (fechaDate1.before(fechaDate2)) {
                return false;
            }
            if (fechaDate2.before(fechaDate1)) {
                lActualizar = true;
                return true;
            }
            return false;
        } catch (Exception e) {
            // An empty or badly formed FECHABD lands here and returns false, since lActualizar is
            // still false at that point.
            return lActualizar;
        }
    }

    /**
     * Opens this app's store listing, through the store app when one is installed and through the
     * web page when not.
     */
    public static void AbrirCalificacionesApp(Context ctx) {
        String id = APP_PNAME;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + id));
        boolean market = false;
        for (ResolveInfo app : ctx.getPackageManager().queryIntentActivities(intent, 0)) {
            if (app.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo infoAct = app.activityInfo;
                ComponentName Compo = new ComponentName(infoAct.applicationInfo.packageName, infoAct.name);
                // NEW_TASK is required because ctx need not be an activity, and the
                // store opens in its own task at the details page.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These flags bring an existing store task forward and clear activities above the
                // target, so the details page ends up on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(Compo);
                ctx.startActivity(intent);
                market = true;
            }
        }
        // When no matching store activity was found, the https listing URI is opened with whatever
        // app handles it.
        if (!market) {
            Intent intentNavegador = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + id));
            ctx.startActivity(intentNavegador);
        }
    }

    /**
     * Resets all three rating keys: the prompt may show again, and the launch count and
     * first-launch time start over.
     */
    public void cambiarShared() {
        SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dontshowagain", false);
        editor.putLong("launch_count", 0L);
        editor.putLong("date_firstlaunch", 0L);
        editor.commit();
    }

    /**
     * Shows the rating dialog and resets launch_count at once, before the user answers; the dialog
     * buttons later commit dontshowagain through the same editor.
     */
    public void AbrirValoracion() {
        SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The editor passed in is the one whose pending changes the Rate and No buttons commit.
        DialogoValoracion(this, editor);
        // The put and commit run right after show() returns, since this dialog does not block.
        editor.putLong("launch_count", 0L);
        editor.commit();
    }

    /**
     * Counts launches in "apprater". Once dontshowagain is true it returns at once and the count
     * stops changing.
     */
    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Set by the Rate and No buttons in DialogoValoracion.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Adds one to the stored count; the first launch reads 0 and stores 1.
        long launch_count = prefs.getLong("launch_count", 0L) + 1;
        editor.putLong("launch_count", launch_count);
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0L);
        // A stored 0 means no first launch has been recorded, so the current time is saved once
        // and kept from then on.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // With a zero-day delay the time test always passes, so the count cycles 1, 2, 0: the
        // third launch stores 0 instead of 3.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            editor.putLong("launch_count", 0L);
        }
        editor.commit();
    }

    /**
     * Three buttons: Rate sets dontshowagain and opens a web search page; Cancel only closes the
     * dialog and leaves the stored state alone; No sets dontshowagain without opening anything.
     */
    public void DialogoValoracion(Context mContext, final SharedPreferences.Editor editor) {
        // Dismissing the dialog in the static field first means at most one rating dialog stays
        // open, even across activity instances.
        if (customDialog2 != null) {
            customDialog2.dismiss();
        }
        customDialog2 = new Dialog(mContext, R.style.Theme_Dialog_Translucent);
        customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog2.setCancelable(false);
        customDialog2.setContentView(R.layout.dialogo_valora);
        Button btValorar = (Button) customDialog2.findViewById(R.id.btAceptar);
        Button btCancel = (Button) customDialog2.findViewById(R.id.btCancel);
        Button btNO = (Button) customDialog2.findViewById(R.id.btNO);
        LinearLayout layout = (LinearLayout) customDialog2.findViewById(R.id.linearLayout2);
        // Sets the flag on the shared editor and commits before the page opens, so the prompt
        // stays hidden even if leaving the screen ends the activity.
        btValorar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor2 = editor;
                if (editor2 != null) {
                    editor2.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                FrmStart.this.llamarvalora();
                FrmStart.customDialog2.dismiss();
            }
        });
        // Cancel writes nothing, so the prompt state is the same as before the dialog opened.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrmStart.customDialog2.dismiss();
            }
        });
        // Hides the prompt for good without opening any page.
        btNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor2 = editor;
                if (editor2 != null) {
                    editor2.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                FrmStart.customDialog2.dismiss();
            }
        });
        customDialog2.show();
    }

    /**
     * Writes the default web-service path "/wsa/wsa1" only when nombreWS is missing or empty, so a
     * value the user set is kept.
     */
    private void CargaWebService() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        String cvalor = prefe.getString("nombreWS", "");
        // getString returns "" for a missing key here, so a missing key and an empty value are
        // handled the same way.
        if (cvalor.equals("")) {
            prefe.edit().putString("nombreWS", "/wsa/wsa1").commit();
        }
    }

    /**
     * Opens a web search page with a plain VIEW intent; the user picks the app that shows it.
     */
    private void llamarvalora() {
        Intent intentNavegador = new Intent("android.intent.action.VIEW", Uri.parse("https://www.google.com/search?q=teradroid"));
        startActivity(intentNavegador);
    }

    /**
     * Opens the version-history web page; the logo's long press is the only shown way to reach it.
     */
    private void llamarVersiones() {
        Intent intentNavegador = new Intent("android.intent.action.VIEW", Uri.parse("https://www.appmaker.example/versiones/"));
        startActivity(intentNavegador);
    }
}
