package jalvolix.app;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.Residuos;

public class FrmRenta extends Activity {

    /**
     * The form's state is kept in fields. LineaPREX reads the current order and its settings from
     * them rather than from parameters.
     */
    private Agente oAgente;
    private Articulo oArticulo;
    private GestorArt gestorART;

    // pedidos
    private PedidosCab oPedidosCab;
    /**
     * These identify the current order. Together with line and subline they are the key checked
     * before inserting.
     */
    private String pcShEmisor, pcShSerie, pcShPedido;
    private int piShCentro, piShEjer;
    private float pdShNumero;
    private Residuos oResiduos;

    private GestorPedLIN gestorPEDLIN;
    private SQLiteDatabase db;
    private Articulo oArtEnv;

    /**
     * Decimal places used when writing quantities, discounts and prices into the line.
     */
    private int piDeciCan, piDeciDto, piDeciPre;

    // politica de precio del reclamo
    private String pcPolCla;
    /**
     * Class and type of the claim price policy, copied into each claim line.
     */
    private int piPolTip;

    private General oGeneral;
    //gestor tratamiento de residuos
    private GestorResiduos gestorTR;

    /**
     * Filled around fxTamC and written to fdTamU/fdTamC.
     */
    private float  pdTamC, pdTamU;

    /**
     * Inserta en PedidosLin una linea de reclamo "(P-PPRM)" del articulo indicado, con la cantidad
     * ldCalCanPrE, si la linea/sublinea no existe todavia en el pedido actual.
     */
    private void LineaPREX(int liLin, int liSul, String lcObsArt, int liObsPrs, float ldCalCanPrE) {
        // Uses gestorART, gestorPEDLIN, gestorTR, db, oGeneral, oAgente and oPedidosCab. Any
        // exception raised inside the try, including from a null one of these, ends in the toast
        // at the bottom, and no line is inserted.
        String cPreERefe = "";
        String lczzArt, lczzDes, lczzTip, lczzTrz;
        int lizzTiV;
        String lczzIVATT, lczzEnvAlmTav, lczzEnvBasTav, lczzEnvLogTav, lczzEnvComTav, lczzEnvCsmTav, lczzEnvPesTav;

        float ldzzMul, ldzzSumTam, ldzzUndCsm;
        // unidades comercial y logistica: no se informan para esta linea
        float ldzzUCom = 0, ldzzULog = 0;

        float ldzzEnvAlmTar, ldzzEnvBasTar, ldzzEnvLogTar, ldzzEnvComTar, ldzzEnvCsmTar, ldzzEnvPesTar;
        float ldzzEnvAlmCan, ldzzEnvBasCan, ldzzEnvLogCan, ldzzEnvComCan, ldzzEnvCsmCan, ldzzEnvPesCan;
        String lczzENVAlmCod, lczzENVBasCod, lczzENVLogCod, lczzENVComCod, lczzENVCsmCod, lczzENVPesCod;
        int lizzENVAlmPRS, lizzENVBasPRS, lizzENVLogPRS, lizzENVComPRS, lizzENVCsmPRS, lizzENVPesPRS;
        float dVtaCsm, dVtaCan, dVtaPre,
                dUCom, dCom, dULog, dLog;
        String cVtaDes;
        int iMedida;
        String cClasesArt;
        float dImpPV, dImpTR;

        int iGrupoTR, iTipoTR, iFab, iMar, iSeccion, iDiv, iFam, iSubf, iGru;

        float lzzPreEPorc = 0;

        try {
            // se comprueba si el articulo-lote existe en la base de datos general
            lczzArt = lcObsArt;
            // The presentation is passed as three zero-padded digits, e.g. 5 -> "005". The same
            // format is used again when the line is written.
            oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs), true);
            if (oArticulo != null) {
                lczzDes = oArticulo.getDes();
                lczzTip = oArticulo.getTipArt();
                lizzTiV = oArticulo.getTiva();

                // tipo de IVA del articulo; si viene vacio se compone a partir del codigo de IVA
                lczzIVATT=oArticulo.getcTipoIva();

                if (lczzIVATT.trim().equals("")) {
                    // Built from the two-digit IVA code, e.g. tiva 3 -> "03100000", then
                    // right-padded to 40 characters.
                    lczzIVATT = String.format(Locale.getDefault(), "%02d", lizzTiV) + "100000";
                    lczzIVATT = MdShared.RPAD(lczzIVATT.trim(), 40);
                }

                iSeccion = oArticulo.getSecc();
                iDiv = oArticulo.getDiv();
                iFam = oArticulo.getfam();
                iSubf = oArticulo.getSubf();
                iGru = oArticulo.getGru();
                iFab = oArticulo.getFab();
                iMar = oArticulo.getMar();
                ldzzMul = oArticulo.getMult();
                ldzzSumTam = oArticulo.getSumTam();
                ldzzUndCsm = oArticulo.getUndCsm();

                lczzTrz = oArticulo.getTrz();
                lczzENVAlmCod = oArticulo.getEAlm();
                lizzENVAlmPRS = oArticulo.getPreEAlm();
                ldzzEnvAlmCan = oArticulo.getCanEAlm();

                lczzENVBasCod = oArticulo.getEBas();
                lizzENVBasPRS = oArticulo.getPreEBas();
                ldzzEnvBasCan = oArticulo.getCanEBas();

                lczzENVLogCod = oArticulo.getELog();
                lizzENVLogPRS = oArticulo.getPreELog();
                ldzzEnvLogCan = oArticulo.getCanELog();

                lczzENVComCod = oArticulo.getECom();
                lizzENVComPRS = oArticulo.getPreECom();
                ldzzEnvComCan = oArticulo.getCanECom();

                lczzENVCsmCod = oArticulo.getECsm();
                lizzENVCsmPRS = oArticulo.getPreECsm();
                ldzzEnvCsmCan = oArticulo.getCanECSm();

                lczzENVPesCod = oArticulo.getEPes();
                lizzENVPesPRS = oArticulo.getPreEPes();
                ldzzEnvPesCan = oArticulo.getCanEPes();

                cVtaDes = "(P-PPRM)" + lczzDes.trim();
                // The description always ends up exactly 50 characters long. Shorter text is
                // padded and longer text is cut, e.g. a 60-character result keeps its first 50.
                if (cVtaDes.length() <= 50)
                    cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
                cVtaDes = cVtaDes.substring(0, 50);

                dVtaCsm = ldCalCanPrE;
                dVtaCan = ldCalCanPrE;
                dVtaPre = 0;
                // For type "2" the consumption quantity equals the entered quantity. Otherwise it
                // is divided by the multiplier when that is not 1, rounded to the general quantity
                // decimals, e.g. 12 with multiplier 6 -> 2.
                if (lczzTip.trim().equals("2"))
                    dVtaCsm = ldCalCanPrE;
                else {
                    if (ldzzMul != 1)
                        dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
                }
            } else
                return;//fin

            //UNIDAD COMERCIAL
            dUCom = 0;
            dCom = 0;
            dULog = 0;
            dLog = 0;
            // A split into commercial/logistic units is recorded only when the division is a whole
            // number, e.g. 24 with unit 12 -> 2 commercial units. With both units at 0, as set
            // above, no branch assigns, and all four values are written as 0.
            if (ldzzUCom > 1) {
                if (dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
                    dUCom = ldzzUCom;
                    dCom = dVtaCsm / ldzzUCom;

                    if (ldzzULog > 1 && dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0)) {
                        dULog = ldzzULog;
                        dLog = dUCom / ldzzULog;
                    }
                }
            } else {
                if (ldzzULog > 1 && dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
                    dUCom = ldzzUCom;
                    dULog = ldzzULog;
                    dCom = dVtaCsm;
                    dLog = dVtaCsm / ldzzULog;
                }
            }

            //ENVASES
            // inicializamos
            ldzzEnvAlmTar = 0;
            ldzzEnvBasTar = 0;
            ldzzEnvLogTar = 0;
            ldzzEnvComTar = 0;
            ldzzEnvCsmTar = 0;
            ldzzEnvPesTar = 0;
            lczzEnvAlmTav = "0";
            lczzEnvBasTav = "0";
            lczzEnvLogTav = "0";
            lczzEnvComTav = "0";
            lczzEnvCsmTav = "0";
            lczzEnvPesTav = "";

            // Containers are looked up only when the general setting is not "0". Otherwise the
            // tares stay 0 and the tare strings stay "0", except the weight one, which stays "".
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // se comprueban los envases asociados al articulo
                // we verify for ENVALM
                if (!lczzENVAlmCod.trim().equals("") && !lczzENVAlmCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVAlmCod, String.format(Locale.getDefault(), "%03d", lizzENVAlmPRS))) {
                        // encontrado
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }

                // we verify for ENVBAS
                if (!lczzENVBasCod.trim().equals("") && !lczzENVBasCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVBasCod, String.format(Locale.getDefault(), "%03d", lizzENVBasPRS))) {
                        //encontrado
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }

                // we verify for ENVLOG
                if (!lczzENVLogCod.trim().equals("") && !lczzENVLogCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVLogCod, String.format(Locale.getDefault(), "%03d", lizzENVLogPRS))) {
                        //encontrado
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }

                // we verify for ENVCOM
                if (!lczzENVComCod.trim().equals("") && !lczzENVComCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVComCod, String.format(Locale.getDefault(), "%03d", lizzENVComPRS))) {
                        //encontrado
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }

                // we verify for ENVCSM
                if (!lczzENVCsmCod.trim().equals("") && !lczzENVCsmCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVCsmCod, String.format(Locale.getDefault(), "%03d", lizzENVCsmPRS))) {
                        //encontrado
                        ldzzEnvCsmTar = oArtEnv.getTara();

                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }

                // we verify for ENVPES
                if (!lczzENVPesCod.trim().equals("") && !lczzENVPesCod.trim().equals("-1"))
                    if (leeArtEnv(lczzENVPesCod, String.format(Locale.getDefault(), "%03d", lizzENVPesPRS))) {
                        //encontrado
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
            }

            // las cantidades no pueden ser 0
            if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
            if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
            if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
            if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
            if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
            if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

            //reclamos: código, clase, tipo, valor, adicional
            //politicas de precio de reclamo

            String cTienePress;
            String cVtaPrE,cVtaPrECla;
            int iVtaPrETip;
            float dVtaPrEVal;
            float dVtaPrEAdi;

            // The price-policy fields of the claim line take class and type from the form's
            // policy. The policy value is the claimed quantity, not a price, and the additional
            // value is 0.
            cVtaPrE = "1";
            cVtaPrECla=pcPolCla;
            iVtaPrETip=piPolTip;
            dVtaPrEVal = ldCalCanPrE;
            dVtaPrEAdi= 0;

           // The insert happens only when this line/subline is not yet in the current order.
           // Otherwise the method ends without writing anything and without any message.
           if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liLin, liSul)) {

                cTienePress = "0";
                if (MdShared.isNumerico(oArticulo.getMed(), 0))
                    StringToInteger(oArticulo.getMed());
                if (TienePrese(lczzArt))
                    cTienePress = "1";

                // se define el importe del contenido de residuo peligroso
                dImpPV = oArticulo.getPV();
                iGrupoTR = 0;
                iTipoTR = 0;
                dImpTR = 0;

                //entra si :(la categoria NO ES CON TRATAMIENTO DE RESIDUOS) o
                // bien (ni el tipo de residuo ni el tratamiento vienen a 0)
                if (oAgente.getCAM().substring(8,9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                    //buscamos el grupo tratamiento
                    iGrupoTR = oArticulo.getTR();
                    oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                    // If the treatment group is not found, the group number from the article is
                    // still written, but type and amount stay 0.
                    if (oResiduos != null) {
                        iTipoTR = StringToInteger(oResiduos.getTipo());
                        dImpTR = oResiduos.getImporte();
                    }
                }
                // unidad de medida; 6 si no es numerica
                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                } else {
                    iMedida = 6;
                }
                // These are reset before fxTamC, so values from a previous line are not written if
                // it leaves them unchanged.
                pdTamC=0;
                pdTamU=0;
                fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm);
                //obtenemos las clases de articulos para marca en pedidoslin
                cClasesArt=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt,liObsPrs));
                // The new row's index comes from the next free ID in PedidosLin.
                int iNum = gestorPEDLIN.siguienteID();
                String cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
                        "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
                        "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                        "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                        "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                        "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                        "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                        "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                        "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , " +
                        "fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,"+
                        "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli , " +
                        "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe " +
                        ",fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES , " +
                        "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , " +
                        "fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , "+
                        "fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL," +
                            "fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                            "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna,fcPrERefeEsta,fiReserva) VALUES (";

                String cClaveAG = "";
            // The VALUES text mixes literals with "?" placeholders. Each "?" is filled in order
            // from the array passed to execSQL, so adding, removing or moving a column means
            // changing the same position in both places, or values land in the wrong columns.
            String cComm2 = String.format(Locale.getDefault(), "%d", iNum) + ",?," + String.format(Locale.getDefault(), "%04d", piShEjer) + ","
                    + "?," + String.format(Locale.getDefault(), "%d", piShCentro) + ",?," + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".")
                    + "," + String.format(Locale.getDefault(), "%03d", liLin) + "," + String.format(Locale.getDefault(), "%d", liSul) + ",?"
                    + "," + String.format(Locale.getDefault(), "%03d", liObsPrs) + ",?"
                    + ",?,?," + String.format(Locale.getDefault(), "%d", lizzTiV) + ",?," + String.format(Locale.getDefault(), "%d", iSeccion)
                    + "," + String.format(Locale.getDefault(), "%d", iDiv) + "," + String.format(Locale.getDefault(), "%d", iFam) + "," + String.format(Locale.getDefault(), "%d", iSubf) + "," + String.format(Locale.getDefault(), "%d", iGru)
                    + "," + String.format(Locale.getDefault(), "%d", iFab) + "," + String.format(Locale.getDefault(), "%d", iMar) + ",?"
                    + "," + String.format(Locale.getDefault(), "%d", iMedida)
                    + "," + MdShared.FloatToString(ldzzMul, 2) + "," + MdShared.FloatToString(dUCom, 0)
                    + "," + MdShared.FloatToString(dULog, 0) + "," + MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(), 0)
                    + "," + MdShared.FloatToString(oArticulo.getUndAlm(), 2)
                    + "," + String.format(Locale.getDefault(), "%d", 0) + ","
                    + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(dLog, 2) + "," + MdShared.FloatToString(dCom, 2) + "," + MdShared.FloatToString(dVtaCsm, 2) + "," + MdShared.FloatToString(dVtaCan, piDeciCan) + ",?," + String.format(Locale.getDefault(), "%d", lizzENVAlmPRS)
                    + "," + MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",?," +
                    MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",?," + String.format(Locale.getDefault(), "%d", lizzENVBasPRS) + "," + MdShared.FloatToString(ldzzEnvBasTar, 2) + ","
                    + "?," + MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzENVLogPRS) + "," + MdShared.FloatToString(ldzzEnvLogTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvLogCan
                    , piDeciCan) + ",?," + String.format(Locale.getDefault(), "%d", lizzENVComPRS)
                    + "," + MdShared.FloatToString(ldzzEnvComTar, 2) + ",?,"
                    + MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzENVCsmPRS) + "," + MdShared.FloatToString(ldzzEnvCsmTar, 2) + ","
                    + "?," + MdShared.FloatToString(ldzzEnvCsmCan,
                    piDeciCan) + ",?"
                    + "," + String.format(Locale.getDefault(), "%d", lizzENVPesPRS) + "," + MdShared.FloatToString(ldzzEnvPesTar, 2) + ","
                    + "?," + MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + "," + MdShared.FloatToString(0, piDeciCan)
                    + "," + MdShared.FloatToString(dVtaPre, piDeciPre) + ","
                    + "'%'," + MdShared.FloatToString(0, piDeciDto) + ",?"
                    + "," + MdShared.FloatToString(dImpPV, 6) + "," + String.format(Locale.getDefault(), "%d", iGrupoTR)
                    + "," + String.format(Locale.getDefault(), "%d", iTipoTR) + "," + MdShared.FloatToString(dImpTR, 6) + ",'0','0',"
                    + "'0'," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(oArticulo.getAlmPes(), 3) + ","
                    + MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," + MdShared.FloatToString(oArticulo.getComPes(), 3) + "," + MdShared.FloatToString(oArticulo.getSumPes(), 3)
                    + "," + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," + MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," + MdShared.FloatToString(oArticulo.getComVol(), 3)
                    + "," + MdShared.FloatToString(oArticulo.getSumVol(), 3)
                    + "," + String.format(Locale.getDefault(), "%d", 0) + "," + "'0','0',"
                    + "'', 0, 0, 0, 0, '', 0, 0, ''," + "'0',"
                    + "'', 0, 0, 0, 0, 0, '', 0, '',"
                    + "?,?," + String.format(Locale.getDefault(), "%d", iVtaPrETip)+ "," + MdShared.FloatToString(dVtaPrEVal, piDeciPre) + "," + MdShared.FloatToString(dVtaPrEAdi, piDeciPre)
                    + ",?"
                    + ",'" + "R" + "',"
                    + "'',"
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","
                    + "'','',"
                    + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ","
                    + MdShared.FloatToString(oArticulo.getTol(), 4) + ","
                    + MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ","
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre)
                    + ","+"'0',"
                    + "'','', "
                    + "'', "
                    + "'', "
                    + "'', "
                    + "0.0, "
                    + "0.0, "
                    + "0.0, "
                    + "0.0, "
                    + "0.0, "
                    + "0.0,"
                    +"'',"
                    +"'1',"
                    + "?,"+ "?," + "?, " + lzzPreEPorc +
                    ", ?"+ ",0)";



                String cCommand = cComm1 + cComm2;

                    // The bound values follow the "?" placeholders in order. The emitter is bound
                    // as an integer and the text columns as strings.
                    db.execSQL(cCommand, new Object[]{
                            pcShPedido, pcShSerie, StringToInteger(pcShEmisor), lczzArt, cTienePress,
                            String.valueOf(oArticulo.getDOS()), cVtaDes, lczzTip, String.valueOf(oArticulo.getGEsUnd()),
                            lczzENVAlmCod, lczzEnvAlmTav, lczzENVBasCod, lczzEnvBasTav,
                            lczzENVLogCod, lczzEnvLogTav, lczzENVComCod, lczzEnvComTav,
                            lczzENVCsmCod, lczzEnvCsmTav, lczzENVPesCod, lczzEnvPesTav,
                            String.valueOf(oArticulo.getDtopp()), cVtaPrE, cVtaPrECla, lczzTrz,
                            lczzIVATT, cClasesArt, cClaveAG, cPreERefe});
                }
            } catch(Exception e){
                // Every failure is reduced to a toast with the exception message. Nothing is
                // rethrown, so the caller cannot tell whether the line was inserted.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
    }

}
