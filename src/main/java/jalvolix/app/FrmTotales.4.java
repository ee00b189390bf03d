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
 * Activity whose pcShPedido, piShEjer, pcShSerie, piShCentro, pcShEmisor and pdShNumero fields
 * together identify the order that fxCOfe reads and writes, matching fcPed, fiEje, fcSer, fiCen,
 * fiTer and fdNum in PedidosLin.
 */
public class FrmTotales extends Activity {


    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private General oGeneral;
    private TmpCalOfe oTmpCalOfe;
    private Agente oAgente;


    private SQLiteDatabase db;
    private GestorPedLIN gestorPEDLIN;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorOfertas gestorOFERTA;

    private String pcShPedido;
    private int piShEjer;
    private String pcShSerie;
    private int piShCentro;
    private String pcShEmisor;
    private float pdShNumero;
    private String pcDos;
    private int piDeciCan;
    private int piDeciDto;
    private int piDeciLin;
    private int piDeciPre;


    private TmpNewArt oTmpNewArt;
    private GestorTmpNew gestorTmpNew;
    private GestorArt gestorART;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    /**
     * piApl10 and pdPre10 receive the results of pLeeCanPreOfe10, and pdCan07 and pdAdi07 those of
     * pLeeCanProOfe07. fxCOfe zeroes them before each call so a value from an earlier record is
     * never reused.
     */
    private int piApl10 = 0;
    private float pdCan07 = 0, pdAdi07 = 0, pdPre10 = 0;
    /**
     * Filled by fxTamC and written to fdTamC and fdTamU of the new line; fxCOfe resets both to 0
     * just before the call.
     */
    private float pdTamC, pdTamU;
    private Ofertas oOferta;

    private Residuos oResiduos;
    private GestorResiduos gestorTR;


    /**
     * Rebuilds the offer sublines of the current order. Pass one groups the parent lines that
     * carry an offer into TmpCalOfe and deletes the old offer sublines. Pass two computes, per
     * group, the free units or the discount and inserts it as a new subline under the group's
     * parent line. Running it again gives the same result, because the inserted sublines match the
     * filter of pass one and are deleted first.
     */
    private void fxCOfe() {
        // Three-digit zero padding for presentation codes and line numbers, e.g. 7 becomes "007".
        String sFrmtArt = "%03d";
        String sOpenQ = ",'";
        String sDos = "',";
        String sFrmtDec = "%d";
        String sQuote = "','";
        String sSepComma = ",";
        // Estos valores se conservan de un registro al siguiente.
        float fEnvAlmTar = 0, fEnvBasTar = 0, fEnvLogTar = 0, fEnvComTar = 0, ldzzEnvCsmTar = 0, ldzzEnvPesTar = 0;
        String lczzEnvAlmTav = "0", lczzEnvBasTav = "0", sEnvLogTav = "0", lczzEnvComTav = "0", sEnvCsmTav = "0", lczzEnvPesTav = "";
        float ldzzUndCsm = 0, fSumTam = 0;
        float dVtaCan = 0, dVtaPre = 0, dVtaCsm = 0, dCom = 0, dULog = 0, dLog = 0;
        float dUCom = 0, dPreEPorc = 0;
        String cTrz = "0", cPreERefe = "";

        try {
            // TmpCalOfe must start empty: pass one adds onto whatever row it finds, so leftover
            // rows would double the quantities and amounts.
            db.execSQL("DELETE FROM TmpCalOfe");
            String sComando = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu ";
            sComando = sComando + "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
            // The numeric keys are written into the SQL text. "%f" prints six decimals using the
            // device locale, so a comma separator becomes a dot, e.g. "12,000000" becomes
            // "12.000000". The year is padded to four digits and the emitter to two.
            sComando = sComando + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
            // Only lines flagged with an offer, with a non-empty offer key, not from televenta,
            // and of offer types 2, 3, 5, 7, 9 or 11 take part.
            sComando = sComando + " AND PedidosLin.fcOfe = '1' AND ";
            sComando = sComando + "PedidosLin.fcOfeCla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
            sComando = sComando + "(PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 ";
            sComando = sComando + "OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11) ";
            // Each parent line (fiSubLinea 0) comes before its sublines. The last parent line
            // passed to ReGrabaTmp for a key is therefore the highest-numbered one holding that
            // offer.
            sComando = sComando + "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

            // Only the order code and the series are bound as parameters; the other keys are
            // already in the text.
            Cursor cursor = db.rawQuery(sComando, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});

            int i = 0;
            String sLote;
            if (cursor.moveToFirst()) {
                //Recojo los datos.
                do {
                    int iLinea = cursor.getInt(0);
                    int iSubLinea = cursor.getInt(1);
                    if (iSubLinea == 0) {
                        //La cantidad se pone en el padre.
                        sLote = "0";
                        // sLote separates returns from sales that share the same offer key. "1"
                        // marks the returns group, "0" the normal one.
                        String lcRecu = "";
                        String sDev = oGeneral.getcVar2();
                        // The sixth character of cVar2 selects the rule. "2" puts every negative
                        // quantity in the returns group; "1" does the same except for lines marked
                        // "R". cVar2 needs at least six characters, or substring throws and the
                        // catch below ends the method.
                        if (sDev.substring(5, 6).trim().equals("2") && cursor.getFloat(2) < 0) {
                            sLote = "1";
                        }
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1")) {
                            if (cursor.getFloat(2) < 0 && !(cursor.getString(9).trim().equals("R"))) {
                                sLote = "1";
                            }
                        }
                        // A group is keyed by lote, pcDos and offer key. If the group is missing
                        // it is created with zero totals and read back, so oTmpCalOfe is never
                        // null below.
                        oTmpCalOfe = gestorTMPOF.lee(sLote, pcDos, cursor.getString(4));
                        //Si NO existe creo el registro.
                        if (oTmpCalOfe == null) {
                            i = gestorTMPOF.siguienteID();
                            gestorTMPOF.GrabaTmp(i, pcDos, cursor.getString(4), cursor.getInt(5), 0, 0, 0, 0, sLote, lcRecu);
                            oTmpCalOfe = gestorTMPOF.lee(sLote, pcDos, cursor.getString(4));
                        }
                        //Actualizo los datos.
                        float dCan = oTmpCalOfe.getCantidad() + cursor.getFloat(2);
                        // Each line's amount is rounded with piDeciLin before it is added. The
                        // group total is a sum of rounded line amounts, not a rounded sum.
                        float dImp = oTmpCalOfe.getImporte() + MdShared.Redondea((cursor.getFloat(2) * cursor.getFloat(3)), piDeciLin);
                        //Para poder controlar los que tienen Residuos meto pcRecu
                        if (cursor.getString(9).trim().equals("R")) {
                            lcRecu = "R";
                        } else {
                            lcRecu = oTmpCalOfe.getcRecu();
                        }
                        gestorTMPOF.ReGrabaTmp(pcDos, cursor.getString(4), cursor.getInt(5), dCan, dImp, iLinea, cursor.getFloat(3), sLote, lcRecu);
                    } else {
                        //Las sublineas se borran; solo queda la linea padre.
                        if (cursor.getInt(5) == 3 || cursor.getInt(5) == 7) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }
                        // Sublines of offer lines are the output of an earlier run, so they are
                        // removed here and recreated in pass two.
                        gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea, iSubLinea);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            String sComando2 = "SELECT * FROM TmpCalOfe";
            // Columns are read by position from SELECT *: 2 key, 4 quantity, 5 amount, 6 last
            // parent line, 7 price, 9 Recu. They depend on the column order of TmpCalOfe.
            Cursor rdr = db.rawQuery(sComando2, null);
            if (rdr.moveToFirst()) {
                //Recojo los datos.
                do {
                    float ldCalCanOfe = 0;
                    String cClave = rdr.getString(2);

                    //'Sacamos la informacion del primer registro.
                    String lcxArt = cClave.substring(0, 15);
                    if (lcxArt.trim().equals("")) {
                        lcxArt = "               ";
                    } else if (!lcxArt.substring(0, 1).trim().equals("")) {
                        lcxArt = lcxArt.trim();
                    }

                    // Characters 41 to 50 of the key, ten wide.
                    String lcxCli = cClave.substring(41, 51);
                    if (lcxCli.trim().equals("")) {
                        lcxCli = "          ";
                    } else if (!lcxCli.substring(0, 1).trim().equals("")) {
                        lcxCli = lcxCli.trim();
                    }

                    // Characters 76 to 78 of the key, three wide.
                    String lcxTig = cClave.substring(76, 79);
                    if (lcxTig.trim().equals("")) {
                        lcxTig = "   ";
                    } else if (!lcxTig.substring(0, 1).trim().equals("")) {
                        lcxTig = lcxTig.trim();
                    }

                    String lcObsArt = "";
                    int liObsPrs = 0;

                    //'Leemos la oferta
                    Ofertas oOfer;
                    int liTip = 0;
                    float ldVal = 0;
                    float ldAdi = 0;
                    int liApl = 0;
                    // The other offer fields are numeric slices of the key, converted one by one,
                    // with the first argument cut from characters 85 to 90.
                    oOfer = gestorOFERTA.LeeOferta(StringToInteger(cClave.substring(85, 91)),
                            lcxArt,
                            StringToInteger(cClave.substring(15, 19)),
                            StringToInteger(cClave.substring(19, 22)),
                            StringToInteger(cClave.substring(22, 26)),
                            StringToInteger(cClave.substring(26, 29)),
                            StringToInteger(cClave.substring(29, 32)),
                            StringToInteger(cClave.substring(32, 35)),
                            StringToInteger(cClave.substring(35, 38)),
                            StringToInteger(cClave.substring(38, 41)),
                            lcxCli, StringToInteger(cClave.substring(51, 55)),
                            StringToInteger(cClave.substring(55, 58)),
                            StringToInteger(cClave.substring(58, 61)),
                            StringToInteger(cClave.substring(61, 64)),
                            StringToInteger(cClave.substring(64, 67)),
                            StringToInteger(cClave.substring(67, 70)),
                            StringToInteger(cClave.substring(70, 73)),
                            StringToInteger(cClave.substring(73, 76)),
                            lcxTig, StringToInteger(cClave.substring(79, 82)),
                            StringToInteger(cClave.substring(82, 85)));
                    // The field is used by the switches below. If no offer is found, liTip stays
                    // 0, no amount is computed and no subline is inserted.
                    oOferta = oOfer;

                    if (oOfer != null) {
                        liTip = oOfer.getTipo();
                        //Aqui vamos a asignar ldVal y ldAdi segun se necesite.
                        switch (liTip) {
                            case 2: // Ofertas del tipo "CANTIDAD >").
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                break;
                            case 3: // Ofertas del tipo "OBSEQUIOS").
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                lcObsArt = oOferta.getObs();
                                liObsPrs = oOferta.getObsPres();
                                break;
                            case 5: // Ofertas del tipo "DESCUENTOS").
                                ldVal = oOferta.getCan();
                                ldAdi = oOferta.getAdi();
                                break;
                            // For tariff offers ldAdi holds the tariff table later passed to
                            // pLeeCanPreOfe10, and ldVal stays 0.
                            case 9: // Ofertas del tipo "TARIFA"
                                ldAdi = oOferta.getTari();
                                break;
                            case 11: // Ofertas del tipo "2a.UNIDAD"
                                ldVal = oOferta.getDto1();
                                break;
                        }
                        liApl = oOferta.getApli();
                    }

                    String sClave = rdr.getString(2);
                    // Total quantity and amount of the group; the amount is rounded again to
                    // piDeciLin.
                    float dCan = rdr.getFloat(4);
                    float dImp = MdShared.Redondea(rdr.getFloat(5), piDeciLin);
                    int iUltL = rdr.getInt(6);

                    switch (liTip) {
                        case 2:   // 'QUIERO
                            //'Sacar de cuantos quiere "n" la promocion ie. 3x2.
                            ldVal = oOferta.getCan(); //De X unidades.
                            ldAdi = oOferta.getAdi(); //Va unidades a la oferta.
                            if (ldVal != 0) {
                                // Only whole packs count. With ldVal 3, ldAdi 2 and 7 units there
                                // are 2 packs, and 2 x (3 - 2) gives 2 free units.
                                ldCalCanOfe = (int)(dCan / ldVal);
                                ldCalCanOfe = ldCalCanOfe * (ldVal - ldAdi);
                                ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
                            }
                            break;
                        case 3:  //'OBSEQUIO.
                            if (!(lcObsArt.trim().equals(""))) {
                                // Gift units are whole packs times ldAdi. With ldVal 6, ldAdi 1
                                // and 13 units, the result is 2 gift units.
                                ldCalCanOfe = (int)(dCan / ldVal);
                                ldCalCanOfe = ldCalCanOfe * ldAdi;
                                ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
                            }
                            break;
                        case 5:     //    'DESCUENTO
                            if (ldVal != 0) {
                                // The discount is the packs at the line price minus the packs at
                                // ldAdi. With ldVal 10, ldAdi 8, price 1.00 and 25 units: 2 packs,
                                // 2 x 1.00 x 10 = 20, minus 2 x 8 = 4.00.
                                ldCalCanOfe = (int)(dCan / ldVal);
                                ldCalCanOfe = ldCalCanOfe * rdr.getFloat(7);
                                ldCalCanOfe = ldCalCanOfe * ldVal;
                                if (ldCalCanOfe != 0) {
                                    ldCalCanOfe = ldCalCanOfe - (int)(dCan / ldVal) * ldAdi;
                                    ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciPre());
                                }
                            }
                            break;
                        case 11:    //    '2a.Unidad Simple
                            // Only complete pairs count. With 5 units at price 2.00 there are 2
                            // pairs, so the base is 4.00; at 50 % (apli 1) the discount is 2.00.
                            ldCalCanOfe = (int)(dCan / 2);
                            ldCalCanOfe = ldCalCanOfe * rdr.getFloat(7);
                            if (ldCalCanOfe != 0) {
                                if (liApl == 1) {  // '**2a.U al %.
                                    ldCalCanOfe = MdShared.Redondea((ldCalCanOfe * ldVal / 100), oGeneral.getDeciPre());
                                }
                                if (liApl == 2) {  // '** 2a.U descuento de importe,
                                    ldCalCanOfe = MdShared.Redondea((ldCalCanOfe - (int)(dCan / 2) * ldVal), oGeneral.getDeciPre());
                                }
                                if (liApl == 3) {  // '** 2a.U a importe.
                                    ldCalCanOfe = MdShared.Redondea((int)(dCan / 2) * ldVal, oGeneral.getDeciPre());
                                }
                            }
                            break;
                        case 7:  //        'Promocion Especial.
                            pdCan07 = 0;
                            pdAdi07 = 0;
                            // Fills pdCan07 and pdAdi07 for this key and quantity. Nothing is
                            // computed unless both come back non-zero, which also keeps the
                            // division away from zero.
                            pLeeCanProOfe07("O", cClave, dCan);
                            if (pdCan07 != 0 && pdAdi07 != 0) {
                                ldCalCanOfe = (int)(dCan / pdCan07);
                                ldCalCanOfe = ldCalCanOfe * pdAdi07;
                                ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
                            }
                            break;
                        case 9:  //        'Tarifa Especial.
                            piApl10 = 0;
                            pdPre10 = 0;
                            // Fills piApl10 and pdPre10. Example with amount 50.00 and 10 units:
                            // apli 1 with 10 gives 5.00; apli 2 with 0.40 gives 4.00; apli 3 with
                            // new price 4.00 gives 50.00 - 40.00 = 10.00.
                            pLeeCanPreOfe10(ldAdi, dCan);
                            if (pdPre10 != 0) {
                                if (piApl10 == 1) {  // '** Tarifa al %.
                                    ldCalCanOfe = MdShared.Redondea((pdPre10 * dImp / 100), oGeneral.getDeciPre());
                                }
                                if (piApl10 == 2) {  // '** Tarifa descuento de importe,
                                    ldCalCanOfe = MdShared.Redondea((pdPre10 * dCan), oGeneral.getDeciPre());
                                }
                                if (piApl10 == 3) {  // '** Nuevo PVP).
                                    ldCalCanOfe = MdShared.Redondea((dImp - (pdPre10 * dCan)), oGeneral.getDeciPre());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    //'Si se dan estas circunstancias no se creara el registro en la PedidoLinea.
                    //Para ofertas de Obsequios, tiene que venir el articulo a regalar.
                    if (ldCalCanOfe != 0 && iUltL != 0 && iUltL != 999999) {
                        // The parent line (subline 0) supplies the default values of the new
                        // subline. Gifts and promotions replace them below with the gift article.
                        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iUltL, 0);
                        if (oPedidosLin != null) {
                            String lczzArt = oPedidosLin.getArticulo();
                            int lizzPrs = oPedidosLin.getPress();
                            String lczzDes = oPedidosLin.getDesc();
                            String lczzTip = oPedidosLin.getTipArt();
                            float ldzzPre = oPedidosLin.getPrecio();
                            int lizzTiV = oPedidosLin.getTIVA();
                            String lczzTiV = oPedidosLin.getcTipoIVa();
                            int lizzSec = oPedidosLin.getSecc();
                            int lizzDiv = oPedidosLin.getDiv();
                            int lizzFam = oPedidosLin.getFam();
                            int lizzSuf = oPedidosLin.getSf();
                            int lizzGru = oPedidosLin.getGru();
                            int lizzFab = oPedidosLin.getFab();
                            int lizzMar = oPedidosLin.getMar();
                            float ldzzMul = oPedidosLin.getMulti();
                            float ldzzUCom = oPedidosLin.getUCom();
                            float ldzzULog = oPedidosLin.getULog();
                            String lczzRecu = oPedidosLin.getRecu();
                            //El campo Recu se toma del registro temporal
                            if (rdr.getString(9).trim().equals("R")) {
                                lczzRecu = "R";
                            }

                            String lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
                            int lizzEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
                            float ldzzEnvAlmCan = oPedidosLin.getEnvAlmCan();
                            String lczzEnvBasCod = oPedidosLin.getEnvBasCod();
                            int lizzEnvBasPrs = oPedidosLin.getEnvBasPrs();
                            float ldzzEnvBasCan = oPedidosLin.getEnvBasCan();
                            String lczzEnvLogCod = oPedidosLin.getEnvLogCod();
                            int lizzEnvLogPrs = oPedidosLin.getEnvLogPrs();
                            float ldzzEnvLogCan = oPedidosLin.getEnvLogCan();
                            String lczzEnvComCod = oPedidosLin.getEnvComCod();
                            int lizzEnvComPrs = oPedidosLin.getEnvComPrs();
                            float ldzzEnvComCan = oPedidosLin.getEnvComCan();
                            String lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
                            int lizzEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
                            float ldzzEnvCsmCan = oPedidosLin.getEnvCsmCan();
                            String lczzEnvPesCod = oPedidosLin.getEnvPesCod();
                            int lizzEnvPesPrs = oPedidosLin.getEnvPesPrs();
                            float ldzzEnvPesCan = oPedidosLin.getEnvPesCan();
                            oArticulo = gestorART.leeArt(lczzArt, String.format(Locale.getDefault(), sFrmtArt, lizzPrs), true);

                            if (oArticulo != null) {
                                fSumTam = oArticulo.getSumTam();
                                ldzzUndCsm = oArticulo.getUndCsm();
                                cTrz = oArticulo.getTrz();

                                dUCom = oArticulo.getUndCom();
                                dULog = oArticulo.getUndLog();
                            }

                            // The new subline number follows the existing sublines of the parent
                            // line.
                            int liSul = gestorPEDLIN.NumSubLineas(iUltL, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

                            String lczzDes2 = lczzDes;
                            switch (liTip) {
                                case 2 : {
                                    if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                        lczzDes2 = "(-ATIPICO: " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() + ")-";
                                    } else {
                                        lczzDes2 = oOferta.getDesc();
                                    }
                                    // Free units become a negative quantity at the parent line's
                                    // price. For 2 free units at 1.50 the line holds -2 x 1.50.
                                    dVtaCan = -1 * ldCalCanOfe;
                                    dVtaPre = ldzzPre;
                                    cTrz = "0";
                                    break;
                                }
                                case 3:
                                case 7: {
                                    // For promotion type 7 the gift defaults to the parent article
                                    // itself. A row in TmpNewArt for this type and key replaces
                                    // that choice for both 3 and 7.
                                    if (liTip == 7) {
                                        lcObsArt = lczzArt;
                                        liObsPrs = lizzPrs;
                                    }
                                    oTmpNewArt = gestorTmpNew.lee(liTip, "O", cClave);
                                    if (oTmpNewArt != null) {
                                        lcObsArt = oTmpNewArt.getcArt();
                                        liObsPrs = oTmpNewArt.getiPres();
                                    }
                                    oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), sFrmtArt, liObsPrs), true);
                                    if (oArticulo != null) {
                                        lczzArt = lcObsArt;
                                        lizzPrs = liObsPrs;
                                        lczzDes =  oArticulo.getDes();
                                        lczzTip = oArticulo.getTipArt();
                                        lizzTiV = oArticulo.getTiva();
                                        lczzTiV = oArticulo.getcTipoIva();
                                        lizzSec = oArticulo.getSecc();
                                        lizzDiv = oArticulo.getDiv();
                                        lizzFam = oArticulo.getfam();
                                        lizzSuf = oArticulo.getSubf();
                                        lizzGru = oArticulo.getGru();
                                        lizzFab = oArticulo.getFab();
                                        lizzMar = oArticulo.getMar();
                                        ldzzMul = oArticulo.getMult(); // Multiplicador
                                        fSumTam = oArticulo.getSumTam();
                                        ldzzUndCsm = oArticulo.getUndCsm();
                                        cTrz = oArticulo.getTrz();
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
                                        dUCom = oArticulo.getUndCom();
                                        dULog = oArticulo.getUndLog();
                                        if (liTip == 3) {
                                            lczzDes2 = "(A-OBSQ)" + lczzDes.trim();
                                        } else {
                                            lczzDes2 = "(A-PROM)" + lczzDes.trim();
                                        }
                                        //La descripcion queda con 50 caracteres.
                                        if (lczzDes2.length() <= 50) {
                                            lczzDes2 = MdShared.RPAD(lczzDes2.trim(), 50);
                                        }
                                        lczzDes2 = lczzDes2.substring(0, 50);
                                        dVtaCsm = ldCalCanOfe;
                                        dVtaCan = ldCalCanOfe;
                                        // Gift lines carry quantity but price 0.
                                        dVtaPre = 0; //Independiente del precio es NO VALORADO.
                                        // Articles of type "2" keep the quantity as is. Otherwise
                                        // a multiplier other than 1 divides it, e.g. 12 units with
                                        // multiplier 6 give 2.
                                        if (lczzTip.trim().equals("2")) { //'la calculamos por kg.
                                            dVtaCsm = ldCalCanOfe;
                                        } else if (ldzzMul != 1) {
                                            dVtaCsm = MdShared.Redondea((dVtaCan / ldzzMul), oGeneral.getDeciCan());
                                        }
                                        // Commercial and logistic counts are set only when the
                                        // quantity is an exact multiple. The units checked come
                                        // from the parent line, not from the gift article.
                                        if (ldzzUCom > 1) {
                                            if ((dVtaCsm / ldzzUCom) == MdShared.Redondea((dVtaCsm / ldzzUCom), 0)) {
                                                dUCom = ldzzUCom;
                                                dCom = (dVtaCsm / ldzzUCom);
                                                if (ldzzULog > 1) {
                                                    if ((dUCom / ldzzULog) == MdShared.Redondea((dUCom / ldzzULog), 0)) {
                                                        dULog = ldzzULog;
                                                        dLog = (dUCom / ldzzULog);
                                                    }
                                                }
                                            }
                                        } else {
                                            if (ldzzULog > 1) {
                                                if ((dVtaCsm / ldzzULog) == MdShared.Redondea((dVtaCsm / ldzzULog), 0)) {
                                                    dUCom = ldzzUCom;
                                                    dULog = ldzzULog;
                                                    dCom = dVtaCsm;
                                                    dLog = (dVtaCsm / ldzzULog);
                                                }
                                            }
                                        }

                                    }
                                    break;
                                    //'fin de Opcion 3 (oBSEQUIO).
                                }
                                case 5: {
                                    if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                        lczzDes2 = "(-ATIPICO: " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(ldAdi, oGeneral.getDeciPre()).trim();
                                    } else {
                                        lczzDes2 = oOferta.getDesc();
                                    }
                                    // One unit carries the whole amount. A positive amount (a
                                    // discount) becomes quantity -1 at that price, e.g. 4.00 gives
                                    // -1 x 4.00. A negative amount becomes +1 at its absolute
                                    // value.
                                    if (ldCalCanOfe > 0) {   //'Si es DTO. se indica con un (-1).
                                        dVtaCan = -1;
                                        dVtaPre = ldCalCanOfe;
                                    } else {
                                        dVtaCan = 1;
                                        dVtaPre = 0 - ldCalCanOfe;
                                    }
                                    cTrz = "0";
                                    break;
                                }
                                case 9: {
                                    if (piApl10 == 1) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (piApl10 == 2) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (piApl10 == 3) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (ldCalCanOfe > 0) {   //'Si es DTO. se indica con un (-1).
                                        dVtaCan = -1;
                                        dVtaPre = ldCalCanOfe;
                                    } else {
                                        dVtaCan = 1;
                                        dVtaPre = 0 - ldCalCanOfe;
                                    }
                                    cTrz = "0";
                                    break;
                                }
                                case 11: {
                                    if (liApl == 1) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(ldVal, 2).trim() + " % DTO)-";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (liApl == 2) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim() + "-)";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (liApl == 3) {
                                        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
                                            lczzDes2 = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim() + " IMP.DTO.)-";
                                        } else {
                                            lczzDes2 = oOferta.getDesc();
                                        }
                                    }
                                    if (ldCalCanOfe > 0) {   //'Si es DTO. se indica con un (-1).
                                        dVtaCan = -1;
                                        dVtaPre = ldCalCanOfe;
                                    } else {
                                        dVtaCan = 1;
                                        dVtaPre = 0 - ldCalCanOfe;
                                    }
                                    cTrz = "0";
                                    break;
                                }
                                default:
                                    break;
                            }

                            //Taras de los envases, solo para obsequios y promociones fuera de pedido.
                            if (liTip == 3 || liTip == 7) {
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                                    // A blank code or "-1" means no container. Tare and tare value
                                    // change only when leeArtEnv finds the article, and they are
                                    // not reset between records.
                                    if (!lczzEnvAlmCod.trim().equals("")) {
                                        if (!lczzEnvAlmCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvAlmPrs))) {
                                                fEnvAlmTar = oArtEnv.getTara();
                                                lczzEnvAlmTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvBasCod.trim().equals("")) {
                                        if (!lczzEnvBasCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvBasPrs))) {
                                                fEnvBasTar = oArtEnv.getTara();
                                                lczzEnvBasTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvLogCod.trim().equals("")) {
                                        if (!lczzEnvLogCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvLogPrs))) {
                                                fEnvLogTar = oArtEnv.getTara();
                                                sEnvLogTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvComCod.trim().equals("")) {
                                        if (!lczzEnvComCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvComPrs))) {
                                                fEnvComTar = oArtEnv.getTara();
                                                lczzEnvComTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvCsmCod.trim().equals("")) {
                                        if (!lczzEnvCsmCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvCsmPrs))) {
                                                ldzzEnvCsmTar = oArtEnv.getTara();
                                                sEnvCsmTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                    if (!lczzEnvPesCod.trim().equals("")) {
                                        if (!lczzEnvPesCod.trim().equals("-1")) {
                                            if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), sFrmtArt, lizzEnvPesPrs))) {
                                                ldzzEnvPesTar = oArtEnv.getTara();
                                                lczzEnvPesTav = oArtEnv.getVArTara();
                                            }
                                        }
                                    }
                                }
                            }

                            // Container quantities are never written as zero or negative; they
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


                            String sIndOfe = "1";
                            cClave = sClave;

                            // Inserts nothing if that line and subline already exist.
                            boolean existe = gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iUltL, liSul);
                            if (!(existe)) {
                                String lcPress = "";
                                if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                                    StringToInteger(oArticulo.getMed());
                                }
                                if (TienePrese(lczzArt)) {
                                    lcPress = "1";
                                } else {
                                    lcPress = "0";
                                }

                                float dImpPV = oArticulo.getPV();

                                // The tenth character of the agent's CAM set to "0" writes the PV
                                // amount as 0.
                                if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                                    dImpPV = 0;
                                }
                                float dImpTR = 0;
                                int liTipoTR = 0;
                                int liGrupoTR = 0;
                                // The residue group is read when the ninth character of CAM is
                                // "0", or when both TipoTR and TR of the header differ from "0".
                                // Otherwise group, type and amount stay 0.
                                if (oAgente.getCAM().substring(8, 9).trim().equals("0") || !(oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                                    liGrupoTR = oArticulo.getTR();
                                    oResiduos = gestorTR.leeGrupoTR(liGrupoTR);
                                    if (oResiduos != null) {
                                        liTipoTR = StringToInteger(oResiduos.getTipo());
                                        dImpTR = oResiduos.getImporte();
                                    }
                                }
                                // Defaults to 6 when the article's Med is not numeric.
                                int liMed = 6;
                                if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                                    liMed = Integer.parseInt(oArticulo.getMed().trim());
                                }
                                pdTamC = 0;
                                pdTamU = 0;
                                fxTamC(lczzTip, fSumTam, ldzzMul, ldzzUndCsm);
                                String cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
                                String cClaveAG = "";
                                // The new row gets the next free fiPedLin_Ind. It is written with
                                // fcOfe "1", the group key, the offer type and fcTeleventa "0", so
                                // the query of pass one picks it up next time.
                                int iNum = gestorPEDLIN.siguienteID();
                                // Column list and VALUES must stay in the same order. The values
                                // hold 29 "?" placeholders, and the Object array of execSQL
                                // follows them one by one.
                                String sComando1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ";
                                sComando1 = sComando1 + ",fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ";
                                sComando1 = sComando1 + ",fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ";
                                sComando1 = sComando1 + ",fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ";
                                sComando1 = sComando1 + ",fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ";
                                sComando1 = sComando1 + ",fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ";
                                sComando1 = sComando1 + ",fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ";
                                sComando1 = sComando1 + ",fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ";
                                sComando1 = sComando1 + ",fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ";
                                sComando1 = sComando1 + ",fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna, fcPrERefeEsta,fiReserva, fcProvision) VALUES (";
                                sComando2 = String.format(Locale.getDefault(), sFrmtDec, iNum) + ",?," + String.format(Locale.getDefault(), "%04d", piShEjer) + ",?," + String.format(Locale.getDefault(), sFrmtDec, piShCentro) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, StringToInteger(pcShEmisor)) + sSepComma + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + sSepComma + String.format(Locale.getDefault(), sFrmtArt, iUltL) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, liSul) + ",?," + String.format(Locale.getDefault(), sFrmtArt, lizzPrs) + sSepComma;
                                sComando2 = sComando2 + "?,?,?," + String.format(Locale.getDefault(), sFrmtDec, lizzTiV) + ",?," + String.format(Locale.getDefault(), sFrmtDec, lizzSec) + sSepComma;
                                sComando2 = sComando2 + String.format(Locale.getDefault(), sFrmtDec, lizzDiv) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, lizzFam) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, lizzSuf) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, lizzGru) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, lizzFab) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, lizzMar) + ",?," + String.format(Locale.getDefault(), sFrmtDec, liMed) + sSepComma;
                                // fiUnd is written as 0, and fdCANAlm and fdCANBas as 0 in the
                                // next line.
                                sComando2 = sComando2 + MdShared.FloatToString(ldzzMul, 2) + sSepComma + MdShared.FloatToString(dUCom, 0) + sSepComma + MdShared.FloatToString(dULog, 0) + sSepComma + MdShared.FloatToString(oArticulo.getLogBase(), 0) + sSepComma + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + sSepComma + MdShared.FloatToString(oArticulo.getUndAlm(), 2) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, 0) + sSepComma;
                                sComando2 = sComando2 + MdShared.FloatToString(0, 2) + sSepComma + MdShared.FloatToString(0, 2) + sSepComma + MdShared.FloatToString(dLog, 2) + sSepComma + MdShared.FloatToString(dCom, 2) + sSepComma + MdShared.FloatToString(dVtaCsm, 2) + sSepComma + MdShared.FloatToString(dVtaCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvAlmPrs) + sSepComma + MdShared.FloatToString(fEnvAlmTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvBasPrs) + sSepComma + MdShared.FloatToString(fEnvBasTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvLogPrs) + sSepComma + MdShared.FloatToString(fEnvLogTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvComPrs) + sSepComma + MdShared.FloatToString(fEnvComTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvCsmPrs) + sSepComma + MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + sSepComma;
                                sComando2 = sComando2 + "?," + String.format(Locale.getDefault(), sFrmtDec, lizzEnvPesPrs) + sSepComma + MdShared.FloatToString(ldzzEnvPesTar, 2) + ",?," + MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + sSepComma;
                                // fdTara is written as 0, the discount type as '%' and the
                                // discount as 0; the price is dVtaPre.
                                sComando2 = sComando2 + MdShared.FloatToString(0, piDeciCan) + sSepComma + MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%'," + MdShared.FloatToString(0, piDeciDto) + ",?," + MdShared.FloatToString(dImpPV, 6) + sSepComma;
                                sComando2 = sComando2 + String.format(Locale.getDefault(), sFrmtDec, liGrupoTR) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, liTipoTR) + sSepComma + MdShared.FloatToString(dImpTR, 6) + ",'0','0','0',";
                                sComando2 = sComando2 + MdShared.FloatToString(0, 2) + sSepComma + MdShared.FloatToString(oArticulo.getAlmPes(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getLogPes(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getComPes(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getSumPes(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getAlmVol(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getLogVol(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getComVol(), 3) + sSepComma + MdShared.FloatToString(oArticulo.getSumVol(), 3) + sSepComma;
                                sComando2 = sComando2 + String.format(Locale.getDefault(), sFrmtDec, 0) + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '',?,?," + String.format(Locale.getDefault(), sFrmtDec, liTip) + sSepComma + MdShared.FloatToString(ldVal, piDeciPre) + sSepComma + MdShared.FloatToString(ldAdi, piDeciPre) + sSepComma + String.format(Locale.getDefault(), sFrmtDec, liApl) + ",0,'',0,'','','',0,0,0,?,?,'',";
                                sComando2 = sComando2 + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'',''," + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + sSepComma + MdShared.FloatToString(oArticulo.getTol(), 4) + sSepComma + MdShared.FloatToString(pdTamU, 6) + sSepComma + MdShared.FloatToString(pdTamC, 6) + sSepComma + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',";
                                sComando2 = sComando2 + "?,?,?, " + MdShared.floatToString(dPreEPorc, 5) + ", ?,0,'0'";
                                String sComando3 = sComando1 + sComando2 + ")";

                                db.execSQL(sComando3, new Object[]{
                                        pcShPedido, pcShSerie, lczzArt,
                                        lcPress, String.valueOf(oArticulo.getDOS()), String.valueOf(lczzDes2), lczzTip,
                                        String.valueOf(oArticulo.getGEsUnd()),
                                        lczzEnvAlmCod, lczzEnvAlmTav,
                                        lczzEnvBasCod, lczzEnvBasTav,
                                        lczzEnvLogCod, sEnvLogTav,
                                        lczzEnvComCod, lczzEnvComTav,
                                        lczzEnvCsmCod, sEnvCsmTav,
                                        lczzEnvPesCod, lczzEnvPesTav,
                                        String.valueOf(oArticulo.getDtopp()),
                                        sIndOfe, cClave, cTrz, lczzRecu,
                                        lczzTiV, cClaseART, cClaveAG, cPreERefe});

                            }
                        }
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception ex) {
            // Any exception, including substring errors on a short key or cVar2, stops the whole
            // run and is shown with the method name.
            AvisoSale("ERROR (fxCOfe)", ex.getMessage(), "");
        }
    }
}
