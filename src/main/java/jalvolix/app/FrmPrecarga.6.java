package jalvolix.app;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorTrasCAB;
import jalvolix.bbdd.GestorTrasLIN;
import jalvolix.beans.Agente;
import jalvolix.beans.Combo;
import jalvolix.beans.General;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoClaveActi;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.PrecaDialogFragment;

//.......................................................................................

public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener,DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {

    private SQLiteDatabase db;
    DialogoClaveActi cdd;
    ProgressDialog dialogCC;

    public DialogoClaveActi.ClaveListener myListener;

    private General oGeneral;
    private Agente oAgente;
    private Combo oCombo;

    private GestorTrasCAB gestorTRASCAB;
    private GestorTrasLIN gestorTRASLIN;
    private GestorAuditoria gestorAUDI;
    private GestorAlmacen gestorALMA;

    /**
     * 0 means the run finished, 1 means doInBackground threw.
     */
    private Integer piERROR_CODE = 0;       // Codigo de error del proceso
    private int piAlmaActu;
    private int piParAlmacen;               // Almacen por defecto
    private int piDeciCan;

    private String pcPreparaLin;

    /**
     * True once the current run has written at least one line.
     */
    private boolean plHecho;
    private Button btnOkDialogo;

    private Dialog customDialog = null;
    /**
     * Maximum of the progress bar, recalculated before each run.
     */
    private int piMax;

//.......................................................................................

    public void DialogoActu(String cTitu, String cMensaje){

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so only its buttons close it.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_actupre);
        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        final Spinner spAlma=customDialog.findViewById(R.id.spAlma);

        int iPos = 0;
        int iPosSpinner=0;

        try {
            //carga datos para el spinner alamcen actualizacion
            ArrayList<Combo> arrAlma = new ArrayList<>();
            String cQuery = "SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre FROM NOMALMACENES ORDER BY NOMALMACENES.fiNalAlmacen";
            Cursor rdr1 = db.rawQuery(cQuery,null );
            if(rdr1.moveToFirst()){
                do {
                    // The default warehouse piParAlmacen is preselected by its position in the
                    // list. If it is not listed, the first entry stays selected.
                    if (piParAlmacen==rdr1.getInt(0)) iPosSpinner=iPos;
                    // Codes are padded to three digits, for example 7 becomes "007", and are
                    // turned back into a number when a button is pressed.
                    String cCod=String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    arrAlma.add(oCombo = new Combo(cCod,rdr1.getString(1)));
                    iPos++;
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new  ComboAdapter(getActivity(), arrAlma);
            spAlma.setAdapter(adap);
            spAlma.setSelection(iPosSpinner);

        } catch (Exception e) {
        }

        btnOkDialogo = customDialog.findViewById(R.id.btnGenera);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                oCombo =(Combo) spAlma.getSelectedItem();
                piAlmaActu=StringToInteger(oCombo.getCod());
                // The dialog is closed and the field cleared before validating, so the warnings
                // below appear on their own.
                customDialog.dismiss(); customDialog = null;

                // A warehouse code of 0 is rejected before anything is written.
                if (piAlmaActu==0) {
                    DialogoAviso("","Almacen erróneo","",false);
                }
                else {
                    // Vacia ignores rows with zero quantity, so a precarga holding only such rows
                    // counts as empty.
                    if (!Vacia()) {
                        new PrssActu().execute();
                    } else {
                        DialogoAviso("", "Precarga Vacia", "", false);
                    }
                }
            }
        });

        Button btnCance = customDialog.findViewById(R.id.btncancelar);
        btnCance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss(); customDialog = null;
            }
        });

        // This button does the same as btnGenera: it reads the chosen warehouse and starts the
        // same update.
        Button btnGenArt = customDialog.findViewById(R.id.btnaceptar);
        btnGenArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oCombo =(Combo) spAlma.getSelectedItem();
                piAlmaActu=StringToInteger(oCombo.getCod());
                customDialog.dismiss(); customDialog = null;

                if (piAlmaActu==0) {
                    DialogoAviso("","Almacen erróneo","",false);
                }
                else {
                    if (!Vacia()) {
                        new FrmPrecarga.PrssActu().execute();
                    } else {
                        DialogoAviso("", "Precarga Vacia", "", false);
                    }
                }
            }
        });

        customDialog.show();

    }

//.......................................................................................

    //Calcula el numero de lineas de la precarga
    private void NumeroLinPre() {

        // This counts every Precarga row, including zero-quantity rows that PrssActu does not
        // copy. An empty table leaves 0.
        piMax=0;
        String cQuery = "SELECT fcPreTipArt FROM Precarga";
        Cursor rdr2 = db.rawQuery(cQuery, null);
        if (rdr2.moveToFirst()) {
            piMax++;
        }
        while (rdr2.moveToNext()) {
            piMax++;
        }
        rdr2.close();
    }

    //.........................................................................................
    // Extrae hora actual

    public static String getHoraActual(){
        // This gives 24-hour time as HH:mm:ss, for example "14:05:09". The code builds a new
        // formatter on every call.
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(ahora);
    }

    //......................................................................................

    //devuelve true si precarga vacia
    private boolean Vacia() {
        boolean lRes=true;
        String cQuery = "SELECT * FROM Precarga WHERE fdPreCan <> 0";
        Cursor rdr= db.rawQuery(cQuery,null );
        // Any row with a non-zero quantity makes the result false. An empty table keeps it true.
        if(rdr.moveToFirst()){
            do {
                lRes=false;
            } while(rdr.moveToNext());
        }
        rdr.close();
        return lRes;
    }

    //....................................................................................
    private void TestClave() {

        // The key dialog reports its result through myListener. The transparent background leaves
        // only the dialog's own layout visible.
        cdd = new DialogoClaveActi(getActivity(), myListener);
        cdd.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        cdd.show();

    }

//....................................................................................
    private void LanzarEnvio(){
        // This opens the FrmCommPre screen as a new activity.
        Intent i = new Intent(getContext(), FrmCommPre.class);
        startActivity(i);
    }

//  *************************************************************************************
//          PROCESS de generacion lineas de preparacion por actualizacion
//  *************************************************************************************

    private class PrssActu extends AsyncTask<String, Integer, Integer> {
        public PrssActu() {
        }

        @Override
        protected void onPreExecute() {

            // Both flags are reset on the UI thread before the background work, so a previous
            // run's result cannot leak into this one.
            plHecho = false;
            NumeroLinPre();

            //inicializar progress bar
            dialogCC.setMessage("Actualizando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            // The bar maximum comes from NumeroLinPre, run just above.
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE = 0;           // inicialmente Codigo Ok....
        }

        @Override
        protected Integer doInBackground(String... cTexto) {

            try {

                // This one number is the header's fiTrasNum, every line's fiTralNum and the audit
                // reference.
                int iRecarga=gestorTRASCAB.siguienteID();

                // This gives day/month/four-digit-year text, stored as fcTrasFecha.
                SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));
                Date fecha = new Date();
                String cfecha=formateador.format(fecha);

                //Cabecera Traspaso
                String cQuery = "INSERT INTO TrasCab(fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) " +
                        "VALUES ("+
                        String.format(Locale.getDefault(),"%d",iRecarga)+",'"+
                        cfecha+"',"+
                        String.format(Locale.getDefault(),"%d",piAlmaActu)+","+
                        String.format(Locale.getDefault(),"%d",oGeneral.getAge())+",'"+
                        getHoraActual()+"')";
                // The header is inserted before any line is read, so it exists even when no line
                // ends up written.
                db.execSQL(cQuery);

                // Only rows with a quantity are copied, in fiPre_Ind order, so line numbers follow
                // the precarga order.
                String cQuery1 = "SELECT * FROM Precarga WHERE fdPreCan <> 0 ORDER BY fiPre_Ind";
                Cursor rdr= db.rawQuery(cQuery1,null );
                if(rdr.moveToFirst()){
                    do {
                        String cComm1="INSERT INTO TrasLin(fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress," +
                                " fcTralSiUnd, fdTralUndCan, fdTralUndTol, fiTralMedi, fdTralTamU, fdTralTamC, fdTralMulti," +
                                " fdTralUCom, fdTralULog, fdTralULoB, fdTralCalB, fdTralUAlm, fdTralUnd, fdTralCANAlm, fdTralCANBas," +
                                "\tfdTralCANLog, fdTralCANCom, fdTralCANCsm, fdTralCan, fdTralTara, fcTralSiEnv, fcTralEnvAlmCod, fiTralEnvAlmPrs," +
                                " fdTralEnvAlmTar, fcTralEnvAlmTaV, fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralEnvBasTar," +
                                " fcTralEnvBasTaV, fdTralEnvBasCan, fcTralEnvLogCod, fiTralEnvLogPrs, fdTralEnvLogTar, fcTralEnvLogTaV," +
                                " fdTralEnvLogCan, fcTralEnvComCod, fiTralEnvComPrs, fdTralEnvComTar, fcTralEnvComTaV, fdTralEnvComCan," +
                                " fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralEnvCsmTar, fcTralEnvCsmTaV, fdTralEnvCsmCan, fcTralEnvPesCod," +
                                " fiTralEnvPesPrs, fdTralEnvPesTar, fcTralEnvPesTaV, fdTralEnvPesCan, fcTralTipArt, fcTralPreparada ) " +
                                "VALUES (";
                        String cComm2;
                        String cComm3;
                        String cComm4;
                        //Siguiente linea libre
                        boolean lOK = true;
                        // LineaNEXT is asked again for every row, so numbers keep growing within
                        // one run. Above 999 the row is skipped with a warning but the loop goes
                        // on, so every written line number fits the three-digit %03d form.
                        int iLineaLibre=gestorTRASLIN.LineaNEXT(iRecarga);

                        if (iLineaLibre > 999) {
                            Aviso("","Máximo numero de lineas ya grabadas");
                            lOK=false;
                        }

                        if (lOK) {
                            // Every value is read by position from SELECT * on Precarga, so
                            // adding, removing or reordering a Precarga column shifts every index
                            // below. Column 0 is never copied.
                            cComm2 = String.format(Locale.getDefault(), "%d", gestorTRASLIN.siguienteID()) + "," +
                                    String.format(Locale.getDefault(), "%d", iRecarga) + "," +
                                    String.format(Locale.getDefault(), "%03d", iLineaLibre) + ",'" +
                                    rdr.getString(1) + "'," +
                                    rdr.getInt(2) + ",'" +
                                    rdr.getString(3) + "'," +
                                    FloatToString(rdr.getFloat(4), 4) + "," +
                                    FloatToString(rdr.getFloat(5), 4) + "," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(6)) + "," +
                                    FloatToString(rdr.getFloat(7), 6) + "," +
                                    FloatToString(rdr.getFloat(8), 6) + "," +
                                    FloatToString(rdr.getFloat(9), 2) + "," +
                                    FloatToString(rdr.getFloat(10), 0) + "," +
                                    FloatToString(rdr.getFloat(11), 0) + "," +
                                    FloatToString(rdr.getFloat(12), 0) + "," +
                                    FloatToString(rdr.getFloat(13), 0) + "," +
                                    FloatToString(rdr.getFloat(14), 2) + "," +
                                    FloatToString(rdr.getFloat(15), 0) + ",";

                            cComm3 = FloatToString(rdr.getFloat(16), 2) + "," +
                                    FloatToString(rdr.getFloat(17), 2) + "," +
                                    FloatToString(rdr.getFloat(18), 2) + "," +
                                    FloatToString(rdr.getFloat(19), 2) + "," +
                                    FloatToString(rdr.getFloat(20), 2) + "," +
                                    FloatToString(rdr.getFloat(21), piDeciCan) + "," +
                                    FloatToString(rdr.getFloat(22), piDeciCan) + ",'" +
                                    rdr.getString(23) + "','" +
                                    rdr.getString(24) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(25)) + "," +
                                    FloatToString(rdr.getFloat(26), 2) + ",'" +
                                    rdr.getString(27) + "'," +
                                    FloatToString(rdr.getFloat(28), piDeciCan) + ",'" +
                                    rdr.getString(29) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(30)) + "," +
                                    FloatToString(rdr.getFloat(31), 2) + ",'" +
                                    rdr.getString(32) + "'," +
                                    FloatToString(rdr.getFloat(33), piDeciCan) + ",'";

                            cComm4 = rdr.getString(34) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(35)) + "," +
                                    FloatToString(rdr.getFloat(36), 2) + ",'" +
                                    rdr.getString(37) + "'," +
                                    FloatToString(rdr.getFloat(38), piDeciCan) + ",'" +
                                    rdr.getString(39) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(40)) + "," +
                                    FloatToString(rdr.getFloat(41), 2) + ",'" +
                                    rdr.getString(42) + "'," +
                                    FloatToString(rdr.getFloat(43), piDeciCan) + ",'" +
                                    rdr.getString(44) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(45)) + "," +
                                    FloatToString(rdr.getFloat(46), 2) + ",'" +
                                    rdr.getString(47) + "'," +
                                    FloatToString(rdr.getFloat(48), piDeciCan) + ",'" +
                                    rdr.getString(49) + "'," +
                                    String.format(Locale.getDefault(), "%d", rdr.getInt(50)) + "," +
                                    FloatToString(rdr.getFloat(51), 2) + ",'" +
                                    rdr.getString(52) + "'," +
                                    FloatToString(rdr.getFloat(53), piDeciCan) + ",'" +
                                    rdr.getString(54) + "','" +
                                    pcPreparaLin + "' )";

                            // The three parts must stay in the same order as the column list in
                            // cComm1. Every line gets pcPreparaLin as fcTralPreparada.
                            String cCommand = cComm1 + cComm2 + cComm3 + cComm4;
                            db.execSQL(cCommand);

                            //actualiza almacen
                            gestorALMA.ActuAlmacen(rdr.getString(1), rdr.getInt(2), "0", 0.0F, 0.0F, "R", rdr.getFloat(21), rdr.getFloat(15), "V", "R", piDeciCan);

                            // This is set only after a line is inserted and its warehouse is
                            // updated. It stays false when every row was skipped for the line
                            // limit.
                            plHecho = true;

                        }
                    } while(rdr.moveToNext());
                }
                rdr.close();

                // The audit record (code 990) is written only when at least one line was inserted.
                if (plHecho) {
                    gestorAUDI.Graba(990, "", 0, iRecarga, 0, "", "", 0, 0, 0.0F, oAgente.getCodigo(), 0.0F, "Recarga " + String.format(Locale.getDefault(), "%d", iRecarga));
                }

            } catch (Exception e) {
                // Any exception ends the loop, and the code 1 makes onPostExecute report the
                // failure and close the screen.
                piERROR_CODE = 1;
            }
            // The result is always null. The outcome reaches onPostExecute only through
            // piERROR_CODE and plHecho.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            int progress = values[0];
            dialogCC.setProgress(progress);

            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Integer bytes) {

            String cMensa = "";
            // The progress dialog is closed before any message is shown.
            dialogCC.dismiss();

            switch (piERROR_CODE) {
                case 1:         //fin por error
                    cMensa = "Error generando precarga";
                    break;
            }
            // Precarga is cleared whenever at least one line was written, even if an exception
            // stopped the loop later. Rows with zero quantity, which were never copied, are
            // removed as well.
            if (plHecho) {
                db.execSQL("DELETE FROM Precarga");
                DialogoAviso("","Recarga actualizada","", false);

            }
            // Only an error message closes the activity. A successful run just shows the notice.
            if (!cMensa.trim().equals("")) {
                CerrarActivity(cMensa);
            }
        }

    }

//  ****************************************************************************************
//          AUTOGENERA PRECARGA
//  ****************************************************************************************

    private class PrssAutoPatron extends AsyncTask<String, Integer, Integer> {
        int progress = 0;
        public PrssAutoPatron() {
        }

        @Override
        protected void onPreExecute() {

            plHecho = false;
            // The bar maximum comes from NumeroLinPat, the same way PrssActu uses NumeroLinPre.
            NumeroLinPat();

            //inicializar progress bar
            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE = 0;           // inicialmente Codigo Ok....
        }

        @Override
        protected Integer doInBackground(String... PRUEBAS) {
            return null;
        }
    }
}
