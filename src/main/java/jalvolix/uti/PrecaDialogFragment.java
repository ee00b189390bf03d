/*
 * Runs a modal form for entering the quantity of one article on a preload line and hands the
 * result back to a listener. The caller must fill the public fields (database, managers, article,
 * general settings, flags and decimal counts) before onCreateDialog runs, because it reads them at
 * once. fxAgru decides which packing levels appear. fxCan then carries a value typed at a higher
 * level down to the lower ones and on to the final quantity, and locks the derived fields. Weight
 * articles also get a gross, tare and net panel driven by fxTar. Saving runs ValidaLinea, then
 * CampoMal, then ValidalineaI, which fills the Precarga and reports Grabar or ReGrabar; Cancel
 * reports Cancelar.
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
import java.util.Locale;

import jalvolix.app.FrmGaleria;
import jalvolix.app.FrmInfoArt;
import jalvolix.app.R;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorPrecarga;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Almacen;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Precarga;
import jalvolix.beans.TmpONE;

/**
 * Implements DialogoEAN.onSubmitListener so a barcode dialog can push a read quantity back into
 * the quantity field through setOnSubmitListener(String, TmpONE, int).
 */
public class PrecaDialogFragment extends DialogFragment implements DialogoEAN.onSubmitListener {
    /**
     * Shared handles that the shown code reads without ever assigning them: db serves the
     * grouping-name lookup and ExecuteScalar, and gestorALMA serves the stock reads in leeAlmacen.
     */
    public SQLiteDatabase db;
    public GestorPrecarga gestorPRE;
    public GestorAlmacen gestorALMA;
    public GestorAuditoriaGPS gestorAUDIGPS;
    public GestorTmpONE gestorONE;

    /**
     * Entry fields ordered by packing level, from largest to smallest, as the focus labels name
     * them: storage units, bases or layers, logistic units, commercial units, consumption units
     * (plain units for weight articles) and the final quantity. etNeto holds the net weight.
     */
    private EditText etAlm, etBas, etLog, etCom, etUnd, etCan, etNeto;
    private EditText etLote;
    private TextView lblDes, lblRes, lblAlm, lblBas, lblLog, lblCom, lblUnd, lblCan, lblFoco, lblTara, lblNeto;
    private TextView lblNomAlm, lblNomBas, lblNomLog, lblNomCom, lblNomUnd, lblNomCan, lblNomLote;
    /**
     * btnYa is shown only when something is already loaded for the article. btnTRZ is hidden at
     * creation and again in fxAgru.
     */
    private Button btnOK, btnCancelar, btnImg, btnResPes, btnInfo, btnYa, btnTRZ;
    private Button btnMenos;
    private TextView lblCanTot;
    private EditText etCanTot, etTara;

    /**
     * Display-only figures, disabled in onCreateDialog. The first row holds current stock
     * (quantity, whole groups, remainder) and is filled by ExiArticulo. The second holds the same
     * three figures for amounts already loaded and is filled by YaCargado.
     */
    private EditText etCanExi, etAgruExi, etRestoExi;
    private EditText etCanRR, etAgruRR, etRestoRR;

    private LinearLayout lyTRZ, lyIni, lyPeso, lyBorde, lyBorde1;

    /**
     * Receives Cancelar, Grabar or ReGrabar together with the Precarga. The buttons call it
     * directly, so it must be set before the user can press one.
     */
    public onSubmitListener mListener;

    /**
     * Article being entered. It supplies the unit factors, container codes and tare flags,
     * approximate unit weight, tolerance and type, where type "2" marks a weight article
     * throughout.
     */
    public Articulo oArticulo;
    /**
     * Line being built or edited. For a new line it is created fresh in onCreateDialog; in edit
     * mode it is used as given and painted by PintaModi. ValidalineaI fills it before it is
     * reported.
     */
    public Precarga oPre;
    /**
     * Optional barcode read. When it is not null at creation, plValidadoBoton is set. For weight
     * articles read by barcode, a nonzero quantity from it is copied into the quantity field by
     * EnviaOjo.
     */
    public TmpONE oTmpONE;
    public General oGeneral;
    private Almacen oAlmacen;

    public String pcUsuREC;
    public String pcUsuFUN;
    public String pcUsuNomArt;
    /**
     * First character of the general Plus setting, taken in onCreateDialog.
     */
    private String pcParTrasEnv;
    public String pcUsuVAR;

    /**
     * Text of each level field, captured when the field gains focus and again after every fxCan
     * run. Enter and focus loss compare the current text against it to decide whether the cascade
     * must run again.
     */
    private String pcYaAlm, pcYaBas, pcYaLog, pcYaCom, pcYaUnd;

    public String pcCodArt;
    public int piPress;
    public float pdCanAntes, pdUndAntes;

    /**
     * Texts for the description and summary labels. PantaArticulo puts the article code and
     * presentation in front of the summary.
     */
    public String pcDes="", pcResum="";
    /**
     * Amounts already loaded for this article. When both are 0, YaCargado hides the loaded-amount
     * row and btnYa.
     */
    public float pdSumCan, pdSumUnd;

    /**
     * piFoco is the index of the active field: 3 storage, 4 bases, 5 logistic, 6 commercial, 7
     * consumption units, 8 quantity, 9 lot. piResultado is a side output of fxEnvaPeso holding the
     * container count it used.
     */
    private int piFoco, piResultado;

    /**
     * Settings read by value or position. pcModi "1" opens the dialog in edit mode, and pcDos "1"
     * switches the background. When the multiplier is not 1, a "1" in the fourth character of
     * pcGenFun lets the quantity be typed.
     */
    public String pcDos, pcModi, pcTipoTRZ, pcGenEnvases, pcGenFun;
    /**
     * pcAgruBarras chooses which level a barcode read sets to 1 (U, C, B or A). pcAgruDef chooses
     * the group size used to split stock and loaded amounts (0 to 3).
     */
    public String pcAgruBarras, pcAgruDef;

    /**
     * plYaGrabada chooses between a full Grabar and a quantities-only ReGrabar. plValidadoBoton
     * stops VerTeclado from forcing the keyboard open. plBarras makes EnviaOjo prefill a field
     * from the barcode read.
     */
    public boolean plHayImg, plYaGrabada, plSRCDLin, plValidadoBoton;
    public boolean plBarras;
    /**
     * Answer to the last AvisoYN question. Its buttons and its cancel write it, and CampoMal reads
     * it right after the call returns.
     */
    private boolean plResul;

    DialogoEAN EANDialogo;
    /**
     * Decimal places. piDeciCan sets the decimals used to format and check quantities, non-weight
     * consumption units and weights.
     */
    public int piDeciDto, piDeciPre, piDeciPV, piDeciCan;

    /**
     * plPeso is true for weight articles (type "2"). plUComFija is true when the article's
     * commercial units are fixed; fxCan then locks the commercial field and, when writing, resets
     * it to 0. pdTamU and pdTamC hold the sizes last computed by fxTamC.
     */
    private boolean plPeso, plUComFija;
    private float pdTamU, pdTamC;
    /**
     * plEntryCan tells the Enter handlers to keep focus in the quantity field for another
     * weighing. plNuevaCan records that the quantity changed while it had focus, so ValidaLinea
     * keeps it. plModCan marks that a level's text differs from its snapshot.
     */
    private boolean plEntryCan, plNuevaCan, plModCan;
    /**
     * Each flag is set once Enter has handled leaving its field, so the focus loss that follows
     * does not run the cascade a second time. It is cleared when the field gains focus again.
     */
    private boolean plYaLEAVEAlm, plYaLEAVEBas, plYaLEAVELog, plYaLEAVECom, plYaLEAVEUnd, plYaLEAVECan;

    /**
     * Set when a disabled field loses focus and cleared by EnviaFocoNext. The upper-level
     * focus-loss handlers advance the focus themselves only while it is set.
     */
    private boolean plDedo;

    /**
     * Builds the window, binds every view and handler, and fills the form. In edit mode it paints
     * the stored line; otherwise it creates a blank Precarga, draws the article, configures and
     * zeroes the fields, runs the cascade once and picks the first focus.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A plain Dialog carries the custom layout in a title-less, full-screen window with a
        // transparent background.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The later setSoftInputMode call replaces this mode, so the window ends up using the
        // resize mode.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_recargalineas);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Locks the activity to the orientation it has right now while the dialog is open.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        dialog.show();

        boolean lExit = false;
        lyIni = dialog.findViewById(R.id.lyIni);

        lyTRZ = dialog.findViewById(R.id.lyTRZ);
        lblCanTot = dialog.findViewById(R.id.textView3);
        lblTara = dialog.findViewById(R.id.textView5);
        lblNeto = dialog.findViewById(R.id.textView7);
        lyPeso = dialog.findViewById(R.id.lyPeso);
        lyBorde = dialog.findViewById(R.id.borde);
        lyBorde1 = dialog.findViewById(R.id.borde1);

        lblDes = dialog.findViewById(R.id.tvDescripcion);
        lblRes = dialog.findViewById(R.id.tvRes);
        lblFoco = dialog.findViewById(R.id.textView8);

        lblNomAlm = dialog.findViewById(R.id.lblNomAlm);
        lblNomBas = dialog.findViewById(R.id.lblNomBas);
        lblNomLog = dialog.findViewById(R.id.lblNomLog);
        lblNomCom = dialog.findViewById(R.id.lblNomCom);
        lblNomUnd = dialog.findViewById(R.id.lblNomUnd);
        lblNomCan = dialog.findViewById(R.id.lblNomCan);
        lblNomLote = dialog.findViewById(R.id.lblNomLote);

        etAlm = dialog.findViewById(R.id.editText1);
        etBas = dialog.findViewById(R.id.editText2);
        etLog = dialog.findViewById(R.id.editText3);
        etCom = dialog.findViewById(R.id.editText4);
        etUnd = dialog.findViewById(R.id.editText5);
        etCan = dialog.findViewById(R.id.editText6);

        lblAlm = dialog.findViewById(R.id.textView2);
        lblBas = dialog.findViewById(R.id.textView4);
        lblLog = dialog.findViewById(R.id.textView6);
        lblCom = dialog.findViewById(R.id.textView10);
        lblUnd = dialog.findViewById(R.id.textView11);
        lblCan = dialog.findViewById(R.id.textView12);

        etLote = dialog.findViewById(R.id.etLote);

        etCanTot = dialog.findViewById(R.id.editText11);
        etTara = dialog.findViewById(R.id.editText13);
        etNeto = dialog.findViewById(R.id.editText12);

        etCanExi = dialog.findViewById(R.id.etEx1);
        etAgruExi = dialog.findViewById(R.id.etEx2);
        etRestoExi = dialog.findViewById(R.id.etEx3);

        etCanRR = dialog.findViewById(R.id.etRec1);
        etAgruRR = dialog.findViewById(R.id.etRec2);
        etRestoRR = dialog.findViewById(R.id.etRec3);

        btnOK = dialog.findViewById(R.id.btnaceptar);
        btnCancelar = dialog.findViewById(R.id.btncancelar);
        btnYa = dialog.findViewById(R.id.btYa);

        btnImg = dialog.findViewById(R.id.btnImage);
        btnResPes = dialog.findViewById(R.id.btResPes);
        btnInfo = dialog.findViewById(R.id.btnInfo);

        btnTRZ = dialog.findViewById(R.id.btnTRZ);
        btnTRZ.setVisibility(View.GONE);
        btnMenos=dialog.findViewById(R.id.btnMenos);

        // eventosEDIT and the TextWatchers below are attached before fxAgru and fxCan write to the
        // fields. Those programmatic writes therefore pass through the watchers too: a write to
        // the quantity while piFoco is 8 sets plNuevaCan.
        PintaDOS();
        eventosEDIT();

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ValidaLinea();
            }
        });
        // Negates the value of the field named by piFoco. Indexes outside 3 to 8, such as the lot
        // or the start value 33, do nothing. Upper levels and the units of weight articles are
        // parsed as int; the non-weight consumption units and the quantity keep piDeciCan
        // decimals. "12" becomes "-12", and text that fails isNumerico is left as it is. The
        // cascade is not run here; it catches up when the field is left or Enter is pressed,
        // because the text then differs from its snapshot.
        btnMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int iDato=0;
                switch (piFoco) {
                    case 3:
                        if(MdShared.isNumerico(etAlm.getText().toString().trim(),0)) {
                            iDato=Integer.parseInt(etAlm.getText().toString().trim());
                            etAlm.setText(fFormataVer(0-iDato,0));
                        }
                        break;
                    case 4:
                        if(MdShared.isNumerico(etBas.getText().toString().trim(),0)) {
                            iDato=Integer.parseInt(etBas.getText().toString().trim());
                            etBas.setText(fFormataVer(0-iDato,0));
                        }
                        break;
                    case 5:
                        if(MdShared.isNumerico(etLog.getText().toString().trim(),0)) {
                            iDato=Integer.parseInt(etLog.getText().toString().trim());
                            etLog.setText(fFormataVer(0-iDato,0));
                        }
                        break;
                    case 6:
                        if(MdShared.isNumerico(etCom.getText().toString().trim(),0)) {
                            iDato=Integer.parseInt(etCom.getText().toString().trim());
                            etCom.setText(fFormataVer(0-iDato,0));
                        }
                        break;
                    case 7:
                        if(plPeso)
                        {
                            if(MdShared.isNumerico(etUnd.getText().toString().trim(),0)) {
                                iDato=Integer.parseInt(etUnd.getText().toString().trim());
                                etUnd.setText(fFormataVer(0-iDato,0));
                            }
                        }
                        else
                        {
                            if(MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) {
                                float dDato=0;
                                dDato=StringTofloat(etUnd.getText().toString().trim());
                                etUnd.setText(fFormataVer(0-dDato,piDeciCan));
                            }
                        }
                        break;
                    case 8:
                        if(MdShared.isNumerico(etCan.getText().toString().trim(),piDeciCan)) {
                            float dDato=0;
                            dDato=StringTofloat(etCan.getText().toString().trim());
                            etCan.setText(fFormataVer(0-dDato,piDeciCan));
                        }
                        break;
                }
            }
        });

        // Reports Cancelar with the current Precarga. For a new line this is the blank object
        // created in onCreateDialog.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.setOnSubmitListener("Cancelar", oPre);
                dismiss();
            }
        });
        btnResPes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResetPESO();
            }
        });
        //Imagenes y documentos
        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery for the article's code and presentation. If starting it fails,
                // a toast shows the message and the dialog stays open.
                try {
                    Intent i = new Intent(v.getContext(), FrmGaleria.class);
                    Bundle b = new Bundle();
                    b.putString("ARTICULOS", oArticulo.getCodigo());
                    b.putInt("Presentacion", oArticulo.getPrese());
                    i.putExtras(b);
                    startActivity(i);
                } catch (Exception ex) {
                    Toast.makeText(v.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Article information is keyed by pcCodArt and piPress rather than by oArticulo, so those
        // two public fields must also be set.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(), FrmInfoArt.class);
                Bundle b = new Bundle();
                b.putString("ARTICULOS", pcCodArt);
                b.putInt("Presentacion", piPress);
                i.putExtras(b);
                startActivity(i);
            }
        });

        // Lets '#' act as the decimal point: "12#" becomes "12." and the cursor moves to the end.
        // The setText call re-enters this watcher, but the last character is then '.', so it stops
        // after one pass.
        etUnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (etUnd.getText().toString().trim().length() > 0) {
                    if (etUnd.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etUnd.setText(mm);
                        etUnd.setSelection(etUnd.length());
                    }
                }
            }
        });

        etCan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Any change made while piFoco is 8, whether typed or written by code, marks the
            // quantity as new, so ValidaLinea keeps it instead of recalculating it. The '#' rule
            // is the same one used on the units field.
            public void afterTextChanged(Editable s) {
                if (piFoco == 8) {
                    plNuevaCan = true;
                }
                if (etCan.getText().toString().trim().length() > 0) {
                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(mm);
                        etCan.setSelection(etCan.length());
                    }
                }
            }
        });

        // Stock and already-loaded figures are display only and never take focus.
        etCanExi.setFocusable(false);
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

        // substring(0,1) requires getPlus() to hold at least one character; an empty string throws
        // here and the dialog is never built.
        pcParTrasEnv = oGeneral.getPlus().substring(0,1);
        if (!pcParTrasEnv.trim().equals("0"))
            if (!oGeneral.getEnvases().trim().equals("0"))
            {
            }

        // The traceability panel starts hidden and the lot field starts disabled.
        lyTRZ.setVisibility(View.GONE);
        etLote.setEnabled(false);
        // -- PINTADO -- //
        if (pcModi.trim().equals("1")) {
            // Edit mode: the fields are configured and the stored values painted. piFoco is set to
            // 33 so that EnviaFocoNext steps to 34, wraps past 10 back to 3, and picks the first
            // visible, enabled field from storage down.
            PintaModi();
            piFoco = 33;
            EnviaFocoNext();
        } else {
            // New line: a blank Precarga, then header and stock rows, field setup, one cascade run
            // with writing, and the first focus from EnviaOjo. With a barcode read,
            // plValidadoBoton is set first so VerTeclado will not force the keyboard.
            oPre = new Precarga();
            if (lExit) {
                mListener.setOnSubmitListener("Cancelar", oPre);
                dismiss();
            } else {
                PantaArticulo();
                fxAgru();
                fxCan(true);
                if (oTmpONE != null) {
                    plValidadoBoton=true;
                    EnviaOjo();
                } else {
                    EnviaOjo();
                }
            }
        }
        return dialog;

    }
    /**
     * Attaches the same pair of handlers to each level field. Enter, on key up with non-empty
     * text, reruns the cascade only if the text differs from its snapshot, records the field in
     * piFoco, marks the leave as handled and moves the focus on; an empty field lets Enter pass
     * through. Focus loss repeats that work unless Enter already did it. Focus gain takes a new
     * snapshot, clears the flags and shows the field's name in lblFoco.
     */
    public void eventosEDIT() {
        etAlm.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                // Only key-up is handled, so each Enter press runs the step once rather than on
                // both down and up.
                if (event.getAction() == event.ACTION_UP) {
                    if (KeyCode == KeyEvent.KEYCODE_ENTER) {
                        if (!etAlm.getText().toString().trim().equals("")) {
                            plModCan = true;
                            // When the text still equals what the field held on focus gain, fxCan
                            // is skipped.
                            if (etAlm.getText().toString().equals(pcYaAlm)) {
                                plModCan = false;
                            }
                            if (plModCan) {
                                fxCan(true);
                            }
                            piFoco = 3;
                            plYaLEAVEAlm = true;
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                            // Returning true consumes the Enter, so the EditText does not also act
                            // on it.
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
                return false;
            }
        });
        // On focus loss, runs the same work as Enter unless plYaLEAVEAlm shows Enter already did
        // it; the focus moves on here only when plDedo is set. When this field is disabled and
        // loses focus, it only sets plDedo.
        etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etAlm.isEnabled()) {
                    if (!hasFocus) {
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
                    } else {
                        // Each focus gain resets the raw input type, takes the snapshot used by
                        // the change checks, and clears the leave flag so the next focus loss is
                        // processed.
                        etAlm.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 3;
                        plYaLEAVEAlm = false;
                        lblFoco.setText("(*)Unds. almacenaje");
                        plModCan = false;
                        pcYaAlm = etAlm.getText().toString();
                    }
                } else {
                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
        // Bases field: same Enter pattern as storage, with index 4 and the pcYaBas snapshot.
        etBas.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_UP) {
                    if (KeyCode == KeyEvent.KEYCODE_ENTER) {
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
                        } else {
                            return false;
                        }
                    }
                }
                return false;
            }
        });
        // Same focus handling as storage, with index 4 and the label for bases or layers.
        etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etBas.isEnabled()) {
                    if (!hasFocus) {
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
                    } else {
                        etBas.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 4;
                        plYaLEAVEBas = false;
                        lblFoco.setText("(*)Bases/Capas");
                        plModCan = false;
                        pcYaBas = etBas.getText().toString();
                    }
                } else {
                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
        // Logistic field: same Enter pattern, with index 5 and the pcYaLog snapshot.
        etLog.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_UP) {
                    if (KeyCode == KeyEvent.KEYCODE_ENTER) {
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
                        } else {
                            return false;
                        }
                    }
                }
                return false;
            }
        });
        // Same focus handling, with index 5 and the logistic label.
        etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLog.isEnabled()) {
                    if (!hasFocus) {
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
                    } else {
                        etLog.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 5;
                        plYaLEAVELog = false;
                        lblFoco.setText("(*)Unidades logísticas");
                        plModCan = false;
                        pcYaLog = etLog.getText().toString();
                    }
                } else {
                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
        // Commercial field: same Enter pattern, with index 6 and the pcYaCom snapshot.
        etCom.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_UP) {
                    if (KeyCode == KeyEvent.KEYCODE_ENTER) {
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
                        } else {
                            return false;
                        }
                    }
                }
                return false;
            }
        });
        // Same focus handling, with index 6 and the commercial label.
        etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCom.isEnabled()) {
                    if (!hasFocus) {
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
                    } else {
                        etCom.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 6;
                        plYaLEAVECom = false;
                        lblFoco.setText("(*)Unidades comerciales");
                        plModCan = false;
                        pcYaCom = etCom.getText().toString();
                    }
                } else {
                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
        // A changed unit count goes through PulsaENTERUnd instead of fxCan. In weight mode that
        // turns the count into an estimated weight; otherwise it reruns the cascade. plEntryCan is
        // cleared first, and the leave flag is set before that call.
        etUnd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_UP) {
                    if (KeyCode == KeyEvent.KEYCODE_ENTER) {
                        if (!etUnd.getText().toString().trim().equals("")) {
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
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
                return false;
            }
        });
        // Unlike the upper levels, focus loss here never moves the focus on, whatever plDedo
        // holds.
        etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etUnd.isEnabled()) {
                    if (!hasFocus) {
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
                    } else {
                        plModCan = false;
                        pcYaUnd = etUnd.getText().toString();
                        // Weight articles label the field as plain units, and the others as
                        // consumption units.
                        if (plPeso) {
                            lblFoco.setText("(*)Unidades");
                        } else {
                            lblFoco.setText("(*)Unidades de consumo");
                        }
                        plYaLEAVEUnd = false;
                        etUnd.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 7;
                    }
                } else {
                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
        // Enter runs PulsaENTERCan, which in weight mode adds the reading to the total. If that
        // leaves plEntryCan set, focus stays here for the next weighing; otherwise it moves on.
        // Empty text, key-down events and any other key fall through, set plModCan and leave the
        // key to the EditText.
        etCan.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_UP) {
                    if (KeyCode == KeyEvent.KEYCODE_ENTER) {
                        if (!etCan.getText().toString().trim().equals("")) {
                            plEntryCan = false;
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
                            return true;
                        }
                    }
                }
                plModCan = true;
                return false;
            }
        });
        // Leaving the quantity without Enter reruns the full cascade with writing on, so for
        // non-weight articles the quantity is rewritten from the unit fields.
        etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCan.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVECan) {
                            fxCan(true);
                        }
                    } else {
                        etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 8;
                        plModCan = false;
                        // The snapshot taken here is of the consumption-units field. For weight
                        // articles the label shows the measure name.
                        pcYaUnd = etUnd.getText().toString();
                        plYaLEAVECan = false;
                        if (oArticulo.getTipArt().trim().equals("2")) {
                            lblFoco.setText("(*)" + fxLabCan(oArticulo.getMed(), false));
                        } else {
                            lblFoco.setText("(*)Cantidad");
                        }
                    }
                } else {
                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
        // Enter in the lot field runs the quantity step with piFoco set to 9, keeping or moving
        // the focus by the same rule as the quantity field.
        etLote.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_UP) {
                    if (KeyCode == KeyEvent.KEYCODE_ENTER) {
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
        // The lot field only records its index and clears the focus label; its focus loss does
        // nothing.
        etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLote.isEnabled()) {
                    if (hasFocus) {
                        piFoco = 9;
                        lblFoco.setText("");
                        plModCan = false;
                    }
                } else {
                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });
    }
    //-------------------------------------------------------------------------------
    private void PulsaENTERCan() {
        // Each Enter in weight mode adds one weighing to the running total. With a total of 12.50
        // and a reading of 3.20, the total becomes 15.70, the reading is reset to 0, and fxTar
        // recomputes tare and net from the new total. Non-weight articles are left as they are.
        float dCanTot = 0, dCan = 0;

        if (plPeso) {
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                dCanTot = StringTofloat(etCanTot.getText().toString().trim());
            }
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                dCan = StringTofloat(etCan.getText().toString().trim());
            }
            dCanTot = dCanTot + dCan;
            etCanTot.setText(fFormataVer(dCanTot, piDeciCan));
            etCan.setText(fFormataVer(0, piDeciCan));
            fxTar(true);
            // plEntryCan is set before fxCan(false) and cleared again only when the reading was 0.
            // A nonzero weighing therefore keeps focus in the quantity field, while Enter on 0
            // lets the caller move on.
            plEntryCan = true;
            fxCan(false);

            if (dCan == 0) {
                plEntryCan = false;
            } else {
                etCan.requestFocus();
                etCan.selectAll();
            }
        }
    }
    /**
     * Rewrites the units text with ',' in place of '.'. In weight mode it then turns the whole
     * unit count into an estimated weight: 4 units at 2.5 each put 10.00 in the reading, the total
     * is reset to 0, and the tare is recalculated. Non-weight articles rerun the cascade when the
     * text differs from its snapshot.
     */
    private void PulsaENTERUnd() {
        String cValor;
        int iUnd;
        cValor = etUnd.getText().toString();
        cValor = cValor.trim().replace(".", ",");
        etUnd.setText(cValor);
        // The leave flag is also set here, so a focus loss that follows does not repeat the work.
        plYaLEAVEUnd = true;
        if (plPeso) {
            iUnd = 0;
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
            }
            if (oArticulo.getPesAprox() != 0) {
                etCan.setText(fFormataVer((oArticulo.getPesAprox() * iUnd), piDeciCan));
                etCanTot.setText(fFormataVer(0, piDeciCan));
                fxTar(true);
                plEntryCan = true;
            }
        } else {
            if (!etUnd.getText().toString().equals(pcYaUnd)) {
                fxCan(true);
            }
        }
    }
    /**
     * Forces the soft keyboard open for whichever view has focus, unless plValidadoBoton is set.
     * Nothing happens when no view has focus.
     */
    public void VerTeclado() {
        InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        if (!plValidadoBoton) {
            View cur_focus = getActivity().getCurrentFocus();
            if ((cur_focus != null)) {
                imm.toggleSoftInputFromWindow(cur_focus.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }


    /**
     * Callback from the barcode dialog. Only LeeBarras acts: its quantity is written to the
     * quantity field and processed as an Enter, which in weight mode adds it to the total. Every
     * answer, including Maximo and Cancelar, closes the barcode dialog.
     */
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
        if (arg.trim().equals("LeeBarras")) {
            float dCan;
            dCan = oTmpONE.getCan();
            etCan.setText(fFormataVer(dCan, piDeciCan));
            PulsaENTERCan();
        } else if (arg.trim().equals("Maximo")) {
        } else if (arg.trim().equals("Cancelar")) {
        }
        EANDialogo.dismiss();
    }
    //----------------------------------------------------------------------------------------------------------------------------------------
    private void fxAgru() {
        // Resets and configures the fields for the article. It zeroes every level and decides
        // weight mode and fixed commercial units. For weight articles it shows the weight panel
        // and tare fields. It makes each packing level visible only when the factor linking it to
        // the level below is nonzero, then names the levels. fxCan must run afterwards to fill the
        // derived values and lock fields.
        pdTamU = 0;
        pdTamC = 0;
        plPeso = false;
        if (oArticulo.getTipArt().trim().equals("2")) {
            plPeso = true;

        }
        // The quantity and consumption units start with piDeciCan decimals. For weight articles
        // the units field is rewritten just below with 0 decimals and a number-only input type.
        etCan.setText(fFormataVer(0, piDeciCan));
        etUnd.setText(fFormataVer(0, piDeciCan));

        etAlm.setText(fFormataVer(0, 0));
        etBas.setText(fFormataVer(0, 0));
        etLog.setText(fFormataVer(0, 0));
        etCom.setText(fFormataVer(0, 0));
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

        lblNomLote.setVisibility(View.GONE);
        etLote.setVisibility(View.GONE);
        btnTRZ.setVisibility(View.GONE);

        // Weight articles show the running total and keep both the total and the reading read-only
        // here; fxCan unlocks the reading. The units field is shown only when the article counts
        // units (getGEsUnd "1").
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

            if (oArticulo.getGEsUnd().trim().equals("1")) {
                etUnd.setVisibility(View.VISIBLE);
                etUnd.setEnabled(true);
                etUnd.setFocusableInTouchMode(true);
                etUnd.setFocusable(true);
            } else {
                etUnd.setVisibility(View.GONE);
            }

            // Tare and net are hidden when no level has a container code, or when any code is
            // "-1"; the total is then labelled with the measure. Otherwise the total becomes the
            // gross ("BRUTO"), and the tare can be typed only when some level's container flag is
            // "1".
            if ((oArticulo.getEAlm().trim().equals("") && oArticulo.getEBas().trim().equals("") && oArticulo.getELog().trim().equals("") && oArticulo.getECom().trim().equals("") && oArticulo.getECsm().trim().equals("") && oArticulo.getEPes().trim().equals(""))
                    || oArticulo.getEAlm().trim().equals("-1") || oArticulo.getEBas().trim().equals("-1") || oArticulo.getELog().trim().equals("-1") || oArticulo.getECom().trim().equals("-1") || oArticulo.getECsm().trim().equals("-1") || oArticulo.getEPes().trim().equals("-1")) {
                lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));

                etTara.setVisibility(View.GONE);
                lblTara.setVisibility(View.GONE);
                etNeto.setVisibility(View.GONE);
                lblNeto.setVisibility(View.GONE);
                etTara.setFocusableInTouchMode(false);
                etTara.setFocusable(false);
                etTara.setEnabled(false);
            } else {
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
        // The quantity can be typed directly only when the multiplier differs from 1 and the
        // fourth character of pcGenFun is "1". When the multiplier differs from 1, pcGenFun needs
        // at least four characters.
        if (oArticulo.getMult() != 1 && (pcGenFun.substring(3, 4).equals("1"))) {
            etCan.setFocusableInTouchMode(true);
            etCan.setFocusable(true);
            etCan.setEnabled(true);
        } else {
            etCan.setFocusable(false);
            etCan.setEnabled(false);
        }
        if (oArticulo.getMult() != 1) {
            lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan));
        } else {
            lblUnd.setText("");
        }
        if (!plPeso) {
            etUnd.setVisibility(View.VISIBLE);
            etUnd.setEnabled(true);
            etUnd.setFocusableInTouchMode(true);
            etUnd.setFocusable(true);
            lblUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setText(NombreAgru(7));

        }
        // The levels nest. Commercial appears when UndCom is nonzero; logistic only inside that,
        // when UndLog is nonzero; storage only inside that, when UndAlm is nonzero; bases only
        // inside that, when LogBase is nonzero. With bases present, the storage label shows the
        // storage-to-bases factor instead of UndAlm, matching the storage, bases, logistic path in
        // fxCan.
        if (oArticulo.getUndCom() != 0) {
            etCom.setVisibility(View.VISIBLE);
            etCom.setText("0");
            lblNomCom.setVisibility(View.VISIBLE);
            lblNomCom.setText(NombreAgru(6));
            // For a weight article that does not count units, the commercial factor label is
            // hidden.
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
        // When pdTamC is 1, the quantity label shows the measure name. Otherwise it starts empty
        // and fxCan fills it with the converted amount.
        fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
        if (pdTamC == 1) {
            lblCan.setVisibility(View.VISIBLE);
            lblCan.setText(fxLabCan(oArticulo.getMed(), true));
        } else {
            lblCan.setText("");
        }

        lblNomCan.setVisibility(View.VISIBLE);
        lblNomCan.setText(NombreAgru(8));

        // Hidden levels keep a short fixed name; visible ones take the name NombreAgru finds.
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
        if (etUnd.getVisibility() == View.VISIBLE) {
            lblNomUnd.setVisibility(View.VISIBLE);
        }
        if (lblNomUnd.getVisibility() == View.VISIBLE) {
            lblNomUnd.setText(NombreAgru(7));
        } else {
            lblNomUnd.setText("Und.Csm");
        }
        if (plPeso) {
            if (lblNomUnd.getVisibility() == View.VISIBLE) {
                lblNomUnd.setText(NombreAgru(7));
            } else {
                lblNomUnd.setText("Unidades");
            }
        }
        // Keeps two columns from both being titled Unidades by renaming the units column to
        // Cantidad.
        if (lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades")) {
            lblNomUnd.setText("Cantidad");
        }
    }
    /**
     * Recomputes the dependent fields from the highest visible level that holds a nonzero value.
     * It first unlocks the levels, then walks down. A nonzero value fills every level below it by
     * multiplying the article factors and locks each field it fills with fxCanI. A zero value
     * moves on to the next level, which is unlocked and read instead. With lCalcula false the same
     * fields are locked and unlocked, but nothing is written back, so typed values survive.
     */
    private void fxCan(boolean lCalcula) {
        float dAlm = 0, dBas = 0, dLog = 0, dCom = 0, dCsm = 0, dCan = 0;
        String cTxt = "";
        int iUnd = 0;
        try {
            // The reading field of a weight article is unlocked at the start of every run.
            if (oArticulo.getTipArt().trim().equals("2")) {
                fxCanA("Can");
            }
            fxCanA("Bas");
            fxCanA("Log");
            // With fixed commercial units, the commercial field is locked and, when writing, reset
            // to 0; the consumption units stay open.
            if (!plUComFija) {
                fxCanA("Com");
                fxCanA("Und");
            } else {
                fxCanA("Und");
                fxCanI("Com");
                if (lCalcula) {
                    etCom.setText("0");
                }
            }
            dAlm = 0;
            // Storage level present. A hidden storage field sends control to the logistic branch
            // further down, which skips bases entirely.
            if (etAlm.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    dAlm = StringTofloat(etAlm.getText().toString());
                }
                if (dAlm == 0) {
                    dBas = 0;
                    if (etBas.getVisibility() == View.VISIBLE) {
                        fxCanA("Bas");
                        if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                            dBas = StringTofloat(etBas.getText().toString());
                        }
                        if (dBas == 0) {
                            dLog = 0;
                            fxCanA("Log");
                            if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                                dLog = StringTofloat(etLog.getText().toString().trim());
                            }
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
                                // A commercial value drives the levels below only when units are
                                // not fixed. With fixed units, the consumption field is taken as
                                // typed.
                                if (dCom != 0 && !plUComFija) {
                                    // Example: 3 commercial units of 12 give 36 consumption units;
                                    // with a multiplier of 0.5 the quantity is 18.
                                    dCsm = dCom * oArticulo.getUndCom();
                                    if (plPeso) {
                                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                                            // Weight articles that count units round the derived
                                            // figure to whole units. When an approximate unit
                                            // weight exists, they estimate the weight: 36 units at
                                            // 0.25 give 9.00 with two decimals.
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
                                            // Under the multiplier rule, the quantity stays
                                            // typeable only while consumption is 0; once a
                                            // consumption value is derived, the quantity is
                                            // locked.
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
                                    // Nothing was entered above consumption. Weight articles
                                    // recompute the estimated weight from the units field; the
                                    // others reopen that field and derive the quantity from it.
                                    if (plPeso) {
                                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                                            if (oArticulo.getPesAprox() != 0) {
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
                                }
                            } else {
                                // Example: 2 logistic units with UndLog 10 give 20 commercial
                                // units, then 20 times UndCom consumption units.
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
                            // Bases drive the rest. 3 bases with LogBase 4 give 12 logistic, times
                            // UndLog 5 gives 60 commercial, times UndCom 6 gives 360 consumption,
                            // and the quantity is 360 times the multiplier.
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
                        // Bases hidden under a storage value of 0: the logistic field is read
                        // directly.
                        dLog = 0;
                        fxCanA("Log");
                        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                            dLog = StringTofloat(etLog.getText().toString().trim());
                        }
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
                            } else {
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        if (oArticulo.getPesAprox() != 0) {
                                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                            } else {
                                                iUnd = 0;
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
                    // Storage drives every level below it. Without bases, logistic is storage
                    // times UndAlm. With bases, the path goes through them: 2 storage with AlmBase
                    // 3 give 6 bases, then 6 times LogBase logistic, and so on down.
                    dLog = dAlm * oArticulo.getUndAlm();
                    if (etBas.getVisibility() == View.VISIBLE) { // Bases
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
                                // The quantity here comes from a nonzero storage value, so under
                                // the multiplier rule it is locked without checking consumption.
                                fxCanI("Can");
                            }
                        }
                    }
                }
            } else {
                // No storage level: the walk starts from logistic if it is visible, otherwise from
                // commercial, otherwise from consumption.
                if (etLog.getVisibility() == View.VISIBLE) {
                    dLog = 0;
                    if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                        dLog = StringTofloat(etLog.getText().toString().trim());
                    }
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
                        } else {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        } else {
                                            iUnd = 0;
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
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                } else {
                    // Neither storage nor logistic is visible, so commercial is the top level.
                    if (etCom.getVisibility() == View.VISIBLE) {
                        dCom = 0;
                        if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                            dCom = StringTofloat(etCom.getText().toString().trim());
                        }
                        if (dCom == 0) {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        } else {
                                            iUnd = 0;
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
                        // Only the consumption level remains. It is read only when writing, so
                        // with lCalcula false dCan stays 0 and the converted-amount label ends up
                        // empty.
                        fxCanA("Und");
                        dCsm = 0;
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                            if (lCalcula) {
                                dCsm = StringTofloat(etUnd.getText().toString().trim());
                            }
                        }
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            if (!plPeso) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                            }
                        }
                    }
                }
            }
            // When the per-unit size differs from 1, the quantity label shows the amount in the
            // article's measure. With pdTamC 0.25, a quantity of 10, measure 1 and two decimals,
            // it reads 2.50 Kgms, with the locale's separator. A zero quantity empties it.
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
            if (pdTamC != 1) {
                if (dCan != 0) {
                    cTxt = fFormataVer(pdTamC * dCan, piDeciCan).trim() + " " + fxLabCan(oArticulo.getMed().trim(), true);
                }
            }
            lblCan.setText(cTxt);
            fxDiCan();
            // The snapshots are refreshed after every run, so the change checks in the handlers
            // compare against the values this run left.
            pcYaAlm = etAlm.getText().toString();
            pcYaBas = etBas.getText().toString();
            pcYaLog = etLog.getText().toString();
            pcYaCom = etCom.getText().toString();
            pcYaUnd = etUnd.getText().toString();
        } catch (Exception ex) {
            // Any failure inside the cascade shows a toast prefixed with fxCan() and leaves the
            // fields as they were at that point.
            Toast.makeText(getActivity(), "fxCan() "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Unlocks one level field by name (Bas, Log, Com, Und or Can) so it can take focus and be
     * typed; any other name does nothing. There is no entry for storage, so the storage field is
     * neither locked nor unlocked by these helpers.
     */
    private void fxCanA(String cCelda) {
        try {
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
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Locks one level field by name, touching it only while it is enabled, so a second lock
     * changes nothing. EnviaFocoNext and EnviaOjo require isEnabled, so a locked field is skipped
     * by both.
     */
    private void fxCanI(String cCelda) {
        try {
            if (cCelda.trim().equals("Bas")) {
                if (etBas.isEnabled()) {
                    etBas.setEnabled(false);
                    etBas.setFocusableInTouchMode(false);
                    etBas.setFocusable(false);
                }
            }
            if (cCelda.trim().equals("Log")) {
                if (etLog.isEnabled()) {
                    etLog.setEnabled(false);
                    etLog.setFocusableInTouchMode(false);
                    etLog.setFocusable(false);
                }
            }
            if (cCelda.trim().equals("Com")) {
                if (etCom.isEnabled()) {
                    etCom.setEnabled(false);
                    etCom.setFocusableInTouchMode(false);
                    etCom.setFocusable(false);
                }
            }
            if (cCelda.trim().equals("Und")) {
                if (etUnd.isEnabled()) {
                    etUnd.setEnabled(false);
                    etUnd.setFocusableInTouchMode(false);
                    etUnd.setFocusable(false);
                }
            }
            if (cCelda.trim().equals("Can")) {
                if (etCan.isEnabled()) {
                    etCan.setEnabled(false);
                    etCan.setFocusableInTouchMode(false);
                    etCan.setFocusable(false);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Clears the weighings: total and reading go to 0, fxTar recomputes tare and net from the zero
     * total, and focus returns to the reading field.
     */
    private void ResetPESO() {
        etCanTot.setText(fFormataVer(0, piDeciCan));
        etCan.setText(fFormataVer(0, piDeciCan));
        fxTar(true);
        etCan.requestFocus();
    }
//----------------------------------------
    private String NombreAgru(int iCampo) {
        // Returns the display name for a level index: 3 storage through 7 consumption, and 8
        // quantity. For 3 to 7, the article's grouping code is used, or the general one when the
        // article's is 0. That code is looked up in Agrupaciones; the last matching row wins, and
        // the fixed short name stays when no code is set or no row matches. Index 8 gives
        // Cantidad, or the measure name for weight articles; any other index gives an empty
        // string.
        String cNom, cQuery;
        Cursor rdr;
        int iCodAgru;
        cNom = "";
        if (iCampo == 3) {
            cNom = "Und.Alm";
            if (oArticulo.getAgAlm() != 0 || oGeneral.getAgAlm() != 0) {
                iCodAgru = oArticulo.getAgAlm();
                if (iCodAgru == 0) {
                    iCodAgru = oGeneral.getAgAlm();
                }
                // The cursor is closed after each lookup.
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
        if (iCampo == 4) {
            cNom = "Und.Bas";
            if (oArticulo.getAgBas() != 0 || oGeneral.getAgBas() != 0) {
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
            if (oArticulo.getAgLog() != 0 || oGeneral.getAgLog() != 0) {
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
            if (oArticulo.getAgCom() != 0 || oGeneral.getAgCom() != 0) {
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
            if (oArticulo.getAgCsm() != 0 || oGeneral.getAgCsm() != 0) {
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
        if (iCampo == 8) {
            cNom = "Cantidad";
            if (oArticulo.getTipArt().trim().equals("2")) {
                cNom = fxLabCan(oArticulo.getMed(), false);
            }
        }
        return cNom;
    }
    //---------------------------------------------------------------------------------------
    private float fxDiCan() {
        // Returns the effective quantity. For weight articles it is the net when tare is shown and
        // the gross total otherwise; for the rest it is the quantity field. Text that fails the
        // numeric check yields 0.
        float ldCC = 0;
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
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                ldCC = StringTofloat(etCan.getText().toString().trim());
            } else {
                ldCC = 0;
            }
        }
        return ldCC;
    }

    /**
     * Sets pdTamU to the article's summed size, or 1 when that is not positive, and pdTamC to that
     * size per multiplier unit; a zero multiplier divides by 1. Example: size 0.5 and multiplier 2
     * give pdTamU 0.5 and pdTamC 0.25. A non-positive pdTamC becomes 1, and weight articles always
     * end with both at 1.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        float dMulT, dCmoC;

        pdTamU = dSumTam;
        if (dSumTam <= 0) {
            pdTamU = 1;
        }
        if (dMulti == 0 || cTipoArt.trim().equals("2")) {
            dMulT = 1;
        } else {
            dMulT = dMulti;
        }
        dCmoC = dCsm / dMulT;
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0) {
            pdTamC = 1;
        }
        if (cTipoArt.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }
    /**
     * Maps the numeric measure code to a label: the short form when lResum is true, the long form
     * otherwise. Text that fails the numeric check counts as 0, and 0 or any code outside 1 to 11
     * gives the units label.
     */
    private String fxLabCan(String cMedida, boolean lResum) {
        String lcLab;
        int iUniMed;

        iUniMed = 0;
        if (MdShared.isNumerico(cMedida, 0)) {
            iUniMed = Integer.parseInt(cMedida.trim());
        }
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
    private boolean SiFinLinea() {
        boolean lFinLinea;
        lFinLinea = false;
        if (pcUsuFUN.substring(8, 9).trim().equals("1")) {
            lFinLinea = false;
        }
        return lFinLinea;
    }

    /**
     * Redraws a saved line for editing. The fields are configured and the cascade run without
     * writing, then the stored values from oPre are placed over them. Weight articles restore only
     * the visible levels, and the units only when the line counts units. Other articles restore
     * every level, visible or not, plus consumption and quantity.
     */
    private void PintaModi() {
        fxAgru();
        PantaArticulo();
        fxCan(false);
        if (oArticulo.getTipArt().trim().equals("2")) {
            if (etAlm.getVisibility() == View.VISIBLE) {
                etAlm.setText(fFormataVer(oPre.getdCANAlm(), 0));
            }

            if (etBas.getVisibility() == View.VISIBLE) {
                etBas.setText(fFormataVer(oPre.getdCANBas(), 0));
            }

            if (etLog.getVisibility() == View.VISIBLE) {
                etLog.setText(fFormataVer(oPre.getdCANLog(), 0));
            }

            if (etCom.getVisibility() == View.VISIBLE) {
                etCom.setText(fFormataVer(oPre.getdCANCom(), 0));
            }

            if (oPre.getcSiUnid().trim().equals("1")) {
                etUnd.setText(fFormataVer(oPre.getdUnidades(), 0));
            }
            // A stored weight line is loaded as a single weighing. The net gets the saved
            // quantity, the tare the saved tare, the total their sum, and the weighing field
            // starts at 0.
            etTara.setText(fFormataVer(oPre.getdTara(), piDeciCan));
            etNeto.setText(fFormataVer(oPre.getdCantidad(), piDeciCan));
            etCanTot.setText(fFormataVer(oPre.getdCantidad() + oPre.getdTara(), piDeciCan));
            etCan.setText(fFormataVer(0, piDeciCan));
        } else {
            etAlm.setText(fFormataVer(oPre.getdCANAlm(), 0));
            etBas.setText(fFormataVer(oPre.getdCANBas(), 0));
            etLog.setText(fFormataVer(oPre.getdCANLog(), 0));
            etCom.setText(fFormataVer(oPre.getdCANCom(), 0));

            etUnd.setText(fFormataVer(oPre.getdCANCsm(), piDeciCan));
            etCan.setText(fFormataVer(oPre.getdCantidad(), piDeciCan));
        }
    }
    /**
     * Fills the header and the two information rows. The summary gets the code and a three-digit
     * presentation first: code ABC with presentation 7 gives "(ABC/007) " followed by pcResum.
     */
    private void PantaArticulo() {
        String cArti, cTipArt, cCodigo;
        int iPress;
        cArti = oArticulo.getCodigo();
        iPress = oArticulo.getPrese();
        cTipArt = oArticulo.getTipArt();
        cCodigo = "(" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ") ";
        lblDes.setText(pcDes);
        lblRes.setText(cCodigo + pcResum);

        // The image button is only ever made visible here; when plHayImg is false it keeps its
        // state from the layout.
        if (plHayImg) {
            btnImg.setVisibility(View.VISIBLE);
        }
        if (!plYaGrabada || (plYaGrabada && plSRCDLin)) {
            if (oArticulo.getTipArt().trim().equals("4")) {
                pcGenEnvases.trim().equals("0");
            }
        }
        ExiArticulo(cArti, iPress, cTipArt);
        YaCargado(cArti, iPress, cTipArt);
    }

    /**
     * Shows current stock. The records read with keys "0" and "1" are added together. Weight
     * articles show the quantity and the unit count. The others split the quantity into whole
     * groups of the size pcAgruDef selects, plus a remainder.
     */
    private void ExiArticulo(String cArti, int iPress, String cTipo) {
        float dCanAlma, dUndAlma, dDivi;
        float dAgru, dResto;
        boolean lNeg;

        dCanAlma = 0;
        dUndAlma = 0;
        lNeg = false;
        if (leeAlmacen(cArti, iPress, "0")) {
            dCanAlma = oAlmacen.getdCan();
            dUndAlma = oAlmacen.getdUnd();
        }
        if (leeAlmacen(cArti, iPress, "1")) {
            dCanAlma += oAlmacen.getdCan();
            dUndAlma += oAlmacen.getdUnd();
        }
        etCanExi.setText(fFormataVer(dCanAlma, piDeciCan));
        if (cTipo.trim().equals("2")) {
            etRestoExi.setVisibility(View.GONE);
            etAgruExi.setText(fFormataVer(dUndAlma, 0));
        } else {
            // Group size by pcAgruDef: "0" is the multiplier, "1" adds a factor of UndCom, "2"
            // also UndLog, "3" also UndAlm. Any other value leaves it 0, and both groups and
            // remainder then show 0.
            dDivi = 0;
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
            if (dDivi != 0) {
                // The split works on the absolute value and then restores the signs. In groups of
                // 12, +50 gives 4 groups with 2 left over, and −50 gives −4 groups with −2.
                if (dCanAlma < 0) {
                    lNeg = true;
                    dCanAlma = 0 - dCanAlma;
                }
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
     * Applies the same split as ExiArticulo to the amounts already loaded (pdSumCan and pdSumUnd).
     * When both are 0, the row and btnYa are hidden instead.
     */
    private void YaCargado(String cArti, int iPress, String cTipo) {
        float dCan, dUnd, dDivi;
        float dAgru, dResto;
        boolean lNeg;

        lNeg = false;
        dCan = pdSumCan;
        dUnd = pdSumUnd;

        if (dCan == 0 && dUnd == 0) {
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
            if (cTipo.trim().equals("2")) {
                etRestoRR.setVisibility(View.GONE);
                etAgruRR.setText(fFormataVer(dUnd, 0));
            } else {
                dDivi = 0;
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
     * Recomputes tare and net for the weight panel. Each level with a container code adds its
     * container tare times the number of containers, which is the level count divided by units per
     * container, rounded up. That share is skipped while the tare is typeable and lModNumEnva is
     * false. The weight-container level then estimates containers from the remaining weight
     * through fxEnvaPeso. Finally net = total − tare, and both are written.
     */
    private void fxTar(boolean lModNumEnva) {
        float dVal, dTara;
        boolean lTact;
        int iNumEnva, iCajas;

        iNumEnva = 0;
        dTara = 0;
        lTact = true;

        // lTact is true only when the tare field is focusable and not gone, meaning the user may
        // type the tare.
        if (!etTara.isFocusable() || etTara.getVisibility() == View.GONE) {
            lTact = false;
        }

        if (!oArticulo.getEAlm().trim().equals("")) { // ALMACENAJE TIENE ENVASE ASIGANDO?
            if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etAlm.getText().toString().trim());
            } else {
                iCajas = 0;
            }
            if (iCajas != 0) {
                dVal = oArticulo.getCanEAlm();
                if (dVal == 0) {
                    dVal = 1;
                }
                // Containers per level, rounded up: 7 at 3 per container give 7 % 3 = 1, so 2 + 1
                // = 3 containers. At 0 or 1 per container, each unit is one container.
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else if (iCajas % dVal == 0) {
                    iNumEnva = (int) (iCajas / dVal);
                } else {
                    iNumEnva = (int) (iCajas / dVal) + 1;
                }
                if (iNumEnva != 0) {
                    if (!lTact || (lTact && lModNumEnva)) {
                        dTara = dTara + MdShared.Redondea(oArticulo.getEnvAlmTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    // When the computed count is 0, the tare typed in the field replaces
                    // everything summed so far.
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dTara = 0;
                    }
                }
            }
        }
        if (!oArticulo.getEBas().trim().equals("")) {
            if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etBas.getText().toString().trim());
            } else {
                iCajas = 0;
            }
            if (iCajas != 0) {
                dVal = oArticulo.getCanEBas();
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
                        dTara = dTara + MdShared.Redondea(oArticulo.getEnvBasTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dTara = 0;
                    }
                }
            }
        }
        if (!oArticulo.getELog().trim().equals("")) {
            if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etLog.getText().toString().trim());
            } else {
                iCajas = 0;
            }
            if (iCajas != 0) {
                dVal = oArticulo.getCanELog();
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
                        dTara = dTara + MdShared.Redondea(oArticulo.getEnvLogTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dTara = 0;
                    }
                }
            }
        }
        if (!oArticulo.getECom().trim().equals("")) {
            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etCom.getText().toString().trim());
            } else {
                iCajas = 0;
            }
            if (iCajas != 0) {
                dVal = oArticulo.getCanECom();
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
                        dTara = dTara + MdShared.Redondea(oArticulo.getEnvComTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dTara = 0;
                    }
                }
            }
        }
        if (!oArticulo.getECsm().trim().equals("")) {
            // Consumption units are whole numbers for weight articles and may carry decimals
            // otherwise. A decimal value is truncated toward zero before containers are counted.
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
                dVal = oArticulo.getCanECSm();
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
                        dTara = dTara + MdShared.Redondea(oArticulo.getEnvCsmTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dTara = 0;
                    }
                }
            }
        }
        // The weight-container level estimates its containers from the total minus the tare summed
        // so far.
        if (!oArticulo.getEPes().trim().equals("")) {
            float dCanTot, dPestar;
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                dCanTot = StringTofloat(etCanTot.getText().toString().trim());
            } else {
                dCanTot = 0;
            }
            piResultado = 0;
            dPestar = fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(), dCanTot - dTara, iNumEnva);
            if (piResultado != 0) {
                // The typed tare is kept only when the tare is typeable and lModNumEnva is false;
                // otherwise the estimated container tare is added. Nothing changes when fxEnvaPeso
                // reports 0 containers.
                if (lTact && (!lTact || !lModNumEnva)) {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        dTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dTara = 0;
                    }
                } else {
                    dTara = dTara + dPestar;
                }
            }
        }
        float dCanTot;
        if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
            dCanTot = StringTofloat(etCanTot.getText().toString().trim());
        } else {
            dCanTot = 0;
        }
        float dPesoNeto;
        // Example: a total of 25.00 with a tare of 1.50 gives a net of 23.50.
        dPesoNeto = dCanTot - dTara;
        etTara.setText(fFormataVer(dTara, piDeciCan));
        etNeto.setText(fFormataVer(dPesoNeto, piDeciCan));
    }

    /**
     * Estimates containers and their tare for a weight. Mode B adds containers until tare plus
     * contents covers the weight: with tare 0.5, content 10 and 25 to cover, the running weight
     * goes 10.5, 21, then 31.5 at 3 containers, for a tare of 1.5. A weight below one container's
     * tare is taken as the tare itself, and zero or negative weight gives nothing. Mode N divides
     * by the content per container. The count comes back through piResultado.
     */
    private float fxEnvaPeso(String cxPes, float dxTar1Env, float dxCan1Env, float dxPeso, int ixNumEnv) {
        float dxTara, dxPesoAhora;
        dxTara = 0;
        if (cxPes.trim().equals("B")) {
            dxTara = 0;
            ixNumEnv = 0;

            if (dxPeso > 0) {
                ixNumEnv = 1;
                if (dxPeso >= dxTar1Env) {
                    dxPesoAhora = dxTar1Env + dxCan1Env;
                    // When tare plus content is not positive, the loop stops at once and leaves
                    // one container.
                    while (dxPesoAhora < dxPeso && dxTar1Env + dxCan1Env > 0) {
                        ixNumEnv = ixNumEnv + 1;
                        dxPesoAhora = (dxTar1Env + dxCan1Env) * ixNumEnv;
                    }
                    dxTara = ixNumEnv * dxTar1Env;
                } else {
                    dxTara = dxPeso;
                }
            }
        }
        if (cxPes.trim().equals("N")) {
            if (dxCan1Env > 0) {
                // The cast truncates toward zero, and the adjustment then steps one further away
                // from zero, so 2.3 gives 3 containers and −2.3 gives −3.
                ixNumEnv = (int) (dxPeso / dxCan1Env);
                if (dxPeso / dxCan1Env != ixNumEnv) {
                    if (dxPeso / dxCan1Env > ixNumEnv) {
                        ixNumEnv = ixNumEnv + 1;
                    } else {
                        ixNumEnv = ixNumEnv - 1;
                    }
                }
                dxTara = ixNumEnv * dxTar1Env;
            }
        }
        piResultado = ixNumEnv;
        return dxTara;

    }
    //---------------------------------------------------------------------------------
    private String CampoMal() {
        // Returns "0" or a problem code. The numeric checks run in the order 4 storage, 5 bases, 6
        // logistic, 7 commercial, 3 units, 9 quantity, and each failure overwrites the last, so
        // bad storage together with a bad quantity yields "9". After that, weight articles that
        // count units get a tolerance check, and the quantity is checked for range and zero.
        String cCampoMal;
        float ldPeso, ldCan;
        float ldPesoPrin, ldPesoTotMax, ldPesoTotMin;
        ldCan = 0;
        cCampoMal = "0";
        int iUnd = 0;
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
        if (plPeso) {
            if (!MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                cCampoMal = "3";
            } else {
                // Weight units must be a whole number; the parsed count feeds the tolerance check
                // below.
                iUnd = StringToInteger(etUnd.getText().toString().trim());
            }
        } else {
            if (!MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                cCampoMal = "3";
            }
            iUnd = 0;
        }
        if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
            cCampoMal = "9";
        }
        if (cCampoMal.equals("0")) {
            if (plPeso) {
                if (oArticulo.getGEsUnd().trim().equals("1")) {
                    // Tolerance band: 4 units at 2.5 each expect 10. A 5 percent tolerance adds
                    // and subtracts 0.50 (rounded to two decimals), so any weight outside 9.50 to
                    // 10.50 triggers the question.
                    if (oArticulo.getTol() != 0) {
                        ldPeso = fxDiCan();
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                            iUnd = StringToInteger(etUnd.getText().toString().trim());
                        }

                        if (oArticulo.getPesAprox() != 0) {
                            if (iUnd != 0) {
                                if (ldPeso != 0) {
                                    ldPesoPrin = iUnd * oArticulo.getPesAprox();
                                    ldPesoTotMax = MdShared.Redondea(oArticulo.getTol() * ldPesoPrin / 100, 2) + ldPesoPrin;
                                    ldPesoTotMin = ldPesoPrin - MdShared.Redondea(oArticulo.getTol() * ldPesoPrin / 100, 2);
                                    if (ldPeso > ldPesoTotMax || ldPeso < ldPesoTotMin) {
                                        // AvisoYN blocks until the user answers. Yes accepts the
                                        // weight; No returns "13", and ValidaLinea then only
                                        // resets the focus.
                                        AvisoYN("Cantidad fuera de tolerancia.Max." + fFormataVer(ldPesoTotMax, 2), "(Min." + fFormataVer(ldPesoTotMin, 2) + ")         ¿Desea continuar?", getActivity());
                                        if (plResul) {
                                            cCampoMal = "0";
                                        } else {
                                            cCampoMal = "13";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

        if (cCampoMal.equals("0")) {
            if (plPeso) {
                ldCan = fxDiCan();
                // The quantity must lie within ±999999.99. A quantity of exactly 0 returns "9A"
                // instead.
                if (ldCan < -999999.99 || ldCan > 999999.99) {
                    cCampoMal = "9";
                }
                if (ldCan == 0) {
                    cCampoMal = "9A";
                }
            } else {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    ldCan = StringTofloat(etCan.getText().toString().trim());
                    if (ldCan < -999999.99 || ldCan > 999999.99) {
                        cCampoMal = "9";
                    }
                    if (ldCan == 0) {
                        cCampoMal = "9A";
                    }
                } else {
                    cCampoMal = "9";
                }
            }
        }
        return cCampoMal;

    }
    private void ValidaLinea() {
        String cCampoMal;

        // The cascade runs again before checking. It writes the fields unless the focus is on the
        // quantity or the quantity was changed there; in those cases it runs without writing so
        // the typed quantity is kept. plNuevaCan is cleared either way.
        if (piFoco != 8 && !plNuevaCan) {
            fxCan(true);
        } else {
            fxCan(false);
        }
        plNuevaCan = false;
        cCampoMal = CampoMal();

        // Each code shows a message and moves focus to the field at fault. The message's button
        // then calls PonerFoco, which refocuses the field held in piFoco.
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
        // Quantity problems restart the focus through EnviaOjo, which also puts a barcode read
        // back in place.
        if (cCampoMal.trim().equals("9")) {
            Aviso("Error cantidad");
            EnviaOjo();
        }
        if (cCampoMal.trim().equals("9A")) {
            Aviso("Cantidad no puede ser cero");
            EnviaOjo();
        }
        if (cCampoMal.trim().equals("13")) {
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
        // Only a clean result saves the line and closes the dialog.
        if (cCampoMal.trim().equals("0")) { //Todo correcto.. Guardamos
            ValidalineaI();
        }
    }
    private void ValidalineaI() {
        // Collects the final values and reports them, counting hidden fields as 0. The units of
        // weight articles are stored as a whole count, and the consumption units of other articles
        // as a decimal.
        float dAlm = 0, dBas = 0, dLog = 0, dCom = 0, dUnd = 0, dCan = 0, dTara = 0;
        String cSiEnvase = "0";
        int iUnd = 0;
        float dTamU = 0, dTamC = 0;
        try {

            if (plPeso) {
                if (etUnd.getVisibility() == View.VISIBLE) {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                    }

                }
            } else {
                if (etUnd.getVisibility() == View.VISIBLE) {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                        dUnd = StringTofloat(etUnd.getText().toString().trim());
                    }
                }
            }
            if (etAlm.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    dAlm = StringTofloat(etAlm.getText().toString().trim());
                }
            }
            if (etBas.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                    dBas = StringTofloat(etBas.getText().toString().trim());
                }
            }
            if (etLog.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                    dLog = StringTofloat(etLog.getText().toString().trim());
                }
            }
            if (etCom.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                    dCom = StringTofloat(etCom.getText().toString().trim());
                }
            }
            dCan = 0;
            // For weight articles the reading is read first. It is then replaced by the gross
            // total when tare is hidden, or by the net when tare is shown, in which case the tare
            // is stored as well; each replacement happens only when the text parses.
            if (plPeso) {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etCan.getText().toString().trim());
                }
                if (etTara.getVisibility() == View.GONE) {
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
            if (!(oGeneral.getEnvases().trim().equals("0"))) {
                pcParTrasEnv.trim().equals("0");
            }

            float ldzzEnvAlmCan, ldzzEnvBasCan, ldzzEnvLogCan, ldzzEnvComCan, ldzzEnvCsmCan, ldzzEnvPesCan;
            ldzzEnvAlmCan = oArticulo.getCanEAlm();
            ldzzEnvBasCan = oArticulo.getCanEBas();
            ldzzEnvLogCan = oArticulo.getCanELog();
            ldzzEnvComCan = oArticulo.getCanECom();
            ldzzEnvCsmCan = oArticulo.getCanECSm();
            ldzzEnvPesCan = oArticulo.getCanEPes();
            // Units-per-container values below 1 are stored as 1.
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
            // A new line receives the article's identity, factors and sizes as well as the
            // quantities and containers, and is reported as Grabar. A line that is already saved
            // receives only quantities and containers, and is reported as ReGrabar.
            if (!plYaGrabada) {
                String cDes;
                if (pcUsuNomArt.trim().equals("1")) {
                    cDes = oArticulo.getRes();
                } else {
                    cDes = oArticulo.getDes();
                }
                if (cDes.trim().equals("")) {
                    cDes = oArticulo.getDes();
                }

                int iMedida;
                // A measure that fails the numeric check is stored as 6, the code fxLabCan labels
                // as units.
                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                } else {
                    iMedida = 6;
                }
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
                // The sizes fxTamC just computed are copied into locals before the Precarga is
                // filled.
                dTamU = pdTamU;
                dTamC = pdTamC;

                oPre.setcArti(oArticulo.getCodigo());
                oPre.setiPress(oArticulo.getPrese());
                oPre.setcSiUnid(oArticulo.getGEsUnd());
                oPre.setdUndCan(oArticulo.getPesAprox());
                oPre.setdUndTol(oArticulo.getTol());
                oPre.setiMedida(iMedida);
                oPre.setdTamU(dTamU);
                oPre.setdTamC(dTamC);
                oPre.setdMulti(oArticulo.getMult());
                oPre.setdUCom(oArticulo.getUndCom());
                oPre.setdULog(oArticulo.getUndLog());
                oPre.setdULoB(oArticulo.getLogBase());
                oPre.setdCalB(oArticulo.getAlmBase());
                oPre.setdUAlm(oArticulo.getUndAlm());
                oPre.setdUnidades(iUnd);
                oPre.setdCANAlm(dAlm);
                oPre.setdCANBas(dBas);
                oPre.setdCANLog(dLog);
                oPre.setdCANCom(dCom);
                oPre.setdCANCsm(dUnd);
                oPre.setdCantidad(dCan);
                oPre.setdTara(dTara);
                oPre.setcSiEnv(cSiEnvase);
                oPre.setcEnvAlmCod(oArticulo.getEAlm());
                oPre.setiEnvAlmPrs(oArticulo.getPreEAlm());
                oPre.setdEnvAlmCan(ldzzEnvAlmCan);
                oPre.setcEnvBasCod(oArticulo.getEBas());
                oPre.setiEnvBasPrs(oArticulo.getPreEBas());
                oPre.setdEnvBasCan(ldzzEnvBasCan);
                oPre.setcEnvLogCod(oArticulo.getELog());
                oPre.setiEnvLogPrs(oArticulo.getPreELog());
                oPre.setdEnvLogCan(ldzzEnvLogCan);
                oPre.setcEnvComCod(oArticulo.getECom());
                oPre.setiEnvComPrs(oArticulo.getPreECom());
                oPre.setdEnvComCan(ldzzEnvComCan);
                oPre.setcEnvCsmCod(oArticulo.getECsm());
                oPre.setiEnvCsmPrs(oArticulo.getPreECsm());
                oPre.setdEnvCsmCan(ldzzEnvCsmCan);
                oPre.setcEnvPesCod(oArticulo.getEPes());
                oPre.setiEnvPesPrs(oArticulo.getPreEPes());
                oPre.setdEnvPesCan(ldzzEnvPesCan);
                oPre.setcTipoArt(oArticulo.getTipArt());
                mListener.setOnSubmitListener("Grabar", oPre);
            } else {
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
                oPre.setdUnidades(iUnd);
                oPre.setdCANAlm(dAlm);
                oPre.setdCANBas(dBas);
                oPre.setdCANLog(dLog);
                oPre.setdCANCom(dCom);
                oPre.setdCANCsm(dUnd);
                oPre.setdCantidad(dCan);
                oPre.setdTara(dTara);
                oPre.setcSiEnv(cSiEnvase);
                oPre.setcEnvAlmCod(oArticulo.getEAlm());
                oPre.setiEnvAlmPrs(oArticulo.getPreEAlm());
                oPre.setdEnvAlmCan(ldzzEnvAlmCan);
                oPre.setcEnvBasCod(oArticulo.getEBas());
                oPre.setiEnvBasPrs(oArticulo.getPreEBas());
                oPre.setdEnvBasCan(ldzzEnvBasCan);
                oPre.setcEnvLogCod(oArticulo.getELog());
                oPre.setiEnvLogPrs(oArticulo.getPreELog());
                oPre.setdEnvLogCan(ldzzEnvLogCan);
                oPre.setcEnvComCod(oArticulo.getECom());
                oPre.setiEnvComPrs(oArticulo.getPreECom());
                oPre.setdEnvComCan(ldzzEnvComCan);
                oPre.setcEnvCsmCod(oArticulo.getECsm());
                oPre.setiEnvCsmPrs(oArticulo.getPreECsm());
                oPre.setdEnvCsmCan(ldzzEnvCsmCan);
                oPre.setcEnvPesCod(oArticulo.getEPes());
                oPre.setiEnvPesPrs(oArticulo.getPreEPes());
                oPre.setdEnvPesCan(ldzzEnvPesCan);
                mListener.setOnSubmitListener("ReGrabar", oPre);
            }
            // The dialog closes after the report. An exception skips the close and shows its
            // message instead.
            dismiss();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
//----------------------------------------------------------------------------------

    private void EnviaOjo() {
        // Chooses the first focus. With a barcode read, weight articles get the read quantity in
        // the reading field and focus there. Other articles get 1 in the level named by
        // pcAgruBarras (U consumption, C commercial, B logistic, A storage) when that field is
        // visible; the cascade reruns and that field takes focus. With no match, focus goes to the
        // first visible, enabled field from storage down to quantity.
        boolean lYaFoco = false;
        int iFoco = 0;
        if (oArticulo.getTipArt().trim().equals("2")) { // PESO
            if (plBarras) {
                if (oTmpONE != null) {
                    if (oTmpONE.getCan() != 0) {
                        etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                    }
                }
                etCan.requestFocus();
                lYaFoco = true;
            }
        } else { // RESTO
            if (plBarras) {
                if (pcAgruBarras.trim().equals("U") && etUnd.getVisibility() == View.VISIBLE) {
                    etUnd.setText(fFormataVer(1, piDeciCan));
                    iFoco = 1;
                }
                if (pcAgruBarras.trim().equals("C") && etCom.getVisibility() == View.VISIBLE) {
                    etCom.setText(fFormataVer(1, 0));
                    iFoco = 2;
                }
                if (pcAgruBarras.trim().equals("B") && etLog.getVisibility() == View.VISIBLE) {
                    etLog.setText(fFormataVer(1, 0));
                    iFoco = 3;
                }
                if (pcAgruBarras.trim().equals("A") && etAlm.getVisibility() == View.VISIBLE) {
                    etAlm.setText(fFormataVer(1, 0));
                    iFoco = 4;
                }
                // The cascade runs whenever plBarras is set, even when no level matched.
                fxCan(true);
            }
        }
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
    private void EnviaFocoNext() {
        // Moves focus to the next visible, enabled field after piFoco and records its index in
        // piFoco. It tries indexes upward, wrapping past 10 back to 3. Example: from 3, with bases
        // hidden and logistic enabled, 4 fails and 5 wins. Index 10 matches no field and serves
        // only as the wrap point.
        boolean lOk;
        int iFoco;
        lOk = false;
        iFoco = piFoco;
        plDedo = false; // Reseteo el foco
        while(iFoco>2 && !lOk) { // Vamos probando hasta encontrar un editable y enabled
            iFoco = iFoco + 1;
            if (iFoco > 10) {
                iFoco = 3;
            }
            if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled() && iFoco == 3) {
                piFoco = 3;
                etAlm.requestFocus();
                lOk = true;
                continue;
            }
            if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled() && iFoco == 4) {
                piFoco = 4;
                etBas.requestFocus();
                lOk = true;
                continue;
            }
            if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled() && iFoco == 5) {
                piFoco = 5;
                etLog.requestFocus();
                lOk = true;
                continue;
            }
            if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled() && iFoco == 6) {
                piFoco = 6;
                etCom.requestFocus();
                lOk = true;
                continue;
            }
            if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled() && iFoco == 7) {
                piFoco = 7;
                etUnd.requestFocus();
                lOk = true;
                continue;
            }
            if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled() && iFoco == 8) {
                piFoco = 8;
                etCan.requestFocus();
                lOk = true;
                continue;
            }
            if (etLote.getVisibility() == View.VISIBLE && etLote.isEnabled() && iFoco == 9) {
                piFoco = 9;
                etLote.requestFocus();
                lOk = true;
            }
        }
        // This is reached without a match only when piFoco was 2 or less and the loop was skipped;
        // focus then goes to the quantity field.
        if(!lOk){etCan.requestFocus();}
    }
    private void PonerFoco() {
        // Refocuses the field named by piFoco. Any index outside 3 to 8, including the lot's 9,
        // falls back to the quantity field.
        switch (piFoco) {
            case 3:
                etAlm.requestFocus();
                break;
            case 4:
                etBas.requestFocus();
                break;
            case 5:
                etLog.requestFocus();
                break;
            case 6:
                etCom.requestFocus();
                break;
            case 7:
                etUnd.requestFocus();
                break;
            case 8:
                etCan.requestFocus();
                break;
            default:
                etCan.requestFocus();
                break;
        }
    }

    //-------------------------------------------------------------------------------------
    private boolean leeAlmacen(String cCodigo, int iPres, String cDos) {
        // Loads one stock record into oAlmacen and reports whether one was found; ExiArticulo
        // reads oAlmacen right after each true result. A failure shows a toast and counts as not
        // found.
        try {
            oAlmacen = gestorALMA.leeAlmacen(cCodigo, iPres, cDos);
            return oAlmacen != null;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    private void PintaDOS() {
        // Applies the gradient background only when pcDos is "1"; other values keep the layout's
        // background.
        if (pcDos.trim().equals("1")) {
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
        }
    }

    public void Aviso(String cMensaje) {
        // Shows a message with a single button. The alert cannot be cancelled, so the user must
        // press the button, and pressing it returns focus to the field in piFoco.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Empresa)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                PonerFoco();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Blocks the caller until the user answers, and returns true for Yes. Looper.loop() runs a
     * nested message loop on the current thread so the alert stays usable. Both buttons and the
     * cancel store the answer in plResul and post a message; the handler throws on that message,
     * which ends the nested loop. Cancelling counts as No.
     */
    public boolean AvisoYN(String title, String message, Context context) {
        // make a handler that throws a runtime exception when a message is received
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        });
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                // send a blank message
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                // send a blank message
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
        // prepare to receive messages
        try {
            Looper.loop();
        }       // start listening for messages
        catch (RuntimeException e2) {
        } // RuntimeException thrown by handler when a message is sent
        // return the user's choice to the function caller
        return plResul;
    }

    /**
     * Formats with 0 to 6 decimals (any other count as 0), with no grouping and no limit on
     * integer digits. DecimalFormat rounds half-even and uses the default locale's separator, so
     * 2.5 with 0 decimals gives "2", and 3.14159 with 2 gives "3.14" or "3,14" depending on
     * locale. StringTofloat accepts the comma form, so values written here can be read back.
     */
    private static String fFormataVer(float dNume, int iDeci) {
        String cResul;
        DecimalFormat formatter;
        switch (iDeci) {
            case 0:
                formatter = new DecimalFormat("#####0");
                cResul = formatter.format(dNume);
                break;
            case 1:
                formatter = new DecimalFormat("#####0.0");
                cResul = formatter.format(dNume);
                break;
            case 2:
                formatter = new DecimalFormat("#####0.00");
                cResul = formatter.format(dNume);
                break;
            case 3:
                formatter = new DecimalFormat("#####0.000");
                cResul = formatter.format(dNume);
                break;
            case 4:
                formatter = new DecimalFormat("#####0.0000");
                cResul = formatter.format(dNume);
                break;
            case 5:
                formatter = new DecimalFormat("#####0.00000");
                cResul = formatter.format(dNume);
                break;
            case 6:
                formatter = new DecimalFormat("#####0.000000");
                cResul = formatter.format(dNume);
                break;
            default:
                formatter = new DecimalFormat("#####0");
                cResul = formatter.format(dNume);
        }
        return cResul;
    }

    /**
     * Drops digits beyond the given decimals, toward zero: Trunca(2, 3.789) gives 3.78 and
     * Trunca(2, −3.789) gives −3.78. With 0 decimals it keeps the integer part, which is how
     * ExiArticulo and YaCargado count whole groups.
     */
    public float Trunca(int numeroDecimales, float numero) {
        float dRes;
        int iDec, iMulti, iPor;
        iDec = numeroDecimales;
        if (iDec == 0) {
            dRes = (int) numero;
        } else {
            iMulti = 0;
            iPor = 1;
            while (iMulti < iDec) {
                iPor = iPor * 10;
                iMulti = iMulti + 1;
            }
            int entero = (int) (numero * iPor);
            dRes = (float) entero / iPor;
        }
        return dRes;
    }

    /**
     * Math.round on a float returns an int, so dividing by cifras is integer division. With 0
     * digits, as used here, cifras is 1 and the result is the nearest whole number with halves
     * rounded up: 2.5 gives 3 and −2.5 gives −2.
     */
    private static float Redondear(float numero, int digitos) {
        int cifras = (int) Math.pow(10, digitos);
        return Math.round(numero * cifras) / cifras;
    }

    /**
     * Parses with either ',' or '.' as the decimal separator. Text that does not parse gives 0, so
     * "" and "abc" read as 0 while "1,5" reads as 1.5.
     */
    private float StringTofloat(String cValor) {
        float dRes;
        dRes = 0;
        try {
            dRes = Float.parseFloat(cValor.trim().replace(",", "."));
            return dRes;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Parses a whole number. After the comma swap, any text containing a separator fails and gives
     * 0, so "12" is 12 and "1,5" is 0.
     */
    private int StringToInteger(String cValor) {
        int iRes;
        iRes = 0;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Counts the rows the query returns rather than reading a value: 3 rows return 3 and none
     * return 0. An error while stepping through the rows closes the cursor and returns -1; an
     * error thrown by rawQuery itself is not caught here.
     */
    public int ExecuteScalar(String cQuery) {
        Cursor rdr;
        int iNum = 0;
        rdr = db.rawQuery(cQuery, null);
        try {
            if (rdr.moveToFirst()) {
                do {
                    iNum = iNum + 1;
                } while (rdr.moveToNext());
            }
            rdr.close();
            return iNum;
        } catch (Exception ex) {
            rdr.close();
            return -1;
        }
    }
    /**
     * Callback the caller supplies. cAccion is Cancelar, Grabar or ReGrabar, always passed with
     * this dialog's Precarga.
     */
    public interface onSubmitListener{
        void setOnSubmitListener(String cAccion, Precarga oPre);

    }
}
