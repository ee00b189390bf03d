/*
 * Drives a stock regularisation entry screen: the user types, scans or picks an article code (plus
 * a presentation when the article has them), the article is looked up through GestorArt, and a
 * ReguDialogFragment collects the line, which returns through setOnSubmitListener to be inserted
 * into or updated in ReguLin together with warehouse stock changes and, for traced articles, lot
 * rows copied from TmpONE into ReguLinTRZ. onCreateView opens the SQLite database, builds every
 * Gestor on it and loads General and Agente before any entry is possible, and every later method
 * relies on db, the managers, oGeneral and oAgente being set. Closing the document goes through
 * FinDOCU: with traceability active it totals lot differences into TmpXma, may send the user to
 * FrmVPXm under request 666, then spreads lots with Barajea before a blocking confirmation closes
 * the database and finishes the activity. The hosting activity must implement PintarListener so
 * saved lines can be repainted.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorReguLIN;
import jalvolix.bbdd.GestorReguLinTRZ;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.bbdd.GestorTmpXma;
import jalvolix.bbdd.GestorTmpXml;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.ReguLin;
import jalvolix.beans.TmpByRef;
import jalvolix.beans.TmpONE;
import jalvolix.beans.TmpXma;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.ReguDialogFragment;

/**
 * Implements the callback interfaces of the dialogs it opens; each dialog gets mListener = this
 * before being shown and reports back through the overridden setOnSubmitListener overloads,
 * setOnFINSubmitListener or setDevolver.
 */
@SuppressWarnings("deprecation")
public class FrmRegula extends Fragment implements ReguDialogFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {

    /**
     * Host activity, cast in onAttach. It is used without null checks after lines are saved
     * (PintamosLinea) and after a rewrite (MoveraSRCD), so the fragment must be attached to an
     * activity implementing PintarListener.
     */
    PintarListener mCallback; 										// Interface para el dialogo
    /**
     * Kept as a field so the EAN result callback can dismiss the same instance after acting on its
     * answer.
     */
    DialogoEAN EANDialogo;											// Dialogo interface
    /**
     * Kept so setDevolver can dismiss the barcode choice dialog once it has handled the chosen
     * article.
     */
    DialogoBarras BarrDialogo;										// Dialogo interface

    /**
     * Contract the host activity must fulfil: PintamosLinea receives a code and the open database
     * to repaint the saved lines, and MoveraSRCD is called after an existing line has been
     * rewritten.
     */
    public interface PintarListener {
        void MoveraSRCD();
        void PintamosLinea(int iCodigo, SQLiteDatabase db);
    }

    /**
     * Item id of the only menu entry added in code; onOptionsItemSelected matches it to open the
     * regularisation query screen.
     */
    private final static int piImpReca = 1;

    private Agente oAgente;
    /**
     * Article currently being entered. Every successful leeArt overwrites it, including the loops
     * in AcumDifeTRZ and Barajea, so after those run it holds the last article they read rather
     * than the one on screen.
     */
    private Articulo oArticulo;
    /**
     * Packaging article read by leeArtEnv; reused for each of the six packaging slots while
     * NuevaLinea or RegrabaLinea collect tares.
     */
    private Articulo oArtEnv;
    private General oGeneral;
    /**
     * Line loaded by Modifica; DialogoLin reads it when opened in edit mode (cModi "1").
     */
    private ReguLin oReguLin;
    /**
     * First TmpONE row (index 1) handed to the line dialog so a code captured earlier is carried
     * into the line; Cancelar sets it back to null.
     */
    private TmpONE oTmpONE;
    private TmpXma oTmpXma;
    /**
     * Filled by GestorReguLinTRZ.LineaTRZCompleta: islValor1 tells whether a line's traceability
     * is complete, and the dValor fields carry the remaining quantity, units and quantity without
     * multiplier.
     */
    private TmpByRef oByRef;

    /**
     * Database managers; CargaGestores rebuilds all of them whenever db is (re)opened, so none may
     * be used before onCreateView has opened the database.
     */
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorGeneral gestorGEN;
    private GestorReguLIN gestorREGULIN;
    private GestorReguLinTRZ gestorREGULinTRZ;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorTmpONE gestorONE;
    private GestorTmpXma gestorTMPXMA;
    private GestorTmpXml gestorTMPXML;

    /**
     * Opened by AbrirBD and handed to the dialogs that need it; Salida closes it, and
     * onActivityResult reopens it if it finds it closed.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private Menu myMenu;

    private EditText etArticulo;
    private EditText etPrese;
    private ImageButton ImgBlupa;
    private TextView tvDescripcion;
    private TextView tvRes;
    private TextView tvTacto;
    private Button btnOK, btnCancelar, btnCatalogo;

    /**
     * Ordering code "1", "2" or "3" chosen in leeParametros and passed unchanged to the line
     * dialog.
     */
    private String pcOrden;
    /**
     * Code and three-digit presentation of the article being processed. Every entry path (typing,
     * Enter, OK, search, catalogue, barcode, EAN) sets both before calling TestArticulo, which
     * copies them back into the edit fields.
     */
    private String pcCodArt;
    private String pcPrese;
    /**
     * Grouping read from the CODBARR row or the EAN dialog's TmpONE row; passed to the line dialog
     * and emptied by Cancelar and at the start of LeeBarras.
     */
    private String pcAgruBarras;

    /**
     * Field PonerFoco returns to: 1 for the article code, 2 for the presentation. Set when those
     * fields gain focus and reset to 1 by Cancelar; consultaArticulos also reads it.
     */
    private int piFoco;
    /**
     * Decimal places for quantities, taken from General; used whenever a quantity is formatted
     * into SQL.
     */
    private int piDeciCan;

    /**
     * Quantity, units and sign of the line as it was before editing, stored by DialogoLin in edit
     * mode. RegrabaLinea uses them to take the old movement out of stock before applying the new
     * one, so they must belong to the line being rewritten.
     */
    private float pdCanAntes;
    private float pdUndAntes;
    private String pcSignoAntes;

    /**
     * True once PintaArticulo has shown an article. Both focus listeners skip the lookup while it
     * is true, so losing focus after an article is on screen does not open the line dialog a
     * second time.
     */
    private boolean plYaArti;
    /**
     * True when the current article came from a barcode or the EAN dialog; forwarded to the line
     * dialog and reset by Cancelar.
     */
    private boolean plBarras;
    private boolean plShCatalogo;
    /**
     * Read from the "MaxUV" preference (default true) and passed to every GestorArt.leeArt call
     * made here.
     */
    private boolean plCalMaxUV;
    /**
     * Set by the Cancel button and by ArrasTrado. While true, the article field's focus listener
     * stops setting piFoco, the input type and the forced keyboard on focus changes.
     */
    private boolean plCerrado = false;
    /**
     * True only when the lookup came from the OK button; the Enter and focus paths clear it.
     * Forwarded to the line dialog as plValidadoBoton.
     */
    private boolean plPulsaOK = false;
    /**
     * Whether TestArticulo found an image for the article; forwarded to the line dialog.
     */
    private boolean plHayImg;
    /**
     * Traceability mode from the "TipoTRZ" argument in newInstance. Static, so every instance
     * shares it and it keeps its last value when newInstance gets no arguments. "0" turns off
     * trace handling in NuevaLinea, RegrabaLinea and FinDOCU; it must be non-null before they run
     * because they call trim on it.
     */
    private static String pcShTipoTRZ;

    /**
     * Request code for the article search and the catalogue; onActivityResult tests it only after
     * the branches for request codes 3, 4 and 5 and for result code 2.
     */
    private int icodResp = 1;
    /**
     * Sent as the "Regularizacion" extra when the regularisation query screen is opened.
     */
    private int piRegularizacion = 0;

    private boolean plTesteandoEAN; // Si metemos un EAN en el articulo ? (bandera para que no cree primero un dialogo y luego otro
    /**
     * Answer of the last blocking yes/no dialog (DialogoAviso with lYesNo, or AvisoYN). Callers
     * read it right after the call returns, which works because those methods block in a nested
     * message loop until a button is pressed.
     */
    private boolean plResul;
    /**
     * Handler whose callback throws, used by DialogoAviso to leave its nested Looper.loop when a
     * yes/no button is pressed.
     */
    private Handler handler = null;
    /**
     * Last dialog built by DialogoAviso; its button listeners dismiss this field.
     */
    private Dialog customDialog = null;

    /**
     * Fails at attach time when the host does not implement PintarListener, because the save
     * callbacks use mCallback without checking it.
     */
    @Override
    public void onAttach(Context activity)  {
        super.onAttach(activity);
        try {
            if (!(activity instanceof PintarListener)) {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
            mCallback = (PintarListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the fragment with its arguments and records "TipoTRZ" in the static pcShTipoTRZ; with
     * null arguments nothing is set and the static keeps its previous value.
     */
    public static FrmRegula newInstance(Bundle arguments, int index) {
        FrmRegula fragment = new FrmRegula();
        if (arguments != null) {
            fragment.setArguments(arguments);
            pcShTipoTRZ = arguments.getString("TipoTRZ");
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the system calls onCreateOptionsMenu and the query entry is added.
        setHasOptionsMenu(true);
    }

    /**
     * Entry point for the host's back key: Cancelar either clears the current article or, when the
     * code field is already empty, starts closing the document; the catalogue position preferences
     * are removed afterwards. Unlike the Cancel button it does not set plCerrado.
     */
    public void backButtonWasPressed() {
        Cancelar();
        DeleteCataPosi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pantalla_regula, container, false);

        Activity a = getActivity();
        if (a != null) {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        myMenu = null;

        etArticulo = (EditText) view.findViewById(R.id.etCodigArt);
        etPrese = (EditText) view.findViewById(R.id.etPrese);
        // The presentation field starts unfocusable; the article listeners make it focusable only
        // when the typed code has presentations.
        etPrese.setFocusable(false);
        ImgBlupa = (ImageButton) view.findViewById(R.id.btnbuscar);
        tvDescripcion = (TextView) view.findViewById(R.id.tvDescripcion);
        tvRes = (TextView) view.findViewById(R.id.tvRes);
        tvTacto = (TextView) view.findViewById(R.id.tvtacto);
        btnOK = (Button) view.findViewById(R.id.btnOK);
        btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        btnCatalogo = (Button) view.findViewById(R.id.btCata);

        if (!FrmStart.lshCatalogo) {
            btnCatalogo.setVisibility(View.GONE);
        } else {
            btnCatalogo.setVisibility(View.VISIBLE);
        }

        btnOK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PulsaOK();
            }
        });
        btnCancelar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Set before Cancelar so the focus returned to the article field does not trigger
                // the keyboard reset; nothing in this class sets plCerrado back to false except
                // ArrasTrado.
                plCerrado = true;
                Cancelar();
                DeleteCataPosi();
            }
        });
        btnCatalogo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                consultaCatalogo();
            }
        });
        ImgBlupa.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                consultaArticulos();
            }
        });

        // The listeners use the managers only when an event fires, which happens after the setup
        // chain below has run.
        eventosEDIT();
        // Startup order matters: open the database, read preferences, build managers on db, load
        // General, then the agent whose code General holds. Each step needs the one before, and
        // any failure goes to CerrarActivity with its own message.
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();
            if (CargaGenerales()) {
                if (CargaAgente()) {
                    LOADFrmRegula();
                    if (LOADReguLineas()) {
                        getActivity().setTitle("Regularizaciones ");
                        Inicio();
                    } else {
                        CerrarActivity("Error al cargar lineas regularizaciones");
                    }
                } else {
                    CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                }
            } else {
                CerrarActivity("ERROR en tabla GENERALES");
            }
        } else {
            CerrarActivity("No existe BD");
        }

        // Pedimos clave ?
        if (oAgente != null && oAgente.getREC().substring(1, 2).trim().equals("1")) {
            // When the second character of the agent's REC field is "1" a password dialog is
            // shown; REC must have at least two characters or substring throws.
            DialogoClave();
        }

        return view;
    }
	
	/*
	 * Pre-Eventos
	 * */

    private void DialogoClave() {
        // The password dialog gets General and cannot be dismissed by back or an outside touch, so
        // its callback is the only way out.
        final DialogoClave KeyDialogo = new DialogoClave();
        KeyDialogo.mListener = this;
        KeyDialogo.ogeneral = oGeneral;
        KeyDialogo.setCancelable(false);
        KeyDialogo.show(getFragmentManager(), "");
    }

    @Override
    public void setOnFINSubmitListener(boolean lOkey) {
        if (!lOkey) {
            Salida();
        }
    }

    /**
     * Clears the description labels and puts the cursor in the article field ready for the first
     * entry.
     */
    private void Inicio() {
        tvDescripcion.setText("");
        tvRes.setText("");
        tvTacto.setText("");
        etArticulo.requestFocus();
    }

    private void LOADFrmRegula() {
        // Keyboard for the article field: with EAN reading off, the seventh character of General's
        // Plus string picks numeric ("0") or text; with EAN reading on it is always text. Plus
        // must have at least seven characters.
        piDeciCan = oGeneral.getDeciCan();

        // Caracter lector de codigos
        if (!FrmStart.lshEan) {
            if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    private boolean LOADReguLineas() {
        return true;
    }
	
	/*	
	 * MENU
	 * */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the menu from frm_start and adds the query entry under piImpReca, then keeps the
        // menu in myMenu for TestMENU.
        getActivity().setTitle("Regularización de mercancías");

        MenuInflater iMenu = getActivity().getMenuInflater();
        iMenu.inflate(R.menu.frm_start, menu);

        menu.add(0, piImpReca, 0, "Consulta Regularizaciones").getIntent();

        myMenu = menu;
        TestMENU();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case piImpReca:
                // Opened with startActivity, not for a result, so the query screen returns nothing
                // to onActivityResult.
                Intent i = new Intent(getActivity(), FrmAcotaRegula.class);
                i.putExtra("Regularizacion", piRegularizacion);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void TestMENU() {
    }

    public static void onBackPressed() {
    }
	
	/*
	 * EVENTOS
	 * */

    public void eventosEDIT() {

        // Looks the article up when focus leaves the code field. Found: articles with
        // presentations move the cursor to the presentation field, others get "000" and open the
        // line dialog. Not found: either the presentation field is offered because the code has
        // presentations, or "Artículo inexistente" is shown.
        etArticulo.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Lookup only when focus is leaving, no article is displayed yet and the code is
                // not blank.
                if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        // Articles with presentations need one before the line can open, so the
                        // cursor moves to the presentation field and the lookup runs again from
                        // that field's listeners.
                        if (TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();
                        } else {
                            etPrese.setFocusable(false);
                            // Without presentations the code is used with "000" and the line
                            // dialog opens straight away.
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            plPulsaOK = false;
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else Limpia();
                        }
                    } else {
                        // Si seguimos en blanco es porque dos puede ser al preseleccion
                        if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())) {
                            // Lookup with "000" failed but the code has presentations, so the
                            // presentation field is enabled and set as the next focus target for
                            // the user to type one.
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etArticulo.setNextFocusDownId(R.id.etPrese);
                        } else {
                            // Para que no me pida dos veces el EAN
                            if (!plTesteandoEAN) {
                                // Skipped while plTesteandoEAN is true, that is while an EAN or
                                // barcode choice dialog is pending, so two dialogs do not stack.
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }
                    }
                } else {
                    // SI ESTOY SALIENDO PARA LA CANTIDAD NO PIDO NADA
                    if (!plCerrado) {
                        // Focus gained, or lost with nothing to look up: the article field becomes
                        // the focus target and a new lookup is allowed.
                        piFoco = 1;
                        plYaArti = false;
                        // Si usa lector de codigos lo pongo a letras
                        if (etArticulo.getText().toString().trim().equals("")) {
                            // With the field empty, any TmpONE capture is discarded and the
                            // keyboard type is reapplied with the same Plus rule as LOADFrmRegula,
                            // adding the 12-key raw type for numeric entry.
                            gestorONE.Acerado();
                            if (!FrmStart.lshEan) {
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            } else {
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                }
                            }
                            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Forces the soft keyboard open so the next code can be typed without
                            // tapping the field.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                        }
                    }
                }
            }
        });

        // Si le dan a intro pierdo el foco y ya me spongo
        etArticulo.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                // Enter on a non-blank code runs the same lookup as losing focus, with one
                // difference on failure: a code longer than 7 characters is treated as a scan and
                // handed to LeidoScan, so a 13-character code goes on to CODBARR, while shorter
                // unknown codes report "not found".
                if (event.getAction() == KeyEvent.ACTION_DOWN && (arg1 == KeyEvent.KEYCODE_ENTER)
                        && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        if (TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();
                        } else {
                            etPrese.setFocusable(false);
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            plPulsaOK = false;
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else Limpia();
                        }
                    } else {
                        // Si seguimos en blanco es porque dos puede ser al preseleccion
                        if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etArticulo.setNextFocusDownId(R.id.etPrese);
                        } else {
                            if (etArticulo.getText().toString().trim().length() > 7)
                                LeidoScan(etArticulo.getText().toString().trim());
                            else {
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }
                    }
                    // Returning true marks Enter as handled; every other key falls through to the
                    // default handling.
                    return true;
                }
                return false;
            }
        });

        etPrese.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard request is posted so it runs after the view has finished processing
                // the focus change.
                etPrese.post(new Runnable() {
                    @Override
                    public void run() {
                        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                // Leaving the presentation field with a code but no article shown looks up code
                // plus the presentation text as typed, without the three-digit padding the Enter
                // path applies.
                if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese = etPrese.getText().toString();
                        if (TestArticulo()) {
                            PintaArticulo();
                            DialogoLin("", "", 0);
                        } else Limpia();
                    } else {
                        DialogoAviso("", "Artículo inexistente", "", false);
                        Limpia();
                    }
                } else {
                    // Focus gained: the presentation field becomes the return target for
                    // PonerFoco.
                    piFoco = 2;
                    plYaArti = false; 
                }
            }
        });

        etPrese.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (arg1 == KeyEvent.KEYCODE_ENTER)
                        && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        pcCodArt = etArticulo.getText().toString();
                        // The presentation is normalised to three digits: "7" becomes 7 and then
                        // "007"; text that does not parse, such as "a" or "1,5" (turned into
                        // "1.5"), becomes 0 and so "000".
                        pcPrese = String.format(Locale.getDefault(), "%03d", StringToInteger(etPrese.getText().toString()));
                        etPrese.setText(String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));
                        if (TestArticulo()) {
                            PintaArticulo();
                            DialogoLin("", "", 0);
                        } else Limpia();
                    } else {
                        DialogoAviso("", "Artículo inexistente", "", false);
                        Limpia();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Copies pcCodArt and pcPrese back into the edit fields, so callers must set both first, and
     * records in plHayImg whether GestorArt has an image for that code and presentation. An
     * exception from the lookup is shown as a toast and returns false, which every caller answers
     * with Limpia.
     */
    public boolean TestArticulo() {
        try {
            plHayImg = false;
            String cMensa = "";

            etArticulo.setText(pcCodArt);
            etPrese.setText(pcPrese);

            if (cMensa.trim().equals("")) {
                // No usamos gestores obligados
                if (gestorART.TieneIMG(pcCodArt, pcPrese)) {
                    plHayImg = true;
                }
                return true;
            } else {
                DialogoAviso("Articulo no gestionable", cMensa, "", false);
                etArticulo.setText("");
                return false;
            }

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Shows the article and sets plYaArti, which stops both focus listeners from repeating the
     * lookup.
     */
    private void PintaArticulo() {
        tvDescripcion.setText(oArticulo.getDes());
        tvRes.setText(oArticulo.getRes());
        tvTacto.setText("");
        plYaArti = true;
    }

    /*
     * CONSULTAS
     * */

    public void consultaArticulos() {
        // The article code is sent to the search only when the presentation field has focus and
        // the article has presentations, so the search can list that article's presentations;
        // otherwise an empty string is sent.
        String cArtPress = "";
        try {
            if (piFoco == 2 && !etArticulo.getText().toString().trim().equals("")) {
                if (TienePrese(etArticulo.getText().toString()))
                    cArtPress = etArticulo.getText().toString();
            }
            Intent i = new Intent(getActivity(), FrmConArtVenta.class);
            i.putExtra("proveedor", "");
            i.putExtra("agevar", oAgente.getVAR());
            i.putExtra("tipo", "");
            i.putExtra("decican", oGeneral.getDeciCan());
            i.putExtra("presentaciones", cArtPress);
            // The pick comes back in onActivityResult under icodResp with "codigo" and "prese"
            // extras.
            startActivityForResult(i, icodResp);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void consultaCatalogo() {
        try {
            // The catalogue flags are reset before launching; commit writes synchronously, so the
            // values are stored before the catalogue activity starts.
            SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
            prefe.edit()
                    .putBoolean("siCata", false)
                    .putBoolean("filtros", false)
                    .commit();

            Intent in = new Intent(getActivity(), FrmGridViewCata.class);
            Bundle bundle = new Bundle();
            bundle.putInt("CODIGO", 1);
            bundle.putInt("filtro", 1);
            in.putExtras(bundle);
            // Also uses icodResp: a RESULT_OK reply is read from the intent extras, while any
            // other result falls through to the last branch of onActivityResult, which reads the
            // choice from preferences.
            this.startActivityForResult(in, icodResp);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Branches are tested in order and the first match wins: request 3 repaints lines; result 2
     * from any other request is ignored; request 5 with result 8 may end or continue; requests 4
     * or 5, and icodResp, with RESULT_OK carry an article; request 666 is the FrmVPXm return;
     * everything else is a catalogue return. For example the catalogue closing with
     * RESULT_CANCELED under icodResp lands in the last branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reabrimos la BD si se ha cerrado
        if (!db.isOpen()) {
            // Managers keep the database they were built with, so they are rebuilt together with
            // the new connection.
            AbrirBD();
            CargaGestores();
        }

        if(requestCode == 3) {
            mCallback.PintamosLinea(111, db);
        } else if (resultCode == 2) {
            // Sin acción
        } else if ((requestCode == 5) && (resultCode == 8)) {
            // "FIN" runs the end-of-document flow and "CONTINUA" clears the screen for the next
            // article; any other code changes only pcCodArt.
            pcCodArt = (intent.getExtras().get("codigo")).toString();

            // Si devuelve FIN finaliza el documento
            if (pcCodArt.trim().equals("FIN")) {
                FinDOCU();
            } else if (pcCodArt.trim().equals("CONTINUA")) {
                Limpia();
            }
        } else if ((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK) {
            pcCodArt = (intent.getExtras().get("codigo")).toString();
            pcPrese = (intent.getExtras().get("prese")).toString();
            if (leeArt(pcCodArt, pcPrese)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("", "", 0);
                } else Limpia();
            } else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        } else if (requestCode == icodResp && resultCode == Activity.RESULT_OK) {
            pcCodArt = (intent.getExtras().get("codigo")).toString();
            pcPrese = (intent.getExtras().get("prese")).toString();

            if (leeArt(pcCodArt, pcPrese)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("", "", 0);
                } else Limpia();
            } else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        } else if (requestCode == 666) {
            // On "OK" the available lots are spread over incomplete lines and the differences
            // recomputed; only when none remain does the closing confirmation run, otherwise the
            // document stays open with a message.
            String cCompleta = intent.getStringExtra("Resultado");
            if (cCompleta.trim().equals("OK")) {
                Barajea();
                if (AcumDifeTRZ(false)) {
                    DialogoAviso("", "Diferencias en Trazabilidad", "", false);
                    Limpia();
                } else {
                    FinDOCU2();
                }
            } else {
                DialogoAviso("", "Diferencias en Trazabilidad", "Proceso abortado", false);
                // On any other answer GuardaCopiaX is called with the quantity decimals and the
                // screen is cleared.
                gestorTMPXML.GuardaCopiaX(piDeciCan);
                Limpia();
            }

        } else { // MI CATALOGO
            // Catalogue return: the selection is read from preferences, and the article is opened
            // only when the "catalogo" flag is true.
            pulsadoCatalogo();
            if (plShCatalogo) {
                if (leeArt(pcCodArt, pcPrese)) {
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("", "", 0);
                    } else Limpia();
                } else Limpia();
            }
        }
    }

    /**
     * Reads the catalogue selection and removes the code and presentation keys, so a later return
     * without a new pick cannot reuse them; "catalogo" counts as true when missing.
     */
    public void pulsadoCatalogo() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcCodArt = prefe.getString("codigoArt", "");
        pcPrese = prefe.getString("presentacion", "");
        plShCatalogo = prefe.getBoolean("catalogo", true);

        prefe.edit()
                .remove("codigoArt")
                .remove("presentacion")
                .commit();
    }

    /**
     * Discards any TmpONE capture and resets the entry fields with presentation "000"; unlike
     * Cancelar it never starts closing the document, even when the field is already empty.
     */
    public void Limpia() {
        gestorONE.Acerado();
        etArticulo.setText("");
        etPrese.setText("000");
        tvDescripcion.setText("");
        tvRes.setText("");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etArticulo.requestFocus();
    }

    private boolean leeArt(String cCodigo, String cDE) {
        try {
            // Stores the result in oArticulo and returns true only when an article came back; an
            // exception shows a toast and counts as not found, so the caller's not-found handling
            // also runs.
            oArticulo = gestorART.leeArt(cCodigo, cDE, plCalMaxUV);
            return oArticulo != null;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean leeArtEnv(String cCodigo, String cDE) {
        try {
            // Same pattern for packaging: the result goes to oArtEnv, and an exception shows a
            // toast and returns false.
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDE); // Leo el envase
            return oArtEnv != null;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean TienePrese(String cCodigo) {
        // Codes are left-padded to ten characters by MdShared.LPAD before the presentation check.
        String s10 = MdShared.LPAD(cCodigo, 10);
        return gestorART.TienePrese(s10);
    }

    /**
     * Counts the rows the query returns rather than reading a value: a query matching two rows
     * gives 2 and none gives 0. An error while stepping returns -1; an error inside rawQuery
     * itself reaches the caller.
     */
    public int ExecuteScalar(String cQuery) {
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while (cursor.moveToNext());
            }
            // Cerrar el cursor
            cursor.close();
            return iNum;
        } catch (Exception ex) {
            cursor.close();
            return -1;
        }
    }

    private void PulsaOK() {
        // OK button: same lookup as Enter, but the presentation check is skipped, plPulsaOK is
        // set, and an unknown code longer than 7 characters is tried as a scan.
        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
            pcCodArt = etArticulo.getText().toString();
            pcPrese = etPrese.getText().toString();
            plPulsaOK = true;
            if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("", "", 0);
            } else Limpia();
        } else {
            if (etArticulo.getText().toString().trim().length() > 7)
                LeidoScan(etArticulo.getText().toString().trim());
            else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        }
    }

    // Dialogo EAN TEMPORAL (se llama desde metodo independiente por si llamamos desde pistola
    @Override
    public void setOnSubmitListener(String arg, TmpONE oONE, int iUltimoID) {
        // Lowered first so the not-found message works again once the EAN dialog has answered.
        plTesteandoEAN = false;

        if (arg.trim().equals("LeeBarras")) { // Si lee un código de barras
            // The article, presentation (5 becomes "005") and grouping come from the TmpONE row
            // the dialog returned.
            pcCodArt = oONE.getCodArt();
            pcPrese = String.format(Locale.getDefault(), "%03d", oONE.getPress());
            pcAgruBarras = oONE.getAgru();
            plBarras = true;
            if (leeArt(pcCodArt, pcPrese)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("", "", 0);
                } else Limpia();
            } else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        } else if (arg.trim().equals("Maximo")) {
            // "Maximo" and "Cancelar" both just clear the screen.
            Limpia();
        } else if (arg.trim().equals("Cancelar")) {
            Limpia();
        }
        // Dismissed whatever the answer, including values matched by no branch above.
        EANDialogo.dismiss();
    }

    private void DialogoEAN(String cLeido) {
        // Raised so the article focus listener does not report "not found" while this dialog is
        // open.
        plTesteandoEAN = true;
        EANDialogo = new DialogoEAN();
        EANDialogo.mListener = this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = cLeido;
        EANDialogo.pcYaArticulo = "";
        EANDialogo.piYaPress = 0;
        // The dialog gets the same database and TmpONE manager that DialogoLin and NuevaLinea
        // later read from.
        EANDialogo.db = db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        EANDialogo.pcLoteAnt = "0";
        EANDialogo.piDeciCan = oGeneral.getDeciCan();
        EANDialogo.gestorONE = gestorONE;
        EANDialogo.oGeneral = oGeneral;
        EANDialogo.show(getFragmentManager(), "");
    }

    // ********************************** Interface Lineas regularizacion **********************************

    @Override
    public void setOnSubmitListener(String arg, ReguLin oReguLin) {
        // "Grabar" inserts a new line and "ReGrabar" rewrites an existing one; PintamosLinea
        // receives 88 or 999 respectively, and a failed save shows a message.
        if (arg.trim().equals("Grabar")) {
            if (NuevaLinea(oReguLin)) { // Grabamos la linea
                mCallback.PintamosLinea(88, db);
            } else Aviso("","Error grabando linea");
        } else if (arg.trim().equals("ReGrabar")) {
            if (RegrabaLinea(oReguLin)) { // Regrabamos la linea
                mCallback.PintamosLinea(999, db);
            } else Aviso("","Error grabando linea");
        }

        // Cancelar clears the article afterwards; after a rewrite the host is told through
        // MoveraSRCD, otherwise the cursor returns to the article field for the next entry.
        Cancelar();
        if (arg.trim().equals("ReGrabar")) {
            mCallback.MoveraSRCD();

        } else {
            etArticulo.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

    }

    /**
     * Opens the line dialog for oArticulo. cModi "1" means editing line iLin from oReguLin, with
     * cSRCD "1" setting plSRCDLin; any other cModi opens a new line with zero previous values. An
     * exception is reported through the blocking AvisoYN.
     */
    private void DialogoLin(String cSRCD, String cModi, int iLin) {
        ReguDialogFragment ReguDialogo;
        boolean lContinua;
        float dSumUnd = 0;
        float dSumCan = 0;

        try {
            lContinua = true;
            // Si es inactivo pido confirmación para continuar
            if (oArticulo.getSituacion() == 0) {
                // Situation 0 asks through the blocking AvisoYN, and plResul holds the answer when
                // it returns; a NO leads to Cancelar instead of the dialog.
                AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
                if (!plResul)
                    lContinua = false;
            }

            if (lContinua) {
                // Acumulado del artículo en las lineas ya grabadas
                String cQuery = "SELECT fdReguUnd, fdReguCan, fcReguSigno FROM ReguLin WHERE ReguLin.fcReguArti = '"
                        + oArticulo.getCodigo() + "' AND ReguLin.fiReguPress = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                Cursor c = db.rawQuery(cQuery, null);
                // Net amount already recorded for this article and presentation: rows with sign
                // "E" add and any other sign subtracts, so an "E" line of 10 and another line of 3
                // give dSumCan 7.
                if (c.moveToFirst()) {
                    do {
                        if (c.getString(2).trim().equals("E")) {
                            dSumUnd += c.getFloat(0);
                            dSumCan += c.getFloat(1);
                        } else {
                            dSumUnd -= c.getFloat(0);
                            dSumCan -= c.getFloat(1);
                        }
                    } while (c.moveToNext());
                }
                c.close();

                ReguDialogo = new ReguDialogFragment();
                ReguDialogo.mListener = this;
                ReguDialogo.setCancelable(false);
                ReguDialogo.db = db;
                ReguDialogo.gestorAUDI = gestorAUDI;
                ReguDialogo.gestorReguLin = gestorREGULIN;
                ReguDialogo.gestorALMA = gestorALMA;
                ReguDialogo.gestorONE = gestorONE;
                ReguDialogo.pcOrden = pcOrden;
                ReguDialogo.oArticulo = oArticulo;
                ReguDialogo.oGeneral = oGeneral;
                oTmpONE = gestorONE.leeInd(1); // Leemos por si hay algún EAN de antes
                ReguDialogo.oTmpONE = oTmpONE;
                ReguDialogo.pcTipoTRZ = pcShTipoTRZ;

                ReguDialogo.pcAgruDef = oAgente.getAgruDef();
                ReguDialogo.pcCodArt = oArticulo.getCodigo();
                ReguDialogo.piPress = oArticulo.getPrese();
                ReguDialogo.pcDes = tvDescripcion.getText().toString();
                ReguDialogo.pcResum = tvRes.getText().toString();
                ReguDialogo.plBarras = plBarras;
                ReguDialogo.pcAgruBarras = pcAgruBarras;
                ReguDialogo.piDeciCan = oGeneral.getDeciCan();
                ReguDialogo.piDeciDto = oGeneral.getDeciDto();
                ReguDialogo.piDeciPre = oGeneral.getDeciPre();
                ReguDialogo.piDeciPV = oGeneral.getDeciPV();
                ReguDialogo.pcGenFun = oGeneral.getFun();
                ReguDialogo.pcUsuFUN = oAgente.getFUN();
                ReguDialogo.pcUsuREC = oAgente.getREC();
                ReguDialogo.pcUsuVAR = oAgente.getVAR();
                ReguDialogo.pcUsuNomArt = oAgente.getNomArt();
                ReguDialogo.pcDos = "0";
                ReguDialogo.pcGenEnvases = oGeneral.getEnvases();
                ReguDialogo.plHayImg = plHayImg;
                ReguDialogo.pdSumCan = dSumCan; // Suma de cantidades ya grabadas del artículo
                ReguDialogo.pdSumUnd = dSumUnd; // Suma de unidades ya grabadas del artículo
                ReguDialogo.plValidadoBoton = plPulsaOK;

                // Edit mode shows the line's own article and keeps its quantity, units and sign
                // both here and in the dialog, so RegrabaLinea can reverse the old stock movement.
                if (cModi.trim().equals("1")) {
                    ReguDialogo.pcModi = "1";
                    ReguDialogo.piLinea = iLin;
                    ReguDialogo.plYaGrabada = true; // La linea está ya grabada.
                    pcCodArt = oReguLin.getcArti();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oReguLin.getiPress());
                    etArticulo.setText(pcCodArt);
                    etPrese.setText(pcPrese);
                    if (cSRCD.trim().equals("1")) {
                        ReguDialogo.plSRCDLin = true;
                    } else ReguDialogo.plSRCDLin = false;
                    if (oReguLin != null) {
                        // Lo guardo por si hay que reestablecer al guardar
                        pdCanAntes = oReguLin.getdCantidad();
                        pdUndAntes = oReguLin.getdUnidades();
                        pcSignoAntes = oReguLin.getcSigno();

                        ReguDialogo.oReguLin = oReguLin;
                        ReguDialogo.pdUndAntes = oReguLin.getdUnidades();
                        ReguDialogo.pdCanAntes = oReguLin.getdCantidad();
                        ReguDialogo.pcSignoAntes = oReguLin.getcSigno();
                    }
                } else {
                    // New line: the previous values are zero, so nothing is reversed when it is
                    // saved.
                    ReguDialogo.pcModi = "0";
                    ReguDialogo.piLinea = 0;
                    ReguDialogo.plYaGrabada = false;
                    ReguDialogo.plSRCDLin = false;
                    ReguDialogo.pdUndAntes = 0;
                    ReguDialogo.pdCanAntes = 0;
                }
                ReguDialogo.show(getFragmentManager(), "");
            } else Cancelar();
        } catch (Exception ex) {
            AvisoYN("ERROR (Enlace dialogo)", ex.getMessage(), getActivity());
        }
    }

    /**
     * Inserts a ReguLin row from the dialog's data, changes warehouse stock and, for traced
     * articles, moves the lots captured in TmpONE into ReguLinTRZ. Returns false when the 999-line
     * limit is reached or any step throws.
     */
    private boolean NuevaLinea(ReguLin oReguLin) {
        boolean lOK = true;
        String cComm1, cComm2, cComm21, cComm3, cComm4, cCommand, cCommand1;

        float ldzzEnvAlmTar = 0, ldzzEnvBasTar = 0, ldzzEnvLogTar = 0, ldzzEnvComTar = 0, ldzzEnvCsmTar = 0, ldzzEnvPesTar = 0;
        String lczzEnvAlmTav = "0", lczzEnvBasTav = "0", lczzEnvLogTav = "0", lczzEnvComTav = "0", lczzEnvCsmTav = "0", lczzEnvPesTav = "0";
        try {
            // Leer tara y sus cantidades de envases de artículo
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // Tares are collected only when General's Envases is not "0". Each of the six
                // slots is read when its code is non-blank and not "-1", with its presentation
                // padded to three digits; an unused slot keeps tare 0 and tare text "0".
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        if (oArtEnv != null) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        if (oArtEnv != null) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        if (oArtEnv != null) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        if (oArtEnv != null) {
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        if (oArtEnv != null) {
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                        if (oArtEnv != null) {
                            ldzzEnvPesTar = oArtEnv.getTara();
                            lczzEnvPesTav = oArtEnv.getVArTara();
                        }
                    }
                }
            }
            oReguLin.setdEnvAlmTar(ldzzEnvAlmTar);
            oReguLin.setdEnvBasTar(ldzzEnvBasTar);
            oReguLin.setdEnvLogTar(ldzzEnvLogTar);
            oReguLin.setdEnvComTar(ldzzEnvComTar);
            oReguLin.setdEnvCsmTar(ldzzEnvCsmTar);
            oReguLin.setdEnvPesTar(ldzzEnvPesTar);
            oReguLin.setcEnvAlmTav(lczzEnvAlmTav);
            oReguLin.setcEnvBasTav(lczzEnvBasTav);
            oReguLin.setcEnvLogTav(lczzEnvLogTav);
            oReguLin.setcEnvComTav(lczzEnvComTav);
            oReguLin.setcEnvCsmTav(lczzEnvCsmTav);
            oReguLin.setcEnvPesTav(lczzEnvPesTav);

            // LineaNEXT gives the next free line number; above 999 the line is refused, the limit
            // of the three-digit fiReguLin format used in the insert.
            int iLineaLibre = this.gestorREGULIN.LineaNEXT();
            if (iLineaLibre > 999) {
                Aviso("", "Máximo numero de lineas ya grabadas");
                lOK = false;
            }
            if (lOK) {
                int id = this.gestorREGULIN.siguienteID();
                // An id of 1 marks the first row of the document, so the movement is audited once,
                // with the concept letter and name from ConceptosMov (the last matching row wins)
                // and the line quantity.
                if (id == 1) {
                    String cConcepto = "", cLetra = "";
                    String cQ1 = "SELECT * FROM ConceptosMov WHERE fiCovConcepto = " + oReguLin.getiConcepto();
                    Cursor rdr1 = db.rawQuery(cQ1, null);

                    if (rdr1.moveToFirst()) {
                        do {
                            cConcepto = rdr1.getString(1);
                            cLetra =  rdr1.getString(2);
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();
                    // Auditamos el movimiento solo para la primera linea
                    this.gestorAUDI.Graba(975, "", 0, 0, 0, "", "", 0, 0, 0, oAgente.getCodigo(), 0, "(" + cLetra + ") " + cConcepto.trim() + " " + oReguLin.getdCantidad());
                }

                //  Nueva linea
                cComm1 = "INSERT INTO ReguLin(fiRegu_Ind, fiReguNum, fiReguLin, fcReguArti, fiReguPress, fcReguSiUnd, fdReguUndCan, fdReguUndTol, fiReguMedi, "
                        + "fdReguTamU, fdReguTamC, fdReguMulti, fdReguUCom, fdReguULog, fdReguULoB, fdReguCalB, fdReguUAlm, fdReguUnd, "
                        + "fdReguCANAlm, fdReguCANBas,\tfdReguCANLog, fdReguCANCom, fdReguCANCsm, fdReguCan, fdReguTara, "
                        + "fcReguSiEnv, fcReguEnvAlmCod, fiReguEnvAlmPrs, fdReguEnvAlmTar, fcReguEnvAlmTaV, fdReguEnvAlmCan, "
                        + "fcReguEnvBasCod, fiReguEnvBasPrs, fdReguEnvBasTar, fcReguEnvBasTaV, fdReguEnvBasCan, "
                        + "fcReguEnvLogCod, fiReguEnvLogPrs, fdReguEnvLogTar, fcReguEnvLogTaV, fdReguEnvLogCan, "
                        + "fcReguEnvComCod, fiReguEnvComPrs, fdReguEnvComTar, fcReguEnvComTaV, fdReguEnvComCan, "
                        + "fcReguEnvCsmCod, fiReguEnvCsmPrs, fdReguEnvCsmTar, fcReguEnvCsmTaV, fdReguEnvCsmCan, "
                        + "fcReguEnvPesCod, fiReguEnvPesPrs, fdReguEnvPesTar, fcReguEnvPesTaV, fdReguEnvPesCan, "
                        + "fcReguTipArt"
                        + ", fiReguConcepto"
                        + ", fcReguSigno"
                        + ", fcReguFecha )"
                        + " VALUES (";

                // Values follow the column list one for one, and the trailing numbers mark each
                // position; quantity columns use piDeciCan decimals, the others the fixed
                // precision given to FloatToString.
                cComm2 = String.format(Locale.getDefault(), "%d", id) + "," //1
                        + String.format(Locale.getDefault(), "%d", 0) + "," //2
                        + String.format(Locale.getDefault(), "%03d", iLineaLibre) + ",'" //3
                        + oReguLin.getcArti() + "'," //4
                        + oReguLin.getiPress() + ",'" //5
                        + oReguLin.getcSiUnid() + "'," //6
                        + MdShared.FloatToString(oReguLin.getdUndCan(), 0) + "," //7
                        + MdShared.FloatToString(oReguLin.getdUndTol(), 4) + "," //8
                        + String.format(Locale.getDefault(), "%d", oReguLin.getiMedida()) + "," //9
                        + MdShared.FloatToString(oReguLin.getdTamU(), 6) + "," //10
                        + MdShared.FloatToString(oReguLin.getdTamC(), 6) + "," //11
                        + MdShared.FloatToString(oReguLin.getdMulti(), 2) + "," //12
                        + MdShared.FloatToString(oReguLin.getdUCom(), 0) + "," //13
                        + MdShared.FloatToString(oReguLin.getdULog(), 0) + "," //14
                        + MdShared.FloatToString(oReguLin.getdULoB(), 0) + "," //15
                        + MdShared.FloatToString(oReguLin.getdCalB(), 0) + "," //16
                        + MdShared.FloatToString(oReguLin.getdUAlm(), 2) + "," //17
                        + MdShared.FloatToString(oReguLin.getdUnidades(), 0) + ","; //18
                cComm3 = MdShared.FloatToString(oReguLin.getdCANAlm(), 2) + "," //19
                        + MdShared.FloatToString(oReguLin.getdCANBas(), 2) + "," //20
                        + MdShared.FloatToString(oReguLin.getdCANLog(), 2) + "," //21
                        + MdShared.FloatToString(oReguLin.getdCANCom(), 2) + "," //22
                        + MdShared.FloatToString(oReguLin.getdCANCsm(), 2) + "," //23
                        + MdShared.FloatToString(oReguLin.getdCantidad(), piDeciCan) + "," //24
                        + MdShared.FloatToString(oReguLin.getdTara(), piDeciCan) + ",'" //25

                        + oReguLin.getcSiEnv() + "','" //26
                        + oReguLin.getcEnvAlmCod() + "'," //27
                        + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvAlmPrs()) + "," //28
                        + MdShared.FloatToString(oReguLin.getdEnvAlmTar(), 2) + ",'" //29
                        + oReguLin.getcEnvAlmTav() + "'," //30
                        + MdShared.FloatToString(oReguLin.getdEnvAlmCan(), piDeciCan) + ",'" //31

                        + oReguLin.getcEnvBasCod() + "'," //32
                        + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvBasPrs()) + "," //33
                        + MdShared.FloatToString(oReguLin.getdEnvBasTar(), 2) + ",'" //34
                        + oReguLin.getcEnvBasTav() + "'," //35
                        + MdShared.FloatToString(oReguLin.getdEnvBasCan(), piDeciCan) + ",'"; //36

                cComm4 = oReguLin.getcEnvLogCod() + "'," //37
                        + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvLogPrs()) + "," //38
                        + MdShared.FloatToString(oReguLin.getdEnvLogTar(), 2) + ",'" //39
                        + oReguLin.getcEnvLogTav() + "'," //40
                        + MdShared.FloatToString(oReguLin.getdEnvLogCan(), piDeciCan) + ",'" //41

                        + oReguLin.getcEnvComCod() + "'," //42
                        + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvComPrs()) + "," //43
                        + MdShared.FloatToString(oReguLin.getdEnvComTar(), 2) + ",'" //44
                        + oReguLin.getcEnvComTav() + "'," //45
                        + MdShared.FloatToString(oReguLin.getdEnvComCan(), piDeciCan) + ",'" //46

                        + oReguLin.getcEnvCsmCod() + "'," //47
                        + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvCsmPrs()) + "," //48
                        + MdShared.FloatToString(oReguLin.getdEnvCsmTar(), 2) + ",'" //49
                        + oReguLin.getcEnvCsmTav() + "'," //50
                        + MdShared.FloatToString(oReguLin.getdEnvCsmCan(), piDeciCan) + ",'" //51

                        + oReguLin.getcEnvPesCod() + "'," //52
                        + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvPesPrs()) + "," //53
                        + MdShared.FloatToString(oReguLin.getdEnvPesTar(), 2) + ",'" //54
                        + oReguLin.getcEnvPesTav() + "'," //55
                        + MdShared.FloatToString(oReguLin.getdEnvPesCan(), piDeciCan) + ",'" //56

                        + oReguLin.getcTipoArt() + "'," //57
                        + String.format(Locale.getDefault(), "%d", oReguLin.getiConcepto()) + ",'" //58
                        + oReguLin.getcSigno() + "'" //59

                        + ",'" + getFechaActual() + "')"; // fecha actual

                cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                db.execSQL(cCommand);

                // Actualizo stock de almacén
                if (oReguLin.getcSigno().trim().equals("E")) {
                    // Stock follows the line's sign: "E" passes quantity and units as they are,
                    // any other sign passes them negated, so a line of 5 with another sign sends
                    // -5.
                    gestorALMA.ActuAlmacen(oReguLin.getcArti(), oReguLin.getiPress(), "0", 0, 0, "R", oReguLin.getdCantidad(), oReguLin.getdUnidades(), "V", "R", piDeciCan);
                } else {
                    gestorALMA.ActuAlmacen(oReguLin.getcArti(), oReguLin.getiPress(), "0", 0, 0, "R", 0 - oReguLin.getdCantidad(), 0 - oReguLin.getdUnidades(), "V", "R", piDeciCan);
                }

                // Control de trazabilidad
                if (oArticulo.getTrz().trim().equals("1") && !pcShTipoTRZ.trim().equals("0")) {
                    // LA CAPTURA DE TRAZABILIDAD SE GRABA EN TMPONE
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    // Reached only for articles flagged "1" when pcShTipoTRZ is not "0". Each
                    // TmpONE row becomes one ReguLinTRZ row under this line: units from column 12,
                    // quantity from column 11, lot from column 4 left-padded to 20 and the dates
                    // from columns 5 to 8, the lot and dates as bound parameters.
                    Cursor rdr = db.rawQuery(cComm1, null);

                    // Lo grabamos en ReguLinTRZ: codigo, linea registro, numero registro, unidades,
                    // todos los demás los copio: cantidad, lote, feccadu, feccon, fecenv, fecfab
                    if (rdr.moveToFirst()) {
                        do {
                            // Numbers each lot row within the line.
                            int iLineaLibreTRZ = this.gestorREGULinTRZ.LineaNEXT(iLineaLibre);

                            cComm1 = "INSERT INTO ReguLinTRZ(fiTrzuCod, fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, "
                                    + "fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab) VALUES (";

                            cComm21 = String.format(Locale.getDefault(), "%d", 0) + ","
                                    + String.format(Locale.getDefault(), "%d", iLineaLibre) + ","
                                    + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + ","
                                    + MdShared.FloatToString(rdr.getInt(12), 0) + "," //fdTrzuUnd
                                    + MdShared.FloatToString(0, 4) + ","  //fdTrzuSinMulti
                                    + MdShared.FloatToString(rdr.getFloat(11), piDeciCan) + "," //fdTrzuCan
                                    + "?," //fcTrzuLote
                                    + "?," //fcTrzuFecCad
                                    + "?," //fcTrzuFecCon
                                    + "?," //fcTrzuFecEnv
                                    + "?)"; //fcTrzuFecFab

                            cCommand1 = cComm1 + cComm21;
                            db.execSQL(cCommand1, new Object[]{MdShared.LPAD(rdr.getString(4).trim(), 20),
                                    rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});

                            // Actualizamos almacén
                            if (oReguLin.getcSigno().trim().equals("E")) {
                                // Lot stock follows the same sign rule as the line's stock above.
                                gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(),
                                        rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8),
                                        0, 0, 0, "R", rdr.getFloat(11), rdr.getInt(12), 0, "V", "R", oGeneral.getDeciCan(), "0");
                            } else {
                                gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(),
                                        rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8),
                                        0, 0, 0, "R", 0 - rdr.getFloat(11), 0 - rdr.getInt(12), 0, "V", "R", oGeneral.getDeciCan(), "0");
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // TmpONE is emptied so the next line starts without captured lots.
                    db.delete("TmpONE", null, null);
                }
            }
        } catch (Exception ex) {
            // Errors are shown with the blocking AvisoYN; the false result makes the caller show
            // its own save error too.
            AvisoYN("ERROR (NuevaLinea)", ex.getMessage(), getActivity());
            lOK = false;
        }
        return lOK;
    }

    /**
     * Rewrites an existing line: recomputes the packaging tares as NuevaLinea does, updates the
     * ReguLin row, adjusts stock from the stored previous values to the new ones, and for traced
     * articles replaces the line's lots. Needs pdCanAntes, pdUndAntes and pcSignoAntes from the
     * DialogoLin call that opened this same line.
     */
    private boolean RegrabaLinea(ReguLin oReguLin) {
        boolean lOK = true;
        int iNum, iLineaMod, iLineaLibreTRZ;

        String cComm11, cComm12, cComm2, cComm3, cComm4, cComm13, cComm1;
        String cCommand, cQuery;
        Cursor cursor, rdr;

        float ldzzEnvAlmTar = 0, ldzzEnvBasTar = 0, ldzzEnvLogTar = 0, ldzzEnvComTar = 0, ldzzEnvCsmTar = 0, ldzzEnvPesTar = 0;
        String lczzEnvAlmTav = "0", lczzEnvBasTav = "0", lczzEnvLogTav = "0", lczzEnvComTav = "0", lczzEnvCsmTav = "0", lczzEnvPesTav = "0";

        try {
            // Leer tara y sus cantidades de envases de artículo
            if (!oGeneral.getEnvases().trim().equals("0")) {
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        ldzzEnvCsmTar = oArtEnv.getTara();
                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }
                }
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }
            oReguLin.setdEnvAlmTar(ldzzEnvAlmTar);
            oReguLin.setdEnvBasTar(ldzzEnvBasTar);
            oReguLin.setdEnvLogTar(ldzzEnvLogTar);
            oReguLin.setdEnvComTar(ldzzEnvComTar);
            oReguLin.setdEnvCsmTar(ldzzEnvCsmTar);
            oReguLin.setdEnvPesTar(ldzzEnvPesTar);
            oReguLin.setcEnvAlmTav(lczzEnvAlmTav);
            oReguLin.setcEnvBasTav(lczzEnvBasTav);
            oReguLin.setcEnvLogTav(lczzEnvLogTav);
            oReguLin.setcEnvComTav(lczzEnvComTav);
            oReguLin.setcEnvCsmTav(lczzEnvCsmTav);
            oReguLin.setcEnvPesTav(lczzEnvPesTav);

            iLineaMod = oReguLin.getiLin();
            // Test si continua viva y no ha borrado el artículo mientras estaba en el dialogo
            cQuery = "SELECT fcReguArti FROM ReguLin WHERE ReguLin.fiReguLin  = " + String.format(Locale.getDefault(), "%d", iLineaMod);
            // The line may have been deleted while the dialog was open; when no row has that
            // number nothing is written and the method still returns true.
            iNum = ExecuteScalar(cQuery);
            if (iNum > 0) {
                //  Existe original la MODIFICAMOS
                cComm11 = "UPDATE ReguLin SET ";
                // Only quantities, packaging data, concept and sign are rewritten; article,
                // presentation, line number and date stay as inserted.
                cComm12 = "fdReguUnd = " + MdShared.FloatToString(oReguLin.getdUnidades(), 0) + ", "
                        + "fdReguCANAlm = " + MdShared.FloatToString(oReguLin.getdCANAlm(), 2) + ", "
                        + "fdReguCANBas = " + MdShared.FloatToString(oReguLin.getdCANBas(), 2) + ", "
                        + "fdReguCANLog = " + MdShared.FloatToString(oReguLin.getdCANLog(), 2) + ", "
                        + "fdReguCANCom = " + MdShared.FloatToString(oReguLin.getdCANCom(), 2) + ", "
                        + "fdReguCANCsm = " + MdShared.FloatToString(oReguLin.getdCANCsm(), 2) + ", "
                        + "fdReguCan = " + MdShared.FloatToString(oReguLin.getdCantidad(), piDeciCan) + ", "
                        + "fdReguTara = " + MdShared.FloatToString(oReguLin.getdTara(), piDeciCan);

                cComm2 = ", fcReguSiEnv = '" + oReguLin.getcSiEnv() + "',"
                        + " fcReguEnvAlmCod = '" + oReguLin.getcEnvAlmCod() + "',"
                        + " fiReguEnvAlmPrs = " + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvAlmPrs()) + ","
                        + " fdReguEnvAlmTar = " + MdShared.FloatToString(oReguLin.getdEnvAlmTar(), 2) + ","
                        + " fcReguEnvAlmTaV = '" + oReguLin.getcEnvAlmTav() + "',"
                        + " fdReguEnvAlmCan = " + MdShared.FloatToString(oReguLin.getdEnvAlmCan(), piDeciCan) + ","

                        + " fcReguEnvBasCod = '" + oReguLin.getcEnvBasCod() + "',"
                        + " fiReguEnvBasPrs = " + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvBasPrs()) + ","
                        + " fdReguEnvBasTar = " + MdShared.FloatToString(oReguLin.getdEnvBasTar(), 2) + ","
                        + " fcReguEnvBasTaV = '" + oReguLin.getcEnvBasTav() + "',"
                        + " fdReguEnvBasCan = " + MdShared.FloatToString(oReguLin.getdEnvBasCan(), piDeciCan);

                cComm3 = ", fcReguEnvLogCod = '" + oReguLin.getcEnvLogCod() + "',"
                        + " fiReguEnvLogPrs = " + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvLogPrs()) + ","
                        + " fdReguEnvLogTar = " + MdShared.FloatToString(oReguLin.getdEnvLogTar(), 2) + ","
                        + " fcReguEnvLogTaV = '" + oReguLin.getcEnvLogTav() + "',"
                        + " fdReguEnvLogCan = " + MdShared.FloatToString(oReguLin.getdEnvLogCan(), piDeciCan) + ","

                        + " fcReguEnvComCod = '" + oReguLin.getcEnvComCod() + "',"
                        + " fiReguEnvComPrs = " + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvComPrs()) + ","
                        + " fdReguEnvComTar = " + MdShared.FloatToString(oReguLin.getdEnvComTar(), 2) + ","
                        + " fcReguEnvComTaV = '" + oReguLin.getcEnvComTav() + "',"
                        + " fdReguEnvComCan = " + MdShared.FloatToString(oReguLin.getdEnvComCan(), piDeciCan) + ","

                        + " fcReguEnvCsmCod = '" + oReguLin.getcEnvCsmCod() + "',"
                        + " fiReguEnvCsmPrs = " + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvCsmPrs()) + ","
                        + " fdReguEnvCsmTar = " + MdShared.FloatToString(oReguLin.getdEnvCsmTar(), 2) + ","
                        + " fcReguEnvCsmTaV = '" + oReguLin.getcEnvCsmTav() + "',"
                        + " fdReguEnvCsmCan = " + MdShared.FloatToString(oReguLin.getdEnvCsmCan(), piDeciCan) + ","

                        + " fcReguEnvPesCod = '" + oReguLin.getcEnvPesCod() + "',"
                        + " fiReguEnvPesPrs = " + String.format(Locale.getDefault(), "%d", oReguLin.getiEnvPesPrs()) + ","
                        + " fdReguEnvPesTar = " + MdShared.FloatToString(oReguLin.getdEnvPesTar(), 2) + ","
                        + " fcReguEnvPesTaV = '" + oReguLin.getcEnvPesTav() + "',"
                        + " fdReguEnvPesCan = " + MdShared.FloatToString(oReguLin.getdEnvPesCan(), piDeciCan) + ","
                        + " fiReguConcepto = " + String.format(Locale.getDefault(), "%d", oReguLin.getiConcepto()) + ","
                        + " fcReguSigno = '" + oReguLin.getcSigno() + "'";

                cComm4 = " WHERE ReguLin.fiReguLin  = " + String.format(Locale.getDefault(), "%d", iLineaMod);
                cCommand = cComm11 + cComm12 + cComm2 + cComm3 + cComm4;
                
                // Stock then gets the previous quantity and units (negated when the previous sign
                // was not "E") together with the new ones, with "V" for a new "E" sign and "D"
                // otherwise; a line that was "E" 4 and now has another sign with 6 passes 4 and 6
                // with "D".
                db.execSQL(cCommand);

                // Actualizo stock de almacén
                if (oReguLin.getcSigno().trim().equals("E")) {
                    // Según el signo anterior se descuenta lo anterior y se suma el nuevo valor
                    if (pcSignoAntes.trim().equals("E"))
                        gestorALMA.ActuAlmacen(oReguLin.getcArti(), oReguLin.getiPress(), "0", pdCanAntes, pdUndAntes, "R", oReguLin.getdCantidad(), oReguLin.getdUnidades(), "V", "R", piDeciCan);
                    else
                        gestorALMA.ActuAlmacen(oReguLin.getcArti(), oReguLin.getiPress(), "0", 0 - pdCanAntes, 0 - pdUndAntes, "R", oReguLin.getdCantidad(), oReguLin.getdUnidades(), "V", "R", piDeciCan);
                } else {
                    // Según el signo anterior se descuenta lo anterior y se suma el nuevo valor
                    if (pcSignoAntes.trim().equals("E"))
                        gestorALMA.ActuAlmacen(oReguLin.getcArti(), oReguLin.getiPress(), "0", pdCanAntes, pdUndAntes, "R", oReguLin.getdCantidad(), oReguLin.getdUnidades(), "D", "R", piDeciCan);
                    else
                        gestorALMA.ActuAlmacen(oReguLin.getcArti(), oReguLin.getiPress(), "0", 0 - pdCanAntes, 0 - pdUndAntes, "R", oReguLin.getdCantidad(), oReguLin.getdUnidades(), "D", "R", piDeciCan);
                }

                // Control de trazabilidad
                if (oArticulo.getTrz().trim().equals("1") && !pcShTipoTRZ.trim().equals("0")) {
                    // Revertimos en el almacén los lotes grabados antes para la linea
                    cComm13 = "SELECT * FROM RegulinTRZ WHERE ReguLinTRZ.fiTrzuLin = "
                            + String.format(Locale.getDefault(), "%d", iLineaMod);
                    // Each lot already stored for the line is first taken back out of lot stock:
                    // quantity from column 5, units from column 3, lot and dates from columns 6 to
                    // 10, negated when the previous sign was "E", with last flag "1" where new
                    // lots use "0".
                    cursor = db.rawQuery(cComm13, null);

                    if (cursor.moveToFirst()) {
                        do {
                            if (oReguLin.getcSigno().trim().equals("E")) {
                                if (pcSignoAntes.trim().equals("E")) {
                                    gestorALMATRZ.ActuAlmaTRZ(oReguLin.getcArti(), oReguLin.getiPress(),
                                            cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                                            0, 0, 0, "R", 0 - cursor.getFloat(5), 0 - cursor.getFloat(3), 0, "V", "R", piDeciCan, "1");
                                } else {
                                    gestorALMATRZ.ActuAlmaTRZ(oReguLin.getcArti(), oReguLin.getiPress(),
                                            cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                                            0, 0, 0, "R", cursor.getFloat(5), cursor.getFloat(3), 0, "V", "R", piDeciCan, "1");
                                }
                            } else {
                                if (pcSignoAntes.trim().equals("E")) {
                                    gestorALMATRZ.ActuAlmaTRZ(oReguLin.getcArti(), oReguLin.getiPress(),
                                            cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                                            0, 0, 0, "R", 0 - cursor.getFloat(5), 0 - cursor.getFloat(3), 0, "D", "R", piDeciCan, "1");
                                } else {
                                    gestorALMATRZ.ActuAlmaTRZ(oReguLin.getcArti(), oReguLin.getiPress(),
                                            cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                                            0, 0, 0, "R", cursor.getFloat(5), cursor.getFloat(3), 0, "D", "R", piDeciCan, "1");
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    // Ahora los borro
                    cComm1 = "DELETE FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = "
                            + String.format(Locale.getDefault(), "%d", iLineaMod);
                    // Old lot rows are deleted only after their stock has been reversed, so these
                    // two steps must stay in this order.
                    db.execSQL(cComm1);


                    // Empezamos con grabación de los nuevos

                    // LA CAPTURA DE TRAZABILIDAD SE GRABA EN TMPONE
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    // New lots from TmpONE are stored as in NuevaLinea but under the existing line
                    // number; the amount sent to lot stock is positive when the previous sign was
                    // "E" and negated otherwise, with "V" or "D" chosen by the new sign.
                    rdr = db.rawQuery(cComm1, null);

                    // Lo grabamos en ReguLinTRZ: codigo, linea registro, numero registro, unidades,
                    // todos los demás los copio: cantidad, lote, feccadu, feccon, fecenv, fecfab
                    if (rdr.moveToFirst()) {
                        do {
                            iLineaLibreTRZ = gestorREGULinTRZ.LineaNEXT(iLineaMod);

                            cComm1 = "INSERT INTO ReguLinTRZ(fiTrzuCod, fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, "
                                    + "fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab) VALUES (";

                            cComm2 = String.format(Locale.getDefault(), "%d", 0) + ","
                                    + String.format(Locale.getDefault(), "%d", iLineaMod) + ","
                                    + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + ","
                                    + MdShared.FloatToString(rdr.getInt(12), 0) + "," //fdTrzlUnd
                                    + MdShared.FloatToString(0, 4) + ","  //fdTrzlSinMulti
                                    + MdShared.FloatToString(rdr.getFloat(11), piDeciCan) + "," //fdTrzlCan
                                    + "?," //fcTrzlLote
                                    + "?," //fcTrzlFecCad
                                    + "?," //fcTrzlFecCon
                                    + "?," //fcTrzlFecEnv
                                    + "?)"; //fcTrzlFecFab
                            cCommand = cComm1 + cComm2;
                            db.execSQL(cCommand, new Object[]{MdShared.LPAD(rdr.getString(4).trim(), 20),
                                    rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});

                            // Actualizamos almacén
                            if (oReguLin.getcSigno().trim().equals("E")) {
                                if (pcSignoAntes.trim().equals("E")) {
                                    gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(),
                                            rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8),
                                            0, 0, 0, "R", rdr.getFloat(11), rdr.getInt(12), 0, "V", "R", oGeneral.getDeciCan(), "0");
                                } else {
                                    gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(),
                                            rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8),
                                            0, 0, 0, "R", 0 - rdr.getFloat(11), 0 - rdr.getInt(12), 0, "V", "R", oGeneral.getDeciCan(), "0");
                                }
                            } else {
                                if (pcSignoAntes.trim().equals("E")) {
                                    gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(),
                                            rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8),
                                            0, 0, 0, "R", rdr.getFloat(11), rdr.getInt(12), 0, "D", "R", oGeneral.getDeciCan(), "0");
                                } else {
                                    gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(),
                                            rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8),
                                            0, 0, 0, "R", 0 - rdr.getFloat(11), 0 - rdr.getInt(12), 0, "D", "R", oGeneral.getDeciCan(), "0");
                                }
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // TmpONE is emptied so the next line starts clean.
                    db.delete("TmpONE", null, null);
                }
            }
        } catch (Exception ex) {
            AvisoYN("ERROR (NuevaLinea)", ex.getMessage(), getActivity());
            lOK = false;
        }
        return lOK;
    }

    /**
     * Two meanings depending on the article field: empty means leaving, so the end-of-document
     * flow starts; otherwise all per-article state (fields, previous values, barcode flag and
     * grouping, TmpONE capture, focus target) is reset and focus returns to the code field.
     */
    private void Cancelar() {
        if (etArticulo.getText().toString().trim().equals("")) {
            FinDOCU();
        } else {
            etArticulo.setText("");
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plYaArti = false;
            pdCanAntes = 0;
            pdUndAntes = 0;
            piFoco = 1;
            // Si se ha quedado un EAN lo pasamos
            plBarras = false;
            pcAgruBarras = "";
            gestorONE.Acerado();
            oTmpONE = null;
            PonerFoco();
        }
    }

	/*
	 * LEIDO / ESCANEADO
	 * */

    private void LeidoScan(String cLeido) {
        // Routes a scanned code by length: over 15 characters goes to the EAN dialog; exactly 8,
        // 12, 13 or 14 is looked up in CODBARR; any other length, say 10 or 15, just clears the
        // field.
        int iLargo;
        iLargo = cLeido.length();

        if (iLargo > 15) {
            // Codigo largo: lo evalua el dialogo EAN
            DialogoEAN(cLeido);
        } else {
            // El 15 no veo que codigo es si A2 o RE
            if ((iLargo != 13) && (iLargo != 8) && (iLargo != 14) && (iLargo != 12)) {
                etArticulo.setText("");
                etArticulo.requestFocus();
            } else
            {
                LeeBarras(cLeido);
            }
        }
    }

    private void LeeBarras(String cCodigo) {
        // Looks the code up in CODBARR after left-padding it to 15 characters; article,
        // presentation and grouping come from columns 2, 3 and 4 of the last row read. No row
        // means not found, several rows open DialogoBarras with the padded code so the user
        // chooses, and one row goes straight to LocalizadoArt.
        String cArt, s;
        int iNum;
        String cQuery;
        int iPress;
        Cursor rdr;

        cArt = "";
        iNum = 0;
        iPress = 0;
        try {
            pcAgruBarras = "";
            s = MdShared.LPAD(cCodigo, 15);
            cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            rdr = db.rawQuery(cQuery, new String[]{s});

            if (rdr.moveToFirst()) {
                do {
                    cArt = rdr.getString(2);
                    iPress = rdr.getInt(3);
                    pcAgruBarras = rdr.getString(4);
                    iNum++;
                } while (rdr.moveToNext());
            }
            rdr.close();

            if (iNum == 0) {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            } else {
                if (iNum > 1) {
                    // Se elige en DialogoBarras
                    EligeDialogoBarras(s);
                } else {
                    LocalizadoArt(cArt, String.format(Locale.getDefault(), "%03d", iPress));
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void EligeDialogoBarras(String cBarras) {
        // Raised so no not-found message appears while the choice is pending; setDevolver lowers
        // it.
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = this;
        BarrDialogo.setCancelable(false);
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = cBarras;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(), "");
    }

    @Override
    public void setDevolver(String cResp, String cArt, String cPress) {
        plTesteandoEAN = false;
        // "Y" with a non-blank article opens it; any other answer clears the screen, and the
        // dialog is dismissed either way.
        if (cResp.trim().equals("Y") && !cArt.trim().equals("")) {
            LocalizadoArt(cArt, cPress);
        } else {
            Limpia();
        }
        BarrDialogo.dismiss();
    }

    /**
     * Common end of the barcode paths: marks the article as scanned and opens the line dialog when
     * it exists and passes TestArticulo.
     */
    private void LocalizadoArt(String cArt, String cPress) {
        try {

            pcCodArt = cArt;
            pcPrese = cPress;
            plBarras = true;
            if (leeArt(cArt, cPress)) {

                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("", "", 0);
                } else Limpia();
            } else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

	/*
	 * COMUNES
	 * */

    // ¿Carga Gestores?
    private void CargaGestores() {
        // Every manager works on the db opened by AbrirBD, so a reopened database needs them built
        // again.
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorART = new GestorArt(db);
        gestorAUDI = new GestorAuditoria(db);
        gestorREGULIN = new GestorReguLIN(db);
        gestorREGULinTRZ = new GestorReguLinTRZ(db);
        gestorALMA = new GestorAlmacen(db);
        gestorALMATRZ = new GestorAlmacenTRZ(db);
        gestorONE = new GestorTmpONE(db);
        gestorTMPXMA = new GestorTmpXma(db);
        gestorTMPXML = new GestorTmpXml(db);
    }

    // ¿Carga generales?
    private boolean CargaGenerales() {
        // A null result or exception returns false, which stops onCreateView before the agent is
        // read.
        try {
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral != null;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // ¿Carga agente?
    private boolean CargaAgente() {
        // Reads the agent whose code General holds, so CargaGenerales must have succeeded first.
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return oAgente != null;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Called on cancel and back, so the next catalogue visit starts without the remembered
     * division, family, filters and positions.
     */
    public void DeleteCataPosi() {
        // Borra el posicionamiento en catálogo
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit()
                .remove("division")
                .remove("familiaArt")
                .remove("subfamiliaArt")
                .remove("Filtro")
                .remove("SubFiltro")
                .remove("posiArt")
                .remove("divCata")
                .remove("famCata")
                .remove("subfCata")
                .remove("posiCata")
                .commit();
    }

    // Leer parámetros
    public void leeParametros() {
        // The first true flag among "cmdes", "cmcod" and "cmtip" picks "1", "2" or "3", and none
        // true keeps "1"; with cmdes false and cmcod true, pcOrden is "2".
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        boolean lOrd1 = prefe.getBoolean("cmdes", false);
        boolean lOrd2 = prefe.getBoolean("cmcod", false);
        boolean lOrd3 = prefe.getBoolean("cmtip", false);
        pcOrden = "1";
        if (lOrd1) {
            pcOrden = "1";
        } else if (lOrd2) {
            pcOrden = "2";
        } else if (lOrd3) {
            pcOrden = "3";
        }
        plCalMaxUV = prefe.getBoolean("MaxUV", true);
    }

    // Diálogo de avisar con opción de parar proceso
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        // Shows the common dialog layout. With lYesNo false it returns at once and only Aceptar is
        // visible, which restores focus. With lYesNo true it blocks: Si or No sets plResul and
        // posts to handler, whose callback throws and ends the nested loop, after which the caller
        // reads plResul. Any exception dismisses the dialog.
        LinearLayout lybtYN, lybtAcep;
        TextView tvTitu, tvMensa, tvMensa2;

        try {
            if (lYesNo) {
                // this is where the loop-ing occurs
                handler = new Handler(new Handler.Callback() {
                    // Throwing is the exit signal for the nested Looper.loop below.
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);

            tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);

            tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            Button dialogButton;
            dialogButton = (Button) customDialog.findViewById(R.id.btNo);
            dialogButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();

                }
            });
            dialogButton = (Button) customDialog.findViewById(R.id.btSi);
            dialogButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            dialogButton = (Button) customDialog.findViewById(R.id.btAceptar);
            dialogButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });

            customDialog.show();

            if (lYesNo) {
                try {
                    // Runs the main thread's message loop inside this call so the interface keeps
                    // responding while the caller waits; the RuntimeException from the handler
                    // ends it.
                    Looper.loop();
                } //loop until a runtime/null pointer exception occurs (no target view).
                catch (RuntimeException e2) {
                    customDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            customDialog.dismiss();
        }
    }

    // Avisos sencillos
    public void Aviso(String cTitu, String cMensaje) {

        // Non-blocking alert: execution continues as soon as it is shown. A blank title is
        // replaced by a fixed one, and the single button restores focus through PonerFoco.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (cTitu.trim().equals(""))
            builder.setTitle("Teradroid (Empresa)");

        else
            builder.setTitle(cTitu);

        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                PonerFoco();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Dialogo pregunta SI NO
    public boolean AvisoYN(String title, String message, Context context) {
        // set up dialog
        // this is where the loop-ing occurs
        final Handler handler = new Handler(new Handler.Callback() {
            // Same blocking technique as DialogoAviso: every button and cancel posts to this
            // handler, whose callback throws to end the Looper.loop below.
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });

        // SI sets plResul true, while NO and cancelling set it false; the method returns that
        // value, and callers that only report errors ignore it.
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

        try {
            Looper.loop();
        } //loop until a runtime/null pointer exception occurs (no target view).
        catch (RuntimeException e2) { /* VOID */
        }

        return plResul;
    }

    // Cerramos Activity
    private void CerrarActivity(String cMensa) {
        // The alert does not block, so finish is requested right after it is shown.
        Aviso("", cMensa);
        getActivity().finish();
    }

    // Poner el foco
    private void PonerFoco() {

        // Any piFoco other than 2 returns the cursor to the article field.
        switch (piFoco) {
            case 1:
                etArticulo.requestFocus();
                break;
            case 2:
                etPrese.requestFocus();
                break;
            default:
                etArticulo.requestFocus();
                break;
        }
    }

    // Abre la base de datos
    public boolean AbrirBD() {
        // Creates a new GestorBD helper each call; CargaGestores must follow so the managers use
        // the new connection.
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // Para que no me salga por coleteada cuando hay un error
    public void ArrasTrado(boolean lOk) {
        // Lets other code set plCerrado, which controls whether the article field's focus listener
        // resets input on focus changes.
        plCerrado = lOk;
    }

    // Fecha actual normal
    public static String getFechaActual() {
        // Two-digit day and month and four-digit year separated by slashes, formatted with the
        // default locale; written into fcReguFecha of each new line.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());
        return cFecha;
    }

    // Evento para string to Int
    private int StringToInteger(String cValor) {
        // Parses a whole number after trimming and turning commas into dots; anything that does
        // not parse gives 0, so " 12 " is 12 while "1,5" becomes "1.5" and then 0.
        int iRes;

        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            iRes = 0;
        }
        return iRes;
    }

    // Modificar linea
    public void Modifica(int iLin) {
        // Entry point for editing saved line iLin: loads the line and its article, checks it and
        // opens the line dialog in edit mode with SRCD off; any missing piece shows a message and
        // cancels, and the save comes back through the "ReGrabar" branch.
        try {
            oReguLin = gestorREGULIN.leeReguLin(iLin);
            if (oReguLin != null) {
                oArticulo = gestorART.leeArt(oReguLin.getcArti(), String.format(Locale.getDefault(), "%03d", oReguLin.getiPress()), plCalMaxUV);

                if (oArticulo != null) {
                    pcCodArt = oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("0", "1", iLin); // le decimos que SRCD no pq no va a volver atrás
                    } else {
                        Aviso("Modificación de linea","Test Artículo erróneo");
                        Cancelar();
                    }
                } else {
                    Aviso("Modificación de linea","Objeto Artículo erróneo");
                    Cancelar();
                }
            } else {
                Aviso("Modificación de linea","Objeto Linea erróneo");
                Cancelar();
            }
        } catch (Exception ex) {
            Aviso("Error", ex.getMessage());
        }
    }

    /**
     * With traceability on and differences found by AcumDifeTRZ, closing goes through FrmVPXm
     * under request 666 and continues in onActivityResult; otherwise the closing confirmation runs
     * at once.
     */
    private void FinDOCU() {
        if (!pcShTipoTRZ.trim().equals("0")) {
            if (AcumDifeTRZ(false)) {
                // Si hay alguna diferencia llamamos a pantalla xm
                try {
                    Intent xm = new Intent(getActivity(), FrmVPXm.class);
                    Bundle bundleE = new Bundle();
                    bundleE.putString("UsuVar", oAgente.getVAR());
                    bundleE.putInt("Recarga", 0); // Llamada inicial
                    xm.putExtras(bundleE);
                    startActivityForResult(xm, 666);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                FinDOCU2();
            }
        } else {
            FinDOCU2();
        }
    }

    /**
     * Relies on DialogoAviso blocking, so plResul already holds the answer; on yes AceraCopia runs
     * and the screen closes.
     */
    private void FinDOCU2() {
        DialogoAviso("Abandona regularización", "", "¿Confirma finalizar regularización?", true);

        if (plResul) {
            gestorTMPXML.AceraCopia();
            Salida();
        }
    }

    private void Salida() {

        // Closes the connection and its helper before finishing; onActivityResult reopens the
        // database if it runs afterwards.
        if (db != null) db.close();
        myBDAdapter.close();
        getActivity().finish();
    }

    /**
     * Rebuilds TmpXma from scratch (TmpXml is emptied too) with, per article and presentation, the
     * quantity still lacking lots across all lines. Each line of a traced article goes through
     * LineaTRZCompleta, and incomplete ones add their remaining quantity made positive, units and
     * quantity without multiplier. Returns true when any line is incomplete.
     */
    private boolean AcumDifeTRZ(boolean lSoloNega) {
        // Acumulamos en TmpXma las diferencias de trazabilidad de las lineas de regularización
        String cQ, cQuery;
        Cursor rdr;
        float dCan, dUnd, dCanRestoTRZ, dUndRestoTRZ, dSinRestoTRZ;
        boolean lRes = false, lMiraTRZ;
        int iInd, iUnd, iLin;

        try {
            // Vaciamos antes
            gestorTMPXMA.Acerado();
            gestorTMPXML.Acerado();

            // Lines are read in line-number order; columns are article, presentation, quantity,
            // units, line number and the CANCsm amount passed to LineaTRZCompleta.
            cQuery = "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguLin, fdReguCANCsm FROM ReguLin ORDER BY ReguLin.fiReguLin";
            rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    // Cargar objeto artículo
                    if (leeArt(rdr.getString(0), String.format(Locale.getDefault(), "%03d", rdr.getInt(1)))) {
                        dCan = rdr.getFloat(2);
                        dUnd = rdr.getFloat(3);
                        iUnd = (int) dUnd;
                        iLin = rdr.getInt(4);

                        if (oArticulo.getTrz().trim().equals("1")) {
                            lMiraTRZ = true;

                            if (lMiraTRZ) {
                                // Vemos todo el tema TRZ
                                oByRef = gestorREGULinTRZ.LineaTRZCompleta(iLin, dCan, iUnd, rdr.getFloat(5),
                                        oArticulo.getTipArt(), oArticulo.getMult(), oArticulo.getGEsUnd());

                                // Example: remainders of 3 and -2 on two lines of the same article
                                // store 3 first, then 3 + 2 = 5.
                                if (!oByRef.islValor1()) {
                                    // La trazabilidad del registro no está completa, hay diferencia
                                    lRes = true;

                                    dCanRestoTRZ = oByRef.getdValor1(); //Cantidad resto
                                    dUndRestoTRZ = oByRef.getdValor2(); //Unidades resto
                                    dSinRestoTRZ = oByRef.getdValor3();

                                    // dejamos en positivo
                                    if (dCanRestoTRZ < 0) dCanRestoTRZ = 0 - dCanRestoTRZ;

                                    // An existing TmpXma row means an earlier line already added
                                    // its remainder, so values are summed and updated instead of
                                    // inserted.
                                    oTmpXma = gestorTMPXMA.Lee(oArticulo.getCodigo(), oArticulo.getPrese()); // Leemos si ya está acumulado de otra línea

                                    if (oTmpXma == null) {
                                        iInd = gestorTMPXMA.siguienteID();
                                        cQ = "INSERT INTO TmpXma(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) VALUES ("
                                                + iInd + ", '" + oArticulo.getCodigo() + "'," //fcXmaCodigo
                                                + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " ," //fiXmaPres
                                                + MdShared.FloatToString(dUndRestoTRZ, 0) + " ," //unidades
                                                + MdShared.FloatToString(dCanRestoTRZ, piDeciCan) + " ," //cantidad
                                                + MdShared.FloatToString(dSinRestoTRZ, piDeciCan) + ")"; //cantidad sin multi
                                        db.execSQL(cQ);
                                    } else {
                                        // Sumar a los anteriores
                                        dCanRestoTRZ = dCanRestoTRZ + oTmpXma.getCan();
                                        dUndRestoTRZ = dUndRestoTRZ + oTmpXma.getUnd();
                                        dSinRestoTRZ = dSinRestoTRZ + oTmpXma.getCanSin();

                                        // Actualizamos en caso de existir
                                        cQ = "UPDATE TmpXma SET "
                                                + "fdXmaUnd = " + MdShared.FloatToString(dUndRestoTRZ, 0)
                                                + " ,fdXmaCan = " + MdShared.FloatToString(dCanRestoTRZ, piDeciCan)
                                                + " ,fdXmaSin = " + MdShared.FloatToString(dSinRestoTRZ, piDeciCan)
                                                + " WHERE TmpXma.fcXmaCodigo = '" + oArticulo.getCodigo() + "'"
                                                + " AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                                        db.execSQL(cQ);
                                    }
                                }
                            }
                        }
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception ex) {
            // Errors are reported through the blocking AvisoYN, and the method returns what it had
            // found so far.
            AvisoYN("ERROR (Testeando TRZ)", ex.getMessage(), getActivity());
        }
        return lRes;
    }

    /**
     * For each traced line whose lots fall short, takes lots from TmpXml for the same article and
     * presentation in query order until the remainder is covered. Each lot used becomes a
     * ReguLinTRZ row and lowers that lot's stock, and TmpXml is reduced or the lot row deleted
     * when used up. A negative remainder is filled with positive amounts stored negated; lines
     * still short go to AnulaLinea.
     */
    private void Barajea() {
        /* Reparte los lotes disponibles en TmpXml entre las lineas con trazabilidad incompleta */
        String cQuery, cQ2, cFeCon, cFeFab, cFeEnv, cLote, cFeCad, cComm1, cComm2, cCommand;
        Cursor rdr2, rdr;
        float dCanSuma, dCanDis, dCanRestoTRZ, dCan, dUnd, dCanTot = 0, dUndSuma = 0, dCanGrabar;
        boolean lExit = false, lNeg;
        int iNume, iLin, iNumTrz, iUnd;
        try {
            // Vaciamos antes
            gestorTMPXMA.Acerado();

            cQuery = "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguLin, fdReguCANCsm FROM ReguLin ORDER BY ReguLin.fiReguLin";
            rdr2 = db.rawQuery(cQuery, null);

            if (rdr2.moveToFirst()) {
                do {
                    // Cargar objeto artículo
                    if (leeArt(rdr2.getString(0), String.format(Locale.getDefault(), "%03d", rdr2.getInt(1)))) {
                        // Solo hago TRZ a los que tengan activa esta opción
                        if (oArticulo.getTrz().trim().equals("1")) {
                            dCan = rdr2.getFloat(2);
                            dUnd = rdr2.getFloat(3);
                            iUnd = (int) dUnd;
                            iLin = rdr2.getInt(4);

                            // Vemos todo el tema TRZ
                            oByRef = gestorREGULinTRZ.LineaTRZCompleta(iLin, dCan, iUnd, rdr2.getFloat(5),
                                    oArticulo.getTipArt(), oArticulo.getMult(), oArticulo.getGEsUnd());

                            // Solo barajamos si la trazabilidad de la linea está incompleta
                            if (!oByRef.islValor1()) {
                                // Example: a remainder of 10 with lots of 4 and 8 available takes
                                // all 4 (that TmpXml row is deleted) and then 6 of the 8 (row
                                // updated to 2), reaching 10.
                                dCanRestoTRZ = oByRef.getdValor1();

                                cQ2 = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = '" + oArticulo.getCodigo()
                                        + "'  AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());

                                lNeg = false;
                                dCanTot = 0;
                                iNume = 0;

                                // lo dejo en positivo
                                if (dCanRestoTRZ < 0) {
                                    lNeg = true;
                                    dCanRestoTRZ = 0 - dCanRestoTRZ;
                                }

                                dCan = dCanRestoTRZ;

                                rdr = db.rawQuery(cQ2, null);
                                // Vamos rellenando tantos lotes como se precise y haya
                                if (rdr.moveToFirst()) {
                                    do {
                                        // Once the running total reaches the remainder, the next
                                        // row sets lExit and the loop stops; lExit is cleared
                                        // after the cursor closes so the next line starts fresh.
                                        if (dCanTot < dCan) {
                                            dCanDis = rdr.getFloat(5);

                                            // Lots with nothing available are skipped.
                                            if (dCanDis > 0) {
                                                // Si la cantidad disponible es mayor que el resto me quedo solo con esta parte
                                                if (dCanDis > (dCan - dCanTot)) {
                                                    dCanSuma = dCan - dCanTot;
                                                } else {
                                                    // Ni tan siquiera cubro la que hay en la línea
                                                    dCanSuma = dCanDis;
                                                }

                                                iNume = gestorREGULinTRZ.LineaNEXT(iLin);
                                                // Grabamos el lote y actualizamos el valor de Xml con el resultado
                                                cLote = rdr.getString(6);
                                                cFeCad = rdr.getString(7);
                                                cFeCon = rdr.getString(8);
                                                cFeEnv = rdr.getString(9);
                                                cFeFab = rdr.getString(10);
                                                iNumTrz = rdr.getInt(3);

                                                dCanGrabar = dCanSuma;

                                                if (lNeg) {
                                                    dCanGrabar = 0 - dCanGrabar;
                                                }

                                                cComm1 = "INSERT INTO ReguLinTRZ(fiTrzuCod, fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, "
                                                        + "fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab) VALUES (";
                                                cComm2 = String.format(Locale.getDefault(), "%d", 0) + ","
                                                        + String.format(Locale.getDefault(), "%d", iLin) + ","
                                                        + String.format(Locale.getDefault(), "%d", iNume) + ","
                                                        + MdShared.FloatToString(dUndSuma, 0) + "," //fdTrzuUnd
                                                        + MdShared.FloatToString(0, 4) + ","  //fdTrzuSinMulti
                                                        + MdShared.FloatToString(dCanGrabar, piDeciCan) + "," //fdTrzuCan
                                                        + "?," //fcTrzuLote
                                                        + "?," //fcTrzuFecCad
                                                        + "?," //fcTrzuFecCon
                                                        + "?," //fcTrzuFecEnv
                                                        + "?)"; //fcTrzuFecFab
                                                cCommand = cComm1 + cComm2;
                                                db.execSQL(cCommand, new Object[]{cLote, cFeCad, cFeCon, cFeEnv, cFeFab});

                                                // Actualizar el stock del lote
                                                if (!pcShTipoTRZ.trim().equals("0")) {
                                                    // Lot stock changes only when traceability is on and
                                                    // the lot code is not blank; the lot passed to stock
                                                    // is left-padded to 20 characters.
                                                    if (oArticulo.getTrz().trim().equals("1")) {
                                                        // Solo si tiene lote
                                                        if (!cLote.trim().equals("")) {
                                                            ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(),
                                                                    dCanGrabar, (int) dUndSuma, "R", 0, 0, "R", MdShared.LPAD(cLote, 20), cFeCad, cFeCon, cFeEnv, cFeFab);
                                                        }
                                                    }
                                                }

                                                // Actualizamos lo que queda disponible del lote
                                                if ((dCanDis - dCanSuma) == 0) {
                                                    // Si me he gastado la totalidad en esta línea
                                                    cQ2 = "DELETE FROM TmpXml WHERE fcXmlCodigo  = '" + oArticulo.getCodigo() + "'"
                                                            + "  AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())
                                                            + " AND fiXmlNum = " + String.format(Locale.getDefault(), "%d", iNumTrz)
                                                            + " AND fcXmlLote = ?";
                                                } else {
                                                    cQ2 = "UPDATE TmpXml SET "
                                                            + " fdXmlCan = " + MdShared.FloatToString(dCanDis - dCanSuma, piDeciCan)
                                                            + " WHERE TmpXml.fcXmlCodigo = '" + oArticulo.getCodigo() + "'"
                                                            + "  AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())
                                                            + " AND fiXmlNum = " + String.format(Locale.getDefault(), "%d", iNumTrz)
                                                            + " AND fcXmlLote = ?";
                                                }
                                                // Both statements bind the lot code as their single
                                                // parameter and also match article, presentation and
                                                // the lot number read from column 3.
                                                db.execSQL(cQ2, new Object[]{cLote});

                                                dCanTot = dCanTot + dCanSuma;
                                            }
                                        }else lExit= true;
                                    } while (rdr.moveToNext() && !lExit);
                                }
                                rdr.close();
                                lExit = false;
                                // Si no se cubre lo solicitado anulamos la línea
                                if (dCanTot < dCan) {
                                    // Still short after all lots: the line number goes to
                                    // AnulaLinea.
                                    gestorREGULinTRZ.AnulaLinea(iLin);
                                }
                            }
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception ex) {
            AvisoYN("ERROR Barajeando", ex.getMessage(), getActivity());
        }
    }

    /**
     * Forwards one lot movement to GestorAlmacenTRZ with the flags "D" and "R" and General's
     * quantity decimals; an article code of "***" is skipped.
     */
    private void ActuExiUnLoteTRZ(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes,
                                  String cLote, String cFcad, String cFCon, String cFEnv, String cFab) {
        // Actualizar el stock del lote
        if (!cArti.trim().equals("***")) {
            gestorALMATRZ.ActuAlmaTRZ(cArti, iPres, cLote, cFcad, cFCon, cFEnv, cFab, dCan, iUnd, 0, cRecu, dCanAntes, dUndAntes, 0, "D", "R", oGeneral.getDeciCan(), "0");
        }
    }
}
