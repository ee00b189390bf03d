package jalvolix.app;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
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

public class FrmTotales extends Activity{

    private SQLiteDatabase db;
    private String pcPolCla;
    private int piPolTip;
    private float pdTamU;
    private float pdTamC;
    private String pcShEmisor;
    private String pcShPedido;
    private String pcShSerie;
    private int piShEjer;
    private int piShCentro;
    private float pdShNumero;
    private General oGeneral;
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;
    private Agente oAgente;
    private Articulo oArtEnv;
    private Residuos oResiduos;
    private PedidosCab oPedidosCab;

    private GestorArt gestorART;
    private Articulo oArticulo;
    private GestorPedLIN gestorPEDLIN;
    private GestorResiduos gestorTR;

    /**
     * Adds one order line for article lcObsArt, presentation liObsPrs and quantity ldCalCanPrE, at
     * line liLin and subline liSul of the order whose key is held in the pcSh*, piSh* and
     * pdShNumero fields. The description gets the "(P-PPRM)" prefix and the price is 0.
     */
    private void LineaPREX(int liLin,int liSul,String lcObsArt,int liObsPrs,float ldCalCanPrE) {
        int lizzTiV;
        String lczzTiV;
        String lczzArt;
        int lizzPrs;
        String lczzDes;
        String lczzTip;
        int lizzSec;
        int lizzDiv;
        int lizzFam;
        int lizzSuf;
        int lizzGru;
        int lizzFab;
        int lizzMar;
        float ldzzMul;
        String lczzTrz;
        float ldzzSumTam;
        float ldzzUndCsm;
        String lczzEnvAlmCod="0";
        int lizzEnvAlmPrs;
        float ldzzEnvAlmTar=0;
        String lczzEnvAlmTav="0";
        float ldzzEnvAlmCan;
        String lczzEnvBasCod="0";
        int lizzEnvBasPrs;
        float ldzzEnvBasTar=0;
        String lczzEnvBasTav="0";
        float ldzzEnvBasCan;
        String lczzEnvLogCod="0";
        int lizzEnvLogPrs;
        float ldzzEnvLogTar=0;
        String lczzEnvLogTav="0";
        float ldzzEnvLogCan;
        String lczzEnvComCod="0";
        int lizzEnvComPrs;
        float ldzzEnvComTar=0;
        String lczzEnvComTav="0";
        float ldzzEnvComCan;
        String lczzEnvCsmCod="0";
        int lizzEnvCsmPrs;
        float ldzzEnvCsmTar=0;
        String lczzEnvCsmTav="0";
        float ldzzEnvCsmCan;
        String lczzEnvPesCod="";
        int lizzEnvPesPrs;
        float ldzzEnvPesTar=0;
        String lczzEnvPesTav="";
        float ldzzEnvPesCan;
        float dVtaCsm;
        float dVtaCan;
        String cVtaDes;
        String cVtaPrE;
        String cVtaPrECla;
        float dVtaPrEVal;

        float dVtaPrEAdi;
        int iVtaPrETip;
        float dVtaPre;
        float dImpPV;
        int iTipoTR;
        int iGrupoTR;
        float dImpTR;
        String cRateo="";
        float ldzzUCom=0;
        String cTienePress;
        int iMedida;
        String cComm1;
        String cComm2;
        String cComm4;
        String cCommand;
        int iNum;
        String cClaveAG;
        String cPreERefe = "";
        String cClaseART;
        float dPreEPorc = 0;
        float dUCom = 0;
        float dCom = 0;
        float dULog = 0;
        float dLog = 0;

        try {
            // The presentation is passed as three digits, so 7 becomes "007".
            oArticulo = gestorART.leeArt(lcObsArt,String.format(Locale.getDefault(),"%03d",liObsPrs), true);
            // For an unknown article, nothing is inserted and no message is shown.
            if (oArticulo==null) return;
            lczzArt = lcObsArt;
            lizzPrs = liObsPrs;
            lczzDes = oArticulo.getDes();
            lczzTip = oArticulo.getTipArt();
            lizzTiV=oArticulo.getTiva();
            lczzTiV=oArticulo.getcTipoIva();
            lizzSec =oArticulo.getSecc();
            lizzDiv = oArticulo.getDiv();
            lizzFam= oArticulo.getfam();
            lizzSuf= oArticulo.getSubf();
            lizzGru = oArticulo.getGru();
            lizzFab = oArticulo.getFab();
            lizzMar = oArticulo.getMar();
            ldzzMul = oArticulo.getMult();
            ldzzSumTam = oArticulo.getSumTam();
            ldzzUndCsm = oArticulo.getUndCsm();
            lczzTrz = oArticulo.getTrz();
            lczzEnvAlmCod=oArticulo.getEAlm();
            lizzEnvAlmPrs = oArticulo.getPreEAlm();
            ldzzEnvAlmCan = oArticulo.getCanEAlm();
            lczzEnvBasCod = oArticulo.getEBas();
            lizzEnvBasPrs = oArticulo.getPreEBas();
            ldzzEnvBasCan = oArticulo.getCanEBas();
            lczzEnvLogCod = oArticulo.getELog();
            lizzEnvLogPrs = oArticulo.getPreELog();
            ldzzEnvLogCan = oArticulo.getCanELog();
            lczzEnvComCod = oArticulo.getECom();
            lizzEnvComPrs = oArticulo.getPreECom();
            ldzzEnvComCan = oArticulo.getCanECom();
            lczzEnvCsmCod = oArticulo.getECsm();
            lizzEnvCsmPrs = oArticulo.getPreECsm();
            ldzzEnvCsmCan = oArticulo.getCanECSm();
            lczzEnvPesCod = oArticulo.getEPes();
            lizzEnvPesPrs = oArticulo.getPreEPes();
            ldzzEnvPesCan = oArticulo.getCanEPes();

            // The description is fixed to exactly 50 characters: short ones are right-padded and
            // longer ones are cut. For example, the 8-character prefix plus a 45-character name
            // gives 53, which is cut to 50. For short descriptions the substring relies on the
            // padding to reach 50.
            cVtaDes="(P-PPRM)"+lczzDes.trim();
            if(cVtaDes.length()<=50)
                cVtaDes= MdShared.RPAD(cVtaDes.trim(), 50);
            cVtaDes=cVtaDes.substring(0,50);

            // Quantity in consumption units. Type "2" keeps the entered quantity. Other types
            // divide by the multiplier when it isn't 1, so 12 with multiplier 6 gives 2.
            dVtaCsm = ldCalCanPrE;
            dVtaCan = ldCalCanPrE;
            // The price written to fdPrecio is always 0 for this line.
            dVtaPre = 0;

            if (lczzTip.trim().equals("2")) {
                dVtaCsm = ldCalCanPrE;
            } else {
                if (ldzzMul != 1) {
                    dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
                }
            }
            if ((ldzzUCom > 1) && (dVtaCsm / ldzzUCom) == MdShared.Redondea((dVtaCsm / ldzzUCom), 0)) {
                dUCom = ldzzUCom;
                dCom = (dVtaCsm / ldzzUCom);
                if ((0) > 1 && (dUCom / 0) == MdShared.Redondea((dUCom / 0), 0)){
                    dULog = 0;
                    dLog = (dUCom / 0);
                }
            }else if ((0) > 1 && (dVtaCsm / 0) == MdShared.Redondea((dVtaCsm / 0), 0)){
                dUCom = ldzzUCom;
                dULog = 0;
                dCom = dVtaCsm;
                dLog = (dVtaCsm / 0);
            }

            // Envelope taras are looked up only when the general envases setting isn't "0". A
            // blank code or "-1" means there is no envelope. If the setting is "0" or a lookup
            // fails, the tara stays 0 and the tara value stays "0". The Pes envelope is the
            // exception: its tara value stays "".
            if (!oGeneral.getEnvases().trim().equals("0")) {
                if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
                    // Taras are copied only when leeArtEnv returns true, which is taken to mean
                    // oArtEnv holds the envelope just read.
                    if(leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(),"%03d",lizzEnvAlmPrs))){
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
                    if(leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(),"%03d",lizzEnvBasPrs))){
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
                    if(leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(),"%03d",lizzEnvLogPrs))){
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
                    if(leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(),"%03d",lizzEnvComPrs))){
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
                    if(leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(),"%03d",lizzEnvCsmPrs))){
                        ldzzEnvCsmTar = oArtEnv.getTara();
                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
                    if(leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(),"%03d",lizzEnvPesPrs))){
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }
            // Envelope quantities of zero or less are stored as 1, so -2 becomes 1 and every
            // fdEnv*Can written is at least 1.
            if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
            if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
            if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
            if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
            if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
            if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

            // Values for the PrE block: flag "1", class and type from the current pcPolCla and
            // piPolTip, and the line quantity as the value with no add-on.
            cVtaPrE = "1";
            cVtaPrECla=pcPolCla;
            iVtaPrETip=piPolTip;
            dVtaPrEVal=ldCalCanPrE;
            dVtaPrEAdi=0;
            //  Comprueba que la linea no exista antes de insertarla
            if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liLin, liSul)) {
                cTienePress="0";
                if(MdShared.isNumerico(oArticulo.getMed(),0))
                    iMedida=StringToInteger(oArticulo.getMed());
                if(TienePrese(lczzArt))
                    cTienePress="1";

                dImpPV = oArticulo.getPV();
                // The residue tax group is copied from the article in two cases: when the agent's
                // CAM flag at index 8 is "0", or when the order header has both TipoTR and TR
                // different from "0". Otherwise group, type and amount are all 0. getCAM() needs
                // at least 9 characters, or substring throws and the line ends in the toast.
                if (oAgente.getCAM().substring(8, 9).trim().equals("0") || !(oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                    iGrupoTR = oArticulo.getTR();
                    oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                    // If there is no residue row for the group, the group number is still stored,
                    // with type and amount 0.
                    if (oResiduos != null) {
                        iTipoTR = StringToInteger(oResiduos.getTipo());
                        dImpTR = oResiduos.getImporte();
                    } else {
                        iTipoTR = 0;
                        dImpTR = 0;
                    }
                } else {
                    iGrupoTR = 0;
                    iTipoTR = 0;
                    dImpTR = 0;
                }
                // A non-numeric measure code is stored as 6.
                if (MdShared.isNumerico(oArticulo.getMed().trim(),0))
                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                else
                    iMedida = 6;
                // pdTamU and pdTamC are written into fdTamU and fdTamC below. They are zeroed
                // before fxTamC so values from an earlier call can't reach this row unless fxTamC
                // sets them.
                pdTamC = 0;
                pdTamU = 0;
                fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm);

                cClaseART=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
                // This id becomes fiPedLin_Ind.
                iNum = gestorPEDLIN.siguienteID();

                // Columns here and the values built below are matched only by position. The VALUES
                // part holds 31 "?" markers, bound in order from aArgs. Adding, removing or moving
                // a column means changing the value strings and the aArgs list together.
                cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                        "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision) VALUES (";
                cClaveAG="";
                cRateo="";
                List<Object> aArgs = new ArrayList<>();
                cComm2 = String.format(Locale.getDefault(), "%d", iNum) + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%04d", piShEjer) + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".") + "," +
                        String.format(Locale.getDefault(), "%03d", liLin) + "," + String.format(Locale.getDefault(), "%d", liSul) + "," +
                        "?"+","+ String.format(Locale.getDefault(), "%03d", lizzPrs) +"," +
                        "?" + "," +
                        "?" + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%d", lizzTiV) + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%d", lizzSec) + "," +
                        String.format(Locale.getDefault(), "%d", lizzDiv) + "," + String.format(Locale.getDefault(), "%d", lizzFam) + "," +
                        String.format(Locale.getDefault(), "%d", lizzSuf) + "," + String.format(Locale.getDefault(), "%d", lizzGru) + "," +
                        String.format(Locale.getDefault(), "%d", lizzFab) + "," + String.format(Locale.getDefault(), "%d", lizzMar) + "," +
                        "?" + "," + String.format(Locale.getDefault(), "%d", iMedida) + "," +
                        MdShared.FloatToString(ldzzMul, 2) + "," + MdShared.FloatToString(dUCom, 0) + "," +
                        MdShared.FloatToString(dULog, 0) + "," + MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                        MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," + String.format(Locale.getDefault(), "%d", 0) + "," ;

                // fdCANAlm and fdCANBas are 0. fdCan uses piDeciCan decimals, while the other
                // quantities here use 2.
                String cComm3b = MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(0, 2) + "," +
                        MdShared.FloatToString(dLog, 2) + "," + MdShared.FloatToString(dCom, 2) + "," +
                        MdShared.FloatToString(dVtaCsm, 2) + "," + MdShared.FloatToString(dVtaCan, piDeciCan) + "," +
                        "?," + String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + "," +
                        MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",?," +
                        MdShared.FloatToString(ldzzEnvAlmCan , piDeciCan) + "," +
                        "?," + String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + "," +
                        MdShared.FloatToString(ldzzEnvBasTar, 2) + ",?," +
                        MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";

                String cComm3c = "?," + String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + "," +
                        MdShared.FloatToString(ldzzEnvLogTar, 2) + ",?," +
                        MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + "," +
                        "?," + String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + "," +
                        MdShared.FloatToString(ldzzEnvComTar, 2) + ",?," +
                        MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + "," +
                        "?," + String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + "," +
                        MdShared.FloatToString(ldzzEnvCsmTar, 2)+ ",?," +
                        MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + "," +
                        "?," + String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + "," +
                        MdShared.FloatToString(ldzzEnvPesTar, 2) + ",?," +
                        MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + "," ;

                // Covers fdTara through fdVolCsm: tara 0, then price, discount type '%' with a 0
                // discount, fcDtoPP as "?", PV and residue tax. After those come three '0' flags,
                // fdFia 0, and the article's weights and volumes.
                String cComm4a =
                        MdShared.FloatToString(0, piDeciCan) + "," +
                                MdShared.FloatToString(dVtaPre, piDeciPre) + "," +
                                "'%'," + MdShared.FloatToString(0, piDeciDto) + "," +
                                "?" + "," +
                                MdShared.FloatToString(dImpPV, 6) + "," +
                                String.format(Locale.getDefault(), "%d", iGrupoTR) + "," + String.format(Locale.getDefault(), "%d", iTipoTR) + "," +
                                MdShared.FloatToString(dImpTR, 6) + ",'0','0','0'," +
                                MdShared.FloatToString(0, 2) + "," +
                                MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," ;

                // Fixed defaults for fiProm through fdOfeDtoRES, 21 values. fcOfeLabel is not in
                // this literal; it takes the first "?" of the next segment.
                String cComm4b="0,'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, ";

                // This segment starts at fcOfeLabel: three "?" for fcOfeLabel, fcPrE and fcPrECla,
                // then fiPrETipo. BuscaTarifa() fills both fdPrTarifa and fdPrAju.
                String cComm4c = "?,?,?," + String.format(Locale.getDefault(), "%d", iVtaPrETip) + "," +
                        MdShared.FloatToString(dVtaPrEVal, piDeciPre) + "," +
                        MdShared.FloatToString(dVtaPrEAdi, piDeciPre) + "," +
                        "?," + "'R','',"
                        + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'','',"
                        + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," + MdShared.FloatToString(oArticulo.getTol(), 4) + "," + MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ","
                        + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,";

                String cComm4d="?,'1',";
                // Tail values: fcPelTipoIva, fcClasesART and fcClaveAP as "?", then fdPrEExterna
                // from dPreEPorc (0), fcPrERefeEsta as "?", fiReserva 0 and fcProvision '0'.
                cComm4 = cComm4a +cComm4b+ cComm4c +cComm4d+ "?,"+
                        "?," + "?" + ", " + MdShared.FloatToString(dPreEPorc,5) + ", " + "?,0,'0')";
                cCommand = cComm1 + cComm2 + cComm3b +cComm3c+ cComm4;

                // Bind order follows the "?" markers from left to right: order, series, emitter,
                // article, the description fields, the six envelope code and tara-value pairs,
                // then the trailing text columns.
                aArgs.add(pcShPedido);
                aArgs.add(pcShSerie);
                aArgs.add(StringToInteger(pcShEmisor));
                aArgs.add(lczzArt);
                aArgs.add(cTienePress);
                aArgs.add(String.valueOf(oArticulo.getDOS()));
                aArgs.add(cVtaDes);
                aArgs.add(lczzTip);
                aArgs.add(String.valueOf(oArticulo.getGEsUnd()));
                aArgs.add(lczzEnvAlmCod);
                aArgs.add(lczzEnvAlmTav);
                aArgs.add(lczzEnvBasCod);
                aArgs.add(lczzEnvBasTav);
                aArgs.add(lczzEnvLogCod);
                aArgs.add(lczzEnvLogTav);
                aArgs.add(lczzEnvComCod);
                aArgs.add(lczzEnvComTav);
                aArgs.add(lczzEnvCsmCod);
                aArgs.add(lczzEnvCsmTav);
                aArgs.add(lczzEnvPesCod);
                aArgs.add(lczzEnvPesTav);
                aArgs.add(String.valueOf(oArticulo.getDtopp()));
                // cRateo fills fcOfeLabel here and fcDesc1 further down, so both are stored as
                // empty strings.
                aArgs.add(cRateo);
                aArgs.add(cVtaPrE);
                aArgs.add(cVtaPrECla);
                aArgs.add(lczzTrz);
                aArgs.add(cRateo);
                aArgs.add(lczzTiV);
                aArgs.add(cClaseART);
                aArgs.add(cClaveAG);
                aArgs.add(cPreERefe);
                db.execSQL(cCommand, aArgs.toArray());
            }
        }catch (Exception e){
            // Any failure, including a rejected SQL statement, is shown as a long toast with the
            // exception message. No row is written, since execSQL is the last step.
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
