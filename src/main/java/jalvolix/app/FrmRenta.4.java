package jalvolix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorResiduos;
import jalvolix.bbdd.GestorTmpCalOfe;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Ofertas;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.Residuos;
import jalvolix.beans.TmpCalOfe;
import jalvolix.beans.TmpNewArt;

/**
 * Activity that rebuilds the simple-offer lines of one order. The fields below hold that order's
 * key, decimal settings and work values shared between fxCOfe and its helpers.
 */
public class FrmRenta extends Activity {

    private General oGeneral;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private TmpCalOfe oTmpCalOfe;
    private TmpNewArt oTmpNewArt;
    private Ofertas oOferta ;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private Residuos oResiduos;
    private Agente oAgente;
    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorResiduos gestorTR;
    private GestorOfertas gestorOFERTA;
    private GestorTmpNew gestorTmpNew;


    /**
     * Decimal counts used when rounding and formatting prices, quantities, discounts and line
     * amounts.
     */
    private int piDeciPre, piDeciCan, piDeciDto, piDeciLin;
    /**
     * Together with the three strings and pdShNumero below, these identify the order whose lines
     * are read, deleted and inserted.
     */
    private int piShEjer, piShCentro;
    private String pcShPedido, pcShSerie, pcShEmisor;
    private float pdShNumero;
    private String pcDos;


    /**
     * These fields are reset to 0 right before the matching helper call (pLeeCanProOfe07,
     * pLeeCanPreOfe10, fxTamC) and read right after it, so each offer starts from zero and never
     * reuses the previous one's values.
     */
    private int piApl10 = 0;
    private float pdCan07 = 0;
    private float pdAdi07 = 0;
    private float pdPre10 = 0;
    private float pdTamU, pdTamC ;


    // Lista las OFERTAS SIMPLES del pedido, calcula los importes en función de los parámetros
    // de la Base de Datos o de los ATIPICOS y genera el apunte en Ventas
    private void fxCOfe() {
        String lcxArt, lcxCli, lcxTig, lcCla;
        String lcClave, lcRecu;
        int liCounter;
        String lcSQL;
        int iLinea, iSubLinea, iTmpUltiL, liSul;
        float ldvCanti, dvVtaPre;

        // Valores que se conservan de una línea de oferta a la siguiente
        String lczzTrz = "0";
        float ldzzSumTam = 0, ldzzUndCsm = 0;
        float dVtaCsm = 0, dVtaCan = 0, dVtaPre = 0;
        float dUCom = 0, dCom = 0, dULog = 0, dLog = 0;
        float envAlmTar = 0, envBasTar = 0, envLogTar = 0, envComTar = 0, envCsmTar = 0, envPesTar = 0;
        String envAlmTav = "0", envBasTav = "0", envLogTav = "0", envComTav = "0", envCsmTav = "0", envPesTav = "";
        float dPreEPorc = 0;
        String cPreERefe = "";

        try {
            // TmpCalOfe starts empty on every run; otherwise totals from an earlier call would be
            // added to this one's.
            db.execSQL("DELETE FROM TmpCalOfe" );

            // Líneas del pedido con ofertas simples ( fiOfeTip = 2, 3, 5, 7, 9, 11)
            lcSQL = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu " +
                    "FROM PedidosLin WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND PedidosLin.fiTer = " +
                    String.format(Locale.getDefault(), "%02d",StringToInteger( pcShEmisor )) + " AND PedidosLin.fdNum = " +
                    String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".")+
                    " AND PedidosLin.fcOfe = '1' AND " +
                    "PedidosLin.fcOfeCla <> '' AND PedidosLin.fcTeleventa = '0' AND " +
                    "(PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 " +
                    "OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11) " +
                    "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea" ;

            // Order and series are bound as parameters. The numeric key parts are formatted into
            // the text: %f can give "12,000000" in a comma locale, so the comma is replaced to
            // keep a valid SQL number.
            Cursor rdr = db.rawQuery(lcSQL, new String[]{pcShPedido, pcShSerie});
            if (rdr.moveToFirst()) {
                do {
                    iLinea = rdr.getInt(0);
                    iSubLinea = rdr.getInt(1);
                    // Sublines are lines generated by an earlier run. They are deleted and skipped
                    // so they don't count as sales; the second pass creates them again. The ORDER
                    // BY puts each main line (subline 0) before its sublines.
                    if (iSubLinea != 0) {
                        if (rdr.getInt(5) == 3 || rdr.getInt(5) == 7) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }
                        // Las sublíneas generadas por ofertas se borran para volver a calcularlas
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                StringToInteger(pcShEmisor), pdShNumero, iLinea, iSubLinea);
                        continue;
                    }

                    lcRecu = "";

                    // Las cantidades negativas se acumulan en un registro aparte
                    if (oGeneral.getcVar2().substring(5, 6).trim().equals("2") && rdr.getFloat(2) < 0) {
                        lcClave = "1";
                    } else {
                        lcClave = "0";
                    }
                    // Setting "2" puts every negative quantity under key "1". Setting "1" does so
                    // only for lines not marked "R". Every other line accumulates under "0", so
                    // sales and returns of one offer can be totalled apart.
                    if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && rdr.getFloat(2) < 0 && !rdr.getString(9).trim().equals("R")) {
                        lcClave = "1";
                    }

                    // One TmpCalOfe record per key, pcDos and offer key. If none exists it is
                    // created with zero totals and read back, so oTmpCalOfe is never null below.
                    oTmpCalOfe = gestorTMPOF.lee(lcClave , pcDos,  rdr.getString(4));
                    if (oTmpCalOfe== null) {
                        liCounter = gestorTMPOF.siguienteID();
                        gestorTMPOF.GrabaTmp(liCounter, pcDos,  rdr.getString(4), rdr.getInt(5) ,
                                0, 0, 0, 0, lcClave, lcRecu ) ;

                        oTmpCalOfe = gestorTMPOF.lee(lcClave, pcDos, rdr.getString(4) );
                    }

                    // Lines sharing an offer key add up, e.g. lines of 4 and 2 units give a group
                    // quantity of 6. Each line's amount is rounded to piDeciLin before it is
                    // added.
                    ldvCanti = oTmpCalOfe.getCantidad() + rdr.getFloat(2);
                    dvVtaPre = oTmpCalOfe.getImporte() + MdShared.Redondea(rdr.getFloat(2) * rdr.getFloat(3), piDeciLin)   ;
                    if (rdr.getString(9).trim().equals("R")) {
                        lcRecu = "R";
                    } else {
                        // A non-"R" line keeps the value already stored in the group's record, so
                        // once a line sets "R" it stays for the group.
                        lcRecu = oTmpCalOfe.getcRecu();
                    }
                    // iLinea is saved on every line. Because rows come in line order, the record
                    // ends up holding the group's last main line, and the offer subline is
                    // inserted under it.
                    gestorTMPOF.ReGrabaTmp(pcDos, rdr.getString(4), rdr.getInt(5), ldvCanti, dvVtaPre, iLinea, rdr.getFloat(3), lcClave, lcRecu );
                } while (rdr.moveToNext());
            }
            rdr.close();

            // 1º Paso: calcular los importes
            lcSQL = "SELECT * FROM TmpCalOfe";
            // SELECT * is read by position (2 = key, 4 = quantity, 5 = amount, 6 = last line, 7 =
            // unit price, 9 = recu flag). Changing TmpCalOfe's column order breaks these reads.
            rdr = db.rawQuery(lcSQL, null);

            if (rdr.moveToFirst()) {
                do {
                    float ldvOfeVale = 0;

                    lcCla = rdr.getString(2)  ;
                    // The offer key is a fixed-width string and must be at least 91 characters.
                    // Blank fields become the exact number of spaces, fields starting with a
                    // non-blank are trimmed, and fields with a leading space are kept as they are.
                    lcxArt = lcCla.substring(0,15);  if (lcxArt.trim().equals("")) { lcxArt = "               " ;} else if (!lcxArt.substring(0,1).trim().equals("")) {  lcxArt = lcxArt.trim();  }
                    lcxCli = lcCla.substring(41,51); if (lcxCli.trim().equals("")) { lcxCli = "          ";  }  else if (!lcxCli.substring(0,1).trim().equals("")) {  lcxCli = lcxCli.trim();  }
                    lcxTig = lcCla.substring(76,79); if (lcxTig.trim().equals("")) { lcxTig = "   " ;  }  else if (!lcxTig.substring(0,1).trim().equals("")) {  lcxTig = lcxTig.trim(); }


                    int liTip =0;
                    float ldVal =0, ldAdi = 0;
                    int liApl=0, liObsPrs = 0;
                    String lcObsArt = "";

                    oOferta = gestorOFERTA.LeeOferta(
                            StringToInteger(lcCla.substring(85, 91)),
                            lcxArt,
                            StringToInteger(lcCla.substring(15, 19)),
                            StringToInteger(lcCla.substring(19, 22)),
                            StringToInteger(lcCla.substring(22, 26)),
                            StringToInteger(lcCla.substring(26, 29)),
                            StringToInteger(lcCla.substring(29, 32)),
                            StringToInteger(lcCla.substring(32, 35)),
                            StringToInteger(lcCla.substring(35, 38)),
                            StringToInteger(lcCla.substring(38, 41)),
                            lcxCli,
                            StringToInteger(lcCla.substring(51, 55)),
                            StringToInteger(lcCla.substring(55, 58)),
                            StringToInteger(lcCla.substring(58, 61)),
                            StringToInteger(lcCla.substring(61, 64)),
                            StringToInteger(lcCla.substring(64, 67)),
                            StringToInteger(lcCla.substring(67, 70)),
                            StringToInteger(lcCla.substring(70, 73)),
                            StringToInteger(lcCla.substring(73, 76)),
                            lcxTig,
                            StringToInteger(lcCla.substring(79, 82)),
                            StringToInteger(lcCla.substring(82, 85))
                    );

                    // With no matching offer liTip stays 0, neither switch does anything,
                    // ldvOfeVale stays 0 and no line is inserted.
                    if ( oOferta != null ) {
                        liTip = oOferta.getTipo();
                        switch (liTip) {
                            case 2:
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                break;
                            case 3:
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                lcObsArt   = oOferta.getObs();
                                liObsPrs = oOferta.getObsPres();
                                break;
                            case 5:
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                break;
                            case 9:
                                ldAdi = oOferta.getTari();
                                break;
                            case 11:
                                ldVal = oOferta.getDto1();
                                break;
                            default:
                                break;
                        }
                        liApl = oOferta.getApli();
                    }


                    lcCla    = rdr.getString(2);
                    ldvCanti = rdr.getFloat(4);

                    dvVtaPre = MdShared.Redondea(rdr.getFloat(5), piDeciLin);
                    iTmpUltiL = rdr.getInt(6);

                    switch (liTip) {
                        case 2:  //  PROMOCIÓN NxM
                            ldVal = oOferta.getCan();
                            ldAdi = oOferta.getAdi();
                            if (ldVal != 0) {
                                // The cast truncates to whole groups, e.g. 3x2 (ldVal 3, ldAdi 2)
                                // on 7 units: 2 groups × (3−2) = 2 free units. Negative quantities
                                // truncate toward zero: −7 gives −2.
                                ldvOfeVale = (int)(ldvCanti / ldVal) * (ldVal - ldAdi);
                                ldvOfeVale = MdShared.Redondea(ldvOfeVale, oGeneral.getDeciCan());
                            }
                            break;
                        case 3:  //  PROMOCIÓN ARTICULO DE OBSEQUIO
                            if (!lcObsArt .trim().equals("") ) {
                                // Whole groups times gift units, e.g. ldVal 6, ldAdi 1, 13 units:
                                // 2 groups → 2 gift units. Nothing is computed when the offer
                                // names no gift article.
                                ldvOfeVale = (int)(ldvCanti  / ldVal) ;
                                ldvOfeVale = MdShared.Redondea(ldvOfeVale * ldAdi  , oGeneral.getDeciCan());
                            }
                            break;
                        case 5:
                            if (ldVal != 0 ) {
                                // Value of the complete groups at the line price minus the offer
                                // price of those groups. With ldVal 3, unit price 2.00, ldAdi 5.00
                                // and 7 units: 2 × 2.00 × 3 = 12.00, minus 2 × 5.00 = 2.00
                                // discount.
                                float ldGrupos = (int)(ldvCanti / ldVal) ;
                                ldvOfeVale = ldGrupos * rdr.getFloat(7) * ldVal;
                                if (ldvOfeVale != 0){
                                    ldvOfeVale = MdShared.Redondea(ldvOfeVale -  (int)(ldvCanti / ldVal) * ldAdi , oGeneral.getDeciPre());
                                }
                            }
                            break;
                        case 7: // PROMOCIÓN ARTICULO
                            // Reset first so a value left by the previous offer is never used; the
                            // discount is applied only when both values come back non-zero.
                            pdCan07 = 0;
                            pdAdi07 = 0;
                            pLeeCanProOfe07("O",lcCla  ,ldvCanti);
                            if (pdCan07 != 0 && pdAdi07 != 0) {
                                ldvOfeVale = MdShared.Redondea(  (int)(ldvCanti / pdCan07) * pdAdi07, oGeneral.getDeciCan());
                            }
                            break;
                        case 9: //  PROMOCIONES POR TABLA
                            piApl10 = 0;
                            pdPre10 = 0;
                            // The table row gives piApl10 and pdPre10. Mode 1 is a percent of the
                            // total (10 on 50.00 → 5.00), mode 2 an amount per unit (0.20 × 12 →
                            // 2.40), mode 3 a new unit price (50.00 − 3.50 × 12 → 8.00).
                            pLeeCanPreOfe10(ldAdi, ldvCanti);
                            if (pdPre10 != 0) {
                                if (piApl10 ==1) {
                                    ldvOfeVale = MdShared.Redondea((pdPre10 * dvVtaPre) / 100, oGeneral.getDeciPre());
                                }
                                if ( piApl10 ==2 ) {
                                    ldvOfeVale = MdShared.Redondea(pdPre10 * ldvCanti, oGeneral.getDeciPre());
                                }
                                if ( piApl10 ==3 ) {
                                    ldvOfeVale = MdShared.Redondea(dvVtaPre - (pdPre10 * ldvCanti), oGeneral.getDeciPre());
                                }
                            }
                            break;
                        case 11:  // PROMOCIÓN SEGUNDA UNIDAD
                            // Every complete pair has one second unit, e.g. 5 units at 4.00: 2
                            // pairs → 8.00. Mode 1 applies ldVal as a percent (50 → 4.00). Mode 2
                            // sells the second unit at ldVal (8.00 − 2 × 1.50 = 5.00). Mode 3 is a
                            // fixed discount per pair (2 × 1.00 = 2.00).
                            ldvOfeVale = (int)(ldvCanti / 2) * rdr.getFloat( 7);
                            if (ldvOfeVale != 0) {
                                if (liApl== 1 ) {
                                    ldvOfeVale = MdShared.Redondea(ldvOfeVale * ldVal / 100,  oGeneral.getDeciPre());
                                }
                                if ( liApl == 2) {
                                    ldvOfeVale = MdShared.Redondea(ldvOfeVale - ((int)(ldvCanti / 2)) * ldVal, oGeneral.getDeciPre());
                                }
                                if ( liApl == 3) {
                                    ldvOfeVale = MdShared.Redondea(((int)(ldvCanti / 2)) * ldVal, oGeneral.getDeciPre());
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Inserción de las Ofertas Simples
                    if (ldvOfeVale != 0 && iTmpUltiL != 0 && iTmpUltiL != 999999) {
                        // The main line (subline 0) gives the article, tax, family and container
                        // data the subline inherits.
                        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, 0);
                        if (oPedidosLin != null) {
                            String lczzArt= oPedidosLin.getArticulo();
                            int lizzPrs= oPedidosLin.getPress();
                            String lczzDes= oPedidosLin.getDesc();
                            String lczzTip= oPedidosLin.getTipArt();
                            float ldzzPre= oPedidosLin.getPrecio();
                            int lizzTiV= oPedidosLin.getTIVA();
                            String lczzTiV= oPedidosLin.getcTipoIVa();
                            int lizzSec= oPedidosLin.getSecc();
                            int lizzDiv= oPedidosLin.getDiv();
                            int lizzFam= oPedidosLin.getFam();
                            int lizzSuf= oPedidosLin.getSf();
                            int lizzGru= oPedidosLin.getGru();
                            int lizzFab= oPedidosLin.getFab();
                            int lizzMar= oPedidosLin.getMar();
                            float ldzzMul= oPedidosLin.getMulti();
                            float ldzzUCom= oPedidosLin.getUCom();
                            float ldzzULog= oPedidosLin.getULog();
                            String lczzRecu;
                            if (rdr.getString(9).trim().equals("R")) {
                                lczzRecu = "R";
                            } else {
                                lczzRecu = oPedidosLin.getRecu();
                            }
                            String lczzEnvAlmCod= oPedidosLin.getEnvAlmCod();
                            int lizzEnvAlmPrs= oPedidosLin.getEnvAlmPrs();
                            float ldzzEnvAlmCan= oPedidosLin.getEnvAlmCan();
                            String lczzEnvBasCod= oPedidosLin.getEnvBasCod();
                            int lizzEnvBasPrs= oPedidosLin.getEnvBasPrs();
                            float ldzzEnvBasCan= oPedidosLin.getEnvBasCan();
                            String lczzEnvLogCod= oPedidosLin.getEnvLogCod();
                            int lizzEnvLogPrs= oPedidosLin.getEnvLogPrs();
                            float ldzzEnvLogCan= oPedidosLin.getEnvLogCan();
                            String lczzEnvComCod= oPedidosLin.getEnvComCod();
                            int lizzEnvComPrs= oPedidosLin.getEnvComPrs();
                            float ldzzEnvComCan= oPedidosLin.getEnvComCan();
                            String lczzEnvCsmCod= oPedidosLin.getEnvCsmCod();
                            int lizzEnvCsmPrs= oPedidosLin.getEnvCsmPrs();
                            float ldzzEnvCsmCan= oPedidosLin.getEnvCsmCan();
                            String lczzEnvPesCod= oPedidosLin.getEnvPesCod();
                            int lizzEnvPesPrs= oPedidosLin.getEnvPesPrs();
                            float ldzzEnvPesCan= oPedidosLin.getEnvPesCan();
                            // The article's measures are read here. They are replaced for gift
                            // lines, where the gift article's data is used instead.
                            oArticulo= gestorART.leeArt(lczzArt, String.format(Locale.getDefault(),"%03d",lizzPrs),  true);
                            if (oArticulo!= null) {
                                ldzzSumTam = oArticulo.getSumTam();
                                ldzzUndCsm = oArticulo.getUndCsm();
                                lczzTrz  = oArticulo.getTrz();
                                dUCom= oArticulo.getUndCom();
                                dULog= oArticulo.getUndLog();
                            }

                            // The new subline number is one past the current count for that main
                            // line.
                            liSul = gestorPEDLIN.NumSubLineas(iTmpUltiL, pcShPedido, piShEjer, pcShSerie, piShCentro,
                                    StringToInteger(pcShEmisor), pdShNumero) + 1;
                            String cVtaDes = lczzDes;

                            // 2º Paso: obtener la descripción y los importes de la línea de la oferta
                            switch (liTip) {
                                case 2:
                                    if (oOferta.getDesc()==null || oOferta.getDesc().trim().equals("")) {
                                        cVtaDes = "(-ATIPICO: " + MdShared.fFormataVer(ldVal,oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(ldAdi,oGeneral.getDeciCan()).trim() + ")-";
                                    } else {
                                        cVtaDes = oOferta.getDesc();
                                    }
                                    // The free units go out as a negative quantity at the main
                                    // line's price, so they cancel that part of the sale, e.g. 2
                                    // free units at 1.50 → −2 × 1.50.
                                    dVtaCan  = 0 - ldvOfeVale;
                                    dVtaPre  = ldzzPre;
                                    lczzTrz = "0";
                                    break;
                                case 3:
                                case 7:
                                    // Type 7 defaults to the main line's own article and type 3 to
                                    // the offer's gift article. A TmpNewArt record for this key
                                    // replaces either one.
                                    if ( liTip == 7 ) {
                                        lcObsArt = lczzArt;
                                        liObsPrs = lizzPrs;
                                    }
                                    // Obtener el código del ARTICULO OBSEQUIO
                                    try {
                                        oTmpNewArt = gestorTmpNew.lee(liTip,"O",lcCla );
                                        if ( oTmpNewArt!=  null ) {
                                            lcObsArt = oTmpNewArt.getcArt();
                                            liObsPrs = oTmpNewArt.getiPres();
                                        }
                                    } catch (Exception e) {
                                        // Sin artículo nuevo se mantiene el de la oferta
                                    }
                                    // The article, tax, classification and container fields are
                                    // switched to the gift article only when it exists; otherwise
                                    // the main line's values stay.
                                    oArticulo= gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(),"%03d",liObsPrs),  true);
                                    if (oArticulo !=  null)  {
                                        lczzArt   = lcObsArt;
                                        lizzPrs   = liObsPrs;
                                        String lczzDesArt = oArticulo.getDes();
                                        lczzTip   = oArticulo.getTipArt();
                                        lizzTiV   = oArticulo.getTiva();
                                        lczzTiV   = oArticulo.getcTipoIva();
                                        // With no tax-type string, one is built from the 2-digit
                                        // tax code plus "100000" and padded to 40 characters, e.g.
                                        // tax code 3 → "03100000" plus padding.
                                        if ( lczzTiV.trim().equals("") ) {
                                            lczzTiV = String.format(Locale.getDefault(),"%02d", lizzTiV ) + "100000";
                                            lczzTiV   = MdShared.RPAD(lczzTiV.trim(), 40 );
                                        }
                                        lizzSec   = oArticulo.getSecc();
                                        lizzDiv   = oArticulo.getDiv();
                                        lizzFam   = oArticulo.getfam();
                                        lizzSuf   = oArticulo.getSubf();
                                        lizzGru   = oArticulo.getGru();
                                        lizzFab   = oArticulo.getFab();
                                        lizzMar   = oArticulo.getMar();
                                        ldzzMul   = oArticulo.getMult();
                                        ldzzSumTam = oArticulo.getSumTam();
                                        ldzzUndCsm = oArticulo.getUndCsm();
                                        lczzTrz   = oArticulo.getTrz();
                                        lczzEnvAlmCod   = oArticulo.getEAlm();
                                        lizzEnvAlmPrs   = oArticulo.getPreEAlm();
                                        ldzzEnvAlmCan   = oArticulo.getCanEAlm();
                                        lczzEnvBasCod   = oArticulo.getEBas();
                                        lizzEnvBasPrs   = oArticulo.getPreEBas();
                                        ldzzEnvBasCan   = oArticulo.getCanEBas();
                                        lczzEnvLogCod   = oArticulo.getELog();
                                        lizzEnvLogPrs   = oArticulo.getPreELog();
                                        ldzzEnvLogCan   = oArticulo.getCanELog();
                                        lczzEnvComCod   = oArticulo.getECom();
                                        lizzEnvComPrs   = oArticulo.getPreECom();
                                        ldzzEnvComCan   = oArticulo.getCanECom();
                                        lczzEnvCsmCod   = oArticulo.getECsm();
                                        lizzEnvCsmPrs   = oArticulo.getPreECsm();
                                        ldzzEnvCsmCan   = oArticulo.getCanECSm();
                                        lczzEnvPesCod   = oArticulo.getEPes();
                                        lizzEnvPesPrs   = oArticulo.getPreEPes();
                                        ldzzEnvPesCan   = oArticulo.getCanEPes();
                                        dUCom   = oArticulo.getUndCom();
                                        dULog   = oArticulo.getUndLog();
                                        if ( liTip == 3 ) {
                                            cVtaDes = "(A-OBSQ)" + lczzDesArt.trim() ;
                                        } else {
                                            cVtaDes = "(A-PROM)" + lczzDesArt.trim() ;
                                        }
                                        // The description always ends up exactly 50 characters:
                                        // padded when shorter, cut when longer, e.g. "(A-OBSQ)"
                                        // plus a 60-character name is cut from 68 to 50.
                                        if ( cVtaDes.length() <= 50 ) {
                                            cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50 );
                                        }
                                        cVtaDes = cVtaDes.substring(0,50) ;
                                        dVtaCsm  = ldvOfeVale;
                                        dVtaCan  = ldvOfeVale;
                                        // Gift units go out at price 0 with a positive quantity.
                                        dVtaPre  = 0;
                                        // For article type "2" the consumption units equal the
                                        // quantity. Otherwise the quantity is divided by the
                                        // multiplier, e.g. 12 / 6 = 2.
                                        if (lczzTip.trim().equals("2")) {
                                            dVtaCsm = ldvOfeVale;
                                        } else {
                                            if (ldzzMul != 1) {
                                                dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
                                            }
                                        }
                                        // Units per commercial or logistic pack are used only when
                                        // the division is whole, e.g. 12 / 6 = 2 is used, 18 / 4 =
                                        // 4.5 is not.
                                        if (ldzzUCom > 1) {
                                            if ( dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
                                                dUCom = ldzzUCom;
                                                dCom = dVtaCsm / ldzzUCom;
                                                if (ldzzULog > 1) {
                                                    if (dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0)) {
                                                        dULog = ldzzULog;
                                                        dLog = dUCom / ldzzULog;
                                                    }
                                                }
                                            }
                                        } else {
                                            if (ldzzULog > 1) {
                                                if (dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
                                                    dUCom = ldzzUCom;
                                                    dULog = ldzzULog;
                                                    dCom = dVtaCsm;
                                                    dLog = dVtaCsm / ldzzULog;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 5:
                                    if (oOferta.getDesc()==  null  || oOferta.getDesc().trim().equals("")) {
                                        cVtaDes = "(-ATIPICO: " +MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(ldAdi,oGeneral.getDeciPre()).trim() ;
                                    } else {
                                        cVtaDes = oOferta.getDesc();
                                    }
                                    // A discount is written as one unit whose price is the
                                    // discount, e.g. 2.00 gives quantity −1 at 2.00. A negative
                                    // value flips the sign of the quantity so the price is never
                                    // negative.
                                    if (ldvOfeVale > 0) {
                                        dVtaCan  = -1;
                                        dVtaPre  = ldvOfeVale;
                                    } else {
                                        dVtaCan  = 1;
                                        dVtaPre  = 0 - ldvOfeVale;
                                    }
                                    // Discount lines carry traceability "0" rather than the
                                    // article's.
                                    lczzTrz = "0";
                                    break;
                                case 9:
                                    if (piApl10==1) {
                                        if (oOferta.getDesc() ==  null || oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: TABLA "  + MdShared.fFormataVer(ldAdi,0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if (piApl10==2) {
                                        if (oOferta.getDesc() ==  null  || oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: TABLA "  + MdShared.fFormataVer(ldAdi,0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if (piApl10==3) {
                                        if (oOferta.getDesc() ==  null  || oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi,0).trim()  + " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if (ldvOfeVale > 0) {
                                        dVtaCan  = -1;
                                        dVtaPre  = ldvOfeVale;
                                    } else  {
                                        dVtaCan  = 1;
                                        dVtaPre  = 0 - ldvOfeVale;
                                    }
                                    lczzTrz = "0";
                                    break;
                                case 11:
                                    if (liApl == 1) {
                                        if (oOferta.getDesc()==  null ||
                                                oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: 2a.Und."+ MdShared.fFormataVer(ldVal,  2).trim() + " % DTO)-";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if ( liApl == 2) {
                                        if (oOferta.getDesc()==  null ||
                                                oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim()  + "-)";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if ( liApl == 3) {
                                        if (oOferta.getDesc()==  null ||
                                                oOferta.getDesc().trim().equals("")) {
                                            cVtaDes = "(-ATIPICO: 2a.Und."+ MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim()  + " IMP.DTO.)-";
                                        } else {
                                            cVtaDes = oOferta.getDesc();
                                        }
                                    }
                                    if ( ldvOfeVale> 0 ) {
                                        dVtaCan  = -1;
                                        dVtaPre  = ldvOfeVale;
                                    } else {
                                        dVtaCan  = 1;
                                        dVtaPre  = 0 - ldvOfeVale;
                                    }
                                    lczzTrz = "0";
                                    break;
                                default:
                                    break;
                            }

                            // Taras de los envases del artículo regalado
                            if ( liTip==3 || liTip== 7 ) {
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")
                                        && !oGeneral.getEnvases().trim().equals("0")) {
                                    // An empty code or "-1" means no container. leeArtEnv reloads
                                    // oArtEnv on every call, so the tare is copied straight after
                                    // each successful call.
                                    if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
                                        envAlmTar = oArtEnv.getTara();
                                        envAlmTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
                                        envBasTar = oArtEnv.getTara();
                                        envBasTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
                                        envLogTar = oArtEnv.getTara();
                                        envLogTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
                                        envComTar = oArtEnv.getTara();
                                        envComTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
                                        envCsmTar = oArtEnv.getTara();
                                        envCsmTav = oArtEnv.getVArTara();
                                    }
                                    if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")
                                            && leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
                                        envPesTar = oArtEnv.getTara();
                                        envPesTav = oArtEnv.getVArTara();
                                    }
                                }
                            }

                            // Las cantidades de envase sin informar cuentan como 1
                            if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
                            if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
                            if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
                            if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
                            if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
                            if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

                            String cVtaOfe = "1";
                            String cVtaOfeCla = lcCla;
                            int iVtaOfeTip = liTip;
                            float dVtaOfeVal = ldVal;
                            float dVtaOfeAdi = ldAdi;
                            int iVtaOfeApl = liApl;

                            // The subline is inserted only if that line and subline number is not
                            // already there, so a repeated run does not duplicate it.
                            if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, liSul)) {
                                String cTienePress = "0";
                                if (MdShared.isNumerico(oArticulo.getMed(),0)) {
                                    StringToInteger( oArticulo.getMed());
                                }
                                if (TienePrese( lczzArt)) {
                                    cTienePress = "1";
                                }
                                // No se muestran los precios si el cliente lo tiene así indicado
                                float dImpPV;
                                // CAM must have at least 10 characters. Position 9 controls the PV
                                // and position 8 the residue charge.
                                if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                                    dImpPV = 0;
                                } else {
                                    dImpPV = oArticulo.getPV();
                                }
                                int iGrupoTR, iTipoTR;
                                float dImpTR;
                                // The residue charge is zero when the agent flag is set and the
                                // order header has no TR type or TR. Otherwise it comes from the
                                // article's residue group, or zero if that group is not found.
                                if (!oAgente.getCAM().substring(8,9).trim().equals("0") &&
                                        (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                                    iGrupoTR  = 0;
                                    iTipoTR = 0;
                                    dImpTR = 0;
                                } else {
                                    iGrupoTR   = oArticulo.getTR();
                                    oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                                    if ( oResiduos != null) {
                                        iTipoTR   = StringToInteger(oResiduos.getTipo());
                                        dImpTR = oResiduos.getImporte();
                                    } else {
                                        iTipoTR   = 0;
                                        dImpTR = 0;
                                    }
                                }

                                int iMedida;
                                // The measure is trimmed before it is tested and parsed.
                                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                                } else {
                                    iMedida = 6; //UD
                                }
                                // pdTamU and pdTamC are set by fxTamC and written to fdTamU and
                                // fdTamC below.
                                pdTamC = 0;
                                pdTamU = 0;
                                fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm);

                                // lcClave2 and cPreERefe are always sent empty here.
                                String lczzClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt,lizzPrs));
                                String lcClave2 = "";

                                int iNum = gestorPEDLIN.siguienteID();
                                // The column list and the value fragments in cComm2 to cComm4 are
                                // positional. Adding or moving a column means changing both in the
                                // same order, and every "?" must match the next entry of aArgs.
                                String cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva) VALUES (";

                                String cComm2 = String.format(Locale.getDefault(), "%d", iNum) + ",?," +
                                        String.format(Locale.getDefault(), "%04d", piShEjer) + ",?," +
                                        String.format(Locale.getDefault(), "%d", piShCentro) + "," + pcShEmisor + "," +
                                        String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                        String.format(Locale.getDefault(), "%03d", iTmpUltiL) + "," +
                                        String.format(Locale.getDefault(), "%d", liSul) + ",?," +
                                        String.format(Locale.getDefault(), "%03d", lizzPrs) + ",?,?,?," +
                                        String.format(Locale.getDefault(), "%d", lizzTiV) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzSec) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzDiv) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzFam) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzSuf) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzGru) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzFab) + "," +
                                        String.format(Locale.getDefault(), "%d", lizzMar) + ",?," +
                                        String.format(Locale.getDefault(), "%d", iMedida) + "," +
                                        MdShared.FloatToString(ldzzMul, 2) + "," +
                                        MdShared.FloatToString(dUCom, 0) + "," +
                                        MdShared.FloatToString(dULog, 0) + "," +
                                        MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
                                        MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                                        MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) + ",";

                                String cComm3 = MdShared.FloatToString(0, 2) + "," +
                                        MdShared.FloatToString(0, 2) + "," +
                                        MdShared.FloatToString(dLog, 2) + "," +
                                        MdShared.FloatToString(dCom, 2) + "," +
                                        MdShared.FloatToString(dVtaCsm, 2) + "," +
                                        MdShared.FloatToString(dVtaCan, piDeciCan) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + "," +
                                        MdShared.FloatToString(envAlmTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + "," +
                                        MdShared.FloatToString(envBasTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",?,";

                                String cComm4 = String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + "," +
                                        MdShared.FloatToString(envLogTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + "," +
                                        MdShared.FloatToString(envComTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + "," +
                                        MdShared.FloatToString(envCsmTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",?," +
                                        String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + "," +
                                        MdShared.FloatToString(envPesTar, 2) + ",?," +
                                        MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + "," +
                                        MdShared.FloatToString(0, piDeciCan) + "," +
                                        MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%'," +
                                        MdShared.FloatToString(0, piDeciDto) + ",?," +
                                        MdShared.FloatToString(dImpPV, 6) + "," +
                                        String.format(Locale.getDefault(), "%d", iGrupoTR) + "," +
                                        String.format(Locale.getDefault(), "%d", iTipoTR) + "," +
                                        MdShared.FloatToString(dImpTR, 6) + ",'0','0','0'," +
                                        MdShared.FloatToString(0, 2) + "," +
                                        MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                        MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
                                        String.format(Locale.getDefault(), "%d", 0) +
                                        ",'0','0','', 0, 0, 0, 0, '', 0, 0, '',?,?," +
                                        String.format(Locale.getDefault(), "%d", iVtaOfeTip) + "," +
                                        MdShared.FloatToString(dVtaOfeVal, piDeciPre) + "," +
                                        MdShared.FloatToString(dVtaOfeAdi, piDeciPre) + "," +
                                        String.format(Locale.getDefault(), "%d", iVtaOfeApl) +
                                        ",0,'',0,'','','',0,0,0,?,?,'',"  +
                                        MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'',''," +
                                        MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
                                        MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
                                        MdShared.FloatToString(pdTamU, 6) + "," +
                                        MdShared.FloatToString(pdTamC, 6) + "," +
                                        MdShared.FloatToString(BuscaTarifa(), piDeciPre) +
                                        ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',?,?, ?, " +
                                        dPreEPorc + ", ?,0 )";

                                // Text values such as the description go through placeholders, so
                                // quotes inside them cannot break the statement. The order of this
                                // array must follow the order of the "?" marks.
                                Object[] aArgs = new Object[]{
                                        pcShPedido, pcShSerie, lczzArt, cTienePress,
                                        String.valueOf(oArticulo.getDOS()), cVtaDes, lczzTip,
                                        String.valueOf(oArticulo.getGEsUnd()),
                                        lczzEnvAlmCod, envAlmTav, lczzEnvBasCod, envBasTav,
                                        lczzEnvLogCod, envLogTav, lczzEnvComCod, envComTav,
                                        lczzEnvCsmCod, envCsmTav, lczzEnvPesCod, envPesTav,
                                        String.valueOf(oArticulo.getDtopp()),
                                        cVtaOfe, cVtaOfeCla, lczzTrz, lczzRecu,
                                        lczzTiV, lczzClaseART, lcClave2, cPreERefe
                                };

                                db.execSQL(cComm1 + cComm2 + cComm3 + cComm4, aArgs);
                            }
                        }
                    }
                } while (rdr.moveToNext());
            }

            rdr.close();
        } catch (Exception ex) {
            AvisoSale (  "ERROR (fxCOfe)", ex.getMessage(), "");
        }
    }

}
