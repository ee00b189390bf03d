package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

@SuppressWarnings("FieldCanBeLocal")
public class FrmRenta extends Activity {

    private Agente oAgente;
    private General oGeneral;

    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;

    private Articulo oArticulo,oArtEnv;
    private Residuos oResiduos;
    private PromExt oPromExt;
    private TmpCalProm oTmpCalProm;

    private TmpNewArt oTmpNewArt;

    private GestorArt gestorART;
    private GestorResiduos gestorTR;
    private GestorPedLIN gestorPEDLIN;
    private GestorTmpCalProm gestorTMPROM;
    private GestorPromExt gestorPROMEXT;

    private GestorTmpNew gestorTmpNew;

    private SQLiteDatabase db;

    private int piApl10=0,piDeciCan,piDeciPre,piDeciDto,piDeciLin;

    private String pcShSerie,pcShEmisor,pcShPedido,pcDos;
    private int piShEjer,piShCentro;
    /**
     * pdTamC and pdTamU are outputs of fxTamC, cleared before each call.
     */
    private float pdShNumero,pdTamC,pdTamU;

    /**
     * Output slots of pLeeCanProOfe07 and pLeeCanPreOfe10. They are reset before each call and
     * read right after it.
     */
    private float pdCan07=0,pdAdi07=0,pdPre10=0;

    private void fxCPrE() {

        String cQuery, cCommand;

        //Vars Int

        int liTmpUltiL, ltipo;

        //Var Float

        float dImpPV,dVtaCan=0,dVtaPre=0,dPreEPorc=0,dVtaCsm=0,dUCom=0,dCom=0,dULog=0,dLog=0;
        float dTmpCanti, dTmpImpo;

        //Var Varchar

        String cPreERefe="";

        String lcxArt,lcxCli,lcCla,lcObsArt,lczzArt;

        int liTip,liObsPrs;

        int liSul;

        int lizzPrs,lizzSec,lizzDiv,lizzFam,lizzSuf,lizzGru,lizzFab,lizzMar,lizzTiV;
        String lczzEnvAlmCod,lczzEnvBasCod,lczzEnvLogCod,lczzEnvComCod,lczzEnvCsmCod,lczzEnvPesCod;
        int lizzEnvAlmPrs,lizzEnvBasPrs,lizzEnvLogPrs,lizzEnvComPrs,lizzEnvCsmPrs,lizzEnvPesPrs;
        float ldzzEnvAlmTar=0,ldzzEnvBasTar=0,ldzzEnvLogTar=0,ldzzEnvComTar=0,ldzzEnvCsmTar=0,ldzzEnvPesTar=0;
        String lczzEnvAlmTav="0",lczzEnvBasTav="0",lczzEnvLogTav="0",lczzEnvComTav="0",lczzEnvCsmTav="0",lczzEnvPesTav="";
        float ldzzEnvAlmCan,ldzzEnvBasCan,ldzzEnvLogCan,ldzzEnvComCan,ldzzEnvCsmCan,ldzzEnvPesCan,ldzzMul,ldzzUndCsm=0,ldzzUCom,ldzzULog;

        float ldCalCanPrE,ldVal,ldAdi;

        float ldzzSumTam=0;

        String lczzTip, lczzDes, lczzRecu, lczzTiV;

        String lczzTrz="0";

        String cVtaPrE="1" , cVtaDes , cVtaPrECla;
        int iVtaPrETip;
        float dVtaPrEVal,dVtaPrEAdi;

        String cRecu = "";

        String cNeg,cTmpRecu,cClave,c1,c2,c3,c4,c5,c6,c7;

        try {

            //Promociones Externas:
            //Borro la Temporal
            db.execSQL("DELETE FROM TmpCalProm");

            c1 = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu ";
            c2 = "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
            c3 = " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", piShEjer);
            c3 = c3 + " AND PedidosLin.fcSer = ?";
            c3 = c3 + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", piShCentro);
            c3 = c3 + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", StringToInteger(pcShEmisor));
            // %f follows the device locale and may use a comma, so the comma is swapped for the
            // dot SQL expects.
            c3 = c3 + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".");
            c4 = " AND PedidosLin.fcPrE = '1' AND ";
            c5 = "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
            c6 = "PedidosLin.fiPrETipo = 10 AND PedidosLin.fcPrEApliFra = '1'";
            c7 = "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            cQuery = c1 + c2 + c3 + c4 + c5 + c6 + c7;

            Cursor rdr = db.rawQuery(cQuery, new String[]{pcShPedido, pcShSerie});
            if (rdr.moveToFirst()) {
                do {

                    //Acumular en la temporal las cantidades e importes de cada clave de promoción
                    if (rdr.getInt(1) == 0) {
                        cNeg = "0";
                        // getcVar2() must have at least 6 characters. With '2' in position 6,
                        // every negative quantity goes to a separate key row (cNeg "1"). With '1',
                        // recovered ("R") lines stay with the positives. Any other value leaves
                        // cNeg "0", so negatives net against positives.
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("2")) {
                            if (rdr.getFloat(2) < 0) {
                                cNeg = "1";
                            }
                        }
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("1")) {
                            //Las líneas recuperadas (R) no cuentan como negativas
                            if (rdr.getFloat(2) < 0 && !rdr.getString(6).trim().equals("R")) {
                                cNeg = "1";
                            }
                        }
                        //abro temporal de calculo de promociones para sacar los importes de las cantidades de cada clave
                        oTmpCalProm = gestorTMPROM.lee(pcDos, rdr.getString(4), cNeg);
                        if (oTmpCalProm == null) {
                            int id = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(id, pcDos, rdr.getString(4), rdr.getInt(5), 0, 0, 0, 0, cNeg, cRecu);
                            oTmpCalProm = gestorTMPROM.lee(pcDos, rdr.getString(4), cNeg);
                        }

                        // Each line's amount is rounded to piDeciLin before it is added, e.g. 3 ×
                        // 1.25 adds 3.75 to the key total.
                        float dTmpCantiLin = oTmpCalProm.getCantidad() + rdr.getFloat(2);
                        float dTmpImpoLin = oTmpCalProm.getImporte() + MdShared.Redondea(rdr.getFloat(2) * rdr.getFloat(3), piDeciLin);
                        //Si la línea es recuperada la clave queda marcada con 'R'
                        if ( rdr.getString(6).trim().equals("R") ) {
                            cTmpRecu = "R";
                        } else {
                            cTmpRecu = oTmpCalProm.getcRecu();
                        }

                        // Rows arrive ordered by fiLinea, so the line number passed on each call
                        // is that of the highest line of the key seen so far.
                        gestorTMPROM.ReGrabaTmp(pcDos, rdr.getString(4), rdr.getInt(5), dTmpCantiLin, dTmpImpoLin, rdr.getInt(0),  rdr.getFloat(3), cNeg, cTmpRecu);

                    } else {
                        //eliminar líneas que sacaron sus precios mediante promociones externas
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, rdr.getInt(0), rdr.getInt(1));
                    }

                } while ( rdr.moveToNext());
            }

            rdr.close();

            //Temporal de Trabajo, sacar los articulos en los que se aplicarán las promociones

            c1 = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu ";
            c2 = "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
            c3 = " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", piShEjer);
            c3 = c3 + " AND PedidosLin.fcSer = ?";
            c3 = c3 + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", piShCentro);
            c3 = c3 + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", StringToInteger(pcShEmisor));
            c3 = c3 + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".");
            c4 = " AND PedidosLin.fcPrE = '1' AND ";
            c5 = "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
            c6 = "PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND PedidosLin.fcPrEApliFra = '1'";
            c7 = "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            cQuery = c1 + c2 + c3 + c4 + c5 + c6 + c7;

            // Type-10 lines were handled by the first query; this one takes every other type
            // except 12. Both feed the same temp table.
            Cursor rdrp = db.rawQuery(cQuery, new String[]{pcShPedido, pcShSerie});
            if (rdrp.moveToFirst()) {
                do {
                    //Acumular en la temporal las cantidades e importes de cada clave de promoción
                    if (rdrp.getInt(1) == 0) {
                        cNeg = "0";
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("2")) {
                            if (rdrp.getFloat(2) < 0) {
                                cNeg = "1";
                            }
                        }
                        if (oGeneral.getcVar2().substring(5,6).trim().equals("1")) {
                            //Las líneas recuperadas (R) no cuentan como negativas
                            if (rdrp.getFloat(2) < 0 && !rdrp.getString(9).trim().equals("R")) {
                                cNeg = "1";
                            }
                        }
                        oTmpCalProm = gestorTMPROM.lee(pcDos, rdrp.getString(4), cNeg);

                        if (oTmpCalProm == null) {
                            int id = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(id, pcDos, rdrp.getString(4), rdrp.getInt(5), 0, 0, 0, 0, cNeg, cRecu);
                            oTmpCalProm = gestorTMPROM.lee(pcDos, rdrp.getString(4), cNeg);
                        }

                        float dTmpCantiLin = oTmpCalProm.getCantidad() + rdrp.getFloat(2);
                        float dTmpImpoLin = oTmpCalProm.getImporte() + MdShared.Redondea(rdrp.getFloat(2) * rdrp.getFloat(3), piDeciLin);
                        //Si la línea es recuperada la clave queda marcada con 'R'
                        if ( rdrp.getString(9).trim().equals("R") ) {
                            cTmpRecu = "R";
                        } else {
                            cTmpRecu = oTmpCalProm.getcRecu();
                        }
                        gestorTMPROM.ReGrabaTmp(pcDos, rdrp.getString(4), rdrp.getInt(5), dTmpCantiLin, dTmpImpoLin, rdrp.getInt(0),  rdrp.getFloat(3), cNeg, cTmpRecu);

                    } else {
                        //Segun clase de promoción
                        if ( rdrp.getInt(5) == 3 || rdrp.getInt(5) == 7 || rdrp.getInt(5) == 12 ) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }
                        //eliminar líneas que sacaron sus precios mediante promociones externas
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, rdrp.getInt(0), rdrp.getInt(1));
                    }
                } while ( rdrp.moveToNext());
            }

            rdrp.close();

            //Procesar la Temporal
            cQuery = "SELECT * FROM TmpCalProm";
            rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    ldCalCanPrE = 0;

                    lcCla = rdr.getString(2);
                    // Positions 0–15 hold the article code. An all-blank code becomes exactly 15
                    // spaces. A code starting with a space keeps its padding; any other code is
                    // trimmed.
                    lcxArt = lcCla.substring(0, 15);
                    if (lcxArt.trim().equals("")) {
                        lcxArt = "               ";
                    } else if (!lcxArt.substring(0, 1).equals(" ")) {
                        lcxArt = lcxArt.trim();
                    }
                    // Positions 41–51 hold the client code, handled like the article code but 10
                    // wide.
                    lcxCli = lcCla.substring(41, 51);
                    if (lcxCli.trim().equals("")) {
                        lcxCli = "          ";
                    } else if (!lcxCli.substring(0, 1).equals(" ")) {
                        lcxCli = lcxCli.trim();
                    }
                    String lcxTig = lcCla.substring(76, 79);
                    lcxTig = MdShared.LPAD(lcxTig, 3);

                    ldVal = 0;
                    ldAdi = 0;
                    lcObsArt = "";  liObsPrs = 0;
                    liTip = 0;

                    // The key is read at fixed positions and must be at least 95 characters. A
                    // shorter key throws StringIndexOutOfBoundsException, and the outer catch then
                    // ends processing of all remaining keys.
                    PromExt lsPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcCla.substring(15, 19)), StringToInteger(lcCla.substring(19, 22)),
                            StringToInteger(lcCla.substring(22, 26)), StringToInteger(lcCla.substring(26, 29)),
                            StringToInteger(lcCla.substring(29, 32)), StringToInteger(lcCla.substring(32, 35)),
                            StringToInteger(lcCla.substring(35, 38)), StringToInteger(lcCla.substring(38, 41)),
                            lcxCli, StringToInteger(lcCla.substring(51, 55)), StringToInteger(lcCla.substring(55, 58)),
                            StringToInteger(lcCla.substring(58, 61)), StringToInteger(lcCla.substring(61, 64)),
                            StringToInteger(lcCla.substring(64, 67)), StringToInteger(lcCla.substring(67, 70)),
                            StringToInteger(lcCla.substring(70, 73)), StringToInteger(lcCla.substring(73, 76)),
                            lcxTig, StringToInteger(lcCla.substring(79, 82)), StringToInteger(lcCla.substring(82, 85)), lcCla.substring(85, 90),lcCla.substring(90, 95),0);

                    oPromExt = lsPromExt;

                    // With no matching external promotion, liTip stays 0, the calculation falls to
                    // default and nothing is inserted for this key.
                    if (lsPromExt != null) {
                        liTip = lsPromExt.getTipo();
                        switch (liTip) {
                            case 2:     ldVal = lsPromExt.getCan1();
                                        ldAdi = lsPromExt.getCan2();
                                        break;
                            case 3:     ldVal = lsPromExt.getCan1();
                                        ldAdi = lsPromExt.getCan2();
                                        lcObsArt = lsPromExt.getObs();
                                        liObsPrs = lsPromExt.getObsPres();
                                        break;
                            case 4:     ldVal = MdShared.Redondea(lsPromExt.getVal(), oGeneral.getDeciDto());
                                        break;
                            case 8:     ldVal = lsPromExt.getVal();
                                        break;
                            case 9:     ldAdi = lsPromExt.getVal();
                                        break;
                            default:
                                break;
                        }

                    }

                    cClave = rdr.getString(2);    // Clave de la promoción
                    ltipo= rdr.getInt(3);

                    dTmpCanti = rdr.getFloat(4);
                    dTmpImpo = MdShared.Redondea(rdr.getFloat(5), piDeciLin);
                    liTmpUltiL = rdr.getInt(6);

                    // Cases 9 and 10 compute the same way, but the switch value is later stored as
                    // fiPrETipo. A type-9 promotion on a key accumulated as type 10 is therefore
                    // written as 10.
                    if (liTip == 9 && ltipo == 10)
                    {
                        liTip = 10;
                    }

                    switch (liTip) {

                        case 2: //AxB
                            if (ldVal != 0) {
                                // Whole multiples of ldVal times (ldVal - ldAdi), e.g. quantity 7,
                                // 3x2: (int)(7/3)=2, 2×(3-2)=1 unit.
                                ldCalCanPrE = MdShared.Redondea((int) (dTmpCanti / ldVal) * (ldVal - ldAdi), oGeneral.getDeciCan());
                            }
                            break;
                        case 3:
                            if (!lcObsArt.trim().equals("")) {
                                // Only computed when a gift article is set. Example: quantity 10,
                                // ldVal 4, ldAdi 1 gives (int)(10/4)=2, so 2 gift units.
                                ldCalCanPrE = MdShared.Redondea((int) (dTmpCanti / ldVal) * ldAdi, oGeneral.getDeciCan());
                            }
                            break;
                        case 4:
                            // Percentage of the accumulated amount, e.g. 250.00 at 10 gives 25.00.
                            ldCalCanPrE = MdShared.Redondea((dTmpImpo * ldVal) / 100, oGeneral.getDeciPre());
                            break;
                        case 7:
                            // pdCan07 and pdAdi07 are outputs of pLeeCanProOfe07. They are reset
                            // so a key it finds nothing for computes 0 instead of reusing the
                            // previous key's values.
                            pdCan07 = 0;
                            pdAdi07 = 0;
                            pLeeCanProOfe07("P", lcCla, dTmpCanti);
                            if (pdCan07 != 0 && pdAdi07 != 0) {
                                ldCalCanPrE = MdShared.Redondea((TruncaENT(dTmpCanti / pdCan07) * pdAdi07), oGeneral.getDeciCan());
                            }
                            break;
                        case 8:
                            // Quantity times value, e.g. 10 × 0.50 = 5.00.
                            ldCalCanPrE = MdShared.Redondea(dTmpCanti * ldVal, oGeneral.getDeciPre());
                            break;
                        case 9: //Tablas
                        case 10:
                            // Reset for the same reason as case 7: piApl10 and pdPre10 are outputs
                            // of pLeeCanPreOfe10.
                            piApl10=0;
                            pdPre10=0;

                            pLeeCanPreOfe10(ldAdi,dTmpCanti);

                            if (pdPre10 != 0) {
                                // Mode 1 is a percentage of the amount, e.g. 8 on 100.00 gives
                                // 8.00.
                                if (piApl10 == 1) {
                                    ldCalCanPrE = MdShared.Redondea((pdPre10 * dTmpImpo) / 100, oGeneral.getDeciPre());
                                }
                                // Mode 2 is per unit, e.g. 0.50 × 10 units = 5.00.
                                if (piApl10 == 2) {
                                    ldCalCanPrE = MdShared.Redondea(pdPre10 * dTmpCanti, oGeneral.getDeciPre());
                                }
                                // Mode 3 is the amount above pdPre10 per unit, e.g. 100.00 - 8 ×
                                // 10 = 20.00.
                                if (piApl10 == 3) {
                                    ldCalCanPrE = MdShared.Redondea(dTmpImpo - (pdPre10 * dTmpCanti), oGeneral.getDeciPre());
                                }
                            }
                            break;
                        default: //Cualquier otra Clase de Promoción
                            break;
                    }

                    // A subline is generated only when the computed value is non-zero and the
                    // key's stored line is neither 0 nor 999999.
                    if (ldCalCanPrE != 0 && liTmpUltiL != 0 && liTmpUltiL != 999999) {

                        //Acceder al PedidosLin para extraer parte de sus datos
                        //fiLinea = liTmpUltiL y fiSublinea = 0
                        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido,piShEjer,pcShSerie,piShCentro, StringToInteger(pcShEmisor),pdShNumero,liTmpUltiL, 0);

                        // A continue inside this do-while jumps to the while test, so moveToNext
                        // still runs and the key is simply skipped.
                        if (oPedidosLin == null) {
                            continue;
                        }

                        lczzArt = oPedidosLin.getArticulo();

                        lizzPrs = oPedidosLin.getPress();

                        lczzDes = oPedidosLin.getDesc();

                        lczzTip = oPedidosLin.getTipArt();

                        lczzRecu = oPedidosLin.getRecu();

                        // A key marked "R" in the temp table forces the generated line to "R" even
                        // if the base line is not.
                        if (rdr.getString(9).trim().equals("R"))
                        {
                            lczzRecu = "R";
                        }

                        lizzTiV = oPedidosLin.getTIVA();

                        lczzTiV = oPedidosLin.getcTipoIVa();       //fcTipoIva

                        lizzSec = oPedidosLin.getSecc();
                        lizzDiv = oPedidosLin.getDiv();
                        lizzFam = oPedidosLin.getFam();
                        lizzSuf = oPedidosLin.getSf();
                        lizzGru = oPedidosLin.getGru();
                        lizzFab = oPedidosLin.getFab();
                        lizzMar = oPedidosLin.getMar();

                        ldzzMul = oPedidosLin.getMulti();
                        ldzzUCom = oPedidosLin.getUCom();
                        ldzzULog = oPedidosLin.getULog();

                        lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
                        lizzEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
                        ldzzEnvAlmCan = oPedidosLin.getEnvAlmCan();

                        lczzEnvBasCod = oPedidosLin.getEnvBasCod();
                        lizzEnvBasPrs = oPedidosLin.getEnvBasPrs();
                        ldzzEnvBasCan = oPedidosLin.getEnvBasCan();

                        lczzEnvLogCod = oPedidosLin.getEnvLogCod();
                        lizzEnvLogPrs = oPedidosLin.getEnvLogPrs();
                        ldzzEnvLogCan = oPedidosLin.getEnvLogCan();

                        lczzEnvComCod = oPedidosLin.getEnvComCod();
                        lizzEnvComPrs = oPedidosLin.getEnvComPrs();
                        ldzzEnvComCan = oPedidosLin.getEnvComCan();

                        lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
                        lizzEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
                        ldzzEnvCsmCan = oPedidosLin.getEnvCsmCan();

                        lczzEnvPesCod = oPedidosLin.getEnvPesCod();
                        lizzEnvPesPrs = oPedidosLin.getEnvPesPrs();
                        ldzzEnvPesCan = oPedidosLin.getEnvPesCan();

                        // If the base article is missing, ldzzSumTam, ldzzUndCsm and lczzTrz keep
                        // whatever the previous key left. oArticulo is used without a null check
                        // from the INSERT preparation on, and an exception there ends the whole
                        // loop.
                        oArticulo = gestorART.leeArt(lczzArt, String.format(Locale.getDefault(), "%03d", lizzPrs), true);
                        if (oArticulo != null) {
                            ldzzSumTam = oArticulo.getSumTam();
                            ldzzUndCsm = oArticulo.getUndCsm();
                            lczzTrz = oArticulo.getTrz();
                        }

                        // The new subline number is one past the current count of sublines under
                        // that line.
                        liSul = gestorPEDLIN.NumSubLineas(liTmpUltiL, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) +1;//Coger el siguiente num. de subl.

                        //Preparar Línea para la última subbinea del pedido según tipo de promo

                        cVtaDes = lczzDes;

                        switch (liTip) {

                            case 2:
                                if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                    cVtaDes = "(-PR.EXT.: AxB " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() + " % )";
                                } else {
                                    cVtaDes = oPromExt.getDesc();
                                }
                                // The free units go in as a negative quantity at the line's net
                                // price. The price loses the discount: an absolute amount when
                                // TDto is "I", otherwise a percentage. Example: 2.00 at 10 % gives
                                // 1.80. A result below 0 is clamped to 0.
                                dVtaCan = -ldCalCanPrE;
                                dVtaPre = oPedidosLin.getPrecio();
                                if (oPedidosLin.getDto() != 0) {
                                    if (oPedidosLin.getTDto().trim().equals("I")) {
                                        dVtaPre = MdShared.Redondea(dVtaPre - oPedidosLin.getDto(), oGeneral.getDeciPre());
                                    } else {
                                        dVtaPre = MdShared.Redondea(dVtaPre - oPedidosLin.getDto() * dVtaPre / 100, oGeneral.getDeciPre());
                                    }
                                }
                                if (dVtaPre < 0) {
                                    dVtaPre = 0;
                                }
                                lczzTrz = "0";
                                break;
                            case 4:
                                if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                    cVtaDes = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
                                } else {
                                    cVtaDes = oPromExt.getDesc();
                                }

                                // The line total is always -ldCalCanPrE. For example, 25.00 is
                                // stored as -1 × 25.00, and -25.00 as 1 × 25.00, so the stored
                                // price is never negative.
                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = -ldCalCanPrE;
                                }
                                break;
                            case 7:
                                // Case 7 defaults the gift article to the line's own article, then
                                // runs case 3.
                                lcObsArt = lczzArt;
                                liObsPrs = lizzPrs;
                                // sigue como el caso 3
                            case 3:

                                try {
                                    // A substitute article in TmpNew, if any, replaces the gift
                                    // article. Any exception from that lookup is ignored.
                                    oTmpNewArt = gestorTmpNew.lee(liTip,"P",lcCla);
                                    if (oTmpNewArt != null) {
                                        lcObsArt = oTmpNewArt.getcArt() ;
                                        liObsPrs = oTmpNewArt.getiPres();
                                    }
                                } catch (Exception ignored) {
                                    // sin artículo sustituto se sigue con el de la promoción
                                }

                                oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(),"%03d", liObsPrs), true);

                                if (oArticulo != null) {
                                    lczzArt = lcObsArt;
                                    lizzPrs = liObsPrs;
                                    lczzDes = oArticulo.getDes();
                                    lczzTip = oArticulo.getTipArt();
                                    lizzTiV = oArticulo.getTiva();

                                    lczzTiV = oArticulo.getcTipoIva();
                                    //Sin tipo de IVA en el artículo se compone a partir de fiTIVA
                                    if (lczzTiV.trim().equals("")) {
                                        lczzTiV = String.format(Locale.getDefault(),"%02d", lizzTiV) + "100000";
                                        lczzTiV = MdShared.RPAD(lczzTiV.trim(), 40);
                                    }

                                    lizzSec = oArticulo.getSecc();
                                    lizzDiv = oArticulo.getDiv();
                                    lizzFam = oArticulo.getfam();
                                    lizzSuf = oArticulo.getSubf();
                                    lizzGru = oArticulo.getGru();
                                    lizzFab = oArticulo.getFab();
                                    lizzMar = oArticulo.getMar();

                                    ldzzMul = oArticulo.getMult();
                                    ldzzSumTam = oArticulo.getSumTam();
                                    ldzzUndCsm = oArticulo.getUndCsm();
                                    lczzTrz = oArticulo.getTrz();

                                    lczzEnvAlmCod = oArticulo.getEAlm();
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

                                    if (liTip == 3) {
                                        cVtaDes = "(P-OBSQ)" + lczzDes.trim();
                                    } else {
                                        cVtaDes = "(P-PROM)" + lczzDes.trim();
                                    }

                                    // Padding a short text and then cutting it leaves cVtaDes
                                    // exactly 50 characters either way.
                                    if (cVtaDes.length() <= 50) {
                                        cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
                                    }

                                    cVtaDes = cVtaDes.substring(0, 50);
                                    dVtaCsm = ldCalCanPrE;
                                    dVtaCan = ldCalCanPrE;

                                    dVtaPre = 0;

                                    // Consumption units: article type "2" keeps the quantity.
                                    // Otherwise the quantity is divided by the multiplier when it
                                    // is not 1, e.g. 12 / 6 = 2.
                                    if (lczzTip.trim().equals("2")) {
                                        dVtaCsm = ldCalCanPrE;
                                    } else if (ldzzMul != 1) {
                                        dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
                                    }

                                    // Boxes are filled only when consumption units divide evenly
                                    // by UCom, e.g. 24 / 12 gives dCom 2. Pallets then need dUCom
                                    // / ULog to be whole, e.g. 12 / 4 gives dLog 3.
                                    if (ldzzUCom > 1) {     //Por cajas
                                        // Redondea(x, 0) equals x only when x is a whole number.
                                        if (dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
                                            dUCom = ldzzUCom;
                                            dCom = dVtaCsm / ldzzUCom;
                                            if (ldzzULog > 1) {
                                                if (dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0)) {
                                                    dULog = ldzzULog;
                                                    dLog = dUCom / ldzzULog;
                                                }
                                            }
                                        }
                                    } else if (ldzzULog > 1) {     //Por pales
                                        if (dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
                                            dUCom = ldzzUCom;
                                            dULog = ldzzULog;
                                            dCom = dVtaCsm;
                                            dLog = dVtaCsm / ldzzULog;
                                        }
                                    }
                                }
                                break;
                            case 8:
                                if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                    cVtaDes = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
                                } else {
                                    cVtaDes = oPromExt.getDesc();
                                }

                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = -ldCalCanPrE;
                                }
                                break;
                            case 9:
                            case 10:
                                if (piApl10 == 1) {
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                                    } else {
                                        cVtaDes = oPromExt.getDesc();
                                    }
                                }
                                if (piApl10 == 2) {
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                    } else {
                                        cVtaDes = oPromExt.getDesc();
                                    }
                                }
                                if (piApl10 == 3) {
                                    if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                        cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10,  oGeneral.getDeciPre())  + ")-";
                                    } else {
                                        cVtaDes = oPromExt.getDesc();
                                    }
                                }

                                if (ldCalCanPrE > 0) {
                                    dVtaCan = -1;
                                    dVtaPre = ldCalCanPrE;
                                } else {
                                    dVtaCan = 1;
                                    dVtaPre = -ldCalCanPrE;
                                }
                                break;
                            default: //Cualquier otra Clase de Promoción
                                break;
                        }

                        //Taras de los envases, solo para artículos de regalo fuera de pedidos
                        if (liTip == 3 || liTip == 7) {
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                if (!oGeneral.getEnvases().trim().equals("0")) {
                                    if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
                                        ldzzEnvAlmTar = oArtEnv.getTara();
                                        lczzEnvAlmTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
                                        ldzzEnvBasTar = oArtEnv.getTara();
                                        lczzEnvBasTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
                                        ldzzEnvLogTar = oArtEnv.getTara();
                                        lczzEnvLogTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
                                        ldzzEnvComTar = oArtEnv.getTara();
                                        lczzEnvComTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
                                        ldzzEnvCsmTar = oArtEnv.getTara();
                                        lczzEnvCsmTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
                                        ldzzEnvPesTar = oArtEnv.getTara();
                                        lczzEnvPesTav = oArtEnv.getVArTara();
                                    }
                                }
                            }
                        }

                        // Container counts of 0 or less are stored as 1.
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

                        cVtaPrECla = cClave;
                        iVtaPrETip = liTip;
                        dVtaPrEVal = ldVal;
                        dVtaPrEAdi = ldAdi;

                        // If that subline number is already taken, the key is skipped rather than
                        // overwritten.
                        if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liTmpUltiL, liSul)) {
                            continue;
                        }

                        String cTieneTariCanje = "0";
                        if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                            StringToInteger(oArticulo.getMed());
                        }

                        if (TienePrese(lczzArt)) {
                            cTieneTariCanje = "1";
                        }
                        // getCAM() must have at least 10 characters. A '0' in position 10 stores
                        // the line with no PV amount.
                        if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                            dImpPV = 0;
                        } else {
                            dImpPV = oArticulo.getPV();
                        }
                        //-------------------------
                        int lizzGEsUndTR;
                        int liTipoTR;
                        float lizzImpITR;

                        // With position 9 of getCAM() not '0' and the header TR or TipoTR at '0',
                        // the line has no residue group. Otherwise the article's group is looked
                        // up, and an unknown group gives type 0 and amount 0.
                        if (!oAgente.getCAM().substring(8, 9).trim().equals("0")
                                && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                            lizzGEsUndTR = 0;
                            liTipoTR = 0;
                            lizzImpITR = 0;
                        } else {
                            lizzGEsUndTR = oArticulo.getTR();
                            oResiduos = gestorTR.leeGrupoTR(lizzGEsUndTR);
                            if (oResiduos == null) {
                                liTipoTR = 0;
                                lizzImpITR = 0;
                            } else {
                                liTipoTR = StringToInteger(oResiduos.getTipo());
                                lizzImpITR = oResiduos.getImporte();
                            }
                        }

                        int lizzUnidades;
                        // A non-numeric Med falls back to 6.
                        if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                            lizzUnidades = Integer.parseInt(oArticulo.getMed().trim());
                        } else {
                            lizzUnidades = 6;
                        }

                        String cClaveAG = "",cClassART;

                        // fxTamC sets pdTamC and pdTamU. They are cleared first so an article it
                        // does not size stores 0.
                        pdTamC = 0;
                        pdTamU = 0;

                        fxTamC(lczzTip, ldzzSumTam, ldzzMul,ldzzUndCsm);

                        cClassART= gestorART.ClasesArtString(gestorART.ClasesART(lczzArt,lizzPrs));

                        int iId = gestorPEDLIN.siguienteID();

                        c1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , ";
                        c1 = c1 + "fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , ";
                        c1 = c1 + "fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,";
                        c1 = c1 + "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,";

                        c2 = "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,";
                        c2 = c2 + "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,";
                        c2 = c2 + "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,";
                        c2 = c2 + "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,";
                        c2 = c2 + "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,";
                        c2 = c2 + "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,";
                        c2 = c2 + "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,";
                        c2 = c2 + "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,";
                        c2 = c2 + "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,";
                        c2 = c2 + "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,";
                        c2 = c2 + "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,";

                        c3 = "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,";
                        c3 = c3 + "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , ";
                        c3 = c3 + "fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,";
                        c3 = c3 + "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna,fcPrERefeEsta,fiReserva ) VALUES (";
                        String cCols = c1 + c2 + c3;

                        c2 = String.format(Locale.getDefault(),"%d", iId) + ",?," + String.format(Locale.getDefault(),"%04d", piShEjer) + ",?," + String.format(Locale.getDefault(),"%d", piShCentro) + ",";
                        c2 = c2 + "?," + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".") + "," + String.format(Locale.getDefault(),"%03d", liTmpUltiL) + "," + String.format(Locale.getDefault(),"%d", liSul) + ",?," + String.format(Locale.getDefault(),"%03d", lizzPrs);
                        c2 = c2 + ",?,?,?," + String.format(Locale.getDefault(),"%d", lizzTiV) + ",?," + String.format(Locale.getDefault(),"%d", lizzSec) + "," + String.format(Locale.getDefault(),"%d", lizzDiv) + ",";
                        c2 = c2 + String.format(Locale.getDefault(),"%d", lizzFam) + "," + String.format(Locale.getDefault(),"%d", lizzSuf) + "," + String.format(Locale.getDefault(),"%d", lizzGru) + "," + String.format(Locale.getDefault(),"%d", lizzFab) + "," + String.format(Locale.getDefault(),"%d", lizzMar );
                        c2 = c2 + ",?," + String.format(Locale.getDefault(),"%d", lizzUnidades)  + "," + MdShared.FloatToString(ldzzMul,2) + "," + MdShared.FloatToString(dUCom,0) + "," + MdShared.FloatToString(dULog,0);
                        c2 = c2 + "," + MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," + MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," + String.format(Locale.getDefault(),"%d", 0) + ",";
                        c3 = MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(0, 2) + "," + MdShared.FloatToString(dLog, 2) + "," + MdShared.FloatToString(dCom, 2) + "," + MdShared.FloatToString(dVtaCsm, 2) + "," + MdShared.FloatToString(dVtaCan, piDeciCan) + ",";
                        c3 = c3 + "?," + String.format(Locale.getDefault(),"%d", lizzEnvAlmPrs) + "," + MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",";
                        c3 = c3 + "?," + String.format(Locale.getDefault(),"%d", lizzEnvBasPrs) + "," + MdShared.FloatToString(ldzzEnvBasTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";
                        c4 = "?," + String.format(Locale.getDefault(),"%d", lizzEnvLogPrs) + "," + MdShared.FloatToString(ldzzEnvLogTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + ",";
                        c4 = c4 + "?," + String.format(Locale.getDefault(),"%d", lizzEnvComPrs) + "," + MdShared.FloatToString(ldzzEnvComTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",";
                        c4 = c4 + "?," + String.format(Locale.getDefault(),"%d", lizzEnvCsmPrs) + "," + MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",";
                        c4 = c4 + "?," + String.format(Locale.getDefault(),"%d", lizzEnvPesPrs) + "," + MdShared.FloatToString(ldzzEnvPesTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + ",";
                        // The discount type is '%' with a value of 0, so dVtaPre is the full line
                        // price.
                        c5 = MdShared.FloatToString(0, piDeciCan) + "," + MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%'," + MdShared.FloatToString(0, piDeciDto) + ",?,"  + MdShared.FloatToString(dImpPV, 6) + ",";
                        c5 = c5 + String.format(Locale.getDefault(),"%d", lizzGEsUndTR) + "," + String.format(Locale.getDefault(),"%d", liTipoTR) + "," + MdShared.FloatToString(lizzImpITR, 6) + ",'0','0','0',"  + MdShared.FloatToString(0, 2) + ",";
                        c5 = c5 + MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," + MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," + MdShared.FloatToString(oArticulo.getComPes(), 3) + "," + MdShared.FloatToString(oArticulo.getSumPes(), 3)  + ",";
                        c5 = c5 + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," + MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," + MdShared.FloatToString(oArticulo.getComVol(), 3) + "," + MdShared.FloatToString(oArticulo.getSumVol(), 3) + ",";
                        c5 = c5 + String.format(Locale.getDefault(),"%d", 0) + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '',";
                        c6 = "?,?," + String.format(Locale.getDefault(),"%d", iVtaPrETip) + ","  + MdShared.FloatToString(dVtaPrEVal, piDeciPre) + ",";
                        c6 = c6 + MdShared.FloatToString(dVtaPrEAdi, piDeciPre) + ",?,?,'',"  + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'','',";
                        c6 = c6 + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," + MdShared.FloatToString(oArticulo.getTol(), 4)  + "," + MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ",";
                        c6 = c6 + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,' ','1',";
                        // dPreEPorc is joined with Java string conversion, which always writes a
                        // dot, e.g. "0.0".
                        c6 = c6 + "?,?,?, "+ dPreEPorc + ", ?" + ",0)";
                        cCommand = cCols + c2 + c3 + c4 + c5 + c6;

                        // One argument per ? placeholder, in order: 30 of each. fiTer is bound as
                        // an Integer, everything else as text. Adding a column means adding its ?
                        // and its argument at the same position.
                        Object[] aArgs = new Object[]{
                                pcShPedido, pcShSerie, StringToInteger(pcShEmisor), lczzArt,
                                cTieneTariCanje, String.valueOf(oArticulo.getDOS()), cVtaDes, lczzTip,
                                String.valueOf(oArticulo.getGEsUnd()),
                                lczzEnvAlmCod, lczzEnvAlmTav, lczzEnvBasCod, lczzEnvBasTav,
                                lczzEnvLogCod, lczzEnvLogTav, lczzEnvComCod, lczzEnvComTav,
                                lczzEnvCsmCod, lczzEnvCsmTav, lczzEnvPesCod, lczzEnvPesTav,
                                String.valueOf(oArticulo.getDtopp()),
                                cVtaPrE, cVtaPrECla, lczzTrz, lczzRecu,
                                lczzTiV, cClassART, cClaveAG, cPreERefe
                        };

                        db.execSQL(cCommand, aArgs);
                    }

                } while (rdr.moveToNext());
            }

            rdr.close();

        } catch (Exception ex) {
            // Any failure in either phase shows the message and skips the rest of the processing.
            AvisoSale("ERROR (fxCPrE)", ex.getMessage(), cRecu);
        }
    }

}
