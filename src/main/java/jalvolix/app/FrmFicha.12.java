package jalvolix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmaWWTRZ;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.bbdd.GestorRenta;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Agente;
import jalvolix.beans.ArtiDat;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.TabRenta;
import jalvolix.beans.TmpONE;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    ArtiDialogFragment ArtiDialogo;
    private Dialog customDialog2 = null;
    private Handler handler = null;
    private boolean plshServicioGPS = false;
    private boolean plResul = false;
    private boolean plArtRepe = false;
    private boolean plYaAvisoArt = false;
    private SQLiteDatabase db;
    private GestorAuditoria gestorAUDI;
    private GestorArt gestorART;
    private GestorRenta gestorRENTA;
    private GestorPromExt gestorPROMEXT;
    private GestorOfertas gestorOFERTA;
    private GestorTmpONE gestorONE;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmacen gestorALMA;
    private Agente oAgente;
    private TabRenta oTabRenta;
    private Cliente oCliente;
    private Articulo oArticulo;
    private ArtiDat oArtiDat;
    private General oGeneral;
    private PedidosLin oPedidosLin;
    private PedidosCab oPedidosCab;
    private Articulo oReserva;
    private TmpONE oTmpONE;
    private boolean plAltaLinea;
    private String pcCli;
    private String pcTipoTRZ;
    private String pcClasesCLI;
    private int piDE;
    String pcRecuAntes;
    float pdCanAntes;
    int piUndAntes;
    float pdPreAntes;
    float pdDtoAntes;

    private boolean plHayImg;
    private String pcProvNota;
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static float pdShNumero;
    private static int piShCentro;
    private static String pcShEmisor;
    private static String pcShLicencia;
    private static String pcShURL;
    private static String pcshDelegacion;
    private static String pcShEmpresa;

    /**
     * Shows the shared warning dialog, replacing any dialog already open. With lYesNo it blocks
     * like AvisoYN and reports through plArtRepe. Without lYesNo it returns at once and Aceptar
     * only closes the dialog.
     */
    public void DialogoAvisoArt(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        try {
            if (customDialog2 != null) {
                customDialog2.dismiss();
            }
            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView) customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);

            TextView tvMensa = (TextView) customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);

            TextView tvMensa2 = (TextView) customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);

            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }


            (customDialog2.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO answers on the first press and marks the article as a repeat.
                    plArtRepe = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            // Hace falta pulsar dos veces SI para confirmar
            (customDialog2.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (plYaAvisoArt){
                        plYaAvisoArt=false;
                        plArtRepe = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    }else {
                        plYaAvisoArt=true;
                    }
                }
            });
            (customDialog2.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog2.dismiss();
                }
            });

            customDialog2.show();
            // Only the SI/NO form waits. The loop is left through a RuntimeException from the
            // handler's message, and the dialog is dismissed on the way out.
            if (lYesNo) {
                try {

                Looper.loop();
                } catch (RuntimeException ex2) {
                    customDialog2.dismiss();
                }
            }
        } catch (Exception e) {
            customDialog2.dismiss();
        }
    }

















    /**
     * Backs out of a line: unlocks the orientation, hides the keyboard and repaints. The order
     * line is cancelled only when it was being added, not when it was being edited.
     */
    public void NoRepeArt() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);//Desbloquear orientación
        OcultaTeclado();
        if (plAltaLinea) {
            AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
        }
        PintarVista();
    }



    /**
     * Checks that the sale may go ahead, then opens a new article dialog loaded with the current
     * client, article, order and settings. If any check fails, the line is cancelled instead.
     */
    private void DialogoLin2(String cSRCD, String cModi, int iLin, int iSubl, String cCod, int iPress) {
        String cQuery;
        Cursor rdr4;
        int iNumCount;
        String cTienePrese;
        String cNoVendido = "0";
        boolean lContinua = true;

        oArticulo = gestorART.leeArt(cCod, String.valueOf(iPress), true);
        if (oArticulo.getSituacion() == 0) {

            // AvisoYN blocks until answered, so the checks below run only after the user decides
            // about an inactive article.
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO \u00bfDesea continuar?", getActivity());
            if (!plResul) {
                lContinua = false;
            }
        }

        //NOTA SI FALTA EL CIF DEL CLIENTE NO PERMITIR LA VENTA
        if (oCliente.getCif().equals("") || oCliente.getTipoCli() == 9) {
            AvisoChulo("", "Cliente sin cif", "");
            lContinua = false;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }

        if (lContinua) {

            // Only when the first character of the agent's VAR is "1" is the article checked as
            // never sold to this client and presentation. The table checked is NESTCLI when
            // pcProvNota is set, otherwise EstCli.
            if (oAgente.getVAR().substring(0, 1).trim().equals("1")) {

                if (pcProvNota.trim().equals("")) {
                    cQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli = ?" +
                            " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE()) +
                            " AND EstCli.fcEstArt = ?" +
                            " AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());

                    rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    // A COUNT query always returns exactly one row, so reading it without checking
                    // moveToFirst is sound.
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    // cNoVendido becomes "1" only when no matching rows exist. Otherwise it stays
                    // "0".
                    if (iNumCount == 0) cNoVendido = "1";
                } else {
                    cQuery = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI WHERE NESTCLI.fcNEstCli = ?" +
                            " AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE()) +
                            " AND NESTCLI.fcNEstArt = ?" +
                            " AND NESTCLI.fiNEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());

                    rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) cNoVendido = "1";
                }
            }

            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

            // Any earlier article dialog is dismissed first, so only one is open and wired to this
            // listener at a time.
            if (ArtiDialogo != null) {
                ArtiDialogo.dismiss();
                ArtiDialogo = null;
            }

            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.setCancelable(false);

            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;

            cTienePrese = "0";
            if (TienePrese(oArticulo.getCodigo())) {
                cTienePrese = "1";
            }

            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
            ArtiDialogo.gestorRENTA = gestorRENTA;
            ArtiDialogo.oCliente = oCliente;
            String CliProm = oCliente.getPromInt();


            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            ArtiDialogo.plPedImp = false;
            // The presentation is zero-padded to three digits for this lookup, e.g. 5 gives "005".
            // The class list is filled only when that lookup succeeds, and is empty otherwise.
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART ="";
            }
            ArtiDialogo.pcClasesCLI = pcClasesCLI;

            // The dialog is always given the TmpONE row with index 1.
            oTmpONE = gestorONE.leeInd(1);
            ArtiDialogo.oTmpONE = oTmpONE;

            ArtiDialogo.pcShPedido = pcShPedido;
            ArtiDialogo.piShEjercicio = piShEjer;
            ArtiDialogo.pcShSerie = pcShSerie;
            ArtiDialogo.piShCentro = piShCentro;
            ArtiDialogo.pcShEmisor = pcShEmisor;
            ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();
            ArtiDialogo.pcShLicencia = pcShLicencia;
            ArtiDialogo.pcShURL = pcShURL;
            ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress = oArticulo.getPrese();
            ArtiDialogo.pcDes = oArticulo.getDes();
            ArtiDialogo.pcResum = oArticulo.getRes();
            ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt = CliProm;
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun = oGeneral.getFun();
            ArtiDialogo.pcUsuFUN = oAgente.getFUN();
            ArtiDialogo.pcUsuVAR = oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
            ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = cTienePrese;
            ArtiDialogo.pcGesCAM = oAgente.getCAM();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;

            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();

            ArtiDialogo.pcNoVendido = cNoVendido;

            ArtiDialogo.plFicha = true;
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
            ArtiDialogo.pcExclusivo = "0";

            // Any cModi other than "1" means a new line. The previous quantity, price, discount
            // and units are zeroed, both here and in the dialog, with no line number. For "1"
            // these values are left as they are.
            if (!cModi.trim().equals("1")) {
                ArtiDialogo.pcModi = "0";
                piUndAntes = 0;
                pdCanAntes = 0;
                pdPreAntes = 0;
                pdDtoAntes = 0;
                pcRecuAntes = "";

                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcRecuAntes = "";
            }

            ArtiDialogo.show(this.getFragmentManager(), "");
        } else {
            Cancelar();
        }
    }

    /**
     * Shows a SI/NO dialog and blocks the caller until one is pressed. The result comes back
     * through plResul.
     */
    public boolean AvisoYN(String title, String message, Context context){
        boolean ok = true;
        try {
            // Al recibir el mensaje se lanza una excepción para salir del Looper.loop()
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message mesg) {
                    throw new RuntimeException();
                }
            });
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // plResul must be set before the message is sent, because the loop breaks as
                    // soon as the handler runs.
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.show();

            try {
                // This runs a nested loop on the UI thread. Events keep being handled, but code
                // after this call waits until SI or NO is pressed.
                Looper.loop();
            } catch (RuntimeException ex2) {
            }
            return plResul;
        } catch (NumberFormatException e) {
            return ok;
        }
    }

    /**
     * Returns true when the client, on piDE, has bought one of the kits containing this article
     * and presentation. That means either a positive sale in ESTCLI between the two dates, or,
     * when the objective is under 100, a positive line on a 'V' order.
     */
    private boolean EstaEnUnKit(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        Cursor cEstCli;
        String cQuery8;
        Cursor cPedCli;
        String cQuery9;
        String cQ;
        Cursor ckit;
        String string;
        boolean lCumplido = false;

        cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS "
                + "WHERE fcKtsComArticulo = ?"
                + " AND fiKtsComPresentacion =" + iPres;
        ckit = db.rawQuery(cQ, new String[]{cArt});

        if (ckit.moveToFirst()) {
            do {
                // El articulo está dentro de un KIT.
                // Hay que ver si el cliente ha comprado algo de ese Kit para defender.
                string = ckit.getString(0);
                int i = ckit.getInt(1);


                //SI HE VENDIDO ALGUN KIT DENTRO DE LA FECHA SELECCIONADA
                cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = ?"
                        + " AND  fiEstPre = " + i
                        + " AND fcEstFecha BETWEEN ? AND ?"
                        + " AND fcEstCli = ? AND fiEstDE = " + piDE
                        + " And fdEstCan > 0 ";

                cEstCli = db.rawQuery(cQuery8, new String[]{string, cFecha1, cFecha2, pcCli});

                // lCumplido is never reset between kits. Once one kit qualifies, the result stays
                // true for the rest of the loop.
                if (cEstCli.moveToFirst()) {
                    lCumplido = true;
                }

                //SI HE PEDIDO ALGUN KIT
                if (!lCumplido) {
                    if (!cEstCli.moveToFirst()) {
                        //SÓLO OFRECERÉ EL KIT SI EL OBJETIVO CONSEGUIDO ES MENOR DEL 100%
                        if (dObjCon < 100) {

                            cQuery9 = "SELECT L.fcArticulo"
                                    + " FROM PEDIDOSLIN L, PEDIDOSCAB C"
                                    + " WHERE L.fcArticulo = ?"
                                    + " AND L.fiPress = " + i + ""
                                    + " AND L.fcPed = C.fcPedido "
                                    + " AND C.fcCliente = ? AND C.fiDE = " + piDE + ""
                                    + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";

                            cPedCli = db.rawQuery(cQuery9, new String[]{string, pcCli});

                            if (cPedCli.moveToFirst()) {
                                lCumplido = true;
                            } else {
                                lCumplido = false;
                            }
                            cPedCli.close();
                        }
                    }
                }

                cEstCli.close();
            } while (ckit.moveToNext());
        }
        ckit.close();

        return lCumplido;
    }


}
