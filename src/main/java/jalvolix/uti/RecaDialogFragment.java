/*
 * Builds and runs a full-screen dialog where the user enters one line of a stock reload for a
 * single article, and hands the finished line back to the caller. The caller assigns the public
 * fields (oArticulo, oGeneral, db, the gestor objects, pcModi, pcTipoTRZ, mListener and others)
 * before the dialog is shown, because onCreateDialog reads them at once. Quantities can be typed
 * at any visible packing level: fxCan carries the first non-zero level down through the article's
 * conversion factors, fills the lower cells and locks them, while fxAgru decides beforehand which
 * levels are visible. Weighed articles add scale readings into a gross total, and fxTar subtracts
 * container tare to get the net. Traced articles keep their lots as rows of the TmpONE table,
 * filled here or by the DialogoTRZ and DialogoEAN sub-dialogs. ValidaLinea checks the entry, may
 * create the reload header row after a yes/no prompt, builds a TrasLin and reports it through
 * mListener.
 */
package jalvolix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalvolix.app.FrmGaleria;
import jalvolix.app.FrmInfoArt;
import jalvolix.app.FrmStart;
import jalvolix.app.R;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.bbdd.GestorTrasCAB;
import jalvolix.bbdd.GestorTrasLIN;
import jalvolix.beans.Almacen;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpONE;
import jalvolix.beans.TrasCab;
import jalvolix.beans.TrasLin;

/**
 * Implements both sub-dialog listener interfaces so that DialogoTRZ and DialogoEAN can return
 * their results to this fragment through the two setOnSubmitListener overloads below. Results go
 * outward only through mListener, with "Grabar", "ReGrabar" or "Cancelar" as the action string.
 */
public class RecaDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoEAN.onSubmitListener  {

    //region Propiedades
    public String pcAgruDef;
    /**
     * Destination warehouse code, written into the fiTrasAlmaD column when ValidalineaI inserts a
     * new TrasCab header row.
     */
    public int piAlmacen;
    /**
     * Line number of the line being modified, used with piRecarga to select this line's TraslinTRZ
     * lot rows in PintaModi.
     */
    public int piLinea;
    /**
     * Per-user flag string; SiFinLinea reads its ninth character, so it must hold at least nine
     * characters or substring throws.
     */
    public String pcUsuFUN;
    /**
     * General flag string; its fourth character set to "1" lets the quantity cell stay editable
     * for articles whose multiplier is not 1, so it must hold at least four characters.
     */
    public String pcGenFun;
    /**
     * Quantity already loaded for this article in the current reload, shown by YaCargado next to
     * the stock figures.
     */
    public float pdSumCan;
    /**
     * Units already loaded for this article, shown by YaCargado in place of the grouped figure for
     * weighed articles.
     */
    public float pdSumUnd;
    /**
     * When "1", PintaDOS paints the top layout with the gradient drawable.
     */
    public String pcDos;
    /**
     * Set by PulsaENTERCan after a non-zero reading was added to the gross, so that the ENTER
     * handlers keep focus on etCan for the next weighing instead of moving on.
     */
    private boolean plEntryCan;
    public float pdCanAntes;
    public float pdUndAntes;
    /**
     * When true, VerTeclado does not force the soft keyboard; onCreateDialog sets it when a lot
     * row arrives preloaded in oTmpONE.
     */
    public boolean plValidadoBoton;
    /**
     * Letter chosen by the barcode read (U, C, B or A); EnviaOjo puts 1 into the matching level
     * cell when plBarras is set.
     */
    public String pcAgruBarras;
    /**
     * Reload number to use when a new header must be created; 0 makes ValidalineaI take the next
     * id from gestorTRASCAB instead.
     */
    public int piEmiReca;
    /**
     * Running unit count across barcode reads: DialogoEAN seeds it from etUnd and each "LeeBarras"
     * result adds its units.
     */
    private float pdUndTot;
    /**
     * Unit size and converted size worked out by fxTamC; pdTamC scales the quantity shown in
     * lblCan and both are stored on the new line.
     */
    private float pdTamU, pdTamC;
    public TrasCab oTrasCab;
    /**
     * Line being built; a new one is created for a fresh entry, while in modify mode the caller
     * supplies it already filled.
     */
    public TrasLin oTrasLin;
    /**
     * Tells whether a level cell changed since it gained focus; only then do the ENTER and
     * focus-leave handlers rerun the cascade.
     */
    private boolean plModCan;
    /**
     * Passed through unchanged to DialogoTRZ together with pcUsuVAR.
     */
    public String pcUsuExiControl;
    public String pcUsuVAR;
    /**
     * Per-user flag string whose third character "1" turns on the sign check against the reload's
     * sign in ValidalineaI.
     */
    public String pcUsuREC;
    public int piDeciPre;
    public int piDeciPV;
    private LinearLayout lyIni;
    private LinearLayout lyTRZ;
    private TextView lblCanTot;
    private TextView lblTara;
    private TextView lblNeto;
    private LinearLayout lyPeso;
    private LinearLayout lyBorde;
    private LinearLayout lyBorde1;
    private TextView lblDes;
    private TextView lblRes;
    private TextView lblFoco;
    private TextView lblNomAlm;
    private TextView lblNomBas;
    private TextView lblNomLog;
    private TextView lblNomCom;
    private TextView lblNomUnd;
    private TextView lblNomCan;
    private TextView lblNomLote;
    private EditText etAlm;
    private EditText etBas;
    private EditText etLog;
    private EditText etCom;
    private EditText etUnd;
    private EditText etCan;
    private TextView lblAlm;
    private TextView lblBas;
    private TextView lblLog;
    private TextView lblCom;
    private TextView lblUnd;
    private TextView lblCan;
    private EditText etLote;
    private EditText etCanTot;
    private EditText etTara;
    private EditText etNeto;
    /**
     * Database handle used for every raw query and insert here and passed on to both sub-dialogs;
     * the caller must set it before showing the dialog.
     */
    public SQLiteDatabase db;
    /**
     * Each plYaLEAVE flag marks that the leave logic of its cell already ran, so a focus change
     * caused by the ENTER handler's own EnviaFocoNext does not run the recalculation a second
     * time.
     */
    private boolean plYaLEAVEAlm;
    private boolean plYaLEAVEBas;
    private boolean plYaLEAVELog;
    private boolean plYaLEAVECom;
    private boolean plYaLEAVEUnd;
    private boolean plYaLEAVECan;
    /**
     * The six cells below show stock and already-loaded figures only; onCreateDialog makes them
     * non-focusable and disabled.
     */
    private EditText etCanExi;
    private EditText etAgruExi;
    private EditText etRestoExi;
    private EditText etCanRR;
    private EditText etAgruRR;
    private EditText etRestoRR;
    private Button btnOK;
    private Button btnCancelar;
    private Button btnYa;
    /**
     * First character of oGeneral.getPlus(), taken in onCreateDialog; an empty string there would
     * make substring throw.
     */
    private String pcParTrasEnv;
    /**
     * True when traceability applies to this line, that is the article's traceability flag is "1"
     * and pcTipoTRZ is not "0"; PintaModi then reloads the stored lots.
     */
    private boolean plLinTRZ;
    /**
     * Chooses the result: false builds a full new line and reports "Grabar", true updates only
     * quantities and containers and reports "ReGrabar".
     */
    public boolean plYaGrabada;
    public Articulo oArticulo;
    public General oGeneral;
    private Almacen oAlmacen;
    private Button btnImg;
    private Button btnInfo;
    private Button btnTRZ;
    private boolean plUComFija;
    /**
     * Container count left by the latest fxEnvaPeso call, since Java cannot return it through the
     * int parameter; fxTar adds weight-based tare only when it is non-zero.
     */
    private int piResultado;
    private Button btnResPes;
    /**
     * True for articles of type "2"; switches the dialog to gross, tare and net weighing and to
     * whole-number units.
     */
    private boolean plPeso;
    private Button btnMenos;
    public int piDeciDto;
    public int piDeciCan;
    public GestorAlmacen gestorALMA;
    public GestorAuditoria gestorAUDI;
    public GestorAuditoriaGPS gestorAUDIGPS;
    /**
     * Answer of the latest AvisoYN prompt, true for Yes; read right after the prompt returns.
     */
    private boolean plResul;
    public int piPress;
    public String pcGenEnvases;
    public String pcUsuNomArt;
    public TmpONE oTmpONE;
    public GestorTmpONE gestorONE;
    public GestorTrasCAB gestorTRASCAB;
    public GestorTrasLIN gestorTRASLIN;
    public String pcModi;
    public String pcBloqueado;
    /**
     * Traceability mode; "0" hides the lot row, skips all lot checks and also stops SiFinLinea
     * from validating on its own.
     */
    public String pcTipoTRZ;
    /**
     * Set when the entry was opened from a barcode read; EnviaOjo then prefills the quantity or a
     * level cell.
     */
    public boolean plBarras;
    public boolean plHayImg;
    /**
     * Current reload number; 0 means no header exists yet and the first validated line asks to
     * create one.
     */
    public int piRecarga; //Recarga
    /**
     * Code of the focused entry cell: 3 storage, 4 bases, 5 logistic, 6 commercial, 7 consumption
     * units, 8 quantity, 9 lot; 33 is set so that EnviaFocoNext wraps round to the first cell.
     */
    private int piFoco;// Foco
    public String pcDes = "";
    public String pcResum = "";
    public boolean plRecarga = false;

    public String pcCodArt;

    /**
     * Set by the etCan watcher when the quantity changes while it has focus; ValidaLinea then
     * recalculates without overwriting the typed quantity and clears it.
     */
    public boolean plNuevaCan;
    /**
     * True only when this dialog created the reload header; it is passed to the listener with
     * "Grabar".
     */
    private boolean plNuevaReca;

    /**
     * Set when a disabled cell loses focus; a focus-leave handler advances focus with
     * EnviaFocoNext only while it is set, and EnviaFocoNext clears it.
     */
    private boolean plDedo;
    /**
     * The pcYa snapshots hold each level cell's text when it gained focus or after the last
     * cascade, so that leaving a cell with the same text skips recalculation.
     */
    private String pcYaUnd;
    private String pcYaCom;
    private String pcYaLog;
    private String pcYaBas;
    private String pcYaAlm;
    public boolean plSRCDLin;

    /**
     * Receiver of the finished or cancelled line; it is called without a null check, so the caller
     * must set it.
     */
    public onSubmitListener mListener;
    DialogoTRZ TRZDialogo;
    DialogoEAN EANDialogo;

    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a plain Dialog with a custom layout; the window is set up before and after the
        // content view is attached.
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature is requested before setContentView, as Android requires features to
        // be set before content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_recargalineas);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        boolean lExit = false;

        // Pins the activity to the orientation it has now, so the screen does not turn while the
        // line is being entered.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        dialog.show();

        //region Rellenamos componentes visuales
        lyIni = (LinearLayout) dialog.findViewById(R.id.lyIni);
        // Binds every view of the dialog layout; the listeners and helpers below use these fields,
        // so this must run before PintaDOS, eventosEDIT and anything that touches a cell.
        lyTRZ = (LinearLayout) dialog.findViewById(R.id.lyTRZ);
        lblCanTot = (TextView) dialog.findViewById(R.id.textView3);
        lblTara = (TextView) dialog.findViewById(R.id.textView5);
        lblNeto = (TextView) dialog.findViewById(R.id.textView7);
        lyPeso = (LinearLayout) dialog.findViewById(R.id.lyPeso);
        lyBorde = (LinearLayout) dialog.findViewById(R.id.borde);
        lyBorde1 = (LinearLayout) dialog.findViewById(R.id.borde1);
        lblDes = (TextView) dialog.findViewById(R.id.tvDescripcion);
        lblRes = (TextView) dialog.findViewById(R.id.tvRes);
        lblFoco = (TextView) dialog.findViewById(R.id.textView8);
        lblNomAlm = (TextView) dialog.findViewById(R.id.lblNomAlm);
        lblNomBas = (TextView) dialog.findViewById(R.id.lblNomBas);
        lblNomLog = (TextView) dialog.findViewById(R.id.lblNomLog);
        lblNomCom = (TextView) dialog.findViewById(R.id.lblNomCom);
        lblNomUnd = (TextView) dialog.findViewById(R.id.lblNomUnd);
        lblNomCan = (TextView) dialog.findViewById(R.id.lblNomCan);
        lblNomLote = (TextView) dialog.findViewById(R.id.lblNomLote);
        etAlm = (EditText) dialog.findViewById(R.id.editText1);
        etBas = (EditText) dialog.findViewById(R.id.editText2);
        etLog = (EditText) dialog.findViewById(R.id.editText3);
        etCom = (EditText) dialog.findViewById(R.id.editText4);
        etUnd = (EditText) dialog.findViewById(R.id.editText5);
        etCan = (EditText) dialog.findViewById(R.id.editText6);
        lblAlm = (TextView) dialog.findViewById(R.id.textView2);
        lblBas = (TextView) dialog.findViewById(R.id.textView4);
        lblLog = (TextView) dialog.findViewById(R.id.textView6);
        lblCom = (TextView) dialog.findViewById(R.id.textView10);
        lblUnd = (TextView) dialog.findViewById(R.id.textView11);
        lblCan = (TextView) dialog.findViewById(R.id.textView12);
        etLote = (EditText) dialog.findViewById(R.id.etLote);
        etCanTot = (EditText) dialog.findViewById(R.id.editText11);
        etTara = (EditText) dialog.findViewById(R.id.editText13);
        etNeto = (EditText) dialog.findViewById(R.id.editText12);
        etCanExi = (EditText) dialog.findViewById(R.id.etEx1);
        etAgruExi = (EditText) dialog.findViewById(R.id.etEx2);
        etRestoExi = (EditText) dialog.findViewById(R.id.etEx3);
        etCanRR = (EditText) dialog.findViewById(R.id.etRec1);
        etAgruRR = (EditText) dialog.findViewById(R.id.etRec2);
        etRestoRR = (EditText) dialog.findViewById(R.id.etRec3);
        btnOK= (Button) dialog.findViewById(R.id.btnaceptar);
        btnCancelar= (Button) dialog.findViewById(R.id.btncancelar);
        btnYa= (Button) dialog.findViewById(R.id.btYa);
        btnImg= (Button) dialog.findViewById(R.id.btnImage);
        btnResPes= (Button) dialog.findViewById(R.id.btResPes);
        btnInfo= (Button) dialog.findViewById(R.id.btnInfo);
        btnTRZ= (Button) dialog.findViewById(R.id.btnTRZ);
        btnMenos= (Button) dialog.findViewById(R.id.btnMenos);

        // Key and focus listeners are attached before any cell is filled or focused, so the
        // requestFocus calls made during setup already run the focus handlers.
        PintaDOS();
        eventosEDIT();
        //endregion

        //region btnOK
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK runs the full validation, which may save and close the dialog or show an
                // error and refocus a cell.
                ValidaLinea();
            }
        });
        //endregion

        //region btnTRZ
        btnTRZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the lot dialog; its answer comes back through setOnSubmitListener(String,
                // TmpONE).
                DialogoTRZ();
            }
        });
        //endregion

        //region btnMenos
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                // Flips the sign of the cell in focus (piFoco), for example storage "5" becomes
                // "-5"; units are whole numbers when weighed and use piDeciCan decimals otherwise,
                // non-numeric text is left alone, and the lot and other codes do nothing.
                int iDato = 0;
                float dDato = 0;

                switch (piFoco) {
                    case 3:
                        if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                            iDato = Integer.parseInt(etAlm.getText().toString().trim());
                            etAlm.setText(fFormataVer(0 - iDato, 0));
                        }
                        break;
                    case 4:
                        if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                            iDato = Integer.parseInt(etBas.getText().toString().trim());
                            etBas.setText(fFormataVer(0 - iDato, 0));
                        }
                        break;
                    case 5:
                        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                            iDato = Integer.parseInt(etLog.getText().toString().trim());
                            etLog.setText(fFormataVer(0 - iDato, 0));
                        }
                        break;
                    case 6:
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            iDato = Integer.parseInt(etCom.getText().toString().trim());
                            etCom.setText(fFormataVer(0 - iDato, 0));
                        }
                        break;
                    case 7:
                        if (plPeso) {
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                iDato = Integer.parseInt(etUnd.getText().toString().trim());
                                etUnd.setText(fFormataVer(0 - iDato, 0));
                            }
                        } else {
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                dDato = StringTofloat(etUnd.getText().toString().trim());
                                etUnd.setText(fFormataVer(0 - dDato, piDeciCan));
                            }
                        }
                        break;
                    case 8:
                        if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                            dDato = StringTofloat(etCan.getText().toString().trim());
                            etCan.setText(fFormataVer(0 - dDato, piDeciCan));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        //endregion

        //region btnCancelar
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports "Cancelar" with the current line and reload number and closes;
                // nothing is written here.
                mListener.setOnSubmitListener("Cancelar", oTrasLin, false, piRecarga);
                dismiss();
            }
        });
        //endregion

        //region btnResPeso
        this.btnResPes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the weighing again; see ResetPESO.
                ResetPESO();
            }
        });
        //endregion

        //region btnImg
        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the image gallery for the article's code and presentation; any failure to
                // start it is shown as a toast instead of closing the dialog.
                try {
                    Intent intent = new Intent(view.getContext(), FrmGaleria.class);
                    Bundle b = new Bundle();
                    b.putString("ARTICULOS", oArticulo.getCodigo());
                    b.putInt("Presentacion", oArticulo.getPrese());
                    intent.putExtras(b);
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(view.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        //endregion

        //region btnInfo
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info screen receives pcCodArt and piPress as the caller set them, not the
                // values from oArticulo.
                Intent intent = new Intent(view.getContext(), FrmInfoArt.class);
                Bundle b = new Bundle();
                b.putString("ARTICULOS", pcCodArt);
                b.putInt("Presentacion", piPress);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        //endregion

        //region  listener teclado numerico. Cambiamos el '#' final por el separador decimal
        etUnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Antes de introducir algun texto.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Se introduce el texto
            }

            @Override
            public void afterTextChanged(Editable s) {

                String mm;
                // On the numeric keypad a trailing '#' stands for the decimal point: "12#" becomes
                // "12.". setText fires this watcher again, but the new last character is '.', so
                // it does not repeat; the cursor is moved to the end because setText resets it.
                if (s.length() > 0 && etUnd.getText().toString().trim().length() > 0) {
                    if (etUnd.getText().toString().charAt((s.length()) - 1) == '#') {
                        mm = s.toString().substring(0, s.length() - 1) + ".";
                        etUnd.setText(mm);
                        etUnd.setSelection(etUnd.length());
                    }
                }
            }
        });

        //endregion

        //region  listener teclado numerico. Cambiamos el '#' final por el separador decimal
        etCan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Antes de introducir algun texto.

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Se introduce el texto
            }

            @Override
            public void afterTextChanged(Editable s) {

                String mm;
                // Marks a new typed quantity only while the quantity cell has focus, so
                // ValidaLinea keeps it; programmatic setText calls made while piFoco is 8 mark it
                // as well.
                if (piFoco == 8) {
                    plNuevaCan = true;
                }
                if (s.length() > 0 && etCan.getText().toString().trim().length() > 0) {
                    if (etCan.getText().toString().charAt((s.length()) - 1) == '#') {
                        mm = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(mm);
                        etCan.setSelection(etCan.length());
                    }
                }
            }
        });

        //endregion

        //region Ajustamos campos
        etCanExi.setFocusable(false);
        // The stock and already-loaded cells are display only.
        etCanExi.setEnabled(false);
        etAgruExi.setFocusable(false);
        etAgruExi.setEnabled(false);
        etRestoExi.setFocusable(false);
        etRestoExi.setEnabled(false);
        etCanRR.setFocusable(false);
        etCanRR.setEnabled(false);
        etAgruRR.setFocusable(false);
        etAgruRR.setEnabled(false);
        etRestoRR.setFocusable(false);
        etRestoRR.setEnabled(false);
        //endregion

        //region Ajustamos EAN

        if (FrmStart.lshEan) {
            // With the scanner setting on, the quantity cell accepts text, so a long barcode can
            // arrive in it and be caught by the ENTER handler.
            etCan.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        //endregion

        //region Envases
        pcParTrasEnv = oGeneral.getPlus().substring(0, 1);
        // The first character of the general plus string is kept in pcParTrasEnv for later use.
        if (!pcParTrasEnv.trim().equals("0")) {
            if (!oGeneral.getEnvases().trim().equals("0")) {
            }
        }
        //endregion

        //region Trazabilidad
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
            // Shows the lot row only for traced articles when traceability is not off; plLinTRZ
            // records the same decision for PintaModi.
            lyTRZ.setVisibility(View.VISIBLE);
            etLote.setEnabled(true);
            plLinTRZ = true;
        } else {
            lyTRZ.setVisibility(View.GONE);
            etLote.setEnabled(false);
            plLinTRZ = false;
        }
        //endregion

        if (pcModi.trim().equals("1")) {
            //Modificacion
            PintaModi();
            etLote.setEnabled(false);
            piFoco = 33;
            EnviaFocoNext();
        } else {
            // A new entry always starts from an empty TrasLin that ValidalineaII fills before
            // saving.
            oTrasLin = new TrasLin();

            if (lExit) {
                mListener.setOnSubmitListener("Cancelar", oTrasLin, false, piRecarga);
                dismiss();
            } else {
                // Order matters: PantaArticulo shows the header and stock, fxAgru resets the cells
                // and sets plPeso and plUComFija, and only then can fxCan(true) set which cells
                // are editable.
                PantaArticulo();
                fxAgru();
                fxCan(true);

                // A lot row read before opening arrives in oTmpONE; for traced articles its lot,
                // quantity and, if units are counted, units are copied into the cells.
                if (oTmpONE != null) {

                    // Keeps VerTeclado from forcing the keyboard when the entry came preloaded.
                    plValidadoBoton = true;

                    if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                        etLote.setText(oTmpONE.getLote());
                        // A lot that already has a value is locked; an empty one stays editable.
                        if (!oTmpONE.getLote().trim().equals("")) {
                            etLote.setEnabled(false);
                        } else {
                            etLote.setEnabled(true);
                        }
                        etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            etUnd.setText(fFormataVer(oTmpONE.getUnd(), 0));
                        }

                        // Weighed articles add the preloaded quantity to the gross as if it had
                        // been read from the scale; otherwise the line is validated at once when
                        // SiFinLinea allows, or focus goes to the first cell.
                        if (plPeso) {
                            PulsaENTERCan();
                        } else if (SiFinLinea()) {
                            ValidaLinea();
                        } else {
                            EnviaOjo();
                        }
                    } else {
                        EnviaOjo();
                    }
                } else {
                    EnviaOjo();
                }
            }
        }
        return dialog;
    }

    //region EditText
    public void eventosEDIT() {
        // Every level cell gets the same pair of handlers: ENTER on key-up with text compares the
        // text to the focus-time snapshot, reruns the cascade when it differs, moves focus on and
        // validates if SiFinLinea allows; losing focus without ENTER does the same once, guarded
        // by the cell's plYaLEAVE flag.
        this.etAlm.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Only key-up of ENTER with non-empty text is handled; returning true consumes
                    // the key so the view does not process it again.
                    if ((KeyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!etAlm.getText().toString().trim().equals("")) {
                            plModCan = true;
                            // Same text as when the cell gained focus means nothing changed, so
                            // the cascade is skipped.
                            if (etAlm.getText().toString().equals(pcYaAlm)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
                            }
                            piFoco = 3;
                            // The flag is set before EnviaFocoNext because moving focus fires this
                            // cell's focus-loss handler, which must not recalculate again.
                            plYaLEAVEAlm = true;
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                            return true;
                        }
                    }
                }
                // Other keys and an empty cell go to the default key handling.
                return false;
            }
        });
        this.etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only an enabled cell runs the entry logic; a disabled one losing focus only sets
                // plDedo.
                if (etAlm.isEnabled()) {
                    if (hasFocus) {
                        etAlm.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 3;
                        plYaLEAVEAlm = false;
                        lblFoco.setText("(*)Unds. almacenaje");
                        plModCan = false;
                        // Snapshot of the text on entry, compared on leave to decide whether the
                        // cascade must run.
                        pcYaAlm = etAlm.getText().toString();
                    } else {
                        // Leaving by touch without ENTER: runs the same recalculation once, and
                        // moves focus on only when plDedo is set.
                        if (!plYaLEAVEAlm) {
                            plModCan = true;
                            if (etAlm.getText().toString().equals(pcYaAlm)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
                            }
                            piFoco = 3;
                            plYaLEAVEAlm = true;
                            if (plDedo) {
                                EnviaFocoNext();
                            }
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                        }
                    }

                }
                else {

                    // A disabled cell losing focus means focus moved on by touch, which lets the
                    // next leave handler advance focus.
                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
        // Bases cell, focus code 4; same ENTER logic as the storage cell.
        this.etBas.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if ((KeyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!etBas.getText().toString().trim().equals("")) {
                            plModCan = true;
                            if (etBas.getText().toString().equals(pcYaBas)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
                            }
                            piFoco = 4;
                            plYaLEAVEBas = true;
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Bases focus handling mirrors the storage cell, with its own snapshot and label.
        this.etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etBas.isEnabled()) {
                    if (hasFocus) {
                        etBas.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 4;
                        plYaLEAVEBas = false;
                        lblFoco.setText("(*)Bases/Capas");
                        plModCan = false;
                        pcYaBas = etBas.getText().toString();
                    } else {
                        if (!plYaLEAVEBas) {
                            plModCan = true;
                            if (etBas.getText().toString().equals(pcYaBas)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
                            }
                            piFoco = 4;
                            plYaLEAVEBas = true;
                            if (plDedo) {
                                EnviaFocoNext();
                            }
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                        }
                    }

                }
                else {

                    if (!hasFocus) {
                        plDedo = true;
                    }
                }

            }
        });
        // Logistic cell, focus code 5; same ENTER logic.
        this.etLog.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if ((KeyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!etLog.getText().toString().trim().equals("")) {
                            plModCan = true;
                            if (etLog.getText().toString().equals(pcYaLog)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
                            }
                            piFoco = 5;
                            plYaLEAVELog = true;
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Logistic focus handling mirrors the storage cell.
        this.etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLog.isEnabled()) {
                    if (hasFocus) {
                        etLog.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 5;
                        plYaLEAVELog = false;
                        lblFoco.setText("(*)Unidades logísticas");
                        plModCan = false;
                        pcYaLog = etLog.getText().toString();
                    } else {
                        if (!plYaLEAVELog) {
                            plModCan = true;
                            if (etLog.getText().toString().equals(pcYaLog)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
                            }
                            piFoco = 5;
                            plYaLEAVELog = true;
                            if (plDedo) {
                                EnviaFocoNext();
                            }
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                        }
                    }

                }
                else {

                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
        // Commercial cell, focus code 6; same ENTER logic.
        this.etCom.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if ((KeyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!etCom.getText().toString().trim().equals("")) {
                            plModCan = true;
                            if (etCom.getText().toString().equals(pcYaCom)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
                            }
                            piFoco = 6;
                            plYaLEAVECom = true;
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Commercial focus handling mirrors the storage cell.
        this.etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCom.isEnabled()) {
                    if (hasFocus) {

                        etCom.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 6;
                        plYaLEAVECom = false;
                        lblFoco.setText("(*)Unidades comerciales");
                        plModCan = false;
                        pcYaCom = etCom.getText().toString();
                    } else {
                        if (!plYaLEAVECom) {

                            plModCan = true;

                            if (etCom.getText().toString().equals(pcYaCom)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
                            }
                            piFoco = 6;
                            plYaLEAVECom = true;
                            if (plDedo) {
                                EnviaFocoNext();
                            }
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                        }
                    }

                }
                else {

                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
        // Units cell, code 7: unlike the upper levels it calls PulsaENTERUnd, which for weighed
        // articles turns units into an approximate weight, and it clears plEntryCan first.
        this.etUnd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if ((KeyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!etUnd.getText().toString().trim().equals("")) {
                            plModCan = true;
                            plEntryCan = false;
                            plYaLEAVEUnd = true;
                            // No change since focus means no weight is rebuilt and no cascade
                            // runs.
                            if (etUnd.getText().toString().equals(pcYaUnd)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                PulsaENTERUnd();
                            }
                            piFoco = 7;
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // On focus the label depends on weighing, whole units or consumption units; on leave it
        // runs PulsaENTERUnd when changed but, unlike the upper cells, never moves focus itself.
        this.etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etUnd.isEnabled()) {
                    if (hasFocus) {

                        plModCan = false;

                        pcYaUnd = etUnd.getText().toString();
                        if (plPeso) {
                            lblFoco.setText("(*)Unidades");
                        } else {
                            lblFoco.setText("(*)Unidades de consumo");
                        }
                        plYaLEAVEUnd = false;
                        etUnd.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 7; // Unidades de consumo
                    } else {
                        // The guard flag is set before PulsaENTERUnd, which also sets it, so the
                        // leave logic runs only once.
                        if (!plYaLEAVEUnd) {
                            plModCan = true;
                            plEntryCan = false;
                            plYaLEAVEUnd = true;

                            if (etUnd.getText().toString().equals(pcYaUnd)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                PulsaENTERUnd();
                            }
                            piFoco = 7;
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                        }
                    }

                }
                else {

                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
        // Quantity cell, code 8: ENTER either hands a long read to the barcode dialog or adds the
        // reading to the gross with PulsaENTERCan.
        this.etCan.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if ((KeyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!etCan.getText().toString().trim().equals("")) {
                            // Cleared first so only PulsaENTERCan can set it for this ENTER.
                            plEntryCan = false;

                            // Pesable con trazabilidad y lectura larga: se trata como codigo de barras
                            if (plPeso && oArticulo.getTrz().trim().equals("1") && etCan.getText().toString().trim().length() > 15 && !etLote.getText().toString().trim().equals("")) {
                                // For example a 16-character read on a weighed, traced article
                                // whose lot is already filled goes to DialogoEAN instead of being
                                // treated as a weight.
                                LeidoScan(etCan.getText().toString().trim());
                                plYaLEAVECan = true;

                            } else {
                                // If PulsaENTERCan added a non-zero reading it leaves plEntryCan
                                // set and focus stays on the quantity for the next weighing; a
                                // zero reading or a non-weighed article moves focus on and may
                                // validate.
                                PulsaENTERCan();

                                piFoco = 8;
                                plYaLEAVECan = true;
                                if (plEntryCan) {
                                    etCan.requestFocus();
                                } else {

                                    EnviaFocoNext();
                                    if (SiFinLinea()) {
                                        ValidaLinea();
                                    }
                                }
                            }
                            return true;

                        }
                    }
                }
                // Any key that was not a handled ENTER, including the key-down of ENTER, marks the
                // quantity as changed.
                plModCan = true;
                return false;
            }
        });

        // On focus the label is the measure name for weighed articles and "Cantidad" otherwise;
        // leaving without ENTER reruns the cascade to refresh the enabled cells and the size
        // label.
        this.etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCan.isEnabled()) {
                    if (hasFocus) {
                        etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 8;
                        plModCan = false;
                        // The snapshot taken here is of the units cell, not of the quantity.
                        pcYaUnd = etUnd.getText().toString();
                        plYaLEAVECan = false;

                        if (oArticulo.getTipArt().trim().equals("2")) {
                            lblFoco.setText("(*)" + fxLabCan(oArticulo.getMed(), false));
                        } else {
                            lblFoco.setText("(*)Cantidad");
                        }
                    } else {
                        // The leave recalculation runs only when ENTER did not already handle the
                        // cell.
                        if (!plYaLEAVECan) {
                            fxCan(true);
                        }
                    }

                }
                else {

                    if (!hasFocus) {
                        plDedo = true;
                    }
                }

            }
        });

        // ENTER in the lot cell works on the quantity cell's content: a non-empty quantity is
        // added with PulsaENTERCan and focus moves on exactly as from the quantity cell.
        this.etLote.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if ((KeyCode == KeyEvent.KEYCODE_ENTER)) {
                        // The check is on the quantity text, not on the lot text.
                        if (!etCan.getText().toString().trim().equals("")) {
                            plEntryCan = false;
                            PulsaENTERCan();

                            piFoco = 9;
                            if (plEntryCan) {
                                etCan.requestFocus();
                            } else {

                                EnviaFocoNext();
                                if (SiFinLinea()) {
                                    ValidaLinea();
                                }
                            }
                            return true;

                        }
                    }
                }
                plModCan = true;
                return false;
            }
        });

        // The lot cell clears the focus label; a disabled lot cell losing focus sets plDedo like
        // the other cells.
        this.etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLote.isEnabled()) {
                    if (hasFocus) {
                        piFoco = 9;
                        lblFoco.setText("");
                        plModCan = false;
                    }
                }
                else {

                    if (!hasFocus) {
                        plDedo = true;
                    }
                }

            }
        });
    }
    //endregion

    //region PulsaENTER

    private void PulsaENTERCan() {
        // Only weighed articles do anything: the scale reading is added to the running gross and
        // the reading is reset, so gross 2.50 plus a reading of 1.25 gives gross 3.75 and a
        // reading of 0.00 with piDeciCan 2.
        float dCanTot = 0;
        float dCan = 0;

        if (plPeso) {
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                dCanTot = StringTofloat(etCanTot.getText().toString().trim());
            }
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                dCan = StringTofloat(etCan.getText().toString().trim());
            }
            // A non-numeric gross or reading counts as 0 in the sum.
            dCanTot = dCanTot + dCan;
            etCanTot.setText(fFormataVer(dCanTot, piDeciCan));

            // The reading goes back to zero before the tare is recomputed, so fxTar sees only the
            // new gross.
            etCan.setText(fFormataVer(0, piDeciCan));
            fxTar(true);
            // Set before fxCan(false) so the ENTER handler knows a reading was taken; fxCan(false)
            // only updates enabled states and labels without writing the cells.
            plEntryCan = true;
            fxCan(false);

            // A zero reading means weighing is over and focus may move on; otherwise the quantity
            // is refocused and selected for the next reading.
            if (dCan == 0) {
                plEntryCan = false;
            } else {
                etCan.requestFocus();
                etCan.selectAll();
            }
        }
    }

    /**
     * Normalises the units text to a comma decimal, for example "2.5" becomes "2,5"; StringTofloat
     * turns commas back into dots when the value is read.
     */
    private void PulsaENTERUnd() {
        String cValor = etUnd.getText().toString();
        cValor = cValor.trim().replace(".", ",");
        etUnd.setText(cValor);
        plYaLEAVEUnd = true;

        // Weighed: whole units times the article's approximate weight prefill the reading and the
        // gross starts again at 0; for example 3 units of 0.5 give 1.50 with piDeciCan 2.
        if (plPeso) {
            int iUnd = 0;
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
            }
            // Without an approximate weight nothing is prefilled and plEntryCan is left as it was.
            if (oArticulo.getPesAprox() != 0) {
                etCan.setText(fFormataVer(iUnd * oArticulo.getPesAprox(), piDeciCan));
                etCanTot.setText(fFormataVer(0, piDeciCan));
                fxTar(true);
                plEntryCan = true;
            }
        } else if (!etUnd.getText().toString().equals(pcYaUnd)) {
            // Non-weighed articles rerun the cascade only when the units text differs from the
            // snapshot taken on focus.
            fxCan(true);
        }
    }
    //endregion

    //region Teclado
    public void VerTeclado() {
        // Forces the soft keyboard open on the window that has focus, unless the entry was already
        // validated from a preloaded lot.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!plValidadoBoton) {
            View cur_focus = getActivity().getCurrentFocus();
            if (cur_focus != null) {
                imm.toggleSoftInputFromWindow(cur_focus.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }
    //endregion

    private void LeidoScan(String cLeido) {
        // Long reads from the quantity cell go straight to the barcode dialog.
        DialogoEAN(cLeido);
    }

    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
        // "LeeBarras": the read's quantity becomes the scale reading, its units are added to
        // pdUndTot, and PulsaENTERCan adds the reading to the gross; "Maximo" and "Cancelar"
        // change nothing here.
        if (arg.trim().equals("LeeBarras")) {
            float dCan = oTmpONE.getCan();
            etCan.setText(fFormataVer(dCan, piDeciCan));

            // For example with 2 units already in the cell and a read carrying 1, pdUndTot becomes
            // 3 and the units cell shows 3.
            if (oArticulo.getGEsUnd().trim().equals("1")) {
                pdUndTot = pdUndTot + oTmpONE.getUnd();
                etUnd.setText(fFormataVer(pdUndTot, 0));
            }
            PulsaENTERCan();
        } else if (arg.trim().equals("Maximo")) {
        } else if (arg.trim().equals("Cancelar")) {
        }
        // The barcode dialog is closed here for every answer, so DialogoEAN does not have to close
        // itself.
        EANDialogo.dismiss();
    }

    private void DialogoEAN(String cLeido) {
        // The unit total starts from the units cell when the article counts units and the cell is
        // numeric, otherwise from 0.
        pdUndTot = 0;
        if (oArticulo.getGEsUnd().trim().equals("1") && MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
            pdUndTot = StringTofloat(etUnd.getText().toString().trim());
        }
        (EANDialogo = new DialogoEAN()).mListener = this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = cLeido;
        EANDialogo.pcYaArticulo = oArticulo.getCodigo();
        EANDialogo.piYaPress = oArticulo.getPrese();
        EANDialogo.db = db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        EANDialogo.piDeciCan = piDeciCan;
        EANDialogo.gestorONE = gestorONE;
        EANDialogo.pcLoteAnt = "0";

        // Shown with this fragment as listener; its answer arrives in setOnSubmitListener(String,
        // TmpONE, int).
        EANDialogo.show(getFragmentManager(), "");

    }

    /**
     * Resets every cell to zero and lays out the dialog for the article: sets plPeso and
     * plUComFija, shows or hides the weighing area, the lot row and the packing levels, and names
     * each level. It must run before fxCan, which relies on these flags and visibilities.
     */
    private void fxAgru() {
        pdTamU = 0;
        pdTamC = 0;
        // Weighing is on only for article type "2".
        plPeso = false;
        if (oArticulo.getTipArt().trim().equals("2")) {
            plPeso = true;
        }
        // Units first get piDeciCan decimals; weighed articles switch them to whole numbers just
        // below.
        etCan.setText(fFormataVer(0, piDeciCan));
        etUnd.setText(fFormataVer(0, piDeciCan));
        etAlm.setText(fFormataVer(0, 0));
        etBas.setText(fFormataVer(0, 0));
        etLog.setText(fFormataVer(0, 0));
        etCom.setText(fFormataVer(0, 0));

        // A fixed commercial unit makes fxCan keep the commercial cell locked and drive entry from
        // the units cell.
        if (oArticulo.getUndComF().trim().equals("1")) {
            plUComFija = true;
        } else {
            plUComFija = false;
        }

        if (plPeso) {
            etUnd.setText(fFormataVer(0, 0));
            etUnd.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        etCanTot.setText(fFormataVer(0, piDeciCan));
        etTara.setText(fFormataVer(0, piDeciCan));
        etNeto.setText(fFormataVer(0, piDeciCan));

        etCan.setVisibility(View.VISIBLE);
        etUnd.setVisibility(View.VISIBLE);
        // The lot row and its button are hidden by default and shown only for traced articles with
        // traceability on.
        lblNomLote.setVisibility(View.GONE);
        etLote.setVisibility(View.GONE);
        btnTRZ.setVisibility(View.GONE);
        if (!pcTipoTRZ.trim().equals("0")) {
            if (oArticulo.getTrz().trim().equals("1")) {
                lblNomLote.setVisibility(View.VISIBLE);
                etLote.setVisibility(View.VISIBLE);
                btnTRZ.setVisibility(View.VISIBLE);
            }
        }
        // Weighed layout: the gross is read-only and the reading cell starts disabled; it may be
        // enabled again below or by fxCan.
        if (plPeso) {
            lyPeso.setVisibility(View.VISIBLE);
            lyBorde.setVisibility(View.VISIBLE);
            lyBorde1.setVisibility(View.VISIBLE);
            lblCanTot.setVisibility(View.VISIBLE);
            btnResPes.setVisibility(View.VISIBLE);
            etCanTot.setVisibility(View.VISIBLE);
            etCanTot.setFocusable(false);
            etCanTot.setEnabled(false);
            etCan.setFocusable(false);
            etCan.setEnabled(false);

            // Weighed articles show the units cell only when the article counts units.
            if (oArticulo.getGEsUnd().trim().equals("1")) {
                etUnd.setVisibility(View.VISIBLE);
                etUnd.setEnabled(true);
                etUnd.setFocusableInTouchMode(true);
                etUnd.setFocusable(true);
            } else {
                etUnd.setVisibility(View.GONE);
            }

            // Java's && binds tighter than ||, so this holds when all six container codes are
            // empty or when any one of them is "-1"; then the gross is labelled with the measure
            // and the tare and net cells are hidden. For example a storage code of "-1" hides the
            // tare even if other codes are filled.
            if (oArticulo.getEAlm().trim().equals("") && oArticulo.getEBas().trim().equals("") && oArticulo.getELog().trim().equals("") && oArticulo.getECom().trim().equals("") && oArticulo.getECsm().trim().equals("") && oArticulo.getEPes().trim().equals("") || oArticulo.getEAlm().trim().equals("-1") || oArticulo.getEBas().trim().equals("-1") || oArticulo.getELog().trim().equals("-1") || oArticulo.getECom().trim().equals("-1") || oArticulo.getECsm().trim().equals("-1") || oArticulo.getEPes().trim().equals("-1")) {
                lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));

                etTara.setVisibility(View.GONE);
                lblTara.setVisibility(View.GONE);
                etNeto.setVisibility(View.GONE);
                lblNeto.setVisibility(View.GONE);
                etTara.setFocusableInTouchMode(false);
                etTara.setFocusable(false);
                etTara.setEnabled(false);
            } else {
                // With containers the gross is labelled BRUTO and tare and net are shown; the tare
                // is editable only when some level's Tav flag is "1".
                lblCanTot.setText("BRUTO");
                etTara.setVisibility(View.VISIBLE);
                lblTara.setVisibility(View.VISIBLE);
                etNeto.setVisibility(View.VISIBLE);
                lblNeto.setVisibility(View.VISIBLE);

                if (oArticulo.getEnvAlmTav().trim().equals("1") || oArticulo.getEnvBasTav().trim().equals("1") || oArticulo.getEnvLogTav().trim().equals("1") || oArticulo.getEnvComTav().trim().equals("1") || oArticulo.getEnvCsmTav().trim().equals("1") || oArticulo.getEnvPesTav().trim().equals("1")) {
                    etTara.setFocusableInTouchMode(true);
                    etTara.setFocusable(true);
                    etTara.setEnabled(true);
                } else {
                    etTara.setFocusableInTouchMode(false);
                    etTara.setFocusable(false);
                    etTara.setEnabled(false);
                }
            }
        }

        // The quantity cell is editable only for a multiplier other than 1 with the fourth
        // character of pcGenFun set to "1"; this also applies to weighed articles.
        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
            etCan.setFocusableInTouchMode(true);
            etCan.setFocusable(true);
            etCan.setEnabled(true);
        } else {
            etCan.setFocusable(false);
            etCan.setEnabled(false);
        }

        // Shows the multiplier next to units, for example "x 2.50" for 2.5 with piDeciCan 2.
        if (oArticulo.getMult() != 1) {
            lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan));
        } else {
            lblUnd.setText("");
        }
        // Non-weighed articles always show an editable units cell named from the consumption
        // grouping.
        if (!plPeso) {
            etUnd.setVisibility(View.VISIBLE);
            etUnd.setEnabled(true);
            etUnd.setFocusableInTouchMode(true);
            etUnd.setFocusable(true);
            lblUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setText(NombreAgru(7));
        }

        // Levels nest: commercial needs a non-zero commercial factor, logistic also needs its own
        // factor, storage also needs its own, and bases also needs the bases factor, so bases
        // never appears without the three levels above it.
        if (oArticulo.getUndCom() != 0) {
            etCom.setVisibility(View.VISIBLE);
            etCom.setText("0");
            lblNomCom.setVisibility(View.VISIBLE);
            lblNomCom.setText(NombreAgru(6));
            // A weighed article that does not count units hides the commercial factor label.
            if (plPeso && oArticulo.getGEsUnd().equals("0")) {
                lblCom.setVisibility(View.GONE);
            } else {
                lblCom.setVisibility(View.VISIBLE);
                lblCom.setText("x " + fFormataVer(oArticulo.getUndCom(), 0).trim());
            }

            if (oArticulo.getUndLog() != 0) {
                etLog.setVisibility(View.VISIBLE);
                etLog.setText("0");
                lblLog.setVisibility(View.VISIBLE);
                lblLog.setText("x " + fFormataVer(oArticulo.getUndLog(), 0).trim());
                lblNomLog.setVisibility(View.VISIBLE);
                lblNomLog.setText(NombreAgru(5));
                if (oArticulo.getUndAlm() != 0) {
                    etAlm.setVisibility(View.VISIBLE);
                    etAlm.setText("0");
                    lblAlm.setVisibility(View.VISIBLE);
                    lblAlm.setText("x " + fFormataVer(oArticulo.getUndAlm(), 0).trim());
                    lblNomAlm.setVisibility(View.VISIBLE);
                    lblNomAlm.setText(NombreAgru(3));
                    if (oArticulo.getLogBase() != 0) {
                        etBas.setVisibility(View.VISIBLE);
                        etBas.setText("0");
                        // With bases shown, the storage label changes to the storage-to-bases
                        // factor, because storage then converts into bases and bases into
                        // logistic.
                        lblAlm.setVisibility(View.VISIBLE);
                        lblAlm.setText("x " + fFormataVer(oArticulo.getAlmBase(), 0).trim());
                        lblBas.setVisibility(View.VISIBLE);
                        lblBas.setText("x " + fFormataVer(oArticulo.getLogBase(), 0).trim());
                        lblNomBas.setVisibility(View.VISIBLE);
                        lblNomBas.setText(NombreAgru(4));
                    }
                }
            }
        }

        // pdTamC decides whether the quantity cell carries a unit label; any other value is shown
        // as a converted size by fxCan.
        fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

        if (pdTamC == 1) {
            lblCan.setVisibility(View.VISIBLE);
            lblCan.setText(fxLabCan(oArticulo.getMed(), true));
        } else {
            lblCan.setText("");
        }

        lblNomCan.setVisibility(View.VISIBLE);
        lblNomCan.setText(NombreAgru(8));

        // Visible levels get their grouping name from the database, hidden ones a fixed short
        // name.
        if (lblNomAlm.getVisibility() == View.VISIBLE) {
            lblNomAlm.setText(NombreAgru(3));
        } else {
            lblNomAlm.setText("Und.Alm");
        }

        if (lblNomBas.getVisibility() == View.VISIBLE) {
            lblNomBas.setText(NombreAgru(4));
        } else {
            lblNomBas.setText("Und.Bas");
        }

        if (lblNomLog.getVisibility() == View.VISIBLE) {
            lblNomLog.setText(NombreAgru(5));
        } else {
            lblNomLog.setText("Und.Log");
        }
        if (lblNomCom.getVisibility() == View.VISIBLE) {
            lblNomCom.setText(NombreAgru(6));
        } else {
            lblNomCom.setText("Und.Com");
        }
        // The units label is shown whenever the units cell is visible.
        if (etUnd.getVisibility() == View.VISIBLE) {
            lblNomUnd.setVisibility(View.VISIBLE);
        }
        if (lblNomUnd.getVisibility() == View.VISIBLE) {
            lblNomUnd.setText(NombreAgru(7));
        } else {
            lblNomUnd.setText("Und.Csm");
        }

        // Weighed articles with a hidden units cell call it "Unidades".
        if (plPeso) {
            if (lblNomUnd.getVisibility() == View.VISIBLE) {
                lblNomUnd.setText(NombreAgru(7));
            } else {
                lblNomUnd.setText("Unidades");
            }

        }

        // Avoids two labels both reading "Unidades": for example a weighed article with measure 6
        // names the quantity "Unidades", so the units label becomes "Cantidad".
        if (lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades")) {
            lblNomUnd.setText("Cantidad");
        }
    }

    /**
     * Carries the first non-zero visible level down to quantity: storage goes to bases (when
     * shown) or logistic, then commercial, consumption units and quantity, using the article's
     * factors. Derived cells are locked with fxCanI and, only when lCalcula is true, overwritten;
     * zero levels are unlocked so the next one can drive. For example storage 2 with factors 5, 4
     * and 6 and multiplier 1.5 gives logistic 10, commercial 40, units 240 and quantity 360.
     */
    private void fxCan(boolean lCalcula) {
        String cTxt = "";
        float dAlm = 0;
        float dBas = 0;
        float dLog = 0;
        float dCom = 0;
        float dCsm = 0;
        float dCan = 0;
        int iUnd = 0;

        try {
            // Weighed articles always unlock the reading cell first.
            if (oArticulo.getTipArt().trim().equals("2")) {
                fxCanA("Can");
            }

            // Every level below storage starts unlocked, so any cell no higher level drives stays
            // editable; cells are locked again as levels drive them.
            fxCanA("Bas");
            fxCanA("Log");
            if (!plUComFija) {
                fxCanA("Com");
                fxCanA("Und");
            } else {
                // With a fixed commercial unit the units cell is the entry point and the
                // commercial cell is always locked, and reset to "0" when lCalcula is true.
                fxCanA("Und");
                fxCanI("Com");
                if (lCalcula) {
                    etCom.setText("0");
                }
            }
            // Storage shown: a zero storage value passes control to bases or logistic, a non-zero
            // one drives everything below.
            if (etAlm.getVisibility() == View.VISIBLE) {
                dAlm = 0;
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    dAlm = StringTofloat(etAlm.getText().toString());
                }
                if (dAlm == 0) {
                    dBas = 0;
                    // Bases shown: a zero bases value passes to logistic, a non-zero one drives
                    // logistic and below.
                    if (etBas.getVisibility() == View.VISIBLE) {
                        fxCanA("Bas");
                        if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                            dBas = StringTofloat(etBas.getText().toString());
                        }
                        // Zero bases: logistic is unlocked and checked next.
                        if (dBas == 0) {
                            dLog = 0;
                            fxCanA("Log");
                            if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                                dLog = StringTofloat(etLog.getText().toString().trim());
                            }
                            // Zero logistic: commercial is checked next, unless the commercial
                            // unit is fixed.
                            if (dLog == 0) {
                                dCom = 0;
                                if (!plUComFija) {
                                    fxCanA("Com");
                                } else {
                                    fxCanA("Und");
                                    fxCanI("Com");
                                }
                                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                                    dCom = StringTofloat(etCom.getText().toString().trim());
                                }

                                // Commercial drives only when it is non-zero and not fixed:
                                // consumption units equal commercial times the commercial factor.
                                if (dCom != 0 && !plUComFija) {
                                    dCsm = dCom * oArticulo.getUndCom();
                                    // Weighed with units: the units are rounded to whole numbers
                                    // and the weight is estimated from them, for example 3
                                    // commercial times 4 gives 12 units, times 0.75 gives 9.00.
                                    if (plPeso) {
                                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                                            iUnd = (int) Redondear(dCsm, 0);

                                            if (lCalcula) {
                                                etUnd.setText(fFormataVer(iUnd, 0));
                                            }
                                            if (oArticulo.getPesAprox() != 0) {
                                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                                if (lCalcula) {
                                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                                }
                                            }
                                        }
                                    } else {
                                        // Non-weighed: units get the exact product and are locked,
                                        // and the quantity is units times the multiplier.
                                        if (lCalcula) {
                                            etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                        }
                                        fxCanI("Und");
                                        dCan = dCsm * oArticulo.getMult();
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                            // Where the quantity may be typed, it is unlocked only
                                            // while no units were derived, so a typed quantity is
                                            // not fought by the cascade.
                                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                                if (dCsm == 0) {
                                                    fxCanA("Can");
                                                } else {
                                                    fxCanI("Can");
                                                }
                                            }
                                        }
                                    }
                                } else if (plPeso) {
                                    // Weighed with every level zero: the weight is rebuilt from
                                    // the typed units times the approximate weight when one is
                                    // set.
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        if (oArticulo.getPesAprox() != 0) {
                                            iUnd = 0;
                                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                            }
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                } else {
                                    // Non-weighed with every level zero: the typed units drive the
                                    // quantity, for example 7 units times a multiplier of 12 gives
                                    // 84.
                                    dCsm = 0;
                                    fxCanA("Und");
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                        dCsm = StringTofloat(etUnd.getText().toString().trim());
                                    }
                                    dCan = dCsm * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }

                                    }
                                }
                            } else {
                                // Non-zero logistic drives commercial, units and quantity with the
                                // same rules as a driving commercial value.
                                dCom = dLog * oArticulo.getUndLog();
                                if (lCalcula) {
                                    etCom.setText(fFormataVer(dCom, 0));
                                }
                                fxCanI("Com");
                                dCsm = dCom * oArticulo.getUndCom();
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        iUnd = (int) Redondear(dCsm, 0);

                                        if (lCalcula) {
                                            etUnd.setText(fFormataVer(iUnd, 0));
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                } else {
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                    }
                                    fxCanI("Und");
                                    dCan = dCsm * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Non-zero bases: logistic equals bases times the logistic-per-base
                            // factor, then the chain continues downward.
                            dLog = dBas * oArticulo.getLogBase();
                            if (lCalcula) {
                                etLog.setText(fFormataVer(dLog, 0));
                            }
                            fxCanI("Log");
                            dCom = dLog * oArticulo.getUndLog();
                            if (lCalcula) {
                                etCom.setText(fFormataVer(dCom, 0));
                            }
                            fxCanI("Com");
                            dCsm = dCom * oArticulo.getUndCom();
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {

                                    iUnd = (int) Redondear(dCsm, 0);

                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(iUnd, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    } else {

                        // Storage zero with bases hidden: logistic is checked directly with the
                        // same rules as under bases.
                        dLog = 0;
                        fxCanA("Log");
                        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                            dLog = StringTofloat(etLog.getText().toString().trim());
                        }
                        // Zero logistic here also falls back to commercial and then units.
                        if (dLog == 0) {
                            dCom = 0;
                            if (!plUComFija) {
                                fxCanA("Com");
                            } else {
                                fxCanA("Und");
                                fxCanI("Com");
                            }
                            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                                dCom = StringTofloat(etCom.getText().toString().trim());
                            }

                            if (dCom != 0 && !plUComFija) {
                                dCsm = dCom * oArticulo.getUndCom();
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        iUnd = (int) Redondear(dCsm, 0);

                                        if (lCalcula) {
                                            etUnd.setText(fFormataVer(iUnd, 0));
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) {
                                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    }
                                } else {
                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                    }
                                    fxCanI("Und");
                                    dCan = dCsm * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            } else if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        iUnd = 0;
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        }
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                dCsm = 0;
                                fxCanA("Und");
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                    dCsm = StringTofloat(etUnd.getText().toString().trim().replace(",", "."));
                                }
                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        } else {
                            dCom = dLog * oArticulo.getUndLog();
                            if (lCalcula) {
                                etCom.setText(fFormataVer(dCom, 0));
                            }
                            fxCanI("Com");
                            dCsm = dCom * oArticulo.getUndCom();
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {

                                    iUnd = (int) Redondear(dCsm, 0);

                                    if (lCalcula) {
                                        etUnd.setText(fFormataVer(iUnd, 0));
                                    }
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else {
                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                }
                                fxCanI("Und");
                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) {
                                            fxCanA("Can");
                                        } else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Non-zero storage: logistic is storage times the storage factor, or, when
                    // bases are shown, bases become storage times the storage-to-bases factor and
                    // logistic becomes bases times the logistic-per-base factor; for example
                    // storage 2, factors 3 and 4 give bases 6 and logistic 24.
                    dLog = dAlm * oArticulo.getUndAlm();
                    // The bases route replaces the plain storage-to-logistic value.
                    if (etBas.getVisibility() == View.VISIBLE) {
                        dBas = dAlm * oArticulo.getAlmBase();
                        fxCanI("Bas");
                        if (lCalcula) {
                            etBas.setText(fFormataVer(dBas, 0));
                        }
                        dLog = dBas * oArticulo.getLogBase();
                    }
                    if (lCalcula) {
                        etLog.setText(fFormataVer(dLog, 0));
                    }
                    fxCanI("Log");
                    dCom = dLog * oArticulo.getUndLog();
                    if (lCalcula) {
                        etCom.setText(fFormataVer(dCom, 0));
                    }
                    fxCanI("Com");
                    dCsm = dCom * oArticulo.getUndCom();
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {

                            iUnd = (int) Redondear(dCsm, 0);

                            if (lCalcula) {
                                etUnd.setText(fFormataVer(iUnd, 0));
                            }
                            if (oArticulo.getPesAprox() != 0) {
                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                }
                            }
                        }
                    } else {
                        if (lCalcula) {
                            etUnd.setText(fFormataVer(dCsm, piDeciCan));
                        }
                        fxCanI("Und");
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                // Here the quantity is locked outright, since storage always
                                // drives units.
                                fxCanI("Can");
                            }
                        }
                    }
                }
            } else if (etLog.getVisibility() == View.VISIBLE) {
                // No storage cell: logistic is the top level and follows the same zero or non-zero
                // rules.
                dLog = 0;
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                    dLog = StringTofloat(etLog.getText().toString().trim());
                }
                // Zero logistic: commercial or units take over.
                if (dLog == 0) {
                    dCom = 0;
                    if (!plUComFija) {
                        fxCanA("Com");
                    } else {
                        fxCanA("Und");
                        fxCanI("Com");
                    }
                    if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                        dCom = StringTofloat(etCom.getText().toString().trim());
                    }

                    if (dCom != 0 && !plUComFija) {
                        dCsm = dCom * oArticulo.getUndCom();
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                iUnd = (int) Redondear(dCsm, 0);

                                if (lCalcula) {
                                    etUnd.setText(fFormataVer(iUnd, 0));
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            }
                        } else {
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(dCsm, piDeciCan));
                            }
                            fxCanI("Und");
                            dCan = dCsm * oArticulo.getMult();
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    if (dCsm == 0) {
                                        fxCanA("Can");
                                    } else {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    } else if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            if (oArticulo.getPesAprox() != 0) {
                                iUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                    iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            }
                        }
                    } else {
                        dCsm = 0;
                        fxCanA("Und");
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                            dCsm = StringTofloat(etUnd.getText().toString().trim());
                        }
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                if (dCsm == 0) {
                                    fxCanA("Can");
                                } else {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                } else {
                    // Non-zero logistic drives commercial, units and quantity.
                    dCom = dLog * oArticulo.getUndLog();
                    if (lCalcula) {
                        etCom.setText(fFormataVer(dCom, 0));
                    }
                    fxCanI("Com");
                    dCsm = dCom * oArticulo.getUndCom();
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {

                            iUnd = (int) Redondear(dCsm, 0);
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(iUnd, 0));
                            }
                            if (oArticulo.getPesAprox() != 0) {
                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                }
                            }
                        }
                    } else {
                        if (lCalcula) {
                            etUnd.setText(fFormataVer(dCsm, piDeciCan));
                        }
                        fxCanI("Und");
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                fxCanI("Can");
                            }
                        }
                    }
                }
            } else if (etCom.getVisibility() == View.VISIBLE) {
                // Only the commercial level is shown: a zero value lets units drive, a non-zero
                // value drives units and quantity.
                dCom = 0;
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                    dCom = StringTofloat(etCom.getText().toString().trim());
                }
                if (dCom == 0) {
                    // Weighed with zero commercial: the weight comes from units times the
                    // approximate weight.
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            if (oArticulo.getPesAprox() != 0) {
                                iUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                    iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                }
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            }
                        }
                    } else {
                        dCsm = 0;
                        fxCanA("Und");
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                            dCsm = StringTofloat(etUnd.getText().toString().trim());
                        }
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                if (dCsm == 0) {
                                    fxCanA("Can");
                                } else {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                } else {
                    // Non-zero commercial: units are commercial times the commercial factor.
                    dCsm = dCom * oArticulo.getUndCom();
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {

                            iUnd = (int) Redondear(dCsm, 0);
                            if (lCalcula) {
                                etUnd.setText(fFormataVer(iUnd, 0));
                            }
                            if (oArticulo.getPesAprox() != 0) {
                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                }
                            }
                        }
                    } else {
                        if (lCalcula) {
                            etUnd.setText(fFormataVer(dCsm, piDeciCan));
                        }
                        fxCanI("Und");
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                fxCanI("Can");
                            }
                        }
                    }
                }
            } else {
                // No packing levels at all: only units drive the quantity.
                dCsm = 0;
                fxCanA("Und");
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                    // Units are read only when lCalcula is true, so with false the quantity is
                    // computed as 0 and not written.
                    if (lCalcula) {
                        dCsm = StringTofloat(etUnd.getText().toString().trim());
                    }
                }
                dCan = dCsm * oArticulo.getMult();
                if (lCalcula) {
                    // Weighed articles never get their reading overwritten here.
                    if (!plPeso) {
                        etCan.setText(fFormataVer(dCan, piDeciCan));
                    }
                }
            }

            // The size label shows pdTamC times the quantity with its measure, for example 0.5
            // times 360 with measure 1 gives "180.00 Kgms"; it is cleared when pdTamC is 1 or the
            // quantity is 0.
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
            if (pdTamC != 1) {
                if (dCan != 0) {
                    cTxt = fFormataVer(pdTamC * dCan, piDeciCan).trim() + " " + fxLabCan(oArticulo.getMed().trim(), true);
                }
            }
            lblCan.setText(cTxt);
            fxDiCan();
            // Snapshots are refreshed after every cascade, so leaving a cell right after it counts
            // as no change.
            pcYaAlm = etAlm.getText().toString();
            pcYaBas = etBas.getText().toString();
            pcYaLog = etLog.getText().toString();
            pcYaCom = etCom.getText().toString();
            pcYaUnd = etUnd.getText().toString();

        } catch (Exception ex) {
            // Any failure in the cascade is shown as a toast naming fxCan, and the cells keep
            // whatever was written before it.
            Toast.makeText(getActivity(), "fxCan() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlocks one cell by name ("Bas", "Log", "Com", "Und", "Can"); storage is never locked or
     * unlocked here and unknown names do nothing.
     */
    private void fxCanA(String cCelda) {
        try {
            // Activa
            if (cCelda.trim().equals("Bas")) {
                etBas.setFocusableInTouchMode(true);
                etBas.setFocusable(true);
                etBas.setEnabled(true);
            }
            if (cCelda.trim().equals("Log")) {
                etLog.setEnabled(true);
                etLog.setFocusableInTouchMode(true);
                etLog.setFocusable(true);
            }
            if (cCelda.trim().equals("Com")) {
                etCom.setFocusableInTouchMode(true);
                etCom.setFocusable(true);
                etCom.setEnabled(true);
            }
            if (cCelda.trim().equals("Und")) {
                etUnd.setFocusableInTouchMode(true);
                etUnd.setFocusable(true);
                etUnd.setEnabled(true);
            }
            if (cCelda.trim().equals("Can")) {
                etCan.setFocusableInTouchMode(true);
                etCan.setFocusable(true);
                etCan.setEnabled(true);
            }
        } catch (Exception ex2) {
            Toast.makeText(getActivity(), ex2.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Locks one cell by name, only if it is enabled now, so repeated calls in the cascade are
     * harmless.
     */
    private void fxCanI(String cCelda) {
        try {
            // Inactiva
            if (cCelda.trim().equals("Bas") && etBas.isEnabled()) {
                etBas.setEnabled(false);
                etBas.setFocusableInTouchMode(false);
                etBas.setFocusable(false);
            }
            if (cCelda.trim().equals("Log") && etLog.isEnabled()) {
                etLog.setEnabled(false);
                etLog.setFocusableInTouchMode(false);
                etLog.setFocusable(false);
            }

            if (cCelda.trim().equals("Com") && etCom.isEnabled()) {
                etCom.setEnabled(false);
                etCom.setFocusableInTouchMode(false);
                etCom.setFocusable(false);
            }

            if (cCelda.trim().equals("Und") && etUnd.isEnabled()) {
                etUnd.setEnabled(false);
                etUnd.setFocusableInTouchMode(false);
                etUnd.setFocusable(false);
            }

            if (cCelda.trim().equals("Can") && etCan.isEnabled()) {
                etCan.setEnabled(false);
                etCan.setFocusableInTouchMode(false);
                etCan.setFocusable(false);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets gross and reading back to zero and recomputes tare and net; for traced articles it also
     * calls gestorONE.Acerado() and clears the lot, then focuses the reading cell.
     */
    private void ResetPESO() {
        etCanTot.setText(fFormataVer(0, piDeciCan));
        etCan.setText(fFormataVer(0, piDeciCan));
        fxTar(true);
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
            gestorONE.Acerado();
            etLote.setText("");
        }
        etCan.requestFocus();
    }

    /**
     * Returns the display name for a level code: 3 storage, 4 bases, 5 logistic, 6 commercial, 7
     * consumption, 8 quantity. Codes 3 to 7 look up the article's grouping code, or the general
     * one when the article's is 0; for example article 0 and general 12 look up 12. Other codes
     * return an empty string.
     */
    private String NombreAgru(int iCampo) {
        String cQuery;
        String cNom;
        int iCodAgru;
        Cursor rdr;

        cNom = "";
        // The default short name stays when both grouping codes are 0 or the query finds no row.
        if (iCampo == 3) {
            cNom = "Und.Alm";
            if (!(oArticulo.getAgAlm() == 0 && oGeneral.getAgAlm() == 0)) {
                iCodAgru = oArticulo.getAgAlm();
                if (iCodAgru == 0) {
                    iCodAgru = oGeneral.getAgAlm();
                }
                // The grouping code is an int concatenated into the SQL text.
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    // When several rows match, the last one read wins.
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();

            }
        }
        if (iCampo == 4) {
            cNom = "Und.Bas";
            if (!(oArticulo.getAgBas() == 0 && oGeneral.getAgBas() == 0)) {
                iCodAgru = oArticulo.getAgBas();
                if (iCodAgru == 0) {
                    iCodAgru = oGeneral.getAgBas();
                }
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();

            }
        }
        if (iCampo == 5) {
            cNom = "Und.Log";
            if (!(oArticulo.getAgLog() == 0 && oGeneral.getAgLog() == 0)) {
                iCodAgru = oArticulo.getAgLog();
                if (iCodAgru == 0) {
                    iCodAgru = oGeneral.getAgLog();
                }
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();

            }
        }
        if (iCampo == 6) {
            cNom = "Und.Com";
            if (!(oArticulo.getAgCom() == 0 && oGeneral.getAgCom() == 0)) {
                iCodAgru = oArticulo.getAgCom();
                if (iCodAgru == 0) {
                    iCodAgru = oGeneral.getAgCom();
                }
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }
        if (iCampo == 7) {
            cNom = "Und.Csm";
            if (!(oArticulo.getAgCsm() == 0 && oGeneral.getAgCsm() == 0)) {
                iCodAgru = oArticulo.getAgCsm();
                if (iCodAgru == 0) {
                    iCodAgru = oGeneral.getAgCsm();
                }
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }
        // Quantity is "Cantidad", or the long measure name for weighed articles.
        if (iCampo == 8) {
            cNom = "Cantidad";
            if (oArticulo.getTipArt().trim().equals("2")) {
                cNom = fxLabCan(oArticulo.getMed(), false);
            }
        }
        return cNom;
    }

    /**
     * Returns the effective quantity of the line: the net for weighed articles with a tare, the
     * gross for weighed articles without one, otherwise the quantity cell; non-numeric text gives
     * 0.
     */
    private float fxDiCan() {
        float ldCC;

        ldCC = 0;
        if (plPeso) {
            if (etTara.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan)) {
                    ldCC = StringTofloat(etNeto.getText().toString().trim());
                }
            } else {
                if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                    ldCC = StringTofloat(etCanTot.getText().toString().trim());
                }
            }
        } else {
            // Non-weighed articles take the quantity cell as typed or as derived by the cascade.
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                ldCC = StringTofloat(etCan.getText().toString().trim());
            } else {
                ldCC = 0;
            }
        }
        return ldCC;
    }

    /**
     * Works out pdTamU and pdTamC from the article's size, multiplier and type. The unit size is
     * the article size, or 1 when it is 0 or less; the converted size is the unit size divided by
     * the multiplier, for example size 3 and multiplier 6 give 0.5.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        float dMulT, dCmoC;
        pdTamU = dSumTam;
        // A size of 0 or less counts as 1.
        if (pdTamU <= 0) {
            pdTamU = 1;
        }
        dMulT = 1;
        // A zero multiplier or a weighed article divides by 1, avoiding division by zero.
        if (!(dMulti == 0 || cTipoArt.trim().equals("2"))) {
            dMulT = dMulti;
        }

        dCmoC = dCsm / dMulT;
        // Never 0 or less after the check below.
        pdTamC = pdTamU / dMulT;

        if (pdTamC <= 0) {
            pdTamC = 1;
        }
        // Weighed articles always use 1 for both sizes.
        if (cTipoArt.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    /**
     * Maps a numeric measure code to a short (lResum true) or long label; non-numeric or unknown
     * codes give "Unds" or "Unidades".
     */
    private String fxLabCan(String cMedida, boolean lResum) {
        String lcLab;
        int iUniMed = 0;

        // A non-numeric code stays 0, which falls to the default label.
        if (MdShared.isNumerico(cMedida, 0)) {
            iUniMed = Integer.parseInt(cMedida.trim());
        }

        // The short forms are used for size labels, the long ones for field names.
        if (lResum) {
            switch (iUniMed) {
                case 1:
                    lcLab = "Kgms";
                    break;
                case 2:
                    lcLab = "Ltrs";
                    break;
                case 3:
                    lcLab = "Mtrs";
                    break;
                case 4:
                    lcLab = "Mtrs2";
                    break;
                case 5:
                    lcLab = "Mtrs3";
                    break;
                case 6:
                    lcLab = "Unds";
                    break;
                case 7:
                    lcLab = "Docs";
                    break;
                case 8:
                    lcLab = "U100g";
                    break;
                case 9:
                    lcLab = "U100ml";
                    break;
                case 10:
                    lcLab = "Lvds";
                    break;
                case 11:
                    lcLab = "Tnms";
                    break;
                default:
                    lcLab = "Unds";
                    break;
            }
        } else {
            switch (iUniMed) {
                case 1:
                    lcLab = "Kgms";
                    break;
                case 2:
                    lcLab = "Litrs";
                    break;
                case 3:
                    lcLab = "Metrs";
                    break;
                case 4:
                    lcLab = "Metrs2";
                    break;
                case 5:
                    lcLab = "Metrs3";
                    break;
                case 6:
                    lcLab = "Unidades";
                    break;
                case 7:
                    lcLab = "Docenas";
                    break;
                case 8:
                    lcLab = "Und.100g";
                    break;
                case 9:
                    lcLab = "Und.100ml";
                    break;
                case 10:
                    lcLab = "Lavados";
                    break;
                case 11:
                    lcLab = "Toneladas";
                    break;
                default:
                    lcLab = "Unidades";
                    break;
            }
        }
        return lcLab;
    }

    /**
     * Decides whether leaving the last cell validates the line by itself: never when the ninth
     * character of pcUsuFUN is "1" or traceability is off, and for traced articles only once a lot
     * is filled. For example a non-traced article with traceability on gives true.
     */
    private boolean SiFinLinea() {
        boolean lFinLinea = true;
        // pcUsuFUN must hold at least nine characters.
        if (pcUsuFUN.substring(8, 9).trim().equals("1")) {
            lFinLinea = false;
        } else if (pcTipoTRZ.trim().equals("0")) {
            // With traceability off the user always confirms with OK.
            lFinLinea = false;
        } else if (oArticulo.getTrz().trim().equals("1")) {
            // A traced article without a lot cannot finish on its own; the lot must be entered
            // first.
            if (etLote.getText().toString().trim().equals("")) {
                lFinLinea = false;
            }
        }
        return lFinLinea;
    }

    /**
     * Fills the dialog from the stored line: fxAgru resets and lays out, PantaArticulo shows
     * header and stock, fxCan(false) sets enabled cells without writing, and only then are the
     * stored values put in, so the cascade cannot overwrite them.
     */
    private void PintaModi() {
        String cLote;
        cLote = "";
        // Called before filling because fxAgru sets every cell to zero.
        fxAgru();
        PantaArticulo();
        fxCan(false);

        // Weighed lines fill only the visible levels and rebuild the gross from net and tare.
        if (oArticulo.getTipArt().trim().equals("2")) {

            // Hidden levels are skipped for weighed articles.
            if (etAlm.getVisibility() == View.VISIBLE) {
                etAlm.setText(fFormataVer(oTrasLin.getdCANAlm(), 0));
            }

            if (etBas.getVisibility() == View.VISIBLE) {
                etBas.setText(fFormataVer(oTrasLin.getdCANBas(), 0));
            }

            if (etLog.getVisibility() == View.VISIBLE) {
                etLog.setText(fFormataVer(oTrasLin.getdCANLog(), 0));
            }

            if (etCom.getVisibility() == View.VISIBLE) {
                etCom.setText(fFormataVer(oTrasLin.getdCANCom(), 0));
            }

            // Units are restored only when the stored line counts units.
            if (oTrasLin.getcSiUnid().trim().equals("1")) {
                etUnd.setText(fFormataVer(oTrasLin.getdUnidades(), 0));
            }
            // The stored quantity goes into the net, the stored tare into the tare and their sum
            // into the gross, and the reading starts at 0, so a new weighing adds to it.
            etTara.setText(fFormataVer(oTrasLin.getdTara(), piDeciCan));
            etNeto.setText(fFormataVer(oTrasLin.getdCantidad(), piDeciCan));
            etCanTot.setText(fFormataVer(oTrasLin.getdCantidad() + oTrasLin.getdTara(), piDeciCan));

            etCan.setText(fFormataVer(0, piDeciCan));

        } else {
            // Non-weighed lines restore every level, visible or not, plus units and quantity.
            etAlm.setText(fFormataVer(oTrasLin.getdCANAlm(), 0));
            etBas.setText(fFormataVer(oTrasLin.getdCANBas(), 0));
            etLog.setText(fFormataVer(oTrasLin.getdCANLog(), 0));
            etCom.setText(fFormataVer(oTrasLin.getdCANCom(), 0));
            etUnd.setText(fFormataVer(oTrasLin.getdCANCsm(), piDeciCan));
            etCan.setText(fFormataVer(oTrasLin.getdCantidad(), piDeciCan));

        }

        try {
            // Trazabilidad
            if (plLinTRZ) {
                // Calls gestorONE.Acerado() before copying this line's stored lots into TmpONE.
                gestorONE.Acerado();
                // Selects the stored lot rows of this reload and line; both numbers are formatted
                // as integers into the SQL text.
                String cQuery = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                Cursor cursor = db.rawQuery(cQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        // The first lot read becomes the one shown in the lot cell.
                        if (cLote.trim().equals("")) {
                            cLote = cursor.getString(0);
                        }
                        //TmpONE
                        int iNuevoID = gestorONE.siguienteID();
                        // Each stored lot becomes a TmpONE row with a new id from
                        // gestorONE.siguienteID(); code, lot and dates are bound as parameters,
                        // the presentation is formatted with three digits.
                        String cComm = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" + String.format(Locale.getDefault(), "%d", iNuevoID) + ",?," + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ",'',?,?,?,?,?,'','',";
                        // Quantities are formatted with %f in the default locale and commas
                        // replaced with dots, so a comma-decimal locale still gives a valid SQL
                        // number, for example "1,500000" becomes "1.500000".
                        cComm += (String.format(Locale.getDefault(), "%f", cursor.getFloat(5)).replace(",", ".")) + ",";
                        cComm += (String.format(Locale.getDefault(), "%f", cursor.getFloat(6)).replace(",", ".")) + ",";
                        cComm += (String.format(Locale.getDefault(), "%d", 0)) + ",'U')";
                        // The lot goes through MdShared.LoteBD with width 20 before binding.
                        db.execSQL(cComm, new Object[]{oArticulo.getCodigo(), MdShared.LoteBD(cursor.getString(0), 20), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)});
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // A restored lot is locked; with no stored rows the lot stays empty and editable.
                etLote.setText(cLote.trim());
                if (!cLote.trim().equals("")) {
                    etLote.setEnabled(false);
                } else {
                    etLote.setEnabled(true);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Writes the header: the description and a code line such as "(1234/007) " followed by the
     * short text, shows the image button when an image exists, then fills the stock and
     * already-loaded figures.
     */
    private void PantaArticulo() {
        String cArti, cDes, cRes, cTipArt;
        String cCodigo;

        int iPress;
        cArti = oArticulo.getCodigo();
        iPress = oArticulo.getPrese();
        cTipArt = oArticulo.getTipArt();

        // The presentation is padded to three digits, for example 7 gives "007".
        cCodigo = "(" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ") ";

        //Descripcion
        cDes = pcDes;
        // Descriptions come from pcDes and pcResum as the caller set them, not from oArticulo.
        cRes = pcResum;

        lblDes.setText(cDes);
        lblRes.setText(cCodigo + cRes);

        // The image button is only ever made visible here, never hidden.
        if (plHayImg) {
            btnImg.setVisibility(View.VISIBLE);
        }

        if (!plYaGrabada || plSRCDLin) {
            if (oArticulo.getTipArt().trim().equals("4")) {
                if (!pcGenEnvases.trim().equals("0")) {

                }
            }
        }
        // Both calls need pcAgruDef and oArticulo already set.
        ExiArticulo(cArti, iPress, cTipArt);
        YaCargado(cArti, iPress, cTipArt);
    }

    /**
     * Shows the article's stock: two warehouse records are read and added, then the quantity is
     * split into whole groups and a remainder. Weighed articles show stock units instead of
     * groups.
     */
    private void ExiArticulo(String cArti, int iPress, String cTipo) {
        //Exitencias
        float dCanAlma = 0;
        float dUndAlma = 0;
        float dAgru = 0;
        float dResto = 0;
        float dDivi = 0;

        boolean lNeg = false;

        // Each read replaces oAlmacen, so the values are copied out before the second read; a
        // missing record adds nothing.
        if (leeAlmacen(cArti, iPress, "0")) {
            dCanAlma = oAlmacen.getdCan();
            dUndAlma = oAlmacen.getdUnd();
        }
        if (leeAlmacen(cArti, iPress, "1")) {
            dCanAlma = dCanAlma + oAlmacen.getdCan();
            dUndAlma = dUndAlma + oAlmacen.getdUnd();
        }
        // The stock quantity is always shown in full.
        etCanExi.setText(fFormataVer(dCanAlma, piDeciCan));

        if (cTipo.trim().equals("2")) {
            etRestoExi.setVisibility(View.GONE);
            etAgruExi.setText(fFormataVer(dUndAlma, 0));
        } else {
            //Agrupacion unidad / consumo
            if (pcAgruDef.trim().equals("0")) {
                // The group size grows with the chosen level: "0" multiplier, "1" times the
                // commercial factor, "2" also the logistic factor, "3" also the storage factor;
                // any other value leaves it 0 and both figures 0.
                dDivi = oArticulo.getMult();
            }
            if (pcAgruDef.trim().equals("1")) {
                dDivi = oArticulo.getMult() * oArticulo.getUndCom();
            }
            if (pcAgruDef.trim().equals("2")) {
                dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();
            }
            if (pcAgruDef.trim().equals("3")) {
                dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog() * oArticulo.getUndAlm();
            }

            // For example group size 6 and stock 20 give 3 groups and remainder 2.
            dAgru = 0;
            dResto = 0;

            if (dDivi != 0) {
                // Negative stock is split on its absolute value and the signs are put back, so -20
                // gives -3 groups and remainder -2.
                if (dCanAlma < 0) {
                    lNeg = true;
                    dCanAlma = 0 - dCanAlma;
                }
                // Trunca with 0 decimals keeps the whole part of the division.
                dAgru = Trunca(0, dCanAlma / dDivi);
                dResto = dCanAlma - (dAgru * dDivi);
                if (lNeg) {
                    dCanAlma = 0 - dCanAlma;
                    dAgru = 0 - dAgru;
                    dResto = 0 - dResto;
                }
            }

            etAgruExi.setText(fFormataVer(dAgru, 0));
            etRestoExi.setVisibility(View.VISIBLE);
            etRestoExi.setText(fFormataVer(dResto, 0));
        }
    }

    /**
     * Shows what this reload already holds for the article, in the same groups as the stock
     * figures, from pdSumCan and pdSumUnd.
     */
    private void YaCargado(String cArti, int iPress, String cTipo) {

        float dDivi;
        float dResto, dAgru, dCan, dUnd;

        dDivi = 0;
        boolean lNeg = false;
        dCan = pdSumCan;
        dUnd = pdSumUnd;

        // Hidden entirely when there is no reload yet or nothing has been loaded.
        if (piRecarga == 0 || (dCan == 0 && dUnd == 0)) {
            btnYa.setVisibility(View.GONE);
            etCanRR.setVisibility(View.GONE);
            etAgruRR.setVisibility(View.GONE);
            etRestoRR.setVisibility(View.GONE);
        } else {
            btnYa.setVisibility(View.VISIBLE);
            etCanRR.setVisibility(View.VISIBLE);
            etAgruRR.setVisibility(View.VISIBLE);
            etRestoRR.setVisibility(View.VISIBLE);

            etCanRR.setText(fFormataVer(dCan, piDeciCan));
            // Weighed articles show units and hide the remainder.
            if (cTipo.trim().equals("2")) {
                etRestoRR.setVisibility(View.GONE);
                etAgruRR.setText(fFormataVer(dUnd, 0));
            } else {

                //Agrupacion unidad / consumo
                if (pcAgruDef.trim().equals("0")) {
                    dDivi = oArticulo.getMult();
                }
                if (pcAgruDef.trim().equals("1")) {
                    dDivi = oArticulo.getMult() * oArticulo.getUndCom();
                }
                if (pcAgruDef.trim().equals("2")) {
                    dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();
                }
                if (pcAgruDef.trim().equals("3")) {
                    dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog() * oArticulo.getUndAlm();
                }


                dAgru = 0;
                dResto = 0;

                // Same split as the stock: absolute value, truncated groups, remainder, then signs
                // restored.
                if (dDivi != 0) {
                    if (dCan < 0) {
                        lNeg = true;
                        dCan = 0 - dCan;
                    }
                    dAgru = Trunca(0, dCan / dDivi);
                    dResto = dCan - (dAgru * dDivi);
                    if (lNeg) {
                        dCan = 0 - dCan;
                        dAgru = 0 - dAgru;
                        dResto = 0 - dResto;
                    }
                }
                etAgruRR.setText(fFormataVer(dAgru, 0));
                etRestoRR.setVisibility(View.VISIBLE);
                etRestoRR.setText(fFormataVer(dResto, 0));
            }
        }
    }

    /**
     * Recomputes the tare from the container codes of each level and writes tare and net. Each
     * level with a container code turns its cell count into a container count and adds that many
     * container tares; a weight-based container adds tare through fxEnvaPeso. When the tare cell
     * is editable and lModNumEnva is false, automatic tare is not added.
     */
    private void fxTar(boolean lModNumEnva) {
        float dPesoTara = 0;
        float dPestar = 0;
        int iCajas, iNumEnva;
        boolean lTact;

        iNumEnva = 0;
        lTact = true;
        iCajas = 0;

        //region Tara Modificado
        lTact = true;
        // lTact is true only when the tare cell is focusable and not gone, that is when the user
        // may edit it.
        if (!etTara.isFocusable() || etTara.getVisibility() == View.GONE) {
            lTact = false;
        }

        //endregion

        if (!oArticulo.getEAlm().trim().equals("")) {
            // A non-numeric cell counts as zero boxes and adds nothing.
            if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etAlm.getText().toString().trim());
            } else {
                iCajas = 0;
            }

            // Containers round up: 7 boxes with 3 per container give 7 % 3 = 1, so 2 + 1 = 3
            // containers; at 0.40 each that adds 1.20.
            if (iCajas != 0) {
                float dVal = oArticulo.getCanEAlm();
                // A per-container count of 0 counts as 1, so each box is one container.
                if (dVal == 0) {
                    dVal = 1;
                }
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else if (iCajas % dVal == 0) {
                    iNumEnva = (int) (iCajas / dVal);
                } else {
                    iNumEnva = (int) (iCajas / dVal) + 1;
                }

                // A zero container count (possible only with negative box counts) replaces the
                // running tare with the tare cell's value.
                if (iNumEnva != 0) {
                    // Automatic tare is added when the tare cell is not editable, or when it is
                    // and the caller asked for container-based tare.
                    if (!lTact || (lTact && lModNumEnva)) {
                        dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvAlmTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }
        // Bases containers follow the same rounding and adding rules.
        if (!oArticulo.getEBas().trim().equals("")) {
            if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etBas.getText().toString().trim());
            } else {
                iCajas = 0;
            }

            if (iCajas != 0) {
                float dVal = oArticulo.getCanEBas();
                if (dVal == 0) {
                    dVal = 1;
                }
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else if (iCajas % dVal == 0) {
                    iNumEnva = (int) (iCajas / dVal);
                } else {
                    iNumEnva = (int) (iCajas / dVal) + 1;
                }

                if (iNumEnva != 0) {
                    if (!lTact || (lTact && lModNumEnva)) {
                        dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvBasTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }
        // Logistic containers follow the same rules.
        if (!oArticulo.getELog().trim().equals("")) {
            if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etLog.getText().toString().trim());
            } else {
                iCajas = 0;
            }

            if (iCajas != 0) {
                float dVal = oArticulo.getCanELog();
                if (dVal == 0) {
                    dVal = 1;
                }
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else if (iCajas % dVal == 0) {
                    iNumEnva = (int) (iCajas / dVal);
                } else {
                    iNumEnva = (int) (iCajas / dVal) + 1;
                }

                if (iNumEnva != 0) {
                    if (!lTact || (lTact && lModNumEnva)) {
                        dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvLogTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }
        // Commercial containers follow the same rules.
        if (!oArticulo.getECom().trim().equals("")) {
            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etCom.getText().toString().trim());
            } else {
                iCajas = 0;
            }

            if (iCajas != 0) {
                float dVal = oArticulo.getCanECom();
                if (dVal == 0) {
                    dVal = 1;
                }
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else if (iCajas % dVal == 0) {
                    iNumEnva = (int) (iCajas / dVal);
                } else {
                    iNumEnva = (int) (iCajas / dVal) + 1;
                }

                if (iNumEnva != 0) {
                    if (!lTact || (lTact && lModNumEnva)) {
                        dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvComTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }
        // Consumption containers count the units cell: whole units when weighed, a truncated
        // decimal value otherwise, for example 4.7 gives 4.
        if (!oArticulo.getECsm().trim().equals("")) {


            if (plPeso) {
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                    iCajas = Integer.parseInt(etUnd.getText().toString().trim());
                } else {
                    iCajas = 0;
                }
            } else {
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                    iCajas = (int) StringTofloat(etUnd.getText().toString().trim());
                } else {
                    iCajas = 0;
                }
            }

            if (iCajas != 0) {
                float dVal = oArticulo.getCanECSm();
                if (dVal == 0) {
                    dVal = 1;
                }
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else if (iCajas % dVal == 0) {
                    iNumEnva = (int) (iCajas / dVal);
                } else {
                    iNumEnva = (int) (iCajas / dVal) + 1;
                }

                if (iNumEnva != 0) {
                    if (!lTact || (lTact && lModNumEnva)) {
                        dPesoTara = dPesoTara + MdShared.Redondea(oArticulo.getEnvCsmTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }
        // Weight-based containers are counted from the gross minus the tare found so far, using
        // the gross mode of fxEnvaPeso.
        if (!oArticulo.getEPes().trim().equals("")) {
            float dCanTot = 0;
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                dCanTot = StringTofloat(etCanTot.getText().toString().trim());
            }

            dPestar = 0;
            piResultado = 0;
            // piResultado is reset before the call and holds the container count afterwards.
            dPestar = fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(), dCanTot - dPesoTara, iNumEnva);

            // With no containers nothing changes; with containers the tare is added, or taken from
            // the tare cell when the user controls it.
            if (piResultado != 0) {
                if (!lTact || (lTact && lModNumEnva)) {
                    dPesoTara = dPesoTara + dPestar;
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }

        // Net is gross minus tare, for example 12.00 minus 1.50 gives 10.50; both are written with
        // piDeciCan decimals.
        float dCanTot = 0;
        if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
            dCanTot = StringTofloat(etCanTot.getText().toString().trim());
        }

        float dPesoNeto = dCanTot - dPesoTara;

        etTara.setText(fFormataVer(dPesoTara, piDeciCan));
        etNeto.setText(fFormataVer(dPesoNeto, piDeciCan));
    }

    /**
     * Returns the tare for a weight-based container and leaves the container count in piResultado.
     * The reassigned ixNumEnv parameter is local, so the count only reaches the caller through
     * piResultado.
     */
    private float fxEnvaPeso(String cxPes, float dxTar1Env, float dxCan1Env, float dxPeso, int ixNumEnv) {
        float dxTara, dxPesoAhora;
        dxTara = 0;
        // Gross mode "B": the weight includes containers.
        if (cxPes.trim().equals("B")) {
            dxTara = 0;
            ixNumEnv = 0;
            // No positive weight means no containers and no tare.
            if (dxPeso > 0) {
                ixNumEnv = 1;
                // Containers are added until their full weight reaches the gross: tare 0.5 and
                // content 5 against 12 go 5.5, 11, 16.5, so 3 containers and tare 1.5.
                if (dxPeso >= dxTar1Env) {
                    dxPesoAhora = dxTar1Env + dxCan1Env;
                    // The loop also requires a positive full container weight, since otherwise the
                    // total would never grow.
                    while (dxPesoAhora < dxPeso && dxTar1Env + dxCan1Env > 0) {
                        ixNumEnv++;
                        dxPesoAhora = (dxTar1Env + dxCan1Env) * (ixNumEnv);
                    }
                    dxTara = ixNumEnv * dxTar1Env;
                } else {
                    // A weight lighter than one empty container is taken entirely as tare, with
                    // one container.
                    dxTara = dxPeso;
                }
            }
        }
        // Net mode "N": containers are net weight over content, rounded away from zero, for
        // example 10 over 4 gives 3 and -10 over 4 gives -3.
        if (cxPes.trim().equals("N")) {
            if (dxCan1Env > 0) {
                // A content of 0 or less leaves the count as passed in and the tare 0.
                ixNumEnv = (int) (dxPeso / dxCan1Env);
                if (dxPeso / dxCan1Env == ixNumEnv) {
                } else if (dxPeso / dxCan1Env > ixNumEnv) {
                    ixNumEnv++;
                } else {
                    ixNumEnv--;
                }
                dxTara = ixNumEnv * dxTar1Env;
            }
        }
        // The count is published for fxTar, which adds the tare only when it is non-zero.
        piResultado = ixNumEnv;
        return dxTara;
    }

    /**
     * Checks the entry and returns "0" when it passes or a code that ValidaLinea turns into a
     * message and focus move. It also may ask about tolerance and may add or check lot rows for
     * traced articles.
     */
    private String CampoMal() {
        String cCampoMal;
        int iUnd = 0;
        float dCan = 0;

        // The format checks all run and each failure overwrites the code, so the last failing one
        // wins: bad storage and bad quantity give "9".
        cCampoMal = "0";
        // Storage through commercial must be whole numbers.
        if (!MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
            cCampoMal = "4";
        }
        if (!MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
            cCampoMal = "5";
        }
        if (!MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
            cCampoMal = "6";
        }
        if (!MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
            cCampoMal = "7";
        }
        //Comprobamos UNDS
        iUnd = 0;
        // Weighed units must be whole and are kept for the lot row; non-weighed units allow
        // piDeciCan decimals and are not carried to lot rows.
        if (plPeso) {
            if (!MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                cCampoMal = "3";
            } else {
                // StringToInteger gives 0 for text it cannot parse, such as a decimal.
                iUnd = StringToInteger(etUnd.getText().toString().trim());
            }
        } else {
            if (!MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                cCampoMal = "3";
            }
            // Non-weighed lines pass 0 units to the traceability checks.
            iUnd = 0;
        }
        // The quantity cell must be numeric with piDeciCan decimals even for weighed articles.
        if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
            cCampoMal = "9";
        }

        //region Tolerancia
        if (cCampoMal.equals("0")) {
            // Tolerance applies only to weighed articles that count units and have a tolerance
            // set.
            if (plPeso) {
                if (oArticulo.getGEsUnd().trim().equals("1")){
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                        iUnd = StringToInteger(etUnd.getText().toString().trim());
                    }
                }

                // Needs an approximate weight, a non-zero unit count and a non-zero weight.
                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getTol() != 0) {
                    float ldPeso, ldPesoPrin, ldPesoTotMax, ldPesoTotMin;
                    ldPeso= fxDiCan();
                    if (oArticulo.getPesAprox() != 0 && iUnd != 0) {
                        if (ldPeso != 0) {
                            // Expected weight is units times the approximate weight, with a margin
                            // of tolerance percent rounded to two decimals: 4 units of 0.5 with 10
                            // percent give 2.00, a maximum of 2.20 and a minimum of 1.80.
                            ldPesoPrin = iUnd * oArticulo.getPesAprox();
                            ldPesoTotMax = ldPesoPrin + MdShared.Redondea(ldPesoPrin * oArticulo.getTol() / 100, 2);
                            ldPesoTotMin = ldPesoPrin - MdShared.Redondea(ldPesoPrin * oArticulo.getTol() / 100, 2);
                            // Outside the range the user is asked, and AvisoYN blocks until Yes or
                            // No is pressed.
                            if (ldPeso > ldPesoTotMax || ldPeso < ldPesoTotMin) {
                                //Preguntamos si
                                AvisoYN("Cantidad fuera de tolerancia." +
                                                "Max." + fFormataVer(ldPesoTotMax, 2),
                                        "(Min." + fFormataVer(ldPesoTotMin, 2) + ")         \u00bfDesea continuar?",
                                        getActivity());

                                // Yes keeps the line valid, No returns "13", which ValidaLinea
                                // answers by refocusing the entry.
                                if (plResul) {
                                    cCampoMal = "0"; //continuamos
                                } else {
                                    cCampoMal = "13"; //No queremos continuar
                                }
                            }
                        }
                    }
                }
            }
        }
        //endregion

        if (cCampoMal.equals("0")) {
            // The effective quantity must lie within plus or minus 999999.99, and zero is rejected
            // with its own code, checked after the range so it wins.
            if (plPeso) {
                dCan = fxDiCan();
                if (dCan < -999999.99 || dCan > 999999.99) {
                    cCampoMal = "9";
                }
                if (dCan == 0) {
                    cCampoMal = "9A";
                }
            } else {
                // Non-weighed lines read the quantity cell directly; non-numeric text gives "9".
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etCan.getText().toString().trim());
                    if (dCan < -999999.99 || dCan > 999999.99) {
                        cCampoMal = "9";
                    }
                    if (dCan == 0) {
                        cCampoMal = "9A";
                    }
                } else {
                    cCampoMal = "9";
                }
            }
        }

        if (cCampoMal.equals("0")) {
            //Trazabilidad
            if (!pcTipoTRZ.trim().equals("0")) {
                // Lot checks run only for traced articles with traceability on and after every
                // earlier check passed.
                if (oArticulo.getTrz().trim().equals("1")) {
                    // When gestorONE.Vacio() returns true, a lot is typed and the line is new, the
                    // typed lot is stored as a single row carrying the whole quantity and units.
                    if (gestorONE.Vacio() && (!etLote.getText().toString().trim().equals("") && !pcModi.trim().equals("1"))) {
                        int iUltimoID = gestorONE.siguienteID();
                        // The new row gets its id from gestorONE.siguienteID(); code and lot are
                        // bound as parameters.
                        String cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" + String.format(Locale.getDefault(), "%d", iUltimoID) + ",?," + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ",'',?,'','','','','','',";
                        // The quantity goes through %f with commas turned into dots so the SQL
                        // literal always has a dot decimal.
                        cQuery += (String.format(Locale.getDefault(), "%f", dCan).replace(",", ".")) + ",";
                        cQuery += (String.format(Locale.getDefault(), "%d", iUnd)) + ",";
                        cQuery += (String.format(Locale.getDefault(), "%d", 0)) + ",'U')";
                        db.execSQL(cQuery, new Object[]{oArticulo.getCodigo(), MdShared.LoteBD(etLote.getText().toString(), 20)});
                        // The row just written is read back into oTmpONE.
                        oTmpONE = gestorONE.leeInd(iUltimoID);
                    }

                    // With lot rows present they are checked; otherwise gestorONE.Acerado() is
                    // called and the line passes without lot checks.
                    if (!gestorONE.Vacio()) {
                        String cQuery;
                        // The required fields come from the general setting, replaced by the
                        // article's own ArtiTRZ row when one exists; the last row read wins.
                        String cObliTRZ = oGeneral.getTrzObli();
                        cQuery = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + oArticulo.getPrese();
                        Cursor rdr = db.rawQuery(cQuery, new String[]{oArticulo.getCodigo()});
                        if (rdr.moveToFirst()) {
                            do {
                                cObliTRZ = rdr.getString(3);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                        // The lot checks decide the final code.
                        cCampoMal = TesteaTRZ(dCan, iUnd, cObliTRZ);
                    } else {
                        // Reached when gestorONE.Vacio() returns true and no row was added.
                        gestorONE.Acerado();
                    }
                }
            }
        }
        return cCampoMal;
    }

    /**
     * Checks the lot rows against the line: sums their quantities and units, requires the fields
     * marked in cObliTRZ, rejects blocked lots, and returns "0" or an error code.
     */
    private String TesteaTRZ(float dCanTOT, int iUndTOT, String cObliTRZ) {
        String cQuery, cRes;
        float dCanSUM, dCAN;
        int iUndSUM, iUnd, iLinRecogidas, iUltimoID;

        cRes = "0";
        dCanSUM = 0;
        iUndSUM = 0;
        iLinRecogidas = 0;

        // The same single-row insert as in CampoMal, run only when gestorONE.Vacio() still returns
        // true.
        if (gestorONE.Vacio() && (!etLote.getText().toString().trim().equals("") && !pcModi.trim().equals("1"))) {
            iUltimoID = gestorONE.siguienteID();
            cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" + String.format(Locale.getDefault(), "%d", iUltimoID) + ",?," + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ",'',?,'','','','','','',";
            cQuery += (String.format(Locale.getDefault(), "%f", dCanTOT).replace(",", ".")) + ",";
            cQuery += (String.format(Locale.getDefault(), "%d", iUndTOT)) + ",";
            cQuery += (String.format(Locale.getDefault(), "%d", 0)) + ",'U')";
            db.execSQL(cQuery, new Object[]{oArticulo.getCodigo(), MdShared.LoteBD(etLote.getText().toString(), 20)});
            oTmpONE = gestorONE.leeInd(iUltimoID);
        }

        // Every TmpONE row is read; column 11 holds the quantity and 12 the units, columns 4 to 8
        // the lot and the four dates.
        cQuery = "SELECT * FROM TmpONE";
        Cursor rdr = db.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                // Counts rows so a single-row case can be detected.
                iLinRecogidas++;
                dCAN = rdr.getFloat(11);
                iUnd = rdr.getInt(12);
                dCanSUM = dCanSUM + dCAN;
                iUndSUM = iUndSUM + iUnd;

                // Each of the first five characters of cObliTRZ set to "1" makes one field
                // required: lot, expiry, consumption, packaging and manufacture dates; cObliTRZ
                // must hold at least five characters. The last failing check wins.
                if (cObliTRZ.substring(0, 1).trim().equals("1")) {
                    if (rdr.getString(4).trim().equals("")) {
                        cRes = "16"; // Lote
                    }
                }
                if (cObliTRZ.substring(1, 2).trim().equals("1")) {
                    if (rdr.getString(5).trim().equals("")) {
                        cRes = "17"; // Fecha caducidad
                    }
                }
                if (cObliTRZ.substring(2, 3).trim().equals("1")) {
                    if (rdr.getString(6).trim().equals("")) {
                        cRes = "18"; // Fecha consumo
                    }
                }
                if (cObliTRZ.substring(3, 4).trim().equals("1")) {
                    if (rdr.getString(7).trim().equals("")) {
                        cRes = "19"; // Fecha envasado
                    }
                }
                if (cObliTRZ.substring(4, 5).trim().equals("1")) {
                    if (rdr.getString(8).trim().equals("")) {
                        cRes = "20"; // Fecha fabricacion
                    }
                }

                //region Bloqueos
                if (dCAN > 0) {
                    // Only rows with a positive quantity are checked for a blocked lot.
                    if (Bloqueado(rdr.getString(1), rdr.getInt(2), rdr.getString(4))) {
                        cRes = "22"; //Lote bloqueado
                    }
                }
                //endregion
            } while (rdr.moveToNext());
        }
        rdr.close();
        // With a single row whose quantity differs, the row read with index 1 (when one exists) is
        // rewritten with the line's quantity and units, so the totals then match; for example rows
        // summing 2.004 against a line of 2.001 with piDeciCan 2 both round to 2.00 and pass.
        if (cRes.trim().equals("0")) {
            if (iLinRecogidas == 1) {
                if (dCanTOT != dCanSUM) {
                    oTmpONE = gestorONE.leeInd(1);
                    if (oTmpONE != null) {
                        gestorONE.RegrabaCAN(1, dCanTOT);
                        gestorONE.RegrabaUND(1, iUndTOT);
                        oTmpONE = gestorONE.leeInd(1);
                        dCanSUM = dCanTOT;
                    }
                }
            }
            // The summed rows must match the line total when both are rounded to piDeciCan decimals.
            if (MdShared.Redondea(dCanTOT, piDeciCan) != MdShared.Redondea(dCanSUM, piDeciCan)) {
                cRes = "21"; //Cantidad trazabilidad no coincide
            }
        }
        return cRes;
    }

    /**
     * Looks up the lot in Bloqueo for the given article and presentation; on a match it keeps
     * column 3 of the last row in pcBloqueado for the message and returns true.
     */
    private boolean Bloqueado(String cArt, int iPress, String cLote) {
        boolean lRes = false;
        String cQuery;

        // The lot is padded with MdShared.LPAD to width 20 before the comparison, so the stored
        // form must match that padding.
        cLote = MdShared.LPAD(cLote, 20);
        cQuery = "SELECT * FROM Bloqueo WHERE fcBloArt = ? AND fiBloPres = " + iPress + " AND fcBloLote = ?";
        Cursor rdr = db.rawQuery(cQuery, new String[]{cArt, cLote});
        if (rdr.moveToFirst()) {
            do {
                pcBloqueado = rdr.getString(3);
                lRes = true;
            } while (rdr.moveToNext());
        }
        rdr.close();
        return lRes;
    }

    /**
     * Runs the cascade, checks the entry with CampoMal, and either shows the matching message and
     * moves focus or, on "0", goes on to save.
     */
    private void ValidaLinea() {
        String cCampoMal;
        // A quantity typed directly (focus on the quantity cell or plNuevaCan set) is kept with
        // fxCan(false); otherwise the cascade rewrites the cells from the levels.
        if (piFoco != 8 && !plNuevaCan) {
            fxCan(true);
        } else {
            fxCan(false);
        }
        // Cleared so the next validation starts from the cascade again.
        plNuevaCan = false;

        // CampoMal may block for a tolerance question before returning.
        cCampoMal = CampoMal();
        // Aviso does not block, so the focus move below runs at once and the alert's button
        // focuses the piFoco cell again.
        if (cCampoMal.trim().equals("3")) {
            if (plPeso) {
                Aviso("Error unidades");
            } else {
                Aviso("Error unidades consumo");
            }
            etUnd.requestFocus();
        }
        if (cCampoMal.trim().equals("4")) {
            Aviso("Error unidades almacenaje");
            etAlm.requestFocus();
        }
        if (cCampoMal.trim().equals("5")) {
            Aviso("Error unidades bases/capas");
            etBas.requestFocus();
        }
        if (cCampoMal.trim().equals("6")) {
            Aviso("Error unidades logísticas");
            etLog.requestFocus();
        }
        if (cCampoMal.trim().equals("7")) {
            Aviso("Error unidades comerciales");
            etCom.requestFocus();
        }
        // Bad or out-of-range quantity: focus goes back to the first cell that EnviaOjo picks.
        if (cCampoMal.trim().equals("9")) {
            Aviso("Error cantidad");
            EnviaOjo();
        }
        // A zero quantity also returns focus through EnviaOjo.
        if (cCampoMal.trim().equals("9A")) {
            Aviso("Cantidad no puede ser cero");
            EnviaOjo();
        }
        if (cCampoMal.trim().equals("12")) {
        }
        if (cCampoMal.trim().equals("13")) { //Hacemos Nada
            EnviaOjo();
        }
        if (cCampoMal.trim().equals("14")) {
            Aviso("Linea negativa en devolución");
            etCan.requestFocus();
        }
        if (cCampoMal.trim().equals("15")) {
            Aviso("Linea negativa no permitida");
            etCan.requestFocus();
        }
        if (cCampoMal.trim().equals("16")) {
            Aviso("Falta lote de articulo");
            etCan.requestFocus();
        }
        if (cCampoMal.trim().equals("17")) {
            Aviso("Falta fecha caducidad");
            etCan.requestFocus();
        }
        if (cCampoMal.trim().equals("18")) {
            Aviso("Falta fecha consumo");
            etCan.requestFocus();
        }
        if (cCampoMal.trim().equals("19")) {
            Aviso("Falta fecha Envasado");
            etCan.requestFocus();
        }
        if (cCampoMal.trim().equals("20")) {
            Aviso("Falta fecha Fabricacion");
            etCan.requestFocus();
        }
        if (cCampoMal.trim().equals("21")) {
            Aviso("Cantidad Trazabilidad no coincide");
            etCan.requestFocus();
        }
        // The message names the blocked lot, and pcBloqueado is cleared for the next check.
        if (cCampoMal.trim().equals("22")) {
            Aviso("Lote " + pcBloqueado.trim() + " esta bloqueado");
            pcBloqueado = "";
            etCan.requestFocus();
        }

        // Only a clean entry continues to the reload and sign checks.
        if (cCampoMal.trim().equals("0")) {
            ValidalineaI();
        }
    }

    /**
     * Makes sure a reload exists and the sign fits before saving: with no reload it asks to create
     * one, and with the sign check on it rejects a line whose sign is wrong. Any failure cancels
     * the dialog with "Cancelar".
     */
    private void ValidalineaI() {
        float dCan, dCanCal;
        int iNew;
        boolean lGrabar = true;

        try {
            if (plPeso) {
                if (etUnd.getVisibility() == View.VISIBLE) { //Comprobamos UNDS
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                        dCanCal = StringTofloat(etUnd.getText().toString().trim());
                    }
                }
            } else {
                if (etUnd.getVisibility() == View.VISIBLE) { //Comprobamos UNDS
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                        dCanCal = StringTofloat(etUnd.getText().toString().trim());
                    }
                }
            }

            if (etAlm.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    dCanCal = StringTofloat(etAlm.getText().toString().trim());
                }
            }
            if (etBas.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                    dCanCal = StringTofloat(etBas.getText().toString().trim());
                }
            }
            if (etLog.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                    dCanCal = StringTofloat(etLog.getText().toString().trim());
                }
            }
            if (etCom.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                    dCanCal = StringTofloat(etCom.getText().toString().trim());
                }
            }

            // The sign check uses the effective quantity, net or gross for weighed articles.
            dCan = fxDiCan();
            //Recargas Control
            if (piRecarga == 0) {

                // The new number is piEmiReca when set, otherwise gestorTRASCAB.siguienteID().
                if (piEmiReca == 0) {
                    iNew = gestorTRASCAB.siguienteID();
                } else {
                    iNew = piEmiReca;
                }

                // AvisoYN blocks until the user answers.
                AvisoYN("Nueva Recarga", "\u00bfIniciamos recarga (" + String.format(Locale.getDefault(), "%d", iNew) + ")?", getActivity());
                // Yes writes the header and keeps the new number for this and later lines.
                if (plResul) {
                    //Cabecera
                    SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));
                    Date fecha = new Date();
                    String cfecha = formateador.format(fecha);

                    // The header holds number, date as dd/MM/yyyy, warehouse, agent and time as
                    // HH:mm:ss.
                    String cQuery = "INSERT INTO TrasCab(fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) VALUES (";
                    cQuery += String.format(Locale.getDefault(), "%d", iNew) + ",";
                    cQuery += "'" + cfecha + "',";
                    cQuery += String.format(Locale.getDefault(), "%d", piAlmacen) + ",";
                    cQuery += String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + ",";
                    cQuery += "'" + getHoraActual() + "')";
                    // The header is written before the line is handed on, so the listener receives
                    // a reload that already exists.
                    db.execSQL(cQuery);

                    piRecarga = iNew;
                    plNuevaReca = true;
                } else {
                    // No cancels the whole entry, since a line needs a reload.
                    lGrabar = false;
                    plNuevaReca = false;
                    mListener.setOnSubmitListener("Cancelar", oTrasLin, false, piRecarga);
                    dismiss();
                }
            }

            if (lGrabar) {
                //Signo
                String cErrSigno = "";
                // With the third character of pcUsuREC set to "1", the line must follow the
                // reload's sign: "+" rejects -3 and "-" rejects 3; other signs pass.
                if (pcUsuREC.substring(2, 3).equals("1")) {
                    String cSigno = gestorTRASLIN.SignoRecarga(piRecarga);
                    if (cSigno.trim().equals("+") && dCan < 0) {
                        cErrSigno = "Recarga debe ser positiva";
                    }
                    if (cSigno.trim().equals("-") && dCan > 0) {
                        cErrSigno = "Recarga debe ser negativa";
                    }
                }

                // A sign error shows a message and cancels the entry with "Cancelar".
                if (!cErrSigno.trim().equals("")) {
                    Aviso(cErrSigno);
                    mListener.setOnSubmitListener("Cancelar", oTrasLin, false, piRecarga);
                    dismiss();
                } else {
                    ValidalineaII();
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the final cell values, fills oTrasLin and reports it. A new line gets every article
     * field plus quantities and containers and goes out as "Grabar"; a saved line updates only
     * quantities, tare and containers and goes out as "ReGrabar". The dialog closes in both cases.
     */
    private void ValidalineaII() {
        float dCanCal, dCan;
        float dCalA, dCalB, dCalL, dCalU, dTara;
        String cSiEnvase;
        int iUnd = 0;
        try {
            dCalA = 0;
            dCalB = 0;
            dCalL = 0;
            dCalU = 0;
            dCanCal = 0;
            dTara = 0;
            cSiEnvase = "0";
            iUnd = 0;


            // Weighed articles store whole units, others store consumption units with decimals.
            if (plPeso) {
                if (etUnd.getVisibility() == View.VISIBLE) { //Comprobamos UNDS
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                    }
                }
            } else {
                if (etUnd.getVisibility() == View.VISIBLE) { //Comprobamos UNDS
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                        dCanCal = StringTofloat(etUnd.getText().toString().trim());
                    }
                }
            }

            if (etAlm.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    dCalA = StringTofloat(etAlm.getText().toString().trim());
                }
            }

            if (etBas.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                    dCalB = StringTofloat(etBas.getText().toString().trim());
                }
            }

            if (etLog.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                    dCalL = StringTofloat(etLog.getText().toString().trim());
                }
            }

            if (etCom.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                    dCalU = StringTofloat(etCom.getText().toString().trim());
                }
            }

            // Weighed: the quantity is the gross without a tare or the net with one, and the tare
            // is stored separately; a non-numeric cell counts as 0.
            dCan = 0;
            if (plPeso) {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etCan.getText().toString().trim());
                }
                if (etTara.getVisibility() == View.GONE) { //No hay Tara
                    if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                        dCan = StringTofloat(etCanTot.getText().toString().trim());
                    }
                } else {
                    if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan)) {
                        dCan = StringTofloat(etNeto.getText().toString().trim());
                    }
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), piDeciCan)) {
                        dTara = StringTofloat(etTara.getText().toString().trim());
                    }
                }
            } else {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etCan.getText().toString().trim());
                } else {
                    dCan = 0;
                }
            }

            if (!oGeneral.getEnvases().trim().equals("0")) {
                if (!pcParTrasEnv.trim().equals("0")) {
                }
            }

            // Per-container counts of 0 or less are stored as 1, the same value fxTar assumes.
            float ldzzEnvAlmCan, ldzzEnvBasCan, ldzzEnvLogCan, ldzzEnvComCan, ldzzEnvCsmCan, ldzzEnvPesCan;

            ldzzEnvAlmCan = oArticulo.getCanEAlm();
            ldzzEnvBasCan = oArticulo.getCanEBas();
            ldzzEnvLogCan = oArticulo.getCanELog();
            ldzzEnvComCan = oArticulo.getCanECom();
            ldzzEnvCsmCan = oArticulo.getCanECSm();
            ldzzEnvPesCan = oArticulo.getCanEPes();

            if (ldzzEnvAlmCan <= 0) {
                ldzzEnvAlmCan = 1;
            }
            if (ldzzEnvBasCan <= 0) {
                ldzzEnvBasCan = 1;
            }
            if (ldzzEnvLogCan <= 0) {
                ldzzEnvLogCan = 1;
            }
            if (ldzzEnvComCan <= 0) {
                ldzzEnvComCan = 1;
            }
            if (ldzzEnvCsmCan <= 0) {
                ldzzEnvCsmCan = 1;
            }
            if (ldzzEnvPesCan <= 0) {
                ldzzEnvPesCan = 1;
            }

            // A new line also stores the article's identity, factors and sizes, so later screens
            // need not read the article again.
            if (!plYaGrabada) {
                //Grabamos todo
                String cDes;
                int iMedidas;

                // With pcUsuNomArt "1" the short description is chosen, falling back to the long
                // one when empty.
                if (pcUsuNomArt.trim().equals("1")) {
                    cDes = oArticulo.getRes();
                } else {
                    cDes = oArticulo.getDes();
                }
                if ((cDes.trim().equals(""))) {
                    cDes = oArticulo.getDes();
                }


                // A non-numeric measure is stored as 6, the code fxLabCan labels as units.
                if (!MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                    iMedidas = 6;
                } else {
                    iMedidas = Integer.parseInt(oArticulo.getMed().trim());
                }

                // Recomputed so the stored sizes match this article even if another path changed
                // them.
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

                // The reload number may have just been created by ValidalineaI.
                oTrasLin.setiNum(piRecarga);
                oTrasLin.setcArti(oArticulo.getCodigo());
                oTrasLin.setiPress(oArticulo.getPrese());
                oTrasLin.setcSiUnid(oArticulo.getGEsUnd());
                oTrasLin.setdUndCan(oArticulo.getPesAprox());
                oTrasLin.setdUndTol(oArticulo.getTol());
                oTrasLin.setiMedida(iMedidas);
                oTrasLin.setdTamU(pdTamU);
                oTrasLin.setdTamC(pdTamC);
                oTrasLin.setdMulti(oArticulo.getMult());
                oTrasLin.setdUCom(oArticulo.getUndCom());
                oTrasLin.setdULog(oArticulo.getUndLog());
                oTrasLin.setdULoB(oArticulo.getLogBase());
                oTrasLin.setdCalB(oArticulo.getAlmBase());
                oTrasLin.setdUAlm(oArticulo.getUndAlm());
                oTrasLin.setdUnidades(iUnd);
                oTrasLin.setdCANAlm(dCalA);
                oTrasLin.setdCANBas(dCalB);
                oTrasLin.setdCANLog(dCalL);
                oTrasLin.setdCANCom(dCalU);
                oTrasLin.setdCANCsm(dCanCal);
                oTrasLin.setdCantidad(dCan);
                oTrasLin.setdTara(dTara);
                oTrasLin.setcSiEnv(cSiEnvase);
                oTrasLin.setcEnvAlmCod(oArticulo.getEAlm());
                oTrasLin.setiEnvAlmPrs(oArticulo.getPreEAlm());
                oTrasLin.setdEnvAlmCan(ldzzEnvAlmCan);

                oTrasLin.setcEnvBasCod(oArticulo.getEBas());
                oTrasLin.setiEnvBasPrs(oArticulo.getPreEBas());
                oTrasLin.setdEnvBasCan(ldzzEnvBasCan);

                oTrasLin.setcEnvLogCod(oArticulo.getELog());
                oTrasLin.setiEnvLogPrs(oArticulo.getPreELog());
                oTrasLin.setdEnvLogCan(ldzzEnvLogCan);

                oTrasLin.setcEnvComCod(oArticulo.getECom());
                oTrasLin.setiEnvComPrs(oArticulo.getPreECom());
                oTrasLin.setdEnvComCan(ldzzEnvComCan);

                oTrasLin.setcEnvCsmCod(oArticulo.getECsm());
                oTrasLin.setiEnvCsmPrs(oArticulo.getPreECsm());
                oTrasLin.setdEnvCsmCan(ldzzEnvCsmCan);

                oTrasLin.setcEnvPesCod(oArticulo.getEPes());
                oTrasLin.setiEnvPesPrs(oArticulo.getPreEPes());
                oTrasLin.setdEnvPesCan(ldzzEnvPesCan);

                oTrasLin.setcTipoArt(oArticulo.getTipArt());

                // plNuevaReca tells the listener whether this dialog created the reload.
                mListener.setOnSubmitListener("Grabar", oTrasLin, plNuevaReca, piRecarga);

            } else {
                int piLinea = this.piLinea;
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

                // Only quantities, tare and containers change on a line that is already saved.
                oTrasLin.setdUnidades(iUnd);
                oTrasLin.setdCANAlm(dCalA);
                oTrasLin.setdCANBas(dCalB);
                oTrasLin.setdCANLog(dCalL);
                oTrasLin.setdCANCom(dCalU);
                oTrasLin.setdCANCsm(dCanCal);
                oTrasLin.setdCantidad(dCan);
                oTrasLin.setdTara(dTara);
                oTrasLin.setcSiEnv(cSiEnvase);
                oTrasLin.setcEnvAlmCod(oArticulo.getEAlm());
                oTrasLin.setiEnvAlmPrs(oArticulo.getPreEAlm());
                oTrasLin.setdEnvAlmCan(ldzzEnvAlmCan);

                oTrasLin.setcEnvBasCod(oArticulo.getEBas());
                oTrasLin.setiEnvBasPrs(oArticulo.getPreEBas());
                oTrasLin.setdEnvBasCan(ldzzEnvBasCan);

                oTrasLin.setcEnvLogCod(oArticulo.getELog());
                oTrasLin.setiEnvLogPrs(oArticulo.getPreELog());
                oTrasLin.setdEnvLogCan(ldzzEnvLogCan);

                oTrasLin.setcEnvComCod(oArticulo.getECom());
                oTrasLin.setiEnvComPrs(oArticulo.getPreECom());
                oTrasLin.setdEnvComCan(ldzzEnvComCan);

                oTrasLin.setcEnvCsmCod(oArticulo.getECsm());
                oTrasLin.setiEnvCsmPrs(oArticulo.getPreECsm());
                oTrasLin.setdEnvCsmCan(ldzzEnvCsmCan);

                oTrasLin.setcEnvPesCod(oArticulo.getEPes());
                oTrasLin.setiEnvPesPrs(oArticulo.getPreEPes());
                oTrasLin.setdEnvPesCan(ldzzEnvPesCan);

                mListener.setOnSubmitListener("ReGrabar", oTrasLin, false, piRecarga);
            }

            // Closes after handing the line on; any exception before it shows a toast and leaves
            // the dialog open.
            dismiss();

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Answer from the lot dialog: "Cancelar" shows the lot of the last TmpONE row and returns
     * focus to the first cell, "Completado" validates the line, "Grabar" does nothing; the lot
     * dialog is always closed.
     */
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE) {
        if (arg.trim().equals("Grabar")) {

        } else if (arg.trim().equals("Cancelar")) {
            //Cogemos el ultimo Lote grabado
            String cQuery = "SELECT * FROM TmpONE";
            // Column 4 is the lot; the last row read wins, and an empty table leaves the lot blank
            // and editable.
            String cLote = "";
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    cLote = rdr.getString(4);
                } while (rdr.moveToNext());
            }
            rdr.close();
            etLote.setText(cLote);
            if (!cLote.trim().equals("")) {
                etLote.setEnabled(false);
            } else {
                etLote.setEnabled(true);
            }
            // Code 33 makes EnviaFocoNext wrap round to the first usable cell.
            piFoco = 33;
            EnviaFocoNext();
        } else if (arg.trim().equals("Completado")) {
            // Validation may save and close this dialog before the lot dialog is closed below.
            ValidaLinea();
        }
        // TRZDialogo is set by DialogoTRZ, so this answer arrives only after that dialog was
        // opened from here.
        TRZDialogo.dismiss();
    }

    /**
     * Opens the lot dialog with the article, database, traceability settings and the current
     * totals, so it can split the quantity into lots.
     */
    private void DialogoTRZ() {
        (TRZDialogo = new DialogoTRZ()).mListener = this;
        // The lot dialog cannot be dismissed by touching outside; it must answer through the
        // listener.
        TRZDialogo.setCancelable(false);
        TRZDialogo.pcArticulo = oArticulo.getCodigo();
        TRZDialogo.piPress = oArticulo.getPrese();
        TRZDialogo.db = db;
        TRZDialogo.piDeciCan = piDeciCan;
        TRZDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        TRZDialogo.pcGenTRZPide = oGeneral.getTrzPedi();
        TRZDialogo.pcGenFUN = oGeneral.getFun();

        TRZDialogo.oTmpONE = oTmpONE;
        TRZDialogo.oGeneral = oGeneral;
        TRZDialogo.pcLoteAnt = "0";
        // The total is the effective quantity at the time of opening, net or gross for weighed
        // articles.
        TRZDialogo.pdCANTOT = fxDiCan();
        // Units are passed only when the article counts units and the cell is a whole number.
        if (oArticulo.getGEsUnd().trim().equals("1")) {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                TRZDialogo.pdUNDTOT = StringTofloat(etUnd.getText().toString().trim());
            }
        }

        //USUARIOS -------------------------------------------------------------------------------
        TRZDialogo.pcUsuVAR = pcUsuVAR;
        TRZDialogo.pcUsuExiControl = pcUsuExiControl;
        // Tells the lot dialog it works inside a reload.
        TRZDialogo.plRecarga = true;
        TRZDialogo.show(getFragmentManager(), "");
    }

    /**
     * Contract with the caller: accion is "Grabar", "ReGrabar" or "Cancelar"; lNuevaReca is true
     * only when this dialog created the reload; iNuevaReca is the reload number, 0 if none was
     * created.
     */
    public interface onSubmitListener {
        /**
         * Called at most once per validation or cancel, just before the dialog closes.
         */
        void setOnSubmitListener(String accion, TrasLin oTrasLin, boolean lNuevaReca, int iNuevaReca);
    }

    /**
     * Sets the starting focus. After a barcode read it fills the read quantity (weighed) or puts 1
     * into the level named by pcAgruBarras and cascades it; otherwise, or when no level matched,
     * focus goes to the first visible, enabled cell from storage down to quantity.
     */
    private void EnviaOjo() {
        int iFoco = 0;
        boolean lYaFoco = false;

        // Weighed barcode entries show the lot row's quantity when non-zero and focus the reading
        // cell.
        if (oArticulo.getTipArt().trim().equals("2")) { //Pesable
            if (plBarras) {
                //Indico la cantidad de la linea recogida
                if (oTmpONE != null && oTmpONE.getCan() != 0) {
                    // A zero quantity in the lot row leaves the reading cell unchanged.
                    etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                }
                etCan.requestFocus();
                lYaFoco = true;
            }
        } else {
            // For example "C" with the commercial cell visible sets commercial to 1, and the
            // cascade then fills units and quantity from the commercial factor.
            if (plBarras) {
                //Indico la cantidad de la linea recogida
                if (pcAgruBarras.trim().equals("U")) { // Unidades
                    // A level that is hidden is skipped, so focus falls to the first usable cell.
                    if (etUnd.getVisibility() == View.VISIBLE) {
                        etUnd.setText(fFormataVer(1, piDeciCan));
                        iFoco = 1;
                    }
                }
                if (pcAgruBarras.trim().equals("C")) { // Comerciales
                    if (etCom.getVisibility() == View.VISIBLE) {
                        etCom.setText(fFormataVer(1, 0));
                        iFoco = 2;
                    }
                }
                if (pcAgruBarras.trim().equals("B")) { // Logisticas
                    if (etLog.getVisibility() == View.VISIBLE) {
                        etLog.setText(fFormataVer(1, 0));
                        iFoco = 3;
                    }
                }
                if (pcAgruBarras.trim().equals("A")) { // Almacen
                    if (etAlm.getVisibility() == View.VISIBLE) {
                        etAlm.setText(fFormataVer(1, 0));
                        iFoco = 4;
                    }
                }
                // The cascade runs even when no level matched, refreshing enabled cells and
                // labels.
                fxCan(true);
            }
        }

        // iFoco here is EnviaOjo's own numbering, not the piFoco codes.
        if (iFoco != 0) {
            lYaFoco = true;
            if (iFoco == 1) {
                etUnd.requestFocus();
            }
            if (iFoco == 2) {
                etCom.requestFocus();
            }
            if (iFoco == 3) {
                etLog.requestFocus();
            }
            if (iFoco == 4) {
                etAlm.requestFocus();
            }
        }

        // With no barcode choice, focus goes to the first cell that is both visible and enabled,
        // in level order.
        if (!lYaFoco) {
            if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled()) {
                etAlm.requestFocus();
            } else if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled()) {
                etBas.requestFocus();
            } else if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled()) {
                etLog.requestFocus();
            } else if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled()) {
                etCom.requestFocus();
            } else if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled()) {
                etUnd.requestFocus();
            } else if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled()) {
                etCan.requestFocus();
            }
        }
    }

    /**
     * Moves focus to the next visible, enabled cell after piFoco, cycling through codes 4 to 10
     * and wrapping above 10 back to 3; code 10 matches no cell and only wraps. For example from 6
     * with units locked it goes 7 (skipped) then 8, the quantity cell.
     */
    private void EnviaFocoNext() {
        int iFoco;
        boolean lOk = false;

        iFoco = piFoco;
        // Clears the touch marker, so only a new focus loss on a disabled cell re-arms it.
        plDedo = false;
        // The loop starts only for codes above 2 and stops once a cell takes focus.
        while ((iFoco > 2 && !lOk)) {
            iFoco++;
            // Wrapping lets code 33 or the last cell start again from storage.
            if (iFoco > 10) {
                iFoco = 3;
            }
            if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled() && iFoco == 3) {
                piFoco = 3;
                etAlm.requestFocus();
                lOk = true;
            } else if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled() && iFoco == 4) {
                piFoco = 4;
                etBas.requestFocus();
                lOk = true;
            } else if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled() && iFoco == 5) {
                piFoco = 5;
                etLog.requestFocus();
                lOk = true;
            } else if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled() && iFoco == 6) {
                piFoco = 6;
                etCom.requestFocus();
                lOk = true;
            } else if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled() && iFoco == 7) {
                piFoco = 7;
                etUnd.requestFocus();
                lOk = true;
            } else if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled() && iFoco == 8) {
                piFoco = 8;
                etCan.requestFocus();
                lOk = true;
            }
            // The lot cell takes part only when shown and enabled.
            if (etLote.getVisibility() == View.VISIBLE && etLote.isEnabled() && iFoco == 9) {
                piFoco = 9;
                etLote.requestFocus();
                lOk = true;
            }
        }
        // Reached without focus set only when piFoco was 2 or less, and then the quantity cell
        // gets focus.
        if (!lOk) {
            etCan.requestFocus();
        }
    }

    /**
     * Gives focus back to the cell named by piFoco after an alert closes, or to the quantity cell
     * for any other code.
     */
    private void PonerFoco() {
        switch (piFoco) {
            case 3://Alm
                etAlm.requestFocus();
                break;
            case 4://Bas
                etBas.requestFocus();
                break;
            case 5: // Log
                etLog.requestFocus();
                break;
            case 6: // Com
                etCom.requestFocus();
                break;
            case 7: // Und
                etUnd.requestFocus();
                break;
            case 8: // Can
                etCan.requestFocus();
                break;
            default:
                etCan.requestFocus();
                break;
        }
    }

    /**
     * Reads one warehouse record into oAlmacen and returns whether one was found; an exception
     * shows a toast and returns false.
     */
    private boolean leeAlmacen(String cCodigo, int iPres, String cDos) {
        try {
            // oAlmacen is replaced on every call, including with null.
            oAlmacen = gestorALMA.leeAlmacen(cCodigo, iPres, cDos);
            return oAlmacen != null;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Paints the gradient background when pcDos is "1"; otherwise the layout keeps its own
     * background.
     */
    private void PintaDOS() {
        if (pcDos.trim().equals("1")) {
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
        }
    }

    /**
     * Shows a message alert that does not block: the caller continues at once, and pressing the
     * button closes it and restores focus with PonerFoco.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        // The alert cannot be cancelled by touch, so the button is the only way out.
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                PonerFoco();
            }
        });
        // Created and shown from the calling thread, so callers must be on the main thread.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a Yes/No alert and blocks the caller until it is answered, by running a nested
     * Looper.loop on the current thread; it returns the answer, which is also left in plResul.
     */
    public boolean AvisoYN(String title, String message, Context context) {
        // Handler built on the current thread's Looper; its callback throws so that the nested
        // loop ends when a button is pressed.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The exception carries no data; it only unwinds Looper.loop into the catch below.
                throw new RuntimeException();
            }
        });
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);

        // Each button stores the answer before posting the message that ends the loop.
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });

        // Every key is consumed, so Back cannot close the alert and leave the loop running.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int arg1, KeyEvent arg2) {
                //prevent the dialog box from closing when pressing back button
                return true;
            }
        });

        // Shown before the loop starts, so its buttons can be handled by that loop.
        alert.show();
        // Bloquea hasta que el handler lanza la excepcion al pulsar un boton
        try {
            // Runs this thread's message loop until the posted message makes the handler throw.
            Looper.loop();
        } catch (RuntimeException e2) {
        }
        // Holds the value set by whichever button was pressed.
        return plResul;
    }

    /**
     * Formats a number with 0 to 6 fixed decimals and no grouping, using the default locale's
     * decimal mark; other decimal counts format as a whole number. For example 3.456 with 2 gives
     * "3.46" and -5 with 0 gives "-5".
     */
    private static String fFormataVer(float dNume, int iDeci) {
        String cResul;
        // In a comma-decimal locale the output uses a comma, which StringTofloat turns back into a
        // dot on reading.
        switch (iDeci) {
            case 0:
                DecimalFormat formatter0 = new DecimalFormat("#####0");
                cResul = formatter0.format(dNume);
                break;
            case 1:
                DecimalFormat formatter1 = new DecimalFormat("#####0.0");
                cResul = formatter1.format(dNume);
                break;
            case 2:
                DecimalFormat formatter2 = new DecimalFormat("#####0.00");
                cResul = formatter2.format(dNume);
                break;
            case 3:
                DecimalFormat formatter3 = new DecimalFormat("#####0.000");
                cResul = formatter3.format(dNume);
                break;
            case 4:
                DecimalFormat formatter4 = new DecimalFormat("#####0.0000");
                cResul = formatter4.format(dNume);
                break;
            case 5:
                DecimalFormat formatter5 = new DecimalFormat("#####0.00000");
                cResul = formatter5.format(dNume);
                break;
            case 6:
                DecimalFormat formatter6 = new DecimalFormat("#####0.000000");
                cResul = formatter6.format(dNume);
                break;
            default:
                DecimalFormat formatter = new DecimalFormat("#####0");
                cResul = formatter.format(dNume);
                break;
        }
        return cResul;
    }

    //region Redondear
    public float Trunca(int numeroDecimales, float numero) {
        // Cuts a number to the given decimals toward zero by scaling and casting to int, for
        // example 0 decimals of 3.9 give 3 and 2 decimals of 1.237 give 1.23.
        float dRes;
        int iMulti = 0;
        int iPor = 1;
        int iDec = numeroDecimales;
        int entero;

        // With 0 decimals a plain int cast truncates toward zero, so -3.9 gives -3.
        if (iDec == 0) {
            dRes = (int) numero;
        } else {
            for (; iMulti < iDec; iMulti++) {
                iPor *= 10;
            }
            // The scaled value must fit in an int for the cast to keep it.
            entero = (int) (iPor * numero);
            dRes = ((float) entero / iPor);
        }

        return dRes;
    }

    /**
     * Callers here pass 0 digits, so the result is Math.round of the value as a float, for example
     * 11.5 gives 12 and 11.4 gives 11.
     */
    private static float Redondear(float numero, int digitos) {
        int cifras = (int) Math.pow(10, digitos);
        return Math.round(cifras * numero) / cifras;
    }

    /**
     * Accepts a comma or a dot as decimal mark, for example "2,5" gives 2.5; text that cannot be
     * parsed gives 0.
     */
    private float StringTofloat(String cValor) {
        try {
            return Float.parseFloat(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Commas become dots before parsing, so "3" gives 3 while "3,5" or "3.5" cannot be parsed and
     * give 0.
     */
    private int StringToInteger(String cValor) {
        try {
            return Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    //endregion

    public int ExecuteScalar(String cQuery) {
        // Returns the number of rows the query yields, or -1 when reading the cursor throws; the
        // cursor is closed on both paths.
        Cursor cursor = db.rawQuery(cQuery, null);
        int iNum = 0;

        try {
            if (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception ex) {
            cursor.close();
            return -1;
        }
    }

    /**
     * Current time as HH:mm:ss in the device's default time zone, as stored in the reload header.
     */
    public static String getHoraActual() {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat(
                "HH:mm:ss");
        return formateador.format(ahora);
    }
}
