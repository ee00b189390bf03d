/*
 * Drives the picking screen for the lines of an order, or of a reload when piShRecarga is nonzero.
 * Pending lines are read from the SQLite tables TmpXma and TmpXma2 into lista_xma and shown
 * through LinXmAdapter. Scans typed into etEAN, taps on the list, and the callbacks of
 * DialogoBarras, DialogoEAN, DialogoTRZ and DialogoClave all resolve an article and presentation
 * into pcArticulo, piPress, pdCanTOT and pdUndTOT. They then either open DialogoTRZ or decrement
 * or remove a TmpXma2 row directly. When DialogoTRZ ends, ValidaLinea moves its TmpONE rows into
 * TmpXml and reduces or closes the TmpXma line. newInstance must run first, because the static
 * order and reload keys it sets are read by onCreateView and GrabaNoPendiente.
 */
package jalvolix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.LinXmAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.bbdd.GestorTmpXma;
import jalvolix.bbdd.GestorTmpXml;
import jalvolix.bbdd.GestorTrasLIN;
import jalvolix.bbdd.GestorTrasLinTRZ;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpByRef;
import jalvolix.beans.TmpONE;
import jalvolix.beans.TmpXma;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.DialogoTRZ;

/**
 * Implements four dialog callbacks. DialogoBarras reports through setDevolver, DialogoEAN through
 * the three-argument setOnSubmitListener, DialogoTRZ through the two-argument setOnSubmitListener,
 * and DialogoClave through setOnFINSubmitListener. Each dialog gets this fragment as mListener
 * before show(). Most of the state a dialog needs is copied into its public fields, not passed as
 * call arguments, so a new value a dialog needs must be assigned there before show().
 */
public class FrmXm extends Fragment implements DialogoTRZ.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener ,DialogoClave.onSubmitListener {

    /**
     * Scroll position and pixel offset passed to lv1.setSelectionFromTop each time a pending or
     * reload list is rebuilt with a new adapter, so the list reopens at that position instead of
     * the top.
     */
    public int piPosition;
    public int piOffset;
    /**
     * Presentation of the line currently being worked on. The scan, tap and dialog paths set it
     * together with pcArticulo, pdCanTOT and pdUndTOT. It is later read by DialogoTRZ,
     * ValidaLinea, Barajea and the TmpXma2 decrement code, so those four fields must describe the
     * same line.
     */
    public int piPress;
    /**
     * Number of decimals for quantities, copied from oGeneral.getDeciCan(). It is used for every
     * MdShared.Redondea and FloatToString call on quantities, and it is passed on to the dialogs
     * and gestores.
     */
    public int piDeciCan;
    /**
     * Pending quantity of the current line. For scans it comes from column 4 of TmpXma or TmpXma2,
     * and for taps from adapter.getCan. DialogoTRZ compares the TmpONE sum against it, and the
     * TmpXma2 paths subtract each read from it.
     */
    public float pdCanTOT;
    public float pdUndTOT;
    /**
     * Result of the last yes/no prompt. The Si and No buttons of DialogoAviso and AvisoYN write it
     * before waking the handler that ends their nested loop.
     */
    public boolean plResul ;
    public boolean plOrdTrz;
    /**
     * Preference "trzlista". When true, tapping or long-pressing a traceable row reopens
     * DialogoTRZ even if the plYaListView toggle would otherwise block it, and plPulsaLV is raised
     * for the dialog.
     */
    public boolean plTRZLista;
    public boolean plBarras;
    /**
     * Article code of the current line. The scan paths reset it to an empty string and fill it
     * only when TmpXma, or TmpXma2 in auto mode, has a matching row. An empty value afterwards
     * selects the "Codigo no pendiente de validar" alarm path.
     */
    public String pcArticulo;
    public String pcPrese;
    public String pcResp;
    private String pcTituAnte;
    public String pcObliTRZ;
    public String pcPideTRZ;
    /**
     * Grouping value carried by the barcode: column 4 of CODBARR in LeeBarras, or
     * oTmpONE.getAgru() in the EAN callback.
     */
    public String pcAgruBarras;
    /**
     * Sort choice derived from four boolean preferences in CargaParametros2. The last true one
     * wins, so with "desest" and "ultest" both true it ends as 3.
     */
    public int piOrden;
    /**
     * Sort choice for reload lists, set by leeParametros. Values 1 to 6 pick an ORDER BY in
     * CargaPendiente, CargaPendienteBus and CargaRecarga. Any other value, including the default
     * 0, sorts by the line index.
     */
    public int piOrdenRec;
    public String pcDeciCan;
    public String pcDeciPre;
    public String pcTipoTRZ;
    /**
     * Preferences "EanExce" (order mode) and "EanExceRec" (reload mode). DialogoTRZ tests the one
     * matching piShRecarga before its excess check, and both are copied into DialogoTRZ and
     * DialogoEAN.
     */
    public boolean plEANExce;
    public boolean plEANExceRec;
    /**
     * True once the fragment has opened in reload mode with the "LinNoTRZRec" preference. From
     * then on, every refresh (validation, recovery, search, weight filter, pending button) uses
     * CargaListadoRecargas instead of CargaPendiente.
     */
    public boolean plPreparaREC;
    /**
     * Raised while DialogoBarras or DialogoEAN is open, and cleared at the start of their
     * callbacks.
     */
    public boolean plTesteandoEAN;
    /**
     * Raised when DialogoTRZ is opened from the list with plTRZLista, copied into the dialog, and
     * cleared again when the dialog reports back.
     */
    public boolean plPulsaLV;

    /**
     * Helper that opens the database. Salida closes it together with db before finishing the
     * activity, so no database call may follow Salida.
     */
    private GestorBD myBDAdapter;      // Base de datos
    private SQLiteDatabase db;

    private GestorTmpONE gestorONE;
    private GestorTmpXma gestorXMA;
    private GestorTmpXml gestorXML;
    private GestorTrasLIN gestorTRASLin;
    private GestorTrasLinTRZ gestorTRASLinTRZ;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorGeneral gestorGEN;
    private GestorArt gestorART;
    private GestorAgente gestorAgente;

    private ListView lv1;
    private Button btCancelar;
    private Button btRecupera;
    private EditText etEAN;
    private TextView tvTitulo;
    private LinearLayout lyIni;
    /**
     * lyIni is hidden and lyIni2 shown only in reload mode with "LinNoTRZRec"; in every other
     * start-up branch lyIni2 is hidden.
     */
    private LinearLayout lyIni2;
    private Button btnPreparadas;
    private Button btnSinpreparar;
    private Button btnPreparar;
    private CheckBox chkPeso;

    /**
     * These statics are written by newInstance before the fragment instance exists and are shared
     * by every FrmXm. A later newInstance call overwrites them for all instances, and onCreateView
     * reads whatever values were last stored.
     */
    private static String pcUsuVAR;
    private static String pcShSerie;
    private static String pcShPedido;
    private static int piShEjer;
    private static int piShCentro;
    private static String pcShEmisor;
    private static double pdShNumero;
    /**
     * Zero means order mode, where PEDIDOSLIN and TmpXma drive the screen. Any other value is the
     * reload number used as fiTralNum in the TRASLIN and TrasLinTRZ queries and passed to the
     * gestores.
     */
    private static int piShRecarga=0;
    /**
     * Bundle flag "SinPrepa". Every exit taken because the list became empty returns "PREPARADO"
     * when it is set and "OK" otherwise, except ValidaLinea and Recupera, which return "OK".
     */
    private static boolean plSinPeparar = false;

    private TmpONE oTmpONE;
    private TmpXma oTmpXma;
    private TmpByRef oByRef;
    private Articulo oArticulo;
    private General oGeneral;
    private Agente oAgente;
    /**
     * Cursor field shared by the list loaders. Each loader assigns it, reads it to the end and
     * closes it before building the adapter.
     */
    private Cursor crXM;
    /**
     * A null TRZDialogo means no lot dialog is pending. The tap handlers only call DialogoTRZ()
     * when it is null, and the DialogoTRZ callback nulls it after dismiss so the next line can
     * open a new one.
     */
    DialogoTRZ TRZDialogo;
    DialogoEAN EANDialogo;
    DialogoBarras BarrDialogo;
    LinXmAdapter adapter;
    /**
     * Backing list of the current adapter. Loaders clear and refill it before creating a new
     * LinXmAdapter; the scan and tap handlers change it in place and then call
     * notifyDataSetChanged, or leave through Salida when it becomes empty.
     */
    private final ArrayList<TmpXma> lista_xma = new ArrayList<TmpXma>();
    public String pcUsuExiControl;
    public final String pcWW="";
    /**
     * Reset to an empty string whenever DialogoTRZ() finishes, whether or not the dialog was
     * shown.
     */
    public String pcUltLote="";
    /**
     * Preferences "LinNoTRZ" and "LinNoTRZRec". In order and reload mode respectively, they make
     * onCreateView build TmpXma2 and make CargaPendiente append the TmpXma2 rows after the TmpXma
     * rows.
     */
    private boolean plLinSinTRZ;
    private boolean plLinSinTRZRec;
    public boolean plYaLoteAnt = false;
    /**
     * Error sound created in onCreateView and started on unknown articles, codes that are not
     * pending, and excess quantities. onDestroyView releases it and sets it to null.
     */
    private MediaPlayer Alarma;
    /**
     * Preference "simple", passed unchanged to every LinXmAdapter this class builds.
     */
    private boolean plSimple;
    /**
     * Request codes for FrmMensaje, read back in onActivityResult. Code 1 follows a partial
     * TmpXma2 decrement and removes the row at "posicion"; code 2 follows a read above the pending
     * quantity and removes the row that matches the code and presentation.
     */
    private int piFrmMensajeMas = 1;
    private int piFrmMensajeMenos = 2;
    /**
     * Handler field used by DialogoAviso and AvisoPARA to end their nested Looper.loop; AvisoYN
     * uses a local handler of its own instead.
     */
    private Handler handler = null;
    private Dialog customDialog = null;
    /**
     * Toggle for taps on traceable rows when plTRZLista is off. The first tap sets it and opens
     * DialogoTRZ, a second tap before the dialog reports back only clears it, and the DialogoTRZ
     * callback clears it too.
     */
    private boolean plYaListView = false;

    private SearchView mSearchView;
    /**
     * True while btnPreparadas shows the already prepared TRASLIN lines. Taps and long presses are
     * ignored in that view, and a scan first switches back to the pending list.
     */
    private boolean plVerPreparadas = false;
    /**
     * Colour choice for the adapter. When both flags are true, plSinPreparar wins, giving colour
     * 0.
     */
    private boolean plSinPreparar;
    private boolean plPreparadas;
    /**
     * Set true when a loaded reload row has article type "2". It decides whether chkPeso is
     * visible after CargaListadoRecargas, and it is only ever assigned true here.
     */
    private boolean plHaypeso;
    /**
     * Mirrors chkPeso. When true, the loaders add the condition TRIM(A.fcArtTipArt) = '2', so only
     * rows of that article type are listed.
     */
    private boolean plPeso=false;
    /**
     * Preference "chkAutoSinTRZ". It shows btnPreparar, lets a long press prepare any row that is
     * not traceable, and lets scans fall back to TmpXma2 with a direct quantity decrement instead
     * of DialogoTRZ.
     */
    private boolean plAutoSinTRZ=false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        // Frees the MediaPlayer created in onCreateView; setting the field to null keeps a second
        // release from running on a freed player.
        if (Alarma != null) {
            Alarma.release();
            Alarma = null;
        }
        super.onDestroyView();
    }

    /**
     * Factory that copies the bundle both into the fragment's arguments and into the static
     * fields. Missing keys take the Bundle defaults (0, null or false), so a bundle without
     * "Recarga" opens the screen in order mode.
     */
    public static FrmXm newInstance(Bundle arguments, int position) {
        FrmXm f = new FrmXm();
        if (arguments != null) {
            f.setArguments(arguments);
            pcUsuVAR = arguments.getString("UsuVar");
            piShRecarga=arguments.getInt("Recarga");

            pcShPedido=arguments.getString("Pedido");
            piShEjer=arguments.getInt("Ejercicio");
            pcShSerie=arguments.getString("Serie");
            piShCentro=arguments.getInt("Centro");
            pcShEmisor=arguments.getString("Terminal");
            // "Numero" is read as a float and widened into the double field. GrabaNoPendiente
            // later concatenates that value into its fdNum comparison.
            pdShNumero=arguments.getFloat("Numero");
            plSinPeparar = arguments.getBoolean("SinPrepa");
        }
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pantalla_xm, container, false);

        // Required so onCreateOptionsMenu is called and the search field appears in the host's
        // action bar.
        this.setHasOptionsMenu(true);

        try {

            lv1 = (ListView)rootView.findViewById(R.id.lvlineas);
            btCancelar = (Button)rootView.findViewById(R.id.btnSalir);
            btRecupera = (Button)rootView.findViewById(R.id.btnRecupera);
            // Hidden at first; TestRecupera shows it only when gestorXML.HayCopia() reports a copy
            // to restore.
            btRecupera.setVisibility(View.GONE);

            etEAN = (EditText)rootView.findViewById(R.id.etEAN);
            tvTitulo = (TextView)rootView.findViewById(R.id.textView3);
            lyIni = (LinearLayout)rootView.findViewById(R.id.lyIni);
            lyIni2 = (LinearLayout)rootView.findViewById(R.id.lyIni2);

            btnPreparadas = (Button)rootView.findViewById(R.id.btnPreparadas);
            btnSinpreparar = (Button)rootView.findViewById(R.id.btnSinPreparar);
            btnPreparar = (Button)rootView.findViewById(R.id.btnPreparar);
            chkPeso= rootView.findViewById(R.id.chkPeso);

            // The database must be open before anything else, because CargaGestores hands db to
            // every gestor and each later step queries it. On failure the empty layout is returned
            // after the message.
            if (!AbrirBD()) {
                Aviso("No existe BD");
                return rootView;
            }

            // Order matters: leeParametros sets plLinSinTRZ, plAutoSinTRZ and piOrdenRec, and
            // CargaParametros2 sets plOrdTrz and plTRZLista. Both must run before the list loaders
            // below read them, and CargaGenerales must succeed before oGeneral is used.
            leeParametros();        // Parametros de Preferencias
            CargaGestores();                // Gestores
            CargaParametros2();
            if(!CargaGenerales()) {
                Aviso("Error Cargando gestores");
                return rootView;
            }

            try
            {

                // btnPreparar, which opens the key dialog leading to setOnFINSubmitListener, is
                // offered only in auto mode.
                if (plAutoSinTRZ) {
                    btnPreparar.setVisibility(View.VISIBLE);
                } else {
                    btnPreparar.setVisibility(View.GONE);
                }

                Alarma = MediaPlayer.create(getActivity(), R.raw.error);

                // "%01d" prints the decimals setting with at least one digit, so 3 gives "3" and 0
                // gives "0".
                pcDeciCan = String.format(Locale.getDefault(), "%01d", oGeneral.getDeciCan());
                pcDeciPre = String.format(Locale.getDefault(), "%01d", oGeneral.getDeciPre());
                // Takes the single character at index 12 of oGeneral.getFun(). A value shorter
                // than 13 characters throws, which lands in the catch below and skips the rest of
                // this block, including list loading and CargaAgente.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                pcObliTRZ = oGeneral.getTrzObli();
                pcPideTRZ = oGeneral.getTrzPedi();
                piDeciCan = oGeneral.getDeciCan();
                eventos();
                // Picks the start-up mode. In order mode with "LinNoTRZ", TmpXma2 is first rebuilt
                // from PEDIDOSLIN and then listed after TmpXma. In reload mode with "LinNoTRZRec",
                // TmpXma2 is rebuilt from TRASLIN and listed alone. Otherwise only TmpXma is
                // listed, plus TmpXma2 rows if that preference set is on.
                if (plLinSinTRZ && piShRecarga==0) {
                    tvTitulo.setText("Lineas pendientes de preparar");
                    lyIni2.setVisibility(View.GONE);
                    GrabaNoPendiente();
                    CargaPendiente();
                } else if (plLinSinTRZRec && piShRecarga!=0) {
                    tvTitulo.setText("Lineas pendientes de preparar");
                    CargaRecarga();
                    CargaListadoRecargas();
                    plPreparaREC =true;
                    lyIni.setVisibility(View.GONE);
                    lyIni2.setVisibility(View.VISIBLE);
                } else {
                    lyIni2.setVisibility(View.GONE);
                    CargaPendiente();
                }

                // Shows the recovery button when a TmpXml copy exists, and loads oAgente. The
                // dialogs read fields of oAgente, so CargaAgente must run before any scan or tap
                // opens one.
                TestRecupera();
                CargaAgente();
                // Takes the single character at index 27 of the agent's VAR string and hands it to
                // DialogoTRZ and DialogoEAN as pcUsuExiControl.
                pcUsuExiControl = oAgente.getVAR().substring(27, 28);
                etEAN.setText("");
                etEAN.requestFocus();

            } catch (Exception exp) {
                Toast.makeText(getActivity(),"cargando parametros " + exp.getMessage(),Toast.LENGTH_LONG).show();
            }

            try
            {
                // Runs only in auto mode when the loaded list is empty. It deletes every TmpXma2
                // row, and since the list is empty, iTOt is -1, the loop body never runs and the
                // size test leads straight to Salida. So an empty list in auto mode finishes the
                // activity as soon as the view is created.
                if (plAutoSinTRZ) {
                    if (lista_xma.size() == 0) {
                        db.delete("TmpXma2", null, null);
                        int iTOt = lista_xma.size()-1;
                        for (int i = iTOt; i >= 0;  i--) {
                            int iSinTRZ = adapter.getSinTRZ(i);
                            if (iSinTRZ == 0) {
                                lista_xma.remove(i);
                            }
                        }

                        if (lista_xma.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            if (plSinPeparar) {
                                Salida("PREPARADO");
                            } else {
                                Salida("OK");
                            }
                        }
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"onCreateView() " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }

        return rootView;
    }
    @Override
    public void onActivityResult(int request_code, int result_code, Intent intent) {
        if (request_code == piFrmMensajeMas && result_code == getActivity().RESULT_OK) {
            String cCodArt;
            int iPres;
            int iPosicion;

            cCodArt = intent.getStringExtra("Codigo");
            iPres = intent.getIntExtra("Press",0);
            iPosicion = intent.getIntExtra("posicion",0);

            gestorXMA.BorrarNOpendientes(cCodArt,iPres);
            lista_xma.remove(iPosicion);
            if (lista_xma.size() > 0) {
                adapter.notifyDataSetChanged();
            } else {
                if (plSinPeparar) {
                    Salida("PREPARADO");
                } else {
                    Salida("OK");
                }
            }

        }

        // Request 2 follows a read above the pending quantity. Instead of using an index, it scans
        // the adapter for the row whose trimmed code and presentation match, removes it, and exits
        // when the list becomes empty.
        if (request_code == piFrmMensajeMenos && result_code == getActivity().RESULT_OK) {
            String cCodArt;
            int iPres;

            cCodArt = intent.getStringExtra("Codigo");
            iPres = intent.getIntExtra("Press",0);

            gestorXMA.BorrarNOpendientes(cCodArt,iPres);

            for (int i = 0; i < lista_xma.size(); i++) {
                String cCodArt2 = adapter.getArticulo(i);
                int iPres2 = adapter.getPress(i);
                if (cCodArt.trim().equals(cCodArt2.trim()) && iPres == iPres2) {
                    lista_xma.remove(i);
                    if (lista_xma.size() > 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        if (plSinPeparar) {
                            Salida("PREPARADO");
                        } else {
                            Salida("OK");
                        }
                    }
                }
            }

        }

        super.onActivityResult(request_code, result_code, intent);
    }

    /**
     * Wires every view listener. It must run after the views are found and before any list loads,
     * because the tap handlers read the adapter that the loaders replace.
     */
    public void eventos() {
        try {
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                    // Taps are ignored while the prepared-lines view is shown; those rows come
                    // from TRASLIN and have no pending line to validate.
                    if (!plVerPreparadas) {
                        LinXmAdapter adap = (LinXmAdapter) a.getAdapter();

                        // CargaPendiente builds its TmpXma rows with 1 in this slot and
                        // CargaNOPendiente its TmpXma2 rows with 0; CargaListadoRecargas passes
                        // the article's fcArtTrz. So 1 selects the lot dialog and 0 direct
                        // preparation.
                        int iSinTRZ = adap.getSinTRZ(position);
                        if (iSinTRZ == 1) {
                            // Without plTRZLista, a tap opens the dialog only when plYaListView is
                            // clear. The tapped row's quantities become pdCanTOT and pdUndTOT, and
                            // gestorONE.Acerado() runs before the dialog is built.
                            if (!plYaListView && plTRZLista == false) {
                                plYaListView = true;
                                pcArticulo = adap.getArticulo(position);
                                piPress = adap.getPress(position);
                                pdCanTOT = adap.getCan(position);
                                pdUndTOT = adap.getUnd(position);
                                gestorONE.Acerado();
                                plYaLoteAnt = false;
                                if (TRZDialogo == null) {
                                    DialogoTRZ();
                                }
                            } else {
                                // With plTRZLista the tap always reloads the current line from the
                                // row and raises plPulsaLV. plYaListView is cleared afterwards in
                                // both cases, so the next tap without plTRZLista opens the dialog
                                // again.
                                if (plTRZLista) {
                                    pcArticulo = adap.getArticulo(position);
                                    piPress = adap.getPress(position);
                                    pdCanTOT = adap.getCan(position);
                                    pdUndTOT = adap.getUnd(position);
                                    gestorONE.Acerado();
                                    plYaLoteAnt = false;
                                    plPulsaLV = true;
                                    if (TRZDialogo == null) {
                                        DialogoTRZ();
                                    }
                                }
                                plYaListView = false;
                            }
                        } else {
                            // A row whose value is 0, tapped outside auto mode, is handled at
                            // once: gestorXMA.BorrarNOpendientes runs, TRASLIN line getNumLin is
                            // marked via Preparar for piShRecarga, and the row leaves the list.
                            // Emptying the list exits.
                            if (iSinTRZ == 0) {
                                if (!plAutoSinTRZ) {
                                    gestorXMA.BorrarNOpendientes(adap.getArticulo(position),adap.getPress(position));
                                    gestorTRASLin.Preparar(piShRecarga, adap.getNumLin(position));
                                    lista_xma.remove(position);
                                    if (lista_xma.size() > 0) {
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        if (plSinPeparar) {
                                            Salida("PREPARADO");
                                        } else {
                                            Salida("OK");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });

            // A long press opens the lot dialog on traceable rows only when plTRZLista is set, and
            // returns false. In auto mode, a long press on any other row prepares it like a tap
            // and returns true so no normal click follows.
            lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {

                    if (!plVerPreparadas) {
                        LinXmAdapter adap = (LinXmAdapter) a.getAdapter();

                        if (plTRZLista && adap.getSinTRZ(position) == 1) {
                            pcArticulo = adap.getArticulo(position);
                            piPress = adap.getPress(position);
                            pdCanTOT = adap.getCan(position);
                            pdUndTOT = adap.getUnd(position);
                            gestorONE.Acerado();
                            plYaLoteAnt = false;
                            plPulsaLV = true;
                            if (TRZDialogo == null) {
                                DialogoTRZ();
                            }
                        } else if(plAutoSinTRZ) {
                            gestorXMA.BorrarNOpendientes(adap.getArticulo(position), adap.getPress(position));
                            gestorTRASLin.Preparar(piShRecarga, adap.getNumLin(position));
                            lista_xma.remove(position);
                            if (lista_xma.size() > 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                if (plSinPeparar) {
                                    Salida("PREPARADO");
                                } else {
                                    Salida("OK");
                                }
                            }
                            return true;
                        }

                    }
                    return false;
                }
            });

            // Handles ENTER on key-down only. A non-empty entry is always cleared through Limpia,
            // but only entries longer than 7 characters reach LeidoScan, so "1234567" is dropped
            // without a lookup. Returning true consumes the key.
            etEAN.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View arg0, int arg1, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (arg1 == KeyEvent.KEYCODE_ENTER)) {
                        if (!etEAN.getText().toString().trim().equals("")) {
                            if (etEAN.getText().toString().trim().length()>7) {
                                LeidoScan(etEAN.getText().toString().trim());
                            }
                            Limpia();
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });

            // Leaves without finishing the picking and reports "INCOMPLETA" to the calling
            // activity.
            btCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Salida("INCOMPLETA");
                }
            });

            btRecupera.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Recupera();
                }
            });

            // Switches to the prepared TRASLIN lines. plVerPreparadas is set after
            // VerLinPreparadas, so the new adapter is built with plPreparadas true and colour 1.
            btnPreparadas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    plPreparadas = true;
                    plSinPreparar = false;
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verderaya);
                    btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);
                    VerLinPreparadas();
                    plVerPreparadas=true;
                }
            });

            // Returns to the pending list and restores pcTituAnte as the title. The loader depends
            // on plPreparaREC: reload lists come from TmpXma2 only.
            btnSinpreparar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    plPreparadas = false;
                    plSinPreparar = true;
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                    btnSinpreparar.setBackgroundResource(R.drawable.degradado_verderaya);
                    tvTitulo.setText(pcTituAnte);
                    plVerPreparadas=false;
                    if (plPreparaREC) {
                        CargaListadoRecargas();
                    } else {
                        CargaPendiente();
                    }
                }
            });

            // Stores the checkbox state in plPeso and reloads whichever list is visible, because
            // the loaders apply the type "2" filter only while building their query.
            chkPeso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (chkPeso.isChecked()) {
                        plPeso=true;
                    } else {
                        plPeso=false;
                    }

                    if (plVerPreparadas) {
                        VerLinPreparadas();
                    } else {
                        if (plPreparaREC) {
                            CargaListadoRecargas();
                        } else {
                            CargaPendiente();
                        }
                    }



                }
            });

            // Opens DialogoClave; its answer arrives in setOnFINSubmitListener.
            btnPreparar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogoClave();
                }
            });

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"Eventos() " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Called after every ENTER that carried text. It runs gestorONE.Acerado(), empties etEAN and
     * returns focus there, so the next scan starts with an empty field.
     */
    public void Limpia() {
        try {
            gestorONE.Acerado();
            etEAN.setText("");
            etEAN.requestFocus();
        } catch (Exception exp) {
            Toast.makeText(getActivity(),"Limpia() " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes a scan by length. More than 15 characters goes to DialogoEAN. Exactly 8, 12, 13 or 14
     * goes to LeeBarras. Lengths 9 to 11 and 15 only refocus the field. The prepared view is left
     * first, so the result is applied to the pending list.
     */
    private void LeidoScan(String cLeido) {
        try
        {
            if (plVerPreparadas) {
                btnSinpreparar.performClick();
            }

            int iLargo;

            iLargo = cLeido.length();
            if (iLargo > 15) {
                DialogoEAN(cLeido);
            } else if (iLargo == 13 || iLargo == 8 || iLargo == 14  || iLargo == 12) {
                LeeBarras(cLeido);
            } else {
                etEAN.requestFocus();
            }
        } catch (Exception exp) {
            Toast.makeText(getActivity(),"LeidoScan() " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up a plain barcode. Several CODBARR matches hand the choice to DialogoBarras. A single
     * match is checked against TmpXma and then, in auto mode, TmpXma2, and the result either opens
     * DialogoTRZ, decrements TmpXma2, or sounds the alarm.
     */
    private void LeeBarras( String cCodigo) {
        String SQL;
        int iPress=0, iNum=0;
        String cArt="",cQuery;
        boolean lSinTrz = false;

        try
        {
            pcAgruBarras = "";
            pcArticulo = "";

            // The code is passed through MdShared.LPAD with width 15 before the lookup, so it is
            // compared with fcBarrCod in that same form.
            cCodigo = MdShared.LPAD(cCodigo,15);

            cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            Cursor rdr = db.rawQuery(cQuery, new String[]{cCodigo});

            // The loop keeps the values of the last row and counts all rows; iNum decides between
            // the single-match path and the selection dialog.
            if (rdr.moveToFirst()) {
                do {
                    cArt=rdr.getString(2);
                    iPress=rdr.getInt(3);
                    pcAgruBarras=rdr.getString(4);

                    iNum++;
                } while (rdr.moveToNext());
            }
            rdr.close();

            if (iNum != 0) {
                if (iNum>1) {
                    EligeDialogoBarras(cCodigo);
                } else {
                    if (leeArt(cArt,String.format(Locale.getDefault(), "%03d", iPress))) {
                        // Presentation is formatted with "%03d", so 7 is written as 007 in the SQL
                        // text, while the article code is bound as a parameter.
                        cQuery = "SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = ? AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPress);
                        Cursor rdr1 = db.rawQuery(cQuery, new String[]{cArt});

                        if (rdr1.moveToFirst()) {
                            do {
                                pcArticulo = cArt;
                                piPress = iPress;
                                plBarras=true;
                                pdCanTOT = rdr1.getFloat(4);
                                pdUndTOT = rdr1.getFloat(3);

                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();

                        // Auto-mode fallback when TmpXma has no such line. Each scan counts as one
                        // unit against the TmpXma2 quantity. With 1 pending, the row is removed.
                        // With 3 pending, the row is updated to 2 and FrmMensaje shows "RESTO
                        // 2.0". With 0.5 pending, the excess message is shown instead.
                        if (plAutoSinTRZ) {
                            if (pcArticulo.trim().equals("")) {
                                pdCanTOT = 0;
                                cQuery = "SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = ? AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPress);
                                Cursor rdr2 = db.rawQuery(cQuery, new String[]{cArt});

                                if (rdr2.moveToFirst()) {
                                    do {
                                        pcArticulo = cArt;
                                        piPress = iPress;
                                        plBarras=true;
                                        pdCanTOT = rdr2.getFloat(4);
                                        pdUndTOT = rdr2.getFloat(3);
                                        lSinTrz = true;
                                    } while (rdr2.moveToNext());
                                }
                                rdr2.close();

                                if (!pcArticulo.trim().equals("")) {
                                    if (1 == pdCanTOT) {
                                        gestorXMA.BorrarNOpendientes(pcArticulo,piPress);
                                        for (int i = 0; i < lista_xma.size(); i++) {
                                            String cCodArt = adapter.getArticulo(i);
                                            int iPres = adapter.getPress(i);
                                            if (pcArticulo.trim().equals(cCodArt.trim()) && piPress == iPres) {
                                                lista_xma.remove(i);
                                                if (lista_xma.size() > 0) {
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    if (plSinPeparar) {
                                                        Salida("PREPARADO");
                                                    } else {
                                                        Salida("OK");
                                                    }
                                                }
                                            }
                                        }
                                    } else if (1 < pdCanTOT) {
                                        // Writes the reduced quantity back with piDeciCan
                                        // decimals, then copies it into the matching adapter row
                                        // so the list shows the new remainder before FrmMensaje
                                        // opens.
                                        float dCan = pdCanTOT - 1;
                                        SQL = "UPDATE TmpXma2 SET fdXmaCan = " + MdShared.FloatToString(dCan, piDeciCan) + " WHERE TmpXma2.fcXmaCodigo = ?  AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", piPress);
                                        db.execSQL(SQL, new Object[]{pcArticulo});
                                        int iPosicion=0;
                                        for (int i = 0; i < lista_xma.size(); i++) {
                                            String cCodArt = adapter.getArticulo(i);
                                            int iPres = adapter.getPress(i);
                                            if (pcArticulo.trim().equals(cCodArt.trim()) && piPress == iPres) {
                                                adapter.setCan(i, dCan);
                                                iPosicion = i;
                                                if (lista_xma.size() > 0) {
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    if (plSinPeparar) {
                                                        Salida("PREPARADO");
                                                    } else {
                                                        Salida("OK");
                                                    }
                                                }
                                            }
                                        }

                                        // Started for a result with request 1; confirming it
                                        // removes the row at iPosicion through onActivityResult,
                                        // which is the last matching index found above, or 0 if
                                        // none matched.
                                        Intent ii = new Intent(getActivity(), FrmMensaje.class);
                                        ii.putExtra("titulo", "AVISO");
                                        ii.putExtra("tv1", "RESTO " + dCan);
                                        ii.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                                        ii.putExtra("tv3", gestorART.leeDescripcion(cArt,iPress));
                                        ii.putExtra("Ventana", "FrmXm-Mas");
                                        ii.putExtra("Codigo",cArt);
                                        ii.putExtra("prese",iPress);
                                        ii.putExtra("posicion",iPosicion);

                                        startActivityForResult(ii, piFrmMensajeMas);
                                    } else {
                                        // Reached when the pending TmpXma2 quantity is below one
                                        // unit. Only a message is shown; the row and the
                                        // quantities stay as they are.
                                        Intent i = new Intent(getActivity(), FrmMensaje.class);
                                        i.putExtra("titulo", "AVISO");
                                        i.putExtra("tv1", "Cantidad leida superior a vendida");
                                        i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                                        i.putExtra("tv3", gestorART.leeDescripcion(cArt,iPress));
                                        i.putExtra("Ventana", "FrmXm");
                                        startActivity(i);
                                        etEAN.requestFocus();
                                    }
                                }
                            }
                        }

                        // Empty pcArticulo means neither table had a pending line, so the alarm
                        // plays and FrmMensaje explains. Otherwise gestorONE.Acerado() runs, and
                        // DialogoTRZ opens only when the line came from TmpXma, since lSinTrz
                        // marks a TmpXma2 line already handled above.
                        if (pcArticulo.trim().equals("")) {
                            Alarma.start();
                            Intent i = new Intent(getActivity(), FrmMensaje.class);
                            i.putExtra("titulo", "AVISO");
                            i.putExtra("tv1", "Codigo no pendiente de validar");
                            i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                            i.putExtra("tv3", gestorART.leeDescripcion(cArt,iPress));
                            i.putExtra("Ventana", "FrmXm");
                            startActivity(i);
                            Toast.makeText(getActivity(),"Codigo no pendiente de validar", Toast.LENGTH_LONG).show();
                            etEAN.requestFocus();
                        } else {
                            gestorONE.Acerado();
                            if (!lSinTrz) {
                                DialogoTRZ();
                            }
                        }

                    } else {

                        Alarma.start();

                        Toast.makeText(getActivity(),"Artículo inexistente", Toast.LENGTH_LONG).show();
                        etEAN.requestFocus();
                    }
                }
            } else {
                Alarma.start();
                Toast.makeText(getActivity(),"Artículo inexistente", Toast.LENGTH_LONG).show();
                etEAN.requestFocus();
            }

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"LeeBarras() " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows DialogoBarras for a barcode that maps to several articles. It gets the database, the
     * padded code and oAgente.getcVarWS(), and the chosen article comes back through setDevolver.
     */
    private void EligeDialogoBarras(String cBarras) {
        try
        {
            plTesteandoEAN=true;

            BarrDialogo = new DialogoBarras();
            BarrDialogo.mListener = (DialogoBarras.onSubmitListener) this;
            BarrDialogo.setCancelable(false);
            BarrDialogo.db = db;
            BarrDialogo.pcBarras = cBarras;
            BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
            BarrDialogo.show(getFragmentManager(), "");

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"EligeDialogoBarras() " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setDevolver(String cResp, String cArt, String cPress) {

        String cQuery;
        boolean lSinTrz = false;
        try
        {
            plTesteandoEAN=false;
            if (cResp.trim().equals("Y")) {
                if (!cArt.trim().equals("")){
                    int iPress = StringToInteger(cPress);

                    if (leeArt(cArt,String.format(Locale.getDefault(), "%03d", iPress))) {
                        cQuery = "SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = ? AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPress);
                        Cursor rdr1 = db.rawQuery(cQuery, new String[]{cArt});

                        if (rdr1.moveToFirst()) {
                            do {
                                pcArticulo = cArt;
                                piPress = iPress;
                                plBarras=true;
                                pdCanTOT = rdr1.getFloat(4);
                                pdUndTOT = rdr1.getFloat(3);

                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();

                        // Same TmpXma2 fallback as LeeBarras. Here pdCanTOT is not zeroed first,
                        // but if no row matches, pcArticulo stays empty and no decrement happens,
                        // so the old value is not used.
                        if (plAutoSinTRZ) {
                            if (pcArticulo.trim().equals("")) {
                                cQuery = "SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = ? AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPress);
                                Cursor rdr2 = db.rawQuery(cQuery, new String[]{cArt});

                                if (rdr2.moveToFirst()) {
                                    do {
                                        pcArticulo = cArt;
                                        piPress = iPress;
                                        plBarras=true;
                                        pdCanTOT = rdr2.getFloat(4);
                                        pdUndTOT = rdr2.getFloat(3);
                                        lSinTrz = true;
                                    } while (rdr2.moveToNext());
                                }
                                rdr2.close();

                                if (!pcArticulo.trim().equals("")) {
                                    if (1 == pdCanTOT) {
                                        gestorXMA.BorrarNOpendientes(pcArticulo,piPress);
                                        for (int i = 0; i < lista_xma.size(); i++) {
                                            String cCodArt = adapter.getArticulo(i);
                                            int iPres = adapter.getPress(i);
                                            if (pcArticulo.trim().equals(cCodArt.trim()) && piPress == iPres) {
                                                lista_xma.remove(i);
                                                if (lista_xma.size() > 0) {
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    if (plSinPeparar) {
                                                        Salida("PREPARADO");
                                                    } else {
                                                        Salida("OK");
                                                    }
                                                }
                                            }
                                        }
                                    } else if (1 < pdCanTOT) {

                                        float dCan = pdCanTOT - 1;
                                        cQuery = "UPDATE TmpXma2 SET fdXmaCan = " + MdShared.FloatToString(dCan, piDeciCan) + " WHERE TmpXma2.fcXmaCodigo = ?  AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", piPress);
                                        db.execSQL(cQuery, new Object[]{pcArticulo});
                                        for (int i = 0; i < lista_xma.size(); i++) {
                                            String cCodArt = adapter.getArticulo(i);
                                            int iPres = adapter.getPress(i);
                                            if (pcArticulo.trim().equals(cCodArt.trim()) && piPress == iPres) {
                                                adapter.setCan(i, dCan);
                                                if (lista_xma.size() > 0) {
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    if (plSinPeparar) {
                                                        Salida("PREPARADO");
                                                    } else {
                                                        Salida("OK");
                                                    }
                                                }
                                            }
                                        }

                                    } else {
                                        Intent i = new Intent(getActivity(), FrmMensaje.class);
                                        i.putExtra("titulo", "AVISO");
                                        i.putExtra("tv1", "Cantidad leida superior a vendida");
                                        i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                                        i.putExtra("tv3", gestorART.leeDescripcion(cArt,iPress));
                                        i.putExtra("Ventana", "FrmXm");
                                        startActivity(i);
                                        etEAN.requestFocus();
                                    }
                                }
                            }
                        }

                        if (pcArticulo.trim().equals("")) {
                            Alarma.start();
                            Intent i = new Intent(getActivity(), FrmMensaje.class);
                            i.putExtra("titulo", "AVISO");
                            i.putExtra("tv1", "Codigo no pendiente de validar");
                            i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                            i.putExtra("tv3", gestorART.leeDescripcion(cArt,iPress));
                            startActivity(i);
                            Toast.makeText(getActivity(),"Codigo no pendiente de validar", Toast.LENGTH_LONG).show();
                            etEAN.requestFocus();
                        } else {
                            gestorONE.Acerado();
                            if (!lSinTrz) {
                                DialogoTRZ();
                            }
                        }
                    } else {
                        Alarma.start();
                        Toast.makeText(getActivity(),"Artículo inexistente", Toast.LENGTH_LONG).show();
                        etEAN.requestFocus();
                    }
                } else {
                    etEAN.requestFocus();
                }
            } else {
                etEAN.requestFocus();
            }

            // The dialog is closed only after the list and database changes above, so any
            // FrmMensaje started here opens while the barcode dialog is still up.
            BarrDialogo.dismiss();

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"setDevolver() " + exp.getMessage(),Toast.LENGTH_LONG).show();
            BarrDialogo.dismiss();
        }
    }

    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE) {

        String cQuery;

        try
        {
            plYaListView = false;
            plPulsaLV = false;

            // TRZDialogo must be non-null here; if it is null, the call throws and the catch shows
            // "Error Fin DialogoTRZ" without validating the line.
            TRZDialogo.dismiss();
            TRZDialogo = null;

            if (arg.trim().equals("Cancelar")) {

                cQuery = "SELECT * FROM TmpONE";
                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        rdr.getString(4);

                    } while (rdr.moveToNext());
                }
                rdr.close();

                ValidaLinea();

            } else if (arg.trim().equals("Completado")) {

                gestorTRASLin.PreparadoTRZ(piShRecarga,pcArticulo,piPress);

                ValidaLinea();
            }

        } catch (Exception exp) {
            if (TRZDialogo != null) {
                TRZDialogo.dismiss();
            }
            Aviso("Error Fin DialogoTRZ");
        }
    }

    /**
     * Before showing the lot dialog, sums column 11 of every TmpONE row. When the excess option
     * for the current mode is on and there is exactly one row above pdCanTOT, the alarm sounds and
     * the dialog is not shown. For example, with pdCanTOT 5, one row of 6 is blocked, while two
     * rows adding up to 6 still open the dialog.
     */
    private void DialogoTRZ() {
        String cQuery;
        int iNum=0;
        boolean lContinua=true;

        try {

            cQuery = "SELECT * FROM TmpONE";
            float dCANSUM = 0;
            Cursor rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {

                    rdr.getString(4);
                    float dCAN = rdr.getFloat(11);
                    dCANSUM = dCANSUM + dCAN;
                    iNum = iNum + 1;

                } while (rdr.moveToNext());
            }
            rdr.close();

            if ((plEANExce && piShRecarga==0) || (plEANExceRec && piShRecarga!=0)) {
                if (pdCanTOT   - dCANSUM != 0) {
                    if (dCANSUM > pdCanTOT) {
                        if (iNum==1) {
                            Alarma.start();

                            Toast.makeText(getActivity(),"Cantidad excedida", Toast.LENGTH_LONG).show();
                            lContinua=false;
                        }
                    }
                }
            }

            if (lContinua) {
                // The dialog receives the current line, the shared database, the gestores and the
                // general settings through public fields. plRecarga is set only when piShRecarga
                // is nonzero, so in order mode it keeps the dialog's own default.
                TRZDialogo = new DialogoTRZ();
                TRZDialogo.mListener = (DialogoTRZ.onSubmitListener) this;
                TRZDialogo.setCancelable(false);
                TRZDialogo.pcArticulo = pcArticulo;
                TRZDialogo.piPress = piPress;
                TRZDialogo.db = db;
                TRZDialogo.piDeciCan = piDeciCan;
                TRZDialogo.pcGenTRZObli = oGeneral.getTrzObli();
                TRZDialogo.pcGenTRZPide = oGeneral.getTrzPedi();
                TRZDialogo.pcGenFUN = oGeneral.getFun();
                TRZDialogo.oTmpONE = oTmpONE;
                TRZDialogo.pdCANTOT = pdCanTOT;
                TRZDialogo.pdUNDTOT = pdUndTOT;
                TRZDialogo.pcUsuVAR = pcUsuVAR;
                TRZDialogo.plXM = true;
                TRZDialogo.plEANExce = plEANExce;
                TRZDialogo.plEANExceRec = plEANExceRec;
                TRZDialogo.gestorXML = gestorXML;
                TRZDialogo.gestorALMATRZ = gestorALMATRZ;
                TRZDialogo.pcUsuExiControl = pcUsuExiControl;
                TRZDialogo.oGeneral = oGeneral;
                TRZDialogo.plTRZLista = plTRZLista;
                TRZDialogo.plPulsaLV = plPulsaLV;
                // Takes the single character at index 30 of the agent's VAR string as the dialog's
                // pcLoteAnt; a shorter string throws into the catch and the dialog is not shown.
                TRZDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
                if (piShRecarga!=0) {
                    TRZDialogo.plRecarga=true;
                }

                TRZDialogo.show(getFragmentManager(), "");
            }

            pcUltLote="";

        } catch (Exception exp) {
            pcUltLote="";
            Aviso("Error DialogoTRZ");
        }
    }

    /**
     * Shows a modal message and blocks the caller by running a nested Looper.loop on the current
     * thread. A button posts to handler, whose callback throws and unwinds the loop into the catch
     * below. Only a yes/no call replaces handler; otherwise the buttons post to whatever handler
     * the field already holds.
     */
    public void DialogoAviso(String cTitu, final String cMensaje, String cMensaje2, boolean lYesNo) {
        if (customDialog != null) {
            customDialog.dismiss();
        }
        try {

            // The callback throws on purpose, so that sending any message to this handler ends the
            // nested loop started after show().
            if (lYesNo) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message arg0) {
                        throw new RuntimeException(); // cierre del looper
                    }
                });
            }

            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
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

            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                 public void onClick(View view) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btOK = (Button) customDialog.findViewById(R.id.btAceptar);
            btOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });


            // Control stays here until a button's message reaches the handler; the
            // RuntimeException it throws is caught below and the dialog is dismissed.
            customDialog.show();
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
                customDialog.dismiss();
            }

        } catch (Exception exp) {
            customDialog.dismiss();
            Toast.makeText(getActivity(),"Error DialogoAviso", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {

        String cQuery,cArt;
        int iPress;
        boolean lSinTrz = false;

        try
        {
            plTesteandoEAN=false;

            pcArticulo = "";
            // pcArticulo was cleared just above, so an empty value after both lookups means no
            // pending line matched.
            if (arg.trim().equals("LeeBarras")) {

                cArt = oTmpONE.getCodArt();
                iPress = oTmpONE.getPress();
                if (leeArt(cArt,String.format(Locale.getDefault(), "%03d", iPress))) {
                    cQuery = "SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = ? AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPress);
                    Cursor rdr1 = db.rawQuery(cQuery, new String[]{cArt});

                    if (rdr1.moveToFirst()) {
                        do {
                            pcArticulo = cArt;
                            piPress = iPress;
                            pcAgruBarras = oTmpONE.getAgru();
                            plBarras=true;
                            pdCanTOT = rdr1.getFloat(4);
                            pdUndTOT = rdr1.getFloat(3);
                            lSinTrz = false;
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();

                    // Auto-mode fallback, reduced by the amount read. Reading 5 with 5 pending
                    // removes the row. Reading 2 with 5 pending writes 3 and shows "RESTO 3.0" for
                    // request 1. Reading 6 with 5 pending shows "Cantidad leida (6.0) superior a
                    // vendida (5.0)" for request 2.
                    if (plAutoSinTRZ) {
                        if (pcArticulo.trim().equals("")) {
                            cQuery = "SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = ? AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPress);
                            Cursor rdr2 = db.rawQuery(cQuery, new String[]{cArt});

                            if (rdr2.moveToFirst()) {
                                do {
                                    pcArticulo = cArt;
                                    piPress = iPress;
                                    plBarras=true;
                                    pdCanTOT = rdr2.getFloat(4);
                                    pdUndTOT = rdr2.getFloat(3);
                                    lSinTrz = true;
                                } while (rdr2.moveToNext());
                            }
                            rdr2.close();

                            if (!pcArticulo.trim().equals("")) {
                                // Exact float equality: the row is removed only when the read
                                // amount and the stored TmpXma2 quantity are identical values.
                                if (oTmpONE.getCan() == pdCanTOT) {
                                    gestorXMA.BorrarNOpendientes(pcArticulo,piPress);
                                    for (int i = 0; i < lista_xma.size(); i++) {
                                        String cCodArt = adapter.getArticulo(i);
                                        int iPres = adapter.getPress(i);
                                        if (pcArticulo.trim().equals(cCodArt.trim()) && piPress == iPres) {
                                            lista_xma.remove(i);
                                            if (lista_xma.size() > 0) {
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                if (plSinPeparar) {
                                                    Salida("PREPARADO");
                                                } else {
                                                    Salida("OK");
                                                }
                                            }
                                        }
                                    }
                                } else if (oTmpONE.getCan() < pdCanTOT) {
                                    // The new remainder is written to TmpXma2 and the adapter, and
                                    // FrmMensaje is started for each matching row while the list
                                    // is still non-empty; confirming it removes the row at
                                    // iPosicion.
                                    float dCan = pdCanTOT - oTmpONE.getCan();
                                    cQuery = "UPDATE TmpXma2 SET fdXmaCan = " + MdShared.FloatToString(dCan, piDeciCan) + " WHERE TmpXma2.fcXmaCodigo = ?  AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", piPress);
                                    db.execSQL(cQuery, new Object[]{pcArticulo});
                                    int iPosicion=0;
                                    for (int i = 0; i < lista_xma.size(); i++) {
                                        String cCodArt = adapter.getArticulo(i);
                                        int iPres = adapter.getPress(i);
                                        if (pcArticulo.trim().equals(cCodArt.trim()) && piPress == iPres) {
                                            adapter.setCan(i, dCan);
                                            iPosicion = i;
                                            if (lista_xma.size() > 0) {
                                                adapter.notifyDataSetChanged();
                                                Intent ii = new Intent(getActivity(), FrmMensaje.class);
                                                ii.putExtra("titulo", "AVISO");
                                                ii.putExtra("tv1", "RESTO " + dCan);
                                                ii.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                                                ii.putExtra("tv3", gestorART.leeDescripcion(cArt,iPress));
                                                ii.putExtra("Ventana", "FrmXm-Mas");
                                                ii.putExtra("Codigo",cArt);
                                                ii.putExtra("prese",iPress);
                                                ii.putExtra("posicion",iPosicion);

                                                startActivityForResult(ii, piFrmMensajeMas);

                                            } else {
                                                if (plSinPeparar) {
                                                    Salida("PREPARADO");
                                                } else {
                                                    Salida("OK");
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    // Started for result code 2; when confirmed, onActivityResult
                                    // removes the TmpXma2 entries and the matching row. The EAN
                                    // dialog is closed here and again below, because this path
                                    // does not return early.
                                    Intent i = new Intent(getActivity(), FrmMensaje.class);
                                    i.putExtra("titulo", "AVISO");
                                    i.putExtra("tv1", "Cantidad leida (" + oTmpONE.getCan() + ") superior a vendida (" + pdCanTOT + ")");
                                    i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                                    i.putExtra("tv3", gestorART.leeDescripcion(cArt,iPress));
                                    i.putExtra("Codigo",cArt);
                                    i.putExtra("prese",iPress);
                                    i.putExtra("Ventana", "FrmXm-Menos");
                                    startActivityForResult(i,piFrmMensajeMenos);
                                    etEAN.requestFocus();
                                    EANDialogo.dismiss();
                                }
                            }
                        }
                    }

                    if (pcArticulo.trim().equals("")) {
                        Alarma.start();
                        Intent i = new Intent(getActivity(), FrmMensaje.class);
                        i.putExtra("titulo", "AVISO");
                        i.putExtra("tv1", "Codigo no pendiente de validar");
                        i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                        i.putExtra("tv3", gestorART.leeDescripcion(cArt,iPress));
                        startActivity(i);
                        Toast.makeText(getActivity(),"Codigo no pendiente de validar", Toast.LENGTH_LONG).show();
                        etEAN.requestFocus();
                        EANDialogo.dismiss();
                        return;
                    } else {
                        EANDialogo.dismiss();
                        if (!lSinTrz) {
                            DialogoTRZ();
                        }
                    }

                } else {
                    Alarma.start();
                    Toast.makeText(getActivity(),"Artículo inexistente", Toast.LENGTH_LONG).show();
                    etEAN.requestFocus();
                    EANDialogo.dismiss();
                    return;
                }
            } else if (arg.trim().equals("Maximo")) {
                // These answers change nothing; they close the dialog and return focus to the
                // entry.
                etEAN.requestFocus();
                EANDialogo.dismiss();
                return;
            } else if (arg.trim().equals("Cancelar")) {
                etEAN.requestFocus();
                EANDialogo.dismiss();
                return;
            }

        } catch (Exception exp) {
            EANDialogo.dismiss();
            Toast.makeText(getActivity(),"Error fin DialogoEAN", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Opens DialogoEAN for reads longer than 15 characters. The full read, the TmpONE gestor and
     * the traceability settings are passed in, plExistTRZ is set to true and plRecoTrz to false;
     * the decoded article comes back through the three-argument setOnSubmitListener.
     */
    private void DialogoEAN(String cLeido){
        try
        {
            plTesteandoEAN=true;

            EANDialogo = new DialogoEAN();
            EANDialogo.mListener = (DialogoEAN.onSubmitListener) this;
            EANDialogo.setCancelable(false);
            EANDialogo.pcLeido = cLeido;
            EANDialogo.pcYaArticulo = "";
            EANDialogo.piYaPress = 0;
            EANDialogo.db = db;
            EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
            EANDialogo.piDeciCan = oGeneral.getDeciCan();
            EANDialogo.gestorONE = gestorONE;
            EANDialogo.plRecoTrz = false;
            EANDialogo.plEANExce = plEANExce;
            EANDialogo.plEANExceRec = plEANExceRec;
            EANDialogo.gestorXML = gestorXML;
            EANDialogo.gestorALMATRZ = gestorALMATRZ;
            EANDialogo.pcUsuExiControl = pcUsuExiControl;
            EANDialogo.plExistTRZ = true;
            EANDialogo.oGeneral = oGeneral;
            EANDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31 );
            EANDialogo.gestorArt = gestorART;
            if (piShRecarga!=0) {
                EANDialogo.plRecarga=true;
            }


            EANDialogo.show(getFragmentManager(), "");
        } catch (Exception exp) {
           Toast.makeText(getActivity(),"Error DialogoEAN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds lista_xma from TmpXma joined to Articulos, with the default image from ARTIMG. Rows
     * without an Articulos match are left out. When the TmpXma2 preference for the current mode is
     * on, CargaNOPendiente appends those rows, and then a new adapter replaces the old one.
     */
    private void CargaPendiente(){
        Exception exc;
        String cOrden="";
        String cQuery="", cDesArt, cResArt, cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm;

        // The sort is chosen only in reload mode, from piOrdenRec. For example, 3 sorts by family,
        // subfamily, code and presentation, and 0 or any value outside 1 to 6 falls back to the
        // line index fiXma_Ind.
        if (piShRecarga != 0) {
            try {
                if (piOrdenRec == 1) {
                    cOrden = " ORDER BY B.fcXmaCodigo ,B.fiXmaPres";
                } else if (piOrdenRec == 2) {
                    cOrden = " ORDER BY A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";
                } else if (piOrdenRec == 3) {
                    cOrden = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese  ";
                } else if (piOrdenRec == 4) {
                    cOrden = " ORDER BY A.fiArtDiv , A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";
                } else if (piOrdenRec == 5) {
                    cOrden = " ORDER BY  B.fiXma_Ind";
                } else if (piOrdenRec == 6) {
                    cOrden = " ORDER BY A.fiArtSecc, A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres  ";
                } else {
                    cOrden = " ORDER BY  B.fiXma_Ind";
                }
            } catch (Exception exp) {
                exc = exp;
                Aviso(exc.getMessage());
                return;
            }
        }

        try {
            // Three query shapes. Order mode with the "Ordtrz" preference sorts by family. Reload
            // mode adds fiArtSecc and uses cOrden, and it wins over "Ordtrz". Plain order mode
            // sorts by article code and presentation. plPeso adds the type "2" condition to each.
            if (plOrdTrz && piShRecarga==0) {
                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                if (plPeso) {
                    cQuery = cQuery + " WHERE TRIM(A.fcArtTipArt) = '2'";
                }
                cQuery = cQuery + " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese ";
            } else if (piShRecarga != 0) {
                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img , A.fiArtSecc FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                if (plPeso) {
                    cQuery = cQuery + " WHERE TRIM(A.fcArtTipArt) = '2' ";
                }
                cQuery = cQuery +  cOrden;
            } else {
                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                if (plPeso) {
                    cQuery = cQuery + " WHERE TRIM(A.fcArtTipArt) = '2' ";
                }
                cQuery = cQuery + " ORDER BY A.fcArtCodigo, A.fiArtPrese";
            }

            // Column positions are fixed by the select list: 3 index, 4 code, 5 presentation, 6
            // units, 7 quantity, 9 to 13 multiplier and unit factors, 14 to 18 grouping codes, 19
            // image file. The TmpXma constructor below depends on that order.
            crXM = db.rawQuery(cQuery, null);

            lista_xma.clear();

            if (crXM.moveToFirst()) {
                do {
                    cDesArt = crXM.getString(0);
                    cResArt = crXM.getString(1);
                    cNomAlm = NombreAgru(crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    cNomBas = NombreAgru(crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    cNomLog = NombreAgru(crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    cNomCom = NombreAgru(crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    cNomCsm = NombreAgru(crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    oTmpXma = new TmpXma(crXM.getInt(3), crXM.getString(4), crXM.getInt(5),
                            cDesArt, cResArt, crXM.getString(2),
                            crXM.getFloat(7), crXM.getFloat(6), piDeciCan,
                            crXM.getString(19), crXM.getFloat(9), crXM.getFloat(10),
                            crXM.getFloat(11), crXM.getFloat(12), crXM.getFloat(13),
                            cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,1
                            );
                    lista_xma.add(oTmpXma);

                } while (crXM.moveToNext());
            }
            crXM.close();

            // CargaNOPendiente adds to lista_xma without clearing it, so TmpXma2 rows always
            // follow the TmpXma rows in the list.
            if ((plLinSinTRZ && piShRecarga==0) || (plLinSinTRZRec && piShRecarga!=0)) {
                CargaNOPendiente();
            }

            // plSinPreparar overrides plPreparadas, so with both set the colour is 0.
            int iColorEntrada = 0;
            if (plPreparadas) {
                iColorEntrada =1;
            }
            if (plSinPreparar) {
                iColorEntrada =0;
            }

            // A new adapter is created on every load, so code holding the old adapter must read
            // from the field afterwards; the tap handlers do this by taking the adapter from the
            // AdapterView.
            adapter = new LinXmAdapter(this.getActivity(), lista_xma, plSimple, iColorEntrada);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(piPosition, piOffset);
            OcultaTeclado();

        } catch (Exception exp) {
            exc = exp;
            Aviso(exc.getMessage());
        }

    }

    /**
     * Search version of CargaPendiente. The same three query shapes get a filter matching the text
     * anywhere in the description or the code, and TmpXma2 rows are appended under the same
     * preference test.
     */
    private void CargaPendienteBus(String cTxtBuscar){
        Exception exc;
        String cOrden="";
        String cQuery="", cDesArt, cResArt, cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm;

        if (piShRecarga != 0) {
            try {
                if (piOrdenRec == 1) {
                    cOrden = " ORDER BY B.fcXmaCodigo ,B.fiXmaPres";
                } else if (piOrdenRec == 2) {
                    cOrden = " ORDER BY A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";
                } else if (piOrdenRec == 3) {
                    cOrden = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese  ";
                } else if (piOrdenRec == 4) {
                    cOrden = " ORDER BY A.fiArtDiv , A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";
                } else if (piOrdenRec == 5) {
                    cOrden = " ORDER BY  B.fiXma_Ind";
                } else if (piOrdenRec == 6) {
                    cOrden = " ORDER BY A.fiArtSecc, A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres  ";
                } else {
                    cOrden = " ORDER BY  B.fiXma_Ind";
                }
            } catch (Exception exp) {
                exc = exp;
                Aviso(exc.getMessage());
                return;
            }
        }

        try {
            // Comillas escapadas para el literal SQL
            cTxtBuscar = cTxtBuscar.replace("'", "''");
            // The weight filter plPeso is not applied in these search queries, unlike in
            // CargaPendiente, and the keyboard is left as it is.
            if (plOrdTrz && piShRecarga==0) {
                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                        " WHERE ( (LOWER(A.fcArtDes) like '%" + cTxtBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + cTxtBuscar.toUpperCase() + "%') or "  +
                        "(LOWER(A.fcArtCodigo) like '%" + cTxtBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + cTxtBuscar.toUpperCase() + "%') ) "  +
                        "ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese ";
            } else if (piShRecarga != 0) {
                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img , A.fiArtSecc FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                        " WHERE ( (LOWER(A.fcArtDes) like '%" + cTxtBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + cTxtBuscar.toUpperCase() + "%') or "  +
                        "(LOWER(A.fcArtCodigo) like '%" + cTxtBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + cTxtBuscar.toUpperCase() + "%') ) " +  cOrden;
            } else {
                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                        "WHERE ( (LOWER(A.fcArtDes) like '%" + cTxtBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + cTxtBuscar.toUpperCase() + "%') or "  +
                        "(LOWER(A.fcArtCodigo) like '%" + cTxtBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + cTxtBuscar.toUpperCase() + "%') ) " +
                        "ORDER BY A.fcArtCodigo, A.fiArtPrese";
            }

            crXM = db.rawQuery(cQuery, null);

            lista_xma.clear();

            if (crXM.moveToFirst()) {
                do {
                    cDesArt = crXM.getString(0);
                    cResArt = crXM.getString(1);
                    cNomAlm = NombreAgru(crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    cNomBas = NombreAgru(crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    cNomLog = NombreAgru(crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    cNomCom = NombreAgru(crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    cNomCsm = NombreAgru(crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    oTmpXma = new TmpXma(crXM.getInt(3), crXM.getString(4), crXM.getInt(5),
                            cDesArt, cResArt, crXM.getString(2),
                            crXM.getFloat(7), crXM.getFloat(6), piDeciCan,
                            crXM.getString(19), crXM.getFloat(9), crXM.getFloat(10),
                            crXM.getFloat(11), crXM.getFloat(12), crXM.getFloat(13),
                            cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,1
                    );
                    lista_xma.add(oTmpXma);

                } while (crXM.moveToNext());
            }
            crXM.close();

            if ((plLinSinTRZ && piShRecarga==0) || (plLinSinTRZRec && piShRecarga!=0)) {
                CargaNOPendiente();
            }

            int iColorEntrada = 0;
            if (plPreparadas) {
                iColorEntrada =1;
            }
            if (plSinPreparar) {
                iColorEntrada =0;
            }

            adapter = new LinXmAdapter(this.getActivity(), lista_xma, plSimple, iColorEntrada);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(piPosition, piOffset);


        } catch (Exception exp) {
            exc = exp;
            Aviso(exc.getMessage());
        }

    }

    /**
     * Returns the name of a unit grouping. The article's own code is used, or the general default
     * when the article's is 0; when both are 0, cNomDef is returned without a query. For example,
     * iAgru 0 and iAgruGen 4 looks up code 4, and if no row exists "Und.Alm" is returned. If
     * several rows match, the last one wins.
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {
        String cQ="";
        String cRes=cNomDef;

        if (iAgru != 0 || iAgruGen!=0) {
            try {
                if (iAgru == 0) iAgru = iAgruGen;
                cQ = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iAgru;
                Cursor rdr1 = db.rawQuery(cQ, null);

                if (rdr1.moveToFirst()) {
                    do {
                        cRes=rdr1.getString(0);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
            } catch (Exception exp) {
                Toast.makeText(getActivity(),"Error NombreAgru", Toast.LENGTH_LONG).show();
            }
        }
        return cRes;
    }

    /**
     * Applies the lots gathered in TmpONE to the current TmpXma line. Each TmpONE row becomes a
     * TmpXml row or updates an existing one. The line is closed when nothing is left or rewritten
     * with the remainder, and then the list is reloaded or the screen exits.
     */
    private void ValidaLinea() {


        String cQuery;
        float dCan, dUnd, dSin, dCanSUM = 0, dUndSUM = 0, dSinSUM = 0;
        float dCanNueva, dUndNueva, dSinNueva;
        int iNum, iInd;
        String cComm1;

        try
        {
            // When the line is not found in TmpXma, the TmpONE rows are not applied, but the
            // recovery cleanup and the reload below still run.
            oTmpXma = gestorXMA.Lee(pcArticulo,piPress);

            if (oTmpXma != null) {

                cQuery = "SELECT * FROM TmpONE";
                Cursor rdr = db.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {

                        // Quantity and remainder are rounded to piDeciCan decimals and units to
                        // whole numbers before summing, so the final comparison with the line uses
                        // the same rounding.
                        dCan = MdShared.Redondea(rdr.getFloat(11), piDeciCan);
                        dUnd = MdShared.Redondea(rdr.getInt(12), 0);
                        dSin = MdShared.Redondea(rdr.getFloat(13), piDeciCan);

                        dCanSUM = dCanSUM + dCan;
                        dUndSUM = dUndSUM + dUnd;
                        dSinSUM = dSinSUM + dSin;

                        // One TmpXml row per lot. A lot not yet present is inserted with the next
                        // line number and ID from gestorXML, and the lot and four date strings are
                        // bound from TmpONE columns 4 to 8. A lot already present is rewritten
                        // through ReGrabaXmlTrz.
                        if (!gestorXML.HayLote(pcArticulo,piPress,rdr.getString(4))) {
                            iNum = gestorXML.NumLineaXml(pcArticulo,piPress);
                            iInd = gestorXML.siguienteID();
                            cComm1 = "INSERT INTO TmpXml(fiXml_Ind, fcXmlCodigo, fiXmlPres, fiXmlNum, fdXmlUnd, fdXmlCan, fcXmlLote, fcXmlFecCad, fcXmlFecCon, fcXmlFecEnv, fcXmlFecFab, fdXmlSin) VALUES (" +
                                    String.format(Locale.getDefault(), "%d", iInd) + ", ?," +
                                    piPress + "," +
                                    iNum + "," +
                                    MdShared.FloatToString(dUnd, 0) + "," +
                                    MdShared.FloatToString(dCan, piDeciCan) + ",?,?,?,?,?," +
                                    MdShared.FloatToString(dSin, piDeciCan) + ")";

                            db.execSQL(cComm1, new Object[]{pcArticulo, rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});
                        } else {

                            gestorXML.ReGrabaXmlTrz(pcArticulo,piPress,dUnd,dCan,rdr.getString(4),dSin,piDeciCan);
                        }

                    } while (rdr.moveToNext());
                }
                rdr.close();

                // Remainders are line value minus lot sums. For example, a line of 10 with lots of
                // 4 and 6 leaves 0 and closes the line; a single lot of 4 leaves 6, which
                // ReGrabaXma writes back.
                dCanNueva = MdShared.Redondea(oTmpXma.getCan(), piDeciCan) - dCanSUM;
                dUndNueva = MdShared.Redondea(oTmpXma.getUnd(), 0) - dUndSUM;
                dSinNueva = MdShared.Redondea(oTmpXma.getCanSin(), piDeciCan) - dSinSUM;

                // A closed line in reload mode is first spread over the reload's traceability rows
                // by Barajea, before gestorXMA.AnulaXma runs, because Barajea reads the TmpXml
                // rows built above. The row then leaves the list if getItemPosition finds it.
                if (dCanNueva == 0) {

                    if (piShRecarga!=0) {
                        Barajea(pcArticulo,piPress);
                    }
                    gestorXMA.AnulaXma(pcArticulo,piPress);

                    if (plPreparaREC) {
                        gestorXMA.BorrarNOpendientes(pcArticulo,piPress);
                    }

                    // getItemPosition returns -1 when the row is absent, so the check keeps remove
                    // from being given a negative index.
                    int iPos = getItemPosition(pcArticulo,piPress);
                    if (iPos >= 0) {
                        lista_xma.remove(iPos);
                    }
                    if (lista_xma.size() >= 0) {
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    gestorXMA.ReGrabaXma(pcArticulo,piPress,dUndNueva,dCanNueva,dSinNueva,piDeciCan);
                }
            }

            // Once a line has been validated, the pending recovery copy is discarded through
            // AceraCopia and the recovery button is hidden.
            if (btRecupera.getVisibility() == View.VISIBLE) {

                gestorXML.AceraCopia();

                btRecupera.setVisibility(View.GONE);
            }

            // Whether TmpXma still has rows decides between reloading the list and leaving with
            // "OK" when lista_xma is empty as well.
            cQuery = "SELECT * FROM TmpXma";
            Cursor crW = db.rawQuery(cQuery, null);

            if (crW.moveToFirst()) {
                crW.close();
                if (plPreparaREC) {
                    CargaListadoRecargas();
                } else {
                    CargaPendiente();
                }
            } else {
                crW.close();
                if (lista_xma.size() > 0) {
                } else {
                    Salida("OK");
                }
            }


        } catch (Exception exp) {

            Aviso("ValidaLinea() " + exp.getMessage());
        }
    }

    /**
     * For each reload line of this article and presentation that is traceable, asks
     * gestorTRASLinTRZ.LineaTRZCompleta whether its lots are complete. If not, the missing amount
     * is taken from the TmpXml lots, written as new TrasLinTRZ rows and applied to lot stock.
     * Lines that cannot be fully covered are cancelled.
     */
    private void Barajea(String cArticulo, Integer iPress) {

        String cQuery, cCommand, cComm1, cComm2;
        float dCanDis, dCanSuma, dCan, dUnd, dUndSuma=0;
        int iNume, iNumTrz, iUnd;
        String cLote, cFeCad, cFeCon, cFeEnv, cFeFab;
        float dSumaCan = 0;
        boolean lNeg;
        int iLin;
        boolean lExit = false;

        try {
            Cursor rdr2;
            // Lines are processed by line number, so earlier reload lines take lots first.
            cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " AND TrasLin.fcTralArti = ? AND TrasLin.fiTralPress = " + String.format(Locale.getDefault(), "%03d", iPress) + " ORDER BY TrasLin.fiTralLin";
            rdr2 = db.rawQuery(cQuery, new String[]{cArticulo});

            if (rdr2.moveToFirst()) {
                do {

                    if (leeArt(rdr2.getString(0),String.format(Locale.getDefault(), "%03d", rdr2.getInt(1)))) {
                        // Only articles whose getTrz() is "1" get lot rows; leeArt loads
                        // oArticulo, which the following calls read.
                        if (oArticulo.getTrz().trim().equals("1")) {

                            dCan = rdr2.getFloat(2);
                            dUnd = rdr2.getFloat(3);
                            iUnd = (int) dUnd;
                            iLin = rdr2.getInt(4);
                            lNeg = false;

                            // The returned flag is false when the line still needs lots, and
                            // getdValor1 is the missing amount, which may be negative.
                            oByRef = gestorTRASLinTRZ.LineaTRZCompleta(piShRecarga, iLin, dCan, iUnd, rdr2.getFloat(5), oArticulo.getTipArt(), oArticulo.getMult(), oArticulo.getGEsUnd());

                            if (!oByRef.islValor1()) {
                                float dCanRestoTRZ = oByRef.getdValor1();
                                // barajear
                                cQuery = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());

                                dSumaCan = 0;
                                iNume = 0;
                                float dCan1 = dCanRestoTRZ;
                                // A negative remainder is handled as its absolute value, and the
                                // sign is put back on the written quantity and units. For example,
                                // -5 takes 3 and then 2 from the lots but writes -3 and -2.
                                if (dCanRestoTRZ < 0) {
                                    lNeg = true;
                                    dCan1 = dCanRestoTRZ * (-1);
                                }

                                Cursor rdr = db.rawQuery(cQuery, new String[]{oArticulo.getCodigo()});
                                if (rdr.moveToFirst()) {
                                    do {

                                        // Lots are taken in the order the TmpXml query returns
                                        // them until dSumaCan reaches the target. The next row
                                        // then sets lExit, which stops the loop.
                                        if (dSumaCan < dCan1) {

                                            dCanDis = rdr.getFloat(5);

                                            if (dCanDis > 0) {

                                                // Each lot gives the smaller of what it holds and
                                                // what is still missing. With a target of 5 and lots
                                                // holding 3 and 4, the first gives 3 and the second
                                                // gives 2.
                                                if (dCanDis > dCan1 - dSumaCan) {
                                                    dCanSuma = dCan1 - dSumaCan;
                                                } else {
                                                    dCanSuma = dCanDis;
                                                }

                                                iNume = gestorTRASLinTRZ.LineaNEXT(piShRecarga, iLin);
                                                cLote = rdr.getString(6);
                                                cFeCad = rdr.getString(7);
                                                cFeCon = rdr.getString(8);
                                                cFeEnv = rdr.getString(9);
                                                cFeFab = rdr.getString(10);
                                                iNumTrz = rdr.getInt(3);
                                                dUnd = rdr.getFloat(4);

                                                // Units are negated together with the quantity for
                                                // negative remainders.
                                                if (dCanRestoTRZ < 0) {
                                                    dUnd = dUnd * (-1);
                                                }

                                                float dCanGrabar = dCanSuma;
                                                if (lNeg) {
                                                    dCanGrabar = dCanGrabar * (-1);
                                                }

                                                cComm1 = "INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab) VALUES (";
                                                // fiTrzlNum is iNume, numbered after the rows the
                                                // line already has. fdTrzlSinMulti is always written
                                                // as 0.
                                                cComm2 = String.format(Locale.getDefault(), "%d", piShRecarga) + "," +
                                                        String.format(Locale.getDefault(), "%d", iLin) + "," +
                                                        String.format(Locale.getDefault(), "%d", iNume) + "," +
                                                        MdShared.FloatToString(dUnd, 0) + "," +
                                                        MdShared.FloatToString(0, 4) + "," +
                                                        MdShared.FloatToString(dCanGrabar, piDeciCan) + ",?,?,?,?,?)";

                                                cCommand = cComm1 + cComm2;
                                                db.execSQL(cCommand, new Object[]{cLote, cFeCad, cFeCon, cFeEnv, cFeFab});

                                                // Lot stock is updated only for non-empty lots,
                                                // always with the movement codes shown and the
                                                // signed quantity.
                                                if (oArticulo.getTrz().trim().equals("1")) {
                                                    if (!cLote.trim().equals("")) {
                                                        gestorALMATRZ.ActuAlmaTRZ(cArticulo,iPress,MdShared.LPAD(cLote,20),cFeCad,cFeCon,cFeEnv,cFeFab,dCanGrabar,dUndSuma,0,"R",0,0,0,"D","R",oGeneral.getDeciCan(),"0");
                                                    }
                                                }

                                                // An emptied lot row is deleted from TmpXml and a
                                                // partly used one keeps the rest. In the example,
                                                // the lot of 3 is deleted and the lot of 4 is left
                                                // with 2.
                                                if ((dCanDis - dCanSuma) == 0) {
                                                    cQuery = "DELETE FROM TmpXml WHERE fcXmlCodigo  = ?  AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " AND fiXmlNum = " + String.format(Locale.getDefault(), "%d", iNumTrz) + " AND fcXmlLote = ?";
                                                    db.execSQL(cQuery, new Object[]{oArticulo.getCodigo(), cLote});
                                                } else {
                                                    cQuery = "UPDATE TmpXml SET " + " fdXmlCan = " + MdShared.FloatToString(dCanDis - dCanSuma, piDeciCan) + " WHERE TmpXml.fcXmlCodigo = ?  AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " AND fiXmlNum = " + String.format(Locale.getDefault(), "%d", iNumTrz) + " AND fcXmlLote = ?";
                                                    db.execSQL(cQuery, new Object[]{oArticulo.getCodigo(), cLote});
                                                }
                                                dSumaCan = dSumaCan + dCanSuma;
                                            }
                                        } else {
                                            lExit = true;
                                        }

                                    } while (rdr.moveToNext() && !lExit);
                                }
                                rdr.close();
                                lExit = false;
                                // If the lots could not cover the target, for example only 4
                                // available against 5, the reload line's traceability rows and its
                                // lot movements are cancelled through the two gestores.
                                if (dSumaCan < dCan1) {
                                    gestorTRASLinTRZ.AnulaLinea(piShRecarga,iLin);
                                    gestorALMATRZ.AnuLinLotesTras(piShRecarga,"V",iLin,piDeciCan);
                                }
                            }
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();

        } catch (Exception exp) {
            // Errors are reported with the blocking AvisoYN, so the caller waits for an answer
            // before ValidaLinea goes on.
            AvisoYN("ERROR Barajeando", exp.getMessage(), getActivity() );
        }
    }

    /**
     * Opens the writable database through GestorBD. On failure it returns false after a toast, and
     * onCreateView then stops loading.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();

            return true;

        } catch (Exception excSQ) {
            Toast.makeText(getActivity()," AbrirBD() " + excSQ.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Every gestor shares the one db connection opened by AbrirBD, so closing db in Salida affects
     * all of them.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorONE = new GestorTmpONE(db);
            gestorXMA = new GestorTmpXma(db);
            gestorXML = new GestorTmpXml(db);
            gestorART = new GestorArt(db);
            gestorTRASLin = new GestorTrasLIN(db);
            gestorTRASLinTRZ = new GestorTrasLinTRZ(db);
            gestorALMATRZ = new GestorAlmacenTRZ(db);
            gestorAgente = new GestorAgente(db);

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"CargaGestores() " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Loads the general settings row. A null result counts as failure, because almost every later
     * step reads oGeneral.
     */
    private boolean CargaGenerales() {
        try
        {
            oGeneral = gestorGEN.leeGeneral();

            return oGeneral != null;

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"CargaGenerales() " + exp.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Loads the agent given by the general settings into oAgente. It returns false on an exception
     * or a null result, and the return value is not tested where onCreateView calls it.
     */
    private boolean CargaAgente() {

        try
        {
            oAgente = gestorAgente.leeAgente(oGeneral.getAge());
        } catch (Exception exp) {
            Toast.makeText(getActivity(),"CargaAgente() " + exp.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        if (oAgente != null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Loads an article into the shared oArticulo field and reports whether one was found. The
     * presentation is passed as text, which is why callers format it with "%03d". Barajea reads
     * oArticulo after this call.
     */
    private boolean leeArt(String cCodigo, String cDE ) {

        try
        {
            oArticulo = gestorART.leeArt(cCodigo,cDE,true);
        } catch (Exception exp) {
            Toast.makeText(getActivity(),"leeArt() " + exp.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        if (oArticulo != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Final exit. The database and its helper are closed before the result is set, and the
     * activity finishes with the "Resultado" extra. If an exception occurs, the activity still
     * finishes, without the result.
     */
    private void Salida(String cDevolverResultado) {
        try
        {
            if (db != null) {

                db.close();
                myBDAdapter.close();
            }
            Intent intent = new Intent();
            intent.putExtra("Resultado",cDevolverResultado);
            getActivity().setResult(getActivity().RESULT_OK, intent);

            getActivity().finish();

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"Salida() " + exp.getMessage(),Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }


    /**
     * Reads the sort and scan preferences from the private "parametros" store. Every key defaults
     * to false when absent.
     */
    public void CargaParametros2() {

        try
        {
            SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
            boolean ord;

            // Later keys override earlier ones: "codest" and the default both give 0, and the last
            // true of "desest", "famest" and "ultest" decides the value.
            ord = prefe.getBoolean("codest", false);
            piOrden = 0;
            if (ord == true) {
                piOrden = 0;
            }
            ord = prefe.getBoolean("desest",false);
            if (ord == true) {
                piOrden = 1;
            }
            ord = prefe.getBoolean("famest",false);
            if (ord == true) {
                piOrden = 2;
            }
            ord = prefe.getBoolean("ultest",false);
            if (ord == true) {
                piOrden = 3;
            }

            // The excess options go into DialogoTRZ's check and into both scan dialogs; "Ordtrz"
            // and "trzlista" affect the list queries and the tap handling.
            plEANExce = prefe.getBoolean("EanExce",false);
            plEANExceRec = prefe.getBoolean("EanExceRec",false);
            plOrdTrz = prefe.getBoolean("Ordtrz",false);
            plTRZLista = prefe.getBoolean("trzlista",false);

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"CargaParametros2() " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Non-blocking message box with a single Aceptar button. pcResp is emptied both before showing
     * and on close.
     */
    public void Aviso(String cMensaje){

        pcResp = "";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Norvalia)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pcResp = "";
                dialog.cancel();
                dialog.dismiss();
            }
        });

        // Create the alert dialog
        AlertDialog dialog = builder.create();

        // Show the alert dialog
        dialog.show();
    }

    /**
     * Hides the soft keyboard both through the window input mode and, when a view has focus,
     * through InputMethodManager, so a scanner feeding etEAN does not bring up the keyboard after
     * each list reload.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v!= null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Blocking single-button message built like DialogoAviso. It never creates a handler, so its
     * Aceptar button posts to the handler field set by an earlier yes/no DialogoAviso.
     */
    public void AvisoPARA(String cTitu, final String cMensaje, String cMensaje2) {
        try
        {
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            Button btOK = (Button) customDialog.findViewById(R.id.btAceptar);
            TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

            tvTitu.setText(cTitu);
            tvMensa.setText(cMensaje);
            tvMensa2.setText(cMensaje2);
            tvMensa.setText(cMensaje);

            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);

            btOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            customDialog.show();
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
                customDialog.dismiss();
            }

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"AvisoPARA() " + exp.getMessage(),Toast.LENGTH_LONG).show();
            customDialog.dismiss();
        }
    }

    /**
     * Parses an integer after trimming and replacing commas with dots. Any text that
     * Integer.parseInt rejects, including "3,0" (which becomes "3.0"), shows a toast and returns
     * 0.
     */
    private int StringToInteger(String cValor) {

        int iRes=0;
        try
        {
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
        } catch (NumberFormatException err) {
            Toast.makeText(getActivity(),"StringToInteger() " + err.getMessage(),Toast.LENGTH_LONG).show();
            iRes = 0;
        }
        return iRes;
    }

    /**
     * Blocking yes/no prompt on the current thread, using the same nested-loop technique as
     * DialogoAviso but with a local handler. Si, No and cancelling each set plResul before posting
     * the message that ends the loop.
     */
    public boolean AvisoYN(String title, String message, Context context) {

        try {

            // This local handler hides the field of the same name, so AvisoYN never changes what
            // DialogoAviso and AvisoPARA post to.
            Handler handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message arg0) {
                    throw new RuntimeException(); // cierre del looper
                }
            });


            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(title);
            alert.setMessage(message);

            alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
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
            // The RuntimeException thrown by the handler ends the nested loop here; it is caught
            // and ignored so that the method can return plResul.
            try {
                Looper.loop();
            } catch (RuntimeException e) {
            }

        } catch (Exception exp) {
            Toast.makeText(getActivity(), "AvisoYN() " + exp.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Returns plResul as set by the pressed button, or false on a cancel. It is a field, so a
        // value from an earlier dialog is still there if the dialog failed to show.
        return plResul;
    }

    /**
     * Shows btRecupera only when gestorXML.HayCopia() reports a saved copy; any error leaves the
     * button as it was.
     */
    private void TestRecupera() {
        try {
            if(gestorXML.HayCopia()) {
                btRecupera.setVisibility(View.VISIBLE);
            } else {
                btRecupera.setVisibility(View.GONE);
            }
        } catch (Exception exp) {
            Toast.makeText(getActivity(),"TestRecupera() " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restores the saved copy through gestorXML.Recupera with piDeciCan and then discards it. The
     * list is then reloaded, or the screen exits with "OK" when TmpXma has no rows left.
     */
    private void Recupera() {
        String cQuery;

        try
        {
            gestorXML.Recupera(piDeciCan);
            gestorXML.AceraCopia();
            btRecupera.setVisibility(View.GONE);

            cQuery = "SELECT * FROM TmpXma";
            Cursor crW = db.rawQuery(cQuery, null);

            if (crW.moveToFirst()) {
                crW.close();
                if (plPreparaREC) {
                    CargaListadoRecargas();
                } else {
                    CargaPendiente();
                }
            } else {
                crW.close();

                Salida("OK");
            }
        } catch (Exception exp) {
            Toast.makeText(getActivity(),"Recupera() " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Appends the TmpXma2 rows to lista_xma without clearing it, using the family sort when
     * "Ordtrz" is set and the code sort otherwise. The weight filter is not applied. Rows are
     * built with 0 in the slot tested through getSinTRZ, and with fiXmaNumLin from column 20 as
     * their line number.
     */
    private void CargaNOPendiente() {

        String  cQuery;

        try {

            if (plOrdTrz) {
                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img , B.fiXmaNumLin FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                cQuery = cQuery +  " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
            } else {
                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img , B.fiXmaNumLin FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres)  LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                cQuery = cQuery +  " ORDER BY A.fcArtCodigo, A.fiArtPrese";
            }

            crXM = db.rawQuery(cQuery, null);

            if (crXM.moveToFirst()) {
                do {
                    String cDesArt = crXM.getString(0);
                    String cResArt = crXM.getString(1);
                    String cNomAlm = NombreAgru(crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    String cNomBas = NombreAgru(crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    String cNomLog = NombreAgru(crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    String cNomCom = NombreAgru(crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    String cNomCsm = NombreAgru(crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    oTmpXma = new TmpXma(crXM.getInt(3), crXM.getString(4), crXM.getInt(5),
                            cDesArt, cResArt, crXM.getString(2),
                            crXM.getFloat(7), crXM.getFloat(6), piDeciCan,
                            crXM.getString(19), crXM.getFloat(9), crXM.getFloat(10),
                            crXM.getFloat(11), crXM.getFloat(12), crXM.getFloat(13),
                            cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,0,crXM.getInt(20)
                    );
                    lista_xma.add(oTmpXma);

                } while (crXM.moveToNext());

            }
            crXM.close();

        } catch (Exception exp) {
            Aviso(exp.getMessage());
        }
    }

    /**
     * Rebuilds TmpXma2 from the order lines in PEDIDOSLIN that match the static order key and have
     * fcTrz and fcTeleventa both '0'. Lines for the same article and presentation are merged into
     * one row, with their quantities added.
     */
    private void GrabaNoPendiente() {
        String cQuery;
        String cQ, cQ2;
        int ind = 0;
        float dcan;
        boolean lOK;

        int iOfeTip;
        int iPrETipo;
        String cClaveLP;
        int iSubLin;
        Cursor curQ;
        boolean lNuevo;

        // gestorXMA.Acerado2() runs before any insert; the fiXma_Ind numbering below starts again
        // at 1 on every call.
        gestorXMA.Acerado2();

        // The order key comes from the statics filled by newInstance and is written into the SQL
        // text. The Serie and Pedido values are quoted; the others are written as plain values.
        cQuery = "SELECT fiLinea , fiSubLinea , fcArticulo , fiPress, fcRecu, fdCANCsm, " +
                "     fcCOE, fiCoETip, fcOfe, fiOfeTip, fcPrE, fiPrETipo, fcClaveLP, " +
                "     fcSiUnd, fdCan " +
                " FROM PEDIDOSLIN PL " +
                " WHERE PL.fcPed = '" + pcShPedido +
                "' AND PL.fiEje = "   + piShEjer +
                " AND PL.fcSer = '"   + pcShSerie +
                "' AND PL.fiCen = "   + piShCentro +
                " AND PL.fiTer = "    + pcShEmisor +
                " AND PL.fdNum = "    + pdShNumero +
                " AND PL.fcTrz = '0' " +
                " AND fcTeleventa = '0' ";

        Cursor c = db.rawQuery(cQuery, null);

        if (c.moveToFirst()) {

            do {
                dcan=0;
                lOK=true;
                iSubLin = c.getInt(1);

                String cRecuNUEVO = c.getString(4);
                // Only lines whose fcRecu is "R" are taken. A sub-line (iSubLin not 0) is kept
                // only if its offer or price type is 3 or 7, its price type is 12, or it has a
                // non-empty cClaveLP.
                if (cRecuNUEVO.trim().equals("R")) {
                    iOfeTip = c.getInt(9);
                    iPrETipo = c.getInt(11);
                    cClaveLP = c.getString(12);

                    if (iSubLin != 0) {
                        if (iOfeTip == 3 || iOfeTip == 7 || iPrETipo == 3 || iPrETipo == 7 || iPrETipo == 12 ||  !cClaveLP.trim().equals("")) {
                            lOK=true;
                        } else {
                            lOK=false;
                        }
                    }

                    if (lOK) {

                        // The existing-row lookup compares trimmed codes, and the UPDATE below
                        // matches the code as stored.
                        cQ2 = "Select * FROM  TmpXma2 where TRIM(fcXmaCodigo) = ? AND fiXmaPres = " + c.getInt(3);

                        curQ = db.rawQuery(cQ2, new String[]{c.getString(2).trim()});

                        lNuevo = true;
                        if (curQ.moveToFirst()) {
                            lNuevo = false;
                            // Merging adds the line's fdCan (column 14) to the stored quantity.
                            // For example, two lines of the same article with 2 and 3 end as one
                            // row with 5.
                            dcan = c.getFloat(14) + curQ.getFloat(4);
                        }
                        curQ.close();

                        // New rows start with 0 units and 0 remainder; only the quantity comes
                        // from the order line.
                        if (lNuevo) {
                            ind++;
                            cQ = "INSERT INTO TmpXma2(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) VALUES (" +
                                    ind + ", ?," +
                                    String.format(Locale.getDefault(), "%03d", c.getInt(3)) + " ," +
                                    MdShared.FloatToString(0, 0) + " ," +
                                    MdShared.FloatToString(c.getFloat(14), piDeciCan ) + " ," +
                                    MdShared.FloatToString(0, piDeciCan ) +
                                    ")";
                            db.execSQL(cQ, new Object[]{c.getString(2)});

                        } else {

                            cQ2 = "UPDATE TmpXma2 SET fdXmaCan = " + MdShared.FloatToString(dcan, piDeciCan ) + " WHERE TmpXma2.fcXmaCodigo = ? AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", c.getInt(3));
                            db.execSQL(cQ2, new Object[]{c.getString(2)});
                        }
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns the index of the last entry whose trimmed code and presentation match, or -1 when
     * none does.
     */
    public int getItemPosition(String cArticulo, int iPres) {
        int iRes = -1;
        for (int position = 0; position < lista_xma.size(); position++) {
            if (lista_xma.get(position).getArti().trim().equals(cArticulo.trim()) && lista_xma.get(position).getPress()==iPres) {
                iRes = position;
            }
        }
        return iRes;
    }

    /**
     * Reads the TmpXma2 and display preferences and the reload sort. They must be loaded before
     * any list query, since they select the query shape and the ORDER BY.
     */
    public void leeParametros() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        boolean ord;

        ord = prefe.getBoolean("LinNoTRZ",false);
        plLinSinTRZ = ord;

        ord = prefe.getBoolean("LinNoTRZRec",false);
        plLinSinTRZRec = ord;

        ord = prefe.getBoolean("simple",false);
        plSimple = ord;

        ord = prefe.getBoolean("chkAutoSinTRZ",false);
        plAutoSinTRZ = ord;

        // The reload sort follows a fixed precedence. "RecDes" defaults to true, so without
        // explicit keys the result is 2, and "RecSec" is reached only when "RecDes" is stored as
        // false. If every key is false, piOrdenRec keeps its default 0.
        if (prefe.getBoolean("RecCod",false)) {
            piOrdenRec = 1;
        } else if (prefe.getBoolean("RecFam",false)) {
            piOrdenRec = 3;
        } else if (prefe.getBoolean("RecDiv",false)) {
            piOrdenRec = 4;
        } else if (prefe.getBoolean("RecCar",false)) {
            piOrdenRec = 5;
        } else if (prefe.getBoolean("RecDes",true)) {
            piOrdenRec = 2;
        } else if (prefe.getBoolean("RecSec",false)) {
            piOrdenRec = 6;
        }
    }

    /**
     * Reload list built from TmpXma2 alone. The article's fcArtTrz goes into the slot that
     * getSinTRZ is tested against, so traceable articles open the lot dialog and the rest are
     * prepared directly. chkPeso is shown once a type "2" article has appeared.
     */
    private void CargaListadoRecargas(){
        Exception exc;
        String cQuery, cDesArt, cResArt, cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm;

        try {
            // The query has no ORDER BY; the sort chosen by piOrdenRec was applied only when
            // CargaRecarga inserted the rows. Column 22 repeats fcArtTipArt for the weight check.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ,A.fcArtTrz, B.fiXmaNumLin, A.fcArtTipArt  FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres)  LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";

            if (plPeso) {
                cQuery = cQuery + " WHERE TRIM(A.fcArtTipArt) = '2'";
            }

            crXM = db.rawQuery(cQuery, null);

            lista_xma.clear();

            if (crXM.moveToFirst()) {
                do {
                    cDesArt = crXM.getString(0);
                    cResArt = crXM.getString(1);
                    cNomAlm = NombreAgru(crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    cNomBas = NombreAgru(crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    cNomLog = NombreAgru(crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    cNomCom = NombreAgru(crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    cNomCsm = NombreAgru(crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");
                    oTmpXma = new TmpXma(crXM.getInt(3), crXM.getString(4), crXM.getInt(5),
                            cDesArt, cResArt, crXM.getString(2),
                            crXM.getFloat(7), crXM.getFloat(6), piDeciCan,
                            crXM.getString(19), crXM.getFloat(9), crXM.getFloat(10),
                            crXM.getFloat(11), crXM.getFloat(12), crXM.getFloat(13),
                            cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,crXM.getInt(20),crXM.getInt(21)
                    );
                    lista_xma.add(oTmpXma);

                    // Only sets plHaypeso to true. When the weight filter is active, every row has
                    // type "2", so the checkbox stays visible and can be cleared again.
                    String cSiPrepa =crXM.getString(22);
                    if (cSiPrepa.trim().equals("2")) {
                        plHaypeso=true;
                    }

                } while (crXM.moveToNext());
            }
            crXM.close();

            int iColorEntrada = 0;
            if (plPreparadas) {
                iColorEntrada =1;
            }
            if (plSinPreparar) {
                iColorEntrada =0;
            }

            adapter = new LinXmAdapter(this.getActivity(), lista_xma, plSimple,iColorEntrada);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(piPosition, piOffset);

            OcultaTeclado();

            // Visibility follows plHaypeso, which CargaRecarga also sets, so a reload with any
            // type "2" line shows chkPeso.
            if (plHaypeso) {
                chkPeso.setVisibility(View.VISIBLE);
            } else {
                chkPeso.setVisibility(View.GONE);
            }

        } catch (Exception exp) {
            exc = exp;
            Aviso(exc.getMessage());
        }

    }
    /**
     * Search version of CargaListadoRecargas. The text filter is placed in the WHERE clause, so
     * the weight condition is joined to it with AND. plHaypeso, chkPeso and the keyboard are not
     * touched here.
     */
    private void CargaListadoRecargasBus(String cTxtBuscar){
        Exception exc;
        String cQuery, cDesArt, cResArt, cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm;

        try {
            // Comillas escapadas para el literal SQL
            cTxtBuscar = cTxtBuscar.replace("'", "''");
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ,A.fcArtTrz, B.fiXmaNumLin " +
                    " FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres)" +
                    " LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    " WHERE ( (LOWER(A.fcArtDes) like '%" + cTxtBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + cTxtBuscar.toUpperCase() + "%') or "  +
                    "(LOWER(A.fcArtCodigo) like '%" + cTxtBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + cTxtBuscar.toUpperCase() + "%') ) ";


            // Here the weight condition is appended with AND, because this query already has a
            // WHERE clause.
            if (plPeso) {
                cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
            }

            crXM = db.rawQuery(cQuery, null);

            lista_xma.clear();
            if (crXM.moveToFirst()) {
                do {
                    cDesArt = crXM.getString(0);
                    cResArt = crXM.getString(1);
                    cNomAlm = NombreAgru(crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    cNomBas = NombreAgru(crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    cNomLog = NombreAgru(crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    cNomCom = NombreAgru(crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    cNomCsm = NombreAgru(crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");
                    oTmpXma = new TmpXma(crXM.getInt(3), crXM.getString(4), crXM.getInt(5),
                            cDesArt, cResArt, crXM.getString(2),
                            crXM.getFloat(7), crXM.getFloat(6), piDeciCan,
                            crXM.getString(19), crXM.getFloat(9), crXM.getFloat(10),
                            crXM.getFloat(11), crXM.getFloat(12), crXM.getFloat(13),
                            cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,crXM.getInt(20),crXM.getInt(21)
                    );
                    lista_xma.add(oTmpXma);

                } while (crXM.moveToNext());
            }
            crXM.close();

            int iColorEntrada = 0;
            if (plPreparadas) {
                iColorEntrada =1;
            }
            if (plSinPreparar) {
                iColorEntrada =0;
            }


            adapter = new LinXmAdapter(this.getActivity(), lista_xma, plSimple,iColorEntrada);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(piPosition, piOffset);

        } catch (Exception exp) {
            exc = exp;
            Aviso(exc.getMessage());
        }

    }

    /**
     * Rebuilds TmpXma2 from the reload's TRASLIN lines that are not yet prepared, in the
     * piOrdenRec order. Lines for the same article and presentation are merged into one row, and
     * any type "2" line sets plHaypeso.
     */
    private void CargaRecarga() {

        String cQuery, cQ, cQ2;
        int  ind=0;
        float dCanRestoTRZ,dUndRestoTRZ, dSinRestoTRZ;
        String cOrden="";

        // Same choices as in CargaPendiente, expressed on TRASLIN columns; 0 or any value outside
        // 1 to 6 sorts by line number.
        if (piOrdenRec == 1) {
            cOrden = " ORDER BY T.fcTralArti, T.fiTralPress ";
        } else if (piOrdenRec == 2) {
            cOrden = " ORDER BY A.fcArtDes, T.fcTralArti, T.fiTralPress ";
        } else if (piOrdenRec == 3) {
            cOrden = " ORDER BY A.fiArtFam, A.fiArtSubf, T.fcTralArti, T.fiTralPress   ";
        } else if (piOrdenRec == 4) {
            cOrden = " ORDER BY A.fiArtDiv, A.fcArtDes, T.fcTralArti, T.fiTralPress ";
        } else if (piOrdenRec == 5) {
            cOrden = " ORDER BY T.fiTralLin ";
        } else if (piOrdenRec == 6) {
            cOrden = " ORDER BY A.fiArtSecc, A.fcArtDes, T.fcTralArti, T.fiTralPress ";
        } else {
            cOrden = " ORDER BY T.fiTralLin ";
        }

        try {
            gestorXMA.Acerado2();
            // Only lines whose trimmed fcTralPreparada is '0' are loaded, and the inner join with
            // ARTICULOS drops lines whose article is missing.
            cQuery = "SELECT T.fiTralLin ,T.fcTralArti, T.fiTralPress,  T.fdTralCan , A.fcArtDes, A.fiArtFam, A.fiArtDiv, A.fcArtTrz, A.fiArtSecc, T.fcTralTipArt  " +
                    " FROM TRASLIN AS T INNER JOIN ARTICULOS AS A  ON T.fcTralArti = A.fcArtCodigo AND T.fiTralPress = A.fiArtPrese " +
                    " WHERE fiTralNum = "   + piShRecarga +
                    " AND TRIM(fcTralPreparada) = '0'";

            cQuery = cQuery + cOrden;

            Cursor c = db.rawQuery(cQuery, null);

            if (c.moveToFirst()) {
                do {

                    // gestorXMA.Lee2 decides between insert and merge. A new row keeps the TRASLIN
                    // line number in fiXmaNumLin, which a later tap passes to
                    // gestorTRASLin.Preparar.
                    oTmpXma = gestorXMA.Lee2(c.getString(1),c.getInt(2));
                    if (oTmpXma==null) {
                        ind++;

                        cQ = "INSERT INTO TmpXma2(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin, fiXmaNumLin) VALUES (" +
                                ind + ", ?," +
                                String.format(Locale.getDefault(), "%03d", c.getInt(2)) + " ," +
                                MdShared.FloatToString(0, 0) + " ," +
                                MdShared.FloatToString(c.getFloat(3), piDeciCan ) + " ," +
                                MdShared.FloatToString(0, piDeciCan ) + ", " +
                                c.getInt(0) + ")";
                        db.execSQL(cQ, new Object[]{c.getString(1)});

                        String cTipoArti = c.getString(9);

                        if (cTipoArti.trim().equals("2")) {
                            plHaypeso=true;
                        }

                    } else {

                        dCanRestoTRZ = c.getFloat(3) + oTmpXma.getCan();
                        dUndRestoTRZ = (0) + oTmpXma.getUnd();
                        dSinRestoTRZ = (0) + oTmpXma.getCanSin();

                        cQ2 = "UPDATE TmpXma2 SET fdXmaUnd = " + MdShared.FloatToString(dUndRestoTRZ, 0 ) + " ,fdXmaCan = " + MdShared.FloatToString(dCanRestoTRZ, piDeciCan ) + " ,fdXmaSin = " + MdShared.FloatToString(dSinRestoTRZ, piDeciCan ) + " WHERE TmpXma2.fcXmaCodigo = ? AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", c.getInt(2));
                        db.execSQL(cQ2, new Object[]{c.getString(1)});
                    }
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"cargando parametros " + exp.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a SearchView to the menu. Every change or submit of the text reloads the list that
     * matches the current view and mode; empty text reloads the unfiltered list.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.getActivity().getMenuInflater().inflate(R.menu.frm_lineaspedido, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar\u2026");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                try {
                    // The choice mirrors the screen state: prepared lines, the reload list from
                    // TmpXma2, or the pending list with its TmpXma2 rows appended.
                    if (query.trim().equals("")) {
                        if (plVerPreparadas) {
                            VerLinPreparadas();
                        } else {
                            if (plPreparaREC) {
                                CargaListadoRecargas();
                            } else {
                                CargaPendiente();
                            }
                        }
                    } else {
                        if (plVerPreparadas) {
                            VerLinPreparadasBUS(query);
                        } else {
                            if (plPreparaREC) {
                                CargaListadoRecargasBus(query);
                            } else {
                                CargaPendienteBus(query);
                            }
                        }
                    }
                } catch (Exception exp) {
                    Aviso(exp.getMessage());
                }
                // Returning false leaves the SearchView's default handling in place after the list
                // has been reloaded.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                try {
                    if (newText.trim().equals("")) {
                        if (plVerPreparadas) {
                            VerLinPreparadas();
                        } else {
                            if (plPreparaREC) {
                                CargaListadoRecargas();
                            } else {
                                CargaPendiente();
                            }
                        }
                    } else {
                        if (plVerPreparadas) {
                            VerLinPreparadasBUS(newText);
                        } else {
                            if (plPreparaREC) {
                                CargaListadoRecargasBus(newText);
                            } else {
                                CargaPendienteBus(newText);
                            }
                        }
                    }
                } catch (Exception exp) {
                    Aviso(exp.getMessage());
                }
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the TRASLIN lines of piShRecarga that have fcTralPreparada '1'. In order mode
     * piShRecarga is 0, so the query looks for reload number 0.
     */
    public void VerLinPreparadas() {

        int iInd=0;
        try {
            // Column positions match the pending queries, so the same TmpXma constructor can be
            // used. Column 6 holds fdTralUndCan and column 20 holds fcArtTrz.
            String cQ = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiTral_Ind, B.fcTralArti, B.fiTralPress, B.fdTralUndCan, B.fdTralCan, B.fcTralPreparada,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ,A.fcArtTrz" +
                    " FROM (Articulos as A INNER JOIN TRASLIN as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "Where fiTralNum = " + piShRecarga + " AND fcTralPreparada = '1'";

            if (plPeso) {
                cQ = cQ + " AND TRIM(A.fcArtTipArt) = '2'";
            }

            Cursor c = db.rawQuery(cQ, null);

            lista_xma.clear();
            if (c.moveToFirst()) {
                do {
                    iInd++;
                    String cDesArt = c.getString(0);
                    String cResArt = c.getString(1);
                    String cNomAlm = NombreAgru(c.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    String cNomBas = NombreAgru(c.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    String cNomLog = NombreAgru(c.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    String cNomCom = NombreAgru(c.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    String cNomCsm = NombreAgru(c.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    // Rows are numbered 1, 2, 3 in query order instead of taking fiTral_Ind from
                    // column 3, and every row gets line number 1. Scroll position is not restored
                    // for this view.
                    oTmpXma = new TmpXma(iInd, c.getString(4), c.getInt(5),
                            cDesArt, cResArt, c.getString(2),
                            c.getFloat(7), c.getFloat(6), piDeciCan,
                            c.getString(19), c.getFloat(9), c.getFloat(10),
                            c.getFloat(11), c.getFloat(12), c.getFloat(13),
                            cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,c.getInt(20),1
                    );
                    lista_xma.add(oTmpXma);

                } while (c.moveToNext());
            }
            c.close();

            int iColorEntrada = 0;
            if (plPreparadas) {
                iColorEntrada =1;
            }
            if (plSinPreparar) {
                iColorEntrada =0;
            }

            adapter = new LinXmAdapter(this.getActivity(), lista_xma, plSimple,iColorEntrada);
            lv1.setAdapter(adapter);

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"(VerLinPreparadas)", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Search version of VerLinPreparadas. Doubled quotes keep the text inside its SQL literal, and
     * the weight condition is added with AND after the text filter.
     */
    public void VerLinPreparadasBUS(String cTxtBuscar) {

        int iInd=0;
        try {
            // Comillas escapadas para el literal SQL
            cTxtBuscar = cTxtBuscar.replace("'", "''");
            String cQ = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiTral_Ind, B.fcTralArti, B.fiTralPress, B.fdTralUndCan, B.fdTralCan, B.fcTralPreparada,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ,A.fcArtTrz" +
                    " FROM (Articulos as A INNER JOIN TRASLIN as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "Where fiTralNum = " + piShRecarga + " AND fcTralPreparada = '1' " +
                    " AND ( (LOWER(A.fcArtDes) like '%" + cTxtBuscar.toLowerCase() + "%') or (UPPER(A.fcArtDes) like '%" + cTxtBuscar.toUpperCase() + "%') or "  +
                    "(LOWER(A.fcArtCodigo) like '%" + cTxtBuscar.toLowerCase() + "%') or (UPPER(A.fcArtCodigo) like '%" + cTxtBuscar.toUpperCase() + "%') ) ";

            if (plPeso) {
                cQ = cQ + " AND TRIM(A.fcArtTipArt) = '2'";
            }

            Cursor c = db.rawQuery(cQ, null);

            lista_xma.clear();
            if (c.moveToFirst()) {
                do {
                    iInd++;
                    String cDesArt = c.getString(0);
                    String cResArt = c.getString(1);
                    String cNomAlm = NombreAgru(c.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    String cNomBas = NombreAgru(c.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    String cNomLog = NombreAgru(c.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    String cNomCom = NombreAgru(c.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    String cNomCsm = NombreAgru(c.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    oTmpXma = new TmpXma(iInd, c.getString(4), c.getInt(5),
                            cDesArt, cResArt, c.getString(2),
                            c.getFloat(7), c.getFloat(6), piDeciCan,
                            c.getString(19), c.getFloat(9), c.getFloat(10),
                            c.getFloat(11), c.getFloat(12), c.getFloat(13),
                            cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,c.getInt(20),1
                    );
                    lista_xma.add(oTmpXma);

                } while (c.moveToNext());
            }
            c.close();
            int iColorEntrada = 0;
            if (plPreparadas) {
                iColorEntrada =1;
            }
            if (plSinPreparar) {
                iColorEntrada =0;
            }

            adapter = new LinXmAdapter(this.getActivity(), lista_xma, plSimple,iColorEntrada);
            lv1.setAdapter(adapter);

        } catch (Exception exp) {
            Toast.makeText(getActivity(),"(VerLinPreparadas)", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Opens DialogoClave with the general settings; the dialog cannot be cancelled, and its
     * outcome arrives in setOnFINSubmitListener.
     */
    private void DialogoClave(){

        DialogoClave KeyDialogo;
        KeyDialogo = new DialogoClave();
        KeyDialogo.mListener = (DialogoClave.onSubmitListener) this;
        KeyDialogo.ogeneral = oGeneral;
        KeyDialogo.setCancelable(false);
        KeyDialogo.show(getFragmentManager(), "");
    }

    @Override
    public void setOnFINSubmitListener(boolean lOkey) {

        if (lOkey) {
            try {
                db.delete("TmpXma2", null, null);
                int iTOt = lista_xma.size()-1;
                // The walk runs from the end so that removals do not shift entries not yet
                // visited. With values [1,0,1,0], index 3 is removed, then index 1, and two
                // entries remain.
                for (int i = iTOt; i >= 0;  i--) {
                    int iSinTRZ = adapter.getSinTRZ(i);
                    if (iSinTRZ == 0) {
                        lista_xma.remove(i);
                    }
                }

                if (lista_xma.size() > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    if (plSinPeparar) {
                        Salida("PREPARADO");
                    } else {
                        Salida("OK");
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }
}
