package jalvolix.app;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPrecarga;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.bbdd.GestorTrasCAB;
import jalvolix.bbdd.GestorTrasLIN;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Precarga;
import jalvolix.beans.TmpONE;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {

    private int piDeciCan;
    private General oGeneral;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAlmacen gestorALMA;
    private GestorPrecarga gestorPRE;
    private GestorArt gestorART;
    private GestorTmpONE gestorONE;
    private GestorTrasCAB gestorTRASCAB;
    private GestorTrasLIN gestorTRASLIN;
    private GestorAuditoria gestorAUDI;
    private Agente oAgente;
    private Articulo oArticulo;
    private String pcCodArt;
    private String pcPrese;
    private int piFoco;
    private boolean plYaArti;
    private Articulo oArtEnv;
    private boolean plCalMaxUV;
    private boolean plBarras;
    private String pcAgruBarras;
    private TmpONE oTmpONE;
    private EditText etArticulo;
    private EditText etPrese;
    private TextView tvDescripcion;
    private TextView tvRes;
    private TextView tvTacto;
    private Handler handler = null;
    private Dialog customDialog = null;
    private boolean plResul;
    DialogoBarras BarrDialogo;
    private boolean plTesteandoEAN;

    /**
     * Recomputes the six envase tares from the article's envase codes, then rewrites the Precarga
     * row for the same article and presentation. It returns false after showing the error if
     * anything throws, and does nothing when no such row exists.
     */
    private boolean RegrabaLinea(Precarga oPre) {
        boolean lOK = true;
        float ldzzEnvAlmTar = 0;
        float ldzzEnvBasTar = 0;
        float ldzzEnvLogTar = 0;
        float ldzzEnvComTar = 0;
        float ldzzEnvCsmTar = 0;
        float ldzzEnvPesTar = 0;
        String lczzEnvAlmTav = "0";
        String lczzEnvBasTav = "0";
        String lczzEnvLogTav = "0";
        String lczzEnvComTav = "0";
        String lczzEnvCsmTav = "0";
        String lczzEnvPesTav = "0";

        try {
            // Envases
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // Empty and "-1" both mean there is no envase of that kind, so its tare stays at
                // the default. The presentation is padded to three digits, so 7 becomes "007".
                if (!oArticulo.getEAlm().trim().equals("")
                        && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        // oArtEnv is overwritten by each envase read and ends holding the last one
                        // found.
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getEBas().trim().equals("")
                        && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getELog().trim().equals("")
                        && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getECom().trim().equals("")
                        && (!oArticulo.getECom().trim().equals("-1"))) {
                    if (leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getECsm().trim().equals("")
                        && (!oArticulo.getECsm().trim().equals("-1"))) {
                    if (leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if (!oArticulo.getEPes().trim().equals("")
                        && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()),plCalMaxUV);
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }
            oPre.setdEnvAlmTar(ldzzEnvAlmTar);
            oPre.setdEnvBasTar(ldzzEnvBasTar);
            oPre.setdEnvLogTar(ldzzEnvLogTar);
            oPre.setdEnvComTar(ldzzEnvComTar);
            oPre.setdEnvCsmTar(ldzzEnvCsmTar);
            oPre.setdEnvPesTar(ldzzEnvPesTar);
            oPre.setcEnvAlmTav(lczzEnvAlmTav);
            oPre.setcEnvBasTav(lczzEnvBasTav);
            oPre.setcEnvLogTav(lczzEnvLogTav);
            oPre.setcEnvComTav(lczzEnvComTav);
            oPre.setcEnvCsmTav(lczzEnvCsmTav);
            oPre.setcEnvPesTav(lczzEnvPesTav);

            String cArtMod = oPre.getcArti();
            int iDEMod = oPre.getiPress();

            String cCommand = "SELECT fcPreTipArt FROM Precarga WHERE Precarga.fcPreArti = " + DatabaseUtils.sqlEscapeString(cArtMod) + " AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", iDEMod);
            // The UPDATE runs only when the line already exists; a count of 0 leaves the table
            // untouched and still returns true.
            int iNum = ExecuteScalar(cCommand);
            if (iNum > 0) {
                // Units are written with 0 decimals, the CAN fields with 2, and quantities and
                // tares with piDeciCan decimals.
                cCommand = "UPDATE Precarga SET fdPreUnd = " + FloatToString(oPre.getdUnidades(), 0) +
                        ", fdPreCANAlm = " + FloatToString(oPre.getdCANAlm(), 2) +
                        ", fdPreCANBas = " + FloatToString(oPre.getdCANBas(), 2) +
                        ", fdPreCANLog = " + FloatToString(oPre.getdCANLog(), 2) +
                        ", fdPreCANCom = " + FloatToString(oPre.getdCANCom(), 2) +
                        ", fdPreCANCsm = " + FloatToString(oPre.getdCANCsm(), 2) +
                        ", fdPreCan = " + FloatToString(oPre.getdCantidad(), piDeciCan) +
                        ", fdPreTara = " + FloatToString(oPre.getdTara(), piDeciCan);
                // Each "?" is bound by position. The values passed to execSQL must keep this exact
                // order (Cod, then TaV, for Alm, Bas, Log, Com, Csm, Pes), followed by the article
                // code for the WHERE clause.
                cCommand += ", fcPreSiEnv = ?" +
                        ", fcPreEnvAlmCod = ?" +
                        ", fiPreEnvAlmPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvAlmPrs()) +
                        ", fdPreEnvAlmTar = " + FloatToString(oPre.getdEnvAlmTar(), 2) +
                        ", fcPreEnvAlmTaV = ?" +
                        ", fdPreEnvAlmCan = " + FloatToString(oPre.getdEnvAlmCan(), piDeciCan) +
                        ", fcPreEnvBasCod = ?" +
                        ", fiPreEnvBasPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvBasPrs()) +
                        ", fdPreEnvBasTar = " + FloatToString(oPre.getdEnvBasTar(), 2) +
                        ", fcPreEnvBasTaV = ?" +
                        ", fdPreEnvBasCan = " + FloatToString(oPre.getdEnvBasCan(), piDeciCan) +
                        ", fcPreEnvLogCod = ?" +
                        ", fiPreEnvLogPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvLogPrs()) +
                        ", fdPreEnvLogTar = " + FloatToString(oPre.getdEnvLogTar(), 2) +
                        ", fcPreEnvLogTaV = ?" +
                        ", fdPreEnvLogCan = " + FloatToString(oPre.getdEnvLogCan(), piDeciCan) +
                        ", fcPreEnvComCod = ?" +
                        ", fiPreEnvComPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvComPrs()) +
                        ", fdPreEnvComTar = " + FloatToString(oPre.getdEnvComTar(), 2) +
                        ", fcPreEnvComTaV = ?" +
                        ", fdPreEnvComCan = " + FloatToString(oPre.getdEnvComCan(), piDeciCan) +
                        ", fcPreEnvCsmCod = ?" +
                        ", fiPreEnvCsmPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvCsmPrs()) +
                        ", fdPreEnvCsmTar = " + FloatToString(oPre.getdEnvCsmTar(), 2) +
                        ", fcPreEnvCsmTaV = ?" +
                        ", fdPreEnvCsmCan = " + FloatToString(oPre.getdEnvCsmCan(), piDeciCan) +
                        ", fcPreEnvPesCod = ?" +
                        ", fiPreEnvPesPrs = " + String.format(Locale.getDefault(), "%d", oPre.getiEnvPesPrs()) +
                        ", fdPreEnvPesTar = " + FloatToString(oPre.getdEnvPesTar(), 2) +
                        ", fcPreEnvPesTaV = ?" +
                        ", fdPreEnvPesCan = " + FloatToString(oPre.getdEnvPesCan(), piDeciCan);

                // The presentation goes into the WHERE clause in the same three-digit form as the
                // SELECT above, so both match the same row.
                cCommand += "  WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", iDEMod);

                db.execSQL(cCommand, new Object[]{
                        String.valueOf(oPre.getcSiEnv()),
                        String.valueOf(oPre.getcEnvAlmCod()),
                        String.valueOf(oPre.getcEnvAlmTav()),
                        String.valueOf(oPre.getcEnvBasCod()),
                        String.valueOf(oPre.getcEnvBasTav()),
                        String.valueOf(oPre.getcEnvLogCod()),
                        String.valueOf(oPre.getcEnvLogTav()),
                        String.valueOf(oPre.getcEnvComCod()),
                        String.valueOf(oPre.getcEnvComTav()),
                        String.valueOf(oPre.getcEnvCsmCod()),
                        String.valueOf(oPre.getcEnvCsmTav()),
                        String.valueOf(oPre.getcEnvPesCod()),
                        String.valueOf(oPre.getcEnvPesTav()),
                        String.valueOf(cArtMod)});
            }
        } catch (Exception e) {
            AvisoYN("ERROR (NuevaLinea)", e.getMessage(), getActivity());
            lOK = false;
        }

        return lOK;
    }

    /**
     * With no article typed, Cancel closes the document. Otherwise it only resets the form to its
     * first field and empties the temporary TmpONE data.
     */
    private void Cancelar() {
        if (etArticulo.getText().toString().trim().equals("")) {
            FinDOCU();
        } else {
            etArticulo.setText("");
            // Presentation returns to "000" and stays unfocusable until an article is chosen
            // again.
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plYaArti = false;

            piFoco = 1;
            plBarras = false;
            pcAgruBarras = "";

            gestorONE.Acerado();
            oTmpONE = null;

            PonerFoco();
        }
    }

    private void LeidoScan(String cLeido) {
        int iLargo = cLeido.length();

        // Anything longer than 15 characters goes to the EAN dialog. 13, 8, 14 and 12 are the
        // EAN-13, EAN-8, GTIN-14 and UPC-A lengths, looked up directly. Every other length just
        // clears the field.
        if (iLargo > 15) {
            DialogoEAN(cLeido);
        } else if (iLargo == 13 || iLargo == 8 || iLargo == 14 || iLargo == 12) {
            LeeBarras(cLeido);
        } else {
            etArticulo.setText("");
            etArticulo.requestFocus();
        }
    }

    private void LeeBarras(String cCodigo) {
        int iNum = 0;
        String cArt = "";
        int iPress = 0;

        try {
            pcAgruBarras = "";
            // Codes are stored left-padded to 15, so a 13-digit scan is padded the same way before
            // the lookup.
            cCodigo = MdShared.LPAD(cCodigo, 15);
            String cSQL = "SELECT * FROM CODBARR" + " " +
                    "WHERE fcBarrCod  = ?";
            Cursor rdr = db.rawQuery(cSQL, new String[]{cCodigo});
            if (rdr.moveToFirst()) {
                do {
                    // Columns are read by position (2 = article, 3 = presentation, 4 = grouping),
                    // so this depends on the CODBARR column order. With several rows, the last
                    // row's values remain.
                    cArt = rdr.getString(2);
                    iPress = rdr.getInt(3);
                    pcAgruBarras = rdr.getString(4);
                    iNum++;
                } while (rdr.moveToNext()) ;
            }
            rdr.close();

            if (iNum == 0) {
                DialogoAviso("", "Art\u00edculo inexistente", "", false);
                Limpia();
            } else {
                // When one barcode belongs to more than one article or presentation, the user
                // picks from a list instead of taking the first match.
                if (iNum > 1) {
                    EligeDialogoBarras(cCodigo);
                } else {
                    LocalizadoArt(cArt, String.format(Locale.getDefault(), "%03d", iPress));
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void EligeDialogoBarras(String cBarras) {
        // This stays true while the barcode chooser is open and is reset in setDevolver.
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = (DialogoBarras.onSubmitListener) this;
        BarrDialogo.setCancelable(false);
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = cBarras;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(), "");
    }

    @Override
    public void setDevolver(String cResp, String cArt, String cPress) {
        plTesteandoEAN = false;
        if (cResp.trim().equals("Y") && !cArt.trim().equals("")) {
            LocalizadoArt(cArt, cPress);
        } else {
            Limpia();
        }
        // The chooser is dismissed here, after the answer is handled, not by the dialog itself.
        BarrDialogo.dismiss();
    }

    /**
     * Article and presentation are saved before the read, and plBarras marks that the article came
     * from a barcode. Line entry opens only if the article exists and passes TestArticulo.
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
                } else {
                    Limpia();
                }
            } else {
                DialogoAviso("", "Art\u00edculo inexistente", "", false);
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every gestor shares the same db handle, so db must be open before this runs and before any
     * other load.
     */
    private void CargaGestores() {
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorPRE = new GestorPrecarga(db);
        gestorART = new GestorArt(db);
        gestorONE = new GestorTmpONE(db);
        gestorALMA = new GestorAlmacen(db);
        gestorTRASCAB = new GestorTrasCAB(db);
        gestorTRASLIN = new GestorTrasLIN(db);
        gestorAUDI = new GestorAuditoria(db);
    }

    /**
     * Must run before CargaAgente, which reads the agent code from oGeneral. Returns false after
     * showing the error.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Also fails when no agent matches the code from the general settings.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oAgente != null)
            return true;
        else
            return false;
    }

    /**
     * Clears the saved catalogue and article list positions, so the next visit starts unfiltered.
     * commit() writes synchronously on the calling thread.
     */
    public void DeleteCataPosi() {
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

    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        try {
            if (lYesNo) {
                // Throwing here ends the nested Looper.loop() below once a button is pressed
                handler = new Handler(new Handler.Callback() {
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
                lybtYN.setVisibility(LinearLayout.GONE);
                lybtAcep.setVisibility(LinearLayout.VISIBLE);
            } else {
                lybtYN.setVisibility(LinearLayout.VISIBLE);
                lybtAcep.setVisibility(LinearLayout.GONE);
            }

            Button btnO = (Button) customDialog.findViewById(R.id.btNo);
            btnO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btnSi = (Button) customDialog.findViewById(R.id.btSi);
            btnSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            // The accept button never touches handler, because with lYesNo false no loop is
            // waiting on it.
            Button btnAce = (Button) customDialog.findViewById(R.id.btAceptar);
            btnAce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });

            customDialog.show();

            // Only the yes/no form blocks here; the RuntimeException thrown by the handler is
            // caught below, and that is the only way out of this loop.
            if (lYesNo) {
                try {
                    Looper.loop();
                } catch (RuntimeException e2) {
                    customDialog.dismiss();
                }
            }
        } catch (Exception e) {
            customDialog.dismiss();
        }

    }
}
