package jalvolix.app;

import android.app.ProgressDialog;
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

public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener,DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {

    /**
     * This is parsed as the pattern number that selects the PatronTer rows.
     */
    private String pcRegeDia;
    private int piMax;
    /**
     * This is true once at least one Precarga row has been inserted in the current run.
     */
    private boolean plHecho;

    private float pdTamU;
    private float pdTamC;

    /**
     * This is the number of decimals used for the loaded quantity, the tara and the envase
     * quantities in each Precarga row.
     */
    private int piDeciCan;

    private SQLiteDatabase db;

    ProgressDialog dialogCC;

    private GestorPrecarga gestorPRE;
    private Articulo oArtEnv;
    private General oGeneral;

    /**
     * These hold the tara, quantity and tara value of each envase level (Alm, Bas, Log, Com, Csm,
     * Pes), and they are written into each Precarga row.
     */
    float ldzzEnvAlmTar = 0;
    float ldzzEnvBasTar = 0;
    float ldzzEnvLogTar = 0;
    float ldzzEnvComTar = 0;
    float ldzzEnvCsmTar = 0;
    float ldzzEnvPesTar = 0;
    float ldzzEnvAlmCan = 0;
    float ldzzEnvBasCan = 0;
    float ldzzEnvLogCan = 0;
    float ldzzEnvComCan = 0;
    float ldzzEnvCsmCan = 0;
    float ldzzEnvPesCan = 0;
    String lczzEnvAlmTav = "0";
    String lczzEnvBasTav = "0";
    String lczzEnvLogTav = "0";
    String lczzEnvComTav = "0";
    String lczzEnvCsmTav = "0";
    String lczzEnvPesTav = "0";

    /**
     * 0 means no error and 1 means the precarga generation failed.
     */
    private Integer piERROR_CODE = 0;

    /* Genera la precarga a partir del patrón y de las existencias del almacén */
    private class PrssAutoPatron extends  AsyncTask<String, Integer,Integer> {
        int progress = 0;

        @Override
        protected Integer doInBackground(String... cTexto) {

            String fcPreArti ;
            int fiPrePress ;
            float fdPreTara ;
            float dVariacion;
            float dCan;
            float dCanPatron;
            float dCanExiTer;
            float dUndExiTer;
            float dCanCargar;
            boolean lNeg;
            int iNum;

            String cVacio = "";
            String cFormatoEntero = "%d";
            String cSepComilla = "',";
            String cSeparador = ",";
            String cSiEnvase = "0";

            iNum = 0;
            dCanExiTer = 0;
            dVariacion = 0;
            dCanPatron = 0;
            lNeg = false;
            Cursor csPatron;

            try {

                // All previous rows are deleted first, so each run replaces the whole precarga.
                // Rows inserted before a failure remain in the table.
                db.execSQL("DELETE FROM Precarga");
                String cQuery;
                int iPatron = StringToInteger(pcRegeDia);
                // The row whose article code is fifteen nines holds the pattern's percentage
                // variation in fdPattCan, not an article. If several match, the last one read
                // wins. If none match, dVariacion stays 0 and no variation is applied.
                cQuery = "SELECT fdPattCan FROM PatronTer WHERE PatronTer.fiPattNum = " +  String.format(Locale.getDefault(), "%d", iPatron) +
                        " AND PatronTer.fcPattArt = '999999999999999'";

                csPatron = db.rawQuery(cQuery, null);

                if (csPatron.moveToFirst()) {
                    do {
                        dVariacion = csPatron.getFloat(0);
                    } while (csPatron.moveToNext());
                }
                csPatron.close();

                // Every value below is read by its position in this select list, so reordering or
                // inserting a column shifts every getX index. 0 is the article, 1 the
                // presentation, 2 the units, 3-7 the pattern quantities per level (Alm, Bas, Log,
                // Com, Csm) and 8 fdPattCan. 10-22 are the article settings, 23-34 the envase code
                // and presentation pairs, and 35-40 the envase quantities.
                cQuery = "SELECT PatronTer.fcPattArt, PatronTer.fiPattPre, PatronTer.fiPattUni, " +
                        "PatronTer.fdPattAlm, PatronTer.fdPattBas, PatronTer.fdPattLog, PatronTer.fdPattCom, " +
                        "PatronTer.fdPattCsm, PatronTer.fdPattCan, PatronTer.fdPattTar," +
                        "Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed," +
                        "Articulos.fcArtTipArt,Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, " +
                        "Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, "+
                        "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, "+
                        "Articulos.fcArtELog, Articulos.fiArtPreELog, "+
                        "Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, "+
                        "Articulos.fcArtEPes, Articulos.fiArtPreEPes, "+
                        "Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog , Articulos.fdArtCanECom , "+
                        "Articulos.fdArtCanECsm , Articulos.fdArtCanEPes " +
                        "FROM PatronTer, Articulos " +
                        "WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(), "%d", iPatron) +
                        " AND PatronTer.fcPattArt = Articulos.fcArtCodigo AND PatronTer.fiPattPre = Articulos.fiArtPrese";

                csPatron = db.rawQuery(cQuery, null);

                if (csPatron.moveToFirst()) {
                    do {
                        fcPreArti = csPatron.getString(0);
                        fiPrePress = csPatron.getInt(1);
                        dCanExiTer = 0;
                        dUndExiTer = 0;
                        // Every Almacen row for the article and presentation is added up. With no
                        // rows, the stock is 0.
                        cQuery = "SELECT fdAlmCan, fdAlmUni FROM Almacen WHERE Almacen.fcAlmCod = '" + fcPreArti + "' AND Almacen.fiAlmPres = " +
                                String.format(Locale.getDefault(), cFormatoEntero, fiPrePress);
                        Cursor csAlmacen;

                        csAlmacen = db.rawQuery(cQuery, null);

                        if (csAlmacen.moveToFirst()) {
                            do {
                                dCanExiTer += csAlmacen.getFloat(0);
                                dUndExiTer += csAlmacen.getFloat(1);
                            } while (csAlmacen.moveToNext());
                        }

                        csAlmacen.close();
                        int iMedida;

                        // A measure code that is not numeric is stored as 6.
                        if (MdShared.isNumerico(csPatron.getString(13), 0)) {
                            iMedida = Integer.parseInt(csPatron.getString(13).trim());
                        } else {
                            iMedida = 6;
                        }

                        // The values written to fdPreTamU and fdPreTamC are whatever these fields
                        // hold after fxTamC.
                        pdTamU = 0;
                        pdTamC = 0;
                        fxTamC(csPatron.getString(14), csPatron.getFloat(15), csPatron.getFloat(16), csPatron.getFloat(17));

                        // Article type "4" marks the row as an envase.
                        if (csPatron.getString(14).trim().equals("4")) {
                            cSiEnvase = "1";
                        }

                        fdPreTara = 0;
                        // Envase lookups run only when the general envase setting is not "0". An
                        // empty code or "-1" means there is no envase at that level. fdPreTara
                        // ends as the tara of the last level found, checked in the order Alm, Bas,
                        // Log, Com, Csm, Pes.
                        if (!oGeneral.getEnvases().trim().equals("0")) {

                            if (!csPatron.getString(23).trim().equals(cVacio) && !csPatron.getString(23).trim().equals("-1")) {
                                // The presentation is padded to three digits, so 7 becomes "007".
                                if (leeArtEnv(csPatron.getString(23), String.format(Locale.getDefault(), "%03d", csPatron.getInt(24)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!csPatron.getString(25).trim().equals(cVacio) && !csPatron.getString(25).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(25), String.format(Locale.getDefault(), "%03d", csPatron.getInt(26)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!csPatron.getString(27).trim().equals(cVacio) && !csPatron.getString(27).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(27), String.format(Locale.getDefault(), "%03d", csPatron.getInt(28)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!csPatron.getString(29).trim().equals(cVacio) && !csPatron.getString(29).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(29), String.format(Locale.getDefault(), "%03d", csPatron.getInt(30)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!csPatron.getString(31).trim().equals(cVacio) && !csPatron.getString(31).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(31), String.format(Locale.getDefault(), "%03d", csPatron.getInt(32)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (!csPatron.getString(33).trim().equals(cVacio) && !csPatron.getString(33).trim().equals("-1")) {
                                if (leeArtEnv(csPatron.getString(33), String.format(Locale.getDefault(), "%03d", csPatron.getInt(34)))){
                                    fdPreTara = oArtEnv.getTara();
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara();
                                }
                            }
                        }


                        ldzzEnvAlmCan = csPatron.getFloat(35);
                        ldzzEnvBasCan = csPatron.getFloat(36);
                        ldzzEnvLogCan = csPatron.getFloat(37);
                        ldzzEnvComCan = csPatron.getFloat(38);
                        ldzzEnvCsmCan = csPatron.getFloat(39);
                        ldzzEnvPesCan = csPatron.getFloat(40);

                        // An envase quantity of zero or less is stored as 1, so every level counts
                        // at least one unit.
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
                        float dCANAlm;
                        float dCANBas;
                        float dCANLog;
                        float dCANCom;
                        float dCANCsm;
                        float dValor;

                        dCANAlm = csPatron.getFloat(3);
                        dCANBas = csPatron.getFloat(4);
                        dCANLog = csPatron.getFloat(5);
                        dCANCom = csPatron.getFloat(6);
                        dCANCsm = csPatron.getFloat(7);
                        dCan = csPatron.getFloat(8);

                        // La variación porcentual del patrón se aplica a la primera cantidad informada
                        if (dVariacion != 0) {
                            if (dCANAlm != 0) {
                                // Only the first nonzero level is adjusted, and the increment is
                                // rounded to 0 decimals. With 20 and a variation of 10 the result
                                // is 22; with -10 it is 18.
                                dValor = MdShared.Redondea((dCANAlm * dVariacion) / 100,0);
                                dCANAlm += dValor;
                            } else {
                                if (dCANBas != 0) {
                                    dValor = MdShared.Redondea((dCANBas * dVariacion) / 100,0);
                                    dCANBas += dValor;
                                } else {
                                    if (dCANLog != 0) {
                                        dValor = MdShared.Redondea((dCANLog * dVariacion) / 100,0);
                                        dCANLog += dValor;
                                    } else {
                                        if (dCANCom != 0) {
                                            dValor = MdShared.Redondea((dCANCom * dVariacion) / 100,0);
                                            dCANCom += dValor;
                                        } else {
                                            if (dCANCsm != 0) {
                                                dValor = MdShared.Redondea((dCANCsm * dVariacion) / 100,0);
                                                dCANCsm += dValor;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Except for article type "2", the pattern quantity of the first nonzero
                        // level is converted to base units. For example, 2 alm × UndAlm 4 × UndLog
                        // 5 × UndCom 6 × Mult 1 = 240. For type "2", or when every level is zero,
                        // dCan keeps fdPattCan.
                        if (!csPatron.getString(14).trim().equals("2")) {
                            if (dCANAlm != 0) {
                                dCan = (dCANAlm * csPatron.getFloat(22) * csPatron.getFloat(19)
                                        * csPatron.getFloat(18) * csPatron.getFloat(16));
                            } else {
                                if (dCANBas != 0) {
                                    dCan = (dCANBas * csPatron.getFloat(20) * csPatron.getFloat(19)
                                            * csPatron.getFloat(18) * csPatron.getFloat(16));
                                } else {
                                    if (dCANLog != 0) {
                                        dCan = (dCANLog * csPatron.getFloat(19) * csPatron.getFloat(18)
                                                * csPatron.getFloat(16));
                                    } else {
                                        if (dCANCom != 0) {
                                            dCan = (dCANCom * csPatron.getFloat(18)
                                                    * csPatron.getFloat(16));
                                        } else {
                                            if (dCANCsm != 0) {
                                                dCan = (dCANCsm * csPatron.getFloat(16));
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        dCanPatron = dCan;
                        // The need is the pattern amount minus the stock already held, floored at
                        // 0. With a pattern of 240 and stock of 100 the need is 140. When stock
                        // covers the pattern the need is 0 and no row is written.
                        dCanCargar = dCan - dCanExiTer;
                        if (dCanCargar < 0) {
                            dCanCargar = 0;
                        }

                        if (dCanCargar != 0) {
                            dCANAlm = 0;
                            dCANBas = 0;
                            dCANLog = 0;
                            dCANCom = 0;
                            dCANCsm = 0;
                            dCan = 0;
                            // The pattern levels are reread from the cursor because the variation
                            // above may have changed the dCAN values.
                            float dPATAlm = csPatron.getFloat(3); // Patrón
                            float dPATBas = csPatron.getFloat(4);
                            float dPATLog = csPatron.getFloat(5);
                            float dPATCom = csPatron.getFloat(6);
                            float dPATCsm = csPatron.getFloat(7);
                            float dDivi;
                            float dResto;
                            float dUnd = 0;

                            // Type "2" articles are not split into packages. When they are managed
                            // by units, only the missing units are computed, from fiPattUni minus
                            // the unit stock and floored at 0.
                            if (csPatron.getString(14).trim().equals("2")) {
                                if (csPatron.getString(10).trim().equals("1")) { // Gestión por unidades
                                    dUnd = csPatron.getInt(2) - dUndExiTer;
                                    if (dUnd < 0) {
                                        dUnd = 0;
                                    }
                                }
                            } else {
                                // Reparte la cantidad a cargar en la mayor agrupación que admite el patrón
                                if (dPATAlm != 0 && csPatron.getFloat(22) != 0) {
                                    // dDivi is the number of base units in one alm. The quotient
                                    // is truncated and then rounded up when the remainder is at
                                    // least half a package. With 4×5×6×1 = 120 per alm, a need of
                                    // 140 gives 1 (remainder 20 < 60), and a need of 200 gives 2
                                    // (remainder 80 ≥ 60).
                                    dDivi = csPatron.getFloat(22) * csPatron.getFloat(19) * csPatron.getFloat(18) * csPatron.getFloat(16);
                                    if (dDivi != 0) {
                                        if (dCanCargar < 0) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                        dCANAlm = Trunca(0, dCanCargar / dDivi);
                                        dResto = dCanCargar - (dCANAlm * dDivi);
                                        if (dResto != 0 && (dResto >= (dDivi / 2))) {
                                            ++dCANAlm;
                                        }
                                    }
                                }
                                // The Bas level is only used when no alm was chosen and LogBase ×
                                // AlmBase equals UndAlm, so both paths describe the same package.
                                if (dPATBas != 0 && csPatron.getFloat(20) != 0 &&
                                        csPatron.getFloat(21) != 0 && (csPatron.getFloat(20) * csPatron.getFloat(21)) == csPatron.getFloat(22) && dCANAlm == 0) {
                                    dDivi = csPatron.getFloat(20) * csPatron.getFloat(19) * csPatron.getFloat(18) * csPatron.getFloat(16);
                                    if (dDivi != 0) {
                                        if (dCanCargar < 0) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                        dCANBas = Trunca(0, dCanCargar / dDivi);
                                        dResto = dCanCargar - (dCANBas * dDivi);
                                        if (dResto != 0 && (dResto >= (dDivi / 2))) {
                                            ++dCANBas;
                                        }
                                    }
                                }
                                if (dPATLog != 0 && csPatron.getFloat(19) != 0 && (dCANAlm == 0 && dCANBas == 0)) {
                                    dDivi = csPatron.getFloat(19) * csPatron.getFloat(18) * csPatron.getFloat(16);
                                    if (dDivi != 0) {
                                        if (dCanCargar < 0) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                        dCANLog = Trunca(0, dCanCargar / dDivi);
                                        dResto = dCanCargar - (dCANLog * dDivi);
                                        if (dResto != 0 && (dResto >= (dDivi / 2))) {
                                            ++dCANLog;
                                        }
                                    }
                                }
                                // An UndCom of 1 is excluded because a box of one unit would be no
                                // grouping at all.
                                if (dPATCom != 0 && csPatron.getFloat(18) != 0 && csPatron.getFloat(18) != 1 && (dCANAlm == 0 && dCANBas == 0 && dCANLog == 0)) {
                                    dDivi = csPatron.getFloat(18) * csPatron.getFloat(16);
                                    if (dDivi != 0) {
                                        if (dCanCargar < 0) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                        dCANCom = Trunca(0, dCanCargar / dDivi);
                                        dResto = dCanCargar - (dCANCom * dDivi);
                                        if (dResto != 0 && (dResto >= (dDivi / 2))) {
                                            ++dCANCom;
                                        }
                                    }
                                }
                                // dCanCargar is replaced by an exact multiple of the chosen level,
                                // so the loaded amount can differ from the need. With a need of
                                // 140 and 120 base units per alm, one alm is chosen and 120 is
                                // loaded.
                                if (dCANAlm != 0) {
                                    dCanCargar = csPatron.getFloat(22) * dCANAlm * csPatron.getFloat(19) * csPatron.getFloat(18) * csPatron.getFloat(16);
                                } else {
                                    if (dCANBas != 0) {
                                        dCanCargar = csPatron.getFloat(20) * dCANBas * csPatron.getFloat(19)
                                                * csPatron.getFloat(18) * csPatron.getFloat(16);
                                    } else {
                                        if (dCANLog != 0) {
                                            dCanCargar = csPatron.getFloat(19) * dCANLog
                                                    * csPatron.getFloat(18) * csPatron.getFloat(16);
                                        } else {
                                            if (dCANCom != 0) {
                                                dCanCargar = csPatron.getFloat(18) * dCANCom * csPatron.getFloat(16);
                                            } else {
                                                if (dCANCsm != 0) {
                                                    dCanCargar = csPatron.getFloat(16) * dCANCsm;
                                                } else {
                                                    // Reached when no level got a whole package. One Com
                                                    // package, or else one Log package, is loaded if the
                                                    // need is at least half a package, truncated. With
                                                    // UndCom 6 and Mult 1 the package is 6 and half is
                                                    // 3: a need of 4 loads 6, and a need of 2 loads
                                                    // nothing.
                                                    if (dCanCargar != 0) {
                                                        if (dPATCom != 0 && csPatron.getFloat(18) != 0 && csPatron.getFloat(18) != 1) {
                                                            dDivi = csPatron.getFloat(18) * csPatron.getFloat(16);
                                                            if (dDivi != 0) {
                                                                if (dCanCargar < 0 && lNeg == false) {
                                                                    lNeg = true;
                                                                    dCanCargar = 0 - dCanCargar;
                                                                }
                                                                if (dCanCargar >= (Trunca(0, dDivi / 2))) {
                                                                    dCANCom = 1;
                                                                    dCanCargar = csPatron.getFloat(18) * dCANCom * csPatron.getFloat(16);
                                                                } else {
                                                                    dCanCargar = 0;
                                                                }
                                                            } else {
                                                                // dCan was zeroed before the split, so this branch
                                                                // leaves nothing to load.
                                                                dCanCargar = dCan;
                                                            }
                                                        } else {
                                                            if (dPATLog != 0 && csPatron.getFloat(19) != 0) {
                                                                dDivi = csPatron.getFloat(19) * csPatron.getFloat(18) * csPatron.getFloat(16);
                                                                if (dDivi != 0) {
                                                                    if (dCanCargar < 0 && lNeg == false) {
                                                                        lNeg = true;
                                                                        dCanCargar = 0 - dCanCargar;
                                                                    }
                                                                    if (dCanCargar >= (Trunca(0, dDivi / 2))) {
                                                                        dCANLog = 1;
                                                                        dCanCargar = csPatron.getFloat(19) * dCANLog
                                                                                * csPatron.getFloat(18) * csPatron.getFloat(16);
                                                                    } else {
                                                                        dCanCargar = 0;
                                                                    }
                                                                } else {
                                                                    dCanCargar = dCan;
                                                                }
                                                            } else {
                                                                // With a Csm pattern and a nonzero multiplier, the
                                                                // need is kept as it is in base units. Otherwise the
                                                                // row is dropped.
                                                                if (dPATCsm != 0 && csPatron.getFloat(16) != 0) {
                                                                    if (dCanCargar < 0 && lNeg == false) {
                                                                        lNeg = true;
                                                                        dCanCargar = 0 - dCanCargar;
                                                                    }
                                                                } else {
                                                                    dCanCargar = 0;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Only rows with a nonzero amount to load are inserted. The row id
                            // comes from gestorPRE.siguienteID().
                            if (dCanCargar != 0) {
                                int id = gestorPRE.siguienteID();
                                String cComm1 = "INSERT INTO Precarga (fiPre_Ind, " +
                                        "fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, " +
                                        "fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, " +
                                        "fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, " +
                                        "fdPreCANCsm, fdPreCan, fdPreTara, " +
                                        "fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, " +
                                        "fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, " +
                                        "fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, " +
                                        "fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, " +
                                        "fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, " +
                                        "fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, " +
                                        "fcPreTipArt, fdPreCanPat, fdPreExiCam) VALUES (";

                                // The values must follow the exact order of the column list in
                                // cComm1. Adding a column means inserting it at the same position
                                // in both strings. The quantity, tara and envase quantities use
                                // piDeciCan decimals; the other values use fixed decimals.
                                String cComm2 = String.format(Locale.getDefault(), cFormatoEntero, id) + "," +
                                        "'" + fcPreArti + cSepComilla +
                                        fiPrePress + "," +
                                        "'" + csPatron.getString(10) + cSepComilla +
                                        FloatToString(csPatron.getFloat(11), 4) + cSeparador +
                                        FloatToString(csPatron.getFloat(12), 4) + cSeparador +
                                        String.format(Locale.getDefault(), cFormatoEntero, iMedida) + cSeparador +
                                        FloatToString(pdTamU, 6) + cSeparador +
                                        FloatToString(pdTamC, 6) + cSeparador +
                                        FloatToString(csPatron.getFloat(16), 2) + cSeparador +
                                        FloatToString(csPatron.getFloat(18), 0) + cSeparador +
                                        FloatToString(csPatron.getFloat(19), 0) + cSeparador +
                                        FloatToString(csPatron.getFloat(20), 0) + cSeparador +
                                        FloatToString(csPatron.getFloat(21), 0) + cSeparador +
                                        FloatToString(csPatron.getFloat(22), 2) + cSeparador +
                                        FloatToString(dUnd, 2) + cSeparador +
                                        FloatToString(dCANAlm, 2) + cSeparador +
                                        FloatToString(dCANBas, 2) + cSeparador +
                                        FloatToString(dCANLog, 2) + cSeparador +
                                        FloatToString(dCANCom, 2) + cSeparador +
                                        FloatToString(dCANCsm, 2) + cSeparador +
                                        FloatToString(dCanCargar, piDeciCan) + cSeparador +
                                        FloatToString(fdPreTara, piDeciCan) + "," +
                                        "'" + cSiEnvase + cSepComilla +
                                        "'" + csPatron.getString(23) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(24)) + cSeparador +
                                        FloatToString(ldzzEnvAlmTar, 2) + ",'" + lczzEnvAlmTav + cSepComilla +
                                        FloatToString(ldzzEnvAlmCan, piDeciCan) + ",'" +
                                        csPatron.getString(25) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(26)) + cSeparador +
                                        FloatToString(ldzzEnvBasTar, 2) + ",'" + lczzEnvBasTav + cSepComilla +
                                        FloatToString(ldzzEnvBasCan, piDeciCan) + ",'" +
                                        csPatron.getString(27) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(28)) + cSeparador +
                                        FloatToString(ldzzEnvLogTar, 2) + ",'" + lczzEnvLogTav + cSepComilla +
                                        FloatToString(ldzzEnvLogCan, piDeciCan) + ",'" +
                                        csPatron.getString(29) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(30)) + cSeparador +
                                        FloatToString(ldzzEnvComTar, 2) + ",'" + lczzEnvComTav + cSepComilla +
                                        FloatToString(ldzzEnvComCan, piDeciCan) + ",'" +
                                        csPatron.getString(31) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(32)) + cSeparador +
                                        FloatToString(ldzzEnvCsmTar, 2) + ",'" + lczzEnvCsmTav + cSepComilla +
                                        FloatToString(ldzzEnvCsmCan, piDeciCan) + ",'" +
                                        csPatron.getString(33) + cSepComilla +
                                        String.format(Locale.getDefault(), cFormatoEntero, csPatron.getInt(34)) + cSeparador +
                                        FloatToString(ldzzEnvPesTar, 2) + ",'" + lczzEnvPesTav + cSepComilla +
                                        FloatToString(ldzzEnvPesCan, piDeciCan) + ",'" +
                                        csPatron.getString(14) + cSepComilla +
                                        FloatToString(dCanPatron, 2) + cSeparador +
                                        FloatToString(dCanExiTer, 2) + ")";


                                String cCommand = cComm1 + cComm2;
                                db.execSQL(cCommand);

                                // The progress counts inserted rows, not pattern rows read.
                                ++iNum;
                                progress = iNum;
                                publishProgress(iNum);
                                // This is set only when at least one row was inserted, and it
                                // decides whether "Precarga generada" is shown.
                                plHecho = true;
                            }
                        }

                    } while (csPatron.moveToNext());
                }
                csPatron.close();
            }

            catch (Exception e) {
                // Any exception ends the loop with code 1. onPostExecute then reports the error
                // and calls CerrarActivity.
                piERROR_CODE = 1;
            }
            // The result is always null, and onPostExecute does not use it.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            final int progress = values[0];

            dialogCC.setProgress(progress);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Integer bytes) {
            String cMensa = "";

            dialogCC.dismiss();
            switch (piERROR_CODE) {
                case 1:
                    cMensa = "Error generando precarga";
                    break;
            }
            // If a failure happens after some inserts, both the notice and the error message are
            // shown.
            if (plHecho) {
                DialogoAviso("", "Precarga generada", "", false);
            }
            if (!cMensa.trim().equals("")) {
                CerrarActivity(cMensa);
            }
        }
    }

    /* Parámetros ProgressDialog generando precarga de datos */
    private class PrssAutoVentas extends  AsyncTask<String, Integer,Integer> {
        int progress = 0;

        public PrssAutoVentas() {
        }

        @Override
        protected  void onPreExecute() {
            plHecho = false;
            // NumeroLin is called before setMax(piMax) reads the bar maximum.
            NumeroLin();
            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            // The dialog cannot be cancelled, so it stays up for the whole generation.
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));

            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();
            // The error code is reset so that a failure from an earlier run is not reported again.
            piERROR_CODE = 0;
        }
    }

}
