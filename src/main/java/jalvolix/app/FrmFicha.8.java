package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorAuditoria;
import jalvolix.bbdd.GestorAuditoriaGPS;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPedLinTRZ;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.Residuos;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;
import jalvolix.uti.ServicioGPS;

/**
 * A simple {@link Fragment} subclass.
 */
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener,  ArtiDialogFragment.onSubmitListener {
    /**
     * Keys of the current order. They are static, so every instance shares them.
     */
    private static int piShEjer;
    private static String pcShPedido;
    private static String pcShSerie;
    private static int piShCentro;
    private static float pdShNumero;
    private static String pcShEmisor;

    public ServicioGPS ServGPS;
    private boolean plshServicioGPS = false;

    private  SQLiteDatabase db ;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorPedLIN gestorPEDLIN;
    private GestorResiduos gestorTR;
    private General oGeneral;

    /**
     * Decimal counts used when writing discount, price and quantity values into SQL.
     */
    private int piDeciDto ;
    private int piDeciPre ;
    private int piDeciCan ;
    private Articulo oArtEnv;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Agente oAgente;
    private Articulo oArticulo;
    private Residuos oResiduos;
    /**
     * A value of "0" turns off writing lot rows.
     */
    private String pcTipoTRZ;

    /**
     * -1 keeps the article's own VAT type.
     */
    private int piTivCli;

    private int piXXRuta;
    private int piXXOrden;

    /**
     * Sums fdCan over every line of the order named by oPedidosLin and returns 0 when there are
     * none. On any error a message is shown and 0 is returned, so a result of 0 cannot tell
     * failure from an empty order.
     */
    private float SumaYaCan() {
        float ldRes = 0;

        try {
            Cursor cursorPENDTE;

            // Order and series are bound as parameters, while the numeric keys are written inline.
            // fdNum's decimal comma becomes a dot, e.g. "12,000000" becomes "12.000000".
            String cQuery = "SELECT fdCan" +
                    " FROM PedidosLin  WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".");

            cursorPENDTE = db.rawQuery(cQuery, aTexto(oPedidosLin.getPed(), oPedidosLin.getSer()));

            if (cursorPENDTE.moveToFirst()) {
                do {
                    ldRes = ldRes + cursorPENDTE.getFloat(0);
                } while(cursorPENDTE.moveToNext());
            }
            cursorPENDTE.close();


        } catch (Exception e) {
            ldRes = 0;
            AvisoYN("ERROR (Ficha SUMAYACAN)", e.getMessage(), getActivity());
        }

        return ldRes;
    }

    /**
     * Inserts oPedidosLin as a new line of the current order, with its lots and stock moves.
     * Returns true only when the row is inserted. Any exception shows a message and returns false.
     * Statements already run stay in place, as nothing here opens a transaction.
     */
    private boolean NuevaLinea(PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {
        boolean lOK = false;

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
            lOK = true;

            int    iGrupoTR = 0;
            int iTipoTR = 0;
            float  dImpTR = 0;

            // The agent's CAM string needs at least nine characters. A shorter one throws, the
            // catch below handles it, and the line is not saved. When CAM index 8 is not "0" and
            // the header's TipoTR or TR is "0", the residue group, type and amount all stay 0.
            if (!oAgente.getCAM().substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))){
            }
            
            else {
                
                iGrupoTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGrupoTR);

                // An unknown residue group leaves the type and amount at 0, but the group number
                // is still written.
                if (oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    dImpTR  = oResiduos.getImporte();
                }
            }

            // Packaging tares are looked up only for documents other than "Pedido" and only when
            // the general packaging flag is not "0". Otherwise every tare is stored as 0 and "0".
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")){

                if (!oGeneral.getEnvases().trim().equals("0")){

                    // Each of the six packaging levels is read only when its code is neither blank
                    // nor "-1". The presentation is zero-padded to three digits, e.g. 7 becomes
                    // "007". Values come from oArtEnv only when leeArtEnv reports success;
                    // otherwise that level keeps 0 and "0".
                    if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")){
                        if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                            ldzzEnvPesTar = oArtEnv.getTara();
                            lczzEnvPesTav = oArtEnv.getVArTara();
                        }
                    }
                }
            }

            // These always overwrite the line's tare fields, replacing any values it carried on
            // entry.
            oPedidosLin.setEnvAlmTar(ldzzEnvAlmTar);
            oPedidosLin.setEnvBasTar(ldzzEnvBasTar);
            oPedidosLin.setEnvLogTar(ldzzEnvLogTar);
            oPedidosLin.setEnvComTar(ldzzEnvComTar);
            oPedidosLin.setEnvCsmTar(ldzzEnvCsmTar);
            oPedidosLin.setEnvPesTar(ldzzEnvPesTar);

            oPedidosLin.setEnvAlmTaV(lczzEnvAlmTav);
            oPedidosLin.setEnvBasTaV(lczzEnvBasTav);
            oPedidosLin.setEnvLogTaV(lczzEnvLogTav);
            oPedidosLin.setEnvComTaV(lczzEnvComTav);
            oPedidosLin.setEnvCsmTaV(lczzEnvCsmTav);
            oPedidosLin.setEnvPesTaV(lczzEnvPesTav);


            String cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(oPedidosLin.getArticulo(), oPedidosLin.getPress()));

            String cClaveAG = oPedidosLin.getFcClaveAP();

            int iLineaLibre;
            // The line number comes from the static order keys, but the row is keyed by
            // oPedidosLin's own fields, so both must name the same order.
            iLineaLibre = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            // The line number is written with three digits, so 999 is the highest allowed. Beyond
            // that no row is inserted and the method returns false.
            if (iLineaLibre > 999) {
                AvisoChulo("", "Máximo numero de lineas ya grabadas", "");
                lOK = false;
            }

            if (lOK) {

                int iTipoIva = oArticulo.getTiva();
                String cTipoIva = oArticulo.getcTipoIva();

                // A client VAT type other than -1 overrides the article's. For example, piTivCli 3
                // gives the code "03100000", passed through RPAD with 40.
                if (piTivCli != -1){
                    iTipoIva = piTivCli;
                    cTipoIva = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", piTivCli) + "100000", 40);
                }

                // The header merchandise discount is copied to the line only when all of these
                // hold:
                if (!oGeneral.getcVar2().substring(6,7).trim().equals("0") && (oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0")
                        && (oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0"))
                        && (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0"))
                        && (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0"))
                        && (((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0))) && oPedidosLin.getDto() == 0 && oPedidosLin.getProm() == 0 && oPedidosCab.getProveedor().trim().equals(""))){

                    oPedidosLin.setTDto("%");
                    oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                    oPedidosLin.setProm(0);
                    
                    
                    // Flag value "2" marks the line with promotion 4; any other value leaves
                    // promotion 0.
                    if (oGeneral.getcVar2().substring(6, 7).trim().equals("2"))  oPedidosLin.setProm(4);

                }

                int id1 = gestorPEDLIN.siguienteID();
                String cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," ;
                String cComm2 = "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," ;
                String cComm3 = "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," ;
                String cComm4 = "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," ;
                String cComm5 = "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," ;
                String cComm6 = "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," ;
                String cComm7 = "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," ;
                String cComm8 = "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," ;
                String cComm9 = "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," ;
                String cComm0 = "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," ;
                String ccFfa = "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," ;
                String cccFff = "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," ;
                String cCfCfC = "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," ;
                String cCffff = "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva,  fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc ) VALUES (";
                
                // Numbers are written inline and text as "?" placeholders. The value fragments
                // must give exactly one entry per column, in the column order of cComm1 to cCffff.
                // For fdNum, "%f" can use a comma, which is swapped for a dot so the SQL literal
                // stays valid: 3.5 formats as "3,500000" and is sent as "3.500000". fiLinea is
                // zero-padded, e.g. 7 becomes 007, which SQLite reads as 7.
                String cComm11 = String.format(Locale.getDefault(), "%d", id1)+ ",?," + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + ","  + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + "," + String.format(Locale.getDefault(), "%03d", iLineaLibre) + "," + String.format(Locale.getDefault(), "%d", 0) + ",?," + oPedidosLin.getPress() + ",?,?,?," + String.format(Locale.getDefault(), "%d", iTipoIva) + ",?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getSecc()) + ","  + String.format(Locale.getDefault(), "%d", oPedidosLin.getDiv()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getFam()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getSf()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getGru()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getFab()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getMar()) + ",?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getMedi()) + "," + FloatToString(oPedidosLin.getMulti(), 2) + "," + FloatToString(oPedidosLin.getUCom(), 0) + "," + FloatToString(oPedidosLin.getULog(), 0) + "," + FloatToString(oPedidosLin.getULoB(), 0) + "," + FloatToString(oPedidosLin.getCalB(), 0) + "," + FloatToString(oPedidosLin.getUAlm(), 2) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) + ",";
                String cComm22 = FloatToString(oPedidosLin.getCANAlm(), 2) + "," + FloatToString(oPedidosLin.getCANBas(), 2) + "," + FloatToString(oPedidosLin.getCANLog(), 2) + ","  + FloatToString(oPedidosLin.getCANCom(), 2) + "," + FloatToString(oPedidosLin.getCANCsm(), 2) + "," + FloatToString(oPedidosLin.getCan(), piDeciCan) + "," ;
                String cComm33 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvAlmPrs()) + "," + FloatToString(oPedidosLin.getEnvAlmTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvAlmCan(),piDeciCan) + ",";
                String cComm44 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvBasPrs()) + "," + FloatToString(oPedidosLin.getEnvBasTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvBasCan(),piDeciCan) + ",";

                String cDtoLin;
                // A discount of type "I" is formatted with price decimals; any other type uses
                // discount decimals.
                if (oPedidosLin.getTDto().trim().equals("I")){
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciPre);
                }
                else {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciDto);
                }

                String cComm55 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvLogPrs()) + "," + FloatToString(oPedidosLin.getEnvLogTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvLogCan(),piDeciCan) + ",";
                String cComm66 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvComPrs()) + "," + FloatToString(oPedidosLin.getEnvComTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvComCan(),piDeciCan) + ",";
                String cComm77 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvCsmPrs()) + "," + FloatToString(oPedidosLin.getEnvCsmTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvCsmCan(),piDeciCan) + ",";
                String cComm88 = "?,"  + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvPesPrs()) + "," + FloatToString(oPedidosLin.getEnvPesTar(), 2) + ",?,"  + FloatToString(oPedidosLin.getEnvPesCan(),piDeciCan) + ",";
                String cComm99 = FloatToString(oPedidosLin.getTara(),piDeciCan) + "," + FloatToString(oPedidosLin.getPrecio(),piDeciPre) + ",?," + cDtoLin + ",?," + FloatToString(oPedidosLin.getIPV(),6) + "," + String.format(Locale.getDefault(), "%d", iGrupoTR) + "," + String.format(Locale.getDefault(), "%d", iTipoTR) + "," + FloatToString(dImpTR,6) + ",?,?,?," + FloatToString(oPedidosLin.getFianza(),2) + "," + FloatToString(oPedidosLin.getPesAlm(),3) + ",";
                String cComm00 = FloatToString(oPedidosLin.getPesLog(),3) + "," + FloatToString(oPedidosLin.getPesCom(),3) + "," + FloatToString(oPedidosLin.getPesCsm(),3) + "," + FloatToString(oPedidosLin.getVolAlm(),3) + "," + FloatToString(oPedidosLin.getVolLog(),3) + "," + FloatToString(oPedidosLin.getVolCom(),3) + ","  + FloatToString(oPedidosLin.getVolCsm(),3) + ",";
                String cCcCcC= String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) + ",?,?,?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip()) + ","  + FloatToString(oPedidosLin.getCoEVal(),3) + ","  + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) + "," + FloatToString(oPedidosLin.getCoEPreRES(),3) + ",?," + FloatToString(oPedidosLin.getCoEDtoRES(),3) +"," + FloatToString(oPedidosLin.getCoEPreAJU(),3) + ",?,?,";
                String cCCcCc = "?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) + "," + FloatToString(oPedidosLin.getOfeValor(),3) + "," + FloatToString(oPedidosLin.getOfeAdi(),3) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) + "," + FloatToString(oPedidosLin.getOfePreRES(),3) + ",";
                String cCfCff = "?," + FloatToString(oPedidosLin.getOfeDtoRES(),3) +",?,?,?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) + "," + FloatToString(oPedidosLin.getPrEVal(),3) +"," + FloatToString(oPedidosLin.getPrEAdi(),3)+ ",?,?,?," + FloatToString(oPedidosLin.getPrTarifa(),piDeciPre)+ ",?,?," + FloatToString(oPedidosLin.getUndCan(),4) + "," + FloatToString(oPedidosLin.getUndTol(),4) + ",";
                // The literal run fills fcQuinL, fcHRL, fcSubv and fcGesAC with '' and fdImpu1 to
                // fdImpu6 with 0.0. The trailing '' is fcDesc1, and the two "?" are fcPrEApliFra
                // and fcPelTipoIva.
                String cCfffF = FloatToString(oPedidosLin.getTamU(),6) + "," + FloatToString(oPedidosLin.getTamC(),6) + "," + FloatToString(oPedidosLin.getPrAju(),piDeciPre) + ",?,?," + "'', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0," + "'',?,?,";
                // The placeholders are fcClasesART and fcClaveAP, then fdPrEExterna inline with
                // five decimals, then fcPrERefeEsta, fiReserva, fcProvision and fcDepoExc.
                String cCFFff = "?,?, " + MdShared.floatToString(oPedidosLin.getdPrEExterna(), 5) + ", ?,?, ?,?)" ;

                String cCommand = cComm1 + cComm2 + cComm3 + cComm4 + cComm5 + cComm6 + cComm7 + cComm8 + cComm9 + cComm0 + ccFfa + cccFff + cCfCfC + cCffff + cComm11 + cComm22 + cComm33 + cComm44 + cComm55 + cComm66 + cComm77 + cComm88 + cComm99 + cComm00 + cCcCcC + cCCcCc + cCfCff + cCfffF + cCFFff;
                // Text values are bound in the order their "?" appear across the value fragments.
                // fiReserva is bound as its decimal text. To add or move a column, change the
                // column list, the matching value fragment and, for a "?", this argument list at
                // the same position.
                db.execSQL(cCommand, aTexto(
                        oPedidosLin.getPed(), oPedidosLin.getSer(), oPedidosLin.getArticulo(), oPedidosLin.getSiPress(), oPedidosLin.getSiDOS(), oPedidosLin.getDesc(), oPedidosLin.getTipArt(), oPedidosLin.getSiUnd(),
                        oPedidosLin.getEnvAlmCod(), oPedidosLin.getEnvAlmTaV(), oPedidosLin.getEnvBasCod(), oPedidosLin.getEnvBasTaV(), oPedidosLin.getEnvLogCod(), oPedidosLin.getEnvLogTaV(),
                        oPedidosLin.getEnvComCod(), oPedidosLin.getEnvComTaV(), oPedidosLin.getEnvCsmCod(), oPedidosLin.getEnvCsmTaV(), oPedidosLin.getEnvPesCod(), oPedidosLin.getEnvPesTaV(),
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(), oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(), oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(), oPedidosLin.getOfe(),
                        oPedidosLin.getOfeCla(),
                        oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(), oPedidosLin.getPrE(), oPedidosLin.getPrECla(), oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(), oPedidosLin.getUltVta(),
                        oPedidosLin.getTeleventa(), oPedidosLin.getClaveLP(), oPedidosLin.getcPrEApliFra(), cTipoIva,
                        cClaseART, cClaveAG, oPedidosLin.getcPrERefeEsta(), oPedidosLin.getiReserva(), oPedidosLin.getcProvision(), oPedidosLin.getcExclusivo()));


                // Lot rows are written only when the article and the line both carry traceability
                // "1" and pcTipoTRZ is not "0".
                if (oArticulo.getTrz().trim().equals("1")){
                    if (pcTipoTRZ.trim().equals("0")){
                    } else {
                        
                        if (!oPedidosLin.getTrz().trim().equals("1")){

                        } else {
                            
                            Cursor cursorONE;

                            // Lotes de trazabilidad pendientes de la línea, guardados en TmpONE
                            cComm11 = "SELECT * FROM TmpONE ORDER BY fiONE_ind" ;
                            cursorONE = db.rawQuery(cComm11, null);

                            if (cursorONE.moveToFirst()) {

                                do {

                                    
                                    // The row ID and the lot sub-number are fetched anew for each
                                    // lot, after the previous lot's insert.
                                    int id = gestorPEDLINTRZ.siguienteID();

                                    int iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());


                                    cComm11 = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum," +
                                            " fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";

                                    String cComm21 = String.format(Locale.getDefault(), "%d", id) + ",?," + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?,"
                                            + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + ","  + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + ","
                                            + String.format(Locale.getDefault(), "%03d", iLineaLibre) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," + FloatToString(cursorONE.getInt(12), 0)+ ","
                                            + FloatToString(0, 4) + "," + FloatToString(cursorONE.getFloat(11), piDeciCan) + "," ;
                                    cComm22 = "?,?,?,?,?)";

                                    cCommand = cComm11 + cComm21 + cComm22;
                                    // The lot code in column 4 is trimmed and passed through
                                    // LoteBD with 20. Columns 5 to 8 are bound as they stand.
                                    db.execSQL(cCommand, aTexto(oPedidosLin.getPed(), oPedidosLin.getSer(),
                                            MdShared.LoteBD(cursorONE.getString(4).trim(), 20), cursorONE.getString(5), cursorONE.getString(6), cursorONE.getString(7), cursorONE.getString(8)));

                                    // Stock moves per lot only for documents other than "Pedido",
                                    // with mode "R".
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());

                                        ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), cursorONE.getFloat(11), cursorONE.getInt(12), oPedidosLin.getRecu(),
                                                0, 0, "R", cursorONE.getString(4), cursorONE.getString(5), cursorONE.getString(6), cursorONE.getString(7), cursorONE.getString(8));
                                    }

                                } while (cursorONE.moveToNext() );

                            }

                            cursorONE.close();

                            // TmpONE is emptied after every pass, even when it held no rows, so
                            // lots do not carry over to the next line. If a step above throws,
                            // this line is skipped.
                            db.delete("TmpONE", null, null);

                        }
                    }
                }

                // For documents other than "Pedido", stock for the whole line quantity is updated,
                // separately from the per-lot updates above.
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");

                }

                String cComAudi;

                // A discount exception is audited as 979 and a price exception as 978. Each record
                // carries latitude and longitude only when GPS is enabled and a location is
                // available.
                if (lExceDto){
                    
                    

                    // Audit text looks like "Lin:001 Art:A1/002 Can:2 Pre:1.50 Dto:10". It is
                    // padded to 40 and cut so it never exceeds 40 characters.
                    cComAudi = "Lin:" + String.format(Locale.getDefault(), "%03d", iLineaLibre) + " Art:" + oPedidosLin.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim();
                    cComAudi = MdShared.RPAD(cComAudi,40);

                    if (cComAudi.length() > 40){
                        cComAudi = cComAudi.substring(0, 40);
                    }

                    ServGPS = null;
                    if (plshServicioGPS){
                        ServGPS = new ServicioGPS(getActivity());
                    }

                    if ((ServGPS != null) && (ServGPS.canGetLocation())){
                        gestorAUDIGPS.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
                    } else {
                        gestorAUDI.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
                    }

                    if(ServGPS != null) ServGPS.stopUsingGPS();
                }


                if (lExcePre){
                    cComAudi = "Lin:" + String.format(Locale.getDefault(), "%03d", iLineaLibre) + " Art:" + oPedidosLin.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + " Pre:" + MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim();
                    cComAudi = MdShared.RPAD(cComAudi,40);

                    if (cComAudi.length() > 40){
                        cComAudi = cComAudi.substring(0, 40);
                    }

                    if ((ServGPS == null) && (plshServicioGPS)){
                        ServGPS = new ServicioGPS(getActivity());
                    }

                    if ((ServGPS != null) && (ServGPS.canGetLocation())){
                        gestorAUDIGPS.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi, ServGPS.getLatitude(), ServGPS.getLongitude());
                    } else {
                        gestorAUDI.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComAudi);
                    }

                    if(ServGPS != null) ServGPS.stopUsingGPS();

}
            }
        } catch(Exception e) {
            AvisoChulo("ERROR (NuevaLinea)", e.getMessage(), ""); lOK = false; }

        return lOK;
    }

    /**
     * Turns each value into a bind argument with String.valueOf. A null element becomes the text
     * "null", not SQL NULL. The array always has one entry per argument.
     */
    private static String[] aTexto(Object... aValores) {
        String[] aRes = new String[aValores.length];
        for (int i = 0; i < aValores.length; i++) {
            aRes[i] = String.valueOf(aValores[i]);
        }
        return aRes;
    }

    
}
