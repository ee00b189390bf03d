/*
 * Runs a full-screen entry dialog for one line of a single article. The user types counts at
 * several packaging levels, and the dialog derives each lower level, the consumption units and the
 * final quantity from the article's conversion factors. Weighed articles also keep a running gross
 * weight with tare and net. The host must fill the public fields (article, database, managers,
 * settings strings) before showing it; onCreateDialog then either reloads an existing line through
 * PintaModi or starts a new ReguLin. Key, focus and button handlers call fxCan, fxTar and
 * EnviaFocoNext, and end in ValidaLinea, which checks the line with CampoMal and TesteaTRZ against
 * the TmpONE table and returns the filled ReguLin to mListener. Lot entry and barcode reading are
 * delegated to DialogoTRZ and DialogoEAN, which report back through the two setOnSubmitListener
 * overloads.
 */
package jalvolix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.IncilinAdapter;
import jalvolix.app.FrmGaleria;
import jalvolix.app.FrmInfoArt;
import jalvolix.app.FrmStart;
import jalvolix.app.R;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorReguLIN;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Almacen;
import jalvolix.beans.Articulo;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.ReguLin;
import jalvolix.beans.TmpONE;

/**
 * Implements both child-dialog callback interfaces so that DialogoTRZ and DialogoEAN can hand
 * their results back to this fragment. Its own result leaves through mListener as a tag string
 * plus the ReguLin.
 */
public class ReguDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoEAN.onSubmitListener {
    public int piAlmacen;
    /**
     * pcDes is shown as it is in the description label. pcResum goes into the second label after
     * the "(code/presentation) " prefix that PantaArticulo builds.
     */
    public String pcDes = "";
    public String pcResum = "";
    /**
     * The cancel button and the save path in ValidalineaII call this listener directly, so the
     * host must assign it before the dialog is shown.
     */
    public ReguDialogFragment.onSubmitListener mListener;
    public GestorReguLIN gestorReguLin;
    public GestorAuditoria gestorAUDI;
    public GestorAuditoriaGPS gestorAUDIGPS;
    /**
     * Queried by leeAlmacen, which ExiArticulo calls twice (with "0" and "1") to add up the stock
     * it displays.
     */
    public GestorAlmacen gestorALMA;
    /**
     * Holds the row returned by the latest leeAlmacen call; ExiArticulo reads it right after each
     * lookup that reports success.
     */
    private Almacen oAlmacen;
    /**
     * Shared handle for the direct queries on ConceptosMov, Agrupaciones, TraslinTRZ, TmpONE and
     * ArtiTRZ. It is also passed on to both child dialogs.
     */
    public SQLiteDatabase db;
    /**
     * plYaGrabada chooses between filling a new line ("Grabar") and updating the loaded one
     * ("ReGrabar"). plBarras makes EnviaOjo prefill a quantity when the dialog opens. plHayImg
     * reveals the image button.
     */
    public boolean plBarras, plYaGrabada, plSRCDLin, plHayImg;
    /**
     * piLinea is the line key used to reload lot rows from TraslinTRZ in edit mode. piDeciCan is
     * the number of decimals used for every quantity shown or parsed. piPress is the presentation
     * sent to the info screen.
     */
    public int piLinea, piDeciCan, piDeciPV, piDeciPre, piPress, piDeciDto;
    /**
     * Drives almost everything: which levels are visible, the conversion factors, container data
     * and traceability flags. It must be set before onCreateDialog runs.
     */
    public Articulo oArticulo;
    /**
     * In edit mode the host supplies the stored line; in new mode onCreateDialog replaces it with
     * an empty ReguLin that ValidalineaII fills.
     */
    public ReguLin oReguLin;
    /**
     * Settings read as text. pcModi "1" means edit mode, pcTipoTRZ "0" turns lot handling off,
     * pcOrden picks the concept sort, pcAgruDef picks the stock divisor, pcAgruBarras picks the
     * prefilled level, and single characters of pcGenFun and pcUsuFUN switch quantity editing and
     * automatic validation.
     */
    public String pcUsuREC, pcUsuVAR, pcUsuNomArt, pcGenEnvases, pcGenFun, pcModi, pcAgruDef, pcAgruBarras, pcUsuFUN,
            pcTipoTRZ, pcOrden, pcSignoAntes, pcCodArt, pcDos;
    /**
     * Manager of the TmpONE working table, which holds the lot rows of the line. TesteaTRZ totals
     * these rows, and ResetPESO and PintaModi reset them.
     */
    public GestorTmpONE gestorONE;
    /**
     * When this is not null at creation, the new line is prefilled from it (lot, quantity, units).
     * CampoMal and TesteaTRZ also replace it with the row they insert.
     */
    public TmpONE oTmpONE;
    /**
     * Quantity and units of this article already entered elsewhere; YaCargado shows them and hides
     * that row when both are zero.
     */
    public float pdSumCan, pdSumUnd, pdUndAntes, pdCanAntes;
    /**
     * Global settings source: getPlus, getEnvases, getTrzObli, getTrzPedi, getFun and the default
     * grouping codes used when the article has none.
     */
    public General oGeneral;
    /**
     * Set when the dialog opens with a preset TmpONE row; while it is true, VerTeclado does not
     * force the keyboard open.
     */
    public boolean plValidadoBoton;
    /**** privados **/
    private boolean plLinTRZ, plNuevaCan = false;
    /**
     * The six numeric entry fields plus lot, gross, tare and net. The Exi and RR triples are
     * read-only displays of stock and of the quantity already entered.
     */
    private EditText etAlm, etBas, etLog, etCom, etUnd, etCan, etLote, etCanTot, etTara, etNeto, etCanExi, etAgruExi,
            etRestoExi, etCanRR, etAgruRR, etRestoRR;
    private LinearLayout lyIni, lyTRZ, lyPeso, lyBorde, lyBorde1;
    private TextView lblDes, lblRes, lblFoco, lblNomAlm, lblNomBas, lblNomLog, lblNomCom, lblNomUnd, lblNomCan,
            lblNomLote, lblAlm, lblBas, lblLog, lblCom, lblUnd, lblCan, lblCanTot, lblTara, lblNeto;
    private Button btnOK, btnCancelar, btnYa, btnResPes, btnInfo, btnTRZ, btnImg, btnMenos;
    private Spinner spConceptos;
    /**
     * Spinner items built once by cargaSpConceptos: three-digit concept code plus "(sign)text"
     * label.
     */
    private ArrayList<Combo> arrInci = new ArrayList<Combo>();
    /**
     * Left null by cargaSpConceptos when ConceptosMov returns no rows, which is how CampoMal
     * detects an empty concept list. Later it holds the selected item.
     */
    private Combo oCombo;
    private IncilinAdapter adapInc;
    /**
     * piFoco is the code of the field in use: 3 Alm, 4 Bas, 5 Log, 6 Com, 7 Und, 8 Can, 9 lot. The
     * value 33 makes EnviaFocoNext wrap to the first field. piResultado is the container count
     * that fxEnvaPeso returns through this field. piConcepto is the chosen concept.
     */
    private int piFoco, piResultado, piConcepto;
    /**
     * pdTamU and pdTamC are set by fxTamC and stored on the line. pdUndTot accumulates units
     * across barcode reads.
     */
    private float pdTamC, pdTamU, pdUndTot;
    /**
     * The pcYa fields hold each field's text at focus gain or after fxCan; a leave with the same
     * text skips the recompute. pcParTrasEnv is the first character of getPlus. pcSigno is the
     * concept sign, "E" or "S".
     */
    private String pcYaAlm, pcYaBas, pcYaLog, pcYaCom, pcYaUnd, pcParTrasEnv, pcSigno;
    /**
     * plPeso marks weighed articles (type "2"). plUComFija locks the commercial level. plEntryCan
     * keeps focus on etCan after a weighing has been added. plDedo is set when a disabled field
     * loses focus and lets the next leave handler move focus. The plYaLEAVE flags stop the key
     * handler and the focus-loss handler from both processing the same leave.
     */
    private boolean plEntryCan, plResul, plPeso, plUComFija, plModCan, plDedo, plYaLEAVECan, plYaLEAVEAlm,
            plYaLEAVEBas, plYaLEAVELog, plYaLEAVECom, plYaLEAVEUnd;
    /**
     * Kept as fields so that the callbacks can dismiss the exact instance they came from.
     */
    DialogoTRZ TRZDialogo;
    DialogoEAN EANDialogo;

    /**
     * Formats the current time as hours, minutes and seconds in the default time zone, for example
     * "14:05:09".
     */
    public static String getHoraActual() {
        String hora;
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        hora = formateador.format(ahora);
        return hora;
    }

    /**
     * Builds the dialog, wires every view and handler, then chooses edit or new mode. It returns a
     * dialog that has already been shown.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean lExit = false;

        Dialog dialog = new Dialog(getActivity());
        // Android requires window features to be requested before setContentView, so this call has
        // to stay above the layout inflation.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialogo_regulalineas);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Makes the window resize when the keyboard opens, so the lower fields and buttons stay
        // reachable while typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Locks the activity to the orientation in use now, so turning the device does not rotate
        // the screen while a line is being entered.
        int orientacion = getResources().getConfiguration().orientation;
        // Chequear orientacion y setear diseño apropiado
        if (orientacion == Configuration.ORIENTATION_PORTRAIT) {
            // Diseño vertical
            getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Diseño horizontal
            getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The dialog is made visible before its views are wired; all later setup runs against the
        // shown content view.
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

        // The stock and already-entered displays are disabled a few steps below so they can never
        // take focus or input.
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
        btnMenos = dialog.findViewById(R.id.btnMenos);

        spConceptos = dialog.findViewById(R.id.spinner1);
        // Needs db and pcOrden to be set, and must run before anything reads oCombo.
        cargaSpConceptos();

        // Reads pcDos, which must be non-null before the dialog is created.
        PintaDOS();
        eventosEDIT();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK runs the same checks as an Enter that ends the line; nothing is saved unless
                // CampoMal returns "0".
                ValidaLinea();
            }
        });
        btnTRZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogoTRZ();
            }
        });
        // Negates the value of the field that has focus, for example "5" in etCom becomes "-5".
        // Non-numeric text is left unchanged, and the lot field or any other focus code does
        // nothing.
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int iDato;
                float dDato;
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
                        // For weighed articles etUnd holds whole units, so the value is parsed as
                        // an integer; otherwise it is a decimal with piDeciCan places.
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

                }
            }
        });
        // Reports "Cancelar" with the current line object and closes without validating; the host
        // decides what to do with it.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setOnSubmitListener("Cancelar", oReguLin);
                dismiss();//cerrar Dialogo
            }
        });
        // Clears the accumulated weight and, for traced articles, the lot data; see ResetPESO.
        btnResPes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPESO();
            }
        });
        // Opens the gallery for this article and presentation. Any failure, such as the activity
        // not starting, is shown as a toast and the dialog stays as it is.
        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent oI = new Intent(v.getContext(), FrmGaleria.class);
                    Bundle oBu = new Bundle();
                    oBu.putString("ARTICULOS", oArticulo.getCodigo());
                    oBu.putInt("Presentacion", oArticulo.getPrese());
                    oI.putExtras(oBu);
                    startActivity(oI);
                } catch (Exception ex) {
                    Toast.makeText(v.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Uses pcCodArt and piPress supplied by the host, not oArticulo, to pick the article shown
        // in the info screen.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent oI = new Intent(view.getContext(), FrmInfoArt.class);
                Bundle oBu = new Bundle();
                oBu.putString("ARTICULOS", pcCodArt);
                oBu.putInt("Presentacion", piPress);
                oI.putExtras(oBu);
                startActivity(oI);
            }
        });
        etUnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lets a keypad without a decimal key enter one: a trailing '#' becomes '.', so
                // "12#" turns into "12.". The setText call fires this watcher again, but the last
                // character is then '.', so it does not loop.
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
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to etCan while it holds the focus marks the quantity as typed, so
                // ValidaLinea will not overwrite it with a value derived from the levels.
                if (piFoco == 8) plNuevaCan = true;
                if (etCan.getText().toString().trim().length() > 0) {
                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(mm);
                        etCan.setSelection(etCan.length());
                    }
                }
            }
        });
        // The stock and already-entered triples are display-only.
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

        // With this setting etCan accepts any text. The Enter handler on etCan sends long values
        // to LeidoScan under the conditions it checks.
        if (FrmStart.lshEan) etCan.setInputType(InputType.TYPE_CLASS_TEXT);

        // Only the first character of getPlus is kept. An empty getPlus value would make substring
        // throw here and stop the dialog from being built.
        pcParTrasEnv = oGeneral.getPlus().substring(0, 1);
        if (!pcParTrasEnv.trim().equals("0")) {
            if (!oGeneral.getEnvases().trim().equals("0")) {
            }
        }
        // The lot area is active only for an article flagged traceable while lot handling is on
        // (pcTipoTRZ not "0").
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
            lyTRZ.setVisibility(View.VISIBLE);
            etLote.setEnabled(true);
            plLinTRZ = true;
        } else {
            lyTRZ.setVisibility(View.GONE);
            etLote.setEnabled(false);
            plLinTRZ = false;
        }
        // Edit mode loads the stored values; focus code 33 makes EnviaFocoNext wrap to the first
        // visible, enabled field.
        if (pcModi.trim().equals("1")) {
            PintaModi();
            piFoco = 33;
            EnviaFocoNext();
        } else {
            // New mode starts from an empty line, paints the article and zeroed levels, and runs a
            // first cascade so the field states match the article.
            oReguLin = new ReguLin();
            if (lExit) {
                mListener.setOnSubmitListener("Cancelar", oReguLin);
                dismiss();//cerrar Dialogo
            } else {
                PantaArticulo();
                fxAgru();
                fxCan(true);
                // A preset TmpONE row prefills lot, quantity and units. A weighed article adds
                // that quantity to the gross total through PulsaENTERCan. Otherwise the line is
                // validated at once when SiFinLinea allows it, or focus is placed by EnviaOjo.
                if (oTmpONE != null) {
                    plValidadoBoton = true;
                    if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                        etLote.setText(oTmpONE.getLote());
                        etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                        if (oArticulo.getGEsUnd().trim().equals("1"))
                            etUnd.setText(fFormataVer(oTmpONE.getUnd(), 0));
                        // PulsaENTERCan only acts for weighed articles, which is why this branch
                        // is chosen by plPeso.
                        if (plPeso)
                            PulsaENTERCan();
                        else {
                            if (SiFinLinea()) {
                                ValidaLinea();
                            } else {
                                EnviaOjo();
                            }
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

    /**
     * Fills the concept spinner from ConceptosMov. The code is column 0 formatted to three digits,
     * and the label is "(" + column 2 + ")" + column 1, so a row (5, "Text", "S") gives "005" and
     * "(S)Text". Because the query is SELECT *, these indexes depend on the table's column order.
     */
    private void cargaSpConceptos() {
        int iPos, iPosSpinner;
        String cNom, cCod, cQuery;
        try {
            // pcOrden "1" sorts by text, "2" by concept number, "3" by sign descending; any other
            // value keeps the table order.
            cQuery = "SELECT * FROM ConceptosMov";
            if (pcOrden.trim().equals("1")) {
                cQuery = cQuery + " ORDER BY fcCovTexto";
            } else {
                if (pcOrden.trim().equals("2")) {
                    cQuery = cQuery + " ORDER BY fiCovConcepto";
                } else {
                    if (pcOrden.trim().equals("3")) {
                        cQuery = cQuery + " ORDER BY fcCovSigno DESC";
                    }
                }
            }
            Cursor rdr1 = db.rawQuery(cQuery, null);
            iPos = 0;
            iPosSpinner = 0;
            if (rdr1.moveToFirst()) {
                do {
                    cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    cNom = "(" + rdr1.getString(2) + ")" + rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    arrInci.add(oCombo);
                    iPos += 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // The adapter receives the list after it is complete. The first item is selected, so
            // the first row under the chosen order becomes the default concept.
            adapInc = new IncilinAdapter(getActivity(), arrInci);
            spConceptos.setAdapter(adapInc);
            spConceptos.setSelection(iPosSpinner);
        } catch (Exception ex) {
            // A failing query only shows a notice; the spinner then stays without an adapter and
            // oCombo stays null, so CampoMal will report error "22".
            Aviso("Error cargando incidencias");
        }
    }

    /**
     * Wires the key and focus handlers. Each numeric field follows the same protocol: focus gain
     * snapshots the text and focus code, and Enter or focus loss recomputes only when the text
     * changed, moves on, and may validate. The plYaLEAVE flag lets only one of the two leave paths
     * run per visit.
     */
    public void eventosEDIT() {
        etAlm.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                // Only Enter on key release with non-empty text is consumed; anything else returns
                // false so the field handles the key normally.
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etAlm.getText().toString().trim().equals("")) {
                        plModCan = true;
                        // Comparing with the snapshot taken at focus gain avoids rebuilding the
                        // lower levels when the user only passes through the field. For example,
                        // pressing Enter on an unchanged "2" keeps any hand edits made below it.
                        if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
                        if (plModCan) fxCan(true);
                        piFoco = 3;
                        plYaLEAVEAlm = true;
                        EnviaFocoNext();
                        // Focus moves first. SiFinLinea then decides whether this Enter also ends
                        // the line.
                        if (SiFinLinea())  ValidaLinea();
                        return true;
                    }
                }
                return false;
            }
        });
        etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Disabled fields skip the leave logic. Their losing focus only sets plDedo, so
                // the next enabled field's leave handler moves focus itself.
                if (etAlm.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEAlm) {
                            plModCan = true;
                            if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
                            if (plModCan) fxCan(true);
                            piFoco = 3;
                            plYaLEAVEAlm = true;
                            // Focus is moved only when plDedo asks for it. A plain touch on
                            // another field leaves focus where the user put it.
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea())  ValidaLinea();
                        }
                    } else {
                        etAlm.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 3;
                        plYaLEAVEAlm = false;
                        // lblFoco names the field being edited; "(*)" precedes every such label.
                        lblFoco.setText("(*)Unds. almacenaje");
                        plModCan = false;
                        pcYaAlm = etAlm.getText().toString();
                    }
                } else if (!hasFocus) plDedo = true;
            }
        });
        // Same protocol as the Alm field, with focus code 4 and the bases/layers snapshot.
        etBas.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etBas.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
                        if (plModCan) fxCan(true);
                        piFoco = 4;
                        plYaLEAVEBas = true;
                        EnviaFocoNext();
                        if (SiFinLinea())  ValidaLinea();
                        return true;
                    }
                }
                return false;
            }
        });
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
                            if (SiFinLinea())  ValidaLinea();
                        }
                    } else {
                        etBas.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 4;
                        plYaLEAVEBas = false;
                        lblFoco.setText("(*)Bases/Capas");
                        plModCan = false;
                        pcYaBas = etBas.getText().toString();
                    }
                } else if (!hasFocus) plDedo = true;
            }
        });
        // Same protocol, focus code 5, logistic-units snapshot.
        etLog.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etLog.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
                        if (plModCan) fxCan(true);
                        piFoco = 5;
                        plYaLEAVELog = true;
                        EnviaFocoNext();
                        if (SiFinLinea())  ValidaLinea();
                        return true;
                    }
                }
                return false;
            }
        });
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
                            if (SiFinLinea())  ValidaLinea();
                        }
                    } else {
                        etLog.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 5;
                        plYaLEAVELog = false;
                        lblFoco.setText("(*)Unidades logísticas");
                        plModCan = false;
                        pcYaLog = etLog.getText().toString();
                    }
                } else if (!hasFocus) plDedo = true;
            }
        });
        // Same protocol, focus code 6, commercial-units snapshot.
        etCom.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etCom.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
                        if (plModCan) fxCan(true);
                        piFoco = 6;
                        plYaLEAVECom = true;
                        EnviaFocoNext();
                        if (SiFinLinea())  ValidaLinea();
                        return true;
                    }
                }
                return false;
            }
        });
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
                            if (SiFinLinea())  ValidaLinea();
                        }
                    } else {
                        etCom.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 6;
                        plYaLEAVECom = false;
                        lblFoco.setText("(*)Unidades comerciales");
                        plModCan = false;
                        pcYaCom = etCom.getText().toString();
                    }
                } else if (!hasFocus) plDedo = true;
            }
        });
        // Same protocol, focus code 7. A changed value goes through PulsaENTERUnd instead of
        // fxCan, so weighed articles also get the estimated weight.
        etUnd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etUnd.getText().toString().trim().equals("")) {
                        plModCan = true;
                        // plEntryCan is cleared before PulsaENTERUnd, which sets it again when it
                        // fills an estimated weight.
                        plEntryCan = false;
                        plYaLEAVEUnd = true;
                        if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
                        if (plModCan) PulsaENTERUnd();
                        piFoco = 7;
                        EnviaFocoNext();
                        if (SiFinLinea())  ValidaLinea();
                        return true;
                    }
                }
                return false;
            }
        });
        // Focus handler for units. The label reads "Unidades" for weighed articles and "Unidades
        // de consumo" otherwise.
        etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etUnd.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEUnd) {
                            plModCan = true;
                            plEntryCan = false;
                            plYaLEAVEUnd = true;
                            if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
                            if (plModCan) PulsaENTERUnd();
                            piFoco = 7;
                            // Unlike the other leave handlers, this one does not call
                            // EnviaFocoNext, even when plDedo is set.
                            if (SiFinLinea())  ValidaLinea();
                        }
                    } else {
                        plModCan = false;
                        pcYaUnd = etUnd.getText().toString();
                        if (plPeso) lblFoco.setText("(*)Unidades");
                        else lblFoco.setText("(*)Unidades de consumo");
                        plYaLEAVEUnd = false;
                        etUnd.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 7;
                    }
                } else if (!hasFocus) plDedo = true;
            }
        });
        // Enter on etCan either treats the text as a barcode or adds a weighing. For example, with
        // gross "10.00", typing 2.5 and Enter gives gross "12.50", etCan "0.00" and focus stays. A
        // later Enter on "0.00" adds nothing, clears plEntryCan and moves on.
        etCan.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etCan.getText().toString().trim().equals("")) {
                        plEntryCan = false;
                        // Only a weighed, traceable article with a lot already typed and more than
                        // 15 characters in etCan is routed to the barcode dialog.
                        if (plPeso && oArticulo.getTrz().trim().equals("1") && etCan.getText().toString().trim().length() > 15 &&
                                !etLote.getText().toString().trim().equals("")) {
                            LeidoScan(etCan.getText().toString().trim());
                            plYaLEAVECan = true;
                        } else {
                            PulsaENTERCan();
                            piFoco = 8;
                            plYaLEAVECan = true;
                            // plEntryCan is still true when PulsaENTERCan added a non-zero weight,
                            // so focus returns to etCan for the next reading.
                            if (plEntryCan) etCan.requestFocus();
                            else {
                                EnviaFocoNext();
                                if (SiFinLinea())  ValidaLinea();
                            }
                        }
                        return true;
                    }
                }
                // Any key other than a handled Enter marks a change and falls through to the
                // field's own handling.
                plModCan = true;
                return false;
            }
        });
        // Leaving etCan without Enter still runs a full recompute of the levels, unless Enter
        // already handled this visit.
        etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCan.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVECan) fxCan(true);
                    } else {
                        etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                        piFoco = 8;
                        plModCan = false;
                        pcYaUnd = etUnd.getText().toString();
                        plYaLEAVECan = false;
                        // For weighed articles the label uses the long name of the article's unit
                        // of measure.
                        if (oArticulo.getTipArt().trim().equals("2"))
                            lblFoco.setText("(*)" + fxLabCan(oArticulo.getMed(), false));
                        else
                            lblFoco.setText("(*)Cantidad");
                    }
                } else if (!hasFocus) plDedo = true;
            }
        });
        // Enter in the lot field checks etCan, not the lot, for text; it then finishes the
        // weighing and continues like an Enter on the quantity with focus code 9.
        etLote.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!etCan.getText().toString().trim().equals("")) {
                        plEntryCan = false;
                        PulsaENTERCan();
                        piFoco = 9;
                        if (plEntryCan) etCan.requestFocus();
                        else {
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                        }
                        return true;
                    }
                }
                plModCan = true;
                return false;
            }
        });
        // Lot focus only records code 9 and clears the focus label; leaving the lot field triggers
        // nothing.
        etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLote.isEnabled()) {
                    if (hasFocus) { //Lote
                        piFoco = 9;
                        lblFoco.setText("");
                        plModCan = false;
                    }
                } else if (!hasFocus) plDedo = true;
            }
        });
    }

    /**
     * Adds the current scale reading to the gross total for weighed articles and clears the
     * reading, then recomputes tare and net. Non-weighed articles are left unchanged.
     */
    private void PulsaENTERCan() {
        float dCan, dCanTot;
        if (plPeso) {
            dCanTot = 0;
            dCan = 0;
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
                dCanTot = StringTofloat(etCanTot.getText().toString().trim());
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
                dCan = StringTofloat(etCan.getText().toString().trim());
            // For example, gross 10.00 plus reading 2.50 gives gross 12.50; etCan is reset to zero
            // so the next reading starts fresh.
            dCanTot += dCan;
            etCanTot.setText(fFormataVer(dCanTot, piDeciCan));
            etCan.setText(fFormataVer(0, piDeciCan));
            fxTar(true);
            plEntryCan = true;
            // With lCalcula false only enable states and the summary label are refreshed, so the
            // fields just written are not overwritten.
            fxCan(false);
            // A zero reading ends the weighing loop; a non-zero one selects etCan for the next
            // value.
            if (dCan == 0) {
                plEntryCan = false;
            } else {
                etCan.requestFocus();
                etCan.selectAll();
            }
        }
    }

    /**
     * Handles a changed units value. Dots are turned into commas first, so the stored text uses a
     * comma as its decimal separator.
     */
    private void PulsaENTERUnd() {
        int iUnd;
        String cValor;
        cValor = etUnd.getText().toString();
        cValor = cValor.trim().replace(".", ",");
        etUnd.setText(cValor);
        plYaLEAVEUnd = true;
        if (plPeso) {
            iUnd = 0;
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
            // For weighed articles, whole units times the approximate unit weight becomes the
            // estimated weight: 3 units at 1.25 gives "3.75" with two decimals. The gross total is
            // reset to zero and tare recomputed.
            if (oArticulo.getPesAprox() != 0) {
                etCan.setText(fFormataVer(oArticulo.getPesAprox() * iUnd, piDeciCan));
                etCanTot.setText(fFormataVer(0, piDeciCan));
                fxTar(true);
                plEntryCan = true;
            }
        } else {
            // Non-weighed articles recompute only if the text differs from the snapshot taken at
            // focus gain.
            if (!etUnd.getText().toString().equals(pcYaUnd)) {
                fxCan(true);
            }
        }
    }

    /**
     * Forces the soft keyboard onto the currently focused view, unless the dialog was opened with
     * a preset TmpONE row. Nothing happens when no view has focus.
     */
    public void VerTeclado() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (!plValidadoBoton) {
            View cur_focus = getActivity().getCurrentFocus();
            if (cur_focus != null) {
                imm.toggleSoftInputFromWindow(
                        cur_focus.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * A scanned code is passed to DialogoEAN.
     */
    private void LeidoScan(String cLeido) {
        DialogoEAN(cLeido);
    }
    //**** Dialogo scaner

    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
        float dCan, dUnd;
        if (arg.trim().equals("LeeBarras")) {
            dCan = oTmpONE.getCan();
            etCan.setText(fFormataVer(dCan, piDeciCan));
            if (oArticulo.getGEsUnd().trim().equals("1")) {
                dUnd = oTmpONE.getUnd();
                // The cast to int drops any fraction of the read units before they are added.
                pdUndTot = pdUndTot + (int) dUnd;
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
        // Every outcome, including "Maximo" and "Cancelar", closes the scanner dialog.
        EANDialogo.dismiss();
    }

    /**
     * Seeds pdUndTot from etUnd so that units read by the scanner add to what is already typed,
     * then opens DialogoEAN as a non-cancelable child with article, lot obligations, decimals and
     * the TmpONE manager.
     */
    private void DialogoEAN(String cLeido) {
        pdUndTot = 0;
        if (oArticulo.getGEsUnd().trim().equals("1")) {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                pdUndTot = StringTofloat(etUnd.getText().toString().trim());
        }

        EANDialogo = new DialogoEAN();
        EANDialogo.mListener = this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = cLeido;
        EANDialogo.pcYaArticulo = oArticulo.getCodigo();
        EANDialogo.piYaPress = oArticulo.getPrese();
        EANDialogo.db = db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        EANDialogo.piDeciCan = piDeciCan;
        EANDialogo.gestorONE = gestorONE;
        EANDialogo.pcLoteAnt = "0";

        EANDialogo.show(getFragmentManager(), "");
    }

    /**
     * Resets every entry field to zero and sets which levels, labels and weight controls are
     * visible for this article. Its visibility choices are what fxCan, fxTar and EnviaFocoNext
     * test later, so it must run before them.
     */
    private void fxAgru() {
        pdTamU = 0;
        pdTamC = 0;
        // Article type "2" marks a weighed article; that flag switches units to whole numbers and
        // shows the gross/tare/net panel.
        plPeso = oArticulo.getTipArt().trim().equals("2");
        etCan.setText(fFormataVer(0, piDeciCan));
        // etUnd first gets piDeciCan decimals; for weighed articles it is reset to an integer and
        // numeric-only input.
        etUnd.setText(fFormataVer(0, piDeciCan));
        etAlm.setText(fFormataVer(0, 0));
        etBas.setText(fFormataVer(0, 0));
        etLog.setText(fFormataVer(0, 0));
        etCom.setText(fFormataVer(0, 0));
        plUComFija = oArticulo.getUndComF().trim().equals("1");
        // For weighed articles gross and reading are read-only, filled only by PulsaENTERCan,
        // ResetPESO or fxCanA. etUnd is shown only for unit-counted articles.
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
        if (!pcTipoTRZ.trim().equals("0") && oArticulo.getTrz().trim().equals("1")) {
            lblNomLote.setVisibility(View.VISIBLE);
            etLote.setVisibility(View.VISIBLE);
            btnTRZ.setVisibility(View.VISIBLE);
        }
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
            // No container codes at all, or any code equal to "-1", means no tare: the total is
            // labelled with the unit of measure and tare and net are hidden.
            if ((oArticulo.getEAlm().trim().equals("") && oArticulo.getEBas().trim().equals("") &&
                    oArticulo.getELog().trim().equals("") && oArticulo.getECom().trim().equals("") &&
                    oArticulo.getECsm().trim().equals("") && oArticulo.getEPes().trim().equals("")) || oArticulo.getEAlm().trim().equals("-1") ||
                    oArticulo.getEBas().trim().equals("-1") || oArticulo.getELog().trim().equals("-1") ||
                    oArticulo.getECom().trim().equals("-1") || oArticulo.getECsm().trim().equals("-1") ||
                    oArticulo.getEPes().trim().equals("-1")) { //no tiene envase
                lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));
                etTara.setVisibility(View.GONE);
                lblTara.setVisibility(View.GONE);
                etNeto.setVisibility(View.GONE);
                lblNeto.setVisibility(View.GONE);
                etTara.setFocusableInTouchMode(false);
                etTara.setFocusable(false);
                etTara.setEnabled(false);
            } else {
                // With containers the total is the gross weight. Tare can be typed only if any
                // level's Tav flag is "1"; otherwise fxTar alone sets it.
                lblCanTot.setText("BRUTO");
                etTara.setVisibility(View.VISIBLE);
                lblTara.setVisibility(View.VISIBLE);
                etNeto.setVisibility(View.VISIBLE);
                lblNeto.setVisibility(View.VISIBLE);
                if (oArticulo.getEnvAlmTav().trim().equals("1") || oArticulo.getEnvBasTav().trim().equals("1") ||
                        oArticulo.getEnvLogTav().trim().equals("1") || oArticulo.getEnvComTav().trim().equals("1") ||
                        oArticulo.getEnvCsmTav().trim().equals("1") || oArticulo.getEnvPesTav().trim().equals("1")) {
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

        // etCan is editable only when the multiplier is not 1 and the fourth character of pcGenFun
        // is "1"; otherwise it is always derived. pcGenFun needs at least four characters here.
        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
            etCan.setFocusableInTouchMode(true);
            etCan.setFocusable(true);
            etCan.setEnabled(true);
        } else {
            etCan.setFocusable(false);
            etCan.setEnabled(false);
        }
        // Shows the multiplier as "x " plus the value with piDeciCan decimals, for example "x
        // 6.00"; the decimal separator follows the default locale.
        if (oArticulo.getMult() != 1) {
            lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan));
        } else lblUnd.setText("");

        if (!plPeso) {
            etUnd.setVisibility(View.VISIBLE);
            etUnd.setEnabled(true);
            etUnd.setFocusableInTouchMode(true);
            etUnd.setFocusable(true);
            lblUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setVisibility(View.VISIBLE);
            lblNomUnd.setText(NombreAgru(7));
        }
        // Levels are nested: Com appears only with a commercial factor, Log only inside Com, Alm
        // only inside Log, Bas only inside Alm. A higher level can therefore never show without
        // the ones below it.
        if (oArticulo.getUndCom() != 0) {
            etCom.setVisibility(View.VISIBLE);
            etCom.setText("0");
            lblNomCom.setVisibility(View.VISIBLE);
            lblNomCom.setText(NombreAgru(6));
            if (plPeso && oArticulo.getGEsUnd().equals("0")) lblCom.setVisibility(View.GONE);
            else {
                lblCom.setVisibility(View.VISIBLE);
                lblCom.setText("x " + fFormataVer(oArticulo.getUndCom(), 0).trim());
            }
            // Each factor label shows how many lower units one unit of this level holds, for
            // example "x 12".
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
                    // With a base level, the Alm label switches to the factor from Alm to bases,
                    // because the cascade then runs Alm to Bas to Log.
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

        // A sum size of 1.0 per quantity unit shows the plain unit label next to the quantity;
        // other sizes are shown by fxCan as a converted total instead.
        fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
        if (pdTamC == 1.0) {
            lblCan.setVisibility(View.VISIBLE);
            lblCan.setText(fxLabCan(oArticulo.getMed(), true));
        } else {
            lblCan.setText("");
        }

        // Each label gets its grouping name when visible and a fixed short name otherwise;
        // NombreAgru runs one query per visible level.
        lblNomCan.setVisibility(View.VISIBLE);
        lblNomCan.setText(NombreAgru(8));
        if (lblNomAlm.getVisibility() == View.VISIBLE) lblNomAlm.setText(NombreAgru(3));
        else lblNomAlm.setText("Und.Alm");
        if (lblNomBas.getVisibility() == View.VISIBLE) lblNomBas.setText(NombreAgru(4));
        else lblNomBas.setText("Und.Bas");
        if (lblNomLog.getVisibility() == View.VISIBLE) lblNomLog.setText(NombreAgru(5));
        else lblNomLog.setText("Und.Log");
        if (lblNomCom.getVisibility() == View.VISIBLE) lblNomCom.setText(NombreAgru(6));
        else lblNomCom.setText("Und.Com");
        if (etUnd.getVisibility() == View.VISIBLE) lblNomUnd.setVisibility(View.VISIBLE);
        if (lblNomUnd.getVisibility() == View.VISIBLE) lblNomUnd.setText(NombreAgru(7));
        else lblNomUnd.setText("Und.Csm");
        if (plPeso) {
            if (lblNomUnd.getVisibility() == View.VISIBLE) lblNomUnd.setText(NombreAgru(7));
            else lblNomUnd.setText("Unidades");
        }
        // If both rows would read "Unidades", the units row becomes "Cantidad" so the two rows can
        // be told apart.
        if (lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades")) {
            lblNomUnd.setText("Cantidad");
        }
    }

    /**
     * Cascades the levels downward from the highest visible one. The first non-zero level fills
     * and locks every level below it, and a zero level leaves the next one editable and moves
     * down. For example, with Alm factor 4, Log 6, Com 2, multiplier 1.5 and no bases, Alm "2"
     * gives Log 8, Com 48, Und 96 and quantity 144. With lCalcula false only enable states, the
     * summary and snapshots change.
     */
    private void fxCan(boolean lCalcula) {
        String cTxt;
        float dAlm, dBas, dLog, dCom, dCsm, dCan;
        int iUnd;
        cTxt = "";
        iUnd = 0;
        dCan = 0;
        try {
            // Weighed articles get etCan enabled so scale readings can be typed, although fxAgru
            // left it disabled.
            if (oArticulo.getTipArt().trim().equals("2")) fxCanA("Can");
            fxCanA("Bas");
            fxCanA("Log");
            // Every lower level starts editable. With fixed commercial units, Com stays locked and
            // is zeroed when values are being calculated, so units drive the line directly.
            if (!plUComFija) {
                fxCanA("Com");
                fxCanA("Und");
            } else {
                fxCanA("Und");
                fxCanI("Com");
                if (lCalcula) etCom.setText("0");
            }

            // etAlm is never disabled by this method, so the top level always remains editable
            // when it is visible.
            dAlm = 0;
            if (etAlm.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0))
                    dAlm = StringTofloat(etAlm.getText().toString());
                // A zero at the top moves the decision to the next visible level; the same test
                // repeats for bases, logistic and commercial units.
                if (dAlm == 0) {
                    dBas = 0;
                    if (etBas.getVisibility() == View.VISIBLE) {
                        fxCanA("Bas");
                        if (MdShared.isNumerico(etBas.getText().toString().trim(), 0))
                            dBas = StringTofloat(etBas.getText().toString());
                        if (dBas == 0) {
                            dLog = 0;
                            fxCanA("Log");
                            if (MdShared.isNumerico(etLog.getText().toString().trim(), 0))
                                dLog = StringTofloat(etLog.getText().toString().trim());
                            if (dLog == 0) {
                                dCom = 0;
                                if (!plUComFija) fxCanA("Com");
                                else {
                                    fxCanA("Und");
                                    fxCanI("Com");
                                }
                                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0))
                                    dCom = StringTofloat(etCom.getText().toString().trim());
                                // Zero commercial units, or fixed commercial units, means the
                                // consumption units typed by the user are the source. Weighed
                                // articles then estimate weight as units times the approximate
                                // unit weight.
                                if (dCom == 0 || plUComFija) {
                                    if (plPeso) {
                                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                                                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                            if (oArticulo.getPesAprox() != 0) {
                                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                                if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    } else {
                                        dCsm = 0;
                                        fxCanA("Und");
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
                                            dCsm = StringTofloat(etUnd.getText().toString().trim());
                                        dCan = dCsm * oArticulo.getMult();
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                            // When the quantity may be typed, it stays editable
                                            // only while no consumption units are entered; once
                                            // units are present, etCan is locked as derived.
                                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                                if (dCsm == 0) fxCanA("Can");
                                                else fxCanI("Can");
                                            }
                                        }
                                    }
                                } else {
                                    dCsm = dCom * oArticulo.getUndCom();
                                    if (plPeso) {
                                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                                            // Redondear with 0 digits rounds to the nearest whole
                                            // unit, for example 23.6 becomes 24, before the
                                            // estimated weight is calculated.
                                            iUnd = (int) Redondear(dCsm, 0);
                                            if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                            if (oArticulo.getPesAprox() != 0) {
                                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                                if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                            }
                                        }
                                    } else {
                                        if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                        fxCanI("Und");
                                        dCan = dCsm * oArticulo.getMult();
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));
                                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                                if (dCsm == 0) fxCanA("Can");
                                                else fxCanI("Can");
                                            }
                                        }
                                    }
                                }
                            } else {
                                dCom = dLog * oArticulo.getUndLog();
                                if (lCalcula) etCom.setText(fFormataVer(dCom, 0));
                                fxCanI("Com");
                                dCsm = dCom * oArticulo.getUndCom();
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        iUnd = (int) Redondear(dCsm, 0);
                                        if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                } else {
                                    if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                    fxCanI("Und");
                                    dCan = dCsm * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) fxCanA("Can");
                                            else fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        } else {
                            dLog = dBas * oArticulo.getLogBase();
                            if (lCalcula) etLog.setText(fFormataVer(dLog, 0));
                            fxCanI("Log");
                            dCom = dLog * oArticulo.getUndLog();
                            if (lCalcula) etCom.setText(fFormataVer(dCom, 0));
                            fxCanI("Com");
                            dCsm = dCom * oArticulo.getUndCom();
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            } else {
                                if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                fxCanI("Und");
                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) fxCanA("Can");
                                        else fxCanI("Can");
                                    }
                                }
                            }
                        }
                    } else {
                        dLog = 0;
                        fxCanA("Log");
                        if (MdShared.isNumerico(etLog.getText().toString().trim(), 0))
                            dLog = StringTofloat(etLog.getText().toString().trim());
                        if (dLog == 0) {
                            dCom = 0;
                            if (!plUComFija) fxCanA("Com");
                            else {
                                fxCanA("Und");
                                fxCanI("Com");
                            }
                            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0))
                                dCom = StringTofloat(etCom.getText().toString().trim());
                            if (dCom == 0 || plUComFija) {
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                                            iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                        else iUnd = 0;
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                } else {
                                    dCsm = 0;
                                    fxCanA("Und");
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
                                        dCsm = StringTofloat(etUnd.getText().toString().trim().replace(",", "."));
                                    dCan = dCsm * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) fxCanA("Can");
                                            else fxCanI("Can");
                                        }
                                    }
                                }
                            } else {
                                dCsm = dCom * oArticulo.getUndCom();
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        iUnd = (int) Redondear(dCsm, 0);
                                        if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                        if (oArticulo.getPesAprox() != 0) {
                                            dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                        }
                                    }
                                } else {
                                    if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                    fxCanI("Und");
                                    dCan = dCsm * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));
                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dCsm == 0) fxCanA("Can");
                                            else fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        } else {
                            dCom = dLog * oArticulo.getUndLog();
                            if (lCalcula) etCom.setText(fFormataVer(dCom, 0));
                            fxCanI("Com");
                            dCsm = dCom * oArticulo.getUndCom();
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dCsm, 0);
                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                    }
                                }
                            } else {
                                if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                                fxCanI("Und");
                                dCan = dCsm * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));
                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dCsm == 0) fxCanA("Can");
                                        else fxCanI("Can");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A non-zero top level fills all levels below. Without bases, Log comes
                    // straight from the Alm factor; with bases, it goes Alm to Bas to Log.
                    dLog = dAlm * oArticulo.getUndAlm();
                    if (etBas.getVisibility() == View.VISIBLE) {
                        dBas = dAlm * oArticulo.getAlmBase();
                        fxCanI("Bas");
                        if (lCalcula) etBas.setText(fFormataVer(dBas, 0));
                        dLog = dBas * oArticulo.getLogBase();
                    }
                    if (lCalcula) etLog.setText(fFormataVer(dLog, 0));
                    fxCanI("Log");
                    dCom = dLog * oArticulo.getUndLog();
                    if (lCalcula) etCom.setText(fFormataVer(dCom, 0));
                    fxCanI("Com");
                    dCsm = dCom * oArticulo.getUndCom();
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            iUnd = (int) Redondear(dCsm, 0);
                            if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                            if (oArticulo.getPesAprox() != 0) {
                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                            }
                        }
                    } else {
                        if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                        fxCanI("Und");
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            // On this path etCan is locked whenever quantity editing is allowed,
                            // because the top level already fixes the consumption units.
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) fxCanI("Can");
                        }
                    }
                }

            } else if (etLog.getVisibility() == View.VISIBLE) {
                // Same cascade when Log is the highest visible level.
                dLog = 0;
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0))
                    dLog = StringTofloat(etLog.getText().toString().trim());
                if (dLog == 0) {
                    dCom = 0;
                    if (!plUComFija) fxCanA("Com");
                    else {
                        fxCanA("Und");
                        fxCanI("Com");
                    }
                    if (MdShared.isNumerico(etCom.getText().toString().trim(), 0))
                        dCom = StringTofloat(etCom.getText().toString().trim());
                    if (dCom == 0 || plUComFija) {
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                                    iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                else iUnd = 0;
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                }
                            }
                        } else {
                            dCsm = 0;
                            fxCanA("Und");
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
                                dCsm = StringTofloat(etUnd.getText().toString().trim());
                            dCan = dCsm * oArticulo.getMult();
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    if (dCsm == 0) fxCanA("Can");
                                    else fxCanI("Can");
                                }
                            }
                        }
                    } else {
                        dCsm = dCom * oArticulo.getUndCom();
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1")) {
                                iUnd = (int) Redondear(dCsm, 0);
                                if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                                if (oArticulo.getPesAprox() != 0) {
                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                                }
                            }
                        } else {
                            if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                            fxCanI("Und");
                            dCan = dCsm * oArticulo.getMult();
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));
                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    if (dCsm == 0) fxCanA("Can");
                                    else fxCanI("Can");
                                }
                            }
                        }
                    }
                } else {
                    dCom = dLog * oArticulo.getUndLog();
                    if (lCalcula) etCom.setText(fFormataVer(dCom, 0));
                    fxCanI("Com");
                    dCsm = dCom * oArticulo.getUndCom();
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            iUnd = (int) Redondear(dCsm, 0);
                            if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                            if (oArticulo.getPesAprox() != 0) {
                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                            }
                        }
                    } else {
                        if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                        fxCanI("Und");
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) fxCanI("Can");
                        }
                    }
                }

            } else if (etCom.getVisibility() == View.VISIBLE) {
                // Same cascade when Com is the highest visible level.
                dCom = 0;
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0))
                    dCom = StringTofloat(etCom.getText().toString().trim());
                if (dCom == 0) {
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                                iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                            else iUnd = 0;
                            if (oArticulo.getPesAprox() != 0) {
                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                            }
                        }
                    } else {
                        dCsm = 0;
                        fxCanA("Und");
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
                            dCsm = StringTofloat(etUnd.getText().toString().trim());
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                if (dCsm == 0) fxCanA("Can");
                                else fxCanI("Can");
                            }
                        }
                    }
                } else {
                    dCsm = dCom * oArticulo.getUndCom();
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1")) {
                            iUnd = (int) Redondear(dCsm, 0);
                            if (lCalcula) etUnd.setText(fFormataVer(iUnd, 0));
                            if (oArticulo.getPesAprox() != 0) {
                                dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) etCan.setText(fFormataVer(dCan, piDeciCan));
                            }
                        }
                    } else {
                        if (lCalcula) etUnd.setText(fFormataVer(dCsm, piDeciCan));
                        fxCanI("Und");
                        dCan = dCsm * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) fxCanI("Can");
                        }
                    }
                }
            } else {
                // Only units and quantity are visible. The units are read only when calculating,
                // and weighed articles keep whatever etCan holds.
                fxCanA("Und");
                dCsm = 0;
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                    if (lCalcula) dCsm = StringTofloat(etUnd.getText().toString().trim());
                }
                dCan = dCsm * oArticulo.getMult();
                if (lCalcula) {
                    if (!plPeso) {
                        etCan.setText(fFormataVer(dCan, piDeciCan));
                    }
                }
            }
            // The summary shows the quantity converted by pdTamC when that factor is not 1. For
            // example, 144 with pdTamC 0.5 and measure 1 shows "72.00 Kgms"; otherwise the label
            // is cleared.
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
            if (pdTamC != 1.0 && dCan != 0) {
                cTxt = fFormataVer(dCan * pdTamC, piDeciCan).trim() + " " + fxLabCan(oArticulo.getMed().trim(), true);
            }
            lblCan.setText(cTxt);
            fxDiCan();
            // Snapshots are taken after the cascade, so a later leave of a field compares against
            // the computed values and does not recompute again when nothing was typed.
            pcYaAlm = etAlm.getText().toString();
            pcYaBas = etBas.getText().toString();
            pcYaLog = etLog.getText().toString();
            pcYaCom = etCom.getText().toString();
            pcYaUnd = etUnd.getText().toString();
        } catch (Exception e) {
            // Any failure in the cascade, such as a factor call throwing, is reported as a toast
            // and the remaining steps are skipped.
            Toast.makeText(getActivity(), "fxCan() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes the named field editable: "Bas", "Log", "Com", "Und" or "Can". Any other name does
     * nothing.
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
     * Locks the named field against typing and focus. Fields that are already disabled are left
     * alone.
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
     * Zeroes gross and reading, recomputes tare and net from the zero total, and returns focus to
     * etCan for a new weighing.
     */
    private void ResetPESO() {
        etCanTot.setText(fFormataVer(0, piDeciCan));
        etCan.setText(fFormataVer(0, piDeciCan));
        fxTar(true);
        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
            // For traced articles this calls gestorONE.Acerado and blanks the lot, so the lot rows
            // start over together with the weight.
            gestorONE.Acerado();
            etLote.setText("");
        }
        etCan.requestFocus();
    }

    /**
     * Returns the display name of a level using the same codes as piFoco: 3 Alm to 7 Und, with 8
     * for the quantity. The article's grouping code wins over the global one; for example, article
     * code 0 with global code 4 looks up grouping 4. Code 8 gives "Cantidad" or the long measure
     * name for weighed articles, and any other code gives "".
     */
    private String NombreAgru(int iCampo) {
        int iCodAgru;
        String cNom, cQuery;
        cNom = "";
        if (iCampo == 3) {
            cNom = "Und.Alm";
            if (oArticulo.getAgAlm() != 0 || oGeneral.getAgAlm() != 0) {
                iCodAgru = oArticulo.getAgAlm();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgAlm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr1 = db.rawQuery(cQuery, null);
                // If several rows match, the last one read wins; no row keeps the fixed short
                // name.
                if (rdr1.moveToFirst()) {
                    do {
                        cNom = rdr1.getString(0);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
            }
        }
        if (iCampo == 4) {
            cNom = "Und.Bas";
            if (oArticulo.getAgBas() != 0 || oGeneral.getAgBas() != 0) {
                iCodAgru = oArticulo.getAgBas();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgBas();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        cNom = rdr1.getString(0);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
            }
        }
        if (iCampo == 5) {
            cNom = "Und.Log";
            if (oArticulo.getAgLog() != 0 || oGeneral.getAgLog() != 0) {
                iCodAgru = oArticulo.getAgLog();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgLog();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        cNom = rdr1.getString(0);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
            }
        }
        if (iCampo == 6) {
            cNom = "Und.Com";
            if (oArticulo.getAgCom() != 0 || oGeneral.getAgCom() != 0) {
                iCodAgru = oArticulo.getAgCom();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgCom();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        cNom = rdr1.getString(0);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
            }
        }
        if (iCampo == 7) {
            cNom = "Und.Csm";
            if (oArticulo.getAgCsm() != 0 || oGeneral.getAgCsm() != 0) {
                iCodAgru = oArticulo.getAgCsm();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgCsm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        cNom = rdr1.getString(0);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
            }
        }
        if (iCampo == 8) {
            cNom = "Cantidad";
            if (oArticulo.getTipArt().trim().equals("2")) cNom = fxLabCan(oArticulo.getMed(), false);
        }
        return cNom;
    }

    /**
     * Returns the effective quantity of the line. Weighed articles use net when tare is shown and
     * gross otherwise; all others use etCan. Non-numeric text counts as 0.
     */
    private float fxDiCan() {
        float ldCC;
        ldCC = 0;
        if (plPeso) {
            if (etTara.getVisibility() == View.VISIBLE) {
                if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan))
                    ldCC = StringTofloat(etNeto.getText().toString().trim());
            } else {
                if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
                    ldCC = StringTofloat(etCanTot.getText().toString().trim());
            }
        } else {
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
                ldCC = StringTofloat(etCan.getText().toString().trim());
            else ldCC = 0;
        }
        return ldCC;
    }

    /**
     * Sets pdTamU (sum size, 1 when not positive) and pdTamC (sum size per multiplier unit). For
     * example, sum size 0.75 with multiplier 1.5 gives 0.5, and sum size 0 with multiplier 4 gives
     * 1/4. A zero multiplier counts as 1, and weighed articles always get 1 for both.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        float dMulT, dMoC;
        pdTamU = dSumTam;
        if (dSumTam <= 0) pdTamU = 1;
        if (dMulti == 0 || cTipoArt.trim().equals("2")) dMulT = 1;
        else dMulT = dMulti;
        dMoC = dCsm / dMulT;
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0) pdTamC = 1;
        // The weighed-article override comes last, so it wins over every value computed above.
        if (cTipoArt.trim().equals("2")) pdTamU = pdTamC = 1;
    }

    /**
     * Maps a numeric measure code from 1 to 11 to a unit label, short when lResum is true and long
     * otherwise. Non-numeric or unknown codes fall back to "Unds" or "Unidades".
     */
    private String fxLabCan(String cMedida, boolean lResum) {
        int iUniMed;
        String lcLab;

        iUniMed = 0;
        if (MdShared.isNumerico(cMedida, 0)) iUniMed = Integer.parseInt(cMedida.trim());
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
            }
        }
        return lcLab;
    }

    /**
     * Decides whether finishing a field should also validate the line. It returns true only when
     * the ninth character of pcUsuFUN is not "1", lot handling is on, and the article is either
     * not traceable or already has a lot typed. With lot handling off it always returns false.
     */
    private boolean SiFinLinea() {
        boolean lFinLinea;
        lFinLinea = true;
        // pcUsuFUN needs at least nine characters, or substring throws.
        if (pcUsuFUN.substring(8, 9).trim().equals("1")) lFinLinea = false;
        else {
            if (!pcTipoTRZ.trim().equals("0")) { //con trazabilidad
                if (oArticulo.getTrz().trim().equals("1")) { //articulo trazable
                    if (etLote.getText().toString().trim().equals("")) {
                        lFinLinea = false;
                    }
                }
            } else {
                lFinLinea = false;
            }
        }
        return lFinLinea;
    }

    /**
     * Loads a stored line for editing. It paints the layout and runs fxCan(false) on the zeroed
     * fields, so the levels are enabled as for an empty line, then writes the stored values
     * without recomputing them.
     */
    private void PintaModi() {
        String cQuery, cLote;
        cLote = "";
        fxAgru();
        PantaArticulo();
        fxCan(false);
        if (oArticulo.getTipArt().trim().equals("2")) {
            if (etAlm.getVisibility() == View.VISIBLE)
                etAlm.setText(fFormataVer(oReguLin.getdCANAlm(), 0));
            if (etBas.getVisibility() == View.VISIBLE)
                etBas.setText(fFormataVer(oReguLin.getdCANBas(), 0));
            if (etLog.getVisibility() == View.VISIBLE)
                etLog.setText(fFormataVer(oReguLin.getdCANLog(), 0));
            if (etCom.getVisibility() == View.VISIBLE)
                etCom.setText(fFormataVer(oReguLin.getdCANCom(), 0));
            if (oReguLin.getcSiUnid().trim().equals("1"))
                etUnd.setText(fFormataVer(oReguLin.getdUnidades(), 0));
            etTara.setText(fFormataVer(oReguLin.getdTara(), piDeciCan));
            etNeto.setText(fFormataVer(oReguLin.getdCantidad(), piDeciCan));
            // Gross is rebuilt as stored quantity plus tare, for example 10.00 plus 0.50 gives
            // 10.50; the reading field starts at zero.
            etCanTot.setText(fFormataVer(oReguLin.getdCantidad() + oReguLin.getdTara(), piDeciCan));
            etCan.setText(fFormataVer(0, piDeciCan));
        } else {
            // Non-weighed lines write all five levels directly, visible or not.
            etAlm.setText(fFormataVer(oReguLin.getdCANAlm(), 0));
            etBas.setText(fFormataVer(oReguLin.getdCANBas(), 0));
            etLog.setText(fFormataVer(oReguLin.getdCANLog(), 0));
            etCom.setText(fFormataVer(oReguLin.getdCANCom(), 0));
            etUnd.setText(fFormataVer(oReguLin.getdCANCsm(), piDeciCan));
            etCan.setText(fFormataVer(oReguLin.getdCantidad(), piDeciCan));
        }


        try {
            // For traced lines the TmpONE rows are rebuilt from TraslinTRZ for this line key;
            // gestorONE.Acerado is called first, before any row is inserted.
            if (plLinTRZ) {
                gestorONE.Acerado();
                cQuery = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, " +
                        "fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlLin = " +
                        String.format(Locale.getDefault(), "%d", piLinea);
                Cursor cursor = db.rawQuery(cQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        // The first lot read is the one shown in etLote; later rows are inserted
                        // but not shown.
                        if (cLote.trim().equals("")) cLote = cursor.getString(0);
                        int iNuevoID = gestorONE.siguienteID();
                        cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, " +
                                "fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, " +
                                "fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (?,?,?,'',?,?,?,?,?,'',''," +
                                "?,?,0,'U')";
                        // The quantity is formatted with %f and commas are turned into dots before
                        // parsing, so a locale such as "2,500000" still yields 2.5.
                        db.execSQL(cQuery, new Object[]{
                                iNuevoID,
                                oArticulo.getCodigo(),
                                oArticulo.getPrese(),
                                MdShared.LoteBD(cursor.getString(0), 20),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                Double.parseDouble(String.format(Locale.getDefault(), "%f", cursor.getFloat(5)).replace(",", ".")),
                                (int) cursor.getFloat(6)});
                    } while (cursor.moveToNext());
                }
                cursor.close();
                etLote.setText(cLote.trim());
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the header labels and the two totals rows. For example, code "A12" with presentation 7
     * gives the prefix "(A12/007) ".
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

        if (plHayImg) btnImg.setVisibility(View.VISIBLE);
        if (!plYaGrabada || plSRCDLin) {
            if (oArticulo.getTipArt().trim().equals("4")) {
                if (pcGenEnvases.trim().equals("0")) {
                } else {
                }
            }
        }
        // Stock and already-entered figures depend on the article being set; both run on every
        // paint.
        ExiArticulo(cArti, iPress, cTipArt);
        YaCargado(cArti, iPress, cTipArt);
    }

    /**
     * Shows stock as quantity plus a split into whole groups and remainder. The quantities for
     * keys "0" and "1" are added together first.
     */
    private void ExiArticulo(String cArti, int iPress, String cTipo) {
        float dCanAlma, dUndAlma, dAgru, dResto, dDivi;
        boolean lNeg;
        String cAlmacen;
        dCanAlma = 0;
        dUndAlma = 0;
        dDivi = 0;
        lNeg = false;
        cAlmacen = "0";
        // A lookup that fails or finds nothing simply adds nothing to the total.
        if (leeAlmacen(cArti, iPress, cAlmacen)) {
            dCanAlma = oAlmacen.getdCan();
            dUndAlma = oAlmacen.getdUnd();
        }
        cAlmacen = "1";
        if (leeAlmacen(cArti, iPress, cAlmacen)) {
            dCanAlma = dCanAlma + oAlmacen.getdCan();
            dUndAlma = dUndAlma + oAlmacen.getdUnd();
        }
        etCanExi.setText(fFormataVer(dCanAlma, piDeciCan));
        if (cTipo.trim().equals("2")) {
            etRestoExi.setVisibility(View.GONE);
            etAgruExi.setText(fFormataVer(dUndAlma, 0));
        } else {
            // The group size depends on pcAgruDef: "0" is one multiplier, and "1" to "3" also
            // multiply in the commercial, logistic and storage factors. For example, "1" with
            // multiplier 1 and commercial 12 turns 30 into 2 groups and 6 left over.
            if (pcAgruDef.trim().equals("0")) dDivi = oArticulo.getMult();
            if (pcAgruDef.trim().equals("1")) dDivi = oArticulo.getMult() * oArticulo.getUndCom();
            if (pcAgruDef.trim().equals("2")) dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();
            if (pcAgruDef.trim().equals("3")) dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog() * oArticulo.getUndAlm();
            if (dDivi != 0) {
                // Negative stock is split on its absolute value and the sign is restored, so -30
                // gives -2 groups and -6 left over. A zero divisor, or a pcAgruDef outside "0" to
                // "3", shows 0 and 0.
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
     * Same split as ExiArticulo but for pdSumCan and pdSumUnd. The whole row and its button are
     * hidden when both are zero.
     */
    private void YaCargado(String cArti, int iPress, String cTipo) {
        float dCan, dUnd, dAgru, dResto, dDivi;
        boolean lNeg;
        lNeg = false;
        dDivi = 0;
        dCan = pdSumCan;
        dUnd = pdSumUnd;
        // Weighed articles show units instead of a group split, and the remainder field is hidden.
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
                if (pcAgruDef.trim().equals("0")) dDivi = oArticulo.getMult();
                if (pcAgruDef.trim().equals("1")) dDivi = oArticulo.getMult() * oArticulo.getUndCom();
                if (pcAgruDef.trim().equals("2")) dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog();
                if (pcAgruDef.trim().equals("3")) dDivi = oArticulo.getMult() * oArticulo.getUndCom() * oArticulo.getUndLog() * oArticulo.getUndAlm();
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
     * Computes tare and net for weighed articles. For each level with a container code, the count
     * typed at that level is turned into containers by rounding up on the container size. For
     * example, 7 with a size of 3 gives 3 containers, adding 3 times that level's tare. The
     * container-by-weight level is then estimated by fxEnvaPeso, and net equals gross minus tare.
     */
    private void fxTar(boolean lModNumEnva) {
        int iCajas, iNumEnva;
        float dPesoTara, dVal, dPestar;
        boolean lTact;
        iNumEnva = 0;
        dVal = 0;
        dPesoTara = 0;
        dPestar = 0;
        iCajas = 0;
        // Tare counts as typed by the user only when its field is both focusable and not gone;
        // fxAgru sets these states.
        if (etTara.isFocusable() && etTara.getVisibility() != View.GONE) lTact = true;
        else lTact = false;

        if (!oArticulo.getEAlm().trim().equals("")) {  // envase almacen
            iCajas = 0;
            if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0))
                iCajas = Integer.parseInt(etAlm.getText().toString().trim());
            if (iCajas != 0) {
                dVal = oArticulo.getCanEAlm();
                if (dVal == 0) dVal = 1;
                if (dVal == 1) iNumEnva = iCajas;
                else {
                    // A container size of 0 is treated as 1, so each counted unit is one
                    // container.
                    if (iCajas % dVal == 0) iNumEnva = (int) (iCajas / dVal);
                    else iNumEnva = (int) (iCajas / dVal) + 1;
                }
                // When the typed tare is editable, container tare is added only if lModNumEnva is
                // true; every call in this class passes true.
                if (iNumEnva != 0) {
                    if (lTact) { // tarable
                        if (!lTact || (lTact && lModNumEnva))
                            dPesoTara = dPesoTara + MdShared.Redondea((oArticulo.getEnvAlmTar() * iNumEnva), piDeciCan);
                    } else {
                        dPesoTara = dPesoTara + MdShared.Redondea((oArticulo.getEnvAlmTar() * iNumEnva), piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0))
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    else dPesoTara = 0;
                }
            }
        }
        if (!oArticulo.getEBas().trim().equals("")) {      // envase base
            iCajas = 0;
            if (MdShared.isNumerico(etBas.getText().toString().trim(), 0))
                iCajas = Integer.parseInt(etBas.getText().toString().trim());
            if (iCajas != 0) {
                dVal = oArticulo.getCanEBas();
                if (dVal == 0) dVal = 1;
                if (dVal == 1) iNumEnva = iCajas;
                else {
                    if (iCajas % dVal == 0) iNumEnva = (int) (iCajas / dVal);
                    else iNumEnva = (int) (iCajas / dVal) + 1;
                }
                if (iNumEnva != 0) {
                    if (lTact) {
                        if (!lTact || (lTact && lModNumEnva))
                            dPesoTara = dPesoTara + MdShared.Redondea((oArticulo.getEnvBasTar() * iNumEnva), piDeciCan);
                    } else {
                        dPesoTara = dPesoTara + MdShared.Redondea((oArticulo.getEnvBasTar() * iNumEnva), piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0))
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    else dPesoTara = 0;
                }
            }
        }
        if (!oArticulo.getELog().trim().equals("")) {      // envase logistico
            iCajas = 0;
            if (MdShared.isNumerico(etLog.getText().toString().trim(), 0))
                iCajas = Integer.parseInt(etLog.getText().toString().trim());
            if (iCajas != 0) {
                dVal = oArticulo.getCanELog();
                if (dVal == 0) dVal = 1;
                if (dVal == 1) iNumEnva = iCajas;
                else {
                    if (iCajas % dVal == 0) iNumEnva = (int) (iCajas / dVal);
                    else iNumEnva = (int) (iCajas / dVal) + 1;
                }
                if (iNumEnva != 0) {
                    if (lTact) {
                        if (!lTact || (lTact && lModNumEnva))
                            dPesoTara = dPesoTara + MdShared.Redondea((oArticulo.getEnvLogTar() * iNumEnva), piDeciCan);
                    } else {
                        dPesoTara = dPesoTara + MdShared.Redondea((oArticulo.getEnvLogTar() * iNumEnva), piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0))
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    else dPesoTara = 0;
                }
            }
        }
        if (!oArticulo.getECom().trim().equals("")) {      // envase comercial
            iCajas = 0;
            if (MdShared.isNumerico(etCom.getText().toString().trim(), 0))
                iCajas = Integer.parseInt(etCom.getText().toString().trim());
            if (iCajas != 0) {
                dVal = oArticulo.getCanECom();
                if (dVal == 0) dVal = 1;
                if (dVal == 1) iNumEnva = iCajas;
                else {
                    if (iCajas % dVal == 0) iNumEnva = (int) (iCajas / dVal);
                    else iNumEnva = (int) (iCajas / dVal) + 1;
                }
                if (iNumEnva != 0) {
                    if (lTact) {
                        if (!lTact || (lTact && lModNumEnva))
                            dPesoTara = dPesoTara + MdShared.Redondea((oArticulo.getEnvComTar() * iNumEnva), piDeciCan);
                    } else {
                        dPesoTara = dPesoTara + MdShared.Redondea((oArticulo.getEnvComTar() * iNumEnva), piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0))
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    else dPesoTara = 0;
                }
            }
        }

        // The consumption level reads etUnd as whole units for weighed articles and truncates a
        // decimal value otherwise.
        if (!oArticulo.getECsm().trim().equals("")) {      // envase consumo
            iCajas = 0;
            if (plPeso) {
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                    iCajas = Integer.parseInt(etUnd.getText().toString().trim());
            } else {
                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
                    iCajas = (int) StringTofloat(etUnd.getText().toString().trim());
            }
            if (iCajas != 0) {
                dVal = oArticulo.getCanECSm();
                if (dVal == 0) dVal = 1;
                if (dVal == 1) iNumEnva = iCajas;
                else {
                    if (iCajas % dVal == 0) iNumEnva = (int) (iCajas / dVal);
                    else iNumEnva = (int) (iCajas / dVal) + 1;
                }
                if (iNumEnva != 0) {
                    if (lTact) {
                        if (!lTact || (lTact && lModNumEnva))
                            dPesoTara = dPesoTara + MdShared.Redondea((oArticulo.getEnvCsmTar() * iNumEnva), piDeciCan);
                    } else {
                        dPesoTara = dPesoTara + MdShared.Redondea((oArticulo.getEnvCsmTar() * iNumEnva), piDeciCan);
                    }
                } else {
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), 0))
                        dPesoTara = StringTofloat(etTara.getText().toString().trim());
                    else dPesoTara = 0;
                }
            }
        }
        // The container-by-weight estimate uses gross minus the tare found so far, so containers
        // already counted at other levels are not weighed twice.
        if (!oArticulo.getEPes().trim().equals("")) {      // envase peso
            float dCanTot;
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
                dCanTot = StringTofloat(etCanTot.getText().toString().trim());
            else dCanTot = 0;
            piResultado = 0;
            // piResultado is zeroed before the call because fxEnvaPeso returns the container count
            // through that field.
            dPestar = fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(), (dCanTot - dPesoTara), iNumEnva);
            if (piResultado != 0) {
                if (lTact) {
                    if (!lTact || (lTact && lModNumEnva))
                        dPesoTara = dPesoTara + dPestar;
                    else {
                        if (MdShared.isNumerico(etTara.getText().toString().trim(), 0))
                            dPesoTara = StringTofloat(etTara.getText().toString().trim());
                        else dPesoTara = 0;
                    }
                } else {
                    dPesoTara = dPesoTara + dPestar;
                }
            }
        }
        float dCanTot;
        if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
            dCanTot = StringTofloat(etCanTot.getText().toString().trim());
        else dCanTot = 0;
        // For example, gross 12.50 and tare 0.60 give net 11.90; both results are written with
        // piDeciCan decimals.
        float dPesoNeto = dCanTot - dPesoTara;
        etTara.setText(fFormataVer(dPesoTara, piDeciCan));
        etNeto.setText(fFormataVer(dPesoNeto, piDeciCan));
    }

    /**
     * Estimates container count and tare from a weight. Mode "B" treats the weight as gross and
     * mode "N" as net. The count goes into piResultado and the tare is returned.
     */
    private float fxEnvaPeso(String cxPes, float dxTar1Env, float dxCan1Env, float dxPeso, int ixNumEnv) {
        float dxPesoAhora, dxTara;
        dxTara = 0;
        if (cxPes.trim().equals("B")) {  //***** PESO BRUTO
            dxTara = 0;
            ixNumEnv = 0;
            // A weight of zero or less gives no containers and no tare.
            if (dxPeso > 0) {
                ixNumEnv = 1;
                if (dxPeso >= dxTar1Env) {
                    dxPesoAhora = dxTar1Env + dxCan1Env;
                    // Adds containers until their full weight reaches the gross. For example, tare
                    // 0.2, content 5 and weight 12: 5.2, then 10.4, then 15.6, so 3 containers and
                    // tare 0.6. The second condition stops the loop when a full container weighs
                    // nothing.
                    while (dxPesoAhora < dxPeso && dxTar1Env + dxCan1Env > 0) {
                        ixNumEnv = ixNumEnv + 1;
                        dxPesoAhora = ((dxTar1Env + dxCan1Env) * ixNumEnv);
                    }
                    dxTara = (ixNumEnv * dxTar1Env);
                } else {
                    // A gross below one container's tare is taken as tare in full.
                    dxTara = dxPeso;
                }
            }
        }
        // Net mode rounds weight divided by content away from zero: 12 with content 5 gives 2.4,
        // so 3 containers, and -12 gives -3.
        if (cxPes.trim().equals("N")) {   //***** PESO NETO
            if (dxCan1Env > 0) {
                ixNumEnv = (int) (dxPeso / dxCan1Env);
                if (dxPeso / dxCan1Env != ixNumEnv) {
                    if ((dxPeso / dxCan1Env) > ixNumEnv) ixNumEnv = ixNumEnv + 1;
                    else ixNumEnv = ixNumEnv - 1;
                }
                dxTara = (ixNumEnv * dxTar1Env);
            }
        }
        // The count is passed out through this field; callers must read it right after the call.
        piResultado = ixNumEnv;
        return dxTara;
    }

    /**
     * Checks the line and returns "0" or an error code that ValidaLinea turns into a message.
     * Later checks overwrite earlier codes, so among the numeric fields the last failing one is
     * reported, and a concept error "22" replaces any code set before it.
     */
    private String CampoMal() {
        String cCampoMal;
        cCampoMal = "0";
        int iUnd;
        float ldCan, ldPeso, ldPesoTotMax, ldPesoTotMin, ldPesoPrin;
        iUnd = 0;
        ldCan = 0;

        // Codes 4 to 7 mark the level fields, 3 the units and 9 the quantity; the quantity check
        // runs last and wins.
        if (!MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) cCampoMal = "4";
        if (!MdShared.isNumerico(etBas.getText().toString().trim(), 0)) cCampoMal = "5";
        if (!MdShared.isNumerico(etLog.getText().toString().trim(), 0)) cCampoMal = "6";
        if (!MdShared.isNumerico(etCom.getText().toString().trim(), 0)) cCampoMal = "7";
        if (plPeso) {
            if (!MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) cCampoMal = "3";
            else iUnd = StringToInteger(etUnd.getText().toString().trim());
        } else {
            if (!MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) cCampoMal = "3";
            iUnd = 0;
        }
        if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) cCampoMal = "9";
        if (cCampoMal.equals("0")) {
            if (plPeso) {
                if (oArticulo.getGEsUnd().trim().equals("1") &&
                        MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
                    iUnd = StringToInteger(etUnd.getText().toString().trim());
                // Tolerance applies to weighed, unit-counted articles. For example, 4 units at 2.5
                // expect 10; with tolerance 5 the bounds are 9.5 and 10.5, so a weight of 11 asks
                // the user. Answering no gives "13".
                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getTol() != 0) {
                    ldPeso = fxDiCan();
                    if (oArticulo.getPesAprox() != 0 && iUnd != 0 && ldPeso != 0) {
                        ldPesoPrin = iUnd * oArticulo.getPesAprox();
                        ldPesoTotMax = MdShared.Redondea((oArticulo.getTol() * ldPesoPrin / 100), 2) + ldPesoPrin;
                        ldPesoTotMin = ldPesoPrin - MdShared.Redondea((oArticulo.getTol() * ldPesoPrin / 100), 2);
                        if (ldPeso > ldPesoTotMax || ldPeso < ldPesoTotMin) {
                            // AvisoYN blocks until the user answers, so the check can use the
                            // answer right away.
                            if (AvisoYN("Cantidad fuera de tolerancia.Max." + fFormataVer(ldPesoTotMax, 2),
                                    "(Min." + fFormataVer(ldPesoTotMin, 2) + ")         ¿Desea continuar?", this.getActivity())) {
                                cCampoMal = "0";
                            } else cCampoMal = "13";
                        }
                    }
                }
            }
        }
        // The quantity must lie within plus or minus 999999.99 ("9") and must not be zero ("9A").
        if (cCampoMal.equals("0")) {
            if (plPeso) {
                ldCan = fxDiCan();
                if (ldCan < -999999.99 || ldCan > 999999.99) cCampoMal = "9";
                if (ldCan == 0) cCampoMal = "9A";
            } else {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    ldCan = StringTofloat(etCan.getText().toString().trim());
                    if (ldCan < -999999.99 || ldCan > 999999.99) cCampoMal = "9";
                    if (ldCan == 0) cCampoMal = "9A";
                } else cCampoMal = "9";
            }
        }

        pcSigno = "";
        piConcepto = 0;
        // oCombo stays null only when the concept list loaded no rows.
        if (oCombo == null) cCampoMal = "22";
        else {
            oCombo = (Combo) spConceptos.getSelectedItem();
            String cConcepto = oCombo.getCod();
            piConcepto = StringToInteger(cConcepto);
            String cQ = "SELECT * FROM ConceptosMov WHERE fiCovConcepto = " + piConcepto;
            Cursor rdr1 = db.rawQuery(cQ, null);
            if (rdr1.moveToFirst()) {
                do {
                    pcSigno = rdr1.getString(2);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // The sign of the selected concept, read from column 2 of its row, must be "E" or "S".
            // A missing row, concept 0 or any other sign gives "22".
            if (pcSigno.trim().equals("") || piConcepto == 0 || (!pcSigno.trim().equals("E") &&
                    !pcSigno.trim().equals("S"))) {
                cCampoMal = "22";
            }
        }
        // Comprobacion de trazabilidad
        if (cCampoMal.equals("0")) {
            // Traceable articles with lot handling on go through TesteaTRZ, whose code replaces
            // the result.
            if (!pcTipoTRZ.trim().equals("0") && oArticulo.getTrz().trim().equals("1")) {
                // When no lot rows exist yet but a lot was typed for a new line, one TmpONE row is
                // created with that lot and the line's quantity and units.
                if (gestorONE.Vacio() && !etLote.getText().toString().trim().equals("") &&
                        !pcModi.trim().equals("1")) {
                    int iUltimoID = gestorONE.siguienteID();
                    String cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, " +
                            "fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, " +
                            "fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (?,?,?,'',?,'','','','','',''," +
                            "?,?,0,'U')";
                    db.execSQL(cQuery, new Object[]{
                            iUltimoID,
                            oArticulo.getCodigo(),
                            oArticulo.getPrese(),
                            MdShared.LoteBD(etLote.getText().toString(), 20),
                            Double.parseDouble(String.format(Locale.getDefault(), "%f", ldCan).replace(",", ".")),
                            iUnd});
                    oTmpONE = gestorONE.leeInd(iUltimoID);
                }
                // Column 3 of the article's ArtiTRZ row, when present, overrides the global lot
                // requirements.
                String cObliTRZ = oGeneral.getTrzObli();
                String cQuery = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = ?";
                Cursor rdr1 = db.rawQuery(cQuery, new String[]{oArticulo.getCodigo(),
                        String.valueOf(oArticulo.getPrese())});
                if (rdr1.moveToFirst()) {
                    do {
                        cObliTRZ = rdr1.getString(3);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
                // TesteaTRZ indexes five positions of cObliTRZ, so the value passed in must have
                // at least five characters.
                cCampoMal = TesteaTRZ(ldCan, iUnd, cObliTRZ);
            }
        }
        return cCampoMal;
    }

    /**
     * Checks the TmpONE lot rows against the line. Each of the first five characters of cObliTRZ
     * that is "1" requires the matching column, lot then four dates, to be non-empty, giving codes
     * 16 to 20. If the rows' total quantity differs from the line, the result is "21".
     */
    private String TesteaTRZ(float dCanTOT, int iUndTOT, String cObliTRZ) {
        String cQuery, cRes;
        cRes = "0";
        float dCanSUM, dCAN;
        dCanSUM = 0;
        int iUndSUM, iLinRecogidas, iUltimoID, iUnd;

        iUndSUM = 0;
        iLinRecogidas = 0;
        // Repeats the single-row insert from CampoMal for the case where it has not happened yet.
        if (gestorONE.Vacio() && (!etLote.getText().toString().trim().equals("") &&
                !pcModi.trim().equals("1"))) {
            iUltimoID = gestorONE.siguienteID();
            cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, " +
                    "fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, " +
                    "fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (?,?,?,'',?,'','','','','',''," +
                    "?,?,0,'U')";
            db.execSQL(cQuery, new Object[]{
                    iUltimoID,
                    oArticulo.getCodigo(),
                    oArticulo.getPrese(),
                    MdShared.LoteBD(etLote.getText().toString(), 20),
                    Double.parseDouble(String.format(Locale.getDefault(), "%f", dCanTOT).replace(",", ".")),
                    iUndTOT});
            oTmpONE = gestorONE.leeInd(iUltimoID);
        }
        // Columns 11 and 12 are quantity and units, and columns 4 to 8 are the lot and its dates,
        // in the insert's column order.
        cQuery = "SELECT * FROM TmpONE";
        Cursor rdr1 = db.rawQuery(cQuery, null);
        if (rdr1.moveToFirst()) {
            do {
                iLinRecogidas = iLinRecogidas + 1;
                dCAN = rdr1.getFloat(11);
                iUnd = rdr1.getInt(12);
                dCanSUM += dCAN;
                iUndSUM += iUnd;
                // Codes are overwritten as rows are scanned, so the last missing item found is the
                // one reported.
                if (cObliTRZ.substring(0, 1).trim().equals("1") && rdr1.getString(4).trim().equals("")) cRes = "16";
                if (cObliTRZ.substring(1, 2).trim().equals("1") && rdr1.getString(5).trim().equals("")) cRes = "17";
                if (cObliTRZ.substring(2, 3).trim().equals("1") && rdr1.getString(6).trim().equals("")) cRes = "18";
                if (cObliTRZ.substring(3, 4).trim().equals("1") && rdr1.getString(7).trim().equals("")) cRes = "19";
                if (cObliTRZ.substring(4, 5).trim().equals("1") && rdr1.getString(8).trim().equals("")) cRes = "20";
            } while (rdr1.moveToNext());
        }
        rdr1.close();
        if (cRes.trim().equals("0")) {
            dCanTOT = MdShared.Redondea(dCanTOT, piDeciCan);
            dCanSUM = MdShared.Redondea(dCanSUM, piDeciCan);
            // A single lot row that disagrees with the line is rewritten to the line's quantity
            // and units, but only if a row with index 1 exists. For example, a row of 7 for a line
            // of 8 becomes 8 and is accepted, while two rows of 3 and 4 for 8 give "21".
            if (iLinRecogidas == 1 && dCanTOT != dCanSUM) {
                oTmpONE = gestorONE.leeInd(1);
                if (oTmpONE != null) {
                    gestorONE.RegrabaCAN(1, dCanTOT);
                    gestorONE.RegrabaUND(1, iUndTOT);
                    oTmpONE = gestorONE.leeInd(1);
                    dCanSUM = dCanTOT;
                }
            }
            // Both sides were rounded to piDeciCan decimals above, so small float differences do
            // not trigger this error.
            if (dCanTOT != dCanSUM) cRes = "21";
        }
        return cRes;
    }

    /**
     * Recomputes, checks, reports any error with a message and a field to focus, and saves when
     * the code is "0".
     */
    private void ValidaLinea() {
        String cCampoMal;
        // If the quantity was typed (focus on etCan or plNuevaCan set), the recompute keeps it;
        // otherwise etCan is rebuilt from the levels.
        if (piFoco == 8 || plNuevaCan) fxCan(false);
        else fxCan(true);
        plNuevaCan = false;
        cCampoMal = CampoMal();
        // Aviso does not block. The requestFocus calls here run first, and the OK button later
        // moves focus again through PonerFoco.
        if (cCampoMal.trim().equals("3")) {
            if (plPeso) Aviso("Error unidades");
            else Aviso("Error unidades consumo");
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
        if (cCampoMal.trim().equals("9A")) {
            Aviso("Cantidad no puede ser cero");
            EnviaOjo();
        }
        if (cCampoMal.trim().equals("12")) {
        }
        // Code 13 means the user rejected the tolerance warning, so no extra notice is shown and
        // focus simply returns.
        if (cCampoMal.trim().equals("13")) EnviaOjo();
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
        if (cCampoMal.trim().equals("22")) {
            Aviso("Error concepto de movimiento");
            etCan.requestFocus();
        }
        // Only a clean result continues to building and returning the line.
        if (cCampoMal.trim().equals("0")) {
            ValidalineaI();
        }
    }

    /**
     * Reads the visible fields and hands over to ValidalineaII. An exception is shown as a toast
     * and the dialog stays open.
     */
    private void ValidalineaI() {
        float dCan;
        try {
            if (plPeso) {
                if (etUnd.getVisibility() == View.VISIBLE &&
                        MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                    dCan = StringTofloat(etUnd.getText().toString().trim());
                }
            } else {
                if (etUnd.getVisibility() == View.VISIBLE &&
                        MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                    dCan = StringTofloat(etUnd.getText().toString().trim());
                }
            }
            if (etAlm.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                dCan = StringTofloat(etAlm.getText().toString().trim());
            }
            if (etBas.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                dCan = StringTofloat(etBas.getText().toString().trim());
            }
            if (etLog.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                dCan = StringTofloat(etLog.getText().toString().trim());
            }
            if (etCom.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                dCan = StringTofloat(etCom.getText().toString().trim());
            }
            fxDiCan();
            ValidalineaII();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the final values and returns the line. Hidden levels count as 0, and units are whole
     * numbers for weighed articles and decimals otherwise.
     */
    private void ValidalineaII() {
        float dCsm, dCom, dLog, dCan, dAlm, dBas, dTara;
        float ldzzEnvAlmCan, ldzzEnvBasCan, ldzzEnvLogCan, ldzzEnvComCan, ldzzEnvCsmCan, ldzzEnvPesCan;
        String cSiEnvase, cDes;
        int iUnd, iPreEnv;
        dCsm = 0;
        dCom = 0;
        dLog = 0;
        dCan = 0;
        dAlm = 0;
        dBas = 0;
        dTara = 0;
        cSiEnvase = "0";
        cDes = "";
        try {
            if (plPeso) {
                if (etUnd.getVisibility() == View.VISIBLE &&
                        MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                    iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                } else
                    iUnd = 0;
            } else {
                iUnd = 0;
                if (etUnd.getVisibility() == View.VISIBLE &&
                        MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
                    dCsm = StringTofloat(etUnd.getText().toString().trim());
            }
            if (etAlm.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etAlm.getText().toString().trim(), 0))
                dAlm = StringTofloat(etAlm.getText().toString().trim());
            if (etBas.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etBas.getText().toString().trim(), 0))
                dBas = StringTofloat(etBas.getText().toString().trim());
            if (etLog.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etLog.getText().toString().trim(), 0))
                dLog = StringTofloat(etLog.getText().toString().trim());
            if (etCom.getVisibility() == View.VISIBLE &&
                    MdShared.isNumerico(etCom.getText().toString().trim(), 0))
                dCom = StringTofloat(etCom.getText().toString().trim());
            dCan = 0;
            // For weighed articles the stored quantity is gross when tare is hidden, or net with
            // tare recorded.
            if (plPeso) {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
                    dCan = StringTofloat(etCan.getText().toString().trim());
                if (etTara.getVisibility() == View.GONE) {
                    if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
                        dCan = StringTofloat(etCanTot.getText().toString().trim());
                } else {
                    if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan))
                        dCan = StringTofloat(etNeto.getText().toString().trim());
                    if (MdShared.isNumerico(etTara.getText().toString().trim(), piDeciCan))
                        dTara = StringTofloat(etTara.getText().toString().trim());
                }
            }
            else {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) dCan = StringTofloat(etCan.getText().toString().trim());
                else dCan = 0;
            }

            if (oGeneral.getEnvases().trim().equals("0") || pcParTrasEnv.trim().equals("0")) {
            } else {
            }
            // envases variables
            ldzzEnvAlmCan = oArticulo.getCanEAlm();
            ldzzEnvBasCan = oArticulo.getCanEBas();
            ldzzEnvLogCan = oArticulo.getCanELog();
            ldzzEnvComCan = oArticulo.getCanECom();
            ldzzEnvCsmCan = oArticulo.getCanECSm();
            ldzzEnvPesCan = oArticulo.getCanEPes();

            // Container sizes of zero or less are stored as 1.
            if (ldzzEnvAlmCan <= 0.0) ldzzEnvAlmCan = 1;
            if (ldzzEnvBasCan <= 0.0) ldzzEnvBasCan = 1;
            if (ldzzEnvLogCan <= 0.0) ldzzEnvLogCan = 1;
            if (ldzzEnvComCan <= 0.0) ldzzEnvComCan = 1;
            if (ldzzEnvCsmCan <= 0.0) ldzzEnvCsmCan = 1;
            if (ldzzEnvPesCan <= 0.0) ldzzEnvPesCan = 1;

            // A new line also gets the article identity, conversion factors, measure and sizes. A
            // non-numeric measure is stored as 6.
            if (!plYaGrabada) {
                if (pcUsuNomArt.trim().equals("1")) cDes = oArticulo.getRes();
                else cDes = oArticulo.getDes();
                if (cDes.trim().equals("")) cDes = oArticulo.getDes();
                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                    iPreEnv = Integer.parseInt(oArticulo.getMed().trim());
                } else iPreEnv = 6;
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
                oReguLin.setiNum(0);
                oReguLin.setcArti(oArticulo.getCodigo());
                oReguLin.setiPress(oArticulo.getPrese());
                oReguLin.setcSiUnid(oArticulo.getGEsUnd());
                oReguLin.setdUndCan(oArticulo.getPesAprox());
                oReguLin.setdUndTol(oArticulo.getTol());
                oReguLin.setiMedida(iPreEnv);
                oReguLin.setdTamU(pdTamU);
                oReguLin.setdTamC(pdTamC);
                oReguLin.setdMulti(oArticulo.getMult());
                oReguLin.setdUCom(oArticulo.getUndCom());
                oReguLin.setdULog(oArticulo.getUndLog());
                oReguLin.setdULoB(oArticulo.getLogBase());
                oReguLin.setdCalB(oArticulo.getAlmBase());
                oReguLin.setdUAlm(oArticulo.getUndAlm());
                oReguLin.setdUnidades(iUnd);
                oReguLin.setdCANAlm(dAlm);
                oReguLin.setdCANBas(dBas);
                oReguLin.setdCANLog(dLog);
                oReguLin.setdCANCom(dCom);
                oReguLin.setdCANCsm(dCsm);
                oReguLin.setdCantidad(dCan);
                oReguLin.setdTara(dTara);
                oReguLin.setcSiEnv(cSiEnvase);
                oReguLin.setcEnvAlmCod(oArticulo.getEAlm());
                oReguLin.setiEnvAlmPrs(oArticulo.getPreEAlm());
                oReguLin.setdEnvAlmCan(ldzzEnvAlmCan);
                oReguLin.setcEnvBasCod(oArticulo.getEBas());
                oReguLin.setiEnvBasPrs(oArticulo.getPreEBas());
                oReguLin.setdEnvBasCan(ldzzEnvBasCan);
                oReguLin.setcEnvLogCod(oArticulo.getELog());
                oReguLin.setiEnvLogPrs(oArticulo.getPreELog());
                oReguLin.setdEnvLogCan(ldzzEnvLogCan);
                oReguLin.setcEnvComCod(oArticulo.getECom());
                oReguLin.setiEnvComPrs(oArticulo.getPreECom());
                oReguLin.setdEnvComCan(ldzzEnvComCan);
                oReguLin.setcEnvCsmCod(oArticulo.getECsm());
                oReguLin.setiEnvCsmPrs(oArticulo.getPreECsm());
                oReguLin.setdEnvCsmCan(ldzzEnvCsmCan);
                oReguLin.setcEnvPesCod(oArticulo.getEPes());
                oReguLin.setiEnvPesPrs(oArticulo.getPreEPes());
                oReguLin.setdEnvPesCan(ldzzEnvPesCan);
                oReguLin.setcTipoArt(oArticulo.getTipArt());
                oReguLin.setiConcepto(piConcepto);
                oReguLin.setcSigno(pcSigno);
                // The host receives the filled line tagged "Grabar".
                mListener.setOnSubmitListener("Grabar", oReguLin);
            } else {
                int piLinea = this.piLinea;
                // An already saved line keeps its identity fields; only quantities, containers and
                // concept are replaced before "ReGrabar".
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
                oReguLin.setdUnidades(iUnd);
                oReguLin.setdCANAlm(dAlm);
                oReguLin.setdCANBas(dBas);
                oReguLin.setdCANLog(dLog);
                oReguLin.setdCANCom(dCom);
                oReguLin.setdCANCsm(dCsm);
                oReguLin.setdCantidad(dCan);
                oReguLin.setdTara(dTara);
                oReguLin.setcSiEnv(cSiEnvase);
                oReguLin.setcEnvAlmCod(oArticulo.getEAlm());
                oReguLin.setiEnvAlmPrs(oArticulo.getPreEAlm());
                oReguLin.setdEnvAlmCan(ldzzEnvAlmCan);
                oReguLin.setcEnvBasCod(oArticulo.getEBas());
                oReguLin.setiEnvBasPrs(oArticulo.getPreEBas());
                oReguLin.setdEnvBasCan(ldzzEnvBasCan);
                oReguLin.setcEnvLogCod(oArticulo.getELog());
                oReguLin.setiEnvLogPrs(oArticulo.getPreELog());
                oReguLin.setdEnvLogCan(ldzzEnvLogCan);
                oReguLin.setcEnvComCod(oArticulo.getECom());
                oReguLin.setiEnvComPrs(oArticulo.getPreECom());
                oReguLin.setdEnvComCan(ldzzEnvComCan);
                oReguLin.setcEnvCsmCod(oArticulo.getECsm());
                oReguLin.setiEnvCsmPrs(oArticulo.getPreECsm());
                oReguLin.setdEnvCsmCan(ldzzEnvCsmCan);
                oReguLin.setcEnvPesCod(oArticulo.getEPes());
                oReguLin.setiEnvPesPrs(oArticulo.getPreEPes());
                oReguLin.setdEnvPesCan(ldzzEnvPesCan);
                oReguLin.setiConcepto(piConcepto);
                oReguLin.setcSigno(pcSigno);
                mListener.setOnSubmitListener("ReGrabar", oReguLin);
            }
            // Closing happens only after the listener returns; an exception before this point
            // leaves the dialog open.
            dismiss();//cerrar Dialogo
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Result from DialogoTRZ. Every outcome dismisses the lot dialog at the end.
     */
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE) {
        String cLote;
        cLote = "";
        if (arg.trim().equals("Grabar")) {
        } else {
            // On cancel, the lot of the last TmpONE row is shown, or an empty lot when none is
            // left, and focus wraps to the first field.
            if (arg.trim().equals("Cancelar")) {
                String cQuery = "SELECT * FROM TmpONE";
                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        cLote = rdr1.getString(4);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
                etLote.setText(cLote);
                piFoco = 33;
                EnviaFocoNext();
            } else {
                // "Completado" runs the full validation, which may save and close this dialog too.
                if (arg.trim().equals("Completado")) {
                    ValidaLinea();
                }
            }
        }
        TRZDialogo.dismiss();
    }

    /**
     * Opens the non-cancelable lot dialog with article, database, lot settings and the current
     * TmpONE row.
     */
    private void DialogoTRZ() {
        TRZDialogo = new DialogoTRZ();
        TRZDialogo.mListener = this;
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
        // The expected total is the effective quantity from fxDiCan (net, gross or etCan). Units
        // are passed only for unit-counted articles with a numeric units field.
        TRZDialogo.pdCANTOT = fxDiCan();
        if (oArticulo.getGEsUnd().trim().equals("1")) {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0))
                TRZDialogo.pdUNDTOT = StringTofloat(etUnd.getText().toString().trim());
        }
        TRZDialogo.pcUsuVAR = this.pcUsuVAR;
        TRZDialogo.show(getFragmentManager(), "");
    }

    /**
     * Chooses where typing starts. With plBarras, a weighed article takes the preset quantity into
     * etCan, and other articles get 1 at the level named by pcAgruBarras before a full cascade.
     * Otherwise focus goes to the first visible, enabled field from the top.
     */
    private void EnviaOjo() {
        int iFoco;
        boolean lYaFoco;
        lYaFoco = false;
        // For weighed articles focus lands on etCan only when plBarras is set; otherwise the
        // top-down search below runs.
        if (oArticulo.getTipArt().trim().equals("2")) {
            if (plBarras) {
                if (oTmpONE != null && oTmpONE.getCan() != 0)
                    etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                etCan.requestFocus();
                lYaFoco = true;
            }
        } else {
            iFoco = 0;
            // pcAgruBarras "U", "C", "B" and "A" put 1 into Und, Com, Log and Alm, and only if
            // that field is visible. For example, "C" with commercial factor 12 and multiplier 1
            // gives units 12 and quantity 12.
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
                // Runs even when no letter matched, so the zeroed levels are still cascaded.
                fxCan(true);
            }
            if (iFoco != 0) {
                lYaFoco = true;
                if (iFoco == 1) etUnd.requestFocus();
                if (iFoco == 2) etCom.requestFocus();
                if (iFoco == 3) etLog.requestFocus();
                if (iFoco == 4) etAlm.requestFocus();
            }
        }
        // Fallback order is Alm, Bas, Log, Com, Und, then Can, skipping fields that are hidden or
        // locked.
        if (!lYaFoco) {
            if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled()) etAlm.requestFocus();
            else {
                if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled()) etBas.requestFocus();
                else {
                    if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled())
                        etLog.requestFocus();
                    else {
                        if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled())
                            etCom.requestFocus();
                        else {
                            if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled())
                                etUnd.requestFocus();
                            else {
                                if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled())
                                    etCan.requestFocus();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves focus to the next visible, enabled field after piFoco, wrapping from 10 back to 3. For
     * example, from Com (6) with Und hidden, code 7 is skipped and focus goes to etCan (8); from
     * the lot (9), code 10 matches nothing and the search restarts at Alm.
     */
    private void EnviaFocoNext() {
        boolean lOk;
        lOk = false;
        int iFoco = piFoco;
        plDedo = false;
        // The loop runs only for codes above 2, and it ends only once a field has taken focus.
        while (iFoco > 2 && !lOk) {
            iFoco = iFoco + 1;
            // Code 10 has no field, so it only serves as the step before wrapping.
            if (iFoco > 10) iFoco = 3;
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
                                if (etLote.getVisibility() == View.VISIBLE && etLote.isEnabled() && iFoco == 9) {
                                    piFoco = 9;
                                    etLote.requestFocus();
                                    lOk = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // lOk is still false here only when piFoco was 2 or less, because in that case the loop
        // never ran.
        if (!lOk) etCan.requestFocus();
    }

    /**
     * Restores focus from piFoco after a notice is closed; any code without its own field, such as
     * 9 or 33, falls back to etCan.
     */
    private void PonerFoco() {
        switch (piFoco) {
            case 3: //alm
                etAlm.requestFocus();
                break;
            case 4: //bas
                etBas.requestFocus();
                break;
            case 5: //log
                etLog.requestFocus();
                break;
            case 6: //com
                etCom.requestFocus();
                break;
            case 7: //und
                etUnd.requestFocus();
                break;
            case 8: //can
                etCan.requestFocus();
                break;
            default:
                etCan.requestFocus();
        }
    }

    /**
     * Stores the lookup in oAlmacen for the caller. An exception shows a toast and is reported as
     * not found.
     */
    private boolean leeAlmacen(String cCodigo, int iPres, String cDos) {
        try {
            oAlmacen = gestorALMA.leeAlmacen(cCodigo, iPres, cDos);
            return oAlmacen != null;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * pcDos "1" swaps the top layout's background for the gradient drawable; other values keep the
     * layout default.
     */
    private void PintaDOS() {
        if (pcDos.trim().equals("1")) {
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
        }
    }

    /**
     * Shows a notice with a single OK button. It returns at once; the button closes the notice and
     * calls PonerFoco.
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
                // Refocuses from piFoco, not from whichever field the caller focused, so piFoco
                // decides where the user continues.
                PonerFoco();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Blocks until the user answers yes or no, and returns true only for yes; cancelling counts as
     * no. It must run on a thread with a Looper, as the UI thread has.
     */
    public boolean AvisoYN(String title, String message, Context context) { //YesNo.
        // The handler is bound to the calling thread's Looper. Its only job is to throw, which
        // unwinds the nested Looper.loop below once an answer has been stored in plResul.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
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
        try {
            // Runs a nested message loop so the dialog's buttons keep working while this method
            // waits. The exception thrown by the handler ends the loop and is swallowed here.
            Looper.loop();
        } catch (RuntimeException e2) {
        }
        return plResul;
    }

    /**
     * Formats with exactly iDeci decimals (0 to 6, anything else as 0), no grouping,
     * default-locale separators and DecimalFormat's half-even rounding. For example, 3.75 with 2
     * gives "3.75", and 2.5 with 0 gives "2".
     */
    private static String fFormataVer(float dNume, int iDeci) {
        String cResul;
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
        }
        return cResul;
    }

    /**
     * Cuts the value toward zero at the given decimals. For example, (2, 3.14159) gives 3.14 and
     * (0, -2.7) gives -2.
     */
    public float Trunca(int numeroDecimales, float numero) {
        int iMulti, iPor, iDec;
        float dRes;
        iMulti = 0;
        iPor = 1;
        iDec = numeroDecimales;
        if (iDec == 0) dRes = (int) (numero);
        else {
            while (iMulti < iDec) {
                iPor = iPor * 10;
                iMulti++;
            }
            int entero = (int) (iPor * numero);
            dRes = ((float) entero / iPor);
        }
        return dRes;
    }

    /**
     * With 0 digits this rounds to the nearest integer using Math.round, so 23.5 becomes 24 and
     * -2.5 becomes -2; this class only calls it with 0.
     */
    private static float Redondear(float numero, int digitos) {
        int cifras = (int) Math.pow(10, digitos);
        return Math.round(cifras * numero) / cifras;
    }

    /**
     * Accepts a comma or a dot as the decimal separator, so "1,5" gives 1.5. Any text that cannot
     * be parsed gives 0.
     */
    private float StringTofloat(String cValor) {
        float dRes;
        try {
            dRes = Float.parseFloat(cValor.trim().replace(",", "."));
            return dRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Commas become dots before parsing, so "1,5" cannot be parsed and gives 0, while "12" gives
     * 12.
     */
    private int StringToInteger(String cValor) {
        int iRes;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the number of rows the query yields, 0 when it yields none, and -1 if reading the
     * rows throws.
     */
    public int ExecuteScalar(String cQuery) {
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {
                iNum = 0;
                do {
                    iNum = iNum + 1;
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
     * Implemented by the host to receive "Cancelar", "Grabar" or "ReGrabar" together with the
     * line.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String arg, ReguLin oReguLin);
    }
}
