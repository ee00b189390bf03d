package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorTmpCalProm;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PromExt;
import jalvolix.beans.Residuos;
import jalvolix.beans.TmpCalProm;
import jalvolix.beans.TmpNewArt;

/**
 * Activity for an order's totals. The shown method rebuilds the extra-promotion sub-lines of the
 * order identified by pcShPedido, piShEjer, pcShSerie, piShCentro, pcShEmisor and pdShNumero.
 */
public class FrmTotales extends Activity {
    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private GestorPromExt gestorPROMEXT;
    private GestorTmpCalProm gestorTMPROM;
    private GestorResiduos gestorTR;
    private GestorTmpNew gestorTmpNew;
    private Agente oAgente;
    private Articulo oArtEnv;
    private Articulo oArticulo;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private PromExt oPromExt;
    private Residuos oResiduos;
    private TmpCalProm oTmpCalProm;
    private TmpNewArt oTmpNewArt;
    private String pcDos;
    private String pcShEmisor;
    private String pcShPedido;
    private String pcShSerie;
    private float pdShNumero;
    private float pdTamC;
    private float pdTamU;
    private int piDeciCan;
    private int piDeciDto;
    private int piDeciLin;
    private int piDeciPre;
    private int piShCentro;
    private int piShEjer;


    /**
     * Reset to 0 before each pLeeCanPreOfe10 call and read right after it. The code treats 1 as a
     * percentage, 2 as a net amount per unit and 3 as a target price per unit.
     */
    private int piApl10 = 0;

    /**
     * Reset to 0 before each pLeeCanProOfe07 call and read right after it. A type 7 gift is only
     * computed when both values are non-zero.
     */
    private float pdCan07 = 0;
    private float pdAdi07 = 0;
    /**
     * Read together with piApl10 after pLeeCanPreOfe10. If it stays 0, no table discount is
     * computed for the key.
     */
    private float pdPre10 = 0;




    /**
     * Recalculates the extra promotions of the current order in three passes. First it totals
     * quantity and amount per promotion key into TmpCalProm from type 10 lines. Then it does the
     * same for every other type except 12. Finally, for each total, it reads the external
     * promotion, computes the gift or discount and inserts it as a new sub-line under the last
     * contributing line. Sub-lines found in the first two passes are deleted so that a rerun does
     * not duplicate them.
     */
    private void fxCPrE() {
        String cPress;
        String cNeg;
        String cRecuTmp;
        String lcCla;
        String lczzTrz = "0";
        float ldzzUndCsm = 0;
        float ldzzSumTam = 0;
        String lczzEnvPesTav = "";
        String lczzEnvCsmTav = "0";
        String lczzEnvComTav = "0";
        String lczzEnvLogTav = "0";
        String lczzEnvBasTav = "0";
        String lczzEnvAlmTav = "0";
        float ldzzEnvPesTar = 0;
        float ldzzEnvCsmTar = 0;
        float ldzzEnvComTar = 0;
        float ldzzEnvLogTar = 0;
        float ldzzEnvBasTar = 0;
        float ldzzEnvAlmTar = 0;
        String lczzEnvPesCod;
        String lczzEnvCsmCod;
        String lczzEnvComCod;
        String lczzEnvLogCod;
        String lczzEnvBasCod;
        String lczzEnvAlmCod;
        float ldzzEnvPesCan;
        float ldzzEnvCsmCan;
        float ldzzEnvComCan;
        float ldzzEnvLogCan;
        float ldzzEnvBasCan;
        float ldzzEnvAlmCan;
        String lczzDesc;
        int lizzFab;
        int lizzGru;
        String lczzTipoIva;
        String lczzTipArt;
        float ldzzULog;
        float ldzzUCom;
        int liSUl;
        int lizzFam;
        int lizzMar;
        int lizzDiv;
        int lizzSec;
        int lizzSuf;
        int lizzTiv;
        float ldzzMul;
        String lczzArt;
        int liObsPrs;
        String lcObsArt;
        float dPreEPorc = 0;
        String cPreERefe = "";
        int lizzEnvAlmPrs;
        int lizzEnvBasPrs;
        int lizzEnvLogPrs;
        int lizzEnvComPrs;
        int lizzEnvCsmPrs;
        int lizzEnvPesPrs;
        int lizzPrs;
        int liPrE2;
        float dVtaPrEVal;
        float dVtaPrEAdi;
        String lczzRecu;
        int liGTR;
        int liTR;
        int liMed;

        String cComm = "";
        String cCommand;

        float dVtaCan = 0;
        float dVtaPre = 0;
        float dVtaCsm = 0;

        float dUCom = 0;
        float dCom = 0;
        float dULog = 0;
        float dLog = 0;

        float dImpPV = 0;
        float dImpTR = 0;


        try {
            // Totals must start from zero on every call. Without this delete, quantities from an
            // earlier run would be added again to the same keys.
            cCommand = "DELETE FROM TmpCalProm";
            db.execSQL(cCommand);

            String cQuery = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu ";
            cQuery =cQuery +  "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
            // Numeric key parts are written into the SQL text. %f follows the default locale, so a
            // comma decimal separator is turned into a dot, e.g. "12,000000" becomes "12.000000".
            cQuery =cQuery +  " AND PedidosLin.fiEje = "+ String.format(Locale.getDefault(),"%04d",piShEjer) +" AND PedidosLin.fcSer = ?" +
                                " AND PedidosLin.fiCen = "  +String.format(Locale.getDefault(),"%d",piShCentro)+ " AND PedidosLin.fiTer = "+
                                String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor)) +
                                " AND PedidosLin.fdNum = "+ String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".");
            // Only promotion lines with a key, outside televenta and applied to the invoice are
            // read. This first pass takes type 10 only.
            cQuery =cQuery +  " AND PedidosLin.fcPrE = '1' AND ";
            cQuery =cQuery +  "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
            cQuery =cQuery +  "PedidosLin.fiPrETipo = 10 AND PedidosLin.fcPrEApliFra = '1'";
            // Lines come in line and sub-line order, so for each key the line passed last to
            // ReGrabaTmp is its highest line number.
            cQuery =cQuery +  "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";


            // Order code and series are bound as parameters. The numeric parts are already inlined
            // above.
            Cursor rdr = db.rawQuery(cQuery,new String[]{pcShPedido, pcShSerie});
            String cPrECla="";
            String cRecu = "";
            // PREMIO EXTRA 10 ----------------------------------
            if (rdr.moveToFirst()) {
                do {
                    int liLinea = rdr.getInt(0);
                    int liSubLinea = rdr.getInt(1);

                    // Quito las subLineas incoherentes
                    if (liSubLinea == 0) {
                        // cNeg splits each key into separate totals for negative lines. With cVar2
                        // position 6 = "2", every negative quantity counts. With "1", negative
                        // lines flagged "R" stay with the positive ones. cVar2 needs at least 6
                        // characters, or the method ends through the catch below.
                        cNeg = "0";
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("2")) {
                            if (rdr.getFloat(2) < 0) cNeg = "1";
                        }
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("1")) {
                            if (rdr.getFloat(2) < 0 && !rdr.getString(6).trim().equals("R")) cNeg = "1";
                        }

                        // Busco temporal 10
                        oTmpCalProm = gestorTMPROM.lee(pcDos,rdr.getString(4),cNeg);
                        // Rows are keyed by pcDos, promotion key and cNeg. A missing row is
                        // created with zero totals and read back, so the code below always has a
                        // row to add to.
                        if (oTmpCalProm == null) {
                            int liId = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(liId,pcDos,rdr.getString(4),rdr.getInt(5),0,0,0,0,cNeg,cRecu);
                            oTmpCalProm = gestorTMPROM.lee(pcDos,rdr.getString(4),cNeg);
                        }
                        // Each line amount is rounded to piDeciLin decimals before it is added, so
                        // the total is a sum of rounded amounts, e.g. 3 x 1.333 = 3.999 adds 4.00
                        // with 2 decimals.
                        float dTmpCanti = oTmpCalProm.getCantidad() +  rdr.getFloat(2);
                        float dTmpImpo = oTmpCalProm.getImporte() + MdShared.Redondea(rdr.getFloat(2) * rdr.getFloat(3),piDeciLin);
                        // Once any line of a key is flagged "R", the key stays "R". Otherwise the
                        // stored flag is kept.
                        if (rdr.getString(6).trim().equals("R")) {
                            cRecuTmp = "R";
                        } else {
                            cRecuTmp = oTmpCalProm.getcRecu();
                        }
                        gestorTMPROM.ReGrabaTmp(pcDos, rdr.getString(4),rdr.getInt(5),dTmpCanti,dTmpImpo,liLinea,
                                rdr.getFloat(3),cNeg,cRecuTmp);
                    } else {
                        // A non-zero sub-line here is a promotion line written by an earlier run,
                        // because the insert below sets exactly the fields this query filters on.
                        // Deleting it lets the third pass write it again without duplicates.
                        gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,pcShSerie,piShCentro,
                                StringToInteger(pcShEmisor),pdShNumero,liLinea,liSubLinea);
                    }

                } while (rdr.moveToNext());
            }
            // Closed before the variable is reused for the next query.
            rdr.close();



            // -----------------------------------
            cQuery = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu ";
            cQuery =cQuery +  "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
            cQuery =cQuery +  " AND PedidosLin.fiEje = "+ String.format(Locale.getDefault(),"%04d",piShEjer) +
                    " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = "  +String.format(Locale.getDefault(),"%d",piShCentro)+
                    " AND PedidosLin.fiTer = "+ String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor)) +
                    " AND PedidosLin.fdNum = "+ String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".");
            cQuery =cQuery +  " AND PedidosLin.fcPrE = '1' AND ";
            cQuery =cQuery +  "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
            // Types 10 and 12 are excluded. Type 10 was handled above, and type 12 lines are
            // neither totalled nor have their sub-lines deleted here.
            cQuery =cQuery +  "PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND PedidosLin.fcPrEApliFra = '1'";
            cQuery =cQuery +  "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

            rdr = db.rawQuery(cQuery,new String[]{pcShPedido, pcShSerie});

            if (rdr.moveToFirst()) {
                do {
                    int liLinea = rdr.getInt(0);
                    int liSubLinea = rdr.getInt(1);

                    // Quito las subLineas incoherentes
                    if (liSubLinea == 0) {
                        cNeg = "0";
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("2")) {
                            if (rdr.getFloat(2) < 0) cNeg = "1";
                        }
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("1")) {
                            if (rdr.getFloat(2) < 0 && !rdr.getString(9).trim().equals("R")) cNeg = "1";
                        }

                        // Busco temporal
                        oTmpCalProm = gestorTMPROM.lee(pcDos,rdr.getString(4),cNeg);
                        if (oTmpCalProm == null) {
                            int liId = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(liId,pcDos,rdr.getString(4),rdr.getInt(5),0,0,0,0,cNeg,cRecu);
                            oTmpCalProm = gestorTMPROM.lee(pcDos,rdr.getString(4),cNeg);
                        }
                        float dTmpCanti = oTmpCalProm.getCantidad() +  rdr.getFloat(2);
                        float dTmpImpo = oTmpCalProm.getImporte() + MdShared.Redondea(rdr.getFloat(2) * rdr.getFloat(3),piDeciLin);
                        if (rdr.getString(9).trim().equals("R")) {
                            cRecuTmp = "R";
                        } else {
                            cRecuTmp = oTmpCalProm.getcRecu();
                        }
                        gestorTMPROM.ReGrabaTmp(pcDos, rdr.getString(4), rdr.getInt(5), dTmpCanti, dTmpImpo,
                                liLinea, rdr.getFloat(3), cNeg, cRecuTmp);
                    } else {
                        if (rdr.getInt(5) == 3 || rdr.getInt(5) == 7 || rdr.getInt(5) == 12) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }
                        gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,pcShSerie,piShCentro,
                                StringToInteger(pcShEmisor),pdShNumero,liLinea,liSubLinea);

                    }

                } while (rdr.moveToNext());
            }
            rdr.close();


            // CALCULO DE CANTIDADES A REGALAR.....
            // Y se crean las lineas solo promociones  CON CLAVE EN EXIST. DE EXTERNAS
            cQuery = "SELECT * FROM TmpCalProm";
            rdr = db.rawQuery(cQuery,null);

            if (rdr.moveToFirst()) {
                do {
                    float ldCalCanPrE = 0;
                    // The key is a fixed-position string read up to offset 95. A shorter key
                    // throws, and the catch ends the method, so the keys after it are not
                    // processed.
                    lcCla = rdr.getString(2);

                    String lcxArt;

                    // The article part is 15 characters. A blank part becomes 15 spaces, and a
                    // part starting with a space is kept untrimmed so its alignment matches the
                    // stored value. Any other part is trimmed.
                    if(rdr.getString(2).substring(0,15).trim().equals("")) {
                        lcxArt = "               ";
                    } else {
                        if (rdr.getString(2).substring(0,1).equals(" ")) {
                            lcxArt = rdr.getString(2).substring(0,15);
                        } else {
                            lcxArt = rdr.getString(2).substring(0,15).trim();
                        }
                    }

                    String lcxCli;
                    // The client part, at offsets 41 to 51, follows the same rule with 10
                    // characters.
                    if(rdr.getString(2).substring(41,51).trim().equals("")) {
                        lcxCli = "          ";
                    } else {
                        if (rdr.getString(2).substring(41,51).substring(0,1).equals(" ")) {
                            lcxCli = rdr.getString(2).substring(41,51);
                        } else {
                            lcxCli = rdr.getString(2).substring(41,51).trim();
                        }
                    }

                    // This part is left-padded to 3 characters before the lookup.
                    String lcxTIG = MdShared.LPAD(rdr.getString(2).substring(76,79),3);
                    int liTip = 0;
                    float ldVal   = 0;
                    float ldAdi   = 0;
                    lcObsArt = "";
                    liObsPrs = 0;
                    String lcxCRef=rdr.getString(2).substring(85,90);
                    String lcxCPet=rdr.getString(2).substring(90,95);

                    // Every numeric part of the key is parsed from its fixed slice, e.g. offsets
                    // 15 to 19 and 19 to 22, and passed in key order.
                    oPromExt = gestorPROMEXT.LeePromExt(lcxArt,StringToInteger(rdr.getString(2).substring(15,19)),
                            StringToInteger(rdr.getString(2).substring(19,22)),StringToInteger(rdr.getString(2).substring(22,26)),
                            StringToInteger(rdr.getString(2).substring(26,29)),StringToInteger(rdr.getString(2).substring(29,32)),
                            StringToInteger(rdr.getString(2).substring(32,35)),StringToInteger(rdr.getString(2).substring(35,38)),
                            StringToInteger(rdr.getString(2).substring(38,41)),lcxCli,StringToInteger(rdr.getString(2).substring(51,55)),
                            StringToInteger(rdr.getString(2).substring(55,58)),StringToInteger(rdr.getString(2).substring(58,61)),
                            StringToInteger(rdr.getString(2).substring(61,64)),StringToInteger(rdr.getString(2).substring(64,67)),
                            StringToInteger(rdr.getString(2).substring(67,70)),StringToInteger(rdr.getString(2).substring(70,73)),
                            StringToInteger(rdr.getString(2).substring(73,76)),lcxTIG ,StringToInteger(rdr.getString(2).substring(79,82)),
                            StringToInteger(rdr.getString(2).substring(82,85)),lcxCRef,lcxCPet,0);

                    // Types 2 and 3 take two quantities, and type 3 also takes the gift article
                    // and presentation. Type 4 takes a percentage rounded to DeciDto, type 9 takes
                    // the table into ldAdi, and type 8 takes a value. Any other type leaves ldVal
                    // and ldAdi at 0.
                    if (oPromExt != null) {
                        liTip = oPromExt.getTipo();
                        switch (liTip) {
                            case 2:
                                ldVal   =oPromExt.getCan1(); // Cantidad:
                                ldAdi   =oPromExt.getCan2();
                                break;
                            case 3:
                                ldVal   =oPromExt.getCan1(); // Cantidad:
                                ldAdi   =oPromExt.getCan2();
                                lcObsArt=oPromExt.getObs();
                                liObsPrs=oPromExt.getObsPres();
                                break;
                            case 4:
                                ldVal   =oPromExt.getVal();
                                ldVal   =MdShared.Redondea(ldVal ,oGeneral.getDeciDto());
                                break;
                            case 9: // Promociones con tabla externa adicional----------
                                ldAdi=oPromExt.getVal();
                                break;
                            case 8:
                                ldVal   =oPromExt.getVal(); // Cantidad:
                                break;
                        }
                    }

                    // Con esto pretendo descartar los registros BASURA
                    if (oPromExt != null) {
                        // The totals of this key as written by the first two passes.
                        String cTmpClave = rdr.getString(2);
                        int iTmpTipo = rdr.getInt(3);
                        float dTmpCanti = rdr.getFloat(4);
                        // Rounded again so that the percentage cases below work on an amount with
                        // piDeciLin decimals.
                        float dTmpImpo = MdShared.Redondea(rdr.getFloat(5),piDeciLin);
                        int iTmpUltiL = rdr.getInt(6);

                        // A table promotion on a key totalled from type 10 lines is handled as 10.
                        // The calculation is the same, but the new sub-line records 10 as
                        // fiPrETipo.
                        if (liTip == 9 && iTmpTipo == 10) { // Son promociones tipo 10
                            liTip = 10;
                        }

                        switch (liTip) {
                            case 2: // Buffet libre
                                if (ldVal != 0)  {
                                    // The cast truncates toward zero, e.g. ldVal 5, ldAdi 3 and 12
                                    // units give 2 blocks, so (5 - 3) x 2 = 4 units. -12 units
                                    // give -4.
                                    int liCan= (int) (dTmpCanti / ldVal);
                                    ldCalCanPrE=MdShared.Redondea(((ldVal - ldAdi) * liCan), oGeneral.getDeciCan());
                                }
                                break;
                            case 3: // Por cada X artículos de la clase Z llevaas X0 ud ?  (SOLO OBSERVACIONES:
                                // Only computed when the promotion names a gift article, e.g. 10
                                // units, ldVal 4 and ldAdi 1 give 2 x 1 = 2 units.
                                if (!lcObsArt.trim().equals("")) {
                                    ldCalCanPrE=MdShared.Redondea(((int) (dTmpCanti / ldVal)) * ldAdi,oGeneral.getDeciCan());
                                }
                                break;
                            case 4:  // Descuento A %
                                // e.g. an amount of 250.00 at 4 gives 10.00.
                                ldCalCanPrE=MdShared.Redondea((dTmpImpo * ldVal / 100),oGeneral.getDeciPre());
                                break;
                            case 8:  // Importe neto de X unidades
                                // e.g. 6 units x 0.50 gives 3.00.
                                ldCalCanPrE=MdShared.Redondea((dTmpCanti*ldVal),oGeneral.getDeciPre());
                                break;
                            case 9:
                            case 10: // Por compra de X se descuenta Y tabla....
                                float ldCan = dTmpCanti;
                                // Reset so that a table result from the previous key cannot be
                                // applied to this one.
                                piApl10 = 0;
                                pdPre10 = 0;
                                pLeeCanPreOfe10(ldAdi,ldCan);
                                if (pdPre10 != 0) {
                                    // e.g. mode 1: 5 % of 200.00 gives 10.00. Mode 2: 0.30 x 20
                                    // units gives 6.00. Mode 3: an amount of 40.00 for 20 units at
                                    // a target of 1.80 gives 40.00 - 36.00 = 4.00.
                                    if (piApl10 == 1) { // Descuento %
                                        ldCalCanPrE=MdShared.Redondea((pdPre10 * dTmpImpo / 100),oGeneral.getDeciPre());
                                    }
                                    if (piApl10 == 2) { // Precio NETO de X unidades
                                        ldCalCanPrE=MdShared.Redondea((pdPre10 * dTmpCanti),oGeneral.getDeciPre());
                                    }
                                    if (piApl10 == 3) { // Precio OBJETIVO de X unidades
                                        ldCalCanPrE=MdShared.Redondea((dTmpImpo - (pdPre10 * dTmpCanti)),oGeneral.getDeciPre());
                                    }
                                }
                                break;
                            case 7:  // P + 0   POR cada X de la clase Z regalo tambien de todos ellos (OJO A LA PRESENTACION....)

                                // Reset so that a previous key's values cannot be used. The lookup
                                // uses the full key.
                                pdCan07 = 0;
                                pdAdi07 = 0;
                                ldCan = dTmpCanti;
                                pLeeCanProOfe07("P",lcCla, ldCan);
                                if (pdCan07 != 0 && pdAdi07 != 0) {
                                    ldCalCanPrE=MdShared.Redondea((TruncaENT(dTmpCanti / pdCan07) * pdAdi07),oGeneral.getDeciCan());
                                }
                                break;
                        }
                        // Nothing to give, or no usable parent line. A last line of 0 or 999999 is
                        // never used as a parent.
                        if (ldCalCanPrE == 0 || iTmpUltiL == 0 || iTmpUltiL == 999999) {
                            continue;
                        }

                        // Busco el ultimo articulo para coger los % de IGIC
                        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, 0);
                        // The parent line is gone, so no sub-line can be attached to this key.
                        if (oPedidosLin == null ) {
                            continue;
                        }
                        // The parent line's data are the defaults for the new sub-line. For types
                        // 3 and 7 they are replaced below when the gift article can be read.
                        lczzArt = oPedidosLin.getArticulo();
                        lizzPrs= oPedidosLin.getPress();
                        lczzDesc=oPedidosLin.getDesc();
                        lczzTipArt = oPedidosLin.getTipArt();
                        lczzRecu= oPedidosLin.getRecu();
                        // The "R" flag gathered in TmpCalProm overrides the parent line's own
                        // flag.
                        if (rdr.getString(9).trim().equals("R")) {
                            lczzRecu = "R";
                        }

                        lizzTiv=oPedidosLin.getTIVA();
                        lczzTipoIva=oPedidosLin.getcTipoIVa();
                        lizzSec=oPedidosLin.getSecc();
                        lizzDiv=oPedidosLin.getDiv();
                        lizzFam=oPedidosLin.getFam();
                        lizzSuf=oPedidosLin.getSf();
                        lizzGru=oPedidosLin.getGru();
                        lizzFab=oPedidosLin.getFab();
                        lizzMar=oPedidosLin.getMar();
                        ldzzMul=oPedidosLin.getMulti();
                        ldzzUCom= oPedidosLin.getUCom();
                        ldzzULog= oPedidosLin.getULog() ;
                        lczzEnvAlmCod= oPedidosLin.getEnvAlmCod();
                        lizzEnvAlmPrs= oPedidosLin.getEnvAlmPrs() ;
                        ldzzEnvAlmCan= oPedidosLin.getEnvAlmCan();
                        lczzEnvBasCod= oPedidosLin.getEnvBasCod();
                        lizzEnvBasPrs= oPedidosLin.getEnvBasPrs() ;
                        ldzzEnvBasCan= oPedidosLin.getEnvBasCan();
                        lczzEnvLogCod= oPedidosLin.getEnvLogCod();
                        lizzEnvLogPrs= oPedidosLin.getEnvLogPrs() ;
                        ldzzEnvLogCan= oPedidosLin.getEnvLogCan();
                        lczzEnvComCod= oPedidosLin.getEnvComCod();
                        lizzEnvComPrs= oPedidosLin.getEnvComPrs() ;
                        ldzzEnvComCan= oPedidosLin.getEnvComCan();
                        lczzEnvCsmCod= oPedidosLin.getEnvCsmCod();
                        lizzEnvCsmPrs= oPedidosLin.getEnvCsmPrs() ;
                        ldzzEnvCsmCan= oPedidosLin.getEnvCsmCan();
                        lczzEnvPesCod= oPedidosLin.getEnvPesCod();
                        lizzEnvPesPrs= oPedidosLin.getEnvPesPrs() ;
                        ldzzEnvPesCan= oPedidosLin.getEnvPesCan();

                        // Vamos con los campos restantes
                        oArticulo = gestorART.leeArt(lczzArt,String.format(Locale.getDefault(),"%03d",lizzPrs),true);
                        // If the article is not found, these three keep the values they already
                        // had.
                        if (oArticulo != null) {
                            ldzzSumTam=oArticulo.getSumTam();
                            ldzzUndCsm=oArticulo.getUndCsm();
                            lczzTrz=oArticulo.getTrz();
                        }

                        // The new sub-line takes the current count plus one, e.g. 2 existing
                        // sub-lines give 3. YaExisteLi below skips the insert if that number is
                        // taken.
                        liSUl = gestorPEDLIN.NumSubLineas(iTmpUltiL,pcShPedido,piShEjer, pcShSerie, piShCentro,StringToInteger(pcShEmisor),pdShNumero);
                        liSUl++;

                        // Types 4, 8, 9 and 10 become a single-unit line worth -ldCalCanPrE, and
                        // the price is kept non-negative. A discount of 10.00 gives -1 x 10.00,
                        // and -10.00 gives 1 x 10.00.
                        switch (liTip) {
                            case 8: // Importe neto de X unidades
                                if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                    lczzDesc = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
                                } else {
                                    lczzDesc = oPromExt.getDesc();
                                };
                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = 0 - ldCalCanPrE;
                                }
                                break;
                            case 4: // Descuento A %
                                if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                    lczzDesc = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
                                } else {
                                    lczzDesc = oPromExt.getDesc();
                                };
                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = 0 - ldCalCanPrE;
                                }
                                break;
                            case 10:
                            case 9: // descuento contra tabla €
                                // piApl10 still holds the result of this key's table lookup. If it
                                // is none of 1 to 3, the parent line's description is kept.
                                if (piApl10 == 1) { // Descuento A %
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        lczzDesc = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                                    } else {
                                        lczzDesc = oPromExt.getDesc();
                                    };
                                }
                                if (piApl10 == 2) { // PREC. NETO
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        lczzDesc = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                    } else {
                                        lczzDesc = oPromExt.getDesc();
                                    };
                                }
                                if (piApl10 == 3) {  // PRECIO OBJETIVO

                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        lczzDesc = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                                    } else {
                                        lczzDesc = oPromExt.getDesc();
                                    };
                                }
                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = 0 - ldCalCanPrE;
                                }
                                break;
                            case 2:  //BUFFET LIBRE (A X de la la clase Z  renuncio a todo......)
                                if (oPromExt.getDesc() == null  || oPromExt.getDesc().trim().equals("")) {
                                    lczzDesc = "(-PR.EXT.: AxB " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() +" % )";
                                } else {
                                    lczzDesc = oPromExt.getDesc();
                                }

                                // Type 2 takes back units of the parent article at its net price,
                                // e.g. 2.00 with a 10 % discount gives 1.80. A discount of type
                                // "I" is subtracted as an amount. A negative net price becomes 0.
                                dVtaCan=0-ldCalCanPrE;
                                dVtaPre=oPedidosLin.getPrecio();
                                if (oPedidosLin.getDto() != 0) {
                                    if (oPedidosLin.getTDto().trim().equals("I")) {
                                        dVtaPre=MdShared.Redondea(dVtaPre-oPedidosLin.getDto(),oGeneral.getDeciPre());
                                    } else {
                                        dVtaPre=MdShared.Redondea(dVtaPre - (oPedidosLin.getDto() * dVtaPre / 100),oGeneral.getDeciPre());
                                    }
                                }
                                if (dVtaPre < 0) dVtaPre=0;
                                lczzTrz="0";
                                break;
                            case 7: // POR UNIDAD (P -> P+1) OJO A LA PRESENTACION: Por compra de X (de clase, articulo...)  se descuenta Y tabla....

                                // Type 7 gives the same article and presentation as the parent
                                // line. Type 3 keeps the gift article from the promotion.
                                liObsPrs=lizzPrs;
                                lcObsArt=lczzArt;
                                break;
                            case 3: // POR UNIDAD Y OBSEQUIOS (P -> P+1)
                                break;
                        }


                        // Gift lines of types 3 and 7 may switch to another article, found through
                        // TmpNewArt or the promotion.
                        if (liTip == 3 || liTip == 7)  {
                            // Si no se puede leer el articulo alternativo se sigue con el de la promocion
                            try {
                                oTmpNewArt = gestorTmpNew.lee(liTip,"P", lcCla);
                                if (oTmpNewArt != null)  {
                                    lcObsArt = oTmpNewArt.getcArt();
                                    liObsPrs= oTmpNewArt.getiPres();
                                }
                            } catch (Exception ignored) {
                            }

                            // Only when the gift article is found are its data, description,
                            // packaging and quantities used. Otherwise the parent line's data
                            // stay.
                            oArticulo = gestorART.leeArt(lcObsArt,String.format(Locale.getDefault(),"%03d",liObsPrs),true);
                            if (oArticulo != null) {
                                lczzArt = lcObsArt;
                                lizzPrs = liObsPrs;
                                lczzDesc=oArticulo.getDes();
                                lczzTipArt = oArticulo.getTipArt();
                                lizzTiv=oArticulo.getTiva();
                                lczzTipoIva=oArticulo.getcTipoIva();
                                lizzSec=oArticulo.getSecc();
                                lizzDiv=oArticulo.getDiv();
                                lizzFam=oArticulo.getfam();
                                lizzSuf=oArticulo.getSubf();
                                lizzGru=oArticulo.getGru();
                                lizzFab=oArticulo.getFab();
                                lizzMar=oArticulo.getMar();
                                ldzzMul=oArticulo.getMult();
                                ldzzSumTam=oArticulo.getSumTam();
                                ldzzUndCsm=oArticulo.getUndCsm();
                                lczzTrz=oArticulo.getTrz();



                                // Cargo los envases si los hay....
                                lczzEnvAlmCod=oArticulo.getEAlm();
                                lizzEnvAlmPrs=oArticulo.getPreEAlm();
                                ldzzEnvAlmCan=oArticulo.getCanEAlm();
                                lczzEnvBasCod=oArticulo.getEBas();
                                lizzEnvBasPrs=oArticulo.getPreEBas();
                                ldzzEnvBasCan=oArticulo.getCanEBas();
                                lczzEnvLogCod=oArticulo.getELog();
                                lizzEnvLogPrs=oArticulo.getPreELog();
                                ldzzEnvLogCan=oArticulo.getCanELog();
                                lczzEnvComCod=oArticulo.getECom();
                                lizzEnvComPrs=oArticulo.getPreECom();
                                ldzzEnvComCan=oArticulo.getCanECom();
                                lczzEnvCsmCod=oArticulo.getECsm();
                                lizzEnvCsmPrs=oArticulo.getPreECsm();
                                ldzzEnvCsmCan=oArticulo.getCanECSm();
                                lczzEnvPesCod=oArticulo.getEPes();
                                lizzEnvPesPrs=oArticulo.getPreEPes();
                                ldzzEnvPesCan=oArticulo.getCanEPes();



                                // Preparo el texto y calculo la caja a partir de las unidades.
                                if (liTip == 3 )  {
                                    // The prefix tells gifts (3) from unit promotions (7).
                                    lczzDesc = ("(P-OBSQ)" + lczzDesc.trim());
                                } else {
                                    lczzDesc = ("(P-PROM)" + lczzDesc.trim());
                                }
                                // The description is always exactly 50 characters: a shorter text
                                // is padded and a longer one is cut, e.g. 58 characters become 50.
                                if (lczzDesc.length() <= 50) lczzDesc = MdShared.RPAD(lczzDesc.trim(),50);
                                lczzDesc = lczzDesc.substring(0,50);

                                // dVtaCan is in sales units. Weighed articles ("2") keep it as
                                // consumption, and the others divide by the multiplier, e.g. 24 /
                                // 6 = 4.
                                dVtaCan = ldCalCanPrE;
                                dVtaCsm =dVtaCan;
                                if (lczzTipArt.trim().equals("2")) { // Pesado
                                    dVtaCsm=dVtaCan;
                                } else {
                                    if (ldzzMul != 1) {
                                        dVtaCsm = MdShared.Redondea(dVtaCan/ldzzMul ,oGeneral.getDeciCan());
                                    }
                                }
                                // Gift lines are priced at 0.
                                dVtaPre = 0;


                                // The box breakdown is filled only for exact multiples, e.g. 24
                                // with UCom 12 gives dCom 2, and with ULog 4, 12 / 4 gives dLog 3.
                                // 25 with UCom 12 is not exact, so nothing is set.
                                if (ldzzUCom > 1) {
                                    if (dVtaCsm/ldzzUCom == MdShared.Redondea(dVtaCsm/ldzzUCom ,0)) {
                                        dUCom= ldzzUCom;
                                        dCom = dVtaCsm  / ldzzUCom ;
                                        if ( ldzzULog > 1) {
                                            if (dUCom/ldzzULog == MdShared.Redondea(dUCom/ldzzULog ,0)) {
                                                dULog= ldzzULog;
                                                dLog = dUCom / ldzzULog;
                                            }
                                        }
                                    }
                                } else {
                                    // With no UCom above 1, e.g. 20 with ULog 4 gives dCom 20 and
                                    // dLog 5.
                                    if ( ldzzULog > 1) {
                                        if (dVtaCsm/ldzzULog == MdShared.Redondea(dVtaCsm/ldzzULog ,0)) {
                                            dUCom= ldzzUCom;
                                            dULog= ldzzULog;
                                            dCom = dVtaCsm;
                                            dLog = dVtaCsm / ldzzULog;
                                        }
                                    }
                                }

                            }
                        }

                        if (liTip == 3 || liTip == 7)  { // Solo para obsequios y promociones por unidad...


                            // Fuera de los pedidos leo las taras de los envases del articulo
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                if (!oGeneral.getEnvases().trim().equals("0")) {

                                    if (!lczzEnvAlmCod.trim().equals("")) {
                                        if (!lczzEnvAlmCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
                                                ldzzEnvAlmTar = oArtEnv.getTara();
                                                lczzEnvAlmTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvBasCod.trim().equals("")) {
                                        if (!lczzEnvBasCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
                                                ldzzEnvBasTar = oArtEnv.getTara();
                                                lczzEnvBasTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvLogCod.trim().equals("")) {
                                        if (!lczzEnvLogCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
                                                ldzzEnvLogTar = oArtEnv.getTara();
                                                lczzEnvLogTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvComCod.trim().equals("")) {
                                        if (!lczzEnvComCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
                                                ldzzEnvComTar = oArtEnv.getTara();
                                                lczzEnvComTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvCsmCod.trim().equals("")) {
                                        if (!lczzEnvCsmCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
                                                ldzzEnvCsmTar = oArtEnv.getTara();
                                                lczzEnvCsmTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvPesCod.trim().equals("")) {
                                        if (!lczzEnvPesCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
                                                ldzzEnvPesTar = oArtEnv.getTara();
                                                lczzEnvPesTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A zero or negative packaging quantity is stored as 1, e.g. 0 or -2 both
                        // become 1.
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

                        cPrECla=cTmpClave;

                        liPrE2=liTip;
                        dVtaPrEVal=ldVal;
                        dVtaPrEAdi=ldAdi;


                        // Inserts only if this parent line and sub-line number pair is free, so a
                        // number already in use is never written twice.
                        if (!gestorPEDLIN.YaExisteLi(pcShPedido,piShEjer, pcShSerie, piShCentro,StringToInteger(pcShEmisor),pdShNumero, iTmpUltiL, liSUl)) {

                            // "1" when the article has presentations.
                            cPress = "0";
                            if (MdShared.isNumerico(oArticulo.getMed(),0)) {
                                StringToInteger(oArticulo.getMed());
                            }

                            if (TienePrese(lczzArt)) cPress = "1";

                            dImpPV = 0;

                            // CAM position 10 other than "0" stores the article's PV amount.
                            // Otherwise the amount is 0. CAM needs at least 10 characters.
                            if (!oAgente.getCAM().substring(9,10).trim().equals("0"))  {
                                dImpPV = oArticulo.getPV();
                            }

                            liGTR = 0;
                            liTR = 0;
                            dImpTR = 0;

                            // Bajamos el importe y el grupo de los TRs del articulo
                            if (oAgente.getCAM().substring(8,9).trim().equals("0"))  { // Le da igual la Ficha Comercial...
                                // With CAM position 9 = "0", the article's residue group always
                                // applies. Otherwise it applies only when both header TR fields
                                // differ from "0".
                                liGTR = oArticulo.getTR();
                                oResiduos = gestorTR.leeGrupoTR(liGTR);
                                if (oResiduos != null) {
                                    liTR =StringToInteger(oResiduos.getTipo());
                                    dImpTR = oResiduos.getImporte();
                                }
                            } else {
                                if (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))  {
                                    liGTR = oArticulo.getTR();
                                    oResiduos = gestorTR.leeGrupoTR(liGTR);
                                    if (oResiduos != null) {
                                        liTR =StringToInteger(oResiduos.getTipo());
                                        dImpTR = oResiduos.getImporte();
                                    }
                                }
                            }

                            if (MdShared.isNumerico(oArticulo.getMed().trim(),0)) {
                                liMed=  Integer.parseInt(oArticulo.getMed().trim());
                            } else {
                                // A measure that is not numeric falls back to 6.
                                liMed=  6;
                            }

                            // Zeroed so that fxTamC starts from clean values for this key before
                            // they are written below.
                            pdTamC = 0;
                            pdTamU = 0;
                            fxTamC(lczzTipArt, ldzzSumTam, ldzzMul, ldzzUndCsm);


                            // Always empty here and stored as fcClaveAP.
                            String cClaveAG="";
                            String cClasesART = "";
                            cClasesART=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));

                            int liId = gestorPEDLIN.siguienteID();
                            ArrayList<Object> lArgs = new ArrayList<Object>();
                            // The column list and VALUES must stay aligned one to one. Text goes
                            // through "?" placeholders bound from lArgs in the same order, and
                            // numbers are inlined. A new column needs a value at the same position
                            // and, if it is a "?", an lArgs entry in the same order.
                            cComm = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , "
                                    +"fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , "
                                    + "fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , "
                                    + "fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan , "
                                    + "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,"
                                    + "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,"
                                    + "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,"
                                    + "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,"
                                    + "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,"
                                    + "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,"
                                    + "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , "
                                    + "fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,"
                                    + "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , "
                                    + "fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , "
                                    + "fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , "
                                    + "fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , "
                                    + "fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv, "
                                    + "fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1 , fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision) VALUES (";
                            cComm = cComm + String.format(Locale.getDefault(),"%d",liId)  + ",?,";
                            lArgs.add(pcShPedido);
                            cComm = cComm + String.format(Locale.getDefault(),"%04d",piShEjer) + ",?," ;
                            lArgs.add(pcShSerie);
                            cComm = cComm + String.format(Locale.getDefault(),"%d",piShCentro) + ",";
                            cComm = cComm + "?,";
                            lArgs.add(pcShEmisor);
                            // Same dot-decimal number as in the queries, so the new row matches
                            // their fdNum filter.
                            cComm = cComm + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") + "," ;
                            // A leading-zero literal such as 007 is read by SQLite as the number
                            // 7.
                            cComm = cComm + String.format(Locale.getDefault(),"%03d",iTmpUltiL)+"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",liSUl)+",?," ;
                            lArgs.add(lczzArt);
                            cComm = cComm + String.format(Locale.getDefault(),"%03d",lizzPrs)+",?,?,?," ;
                            lArgs.add(cPress);
                            lArgs.add(oArticulo.getDOS());
                            lArgs.add(lczzDesc);
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzTiv) +",?," ;
                            lArgs.add(lczzTipArt);
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzSec) +"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzDiv) +"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzFam) +"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzSuf) +"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzGru) +"," ;
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzFab) +",";
                            cComm = cComm + String.format(Locale.getDefault(),"%d",lizzMar) +",?,";
                            lArgs.add(oArticulo.getGEsUnd());
                            cComm = cComm + String.format(Locale.getDefault(),"%d",liMed) +",";
                            cComm = cComm + MdShared.FloatToString(ldzzMul,2)+","  ;
                            cComm = cComm + MdShared.FloatToString(dUCom,0)+",";
                            cComm = cComm + MdShared.FloatToString(dULog,0)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getLogBase(),0)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getAlmBase(),0)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getUndAlm(),2) +",";
                            // fiUnd is 0, and the next two values are fdCANAlm and fdCANBas.
                            cComm = cComm + String.format(Locale.getDefault(),"%d",0) +",";

                            cComm = cComm + MdShared.FloatToString(0,2) +",";
                            cComm = cComm + MdShared.FloatToString(0,2)  + ",";
                            cComm = cComm + MdShared.FloatToString(dLog,2) +",";
                            cComm = cComm + MdShared.FloatToString(dCom,2) +",";
                            cComm = cComm + MdShared.FloatToString(dVtaCsm,2) +",";
                            cComm = cComm + MdShared.FloatToString(dVtaCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvAlmPrs) + "," ;
                            lArgs.add(lczzEnvAlmCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvAlmTar,2) +",?,";
                            lArgs.add(lczzEnvAlmTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvAlmCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvBasPrs) +"," ;
                            lArgs.add(lczzEnvBasCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvBasTar,2) +",?,";
                            lArgs.add(lczzEnvBasTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvBasCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvLogPrs) +"," ;
                            lArgs.add(lczzEnvLogCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvLogTar,2) +",?,";
                            lArgs.add(lczzEnvLogTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvLogCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvComPrs) +"," ;
                            lArgs.add(lczzEnvComCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvComTar,2) +",?,";
                            lArgs.add(lczzEnvComTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvComCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvCsmPrs) +"," ;
                            lArgs.add(lczzEnvCsmCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvCsmTar,2) +",?,";
                            lArgs.add(lczzEnvCsmTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvCsmCan,piDeciCan) +",";

                            cComm = cComm + "?,"+ String.format(Locale.getDefault(),"%d",lizzEnvPesPrs) +"," ;
                            lArgs.add(lczzEnvPesCod);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvPesTar,2) +",?,";
                            lArgs.add(lczzEnvPesTav);
                            cComm = cComm + MdShared.FloatToString(ldzzEnvPesCan,piDeciCan) +",";

                            cComm = cComm + MdShared.FloatToString(0,piDeciCan) +","; // fdTara
                            cComm = cComm + MdShared.FloatToString(dVtaPre,piDeciPre)+",'"; // fdPrecio
                            // Discount type "%" with a 0 discount.
                            cComm = cComm + "%" +"'," ; //  fcTDto ,
                            cComm = cComm + MdShared.FloatToString(0,piDeciDto)+",?,";
                            lArgs.add(oArticulo.getDtopp());
                            cComm = cComm + MdShared.FloatToString(dImpPV,6)+",";
                            cComm = cComm + String.format(Locale.getDefault(),"%d",liGTR)+","; //fiGTR
                            cComm = cComm + String.format(Locale.getDefault(),"%d",liTR)+","; // fiTR
                            cComm = cComm + MdShared.FloatToString(dImpTR,6)+",";
                            cComm = cComm + "'0','0','0',"; // fcEsEnv-fcDep-fcFia
                            cComm = cComm + MdShared.FloatToString(0,2)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getAlmPes(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getLogPes(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getComPes(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getSumPes(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getAlmVol(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getLogVol(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getComVol(),3)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getSumVol(),3)+",";
                            cComm = cComm + String.format(Locale.getDefault(),"%d",0)+",";
                            // Literal defaults for fcRet through fcOfeLabel, 21 values, so the
                            // line carries no coupon or offer.
                            cComm = cComm + "'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '',";
                            // fcPrE, fcPrECla and fiPrETipo match the pass filters, so the next
                            // run finds this row as a sub-line and deletes it before writing it
                            // again.
                            cComm = cComm + "'1',?,"+ String.format(Locale.getDefault(),"%d",liPrE2) +"," ;
                            lArgs.add(cPrECla);
                            cComm = cComm + MdShared.FloatToString(dVtaPrEVal,piDeciPre) +",";
                            cComm = cComm + MdShared.FloatToString(dVtaPrEAdi,piDeciPre);
                            // fcTrz, fcRecu and an empty fcForNum.
                            cComm = cComm + ",?,?,'',";
                            lArgs.add(lczzTrz);
                            lArgs.add(lczzRecu);
                            // fdPrTarifa, then an empty fcInci and fcUltVta.
                            cComm = cComm +MdShared.FloatToString(BuscaTarifa(),piDeciPre)+",'";
                            cComm = cComm +"','',";
                            cComm = cComm +MdShared.FloatToString(oArticulo.getPesAprox(),4)+",";
                            cComm = cComm + MdShared.FloatToString(oArticulo.getTol(),4) +","
                                    +MdShared.FloatToString(pdTamU,6) +","
                                    +MdShared.FloatToString(pdTamC,6) +","
                                    +MdShared.FloatToString(BuscaTarifa(),piDeciPre);


                            cComm = cComm +",";
                            // fcTeleventa "0" is also required by the pass filters. fcDesc1 is a
                            // single space.
                            cComm = cComm +"'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'";
                            cComm = cComm +" ";
                            // fcPrEApliFra "1" completes the filter match.
                            cComm = cComm + "','1',?, ?, ?, ";
                            lArgs.add(lczzTipoIva);
                            lArgs.add(cClasesART);
                            lArgs.add(cClaveAG);
                            // fdPrEExterna is 0 with an empty fcPrERefeEsta. Then come fiReserva 0
                            // and fcProvision "0".
                            cComm = cComm + MdShared.FloatToString(dPreEPorc,5) +", ?,0,'0')";
                            lArgs.add(cPreERefe);

                            cCommand=cComm;
                            db.execSQL(cCommand, lArgs.toArray());
                        }


                    }

                } while (rdr.moveToNext());
            }
            rdr.close();


        } catch (Exception e) {
            // Any failure, including a short key or configuration string, ends the whole run with
            // a message. Sub-lines already deleted or inserted stay as they are.
            AvisoSale("ERROR (fxCPrE)", e.getMessage(),"");
        }
    }
}
