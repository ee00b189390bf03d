package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorPrecarga;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.PrecaDialogFragment;

/**
 * Fragment that rebuilds the Precarga table from the non-annulled orders. It also acts as the
 * submit listener for the four dialogs it implements.
 */
public class FrmPrecarga extends Fragment implements  PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener{

    private GestorPrecarga  gestorPRE;
    private SQLiteDatabase  db;
    /**
     * Number of decimals written for quantity and tare values (fdPreCan, fdPreTara and the
     * per-packaging quantities).
     */
    private int piDeciCan;
    private Articulo oArtEnv;
    private General oGeneral;

    /**
     * Tare of each of the six packaging levels (Alm, Bas, Log, Com, Csm, Pes). These are fields,
     * not locals, so a value read for one line is still set when the next line is processed.
     */
    float ldzzEnvAlmTar =0f;
    float ldzzEnvBasTar=0f;
    float ldzzEnvLogTar=0f;
    float ldzzEnvComTar=0f;
    float ldzzEnvCsmTar=0f;
    float ldzzEnvPesTar=0f;

    /**
     * Units per packaging level, taken from the article row. Any value of zero or below is stored
     * as 1.
     */
    float ldzzEnvAlmCan =0f;
    float ldzzEnvBasCan =0f;
    float ldzzEnvLogCan =0f;
    float ldzzEnvComCan =0f;
    float ldzzEnvCsmCan =0f;
    float ldzzEnvPesCan =0f;


    private float pdTamU;
    private float pdTamC;

    /**
     * Tare of each packaging level in text form, as returned by getVArTara(). The default is "0".
     */
    String lczzEnvAlmTav = "0";
    String lczzEnvBasTav = "0";
    String lczzEnvLogTav = "0";
    String lczzEnvComTav = "0";
    String lczzEnvCsmTav = "0";
    String lczzEnvPesTav = "0";
    private boolean  plHecho;
    /**
     * Stays 0 unless the background task catches an exception, which sets it to 1. This is how
     * failure is reported, since the task itself always returns null.
     */
    private Integer piERROR_CODE = 0;

    /**
     * Background task that adds up the order lines per article and presentation into Precarga.
     * Progress is the count of lines inserted or updated so far.
     */
    private class PrssAutoVentas extends AsyncTask <String, Integer, Integer> {
        int progress = 0;
        @Override protected Integer doInBackground(String... cTexto) {



            String cCommand;
            String cCommand1;
            String cCommand2;
            String cCommand3;
            String cCommand4;
            String cQuery;

            String cComillaComa = "',";
            String cComa = ",";

            Cursor rdr2;
            Cursor rdr;
            Cursor rdr1;

            int iNum;

            String cPedido;
            int iEje;
            String cSer;
            int iCen;
            int iTer;
            float dNum;
            int iMedida;
            float dTara;
            String cTipDoc;
            String cDocDoc;
            String cArti;
            int iPress;
            String cRecu;
            String cSiEnvase;
            String idArtEnvAlm;
            String idArtEnvBas;
            String idArtEnvLog;
            String idArtEnvCom;
            String idArtEnvCsm;
            String idArtEnvPes;
            String icSucursalEnvAlm;
            String icSucursalEnvBas;
            String icSucursalEnvLog;
            String icSucursalEnvCom;
            String icSucursalEnvCsm;
            String icSucursalEnvPes;
            boolean lYa;
            float dUnd;
            float dCANAlm;
            float dCANBas;
            float dCANLog;
            float dCANCom;
            float dCANCsm;
            float dCan;

            try {

                // Precarga is emptied first, so the lookup further down only finds rows created
                // during this run.
                cCommand = "DELETE FROM Precarga";
                db.execSQL(cCommand);

                // The comparison uses the exact padded text 'Anulado   '. Other document types are
                // filtered again in Java below.
                cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos," +
                        " fcDocDoc, fcTipoDoc" +
                        " FROM PedidosCab" +
                        " WHERE PedidosCab.fcDocDoc <> 'Anulado   '";

                rdr2 = db.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    iNum = 0;
                    do {

                        cPedido = rdr2.getString(0);
                        iEje = rdr2.getInt(1);
                        cSer = rdr2.getString(2);
                        iCen = rdr2.getInt(3);
                        iTer = rdr2.getInt(4);
                        dNum = rdr2.getFloat(5);
                        cDocDoc = rdr2.getString(7);
                        cTipDoc = rdr2.getString(8);
                        // dTara is reset here once per order header, not once per line.
                        dTara=0;

                        // Only these three document types (trimmed) contribute to the preload. Any
                        // other header is read but skipped.
                        if (cDocDoc.trim().equals("Factura") || cDocDoc.trim().equals("Albaran") || cDocDoc.trim().equals("Nota Entrega")) {

                            // Order lines joined to their article by code and presentation. The
                            // key fields are zero-padded the same way they are elsewhere, for
                            // example year 24 becomes 0024.
                            cQuery = " SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fiUnd," +
                                    " PedidosLin.fdCANAlm, PedidosLin.fdCANBas, PedidosLin.fdCANLog," +
                                    " PedidosLin.fdCANCom, PedidosLin.fdCANCsm, PedidosLin.fdCan, PedidosLin.fcRecu," +
                                    " Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed, Articulos.fcArtTipArt," +
                                    " Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm," +
                                    " Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase," +
                                    " Articulos.fdArtAlmBase, Articulos.fdArtUndAlm," +
                                    " Articulos.fcArtEAlm, Articulos.fiArtPreEAlm," +
                                    " Articulos.fcArtEBas, Articulos.fiArtPreEBas," +
                                    " Articulos.fcArtELog, Articulos.fiArtPreELog," +
                                    " Articulos.fcArtECom, Articulos.fiArtPreECom," +
                                    " Articulos.fcArtECsm, Articulos.fiArtPreECsm," +
                                    " Articulos.fcArtEPes, Articulos.fiArtPreEPes," +
                                    " Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas " +
                                    " , Articulos.fdArtCanELog " +
                                    " , Articulos.fdArtCanECom " +
                                    " , Articulos.fdArtCanECsm " +
                                    " , Articulos.fdArtCanEPes " +
                                    " FROM PedidosLin, Articulos" +
                                    " WHERE PedidosLin.fcPed = '" + cPedido + "'" +
                                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", iEje) +
                                    " AND PedidosLin.fcSer = '" + cSer + "' " +
                                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%03d", iCen) +
                                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer) +
                                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(cComa, ".") +
                                    " AND PedidosLin.fcArticulo = Articulos.fcArtCodigo" +
                                    " AND PedidosLin.fiPress = Articulos.fiArtPrese ";

                            rdr = db.rawQuery(cQuery, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    cArti = rdr.getString(0);
                                    iPress = rdr.getInt(1);

                                    cRecu = rdr.getString(9);

                                    // Lines with recu code C, D or O are skipped. Inside the
                                    // do-while, continue jumps to rdr.moveToNext(), so the loop
                                    // goes on with the next line.
                                    if (cRecu.trim().equals("C") ||
                                            cRecu.trim().equals("D") ||
                                            cRecu.trim().equals("O")) {
                                        continue;
                                    }

                                    // A measure code that is not numeric falls back to 6.
                                    if (MdShared.isNumerico(rdr.getString(13).trim(), 0)) {
                                        iMedida = Integer.parseInt(rdr.getString(13).trim());
                                    } else {
                                        iMedida = 6;
                                    }
                                    // Called before the insert below, which writes pdTamU and
                                    // pdTamC.
                                    fxTamC(rdr.getString(14), rdr.getFloat(15), rdr.getFloat(16), rdr.getFloat(17));

                                    cSiEnvase = "0";
                                    // Article type "4" marks the row as a packaging article ('1'
                                    // in fcPreSiEnv).
                                    if (rdr.getString(14).trim().equals("4")) {
                                        cSiEnvase = "1";
                                    }

                                    // Packaging lookups run only when the general setting for
                                    // packaging is not "0".
                                    if (!oGeneral.getEnvases().trim().equals("0")) {

                                        // An empty code or "-1" means the article has no packaging
                                        // at this level. The presentation is passed padded to
                                        // three digits.
                                        if (!rdr.getString(23).trim().equals("") && !rdr.getString(23).trim().equals("-1")) {
                                            idArtEnvAlm = rdr.getString(23);
                                            icSucursalEnvAlm = String.format(Locale.getDefault(), "%03d", rdr.getInt(24));
                                            if (leeArtEnv(idArtEnvAlm, icSucursalEnvAlm)) {
                                                // Every packaging level that is found overwrites
                                                // dTara, so the last level found, in the order Alm,
                                                // Bas, Log, Com, Csm, Pes, decides the tare stored
                                                // for the line.
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvAlmTar = oArtEnv.getTara();
                                                lczzEnvAlmTav = oArtEnv.getVArTara();
                                            }
                                        }
                                        if (!rdr.getString(25).trim().equals("") && !rdr.getString(25).trim().equals("-1")) {
                                            idArtEnvBas = rdr.getString(25);
                                            icSucursalEnvBas = String.format(Locale.getDefault(), "%03d", rdr.getInt(26));
                                            if (leeArtEnv(idArtEnvBas, icSucursalEnvBas)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvBasTar = oArtEnv.getTara();
                                                lczzEnvBasTav = oArtEnv.getVArTara();
                                            }
                                        }
                                        if (!rdr.getString(27).trim().equals("") && !rdr.getString(27).trim().equals("-1")) {
                                            idArtEnvLog = rdr.getString(27);
                                            icSucursalEnvLog = String.format(Locale.getDefault(), "%03d", rdr.getInt(28));
                                            if (leeArtEnv(idArtEnvLog, icSucursalEnvLog)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvLogTar = oArtEnv.getTara();
                                                lczzEnvLogTav = oArtEnv.getVArTara();
                                            }
                                        }
                                        if (!rdr.getString(29).trim().equals("") && !rdr.getString(29).trim().equals("-1")) {
                                            idArtEnvCom = rdr.getString(29);
                                            icSucursalEnvCom = String.format(Locale.getDefault(), "%03d", rdr.getInt(30));
                                            if (leeArtEnv(idArtEnvCom, icSucursalEnvCom)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvComTar = oArtEnv.getTara();
                                                lczzEnvComTav = oArtEnv.getVArTara();
                                            }
                                        }

                                        if (!rdr.getString(31).trim().equals("") && !rdr.getString(31).trim().equals("-1")) {
                                            idArtEnvCsm = rdr.getString(31);
                                            icSucursalEnvCsm = String.format(Locale.getDefault(), "%03d", rdr.getInt(32));
                                            if (leeArtEnv(idArtEnvCsm, icSucursalEnvCsm)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvCsmTar = oArtEnv.getTara();
                                                lczzEnvCsmTav = oArtEnv.getVArTara();
                                            }
                                        }

                                        if (!rdr.getString(33).trim().equals("") && !rdr.getString(33).trim().equals("-1")) {
                                            idArtEnvPes = rdr.getString(33);
                                            icSucursalEnvPes = String.format(Locale.getDefault(), "%03d", rdr.getInt(34));
                                            if (leeArtEnv(idArtEnvPes, icSucursalEnvPes)) {
                                                dTara = oArtEnv.getTara();
                                                ldzzEnvPesTar = oArtEnv.getTara();
                                                lczzEnvPesTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    ldzzEnvAlmCan = rdr.getFloat(35);
                                    ldzzEnvBasCan = rdr.getFloat(36);
                                    ldzzEnvLogCan = rdr.getFloat(37);
                                    ldzzEnvComCan = rdr.getFloat(38);
                                    ldzzEnvCsmCan = rdr.getFloat(39);
                                    ldzzEnvPesCan = rdr.getFloat(40);

                                    // Quantities of zero or below are stored as 1.
                                    if (ldzzEnvAlmCan <= 0) {
                                        ldzzEnvAlmCan = 1f;
                                    }
                                    if (ldzzEnvBasCan <= 0) {
                                        ldzzEnvBasCan = 1f;
                                    }
                                    if (ldzzEnvLogCan <= 0) {
                                        ldzzEnvLogCan = 1f;
                                    }
                                    if (ldzzEnvComCan <= 0) {
                                        ldzzEnvComCan = 1f;
                                    }
                                    if (ldzzEnvCsmCan <= 0) {
                                        ldzzEnvCsmCan = 1f;
                                    }
                                    if (ldzzEnvPesCan <= 0) {
                                        ldzzEnvPesCan = 1f;
                                    }

                                    // Running totals start at zero. If Precarga already holds this
                                    // article and presentation, they are loaded from that row.
                                    lYa = false;

                                    dUnd = 0;
                                    dCANAlm = 0;
                                    dCANBas = 0;
                                    dCANLog = 0;
                                    dCANCom = 0;
                                    dCANCsm = 0;
                                    dCan = 0;

                                    // A row is inserted only when none exists for the article and
                                    // presentation, so this query finds at most one row. If
                                    // several existed, the last one read would win.
                                    cQuery = "SELECT fdPreUnd, fdPreCANAlm, fdPreCANBas," +
                                            " fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan" +
                                            " FROM Precarga" +
                                            " WHERE Precarga.fcPreArti = '" + cArti + "'" +
                                            " AND Precarga.fiPrePress = " + String.format(Locale.getDefault(), "%03d", iPress);

                                    rdr1 = db.rawQuery(cQuery, null);
                                    if (rdr1.moveToFirst()) {
                                        do {
                                            dUnd = rdr1.getFloat(0);
                                            dCANAlm = rdr1.getFloat(1);
                                            dCANBas = rdr1.getFloat(2);
                                            dCANLog = rdr1.getFloat(3);
                                            dCANCom = rdr1.getFloat(4);
                                            dCANCsm = rdr1.getFloat(5);
                                            dCan = rdr1.getFloat(6);
                                            lYa = true;
                                        } while (rdr1.moveToNext());
                                    }
                                    rdr1.close();


                                    // Documents of type "V" add their quantities, and every other
                                    // type subtracts them. For example, a stored 10 units plus a V
                                    // line of 3 gives 13, while a non-V line of 3 gives 7.
                                    if (cTipDoc.trim().equals("V")) {
                                        dUnd = dUnd + rdr.getInt(2);
                                        dCANAlm = dCANAlm + rdr.getFloat(3);
                                        dCANBas = dCANBas + rdr.getFloat(4);
                                        dCANLog = dCANLog + rdr.getFloat(5);
                                        dCANCom = dCANCom + rdr.getFloat(6);
                                        dCANCsm = dCANCsm + rdr.getFloat(7);
                                        dCan = dCan + rdr.getFloat(8);

                                    } else {
                                        dUnd = dUnd - rdr.getInt(2);
                                        dCANAlm = dCANAlm - rdr.getFloat(3);
                                        dCANBas = dCANBas - rdr.getFloat(4);
                                        dCANLog = dCANLog - rdr.getFloat(5);
                                        dCANCom = dCANCom - rdr.getFloat(6);
                                        dCANCsm = dCANCsm - rdr.getFloat(7);
                                        dCan = dCan - rdr.getFloat(8);
                                    }
                                    if (!lYa) {

                                        // Key for the new row, taken from gestorPRE.
                                        int id = gestorPRE.siguienteID();
                                        // The value list built in cCommand2 to cCommand4 must
                                        // follow this column order exactly.
                                        cCommand1 = "INSERT INTO Precarga" +
                                                " (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan," +
                                                " fdPreUndTol, fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti," +
                                                " fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd," +
                                                " fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan," +
                                                " fdPreTara, fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs," +
                                                " fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, fcPreEnvBasCod," +
                                                " fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan," +
                                                " fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV," +
                                                " fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar," +
                                                " fcPreEnvComTaV, fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs," +
                                                " fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, fcPreEnvPesCod," +
                                                " fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan," +
                                                " fcPreTipArt, fdPreCanPat, fdPreExiCam )" +
                                                " VALUES (";

                                        // cComillaComa closes a quoted text value and adds the
                                        // separating comma.
                                        cCommand2 = String.format(Locale.getDefault(), "%d", id) +
                                                ",'" + cArti + cComillaComa +
                                                iPress + ",'" +
                                                rdr.getString(10) + cComillaComa +
                                                FloatToString(rdr.getFloat(11), 4) + cComa +
                                                FloatToString(rdr.getFloat(12), 4) + cComa +
                                                String.format(Locale.getDefault(), "%d", iMedida) + cComa +
                                                FloatToString(pdTamU, 6) + cComa +
                                                FloatToString(pdTamC, 6) + cComa +
                                                FloatToString(rdr.getFloat(16), 2) + cComa +
                                                FloatToString(rdr.getFloat(18), 0) + cComa +
                                                FloatToString(rdr.getFloat(19), 0) + cComa +
                                                FloatToString(rdr.getFloat(20), 0) + cComa +
                                                FloatToString(rdr.getFloat(21), 0) + cComa +
                                                FloatToString(rdr.getFloat(22), 2) + cComa +
                                                FloatToString(dUnd, 2) + cComa +
                                                FloatToString(dCANAlm, 2) + cComa +
                                                FloatToString(dCANBas, 2) + cComa +
                                                FloatToString(dCANLog, 2) + cComa +
                                                FloatToString(dCANCom, 2) + cComa +
                                                FloatToString(dCANCsm, 2) + cComa +
                                                FloatToString(dCan, piDeciCan) + cComa;


                                        // This part ends by opening the quote for the Log
                                        // packaging code. cCommand4 begins with that code, so the
                                        // two parts only form valid SQL when joined in this order.
                                        cCommand3 = FloatToString(dTara, piDeciCan) + ",'" +
                                                cSiEnvase + "'," +
                                                "'" + rdr.getString(23) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(24)) + cComa +
                                                FloatToString(ldzzEnvAlmTar, 2) + ",'" +
                                                lczzEnvAlmTav + cComillaComa +
                                                FloatToString(ldzzEnvAlmCan, piDeciCan) + ",'" +
                                                rdr.getString(25) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(26)) + cComa +
                                                FloatToString(ldzzEnvBasTar, 2) + ",'" +
                                                lczzEnvBasTav + cComillaComa +
                                                FloatToString(ldzzEnvBasCan, piDeciCan) + ",'";

                                        cCommand4 = rdr.getString(27) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(28)) + cComa +
                                                FloatToString(ldzzEnvLogTar, 2) + ",'" +
                                                lczzEnvLogTav + cComillaComa +
                                                FloatToString(ldzzEnvLogCan, piDeciCan) + ",'" +
                                                rdr.getString(29) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(30)) + cComa +
                                                FloatToString(ldzzEnvComTar, 2) + ",'" +
                                                lczzEnvComTav + cComillaComa +
                                                FloatToString(ldzzEnvComCan, piDeciCan) + ",'" +
                                                rdr.getString(31) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(32)) + cComa +
                                                FloatToString(ldzzEnvCsmTar, 2) + ",'" +
                                                lczzEnvCsmTav + cComillaComa +
                                                FloatToString(ldzzEnvCsmCan, piDeciCan) + ",'" +
                                                rdr.getString(33) + cComillaComa +
                                                String.format(Locale.getDefault(), "%d", rdr.getInt(34)) + cComa +
                                                FloatToString(ldzzEnvPesTar, 2) + ",'" +
                                                lczzEnvPesTav + cComillaComa +
                                                FloatToString(ldzzEnvPesCan, piDeciCan) + ",'" +
                                                rdr.getString(14) + cComillaComa +
                                                FloatToString(0, 2) + cComa +
                                                FloatToString(0, 2) + ")";

                                        cCommand = cCommand1 + cCommand2 + cCommand3 + cCommand4;
                                        db.execSQL(cCommand);

                                        // Progress counts processed lines, not distinct articles.
                                        iNum = iNum + 1;
                                        progress = iNum;
                                        publishProgress(iNum);


                                    } else {
                                        // An update changes only the totals and the tare. The
                                        // packaging codes, quantities and other article data keep
                                        // the values from the insert.
                                        cCommand1 = "UPDATE Precarga" +
                                                " SET fdPreUnd = " + FloatToString(dUnd, 0) +
                                                ", fdPreCANAlm = " + FloatToString(dCANAlm, 2) +
                                                ", fdPreCANBas = " + FloatToString(dCANBas, 2) +
                                                ", fdPreCANLog = " + FloatToString(dCANLog, 2) +
                                                ", fdPreCANCom = " + FloatToString(dCANCom, 2) +
                                                ", fdPreCANCsm = " + FloatToString(dCANCsm, 2) +
                                                ", fdPreCan = " + FloatToString(dCan, piDeciCan) +
                                                ", fdPreTara = " + FloatToString(dTara, piDeciCan);

                                        cCommand2 = "  WHERE Precarga.fcPreArti = '" + cArti + "'" +
                                                " AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", iPress);
                                        cCommand = cCommand1 + cCommand2;

                                        db.execSQL(cCommand);

                                        iNum = iNum + 1;
                                        progress = iNum;
                                        publishProgress(iNum);
                                        plHecho = true;
                                    }
                                } while (rdr.moveToNext());
                            }

                            rdr.close();

                        }

                    } while (rdr2.moveToNext());

                }

                rdr2.close();

            } catch (Exception ignored) {
                piERROR_CODE = 1;
                return null;
            }
            return null;

        }

    }
}
