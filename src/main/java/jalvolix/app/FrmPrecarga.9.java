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

/**
 * Fragment that builds the Precarga table from Almacen and Articulos and receives submit callbacks
 * from four dialogs.
 */
public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener,
        DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {

    private GestorPrecarga gestorPRE;

    private SQLiteDatabase db;

    ProgressDialog dialogCC;
    private boolean plHecho;
    private int piMax;
    private int piDeciCan;
    private float pdTamU;
    private float pdTamC;

    /**
     * Tara for each envase level. They are only overwritten when a lookup succeeds.
     */
    float ldzzEnvAlmTar = 0;
    float ldzzEnvBasTar = 0;
    float ldzzEnvLogTar = 0;
    float ldzzEnvComTar = 0;
    float ldzzEnvCsmTar = 0;
    float ldzzEnvPesTar = 0;
    /**
     * Envase quantities for each level, read for each row and forced to at least 1.
     */
    float ldzzEnvAlmCan = 0;
    float ldzzEnvBasCan = 0;
    float ldzzEnvLogCan = 0;
    float ldzzEnvComCan = 0;
    float ldzzEnvCsmCan = 0;
    float ldzzEnvPesCan = 0;
    /**
     * Tara values kept as text and written quoted. They start at "0".
     */
    String lczzEnvAlmTav = "0";
    String lczzEnvBasTav = "0";
    String lczzEnvLogTav = "0";
    String lczzEnvComTav = "0";
    String lczzEnvCsmTav = "0";
    String lczzEnvPesTav = "0";

    private General oGeneral;
    private Articulo oArtEnv;

    /**
     * 0 means no error and 1 means precarga generation failed.
     */
    private Integer piERROR_CODE = 0;

    /**
     * Fills Precarga in the background while a horizontal progress dialog counts inserted
     * articles.
     */
    private class PrssAutoCero extends AsyncTask<String, Integer, Integer>
    {
        int progress = 0;

        public PrssAutoCero() {}

        protected void onPreExecute()
        {
            // The flag is cleared so that only rows inserted in this run can lead to the success
            // notice.
            plHecho = false;

            // NumeroArticulos runs before setMax(piMax), which reads piMax as the bar's upper
            // limit.
            NumeroArticulos();

            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be dismissed by the user while rows are being generated.
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();
            // The error code is cleared before background work starts. Only a failure in
            // doInBackground sets it again.
            piERROR_CODE = 0;
        }

        protected Integer doInBackground(String... cTexto)
        {
            String cSep = ",";
            int iMedida;
            int iPress;
            int iNum;
            String cComm1, cComm2, cComm3, cComm4;
            String cQuery, cCommand;
            String cArti, cSiEnvase;

            cSiEnvase = "0";
            iNum = 0;
            // Barremos la DB.
            try
            {

                // Every run rebuilds Precarga from an empty table, so no rows from a previous run
                // are kept alongside the new ones.
                db.execSQL("DELETE FROM Precarga");


                // The cursor reads below go by column position: 0 code, 1 presentation, 2 to 14
                // article data, 15 to 26 envase code and presentation pairs (Alm, Bas, Log, Com,
                // Csm, Pes), 27 to 32 envase quantities. Reordering this select list shifts every
                // index used below.
                cQuery = "SELECT Almacen.fcAlmCod, Almacen.fiAlmPres, Articulos.fcArtGesUnd, Articulos.fdArtPesAp "
                        + ",Articulos.fdArtTol, Articulos.fcArtMed, Articulos.fcArtTipArt, Articulos.fdArtSumTam, "
                        + "Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, "
                        + "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, "
                        + "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, "
                        + "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom, "
                        + "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, "
                        + "Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas" + " , Articulos.fdArtCanELog, "
                        + "Articulos.fdArtCanECom, Articulos.fdArtCanECsm" + " , Articulos.fdArtCanEPes "
                        + "FROM Almacen, Articulos " + "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo "
                        + "AND Almacen.fiAlmPres = Articulos.fiArtPrese " + "AND Almacen.fcAlmDOS = '0' "
                        + "ORDER BY Almacen.fcAlmCod ";


                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {

                        cArti = rdr1.getString(0);
                        iPress = rdr1.getInt(1);

                        // A medida that is not numeric is stored as 6.
                        if (MdShared.isNumerico(rdr1.getString(5), 0))
                            iMedida = Integer.parseInt(rdr1.getString(5).trim());
                        else
                            iMedida = 6;

                        // Tamaño del contenido cuando esta contenido.
                        pdTamU = 0;
                        // Tamaño del contenido.
                        pdTamC = 0;
                        fxTamC(rdr1.getString(6), rdr1.getFloat(7), rdr1.getFloat(8), rdr1.getFloat(9));
                        // Article type "4" is written as "1" in fcPreSiEnv.
                        if (rdr1.getString(6).trim().equals("4"))
                            cSiEnvase = "1";

                        // Envases
                        if (!oGeneral.getEnvases().trim().equals("0")) {
                            // AlmEnv
                            if (!rdr1.getString(15).trim().equals("") && !rdr1.getString(15).trim().equals("-1")) {

                                // Presentation is zero padded to three digits, so 7 becomes "007".
                                // Tara and its text value come from oArtEnv only when leeArtEnv
                                // reports a match.
                                if (leeArtEnv(rdr1.getString(15), String.format(Locale.getDefault(), "%03d", rdr1.getInt(16)))) {
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara();
                                }
                            }
                            // BasEnv
                            if (!rdr1.getString(17).trim().equals("") && !rdr1.getString(17).trim().equals("-1")) {
                                if (leeArtEnv(rdr1.getString(17), String.format(Locale.getDefault(), "%03d", rdr1.getInt(18)))) {
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara();
                                }
                            }

                            // LogEnv
                            if (!rdr1.getString(19).trim().equals("") &&
                                    !rdr1.getString(19).trim().equals("-1")) {
                                if (leeArtEnv(rdr1.getString(19), String.format(Locale.getDefault(), "%03d", rdr1.getInt(20)))) {
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara();
                                }
                            }

                            // ComEnv
                            if (!rdr1.getString(21).trim().equals("") && !rdr1.getString(21).trim().equals("-1")) {
                                if (leeArtEnv(rdr1.getString(21), String.format(Locale.getDefault(), "%03d", rdr1.getInt(22)))) {
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara();
                                }
                            }
                            // CsmEnv
                            if (!rdr1.getString(23).trim().equals("") && !rdr1.getString(23).trim().equals("-1")) {
                                if (leeArtEnv(rdr1.getString(23), String.format(Locale.getDefault(), "%03d", rdr1.getInt(24)))) {
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara();
                                }
                            }
                            // PesEnv
                            if (!rdr1.getString(25).trim().equals("") && !rdr1.getString(25).trim().equals("-1")) {
                                if (leeArtEnv(rdr1.getString(25), String.format(Locale.getDefault(), "%03d", rdr1.getInt(26)))) {
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara();
                                }
                            }
                        }

                        ldzzEnvAlmCan = rdr1.getFloat(27);
                        ldzzEnvBasCan = rdr1.getFloat(28);
                        ldzzEnvLogCan = rdr1.getFloat(29);
                        ldzzEnvComCan = rdr1.getFloat(30);
                        ldzzEnvCsmCan = rdr1.getFloat(31);
                        ldzzEnvPesCan = rdr1.getFloat(32);


                        // A quantity of zero or less becomes 1, so -2 or 0 is stored as 1.
                        if (ldzzEnvAlmCan <= 0.0) ldzzEnvAlmCan = 1;
                        if (ldzzEnvBasCan <= 0.0) ldzzEnvBasCan = 1;
                        if (ldzzEnvLogCan <= 0.0) ldzzEnvLogCan = 1;
                        if (ldzzEnvComCan <= 0.0) ldzzEnvComCan = 1;
                        if (ldzzEnvCsmCan <= 0.0) ldzzEnvCsmCan = 1;
                        if (ldzzEnvPesCan <= 0.0) ldzzEnvPesCan = 1;



                        // Each row takes its id from gestorPRE before its INSERT is built.
                        int id = gestorPRE.siguienteID();

                        // The column order here must match the value order built in cComm2, cComm3
                        // and cComm4. Adding or moving a column means changing both sides
                        // together.
                        cComm1 = "INSERT INTO Precarga (fiPre_Ind, fcPreArti,fiPrePress,fcPreSiUnd,fdPreUndCan,fdPreUndTol,fiPreMedi,fdPreTamU,"
                                + "fdPreTamC,fdPreMulti,fdPreUCom,fdPreULog,fdPreULoB,fdPreCalB,fdPreUAlm,fdPreUnd,fdPreCANAlm,"
                                + "fdPreCANBas,fdPreCANLog,fdPreCANCom,fdPreCANCsm,fdPreCan,fdPreTara,fcPreSiEnv,fcPreEnvAlmCod,"
                                + "fiPreEnvAlmPrs,fdPreEnvAlmTar,fcPreEnvAlmTaV,fdPreEnvAlmCan,fcPreEnvBasCod,fiPreEnvBasPrs,"
                                + "fdPreEnvBasTar,fcPreEnvBasTaV,fdPreEnvBasCan,fcPreEnvLogCod,fiPreEnvLogPrs,fdPreEnvLogTar,"
                                + "fcPreEnvLogTaV,fdPreEnvLogCan,fcPreEnvComCod,fiPreEnvComPrs,fdPreEnvComTar,fcPreEnvComTaV,"
                                + "fdPreEnvComCan,fcPreEnvCsmCod,fiPreEnvCsmPrs,fdPreEnvCsmTar,fcPreEnvCsmTaV,fdPreEnvCsmCan,"
                                + "fcPreEnvPesCod,fiPreEnvPesPrs,fdPreEnvPesTar,fcPreEnvPesTaV,fdPreEnvPesCan,fcPreTipArt,"
                                + "fdPreCanPat,fdPreExiCam ) VALUES (";
                        // Text values are wrapped in single quotes and numbers go through
                        // FloatToString with a fixed number of decimals. Fields from fdPreUnd to
                        // fdPreCANCsm, fdPreCan, fdPreTara, fdPreCanPat and fdPreExiCam always
                        // start at zero.
                        cComm2 = String.format(Locale.getDefault(), "%d", id) + ",'" + cArti + "'," + iPress + ",'" + rdr1.getString(2) + "',"
                                + FloatToString(rdr1.getFloat(3), 4) + cSep + FloatToString(rdr1.getFloat(4), 4) + cSep
                                + String.format(Locale.getDefault(), "%d", iMedida) + cSep
                                // TAMU
                                + FloatToString(pdTamU, 6) + cSep
                                // TAMC
                                + FloatToString(pdTamC, 6) + cSep + FloatToString(rdr1.getFloat(8), 2) + cSep
                                + FloatToString(rdr1.getFloat(10), 0) + cSep + FloatToString(rdr1.getFloat(11), 0)
                                + cSep + FloatToString(rdr1.getFloat(12), 0) + cSep
                                // fdPreCalB
                                + FloatToString(rdr1.getFloat(13), 0) + cSep
                                // fdPreUAlm
                                + FloatToString(rdr1.getFloat(14), 2) + cSep
                                // fdPreUnd
                                + FloatToString(0, 0) + cSep
                                // fdPreCANAlm
                                + FloatToString(0, 2) + cSep
                                // fdPreCANBas
                                + FloatToString(0, 2) + cSep
                                // fdPreCANLog
                                + FloatToString(0, 2) + cSep
                                // fdPreCANCom
                                + FloatToString(0, 2) + cSep;
                        // fdPreCANCsm
                        cComm3 = FloatToString(0, 2) + cSep
                                // fdPreCan
                                + FloatToString(0, piDeciCan) + cSep
                                // fdPreTara
                                + FloatToString(0, piDeciCan) + cSep
                                // fcPreSiEnv fcPreEnvAlmCod fiPreEnvAlmPrs
                                + "'" + cSiEnvase + "'," + "'" + rdr1.getString(15) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(16)) + cSep
                                // fdPreEnvAlmTar fcPreEnvAlmTaV fdPreEnvAlmCan
                                + FloatToString(ldzzEnvAlmTar, 2) + ",'" + lczzEnvAlmTav + "',"
                                + FloatToString(ldzzEnvAlmCan, piDeciCan) + ",'"
                                // fcPreEnvBasCod fiPreEnvBasPrs
                                + rdr1.getString(17) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(18)) + cSep
                                // fdPreEnvBasTar fcPreEnvBasTaV fdPreEnvBasCan
                                + FloatToString(ldzzEnvBasTar, 2) + ",'" + lczzEnvBasTav + "',"
                                + FloatToString(ldzzEnvBasCan, piDeciCan) + ",'";

                        // fcPreEnvLogCod fiPreEnvLogPrs
                        cComm4 = rdr1.getString(19) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(20)) + cSep
                                // fdPreEnvLogTar fcPreEnvLogTaV
                                + FloatToString(ldzzEnvLogTar, 2) + ",'" + lczzEnvLogTav + "',"
                                // fdPreEnvLogCan fcPreEnvComCod fiPreEnvComPrs
                                + FloatToString(ldzzEnvLogCan, piDeciCan) + ",'" + rdr1.getString(21) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(22)) + cSep
                                // fdPreEnvComTar fcPreEnvComTaV
                                + FloatToString(ldzzEnvComTar, 2) + ",'" + lczzEnvComTav + "',"
                                // fdPreEnvComCan fcPreEnvCsmCod fiPreEnvCsmPrs
                                + FloatToString(ldzzEnvComCan, piDeciCan) + ",'" + rdr1.getString(23) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(24)) + cSep
                                // fdPreEnvCsmTar fcPreEnvCsmTaV
                                + FloatToString(ldzzEnvCsmTar, 2) + ",'" + lczzEnvCsmTav + "',"
                                // fdPreEnvCsmCan fcPreEnvPesCod fiPreEnvPesPrs
                                + FloatToString(ldzzEnvCsmCan, piDeciCan) + ",'" + rdr1.getString(25) + "',"
                                + String.format(Locale.getDefault(), "%d", rdr1.getInt(26)) + cSep
                                // fdPreEnvPesTar fcPreEnvPesTaV
                                + FloatToString(ldzzEnvPesTar, 2) + ",'" + lczzEnvPesTav + "',"
                                // fdPreEnvPesCan fcPreTipArt fdPreCanPat fdPreExiCam
                                + FloatToString(ldzzEnvPesCan, piDeciCan) + ",'" + rdr1.getString(6) + "',"
                                + FloatToString(0, 2) + cSep + FloatToString(0, 2) + ")";

                        // The four parts are joined into one INSERT statement for each article.
                        cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                        db.execSQL(cCommand);


                        iNum = iNum + 1;

                        progress = iNum;
                        // The count goes to onProgressUpdate, which moves the bar toward piMax.
                        publishProgress(iNum);

                        // This is set only after at least one INSERT has gone through. With no
                        // matching articles it stays false.
                        plHecho = true;
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

            }
            catch (Exception err)
            {
                // Any exception on the way sets code 1. Rows inserted before the failure stay in
                // the table.
                piERROR_CODE = 1;
            }
            // The result value is not used. The outcome reaches onPostExecute through piERROR_CODE
            // and plHecho.
            return null;
        }

        /**
         * Runs on the UI thread with the count passed to publishProgress.
         */
        protected void onProgressUpdate(Integer... values)
        {
            dialogCC.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread. If some rows were inserted before an error, both the success
         * notice and CerrarActivity run.
         */
        protected void onPostExecute(Integer result)
        {
            String cMensa = "";

            dialogCC.dismiss();

            switch (piERROR_CODE)
            {
                case 1:
                    cMensa = "Error generando precarga";
                    break;
                default:
                    break;
            }

            // With no rows and no error, no message is shown at all.
            if (plHecho)
            {
                DialogoAviso("","Precarga generada","",false);
            }

            if (!cMensa.trim().equals("")) {
                CerrarActivity(cMensa);
            }
        }
    }

    /**
     * Its doInBackground does nothing. It does not reset plHecho or piERROR_CODE, so it reports
     * whatever values those fields already hold.
     */
    private class PrssAutoVentas extends AsyncTask<String, Integer, Integer>
    {
        // No background work of its own.
        protected Integer doInBackground(String... cTexto)
        {
            return null;
        }

        protected void onProgressUpdate(Integer... values)
        {
            dialogCC.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Integer result)
        {
            String cMensa = "";

            dialogCC.dismiss();

            switch (piERROR_CODE)
            {
                case 1:
                    cMensa = "Error generando precarga";
                    break;
                default:
                    break;
            }

            if (plHecho)
            {
                DialogoAviso("","Precarga generada","",false);
            }

            if (!cMensa.trim().equals("")) {
                CerrarActivity(cMensa);
            }
        }
    }

    // Hago el interfaz con la actividad
    public interface PintarListener {
        void PintamosLinea(int lin, SQLiteDatabase db);

        void MoveraSRCD();
    }

}
