package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorNECli;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.Residuos;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

/**
 * CargaTeleventa adds an order line built from the client's sales history.
 */
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private SQLiteDatabase db;

    private Agente oAgente;
    private Cliente oCliente;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private Articulo oArtEnv;
    private Residuos oResiduos;

    private GestorArt gestorART;
    private GestorNECli gestorNECli;
    private GestorResiduos gestorTR;
    private GestorPedLIN gestorPEDLIN;

    /**
     * An empty value means no provider, so the history comes from EstCli. Otherwise it comes from
     * NEstCli for this provider.
     */
    private String pcProvNota;
    private int piTabNego;
    /**
     * A value of -1 keeps each article's own fiArtTiva on inserted lines; any other value replaces
     * it.
     */
    private int piTivCli;
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;

    /**
     * Key of the order that lines are added to. These fields are static, so every instance of the
     * fragment shares them.
     */
    private static String pcShSerie;
    private static int piShEjer;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private static String pcShPedido;

    /**
     * Written as fdTamC and fdTamU on inserted lines. These are static and shared like the order
     * key.
     */
    private static float pdTamC;
    private static float pdTamU;



    /**
     * Loads the history row for one article and presentation (cPress as text) and inserts it as a
     * new line of the current order, priced from the tariff or the history.
     */
    private void CargaTeleventa(String cArti, String cPress) {
        String cConsuAge;
        String cQuery;
        String cConsuAB;
        String[] vArgs;

        String cArtiYa = "";
        int iPressYa = 0;
        String cCopyTOya = "";

        String cSiPress;

        int iGruTR = 0;
        String cLinTrz;
        float dCanAlm;
        float dCanBas;
        float dCanLog;
        float dCanCom;
        float dCanCsm;
        float dCan;
        float dTarifa = 0;
        float dPrec = 0;
        int iPro;
        String cFecU1 = "";

        String cConE;
        String cDes;
        int iMedida;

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

        int iUnd;
        int iTipoTR = 0;
        float dImpTR = 0;
        float dImpPV;
        String cSiEnvase;

        // cPreERefe and dPreEPorc are never changed here, so fcPrERefeEsta is always '' and
        // fdPrEExterna is always 0.
        String cPreERefe = "";
        float dPreEPorc = 0;
        int iPress;
        String cComm1 = "";
        String cComm2 = "";
        String cComm3 = "";
        String cComm4 = "";
        String cCommand = "";

        int id;
        int iTivCli;
        int iLinea = 0;


        try { iPress = StringToInteger(cPress);

            // Without a provider, the client's own negotiation table is used. With one, the table
            // is looked up only when VinculadoCli returns a non-zero value; otherwise piTabNego
            // keeps its current value. DE is padded to three digits, so 7 is sent as "007".
            if (pcProvNota.equals("")) {
                piTabNego = oCliente.getTabNego();

            }else {
                iPro = gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(),"%03d", oCliente.getDE()));
                if (iPro != 0){
                    piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(),"%03d", oCliente.getDE()));
                }
            }


            // This is the 25th character of cVarWS. A shorter string throws, and the catch below
            // shows the message instead of loading.
            cConE = oAgente.getcVarWS().substring(24, 25);

            // Without a provider, the history comes from EstCli. With one, it comes from NEstCli,
            // also filtered by that provider.
            if (pcProvNota.trim().equals("")) {
                cConsuAge = "";
                // When the 4th character of VAR is "1", only history rows of the current agent
                // (oGeneral.getAge()) are used.
                if (oAgente.getVAR().substring(3,4).trim().equals("1") ){
                    cConsuAge = " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(),"%d", oGeneral.getAge());
                }

                // An order whose Dos is "1" reads only '1' rows; any other value reads only '0'
                // rows.
                cConsuAB = " AND EstCli.fcEstDos = '0' ";
                if (oPedidosCab.getDos().trim().equals("1")){
                    cConsuAB = " AND EstCli.fcEstDos = '1' ";
                }

                // Rows are read by position (0 to 72), not by name, and both queries list the same
                // columns in the same order. A column added or moved here shifts every c.get index
                // below and must be mirrored in the NEstCli query. The key positions are 11
                // fcArtTipArt, 12 to 17 the six tariffs, 21 to 38 the envase triples, 45 fiArtTiva
                // and 72 fcArtTipoIva.
                cQuery = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, "
                        + "EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,"
                        + "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,"
                        + "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, "
                        + "Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, "
                        + "Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, "
                        + "Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, "
                        + "Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, "
                        + "Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, "
                        + "Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, "
                        + "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, "
                        + "Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, "
                        + "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, "
                        + "Articulos.fdArtTol, Articulos.fcArtTipoIva "
                        + "FROM Estcli, Articulos WHERE fcEstCli = ? " +
                        "AND EstCli.fiEstDE = " + String.format(Locale.getDefault(),"%03d", oPedidosCab.getDE()) +
                        " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND Estcli.fiEstPre = Articulos.fiArtPrese  " +
                        "AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "+ iPress + " " +
                        cConsuAge + cConsuAB;
                // Argument order follows the ? markers: client, then article.
                vArgs = new String[]{String.valueOf(oPedidosCab.getCliente()), String.valueOf(cArti)};

            } else { //Si hay Proveedor de la Nota
                cConsuAge = "";
                if (oAgente.getVAR().substring(3,4).trim().equals("1") ){
                    cConsuAge = " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(),"%d", oGeneral.getAge());
                }
                cConsuAB = " AND NEstCli.fcNEstDos = '0' ";
                if (oPedidosCab.getDos().trim().equals("1")){
                    cConsuAB = " AND NEstCli.fcNEstDos = '1' ";
                }

                cQuery ="SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, "
                        + "NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,"
                        + "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,"
                        + "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, "
                        + "Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, "
                        + "Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, "
                        + "Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, "
                        + "Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, "
                        + "Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, "
                        + "Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, "
                        + "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, "
                        + "Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, "
                        + "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, "
                        + "Articulos.fdArtTol, Articulos.fcArtTipoIva "
                        + "FROM NEstcli, Articulos WHERE NEstCli.fcNEstCli = ? " +
                        "AND NEstCli.fiNEstDE = " + String.format(Locale.getDefault(),"%03d", oPedidosCab.getDE()) +
                        " AND NEstCli.fcNEstProv = ?  " +
                        "AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese  " +
                        "AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "+ iPress + " " +
                        cConsuAge + cConsuAB;
                // Argument order follows the ? markers: client, provider, then article.
                vArgs = new String[]{String.valueOf(oPedidosCab.getCliente()), String.valueOf(pcProvNota), String.valueOf(cArti)};

            }

            Cursor c = db.rawQuery(cQuery, vArgs);

            if (c.moveToFirst()) {

                do {

                    c.getInt(45);
                    c.getString(72);

                    // Una misma combinación artículo-presentación sólo se procesa una vez
                    boolean lGraba = true;
                    // The query pins both the article and the presentation, so every row after the
                    // first matches here and is skipped. At most one line is inserted per call.
                    // The check compares trimmed codes against the previous row only.
                    if (cArtiYa.trim().equals(c.getString(0).trim()) && iPressYa == c.getInt(1)){
                        lGraba=false;
                    }

                    if (!lGraba){
                        continue;
                    }

                    cArtiYa = c.getString(0);
                    iPressYa =  c.getInt(1);

                    lGraba=true;
                    // When a negotiation table is in force (piTabNego not 0), an article and
                    // presentation that SiNegociado rejects skips the price lookup. The
                    // presentation is passed padded to three digits, so 5 is sent as "005".
                    if (this.piTabNego != 0) {
                        if (!SiNegociado(cArti, String.format(Locale.getDefault(),"%03d", iPress))){
                            lGraba=false;
                        }
                    }

                    // Article type "4" is an envase. Its price always comes from the order's
                    // tariff column, and the history price is ignored. When the 4th character of
                    // SRCD is "1", tariff 1 is not read here and dTarifa keeps the value it
                    // already had. Setting lGraba to false afterwards only stops the block below
                    // from overwriting this price.
                    if (lGraba && c.getString(11).trim().equals("4")) {

                        // Envase: precio de la tarifa del pedido

                        if ((!oAgente.getSRCD().substring(3,4).trim().equals("1")) && (oPedidosCab.getTari() == 1)) {
                            dTarifa = c.getFloat(12);
                        } else {
                            if (oPedidosCab.getTari() == 2) {
                                dTarifa = c.getFloat(13);
                            }

                            if (oPedidosCab.getTari() == 3) {
                                dTarifa = c.getFloat(14);
                            }
                            if (oPedidosCab.getTari() == 4) {
                                dTarifa = c.getFloat(15);
                            }
                            if (oPedidosCab.getTari() == 5) {
                                dTarifa = c.getFloat(16);
                            }
                            if (oPedidosCab.getTari() == 6) {
                                dTarifa = c.getFloat(17);
                            }
                        }

                        dPrec = dTarifa;

                        lGraba = false;
                    }


                    // Tariff n (1 to 6) reads column 11+n, so tariff 3 reads fdArtTar3. Any other
                    // tariff leaves dTarifa unchanged.
                    if (lGraba) {
                        if (oPedidosCab.getTari() == 1) {
                            dTarifa = c.getFloat(12);
                        }
                        if (oPedidosCab.getTari() == 2) {
                            dTarifa = c.getFloat(13);
                        }
                        if (oPedidosCab.getTari() == 3) {
                            dTarifa = c.getFloat(14);
                        }
                        if (oPedidosCab.getTari() == 4) {
                            dTarifa = c.getFloat(15);
                        }
                        if (oPedidosCab.getTari() == 5) {
                            dTarifa = c.getFloat(16);
                        }
                        if (oPedidosCab.getTari() == 6) {
                            dTarifa = c.getFloat(17);
                        }

                        // Si la configuración es 1 toma el precio de la estadística (la tarifa si es 0),
                        // si no toma el precio de la tarifa
                        if (cConE.trim().equals("1")){
                            // Reached when the 25th character of cVarWS is "1". The last price
                            // from the history row wins, and a 0 there falls back to the tariff.
                            dPrec = c.getFloat(2);
                            if (dPrec==0) {
                                dPrec = dTarifa;
                            }
                        }else{
                            dPrec = dTarifa;
                        }
                    }

                    // cSiPress records TienePrese for the article, not which presentation is used.
                    if (TienePrese(cArti)) {
                        cSiPress = "1";
                    } else {
                        cSiPress = "0";
                    }

                    // When NomArt is "1", the fcArtRes text is used. A blank text in either case
                    // falls back to fcArtDes.
                    if (oAgente.getNomArt().trim().equals("1")) {
                        cDes = c.getString(19);
                    } else {
                        cDes= c.getString(18);
                    }
                    if (cDes.trim().equals("")) {
                        cDes= c.getString(18);
                    }

                    // A measure code that MdShared.isNumerico rejects is stored as 6.
                    if (!MdShared.isNumerico(c.getString(20),0)) {
                        iMedida = 6;
                    } else {
                        iMedida = Integer.parseInt(c.getString(20).trim());
                    }

                    fxTamC(c.getString(11), c.getFloat(41), c.getFloat(42), c.getFloat(43));
                    // Tares and envase quantities are filled only when the 4th character of SRCD
                    // is "1". Otherwise the envase codes and presentations are still inserted from
                    // the row, but tares and quantities stay 0. Tares are looked up only for
                    // documents other than "Pedido" and only when the Envases setting is not "0".
                    // An empty or "-1" code means that level has no envase. Columns 21 to 23 are
                    // Alm, 24 to 26 Bas, 27 to 29 Log, 30 to 32 Com, 33 to 35 Csm and 36 to 38
                    // Pes, each as code, presentation and quantity.
                    cLinTrz = "0";

                    // Taras y cantidades de los envases del artículo

                    if (oAgente.getSRCD().substring(3,4).trim().equals("1")){
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && (!oGeneral.getEnvases().trim().equals("0"))) {
                            if (!c.getString(21).trim().equals("") && !c.getString(21).trim().equals("-1")){
                                // oArtEnv is read only when leeArtEnv returns true. Otherwise the
                                // tare keeps its initial 0 and its text "0".
                                if (leeArtEnv(c.getString(21), String.format(Locale.getDefault(),"%03d", c.getInt(22)))) {
                                    ldzzEnvAlmTar=oArtEnv.getTara();
                                    lczzEnvAlmTav=oArtEnv.getVArTara();
                                }
                            }
                            if (!c.getString(24).trim().equals("") && !c.getString(24).trim().equals("-1")){
                                if (leeArtEnv(c.getString(24), String.format(Locale.getDefault(),"%03d", c.getInt(25)))) {
                                    ldzzEnvBasTar=oArtEnv.getTara();
                                    lczzEnvBasTav=oArtEnv.getVArTara();
                                }
                            }
                            if (!c.getString(27).trim().equals("") && !c.getString(27).trim().equals("-1")){
                                if (leeArtEnv(c.getString(27), String.format(Locale.getDefault(),"%03d", c.getInt(28)))) {
                                    ldzzEnvLogTar=oArtEnv.getTara();
                                    lczzEnvLogTav=oArtEnv.getVArTara();
                                }
                            }
                            if (!c.getString(30).trim().equals("") && !c.getString(30).trim().equals("-1")){
                                if (leeArtEnv(c.getString(30), String.format(Locale.getDefault(),"%03d", c.getInt(31)))) {
                                    ldzzEnvComTar=oArtEnv.getTara();
                                    lczzEnvComTav=oArtEnv.getVArTara();
                                }
                            }
                            if (!c.getString(33).trim().equals("") && !c.getString(33).trim().equals("-1")){
                                if (leeArtEnv(c.getString(33), String.format(Locale.getDefault(),"%03d", c.getInt(34)))) {
                                    ldzzEnvCsmTar=oArtEnv.getTara();
                                    lczzEnvCsmTav=oArtEnv.getVArTara();
                                }
                            }
                            if (!c.getString(36).trim().equals("") && !c.getString(36).trim().equals("-1")){
                                if (leeArtEnv(c.getString(36), String.format(Locale.getDefault(),"%03d", c.getInt(37)))) {
                                    ldzzEnvPesTar=oArtEnv.getTara();
                                    lczzEnvPesTav=oArtEnv.getVArTara();
                                }
                            }

                        }

                        // A quantity that is zero or negative is stored as 1; for example, 0 or -2
                        // becomes 1.
                        ldzzEnvAlmCan = c.getFloat(23);
                        ldzzEnvBasCan = c.getFloat(26);
                        ldzzEnvLogCan = c.getFloat(29);
                        ldzzEnvComCan = c.getFloat(32);
                        ldzzEnvCsmCan = c.getFloat(35);
                        ldzzEnvPesCan = c.getFloat(38);

                        if (ldzzEnvAlmCan <= 0) {ldzzEnvAlmCan = 1;}
                        if (ldzzEnvBasCan <= 0) {ldzzEnvBasCan = 1;}
                        if (ldzzEnvLogCan <= 0) {ldzzEnvLogCan = 1;}
                        if (ldzzEnvComCan <= 0) {ldzzEnvComCan = 1;}
                        if (ldzzEnvCsmCan <= 0) {ldzzEnvCsmCan = 1;}
                        if (ldzzEnvPesCan <= 0) {ldzzEnvPesCan = 1;}

                    }
                    // Hasta aquí lo de los Envases

                    if (oAgente.getCAM().substring(9,10).trim().equals("0")){
                        // Reached when the 10th character of CAM is "0": no PV amount is carried.
                        // In the other case fdArtPV is used.
                        dImpPV = 0;
                    } else {
                        dImpPV = c.getFloat(39);
                    }

                    // The residue group is cleared only when the 9th character of CAM is not "0"
                    // and the order's TipoTR or TR is "0". In every other case the article's
                    // fiArtGruTR is looked up, and a group that leeGrupoTR does not return yields
                    // type and amount 0.
                    if ((!oAgente.getCAM().substring(8,9).trim().equals("0")) && ((oPedidosCab.getTipoTR().trim().equals("0")) || (oPedidosCab.getTR().trim().equals("0")))){
                        iGruTR = 0; iTipoTR = 0; dImpTR = 0;
                    }else{
                        iGruTR = c.getInt(40);
                        oResiduos = gestorTR.leeGrupoTR(iGruTR);
                        if (oResiduos != null){
                            iTipoTR = StringToInteger(oResiduos.getTipo());
                            dImpTR = oResiduos.getImporte();
                        }else{
                            iTipoTR = 0; dImpTR = 0;
                        }
                    }


                    if (c.getString(11).trim().equals("4")) {
                        cSiEnvase = "1";
                    } else {
                        cSiEnvase = "0";
                    }

                    String cfecu = c.getString(3);
                    // The code expects fcEstFecha as YYYYMMDD and rewrites it as DD/MM/YYYY for
                    // fcUltVta. A value shorter than 8 characters throws, which ends the whole
                    // load in the catch below.
                    cFecU1 = cfecu.substring(6,8)+"/"+cfecu.substring(4,6)+"/"+cfecu.substring(0,4);


                    dCanAlm=0; dCanBas=0; dCanLog=0; dCanCom=0; dCanCsm=0; dCan =0;
                    iUnd=0;
                    // Last-sale quantities from the history are copied only when the 3rd character
                    // of SRCD is "1". Otherwise the line starts at zero.
                    if (oAgente.getSRCD().substring(2,3).trim().equals("1")){
                        iUnd = c.getInt(4);
                        dCanAlm = c.getFloat(5);
                        dCanBas = c.getFloat(6);
                        dCanLog = c.getFloat(7);
                        dCanCom = c.getFloat(8);
                        dCanCsm = c.getFloat(9);
                        dCan = c.getFloat(10);}

                    // Lines are only added while the number from LineaNEXT is below 999. iLinea is
                    // raised after each insert so that the loop condition stops the scan once it
                    // reaches 999.
                    iLinea =  gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                    if (iLinea < 999){

                        id = gestorPEDLIN.siguienteID();
                        iTivCli=c.getInt(45);

                        cCopyTOya="";
                        // A piTivCli other than -1 replaces the article's fiArtTiva and builds
                        // fcPelTipoIva as its two-digit code followed by "100000", padded to 40 by
                        // MdShared.RPAD. For example, 3 gives "03100000". With -1, the article's
                        // fcArtTipoIva (column 72) is copied as is.
                        if (piTivCli != -1){
                            iTivCli = piTivCli;
                            cCopyTOya = MdShared.RPAD(String.format(Locale.getDefault(),"%02d", piTivCli) + "100000", 40);
                        }else{
                            cCopyTOya =c.getString(72);
                        }

                        // This value is bound to fcClaveAP and stays empty.
                        String cClaveAG = "";
                        String cClaseART;

                        cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(cArti, iPress));

                        cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , " +
                                "fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
                                "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
                                "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
                                "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                                "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                                "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                                "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                                "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                                "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                                "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
                                "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                                "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
                                "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
                                "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                                "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
                                "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
                                "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, " +
                                "fcHRL, " +
                                "fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                                "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc) VALUES (";

                        // fiEje is padded to four digits and fiLinea to three, as text only, so
                        // SQLite still reads each literal as an integer (7 gives 007, read as 7).
                        // fdNum goes through %f in the default locale, which writes a decimal
                        // comma in some locales, hence the replace: 125 becomes "125,000000" and
                        // then "125.000000", so the value does not split the VALUES list.
                        cComm2 =
                                String.format(Locale.getDefault(),"%d", id) + ",?," +                                   // fcPed
                                        String.format(Locale.getDefault(),"%04d", piShEjer) + ",?," +

                                        String.format(Locale.getDefault(),"%d",piShCentro ) + "," +                    // fiCen
                                        String.format(Locale.getDefault(),"%d",StringToInteger(pcShEmisor)) + "," +                      // fiTer
                                        String.format(Locale.getDefault(),"%f",pdShNumero ).replace(",", ".") + "," +                  // fdNum
                                        String.format(Locale.getDefault(),"%03d", iLinea) + "," +
                                        String.format(Locale.getDefault(),"%d",0 ) + ",?," +  //sublinea
                                        iPress + ",?,?,?," +                                                            // fcSiPress, FCSIDOS, FCDESC
                                        String.format(Locale.getDefault(),"%d",iTivCli ) + ",?," +                          //FITIVA, FCTIPART
                                        String.format(Locale.getDefault(),"%d",c.getInt(46) ) + ","+                 // 46 FISECC
                                        String.format(Locale.getDefault(),"%d",c.getInt(47) ) + ","+                 // 47 FIDIV
                                        String.format(Locale.getDefault(),"%d",c.getInt(48) ) + ","+                 // 48 FIFAM
                                        String.format(Locale.getDefault(),"%d",c.getInt(49) ) + ","+                 // 49 sUBF
                                        String.format(Locale.getDefault(),"%d",c.getInt(50) ) + ","+                 // 50 FGRU
                                        String.format(Locale.getDefault(),"%d",c.getInt(51) ) + ","+                 // 51 FFAB
                                        String.format(Locale.getDefault(),"%d",c.getInt(52) ) + ",?," +                // 52 FMAR, fcSiUnd
                                        String.format(Locale.getDefault(),"%d",iMedida ) + "," +                      // fiMedi
                                        FloatToString(c.getFloat(42), 2) + "," +        // fdMulti
                                        FloatToString(c.getFloat(54), 0) + "," +        // fdUCom
                                        FloatToString(c.getFloat(55), 0) + "," +        // fdULog
                                        FloatToString(c.getFloat(56), 0) + "," +        // fdULoB
                                        FloatToString(c.getFloat(57), 0) + "," +        // fdCalB
                                        FloatToString(c.getFloat(58), 2) + "," +        // fdUAlm
                                        String.format(Locale.getDefault(),"%d", iUnd) + ",";                         // fiUnd


                        // Quantities use piDeciCan decimals, the price piDeciPre and the discount
                        // piDeciDto. FcTDto is always the literal '%', and every promotion, offer
                        // and special-price field starts at zero or empty. fdFia takes fdArtFi,
                        // fdPesCsm and fdVolCsm take fdArtSumPes and fdArtSumVol, and fdPrTarifa
                        // gets dTarifa.
                        cComm3 =
                                FloatToString(dCanAlm, 2) + ","+
                                        FloatToString(dCanBas, 2) + ","+
                                        FloatToString(dCanLog, 2) + ","+
                                        FloatToString(dCanCom, 2) + ","+
                                        FloatToString(dCanCsm, 2) + ","+
                                        FloatToString(dCan, piDeciCan) +","+

                                        "?," +                                                                           // fcEnvAlmCod
                                        String.format(Locale.getDefault(),"%d",c.getInt(22)) +  "," +                           // FiEnvAlmPrs
                                        FloatToString(ldzzEnvAlmTar, 2) +  ",?," +                                                                   // FdEnvAlmTar, FceEnvAlmTaV
                                        FloatToString(ldzzEnvAlmCan, piDeciCan) + "," + // FdEnvAlmCan

                                        "?," +                                                                           // fcEnvBasCod
                                        String.format(Locale.getDefault(),"%d",c.getInt(25)) + "," +                                             // fiEnvBasPrs
                                        FloatToString(ldzzEnvBasTar, 2) +  ",?," +                                                                   // FdEnvBasTar, FceEnvBasTaV
                                        FloatToString(ldzzEnvBasCan, piDeciCan) + ",?," +  // FdEnvBasCan, fcEnvLogCod

                                        String.format(Locale.getDefault(),"%d",c.getInt(28)) + "," +                                            // FiEnvLogPrs
                                        FloatToString(ldzzEnvLogTar, 2) +  ",?," +                                                                   // FdEnvLogTar, FceEnvLogTaV
                                        FloatToString(ldzzEnvLogCan, piDeciCan) +  ",?," +  // FdEnvLogCan, fcEnvComCod

                                        String.format(Locale.getDefault(),"%d",c.getInt(31)) + "," +                                         // FiEnvComPrs
                                        FloatToString(ldzzEnvComTar, 2) +  ",?," +                                                                   // FdEnvComTar, FceEnvComTaV
                                        FloatToString(ldzzEnvComCan, piDeciCan) +  ",?," +  // FdEnvComCan, fcEnvCsmCod

                                        String.format(Locale.getDefault(),"%d",c.getInt(34)) + "," +                                            // FiEnvCsmPrs
                                        FloatToString(ldzzEnvCsmTar, 2) +  ",?," +                                                                   // FdEnvCsmTar, FceEnvCsmTaV
                                        FloatToString(ldzzEnvCsmCan, piDeciCan) +  ",?,"  +   // FdEnvCsmCan, FcEnvPesCod

                                        String.format(Locale.getDefault(),"%d",c.getInt(37)) + "," +                                            // FiEnvPesPrs
                                        FloatToString(ldzzEnvPesTar, 2) +  ",?," +                                                                   // FdEnvPesTar, FceEnvPesTaV
                                        FloatToString(ldzzEnvPesCan, piDeciCan) +  "," +  // FdEnvPesCan

                                        FloatToString(0, piDeciCan) +  "," +                                                                                    // FdTara
                                        FloatToString(dPrec, piDeciPre)  + ",'" +                                                     // FdPrecio
                                        "%'," +                                                                                      // FcTDto
                                        FloatToString(0, piDeciDto) +  ",?," +  // FdDto, FcDtoPP
                                        FloatToString(dImpPV, 6) +  "," +  // FdIPV
                                        String.format(Locale.getDefault(),"%d", iGruTR) + "," +                                                    // FiGTR
                                        String.format(Locale.getDefault(),"%d", iTipoTR) +  "," +                                                    // FiTR
                                        FloatToString(dImpTR, 6) +  ",?," +  // fdITR, FcEsEnv
                                        "?,'0',"  +                                                                     // FcDep, FcFia
                                        FloatToString(c.getFloat(61), 2) +  "," +  // FdFia
                                        FloatToString(c.getFloat(62), 3) +  "," +  // FdPesAlm
                                        FloatToString(c.getFloat(63), 3) +  "," +  // FdPesLog
                                        FloatToString(c.getFloat(64), 3) +  "," +  // FdPesCom
                                        FloatToString(c.getFloat(65), 3) +  "," +  // FdPesCsm
                                        FloatToString(c.getFloat(66), 3) +  "," +  // FdVolAlm

                                        FloatToString(c.getFloat(67), 3) +  "," +  // FdVolLog
                                        FloatToString(c.getFloat(68), 3) +  "," +  // FdVolCom
                                        FloatToString(c.getFloat(69), 3) +  "," +  // FdVolCsm
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                                                    // FiProm
                                        "'0',"+ // FcRet
                                        "'0'," +                                                                     // FcCoE
                                        "'',"+                                                                       // FcCoECla
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                                                    // FiCoETip
                                        FloatToString(0, 3) +  "," +                                                 // FdCoEVal
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                           // FiCoEApli
                                        FloatToString(0, 3) +  ",''," +                                              // FdCoEPreRES, FcCoETipRES
                                        FloatToString(0, 3) +  "," +                                                 // FdCoEDtoRES
                                        FloatToString(0, 3) +  ",'','0','',"+                                        // FdCoEPreAJU, FcCoELab, FcOfe, FcOfeCla
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                           // FiOfeTip
                                        FloatToString(0, 3) +  "," +                                                 // FdOfeValor
                                        FloatToString(0, 3) +  "," +                                                 // FdOfeAdi
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                           // FiOfeApli
                                        FloatToString(0, 3) +  ",'0'," +                                             // FdOfePreRES, FcOfeTipRES
                                        FloatToString(0, 3) +  ",'','0','',"+                                        // FdOfeDtoRES, FcOfeLabel, FcPrE, FcPrECla
                                        String.format(Locale.getDefault(),"%d", 0) + "," +                           // FiPrETipo
                                        FloatToString(0, 3) +  "," +                                                 // FdPrEVal
                                        FloatToString(0, 3) +  "," +                                                 // FdPrEAdi
                                        "'"+cLinTrz +  "'," +
                                        "'R'," +
                                        "''," +                                                                     // FCFORNUM
                                        FloatToString(dTarifa, piDeciPre) + ",";

                        // fdUndCan and fdUndTol take fdArtPesAp and fdArtTol, fdPrAju repeats
                        // dTarifa at 2 decimals, and fcTeleventa is fixed to '1'. dPreEPorc is
                        // concatenated as Java float text, which always uses a dot, and it stays 0
                        // in this method.
                        cComm4 = "'',"+ // FcInci

                                "?,"+ // FcUltVta
                                FloatToString(c.getFloat(70), 4) +  "," +  // FdUndCan
                                FloatToString(c.getFloat(71), 4) +  "," +  // FdUndTol
                                FloatToString(pdTamU, 6) +  "," +  // FdTamU
                                FloatToString(pdTamC, 6) +  "," +   // FdTamC
                                FloatToString(dTarifa, 2) +  ",'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1'," +
                                "?, ?, ?, "+dPreEPorc+" , ?,0,'','0')";

                        cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                        // Values bind to the ? markers in the order they appear in the text: 8 in
                        // cComm2, 15 in cComm3 and 5 in cComm4, 28 in all. Adding, removing or
                        // moving a ? in the text means moving the matching entry here.
                        Object[] vInsArgs = new Object[]{
                                String.valueOf(pcShPedido), String.valueOf(pcShSerie), String.valueOf(cArti),
                                cSiPress, String.valueOf(c.getString(44)), cDes, String.valueOf(c.getString(11)),
                                String.valueOf(c.getString(53)),
                                String.valueOf(c.getString(21)), lczzEnvAlmTav,
                                String.valueOf(c.getString(24)), lczzEnvBasTav,
                                String.valueOf(c.getString(27)), lczzEnvLogTav,
                                String.valueOf(c.getString(30)), lczzEnvComTav,
                                String.valueOf(c.getString(33)), lczzEnvCsmTav,
                                String.valueOf(c.getString(36)), lczzEnvPesTav,
                                String.valueOf(c.getString(59)), cSiEnvase, String.valueOf(c.getString(60)),
                                cFecU1, String.valueOf(cCopyTOya), String.valueOf(cClaseART), cClaveAG, cPreERefe};

                        db.execSQL(cCommand, vInsArgs);
                        iLinea=iLinea + 1;

                    }
                } while ((c.moveToNext()) && (iLinea < 999));
            }

            //cerramos el cursor
            c.close();

        }catch(Exception e ){
            // Any failure, from a short configuration string to an SQL error, ends the load with
            // its message shown in a long Toast.
            Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

}
