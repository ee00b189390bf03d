/*
 * Builds one INVENTA line for a single article and presentation in a dialog. Quantities are
 * entered at nested packing levels (storage, bases, logistic, commercial, consumption units), and
 * the highest filled level is cascaded down to the rest through the article's conversion factors.
 * Articles of type "2" use a scale mode, where readings add up to a gross total and tare and net
 * come from the article's container data. The caller fills the public fields before showing the
 * dialog. Listeners then recalculate and move focus by the piFoco index, and ValidaLinea checks
 * the line, including TmpONE traceability rows, before ValidalineaI hands an Inventa to mListener.
 */
package jalvolix.uti;

import android.annotation.SuppressLint;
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
import jalvolix.bbdd.GestorInventa;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Almacen;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.Inventa;
import jalvolix.beans.TmpONE;

import static jalvolix.beans.MdShared.LoteBD;
import static jalvolix.beans.MdShared.Redondea;
import static jalvolix.beans.MdShared.isNumerico;

/**
 * The two child-dialog callback interfaces are implemented so that a DialogoTRZ or DialogoEAN
 * opened from here can report its result straight back into this fragment's fields. The fragment
 * then dismisses the child itself inside each callback.
 */
public class InvEntDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoEAN.onSubmitListener {
    /**
     * pcDes is shown as the description line. pcResum is appended after the "(code/presentation)"
     * prefix built in PantaArticulo. pcCodArt and piPress are only passed to the article info
     * screen; every other lookup uses oArticulo.
     */
    public String pcCodArt, pcDes = "", pcResum = "";
    public int piPress;

    /**
     * Quantity and units already recorded for this article, supplied by the caller. YaCargado
     * hides the whole already-counted panel and the "Contado" button when both are zero.
     */
    public float pdSumCan, pdSumUnd;
    private LinearLayout lyIni, lyTRZ;
    /**
     * plModifica makes ValidalineaI replace an existing row's values instead of adding to them.
     * plBarras makes EnviaOjo prefill a packing level with 1. plValidadoBoton is set when a
     * traceability row was preloaded and stops VerTeclado from forcing the keyboard. plHayImg
     * shows the image button.
     */
    public boolean plModifica, plBarras, plValidadoBoton, plHayImg;
    /**
     * Open database used for direct queries here and handed on to both child dialogs. The caller
     * owns it and must set it before the dialog is shown.
     */
    public SQLiteDatabase db;
    private TextView lblDes, lblRes;
    public Articulo oArticulo;
    public General oGeneral;
    /**
     * pcUsuFUN must have at least nine characters, because SiFinLinea reads its ninth one.
     * pcUsuVAR is only forwarded to DialogoTRZ.
     */
    public String pcUsuREC, pcUsuVAR, pcUsuFUN, pcUsuNomArt;
    /**
     * piDeciCan sets the number of decimals used to parse, format and compare every quantity on
     * this screen, from 0 to 6 as handled by fFormataVer.
     */
    public int piDeciCan, piDeciPre, piDeciDto, piDeciPV;

    private TextView lblCanTot, lblNeto, lblTara, lblFoco, lblUnd, lblCom, lblAlm, lblBas, lblLog;
    private TextView lblCan, lblNomAlm, lblNomBas, lblNomLog, lblNomCom, lblNomUnd, lblNomCan, lblNomLote;
    private EditText etLote, etCanTot, etCan, etUnd, etCom, etAlm, etBas, etLog, etNeto, etTara, etCanExi, etCanRR;
    private EditText etAgruExi, etRestoExi, etAgruRR, etRestoRR;

    private Button btnOK, btnYa, btnInfo, btnImg, btnResPes, btnCancelar, btnTRZ, btnMenos;
    /**
     * When pcTipoTRZ is "0", every traceability control and check is turned off. pcAgruBarras
     * picks the level EnviaOjo fills with 1 ("U", "C", "B" or "A"). pcAgruDef picks how far the
     * stock divisor multiplies up ("0" to "3"). When pcDos is "1", the degraded background is
     * painted. pcGenFun must have at least four characters, because its fourth one is tested
     * whenever the multiplier differs from 1.
     */
    public String pcTipoTRZ, pcAgruBarras, pcAgruDef, pcDos, pcGenEnvases, pcGenFun;
    public Inventa oInventa;
    public TmpONE oTmpONE;
    public GestorAlmacen gestorALMA;
    public GestorTmpONE gestorONE;
    public GestorAuditoria gestorAUDI;
    public GestorAuditoriaGPS gestorAUDIGPS;
    public GestorInventa gestorINVENTA;

    /**
     * Written by fxTamC. pdTamC scales the line quantity into the measure shown in lblCan, and a
     * value of 1 means no conversion label is shown.
     */
    private float pdTamU, pdTamC;
    /**
     * Set by the etCan text watcher while etCan holds focus. ValidaLinea then runs PulsaENTERCan
     * even if focus has moved elsewhere, and clears the flag afterwards.
     */
    private boolean plNuevaCan;
    /**
     * One flag per field. Each is set once that field's Enter or focus-loss handling has run, and
     * cleared again when the field regains focus. Without them, pressing Enter and then losing
     * focus would run the cascade twice for the same edit.
     */
    private boolean plYaLEAVEUnd, plYaLEAVECan, plYaLEAVEAlm, plYaLEAVEBas, plYaLEAVELog, plYaLEAVECom;
    /**
     * plEntryCan becomes true after PulsaENTERCan adds a non-zero scale reading. Callers test it
     * to keep focus on etCan for the next weighing instead of moving on. plPeso is true only when
     * the article type is "2" and selects scale mode everywhere.
     */
    private boolean plEntryCan, plPeso;
    /**
     * plUComFija comes from the article's fixed-commercial flag and keeps etCom locked at zero.
     * plDedo is set when a disabled field loses focus, and lets the next focus-loss handler of an
     * enabled field call EnviaFocoNext. plResul carries the answer out of AvisoYN.
     */
    private boolean plUComFija, plDedo, plResul;
    /**
     * piFoco indexes the active field: 3 etAlm, 4 etBas, 5 etLog, 6 etCom, 7 etUnd, 8 etCan, 9
     * etLote. btnMenos, EmulaENTER, ValidaLinea, PonerFoco and EnviaFocoNext all read it.
     * piResultado receives the container count from fxEnvaPeso.
     */
    private int piFoco, piResultado;
    DialogoEAN EANDialogo;
    /**
     * pdUndTot is the running unit total while barcode scans are added. DialogoEAN seeds it from
     * etUnd, and each "LeeBarras" callback adds the scanned row's units to it.
     */
    public float pdCanAntes, pdUndAntes, pdUndTot;
    /**
     * Holds the last row read by leeAlmacen. ExiArticulo reads it right after each successful
     * call, before the next read overwrites it.
     */
    private Almacen oAlmacen;
    /**
     * First character of the general "plus" settings string. That string must not be empty, or
     * substring throws while the dialog is being built.
     */
    private String pcParTrasEnv;
    /**
     * Whether the field being left differs from its snapshot. It is recomputed on every leave, so
     * a field that was only visited without changes does not trigger a cascade.
     */
    private boolean plModCan;
    /**
     * Text of each field at the moment it gained focus, or after the last fxCan. Comparing against
     * these is how Enter, focus loss, EmulaENTER and ValidaLinea detect a real edit.
     */
    private String pcYaUnd, pcYaCan, pcYaCom, pcYaLog, pcYaBas, pcYaAlm;

    private LinearLayout lyBorde, lyPeso, lyBorde1;

    DialogoTRZ TRZDialogo;

    /**
     * Set in onCreateDialog when the units of a preloaded traceability row were moved into a
     * packing field. EnviaOjo then leaves etLog as loaded instead of forcing it to 1.
     */
    public boolean plCambioCajasUnd = false;


    /**
     * Creates the dialog and binds every view. It wires the listeners, then lays out the packing
     * levels for oArticulo and either restores a preloaded traceability row or places the initial
     * focus. oArticulo, oGeneral, pcTipoTRZ, pcGenFun, pcAgruDef, pcDos, db and the gestor objects
     * must all be set beforehand, because they are dereferenced here.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean lExit = false;

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_recargalineas);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Pins the activity to the orientation it has right now, so the screen does not rotate
        // while the line is being entered.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        dialog.show();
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
        // The already-counted button gets a fixed caption; YaCargado later decides whether it is
        // visible at all.
        btnYa.setText("Contado");
        btnImg = dialog.findViewById(R.id.btnImage);
        btnResPes = dialog.findViewById(R.id.btResPes);
        btnInfo = dialog.findViewById(R.id.btnInfo);
        btnTRZ = dialog.findViewById(R.id.btnTRZ);
        btnMenos = dialog.findViewById(R.id.btnMenos);

        // PintaDOS needs lyIni, which is looked up above, so it must run after the findViewById
        // block.
        PintaDOS();

        // The listeners are attached before PantaArticulo and fxAgru write initial values, so the
        // focus handlers are ready once EnviaOjo requests focus at the end of this method.
        eventosEDIT();

        // EmulaENTER first applies the focused field's pending edit as if Enter had been pressed.
        // Without it, a value typed but not confirmed would be validated against stale derived
        // fields.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmulaENTER();
                ValidaLinea();
            }
        });

        btnTRZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogoTRZ();
            }
        });

        // Flips the sign of the field selected by piFoco. Packing fields, and etUnd in scale mode,
        // are handled as integers; etUnd outside scale mode and etCan use piDeciCan decimals. For
        // example, with piFoco 6 and etCom "3", etCom becomes "-3". Index 9 (lote), or any other
        // index, does nothing, and non-numeric text is left untouched.
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int iDato;
                float dDato;
                switch (piFoco) {
                    case 3:
                        if (isNumerico(etAlm.getText().toString().trim(), 0)) {
                            iDato = Integer.parseInt(etAlm.getText().toString().trim());
                            etAlm.setText(fFormataVer(0 - iDato, 0));
                        }
                        break;
                    case 4:
                        if (isNumerico(etBas.getText().toString().trim(), 0)) {
                            iDato = Integer.parseInt(etBas.getText().toString().trim());
                            etBas.setText(fFormataVer(0 - iDato, 0));
                        }
                        break;
                    case 5:
                        if (isNumerico(etLog.getText().toString().trim(), 0)) {
                            iDato = Integer.parseInt(etLog.getText().toString().trim());
                            etLog.setText(fFormataVer(0 - iDato, 0));
                        }
                        break;
                    case 6:
                        if (isNumerico(etCom.getText().toString().trim(), 0)) {
                            iDato = Integer.parseInt(etCom.getText().toString().trim());
                            etCom.setText(fFormataVer(0 - iDato, 0));
                        }
                        break;
                    case 7:
                        if (plPeso) {
                            if (isNumerico(etUnd.getText().toString().trim(), 0)) {
                                iDato = Integer.parseInt(etUnd.getText().toString().trim());
                                etUnd.setText(fFormataVer(0 - iDato, 0));
                            }
                        } else {
                            if (isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                dDato = StringTofloat(etUnd.getText().toString().trim());
                                etUnd.setText(fFormataVer(0 - dDato, piDeciCan));
                            }
                        }
                        break;
                    case 8:
                        if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                            dDato = StringTofloat(etCan.getText().toString().trim());
                            etCan.setText(fFormataVer(0 - dDato, piDeciCan));
                        }
                        break;
                    default:
                        break;
                }
            }
        });


        // Reports "Cancelar" with ID 0 so the caller can discard the line; nothing is written to
        // INVENTA.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setOnSubmitListener("Cancelar", oInventa, 0, false);
                dismiss();
            }
        });


        btnResPes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPESO();
            }
        });


        // Opens the image gallery for the article code and presentation. Any failure while
        // starting it is shown as a long toast instead of closing the dialog.
        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(v.getContext(), FrmGaleria.class);
                    Bundle bCodigos = new Bundle();
                    bCodigos.putString("ARTICULOS", oArticulo.getCodigo());
                    bCodigos.putInt("Presentacion", oArticulo.getPrese());
                    intent.putExtras(bCodigos);
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(v.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens the article information screen. It uses the caller-supplied pcCodArt and piPress
        // rather than oArticulo.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), FrmInfoArt.class);
                Bundle bCodigos = new Bundle();
                bCodigos.putString("ARTICULOS", pcCodArt);
                bCodigos.putInt("Presentacion", piPress);
                intent.putExtras(bCodigos);
                startActivity(intent);
            }
        });


        // Lets a '#' key act as the decimal point. For example, "12#" is rewritten to "12." and
        // the cursor goes to the end. The setText inside afterTextChanged fires the watcher again,
        // but the last character is then '.', so it stops after one round.
        etUnd.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                String mm;
                if (etUnd.getText().toString().trim().length() > 0) { //ACTIVAR PESTAÑA DECIMAL
                    if (etUnd.getText().toString().charAt(s.length() - 1) == '#') {
                        mm = s.toString().substring(0, s.length() - 1) + ".";
                        etUnd.setText(mm);
                        etUnd.setSelection(etUnd.length());
                    }
                }
            }
        });

        // Same '#' to '.' rewrite as etUnd, and also records that etCan was edited while it held
        // focus.
        etCan.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String mm;

                // ValidaLinea tests this flag so that a reading typed into etCan is added through
                // PulsaENTERCan even when OK is pressed without Enter.
                if (piFoco == 8) plNuevaCan = true;

                if (etCan.getText().toString().trim().length() > 0) {
                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        mm = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(mm);
                        etCan.setSelection(etCan.length());
                    }
                }
            }
        });


        // Stock-on-hand and already-counted fields only display values computed by ExiArticulo and
        // YaCargado, so they can never take focus or input.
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


        // Lets etCan accept free text. The etCan Enter handler depends on this when a string
        // longer than 15 characters is treated as a scanned barcode.
        if (FrmStart.lshEan) {
            etCan.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        pcParTrasEnv = oGeneral.getPlus().substring(0, 1);
        if (!pcParTrasEnv.trim().equals("0")) {
            if (!oGeneral.getEnvases().trim().equals("0")) ;
        }

        // The traceability row is shown only when the article requires traceability and pcTipoTRZ
        // is not "0"; the lote field is enabled under the same condition.
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
            lyTRZ.setVisibility(View.VISIBLE);
            etLote.setEnabled(true);
        } else {
            lyTRZ.setVisibility(View.GONE);
            etLote.setEnabled(false);
        }

        // A fresh Inventa is created for every dialog. Cancel and save both hand this object to
        // mListener, so it must exist before any button can be pressed.
        oInventa = new Inventa();

        if (lExit) {
            mListener.setOnSubmitListener("Cancelar", oInventa, 0, false);
            dismiss();
        } else {

            // The order matters. PantaArticulo fills the header and stock panels, fxAgru resets
            // the fields and sets which levels are visible, and fxCan relies on that visibility to
            // enable the right inputs.
            PantaArticulo();

            fxAgru();   //Solo crea los labels de unidades y Checks

            fxCan(true);

            // A non-null oTmpONE means the caller already holds a traceability row for this
            // article, so its lote and quantity are restored instead of starting blank.
            if (oTmpONE != null) {

                plValidadoBoton = true;

                if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {

                    etLote.setText(oTmpONE.getLote());
                    // A lote that is already present is locked; an empty one stays editable so it
                    // can be typed or scanned.
                    if (!oTmpONE.getLote().trim().equals("")) {
                        etLote.setEnabled(false);
                    } else {
                        etLote.setEnabled(true);
                    }
                    etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));

                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                        etUnd.setText(fFormataVer(oTmpONE.getUnd(), 0));
                    } else {

                        // When units are not entered separately, the row's units are moved into
                        // the packing field named by its agrupation: "U" goes to etCan, "C" to
                        // etCom, "B" to etLog and "A" to etAlm, and piFoco follows. For example,
                        // Agru "C" with 4 units gives etCom "4" and piFoco 6. The row's units are
                        // then zeroed in memory.
                        if (oTmpONE.getUnd() != 0) {

                            etCan.setText(fFormataVer(0.0f, piDeciCan));

                            if (oTmpONE.getAgru().trim().equals("U")) {
                                etCan.setText(fFormataVer(oTmpONE.getUnd(), piDeciCan));
                                piFoco = 8;
                            }

                            if (oTmpONE.getAgru().trim().equals("C")) {
                                etCom.setText(fFormataVer(oTmpONE.getUnd(), 0));
                                piFoco = 6;
                            }
                            if (oTmpONE.getAgru().trim().equals("B")) {
                                etLog.setText(fFormataVer(oTmpONE.getUnd(), 0));
                                piFoco = 5;
                            }
                            if (oTmpONE.getAgru().trim().equals("A")) {
                                etAlm.setText(fFormataVer(oTmpONE.getUnd(), 0));
                                piFoco = 3;
                            }

                            oTmpONE.setUnd(0);
                            plCambioCajasUnd = true;
                        }
                    }
                    // With no redistribution, focus logic treats etCan as the active field.
                    if (plCambioCajasUnd == false) {
                        piFoco = 8;
                    }

                    // In scale mode the restored quantity is added to the gross total. Otherwise
                    // the line is validated at once when SiFinLinea allows it, and if not, focus
                    // is placed for further input.
                    if (plPeso) {
                        PulsaENTERCan();
                    } else {
                        if (SiFinLinea()) {
                            ValidaLinea();
                        } else {
                            EnviaOjo();
                        }
                    }

                } else {
                    // Without traceability for this article, only the initial focus is placed.
                    EnviaOjo();
                }   //Si no pido trz, pongo foco en art

            } else {
                EnviaOjo();
            }
        }

        return dialog;
    }

    /**
     * Wires every input with an Enter key-up listener and a focus listener that follow one
     * pattern. Gaining focus snapshots the text into its pcYa field, sets piFoco and the hint, and
     * clears the leave flag. Enter or focus loss compares the text with the snapshot, cascades
     * only if it changed, marks the leave as handled, moves focus, and validates the line when
     * SiFinLinea allows it.
     */
    public void eventosEDIT() {

        etAlm.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    // An empty field lets the Enter key pass unconsumed, so nothing is
                    // recalculated and focus does not move.
                    if (etAlm.getText().toString().trim().equals("")) {
                        return false;
                    } else {
                        // plModCan starts true and is cleared when the text still equals the
                        // snapshot. For example, leaving "2" unchanged skips fxCan, while changing
                        // it to "3" cascades the new storage count down.
                        plModCan = true;
                        if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
                        if (plModCan) fxCan(true);
                        piFoco = 3;
                        plYaLEAVEAlm = true;
                        // Focus moves before SiFinLinea is checked, so after a successful
                        // ValidaLinea the dismissal happens with focus already on the next field.
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        // Returning true consumes the Enter key, so the system does not also move
                        // focus on its own.
                        return true;
                    }

                } else {
                    return false;
                }
            }
        });

        etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etAlm.isEnabled()) {
                    if (!hasFocus) {
                        // Skips the work when Enter already handled this leave; otherwise the
                        // cascade would run twice for one edit.
                        if (!plYaLEAVEAlm) {

                            plModCan = true;
                            if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
                            if (plModCan) fxCan(true);
                            piFoco = 3;
                            plYaLEAVEAlm = true;

                            // On plain focus loss, focus is only pushed onward when plDedo was set
                            // by a disabled field losing focus. Otherwise the field the user
                            // tapped keeps focus.
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {

                        etAlm.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 3;
                        plYaLEAVEAlm = false;
                        // The hint label names the active field, with "(*)" in front.
                        lblFoco.setText("(*)Unds. almacenaje");
                        plModCan = false;
                        pcYaAlm = etAlm.getText().toString();
                    }
                } else {            //Disabled
                    // A disabled field losing focus only records plDedo, which the next enabled
                    // field's focus-loss handler uses to decide whether to call EnviaFocoNext.
                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });


        // Same Enter handling as the storage field, with focus index 4 and snapshot pcYaBas.
        etBas.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (etBas.getText().toString().trim().equals("")) {
                        return false;
                    } else {
                        plModCan = true;
                        if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
                        if (plModCan) fxCan(true);
                        piFoco = 4;
                        plYaLEAVEBas = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }

                } else {
                    return false;
                }
            }
        });

        // Same focus handling as the storage field, with index 4 and the bases/layers hint.
        etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etBas.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEBas) {

                            plModCan = true;
                            if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
                            if (plModCan) fxCan(true);
                            piFoco = 4;
                            plYaLEAVEBas = true;

                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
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

        // Same Enter handling as the storage field, with focus index 5 and snapshot pcYaLog.
        etLog.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (etLog.getText().toString().trim().equals("")) {
                        return false;
                    } else {
                        plModCan = true;
                        if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
                        if (plModCan) fxCan(true);
                        piFoco = 5;
                        plYaLEAVELog = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }

                } else {
                    return false;
                }
            }
        });


        // Same focus handling as the storage field, with index 5 and the logistic-units hint.
        etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLog.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVELog) {

                            plModCan = true;
                            if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
                            if (plModCan) fxCan(true);
                            piFoco = 5;
                            plYaLEAVELog = true;

                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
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

        // Same Enter handling as the storage field, with focus index 6 and snapshot pcYaCom.
        etCom.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (etCom.getText().toString().trim().equals("")) {
                        return false;
                    } else {

                        plModCan = true;
                        if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
                        if (plModCan) fxCan(true);
                        piFoco = 6;
                        plYaLEAVECom = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });

        // Same focus handling as the storage field, with index 6 and the commercial-units hint.
        etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCom.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVECom) {

                            plModCan = true;
                            if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
                            if (plModCan) fxCan(true);
                            piFoco = 6;
                            plYaLEAVECom = true;

                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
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

        // Unlike the packing fields, a changed unit count goes through PulsaENTERUnd. In scale
        // mode that sets the approximate weight; otherwise it cascades through fxCan. plEntryCan
        // is reset first so a stale scale state cannot hold focus on etCan.
        etUnd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (etUnd.getText().toString().trim().equals("")) {
                        return false;
                    } else {

                        plModCan = true;
                        plEntryCan = false;
                        plYaLEAVEUnd = true;
                        if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
                        if (plModCan) PulsaENTERUnd();
                        piFoco = 7;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });

        etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (etUnd.isEnabled()) {
                    if (!hasFocus) {
                        // This focus-loss path applies the unit change and may validate, but it
                        // does not call EnviaFocoNext, so the tapped field keeps focus.
                        if (!plYaLEAVEUnd) {

                            plModCan = true;
                            plEntryCan = false;
                            plYaLEAVEUnd = true;
                            if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
                            if (plModCan) PulsaENTERUnd();
                            piFoco = 7;

                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        plModCan = false;
                        pcYaUnd = etUnd.getText().toString();
                        // In scale mode etUnd holds whole units, so the hint drops the
                        // "consumption" wording.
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
                    //Disabled
                    if (!hasFocus) {
                        plDedo = true;
                    }
                }
            }
        });


        // Enter on etCan adds the reading to the line. In scale mode, for a traceable article
        // whose lote is already filled, text longer than 15 characters is taken as a barcode and
        // sent to DialogoEAN instead. Every other case runs PulsaENTERCan, after which a non-zero
        // scale reading (plEntryCan true) keeps focus on etCan for the next weighing.
        etCan.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    // An empty etCan lets the key pass, but still flags a change so later leave
                    // handling recalculates.
                    if (etCan.getText().toString().trim().equals("")) {
                        plModCan = true;
                        return false;
                    } else {
                        plEntryCan = false;
                        if (plPeso) {  //Si es bascula
                            if (oArticulo.getTrz().trim().equals("1")) {//Si trz
                                if (etCan.getText().toString().trim().length() > 15) {
                                    if (!etLote.getText().toString().trim().equals("")) {  //SI LOTE RELLENO YA TENGO LOTE
                                        LeidoScan(etCan.getText().toString().trim());
                                        plYaLEAVECan = true;
                                    } else {
                                        PulsaENTERCan();
                                        piFoco = 8;
                                        plYaLEAVECan = true;
                                        if (plEntryCan) {
                                            etCan.requestFocus();
                                        } else {
                                            EnviaFocoNext();
                                            if (SiFinLinea()) ValidaLinea();
                                        }
                                    } //SI NO TENGO LOTE
                                } else {
                                    PulsaENTERCan();
                                    piFoco = 8;
                                    plYaLEAVECan = true;
                                    if (plEntryCan) {
                                        etCan.requestFocus();
                                    } else {
                                        EnviaFocoNext();
                                        if (SiFinLinea()) ValidaLinea();
                                    }
                                }
                            } else {  //NO TRZ
                                PulsaENTERCan();
                                piFoco = 8;
                                plYaLEAVECan = true;
                                if (plEntryCan) {
                                    etCan.requestFocus();
                                } else {
                                    EnviaFocoNext();
                                    if (SiFinLinea()) ValidaLinea();
                                }
                            }
                        } else {  //NO bascula
                            PulsaENTERCan();
                            piFoco = 8;
                            plYaLEAVECan = true;
                            if (plEntryCan) {
                                etCan.requestFocus();
                            } else {
                                EnviaFocoNext();
                                if (SiFinLinea()) ValidaLinea();
                            }
                        }
                        return true;
                    }
                } else {
                    // Any other key or action counts as a possible edit of etCan and is left for
                    // the system to handle.
                    plModCan = true;
                    return false;
                }
            }
        });

        etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCan.isEnabled()) {
                    if (!hasFocus) { //Control click afuera
                        // Clicking away without Enter still refreshes the cascade. It does not add
                        // a scale reading to the total; that only happens through Enter, OK or
                        // ValidaLinea.
                        if (!plYaLEAVECan) {
                            fxCan(true);
                        }
                    } else {
                        etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 8;
                        plModCan = false;
                        pcYaCan = etCan.getText().toString();
                        plYaLEAVECan = false;

                        // For type "2" articles the hint shows the long measure name. For example,
                        // a measure code of "1" gives "(*)Kgms".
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

        // Enter here checks etCan, not etLote, so it is ignored while etCan is empty. Otherwise
        // the current reading is added through PulsaENTERCan and piFoco becomes 9, so
        // EnviaFocoNext goes on to 10 and wraps to the first packing field.
        etLote.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (etCan.getText().toString().trim().equals("")) {
                        plModCan = true;
                        return false;
                    } else {
                        plEntryCan = false;
                        PulsaENTERCan();
                        piFoco = 9;
                        if (plEntryCan) {
                            etCan.requestFocus();
                        } else {
                            EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                        return true;
                    }

                } else {
                    plModCan = true;
                    return false;
                }
            }
        });

        etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLote.isEnabled()) {
                    if (hasFocus) {
                        // The lote field has no hint text, and is marked active as index 9 so
                        // EnviaFocoNext continues after it.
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

    /**
     * Commits the etCan reading. In scale mode it adds the reading to etCanTot and clears etCan.
     * For example, with a total of 2.50 and a reading of 1.25 at two decimals, the total becomes
     * 3.75 and etCan 0.00. It then recomputes tare and net and refreshes the enabled inputs
     * without rewriting the fields. Outside scale mode, etCanTot simply mirrors etCan.
     */
    private void PulsaENTERCan() {
        float dCanTot = 0, dCan = 0;

        if (plPeso) {               //bascula
            if (isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                dCanTot = StringTofloat(etCanTot.getText().toString().trim());
            }
            if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                dCan = StringTofloat(etCan.getText().toString().trim());
            }

            dCanTot += dCan;
            etCanTot.setText(fFormataVer(dCanTot, piDeciCan));

            etCan.setText(fFormataVer(0, piDeciCan));

            // The tare is recalculated with lModNumEnva true, so container-based tare replaces any
            // typed tare after each new reading.
            fxTar(true);
            plEntryCan = true;
            // fxCan(false) only updates which inputs are enabled and refreshes the snapshots.
            // Passing true would rewrite etCan from the units and wipe the zero just set.
            fxCan(false);

            // A zero reading means nothing was added, so plEntryCan is cleared and the caller
            // moves focus on. A real reading selects etCan for the next weighing.
            if (dCan == 0) {
                plEntryCan = false;
            } else {
                etCan.requestFocus();
                etCan.selectAll();
            }
        } else {        //articulo normal
            if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                dCan = StringTofloat(etCan.getText().toString().trim());
                pcYaCan = etCan.getText().toString();
            }
            // dCanTot starts at zero here, so outside scale mode the total simply equals the typed
            // quantity.
            dCanTot += dCan;
            etCanTot.setText(fFormataVer(dCanTot, piDeciCan).trim());
            fxTar(true);
        }
    }

    /**
     * Applies a changed unit count. A '.' typed as a decimal point is stored as ','. In scale
     * mode, whole units times the article's approximate unit weight become the current etCan
     * reading, and the gross total is reset to zero. For example, 4 units at 0.5 give etCan 2.00
     * at two decimals. Outside scale mode, the packing cascade runs when the text differs from its
     * snapshot.
     */
    private void PulsaENTERUnd() {

        String cValor;
        int iUnd = 0;

        cValor = etUnd.getText().toString();
        cValor = cValor.trim().replace(".", ",");
        etUnd.setText(cValor);

        plYaLEAVEUnd = true;            //Ponemos plYaLEAVEUnd para controlar
        if (plPeso) {      //Es Bascula
            if (isNumerico(etUnd.getText().toString().trim(), 0)) {
                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
            }
            // With no approximate weight set, nothing is derived from the units in scale mode.
            if (oArticulo.getPesAprox() != 0) {
                etCan.setText(fFormataVer(oArticulo.getPesAprox() * iUnd, piDeciCan));
                etCanTot.setText(fFormataVer(0, piDeciCan));
                fxTar(true);
                plEntryCan = true;
            }
        } else {
            if (!etUnd.getText().toString().equals(pcYaUnd)) fxCan(true);
        }
    }

    /**
     * Forces the soft keyboard up for the window that has focus. It does nothing when a preloaded
     * traceability row set plValidadoBoton, or when no view holds focus.
     */
    public void VerTeclado() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!plValidadoBoton) {
            View cur_focus = getActivity().getCurrentFocus();
            if (cur_focus != null) {
                imm.toggleSoftInputFromWindow(cur_focus.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * A scanned string read from etCan goes straight to the EAN dialog, which reports back through
     * the setOnSubmitListener overload that takes an ID.
     */
    private void LeidoScan(String cLeido) {

        //UN SOLO BARCODE CON PESO (SI LLEGO AQUI ADMITO LOTE)
        //LOTE YA CARGADO

        DialogoEAN(cLeido);
    }


    //region CALLBACKS
    public interface onSubmitListener {
        /**
         * Arguments sent by this class are "Cancelar", "Grabar" for a new row and "ReGrabar" for
         * an existing one. iUltimoID is the existing row's ID, or 0 when the row is new, and
         * plModif tells whether values replace or add to that row.
         */
        void setOnSubmitListener(String arg, Inventa oInventa, int iUltimoID, boolean plModif);
    }

    /**
     * Must be set by the caller before the dialog is shown. Cancel and both save paths dereference
     * it, and the dialog dismisses right after calling it.
     */
    public onSubmitListener mListener;

    /**
     * Receives the result of DialogoEAN. For "LeeBarras", the row quantity becomes the current
     * reading, its units are added to pdUndTot when units are tracked separately, and
     * PulsaENTERCan adds the reading to the total. For example, 3 units already entered plus a row
     * with 2 make etUnd "5". "Maximo" and "Cancelar" change nothing, but every path dismisses the
     * child dialog.
     */
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {

        if (arg.trim().equals("LeeBarras")) {   //EAN VALIDO CON PESO/SIN PESO CON TRZ
            float dCan = oTmpONE.getCan();
            etCan.setText(fFormataVer(dCan, piDeciCan));

            if (oArticulo.getGEsUnd().trim().equals("1")) {
                pdUndTot += oTmpONE.getUnd();
                etUnd.setText(fFormataVer(pdUndTot, 0));
            }

            PulsaENTERCan();
        } else {
            if (arg.trim().equals("Maximo")) {

            } else {
                if (arg.trim().equals("Cancelar")) {

                }
            }
        }
        EANDialogo.dismiss();
    }

    //endregion

    private void DialogoEAN(String cLeido) {
        // pdUndTot is seeded from etUnd so each scanned row's units add to what is already on
        // screen instead of replacing it. It stays at zero when units are not tracked separately.
        pdUndTot = 0;

        if (oArticulo.getGEsUnd().trim().equals("1")) {
            if (isNumerico(etUnd.getText().toString().trim(), 0)) {
                pdUndTot = StringTofloat(etUnd.getText().toString().trim());
            }
        }

        // The child dialog gets the scanned text, the current article and presentation as the
        // expected match, the database, the traceability obligations and the decimals. It cannot
        // be cancelled by touch, so it closes only through its own buttons and the callback.
        EANDialogo = new DialogoEAN();
        EANDialogo.mListener = InvEntDialogFragment.this;  //Asigna el Interface
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = cLeido;  //CODIGO DE BARRAS
        EANDialogo.pcYaArticulo = oArticulo.getCodigo();//Posible Codigo Articulo
        EANDialogo.piYaPress = oArticulo.getPrese(); //Posible Presentacion
        EANDialogo.db = db;  //BBDD
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();   // Obligatorios de trz en parametros
        EANDialogo.piDeciCan = piDeciCan;
        EANDialogo.gestorONE = gestorONE;
        EANDialogo.pcLoteAnt = "0";
        EANDialogo.show(getFragmentManager(), "");
    }


    /**
     * Lays out the form for oArticulo. It zeroes every input, decides scale mode, shows the lote
     * and scale controls, and sets which packing levels are visible. Levels nest: commercial needs
     * a non-zero UndCom, logistic also needs UndLog, storage also needs UndAlm, and bases also
     * needs LogBase. It finishes by naming every label through NombreAgru.
     */
    private void fxAgru() {//REALIZO QUE AGRUPACIONES

        pdTamU = 0;
        pdTamC = 0;

        plPeso = false;
        if (oArticulo.getTipArt().trim().equals("2")) {
            plPeso = true;   //Peso Real no al Corte
        }

        etCan.setText(fFormataVer(0, piDeciCan));
        // etUnd is first formatted with piDeciCan decimals, then reset to an integer just below
        // for scale mode, where it counts whole units.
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

        if (plPeso) {        //SOLO CUANDO ES PESO

            etUnd.setText(fFormataVer(0, 0));
            // Scale mode counts whole units, so the keyboard is restricted to plain numbers.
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
        // Lote controls are shown only when traceability is active and the article requires it;
        // otherwise they stay hidden from the lines above.
        if (!pcTipoTRZ.trim().equals("0")) { //TRAZABILIDAD HAY
            if (oArticulo.getTrz().trim().equals("1")) { //TRAZABILIDAD
                lblNomLote.setVisibility(View.VISIBLE);
                etLote.setVisibility(View.VISIBLE);
                btnTRZ.setVisibility(View.VISIBLE);
            }

        }

        if (plPeso) {   // SOLO SI PESO
            lyPeso.setVisibility(View.VISIBLE);
            lyBorde.setVisibility(View.VISIBLE);
            lyBorde1.setVisibility(View.VISIBLE);

            lblCanTot.setVisibility(View.VISIBLE);
            btnResPes.setVisibility(View.VISIBLE);  //boton de reset para bascula

            etCanTot.setVisibility(View.VISIBLE);
            // In scale mode the gross total and the current reading are not typed directly.
            // Readings arrive through the Enter, scan and restore paths, and the total is built by
            // PulsaENTERCan.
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


            // Tare and net are hidden when the article has no container code at any level, or when
            // any level's code is "-1". The total field is then labelled with the short measure
            // name. Otherwise the total is shown as gross ("BRUTO"), with tare and net beside it.
            if ((oArticulo.getEAlm().trim().equals("") && oArticulo.getEBas().trim().equals("") && oArticulo.getELog().trim().equals("")
                    && oArticulo.getECom().trim().equals("") && oArticulo.getECsm().trim().equals("") && oArticulo.getEPes().trim().equals(""))
                    || (oArticulo.getEAlm().trim().equals("-1") || oArticulo.getEBas().trim().equals("-1") || oArticulo.getELog().trim().equals("-1")
                    || oArticulo.getECom().trim().equals("-1") || oArticulo.getECsm().trim().equals("-1") || oArticulo.getEPes().trim().equals("-1"))) {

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
                lblNeto.setVisibility(View.VISIBLE);  //BRUTO + TARA + NETO

                // The tare field can be typed into only when at least one level's container flag
                // is "1". fxTar checks this through isFocusable to decide whether a typed tare is
                // kept.
                if (oArticulo.getEnvAlmTav().trim().equals("1") || oArticulo.getEnvBasTav().trim().equals("1") || oArticulo.getEnvLogTav().trim().equals("1") ||
                        oArticulo.getEnvComTav().trim().equals("1") || oArticulo.getEnvCsmTav().trim().equals("1") || oArticulo.getEnvPesTav().trim().equals("1")) {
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

        // etCan is editable only when the multiplier differs from 1 and the fourth character of
        // pcGenFun is "1". With a multiplier of 1 the quantity always equals the units, so it
        // stays locked.
        if (oArticulo.getMult() != 1) {
            if (pcGenFun.substring(3, 4).equals("1")) {
                etCan.setFocusableInTouchMode(true);
                etCan.setFocusable(true);
                etCan.setEnabled(true);
            } else {
                etCan.setFocusable(false);
                etCan.setEnabled(false);
            }
        } else {
            etCan.setFocusable(false);
            etCan.setEnabled(false);
        }       // 3 Cantidad a 1 no editable

        if (oArticulo.getMult() != 1) {
            // Shows the multiplier beside the units. For example, a multiplier of 2.5 at two
            // decimals reads "x 2.50".
            lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan)); //x1
        } else {
            lblUnd.setText("");
        }

        if (!plPeso) {                          //SOLO CUANDO NO ES BASCULA
            etUnd.setVisibility(View.VISIBLE);
            etUnd.setEnabled(true);
            etUnd.setFocusableInTouchMode(true);
            etUnd.setFocusable(true);
            lblUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setText(NombreAgru(7));
        }


        if (oArticulo.getUndCom() != 0) { //1.0000 si hay unidades apilables
            etCom.setVisibility(View.VISIBLE);
            etCom.setText("0");
            lblNomCom.setVisibility(View.VISIBLE);
            lblNomCom.setText(NombreAgru(6));//nombre del grupo


            //SI PIDO BULTOS CON PESO
            if ((plPeso && oArticulo.getGEsUnd().equals("0"))) {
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

                    // When bases exist, the storage multiplier shown becomes AlmBase (bases per
                    // storage unit) and bases show LogBase. This matches fxCan's chain of bases =
                    // AlmBase × storage and logistic = LogBase × bases.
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

        // fxTamC fixes pdTamC before the quantity label is chosen. A ratio of 1 shows the plain
        // measure name beside etCan, and any other ratio is left for fxCan to fill with a
        // converted amount.
        fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
        if (pdTamC == 1) {
            lblCan.setVisibility(View.VISIBLE);
            lblCan.setText(fxLabCan(oArticulo.getMed(), true));//KGMS
        } else {
            lblCan.setText("");
        }//KGMS Formato

        lblNomCan.setVisibility(View.VISIBLE);
        lblNomCan.setText(NombreAgru(8));                //cantidad=Cantidad

        //Nombre si visibilidad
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

        // Keeps the unit and quantity labels from both reading "Unidades".
        if (lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades")) {
            lblNomUnd.setText("Cantidad");
        }
    }// fin fxAgru()   CREA LABELS

    /**
     * Cascades the highest non-zero visible packing level down to the lower ones. Levels are
     * checked from storage through bases, logistic and commercial to units. Each derived lower
     * level is multiplied out and disabled, and finally consumption units times the multiplier
     * give etCan. In scale mode, whole units times the approximate weight give etCan instead. With
     * lCalcula false, only enabled states, lblCan and the snapshots change. Any exception becomes
     * a toast.
     */
    private void fxCan(boolean lCalcula) {

        int iUnd = 0;
        float dCan = 0, dCom, dLog, dBas, dAlm, dCsm;
        String cTxt = "";

        try {

            // Type "2" articles keep etCan editable, because the weight is entered, not derived.
            if (oArticulo.getTipArt().trim().equals("2")) {  //Cantidad Real
                fxCanA("Can");  //Cantidad editable
            }

            // Every upper level is re-enabled first, so fields locked by an earlier cascade become
            // editable again when the value that locked them is cleared.
            fxCanA("Bas"); //baja en cascada desde las unidades
            fxCanA("Log"); //Logisticas editables
            // With fixed commercial units, the commercial field is locked and, when recalculating,
            // forced to "0", leaving units as the entry point below logistic.
            if (!plUComFija) {
                fxCanA("Com"); //comerciales
                fxCanA("Und"); //Unidades consumo
            } else {            //FIJO UCOM
                fxCanA("Und"); //unidades consumo
                fxCanI("Com"); //comercialeses obligadas a fijo
                if (lCalcula) etCom.setText("0"); //comerciales estaran a cero
            }

            dAlm = 0;
            if (etAlm.getVisibility() == View.VISIBLE) { //TIENE ALMACENAJE
                if (isNumerico(etAlm.getText().toString().trim(), 0)) {
                    dAlm = StringTofloat(etAlm.getText().toString());
                }
                // An empty or zero storage count hands control to the next level down; a non-zero
                // one takes the branch further below.
                if (dAlm == 0) {   //No tiene valor en String o es 0
                    dBas = 0;
                    if (etBas.getVisibility() == View.VISIBLE) { //TIENE BASES
                        fxCanA("Bas");
                        if (isNumerico(etBas.getText().toString().trim(), 0)) {
                            dBas = StringTofloat(etBas.getText().toString());
                        }
                        if (dBas == 0) { //No valor en el string o es 0
                            dLog = 0;       //RESET VARIABLE
                            fxCanA("Log");
                            if (isNumerico(etLog.getText().toString().trim(), 0)) {
                                dLog = StringTofloat(etLog.getText().toString().trim());
                            }
                            if (dLog == 0) {    //No tiene valor en Log o es 0
                                dCom = 0;
                                if (!plUComFija) {
                                    fxCanA("Com");
                                } else {
                                    fxCanA("Und");
                                    fxCanI("Com");
                                }

                                if (isNumerico(etCom.getText().toString().trim(), 0)) {
                                    dCom = StringTofloat(etCom.getText().toString().trim());
                                }

                                // A non-zero commercial count, when commercial units are not
                                // fixed, drives the units: units = UndCom × commercial. For
                                // example, 3 packs of 6 give 18 units, and with a multiplier of 1,
                                // a quantity of 18.
                                if (dCom != 0 && !plUComFija) {
                                    dCsm = oArticulo.getUndCom() * dCom;

                                    //SI ES PESO
                                    if (plPeso) { //SI PESO
                                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                                            // In scale mode, units are rounded to whole numbers
                                            // before the approximate weight is applied. For
                                            // example, 7.6 becomes 8 units, and 8 × 0.5 gives a
                                            // reading of 4.00.
                                            iUnd = (int) Redondear(dCsm, 0);
                                            if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                            if (oArticulo.getPesAprox() != 0) {
                                                dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                                if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    } else { //UND CONSUMO
                                        if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                        fxCanI("Und");

                                        dCan = dCsm * oArticulo.getMult();
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                            // When the multiplier is not 1 and the fourth
                                            // character of pcGenFun is "1", etCan becomes editable
                                            // only while units are zero, so a quantity can be
                                            // typed directly when nothing above drives it.
                                            if (oArticulo.getMult() != 1) {
                                                if (pcGenFun.substring(3, 4).equals("1")) {
                                                    if (dCsm == 0) {
                                                        fxCanA("Can");
                                                    } else {
                                                        fxCanI("Can");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {   //HAY BUPLOS
                                    // No commercial count, so units typed by the user drive the
                                    // quantity, or the approximate weight in scale mode.
                                    if (plPeso) {   //bascula
                                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                                            if (oArticulo.getPesAprox() != 0) {
                                                if (isNumerico(etUnd.getText().toString().trim(), 0)) {
                                                    iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                                }
                                                dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                                if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    } else { //Not bascula
                                        dCsm = 0;
                                        fxCanA("Und");

                                        if (isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                            dCsm = StringTofloat(etUnd.getText().toString().trim());
                                        }
                                        dCan = dCsm * oArticulo.getMult();
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                            if (oArticulo.getMult() != 1) {
                                                if (pcGenFun.substring(3, 4).equals("1")) {
                                                    if (dCsm == 0) {
                                                        fxCanA("Can");
                                                    } else {
                                                        fxCanI("Can");
                                                    }
                                                }
                                            }     // si salen todas filas a 0
                                        }
                                    }
                                }
                            } else { //sI HAY UNIDADES LOGISTICAS
                                // Logistic units drive the commercial and consumption levels:
                                // commercial = UndLog × logistic, units = UndCom × commercial. For
                                // example, with UndLog 4 and UndCom 6, 2 logistic give 8
                                // commercial and 48 units.
                                dCom = oArticulo.getUndLog() * dLog;
                                if (lCalcula) etCom.setText(fFormataVer(dCom, 0));
                                fxCanI("Com");
                                dCsm = oArticulo.getUndCom() * dCom;

                                if (plPeso) {   //bascula
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        iUnd = (int) Redondear(dCsm, 0);
                                        if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                } else {    // UNIDADES DE CONSUMO

                                    if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                    fxCanI("Und");

                                    dCan = dCsm * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1) {
                                            if (pcGenFun.substring(3, 4).equals("1")) {
                                                if (dCsm == 0) {
                                                    fxCanA("Can");
                                                } else {
                                                    fxCanI("Can");
                                                }
                                            }
                                        }     // si salen todas filas a 0
                                    }
                                }
                            }

                        } else {//TIENE BASES
                            // Bases drive everything below them: logistic = LogBase × bases, then
                            // commercial and units as above. For example, with LogBase 5, UndLog 2
                            // and UndCom 10, 3 bases give 15 logistic, 30 commercial and 300
                            // units.
                            dLog = oArticulo.getLogBase() * dBas;
                            if (lCalcula) etLog.setText(fFormataVer(dLog, 0));
                            fxCanI("Log");
                            dCom = oArticulo.getUndLog() * dLog;
                            if (lCalcula) etCom.setText(fFormataVer(dCom, 0));
                            fxCanI("Com");
                            dCsm = oArticulo.getUndCom() * dCom;

                            if (plPeso) {   //bascula
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            } else {  // UNIDADES DE CONSUMO
                                if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                fxCanI("Und");

                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1) {
                                        if (pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }     // si salen todas filas a 0
                                }
                            }
                        }

                    } else {//TIENE LOGISTICAS
                        // Storage is visible and zero but bases are hidden, so the cascade starts
                        // from the logistic field.
                        dCom = 0;       //RESET
                        dLog = 0;
                        fxCanA("Log");
                        if (isNumerico(etLog.getText().toString().trim(), 0)) {
                            dLog = StringTofloat(etLog.getText().toString().trim());
                        }
                        if (dLog == 0) {  //No hay unidades logisticas
                            if (!plUComFija) {
                                fxCanA("Com");
                            } else {
                                fxCanA("Und");
                                fxCanI("Com");
                            }

                            if (isNumerico(etCom.getText().toString().trim(), 0)) {
                                dCom = StringTofloat(etCom.getText().toString().trim());
                            }
                            if (dCom != 0 && !plUComFija) {
                                dCsm = oArticulo.getUndCom() * dCom;
                                //SI ES PESO
                                if (plPeso) { //SI PESO
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        iUnd = (int) Redondear(dCsm, 0);
                                        if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                } else { //UND CONSUMO
                                    if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                    fxCanI("Und");

                                    dCan = dCsm * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1) {
                                            if (pcGenFun.substring(3, 4).equals("1")) {
                                                if (dCsm == 0) {
                                                    fxCanA("Can");
                                                } else {
                                                    fxCanI("Can");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {   //HAY BUPLOS
                                if (plPeso) {   //bascula
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        if (oArticulo.getPesAprox() != 0) {
                                            if (isNumerico(etUnd.getText().toString().trim(), 0)) {
                                                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                            } else {
                                                iUnd = 0;
                                            }
                                            dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                } else { //Not bascula
                                    dCsm = 0;
                                    fxCanA("Und");

                                    if (isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                        dCsm = StringTofloat(etUnd.getText().toString().trim().replace(",", "."));
                                    }
                                    dCan = dCsm * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1) {
                                            if (pcGenFun.substring(3, 4).equals("1")) {
                                                if (dCsm == 0) {
                                                    fxCanA("Can");
                                                } else {
                                                    fxCanI("Can");
                                                }
                                            }
                                        }     // si salen todas filas a 0
                                    }
                                }
                            }
                        } else { //TIENE UNIDADES LOGISTICAS
                            dCom = oArticulo.getUndLog() * dLog;
                            if (lCalcula) etCom.setText(fFormataVer(dCom, 0));
                            fxCanI("Com");
                            dCsm = oArticulo.getUndCom() * dCom;

                            if (plPeso) {   //bascula
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            } else {    // Unds de consumo
                                if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                fxCanI("Und");
                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1) {
                                        if (pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }     // si salen todas filas a 0
                                }
                            }
                        }
                    }
                } else { //TIENE ALMACENAJE
                    // A non-zero storage count drives every level. Without bases, logistic =
                    // UndAlm × storage. With bases, bases = AlmBase × storage and logistic =
                    // LogBase × bases. For example, with AlmBase 4 and LogBase 5, 2 storage give 8
                    // bases and 40 logistic.
                    dLog = oArticulo.getUndAlm() * dAlm;
                    if (etBas.getVisibility() == View.VISIBLE) { //SI TIENE BASES, TB FROZEN
                        dBas = oArticulo.getAlmBase() * dAlm;
                        fxCanI("Bas");
                        if (lCalcula) etBas.setText(fFormataVer(dBas, 0));
                        dLog = dBas * oArticulo.getLogBase();
                    }

                    if (lCalcula) etLog.setText(fFormataVer(dLog, 0));
                    fxCanI("Log");
                    dCom = oArticulo.getUndLog() * dLog;

                    if (lCalcula) etCom.setText(fFormataVer(dCom, 0));
                    fxCanI("Com");
                    dCsm = oArticulo.getUndCom() * dCom;

                    if (plPeso) {   //bascula
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            iUnd = (int) Redondear(dCsm, 0);
                            if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                            if (oArticulo.getPesAprox() != 0) {
                                dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                            }
                        }
                    } else {  // Unidades consumo
                        if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                        fxCanI("Und");
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            if (oArticulo.getMult() != 1) {
                                if (pcGenFun.substring(3, 4).equals("1")) {
                                    // A storage count drives the quantity here, so etCan is locked
                                    // without the zero-units test used in the branches below
                                    // storage.
                                    fxCanI("Can");
                                }
                            }     // si salen todas filas a 0
                        }
                    }
                }
            } else { //compruebo comerciales
                // With storage hidden, checks start at the logistic field when it is visible.
                if (etLog.getVisibility() == View.VISIBLE) {   //VISIBILIDAD
                    dLog = 0;
                    if (isNumerico(etLog.getText().toString().trim(), 0)) {
                        dLog = StringTofloat(etLog.getText().toString().trim());
                    }
                    if (dLog == 0) {      //SI LAS UNIDADES LOGISTICAS = 0
                        dCom = 0;
                        if (!plUComFija) {
                            fxCanA("Com");
                        } else {
                            fxCanA("Und");
                            fxCanI("Com");
                        }

                        if (isNumerico(etCom.getText().toString().trim(), 0)) {
                            dCom = StringTofloat(etCom.getText().toString().trim());
                        }
                        if (dCom != 0 && !plUComFija) {
                            dCsm = oArticulo.getUndCom() * dCom;
                            if (plPeso) { //SI PESO
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            } else { //UND CONSUMO
                                if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                fxCanI("Und");

                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1) {
                                        if (pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }     // si salen todas filas a 0
                                }
                            }
                        } else { //HAY BUPLOS
                            if (plPeso) {   //bascula
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        if (isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        } else {
                                            iUnd = 0;
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else { //Not bascula
                                dCsm = 0;
                                fxCanA("Und");

                                if (isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                    dCsm = StringTofloat(etUnd.getText().toString().trim());
                                }
                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1) {
                                        if (pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }     // si salen todas filas a 0
                                }
                            }
                        }
                    } else { //TENGO UNIDADES LOGISTICAS
                        dCom = oArticulo.getUndLog() * dLog;
                        if (lCalcula) etCom.setText(fFormataVer(dCom, 0));
                        fxCanI("Com");
                        dCsm = oArticulo.getUndCom() * dCom;

                        if (plPeso) {   //bascula
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                iUnd = (int) Redondear(dCsm, 0);
                                if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                }
                            }
                        } else {    // Unidades Consumo
                            if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                            fxCanI("Und");
                            dCan = dCsm * oArticulo.getMult();
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                if (oArticulo.getMult() != 1) {
                                    if (pcGenFun.substring(3, 4).equals("1")) {
                                        fxCanI("Can");
                                    }
                                }     // si salen todas filas a 0
                            }
                        }
                    }
                } else { //NO TIENE UNIDADES LOGISTICAS
                    // Only commercial units, or only consumption units, can exist below this
                    // point.
                    if (etCom.getVisibility() == View.VISIBLE) {  //SI TIENE UNIDADES COMERCIALES
                        dCom = 0;
                        if (isNumerico(etCom.getText().toString().trim(), 0)) {
                            dCom = StringTofloat(etCom.getText().toString().trim());
                        }

                        if (dCom == 0) {  //NO TIENE PUPLOS
                            if (plPeso) { //SI PESO
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    if (oArticulo.getPesAprox() != 0) {
                                        if (isNumerico(etUnd.getText().toString().trim(), 0)) {
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        } else {
                                            iUnd = 0;
                                        }
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                }
                            } else { //UND CONSUMO
                                dCsm = 0;
                                fxCanA("Und");

                                if (isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                                    dCsm = StringTofloat(etUnd.getText().toString().trim());
                                }
                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1) {
                                        if (pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) {
                                                fxCanA("Can");
                                            } else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }     // si salen todas filas a 0
                                }
                            }
                        } else { //TIENE UCOMERCIALES
                            dCsm = oArticulo.getUndCom() * dCom;
                            if (plPeso) { //SI PESO
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            } else {  // Unidades de Consumo
                                if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                fxCanI("Und");
                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1) {
                                        if (pcGenFun.substring(3, 4).equals("1")) {
                                            fxCanI("Can");
                                        }
                                    }     // si salen todas filas a 0
                                }
                            }
                        }
                    } else {  //NO TIENE COMERCIALES
                        //CALCULO CANTIDAD TOTAL Y PONGO OJO

                        fxCanA("Und");  //Activo Unidades

                        // When only consumption units exist, they are read only while
                        // recalculating, and etCan is rewritten only outside scale mode, so a
                        // scale reading in etCan survives.
                        dCsm = 0;
                        if (isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                            if (lCalcula) {
                                dCsm = StringTofloat(etUnd.getText().toString().trim());
                            }
                        }
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula && !plPeso) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                        } // si salen todas filas a 0
                    }
                }
            }
            // When pdTamC differs from 1 and there is a quantity, lblCan shows the converted
            // amount with the short measure name. For example, pdTamC 0.5 and a quantity of 8 give
            // "4.00 Kgms" at two decimals. Otherwise the label is cleared.
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
            if (pdTamC != 1 && dCan != 0) {
                float dCanuC = pdTamC * dCan;
                cTxt = fFormataVer(dCanuC, piDeciCan).trim() + " " + fxLabCan(oArticulo.getMed().trim(), true);
            }
            lblCan.setText(cTxt);
            fxDiCan();

            // Snapshots are refreshed after every cascade, so the next leave or ValidaLinea
            // compares against the values just written, not the ones typed earlier.
            pcYaAlm = etAlm.getText().toString();
            pcYaBas = etBas.getText().toString();
            pcYaLog = etLog.getText().toString();
            pcYaCom = etCom.getText().toString();
            pcYaUnd = etUnd.getText().toString();
            pcYaCan = etCan.getText().toString();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "fxCan() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enables and makes focusable the field named by its short code ("Bas", "Log", "Com", "Und",
     * "Can"). Any other name does nothing. Storage has no code here, so it is never toggled by
     * this method.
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
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Disables the named field, and only touches it when it is currently enabled. The focus
     * handlers react to enabled state, so this choice controls which listeners are active.
     */
    private void fxCanI(String cCelda) {
        try {
            if (cCelda.trim().equals("Bas")) if (etBas.isEnabled()) {
                etBas.setEnabled(false);
                etBas.setFocusableInTouchMode(false);
                etBas.setFocusable(false);
            }
            if (cCelda.trim().equals("Log")) if (etLog.isEnabled()) {
                etLog.setEnabled(false);
                etLog.setFocusableInTouchMode(false);
                etLog.setFocusable(false);
            }
            if (cCelda.trim().equals("Com")) if (etCom.isEnabled()) {
                etCom.setEnabled(false);
                etCom.setFocusableInTouchMode(false);
                etCom.setFocusable(false);
            }
            if (cCelda.trim().equals("Und")) if (etUnd.isEnabled()) {
                etUnd.setEnabled(false);
                etUnd.setFocusableInTouchMode(false);
                etUnd.setFocusable(false);
            }
            if (cCelda.trim().equals("Can")) if (etCan.isEnabled()) {
                etCan.setEnabled(false);
                etCan.setFocusableInTouchMode(false);
                etCan.setFocusable(false);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the gross total and the current reading, then recomputes tare and net to match. For a
     * traceable article it also calls gestorONE.Acerado() and empties the lote, before returning
     * focus to the reading field.
     */
    private void ResetPESO() {
        etCanTot.setText(fFormataVer(0.0f, piDeciCan));
        etCan.setText(fFormataVer(0.0f, piDeciCan));
        fxTar(true);

        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
            gestorONE.Acerado();
            etLote.setText("");
        }

        etCan.requestFocus();

    }

    /**
     * Returns the display name of a packing level (3 storage through 7 consumption, 8 quantity).
     * The article's grouping code is used when it is non-zero, otherwise the general one. For
     * example, article code 0 with a general code of 12 queries group 12. The name is read from
     * Agrupaciones, the last matching row wins, and no match keeps the default short name.
     */
    private String NombreAgru(int iCampo) {
        int iCodAgru = 0;
        String cQuery, cNom = "";

        if (iCampo == 3) {
            cNom = "Und.Alm";
            if (oArticulo.getAgAlm() != 0 || (oGeneral.getAgAlm() != 0)) {
                iCodAgru = oArticulo.getAgAlm();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgAlm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr = db.rawQuery(cQuery, null);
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
            if (oArticulo.getAgBas() != 0 || (oGeneral.getAgBas() != 0)) {
                iCodAgru = oArticulo.getAgBas();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgBas();

                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }

        if (iCampo == 5) { //HAY UNIDADES LOGISTICAS
            cNom = "Und.Log";
            if (oArticulo.getAgLog() != 0 || (oGeneral.getAgLog() != 0)) {
                iCodAgru = oArticulo.getAgLog();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgLog();

                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }

        if (iCampo == 6) { // HAY UNIDADES COMERCIALES
            cNom = "Und.Com";
            if (oArticulo.getAgCom() != 0 || (oGeneral.getAgCom() != 0)) {
                iCodAgru = oArticulo.getAgCom();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgCom();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr = db.rawQuery(cQuery, null);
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
            if (oArticulo.getAgCsm() != 0 || (oGeneral.getAgCsm() != 0)) {
                iCodAgru = oArticulo.getAgCsm();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgCsm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }

        // Quantity is labelled with the long measure name for type "2" articles, and "Cantidad"
        // otherwise.
        if (iCampo == 8) { //Cantidad
            cNom = "Cantidad";    // KGMS
            if (oArticulo.getTipArt().trim().equals("2")) { //ES REAL
                cNom = fxLabCan(oArticulo.getMed(), false); //KILOS
            }
        }
        return cNom;
    }

    /**
     * Returns the quantity the line stands for. In scale mode that is the net weight when tare is
     * shown, otherwise the gross total; outside scale mode it is etCan. Non-numeric text counts as
     * 0. CampoMal uses it for the tolerance and range checks, and DialogoTRZ gets it as the line
     * total.
     */
    private float fxDiCan() {

        float ldCC;

        if (plPeso) {
            if (etTara.getVisibility() == View.VISIBLE) {
                if (isNumerico(etNeto.getText().toString().trim(), piDeciCan)) {
                    ldCC = StringTofloat(etNeto.getText().toString().trim());
                } else {
                    ldCC = 0;
                }
            } else {
                if (isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                    ldCC = StringTofloat(etCanTot.getText().toString().trim());
                } else {
                    ldCC = 0;
                }
            }
        } else {
            if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                ldCC = StringTofloat(etCan.getText().toString().trim());
            } else {
                ldCC = 0;
            }
        }
        return ldCC;
    }

    /**
     * Derives the size ratios. pdTamU is the article's summed size, or 1 when that is not
     * positive. The multiplier is used only when non-zero and the type is not "2", and pdTamC =
     * pdTamU / multiplier, falling back to 1 when not positive. For example, a size of 2 with a
     * multiplier of 4 gives 0.5. Type "2" articles get 1 for both.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        float dMulT, dCmoC;
        pdTamU = dSumTam;

        if (dSumTam <= 0) pdTamU = 1;
        if (dMulti != 0 && !cTipoArt.trim().equals("2")) { //Si no es tipo articulo peso al corte
            dMulT = dMulti;
        } else {
            dMulT = 1;
        }

        dCmoC = dCsm / dMulT;
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0) pdTamC = 1;
        if (cTipoArt.trim().equals("2")) {//Si articulo peso al corte
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    /**
     * Maps a numeric measure code to its label, short or long. For example, "1" gives "Kgms" and
     * "7" gives "Docs" or "Docenas". Non-numeric text, 0 or any code above 11 falls back to units.
     */
    private String fxLabCan(String cMedida, boolean lResum) {
        int iUniMed = 0;
        String lcLab;

        if (isNumerico(cMedida, 0)) {
            iUniMed = Integer.parseInt(cMedida.trim());
        }

        if (lResum) {
            switch (iUniMed) {
                case 1:
                    lcLab = "Kgms";  //KILOS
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
                    lcLab = "Unds"; //CASE0
                    break;
            }
        } else {
            switch (iUniMed) {
                case 1:
                    lcLab = "Kgms";  //KILOS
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
                    lcLab = "Unidades"; //CASE0
                    break;
            }
        }
        return lcLab;
    }

    /**
     * Decides whether leaving a field may finish the line by itself. It returns true only when the
     * ninth character of pcUsuFUN is not "1", traceability is active, the article requires it, and
     * the lote is already filled. In every other case the user must press OK.
     */
    private boolean SiFinLinea() {

        boolean lFinLinea = true;

        if (pcUsuFUN.substring(8, 9).trim().equals("1")) {
            lFinLinea = false; // agilizar teclas no alternativas terminan linea
        } else {
            if (!pcTipoTRZ.trim().equals("0")) { //HAY TRAZABILIDAD
                if (oArticulo.getTrz().trim().equals("1")) { //PIDE TRAZABILIDAD
                    if (etLote.getText().toString().trim().equals("")) { //NO TIENE EL LOTE CARGADO
                        lFinLinea = false;
                    }
                }
            } else {  // no hay trz
                lFinLinea = false;
            }
        }
        return lFinLinea;
    }

    /**
     * Fills the header with the description and with "(code/presentation) summary". The
     * presentation is padded to three digits, so 7 becomes "007". It then fills the stock-on-hand
     * and already-counted panels.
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
        if (plHayImg) {
            btnImg.setVisibility(View.VISIBLE);
        }

        ExiArticulo(cArti, iPress, cTipArt);
        YaCargado(cArti, iPress, cTipArt);
    }


    /**
     * Shows stock on hand as the sum of the two store rows read with "0" and "1". A missing row
     * adds nothing. For articles not of type "2", the quantity is split into whole groups and a
     * remainder using the divisor chosen by pcAgruDef. Any other pcAgruDef value, or a zero
     * factor, leaves both at 0.
     */
    private void ExiArticulo(String cArti, int iPress, String cTipo) {

        boolean lNeg;
        float dCanAlma = 0, dUndAlma = 0, dDivi = 0, dAgru, dResto;

        if (leeAlmacen(cArti, iPress, "0")) {
            dCanAlma = oAlmacen.getdCan(); //KILOS
            dUndAlma = oAlmacen.getdUnd();
        }

        if (leeAlmacen(cArti, iPress, "1")) {
            dCanAlma += oAlmacen.getdCan();
            dUndAlma += oAlmacen.getdUnd();
        }

        lNeg = false;
        etCanExi.setText(fFormataVer(dCanAlma, piDeciCan));     //EN PESO ES FORMATO KILOS

        // Type "2" articles show the stored unit count instead of a group split, and have no
        // remainder field.
        if (cTipo.trim().equals("2")) {    // sI ARTICULO TIPO PESO AL CORTE
            etRestoExi.setVisibility(View.GONE);
            etAgruExi.setText(fFormataVer(dUndAlma, 0));
        } else {
            if (pcAgruDef.trim().equals("0")) dDivi = oArticulo.getMult();
            if (pcAgruDef.trim().equals("1")) dDivi = oArticulo.getMult() * oArticulo.getUndCom();
            if (pcAgruDef.trim().equals("2"))
                dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();
            if (pcAgruDef.trim().equals("3"))
                dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog() * oArticulo.getUndAlm();

            if (dDivi != 0) {
                // The sign is removed before truncating and restored afterwards, so negative stock
                // splits the same way as positive. For example, -25 with a divisor of 12 gives -2
                // groups and -1 remaining.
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
            } else {
                dAgru = 0;
                dResto = 0;
            }
            etAgruExi.setText(fFormataVer(dAgru, 0));
            etRestoExi.setVisibility(View.VISIBLE);
            etRestoExi.setText(fFormataVer(dResto, 0));
        }
    }


    /**
     * Shows the already-counted totals from pdSumCan and pdSumUnd, split into groups and remainder
     * exactly as ExiArticulo does for stock. The panel and the "Contado" button are hidden when
     * both totals are zero.
     */
    private void YaCargado(String cArti, int iPress, String cTipo) {

        boolean lNeg = false;
        float dCan, dUnd, dDivi = 0, dAgru, dResto;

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

            if (cTipo.trim().equals("2")) {   //EL ME PASA DUND

                etRestoRR.setVisibility(View.GONE);
                etAgruRR.setText(fFormataVer(dUnd, 0));
            } else {
                if (pcAgruDef.trim().equals("0")) dDivi = oArticulo.getMult();
                if (pcAgruDef.trim().equals("1")) dDivi = oArticulo.getMult() * oArticulo.getUndCom();
                if (pcAgruDef.trim().equals("2"))
                    dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();
                if (pcAgruDef.trim().equals("3"))
                    dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog() * oArticulo.getUndAlm();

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

                } else {
                    dAgru = 0;
                    dResto = 0;
                }
                etAgruRR.setText(fFormataVer(dAgru, 0));
                etRestoRR.setVisibility(View.VISIBLE);
                etRestoRR.setText(fFormataVer(dResto, 0));
            }
        }
    }

    /**
     * Recomputes tare and net. For each level with a container code, the container count is the
     * level's count divided by the capacity per container, rounded up, with a capacity of 0
     * treated as 1. For example, 7 packs at 3 per container need 3 containers, and a container
     * tare of 0.2 adds 0.6. Weight-based containers are then counted by fxEnvaPeso on the weight
     * left over. Finally net = gross − tare.
     */
    private void fxTar(boolean lModNumEnva) {

        boolean lTact;
        float dVal, dPesoTara, dPestar, dCanTot, dPesoNeto;
        int iCajas, iNumEnva = 0;

        dPesoTara = 0;
        lTact = true;


        // The tare counts as user-editable only when its field is both focusable and shown. That
        // decides whether computed container weights replace it.
        if (!etTara.isFocusable() || etTara.getVisibility() == View.GONE) {
            lTact = false;  //No editable
        }

        if (!oArticulo.getEAlm().trim().equals("")) {
            if (isNumerico(etAlm.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etAlm.getText().toString().trim());
            } else {
                iCajas = 0;
            }
            if (iCajas != 0) {
                dVal = oArticulo.getCanEAlm();
                if (dVal == 0) dVal = 1;
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else {
                    if (iCajas % dVal == 0) {
                        iNumEnva = (int) (iCajas / dVal);
                    } else {
                        iNumEnva = (int) (iCajas / dVal) + 1;
                    }
                }
                if (iNumEnva != 0) {
                    // Computed container tare is added when the tare field is not editable, or
                    // when the caller passes lModNumEnva true to force a recount. Otherwise a tare
                    // the user typed is left to stand.
                    if ((!lTact) || (lTact && lModNumEnva)) {
                        dPesoTara = dPesoTara + Redondea(oArticulo.getEnvAlmTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }

        if (!oArticulo.getEBas().trim().equals("")) {
            if (isNumerico(etBas.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etBas.getText().toString().trim());
            } else {
                iCajas = 0;
            }
            if (iCajas != 0) {
                dVal = oArticulo.getCanEBas();
                if (dVal == 0) dVal = 1;
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else {
                    if (iCajas % dVal == 0) {
                        iNumEnva = (int) (iCajas / dVal);
                    } else {
                        iNumEnva = (int) (iCajas / dVal) + 1;
                    }
                }
                if (iNumEnva != 0) {
                    if ((!lTact) || (lTact && lModNumEnva)) {
                        dPesoTara = dPesoTara + Redondea(oArticulo.getEnvBasTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }

        if (!oArticulo.getELog().trim().equals("")) {
            if (isNumerico(etLog.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etLog.getText().toString().trim());
            } else {
                iCajas = 0;
            }
            if (iCajas != 0) {
                dVal = oArticulo.getCanELog();
                if (dVal == 0) dVal = 1;
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else {
                    if (iCajas % dVal == 0) {
                        iNumEnva = (int) (iCajas / dVal);
                    } else {
                        iNumEnva = (int) (iCajas / dVal) + 1;
                    }
                }
                if (iNumEnva != 0) {
                    if ((!lTact) || (lTact && lModNumEnva)) {
                        dPesoTara = dPesoTara + Redondea(oArticulo.getEnvLogTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }

        if (!oArticulo.getECom().trim().equals("")) {
            if (isNumerico(etCom.getText().toString().trim(), 0)) {
                iCajas = Integer.parseInt(etCom.getText().toString().trim());
            } else {
                iCajas = 0;
            }
            if (iCajas != 0) {
                dVal = oArticulo.getCanECom();
                if (dVal == 0) dVal = 1;
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else {
                    if (iCajas % dVal == 0) {
                        iNumEnva = (int) (iCajas / dVal);
                    } else {
                        iNumEnva = (int) (iCajas / dVal) + 1;
                    }
                }
                if (iNumEnva != 0) {
                    if ((!lTact) || (lTact && lModNumEnva)) {
                        dPesoTara = dPesoTara + Redondea(oArticulo.getEnvComTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }

        // Consumption units are read as whole numbers in scale mode. Outside it, decimals are
        // truncated. For example, 7.9 units count as 7.
        if (!oArticulo.getECsm().trim().equals("")) {
            if (plPeso) {
                if (isNumerico(etUnd.getText().toString().trim(), 0)) {
                    iCajas = Integer.parseInt(etUnd.getText().toString().trim());
                } else {
                    iCajas = 0;
                }
            } else {
                if (isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                    iCajas = (int) StringTofloat(etUnd.getText().toString().trim());
                } else {
                    iCajas = 0;
                }
            }
            if (iCajas != 0) {
                dVal = oArticulo.getCanECSm();
                if (dVal == 0) dVal = 1;
                if (dVal == 1) {
                    iNumEnva = iCajas;
                } else {
                    if (iCajas % dVal == 0) {
                        iNumEnva = (int) (iCajas / dVal);
                    } else {
                        iNumEnva = (int) (iCajas / dVal) + 1;
                    }
                }
                if (iNumEnva != 0) {
                    if ((!lTact) || (lTact && lModNumEnva)) {
                        dPesoTara = dPesoTara + Redondea(oArticulo.getEnvCsmTar() * iNumEnva, piDeciCan);
                    }
                } else {
                    if (isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }

        if (!oArticulo.getEPes().trim().equals("")) {
            if (isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                dCanTot = StringTofloat(etCanTot.getText().toString().trim());
            } else {
                dCanTot = 0;
            }

            // Weight-based containers are counted on the gross weight minus the tare already
            // found. A positive count in piResultado adds their tare, unless a typed tare must
            // stand, in which case the typed value is used.
            piResultado = 0;
            dPestar = fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(), dCanTot - dPesoTara, iNumEnva);
            if (piResultado != 0) {
                if ((!lTact) || (lTact && lModNumEnva)) {
                    dPesoTara = dPesoTara + dPestar;
                } else {
                    if (isNumerico(etTara.getText().toString().trim(), 0)) {
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        dPesoTara = 0;
                    }
                }
            }
        }
        //Si usuario toco todo Tara se queda como esta

        if (isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
            dCanTot = StringTofloat(etCanTot.getText().toString().trim());
        } else {
            dCanTot = 0;
        }

        // Net can be negative when the tare exceeds the gross total; no clamp is applied here.
        dPesoNeto = dCanTot - dPesoTara;

        etTara.setText(fFormataVer(dPesoTara, piDeciCan));
        etNeto.setText(fFormataVer(dPesoNeto, piDeciCan));
    }

    /**
     * Returns the tare of weight-packed containers and leaves the container count in piResultado.
     * Type "B" counts how many full containers (tare plus capacity) the gross weight needs. For
     * example, tare 0.5, capacity 5 and gross 12 need 3 containers, giving a tare of 1.5. Type "N"
     * divides net weight by capacity and rounds away from zero. Any other type returns 0 with the
     * passed count.
     */
    private float fxEnvaPeso(String cxPes, float dxTar1Env, float dxCan1Env, float dxPeso, int ixNumEnv) {
        float dxPesoAhora, dxTara = 0;

        if (cxPes.trim().equals("B")) {   //TIPO TARA BRUTO
            dxTara = 0;
            ixNumEnv = 0;
            // A zero or negative weight yields no containers and no tare.
            if (dxPeso > 0) {
                ixNumEnv = 1;
                if (dxPeso >= dxTar1Env) {
                    dxPesoAhora = dxTar1Env + dxCan1Env;
                    // The loop stops once the filled containers reach the weight. The sum test
                    // stops it from running forever when tare and capacity are both zero.
                    while (dxPesoAhora < dxPeso && dxTar1Env + dxCan1Env > 0) {
                        ixNumEnv = ixNumEnv + 1;
                        dxPesoAhora = (dxTar1Env + dxCan1Env) * ixNumEnv;
                    }
                    dxTara = ixNumEnv * dxTar1Env;  //TARA TIPO BRUTO
                } else {
                    // A weight below a single container's tare gives a tare equal to the weight,
                    // so the net comes out as zero.
                    dxTara = dxPeso; //evitar netos negativos
                }
            }
        }
        if (cxPes.trim().equals("N")) //TIPO TARA NETO
            if (dxCan1Env > 0) {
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
        piResultado = ixNumEnv;
        return dxTara;
    }

    /**
     * Returns "0" when the line is acceptable, or an error code that ValidaLinea turns into a
     * message. Format checks run in sequence and the last failing one wins; for example, a bad
     * storage value and a bad commercial value give "7". Then come the scale tolerance check, the
     * ±999999.99 range check and, for traceable articles, TesteaTRZ.
     */
    private String CampoMal() {

        String cCampoMal = "0";
        String cObliTRZ, cQuery;
        int iUnd = 0;
        float ldCan = 0;

        if (!isNumerico(etAlm.getText().toString().trim(), 0)) {
            cCampoMal = "4";
        }
        if (!isNumerico(etBas.getText().toString().trim(), 0)) {
            cCampoMal = "5";
        }
        if (!isNumerico(etLog.getText().toString().trim(), 0)) {
            cCampoMal = "6";
        }
        if (!isNumerico(etCom.getText().toString().trim(), 0)) {
            cCampoMal = "7";
        }
        if (plPeso) { //SI ES BASCULA
            if (!isNumerico(etUnd.getText().toString().trim(), 0)) {
                cCampoMal = "3";
            } else {
                // Scale units are whole numbers, and they are passed on to the traceability check.
                iUnd = StringToInteger(etUnd.getText().toString().trim());
            }
        } else { //NO PORQUE SOLO PODRA METER U.CONSUMO
            if (!isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                cCampoMal = "3";
            }
            // Outside scale mode, units are not handed to the traceability check; only the
            // quantity is.
            iUnd = 0;
        }

        if (!isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
            cCampoMal = "9";
        }

        if (cCampoMal.equals("0")) {     //todavia no hay nada malo
            if (plPeso) {   //TODO BIEN Y TENGO BASCULA
                if (oArticulo.getGEsUnd().trim().equals("1")) { //SI PEDIS BUPLOS
                    if (isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                        iUnd = StringToInteger(etUnd.getText().toString().trim());
                    }
                }

                // Tolerance applies in scale mode when units are tracked and a tolerance
                // percentage is set. The expected weight is units × approximate weight, plus or
                // minus that percentage rounded to two decimals. For example, 4 units of 2.5 with
                // a 5 % tolerance allow 9.50 to 10.50. A weight of 11 asks the user, and answering
                // no returns "13".
                if (oArticulo.getGEsUnd().trim().equals("1") && (oArticulo.getTol() != 0)) {

                    float ldPeso = fxDiCan();
                    if (oArticulo.getPesAprox() != 0 && iUnd != 0 && ldPeso != 0) {

                        float ldPesoPrin = iUnd * oArticulo.getPesAprox();
                        float ldPesoTotMax = ldPesoPrin + (Redondea((oArticulo.getTol() * ldPesoPrin / 100), 2));
                        float ldPesoTotMin = ldPesoPrin - (Redondea((oArticulo.getTol() * ldPesoPrin / 100), 2));

                        if (ldPeso > ldPesoTotMax || ldPeso < ldPesoTotMin) {
                            // AvisoYN blocks until the user answers, so plResul already holds the
                            // choice when it is tested on the next line.
                            AvisoYN("Cantidad fuera de tolerancia." + "Max." + fFormataVer(ldPesoTotMax, 2), "(Min." + fFormataVer(ldPesoTotMin, 2) + ")         ¿Desea continuar?", getActivity());
                            if (plResul) {
                                cCampoMal = "0";
                            } else {
                                cCampoMal = "13";
                            }
                        }
                    } //SI EL PESO APROXIMADO ES DISTINTO A 0
                }
            }
        }


        if (cCampoMal.equals("0")) { //NO HAY ERROR
            if (plPeso) {                       //bascula
                ldCan = fxDiCan(); //Kgrs Limit
                if (ldCan < -999999.99 || ldCan > 999999.99) {
                    cCampoMal = "9";
                }
            } else {                     //albaran
                if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    ldCan = StringTofloat(etCan.getText().toString().trim());
                    if (ldCan < -999999.99 || ldCan > 999999.99) {
                        cCampoMal = "9";
                    }
                } else {
                    cCampoMal = "9";
                }
            }
        }

        if (cCampoMal.equals("0") && !pcTipoTRZ.trim().equals("0")) { //HAY TRAZABILIDAD Y NO HAY NINGUNO MAL
            if (oArticulo.getTrz().trim().equals("1")) { //ESTA EL ARTICULOS
                // The general traceability obligations are the default. A matching ArtiTRZ row for
                // this article and presentation replaces them with its fourth column, and the last
                // such row wins.
                cObliTRZ = oGeneral.getTrzObli();

                cQuery = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + oArticulo.getPrese();
                Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(oArticulo.getCodigo())});
                if (rdr.moveToFirst()) {
                    do {
                        cObliTRZ = rdr.getString(3);            //Bloqueos Obligatorios
                    } while (rdr.moveToNext());
                }
                rdr.close();

                cCampoMal = TesteaTRZ(ldCan, iUnd, cObliTRZ);
            }
        }
        return cCampoMal;
    }

    /**
     * Checks the traceability rows in TmpONE against the line. If the table is empty and a lote
     * was typed, one row with the line totals and agrupation 'U' is inserted first. Then the
     * quantity and units are summed over every row, and each row's required columns are checked
     * against the five flag characters of cObliTRZ, which must be at least five long. It returns
     * "0", or a code from "16" to "21".
     */
    private String TesteaTRZ(float dCanTOT, int iUndTOT, String cObliTRZ) {
        String cRes = "0", cQuery;
        int iLinRecogidas = 0, iUnd = 0, iUndSUM = 0;
        float dCanSUM = 0, dCAN = 0;
        int iUltimoID;

        //cObliTRZ 01011  UNO de cada
        if (gestorONE.Vacio() && !etLote.getText().toString().trim().equals("")) {
            iUltimoID = gestorONE.siguienteID();

            // Presentation is padded to three digits. The quantity is formatted with the default
            // locale, and any decimal comma is turned into a dot so SQLite reads a number. The
            // article code and the lote, passed through LoteBD with a width of 20, go in as bound
            // arguments.
            cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES ("
                    + String.format(Locale.getDefault(), "%d", iUltimoID) + ",?,"
                    + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ",'',?,'','','','','','',"
                    + String.format(Locale.getDefault(), "%f", dCanTOT).replace(",", ".") + ","
                    + String.format(Locale.getDefault(), "%d", iUndTOT) + ","
                    + String.format(Locale.getDefault(), "%d", 0) + ",'U')";
            db.execSQL(cQuery, new Object[]{oArticulo.getCodigo(), LoteBD(etLote.getText().toString(), 20)});
            oTmpONE = gestorONE.leeInd(iUltimoID);
        }

        cQuery = "SELECT * FROM TmpONE";
        Cursor rdr = db.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                iLinRecogidas = iLinRecogidas + 1;
                dCAN = rdr.getFloat(11);
                iUnd = rdr.getInt(12);

                dCanSUM += dCAN;
                iUndSUM += iUnd;

                // Each flag character marks one required column: lote first, then the four date
                // columns, which ValidaLinea reports as expiry, consumption, packing and
                // manufacture dates. A later failing column overwrites an earlier code, so the
                // last one found is reported.
                if (cObliTRZ.substring(0, 1).trim().equals("1") && rdr.getString(4).trim().equals("")) {
                    cRes = "16";
                }
                if (cObliTRZ.substring(1, 2).trim().equals("1") && rdr.getString(5).trim().equals("")) {
                    cRes = "17";
                }
                if (cObliTRZ.substring(2, 3).trim().equals("1") && rdr.getString(6).trim().equals("")) {
                    cRes = "18";
                }
                if (cObliTRZ.substring(3, 4).trim().equals("1") && rdr.getString(7).trim().equals("")) {
                    cRes = "19";
                }
                if (cObliTRZ.substring(4, 5).trim().equals("1") && rdr.getString(8).trim().equals("")) {
                    cRes = "20";
                }
            } while (rdr.moveToNext());
        }
        rdr.close();

        if (cRes.trim().equals("0")) {
            //SI EL GRID VIENE DE UN CAMBIO UND BUPLOS
            if (iLinRecogidas == 1 && !(dCanTOT == dCanSUM)) {   //no coincide
                oTmpONE = gestorONE.leeInd(1);
                if (oTmpONE != null) {
                    gestorONE.RegrabaCAN(1, dCanTOT);
                    gestorONE.RegrabaUND(1, iUndTOT);
                    oTmpONE = gestorONE.leeInd(1);
                    dCanSUM = dCanTOT;
                }
            }
            // The summed rows must match the line total when both are rounded to piDeciCan decimals.
            if (Redondea(dCanTOT, piDeciCan) != Redondea(dCanSUM, piDeciCan)) {
                cRes = "21";
            }
        }
        return cRes;
    }

    /**
     * Final check before saving. If any packing field, the units or the quantity differs from its
     * snapshot, the pending edit is applied first: the units path when focus is on units, the
     * reading path when focus is on etCan or etCan was edited, and a full cascade otherwise.
     * CampoMal then decides. Each error code shows a message and moves focus, while "0" saves
     * through ValidalineaI.
     */
    private void ValidaLinea() {

        String cCampoMal;

        if (!etAlm.getText().toString().equals(pcYaAlm) || !etBas.getText().toString().equals(pcYaBas)
                || !etLog.getText().toString().equals(pcYaLog) || !etUnd.getText().toString().equals(pcYaUnd)
                || !etCan.getText().toString().equals(pcYaCan)) {

            if (piFoco == 7) {    //SI FOCO ESTA EN UNIDADES CONSUMO
                PulsaENTERUnd();
                fxCan(false);
            } else {
                // plNuevaCan lets a reading typed into etCan be added even after focus moved away
                // without Enter. It is cleared right after, so the same reading is not added
                // twice.
                if (piFoco == 8 || plNuevaCan) {    //FOCO ESTA EN CANTIDAD
                    PulsaENTERCan();
                    fxCan(false);
                } else {
                    fxCan(true);
                }
            }
        }
        plNuevaCan = false;

        cCampoMal = CampoMal();

        // Aviso does not block, so the focus requested after it applies at once. The message's
        // accept button then refocuses the field recorded in piFoco.
        if (cCampoMal.trim().equals("3")) {  //VOY A LEER UNIDADES Y DA ERROR
            //Unidades consumo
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

        if (cCampoMal.trim().equals("9")) {
            Aviso("Error cantidad");
            EnviaOjo();
        }

        if (cCampoMal.trim().equals("12")) {
        }

        // Code "13" means the user declined an out-of-tolerance weight, so only focus is reset,
        // with no extra message.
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

        if (cCampoMal.trim().equals("0")) {
            ValidalineaI();
        }
    }

    /**
     * Builds the Inventa record and hands it to mListener. In scale mode, units come from etUnd
     * and the quantity is the net weight or the gross total; otherwise the quantity is etCan and
     * units stay 0. An existing INVENTA row for the same article and presentation is updated, and
     * the last match wins. Any exception shows a toast and keeps the dialog open.
     */
    private void ValidalineaI() {

        int iUnd = 0;
        float dCan = 0;

        String cQuery;
        int iID = 0;
        float dCsm = 0;
        float dEnvAlm = 0, dEnvBas = 0, dEnvLog = 0, dEnvCom = 0, dEnvPes = 0, dEnvCsm = 0;


        try {
            if (plPeso) {
                if (etUnd.getVisibility() == View.VISIBLE) {
                    if (isNumerico(etUnd.getText().toString().trim(), 0)) {
                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                    }
                }
            } else {
                if (etUnd.getVisibility() == View.VISIBLE) {
                    if (isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                        dCan = StringTofloat(etUnd.getText().toString().trim());
                    }
                }
            }

            if (etAlm.getVisibility() == View.VISIBLE) {
                if (isNumerico(etAlm.getText().toString().trim(), 0)) {
                    dCan = StringTofloat(etAlm.getText().toString().trim());
                }
            }
            if (etBas.getVisibility() == View.VISIBLE) {
                if (isNumerico(etBas.getText().toString().trim(), 0)) {
                    dCan = StringTofloat(etBas.getText().toString().trim());
                }
            }
            if (etLog.getVisibility() == View.VISIBLE) {
                if (isNumerico(etLog.getText().toString().trim(), 0)) {
                    dCan = StringTofloat(etLog.getText().toString().trim());
                }
            }
            if (etCom.getVisibility() == View.VISIBLE) {
                if (isNumerico(etCom.getText().toString().trim(), 0)) {
                    dCan = StringTofloat(etCom.getText().toString().trim());
                }
            }

            dCan = 0;
            if (plPeso) {
                if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etCan.getText().toString().trim());
                }

                // With tare hidden, the stored quantity is the gross total; with tare shown, it is
                // the net weight.
                if (etTara.getVisibility() == View.GONE) {
                    if (isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                        dCan = StringTofloat(etCanTot.getText().toString().trim());
                    }
                } else {
                    if (isNumerico(etNeto.getText().toString().trim(), piDeciCan)) {
                        dCan = StringTofloat(etNeto.getText().toString().trim());
                    }
                    if (isNumerico(etTara.getText().toString().trim(), piDeciCan)) {
                        dCsm = StringTofloat(etTara.getText().toString().trim());
                    }
                }
            } else {
                if (isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etCan.getText().toString().trim());
                } else {
                    dCan = 0;
                }
            }

            if (!oGeneral.getEnvases().trim().equals("0")) {
                if (pcParTrasEnv.trim().equals("0")) {
                }
            }
            dEnvAlm = oArticulo.getCanEAlm(); //Canitdad en EV
            dEnvBas = oArticulo.getCanEBas(); //Canitdad en EB
            dEnvLog = oArticulo.getCanELog(); //Canitdad en EL
            dEnvCom = oArticulo.getCanECom(); //Canitdad en EC
            dEnvCsm = oArticulo.getCanECSm(); //Canitdad en ERS
            dEnvPes = oArticulo.getCanEPes(); //Canitdad en RST

            boolean lExiste = false;

            float dYaUnd = 0, dYaCan = 0;
            // The article code is bound as an argument, while the presentation is concatenated
            // into the SQL as an integer.
            cQuery = "SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = " + oArticulo.getPrese();
            Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(oArticulo.getCodigo())});
            if (rdr.moveToFirst()) {
                do {
                    lExiste = true;
                    iID = rdr.getInt(0);
                    dYaUnd = rdr.getFloat(3);
                    dYaCan = rdr.getFloat(4);
                } while (rdr.moveToNext());
            }
            rdr.close();

            // For an existing row, plModifica replaces the stored values. Otherwise they are
            // added: for example, 10 already counted plus 5 now stores 15. The row's ID is sent
            // with "ReGrabar".
            if (lExiste) {
                //actualizar
                oInventa.set_id(iID);
                oInventa.setcCodigo(oArticulo.getCodigo());
                oInventa.setiPrese(oArticulo.getPrese());

                if (plModifica) {
                    oInventa.setdUnd(iUnd); //Ajustar Unidades
                    oInventa.setdCan(dCan); //Ajustar Cantidad
                } else {
                    oInventa.setdUnd(iUnd + dYaUnd);
                    oInventa.setdCan(dYaCan + dCan);
                }
                oInventa.setcFecha(getFechaActual());
                mListener.setOnSubmitListener("ReGrabar", oInventa, iID, plModifica);
            } else {
                //nuevo
                oInventa.set_id(gestorINVENTA.siguienteID());
                oInventa.setcCodigo(oArticulo.getCodigo());
                oInventa.setiPrese(oArticulo.getPrese());
                oInventa.setdUnd(iUnd);
                oInventa.setdCan(dCan);
                oInventa.setcFecha(getFechaActual());

                mListener.setOnSubmitListener("Grabar", oInventa, iID, false);
            }
            // The dialog closes only after the listener has been called, so the caller receives
            // the record while this fragment still exists.
            dismiss();

        } catch (Exception e) {
            Toast toast = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }   //Grabo LINEA

    /**
     * Receives the result of DialogoTRZ. For "Cancelar", the lote is restored from the last TmpONE
     * row and locked when non-empty. piFoco is set to 33 so EnviaFocoNext wraps past 10 and starts
     * its search at the storage field. "Completado" validates the line, and "Grabar" changes
     * nothing. The child dialog is dismissed on every path.
     */
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE) {

        String cLote = "";
        String cQuery;

        if (arg.trim().equals("Grabar")) {

        } else {

            if (arg.trim().equals("Cancelar")) {
                cQuery = "SELECT * FROM TmpONE";
                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cLote = rdr.getString(4); // CLote antiguo
                    } while (rdr.moveToNext());
                }
                rdr.close();
                etLote.setText(cLote);
                if (!cLote.trim().equals("")) {
                    etLote.setEnabled(false);
                } else {
                    etLote.setEnabled(true);
                }
                piFoco = 33;
                EnviaFocoNext();
            } else {
                if (arg.trim().equals("Completado")) {
                    ValidaLinea();
                }
            }
        }
        TRZDialogo.dismiss();
    }

    /**
     * Opens the traceability dialog for the current article. The line total comes from fxDiCan,
     * and the unit total from etUnd only when units are tracked separately, so the child can check
     * its rows against them. It cannot be cancelled by touch and reports back through
     * setOnSubmitListener.
     */
    private void DialogoTRZ() {

        TRZDialogo = new DialogoTRZ();
        TRZDialogo.mListener = InvEntDialogFragment.this;  //Asigna el Interface
        TRZDialogo.setCancelable(false);
        TRZDialogo.pcArticulo = oArticulo.getCodigo();
        TRZDialogo.piPress = oArticulo.getPrese();
        TRZDialogo.db = db;  //BBDD
        TRZDialogo.piDeciCan = piDeciCan;
        TRZDialogo.pcGenTRZObli = oGeneral.getTrzObli(); // Obligatorios de trz en parametros
        TRZDialogo.pcGenTRZPide = oGeneral.getTrzPedi();
        TRZDialogo.pcGenFUN = oGeneral.getFun();
        TRZDialogo.oTmpONE = oTmpONE;
        TRZDialogo.oGeneral = oGeneral;
        TRZDialogo.pdCANTOT = fxDiCan();
        TRZDialogo.pcLoteAnt = "0";

        if (oArticulo.getGEsUnd().trim().equals("1")) {
            if (isNumerico(etUnd.getText().toString().trim(), 0)) {
                TRZDialogo.pdUNDTOT = StringTofloat(etUnd.getText().toString().trim());
            }
        }

        TRZDialogo.pcUsuVAR = pcUsuVAR; //Modif Campos
        TRZDialogo.show(getFragmentManager(), "");
    }


    /**
     * Places the initial focus. For type "2" articles with plBarras, focus goes to etCan,
     * prefilled with a non-zero preloaded row quantity. For other articles with plBarras, the
     * level named by pcAgruBarras is set to 1 when visible and cascaded; for example, "C" with 6
     * units per pack fills etCom 1 and etUnd 6. With nothing chosen, focus goes to the first
     * visible, enabled field from storage down.
     */
    private void EnviaOjo() {
        boolean lYaFoco = false;
        int iFoco = 0;

        if (oArticulo.getTipArt().trim().equals("2")) {
            if (plBarras) {
                if (oTmpONE != null) {
                    if (oTmpONE.getCan() != 0) {
                        //PESO VENTILADOR EAN
                        etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                    }
                }
                etCan.requestFocus();
                lYaFoco = true;
            }
        } else {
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

                    // A logistic count moved in from a preloaded row is kept instead of being
                    // overwritten with 1.
                    if (plCambioCajasUnd == false) {
                        etLog.setText(fFormataVer(1, 0));
                    }
                    iFoco = 3;
                }
                if (pcAgruBarras.trim().equals("A") && etAlm.getVisibility() == View.VISIBLE) {
                    etAlm.setText(fFormataVer(1, 0));
                    iFoco = 4;
                }
                // The cascade runs even when no level matched, so every field's enabled state is
                // set before the fallback focus search below.
                fxCan(true);
            }
        }

        if (iFoco != 0) {
            lYaFoco = true;
            if (iFoco == 1) etUnd.requestFocus();
            if (iFoco == 2) etCom.requestFocus();
            if (iFoco == 3) etLog.requestFocus();
            if (iFoco == 4) etAlm.requestFocus();
        }

        if (!lYaFoco) {
            if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled()) {
                etAlm.requestFocus();
            } else {
                if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled()) {
                    etBas.requestFocus();
                } else {
                    if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled()) {
                        etLog.requestFocus();
                    } else {
                        if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled()) {
                            etCom.requestFocus();
                        } else {
                            if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled()) {
                                etUnd.requestFocus();
                            } else {
                                if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled()) {
                                    etCan.requestFocus();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves focus to the next field after piFoco. Indices run upward and wrap from 10 back to 3,
     * and the first visible, enabled field with a matching index (3 to 8 for the packing and
     * quantity fields, 9 for the lote) takes focus and becomes piFoco. For example, piFoco 6 with
     * units enabled lands on etUnd with piFoco 7. When piFoco starts at 2 or lower the loop does
     * not run, and etCan gets focus.
     */
    private void EnviaFocoNext() { //Espera a estar disponible y ponerme hasta aqui
        boolean lOk = false;
        int iFoco = piFoco;

        // plDedo is cleared here, so only a disabled field losing focus after this move can make
        // the next focus-loss handler push focus on again.
        plDedo = false;
        while (iFoco > 2 && !lOk) {
            iFoco = iFoco + 1;
            if (iFoco > 10) {
                iFoco = 3;
            }
            if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled() && iFoco == 3) {
                piFoco = 3;
                etAlm.requestFocus();
                lOk = true;
            } else {
                if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled() && iFoco == 4) {
                    piFoco = 4;
                    etBas.requestFocus();
                    lOk = true;
                } else {
                    if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled() && iFoco == 5) {
                        piFoco = 5;
                        etLog.requestFocus();
                        lOk = true;
                    } else {
                        if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled() && iFoco == 6) {
                            piFoco = 6;
                            etCom.requestFocus();
                            lOk = true;
                        } else {
                            if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled() && iFoco == 7) {
                                piFoco = 7;
                                etUnd.requestFocus();
                                lOk = true;
                            } else {
                                if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled() && iFoco == 8) {
                                    piFoco = 8;
                                    etCan.requestFocus();
                                    lOk = true;
                                }
                            }
                        }
                    }
                }
            }
            if (etLote.getVisibility() == View.VISIBLE && etLote.isEnabled() && iFoco == 9) {
                piFoco = 9;
                etLote.requestFocus();
                lOk = true;
            }
        }
        if (!lOk) {
            etCan.requestFocus();
        }
    }//fin enviafocoNext

    /**
     * Returns focus to the field recorded in piFoco, which Aviso does after an error message. Lote
     * (9) and any unknown index fall back to etCan.
     */
    private void PonerFoco() {
        switch (piFoco) {  //P-N-A-L-C-U-B-R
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


    //region FUNCIONES
    private boolean leeAlmacen(String cCodigo, int iPres, String cDos) {
        // On success the row stays in oAlmacen for the caller to read. A missing row returns
        // false. An exception shows a toast and also returns false, so the caller simply skips
        // that store.
        boolean lResul = false;
        try {
            oAlmacen = gestorALMA.leeAlmacen(cCodigo, iPres, cDos);
            if (oAlmacen == null) {
                lResul = false;
            } else {
                lResul = true;
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
        return lResul;
    }

    /**
     * When pcDos is "1", the top layout gets the gradient background; otherwise the layout's
     * default is kept.
     */
    private void PintaDOS() {
        if (pcDos.trim().equals("1")) {
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
        }
    }


    /**
     * Shows a one-button message that can only be closed with its button, which then returns focus
     * to the field in piFoco. The call returns at once, so the caller's own focus request runs
     * first.
     */
    public void Aviso(String cMensaje) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Ejemplo)");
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
     * Asks a yes/no question and waits for the answer by running a nested Looper.loop on the
     * calling thread. Yes, No and cancel each set plResul and post a message whose handler throws
     * a RuntimeException. That exception ends the nested loop, is caught, and plResul is returned,
     * with cancel counting as no.
     */
    @SuppressLint("HandlerLeak")
    public boolean AvisoYN(String title, String message, Context context) {
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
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
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();

        // Bloquea hasta que se pulse un boton: el handler sale del bucle lanzando una excepcion
        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }

        return plResul;
    }

    /**
     * Formats a number with exactly iDeci decimals, from 0 to 6; any other count gives none. There
     * is no grouping separator. The decimal separator follows the default locale, and
     * DecimalFormat's default half-even rounding applies, so 2.5 with no decimals gives "2" and
     * 3.5 gives "4".
     */
    private static String fFormataVer(float dNume, int iDeci) {
        DecimalFormat formatter;
        String cResul;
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
                break;
        }
        return cResul;
    }

    /**
     * Truncates toward zero to the given number of decimals by scaling through an int. For
     * example, 2.79 with 1 decimal gives 27 / 10 = 2.7, and -2.79 gives -2.7. Scaled values beyond
     * the int range saturate in the cast.
     */
    public float Trunca(int numeroDecimales, float numero) {
        float dRes;
        int iPor = 1;
        int iDec = numeroDecimales;
        if (iDec == 0) {
            dRes = (int) numero;
        } else {
            for (int i = iDec; i > 0; i--) {
                iPor = iPor * 10;
            }
            int entero = (int) (iPor * numero);
            dRes = (float) entero / iPor;
        }
        return dRes;
    }

    /**
     * With 0 digits, as every call here passes, cifras is 1 and the result is Math.round of the
     * number. For example, 7.5 becomes 8 and -7.5 becomes -7.
     */
    private static float Redondear(float numero, int digitos) {
        int cifras = (int) Math.pow(10, digitos);
        return Math.round(numero * cifras) / cifras;
    }


    /**
     * A comma is accepted as the decimal separator. For example, "2,5" parses as 2.5, and any
     * unparsable text yields 0 instead of an exception.
     */
    private float StringTofloat(String cValor) {
        float dRes;
        try {
            dRes = Float.parseFloat(cValor.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            dRes = 0;
        }
        return dRes;
    }

    /**
     * Commas are turned into dots before parsing, so "2,5" becomes "2.5", which Integer.parseInt
     * rejects, and the result is 0. Only plain integer text gives a non-zero value.
     */
    private int StringToInteger(String cValor) {
        int iRes;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return iRes;
    }

    /**
     * Counts the rows returned by the query. A failure while stepping through the cursor returns
     * -1 after closing it. The rawQuery call itself runs before the try, so an error there is
     * thrown to the caller.
     */
    public int ExecuteScalar(String cQuery) {
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) { //recorrer fila por fila.
                do {
                    iNum++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }


    /**
     * The day-first format written into each Inventa record uses the default locale's digits.
     */
    public static String getFechaActual() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date()); //a través de la función de fecha obtenemos la fecha actual y mediante el objeto simpledateformat la convertimos en string
        return cFecha;
    }

    /**
     * Current time of day on a 24-hour clock, hours to seconds.
     */
    public static String getHoraActual() {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return formateador.format(ahora);
    }

    /**
     * Applies the focused field's pending edit exactly as its Enter key would, but without moving
     * focus. This lets the OK button save a value that was typed but not confirmed. Storage to
     * commercial cascade through fxCan, and units go through PulsaENTERUnd. Quantity and lote do
     * nothing here, because ValidaLinea handles a pending reading itself.
     */
    private void EmulaENTER() {
        if (piFoco == 3) {
            plModCan = true;
            if (etAlm.getText().toString().equals(pcYaAlm)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
            }
        }
        if (piFoco == 4) {
            plModCan = true;
            if (etBas.getText().toString().equals(pcYaBas)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
            }
        }
        if (piFoco == 5) {
            plModCan = true;
            if (etLog.getText().toString().equals(pcYaLog)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
            }
        }
        if (piFoco == 6) {
            plModCan = true;
            if (etCom.getText().toString().equals(pcYaCom)) {
                plModCan = false;
            }
            if (plModCan) {
                fxCan(true);
            }
        }
        if (piFoco == 7) {
            plModCan = true;
            plEntryCan = false;
            plYaLEAVEUnd = true;
            if (etUnd.getText().toString().equals(pcYaUnd)) {
                plModCan = false;
            }
            if (plModCan) {
                PulsaENTERUnd();
            }
        }
    }
}
