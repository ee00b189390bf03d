/*
 * Builds and edits a temporary list of returnable containers (TmpEnvase) for one document, opened
 * from another screen with the document keys in the Intent extras. onCreate opens the database,
 * creates the table managers and loads the general settings and agent. It then runs two passes
 * over TmpEnvase: fxOrdena/fxOrdenaRC add up delivered containers from the lines, and
 * fxOrdenaT/fxOrdenaTRC share out the difference and value each row. Listado then fills the
 * ListView. Tapping a row opens DialogoEnvase, whose listener calls FinDialogEnvases to write the
 * edited figures back and reload the list. The passes share the db handle, cQuery, oTmpEnv and
 * piEnvNum, so calls must stay in this order.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.LinTmpEnvAdapter;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpEnv;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpEnvase;
import jalvolix.uti.DialogoEnvase;

/**
 * Activity behind the container screen; it reuses the order-lines layout, changes the title button
 * text and hides the plus and info buttons.
 */
public class FrmEnvases extends Activity {


    /**
     * Writable handle from myBDAdapter, opened in AbrirBD; every manager and every raw query in
     * this class goes through it.
     */
    private SQLiteDatabase db;
    /**
     * Document keys copied from the Intent extras in onCreate; being static, they are overwritten
     * each time a new instance is created.
     */
    private static String pcShPedido, pcShSerie;
    private static String pcShEmisor, pcAccion;
    private static int piShCentro, piShEjer;
    private static float pdShNumero;
    /**
     * piShTarifa picks which of the six article tariffs prices new rows in fxOrdena; piShRecarga
     * is the TrasLin number read by fxOrdenaRC.
     */
    private static int piShTarifa;
    private static int piShRecarga;
    private Button btnTitu, btninfo, btnSalir, btnPlus;
    private GestorBD myBDAdapter;
    private Cursor crLin;
    /**
     * Rows of TmpEnvase as last loaded by Listado; the click handler indexes it by list position,
     * so it must match the adapter's content.
     */
    private ArrayList<TmpEnvase> Lista_pedenv = new ArrayList<TmpEnvase>();
    private ListView lvEnv;

    private Agente oAgente;
    /**
     * Current container row, shared: the click handler sets it for DialogoEnvase, and the passes
     * and FinDialogEnvases overwrite it as scratch.
     */
    private TmpEnvase oTmpEnv;
    private Articulo oArticulo;
    private General oGeneral;

    /**
     * piEnvNum is the output of fxEnvaPeso, read right after the call; the three decimal counts
     * come from CargaGenerales, and piCliGesEnvases is a per-client override of how the container
     * difference is shared out.
     */
    private int piEnvNum, piDeciCan, piDeciLin, piDeciPre, piCliGesEnvases;
    /**
     * Scratch SQL text reused by every method; each one rebuilds it before use.
     */
    private String cQuery;

    private GestorArt gestorART;
    private GestorTmpEnv gestorTMPENV;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;

    /**
     * Set at the end of onCreate and passed to each new dialog; since taps only arrive after
     * onCreate returns, it is in place before DialogoEnvase runs.
     */
    public DialogoEnvase.setOnSubmitListener myListener;
    /**
     * Dialog currently shown; FinDialogEnvases dismisses it, so it must have been created by
     * DialogoEnvase first.
     */
    DialogoEnvase Env;

    /**
     * Reads the extras, wires the views, opens the database and, when the general settings load,
     * rebuilds the container table for the document type before showing it.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.pantalla_lineaspedido );
        setTitle ( "Gestión de envases" );

        // All extras are read without null checks, so the caller must supply every key.
        Bundle bundle = this.getIntent ().getExtras ();

        pcShPedido = bundle.getString ( "Pedido" );
        piShEjer = bundle.getInt ( "Ejercicio" );
        pcShSerie = bundle.getString ( "Serie" );
        piShCentro = bundle.getInt ( "Centro" );
        pcShEmisor = bundle.getString ( "Terminal" );
        pdShNumero = bundle.getFloat ( "Numero" );
        piShTarifa = bundle.getInt ( "Tarifa" );
        pcAccion = bundle.getString ( "Accion" );
        piShRecarga = bundle.getInt ( "Recarga" );
        // Nonzero ParCliEnvases replaces the general container setting in the second pass.
        piCliGesEnvases = bundle.getInt ( "ParCliEnvases" );

        lvEnv = (ListView) findViewById ( R.id.lvlineasPed );


        btnTitu = (Button) findViewById ( R.id.btDocActual );
        btnTitu.setText ( "Lineas envase" );

        btnPlus = (Button) findViewById ( R.id.btnPlus );
        btnPlus.setVisibility ( View.GONE );

        btninfo = (Button) findViewById ( R.id.btninfo );
        btninfo.setVisibility ( View.GONE );

        btnSalir = (Button) findViewById ( R.id.btnSalir );
        btnSalir.setOnClickListener ( new Button.OnClickListener () {
            public void onClick ( View view ) {
                finish ();
            }
        } );

        // A tap selects the row at that position of Lista_pedenv and opens the edit dialog for it.
        lvEnv.setOnItemClickListener ( new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick ( AdapterView<?> parent, View view, int position, long id ) {

                // Any exception while building or showing the dialog, such as a row or agent that
                // was not found, is reported as a long toast instead of ending the activity.
                try {
                    // Recupera la linea pulsada
                    oTmpEnv = Lista_pedenv.get ( position );
                    DialogoEnvase ();

                } catch (Exception e) {
                    Toast.makeText ( view.getContext (), e.getMessage (), Toast.LENGTH_LONG ).show ();
                }
            }
        } );

        // Aviso only shows a dialog and returns, so finish runs immediately after it.
        if (!AbrirBD ()) {
            Aviso ( "No existe Base de Datos", "" );
            finish ();
        } else {
            CargaGestores ();
            // The general settings must load before any pass, because the passes read oGeneral and
            // the decimal counts it sets.
            if (CargaGenerales ()) {
                CargaAgente ();

                // "Venta" builds from the order lines in PedidosLin; any other action builds from
                // the reload lines of TrasLin number piShRecarga. Both pairs reset and then share
                // out, so the first call of each pair must run before the second.
                if(pcAccion.trim().equals ( "Venta" )){
                    fxOrdena ();
                    fxOrdenaT ();
                }else{
                    fxOrdenaRC ();
                    fxOrdenaTRC ();
                }

                // Shows the result of the two passes.
                Listado ();
            } else {
                Aviso ( "Error cargando general", "" );
                finish ();
            }
        }

        //Metodo implementa interface para enviar información entre clases
        myListener = new DialogoEnvase.setOnSubmitListener () {
            //Toda la logica de la ventana de dialogo
            @Override
            public void finDialogo( String cRes, String cArti, int iPres, float dResEnt, float dResRec,
                                     float dResDep, float dResVen, float dResPre, float dResFia ) {
                // Hands every field of the dialog result to FinDialogEnvases, which applies it and
                // closes the dialog.
                FinDialogEnvases ( cRes, cArti, iPres, dResEnt, dResRec, dResDep, dResVen, dResPre, dResFia );
            }
        };

    }

    /**
     * Closes the open helper so the database opened in AbrirBD is released with the activity.
     */
    @Override
    protected void onDestroy () {
        if (myBDAdapter != null) {
            myBDAdapter.close ();
        }
        super.onDestroy ();
    }

    /**
     * Applies the figures from the edit dialog to the matching row and redraws the list; unlike
     * the automatic passes it does not share out any difference between delivered and returned.
     */
    private void FinDialogEnvases ( String cRes, String cArti, int iPres, float dResEnt, float dResRec,
                                    float dResDep, float dResVen, float dResPre, float dResFia ) {

        float dImp;

        // Any result other than "Aceptar" changes nothing; the dialog is still dismissed at the
        // end.
        if (cRes.equals ( "Cancelar" )) {
            // Fin de función
        } else {
            if (cRes.equals ( "Aceptar" )) {
                // The row is looked up again by code and presentation; if it is no longer there,
                // nothing is written.
                oTmpEnv = gestorTMPENV.lee ( cArti, iPres );
                if (oTmpEnv != null) {              //Si lo encuentra actualiza el envase
                    // Amount is deposit times bond plus sold times price, rounded to piDeciLin;
                    // for example 2 × 1.5 + 3 × 0.8 = 5.4.
                    dImp = MdShared.Redondea ( dResDep * dResFia + dResVen * dResPre, piDeciLin );

                    try {
                        // Quantities are written with piDeciCan decimals and prices with piDeciPre
                        // decimals; the presentation is zero-padded to three digits to match how
                        // rows are keyed.
                        cQuery = "UPDATE TmpEnvase SET " +
                                "  fdEnvEnt = " + MdShared.FloatToString ( dResEnt, piDeciCan ) +
                                ", fdEnvCamb = " + MdShared.FloatToString ( dResRec, piDeciCan ) +
                                ", fdEnvDepo = " + MdShared.FloatToString ( dResDep, piDeciCan ) +
                                ", fdEnvVenta = " + MdShared.FloatToString ( dResVen, piDeciCan ) +
                                ", fdEnvImpo = " + MdShared.FloatToString ( dImp, piDeciLin ) +
                                ", fdEnvPreci = " + MdShared.FloatToString ( dResPre, piDeciPre ) +
                                ", fdEnvFianza = " + MdShared.FloatToString ( dResFia, piDeciPre ) +
                                "  WHERE TmpEnvase.fcEnvCod  = ? " +
                                "AND TmpEnvase.fiEnvPres = " + String.format ( Locale.getDefault (), "%03d", iPres );
                        // The container code is bound as a parameter; the numbers are already in
                        // the SQL text.
                        db.execSQL ( cQuery, new Object[] { cArti } );
                        Listado ();

                    } catch (Exception e) {
                        Aviso ( "ERROR (fxOrdena(1))", e.getMessage () );
                    }
                }
            }
        }
        // Reached on every path, so the dialog always closes whatever the outcome.
        Env.dismiss ();
    }

    /**
     * Creates a fresh dialog for the row in oTmpEnv, loads its public fields and shows it; the
     * fields must be set before show so the dialog has them when it draws.
     */
    private void DialogoEnvase () {
        Env = new DialogoEnvase ( FrmEnvases.this, myListener );
        // Touching outside does not close the dialog, so it ends only through its own buttons and
        // the listener.
        Env.setCanceledOnTouchOutside ( false );
        Env.getWindow ().setBackgroundDrawable ( new ColorDrawable ( Color.TRANSPARENT ) );

        // Code and presentation are handed over so they come back in the listener and
        // FinDialogEnvases can find the row again.
        Env.pcArti = oTmpEnv.getcCod ();
        Env.piPres = oTmpEnv.getiPres ();
        Env.pcDes = oTmpEnv.getcDes ();

        Env.pdCanEnt = oTmpEnv.getdCanEnt ();
        Env.pdCanDep = oTmpEnv.getdCanDepo ();
        Env.pdCanVen = oTmpEnv.getdCanVenta ();
        Env.pdCanRec = oTmpEnv.getdCanCamb ();
        Env.pdPreVen = oTmpEnv.getdPrecio ();
        Env.pdPreFia = oTmpEnv.getdFianza ();
        // Needs oAgente from CargaAgente; the decimal counts let the dialog format quantities and
        // prices.
        Env.pcGesCAM = oAgente.getCAM ();
        Env.pcSwDepo = oTmpEnv.getcSwDep ();
        Env.piDeciCan = piDeciCan;
        Env.piDeciPre = piDeciPre;

        Env.show ();
    }

    /**
     * Rebuilds delivered quantities from the order lines: for each line it tries six container
     * slots, adds a row for any container not yet in TmpEnvase, converts the line quantity to a
     * container count and passes it to ActuEntradas.
     */
    private void fxOrdena () {
        String cxCod;
        int ixPres, ixEvd;
        float dCanEnv;
        float dxCan = 0, dxCanUni = 0, ldT = 0;
        int liCanEnv = 0;
        Cursor rdr2 = null;

        //Resetea todas las entregas de todos los envases de la tabla temporal
        try {
            dxCan = 0;
            // Every row's delivered count is zeroed first, so the totals added below are rebuilt
            // from the lines and do not stack on an earlier run.
            cQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString ( dxCan, 0 ) + " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL ( cQuery );
        } catch (Exception e) {
            Aviso ( "ERROR (fxOrdena(1))", e.getMessage () );
        }


        try {
            // Column positions follow this SELECT list exactly and the switch below reads them by
            // index, so adding or moving a column here changes what each case reads.
            cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, " +
                    "fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, " +
                    "fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, " +
                    "fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, " +
                    "fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, " +
                    "fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, " +
                    "fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " +
                    "fcEnvComCod, fiEnvComPrs, fdEnvComCan, " +
                    "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, " +
                    "fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar " +
                    "FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fiEje = " + String.format ( Locale.getDefault (), "%04d", piShEjer ) + " " +
                    "AND PedidosLin.fcSer = ? " +
                    "AND PedidosLin.fiCen = " + String.format ( Locale.getDefault (), "%d", piShCentro ) + " " +
                    "AND PedidosLin.fiTer = " + String.format ( Locale.getDefault (), "%02d", Integer.parseInt ( pcShEmisor ) ) + " " +
                    "AND PedidosLin.fdNum = " + String.format ( Locale.getDefault (), "%f", pdShNumero ).replace ( ",", "." ) + " " +
                    "AND PedidosLin.fcTeleventa = '0' " +
                    "ORDER BY fiLinea, fiSublinea ";
            // Order and series are bound as parameters; the terminal must parse as an integer,
            // otherwise the exception ends the pass with the fxOrdena(2) message.
            rdr2 = db.rawQuery ( cQuery, new String[] { String.valueOf ( pcShPedido ), String.valueOf ( pcShSerie ) } );

            // An empty result leaves every delivered count at zero.
            if (rdr2.moveToFirst ()) {
                do {

                    // Only lines whose fcTeleventa is "0" are processed.
                    if (rdr2.getString ( 0 ).trim ().equals ( "0" )) { //Solo ventas
                        //Bucle recorre los prdos, reco, pesables y aplica formula para calcular las entregas
                        for (ixEvd = 1; ixEvd < 7; ixEvd++) {
                            cxCod = "";
                            ixPres = 0;
                            // Each slot picks a container code, its presentation, the line
                            // quantity and the quantity per container; slots 1 to 4 use the
                            // fdCANAlm, fdCANBas, fdCANLog and fdCANCom quantities, slot 5 the
                            // consumer quantity and slot 6 the line's fdCan.
                            switch (ixEvd) {
                                case 1:
                                    cxCod = rdr2.getString ( 25 );
                                    ixPres = rdr2.getInt ( 26 );
                                    dxCan = rdr2.getFloat ( 15 );
                                    dxCanUni = rdr2.getFloat ( 27 );
                                    break;
                                case 2:
                                    cxCod = rdr2.getString ( 28 );
                                    ixPres = rdr2.getInt ( 29 );
                                    dxCan = rdr2.getFloat ( 30 );
                                    dxCanUni = rdr2.getFloat ( 31 );
                                    break;
                                case 3:
                                    cxCod = rdr2.getString ( 32 );
                                    ixPres = rdr2.getInt ( 33 );
                                    dxCan = rdr2.getFloat ( 18 );
                                    dxCanUni = rdr2.getFloat ( 34 );
                                    break;
                                case 4:
                                    cxCod = rdr2.getString ( 35 );
                                    ixPres = rdr2.getInt ( 36 );
                                    dxCan = rdr2.getFloat ( 21 );
                                    dxCanUni = rdr2.getFloat ( 37 );
                                    break;
                                case 5:
                                    cxCod = rdr2.getString ( 38 );
                                    ixPres = rdr2.getInt ( 39 );
                                    // When fcTipArt is "2", slot 5 counts by the whole units in
                                    // fiUnd instead of fdCANCsm.
                                    if (rdr2.getString ( 12 ).trim ().equals ( "2" )) {
                                        dxCan = rdr2.getInt ( 40 );
                                    } else {
                                        dxCan = rdr2.getFloat ( 24 );
                                    }
                                    dxCanUni = rdr2.getFloat ( 41 );
                                    break;
                                case 6:
                                    cxCod = rdr2.getString ( 42 );
                                    ixPres = rdr2.getInt ( 43 );
                                    dxCan = rdr2.getFloat ( 1 );
                                    dxCanUni = rdr2.getFloat ( 44 );
                                    break;
                            }

                            // Si el artículo tiene código de envase
                            if (!cxCod.trim ().equals ( "" ) && !cxCod.trim ().equals ( "-1" )) {

                                // busca el artículo
                                oArticulo = gestorART.leeArt ( cxCod, String.format ( Locale.getDefault (), "%03d", ixPres ), true );
                                // A code that does not match an article is skipped, so no row is
                                // added and nothing is counted for that slot.
                                if (oArticulo != null) {
                                    // Busca el envase
                                    oTmpEnv = gestorTMPENV.lee ( cxCod, ixPres );

                                    // The first time a container appears it is inserted with zero
                                    // quantities, so later lines only add to it.
                                    if (oTmpEnv == null) {                                   // Si no existe el envase lo da de alta

                                        float dPre = 0;

                                        // Tariff 1 to 6 selects the matching article price; any
                                        // other value leaves the price at 0.
                                        if (piShTarifa == 1) {
                                            dPre = oArticulo.getTar1 ();
                                        }
                                        if (piShTarifa == 2) {
                                            dPre = oArticulo.getTar2 ();
                                        }
                                        if (piShTarifa == 3) {
                                            dPre = oArticulo.getTar3 ();
                                        }
                                        if (piShTarifa == 4) {
                                            dPre = oArticulo.getTar4 ();
                                        }
                                        if (piShTarifa == 5) {
                                            dPre = oArticulo.getTar5 ();
                                        }
                                        if (piShTarifa == 6) {
                                            dPre = oArticulo.getTar6 ();
                                        }
                                        int ievTip = oArticulo.getTiva ();
                                        // The next free index is fetched just before the insert,
                                        // once per new row.
                                        int iInd = gestorTMPENV.siguienteID ();

                                        // Price and client tariff both get dPre, and bond and
                                        // client bond both get the article's bond, each with the
                                        // general price decimals.
                                        String cQ = "INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, "
                                                + "fdEnvEnt, fdEnvCamb, fdEnvDepo, fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) "
                                                + "VALUES ("
                                                + iInd + ", ?,"
                                                + String.format ( Locale.getDefault (), "%03d", ixPres ) + " ,?,?,?,?,"
                                                + MdShared.FloatToString ( 0, 0 ) + ","
                                                + MdShared.FloatToString ( 0, 0 ) + ","
                                                + MdShared.FloatToString ( 0, 0 ) + ","
                                                + MdShared.FloatToString ( 0, 0 ) + ","
                                                + MdShared.FloatToString ( dPre, oGeneral.getDeciPre () ) + " ,"
                                                + MdShared.FloatToString ( oArticulo.getFi (), oGeneral.getDeciPre () ) + ","
                                                + MdShared.FloatToString ( 0, 0 ) + "," //fdEnvImpo
                                                + MdShared.FloatToString ( dPre, oGeneral.getDeciPre () ) + " ,"
                                                + MdShared.FloatToString ( oArticulo.getFi (), oGeneral.getDeciPre () ) + ")";

                                        // The five question marks are bound in order to code,
                                        // description, tax type, early-payment discount and
                                        // deposit flag; the tax type is stored as a space followed
                                        // by its digits, e.g. 4 becomes " 4".
                                        db.execSQL ( cQ, new Object[] { cxCod, oArticulo.getDes (),
                                                " " + String.format ( Locale.getDefault (), "%01d", ievTip ),
                                                oArticulo.getDtopp (), oArticulo.getSwD () } );         //Insercion en base de datos
                                        oTmpEnv = gestorTMPENV.lee ( cxCod, ixPres ); // Recupera el grabado
                                    }

                                    // Obtiene la cantidad entregada y la acumula en las entradas del envase

                                    if (dxCanUni == 0) {
                                        // A per-container quantity of zero is treated as one, so
                                        // the division below never divides by zero.
                                        dxCanUni = 1;
                                    }
                                    // Slot 6 counts through fxEnvaPeso and reads the result from
                                    // piEnvNum; the tare in column 45 is passed in but the count
                                    // depends only on quantity and per-container quantity.
                                    if (ixEvd == 6) {
                                        fxEnvaPeso ( "N", rdr2.getFloat ( 45 ), dxCanUni, dxCan, liCanEnv, ldT );
                                        dCanEnv = piEnvNum;
                                    } else {
                                        // Los envases van por cantidad, no por lineas
                                        dCanEnv = TruncaENT ( dxCan / dxCanUni );
                                        // Any fractional count is rounded away from zero: 7 / 3 =
                                        // 2.33 truncates to 2 and becomes 3; −7 / 3 = −2.33
                                        // truncates to −2 and becomes −3.
                                        if (dxCan / dxCanUni != dCanEnv) { // Redondea al entero siguiente en el sentido del signo
                                            if (dxCan / dxCanUni > dCanEnv) {
                                                dCanEnv = dCanEnv + 1;
                                            } else {
                                                dCanEnv = dCanEnv - 1;
                                            }
                                        }
                                    }

                                    // Acumula (suma) en la cantidad de entrada (por donde comenzará a restar)
                                    gestorTMPENV.ActuEntradas ( cxCod, ixPres, dCanEnv, oGeneral.getDeciCan () );


                                } // fin de artículo encontrado
                            }     // fin de código informado
                        } // fin del bucle por tipos de envase
                    }
                } while (rdr2.moveToNext ());
            } // fin del recorrido de lineas del pedido

            // On failure the catch below closes the cursor if it is still open before reporting.
            rdr2.close ();
        } catch (Exception e) {
            if (rdr2 != null && !rdr2.isClosed ()) {
                rdr2.close ();
            }
            Aviso ( "ERROR (fxOrdena(2))", e.getMessage () );
        }

    }

    // Calcula el total de envases por línea y pedido
    // Según la configuracion de entregado, recogido, devuelto y vendido calcula la diferencia si la hay y deja el
    // total de la linea en una variable o en otra
    private void fxOrdenaT () {
        // Second pass: for each row, the gap between delivered and returned + deposited + sold is
        // added to one of those three according to the container setting, rows left empty are
        // deleted, and the rest get their amount recomputed and saved.
        float dEnvEnt, dEnvRec, dEnvDep, dEnvVen, dEnvPre, dEnvFia, dImp, dDife;

        dImp = 0;
        boolean lAnula;

        // Obtiene los envases valorados de la tabla temporal
        try {
            // Positional reads below assume TmpEnvase's column order: 1 code, 2 presentation, 6
            // deposit flag, 7 to 10 delivered, returned, deposited and sold, 11 price, 12 bond.
            cQuery = "SELECT * from TmpEnvase";
            Cursor rdr1 = db.rawQuery ( cQuery, null );
            if (rdr1.moveToFirst ()) {
                do {
                    lAnula = false;

                    dEnvEnt = rdr1.getFloat ( 7 );
                    dEnvRec = rdr1.getFloat ( 8 );
                    dEnvDep = rdr1.getFloat ( 9 );
                    dEnvVen = rdr1.getFloat ( 10 );
                    dEnvPre = rdr1.getFloat ( 11 );
                    dEnvFia = rdr1.getFloat ( 12 );
                    dImp = 0;

                    // Example: delivered 10, returned 2, deposited 1, sold 0 gives a difference of
                    // 7 to place.
                    dDife = dEnvEnt - ( dEnvRec + dEnvDep + dEnvVen );

                    // Reparte la diferencia según la gestión de envases configurada
                    if (dDife != 0) {
                        // The general setting applies unless the client value is nonzero; client 2
                        // becomes "2".
                        String cPrime = oGeneral.getEnvases ();

                        if (piCliGesEnvases != 0) {
                            cPrime = String.format ( Locale.getDefault (), "%d", piCliGesEnvases );
                        }

                        // Setting "2" on a container whose deposit flag is "0" is treated as "3",
                        // so the difference goes to sold.
                        if (cPrime.trim ().equals ( "2" )) {
                            // Si no lleva depósito deja los envases como vendidos
                            if (rdr1.getString ( 6 ).trim ().equals ( "0" )) {
                                cPrime = "3";
                            }
                        }

                        // "1" puts the difference in returned, "2" in deposited, "3" in sold; any
                        // other value leaves it unplaced. With the example above, "1" makes
                        // returned 9.
                        if (cPrime.trim ().equals ( "1" )) {
                            dEnvRec = dEnvRec + dDife;
                        }

                        if (cPrime.trim ().equals ( "2" )) {
                            dEnvDep = dEnvDep + dDife;
                        }

                        if (cPrime.trim ().equals ( "3" )) {
                            dEnvVen = dEnvVen + dDife;
                        }
                    }

                    // A row whose four quantities are all zero is deleted and flagged so the
                    // update below is skipped for it.
                    if ((dEnvEnt == 0) && (dEnvRec == 0) && (dEnvDep == 0) && (dEnvVen == 0)) {
                        cQuery = "DELETE FROM TmpEnvase WHERE TmpEnvase.fcEnvCod  = ? " +
                                " AND TmpEnvase.fiEnvPres = " + String.format ( Locale.getDefault (), "%03d", rdr1.getInt ( 2 ) );
                        db.execSQL ( cQuery, new Object[] { rdr1.getString ( 1 ) } );
                        lAnula = true;
                    } else {
                        // A negative returned count moves into delivered: delivered 0, deposited 2
                        // under setting "1" gives returned −2, which becomes delivered 2 and
                        // returned 0.
                        if (dEnvRec < 0) {
                            dEnvEnt = dEnvEnt - dEnvRec;
                            dEnvRec = 0;
                        }
                        // Amount is sold × price + deposited × bond, rounded to piDeciLin; a row
                        // with nothing sold or deposited keeps 0.
                        if ((dEnvDep != 0) || (dEnvVen != 0)) {
                            dImp = MdShared.Redondea ( dEnvVen * dEnvPre + dEnvDep * dEnvFia, piDeciLin );
                        }
                    }

                    if (!lAnula) {
                        // Every value is written with two decimals whatever the configured counts,
                        // and a locale decimal comma is turned into a dot so SQLite reads it as a
                        // number.
                        cQuery = "UPDATE TmpEnvase SET " +
                                "fdEnvEnt = " + String.format ( Locale.getDefault (), "%.2f", dEnvEnt ).replace ( ",", "." ) +
                                ", fdEnvCamb = " + String.format ( Locale.getDefault (), "%.2f", dEnvRec ).replace ( ",", "." ) +
                                ",fdEnvDepo = " + String.format ( Locale.getDefault (), "%.2f", dEnvDep ).replace ( ",", "." ) +
                                ",fdEnvVenta = " + String.format ( Locale.getDefault (), "%.2f", dEnvVen ).replace ( ",", "." ) +
                                ",fdEnvImpo = " + String.format ( Locale.getDefault (), "%.2f", dImp ).replace ( ",", "." ) +
                                ",fdEnvPreci = " + String.format ( Locale.getDefault (), "%.2f", dEnvPre ).replace ( ",", "." ) +
                                ",fdEnvFianza = " + String.format ( Locale.getDefault (), "%.2f", dEnvFia ).replace ( ",", "." ) +
                                " WHERE  TmpEnvase.fcEnvCod = ? " +
                                "AND TmpEnvase.fiEnvPres = " + String.format ( Locale.getDefault (), "%03d", rdr1.getInt ( 2 ) );
                        // The code is bound as a parameter and the presentation is zero-padded to
                        // three digits, matching how rows are keyed elsewhere.
                        db.execSQL ( cQuery, new Object[] { rdr1.getString ( 1 ) } );
                    }
                } while (rdr1.moveToNext ());
            }
            rdr1.close ();
        } catch (Exception e) {
            Aviso ( "ERROR (fxOrdenaT)", e.getMessage () );
        }
    }


    /**
     * Works out how many containers a quantity needs and leaves the count in piEnvNum; the int and
     * tare arguments are Java copies, so changes to them stay inside this method.
     */
    private void fxEnvaPeso ( String cxPes, float dxTar1Env, float dxCan1Env, float dxPeso, int ixNumEnv, float dxTara ) {
        // Mode "B" counts by weight: any positive weight needs at least one container.
        if (cxPes.trim ().equals ( "B" )) {

            ixNumEnv = 0;
            dxTara = 0;
            if (dxPeso > 0) {
                ixNumEnv++;
                // When the weight reaches one tare, the count grows until (tare + content) × count
                // covers it; tare 1, content 4, weight 12 gives 2 (10 < 12) then 3 (15), so 3.
                if (dxPeso >= dxTar1Env) {
                    dxTara = dxTar1Env + dxCan1Env;

                    do {
                        ixNumEnv++;
                    } while ( ( dxTar1Env + dxCan1Env ) * ixNumEnv < dxPeso );

                    dxTara = ixNumEnv * dxTar1Env;
                }
            }

        }

        // Mode "N" divides the quantity by the content per container and rounds away from zero: 10
        // / 4 = 2.5 becomes 3.
        if (cxPes.trim ().equals ( "N" )) {
            if (dxCan1Env > 0) {
                // With a content of zero or less, the count stays at the value passed in.
                ixNumEnv = (int) TruncaENT ( dxPeso / dxCan1Env );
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

        // Callers read piEnvNum right after the call, so no other step may run in between.
        piEnvNum = ixNumEnv;

    }

    /**
     * Reloads every TmpEnvase row ordered by container code into Lista_pedenv and sets a new
     * adapter, so list positions in the click handler refer to this order.
     */
    public void Listado () {
        // Cleared first so a reload after an edit does not duplicate rows.
        Lista_pedenv.clear ();
        cQuery = "SELECT * FROM TmpEnvase ORDER BY fcEnvCod";
        crLin = db.rawQuery ( cQuery, null );

        if (crLin.moveToFirst ()) {
            do {
                // Columns are read by position 0 to 15, so a change to TmpEnvase's layout must be
                // matched here; the decimal counts are passed so the bean can format its figures.
                oTmpEnv = new TmpEnvase (
                        crLin.getInt ( 0 ),
                        crLin.getString ( 1 ),
                        crLin.getInt ( 2 ),
                        crLin.getString ( 3 ),
                        crLin.getString ( 4 ),
                        crLin.getString ( 5 ),
                        crLin.getString ( 6 ),
                        crLin.getFloat ( 7 ),
                        crLin.getFloat ( 8 ),
                        crLin.getFloat ( 9 ),
                        crLin.getFloat ( 10 ),
                        crLin.getFloat ( 11 ),
                        crLin.getFloat ( 12 ),
                        crLin.getFloat ( 13 ),
                        crLin.getFloat ( 14 ),
                        crLin.getFloat ( 15 ),
                        piDeciCan,
                        piDeciPre );

                Lista_pedenv.add ( oTmpEnv );
            } while (crLin.moveToNext ());
        }

        // The cursor is closed before the adapter is built because the list holds copies of the
        // values.
        crLin.close ();

        // Filtra si tenemos que hacerlo (en este caso siempre)
        lvEnv.setTextFilterEnabled ( true );

        // Rellena el listado
        LinTmpEnvAdapter adaptador = new LinTmpEnvAdapter ( this, Lista_pedenv );
        // A new adapter is attached on each reload instead of refreshing the old one.
        lvEnv.setAdapter ( adaptador );

        OcultaTeclado ();
    }

    /**
     * Keeps the on-screen keyboard hidden for the window and closes it if a view currently has
     * focus; with no focused view only the window mode is set.
     */
    public void OcultaTeclado () {
        getWindow ().setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService ( Activity.INPUT_METHOD_SERVICE );
        View cur_focus = this.getCurrentFocus ();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow ( cur_focus.getWindowToken (), 0 );
        }
    }

    /**
     * Opens or creates the database through GestorBD; on failure it shows the message as a toast
     * and returns false, which makes onCreate close the screen.
     */
    public boolean AbrirBD () {
        //Abrir / Crear BD
        try {
            myBDAdapter = new GestorBD ( this );
            // A writable handle is needed because the passes insert, update and delete rows in
            // TmpEnvase.
            db = myBDAdapter.getWritableDatabase ();
        } catch (Exception e) {
            Toast.makeText ( this, e.getMessage (), Toast.LENGTH_LONG ).show ();
            return false;
        }
        return true;
    }

    /**
     * Creates the four managers on the shared handle; an exception only shows a toast, so a
     * manager created after the failing one stays null.
     */
    private void CargaGestores () {
        try {
            gestorART = new GestorArt ( db );
            gestorTMPENV = new GestorTmpEnv ( db );
            gestorGEN = new GestorGeneral ( db );
            gestorAGE = new GestorAgente ( db );

        } catch (Exception e) {
            Toast.makeText ( getApplicationContext (), "" + e, Toast.LENGTH_SHORT ).show ();

        }
    }

    /**
     * Loads the general settings and the decimal counts; returns false when there is no general
     * record or any step throws, and onCreate then closes the screen.
     */
    private boolean CargaGenerales () {
        String cVarios;

        try {
            oGeneral = gestorGEN.leeGeneral ();
            if (oGeneral != null) {
                piDeciCan = oGeneral.getDeciCan ();
                piDeciPre = oGeneral.getDeciPre ();

                cVarios = oGeneral.getVarios ();
                // The line-amount decimals come from the single character at index 30 of the
                // miscellaneous settings text, so that text must be at least 31 characters or the
                // exception path returns false.
                piDeciLin = StringToInteger ( cVarios.substring ( 30, 31 ) );

                // Fewer than two is raised to two: "0" or a non-numeric character (read as 0)
                // gives 2, while "4" stays 4.
                if (piDeciLin < 2) {
                    piDeciLin = 2;
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText ( this.getApplicationContext (), e.getMessage (), Toast.LENGTH_LONG ).show ();
            return false;
        }
    }

    /**
     * Parses a whole number after trimming, returning 0 for text that is not one; a null argument
     * is not caught and throws.
     */
    @SuppressLint("UseValueOf")
    private int StringToInteger ( String cValor ) {
        int iRes = 0;
        Integer iEntero;

        try {
            // Commas become dots before parsing, so "1,5" becomes "1.5", which Integer rejects,
            // giving 0.
            iEntero = new Integer ( cValor.trim ().replace ( ",", "." ) );
            iRes = iEntero.intValue ();
        } catch (NumberFormatException ex) {
            iRes = 0;
        }
        return iRes;
    }


    /**
     * Drops the fraction toward zero by casting to int: 2.7 gives 2 and −2.7 gives −2.
     */
    public float TruncaENT ( float decimal ) {
        float dRes = (int) (decimal);
        return dRes;
    }

    /**
     * Shows a one-button alert that the user cannot dismiss by tapping outside or pressing back;
     * an empty title is replaced by a fixed default title.
     */
    public void Aviso ( String cTitu, String cMensaje ) {
        AlertDialog.Builder builder = new AlertDialog.Builder ( this );
        if (cTitu.trim ().equals ( "" )) {
            builder.setTitle ( "Teradroid (Empresa)" );
        } else {
            builder.setTitle ( cTitu );
        }
        builder.setMessage ( cMensaje )
                .setCancelable ( false )
                .setNeutralButton ( "Aceptar", new DialogInterface.OnClickListener () {
                    public void onClick ( @SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int id ) {
                        dialog.cancel ();
                        dialog.dismiss ();
                    }
                } );

        AlertDialog dialog = builder.create ();
        // show returns at once without waiting for the user, so code after a call to Aviso keeps
        // running.
        dialog.show ();
    }

    /**
     * Reads the agent whose code is stored in the general settings into oAgente; onCreate ignores
     * the result, but DialogoEnvase later reads oAgente.
     */
    private boolean CargaAgente () {

        try {
            oAgente = gestorAGE.leeAgente ( oGeneral.getAge () );
            if (oAgente != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText ( this, e.getMessage (), Toast.LENGTH_LONG ).show ();
            return false;
        }

    }

    // Compila solo los envases de las lineas de la recarga TrasLin para el calculo de entregados
    private void fxOrdenaRC () {
        // Reload version of fxOrdena: zeroes delivered counts, then goes through every line of
        // TrasLin number piShRecarga over the same six container slots and adds each count to its
        // row.
        String cxCod;
        int ixPres, ixEvd;
        float dCanEnv;
        float dxCan = 0, dxCanUni = 0, ldT = 0;
        int liCanEnv = 0;
        Cursor rdr2 = null;

        //Resetea todas las entregas de todos los envases de la tabla temporal
        try {
            dxCan = 0;
            cQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString ( dxCan, 0 ) + " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL ( cQuery );
        } catch (Exception e) {
            Aviso ( "ERROR (fxOrdena(1))", e.getMessage () );
        }


        try {
            // Column indexes in the switch follow this list; unlike the order query there is no
            // line-type filter, so every line of the reload counts.
            cQuery = "SELECT " +
                    "fcTralArti, fiTralPress, fdTralCan, fdTralUnd, " +
                    "fiTralLin, fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralCANAlm, " +
                    "fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralCANBas, " +
                    "fdTralEnvBasCan, fcTralEnvLogCod, fiTralEnvLogPrs, fdTralCANLog, " +
                    "fdTralEnvLogCan, fcTralEnvComCod, fiTralEnvComPrs, fdTralCANCom, " +
                    "fdTralEnvComCan, fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralCANCsm, " +
                    "fdTralEnvCsmCan, fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesCan, fdTralEnvPesTar, fcTralTipArt " +
                    "FROM TrasLin " +
                    "WHERE TrasLin.fiTralNum = " + String.format ( Locale.getDefault (), "%d", piShRecarga );

            // An empty reload leaves all delivered counts at zero after the reset above.
            rdr2 = db.rawQuery ( cQuery, null );

            if (rdr2.moveToFirst ()) {
                do {
                    //Bucle recorre los prdos, reco, pesables y aplica formula para calcular las entregas
                    for (ixEvd = 1; ixEvd < 7; ixEvd++) {
                        cxCod = "";
                        ixPres = 0;
                        // Slots read groups of four columns from index 5 onward; slot 5 uses
                        // fdTralUnd when fcTralTipArt is "2", and slot 6 uses the line quantity
                        // fdTralCan with the tare in column 28.
                        switch (ixEvd) {
                            case 1:
                                cxCod = rdr2.getString ( 5 );
                                ixPres = rdr2.getInt ( 6 );
                                dxCan = rdr2.getFloat ( 7 );
                                dxCanUni = rdr2.getFloat ( 8 );
                                break;
                            case 2:
                                cxCod = rdr2.getString ( 9 );
                                ixPres = rdr2.getInt ( 10 );
                                dxCan = rdr2.getFloat ( 11 );
                                dxCanUni = rdr2.getFloat ( 12 );
                                break;
                            case 3:
                                cxCod = rdr2.getString ( 13 );
                                ixPres = rdr2.getInt ( 14 );
                                dxCan = rdr2.getFloat ( 15 );
                                dxCanUni = rdr2.getFloat ( 16 );
                                break;
                            case 4:
                                cxCod = rdr2.getString ( 17 );
                                ixPres = rdr2.getInt ( 18 );
                                dxCan = rdr2.getFloat ( 19 );
                                dxCanUni = rdr2.getFloat ( 20 );
                                break;
                            case 5:
                                cxCod = rdr2.getString ( 21 );
                                ixPres = rdr2.getInt ( 22 );
                                if (rdr2.getString ( 29 ).trim ().equals ( "2" )) {
                                    dxCan = rdr2.getInt ( 3 );
                                } else {
                                    dxCan = rdr2.getFloat ( 23 );
                                }
                                dxCanUni = rdr2.getFloat ( 24 );
                                break;
                            case 6:
                                cxCod = rdr2.getString ( 25 );
                                ixPres = rdr2.getInt ( 26 );
                                dxCan = rdr2.getFloat ( 2 );
                                dxCanUni = rdr2.getFloat ( 27 );
                                break;
                        }

                        // Si el artículo tiene código de envase
                        if (!cxCod.trim ().equals ( "" ) && !cxCod.trim ().equals ( "-1" )) {

                            // busca el artículo
                            oArticulo = gestorART.leeArt ( cxCod, String.format ( Locale.getDefault (), "%03d", ixPres ), true );
                            // As in fxOrdena, a code with no matching article is skipped for this
                            // slot.
                            if (oArticulo != null) {
                                // Busca el envase
                                oTmpEnv = gestorTMPENV.lee ( cxCod, ixPres );

                                if (oTmpEnv == null) {                                   // Si no existe el envase lo da de alta

                                    // The price stays 0 here, so containers first added from a
                                    // reload are inserted with zero price and zero client tariff;
                                    // only the bond comes from the article.
                                    float dPre = 0;

                                    int ievTip = oArticulo.getTiva ();
                                    int iInd = gestorTMPENV.siguienteID ();

                                    String cQ = "INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, "
                                            + "fdEnvEnt, fdEnvCamb, fdEnvDepo, fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) "
                                            + "VALUES ("
                                            + iInd + ", ?,"
                                            + String.format ( Locale.getDefault (), "%03d", ixPres ) + " ,?,?,?,?,"
                                            + MdShared.FloatToString ( 0, 0 ) + ","
                                            + MdShared.FloatToString ( 0, 0 ) + ","
                                            + MdShared.FloatToString ( 0, 0 ) + ","
                                            + MdShared.FloatToString ( 0, 0 ) + ","
                                            + MdShared.FloatToString ( dPre, oGeneral.getDeciPre () ) + " ,"
                                            + MdShared.FloatToString ( oArticulo.getFi (), oGeneral.getDeciPre () ) + ","
                                            + MdShared.FloatToString ( 0, 0 ) + "," //fdEnvImpo
                                            + MdShared.FloatToString ( dPre, oGeneral.getDeciPre () ) + " ,"
                                            + MdShared.FloatToString ( oArticulo.getFi (), oGeneral.getDeciPre () ) + ")";

                                    // The parameter order and the space-prefixed tax type match
                                    // the insert in fxOrdena.
                                    db.execSQL ( cQ, new Object[] { cxCod, oArticulo.getDes (),
                                            " " + String.format ( Locale.getDefault (), "%01d", ievTip ),
                                            oArticulo.getDtopp (), oArticulo.getSwD () } );          //Insercion en base de datos
                                    oTmpEnv = gestorTMPENV.lee ( cxCod, ixPres ); // Recupera el grabado
                                }

                                // Obtiene la cantidad entregada y la acumula en las entradas del envase

                                if (dxCanUni == 0) {
                                    // Zero content per container is treated as one so the division
                                    // below is defined.
                                    dxCanUni = 1;
                                }
                                // Slot 6 counts through fxEnvaPeso mode "N" and picks the count up
                                // from piEnvNum.
                                if (ixEvd == 6) {
                                    fxEnvaPeso ( "N", rdr2.getFloat ( 28 ), dxCanUni, dxCan, liCanEnv, ldT );
                                    dCanEnv = piEnvNum;
                                } else {
                                    // Los envases van por cantidad, no por lineas
                                    dCanEnv = TruncaENT ( dxCan / dxCanUni );
                                    // Rounded away from zero: 9 / 4 = 2.25 gives 3, and −9 / 4
                                    // gives −3.
                                    if (dxCan / dxCanUni != dCanEnv) {    // Redondea al entero siguiente en el sentido del signo
                                        if (dxCan / dxCanUni > dCanEnv) {
                                            dCanEnv = dCanEnv + 1;
                                        } else {
                                            dCanEnv = dCanEnv - 1;
                                        }
                                    }
                                }

                                // Acumula (suma) en la cantidad de entrada (por donde comenzará a restar)
                                gestorTMPENV.ActuEntradas ( cxCod, ixPres, dCanEnv, oGeneral.getDeciCan () );
                            } // fin de artículo encontrado
                        }   // fin de código informado
                    } // fin del bucle por tipos de envase
                } while (rdr2.moveToNext ());
            } // fin del recorrido de lineas de la recarga
            // The cursor is closed here on success and in the catch below on failure.
            rdr2.close ();
        } catch (Exception e) {
            if (rdr2 != null && !rdr2.isClosed ()) {
                rdr2.close ();
            }
            Aviso ( "ERROR (fxOrdena(2))", e.getMessage () );
        }

    }

    // Segundo paso para establecer las cantidades conforme a la configuración de empresa
    private void fxOrdenaTRC () {
        // Second pass for reloads, with the same rules as fxOrdenaT: the difference goes by the
        // client or general setting, empty rows are deleted and the rest are valued and saved.
        float dEnvEnt, dEnvRec, dEnvDep, dEnvVen, dEnvPre, dEnvFia, dImp, dDife;

        dImp = 0;
        boolean lAnula;

        // Obtiene los envases valorados de la tabla temporal
        try {
            // The whole temporary table is read, including rows left over from earlier runs whose
            // delivered count was zeroed.
            cQuery = "SELECT * from TmpEnvase";
            Cursor rdr1 = db.rawQuery ( cQuery, null );
            if (rdr1.moveToFirst ()) {
                do {
                    lAnula = false;

                    dEnvEnt = rdr1.getFloat ( 7 );
                    dEnvRec = rdr1.getFloat ( 8 );
                    dEnvDep = rdr1.getFloat ( 9 );
                    dEnvVen = rdr1.getFloat ( 10 );
                    dEnvPre = rdr1.getFloat ( 11 );
                    dEnvFia = rdr1.getFloat ( 12 );
                    dImp = 0;

                    // Example: delivered 0, returned 0, deposited 0, sold 2 gives −2; under
                    // setting "3" sold becomes 0 and the row is then deleted.
                    dDife = dEnvEnt - ( dEnvRec + dEnvDep + dEnvVen );

                    // Reparte la diferencia según la gestión de envases configurada
                    if (dDife != 0) {
                        // A nonzero client value replaces the general setting, as in fxOrdenaT.
                        String cPrime = oGeneral.getEnvases ();

                        if (piCliGesEnvases != 0) {
                            cPrime = String.format ( Locale.getDefault (), "%d", piCliGesEnvases );
                        }

                        if (cPrime.trim ().equals ( "2" )) {
                            // Si no lleva depósito deja los envases como vendidos
                            if (rdr1.getString ( 6 ).trim ().equals ( "0" )) {
                                cPrime = "3";
                            }
                        }

                        if (cPrime.trim ().equals ( "1" )) {
                            dEnvRec = dEnvRec + dDife;
                        }

                        if (cPrime.trim ().equals ( "2" )) {
                            dEnvDep = dEnvDep + dDife;
                        }

                        if (cPrime.trim ().equals ( "3" )) {
                            dEnvVen = dEnvVen + dDife;
                        }
                    }

                    // Deletion is decided on the quantities after the difference has been placed,
                    // not on the stored ones.
                    if ((dEnvEnt == 0) && (dEnvRec == 0) && (dEnvDep == 0) && (dEnvVen == 0)) {
                        cQuery = "DELETE FROM TmpEnvase WHERE TmpEnvase.fcEnvCod  = ? " +
                                " AND TmpEnvase.fiEnvPres = " + String.format ( Locale.getDefault (), "%03d", rdr1.getInt ( 2 ) );
                        db.execSQL ( cQuery, new Object[] { rdr1.getString ( 1 ) } );
                        lAnula = true;
                    } else {
                        // Example: setting "1" with delivered 3 and sold 5 gives returned −2, so
                        // delivered becomes 5 and returned 0.
                        if (dEnvRec < 0) {
                            dEnvEnt = dEnvEnt - dEnvRec;
                            dEnvRec = 0;
                        }
                        // Amount is recomputed only when something is sold or deposited; for
                        // example 4 sold at 0.5 plus 1 deposited at 2 gives 4.
                        if ((dEnvDep != 0) || (dEnvVen != 0)) {
                            dImp = MdShared.Redondea ( dEnvVen * dEnvPre + dEnvDep * dEnvFia, piDeciLin );
                        }
                    }

                    if (!lAnula) {
                        // Values are written with two decimals and a dot separator whatever the
                        // device locale.
                        cQuery = "UPDATE TmpEnvase SET " +
                                "fdEnvEnt = " + String.format ( Locale.getDefault (), "%.2f", dEnvEnt ).replace ( ",", "." ) +
                                ", fdEnvCamb = " + String.format ( Locale.getDefault (), "%.2f", dEnvRec ).replace ( ",", "." ) +
                                ",fdEnvDepo = " + String.format ( Locale.getDefault (), "%.2f", dEnvDep ).replace ( ",", "." ) +
                                ",fdEnvVenta = " + String.format ( Locale.getDefault (), "%.2f", dEnvVen ).replace ( ",", "." ) +
                                ",fdEnvImpo = " + String.format ( Locale.getDefault (), "%.2f", dImp ).replace ( ",", "." ) +
                                ",fdEnvPreci = " + String.format ( Locale.getDefault (), "%.2f", dEnvPre ).replace ( ",", "." ) +
                                ",fdEnvFianza = " + String.format ( Locale.getDefault (), "%.2f", dEnvFia ).replace ( ",", "." ) +
                                " WHERE  TmpEnvase.fcEnvCod = ? " +
                                "AND TmpEnvase.fiEnvPres = " + String.format ( Locale.getDefault (), "%03d", rdr1.getInt ( 2 ) );
                        db.execSQL ( cQuery, new Object[] { rdr1.getString ( 1 ) } );
                    }
                } while (rdr1.moveToNext ());
            }
            // If an exception is thrown in the loop, this close is skipped and the catch only
            // reports the message.
            rdr1.close ();
        } catch (Exception e) {
            Aviso ( "ERROR (fxOrdenaT)", e.getMessage () );
        }
    }
}
