/*
 * Handles one barcode reading inside a full-screen dialog: EAN128 splits the scanned text into
 * GS1-128 application identifiers, the barcode is shortened and matched to an article in CODBARR,
 * and the quantity is derived from the article's packing units. TestONE then runs the optional
 * checks in order: quantity limit, pending line in TmpXma, older lot with stock, and lot stock.
 * After that it writes a new row to TmpONE or completes the last one. Repeated scans add to the
 * same TmpEAN until the row has an article, a quantity and every traceability field the article
 * requires. The outcome reaches mListener as "LeeBarras", "Maximo" or "Cancelar", and the caller
 * must fill the public fields (db, managers, parameters, pcLeido, mListener) before the dialog is
 * created, because the first scan is processed inside onCreateDialog.
 */
package jalvolix.uti;

import android.annotation.SuppressLint;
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.ArtComboAdapter;
import jalvolix.app.FrmMensaje;
import jalvolix.app.R;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.bbdd.GestorTmpXml;
import jalvolix.beans.AlmaWWTRZ;
import jalvolix.beans.AlmacenTRZ;
import jalvolix.beans.ComboArt;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpEAN;
import jalvolix.beans.TmpONE;
import jalvolix.beans.TmpXml;

/**
 * State is shared through fields rather than return values: TestONE reads the plContinua and
 * pcArtExiControl values that ArtiEAN, CantExce and ExistenciasTRZ leave behind, so those calls
 * must stay in the order TestONE makes them.
 */
public class DialogoEAN extends DialogFragment {
    DialogoBarras BarrDialogo;
    /**
     * Must be set before the dialog is created, because every outcome, including errors caught in
     * TestONE, is reported through it.
     */
    public onSubmitListener mListener;
    /**
     * The yes/no prompt built by DialogoAvisoExis, kept so that a new prompt first dismisses any
     * previous one.
     */
    private Dialog customDialog=null;
    /**
     * plDismiss is set once an insert branch has sent "Maximo", and it makes TestONE skip the
     * final completeness check; plContinua carries the go/no-go result between the check methods;
     * plResul holds the last yes/no answer.
     */
    private boolean plDismiss=false, plContinua, plResul;
    /**
     * When true, TestONE rejects articles that have no pending line (Enlinea) and runs the
     * older-lot and lot stock checks.
     */
    public boolean plExistTRZ=false;
    private Handler handler=null;
    private MediaPlayer Alarma;
    private EditText etEAN;
    private TextView tvIntentos;
    /**
     * Stock-control flag of the scanned article: the first character of fcArtVarios, or "1" when
     * that column is blank. ArtiEAN resets it to empty at the start of each lookup.
     */
    private String pcArtExiControl;
    /**
     * pcLoteAnt "1" enables the older-lot warning; the first character of pcUsuExiControl selects
     * the stock mode ("1" skips the check, "2" asks, "3" refuses); pcGenTRZObli is the default
     * string of five flags for the required traceability fields.
     */
    public String pcLoteAnt, pcUsuExiControl, pcGenTRZObli;
    /**
     * Article code and three-digit presentation picked in the spinner when one barcode maps to
     * several articles; ArtiEAN then filters CODBARR by them.
     */
    public String pcDupArt, pcDupPress;
    /**
     * Number of scans processed by this dialog. The first scan creates a fresh TmpEAN, and an
     * incomplete row after more than three scans ends with "Maximo".
     */
    private int piIntentos;
    /**
     * piDeciCan is the number of decimals used to round and format quantities; fFormataVer handles
     * 0 to 6.
     */
    public int piYaPress=0, piDeciCan;
    /**
     * pcLeido is the raw scan text; a non-blank pcYaArticulo restricts the TmpONE row to that
     * article code.
     */
    public String pcLeido, pcYaArticulo;
    /**
     * Flag combinations that CantExce reads to decide whether the quantity limit applies.
     */
    public boolean plRecoTrz=false, plRecarga=false, plEANExce=false, plEANExceRec=false,plDuplicado=false;
    /**
     * Upper limit for the read quantity when CantExce applies the limit.
     */
    public float pdCantResto=0;
    /**
     * Static because the static EAN128 also writes it, so it is shared by every instance of this
     * dialog and keeps the last quantity read until another parse or ArtiEAN changes it.
     */
    private static float pdCantLeida=0;
    /**
     * Sum of the quantities of the pending lines found by Enlinea; ExistenciasTRZ compares it
     * against lot stock.
     */
    private float pdCanLinea=0;
    /**
     * Last TmpONE row read back. Its fields decide completeness, and it is passed to the listener
     * with "LeeBarras".
     */
    private TmpONE oTmpONE, oTmpONE2;
    public boolean plAutoSinTRZ=false;
    /**
     * Accumulates the fields parsed from every scan of this dialog, so data from separate labels
     * merge into one reading.
     */
    private TmpEAN oTmpEAN;
    private TmpXml oTmpXml;
    private ComboArt oCombo;
    /**
     * Spinner items; CargaspArti appends the articles sharing a barcode.
     */
    private ArrayList<ComboArt> arrArti = new ArrayList<>();
    Spinner spArti;
    private Button btnOK,btnCancelar;
    private AlmaWWTRZ oAlmaWWTRZ;
    public General oGeneral;
    private AlmacenTRZ oAlmaTRZ;
    public SQLiteDatabase db;
    public GestorAlmaWWTRZ gestorALMAWWTRZ;
    public GestorAlmacenTRZ gestorALMATRZ;
    public GestorTmpXml gestorXML;
    public GestorArt gestorArt;
    public GestorTmpONE gestorONE;
    private ArtComboAdapter adapArt;

    /**
     * Builds the dialog and processes pcLeido at once through LeidoScan, before any key is
     * pressed, so db, the managers, the parameters and mListener must already be set.
     */
    @SuppressLint("InlinedApi")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Full screen without a title, with the keyboard shown so the scan field can take input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_ean);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Locks the activity to its current orientation so that a rotation while the dialog is
        // open does not recreate the activity.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Error sound played by the failing checks; onDestroyView releases it.
        Alarma = MediaPlayer.create(getActivity(), R.raw.error);
        tvIntentos = dialog.findViewById(R.id.tvIntentos);
        etEAN=dialog.findViewById(R.id.etEAN);
        btnOK= dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Continua();
            }
        });
        btnCancelar= dialog.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not close itself here; the listener decides what "Cancelar"
                // does.
                mListener.setOnSubmitListener("Cancelar", null, 0);
            }
        });
        spArti=dialog.findViewById(R.id.spArti);
        spArti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Keeps the chosen article and presentation for ArtiEAN's filtered lookup, which
                // runs when OK calls Continua.
                oCombo = (ComboArt) spArti.getSelectedItem();
                pcDupArt=oCombo.getCod();
                pcDupPress=oCombo.getPress();
                spArti.requestFocus();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spArti.requestFocus();
            }
        });
        // Must run before LeidoScan, because Enlinea reads plAutoSinTRZ.
        leeParametros();
        // The spinner and OK appear only when LeidoScan finds a barcode shared by several
        // articles.
        spArti.setVisibility(View.GONE);
        btnOK.setVisibility(View.GONE);
        etEAN.setText(pcLeido);
        // Created from db here, replacing any manager set before; ExiArticuloTRZ reads stock
        // through it.
        gestorALMAWWTRZ=new GestorAlmaWWTRZ(db);
        dialog.show();
        // The initial scan is handled now; later scans arrive through the Enter key handler below.
        LeidoScan();
        etEAN.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // Perform action on key press
                    if (etEAN.getText().toString().trim().equals("")) return false;
                    // Text of seven characters or fewer is ignored, but the key is still consumed.
                    // Longer text replaces pcLeido and counts as a new scan, raising piIntentos.
                    if (etEAN.getText().toString().trim().length()>7) {
                        // Ha habido un cambio
                        pcLeido = etEAN.getText().toString().trim();
                        LeidoScan();
                    }
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // An alarm still sounding is released when it ends, since a failed scan closes the dialog at once.
        if (Alarma != null) {
            if (Alarma.isPlaying()) Alarma.setOnCompletionListener(MediaPlayer::release); else Alarma.release();
            Alarma = null;
        }
        super.onDestroyView();
    }

    /**
     * Parses pcLeido into oTmpEAN, then either asks the user to choose among articles sharing the
     * barcode or goes straight to TestONE. Any exception, including out-of-range substrings inside
     * EAN128, ends here as a toast.
     */
    private void LeidoScan() {
        try {
            // Only the first scan starts from an empty TmpEAN. Later scans add to the fields
            // already parsed, so a lot read on a second label joins the GTIN from the first.
            if (piIntentos<1) {
                oTmpEAN = new TmpEAN();
                oTmpEAN.setEANArt("");
                oTmpEAN.setEANPress(0);
                oTmpEAN.setEANBarr("");
                oTmpEAN.setEANCan("");
                oTmpEAN.setEANUnd("");
                oTmpEAN.setEANTrz("");
                oTmpEAN.setEANObli("");
                oTmpEAN.setEANPide("");
                oTmpEAN.setEANLote("");
                oTmpEAN.setEANFcad("");
                oTmpEAN.setEANFcon("");
                oTmpEAN.setEANFenv("");
                oTmpEAN.setEANFfab("");
                oTmpEAN.setEANPeso(false);
            }
            piIntentos += 1;
            tvIntentos.setText("Intento(" + (String.format(Locale.getDefault(), "%d", piIntentos)) + ")");
            // The returned boolean is not used; EAN128 reports only through the fields it sets on
            // oTmpEAN.
            EAN128(pcLeido, oTmpEAN, piDeciCan);
            plDuplicado = false;
            // A scan that carries no barcode has nothing to look up, so the duplicate check is
            // skipped.
            if (!oTmpEAN.getEANBarr().trim().equals("")) {
                // Leading zeros are stripped before the duplicate check, which pads the code back
                // to 15 characters for the CODBARR lookup.
                oTmpEAN.setEANBarr(EANSinCeros(oTmpEAN.getEANBarr()));
                plDuplicado = TesteaDupli(oTmpEAN.getEANBarr());
            }
            if (plDuplicado) {
                etEAN.setVisibility(View.GONE);
                spArti.setVisibility(View.VISIBLE);
                btnOK.setVisibility(View.VISIBLE);
                // TestONE waits until OK is pressed, so the article chosen in the spinner can
                // filter the lookup.
                CargaspArti(MdShared.LPAD(oTmpEAN.getEANBarr(), 15));
            } else {
                TestONE(oTmpEAN);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "LeidoScan() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false, plays the alarm and sets plContinua to false when dCanLei exceeds dCANTOT,
     * but only while traceability reading is on and either lEANExce applies without recharge or
     * plEANExceRec applies with recharge. Example: with dCANTOT 10 in a non-recharge read with
     * lEANExce true, dCanLei 12 gives false and dCanLei 10 gives true. Every other flag
     * combination gives true.
     */
    public boolean CantExce(boolean lEANExce, float dCANTOT, float dCanLei) {
        try {
            plContinua = true;
            // && binds tighter than ||, so this reads (lEANExce && plRecoTrz && !plRecarga) ||
            // (plEANExceRec && plRecoTrz && plRecarga).
            if (lEANExce && this.plRecoTrz && !this.plRecarga || plEANExceRec && plRecoTrz && this.plRecarga) {
                if (dCanLei > dCANTOT) {
                    plContinua = false;
                    Alarma.start();
                    Toast.makeText(getActivity(), "Cantidad excedida", Toast.LENGTH_LONG).show();
                } else {
                    plContinua = true;
                }
            }
            return plContinua;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CantExce() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Called by OK after an article is picked in the spinner; it works on the TmpEAN already
     * parsed.
     */
    private void Continua() {
        TestONE(oTmpEAN);
    }

    /**
     * Validates the reading and stores it in TmpONE. The checks run in order and each may clear
     * plContinua: article lookup, quantity limit, pending line, older lot, lot stock. If they
     * pass, the last TmpONE row is completed with the new fields, or a new row is inserted when
     * the last one is complete or there is none. A complete row goes out as "LeeBarras"; an
     * incomplete one waits for another scan until more than three scans have been made, then gives
     * "Maximo". A failed check or an exception gives "Cancelar".
     */
    private void TestONE(TmpEAN oTmpEAN) {
        try {
            plContinua = true;
            // An empty barcode skips every check, so a scan carrying only a lot or dates goes
            // straight to updating the row.
            if (!oTmpEAN.getEANBarr().trim().equals("")) {
                oTmpEAN.setEANBarr(EANSinCeros(oTmpEAN.getEANBarr()));
                ArtiEAN(oTmpEAN.getEANBarr());
                // Its result is read through plContinua, which CantExce sets.
                CantExce(plEANExce, pdCantResto, pdCantLeida);
                // plExistTRZ gates the pending-line, older-lot and stock checks; without it only
                // the quantity limit applies.
                if (plContinua && plExistTRZ) {
                    // Uses the article and presentation that ArtiEAN stored. Enlinea also
                    // refreshes pdCanLinea for the stock check below.
                    if (!Enlinea(oTmpEAN.getEANArt(), oTmpEAN.getEANPress())) {
                        plContinua = false;
                        Alarma.start();
                        // FrmMensaje shows the article, its three-digit presentation and, when
                        // gestorArt is set, its description.
                        Intent i = new Intent(getActivity(), FrmMensaje.class);
                        i.putExtra("titulo", "AVISO");
                        i.putExtra("tv1", "Codigo no pendiente de validar");
                        i.putExtra("tv2", oTmpEAN.getEANArt() + "/" + (String.format(Locale.getDefault(), "%03d", oTmpEAN.getEANPress())));
                        if (this.gestorArt != null) {
                            i.putExtra("tv3", gestorArt.leeDescripcion(oTmpEAN.getEANArt(), oTmpEAN.getEANPress()));
                        } else {
                            i.putExtra("tv3", "");
                        }
                        i.putExtra("Ventana","DialogoEAN");
                        startActivity(i);
                        Toast.makeText(getActivity(), "Codigo no pendiente de validar", Toast.LENGTH_LONG).show();
                    } else {
                        // Comprobar lote anterior
                        if (pcLoteAnt.trim().equals("1") && (pcArtExiControl.trim().equals("1"))) {
                            // The quantity passed is pdCantLeida; ComprobarLoteAnterior ignores
                            // other lots when it is 0 or less.
                            String cLoteAnt = ComprobarLoteAnterior(oTmpEAN.getEANArt(), oTmpEAN.getEANPress(), oTmpEAN.getEANLote(), pdCantLeida);
                            if (!cLoteAnt.trim().equals("")) {
                                // Blocks until the user answers, then plResul decides whether to
                                // continue.
                                DialogoAvisoExis("Control Existencias", cLoteAnt, "\u00bfDesea continuar?", true);
                                if (!plResul) {
                                    plContinua = false;
                                } else {
                                    plContinua = true;
                                }
                            }
                        }
                        // Control de existencias del lote
                        if (!pcUsuExiControl.substring(0,1).trim().equals("1")) {
                            if (pcArtExiControl.trim().equals("1")) {
                                if (plContinua && !plRecarga) ExistenciasTRZ(oTmpEAN.getEANArt(), oTmpEAN.getEANPress(), oTmpEAN.getEANLote(), pdCantLeida);
                            }
                        }
                    }
                    if (plContinua) {
                        if (oTmpEAN.getEANTrz().trim().equals("1")) {
                            String cObliTRZ = pcGenTRZObli;
                            if (!oTmpEAN.getEANObli().trim().equals("")) cObliTRZ = oTmpEAN.getEANObli();
                        }
                    }
                }
            }
            if (plContinua) {
                int iUltimoID = gestorONE.UltimoID();
                float dCan = 0;
                // Blank quantity or units store 0. StringToInteger also gives 0 for text that is
                // not a whole number.
                if (!oTmpEAN.getEANCan().trim().equals("")) {
                    dCan = MdShared.StringToFloat(oTmpEAN.getEANCan());
                }
                int iUnd = 0;
                if (!oTmpEAN.getEANUnd().trim().equals("")) {
                    iUnd = StringToInteger(oTmpEAN.getEANUnd());
                }
                // Id 0 means TmpONE has no row yet, so the scan opens the first one unless its
                // article differs from pcYaArticulo.
                if (iUltimoID==0) {
                    // No encontrado
                    boolean lMismo = true;
                    // lMismo stays true when no article is imposed; otherwise the scanned article
                    // must equal pcYaArticulo after trimming.
                    if (!pcYaArticulo.trim().equals("")) {
                        if (!pcYaArticulo.trim().equals(oTmpEAN.getEANArt().trim())) lMismo = false;
                    }
                    if (lMismo) {
                        iUltimoID = gestorONE.siguienteID();
                        // Numbers are built into the SQL text and strings are bound as parameters.
                        // %f follows the default locale, so a comma is replaced: 12.5 in a locale
                        // with a decimal comma gives 12,500000, which becomes 12.500000. fiONESin
                        // is written as 0.
                        String cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, " +
                                "fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, " +
                                "fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) " +
                                "VALUES (" + (String.format(Locale.getDefault(), "%d", iUltimoID)) + ",?," +
                                String.format(Locale.getDefault(), "%03d", oTmpEAN.getEANPress()) + ",''," +
                                "?,?,?,?,?,'',''," +
                                String.format(Locale.getDefault(), "%f", dCan).replace(",", ".") +
                                "," +
                                String.format(Locale.getDefault(), "%d", iUnd) +
                                "," +
                                String.format(Locale.getDefault(), "%d", 0) + ",?)";
                        // The lot passes through MdShared.LoteBD with width 20; the grouping is
                        // stored as its String.valueOf.
                        db.execSQL(cQuery, new Object[]{oTmpEAN.getEANArt(), MdShared.LoteBD(oTmpEAN.getEANLote(), 20),
                                oTmpEAN.getEANFcad(), oTmpEAN.getEANFcon(), oTmpEAN.getEANFenv(), oTmpEAN.getEANFfab(),
                                String.valueOf(oTmpEAN.getEANAgru())});
                        // Read back so that oTmpONE holds the stored values for the completeness
                        // check below.
                        oTmpONE = gestorONE.leeInd(iUltimoID);
                    } else {
                        // No se puede repetir no se encuentra
                        mListener.setOnSubmitListener("Maximo", null,0);
                        plDismiss = true;
                    }
                }
                else {
                    oTmpONE = gestorONE.leeInd(iUltimoID);
                    boolean lFalta = false;
                    // A row is incomplete when it lacks an article or a quantity or, for a
                    // traceable article, any field whose flag is "1" in the obligation string.
                    if (oTmpONE.getCodArt().trim().equals("")) {
                        lFalta = true;
                    }
                    else {
                        if (oTmpONE.getCan() == 0) {
                            lFalta = true;
                        } else {
                            if (oTmpEAN.getEANTrz().trim().equals("1")) {
                                // Per-article flags from ArtiTRZ override the general ones.
                                // Positions 0 to 4 require the lot, FecCad, FecCon, FecEnv and
                                // FecFab. The string needs at least five characters, otherwise
                                // substring throws and the catch sends "Cancelar".
                                String cObliTRZ = pcGenTRZObli;
                                if (!oTmpEAN.getEANObli().trim().equals("")) {
                                    cObliTRZ = oTmpEAN.getEANObli();
                                }
                                if (cObliTRZ.substring(0, 1).trim().equals("1")) {
                                    if (oTmpONE.getLote().trim().equals("")) lFalta = true;
                                }
                                if (cObliTRZ.substring(1, 2).trim().equals("1")) {
                                    if (oTmpONE.getFecCad().trim().equals("")) lFalta = true;
                                }
                                if (cObliTRZ.substring(2, 3).trim().equals("1")) {
                                    if (oTmpONE.getFecCon().trim().equals("")) lFalta = true;
                                }
                                if (cObliTRZ.substring(3, 4).trim().equals("1")) {
                                    if (oTmpONE.getFecEnv().trim().equals("")) lFalta = true;
                                }
                                if (cObliTRZ.substring(4, 5).trim().equals("1")) {
                                    if (oTmpONE.getFecFab().trim().equals("")) lFalta = true;
                                }
                            }
                        }
                    }
                    if (!lFalta) {
                        // Registro anterior completo: se crea uno nuevo
                        boolean lMismo = true;
                        if (!pcYaArticulo.trim().equals("")) {
                            if (!pcYaArticulo.trim().equals(oTmpEAN.getEANArt().trim())) lMismo = false;
                        }
                        if (lMismo) {
                            iUltimoID = gestorONE.siguienteID();
                            String cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, " +
                                    "fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, " +
                                    "fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) " +
                                    "VALUES (" + (String.format(Locale.getDefault(), "%d", iUltimoID)) + ",?," +
                                    String.format(Locale.getDefault(), "%03d", oTmpEAN.getEANPress()) + ",''," +
                                    "?,?,?,?,?,'',''," +
                                    String.format(Locale.getDefault(), "%f", dCan).replace(",", ".") +
                                    "," +
                                    String.format(Locale.getDefault(), "%d", iUnd) +
                                    "," +
                                    String.format(Locale.getDefault(), "%d", 0) + ",?)";
                            db.execSQL(cQuery, new Object[]{oTmpEAN.getEANArt(), oTmpEAN.getEANLote(),
                                    oTmpEAN.getEANFcad(), oTmpEAN.getEANFcon(), oTmpEAN.getEANFenv(), oTmpEAN.getEANFfab(),
                                    String.valueOf(oTmpEAN.getEANAgru())});
                            oTmpONE = gestorONE.leeInd(iUltimoID);
                        } else {
                            // No se puede repetir no se encuentra
                            mListener.setOnSubmitListener("Maximo", null,0);
                            plDismiss = true;
                        }
                    } else {
                        // The row is incomplete, so this scan fills it in instead of adding a row.
                        oTmpONE = gestorONE.leeInd(iUltimoID);
                        boolean lMismo = true;
                        if (!pcYaArticulo.trim().equals("")) {
                            if (!pcYaArticulo.trim().equals(oTmpEAN.getEANArt().trim())) lMismo = false;
                        }
                        else {
                            // With no imposed article, the row's own article, if it has one, must
                            // match the scan, so two articles never merge into one row.
                            if (!oTmpONE.getCodArt().trim().equals("")) {
                                if (!oTmpONE.getCodArt().trim().equals(oTmpEAN.getEANArt().trim())) lMismo = false;
                            }
                        }
                        // Only non-blank fields overwrite, so values from earlier scans survive.
                        // For example, a first scan with GTIN and quantity and a second with only
                        // a lot keeps the article and quantity and adds the lot. When lMismo is
                        // false nothing is written, and the check below treats the scan as another
                        // try.
                        if (lMismo) {
                            gestorONE.RegrabaART(iUltimoID, oTmpEAN.getEANArt(), oTmpEAN.getEANPress());
                            if (oTmpEAN.getEANAgru() != null) {
                                // The grouping is written whenever it is not null; the other
                                // fields are written only when they are not blank.
                                gestorONE.RegrabaAGRU(iUltimoID,oTmpEAN.getEANAgru());
                            }
                            if (!oTmpEAN.getEANCan().trim().equals("")) {
                                dCan=MdShared.StringToFloat(oTmpEAN.getEANCan());
                                gestorONE.RegrabaCAN(iUltimoID, dCan);
                            }
                            if (!oTmpEAN.getEANUnd().trim().equals("")) {
                                iUnd=StringToInteger(oTmpEAN.getEANUnd());
                                gestorONE.RegrabaUND(iUltimoID, iUnd);
                            }
                            if (!oTmpEAN.getEANLote().trim().equals("")) {
                                gestorONE.RegrabaLOTE(iUltimoID, oTmpEAN.getEANLote());
                            }
                            if (!oTmpEAN.getEANFcad().trim().equals("")) {
                                gestorONE.RegrabaFCAD(iUltimoID, oTmpEAN.getEANFcad());
                            }
                            if (!oTmpEAN.getEANFcon().trim().equals("")) {
                                gestorONE.RegrabaFCON(iUltimoID, oTmpEAN.getEANFcon());
                            }
                            if (!oTmpEAN.getEANFenv().trim().equals("")) {
                                gestorONE.RegrabaFENV(iUltimoID, oTmpEAN.getEANFenv());
                            }
                            if (!oTmpEAN.getEANFfab().trim().equals("")) {
                                gestorONE.RegrabaFFAB(iUltimoID, oTmpEAN.getEANFfab());
                            }
                            oTmpONE = gestorONE.leeInd(iUltimoID);
                        }
                    }
                }
                // Same completeness rule as above, now applied to the row just written or updated.
                if (!plDismiss) {
                    boolean lFalta = false;
                    if (oTmpONE.getCodArt().trim().equals("")) {
                        lFalta = true;
                    }
                    else {
                        if (oTmpONE.getCan() == 0) {
                            lFalta = true;
                        } else {
                            if (oTmpEAN.getEANTrz().trim().equals("1")) {
                                String cObliTRZ = pcGenTRZObli;
                                if (!oTmpEAN.getEANObli().trim().equals("")) {
                                    cObliTRZ = oTmpEAN.getEANObli();
                                }
                                if (cObliTRZ.substring(0, 1).trim().equals("1")) {
                                    if (oTmpONE.getLote().trim().equals("")) lFalta = true;
                                }
                                if (cObliTRZ.substring(1, 2).trim().equals("1")) {
                                    if (oTmpONE.getFecCad().trim().equals("")) lFalta = true;
                                }
                                if (cObliTRZ.substring(2, 3).trim().equals("1")) {
                                    if (oTmpONE.getFecCon().trim().equals("")) lFalta = true;
                                }
                                if (cObliTRZ.substring(3, 4).trim().equals("1")) {
                                    if (oTmpONE.getFecEnv().trim().equals("")) lFalta = true;
                                }
                                if (cObliTRZ.substring(4, 5).trim().equals("1")) {
                                    if (oTmpONE.getFecFab().trim().equals("")) lFalta = true;
                                }
                            }
                        }
                    }
                    if (!lFalta) {
                        mListener.setOnSubmitListener("LeeBarras", oTmpONE, iUltimoID);
                    } else {
                        // piIntentos already counts this scan, so the fourth incomplete scan ends
                        // the reading.
                        if (piIntentos > 3) {
                            mListener.setOnSubmitListener("Maximo", null, 0);
                        } else {
                            // Clears the field for the next label. The next Enter goes back
                            // through LeidoScan, which keeps oTmpEAN.
                            etEAN.setText("");
                            etEAN.requestFocus();
                        }
                    }
                }
            } else {
                // A failed check cancels the whole reading, not just this scan.
                mListener.setOnSubmitListener("Cancelar", null,0);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TestONE() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            mListener.setOnSubmitListener("Cancelar", null,0);
        }
    }

    /**
     * Shortens a code that starts with 0 and is not stored in that form in CODBARR, giving a
     * 13-character EAN-13 or an 8-character EAN-8. Example: 00000012345670 is not found, so the
     * leading-zero rule gives 0000012345670, and the six-zero rule, checked after it, overrides
     * that with 12345670. Codes that do not start with 0, or are found as they are, come back
     * unchanged; an exception returns an empty string.
     */
    private String EANSinCeros(String cBarras) {
        String cRes=cBarras;
        try {
            if (cBarras.substring(0, 1).trim().equals("0")) {
                cBarras = MdShared.LPAD(cBarras, 15);
                // Quotes are doubled because the code is built into the SQL text; ExecuteScalar
                // counts the matching rows.
                String cComm1 = "SELECT * FROM CODBARR WHERE  fcBarrCod  = '" + cBarras.replace("'", "''") + "'";
                int iNum = ExecuteScalar(cComm1);
                if (iNum == 0) {
                    cBarras = MdShared.LPAD(cBarras.trim(),14);
                    String cSiEAN13 = cBarras.substring(0, 1);
                    String cSiEAN8 = cBarras.substring(0, 6);
                    if (cSiEAN13.trim().equals("0")) cRes=cBarras.substring(1,14);
                    if (cSiEAN8.equals("000000")) cRes=cBarras.substring(6,14);
                }
            }
            return cRes;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "EANSinCeros() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return "";
    }

    /**
     * True when the article and presentation have a line in TmpXma. When chkAutoSinTRZ is set,
     * TmpXma2 is tried if TmpXma has none. Column 4 of each matching row is added to pdCanLinea.
     * pdCanLinea is reset at the start of each call.
     */
    private boolean Enlinea(String cArt, int iPress) {
        boolean lRes=false;
        pdCanLinea=0;
        String cQuery = "SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = ?" + " AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPress);
        Cursor rdr1 = db.rawQuery(cQuery, new String[]{cArt});
        if (rdr1.moveToFirst()) {
            do {
                lRes = true;
                pdCanLinea+=rdr1.getFloat(4);
            } while (rdr1.moveToNext());
        }
        rdr1.close();
        if (plAutoSinTRZ && !lRes) {
            // Si no está en TmpXma se busca en TmpXma2
            cQuery = "SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = ?" + " AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", iPress);
            rdr1 = db.rawQuery(cQuery, new String[]{cArt});
            if (rdr1.moveToFirst()) {
                do {
                    lRes = true;
                    pdCanLinea+=rdr1.getFloat(4);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }
        return lRes;
    }

    /**
     * True only when two or more CODBARR rows share the barcode, padded to 15 like every CODBARR
     * lookup in this class. One row, no rows or any error gives false.
     */
    private boolean TesteaDupli(String cBarras) {
        boolean lRes=false;
        try {
            String cQuery = "SELECT * FROM CODBARR WHERE  fcBarrCod  = ?";
            Cursor rdr = db.rawQuery(cQuery, new String[]{MdShared.LPAD(cBarras, 15)});
            int iNum=0;
            if (rdr.moveToFirst()) {
                do {
                    iNum++;
                } while (rdr.moveToNext());
            }
            rdr.close();
            if (iNum>1) lRes=true;
        } catch (Exception ignored) {
        }
        return lRes;
    }

    /**
     * Resolves the barcode to an article and presentation and fills oTmpEAN with the article, the
     * traceability flag, the grouping, the quantity or units and, for traceable articles, the
     * ArtiTRZ strings. Does nothing when no CODBARR row matches. For ordinary articles it also
     * sets pdCantLeida; for weight articles it keeps the quantity read from the barcode and
     * derives only the unit count.
     */
    private void ArtiEAN(String cBarras) {
        try {
            String cArticulo="", cAgruBarras="", cQuery, cTRZ="";
            int iPress=0, iUnd;
            float dCan, dCsm=0, dCom=0, dLog=0, dAlm=0, dUndTOT;
            pcArtExiControl="";
            cBarras = MdShared.LPAD(cBarras, 15);
            Cursor rdr;
            // After a spinner choice the lookup is narrowed to the chosen article and
            // presentation. pcDupPress is parsed as an integer, so "005" becomes 5.
            if (!plDuplicado) {
                cQuery = "SELECT * FROM CODBARR WHERE  fcBarrCod  = ?";
                rdr = db.rawQuery(cQuery, new String[]{cBarras});
            } else {
                cQuery = "SELECT * FROM CODBARR WHERE  fcBarrCod  = ?" + " AND fcBarrArt = ? AND fiBarrPrese = " + Integer.parseInt(pcDupPress.trim());
                rdr = db.rawQuery(cQuery, new String[]{cBarras, pcDupArt});
            }
            if (rdr.moveToFirst())  {
                // Columns 2, 3 and 4 are the article, the presentation and the grouping letter;
                // when several rows match, the last one wins.
                do {
                    cArticulo = rdr.getString(2);
                    iPress = rdr.getInt(3);
                    cAgruBarras = rdr.getString(4);
                } while (rdr.moveToNext());
            }
            rdr.close();
            // With no matching barcode, oTmpEAN's article fields stay as they were, including
            // values from an earlier scan.
            if (cArticulo.trim().equals("")) return;
            cQuery="SELECT fcArtTipArt, fcArtTrz, fdArtUndAlm, fdArtUndLog, fdArtUndCom, fdArtUndCsm, fdArtMult, fcArtVarios FROM Articulos WHERE fcArtCodigo= ? and fiArtPrese = " + iPress;
            rdr = db.rawQuery(cQuery, new String[]{cArticulo});
            if (rdr.moveToFirst()) {
                do {
                    try {
                        if (!rdr.getString(7).trim().equals("")) {
                            pcArtExiControl=rdr.getString(7).substring(0,1);
                        }
                        else {
                            pcArtExiControl="1";
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "ArtiEAN() " + ex.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Type "2" in fcArtTipArt marks a weight article.
                    boolean lPeso=rdr.getString(0).trim().equals("2");
                    if (lPeso) {
                        // Articulo de peso
                        if (!(oTmpEAN.getEANUnd().trim().equals(""))) {
                            iUnd = StringToInteger(oTmpEAN.getEANUnd());
                            dCom=0; dCsm=0; dLog=0; dAlm=0;
                            // For weight articles the barcode's unit count is converted through
                            // the grouping letter: A multiplies by UndAlm, UndLog and UndCom; B by
                            // UndLog and UndCom; C by UndCom and Mult; U or no letter leaves it as
                            // read. Example: B with 3 units, UndLog 4 and UndCom 6 gives 72.
                            float dArtUndAlm=rdr.getFloat(2), dArtUndLog=rdr.getFloat(3), dArtUndCom=rdr.getFloat(4), dArtMult=rdr.getFloat(6);
                            if (cAgruBarras.trim().equals("U")) dCsm= iUnd;
                            if (cAgruBarras.trim().equals("C")) dCom= iUnd;
                            if (cAgruBarras.trim().equals("B")) dLog= iUnd;
                            if (cAgruBarras.trim().equals("A")) dAlm= iUnd;
                            if (dAlm==0) {
                                if (dLog==0) {
                                    if (dCom==0) {
                                        if (dCsm==0) {
                                            dUndTOT = (iUnd) * 1 ;
                                        }
                                        else {
                                            dUndTOT = (iUnd);
                                        }
                                    }
                                    else {
                                        dUndTOT = (dCom * dArtUndCom * dArtMult);
                                    }
                                }
                                else {
                                    dUndTOT = ((dLog * dArtUndLog * dArtUndCom));
                                }
                            }
                            else {
                                dUndTOT = (dAlm * dArtUndAlm * dArtUndLog * dArtUndCom);
                            }
                            oTmpEAN.setEANUnd(fFormataVer(dUndTOT, 0));
                        }
                        oTmpEAN.setEANPeso(true);
                    }
                    else{
                        dCom=0; dCsm=0; dLog=0; dAlm=0;
                        // Blank or non-numeric units count as 0, which the grouping rules below
                        // treat as one package.
                        iUnd=StringToInteger(oTmpEAN.getEANUnd());
                        float dArtUndAlm=rdr.getFloat(2), dArtUndLog=rdr.getFloat(3), dArtUndCom=rdr.getFloat(4), dArtMult=rdr.getFloat(6);
                        if (cAgruBarras.trim().equals("U")) {
                            if (iUnd!=0) {
                                dCsm = iUnd;
                            }
                            else {
                                dCsm=1;
                            }
                        }
                        if (cAgruBarras.trim().equals("C")) {
                            if (iUnd!=0) {
                                dCom = iUnd;
                            }
                            else {
                                dCom=1;
                            }
                        }
                        if (cAgruBarras.trim().equals("B")) {
                            if (iUnd!=0) {
                                dLog = iUnd;
                            }
                            else {
                                dLog=1;
                            }
                        }
                        if (cAgruBarras.trim().equals("A")) {
                            if (iUnd!=0) {
                                dAlm = iUnd;
                            }
                            else {
                                dAlm=1;
                            }
                        }
                        // The quantity is the package count multiplied through the packing levels
                        // and fdArtMult. Examples: grouping C, no units in the barcode, UndCom 12
                        // and Mult 1 gives 12; U with 5 units and Mult 0.5 gives 2.5; no grouping
                        // letter gives Mult alone.
                        if (dAlm==0) {
                            if (dLog==0) {
                                if (dCom==0) {
                                    if (dCsm==0) {
                                        dCan = (1 * dArtMult);
                                    } else {
                                        dCan = (dCsm * dArtMult);
                                    }
                                }
                                else {
                                    dCan = (dCom * dArtUndCom * dArtMult);
                                }
                            }
                            else {
                                dCan = (dLog * dArtUndLog * dArtUndCom) * dArtMult;
                            }
                        }
                        else {
                            dCan = (dAlm * dArtUndAlm * dArtUndLog * dArtUndCom) * dArtMult;
                        }
                        // Formatted with piDeciCan decimals and also stored in pdCantLeida for the
                        // limit and stock checks.
                        oTmpEAN.setEANCan(fFormataVer(dCan, piDeciCan));
                        pdCantLeida=dCan;
                        oTmpEAN.setEANPeso(false);
                    }
                    try {
                        oTmpEAN.setEANArt(cArticulo);
                        oTmpEAN.setEANPress(iPress);
                        cTRZ=rdr.getString(1);
                        oTmpEAN.setEANTrz(cTRZ);
                        oTmpEAN.setEANAgru(cAgruBarras);
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "ArtiEAN() " + ex.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                } while (rdr.moveToNext());
                rdr.close();
            }
            else {
                rdr.close();
            }
            // ArtiTRZ is read only for traceable articles. Column 3 gives the obligation string
            // that TestONE checks, and column 4 goes to EANPide.
            if (cTRZ.trim().equals("1")) {
                cQuery="SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ?" + " AND fiArtTRZPres = " + iPress;
                Cursor rdr1 = db.rawQuery(cQuery, new String[]{cArticulo});
                if (rdr1.moveToFirst()) {
                    do {
                        oTmpEAN.setEANObli(rdr1.getString(3));
                        oTmpEAN.setEANPide(rdr1.getString(4));
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "ArtiEAN() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks the scanned text as a chain of GS1-128 application identifiers, removing each one from
     * the text and storing those it uses in oTmpEAN: 01 and 02 set the barcode, 10 the lot, 11 to
     * 17 the dates, 30 and 310x the quantity, 37 the units. Other listed identifiers are skipped,
     * either by fixed length or up to a separator. Each pass tries two-, then three-, then
     * four-digit prefixes on the remaining text. Example: 01 + 08412345678905 + 10L123 sets the
     * barcode in the first pass and lot L123 in the second. The returned value is always false.
     */
    public static boolean EAN128(String cDato, TmpEAN oTmpEAN, int iDeciCan) {
        boolean lAlgoEAN=true, lEAN128DOS=false, lEAN128TRES=false, lEAN128CUATRO=false;
        int iPasadas=0, iPos;
        String cIADOS, cIATRES, cIACUATRO;
        // Field terminators, tried in this order after variable-length identifiers; the first one
        // found after position 0 ends the field.
        char cShSeparador=(char)127, cShSeparador1=(char)64, cShSeparador2=(char)126, cShSeparador3=(char)29, cShSeparador4=(char)241;
        boolean lRes = false;
        while (lAlgoEAN) {
            iPasadas+=1;
            try {
                if (cDato.length() > 1) {
                    cIADOS = cDato.substring(0, 2);
                    // Fixed-length identifiers drop the prefix plus the data length, so 00 removes
                    // 2 + 18 characters.
                    if (cIADOS.toString().trim().equals("00")) {
                        cDato = cDato.substring(2, cDato.length());
                        cDato = cDato.substring(18, cDato.length());
                        lEAN128DOS=true;
                    }
                    // Each date keeps its six characters; 11 and 12 both fill EANFfab.
                    if (cIADOS.trim().equals("11") ||
                            (cIADOS.trim().equals("12") || cIADOS.trim().equals("13") || cIADOS.trim().equals("15")) ||
                            cIADOS.trim().equals("17")) {
                        String cDato1 = cDato.substring(2, cDato.length());
                        if (cIADOS.trim().equals("11")) oTmpEAN.setEANFfab(cDato1.substring(0, 6));
                        if (cIADOS.trim().equals("12")) oTmpEAN.setEANFfab(cDato1.substring(0, 6));
                        if (cIADOS.trim().equals("13")) oTmpEAN.setEANFenv(cDato1.substring(0, 6));
                        if (cIADOS.trim().equals("15")) oTmpEAN.setEANFcon(cDato1.substring(0, 6));
                        if (cIADOS.trim().equals("17")) oTmpEAN.setEANFcad(cDato1.substring(0, 6));
                        cDato = cDato1.substring(6, cDato1.length());
                        lEAN128DOS=true;
                    }
                    if (cIADOS.toString().trim().equals("41")) {
                        String cDato1 = cDato.substring(2, cDato.length());
                        cDato = cDato1.substring(14, cDato1.length());
                        lEAN128DOS=true;
                    }
                    if (cIADOS.trim().equals("32") || cIADOS.trim().equals("33") || cIADOS.trim().equals("34") ||
                            cIADOS.trim().equals("35") || cIADOS.trim().equals("36")) {
                        String cDato1 = cDato.substring(2, cDato.length());
                        cDato = cDato1.substring(8, cDato1.length());
                        lEAN128DOS=true;
                    }
                    if (cIADOS.toString().trim().equals("20")) {
                        cDato = cDato.substring(4, cDato.length());
                        lEAN128DOS=true;
                    }
                    if (cIADOS.trim().equals("21") || cIADOS.trim().equals("22") || cIADOS.trim().equals("23") ||
                            cIADOS.trim().equals("90") || cIADOS.trim().equals("91") || cIADOS.trim().equals("92") ||
                            cIADOS.trim().equals("93") || cIADOS.trim().equals("94") || cIADOS.trim().equals("95") ||
                            cIADOS.trim().equals("96") || cIADOS.trim().equals("97") || cIADOS.trim().equals("98") ||
                            cIADOS.trim().equals("99")) {
                        // Variable-length fields are discarded up to the first separator; with no
                        // separator the rest of the text is dropped.
                        cDato = cDato.substring(2, cDato.length());
                        iPos = cDato.indexOf(cShSeparador);
                        if (iPos > 0) {
                            cDato = cDato.substring(iPos + 1, cDato.length());
                        }
                        else {
                            iPos = cDato.indexOf(cShSeparador1);
                            if (iPos > 0) {
                                cDato = cDato.substring(iPos + 1, cDato.length());
                            }
                            else {
                                iPos = cDato.indexOf(cShSeparador2);
                                if (iPos > 0) {
                                    cDato = cDato.substring(iPos + 1, cDato.length());
                                }
                                else {
                                    iPos = cDato.indexOf(cShSeparador3);
                                    if (iPos > 0) {
                                        cDato = cDato.substring(iPos + 1, cDato.length());
                                    }
                                    else {
                                        iPos = cDato.indexOf(cShSeparador4);
                                        if (iPos > 0) {
                                            cDato = cDato.substring(iPos + 1, cDato.length());
                                        }
                                        else {
                                            cDato="";
                                        }
                                    }
                                }
                            }
                        }
                        lEAN128DOS=true;
                    }
                    if (cIADOS.toString().trim().equals("01")) {
                        // GTIN
                        if (cDato.length() < 14) {
                            cDato = "";
                        }
                        else {
                            if ((oTmpEAN.getEANBarr().trim().equals(""))
                                    || (cDato.substring(2, 16).equals(oTmpEAN.getEANBarr()))) {
                                String cDato1 = cDato.substring(2, cDato.length());
                                oTmpEAN.setEANBarr(cDato1.substring(0, 14));
                                cDato = cDato1.substring(14, cDato1.length());
                                lEAN128DOS = true;
                            }
                        }
                    }
                    if (cIADOS.toString().trim().equals("02")) {
                        String cDato1 = cDato.substring(2, cDato.length());
                        oTmpEAN.setEANBarr(cDato1.substring(0, 14));
                        cDato = cDato1.substring(14, cDato1.length());
                        lEAN128DOS=true;
                    }
                    if (cIADOS.toString().trim().equals("30")) {
                        // Peso
                        oTmpEAN.setEANPeso(true);
                        // The quantity runs up to the first separator, or to the end of the text,
                        // and pdCantLeida is updated with it.
                        cDato = cDato.substring(2, cDato.length());
                        iPos = cDato.indexOf(cShSeparador);
                        if (iPos > 0) {
                            oTmpEAN.setEANCan(cDato.substring(0, iPos));
                            pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
                            cDato = cDato.substring(iPos + 1, cDato.length());
                        }
                        else {
                            iPos = cDato.indexOf(cShSeparador1);
                            if (iPos > 0) {
                                oTmpEAN.setEANCan(cDato.substring(0, iPos));
                                pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
                                cDato = cDato.substring(iPos + 1, cDato.length());
                            }
                            else {
                                iPos = cDato.indexOf(cShSeparador2);
                                if (iPos > 0) {
                                    oTmpEAN.setEANCan(cDato.substring(0, iPos));
                                    pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
                                    cDato = cDato.substring(iPos + 1, cDato.length());
                                }
                                else {
                                    iPos = cDato.indexOf(cShSeparador3);
                                    if (iPos > 0) {
                                        oTmpEAN.setEANCan(cDato.substring(0, iPos));
                                        pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
                                        cDato = cDato.substring(iPos + 1, cDato.length());
                                    }
                                    else {
                                        iPos = cDato.indexOf(cShSeparador4);
                                        if (iPos > 0) {
                                            oTmpEAN.setEANCan(cDato.substring(0, iPos));
                                            pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
                                            cDato = cDato.substring(iPos + 1, cDato.length());
                                        }
                                        else {
                                            oTmpEAN.setEANCan(cDato);
                                            pdCantLeida=MdShared.StringToFloat(oTmpEAN.getEANCan());
                                            cDato="";
                                        }
                                    }
                                }
                            }
                        }
                        lEAN128DOS=true;
                    }
                    if (cIADOS.toString().trim().equals("37")) {
                        cDato = cDato.substring(2, cDato.length());
                        iPos = cDato.indexOf(cShSeparador);
                        if (iPos > 0) {
                            oTmpEAN.setEANUnd(cDato.substring(0, iPos));
                            cDato = cDato.substring(iPos + 1, cDato.length());
                        }
                        else {
                            iPos = cDato.indexOf(cShSeparador1);
                            if (iPos > 0) {
                                oTmpEAN.setEANUnd(cDato.substring(0, iPos));
                                cDato = cDato.substring(iPos + 1, cDato.length());
                            }
                            else {
                                iPos = cDato.indexOf(cShSeparador2);
                                if (iPos > 0) {
                                    oTmpEAN.setEANUnd(cDato.substring(0, iPos));
                                    cDato = cDato.substring(iPos + 1, cDato.length());
                                }
                                else {
                                    iPos = cDato.indexOf(cShSeparador3);
                                    if (iPos > 0) {
                                        oTmpEAN.setEANUnd(cDato.substring(0, iPos));
                                        cDato = cDato.substring(iPos + 1, cDato.length());
                                    }
                                    else {
                                        iPos = cDato.indexOf(cShSeparador4);
                                        if (iPos > 0) {
                                            oTmpEAN.setEANUnd(cDato.substring(0, iPos));
                                            cDato = cDato.substring(iPos + 1, cDato.length());
                                        }
                                        else {
                                            oTmpEAN.setEANUnd(cDato);
                                            cDato="";
                                        }
                                    }
                                }
                            }
                        }
                        lEAN128DOS=true;
                    }
                    if (cIADOS.toString().trim().equals("10")) {
                        // Lote
                        cDato = cDato.substring(2, cDato.length());
                        iPos = cDato.indexOf(cShSeparador);
                        if (iPos > 0) {
                            oTmpEAN.setEANLote(cDato.substring(0, iPos));
                            cDato = cDato.substring(iPos + 1, cDato.length());
                        }
                        else {
                            iPos = cDato.indexOf(cShSeparador1);
                            if (iPos > 0) {
                                oTmpEAN.setEANLote(cDato.substring(0, iPos));
                                cDato = cDato.substring(iPos + 1, cDato.length());
                            }
                            else {
                                iPos = cDato.indexOf(cShSeparador2);
                                if (iPos > 0) {
                                    oTmpEAN.setEANLote(cDato.substring(0, iPos));
                                    cDato = cDato.substring(iPos + 1, cDato.length());
                                }
                                else {
                                    iPos = cDato.indexOf(cShSeparador3);
                                    if (iPos > 0) {
                                        oTmpEAN.setEANLote(cDato.substring(0, iPos));
                                        cDato = cDato.substring(iPos + 1, cDato.length());
                                    }
                                    else {
                                        iPos = cDato.indexOf(cShSeparador4);
                                        if (iPos > 0) {
                                            oTmpEAN.setEANLote(cDato.substring(0, iPos));
                                            cDato = cDato.substring(iPos + 1, cDato.length());
                                        }
                                        else {
                                            oTmpEAN.setEANLote(cDato);
                                            cDato="";
                                        }
                                    }
                                }
                            }
                        }
                        lEAN128DOS=true;
                    }
                }
                // The same pass goes on to three-digit identifiers in whatever text is left, so
                // one pass can consume several identifiers.
                if (cDato.length() > 2) {
                    // Tres numeros
                    cIATRES = cDato.substring(0, 3);
                    if (cIATRES.trim().equals("390") || cIATRES.trim().equals("391") ||
                            cIATRES.trim().equals("400") || cIATRES.trim().equals("401") ||
                            cIATRES.trim().equals("403") || cIATRES.trim().equals("420")) {
                        cDato = cDato.substring(3, cDato.length());
                        iPos = cDato.indexOf(cShSeparador);
                        if (iPos > 0) {
                            cDato = cDato.substring(iPos + 1, cDato.length());
                        } else {
                            iPos = cDato.indexOf(cShSeparador1);
                            if (iPos > 0) {
                                cDato = cDato.substring(iPos + 1, cDato.length());
                            } else {
                                iPos = cDato.indexOf(cShSeparador2);
                                if (iPos > 0) {
                                    cDato = cDato.substring(iPos + 1, cDato.length());
                                } else {
                                    iPos = cDato.indexOf(cShSeparador3);
                                    if (iPos > 0) {
                                        cDato = cDato.substring(iPos + 1, cDato.length());
                                    } else {
                                        iPos = cDato.indexOf(cShSeparador4);
                                        if (iPos > 0) {
                                            cDato = cDato.substring(iPos + 1, cDato.length());
                                        } else {
                                            cDato = "";
                                        }
                                    }
                                }
                            }
                        }
                        lEAN128TRES=true;
                    }
                    if (cIATRES.trim().equals("310")) {
                        // Peso
                        oTmpEAN.setEANPeso(true);
                        cDato = cDato.substring(3, cDato.length());
                        // 310 is followed by one digit giving the number of decimals and then six
                        // digits. Example: 3103001250 reads 1250 with 3 decimals, which gives
                        // 1.25, then rounded and formatted to piDeciCan. Fewer than six digits
                        // makes substring throw an index error, which is not caught here and
                        // reaches LeidoScan.
                        if (!cDato.trim().equals("") && isNumerico(cDato.substring(0, 1), 0)) {
                            int iDeciEAN = Integer.parseInt(cDato.substring(0, 1));
                            cDato = cDato.substring(1, cDato.length());
                            if (!cDato.trim().equals("")) {
                                float dCantidad = Float.parseFloat(cDato.substring(0, 6));
                                cDato = cDato.substring(6, cDato.length());
                                if (iDeciEAN != 0) {
                                    dCantidad = MeterDeci(dCantidad, iDeciEAN);
                                }
                                dCantidad = Redondea(dCantidad, iDeciCan);
                                oTmpEAN.setEANCan(fFormataVer(dCantidad, iDeciCan));
                                pdCantLeida = MdShared.StringToFloat(oTmpEAN.getEANCan());
                            }
                        }
                        lEAN128TRES=true;
                    }
                    if (cIATRES.trim().equals("402")) {
                        String cDato1 = cDato.substring(3, cDato.length());
                        cDato = cDato1.substring(17, cDato1.length());
                        lEAN128TRES=true;
                    }
                    if (cIATRES.trim().equals("410") || cIATRES.trim().equals("411") || cIATRES.trim().equals("412") ||
                            cIATRES.trim().equals("413") || cIATRES.trim().equals("414") || cIATRES.trim().equals("415")) {
                        cDato = cDato.substring(3, cDato.length());
                        cDato = cDato.substring(13, cDato.length());
                        lEAN128TRES=true;
                    }
                    if (cIATRES.trim().equals("422")) {
                        String cDato1 = cDato.substring(3, cDato.length());
                        cDato = cDato1.substring(14, cDato1.length());
                        lEAN128TRES=true;
                    }
                }
                // Four-digit identifiers are checked last on the remaining text.
                if (cDato.length() > 3) {
                    cIACUATRO = cDato.substring(0, 4);
                    if (cIACUATRO.trim().equals("8002") || cIACUATRO.trim().equals("8003") ||
                            cIACUATRO.trim().equals("8004") || cIACUATRO.trim().equals("8007") ||
                            cIACUATRO.trim().equals("8020")) {
                        String cDato1 = cDato.substring(4, cDato.length());
                        iPos = cDato1.indexOf(cShSeparador);
                        if (iPos > 0) {
                            cDato = cDato1.substring(iPos + 1, cDato1.length());
                        } else {
                            iPos = cDato1.indexOf(cShSeparador1);
                            if (iPos > 0) {
                                cDato = cDato1.substring(iPos + 1, cDato1.length());
                            } else {
                                iPos = cDato1.indexOf(cShSeparador2);
                                if (iPos > 0) {
                                    cDato = cDato1.substring(iPos + 1, cDato1.length());
                                } else {
                                    iPos = cDato1.indexOf(cShSeparador3);
                                    if (iPos > 0) {
                                        cDato = cDato1.substring(iPos + 1, cDato1.length());
                                    } else {
                                        iPos = cDato1.indexOf(cShSeparador4);
                                        if (iPos > 0) {
                                            cDato = cDato1.substring(iPos + 1, cDato1.length());
                                        } else {
                                            cDato = "";
                                        }
                                    }
                                }
                            }
                        }
                        lEAN128CUATRO=true;
                    }
                    if (cIACUATRO.trim().equals("8001")) {
                        String cDato1 = cDato.substring(4, cDato.length());
                        cDato = cDato1.substring(14, cDato1.length());
                        lEAN128CUATRO=true;
                    }
                    if (cIACUATRO.trim().equals("8005") || cIACUATRO.trim().equals("8100")) {
                        String cDato1 = cDato.substring(4, cDato.length());
                        cDato = cDato1.substring(6, cDato1.length());
                        lEAN128CUATRO=true;
                    }
                    if (cIACUATRO.trim().equals("8006") || cIACUATRO.trim().equals("8018")) {
                        String cDato1 = cDato.substring(4, cDato.length());
                        cDato = cDato1.substring(18, cDato1.length());
                        lEAN128CUATRO=true;
                    }
                    if (cIACUATRO.trim().equals("8101")) {
                        String cDato1 = cDato.substring(4, cDato.length());
                        cDato = cDato1.substring(10, cDato1.length());
                        lEAN128CUATRO=true;
                    }
                    if (cIACUATRO.trim().equals("8102")) {
                        String cDato1 = cDato.substring(4, cDato.length());
                        cDato = cDato1.substring(10, cDato1.length());
                        lEAN128CUATRO=true;
                    }
                }
                // Another pass runs only while text remains, fewer than 20 passes have been made
                // and some identifier was recognised. The flags are never cleared, so after the
                // first match any unrecognised text is retried until pass 20.
                lAlgoEAN=false;
                if ((!cDato.trim().equals(""))) {
                    if (iPasadas<20) {
                        if (lEAN128DOS || lEAN128TRES || lEAN128CUATRO) lAlgoEAN=true;
                    }
                }
            }
            catch (NumberFormatException ex) {
                lRes=false;
                return lRes;
            }
        }
        return lRes;
    }

    /**
     * Divides by 10 to the power iDeci, so 1250 with 3 gives 1.25; 0 or a negative iDeci returns
     * the number unchanged.
     */
    private static float MeterDeci(float dNumero, int iDeci) {
        float dRes;
        float ddivi = 1;
        for (int i = 1; i < iDeci+1; i++) {
            ddivi *= 10 ;
        }
        if (ddivi != 0) {
            dRes = dNumero / ddivi;
        } else {
            dRes = dNumero;
        }
        return dRes;
    }

    private static boolean isNumerico(String s, int iDeci) {
        s = s.replace(",", ".").trim();
        return s != "";
    }

    /**
     * Rounds half up to the given number of decimals through a long: 1.2346 with 3 becomes 1234.6,
     * then 1235, then 1.235. As a float the result keeps about seven significant digits.
     */
    private static float Redondea(float val, int places) {
        long factor = (long) Math.pow(10, places);
        val = val * factor;
        long tmp = Math.round(val);
        return (float) tmp / factor;
    }

    /**
     * Formats with exactly iDeci decimals for 0 to 6 and with none otherwise. DecimalFormat uses
     * the default locale's separator and HALF_EVEN rounding, so 2.5 with 0 decimals gives 2, and
     * 12.5 with 2 gives 12.50 or 12,50 depending on the locale.
     */
    public static  String fFormataVer(float dNume, int iDeci) {
        String cResul;
        DecimalFormat formatter = new DecimalFormat("#####0");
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
                cResul = formatter.format(dNume);
        }
        return cResul;
    }

    /**
     * Returns 0 for blank or non-integer text. A comma becomes a dot, which parseInt still
     * rejects, so "1,5" also gives 0.
     */
    private int StringToInteger(String cValor) {
        try {
            int iRes;
            cValor = cValor.trim();
            iRes = Integer.parseInt(cValor.replace(",", "."));
            return iRes;
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    /**
     * Returns the number of rows the query yields, not a column value, and -1 if iterating fails;
     * errors in rawQuery itself reach the caller.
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
        }
        catch(Exception ex) {
            cursor.close();
            return -1;
        }
    }

    /**
     * Sets and returns plContinua. It is true when the article is not stock-controlled, when the
     * read quantity is 0 or less, or when the pending lines fit in stock. It stops only when
     * pdCanLinea exceeds the lot's available stock and that stock minus the read quantity is
     * negative; then mode "3" refuses with a notice, "2" asks, and any other mode lets it pass.
     * Example: stock 5, line total 8 and read 6 gives 5 - 6 < 0, so it applies.
     */
    private boolean ExistenciasTRZ(String cArticulo, int iPress, String cLote, float ldCan) {
        float  dExiTotal;
        // Fixed to "V", so the test below depends only on ldCan.
        String pcShTipoDoc = "V";
        try {
            plContinua = true;
            if (pcArtExiControl.trim().equals("0")) {
                plContinua = true;
            }
            else {
                if (pcShTipoDoc.trim().equals("V") && ldCan > 0) {
                    float ldExi = ExiArticuloTRZ(cArticulo, iPress, cLote);
                    dExiTotal = ldExi;
                    if (pdCanLinea>dExiTotal) {
                        if ((dExiTotal - ldCan )<0) {
                            if (pcUsuExiControl.substring(0,1).trim().equals("3")) {
                                plContinua = false;
                                // Aviso returns at once, so the refusal does not wait for the
                                // notice to be closed.
                                Aviso("Control de existencias LOTE");
                            }
                            else {
                                if (pcUsuExiControl.substring(0,1).trim().equals("2")) {
                                    plContinua = false;
                                    DialogoAvisoExis("Control Existencias", "Lote " + cLote + " con Existencias insuficientes", "\u00bfDesea continuar?", true);
                                    if (!plResul) {
                                        plContinua = false;
                                    } else {
                                        plContinua = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "ExistenciasTRZ() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return plContinua;
    }

    /**
     * Available lot stock: the quantity in ALMACENTRZ plus AlmaWWTRZ, minus what TmpONE and TmpXml
     * already hold for the same article, presentation and lot. Example: 10 + 2 - 3 - 1 gives 8. A
     * source with no row counts as 0, and an exception returns 0. Units are summed the same way
     * but not returned.
     */
    private float ExiArticuloTRZ(String cCodigo, int iPress, String cLote) {
        float dRes=0;
        try {
            float dCanAlma=0, dUndAlma=0;
            oAlmaTRZ=null;
            oAlmaTRZ=gestorALMATRZ.leeAlmacenTRZ(cCodigo, iPress, cLote);
            if (oAlmaTRZ!=null) {
                dCanAlma=oAlmaTRZ.getdCan();
                dUndAlma=oAlmaTRZ.getdUnd();
            }
            oAlmaWWTRZ=null;
            oAlmaWWTRZ=gestorALMAWWTRZ.leeAlmaWWTRZ(cCodigo, iPress, cLote);
            if (oAlmaWWTRZ!=null) {
                dCanAlma+=oAlmaWWTRZ.getdCan();
                dUndAlma+=oAlmaWWTRZ.getdUnd();
            }
            // TmpONE is matched on the trimmed lot; the other sources get cLote as given.
            oTmpONE2=gestorONE.leeTmpONE(cCodigo, iPress, cLote.trim());
            if (oTmpONE2!=null) {
                dCanAlma-=oTmpONE2.getCan();
                dUndAlma-=oTmpONE2.getUnd();
            }
            oTmpXml=gestorXML.leeTmpxml(cCodigo, iPress, cLote);
            if (oTmpXml!=null) {
                dCanAlma-=oTmpXml.getCan();
                dUndAlma-=oTmpXml.getUnd();
            }
            dRes = dCanAlma;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "ExiArticuloTRZ() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return dRes;
    }

    /**
     * Returns a message naming a lot of the same article that has stock above 0 and a date (column
     * 13) earlier than the scanned lot's fcTRZFecAlta; when several qualify, the last one read is
     * named. The scanned lot's date falls back to oGeneral's work date when it is blank or the lot
     * is not stored. Returns an empty string when no lot qualifies, when ldCan is 0 or less, or on
     * any error.
     */
    private String ComprobarLoteAnterior(String cArticulo, int iPress, String cLote, float ldCan) {
        String cLoteAnt="", cFechaArt="";
        Cursor c = null;
        try {
            // Dates are dd/MM/yyyy. Parsing with a ParsePosition returns null on bad text instead
            // of throwing, and a null date then fails in before(), which ends in the catch.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String cQ = "SELECT fcTRZFecAlta FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = " + iPress + "  AND fcTRZLote = ?";
            // The lot is padded to 20 with MdShared.LPAD before the lookup.
            c = db.rawQuery(cQ, new String[]{cArticulo, MdShared.LPAD(cLote,20)});
            if (c.moveToFirst()) {
                cFechaArt=c.getString(0);
                if ((cFechaArt==null) || (cFechaArt.trim().equals(""))) {
                    if (oGeneral!=null) cFechaArt=oGeneral.getFecWork();
                }
            }
            else {
                if (oGeneral!=null) cFechaArt=oGeneral.getFecWork();
            }
            c.close();
            Date fecha1 = sdf.parse(cFechaArt, new ParsePosition(0));
            Date Fecha2;
            String cQ1 = "SELECT * FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = " + iPress;
            c = db.rawQuery(cQ1, new String[]{cArticulo});
            if (c.moveToFirst()) {
                do {
                    // Lots without a date in column 13 are passed over.
                    if (c.getString(13) != null && !c.getString(13).equals("")) {
                        Fecha2 = sdf.parse(c.getString(13), new ParsePosition(0));
                        if (ldCan > 0) {
                            float ldExi = ExiArticuloTRZ(cArticulo, iPress, c.getString(3));
                            float ldExiTotal = ldExi;
                            if (ldExiTotal > 0) {
                                if (Fecha2.before(fecha1)){
                                    cLoteAnt = "Lote anterior " + c.getString(3).trim() + " Cantidad " + ldExiTotal;
                                }
                            }
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
            return cLoteAnt;
        } catch (Exception ex) {
            if (c != null && !c.isClosed()) c.close();
            Toast.makeText(getActivity(), "ComprobarLoteAnterior() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return "";
    }

    /**
     * Shows a modal message and waits for the answer before returning by running a nested
     * Looper.loop on the calling thread. A button click posts a message whose handler throws a
     * RuntimeException, and the catch around the loop ends the wait. Sí and No set plResul before
     * posting, so callers read plResul right after the call.
     */
    public void DialogoAvisoExis(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        if (customDialog!=null) customDialog.dismiss();
        try {
            // The handler is bound to the calling thread's looper, the one the nested loop runs;
            // only yes/no prompts get one.
            handler = null;
            if (lYesNo) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, because dismissing it without a button would leave the nested loop
            // running.
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            Button btNo = customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul=false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            Button btSi = customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    plResul=true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            Button btAcep = customDialog.findViewById(R.id.btAceptar);
            btAcep.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            // Key events on Sí and No are consumed, so a scanner's Enter cannot answer the prompt;
            // only a tap can.
            btNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            btSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            customDialog.show();
            // Espera la respuesta del usuario; el handler sale del bucle lanzando una excepcion
            try {
                // Returns only when a button's message makes the handler throw.
                Looper.loop();
            } catch (RuntimeException e2) {
                customDialog.dismiss();
            }
        } catch (Exception ex) {
            customDialog.dismiss();
        }
    }

    /**
     * Shows a one-button notice and returns at once without waiting.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Acme)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills the spinner with every article and presentation sharing the padded barcode, with
     * descriptions from Articulos when present. Selecting index 0 fires onItemSelected, which sets
     * pcDupArt and pcDupPress before the user presses OK.
     */
    private void CargaspArti(String cBarras) {
        int iPos=0, iPosSpinner=0;
        try {
            // The LEFT OUTER JOIN keeps barcode rows whose article has no Articulos entry; their
            // descriptions come back null.
            String cQuery="SELECT CodBarr.fcBarrArt, CodBarr.fiBarrPrese, Articulos.fcArtDes, Articulos.fcArtRes FROM CodBarr LEFT OUTER JOIN Articulos ON CodBarr.fcBarrArt = Articulos.fcArtCodigo AND CodBarr.fiBarrPrese = Articulos.fiArtPrese WHERE CodBarr.fcBarrCod = ?";
            iPos += 1;
            Cursor rdr1 =db.rawQuery(cQuery, new String[]{cBarras});
            if (rdr1.moveToFirst()) {
                do {
                    String cCod=rdr1.getString(0);
                    // The presentation is formatted as three digits, the form ArtiEAN later parses
                    // back to an integer.
                    String cPress=String.format(Locale.getDefault(),"%03d",rdr1.getInt(1));
                    String cNom=rdr1.getString(2);
                    String cNomRes=rdr1.getString(3);
                    oCombo=new ComboArt(cCod,cPress,cNom,cNomRes);
                    arrArti.add(oCombo);
                    iPos+=1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            adapArt=new ArtComboAdapter(getActivity(), arrArti);
            spArti.setAdapter(adapArt);
            spArti.setSelection(iPosSpinner);
        }
        catch(Exception ex) {
            Aviso("Error articulos mismo EAN");
        }
    }

    /**
     * Read once when the dialog is created, so preference changes made later are not seen by this
     * dialog.
     */
    public void leeParametros() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plAutoSinTRZ = prefe.getBoolean("chkAutoSinTRZ", false);
    }

    /**
     * Receives the result: "LeeBarras" with the stored TmpONE row and its id, or "Cancelar" and
     * "Maximo" with null and 0.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String cLeido, TmpONE oTmp, int iId);
    }
}
